/*
 * Presents one time series' statistics by passing almost every query straight through to a wrapped
 * FullTimeSeriesInfo, while a separate IntervalStatistics object answers the interval-based
 * queries. The base class gets the set, location and original location from the wrapped info when
 * the wrapper is constructed. Because the getters read through rather than copy, they return
 * whatever the wrapped info and interval statistics hold at the moment of the call. createFor
 * rebuilds the wrapped info for a new set or location and keeps the same interval statistics.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IntervalStatistics;
import nl.ixvodex.util.timeseries.PeriodStatistics;

public class IntervalStatisticsTimeSeriesInfo extends TimeSeriesInfo {
    /**
     * Wrapped source for every per-series value except the interval queries, and for the memory
     * size.
     */
    private final FullTimeSeriesInfo fullTimeSeriesInfo;
    /**
     * Source for the three interval queries; createFor hands this same instance to the new
     * wrapper, so copies share it.
     */
    private final IntervalStatistics intervalStatistics;

    public IntervalStatisticsTimeSeriesInfo(FullTimeSeriesInfo fullTimeSeriesInfo, IntervalStatistics intervalStatistics) {
        // The base identity fields are taken from the wrapped info, so this wrapper and its
        // delegate always report the same set and locations; a null fullTimeSeriesInfo fails here
        // with a NullPointerException.
        super(fullTimeSeriesInfo.getTimeSeriesSet(), fullTimeSeriesInfo.getLocation(), fullTimeSeriesInfo.getOriginalLocation());
        this.fullTimeSeriesInfo = fullTimeSeriesInfo;
        this.intervalStatistics = intervalStatistics;
    }

    /**
     * From here to getSpatialHomogeneityPeriods, each getter forwards to the wrapped info without
     * caching, except getIntervalStatisticValues.
     */
    public int getTimeCount() {
        return fullTimeSeriesInfo.getTimeCount();
    }

    public int getBlobCount() {
        return fullTimeSeriesInfo.getBlobCount();
    }

    public float getWeightedBlobCount() {
        return fullTimeSeriesInfo.getWeightedBlobCount();
    }

    public int getValueCount() {
        return fullTimeSeriesInfo.getValueCount();
    }

    public float getValueResolution() {
        return fullTimeSeriesInfo.getValueResolution();
    }

    public int getValueBits() {
        return fullTimeSeriesInfo.getValueBits();
    }

    public float getDiskSpace() {
        return fullTimeSeriesInfo.getDiskSpace();
    }

    public int getSynchLevel() {
        return fullTimeSeriesInfo.getSynchLevel();
    }

    public long getExpiryTime() {
        return fullTimeSeriesInfo.getExpiryTime();
    }

    public long getExpiryTimeSpanMillis() {
        return fullTimeSeriesInfo.getExpiryTimeSpanMillis();
    }

    public long getStartTime() {
        return fullTimeSeriesInfo.getStartTime();
    }

    public long getEndTime() {
        return fullTimeSeriesInfo.getEndTime();
    }

    public TimeSeriesGroup getTimeSeriesGroup() {
        return fullTimeSeriesInfo.getTimeSeriesGroup();
    }

    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        return fullTimeSeriesInfo.getSingleSystemActivityDescriptor();
    }

    public Sample getSingleSample() {
        return fullTimeSeriesInfo.getSingleSample();
    }

    public float getMean() {
        return fullTimeSeriesInfo.getMean();
    }

    public float getSum() {
        return fullTimeSeriesInfo.getSum();
    }

    public float getStandardDeviation() {
        return fullTimeSeriesInfo.getStandardDeviation();
    }

    public float getPercentile5() {
        return fullTimeSeriesInfo.getPercentile5();
    }

    public float getPercentile95() {
        return fullTimeSeriesInfo.getPercentile95();
    }

    public float getMedian() {
        return fullTimeSeriesInfo.getMedian();
    }

    public int getMissingPercentage() {
        return fullTimeSeriesInfo.getMissingPercentage();
    }

    /**
     * The only getter in this block that reads the interval statistics instead of the wrapped
     * info; it returns the array from getValues unchanged.
     */
    public Object[] getIntervalStatisticValues() {
        return intervalStatistics.getValues();
    }

    /**
     * The missing, reliability and check-category period statistics below all come from the
     * wrapped info, not from the interval statistics.
     */
    public PeriodStatistics getMissingPeriods() {
        return fullTimeSeriesInfo.getMissingPeriods();
    }

    public PeriodStatistics getOriginalReliablePeriods() {
        return fullTimeSeriesInfo.getOriginalReliablePeriods();
    }

    public PeriodStatistics getCorrectedReliablePeriods() {
        return fullTimeSeriesInfo.getCorrectedReliablePeriods();
    }

    public PeriodStatistics getCompletedReliablePeriods() {
        return fullTimeSeriesInfo.getCompletedReliablePeriods();
    }

    public PeriodStatistics getOriginalDoubtfulPeriods() {
        return fullTimeSeriesInfo.getOriginalDoubtfulPeriods();
    }

    public PeriodStatistics getCorrectedDoubtfulPeriods() {
        return fullTimeSeriesInfo.getCorrectedDoubtfulPeriods();
    }

    public PeriodStatistics getCompletedDoubtfulPeriods() {
        return fullTimeSeriesInfo.getCompletedDoubtfulPeriods();
    }

    public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
        return fullTimeSeriesInfo.getOriginalUnreliableNonMissingPeriods();
    }

    public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
        return fullTimeSeriesInfo.getCorrectedUnreliableNonMissingPeriods();
    }

    public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
        return fullTimeSeriesInfo.getCompletedUnreliableNonMissingPeriods();
    }

    public PeriodStatistics getSoftMinPeriods() {
        return fullTimeSeriesInfo.getSoftMinPeriods();
    }

    public PeriodStatistics getSoftMaxPeriods() {
        return fullTimeSeriesInfo.getSoftMaxPeriods();
    }

    public PeriodStatistics getHardMinPeriods() {
        return fullTimeSeriesInfo.getHardMinPeriods();
    }

    public PeriodStatistics getHardMaxPeriods() {
        return fullTimeSeriesInfo.getHardMaxPeriods();
    }

    public PeriodStatistics getSameReadingPeriods() {
        return fullTimeSeriesInfo.getSameReadingPeriods();
    }

    public PeriodStatistics getRateOfChangePeriods() {
        return fullTimeSeriesInfo.getRateOfChangePeriods();
    }

    public PeriodStatistics getTemporaryShiftPeriods() {
        return fullTimeSeriesInfo.getTemporaryShiftPeriods();
    }

    public PeriodStatistics getSeriesComparisonPeriods() {
        return fullTimeSeriesInfo.getSeriesComparisonPeriods();
    }

    public PeriodStatistics getFlagComparisonPeriods() {
        return fullTimeSeriesInfo.getFlagComparisonPeriods();
    }

    public PeriodStatistics getSpatialHomogeneityPeriods() {
        return fullTimeSeriesInfo.getSpatialHomogeneityPeriods();
    }

    // Methods specific to IntervalStatisticsTimeSeriesInfo
    public Period[] getStatisticsIntervals() {
        // Returns the intervals as the interval statistics object reports them; this class neither
        // filters nor reorders them.
        return intervalStatistics.getStatisticsIntervals();
    }

    public long getIntervalsStatistics() {
        // Returns the single long value kept by the interval statistics.
        return intervalStatistics.getIntervalStatistics();
    }

    @Override
    public IntervalStatisticsTimeSeriesInfo createFor(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, boolean active) {
        // Only the wrapped info is re-created for the new set and locations, and the active flag
        // reaches only its createFor. The interval statistics are reused as they are, so they are
        // not recomputed for the new location.
        return new IntervalStatisticsTimeSeriesInfo(fullTimeSeriesInfo.createFor(timeSeriesSet, location, originalLocation, active), intervalStatistics);
    }

    @Override
    public long getMemorySize() {
        // Returns the wrapped info's figure directly; this class adds nothing of its own to it.
        return fullTimeSeriesInfo.getMemorySize();
    }
}
