package nl.ixvodex.fews.castor;

/**
 * Class EnabledChoice.
 */
public class EnabledChoice implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _enable
	 */
	private java.lang.String _enable;

	/**
	 * Field _enabled
	 */
	private nl.ixvodex.fews.castor.EnabledComplexType _enabled;

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'enable'.
	 * 
	 * @return String
	 * @return the value of field 'enable'.
	 */
	public java.lang.String getEnable() {
		// enable and enabled are two alternatives. This class does not stop both from being set;
		// only validation against the descriptor's choice compositor checks that.
		return this._enable;
	}

	/**
	 * Returns the value of field 'enabled'.
	 * 
	 * @return EnabledComplexType
	 * @return the value of field 'enabled'.
	 */
	public nl.ixvodex.fews.castor.EnabledComplexType getEnabled() {
		return this._enabled;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false. Other exceptions from validate propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'enable'.
	 * 
	 * @param enable
	 *            the value of field 'enable'.
	 */
	public void setEnable(final java.lang.String enable) {
		// Setting enable leaves enabled untouched. Set the other field to null to keep a single
		// alternative.
		this._enable = enable;
	}

	/**
	 * Sets the value of field 'enabled'.
	 * 
	 * @param enabled
	 *            the value of field 'enabled'.
	 */
	public void setEnabled(
			final nl.ixvodex.fews.castor.EnabledComplexType enabled) {
		// Setting enabled does not clear enable, so both can hold values at once.
		this._enabled = enabled;
	}

	/**
	 * Method unmarshalEnabledChoice.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any
	 *             SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.EnabledChoice
	 */
	public static nl.ixvodex.fews.castor.EnabledChoice unmarshalEnabledChoice(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.EnabledChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.EnabledChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator per call checks this object against its class descriptor.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
