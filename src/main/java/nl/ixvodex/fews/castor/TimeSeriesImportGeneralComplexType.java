/*
 * Holds the general settings for a time-series import as a Castor-bound bean: strings, nested
 * complex types, four lists and primitive options, each option paired with a presence flag. For
 * each primitive option, setX stores the value and raises its _has_ flag, deleteX lowers only that
 * flag, and hasX reports it, so "explicitly set" can be told apart from a default. Repeating
 * values live in ArrayLists with add, get, set, remove, clear, count, enumerate and array-copy
 * accessors, and floats are boxed as Float. Castor's Marshaller, Unmarshaller and Validator turn
 * the object into XML, build it from XML and check it. Reads of dataFeedId and relativeViewPeriod
 * go through the fourth choice holder whenever that holder is present.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.GridStartPointSimpleType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * All state is private and reached only through accessors. Object fields start as null and every
 * _has_ flag starts as false, so a fresh instance reports no primitive option as present, whatever
 * that option's initial value is.
 */
public class TimeSeriesImportGeneralComplexType implements java.io.Serializable
{
	/**
	 * Read by getDataFeedId only while _timeSeriesImportGeneralComplexTypeChoice4 is null; once
	 * that holder is set, this field is bypassed.
	 */
	private java.lang.String _dataFeedId;
	/**
	 * Read by getRelativeViewPeriod only while _timeSeriesImportGeneralComplexTypeChoice4 is null,
	 * the same fallback rule as _dataFeedId.
	 */
	private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private String _description;
    /**
     * Choice holders are stored by reference exactly as passed to their setters. A null value
     * means that the choice is absent, and the getters return null in that case.
     */
    private TimeSeriesImportGeneralComplexTypeChoice _timeSeriesImportGeneralComplexTypeChoice;
    private TimeSeriesImportGeneralComplexTypeChoice2 _timeSeriesImportGeneralComplexTypeChoice2;
    private UserAndPassword _userAndPassword;
    private TimeSeriesImportGeneralComplexTypeChoice3 _timeSeriesImportGeneralComplexTypeChoice3;
    /**
     * Besides its own getter, this holder decides where getDataFeedId and getRelativeViewPeriod
     * read from, so setting it changes the results of those two methods.
     */
    private TimeSeriesImportGeneralComplexTypeChoice4 _timeSeriesImportGeneralComplexTypeChoice4;
    private TimeSpanComplexType _forecastMaxAge;
    /**
     * Created empty in the constructor. No method replaces the list object itself (setTable clears
     * and refills it), so the table accessors never meet a null list.
     */
    private java.util.ArrayList _tableList;
    /**
     * The value and its _has_ partner form a pair: the value alone cannot show whether it was set,
     * because false is also its initial value.
     */
    private boolean _validate;
    private boolean _has_validate;
    private TimeSeriesImportGeneralComplexTypeChoice5 _timeSeriesImportGeneralComplexTypeChoice5;
    private boolean _logWarningsForUnmappableTimeSeries;
    private boolean _has_logWarningsForUnmappableTimeSeries;
    private boolean _failOnUnmappableTimeSeries;
    private boolean _has_failOnUnmappableTimeSeries;
    private boolean _logWarningsForUnmappableLocations;
    private boolean _has_logWarningsForUnmappableLocations;
    private boolean _logWarningsForUnmappableParameters;
    private boolean _has_logWarningsForUnmappableParameters;
    private boolean _logWarningsForUnmappableQualifiers;
    private boolean _has_logWarningsForUnmappableQualifiers;
    private boolean _failOnUnmappableLocations;
    private boolean _has_failOnUnmappableLocations;
    /**
     * Starts at 0 with _has_maxLogWarnings false, so a reader must check hasMaxLogWarnings to tell
     * an explicit 0 from an unset value.
     */
    private int _maxLogWarnings;
    private boolean _has_maxLogWarnings;
    private boolean _logWarningsToSeparateFile;
    private boolean _has_logWarningsToSeparateFile;
    /**
     * The explicit false matches Java's default. The option still reports as unset until
     * setIgnoreFileNotFoundWarnings is called.
     */
    private boolean _ignoreFileNotFoundWarnings = false;
    private boolean _has_ignoreFileNotFoundWarnings;
    private java.lang.String _idMapId;
    private boolean _moduleInstanceAware = false;
    private boolean _has_moduleInstanceAware;
    private boolean _useStandardName = false;
    private boolean _has_useStandardName;
    private java.lang.String _maximumSnapDistance;
    private TimeSeriesImportGeneralComplexTypeChoice6 _timeSeriesImportGeneralComplexTypeChoice6;
    private java.lang.String _unitConversionsId;
    private boolean _disableImportOnMissingUnitConversion = false;
    private boolean _has_disableImportOnMissingUnitConversion;
    private java.lang.String _flagConversionsId;
    /**
     * Holds boxed Float objects. Every getter unboxes them with a cast, so only the add and set
     * methods here should fill this list.
     */
    private java.util.ArrayList _missingValueList;
    /**
     * Holds Strings as given. A null passed to addMissingValueText is stored as a null element and
     * later returned as null.
     */
    private java.util.ArrayList _missingValueTextList;
    private java.util.ArrayList _traceValueList;
    private TimeZoneComplexType _importTimeZone;
    private GridStartPointSimpleType _gridStartPoint;
    private java.lang.String _geoDatum;
    private java.lang.String _importTypeConfig;
    private TimeSeriesImportGeneralComplexTypeChoice7 _timeSeriesImportGeneralComplexTypeChoice7;
    private boolean _convertDatum = false;
    private boolean _has_convertDatum;
    private boolean _skipMissingValues;
    private boolean _has_skipMissingValues;
    private boolean _skipEmptyTextValues;
    private boolean _has_skipEmptyTextValues;
    private boolean _ignoreNonExistingLocationSets;
    private boolean _has_ignoreNonExistingLocationSets;
    private boolean _reportChangedValues = false;
    private boolean _has_reportChangedValues;
    private java.lang.String _actionLogEventTypeId;
    private CommentComplexType _comment;
    /**
     * Explicitly 0, like _skipFirstLinesCount below. Together with the false _has_ flag, this
     * means getSynchLevel answers 0 both when the option is unset and when it is set to 0.
     */
    private int _synchLevel = 0;
    private boolean _has_synchLevel;
    private CalendarTimeSpanComplexType _expiryTime;
    private RelativeTimeComplexType _relativeForecastTime;
    private int _skipFirstLinesCount = 0;
    private boolean _has_skipFirstLinesCount;
    private java.lang.String _gotoLineWhichStartsWith;
    private CommentIgnoreFilter _commentIgnoreFilter;
    /**
     * Defaults to true, unlike most boolean options here. getIgnoreEmptyComments returns true on a
     * fresh instance even though hasIgnoreEmptyComments is false.
     */
    private boolean _ignoreEmptyComments = true;
    private boolean _has_ignoreEmptyComments;
    private boolean _mergeWithExistingSampleData = false;
    private boolean _has_mergeWithExistingSampleData;
    /**
     * Also defaults to true, so getRejectCompleteSampleOnUnmappableId returns true before any
     * setter call.
     */
    private boolean _rejectCompleteSampleOnUnmappableId = true;
    private boolean _has_rejectCompleteSampleOnUnmappableId;
    private boolean _rejectCompleteSampleOnDuplicateValues = false;
    private boolean _has_rejectCompleteSampleOnDuplicateValues;
    private boolean _overwriteAnnotations = false;
    private boolean _has_overwriteAnnotations;
    private boolean _trimPeriodWhenLastImportedTimeStepAfterPeriod = false;
    private boolean _has_trimPeriodWhenLastImportedTimeStepAfterPeriod;
    private TimeSeriesImportGeneralComplexTypeSequence _timeSeriesImportGeneralComplexTypeSequence;
    private String _dateTimePattern;
    /**
     * Gives the charset a value from the enumeration type before the constructor runs. The
     * constructor then assigns the same value again through setCharset.
     */
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    // ----------------/
    // - Constructors -/
    // ----------------/

