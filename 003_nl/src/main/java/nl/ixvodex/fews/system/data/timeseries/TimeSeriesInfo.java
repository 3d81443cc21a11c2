/*
 * Describes one time series, identified by a time series set, a location and an original location,
 * and answers questions about its values, warning levels, statistics and flags. This base type
 * holds no data: every getter returns an "absent" value such as NaN, Long.MIN_VALUE, -1 or a NONE
 * constant, and subclasses built through createFor override them. combine folds many instances
 * into one GlobalTimeSeriesInfo that keeps the extremes and points back to the instance holding
 * each extreme. Besides that, instances can be checked against region filters, matched against
 * headers or other instances, rendered as text, and tagged with mark bits.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.PeriodStatistics;

/**
 * Subclasses supply real data by overriding the getters and createFor; create asserts that
 * createFor returns the same runtime class as the receiver.
 */
public class TimeSeriesInfo implements MemorySizeProvider, nl.ixvodex.fews.openapi.TimeSeriesInfo {
    /**
     * Computed once when the class loads; getMemorySize returns it, so the referenced set and
     * location objects are not counted.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TimeSeriesInfo.class);
    /**
     * The three masks sit in the upper 16 bits, clear of the low bits that toString reads (2, 4,
     * 0x8, 0x10, 0x20, 0x40), so all of them can be ORed into one flags value.
     */
    public static final int SOMEWHERE_AVAILABLE_MASK = 0x00010000;
    public static final int DOWNLOAD_REQUIRED_MASK = 0x00020000;
    public static final int SOME_SERIES_COMPLETELY_MISSING_MASK = 0x00040000;

    public static final TimeSeriesInfo[] EMPTY_ARRAY = new TimeSeriesInfo[0];
    /**
     * Placeholder with all three fields null; combine returns it for an empty array, and toString
     * recognises it by identity and prints just "NONE".
     */
    public static final TimeSeriesInfo NONE = new TimeSeriesInfo();

    private final TimeSeriesSet timeSeriesSet;
    private final Location location;
    private final Location originalLocation;
    /**
     * Bit set owned by this instance and changed only through mark and clearMark; it is not final
     * because it changes after construction, unlike the identifying fields.
     */
    private int mark = 0;

    private TimeSeriesInfo() {
        this.timeSeriesSet = null;
        this.location = null;
        this.originalLocation = null;
    }

    TimeSeriesInfo(final FewsTimeSeriesHeader header) {
        this(header.getTimeSeriesSet(), header.getLocation(), header.getOriginalLocation());
    }

