package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * ForecastLengthEstimatorType
 */
public class ForecastLengthEstimatorComplexType implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * TimeZone to use
	 */
	private java.lang.String _timeZone;

	/**
	 * Internal field that keeps a reference to the field which
	 * owns this collection/choice group/sequence.
	 */
	private ForecastLengthEstimatorComplexTypeChoice _forecastLengthEstimatorComplexTypeChoice;

	/**
	 * Created once in the constructor and afterwards only cleared or filled, never replaced, so it
	 * is never null.
	 */
	private java.util.ArrayList _externalHistoricalTimeSeriesList;

	/**
	 * Like the historical list, this object lives as long as the instance, and the array setter
	 * refills it in place.
	 */
	private java.util.ArrayList _externalForecastTimeSeriesList;

	/**
	 * Same lifetime rule: created in the constructor, emptied with clear, never set to null.
	 */
	private java.util.ArrayList _simulatedForecastTimeSeriesList;

	/**
	 * Kept separate from the external forecast list, so an entry can be in both lists or in either
	 * one alone.
	 */
	private java.util.ArrayList _requiredExternalForecastTimeSeriesList;

	/**
	 * Internal field that keeps a reference to the field which
	 * owns this collection/choice group/sequence.
	 */
	private ForecastLengthEstimatorComplexTypeChoice2 _forecastLengthEstimatorComplexTypeChoice2;

	/**
	 * Whether the forecast end time must be shifted also after
	 * time-0 shift (default=true)
	 */
	private boolean _shiftEndTimeAfterTime0Shift = true;

	/**
	 * keeps track of state for field: _shiftEndTimeAfterTime0Shift
	 */
	private boolean _has_shiftEndTimeAfterTime0Shift;

	/**
	 * Time-0 time step to use, cardinal multiples only
	 */
	private nl.ixvodex.fews.castor.TimeStepComplexType _time0CardinalTimeStep;

	/**
	 * Whether forecast must not be run when the calculated
	 * time-0 of the forecast equals the time-0 of the most
	 * recently completed same type forecast.
	 * (default=false)
	 */
	private boolean _skipRunWhenTime0EqualToLastRun = false;

	/**
	 * keeps track of state for field: _skipRunWhenTime0EqualToLastRun
	 */
	private boolean _has_skipRunWhenTime0EqualToLastRun;

	/**
	 * Whether missing (from time-series point of view:
	 * completely missing) external historical or forecast time
	 * series must be ignored for the forecast run.
	 * (default=false)
	 */
	private boolean _ignoreCompletelyMissingTimeSeries = false;

	/**
	 * keeps track of state for field:
	 * _ignoreCompletelyMissingTimeSeries
	 */
	private boolean _has_ignoreCompletelyMissingTimeSeries;

	/**
	 * Minimum forecast length
	 */
	private nl.ixvodex.fews.castor.TimeSpanComplexType _minForecastLength;

	/**
	 * Maximum forecast length
	 */
	private nl.ixvodex.fews.castor.TimeSpanComplexType _maxForecastLength;

	/**
	 * Minimum forecast end day (format: '--MM-dd')
	 */
	private org.exolab.castor.types.GMonthDay _minForecastEndDay;

	/**
	 * Whether the longest or shortest of all external
	 * historical time series will be used for determining
	 * forecast time-0 and also the forecast length.
	 */
	private boolean _useLongestTimeSeries = false;

	/**
	 * keeps track of state for field: _useLongestTimeSeries
	 */
	private boolean _has_useLongestTimeSeries;

	/**
	 * If it is not possible to directly find the end times of
	 * the external forecast time series, this tag indicates
	 * how to create external forecast times based on the
	 * start time of a larger context forecast run.
	 */
	private java.util.ArrayList _findLatestCommonExternalForecastTimeList;


	//----------------/
	//- Constructors -/
	//----------------/

	public ForecastLengthEstimatorComplexType() {
		super();
		// All five lists are created here so that count, enumerate and array getters work on an
		// empty list instead of null.
		this._externalHistoricalTimeSeriesList = new ArrayList();
		this._externalForecastTimeSeriesList = new ArrayList();
		this._simulatedForecastTimeSeriesList = new ArrayList();
		this._requiredExternalForecastTimeSeriesList = new ArrayList();
		this._findLatestCommonExternalForecastTimeList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType()


	//-----------/
	//- Methods -/
	//-----------/

	public void addExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		// Appends without checks, so the same set can be added twice and null is kept.
		this._externalForecastTimeSeriesList.add(vExternalForecastTimeSeries);

	} //-- void addExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * Valid positions run from 0 to the current count inclusive; entries from that position on
	 * shift right by one.
	 */
	public void addExternalForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		this._externalForecastTimeSeriesList.add(index, vExternalForecastTimeSeries);

	} //-- void addExternalForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public void addExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalHistoricalTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		// Appends at the end; list order is kept for the array getter and the enumeration.
		this._externalHistoricalTimeSeriesList.add(vExternalHistoricalTimeSeries);

	} //-- void addExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public void addExternalHistoricalTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalHistoricalTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		this._externalHistoricalTimeSeriesList.add(index, vExternalHistoricalTimeSeries);

	} //-- void addExternalHistoricalTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * Appends without checking for duplicates.
	 */
	public void addFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType vFindLatestCommonExternalForecastTime)
	throws java.lang.IndexOutOfBoundsException {
		this._findLatestCommonExternalForecastTimeList.add(vFindLatestCommonExternalForecastTime);

	} //-- void addFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) 

	/**
	 * Index must lie in 0..count inclusive or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addFindLatestCommonExternalForecastTime(int index, nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType vFindLatestCommonExternalForecastTime)
	throws java.lang.IndexOutOfBoundsException {
		this._findLatestCommonExternalForecastTimeList.add(index, vFindLatestCommonExternalForecastTime);

	} //-- void addFindLatestCommonExternalForecastTime(int, nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) 

	public void addRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vRequiredExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		// Appends; nothing here checks that the same set is also in the external forecast list.
		this._requiredExternalForecastTimeSeriesList.add(vRequiredExternalForecastTimeSeries);

	} //-- void addRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public void addRequiredExternalForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vRequiredExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		this._requiredExternalForecastTimeSeriesList.add(index, vRequiredExternalForecastTimeSeries);

	} //-- void addRequiredExternalForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * Appends without checks; null entries are kept.
	 */
	public void addSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		this._simulatedForecastTimeSeriesList.add(vSimulatedForecastTimeSeries);

	} //-- void addSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public void addSimulatedForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		this._simulatedForecastTimeSeriesList.add(index, vSimulatedForecastTimeSeries);

	} //-- void addSimulatedForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * Method clearExternalForecastTimeSeries
	 */
	public void clearExternalForecastTimeSeries()
	{
		// Empties the list in place; the list object itself is kept.
		this._externalForecastTimeSeriesList.clear();

	} //-- void clearExternalForecastTimeSeries() 

	/**
	 * Method clearExternalHistoricalTimeSeries
	 */
	public void clearExternalHistoricalTimeSeries()
	{
		this._externalHistoricalTimeSeriesList.clear();

	} //-- void clearExternalHistoricalTimeSeries() 

	/**
	 * Method clearFindLatestCommonExternalForecastTime
	 */
	public void clearFindLatestCommonExternalForecastTime()
	{
		this._findLatestCommonExternalForecastTimeList.clear();

	} //-- void clearFindLatestCommonExternalForecastTime() 

	/**
	 * Method clearRequiredExternalForecastTimeSeries
	 */
	public void clearRequiredExternalForecastTimeSeries()
	{
		this._requiredExternalForecastTimeSeriesList.clear();

	} //-- void clearRequiredExternalForecastTimeSeries() 

	/**
	 * Method clearSimulatedForecastTimeSeries
	 */
	public void clearSimulatedForecastTimeSeries()
	{
		this._simulatedForecastTimeSeriesList.clear();

	} //-- void clearSimulatedForecastTimeSeries() 

	public void deleteIgnoreCompletelyMissingTimeSeries()
	{
		// Only the presence flag is cleared. The stored value is kept, so the getter goes on
		// returning whatever was last set, not the field's initial default.
		this._has_ignoreCompletelyMissingTimeSeries= false;

	} //-- void deleteIgnoreCompletelyMissingTimeSeries() 

	public void deleteShiftEndTimeAfterTime0Shift()
	{
		// For example, after setShiftEndTimeAfterTime0Shift(false) and then this call,
		// hasShiftEndTimeAfterTime0Shift() is false but getShiftEndTimeAfterTime0Shift() still
		// returns false, not the initial true.
		this._has_shiftEndTimeAfterTime0Shift= false;

	} //-- void deleteShiftEndTimeAfterTime0Shift() 

	public void deleteSkipRunWhenTime0EqualToLastRun()
	{
		// Clears the flag but leaves the stored value; a caller that needs the default back must
		// set it explicitly.
		this._has_skipRunWhenTime0EqualToLastRun= false;

	} //-- void deleteSkipRunWhenTime0EqualToLastRun() 

	public void deleteUseLongestTimeSeries()
	{
		// Clears the flag but leaves the stored value, the same as the other delete methods.
		this._has_useLongestTimeSeries= false;

	} //-- void deleteUseLongestTimeSeries() 

	/**
	 * Method enumerateExternalForecastTimeSeries
	 */
	public java.util.Enumeration enumerateExternalForecastTimeSeries()
	{
		// Walks the live list, so changing it during the enumeration makes the ArrayList iterator
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._externalForecastTimeSeriesList.iterator());

	} //-- java.util.Enumeration enumerateExternalForecastTimeSeries() 

	/**
	 * Method enumerateExternalHistoricalTimeSeries
	 */
	public java.util.Enumeration enumerateExternalHistoricalTimeSeries()
	{
		// The enumeration sees the list as it is while iterating; it is not a copy.
		return new org.exolab.castor.util.IteratorEnumeration(this._externalHistoricalTimeSeriesList.iterator());

	} //-- java.util.Enumeration enumerateExternalHistoricalTimeSeries() 

	/**
	 * Method enumerateFindLatestCommonExternalForecastTime
	 */
	public java.util.Enumeration enumerateFindLatestCommonExternalForecastTime()
	{
		// The enumeration is backed by the list itself; do not add or remove entries while using
		// it.
		return new org.exolab.castor.util.IteratorEnumeration(this._findLatestCommonExternalForecastTimeList.iterator());

	} //-- java.util.Enumeration enumerateFindLatestCommonExternalForecastTime() 

	/**
	 * Method enumerateRequiredExternalForecastTimeSeries
	 */
	public java.util.Enumeration enumerateRequiredExternalForecastTimeSeries()
	{
		return new org.exolab.castor.util.IteratorEnumeration(this._requiredExternalForecastTimeSeriesList.iterator());

	} //-- java.util.Enumeration enumerateRequiredExternalForecastTimeSeries() 

	/**
	 * Method enumerateSimulatedForecastTimeSeries
	 */
	public java.util.Enumeration enumerateSimulatedForecastTimeSeries()
	{
		return new org.exolab.castor.util.IteratorEnumeration(this._simulatedForecastTimeSeriesList.iterator());

	} //-- java.util.Enumeration enumerateSimulatedForecastTimeSeries() 

	/**
	 * @param index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getExternalForecastTimeSeries(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _externalForecastTimeSeriesList.size()) {
			return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _externalForecastTimeSeriesList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getExternalForecastTimeSeries(int) 

	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getExternalForecastTimeSeries()
	{
		// Copies into a new array of the current size. An empty list gives a zero-length array,
		// and the elements are the same objects held in the list.
		int size = _externalForecastTimeSeriesList.size();
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _externalForecastTimeSeriesList.get(index);
		}
		return mArray;

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getExternalForecastTimeSeries() 

	/**
	 * Method getExternalForecastTimeSeriesCount
	 */
	public int getExternalForecastTimeSeriesCount()
	{
		return this._externalForecastTimeSeriesList.size();

	} //-- int getExternalForecastTimeSeriesCount() 

	/**
	 * External fews-xml historical time series to read
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getExternalHistoricalTimeSeries(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _externalHistoricalTimeSeriesList.size()) {
			return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _externalHistoricalTimeSeriesList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getExternalHistoricalTimeSeries(int) 

	/**
	 * External fews-xml historical time series to read
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getExternalHistoricalTimeSeries()
	{
		int size = _externalHistoricalTimeSeriesList.size();
		// The array is new on each call, but its elements are shared, so changing an element
		// changes the one in the list.
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _externalHistoricalTimeSeriesList.get(index);
		}
		return mArray;

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getExternalHistoricalTimeSeries() 

	/**
	 * Method getExternalHistoricalTimeSeriesCount
	 */
	public int getExternalHistoricalTimeSeriesCount()
	{
		return this._externalHistoricalTimeSeriesList.size();

	} //-- int getExternalHistoricalTimeSeriesCount() 

	/**
	 * If it is not possible to directly find the end times of
	 * the external forecast time series, this tag indicates
	 * how to create external forecast times based on the start
	 * time of a larger context forecast run.
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType getFindLatestCommonExternalForecastTime(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _findLatestCommonExternalForecastTimeList.size()) {
			return (nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) _findLatestCommonExternalForecastTimeList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType getFindLatestCommonExternalForecastTime(int) 

	/**
	 * If it is not possible to directly find the end times of
	 * the external forecast time series, this tag indicates
	 * how to create external forecast times based on the start
	 * time of a larger context forecast run.
	 */
	public nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[] getFindLatestCommonExternalForecastTime()
	{
		int size = _findLatestCommonExternalForecastTimeList.size();
		// Returns a new array each time; an empty list yields length 0, never null.
		nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[] mArray = new nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) _findLatestCommonExternalForecastTimeList.get(index);
		}
		return mArray;

	} //-- nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[] getFindLatestCommonExternalForecastTime() 

	/**
	 * Method getFindLatestCommonExternalForecastTimeCount
	 */
	public int getFindLatestCommonExternalForecastTimeCount()
	{
		return this._findLatestCommonExternalForecastTimeList.size();

	} //-- int getFindLatestCommonExternalForecastTimeCount() 

	/**
	 * Returns the value of field
	 * 'forecastLengthEstimatorComplexTypeChoice'.
	 * 
	 * @return the value of field
	 * 'ForecastLengthEstimatorComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice getForecastLengthEstimatorComplexTypeChoice()
	{
		// Null until a choice object is set; no check here that either choice is filled in.
		return this._forecastLengthEstimatorComplexTypeChoice;

	} //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice getForecastLengthEstimatorComplexTypeChoice() 

	/**
	 * Returns the value of field
	 * 'forecastLengthEstimatorComplexTypeChoice2'.
	 * 
	 * @return the value of field
	 * 'ForecastLengthEstimatorComplexTypeChoice2'.
	 */
	public nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2 getForecastLengthEstimatorComplexTypeChoice2()
	{
		// Null until set; setting null clears it again.
		return this._forecastLengthEstimatorComplexTypeChoice2;

	} //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2 getForecastLengthEstimatorComplexTypeChoice2() 

	/**
	 * Whether missing (from time-series point of view:
	 * completely missing) external historical or forecast time
	 * series must be ignored for the forecast run.
	 * (default=false)
	 * 
	 * 
	 * @return the value of field
	 * 'IgnoreCompletelyMissingTimeSeries'.
	 */
	public boolean getIgnoreCompletelyMissingTimeSeries()
	{
		// Returns false while never set; hasIgnoreCompletelyMissingTimeSeries() tells an explicit
		// false apart from an absent one.
		return this._ignoreCompletelyMissingTimeSeries;

	} //-- boolean getIgnoreCompletelyMissingTimeSeries() 

	/**
	 * Maximum forecast length
	 * 
	 * @return the value of field 'MaxForecastLength'.
	 */
	public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxForecastLength()
	{
		// Null when no maximum was configured. This class does not compare it with the minimum
		// length.
		return this._maxForecastLength;

	} //-- nl.ixvodex.fews.castor.TimeSpanComplexType getMaxForecastLength() 

	/**
	 * Minimum forecast end day (format: '--MM-dd')
	 * 
	 * @return the value of field 'MinForecastEndDay'.
	 */
	public org.exolab.castor.types.GMonthDay getMinForecastEndDay()
	{
		// Null when absent. The value holds only a month and a day, with no year.
		return this._minForecastEndDay;

	} //-- org.exolab.castor.types.GMonthDay getMinForecastEndDay() 

	/**
	 * Minimum forecast length
	 * 
	 * @return the value of field 'MinForecastLength'.
	 */
	public nl.ixvodex.fews.castor.TimeSpanComplexType getMinForecastLength()
	{
		// Null when no minimum was configured.
		return this._minForecastLength;

	} //-- nl.ixvodex.fews.castor.TimeSpanComplexType getMinForecastLength() 

	/**
	 * @param index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getRequiredExternalForecastTimeSeries(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _requiredExternalForecastTimeSeriesList.size()) {
			return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _requiredExternalForecastTimeSeriesList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getRequiredExternalForecastTimeSeries(int) 

	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getRequiredExternalForecastTimeSeries()
	{
		int size = _requiredExternalForecastTimeSeriesList.size();
		// Snapshot of the list at call time; later adds do not appear in the returned array.
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _requiredExternalForecastTimeSeriesList.get(index);
		}
		return mArray;

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getRequiredExternalForecastTimeSeries() 

	/**
	 * Method getRequiredExternalForecastTimeSeriesCount
	 */
	public int getRequiredExternalForecastTimeSeriesCount()
	{
		return this._requiredExternalForecastTimeSeriesList.size();

	} //-- int getRequiredExternalForecastTimeSeriesCount() 

	/**
	 * Returns the value of field 'shiftEndTimeAfterTime0Shift'.
	 * The field 'ShiftEndTimeAfterTime0Shift' has the following
	 * description: Whether the forecast end time must be shifted
	 * also after time-0 shift (default=true)
	 * 
	 * 
	 * @return the value of field 'ShiftEndTimeAfterTime0Shift'.
	 */
	public boolean getShiftEndTimeAfterTime0Shift()
	{
		// Returns true while never set, because the field starts as true even though
		// hasShiftEndTimeAfterTime0Shift() is still false. Check the has method to know whether
		// the value was configured.
		return this._shiftEndTimeAfterTime0Shift;

	} //-- boolean getShiftEndTimeAfterTime0Shift() 

	/**
	 * @param index
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getSimulatedForecastTimeSeries(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _simulatedForecastTimeSeriesList.size()) {
			return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _simulatedForecastTimeSeriesList.get(index);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType getSimulatedForecastTimeSeries(int) 

	public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getSimulatedForecastTimeSeries()
	{
		int size = _simulatedForecastTimeSeriesList.size();
		// Same copy rule as the other array getters: new array, shared elements.
		nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] mArray = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _simulatedForecastTimeSeriesList.get(index);
		}
		return mArray;

	} //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getSimulatedForecastTimeSeries() 

	/**
	 * Method getSimulatedForecastTimeSeriesCount
	 */
	public int getSimulatedForecastTimeSeriesCount()
	{
		return this._simulatedForecastTimeSeriesList.size();

	} //-- int getSimulatedForecastTimeSeriesCount() 

	/**
	 * Returns the value of field 'skipRunWhenTime0EqualToLastRun'.
	 * The field 'SkipRunWhenTime0EqualToLastRun' has the
	 * following description: Whether forecast must not be run
	 * when the calculated time-0 of the forecast equals the
	 * time-0 of the most recently completed same type forecast.
	 * (default=false)
	 * 
	 * 
	 * @return the value of field 'SkipRunWhenTime0EqualToLastRun'
	 */
	public boolean getSkipRunWhenTime0EqualToLastRun()
	{
		// Returns false while never set; only hasSkipRunWhenTime0EqualToLastRun() shows whether it
		// was configured.
		return this._skipRunWhenTime0EqualToLastRun;

	} //-- boolean getSkipRunWhenTime0EqualToLastRun() 

	/**
	 * Returns the value of field 'time0CardinalTimeStep'. The
	 * field 'Time0CardinalTimeStep' has the following
	 * description: Time-0 time step to use, cardinal multiples
	 * only
	 * 
	 * 
	 * @return the value of field 'Time0CardinalTimeStep'.
	 */
	public nl.ixvodex.fews.castor.TimeStepComplexType getTime0CardinalTimeStep()
	{
		// Null when no cardinal time step was configured.
		return this._time0CardinalTimeStep;

	} //-- nl.ixvodex.fews.castor.TimeStepComplexType getTime0CardinalTimeStep() 

	/**
	 * TimeZone to use
	 * 
	 * @return the value of field 'TimeZone'.
	 */
	public java.lang.String getTimeZone()
	{
		// Kept as a plain string and not parsed here, so an invalid zone name is accepted; null
		// when unset.
		return this._timeZone;

	} //-- java.lang.String getTimeZone() 

	/**
	 * Returns the value of field 'useLongestTimeSeries'. The
	 * field 'UseLongestTimeSeries' has the following
	 * description: Whether the longest or shortest of all
	 * external historical time series will be used for
	 * determining forecast time-0 and also the forecast length.
	 * 
	 * 
	 * @return the value of field 'UseLongestTimeSeries'.
	 */
	public boolean getUseLongestTimeSeries()
	{
		// Returns false while never set, which is the same as an explicit false; use
		// hasUseLongestTimeSeries() to tell them apart.
		return this._useLongestTimeSeries;

	} //-- boolean getUseLongestTimeSeries() 

	/**
	 * Method hasIgnoreCompletelyMissingTimeSeries
	 */
	public boolean hasIgnoreCompletelyMissingTimeSeries()
	{
		return this._has_ignoreCompletelyMissingTimeSeries;

	} //-- boolean hasIgnoreCompletelyMissingTimeSeries() 

	/**
	 * Method hasShiftEndTimeAfterTime0Shift
	 */
	public boolean hasShiftEndTimeAfterTime0Shift()
	{
		return this._has_shiftEndTimeAfterTime0Shift;

	} //-- boolean hasShiftEndTimeAfterTime0Shift() 

	/**
	 * Method hasSkipRunWhenTime0EqualToLastRun
	 */
	public boolean hasSkipRunWhenTime0EqualToLastRun()
	{
		return this._has_skipRunWhenTime0EqualToLastRun;

	} //-- boolean hasSkipRunWhenTime0EqualToLastRun() 

	/**
	 * Method hasUseLongestTimeSeries
	 */
	public boolean hasUseLongestTimeSeries()
	{
		return this._has_useLongestTimeSeries;

	} //-- boolean hasUseLongestTimeSeries() 

	/**
	 * Method isValid
	 */
	public boolean isValid()
	{
		try {
			// Only ValidationException maps to false; other exceptions from validation reach the
			// caller.
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;

	}


	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Writes this object as XML through Castor; its MarshalException and ValidationException
		// are passed on to the caller.
		org.exolab.castor.xml.Marshaller.marshal(this, out);

	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);

	} //-- void marshal(org.xml.sax.ContentHandler) 

	public boolean removeExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalForecastTimeSeries)
	{
		// Removes only the first element equal to the argument, by the element type's equals; if
		// equals is not overridden, only the same instance matches. False means nothing was
		// removed.
		boolean removed = _externalForecastTimeSeriesList.remove(vExternalForecastTimeSeries);
		return removed;

	} //-- boolean removeExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public boolean removeExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalHistoricalTimeSeries)
	{
		boolean removed = _externalHistoricalTimeSeriesList.remove(vExternalHistoricalTimeSeries);
		return removed;

	} //-- boolean removeExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public boolean removeFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType vFindLatestCommonExternalForecastTime)
	{
		// Only the first match is removed, so duplicates added earlier stay.
		boolean removed = _findLatestCommonExternalForecastTimeList.remove(vFindLatestCommonExternalForecastTime);
		return removed;

	} //-- boolean removeFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) 

	public boolean removeRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vRequiredExternalForecastTimeSeries)
	{
		boolean removed = _requiredExternalForecastTimeSeriesList.remove(vRequiredExternalForecastTimeSeries);
		return removed;

	} //-- boolean removeRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	public boolean removeSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
	{
		boolean removed = _simulatedForecastTimeSeriesList.remove(vSimulatedForecastTimeSeries);
		return removed;

	} //-- boolean removeSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * @param index
	 * @param vExternalForecastTimeSeries
	 */
	public void setExternalForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _externalForecastTimeSeriesList.size()) {
			// Replaces in place and never grows the list.
			_externalForecastTimeSeriesList.set(index, vExternalForecastTimeSeries);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setExternalForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * @param vExternalForecastTimeSeriesArray
	 */
	public void setExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vExternalForecastTimeSeriesArray)
	{
		//-- copy array
		_externalForecastTimeSeriesList.clear();
		// The list is cleared before the array is read, so a null array leaves it empty and then
		// throws NullPointerException; a zero-length array just empties it.
		for (int index = 0; index < vExternalForecastTimeSeriesArray.length; index++) {
			_externalForecastTimeSeriesList.add(vExternalForecastTimeSeriesArray[index]);
		}

	} //-- void setExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) 

	/**
	 * External fews-xml historical time series to read
	 * 
	 * @param index
	 * @param vExternalHistoricalTimeSeries
	 */
	public void setExternalHistoricalTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vExternalHistoricalTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _externalHistoricalTimeSeriesList.size()) {
			_externalHistoricalTimeSeriesList.set(index, vExternalHistoricalTimeSeries);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setExternalHistoricalTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * External fews-xml historical time series to read
	 * 
	 * @param vExternalHistoricalTimeSeriesArray
	 */
	public void setExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vExternalHistoricalTimeSeriesArray)
	{
		//-- copy array
		_externalHistoricalTimeSeriesList.clear();
		// Elements are copied by reference into the existing list, and later changes to the array
		// do not affect it.
		for (int index = 0; index < vExternalHistoricalTimeSeriesArray.length; index++) {
			_externalHistoricalTimeSeriesList.add(vExternalHistoricalTimeSeriesArray[index]);
		}

	} //-- void setExternalHistoricalTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) 

	/**
	 * If it is not possible to directly find the end times of
	 * the external forecast time series, this tag indicates
	 * how to create external forecast times based on the start
	 * time of a larger context forecast run.
	 * 
	 * @param index
	 * @param vFindLatestCommonExternalForecastTime
	 */
	public void setFindLatestCommonExternalForecastTime(int index, nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType vFindLatestCommonExternalForecastTime)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _findLatestCommonExternalForecastTimeList.size()) {
			_findLatestCommonExternalForecastTimeList.set(index, vFindLatestCommonExternalForecastTime);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setFindLatestCommonExternalForecastTime(int, nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType) 

	/**
	 * If it is not possible to directly find the end times of
	 * the external forecast time series, this tag indicates
	 * how to create external forecast times based on the start
	 * time of a larger context forecast run.
	 * 
	 * @param vFindLatestCommonExternalForecastTimeArray
	 */
	public void setFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[] vFindLatestCommonExternalForecastTimeArray)
	{
		//-- copy array
		_findLatestCommonExternalForecastTimeList.clear();
		// Clears and refills; passing the array from the getter restores the same contents.
		for (int index = 0; index < vFindLatestCommonExternalForecastTimeArray.length; index++) {
			_findLatestCommonExternalForecastTimeList.add(vFindLatestCommonExternalForecastTimeArray[index]);
		}

	} //-- void setFindLatestCommonExternalForecastTime(nl.ixvodex.fews.castor.CreateExternalForecastTimeComplexType[]) 

	/**
	 * Sets the value of field
	 * 'forecastLengthEstimatorComplexTypeChoice'.
	 * 
	 * @param forecastLengthEstimatorComplexTypeChoice the value
	 * of field 'forecastLengthEstimatorComplexTypeChoice'.
	 */
	public void setForecastLengthEstimatorComplexTypeChoice(nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice forecastLengthEstimatorComplexTypeChoice)
	{
		// Stores the reference as given, so later changes made through the caller's reference show
		// up here.
		this._forecastLengthEstimatorComplexTypeChoice = forecastLengthEstimatorComplexTypeChoice;

	} //-- void setForecastLengthEstimatorComplexTypeChoice(nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice) 

	/**
	 * Sets the value of field
	 * 'forecastLengthEstimatorComplexTypeChoice2'.
	 * 
	 * @param forecastLengthEstimatorComplexTypeChoice2 the value
	 * of field 'forecastLengthEstimatorComplexTypeChoice2'.
	 */
	public void setForecastLengthEstimatorComplexTypeChoice2(nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2 forecastLengthEstimatorComplexTypeChoice2)
	{
		this._forecastLengthEstimatorComplexTypeChoice2 = forecastLengthEstimatorComplexTypeChoice2;

	} //-- void setForecastLengthEstimatorComplexTypeChoice2(nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoice2) 

	/**
	 * Whether missing (from time-series point of view:
	 * completely missing) external historical or forecast time
	 * series must be ignored for the forecast run.
	 * (default=false)
	 * 
	 * 
	 * @param ignoreCompletelyMissingTimeSeries
	 */
	public void setIgnoreCompletelyMissingTimeSeries(boolean ignoreCompletelyMissingTimeSeries)
	{
		this._ignoreCompletelyMissingTimeSeries = ignoreCompletelyMissingTimeSeries;
		// The value is stored before the flag is raised. Both false and true count as present once
		// this has run.
		this._has_ignoreCompletelyMissingTimeSeries = true;

	} //-- void setIgnoreCompletelyMissingTimeSeries(boolean) 

	/**
	 * Maximum forecast length
	 * 
	 * @param maxForecastLength
	 */
	public void setMaxForecastLength(nl.ixvodex.fews.castor.TimeSpanComplexType maxForecastLength)
	{
		this._maxForecastLength = maxForecastLength;

	} //-- void setMaxForecastLength(nl.ixvodex.fews.castor.TimeSpanComplexType) 

	/**
	 * Minimum forecast end day (format: '--MM-dd')
	 * 
	 * @param minForecastEndDay
	 */
	public void setMinForecastEndDay(org.exolab.castor.types.GMonthDay minForecastEndDay)
	{
		this._minForecastEndDay = minForecastEndDay;

	} //-- void setMinForecastEndDay(org.exolab.castor.types.GMonthDay) 

	/**
	 * Minimum forecast length
	 * 
	 * @param minForecastLength
	 */
	public void setMinForecastLength(nl.ixvodex.fews.castor.TimeSpanComplexType minForecastLength)
	{
		this._minForecastLength = minForecastLength;

	} //-- void setMinForecastLength(nl.ixvodex.fews.castor.TimeSpanComplexType) 

	/**
	 * @param index
	 * @param vRequiredExternalForecastTimeSeries
	 */
	public void setRequiredExternalForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vRequiredExternalForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _requiredExternalForecastTimeSeriesList.size()) {
			_requiredExternalForecastTimeSeriesList.set(index, vRequiredExternalForecastTimeSeries);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setRequiredExternalForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * @param vRequiredExternalForecastTimeSeriesArray
	 */
	public void setRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vRequiredExternalForecastTimeSeriesArray)
	{
		//-- copy array
		_requiredExternalForecastTimeSeriesList.clear();
		for (int index = 0; index < vRequiredExternalForecastTimeSeriesArray.length; index++) {
			_requiredExternalForecastTimeSeriesList.add(vRequiredExternalForecastTimeSeriesArray[index]);
		}

	} //-- void setRequiredExternalForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) 

	/**
	 * Sets the value of field 'shiftEndTimeAfterTime0Shift'. The
	 * field 'ShiftEndTimeAfterTime0Shift' has the following
	 * description: Whether the forecast end time must be shifted
	 * also after time-0 shift (default=true)
	 * 
	 * 
	 * @param shiftEndTimeAfterTime0Shift the value of field
	 * 'shiftEndTimeAfterTime0Shift'.
	 */
	public void setShiftEndTimeAfterTime0Shift(boolean shiftEndTimeAfterTime0Shift)
	{
		this._shiftEndTimeAfterTime0Shift = shiftEndTimeAfterTime0Shift;
		// Setting true, the same as the initial value, still marks the field as present.
		this._has_shiftEndTimeAfterTime0Shift = true;

	} //-- void setShiftEndTimeAfterTime0Shift(boolean) 

	/**
	 * @param index
	 * @param vSimulatedForecastTimeSeries
	 */
	public void setSimulatedForecastTimeSeries(int index, nl.ixvodex.fews.castor.TimeSeriesSetComplexType vSimulatedForecastTimeSeries)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index >= 0 && index <= _simulatedForecastTimeSeriesList.size()) {
			_simulatedForecastTimeSeriesList.set(index, vSimulatedForecastTimeSeries);
		}
		else {
			throw new IndexOutOfBoundsException();
		}

	} //-- void setSimulatedForecastTimeSeries(int, nl.ixvodex.fews.castor.TimeSeriesSetComplexType) 

	/**
	 * @param vSimulatedForecastTimeSeriesArray
	 */
	public void setSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] vSimulatedForecastTimeSeriesArray)
	{
		//-- copy array
		_simulatedForecastTimeSeriesList.clear();
		for (int index = 0; index < vSimulatedForecastTimeSeriesArray.length; index++) {
			_simulatedForecastTimeSeriesList.add(vSimulatedForecastTimeSeriesArray[index]);
		}

	} //-- void setSimulatedForecastTimeSeries(nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) 

	/**
	 * Sets the value of field
	 * 'skipRunWhenTime0EqualToLastRun'. The field
	 * 'SkipRunWhenTime0EqualToLastRun' has the following
	 * description: Whether forecast must not be run when the
	 * calculated time-0 of the forecast equals the time-0 of the
	 * most recently completed same type forecast. (default=false)
	 * 
	 * 
	 * @param skipRunWhenTime0EqualToLastRun the value of field
	 * 'skipRunWhenTime0EqualToLastRun'.
	 */
	public void setSkipRunWhenTime0EqualToLastRun(boolean skipRunWhenTime0EqualToLastRun)
	{
		this._skipRunWhenTime0EqualToLastRun = skipRunWhenTime0EqualToLastRun;
		// After this call the has method reports true until deleteSkipRunWhenTime0EqualToLastRun
		// clears it.
		this._has_skipRunWhenTime0EqualToLastRun = true;

	} //-- void setSkipRunWhenTime0EqualToLastRun(boolean) 

	/**
	 * Sets the value of field 'time0CardinalTimeStep'. The field
	 * 'Time0CardinalTimeStep' has the following description:
	 * Time-0 time step to use, cardinal multiples only
	 * 
	 * 
	 * @param time0CardinalTimeStep the value of field
	 * 'time0CardinalTimeStep'.
	 */
	public void setTime0CardinalTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType time0CardinalTimeStep)
	{
		this._time0CardinalTimeStep = time0CardinalTimeStep;

	} //-- void setTime0CardinalTimeStep(nl.ixvodex.fews.castor.TimeStepComplexType) 

	/**
	 * TimeZone to use
	 * 
	 * @param timeZone
	 */
	public void setTimeZone(java.lang.String timeZone)
	{
		// Stores the string unchanged; null is allowed and clears the zone.
		this._timeZone = timeZone;

	} //-- void setTimeZone(java.lang.String) 

	/**
	 * Sets the value of field 'useLongestTimeSeries'. The field
	 * 'UseLongestTimeSeries' has the following description:
	 * Whether the longest or shortest of all external
	 * historical time series will be used for determining
	 * forecast time-0 and also the forecast length.
	 * 
	 * 
	 * @param useLongestTimeSeries the value of field
	 * 'useLongestTimeSeries'.
	 */
	public void setUseLongestTimeSeries(boolean useLongestTimeSeries)
	{
		this._useLongestTimeSeries = useLongestTimeSeries;
		// Marks the field present whatever value is passed.
		this._has_useLongestTimeSeries = true;

	} //-- void setUseLongestTimeSeries(boolean) 

	/**
	 * Method unmarshalForecastLengthEstimatorComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType unmarshalForecastLengthEstimatorComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Static factory that builds a new instance from XML; the cast matches the class passed to
		// the unmarshaller.
		return (nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType.class, reader);

	} //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexType unmarshalForecastLengthEstimatorComplexType(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is made on every call; the rules it checks come from Castor's descriptor
		// for this class, not from this method.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);

	} //-- void validate() 

}
