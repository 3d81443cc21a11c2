package nl.ixvodex.fews.castor;

/**
 * Holds a required id and an optional boolean default. _has_default tells a given false apart from
 * a default that was never set.
 */
public class WhatIfTemplateBoolValueComplexType implements java.io.Serializable {
	

	/**
	 * Field _id.
	 */
	private String _id;

	/**
	 * Field _default.
	 */
	private boolean _default;

	/**
	 * keeps track of state for field: _default
	 */
	private boolean _has_default;


	public WhatIfTemplateBoolValueComplexType() {
		super();
	}


	/**
	 * Method deleteDefault.
	 */
	public void deleteDefault() {
		// Only the flag is cleared. _default keeps its last value, so getDefault still returns it,
		// and callers must check hasDefault first.
		this._has_default= false;
	}


	/**
	 * Returns the value of field 'default'.
	 *
	 * @return the value of field 'Default'.
	 */
	public boolean getDefault() {
		// Returns false when the value was never set, because that is the field's Java default.
		return this._default;
	}


	/**
	 * Returns the value of field 'id'.
	 *
	 * @return the value of field 'Id'.
	 */
	public String getId() {
		return this._id;
	}


	/**
	 * Method hasDefault.
	 * 
	 * @return true if the value of field 'default' has been set
	 */
	public boolean hasDefault() {
		return this._has_default;
	}


	/**
	 * 
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException turns into false.
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}


	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	/**
	 * Sets the value of field 'default'.
	 *
	 * @param _default the value of field 'default'.
	 */
	public void setDefault(boolean _default) {
		this._default= _default;
		// The flag must be set together with the value, or the value is treated as absent.
		this._has_default= true;
	}


	/**
	 * Sets the value of field 'id'.
	 *
	 * @param id the value of field 'id'.
	 */
	public void setId(String id) {
		// No check is done here. A null id is only rejected by validate.
		this._id= id;
	}


	/**
	 * Method unmarshalWhatIfTemplateBoolValueComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.WhatIfTemplateBoolValueComplexType
	 */
	public static WhatIfTemplateBoolValueComplexType unmarshalWhatIfTemplateBoolValueComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (WhatIfTemplateBoolValueComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(WhatIfTemplateBoolValueComplexType.class, reader);
	}


	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator= new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
