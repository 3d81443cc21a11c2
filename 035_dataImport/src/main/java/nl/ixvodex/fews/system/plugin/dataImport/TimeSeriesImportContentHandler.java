/*
 * Buffers time series values from an import parser and writes them to the FEWS data store through
 * a TimeSeriesView. A parser picks a column with setColumn or a header with setHeader, sets time
 * and flag, then calls putValue. Each header is resolved through the id map and time series sets
 * to a FEWS header and an array, and each value is snapped to the array's time step, cleaned of
 * missing and trace codes, converted and stored. Arrays are written when their column gets a new
 * header or on flush, which resets all columns. Arrays of registered parameters stay in a cache
 * that close post-processes for getCachedTimeSeriesArrays.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.ParameterEnsemble;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocation;
import nl.ixvodex.fews.system.data.timeseries.ParameterLocationEnsemble;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * The TimeSeriesImportContentHandler is an intermediate layer between an import
 * parser and the FEWS data store. It collects data values passed on by the
 * parser until a new header is found or until the content handler is flushed.
 */
public class TimeSeriesImportContentHandler implements TimeSeriesContentHandler {
    private static final Logger log = Logger.getLogger(TimeSeriesImportContentHandler.class);
    private static final boolean debugMe = false;

    /**
     * Flag stored with missing values when no flag conversions are set; setFlagConversions can
     * replace it in missingFlag, but a null coverage in putValue(Coverage) is always stored with
     * this constant.
     */
    public static final byte DEFAULT_FLAG_MISSING = 9;
    public static final int INTFLAG_UNUSED = Integer.MIN_VALUE;
    /**
     * Marks a flag that TimeSeriesArray.isValidFlag rejects; scalars with this flag are stored
     * through putOriginal and coverages with flag 0.
     */
    private static final byte FLAG_UNKNOWN = Byte.MIN_VALUE;
    /**
     * Returned by getCurrentTimeTolerance when the map has no entry, so an absent tolerance can be
     * told apart from a configured tolerance of zero.
     */
    private static final long TOLERANCE_UNDEFINED = Long.MIN_VALUE;
    /**
     * Largest number of steps allowed between two consecutive snapped times in
     * mapArrayUsingTimeTolerance; a larger gap rejects the whole array.
     */
    private static final int MAX_NUM_TIMESTEPS = 100000;
    /**
     * Initial length of every per-column array; setColumn(int) grows them for higher indexes and
     * clear allocates them at this length again.
     */
    private static final int DEFAULT_NUMBER_OF_COLUMNS = 800;

    /**
     * Supplies empty arrays and FEWS headers, receives every write, and holds the write sample id
     * that setSampleId switches.
     */
    private final TimeSeriesView timeSeriesView;
    private TimeSeriesSets timeSeriesSets;
    /**
     * When true, values of parameters whose group has a datum get the location height subtracted.
     */
    private boolean convertDatum = false;
    private IdMap idMap = null;
    private UnitConversions unitConversions = null;
    private FlagConversions flagConversions = null;
    /**
     * Keyed by ParameterLocation.key(); each value is a Long tolerance in the same time unit as
     * setTime.
     */
    private Map timeToleranceMap = null;
    /**
     * Maps a Parameter to a unit, read with toString, that replaces the parser's unit when the
     * unit conversion is chosen.
     */
    private Map unitsMap = null;
    /**
     * Keyed by ParameterLocation; each value is a RelativePeriod whose negative relative start
     * time shifts the forecast time.
     */
    private Map startTimeShiftMap = null;
    /**
     * Period.ANY_TIME is compared by identity in isTimeWanted, so only that instance accepts every
     * time.
     */
    private Period wantedPeriod = Period.ANY_TIME;

    private TimeZone defaultTimeZone = DateUtils.GMT;
    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;
    private byte missingFlag = DEFAULT_FLAG_MISSING;
    /**
     * Exact codes that become NaN; NaN itself is never added.
     */
    private float[] missingValues = FloatArrayUtils.EMPTY_ARRAY;
    /**
     * Inclusive ranges kept parallel: entry i covers minMissingValues[i] to maxMissingValues[i].
     */
    private float[] minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
    private float[] maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;
    /**
     * Exact trace codes; matching values are stored as 0.
     */
    private float[] traceValues = FloatArrayUtils.EMPTY_ARRAY;
    /**
     * Inclusive trace ranges, parallel with maxTraceValues like the missing ranges.
     */
    private float[] minTraceValues = FloatArrayUtils.EMPTY_ARRAY;
    private float[] maxTraceValues = FloatArrayUtils.EMPTY_ARRAY;

    /**
     * Per-column state, all indexed by column number and kept parallel: initializeNewCurrent
     * writes the slot of currentColumn and setColumn(int) reads it back into the current fields.
     */
    private TimeSeriesHeader[] columnHeaders = new TimeSeriesHeader[DEFAULT_NUMBER_OF_COLUMNS];
    private TimeSeriesArray[] columnArrays = new TimeSeriesArray[DEFAULT_NUMBER_OF_COLUMNS];
    private UnitConversion[] columnUnitConversions = new UnitConversion[DEFAULT_NUMBER_OF_COLUMNS];
    private FewsTimeSeriesHeader[] columnToleranceHeaders = new FewsTimeSeriesHeader[DEFAULT_NUMBER_OF_COLUMNS];
    /**
     * 0 after a header is set, -1 once a value was offered whose time was rejected before any was
     * stored, 1 once a value was stored; columns left empty with -1 are logged as a probable time
     * step problem.
     */
    private int[] columnHeaderHasAnyValues = new int[DEFAULT_NUMBER_OF_COLUMNS];
    private String[] columnUnits = new String[DEFAULT_NUMBER_OF_COLUMNS];
    private long[] columnTimeTolerance = new long[DEFAULT_NUMBER_OF_COLUMNS];
    private double[] columnLocationHeights = new double[DEFAULT_NUMBER_OF_COLUMNS];
    private boolean[] columnConvertDatum = new boolean[DEFAULT_NUMBER_OF_COLUMNS];
    private TimeSeriesType[] columnTimeSeriesTypes = new TimeSeriesType[DEFAULT_NUMBER_OF_COLUMNS];

    /**
     * State of the selected column; currentTime is Long.MIN_VALUE until setTime is called, and
     * every put method that needs a time throws while it is unset.
     */
    private int currentColumn = 0;
    private long currentTime = Long.MIN_VALUE;
    private long currentTimeTolerance = 0l;
    private double currentLocationHeight = 0;
    private TimeSeriesType currentTimeSeriesType = null;
    private boolean currentConvertDatum = false;
    private int currentIntFlag = 0;
    private String currentStringFlag = null;
    private byte currentFlag = 0;
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private TimeSeriesHeader currentHeader = null;
    private TimeSeriesArray currentArray = null;
    /**
     * Set only for scalar arrays, while currentObjectArray is set only for coverage arrays, so
     * each put method can tell which kind of series it may fill.
     */
    private TimeSeriesArray currentFloatArray = null;
    private TimeSeriesArray currentObjectArray = null;
    private UnitConversion currentUnitConversion = null;

    /**
     * Parameter ids whose arrays go to the cache instead of being written to the store.
     */
    private Set cachedParametersIds = new HashSet();
    /**
     * Maps CachedTimeSeriesKey to CachedTimeSeriesArray; it survives flush and clear and is turned
     * into the post-processed arrays by close.
     */
    private Map cachedTimeSeriesArrays = new HashMap();
    /**
     * Stays empty until close builds the post-processed arrays.
     */
    private TimeSeriesArrays postProcessedCachedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

    /**
     * Per parameter, the last ensemble member index handed out by incrementEnsembleIndex; clear
     * empties it.
     */
    private Map<Parameter, Integer> parameterEnsembleIndexMap;
    /**
     * Used as a set of "location-parameter" strings for debug logging; keys equal values.
     */
    private HashMap importedLocPar = new HashMap();
    private HashMap importedCachedLocPar = new HashMap();
    /**
     * Distinct invalid flag texts seen since the last flush; flush logs and empties it.
     */
    private HashMap invalidFlags = new HashMap();
    /**
     * Filled by the first call to getWantedHeaders and returned unchanged afterwards.
     */
    private TimeSeriesHeader[] wantedHeaders = null;
    private DateFormat debugDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String lastfile = null;
    private EnsembleMember overrulingEnsembleMember = null;

    /**
     * Both arguments are required; the per-column arrays start with DEFAULT_NUMBER_OF_COLUMNS
     * slots and the ensemble counters start empty.
     */
    public TimeSeriesImportContentHandler(final TimeSeriesView timeSeriesView,
            final TimeSeriesSets timeSeriesSets)
    {
        if (timeSeriesView == null)
        {
            throw new IllegalArgumentException("transaction == null");
        }
        if (timeSeriesSets == null)
        {
            throw new IllegalArgumentException("timeSeriesSets == null");
        }
        if (wantedPeriod == null)
        {
            throw new IllegalArgumentException("w == null");
        }

        this.timeSeriesView = timeSeriesView;
        this.timeSeriesSets = timeSeriesSets;
        this.parameterEnsembleIndexMap = new HashMap();
    }


    public void setLastFile(String filename)
    {
        this.lastfile = filename;
    }

    public String getLastFile()
    {
        return this.lastfile;
    }

