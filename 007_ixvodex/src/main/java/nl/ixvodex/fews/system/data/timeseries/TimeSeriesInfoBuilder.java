/*
 * Builds summary objects (TimeSeriesInfo and its subclasses) for time series: first and last
 * values, historic and forecast minima and maxima, highest threshold warning levels, flag bit sets
 * and, when asked, general, period and per-interval statistics. An instance is configured once
 * through its setters, chiefly with a bit mask of requested statistics. It is then asked per
 * series, either from the header alone (tryCreateInfoWithoutArray, isFastInfoPossible,
 * getFastFlags) or from a loaded TimeSeriesArray (createInfoFromArray). For an array, intermediate
 * results are written into instance fields in a fixed order, and the most specific info class that
 * the requested statistics allow is then built from them. Because those fields and a float buffer
 * are shared between calls, one instance works on one series at a time. Values shown in results
 * pass through the read transformation, display unit conversion and datum shift set up by
 * initConversions.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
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
 * Holds both configuration (set once through the setters) and per-series scratch results
 * (overwritten by each createInfoFromArray call). The scratch fields are read by the try/get
 * methods that build the final info object, so they must all be computed before those methods run.
 */
final class TimeSeriesInfoBuilder {
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final long systemTime;
    private final Samples samples;
    /**
     * Source of blob-related figures for full infos, such as used blobs, disk space, sync level
     * and expiry times; it is only read here, in getFullTimeSeriesInfo and getValueResolution.
     */
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    /**
     * Flag-source column read once from the region config; FlagSourceColumn.NONE disables
     * getTimeOfValidity.
     */
    private final FlagSourceColumn timeOfValidityColumn;
    /**
     * Reused filter object passed to group resolution in getExternalTableTimeSeriesInfo.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;

    /**
     * Scratch buffer for scalar values in calculateGeneralStatistics; it only grows, so after a
     * large series it stays as large as that series.
     */
    private float[] floatBuffer = Clasz.floats.emptyArray();

    /**
     * Bit mask of requested statistics. Zero means no statistics at all, and any bit outside
     * DEFAULT forces the full-info path in several try methods below.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;

    /**
     * Bit mask selecting one interval statistic; when non-zero, createInfoFromArray returns an
     * IntervalStatisticsTimeSeriesInfo. Only the first matching bit, in the order tested in
     * getValues and getNonCalendarUnitValues, is used.
     */
    private long intervalStatistics = 0;
    /**
     * Intervals for which interval statistics are computed. In non-calendar mode they are grouped
     * by position modulo 7 or 12, so their order matters.
     */
    private Period[] intervalsForStatistics = Period.clasz.emptyArray();
    private TimeStep timeStepForIntervalStatistics = null;
    private boolean intervalStatisticsCalendarUnits = false;
    /**
     * Threshold for the above/below threshold interval statistics, given in the same converted
     * units as the results; it is converted back before it is compared with raw values.
     */
    private float thresholdValueForIntervalStatistics = Float.NaN;

    /**
     * When true, getExternalFlags first asks the external table for the flags inside the
     * validation view period.
     */
    private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;
    /**
     * Threshold groups passed to every warning-level lookup; null is passed through unchanged.
     */
    private ThresholdGroupList selectedThresholdGroups = null;

    /**
     * Lazily created and reused by getSample; only its location and time are changed per call.
     */
    private SamplesQuery samplesQuery = null;

    /**
     * When false, tryCreateInfoWithoutArray can answer with a NoPeriodTimeSeriesInfo for sets that
     * have no view, forecast or complete-forecast period.
     */
    private boolean overlayIconsForMissingViewPeriodVisible = true;

    /**
     * Conversion state filled by initConversions for the current header and used by
     * applyReadConversions, applyInverseConversions and convertUnit; a null unitConversion means
     * values stay in storage units.
     */
    private ReadTransformation readTransformation = ReadTransformation.NONE;
    private UnitConversion unitConversion = null;
    private boolean localDatum = true;
    private float locationZ = Float.NaN;

    /**
     * Scratch results for the current series. NaN and Long.MIN_VALUE mean that no value was found
     * or that the statistic was not requested, and both are passed on unchanged into the info
     * objects.
     */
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
    private float sum = Float.NaN;
    private float mean = Float.NaN;
    private float percentile5 = Float.NaN;
    private float percentile95 = Float.NaN;
    private float median = Float.NaN;
    private float standardDeviation = Float.NaN;

    /**
     * Only the flag-source column is taken from the config; the other arguments are kept as given
     * and shared with the caller.
     */
    TimeSeriesInfoBuilder(TimeSeriesBlobs blobs, ExternalTables externalTables, long systemTime, Samples samples, TimeSeriesViewArrayBuilder arrayBuilder, RegionConfig config) {
        this.blobs = blobs;
        this.externalTables = externalTables;
        this.systemTime = systemTime;
        this.samples = samples;
        this.arrayBuilder = arrayBuilder;
        timeOfValidityColumn = config.getFlagSourceColumns().getTimeOfValidityColumn();
        timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    }

