/*
 * Maps a millisecond time to its zero-based calendar month (January is 0) in the given time zone,
 * caching the bounds of the last computed month. The cache and the Calendar are mutable instance
 * state.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MonthCalendar {

    private final Calendar calendar;
    private long startMonthTime = Long.MIN_VALUE;
    private long startNextMonthTime = java.lang.Long.MIN_VALUE;
    private int monthIndex = -1;

    public MonthCalendar(TimeZone timeZone) {
        calendar = new GregorianCalendar(timeZone);
    }

    public int getMonthIndex(long time) {
        // Example: after a mid-March time, any time from March 1 00:00 up to but excluding April 1
        // 00:00 returns 2 from the cache without calendar arithmetic.
        if (monthIndex != -1 && startMonthTime <= time && time < startNextMonthTime) {
            return monthIndex;
        } else {
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            monthIndex = calendar.get(Calendar.MONTH);
            startMonthTime = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            startNextMonthTime = calendar.getTimeInMillis();
        }
        return monthIndex;
    }

}