    /**
     * Read by initializeNewCurrent when a header is resolved, so it affects only headers set after
     * this call.
     */
    public void setConvertDatum(final boolean convertDatum)
    {
        this.convertDatum = convertDatum;
    }

    /**
     * Like the other settings, read only when a header is resolved; without conversions no unit
     * conversion is applied.
     */
    public void setUnitConversions(final UnitConversions unitConversions)
    {
        this.unitConversions = unitConversions;
    }

    /**
     * Consulted per header in initializeNewCurrent; a null map is rejected here.
     */
    public void setUnitMap(final Map unitsMap)
    {
        if (unitsMap == null)
        {
            throw new IllegalArgumentException("unitsMap== null");
        }

        this.unitsMap = unitsMap;
    }

    /**
     * Compared with FewsTimeSeriesHeader.getParameterId() in setHeader and flush to decide between
     * caching and writing.
     */
    public void addCachesParameterId(final String id)
    {
        this.cachedParametersIds.add(id);
    }

    /**
     * Also derives missingFlag: the conversions' missing-values flag narrowed to a byte, or
     * DEFAULT_FLAG_MISSING when conversions are removed. A flag already set keeps the conversion
     * it had.
     */
    public void setFlagConversions(FlagConversions flagConversions)
    {
        this.flagConversions = flagConversions;

        if (this.flagConversions != null)
        {
            this.missingFlag = (byte)this.flagConversions.missingValuesFlag();
        }
        else
        {
            this.missingFlag = DEFAULT_FLAG_MISSING;
        }
    }

    /**
     * When not null, replaces the ensemble member found in the id map for every header resolved
     * afterwards.
     */
    public void setOverrulingEnsembleMember(final EnsembleMember overrulingMember)
    {
        this.overrulingEnsembleMember = overrulingMember;
    }

    /**
     * Applies to headers resolved after this call; a parameter-location without an entry gets no
     * tolerance.
     */
    public void setTimeToleranceMap(final Map timeToleranceMap)
    {
        if (timeToleranceMap == null)
        {
            throw new IllegalArgumentException("timeToleranceMap == null");
        }

        this.timeToleranceMap = timeToleranceMap;
    }

    public void setIdMap(final IdMap idMap)
    {
        if (idMap == null)
        {
            throw new IllegalArgumentException("idMap == null");
        }

        this.idMap = idMap;
    }

    /**
     * Used by postProcessTimeSeriesArray for every array written or cached afterwards.
     */
    public void setStartTimeShiftMap(final Map startTimeShiftMap)
    {
        if (startTimeShiftMap == null)
        {
            throw new IllegalArgumentException("startTimeShiftMap == null");
        }

        this.startTimeShiftMap = startTimeShiftMap;
    }

    /**
     * Checked in isTimeWanted against the snapped time of each value.
     */
    public void setWantedPeriod(final Period wantedPeriod)
    {
        this.wantedPeriod = wantedPeriod;
    }

    /**
     * Built once: asks the view for the main-ensemble headers of the configured sets, keeps those
     * the id map can translate to external ids and caches the result, so later changes to the id
     * map or sets are not reflected. Store failures are rethrown unchecked.
     */
    public TimeSeriesHeader[] getWantedHeaders()
    {
        if (wantedHeaders != null)
        {
            return wantedHeaders;
        }

        FewsTimeSeriesHeaders fewsHeaders;

        try
        {
            fewsHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets, Ensemble.ONLY_MAIN);
        }
        catch (DataStoreException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }

        ArrayList list = new ArrayList();
        TimeSeriesHeader header;
        FewsTimeSeriesHeader fewsHeader;

        for (int i = 0; i < fewsHeaders.size(); i++)
        {
            fewsHeader = fewsHeaders.get(i);
            header = this.createHeader(fewsHeader);

            if (header != null)
            {
                list.add(header);
            }
        }

        wantedHeaders = (DefaultTimeSeriesHeader[])list.toArray(new DefaultTimeSeriesHeader[list.size()]);

