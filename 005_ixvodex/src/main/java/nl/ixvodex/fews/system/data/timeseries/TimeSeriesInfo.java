/*
 * Describes one time series, or a merged group of them, by its set, its location and its view
 * period, and answers many summary queries such as extremes, warning levels, counts, flags and
 * quality periods. This base type holds only identity data, so it reports "nothing known": NaN for
 * values, Long.MIN_VALUE for times, -1 for counts and NONE for descriptors and statistics. The
 * static combine overloads fold nested arrays of infos into a single GlobalTimeSeriesInfo. They OR
 * all flags together and, for each extreme, keep the info that supplied it. Matching and
 * visibility checks compare the stored set and locations with headers or with other infos.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.PeriodStatistics;

/**
 * Base info that acts as the null object of its family; most getters are meant to be overridden,
 * and NONE is the shared empty instance.
 */
public class TimeSeriesInfo implements MemorySizeProvider, None
{
    /**
     * Reflective helper for this type, used to make and resize TimeSeriesInfo arrays in combine
     * and to report the shallow memory size.
     */
    public static final Clasz<TimeSeriesInfo> clasz = Clasz.get(TimeSeriesInfo.class);
    /**
     * Shared empty instance: NONE set, NONE locations and a NEVER view period; isNone and toString
     * test it by identity, and combine uses it as the starting "no winner yet" value.
     */
    public static final TimeSeriesInfo NONE = new TimeSeriesInfo();

    /**
     * Flag bits above the low bits that toString reads (2 = has values, 4 missing, 8 corrected,
     * 0x10 completed, 0x20 unreliable, 0x40 doubtful); this one is printed only while bit 2 is
     * clear.
     */
    public static final int SOMEWHERE_AVAILABLE_MASK = 1 << 16;
    public static final int SOME_SERIES_COMPLETELY_MISSING_MASK = 1 << 18;
    public static final int VISIBLE = 1 << 19;
    /**
     * Equals (1 << 18) | (1 << 19) = 0xC0000; bit 2 is clear, so a plain info reads as completely
     * missing and combine skips it for extremes.
     */
    public static final int DEFAULT_FLAGS = SOME_SERIES_COMPLETELY_MISSING_MASK | VISIBLE;

    private final TimeSeriesSet.AnyLocation timeSeriesSet;
    private final Location location; // location for set location or original location for multi location
    private final Location originalLocation;
    /**
     * View period passed on to the set's visibility test; NEVER unless the header-based
     * constructor supplies one.
     */
    private final Period viewPeriod;

    /**
     * Used only to build NONE, so every field holds a NONE or NEVER placeholder and none is null.
     */
    private TimeSeriesInfo()
    {
        timeSeriesSet = TimeSeriesSet.AnyLocation.NONE;
        location = Location.NONE;
        originalLocation = Location.NONE;
        viewPeriod = Period.NEVER;
    }

