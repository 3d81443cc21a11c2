package nl.ixvodex.fews.castor.kisters;

/**
 * Class Gap.
 */
@SuppressWarnings("serial")
public class Gap implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Start
	 */
	private java.util.Date _start;

	/**
	 * Comment
	 */
	private java.lang.String _comment;


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'comment'.
	 * 
	 * @return the value of field 'Comment'.
	 */
	public java.lang.String getComment(
	) {
		// null when no comment was set. Gap keeps no presence flags, so null is the only sign of
		// absence.
		return this._comment;
	}

	/**
	 * Returns the value of field 'start'.
	 * 
	 * @return the value of field 'Start'.
	 */
	public java.util.Date getStart(
	) {
		// Returns the stored Date itself, so changing it also changes this Gap.
		return this._start;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 */
	public void marshal(
			final org.xml.sax.ContentHandler handler)
					throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'comment'.
	 * 
	 * @param comment the value of field 'Comment'.
	 */
	public void setComment(
			final java.lang.String comment) {
		this._comment= comment;
	}

	/**
	 * Sets the value of field 'start'.
	 * 
	 * @param start the value of field 'Start'.
	 */
	public void setStart(
			final java.util.Date start) {
		// Keeps the caller's Date reference, so later changes to that Date show up here.
		this._start= start;
	}

	/**
	 * Method unmarshalGap
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.Gap unmarshalGap(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.kisters.Gap) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.Gap.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call, so no state carries over.
		final org.exolab.castor.xml.Validator validator= new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	public boolean isValid() {
		try {
			// Only a ValidationException becomes false. Other runtime exceptions still propagate.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

}