        return wantedHeaders;
    }

    public Period getWantedPeriod()
    {
        return wantedPeriod;
    }

    /**
     * Copies the FEWS header into a parser-facing header carrying the external parameter, location
     * and qualifier ids; null when the id map has no external id, which leaves the header out of
     * the wanted list.
     */
    private TimeSeriesHeader createHeader(final FewsTimeSeriesHeader fewsHeader)
    {
        ExternalId externalId = idMap.getExternalId(fewsHeader.getParameter(),
                fewsHeader.getLocation(), fewsHeader.getEnsembleMember());
        if (externalId == null)
        {
            return null;
        }

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader(fewsHeader);
        header.setParameterId(externalId.getParameterId());
        header.setLocationId(externalId.getLocationId());
        header.setParameterQualifier(externalId.getParameterQualifierId());
        return header;
    }

    /**
     * Selects the column holding an equal header, or moves to a free slot and sets the header
     * there. With no current header the header goes into the current column, and an equal current
     * header changes nothing. Example: columns 0 to 2 hold A, B, C and D arrives; getHeaderColumn
     * returns -3, setColumn(3) selects the empty slot and setHeader(D) initializes it.
     */
    public void setColumn(final TimeSeriesHeader header)
    {
        if (header == null)
        {
            throw new IllegalArgumentException("header == null");
        }

        if (currentHeader == null)
        {
            setHeader(header);
        }
        else if (!currentHeader.equals(header))
        {
            final int headerColumn = getHeaderColumn(header);
            if (headerColumn < 0)
            {
                setColumn(-headerColumn);
                setHeader(header);
            }
            else
            {
                setColumn(headerColumn);
            }
        }
    }

    /**
     * Returns the index of an equal header, else a negative number whose absolute value is the
     * slot to use: the first empty slot from index 1 on, or the array length when none is empty so
     * setColumn(int) grows the arrays. Slot 0 is never reported free, since a return of 0 means a
     * match at column 0.
     */
    private int getHeaderColumn(final TimeSeriesHeader header)
    {
        int headerColumn = -1;
        int unusedColumn = 0;
        for (int i = 0; i < columnHeaders.length; i++)
        {
            if (columnHeaders[i] == null && unusedColumn > -1)
            {
                unusedColumn = -i;
            }
            if (header.equals(columnHeaders[i]))
            {
                headerColumn = i;
                break;
            }
        }

        if (headerColumn > -1)
        {
            return headerColumn;
        }

        if (unusedColumn > -1)
        {
            return -columnHeaders.length;
        }

        return unusedColumn;
    }

    /**
     * Switches the current column and reloads its saved state; selecting the column already
     * current returns at once without reloading. The array of the column left behind stays in its
     * slot until setHeader replaces it or flush writes it.
     */
    public void setColumn(final int index)
    {
        if (index < 0)
        {
            throw new IllegalArgumentException("index < 0");
        }

        if (currentColumn == index)
        {
            return;
        }

        currentColumn = index;

        // Setting currentHeader to null makes the next setHeader initialize this new slot instead
        // of finishing a previous array; every per-column array grows to index + 1.
        if (index >= columnHeaders.length)
        {
            currentHeader = null;

            columnHeaders = (TimeSeriesHeader[])ObjectArrayUtils.ensureCapacity(columnHeaders, index + 1);
            columnArrays = (TimeSeriesArray[])ObjectArrayUtils.ensureCapacity(columnArrays, index + 1);
            columnUnitConversions = (UnitConversion[])ObjectArrayUtils.ensureCapacity(columnUnitConversions, index + 1);
            columnLocationHeights = DoubleArrayUtils.ensureCapacity(columnLocationHeights, index + 1);
            columnConvertDatum = BooleanArrayUtils.ensureCapacity(columnConvertDatum, index + 1);
            columnTimeTolerance = LongArrayUtils.ensureCapacity(columnTimeTolerance, index + 1);
            columnUnits = (String[])ObjectArrayUtils.ensureCapacity(columnUnits, index + 1);
            columnToleranceHeaders =
                (FewsTimeSeriesHeader[])ObjectArrayUtils.ensureCapacity(columnToleranceHeaders, index + 1);
            columnHeaderHasAnyValues = IntArrayUtils.ensureCapacity(columnHeaderHasAnyValues, index + 1);
            columnTimeSeriesTypes =
                (TimeSeriesType[])ObjectArrayUtils.ensureCapacity(columnTimeSeriesTypes, index + 1);
        }
        else
        {
            // A slot never initialized restores null header and array, so values are ignored until
            // a header is set.
            currentHeader = columnHeaders[index];

            currentArray = columnArrays[index];
            if (currentArray != null)
            {
                currentFloatArray = currentArray.isScalar() ? currentArray : null;
                currentObjectArray = currentArray.isCoverage() ? currentArray : null;
            }
            else
            {
                currentFloatArray = null;
                currentObjectArray = null;
            }

            currentUnitConversion = columnUnitConversions[index];
            currentLocationHeight = columnLocationHeights[index];
            currentTimeTolerance = columnTimeTolerance[index];
            currentConvertDatum = columnConvertDatum[index];
            currentTimeSeriesType = columnTimeSeriesTypes[index];
        }
    }

    public void setDefaultTimeZone(final TimeZone defaultTimeZone)
    {
        if (defaultTimeZone == null)
        {
            throw new IllegalArgumentException("defaultTimeZone == null");
        }
        this.defaultTimeZone = defaultTimeZone;
    }

    public TimeZone getDefaultTimeZone()
    {
        return defaultTimeZone;
    }

    /**
     * NaN is skipped because putFloatValue already treats NaN as missing and NaN never compares
     * equal to itself; a duplicate code is not added twice.
     */
    public void addMissingValue(float missingValue)
    {
        if (Float.isNaN(missingValue))
        {
            return;
        }

        if (FloatArrayUtils.contains(missingValues, missingValue))
        {
            return;
        }

        missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
        missingValues[missingValues.length - 1] = missingValue;
    }

    /**
     * Both bounds are inclusive and equal bounds are allowed, so a range 5 to 5 matches only 5; a
     * pair already present is not added again.
     */
    public void addMissingValueRange(float minMissingValue, float maxMissingValue)
    {
        if (minMissingValue > maxMissingValue)
        {
            throw new IllegalArgumentException("minMissingValue > maxMissingValue");
        }

        // ignore dups
        for (int i = 0; i < minMissingValues.length; i++)
        {
            if (minMissingValues[i] == minMissingValue && maxMissingValues[i] == maxMissingValue)
            {
                return;
            }
        }

        minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
        minMissingValues[minMissingValues.length - 1] = minMissingValue;
        maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
        maxMissingValues[maxMissingValues.length - 1] = maxMissingValue;
    }

    /**
     * Only values put afterwards are affected; stored values keep their NaN.
     */
    public void clearMissings()
    {
        missingValues = FloatArrayUtils.EMPTY_ARRAY;
        minMissingValues = FloatArrayUtils.EMPTY_ARRAY;
        maxMissingValues = FloatArrayUtils.EMPTY_ARRAY;
    }

    /**
     * Trace codes become 0 in putFloatValue and replaceTracesWithZero; putFloatValue tests missing
     * codes first, so a value in both lists becomes missing.
     */
    public void addTraceValue(float traceValue)
    {
        if (Float.isNaN(traceValue))
        {
            return;
        }

        if (FloatArrayUtils.contains(traceValues, traceValue))
        {
            return;
        }

        traceValues = FloatArrayUtils.resize(traceValues, traceValues.length + 1);
        traceValues[traceValues.length - 1] = traceValue;
    }

    /**
     * Inclusive bounds as with missing ranges; a pair already present is not added again.
     */
    public void addTraceValueRange(float minTraceValue, float maxTraceValue)
    {
        if (minTraceValue > maxTraceValue)
        {
            throw new IllegalArgumentException("minTraceValue > maxTraceValue");
        }

        // ignore dups
        for (int i = 0; i < minTraceValues.length; i++)
        {
            if (minTraceValues[i] == minTraceValue && maxTraceValues[i] == maxTraceValue)
            {
                return;
            }
        }

        minTraceValues = FloatArrayUtils.resize(minTraceValues, minTraceValues.length + 1);
        minTraceValues[minTraceValues.length - 1] = minTraceValue;
        maxTraceValues = FloatArrayUtils.resize(maxTraceValues, maxTraceValues.length + 1);
        maxTraceValues[maxTraceValues.length - 1] = maxTraceValue;
    }

    public void clearTraceValues()
    {
        traceValues = FloatArrayUtils.EMPTY_ARRAY;
        minTraceValues = FloatArrayUtils.EMPTY_ARRAY;
        maxTraceValues = FloatArrayUtils.EMPTY_ARRAY;
    }

    public int getColumn()
    {
        return currentColumn;
    }

    public long getTime()
    {
        return currentTime;
    }

    /**
     * Integer.MIN_VALUE after setFlag(String), because the text form has no integer value.
     */
    public int getFlag()
    {
        return currentIntFlag;
    }

    public String getStringFlag()
    {
        return currentStringFlag;
    }


    /**
     * Resets the selection and allocates fresh per-column arrays, dropping references to finished
     * arrays. The cache, id map, conversions, missing and trace settings, tolerance maps and
     * wanted headers are kept.
     */
    private void clear()
    {
        currentHeader = null;
        currentArray = null;
        currentFloatArray = null;
        currentObjectArray = null;
        currentUnitConversion = null;
        currentColumn = 0;
        currentTime = Long.MIN_VALUE;
        currentTimeTolerance = 0l;
        currentLocationHeight = 0;
        currentConvertDatum = false;
        currentIntFlag = 0;
        currentStringFlag = null;
        currentFlag = 0;
        currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;

        columnHeaders = new TimeSeriesHeader[DEFAULT_NUMBER_OF_COLUMNS];
        columnArrays = new TimeSeriesArray[DEFAULT_NUMBER_OF_COLUMNS];
        columnUnitConversions = new UnitConversion[DEFAULT_NUMBER_OF_COLUMNS];
        columnToleranceHeaders = new FewsTimeSeriesHeader[DEFAULT_NUMBER_OF_COLUMNS];
        columnHeaderHasAnyValues = new int[DEFAULT_NUMBER_OF_COLUMNS];
        columnUnits = new String[DEFAULT_NUMBER_OF_COLUMNS];
        columnTimeTolerance = new long[DEFAULT_NUMBER_OF_COLUMNS];
        columnLocationHeights = new double[DEFAULT_NUMBER_OF_COLUMNS];
        columnConvertDatum = new boolean[DEFAULT_NUMBER_OF_COLUMNS];
        columnTimeSeriesTypes = new TimeSeriesType[DEFAULT_NUMBER_OF_COLUMNS];

        // Ensemble numbering restarts, so after each flush member indexes begin again from each
        // set's start index.
        parameterEnsembleIndexMap = new HashMap();
    }

    /**
     * The cached time series arrays, post-processed in {@link #close()}.
     *
     * @return the cached TimeSeriesArrays
     */
    public TimeSeriesArrays getCachedTimeSeriesArrays()
    {
        // Empty until close has run; each close replaces it with a new collection.
        return postProcessedCachedTimeSeriesArrays;
    }

    /**
     * Post-processes every cached array with the forecast-time shift and, where a tolerance header
     * was recorded, mapping onto the configured time step; arrays that fail the gap check or end
     * empty are left out. Nothing is written to the store here, and calling close again rebuilds
     * the result from the same cache.
     */
    public void close()
    {
        // build now in close from cached TimeSeriesArray the postprocessedCashedTimeSeries which
        // can be fetched by the client
        postProcessedCachedTimeSeriesArrays =
            new TimeSeriesArrays(FewsTimeSeriesHeader.class, cachedTimeSeriesArrays.size());

        // Each entry uses the tolerance and tolerance header recorded when it was first cached.
        Iterator iterator = cachedTimeSeriesArrays.values().iterator();
        while (iterator.hasNext())
        {
            CachedTimeSeriesArray cachedArray = (CachedTimeSeriesArray)iterator.next();
            TimeSeriesArray processedArray =
                postProcessTimeSeriesArray(
                    cachedArray.getTimeSeriesArray(),
                    cachedArray.getTimeTolerance(),
                    cachedArray.getOriginalKey()
                );
            if (processedArray != null)
            {
                postProcessedCachedTimeSeriesArrays.add(processedArray);
            }
        }

        if (importedCachedLocPar.size() > 0)
        {
            logImportedLocationParameters(importedCachedLocPar,
                "The following locations-parameter combination imported into the cash ");
        }
    }

    /**
     * Logs invalid flags seen since the last flush, then handles every column: columns without a
     * non-missing value are skipped, arrays of cached parameters go to the cache, and the rest are
     * post-processed and written together. clear() then resets all columns, so a parser must set
     * headers again after flushing.
     */
    public void flush()
    {
        if (!invalidFlags.isEmpty())
        {
            logInvalidFlags(invalidFlags);
        }

        // Capacity covers every column slot, including empty ones.
        final TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, columnArrays.length);
        for (int i = 0; i < columnArrays.length; i++)
        {
            TimeSeriesArray columnArray = columnArrays[i];

            if (columnArray != null)
            {
                // check at least one value not missingValue
                if (!columnArray.containsNonMissingValue())
                {
                    // Only columns whose times were rejected are logged; columns that simply held
                    // missing values are skipped quietly.
                    if (columnHeaderHasAnyValues[i] < 0)
                    {
                        logMessage(columnArray,
                            "No Fews timeseries array has been created from the read data. Check timestep in the file !",
                            false);
                    }
                    continue;
                }

                final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)columnArray.getHeader();
                final TimeSeriesHeader header = columnHeaders[i];
                String locPar = determineLocParIds(header, fewsHeader);

                // Only the first array for a key is stored. When the key was already cached at
                // initialization, initializeNewCurrent reused that cached array, so its values are
                // already in the cache.
                if (cachedParametersIds.contains(fewsHeader.getParameterId()))
                {
                    // Arrays are keyed on their forecast time, as in setHeader and initializeNewCurrent.
                    long externalForecastTime = columnArray.getForecastTime();
                    final CachedTimeSeriesKey cacheKey = new CachedTimeSeriesKey(fewsHeader, externalForecastTime);
                    if (cachedTimeSeriesArrays.get(cacheKey) == null)
                    {
                        CachedTimeSeriesArray cachedArray = new CachedTimeSeriesArray(
                            columnArray,
                            columnToleranceHeaders[i],
                            columnTimeTolerance[i]
                        );
                        cachedTimeSeriesArrays.put(cacheKey, cachedArray);
                        if (importedCachedLocPar.get(locPar) == null)
                        {
                            importedCachedLocPar.put(locPar, locPar);
                        }
                    }
                }
                else
                {
                    // Post-processing may return null when mapping to the configured step fails or
                    // yields nothing; such arrays are neither written nor logged as imported.
                    TimeSeriesArray processedArray =
                        postProcessTimeSeriesArray(columnArray, columnTimeTolerance[i],
                            columnToleranceHeaders[i]);
                    if (processedArray != null)
                    {
                        arrays.add(processedArray);
                        if (importedLocPar.get(locPar) == null)
                        {
                            importedLocPar.put(locPar, locPar);
                        }
                    }
                }
            }
        }
        // All non-cached arrays of this flush are written in one call; a store failure is rethrown
        // unchecked and clear is then not reached.
        if (!arrays.isEmpty())
        {
            try
            {
                timeSeriesView.write(arrays);
            }
            catch (DataStoreException e)
            {
                throw new RuntimeException(e);
            }
        }
        // This set is emptied on each flush, while the cached set is reported only by close.
        if (importedLocPar.size() > 0)
        {
            logImportedLocationParameters(importedLocPar, "The following locations-parameter combination imported ");
            importedLocPar.clear();
        }

        clear();
    }

    /**
     * Long.MIN_VALUE is reserved to mean no time set, so it is rejected.
     */
    public void setTime(final long time)
    {
        if (time == Long.MIN_VALUE)
        {
            throw new IllegalArgumentException("time == Long.MIN_VALUE");
        }
        this.currentTime = time;
    }

    /**
     * The converted flag stays in currentFlag and applies to every following value until another
     * flag is set.
     */
    public void setFlag(final int flag)
    {
        this.currentIntFlag = flag;
        this.currentStringFlag = null;
        this.currentFlag = convertFlag(flag);
    }

    /**
     * The text is converted at once; unknown text becomes FLAG_UNKNOWN and is reported at the next
     * flush.
     */
    public void setFlag(String stringFlag)
    {
        if (stringFlag == null)
        {
            throw new IllegalArgumentException("stringFlag == null");
        }

        this.currentStringFlag = stringFlag;
        this.currentIntFlag = Integer.MIN_VALUE;
        this.currentFlag = convertFlag(stringFlag);
    }

    /**
     * Switching samples flushes first so arrays collected under the old sample id are written with
     * it; passing the current id does nothing.
     */
    public void setSampleId(String sampleId)
    {
        if (TextUtils.equals(sampleId, timeSeriesView.getWriteSampleId()))
        {
            // no change in sampleId, keep current sample
            return;
        }

        // flush data for current sample
        flush();

        // switch to new sample
        timeSeriesView.setWriteSampleId(sampleId);
    }

    /**
     * The range flag applies to every following value until it is set back to
     * INSIDE_DETECTION_RANGE.
     */
    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag)
    {
        if (flag == null)
        {
            throw new IllegalArgumentException("flag == null");
        }
        this.currentOutOfDetectionRangeFlag = flag;
    }

    public TimeSeriesHeader getHeader()
    {
        return currentHeader;
    }

    /**
     * Sets the header of the current column. When a different header is current, its array is
     * finished first: if not empty it is cached or post-processed and written at once, then the
     * slot is initialized for the new header. An equal header is ignored, so calling this before
     * every value costs little.
     */
    public void setHeader(final TimeSeriesHeader header)
    {
        if (header == null)
        {
            throw new IllegalArgumentException("header == null");
        }

        if (currentHeader == null)
        {
            initializeNewCurrent(header);
        }
        else if (!currentHeader.equals(header))
        {
            // A null array means the previous header was not resolved, so there is nothing to
            // finish.
            if (currentArray != null)
            {
                if (!currentArray.isEmpty())
                {
                    final FewsTimeSeriesHeader fewsHeader =
                        (FewsTimeSeriesHeader)currentArray.getHeader();
                    String locPar = determineLocParIds(this.currentHeader,
                        (FewsTimeSeriesHeader)currentArray.getHeader());

                    // Same caching rule as in flush: an array already reached through the cache is
                    // not stored again.
                    if (cachedParametersIds.contains(fewsHeader.getParameterId()))
                    {
                        final CachedTimeSeriesKey cacheKey = new CachedTimeSeriesKey(fewsHeader, currentArray.getForecastTime());
                        if (cachedTimeSeriesArrays.get(cacheKey) == null)
                        {
                            CachedTimeSeriesArray cachedArray = new CachedTimeSeriesArray(
                                currentArray,
                                columnToleranceHeaders[currentColumn],
                                currentTimeTolerance
                            );

                            cachedTimeSeriesArrays.put(cacheKey, cachedArray);
                            if (importedCachedLocPar.get(locPar) == null)
                            {
                                importedCachedLocPar.put(locPar, locPar);
                            }
                        }
                    }
                    else
                    {
                        // Written as a single array right away instead of waiting for flush.
                        TimeSeriesArray processedArray =
                            postProcessTimeSeriesArray(currentArray, currentTimeTolerance,
                                columnToleranceHeaders[currentColumn]);

                        if (processedArray != null)
                        {
                            // Unlike flush, an array holding only missing values is still written;
                            // it is logged only when its times were rejected.
                            if (!processedArray.containsNonMissingValue() &&
                                columnHeaderHasAnyValues[currentColumn] < 0)
                            {
                                logMessage(processedArray,
                                    "No Fews timeseries array has been created from the read data. Check timestep in the file !",
                                    false);
                            }

                            try
                            {
                                timeSeriesView.write(processedArray);
                            }
                            catch (DataStoreException e)
                            {
                                throw new RuntimeException(e);
                            }
                            if (importedLocPar.get(locPar) == null)
                            {
                                importedLocPar.put(locPar, locPar);
                            }
                        }
                    }
                }
            }
            // The same column slot is reused, so the finished array's per-column state is
            // overwritten.
            initializeNewCurrent(header);
        }
    }

    /**
     * Does nothing; the wanted period comes only from setWantedPeriod.
     */
    public void setGuessedPeriod(Period period)
    {
        // ignore guessed period
    }

    /**
     * True when the current header resolved to a FEWS series; parsers can skip values of unwanted
     * headers.
     */
    public boolean isHeaderWanted()
    {
        return currentArray != null;
    }

    /**
     * Tells whether a value at currentTime would be stored: false without a resolved array or when
     * the time cannot be snapped within the column tolerance; otherwise the snapped time must lie
     * in the wanted period, unless the period is ANY_TIME or the series is an external forecast.
     */
    public boolean isTimeWanted()
    {
        if (currentTime == Long.MIN_VALUE)
        {
            throw new IllegalStateException("First call setTime(time)");
        }

        if (currentArray == null)
        {
            return false;
        }

        long time = getNearestValidTime();
        if (time == Long.MIN_VALUE)
        {
            return false;
        }

        if (wantedPeriod == Period.ANY_TIME)
        {
            return true;
        }

        // External forecasts are accepted regardless of the wanted period.
        if (currentTimeSeriesType == TimeSeriesType.EXTERNAL_FORCASTING)
        {
            return true;
        }

        return wantedPeriod.contains(time);
    }

    /**
     * Null when the header did not resolve, which putValue(float[], float) treats as an error.
     */
    public Geometry getRequiredGeometry()
    {
        if (currentArray == null)
        {
            return null;
        }
        return currentArray.getRequiredGeometry();
    }

    public float getDefaultValueResolution()
    {
        if (currentArray == null)
        {
            return Float.NaN;
        }
        return currentArray.getDefaultValueResolution();
    }

    public GeoDatum getDefaultGeoDatum()
    {
        return defaultGeoDatum;
    }

    public void setDefaultGeoDatum(final GeoDatum defaultGeoDatum)
    {
        this.defaultGeoDatum = defaultGeoDatum;
    }

    /**
     * Scalar entry point: storeValue returns false only when the header did not resolve, so
     * unresolved headers are skipped quietly while misuse throws.
     */
    public void putValue(final float value)
    {
        if (storeValue())
        {
            putFloatValue(value);
        }
    }

    /**
     * Attaches a comment only where a value is already stored at exactly currentTime, replacing
     * any earlier comment there. The time is not snapped, so a value stored at a snapped time gets
     * no comment.
     */
    public void addComment(String comment)
    {
        if (comment == null)
        {
            return;
        }

        if (currentArray == null)
        {
            return;
        }

        if (currentHeader == null)
        {
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        }

        if (currentTime == Long.MIN_VALUE)
        {
            throw new IllegalStateException("First call setTime(time)");
        }

        int index = currentArray.indexOfTime(currentTime);
        if (index != -1)
        {
            currentArray.clearComment(index);
            currentArray.addComment(index, comment);
        }
    }

    /**
     * Throws when a float is put into a coverage series, when no header was set or before setTime;
     * returns false only for an unresolved header.
     */
    private boolean storeValue()
    {
        if (currentArray == null)
        {
            return false;
        }

        if (currentFloatArray == null)
        {
            throw new IllegalStateException("Can not put float into " + currentArray.getHeader());
        }

        if (currentHeader == null)
        {
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        }

        if (currentTime == Long.MIN_VALUE)
        {
            throw new IllegalStateException("First call setTime(time)");
        }

        return true;
    }

    /**
     * Exact codes are tested before the inclusive ranges; with no codes configured nothing is
     * missing.
     */
    private boolean isMissingValue(float value)
    {
        for (int i = 0; i < missingValues.length; i++)
        {
            if (value == missingValues[i])
            {
                return true;
            }
        }
        for (int i = 0; i < minMissingValues.length; i++)
        {
            if (minMissingValues[i] <= value && value <= maxMissingValues[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces matching cells of the passed grid values before they are put into a coverage.
     */
    private void replaceMissingsWithNaN(float[] values)
    {
        for (int i = 0; i < missingValues.length; i++)
        {
            FloatArrayUtils.replace(values, missingValues[i], Float.NaN);
        }
        for (int i = 0; i < minMissingValues.length; i++)
        {
            FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
        }
    }

    /**
     * Same matching as isMissingValue, applied to the trace codes and ranges.
     */
    private boolean isTraceValue(float value)
    {
        for (int i = 0; i < traceValues.length; i++)
        {
            if (value == traceValues[i])
            {
                return true;
            }
        }
        for (int i = 0; i < minTraceValues.length; i++)
        {
            if (minTraceValues[i] <= value && value <= maxTraceValues[i])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Zeroes cells matching trace codes or ranges; it runs after missing replacement, whose NaN
     * cells match no code.
     */
    private void replaceTracesWithZero(float[] values)
    {
        for (int i = 0; i < traceValues.length; i++)
        {
            FloatArrayUtils.replace(values, traceValues[i], 0f);
        }
        for (int i = 0; i < minTraceValues.length; i++)
        {
            FloatArrayUtils.replace(values, minTraceValues[i], maxTraceValues[i], 0f);
        }
    }

    /**
     * Stores one scalar at currentTime snapped to the time step; a rejected time drops the value
     * and marks the column -1 for later logging. NaN and the missing flag win over missing codes,
     * which win over trace codes, and only real values are trace, unit and datum converted, so
     * missing values are never converted.
     */
    private void putFloatValue(float value)
    {
        if (columnHeaderHasAnyValues[currentColumn] < 1)
        {
            columnHeaderHasAnyValues[currentColumn] = -1;
        }
        long time = getNearestValidTime();
        if (time == Long.MIN_VALUE)
        {
            return;
        }

        columnHeaderHasAnyValues[currentColumn] = 1;

        byte flag = currentFlag;

        // Example with missing flag 9: NaN with flag 0 becomes NaN with flag 9; 5.0 with flag 9
        // becomes NaN; a configured code -999 becomes NaN with flag 9.
        if (Float.isNaN(value))
        {
            flag = missingFlag;
        }
        else if (flag == missingFlag)
        {
            value = Float.NaN;
        }
        else if (isMissingValue(value))
        {
            value = Float.NaN;
            flag = missingFlag;
        }
        else
        {
            // The trace value becomes 0 before unit conversion, so a conversion increment still
            // applies to it.
            if (isTraceValue(value))
            {
                value = 0;
            }

            // A conversion that asks for datum conversion subtracts the location height even when
            // the handler's datum setting is off. Example: a converted 12.3 at location height 2.5
            // is stored as 9.8.
            boolean convert = false;
            if (currentUnitConversion != null)
            {
                value = currentUnitConversion.convert(value);
                convert = currentUnitConversion.convertDatum();
            }

            if (currentConvertDatum || convert)
            {
                value -= (float)currentLocationHeight;
            }
        }

        // An unknown flag is not stored; putOriginal keeps only the value.
        if (flag != FLAG_UNKNOWN)
        {
            currentFloatArray.putValue(time, value, flag);
        }
        else
        {
            currentFloatArray.putOriginal(time, value);
        }

        // The range flag is recorded only for non-missing values, at the index where the value was
        // just stored.
        if (currentOutOfDetectionRangeFlag != OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE &&
            !Float.isNaN(value))
        {
            int index = currentFloatArray.indexOfTime(time);
            boolean below = currentOutOfDetectionRangeFlag == OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
            // 1 = below, 2 = above detection range
            byte outOfDetectionFlag = below ? (byte)1 : (byte)2;
            currentFloatArray.setOutOfDetectionRange(index, outOfDetectionFlag);
        }
    }

    /**
     * Grid entry point without geometry: skips unwanted times early, requires the series to have a
     * geometry, applies missing and trace codes and ranges to the values, builds a coverage of the
     * series and passes it to putValue(Coverage).
     */
    public void putValue(final float[] values, final float valueResolution)
        throws IOException
    {
        if (values == null)
        {
            throw new IllegalArgumentException("values == null");
        }

        if (!isTimeWanted())
        {
            return;
        }

        if (getRequiredGeometry() == null)
        {
            throw new IllegalStateException("getRequiredGeometry() == null");
        }

        final float finalValueResolution;
        // The coarser of the two resolutions wins: default 0.01 and passed 0.001 gives 0.01.
        if (currentArray.getDefaultValueResolution() > valueResolution)
        {
            finalValueResolution = currentArray.getDefaultValueResolution();
        }
        else
        {
            finalValueResolution = valueResolution;
        }

        final Coverage value = currentArray.createValue();
        // Missing replacement runs first, so a value that is both a missing and a trace code
        // becomes NaN.
        replaceMissingsWithNaN(values);
        replaceTracesWithZero(values);
        value.putValues(values, finalValueResolution);

        putValue(value);
    }

    /**
     * Grid entry point with the parser's geometry, whose cell count must equal the number of
     * values. Missing and trace codes are not applied here; putValue(Coverage) later replaces only
     * exact missing codes.
     */
    public void putValue(final float[] values, final float valueResolution, final Geometry geometry)
        throws IOException
    {
        if (values == null)
        {
            throw new IllegalArgumentException("values == null");
        }
        if (geometry == null)
        {
            throw new IllegalArgumentException("geometry == null");
        }
        if (geometry.getCellCount() != values.length)
        {
            throw new IllegalArgumentException("geometry.getCellCount() != values.length");
        }

        if (currentArray == null)
        {
            return;
        }

        final Geometry actualGeometry = geometry;
        final Geometry requiredGeometry = getRequiredGeometry();
        // Only a grid required geometry is checked; a grid with the same rows and columns passes
        // even when the geometries differ.
        if (requiredGeometry != null && !actualGeometry.equals(requiredGeometry) && requiredGeometry.getType().isGrid())
        {
            if (!actualGeometry.getType().isGrid())
            {
                throw new UnsupportedOperationException("Auto conversion of none grids not implemented");
            }
            else if (requiredGeometry.getRows() != actualGeometry.getRows() ||
                requiredGeometry.getCols() != actualGeometry.getCols())
            {
                throw new IllegalArgumentException(
                    "Number of cols and rows of passed grid not match the required geometry");
            }
        }

        final float finalValueResolution;
        if (currentArray.getDefaultValueResolution() > valueResolution)
        {
            finalValueResolution = currentArray.getDefaultValueResolution();
        }
        else
        {
            finalValueResolution = valueResolution;
        }

        final Coverage value = currentArray.createValue();
        value.putValues(values, finalValueResolution);

        putValue(value);
    }

    /**
     * Stores one grid at currentTime snapped to the step, with the same column logging marks as
     * scalars. A null coverage is stored as missing with DEFAULT_FLAG_MISSING. A grid with another
     * geometry is accepted only when the required geometry is a grid with equal rows and columns,
     * and its values are then rewrapped onto the required geometry.
     */
    public void putValue(final Coverage value)
    {
        if (currentArray == null)
        {
            return;
        }

        if (currentHeader == null)
        {
            throw new IllegalStateException("No header specified for current column " + currentColumn);
        }

        if (currentTime == Long.MIN_VALUE)
        {
            throw new IllegalStateException("First call setTime(time)");
        }

        if (columnHeaderHasAnyValues[currentColumn] < 1)
        {
            columnHeaderHasAnyValues[currentColumn] = -1;
        }

        long time = getNearestValidTime();
        if (time == Long.MIN_VALUE)
        {
            return;
        }

        columnHeaderHasAnyValues[currentColumn] = 1;

        // A null coverage skips the geometry, scalar-series and conversion steps.
        if (value == null)
        {
            currentObjectArray.putValue(time, (Coverage)null, DEFAULT_FLAG_MISSING);
        }
        else
        {
            // The scalar-series check comes after the geometry check, so a mismatched grid throws
            // first.
            final Geometry actualGeometry = value.getGeometry();
            final Geometry requiredGeometry = getRequiredGeometry();
            Coverage newValue = value;
            if (requiredGeometry != null && !actualGeometry.equals(requiredGeometry) &&
                requiredGeometry.getType().isGrid())
            {
                if (!actualGeometry.getType().isGrid())
                {
                    throw new UnsupportedOperationException("Auto conversion of none grids not implemented");
                }
                else if (requiredGeometry.getRows() != actualGeometry.getRows() ||
                    requiredGeometry.getCols() != actualGeometry.getCols())
                {
                    throw new IllegalArgumentException(
                        "Number of cols and rows of passed grid not match the required geometry");
                }
                else
                {
                    newValue = new Coverage(requiredGeometry, value);
                }
            }

            if (currentArray.isScalar())
            {
                throw new IllegalStateException("Can not put coverage into scalar time series " +
                    currentArray.getHeader());
            }

            // Only exact missing codes are replaced here; missing ranges and trace codes are not
            // applied.
            if (missingValues.length > 0)
            {
                newValue.replace(missingValues, Float.NaN);
            }

            // Applied as multiply then add, with the location height folded into the increment
            // when datum conversion applies. Example: multiplier 0.001, increment 0, height 2.5
            // turns a cell of 5000 into 5 and then 2.5.
            if (currentUnitConversion != null)
            {
                newValue.put(TwoArgFloatMathFunctions.MULTIPLY, newValue,
                    currentUnitConversion.getMultiplier());

                float increment = currentUnitConversion.getIncrement();
                if (currentUnitConversion.convertDatum() || currentConvertDatum)
                {
                    increment -= (float)currentLocationHeight;
                }

                newValue.put(TwoArgFloatMathFunctions.ADD, newValue, increment);
            }
            else if (currentConvertDatum)
            {
                newValue.put(TwoArgFloatMathFunctions.SUBTRACT, newValue, (float)currentLocationHeight);
            }

            // Unlike scalars, a coverage with an unknown flag is stored with flag 0.
            if (currentFlag != FLAG_UNKNOWN)
            {
                currentObjectArray.putValue(time, newValue, currentFlag);
            }
            else
            {
                currentObjectArray.putValue(time, newValue, (byte)0);
            }

        }
    }

    /**
     * The parser reports through these methods, and the handler's own messages use them too; all
     * go to the class logger.
     */
    public void error(final String message)
    {
        log.error(message);
    }

    public void error(final String message, final Throwable t)
    {
        log.error(message, t);
    }

    public void warn(final String message)
    {
        log.warn(message);
    }

    public void debug(final String message)
    {
        log.debug(message);
    }

    public void info(final String message)
    {
        log.info(message);
    }

    /**
     * Resolves the header to a FEWS header and array for the current column and saves all column
     * state in the per-column arrays. An unresolved header leaves currentArray null, which makes
     * every put method ignore this column. Otherwise tolerance, location height, datum setting,
     * array, forecast time, unit conversion and series type come from the resolved header.
     */
    private void initializeNewCurrent(TimeSeriesHeader header)
    {
        this.currentHeader = header;
        String unit = header.getUnit();

        FewsTimeSeriesHeader fewsHeader = createFewsTimeSeriesHeader(header);

        if (fewsHeader == null)
        {
            this.currentArray = null;
            this.currentTimeTolerance = 0l;
            this.currentLocationHeight = 0;
            this.currentConvertDatum = false;
        }
        else
        {
            // The tolerance is looked up with the configured header, before any copy with a
            // different time step is made.
            long tolerance =
                getCurrentTimeTolerance(this.timeToleranceMap, fewsHeader.getParameterLocation());

            boolean hasTimeTolerance;
            if (tolerance != TOLERANCE_UNDEFINED)
            {
                hasTimeTolerance = true;
                currentTimeTolerance = tolerance;
            }
            else
            {
                hasTimeTolerance = false;
                currentTimeTolerance = 0l;
            }

            // The location height is kept even when datum conversion is off, because a unit
            // conversion can still ask for it.
            currentLocationHeight = fewsHeader.getLocation().getGeoPoint().getHeight();
            if (convertDatum && fewsHeader.getParameter().getGroup().hasDatum())
            {
                currentConvertDatum = true;
            }
            else
            {
                currentConvertDatum = false;
            }

            // With a tolerance and an equidistant step, values are collected on a non-equidistant
            // copy so raw times are kept, and the configured header is remembered; post-processing
            // later snaps them to the configured step. Without a tolerance the array uses the
            // configured step and values must hit valid times.
            if (hasTimeTolerance && fewsHeader.getTimeStep().isEquidistant())
            {
                this.columnToleranceHeaders[currentColumn] = fewsHeader;
                fewsHeader = fewsHeader.createCopyNewTimeStep(NoneEquidistantTimeStep.INSTANCE);
            }
            else
            {
                this.columnToleranceHeaders[currentColumn] = null;
            }

            // The key uses the possibly copied header and the parser's forecast time, matching the
            // keys built in setHeader and flush; a hit reuses the cached array so values of one
            // series accumulate across flushes.
            CachedTimeSeriesKey cacheKey = new CachedTimeSeriesKey(fewsHeader, header.getForecastTime());

            final CachedTimeSeriesArray cachedArray = (CachedTimeSeriesArray)cachedTimeSeriesArrays.get(cacheKey);
            if (cachedArray == null)
            {
                this.currentArray = timeSeriesView.createEmptyTimeSeriesArray(fewsHeader);
            }
            else
            {
                this.currentArray = cachedArray.getTimeSeriesArray();
            }

            // The parser's forecast time is set on the array, even a reused cached one.
            if (header.getForecastTime() != Long.MIN_VALUE)
            {
                this.currentArray.setForecastTime(header.getForecastTime());
            }

            // The override changes only the unit used to choose a conversion, not the header.
            String overrullingUnit = getOverrullingUnit(unitsMap, fewsHeader.getParameter());
            if (overrullingUnit != null)
            {
                unit = overrullingUnit;
            }

            currentTimeSeriesType = fewsHeader.getTimeSeriesSet().getTimeSeriesType();
        }

        if (this.currentArray != null)
        {
            this.currentFloatArray = currentArray.isScalar() ? currentArray : null;
            this.currentObjectArray = currentArray.isCoverage() ? currentArray : null;
        }
        else
        {
            this.currentFloatArray = null;
            this.currentObjectArray = null;
        }

        // set unit conversion for new current
        if (this.unitConversions != null && unit != null && fewsHeader != null)
        {
            // The conversion runs from the incoming unit to the unit of the parameter group.
            Parameter cPar = fewsHeader.getParameter();
            ParameterGroup group = cPar.getGroup();
            currentUnitConversion = this.unitConversions.getUnitConverter(unit, group.getUnit());
        }
        else
        {
            currentUnitConversion = null;
        }


        // Saved so setColumn(int) can restore this column; columnHeaderHasAnyValues starts again
        // at 0 for the new header.
        columnHeaders[currentColumn] = currentHeader;
        columnArrays[currentColumn] = currentArray;
        columnUnitConversions[currentColumn] = currentUnitConversion;
        columnLocationHeights[currentColumn] = currentLocationHeight;
        columnTimeTolerance[currentColumn] = currentTimeTolerance;
        columnConvertDatum[currentColumn] = currentConvertDatum;
        columnHeaderHasAnyValues[currentColumn] = 0;
        columnTimeSeriesTypes[currentColumn] = currentTimeSeriesType;
    }

    /**
     * Returns null without a map or entry, so the parser's unit is kept.
     */
    private String getOverrullingUnit(Map unitMap, Parameter param)
    {
        String unit = null;
        if (unitMap != null)
        {
            Object obj = unitMap.get(param);
            if (obj != null)
            {
                unit = obj.toString();
            }
        }
        return unit;
    }

    /**
     * Uses the key of the parameter-location, and expects Long values.
     */
    private long getCurrentTimeTolerance(final Map toleranceMap, final ParameterLocation parLoc)
    {
        long tolerance = TOLERANCE_UNDEFINED;
        if (toleranceMap != null)
        {
            Object obj = toleranceMap.get(parLoc.key());
            if (obj != null)
            {
                tolerance = ((Long)obj).longValue();
            }
        }
        return tolerance;
    }

    /**
     * Uses the current array's time step, which is non-equidistant when a tolerance applies.
     */
    private long getNearestValidTime()
    {
        final TimeStep timeStep = currentArray.getTimeStep();
        return getValidTime(currentTime, timeStep, currentTimeTolerance);
    }

    /**
     * Example with an hourly step and a 10 minute tolerance: 10:07 snaps to 10:00 since 7 is
     * within 10; 10:25 has nearest 10:00, 25 exceeds 10, so Long.MIN_VALUE is returned and the
     * value dropped. With tolerance 0 only valid times pass.
     */
    private long getValidTime(final long time, final TimeStep timeStep, final long tolerance)
    {
        if (timeStep.isValidTime(time))
        {
            return time;
        }
        else
        {
            long res = timeStep.nearestTime(time);
            if (Math.abs(res - time) > tolerance)
            {
                return Long.MIN_VALUE;
            }
            else
            {
                return res;
            }
        }
    }

    /**
     * Maps the parser's header to a configured time series set and builds the FEWS header; null
     * rejects the header and makes its values be ignored. A parameter or location the id map did
     * not give acts as a wildcard in the set search.
     */
    private FewsTimeSeriesHeader createFewsTimeSeriesHeader(final TimeSeriesHeader header)
    {
        final ParameterLocationEnsemble parameterLocationEnsemble = getParameterLocationEnsembleMember(header);
        if (parameterLocationEnsemble == null)
        {
            return null;
        }

        final Parameter parameter = parameterLocationEnsemble.getParameterLocation().getParameter();
        final Location location = parameterLocationEnsemble.getParameterLocation().getLocation();
        final EnsembleMember ensembleMember = parameterLocationEnsemble.getEnsembleMember();
        // The search first uses the parser's time step.
        TimeSeriesSet[] sets = timeSeriesSets.find(parameter, location, ensembleMember, header.getTimeStep());

        if (sets.length == 0 && header.getTimeStep() != null)
        {
            // retry without time step
            sets = timeSeriesSets.find(parameter, location, ensembleMember, null);
        }

        if (sets.length == 0)
        {
            log.warn("No time series set for  " + toString(header, parameterLocationEnsemble));
            return null;
        }

        // With several matches the first set is used.
        if (sets.length > 1)
        {
            log.warn("Multiple time series sets found for " + toString(header, parameterLocationEnsemble));
        }

        final TimeSeriesSet timeSeriesSet = sets[0];

        // Without a location from the parser the set's first location is used, so multi-location
        // sets get a warning.
        if (location == null)
        {
            if (timeSeriesSet.getLocations().size() > 1)
            {
                log.warn("When the parser does not supply location ids use time series sets with one single location " +
                    toString(header, parameterLocationEnsemble));
            }
        }

        final Location realLocation = location == null ? timeSeriesSet.getLocations().get(0) : location;

        // Without an ensemble member, sets with an ensemble id number the headers one after
        // another per parameter, and sets without one use the main member.
        EnsembleMember realEnsembleMember = null;
        if (ensembleMember == null)
        {
            if (timeSeriesSet.getEnsembleId() != null)
            {
                realEnsembleMember = getTimeSeriesSetEnsembleMember(timeSeriesSet);
            }
            else
            {
                realEnsembleMember = EnsembleMember.MAIN;
            }
        }
        else
        {
            realEnsembleMember = ensembleMember;
        }

        // End index -1 means no limit. Example with end index 10: member 11 is warned about as one
        // too many and member 12 or more is dropped quietly; both return null.
        int ensembleMemberEndIndex = timeSeriesSet.getEnsembleMemberEndIndex();
        if (ensembleMemberEndIndex != -1 && realEnsembleMember.getMemberIndex() > ensembleMemberEndIndex)
        {
            if (realEnsembleMember.getMemberIndex() > ensembleMemberEndIndex + 1)
            {
                return null;
            }
            else
            {
                log.warn("More ensemble members founds for parameter " + parameter.getId()
                    + " than specified in the time series set " + toString(header, parameterLocationEnsemble));
                return null;
            }
        }

        // The header is built from a copy of the set without ensemble, with the member passed
        // separately and no task run.
        final TimeSeriesSet ensemblelessTimeSeriesSet = timeSeriesSet.createForEnsembleMember(null);
        try
        {
            return timeSeriesView.createTimeSeriesHeader(ensemblelessTimeSeriesSet, realLocation,
                TaskRunDescriptor.NONE, realEnsembleMember);
        }
        catch (DataStoreException e)
        {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The main-only ensemble keeps the main member; any other ensemble gets the next index for the
     * set's parameter.
     */
    private EnsembleMember getTimeSeriesSetEnsembleMember(final TimeSeriesSet timeSeriesSet)
    {
        if (timeSeriesSet.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
        {
            return EnsembleMember.MAIN;
        }

        int ensembleMemberIndex = incrementEnsembleIndex(timeSeriesSet.getParameter(),
            timeSeriesSet.getEnsembleMemberStartIndex());
        return new EnsembleMember(timeSeriesSet.getEnsembleId(), ensembleMemberIndex);
    }

    /**
     * Example with start index 5: the first call stores and returns 6, the next 7; start index -1
     * begins at 1. The counters last until the next clear.
     */
    private int incrementEnsembleIndex(final Parameter parameter, final int startIndex)
    {
        Integer res = parameterEnsembleIndexMap.get(parameter);
        if (res == null)
        {
            res = startIndex == -1 ? 0 : startIndex;
        }
        parameterEnsembleIndexMap.put(parameter, ++res);
        return res;
    }

    /**
     * Translates the external ids through the id map according to which ids the header carries; an
     * id that is present but unknown to the map returns null, while absent ids stay null as
     * wildcards.
     */
    private ParameterLocationEnsemble getParameterLocationEnsembleMember(final TimeSeriesHeader header)
    {
        // the parameter and location ids of the header may be null
        Parameter parameter;
        Location location;
        EnsembleMember ensembleMember;

        if (header.getParameterId() != null && header.getLocationId() != null)
        {
            ParameterLocationEnsemble parameterLocationEnsemble =
                idMap.getParameterLocationEnsemble(header.getParameterId(), header.getParameterQualifier(), header.getLocationId());
            if (parameterLocationEnsemble == null)
            {
                log.debug("Can not find external parameter/locaton " + header.getParameterId() + "/" + header.getLocationId() +
                    " in id map " + idMap.getDescriptor().getId());
                return null;
            }
            parameter = parameterLocationEnsemble.getParameterLocation().getParameter();
            location = parameterLocationEnsemble.getParameterLocation().getLocation();
            ensembleMember = parameterLocationEnsemble.getEnsembleMember();
        }
        else if (header.getParameterId() != null)
        {
            ParameterEnsemble parameterEnsemble = idMap.getParameterEnsemble(header.getParameterId(), header.getParameterQualifier());
            if (parameterEnsemble == null)
            {
                log.debug("Can not find external parameter id " + header.getParameterId() + " in id map " +
                    idMap.getDescriptor().getId());
                return null;
            }
            parameter = parameterEnsemble.getParameter();
            location = null;
            ensembleMember = parameterEnsemble.getEnsembleMember();
        }
        else if (header.getLocationId() != null)
        {
            parameter = null;
            location = idMap.getLocation(header.getLocationId());
            if (location == null)
            {
                log.debug("Can not find external location id " + header.getLocationId() + " in id map " +
                    idMap.getDescriptor().getId());
                return null;
            }
            ensembleMember = null;
        }
        else
        {
            parameter = null;
            location = null;
            ensembleMember = null;
        }

        // Only the main member from the id map is kept, so other members are numbered from the
        // set.
        if (ensembleMember != null && !ensembleMember.equals(EnsembleMember.MAIN))
        {
            ensembleMember = null;
        }

        // The overruling member wins over both the id map and the set numbering.
        if (overrulingEnsembleMember != null)
        {
            ensembleMember = overrulingEnsembleMember;
        }

        return new ParameterLocationEnsemble(parameter, location, ensembleMember);
    }

    /**
     * Log text that shows * for a wildcard and both ids when internal and external differ.
     */
    private String toString(final TimeSeriesHeader header, final ParameterLocationEnsemble parameterLocationEnsemble)
    {
        final Parameter parameter = parameterLocationEnsemble.getParameterLocation().getParameter();
        final String parameterText;
        if (parameter == null)
        {
            parameterText = "parameter=*";
        }
        else if (parameter.idEquals(header.getParameterId()))
        {
            parameterText = "parameter=" + parameter.getId();
        }
        else
        {
            parameterText = "parameter-internal/external=" + parameter.getId() + "/" + header.getParameterId();
        }

        final Location location = parameterLocationEnsemble.getParameterLocation().getLocation();
        final String locationText;
        if (location == null)
        {
            locationText = "location=*";
        }
        else if (location.idEquals(header.getLocationId()))
        {
            locationText = "location=" + location.getId();
        }
        else
        {
            locationText = "location-internal/external=" + location.getId() + "/" + header.getLocationId();
        }

        final EnsembleMember ensembleMember = parameterLocationEnsemble.getEnsembleMember();
        final String ensembleMemberText = ensembleMember == null ? "" : ("ensemble member " + ensembleMember.getId());

        return parameterText + " " + locationText + " " + ensembleMemberText;
    }

    /**
     * Uses the flag conversions when set, otherwise parses the text as an integer; text that is
     * not a number or gives an invalid flag becomes FLAG_UNKNOWN and is recorded for the
     * invalid-flag log.
     */
    private byte convertFlag(final String inFlag)
    {
        byte outFlag;
        if (this.flagConversions != null)
        {
            final int flag = this.flagConversions.convert(inFlag);
            outFlag = checkFlag(flag);
        }
        else
        {
            try
            {
                final int intFlag = Integer.parseInt(inFlag);
                outFlag = checkFlag(intFlag);
            }
            catch (NumberFormatException e)
            {
                outFlag = FLAG_UNKNOWN;
            }
        }
        if (outFlag == FLAG_UNKNOWN)
        {
            storeInvalidFlag(inFlag);
        }
        return outFlag;
    }


    /**
     * Integer form of the conversion; an invalid result is recorded by its decimal text.
     */
    private byte convertFlag(final int inFlag)
    {
        byte outFlag;
        if (this.flagConversions != null)
        {
            final int flag = this.flagConversions.convert(inFlag);
            outFlag = checkFlag(flag);
        }
        else
        {
            outFlag = checkFlag(inFlag);
        }
        if (outFlag == FLAG_UNKNOWN)
        {
            storeInvalidFlag(String.valueOf(inFlag));
        }
        return outFlag;
    }

    /**
     * The int is narrowed to a byte before validation; for example 300 narrows to 44.
     */
    private byte checkFlag(final int flag)
    {
        byte outFlag = (byte)flag;
        if (!TimeSeriesArray.isValidFlag(outFlag))
        {
            outFlag = FLAG_UNKNOWN;
        }
        return outFlag;
    }

    /**
     * Keyed by the text, so each distinct flag is logged once per flush.
     */
    private void storeInvalidFlag(final String flag)
    {
        if (invalidFlags.get(flag) == null)
        {
            invalidFlags.put(flag, flag);
        }
    }

    /**
     * Joins the strings with a trailing comma, wraps at 100 characters and logs at debug level;
     * the caller decides whether to clear the map.
     */
    private void logImportedLocationParameters(final HashMap map, final String message)
    {
        String impLocPar = "";
        Iterator iter = map.values().iterator();
        while (iter.hasNext())
        {
            String locationParameter = (String)iter.next();
            impLocPar = impLocPar + locationParameter + ",";
        }

        debug(message + TextUtils.wordWrap(impLocPar, 100));
    }

    /**
     * Logs as an error and then empties the map, so the next flush reports only flags seen after
     * this one.
     */
    private void logInvalidFlags(final HashMap notValidFlags)
    {
        String flagsIds = "";
        Iterator iter = notValidFlags.values().iterator();
        while (iter.hasNext())
        {
            Object flag = iter.next();
            flagsIds = flagsIds + flag.toString() + ",";
        }
        error("The file contains not valid flags " + flagsIds);
        notValidFlags.clear();
    }

    /**
     * Builds a "location-parameter" label from the parser's ids, falling back per id to the FEWS
     * ids when the parser gave none.
     */
    private String determineLocParIds(final TimeSeriesHeader header,
        final FewsTimeSeriesHeader fewsHeader)
    {
        String locId = header.getLocationId();
        String parId = header.getParameterId();
        if (locId == null)
        {
            locId = fewsHeader.getLocationId();
        }
        if (parId == null)
        {
            parId = fewsHeader.getParameterId();
        }
        return locId + "-" + parId;
    }

    /**
     * Shifts the forecast time on the array itself, then, when the column had a tolerance header,
     * maps values onto that header's step. Null from mapping or an empty mapped array gives null,
     * which callers treat as nothing to write.
     */
    private TimeSeriesArray postProcessTimeSeriesArray(final TimeSeriesArray array, final long tolerance,
        final FewsTimeSeriesHeader originalKey)
    {
        TimeSeriesArray result = array;

        if (startTimeShiftMap != null)
        {
            shiftForecastTime(result);
        }

        if (originalKey != null)
        {
            result = mapArrayUsingTimeTolerance(tolerance, originalKey, result);
            if (result != null && result.isEmpty())
            {
                result = null;
            }
        }

        return result;
    }

    /**
     * Only negative relative start times are applied: forecast time becomes the first value time
     * plus the shift. Example: first value at 12:00 and shift -6 h give 06:00; a missing entry or
     * positive shift leaves it unchanged.
     */
    private void shiftForecastTime(final TimeSeriesArray array)
    {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        long startTimeShift = 0l;
        Object obj = startTimeShiftMap.get(header.getParameterLocation());
        if (obj != null)
        {
            startTimeShift = ((RelativePeriod)obj).getRelativeStartTime();
        }

        if (startTimeShift < 0l)
        {
            long externalStartTime = array.getStartTime() + startTimeShift;
            array.setForecastTime(externalStartTime);
        }
    }

    /**
     * Copies values from an array with raw times into a new array on the configured step of
     * newKey, snapping each time within the tolerance and dropping the rest. A gap of more than
     * MAX_NUM_TIMESTEPS steps between consecutive snapped times rejects the array with null.
     */
    private TimeSeriesArray mapArrayUsingTimeTolerance(
        final long tolerance, final FewsTimeSeriesHeader newKey, final TimeSeriesArray array)
    {
        final TimeSeriesArray result;
        final boolean isGrid;
        // The result keeps the kind of the source, coverage or scalar, with values and flags
        // copied as they are.
        if (array.isCoverage())
        {
            isGrid = true;
            result = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, newKey,
                newKey.getTimeSeriesSet().getTimeStep(), array.size());
        }
        else
        {
            isGrid = false;
            result = new TimeSeriesArray(newKey, newKey.getTimeSeriesSet().getTimeStep(), array.size());
        }
        // The forecast time, possibly shifted already, is carried over.
        result.setForecastTime(array.getForecastTime());

        final TimeStep timeStep = result.getTimeStep();

        // pnt holds the previous snapped time and pot the previous raw time.
        long pnt = 0l;
        long pot = 0l;
        for (int i = 0, n = array.size(); i < n; i++)
        {
            final long time = array.getTime(i);
            final long nt = getValidTime(time, timeStep, tolerance);

            if (nt != Long.MIN_VALUE)
            {
                if (i > 0 && pnt != Long.MIN_VALUE)
                {
                    // Counts steps from the previous snapped time; an hourly step over a year
                    // gives about 8760.
                    int indx = timeStep.indexOfTime(nt, pnt);
                    if (indx > MAX_NUM_TIMESTEPS)
                    {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        error("The timeserie array in the input file is probably wrong  " +
                            "there are more than " + MAX_NUM_TIMESTEPS + " timesteps between the timestamp " +
                            dateFormat.format(new Date(pnt)) + " and " +
                            dateFormat.format(new Date(time)));
                        return null;
                    }
                }
                // keep the earlier value when it lies at least as close to the mapped time
                if (pnt == nt && Math.abs(nt - pot) <= Math.abs(nt - time))
                {
                    // Example: 09:58 then 10:03 both snap to 10:00; 2 is within 3 minutes, so
                    // 10:03 is skipped. With 09:55 then 10:02 the later value overwrites.
                    continue;
                }
                if (isGrid)
                {
                    final Coverage value = array.getCoverage(i);
                    final byte flag = array.getFlag(i);
                    result.putValue(nt, value, flag);
                }
                else
                {
                    float value = array.getValue(i);
                    byte flag = array.getFlag(i);
                    result.putValue(nt, value, flag);
                }
            }
            // pnt is updated even when the time was rejected, so the gap check is skipped for the
            // next accepted time.
            pnt = nt;
            pot = time;
        }
        // Warns when no value could be snapped; the empty result becomes null in
        // postProcessTimeSeriesArray.
        if (result != null && result.size() == 0 && array.size() > 0)
        {
            logMessage(array, "Could not map any timestep of imported values to configured timestep.", true);
        }

        return result;
    }

    /**
     * Appends the header's ids and step; true logs a warning and false a debug message.
     */
    private void logMessage(final TimeSeriesArray array, final String msg, boolean errorOrWarn)
    {
        final TimeSeriesHeader header = array.getHeader();

        StringBuffer message = new StringBuffer(msg);

        message.append(" Location " + header.getLocationId());
        message.append(" Parameter " + header.getParameterId());
        message.append(" Parameter qualifier " + header.getParameterQualifier());
        message.append(" Timestep " + header.getTimeStep());
        if (errorOrWarn)
        {
            warn(message.toString());
        }
        else
        {
            debug(message.toString());
        }
    }


    /**
     * Prints each array's ids, member and forecast time to standard output, plus start, end and
     * maximum value for non-empty arrays.
     */
    private void debugArrays(TimeSeriesArrays arrays)
    {
        for (int i = 0; i < arrays.size(); i++)
        {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
            if (array.size() < 1)
            {
                System.out.println("Array Info " + header.getLocationId() + "  " + header.getParameterId() +
                    "  for.time " + " " + header.getEnsembleMember().toString() + " " +
                    debugDateFormat.format(new Date(array.getForecastTime())) + "    size 0");
            }
            else
            {
                System.out.println("Array Info " + header.getLocationId() + "  " + header.getParameterId() +
                    "  for.time " + " " + header.getEnsembleMember().toString() + " " +
                    debugDateFormat.format(new Date(array.getForecastTime())) + "    size " + array.size() +
                    "   start/end " + debugDateFormat.format(new Date(array.getStartTime())) + "  " +
                    debugDateFormat.format(new Date(array.getEndTime())) + "  " + array.getMaxFloatValue());
            }
        }
    }

    /**
     * Holds a cached array with what close needs to post-process it: the configured header to map
     * onto, null when no tolerance applied, and the tolerance.
     */
    private class CachedTimeSeriesArray
    {
        TimeSeriesArray array;
        FewsTimeSeriesHeader originalKey;
        long timeTolerance;

        CachedTimeSeriesArray(TimeSeriesArray array, FewsTimeSeriesHeader originalKey, long timeTolerance)
        {
            this.array = array;
            this.originalKey = originalKey;
            this.timeTolerance = timeTolerance;
        }

        public TimeSeriesArray getTimeSeriesArray()
        {
            return array;
        }

        public FewsTimeSeriesHeader getOriginalKey()
        {
            return originalKey;
        }


        public long getTimeTolerance()
        {
            return timeTolerance;
        }
    }

    /**
     * Cache key of FEWS header and forecast time; only forecasting series keep their forecast
     * time, so arrays of other types with the same header share one entry.
     */
    private class CachedTimeSeriesKey
    {
        private final FewsTimeSeriesHeader header;
        private final long forecastTime;

        CachedTimeSeriesKey(FewsTimeSeriesHeader header, long forecastTime)
        {
            this.header = header;
            // Other types use Long.MIN_VALUE, which also makes keys built with different forecast
            // times equal.
            final TimeSeriesType tmsType = this.header.getTimeSeriesSet().getTimeSeriesType();
            if (tmsType.equals(TimeSeriesType.EXTERNAL_FORCASTING) ||
                tmsType.equals(TimeSeriesType.SIMULATED_FORECASTING))
            {
                this.forecastTime = forecastTime;
            }
            else
            {
                this.forecastTime = Long.MIN_VALUE;
            }
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (!(o instanceof CachedTimeSeriesKey))
            {
                return false;
            }

            final CachedTimeSeriesKey cachedTimeSeriesKey = (CachedTimeSeriesKey)o;

            if (forecastTime != cachedTimeSeriesKey.forecastTime)
            {
                return false;
            }
            if (header != null ? !header.equals(cachedTimeSeriesKey.header) : cachedTimeSeriesKey.header != null)
            {
                return false;
            }

            return true;
        }

        /**
         * Combines the same two fields as equals so equal keys hash alike; the long is folded into
         * an int by xoring its two halves.
         */
        @Override
        public int hashCode()
        {
            int result;
            result = (header != null ? header.hashCode() : 0);
            result = 29 * result + (int)(forecastTime ^ (forecastTime >>> 32));
            return result;
        }
    }
}
