/*
 * Builds per-series summary records (TimeSeriesInfo) that carry availability and quality flag
 * bits, first and last values, history and forecast minimum, maximum and warning level, and, when
 * requested, general, period and interval statistics. A caller first tries
 * tryCreateInfoWithoutArray or the fast-flag helpers, which answer from headers, blob availability
 * or an external values-and-flags table without reading data. When that returns null, the caller
 * reads the data and passes the array to createInfoFromArray. That method resets and recomputes
 * the builder's mutable statistic fields in a fixed order, then tries progressively richer record
 * types until one applies. The builder keeps scratch state between calls, so each result depends
 * on the settings applied through its setters beforehand.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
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
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.IntervalStatistics;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The class is stateful: the setters fix which statistics are wanted, and createInfoFromArray
 * overwrites the value, time and warning-level fields on every call. Those fields are then read by
 * the try* creators, so they must be recomputed for each header before a record is built.
 */
final class TimeSeriesInfoBuilder {

    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final long systemTime;
    private final Samples samples;
    /**
     * Supplies the blob, sync, disk-space and resolution details of the array that was last built;
     * getFullTimeSeriesInfo reads them, so it expects that this builder matches the array passed
     * in.
     */
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    /**
     * Looked up once from the region configuration; getTimeOfValidity returns Long.MIN_VALUE for
     * every series when this column is none.
     */
    private final FlagSourceColumn timeOfValidityColumn;
    /**
     * Used only by getExternalTableTimeSeriesInfo to resolve a header's group on demand after an
     * unresolved group has been registered in the blobs' group list.
     */
    private final TimeSeriesGroupResolver timeSeriesGroupResolver;

    /**
     * Scratch buffer for calculateGeneralStatistics that only grows, so repeated calls on arrays
     * of similar length allocate nothing.
     */
    private float[] floatBuffer = Clasz.floats.emptyArray();

    /**
     * Bit mask of TimeSeriesInfoStatistics values; zero yields flags-only records, any bit outside
     * DEFAULT forces the array path, and bits outside FAST rule out fast info.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Bit set of 255 interval-statistic bits; any set bit sends createInfoFromArray into the
     * interval path, and bits 100 to 254 act as custom flag-source selectors.
     */
    private long[] intervalStatistics = BinaryUtils.createBitSet(255, null);
    /**
     * The intervals that interval statistics are computed over; in the non-calendar path interval
     * i is grouped with intervals i plus a multiple of 7 or 12.
     */
    private Period[] intervalsForStatistics = Period.clasz.emptyArray();
    private TimeStep timeStepForIntervalStatistics = IrregularTimeStep.INSTANCE;
    /**
     * Chooses getValues (one result per interval) when true, or getNonCalendarUnitValues (results
     * folded into 7 or 12 slots) when false.
     */
    private boolean intervalStatisticsCalendarUnits = false;
    /**
     * Threshold in display units; it is passed through applyInverseConversions before being
     * compared with stored values.
     */
    private float thresholdValueForIntervalStatistics = Float.NaN;
    private boolean externalTableValidationTimeSeriesInfosReadEnabled = false;
    /**
     * When null, the group selection passed to the warning-level lookups is null as well; it is
     * set only through setSelectedThresholdGroups.
     */
    private @Nullable ThresholdGroupList selectedThresholdGroups = null;

    /**
     * One query object is reused by getSample rather than a new one per call, so its location and
     * time are overwritten on each lookup.
     */
    private final SamplesQuery samplesQuery = new SamplesQuery();

    /**
     * When false, tryCreateInfoWithoutArray can return a flags-only record for a set that has no
     * view period and no forecast period instead of requesting the data.
     */
    private boolean overlayIconsForMissingViewPeriodVisible = true;

    /**
     * These four conversion fields are filled by initConversions for the current header and read
     * by applyReadConversions, applyInverseConversions and convertUnit; until initConversions runs
     * they still hold the previous header's settings.
     */
    private ReadTransformation readTransformation = ReadTransformation.NONE;
    private @Nullable UnitConversion unitConversion = null;
    private boolean localDatum = true;
    private float systemTimeZ = Float.NaN;

    /**
     * History extremes cover values up to systemTime; NaN and Long.MIN_VALUE mean not computed or
     * no usable value.
     */
    private float minHistoryValue = Float.NaN;
    private float maxHistoryValue = Float.NaN;
    private long minHistoryValueTime = Long.MIN_VALUE;
    private long maxHistoryValueTime = Long.MIN_VALUE;

    private float minForecastValue = Float.NaN;
    private float maxForecastValue = Float.NaN;
    private long minForecastValueTime = Long.MIN_VALUE;
    private long maxForecastValueTime = Long.MIN_VALUE;

    /**
     * Warning levels only ever rise within one calculation, so resetHistoryMinMax and
     * resetForecastMinMax must run first to return them to NONE.
     */
    private ThresholdWarningLevel maxHistoryWarningLevel = ThresholdWarningLevel.NONE;
    private ThresholdWarningLevel maxForecastWarningLevel = ThresholdWarningLevel.NONE;

    /**
     * First and last usable (reliable or doubtful) values after read conversions; the try*
     * creators use their times to tell history from forecast.
     */
    private float firstValue = Float.NaN;
    private long firstValueTime = Long.MIN_VALUE;
    private float lastValue = Float.NaN;
    private long lastValueTime = Long.MIN_VALUE;

    /**
     * General statistics filled by calculateGeneralStatistics; each stays NaN unless its own bit
     * is requested and the array is scalar.
     */
    private float sum = Float.NaN;
    private float mean = Float.NaN;
    private float percentile5 = Float.NaN;
    private float percentile95 = Float.NaN;
    private float median = Float.NaN;
    private float standardDeviation = Float.NaN;

    TimeSeriesInfoBuilder(final TimeSeriesBlobs blobs,
                          final ExternalTables externalTables,
                          final long systemTime,
                          final Samples samples,
                          final TimeSeriesViewArrayBuilder arrayBuilder,
                          final RegionConfig regionConfig) {
        this.blobs = blobs;
        this.externalTables = externalTables;
        this.systemTime = systemTime;
        this.samples = samples;
        this.arrayBuilder = arrayBuilder;
        this.timeOfValidityColumn = regionConfig.getFlagSourceColumns().getTimeOfValidityColumn();
        // The resolver is built over the same group list that getExternalTableTimeSeriesInfo adds
        // unresolved groups to, so groups added later are still resolvable through it.
        timeSeriesGroupResolver = new TimeSeriesGroupResolver(blobs.getTimeSeriesGroups());
    }

    public boolean isOverlayIconsForMissingViewPeriodVisible() {
        return overlayIconsForMissingViewPeriodVisible;
    }

    void setOverlayIconsForMissingViewPeriodVisible(final boolean overlayIconsForMissingViewPeriodVisible) {
        this.overlayIconsForMissingViewPeriodVisible = overlayIconsForMissingViewPeriodVisible;
    }

    void setCalculatedStatistics(final long calculatedStatistics) {
        this.calculatedStatistics = calculatedStatistics;
    }

    void setIntervalStatistics(final long[] intervalStatistics,
                               final Period[] intervalsForStatistics,
                               final TimeStep timeStepForIntervalStatistics,
                               final float thresholdValueForIntervalStatistics,
                               final boolean intervalStatisticsCalendarUnits) {
        // The arrays are stored through ObjectUtils.unsafe as given, and all interval calculations
        // read these fields, so all five settings must be applied together before
        // createInfoFromArray.
        this.intervalStatistics = (long[]) ObjectUtils.unsafe(intervalStatistics);
        this.intervalsForStatistics = (Period[]) ObjectUtils.unsafe(intervalsForStatistics);
        this.timeStepForIntervalStatistics = timeStepForIntervalStatistics;
        this.thresholdValueForIntervalStatistics = thresholdValueForIntervalStatistics;
        this.intervalStatisticsCalendarUnits = intervalStatisticsCalendarUnits;
    }

    void setExternalTableValidationTimeSeriesInfosReadEnabled(final boolean externalTableValidationTimeSeriesInfosReadEnabled) {
        this.externalTableValidationTimeSeriesInfosReadEnabled = externalTableValidationTimeSeriesInfosReadEnabled;
    }

    void setSelectedThresholdGroups(final ThresholdGroupList selectedThresholdGroups) {
        this.selectedThresholdGroups = selectedThresholdGroups;
    }

