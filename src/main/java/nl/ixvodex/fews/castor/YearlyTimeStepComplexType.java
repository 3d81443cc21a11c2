package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class YearlyTimeStepComplexType.
 */
public class YearlyTimeStepComplexType implements java.io.Serializable
{

	// ----------------/
	// - Constructors -/
	// ----------------/

	public YearlyTimeStepComplexType()
	{
		super();
		// The list starts empty rather than null, so the count, array and enumeration methods work
		// before any month-day is added and simply report none.
		this._monthDayList = new ArrayList();
	} // -- nl.ixvodex.fews.castor.YearlyTimeStepComplexType()

	// -----------/
	// - Methods -/
	// -----------/

	public void addMonthDay(MonthDayWithAggregationPeriodComplexType vMonthDay) throws IndexOutOfBoundsException
	{
		// Entries are kept in the order they are added; duplicates and nulls are not rejected
		// here.
		_monthDayList.add(vMonthDay);
	} //-- void addMonthDay(
	// MonthDayWithAggregationPeriodComplexType)

	public void addMonthDay(int index, MonthDayWithAggregationPeriodComplexType vMonthDay)
			throws IndexOutOfBoundsException
	{
		// Inserts before the entry now at index and shifts later entries up; ArrayList throws
		// IndexOutOfBoundsException for an index below 0 or above the current size.
		_monthDayList.add(index, vMonthDay);
	} //-- void addMonthDay(int, MonthDayWithAggregationPeriodComplexType)

	public void clearMonthDay()
	{
		_monthDayList.clear();
	} //-- void clearMonthDay()

	public java.util.Enumeration enumerateMonthDay()
	{
		// The enumeration reads through the list's own iterator, so changing the list while it is
		// in use can make that iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_monthDayList.iterator());
	} //-- java.util.Enumeration enumerateMonthDay()

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'id'.
	 */
	public String getId()
	{
		return this._id;
	} //-- String getId()

	/**
	 * Returns the value of field 'label'.
	 * 
	 * @return the value of field 'label'.
	 */
	public String getLabel()
	{
		return this._label;
	} //-- String getLabel()

	public MonthDayWithAggregationPeriodComplexType getMonthDay(int index) throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _monthDayList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because the add and set methods only accept month-day objects.
		return (MonthDayWithAggregationPeriodComplexType) _monthDayList.get(index);
	} //-- MonthDayWithAggregationPeriodComplexType getMonthDay(int)

	public MonthDayWithAggregationPeriodComplexType[] getMonthDay()
	{
		int size = _monthDayList.size();
		// The returned array is a new copy in list order; replacing its slots does not change this
		// object, though the entries themselves are shared.
		MonthDayWithAggregationPeriodComplexType[] mArray = new MonthDayWithAggregationPeriodComplexType[size];
		for (int index = 0; index < size; index++)
		{
			mArray[index] = (MonthDayWithAggregationPeriodComplexType) _monthDayList.get(index);
		}
		return mArray;
	} //-- MonthDayWithAggregationPeriodComplexType[] getMonthDay()

	public int getMonthDayCount()
	{
		return _monthDayList.size();
	} //-- int getMonthDayCount()

	/**
	 * Returns the value of field 'timeZone'.
	 * 
	 * @return the value of field 'timeZone'.
	 */
	public String getTimeZone()
	{
		return this._timeZone;
	} //-- String getTimeZone()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// A validation failure becomes false here instead of an exception; any other exception
		// from validate still propagates.
		try
		{
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	} //-- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Writes this object as XML through Castor's static marshaller.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler)

	public boolean removeMonthDay(MonthDayWithAggregationPeriodComplexType vMonthDay)
	{
		// Removes only the first entry that is equal to vMonthDay and returns false when none
		// matched.
		boolean removed = _monthDayList.remove(vMonthDay);
		return removed;
	} //-- boolean removeMonthDay(MonthDayWithAggregationPeriodComplexType)

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(String id)
	{
		this._id = id;
	} //-- void setId(String)

	/**
	 * Sets the value of field 'label'.
	 * 
	 * @param label
	 *            the value of field 'label'.
	 */
	public void setLabel(String label)
	{
		this._label = label;
	} //-- void setLabel(String)

	public void setMonthDay(int index, MonthDayWithAggregationPeriodComplexType vMonthDay)
			throws IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _monthDayList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing entry and never grows the list.
		_monthDayList.set(index, vMonthDay);
	} //-- void setMonthDay(int, MonthDayWithAggregationPeriodComplexType)

	public void setMonthDay(MonthDayWithAggregationPeriodComplexType[] monthDayArray)
	{
		//-- copy array
		_monthDayList.clear();

		// Replaces the whole list with the array's entries in array order; a null array throws
		// NullPointerException after the list has been cleared.
		for (int i = 0; i < monthDayArray.length; i++)
		{
			_monthDayList.add(monthDayArray[i]);
		}
	} //-- void setMonthDay(MonthDayWithAggregationPeriodComplexType[])

	/**
	 * Sets the value of field 'timeZone'.
	 * 
	 * @param timeZone
	 *            the value of field 'timeZone'.
	 */
	public void setTimeZone(String timeZone)
	{
		this._timeZone = timeZone;
	} //-- void setTimeZone(String)

	/**
	 * Method unmarshalYearlyTimeStepComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled nl.ixvodex.fews.castor.YearlyTimeStepComplexType
	 */
	public static nl.ixvodex.fews.castor.YearlyTimeStepComplexType unmarshalYearlyTimeStepComplexType(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// The unmarshaller returns Object, so the cast relies on the reader holding XML that maps
		// to this class.
		return (nl.ixvodex.fews.castor.YearlyTimeStepComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.YearlyTimeStepComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.YearlyTimeStepComplexType unmarshalYearlyTimeStepComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		// Checks this object against its Castor class descriptor and reports any failure as
		// ValidationException.
		validator.validate(this);
	} //-- void validate()

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _id;

	private String _label;

	private java.util.ArrayList _monthDayList;

	private String _timeZone;

} //-- nl.ixvodex.fews.castor.YearlyTimeStepComplexType
