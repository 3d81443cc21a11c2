package nl.ixvodex.fews.castor;

/**
 * Class ColdStateTimeComplexType.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration", "ALL"})
public class ColdStateTimeComplexType
    implements java.io.Serializable
{

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.util.List _timeSeriesSetList;

	// The class descriptor marks the time series sets and both relative times as required, so a
	// new instance fails validation until at least one set and both times are given.
	private nl.ixvodex.fews.castor.RelativeTimeComplexType _minColdStateRelativeTime;

	private nl.ixvodex.fews.castor.RelativeTimeComplexType _maxColdStateRelativeTime;

	//----------------/
	//- Constructors -/
	//----------------/

	public ColdStateTimeComplexType() {
		super();
		// The list field is assigned only here and never replaced, so it is never null.
		this._timeSeriesSetList = new java.util.ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addTimeSeriesSet.
	 *
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet
	) throws java.lang.IndexOutOfBoundsException {
		// Appends to the end; ArrayList accepts null and duplicates.
		this._timeSeriesSetList.add(vTimeSeriesSet);
	}

	/**
	 * Method addTimeSeriesSet.
	 *
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeSeriesSet(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet
	) throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 to the current size inclusive; any other index makes
		// ArrayList throw IndexOutOfBoundsException.
		this._timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	/**
	 * Method clearTimeSeriesSet.
	 */
	public void clearTimeSeriesSet(
	) {
		// Clearing leaves the object invalid until a set is added again, since at least one is
		// required.
		this._timeSeriesSetList.clear();
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 *
	 * @return an Enumeration over all
	 * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
	 */
	public java.util.Enumeration enumerateTimeSeriesSet(
	) {
		// The enumeration reads the live list; changing the list while enumerating makes the
		// iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
	}

	/**
	 * Returns the value of field 'maxColdStateRelativeTime'.
	 *
	 * @return the value of field 'MaxColdStateRelativeTime'.
	 */
	public nl.ixvodex.fews.castor.RelativeTimeComplexType getMaxColdStateRelativeTime(
	) {
		// Null until set, though validation requires a value.
		return this._maxColdStateRelativeTime;
	}

	/**
	 * Returns the value of field 'minColdStateRelativeTime'.
	 *
	 * @return the value of field 'MinColdStateRelativeTime'.
	 */
	public nl.ixvodex.fews.castor.RelativeTimeComplexType getMinColdStateRelativeTime(
	) {
		return this._minColdStateRelativeTime;
	}

	/**
	 * Method getTimeSeriesSet.
	 *
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * nl.ixvodex.fews.castor.TimeSeriesSetComplexType at the given
	 * index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
			final int index
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._timeSeriesSetList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.Returns the contents of the
	 * collection in an Array.  <p>Note:  Just in case the
	 * collection contents are changing in another thread, we
	 * pass a 0-length Array of the correct type into the API. 
	 * This way we <i>know</i> that the Array returned is of
	 * exactly the correct length.
	 *
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
	) {
		final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
		// The array is separate from the list; the set objects in it are shared.
		return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
	}

	/**
	 * Method getTimeSeriesSetCount.
	 *
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount(
	) {
		return this._timeSeriesSetList.size();
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid(
	) {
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
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(
			final java.io.Writer out
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
	public void marshal(
			final org.xml.sax.ContentHandler handler
	) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeTimeSeriesSet.
	 *
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet
	) {
		// Uses equals and removes only the first match; removing the last set leaves the object
		// invalid.
		boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * Sets the value of field 'maxColdStateRelativeTime'.
	 *
	 * @param maxColdStateRelativeTime the value of field
	 * 'maxColdStateRelativeTime'.
	 */
	public void setMaxColdStateRelativeTime(
			final nl.ixvodex.fews.castor.RelativeTimeComplexType maxColdStateRelativeTime
	) {
		// No check against the minimum time is made here; the reference is stored as given.
		this._maxColdStateRelativeTime = maxColdStateRelativeTime;
	}

	/**
	 * Sets the value of field 'minColdStateRelativeTime'.
	 *
	 * @param minColdStateRelativeTime the value of field
	 * 'minColdStateRelativeTime'.
	 */
	public void setMinColdStateRelativeTime(
			final nl.ixvodex.fews.castor.RelativeTimeComplexType minColdStateRelativeTime
	) {
		this._minColdStateRelativeTime = minColdStateRelativeTime;
	}

	/**
	 * Method setTimeSeriesSet.
	 *
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTimeSeriesSet(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet
	) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if ((index < 0) || (index > this._timeSeriesSetList.size())) {
			throw new java.lang.IndexOutOfBoundsException();
		}
		this._timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * Method setTimeSeriesSet.
	 *
	 * @param vTimeSeriesSetArray
	 */
	public void setTimeSeriesSet(
			final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vTimeSeriesSetArray
	) {
		//-- copy array
		_timeSeriesSetList.clear();

		// The list is cleared first, so a null array throws NullPointerException with the list
		// already empty; an empty array also leaves the object invalid.
		for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
				this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
		}
	}

	/**
	 * Method unmarshalColdStateTimeComplexType.
	 *
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ColdStateTimeComplexType
	 */
	public static nl.ixvodex.fews.castor.ColdStateTimeComplexType unmarshalColdStateTimeComplexType(
			final java.io.Reader reader
	) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ColdStateTimeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ColdStateTimeComplexType.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate(
	) throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
