/*
 * Maps a time in milliseconds to its zero-based calendar month in the given time zone. The start
 * of that month and the start of the next are cached as a half-open range, so repeated lookups
 * within the same month skip the calendar work.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class MonthCalendar {
    private final Calendar calendar;
    private long startMonthTime = Long.MIN_VALUE;
    private long startNextMonthTime = Long.MIN_VALUE;
    /**
     * -1 marks that no month has been cached yet, which forces the first lookup to compute.
     */
    private int monthIndex = -1;

    MonthCalendar(TimeZone timeZone) {
        calendar = new GregorianCalendar(timeZone);
    }

    @SuppressWarnings("MagicConstant")
    int getMonthIndex(long time) {
        if (monthIndex != -1 && startMonthTime <= time && time < startNextMonthTime)
            return monthIndex;

        calendar.setTimeInMillis(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar.MONTH is zero based, so January gives 0 and December gives 11.
        monthIndex = calendar.get(Calendar.MONTH);
        startMonthTime = calendar.getTimeInMillis();
        // For a time on 15 March, the cached range becomes [1 March 00:00, 1 April 00:00) in the
        // calendar's time zone.
        calendar.add(Calendar.MONTH, 1);
        startNextMonthTime = calendar.getTimeInMillis();

        return monthIndex;
    }
}
