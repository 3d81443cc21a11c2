package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.HighestThresholdLabelTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class Tab1ComplexTypeChoice2.
 */
@SuppressWarnings("ALL")
public class Tab1ComplexTypeChoice2 implements Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _displayThresholdName.
	 */
	private boolean _displayThresholdName;

	/**
	 * keeps track of state for field: _displayThresholdName
	 */
	private boolean _has_displayThresholdName;

	/**
	 * Field _displayLabel.
	 */
	private HighestThresholdLabelTypeEnumStringType _displayLabel;


	//----------------/
	//- Constructors -/
	//----------------/

	public Tab1ComplexTypeChoice2() {
		// Both alternatives start unset: displayLabel is null and the has flag is false.
		super();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method deleteDisplayThresholdName.
	 */
	public void deleteDisplayThresholdName() {
		// Only the flag is cleared. getDisplayThresholdName keeps returning the last value.
		_has_displayThresholdName= false;
	}

	/**
	 * Returns the value of field 'displayLabel'.
	 *
	 * @return the value of field 'DisplayLabel'.
	 */
	public HighestThresholdLabelTypeEnumStringType getDisplayLabel() {
		return _displayLabel;
	}

	/**
	 * Returns the value of field 'displayThresholdName'.
	 *
	 * @return the value of field 'DisplayThresholdName'.
	 */
	public boolean getDisplayThresholdName() {
		// Returns false both when unset and when set to false. hasDisplayThresholdName tells these
		// apart.
		return _displayThresholdName;
	}

	/**
	 * Method hasDisplayThresholdName.
	 *
	 * @return true if DisplayThresholdName has been set
	 */
	public boolean hasDisplayThresholdName() {
		return _has_displayThresholdName;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			// Only ValidationException is turned into false. Other exceptions propagate.
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 *
	 * @param out
	 * @throws MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final Writer out)
			throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 *
	 * @param handler
	 * @throws IOException if an IOException occurs during marshaling
	 * @throws MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'displayLabel'.
	 *
	 * @param displayLabel the value of field 'displayLabel'.
	 */
	public void setDisplayLabel(final HighestThresholdLabelTypeEnumStringType displayLabel) {
		// Setting displayLabel does not clear displayThresholdName. The two are alternatives in
		// the descriptor's choice compositor, and keeping only one set is left to callers.
		_displayLabel = displayLabel;
	}

	/**
	 * Sets the value of field 'displayThresholdName'.
	 *
	 * @param displayThresholdName the value of field
	 * 'displayThresholdName'.
	 */
	public void setDisplayThresholdName(final boolean displayThresholdName) {
		_displayThresholdName = displayThresholdName;
		// The flag is set even for false, so an explicit false counts as present.
		_has_displayThresholdName = true;
	}

	/**
	 * Method unmarshalTab1ComplexTypeChoice2.
	 *
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2
	 */
	public static nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2 unmarshalTab1ComplexTypeChoice2(final Reader reader)
			throws MarshalException, ValidationException {
		return (nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2) Unmarshaller.unmarshal(Tab1ComplexTypeChoice2.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate()
			throws ValidationException {
		final Validator validator = new Validator();
		// Each call uses a new Validator, which checks this object against its descriptor.
		validator.validate(this);
	}

}
