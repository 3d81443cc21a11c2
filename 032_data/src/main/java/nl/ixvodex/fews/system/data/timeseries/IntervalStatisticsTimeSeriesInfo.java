/*
 * Pairs a full summary of one series with interval statistics computed for it. The set and
 * locations are taken from the full summary at construction, and every getter forwards to it
 * except the three interval getters, which read from the IntervalStatistics object. createFor
 * rebuilds the full summary for the new set and location while keeping the same interval
 * statistics, and memory accounting reports the full summary's size.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IntervalStatistics;
import nl.ixvodex.util.timeseries.PeriodStatistics;

@Immutable
public final class IntervalStatisticsTimeSeriesInfo extends TimeSeriesInfo {
  /**
   * Source of all counts, times, descriptors, whole-series statistics and period statistics
   * reported here.
   */
  private final FullTimeSeriesInfo fullTimeSeriesInfo;
  /**
   * Source of the interval values, intervals and per-interval statistics only.
   */
  private final IntervalStatistics intervalStatistics;

  /**
   * Identity comes from the full summary; neither argument is checked for null, and a null
   * fullTimeSeriesInfo fails at the super call with a NullPointerException.
   */
  IntervalStatisticsTimeSeriesInfo(final FullTimeSeriesInfo fullTimeSeriesInfo,
                                   final IntervalStatistics intervalStatistics) {
    super(fullTimeSeriesInfo.getTimeSeriesSet(), fullTimeSeriesInfo.getLocation(), fullTimeSeriesInfo.getOriginalLocation());
    this.fullTimeSeriesInfo = fullTimeSeriesInfo;
    this.intervalStatistics = intervalStatistics;
  }

  /**
   * Storage figures such as time, blob and value counts, resolution, bits and disk space are the
   * full summary's, not recomputed for the intervals.
   */
  @Override
  public int getTimeCount() {
    return fullTimeSeriesInfo.getTimeCount();
  }

  @Override
  public int getBlobCount() {
    return fullTimeSeriesInfo.getBlobCount();
  }

  @Override
  public float getWeightedBlobCount() {
    return fullTimeSeriesInfo.getWeightedBlobCount();
  }

  @Override
  public long getValueCount() {
    return fullTimeSeriesInfo.getValueCount();
  }

  @Override
  public float getValueResolution() {
    return fullTimeSeriesInfo.getValueResolution();
  }

  @Override
  public int getValueBits() {
    return fullTimeSeriesInfo.getValueBits();
  }

  @Override
  public float getDiskSpace() {
    return fullTimeSeriesInfo.getDiskSpace();
  }

  @Override
  public int getSynchLevel() {
    return fullTimeSeriesInfo.getSynchLevel();
  }

  /**
   * Expiry and the start and end times likewise come unchanged from the full summary.
   */
  @Override
  public long getExpiryTime() {
    return fullTimeSeriesInfo.getExpiryTime();
  }

  @Override
  public long getExpiryTimeSpanMillis() {
    return fullTimeSeriesInfo.getExpiryTimeSpanMillis();
  }

  @Override
  public long getStartTime() {
    return fullTimeSeriesInfo.getStartTime();
  }

  @Override
  public long getEndTime() {
    return fullTimeSeriesInfo.getEndTime();
  }

  /**
   * Module instance descriptor, single system activity and single sample are forwarded; this
   * wrapper adds nothing to them.
   */
  @Override
  public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
    return fullTimeSeriesInfo.getModuleInstanceDescriptor();
  }

  @Override
  public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
    return fullTimeSeriesInfo.getSingleSystemActivityDescriptor();
  }

  @Override
  public Sample getSingleSample() {
    return fullTimeSeriesInfo.getSingleSample();
  }

  /**
   * Mean, sum, deviation, percentiles, median and missing percentage describe the whole series,
   * not any one interval; per-interval figures come from getIntervalStatisticValues.
   */
  @Override
  public float getMean() {
    return fullTimeSeriesInfo.getMean();
  }

  @Override
  public float getSum() {
    return fullTimeSeriesInfo.getSum();
  }

  @Override
  public float getStandardDeviation() {
    return fullTimeSeriesInfo.getStandardDeviation();
  }

  @Override
  public float getPercentile5() {
    return fullTimeSeriesInfo.getPercentile5();
  }

  @Override
  public float getPercentile95() {
    return fullTimeSeriesInfo.getPercentile95();
  }

  @Override
  public float getMedian() {
    return fullTimeSeriesInfo.getMedian();
  }

  @Override
  public int getMissingPercentage() {
    return fullTimeSeriesInfo.getMissingPercentage();
  }

  /**
   * Only this getter, getStatisticsIntervals and getIntervalsStatistics read from
   * intervalStatistics.
   */
  @Override
  public float[] getIntervalStatisticValues() {
    return intervalStatistics.getValues();
  }

  /**
   * Missing, reliable, doubtful and unreliable period statistics are all read from the full
   * summary.
   */
  @Override
  public PeriodStatistics getMissingPeriods() {
    return fullTimeSeriesInfo.getMissingPeriods();
  }

  @Override
  public PeriodStatistics getOriginalReliablePeriods() {
    return fullTimeSeriesInfo.getOriginalReliablePeriods();
  }

  @Override
  public PeriodStatistics getCorrectedReliablePeriods() {
    return fullTimeSeriesInfo.getCorrectedReliablePeriods();
  }

  @Override
  public PeriodStatistics getCompletedReliablePeriods() {
    return fullTimeSeriesInfo.getCompletedReliablePeriods();
  }

  @Override
  public PeriodStatistics getOriginalDoubtfulPeriods() {
    return fullTimeSeriesInfo.getOriginalDoubtfulPeriods();
  }

  @Override
  public PeriodStatistics getCorrectedDoubtfulPeriods() {
    return fullTimeSeriesInfo.getCorrectedDoubtfulPeriods();
  }

  @Override
  public PeriodStatistics getCompletedDoubtfulPeriods() {
    return fullTimeSeriesInfo.getCompletedDoubtfulPeriods();
  }

  @Override
  public PeriodStatistics getOriginalUnreliableNonMissingPeriods() {
    return fullTimeSeriesInfo.getOriginalUnreliableNonMissingPeriods();
  }

  @Override
  public PeriodStatistics getCorrectedUnreliableNonMissingPeriods() {
    return fullTimeSeriesInfo.getCorrectedUnreliableNonMissingPeriods();
  }

  @Override
  public PeriodStatistics getCompletedUnreliableNonMissingPeriods() {
    return fullTimeSeriesInfo.getCompletedUnreliableNonMissingPeriods();
  }

  /**
   * Soft and hard limit periods, like the check periods after them, forward unchanged.
   */
  @Override
  public PeriodStatistics getSoftMinPeriods() {
    return fullTimeSeriesInfo.getSoftMinPeriods();
  }

  @Override
  public PeriodStatistics getSoftMaxPeriods() {
    return fullTimeSeriesInfo.getSoftMaxPeriods();
  }

  @Override
  public PeriodStatistics getHardMinPeriods() {
    return fullTimeSeriesInfo.getHardMinPeriods();
  }

  @Override
  public PeriodStatistics getHardMaxPeriods() {
    return fullTimeSeriesInfo.getHardMaxPeriods();
  }

  @Override
  public PeriodStatistics getSameReadingPeriods() {
    return fullTimeSeriesInfo.getSameReadingPeriods();
  }

  @Override
  public PeriodStatistics getRateOfChangePeriods() {
    return fullTimeSeriesInfo.getRateOfChangePeriods();
  }

  @Override
  public PeriodStatistics getTemporaryShiftPeriods() {
    return fullTimeSeriesInfo.getTemporaryShiftPeriods();
  }

  @Override
  public PeriodStatistics getOscillationPeriods() {
    return fullTimeSeriesInfo.getOscillationPeriods();
  }

  @Override
  public PeriodStatistics getSeriesComparisonPeriods() {
    return fullTimeSeriesInfo.getSeriesComparisonPeriods();
  }

  @Override
  public PeriodStatistics getFlagComparisonPeriods() {
    return fullTimeSeriesInfo.getFlagComparisonPeriods();
  }

  @Override
  public PeriodStatistics getSpatialHomogeneityPeriods() {
    return fullTimeSeriesInfo.getSpatialHomogeneityPeriods();
  }

  /**
   * Intervals come from the same object as getIntervalStatisticValues.
   */
  @Override
  public Period[] getStatisticsIntervals() {
    return intervalStatistics.getStatisticsIntervals();
  }

  /**
   * Per-interval statistics also come from intervalStatistics, not from the full summary.
   */
  @Override
  public long[] getIntervalsStatistics() {
    return intervalStatistics.getIntervalStatistics();
  }

  /**
   * Only the full summary is re-targeted; the interval statistics object is shared between the old
   * and new wrapper, so moving to another location keeps identical interval values.
   */
  @Override
  public IntervalStatisticsTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location location, final Location originalLocation, final boolean shareFlagDate) {
    return new IntervalStatisticsTimeSeriesInfo(fullTimeSeriesInfo.createFor(timeSeriesSet, location, originalLocation, shareFlagDate), intervalStatistics);
  }

  /**
   * Reports the full summary's size as this wrapper's size; the wrapper itself and
   * intervalStatistics add nothing.
   */
  @Override
  public long getMemorySize() {
    // Returns 0 when MemorySizeUtils.isAlreadyCounted reports this wrapper, before the full
    // summary is consulted.
    if (MemorySizeUtils.isAlreadyCounted(this)) {
      return 0;
    }
    return fullTimeSeriesInfo.getMemorySize();
  }
}
