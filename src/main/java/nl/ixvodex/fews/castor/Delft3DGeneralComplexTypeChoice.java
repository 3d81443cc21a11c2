/*
 * A Castor-bound bean for the choice group of the general Delft3D type: it holds either a geoDatum
 * string or a grid definition. The descriptor declares the two as a choice, but the setters here
 * are independent, so the choice rule is checked only through validate or isValid. Marshalling and
 * unmarshalling are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Delft3DGeneralComplexTypeChoice implements java.io.Serializable {
	private String _geoDatum;

	private GridDefinitionComplexType _gridDefinition;

	public Delft3DGeneralComplexTypeChoice() {
	}

	public String getGeoDatum() {
		return _geoDatum;
	}

	public GridDefinitionComplexType getGridDefinition() {
		return _gridDefinition;
	}

	/**
	 * Returns false only when Castor's Validator throws ValidationException, which includes
	 * breaking the choice rule declared in the descriptor.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setGeoDatum(String geoDatum) {
		_geoDatum = geoDatum;
	}

	/**
	 * Setting the grid definition leaves geoDatum untouched, and the same holds the other way
	 * round.
	 */
	public void setGridDefinition(GridDefinitionComplexType gridDefinition) {
		_gridDefinition = gridDefinition;
	}

	/**
	 * Castor applies the choice mapping from Delft3DGeneralComplexTypeChoiceDescriptor when
	 * reading.
	 */
	public static Delft3DGeneralComplexTypeChoice unmarshalDelft3DGeneralComplexTypeChoice(java.io.Reader reader) throws MarshalException, ValidationException {
		return (Delft3DGeneralComplexTypeChoice) Unmarshaller.unmarshal(Delft3DGeneralComplexTypeChoice.class, reader);
	}

	public void validate() throws ValidationException {
		new Validator().validate(this);
	}
}
