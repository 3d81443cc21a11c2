/*
 * Collects parsed time series from an import reader and writes them to a TimeSeriesView in
 * batches. The reader first registers header aliases and missing-value or trace-value settings,
 * then selects a header with setTimeSeriesHeader before supplying values, which go into the
 * current Container. flush walks the container list, writes modifier containers, rejects forecasts
 * that are too old and empty sample series, post-processes the rest into one batch (or into the
 * cached arrays), and writes that batch. close closes every container, handles modifiers and
 * samples, flushes, then logs the totals; clear resets per-import state so the same instance can
 * take another import.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance holds mutable state across all reader callbacks; clear() resets most of it, but the
 * missing and trace values, time zone, comments, accepted and rejected counts and the cached
 * flushed arrays survive a clear.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Destination of every non-empty batch built by flush and of the request to remove old sample
     * values that were not overwritten.
     */
    private final TimeSeriesView timeSeriesView;

    /**
     * When null, getWantedExternalUnit returns the parameter group's own unit instead of a
     * converted one.
     */
    private UnitConversions unitConversions = null;

    private TimeZone defaultTimeZone = TimeZoneUtils.GMT;

    /**
     * Each array grows by one slot per distinct value added; minMissingValues and maxMissingValues
     * are parallel, so index i of both forms one inclusive range.
     */
    private float[] missingValues = Clasz.floats.emptyArray();
    private String[] missingValueTexts = Clasz.strings.emptyArray();
    private float[] minMissingValues = Clasz.floats.emptyArray();
    private float[] maxMissingValues = Clasz.floats.emptyArray();
    /**
     * Same layout as the missing-value arrays: single trace values plus parallel min/max range
     * arrays.
     */
    private float[] traceValues = Clasz.floats.emptyArray();
    private float[] minTraceValues = Clasz.floats.emptyArray();
    private float[] maxTraceValues = Clasz.floats.emptyArray();

    /**
     * clear() resets warningCount and the unmappable and cleared-sample counters, but not
     * timeSeriesWritten or the accepted and rejected counts, so those total over all imports since
     * creation.
     */
    private int warningCount = 0;
    private int timeSeriesWritten = 0;
    private int acceptedTimeSeriesCount = 0;
    private int rejectedTimeSeriesCount = 0;
    private int unmappableTimeSeriesCount = 0;
    private int clearedSampleValuesCount = 0;
    private int unmappableLocationsCount = 0;

    private boolean logInfoForSuccessfullyImportedTimeSeries = false;
    private String commentForFirstValue = null;
    private String commentForAllValues = null;
    private Period estimatedPeriod = null;
    /**
     * With the default Long.MIN_VALUE no start time can be older, so flush rejects no forecast for
     * age until a later limit is stored here.
     */
    private long oldestAllowedExternalForecastTime = Long.MIN_VALUE;

    /**
     * While false, flush calls clearNonOverwrittenOldSampleValues before each batch write.
     */
    private boolean mergeWithExistingSampleData = false;

    /**
     * Aliases 0 to 999 get a direct array slot as well as a map entry; any other alias is
     * reachable only through the map.
     */
    private Container[] aliasContainerArray = Container.clasz.emptyArray();
    private final IntMap<Container> aliasContainerMap = new IntMap<>();
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
    /**
     * Walked in order by flush and closeAllTimeSeries; flush removes each container it finishes
     * with, so only unfinished ones stay between flushes.
     */
    private final List<Container> containers = new LinkedList<>();

    /**
     * Base byte count plus live providers; both are reset at the end of flush and summed only for
     * the debug message there.
     */
    private long unflushedMemorySize = 0;
    private final ArrayList<MemorySizeProvider> unflushedMemorySizeProviders = new ArrayList<>();

    /**
     * Long.MAX_VALUE marks that no time has been read yet for the current value; clear() restores
     * this and the other per-value fields.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentTime = Long.MAX_VALUE;
    private char currentExternalDecimalSeparator = '.';
    private float currentExternalValue = Float.NaN;
    private String currentExternalStringValue = null;
    private float[] currentExternalScalars = null;
    private String[] currentExternalStringScalars = null;
    private float[][] currentExternalDomainAxesValues = null;
    private boolean[] currentExternalDomainDescending = null;
    private Floats[] currentInternalDomainAxes = null;
    private float[] currentExternalCoverageValues = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = new UniqueList<>();
    private ValueSource currentValueSource = ValueSource.AUTOMATIC;
    private String currentExternalSampleId = null;
    /**
     * Filled as samples are overwritten and emptied each time the old values of those samples are
     * cleared before a batch write.
     */
    private final List<Sample> overwrittenSamples = new ArrayList<>();
    private Sample currentSample = Sample.NONE;
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;

    private Set<String> rejectedExternalSampleIds = null;

    private LineWriter logFileWriter = null;

    private Flag currentExternalFlag = null;
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;
    private String currentFlagSource = null;

    /**
     * Parallel arrays describing flag sources read from separate columns; clear() empties all
     * three and zeroes the count.
     */
    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();

    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    private String currentComment = null;
    private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();

    /**
     * Container that incoming values go to; null after clear() until setTimeSeriesHeader selects
     * an alias.
     */
    private Container current = null;

    /**
     * Post-processed series from cached containers are gathered here instead of in the batch, so
     * flush never writes them to the view; clear() does not empty it.
     */
    private final TimeSeriesArrays cachedFlushedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);

    /**
     * Keyed by parameter and a long; entries whose long is Long.MIN_VALUE are what
     * resetEnsembleMemberCounters removes.
     */
    private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap = new HashMap<>();
    /**
     * Linked sets keep location-parameter pairs in first-import order for the log lines; they are
     * filled only when debug logging is on or info logging of successful imports is enabled.
     */
    private final Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<>();
    private final Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<>();
    private final Set<String> invalidFlags = new HashSet<>();

    private String virtualFileName = null;

    /**
     * Builds the header the external data should match: a copy of the internal header with the
     * forecast time set to Long.MIN_VALUE and the mapped location and parameter, with qualifiers
     * and ensemble ids from the mapping only when given.
     */
    private TimeSeriesHeader createWantedHeader(FewsTimeSeriesHeader fewsHeader, ExternalId pairConfig) {
        DefaultTimeSeriesHeader wantedHeader = new DefaultTimeSeriesHeader(fewsHeader);
        wantedHeader.setForecastTime(Long.MIN_VALUE);
        wantedHeader.setParameterId(pairConfig.getParameterId());
        wantedHeader.setLocationId(pairConfig.getLocationId());
        // An empty qualifier array in the mapping keeps the qualifiers copied from the internal
        // header rather than clearing them.
        if (pairConfig.getQualifierIds().length > 0)
            wantedHeader.setQualifierIds(pairConfig.getQualifierIds());
        if (pairConfig.getEnsembleId() != null)
            wantedHeader.setEnsembleId(pairConfig.getEnsembleId());
        if (pairConfig.getEnsembleMemberId() != null)
            wantedHeader.setEnsembleMemberId(pairConfig.getEnsembleMemberId());

        // Each unit comes from getWantedExternalUnit, so a rating curve parameter of
        // Parameter.NONE yields a null unit.
        wantedHeader.setUnit(getWantedExternalUnit(fewsHeader.getParameter()));
        wantedHeader.setRatingCurveStageUnit(getWantedExternalUnit(fewsHeader.getRatingCurveStageParameter()));
        wantedHeader.setRatingCurveDischargeUnit(getWantedExternalUnit(fewsHeader.getRatingCurveDischargeParameter()));

        return wantedHeader;
    }

    /**
     * Returns null for Parameter.NONE; otherwise the group unit, replaced by the converter's
     * output unit only when unitConversions is set and holds a converter for that group unit.
     */
    private String getWantedExternalUnit(Parameter parameter) {
        if (parameter == Parameter.NONE)
            return null;
        ParameterGroup group = parameter.getGroup();

        if (unitConversions == null)
            return group.getUnit();
        UnitConversion converter = unitConversions.getExistingUnitConverter(group.getUnit());
        if (converter == null)
            return group.getUnit();
        return converter.getOutputUnitType();
    }

    @Override
    public void createTimeSeriesHeaderAlias(int alias, TimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        // Re-registering an alias replaces its map entry and array slot with the new container.
        Container container = createContainer(header);
        // Alias containers are created with closeOnHeaderChange off, since the reader may select
        // the same alias many times.
        container.closeOnHeaderChange = false;
        aliasContainerMap.put(alias, container);
        // small aliases also get a direct array slot for fast lookup
        if (0 <= alias && alias < 1000) {
            // Grows the array to at least alias + 1 slots; alias 7 needs length 8 so index 7
            // exists.
            aliasContainerArray = Container.clasz.ensureCapacity(aliasContainerArray, alias + 1);
            aliasContainerArray[alias] = container;
        }
    }

    @Override
    public void setTimeSeriesHeader(int alias) {
        Container container = getAliasContainer(alias);
        // An alias must be registered through createTimeSeriesHeaderAlias before it can be
        // selected.
        if (container == null)
            throw new IllegalArgumentException("No alias created for " + alias + ", first call createHeaderAlias(alias, header)");
        // Runs before current is replaced, so it acts on the previously selected container.
        closeOnHeaderChange();
        current = container;
    }

    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        if (defaultTimeZone == null) throw new IllegalArgumentException("defaultTimeZone == null");
        this.defaultTimeZone = defaultTimeZone;
    }

    public String getCommentForFirstValue() {
        return commentForFirstValue;
    }

    public void setCommentForFirstValue(String commentForFirstValue) {
        this.commentForFirstValue = commentForFirstValue;
    }

    public String getCommentForAllValues() {
        return commentForAllValues;
    }

    public void setCommentForAllValues(String commentForAllValues) {
        this.commentForAllValues = commentForAllValues;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    @Override
    public void clearMissingValues() {
        missingValues = Clasz.floats.emptyArray();
        missingValueTexts = Clasz.strings.emptyArray();
        minMissingValues = Clasz.floats.emptyArray();
        maxMissingValues = Clasz.floats.emptyArray();
    }

    /**
     * NaN is ignored and duplicates are skipped, so adding -999 twice leaves a one-element array;
     * each add copies the array once.
     */
    @Override
    public void addMissingValue(float value) {
        if (Float.isNaN(value))
            return;

        if (FloatArrayUtils.contains(missingValues, value))
            return;
        missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
        missingValues[missingValues.length - 1] = value;
    }

    @Override
    public void addMissingValue(String text) {
        // Duplicate texts are skipped by a linear scan before the array grows.
        if (StringArrayUtils.contains(missingValueTexts, text))
            return;
        missingValueTexts = Clasz.strings.resizeArray(missingValueTexts, missingValueTexts.length + 1);
        missingValueTexts[missingValueTexts.length - 1] = text;
    }

    @Override
    public void addMissingValueRange(float minValue, float maxValue) {
        // A range with equal bounds is accepted and covers a single value; an identical min/max
        // pair already present is not added again.
        if (minValue > maxValue)
            throw new IllegalArgumentException("minMissingValue > maxMissingValue");

        for (int i = 0; i < minMissingValues.length; i++) {
            if (minMissingValues[i] == minValue && maxMissingValues[i] == maxValue) return;
        }
        minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
        minMissingValues[minMissingValues.length - 1] = minValue;
        maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
        maxMissingValues[maxMissingValues.length - 1] = maxValue;
    }

    /**
     * Resets the same four arrays as clearMissingValues.
     */
    public void clearMissings() {
        missingValues = Clasz.floats.emptyArray();
        minMissingValues = Clasz.floats.emptyArray();
        maxMissingValues = Clasz.floats.emptyArray();
        missingValueTexts = Clasz.strings.emptyArray();
    }

    public void addTraceValue(float value) {
        if (Float.isNaN(value))
            return;

        if (FloatArrayUtils.contains(traceValues, value))
            return;
        traceValues = FloatArrayUtils.resize(traceValues, traceValues.length + 1);
        traceValues[traceValues.length - 1] = value;
    }

    /**
     * Rejects a reversed range and skips a pair already present, as addMissingValueRange does.
     */
    public void addTraceValueRange(float minValue, float maxValue) {
        if (minValue > maxValue)
            throw new IllegalArgumentException("minTraceValue > maxTraceValue");

        for (int i = 0; i < minTraceValues.length; i++) {
            if (minTraceValues[i] == minValue && maxTraceValues[i] == maxValue) return;
        }
        minTraceValues = FloatArrayUtils.resize(minTraceValues, minTraceValues.length + 1);
        minTraceValues[minTraceValues.length - 1] = minValue;
        maxTraceValues = FloatArrayUtils.resize(maxTraceValues, maxTraceValues.length + 1);
        maxTraceValues[maxTraceValues.length - 1] = maxValue;
    }

    public void clearTraceValues() {
        traceValues = Clasz.floats.emptyArray();
        minTraceValues = Clasz.floats.emptyArray();
        maxTraceValues = Clasz.floats.emptyArray();
    }

    /**
     * Resets per-value scratch state, aliases, containers and per-import counters; after it every
     * alias must be registered again before setTimeSeriesHeader works.
     */
    public void clear() {
        current = null;
        currentExternalTime = Long.MAX_VALUE;
        currentTime = Long.MAX_VALUE;
        currentExternalFlag = null;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = null;
        currentFlagSource = null;
        currentFlagSourceColumnIds = Clasz.strings.emptyArray();
        currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
        currentColumnsFlagSources = Clasz.strings.emptyArray();
        currentColumnFlagSourceCount = 0;
        currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        currentState = State.NORMAL;
        currentExternalDecimalSeparator = '.';
        currentExternalValue = Float.NaN;
        currentExternalStringValue = null;
        currentExternalScalars = null;
        currentExternalStringScalars = null;
        currentExternalDomainAxesValues = null;
        currentExternalCoverageValues = null;
        currentValueSource = ValueSource.AUTOMATIC;
        currentExternalValueResolution = Float.NaN;
        currentExternalSampleId = null;
        currentExternalCoverageValues = null;
        currentExternalDomainAxesValues = null;
        currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
        currentExternalDomainDescending = null;
        currentComment = null;
        currentUser = null;
        currentProperties = Properties.NONE;
        currentExternalRatingCurveEquations.clear();
        currentExternalRatingCurveDischargeValues = null;
        currentExternalRatingCurveStageValues = null;
        currentInternalDomainAxes = null;
        currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
        currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
        currentExternalScalars = null;
        estimatedPeriod = null;

        aliasContainerArray = Container.clasz.emptyArray();
        aliasContainerMap.clear();
        openContainers.clear();
        containers.clear();
        // Runs before parameterEnsembleIndexMap.clear(), which then drops the remaining entries as
        // well.
        resetEnsembleMemberCounters();
        parameterEnsembleIndexMap.clear();
        importedCachedLocPar.clear();
        importedLocPar.clear();
        invalidFlags.clear();
        warningCount = 0;
        unmappableTimeSeriesCount = 0;
        unmappableLocationsCount = 0;
        clearedSampleValuesCount = 0;
        currentSample = Sample.NONE;
        currentSampleProperties = Properties.NONE;
        currentSampleNewlyCreated = false;
        currentExternalSampleId = null;
        rejectedExternalSampleIds = null;
        logFileWriter = null;
    }

    /**
     * Removes, through the iterator to avoid a ConcurrentModificationException, every entry whose
     * long key is Long.MIN_VALUE and keeps all others.
     */
    private void resetEnsembleMemberCounters() {
        for (Iterator<Map.Entry<CompoundKey<Parameter, Long>, Integer>> it = parameterEnsembleIndexMap.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getKey().getKey1() != Long.MIN_VALUE) continue;
            it.remove();
        }
    }

    public int getWarningCount() {
        return warningCount;
    }

    public TimeSeriesArrays getCachedFlushedTimeSeriesArrays() {
        return cachedFlushedTimeSeriesArrays;
    }

    /**
     * The location-parameter sets it logs are only filled when debug logging, or info logging of
     * successful imports, was active during flush.
     */
    public void logImportedTimeSeries() {
        logInvalidFlags();
        logImportedLocationParameters(importedLocPar, "The following locations-parameter combination imported ");
        logImportedLocationParameters(importedCachedLocPar, "The following locations-parameter combination imported into the cash ");
    }

    /**
     * Containers are closed first so the following flush sees every container as closed and can
     * finish each one; the modifier and sample steps run before that final flush, and placeholder
     * modifiers are written after it.
     */
    public void close() {
        closeAllTimeSeries();
        createModifiers();
        addModifierDescriptors();
        detectAllModifierPlaceHolderTimeSeriesGroups();
        flushSample();
        flush();
        writePlaceHolderModifiers();
        if (clearedSampleValuesCount > 0 && log.isInfoEnabled())
            log.info("Import.info: " + clearedSampleValuesCount + " existing sample values removed that are not available in the re-imported samples\n" + virtualFileName);
        // Debug logging takes precedence; the info line appears only when info logging of
        // successful imports is enabled.
        if (log.isDebugEnabled())
            log.debug("Import.debug: " + acceptedTimeSeriesCount + " time series imported, " + rejectedTimeSeriesCount + " time series rejected");
        else if (logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled())
            log.info("Import.info: " + acceptedTimeSeriesCount + " time series imported, " + rejectedTimeSeriesCount + " time series rejected");
    }

    /**
     * Each container in the list is closed in order, then the open-header lookup is emptied so no
     * later value reuses a closed container.
     */
    private void closeAllTimeSeries() {
        containers.forEach(TimeSeriesImportContentHandler.this::closeContainer);
        openContainers.clear();
    }

    public void flush() {
        // The batch is sized from the number of open containers, which is zero after
        // closeAllTimeSeries.
        TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, openContainers.size());
        for (Iterator<Container> it = containers.iterator(); it.hasNext(); ) {
            Container container = it.next();
            assert container.fewsHeader != null;
            // A container still open without incremental flush allowed is skipped and stays in the
            // list for a later flush.
            if (!(container.closed || container.allowIncrementalFlush)) continue;
            try {
                TimeSeriesArrays flushArrays = container.cached ? cachedFlushedTimeSeriesArrays : arrays;
                // Modifier containers are written separately and removed without being counted as
                // accepted or rejected.
                if (container.modifierDescriptor != null) {
                    writeMods(container);
                    it.remove();
                    continue;
                }
                // A closed series whose type needs an external forecast time but got none is
                // rejected when its first time is before the allowed limit; with the limit left at
                // Long.MIN_VALUE this never happens.
                if (container.closed && container.fewsHeader.getTimeSeriesType().hasExternalForecastTime() &&
                        container.externalHeader.getForecastTime() == Long.MIN_VALUE &&
                        container.array != null &&
                        container.array.getStartTime() < oldestAllowedExternalForecastTime) {
                    if (log.isInfoEnabled())
                        log.info("Forecast rejected because it is too old " + new Date(container.array.getStartTime()) + " " + container.externalHeader);
                    rejectedTimeSeriesCount++;
                    it.remove();
                    continue;
                }
                // A closed sample series with no values is rejected and removed instead of being
                // written.
                if (container.closed && container.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE &&
                        container.array != null && container.array.isEmpty()) {
                    rejectedTimeSeriesCount++;
                    it.remove();
                    continue;
                }
                // Only non-cached scalar series with a finite, non-zero finest resolution get a
                // marshalling resolution set.
                if (!container.cached &&
                        container.array != null &&
                        container.array.isScalar() &&
                        container.finestValueResolution != 0 &&
                        container.finestValueResolution != Float.POSITIVE_INFINITY) {
                    container.array.setMarshallValueResolution(container.finestValueResolution);
                }
                try {
                    postProcessTimeSeries(container, flushArrays);
                } catch (Exception e) {
                    log.error("Failed to process imported time series " + container.fewsHeader + " " + ExceptionUtils.getMessage(e), e);
                    continue;
                }
                // An incrementally flushed container that is still open is counted here on each
                // flush it takes part in and then stays in the list.
                acceptedTimeSeriesCount++;
                if (!container.closed) continue;
                // The tolerance warning is raised only when no time was accepted at all but at
                // least one exceeded the tolerance.
                if (container.timeAcceptedCount == 0 && container.timeToleranceExceededCount > 0)
                    logMessage(container.fewsHeader, container.timeToleranceExceededCount + " times are exceeding specified time tolerance. Check time zone of time step and tolerance in config", false);
                if (log.isDebugEnabled())
                    log.debug("Parsing of time series ended " + container.timeAcceptedCount + " values parsed, " + container.timeToleranceExceededCount + " exceeding time tolerance and " + container.timeOutsideWantedPeriodCount + " times are outside wanted period " + container.fewsHeader);
                it.remove();
                if (log.isDebugEnabled() || (logInfoForSuccessfullyImportedTimeSeries && log.isInfoEnabled()))
                    (container.cached ? importedCachedLocPar : importedLocPar).add(
                            determineLocParIds(container.externalHeader, container.fewsHeader));

            } catch (Exception e) {
                // Any other failure aborts the whole flush as an unchecked exception, after the
                // finally block has run for this container.
                throw new RuntimeException(e);
            } finally {
                // Runs on every path, including each continue, so the container no longer holds
                // the values just handed over.
                container.array = null;
                container.modifierDescriptor = null;
            }
        }
        try {
            if (!arrays.isEmpty()) {
                if (log.isDebugEnabled())
                    log.debug("Flush " + arrays.size() + " time series (" + ByteSize.toString(getUnflushedMemorySize()) + ")");
                // Old sample values are cleared before the write, so the view compares against the
                // batch about to be stored.
                if (!mergeWithExistingSampleData)
                    clearNonOverwrittenOldSampleValues(arrays);
                // timeSeriesWritten grows by the count the view returns, not by the batch size.
                timeSeriesWritten += timeSeriesView.write(arrays);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Memory tracking restarts from zero once the batch is written.
        currentInternalDomainAxes = null;
        unflushedMemorySize = 0;
        unflushedMemorySizeProviders.clear();
    }

    /**
     * Adds each provider's current size to the base count, so the total reflects sizes at the
     * moment of the call.
     */
    private long getUnflushedMemorySize() {
        long unflushedMemorySize = this.unflushedMemorySize;
        for (int i = 0, size = unflushedMemorySizeProviders.size(); i < size; i++)
            unflushedMemorySize += unflushedMemorySizeProviders.get(i).getMemorySize();
        return unflushedMemorySize;
    }

    /**
     * Does nothing when no sample was overwritten; the list is copied and emptied first so each
     * sample is handled once, and the removed-value count builds up for the message in close.
     */
    private void clearNonOverwrittenOldSampleValues(TimeSeriesArrays arrays) throws DataStoreException {
        if (overwrittenSamples.isEmpty())
            return;
        Sample[] samples = Sample.clasz.newArrayFrom(overwrittenSamples);
        overwrittenSamples.clear();
        clearedSampleValuesCount += timeSeriesView.clearNonOverwrittenOldSampleValues(arrays, samples);
    }
}