    TimeSeriesInfo(final TimeSeriesSet timeSeriesSet, final Location location, final Location originalLocation) {
        // Checked only when assertions are enabled: a given original location must be one of the
        // set's original locations.
        assert timeSeriesSet == null || originalLocation == null || timeSeriesSet.getOriginalLocations().contains(originalLocation);
        // When the set has a location relation that is constant over all time, the location must
        // be the very object (compared with ==) related to the original location at the end of its
        // visibility period.
        assert timeSeriesSet == null || originalLocation == null || timeSeriesSet.getLocationRelation() == LocationRelation.NONE ||
                !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) ||
                originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).get(timeSeriesSet.getLocationRelation()) == location;
        this.timeSeriesSet = timeSeriesSet;
        this.location = location;
        this.originalLocation = originalLocation;
    }

    public TimeSeriesSet getTimeSeriesSet() {
        return this.timeSeriesSet;
    }

    public Location getLocation() {
        return this.location;
    }

    public Location getOriginalLocation() {
        return this.originalLocation;
    }

    public EnsembleMember getEnsembleMember() {
        return EnsembleMember.MAIN;
    }

    public boolean isActive() {
        return true;
    }

    /**
     * The default flags hold only SOME_SERIES_COMPLETELY_MISSING_MASK and leave bit 2 clear, so
     * combine skips this instance's statistics but still ORs the mask into its result, and
     * toString reports "completely missing".
     */
    public int getFlags() {
        return SOME_SERIES_COMPLETELY_MISSING_MASK;
    }

    /**
     * True when any bit of mask is set, not all of them; for example, contains(2 | 4) is true when
     * only bit 4 is set. isMarked, by contrast, requires every bit.
     */
    public boolean contains(final int mask) {
        return (getFlags() & mask) != 0;
    }

    /**
     * NaN values and Long.MIN_VALUE times mean "not known"; toString omits a value line whenever
     * the value is NaN.
     */
    public float getFirstValue() {
        return Float.NaN;
    }

    public long getFirstValueTime() {
        return Long.MIN_VALUE;
    }

    public float getLastValue() {
        return Float.NaN;
    }

    public long getLastValueTime() {
        return Long.MIN_VALUE;
    }

    public ThresholdWarningLevel getMaxHistoryWarningLevel() {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinHistoryValue() {
        return Float.NaN;
    }

    public float getMaxHistoryValue() {
        return Float.NaN;
    }

    public long getMinHistoryValueTime() {
        return Long.MIN_VALUE;
    }

    public long getMaxHistoryValueTime() {
        return Long.MIN_VALUE;
    }

    public ThresholdWarningLevel getMaxForecastWarningLevel() {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinForecastValue() {
        return Float.NaN;
    }

    public float getMaxForecastValue() {
        return Float.NaN;
    }

    public long getMinForecastValueTime() {
        return Long.MIN_VALUE;
    }

    public long getMaxForecastValueTime() {
        return Long.MIN_VALUE;
    }

    public long getLastExternalForecastTime() {
        return Long.MIN_VALUE;
    }

    public ModuleRunDescriptor getModuleRunDescriptor() {
        return ModuleRunDescriptor.NONE;
    }

    public ThresholdWarningLevel getMaxWarningLevel() {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinValue() {
        return Float.NaN;
    }

    public long getMinValueTime() {
        return Long.MIN_VALUE;
    }

    public float getMaxValue() {
        return Float.NaN;
    }

    public long getMaxValueTime() {
        return Long.MIN_VALUE;
    }

    /**
     * Each ...Info getter names the instance that owns the matching extreme; for a single series
     * that is the instance itself, and combine stores these, so nested combinations still point at
     * the leaf series.
     */
    public TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
        return this;
    }

    public TimeSeriesInfo getMinHistoryValueInfo() {
        return this;
    }

    public TimeSeriesInfo getMaxHistoryValueInfo() {
        return this;
    }

    public TimeSeriesInfo getMaxForecastWarningLevelInfo() {
        return this;
    }

    public TimeSeriesInfo getMinForecastValueInfo() {
        return this;
    }

    public TimeSeriesInfo getMaxForecastValueInfo() {
        return this;
    }

    public TimeSeriesInfo getLastValueInfo() {
        return this;
    }

    public TimeSeriesInfo getLastExternalForecastInfo() {
        return this;
    }

    public TimeSeriesInfo getMaxWarningLevelInfo() {
        return this;
    }

    public TimeSeriesInfo getMinValueInfo() {
        return this;
    }

    public TimeSeriesInfo getMaxValueInfo() {
        return this;
    }

    public TimeSeriesInfo getFirstValueInfo() {
        return this;
    }

    /**
     * -1 stands for an unknown count, distinct from a real count of zero.
     */
    public int getTimeCount() {
        return -1;
    }

    public int getStoredTimeCount() {
        return -1;
    }

    public int getValueCount() {
        return -1;
    }

    public int getBlobCount() {
        return -1;
    }

    public float getWeightedBlobCount() {
        return -1;
    }

    public float getValueResolution() {
        return Float.NaN;
    }

    /**
     * Returns 0 here rather than the -1 used by the other counts.
     */
    public int getValueBits() {
        return 0;
    }

    public float getDiskSpace() {
        return -1;
    }

    public int getSynchLevel() {
        return -1;
    }

    public long getExpiryTime() {
        return Long.MIN_VALUE;
    }

    public long getExpiryTimeSpanMillis() {
        return Long.MIN_VALUE;
    }

    public long getStartTime() {
        return Long.MIN_VALUE;
    }

    public long getEndTime() {
        return Long.MIN_VALUE;
    }

    public TimeSeriesGroup getTimeSeriesGroup() {
        return null;
    }

    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return SystemActivityDescriptor.NONE;
    }

    public Sample getSingleSample() {
        return Sample.NONE;
    }

    public int getMissingPercentage() {
        return -1;
    }

    public float getMean() {
        return Float.NaN;
    }

    public float getSum() {
        return Float.NaN;
    }

    public float getStandardDeviation() {
        return Float.NaN;
    }

    public float getPercentile5() {
        return Float.NaN;
    }

    public float getPercentile95() {
        return Float.NaN;
    }

    public float getMedian() {
        return Float.NaN;
    }

    public PeriodStatistics getMissingPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalReliablePeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedReliablePeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedReliablePeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalDoubtfulPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedDoubtfulPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedDoubtfulPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSoftMinPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSoftMaxPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getHardMinPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getHardMaxPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSameReadingPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getRateOfChangePeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getTemporaryShiftPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSeriesComparisonPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getFlagComparisonPeriods() {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSpatialHomogeneityPeriods() {
        return PeriodStatistics.NONE;
    }

    public Object[] getIntervalStatisticValues() {
        return ObjectArrayUtils.EMPTY_ARRAY;
    }

    public Period[] getStatisticsIntervals() {
        return Period.EMPTY_ARRAY;
    }

    public long getIntervalsStatistics() {
        return 0;
    }

    /**
     * A null argument acts as the identity: combine(a, null) returns a itself, unwrapped, and only
     * two non-null arguments produce a new aggregate.
     */
    public static TimeSeriesInfo combine(final TimeSeriesInfo a, final TimeSeriesInfo b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        } else {
            return combine(new TimeSeriesInfo[]{a, b});
        }
    }

    /**
     * Factory hook used by create; this version ignores active and copies only the three identity
     * fields, so subclasses must override it to keep their own type and data.
     */
    protected TimeSeriesInfo createFor(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, boolean active) {
        return new TimeSeriesInfo(timeSeriesSet, location, originalLocation);
    }

    public TimeSeriesInfo create(final TimeSeriesSet timeSeriesSet, final Location location, final Location originalLocation, final boolean active) {
        // The location argument is not part of the reuse check: when only the location differs,
        // the receiver is returned unchanged.
        if (this.timeSeriesSet == timeSeriesSet && this.originalLocation == originalLocation && isActive() == active) {
            return this;
        } else {
            final TimeSeriesInfo res = createFor(timeSeriesSet, location, originalLocation, active);
            assert res.getClass() == getClass();
            return res;
        }
    }

    /**
     * Elements must be non-null because each one's getFlags is read. A single element is returned
     * as is, not wrapped, so the result type depends on the array length.
     */
    public static TimeSeriesInfo combine(final TimeSeriesInfo[] array) {
        if (array.length == 0) {
            return NONE;
        } else if (array.length == 1) {
            return array[0];
        } else {
            // Accumulators start at neutral values (positive infinity for minima, negative
            // infinity for maxima, Long.MAX_VALUE for the earliest time, Long.MIN_VALUE for the
            // latest). Severities start at 0, so an input is chosen only when its severity is
            // above 0.
            int maxHistoryWarningLevel = 0;
            TimeSeriesInfo maxHistoryWarningLevelInfo = null;
            float minHistoryValue = Float.POSITIVE_INFINITY;
            TimeSeriesInfo minHistoryValueInfo = null;
            float maxHistoryValue = Float.NEGATIVE_INFINITY;
            TimeSeriesInfo maxHistoryValueInfo = null;
            int maxForecastWarningLevel = 0;
            TimeSeriesInfo maxForecastWarningLevelInfo = null;
            float minForecastValue = Float.POSITIVE_INFINITY;
            TimeSeriesInfo minForecastValueInfo = null;
            float maxForecastValue = Float.NEGATIVE_INFINITY;
            TimeSeriesInfo maxForecastValueInfo = null;
            long firstValueTime = Long.MAX_VALUE;
            TimeSeriesInfo firstValueInfo = null;
            long lastValueTime = Long.MIN_VALUE;
            TimeSeriesInfo lastValueInfo = null;
            long lastExternalForecastTime = Long.MIN_VALUE;
            TimeSeriesInfo lastExternalForecastInfo = null;
            long startTime = Long.MAX_VALUE;
            long endTime = Long.MIN_VALUE;

            // Flags are ORed over every input, including those without values, so a bit such as
            // SOMEWHERE_AVAILABLE_MASK from a completely missing series still reaches the
            // aggregate.
            int allFlags = 0;
            for (final TimeSeriesInfo timeSeriesInfo : array) {
                final int flags = timeSeriesInfo.getFlags();
                allFlags |= flags;
                // bit 2: series has values
                if ((flags & 2) != 0) {
                    // All comparisons are strict, so on a tie the earlier array element wins. A
                    // NaN never replaces anything because every comparison with NaN is false; for
                    // minima 3.0 (A), NaN (B), 1.5 (C), the running minimum goes infinity, then
                    // 3.0 from A, stays there for B, then 1.5 from C.
                    final int newMaxHistoryWarningLevel = timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity();
                    if (newMaxHistoryWarningLevel > maxHistoryWarningLevel) {
                        maxHistoryWarningLevel = newMaxHistoryWarningLevel;
                        maxHistoryWarningLevelInfo = timeSeriesInfo.getMaxHistoryWarningLevelInfo();
                    }

                    final float newMinHistoryValue = timeSeriesInfo.getMinHistoryValue();
                    if (newMinHistoryValue < minHistoryValue) {
                        minHistoryValue = newMinHistoryValue;
                        minHistoryValueInfo = timeSeriesInfo.getMinHistoryValueInfo();
                    }

                    final float newMaxHistoryValue = timeSeriesInfo.getMaxHistoryValue();
                    if (newMaxHistoryValue > maxHistoryValue) {
                        maxHistoryValue = newMaxHistoryValue;
                        maxHistoryValueInfo = timeSeriesInfo.getMaxHistoryValueInfo();
                    }

                    final int newMaxForecastWarningLevel = timeSeriesInfo.getMaxForecastWarningLevel().getSeverity();
                    if (newMaxForecastWarningLevel > maxForecastWarningLevel) {
                        maxForecastWarningLevel = newMaxForecastWarningLevel;
                        maxForecastWarningLevelInfo = timeSeriesInfo.getMaxForecastWarningLevelInfo();
                    }

                    final float newMinForecastValue = timeSeriesInfo.getMinForecastValue();
                    if (newMinForecastValue < minForecastValue) {
                        minForecastValue = newMinForecastValue;
                        minForecastValueInfo = timeSeriesInfo.getMinForecastValueInfo();
                    }

                    final float newMaxForecastValue = timeSeriesInfo.getMaxForecastValue();
                    if (newMaxForecastValue > maxForecastValue) {
                        maxForecastValue = newMaxForecastValue;
                        maxForecastValueInfo = timeSeriesInfo.getMaxForecastValueInfo();
                    }

                    final long newFirstValueTime = timeSeriesInfo.getFirstValueTime();
                    if (newFirstValueTime < firstValueTime) {
                        firstValueTime = newFirstValueTime;
                        firstValueInfo = timeSeriesInfo.getFirstValueInfo();
                    }

                    final long newLastValueTime = timeSeriesInfo.getLastValueTime();
                    if (newLastValueTime > lastValueTime) {
                        lastValueTime = newLastValueTime;
                        lastValueInfo = timeSeriesInfo.getLastValueInfo();
                    }

                    final long newLastExternalForecastTime = timeSeriesInfo.getLastExternalForecastTime();
                    if (newLastExternalForecastTime > lastExternalForecastTime) {
                        lastExternalForecastTime = newLastExternalForecastTime;
                        lastExternalForecastInfo = timeSeriesInfo.getLastExternalForecastInfo();
                    }

                    final long infoStartTime = timeSeriesInfo.getStartTime();
                    // Unlike the other times, start and end times skip the Long.MIN_VALUE
                    // "unknown" sentinel, so one series with no known start cannot pull the
                    // combined start down to it.
                    if (infoStartTime != Long.MIN_VALUE && infoStartTime < startTime) {
                        startTime = infoStartTime;
                    }

                    final long infoEndTime = timeSeriesInfo.getEndTime();
                    if (infoEndTime != Long.MIN_VALUE && infoEndTime > endTime) {
                        endTime = infoEndTime;
                    }
                }
            }

            // When no input has bit 2, every Info reference passed here is null and both times are
            // Long.MIN_VALUE; an untouched start of Long.MAX_VALUE is mapped back to
            // Long.MIN_VALUE so both ends use the same sentinel.
            return new GlobalTimeSeriesInfo(
                    allFlags,
                    firstValueInfo,
                    lastValueInfo,
                    maxHistoryWarningLevelInfo,
                    minHistoryValueInfo,
                    maxHistoryValueInfo,
                    maxForecastWarningLevelInfo,
                    minForecastValueInfo,
                    maxForecastValueInfo,
                    lastExternalForecastInfo,
                    startTime != Long.MAX_VALUE ? startTime : Long.MIN_VALUE,
                    endTime);
        }
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }

        final List<String> lines = new ArrayList<String>();

        if (originalLocation != null) {
            lines.add("location id: " + originalLocation.getId());
            lines.add("location name: " + originalLocation.getName());
        }

        // A blank separator is added only after location lines, so output for a series without an
        // original location does not start with an empty line.
        if (!lines.isEmpty()) {
            lines.add("");
        }

        if (!Float.isNaN(getFirstValue())) {
            lines.add(format("first value", getFirstValue(), getFirstValueTime(), getFirstValueInfo()));
        }

        if (!Float.isNaN(getLastValue())) {
            lines.add(format("last value", getLastValue(), getLastValueTime(), getLastValueInfo()));
        }

        // The history section is keyed on the minimum only; the maximum is printed next to it
        // without its own NaN check, and the forecast section works the same way.
        if (!Float.isNaN(getMinHistoryValue())) {
            lines.add("");
            lines.add(format("min history", getMinHistoryValue(), getMinHistoryValueTime(), getMinHistoryValueInfo()));
            lines.add(format("max history", getMaxHistoryValue(), getMaxHistoryValueTime(), getMaxHistoryValueInfo()));
        }

        if (!Float.isNaN(getMinForecastValue())) {
            lines.add("");
            lines.add(format("min forecast", getMinForecastValue(), getMinForecastValueTime(), getMinForecastValueInfo()));
            lines.add(format("max forecast", getMaxForecastValue(), getMaxForecastValueTime(), getMaxForecastValueInfo()));
        }

        lines.add("");
        final int flags = getFlags();
        // Bit 2 clear means the series has no values, and then only SOMEWHERE_AVAILABLE_MASK is
        // reported. The remaining low bits are read only when values exist, and doubtful (0x40) is
        // listed before unreliable (0x20).
        if ((flags & 2) == 0) {
            lines.add("completely missing");
            if ((flags & SOMEWHERE_AVAILABLE_MASK) != 0) {
                lines.add("somewhere available");
            }
        } else {
            if ((flags & 4) != 0) {
                lines.add("some values missing");
            }
            if ((flags & 0x8) != 0) {
                lines.add("some values corrected");
            }
            if ((flags & 0x10) != 0) {
                lines.add("some values completed");
            }
            if ((flags & 0x40) != 0) {
                lines.add("some values doubtful");
            }
            if ((flags & 0x20) != 0) {
                lines.add("some values unreliable");
            }
            // The three warning levels are compared to NONE by identity; the "<" and ">" lines
            // split the level into the part before and after system time.
            if (getMaxWarningLevel() != ThresholdWarningLevel.NONE) {
                lines.add("warning level: " + getMaxWarningLevel());
            }
            if (getMaxHistoryWarningLevel() != ThresholdWarningLevel.NONE) {
                lines.add("< system time warning level: " + getMaxHistoryWarningLevel());
            }
            if (getMaxForecastWarningLevel() != ThresholdWarningLevel.NONE) {
                lines.add("> system time warning level: " + getMaxForecastWarningLevel());
            }
        }
        lines.add("");

        return TextUtils.join(lines.toArray(), '\n');
    }

    /**
     * New formatter instances on each call mean no SimpleDateFormat is shared between threads;
     * both use default-locale patterns. For prefix "last value", short name "H", value 1.5 and
     * unit "m" (with '.' as the decimal sign), this gives "last value H:  1.5 (m)", followed by "
     * at <date>" and " at <location name>" when known.
     */
    private static String format(final String prefix, final float value, final long time, final TimeSeriesInfo timeSeriesInfo) {
        final DecimalFormat decimalFormat = new DecimalFormat();
        final SimpleDateFormat dateFormat = new SimpleDateFormat();

        // Tolerates a null info or a null set, which falls back to Parameter.NONE; in that case
        // the name and unit are left out, not printed as empty brackets.
        final Parameter parameter = timeSeriesInfo == null || timeSeriesInfo.timeSeriesSet == null ? Parameter.NONE : timeSeriesInfo.timeSeriesSet.getParameter();
        final String parameterText = parameter == Parameter.NONE ? "" : parameter.getShortName();
        final String valueText = ' ' + decimalFormat.format(value);
        final String unitText = parameter == Parameter.NONE ? "" : " (" + parameter.getGroup().getUnit() + ')';
        final String timeText = time == Long.MIN_VALUE ? "" : " at " + dateFormat.format(new Date(time));
        final String locationText = timeSeriesInfo == null || timeSeriesInfo.originalLocation == null ? "" : " at " + timeSeriesInfo.originalLocation.getName();
        return prefix + ' ' + parameterText + ": " + valueText + unitText + timeText + locationText;
    }

    /**
     * Returns only the shallow size, so the set and locations, which other objects also reference,
     * are not counted here.
     */
    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }

    /**
     * The original location must be among the filters' original locations for the period. After
     * that, visibility follows from membership in the combined sub time series sets, or from any
     * single filter that has no sets of its own and passes the per-filter check.
     */
    public boolean isVisible(final Filters filters, Period locationVisibilityPeriod) {
        if (!filters.getOriginalLocations(locationVisibilityPeriod).contains(originalLocation))
            return false;
        final TimeSeriesSets timeSeriesSets = filters.getTimeSeriesSets().getSubTimeSeriesSets();
        if (timeSeriesSets.contains(timeSeriesSet))
            return true;
        for (int i = 0, n = filters.size(); i < n; i++) {
            Filter filter = filters.get(i);
            if (filter.getTimeSeriesSets() == TimeSeriesSets.NONE && isVisible(filter, locationVisibilityPeriod))
                return true;
        }
        return false;
    }

    /**
     * A filter that has sub filters never matches. The filter's time series filters must accept
     * the set and original location; originalLocation must be non-null because asList is called on
     * it. Without sets of its own, the filter decides by the set's location relation; otherwise
     * the result is membership in its sub sets.
     */
    public boolean isVisible(final Filter filter, Period locationVisibilityPeriod) {
        if (filter.getSubFilters() != Filters.NONE)
            return false;
        if (!filter.getTimeSeriesFilters(locationVisibilityPeriod).appliesToAny(timeSeriesSet, originalLocation.asList()))
            return false;
        final TimeSeriesSets timeSeriesSets = filter.getTimeSeriesSets();
        if (timeSeriesSets == TimeSeriesSets.NONE)
            return filter.containsRelation(timeSeriesSet.getLocationRelation());
        return timeSeriesSets.getSubTimeSeriesSets().contains(timeSeriesSet);
    }

    /**
     * ORs in the given bits and returns true only if at least one bit was new; for example, with
     * mark 0b01, mark(0b11) leaves 0b11 and returns true, and calling it again returns false.
     */
    public boolean mark(int mark) {
        final int oldMark = this.mark;
        return (this.mark |= mark) != oldMark;
    }

    /**
     * True only when every bit of mask is set; a mask of 0 is always true.
     */
    public boolean isMarked(final int mask) {
        return (mark & mask) == mask;
    }

    public void clearMark() {
        this.mark = 0;
    }

    /**
     * Only a header of exactly FewsTimeSeriesHeader matches, not a subclass. The group is compared
     * with equals (both may be null), the run descriptor by identity and the external forecast
     * time by value; for this base type those are null, ModuleRunDescriptor.NONE and
     * Long.MIN_VALUE.
     */
    public boolean appliesTo(final FewsTimeSeriesHeader header) {
        if (header.getClass()!=FewsTimeSeriesHeader.class)
            return false;
        if (!Objects.equals(getTimeSeriesGroup(), header.getTimeSeriesGroup()))
            return false;
        if (getModuleRunDescriptor() != header.getModuleRunDescriptor())
            return false;
        if (getLastExternalForecastTime() != header.getExternalForecastTime())
            return false;
        return true;
    }

    /**
     * Uses the same three criteria as the header version but without the class check, so instances
     * of different subclasses can match each other.
     */
    public boolean appliesTo(final TimeSeriesInfo timeSeriesInfo) {
        if (!Objects.equals(getTimeSeriesGroup(), timeSeriesInfo.getTimeSeriesGroup()))
            return false;
        if (getModuleRunDescriptor() != timeSeriesInfo.getModuleRunDescriptor())
            return false;
        if (getLastExternalForecastTime() != timeSeriesInfo.getLastExternalForecastTime())
            return false;
        return true;
    }
}
