/*
 * Float range used to test whether ranges share values and to sort them by lower bound, then upper
 * bound. ANY_LIMIT spans the whole finite float range. NEVER is empty because its lower bound lies
 * above its upper bound. Both overlap tests answer for these two by identity before comparing any
 * bounds. limitsOverlap applies isAnyValueCommon to each entry of a list.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class Limits implements Comparable {

    private static NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public static final Limits ANY_LIMIT = new Limits(-Float.MAX_VALUE, Float.MAX_VALUE);
    /**
     * No value fits between a lower bound of Float.MAX_VALUE and an upper bound of
     * -Float.MAX_VALUE; the identity checks below rely on this exact instance.
     */
    public static final Limits NEVER = new Limits();

    private final float lowerLimit;
    private final float upperLimit;

    public Limits() {
        lowerLimit = Float.MAX_VALUE;
        upperLimit = -Float.MAX_VALUE;
        numberFormat.setMinimumFractionDigits(2);
    }

    public Limits(float lowerLimit, float upperLimit) {
        if (Float.isNaN(lowerLimit))
            throw new IllegalArgumentException("lowerLimit NaN");
        if (Float.isNaN(upperLimit))
            throw new IllegalArgumentException("upperLimit NaN");
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * Overlap with bounds included: true when the other range's upper or lower bound falls inside
     * this range, or when the other range strictly encloses this one. For example, [0,10] and
     * [10,20] share 10, so the result is true.
     */
    public boolean isAnyValueCommon(Limits otherLimits) {
        if (this == NEVER)
            return false;

        if (this == ANY_LIMIT)
            return true;

        if (lowerLimit <= otherLimits.upperLimit && otherLimits.upperLimit <= upperLimit)
            return true;

        if (lowerLimit <= otherLimits.lowerLimit && otherLimits.lowerLimit <= upperLimit)
            return true;

        if (otherLimits.lowerLimit < lowerLimit && otherLimits.upperLimit > upperLimit)
            return true;

        return false;
    }


    /**
     * Same test with shared endpoints excluded, so [0,10] and [10,20] give false. Equal lower
     * bounds still count when both ranges extend above them; for example, [0,10] against [0,10] is
     * true through the equal-lower-bound check.
     */
    public boolean isAnyValueCommonExceptBoundarys(Limits otherLimits) {
        if (this == NEVER)
            return false;

        if (this == ANY_LIMIT)
            return true;

        if (lowerLimit < otherLimits.upperLimit && otherLimits.upperLimit < upperLimit)
            return true;

        if (lowerLimit < otherLimits.lowerLimit && otherLimits.lowerLimit < upperLimit)
            return true;

        if (lowerLimit == otherLimits.lowerLimit && lowerLimit < Math.min(upperLimit, otherLimits.upperLimit))
            return true;

        if (otherLimits.lowerLimit < lowerLimit && otherLimits.upperLimit > upperLimit)
            return true;

        return false;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    /**
     * Half-open membership: the lower bound is included and the upper bound is not, so 10 is
     * outside [0,10].
     */
    public boolean containsUntill(float value) {
        return lowerLimit <= value && value < upperLimit;
    }
    public String toString() {
        if (this == ANY_LIMIT)
            return "any limit";

        if (this == NEVER)
            return "never";

        return "lower limit: " + numberFormat.format(lowerLimit) + ", " + "upper limit: " + numberFormat.format(upperLimit);
    }

    /**
     * Orders by lower bound, then by upper bound. Any instance compares greater than null, and a
     * non-Limits argument fails the cast with ClassCastException.
     */
    public int compareTo(Object obj) {
        if (obj == null)
            return 1;
        Limits otherLimits = (Limits) obj;
        if (lowerLimit < otherLimits.lowerLimit)
            return -1;
        if (lowerLimit > otherLimits.lowerLimit)
            return 1;
        if (upperLimit < otherLimits.upperLimit)
            return -1;
        if (upperLimit > otherLimits.upperLimit)
            return 1;
        return 0;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        return compareTo(o) == 0;
    }

    /**
     * A bound equal to zero contributes 0 instead of its bit pattern. -0.0 also passes the == test
     * against +0.0, so both zeros hash alike, which matches equals through compareTo.
     */
    public int hashCode() {
        int result;
        result = (lowerLimit != +0.0f ? Float.floatToIntBits(lowerLimit) : 0);
        result = 31 * result + (upperLimit != +0.0f ? Float.floatToIntBits(upperLimit) : 0);
        return result;
    }

    /**
     * Returns true at the first entry that shares a value with limits, bounds included; an empty
     * list gives false.
     */
    public static boolean limitsOverlap(Limits limits, ArrayList<Limits> limitsList){
        for(Limits limits2 : limitsList){
            if(limits2.isAnyValueCommon(limits)){
                return true;
            }
        }
        return false;
    }


}
