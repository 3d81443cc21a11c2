/*
 * Holds a fixed, fully detailed summary of one time series: the value extremes, warning levels and
 * active flag handed to ShortTimeSeriesInfo, plus storage figures, time span, group, activity
 * descriptor, sample, basic statistics and a bundle of period statistics. Every field is final and
 * set once by one of two constructors, one starting from a FewsTimeSeriesHeader and one from a
 * TimeSeriesSet, Location, original Location and EnsembleMember. The getters return stored values
 * or forward to the AllPeriodStatistics object. createFor builds a re-targeted copy through the
 * second constructor, and getMemorySize adds the period statistics' estimate to a cached shallow
 * size.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.PeriodStatistics;

/**
 * No field is reassigned after construction, so a change of any value means building a new
 * instance, as createFor does.
 */
class FullTimeSeriesInfo extends ShortTimeSeriesInfo {
    /**
     * Computed once when the class is initialised, so getMemorySize does not measure each
     * instance; as a shallow size it leaves out the objects the fields point to, which is why
     * getMemorySize adds the period statistics separately.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(FullTimeSeriesInfo.class);

    /**
     * Both counts are stored exactly as passed; nothing here checks how they relate to each other
     * or to blobCount and valueCount.
     */
    private final int timeCount;
    private final int storedTimeCount;
    private final int blobCount;
    private final float weightedBlobCount;
    private final int valueCount;
    private final float valueResolution;
    private final int valueBits;
    private final float diskSpace;
    private final int synchLevel;
    private final long expiryTime;
    private final long expiryTimeSpanMillis;
    private final long startTime;
    private final long endTime;
    /**
     * Unlike the descriptor and sample below, no constructor checks this reference, so it may be
     * null.
     */
    private final TimeSeriesGroup timeSeriesGroup;
    private final SystemActivityDescriptor singleSystemActivityDescriptor;
    private final Sample singleSample;

    /**
     * The statistics are stored precomputed; no getter derives them from values, so each one stays
     * whatever the caller passed, NaN included.
     */
    private final float mean;
    private final float sum;
    private final float standardDeviation;
    private final float percentile5;
    private final float percentile95;
    private final float median;
    private final int missingPercentage;

    /**
     * Every Periods getter forwards to this object and getMemorySize asks it for its size, so a
     * null here makes those calls throw NullPointerException; neither constructor checks it.
     */
    private final AllPeriodStatistics periodStatistics;

