/*
 * Passes the millis to Date's constructor and overrides setTime and the deprecated field setters
 * to throw UnsupportedOperationException, so one instance can be shared and still keep its value.
 */
package nl.ixvodex.util;

import java.util.Date;

/**
 * A date whose time is fixed at construction; every setter throws.
 */
@SuppressWarnings("deprecation")
public final class UnmodifiableDate extends Date {

    public UnmodifiableDate(long time) {
        // Date's long constructor stores the time directly instead of calling the overridden
        // setTime, so construction does not throw.
        super(time);
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setYear(int year) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setMonth(int month) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setDate(int date) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setHours(int hours) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setMinutes(int minutes) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }

    @Override
    public void setSeconds(int seconds) {
        throw new UnsupportedOperationException("UnmodifiableDate");
    }
}
