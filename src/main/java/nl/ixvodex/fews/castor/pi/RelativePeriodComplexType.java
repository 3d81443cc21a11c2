package nl.ixvodex.fews.castor.pi;

/**
 * Relative period format.
 * 
 */
public class RelativePeriodComplexType implements java.io.Serializable {


	/**
	 * Start of relative period.
	 */
	private java.lang.String _start;

	/**
	 * End of relative period.
	 */
	private java.lang.String _end;

	/**
	 * Time unit.
	 */
	private java.lang.String _unit;

	/**
	 * Description.
	 */
	private java.lang.String _description;


	/**
	 * All fields start null; start, end and unit are required attributes in the descriptor, so a
	 * new instance fails validate() until all three are set.
	 */
	public RelativePeriodComplexType() {
		super();
	}


	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}


	/**
	 * Returns the value of field 'end'. The field 'end' has the
	 * following description: End of relative period.
	 * 
	 * @return the value of field 'End'.
	 */
	public java.lang.String getEnd() {
		return this._end;
	}


	/**
	 * Returns the value of field 'start'. The field 'start' has
	 * the following description: Start of relative period.
	 * 
	 * @return the value of field 'Start'.
	 */
	public java.lang.String getStart() {
		return this._start;
	}


	/**
	 * Returns the value of field 'unit'. The field 'unit' has the
	 * following description: Time unit.
	 * 
	 * @return the value of field 'Unit'.
	 */
	public java.lang.String getUnit() {
		return this._unit;
	}


	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; any other exception propagates.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}


	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		// Description is optional in the descriptor, so null is accepted and no element is written
		// for it.
		this._description = description;
	}


	/**
	 * Sets the value of field 'end'. The field 'end' has the
	 * following description: End of relative period.
	 * 
	 * @param end the value of field 'end'.
	 */
	public void setEnd(final java.lang.String end) {
		// Stored as given; nothing here parses the text or compares it with start.
		this._end = end;
	}


	/**
	 * Sets the value of field 'start'. The field 'start' has the
	 * following description: Start of relative period.
	 * 
	 * @param start the value of field 'start'.
	 */
	public void setStart(final java.lang.String start) {
		// Stored as given, with no parsing and no check against end.
		this._start = start;
	}


	/**
	 * Sets the value of field 'unit'. The field 'unit' has the
	 * following description: Time unit.
	 * 
	 * @param unit the value of field 'unit'.
	 */
	public void setUnit(final java.lang.String unit) {
		// Stored as given; no set of allowed units is enforced in this class.
		this._unit = unit;
	}


	/**
	 * Method unmarshalRelativePeriodComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.RelativePeriodComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.RelativePeriodComplexType unmarshalRelativePeriodComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.RelativePeriodComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.pi.RelativePeriodComplexType.class, reader);
	}


	/**
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Uses the rules in RelativePeriodComplexTypeDescriptor: three required attributes and one
		// optional element.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