    /**
     * Returns a record when the answer needs no data read, or null when the caller must build the
     * array and call createInfoFromArray; the checks run from cheapest to dearest.
     */
    @Nullable TimeSeriesInfo tryCreateInfoWithoutArray(final FewsTimeSeriesHeader header) throws Exception {
        // With no statistics requested only the visible flag is reported. Any statistic beyond
        // DEFAULT or any interval-statistic bit needs real values, so null is returned before the
        // external table is queried.
        if (calculatedStatistics == 0L)
            return TimeSeriesStatisticsUtils.createFlagsOnlyInfo(header, getVisibleFlag(header));
        else if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0L || BinaryUtils.isAnyBitSet(intervalStatistics, 0, 255))
            return null;
        // External historical scalar or sample sets on the main ensemble member are answered from
        // the external values-and-flags table; every other set gets null here and continues.
        final TimeSeriesInfo info = this.getExternalTableTimeSeriesInfo(header);
        if (info != null)
            return info;

        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // A set with no view period, no complete-forecast read mode and no forecast period has
        // nothing to show; with missing-period overlay icons hidden it gets the fixed bits 0x10002
        // plus the visible flag without reading data.
        if (!overlayIconsForMissingViewPeriodVisible && timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER
            && timeSeriesSet.getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && timeSeriesSet.getRelativeForecastPeriod() == RelativePeriod.NEVER)
            return TimeSeriesStatisticsUtils.createFlagsOnlyInfo(header, 0x10002 | getVisibleFlag(header));
        // A header whose groups are unresolved has no blobs to read, so only the visible flag is
        // reported.
        if (header.getResolvedTimeSeriesGroups() == null)
            return TimeSeriesStatisticsUtils.createFlagsOnlyInfo(header, getVisibleFlag(header));

