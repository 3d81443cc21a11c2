package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyComplexType.
 * 
 */
public class ValuePropertyComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _id.
	 */
	private java.lang.String	_id;

	/**
	 * Field _value.
	 */
	private java.lang.String	_value;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ValuePropertyComplexType() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'value'.
	 * 
	 * @return the value of field 'Value'.
	 */
	public java.lang.String getValue() {
		return this._value;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 *         schema
	 */
	public boolean isValid() {
		// Only a ValidationException is turned into false; runtime exceptions from validation
		// still propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Output follows the rules in ValuePropertyComplexTypeDescriptor, which is looked up from
		// this object's class.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'value'.
	 * 
	 * @param value
	 *            the value of field 'value'.
	 */
	public void setValue(final java.lang.String value) {
		this._value = value;
	}

	/**
	 * Method unmarshalValuePropertyComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.ValuePropertyComplexType
	 */
	public static nl.ixvodex.fews.castor.ValuePropertyComplexType unmarshalValuePropertyComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to the Unmarshaller as the target type.
		return (nl.ixvodex.fews.castor.ValuePropertyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValuePropertyComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call checks the descriptor rules, such as an id of 1 to 64
		// characters when present.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
