package nl.ixvodex.util;

import java.util.Date;

/**
 * A date that cannot be changed after it is made, so it can be handed out without copying.
 */
public final class UnmodifiableDate extends Date {

    public UnmodifiableDate(long time) {
        super(time);
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setYear(int year) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setMonth(int month) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setDate(int date) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setHours(int hours) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setMinutes(int minutes) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }

    @Override
    @Deprecated
    public void setSeconds(int seconds) {
        throw new UnsupportedOperationException("Unmodifiable date");
    }
}
