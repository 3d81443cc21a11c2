package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.util.Clasz;

/**
 * Fixed times of day on fixed days of every month, on the local clock of a time zone (so daylight
 * saving time is followed), e.g. 06:00 and 18:00 on the 1st and 15th. Used for scheduling.
 */
public final class TimesOfMonthDaylightSavingTimeStep extends CalendarMonthTimeStep {
    private final int[] daysOfMonth;
    private final int[] timesOfDay;

    private TimesOfMonthDaylightSavingTimeStep(int[] daysOfMonth, int[] timesOfDay, TimeZone timeZone) {
        super(timeZone);
        this.daysOfMonth = TimeStepUtils.checkCyclicTimes(daysOfMonth, 32);
        this.timesOfDay = TimeStepUtils.checkCyclicTimes(timesOfDay, 24L * 3600000L);
        if (this.daysOfMonth[0] < 1) throw new IllegalArgumentException("Day of month " + this.daysOfMonth[0] + " not within 1..31");
    }

    /**
     * daysOfMonth 1-31, timesOfDay in milliseconds after midnight.
     */
    public static TimesOfMonthDaylightSavingTimeStep getInstance(int[] daysOfMonth, int[] timesOfDay, TimeZone timeZone) {
        return new TimesOfMonthDaylightSavingTimeStep(daysOfMonth, timesOfDay, timeZone);
    }

    /**
     * A copy of the days of month, ascending.
     */
    public int[] getDaysOfMonth() {
        return Clasz.ints.copyOfArray(daysOfMonth);
    }

    /**
     * A copy of the times of day in milliseconds after midnight, ascending.
     */
    public int[] getTimesOfDay() {
        return Clasz.ints.copyOfArray(timesOfDay);
    }

    @Override
    long[] getTimesInMonth(int year, int month, GregorianCalendar calendar) {
        long[] res = new long[daysOfMonth.length * timesOfDay.length];
        int n = 0;
        for (int day : daysOfMonth) {
            for (int timeOfDay : timesOfDay) res[n++] = getTime(calendar, year, month, day, timeOfDay);
        }
        return sortedTimes(res);
    }

    public String getEncoded() {
        StringBuilder sb = new StringBuilder("DTOM");
        for (int day : daysOfMonth) sb.append('_').append(day);
        sb.append('T');
        for (int time : timesOfDay) sb.append('_').append(time);
        sb.append("TZ_").append(timeZone.getID());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimesOfMonthDaylightSavingTimeStep)) return false;
        TimesOfMonthDaylightSavingTimeStep that = (TimesOfMonthDaylightSavingTimeStep) o;
        return Arrays.equals(daysOfMonth, that.daysOfMonth) && Arrays.equals(timesOfDay, that.timesOfDay) && timeZone.hasSameRules(that.timeZone);
    }

    @Override
    public int hashCode() {
        return (Arrays.hashCode(daysOfMonth) * 31 + Arrays.hashCode(timesOfDay)) * 31 + timeZone.getRawOffset();
    }

    @Override
    public String toString() {
        return "days of month " + Arrays.toString(daysOfMonth) + " times of day " + Arrays.toString(timesOfDay) + ' ' + timeZone.getID();
    }
}