    /**
     * Builds the instance from a header: the first eighteen parameters, up to active, go to the
     * ShortTimeSeriesInfo constructor and the rest are stored here. The parameter order differs
     * from the field order (valueCount, missingPercentage and median follow the sample), and many
     * neighbours share a type, so swapping for example mean and median still compiles; callers
     * must match positions exactly.
     */
    FullTimeSeriesInfo(FewsTimeSeriesHeader header,
                       int flags,
                       float firstValue,
                       long firstValueTime,
                       float lastValue,
                       long lastValueTime,
                       ThresholdWarningLevel maxHistoryWarningLevel,
                       float minHistoryValue,
                       long minHistoryValueTime,
                       float maxHistoryValue,
                       long maxHistoryValueTime,
                       ThresholdWarningLevel maxForecastWarningLevel,
                       float minForecastValue,
                       long minForecastValueTime,
                       float maxForecastValue,
                       long maxForecastValueTime,
                       long externalForecastTime,
                       boolean active,
                       int timeCount,
                       int storedTimeCount,
                       int blobCount,
                       float weightedBlobCount,
                       float valueResolution,
                       int valueBits,
                       float diskSpace,
                       int synchLevel,
                       long expiryTime,
                       long expiryTimeSpanMillis,
                       long startTime,
                       long endTime,
                       TimeSeriesGroup timeSeriesGroup,
                       SystemActivityDescriptor singleSystemActivityDescriptor,
                       Sample singleSample,
                       int valueCount,
                       int missingPercentage,
                       float mean,
                       float median,
                       float sum,
                       float standardDeviation,
                       float percentile5,
                       float percentile95,
                       AllPeriodStatistics periodStatistics) {
        super(header,
              flags,
              firstValue,
              firstValueTime,
              lastValue,
              lastValueTime,
              maxHistoryWarningLevel,
              minHistoryValue,
              minHistoryValueTime,
              maxHistoryValue,
              maxHistoryValueTime,
              maxForecastWarningLevel,
              minForecastValue,
              minForecastValueTime,
              maxForecastValue,
              maxForecastValueTime,
              externalForecastTime,
              active);
        // These checks run only when the JVM has assertions enabled; otherwise a null passes
        // through and only shows when a caller uses the getter's result.
        assert (singleSystemActivityDescriptor != null);
        assert (singleSample != null);
        this.timeCount                   = timeCount;
        this.storedTimeCount             = storedTimeCount;
        this.weightedBlobCount           = weightedBlobCount;
        this.blobCount                   = blobCount;
        this.valueResolution             = valueResolution;
        this.valueBits                   = valueBits;
        this.diskSpace                   = diskSpace;
        this.synchLevel                  = synchLevel;
        this.expiryTime                  = expiryTime;
        this.expiryTimeSpanMillis        = expiryTimeSpanMillis;
        this.startTime                   = startTime;
        this.endTime                     = endTime;
        this.timeSeriesGroup             = timeSeriesGroup;
        this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
        this.singleSample                = singleSample;
        this.valueCount                  = valueCount;
        this.missingPercentage           = missingPercentage;
        this.mean                        = mean;
        this.median                      = median;
        this.sum                         = sum;
        this.standardDeviation           = standardDeviation;
        this.percentile5                 = percentile5;
        this.percentile95                = percentile95;
        this.periodStatistics            = periodStatistics;
    }

    /**
     * Builds the instance from explicit set, location, original location and ensemble member
     * instead of a header, and also takes a ModuleRunDescriptor that goes to ShortTimeSeriesInfo
     * with the value extremes and active flag. createFor uses this form. Its trailing parameters
     * follow the same order as the header-based constructor, so a new field must be added to both
     * signatures and to createFor in the same position.
     */
    FullTimeSeriesInfo(TimeSeriesSet timeSeriesSet,
                       Location location,
                       Location originalLocation,
                       EnsembleMember ensembleMember,
                       int flags,
                       float firstValue,
                       long firstValueTime,
                       float lastValue,
                       long lastValueTime,
                       ThresholdWarningLevel maxHistoryWarningLevel,
                       float minHistoryValue,
                       long minHistoryValueTime,
                       float maxHistoryValue,
                       long maxHistoryValueTime,
                       ThresholdWarningLevel maxForecastWarningLevel,
                       float minForecastValue,
                       long minForecastValueTime,
                       float maxForecastValue,
                       long maxForecastValueTime,
                       long externalForecastTime,
                       ModuleRunDescriptor moduleRunDescriptor,
                       boolean active,
                       int timeCount,
                       int storedTimeCount,
                       int blobCount,
                       float weightedBlobCount,
                       float valueResolution,
                       int valueBits,
                       float diskSpace,
                       int synchLevel,
                       long expiryTime,
                       long expiryTimeSpanMillis,
                       long startTime,
                       long endTime,
                       TimeSeriesGroup timeSeriesGroup,
                       SystemActivityDescriptor singleSystemActivityDescriptor,
                       Sample singleSample,
                       int valueCount,
                       int missingPercentage,
                       float mean,
                       float median,
                       float sum,
                       float standardDeviation,
                       float percentile5,
                       float percentile95,
                       AllPeriodStatistics periodStatistics) {
        super(timeSeriesSet,
              location,
              originalLocation,
              ensembleMember,
              flags,
              firstValue,
              firstValueTime,
              lastValue,
              lastValueTime,
              maxHistoryWarningLevel,
              minHistoryValue,
              minHistoryValueTime,
              maxHistoryValue,
              maxHistoryValueTime,
              maxForecastWarningLevel,
              minForecastValue,
              minForecastValueTime,
              maxForecastValue,
              maxForecastValueTime,
              externalForecastTime,
              moduleRunDescriptor,
              active);
        // Same checks, with the same assertion-only behaviour, as in the header-based constructor.
        assert (singleSystemActivityDescriptor != null);
        assert (singleSample != null);
        this.timeCount                   = timeCount;
        this.storedTimeCount             = storedTimeCount;
        this.weightedBlobCount           = weightedBlobCount;
        this.blobCount                   = blobCount;
        this.valueResolution             = valueResolution;
        this.valueBits                   = valueBits;
        this.diskSpace                   = diskSpace;
        this.synchLevel                  = synchLevel;
        this.expiryTime                  = expiryTime;
        this.expiryTimeSpanMillis        = expiryTimeSpanMillis;
        this.startTime                   = startTime;
        this.endTime                     = endTime;
        this.timeSeriesGroup             = timeSeriesGroup;
        this.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
        this.singleSample                = singleSample;
        this.valueCount                  = valueCount;
        this.missingPercentage           = missingPercentage;
        this.mean                        = mean;
        this.median                      = median;
        this.sum                         = sum;
        this.standardDeviation           = standardDeviation;
        this.percentile5                 = percentile5;
        this.percentile95                = percentile95;
        this.periodStatistics            = periodStatistics;
    }

