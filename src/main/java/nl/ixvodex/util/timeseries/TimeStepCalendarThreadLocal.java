package nl.ixvodex.util.timeseries;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A calendar in one time zone per thread, for time steps that are shared between threads.
 */
final class TimeStepCalendarThreadLocal extends ThreadLocal<Calendar> {
    private final TimeZone timeZone;

    private TimeStepCalendarThreadLocal(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    static TimeStepCalendarThreadLocal getInstance(TimeZone timeZone) {
        return new TimeStepCalendarThreadLocal(timeZone);
    }

    @Override
    protected Calendar initialValue() {
        return new GregorianCalendar(timeZone);
    }
}
