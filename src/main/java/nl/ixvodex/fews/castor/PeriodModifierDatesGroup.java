package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType;
import nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType;

/**
 * The modifiers for the sour dates of the period modifier choice.
 * 
 */
public class PeriodModifierDatesGroup implements java.io.Serializable
{


	// -------------------------/
	// - Class/Member Variables -
	// -------------------------/
	/**
	 * Option for the start date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the start date will be according to the selected option from the
	 *                     list.
	 *                 
	 */
	private DefaultStartTimeEnumStringType _defaultStartTime;

	/**
	 * Shift in time that should be  applied (positive or negative) to
	 *                             determine the start of the sour time-series.
	 *                         
	 */
	private TimeShiftComplexType _offsetDefaultStartTime;

	/**
	 * Option for the end date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the end date will be according to the selected option from the
	 *                     list.
	 *                 
	 */
	private DefaultEndTimeEnumStringType _defaultEndTime;

	/**
	 * Shift in time that should be  applied (positive or negative) to
	 *                             determine the end of the sour time-series.
	 *                         
	 */
	private TimeShiftComplexType _offsetDefaultEndTime;

	/**
	 * Takes the date as valid time of the serie.
	 *                         
	 */
	private EmptyElement _defaultValidTime;

	/**
	 * Shift in time that should be  applied (positive or negative) to
	 *                             determine the valid time of the sour time-series.
	 *                         
	 */
	private TimeShiftComplexType _offsetValidTime;

	// ----------------/
	// - Constructors -
	// ----------------/

