/*
 * Builds TimeSeriesInfo summaries of time series, either from the header, external table and blob
 * availability alone, or from a loaded TimeSeriesArray. Callers first try
 * tryCreateInfoWithoutArray. It returns null when the requested statistics need values, and
 * createInfoFromArray then does the work. That method sets read conversions from the header,
 * computes first and last values, historic and forecast extremes and warning levels, and returns
 * the first info class whose conditions the calculatedStatistics mask allows. Interval statistics
 * take their own path, grouping values per calendar interval or into weekday or month buckets.
 * Setters configure masks and thresholds used by later calls, while result fields are overwritten
 * on each call, so one instance handles one header at a time.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.IntervalStatistics;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Combines configuration set through the setters with scratch fields filled during each
 * createInfoFromArray call. The tryCreate* methods and getFullTimeSeriesInfo read those scratch
 * fields after the calculate* methods have filled them.
 */
final class TimeSeriesInfoBuilder {
    /**
     * Source of blob availability checks and of the time series groups that the resolver works on
     * and that the external-table path extends.
     */
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    /**
     * Split point between historic and forecast values throughout: historic ranges end at or
     * before it, forecast ranges start after it.
     */
    private final long systemTime;

    /**
     * Consulted only for single-value SAMPLE series in getSample.
     */
    private final Samples samples;
    /**
     * Supplies blob, sync, disk, bit and expiry figures about how the array was built.
     * getFullTimeSeriesInfo reads them, so the builder must still describe the array being
     * summarised.
     */
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    /**
     * Flag source column scanned by getTimeOfValidity; when it is none, the time of validity is
     * always Long.MIN_VALUE.
     */
    private final FlagSourceColumn timeOfValidityColumn;

    /**
     * Resolves groups for headers that reach the external-table path without a resolved group.
     */
    private final TimeSeriesGroupResolver timeSeriesGroupResolver;

    /**
     * Scratch buffer for the general statistics. It only grows, to the size of the largest array
     * seen, and is reused between calls.
     */
    private float[] floatBuffer = Clasz.floats.emptyArray();

    /**
     * Bit mask of TimeSeriesInfoStatistics. Which info class is produced depends on whether bits
     * outside DEFAULT or FAST are set; zero requests nothing and yields flags-only infos.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Bit mask of TimeSeriesInfoIntervalStatistics; any non-zero value sends createInfoFromArray
     * down the interval path. When several bits are set, only the first one in the order tested by
     * getValues or getNonCalendarUnitValues is used.
     */
    private long intervalStatistics = 0;
    /**
     * Intervals to evaluate. On the non-calendar path they are read in strides of 7 or 12, and
     * each stride position forms one weekday or month bucket.
     */
    private Period[] intervalsForStatistics = (Period[]) Period.clasz.emptyArray();
    /**
     * Only compared with SimpleEquidistantTimeStep.DAY: DAY gives 7 weekday buckets, any other
     * step 12 month buckets.
     */
    private TimeStep timeStepForIntervalStatistics = null;
    /**
     * True gives one value per interval; false gives the weekday or month buckets.
     */
    private boolean intervalStatisticsCalendarUnits = false;
    /**
     * Compared with stored values only after applyInverseConversions has taken it back through the
     * read conversions.
     */
    private float thresholdValueForIntervalStatistics = Float.NaN;
    /**
     * Enables reading validation flags from the external table in getExternalFlags.
     */
    private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;
    /**
     * Passed unchanged into every warning-level lookup, including when it is null.
     */
    private ThresholdGroupList selectedThresholdGroups = null;
    /**
     * Created on first use in getSample and reused afterwards; its location and time are
     * overwritten on each lookup.
     */
    private SamplesQuery samplesQuery = null;
    /**
     * When false, tryCreateInfoWithoutArray can answer without values for sets whose view and
     * forecast periods are NEVER.
     */
    private boolean overlayIconsForMissingViewPeriodVisible = true;

    // decode
    private ReadTransformation readTransformation = ReadTransformation.NONE;
    /**
     * Set by initConversions; null means values keep their stored unit.
     */
    private UnitConversion unitConversion = null;
    /**
     * Datum settings used by the read and inverse conversions. Both are set per header by
     * initConversions, and z is 0 for a location that is none.
     */
    private boolean localDatum = true;
    private float z = Float.NaN;
    // display
    private float minHistoryValue = Float.NaN;
    private float maxHistoryValue = Float.NaN;
    private long minHistoryValueTime = Long.MIN_VALUE;
    private long maxHistoryValueTime = Long.MIN_VALUE;
    private float minForecastValue = Float.NaN;
    private float maxForecastValue = Float.NaN;
    private long minForecastValueTime = Long.MIN_VALUE;
    private long maxForecastValueTime = Long.MIN_VALUE;
    private ThresholdWarningLevel maxHistoryWarningLevel = ThresholdWarningLevel.NONE;
    private ThresholdWarningLevel maxForecastWarningLevel = ThresholdWarningLevel.NONE;
    private float firstValue = Float.NaN;
    private long firstValueTime = Long.MIN_VALUE;
    private float lastValue = Float.NaN;
    private long lastValueTime = Long.MIN_VALUE;
    /**
     * Filled by calculateGeneralStatistics. Each statistic is NaN when its bit is not requested or
     * the array is not scalar.
     */
    private float sum = Float.NaN;
    private float mean = Float.NaN;
    private float percentile5 = Float.NaN;
    private float percentile95 = Float.NaN;
    private float median = Float.NaN;
    private float standardDeviation = Float.NaN;


