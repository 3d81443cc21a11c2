/*
 * Holds one parsed Mann-Kendall threshold: the trend direction, the confidence coefficient with
 * its derived z bound delta, the maximum drift, the output flag and the logging settings. NaN in
 * delta or maximumDrift means that test is not configured, and the ordering defined here sets the
 * sequence in which MannKendallCheck.validate tries criteria.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.common.config.CastorUtils;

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

    MannKendallCheckThresholdCriterion(MannKendallCheck.TrendType type,
            double confidenceCoefficient, double delta, double maximumDrift, int outputFlag,
            boolean updateFlags, String outputFlagString, LogEventGroup logEventGroup) {
        this.trendType = type;
        this.confidenceCoefficient = confidenceCoefficient;
        this.delta = delta;
        this.maximumDrift = maximumDrift;
        this.outputFlag = outputFlag;
        this.updateFlags = updateFlags;
        this.outputFlagString = outputFlagString;
        this.logEventGroup = logEventGroup;
        // The log level is resolved once here; logEventGroup must not be null because getLogLevel
        // is called on it, and toString, equals, hashCode and compareTo all use the level.
        this.logLevel = CastorUtils.getPriorityFromCastor(this.logEventGroup.getLogLevel());
    }

    @Override
    public String toString() {
        return trendType +
                String.format(",confidenceCoefficient=%.3f", confidenceCoefficient) +
                String.format(",delta=%.3f", delta) +
                String.format(",maximumDrift=%.3f", maximumDrift) +
                ",priority=" + logLevel;
    }

    public MannKendallCheck.TrendType getTrendType() {
        return trendType;
    }

    public double getConfidenceInterval() {
        return confidenceCoefficient;
    }

    public double getDelta() {
        return delta;
    }

    public boolean testMaximumDrift() {
        return !Double.isNaN(maximumDrift);
    }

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

    @Override
    public int hashCode() {
        // Uses only the trend type and the log level, both of which equals compares, so equal
        // criteria hash alike. The expression works out to 32 * sortIndex + intLevel; for example,
        // UPWARD with intLevel 300 gives 32 + 300 = 332.
        int result = trendType.getSortIndex();
        result += 31 * result + logLevel.intLevel();
        return result;
    }

    /**
     * Treats two NaN values as equal, unlike ==, so two criteria that both leave a test
     * unconfigured still compare as equal on that field.
     */
    private static boolean equals(final double a, final double b) {
        if (Double.isNaN(a)) {
            return Double.isNaN(b);
        } else {
            return a == b;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares the log level, the three numbers and the trend type; outputFlag, updateFlags,
        // the flag string and the log event group are not compared.
        if (!(o instanceof MannKendallCheckThresholdCriterion)) {
            return false;
        }

        final MannKendallCheckThresholdCriterion other = (MannKendallCheckThresholdCriterion)o;
        if (logLevel != other.logLevel) {
            return false;
        }
        if (!equals(delta, other.delta)) {
            return false;
        }
        if (!equals(confidenceCoefficient, other.confidenceCoefficient)) {
            return false;
        }
        if (!equals(maximumDrift, other.maximumDrift)) {
            return false;
        }
        if (trendType != other.trendType) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(MannKendallCheckThresholdCriterion other) {

        // criteria with output flag 0 (unreliable) come first
        if (outputFlag != other.outputFlag) {
            return outputFlag == 0 ? -1 : 1;
        }
        if (logLevel != other.logLevel) {
            return logLevel.intLevel() < other.logLevel.intLevel() ? +1 : -1;
        }
        if (!equals(confidenceCoefficient, other.confidenceCoefficient)) {
            return confidenceCoefficient > other.confidenceCoefficient ? -1 : +1;
        }
        if (!equals(delta, other.delta)) {
            return Double.compare(other.delta, delta);
        }
        if (!equals(maximumDrift, other.maximumDrift)) {
            return Double.compare(other.maximumDrift, maximumDrift);
        }
        if (trendType != other.trendType) {
            return trendType.getSortIndex() > other.trendType.getSortIndex() ? -1 : +1;
        }

        return 0;
    }
}
