/*
 * Holds one threshold rule of the spatial homogeneity check and tests a deviation against it,
 * either against a fixed absolute limit or against a limit scaled by a value. A NaN limit means
 * that part is absent, so the matching exceeds method returns false. appliesWhenWeightedNeighbors
 * picks whether the deviation is tested by its size, as it is, or negated.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import nl.ixvodex.fews.castor.types.HigherLowerEnumStringType;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput;

/**
 * Drempelcriterium voor de ruimtelijke vergelijkingscontrole
 */
final class SpatialHomogeneityCheckThresholdCriterion implements Comparable<SpatialHomogeneityCheckThresholdCriterion> {
    private final boolean outputFlagUnreliable;
    private final boolean updateFlags;
    private final float absolute;
    private final float relative;
    private final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo;
    private HigherLowerEnumStringType appliesWhenWeightedNeighbors;
    private final ComparisonCheckOutput comparisonCheckOutput = new ComparisonCheckOutput();
    private byte flagSourceByte;

    SpatialHomogeneityCheckThresholdCriterion(final boolean outputFlagUnreliable, final CustomFlagSource flagSource, final int updateFlagCode, final float absolute, final float relative,
                                              final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo, final HigherLowerEnumStringType appliesWhenWeightedNeighbors) {
        this.outputFlagUnreliable = outputFlagUnreliable;
        // CustomFlagSource.NONE is not converted through toByte but stored as the fixed code 14;
        // any other source uses its own byte.
        this.flagSourceByte =flagSource == CustomFlagSource.NONE ? (byte) 14 : flagSource.toByte();
        // Only code 1 turns flag updating on; every other code leaves it off.
        this.updateFlags = updateFlagCode == 1;
        this.absolute = absolute;
        this.relative = relative;
        this.secondaryValidationLoggerInfo = secondaryValidationLoggerInfo;
        this.appliesWhenWeightedNeighbors = appliesWhenWeightedNeighbors;
    }

    public String toString() {
        StringBuilder stringBuffer = new StringBuilder((outputFlagUnreliable ? "unreliable" : "doubtful") + ",");
        if (!Float.isNaN(absolute)) stringBuffer.append("absolute: " + absolute);
        if (!Float.isNaN(relative)) stringBuffer.append("relative: " + relative);
        return stringBuffer.toString();
    }

    public boolean updateFlags() {
        return updateFlags;
    }


    /**
     * Example with absolute 2 and deviation -3: HIGHERORLOWER gives true, LOWER tests -3 > 2 and
     * gives false, and any other setting, null included, tests 3 > 2 and gives true. A deviation
     * equal to the limit never exceeds it.
     */
    public boolean exceedsAbsolute(float deviation) {
        if (Float.isNaN(absolute))
            return false;
        else if (appliesWhenWeightedNeighbors == HigherLowerEnumStringType.HIGHERORLOWER)
            return Math.abs(deviation) > absolute;
        else if (appliesWhenWeightedNeighbors == HigherLowerEnumStringType.LOWER)
            return deviation > absolute;
        else
            return -deviation > absolute;

    }

    public boolean hasAbsolute() {
        return !Float.isNaN(absolute);
    }


    /**
     * The limit is value times relative, so it turns negative for negative values. Example:
     * relative 0.1 and value 50 give a limit of 5, and deviation 6 exceeds it under HIGHERORLOWER
     * or LOWER only.
     */
    public boolean exceedsRelative(float deviation, float value) {
        if (Float.isNaN(relative))
            return false;
        else if (appliesWhenWeightedNeighbors == HigherLowerEnumStringType.HIGHERORLOWER)
            return Math.abs(deviation) > value * relative;
        else if (appliesWhenWeightedNeighbors == HigherLowerEnumStringType.LOWER)
            return deviation > value * relative;
        else
            return -deviation > value * relative;

    }

    public boolean hasRelative() {
        return !Float.isNaN(relative);
    }


    public float getRelative() {
        return relative;
    }

    public boolean isOutputFlagUnreliable() {
        return outputFlagUnreliable;
    }

    public ComparisonCheckOutput getComparisonCheckOutput() {
        return comparisonCheckOutput;
    }

    public byte getFlagSourceByte() {
        return flagSourceByte;
    }

    public SecondaryValidationLoggerInfo getSecondaryValidationLoggerInfo() {
        return secondaryValidationLoggerInfo;
    }

    /**
     * Adds weights for updateFlags, doubtful output, missing absolute and missing relative;
     * criteria equal under equals share all four facts, so their hashes match. Example: updating,
     * doubtful, absolute set and relative NaN give 5 + 3 + 0 + 1 = 9.
     */
    public int hashCode() {
        return (updateFlags ? 5 : 0) + (outputFlagUnreliable ? 0 : 3) + (!Float.isNaN(absolute) ? 0 : 2) + (Float.isNaN(this.relative) ? 1 : 0);
    }

    /**
     * Direction, flag source and logger info are not compared; Float.compare counts NaN as equal
     * to NaN, so two criteria that both lack a limit can still match.
     */
    public boolean equals(Object object) {
        if (!(object instanceof SpatialHomogeneityCheckThresholdCriterion)) return false;
        SpatialHomogeneityCheckThresholdCriterion that = (SpatialHomogeneityCheckThresholdCriterion) object;
        if (this.outputFlagUnreliable != that.outputFlagUnreliable) return false;
        if (this.updateFlags != that.updateFlags) return false;
        if (Float.compare(this.absolute, that.absolute) != 0) return false;
        if (Float.compare(this.relative, that.relative) != 0) return false;
        return true;
    }

    /**
     * Non-updating criteria come first, then unreliable before doubtful, then larger absolute and
     * then larger relative limits first. Float.compare ranks NaN above every number, so a
     * criterion without an absolute limit sorts before one with absolute 5.
     */
    public int compareTo(SpatialHomogeneityCheckThresholdCriterion that) {
        if (this.updateFlags != that.updateFlags) return this.updateFlags ? 1 : -1;
        if (this.outputFlagUnreliable != that.outputFlagUnreliable) return this.outputFlagUnreliable ? -1 : 1;
        if (Float.compare(this.absolute, that.absolute) != 0) return Float.compare(that.absolute, this.absolute);
        if (Float.compare(this.relative, that.relative) != 0) return Float.compare(that.relative, this.relative);
        return 0;
    }
}
