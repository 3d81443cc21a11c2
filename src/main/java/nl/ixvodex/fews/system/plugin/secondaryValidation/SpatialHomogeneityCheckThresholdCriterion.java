/*
 * One threshold rule of a spatial homogeneity check. It is either absolute, where an error above
 * the threshold exceeds it, or relative, where the error must exceed the mean error times the
 * threshold. It also records whether a hit marks values unreliable or doubtful and whether flags
 * are updated, and it carries logger info and two output collectors. equals and compareTo use the
 * same four fields and ignore the logger info and outputs. Sorting puts flag-updating criteria
 * last, unreliable before doubtful, absolute before relative, and higher thresholds first.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;

final class SpatialHomogeneityCheckThresholdCriterion implements Comparable<SpatialHomogeneityCheckThresholdCriterion> {
    private final boolean outputFlagUnreliable;
    private final boolean updateFlags;
    private final boolean absolute;
    private final float threshold;
    private final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo;
    /**
     * Each criterion owns its own two collectors, created here and never replaced.
     */
    private final ComparisonCheckOutput loggingCheckOutput = new ComparisonCheckOutput();
    private final ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();

    
    public SpatialHomogeneityCheckThresholdCriterion(final boolean outputFlagUnreliable,
                                                     final int outputMode,
                                                     final boolean absolute,
                                                     final float threshold,
                                                     final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo) {
        this.outputFlagUnreliable = outputFlagUnreliable;
        // output mode 1 means the flags are updated
        this.updateFlags = outputMode == 1;
        this.absolute = absolute;
        this.threshold = threshold;
        this.secondaryValidationLoggerInfo = secondaryValidationLoggerInfo;
    }

    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        s.append(outputFlagUnreliable ? "unreliable" : "doubtful");
        s.append(',');
        s.append(absolute ? "absolute" : "relative");
        s.append(',');
        s.append(threshold);
        return s.toString();
    }

    public boolean updateFlags() {
        return updateFlags;
    }

    public boolean exceedsAbsolute(final float error) {
        // Always false for a relative criterion, so at most one of the two exceeds methods can be
        // true.
        return absolute && error > threshold;
    }

    public boolean exceedsRelative(final float error, final float meanError) {
        // With threshold 2.5 and mean error 0.4 the limit is 1.0, so an error of 1.2 exceeds it
        // and an error of exactly 1.0 does not.
        return !absolute && error > meanError * threshold;
    }

    public boolean isOutputFlagUnreliable() {
        return outputFlagUnreliable;
    }

    public ComparisonCheckOutput getLoggingCheckOutput() {
        return loggingCheckOutput;
    }

    public ComparisonCheckOutput getComparisonCheckOutput() {
        return comparisonCheckOutput;
    }

    public SecondaryValidationLoggerInfo getSecondaryValidationLoggerInfo() {
        return secondaryValidationLoggerInfo;
    }

    @Override
    public int hashCode() {
        // Gives values from 0 to 7 and leaves out threshold, so criteria that differ only in
        // threshold share a hash. Equal criteria still hash alike.
        return (updateFlags ? 4 : 0) + (outputFlagUnreliable ? 0 : 2) + (absolute ? 0 : 1);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof SpatialHomogeneityCheckThresholdCriterion)) {
            return false;
        }
        final SpatialHomogeneityCheckThresholdCriterion c = (SpatialHomogeneityCheckThresholdCriterion)o;
        if (outputFlagUnreliable != c.outputFlagUnreliable) {
            return false;
        }
        if (updateFlags != c.updateFlags) {
            return false;
        }
        if (absolute != c.absolute) {
            return false;
        }
        // Plain float comparison, so a NaN threshold never equals anything, including itself.
        if (threshold != c.threshold) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(final SpatialHomogeneityCheckThresholdCriterion c) {
        int result = updateFlags == c.updateFlags ? 0 : updateFlags ? 1 : -1;
        if (result != 0) {
            return result;
        }
        result = outputFlagUnreliable == c.outputFlagUnreliable ? 0 : outputFlagUnreliable ? -1 : 1;
        if (result != 0) {
            return result;
        }
        result = absolute == c.absolute ? 0 : absolute ? -1 : 1;
        if (result != 0) {
            return result;
        }
        // A larger threshold sorts first, so 3.0 comes before 2.0 among otherwise equal criteria.
        return threshold == c.threshold ? 0 : threshold > c.threshold ? -1 : 1;
    }
}
