package nl.ixvodex.fews.castor.kisters;

/**
 * Class Period.
 */
@SuppressWarnings("serial")
public class Period implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Period type
	 */
	private nl.ixvodex.fews.castor.kisters.types.PeriodType _type;

	/**
	 * Start
	 */
	private java.util.Date _start;

	/**
	 * RatingName
	 */
	private java.lang.String _ratingName;

	/**
	 * RatingGroup
	 */
	private int _ratingGroup;

	/**
	 * keeps track of state for field: _ratingGroup
	 */
	private boolean _has_ratingGroup;

	/**
	 * Comment
	 */
	private java.lang.String _comment;


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method deleteRatingGroup
	 */
	public void deleteRatingGroup(
	) {
		// Only the flag is cleared. getRatingGroup still returns the last value set.
		this._has_ratingGroup= false;
	}

	/**
	 * Returns the value of field 'comment'.
	 * 
	 * @return the value of field 'Comment'.
	 */
	public java.lang.String getComment(
	) {
		return this._comment;
	}

	/**
	 * Returns the value of field 'ratingGroup'.
	 * 
	 * @return the value of field 'RatingGroup'.
	 */
	public int getRatingGroup(
	) {
		// Returns 0 if never set. Only hasRatingGroup tells a stored 0 apart from an unset group.
		return this._ratingGroup;
	}

	/**
	 * Returns the value of field 'ratingName'.
	 * 
	 * @return the value of field 'RatingName'.
	 */
	public java.lang.String getRatingName(
	) {
		return this._ratingName;
	}

	/**
	 * Returns the value of field 'start'.
	 * 
	 * @return the value of field 'Start'.
	 */
	public java.util.Date getStart(
	) {
		// Returns the stored Date itself, so changing it also changes this Period.
		return this._start;
	}

	/**
	 * Returns the value of field 'type'. The field 'type' has the
	 * following description: Period type
	 * 
	 * @return the value of field 'Type'.
	 */
	public nl.ixvodex.fews.castor.kisters.types.PeriodType getType(
	) {
		// null when never set. Object fields have no presence flag, so null is the only sign of
		// absence.
		return this._type;
	}

	/**
	 * Method hasRatingGroup
	 */
	public boolean hasRatingGroup(
	) {
		return this._has_ratingGroup;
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
	 * Sets the value of field 'ratingGroup'.
	 * 
	 * @param ratingGroup the value of field 'RatingGroup'.
	 */
	public void setRatingGroup(
			final int ratingGroup) {
		this._ratingGroup= ratingGroup;
		// Any value, 0 included, marks the rating group as present.
		this._has_ratingGroup= true;
	}

	/**
	 * Sets the value of field 'ratingName'.
	 * 
	 * @param ratingName the value of field 'ratingName'.
	 */
	public void setRatingName(
			final java.lang.String ratingName) {
		this._ratingName= ratingName;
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
	 * Sets the value of field 'type'. The field 'type' has the following description: Period type.
	 * 
	 * @param type the value of field 'Type'.
	 */
	public void setType(
			final nl.ixvodex.fews.castor.kisters.types.PeriodType type) {
		this._type= type;
	}

	/**
	 * Method unmarshalPeriod
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 * any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.kisters.Period unmarshalPeriod(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new object from the reader. The cast assumes the root maps to Period.
		return (nl.ixvodex.fews.castor.kisters.Period) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.kisters.Period.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 * invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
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
