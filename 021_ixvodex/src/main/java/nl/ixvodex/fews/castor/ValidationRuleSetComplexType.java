/*
 * Holds one validation rule set as a Serializable bean that Castor binds to and from XML. It
 * carries an id, a time zone and a unit string, four separately held choice objects, and an
 * ordered list of time series sets. Callers build it with the setters and add methods, or get one
 * from unmarshalValidationRuleSetComplexType, and then write it out with either marshal overload.
 * Every list method reads or changes one raw ArrayList, so insertion order is the order that the
 * array getter and the enumeration return. validate and isValid hand the whole object to a Castor
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ValidationRuleSetComplexType implements java.io.Serializable {
	private java.lang.String _validationRuleSetId;

	private java.lang.String _timeZone;

	private java.lang.String _unit;

	/**
	 * The four choice fields are set and returned independently. Nothing in this class clears one
	 * when another is set, so any combination can be held, including all of them null.
	 */
	private nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice _validationRuleSetComplexTypeChoice;

	private nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2 _validationRuleSetComplexTypeChoice2;

	private nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3 _validationRuleSetComplexTypeChoice3;

	private nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4 _validationRuleSetComplexTypeChoice4;

	/**
	 * Raw list of TimeSeriesSetComplexType elements in insertion order. Only the typed add and set
	 * methods put items in, and the getters cast them back on the way out. The list starts empty,
	 * so the count is zero and the array getter returns a zero-length array until something is
	 * added.
	 */
	private java.util.ArrayList _timeSeriesSetList = new ArrayList<java.lang.Object>();

	public ValidationRuleSetComplexType() {
		super();
	}

	public void addTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		this._timeSeriesSetList.add(vTimeSeriesSet);
	}

	/**
	 * Inserts at the given position and shifts later items right. ArrayList accepts an index from
	 * 0 through size, so on a list of 3 an index of 3 appends and an index of 4 throws
	 * IndexOutOfBoundsException.
	 */
	public void addTimeSeriesSet(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		this._timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	public void clearTimeSeriesSet() {
		this._timeSeriesSetList.clear();
	}

	/**
	 * The enumeration walks the live list through its iterator, so adding or removing sets while
	 * it is in use makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateTimeSeriesSet() {
		return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
	}

	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList
				.get(index);
	}

	/**
	 * Copies the references into a new array sized from the current count. Reordering or replacing
	 * array slots does not change the list, but the elements themselves are shared.
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
		final int size = this._timeSeriesSetList.size();
		final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._timeSeriesSetList
					.get(index);
		}
		return mArray;
	}

	public int getTimeSeriesSetCount() {
		return this._timeSeriesSetList.size();
	}

	public java.lang.String getTimeZone() {
		return this._timeZone;
	}

	public java.lang.String getUnit() {
		return this._unit;
	}

	public nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice getValidationRuleSetComplexTypeChoice() {
		return this._validationRuleSetComplexTypeChoice;
	}

	public nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2 getValidationRuleSetComplexTypeChoice2() {
		return this._validationRuleSetComplexTypeChoice2;
	}

	public nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3 getValidationRuleSetComplexTypeChoice3() {
		return this._validationRuleSetComplexTypeChoice3;
	}

	public nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4 getValidationRuleSetComplexTypeChoice4() {
		return this._validationRuleSetComplexTypeChoice4;
	}

	public java.lang.String getValidationRuleSetId() {
		return this._validationRuleSetId;
	}

	/**
	 * Only a ValidationException is turned into false; any other exception thrown during
	 * validation still propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Both overloads delegate to Castor's static Marshaller and declare ValidationException as
	 * well as MarshalException. This one writes XML text to the Writer, and the next one sends SAX
	 * events to a ContentHandler.
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first element that matches by equals and leaves any later duplicates in place;
	 * returns false when nothing matched.
	 */
	public boolean removeTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
		final boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	public void setTimeSeriesSet(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * Replaces the whole list: it is cleared first, then each array element is appended in order.
	 * An empty array leaves no sets, and a null array throws NullPointerException after the list
	 * has already been emptied.
	 */
	public void setTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] timeSeriesSetArray) {
		// -- copy array
		this._timeSeriesSetList.clear();

		for (int i = 0; i < timeSeriesSetArray.length; i++) {
			this._timeSeriesSetList.add(timeSeriesSetArray[i]);
		}
	}

	public void setTimeZone(final java.lang.String timeZone) {
		this._timeZone = timeZone;
	}

	public void setUnit(final java.lang.String unit) {
		this._unit = unit;
	}

	public void setValidationRuleSetComplexTypeChoice(
			final nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice validationRuleSetComplexTypeChoice) {
		this._validationRuleSetComplexTypeChoice = validationRuleSetComplexTypeChoice;
	}

	public void setValidationRuleSetComplexTypeChoice2(
			final nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice2 validationRuleSetComplexTypeChoice2) {
		this._validationRuleSetComplexTypeChoice2 = validationRuleSetComplexTypeChoice2;
	}

	public void setValidationRuleSetComplexTypeChoice3(
			final nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice3 validationRuleSetComplexTypeChoice3) {
		this._validationRuleSetComplexTypeChoice3 = validationRuleSetComplexTypeChoice3;
	}

	public void setValidationRuleSetComplexTypeChoice4(
			final nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice4 validationRuleSetComplexTypeChoice4) {
		this._validationRuleSetComplexTypeChoice4 = validationRuleSetComplexTypeChoice4;
	}

	public void setValidationRuleSetId(
			final java.lang.String validationRuleSetId) {
		this._validationRuleSetId = validationRuleSetId;
	}

	/**
	 * Reads XML from the reader into a new instance through Castor's Unmarshaller and casts the
	 * result to this class.
	 */
	public static nl.ixvodex.fews.castor.ValidationRuleSetComplexType unmarshalValidationRuleSetComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ValidationRuleSetComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexType.class, reader);
	}

	/**
	 * Creates a new Castor Validator on each call and validates this object with it; isValid
	 * relies on the exception thrown here.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
