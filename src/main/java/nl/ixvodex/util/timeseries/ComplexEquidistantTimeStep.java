/*
 * Models calendar-aligned time steps, such as whole months or years, whose length in milliseconds
 * varies. The work is done with a per-thread GregorianCalendar in the configured time zone.
 * previousTime floors a time to the length's unit and multiplier, and nextTime advances it with
 * TimeSpan.getEndTime. Both are clamped to the optional force-new period around the time, so a
 * step never crosses that period's boundary. isValidTime, indexOfTime, getNrOfTimesInPeriod,
 * createTimesArray and fillTimesArray are built from these two methods. marshal and the
 * unmarshaller write and read the five configuration fields in one fixed order, and equals,
 * hashCode and the id are derived from the same five fields.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;

public class ComplexEquidistantTimeStep implements TimeStep {
    /**
     * Both shared constants use a single unit in GMT, with no shift, no force-new span and no
     * maximum length.
     */
    public static final ComplexEquidistantTimeStep MONTH = getInstance(new TimeSpan(TimeUnit.MONTH, 1, 1));
    public static final ComplexEquidistantTimeStep YEAR = getInstance(new TimeSpan(TimeUnit.YEAR, 1, 1));

    /**
     * Each thread gets its own mutable Calendar and its own last-used force-new Period, so
     * concurrent callers never share calendar state.
     */
    private final ThreadLocal calendarThreadLocal = new ThreadLocal();
    private final ThreadLocal forceNewPeriodThreadLocal = new ThreadLocal();

    private final TimeSpan length;
    private final TimeZone timeZone;
    private final RelativeTime shift;
    private final TimeSpan forceNewTimeStepEveryTimeSpan;
    private final TimeSpan maxLength;

    private final String id;
    /**
     * The label is set only by the four-argument getInstance. It is not part of the id, equals,
     * hashCode or the marshalled form.
     */
    private String label = null;
    /**
     * Zero means the hash has not been computed yet; a hash that really equals zero is recomputed
     * on every call.
     */
    private int cachedHashCode = 0;
    private final boolean useDaylightSavingTime;
    private final int rawOffset;

    /**
     * Uses DateUtils.GMT as the zone and leaves every optional setting null.
     */
    public static ComplexEquidistantTimeStep getInstance(final TimeSpan length) {
        return new ComplexEquidistantTimeStep(length, DateUtils.GMT, null, null, null);
    }

    /**
     * Shift, force-new span and maxLength may each be null. Length and timeZone may not, because
     * the constructor calls methods on both.
     */
    public static ComplexEquidistantTimeStep getInstance(final TimeSpan length,
                                                         final TimeZone timeZone,
                                                         final RelativeTime shift,
                                                         final TimeSpan forceNewTimeStepEveryTimeUnit,
                                                         final TimeSpan maxLength) {
        return new ComplexEquidistantTimeStep(length, timeZone, shift, forceNewTimeStepEveryTimeUnit, maxLength);
    }

    /**
     * In timeZone, with no shift, no force-new span and no maximum length.
     */
    public static ComplexEquidistantTimeStep getInstance(final TimeSpan length, final TimeZone timeZone) {
        return new ComplexEquidistantTimeStep(length, timeZone, null, null, null);
    }

    /**
     * In timeZone, with no shift, no force-new span and no maximum length, known by label.
     */
    public static ComplexEquidistantTimeStep getInstance(final TimeSpan length, final TimeZone timeZone, final String label) {
        // The label is assigned after construction, so it plays no part in the id built by the
        // constructor.
        final ComplexEquidistantTimeStep res = new ComplexEquidistantTimeStep(length, timeZone, null, null, null);
        res.label = label;
        return res;
    }

    private ComplexEquidistantTimeStep(final TimeSpan length,
                                       final TimeZone timeZone,
                                       final RelativeTime shift,
                                       final TimeSpan forceNewTimeStepEveryTimeUnit,
                                       final TimeSpan maxLength) {

        this.length = length;
        this.timeZone = timeZone;
        this.shift = shift;
        this.forceNewTimeStepEveryTimeSpan = forceNewTimeStepEveryTimeUnit;
        this.maxLength = maxLength;
        // generateId reads all five configuration fields, so it must run after they are assigned
        // above.
        this.id = generateId();
        this.useDaylightSavingTime = timeZone.useDaylightTime();
        this.rawOffset = timeZone.getRawOffset();
    }

    /**
     * Builds "CTS_" plus the length id, then "_" plus the zone ID when the zone is not GMT. When
     * any optional setting is present, three "_"-prefixed slots follow for shift, force-new span
     * and maxLength, left empty when null. Keeping fixed slot positions stops different
     * combinations from producing the same id. For example, length id L in Europe/Amsterdam with
     * only a maxLength M gives "CTS_L_Europe/Amsterdam___M".
     */
    private String generateId() {
        final StringBuffer res = new StringBuffer();
        res.append("CTS_" + length.getId());

        if (!timeZone.equals(DateUtils.GMT))
            res.append("_" + timeZone.getID());

        if (shift == null && forceNewTimeStepEveryTimeSpan == null && maxLength == null)
            return res.toString();

        res.append('_');
        if (shift != null)
            res.append(shift.getId());

        res.append('_');
        if (forceNewTimeStepEveryTimeSpan != null)
            res.append(forceNewTimeStepEveryTimeSpan.getId());

        res.append('_');
        if (maxLength != null)
            res.append(maxLength.getId());

        return res.toString();
    }

    /**
     * The calendar is created lazily once per thread. Every caller sets its time with
     * setTimeInMillis first, because the fields left by the previous use persist.
     */
    private Calendar getCalendar() {
        Calendar res = (Calendar) calendarThreadLocal.get();
        if (res == null) {
            res = new GregorianCalendar(timeZone);
            calendarThreadLocal.set(res);
        }
        return res;
    }

    /**
     * Reuses this thread's cached period when it contains time. Otherwise it floors time to the
     * force-new span, takes that span's end from the floored start, and caches the new period. The
     * floor goes through the shared calendar, so calendar state from before this call is
     * overwritten.
     */
    private Period getForceNewPeriod(final long time) {
        assert forceNewTimeStepEveryTimeSpan != null;

        Period res = (Period) forceNewPeriodThreadLocal.get();
        if (res != null && res.contains(time))
            return res;

        final long start = floorTime(forceNewTimeStepEveryTimeSpan, time);
        final long end = forceNewTimeStepEveryTimeSpan.getEndTime(start, timeZone);

        res = new Period(start, end);
        forceNewPeriodThreadLocal.set(res);
        return res;
    }

    public long previousTime(final long time) {
        final long res;
        // An aligned time is passed to length.getStartTime with the zone. An unaligned time is
        // floored to the start of its own step, so 15 March 10:00 with a one-month length becomes
        // 1 March 00:00.
        if (isFloored(length, time))
            res = length.getStartTime(time, timeZone);
        else
            res = floorTime(length, time);

        if (forceNewTimeStepEveryTimeSpan == null)
            return res;

        // Clamps the result to the start of the force-new period containing time. For example, if
        // that period starts on 8 March and the floor gave 1 March, 8 March is returned.
        final long forceNewTimeStepTime = getForceNewPeriod(time).getStartTime();
        if (res < forceNewTimeStepTime)
            return forceNewTimeStepTime;

        return res;
    }

    /**
     * Applies previousTime repeatedly; a nrOfTimes of zero or less returns time unchanged.
     */
    public long previousTime(final long time, final int nrOfTimes) {
        long res = time;
        for (int i = 0; i < nrOfTimes; i++)
            res = previousTime(res);
        return res;
    }

    /**
     * An already valid time is returned as is. Otherwise the closer neighbour wins, and an exact
     * tie goes to nextTime.
     */
    public long nearestTime(final long time) {
        if (isValidTime(time))
            return time;

        final long previousTime = previousTime(time);
        final long nextTime = nextTime(time);

        if (time - previousTime < nextTime - time)
            return previousTime;

        return nextTime;
    }

    public long nextTime(long time) {
        // An unaligned time is first moved back to the start of its step, so getEndTime and the
        // force-new lookup both start from a valid step.
        if (!isValidTime(time))
            time = previousTime(time);

        final long res = length.getEndTime(time, timeZone);

        if (forceNewTimeStepEveryTimeSpan == null)
            return res;

        // Clamps the end of the step to the end of the force-new period, so a step that would run
        // past it is cut short there.
        final Period forceNewPeriod = getForceNewPeriod(time);
        if (res > forceNewPeriod.getEndTime())
            return forceNewPeriod.getEndTime();

        return res;
    }

    public long nextTime(final long time, final int nrOfTimes) {
        long res = time;
        for (int i = 0; i < nrOfTimes; i++)
            res = nextTime(res);
        return res;
    }

    /**
     * Counts steps by adding the length's calendar field times its multiplier to startTime until
     * the result equals time exactly. The loop stops only on an exact match, so time must lie a
     * whole number of length steps after startTime. For example, a monthly step from 1 Jan to 1
     * Apr passes Feb, Mar and Apr and returns 3.
     */
    public int indexOfTime(final long time, final long startTime) {
        if (!isValidTime(time))
            throw new IllegalArgumentException("!isValidTime(time)");
        if (!isValidTime(startTime))
            throw new IllegalArgumentException("!isValidTime(startTime)");
        if (time < startTime)
            throw new IllegalArgumentException("time < startTime");

        if (time == startTime)
            return 0;

        final Calendar calendar = getCalendar();
        calendar.setTimeInMillis(startTime);

        final int field = length.getTimeUnit().getCalendarFieldNumber();
        final int multiplier = length.getMultiplier();

        int res = 0;
        do {
            res++;
            calendar.add(field, multiplier);
        } while (calendar.getTimeInMillis() != time);

        return res;
    }

    /**
     * Moves both ends inward to valid times and counts them inclusively. For example, 1 Jan to 1
     * Apr with monthly steps gives 4. A period from 10 Jan to 20 Jan becomes 1 Feb to 1 Jan, so
     * start > end and the result is 0.
     */
    public int getNrOfTimesInPeriod(final Period period) {
        if (period == Period.NEVER)
            return 0;

        if (period == Period.ANY_TIME)
            throw new IllegalArgumentException("period == Period.ANY_TIME");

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

    /**
     * Steps are whole calendar units, so their duration in milliseconds varies, for example months
     * of 28 to 31 days. For the same reason getStepMillis always throws.
     */
    public boolean isEquidistantMillis() {
        return false;
    }

    public long getStepMillis() {
        throw new UnsupportedOperationException("Millis between two times are not constant");
    }

    /**
     * Returns the zone's raw offset, which leaves daylight saving time out.
     */
    public long getTimeZoneOffset() {
        return timeZone.getRawOffset();
    }

    /**
     * Both ends must already be valid times. The array is sized by getNrOfTimesInPeriod and filled
     * by walking nextTime from the start.
     */
    public long[] createTimesArray(final Period period) {

        if (period == Period.ANY_TIME)
            throw new IllegalArgumentException("period == Period.ANY_TIME");

        if (!isValidTime(period.getStartTime()))
            throw new IllegalArgumentException("!isValidTime(period.getStartTime())");

        if (!isValidTime(period.getEndTime()))
            throw new IllegalArgumentException("!isValidTime(period.getEndTime())");

        final int size = getNrOfTimesInPeriod(period);
        final long[] res = new long[size];

        long time = period.getStartTime();
        for (int i = 0; i < res.length; i++) {
            res[i] = time;
            time = nextTime(time);
        }

        return res;
    }

    /**
     * Inside this method, length is the number of entries to fill, and it hides the length field.
     * Entries from pos to pos + length - 1 receive startTime followed by successive nextTime
     * values.
     */
    public void fillTimesArray(long[] times, int pos, int length, long startTime) {
        LongArrayUtils.checkArg("times", times, pos, length);
        if (startTime == Long.MIN_VALUE)
            throw new IllegalArgumentException("startTime == Long.MIN_VALUE");
        if (startTime == Long.MAX_VALUE)
            throw new IllegalArgumentException("startTime == Long.MAX_VALUE");

        if (!isValidTime(startTime))
            throw new IllegalArgumentException("!isValidTime(startTime)");

        long time = startTime;
        times[pos] = time;

        for (int i = pos + 1, n = pos + length; i < n; i++) {
            time = nextTime(time);
            times[i] = time;
        }
    }

    /**
     * A time aligned to the length is valid. With a force-new span a boundary of the force-new
     * period containing it is also valid.
     */
    public boolean isValidTime(long time) {
        if (isFloored(length, time))
            return true;

        if (forceNewTimeStepEveryTimeSpan == null)
            return false;

        // This is reached only for times not aligned to the length; such a time is still valid
        // when it is exactly a force-new boundary.
        final Period forceNewPeriod = getForceNewPeriod(time);
        if (time == forceNewPeriod.getStartTime() || time == forceNewPeriod.getEndTime())
            return true;

        return false;
    }

    /**
     * Sets this thread's calendar to time, then checks that every finer field is at its start and
     * that the unit's value is a multiple of the multiplier.
     */
    public boolean isFloored(final TimeSpan timeSpan, final long time) {
        final Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        final int calendarFieldNumber = timeSpan.getTimeUnit().getCalendarFieldNumber();
        return isFloored(calendar, calendarFieldNumber, timeSpan.getMultiplier());
    }

    /**
     * Alignment to a multiplier uses the zero-based field value. With MONTH and multiplier 3,
     * January (0), April, July and October are aligned. With DAY_OF_MONTH and multiplier 2, days
     * 1, 3, 5 and so on are aligned.
     */
    private static boolean isFloored(final Calendar calendar, final int field, final int multiplier) {
        if (!isFloored(calendar, field)) {
            return false;
        }

        if (multiplier == 1) {
            return true;
        }

        return getZeroBasedFieldValue(calendar, field) % multiplier == 0;
    }

    /**
     * Each case requires every field finer than the given field to hold its start value. Any field
     * not listed throws IllegalArgumentException.
     */
    private static boolean isFloored(final Calendar calendar, final int field) {
        switch (field) {
            case Calendar.YEAR:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0) return false;
                if (calendar.get(Calendar.DAY_OF_MONTH) != 1) return false;
                if (calendar.get(Calendar.MONTH) != 0) return false;
                return true;
            case Calendar.MONTH:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0) return false;
                if (calendar.get(Calendar.DAY_OF_MONTH) != 1) return false;
                return true;
            case Calendar.WEEK_OF_YEAR:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0) return false;
                if (calendar.get(Calendar.DAY_OF_MONTH) != 1) return false;
                return true;
            case Calendar.WEEK_OF_MONTH:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0) return false;
                if (calendar.get(Calendar.WEEK_OF_MONTH) != 0) return false;
                return true;
            case Calendar.DAY_OF_MONTH:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                if (calendar.get(Calendar.HOUR_OF_DAY) != 0) return false;
                return true;
            case Calendar.HOUR_OF_DAY:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                if (calendar.get(Calendar.MINUTE) != 0) return false;
                return true;
            case Calendar.MINUTE:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                if (calendar.get(Calendar.SECOND) != 0) return false;
                return true;
            case Calendar.SECOND:
                if (calendar.get(Calendar.MILLISECOND) != 0) return false;
                return true;
            case Calendar.MILLISECOND:
                return true;
            default: {
                throw new IllegalArgumentException("unknown field:" + field);
            }
        }
    }

    /**
     * DAY_OF_MONTH and DAY_OF_WEEK are 1-based in Calendar, so one is subtracted to let the modulo
     * count from the first day. Other fields, such as MONTH and HOUR_OF_DAY, are returned as read.
     */
    private static int getZeroBasedFieldValue(final Calendar calendar, final int field) {
        final int res = calendar.get(field);
        switch (field) {
            case Calendar.DAY_OF_MONTH:
                return res - 1;
            case Calendar.DAY_OF_WEEK:
                return res - 1;
            default:
                return res;
        }
    }

    /**
     * This is the inverse of getZeroBasedFieldValue, adding one back for the 1-based day fields
     * before calling set.
     */
    private static void setZeroBasedFieldValue(final Calendar calendar, final int field, final int value) {
        switch (field) {
            case Calendar.DAY_OF_MONTH:
                calendar.set(field, value + 1);
                break;
            case Calendar.DAY_OF_WEEK:
                calendar.set(field, value + 1);
                break;
            default:
                calendar.set(field, value);
        }
    }

    /**
     * First resets the finer fields, then rounds the unit field down to a multiple of multiplier.
     * For example, 14:35 with a six-hour span becomes 14:00, and then 14 - 14 % 6 = 12 gives
     * 12:00.
     */
    private static void floorField(final Calendar calendar, final int field, final int multiplier) {
        floorField(calendar, field);

        if (multiplier == 1) {
            return;
        }

        final int fieldValue = getZeroBasedFieldValue(calendar, field);
        setZeroBasedFieldValue(calendar, field, fieldValue - fieldValue % multiplier);
    }

    /**
     * Leaves this thread's calendar at the floored time; reading getTimeInMillis makes the
     * calendar resolve the fields that were set.
     */
    private long floorTime(final TimeSpan timeSpan, final long time) {
        final Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        floorField(calendar, timeSpan.getTimeUnit().getCalendarFieldNumber(), timeSpan.getMultiplier());
        return calendar.getTimeInMillis();
    }

    /**
     * Sets every field finer than the given field to its start value. Unknown fields throw
     * IllegalArgumentException.
     */
    private static void floorField(final Calendar calendar, final int field) {
        switch (field) {
            case Calendar.YEAR:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, 0);
                return;
            case Calendar.MONTH:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                return;
            case Calendar.WEEK_OF_YEAR:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                return;
            case Calendar.WEEK_OF_MONTH:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                return;
            case Calendar.DAY_OF_MONTH:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                return;
            case Calendar.HOUR_OF_DAY:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                return;
            case Calendar.MINUTE:
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                return;
            case Calendar.SECOND:
                calendar.set(Calendar.MILLISECOND, 0);
                return;
            case Calendar.MILLISECOND:
                return;
            default: {
                throw new IllegalArgumentException("unknown field:" + field);
            }
        }
    }

    public void marshal(DataOutput out) throws IOException {
        //* TimeSpan length
        //* String timeZone
        //* RelativeTime shift
        //* TimeSpan forceNewTimeStepEveryTimeUnit
        //* TimeSpan maxLength

        writeTimeSpan(out, length);
        // The unmarshaller in getUnmarshaller reads the fields back in exactly this order, so the
        // two must change together.
        out.writeUTF(timeZone.getID());
        writeRelativeTime(out, shift);
        writeTimeSpan(out, forceNewTimeStepEveryTimeSpan);
        writeTimeSpan(out, maxLength);
    }

    /**
     * A null span is written as the single byte -1 with nothing after it. Otherwise the unit's int
     * id is written as a byte, followed by the multiplier and divider as ints.
     */
    private static void writeTimeSpan(final DataOutput out, final TimeSpan timeSpan) throws IOException {
        out.writeByte(timeSpan == null ? -1 : timeSpan.getTimeUnit().getIntId());
        if (timeSpan == null)
            return;
        out.writeInt(timeSpan.getMultiplier());
        out.writeInt(timeSpan.getDivider());
    }

    private static void writeRelativeTime(final DataOutput out, final RelativeTime relativeTime) throws IOException {
        out.writeByte(relativeTime == null ? -1 : relativeTime.getTimeUnit().getIntId());
        if (relativeTime == null)
            return;
        out.writeInt(relativeTime.getMultiplier());
        out.writeInt(relativeTime.getDivider());
    }

    private static TimeSpan readTimeSpan(final DataInput in) throws IOException {
        // readByte is signed, so the -1 written for null reads back as -1.
        final int intId = in.readByte();
        if (intId == -1)
            return null;
        final TimeUnit timeUnit = TimeUnit.getByIntId(intId);
        if (!TimeUnit.isValidIntId(intId))
            throw new IOException("Invalid int id:" + intId);

        // A negative multiplier or divider is rejected with IOException.
        final int multiplier = in.readInt();
        if (multiplier < 0)
            throw new IOException("multiplier < 0:" + multiplier);
        final int devider = in.readInt();
        if (devider < 0)
            throw new IOException("devider < 0:" + devider);

        return new TimeSpan(timeUnit, multiplier, devider);
    }

    private static RelativeTime readRelativeTime(final DataInput in) throws IOException {
        final int intId = in.readByte();
        if (intId == -1)
            return null;
        final TimeUnit timeUnit = TimeUnit.getByIntId(intId);
        if (!TimeUnit.isValidIntId(intId))
            throw new IOException("Invalid int id:" + intId);

        final int multiplier = in.readInt();
        if (multiplier < 0)
            throw new IOException("multiplier < 0:" + multiplier);
        final int devider = in.readInt();
        if (devider < 0)
            throw new IOException("devider < 0:" + devider);

        return new RelativeTime(timeUnit, multiplier, devider);
    }

    public TimeStepType getType() {
        return TimeStepType.COMPLEX_EQUIDISTANT;
    }

    public String getId() {
        return id;
    }

    public boolean isEquidistant() {
        return true;
    }

    /**
     * The times follow the calendar length without gaps.
     */
    public boolean isRegular() {
        return true;
    }

    public static TimeStepUnmarshaller getUnmarshaller() {
        return new TimeStepUnmarshaller() {
            public TimeStep unmarshal(final DataInput in) throws IOException {
                final TimeSpan length = readTimeSpan(in);
                final String timeZoneId = in.readUTF();
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
                // ID becomes a GMT step. The label is not marshalled, so an unmarshalled instance
                // has a null label.
                final TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
                final RelativeTime shift = readRelativeTime(in);
                final TimeSpan forceNewTimeStepEveryTimeSpan = readTimeSpan(in);
                final TimeSpan maxLength = readTimeSpan(in);
                return getInstance(length, timeZone, shift, forceNewTimeStepEveryTimeSpan, maxLength);
            }
        };
    }

    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Comparing the cached hashes first rejects most unequal steps before any field is
        // compared.
        if (hashCode() != o.hashCode()) return false;

        ComplexEquidistantTimeStep that = (ComplexEquidistantTimeStep) o;

        if (forceNewTimeStepEveryTimeSpan != null ? !forceNewTimeStepEveryTimeSpan.equals(that.forceNewTimeStepEveryTimeSpan) : that.forceNewTimeStepEveryTimeSpan != null)
            return false;
        if (!length.equals(that.length)) return false;
        if (maxLength != null ? !maxLength.equals(that.maxLength) : that.maxLength != null) return false;
        if (shift != null ? !shift.equals(that.shift) : that.shift != null) return false;
        if (!timeZone.equals(that.timeZone)) return false;

        return true;
    }

    /**
     * Combines the five configuration fields with the usual factor of 31 and caches the result.
     * Shift, force-new span and maxLength contribute 0 when null.
     */
    public int hashCode() {
        int h = cachedHashCode;

        if (h != 0) return h;

        h = length.hashCode();
        h = 31 * h + timeZone.hashCode();
        h = 31 * h + (shift != null ? shift.hashCode() : 0);
        h = 31 * h + (forceNewTimeStepEveryTimeSpan != null ? forceNewTimeStepEveryTimeSpan.hashCode() : 0);
        h = 31 * h + (maxLength != null ? maxLength.hashCode() : 0);

        cachedHashCode = h;

        return h;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public TimeSpan getLength() {
        return length;
    }

    /**
     * Returns the same length as getLength.
     */
    public TimeSpan getSpan() {
        return length;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getEncoded() {
        // The encoded form is the id built by generateId.
        return id;
    }

    public RelativeTime getShift() {
        return shift;
    }

    public TimeSpan getForceNewTimeStepEveryTimeSpan() {
        return forceNewTimeStepEveryTimeSpan;
    }

    public TimeSpan getMaxLength() {
        return maxLength;
    }
}
