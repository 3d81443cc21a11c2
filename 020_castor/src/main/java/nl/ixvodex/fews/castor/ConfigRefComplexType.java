package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ConfigRefComplexType.
 */
public class ConfigRefComplexType implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _sourceElement
	 */
	private String _sourceElement;

	/**
	 * Field _sourceAttribute
	 */
	private String _sourceAttribute;

	/**
	 * Field _configRefComplexTypeChoice
	 */
	private ConfigRefComplexTypeChoice _configRefComplexTypeChoice;

	/**
	 * Field _refOptional
	 */
	private boolean _refOptional;

	/**
	 * keeps track of state for field: _refOptional
	 */
	private boolean _has_refOptional;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ConfigRefComplexType() {
		// All fields start null or false, and refOptional starts as not present.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method deleteRefOptional.
	 */
	public void deleteRefOptional() {
		// Only the presence flag is cleared. _refOptional keeps its last value, so getRefOptional
		// can still return true while hasRefOptional reports false.
		_has_refOptional = false;
	}

	/**
	 * Returns the value of field 'configRefComplexTypeChoice'.
	 * 
	 * @return the value of field 'ConfigRefComplexTypeChoice'.
	 */
	public ConfigRefComplexTypeChoice getConfigRefComplexTypeChoice() {
		// Null until set or unmarshalled. The choice object carries either a folder name or the
		// reference sequence.
		return this._configRefComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'refOptional'.
	 * 
	 * @return the value of field 'RefOptional'.
	 */
	public boolean getRefOptional() {
		// Returns false both when the value is false and when it was never set. Check
		// hasRefOptional to tell the two apart.
		return this._refOptional;
	}

	/**
	 * Returns the value of field 'sourceAttribute'.
	 * 
	 * @return the value of field 'SourceAttribute'.
	 */
	public String getSourceAttribute() {
		// Null until set; no check is made on the value.
		return this._sourceAttribute;
	}

	/**
	 * Returns the value of field 'sourceElement'.
	 * 
	 * @return the value of field 'SourceElement'.
	 */
	public String getSourceElement() {
		return this._sourceElement;
	}

	/**
	 * Method hasRefOptional.
	 * 
	 * @return true if RefOptional has been set
	 */
	public boolean hasRefOptional() {
		return this._has_refOptional;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Validation failure is reported as false instead of being thrown; other exceptions
			// still propagate.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 *             if an IOException occurs during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'configRefComplexTypeChoice'.
	 * 
	 * @param configRefComplexTypeChoice
	 *            the value of field 'configRefComplexTypeChoice'.
	 */
	public void setConfigRefComplexTypeChoice(final ConfigRefComplexTypeChoice configRefComplexTypeChoice) {
		this._configRefComplexTypeChoice = configRefComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'refOptional'.
	 * 
	 * @param refOptional
	 *            the value of field 'refOptional'.
	 */
	public void setRefOptional(final boolean refOptional) {
		this._refOptional = refOptional;
		// A primitive boolean cannot express "absent", so this flag records that a value was
		// given. Setting false still counts as present.
		_has_refOptional = true;
	}

	/**
	 * Sets the value of field 'sourceAttribute'.
	 * 
	 * @param sourceAttribute
	 *            the value of field 'sourceAttribute'.
	 */
	public void setSourceAttribute(final String sourceAttribute) {
		this._sourceAttribute = sourceAttribute;
	}

	/**
	 * Sets the value of field 'sourceElement'.
	 * 
	 * @param sourceElement
	 *            the value of field 'sourceElement'.
	 */
	public void setSourceElement(final String sourceElement) {
		// Stored as given, including null; schema rules only apply when validate runs.
		this._sourceElement = sourceElement;
	}

	/**
	 * Method unmarshalConfigRefComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled ConfigRefComplexType
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ConfigRefComplexType unmarshalConfigRefComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class is passed explicitly, so the unmarshalled root can be cast to this type.
		return (nl.ixvodex.fews.castor.ConfigRefComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ConfigRefComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Checks this object against its class descriptor, including nested objects such as the
		// choice.
		new Validator().validate(this);
	}
}