    /**
     * Takes set, location, original location and view period from a header; the set is widened
     * with forAnyLocation so infos compare the same way whatever the header's location form.
     */
    TimeSeriesInfo(FewsTimeSeriesHeader header)
    {
        timeSeriesSet = header.getTimeSeriesSet().forAnyLocation();
        location = header.getLocation();
        originalLocation = header.getOriginalLocation();
        viewPeriod = header.getViewPeriod();
        assert timeSeriesSet != null;
        assert location != null;
        assert originalLocation != null;
        // Checks the location is consistent with the original location: the check applies only
        // when the set, the original location and its location relation are all present and that
        // relation is constant over all time, and then location must be among the locations
        // related to the original at the end of its visibility period.
        assert timeSeriesSet.isNone() || originalLocation.isNone()
                || timeSeriesSet.getLocationRelation().isNone()
                || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
                || LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(timeSeriesSet.getLocationRelation()), location);
        // A plain TimeSeriesInfo may only describe the main ensemble member, because
        // getEnsembleMember always answers MAIN here; subclasses are exempt from this check.
        assert this.getClass() != TimeSeriesInfo.class || header.getEnsembleMember() == EnsembleMember.MAIN;
    }

    /**
     * Builds an info straight from a set and locations, used by createFor; it keeps the same
     * consistency assertions as the header constructor, but the view period is always NEVER.
     */
    TimeSeriesInfo(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation)
    {
        assert timeSeriesSet != null;
        assert location != null;
        assert originalLocation != null;
        assert timeSeriesSet.isNone() || originalLocation.isNone()
                || timeSeriesSet.getLocationRelation().isNone()
                || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
                || LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(timeSeriesSet.getLocationRelation()), location);
        this.timeSeriesSet = timeSeriesSet;
        this.location = location;
        this.originalLocation = originalLocation;
        this.viewPeriod = Period.NEVER;
    }

    public TimeSeriesSet.AnyLocation getTimeSeriesSet()
    {
        return timeSeriesSet;
    }

    public final Location getLocation()
    {
        return location;
    }

    public final Location getOriginalLocation()
    {
        return originalLocation;
    }

    public Period getViewPeriod()
    {
        return viewPeriod;
    }

    /**
     * Parameter, qualifiers, series type and value type all come from the stored set, so they are
     * NONE-like for the NONE instance.
     */
    public final Parameter getParameter()
    {
        return timeSeriesSet.getParameter();
    }

    public final QualifierSet getQualifierSet()
    {
        return timeSeriesSet.getQualifierSet();
    }

    public final TimeSeriesType getTimeSeriesType()
    {
        return timeSeriesSet.getTimeSeriesType();
    }

    public final TimeSeriesValueType getValueType()
    {
        return timeSeriesSet.getValueType();
    }

    /**
     * The base type always stands for the main ensemble member; appliesTo relies on this when it
     * compares ensemble members with equals.
     */
    public EnsembleMember getEnsembleMember()
    {
        return EnsembleMember.MAIN;
    }

    /**
     * The base type has no filter result and gives null, not a NONE object, so callers must test
     * for null.
     */
    public FilterModuleInstanceSetResult getFilterModuleInstanceSetResult()
    {
        return null;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor()
    {
        return ModuleInstanceDescriptor.NONE;
    }

    /**
     * The base type is always active; create compares this answer with the requested flag before
     * reusing this.
     */
    public boolean isActive()
    {
        return true;
    }

    public int getFlags()
    {
        return DEFAULT_FLAGS;
    }

    /**
     * True when any requested bit is set, not all of them: contains(DEFAULT_FLAGS) is true if
     * either 1 << 18 or 1 << 19 is present, and on the base type
     * contains(SOMEWHERE_AVAILABLE_MASK) is false.
     */
    public boolean contains(int flags)
    {
        return (getFlags() & flags) != 0;
    }

    /**
     * NaN stands for "no value"; toString leaves out lines whose value is NaN, and combine never
     * picks NaN because every comparison with NaN is false.
     */
    public float getFirstValue()
    {
        return Float.NaN;
    }

    /**
     * Long.MIN_VALUE stands for "no time"; format prints no time text for it.
     */
    public long getFirstValueTime()
    {
        return Long.MIN_VALUE;
    }

    public float getLastValue()
    {
        return Float.NaN;
    }

    public long getLastValueTime()
    {
        return Long.MIN_VALUE;
    }

    public ThresholdWarningLevel getMaxHistoryWarningLevel()
    {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinHistoryValue()
    {
        return Float.NaN;
    }

    public float getMaxHistoryValue()
    {
        return Float.NaN;
    }

    public long getMinHistoryValueTime()
    {
        return Long.MIN_VALUE;
    }

    public long getMaxHistoryValueTime()
    {
        return Long.MIN_VALUE;
    }

    public ThresholdWarningLevel getMaxForecastWarningLevel()
    {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinForecastValue()
    {
        return Float.NaN;
    }

    public float getMaxForecastValue()
    {
        return Float.NaN;
    }

    public long getMinForecastValueTime()
    {
        return Long.MIN_VALUE;
    }

    public long getMaxForecastValueTime()
    {
        return Long.MIN_VALUE;
    }

    public long getLastExternalForecastTime()
    {
        return Long.MIN_VALUE;
    }

    public ModuleRunDescriptor getModuleRunDescriptor()
    {
        return ModuleRunDescriptor.NONE;
    }

    public ThresholdWarningLevel getMaxWarningLevel()
    {
        return ThresholdWarningLevel.NONE;
    }

    public float getMinValue()
    {
        return Float.NaN;
    }

    public long getMinValueTime()
    {
        return Long.MIN_VALUE;
    }

    public float getMaxValue()
    {
        return Float.NaN;
    }

    public long getMaxValueTime()
    {
        return Long.MIN_VALUE;
    }

    /**
     * Each get...Info method names the info that actually holds the matching extreme; the base
     * answers itself, which lets combine unwrap winners uniformly even when the winner is NONE.
     */
    public TimeSeriesInfo getMaxHistoryWarningLevelInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMinHistoryValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMaxHistoryValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMaxForecastWarningLevelInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMinForecastValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMaxForecastValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getLastValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getLastExternalForecastInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMaxWarningLevelInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMinValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getMaxValueInfo()
    {
        return this;
    }

    public TimeSeriesInfo getFirstValueInfo()
    {
        return this;
    }

    /**
     * Counts, sizes, partition and blob id use -1 for "unknown", while getValueBits uses 0.
     */
    public int getTimeCount()
    {
        return -1;
    }

    public int getStoredTimeCount()
    {
        return -1;
    }

    public long getValueCount()
    {
        return -1;
    }

    public int getBlobCount()
    {
        return -1;
    }

    public float getWeightedBlobCount()
    {
        return -1;
    }

    public short getPartition()
    {
        return -1;
    }

    public int getSingleBlobId()
    {
        return -1;
    }

    /**
     * Resolution is NaN here, the same "no value" sign that the value getters use.
     */
    public float getValueResolution()
    {
        return Float.NaN;
    }

    public int getValueBits()
    {
        return 0;
    }

    public float getDiskSpace()
    {
        return -1;
    }

    public int getSynchLevel()
    {
        return -1;
    }

    public long getModifiedTime()
    {
        return Long.MIN_VALUE;
    }

    public long getExpiryTime()
    {
        return Long.MIN_VALUE;
    }

    public long getExpiryTimeSpanMillis()
    {
        return Long.MIN_VALUE;
    }

    public long getStartTime()
    {
        return Long.MIN_VALUE;
    }

    public long getEndTime()
    {
        return Long.MIN_VALUE;
    }

    public long getTimeOfValidity()
    {
        return Long.MIN_VALUE;
    }

    /**
     * Names the info holding the earliest time of validity; combine calls it on its winner, and
     * the base answers itself.
     */
    public TimeSeriesInfo getFirstTimeOfValidityInfo()
    {
        return this;
    }

    public SystemActivityDescriptor getSingleSystemActivityDescriptor()
    {
        return SystemActivityDescriptor.NONE;
    }

    public Sample getSingleSample()
    {
        return Sample.NONE;
    }

    public int getMissingPercentage()
    {
        return -1;
    }

    public float getMean()
    {
        return Float.NaN;
    }

    public float getSum()
    {
        return Float.NaN;
    }

    public float getStandardDeviation()
    {
        return Float.NaN;
    }

    public float getPercentile5()
    {
        return Float.NaN;
    }

    public float getPercentile95()
    {
        return Float.NaN;
    }

    public float getMedian()
    {
        return Float.NaN;
    }

    /**
     * Quality and check period statistics are all PeriodStatistics.NONE here, so the base type
     * reports no periods of any kind.
     */
    public PeriodStatistics getMissingPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalReliablePeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedReliablePeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedReliablePeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalDoubtfulPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedDoubtfulPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedDoubtfulPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOriginalUnreliableNonMissingPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCorrectedUnreliableNonMissingPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getCompletedUnreliableNonMissingPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSoftMinPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSoftMaxPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getHardMinPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getHardMaxPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSameReadingPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getRateOfChangePeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getTemporaryShiftPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getOscillationPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSeriesComparisonPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getFlagComparisonPeriods()
    {
        return PeriodStatistics.NONE;
    }

    public PeriodStatistics getSpatialHomogeneityPeriods()
    {
        return PeriodStatistics.NONE;
    }

    /**
     * Empty arrays come from the Clasz helpers and the interval statistic is 0, so the base type
     * has no statistics intervals.
     */
    public Object[] getIntervalStatisticValues()
    {
        return Clasz.objects.emptyArray();
    }

    public Period[] getStatisticsIntervals()
    {
        return Period.clasz.emptyArray();
    }

    public long getIntervalsStatistics()
    {
        return 0;
    }

    public Properties getProperties()
    {
        return Properties.NONE;
    }

    public String getComment()
    {
        return null;
    }

    /**
     * A null argument acts as "nothing to add" and the other argument is returned as it is; two
     * non-null infos go through the varargs merge in a plain TimeSeriesInfo[], so the
     * exact-array-type shortcuts there do not apply.
     */
    public static TimeSeriesInfo combine(TimeSeriesInfo a, TimeSeriesInfo b)
    {
        if (a == null)
            return b;
        if (b == null)
            return a;
        return combine(new TimeSeriesInfo[]{a, b});
    }

    /**
     * Factory hook for create; the base type is always active and builds a plain info from the set
     * and locations, so every subclass must return its own class to pass the assertion in create.
     */
    TimeSeriesInfo createFor(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation, boolean active)
    {
        return new TimeSeriesInfo(timeSeriesSet, location, originalLocation);
    }

    /**
     * Reuses this when the set and the original location are the same objects and the active state
     * matches; the location itself is not compared. Otherwise it asks createFor for a new instance
     * of the same class.
     */
    public TimeSeriesInfo create(TimeSeriesSet.AnyLocation timeSeriesSet, Location location, Location originalLocation, boolean active)
    {
        if (this.timeSeriesSet == timeSeriesSet && this.originalLocation == originalLocation && isActive() == active)
            return this;
        TimeSeriesInfo info = createFor(timeSeriesSet, location, originalLocation, active);
        assert info.getClass() == this.getClass();
        return info;
    }

    /**
     * ORs the flags of every group, and a null outer array gives 0; an empty group adds nothing,
     * because the element loop in the private overload never runs.
     */
    public static int getFlags(TimeSeriesInfo[][] infos)
    {
        if (infos == null)
            return 0;
        int flags = 0;
        for (TimeSeriesInfo[] group : infos)
            flags |= getFlags(group);
        return flags;
    }

    private static int getFlags(TimeSeriesInfo[] infos)
    {
        // The shortcut fires only when the array's runtime type is exactly
        // CompletelyMissingTimeSeriesInfo[]; a TimeSeriesInfo[] holding such elements is handled
        // by the element loop.
        if (infos.getClass() == CompletelyMissingTimeSeriesInfo[].class)
            return DEFAULT_FLAGS | SOMEWHERE_AVAILABLE_MASK;

        else if (infos instanceof FlagsTimeSeriesInfo[])
            return FlagsTimeSeriesInfo.getFlags((FlagsTimeSeriesInfo[]) infos);

        else {
            int flags = 0;
            for (TimeSeriesInfo info : infos)
                flags |= info.getFlags();
            return flags;
        }
    }

    /**
     * Merges each inner array first and then merges those results; only up to three groups are
     * supported and more throw, while zero groups give NONE.
     */
    public static TimeSeriesInfo combine(TimeSeriesInfo[][] infos)
    {
        if (infos.length == 0)
            return NONE;
        if (infos.length == 1)
            return combine(infos[0]);
        if (infos.length == 2)
            return combine(combine(infos[0]), combine(infos[1]));
        if (infos.length == 3)
            return combine(combine(infos[0]), combine(infos[1]), combine(infos[2]));
        throw new UnsupportedOperationException();
    }

    /**
     * Groups with no inner arrays are skipped and the results are packed with resizeArray; for
     * example three groups with the middle one empty give a result array of length 2, and if every
     * group is empty the answer is NONE.
     */
    public static TimeSeriesInfo combine(TimeSeriesInfo[][][] infos)
    {
        TimeSeriesInfo[] result = clasz.newArray(infos.length);
        int index = 0;
        for (TimeSeriesInfo[][] group : infos)
            if (group.length != 0)
                result[index++] = combine(group);
        if (index == 0)
            return NONE;
        result = clasz.resizeArray(result, index);
        return combine(result);
    }
    /**
     * Merges many infos into one GlobalTimeSeriesInfo: flags are ORed over all of them, and each
     * extreme keeps the first info that strictly beats the running best, so on a tie the earlier
     * info wins.
     */
    public static TimeSeriesInfo combine(TimeSeriesInfo... infos)
    {
        if (infos.length == 0)
            return NONE;
        // One info is returned unchanged rather than wrapped.
        if (infos.length == 1)
            return infos[0];
        // Exact array type check: only a true ExternalHistoricTimeSeriesInfo[] is handed to that
        // class's own merge.
        if (infos.getClass() == ExternalHistoricTimeSeriesInfo[].class)
            return ExternalHistoricTimeSeriesInfo.combine((ExternalHistoricTimeSeriesInfo[]) infos);
        // When every entry is known to be completely missing, no values need comparing, so the
        // result carries only both masks.
        if (infos.getClass() == CompletelyMissingTimeSeriesInfo[].class)
            return new GlobalTimeSeriesInfo(SOME_SERIES_COMPLETELY_MISSING_MASK | SOMEWHERE_AVAILABLE_MASK);

        int flags = 0;
        // Each running best starts at a value that any real value beats: severity 0, +infinity for
        // minimums, -infinity for maximums, Long.MAX_VALUE for first times and Long.MIN_VALUE for
        // last times.
        int maxHistoryWarningLevelSeverity = 0;
        TimeSeriesInfo maxHistoryWarningLevelInfo = NONE;
        float minHistoryValue = Float.POSITIVE_INFINITY;
        TimeSeriesInfo minHistoryValueInfo = NONE;
        float maxHistoryValue = Float.NEGATIVE_INFINITY;
        TimeSeriesInfo maxHistoryValueInfo = NONE;
        int maxForecastWarningLevelSeverity = 0;
        TimeSeriesInfo maxForecastWarningLevelInfo = NONE;
        float minForecastValue = Float.POSITIVE_INFINITY;
        TimeSeriesInfo minForecastValueInfo = NONE;
        float maxForecastValue = Float.NEGATIVE_INFINITY;
        TimeSeriesInfo maxForecastValueInfo = NONE;
        long firstValueTime = Long.MAX_VALUE;
        TimeSeriesInfo firstValueInfo = NONE;
        long lastValueTime = Long.MIN_VALUE;
        TimeSeriesInfo lastValueInfo = NONE;
        long lastExternalForecastTime = Long.MIN_VALUE;
        TimeSeriesInfo lastExternalForecastInfo = NONE;
        long firstTimeOfValidity = Long.MAX_VALUE;
        TimeSeriesInfo firstTimeOfValidityInfo = NONE;
        for (TimeSeriesInfo info : infos) {

            final int infoFlags = info.getFlags();
            flags |= infoFlags;
            // series without any available values contribute only their flags
            if ((infoFlags & 2) == 0)
                continue;
            // Asks the info whether the running bests already cover it, in which case it is
            // skipped. The base answer looks only at the flags and is true when both default bits
            // are in infoFlags; an override can compare the running values as well.
            if (info.contains(infoFlags, maxHistoryWarningLevelSeverity, minHistoryValue, maxHistoryValue, maxForecastWarningLevelSeverity, minForecastValue, maxForecastValue, firstValueTime, lastValueTime, lastExternalForecastTime, firstTimeOfValidity))
                continue;

            ThresholdWarningLevel warningLevel = info.getMaxHistoryWarningLevel();
            // NONE levels are ignored and only a strictly higher severity wins; for example levels
            // of severity 2 and then 2 keep the first info.
            if (!warningLevel.isNone()) {
                int severity = warningLevel.getSeverity();
                if (severity > maxHistoryWarningLevelSeverity) {
                    maxHistoryWarningLevelSeverity = severity;
                    maxHistoryWarningLevelInfo = info;
                }
            }
            float value = info.getMinHistoryValue();
            // Example: minimum history values of 3.0 and then 1.5 make the second info the winner
            // with 1.5; a later NaN never replaces it.
            if (value < minHistoryValue) {
                minHistoryValue = value;
                minHistoryValueInfo = info;
            }
            value = info.getMaxHistoryValue();
            if (value > maxHistoryValue) {
                maxHistoryValue = value;
                maxHistoryValueInfo = info;
            }
            long time = info.getFirstValueTime();
            if (time < firstValueTime) {
                firstValueTime = time;
                firstValueInfo = info;
            }
            time = info.getLastValueTime();
            if (time > lastValueTime) {
                lastValueTime = time;
                lastValueInfo = info;
            }
            // External historical series have no forecast part, so they add only history values
            // and first and last value times.
            if (info.getClass() == ExternalHistoricTimeSeriesInfo.class)
                continue;

            warningLevel = info.getMaxForecastWarningLevel();
            if (warningLevel != ThresholdWarningLevel.NONE) {
                int severity = warningLevel.getSeverity();
                if (severity > maxForecastWarningLevelSeverity) {
                    maxForecastWarningLevelSeverity = severity;
                    maxForecastWarningLevelInfo = info;
                }
            }
            value = info.getMinForecastValue();
            if (value < minForecastValue) {
                minForecastValue = value;
                minForecastValueInfo = info;
            }
            value = info.getMaxForecastValue();
            if (value > maxForecastValue) {
                maxForecastValue = value;
                maxForecastValueInfo = info;
            }

            // A strictly later external forecast time wins, and ties keep the earlier info.
            time = info.getLastExternalForecastTime();
            if (time > lastExternalForecastTime) {
                lastExternalForecastTime = time;
                lastExternalForecastInfo = info;
            }

            time = info.getTimeOfValidity();
            // Long.MIN_VALUE means "no time of validity" and is left out here, so it cannot become
            // the earliest.
            if (time != Long.MIN_VALUE && time < firstTimeOfValidity) {
                firstTimeOfValidity = time;
                firstTimeOfValidityInfo = info;
            }
        }
        // Each winner is asked for its own delegate, so a merged winner passes on the info that
        // really holds the value; a category that nobody won stays NONE, and NONE answers itself.
        return new GlobalTimeSeriesInfo(flags,
                firstValueInfo.getFirstValueInfo(),
                lastValueInfo.getLastValueInfo(),
                maxHistoryWarningLevelInfo.getMaxHistoryWarningLevelInfo(), minHistoryValueInfo.getMinHistoryValueInfo(), maxHistoryValueInfo.getMaxHistoryValueInfo(),
                maxForecastWarningLevelInfo.getMaxForecastWarningLevelInfo(), minForecastValueInfo.getMinForecastValueInfo(), maxForecastValueInfo.getMaxForecastValueInfo(),
                lastExternalForecastInfo.getLastExternalForecastInfo(),
                firstTimeOfValidityInfo.getFirstTimeOfValidityInfo()
        );
    }

    @Override
    public String toString()
    {
        // The shared empty instance prints only its name.
        if (this == TimeSeriesInfo.NONE)
            return "NONE";
        List<String> list = new ArrayList<>();
        if (originalLocation != null) {
            list.add(String.format("location id: %s", originalLocation.getId()));
            list.add(String.format("location name: %s", originalLocation.getName()));
        }
        // A blank entry goes between sections; TextUtils joins all entries with newlines, so each
        // blank entry becomes an empty line.
        if (!list.isEmpty()) list.add("");
        if (!Float.isNaN(getFirstValue())) list.add(format("first value", getFirstValue(), getFirstValueTime(), getFirstValueInfo()));
        if (!Float.isNaN(getLastValue())) list.add(format("last value", getLastValue(), getLastValueTime(), getLastValueInfo()));
        // The history and forecast blocks appear only when their minimum is a number, and the
        // maximum is then printed without its own check.
        if (!Float.isNaN(getMinHistoryValue())) {
            list.add("");
            list.add(format("min history", getMinHistoryValue(), getMinHistoryValueTime(), getMinHistoryValueInfo()));
            list.add(format("max history", getMaxHistoryValue(), getMaxHistoryValueTime(), getMaxHistoryValueInfo()));
        }
        if (!Float.isNaN(getMinForecastValue())) {
            list.add("");
            list.add(format("min forecast", getMinForecastValue(), getMinForecastValueTime(), getMinForecastValueInfo()));
            list.add(format("max forecast", getMaxForecastValue(), getMaxForecastValueTime(), getMaxForecastValueInfo()));
        }
        list.add("");
        int flags = getFlags();
        // Bit 2 clear means no values are available. For example the base flags 0xC0000 print
        // "completely missing" but not "somewhere available", because 1 << 16 is not among them.
        if ((flags & 2) == 0) {
            list.add("completely missing");
            if ((flags & SOMEWHERE_AVAILABLE_MASK) != 0) list.add("somewhere available");
        }
        else {
            if ((flags & 4) != 0) list.add("some values missing");
            if ((flags & 8) != 0) list.add("some values corrected");
            if ((flags & 0x10) != 0) list.add("some values completed");
            if ((flags & 0x40) != 0) list.add("some values doubtful");
            if ((flags & 0x20) != 0) list.add("some values unreliable");
            if (!getMaxWarningLevel().isNone()) list.add(String.format("warning level: %s", getMaxWarningLevel()));
            if (!getMaxHistoryWarningLevel().isNone()) list.add(String.format("< system time warning level: %s", getMaxHistoryWarningLevel()));
            if (!getMaxForecastWarningLevel().isNone()) list.add(String.format("> system time warning level: %s", getMaxForecastWarningLevel()));
        }
        list.add("");
        return TextUtils.join(list.toArray(), '\n');
    }

    /**
     * Builds one report line. For example a label "min history" with a parameter short name "H",
     * unit "m" and value 1.5 gives "min history H:  1.5 (m) at <time> at <location name>", with
     * two spaces after the colon because the number text starts with a space.
     */
    private static String format(String label, float value, long time, TimeSeriesInfo info)
    {
        // DecimalFormat without a pattern uses the default locale, so decimal and grouping marks
        // follow that locale.
        DecimalFormat format = new DecimalFormat();
        Parameter parameter = (info != null && info.timeSeriesSet != null) ? info.timeSeriesSet.getParameter(): Parameter.NONE;
        String name = parameter.isNone() ? "" : parameter.getShortName();
        String number = " " + format.format(value);
        String unit = parameter.isNone() ? "" : (" (" + parameter.getGroup().getUnit() + ')');
        // %tc with a long prints a full date and time in the default time zone; Long.MIN_VALUE
        // means no time and prints nothing.
        String timeText = time == Long.MIN_VALUE ? "" : String.format(" at %tc", time);
        String locationName = (info != null && info.originalLocation != null) ? (" at " + info.originalLocation.getName()) : "";
        return label + ' ' + name + ": " + number + unit + timeText + locationName;
    }

    @Override
    public long getMemorySize()
    {
        // NONE is shared, so it is counted as 0; every other instance reports only its shallow
        // size, not the size of the objects it refers to.
        return this == TimeSeriesInfo.NONE ? 0 : TimeSeriesInfo.clasz.getShallowMemorySize();
    }

    public boolean isVisible(long[] updateTimes, long[][] illustrationTimes, long[] timezoneCodes, long[] historicYears, long time)
    {
        // Visibility is decided by the set, using the original location and the view period stored
        // here.
        return timeSeriesSet.isVisible(updateTimes, illustrationTimes, timezoneCodes, historicYears, time, originalLocation, viewPeriod);
    }
    /**
     * Shorter form without time zone and historic year data; it also uses the original location
     * and the view period.
     */
    public boolean isVisible(long[] updateTimes, long[][] illustrationTimes, long time)
    {
        return timeSeriesSet.isVisible(updateTimes, illustrationTimes, time, originalLocation, viewPeriod);
    }

    /**
     * Only a header of exactly FewsTimeSeriesHeader qualifies. Location, module instance and
     * module run are compared by identity, the ensemble member with equals and the set ignoring
     * the ensemble member, and external forecast times must be equal, so for the base info the
     * header's time must be Long.MIN_VALUE.
     */
    public boolean appliesTo(FewsTimeSeriesHeader header)
    {
        if (header.getClass() != FewsTimeSeriesHeader.class)
            return false;
        if (location != header.getLocation())
            return false;
        if (getModuleInstanceDescriptor() != header.getModuleInstanceDescriptor())
            return false;
        if (!getEnsembleMember().equals(header.getEnsembleMember()))
            return false;
        if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(header.getTimeSeriesSet().forAnyLocation()))
            return false;
        if (getModuleRunDescriptor() != header.getModuleRunDescriptor())
            return false;
        if (getLastExternalForecastTime() != header.getExternalForecastTime())
            return false;
        return true;
    }

    /**
     * Same test as for a header but between two infos, and without comparing locations, so infos
     * for different locations can still match.
     */
    public boolean appliesTo(TimeSeriesInfo info)
    {
        if (getModuleInstanceDescriptor() != info.getModuleInstanceDescriptor())
            return false;
        if (!getEnsembleMember().equals(info.getEnsembleMember()))
            return false;
        if (!timeSeriesSet.timeSeriesEqualsIgnoreEnsembleMember(info.timeSeriesSet))
            return false;
        if (getModuleRunDescriptor() != info.getModuleRunDescriptor())
            return false;
        if (getModuleInstanceDescriptor() != info.getModuleInstanceDescriptor())
            return false;
        if (getLastExternalForecastTime() != info.getLastExternalForecastTime())
            return false;
        return true;
    }


    // used for optimization
    boolean contains(int remainingFlags,
                             int maxHistoryWarningLevelSeverity, float minHistoryValue, float maxHistoryValue,
                             float maxForecastWarningLevelSeverity, float minForecastValue, float maxForecastValue,
                             long firstValueTime, long lastValueTime,
                             long lastExternalForecastTime, long firstTimeOfValidity)
    {
        // naive implementation: checks only presence of flags
        return (DEFAULT_FLAGS & ~remainingFlags) == 0;
    }

    /**
     * Identity test against the shared empty instance; an info built with NONE values but not
     * equal to NONE is not none.
     */
    public final boolean isNone()
    {
        return this == NONE;
    }
}
