package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.types.GDay;
import org.exolab.castor.types.GMonth;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Choice of period conditions: a sequence, a valid-before or valid-after
 * date, a month-day range, or lists of month days, months or days.
 */
public class PeriodConditionComplexTypeChoice implements java.io.Serializable {


	// --------/
	// - Fields -/
	// --------/
	private PeriodConditionComplexTypeChoiceSequence _periodConditionComplexTypeChoiceSequence;
	/**
	 * Single-valued choice branches. Each stays null until its setter is called, and setting one
	 * does not clear the others.
	 */
	private DateTimeComplexType _validBeforeDate;
	private DateTimeComplexType _validAfterDate;
	private PeriodConditionComplexTypeChoiceSequence2 _periodConditionComplexTypeChoiceSequence2;
	/**
	 * The three list branches start empty and are never reassigned, so they are never null. An
	 * absent branch reads as count 0 and an empty array.
	 */
	private java.util.ArrayList _monthDayList = new java.util.ArrayList();
	private java.util.ArrayList _monthList = new java.util.ArrayList();
	private java.util.ArrayList _dayList = new java.util.ArrayList();

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addDay
	 * 
	 * 
	 * 
	 * @param vDay
	 * @throws IndexOutOfBoundsException
	 */
	public void addDay(final GDay vDay) throws IndexOutOfBoundsException {
		// Appends at the end. Null is accepted and stored as an element, and duplicates are kept.
		_dayList.add(vDay);
	}

	/**
	 * Method addDay
	 * 
	 * 
	 * 
	 * @param index
	 * @param vDay
	 * @throws IndexOutOfBoundsException
	 */
	public void addDay(final int index, final GDay vDay)
			throws IndexOutOfBoundsException {
		// ArrayList.add throws IndexOutOfBoundsException unless 0 <= index <= size, and index ==
		// size appends. For example, with 2 days index 2 appends and index 3 throws.
		_dayList.add(index, vDay);
	}

	/**
	 * Method addMonth
	 * 
	 * 
	 * 
	 * @param vMonth
	 * @throws IndexOutOfBoundsException
	 */
	public void addMonth(final GMonth vMonth) throws IndexOutOfBoundsException {
		_monthList.add(vMonth);
	}

	/**
	 * Method addMonth
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMonth
	 * @throws IndexOutOfBoundsException
	 */
	public void addMonth(final int index, final GMonth vMonth)
			throws IndexOutOfBoundsException {
		_monthList.add(index, vMonth);
	}

	/**
	 * Method addMonthDay
	 * 
	 * 
	 * 
	 * @param vMonthDay
	 * @throws IndexOutOfBoundsException
	 */
	public void addMonthDay(final GMonthDay vMonthDay)
			throws IndexOutOfBoundsException {
		// Same rules as addDay: appended at the end, with null and duplicates kept.
		_monthDayList.add(vMonthDay);
	}

	/**
	 * Method addMonthDay
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMonthDay
	 * @throws IndexOutOfBoundsException
	 */
	public void addMonthDay(final int index, final GMonthDay vMonthDay)
			throws IndexOutOfBoundsException {
		_monthDayList.add(index, vMonthDay);
	}

	public void clearDay() {
		// Clears only this list; the other branches keep their values.
		_dayList.clear();
	}

	public void clearMonth() {
		_monthList.clear();
	}

	public void clearMonthDay() {
		_monthDayList.clear();
	}

	/**
	 * Method enumerateDay
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateDay() {
		// The enumeration walks the live list. Adding or removing days while it is in use makes
		// the iterator fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_dayList
				.iterator());
	}

	/**
	 * Method enumerateMonth
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateMonth() {
		return new org.exolab.castor.util.IteratorEnumeration(_monthList
				.iterator());
	}

	/**
	 * Method enumerateMonthDay
	 * 
	 * 
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateMonthDay() {
		return new org.exolab.castor.util.IteratorEnumeration(_monthDayList
				.iterator());
	}

	/**
	 * Method getDay
	 * 
	 * 
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return GDay
	 */
	public GDay getDay(final int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _dayList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (GDay) _dayList.get(index);
	}

