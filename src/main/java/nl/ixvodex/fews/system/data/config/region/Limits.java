package nl.ixvodex.fews.system.data.config.region;

import java.text.NumberFormat;

/**
 * A limits object is made up of a lower and an upper limit.
 *
 */
public class Limits implements Comparable
{
  /**
   * Shared by all instances. Every constructor sets its minimum fraction digits to 2, so 1.5
   * prints with two decimals.
   */
  private static NumberFormat numberFormat = NumberFormat.getNumberInstance();

/** ANY_LIMIT is defined as a limit for wich any float is a valid value. */
  public static final Limits  ANY_LIMIT = new Limits( -Float.MAX_VALUE, Float.MAX_VALUE);

/** NEVER is defined as a limit for which no float is a valid value. */
  public static final Limits NEVER = new Limits();

  private final float lowerLimit;
  private final float upperLimit;

  /**
   * Constructor which sets lower and upper limit such that the limits
   * never apply (NEVER).
   */
  public Limits()
  {
    // Lower lies above upper, so contains and containsUntill are false for every float. For
    // example, contains(0) tests MAX <= 0.
    lowerLimit = Float.MAX_VALUE;
    upperLimit = -Float.MAX_VALUE;
    numberFormat.setMinimumFractionDigits(2);
  }

  public Limits(final float lowerLimit, final float upperLimit)
  {
    // NaN is rejected because every comparison with it is false. There is no check that lower <=
    // upper, and a reversed pair behaves like NEVER.
    if (Float.isNaN(lowerLimit)){
      throw new IllegalArgumentException("lowerLimit NaN");
    }
    if (Float.isNaN(upperLimit)){
      throw new IllegalArgumentException("upperLimit NaN");
    }
    this.lowerLimit = lowerLimit;
    this.upperLimit = upperLimit;
    numberFormat.setMinimumFractionDigits(2);
  }


  /**
   * Returns <code>true</code> if any value lies in both this limit and the provided limit. Otherwise
   * <code>false</code> is returned.
   *
   * @param limits limits to check
   *
   * @return true if any value lies in both this limit and the provided limit. Otherwise false
   */
  public boolean isAnyValueCommon(final Limits limits)
  {
    // These shortcuts test only this object. An argument of NEVER or ANY_LIMIT goes through the
    // bound tests below, which give false and true for an ordinary range.
    if (this == Limits.NEVER) return false;
    if (this == Limits.ANY_LIMIT) return true;

    // Overlap means the other's upper or lower bound lies inside this range (inclusive), or the
    // other strictly encloses this one. With this [0,10], [-5,20] matches only the third test, and
    // [10,15] matches the second because 10 is shared.
    if (lowerLimit <= limits.upperLimit && limits.upperLimit <= upperLimit) {
      return true;
    }
    if (lowerLimit <= limits.lowerLimit && limits.lowerLimit <= upperLimit) {
      return true;
    }
    if (limits.lowerLimit < lowerLimit && limits.upperLimit > upperLimit) {
      return true;
    }
    return false;
  }

  /**
   * Returns lower limit.
   *
   * @return lower limit
   */
  public float getLowerLimit()
  {
    return lowerLimit;
  }

  /**
   * Returns upper limit.
   *
   * @return upper limit.
   */
  public float getUpperLimit()
  {
    return upperLimit;
  }


  /**
   * Returns <code>true</code> if <code>limit</code> lies between, or equal to this <code>Limit</code> boundaries.
   *
   * @param limit limit to test
   *
   * @return <code>true</code> if <code>limit</code> lies between, or equal to this <code>Limit</code> boundaries.
   */
  public boolean contains(final float limit)
  {
    return lowerLimit <= limit && limit <= upperLimit;
  }


  /**
   * Returns <code>true</code> if <code>limit</code> lies between, or equal to lower limit
   * and lies strictly smaller than the upper limit of this <code>Limits</code>.
   *
   * @param limit limit to test
   *
   * @return <code>true</code> if <code>limit</code> lies between, or equal to lower limit
   * and lies strictly smaller than the upper limit of this <code>Limits</code>.
   */
  public boolean containsUntill(final float limit)
  {
    // Half-open [lower, upper): with [0,10], 0 is inside and 10 is not.
    return lowerLimit <= limit && limit < upperLimit;
  }

  public String toString()
  {
    // Identity checks, so a new Limits with the same bounds as ANY_LIMIT prints its numbers.
    if (this == ANY_LIMIT) return "any limit";
    if (this == NEVER) return "never";
    return "lower limit: " + numberFormat.format(lowerLimit) + ", upper limit: " + numberFormat.format(upperLimit);
  }

  public int compareTo(final Object object)
  {
    if (object == null) return 1;
    final Limits otherPeriod = (Limits) object;
    // Lower bound first, then upper: [0,5] sorts before [0,10], and both sort before [1,2].
    if (getLowerLimit() < otherPeriod.getLowerLimit()) return -1;
    if (getLowerLimit() > otherPeriod.getLowerLimit()) return 1;
    if (getUpperLimit() < otherPeriod.getUpperLimit()) return -1;
    if (getUpperLimit() > otherPeriod.getUpperLimit()) return 1;
    return 0;
  }

  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Equality follows compareTo, so bounds of -0.0 and 0.0 count as equal.
    return compareTo(o) == 0;
  }

  public int hashCode()
  {
    int result;
    result = (lowerLimit != 0.0f? Float.floatToIntBits(lowerLimit) : 0);
    result = 31 * result + (upperLimit != 0.0f ? Float.floatToIntBits(upperLimit) : 0);
    return result;
  }
}