    /**
     * This getter and those down to getMissingPercentage return the stored field with no
     * computation, so they report the values fixed at construction.
     */
    @Override
    public int getTimeCount() {
        return timeCount;
    }

    @Override
    public int getStoredTimeCount() {
        return storedTimeCount;
    }

    @Override
    public int getBlobCount() {
        return blobCount;
    }

    @Override
    public float getWeightedBlobCount() {
        return weightedBlobCount;
    }

    @Override
    public int getValueCount() {
        return valueCount;
    }

    @Override
    public float getValueResolution() {
        return valueResolution;
    }

    @Override
    public int getValueBits() {
        return valueBits;
    }

    @Override
    public float getDiskSpace() {
        return diskSpace;
    }

    @Override
    public int getSynchLevel() {
        return synchLevel;
    }

    @Override
    public long getExpiryTime() {
        return expiryTime;
    }

    @Override
    public long getExpiryTimeSpanMillis() {
        return expiryTimeSpanMillis;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public TimeSeriesGroup getTimeSeriesGroup() {
        return timeSeriesGroup;
    }

    @Override
    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return singleSystemActivityDescriptor;
    }

    @Override
    public Sample getSingleSample() {
        return singleSample;
    }

    @Override
    public float getMean() {
        return mean;
    }

    @Override
    public float getSum() {
        return sum;
    }

    @Override
    public float getStandardDeviation() {
        return standardDeviation;
    }

    @Override
    public float getPercentile5() {
        return percentile5;
    }

    @Override
    public float getPercentile95() {
        return percentile95;
    }

    @Override
    public float getMedian() {
        return median;
    }

    @Override
    public int getMissingPercentage() {
        return missingPercentage;
    }

    /**
     * This and each following Periods getter forward to the one AllPeriodStatistics object and
     * pass on whatever it returns unchanged.
     */
    @Override
    public PeriodStatistics getMissingPeriods() {
        return periodStatistics.getMissingPeriods();
    }

    @Override
    public PeriodStatistics getOriginalReliablePeriods() {
        return periodStatistics.getOriginalReliablePeriods();
    }

    @Override
    public PeriodStatistics getCorrectedReliablePeriods() {
        return periodStatistics.getCorrectedReliablePeriods();
    }

    @Override
    public PeriodStatistics getCompletedReliablePeriods() {
        return periodStatistics.getCompletedReliablePeriods();
    }

