/*
 * Takes parsed time series content through the DeprecatedContentHandlerWithModifiers callbacks and
 * gathers it in containers, with per-value state held in the many current* fields. Callers first
 * register a header under an integer alias with createTimeSeriesHeaderAlias and later select it
 * with setTimeSeriesHeader, which runs the header-change close step before switching the current
 * container. The expected external headers come from internal locations or time series sets: each
 * internal id is mapped through the IdMap, and each unit is chosen with the configured unit
 * conversions. Missing-value and trace-value rules, the default time zone and the comment settings
 * survive clear(), which resets only per-import state. close() passes every container to
 * closeContainer, runs the remaining finishing steps in a fixed order and then logs the accepted
 * and rejected counts.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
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

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used only by createHeadersForSets, to expand time series sets into internal headers.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Starts as null, yet both header builders call idMap.toExternal on it directly, so it must be
     * set before either builder runs.
     */
    private IdMap idMap = null;
    /**
     * When null, getWantedExternalUnit falls back to the parameter group's own unit.
     */
    private UnitConversions unitConversions = null;

    /**
     * GMT unless setDefaultTimeZone replaces it; clear() leaves it unchanged.
     */
    private TimeZone defaultTimeZone = TimeZoneUtils.GMT;

    /**
     * Exact float values treated as missing. NaN is never stored and each value appears at most
     * once.
     */
    private float[] missingValues = Clasz.floats.emptyArray();
    private String[] missingValueTexts = (String[])Clasz.strings.emptyArray();
    /**
     * minMissingValues and maxMissingValues are parallel: index i of both together forms one
     * inclusive range, so they always grow in step.
     */
    private float[] minMissingValues = Clasz.floats.emptyArray();
    private float[] maxMissingValues = Clasz.floats.emptyArray();

    /**
     * Trace values follow the same rules as the missing values: a set of exact values plus
     * parallel min/max range arrays.
     */
    private float[] traceValues = Clasz.floats.emptyArray();
    private float[] minTraceValues = Clasz.floats.emptyArray();
    private float[] maxTraceValues = Clasz.floats.emptyArray();

    /**
     * clear() resets these counters except acceptedTimeSeriesCount.
     */
    private int warningCount = 0;
    private int acceptedTimeSeriesCount = 0;
    private int unmappableTimeSeriesCount = 0;
    private int clearedSampleValuesCount = 0;
    private int unmappableLocationsCount = 0;
    private String commentForFirstValue = null;
    private String commentForAllValues = null;
    private Period estimatedPeriod = null;

    /**
     * Fast lookup copy of the alias containers for indices 0 to 999, grown only as far as the
     * highest such index registered; aliasContainerMap holds every alias.
     */
    private Container[] aliasContainerArray = (Container[])Container.clasz.emptyArray();
    private final IntMap<Container> aliasContainerMap = new IntMap<Container>();
    /**
     * closeAllTimeSeries empties this map after closing the containers, while the containers list
     * itself is kept.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();
    private final List<Container> containers = new LinkedList<Container>();

    /**
     * Long.MAX_VALUE is both the initial value and the value clear() restores for these two times.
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
    private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
    private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
    private Missings currentExternalCoverageValuesReferenceMissings = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private ValueSource currentValueSource = ValueSource.AUTOMATIC;
    private String currentExternalSampleId = null;

    private Sample currentSample = Sample.NONE;
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    /**
     * Null until set elsewhere; clear() puts it back to null rather than emptying it.
     */
    private Set<String> rejectedExternalSampleIds = null;

    private Flag currentExternalFlag = null;
    /**
     * clear() restores -1 here.
     */
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;
    private String currentFlagSource = null;
    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = (String[])Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = (String[])Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = (FlagSourceColumn[])FlagSourceColumn.clasz.emptyArray();
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    private String currentComment = null;
    private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    /**
     * Package-private, unlike the other per-value fields; clear() resets both to Properties.NONE.
     */
    Properties splitSampleProperties = Properties.NONE;
    Properties splitValueProperties = Properties.NONE;

    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();

    /**
     * The container selected by setTimeSeriesHeader; null after clear() until an alias is selected
     * again.
     */
    private Container current = null;

    /**
     * Created with length 0 and exposed through getCachedFlushedTimeSeriesArrays. clear() does not
     * reset it, so its contents outlive a clear.
     */
    private final TimeSeriesArrays<FewsTimeSeriesHeader> cachedFlushedTimeSeriesArrays
            = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);

    /**
     * Keyed by parameter and forecast time; resetEnsembleMemberCounters removes only the entries
     * whose forecast time is Long.MIN_VALUE.
     */
    private final Map<CompoundKey<Parameter, Long>, Integer> parameterEnsembleIndexMap =
            new HashMap<CompoundKey<Parameter, Long>, Integer>();

    /**
     * Linked sets keep the order of first insertion for the log lines that logImportedTimeSeries
     * writes, and drop repeats of the same location/parameter pair.
     */
    private final Set<CompoundKey<String, String>> importedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
    private final Set<CompoundKey<String, String>> importedCachedLocPar = new LinkedHashSet<CompoundKey<String, String>>();
    private final Set<String> invalidFlags = new HashSet<String>();
    private String virtualFileName = null;

    private final RegionConfig regionConfig;

    /**
     * Scratch buffers reused by both header builders instead of allocating per id.
     * internalIdsBuffer is cleared before each use, and externalIdsBuffer is read right after each
     * toExternal call.
     */
    private final InternalIds internalIdsBuffer = new InternalIds();
    private final ExternalIds externalIdsBuffer = new ExternalIds();

    /**
     * Builds one external header per external id that the IdMap gives for each location, with the
     * parameter left null and no qualifiers. The headers collect in a HashSet, so headers that
     * compare equal collapse into one, and the result's order follows the set, not the locations.
     * No value unit is set; only the rating-curve units come from the region's rating curve
     * parameters.
     */
    private TimeSeriesHeader[] createHeadersForLocations(final Locations locations) {
        HashSet<TimeSeriesHeader> externalHeaderIdentities = new HashSet<TimeSeriesHeader>();
        final RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();

        for (int i = 0; i < locations.size(); i++) {
            final Location location = locations.get(i);
            internalIdsBuffer.clear();
            final InternalId internalId = internalIdsBuffer.add();
            internalId.setLocation(location);
            internalId.setParameter(null);
            internalId.setQualifierSet(QualifierSet.NONE);
            idMap.toExternal(internalId, externalIdsBuffer);
            final int size = externalIdsBuffer.size();
            for (int j = 0; j < size; j++) {
                final ExternalId externalId = externalIdsBuffer.get(j);
                final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                // Long.MIN_VALUE is the forecast time used on every expected header built here and
                // in createWantedHeader.
                header.setForecastTime(Long.MIN_VALUE);
                header.setLocationId(externalId.getLocationId());
                header.setParameterId(externalId.getParameterId());
                // Qualifiers and ensemble ids are copied only when the external id has them, so
                // otherwise the header keeps its defaults.
                if (externalId.getQualifierIds().length > 0) {
                    header.setQualifierIds(externalId.getQualifierIds());
                }
                if (externalId.getEnsembleId() != null) {
                    header.setEnsembleId(externalId.getEnsembleId());
                }
                if (externalId.getEnsembleMemberId() != null) {
                    header.setEnsembleMemberId(externalId.getEnsembleMemberId());
                }
                // These two rating-curve parameters are read from the region config once, before
                // the loop, and are the same for every location.
                header.setRatingCurveStageUnit(getWantedExternalUnit(ratingCurveParameters.getRatingCurveStageParameter()));
                header.setRatingCurveDischargeUnit(getWantedExternalUnit(ratingCurveParameters.getRatingCurveDischargeParameter()));
                externalHeaderIdentities.add(header);
            }
        }
        return (TimeSeriesHeader[])TimeSeriesHeader.clasz.newArrayFrom(externalHeaderIdentities);
    }

    /**
     * Expands the sets into internal headers through the view, then maps each through the IdMap.
     * One internal header may yield several external headers, and the list keeps duplicates in
     * internal-then-external order. Any exception from the view is rethrown unchecked, with its
     * message and cause kept.
     */
    private TimeSeriesHeader[] createHeadersForSets(final TimeSeriesSets timeSeriesSets) {
        final FewsTimeSeriesHeaders internalIdentities;
        try {
            internalIdentities = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        final List<TimeSeriesHeader> externalIdentities = new ArrayList<TimeSeriesHeader>();
        for (int i = 0; i < internalIdentities.size(); i++) {
            final FewsTimeSeriesHeader internalIdentity = internalIdentities.get(i);
            internalIdsBuffer.clear();
            final InternalId internalId = internalIdsBuffer.add();
            // The internal id takes its identity from the internal header, unlike the location
            // path, which leaves the parameter null.
            internalId.copyFrom(internalIdentity);
            idMap.toExternal(internalId, externalIdsBuffer);
            final int size = externalIdsBuffer.size();
            for (int j = 0; j < size; j++) {
                externalIdentities.add(createWantedHeader(internalIdentity, externalIdsBuffer.get(j)));
            }
        }
        return (TimeSeriesHeader[])TimeSeriesHeader.clasz.newArrayFrom(externalIdentities);
    }

    /**
     * Starts from a copy of the internal header so that its other fields carry over, then replaces
     * the ids with the external ones. It also sets the value unit and both rating-curve units from
     * the internal parameters.
     */
    private TimeSeriesHeader createWantedHeader(final FewsTimeSeriesHeader internalIdentity, final ExternalId externalId) {
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader(internalIdentity);
        header.setForecastTime(Long.MIN_VALUE);
        header.setParameterId(externalId.getParameterId());
        header.setLocationId(externalId.getLocationId());
        if (externalId.getQualifierIds().length > 0) {
            header.setQualifierIds(externalId.getQualifierIds());
        }
        if (externalId.getEnsembleId() != null) {
            header.setEnsembleId(externalId.getEnsembleId());
        }
        if (externalId.getEnsembleMemberId() != null) {
            header.setEnsembleMemberId(externalId.getEnsembleMemberId());
        }
        header.setUnit(getWantedExternalUnit(internalIdentity.getParameter()));
        header.setRatingCurveStageUnit(getWantedExternalUnit(internalIdentity.getRatingCurveStageParameter()));
        header.setRatingCurveDischargeUnit(getWantedExternalUnit(internalIdentity.getRatingCurveDischargeParameter()));
        return header;
    }

    /**
     * Returns null for a NONE parameter, so a series without rating-curve parameters gets null
     * rating-curve units. Otherwise it returns the output unit of the converter registered for the
     * parameter group's unit, or the group unit itself when no conversions are configured or none
     * matches it.
     */
    private String getWantedExternalUnit(final Parameter parameter) {
        if (parameter.isNone()) {
            return null;
        }
        final ParameterGroup parameterGroup = parameter.getGroup();
        if (unitConversions == null) {
            return parameterGroup.getUnit();
        }
        final UnitConversion unitConversion = unitConversions.getExistingUnitConverter(parameterGroup.getUnit());
        if (unitConversion == null) {
            return parameterGroup.getUnit();
        }
        return unitConversion.getOutputUnitType();
    }

    @Override
    public void createTimeSeriesHeaderAlias(final int index, final TimeSeriesHeader header) {
        if (header == null) {
            throw new IllegalArgumentException("header == null");
        }
        Container container = createContainer(header);
        // Alias containers are marked not to close on header change before they are registered.
        container.closeOnHeaderChange = false;
        aliasContainerMap.put(index, container);
        // small aliases are also kept in an array for fast lookup
        if (0 <= index && index < 1000) {
            aliasContainerArray = (Container[])Container.clasz.ensureCapacity(aliasContainerArray, index + 1);
            aliasContainerArray[index] = container;
        }
    }

    @Override
    public void setTimeSeriesHeader(final int index) {
        Container container = getAliasContainer(index);
        if (container == null) {
            throw new IllegalArgumentException(String.format("No alias created for %d, first call createHeaderAlias(alias, header)", index));
        }
        else {
            closeOnHeaderChange();
            current = container;
        }
    }

    /**
     * Rejects null. The zone is kept across clear() and so applies to later imports too.
     */
    public void setDefaultTimeZone(final TimeZone timeZone) {
        if (timeZone == null) {
            throw new IllegalArgumentException("defaultTimeZone == null");
        }
        defaultTimeZone = timeZone;
    }

    public String getCommentForFirstValue() {
        return commentForFirstValue;
    }

    public void setCommentForFirstValue(final String commentForFirstValue) {
        this.commentForFirstValue = commentForFirstValue;
    }

    public String getCommentForAllValues() {
        return commentForAllValues;
    }

    public void setCommentForAllValues(final String commentForAllValues) {
        this.commentForAllValues = commentForAllValues;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    @Override
    public void clearMissingValues() {
        missingValues = Clasz.floats.emptyArray();
        missingValueTexts = (String[])Clasz.strings.emptyArray();
        minMissingValues = Clasz.floats.emptyArray();
        maxMissingValues = Clasz.floats.emptyArray();
    }

    @Override
    public void addMissingValue(final float value) {
        if (Float.isNaN(value)) return;
        if (FloatArrayUtils.contains(missingValues, value)) return;
        missingValues = FloatArrayUtils.resize(missingValues, missingValues.length + 1);
        missingValues[missingValues.length - 1] = value;
    }

    @Override
    public void addMissingValue(final String value) {
        if (StringArrayUtils.contains(missingValueTexts, value)) return;
        missingValueTexts = (String[])Clasz.strings.resizeArray(missingValueTexts, missingValueTexts.length + 1);
        missingValueTexts[missingValueTexts.length - 1] = value;
    }

    @Override
    public void addMissingValueRange(final float minMissingValue, final float maxMissingValue) {
        if (minMissingValue > maxMissingValue) {
            throw new IllegalArgumentException("minMissingValue > maxMissingValue");
        }
        for (int i = 0; i < minMissingValues.length; i++) {
            if (minMissingValues[i] == minMissingValue && maxMissingValues[i] == maxMissingValue) {
                return;
            }
        }
        minMissingValues = FloatArrayUtils.resize(minMissingValues, minMissingValues.length + 1);
        minMissingValues[minMissingValues.length - 1] = minMissingValue;
        maxMissingValues = FloatArrayUtils.resize(maxMissingValues, maxMissingValues.length + 1);
        maxMissingValues[maxMissingValues.length - 1] = maxMissingValue;
    }

    /**
     * Empties the same four arrays as clearMissingValues.
     */
    public void clearMissings() {
        missingValues = Clasz.floats.emptyArray();
        minMissingValues = Clasz.floats.emptyArray();
        maxMissingValues = Clasz.floats.emptyArray();
        missingValueTexts = (String[])Clasz.strings.emptyArray();
    }

    /**
     * Same rules as addMissingValue(float): NaN and repeated values are ignored.
     */
    public void addTraceValue(final float value) {
        if (Float.isNaN(value)) return;
        if (FloatArrayUtils.contains(traceValues, value)) return;
        traceValues = FloatArrayUtils.resize(traceValues, traceValues.length + 1);
        traceValues[traceValues.length - 1] = value;
    }

    /**
     * Same rules as addMissingValueRange: min above max throws, and exact duplicate pairs are
     * ignored.
     */
    public void addTraceValueRange(final float minTraceValue, final float maxTraceValue) {
        if (minTraceValue > maxTraceValue) {
            throw new IllegalArgumentException("minTraceValue > maxTraceValue");
        }
        for (int i = 0; i < minTraceValues.length; i++) {
            if (minTraceValues[i] == minTraceValue && maxTraceValues[i] == maxTraceValue) {
                return;
            }
        }
        minTraceValues = FloatArrayUtils.resize(minTraceValues, minTraceValues.length + 1);
        minTraceValues[minTraceValues.length - 1] = minTraceValue;
        maxTraceValues = FloatArrayUtils.resize(maxTraceValues, maxTraceValues.length + 1);
        maxTraceValues[maxTraceValues.length - 1] = maxTraceValue;
    }

    public void clearTraceValues() {
        traceValues = Clasz.floats.emptyArray();
        minTraceValues = Clasz.floats.emptyArray();
        maxTraceValues = Clasz.floats.emptyArray();
    }

    /**
     * Resets per-import state: the current values, flags, samples, aliases, containers, seen sets
     * and counters. Configuration stays: idMap, unit conversions, time zone, missing and trace
     * values, the two comment settings and the cached flushed arrays.
     */
    public void clear() {
        current = null;

        currentExternalTime = Long.MAX_VALUE;
        currentTime = Long.MAX_VALUE;
        currentExternalFlag = null;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = null;
        currentFlagSource = null;
        currentFlagSourceColumnIds = (String[])Clasz.strings.emptyArray();
        currentFlagSourceColumns = (FlagSourceColumn[])FlagSourceColumn.clasz.emptyArray();
        currentColumnsFlagSources = (String[])Clasz.strings.emptyArray();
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
        currentExternalCoverageValuesReference = null;
        currentExternalCoverageValuesReferenceMinValue = Float.NaN;
        currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
        currentExternalCoverageValuesReferenceMissings = null;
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
        splitSampleProperties = Properties.NONE;
        splitValueProperties = Properties.NONE;
        currentExternalRatingCurveEquations.clear();
        currentExternalRatingCurveDischargeValues = null;
        currentExternalRatingCurveStageValues = null;
        currentInternalDomainAxes = null;
        currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
        currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
        currentExternalScalars = null;
        estimatedPeriod = null;

        // Dropping the aliases means setTimeSeriesHeader fails for every index until
        // createTimeSeriesHeaderAlias is called again.
        aliasContainerArray = (Container[])Container.clasz.emptyArray();
        aliasContainerMap.clear();
        openContainers.clear();
        containers.clear();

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
    }

    /**
     * Removes entries through the iterator, which avoids ConcurrentModificationException. Example:
     * a key (P, Long.MIN_VALUE) is removed, while (P, 1000) is kept.
     */
    private void resetEnsembleMemberCounters() {
        for (final Iterator<Map.Entry<CompoundKey<Parameter, Long>, Integer>> i = parameterEnsembleIndexMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry<CompoundKey<Parameter, Long>, Integer> entry = i.next();
            final CompoundKey<Parameter, Long> key = entry.getKey();
            final Long forecastTime = key.getKey1();
            if (forecastTime != Long.MIN_VALUE) continue;
            i.remove();
        }
    }

    public int getWarningCount() {
        return warningCount;
    }

    /**
     * Returns the live object, not a copy.
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> getCachedFlushedTimeSeriesArrays() {
        return cachedFlushedTimeSeriesArrays;
    }

    /**
     * Logs the invalid flags first, then the location-parameter pairs of normal and cached
     * imports, each with its own message.
     */
    public void logImportedTimeSeries() {
        logInvalidFlags();
        logImportedLocationParameters(importedLocPar, "The following locations-parameter combination imported ");
        logImportedLocationParameters(importedCachedLocPar, "The following locations-parameter combination imported into the cash ");
    }

    /**
     * closeAllTimeSeries runs first and writePlaceHolderModifiers runs last. The remaining steps
     * in between run in the order shown, with flushSample before flush.
     */
    public void close() {
        closeAllTimeSeries();
        createModifiers();
        addModifierDescriptors();
        detectAllModifierPlaceHolderTimeSeriesGroups();
        flushSample();
        flush();
        writePlaceHolderModifiers();

        // The removed-sample-values line is logged only when at least one value was cleared,
        // together with virtualFileName.
        if (clearedSampleValuesCount > 0) {
            log.info("Import.Info: %d existing sample values removed that are not available in the re-imported samples%n%s",
                    clearedSampleValuesCount, virtualFileName);
        }

        // The accepted and rejected counts go to info level when
        // logInfoForSuccessfullyImportedTimeSeries is set, otherwise to debug.
        if (logInfoForSuccessfullyImportedTimeSeries) {
            log.info("Import.Info: %d time series imported, %d time series rejected",
                    acceptedTimeSeriesCount, rejectedTimeSeriesCount);
        }
        else {
            log.debug("Import.Debug: %d time series imported, %d time series rejected",
                    acceptedTimeSeriesCount, rejectedTimeSeriesCount);
        }
    }

    private void closeAllTimeSeries() {
        // Every container in the list goes through closeContainer, including alias containers that
        // are never closed on header change.
        containers.forEach(this::closeContainer);
        openContainers.clear();
    }
}