	public PeriodModifierDatesGroup()
	{
		// Every field starts null. The descriptor marks defaultStartTime and defaultEndTime as
		// required, so validate() fails until both are set.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/


	/**
	 * Returns the value of field 'defaultEndTime'. The field
	 * 'defaultEndTime' has the following 
	 * description: Option for the end date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the end date will be according to the selected option from the
	 *                     list.
	 *                 
	 * 
	 * @return the value of field 'DefaultEndTime'.
	 */
	public DefaultEndTimeEnumStringType getDefaultEndTime()
	{
		// Null until set or unmarshalled, because the constructor assigns no default end time.
		return _defaultEndTime;
	}

	/**
	 * Returns the value of field 'defaultStartTime'. The field
	 * 'defaultStartTime' has the following 
	 * description: Option for the start date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the start date will be according to the selected option from the
	 *                     list.
	 *                 
	 * 
	 * @return the value of field 'DefaultStartTime'.
	 */
	public DefaultStartTimeEnumStringType getDefaultStartTime()
	{
		// Null until set or unmarshalled. A null value makes validation fail because the
		// descriptor gives this field minOccurs 1.
		return _defaultStartTime;
	}

	/**
	 * Returns the value of field 'defaultValidTime'. The field
	 * 'defaultValidTime' has the following 
	 * description: Takes the date as valid time of the serie.
	 *                         
	 * 
	 * @return the value of field 'DefaultValidTime'.
	 */
	public EmptyElement getDefaultValidTime()
	{
		// A non-null value is what causes a defaultValidTime element to be written when
		// marshalling. Null leaves the element out.
		return _defaultValidTime;
	}

	/**
	 * Returns the value of field 'offsetDefaultEndTime'. The field
	 * 'offsetDefaultEndTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the end of the sour time-series.
	 *                         
	 * 
	 * @return the value of field 'OffsetDefaultEndTime'.
	 */
	public TimeShiftComplexType getOffsetDefaultEndTime()
	{
		// Optional element. Null means no offsetDefaultEndTime is written or was read.
		return _offsetDefaultEndTime;
	}

	/**
	 * Returns the value of field 'offsetDefaultStartTime'. The
	 * field 'offsetDefaultStartTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the start of the sour time-series.
	 *                         
	 * 
	 * @return the value of field 'OffsetDefaultStartTime'.
	 */
	public TimeShiftComplexType getOffsetDefaultStartTime()
	{
		// Optional element. Null means no offsetDefaultStartTime is written or was read.
		return _offsetDefaultStartTime;
	}

	/**
	 * Returns the value of field 'offsetValidTime'. The field
	 * 'offsetValidTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the valid time of the sour time-series.
	 *                         
	 * 
	 * @return the value of field 'OffsetValidTime'.
	 */
	public TimeShiftComplexType getOffsetValidTime()
	{
		// Optional element. Null means no offsetValidTime is written or was read.
		return _offsetValidTime;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			// Reports a missing required start or end time as false rather than throwing.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Child elements are written in the order fixed by the sequence compositor in the class
		// descriptor.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'defaultEndTime'. The field
	 * 'defaultEndTime' has the following 
	 * description: Option for the end date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the end date will be according to the selected option from the
	 *                     list.
	 *                 
	 * 
	 * @param defaultEndTime the value of field 'defaultEndTime'.
	 */
	public void setDefaultEndTime(final DefaultEndTimeEnumStringType defaultEndTime)
	{
		// Null is accepted here. Validation and marshalling then fail because the end time is
		// required.
		this._defaultEndTime = defaultEndTime;
	}

	/**
	 * Sets the value of field 'defaultStartTime'. The field
	 * 'defaultStartTime' has the following 
	 * description: Option for the start date of a period according to its discharge
	 *                         associated date.
	 *                     The Calculation of the start date will be according to the selected option from the
	 *                     list.
	 *                 
	 * 
	 * @param defaultStartTime the value of field 'defaultStartTime'.
	 */
	public void setDefaultStartTime(
			final DefaultStartTimeEnumStringType defaultStartTime)
	{
		// Null is accepted here. Validation and marshalling then fail because the start time is
		// required.
		this._defaultStartTime = defaultStartTime;
	}

	/**
	 * Sets the value of field 'defaultValidTime'. The field
	 * 'defaultValidTime' has the following 
	 * description: Takes the date as valid time of the serie.
	 *                         
	 * 
	 * @param defaultValidTime the value of field 'defaultValidTime'
	 *  .
	 */
	public void setDefaultValidTime(final EmptyElement defaultValidTime)
	{
		// Stores the object as given. Passing null removes the defaultValidTime element from the
		// next marshal.
		this._defaultValidTime = defaultValidTime;
	}

	/**
	 * Sets the value of field 'offsetDefaultEndTime'. The field
	 * 'offsetDefaultEndTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the end of the sour time-series.
	 *                         
	 * 
	 * @param offsetDefaultEndTime the value of field
	 * 'offsetDefaultEndTime'.
	 */
	public void setOffsetDefaultEndTime(final TimeShiftComplexType offsetDefaultEndTime)
	{
		// Null is allowed and simply omits the end time shift.
		this._offsetDefaultEndTime = offsetDefaultEndTime;
	}

	/**
	 * Sets the value of field 'offsetDefaultStartTime'. The field
	 * 'offsetDefaultStartTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the start of the sour time-series.
	 *                         
	 * 
	 * @param offsetDefaultStartTime the value of field
	 * 'offsetDefaultStartTime'.
	 */
	public void setOffsetDefaultStartTime(
			final TimeShiftComplexType offsetDefaultStartTime)
	{
		// Null is allowed and simply omits the start time shift.
		this._offsetDefaultStartTime = offsetDefaultStartTime;
	}

	/**
	 * Sets the value of field 'offsetValidTime'. The field
	 * 'offsetValidTime' has the following 
	 * description: Shift in time that should be  applied (positive or negative) to
	 *                             determine the valid time of the sour time-series.
	 *                         
	 * 
	 * @param offsetValidTime the value of field 'offsetValidTime'.
	 */
	public void setOffsetValidTime(final TimeShiftComplexType offsetValidTime)
	{
		// Null is allowed and simply omits the valid time shift.
		this._offsetValidTime = offsetValidTime;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.PeriodModifierDatesGroup
	 */
	public static nl.ixvodex.fews.castor.PeriodModifierDatesGroup unmarshalPeriodModifierDatesGroup(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The unmarshaller reads the elements in sequence order through
		// PeriodModifierDatesGroupDescriptor and calls the setters above.
		return (nl.ixvodex.fews.castor.PeriodModifierDatesGroup) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.PeriodModifierDatesGroup.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Checks the minOccurs rules registered in the class descriptor, such as the required
		// start and end times.
		validator.validate(this);
	}

}
