/*
 * Works out calendar-based times one month at a time. A subclass supplies the ascending times
 * within a given year and month. Each operation here turns a time into a month index (year * 12 +
 * month in the step's zone) and scans months from that index. Every call makes its own
 * GregorianCalendar in the zone and hands it to the subclass, so calls share no calendar state.
 * nextTime and previousTime scan forward or backward over at most MAX_EMPTY_MONTHS + 1 months; the
 * period methods visit every month from the start's month to the end's.
 */
package nl.ixvodex.util.timeseries;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.util.Period;

/**
 * Base of the time steps whose times are calendar dates (and times of day) that repeat every month
 * or year in a time zone, e.g. the 1st and 15th of every month. A subclass gives the times within
 * one calendar month; stepping walks the months.
 */
abstract class CalendarMonthTimeStep implements TimeStep {
    /**
     * Stepping gives up after this many months without a time, e.g. for February 30.
     */
    private static final int MAX_EMPTY_MONTHS = 12 * 8;

    protected final TimeZone timeZone;

    CalendarMonthTimeStep(TimeZone timeZone) {
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * The raw offset of the time zone in milliseconds.
     */
    public long getTimeZoneOffset() {
        // getRawOffset leaves out daylight saving, so a zone at +1 hour with summer time returns
        // 3600000 all year.
        return timeZone.getRawOffset();
    }

    /**
     * The times of this step within the calendar month (month 0-11) of year, ascending.
     */
    abstract long[] getTimesInMonth(int year, int month, GregorianCalendar calendar);

    /**
     * 00:00 of year, month (0-11), day plus timeOfDay milliseconds; Long.MIN_VALUE when the month
     * has no such day.
     */
    static long getTime(GregorianCalendar calendar, int year, int month, int day, int timeOfDay) {
        calendar.clear();
        calendar.set(year, month, 1);
        // getActualMaximum gives this month's length in this year, e.g. 28 for February 2023. Day
        // 30 then returns the marker, where the lenient calendar would otherwise roll over into
        // March.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) return Long.MIN_VALUE;
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // timeOfDay is split into fields, e.g. 5400000 ms gives hour 1, minute 30, second 0 and
        // millisecond 0.
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay / 3600000);
        calendar.set(Calendar.MINUTE, timeOfDay / 60000 % 60);
        calendar.set(Calendar.SECOND, timeOfDay / 1000 % 60);
        calendar.set(Calendar.MILLISECOND, timeOfDay % 1000);
        return calendar.getTimeInMillis();
    }

    /**
     * Collects the valid times into an ascending array, dropping the Long.MIN_VALUE markers.
     */
    static long[] sortedTimes(long[] times) {
        int n = 0;
        // Compacts in place and so overwrites the caller's array; e.g. {t1, MIN_VALUE, t2} becomes
        // t1, t2 in the first slots with n = 2.
        for (long time : times) if (time != Long.MIN_VALUE) times[n++] = time;
        long[] res = Arrays.copyOf(times, n);
        Arrays.sort(res);
        return res;
    }

    private GregorianCalendar createCalendar() {
        GregorianCalendar res = new GregorianCalendar(timeZone);
        res.clear();
        return res;
    }

    private static int monthIndex(GregorianCalendar calendar, long time) {
        calendar.setTimeInMillis(time);
        // March 2024 gives 2024 * 12 + 2 = 24290; index / 12 and index % 12 recover 2024 and 2.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    @Override
    public boolean isValidTime(long time) {
        GregorianCalendar calendar = createCalendar();
        int index = monthIndex(calendar, time);
        long[] times = getTimesInMonth(index / 12, index % 12, calendar);
        // binarySearch needs the month's times in ascending order, which getTimesInMonth must
        // give.
        return Arrays.binarySearch(times, time) >= 0;
    }

    @Override
    public long nextTime(long time) {
        GregorianCalendar calendar = createCalendar();
        int index = monthIndex(calendar, time);
        // Starts in the month of time itself, for later times in that month; with <= it scans 97
        // months before giving up.
        for (int i = 0; i <= MAX_EMPTY_MONTHS; i++, index++) {
            for (long t : getTimesInMonth(index / 12, index % 12, calendar)) {
                // Strictly greater, so a valid time yields the following time, not itself.
                if (t > time) return t;
            }
        }
        throw new IllegalStateException("No next time for " + this);
    }

    @Override
    public long previousTime(long time) {
        GregorianCalendar calendar = createCalendar();
        int index = monthIndex(calendar, time);
        for (int i = 0; i <= MAX_EMPTY_MONTHS; i++, index--) {
            long[] times = getTimesInMonth(index / 12, index % 12, calendar);
            // Walks each month from its latest time down, so the first hit is the closest earlier
            // time.
            for (int j = times.length - 1; j >= 0; j--) {
                if (times[j] < time) return times[j];
            }
        }
        throw new IllegalStateException("No previous time for " + this);
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        // A negative count reverses direction; zero returns time unchanged.
        if (nrOfTimes < 0) return previousTime(time, -nrOfTimes);
        long res = time;
        for (int i = 0; i < nrOfTimes; i++) res = nextTime(res);
        return res;
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
        if (nrOfTimes < 0) return nextTime(time, -nrOfTimes);
        long res = time;
        for (int i = 0; i < nrOfTimes; i++) res = previousTime(res);
        return res;
    }

    @Override
    public long nearestTime(long time) {
        if (isValidTime(time)) return time;
        long previous = previousTime(time);
        long next = nextTime(time);
        // On a tie the later time wins, e.g. 5 ms after previous and 5 ms before next gives next.
        return time - previous >= next - time ? next : previous;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        if (period.getStartTime() > period.getEndTime()) return 0;
        // A month-by-month scan needs finite ends.
        if (period.getStartTime() == Long.MIN_VALUE || period.getEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("Unbounded period " + period);
        GregorianCalendar calendar = createCalendar();
        int first = monthIndex(calendar, period.getStartTime());
        int last = monthIndex(calendar, period.getEndTime());
        int res = 0;
        for (int index = first; index <= last; index++) {
            for (long t : getTimesInMonth(index / 12, index % 12, calendar)) {
                // The first and last months can hold times outside the period, so each time is
                // tested.
                if (period.contains(t)) res++;
            }
        }
        return res;
    }

    @Override
    public long[] createTimesArray(Period period) {
        // The second scan visits the same months with the same test, so n ends exactly at the
        // counted length.
        long[] res = new long[getNrOfTimesInPeriod(period)];
        if (res.length == 0) return res;
        GregorianCalendar calendar = createCalendar();
        int first = monthIndex(calendar, period.getStartTime());
        int last = monthIndex(calendar, period.getEndTime());
        int n = 0;
        for (int index = first; index <= last; index++) {
            for (long t : getTimesInMonth(index / 12, index % 12, calendar)) {
                if (period.contains(t)) res[n++] = t;
            }
        }
        return res;
    }

    @Override
    public boolean isEquidistant() {
        return false;
    }

    @Override
    public boolean isEquidistantMillis() {
        return false;
    }

    @Override
    public long getStepMillis() {
        // Month and year lengths vary, so no single step length exists.
        throw new UnsupportedOperationException("No fixed step length for " + this);
    }

    @Override
    public boolean isRegular() {
        return true;
    }
}
