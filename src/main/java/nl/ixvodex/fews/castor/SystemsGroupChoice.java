package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class SystemsGroupChoice.
 */
@SuppressWarnings("ALL")
public class SystemsGroupChoice implements Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _onTheFlySystem.
	 */
	private nl.ixvodex.fews.castor.OnTheFlySystemComplexType _onTheFlySystem;

	/**
	 * Field _multipleSystems.
	 */
	private nl.ixvodex.fews.castor.MultipleSystemsComplexType _multipleSystems;


	//----------------/
	//- Constructors -/
	//----------------/

	public SystemsGroupChoice() {
		// Both alternatives start null, and neither is set by the constructor.
		super();
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'multipleSystems'.
	 *
	 * @return the value of field 'MultipleSystems'.
	 */
	public nl.ixvodex.fews.castor.MultipleSystemsComplexType getMultipleSystems() {
		return _multipleSystems;
	}

	/**
	 * Returns the value of field 'onTheFlySystem'.
	 *
	 * @return the value of field 'OnTheFlySystem'.
	 */
	public nl.ixvodex.fews.castor.OnTheFlySystemComplexType getOnTheFlySystem() {
		return _onTheFlySystem;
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
	 * Sets the value of field 'multipleSystems'.
	 *
	 * @param multipleSystems the value of field 'multipleSystems'.
	 */
	public void setMultipleSystems(final nl.ixvodex.fews.castor.MultipleSystemsComplexType multipleSystems) {
		// Setting one alternative does not clear the other. Keeping just one set is left to
		// callers and to the choice compositor declared in SystemsGroupChoiceDescriptor.
		_multipleSystems = multipleSystems;
	}

	/**
	 * Sets the value of field 'onTheFlySystem'.
	 *
	 * @param onTheFlySystem the value of field 'onTheFlySystem'.
	 */
	public void setOnTheFlySystem(final nl.ixvodex.fews.castor.OnTheFlySystemComplexType onTheFlySystem) {
		// As with setMultipleSystems, _multipleSystems is left untouched here.
		_onTheFlySystem = onTheFlySystem;
	}

	/**
	 * Method unmarshalSystemsGroupChoice.
	 *
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.SystemsGroupChoice
	 */
	public static nl.ixvodex.fews.castor.SystemsGroupChoice unmarshalSystemsGroupChoice(final Reader reader)
			throws MarshalException, ValidationException {
		return (nl.ixvodex.fews.castor.SystemsGroupChoice) Unmarshaller.unmarshal(SystemsGroupChoice.class, reader);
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
