/*
 * Models a time step as a unit times a multiplier, optionally divided by a divider, and converts
 * it to milliseconds through getLong. It can be built from a castor XML type, from explicit
 * values, or from a plain millisecond length.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.util.TimeUnit;

public class TimeSpan {
    private TimeUnit timeUnit;
    private long multiplier;
    private long divider;

    public TimeSpan(TimeSpanComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("Illegal argument for castor.");
        }
        timeUnit = TimeUnit.get(castor.getUnit().toString());
        // The castor type holds both as text; absent means 1.
        multiplier = castor.getMultiplier() == null ? 1 : Integer.parseInt(castor.getMultiplier());
        divider = castor.getDivider() == null ? 1 : Integer.parseInt(castor.getDivider());
    }

    public TimeSpan(TimeUnit timeUnit, int multiplier, int divider) {
        if (timeUnit == null) {
            throw new IllegalArgumentException("TimeUnit cannot be null.");
        }
        this.timeUnit = timeUnit;
        this.multiplier = multiplier;
        this.divider = divider;
    }

    /**
     * A length of zero becomes SECOND with multiplier and divider 0, so getLong returns 0.
     * Otherwise the divider keeps its default of 0.
     */
    public TimeSpan(long time, TimeUnit defaultUnit) {
        if (time == 0) {
            timeUnit = TimeUnit.SECOND;
            multiplier = 0;
            divider = 0;
        }
        else {
            timeUnit = TimeUnit.getLargestUnit(time, defaultUnit);
            // Integer division drops any remainder: 90000 ms over a 60000 ms unit gives multiplier
            // 1.
            multiplier = time / timeUnit.getMillis();
        }
    }

    public long getLong() {
        long stepMillis = timeUnit.getMillis();
        // A divider of 0 means no division. The division runs before the multiplication, so it
        // truncates first: a 1000 ms unit with divider 3 and multiplier 2 gives 333 * 2 = 666.
        if (divider != 0) {
            stepMillis /= divider;
        }
        stepMillis *= multiplier;
        return stepMillis;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(timeUnit.toString());
        sb.append(": ");
        // Only the multiplier is printed when it is positive, even if a divider is set. A zero
        // span prints just the unit and ": ".
        if (multiplier > 0) {
            sb.append(multiplier);
        }
        else if (divider > 0) {
            sb.append("1/");
            sb.append(divider);
        }
        return sb.toString();
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    public long getMultiplier() {
        return multiplier;
    }

    public long getDivider() {
        return divider;
    }
}
