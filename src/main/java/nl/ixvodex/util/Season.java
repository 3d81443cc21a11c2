package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A yearly recurring part of the year, from a start month and day up to and including an end month
 * and day, in a time zone. A season whose end lies before its start in the year crosses the turn of
 * the year, e.g. November 1 - March 31. The occurrence of a season in a year starts at 00:00 of the
 * start day in that year and ends at 00:00 of the day after the end day (in the next year when the
 * season crosses the turn of the year).
 */
public final class Season {
    public static final Season ALL_YEAR = getInstance("allYear", TimeZoneUtils.GMT, 1, 1, 12, 31);

    private final String id;
    private final TimeZone timeZone;
    private final int startMonth;
    private final int startDayOfMonth;
    private final int endMonth;
    private final int endDayOfMonth;
    private final String label;

    private Season(String id, TimeZone timeZone, int startMonth, int startDayOfMonth, int endMonth, int endDayOfMonth, String label) {
        Arguments.require.notNull(timeZone);
        if (startMonth < 1 || startMonth > 12) throw new IllegalArgumentException("startMonth " + startMonth);
        if (endMonth < 1 || endMonth > 12) throw new IllegalArgumentException("endMonth " + endMonth);
        if (startDayOfMonth < 1 || startDayOfMonth > 31) throw new IllegalArgumentException("startDayOfMonth " + startDayOfMonth);
        if (endDayOfMonth < 1 || endDayOfMonth > 31) throw new IllegalArgumentException("endDayOfMonth " + endDayOfMonth);
        this.id = id;
        this.timeZone = timeZone;
        this.startMonth = startMonth;
        this.startDayOfMonth = startDayOfMonth;
        this.endMonth = endMonth;
        this.endDayOfMonth = endDayOfMonth;
        this.label = label;
    }

    public Season(String id, TimeZone timeZone, int startMonth, int startDayOfMonth, int endMonth, int endDayOfMonth) {
        this(id, timeZone, startMonth, startDayOfMonth, endMonth, endDayOfMonth, null);
    }

    /**
     * Months are 1 (January) to 12 (December).
     */
    public static Season getInstance(String id, TimeZone timeZone, int startMonth, int startDayOfMonth, int endMonth, int endDayOfMonth) {
        return new Season(id, timeZone, startMonth, startDayOfMonth, endMonth, endDayOfMonth, null);
    }

    public static Season getInstance(String id, TimeZone timeZone, int startMonth, int startDayOfMonth, int endMonth, int endDayOfMonth, String label) {
        return new Season(id, timeZone, startMonth, startDayOfMonth, endMonth, endDayOfMonth, label);
    }

    /**
     * The same months and days in timeZone; this season when it already is in timeZone.
     */
    public Season forTimeZone(TimeZone timeZone) {
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        if (timeZone.equals(this.timeZone)) return this;
        return new Season(id, timeZone, startMonth, startDayOfMonth, endMonth, endDayOfMonth, label);
    }

    public String getId() {
        return id;
    }

    /**
     * The label when configured, else "startMonth/startDay-endMonth/endDay", e.g. "11/1-3/31".
     */
    public String getLabel() {
        if (label != null) return label;
        return startMonth + "/" + startDayOfMonth + "-" + endMonth + "/" + endDayOfMonth;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getStartDayOfMonth() {
        return startDayOfMonth;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public int getEndDayOfMonth() {
        return endDayOfMonth;
    }

    public boolean isCrossingYear() {
        return endMonth < startMonth || (endMonth == startMonth && endDayOfMonth < startDayOfMonth);
    }

    /**
     * The calendar year, in the season's time zone, that contains time.
     */
    public int getYear(long time) {
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR);
    }

    public long getStartTime(int year) {
        return getTime(year, startMonth, startDayOfMonth, false);
    }

    public long getEndTime(int year) {
        return getTime(isCrossingYear() ? year + 1 : year, endMonth, endDayOfMonth, true);
    }

    public Date getStartDate(int year) {
        return new Date(getStartTime(year));
    }

    public Date getEndDate(int year) {
        return new Date(getEndTime(year));
    }

    /**
     * The occurrence of this season that starts in year.
     */
    public Period getPeriod(int year) {
        return new Period(getStartTime(year), getEndTime(year));
    }

    public boolean contains(long time) {
        int year = getYear(time);
        if (isIn(getStartTime(year), getEndTime(year), time)) return true;
        // for a season crossing the turn of the year, the occurrence that started the year before
        return isCrossingYear() && isIn(getStartTime(year - 1), getEndTime(year - 1), time);
    }

    /**
     * The occurrences of this season that share time with period, whole.
     */
    public Period[] getCrossingPeriods(Period period) {
        if (period.getStartTime() > period.getEndTime()) return new Period[0];
        ArrayList<Period> res = new ArrayList<>();
        int firstYear = getYear(period.getStartTime()) - 1;
        int lastYear = getYear(period.getEndTime());
        for (int year = firstYear; year <= lastYear; year++) {
            long start = getStartTime(year);
            long end = getEndTime(year);
            if (start < period.getEndTime() && end > period.getStartTime()) res.add(new Period(start, end));
        }
        return res.toArray(new Period[res.size()]);
    }

    /**
     * True when some time of period lies in this season.
     */
    public boolean isAnyTimeCommon(Period period) {
        return getCrossingPeriods(period).length > 0;
    }

    /**
     * The parts of period that lie in this season, e.g. for the season June - August and the period
     * 2007-07-15 - 2008-07-15 the periods 2007-07-15 - 2007-09-01 and 2008-06-01 - 2008-07-15.
     */
    public Period[] getCommonPeriods(Period period) {
        Period[] crossing = getCrossingPeriods(period);
        for (int i = 0; i < crossing.length; i++) {
            crossing[i] = new Period(Math.max(crossing[i].getStartTime(), period.getStartTime()), Math.min(crossing[i].getEndTime(), period.getEndTime()));
        }
        return crossing;
    }

    /**
     * Same as getCommonPeriods: the parts of period that are contained in this season.
     */
    public Period[] getContainingPeriods(Period period) {
        return getCommonPeriods(period);
    }

    private static boolean isIn(long start, long end, long time) {
        return time >= start && time < end;
    }

    /**
     * 00:00 of month/day in year, or of the day after when dayAfter. A day beyond the month's end,
     * e.g. February 29 in a year that is no leap year, is taken as the month's last day.
     */
    private long getTime(int year, int month, int day, boolean dayAfter) {
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (dayAfter) calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Season)) return false;
        Season that = (Season) o;
        return startMonth == that.startMonth && startDayOfMonth == that.startDayOfMonth
                && endMonth == that.endMonth && endDayOfMonth == that.endDayOfMonth
                && timeZone.hasSameRules(that.timeZone)
                && TextUtils.equals(id, that.id) && TextUtils.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        int res = startMonth;
        res = 31 * res + startDayOfMonth;
        res = 31 * res + endMonth;
        res = 31 * res + endDayOfMonth;
        res = 31 * res + (id == null ? 0 : id.hashCode());
        return res;
    }

    @Override
    public String toString() {
        return "season " + getLabel() + " " + timeZone.getID();
    }
}
