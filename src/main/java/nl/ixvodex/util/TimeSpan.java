/*
 * Describes a length of time as multiplier/divider of a TimeUnit, together with the shortest and
 * longest length in millis such a span can have. Steps in whole calendar units go through a
 * per-thread GregorianCalendar set to the caller's time zone, so one month after a start keeps its
 * day of month where the next month has it. A fractional span always adds its fixed millis. Id,
 * text and hash code are computed lazily and cached in the instance, and equality compares unit,
 * multiplier and divider only. Static helpers format a millis count as days, hours, minutes,
 * seconds and millis.
 */
package nl.ixvodex.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class TimeSpan implements None {

    /**
     * The only instance that isNone and getId treat specially, since both check identity; new
     * TimeSpan(0) is not NONE.
     */
    public static final TimeSpan NONE = new TimeSpan();
    /**
     * Shared instances that getInstance returns for multiplier 1, so only these four units give
     * the same object on each call.
     */
    public static final TimeSpan DAY = new TimeSpan(TimeUnit.DAY, 1);
    public static final TimeSpan WEEK = new TimeSpan(TimeUnit.WEEK, 1);
    public static final TimeSpan MONTH = new TimeSpan(TimeUnit.MONTH, 1);
    public static final TimeSpan YEAR = new TimeSpan(TimeUnit.YEAR, 1);

    private final TimeUnit timeUnit;
    private final int multiplier;
    private final int divider;
    /**
     * Equal for fixed-length units; for a MONTH span they are 28 days minus an hour and 31 days,
     * as TimeUnit.MONTH gives them.
     */
    private final long minimumMillis;
    private final long maximumMillis;
    /**
     * Lazily filled caches; concurrent first calls may each compute the value, always with the
     * same result because the fields it derives from are final.
     */
    private String cachedId = null;
    /**
     * One calendar per thread, because every step below changes the calendar's time and zone.
     */
    private final ThreadLocal<Calendar> calendarThreadLocal = new ThreadLocal<Calendar>();
    private int cachedHashCode = 0;
    private String cachedToString = null;

    public static TimeSpan getInstance(TimeUnit timeUnit) {
        return getInstance(timeUnit, 1);
    }

    /** only for NONE */
    private TimeSpan(){
        this.timeUnit = TimeUnit.NONE;
        this.multiplier = 0;
        this.divider = 1;
        this.minimumMillis = 0;
        this.maximumMillis = 0;
    }

    /**
     * Other units and multipliers get a new object each call, so compare spans with equals, not
     * ==.
     */
    public static TimeSpan getInstance(TimeUnit timeUnit, int multiplier) {
        if (multiplier == 1) {
            if (timeUnit == TimeUnit.DAY) return DAY;
            else if (timeUnit == TimeUnit.WEEK) return WEEK;
            else if (timeUnit == TimeUnit.MONTH) return MONTH;
            else if (timeUnit == TimeUnit.YEAR) return YEAR;
        }
        return new TimeSpan(timeUnit, multiplier);
    }

    public TimeSpan(TimeUnit timeUnit, int multiplier) {
        this(timeUnit, multiplier, 1);
    }

    /**
     * multiplier / divider units, e.g. HOUR, 1, 4 for a quarter of an hour.
     */
    public TimeSpan(TimeUnit timeUnit, int multiplier, int divider) {
        if (timeUnit == null) {
            throw new IllegalArgumentException("TimeUnit cannot be null.");
        }
        if (divider <= 0) throw new IllegalArgumentException("divider <= 0: " + divider);
        this.timeUnit = timeUnit;
        this.multiplier = multiplier;
        this.divider = divider;
        // Integer division truncates: MINUTE, 1, 7 gives 60000 / 7 = 8571 ms for both bounds.
        this.minimumMillis = multiplier * this.timeUnit.getMinimumMillis() / divider;
        this.maximumMillis = multiplier * this.timeUnit.getMaximumMillis() / divider;
    }

    /**
     * Picks the largest fixed-length unit that divides millis: 7 200 000 is not a whole week or
     * day but is 2 hours, so HOUR with multiplier 2.
     */
    public TimeSpan(long millis) {
        this.minimumMillis = millis;
        this.maximumMillis = millis;
        if (millis == 0) {
            this.timeUnit = TimeUnit.SECOND;
            this.multiplier = 0;
            this.divider = 1;
        } else {
            this.divider = 1;
            // Only fixed-length units can come back here, so getMillis below is never
            // Long.MIN_VALUE for a non-zero millis.
            this.timeUnit = TimeUnit.getLargestUnit(millis, null);
            this.multiplier = (int) (millis / this.timeUnit.getMillis());
        }
    }

    /**
     * The longest length, e.g. 31 days for a MONTH span, not the length of any particular month.
     */
    public long getMillis() {
        return maximumMillis;
    }

    public long getMinimumMillis() {
        return minimumMillis;
    }

    public long getMaximumMillis() {
        return maximumMillis;
    }

    /**
     * HOUR, 1 gives "hour"; HOUR, 3 gives "3 hours"; HOUR, 1, 4 gives "1/4 hours".
     */
    public String toString(){
        if(this == NONE) return "none";
        if(multiplier == 1 && divider == 1) return timeUnit.toString();
        String res = cachedToString;
        if (res != null) return res;
        res = (divider != 1 ? multiplier + "/" + divider : String.valueOf(multiplier)) + " " + timeUnit + 's';
        cachedToString = res;
        return res;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }


    public int getMultiplier() {
        return multiplier;
    }

    public int getDivider() {
        return divider;
    }

    /**
     * NONE has no id, while other zero-length spans get "0" from generateId.
     */
    public String getId() {
        if (this == NONE) return null;
        if(cachedId == null) cachedId = generateId();
        return cachedId;
    }

    public Period toPeriod(long startTime, TimeZone timeZone) {
        return new Period(startTime, getEndTime(startTime, timeZone));
    }

    /**
     * The zone is reassigned only when a different TimeZone object is passed, so the per-thread
     * calendar keeps the zone of the last call.
     */
    public long getEndTime(long startTime, TimeZone timeZone) {
        Calendar calendar = getCalendar();
        if (calendar.getTimeZone() != timeZone) calendar.setTimeZone(timeZone);
        // A part of a unit has a fixed length.
        if (divider != 1) return startTime + maximumMillis;
        // Calendar.add clamps: one month after 31 January ends on the last day of February.
        calendar.setTimeInMillis(startTime);
        int field = timeUnit.getCalendarFieldNumber();
        calendar.add(field, multiplier);
        return calendar.getTimeInMillis();
    }

    /**
     * Mirrors getEndTime, subtracting multiplier units instead of adding them.
     */
    public long getStartTime(long endTime, TimeZone timeZone) {
        Calendar calendar = getCalendar();
        if (calendar.getTimeZone() != timeZone) calendar.setTimeZone(timeZone);
        if (divider != 1) return endTime - maximumMillis;
        calendar.setTimeInMillis(endTime);
        int field = timeUnit.getCalendarFieldNumber();
        calendar.add(field, -multiplier);
        return calendar.getTimeInMillis();
    }

    /**
     * As getStartTime(long, TimeZone), stepping back in the given calendar (its time zone).
     */
    public long getStartTime(long endTime, Calendar calendar) {
        // The calendar passed in is left set to the returned time.
        if (divider != 1) return endTime - maximumMillis;
        calendar.setTimeInMillis(endTime);
        calendar.add(timeUnit.getCalendarFieldNumber(), -multiplier);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns time minus the fewest whole spans that bring it to or before maxTime; a time already
     * there comes back unchanged.
     */
    public long rollBeforeOrAt(long time, long maxTime, TimeZone timeZone) {
        if (time <= maxTime) return time;
        Calendar calendar = getCalendar();
        if (calendar.getTimeZone() != timeZone) calendar.setTimeZone(timeZone);
        int field = timeUnit.getCalendarFieldNumber();
        long res = time;
        calendar.setTimeInMillis(time);
        while (res > maxTime) {
            // Longest length divides the gap so a jump never passes maxTime, and at least one span
            // is taken. DAY span, time day 10 00:00, maxTime day 7 12:00 with no DST: gap 2.5 days
            // gives 2 rolls to day 8 00:00, then 1 roll to day 7 00:00.
            int rolls = Math.max(1, (int) ((res - maxTime) / maximumMillis));
            if (divider != 1) res -= rolls * maximumMillis;
            else {
                // The calendar still holds the previous step, so each add continues from there
                // rather than from the original time.
                calendar.add(field, -multiplier * rolls);
                res = calendar.getTimeInMillis();
            }
        }
        return res;
    }

    /**
     * The forward counterpart: adds the fewest whole spans that bring time to or after minTime,
     * with the same jump estimate.
     */
    public long rollAfterOrAt(long time, long minTime, TimeZone timeZone) {
        if (time >= minTime) return time;
        Calendar calendar = getCalendar();
        if (calendar.getTimeZone() != timeZone) calendar.setTimeZone(timeZone);
        int field = timeUnit.getCalendarFieldNumber();
        long res = time;
        calendar.setTimeInMillis(time);
        while (res < minTime) {
            int rolls = Math.max(1, (int) ((minTime - res) / maximumMillis));
            if (divider != 1) res += rolls * maximumMillis;
            else {
                calendar.add(field, multiplier * rolls);
                res = calendar.getTimeInMillis();
            }
        }
        return res;
    }

    /**
     * Created on first use in each thread with the default zone; callers set the zone they need.
     */
    private Calendar getCalendar() {
        Calendar res = calendarThreadLocal.get();
        if (res == null) {
            res = new GregorianCalendar();
            calendarThreadLocal.set(res);
        }
        return res;
    }

    /**
     * Ids are "0", a bare char ("H"), count and char ("3H"), or count, char and divider ("1H/4").
     */
    public String generateId() {
        if (multiplier == 0) return "0";
        if (divider != 1) return multiplier + Character.toString(timeUnit.getCharId()) + '/' + divider;
        else if (multiplier == 1) return Character.toString(timeUnit.getCharId());
        return multiplier + Character.toString(timeUnit.getCharId());
    }

    /**
     * Reads back only "0" and single-char ids, so ids like "3H" or "1H/4" from generateId throw
     * here.
     */
    public static TimeSpan getInstance(String id) {
        if (id.equals("0")) return NONE;
        if (id.length() != 1)
            throw new UnsupportedOperationException("unsupported time span id " + id);
        TimeUnit unit = TimeUnit.getByCharId(id.charAt(0));
        if (unit == null)
            throw new UnsupportedOperationException("unsupported time span id " + id);
        return getInstance(unit);
    }

    /**
     * The cached hash code rejects most unequal objects before the class is compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (TimeSpan.class != o.getClass()) return false;
        return equals((TimeSpan) o);
    }

    /**
     * Only unit, multiplier and divider are compared. For example, new TimeSpan(3 600 000) equals
     * getInstance(HOUR).
     */
    public boolean equals(TimeSpan o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        if (multiplier != o.multiplier) return false;
        if (divider != o.divider) return false;
        if (!timeUnit.equals(o.timeUnit)) return false;

        return true;
    }

    /**
     * The divider is mixed in only when not 1, so whole-unit spans hash on unit and multiplier
     * alone.
     */
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h; // compute hash code on first invocation and then cache it
        h = timeUnit.hashCode();
        h = 31 * h + multiplier;
        if (divider != 1) h = 31 * h + divider;
        if (h == 0) h = 1; // 0 is reserved for "not yet computed"
        cachedHashCode = h;
        return h;
    }

    /**
     * (used by the state texts of NativeConnection): the span in days, hours, minutes, seconds and
     * millis, e.g. "1 h 2 m 3 s"; the parts are also added to parts. Zero parts are left out; 0 gives "0 ms".
     */
    // (used by runs.TaskRunTime): the span as text, null for a zero span (callers give their own text)
    public static String formatTimeSpan(long millis) {
        // A zero span gives null here, while the two-argument form gives "0 ms".
        if (millis == 0) return null;
        return formatTimeSpan(millis, new java.util.ArrayList<Object>());
    }

    /**
     * (used by FssUtils): the span as formatTimeSpan gives it, formatted only when the result is
     * printed (a log message that is not written costs nothing), e.g. "1 m 2 s 300 ms".
     */
    public static Object formatTimeSpanWithBrokenSecondsLazy(long millis) {
        return new Object() {
            @Override
            public String toString() {
                return formatTimeSpan(millis, new java.util.ArrayList<Object>());
            }
        };
    }

    /**
     * Takes whole days, hours, minutes, seconds and millis in turn from the absolute value: 3 723
     * 004 gives "1 h 2 m 3 s 4 ms", each part also added to parts.
     */
    public static String formatTimeSpan(long millis, java.util.List<Object> parts) {
        final long[] sizes = {24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L, 1L};
        final String[] units = {"d", "h", "m", "s", "ms"};
        final StringBuilder result = new StringBuilder();
        long rest = Math.abs(millis);
        for (int i = 0; i < sizes.length; i++) {
            final long count = rest / sizes[i];
            rest -= count * sizes[i];
            // Zero counts are skipped, except the millis part when nothing was written yet, which
            // is how 0 becomes "0 ms".
            if (count == 0 && !(i == sizes.length - 1 && result.length() == 0)) continue;
            final String part = count + " " + units[i];
            parts.add(part);
            if (result.length() > 0) result.append(' ');
            result.append(part);
        }
        // Negative input gets one leading minus, e.g. -1500 gives "-1 s 500 ms"; the entries in
        // parts carry no sign.
        return millis < 0 ? '-' + result.toString() : result.toString();
    }

    /**
     * True only for the NONE instance, not for other zero-length spans.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * An object whose toString is formatTimeSpan(millis), e.g. for a log message that is only
     * formatted when it is written.
     */
    public static Object formatTimeSpanLazy(final long millis) {
        return new Object() {
            @Override
            public String toString() {
                return formatTimeSpan(millis, new java.util.ArrayList<Object>());
            }
        };
    }
}
