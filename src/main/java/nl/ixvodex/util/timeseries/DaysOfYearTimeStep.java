package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Midnight of fixed days of every year, e.g. March 15 and December 1, in a time zone. February 29
 * gives a time in leap years only. Each day may have an aggregation period: the month days from
 * start to end (inclusive) that its value covers.
 */
public final class DaysOfYearTimeStep extends CalendarMonthTimeStep {
    private final int[] months;
    private final int[] days;
    private final int[] startMonths;
    private final int[] startDays;
    private final int[] endMonths;
    private final int[] endDays;
    private final String label;

    /**
     * months 1-12, days 1-31; months[i] and days[i] form one day of the year.
     */
    public DaysOfYearTimeStep(int[] months, int[] days, TimeZone timeZone) {
        this(months, days, timeZone, null);
    }

    public DaysOfYearTimeStep(int[] months, int[] days, TimeZone timeZone, String label) {
        this(months, days, null, null, null, null, timeZone, label);
    }

    public DaysOfYearTimeStep(int[] months, int[] days, int[] startMonths, int[] startDays, int[] endMonths, int[] endDays, TimeZone timeZone, String label) {
        super(timeZone);
        if (months == null || days == null || months.length == 0) throw new IllegalArgumentException("No days of year");
        if (months.length != days.length) throw new IllegalArgumentException("months.length != days.length");
        int[] keys = new int[months.length];
        for (int i = 0; i < months.length; i++) {
            if (months[i] < 1 || months[i] > 12) throw new IllegalArgumentException("Month " + months[i] + " not within 1..12");
            if (days[i] < 1 || days[i] > 31) throw new IllegalArgumentException("Day " + days[i] + " not within 1..31");
            keys[i] = months[i] * 100 + days[i];
        }
        int[] order = DaysOfMonthTimeStep.sortOrder(keys);
        this.months = DaysOfMonthTimeStep.reorder(months, order);
        this.days = DaysOfMonthTimeStep.reorder(days, order);
        for (int i = 1; i < this.months.length; i++) {
            if (this.months[i] == this.months[i - 1] && this.days[i] == this.days[i - 1])
                throw new IllegalArgumentException("Day of year " + this.months[i] + '-' + this.days[i] + " occurs twice");
        }
        this.startMonths = startMonths == null ? null : DaysOfMonthTimeStep.reorder(startMonths, order);
        this.startDays = startDays == null ? null : DaysOfMonthTimeStep.reorder(startDays, order);
        this.endMonths = endMonths == null ? null : DaysOfMonthTimeStep.reorder(endMonths, order);
        this.endDays = endDays == null ? null : DaysOfMonthTimeStep.reorder(endDays, order);
        this.label = label;
    }

    /**
     * Parses what getEncoded writes: "DOY", then "_" and month * 100 + day for each day, e.g.
     * "DOY_315_1201", optionally followed by "TZ_" and a zone id; without it the zone is GMT.
     * Returns null when encoded is not of this form.
     */
    public static DaysOfYearTimeStep decode(String encoded) {
        if (encoded == null || !encoded.startsWith("DOY_")) return null;
        try {
            int indexOfTZ = encoded.indexOf("TZ_");
            String daysText = encoded.substring("DOY_".length(), indexOfTZ == -1 ? encoded.length() : indexOfTZ);
            TimeZone timeZone = indexOfTZ == -1 ? TimeZoneUtils.GMT : TimeZoneUtils.parseTimeZone(encoded.substring(indexOfTZ + "TZ_".length()));
            String[] texts = TextUtils.split(daysText, '_');
            int[] months = new int[texts.length];
            int[] days = new int[texts.length];
            for (int i = 0; i < texts.length; i++) {
                int monthDay = Integer.parseInt(texts[i].trim());
                months[i] = monthDay / 100;
                days[i] = monthDay % 100;
            }
            return new DaysOfYearTimeStep(months, days, timeZone);
        } catch (Exception e) {
            /* Not parsable */
            return null;
        }
    }

    public String getEncoded() {
        StringBuilder sb = new StringBuilder("DOY");
        for (int i = 0; i < months.length; i++) sb.append('_').append(months[i] * 100 + days[i]);
        if (timeZone.getRawOffset() != 0 || timeZone.useDaylightTime()) sb.append("TZ_").append(timeZone.getID());
        return sb.toString();
    }

    public int getDaysOfYearSize() {
        return months.length;
    }

    /**
     * The month (1-12) of the index-th day of the year, in ascending order of the year.
     */
    public int getMonth(int index) {
        return months[index];
    }

    /**
     * The day of month (1-31) of the index-th day of the year.
     */
    public int getDay(int index) {
        return days[index];
    }

    public int getStartMonth(int index) {
        return startMonths == null ? months[index] : startMonths[index];
    }

    public int getStartDay(int index) {
        return startDays == null ? days[index] : startDays[index];
    }

    public int getEndMonth(int index) {
        return endMonths == null ? months[index] : endMonths[index];
    }

    public int getEndDay(int index) {
        return endDays == null ? days[index] : endDays[index];
    }

    /**
     * The number of times of this step after startTime up to time: 0 for the first time at or after
     * startTime.
     */
    public int indexOfTime(long time, long startTime) {
        return getNrOfTimesInPeriod(new Period(startTime, time)) - 1;
    }

    public String getLabel() {
        return label;
    }

    @Override
    long[] getTimesInMonth(int year, int month, GregorianCalendar calendar) {
        int n = 0;
        for (int m : months) if (m == month + 1) n++;
        long[] res = new long[n];
        n = 0;
        for (int i = 0; i < months.length; i++) {
            if (months[i] == month + 1) res[n++] = getTime(calendar, year, month, days[i], 0);
        }
        return sortedTimes(res);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DaysOfYearTimeStep)) return false;
        DaysOfYearTimeStep that = (DaysOfYearTimeStep) o;
        return Arrays.equals(months, that.months) && Arrays.equals(days, that.days)
                && Arrays.equals(startMonths, that.startMonths) && Arrays.equals(startDays, that.startDays)
                && Arrays.equals(endMonths, that.endMonths) && Arrays.equals(endDays, that.endDays)
                && timeZone.hasSameRules(that.timeZone);
    }

    @Override
    public int hashCode() {
        return (Arrays.hashCode(months) * 31 + Arrays.hashCode(days)) * 31 + timeZone.getRawOffset();
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return getEncoded();
    }
}
