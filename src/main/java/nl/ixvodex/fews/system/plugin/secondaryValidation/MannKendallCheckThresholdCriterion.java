/*
 * Holds one threshold for a Mann-Kendall trend check: trend type, confidence coefficient, delta,
 * maximum drift, output flag details, a LogEventGroup and a set of time series groups. A NaN delta
 * or maximum drift turns the matching test off, as testZStatistic and testMaximumDrift report.
 * Instances are immutable and compare by value, with NaN equal to NaN, so they can serve as keys
 * or be sorted. compareTo puts criteria with output flag 0 first, then orders by log level,
 * confidence, delta, drift and trend type.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;

import org.apache.logging.log4j.Level;

final class MannKendallCheckThresholdCriterion implements Comparable<MannKendallCheckThresholdCriterion> {
    private final MannKendallCheck.TrendType trendType;
    private final double confidenceCoefficient;
    private final double delta;
    private final double maximumDrift;
    private final int outputFlag;
    private final boolean updateFlags;
    private final String outputFlagString;
    private final Level logLevel;
    private final LogEventGroup logEventGroup;
    private final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet;

    public MannKendallCheckThresholdCriterion(
        MannKendallCheck.TrendType trendType,
        double confidenceCoefficient,
        double delta,
        double maximumDrift,
        int outputFlag,
        boolean updateFlags,
        String outputFlagString,
        LogEventGroup logEventGroup,
        Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet)
    {
        this.trendType = trendType;
        this.confidenceCoefficient = confidenceCoefficient;
        this.delta = delta;
        this.maximumDrift = maximumDrift;
        this.outputFlag = outputFlag;
        this.updateFlags = updateFlags;
        this.outputFlagString = outputFlagString;
        this.logEventGroup = logEventGroup;
        // The level is derived once from the LogEventGroup, so logEventGroup must not be null.
        this.logLevel = CastorUtils.getPriorityFromCastor(logEventGroup.getLogLevel());
        // A null set becomes an empty one. The result is an unmodifiable view, so changes the
        // caller makes later to the passed set still show through.
        this.timeSeriesGroupsLastUpdateSet =
            Collections.unmodifiableSet(timeSeriesGroupsLastUpdateSet != null ? timeSeriesGroupsLastUpdateSet : new HashSet<TimeSeriesGroup>());
    }

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder(5);
        s.append(trendType);
        s.append(String.format(",confidenceCoefficient=%.3f", confidenceCoefficient));
        s.append(String.format(",delta=%.3f", delta));
        s.append(String.format(",maximumDrift=%.3f", maximumDrift));
        s.append(",priority=").append(logLevel);
        return s.toString();
    }

    public MannKendallCheck.TrendType getTrendType() {
        return trendType;
    }

    /**
     * Returns the confidence coefficient, despite the interval wording.
     */
    public double getConfidenceInterval() {
        return confidenceCoefficient;
    }

    public double getDelta() {
        return delta;
    }

    /**
     * True unless the maximum drift is NaN, so a NaN drift disables the drift test.
     */
    public boolean testMaximumDrift() {
        return !Double.isNaN(maximumDrift);
    }

    /**
     * True unless delta is NaN, so a NaN delta disables the Z statistic test.
     */
    public boolean testZStatistic() {
        return !Double.isNaN(delta);
    }

    public double getMaximumDrift() {
        return maximumDrift;
    }

    public int getOutputFlag() {
        return outputFlag;
    }

    public boolean updateFlags() {
        return updateFlags;
    }

    public String getOutputFlagString() {
        return outputFlagString;
    }

    public LogEventGroup getLogEventGroup() {
        return logEventGroup;
    }

    /**
     * Uses only trend type and level, a subset of the fields equals compares, so equal criteria
     * share a hash. h += 31h + level gives 32h + level: sort index 2 and level 400 give 464.
     */
    @Override
    public int hashCode() {
        int hashCode = this.trendType.getSortIndex();
        hashCode += (31 * hashCode) + this.logLevel.intLevel();
        return hashCode;
    }

    /**
     * Treats two NaNs as equal, which == alone would not, so criteria with disabled tests can
     * still be equal.
     */
    private static boolean equals(double v1, double v2) {
        if (Double.isNaN(v1)) {
            return Double.isNaN(v2);
        } else {
            return v1 == v2;
        }
    }

    /**
     * Output flag, update flag, flag text, event group and time series groups are ignored here.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MannKendallCheckThresholdCriterion)) return false;
        MannKendallCheckThresholdCriterion c = (MannKendallCheckThresholdCriterion) o;
        if (this.logLevel != c.logLevel) return false;
        if (!equals(this.delta, c.delta)) return false;
        if (!equals(this.confidenceCoefficient, c.confidenceCoefficient)) return false;
        if (!equals(this.maximumDrift, c.maximumDrift)) return false;
        if (this.trendType != c.trendType) return false;
        return true;
    }

    /**
     * Order: output flag 0 before non-zero; less specific (less severe) level first; then higher
     * confidence, higher delta and higher drift first; then higher trend sort index first. For
     * example, a criterion with flag 0 precedes one with flag 5 whatever its other values.
     */
    @Override
    public int compareTo(MannKendallCheckThresholdCriterion c) {
        if ((this.outputFlag == 0) != (c.outputFlag == 0)) return this.outputFlag == 0 ? -1 : 1;
        if (this.logLevel != c.logLevel) return this.logLevel.isMoreSpecificThan(c.logLevel) ? 1 : -1;
        // Arguments are swapped in Double.compare to sort in descending order; since
        // Double.compare ranks NaN above every number, NaN values come first.
        if (!equals(this.confidenceCoefficient, c.confidenceCoefficient))
            return Double.compare(c.confidenceCoefficient, this.confidenceCoefficient);
        if (!equals(this.delta, c.delta)) return Double.compare(c.delta, this.delta);
        if (!equals(this.maximumDrift, c.maximumDrift)) return Double.compare(c.maximumDrift, this.maximumDrift);
        // Both sides here are known to differ, so a higher sort index returns -1 and sorts
        // earlier.
        if (this.trendType != c.trendType) return this.trendType.getSortIndex() > c.trendType.getSortIndex() ? -1 : 1;
        return 0;
    }

    public Set<TimeSeriesGroup> getTimeSeriesGroupLastUpdateSet() {
        return timeSeriesGroupsLastUpdateSet;
    }
}
