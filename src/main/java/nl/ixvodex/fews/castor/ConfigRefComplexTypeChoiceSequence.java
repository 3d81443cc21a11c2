package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ConfigRefComplexTypeChoiceSequence.
 */
public class ConfigRefComplexTypeChoiceSequence implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _refConfig
	 */
	private String _refConfig;

	/**
	 * Field _refElement
	 */
	private java.lang.String _refElement;

	/**
	 * Field _refAttribute
	 */
	private java.lang.String _refAttribute;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ConfigRefComplexTypeChoiceSequence() {
		// All three references start null; validation fails until each one is set.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'refAttribute'.
	 * 
	 * @return the value of field 'RefAttribute'.
	 */
	public java.lang.String getRefAttribute() {
		// Null until set; the schema requires it once validated.
		return this._refAttribute;
	}

	/**
	 * Returns the value of field 'refConfig'.
	 * 
	 * @return the value of field 'RefConfig'.
	 */
	public String getRefConfig() {
		// Null until set; it is the first of the three elements in document order.
		return this._refConfig;
	}

	/**
	 * Returns the value of field 'refElement'.
	 * 
	 * @return the value of field 'RefElement'.
	 */
	public java.lang.String getRefElement() {
		return this._refElement;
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
			// Reports false when any of the three required references is missing.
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
	 * Sets the value of field 'refAttribute'.
	 * 
	 * @param refAttribute
	 *            the value of field 'refAttribute'.
	 */
	public void setRefAttribute(final java.lang.String refAttribute) {
		// Stored as given; whitespace is kept because the descriptor preserves it.
		this._refAttribute = refAttribute;
	}

	/**
	 * Sets the value of field 'refConfig'.
	 * 
	 * @param refConfig
	 *            the value of field 'refConfig'.
	 */
	public void setRefConfig(final String refConfig) {
		// No trimming or checks are applied here; the descriptor's validator applies the schema
		// rules.
		this._refConfig = refConfig;
	}

	/**
	 * Sets the value of field 'refElement'.
	 * 
	 * @param refElement
	 *            the value of field 'refElement'.
	 */
	public void setRefElement(final java.lang.String refElement) {
		this._refElement = refElement;
	}

	/**
	 * Method unmarshalConfigRefComplexTypeChoiceSequence.
	 * 
	 * @param reader
	 * @return the unmarshaled ConfigRefComplexTypeChoiceSequence
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ConfigRefComplexTypeChoiceSequence unmarshalConfigRefComplexTypeChoiceSequence(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class is passed explicitly, so the result can be cast to this type.
		return (nl.ixvodex.fews.castor.ConfigRefComplexTypeChoiceSequence) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ConfigRefComplexTypeChoiceSequence.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Fails when any of refConfig, refElement or refAttribute is null.
		new Validator().validate(this);
	}
}
