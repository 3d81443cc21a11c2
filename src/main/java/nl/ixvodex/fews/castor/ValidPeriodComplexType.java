package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * XML definition of a valid period.
 */
public class ValidPeriodComplexType implements java.io.Serializable {

	// --------------------------------------------------------------
	// member variables
	// --------------------------------------------------------------

	/**
	 * Starting date of the valid period.
	 * 
	 */
	private java.util.Date _startDate;

	/**
	 * Ending date of the valid period.
	 * 
	 */
	private java.util.Date _endDate;

	// --------------------------------------------------------------
	// constructors
	// --------------------------------------------------------------

	public ValidPeriodComplexType() {
		super();
	}

	// --------------------------------------------------------------
	// methods
	// --------------------------------------------------------------

	/**
	 * Returns the value of field 'endDate'. The field 'endDate' has the
	 * following description: Ending date of the valid period.
	 * 
	 * @return the value of field 'endDate'.
	 */
	public java.util.Date getEndDate() {
		// Returns the stored Date itself, not a copy; changing it through the returned reference
		// changes this object.
		return this._endDate;
	}

	/**
	 * Returns the value of field 'startDate'. The field 'startDate' has the
	 * following description: Starting date of the valid period.
	 * 
	 * @return the value of field 'startDate'.
	 */
	public java.util.Date getStartDate() {
		return this._startDate;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException maps to false; runtime exceptions still propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'endDate'. The field 'endDate' has the following
	 * description: Ending date of the valid period.
	 * 
	 * @param endDate
	 *            the value of field 'endDate'.
	 */
	public void setEndDate(java.util.Date endDate) {
		// Keeps the caller's Date reference without copying or a null check. Nothing in this class
		// checks that endDate falls after startDate.
		this._endDate = endDate;
	}

	/**
	 * Sets the value of field 'startDate'. The field 'startDate' has the
	 * following description: Starting date of the valid period.
	 * 
	 * @param startDate
	 *            the value of field 'startDate'.
	 */
	public void setStartDate(java.util.Date startDate) {
		this._startDate = startDate;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ValidPeriodComplexType
	 */
	public static nl.ixvodex.fews.castor.ValidPeriodComplexType unmarshalValidPeriodComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument fixes the type Castor builds, matching this cast. Parse errors
		// surface as MarshalException, rule failures as ValidationException.
		return (nl.ixvodex.fews.castor.ValidPeriodComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ValidPeriodComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// The Validator applies whatever descriptor rules Castor finds for this class; this class
		// sets none itself.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
