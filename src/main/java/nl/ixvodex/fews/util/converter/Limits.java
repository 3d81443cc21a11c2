package nl.ixvodex.fews.util.converter;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Float range used as the key for equations. It is ordered by lower limit, then by upper limit.
 */
public class Limits implements Comparable {
	/**
	 * Shared formatter; every constructor sets at least two fraction digits, so 5 prints as "5.00"
	 * in the default locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance();
    /**
     * ANY_LIMIT and NEVER are recognised by identity, so only these two instances get the special
     * treatment in the overlap checks.
     */
    public static final Limits ANY_LIMIT = new Limits(-Float.MAX_VALUE, Float.MAX_VALUE);
    public static final Limits NEVER = new Limits();

    //Fields
    private final float lowerLimit;
    private final float upperLimit;

    //Constructor
    /**
     * Creates an instance never overlaps.
     */
    public Limits() {
        // The lower limit lies above the upper limit, so contains and containsUntill are false for
        // every value.
        lowerLimit = Float.MAX_VALUE;
        upperLimit = -Float.MAX_VALUE;
        numberFormat.setMinimumFractionDigits(2);
    }

    /**
     * Creates an instance ranging from lowerLimit and upperLimit
     */
    public Limits(float lowerLimit, float upperLimit) {
        // NaN is rejected because every comparison with NaN is false, which would break ordering
        // and containment.
        if (Float.isNaN(lowerLimit))
            throw new IllegalArgumentException("lowerLimit NaN");
        if (Float.isNaN(upperLimit))
            throw new IllegalArgumentException("upperLimit NaN");
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
        numberFormat.setMinimumFractionDigits(2);
    }

    //Methods

    /**
     * Compares limits and  checks if any common values can be found.
     * @param limits the limits to check
     * @return true if any value between the value interval of limits is in this period's value interval.
     */
    public boolean isAnyValueCommon(final Limits limits) {
        if (this == NEVER)
            return false;
        if (this == ANY_LIMIT)
            return true;
        // Overlap holds when the other range's upper end lies inside this range, its lower end
        // lies inside, or it spans this range entirely. Touching ranges such as [0,10] and [10,20]
        // count as overlapping.
        if (lowerLimit <= limits.upperLimit && limits.upperLimit <= upperLimit)
            return true;
        if (lowerLimit <= limits.lowerLimit && limits.lowerLimit <= upperLimit)
            return true;
        if (limits.lowerLimit < lowerLimit && limits.upperLimit > upperLimit)
            return true;
        return false;
    }

    /**
     * Compares limits and  checks if any common values can be found. Excepts the boundarys of limits
     * @param limits the limits to check
     * @return true if any value between the value interval of limits is in this period's value interval.
     */
    public boolean isAnyValueCommonExceptBoundarys(final Limits limits) {
        if (this == NEVER)
            return false;
        if (this == ANY_LIMIT)
            return true;
        // Strict comparisons mean that touching ranges such as [0,10] and [10,20] do not count
        // here.
        if (lowerLimit < limits.upperLimit && limits.upperLimit < upperLimit)
            return true;
        if (lowerLimit < limits.lowerLimit && limits.lowerLimit < upperLimit) {
            return true;
        }
        if (lowerLimit == limits.lowerLimit && lowerLimit < Math.min(upperLimit, limits.upperLimit))
            return true;
        if (limits.lowerLimit < lowerLimit && limits.upperLimit > upperLimit)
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
     * Checks if a value is within this periods value interval (value)
     * @param limit the value to check
     * @return true if value is between LowerValue and UpperValue of this time span
     */
    public boolean contains(float limit) {
        return lowerLimit <= limit && limit <= upperLimit;
    }

    /**
     * Checks if a value is within this periods value interval (value)
     * @param limit the value to check
     * @return true if value is between LowerValue and UpperValue of this time span. Does not include the upper limit
     */
    public boolean containsUntill(float limit) {
        // Half-open, so with adjacent ranges [0,10) and [10,20) the value 10 selects only the
        // second.
        return lowerLimit <= limit && limit < upperLimit;
    }

    @Override
    public String toString() {
        if (this == ANY_LIMIT)
            return "any limit";
        if (this == NEVER)
            return "never";
        return "lower limit: " + numberFormat.format(lowerLimit) + ", upper limit: " + numberFormat.format(upperLimit);
    }

    /**
     * determines order by lower and upper limit.
     * @return <li>0 if: time spans have equal lower and upper limits</li>
     * <li>1 if: this.lowerLimit > other.lowerLimit || this.lowerLimit == other.lowerLimit && this.upperLimit > other.upperLimit</li>
     * <li>-1 if: this.lowerLimit < other.lowerLimit || this.lowerLimit == other.lowerLimit && this.upperLimit < other.upperLimit</li>
     */
    @Override
    public int compareTo(Object object)
    {
        // Any instance sorts after null.
        if (object == null)
            return 1;
        final Limits otherPeriod = (Limits) object;
        if (getLowerLimit() < otherPeriod.getLowerLimit())
            return -1;
        else if (getLowerLimit() > otherPeriod.getLowerLimit())
            return 1;
        else if (getUpperLimit() < otherPeriod.getUpperLimit())
            return -1;
        else if (getUpperLimit() > otherPeriod.getUpperLimit())
            return 1;
        else
            return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Equal when the classes match and both limits compare equal; -0.0f and 0.0f count as
        // equal.
        return !(o == null ||  getClass() != o.getClass()) && compareTo(o) == 0;
    }

    @Override
    public int hashCode()
    {
        // Both signed zeros hash to 0, in line with equals.
        int result = lowerLimit != +0.0f ? Float.floatToIntBits(lowerLimit) : 0;
        result = 31 * result + (upperLimit != +0.0f ? Float.floatToIntBits(upperLimit) : 0);
        return result;
    }

    //Construction
    public static boolean limitsOverlap(final Limits checkLimits, final ArrayList<Limits> allLimits)
    {
        // Linear scan over half-open ranges, as containsUntill reads them, so a range touching an
        // existing one does not count as overlapping.
        for (final Limits limits : allLimits)
        {
            if (limits.lowerLimit < checkLimits.upperLimit && checkLimits.lowerLimit < limits.upperLimit)
                return true;
        }
        return false;
    }
}
