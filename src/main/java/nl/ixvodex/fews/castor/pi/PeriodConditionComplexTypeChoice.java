/*
 * Holds one alternative of a period condition as a Castor-bound bean. The alternatives are a
 * start/end date pair, a single valid-before or valid-after date, a start/end month-day pair, or
 * lists of month-days, months or days. The single-valued alternatives are plain references. The
 * three list alternatives sit in raw ArrayLists, reached through add, insert, set, remove, clear,
 * count, array and enumeration accessors. The class itself never checks which alternative is
 * filled: that rule lives in the descriptor, which validate and isValid apply through Castor's
 * Validator, and which marshal and the static unmarshal use to map the bean to and from XML.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.types.GDay;
import org.exolab.castor.types.GMonth;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class PeriodConditionComplexTypeChoice implements java.io.Serializable {
	/**
	 * Container for the alternative whose descriptor maps a startDate and an endDate element.
	 */
	private PeriodConditionComplexTypeChoiceSequence _periodConditionComplexTypeChoiceSequence;
	private DateTimeComplexType _validBeforeDate;
	private DateTimeComplexType _validAfterDate;
	/**
	 * Container for the alternative whose descriptor maps a startMonthDay and an endMonthDay
	 * element.
	 */
	private PeriodConditionComplexTypeChoiceSequence2 _periodConditionComplexTypeChoiceSequence2;
	/**
	 * The three lists are untyped, and every getter casts their entries to GDay, GMonth or
	 * GMonthDay. Entries reach them only through the typed add and set methods, and the getters'
	 * casts rely on that.
	 */
	private ArrayList _monthDayList = new ArrayList();
	private ArrayList _monthList = new ArrayList();
	private ArrayList _dayList = new ArrayList();

	public void addDay(GDay day) throws IndexOutOfBoundsException {
		_dayList.add(day);
	}

	/**
	 * Inserts at index and shifts later entries right. ArrayList accepts 0 to size inclusive, so
	 * index equal to size appends, and any other index throws IndexOutOfBoundsException.
	 */
	public void addDay(int index, GDay day) throws IndexOutOfBoundsException {
		_dayList.add(index, day);
	}

	public void addMonth(GMonth month) throws IndexOutOfBoundsException {
		_monthList.add(month);
	}

	public void addMonth(int index, GMonth month) throws IndexOutOfBoundsException {
		_monthList.add(index, month);
	}

	public void addMonthDay(GMonthDay monthDay) throws IndexOutOfBoundsException {
		_monthDayList.add(monthDay);
	}

	public void addMonthDay(int index, GMonthDay monthDay) throws IndexOutOfBoundsException {
		_monthDayList.add(index, monthDay);
	}

	public void clearDay() {
		_dayList.clear();
	}

	public void clearMonth() {
		_monthList.clear();
	}

	public void clearMonthDay() {
		_monthDayList.clear();
	}

	/**
	 * Wraps a live iterator over the list rather than a copy, so it walks the current entries.
	 */
	public Enumeration enumerateDay() {
		return new IteratorEnumeration(_dayList.iterator());
	}

	public Enumeration enumerateMonth() {
		return new IteratorEnumeration(_monthList.iterator());
	}

	public Enumeration enumerateMonthDay() {
		return new IteratorEnumeration(_monthDayList.iterator());
	}

	/**
	 * Any index outside 0 to size minus 1 ends in IndexOutOfBoundsException. The exception comes
	 * from the check here, or from ArrayList.get when index equals size; for example, size 3 and
	 * index 3 passes the check but get throws.
	 */
	public GDay getDay(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _dayList.size()) {
			return (GDay) _dayList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Copies the entries into a new array, so resizing the array or replacing its slots does not
	 * touch the list; an empty list gives a zero-length array. The descriptor's list handler uses
	 * this as its getter.
	 */
	public GDay[] getDay() {
		int size = _dayList.size();
		GDay[] days = new GDay[size];
		for (int index = 0; index < size; index++) {
			days[index] = (GDay) _dayList.get(index);
		}
		return days;
	}

	public int getDayCount() {
		return _dayList.size();
	}

	public GMonth getMonth(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _monthList.size()) {
			return (GMonth) _monthList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	public GMonth[] getMonth() {
		int size = _monthList.size();
		GMonth[] months = new GMonth[size];
		for (int index = 0; index < size; index++) {
			months[index] = (GMonth) _monthList.get(index);
		}
		return months;
	}

	public int getMonthCount() {
		return _monthList.size();
	}

	public GMonthDay getMonthDay(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _monthDayList.size()) {
			return (GMonthDay) _monthDayList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	public GMonthDay[] getMonthDay() {
		int size = _monthDayList.size();
		GMonthDay[] monthDays = new GMonthDay[size];
		for (int index = 0; index < size; index++) {
			monthDays[index] = (GMonthDay) _monthDayList.get(index);
		}
		return monthDays;
	}

	public int getMonthDayCount() {
		return _monthDayList.size();
	}

	public PeriodConditionComplexTypeChoiceSequence getPeriodConditionComplexTypeChoiceSequence() {
		return _periodConditionComplexTypeChoiceSequence;
	}

	public PeriodConditionComplexTypeChoiceSequence2 getPeriodConditionComplexTypeChoiceSequence2() {
		return _periodConditionComplexTypeChoiceSequence2;
	}

	public DateTimeComplexType getValidAfterDate() {
		return _validAfterDate;
	}

	public DateTimeComplexType getValidBeforeDate() {
		return _validBeforeDate;
	}

	/**
	 * Turns a ValidationException into false; any other exception thrown during validation still
	 * propagates.
	 */
	public boolean isValid() {
		try {
			validate();
			return true;
		} catch (ValidationException e) {
			return false;
		}
	}

	/**
	 * Castor writes this object using the descriptor it resolves for the class and reports
	 * failures as MarshalException or ValidationException.
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to the argument and returns whether one was found.
	 */
	public boolean removeDay(GDay day) {
		return _dayList.remove(day);
	}

	public boolean removeMonth(GMonth month) {
		return _monthList.remove(month);
	}

	public boolean removeMonthDay(GMonthDay monthDay) {
		return _monthDayList.remove(monthDay);
	}

	/**
	 * Replaces the entry in place without changing the size; the accepted index range matches
	 * getDay(int).
	 */
	public void setDay(int index, GDay day) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _dayList.size()) {
			_dayList.set(index, day);
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * The list is cleared before the array is read. Old entries are therefore dropped even for an
	 * empty array, and a null array throws NullPointerException with the list already empty.
	 */
	public void setDay(GDay[] days) {
		_dayList.clear();
		for (int index = 0; index < days.length; index++) {
			_dayList.add(days[index]);
		}
	}

	public void setMonth(int index, GMonth month) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _monthList.size()) {
			_monthList.set(index, month);
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	public void setMonth(GMonth[] months) {
		_monthList.clear();
		for (int index = 0; index < months.length; index++) {
			_monthList.add(months[index]);
		}
	}

	public void setMonthDay(int index, GMonthDay monthDay) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _monthDayList.size()) {
			_monthDayList.set(index, monthDay);
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	public void setMonthDay(GMonthDay[] monthDays) {
		_monthDayList.clear();
		for (int index = 0; index < monthDays.length; index++) {
			_monthDayList.add(monthDays[index]);
		}
	}

	public void setPeriodConditionComplexTypeChoiceSequence(PeriodConditionComplexTypeChoiceSequence periodConditionComplexTypeChoiceSequence) {
		_periodConditionComplexTypeChoiceSequence = periodConditionComplexTypeChoiceSequence;
	}

	public void setPeriodConditionComplexTypeChoiceSequence2(PeriodConditionComplexTypeChoiceSequence2 periodConditionComplexTypeChoiceSequence2) {
		_periodConditionComplexTypeChoiceSequence2 = periodConditionComplexTypeChoiceSequence2;
	}

	public void setValidAfterDate(DateTimeComplexType validAfterDate) {
		_validAfterDate = validAfterDate;
	}

	public void setValidBeforeDate(DateTimeComplexType validBeforeDate) {
		_validBeforeDate = validBeforeDate;
	}

	/**
	 * Castor builds a new instance from the reader through the class's descriptor, and the result
	 * is cast to this type.
	 */
	public static PeriodConditionComplexTypeChoice unmarshalPeriodConditionComplexTypeChoice(Reader reader)
			throws MarshalException, ValidationException {
		return (PeriodConditionComplexTypeChoice) Unmarshaller.unmarshal(PeriodConditionComplexTypeChoice.class, reader);
	}

	/**
	 * Delegates to Castor's Validator, which checks the fields against the rules the descriptor
	 * registers, including the choice among alternatives.
	 */
	public void validate() throws ValidationException {
		new Validator().validate(this);
	}
}
