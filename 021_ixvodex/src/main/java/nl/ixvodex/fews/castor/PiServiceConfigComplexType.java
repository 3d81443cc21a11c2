package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;

/**
 * Class PiServiceConfigComplexType.
 */
public class PiServiceConfigComplexType implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables --/
	// --------------------------/
	/** Field _general. */
	private nl.ixvodex.fews.castor.GeneralConfigComplexType _general;
	/** Field _timeSeriesList. */
	private java.util.ArrayList _timeSeriesList;
	/** Field _moduleDataSetList. */
	private java.util.ArrayList _moduleDataSetList;
	/** Field _moduleParameterSetList. */
	private java.util.ArrayList _moduleParameterSetList;
	/** Field _moduleStateList. */
	private java.util.ArrayList _moduleStateList;
	// ----------------/
	// - Constructors --/
	// ----------------/
	public PiServiceConfigComplexType() {
		// All four lists are created here, so the counts start at zero and the array getters
		// return empty arrays instead of null. The general field is not created and stays null
		// until set.
		super();
		this._timeSeriesList = new ArrayList();
		this._moduleDataSetList = new ArrayList();
		// Data sets, parameter sets and states all hold ModuleDataConfigComplexType. The compiler
		// will not catch an element added to the wrong one of these three lists.
		this._moduleParameterSetList = new ArrayList();
		this._moduleStateList = new ArrayList();
	} // -- nl.ixvodex.fews.castor.PiServiceConfigComplexType()

	// -----------/
	// - Methods --/
	// -----------/
	/**
	 * Method addModuleDataSet.
	 *
	 * @param vModuleDataSet
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleDataSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
			throws IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null entries are kept, and insertion order is the
		// order the accessors return.
		this._moduleDataSetList.add(vModuleDataSet);
	} // -- void addModuleDataSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addModuleDataSet.
	 *
	 * @param index
	 * @param vModuleDataSet
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleDataSet(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
			throws IndexOutOfBoundsException {
		// ArrayList rejects an index below zero or above the current size. An index equal to the
		// size appends, and entries at or after the index move up one place.
		this._moduleDataSetList.add(index, vModuleDataSet);
	} // -- void addModuleDataSet(int, nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addModuleParameterSet.
	 *
	 * @param vModuleParameterSet
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleParameterSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
			throws IndexOutOfBoundsException {
		// Appends at the end. Duplicates and nulls are kept in insertion order.
		this._moduleParameterSetList.add(vModuleParameterSet);
	} // -- void addModuleParameterSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addModuleParameterSet.
	 *
	 * @param index
	 * @param vModuleParameterSet
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleParameterSet(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
			throws IndexOutOfBoundsException {
		// ArrayList rejects an index below zero or above the current size. Later entries move up
		// one place.
		this._moduleParameterSetList.add(index, vModuleParameterSet);
	} // -- void addModuleParameterSet(int,
	  // nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addModuleState.
	 *
	 * @param vModuleState
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleState(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
			throws IndexOutOfBoundsException {
		// Appends at the end. Duplicates and nulls are kept in insertion order.
		this._moduleStateList.add(vModuleState);
	} // -- void addModuleState(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addModuleState.
	 *
	 * @param index
	 * @param vModuleState
	 * @throws IndexOutOfBoundsException
	 */
	public void addModuleState(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
			throws IndexOutOfBoundsException {
		// ArrayList rejects an index below zero or above the current size. Later entries move up
		// one place.
		this._moduleStateList.add(index, vModuleState);
	} // -- void addModuleState(int, nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method addTimeSeries.
	 *
	 * @param vTimeSeries
	 * @throws IndexOutOfBoundsException
	 */
	public void addTimeSeries(
			final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
			throws IndexOutOfBoundsException {
		// Appends at the end. Duplicates and nulls are kept in insertion order.
		this._timeSeriesList.add(vTimeSeries);
	} // -- void addTimeSeries(nl.ixvodex.fews.castor.TimeSeriesConfigComplexType)

	/**
	 * Method addTimeSeries.
	 *
	 * @param index
	 * @param vTimeSeries
	 * @throws IndexOutOfBoundsException
	 */
	public void addTimeSeries(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
			throws IndexOutOfBoundsException {
		// ArrayList rejects an index below zero or above the current size. Later entries move up
		// one place.
		this._timeSeriesList.add(index, vTimeSeries);
	} // -- void addTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesConfigComplexType)

	/**
	 * Method clearModuleDataSet.
	 */
	public void clearModuleDataSet() {
		// Clearing leaves an empty list, not null. The array getter then returns a zero-length
		// array.
		this._moduleDataSetList.clear();
	} // -- void clearModuleDataSet()

	/**
	 * Method clearModuleParameterSet.
	 */
	public void clearModuleParameterSet() {
		this._moduleParameterSetList.clear();
	} // -- void clearModuleParameterSet()

	/**
	 * Method clearModuleState.
	 */
	public void clearModuleState() {
		this._moduleStateList.clear();
	} // -- void clearModuleState()

	/**
	 * Method clearTimeSeries.
	 */
	public void clearTimeSeries() {
		this._timeSeriesList.clear();
	} // -- void clearTimeSeries()

	/**
	 * Method enumerateModuleDataSet.
	 *
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateModuleDataSet() {
		// The enumeration walks the live list. Changing the list while it is in use makes the list
		// iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(this._moduleDataSetList.iterator());
	} // -- java.util.Enumeration enumerateModuleDataSet()

	/**
	 * Method enumerateModuleParameterSet.
	 *
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateModuleParameterSet() {
		// Backed by the live list, so the list must not change during the enumeration.
		return new IteratorEnumeration(this._moduleParameterSetList.iterator());
	} // -- java.util.Enumeration enumerateModuleParameterSet()

	/**
	 * Method enumerateModuleState.
	 *
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateModuleState() {
		// Backed by the live list, so the list must not change during the enumeration.
		return new IteratorEnumeration(this._moduleStateList.iterator());
	} // -- java.util.Enumeration enumerateModuleState()

	/**
	 * Method enumerateTimeSeries.
	 *
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateTimeSeries() {
		// Backed by the live list, so the list must not change during the enumeration.
		return new IteratorEnumeration(this._timeSeriesList.iterator());
	} // -- java.util.Enumeration enumerateTimeSeries()

	/**
	 * Returns the value of field 'general'.
	 *
	 * @return GeneralConfigComplexType
	 */
	public nl.ixvodex.fews.castor.GeneralConfigComplexType getGeneral() {
		// Null until set or read from XML. The constructor does not create it.
		return this._general;
	} // -- nl.ixvodex.fews.castor.GeneralConfigComplexType getGeneral()

	/**
	 * Method getModuleDataSet.
	 *
	 * @param index
	 * @return ModuleDataConfigComplexType
	 * @throws IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType getModuleDataSet(
			final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleDataSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleDataSetList.get(index);
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType getModuleDataSet(int)

	/**
	 * Method getModuleDataSet.
	 *
	 * @return ModuleDataConfigComplexType[]
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] getModuleDataSet() {
		// Each call builds a new array. Changing its slots leaves the list unchanged, but the
		// elements are the same objects the list holds.
		final int size = this._moduleDataSetList.size();
		final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleDataConfigComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleDataSetList
					.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType[]
	  // getModuleDataSet()

	/**
	 * Method getModuleDataSetCount.
	 *
	 * @return int
	 */
	public int getModuleDataSetCount() {
		return this._moduleDataSetList.size();
	} // -- int getModuleDataSetCount()

	/**
	 * Method getModuleParameterSet.
	 *
	 * @param index
	 * @return ModuleDataConfigComplexType
	 * @throws IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType getModuleParameterSet(
			final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleParameterSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleParameterSetList
				.get(index);
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType
	  // getModuleParameterSet(int)

	/**
	 * Method getModuleParameterSet.
	 *
	 * @return ModuleDataConfigComplexType[]
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] getModuleParameterSet() {
		// A new array on each call that shares its elements with the list. An empty list gives a
		// zero-length array.
		final int size = this._moduleParameterSetList.size();
		final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleDataConfigComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleParameterSetList
					.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType[]
	  // getModuleParameterSet()

	/**
	 * Method getModuleParameterSetCount.
	 *
	 * @return int
	 */
	public int getModuleParameterSetCount() {
		return this._moduleParameterSetList.size();
	} // -- int getModuleParameterSetCount()

	/**
	 * Method getModuleState.
	 *
	 * @param index
	 * @return ModuleDataConfigComplexType
	 * @throws IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType getModuleState(
			final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleStateList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleStateList.get(index);
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType getModuleState(int)

	/**
	 * Method getModuleState.
	 *
	 * @return ModuleDataConfigComplexType[]
	 */
	public nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] getModuleState() {
		// A new array on each call that shares its elements with the list. An empty list gives a
		// zero-length array.
		final int size = this._moduleStateList.size();
		final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleDataConfigComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ModuleDataConfigComplexType) _moduleStateList
					.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.ModuleDataConfigComplexType[]
	  // getModuleState()

	/**
	 * Method getModuleStateCount.
	 *
	 * @return int
	 */
	public int getModuleStateCount() {
		return this._moduleStateList.size();
	} // -- int getModuleStateCount()

	/**
	 * Method getTimeSeries.
	 *
	 * @param index
	 * @return TimeSeriesConfigComplexType
	 * @throws IndexOutOfBoundsException
	 */
	public nl.ixvodex.fews.castor.TimeSeriesConfigComplexType getTimeSeries(
			final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.TimeSeriesConfigComplexType) _timeSeriesList
				.get(index);
	} // -- nl.ixvodex.fews.castor.TimeSeriesConfigComplexType getTimeSeries(int)

	/**
	 * Method getTimeSeries.
	 *
	 * @return TimeSeriesConfigComplexType[]
	 */
	public nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[] getTimeSeries() {
		// A new array on each call that shares its elements with the list. An empty list gives a
		// zero-length array.
		final int size = this._timeSeriesList.size();
		final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesConfigComplexType) _timeSeriesList
					.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[] getTimeSeries()

	/**
	 * Method getTimeSeriesCount.
	 *
	 * @return int
	 */
	public int getTimeSeriesCount() {
		return this._timeSeriesList.size();
	} // -- int getTimeSeriesCount()

	public boolean isValid() {
		try {
			// Only ValidationException is turned into false, and its message is dropped. Call
			// validate() to learn the reason.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 *
	 *
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor writes this object and its four lists as XML. A ValidationException means the
		// object did not match the schema.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 *
	 *
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeModuleDataSet.
	 *
	 * @param vModuleDataSet
	 * @return boolean
	 */
	public boolean removeModuleDataSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet) {
		// ArrayList.remove uses equals and removes only the first match. It returns false and
		// leaves the list unchanged when nothing matches.
		final boolean removed = _moduleDataSetList.remove(vModuleDataSet);
		return removed;
	} // -- boolean removeModuleDataSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method removeModuleParameterSet.
	 *
	 * @param vModuleParameterSet
	 * @return boolean
	 */
	public boolean removeModuleParameterSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet) {
		// Removes only the first entry equal to the argument. It returns false when none is.
		final boolean removed = _moduleParameterSetList
				.remove(vModuleParameterSet);
		return removed;
	} // -- boolean removeModuleParameterSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method removeModuleState.
	 *
	 * @param vModuleState
	 * @return boolean
	 */
	public boolean removeModuleState(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState) {
		// Removes only the first entry equal to the argument. It returns false when none is.
		final boolean removed = _moduleStateList.remove(vModuleState);
		return removed;
	} // -- boolean removeModuleState(nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 * Method removeTimeSeries.
	 *
	 * @param vTimeSeries
	 * @return boolean
	 */
	public boolean removeTimeSeries(
			final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries) {
		// Removes only the first entry equal to the argument. It returns false when none is.
		final boolean removed = _timeSeriesList.remove(vTimeSeries);
		return removed;
	} // -- boolean removeTimeSeries(nl.ixvodex.fews.castor.TimeSeriesConfigComplexType)

	/**
	 * Sets the value of field 'general'.
	 *
	 * @param general
	 *            the value of field 'general'.
	 */
	public void setGeneral(
			final nl.ixvodex.fews.castor.GeneralConfigComplexType general) {
		this._general = general;
	} // -- void setGeneral(nl.ixvodex.fews.castor.GeneralConfigComplexType)

	/**
	 *
	 *
	 * @param index
	 * @param vModuleDataSet
	 * @throws IndexOutOfBoundsException
	 */
	public void setModuleDataSet(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleDataSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleDataSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._moduleDataSetList.set(index, vModuleDataSet);
	} // -- void setModuleDataSet(int, nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 *
	 *
	 * @param moduleDataSetArray
	 */
	public void setModuleDataSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleDataSetArray) {
		// -- copy array
		_moduleDataSetList.clear();

		// The list is cleared before the copy, so a null array throws NullPointerException here
		// and leaves the list empty. Only references are copied; later changes to the array do not
		// reach this object.
		for (int i = 0; i < moduleDataSetArray.length; i++) {
			this._moduleDataSetList.add(moduleDataSetArray[i]);
		}
	} // -- void setModuleDataSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType[])

	/**
	 *
	 *
	 * @param index
	 * @param vModuleParameterSet
	 * @throws IndexOutOfBoundsException
	 */
	public void setModuleParameterSet(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleParameterSet)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleParameterSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._moduleParameterSetList.set(index, vModuleParameterSet);
	} // -- void setModuleParameterSet(int,
	  // nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 *
	 *
	 * @param moduleParameterSetArray
	 */
	public void setModuleParameterSet(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleParameterSetArray) {
		// -- copy array
		_moduleParameterSetList.clear();

		// Cleared first, so a null array leaves the list empty before the NullPointerException.
		// The copy is by reference, element by element.
		for (int i = 0; i < moduleParameterSetArray.length; i++) {
			this._moduleParameterSetList.add(moduleParameterSetArray[i]);
		}
	} // -- void setModuleParameterSet(nl.ixvodex.fews.castor.ModuleDataConfigComplexType[])

	/**
	 *
	 *
	 * @param index
	 * @param vModuleState
	 * @throws IndexOutOfBoundsException
	 */
	public void setModuleState(
			final int index,
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType vModuleState)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._moduleStateList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._moduleStateList.set(index, vModuleState);
	} // -- void setModuleState(int, nl.ixvodex.fews.castor.ModuleDataConfigComplexType)

	/**
	 *
	 *
	 * @param moduleStateArray
	 */
	public void setModuleState(
			final nl.ixvodex.fews.castor.ModuleDataConfigComplexType[] moduleStateArray) {
		// -- copy array
		_moduleStateList.clear();

		// Cleared first, so a null array leaves the list empty before the NullPointerException.
		// The copy is by reference, element by element.
		for (int i = 0; i < moduleStateArray.length; i++) {
			this._moduleStateList.add(moduleStateArray[i]);
		}
	} // -- void setModuleState(nl.ixvodex.fews.castor.ModuleDataConfigComplexType[])

	/**
	 *
	 *
	 * @param index
	 * @param vTimeSeries
	 * @throws IndexOutOfBoundsException
	 */
	public void setTimeSeries(
			final int index,
			final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType vTimeSeries)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._timeSeriesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._timeSeriesList.set(index, vTimeSeries);
	} // -- void setTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesConfigComplexType)

	/**
	 *
	 *
	 * @param timeSeriesArray
	 */
	public void setTimeSeries(
			final nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[] timeSeriesArray) {
		// -- copy array
		_timeSeriesList.clear();

		// Cleared first, so a null array leaves the list empty before the NullPointerException.
		// The copy is by reference, element by element.
		for (int i = 0; i < timeSeriesArray.length; i++) {
			this._timeSeriesList.add(timeSeriesArray[i]);
		}
	} // -- void setTimeSeries(nl.ixvodex.fews.castor.TimeSeriesConfigComplexType[])

	/**
	 * Method unmarshalPiServiceConfigComplexType.
	 *
	 * @param reader
	 * @return PiServiceConfigComplexType
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public static nl.ixvodex.fews.castor.PiServiceConfigComplexType unmarshalPiServiceConfigComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new object read from the reader. Existing instances are not changed.
		return (nl.ixvodex.fews.castor.PiServiceConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PiServiceConfigComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.PiServiceConfigComplexType
	  // unmarshalPiServiceConfigComplexType(java.io.Reader)

	/**
	 *
	 *
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Schema rules are checked only here and in isValid(). The add and set methods store
		// entries unchecked, including null.
		validator.validate(this);
	} // -- void validate()

}
