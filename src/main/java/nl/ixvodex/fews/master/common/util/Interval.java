/*
 * Immutable signed duration in milliseconds, built from two dates, seconds or a raw count, and
 * used to shift dates and compare lengths.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.Serializable;
import java.util.Date;

public class Interval implements Comparable<Interval>, Serializable {

    private static final long serialVersionUID = 3725877059807081621L;

    /**
     * Negative when theTimeEnd lies before theTimeBegin.
     */
    public Interval(Date theTimeBegin, Date theTimeEnd) {
        this(theTimeEnd.getTime() - theTimeBegin.getTime());
    }


    /**
     * Construct from the number of seconds in the interval.
     *
     * @param theNumSecs   the number of seconds in the interval
     *
     */
    public Interval(Double theNumSecs) {
        // The cast truncates toward zero below a millisecond: 1.2345 seconds becomes 1234 ms.
        this((long)(theNumSecs.doubleValue() * 1000.0));
    }


    public Interval(long theDiff) {
        myDiff = theDiff;
    }

    public long getTime() {
        return myDiff;
    }

    /**
     * Get the number of seconds in the interval.
     *
     * @return the number of seconds in the interval
     */
    public Double toDouble() {
        // Divides by 1000.0 in floating point, so 1500 ms gives 1.5 seconds.
        return new Double(getTime()/1000.0);
    }

    public Date after(Date theTime) {
        return new Date(theTime.getTime() + myDiff);
    }


    public Date before(Date theTime) {
        return new Date(theTime.getTime() - myDiff);
    }


    public int compareTo(Interval theRHS) {
        Interval theOther = theRHS;
        if (getTime() < theOther.getTime()) {
            return -1;
        } else if (getTime() > theOther.getTime()) {
            return 1;
        } else {
            return 0;
        }
    }


    public boolean equals(Object theRHS) {
        if (!(theRHS instanceof Interval)) {
            // Any non-Interval, including null, falls back to identity and so is unequal.
            return super.equals(theRHS);
        } else {
            Interval theOther = (Interval)theRHS;
            if (getTime() != theOther.getTime()) {
                return false;
            }
            return true;
        }
    }


    public int hashCode() {
        // Folds the high and low 32 bits of the millisecond count together, the same mix
        // Long.hashCode uses, so equal intervals hash alike.
        int aHashCode = (int)getTime() ^ (int)(getTime() >> 32);
        return aHashCode;
    }


    public String toString() {
        return Long.toString(getTime()) + "ms";
    }


    private final long myDiff;
}