    /**
     * Reads the time-of-validity column from the region config once. The resolver is built from
     * the blobs' time series groups, which getExternalTableTimeSeriesInfo later extends before
     * resolving.
     */
    TimeSeriesInfoBuilder(final TimeSeriesBlobs blobs, final ExternalTables externalTables, final long systemTime,
                          final Samples samples, TimeSeriesViewArrayBuilder arrayBuilder, RegionConfig regionConfig) {
        this.blobs = blobs;
        this.externalTables = externalTables;
        this.systemTime = systemTime;
        this.samples = samples;
        this.arrayBuilder = arrayBuilder;
        timeOfValidityColumn = regionConfig.getFlagSourceColumns().getTimeOfValidityColumn();
        timeSeriesGroupResolver = new TimeSeriesGroupResolver(blobs.getTimeSeriesGroups());
    }

    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return overlayIconsForMissingViewPeriodVisible;
    }

    /**
     * Read by tryCreateInfoWithoutArray on each later call.
     */
    public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
        this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
    }

    /**
     * Replaces the whole mask. Every tryCreate* decision reads it on each call, so changing it
     * between calls changes which info classes come out.
     */
    void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
    }

    /**
     * getIntervalStatistics uses all five settings together. An intervalStatistics of 0 disables
     * the interval path whatever the other values are.
     */
    void setIntervalStatistics(final long intervalStatistics,
                               final Period[] intervalsForStatistics,
                               final TimeStep timeStepForIntervalStatistics,
                               final float thresholdValueForIntervalStatistics,
                               boolean intervalStatisticsCalendarUnits) {
        this.intervalStatistics = intervalStatistics;
        this.intervalsForStatistics = ObjectUtils.unsafe(intervalsForStatistics);
        this.timeStepForIntervalStatistics = timeStepForIntervalStatistics;
        this.thresholdValueForIntervalStatistics = thresholdValueForIntervalStatistics;
        this.intervalStatisticsCalendarUnits = intervalStatisticsCalendarUnits;
    }

    void setExternalTableValidationTimeSeriesInfosReadEnabled(boolean externalTableValidationTimeSeriesInfosReadEnabled) {
        this.externalTableValidationTimeSeriesInfosReadEnabled = externalTableValidationTimeSeriesInfosReadEnabled;
    }

    void setSelectedThresholdGroups(final ThresholdGroupList selectedThresholdGroups) {
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    /**
     * Tries to answer without reading values; null tells the caller to load the array and call
     * createInfoFromArray. Only DEFAULT statistics without interval statistics can be answered
     * here.
     */
    TimeSeriesInfo tryCreateInfoWithoutArray(final FewsTimeSeriesHeader header) throws Exception {
        // No statistics are requested, so only the visible bit is reported. For a visible,
        // non-sample MAIN header that is 524288, which matches none of createFlagsOnlyInfo's
        // special values and becomes a FlagsTimeSeriesInfo.
        if (calculatedStatistics == 0) return createFlagsOnlyInfo(header, getVisibleFlag(header));

        // Any bit outside DEFAULT, or any interval statistic, needs the values. For example,
        // DEFAULT plus one extra bit leaves a non-zero masked value, so null is returned.
        final boolean calculateEverythingExceptIntervalStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) == 0
                && intervalStatistics == 0;
        if (!calculateEverythingExceptIntervalStatistics)
            return null;

        // An external historical table can answer from its own range queries; null means that path
        // does not apply to this header.
        final TimeSeriesInfo externalTableTimeSeriesInfo = getExternalTableTimeSeriesInfo(header);
        if (externalTableTimeSeriesInfo != null) return externalTableTimeSeriesInfo;

        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // With overlays hidden, no view period, no complete-forecast mode and no forecast period,
        // no values would be read, so the result is fixed at 0x10002 plus the visible bit. For a
        // visible MAIN header that is 589826, which createFlagsOnlyInfo turns into a
        // NoPeriodTimeSeriesInfo.
        if (!overlayIconsForMissingViewPeriodVisible &&
                timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER &&
                timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST &&
                timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER)
            // if view period relativePeriod is NEVER then no values (icons/warninglevels) can be calculated from blobs
            return createFlagsOnlyInfo(header, 0x10002 | getVisibleFlag(header));

        // Resolved groups mean blobs may hold values, so the array is needed. Without them there
        // is nothing to read and a flags-only info is enough.
        final TimeSeriesGroup timeSeriesGroups = header.getResolvedTimeSeriesGroups();
        if (timeSeriesGroups != null) return null;

        return createFlagsOnlyInfo(header, getVisibleFlag(header));
    }

    /**
     * Fast infos need no array at all. A modifier in the resolved groups rules them out, as does
     * any requested bit outside FAST.
     */
    public boolean isFastInfoPossible(final FewsTimeSeriesHeader header) {
        if (TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups())) return false;
        final boolean calculateOnlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
        return calculateOnlyFastInfoStatistics;
    }

    /**
     * Computes flags for the fast path without values. Flag 0x10000 is set when
     * SOMEWHERE_AVAILABLE is requested and either a modifier is present or a blob exists; flag 2
     * is set whenever modifier is positive. The modifier test comes first so the blob lookup is
     * skipped when it already decides. Example: modifier 1 with the bit requested gives 0x10002.
     */
    public int getFastFlags(final TimeSeriesGroup timeSeriesGroup, final ModuleInstanceDescriptor moduleInstanceDescriptor,
                            final EnsembleMember ensembleMember, final TimeSeriesBlob[] timeSeriesBlobs, final int modifier) {
        int flags = 0;
        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) != 0)
            if (modifier > 0 || blobs.isAnyBlobAvailable(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember))
                flags |= 0x10000;
        if (modifier > 0) flags |= 2;
        return flags;
    }

    /**
     * Main path over a loaded array, and the order of its steps matters. Conversions must be set
     * before any value is read, result fields reset before warning levels are raised, and first
     * and last values computed before the external and simulated checks compare their times with
     * systemTime. Every tryCreate* step returns null when a bit outside DEFAULT is requested. So
     * with only DEFAULT bits a short info is the latest possible result, and the full info is
     * built only when more was asked for.
     */
    TimeSeriesInfo createInfoFromArray(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                       final FewsTimeSeriesHeader header,
                                       final boolean completelyAvailable) throws Exception {
        // Index of the first reliable or doubtful value, or -1 when there is none; the later steps
        // treat -1 as having no usable values.
        final int indexOfFirstReliableOrDoubtful = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());

        // Interval statistics wrap a full info together with the per-interval values. This path
        // skips the complete-missing check and the first, last and extreme calculations below.
        if (intervalStatistics != 0) {
            initConversions(header);
            final FullTimeSeriesInfo regularTimeSeriesInfo = (FullTimeSeriesInfo) getFullTimeSeriesInfo(array, header, completelyAvailable, getFlags(header, array, indexOfFirstReliableOrDoubtful));
            final IntervalStatistics statistics = getIntervalStatistics(array);
            return new IntervalStatisticsTimeSeriesInfo(regularTimeSeriesInfo, statistics);
        }

        // Returns a flags-only info when the whole series is loaded, only DEFAULT bits are
        // requested and isCompletelyMissing holds.
        final TimeSeriesInfo completelyMissingInfo = tryCreateCompleteMissingInfo(array, header, indexOfFirstReliableOrDoubtful, completelyAvailable);
        if (completelyMissingInfo != null) return completelyMissingInfo;

        // Both resets must come before calculateMaxWarningLevels, which only raises the two stored
        // levels.
        resetHistoryMinMax();
        resetForecastMinMax();

        // Must precede the calculate steps below, since every value they store passes through
        // applyReadConversions.
        initConversions(header);

        calculateFirstValue(array, indexOfFirstReliableOrDoubtful);
        calculateLastValue(array, indexOfFirstReliableOrDoubtful);
        calculateMaxWarningLevels(array, header);

        // Historic extremes cover indices up to the last time at or before systemTime; forecast
        // extremes cover those after it.
        calculateMinMaxHistoric(array, indexOfFirstReliableOrDoubtful, systemTime);
        calculateMinMaxForecast(array, indexOfFirstReliableOrDoubtful, systemTime);

        // These flags combine the array's own flags within the validation view period with
        // availability and visibility bits, and every info built below carries them.
        final int flags = getFlags(header, array, indexOfFirstReliableOrDoubtful);

        final TimeSeriesInfo externalInfos = tryCreateExternalInfos(array, header, flags);
        if (externalInfos != null) return externalInfos;

        final TimeSeriesInfo simulatedInfos = tryCreateSimulatedInfo(array, header, completelyAvailable, flags);
        if (simulatedInfos != null) return simulatedInfos;

        final ShortTimeSeriesInfo shortTimeSeriesInfo = tryCreateShortTimeSeriesInfo(array, header, completelyAvailable, flags);
        if (shortTimeSeriesInfo != null) return shortTimeSeriesInfo;

        return getFullTimeSeriesInfo(array, header, completelyAvailable, flags);
    }

    /**
     * Raises maxHistoryWarningLevel and maxForecastWarningLevel over each threshold season.
     * ALL_YEAR splits the whole array at systemTime. Other seasons are evaluated for each period
     * they share with the array's period, with the split clamped into that period. Example: for a
     * season period of June 1 to August 31 with systemTime July 15, historic values run up to July
     * 15 and forecast values start after it. With systemTime in May the historic bound lies before
     * the period's first index, so only forecast values after June 1 count.
     */
    private void calculateMaxWarningLevels(final TimeSeriesArray<?> array, final FewsTimeSeriesHeader header) {
        if (array.isEmpty()) return;
        // The raw Set cast only adapts the generic type of the returned seasons.
        for (final Season season : (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header)) {
            if (season == Season.ALL_YEAR) {
                final int indexOfFirstReliableOfDiubtfull = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
                final int lastIndex = array.size() - 1;
                calculateMaxWarningLevelHistoric(header, array, indexOfFirstReliableOfDiubtfull, season, 0, lastIndex, systemTime);
                calculateMaxWarningLevelForecast(header, array, indexOfFirstReliableOfDiubtfull, season, 0, lastIndex, systemTime);
            } else {
                final Period commonPeriod = array.getPeriod();
                for (final Period seasonPeriod : season.getCommonPeriods(commonPeriod)) {
                    final long startTime = seasonPeriod.getStartTime();
                    // No value at or after the season start, so there is nothing to evaluate.
                    final int firstIndexAfterOrAtTime = array.firstIndexAfterOrAtTime(startTime);
                    if (firstIndexAfterOrAtTime == -1) continue;

                    final long endTime = seasonPeriod.getEndTime();
                    final int lastIndexBeforeOrAtTime = array.lastIndexBeforeOrAtTime(endTime);
                    // No value inside the season period, for example when it falls between two
                    // stored times.
                    if (lastIndexBeforeOrAtTime == -1 || lastIndexBeforeOrAtTime < firstIndexAfterOrAtTime) continue;

                    // The reliable-or-doubtful search is limited to this season's index range, so
                    // the -1 check in the level methods skips a season holding only unusable
                    // values.
                    final int indexOfFirstReliableOfDiubtfull = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, firstIndexAfterOrAtTime,
                            lastIndexBeforeOrAtTime - firstIndexAfterOrAtTime + 1);
                    calculateMaxWarningLevelHistoric(header, array, indexOfFirstReliableOfDiubtfull, season, firstIndexAfterOrAtTime, lastIndexBeforeOrAtTime,
                            Math.min(systemTime, endTime));
                    calculateMaxWarningLevelForecast(header, array, indexOfFirstReliableOfDiubtfull, season, firstIndexAfterOrAtTime, lastIndexBeforeOrAtTime,
                            Math.max(systemTime, startTime));
                }
            }
        }
    }

    /**
     * Restores the not-computed markers. This is needed because calculateMaxWarningLevel* only
     * replace a level with a more severe one.
     */
    private void resetHistoryMinMax() {
        this.minHistoryValue = Float.NaN;
        this.maxHistoryValue = Float.NaN;
        this.minHistoryValueTime = Long.MIN_VALUE;
        this.maxHistoryValueTime = Long.MIN_VALUE;
        maxHistoryWarningLevel = ThresholdWarningLevel.NONE;
    }

    private void resetForecastMinMax() {
        this.minForecastValue = Float.NaN;
        this.maxForecastValue = Float.NaN;
        this.minForecastValueTime = Long.MIN_VALUE;
        this.maxForecastValueTime = Long.MIN_VALUE;
        maxForecastWarningLevel = ThresholdWarningLevel.NONE;
    }

    /**
     * Captures the header's read transformation, datum and display unit in fields used by
     * applyReadConversions, applyInverseConversions and convertUnit. z is taken from the
     * location's geo point at time Long.MAX_VALUE.
     */
    private void initConversions(final FewsTimeSeriesHeader header) {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        readTransformation = timeSeriesSet.getReadTransformation();
        localDatum = header.isLocalDatum();
        final Location location = header.getLocation();
        z = location.isNone() ? 0 : (float) location.getGeoPoint(Long.MAX_VALUE).getZ();

        // Reset first, so a header without a display unit does not inherit the previous header's
        // conversion.
        unitConversion = null;
        if (!header.isDisplayUnitUsed()) return;
        // Rating curve series never get a display unit conversion.
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE) return;
        unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
    }

    /**
     * Reads the array's containing flags only within the validation view period; NEVER is widened
     * to ANY_TIME so flags are still read. The asserts require that the array never sets 0x10000
     * or 0x40000 itself. Those bits come only from here: 0x10000 when isSomeWhereAvailable holds,
     * and 0x40000 when bit 2 is clear.
     */
    private int getFlags(final FewsTimeSeriesHeader header, final TimeSeriesArray<?> array,
                         final int indexOfFirstReliableOfDiubtfull) throws Exception {
        // isCompletelyMissing decides here whether availability elsewhere has to be looked up at
        // all.
        final boolean containsMissingValues = isCompletelyMissing(header, array, indexOfFirstReliableOfDiubtfull);
        final boolean isSomeWhereAvailable = isSomeWhereAvailable(header, header.getTimeSeriesSet(), this.externalTables, containsMissingValues);
        RelativePeriod validationViewPeriod = header.getTimeSeriesSet().getValidationViewPeriod();
        if (validationViewPeriod == RelativePeriod.NEVER) validationViewPeriod = RelativePeriod.ANY_TIME;
        int flags = array.getContainingFlags(validationViewPeriod.toPeriod(systemTime));
        assert (flags & 0x10000) == 0;
        assert (flags & 0x40000) == 0;
        if (isSomeWhereAvailable) flags |= 0x10000;
        if ((flags & 2) == 0) flags |= 0x40000;
        flags |= getVisibleFlag(header);
        return flags;
    }

    /**
     * Evaluates the historic part of one season range: indices from firstIndex up to the last
     * value at or before maxTime. It returns early when the range has no reliable or doubtful
     * value, or when that last historic index lies outside the range, for instance when maxTime
     * precedes the range.
     */
    private void calculateMaxWarningLevelHistoric(final FewsTimeSeriesHeader header,
                                                  final TimeSeriesArray<?> array,
                                                  final int indexOfFirstReliableOfDiubtfull,
                                                  final Season season,
                                                  final int firstIndex, final int lastIndex, final long maxTime) {
        if (indexOfFirstReliableOfDiubtfull == -1) return;

        final int indexOfLastHistoricValue = array.lastIndexBeforeOrAtTime(maxTime);
        if (indexOfLastHistoricValue == -1 || indexOfLastHistoricValue > lastIndex || indexOfLastHistoricValue < firstIndex) return;

        // The long packs the minimum index in the high 32 bits and the maximum in the low 32. A -1
        // result unpacks to -1 for both, since -1L >>> 32 cast to int is -1.
        final long minMaxIndex = getMinMaxIndex(array, firstIndex, indexOfLastHistoricValue - firstIndex + 1);
        final int minIndex = (int) (minMaxIndex >>> Integer.SIZE);
        // When threshold icons follow the last non-missing value, the upper value is read at
        // lastIndexOfReliableOrDoubtful from the historic end instead of at the range maximum. The
        // lower value still comes from the range minimum.
        final int maxIndex = header.getTimeSeriesSet().forAnyLocation().isThresholdIconsBasedOnLastNonMissingValue() ?
                array.lastIndexOfReliableOrDoubtful(indexOfLastHistoricValue) : (int) minMaxIndex;
        final ThresholdWarningLevel maxWarningLevel = getMaxWarningLevel(header,
                minIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex)),
                maxIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex)),
                season);
        // Strictly greater keeps the earlier level when severities are equal, and each season can
        // only raise the stored level.
        if (maxWarningLevel.getSeverity() > maxHistoryWarningLevel.getSeverity()) maxHistoryWarningLevel = maxWarningLevel;
    }

    /**
     * Forecast counterpart, covering values after time up to lastIndex. Unlike the historic
     * method, it always reads the range maximum.
     */
    private void calculateMaxWarningLevelForecast(final FewsTimeSeriesHeader header, final TimeSeriesArray<?> array,
                                                  final int indexOfFirstReliableOfDiubtfull,
                                                  final Season season,
                                                  final int firstIndex, final int lastIndex, final long time) {
        if (indexOfFirstReliableOfDiubtfull == -1) return;

        final int indexOfFirstForecastValue = array.firstIndexAfterTime(time);
        if (indexOfFirstForecastValue == -1 || indexOfFirstForecastValue < firstIndex || indexOfFirstForecastValue > lastIndex) return;

        final int nrOfForecastValues = lastIndex - indexOfFirstForecastValue + 1;
        if (nrOfForecastValues < 1) return;

        final long minMaxIndex = getMinMaxIndex(array, indexOfFirstForecastValue, nrOfForecastValues);
        final int minIndex = (int) (minMaxIndex >>> Integer.SIZE);
        final int maxIndex = (int) minMaxIndex;
        final ThresholdWarningLevel maxWarningLevel = getMaxWarningLevel(header,
                minIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex)),
                maxIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex)),
                season);
        if (maxWarningLevel.getSeverity() > maxForecastWarningLevel.getSeverity()) maxForecastWarningLevel = maxWarningLevel;
    }

    /**
     * Historic extremes over indices 0 up to the last value at or before maxTime. A -1 at either
     * step becomes firstIndex -1, which getMinMaxIndex answers with -1, leaving NaN values and
     * Long.MIN_VALUE times. Example: values at 10:00, 11:00 and 12:00 with maxTime 11:30 give
     * lastIndex 1 and a range of 2 values.
     */
    private void calculateMinMaxHistoric(final TimeSeriesArray<?> array, final int indexOfFirstReliableOrDoubtful, final long maxTime) {
        final int lastIndex = indexOfFirstReliableOrDoubtful == -1 ? -1 : array.lastIndexBeforeOrAtTime(maxTime);
        final long minMaxIndex = getMinMaxIndex(array, lastIndex == -1 ? -1 : 0, lastIndex + 1);
        final int minIndex = (int) (minMaxIndex >>> Integer.SIZE);
        final int maxIndex = (int) minMaxIndex;
        minHistoryValue = minIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex));
        maxHistoryValue = maxIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex));
        minHistoryValueTime = minIndex == -1 ? Long.MIN_VALUE : array.getTime(minIndex);
        maxHistoryValueTime = maxIndex == -1 ? Long.MIN_VALUE : array.getTime(maxIndex);
    }

    /**
     * Forecast extremes over values after maxTime up to the end. When no such value exists the
     * index is -1, and getMinMaxIndex returns -1 before the count of size + 1 is ever used.
     */
    private void calculateMinMaxForecast(final TimeSeriesArray<?> array, final int indexOfFirstReliableOrDoubtful, final long maxTime) {
        final int indexOfFirstForecastValue = indexOfFirstReliableOrDoubtful == -1 ? -1 : array.firstIndexAfterTime(maxTime);
        final long minMaxForecastIndex = getMinMaxIndex(array, indexOfFirstForecastValue, array.size() - indexOfFirstForecastValue);
        final int minForecastIndex = (int) (minMaxForecastIndex >>> Integer.SIZE);
        final int maxForecastIndex = (int) minMaxForecastIndex;
        minForecastValue = minForecastIndex == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(minForecastIndex));
        maxForecastValue = maxForecastIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxForecastIndex));
        minForecastValueTime = minForecastIndex == -1 ? Long.MIN_VALUE : array.getTime(minForecastIndex);
        maxForecastValueTime = maxForecastIndex == -1 ? Long.MIN_VALUE : array.getTime(maxForecastIndex);
    }

    /**
     * Uses the index found in createInfoFromArray; -1 gives NaN and Long.MIN_VALUE.
     */
    private void calculateFirstValue(final TimeSeriesArray<?> array, final int indexOfFirstReliableOrDoubtful) {
        firstValue = indexOfFirstReliableOrDoubtful == -1 ? Float.NaN :
                applyReadConversions(array.getMaxFloatValue(indexOfFirstReliableOrDoubtful));
        firstValueTime = indexOfFirstReliableOrDoubtful == -1 ? Long.MIN_VALUE : array.getTime(indexOfFirstReliableOrDoubtful);
    }

    /**
     * The last value is only filled in when getLastValueIndex finds a reason to search for it.
     */
    private void calculateLastValue(final TimeSeriesArray<FewsTimeSeriesHeader> array, final int indexOfFirstReliableOrDoubtful) {
        final int indexOfLastReliableOrDoubtful = getLastValueIndex(array, indexOfFirstReliableOrDoubtful);
        lastValue = indexOfLastReliableOrDoubtful == -1 ? Float.NaN :
                applyReadConversions(array.getMaxFloatValue(indexOfLastReliableOrDoubtful));
        lastValueTime = indexOfLastReliableOrDoubtful == -1 ? Long.MIN_VALUE : array.getTime(indexOfLastReliableOrDoubtful);
    }

    /**
     * Returns -1, which leads to NaN and Long.MIN_VALUE, when there is no reliable or doubtful
     * value. It also returns -1 when LAST_VALUE is not requested and threshold icons are not based
     * on the last non-missing value. Otherwise it searches the whole array.
     */
    private int getLastValueIndex(final TimeSeriesArray<FewsTimeSeriesHeader> array, final int indexOfFirstReliableOrDoubtful) {
        return indexOfFirstReliableOrDoubtful == -1 ? -1 :
                (calculatedStatistics & TimeSeriesInfoStatistics.LAST_VALUE) == 0 &&
                        !array.getHeader().getTimeSeriesSet().forAnyLocation().isThresholdIconsBasedOnLastNonMissingValue() ?
                        -1 : TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
    }


    /**
     * Derived from the combined flags: 0 when bit 4 is clear, the whole array size when bit 2 is
     * clear, otherwise the array's own missing count.
     */
    private static int getMissingCount(final TimeSeriesArray array, final int flags) {
        return (flags & 4) == 0 ? 0 : (flags & 2) == 0 ? array.size() : array.countMissings();
    }

    /**
     * Scans the time-of-validity column from the start. Example with column values 3, 3, 0, 0, 3
     * at times t0 to t4: the first 0 is at index 2, so t1 is returned. With no 0 at all the end
     * time is returned. With a 0 at index 0, the start time is returned if any value differs from
     * 0, else Long.MIN_VALUE. Each candidate still passes
     * checkTimeWithinIrregularTimeStepStoredViewPeriod.
     */
    private long getTimeOfValidity(final TimeSeriesArray array) {
        if (timeOfValidityColumn.isNone()) return Long.MIN_VALUE;
        if ((calculatedStatistics & TimeSeriesInfoStatistics.TIME_OF_VALIDITY) == 0) return Long.MIN_VALUE;
        if (array.isEmpty()) return Long.MIN_VALUE;
        final int indexOfFirstOriginalFlagSource = array.indexOfFlagSource(timeOfValidityColumn.getStorageKey(), (byte) 0);
        if (indexOfFirstOriginalFlagSource == -1) return checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getEndTime());
        if (indexOfFirstOriginalFlagSource > 0)
            return checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getTime(indexOfFirstOriginalFlagSource - 1));
        return array.indexOfFlagSourceNotEquals(timeOfValidityColumn.getStorageKey(), (byte) 0) == -1 ?
                Long.MIN_VALUE :
                checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getStartTime());
    }

    /**
     * Period.NEVER disables the check; otherwise a time outside the header's irregular stored view
     * period becomes Long.MIN_VALUE.
     */
    private static long checkTimeWithinIrregularTimeStepStoredViewPeriod(final TimeSeriesArray<?> array, final long time) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        final Period irregularTimeStepStoredViewPeriod = header.getIrregularTimeStepStoredViewPeriod();
        if (irregularTimeStepStoredViewPeriod != Period.NEVER && !irregularTimeStepStoredViewPeriod.contains(time)) return Long.MIN_VALUE;
        return time;
    }

    /**
     * Only a single-value SAMPLE series has a sample, looked up by location and the time of that
     * value. A missing entry becomes Sample.NONE rather than null.
     */
    private Sample getSample(final FewsTimeSeriesHeader header, final TimeSeriesArray array, final TimeSeriesSet timeSeriesSet) {
        if (array.size() != 1) return Sample.NONE;
        if (timeSeriesSet.getValueType() != TimeSeriesValueType.SAMPLE) return Sample.NONE;
        if (samplesQuery == null) samplesQuery = new SamplesQuery();
        samplesQuery.setLocation(header.getLocation());
        samplesQuery.setTime(array.getStartTime());
        final Sample sample = samples.get(samplesQuery);
        if (sample == null) return Sample.NONE;
        return sample;
    }

    /**
     * Builds one PeriodStatistics per requested bit and PeriodStatistics.NONE for the rest. Flag
     * bits map to createForFlag with flag bytes 0 to 8, and the other bits to createForFlagSource;
     * rate of change counts flag sources 8 and 9 together. The arguments are positional and their
     * order must match AllPeriodStatistics.createFor.
     */
    private AllPeriodStatistics getAllPeriodStatistics(final TimeSeriesArray<?> array) {
        return AllPeriodStatistics.createFor(
                (calculatedStatistics & TimeSeriesInfoStatistics.MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForMissings(array),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 0),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 1),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 2),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 3),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 4),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 5),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 6),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 7),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, (byte) 8),
                (calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MIN_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 4),
                (calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MAX_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 6),
                (calculatedStatistics & TimeSeriesInfoStatistics.HARD_MIN_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 5),
                (calculatedStatistics & TimeSeriesInfoStatistics.HARD_MAX_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 7),
                (calculatedStatistics & TimeSeriesInfoStatistics.SAME_READING_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 10),
                (calculatedStatistics & TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 8, (byte) 9),
                (calculatedStatistics & TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 11),
                (calculatedStatistics & TimeSeriesInfoStatistics.OSCILLATION_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 19),

                (calculatedStatistics & TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 12),
                (calculatedStatistics & TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 13),
                (calculatedStatistics & TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 14)
        );
    }

    /**
     * Chooses per-interval values or weekday and month buckets, then hands them to
     * IntervalStatistics.createFor together with the mask and the intervals.
     */
    private IntervalStatistics getIntervalStatistics(final TimeSeriesArray<?> array) {
        final Object[] values;
        if (intervalStatisticsCalendarUnits) {
            values = getValues(array, thresholdValueForIntervalStatistics);
        } else
            values = getNonCalendarUnitValues(array, thresholdValueForIntervalStatistics);
        return IntervalStatistics.createFor(intervalStatistics, intervalsForStatistics, values);
    }

    /**
     * Returns one slot per interval. The first bit found in the fixed order below decides the
     * statistic, and an empty array comes back when no bit matches. Most branches set empty
     * intervals to null; some leave those slots as created.
     */
    private Object[] getValues(final TimeSeriesArray array, final float threshold) {
        final Object[] value = Clasz.objects.newArray(intervalsForStatistics.length);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) != 0)
            return getNumberOfValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0)
            return getPercentageAvailableValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE) != 0)
            return getPercentageReliableValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0)
            return getPercentageUnreliableValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0)
            return getPercentageDoubtfulValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 4);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 5);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 6);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 7);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 10);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE) != 0)
            return getPercentageRateOfChange(array, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION) != 0)
            return getPercentageFlagSource(array, intervalsForStatistics, value, (byte) 19);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING) != 0)
            return getNumberOfPeriodsSameReading(array, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0)
            return getMinValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0)
            return getMaxValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0)
            return getMeanValues(array, intervalsForStatistics, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0)
            return getPercentageValues(array, intervalsForStatistics, threshold, true, value);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0)
            return getPercentageValues(array, intervalsForStatistics, threshold, false, value);
        return Clasz.objects.emptyArray();
    }

    /**
     * Adds the unrounded increase and decrease percentages before rounding once, so 0.4 plus 0.4
     * gives 0.8 and then 1. The asserts hold because getPercentageDouble returns null only for
     * size 0, which the isEmpty test excludes.
     */
    private Object[] getPercentageRateOfChange(final TimeSeriesArray array, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) value[ii] = null;
            else {
                final Double increasePercentage = getPercentageDouble(
                        PeriodStatistics.createForFlagSource(subArray, (byte) 8),
                        subArray.size());
                assert increasePercentage != null;
                final Double decreasePercentage = getPercentageDouble(
                        PeriodStatistics.createForFlagSource(subArray, (byte) 9),
                        subArray.size());
                assert decreasePercentage != null;
                value[ii] = getRoundedPercentage(increasePercentage + decreasePercentage);
            }
        }
        return value;
    }

    /**
     * Counts the periods with flag source 10 in each interval; empty intervals get null.
     */
    private Object[] getNumberOfPeriodsSameReading(final TimeSeriesArray array, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) value[ii] = null;
            else
                value[ii] = PeriodStatistics.createForFlagSource(
                        subArray,
                        (byte) 10
                ).getCount();
        }
        return value;
    }

    /**
     * Produces 7 weekday buckets for a DAY step, otherwise 12 month buckets, and
     * getPeriodStartIndex picks each bucket's slot from its first interval. As in getValues, the
     * first matching bit in this order wins. For the two threshold branches the threshold is
     * converted back once to stored terms before comparison.
     */
    private Object[] getNonCalendarUnitValues(final TimeSeriesArray array, final float threshold) {
        final int size = timeStepForIntervalStatistics == SimpleEquidistantTimeStep.DAY ? 7 : 12;
        final Object[] value = Clasz.objects.newArray(size);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) != 0)
            return getNonCalendarNumberOfValues(array, value, size, timeStepForIntervalStatistics, intervalsForStatistics);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0)
            return getNonCalendarInvertedPercentageValues(
                    TimeSeriesInfoBuilder::getMissingStatistics,
                    array,
                    value, size, timeStepForIntervalStatistics, intervalsForStatistics, threshold);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE) != 0)
            return getNonCalendarReliablePercentageValues(
                    TimeSeriesInfoBuilder::getFlagStatistics,
                    array,
                    value, size, timeStepForIntervalStatistics, intervalsForStatistics);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0)
            return getNonCalendarUnreliablePercentageValues(TimeSeriesInfoBuilder::getFlagStatistics,
                                                            array, value, size, timeStepForIntervalStatistics,
                                                            intervalsForStatistics);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0)
            return getNonCalendarDoubtfulPercentageValues(TimeSeriesInfoBuilder::getFlagStatistics,
                                                          array, value, size, timeStepForIntervalStatistics,
                                                          intervalsForStatistics);
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 4
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 5
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 6
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 7
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 10
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION) != 0)
            return getNonCalendarPercentageFlagSource(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, value,
                    size,
                    timeStepForIntervalStatistics,
                    intervalsForStatistics,
                    (byte) 19
                                                     );
        else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE) != 0) {
            // Rate of change adds the increase and decrease percentages of each bucket.
            return getNonCalendarPercentageRateOfChange(array, size, value);
        } else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING) != 0) {
            return getNonCalendarNumberOfSameReadingPeriods(array, value, size, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0) {
            return getMinValues(array, size, value, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0) {
            return getMaxValues(array, size, value, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0) {
            return getMeanValues(array, size, value, timeStepForIntervalStatistics, intervalsForStatistics);
        } else {
            // Converted once here, since every bucket compares against the same threshold.
            final float invertedThreshold = applyInverseConversions(threshold);
            if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0)
                return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics,
                                                      array, value, size, timeStepForIntervalStatistics, intervalsForStatistics, invertedThreshold, true);
            else if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0)
                return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics,
                                                      array, value, size, timeStepForIntervalStatistics, intervalsForStatistics, invertedThreshold, false);
        }
        return Clasz.objects.emptyArray();
    }

    /**
     * For each bucket, both percentages are counted over the same intervals and so over the same
     * number of times; when the first is not -1, the second is not either. Buckets without any
     * time keep their slot as created.
     */
    private Object[] getNonCalendarPercentageRateOfChange(final TimeSeriesArray array, final int size, final Object[] value) {
        for (int ii = 0; ii < size; ii++) {
            if (intervalsForStatistics.length > ii) {
                final int index = getPeriodStartIndex(timeStepForIntervalStatistics, intervalsForStatistics[ii]);
                final int increasePercentage = getPercentage(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                                                             array, Float.MIN_VALUE, false,
                                                             (byte) 8,
                                                             intervalsForStatistics, size, ii
                                                            );
                if (increasePercentage == -1) continue;
                final int decreasePercentage = getPercentage(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                                                             array, Float.MIN_VALUE, false,
                                                             (byte) 9,
                                                             intervalsForStatistics, size, ii
                                                            );
                value[index] = increasePercentage + decreasePercentage;
            }
        }
        return value;
    }


    /**
     * The four static providers share one signature, so the non-calendar methods can take any of
     * them as a PeriodStatisticProvider. Each uses only the arguments its PeriodStatistics factory
     * needs.
     */
    static PeriodStatistics getMissingStatistics(final TimeSeriesArray<?> array, final float threshold,
                                                 final boolean ignore, final byte ignore2) {
        return PeriodStatistics.createForMissings(array);
    }

    static PeriodStatistics getFlagStatistics(final TimeSeriesArray<?> array, final float ignore,
                                              final boolean ignore2, final byte flagSource) {
        return PeriodStatistics.createForFlag(array, flagSource);
    }

    static PeriodStatistics getFlagSourceStatistics(final TimeSeriesArray<?> array, final float ignore,
                                                    final boolean ignore2, final byte flagSource) {
        return PeriodStatistics.createForFlagSource(array, flagSource);
    }

    static PeriodStatistics getThresholdStatistics(final TimeSeriesArray array, final float invertedThreshold, final boolean above,
                                                   final byte ignore2) {
        return PeriodStatistics.createForThresholdValue(array, invertedThreshold, above);
    }

    /**
     * For bucket ii, takes the largest reliable-or-doubtful maximum over intervals ii, ii + size,
     * ii + 2 * size and so on, then converts it. A NaN maximum fails the comparison and is
     * skipped, and a bucket where nothing raised the start value gets null.
     */
    private Object[] getMaxValues(final TimeSeriesArray<?> array, final int size, final Object[] value, final TimeStep timeStep,
                                  final Period[] periods) {
        for (int ii = 0; ii < value.length; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(timeStep, periods[ii]);
                float tmp = Float.NEGATIVE_INFINITY;
                for (int jj = ii; jj < periods.length; jj += size) {
                    final TimeSeriesArray<?> subArray = array.subArray(periods[jj]);
                    final float max = subArray.getMaxReliableOrDoubtful();
                    if (tmp < max) tmp = max;
                }
                value[index] = tmp == Float.NEGATIVE_INFINITY ? null : applyReadConversions(tmp);
            }
        }
        return value;
    }

    /**
     * Mirror of getMaxValues starting from Float.MAX_VALUE; a bucket whose result stays at
     * Float.MAX_VALUE gets null.
     */
    private Object[] getMinValues(final TimeSeriesArray array, final int size, final Object[] value, final TimeStep timeStep, final Period[] periods) {
        for (int ii = 0; ii < value.length; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(timeStep, periods[ii]);
                float tmp = Float.MAX_VALUE;
                for (int jj = ii; jj < periods.length; jj += size) {
                    final TimeSeriesArray<?> subArray = array.subArray(periods[jj]);
                    final float min = subArray.getMinReliableOrDoubtful();
                    if (tmp > min) tmp = min;
                }
                value[index] = tmp == Float.MAX_VALUE ? null : applyReadConversions(tmp);
            }
        }
        return value;
    }

    /**
     * Averages the means of the bucket's intervals, ignoring NaN means, so each interval counts
     * equally whatever its size. Example: means 2 and 4 taken from 10 values and 1 value give 3.
     * The conversion is applied to the average.
     */
    private Object[] getMeanValues(final TimeSeriesArray array, final int size,
                                   final Object[] value, final TimeStep timeStep, final Period[] periods) {
        for (int ii = 0; ii < value.length; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(timeStep, periods[ii]);
                float tmp = 0;
                int count = 0;
                for (int jj = ii; jj < periods.length; jj += size) {
                    final TimeSeriesArray subArray = array.subArray(periods[jj]);
                    final float mean = subArray.getMeanFloatValue(0, subArray.size());
                    if (!Float.isNaN(mean)) {
                        tmp += mean;
                        count++;
                    }
                }
                value[index] = count == 0 ? null : applyReadConversions(tmp / count);
            }
        }
        return value;
    }

    /**
     * Stores the available percentage per bucket through getPercentageAvailable, which gets
     * missing counts from the provider. Buckets without times are skipped.
     */
    static Object[] getNonCalendarInvertedPercentageValues(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value,
                                                           final int size, final TimeStep step,
                                                           final Period[] periods, final float invertedThreshold) {
        for (int ii = 0; ii < size; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(step, periods[ii]);
                final int percentage = getPercentageAvailable(provider, array, invertedThreshold, false, (byte) -128, periods, size, ii);
                if (percentage == -1) continue;
                value[index] = percentage;
            }
        }
        return value;
    }

    /**
     * Stores the total value count per bucket, summed over its intervals. Buckets with no values
     * get 0 rather than being skipped.
     */
    private static Object[] getNonCalendarNumberOfValues(final TimeSeriesArray array, final Object[] value,
                                                         final int size, final TimeStep step, final Period[] intervalsForStatistics) {
        for (int ii = 0; ii < size; ii++) {
            if (intervalsForStatistics.length > ii) {
                final int index = getPeriodStartIndex(step, intervalsForStatistics[ii]);
                value[index] = getNumberOfValues(array, intervalsForStatistics, size, ii);
            }
        }
        return value;
    }

    /**
     * Adds up the counted flag-source-10 periods of each interval in the bucket.
     */
    private static Object[] getNonCalendarNumberOfSameReadingPeriods(final TimeSeriesArray array, final Object[] value,
                                                                     final int size, final TimeStep step,
                                                                     final Period[] intervalsForStatistics) {
        for (int ii = 0; ii < size; ii++) {
            if (intervalsForStatistics.length > ii) {
                final int index = getPeriodStartIndex(step, intervalsForStatistics[ii]);
                int count = 0;
                for (int jj = ii; jj < intervalsForStatistics.length; jj += size) {
                    count += PeriodStatistics.createForFlagSource(array.subArray(intervalsForStatistics[jj]), (byte) 10).getCount();
                }
                value[index] = count;
            }
        }
        return value;
    }

    /**
     * Generic percentage per bucket for the given provider and threshold direction; a -1 from
     * getPercentage leaves the slot as created.
     */
    static Object[] getNonCalendarPercentageValues(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value,
                                                   final int size, final TimeStep step,
                                                   final Period[] periods, final float invertedThreshold, final boolean above) {
        for (int ii = 0; ii < size; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(step, periods[ii]);
                final int percentage = getPercentage(provider, array, invertedThreshold, above, (byte) -128, periods, size, ii);
                if (percentage == -1) continue;
                value[index] = percentage;
            }
        }
        return value;
    }

    /**
     * Adds the original, corrected and completed unreliable percentages (flag bytes 6, 7 and 8),
     * each clamped and rounded separately by getPercentage, and caps the sum at 100. Example:
     * shares of 0.5, 0.5 and 99 percent return 1, 1 and 99, giving 101, which is stored as 100.
     * Checking only the first for -1 is enough because all three share the same time count.
     */
    static Object[] getNonCalendarUnreliablePercentageValues(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value,
                                                             final int size, final TimeStep step, final Period[] periods) {
        for (int ii = 0; ii < size; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(step, periods[ii]);
                final int originalUnreliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 6, periods, size, ii);
                if (originalUnreliablePercentage == -1) continue;
                final int correctedUnreliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 7, periods, size, ii);
                final int completedUnreliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 8, periods, size, ii);
                final int unreliablePercentage = originalUnreliablePercentage + correctedUnreliablePercentage + completedUnreliablePercentage;
                value[index] = unreliablePercentage > 100 ? 100 : unreliablePercentage;
            }
        }
        return value;
    }

    /**
     * Same sum for the reliable flag bytes 0, 1 and 2, stored without a cap.
     */
    static Object[] getNonCalendarReliablePercentageValues(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value, final int size,
                                                           final TimeStep step, final Period[] periods) {
        for (int ii = 0; ii < size; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(step, periods[ii]);
                final int originalReliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 0, periods, size, ii);
                if (originalReliablePercentage == -1) continue;
                final int correctedReliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 1, periods, size, ii);
                final int completedReliablePercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 2, periods, size, ii);
                value[index] = originalReliablePercentage + correctedReliablePercentage + completedReliablePercentage;
            }
        }
        return value;
    }

    /**
     * Same sum for the doubtful flag bytes 3, 4 and 5, stored without a cap.
     */
    static Object[] getNonCalendarDoubtfulPercentageValues(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value, final int size,
                                                           final TimeStep step, final Period[] periods) {
        for (int ii = 0; ii < size; ii++) {
            if (periods.length > ii) {
                final int index = getPeriodStartIndex(step, periods[ii]);
                final int originalDoubtfulPercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 3, periods, size, ii);
                if (originalDoubtfulPercentage == -1) continue;
                final int correctedDoubtfulPercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 4, periods, size, ii);
                final int completedDoubtfulPercentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 5, periods, size, ii);
                value[index] = originalDoubtfulPercentage + correctedDoubtfulPercentage + completedDoubtfulPercentage;
            }
        }
        return value;
    }

    /**
     * Percentage of times that carry the given flag source, per bucket.
     */
    static Object[] getNonCalendarPercentageFlagSource(final PeriodStatisticProvider provider, final TimeSeriesArray array, final Object[] value, final int size,
                                                       final TimeStep step, final Period[] intervalsForStatistics, final byte flagSource) {
        for (int ii = 0; ii < size; ii++) {
            if (intervalsForStatistics.length > ii) {
                final int index = getPeriodStartIndex(step, intervalsForStatistics[ii]);
                final int percentage = getPercentage(provider, array, Float.MIN_VALUE, false, flagSource, intervalsForStatistics, size, ii);
                if (percentage == -1) continue;
                value[index] = percentage;
            }
        }
        return value;
    }

    /**
     * Share, in whole percent, of the bucket's times that the provider counts, over intervals ii,
     * ii + size and so on. Returns -1 when the bucket has no times. It returns exactly 0 or 100
     * only for none or all, and clamps other shares into 1 to 99, so a tiny or near-complete share
     * never shows as 0 or 100. Example: 1 of 200 is 0.5 percent and gives 1, 50 of 200 gives 25,
     * and 199 of 200 is 99.5 and gives 99.
     */
    private static int getPercentage(final PeriodStatisticProvider provider, final TimeSeriesArray array, final float threshold, final boolean above,
                                     final byte source, final Period[] intervalsForStatistics, final int size, final int ii) {
        int timesInPeriod = 0;
        int number = 0;
        for (int jj = ii; jj < intervalsForStatistics.length; jj += size) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[jj]);
            final int currentNumber = subArray.size();
            timesInPeriod += currentNumber;
            if (!subArray.isEmpty())
                number += provider.getPeriodStatistics(subArray, threshold, above, source).getTimeCount();
        }

        if (timesInPeriod == 0) return -1;
        if (number == 0) return 0;
        if (number == timesInPeriod) return 100;
        final double pct = (double) number / timesInPeriod * 100;
        if (pct <= 1) return 1;
        if (pct >= 99) return 99;
        return MathUtils.round(pct);
    }

    /**
     * Like getPercentage, but the provider counts missing times and the result is 100 minus that
     * share. Example: 30 missing of 200 gives 100 - 15 = 85; none missing gives 100, all missing
     * gives 0, and the same 1-to-99 clamp applies in between.
     */
    private static int getPercentageAvailable(final PeriodStatisticProvider provider, final TimeSeriesArray array, final float threshold, final boolean above,
                                              final byte source, final Period[] intervalsForStatistics, final int size, final int ii) {
        int timesInPeriod = 0;
        int number = 0;
        for (int jj = ii; jj < intervalsForStatistics.length; jj += size) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[jj]);
            final int currentNumber = subArray.size();
            timesInPeriod += currentNumber;
            if (subArray.isEmpty()) number += currentNumber;
            else
                number += provider.getPeriodStatistics(subArray, threshold, above, source).getTimeCount();
        }

        if (timesInPeriod == 0) return -1;
        if (number == 0) return 100;
        if (number == timesInPeriod) return 0;
        final double pct = 100 - ((double) number / timesInPeriod * 100);
        if (pct <= 1) return 1;
        if (pct >= 99) return 99;
        return MathUtils.round(pct);
    }

    /**
     * Sum of the interval sizes in the bucket.
     */
    private static int getNumberOfValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final int size, final int ii) {
        int timesInPeriod = 0;
        for (int jj = ii; jj < intervalsForStatistics.length; jj += size) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[jj]);
            timesInPeriod += subArray.size();
        }
        return timesInPeriod;
    }

    /**
     * Maps an interval to a bucket by the calendar date of its midpoint, in the default time zone
     * and locale. For DAY steps, Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7;
     * subtracting 2 and wrapping gives Monday 0 through Sunday 6, for example Sunday 1 - 2 = -1,
     * plus 7 = 6. Other steps use Calendar.MONTH, January 0 to December 11. The midpoint keeps a
     * Monday 00:00 to Tuesday 00:00 interval on Monday.
     */
    private static int getPeriodStartIndex(final TimeStep step, final Period period) {
        final FastGregorianCalendar fastGregorianCalendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        fastGregorianCalendar.setTimeInMillis((period.getStartTime() + period.getEndTime()) / 2);

        if (step == SimpleEquidistantTimeStep.DAY) {
            final int index = fastGregorianCalendar.get(Calendar.DAY_OF_WEEK) - 2;
            return index < 0 ? index + 7 : index;
        } else
            return fastGregorianCalendar.get(Calendar.MONTH);

    }

    /**
     * Per-interval maxima of reliable or doubtful values, converted; empty intervals leave their
     * slot as created.
     */
    private Object[] getMaxValues(final TimeSeriesArray array, final Period[] periods, final Object[] value) {
        for (int ii = 0; ii < periods.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(periods[ii]);
            if (subArray.isEmpty()) continue;
            value[ii] = applyReadConversions(subArray.getMaxReliableOrDoubtful());
        }
        return value;
    }

    /**
     * Per-interval minima of reliable or doubtful values, converted; empty intervals leave their
     * slot as created.
     */
    private Object[] getMinValues(final TimeSeriesArray array, final Period[] periods, final Object[] value) {
        for (int ii = 0; ii < periods.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(periods[ii]);
            if (subArray.isEmpty()) continue;
            value[ii] = applyReadConversions(subArray.getMinReliableOrDoubtful());
        }
        return value;
    }

    /**
     * Per-interval mean over the whole subarray, converted; empty intervals leave their slot as
     * created.
     */
    private Object[] getMeanValues(final TimeSeriesArray array, final Period[] periods, final Object[] value) {
        for (int ii = 0; ii < periods.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(periods[ii]);
            if (subArray.isEmpty()) continue;
            value[ii] = applyReadConversions(subArray.getMeanFloatValue(0, subArray.size()));
        }
        return value;
    }

    /**
     * Adds the unrounded original, corrected and completed unreliable percentages (flag bytes 6, 7
     * and 8) and rounds the sum once with getRoundedPercentage. Empty intervals get null.
     */
    private static Object[] getPercentageUnreliableValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) {
                value[ii] = null;
            } else {
                final Double originalUnreliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 6), subArray.size());
                assert originalUnreliablePercentage != null;
                final Double correctedUnreliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 7), subArray.size());
                assert correctedUnreliablePercentage != null;
                final Double completedUnreliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 8), subArray.size());
                assert completedUnreliablePercentage != null;
                final Double percentage = completedUnreliablePercentage + correctedUnreliablePercentage + originalUnreliablePercentage;
                value[ii] = getRoundedPercentage(percentage);
            }
        }
        return value;
    }

    /**
     * Keeps an exact 0 or 100 and clamps everything else into 1 to 99. Example: 0.3 gives 1, 99.6
     * gives 99, and 42 stays 42.
     */
    private static int getRoundedPercentage(final double percentage) {
        if (percentage == 0) return 0;
        if (percentage == 100) return 100;
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    /**
     * Reliable counterpart of the unreliable method, using flag bytes 0, 1 and 2.
     */
    private static Object[] getPercentageReliableValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) {
                value[ii] = null;
            } else {
                final Double originalReliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 0), subArray.size());
                assert originalReliablePercentage != null;
                final Double correctedReliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 1), subArray.size());
                assert correctedReliablePercentage != null;
                final Double completedReliablePercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 2), subArray.size());
                assert completedReliablePercentage != null;
                final Double percentage = completedReliablePercentage + correctedReliablePercentage + originalReliablePercentage;
                value[ii] = getRoundedPercentage(percentage);
            }
        }
        return value;
    }

    /**
     * Doubtful counterpart, using flag bytes 3, 4 and 5.
     */
    private static Object[] getPercentageDoubtfulValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) {
                value[ii] = null;
            } else {
                final Double originalDoubtfulPercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 3), subArray.size());
                assert originalDoubtfulPercentage != null;
                final Double correctedDoubtfulPercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 4), subArray.size());
                assert correctedDoubtfulPercentage != null;
                final Double completedDoubtfulPercentage = getPercentageDouble(PeriodStatistics.createForFlag(subArray, (byte) 5), subArray.size());
                assert completedDoubtfulPercentage != null;
                final Double percentage = completedDoubtfulPercentage + correctedDoubtfulPercentage + originalDoubtfulPercentage;
                value[ii] = getRoundedPercentage(percentage);
            }
        }
        return value;
    }

    /**
     * Share of times carrying one flag source per interval, rounded with getRoundedPercentage;
     * empty intervals get null.
     */
    private static Object[] getPercentageFlagSource(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] value, final byte flagSource) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) {
                value[ii] = null;
            } else {
                final Double percentage = getPercentageDouble(PeriodStatistics.createForFlagSource(subArray, flagSource), subArray.size());
                assert percentage != null;
                value[ii] = getRoundedPercentage(percentage);
            }
        }
        return value;
    }

    /**
     * Converts the threshold back to stored terms for each interval and stores the share of values
     * above or below it. A non-empty interval always gets a number, because getPercentage returns
     * null only for size 0.
     */
    private Object[] getPercentageValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final float threshold, final boolean above,
                                         final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) value[ii] = null;
            else
                value[ii] = getPercentage(PeriodStatistics.createForThresholdValue(subArray, applyInverseConversions(threshold), above), subArray.size());
        }
        return value;
    }

    /**
     * The available share is 100 minus the rounded missing share. For example, 0.5 percent missing
     * is lifted to 1, which leaves 99.
     */
    private static Object[] getPercentageAvailableValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] value) {
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[ii]);
            if (subArray.isEmpty()) value[ii] = null;
            else {
                final Integer missingPercentage = getPercentage(PeriodStatistics.createForMissings(subArray), subArray.size());
                if (missingPercentage != null) value[ii] = 100 - missingPercentage;
            }
        }
        return value;
    }

    /**
     * Counts values only in intervals that overlap the location's visibility period; other slots
     * stay as created.
     */
    private static Object[] getNumberOfValues(final TimeSeriesArray array, final Period[] intervalsForStatistics, final Object[] values) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        final Period visibilityPeriod = header.getLocation().getVisibilityPeriod();
        for (int ii = 0; ii < intervalsForStatistics.length; ii++) {
            final Period period = intervalsForStatistics[ii];
            if (period.isAnyTimeCommon(visibilityPeriod)) values[ii] = array.subArray(period).size();
        }
        return values;
    }

    /**
     * Rounded share with the 1-to-99 clamp, or null for zero times. Example: 3 of 400 is 0.75
     * percent, returned as 1.
     */
    private static Integer getPercentage(final PeriodStatistics missingPeriodStatistics, final int timesInPeriod) {
        if (timesInPeriod == 0) return null;
        final int count = missingPeriodStatistics.getTimeCount();
        if (count == timesInPeriod) return 100;
        if (count == 0) return 0;
        final double pct = (double) count / timesInPeriod * 100;
        if (pct <= 1) return 1;
        if (pct >= 99) return 99;
        return MathUtils.round(pct);
    }

    /**
     * Unrounded share for callers that add several shares before rounding. Exact 0 and 100 are
     * returned directly, and null for zero times.
     */
    private static Double getPercentageDouble(final PeriodStatistics missingPeriodStatistics, final int timesInPeriod) {
        if (timesInPeriod == 0) return null;
        final int count = missingPeriodStatistics.getTimeCount();
        if (count == timesInPeriod) return 100d;
        if (count == 0) return 0d;
        return (double) count / timesInPeriod * 100;
    }

    /**
     * Fills sum, mean, standard deviation, median and the percentiles from the non-unreliable
     * scalar values, and only when GENERAL is set. Each statistic stays NaN unless its own bit is
     * also set.
     */
    private void calculateGeneralStatistics(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
        if (array.getType() != TimeSeriesArray.Type.SCALAR || (calculatedStatistics & TimeSeriesInfoStatistics.GENERAL) == 0) {
            sum = Float.NaN;
            mean = Float.NaN;
            standardDeviation = Float.NaN;
            median = Float.NaN;
            percentile5 = Float.NaN;
            percentile95 = Float.NaN;
            return;
        }

        // The array's values are converted before they are copied, so every general statistic is
        // in converted terms.
        TimeSeriesViewUtils.applyReadConversions(array);

        float[] tmpFloatBuffer = this.floatBuffer;
        if (tmpFloatBuffer.length < array.size()) {
            tmpFloatBuffer = new float[array.size()];
            this.floatBuffer = tmpFloatBuffer;
        }
        // size counts the values actually copied, which can be fewer than the array size because
        // unreliable values are skipped; only that prefix of the buffer is used.
        final int size = array.readScalarValuesSkipUnreliables(tmpFloatBuffer);
        sum = (calculatedStatistics & TimeSeriesInfoStatistics.SUM) == 0 ? Float.NaN : FloatArrayUtils.sum(tmpFloatBuffer, 0, size);
        mean = (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? Float.NaN : FloatArrayUtils.mean(tmpFloatBuffer, 0, size);
        // The deviation uses the mean from the previous line when it was requested, so it must stay after it.
        standardDeviation = (calculatedStatistics & TimeSeriesInfoStatistics.STANDARD_DEVIATION) == 0 ? Float.NaN : FloatArrayUtils.stdev(tmpFloatBuffer, 0, size,
                (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? FloatArrayUtils.mean(tmpFloatBuffer, 0, size) : mean);
        median = (calculatedStatistics & TimeSeriesInfoStatistics.MEDIAN) == 0 ? Float.NaN : FloatArrayUtils.median(tmpFloatBuffer, 0, size);
        if ((calculatedStatistics & (TimeSeriesInfoStatistics.PERCENTILE_5 | TimeSeriesInfoStatistics.PERCENTILE_95)) != 0)
            // both statistics require a sorted float array
            Arrays.sort(tmpFloatBuffer, 0, size);
        percentile5 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_5) == 0 ? Float.NaN : FloatArrayUtils.percentile(tmpFloatBuffer, 0, size, 5);
        percentile95 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_95) == 0 ? Float.NaN : FloatArrayUtils.percentile(tmpFloatBuffer, 0, size, 95);
    }

    /**
     * Returns NONE when MAX_WARNING_LEVEL is not requested or the minimum is NaN, as happens when
     * getMinMaxIndex returned -1.
     */
    private ThresholdWarningLevel getMaxWarningLevel(final FewsTimeSeriesHeader header,
                                                     final float minValue, final float maxValue, final Season season) {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.MAX_WARNING_LEVEL) == 0) return ThresholdWarningLevel.NONE;
        if (Float.isNaN(minValue)) return ThresholdWarningLevel.NONE;
        return TimeSeriesViewUtils.getWarningLevel(header, minValue, maxValue, selectedThresholdGroups, false, season);
    }

    /**
     * Decides bit 0x10000. Returns true without a lookup when SOMEWHERE_AVAILABLE is not requested
     * or the series is not completely missing. Otherwise it asks the external table for external
     * historical scalar or sample sets, or else the blobs of the resolved groups. It returns false
     * when there are no resolved groups.
     */
    private boolean isSomeWhereAvailable(final FewsTimeSeriesHeader header,
                                         final TimeSeriesSet timeSeriesSet,
                                         final ExternalTables externalTables,
                                         final boolean containsMissingValues) throws Exception {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) == 0) return true;
        if (!containsMissingValues) return true;
        if (!externalTables.isNone() && !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null &&
                timeSeriesSet.isExternalHistoricalScalarOrSample())
            return externalTables.getTimeSeriesValuesAndFlagsTable().isSomewhereAvailable(header);
        final TimeSeriesGroup resolvedTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
        if (resolvedTimeSeriesGroups == null) return false;
        return blobs.isAnyBlobAvailable(resolvedTimeSeriesGroups, header.getModuleInstanceDescriptor(), header.getEnsembleMember());
    }

    /**
     * True when CONTAINS_MISSING is requested and one of these holds: there are no resolved
     * groups, the array does not overlap the view period, or it holds neither a reliable or
     * doubtful value nor any non-missing value. Without the bit it is always false, which also
     * keeps tryCreateCompleteMissingInfo from answering.
     */
    private boolean isCompletelyMissing(final FewsTimeSeriesHeader header, final TimeSeriesArray<?> array,
                                        final int indexOfFirstReliableOrDoubtful) {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.CONTAINS_MISSING) == 0) return false;
        if (header.getResolvedTimeSeriesGroups() == null) return true;
        if (!array.isAnyTimeCommon(header.getViewPeriod())) return true;
        if (indexOfFirstReliableOrDoubtful == -1 && !array.containsNonMissingValue()) return true;
        return false;
    }

    /**
     * Returns -1 when no range start is given, neither MIN_VALUE nor MAX_VALUE is requested, or
     * the array is a rating curve or text. Otherwise returns the packed minimum and maximum
     * indices of reliable or doubtful values over nrOfValues values from firstIndex.
     */
    private long getMinMaxIndex(final TimeSeriesArray<?> array, final int firstIndex, final int nrOfValues) {
        if (firstIndex == -1) return -1;
        if ((calculatedStatistics & (TimeSeriesInfoStatistics.MIN_VALUE | TimeSeriesInfoStatistics.MAX_VALUE)) == 0) return -1;
        if (array.isRatingCurve()) return -1;
        if (array.isText()) return -1;

        return TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(array, firstIndex, nrOfValues);
    }

    /**
     * Answers from an external values-and-flags table without loading an array. This applies only
     * to a non-mirror table, an external historical scalar or sample set and the MAIN ensemble
     * member; null otherwise.
     */
    private TimeSeriesInfo getExternalTableTimeSeriesInfo(final FewsTimeSeriesHeader header) throws Exception {
        if (externalTables.isNone()) return null;
        if (externalTables.isMirror()) return null;
        if (externalTables.getTimeSeriesValuesAndFlagsTable() == null) return null;
        if (!header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) return null;
        if (header.getEnsembleMember() != EnsembleMember.MAIN) return null;

        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // An unresolved header gets an unresolved group added and then resolved, so it has a
        // resolved group for the later availability checks.
        if (header.getResolvedTimeSeriesGroup() == null) {
            blobs.getTimeSeriesGroups().addIfAbsent(TimeSeriesGroup.createUnresolvedTimeSeriesGroup(header));
            timeSeriesGroupResolver.resolveTimeSeriesGroups(header);
        }

        // Both tests look at bits outside a mask: onlyFastInfoStatistics is true when nothing
        // outside FAST is requested, and isDefaultStatistics when nothing outside DEFAULT is.
        final boolean onlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
        final boolean isDefaultStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) == 0;

        final Location location = header.getLocation();
        header.getOriginalLocation();
        final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        assert timeSeriesValuesAndFlagsTable != null;

        // The visible bit and 0x40000 are added the same way as in getFlags.
        int flags = getExternalFlags(header, timeSeriesValuesAndFlagsTable);
        flags |= getVisibleFlag(header);
        if ((flags & 2) == 0) flags |= 0x40000;
        // Without a threshold value set, or when only fast statistics are wanted, no warning
        // levels are needed.
        if (header.getThresholdValueSet() == null || onlyFastInfoStatistics)
            return createFlagsOnlyInfo(header, flags);

        final Period viewPeriod = header.getViewPeriod();
        // Historic levels cover the view period start up to system time. Forecast levels cover the
        // period after system time plus 1000 ms up to the view period end.
        final Period historicViewPeriod = Period.create(viewPeriod.getStartTime(), systemTime);
        final Period forecastViewPeriod = Period.create(systemTime + 1000, viewPeriod.getEndTime());
        final ThresholdWarningLevel historicWarningLevel = getMaxThresholdWarningLevelForAllSeasons(header, timeSeriesValuesAndFlagsTable,
                historicViewPeriod, selectedThresholdGroups);
        final ThresholdWarningLevel forecastWarningLevel = getMaxThresholdWarningLevelForAllSeasons(header, timeSeriesValuesAndFlagsTable,
                forecastViewPeriod, selectedThresholdGroups);
        // No level at all gives a plain FlagsTimeSeriesInfo, built directly rather than through
        // createFlagsOnlyInfo.
        if (historicWarningLevel.isNone() && forecastWarningLevel.isNone())
            return new FlagsTimeSeriesInfo(header, flags);

        // DEFAULT-only requests get a short info carrying just the two levels; values and times
        // stay NaN and Long.MIN_VALUE.
        if (isDefaultStatistics)
            return new ShortTimeSeriesInfo(header, flags, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, historicWarningLevel,
                    Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, forecastWarningLevel, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE,
                    Long.MIN_VALUE, false);

        // Richer requests get a full info built from counts only. Times in the view period come
        // from the time step, or equal the value count for an irregular step.
        final int nrOfValues = externalTables.getTimeSeriesValuesAndFlagsTable().getTimeCount(header);
        final int nrOfTimesInViewPeriod = timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE ?
                nrOfValues : timeSeriesSet.getTimeStep().getNrOfTimesInPeriod(viewPeriod);
        // Disk size is estimated at 200 bytes per value, so 50 values give 10000.
        final int nrOfBytes = nrOfValues * 200;
        final Sample[] samples = (timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE && externalTables.getSamplesTable() != null ?
                externalTables.getSamplesTable().getSamples(location, viewPeriod) : (Sample[]) Sample.clasz.emptyArray());
        // A sample is attached only when exactly one lies in the view period.
        final Sample sample = samples.length == 1 ? samples[0] : null;
        return new FullTimeSeriesInfo(header,
                flags, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, historicWarningLevel,
                Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, forecastWarningLevel, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, Long.MIN_VALUE, false,
                nrOfTimesInViewPeriod, nrOfValues, (short) -1, -1, 0, 0, Float.NaN, Integer.SIZE,
                nrOfBytes, 0, Long.MIN_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MIN_VALUE, viewPeriod.getStartTime(), viewPeriod.getEndTime(),
                header.getModuleInstanceDescriptor(), SystemActivityDescriptor.NONE, sample, nrOfValues, -1, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                AllPeriodStatistics.NONE, Properties.NONE, null);
    }

    /**
     * Returns the most severe level over all threshold seasons, each judged from the table's value
     * range over the season's part of period, aligned to the header's time step. The range's lower
     * and upper values play the role of the array minimum and maximum on the array path.
     */
    private static ThresholdWarningLevel getMaxThresholdWarningLevelForAllSeasons(final FewsTimeSeriesHeader header,
                                                                                  final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable,
                                                                                  final Period period, final ThresholdGroupList selectedThresholdGroups) throws Exception {
        ThresholdWarningLevel maxThresholdWarningLevel = ThresholdWarningLevel.NONE;
        for (final Season season : (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header)) {
            if (season == Season.ALL_YEAR) {
                final FloatRange range = timeSeriesValuesAndFlagsTable.getValueRange(header.createCopyNewViewPeriod(getHeaderAlignedPeriod(header, period)));
                final ThresholdWarningLevel historicWarningLevel = TimeSeriesViewUtils.getWarningLevel(header, range.getLowerValue(), range.getUpperValue(), selectedThresholdGroups, false, Season.ALL_YEAR);
                if (historicWarningLevel.getSeverity() > maxThresholdWarningLevel.getSeverity()) maxThresholdWarningLevel = historicWarningLevel;
            } else {
                final Period[] seasonalPeriods = season.getCommonPeriods(period);
                for (final Period seasonalPeriod : seasonalPeriods) {
                    final FloatRange range = timeSeriesValuesAndFlagsTable.getValueRange(header.createCopyNewViewPeriod(getHeaderAlignedPeriod(header, seasonalPeriod)));
                    final ThresholdWarningLevel historicWarningLevel = TimeSeriesViewUtils.getWarningLevel(header, range.getLowerValue(), range.getUpperValue(), selectedThresholdGroups, false, season);
                    if (historicWarningLevel.getSeverity() > maxThresholdWarningLevel.getSeverity()) maxThresholdWarningLevel = historicWarningLevel;
                }
            }
        }
        return maxThresholdWarningLevel;
    }

    /**
     * For regular steps, moves the start with nextTime and the end with previousTime so both query
     * ends lie on step times. Irregular steps keep the period as given.
     */
    private static Period getHeaderAlignedPeriod(FewsTimeSeriesHeader header, Period period) {
        final TimeStep timeStep = header.getTimeStep();
        if (!timeStep.isRegular()) return period;
        return Period.create(timeStep.nextTime(period.getStartTime()), timeStep.previousTime(period.getEndTime()));
    }

    /**
     * When enabled, prefers the table's validation flags within the common part of the view and
     * validation periods, if they are non-zero. Otherwise returns 0x10002 when a non-missing value
     * exists, 0x10000 when values exist somewhere, else 0.
     */
    private int getExternalFlags(final FewsTimeSeriesHeader header,
                                 final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable) throws Exception {
        if (externalTableValidationTimeSeriesInfosReadEnabled) {
            final RelativePeriod validationViewPeriod = header.getTimeSeriesSet().getValidationViewPeriod();
            final int flags = timeSeriesValuesAndFlagsTable.getContainingFlags(header
                                                                                       .createCopyNewViewPeriod(header.getViewPeriod()
                                                                                                                        .getCommon(validationViewPeriod.toPeriod(systemTime))));
            if (flags != 0) return flags;
        }

        if (timeSeriesValuesAndFlagsTable.containsNonMissing(header)) return 0x10002;
        if (timeSeriesValuesAndFlagsTable.isSomewhereAvailable(header)) return 0x10000;
        return 0;
    }

    /**
     * Flags-only answer for a fully loaded, completely missing series when only DEFAULT bits are
     * requested. Flags start at 0x40000 plus the visible bit. For a visible MAIN header that is
     * 786432, a plain TimeSeriesInfo; with availability elsewhere it is 851968, a
     * CompletelyMissingTimeSeriesInfo.
     */
    private TimeSeriesInfo tryCreateCompleteMissingInfo(final TimeSeriesArray array, final FewsTimeSeriesHeader header,
                                                        final int indexOfFirstReliableOrDoubtful,
                                                        final boolean completelyAvailable) throws Exception {
        if (!completelyAvailable) return null;

        // True here when some bit outside DEFAULT is requested; richer statistics are then needed
        // and null is returned.
        final boolean onlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        if (onlyFastInfoStatistics) return null;

        if (!isCompletelyMissing(header, array, indexOfFirstReliableOrDoubtful)) return null;
        int flags = 0x40000;
        flags |= getVisibleFlag(header);
        if (isSomeWhereAvailable(header, header.getTimeSeriesSet(), this.externalTables, true))
            flags |= 0x10000;
        return createFlagsOnlyInfo(header, flags);
    }

    /**
     * For external series, values reaching past systemTime, or a set forecast time, produce a
     * forecast info, but only when the first value is also after systemTime; otherwise null lets
     * later steps choose. Anything else gives a historic info. Since lastValueTime is
     * Long.MIN_VALUE when the last value was not computed, such series count as historic unless a
     * forecast time is set.
     */
    private TimeSeriesInfo tryCreateExternalInfos(final TimeSeriesArray array, final FewsTimeSeriesHeader header, final int flags) {
        final boolean onlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        if (onlyFastInfoStatistics) return null;

        if (!header.getTimeSeriesType().isExternal()) return null;
        if ((!array.isEmpty() && lastValueTime > systemTime) || array.getForecastTime() != Long.MIN_VALUE) {
            if (firstValueTime > systemTime)
                return new ExternalForecastTimeSeriesInfo(header, flags, firstValue, firstValueTime,
                        lastValue, lastValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime, array.getForecastTime());
            else return null;
        }
        return new ExternalHistoricTimeSeriesInfo(header, flags, firstValue, firstValueTime,
                lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
    }

    /**
     * Same split for simulated series, without the forecast-time test; completelyAvailable is
     * passed on.
     */
    private TimeSeriesInfo tryCreateSimulatedInfo(final TimeSeriesArray array, final FewsTimeSeriesHeader header,
                                                  final boolean completelyAvailable, final int flags) {
        final boolean onlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        if (onlyFastInfoStatistics) return null;

        if (!header.getTimeSeriesType().isSimulated()) return null;
        if (!array.isEmpty() && lastValueTime > systemTime) {
            if (firstValueTime > systemTime)
                return new SimulatedForecastTimeSeriesInfo(header, flags, firstValue, firstValueTime,
                        lastValue, lastValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime, completelyAvailable);
            return null;
        } else
            return new SimulatedHistoricTimeSeriesInfo(header, flags, firstValue, firstValueTime,
                    lastValue, lastValueTime, maxHistoryWarningLevel,
                    minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime, completelyAvailable);
    }

    /**
     * Reached last when only DEFAULT bits are requested, and then always returns an info carrying
     * both the historic and the forecast results.
     */
    private ShortTimeSeriesInfo tryCreateShortTimeSeriesInfo(final TimeSeriesArray array, final FewsTimeSeriesHeader header,
                                                             final boolean completelyAvailable, final int flags) {
        final boolean onlyFastInfoStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        if (onlyFastInfoStatistics) return null;

        return new ShortTimeSeriesInfo(header, flags, firstValue, firstValueTime,
                lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                array.getForecastTime(), completelyAvailable);
    }

    /**
     * Builds the richest info: general and period statistics plus build details from arrayBuilder,
     * which must still describe this array.
     */
    private TimeSeriesInfo getFullTimeSeriesInfo(final TimeSeriesArray<FewsTimeSeriesHeader> array, final FewsTimeSeriesHeader header,
            boolean completelyAvailable, final int flags) {
        calculateGeneralStatistics(array);
        final AllPeriodStatistics allPeriodStatistics = getAllPeriodStatistics(array);

        final Sample sample = getSample(header, array, header.getTimeSeriesSet());
        final long viewPeriodStartTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        final long viewPeriodEndTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
        final long newestBlobCreationTime = arrayBuilder.getNewestBlobCreationTime();
        final long shortestExpiryTimeSpan = arrayBuilder.getShortestExpiryTimeSpanMillis();
        // The sign shows whether getInconsistentSyncLevel is set: level 3 becomes -3 when it is
        // not -1.
        final int syncLevel = arrayBuilder.getInconsistentSyncLevel() != -1 ? -arrayBuilder.getSyncLevel() : arrayBuilder.getSyncLevel();
        // Scalar and text arrays take the bit count from the builder, other types from the array
        // itself.
        final int valueBits = array.isScalar() || array.getType() == TimeSeriesArray.Type.TEXT ? arrayBuilder.getValueMaxBits() : array.getMaxBits();
        final float valueResolution = getValueResolution(array, header);
        final int missingCount = getMissingCount(array, flags);
        final int missingPct = getMissingPercentage(missingCount, array.size());
        final long timeOfValidity = getTimeOfValidity(array);
        // Properties and comment are reported only for a single-value array.
        final Properties properties = array.size() == 1 ? array.getProperties(0) : Properties.NONE;
        final String comment = array.size() == 1 ? array.getComment(0) : null;

        final ArrayList usedBlobs = arrayBuilder.getUsedBlobs();
        // Blob id and partition are only known when exactly one blob was used, and the partition
        // also needs a partitioned run; otherwise both are -1.
        final int timeSeriesWithBlobId = (usedBlobs.size()) == 1 ? ((TimeSeriesBlob) usedBlobs.get(0)).getBlobId() : -1;
        final short timeSeriesSetPartition = (usedBlobs.size()) == 1 && ((TimeSeriesBlob) usedBlobs.get(0)).getSystemActivityDescriptor().isPartitionedRun() ?
                                             ((TimeSeriesBlob) usedBlobs.get(0)).getPartition() : -1;

        return new FullTimeSeriesInfo(header,
                flags, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime, maxForecastWarningLevel,
                minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime, array.getForecastTime(),
                completelyAvailable, array.size(), arrayBuilder.getTimeStepCount(), timeSeriesSetPartition,
                timeSeriesWithBlobId, usedBlobs.size(), arrayBuilder.getWeightedBlobCount(),
                valueResolution, valueBits, arrayBuilder.getDiskSpace(), syncLevel,
                newestBlobCreationTime, arrayBuilder.getEarliestExpiryTime(), shortestExpiryTimeSpan,
                timeOfValidity, viewPeriodStartTime, viewPeriodEndTime, header.getModuleInstanceDescriptor(),
                arrayBuilder.getSingleSystemActivityDescriptor(), sample, array.getNonMissingFloatCount(),
                missingPct, mean, median, sum, standardDeviation, percentile5, percentile95, allPeriodStatistics,
                properties, comment
                                     );
    }

    /**
     * Scalar resolution comes from the builder and coverage resolution from the array. Infinity,
     * NaN or any other type falls back to the parameter's resolution. Only the unit conversion is
     * applied, not the datum or the read transformation.
     */
    private float getValueResolution(TimeSeriesArray array, FewsTimeSeriesHeader header) {
        float valueResolution = array.isScalar() ? arrayBuilder.getFinestValueResolution() :
                array.isCoverage() ? array.getFinestValueResolution() :
                        Float.NaN;
        if (valueResolution == Float.POSITIVE_INFINITY || Float.isNaN(valueResolution))
            valueResolution = header.getTimeSeriesSet().getParameter().getValueResolution();
        return convertUnit(valueResolution);
    }

    /**
     * Relies on the fields set by initConversions, which must run for the current header first.
     */
    private float applyReadConversions(final float value) {
        return TimeSeriesViewUtils.applyReadConversions(readTransformation, unitConversion, localDatum, z, value);
    }

    private float applyInverseConversions(final float value) {
        return TimeSeriesViewUtils.applyInverseConversions(unitConversion, localDatum, z, value);
    }

    private float convertUnit(final float value) {
        if (unitConversion == null) return value;
        return unitConversion.convert(value);
    }

    /**
     * Whole-percent missing share that is 0 or 100 only for none or all missing, and -1 when there
     * are no times. Example: 1 of 1000 is 0.1 percent, and a rounded 0 is lifted to 1; 999 of
     * 1000, if it rounds to 100, is lowered to 99.
     */
    private static int getMissingPercentage(final int missingCount, final int timeCount) {
        if (timeCount == 0) return -1;
        if (missingCount == timeCount) return 100;
        if (missingCount == 0) return 0;
        int missingPct = MathUtils.round((double) missingCount / timeCount * 100d);
        if (missingPct == 0) return 1;
        if (missingPct == 100) return 99;
        return missingPct;
    }

    /**
     * Creates a flags-only info for each header not yet in the cache, stores it there and returns
     * only the new ones; headers already cached are left alone.
     */
    TimeSeriesInfos createTemplateInfos(final FewsTimeSeriesHeaders headers, final TimeSeriesInfoCache timeSeriesInfoCache) {
        final ArrayBuilder<TimeSeriesInfo> builder = TimeSeriesInfo.clasz.newArrayBuilder();
        for (int ii = 0, size = headers.size(); ii < size; ii++) {
            final FewsTimeSeriesHeader header = headers.get(ii);
            if (timeSeriesInfoCache.get(header) != null) continue;
            final TimeSeriesInfo templateInfo = createFlagsOnlyInfo(header, getVisibleFlag(header));
            timeSeriesInfoCache.put(templateInfo);
            builder.add(templateInfo);
        }
        return new TimeSeriesInfos(builder.build());
    }

    /**
     * Sample sets always get an ExternalHistoricTimeSeriesInfo. For MAIN headers, three exact flag
     * values get dedicated classes: 786432 is 524288 plus 0x40000, 589826 is 524288 plus 0x10002,
     * and 851968 is 524288 plus 0x40000 plus 0x10000. These match the values
     * tryCreateCompleteMissingInfo and tryCreateInfoWithoutArray build for visible headers. Any
     * other value, or any other ensemble member, gets a FlagsTimeSeriesInfo.
     */
    public static TimeSeriesInfo createFlagsOnlyInfo(final FewsTimeSeriesHeader header, final int flags) {
        if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE) return new ExternalHistoricTimeSeriesInfo(header, flags);
        if (header.getEnsembleMember() == EnsembleMember.MAIN && flags == 786432)
            return new TimeSeriesInfo(header);
        if (header.getEnsembleMember() == EnsembleMember.MAIN && flags == 589826)
            return new NoPeriodTimeSeriesInfo(header);
        if (header.getEnsembleMember() == EnsembleMember.MAIN && flags == 851968)
            return new CompletelyMissingTimeSeriesInfo(header);
        return new FlagsTimeSeriesInfo(header, flags);
    }

    /**
     * Returns 524288 (0x80000) for a visible header, else 0. An on-the-fly longitudinal profile
     * counts as visible when it has original locations at systemTime; other sets use the original
     * location's visibility at systemTime.
     */
    int getVisibleFlag(final FewsTimeSeriesHeader header) {
        return (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() ? !header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty() : header.getOriginalLocation().isVisible(systemTime)) ? 524288 : 0;
    }
}