    /**
     * Read by callers and tested in tryCreateInfoWithoutArray; the default is true, which disables
     * the NoPeriodTimeSeriesInfo shortcut there.
     */
    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return overlayIconsForMissingViewPeriodVisible;
    }

    public void setOverlayIconsForMissingViewPeriodVisible(boolean overlayIconsForMissingViewPeriodVisible) {
        this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
    }

    /**
     * Replaces the whole mask; all later create calls test bits of this value, so it should be set
     * before any series is processed.
     */
    void setCalculatedStatistics(long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
    }

    /**
     * Sets all interval-statistics settings at once so that the mask, the intervals, the time
     * step, the threshold and the calendar-unit choice stay consistent for getIntervalStatistics.
     */
    void setIntervalStatistics(long intervalStatistics, Period[] intervalsForStatistics, TimeStep timeStepForIntervalStatistics, float thresholdValueForIntervalStatistics, boolean intervalStatisticsCalendarUnits) {
        this.intervalStatistics = intervalStatistics;
        this.intervalsForStatistics = intervalsForStatistics;
        this.timeStepForIntervalStatistics = timeStepForIntervalStatistics;
        this.thresholdValueForIntervalStatistics = thresholdValueForIntervalStatistics;
        this.intervalStatisticsCalendarUnits = intervalStatisticsCalendarUnits;
    }

    /**
     * Takes effect in getExternalFlags for later header-only infos built from the external table.
     */
    void setExternalTableValidationTimeSeriesInfosReadEnabled(boolean externalTableValidationTimeSeriesInfosReadEnabled) {
        this.externalTableValidationTimeSeriesInfosReadEnabled = externalTableValidationTimeSeriesInfosReadEnabled;
    }

    /**
     * Used by getMaxWarningLevel and by the external-table warning-level path.
     */
    void setSelectedThresholdGroups(ThresholdGroupList selectedThresholdGroups) {
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    /**
     * Tries to answer from the header alone and returns null when the array must be loaded and
     * createInfoFromArray used instead. The checks run from cheapest to most specific: no
     * statistics at all, then statistics that need values, then the external table, then the
     * no-period shortcut, and finally series whose groups are resolved.
     */
    TimeSeriesInfo tryCreateInfoWithoutArray(FewsTimeSeriesHeader header) throws Exception {
        // With nothing requested, a main member gets a plain TimeSeriesInfo and other ensemble
        // members get a FlagsTimeSeriesInfo with only the 0x80000 bit.
        if (calculatedStatistics == 0) {
            return header.getEnsembleMember() == EnsembleMember.MAIN ? new TimeSeriesInfo(header) : new FlagsTimeSeriesInfo(header, 0x80000);
        }
        // Any statistic beyond DEFAULT, or any interval statistic, needs the values, so null is
        // returned before the external table is queried.
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0 || intervalStatistics != 0) return null;
        // Historical scalar or sample sets stored in a writable external table are answered from
        // that table; null here means that path does not apply.
        TimeSeriesInfo result = getExternalTableTimeSeriesInfo(header);
        if (result != null) return result;
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // All four conditions are required. With overlay icons shown, or with any view, forecast
        // or complete-forecast period, the view period matters and this shortcut cannot be taken.
        if (!overlayIconsForMissingViewPeriodVisible &&
                timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER &&
                timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST &&
                timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER
        ) {
            return header.getEnsembleMember() == EnsembleMember.MAIN ? new NoPeriodTimeSeriesInfo(header) : new FlagsTimeSeriesInfo(header, 0x90002);
        }
        // Resolved groups mean that stored blobs may hold data, so the array has to be read; only
        // series without resolved groups fall through to the empty info below.
        if (header.getResolvedTimeSeriesGroups() != null) return null;
        return header.getEnsembleMember() == EnsembleMember.MAIN ? new TimeSeriesInfo(header) : new FlagsTimeSeriesInfo(header, 0x80000);
    }

    /**
     * True only when the header's resolved groups carry no modifier and every requested statistic
     * lies within the FAST mask, in which case getFastFlags can stand in for reading values.
     */
    public boolean isFastInfoPossible(FewsTimeSeriesHeader header) {
        if (TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups())) return false;
        return (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
    }

    /**
     * Computes the flag bits that a caller can know without reading values. Bit 2 is set when any
     * blob was passed in. Bit 0x10000 is set when SOMEWHERE_AVAILABLE is requested and either
     * blobs were passed or the blob store reports one for the group, module instance and member.
     * Because of the short-circuit, the blob store is only asked when nrOfBlobs is zero.
     */
    public int getFastFlags(TimeSeriesGroup resolvedTimeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, TimeSeriesBlob[] blobs, int nrOfBlobs) {
        int flags = 0;
        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) != 0 && (nrOfBlobs > 0 || this.blobs.isAnyBlobAvailable(resolvedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember)))
            flags |= 0x10000;
        if (nrOfBlobs > 0) flags |= 2;
        return flags;
    }

    /**
     * Builds an info object for a loaded array. The interval-statistics path returns first.
     * Otherwise a completely missing series may short-circuit. If not, the scratch fields are
     * reset and recomputed in a fixed order (conversions first, because every value passes through
     * them), the flags are built, and the candidates are tried from most to least specific:
     * external, simulated, short and full.
     */
    TimeSeriesInfo createInfoFromArray(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean isHtmlEscaped) throws Exception {
        // Index of the first reliable or doubtful value, or -1 when there is none. It is passed to
        // most later steps, which all treat -1 as having no usable values.
        int firstReliableIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
        // The interval path builds a full info from the scratch fields without recomputing first,
        // last or min/max values, and then wraps it together with the interval statistics.
        if (intervalStatistics != 0) {
            initConversions(header);
            FullTimeSeriesInfo info = (FullTimeSeriesInfo) getFullTimeSeriesInfo(array, header, isHtmlEscaped, getFlags(header, array, firstReliableIndex));
            IntervalStatistics statistics = getIntervalStatistics(array);
            return new IntervalStatisticsTimeSeriesInfo(info, statistics);
        }
        // Checked before the reset and conversions, because a completely missing series needs
        // neither.
        TimeSeriesInfo completeMissingInfo = tryCreateCompleteMissingInfo(array, header, firstReliableIndex, isHtmlEscaped);
        if (completeMissingInfo != null) return completeMissingInfo;
        // Both resets are needed because calculateMaxWarningLevels only raises the stored warning
        // levels, so a level from an earlier series would otherwise survive.
        resetHistoryMinMax();
        resetForecastMinMax();
        initConversions(header);
        calculateFirstValue(array, firstReliableIndex);
        calculateLastValue(array, firstReliableIndex);
        // Runs before the min/max steps. It works per season and per season part, whereas the
        // min/max steps cover the whole array split at the system time.
        calculateMaxWarningLevels(array, header);
        calculateMinMaxHistoric(array, firstReliableIndex, systemTime);
        calculateMinMaxForecast(array, firstReliableIndex, systemTime);
        // Flags are computed after the value fields so that all of them can be handed to whichever
        // info constructor wins below.
        int flags = getFlags(header, array, firstReliableIndex);
        TimeSeriesInfo externalForecastInfo = tryCreateExternalInfos(array, header, flags);
        if (externalForecastInfo != null) return externalForecastInfo;
        TimeSeriesInfo simulatedForecastInfo = tryCreateSimulatedInfo(array, header, isHtmlEscaped, flags);
        if (simulatedForecastInfo != null) return simulatedForecastInfo;
        // This step returns null only when statistics beyond DEFAULT are requested, so
        // getFullTimeSeriesInfo is reached only in that case.
        ShortTimeSeriesInfo shortTimeSeriesInfo = tryCreateShortTimeSeriesInfo(array, header, isHtmlEscaped, flags);
        if (shortTimeSeriesInfo != null) return shortTimeSeriesInfo;
        return getFullTimeSeriesInfo(array, header, isHtmlEscaped, flags);
    }

    /**
     * Raises maxHistoryWarningLevel and maxForecastWarningLevel to the highest level found for any
     * threshold season. ALL_YEAR covers the whole array; every other season is evaluated on each
     * part of it that overlaps the array period. For example, with a winter season over a two-year
     * array, each of the overlapping winter stretches is checked separately.
     */
    private void calculateMaxWarningLevels(TimeSeriesArray array, FewsTimeSeriesHeader header) {
        if (array.isEmpty()) return;

        // Seasons for which the header has thresholds; an empty set leaves both levels at whatever
        // the reset put there.
        Set<Season> seasons = ThresholdUtils.getThresholdSeasons(header);

        for (Season season : seasons) {

            if (season == Season.ALL_YEAR) {
                int startIndex = 0;
                int endIndex = array.size() - 1;
                int firstReliableIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, startIndex, array.size());
                calculateMaxWarningLevelHistoric(header, array, firstReliableIndex, season, startIndex, endIndex, systemTime);
                calculateMaxWarningLevelForecast(header, array, firstReliableIndex, season, startIndex, endIndex, systemTime);
            } else {

                // Parts of the array period that fall inside this season; each is mapped to an
                // inclusive index range below.
                Period[] commonPeriods = season.getCommonPeriods(array.getPeriod());

                for (Period commonPeriod : commonPeriods) {
                    // No value at or after the part's start means the part lies beyond the data,
                    // so it is skipped.
                    int startIndex = array.firstIndexAfterOrAtTime(commonPeriod.getStartTime());
                    if (startIndex == -1) {
                        continue;
                    }
                    // Skips parts with no value at or before their end, and parts that lie between
                    // two samples so that the end index falls before the start index.
                    int endIndex = array.lastIndexBeforeOrAtTime(commonPeriod.getEndTime());
                    if (endIndex == -1 || endIndex < startIndex) {
                        continue;
                    }

                    // The count is inclusive: indices 3 to 7 give 5 values.
                    int firstReliableIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, startIndex, endIndex - startIndex + 1);
                    // The historic split point is clamped to the part's end, so a part that ended
                    // before the system time is wholly historic.
                    calculateMaxWarningLevelHistoric(header, array, firstReliableIndex, season, startIndex, endIndex, Math.min(systemTime, commonPeriod.getEndTime()));
                    // The forecast split point is clamped to the part's start, so a part that
                    // starts after the system time is wholly forecast.
                    calculateMaxWarningLevelForecast(header, array, firstReliableIndex, season, startIndex, endIndex, Math.max(systemTime, commonPeriod.getStartTime()));
                }
            }
        }
    }

    /**
     * Returns the historic fields to their "nothing found" values; createInfoFromArray calls it
     * before the warning levels are raised.
     */
    private void resetHistoryMinMax() {
        minHistoryValue = Float.NaN;
        maxHistoryValue = Float.NaN;
        minHistoryValueTime = Long.MIN_VALUE;
        maxHistoryValueTime = Long.MIN_VALUE;
        maxHistoryWarningLevel = ThresholdWarningLevel.NONE;
    }

    private void resetForecastMinMax() {
        minForecastValue = Float.NaN;
        maxForecastValue = Float.NaN;
        minForecastValueTime = Long.MIN_VALUE;
        maxForecastValueTime = Long.MIN_VALUE;
        maxForecastWarningLevel = ThresholdWarningLevel.NONE;
    }

    /**
     * Sets the conversion state from the header. It must run before any applyReadConversions,
     * applyInverseConversions or convertUnit call for this series, because those read the fields
     * it sets.
     */
    private void initConversions(FewsTimeSeriesHeader header) {
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        readTransformation = timeSeriesSet.getReadTransformation();
        localDatum = header.isLocalDatum();
        Location location = header.getLocation();
        // The location height is taken from the geo point at Long.MAX_VALUE; Location.NONE gives
        // 0.
        locationZ = location == Location.NONE ? 0 : (float) location.getGeoPoint(Long.MAX_VALUE).getZ();
        unitConversion = null;
        // Unit conversion stays null unless the header asks for display units, and it also stays
        // null for rating-curve sets.
        if (!header.isDisplayUnitUsed())
            return;

        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)
            return;

        unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
    }

    /**
     * Builds the flag set for an array-based info. Bit 0x80000 is always set. The array's own
     * flags inside the validation view period are added. 0x10000 is added when
     * isSomeWhereAvailable holds, and 0x40000 is added when the resulting set lacks bit 2.
     */
    private int getFlags(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstReliableIndex) throws Exception {
        // isCompletelyMissing returns false when CONTAINS_MISSING is not requested, and
        // isSomeWhereAvailable then returns true.
        boolean completeMissing = isCompletelyMissing(header, array, firstReliableIndex);

        boolean somewhereAvailable = isSomeWhereAvailable(header, header.getTimeSeriesSet(), externalTables, completeMissing);

        // A validation view period of NEVER is widened to ANY_TIME, so all array flags are
        // included instead of none.
        RelativePeriod viewPeriod = header.getTimeSeriesSet().getValidationViewPeriod();
        if (viewPeriod == RelativePeriod.NEVER) viewPeriod = RelativePeriod.ANY_TIME;
        int flags = 0x80000 | array.getContainingFlags(viewPeriod.toPeriod(systemTime));

        // The array's containing flags are expected never to carry the two bits this method sets
        // itself; the asserts check that before they are added.
        assert (flags & 0x10000) == 0;
        assert (flags & 0x40000) == 0;
        if (somewhereAvailable) flags |= 0x10000;

        if ((flags & 2) == 0) flags |= 0x40000;
        return flags;
    }

    /**
     * Raises maxHistoryWarningLevel from the min/max of the values in startIndex up to the last
     * value at or before time. It stays unchanged when that last value lies outside the range or
     * when there are no reliable or doubtful values.
     */
    private void calculateMaxWarningLevelHistoric(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstReliableIndex, Season season, int startIndex, int endIndex, long time) {
        if (firstReliableIndex == -1) return;

        // This index is searched over the whole array, so the range test below is what ties it to
        // the current season part.
        int indexOfLastValueBeforeOrAtTime = array.lastIndexBeforeOrAtTime(time);

        if (indexOfLastValueBeforeOrAtTime == -1 || indexOfLastValueBeforeOrAtTime > endIndex || indexOfLastValueBeforeOrAtTime < startIndex)
            return;

        // The count spans startIndex to the split index inclusive: start 2 and split 6 give 5
        // values.
        long indicesOfValueSpread = getMinMaxIndex(array, startIndex, indexOfLastValueBeforeOrAtTime + 1 - startIndex);
        // getMinMaxIndex packs the min index into the high 32 bits and the max index into the low
        // 32 bits; the -1 sentinel unpacks to -1 in both halves.
        int indexOfMin = (int) (indicesOfValueSpread >>> 32);
        int indexOfMax = (int) indicesOfValueSpread;

        float min = indexOfMin == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(indexOfMin));
        float max = indexOfMax == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(indexOfMax));
        ThresholdWarningLevel warningLevel = getMaxWarningLevel(header, min, max, season);
        // Strictly greater severity is needed to replace the stored level, so among equal levels
        // the first one found is kept.
        if (warningLevel.getSeverity() > maxHistoryWarningLevel.getSeverity()) maxHistoryWarningLevel = warningLevel;
    }

    /**
     * Mirror of calculateMaxWarningLevelHistoric for the values after time, from the first such
     * value up to endIndex, raising maxForecastWarningLevel.
     */
    private void calculateMaxWarningLevelForecast(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstReliableIndex, Season season, int startIndex, int endIndex, long time) {
        if (firstReliableIndex == -1) return;

        int indexOfFirstValueAfterTime = array.firstIndexAfterTime(time);

        if (indexOfFirstValueAfterTime == -1 || indexOfFirstValueAfterTime < startIndex || indexOfFirstValueAfterTime > endIndex)
            return;

        // For example, a first forecast index of 8 with endIndex 10 gives count 3; the range check
        // above already keeps this at 1 or more.
        int count = endIndex - indexOfFirstValueAfterTime + 1;
        if (count < 1)
            return;

        long indicesOfValueSpread = getMinMaxIndex(array, indexOfFirstValueAfterTime, count);
        int indexOfMin = (int) (indicesOfValueSpread >>> 32);
        int indexOfMax = (int) indicesOfValueSpread;

        float min = indexOfMin == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(indexOfMin));
        float max = indexOfMax == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(indexOfMax));
        ThresholdWarningLevel warningLevel = getMaxWarningLevel(header, min, max, season);
        if (warningLevel.getSeverity() > maxForecastWarningLevel.getSeverity())
            maxForecastWarningLevel = warningLevel;
    }

    /**
     * Stores the min and max, with their times, of the reliable or doubtful values from index 0 up
     * to the last value at or before time. These are NaN and Long.MIN_VALUE when there are none,
     * when min/max is not requested, or for rating curves.
     */
    private void calculateMinMaxHistoric(TimeSeriesArray array, int firstReliableIndex, long time) {
        // With no reliable value at all, the search is skipped and -1 flows into getMinMaxIndex,
        // which then returns its sentinel.
        int indexOfLastValueBeforeOrAtTime = firstReliableIndex == -1 ? -1 : array.lastIndexBeforeOrAtTime(time);
        // Start index 0 and count index+1 make the range inclusive: a last historic index of 4
        // covers 5 values. A -1 index is passed on as start -1, so the sentinel is returned.
        long indicesOfValueSpread = getMinMaxIndex(array, indexOfLastValueBeforeOrAtTime == -1 ? -1 : 0, indexOfLastValueBeforeOrAtTime + 1);
        int indexOfMin = (int) (indicesOfValueSpread >>> 32);
        int indexOfMax = (int) indicesOfValueSpread;

        minHistoryValue = indexOfMin == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(indexOfMin));
        maxHistoryValue = indexOfMax == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(indexOfMax));
        minHistoryValueTime = indexOfMin == -1 ? Long.MIN_VALUE : array.getTime(indexOfMin);
        maxHistoryValueTime = indexOfMax == -1 ? Long.MIN_VALUE : array.getTime(indexOfMax);
    }

    /**
     * Stores the min and max, with their times, of the values strictly after time up to the end of
     * the array, with the same NaN and Long.MIN_VALUE conventions as the historic version.
     */
    private void calculateMinMaxForecast(TimeSeriesArray array, int firstReliableIndex, long time) {
        // With 10 values and a first forecast index of 7, the count passed below is 3; an index of
        // -1 is stopped by getMinMaxIndex before the count is used.
        int indexOfFirstValueAfterTime = firstReliableIndex == -1 ? -1 : array.firstIndexAfterTime(time);
        long indicesOfValueSpread = getMinMaxIndex(array, indexOfFirstValueAfterTime, array.size() - indexOfFirstValueAfterTime);
        int indexOfMin = (int) (indicesOfValueSpread >>> 32);
        int indexOfMax = (int) indicesOfValueSpread;

        minForecastValue = indexOfMin == -1 ? Float.NaN : applyReadConversions(array.getMinFloatValue(indexOfMin));
        maxForecastValue = indexOfMax == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(indexOfMax));
        minForecastValueTime = indexOfMin == -1 ? Long.MIN_VALUE : array.getTime(indexOfMin);
        maxForecastValueTime = indexOfMax == -1 ? Long.MIN_VALUE : array.getTime(indexOfMax);
    }

    /**
     * Uses the first reliable or doubtful value, read through getMaxFloatValue and converted; NaN
     * and Long.MIN_VALUE when there is none.
     */
    private void calculateFirstValue(TimeSeriesArray array, int firstReliableIndex) {
        firstValue = firstReliableIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(firstReliableIndex));
        firstValueTime = firstReliableIndex == -1 ? Long.MIN_VALUE : array.getTime(firstReliableIndex);
    }

    /**
     * The last reliable or doubtful value is searched only when LAST_VALUE is requested. Without
     * it, lastValueTime stays Long.MIN_VALUE, which also makes the forecast tests in
     * tryCreateExternalInfos and tryCreateSimulatedInfo false for non-empty arrays.
     */
    private void calculateLastValue(TimeSeriesArray array, int firstReliableIndex) {
        int lastReliableIndex = firstReliableIndex == -1 || (calculatedStatistics & TimeSeriesInfoStatistics.LAST_VALUE) == 0
                ? -1 : TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
        lastValue = lastReliableIndex == -1 ? Float.NaN : applyReadConversions(array.getMaxFloatValue(lastReliableIndex));
        lastValueTime = lastReliableIndex == -1 ? Long.MIN_VALUE : array.getTime(lastReliableIndex);
    }

    /**
     * Missing count used for the missing percentage: 0 when the flags lack bit 4, the whole array
     * size when they lack bit 2, and otherwise the array's own count of missing values.
     */
    private static int getMissingCount(TimeSeriesArray array, int flags) {
        if ((flags & 4) == 0) return 0;
        if ((flags & 2) == 0) return array.size();
        return array.countMissings();
    }

    /**
     * Returns a time derived from the time-of-validity flag-source column, or Long.MIN_VALUE when
     * that column is NONE, when the statistic is not requested or when the array is empty. The
     * result is also dropped if it falls outside the header's stored view period for irregular
     * steps.
     */
    private long getTimeOfValidity(TimeSeriesArray array) {
        if (timeOfValidityColumn == FlagSourceColumn.NONE) return Long.MIN_VALUE;
        if ((calculatedStatistics & TimeSeriesInfoStatistics.TIME_OF_VALIDITY) == 0) return Long.MIN_VALUE;
        if (array.isEmpty()) return Long.MIN_VALUE;
        // Finds the first value whose entry in this column equals 0.
        int firstTimeOfFlagSourceIndex = array.indexOfFlagSource(timeOfValidityColumn.getStorageKey(), (byte) 0);
        // No such value: the end time of the array is used.
        if (firstTimeOfFlagSourceIndex == -1) return checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getEndTime());
        // A match after the first value: the time of the value just before the match is used. For
        // example, a match at index 5 gives the time of index 4.
        if (firstTimeOfFlagSourceIndex > 0)
            return checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getTime(firstTimeOfFlagSourceIndex - 1));
        // A match at index 0: if every value in the column equals 0 there is no time to report;
        // otherwise the start time is used.
        if (array.indexOfFlagSourceNotEquals(timeOfValidityColumn.getStorageKey(), (byte) 0) == -1)
            return Long.MIN_VALUE;
        return checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getStartTime());
    }

    /**
     * Returns result unchanged when the header has no stored view period for irregular steps
     * (Period.NEVER); otherwise returns it only when that period contains it, and Long.MIN_VALUE
     * when it does not.
     */
    private static long checkTimeWithinIrregularTimeStepStoredViewPeriod(TimeSeriesArray array, long result) {
        Period irregularTimeStepStoredViewPeriod = ((FewsTimeSeriesHeader) array.getHeader()).getIrregularTimeStepStoredViewPeriod();
        if (irregularTimeStepStoredViewPeriod == Period.NEVER) return result;
        return irregularTimeStepStoredViewPeriod.contains(result) ? result : Long.MIN_VALUE;
    }

    /**
     * Looks up a sample only for a single-value array of a SAMPLE value type, keyed on location
     * and the value's time; every other case, and a failed lookup, gives Sample.NONE.
     */
    private Sample getSample(FewsTimeSeriesHeader header, TimeSeriesArray array, TimeSeriesSet timeSeriesSet) {
        if (array.size() != 1) return Sample.NONE;
        if (timeSeriesSet.getValueType() != TimeSeriesValueType.SAMPLE) return Sample.NONE;

        if (samplesQuery == null) samplesQuery = new SamplesQuery();
        samplesQuery.setLocation(header.getLocation());
        samplesQuery.setTime(array.getStartTime());
        Sample sample = samples.get(samplesQuery);
        if (sample == null) return Sample.NONE;
        return sample;
    }

    /**
     * Builds every period statistic whose bit is set in calculatedStatistics and uses
     * PeriodStatistics.NONE for the rest, so unrequested categories cost no pass over the array.
     * The argument order must match what AllPeriodStatistics.createFor expects.
     */
    private AllPeriodStatistics getAllPeriodStatistics(TimeSeriesArray array) {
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
            (calculatedStatistics & TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 12), 
            (calculatedStatistics & TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 13), 
            (calculatedStatistics & TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS) == 0 ? PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, (byte) 14)
        );
    }

    /**
     * Chooses between calendar intervals (one result per interval) and non-calendar grouping (one
     * result per weekday or month, folded over all intervals), depending on the flag given to
     * setIntervalStatistics.
     */
    private IntervalStatistics getIntervalStatistics(TimeSeriesArray array) {
        Object[] values = intervalStatisticsCalendarUnits
                ? getValues(array, thresholdValueForIntervalStatistics)
                : getNonCalendarUnitValues(array, thresholdValueForIntervalStatistics);
        return IntervalStatistics.createFor(intervalStatistics, intervalsForStatistics, values);
    }

    /**
     * Computes one value per interval for the first selected statistic in the order tested below;
     * the result array has one slot per interval, and a slot stays null where the interval has no
     * values. An unmatched mask gives an empty array.
     */
    private Object[] getValues(TimeSeriesArray array, float thresholdValue) {
        Object[] values = Clasz.objects.newArray(intervalsForStatistics.length);
        // Each branch returns straight away, so when several bits are set only the earliest one
        // tested here is computed.
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) != 0) return getNumberOfValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0) return getPercentageAvailableValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE) != 0) return getPercentageReliableValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0) return getPercentageUnreliableValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0) return getPercentageDoubtfulValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0) return getMinValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0) return getMaxValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0) return getMeanValues(array, intervalsForStatistics, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0) return getPercentageValues(array, intervalsForStatistics, thresholdValue, true, values);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0) return getPercentageValues(array, intervalsForStatistics, thresholdValue, false, values);
        return Clasz.objects.emptyArray();
    }

    /**
     * Folds the intervals into 7 weekday slots for a DAY time step, or 12 month slots otherwise,
     * and computes the first selected statistic per slot, in the same bit order as getValues.
     */
    private Object[] getNonCalendarUnitValues(TimeSeriesArray array, float thresholdValue) {
        int count = timeStepForIntervalStatistics == SimpleEquidistantTimeStep.DAY ? 7 : 12; // a 'day' is for instance a Monday
        Object[] values = Clasz.objects.newArray(count);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) != 0)
            return getNonCalendarNumberOfValues(array, values, count, timeStepForIntervalStatistics, intervalsForStatistics);

        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) != 0)
            return getNonCalendarInvertedPercentageValues(TimeSeriesInfoBuilder::getMissingStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValue);

        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE) != 0)
            return getNonCalendarReliablePercentageValues(TimeSeriesInfoBuilder::getFlagStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) != 0)
            return getNonCalendarUnreliablePercentageValues(TimeSeriesInfoBuilder::getFlagStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) != 0)
            return getNonCalendarDoubtfulPercentageValues(TimeSeriesInfoBuilder::getFlagStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics);

        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MINIMUM) != 0)
            return getMinValues(array, count, values, timeStepForIntervalStatistics, intervalsForStatistics);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MAXIMUM) != 0)
            return getMaxValues(array, count, values, timeStepForIntervalStatistics, intervalsForStatistics);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.MEAN) != 0)
            return getMeanValues(array, count, values, timeStepForIntervalStatistics, intervalsForStatistics);

        // The threshold is converted back to storage units once, so the comparison inside the
        // threshold statistics runs against raw array values.
        float thresholdValueConverted = applyInverseConversions(thresholdValue);
        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) != 0)
            return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValueConverted, true);

        if ((intervalStatistics & TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) != 0)
            return getNonCalendarPercentageValues(TimeSeriesInfoBuilder::getThresholdStatistics, array, values, count, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValueConverted, false);

        return Clasz.objects.emptyArray();
    }

    /**
     * These three static methods adapt PeriodStatistics factories to one PeriodStatisticProvider
     * signature; each ignores the arguments its factory does not take.
     */
    static PeriodStatistics getMissingStatistics(TimeSeriesArray array, float threshold, boolean above, byte timeSeriesFlag) {
        return PeriodStatistics.createForMissings(array);
    }

    static PeriodStatistics getFlagStatistics(TimeSeriesArray array, float threshold, boolean above, byte timeSeriesFlag) {
        return PeriodStatistics.createForFlag(array, timeSeriesFlag);
    }

    static PeriodStatistics getThresholdStatistics(TimeSeriesArray array, float threshold, boolean above, byte timeSeriesFlag) {
        return PeriodStatistics.createForThresholdValue(array, threshold, above);
    }

    /**
     * For each slot i, takes the maximum over the reliable or doubtful maxima of intervals i,
     * i+count, i+2·count and so on, and stores it at the weekday or month index of interval i.
     * With 36 monthly intervals and count 12, slot 0 folds intervals 0, 12 and 24.
     */
    private Object[] getMaxValues(TimeSeriesArray array, int count, Object[] values, TimeStep timeStep, Period[] intervals) {
        Period interval;
        for (int i = 0; i < values.length; i++) {
            // When there are fewer intervals than slots, the surplus slots are skipped and stay
            // null.
            if (intervals.length <= i) continue;
            interval = intervals[i];
            int index = getPeriodStartIndex(timeStep, interval);
            float max = Float.NEGATIVE_INFINITY;
            for (int j = i; j < intervals.length; j += count) {
                float periodMax = array.subArray(intervals[j]).getMaxReliableOrDoubtful();
                if (max < periodMax) max = periodMax;
            }
            // NEGATIVE_INFINITY is the "no value" sentinel, so a slot whose folded intervals held
            // no usable values becomes null.
            values[index] = max == Float.NEGATIVE_INFINITY ? null : applyReadConversions(max);
        }
        return values;
    }

    /**
     * Minimum counterpart of getMaxValues; Float.MAX_VALUE is the sentinel that turns into null.
     */
    private Object[] getMinValues(TimeSeriesArray array, int count, Object[] values, TimeStep timeStep, Period[] intervals) {
        Period interval;
        for (int i = 0; i < values.length; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            int index = getPeriodStartIndex(timeStep, interval);
            float min = Float.MAX_VALUE;
            for (int j = i; j < intervals.length; j += count) {
                float periodMin = array.subArray(intervals[j]).getMinReliableOrDoubtful();
                if (min > periodMin) min = periodMin;
            }
            values[index] = min == Float.MAX_VALUE ? null : applyReadConversions(min);
        }
        return values;
    }

    /**
     * Averages the per-interval means of the folded intervals with equal weight, so an interval
     * with 2 values counts as much as one with 30.
     */
    private Object[] getMeanValues(TimeSeriesArray array, int count, Object[] values, TimeStep timeStep, Period[] intervals) {
        Period interval;
        for (int i = 0; i < values.length; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            int index = getPeriodStartIndex(timeStep, interval);
            float mean = 0;
            int nrOfValues = 0;
            for (int j = i; j < intervals.length; j += count) {
                TimeSeriesArray subArray = array.subArray(intervals[j]);
                float periodMean = subArray.getMeanFloatValue(0, subArray.size());
                // Intervals whose mean is NaN are left out of both the sum and the divisor.
                if (Float.isNaN(periodMean)) continue;
                mean += periodMean;
                nrOfValues++;
            }
            // The average is computed in storage units and only then converted.
            values[index] = nrOfValues == 0 ? null : applyReadConversions(mean / nrOfValues);
        }
        return values;
    }

    /**
     * Per slot, stores the percentage of values that are available, computed from the missing
     * statistics of the folded intervals. The flag argument (-128) and the threshold are ignored
     * by the missing provider.
     */
    static Object[] getNonCalendarInvertedPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals, float thresholdValue) {
        Period interval;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            int index = getPeriodStartIndex(timeStep, interval);
            // getPercentageAvailable returns -1 when the folded intervals hold no values at all,
            // and the slot is then left as it is.
            int percentage = getPercentageAvailable(provider, array, thresholdValue, false, (byte) -128, intervals, count, i);
            if (percentage != -1) values[index] = percentage;
        }
        return values;
    }

    /**
     * Per slot, stores the total number of values over the folded intervals; unlike the percentage
     * variants, a total of 0 is stored as 0.
     */
    private static Object[] getNonCalendarNumberOfValues(TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals) {
        Period interval;
        int index;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            index = getPeriodStartIndex(timeStep, interval);
            values[index] = getNumberOfValues(array, intervals, count, i);
        }
        return values;
    }

    /**
     * Per slot, stores the percentage of values above or below the already converted threshold
     * over the folded intervals; the flag argument is ignored by the threshold provider.
     */
    static Object[] getNonCalendarPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals, float thresholdValue, boolean above) {
        Period interval;
        int index;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            index = getPeriodStartIndex(timeStep, interval);
            int percentage = getPercentage(provider, array, thresholdValue, above, (byte) -128, intervals, count, i);
            if (percentage != -1) values[index] = percentage;
        }
        return values;
    }

    /**
     * Per slot, adds up the percentages for flags 6, 7 and 8. Each term is rounded and clamped on
     * its own by getPercentage. The threshold argument is ignored by the flag provider.
     */
    static Object[] getNonCalendarUnreliablePercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals) {
        Period interval;
        int index;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            index = getPeriodStartIndex(timeStep, interval);
            // The first term decides whether the slot gets a value, because -1 arises only when
            // the folded intervals are empty, and that is the same for all three flags.
            int percentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 6, intervals, count, i);
            if (percentage != -1) {
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 7, intervals, count, i);
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 8, intervals, count, i);
                values[index] = percentage;
            }
        }
        return values;
    }

    /**
     * Same summation as the unreliable variant, over flags 0, 1 and 2.
     */
    static Object[] getNonCalendarReliablePercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals) {
        Period interval;
        int index;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            index = getPeriodStartIndex(timeStep, interval);
            int percentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 0, intervals, count, i);
            if (percentage != -1) {
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 1, intervals, count, i);
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 2, intervals, count, i);
                values[index] = percentage;
            }
        }
        return values;
    }

    /**
     * Same summation as the unreliable variant, over flags 3, 4 and 5.
     */
    static Object[] getNonCalendarDoubtfulPercentageValues(PeriodStatisticProvider provider, TimeSeriesArray array, Object[] values, int count, TimeStep timeStep, Period[] intervals) {
        Period interval;
        int index;
        for (int i = 0; i < count; i++) {
            if (intervals.length <= i) continue;
            interval = intervals[i];
            index = getPeriodStartIndex(timeStep, interval);
            int percentage = getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 3, intervals, count, i);
            if (percentage != -1) {
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 4, intervals, count, i);
                percentage += getPercentage(provider, array, Float.MIN_VALUE, false, (byte) 5, intervals, count, i);
                values[index] = percentage;
            }
        }
        return values;
    }

    /**
     * Percentage of values counted by the provider over the intervals i, i+count, and so on. It
     * returns -1 when they hold no values, exactly 0 or 100 only for none or all, and otherwise a
     * rounded value clamped to 1..99. For example, 1 of 200 values (0.5%) gives 1, and 199 of 200
     * (99.5%) gives 99.
     */
    private static int getPercentage(PeriodStatisticProvider provider, TimeSeriesArray array, float threshold, boolean above, byte timeSeriesFlag, Period[] intervals, int count, int i) {
        int nonMissingCount = 0;
        int countForPercentage = 0;
        TimeSeriesArray subArray;
        for (int j = i; j < intervals.length; j += count) {
            subArray = array.subArray(intervals[j]);
            // The sub-array size is added before the empty check, so empty intervals add nothing
            // to either count.
            nonMissingCount += subArray.size();
            if (subArray.isEmpty()) continue;
            countForPercentage += provider.getPeriodStatistics(subArray, threshold, above, timeSeriesFlag).getTimeCount();
        }
        // The exact cases are tested before division so that 0 and 100 come out only when they are
        // exact.
        if (nonMissingCount == 0) return -1;
        if (countForPercentage == 0) return 0;
        if (countForPercentage == nonMissingCount) return 100;
        double percentage = ((double) countForPercentage) / nonMissingCount * 100.0d;
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    /**
     * Like getPercentage, but the provider counts missing values and the result is inverted to an
     * available percentage. No missing values give 100, all missing give 0, and otherwise 100
     * minus the missing share, clamped to 1..99. For example, 3 missing out of 10 gives 70.
     */
    private static int getPercentageAvailable(PeriodStatisticProvider provider, TimeSeriesArray array, float thresholdValue, boolean above, byte timeSeriesFlag, Period[] intervals, int count, int i) {
        int nonMissingCount = 0;
        int countForPercentage = 0;
        TimeSeriesArray subArray;
        int size;
        for (int j = i; j < intervals.length; j += count) {
            subArray = array.subArray(intervals[j]);
            size = subArray.size();
            nonMissingCount += size;
            // For an empty sub-array the size added is zero, so it changes neither count.
            if (subArray.isEmpty()) {
                countForPercentage += size;
                continue;
            }
            countForPercentage += provider.getPeriodStatistics(subArray, thresholdValue, above, timeSeriesFlag).getTimeCount();
        }
        if (nonMissingCount == 0) return -1;
        if (countForPercentage == 0) return 100;
        if (countForPercentage == nonMissingCount) return 0;
        double percentage = 100 - ((double) countForPercentage) / nonMissingCount * 100.0d;
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    /**
     * Adds up the number of values in intervals i, i+count, and so on.
     */
    private static int getNumberOfValues(TimeSeriesArray array, Period[] intervals, int count, int i) {
        int nonMissingCount = 0;
        for (int j = i; j < intervals.length; j += count) {
            nonMissingCount += array.subArray(intervals[j]).size();
        }
        return nonMissingCount;
    }

    // index of the day of the week (Monday is 0) for a day time step, otherwise the month index
    private static int getPeriodStartIndex(TimeStep timeStep, Period interval) {
        // Uses the default time zone and locale of Calendar.getInstance, so the slot chosen for an
        // interval depends on them.
        Calendar calendar = Calendar.getInstance();
        // The midpoint of the interval is used, so an interval that starts exactly at a day or
        // month boundary is still placed in the day or month it covers.
        calendar.setTimeInMillis((interval.getStartTime() + interval.getEndTime()) / 2);
        if (timeStep == SimpleEquidistantTimeStep.DAY) {
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 maps Monday to 0 and
            // Saturday to 5, and the wrap maps Sunday (-1) to 6.
            int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            return dayIndex < 0 ? dayIndex + 7 : dayIndex;
        }
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Calendar-unit maximum per interval over reliable or doubtful values; empty intervals leave
     * their slot null.
     */
    private Object[] getMaxValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) continue;
            values[i] = applyReadConversions(subArray.getMaxReliableOrDoubtful());
        }
        return values;
    }

    private Object[] getMinValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) continue;
            values[i] = applyReadConversions(subArray.getMinReliableOrDoubtful());
        }
        return values;
    }

    private Object[] getMeanValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) continue;
            values[i] = applyReadConversions(subArray.getMeanFloatValue(0, subArray.size()));
        }
        return values;
    }

    /**
     * For each non-empty interval, adds the unrounded shares of flags 6, 7 and 8 and rounds only
     * the total, so the clamping to 1..99 is applied once. Empty intervals get null.
     */
    private static Object[] getPercentageUnreliableValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        PeriodStatistics statistics;
        Double originallyUnreliableNonMissingPercentage;
        Double correctedUnreliableNonMissingPercentage;
        Double completedUnreliableNonMissingPercentage;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) {
                values[i] = null;
                continue;
            }
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 6);
            originallyUnreliableNonMissingPercentage = getPercentageDouble(statistics, subArray.size());
            assert originallyUnreliableNonMissingPercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 7);
            correctedUnreliableNonMissingPercentage = getPercentageDouble(statistics, subArray.size());
            assert correctedUnreliableNonMissingPercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 8);
            completedUnreliableNonMissingPercentage = getPercentageDouble(statistics, subArray.size());
            assert completedUnreliableNonMissingPercentage != null;
            // The asserts above hold because the interval is non-empty here, so
            // getPercentageDouble never returns null at this point.
            values[i] = getRoundedPercentage(completedUnreliableNonMissingPercentage + correctedUnreliableNonMissingPercentage + originallyUnreliableNonMissingPercentage);
        }
        return values;
    }

    /**
     * Keeps exactly 0 and 100, clamps everything else into 1..99 before rounding: 0.4 gives 1 and
     * 99.6 gives 99.
     */
    private static int getRoundedPercentage(double percentage) {
        if (percentage == 0) return 0;
        if (percentage == 100) return 100;
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    /**
     * Same scheme as getPercentageUnreliableValues, over flags 0, 1 and 2.
     */
    private static Object[] getPercentageReliableValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        PeriodStatistics statistics;
        Double originallyReliablePercentage;
        Double correctedReliablePercentage;
        Double completedReliablePercentage;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) {
                values[i] = null;
                continue;
            }
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 0);
            originallyReliablePercentage = getPercentageDouble(statistics, subArray.size());
            assert originallyReliablePercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 1);
            correctedReliablePercentage = getPercentageDouble(statistics, subArray.size());
            assert correctedReliablePercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 2);
            completedReliablePercentage = getPercentageDouble(statistics, subArray.size());
            assert completedReliablePercentage != null;
            values[i] = getRoundedPercentage(completedReliablePercentage + correctedReliablePercentage + originallyReliablePercentage);
        }
        return values;
    }

    /**
     * Same scheme as getPercentageUnreliableValues, over flags 3, 4 and 5.
     */
    private static Object[] getPercentageDoubtfulValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        PeriodStatistics statistics;
        Double originallyDoubtfulPercentage;
        Double correctedDoubtfulPercentage;
        Double completedDoubtfulPercentage;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) {
                values[i] = null;
                continue;
            }
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 3);
            originallyDoubtfulPercentage = getPercentageDouble(statistics, subArray.size());
            assert originallyDoubtfulPercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 4);
            correctedDoubtfulPercentage = getPercentageDouble(statistics, subArray.size());
            assert correctedDoubtfulPercentage != null;
            statistics = PeriodStatistics.createForFlag(subArray, (byte) 5);
            completedDoubtfulPercentage = getPercentageDouble(statistics, subArray.size());
            assert completedDoubtfulPercentage != null;
            values[i] = getRoundedPercentage(completedDoubtfulPercentage + correctedDoubtfulPercentage + originallyDoubtfulPercentage);
        }
        return values;
    }

    /**
     * For each non-empty interval, the percentage of values above or below the threshold; the
     * threshold is converted back to storage units for every interval.
     */
    private Object[] getPercentageValues(TimeSeriesArray array, Period[] intervals, float thresholdValue, boolean above, Object[] values) {
        TimeSeriesArray subArray;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) values[i] = null;
            else
                values[i] = getPercentage(PeriodStatistics.createForThresholdValue(subArray, applyInverseConversions(thresholdValue), above), subArray.size());
        }
        return values;
    }

    /**
     * For each non-empty interval, 100 minus the rounded missing percentage. For example, 0.5%
     * missing is first clamped to 1, which gives 99.
     */
    private static Object[] getPercentageAvailableValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        TimeSeriesArray subArray;
        PeriodStatistics statistics;
        for (int i = 0; i < intervals.length; i++) {
            subArray = array.subArray(intervals[i]);
            if (subArray.isEmpty()) values[i] = null;
            else {
                statistics = PeriodStatistics.createForMissings(subArray);
                Integer percentage = getPercentage(statistics, subArray.size());
                if (percentage != null)
                    values[i] = 100 - percentage;
            }
        }
        return values;
    }

    /**
     * Number of values per interval, written for every interval, including 0 for empty ones.
     */
    private static Object[] getNumberOfValues(TimeSeriesArray array, Period[] intervals, Object[] values) {
        for (int i = 0; i < intervals.length; i++) {
            values[i] = array.subArray(intervals[i]).size();
        }
        return values;
    }

    /**
     * Rounded share of counted values. It returns null for an empty range, exactly 0 or 100 only
     * for exact counts, and otherwise a value clamped to 1..99.
     */
    private static Integer getPercentage(PeriodStatistics statistic, int nonMissingCount) {
        if (nonMissingCount == 0) return null;
        int countForPercentage = statistic.getTimeCount();
        if (countForPercentage == nonMissingCount) return 100;
        if (countForPercentage == 0) return 0;
        double percentage = ((double) countForPercentage) / nonMissingCount * 100.0d;
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    /**
     * Unrounded share used where several flag shares are added before rounding; null only for an
     * empty range.
     */
    private static Double getPercentageDouble(PeriodStatistics statistic, int nonMissingCount) {
        if (nonMissingCount == 0) return null;
        int countForPercentage = statistic.getTimeCount();
        if (countForPercentage == nonMissingCount) return 100.0;
        if (countForPercentage == 0) return 0.0;
        return ((double) countForPercentage) / nonMissingCount * 100.0d;
    }

    /**
     * Fills sum, mean, standard deviation, median and the 5th and 95th percentiles for scalar
     * arrays when GENERAL is requested; otherwise all six are set to NaN. Each one is also
     * computed only when its own bit is set.
     */
    private void calculateGeneralStatistics(TimeSeriesArray array) {
        if (array.getType() != TimeSeriesArray.Type.SCALAR || (calculatedStatistics & TimeSeriesInfoStatistics.GENERAL) == 0) {
            sum = Float.NaN;
            mean = Float.NaN;
            standardDeviation = Float.NaN;
            median = Float.NaN;
            percentile5 = Float.NaN;
            percentile95 = Float.NaN;
            return;
        }
        // Called before the values are read below, and the statistics are computed from what is
        // read afterwards.
        TimeSeriesViewUtils.applyReadConversions(array);

        // The shared buffer is grown only when it is too small, so only the first nrOfValues
        // entries are meaningful.
        float[] values = floatBuffer;
        if (values.length < array.size()) {
            floatBuffer = values = new float[array.size()];
        }
        // Unreliable values are skipped, so nrOfValues can be smaller than the array size, and the
        // statistics cover only the values read.
        int nrOfValues = array.readScalarValuesSkipUnreliables(values);
        sum = (calculatedStatistics & TimeSeriesInfoStatistics.SUM) == 0 ? Float.NaN : FloatArrayUtils.sum(values, 0, nrOfValues);
        mean = (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? Float.NaN : FloatArrayUtils.mean(values, 0, nrOfValues);
        // The standard deviation takes the mean computed just above, so the mean must be computed
        // first.
        standardDeviation = (calculatedStatistics & TimeSeriesInfoStatistics.STANDARD_DEVIATION) == 0 ? Float.NaN : FloatArrayUtils.stdev(values, 0, nrOfValues, mean);
        median = (calculatedStatistics & TimeSeriesInfoStatistics.MEDIAN) == 0 ? Float.NaN : FloatArrayUtils.median(values, 0, nrOfValues);
        // The sort runs after the median and only when a percentile is requested; it reorders the
        // buffer in place, so any step placed after it sees sorted values.
        if ((calculatedStatistics & (TimeSeriesInfoStatistics.PERCENTILE_5 | TimeSeriesInfoStatistics.PERCENTILE_95)) != 0)
            Arrays.sort(values, 0, nrOfValues);
        percentile5 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_5) == 0 ? Float.NaN : FloatArrayUtils.percentile(values, 0, nrOfValues, 5);
        percentile95 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_95) == 0 ? Float.NaN : FloatArrayUtils.percentile(values, 0, nrOfValues, 95);
    }

    /**
     * Returns NONE when MAX_WARNING_LEVEL is not requested or when min is NaN (no usable values);
     * otherwise it looks up the level for the min/max pair in this season.
     */
    private ThresholdWarningLevel getMaxWarningLevel(FewsTimeSeriesHeader header, float min, float max, Season season) {
        boolean calculateMaxWarningLevel = (calculatedStatistics & TimeSeriesInfoStatistics.MAX_WARNING_LEVEL) != 0;
        if (!calculateMaxWarningLevel) return ThresholdWarningLevel.NONE;
        if (Float.isNaN(min)) return ThresholdWarningLevel.NONE;
        return TimeSeriesViewUtils.getWarningLevel(header, min, max, selectedThresholdGroups, false, season);
    }

    /**
     * Answers whether data exists anywhere for the series. It is true when the question was not
     * requested or when the array itself is not completely missing. Otherwise the writable
     * external table answers for external historical scalar or sample sets, the blob store answers
     * when groups are resolved, and without resolved groups the answer is false.
     */
    private boolean isSomeWhereAvailable(FewsTimeSeriesHeader header, TimeSeriesSet timeSeriesSet, ExternalTables externalTables, boolean completeMissing) throws Exception {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) == 0) return true;
        if (!completeMissing) return true;

        if (externalTables != ExternalTables.NONE && !externalTables.isMirror() && externalTables.getTimeSeriesValuesAndFlagsTable() != null && timeSeriesSet.isExternalHistoricalScalarOrSample())
            return externalTables.getTimeSeriesValuesAndFlagsTable().isSomewhereAvailable(header);

        TimeSeriesGroup resolvedTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
        if (resolvedTimeSeriesGroups == null) return false;

        return blobs.isAnyBlobAvailable(resolvedTimeSeriesGroups, header.getModuleInstanceDescriptor(), header.getEnsembleMember());
    }

    /**
     * True when the series counts as having no data. It is false when CONTAINS_MISSING is not
     * requested. It is true when no groups are resolved or when the array has no time in common
     * with the view period. Otherwise it is true only when there is neither a reliable/doubtful
     * value nor any non-missing value.
     */
    private boolean isCompletelyMissing(FewsTimeSeriesHeader header, TimeSeriesArray array, int firstReliableIndex) {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.CONTAINS_MISSING) == 0) return false;
        if (header.getResolvedTimeSeriesGroups() == null) return true;
        if (!array.isAnyTimeCommon(header.getViewPeriod())) return true;
        return firstReliableIndex == -1 && !array.containsNonMissingValue();
    }

    /**
     * Returns the packed min/max indices over count values from startIndex, or the -1 sentinel
     * when startIndex is -1, when neither MIN_VALUE nor MAX_VALUE is requested, or for rating
     * curves.
     */
    private long getMinMaxIndex(TimeSeriesArray array, int startIndex, int count) {
        if (startIndex == -1) return  -1;
        if ((calculatedStatistics & (TimeSeriesInfoStatistics.MIN_VALUE | TimeSeriesInfoStatistics.MAX_VALUE)) == 0)
            return  -1;
        if (array.isRatingCurve()) return -1;
        return TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(array, startIndex, count);
    }

    /**
     * Builds a header-only info from the external values-and-flags table. It returns null when
     * there is no such table, when the tables are a mirror, for sets other than external
     * historical scalar or sample, or for non-main ensemble members. It resolves the header's time
     * series groups first when needed.
     */
    private TimeSeriesInfo getExternalTableTimeSeriesInfo(FewsTimeSeriesHeader header) throws Exception {
        if (externalTables == ExternalTables.NONE) return null;
        if (externalTables.isMirror()) return null;
        if (externalTables.getTimeSeriesValuesAndFlagsTable() == null) return null;

        if (!header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) return null;
        if (header.getEnsembleMember() != EnsembleMember.MAIN) return null;

        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // An unresolved group is added to the shared group list before resolving, so the header
        // can be resolved against it.
        if (header.getResolvedTimeSeriesGroup() == null) {
            blobs.getTimeSeriesGroups().addIfAbsent(TimeSeriesGroup.createUnresolvedTimeSeriesGroup(header));
            TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
        }
        boolean fastStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;
        boolean defaultStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) == 0;

        Location location = header.getLocation();
        Location originalLocation = header.getOriginalLocation();

        TimeSeriesValuesAndFlagsTable externalTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        assert externalTable != null;

        // The external flags decide the shape of the result: 0 gives a plain info, and 0x10000
        // alone gives a completely missing info at the set's any-location form.
        int flags = getExternalFlags(header, externalTable);

        if (flags == 0) return new TimeSeriesInfo(header);
        if (flags == 0x10000) return new CompletelyMissingTimeSeriesInfo(timeSeriesSet.forAnyLocation(), location, originalLocation);

        // As in getFlags, 0x40000 is added when bit 2 is missing and 0x80000 is always added.
        if ((flags & 2) == 0) flags |= 0x40000;
        flags |= 0x80000;

        // Warning levels are computed only when the header has a threshold value set and more than
        // the FAST statistics are requested.
        if (header.getThresholdValueSet() != null && !fastStatistics) {

            Period viewPeriod = header.getViewPeriod();
            Period historicPeriod = Period.create(viewPeriod.getStartTime(), systemTime);
            // The forecast part starts 1000 ms after the system time, so a value exactly at the
            // system time counts only as historic.
            Period forecastPeriod = Period.create(systemTime + 1000, viewPeriod.getEndTime());
            ThresholdWarningLevel maxHistoryWarningLevel = getMaxThresholdWarningLevelForAllSeasons(header, externalTable, historicPeriod, selectedThresholdGroups);
            ThresholdWarningLevel maxForecastWarningLevel = getMaxThresholdWarningLevelForAllSeasons(header, externalTable, forecastPeriod, selectedThresholdGroups);

            // Without any warning level a flags-only info suffices.
            if (maxHistoryWarningLevel == ThresholdWarningLevel.NONE && maxForecastWarningLevel == ThresholdWarningLevel.NONE)
                return new FlagsTimeSeriesInfo(header, flags);

            // With only DEFAULT statistics, a short info carries the two warning levels, and every
            // value field is NaN or Long.MIN_VALUE.
            if (defaultStatistics) {
                ShortTimeSeriesInfo info = new ShortTimeSeriesInfo(header, flags, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxHistoryWarningLevel,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxForecastWarningLevel, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, Long.MIN_VALUE, false);
                return info;
            }

            int size = externalTables.getTimeSeriesValuesAndFlagsTable().getTimeCount (header);
            // For an irregular time step the time-step count equals the stored time count;
            // otherwise it is the number of steps of the set's time step in the view period.
            int timeStepCount = timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE ? size : timeSeriesSet.getTimeStep().getNrOfTimesInPeriod(viewPeriod);
            int diskSpace = size * 200;
            Sample[] allSamples = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE && externalTables.getSamplesTable() != null
                ? externalTables.getSamplesTable().getSamples(location, viewPeriod)
                : Sample.clasz.emptyArray();
            // A sample is attached only when exactly one is found for the location in the view
            // period.
            Sample sample = allSamples.length == 1 ? allSamples[0] : null;

            return new FullTimeSeriesInfo(header, flags, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxHistoryWarningLevel, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE,
                maxForecastWarningLevel, Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, Long.MIN_VALUE, false,
                timeStepCount, size, -1, 0, 0,
                Float.NaN, 32, diskSpace, 0, Long.MIN_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MIN_VALUE, viewPeriod.getStartTime(), viewPeriod.getEndTime(),
                header.getModuleInstanceDescriptor(), SystemActivityDescriptor.NONE, sample, size, -1, Float.NaN,
                Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, AllPeriodStatistics.NONE);
        }

        return new FlagsTimeSeriesInfo(header, flags);
    }

    /**
     * Highest warning level over all threshold seasons and their parts within period, each
     * evaluated on the table's value range for a header copy restricted to that part. NONE when
     * there are no seasons or no part overlaps.
     */
    private static ThresholdWarningLevel getMaxThresholdWarningLevelForAllSeasons(FewsTimeSeriesHeader header, TimeSeriesValuesAndFlagsTable externalTable, Period period, ThresholdGroupList selectedThresholdGroups) throws Exception {
        Set<Season> seasons = ThresholdUtils.getThresholdSeasons(header);
        ThresholdWarningLevel maxWarningLevel = ThresholdWarningLevel.NONE;

        for (Season season : seasons) {
            Period[] commonPeriods = season.getCommonPeriods(period);

            for (Period commonPeriod : commonPeriods) {
                FloatRange valueRange = externalTable.getValueRange(header.createCopyNewViewPeriod(commonPeriod));
                ThresholdWarningLevel warningLevel = TimeSeriesViewUtils.getWarningLevel(header, valueRange.getLowerValue(), valueRange.getUpperValue(), selectedThresholdGroups, false, season);
                if (warningLevel.getSeverity() > maxWarningLevel.getSeverity()) maxWarningLevel = warningLevel;
            }
        }

        return maxWarningLevel;
    }

    /**
     * Flag set for the external-table path. When validation reads are enabled, non-zero flags from
     * the validation part of the view period are returned as they are. Otherwise the result is
     * 0x10002 when non-missing data lies in the view, 0x10000 when data exists elsewhere, and 0
     * otherwise.
     */
    private int getExternalFlags(FewsTimeSeriesHeader header, TimeSeriesValuesAndFlagsTable externalTable) throws Exception {
        if (externalTableValidationTimeSeriesInfosReadEnabled) {
            RelativePeriod validationViewPeriod = header.getTimeSeriesSet().getValidationViewPeriod();
            Period validationPeriod = header.getViewPeriod().getCommon(validationViewPeriod.toPeriod(systemTime));
            int containingFlags = externalTable.getContainingFlags(header.createCopyNewViewPeriod(validationPeriod));
            if (containingFlags != 0) return containingFlags;
        }
        if (externalTable.containsNonMissing(header)) return 0x10002;
        if (externalTable.isSomewhereAvailable(header)) return 0x10000;
        return 0;
    }

    /**
     * Returns a dedicated info for a completely missing series, or null so that the normal path
     * continues. It applies only to HTML-escaped requests with no statistics beyond DEFAULT. The
     * outcome depends on whether data exists elsewhere, on the value type and on the ensemble
     * member.
     */
    private TimeSeriesInfo tryCreateCompleteMissingInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, int firstReliableIndex, boolean isHtmlEscaped) throws Exception {
        if (!isHtmlEscaped) return null;
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0) return null;
        if (!isCompletelyMissing(header, array, firstReliableIndex)) return null;
        // Nothing anywhere: a main member gets a plain info and other members get a flags info.
        if (!isSomeWhereAvailable(header, header.getTimeSeriesSet(), externalTables, true))
            return header.getEnsembleMember() == EnsembleMember.MAIN ? new TimeSeriesInfo(header) : new FlagsTimeSeriesInfo(header, 0xC0000);
        // Samples are reported as external historic infos, whatever the ensemble member.
        if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE)
            return new ExternalHistoricTimeSeriesInfo(header, 0xD0000);

        assert header.getLocation().isVisible(systemTime);

        return header.getEnsembleMember() == EnsembleMember.MAIN ? new CompletelyMissingTimeSeriesInfo(header) : new FlagsTimeSeriesInfo(header, 0xD0000);
    }

    /**
     * For external series with only DEFAULT statistics, reports the historic or forecast part. It
     * returns null for a forecast whose first value is not after the system time, so that the
     * short info handles such a mixed series.
     */
    private TimeSeriesInfo tryCreateExternalInfos(TimeSeriesArray array, FewsTimeSeriesHeader header, int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0) return null;
        if (!header.getTimeSeriesType().isExternal()) return null;

        // A series counts as forecast when its last value lies after the system time or when the
        // array carries a forecast time.
        boolean forecast = (!array.isEmpty() && lastValueTime > systemTime) || array.getForecastTime() != Long.MIN_VALUE;
        if (!forecast)
            return new ExternalHistoricTimeSeriesInfo(header, flags,
                       firstValue, firstValueTime, lastValue, lastValueTime,
                       maxHistoryWarningLevel,
                       minHistoryValue, minHistoryValueTime,
                       maxHistoryValue, maxHistoryValueTime);

        if (firstValueTime <= systemTime) return null;
        return new ExternalForecastTimeSeriesInfo(header, flags,
                firstValue, firstValueTime, lastValue, lastValueTime,
                maxForecastWarningLevel,
                minForecastValue, minForecastValueTime,
                maxForecastValue, maxForecastValueTime,
                array.getForecastTime());
    }

    /**
     * Same split as tryCreateExternalInfos for simulated series, except that only the last value's
     * time decides whether it is a forecast.
     */
    private TimeSeriesInfo tryCreateSimulatedInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean isHtmlEscaped, int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0) return null;
        if (!header.getTimeSeriesType().isSimulated()) return null;

        boolean forecast = !array.isEmpty() && lastValueTime > systemTime;
        if (!forecast)
            return new SimulatedHistoricTimeSeriesInfo(header, flags,
                    firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                    minHistoryValue, minHistoryValueTime,
                    maxHistoryValue, maxHistoryValueTime, isHtmlEscaped);

        if (firstValueTime <= systemTime) return null;
        return new SimulatedForecastTimeSeriesInfo(header, flags,
                    firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel,
                    minForecastValue, minForecastValueTime,
                    maxForecastValue, maxForecastValueTime, isHtmlEscaped);
    }

    /**
     * Returns null only when statistics beyond DEFAULT are requested; otherwise it always builds a
     * short info from the scratch fields.
     */
    private ShortTimeSeriesInfo tryCreateShortTimeSeriesInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean isHtmlEscaped, int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0) return null;
        return new ShortTimeSeriesInfo(header, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                        minHistoryValue, minHistoryValueTime,
                        maxHistoryValue, maxHistoryValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime,
                        maxForecastValue, maxForecastValueTime, array.getForecastTime(), isHtmlEscaped);
    }

    /**
     * Builds the full info. It first runs the general and period statistics, then gathers the
     * sample, the time range, the blob figures from arrayBuilder, the value resolution, the
     * missing percentage and the time of validity. An empty array gets Long.MIN_VALUE start and
     * end times.
     */
    private TimeSeriesInfo getFullTimeSeriesInfo(TimeSeriesArray array, FewsTimeSeriesHeader header, boolean isHtmlEscaped, int flags) {
        calculateGeneralStatistics(array);

        AllPeriodStatistics allPeriodStatistics = getAllPeriodStatistics(array);

        Sample sample = getSample(header, array, header.getTimeSeriesSet());
        long startTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        long endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
        long createdMax = arrayBuilder.getNewestBlobCreationTime();
        long shortestExpiryTimeSpanMillis = arrayBuilder.getShortestExpiryTimeSpanMillis();
        // The sync level is reported negated when arrayBuilder reports an inconsistent sync level.
        int syncLevel = arrayBuilder.getInconsistentSyncLevel() != -1 ? -arrayBuilder.getSyncLevel() : arrayBuilder.getSyncLevel();
        int valueMaxBits = array.isScalar() ? arrayBuilder.getValueMaxBits() : array.getMaxBits();
        float finestResolution = getValueResolution(array, header);
        int missingPercentage = getMissingPercentage(getMissingCount(array, flags), array.size());
        long timeOfValidity = getTimeOfValidity(array);
        ArrayList<TimeSeriesBlob> usedBlobs = arrayBuilder.getUsedBlobs();
        // A blob id is reported only when exactly one blob was used, otherwise -1.
        int singleBlobId = usedBlobs.size() == 1 ? usedBlobs.get(0).getBlobId() : -1;

        return new FullTimeSeriesInfo(header, flags, firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                        minHistoryValue, minHistoryValueTime,
                        maxHistoryValue, maxHistoryValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime,
                        maxForecastValue, maxForecastValueTime, array.getForecastTime(), isHtmlEscaped,
                    array.size(), arrayBuilder.getTimeStepCount(), singleBlobId, usedBlobs.size(), arrayBuilder.getWeightedBlobCount(),
                        finestResolution, valueMaxBits, arrayBuilder.getDiskSpace(), syncLevel, 
                        createdMax, arrayBuilder.getEarliestExpiryTime(),  
                        shortestExpiryTimeSpanMillis, timeOfValidity, startTime, endTime,
                        header.getModuleInstanceDescriptor(), arrayBuilder.getSingleSystemActivityDescriptor(), sample, array.getNonMissingFloatCount(), missingPercentage, mean,
                        median, sum, standardDeviation, percentile5, percentile95, allPeriodStatistics);
    }

    /**
     * Finest value resolution, taken from arrayBuilder for scalars and from the array for
     * coverages. It falls back to the parameter's resolution when the result is NaN or infinite,
     * and only the unit conversion is applied, not the read transformation or datum shift.
     */
    private float getValueResolution(TimeSeriesArray array, FewsTimeSeriesHeader header) {
        float value = array.isScalar() ? arrayBuilder.getFinestValueResolution() :
                array.isCoverage() ? array.getFinestValueResolution() :
                        Float.NaN;
        if (value == Float.POSITIVE_INFINITY || Float.isNaN(value)) {
            value = header.getTimeSeriesSet().getParameter().getValueResolution();
        }
        return convertUnit(value);
    }

    /**
     * Converts a stored value into the units shown, using the state set by initConversions.
     */
    private float applyReadConversions(float value) {
        return TimeSeriesViewUtils.applyReadConversions(readTransformation, unitConversion, localDatum, locationZ, value);
    }

    /**
     * Inverse of the unit and datum steps, used to bring display-unit thresholds back to storage
     * units; the read transformation is not passed.
     */
    private float applyInverseConversions(float value) {
        return TimeSeriesViewUtils.applyInverseConversions(unitConversion, localDatum, locationZ, value);
    }

    private float convertUnit(float value) {
        if (unitConversion == null) return value;
        return unitConversion.convert(value);
    }

    /**
     * Percentage of missing values. It returns -1 for an empty series, exactly 0 or 100 only for
     * none or all, and otherwise a rounded value kept within 1..99: 1 missing of 500 rounds to 0
     * and becomes 1, and 499 of 500 rounds to 100 and becomes 99.
     */
    private static int getMissingPercentage(int missingCount, int timeStepCount) {
        if (timeStepCount == 0) return -1;
        if (missingCount == timeStepCount) return 100;
        if (missingCount == 0) return 0;
        int missingPercentage = MathUtils.round(((double)missingCount) / timeStepCount * 100);
        if (missingPercentage == 0) return 1;
        if (missingPercentage == 100) return 99;
        return missingPercentage;
    }
}
