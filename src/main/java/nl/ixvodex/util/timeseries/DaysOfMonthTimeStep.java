package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Midnight of fixed days of every month, e.g. the 1st, 11th and 21st, in a time zone. A day that a
 * month lacks (e.g. the 31st in April) gives no time in that month. Each day may have an
 * aggregation period: the days of month from start to end (inclusive) that its value covers.
 */
public final class DaysOfMonthTimeStep extends CalendarMonthTimeStep {
    private final int[] daysOfMonth;
    private final int[] startDays;
    private final int[] endDays;
    private final String label;

    public DaysOfMonthTimeStep(int[] daysOfMonth, TimeZone timeZone) {
        this(daysOfMonth, timeZone, null);
    }

    public DaysOfMonthTimeStep(int[] daysOfMonth, TimeZone timeZone, String label) {
        this(daysOfMonth, null, null, timeZone, label);
    }

    private DaysOfMonthTimeStep(int[] daysOfMonth, int[] startDays, int[] endDays, TimeZone timeZone, String label) {
        super(timeZone);
        if (daysOfMonth == null || daysOfMonth.length == 0) throw new IllegalArgumentException("No days of month");
        for (int day : daysOfMonth) {
            if (day < 1 || day > 31) throw new IllegalArgumentException("Day of month " + day + " not within 1..31");
        }
        int[] order = sortOrder(daysOfMonth);
        this.daysOfMonth = reorder(daysOfMonth, order);
        this.startDays = startDays == null ? null : reorder(startDays, order);
        this.endDays = endDays == null ? null : reorder(endDays, order);
        for (int i = 1; i < this.daysOfMonth.length; i++) {
            if (this.daysOfMonth[i] == this.daysOfMonth[i - 1]) throw new IllegalArgumentException("Day of month " + this.daysOfMonth[i] + " occurs twice");
        }
        this.label = label;
    }

    /**
     * Days of month with for each the first and last day of month of its aggregation period.
     */
    public static DaysOfMonthTimeStep getInstance(int[] daysOfMonth, int[] startDays, int[] endDays, TimeZone timeZone, String label) {
        if (startDays.length != daysOfMonth.length || endDays.length != daysOfMonth.length)
            throw new IllegalArgumentException("Number of start and end days differs from number of days of month");
        return new DaysOfMonthTimeStep(daysOfMonth, startDays, endDays, timeZone, label);
    }

    public int getDaysOfMonthCount() {
        return daysOfMonth.length;
    }

    /**
     * The index-th day of month (1-31), in ascending order.
     */
    public int getDayOfMonth(int index) {
        return daysOfMonth[index];
    }

    /**
     * The first day of month of the aggregation period of the index-th day, the day itself when no
     * periods are configured.
     */
    public int getStartDayOfMonth(int index) {
        return startDays == null ? daysOfMonth[index] : startDays[index];
    }

    public int getEndDayOfMonth(int index) {
        return endDays == null ? daysOfMonth[index] : endDays[index];
    }

    public String getLabel() {
        return label;
    }

    @Override
    long[] getTimesInMonth(int year, int month, GregorianCalendar calendar) {
        long[] res = new long[daysOfMonth.length];
        for (int i = 0; i < res.length; i++) res[i] = getTime(calendar, year, month, daysOfMonth[i], 0);
        return sortedTimes(res);
    }

    static int[] sortOrder(int[] values) {
        Integer[] order = new Integer[values.length];
        for (int i = 0; i < order.length; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> Integer.compare(values[a], values[b]));
        int[] res = new int[order.length];
        for (int i = 0; i < res.length; i++) res[i] = order[i];
        return res;
    }

    static int[] reorder(int[] values, int[] order) {
        int[] res = new int[order.length];
        for (int i = 0; i < res.length; i++) res[i] = values[order[i]];
        return res;
    }

    /**
     * "DOM_1_11_21", followed by "TZ_" and the zone id when the zone is not GMT.
     */
    public String getEncoded() {
        StringBuilder sb = new StringBuilder("DOM");
        for (int day : daysOfMonth) sb.append('_').append(day);
        if (timeZone.getRawOffset() != 0 || timeZone.useDaylightTime()) sb.append("TZ_").append(timeZone.getID());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DaysOfMonthTimeStep)) return false;
        DaysOfMonthTimeStep that = (DaysOfMonthTimeStep) o;
        return Arrays.equals(daysOfMonth, that.daysOfMonth) && Arrays.equals(startDays, that.startDays)
                && Arrays.equals(endDays, that.endDays) && timeZone.hasSameRules(that.timeZone);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(daysOfMonth) * 31 + timeZone.getRawOffset();
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return "days of month " + Arrays.toString(daysOfMonth) + ' ' + timeZone.getID();
    }
}