    @Override
    public PeriodStatistics getOriginalDoubtfulPeriods() {
        return periodStatistics.getOriginalDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getCorrectedDoubtfulPeriods() {
        return periodStatistics.getCorrectedDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getCompletedDoubtfulPeriods() {
        return periodStatistics.getCompletedDoubtfulPeriods();
    }

    @Override
    public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
        return periodStatistics.getOriginalUnreliableNonMissingPeriods();
    }

    @Override
    public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
        return periodStatistics.getCorrectedUnreliableNonMissingPeriods();
    }

    @Override
    public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
        return periodStatistics.getCompletedUnreliableNonMissingPeriods();
    }

    @Override
    public PeriodStatistics getSoftMinPeriods() {
        return periodStatistics.getSoftMinPeriods();
    }

    @Override
    public PeriodStatistics getSoftMaxPeriods() {
        return periodStatistics.getSoftMaxPeriods();
    }

    @Override
    public PeriodStatistics getHardMinPeriods() {
        return periodStatistics.getHardMinPeriods();
    }

    @Override
    public PeriodStatistics getHardMaxPeriods() {
        return periodStatistics.getHardMaxPeriods();
    }

    @Override
    public PeriodStatistics getSameReadingPeriods() {
        return periodStatistics.getSameReadingPeriods();
    }

    @Override
    public PeriodStatistics getRateOfChangePeriods() {
        return periodStatistics.getRateOfChangePeriods();
    }

    @Override
    public PeriodStatistics getTemporaryShiftPeriods() {
        return periodStatistics.getTemporaryShiftPeriods();
    }

    @Override
    public PeriodStatistics getSeriesComparisonPeriods() {
        return periodStatistics.getSeriesComparisonPeriods();
    }

    @Override
    public PeriodStatistics getFlagComparisonPeriods() {
        return periodStatistics.getFlagComparisonPeriods();
    }

    @Override
    public PeriodStatistics getSpatialHomogeneityPeriods() {
        return periodStatistics.getSpatialHomogeneityPeriods();
    }

    /**
     * Produces a copy aimed at a new set, location, original location and active state. Ensemble
     * member, module run descriptor and the extreme values come back through inherited getters,
     * with externalForecastTime taken from getLastExternalForecastTime, while this class's own
     * fields are passed directly. Reference fields such as timeSeriesGroup, singleSample and
     * periodStatistics are handed on as the same objects, so the copy and this instance share
     * them.
     */
    @Override
    public FullTimeSeriesInfo createFor(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, boolean active) {
        return new FullTimeSeriesInfo(timeSeriesSet,
                             location,
                             originalLocation,
                             getEnsembleMember(),
                             getFlags(),
                             getFirstValue(),
                             getFirstValueTime(),
                             getLastValue(),
                             getLastValueTime(),
                             getMaxHistoryWarningLevel(),
                             getMinHistoryValue(),
                             getMinHistoryValueTime(),
                             getMaxHistoryValue(),
                             getMaxHistoryValueTime(),
                             getMaxForecastWarningLevel(),
                             getMinForecastValue(),
                             getMinForecastValueTime(),
                             getMaxForecastValue(),
                             getMaxForecastValueTime(),
                             getLastExternalForecastTime(),
                             getModuleRunDescriptor(),
                             active,
                             timeCount,
                             storedTimeCount,
                             blobCount,
                             weightedBlobCount,
                             valueResolution,
                             valueBits,
                             diskSpace,
                             synchLevel,
                             expiryTime,
                             expiryTimeSpanMillis,
                             startTime,
                             endTime,
                             timeSeriesGroup,
                             singleSystemActivityDescriptor,
                             singleSample,
                             valueCount,
                             missingPercentage,
                             mean,
                             median,
                             sum,
                             standardDeviation,
                             percentile5,
                             percentile95,
                             periodStatistics);
    }

    /**
     * Only the period statistics' own estimate is added to the cached shallow size; the group,
     * activity descriptor, sample and the objects held by ShortTimeSeriesInfo are not counted
     * here.
     */
    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE + periodStatistics.getMemorySize();
    }
}
