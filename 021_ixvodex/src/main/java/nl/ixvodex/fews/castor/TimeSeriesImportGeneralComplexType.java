package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexType.
 */
public class TimeSeriesImportGeneralComplexType implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _description*/
	private java.lang.String _description;

	/** Field _timeSeriesImportGeneralComplexTypeChoice*/
	private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice _timeSeriesImportGeneralComplexTypeChoice;

	/** Field _timeSeriesImportGeneralComplexTypeChoice2*/
	private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2 _timeSeriesImportGeneralComplexTypeChoice2;

	/** Field
	 * _timeSeriesImportGeneralComplexTypeSequence*/
	private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence _timeSeriesImportGeneralComplexTypeSequence;

	/** Field _relativeViewPeriod*/
	private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

	/** Field _tableList*/
	private java.util.ArrayList<TableMetadataComplexType> _tableList;

	/**
	 * If set to true, the import validates the imported timeseries using the Filters, (tab Validation Rules) and writes the results to the internal table. 
	 */
	private boolean _validate;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_validate;

	/** Field _idMapId*/
	private java.lang.String _idMapId;

	/** Field _unitConversionsId*/
	private java.lang.String _unitConversionsId;

	/**
	 * If set to true, the import disables an external historical import when there is no unit conversion defined. 
	 */
	private boolean _disableImportOnMissingUnitConversion = false;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_disableImportOnMissingUnitConversion;

	/** Field _flagConversionsId*/
	private java.lang.String _flagConversionsId;

	/** Field _missingValueList*/
	private java.util.ArrayList<Float> _missingValueList;

	/** Field _traceValueList*/
	private java.util.ArrayList<Float> _traceValueList;

	/** Field _importTimeZone*/
	private nl.ixvodex.fews.castor.TimeZoneComplexType _importTimeZone;

	/**
	 * This can used as startPoint, endPoint or originPoint of a grid 
	 *                 orCell center  of the upper left corner  of a grid. In case of a gridOrientation angle other than 0, this means that the point does not 
	 *  represent the most upper left point of 
	 *                 a rectangular grid. TOPLEFTCOORDINATE is the standard.
	 *                  
	 */
	private nl.ixvodex.fews.castor.types.GridStartPointSimpleType _gridStartPoint;

	/**
	 * Used to define the geographic datum used for geographic reference system.
	 */
	private java.lang.String _geoDatum;

	/**
	 * For optional use: Configuration that can be used for external selection of import routines. 
	 */
	private java.lang.String _importTypeConfig;

	/**
	 * This ID relates to an ID used by external systems to identify the data feed to which the data related data import run. The dataFeedId is archived and exported to allow external systems to check which data has been imported in a Fews run. This can be used for example by external systems to check if all required data has been imported and that the Fews System can start.
	 *  
	 */
	private java.lang.String _dataFeedId;

	/**
	 * Default is false: no datum conversion is done. If set to true the time series are converted to the GeoDatum of location defined in the Locations.xml.
	 */
	private boolean _convertDatum = false;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_convertDatum;

	/**
	 * Default is false: only new values are copied to the database. If set to true all values are reported.
	 */
	private boolean _reportChangedValues = false;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_reportChangedValues;

	/**
	 * This ID was used to provide trace of origin of events. For archiving/regulation reasons it is stored in the abstract Fews table SuppliedData. This table is no longer implemented in Fews. The data is now archived in other tables (for example SessionParameters) or not archived anymore. In the EventTypes.xml we provide a event type for each concerning import module. One event type has been defined now for the HistoricalDataImport: event_id 0. If user wants individual event ID for each import, then user could define ActionLogEventType.xml and associate the eventtype_id to each Import module, become part of confidential information of the system owner.      
	 */
	private java.lang.String _actionLogEventTypeId;

	/**
	 * Can be used to describe this configuration (e.g. for user-helptext, or in ImportRun.xml).
	 */
	private CommentComplexType _comment;

	/**
	 * Maximum synchronisation level for this archive import.
	 * 
	 */
	private int _synchLevel = 0;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_synchLevel;

	/**
	 * The time when data in diskStorage should be deleted. If both this field and the expiryDateTime field are given, data will be bypassed if either of them
	 * has not yet expired.
	 * And with this expiryTime you can set the expiration dateTime by giving quantity and unit (Hour,Day,Month,Year).
	 * You can also use "Infinite". In that case there is no expiration time or period.
	 */
	private TimeSpanComplexType _expiryTime;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesImportGeneralComplexType() {
		super();
		// The three lists are created here so the add, get, clear, count and enumerate methods
		// never meet a null list. An import with no table, missing value or trace value elements
		// therefore reads as empty, with a count of 0.
		_tableList = new java.util.ArrayList<TableMetadataComplexType>();
		_missingValueList = new java.util.ArrayList<Float>();
		_traceValueList = new java.util.ArrayList<Float>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vMissingValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMissingValue(float vMissingValue)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end; ArrayList.add(E) does not throw the declared
		// IndexOutOfBoundsException. Repeated values and NaN are stored as given.
		_missingValueList.add(new Float(vMissingValue));
	} //-- void addMissingValue(float) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vMissingValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMissingValue(int index, float vMissingValue)
		throws java.lang.IndexOutOfBoundsException
	{
		// ArrayList.add(int, E) accepts 0 up to the current size inclusive and shifts later
		// entries right. With three values stored, index 3 appends and index 4 throws
		// IndexOutOfBoundsException.
		_missingValueList.add(index, new Float(vMissingValue));
	} //-- void addMissingValue(int, float) 

	/**
	 * 
	 * 
	 * @param vTable
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTable(TableMetadataComplexType vTable)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. A null argument is stored as a null entry and will appear as null in
		// arrays from getTable().
		_tableList.add(vTable);
	} //-- void addTable(TableMetadataComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTable
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTable(int index, TableMetadataComplexType vTable)
		throws java.lang.IndexOutOfBoundsException
	{
		// Index may range from 0 to the current size inclusive; anything else makes ArrayList
		// throw IndexOutOfBoundsException.
		_tableList.add(index, vTable);
	} //-- void addTable(int, TableMetadataComplexType) 

	/**
	 * 
	 * 
	 * @param vTraceValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTraceValue(float vTraceValue)
		throws java.lang.IndexOutOfBoundsException
	{
		_traceValueList.add(new Float(vTraceValue));
	} //-- void addTraceValue(float) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTraceValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addTraceValue(int index, float vTraceValue)
		throws java.lang.IndexOutOfBoundsException
	{
		// Same index range as addMissingValue(int, float): 0 up to size inclusive.
		_traceValueList.add(index, new Float(vTraceValue));
	} //-- void addTraceValue(int, float) 

	/**
	 * Method clearMissingValue.
	 */
	public void clearMissingValue()
	{
		// Empties the list in place. Arrays returned earlier by getMissingValue() keep their
		// contents because they are copies.
		_missingValueList.clear();
	} //-- void clearMissingValue() 

	/**
	 * Method clearTable.
	 */
	public void clearTable()
	{
		// Empties the list in place; enumerations already running over it become invalid.
		_tableList.clear();
	} //-- void clearTable() 

	/**
	 * Method clearTraceValue.
	 */
	public void clearTraceValue()
	{
		_traceValueList.clear();
	} //-- void clearTraceValue() 

	/**
	 * Method deleteConvertDatum.
	 */
	public void deleteConvertDatum()
	{
		// Only the presence flag is cleared. _convertDatum keeps its last value, so
		// getConvertDatum() can still return true after this call; hasConvertDatum() is what tells
		// an absent element from an explicit false.
		this._has_convertDatum = false;
	} //-- void deleteConvertDatum() 

	/**
	 * Method deleteDisableImportOnMissingUnitConversion.
	 */
	public void deleteDisableImportOnMissingUnitConversion()
	{
		// Clears only the presence flag; getDisableImportOnMissingUnitConversion() goes on
		// returning whatever was last set.
		this._has_disableImportOnMissingUnitConversion = false;
	} //-- void deleteDisableImportOnMissingUnitConversion() 

	/**
	 * Method deleteReportChangedValues.
	 */
	public void deleteReportChangedValues()
	{
		// Clears only the presence flag; the stored boolean is kept and still returned by
		// getReportChangedValues().
		this._has_reportChangedValues = false;
	} //-- void deleteReportChangedValues() 

	/**
	 * Method deleteSynchLevel.
	 */
	public void deleteSynchLevel()
	{
		// Clears only the presence flag; getSynchLevel() still returns the last level set, not 0.
		this._has_synchLevel = false;
	} //-- void deleteSynchLevel() 

	/**
	 * Method deleteValidate.
	 */
	public void deleteValidate()
	{
		// Clears only the presence flag; getValidate() still returns the last value set.
		this._has_validate = false;
	} //-- void deleteValidate() 

	/**
	 * Method enumerateMissingValue.
	 * 
	 * @return an Enumeration over all java.lang.Float elements
	 */
	public java.util.Enumeration enumerateMissingValue()
	{
		// The enumeration walks the live list through its iterator. Adding or removing missing
		// values while enumerating makes the ArrayList iterator throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_missingValueList.iterator());
	} //-- java.util.Enumeration enumerateMissingValue() 

	/**
	 * Method enumerateTable.
	 * 
	 * @return an Enumeration over all TableMetadataComplexType
	 * elements
	 */
	public java.util.Enumeration enumerateTable()
	{
		// Walks the live table list; structural changes to it during the enumeration make the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_tableList.iterator());
	} //-- java.util.Enumeration enumerateTable() 

	/**
	 * Method enumerateTraceValue.
	 * 
	 * @return an Enumeration over all java.lang.Float elements
	 */
	public java.util.Enumeration enumerateTraceValue()
	{
		// Backed by the live trace value list, with the same fail-fast behaviour as
		// enumerateMissingValue().
		return new org.exolab.castor.util.IteratorEnumeration(_traceValueList.iterator());
	} //-- java.util.Enumeration enumerateTraceValue() 

	/**
	 * Returns the value of field 'actionLogEventTypeId'. The
	 * field 'actionLogEventTypeId' has the following description:
	 * This ID was used to provide trace of origin of events. For
	 * archiving/regulation reasons it is stored in the abstract
	 * Fews table SuppliedData. This table is no longer
	 * implemented in Fews. The data is now archived in other
	 * tables (for example SessionParameters) or not archived
	 * anymore. In the EventTypes.xml we provide a event type for
	 * each concerning import module. One event type has been
	 * defined now for the HistoricalDataImport: event_id 0. If
	 * user wants individual event ID for each import, then user
	 * could define ActionLogEventType.xml and associate the
	 * eventtype_id to each Import module, become part of
	 * confidential information of the system owner.
	 * 
	 * @return String
	 */
	public java.lang.String getActionLogEventTypeId()
	{
		return _actionLogEventTypeId;
	} //-- java.lang.String getActionLogEventTypeId() 

	/**
	 * Returns the value of field 'comment'. The field 'comment'
	 * has the following description: Can be used to describe this
	 * configuration (e.g. for user-helptext, or in ImportRun.xml).
	 * 
	 * @return CommentComplexType
	 */
	public CommentComplexType getComment()
	{
		// Returns the held object itself, so changes made through it alter this configuration.
		return _comment;
	} //-- CommentComplexType getComment() 

	/**
	 * Returns the value of field 'convertDatum'. The field
	 * 'convertDatum' has the following description: Default is
	 * false: no datum conversion is done. If set to true the time
	 * series are converted to the GeoDatum of location defined in
	 * the Locations.xml.
	 * 
	 * @return boolean
	 */
	public boolean getConvertDatum()
	{
		// Returns the primitive whether or not the element was set; on a fresh object this is the
		// initial false.
		return this._convertDatum;
	} //-- boolean getConvertDatum() 

	/**
	 * Returns the value of field 'dataFeedId'. The field
	 * 'dataFeedId' has the following description: This ID
	 * relates to an ID used by external systems to identify the
	 * data feed to which the data related data import run. The
	 * dataFeedId is archived and exported to allow external
	 * systems to check which data has been imported in a Fews
	 * run. This can be used for example by external systems to
	 * check if all required data has been imported and that the
	 * Fews System can start.
	 *  
	 * 
	 * @return String
	 */
	public java.lang.String getDataFeedId()
	{
		return _dataFeedId;
	} //-- java.lang.String getDataFeedId() 

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return String
	 */
	public java.lang.String getDescription()
	{
		return _description;
	} //-- java.lang.String getDescription() 

	/**
	 * Returns the value of field
	 * 'disableImportOnMissingUnitConversion'. The field
	 * 'disableImportOnMissingUnitConversion' has the following
	 * description: If set to true, the import disables an external
	 * historical import when there is no unit conversion defined.
	 * 
	 * @return boolean
	 */
	public boolean getDisableImportOnMissingUnitConversion()
	{
		return this._disableImportOnMissingUnitConversion;
	} //-- boolean getDisableImportOnMissingUnitConversion() 

	/**
	 * Returns the value of field 'expiryTime'. The field
	 * 'expiryTime' has the following description: The time when
	 * data in diskStorage should be deleted. If both this field
	 * and the expiryDateTime field are given, data will be
	 * bypassed if either of themhas not yet expired.And with this
	 * expiryTime you can set the expiration dateTime by giving
	 * quantity and unit (Hour,Day,Month,Year).You can also use
	 * "Infinite". In that case there is no expiration time or
	 * period.
	 * 
	 * @return TimeSpanComplexType
	 */
	public TimeSpanComplexType getExpiryTime()
	{
		// Returns the held object itself, null when no expiry time was set.
		return _expiryTime;
	} //-- TimeSpanComplexType getExpiryTime() 

	/**
	 * Returns the value of field 'flagConversionsId'.
	 * 
	 * @return String
	 */
	public java.lang.String getFlagConversionsId()
	{
		return _flagConversionsId;
	} //-- java.lang.String getFlagConversionsId() 

	/**
	 * Returns the value of field 'geoDatum'. The field 'geoDatum'
	 * has the following description: Used to define the geographic
	 * datum used for geographic reference system.
	 * 
	 * @return String
	 */
	public java.lang.String getGeoDatum()
	{
		return _geoDatum;
	} //-- java.lang.String getGeoDatum() 

	/**
	 * Returns the value of field 'gridStartPoint'. The field
	 * 'gridStartPoint' has the following description: This can
	 * used as startPoint, endPoint or originPoint of a grid 
	 *                 orCell center  of the upper left corner 
	 * of a grid. In case of a gridOrientation angle other than 0,
	 * this means that the point does not 
	 *                 represent the most upper left point of 
	 *                 a rectangular grid. TOPLEFTCOORDINATE is
	 * the standard.
	 *                  
	 * 
	 * @return GridStartPointSimpleType
	 */
	public nl.ixvodex.fews.castor.types.GridStartPointSimpleType getGridStartPoint()
	{
		// Null until set; no TOPLEFTCOORDINATE default is applied in this class, so callers must
		// handle null.
		return _gridStartPoint;
	} //-- nl.ixvodex.fews.castor.types.GridStartPointSimpleType getGridStartPoint() 

	/**
	 * Returns the value of field 'idMapId'.
	 * 
	 * @return String
	 */
	public java.lang.String getIdMapId()
	{
		return _idMapId;
	} //-- java.lang.String getIdMapId() 

	/**
	 * Returns the value of field 'importTimeZone'.
	 * 
	 * @return TimeZoneComplexType
	 */
	public nl.ixvodex.fews.castor.TimeZoneComplexType getImportTimeZone()
	{
		return _importTimeZone;
	} //-- nl.ixvodex.fews.castor.TimeZoneComplexType getImportTimeZone() 

	/**
	 * Returns the value of field 'importTypeConfig'. The field
	 * 'importTypeConfig' has the following description: For
	 * optional use: Configuration that can be used for external
	 * selection of import routines. 
	 * 
	 * @return String
	 */
	public java.lang.String getImportTypeConfig()
	{
		return _importTypeConfig;
	} //-- java.lang.String getImportTypeConfig() 

	/**
	 * Method getMissingValue.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return float
	 */
	public float getMissingValue(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _missingValueList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return ((Float)_missingValueList.get(index)).floatValue();
	} //-- float getMissingValue(int) 

	/**
	 * Method getMissingValue.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return float
	 */
	public float[] getMissingValue()
	{
		int size = _missingValueList.size();
		// A new primitive array is built on every call, so callers can change it without touching
		// the stored list. An empty list gives a zero-length array, never null.
		float[] mArray = new float[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Float)_missingValueList.get(index)).floatValue();
		}
		return mArray;
	} //-- float[] getMissingValue() 

	/**
	 * Method getMissingValueCount.
	 * 
	 * @return int
	 */
	public int getMissingValueCount()
	{
		return _missingValueList.size();
	} //-- int getMissingValueCount() 

	/**
	 * Returns the value of field 'relativeViewPeriod'.
	 * 
	 * @return TimeSeriesSetRelativePeriodComplexType
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod()
	{
		// Returns the held object, null until setRelativeViewPeriod is called.
		return _relativeViewPeriod;
	} //-- nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() 

	/**
	 * Returns the value of field 'reportChangedValues'. The field
	 * 'reportChangedValues' has the following description:
	 * Default is false: only new values are copied to the
	 * database. If set to true all values are reported.
	 * 
	 * @return boolean
	 */
	public boolean getReportChangedValues()
	{
		return this._reportChangedValues;
	} //-- boolean getReportChangedValues() 

	/**
	 * Returns the value of field 'synchLevel'. The field
	 * 'synchLevel' has the following description: Maximum
	 * synchronisation level for this archive import.
	 * 
	 * 
	 * @return int
	 */
	public int getSynchLevel()
	{
		// Returns the initial 0 until setSynchLevel is called, and the last set level after
		// deleteSynchLevel. Use hasSynchLevel() to tell an explicit 0 from no level.
		return this._synchLevel;
	} //-- int getSynchLevel() 

	/**
	 * Method getTable.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return TableMetadataComplexType
	 */
	public TableMetadataComplexType getTable(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _tableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (TableMetadataComplexType) _tableList.get(index);
	} //-- TableMetadataComplexType getTable(int) 

	/**
	 * Method getTable.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return TableMetadataComplexType
	 */
	public TableMetadataComplexType[] getTable()
	{
		int size = _tableList.size();
		// The array is new but holds the same TableMetadataComplexType objects as the list, so
		// changing an element through it changes this configuration. Replacing an array slot does
		// not.
		TableMetadataComplexType[] mArray = new TableMetadataComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TableMetadataComplexType) _tableList.get(index);
		}
		return mArray;
	} //-- TableMetadataComplexType[] getTable() 

	/**
	 * Method getTableCount.
	 * 
	 * @return int
	 */
	public int getTableCount()
	{
		return _tableList.size();
	} //-- int getTableCount() 

	/**
	 * Returns the value of field
	 * 'timeSeriesImportGeneralComplexTypeChoice'.
	 * 
	 * @return
	 * TimeSeriesImportGeneralComplexTypeChoice
	 */
	public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice getTimeSeriesImportGeneralComplexTypeChoice()
	{
		// Returns the held object, null until its setter is called.
		return _timeSeriesImportGeneralComplexTypeChoice;
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice getTimeSeriesImportGeneralComplexTypeChoice() 

	/**
	 * Returns the value of field
	 * 'timeSeriesImportGeneralComplexTypeChoice2'.
	 * 
	 * @return
	 * TimeSeriesImportGeneralComplexTypeChoice2
	 */
	public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2 getTimeSeriesImportGeneralComplexTypeChoice2()
	{
		return _timeSeriesImportGeneralComplexTypeChoice2;
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2 getTimeSeriesImportGeneralComplexTypeChoice2() 

	/**
	 * Returns the value of field
	 * 'timeSeriesImportGeneralComplexTypeSequence'.
	 * 
	 * @return
	 * TimeSeriesImportGeneralComplexTypeSequence
	 */
	public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence getTimeSeriesImportGeneralComplexTypeSequence()
	{
		return _timeSeriesImportGeneralComplexTypeSequence;
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence getTimeSeriesImportGeneralComplexTypeSequence() 

	/**
	 * Method getTraceValue.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return float
	 */
	public float getTraceValue(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _traceValueList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return ((Float)_traceValueList.get(index)).floatValue();
	} //-- float getTraceValue(int) 

	/**
	 * Method getTraceValue.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return float
	 */
	public float[] getTraceValue()
	{
		int size = _traceValueList.size();
		// A fresh copy on each call; writing to it does not alter the trace values kept here.
		float[] mArray = new float[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = ((Float)_traceValueList.get(index)).floatValue();
		}
		return mArray;
	} //-- float[] getTraceValue() 

	/**
	 * Method getTraceValueCount.
	 * 
	 * @return int
	 */
	public int getTraceValueCount()
	{
		return _traceValueList.size();
	} //-- int getTraceValueCount() 

	/**
	 * Returns the value of field 'unitConversionsId'.
	 * 
	 * @return String
	 */
	public java.lang.String getUnitConversionsId()
	{
		return _unitConversionsId;
	} //-- java.lang.String getUnitConversionsId() 

	/**
	 * Returns the value of field 'validate'. The field 'validate'
	 * has the following description: If set to true, the import
	 * validates the imported timeseries using the Filters, (tab
	 * Validation Rules) and writes the results to the internal
	 * table. 
	 * 
	 * @return boolean
	 */
	public boolean getValidate()
	{
		// A fresh object returns false here, the Java default, with hasValidate() also false.
		return this._validate;
	} //-- boolean getValidate() 

	/**
	 * Method hasConvertDatum.
	 * 
	 * @return boolean
	 */
	public boolean hasConvertDatum()
	{
		return this._has_convertDatum;
	} //-- boolean hasConvertDatum() 

	/**
	 * Method hasDisableImportOnMissingUnitConversion.
	 * 
	 * @return boolean
	 */
	public boolean hasDisableImportOnMissingUnitConversion()
	{
		return this._has_disableImportOnMissingUnitConversion;
	} //-- boolean hasDisableImportOnMissingUnitConversion() 

	/**
	 * Method hasReportChangedValues.
	 * 
	 * @return boolean
	 */
	public boolean hasReportChangedValues()
	{
		return this._has_reportChangedValues;
	} //-- boolean hasReportChangedValues() 

	/**
	 * Method hasSynchLevel.
	 * 
	 * @return boolean
	 */
	public boolean hasSynchLevel()
	{
		return this._has_synchLevel;
	} //-- boolean hasSynchLevel() 

	/**
	 * Method hasValidate.
	 * 
	 * @return boolean
	 */
	public boolean hasValidate()
	{
		return this._has_validate;
	} //-- boolean hasValidate() 

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Any ValidationException is swallowed and only false comes back. Call validate()
			// directly to get the message of the rule that failed.
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor's Marshaller writes this object as XML to the writer. The declared
		// ValidationException means an object that fails its rules can be rejected instead of
		// written.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Same marshalling as the Writer form, but the XML is delivered as SAX events to the
		// handler.
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removeMissingValue.
	 * 
	 * @param vMissingValue
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMissingValue(float vMissingValue)
	{
		// ArrayList.remove(Object) compares with Float.equals, which matches on the bit pattern of
		// the float. Only the first equal entry is removed, a stored NaN is matched by a NaN
		// argument, and 0.0f does not remove a stored -0.0f. Returns false and leaves the list
		// untouched when nothing matches.
		boolean removed = _missingValueList.remove(new Float(vMissingValue));
		return removed;
	} //-- boolean removeMissingValue(float) 

	/**
	 * Method removeTable.
	 * 
	 * @param vTable
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTable(TableMetadataComplexType vTable)
	{
		// Matches with the element's equals method and removes only the first match. Because
		// addTable stores nulls, a null argument removes the first null entry.
		boolean removed = _tableList.remove(vTable);
		return removed;
	} //-- boolean removeTable(TableMetadataComplexType) 

	/**
	 * Method removeTraceValue.
	 * 
	 * @param vTraceValue
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTraceValue(float vTraceValue)
	{
		// Matching follows Float.equals, as in removeMissingValue: the first entry with the same
		// bit pattern goes, so NaN matches NaN, 0.0f and -0.0f are different, and a value stored
		// twice needs two calls.
		boolean removed = _traceValueList.remove(new Float(vTraceValue));
		return removed;
	} //-- boolean removeTraceValue(float) 

	/**
	 * Sets the value of field 'actionLogEventTypeId'. The field
	 * 'actionLogEventTypeId' has the following description: This
	 * ID was used to provide trace of origin of events. For
	 * archiving/regulation reasons it is stored in the abstract
	 * Fews table SuppliedData. This table is no longer
	 * implemented in Fews. The data is now archived in other
	 * tables (for example SessionParameters) or not archived
	 * anymore. In the EventTypes.xml we provide a event type for
	 * each concerning import module. One event type has been
	 * defined now for the HistoricalDataImport: event_id 0. If
	 * user wants individual event ID for each import, then user
	 * could define ActionLogEventType.xml and associate the
	 * eventtype_id to each Import module, become part of
	 * confidential information of the system owner.
	 * 
	 * @param actionLogEventTypeId the value of field
	 * 'actionLogEventTypeId'.
	 */
	public void setActionLogEventTypeId(java.lang.String actionLogEventTypeId)
	{
		// Stores the reference as given, null included. There is no presence flag for this field,
		// so null is how an absent value is represented.
		this._actionLogEventTypeId = actionLogEventTypeId;
	} //-- void setActionLogEventTypeId(java.lang.String) 

	/**
	 * Sets the value of field 'comment'. The field 'comment' has
	 * the following description: Can be used to describe this
	 * configuration (e.g. for user-helptext, or in ImportRun.xml).
	 * 
	 * @param comment the value of field 'comment'.
	 */
	public void setComment(CommentComplexType comment)
	{
		// The object is kept by reference, not copied; later changes to it show up in this
		// configuration.
		this._comment = comment;
	} //-- void setComment(CommentComplexType) 

	/**
	 * Sets the value of field 'convertDatum'. The field
	 * 'convertDatum' has the following description: Default is
	 * false: no datum conversion is done. If set to true the time
	 * series are converted to the GeoDatum of location defined in
	 * the Locations.xml.
	 * 
	 * @param convertDatum the value of field 'convertDatum'.
	 */
	public void setConvertDatum(boolean convertDatum)
	{
		this._convertDatum = convertDatum;
		// The flag is raised even when the value equals the default, so setConvertDatum(false)
		// makes hasConvertDatum() true while getConvertDatum() reads the same as before.
		this._has_convertDatum = true;
	} //-- void setConvertDatum(boolean) 

	/**
	 * Sets the value of field 'dataFeedId'. The field 'dataFeedId'
	 * has the following description: This ID relates to an ID
	 * used by external systems to identify the data feed to which
	 * the data related data import run. The dataFeedId is archived
	 * and exported to allow external systems to check which data
	 * has been imported in a Fews run. This can be used for
	 * example by external systems to check if all required data
	 * has been imported and that the Fews System can start.
	 *  
	 * 
	 * @param dataFeedId the value of field 'dataFeedId'.
	 */
	public void setDataFeedId(java.lang.String dataFeedId)
	{
		this._dataFeedId = dataFeedId;
	} //-- void setDataFeedId(java.lang.String) 

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(java.lang.String description)
	{
		this._description = description;
	} //-- void setDescription(java.lang.String) 

	/**
	 * Sets the value of field
	 * 'disableImportOnMissingUnitConversion'. The field
	 * 'disableImportOnMissingUnitConversion' has the following
	 * description: If set to true, the import disables an external
	 * historical import when there is no unit conversion defined.
	 * 
	 * @param disableImportOnMissingUnitConversion the value of
	 * field 'disableImportOnMissingUnitConversion'.
	 */
	public void setDisableImportOnMissingUnitConversion(boolean disableImportOnMissingUnitConversion)
	{
		this._disableImportOnMissingUnitConversion = disableImportOnMissingUnitConversion;
		// Raised for either value, so an explicit false is distinguishable from an absent element
		// only through hasDisableImportOnMissingUnitConversion().
		this._has_disableImportOnMissingUnitConversion = true;
	} //-- void setDisableImportOnMissingUnitConversion(boolean) 

	/**
	 * Sets the value of field 'expiryTime'. The field 'expiryTime'
	 * has the following description: The time when data in
	 * diskStorage should be deleted. If both this field and the
	 * expiryDateTime field are given, data will be bypassed if
	 * either of themhas not yet expired.And with this expiryTime
	 * you can set the expiration dateTime by giving quantity and
	 * unit (Hour,Day,Month,Year).You can also use "Infinite". In
	 * that case there is no expiration time or period.
	 * 
	 * @param expiryTime the value of field 'expiryTime'.
	 */
	public void setExpiryTime(TimeSpanComplexType expiryTime)
	{
		// Kept by reference, null included; null stands for no expiry time configured.
		this._expiryTime = expiryTime;
	} //-- void setExpiryTime(TimeSpanComplexType) 

	/**
	 * Sets the value of field 'flagConversionsId'.
	 * 
	 * @param flagConversionsId the value of field
	 * 'flagConversionsId'.
	 */
	public void setFlagConversionsId(java.lang.String flagConversionsId)
	{
		this._flagConversionsId = flagConversionsId;
	} //-- void setFlagConversionsId(java.lang.String) 

	/**
	 * Sets the value of field 'geoDatum'. The field 'geoDatum' has
	 * the following description: Used to define the geographic
	 * datum used for geographic reference system.
	 * 
	 * @param geoDatum the value of field 'geoDatum'.
	 */
	public void setGeoDatum(java.lang.String geoDatum)
	{
		this._geoDatum = geoDatum;
	} //-- void setGeoDatum(java.lang.String) 

	/**
	 * Sets the value of field 'gridStartPoint'. The field
	 * 'gridStartPoint' has the following description: This can
	 * used as startPoint, endPoint or originPoint of a grid 
	 *                 orCell center  of the upper left corner 
	 * of a grid. In case of a gridOrientation angle other than 0,
	 * this means that the point does not 
	 *                 represent the most upper left point of 
	 *                 a rectangular grid. TOPLEFTCOORDINATE is
	 * the standard.
	 *                  
	 * 
	 * @param gridStartPoint the value of field 'gridStartPoint'.
	 */
	public void setGridStartPoint(nl.ixvodex.fews.castor.types.GridStartPointSimpleType gridStartPoint)
	{
		this._gridStartPoint = gridStartPoint;
	} //-- void setGridStartPoint(nl.ixvodex.fews.castor.types.GridStartPointSimpleType) 

	/**
	 * Sets the value of field 'idMapId'.
	 * 
	 * @param idMapId the value of field 'idMapId'.
	 */
	public void setIdMapId(java.lang.String idMapId)
	{
		this._idMapId = idMapId;
	} //-- void setIdMapId(java.lang.String) 

	/**
	 * Sets the value of field 'importTimeZone'.
	 * 
	 * @param importTimeZone the value of field 'importTimeZone'.
	 */
	public void setImportTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType importTimeZone)
	{
		this._importTimeZone = importTimeZone;
	} //-- void setImportTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType) 

	/**
	 * Sets the value of field 'importTypeConfig'. The field
	 * 'importTypeConfig' has the following description: For
	 * optional use: Configuration that can be used for external
	 * selection of import routines. 
	 * 
	 * @param importTypeConfig the value of field
	 * 'importTypeConfig'.
	 */
	public void setImportTypeConfig(java.lang.String importTypeConfig)
	{
		this._importTypeConfig = importTypeConfig;
	} //-- void setImportTypeConfig(java.lang.String) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vMissingValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setMissingValue(int index, float vMissingValue)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _missingValueList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_missingValueList.set(index, new Float(vMissingValue));
	} //-- void setMissingValue(int, float) 

	/**
	 * Method setMissingValue.
	 * 
	 * @param missingValueArray
	 */
	public void setMissingValue(float[] missingValueArray)
	{
		//-- copy array
		_missingValueList.clear();
		// The list is cleared before the array is read, so a null array throws
		// NullPointerException here after the old values are already gone. An empty array leaves
		// the list empty.
		for (int i = 0; i < missingValueArray.length; i++) {
			_missingValueList.add(new Float(missingValueArray[i]));
		}
	} //-- void setMissingValue(float[]) 

	/**
	 * Sets the value of field 'relativeViewPeriod'.
	 * 
	 * @param relativeViewPeriod the value of field
	 * 'relativeViewPeriod'.
	 */
	public void setRelativeViewPeriod(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType relativeViewPeriod)
	{
		this._relativeViewPeriod = relativeViewPeriod;
	} //-- void setRelativeViewPeriod(nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType) 

	/**
	 * Sets the value of field 'reportChangedValues'. The field
	 * 'reportChangedValues' has the following description:
	 * Default is false: only new values are copied to the
	 * database. If set to true all values are reported.
	 * 
	 * @param reportChangedValues the value of field
	 * 'reportChangedValues'.
	 */
	public void setReportChangedValues(boolean reportChangedValues)
	{
		this._reportChangedValues = reportChangedValues;
		// Raised for either value; an explicit false and an absent element differ only in
		// hasReportChangedValues().
		this._has_reportChangedValues = true;
	} //-- void setReportChangedValues(boolean) 

	/**
	 * Sets the value of field 'synchLevel'. The field 'synchLevel'
	 * has the following description: Maximum synchronisation level
	 * for this archive import.
	 * 
	 * 
	 * @param synchLevel the value of field 'synchLevel'.
	 */
	public void setSynchLevel(int synchLevel)
	{
		this._synchLevel = synchLevel;
		// Raised for any int, 0 and negatives included; no range check is made here.
		this._has_synchLevel = true;
	} //-- void setSynchLevel(int) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTable
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTable(int index, TableMetadataComplexType vTable)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _tableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_tableList.set(index, vTable);
	} //-- void setTable(int, TableMetadataComplexType) 

	/**
	 * Method setTable.
	 * 
	 * @param tableArray
	 */
	public void setTable(TableMetadataComplexType[] tableArray)
	{
		//-- copy array
		_tableList.clear();
		// As with setMissingValue(float[]), a null array fails here after the clear. The list
		// takes the same element references as the array, nulls included, but not the array
		// itself.
		for (int i = 0; i < tableArray.length; i++) {
			_tableList.add(tableArray[i]);
		}
	} //-- void setTable(TableMetadataComplexType[]) 

	/**
	 * Sets the value of field
	 * 'timeSeriesImportGeneralComplexTypeChoice'.
	 * 
	 * @param timeSeriesImportGeneralComplexTypeChoice the value of
	 * field 'timeSeriesImportGeneralComplexTypeChoice'.
	 */
	public void setTimeSeriesImportGeneralComplexTypeChoice(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice timeSeriesImportGeneralComplexTypeChoice)
	{
		// Replaces the whole choice object; passing null removes it.
		this._timeSeriesImportGeneralComplexTypeChoice = timeSeriesImportGeneralComplexTypeChoice;
	} //-- void setTimeSeriesImportGeneralComplexTypeChoice(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice) 

	/**
	 * Sets the value of field
	 * 'timeSeriesImportGeneralComplexTypeChoice2'.
	 * 
	 * @param timeSeriesImportGeneralComplexTypeChoice2 the value
	 * of field 'timeSeriesImportGeneralComplexTypeChoice2'.
	 */
	public void setTimeSeriesImportGeneralComplexTypeChoice2(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2 timeSeriesImportGeneralComplexTypeChoice2)
	{
		// Replaces the whole second choice object; passing null removes it.
		this._timeSeriesImportGeneralComplexTypeChoice2 = timeSeriesImportGeneralComplexTypeChoice2;
	} //-- void setTimeSeriesImportGeneralComplexTypeChoice2(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2) 

	/**
	 * Sets the value of field
	 * 'timeSeriesImportGeneralComplexTypeSequence'.
	 * 
	 * @param timeSeriesImportGeneralComplexTypeSequence the value
	 * of field 'timeSeriesImportGeneralComplexTypeSequence'.
	 */
	public void setTimeSeriesImportGeneralComplexTypeSequence(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence timeSeriesImportGeneralComplexTypeSequence)
	{
		// Replaces the whole sequence object; passing null removes it.
		this._timeSeriesImportGeneralComplexTypeSequence = timeSeriesImportGeneralComplexTypeSequence;
	} //-- void setTimeSeriesImportGeneralComplexTypeSequence(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeSequence) 

	/**
	 * 
	 * 
	 * @param index
	 * @param vTraceValue
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setTraceValue(int index, float vTraceValue)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _traceValueList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_traceValueList.set(index, new Float(vTraceValue));
	} //-- void setTraceValue(int, float) 

	/**
	 * Method setTraceValue.
	 * 
	 * @param traceValueArray
	 */
	public void setTraceValue(float[] traceValueArray)
	{
		//-- copy array
		_traceValueList.clear();
		// A null array throws NullPointerException only after the trace values have been cleared.
		for (int i = 0; i < traceValueArray.length; i++) {
			_traceValueList.add(new Float(traceValueArray[i]));
		}
	} //-- void setTraceValue(float[]) 

	/**
	 * Sets the value of field 'unitConversionsId'.
	 * 
	 * @param unitConversionsId the value of field
	 * 'unitConversionsId'.
	 */
	public void setUnitConversionsId(java.lang.String unitConversionsId)
	{
		this._unitConversionsId = unitConversionsId;
	} //-- void setUnitConversionsId(java.lang.String) 

	/**
	 * Sets the value of field 'validate'. The field 'validate' has
	 * the following description: If set to true, the import
	 * validates the imported timeseries using the Filters, (tab
	 * Validation Rules) and writes the results to the internal
	 * table. 
	 * 
	 * @param validate the value of field 'validate'.
	 */
	public void setValidate(boolean validate)
	{
		this._validate = validate;
		// Raised for either value; setValidate(false) leaves getValidate() unchanged from a fresh
		// object but makes hasValidate() true.
		this._has_validate = true;
	} //-- void setValidate(boolean) 

	/**
	 * Method unmarshalTimeSeriesImportGeneralComplexType.
	 * 
	 * @param reader
	 * @return TimeSeriesImportGeneralComplexType
	 */
	public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType unmarshalTimeSeriesImportGeneralComplexType(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new object from the XML read from the reader. The cast holds because
		// this class is passed as the target. Malformed or non-matching input surfaces as
		// MarshalException or ValidationException.
		return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType unmarshalTimeSeriesImportGeneralComplexType(java.io.Reader) 

	/**
	 * Method validate.
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// A new Castor Validator checks this object and its content against the rules of its class
		// descriptor, and reports a violation as ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
