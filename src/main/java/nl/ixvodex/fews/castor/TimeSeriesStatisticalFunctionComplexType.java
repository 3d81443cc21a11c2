package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * time series
 */
@SuppressWarnings("serial")
public class TimeSeriesStatisticalFunctionComplexType
implements java.io.Serializable {


	 //--------------------------/
	 //- Class/Member Variables -/
	 //--------------------------/

	 private StatisticalFunctionEnumStringType _function;

	 /**
	  * the id
	  */
	 private java.lang.String _id;

	 /**
	  * if true, missing values will be ignored, if false (default) results will be missing
	  */
	 private boolean _ignoreMissings = false;

	 /**
	  * keeps track of state for field: _ignoreMissings
	  */
	 private boolean _has_ignoreMissings;

	 /**
	  * the label on the panels
	  */
	 private java.lang.String _label;

	 /**
	  * to aggregate output values by parameter type, currenly only supported for CUMULATIVE statistic functions
	  * 
	  */
	 private boolean _aggregateByParameterType = false;

	 /**
	  * keeps track of state for field: _aggregateByParameterType
	  */
	 private boolean _has_aggregateByParameterType;

	 /**
	  * The list is raw, so element types are kept only by the typed add and set methods of this
	  * class. The casts in the getters rely on that.
	  */
	 private java.util.ArrayList _movingAccumulationTimeSpanList = new java.util.ArrayList<TimeSpanComplexType>();

	 private java.util.ArrayList _timeStepList = new java.util.ArrayList<TimeStepComplexType>();

	 private java.util.ArrayList _samplesList = new java.util.ArrayList<SampleSpanComplexType>();

	 /**
	  * the observed data id
	  */
	 private java.util.ArrayList _observedParameterIdList = new java.util.ArrayList<java.lang.String>();

	 /**
	  * the forecast data 
	  */
	 private java.util.ArrayList _simulatedParameterIdList = new java.util.ArrayList<java.lang.String>();

	 /**
	  * the maximum estimated value on the y-axis independent of the actual data values
	  */
	 private float _maxEstimatedValue;

	 /**
	  * keeps track of state for field: _maxEstimatedValue
	  */
	 private boolean _has_maxEstimatedValue;

	 /**
	  * line style of simulated statistics
	  */
	 private ChartLineStyleEnumStringType _lineStyle;

	 private java.lang.String _dateFormat;

	 /**
	  * historical periods
	  */
	 private HistoricalPeriodsComplexType _historicalPeriods;

	 /**
	  * optional seasons to calculate statistics for, only used in function=ENSEMBLE_HYDRO;.
	  * 
	  */
	 private java.util.ArrayList _seasonList = new java.util.ArrayList<ColoredSeasonComplexType>();

	 /**
	  * the area to derive parameter values from
	  */
	 private java.lang.String _areaFunction;

	 /**
	  * the parameter type to filter on
	  */
	 private java.lang.String _parameterId;

	 /**
	  * a list of values for the optional "parameterType" attribute.
	 If attribure is supplied this input parameter type must be in this list of allowed ones for this function
	  */
	 private java.util.ArrayList _allowedInputParameterIdList = new java.util.ArrayList<java.lang.String>();

	 /**
	  * Same rule as the other raw lists: only LongTermStatisticFunctionType values reach this list
	  * through the methods below.
	  */
	 private java.util.ArrayList _statisticTypeList = new java.util.ArrayList<LongTermStatisticFunctionType>();

	      //----------------/
	      //- Constructors -/
	      //----------------/

	public TimeSeriesStatisticalFunctionComplexType() {
	} //-- nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType()

	 //-----------/
	 //- Methods -/
	 //-----------/

	/**
	 * 
	 * 
	 * @param vAllowedInputParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addAllowedInputParameterId(java.lang.String vAllowedInputParameterId)
	throws java.lang.IndexOutOfBoundsException {
		// Appends without checking for null or duplicates, so the same id can appear more than
		// once.
		_allowedInputParameterIdList.add(vAllowedInputParameterId);
	} //-- void addAllowedInputParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vAllowedInputParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addAllowedInputParameterId(int index, java.lang.String vAllowedInputParameterId)
	throws java.lang.IndexOutOfBoundsException {
		// Existing elements from index on shift up by one. index may equal the current size, which
		// appends. For example, [a, b] with index 1 and x gives [a, x, b]. ArrayList rejects a
		// negative index or one above the size with IndexOutOfBoundsException.
		_allowedInputParameterIdList.add(index, vAllowedInputParameterId);
	} //-- void addAllowedInputParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMovingAccumulationTimeSpan(TimeSpanComplexType vMovingAccumulationTimeSpan)
	throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. The one-argument ArrayList add does not throw
		// IndexOutOfBoundsException despite the declared clause.
		_movingAccumulationTimeSpanList.add(vMovingAccumulationTimeSpan);
	} //-- void addMovingAccumulationTimeSpan(TimeSpanComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMovingAccumulationTimeSpan(int index, TimeSpanComplexType vMovingAccumulationTimeSpan)
	throws java.lang.IndexOutOfBoundsException {
		// Shifts later time spans up by one. index equal to the size appends.
		_movingAccumulationTimeSpanList.add(index, vMovingAccumulationTimeSpan);
	} //-- void addMovingAccumulationTimeSpan(int, TimeSpanComplexType) 

	/**
	 * 
	 * 
	 * @param vObservedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addObservedParameterId(java.lang.String vObservedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		// Null and repeated ids are accepted and kept in insertion order.
		_observedParameterIdList.add(vObservedParameterId);
	} //-- void addObservedParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vObservedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addObservedParameterId(int index, java.lang.String vObservedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		_observedParameterIdList.add(index, vObservedParameterId);
	} //-- void addObservedParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param vSamples
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSamples(SampleSpanComplexType vSamples)
	throws java.lang.IndexOutOfBoundsException {
		// Appends. Insertion order is the order returned by getSamples and enumerateSamples.
		_samplesList.add(vSamples);
	} //-- void addSamples(SampleSpanComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSamples
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSamples(int index, SampleSpanComplexType vSamples)
	throws java.lang.IndexOutOfBoundsException {
		_samplesList.add(index, vSamples);
	} //-- void addSamples(int, SampleSpanComplexType) 

	/**
	 * 
	 * 
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeason(ColoredSeasonComplexType vSeason)
	throws java.lang.IndexOutOfBoundsException {
		// Appends. Insertion order is the order returned by getSeason.
		_seasonList.add(vSeason);
	} //-- void addSeason(ColoredSeasonComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSeason(int index, ColoredSeasonComplexType vSeason)
	throws java.lang.IndexOutOfBoundsException {
		_seasonList.add(index, vSeason);
	} //-- void addSeason(int, ColoredSeasonComplexType) 

	/**
	 * 
	 * 
	 * @param vSimulatedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSimulatedParameterId(java.lang.String vSimulatedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		// Null and repeated ids are accepted and kept in insertion order.
		_simulatedParameterIdList.add(vSimulatedParameterId);
	} //-- void addSimulatedParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSimulatedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addSimulatedParameterId(int index, java.lang.String vSimulatedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		_simulatedParameterIdList.add(index, vSimulatedParameterId);
	} //-- void addSimulatedParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param vStatisticType
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStatisticType(LongTermStatisticFunctionType vStatisticType)
	throws java.lang.IndexOutOfBoundsException {
		// Appends at the end of the statistic type list.
		_statisticTypeList.add(vStatisticType);
	} //-- void addStatisticType(LongTermStatisticFunctionType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vStatisticType
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addStatisticType(int index, LongTermStatisticFunctionType vStatisticType)
	throws java.lang.IndexOutOfBoundsException {
		_statisticTypeList.add(index, vStatisticType);
	} //-- void addStatisticType(int, LongTermStatisticFunctionType) 

	/**
	 * 
	 * 
	 * @param vTimeStep
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeStep(TimeStepComplexType vTimeStep)
	throws java.lang.IndexOutOfBoundsException {
		// Appends at the end of the time step list.
		_timeStepList.add(vTimeStep);
	} //-- void addTimeStep(TimeStepComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeStep
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTimeStep(int index, TimeStepComplexType vTimeStep)
	throws java.lang.IndexOutOfBoundsException {
		_timeStepList.add(index, vTimeStep);
	} //-- void addTimeStep(int, TimeStepComplexType) 

	/**
	 * Method clearAllowedInputParameterId
	 * 
	 */
	public void clearAllowedInputParameterId() {
		_allowedInputParameterIdList.clear();
	} //-- void clearAllowedInputParameterId() 

	/**
	 * Method clearMovingAccumulationTimeSpan
	 * 
	 */
	public void clearMovingAccumulationTimeSpan() {
		_movingAccumulationTimeSpanList.clear();
	} //-- void clearMovingAccumulationTimeSpan() 

	/**
	 * Method clearObservedParameterId
	 * 
	 */
	public void clearObservedParameterId() {
		_observedParameterIdList.clear();
	} //-- void clearObservedParameterId() 

	/**
	 * Method clearSamples
	 * 
	 */
	public void clearSamples() {
		_samplesList.clear();
	} //-- void clearSamples() 

	/**
	 * Method clearSeason
	 * 
	 */
	public void clearSeason() {
		_seasonList.clear();
	} //-- void clearSeason() 

	/**
	 * Method clearSimulatedParameterId
	 * 
	 */
	public void clearSimulatedParameterId() {
		_simulatedParameterIdList.clear();
	} //-- void clearSimulatedParameterId() 

	/**
	 * Method clearStatisticType
	 * 
	 */
	public void clearStatisticType() {
		_statisticTypeList.clear();
	} //-- void clearStatisticType() 

	/**
	 * Method clearTimeStep
	 * 
	 */
	public void clearTimeStep() {
		_timeStepList.clear();
	} //-- void clearTimeStep() 

	/**
	 * Method deleteAggregateByParameterType
	 * 
	 */
	public void deleteAggregateByParameterType() {
		// Only the presence flag is cleared. The stored value stays, so
		// getAggregateByParameterType keeps returning the last value set, and callers need
		// hasAggregateByParameterType to know it no longer counts.
		_has_aggregateByParameterType= false;
	} //-- void deleteAggregateByParameterType() 

	/**
	 * Method deleteIgnoreMissings
	 * 
	 */
	public void deleteIgnoreMissings() {
		// As with aggregateByParameterType, the last value survives, and getIgnoreMissings still
		// returns it after this call.
		_has_ignoreMissings= false;
	} //-- void deleteIgnoreMissings() 

	/**
	 * Method deleteMaxEstimatedValue
	 * 
	 */
	public void deleteMaxEstimatedValue() {
		// The float keeps its last value. For example, 12.5 stays readable through
		// getMaxEstimatedValue even though hasMaxEstimatedValue now returns false.
		_has_maxEstimatedValue= false;
	} //-- void deleteMaxEstimatedValue() 

	/**
	 * Method enumerateAllowedInputParameterId
	 * 
	 */
	public java.util.Enumeration enumerateAllowedInputParameterId() {
		// The enumeration walks the live list. Adding or removing elements before it finishes can
		// make the underlying ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_allowedInputParameterIdList.iterator());
	} //-- java.util.Enumeration enumerateAllowedInputParameterId() 

	/**
	 * Method enumerateMovingAccumulationTimeSpan
	 * 
	 */
	public java.util.Enumeration enumerateMovingAccumulationTimeSpan() {
		// Walks the live list in index order. Structural changes during the walk can end it with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_movingAccumulationTimeSpanList.iterator());
	} //-- java.util.Enumeration enumerateMovingAccumulationTimeSpan() 

	/**
	 * Method enumerateObservedParameterId
	 * 
	 */
	public java.util.Enumeration enumerateObservedParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_observedParameterIdList.iterator());
	} //-- java.util.Enumeration enumerateObservedParameterId() 

	/**
	 * Method enumerateSamples
	 * 
	 */
	public java.util.Enumeration enumerateSamples() {
		// Same live view as the other enumerate methods. Use getSamples for a snapshot.
		return new org.exolab.castor.util.IteratorEnumeration(_samplesList.iterator());
	} //-- java.util.Enumeration enumerateSamples() 

	/**
	 * Method enumerateSeason
	 * 
	 */
	public java.util.Enumeration enumerateSeason() {
		// Same live view. Use getSeason for a snapshot that later changes cannot disturb.
		return new org.exolab.castor.util.IteratorEnumeration(_seasonList.iterator());
	} //-- java.util.Enumeration enumerateSeason() 

	/**
	 * Method enumerateSimulatedParameterId
	 * 
	 */
	public java.util.Enumeration enumerateSimulatedParameterId() {
		return new org.exolab.castor.util.IteratorEnumeration(_simulatedParameterIdList.iterator());
	} //-- java.util.Enumeration enumerateSimulatedParameterId() 

	/**
	 * Method enumerateStatisticType
	 * 
	 */
	public java.util.Enumeration enumerateStatisticType() {
		return new org.exolab.castor.util.IteratorEnumeration(_statisticTypeList.iterator());
	} //-- java.util.Enumeration enumerateStatisticType() 

	/**
	 * Method enumerateTimeStep
	 * 
	 */
	public java.util.Enumeration enumerateTimeStep() {
		return new org.exolab.castor.util.IteratorEnumeration(_timeStepList.iterator());
	} //-- java.util.Enumeration enumerateTimeStep() 

	/**
	 * Returns the value of field 'aggregateByParameterType'. The
	 * field 'aggregateByParameterType' has the following
	 * description: to aggregate output values by parameter type,
	 * currenly only supported for CUMULATIVE statistic functions
	 * 
	 * 
	 * 
	 * @return the value of field 'AggregateByParameterType'.
	 */
	public boolean getAggregateByParameterType() {
		// Returns false when never set. hasAggregateByParameterType tells whether the value was
		// given explicitly.
		return this._aggregateByParameterType;
	} //-- boolean getAggregateByParameterType() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public java.lang.String getAllowedInputParameterId(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _allowedInputParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		// The cast holds because every way into this list takes a String.
		return (java.lang.String) _allowedInputParameterIdList.get(index);
	} //-- java.lang.String getAllowedInputParameterId(int) 

	/**
	 * 
	 * 
	 * @return java.lang.String[]
	 */
	public java.lang.String[] getAllowedInputParameterId() {
		// A new array is built on every call, so writing into it leaves the list unchanged. An
		// empty list gives a zero-length array, never null.
		int size = _allowedInputParameterIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _allowedInputParameterIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getAllowedInputParameterId() 

	/**
	 * Method getAllowedInputParameterIdCount
	 * 
	 */
	public int getAllowedInputParameterIdCount() {
		// Counts every stored entry, including duplicates and nulls.
		return _allowedInputParameterIdList.size();
	} //-- int getAllowedInputParameterIdCount() 

	/**
	 * Returns the value of field 'areaFunction'. The field
	 * 'areaFunction' has the following description: the area to
	 * derive parameter values from
	 * 
	 * 
	 * 
	 * @return the value of field 'AreaFunction'.
	 */
	public java.lang.String getAreaFunction() {
		return this._areaFunction;
	} //-- java.lang.String getAreaFunction() 

	/**
	 * Returns the value of field 'dateFormat'.
	 * 
	 * @return the value of field 'DateFormat'.
	 */
	public java.lang.String getDateFormat() {
		return this._dateFormat;
	} //-- java.lang.String getDateFormat() 

	/**
	 * 
	 * 
	 * @return StatisticalFunctionEnumStringType
	 */
	public StatisticalFunctionEnumStringType getFunction() {
		// Returns null until setFunction is called. This field has no default.
		return this._function;
	} //-- StatisticalFunctionEnumStringType getFunction() 

	/**
	 * Returns the value of field 'historicalPeriods'. The field
	 * 'historicalPeriods' has the following description: historical
	 * periods
	 * 
	 * 
	 * 
	 * @return the value of field 'HistoricalPeriods'.
	 */
	public HistoricalPeriodsComplexType getHistoricalPeriods() {
		return this._historicalPeriods;
	} //-- HistoricalPeriodsComplexType getHistoricalPeriods() 

	/**
	 * Returns the value of field 'id'. The field 'id' has the
	 * following description: the id
	 * 
	 * 
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	} //-- java.lang.String getId() 

	/**
	 * Returns the value of field 'ignoreMissings'. The field
	 * 'ignoreMissings' has the following description: if true,
	 * missing values will be ignored, if false (default) results
	 * will be missing
	 * 
	 * 
	 * 
	 * @return the value of field 'IgnoreMissings'.
	 */
	public boolean getIgnoreMissings() {
		// Returns false when never set, from the field initializer, which matches the documented
		// default. hasIgnoreMissings tells whether the value was given.
		return this._ignoreMissings;
	} //-- boolean getIgnoreMissings() 

	/**
	 * Returns the value of field 'label'. The field 'label' has the
	 * following description: the label on the panels
	 * 
	 * 
	 * 
	 * @return the value of field 'Label'.
	 */
	public java.lang.String getLabel() {
		return this._label;
	} //-- java.lang.String getLabel() 

	/**
	 * Returns the value of field 'lineStyle'. The field 'lineStyle'
	 * has the following description: line style of simulated
	 * statistics
	 * 
	 * 
	 * 
	 * @return the value of field 'LineStyle'.
	 */
	public ChartLineStyleEnumStringType getLineStyle() {
		return this._lineStyle;
	} //-- ChartLineStyleEnumStringType getLineStyle() 

	/**
	 * Returns the value of field 'maxEstimatedValue'. The field
	 * 'maxEstimatedValue' has the following description: the
	 * maximum estimated value on the y-axis independent of the
	 * actual data values
	 * 
	 * 
	 * 
	 * @return the value of field 'MaxEstimatedValue'.
	 */
	public float getMaxEstimatedValue() {
		// Returns 0.0 when nothing was ever set, because that is the float default. Check
		// hasMaxEstimatedValue first to tell that apart from a real zero.
		return this._maxEstimatedValue;
	} //-- float getMaxEstimatedValue() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public TimeSpanComplexType getMovingAccumulationTimeSpan(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _movingAccumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
	} //-- TimeSpanComplexType getMovingAccumulationTimeSpan(int) 

	/**
	 * 
	 * 
	 * @return TimeSpanComplexType[]
	 */
	public TimeSpanComplexType[] getMovingAccumulationTimeSpan() {
		// The array is a fresh copy but holds the same TimeSpanComplexType objects as the list.
		// Changing one of those objects changes what this object holds.
		int size = _movingAccumulationTimeSpanList.size();
		TimeSpanComplexType[] mArray = new TimeSpanComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeSpanComplexType) _movingAccumulationTimeSpanList.get(index);
		}
		return mArray;
	} //-- TimeSpanComplexType[] getMovingAccumulationTimeSpan() 

	/**
	 * Method getMovingAccumulationTimeSpanCount
	 * 
	 */
	public int getMovingAccumulationTimeSpanCount() {
		// Counts every stored entry, including duplicates and nulls.
		return _movingAccumulationTimeSpanList.size();
	} //-- int getMovingAccumulationTimeSpanCount() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public java.lang.String getObservedParameterId(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _observedParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (java.lang.String) _observedParameterIdList.get(index);
	} //-- java.lang.String getObservedParameterId(int) 

	/**
	 * 
	 * 
	 * @return java.lang.String[]
	 */
	public java.lang.String[] getObservedParameterId() {
		int size = _observedParameterIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _observedParameterIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getObservedParameterId() 

	/**
	 * Method getObservedParameterIdCount
	 * 
	 */
	public int getObservedParameterIdCount() {
		return _observedParameterIdList.size();
	} //-- int getObservedParameterIdCount() 

	/**
	 * Returns the value of field 'parameterId'. The field
	 * 'parameterId' has the following description: the parameter
	 * type to filter on
	 * 
	 * 
	 * 
	 * @return the value of field 'ParameterId'.
	 */
	public java.lang.String getParameterId() {
		return this._parameterId;
	} //-- java.lang.String getParameterId() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public SampleSpanComplexType getSamples(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _samplesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (SampleSpanComplexType) _samplesList.get(index);
	} //-- SampleSpanComplexType getSamples(int) 

	/**
	 * 
	 * 
	 * @return SampleSpanComplexType[]
	 */
	public SampleSpanComplexType[] getSamples() {
		// A fresh array on each call, sized to the list at that moment. For example, three samples
		// give a length-3 array whose entries are the stored objects themselves.
		int size = _samplesList.size();
		SampleSpanComplexType[] mArray = new SampleSpanComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (SampleSpanComplexType) _samplesList.get(index);
		}
		return mArray;
	} //-- SampleSpanComplexType[] getSamples() 

	/**
	 * Method getSamplesCount
	 * 
	 */
	public int getSamplesCount() {
		return _samplesList.size();
	} //-- int getSamplesCount() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public ColoredSeasonComplexType getSeason(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _seasonList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (ColoredSeasonComplexType) _seasonList.get(index);
	} //-- ColoredSeasonComplexType getSeason(int) 

	/**
	 * 
	 * 
	 * @return ColoredSeasonComplexType[]
	 */
	public ColoredSeasonComplexType[] getSeason() {
		int size = _seasonList.size();
		ColoredSeasonComplexType[] mArray = new ColoredSeasonComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ColoredSeasonComplexType) _seasonList.get(index);
		}
		return mArray;
	} //-- ColoredSeasonComplexType[] getSeason() 

	/**
	 * Method getSeasonCount
	 * 
	 */
	public int getSeasonCount() {
		return _seasonList.size();
	} //-- int getSeasonCount() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public java.lang.String getSimulatedParameterId(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _simulatedParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (java.lang.String) _simulatedParameterIdList.get(index);
	} //-- java.lang.String getSimulatedParameterId(int) 

	/**
	 * 
	 * 
	 * @return java.lang.String[]
	 */
	public java.lang.String[] getSimulatedParameterId() {
		int size = _simulatedParameterIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _simulatedParameterIdList.get(index);
		}
		return mArray;
	} //-- java.lang.String[] getSimulatedParameterId() 

	/**
	 * Method getSimulatedParameterIdCount
	 * 
	 */
	public int getSimulatedParameterIdCount() {
		return _simulatedParameterIdList.size();
	} //-- int getSimulatedParameterIdCount() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public LongTermStatisticFunctionType getStatisticType(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _statisticTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (LongTermStatisticFunctionType) _statisticTypeList.get(index);
	} //-- LongTermStatisticFunctionType getStatisticType(int) 

	/**
	 * 
	 * 
	 * @return LongTermStatisticFunctionType[]
	 */
	public LongTermStatisticFunctionType[] getStatisticType() {
		int size = _statisticTypeList.size();
		LongTermStatisticFunctionType[] mArray = new LongTermStatisticFunctionType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LongTermStatisticFunctionType) _statisticTypeList.get(index);
		}
		return mArray;
	} //-- LongTermStatisticFunctionType[] getStatisticType() 

	/**
	 * Method getStatisticTypeCount
	 * 
	 */
	public int getStatisticTypeCount() {
		return _statisticTypeList.size();
	} //-- int getStatisticTypeCount() 

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public TimeStepComplexType getTimeStep(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _timeStepList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (TimeStepComplexType) _timeStepList.get(index);
	} //-- TimeStepComplexType getTimeStep(int) 

	/**
	 * 
	 * 
	 * @return TimeStepComplexType[]
	 */
	public TimeStepComplexType[] getTimeStep() {
		int size = _timeStepList.size();
		TimeStepComplexType[] mArray = new TimeStepComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeStepComplexType) _timeStepList.get(index);
		}
		return mArray;
	} //-- TimeStepComplexType[] getTimeStep() 

	/**
	 * Method getTimeStepCount
	 * 
	 */
	public int getTimeStepCount() {
		// Counts every stored entry. Equals the length of the array from getTimeStep.
		return _timeStepList.size();
	} //-- int getTimeStepCount() 

	/**
	 * Method hasAggregateByParameterType
	 * 
	 */
	public boolean hasAggregateByParameterType() {
		return this._has_aggregateByParameterType;
	} //-- boolean hasAggregateByParameterType() 

	/**
	 * Method hasIgnoreMissings
	 * 
	 */
	public boolean hasIgnoreMissings() {
		return this._has_ignoreMissings;
	} //-- boolean hasIgnoreMissings() 

	/**
	 * Method hasMaxEstimatedValue
	 * 
	 */
	public boolean hasMaxEstimatedValue() {
		return this._has_maxEstimatedValue;
	} //-- boolean hasMaxEstimatedValue() 

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid() {
		// Any ValidationException is turned into false, so the reason is lost. Call validate
		// directly to get the message.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Uses the static Castor Marshaller with its default settings. Failures come back as the
		// declared MarshalException or ValidationException, and nothing is written past the
		// failure point by this method.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Same as the Writer form, but events go to the SAX handler instead of text, so the
		// handler decides what happens to the output.
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * 
	 * 
	 * @param vAllowedInputParameterId
	 */
	public boolean removeAllowedInputParameterId(java.lang.String vAllowedInputParameterId) {
		// Removes only the first element equal to the argument by equals. Returns false when none
		// matches, and later duplicates stay.
		return _allowedInputParameterIdList.remove(vAllowedInputParameterId);
	} //-- boolean removeAllowedInputParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param vMovingAccumulationTimeSpan
	 */
	public boolean removeMovingAccumulationTimeSpan(TimeSpanComplexType vMovingAccumulationTimeSpan) {
		// Finds the element through ArrayList.remove(Object), which compares with equals. Only the
		// first match goes.
		return _movingAccumulationTimeSpanList.remove(vMovingAccumulationTimeSpan);
	} //-- boolean removeMovingAccumulationTimeSpan(TimeSpanComplexType) 

	/**
	 * 
	 * 
	 * @param vObservedParameterId
	 */
	public boolean removeObservedParameterId(java.lang.String vObservedParameterId) {
		// Only the first matching id is removed. Returns true exactly when the list changed.
		return _observedParameterIdList.remove(vObservedParameterId);
	} //-- boolean removeObservedParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param vSamples
	 */
	public boolean removeSamples(SampleSpanComplexType vSamples) {
		// Only the first matching sample span is removed. Returns false if none matched.
		return _samplesList.remove(vSamples);
	} //-- boolean removeSamples(SampleSpanComplexType) 

	/**
	 * 
	 * 
	 * @param vSeason
	 */
	public boolean removeSeason(ColoredSeasonComplexType vSeason) {
		// Only the first matching season is removed.
		return _seasonList.remove(vSeason);
	} //-- boolean removeSeason(ColoredSeasonComplexType) 

	/**
	 * 
	 * 
	 * @param vSimulatedParameterId
	 */
	public boolean removeSimulatedParameterId(java.lang.String vSimulatedParameterId) {
		// Only the first matching id is removed.
		return _simulatedParameterIdList.remove(vSimulatedParameterId);
	} //-- boolean removeSimulatedParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param vStatisticType
	 */
	public boolean removeStatisticType(LongTermStatisticFunctionType vStatisticType) {
		// Only the first matching statistic type is removed.
		return _statisticTypeList.remove(vStatisticType);
	} //-- boolean removeStatisticType(LongTermStatisticFunctionType) 

	/**
	 * 
	 * 
	 * @param vTimeStep
	 */
	public boolean removeTimeStep(TimeStepComplexType vTimeStep) {
		// Only the first matching time step is removed.
		return _timeStepList.remove(vTimeStep);
	} //-- boolean removeTimeStep(TimeStepComplexType) 

	/**
	 * Sets the value of field 'aggregateByParameterType'. The field
	 * 'aggregateByParameterType' has the following description: to
	 * aggregate output values by parameter type, currenly only
	 * supported for CUMULATIVE statistic functions
	 * 
	 * 
	 * 
	 * @param aggregateByParameterType the value of field
	 * 'aggregateByParameterType'.
	 */
	public void setAggregateByParameterType(boolean aggregateByParameterType) {
		this._aggregateByParameterType = aggregateByParameterType;
		// Marking the field as present even when the value is false lets callers tell an explicit
		// false from an attribute that was never given. hasAggregateByParameterType reads this
		// flag.
		this._has_aggregateByParameterType = true;
	} //-- void setAggregateByParameterType(boolean) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vAllowedInputParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setAllowedInputParameterId(int index, java.lang.String vAllowedInputParameterId)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _allowedInputParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set replaces the element in place and never grows the list.
		_allowedInputParameterIdList.set(index, vAllowedInputParameterId);
	} //-- void setAllowedInputParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param allowedInputParameterIdArray
	 */
	public void setAllowedInputParameterId(java.lang.String[] allowedInputParameterIdArray) {
		//-- copy array
		_allowedInputParameterIdList.clear();
		// The list is already emptied before this loop. A null array therefore throws
		// NullPointerException and leaves the list empty. Null entries in the array are stored as
		// they are.
		for (int i = 0; i < allowedInputParameterIdArray.length; i++) {
			_allowedInputParameterIdList.add(allowedInputParameterIdArray[i]);
		}
	} //-- void setAllowedInputParameterId(java.lang.String[]) 

	/**
	 * Sets the value of field 'areaFunction'. The field
	 * 'areaFunction' has the following description: the area to
	 * derive parameter values from
	 * 
	 * 
	 * 
	 * @param areaFunction the value of field 'areaFunction'.
	 */
	public void setAreaFunction(java.lang.String areaFunction) {
		this._areaFunction = areaFunction;
	} //-- void setAreaFunction(java.lang.String) 

	/**
	 * Sets the value of field 'dateFormat'.
	 * 
	 * @param dateFormat the value of field 'dateFormat'.
	 */
	public void setDateFormat(java.lang.String dateFormat) {
		this._dateFormat = dateFormat;
	} //-- void setDateFormat(java.lang.String) 

	/**
	 * 
	 * 
	 * @param function
	 */
	public void setFunction(StatisticalFunctionEnumStringType function) {
		// Null is accepted and makes getFunction return null again.
		this._function = function;
	} //-- void setFunction(StatisticalFunctionEnumStringType) 

	/**
	 * Sets the value of field 'historicalPeriods'. The field
	 * 'historicalPeriods' has the following description: historical
	 * periods
	 * 
	 * 
	 * 
	 * @param historicalPeriods the value of field
	 * 'historicalPeriods'.
	 */
	public void setHistoricalPeriods(HistoricalPeriodsComplexType historicalPeriods) {
		// Stores the given object itself. Later changes to it are seen through
		// getHistoricalPeriods.
		this._historicalPeriods = historicalPeriods;
	} //-- void setHistoricalPeriods(HistoricalPeriodsComplexType) 

	/**
	 * Sets the value of field 'id'. The field 'id' has the
	 * following description: the id
	 * 
	 * 
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	} //-- void setId(java.lang.String) 

	/**
	 * Sets the value of field 'ignoreMissings'. The field
	 * 'ignoreMissings' has the following description: if true,
	 * missing values will be ignored, if false (default) results
	 * will be missing
	 * 
	 * 
	 * 
	 * @param ignoreMissings the value of field 'ignoreMissings'.
	 */
	public void setIgnoreMissings(boolean ignoreMissings) {
		this._ignoreMissings = ignoreMissings;
		// An explicit setIgnoreMissings(false) leaves getIgnoreMissings returning false but makes
		// hasIgnoreMissings return true, so "given as false" and "not given" stay distinguishable.
		this._has_ignoreMissings = true;
	} //-- void setIgnoreMissings(boolean) 

	/**
	 * Sets the value of field 'label'. The field 'label' has the
	 * following description: the label on the panels
	 * 
	 * 
	 * 
	 * @param label the value of field 'label'.
	 */
	public void setLabel(java.lang.String label) {
		this._label = label;
	} //-- void setLabel(java.lang.String) 

	/**
	 * Sets the value of field 'lineStyle'. The field 'lineStyle'
	 * has the following description: line style of simulated
	 * statistics
	 * 
	 * 
	 * 
	 * @param lineStyle the value of field 'lineStyle'.
	 */
	public void setLineStyle(ChartLineStyleEnumStringType lineStyle) {
		// Null is accepted and stored. There is no presence flag for this field, so null is the
		// only "unset" state.
		this._lineStyle = lineStyle;
	} //-- void setLineStyle(ChartLineStyleEnumStringType) 

	/**
	 * Sets the value of field 'maxEstimatedValue'. The field
	 * 'maxEstimatedValue' has the following description: the
	 * maximum estimated value on the y-axis independent of the
	 * actual data values
	 * 
	 * 
	 * 
	 * @param maxEstimatedValue the value of field
	 * 'maxEstimatedValue'.
	 */
	public void setMaxEstimatedValue(float maxEstimatedValue) {
		this._maxEstimatedValue = maxEstimatedValue;
		// After setMaxEstimatedValue(0f), getMaxEstimatedValue returns 0.0 and
		// hasMaxEstimatedValue returns true. Without this flag that case would look the same as a
		// value that was never set.
		this._has_maxEstimatedValue = true;
	} //-- void setMaxEstimatedValue(float) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vMovingAccumulationTimeSpan
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setMovingAccumulationTimeSpan(int index, TimeSpanComplexType vMovingAccumulationTimeSpan)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _movingAccumulationTimeSpanList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element at index. The list size stays the same.
		_movingAccumulationTimeSpanList.set(index, vMovingAccumulationTimeSpan);
	} //-- void setMovingAccumulationTimeSpan(int, TimeSpanComplexType) 

	/**
	 * 
	 * 
	 * @param movingAccumulationTimeSpanArray
	 */
	public void setMovingAccumulationTimeSpan(TimeSpanComplexType[] movingAccumulationTimeSpanArray) {
		//-- copy array
		_movingAccumulationTimeSpanList.clear();
		// Replaces the whole list with the array's elements in their order. The array itself is
		// not kept, so later changes to it have no effect here.
		for (int i = 0; i < movingAccumulationTimeSpanArray.length; i++) {
			_movingAccumulationTimeSpanList.add(movingAccumulationTimeSpanArray[i]);
		}
	} //-- void setMovingAccumulationTimeSpan(TimeSpanComplexType[]) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vObservedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setObservedParameterId(int index, java.lang.String vObservedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _observedParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. Other positions are untouched.
		_observedParameterIdList.set(index, vObservedParameterId);
	} //-- void setObservedParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param observedParameterIdArray
	 */
	public void setObservedParameterId(java.lang.String[] observedParameterIdArray) {
		//-- copy array
		_observedParameterIdList.clear();
		for (int i = 0; i < observedParameterIdArray.length; i++) {
			_observedParameterIdList.add(observedParameterIdArray[i]);
		}
	} //-- void setObservedParameterId(java.lang.String[]) 

	/**
	 * Sets the value of field 'parameterId'. The field
	 * 'parameterId' has the following description: the parameter
	 * type to filter on
	 * 
	 * 
	 * 
	 * @param parameterId the value of field 'parameterId'.
	 */
	public void setParameterId(java.lang.String parameterId) {
		this._parameterId = parameterId;
	} //-- void setParameterId(java.lang.String) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSamples
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setSamples(int index, SampleSpanComplexType vSamples)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _samplesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		_samplesList.set(index, vSamples);
	} //-- void setSamples(int, SampleSpanComplexType) 

	/**
	 * 
	 * 
	 * @param samplesArray
	 */
	public void setSamples(SampleSpanComplexType[] samplesArray) {
		//-- copy array
		_samplesList.clear();
		// Same replace-all behaviour: the old samples are gone before the first new one is added.
		for (int i = 0; i < samplesArray.length; i++) {
			_samplesList.add(samplesArray[i]);
		}
	} //-- void setSamples(SampleSpanComplexType[]) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSeason
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setSeason(int index, ColoredSeasonComplexType vSeason)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _seasonList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		_seasonList.set(index, vSeason);
	} //-- void setSeason(int, ColoredSeasonComplexType) 

	/**
	 * 
	 * 
	 * @param seasonArray
	 */
	public void setSeason(ColoredSeasonComplexType[] seasonArray) {
		//-- copy array
		_seasonList.clear();
		// Order of the array becomes the order of the seasons. Duplicates are kept.
		for (int i = 0; i < seasonArray.length; i++) {
			_seasonList.add(seasonArray[i]);
		}
	} //-- void setSeason(ColoredSeasonComplexType[]) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vSimulatedParameterId
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setSimulatedParameterId(int index, java.lang.String vSimulatedParameterId)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _simulatedParameterIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		_simulatedParameterIdList.set(index, vSimulatedParameterId);
	} //-- void setSimulatedParameterId(int, java.lang.String) 

	/**
	 * 
	 * 
	 * @param simulatedParameterIdArray
	 */
	public void setSimulatedParameterId(java.lang.String[] simulatedParameterIdArray) {
		//-- copy array
		_simulatedParameterIdList.clear();
		// Copies entries one by one, so the list does not share the caller's array.
		for (int i = 0; i < simulatedParameterIdArray.length; i++) {
			_simulatedParameterIdList.add(simulatedParameterIdArray[i]);
		}
	} //-- void setSimulatedParameterId(java.lang.String[]) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vStatisticType
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setStatisticType(int index, LongTermStatisticFunctionType vStatisticType)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _statisticTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		_statisticTypeList.set(index, vStatisticType);
	} //-- void setStatisticType(int, LongTermStatisticFunctionType) 

	/**
	 * 
	 * 
	 * @param statisticTypeArray
	 */
	public void setStatisticType(LongTermStatisticFunctionType[] statisticTypeArray) {
		//-- copy array
		_statisticTypeList.clear();
		// Same replace-all behaviour as the other array setters.
		for (int i = 0; i < statisticTypeArray.length; i++) {
			_statisticTypeList.add(statisticTypeArray[i]);
		}
	} //-- void setStatisticType(LongTermStatisticFunctionType[]) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeStep
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTimeStep(int index, TimeStepComplexType vTimeStep)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _timeStepList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place. The list size stays the same.
		_timeStepList.set(index, vTimeStep);
	} //-- void setTimeStep(int, TimeStepComplexType) 

	/**
	 * 
	 * 
	 * @param timeStepArray
	 */
	public void setTimeStep(TimeStepComplexType[] timeStepArray) {
		//-- copy array
		_timeStepList.clear();
		// Same replace-all behaviour. A zero-length array leaves the list empty.
		for (int i = 0; i < timeStepArray.length; i++) {
			_timeStepList.add(timeStepArray[i]);
		}
	} //-- void setTimeStep(TimeStepComplexType[]) 

	/**
	 * Method unmarshalTimeSeriesStatisticalFunctionComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType unmarshalTimeSeriesStatisticalFunctionComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast matches the class handed to the unmarshaller, so it holds whenever unmarshal
		// returns normally. Errors in the input surface as MarshalException or
		// ValidationException.
		return (nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.TimeSeriesStatisticalFunctionComplexType unmarshalTimeSeriesStatisticalFunctionComplexType(java.io.Reader) 

	/**
	 * Method validate
	 * 
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call, so no validation state carries over between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