    public TimeSeriesImportGeneralComplexType()
    {
        // After the Object constructor, the four lists are created and the charset default is
        // applied again.
        super();
        this._tableList = new java.util.ArrayList();
        this._missingValueList = new java.util.ArrayList();
        this._missingValueTextList = new java.util.ArrayList();
        this._traceValueList = new java.util.ArrayList();
        // Going through the setter, and not the field, keeps every write of _charset on the one
        // path that setCharset defines.
        this.setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
    }

    // -----------/
    // - Methods -/
    // -----------/

    public void addMissingValue(float vMissingValue) throws java.lang.IndexOutOfBoundsException
    {
        // Boxes the primitive into a new Float and appends it. Duplicates are kept, so adding 1.5f
        // twice gives a count of 2.
        this._missingValueList.add(new Float(vMissingValue));
    }

    public void addMissingValue(int index, float vMissingValue) throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add accepts indices 0 through size, and later elements shift right. For
        // example, [1.0, 2.0] with add(1, 9.0) becomes [1.0, 9.0, 2.0]; index 3 on that
        // two-element list throws IndexOutOfBoundsException.
        this._missingValueList.add(index, new Float(vMissingValue));
    }

    public void addMissingValueText(java.lang.String vMissingValueText) throws java.lang.IndexOutOfBoundsException
    {
        // Appends without checks, so duplicates and null are both kept in order.
        this._missingValueTextList.add(vMissingValueText);
    }

    public void addMissingValueText(int index, java.lang.String vMissingValueText) throws java.lang.IndexOutOfBoundsException
    {
        // Same index rule as the float variant: 0 through size is accepted, and index equal to
        // size appends.
        this._missingValueTextList.add(index, vMissingValueText);
    }

    public void addTable(TableMetadataComplexType vTable) throws java.lang.IndexOutOfBoundsException
    {
        // Stores the reference, not a copy, so later changes to vTable appear through getTable.
        this._tableList.add(vTable);
    }

    public void addTable(int index, TableMetadataComplexType vTable) throws java.lang.IndexOutOfBoundsException
    {
        this._tableList.add(index, vTable);
    }

    public void addTraceValue(float vTraceValue) throws java.lang.IndexOutOfBoundsException
    {
        // Boxes and appends, like addMissingValue. The trace list is separate from the
        // missing-value list.
        this._traceValueList.add(new Float(vTraceValue));
    }

    public void addTraceValue(int index, float vTraceValue) throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the given position with the ArrayList.add index rule of 0 through size.
        this._traceValueList.add(index, new Float(vTraceValue));
    }

    public void clearMissingValue()
    {
        // Empties the list in place. The list object stays, so enumerations created earlier now
        // see a changed list.
        this._missingValueList.clear();
    }

    public void clearMissingValueText()
    {
        this._missingValueTextList.clear();
    }

    public void clearTable()
    {
        this._tableList.clear();
    }

    public void clearTraceValue()
    {
        this._traceValueList.clear();
    }

    public void deleteConvertDatum()
    {
        // Only the presence flag is lowered and _convertDatum keeps its last value. After
        // setConvertDatum(true) followed by deleteConvertDatum(), getConvertDatum() still returns
        // true while hasConvertDatum() returns false.
        this._has_convertDatum= false;
    }

    public void deleteDisableImportOnMissingUnitConversion()
    {
        this._has_disableImportOnMissingUnitConversion= false;
    }

    public void deleteFailOnUnmappableLocations()
    {
        this._has_failOnUnmappableLocations= false;
    }

    public void deleteFailOnUnmappableTimeSeries()
    {
        this._has_failOnUnmappableTimeSeries= false;
    }

    public void deleteIgnoreEmptyComments()
    {
        // Leaves _ignoreEmptyComments as it is. On an instance that was never set, the getter
        // keeps returning the true default after this call.
        this._has_ignoreEmptyComments= false;
    }

    public void deleteIgnoreFileNotFoundWarnings()
    {
        this._has_ignoreFileNotFoundWarnings= false;
    }

    public void deleteIgnoreNonExistingLocationSets()
    {
        this._has_ignoreNonExistingLocationSets= false;
    }

    public void deleteLogWarningsForUnmappableLocations()
    {
        this._has_logWarningsForUnmappableLocations= false;
    }

    public void deleteLogWarningsForUnmappableParameters()
    {
        this._has_logWarningsForUnmappableParameters= false;
    }

    public void deleteLogWarningsForUnmappableQualifiers()
    {
        this._has_logWarningsForUnmappableQualifiers= false;
    }

    public void deleteLogWarningsForUnmappableTimeSeries()
    {
        this._has_logWarningsForUnmappableTimeSeries= false;
    }

    public void deleteLogWarningsToSeparateFile()
    {
        this._has_logWarningsToSeparateFile= false;
    }

    public void deleteMaxLogWarnings()
    {
        // The stored count stays readable through getMaxLogWarnings. Only hasMaxLogWarnings
        // changes to false.
        this._has_maxLogWarnings= false;
    }

    public void deleteMergeWithExistingSampleData()
    {
        this._has_mergeWithExistingSampleData= false;
    }

    public void deleteModuleInstanceAware()
    {
        this._has_moduleInstanceAware= false;
    }

    public void deleteOverwriteAnnotations()
    {
        this._has_overwriteAnnotations= false;
    }

    public void deleteRejectCompleteSampleOnDuplicateValues()
    {
        this._has_rejectCompleteSampleOnDuplicateValues= false;
    }

    public void deleteRejectCompleteSampleOnUnmappableId()
    {
        this._has_rejectCompleteSampleOnUnmappableId= false;
    }

    public void deleteReportChangedValues()
    {
        this._has_reportChangedValues= false;
    }

    public void deleteSkipEmptyTextValues()
    {
        this._has_skipEmptyTextValues= false;
    }

    public void deleteSkipFirstLinesCount()
    {
        // Lowers only the flag. getSkipFirstLinesCount keeps returning whatever was last set, or
        // 0.
        this._has_skipFirstLinesCount= false;
    }

    public void deleteSkipMissingValues()
    {
        this._has_skipMissingValues= false;
    }

    public void deleteSynchLevel()
    {
        this._has_synchLevel= false;
    }

    public void deleteTrimPeriodWhenLastImportedTimeStepAfterPeriod()
    {
        this._has_trimPeriodWhenLastImportedTimeStepAfterPeriod= false;
    }

    public void deleteUseStandardName()
    {
        this._has_useStandardName= false;
    }

    public void deleteValidate()
    {
        // Clears the presence flag of the validate option. It does not affect the validate()
        // method, which always runs the Castor Validator.
        this._has_validate= false;
    }

    public java.util.Enumeration enumerateMissingValue()
    {
        // The enumeration wraps the list's own iterator, not a snapshot, so it reflects the live
        // contents of the list.
        return new org.exolab.castor.util.IteratorEnumeration(this._missingValueList.iterator());
    }

    public java.util.Enumeration enumerateMissingValueText()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._missingValueTextList.iterator());
    }

    public java.util.Enumeration enumerateTable()
    {
        // Yields the stored TableMetadataComplexType references in list order.
        return new org.exolab.castor.util.IteratorEnumeration(this._tableList.iterator());
    }

    public java.util.Enumeration enumerateTraceValue()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._traceValueList.iterator());
    }

    public java.lang.String getActionLogEventTypeId()
    {
        return this._actionLogEventTypeId;
    }

    public CharsetEnumStringType getCharset()
    {
        // Non-null after construction unless setCharset(null) was called, because the setter does
        // not check its argument.
        return this._charset;
    }

    public CommentComplexType getComment()
    {
        return this._comment;
    }

    public CommentIgnoreFilter getCommentIgnoreFilter()
    {
        return this._commentIgnoreFilter;
    }

    public boolean getConvertDatum()
    {
        // Returns the stored value whether or not the option was set. Use hasConvertDatum to learn
        // whether it was given explicitly.
        return this._convertDatum;
    }

    public String getDateTimePattern()
    {
        return this._dateTimePattern;
    }

    public java.lang.String getDescription()
    {
        return this._description;
    }

    public boolean getDisableImportOnMissingUnitConversion()
    {
        return this._disableImportOnMissingUnitConversion;
    }

    public CalendarTimeSpanComplexType getExpiryTime()
    {
        return this._expiryTime;
    }

    public boolean getFailOnUnmappableLocations()
    {
        return this._failOnUnmappableLocations;
    }

    public boolean getFailOnUnmappableTimeSeries()
    {
        return this._failOnUnmappableTimeSeries;
    }

    public java.lang.String getFlagConversionsId()
    {
        return this._flagConversionsId;
    }

    public TimeSpanComplexType getForecastMaxAge()
    {
        return this._forecastMaxAge;
    }

    public java.lang.String getGeoDatum()
    {
        return this._geoDatum;
    }

    public java.lang.String getGotoLineWhichStartsWith()
    {
        return this._gotoLineWhichStartsWith;
    }

    public GridStartPointSimpleType getGridStartPoint()
    {
        return this._gridStartPoint;
    }

    public java.lang.String getIdMapId()
    {
        return this._idMapId;
    }

    public boolean getIgnoreEmptyComments()
    {
        // Returns true on a fresh instance because of the field initializer, even though the
        // option reports as unset.
        return this._ignoreEmptyComments;
    }

    public boolean getIgnoreFileNotFoundWarnings()
    {
        return this._ignoreFileNotFoundWarnings;
    }

    public boolean getIgnoreNonExistingLocationSets()
    {
        return this._ignoreNonExistingLocationSets;
    }

    public TimeZoneComplexType getImportTimeZone()
    {
        return this._importTimeZone;
    }

    public java.lang.String getImportTypeConfig()
    {
        return this._importTypeConfig;
    }

    public boolean getLogWarningsForUnmappableLocations()
    {
        return this._logWarningsForUnmappableLocations;
    }

    public boolean getLogWarningsForUnmappableParameters()
    {
        return this._logWarningsForUnmappableParameters;
    }

    public boolean getLogWarningsForUnmappableQualifiers()
    {
        return this._logWarningsForUnmappableQualifiers;
    }

    public boolean getLogWarningsForUnmappableTimeSeries()
    {
        return this._logWarningsForUnmappableTimeSeries;
    }

    public boolean getLogWarningsToSeparateFile()
    {
        return this._logWarningsToSeparateFile;
    }

    public int getMaxLogWarnings()
    {
        // Returns 0 when the option was never set. Pair this with hasMaxLogWarnings before
        // treating 0 as a real limit.
        return this._maxLogWarnings;
    }

    public java.lang.String getMaximumSnapDistance()
    {
        return this._maximumSnapDistance;
    }

    public boolean getMergeWithExistingSampleData()
    {
        return this._mergeWithExistingSampleData;
    }

    public float getMissingValue(int index) throws java.lang.IndexOutOfBoundsException
    {
        // Any index outside 0..size-1 ends in IndexOutOfBoundsException, raised either by this
        // check or by ArrayList.get for an index equal to size.
        if ((index < 0) || (index > this._missingValueList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast and unboxing rely on the list holding only Float objects, which the add and set
        // methods of this class ensure.
        return ((Float) this._missingValueList.get(index)).floatValue();
    }

    public float[] getMissingValue()
    {
        // Builds a fresh primitive array of the current size. An empty list gives a zero-length
        // array, not null.
        int size = this._missingValueList.size();
        float[] mArray = new float[size];

        for (int index = 0; index < size; index++) {
            // Each element is unboxed into the new array, so writing to the returned array leaves
            // the list unchanged.
            mArray[index] = ((Float) this._missingValueList.get(index)).floatValue();
        }

        return mArray;
    }

    public int getMissingValueCount()
    {
        return this._missingValueList.size();
    }

    public java.lang.String getMissingValueText(int index) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._missingValueTextList.size())) {
            // Same bounds outcome as getMissingValue(int): a negative index or any index of size
            // or more raises IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        // May return null if a null text was added.
        return (java.lang.String) _missingValueTextList.get(index);
    }

    public java.lang.String[] getMissingValueText()
    {
        // place holder array
        int size = this._missingValueTextList.size();
        // The new array has exactly the list's length. The elements copied into it are the same
        // String references.
        java.lang.String[] mArray = new java.lang.String[size];

        // copy array into place
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._missingValueTextList.get(index);
        }

        return mArray;
    }

    public int getMissingValueTextCount()
    {
        return this._missingValueTextList.size();
    }

    public boolean getModuleInstanceAware()
    {
        return this._moduleInstanceAware;
    }

    public boolean getOverwriteAnnotations()
    {
        return this._overwriteAnnotations;
    }

    public boolean getRejectCompleteSampleOnDuplicateValues()
    {
        return this._rejectCompleteSampleOnDuplicateValues;
    }

    public boolean getRejectCompleteSampleOnUnmappableId()
    {
        // Returns true on a fresh instance because the field initializer sets it to true.
        return this._rejectCompleteSampleOnUnmappableId;
    }

    public RelativeTimeComplexType getRelativeForecastTime()
    {
        return this._relativeForecastTime;
    }

    public boolean getReportChangedValues()
    {
        return this._reportChangedValues;
    }

    public boolean getSkipEmptyTextValues()
    {
        return this._skipEmptyTextValues;
    }

    /**
     * Returns 0 when never set. No range check exists anywhere, so a negative value given to the
     * setter comes back unchanged.
     */
    public int getSkipFirstLinesCount()
    {
        return this._skipFirstLinesCount;
    }

    public boolean getSkipMissingValues()
    {
        return this._skipMissingValues;
    }

    public int getSynchLevel()
    {
        // Returns 0 when never set, the same as an explicit setSynchLevel(0). hasSynchLevel
        // separates the two cases.
        return this._synchLevel;
    }

    public TableMetadataComplexType getTable(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            // Negative indices fail here, and an index equal to the size fails inside
            // ArrayList.get, so both end in IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        // The cast relies on addTable and setTable storing only TableMetadataComplexType elements.
        return (TableMetadataComplexType) _tableList.get(index);
    }

    public TableMetadataComplexType[] getTable()
    {
        int size = this._tableList.size();
        // The new array is independent of the list, but it holds the same table objects, so
        // changing a table through it changes the stored one.
        TableMetadataComplexType[] mArray = new TableMetadataComplexType[size];

        for (int index = 0; index < size; index++) {
            // Copies references in list order, so index i of the array matches getTable(i).
            mArray[index] = (TableMetadataComplexType) this._tableList.get(index);
        }

        return mArray;
    }

    public int getTableCount()
    {
        return this._tableList.size();
    }

    public TimeSeriesImportGeneralComplexTypeChoice getTimeSeriesImportGeneralComplexTypeChoice()
    {
        // Returns the stored holder or null. Each choice getter returns the reference, not a copy.
        return this._timeSeriesImportGeneralComplexTypeChoice;
    }

    public TimeSeriesImportGeneralComplexTypeChoice2 getTimeSeriesImportGeneralComplexTypeChoice2()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice2;
    }

    public TimeSeriesImportGeneralComplexTypeChoice3 getTimeSeriesImportGeneralComplexTypeChoice3()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice3;
    }

    public TimeSeriesImportGeneralComplexTypeChoice4 getTimeSeriesImportGeneralComplexTypeChoice4()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice4;
    }

    public TimeSeriesImportGeneralComplexTypeChoice5 getTimeSeriesImportGeneralComplexTypeChoice5()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice5;
    }

    public TimeSeriesImportGeneralComplexTypeChoice6 getTimeSeriesImportGeneralComplexTypeChoice6()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice6;
    }

    public TimeSeriesImportGeneralComplexTypeChoice7 getTimeSeriesImportGeneralComplexTypeChoice7()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice7;
    }

    public TimeSeriesImportGeneralComplexTypeSequence getTimeSeriesImportGeneralComplexTypeSequence()
    {
        // The sequence holder follows the same pattern as the choice holders: stored by reference,
        // with null meaning absent.
        return this._timeSeriesImportGeneralComplexTypeSequence;
    }

    public float getTraceValue(int index) throws java.lang.IndexOutOfBoundsException
    {
        // Same rule as the other indexed getters: a negative index or any index of size or more
        // ends in IndexOutOfBoundsException.
        if ((index < 0) || (index > this._traceValueList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Unboxes the stored Float, so a value added as NaN comes back as NaN.
        return ((Float) this._traceValueList.get(index)).floatValue();
    }

    public float[] getTraceValue()
    {
        // Copies the boxed trace values into a new primitive array sized to the list, with no link
        // back to the list.
        int size = this._traceValueList.size();
        float[] mArray = new float[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = ((Float) this._traceValueList.get(index)).floatValue();
        }

        return mArray;
    }

    public int getTraceValueCount()
    {
        return this._traceValueList.size();
    }

    public boolean getTrimPeriodWhenLastImportedTimeStepAfterPeriod()
    {
        return this._trimPeriodWhenLastImportedTimeStepAfterPeriod;
    }

    public java.lang.String getUnitConversionsId()
    {
        return this._unitConversionsId;
    }

    public boolean getUseStandardName()
    {
        return this._useStandardName;
    }

    public UserAndPassword getUserAndPassword()
    {
        return this._userAndPassword;
    }

    public boolean getValidate()
    {
        return this._validate;
    }

    public boolean hasConvertDatum()
    {
        // True only after setConvertDatum and before any deleteConvertDatum. The constructor never
        // sets it.
        return this._has_convertDatum;
    }

    public boolean hasDisableImportOnMissingUnitConversion()
    {
        return this._has_disableImportOnMissingUnitConversion;
    }

    public boolean hasFailOnUnmappableLocations()
    {
        return this._has_failOnUnmappableLocations;
    }

    public boolean hasFailOnUnmappableTimeSeries()
    {
        return this._has_failOnUnmappableTimeSeries;
    }

    public boolean hasIgnoreEmptyComments()
    {
        // Reports whether ignoreEmptyComments was given explicitly. A true getter value alone does
        // not show this, because true is the default.
        return this._has_ignoreEmptyComments;
    }

    public boolean hasIgnoreFileNotFoundWarnings()
    {
        return this._has_ignoreFileNotFoundWarnings;
    }

    public boolean hasIgnoreNonExistingLocationSets()
    {
        return this._has_ignoreNonExistingLocationSets;
    }

    public boolean hasLogWarningsForUnmappableLocations()
    {
        return this._has_logWarningsForUnmappableLocations;
    }

    public boolean hasLogWarningsForUnmappableParameters()
    {
        return this._has_logWarningsForUnmappableParameters;
    }

    public boolean hasLogWarningsForUnmappableQualifiers()
    {
        return this._has_logWarningsForUnmappableQualifiers;
    }

    public boolean hasLogWarningsForUnmappableTimeSeries()
    {
        return this._has_logWarningsForUnmappableTimeSeries;
    }

    public boolean hasLogWarningsToSeparateFile()
    {
        return this._has_logWarningsToSeparateFile;
    }

    public boolean hasMaxLogWarnings()
    {
        // The only way to tell an explicit setMaxLogWarnings(0) from no setting at all.
        return this._has_maxLogWarnings;
    }

    public boolean hasMergeWithExistingSampleData()
    {
        return this._has_mergeWithExistingSampleData;
    }

    public boolean hasModuleInstanceAware()
    {
        return this._has_moduleInstanceAware;
    }

    public boolean hasOverwriteAnnotations()
    {
        return this._has_overwriteAnnotations;
    }

    public boolean hasRejectCompleteSampleOnDuplicateValues()
    {
        return this._has_rejectCompleteSampleOnDuplicateValues;
    }

    public boolean hasRejectCompleteSampleOnUnmappableId()
    {
        return this._has_rejectCompleteSampleOnUnmappableId;
    }

    public boolean hasReportChangedValues()
    {
        return this._has_reportChangedValues;
    }

    public boolean hasSkipEmptyTextValues()
    {
        return this._has_skipEmptyTextValues;
    }

    public boolean hasSkipFirstLinesCount()
    {
        return this._has_skipFirstLinesCount;
    }

    public boolean hasSkipMissingValues()
    {
        return this._has_skipMissingValues;
    }

    public boolean hasSynchLevel()
    {
        return this._has_synchLevel;
    }

    public boolean hasTrimPeriodWhenLastImportedTimeStepAfterPeriod()
    {
        return this._has_trimPeriodWhenLastImportedTimeStepAfterPeriod;
    }

    public boolean hasUseStandardName()
    {
        return this._has_useStandardName;
    }

    public boolean hasValidate()
    {
        return this._has_validate;
    }

    public boolean isValid()
    {
        try {
            // Runs the full Castor validation and turns its ValidationException into a boolean
            // result.
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException is caught. Any other exception thrown during validation
            // still propagates to the caller.
            return false;
        }

        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Delegates to Castor's static Marshaller, which writes this object as XML to the writer.
        // The declared ValidationException is passed straight to the caller.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same marshalling path, but the output goes to a SAX ContentHandler as events instead of
        // to a character stream.
        Marshaller.marshal(this, handler);
    }

    public boolean removeMissingValue(float vMissingValue)
    {
        // ArrayList.remove(Object) uses Float.equals, which compares bit patterns: NaN matches a
        // stored NaN, and 0.0f does not match a stored -0.0f. Only the first match is removed, and
        // the return value reports whether one was found.
        return this._missingValueList.remove(new Float(vMissingValue));
    }

    public boolean removeMissingValueText(java.lang.String vMissingValueText)
    {
        // Removes the first String equal to the argument. Passing null removes the first null
        // element, if there is one.
        return this._missingValueTextList.remove(vMissingValueText);
    }

    public boolean removeTable(TableMetadataComplexType vTable)
    {
        // Uses the element's equals and removes at most the first match. It returns false when
        // nothing matches.
        return this._tableList.remove(vTable);
    }

    public boolean removeTraceValue(float vTraceValue)
    {
        // Same Float.equals matching as removeMissingValue, applied to the trace list, removing at
        // most one element.
        return this._traceValueList.remove(new Float(vTraceValue));
    }

    public void setActionLogEventTypeId(java.lang.String actionLogEventTypeId)
    {
        this._actionLogEventTypeId = actionLogEventTypeId;
    }

    public void setCharset(CharsetEnumStringType charset)
    {
        // No null check, so setCharset(null) clears the default that the constructor applied.
        this._charset = charset;
    }

    public void setComment(CommentComplexType comment)
    {
        this._comment = comment;
    }

    public void setCommentIgnoreFilter(CommentIgnoreFilter commentIgnoreFilter)
    {
        this._commentIgnoreFilter = commentIgnoreFilter;
    }

    public void setConvertDatum(boolean convertDatum)
    {
        // Stores the value first and then marks it present. setConvertDatum(false) therefore still
        // makes hasConvertDatum() true.
        this._convertDatum = convertDatum;
        this._has_convertDatum = true;
    }

    public void setDateTimePattern(String dateTimePattern)
    {
        this._dateTimePattern = dateTimePattern;
    }

    public void setDescription(java.lang.String description)
    {
        this._description = description;
    }

    public void setDisableImportOnMissingUnitConversion(boolean disableImportOnMissingUnitConversion)
    {
        this._disableImportOnMissingUnitConversion = disableImportOnMissingUnitConversion;
        this._has_disableImportOnMissingUnitConversion = true;
    }

    public void setExpiryTime(CalendarTimeSpanComplexType expiryTime)
    {
        this._expiryTime = expiryTime;
    }

    public void setFailOnUnmappableLocations(boolean failOnUnmappableLocations)
    {
        this._failOnUnmappableLocations = failOnUnmappableLocations;
        this._has_failOnUnmappableLocations = true;
    }

    public void setFailOnUnmappableTimeSeries(boolean failOnUnmappableTimeSeries)
    {
        this._failOnUnmappableTimeSeries = failOnUnmappableTimeSeries;
        this._has_failOnUnmappableTimeSeries = true;
    }

    public void setFlagConversionsId(java.lang.String flagConversionsId)
    {
        this._flagConversionsId = flagConversionsId;
    }

    public void setForecastMaxAge(TimeSpanComplexType forecastMaxAge)
    {
        this._forecastMaxAge = forecastMaxAge;
    }

    public void setGeoDatum(java.lang.String geoDatum)
    {
        this._geoDatum = geoDatum;
    }

    public void setGotoLineWhichStartsWith(java.lang.String gotoLineWhichStartsWith)
    {
        this._gotoLineWhichStartsWith = gotoLineWhichStartsWith;
    }

    public void setGridStartPoint(GridStartPointSimpleType gridStartPoint)
    {
        this._gridStartPoint = gridStartPoint;
    }

    public void setIdMapId(java.lang.String idMapId)
    {
        this._idMapId = idMapId;
    }

    public void setIgnoreEmptyComments(boolean ignoreEmptyComments)
    {
        // Even setting the default value true marks the option as present, so presence follows
        // setter calls, not differences from the default.
        this._ignoreEmptyComments = ignoreEmptyComments;
        this._has_ignoreEmptyComments = true;
    }

    public void setIgnoreFileNotFoundWarnings(boolean ignoreFileNotFoundWarnings)
    {
        this._ignoreFileNotFoundWarnings = ignoreFileNotFoundWarnings;
        this._has_ignoreFileNotFoundWarnings = true;
    }

    public void setIgnoreNonExistingLocationSets(boolean ignoreNonExistingLocationSets)
    {
        this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
        this._has_ignoreNonExistingLocationSets = true;
    }

    public void setImportTimeZone(TimeZoneComplexType importTimeZone)
    {
        this._importTimeZone = importTimeZone;
    }

    public void setImportTypeConfig(java.lang.String importTypeConfig)
    {
        this._importTypeConfig = importTypeConfig;
    }

    public void setLogWarningsForUnmappableLocations(boolean logWarningsForUnmappableLocations)
    {
        this._logWarningsForUnmappableLocations = logWarningsForUnmappableLocations;
        this._has_logWarningsForUnmappableLocations = true;
    }

    public void setLogWarningsForUnmappableParameters(boolean logWarningsForUnmappableParameters)
    {
        this._logWarningsForUnmappableParameters = logWarningsForUnmappableParameters;
        this._has_logWarningsForUnmappableParameters = true;
    }

    public void setLogWarningsForUnmappableQualifiers(boolean logWarningsForUnmappableQualifiers)
    {
        this._logWarningsForUnmappableQualifiers = logWarningsForUnmappableQualifiers;
        this._has_logWarningsForUnmappableQualifiers = true;
    }

    public void setLogWarningsForUnmappableTimeSeries(boolean logWarningsForUnmappableTimeSeries)
    {
        this._logWarningsForUnmappableTimeSeries = logWarningsForUnmappableTimeSeries;
        this._has_logWarningsForUnmappableTimeSeries = true;
    }

    public void setLogWarningsToSeparateFile(boolean logWarningsToSeparateFile)
    {
        this._logWarningsToSeparateFile = logWarningsToSeparateFile;
        this._has_logWarningsToSeparateFile = true;
    }

    public void setMaxLogWarnings(int maxLogWarnings)
    {
        // Accepts any int, negative ones included, and marks the option as present.
        this._maxLogWarnings = maxLogWarnings;
        this._has_maxLogWarnings = true;
    }

    public void setMaximumSnapDistance(java.lang.String maximumSnapDistance)
    {
        this._maximumSnapDistance = maximumSnapDistance;
    }

    public void setMergeWithExistingSampleData(boolean mergeWithExistingSampleData)
    {
        this._mergeWithExistingSampleData = mergeWithExistingSampleData;
        this._has_mergeWithExistingSampleData = true;
    }

    public void setMissingValue(int index, float vMissingValue) throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._missingValueList.size())) {
            // A negative index or an index beyond the size is rejected here, and ArrayList.set
            // rejects an index equal to the size, so only 0..size-1 can be replaced.
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, and the list size stays the same.
        this._missingValueList.set(index, new Float(vMissingValue));
    }

    public void setMissingValue(float[] vMissingValueArray)
    {
        //-- copy array
        _missingValueList.clear();

        // The list is cleared before the array's length is read, so a null argument leaves the
        // list empty and then throws NullPointerException. A zero-length array simply empties the
        // list.
        for (int i = 0; i < vMissingValueArray.length; i++) {
            this._missingValueList.add(new Float(vMissingValueArray[i]));
        }
    }

    public void setMissingValueText(int index, java.lang.String vMissingValueText)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._missingValueTextList.size())) {
            // Same accepted range as the float setter: only existing positions 0..size-1 get past
            // the check and ArrayList.set together.
            throw new IndexOutOfBoundsException();
        }

        // Overwrites the text at that position. A null text is accepted.
        this._missingValueTextList.set(index, vMissingValueText);
    }

    public void setMissingValueText(java.lang.String[] vMissingValueTextArray)
    {
        //-- copy array
        _missingValueTextList.clear();

        // Copies element by element in array order. Later changes to the caller's array do not
        // reach the list.
        for (int i = 0; i < vMissingValueTextArray.length; i++) {
            this._missingValueTextList.add(vMissingValueTextArray[i]);
        }
    }

    public void setModuleInstanceAware(boolean moduleInstanceAware)
    {
        this._moduleInstanceAware = moduleInstanceAware;
        this._has_moduleInstanceAware = true;
    }

    public void setOverwriteAnnotations(boolean overwriteAnnotations)
    {
        this._overwriteAnnotations = overwriteAnnotations;
        this._has_overwriteAnnotations = true;
    }

    public void setRejectCompleteSampleOnDuplicateValues(boolean rejectCompleteSampleOnDuplicateValues)
    {
        this._rejectCompleteSampleOnDuplicateValues = rejectCompleteSampleOnDuplicateValues;
        this._has_rejectCompleteSampleOnDuplicateValues = true;
    }

    public void setRejectCompleteSampleOnUnmappableId(boolean rejectCompleteSampleOnUnmappableId)
    {
        this._rejectCompleteSampleOnUnmappableId = rejectCompleteSampleOnUnmappableId;
        this._has_rejectCompleteSampleOnUnmappableId = true;
    }

    public void setRelativeForecastTime(RelativeTimeComplexType relativeForecastTime)
    {
        this._relativeForecastTime = relativeForecastTime;
    }

    public void setReportChangedValues(boolean reportChangedValues)
    {
        this._reportChangedValues = reportChangedValues;
        this._has_reportChangedValues = true;
    }

    public void setSkipEmptyTextValues(boolean skipEmptyTextValues)
    {
        this._skipEmptyTextValues = skipEmptyTextValues;
        this._has_skipEmptyTextValues = true;
    }

    public void setSkipFirstLinesCount(int skipFirstLinesCount)
    {
        // Any int is stored as given. A negative count is not rejected here.
        this._skipFirstLinesCount = skipFirstLinesCount;
        this._has_skipFirstLinesCount = true;
    }

    public void setSkipMissingValues(boolean skipMissingValues)
    {
        this._skipMissingValues = skipMissingValues;
        this._has_skipMissingValues = true;
    }

    public void setSynchLevel(int synchLevel)
    {
        // Any int is accepted. Setting 0 differs from the default only through hasSynchLevel.
        this._synchLevel = synchLevel;
        this._has_synchLevel = true;
    }

    public void setTable(int index, TableMetadataComplexType vTable)
            throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            // Indices from 0 to size-1 succeed; anything else ends in IndexOutOfBoundsException
            // from this check or from ArrayList.set.
            throw new IndexOutOfBoundsException();
        }
        // Puts the new reference at that position. The replaced table is dropped from the list.
        this._tableList.set(index, vTable);
    }

    public void setTable(TableMetadataComplexType[] vTableArray)
    {
        //-- copy array
        _tableList.clear();

        // Null entries in the array are added as null elements. A null array leaves the list empty
        // and then throws NullPointerException.
        for (int i = 0; i < vTableArray.length; i++) {
            this._tableList.add(vTableArray[i]);
        }
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice(TimeSeriesImportGeneralComplexTypeChoice timeSeriesImportGeneralComplexTypeChoice)
    {
        // Replaces the previous holder completely. Passing null makes this choice absent again.
        this._timeSeriesImportGeneralComplexTypeChoice = timeSeriesImportGeneralComplexTypeChoice;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice2(TimeSeriesImportGeneralComplexTypeChoice2 timeSeriesImportGeneralComplexTypeChoice2)
    {
        this._timeSeriesImportGeneralComplexTypeChoice2 = timeSeriesImportGeneralComplexTypeChoice2;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice3(TimeSeriesImportGeneralComplexTypeChoice3 timeSeriesImportGeneralComplexTypeChoice3)
    {
        this._timeSeriesImportGeneralComplexTypeChoice3 = timeSeriesImportGeneralComplexTypeChoice3;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice4(TimeSeriesImportGeneralComplexTypeChoice4 timeSeriesImportGeneralComplexTypeChoice4)
    {
        // Setting a non-null holder makes getDataFeedId and getRelativeViewPeriod read from it.
        // Setting null returns both getters to the local fields.
        this._timeSeriesImportGeneralComplexTypeChoice4 = timeSeriesImportGeneralComplexTypeChoice4;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice5(TimeSeriesImportGeneralComplexTypeChoice5 timeSeriesImportGeneralComplexTypeChoice5)
    {
        this._timeSeriesImportGeneralComplexTypeChoice5 = timeSeriesImportGeneralComplexTypeChoice5;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice6(TimeSeriesImportGeneralComplexTypeChoice6 timeSeriesImportGeneralComplexTypeChoice6)
    {
        this._timeSeriesImportGeneralComplexTypeChoice6 = timeSeriesImportGeneralComplexTypeChoice6;
    }

    public void setTimeSeriesImportGeneralComplexTypeChoice7(TimeSeriesImportGeneralComplexTypeChoice7 timeSeriesImportGeneralComplexTypeChoice7)
    {
        this._timeSeriesImportGeneralComplexTypeChoice7 = timeSeriesImportGeneralComplexTypeChoice7;
    }

    public void setTimeSeriesImportGeneralComplexTypeSequence(TimeSeriesImportGeneralComplexTypeSequence timeSeriesImportGeneralComplexTypeSequence)
    {
        this._timeSeriesImportGeneralComplexTypeSequence = timeSeriesImportGeneralComplexTypeSequence;
    }

    public void setTraceValue(int index, float vTraceValue) throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._traceValueList.size())) {
            // Only existing positions can be replaced: a negative index or any index of size or
            // more ends in IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }
        // Boxes the new value and overwrites the element, so the list length does not change.
        this._traceValueList.set(index, new Float(vTraceValue));
    }

    public void setTraceValue(float[] vTraceValueArray)
    {
        //-- copy array
        _traceValueList.clear();

        // Replaces the whole trace list with the array contents in order. A null array leaves the
        // list empty before NullPointerException is thrown.
        for (int i = 0; i < vTraceValueArray.length; i++) {
            this._traceValueList.add(new Float(vTraceValueArray[i]));
        }
    }

    public void setTrimPeriodWhenLastImportedTimeStepAfterPeriod(boolean trimPeriodWhenLastImportedTimeStepAfterPeriod)
    {
        this._trimPeriodWhenLastImportedTimeStepAfterPeriod = trimPeriodWhenLastImportedTimeStepAfterPeriod;
        this._has_trimPeriodWhenLastImportedTimeStepAfterPeriod = true;
    }

    public void setUnitConversionsId(java.lang.String unitConversionsId)
    {
        this._unitConversionsId = unitConversionsId;
    }

    public void setUseStandardName(boolean useStandardName)
    {
        this._useStandardName = useStandardName;
        this._has_useStandardName = true;
    }

    public void setUserAndPassword(UserAndPassword userAndPassword)
    {
        this._userAndPassword = userAndPassword;
    }

    public void setValidate(boolean validate)
    {
        // Both the value and the presence flag are written. This is the only place besides
        // deleteValidate that changes _has_validate.
        this._validate = validate;
        this._has_validate = true;
    }

    public static TimeSeriesImportGeneralComplexType unmarshalTimeSeriesImportGeneralComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the instance for the given class from the reader, and the result is cast
        // back to this type. Parse and binding errors surface as MarshalException, and constraint
        // failures as ValidationException.
        return (TimeSeriesImportGeneralComplexType) Unmarshaller.unmarshal(TimeSeriesImportGeneralComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on each call, so no validation state is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException on the first failed check. isValid relies on this to return
        // false.
        validator.validate(this);
    }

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
		// When choice4 is present, its dataFeedId is returned even if it is null there and
		// _dataFeedId holds a value. For example, with choice4 set to a holder whose dataFeedId is
		// "A", the result is "A" whatever _dataFeedId contains.
		return _timeSeriesImportGeneralComplexTypeChoice4 == null ? _dataFeedId : _timeSeriesImportGeneralComplexTypeChoice4.getDataFeedId();
	}

	/**
	 * Returns the value of field 'relativeViewPeriod'.
	 * 
	 * @return TimeSeriesSetRelativePeriodComplexType
	 */
	public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod()
	{
		// Castor puts relativeViewPeriod in its choice with dataFeedId; null without that choice.
		return _timeSeriesImportGeneralComplexTypeChoice4 == null ? _relativeViewPeriod : _timeSeriesImportGeneralComplexTypeChoice4.getRelativeViewPeriod();
	}

}