	/**
	 * Method getDay
	 * 
	 * 
	 * 
	 * @return GDay[]
	 */
	public GDay[] getDay() {
		final int size = _dayList.size();
		// Builds a new array on each call, so writing into it does not change the list. The GDay
		// elements themselves are shared, not copied.
		final GDay[] mArray = new GDay[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (GDay) _dayList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getDayCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getDayCount() {
		return _dayList.size();
	}

	/**
	 * Method getMonth
	 * 
	 * 
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return GMonth
	 */
	public GMonth getMonth(final int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _monthList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (GMonth) _monthList.get(index);
	}

	/**
	 * Method getMonth
	 * 
	 * 
	 * 
	 * @return GMonth[]
	 */
	public GMonth[] getMonth() {
		final int size = _monthList.size();
		final GMonth[] mArray = new GMonth[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (GMonth) _monthList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMonthCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getMonthCount() {
		return _monthList.size();
	}

	/**
	 * Method getMonthDay
	 * 
	 * 
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 * @return GMonthDay
	 */
	public GMonthDay getMonthDay(final int index)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _monthDayList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (GMonthDay) _monthDayList.get(index);
	}

	/**
	 * Method getMonthDay
	 * 
	 * 
	 * 
	 * @return GMonthDay[]
	 */
	public GMonthDay[] getMonthDay() {
		final int size = _monthDayList.size();
		final GMonthDay[] mArray = new GMonthDay[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (GMonthDay) _monthDayList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMonthDayCount
	 * 
	 * 
	 * 
	 * @return int
	 */
	public int getMonthDayCount() {
		return _monthDayList.size();
	}

	/**
	 * Returns the value of field 'periodConditionComplexTypeChoiceSequence'.
	 * 
	 * @return the value of field
	 *         'periodConditionComplexTypeChoiceSequence'.
	 */
	public PeriodConditionComplexTypeChoiceSequence getPeriodConditionComplexTypeChoiceSequence() {
		return this._periodConditionComplexTypeChoiceSequence;
	}

	/**
	 * Returns the value of field 'periodConditionComplexTypeChoiceSequence2'.
	 * 
	 * @return the value of field
	 *         'periodConditionComplexTypeChoiceSequence2'.
	 */
	public PeriodConditionComplexTypeChoiceSequence2 getPeriodConditionComplexTypeChoiceSequence2() {
		return this._periodConditionComplexTypeChoiceSequence2;
	}

	/**
	 * Returns the value of field 'validAfterDate'.
	 * 
	 * @return the value of field 'validAfterDate'.
	 */
	public DateTimeComplexType getValidAfterDate() {
		return this._validAfterDate;
	}

	/**
	 * Returns the value of field 'validBeforeDate'.
	 * 
	 * @return the value of field 'validBeforeDate'.
	 */
	public DateTimeComplexType getValidBeforeDate() {
		return this._validBeforeDate;
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException maps to false. Any other runtime exception raised during
			// validation reaches the caller.
			validate();
		} catch (final ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(final java.io.Writer out) throws MarshalException,
			ValidationException {
		// Marshalling goes through the field handlers in
		// PeriodConditionComplexTypeChoiceDescriptor, which call these getters and adders.
		// Renaming a field or accessor here means updating that descriptor too.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeDay
	 * 
	 * 
	 * 
	 * @param vDay
	 * @return boolean
	 */
	public boolean removeDay(final GDay vDay) {
		// ArrayList.remove(Object) removes only the first element equal to vDay, so later
		// duplicates stay. It returns false when no equal element was present.
		final boolean removed = _dayList.remove(vDay);
		return removed;
	}

	/**
	 * Method removeMonth
	 * 
	 * 
	 * 
	 * @param vMonth
	 * @return boolean
	 */
	public boolean removeMonth(final GMonth vMonth) {
		final boolean removed = _monthList.remove(vMonth);
		return removed;
	}

	/**
	 * Method removeMonthDay
	 * 
	 * 
	 * 
	 * @param vMonthDay
	 * @return boolean
	 */
	public boolean removeMonthDay(final GMonthDay vMonthDay) {
		final boolean removed = _monthDayList.remove(vMonthDay);
		return removed;
	}

	/**
	 * Method setDay
	 * 
	 * 
	 * 
	 * @param index
	 * @param vDay
	 * @throws IndexOutOfBoundsException
	 */
	public void setDay(final int index, final GDay vDay)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _dayList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_dayList.set(index, vDay);
	}

	/**
	 * Method setDay
	 * 
	 * 
	 * 
	 * @param dayArray
	 */
	public void setDay(final GDay[] dayArray) {
		// -- copy array
		_dayList.clear();
		// A null array throws NullPointerException after the list has already been cleared, which
		// leaves it empty. Null entries in the array are copied as they are.
		for (int i = 0; i < dayArray.length; i++) {
			_dayList.add(dayArray[i]);
		}
	}

	/**
	 * Method setMonth
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMonth
	 * @throws IndexOutOfBoundsException
	 */
	public void setMonth(final int index, final GMonth vMonth)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _monthList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_monthList.set(index, vMonth);
	}

	/**
	 * Method setMonth
	 * 
	 * 
	 * 
	 * @param monthArray
	 */
	public void setMonth(final GMonth[] monthArray) {
		// -- copy array
		_monthList.clear();
		for (int i = 0; i < monthArray.length; i++) {
			_monthList.add(monthArray[i]);
		}
	}

	/**
	 * Method setMonthDay
	 * 
	 * 
	 * 
	 * @param index
	 * @param vMonthDay
	 * @throws IndexOutOfBoundsException
	 */
	public void setMonthDay(final int index, final GMonthDay vMonthDay)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _monthDayList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_monthDayList.set(index, vMonthDay);
	}

	/**
	 * Method setMonthDay
	 * 
	 * 
	 * 
	 * @param monthDayArray
	 */
	public void setMonthDay(final GMonthDay[] monthDayArray) {
		// -- copy array
		_monthDayList.clear();
		for (int i = 0; i < monthDayArray.length; i++) {
			_monthDayList.add(monthDayArray[i]);
		}
	}

	/**
	 * Sets the value of field
	 * 'periodConditionComplexTypeChoiceSequence'.
	 * 
	 * @param periodConditionComplexTypeChoiceSequence
	 *            the value of field
	 *            'periodConditionComplexTypeChoiceSequence'.
	 */
	public void setPeriodConditionComplexTypeChoiceSequence(
			final PeriodConditionComplexTypeChoiceSequence periodConditionComplexTypeChoiceSequence) {
		// Passing null clears this branch; nothing else is touched.
		this._periodConditionComplexTypeChoiceSequence = periodConditionComplexTypeChoiceSequence;
	}

	/**
	 * Sets the value of field
	 * 'periodConditionComplexTypeChoiceSequence2'.
	 * 
	 * @param periodConditionComplexTypeChoiceSequence2
	 *            the value of field
	 *            'periodConditionComplexTypeChoiceSequence2'.
	 */
	public void setPeriodConditionComplexTypeChoiceSequence2(
			final PeriodConditionComplexTypeChoiceSequence2 periodConditionComplexTypeChoiceSequence2) {
		this._periodConditionComplexTypeChoiceSequence2 = periodConditionComplexTypeChoiceSequence2;
	}

	/**
	 * Sets the value of field 'validAfterDate'.
	 * 
	 * @param validAfterDate
	 *            the value of field 'validAfterDate'.
	 */
	public void setValidAfterDate(final DateTimeComplexType validAfterDate) {
		this._validAfterDate = validAfterDate;
	}

	/**
	 * Sets the value of field 'validBeforeDate'.
	 * 
	 * @param validBeforeDate
	 *            the value of field 'validBeforeDate'.
	 */
	public void setValidBeforeDate(final DateTimeComplexType validBeforeDate) {
		this._validBeforeDate = validBeforeDate;
	}

	/**
	 * Method unmarshalPeriodConditionComplexTypeChoice
	 * 
	 * 
	 * 
	 * @param reader
	 * @throws MarshalException
	 * @throws ValidationException
	 * @return PeriodConditionComplexTypeChoice
	 */
	public static PeriodConditionComplexTypeChoice unmarshalPeriodConditionComplexTypeChoice(
			final java.io.Reader reader) throws MarshalException,
			ValidationException {
		// Returns a new instance. While reading, the descriptor's handlers call addMonthDay,
		// addMonth and addDay once per element, so list items keep document order.
		return (PeriodConditionComplexTypeChoice) Unmarshaller.unmarshal(
				PeriodConditionComplexTypeChoice.class, reader);
	}

	/**
	 * Method validate
	 * 
	 * 
	 * 
	 * @throws ValidationException
	 */
	public void validate() throws ValidationException {
		// Creates a new Validator on each call. It applies the field validators declared in the
		// descriptor, such as minOccurs and the date-time type checks.
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
