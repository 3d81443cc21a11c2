package nl.ixvodex.fews.system.data.config.region.deprecated;

import java.text.NumberFormat;
import java.util.ArrayList;

import nl.ixvodex.util.Arguments;

/**
 * This immutable class describes the boundaries between which a certain function or rule is valid.
 */
@Deprecated
public final class DeprecatedLimits implements Comparable<DeprecatedLimits> {

    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * Covers every finite float. isAnyValueCommon answers true at once for it.
     */
    public static final DeprecatedLimits ANY_LIMIT = new DeprecatedLimits(-Float.MAX_VALUE, Float.MAX_VALUE);
    /**
     * The lower limit lies above the upper, so containsUntil holds for no value. isAnyValueCommon
     * answers false at once for it.
     */
    public static final DeprecatedLimits NEVER = new DeprecatedLimits();

    private final float lowerLimit;
    private final float upperLimit;
    private final int flag;

    private DeprecatedLimits() {
        lowerLimit = Float.MAX_VALUE;
        upperLimit = -Float.MAX_VALUE;
        flag = -1;
        numberFormat.setMinimumFractionDigits(2);
    }

    public DeprecatedLimits(final float lowerLimit, final float upperLimit) {
        this(lowerLimit, upperLimit, -1);
    }

    public DeprecatedLimits(final float lowerLimit, final float upperLimit, int flag) {
        // NaN limits are rejected because every comparison with NaN is false, which would break
        // containment and ordering.
        Arguments.require.notNaN(lowerLimit).notNaN(upperLimit);

        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        this.flag = flag;

        numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * True when the ranges share a point, with both ends treated as inclusive: either end of other
     * lies inside this, or other encloses this. Only this, not other, is checked against the
     * constants.
     */
    public boolean isAnyValueCommon(final DeprecatedLimits other) {
        if (this == NEVER) return false;
        if (this == ANY_LIMIT) return true;

        if (lowerLimit <= other.upperLimit && other.upperLimit <= upperLimit) return true;
        if (lowerLimit <= other.lowerLimit && other.lowerLimit <= upperLimit) return true;
        return other.lowerLimit < lowerLimit && other.upperLimit > upperLimit;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public int getFlag() {
        return flag;
    }

    public boolean containsUntil(float value) {
        // Half-open range: the lower limit is included and the upper excluded, so the adjacent
        // ranges [0,10) and [10,20) never both contain 10.
        return lowerLimit <= value && value < upperLimit;
    }

    @Override
    public String toString() {
        if (this == ANY_LIMIT) return "any limit";
        if (this == NEVER) return "never";
        return "lower limit: " + numberFormat.format(lowerLimit) + ", upper limit: " + numberFormat.format(upperLimit);
    }

    /**
     * Defines a natural sort of {@link DeprecatedLimits} objects.  Lesser  are at the beginning, greater
     * {@link DeprecatedLimits} at the end.
     *
     * @param o {@link DeprecatedLimits} for comparison
     *
     * @return result of comparison
     */
    @Override
    public int compareTo(final DeprecatedLimits o) {
        // Orders by lower limit, then by upper limit. The flag is ignored, so limits that differ
        // only in flag are equal and collide as TreeMap keys.
        if (getLowerLimit() < o.getLowerLimit()) return -1;
        if (getLowerLimit() > o.getLowerLimit()) return +1;
        if (getUpperLimit() < o.getUpperLimit()) return -1;
        if (getUpperLimit() > o.getUpperLimit()) return +1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return compareTo((DeprecatedLimits) o) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        result = (lowerLimit != +0.0f ? Float.floatToIntBits(lowerLimit) : 0);
        return 31 * result + (upperLimit != +0.0f ? Float.floatToIntBits(upperLimit) : 0);
    }

    /**
     * Method decides whether a new limits domain is part of a previously defined range of limits domains.
     *
     * @param limits The new {@link DeprecatedLimits} domain.
     * @param map    a collection of limit domains.
     *
     * @return true if there is an overlap, otherwise false.
     */
    public static boolean limitsOverlap(final DeprecatedLimits limits, final ArrayList<DeprecatedLimits> map) {
        // Each existing range is checked in turn. An empty list means no overlap.
        for (DeprecatedLimits existingLimit : map) {
            if (existingLimit.isAnyValueCommon(limits)) {
                return true;
            }
        }
        return false;
    }

}
