/*
 * Steps through a fixed set of whole-hour wall-clock times of day in a daylight-saving time zone,
 * such as every day at 0:00, 6:00, 12:00 and 18:00 local time. The constructor normalises the
 * times of day, derives the shortest and longest gap between them, and builds an encoded form that
 * decode and the unmarshaller turn back into a step. Navigation methods share one per-thread
 * Calendar and many of them reposition it, so each method sets the calendar itself before reading
 * it. When clocks go back, a wall-clock time occurs twice, and the later instant counts as a step
 * only when the hour after that time of day is also in the step. When clocks go forward, a skipped
 * time of day maps to the instant the lenient Calendar resolves it to, which winterIndex
 * recognises.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataOutput;
import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public class TimesOfDayDaylightSavingTimeStep implements TimeStep {

    /**
     * One Calendar per thread for this time zone. Almost every method here moves it, so no method
     * may rely on the position left by another call.
     */
    private final TimeStepCalendarThreadLocal calendarThreadLocal;

    /**
     * Compared by identity in hasProbablyDaylightTimeChange, so the 1936 special case applies only
     * when this exact TimeZone instance is passed in.
     */
    private static final TimeZone CST_TIME_ZONE = TimeZoneUtils.tryParseTimeZone("CST");

    /**
     * Periods in 1936 in which java.util.TimeZone handles the daylight time of the CST time zone
     * incorrectly. Times near these periods are always calculated with the slow strategy.
     */
    private static final Period CST_JDK_IN_DAYLIGHT_TIME_BUG_PERIOD1 = Period.create(DateUtils.getTime(1936, 2, 1), DateUtils.getTime(1936, 4, 1));
    private static final Period CST_JDK_IN_DAYLIGHT_TIME_BUG_PERIOD2 = Period.create(DateUtils.getTime(1936, 11, 1), DateUtils.getTime(1936, 12, 1));

    /**
     * Sorted ascending, without duplicates, and each value is a whole number of hours in
     * milliseconds since local midnight.
     */
    private final int[] timesOfDay;
    private final TimeZone timeZone;
    /**
     * Shortest and longest gap between consecutive times of day, including the gap that wraps from
     * the last time to the first time of the next day. Both are one day when there is a single
     * time.
     */
    private final long minimumStepMillis;
    private final long maximumStepMillis;
    private final String label;
    /**
     * Computed once in the constructor. Decoding it gives an equal step, but without the label.
     */
    private final String encoded;
    /**
     * Zero means not yet computed. A real hash of zero is therefore simply recomputed on every
     * call.
     */
    private int cachedHashCode = 0;
    private String cachedToString = null;

    /**
     * Accepts "DTOD_" followed by '_'-separated times and then "TZ_" with the zone id, for example
     * "DTOD_0_12TZ_UTC". It returns null instead of throwing when the prefix or the "TZ_" marker
     * is missing, when nothing follows the prefix, or when any parse or constructor check fails,
     * such as duplicate or non-whole-hour times.
     */
    public static TimesOfDayDaylightSavingTimeStep decode(String encoded) {
        Arguments.require.notNull(encoded);
        if (!encoded.startsWith("DTOD_"))
            return null;
        if (encoded.length() == "DTOD_".length())
            return null;
        try {
            int indexOfTZ = encoded.indexOf("TZ_");
            if (indexOfTZ == -1)
                return null;
            // The times section ends right before "TZ_". encode appends no '_' before that marker,
            // so the last time is not followed by an empty piece.
            String[] timesOfDayStrings = TextUtils.split(encoded.substring("DTOD_".length(), indexOfTZ), '_');
            String timeZone = encoded.substring(indexOfTZ + "TZ_".length());

            int[] timesOfDay = new int[timesOfDayStrings.length];
            for (int i = 0; i < timesOfDayStrings.length; i++) {
                String time = timesOfDayStrings[i];
                timesOfDay[i] = parseTime(time);
            }

            TimeZone tz = TimeZoneUtils.parseTimeZone(timeZone);
            return new TimesOfDayDaylightSavingTimeStep(timesOfDay, tz, null);
        } catch (Exception e) {
            /* Not parsable */
            return null;
        }
    }

    /**
     * Copies the array, so later changes to the caller's array do not affect this step. At least
     * one time of day is needed, because the step detection reads the last element.
     */
    TimesOfDayDaylightSavingTimeStep(int[] timesOfDay, TimeZone timeZone, String label) {
        Arguments.require.notNull(timesOfDay);
        this.timesOfDay = Clasz.ints.copyOfArray(timesOfDay);
        // Sorting comes before the duplicate check and the step detection, because both compare
        // neighbouring elements.
        Arrays.sort(this.timesOfDay);

        if (IntArrayUtils.containsDuplicates(this.timesOfDay))
            throw new IllegalArgumentException("IntArrayUtils.containsDuplicates(this.timesOfDay)");

        // Only whole hours are allowed. The daylight-saving handling shifts by exactly 3600000 ms
        // and looks up timeOfDay plus one hour in the array.
        for (int timeOfDay : this.timesOfDay) {
            if (timeOfDay % 3600000L != 0L)
                throw new IllegalArgumentException("timesOfDay[i] % TimeUnit.HOUR_MILLIS != 0L");
        }

        this.timeZone = timeZone;

        long minimumStepMillis = detectMinStepMillis(this.timesOfDay);
        long maximumStepMillis = detectMaxStepMillis(this.timesOfDay);
        this.minimumStepMillis = minimumStepMillis;
        this.maximumStepMillis = maximumStepMillis;
        this.label = label;
        this.encoded = encode();
        // Created last, after the time zone is set, so the per-thread calendar uses this step's
        // zone.
        this.calendarThreadLocal = TimeStepCalendarThreadLocal.getInstance(timeZone);
    }

    public int getTimesOfDayCount() {
        return timesOfDay.length;
    }

    public int getTimeOfDay(int index) {
        return timesOfDay[index];
    }

    /**
     * Produces, for example, "DTOD_0_6_12_18TZ_Europe/Amsterdam". Because of the whole-hour rule,
     * every formatted time is a bare hour.
     */
    private String encode() {
        StringBuilder sb = new StringBuilder(10);
        sb.append("DTOD");

        for (int ts : timesOfDay) {
            sb.append('_');
            formatTime(ts, sb);
        }

        sb.append("TZ_" + timeZone.getID());
        return sb.toString();
    }

    /**
     * Writes the hour, then ":mm", ":ss" and ".fff" only as far as the remaining parts are
     * non-zero. For example, 6:30 gives "6:30" and 6:00 gives "6".
     */
    private static void formatTime(int ts, StringBuilder sb) {
        int h = (int) (ts / 3600000L);
        int m = (int) (ts % 3600000L / 60000L);
        int s = (int) (ts % 60000L / 1000L);
        int f = (int) (ts % 1000L);

        sb.append(h);
        if (m == 0 && s == 0 && f == 0)
            return;

        sb.append(':');
        if (m < 10)
            sb.append('0');
        sb.append(m);
        if (s == 0 && f == 0)
            return;

        sb.append(':');
        if (s < 10)
            sb.append('0');
        sb.append(s);
        if (f == 0)
            return;

        sb.append('.');
        if (f < 10)
            sb.append('0');
        if (f < 100)
            sb.append('0');
        sb.append(f);
    }

    /**
     * Inverse of formatTime. The hour may have any number of digits, but minutes and seconds must
     * have exactly two digits and milliseconds exactly three, because fixed-width substrings are
     * taken after each separator.
     */
    private static int parseTime(String time) {
        /* Format hh:mm:ss.fff */
        int indexOfFirstComma = time.indexOf(':');
        int indexOfSecondComma = indexOfFirstComma == -1 ? -1 : time.indexOf(':', indexOfFirstComma + 1);
        int indexOfDot = indexOfSecondComma == -1 ? -1 : time.indexOf('.', indexOfSecondComma + 1);

        int hour = (int) (Integer.parseInt(indexOfFirstComma == -1 ? time : time.substring(0, indexOfFirstComma)) * 3600000L);
        if (indexOfFirstComma == -1)
            return hour;
        hour += Integer.parseInt(time.substring(indexOfFirstComma + 1, indexOfFirstComma + 3)) * 60000L;

        if (indexOfSecondComma == -1)
            return hour;
        hour += Integer.parseInt(time.substring(indexOfSecondComma + 1, indexOfSecondComma + 3)) * 1000L;

        if (indexOfDot == -1)
            return hour;
        hour += Integer.parseInt(time.substring(indexOfDot + 1, indexOfDot + 4));

        return hour;
    }

    /**
     * Returns the latest step instant strictly before time. It reads the local time of day first,
     * so the search can start at the matching time of day or next to it.
     */
    @Override
    public long previousTime(long time) {
        Arguments.require.notEqualsMinMax(time);

        Calendar calendar = calendarThreadLocal.get();

        /* Set calendar to this time */
        calendar.setTimeInMillis(time);
        int timeOfDay = getTimeOfDay(calendar);

        int index = Arrays.binarySearch(timesOfDay, timeOfDay);
        return previousTime(calendar, timesOfDay, time, index);
    }

    /**
     * The start index is either an exact match or a binarySearch insertion result. From there the
     * loop walks backwards through the times of day, moving the calendar back one day whenever it
     * passes the first time of day. For each candidate time of day it checks both instants that
     * share that wall-clock time.
     */
    private static long previousTime(Calendar calendar, int[] timesOfDay, long time, int index) {
        /* Not equal so don't suffer from already previous times in a day */
        if (index < 0) {
            // The insertion point is the first time of day after the local time. Starting one
            // above the target lets a wall-clock time that a clock change shifted onto the other
            // side still be found. At the end of the array it starts at tomorrow's first time,
            // which the loop rejects before stepping back to today's last time.
            index = -(index + 1);
            if (index == timesOfDay.length) {
                index = 0;
                calendar.add(Calendar.DATE, 1);
            }
        }

        while (true) {
            if (index < 0) {
                index = timesOfDay.length - 1;
                calendar.add(Calendar.DATE, -1);
            }

            // With an exact match the loop starts at that same time of day. If time is the later
            // of two repeated instants, the earlier one is then returned.
            int timeOfDayLoop = timesOfDay[index--];
            setTimeOfDay(calendar, timeOfDayLoop);
            long current = calendar.getTimeInMillis();

            // Gives the other instant with the same wall clock when the clocks go back, and gives
            // current otherwise.
            long other = getOtherTime(calendar, current, timeOfDayLoop);

            long min = Math.min(current, other);
            long max = Math.max(current, other);
            if (min == max) {
                if (min < time)
                    return min;
            } else {
                if (max < time) {
                    // The later of two repeated instants is only a step time when the following
                    // hour is a time of day as well. An hourly step therefore yields both 2:00
                    // instants, while a step at 0, 2, 4 and so on yields only the first.
                    if (Arrays.binarySearch(timesOfDay, (int) (timeOfDayLoop + 3600000L)) >= 0)
                        return max;
                }
                if (min < time) {
                    /* Only return min if max is not accepted */
                    return min;
                }
            }
        }
    }

    /**
     * Local milliseconds since midnight, read in the calendar's time zone.
     */
    private static int getTimeOfDay(Calendar calendar) {
        return (int) (calendar.get(Calendar.HOUR_OF_DAY) * 3600000L
                + calendar.get(Calendar.MINUTE) * 60000L
                + calendar.get(Calendar.SECOND) * 1000L
                + calendar.get(Calendar.MILLISECOND)
        );
    }

    /**
     * Sets the wall clock on the calendar's current date. For a wall-clock time skipped by a clock
     * change, the lenient calendar resolves it to a nearby instant.
     */
    private static void setTimeOfDay(Calendar calendar, int timeOfDay) {
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay / 3600000);
        calendar.set(Calendar.MINUTE, (int) (timeOfDay % 3600000L / 60000L));
        calendar.set(Calendar.SECOND, (int) (timeOfDay % 60000L / 1000L));
        calendar.set(Calendar.MILLISECOND, (int) (timeOfDay % 1000L));
    }

    @Override
    public long nextTime(long time) {
        Arguments.require.notEqualsMinMax(time);

        Calendar calendar = calendarThreadLocal.get();

        /* Set calendar to this time */
        calendar.setTimeInMillis(time);
        int timeOfDay = getTimeOfDay(calendar);

        int index = Arrays.binarySearch(timesOfDay, timeOfDay);
        return nextTime(calendar, timesOfDay, time, index);
    }

    /**
     * Mirror of previousTime. It walks forward, rolls to the next day after the last time of day,
     * and returns the earlier repeated instant before the later one.
     */
    private static long nextTime(Calendar calendar, int[] timesOfDay, long time, int index) {
        /* Not equal so don't suffer from already previous times in a day */
        if (index < 0) {
            index = -(index + 1);
            // A missing exact match starts at the last time of day before the local time, which is
            // the previous day's last time when none is earlier today. An exact match starts at
            // the match itself, so the later repeated instant can be the answer.
            if (--index == -1) {
                index = timesOfDay.length - 1;
                calendar.add(Calendar.DATE, -1);
            }
        }

        while (true) {
            if (index == timesOfDay.length) {
                index = 0;
                calendar.add(Calendar.DATE, 1);
            }

            int timeOfDayLoop = timesOfDay[index++];
            setTimeOfDay(calendar, timeOfDayLoop);
            long current = calendar.getTimeInMillis();

            long other = getOtherTime(calendar, current, timeOfDayLoop);

            long min = Math.min(current, other);
            long max = Math.max(current, other);
            if (min == max) {
                if (min > time)
                    return min;
            } else {
                if (min > time)
                    return min;
                if (max > time) {
                    if (Arrays.binarySearch(timesOfDay, (int) (timeOfDayLoop + 3600000L)) >= 0)
                        return max;
                }
            }
        }
    }

    /**
     * Returns time itself when its local time of day is in the step. Otherwise it returns
     * whichever neighbour is closer, and on a tie it returns the next time. For example, with
     * times 0:00 and 12:00, 4:00 gives 0:00, and 6:00 gives 12:00.
     */
    @Override
    public long nearestTime(long time) {
        if (time == Long.MIN_VALUE)
            throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if (time == Long.MAX_VALUE)
            throw new IllegalArgumentException("time == Long.MAX_VALUE");

        Calendar calendar = calendarThreadLocal.get();

        /* Set calendar to this time */
        calendar.setTimeInMillis(time);
        int timeOfDay = getTimeOfDay(calendar);
        int[] timesOfDay = this.timesOfDay;

        int index = Arrays.binarySearch(timesOfDay, timeOfDay);
        if (index >= 0)
            return time;

        long previousTime = previousTime(calendar, timesOfDay, time, index);
        // previousTime moved the calendar, so it is reset to time before nextTime uses the same
        // index.
        calendar.setTimeInMillis(time);
        long nextTime = nextTime(calendar, timesOfDay, time, index);
        return time - previousTime < nextTime - time ? previousTime : nextTime;
    }

    /**
     * Applies the single step multiplier times. A multiplier of zero returns time unchanged.
     */
    public long previousTime(long time, int multiplier) {
        Arguments.require.notEqualsMinMax(time).notNegative(multiplier);
        for (int i = 0; i < multiplier; i++) {
            time = previousTime(time);
        }
        return time;
    }

    public long nextTime(long time, int multiplier) {
        Arguments.require.notEqualsMinMax(time).notNegative(multiplier);
        for (int i = 0; i < multiplier; i++) {
            time = nextTime(time);
        }
        return time;
    }

    /**
     * Counts the steps from startTime to time, where equal times give 0. It tries plain division
     * first, then a day-based calculation when no clock change separates the two, and otherwise
     * counts instant by instant in indexOfTimeSlow.
     */
    public int indexOfTime(long time, long startTime) {
        Arguments.require
            .validTime(this, time)
            .validTime(this, startTime)
            .min(startTime, time);

        /* Try fast calculation */
        if (time - startTime < 60 * 86400000L
                && minimumStepMillis == maximumStepMillis
                && timeZone.inDaylightTime(new Date(startTime)) == timeZone.inDaylightTime(new Date(time))) {
            // The fast path requires a constant step, a span under 60 days, and the same daylight
            // state at both ends. It falls through when the span is not a whole number of steps.
            int fastIndex = tryFast(time, startTime);
            if (fastIndex != -1)
                return fastIndex;
            /* Go slow */
        }

        int[] timesOfDay = this.timesOfDay;

        /* There are cases in which this does fail, e.g., because of summer time changes. */
        Calendar calendar = calendarThreadLocal.get();

        calendar.setTimeInMillis(time);
        int timeOfDay = getTimeOfDay(calendar);
        int index = Arrays.binarySearch(timesOfDay, timeOfDay);
        if (index < 0) {
            // Not a listed time of day. It may be a skipped wall-clock time that the calendar
            // resolved to one hour later, and then it takes the index of that hour minus one.
            index = winterIndex(calendar, time, timeOfDay);
        }

        if (index < 0)
            throw new IllegalArgumentException("!isValidTime(time))");
        // Remembered so that a different offset at startTime, or at time's time of day on the
        // start day, sends the count to the slow path.
        int dstOffset = calendar.get(Calendar.DST_OFFSET);

        calendar.setTimeInMillis(startTime);
        int startTimeOfDay = getTimeOfDay(calendar);
        int startIndex = Arrays.binarySearch(timesOfDay, startTimeOfDay);
        if (startIndex < 0) {
            startIndex = winterIndex(calendar, startTime, startTimeOfDay);
        }

        if (startIndex < 0)
            throw new IllegalArgumentException("!isValidTime(startTime)");
        // Spans of 90 days or more are always counted slowly. The day arithmetic below is only
        // used when both ends share one offset.
        if (calendar.get(Calendar.DST_OFFSET) != dstOffset || time - startTime >= 90 * 86400000L) {
            return indexOfTimeSlow(time, startTime, calendar, startIndex);
        }

        if (index == startIndex) {
            // For example, with times 0, 6, 12 and 18, going from 6:00 on one day to 6:00 three
            // days later gives 3 * 4 = 12.
            return (int) ((time - startTime) / 86400000L) * timesOfDay.length;
        }

        /* First of last day */

        setTimeOfDay(calendar, timesOfDay[index]);
        if (calendar.get(Calendar.DST_OFFSET) != dstOffset) {
            return indexOfTimeSlow(time, startTime, calendar, startIndex);
        }

        // lastDayTime is time's time of day on the start day. For example, from 18:00 (index 3) to
        // 6:00 the next day (index 1): one day between lastDayTime and time gives 4 + 1 - 3 = 2.
        long lastDayTime = calendar.getTimeInMillis();
        return (int) ((time - lastDayTime) / 86400000L) * timesOfDay.length + index - startIndex;
    }

    /**
     * Returns -1 when the difference is not a multiple of the constant step, and the caller then
     * takes the slower route.
     */
    private int tryFast(long time, long startTime) {
        if (!isValidTime(time))
            throw new IllegalArgumentException("!isValidTime(startTime)");
        if (time < startTime)
            return -1;
        long diff = time - startTime;
        if (diff % minimumStepMillis != 0)
            return -1;
        return (int) (diff / minimumStepMillis);
    }

    /**
     * The calendar must stand on startTime's day and startIndex must be startTime's time of day.
     * The loop compares the offsets at midnight of the current day and of the following day, and
     * only calls getOtherTime when they differ.
     */
    public int indexOfTimeSlow(long time, long startTime, Calendar calendar, int startIndex) {
        setTimeOfDay(calendar, 0);
        int nextTodDstOffset = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.DATE, 1);
        int todDstOffset = calendar.get(Calendar.DST_OFFSET);
        calendar.add(Calendar.DATE, -1);

        int index = startIndex;

        int[] timesOfDay = this.timesOfDay;

        // Starts at -1 because startTime itself is the first instant counted, and it has index 0.
        int count = -1;
        long max;
        // Each round records the later instant examined. Counting stops once that passes or
        // reaches time, and instants not after previous are never counted twice.
        for (long previous = Long.MIN_VALUE; previous < time; previous = max) {
            if (index == timesOfDay.length) {
                index = 0;
                setTimeOfDay(calendar, 0);
                // From the current day's midnight, two days forward reads the offset at the
                // midnight after the new day. One day back then positions the calendar on the new
                // day.
                calendar.add(Calendar.DATE, 2);
                nextTodDstOffset = todDstOffset;
                todDstOffset = calendar.get(Calendar.DST_OFFSET);
                calendar.add(Calendar.DATE, -1);
            }

            int timeOfDayLoop = timesOfDay[index++];
            setTimeOfDay(calendar, timeOfDayLoop);
            long current = calendar.getTimeInMillis();

            // Equal midnight offsets are taken to mean no clock change today, so the
            // repeated-instant check is skipped.
            long other = nextTodDstOffset == todDstOffset ? current : getOtherTime(calendar, current, timeOfDayLoop);

            /* Check for times in the range */
            long min = Math.min(current, other);
            max = Math.max(current, other);

            if (startTime <= min && min <= time && min > previous) {
                count++;
            }
            if (min != max && startTime <= max && max <= time && max > previous) {
                if (Arrays.binarySearch(timesOfDay, (int) (timeOfDayLoop + 3600000L)) >= 0) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Finds an instant one hour later or earlier whose local time of day equals timeOfDayLoop,
     * which only happens around a clock change. It returns current when there is none, and it
     * always leaves the calendar at current.
     */
    private static long getOtherTime(Calendar calendar, long current, int timeOfDayLoop) {
        try {
            calendar.setTimeInMillis(current + 3600000L);
            if (getTimeOfDay(calendar) == timeOfDayLoop) {
                /* Plus hour contains tod */
                return current + 3600000L;
            }
            calendar.setTimeInMillis(current - 3600000L);
            if (getTimeOfDay(calendar) == timeOfDayLoop) {
                /* Minus hour contains tod */
                return current - 3600000L;
            }
            /* No other tod */
            return current;
        } finally {
            // Restores the calendar so that callers can go on reading or adding fields from
            // current.
            calendar.setTimeInMillis(current);
        }
    }

    /**
     * The period starts at the step before time and ends at time.
     */
    public Period getAggregationPeriod(long time) {
        Arguments.require.validTime(this, time);
        return new Period(previousTime(time), time);
    }

    /**
     * Moves an invalid start forward and an invalid end backward to step times. A period with no
     * step time inside gives 0. For example, with times 0:00 and 12:00, the period from 1:00 to
     * 13:00 gives 1.
     */
    @Override
    public int getNrOfTimesInPeriod(Period period) {
        Arguments.require.notNullAndNotSame(Period.ANY_TIME, period);
        if (period == Period.NEVER)
            return 0;
        long start = period.getStartTime();
        if (!isValidTime(start))
            start = nextTime(start);
        long end = period.getEndTime();
        if (!isValidTime(end))
            end = previousTime(end);
        if (start > end)
            return 0;
        return indexOfTime(end, start) + 1;
    }

    @Override
    public boolean isEquidistantMillis() {
        return false;
    }

    /**
     * Always throws, because the gap between consecutive times varies across the day and across
     * clock changes.
     */
    @Override
    public long getStepMillis() {
        throw new UnsupportedOperationException("Millis between two times are not constant for time step " + this);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public long[] createTimesArray(Period period) {
        Arguments.require
            .notNullAndNotSame(Period.ANY_TIME, period)
            .validPeriod(this, period);

        // The array length comes from the same counting, so it matches exactly the number of
        // instants fillTimesArray writes from the period start.
        long[] times = new long[getNrOfTimesInPeriod(period)];
        fillTimesArray(times, 0, times.length, period.getStartTime());
        return times;
    }

    /**
     * Writes length consecutive step instants into times from position start, beginning with
     * startTime. startTime must be a valid time of this step.
     */
    public void fillTimesArray(long[] times, int start, int length, long startTime) {
        Arguments.require
            .notNullArrayWithValidPosLength(times, start, length)
            .notEqualsMinMax(startTime)
            .isTrue(isValidTime(startTime));

        /* Use the slow strategy when a daylight saving change (or the CST bug period) may be hit or the steps differ */
        if (hasProbablyDaylightTimeChange(startTime, length) || minimumStepMillis != maximumStepMillis) {
            Calendar calendar = calendarThreadLocal.get();

            calendar.setTimeInMillis(startTime);
            int timeOfDay = getTimeOfDay(calendar);
            int index = Arrays.binarySearch(timesOfDay, timeOfDay);
            // Only direct matches are accepted here, not times that winterIndex would map.
            if (index < 0)
                throw new IllegalArgumentException("!isValidTime(period.getStartTime())");

            long previous = Long.MIN_VALUE;
            for (int i = start, end = start + length; i < end; ) {

                if (index == timesOfDay.length) {
                    index = 0;
                    calendar.add(Calendar.DATE, 1);
                }

                int timeOfDayLoop = timesOfDay[index++];
                setTimeOfDay(calendar, timeOfDayLoop);
                long current = calendar.getTimeInMillis();
                long other = getOtherTime(calendar, current, timeOfDayLoop);

                long min = Math.min(current, other);
                long max = Math.max(current, other);

                // Walks forward like nextTime. The earlier instant is written before the later
                // repeated one, and the i < end check stops the later one from overflowing the
                // range.
                if (startTime <= min && min > previous)
                    times[i++] = min;
                if (min != max && startTime <= max && i < end && max > previous) {
                    if (Arrays.binarySearch(timesOfDay, (int) (timeOfDayLoop + 3600000L)) >= 0)
                        times[i++] = max;
                }

                // Prevents an instant from being written twice when the calendar resolves two
                // times of day to the same or an earlier instant.
                previous = max;
            }
        } else {
            long minimumStepMillis = this.minimumStepMillis;
            /* Constant step and no daylight saving change: simply add the step */
            long time = times[start] = startTime;
            for (int i = start + 1, end = start + length; i < end; i++) {
                times[i] = time += minimumStepMillis;
            }
        }
    }

    /**
     * Decides only from the daylight state at the two ends, plus the 60-day and 1936 CST special
     * cases. A change and change back between the ends goes unnoticed.
     */
    private boolean hasProbablyDaylightTimeChange(long startTime, int length) {
        assert CST_TIME_ZONE != null;
        if (timeZone == CST_TIME_ZONE && (CST_JDK_IN_DAYLIGHT_TIME_BUG_PERIOD1.isAnyTimeCommon(startTime, startTime + 60 * 86400000L)
                || CST_JDK_IN_DAYLIGHT_TIME_BUG_PERIOD2.isAnyTimeCommon(startTime, startTime + 60 * 86400000L)))
            return true;
        // For example, 100 times with 4 per day gives 26 days, so the state one hour past 26 days
        // after start is compared.
        int nrOfDays = length / timesOfDay.length + 1;
        /* 2 months. If it requires more data, then use a slow strategy */
        if (nrOfDays > 60)
            return true;

        Date date = new Date(startTime);
        boolean initialDaylightTime = timeZone.inDaylightTime(date);
        date.setTime(startTime + nrOfDays * 86400000L + 3600000L);
        return initialDaylightTime != timeZone.inDaylightTime(date);
    }

    /**
     * The time zone must observe daylight time. The label is not carried over.
     */
    public TimesOfDayDaylightSavingTimeStep forTimeZone(TimeZone timeZone) {
        Arguments.require.notNullAnd(TimeZone::useDaylightTime, timeZone);
        return new TimesOfDayDaylightSavingTimeStep(timesOfDay, timeZone, null);
    }

    public long getMinimumStepMillis() {
        return minimumStepMillis;
    }

    public long getMaximumStepMillis() {
        return maximumStepMillis;
    }

    /**
     * An instant is valid when its wall-clock time is a listed time of day, unless it is the later
     * of two repeated instants whose following hour is not listed. It is also valid when
     * winterIndex maps it to a skipped time of day.
     */
    @Override
    public boolean isValidTime(long time) {
        /* Quick test for special cases */
        if (time == Long.MIN_VALUE)
            return false;
        if (time == Long.MAX_VALUE)
            return false;

        Calendar calendar = calendarThreadLocal.get();

        /* Set calendar to this time */
        calendar.setTimeInMillis(time);
        int timeOfDay = getTimeOfDay(calendar);

        /* The least complexity, just check tods of the next dst dstOffset to be sure */
        long other = getOtherTime(calendar, time, timeOfDay);
        // other is earlier, so time is the second occurrence of a repeated wall-clock time, which
        // the one-hour-later rule governs.
        if (other < time) {
            if (Arrays.binarySearch(timesOfDay, (int) (timeOfDay + 3600000L)) < 0) {
                /* The time does not exist because of the next dst changed from next dstOffset */
                return false;
            }
        }

        /* Determine index of tod. */
        if (Arrays.binarySearch(timesOfDay, timeOfDay) >= 0)
            return true;

        /* The time is not in the tod directly, but it might logically shifted because of the winter */
        int index = winterIndex(calendar, time, timeOfDay);
        if (index != -1)
            return true;

        /* Invalid */
        return false;
    }

    /**
     * Returns the index of the time of day one hour before the local time, but only if setting the
     * calendar's wall clock to that time of day on this date resolves to exactly this instant.
     * Otherwise it returns -1. It leaves the calendar moved.
     */
    private int winterIndex(Calendar calendar, long time, int timeOfDay) {
        /* The time is not in the tod directly, but it might logically shifted because of the winter */
        int timeOfDayMinusHour = (int) (timeOfDay - 3600000L);
        int minusIndex = Arrays.binarySearch(timesOfDay, timeOfDayMinusHour);
        if (minusIndex < 0)
            return -1;

        /* Go to the real time of the time. If not equals, then not valid time */
        setTimeOfDay(calendar, timeOfDayMinusHour);
        if (time != calendar.getTimeInMillis())
            return -1;
        return minusIndex;
    }

    public TimeStepType getType() {
        return TimeStepType.TIMES_OF_DAY_DAYLIGHT_SAVING;
    }

    public String getEncoded() {
        return encoded;
    }

    /**
     * The times of day repeat in the same pattern every day, even though the gaps between them
     * vary.
     */
    @Override
    public boolean isRegular() {
        return true;
    }

    /**
     * The hours between the times of day differ, so the step is not equidistant.
     */
    @Override
    public boolean isEquidistant() {
        return false;
    }

    // ++++ Marshalling ++++

    public void marshal(DataOutput dos) throws IOException {
        // Writes the count, each time of day, and the zone id. The label is not written.
        dos.writeInt(timesOfDay.length);
        for (int timeOfDay : timesOfDay) {
            dos.writeInt(timeOfDay);
        }
        dos.writeUTF(timeZone.getID());
    }

    public static TimeStepUnmarshaller getUnmarshaller() {
        // Reads the fields in the order marshal writes them. The rebuilt step runs through the
        // constructor checks, so invalid data throws IllegalArgumentException.
        return dis -> {
            int[] timesOfDay = new int[dis.readInt()];
            for (int i = 0; i < timesOfDay.length; i++) {
                timesOfDay[i] = dis.readInt();
            }

            String timeZoneId = dis.readUTF();
            try {
                TimeZone timeZone = TimeZoneUtils.parseTimeZone(timeZoneId);
                return new TimesOfDayDaylightSavingTimeStep(timesOfDay, timeZone, null);
            } catch (ParseException e) {
                // An unknown zone id is reported as an I/O failure, so the caller sees it as
                // malformed stream data.
                throw new IOException("Unknown time zone id " + timeZoneId);
            }
        };
    }

    // ++++ Object methods ++++

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing the cached hash codes first rejects most unequal steps cheaply. The label
        // plays no part in equality.
        if (obj == null || getClass() != obj.getClass() || hashCode() != obj.hashCode())
            return false;

        TimesOfDayDaylightSavingTimeStep other = (TimesOfDayDaylightSavingTimeStep) obj;
        if (!this.timeZone.equals(other.timeZone))
            return false;
        return Arrays.equals(this.timesOfDay, other.timesOfDay);
    }

    @Override
    public int hashCode() {
        int hashCode = this.cachedHashCode;
        if (hashCode != 0)
            return hashCode;
        return this.cachedHashCode = 31 * Arrays.hashCode(this.timesOfDay) + timeZone.getID().hashCode();
    }

    @Override
    public String toString() {
        // A configured label wins. Otherwise each time is shown as "h:mm", with seconds and
        // milliseconds only when non-zero, followed by the zone id, for example "0:00 12:00
        // Europe/Amsterdam".
        if (label != null)
            return label;
        String toString = this.cachedToString;
        if (toString != null)
            return toString;
        StringBuilder sb = new StringBuilder(timesOfDay.length * 10);
        for (int timeOfDay : timesOfDay) {
            if (sb.length() > 0)
                sb.append(' ');

            int h = (int) (timeOfDay / 3600000L);
            int m = (int) (timeOfDay % 3600000L / 60000L);
            int s = (int) (timeOfDay % 60000L / 1000L);
            int f = (int) (timeOfDay % 1000L);

            sb.append(h);
            sb.append(':');
            if (m < 10)
                sb.append('0');
            sb.append(m);

            if (s != 0 || f != 0) {
                sb.append(':');
                if (s < 10)
                    sb.append('0');
                sb.append(s);

                if (f != 0) {
                    sb.append('.');
                    if (f < 10)
                        sb.append('0');
                    if (f < 100)
                        sb.append('0');
                    sb.append(f);
                }
            }
        }
        // The zone id always follows the last time of day, separated by one space.
        sb.append(' ');
        sb.append(timeZone.getID());
        return this.cachedToString = sb.toString();
    }

    public int compareTo(TimeStep that) {
        return TimeStepUtils.compare(this, that);
    }

    // ++++ Private methods ++++

    private static long detectMinStepMillis(int[] timesOfDay) {
        // The first candidate is the wrap-around gap from the last time to the first time of the
        // next day. For example, with 0, 6 and 18 it is 0 - (18 - 24) = 6 hours, and the inner
        // gaps are 6 and 12 hours, so the minimum is 6 hours.
        if (timesOfDay.length == 1)
            return 86400000L;
        int firstMinusDay = timesOfDay[timesOfDay.length - 1] - 86400000;
        int lastStep = timesOfDay[0];
        int min = lastStep - firstMinusDay;
        for (int i = 1; i < timesOfDay.length; i++) {
            int tod = timesOfDay[i];
            int step = tod - lastStep;
            if (step < min)
                min = step;
            lastStep = tod;
        }
        return min;
    }

    private static long detectMaxStepMillis(int[] timesOfDay) {
        if (timesOfDay.length == 1)
            return 86400000L;

        // Same walk as detectMinStepMillis, keeping the largest gap. For 0, 6 and 18 that is 12
        // hours.
        int firstMinusDay = timesOfDay[timesOfDay.length - 1] - 86400000;
        int lastStep = timesOfDay[0];
        int max = lastStep - firstMinusDay;
        for (int i = 1; i < timesOfDay.length; i++) {
            int tod = timesOfDay[i];
            int step = tod - lastStep;
            if (step > max)
                max = step;
            lastStep = tod;
        }
        return max;
    }

    // (used by grid display): the configured label, null when none
    @Override
    public String getLabel() {
        return label;
    }
}