        return null;
    }

    /**
     * True only when the header's groups carry no modifier and every requested statistic is within
     * FAST; then getFastFlags can stand in for a full array read.
     */
    boolean isFastInfoPossible(final FewsTimeSeriesHeader header) {
        if (TimeSeriesGroup.containsModifier(header.getResolvedTimeSeriesGroups()))
            return false;
        return (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0L;
    }

    /**
     * Produces flag bits from a series count alone: bit 2 when series is positive, and 0x10000
     * when SOMEWHERE_AVAILABLE is requested and either a series exists or a blob is available.
     * Example: series 0 with a blob available gives 0x10000 only.
     */
    int getFastFlags(final TimeSeriesGroup resolvedTimeSeriesGroup,
                     final ModuleInstanceDescriptor moduleInstanceDescriptor,
                     final EnsembleMember ensembleMember,
                     final int series) {
        int flags = 0;

        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) != 0L) {
            // A positive series count short-circuits the blob lookup, so the blob store is queried
            // only when no series was counted.
            if (series > 0 || blobs.isAnyBlobAvailable(resolvedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember))
                flags |= 0x10000;
        }

        if (series > 0)
            flags |= 2;
        return flags;
    }

    /**
     * Builds the record from data already read. The order is fixed: view-period handling, then the
     * interval-statistics path or the default sequence of resets, conversions and calculations,
     * and finally the first record creator that accepts.
     */
    TimeSeriesInfo createInfoFromArray(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                       final FewsTimeSeriesHeader header,
                                       final boolean syncRun) throws Exception {
        boolean someWhereAvailable;
        int firstDataIndex;
        // When deletions outside the view period are ignored the array is kept whole and
        // availability comes from isSomeWhereAvailable, which may consult blobs or the external
        // table.
        if (header.getTimeSeriesSet().forAnyLocation().isIgnoreDeletionsOutsideViewPeriod()) {
            firstDataIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
            someWhereAvailable = isSomeWhereAvailable(header, header.getTimeSeriesSet(), externalTables,
                    isCompletelyMissing(header, array, firstDataIndex));
        } else {
            // Availability is read before remainPeriod trims the array, so values outside the view
            // period still count as available somewhere; swapping these lines would lose them.
            someWhereAvailable = array.containsNonMissingValue();
            array.remainPeriod(header.getViewPeriod());
            // The first usable index is taken after trimming, so it indexes the trimmed array that
            // every later calculation uses.
            firstDataIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
        }

        // check for special interval statistics processing
        if (BinaryUtils.isAnyBitSet(intervalStatistics, 0, 255)) {
            // The interval path needs the same first, last, extreme and warning-level values as
            // the full record, so it repeats the default calculations before wrapping a full
            // record with the interval statistics.
            resetHistoryMinMax();
            resetForecastMinMax();
            initConversions(header);
            calculateFirstValue(array, firstDataIndex);
            calculateLastValue(array, firstDataIndex);
            calculateMaxWarningLevels(array, header);
            calculateMinMaxHistoric(array, firstDataIndex, systemTime);
            calculateMinMaxForecast(array, firstDataIndex, systemTime);
            // getFullTimeSeriesInfo always builds a FullTimeSeriesInfo, so the cast holds.
            final FullTimeSeriesInfo fullTimeSeriesInfo = (FullTimeSeriesInfo) this.getFullTimeSeriesInfo(array, header,
                    this.getFlags(header, array, someWhereAvailable, syncRun));
            final IntervalStatistics stats = this.getIntervalStatistics(array);
            return new IntervalStatisticsTimeSeriesInfo(fullTimeSeriesInfo, stats);
        }

        // Only when default statistics are requested and the series is completely missing is a
        // flags-only record returned before any value is calculated.
        TimeSeriesInfo info = this.tryCreateCompleteMissingInfo(array, header, firstDataIndex, someWhereAvailable, syncRun);
        if (info != null)
            return info;

        // The resets come first because warning levels only rise, and initConversions must precede
        // every calculation because applyReadConversions uses the fields it sets.
        resetHistoryMinMax();
        resetForecastMinMax();
        initConversions(header);
        calculateFirstValue(array, firstDataIndex);
        calculateLastValue(array, firstDataIndex);
        calculateMaxWarningLevels(array, header);
        calculateMinMaxHistoric(array, firstDataIndex, systemTime);
        calculateMinMaxForecast(array, firstDataIndex, systemTime);

        // The flags are computed after the calculations but before the creators, and each creator
        // receives the same value.
        final int flags = this.getFlags(header, array, someWhereAvailable, syncRun);

        // The creators are tried from narrowest to broadest; each returns null when extra
        // statistics are requested, so in that case control reaches getFullTimeSeriesInfo.
        info = this.tryCreateExternalInfos(array, header, flags);
        if (info != null)
            return info;
        info = this.tryCreateSimulatedInfo(array, header, flags);
        if (info != null)
            return info;

        // tryCreateShortTimeSeriesInfo is non-null whenever only default statistics are requested,
        // so getFullTimeSeriesInfo is reached only when more is asked for.
        info = this.tryCreateShortTimeSeriesInfo(header, flags);
        if (info != null)
            return info;

        return this.getFullTimeSeriesInfo(array, header, flags);
    }

    /**
     * Raises maxHistoryWarningLevel and maxForecastWarningLevel season by season; an empty array
     * or a header with no threshold value set leaves both at whatever the resets left.
     */
    private void calculateMaxWarningLevels(final TimeSeriesArray<?> array, final FewsTimeSeriesHeader header) {
        if (array.isEmpty())
            return;
        final ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null)
            return;
        // ALL_YEAR scans the whole array with history ending at systemTime; every other season is
        // evaluated per period it shares with the array, with history and forecast clipped to that
        // period.
        for (final Season season : thresholdValueSet.getSeasons())
            if (season == Season.ALL_YEAR) {// shortcut
                // This index is passed as the firstDataIndex argument of the helpers, which return
                // early when it is -1 because the range has no usable value.
                final int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, 0, array.size());
                final int lastIndex = array.size() - 1;

                calculateMaxWarningLevelHistoric(header, array, firstIndex, season, 0, lastIndex,
                        systemTime);
                calculateMaxWarningLevelForecast(header, array, firstIndex, season, 0, lastIndex,
                        systemTime);
            } else
                for (final Period period : season.getCommonPeriods(array.getPeriod())) {
                    // Example: a season period from June 1 to August 31 with systemTime on July 15
                    // gives history up to July 15 and forecast after July 15. With systemTime
                    // before June 1 the history end falls before the start index, so only the
                    // forecast is evaluated.
                    final long startTime = period.getStartTime();
                    final int startIndex = array.firstIndexAfterOrAtTime(startTime);
                    if (startIndex != -1) {
                        final long endTime = period.getEndTime();
                        final int endIndex = array.lastIndexBeforeOrAtTime(endTime);
                        // A period whose samples all lie outside it, or that has no sample at or
                        // before its end, is skipped.
                        if (endIndex == -1 || endIndex < startIndex)
                            continue;

                        // The count is inclusive: startIndex 4 and endIndex 9 search 6 values.
                        final int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(array, startIndex, endIndex - startIndex + 1);
                        calculateMaxWarningLevelHistoric(header, array, firstIndex, season, startIndex, endIndex,
                                Math.min(systemTime, endTime));
                        calculateMaxWarningLevelForecast(header, array, firstIndex, season, startIndex, endIndex,
                                Math.max(systemTime, startTime));
                    }
                }
    }

    /**
     * Returns the history extremes to their not-computed values; callers run it before the
     * calculations because the warning level is only ever raised.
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
     * Captures the read transformation, datum choice, location elevation and display-unit
     * conversion of this header for the value conversions that follow.
     */
    private void initConversions(final FewsTimeSeriesHeader header) {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        readTransformation = timeSeriesSet.getReadTransformation();
        localDatum = header.isLocalDatum();
        final Location fromLocation = header.getLocation();
        // A none location yields elevation 0; otherwise the elevation is taken from the location's
        // geo point at time Long.MAX_VALUE.
        systemTimeZ = fromLocation.isNone() ? 0 : (float) fromLocation.getGeoPoint(Long.MAX_VALUE).getZ();

        // Cleared first so a previous header's unit conversion never carries over when this header
        // does not use display units or is a rating curve.
        unitConversion = null;
        if (!header.isDisplayUnitUsed())
            return;

        // get unit conversion to user display units
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)
            return;
        unitConversion = timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion();
    }

    /**
     * Combines the array's containing flags within the validation view period with availability,
     * visible and sync-run bits.
     */
    private int getFlags(final FewsTimeSeriesHeader header,
                         final TimeSeriesArray<?> array,
                         final boolean someWhereAvailable,
                         final boolean syncRun) {
        // NEVER is widened to ANY_TIME, so a set without a validation period inspects the whole
        // array rather than nothing.
        RelativePeriod relativePeriod = header.getTimeSeriesSet().getValidationViewPeriod();
        if (relativePeriod == RelativePeriod.NEVER)
            relativePeriod = RelativePeriod.ANY_TIME;
        final int flags = array.getContainingFlags(relativePeriod.getStartTime(systemTime), relativePeriod.getEndTime(systemTime),
                header.getTimeSeriesSet().getIgnoreDoubtfulAndUnreliableFlagSourceColumn().getStorageKey());
        // The array's containing flags must not already hold 0x10000 or 0x40000, because this
        // method adds those two bits itself.
        assert (flags & 0x10000) == 0;
        assert (flags & 0x40000) == 0;
        // 0x40000 is added whenever bit 2 is absent from the containing flags. Example: containing
        // flags 2 with someWhereAvailable true give 0x10002 plus the visible and sync-run bits.
        return flags |
               (someWhereAvailable ? 0x10000 : 0) |
               (((flags & 2) == 0) ? 0x40000 : 0) |
               getVisibleFlag(header) | (syncRun ? 0x100000 : 0);
    }

    /**
     * Raises maxHistoryWarningLevel from the usable values between firstIndex and the last index
     * at or before endHistoryTime, but only inside the range ending at lastIndex.
     */
    private void calculateMaxWarningLevelHistoric(final FewsTimeSeriesHeader header,
                                                  final TimeSeriesArray<?> array,
                                                  final int firstDataIndex,
                                                  final Season season,
                                                  final int firstIndex,
                                                  final int lastIndex,
                                                  final long endHistoryTime) {
        if (firstDataIndex == -1)
            return;
        final int startHistoryIndex = firstIndex;
        // An end index outside the range, or before its start, means no history inside this range,
        // so nothing is raised.
        final int endHistoryIndex = array.lastIndexBeforeOrAtTime(endHistoryTime);
        if (endHistoryIndex == -1 || endHistoryIndex > lastIndex || endHistoryIndex < startHistoryIndex)
            return;
        // The result packs two indices: the high 32 bits hold the minimum index and the low 32
        // bits the maximum index. Example: minimum at 3 and maximum at 7 unpack as 3 and 7, and
        // -1L unpacks as -1 for both.
        final long historyMinMaxIndex = getMinMaxIndex(array, startHistoryIndex, endHistoryIndex - startHistoryIndex + 1);
        final int historyMinIndex = (int) (historyMinMaxIndex >>> 32);
        // With threshold icons based on the last non-missing value, the value compared against
        // thresholds as the maximum is the last usable value at or before the history end rather
        // than the largest.
        final int historyMaxIndex =
                //check missings AND flags when icons for threshold only when actual value present
                header.getTimeSeriesSet().forAnyLocation().isThresholdIconsBasedOnLastNonMissingValue()
                    ? array.lastIndexOfReliableOrDoubtful(endHistoryIndex)
                    : (int) historyMinMaxIndex;
        // Conversions are applied before threshold comparison, so thresholds are compared against
        // converted values.
        final float minValue = (historyMinIndex == -1) ? Float.NaN : applyReadConversions(array.getMinFloatValue(historyMinIndex));
        final float maxValue = (historyMaxIndex == -1) ? Float.NaN : applyReadConversions(array.getMaxFloatValue(historyMaxIndex));
        final ThresholdWarningLevel warningLevel = getMaxWarningLevel(header, minValue, maxValue, season);
        if (warningLevel.getSeverity() > maxHistoryWarningLevel.getSeverity())
            maxHistoryWarningLevel = warningLevel;
    }

    /**
     * Raises maxForecastWarningLevel from the usable values after startForecastTime up to
     * lastIndex, ignoring ranges where the forecast start falls outside [firstIndex, lastIndex].
     */
    private void calculateMaxWarningLevelForecast(final FewsTimeSeriesHeader header,
                                                  final TimeSeriesArray<?> array,
                                                  final int firstDataIndex,
                                                  final Season season,
                                                  final int firstIndex,
                                                  final int lastIndex,
                                                  final long startForecastTime) {
        if (firstDataIndex == -1)
            return;

        // forecast period
        final int startForecastIndex = array.firstIndexAfterTime(startForecastTime);
        if (startForecastIndex == -1 || startForecastIndex < firstIndex || startForecastIndex > lastIndex)
            return;
        // The forecast always runs to the end of the range. Example: startForecastIndex 8 and
        // lastIndex 11 give forecastCount 4.
        final int endForecastIndex = lastIndex;
        final int forecastCount = endForecastIndex - startForecastIndex + 1;
        if (forecastCount < 1)
            return;
        final long forecastMinMaxIndex = getMinMaxIndex(array, startForecastIndex, forecastCount);
        final int forecastMinIndex = (int) (forecastMinMaxIndex >>> 32);
        final int forecastMaxIndex = (int) forecastMinMaxIndex;
        final float minValue = (forecastMinIndex == -1) ? Float.NaN : applyReadConversions(array.getMinFloatValue(forecastMinIndex));
        final float maxValue = (forecastMaxIndex == -1) ? Float.NaN : applyReadConversions(array.getMaxFloatValue(forecastMaxIndex));
        final ThresholdWarningLevel warningLevel = getMaxWarningLevel(header, minValue, maxValue, season);
        if (warningLevel.getSeverity() > maxForecastWarningLevel.getSeverity())
            maxForecastWarningLevel = warningLevel;
    }

    /**
     * Fills the history extremes and their times from index 0 up to the last sample at or before
     * endHistoryTime; the extremes are values after read conversions.
     */
    private void calculateMinMaxHistoric(final TimeSeriesArray<?> array,
                                         final int firstDataIndex,
                                         final long endHistoryTime) {
        // A firstDataIndex of -1 means no usable value anywhere, so the search is skipped and the
        // fields become NaN and Long.MIN_VALUE.
        final int walkContext = firstDataIndex == -1 ? -1 : array.lastIndexBeforeOrAtTime(endHistoryTime);
        // The count is walkContext + 1 because the end index is inclusive; a walkContext of -1
        // becomes start -1, which getMinMaxIndex answers with -1L.
        final long minMaxIndices = getMinMaxIndex(array, walkContext == -1 ? -1 : 0, walkContext + 1);
        final int minIndex = (int) (minMaxIndices >>> 32);
        final int maxIndex = (int) minMaxIndices;

        minHistoryValue = (minIndex == -1) ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex));
        maxHistoryValue = (maxIndex == -1) ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex));
        minHistoryValueTime = (minIndex == -1) ? Long.MIN_VALUE : array.getTime(minIndex);
        maxHistoryValueTime = (maxIndex == -1) ? Long.MIN_VALUE : array.getTime(maxIndex);
    }

    /**
     * Fills the forecast extremes and their times from the first sample after startForecastTime to
     * the end of the array.
     */
    private void calculateMinMaxForecast(final TimeSeriesArray<?> array,
                                         final int firstDataIndex,
                                         final long startForecastTime) {
        final int walkContext = firstDataIndex == -1 ? -1 : array.firstIndexAfterTime(startForecastTime);
        // When walkContext is -1 the count argument is meaningless, but getMinMaxIndex returns -1L
        // for a start of -1 before reading it.
        final long minMaxIndices = getMinMaxIndex(array, walkContext, array.size() - walkContext);
        final int minIndex = (int) (minMaxIndices >>> 32);
        final int maxIndex = (int) minMaxIndices;

        minForecastValue = (minIndex == -1) ? Float.NaN : applyReadConversions(array.getMinFloatValue(minIndex));
        maxForecastValue = (maxIndex == -1) ? Float.NaN : applyReadConversions(array.getMaxFloatValue(maxIndex));
        minForecastValueTime = (minIndex == -1) ? Long.MIN_VALUE : array.getTime(minIndex);
        maxForecastValueTime = (maxIndex == -1) ? Long.MIN_VALUE : array.getTime(maxIndex);
    }

    private void calculateFirstValue(final TimeSeriesArray<?> array,
                                     final int firstDataIndex) {
        if (firstDataIndex == -1) {
            firstValue = Float.NaN;
            firstValueTime = Long.MIN_VALUE;
        } else {
            // The value at the first usable index is read through getMaxFloatValue and converted
            // like every other reported value.
            firstValue = applyReadConversions(array.getMaxFloatValue(firstDataIndex));
            firstValueTime = array.getTime(firstDataIndex);
        }
    }

    /**
     * The last value is computed only when the helper below finds an index; otherwise the fields
     * read NaN and Long.MIN_VALUE.
     */
    private void calculateLastValue(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                    final int firstDataIndex) {
        final int lastIndex = getLastValueIndex(array, firstDataIndex);
        if (lastIndex == -1) {
            lastValue = Float.NaN;
            lastValueTime = Long.MIN_VALUE;
        } else {
            lastValue = applyReadConversions(array.getMaxFloatValue(lastIndex));
            lastValueTime = array.getTime(lastIndex);
        }
    }

    private int getLastValueIndex(final TimeSeriesArray<FewsTimeSeriesHeader> array, final int firstDataIndex) {
        if (firstDataIndex == -1)
            return -1;
        // The last value is needed either when LAST_VALUE is requested or when threshold icons
        // follow the last non-missing value; without either the scan is skipped.
        if ((calculatedStatistics & TimeSeriesInfoStatistics.LAST_VALUE) == 0 && !array.getHeader().getTimeSeriesSet().forAnyLocation().isThresholdIconsBasedOnLastNonMissingValue())
            return -1;
        return TimeSeriesUtils.indexOfLastReliableOfDoubtful(array, 0, array.size());
    }

    /**
     * Returns the time up to which the time-of-validity flag source is set, or Long.MIN_VALUE when
     * the column is none, the statistic is not requested or the array is empty.
     */
    private long getTimeOfValidity(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
        if (timeOfValidityColumn.isNone())
            return Long.MIN_VALUE;
        if ((calculatedStatistics & TimeSeriesInfoStatistics.TIME_OF_VALIDITY) == 0)
            return Long.MIN_VALUE;
        if (array.isEmpty())
            return Long.MIN_VALUE;
        // Finds the first sample whose time-of-validity flag source is NONE. Example: flag sources
        // set, set, NONE, set give index 2, so the time of index 1 is reported.
        final int endIndex = array.indexOfFlagSource(timeOfValidityColumn.getStorageKey(), FlagSource.Bytes.NONE);
        // -1 means every sample has the flag source set, so the end time is reported. Index 0
        // reports Long.MIN_VALUE if no sample differs from NONE, and otherwise the start time.
        if (endIndex == -1)
            return TimeSeriesStatisticsUtils.checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getEndTime());
        else if (endIndex > 0)
            return TimeSeriesStatisticsUtils.checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getTime(endIndex - 1));
        else if (array.indexOfFlagSourceNotEquals(timeOfValidityColumn.getStorageKey(), FlagSource.Bytes.NONE) == -1)
            return Long.MIN_VALUE;
        else
            return TimeSeriesStatisticsUtils.checkTimeWithinIrregularTimeStepStoredViewPeriod(array, array.getStartTime());
    }

    /**
     * A sample record is looked up only for single-value arrays of a sample value type; other
     * cases and a failed lookup give Sample.NONE.
     */
    private Sample getSample(final FewsTimeSeriesHeader header,
                             final TimeSeriesArray<?> array,
                             final TimeSeriesSet timeSeriesSet) {
        if (array.size() != 1)
            return Sample.NONE;
        else if (timeSeriesSet.getValueType() != TimeSeriesValueType.SAMPLE)
            return Sample.NONE;
        else {
            samplesQuery.setLocation(header.getLocation());
            samplesQuery.setTime(array.getStartTime());
            final Sample sample = samples.get(samplesQuery);
            return sample == null ? Sample.NONE : sample;
        }
    }

    /**
     * Each of the 21 period statistics is built only when its bit is requested and is NONE
     * otherwise; the arguments are positional and must keep the order that
     * AllPeriodStatistics.createFor expects.
     */
    private AllPeriodStatistics getAllPeriodStatistics(final TimeSeriesArray<?> array) {
        return AllPeriodStatistics.createFor(
                (calculatedStatistics & TimeSeriesInfoStatistics.MISSING_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForMissings(array),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_RELIABLE_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.ORIGINAL_RELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_RELIABLE_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.CORRECTED_RELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_RELIABLE_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.COMPLETED_RELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_DOUBTFUL_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.ORIGINAL_DOUBTFUL),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_DOUBTFUL_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.CORRECTED_DOUBTFUL),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_DOUBTFUL_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.COMPLETED_DOUBTFUL),
                (calculatedStatistics & TimeSeriesInfoStatistics.ORIGINAL_UNRELIABLE_NON_MISSING_PERIODS) == 0L ? PeriodStatistics.NONE :
                        PeriodStatistics.createForFlag(array, Flag.Bytes.ORIGINAL_UNRELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.CORRECTED_UNRELIABLE_NON_MISSING_PERIODS) == 0L
                        ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, Flag.Bytes.CORRECTED_UNRELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.COMPLETED_UNRELIABLE_NON_MISSING_PERIODS) == 0L
                        ? PeriodStatistics.NONE : PeriodStatistics.createForFlag(array, Flag.Bytes.COMPLETED_UNRELIABLE),
                (calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MIN_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.SOFT_MIN),
                (calculatedStatistics & TimeSeriesInfoStatistics.SOFT_MAX_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.SOFT_MAX),
                (calculatedStatistics & TimeSeriesInfoStatistics.HARD_MIN_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.HARD_MIN),
                (calculatedStatistics & TimeSeriesInfoStatistics.HARD_MAX_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.HARD_MAX),
                (calculatedStatistics & TimeSeriesInfoStatistics.SAME_READING_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.SAME_READING),
                (calculatedStatistics & TimeSeriesInfoStatistics.RATE_OF_CHANGE_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.RATE_OF_RISE,
                        FlagSource.Bytes.RATE_OF_FALL),
                (calculatedStatistics & TimeSeriesInfoStatistics.TEMPORARY_SHIFT_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.TEMPORARY_SHIFT),
                (calculatedStatistics & TimeSeriesInfoStatistics.OSCILLATION_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.OSCILLATION),
                (calculatedStatistics & TimeSeriesInfoStatistics.SERIES_COMPARISON_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.SERIES_COMPARISON),
                (calculatedStatistics & TimeSeriesInfoStatistics.FLAG_COMPARISON_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.FLAGS_COMPARISON),
                (calculatedStatistics & TimeSeriesInfoStatistics.SPATIAL_HOMOGENEITY_PERIODS) == 0L ?
                        PeriodStatistics.NONE : PeriodStatistics.createForFlagSource(array, FlagSource.Bytes.SPATIAL_HOMOGENEITY)
        );
    }

    /**
     * Chooses calendar or non-calendar values, then wraps them with the bit set and intervals into
     * the interval-statistics result.
     */
    private IntervalStatistics getIntervalStatistics(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
        final float[] values = intervalStatisticsCalendarUnits
                ? getValues(array, thresholdValueForIntervalStatistics)
                : getNonCalendarUnitValues(array, thresholdValueForIntervalStatistics);
        return IntervalStatistics.createFor(intervalStatistics, intervalsForStatistics, values);
    }

    /**
     * One result slot per interval; the first requested bit in this fixed order wins, so when
     * several bits are set only the first is computed.
     */
    private float[] getValues(final TimeSeriesArray<FewsTimeSeriesHeader> array, final float thresholdValue) {
        float[] values = Clasz.floats.newArray(intervalsForStatistics.length);
        // Each branch hands the whole array to TimeSeriesStatisticsUtils or to a local helper that
        // fills values and returns it.
        if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES)) {
            return TimeSeriesStatisticsUtils.getNumberOfValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE)) {
            return TimeSeriesStatisticsUtils.getPercentageAvailableValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE)) {
            return TimeSeriesStatisticsUtils.getPercentageReliableValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE)) {
            return TimeSeriesStatisticsUtils.getPercentageUnreliableValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL)) {
            return TimeSeriesStatisticsUtils.getPercentageDoubtfulValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.SOFT_MIN);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.HARD_MIN);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.SOFT_MAX);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.HARD_MAX);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.SAME_READING);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE)) {
            return TimeSeriesStatisticsUtils.getPercentageRateOfChange(array, values, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION)) {
            return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, FlagSource.Bytes.OSCILLATION);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING)) {
            return TimeSeriesStatisticsUtils.getNumberOfPeriodsSameReading(array, values, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MINIMUM)) {
            return getMinValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MAXIMUM)) {
            return getMaxValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MEAN)) {
            return getMeanValues(array, intervalsForStatistics, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD)) {
            return getPercentageValues(array, intervalsForStatistics, thresholdValue, true, values);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD)) {
            return getPercentageValues(array, intervalsForStatistics, thresholdValue, false, values);
        } else {
            // When no named bit is set, the lowest custom bit between 100 and 254 is used as a
            // flag-source byte; the cast wraps values above 127, so bit 200 becomes byte -56.
            final int customFlagsBit = getFirstCustomFlagsBitSet();
            if (customFlagsBit != Integer.MIN_VALUE)
                return TimeSeriesStatisticsUtils.getPercentageFlagSource(array, intervalsForStatistics, values, (byte) customFlagsBit);
        }
        // With no recognised bit the result is an empty array rather than the sized one allocated
        // above.
        return Clasz.floats.emptyArray();
    }

    /**
     * Scans only bits 100 to 254; Integer.MIN_VALUE means none is set, a value no bit index can
     * take.
     */
    private int getFirstCustomFlagsBitSet() {
        for (int i = 100; i < 255; i++)
            if (BinaryUtils.isBitSet(intervalStatistics, i))
                return i;
        return Integer.MIN_VALUE;
    }

    /**
     * Folds the intervals into 7 slots for a daily time step or 12 otherwise; slot i aggregates
     * intervals i, i + 7, i + 14 and so on (or i + 12 steps), and its output position comes from
     * the interval's start index.
     */
    private float[] getNonCalendarUnitValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                             final float thresholdValue) {
        // Example: 21 daily intervals give 7 slots, and the slot for interval 0 also collects
        // intervals 7 and 14.
        final int numberOfDays = timeStepForIntervalStatistics == SimpleEquidistantTimeStep.DAY ? 7 : 12;
        final float[] values = Clasz.floats.newArray(numberOfDays);
        if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES)) {
            return TimeSeriesStatisticsUtils.getNonCalendarNumberOfValues(array, values, numberOfDays,
                    timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE)) {
            // The helpers receive one of the static adapters below as a method reference, which
            // decides whether missings, flags, flag sources or thresholds are counted.
            return TimeSeriesStatisticsUtils.getNonCalendarInvertedPercentageValues(
                    TimeSeriesInfoBuilder::getMissingStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValue);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE)) {
            return TimeSeriesStatisticsUtils.getNonCalendarReliablePercentageValues(
                    TimeSeriesInfoBuilder::getFlagStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE)) {
            return TimeSeriesStatisticsUtils.getNonCalendarUnreliablePercentageValues(
                    TimeSeriesInfoBuilder::getFlagStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL)) {
            return TimeSeriesStatisticsUtils.getNonCalendarDoubtfulPercentageValues(
                    TimeSeriesInfoBuilder::getFlagStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.SOFT_MIN);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.HARD_MIN);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.SOFT_MAX);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.HARD_MAX);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.SAME_READING);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION)) {
            return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, FlagSource.Bytes.OSCILLATION);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE)) {
            return getNonCalendarPercentageRateOfChange(array, numberOfDays, values, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING)) {
            return TimeSeriesStatisticsUtils.getNonCalendarNumberOfSameReadingPeriods(array, values,
                    numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MINIMUM)) {
            return getMinValues(array, numberOfDays, values, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MAXIMUM)) {
            return getMaxValues(array, numberOfDays, values, timeStepForIntervalStatistics, intervalsForStatistics);
        } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.MEAN)) {
            return getMeanValues(array, numberOfDays, values, timeStepForIntervalStatistics, intervalsForStatistics);
        } else {
            // The threshold is converted to storage units once here, and it is only used by the
            // two threshold branches below.
            final float thresholdValueInternal = applyInverseConversions(thresholdValue);
            if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD)) {
                return TimeSeriesStatisticsUtils.getNonCalendarPercentageValues(
                        TimeSeriesInfoBuilder::getThresholdStatistics,
                        array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValueInternal, true);
            } else if (BinaryUtils.isBitSet(intervalStatistics, TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD)) {
                return TimeSeriesStatisticsUtils.getNonCalendarPercentageValues(
                        TimeSeriesInfoBuilder::getThresholdStatistics,
                        array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, thresholdValueInternal, false);
            } else {
                final int customFlagsBit = getFirstCustomFlagsBitSet();
                if (customFlagsBit != Integer.MIN_VALUE)
                    return TimeSeriesStatisticsUtils.getNonCalendarPercentageFlagSource(TimeSeriesInfoBuilder::getFlagSourceStatistics,
                            array, values, numberOfDays, timeStepForIntervalStatistics, intervalsForStatistics, (byte) customFlagsBit);
            }
        }
        return Clasz.floats.emptyArray();
    }

    /**
     * Adds the rise and fall percentages per slot; slots whose interval is absent or outside the
     * array's visibility period, or whose rise percentage is -1, are left unwritten.
     */
    private float[] getNonCalendarPercentageRateOfChange(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                                         final int numberOfDays,
                                                         final float[] values,
                                                         final Period[] periods) {
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < numberOfDays; i++) {
            if (periods.length <= i || !periods[i].isAnyTimeCommon(arrayPeriod))
                continue;
            final int index = TimeSeriesStatisticsUtils.getPeriodStartIndex(timeStepForIntervalStatistics, periods[i]);
            // Float.MIN_VALUE and false fill the threshold parameters of the shared signature;
            // getFlagSourceStatistics ignores both.
            final int risingPercentage = TimeSeriesStatisticsUtils.getPercentage(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, Float.MIN_VALUE, false, FlagSource.Bytes.RATE_OF_RISE, periods, numberOfDays, i);

            if (risingPercentage == -1)
                continue;

            final int fallingPercentage = TimeSeriesStatisticsUtils.getPercentage(
                    TimeSeriesInfoBuilder::getFlagSourceStatistics,
                    array, Float.MIN_VALUE, false, FlagSource.Bytes.RATE_OF_FALL, periods, numberOfDays, i);
            // Example: 10 percent rising and 5 percent falling store 15 in the slot.
            values[index] = risingPercentage + fallingPercentage;
        }
        return values;
    }

    /**
     * The four adapters share one signature so any of them can be passed where
     * TimeSeriesStatisticsUtils expects a period-statistics function; each ignores the parameters
     * it does not need.
     */
    static PeriodStatistics getMissingStatistics(final TimeSeriesArray<?> array, final float thresholdValue, final boolean above, final byte flagSource) {
        return PeriodStatistics.createForMissings(array);
    }

    static PeriodStatistics getFlagStatistics(final TimeSeriesArray<?> array, final float thresholdValue, final boolean above, final byte flag) {
        return PeriodStatistics.createForFlag(array, flag);
    }

    static PeriodStatistics getFlagSourceStatistics(final TimeSeriesArray<?> array, final float thresholdValue, final boolean above, final byte flagSource) {
        return PeriodStatistics.createForFlagSource(array, flagSource);
    }

    static PeriodStatistics getThresholdStatistics(final TimeSeriesArray<?> array, final float thresholdValue, final boolean above, final byte flagSource) {
        return PeriodStatistics.createForThresholdValue(array, thresholdValue, above);
    }

    /**
     * Takes the largest usable value across the intervals grouped into each slot; NaN sub-results
     * never pass the less-than test, and a slot with no value at all reads NaN.
     */
    private float[] getMaxValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                 final int numberOfDays,
                                 final float[] values,
                                 final TimeStep timeStepForIntervalStatistics,
                                 Period[] intervalsForStatistics) {
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < numberOfDays; i++) {
            if (intervalsForStatistics.length <= i)
                continue;
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final int index = TimeSeriesStatisticsUtils.getPeriodStartIndex(timeStepForIntervalStatistics, period);
            float maxValue = Float.NEGATIVE_INFINITY;
            // Walks intervals i, i + numberOfDays and onward, so with 7 slots slot 2 reads
            // intervals 2, 9, 16 and so on.
            for (int j = i; j < intervalsForStatistics.length; j += numberOfDays) {
                final float value = array.subArray(intervalsForStatistics[j]).getMaxReliableOrDoubtful();
                if (maxValue < value)
                    maxValue = value;
            }
            values[index] = maxValue == Float.NEGATIVE_INFINITY ? Float.NaN : applyReadConversions(maxValue);
        }
        return values;
    }

    private float[] getMinValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                 final int numberOfDays,
                                 final float[] values,
                                 final TimeStep timeStepForIntervalStatistics,
                                 Period[] intervalsForStatistics) {
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < numberOfDays; i++) {
            if (intervalsForStatistics.length <= i)
                continue;
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final int index = TimeSeriesStatisticsUtils.getPeriodStartIndex(timeStepForIntervalStatistics, period);
            // Float.MAX_VALUE starts the search and, when it survives, is reported as NaN.
            float minValue = Float.MAX_VALUE;
            for (int j = i; j < intervalsForStatistics.length; j += numberOfDays) {
                final float value = array.subArray(intervalsForStatistics[j]).getMinReliableOrDoubtful();
                if (minValue > value)
                    minValue = value;
            }
            values[index] = minValue == Float.MAX_VALUE ? Float.NaN : applyReadConversions(minValue);
        }
        return values;
    }

    /**
     * Averages the per-interval means instead of all values. Example: interval means 2 (one value)
     * and 4 (three values) give 3, not 3.5; NaN means are excluded from both the sum and the
     * count.
     */
    private float[] getMeanValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                  final int numberOfDays,
                                  final float[] values,
                                  final TimeStep timeStepForIntervalStatistics,
                                  Period[] intervalsForStatistics) {
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < numberOfDays; i++) {
            if (intervalsForStatistics.length <= i)
                continue;
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final int index = TimeSeriesStatisticsUtils.getPeriodStartIndex(timeStepForIntervalStatistics, period);
            float meanValue = 0f;
            int count = 0;
            for (int j = i; j < intervalsForStatistics.length; j += numberOfDays) {
                final TimeSeriesArray subArray = array.subArray(intervalsForStatistics[j]);
                final float mean = subArray.getMeanFloatValue(0, subArray.size());
                if (!Float.isNaN(mean)) {
                    meanValue += mean;
                    count++;
                }
            }
            // The conversion is applied to the averaged raw mean, after averaging.
            values[index] = count == 0 ? Float.NaN : applyReadConversions(meanValue / count);
        }
        return values;
    }

    /**
     * Calendar variant with one result per interval; slots start as NaN, so intervals outside the
     * array's visibility period or without samples stay NaN.
     */
    private float[] getMaxValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                 final Period[] intervalsForStatistics,
                                 final float[] values) {
        // The fill matters because skipped intervals are never written below.
        Arrays.fill(values, Float.NaN);
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < intervalsForStatistics.length; i++) {
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final TimeSeriesArray<FewsTimeSeriesHeader> subArray = array.subArray(period);
            if (subArray.isEmpty())
                continue;
            values[i] = applyReadConversions(subArray.getMaxReliableOrDoubtful());
        }
        return values;
    }

    /**
     * Same as the calendar maximum but with the smallest usable value per interval.
     */
    private float[] getMinValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                 final Period[] intervalsForStatistics,
                                 final float[] values) {
        Arrays.fill(values, Float.NaN);
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < intervalsForStatistics.length; i++) {
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final TimeSeriesArray<FewsTimeSeriesHeader> subArray = array.subArray(period);
            if (subArray.isEmpty())
                continue;
            values[i] = applyReadConversions(subArray.getMinReliableOrDoubtful());
        }
        return values;
    }

    /**
     * Calendar mean per interval; intervals that are skipped stay NaN from the initial fill.
     */
    private float[] getMeanValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                  final Period[] intervalsForStatistics,
                                  final float[] values) {
        Arrays.fill(values, Float.NaN);
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < intervalsForStatistics.length; i++) {
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final TimeSeriesArray<FewsTimeSeriesHeader> subArray = array.subArray(period);
            if (subArray.isEmpty())
                continue;
            values[i] = applyReadConversions(subArray.getMeanFloatValue(0, subArray.size()));
        }
        return values;
    }

    /**
     * Stores the percentage of samples above or below the threshold per interval; empty intervals
     * get NaN, while intervals outside the array's visibility period are left unwritten.
     */
    private float[] getPercentageValues(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                        final Period[] intervalsForStatistics,
                                        final float thresholdValue,
                                        final boolean aboveThreshold,
                                        final float[] values) {
        final Period arrayPeriod = TimeSeriesStatisticsUtils.getVisibilityPeriodForArray(array);
        for (int i = 0; i < intervalsForStatistics.length; i++) {
            final Period period = intervalsForStatistics[i];
            if (!period.isAnyTimeCommon(arrayPeriod))
                continue;
            final TimeSeriesArray<FewsTimeSeriesHeader> subArray = array.subArray(period);
            // The threshold is converted to storage units inside the loop, once per non-empty
            // interval, before it is compared.
            if (subArray.isEmpty())
                values[i] = Float.NaN;
            else
                values[i] = TimeSeriesStatisticsUtils.getPercentage(
                        PeriodStatistics.createForThresholdValue(subArray, applyInverseConversions(thresholdValue), aboveThreshold),
                        subArray.size());
        }
        return values;
    }

    /**
     * Computes sum, mean, standard deviation, median and percentiles from scalar values with
     * unreliable values skipped; any other array type, or no GENERAL bit, resets all six to NaN.
     */
    private void calculateGeneralStatistics(final TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // The array-level read conversions run first, so these statistics come from converted
        // values rather than from applyReadConversions applied per value.
        if (array.getType() == TimeSeriesArray.Type.SCALAR && (calculatedStatistics & TimeSeriesInfoStatistics.GENERAL) != 0) {
            TimeSeriesViewUtils.applyReadConversions(array);
            float[] floats = floatBuffer;
            if (floats.length < array.size())
                floats = floatBuffer = new float[array.size()];// We do not need extra later
            // Only the first floatCount entries are valid; the rest of the buffer may hold values
            // from an earlier, longer array.
            final int floatCount = array.readScalarValuesSkipUnreliables(floats);
            this.sum = (calculatedStatistics & TimeSeriesInfoStatistics.SUM) == 0 ? Float.NaN : FloatArrayUtils.sum(floats, 0, floatCount);
            this.mean = (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? Float.NaN : FloatArrayUtils.mean(floats, 0, floatCount);
            // The standard deviation is computed around the mean of the same values.
            this.standardDeviation = (calculatedStatistics & TimeSeriesInfoStatistics.STANDARD_DEVIATION) == 0 ?
                    Float.NaN : FloatArrayUtils.stdev(floats, 0, floatCount,
                    (calculatedStatistics & TimeSeriesInfoStatistics.MEAN) == 0 ? FloatArrayUtils.mean(floats, 0, floatCount) : this.mean);
            this.median = (calculatedStatistics & TimeSeriesInfoStatistics.MEDIAN) == 0 ? Float.NaN : FloatArrayUtils.median(floats, 0, floatCount);
            // The sort runs after sum, mean and median and only when a percentile is wanted; both
            // percentiles then read the sorted prefix.
            if ((calculatedStatistics & (TimeSeriesInfoStatistics.PERCENTILE_5 | TimeSeriesInfoStatistics.PERCENTILE_95)) != 0)
                Arrays.sort(floats, 0, floatCount);
            this.percentile5 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_5) == 0 ? Float.NaN : FloatArrayUtils.percentile(floats, 0, floatCount, 5);
            this.percentile95 = (calculatedStatistics & TimeSeriesInfoStatistics.PERCENTILE_95) == 0 ? Float.NaN : FloatArrayUtils.percentile(floats, 0, floatCount, 95);
        } else {
            this.sum = Float.NaN;
            this.mean = Float.NaN;
            this.standardDeviation = Float.NaN;
            this.median = Float.NaN;
            this.percentile5 = Float.NaN;
            this.percentile95 = Float.NaN;
        }
    }

    /**
     * Returns NONE when MAX_WARNING_LEVEL is not requested or when the minimum is NaN, which is
     * how the callers mark a range without usable values.
     */
    private ThresholdWarningLevel getMaxWarningLevel(final FewsTimeSeriesHeader header,
                                                     final float minValue,
                                                     final float maxValue,
                                                     final Season season) {
        boolean maxWarningLevelEnabled = ((calculatedStatistics & TimeSeriesInfoStatistics.MAX_WARNING_LEVEL) != 0L);
        return !maxWarningLevelEnabled ? ThresholdWarningLevel.NONE :
                (Float.isNaN(minValue) ? ThresholdWarningLevel.NONE :
                        TimeSeriesViewUtils.getWarningLevel(header, minValue, maxValue, selectedThresholdGroups, season));
    }

    /**
     * Returns true without looking further when the statistic is not requested or the series has
     * data; only a completely missing series is checked against blobs or the external table.
     */
    private boolean isSomeWhereAvailable(final FewsTimeSeriesHeader header,
                                         final TimeSeriesSet timeSeriesSet,
                                         final ExternalTables externalTables,
                                         final boolean completelyMissing) throws Exception {
        if ((calculatedStatistics & TimeSeriesInfoStatistics.SOMEWHERE_AVAILABLE) == 0L)
            return true;
        if (!completelyMissing)
            return true;
        // Blobs decide unless a usable external values-and-flags table exists and the set is
        // external historical scalar or sample; an unresolved group then means nothing is
        // available.
        if (externalTables.isNone() || externalTables.isMirror() || externalTables.getTimeSeriesValuesAndFlagsTable() == null ||
            !timeSeriesSet.isExternalHistoricalScalarOrSample()) {
            final TimeSeriesGroup resolvedTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
            if (resolvedTimeSeriesGroups == null)
                return false;
            return this.blobs.isAnyBlobAvailable(
                    resolvedTimeSeriesGroups,
                    header.getModuleInstanceDescriptor(),
                    header.getEnsembleMember());
        } else
            return externalTables.getTimeSeriesValuesAndFlagsTable().isSomewhereAvailable(header);
    }

    /**
     * Returns false whenever CONTAINS_MISSING is not requested, so tryCreateCompleteMissingInfo
     * and isSomeWhereAvailable treat the series as having data.
     */
    private boolean isCompletelyMissing(final FewsTimeSeriesHeader timeSeriesHeader,
                                        final TimeSeriesArray<?> array,
                                        final int firstDataIndex) {
        // Unresolved groups or no overlap with the view period count as completely missing before
        // any value is inspected.
        if ((this.calculatedStatistics & TimeSeriesInfoStatistics.CONTAINS_MISSING) == 0)
            return false;
        if (timeSeriesHeader.getResolvedTimeSeriesGroups() == null)
            return true;
        if (!array.isAnyTimeCommon(timeSeriesHeader.getViewPeriod()))
            return true;
        return firstDataIndex == -1 && !array.containsNonMissingValue();
    }

    /**
     * Returns packed minimum and maximum indices, or -1L when the start is -1, neither MIN_VALUE
     * nor MAX_VALUE is requested, or the array is a rating curve or text.
     */
    private long getMinMaxIndex(final TimeSeriesArray<?> array,
                                final int startIndex,
                                final int count) {
        if (startIndex == -1)
            return -1L;
        final boolean minMaxStatistics = (calculatedStatistics & (TimeSeriesInfoStatistics.MIN_VALUE | TimeSeriesInfoStatistics.MAX_VALUE)) != 0L;
        if (!minMaxStatistics)
            return -1L;
        if (array.isRatingCurve() || array.isText())
            return -1L;
        return TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(array, startIndex, count);
    }

    /**
     * Builds the record from the external values-and-flags table alone, or returns null when the
     * table is none or mirrored, has no values table, or the set or ensemble member is not handled
     * by it.
     */
    private @Nullable TimeSeriesInfo getExternalTableTimeSeriesInfo(final FewsTimeSeriesHeader header) throws Exception {
        if (externalTables.isNone() || externalTables.isMirror() || externalTables.getTimeSeriesValuesAndFlagsTable() == null ||
            !header.getTimeSeriesSet().isExternalHistoricalScalarOrSample() || header.getEnsembleMember() != EnsembleMember.MAIN)
            return null;

        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // A header without a resolved group first has an unresolved group registered, if absent,
        // and is then resolved, so later blob and table lookups see a group.
        if (header.getResolvedTimeSeriesGroup() == null) {
            blobs.getTimeSeriesGroups().addIfAbsent(TimeSeriesGroup.createUnresolvedTimeSeriesGroup(header));
            timeSeriesGroupResolver.resolveTimeSeriesGroups(header);
        }
        // FAST and DEFAULT are tested separately: fast needs no warning levels, default needs only
        // warning levels, and anything else gets a full record with placeholder values.
        final boolean fastStatisticsCalculation = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0L;
        final boolean defaultStatisticsCalculation = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) == 0L;
        final Location location = header.getLocation();
        final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable = externalTables.getTimeSeriesValuesAndFlagsTable();
        assert timeSeriesValuesAndFlagsTable != null;
        // The same rule as getFlags: 0x40000 is added whenever bit 2 is absent from the external
        // flags.
        int flags = getExternalFlags(header, timeSeriesValuesAndFlagsTable) | getVisibleFlag(header);
        if ((flags & 2) == 0)
            flags |= 0x40000;

        // Without a threshold value set, or in fast mode, there is no warning level to compute, so
        // a flags-only record is returned.
        if (header.getThresholdValueSet() == null || fastStatisticsCalculation) // nothing to calculate
            return TimeSeriesStatisticsUtils.createFlagsOnlyInfo(header, flags);

        else {
            final Period viewPeriod = header.getViewPeriod();
            // The history window runs from the view start to systemTime. The forecast window
            // starts 1000 ms after systemTime and ends at the view end.
            final Period previousViewPeriodHistory = Period.create(viewPeriod.getStartTime(), systemTime);
            final Period viewPeriodForecast = Period.create(systemTime + 1000L, viewPeriod.getEndTime());
            final ThresholdWarningLevel maxWarningLevelHistory =
                    TimeSeriesStatisticsUtils.getMaxThresholdWarningLevelForAllSeasons(header, timeSeriesValuesAndFlagsTable, previousViewPeriodHistory, selectedThresholdGroups);
            final ThresholdWarningLevel maxWarningLevelForecast =
                    TimeSeriesStatisticsUtils.getMaxThresholdWarningLevelForAllSeasons(header, timeSeriesValuesAndFlagsTable, viewPeriodForecast, selectedThresholdGroups);

            // No warning level in either window gives a plain flags record regardless of the
            // requested statistics.
            if (maxWarningLevelHistory.isNone() && maxWarningLevelForecast.isNone())
                return new FlagsTimeSeriesInfo(header, flags);
            else if (defaultStatisticsCalculation)
                return new ShortTimeSeriesInfo(
                        header, flags,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxWarningLevelHistory,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxWarningLevelForecast,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE,
                        Long.MIN_VALUE);
            else { // FULL
                // The full record from the table carries counts and warning levels, while values,
                // times and general statistics stay NaN or Long.MIN_VALUE.
                final int valueCount = externalTables.getTimeSeriesValuesAndFlagsTable().getTimeCount(header);
                // An irregular time step counts the stored values; otherwise the count is the
                // number of time steps in the view period.
                final int timeStepCount = timeSeriesSet.getTimeStep() == IrregularTimeStep.INSTANCE ? valueCount : timeSeriesSet.getTimeStep().getNrOfTimesInPeriod(viewPeriod);
                // Example: 100 stored values give 100 * 25 * 8 = 20000.
                final int diskSpace = valueCount * 25 * Byte.SIZE;
                final Sample[] samples = timeSeriesSet.getValueType() != TimeSeriesValueType.SAMPLE || externalTables.getSamplesTable() == null ?
                        Sample.clasz.emptyArray() : externalTables.getSamplesTable().getSamples(location, viewPeriod);
                // A sample is attached only when exactly one was found in the view period.
                final Sample sample = samples.length == 1 ? samples[0] : null;
                return new FullTimeSeriesInfo(
                        header, flags,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxWarningLevelHistory,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE, maxWarningLevelForecast,
                        Float.NaN, Long.MIN_VALUE, Float.NaN, Long.MIN_VALUE,
                        Long.MIN_VALUE, timeStepCount, valueCount,
                        (short) -1, -1, 0, 0.0F, Float.NaN, 32, diskSpace, 0,
                        Long.MIN_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, Long.MIN_VALUE,
                        viewPeriod.getStartTime(), viewPeriod.getEndTime(), header.getModuleInstanceDescriptor(),
                        SystemActivityDescriptor.NONE, null, sample, valueCount, -1,
                        Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN,
                        AllPeriodStatistics.NONE, Properties.NONE, null);
            }
        }
    }

    /**
     * Prefers the flags stored within the view period intersected with the validation period when
     * validation reads are enabled; a zero result falls back to the availability tests.
     */
    private int getExternalFlags(final FewsTimeSeriesHeader header,
                                 final TimeSeriesValuesAndFlagsTable timeSeriesValuesAndFlagsTable) throws Exception {
        if (externalTableValidationTimeSeriesInfosReadEnabled) {
            final FewsTimeSeriesHeader copy = header.createCopyNewViewPeriod(
                    header.getViewPeriod().getCommon(header.getTimeSeriesSet().getValidationViewPeriod().toPeriod(systemTime)));
            final int flags = timeSeriesValuesAndFlagsTable.getContainingFlags(copy);
            if (flags != 0)
                return flags;
        }

        // 65538 is 0x10002 and 65536 is 0x10000, the same bits the array path sets for data
        // present and for available somewhere.
        if (timeSeriesValuesAndFlagsTable.containsNonMissing(header))
            return 65538;
        else if (timeSeriesValuesAndFlagsTable.isSomewhereAvailable(header))
            return 65536;
        else
            return 0;
    }

    /**
     * Returns a flags-only record for a completely missing series, or null when extra statistics
     * are requested, data exists or deletions outside the view period are not ignored.
     */
    private @Nullable TimeSeriesInfo tryCreateCompleteMissingInfo(final TimeSeriesArray<?> array,
                                                                  final FewsTimeSeriesHeader timeSeriesHeader,
                                                                  final int firstDataIndex,
                                                                  final boolean someWhereAvailable,
                                                                  final boolean syncRun) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0)
            return null;
        if (!isCompletelyMissing(timeSeriesHeader, array, firstDataIndex))
            return null;
        // The last check means only the branch of createInfoFromArray that keeps the array
        // untrimmed can end here.
        if (!timeSeriesHeader.getTimeSeriesSet().forAnyLocation().isIgnoreDeletionsOutsideViewPeriod())
            return null;
        // Unlike getFlags, 0x40000 is set unconditionally, since no containing flags are read for
        // a missing series.
        int flags = 0x40000 | getVisibleFlag(timeSeriesHeader);
        if (syncRun)
            flags |= 0x100000;
        if (someWhereAvailable)
            flags |= 0x10000;
        return TimeSeriesStatisticsUtils.createFlagsOnlyInfo(timeSeriesHeader, flags);
    }

    /**
     * For external series picks a forecast record when every usable value lies after systemTime, a
     * historic record when none does, and null when the values straddle systemTime.
     */
    private @Nullable TimeSeriesInfo tryCreateExternalInfos(final TimeSeriesArray<?> array,
                                                            final FewsTimeSeriesHeader header,
                                                            final int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0)
            return null;
        if (!header.getTimeSeriesType().isExternal())
            return null;
        // && binds tighter than ||, so a set forecast time alone selects the forecast side even
        // for an empty array.
        if (!array.isEmpty() && lastValueTime > systemTime || array.getForecastTime() != Long.MIN_VALUE) {
            // Values straddling systemTime return null, and the caller continues to
            // tryCreateSimulatedInfo and then to a short record holding both history and forecast
            // extremes.
            if (firstValueTime > systemTime)
                return new ExternalForecastTimeSeriesInfo(header, flags,
                        firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime,
                        array.getForecastTime());
            else
                return null;
        } else
            return new ExternalHistoricTimeSeriesInfo(header, flags,
                    firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                    minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
    }

    /**
     * Simulated series follow the same split as external ones but without the forecast-time test.
     */
    private @Nullable TimeSeriesInfo tryCreateSimulatedInfo(final TimeSeriesArray<?> array,
                                                            final FewsTimeSeriesHeader header,
                                                            final int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0)
            return null;
        if (!header.getTimeSeriesType().isSimulated())
            return null;
        // An empty array, or one whose last value is not after systemTime, is treated as history.
        if (!array.isEmpty() && lastValueTime > systemTime)
            if (firstValueTime > systemTime)
                return new SimulatedForecastTimeSeriesInfo(header, flags,
                        firstValue, firstValueTime, lastValue, lastValueTime, maxForecastWarningLevel,
                        minForecastValue, minForecastValueTime, maxForecastValue, maxForecastValueTime);
            else
                return null;
        else
            return new SimulatedHistoricTimeSeriesInfo(header, flags,
                    firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                    minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime);
    }

    /**
     * Returns null only when extra statistics are requested; otherwise it always builds a record,
     * so it ends the default chain.
     */
    private @Nullable ShortTimeSeriesInfo tryCreateShortTimeSeriesInfo(final FewsTimeSeriesHeader header,
                                                                       final int flags) {
        if ((calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0)
            return null;
        return new ShortTimeSeriesInfo(
                header, flags,
                firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue,
                maxForecastValueTime, header.getExternalForecastTime());
    }

    /**
     * Builds the fullest record from the array, the statistic fields computed earlier and the
     * details held by arrayBuilder; callers reach it only when extra statistics or interval
     * statistics are requested.
     */
    private TimeSeriesInfo getFullTimeSeriesInfo(final TimeSeriesArray<FewsTimeSeriesHeader> array,
                                                 final FewsTimeSeriesHeader header,
                                                 final int flags) {
        // Guards that the cheaper creators were bypassed for a reason; with default statistics and
        // no interval bits this method is not expected to run.
        assert (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0L ||
                BinaryUtils.isAnyBitSet(intervalStatistics, 0, 255);
        // General statistics are computed here, not in createInfoFromArray, because only this
        // record carries them.
        calculateGeneralStatistics(array);
        final AllPeriodStatistics allPeriodStatistics = getAllPeriodStatistics(array);
        final Sample sample = getSample(header, array, header.getTimeSeriesSet());
        // Scalar and text arrays take the bit width from arrayBuilder; other types read it from
        // the array.
        final int valuesMaxBits = array.isScalar() || array.getType() == TimeSeriesArray.Type.TEXT ?
                arrayBuilder.getValueMaxBits() : array.getMaxBits();
        final float valueResolution = getValueResolution(array, header);
        final long startTime = array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        final long endTime = array.isEmpty() ? Long.MIN_VALUE : array.getEndTime();
        final long newestBlobCreationTime = arrayBuilder.getNewestBlobCreationTime();
        final long shortestExpiryTimeSpanMillis = arrayBuilder.getShortestExpiryTimeSpanMillis();
        // An inconsistent sync level is reported by negating the sync level. Example: sync level 3
        // with an inconsistency gives -3.
        final int syncLevel = arrayBuilder.getInconsistentSyncLevel() != -1 ? -arrayBuilder.getSyncLevel() : arrayBuilder.getSyncLevel();
        final int missingPercentage = TimeSeriesStatisticsUtils.getMissingPercentage(
                TimeSeriesStatisticsUtils.getMissingCount(array, flags),
                array.size());
        final long timeOfValidity = getTimeOfValidity(array);
        final Properties properties = array.size() == 1 ? array.getProperties(0) : Properties.NONE;
        final String comment = array.size() == 1 ? array.getComment(0) : null;
        final ArrayList<TimeSeriesBlob> usedBlobs = arrayBuilder.getUsedBlobs();
        // A blob id and partition are reported only when exactly one blob was used; the partition
        // also requires a partitioned run, and -1 marks absence.
        final int blobId = usedBlobs.size() == 1 ? usedBlobs.get(0).getBlobId() : -1;
        final short partition = usedBlobs.size() == 1 && usedBlobs.get(0).getSystemActivityDescriptor().isPartitionedRun() ? usedBlobs.get(0).getPartition() : -1;
        // Without coverage post-processing the count is the non-missing float count; otherwise it
        // comes from the post-processing applier's cell count.
        final long coveragePeriodCount = header.getTimeSeriesSet().getCoveragePostProcessing().isNone() ?
                array.getNonMissingFloatCount() : arrayBuilder.getPostProcessingApplier().getCoverageCellCount();
        // Simulated series never report an external forecast time.
        final long externalForecastTime = array.getHeader().getTimeSeriesType().isSimulated() ? Long.MIN_VALUE : array.getForecastTime();
        return new FullTimeSeriesInfo(
                header, flags,
                firstValue, firstValueTime, lastValue, lastValueTime, maxHistoryWarningLevel,
                minHistoryValue, minHistoryValueTime, maxHistoryValue, maxHistoryValueTime,
                maxForecastWarningLevel, minForecastValue, minForecastValueTime, maxForecastValue,
                maxForecastValueTime, externalForecastTime, array.size(), arrayBuilder.getTimeStepCount(),
                partition, blobId, usedBlobs.size(), arrayBuilder.getWeightedBlobCount(),
                valueResolution, valuesMaxBits, arrayBuilder.getDiskSpace(), syncLevel, newestBlobCreationTime,
                arrayBuilder.getEarliestExpiryTime(), shortestExpiryTimeSpanMillis, timeOfValidity, startTime,
                endTime, header.getModuleInstanceDescriptor(), arrayBuilder.getSingleSystemActivityDescriptor(),
                arrayBuilder.getWorkflowIds(), sample, coveragePeriodCount, missingPercentage,
                mean, median, sum, standardDeviation, percentile5, percentile95, allPeriodStatistics, properties, comment);
    }

    /**
     * Uses the data's finest resolution, falls back to the parameter's resolution when it is
     * infinite or NaN, and then applies only the unit conversion, not the read transformation or
     * datum shift.
     */
    private float getValueResolution(final TimeSeriesArray<?> array,
                                     final FewsTimeSeriesHeader header) {
        float resolution = getFinestResolution(array);
        if (resolution == Float.POSITIVE_INFINITY || Float.isNaN(resolution))
            resolution = header.getTimeSeriesSet().getParameter().getValueResolution();
        return convertUnit(resolution);
    }

    /**
     * Scalar arrays take the resolution from arrayBuilder, coverages from the array, and other
     * types return NaN so the parameter value is used.
     */
    private float getFinestResolution(final TimeSeriesArray<?> array) {
        if (array.isScalar())
            return arrayBuilder.getFinestValueResolution();
        else if (array.isCoverage())
            return array.getFinestValueResolution();
        else
            return Float.NaN;
    }

    /**
     * Converts a stored value to reported units with the settings from initConversions; it must
     * not be called before initConversions has run for the current header.
     */
    private float applyReadConversions(final float value) {
        return TimeSeriesViewUtils.applyReadConversions(readTransformation, unitConversion, localDatum, systemTimeZ, value);
    }

    /**
     * Reverses the unit and datum conversions to bring a display-unit threshold into storage
     * units; the read transformation is not passed.
     */
    private float applyInverseConversions(final float value) {
        return TimeSeriesViewUtils.applyInverseConversions(unitConversion, localDatum, systemTimeZ, value);
    }

    /**
     * A null unitConversion leaves the value unchanged.
     */
    private float convertUnit(final float value) {
        return unitConversion == null ? value : unitConversion.convert(value);
    }

    /**
     * Makes placeholder flags-only records, carrying only the visible flag, for headers that have
     * no cached record, adds each new one to the cache, and returns only the newly created ones.
     */
    TimeSeriesInfos createTemplateInfos(final FewsTimeSeriesHeaders sources,
                                        final TimeSeriesInfoCache cache) {
        final ArrayBuilder builder = TimeSeriesInfo.clasz.newArrayBuilder();
        final int size = sources.size();
        for (int i = 0; i < size; i++) {
            final FewsTimeSeriesHeader key = sources.get(i);
            // Headers that already have a cached record are skipped and are not part of the
            // result.
            if (cache.get(key) == null) {
                final TimeSeriesInfo value = TimeSeriesStatisticsUtils.createFlagsOnlyInfo(key, getVisibleFlag(key));
                cache.put(value);
                builder.add(value);
            }
        }
        return new TimeSeriesInfos((TimeSeriesInfo[]) builder.build());
    }

    /**
     * Returns 524288 (0x80000) when the series is visible at systemTime, else 0; most record paths
     * in this class combine it into their flags.
     */
    int getVisibleFlag(final FewsTimeSeriesHeader header) {
        // An on-the-fly longitudinal profile counts as visible when it has any original location
        // at systemTime; other sets use their original location's visibility.
        return (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()
                ? !header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty()
                : header.getOriginalLocation().isVisible(systemTime))
                ? 524288 : 0;
    }

}
