/*
 * Converts between epoch milliseconds and Julian days, COM dates and Windows file times, builds
 * GMT times from calendar fields, snaps times to period boundaries and formats times and spans as
 * text. The field-based builders clear and fill a Calendar. The overloads that take no calendar
 * share one GMT calendar under its own lock, so callers on different threads take turns on it.
 * Most conversions pass through roundTimeToWholeSeconds, so their results land on whole seconds.
 * Long.MIN_VALUE and Long.MAX_VALUE act as sentinels that rounding leaves untouched, that toString
 * prints by name and, for MIN_VALUE, that toDate maps to null.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import static java.lang.Math.abs;
import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.MathUtils.inc;
import static nl.ixvodex.util.TextUtils.join;

public final class DateUtils {
	@Deprecated public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	/**
	 * Shared by the getTime overloads that take no calendar, which always lock on it because
	 * getTime mutates it. It must stay declared above the constants below, because their
	 * initializers call getTime and would otherwise find it still null.
	 */
	private static final GregorianCalendar gmtCalendar = new GregorianCalendar(TimeZoneUtils.GMT);

	/**
	 * Subtracted from a Julian day to give days since 1970: 2440588.0 is half a day later, which
	 * toTime turns into 43,200,000 ms.
	 */
	private static final double JULIAN_DAY_1970JAN1 = 2440587.5;
	private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	/**
	 * Divided by MILLIS_PER_DAY this is exactly 25,569 days, so 1970 starts at COM date 25569.0.
	 */
	private static final long MICROSOFT_COM_DATE_TIME_1970JAN1 = 2209161600000L;
	/**
	 * getTime(1601, 1, 1) is a negative millisecond count, and multiplying it by -10,000 gives the
	 * 1970 start as a positive count of 100-nanosecond ticks, which
	 * toTimeFromMicrosoftWindowFileTime subtracts.
	 */
	private static final long MICROSOFT_WINDOWS_FILE_TIME_1970JAN1 = -10000 * DateUtils.getTime(1601, 1, 1);
	private static final int SECONDS_PER_DAY = MILLIS_PER_DAY / 1000;

	/**
	 * Each constant is midnight GMT on 1 January of the named year, in epoch milliseconds;
	 * YEAR1970 is just 0 because that is the epoch itself.
	 */
	public static final long YEAR1000 = getTime(1000, 1, 1);
	public static final long YEAR1800 = getTime(1800, 1, 1);
	public static final long YEAR1900 = getTime(1900, 1, 1);
	public static final long YEAR2000 = getTime(2000, 1, 1);
	public static final long YEAR2100 = getTime(2100, 1, 1);
	public static final long YEAR3000 = getTime(3000, 1, 1);
	public static final long YEAR1970 = 0L;

	private DateUtils() {
	}

	/**
	 * The product is truncated toward zero before rounding to whole seconds, so any fraction finer
	 * than a millisecond is lost.
	 */
	public static long toTime(final double julianDay) {
		return roundTimeToWholeSeconds((long) ((julianDay - JULIAN_DAY_1970JAN1) * MILLIS_PER_DAY));
	}

	public static long toTimeFromMicrosoftComDate(final double microsoftDate) {
		long ticks = (long) (microsoftDate * MILLIS_PER_DAY);
		if (ticks >= 0)
			return roundTimeToWholeSeconds(ticks - MICROSOFT_COM_DATE_TIME_1970JAN1);
		// A negative COM date keeps its time of day as a forward fraction, so the magnitude r of
		// that fraction is added twice: -1.25 gives ticks -108,000,000, r 21,600,000 and
		// -64,800,000 before the shift, that is one day back plus six hours.
		long r = -(ticks % MILLIS_PER_DAY);
		return roundTimeToWholeSeconds(ticks + r + r - MICROSOFT_COM_DATE_TIME_1970JAN1);
	}

	public static double toMicrosoftComDateTime(final long time) {
		require.notEquals(Long.MIN_VALUE, time);
		long ticks = roundTimeToWholeSeconds(time) + MICROSOFT_COM_DATE_TIME_1970JAN1;
		if (ticks > 0)
			return ticks / (double) MILLIS_PER_DAY;
		// This inverts the negative branch of toTimeFromMicrosoftComDate: ticks -64,800,000 floor
		// to -86,400,000, sit 21,600,000 past it, and that offset is mirrored below the floor to
		// give -108,000,000, that is -1.25.
		long floorTime = floorTime(ticks, 0L, MILLIS_PER_DAY);
		return (floorTime - (ticks - floorTime)) / (double) MILLIS_PER_DAY;
	}

	/**
	 * Integer division truncates toward zero, so a tick count 5,000 below the 1970 start gives 0
	 * rather than -1.
	 */
	public static long toTimeFromMicrosoftWindowFileTime(final long ticks) {
		return (ticks - MICROSOFT_WINDOWS_FILE_TIME_1970JAN1) / 10000;
	}

	public static Date toDate(final double julianDay) {
		return new Date(toTime(julianDay));
	}

	/**
	 * Long.MIN_VALUE stands for no time and gives null.
	 */
	public static Date toDate(final long time) {
		return time == Long.MIN_VALUE ? null : new Date(time);
	}

	/**
	 * Rounding to whole seconds first makes the division by 1000 exact before the day fraction is
	 * taken in floating point; 43,200,000 ms gives 2440588.0.
	 */
	public static double toJulian(final long time) {
		require.notEqualsMinMax(time);
		return JULIAN_DAY_1970JAN1 + roundTimeToWholeSeconds(time)/ 1000L / (double) SECONDS_PER_DAY;
	}

	public static double toJulian(final Date date) {
		return toJulian(date.getTime());
	}

	public static long[] toTimes(final double[] julianDays) {
		final long[] times = new long[julianDays.length];
		for (int i = 0; i < julianDays.length; i++)
			times[i] = toTime(julianDays[i]);
		return times;
	}

	/**
	 * A null element throws NullPointerException.
	 */
	public static long[] toTimes(final Date[] dates) {
		final long[] times = new long[dates.length];
		for (int i = 0; i < dates.length; i++)
			times[i] = dates[i].getTime();
		return times;
	}

	/**
	 * The month is 1-based and the time is midnight GMT, built through the shared calendar.
	 */
	public static Date getDate(final int year, final int month, final int day) {
		return getDate(year, month, day, 0, 0);
	}

	public static long getTime(final int year, final int month, final int day, final int hourOfDay, final int minute) {
		synchronized (gmtCalendar) {
			return getTime(year, month, day, hourOfDay, minute, 0, 0, gmtCalendar);
		}
	}

	public static long getTime(final int year, final int month, final int day,
							   final int hourOfDay, final int minute, final int second) {
		synchronized (gmtCalendar) {
			return getTime(year, month, day, hourOfDay, minute, second, 0, gmtCalendar);
		}
	}

	public static long getTime(final int year, final int month, final int day,
							   final int hourOfDay, final int minute, final int second, final int millisecond) {
		synchronized (gmtCalendar) {
			return getTime(year, month, day, hourOfDay, minute, second, millisecond, gmtCalendar);
		}
	}

	/**
	 * Works on the caller's calendar without locking, so the caller must own it for the call.
	 * clear() drops every field left from an earlier use so none leaks into the result, and the
	 * millisecond value follows the calendar's own time zone.
	 */
	public static long getTime(final int year, final int month, final int day,
							   final int hourOfDay, final int minute, final int second, final int millisecond,
							   final Calendar calendar) {
		calendar.clear();
		setDate(calendar, year, month, day);
		setTime(calendar, hourOfDay, minute, second, millisecond);
		return calendar.getTimeInMillis();
	}

	/**
	 * The month is 1-based and is turned into Calendar's 0-based value. A negative year -n becomes
	 * year n in era 0, which a GregorianCalendar reads as BC.
	 */
	public static void setDate(final Calendar c, final int year, final int month, final int day) {
		c.set(Calendar.ERA, year >= 0 ? 1 : 0);
		c.set(YEAR, Math.abs(year));
		c.set(MONTH, month - 1);
		c.set(DATE, day);
	}

	public static void setTime(final Calendar c, final int hourOfDay, final int minute, final int second, final int millisecond) {
		c.set(HOUR_OF_DAY, hourOfDay);
		c.set(MINUTE, minute);
		c.set(SECOND, second);
		c.set(MILLISECOND, millisecond);
	}

	public static long getTime(final int year, final int month, final int day) {
		return getTime(year, month, day, 0, 0);
	}

	public static Date getDate(final int year, final int month, final int day,
							   final int hourOfDay, final int minute) {
		return new Date(getTime(year, month, day, hourOfDay, minute));
	}

	/**
	 * Goes through a Date and toJulian, so the result is also rounded to whole seconds.
	 */
	public static double getJulian(final int year, final int month, final int day,
								   final int hourOfDay, final int minute) {
		return toJulian(getDate(year, month, day, hourOfDay, minute));
	}

	/**
	 * Element i is the start plus i times timestep, summed step by step; a numSteps of zero gives
	 * an empty array.
	 */
	public static long[] getTimesArray(final Date startTime, final long timestep, final int numSteps) {
		final long[] times = new long[numSteps];
		long time = startTime.getTime();
		for (int i = 0; i < numSteps; i++) {
			times[i] = time;
			time += timestep;
		}
		return times;
	}

	/**
	 * Java's remainder takes the sign of time - origin, so a negative r needs one more period to
	 * reach the boundary below: with origin 0 and period 10, time -3 has r -3 and moves by -7 to
	 * -10, while time 3 moves by -3 to 0.
	 */
	public static long floorTime(final long time, final long origin, final long period) {
		final long shiftedTime = time - origin;
		final long r = shiftedTime % period;
		if (r == 0)
			return time;
		return inc(time, r > 0 ? -r : -r - period);
	}

	/**
	 * Same as floorTime with origin 0 and period 1000: -1 gives -1000.
	 */
	public static long floorTimeToWholeSeconds(final long time) {
		final long r = time % 1000L;
		if (r == 0)
			return time;
		return inc(time, r > 0 ? -r : -r - 1000L);
	}

	/**
	 * Mirror of floorTime: with period 10, time 3 moves by 7 to 10 and time -3 moves by 3 to 0.
	 */
	public static long ceilTime(final long time, final long origin, final long period) {
		final long shiftedTime = time - origin;
		final long r = shiftedTime % period;
		if (r == 0)
			return time;
		return inc(time, r > 0 ? -r + period : -r);
	}

	/**
	 * Same as ceilTime with origin 0 and period 1000: 1 gives 1000 and -1 gives 0.
	 */
	public static long ceilTimeToWholeSeconds(final long time) {
		final long r = time % 1000L;
		if (r == 0)
			return time;
		return inc(time, r > 0 ? -r + 1000L : -r);
	}

	/**
	 * Halves round away from the origin. With period 1000, r 500 goes up and r -500 goes down,
	 * while 499 and -499 go to the boundary nearer the origin.
	 */
	public static long roundTime(final long time, final long origin, final long period) {
		if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
			return time;

		final long shiftedTime = time - origin;
		final long r = shiftedTime % period;
		if (r == 0)
			return time;
		if (r >= period / 2)
			return inc(time, -r + period);
		if (r <= -period / 2)
			return inc(time, -r - period);
		return inc(time, -r);
	}

	/**
	 * Same as roundTime with origin 0 and period 1000: 1,500 gives 2,000, -1,500 gives -2,000 and
	 * 1,499 gives 1,000.
	 */
	public static long roundTimeToWholeSeconds(final long time) {
		if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
			return time;

		final long r = time % 1000L;
		if (r == 0)
			return time;
		if (r >= 500)
			return time - r + 1000L;
		if (r <= -500)
			return time - r - 1000L;
		return inc(time, -r);
	}

	/**
	 * The result is always 0 to 999, measured from the second at or below the time: -1 gives 999
	 * and -1000 gives 0.
	 */
	public static long getMillisPart(final long time) {
		final long millis = time % 1000L;
		return millis >= 0 ? millis : (int) (1000L + millis);
	}

	/**
	 * Date.toString prints in the JVM's default time zone, not GMT.
	 */
	public static String toString(long time) {
		return time == Long.MIN_VALUE ? "MIN_VALUE" : time == Long.MAX_VALUE ? "MAX_VALUE" : new Date(time).toString();
	}

	public static String relativeTimeToString(long offset) {
		if (offset == Long.MIN_VALUE)
			return "MIN_VALUE";
		if (offset == Long.MAX_VALUE)
			return "MAX_VALUE";
		if (offset == 0)
			return "0";
		// The offset is cut toward zero to a whole count of the unit that getLargestUnit picks, so
		// any smaller remainder is dropped.
		TimeUnit largest = TimeUnit.getLargestUnit(offset, TimeUnit.HOUR);
		long value = offset / largest.getMillis();
		return value + " " + largest.getName();
	}

	/**
	 * A relative time as hours and minutes, HH:MM; 900,000 ms gives "00:15", 26 hours "26:00".
	 * Seconds are dropped and a negative time gets a leading minus.
	 */
	public static String relativeTimeToHHMMString(long offset) {
		long minutes = Math.abs(offset) / 60000L;
		return String.format("%s%02d:%02d", offset < 0 ? "-" : "", minutes / 60, minutes % 60);
	}

	/**
	 * Returns the start of the first 29 February after the given time.
	 */
	public static long getNextStart29Feb(long currentTimeMillis, Calendar cal) {
		// Uses the caller's calendar and zone and leaves the calendar set to the result. It starts
		// at midnight on 28 February of the current year, and each round tries the next day. A
		// 29th later than the given time ends the loop; otherwise the calendar steps back to the
		// 28th and on a year, so the day never drifts. A time exactly at the start of a 29
		// February fails the strict comparison and moves on to the next leap year.
		cal.setTimeInMillis(currentTimeMillis);
		int year = cal.get(Calendar.YEAR);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, Calendar.FEBRUARY);
		cal.set(Calendar.DATE, 28);
		setTime(cal, 0, 0, 0, 0);
		do {
			cal.add(Calendar.DATE, 1);
			if (cal.get(Calendar.DATE) == 29 && cal.getTimeInMillis() > currentTimeMillis)
				break;
			cal.add(Calendar.DATE, -1);
			cal.add(Calendar.YEAR, 1);
		} while (true);
		return cal.getTimeInMillis();
	}

	public static String formatRelativeMillis(long millis) {
		// Sign and span are handled apart, so -1,500 ms gives "-1.5s".
		String result = formatTimeSpanMillis(abs(millis));
		return millis >= 0L ? result : '-' + result;
	}

	public static String formatTimeSpanMillis(long time) {
		// Years are counted in TimeUnit.YEAR's maximum length and days from what remains, while
		// hours, minutes and seconds come from the total. Zero parts are left out. Truncated
		// tenths of a second show only under 10 seconds, and a zero second count shows only when
		// nothing else did: 1,234 gives "1.2s", 3,723,000 gives "1h 2m 3s", 12,500 gives "12s" and
		// 0 gives "0s".
		long maximumMillis = TimeUnit.YEAR.getMaximumMillis();
		long years = time / maximumMillis;
		long days = time % maximumMillis / (MILLIS_PER_DAY);
		long hours = time % MILLIS_PER_DAY / (60 * 60 * 1000);       //hours
		long minutes = time % (60 * 60 * 1000) / (60 * 1000);   //minutes
		long seconds = time % (60 * 1000) / (1000);       //seconds
		long millis = time % 1000; //millisecond
		List<String> values = new ArrayList<>(5);
		if (years != 0)
			values.add(years + "y");
		if (days != 0)
			values.add(days + "d");
		if (hours != 0)
			values.add(hours + "h");
		if (minutes != 0)
			values.add(minutes + "m");
		if (millis != 0 && time < 10 * 1000)
			values.add(seconds + "." + millis / 100 + "s");
		else if (seconds != 0 || values.isEmpty())
			values.add(seconds + "s");
		return join(values, ' ');
	}

	public static String formatTimeSpanNanos(long nanos) {
		// Rounds to the nearest millisecond and clamps negatives to zero, so the span never prints
		// with a minus.
		long millis = MathUtils.round(nanos / 1000000.0);
		if (millis < 0) millis = 0;
		return formatTimeSpanMillis(millis);
	}

	/**
	 * t0 must be an earlier System.nanoTime() reading, and the text is the time elapsed since
	 * then.
	 */
	public static String formatDurationNanos(long t0) {
		return formatTimeSpanNanos(System.nanoTime() - t0);
	}

	/**
	 * Both checks read their fields in the calendar's own time zone.
	 */
	public static boolean isMidnight(Calendar cal) {
		return cal.get(HOUR_OF_DAY) == 0 && cal.get(MINUTE) == 0 && cal.get(SECOND) == 0 && cal.get(MILLISECOND) == 0;
	}

	public static boolean isOnTheHour(Calendar cal) {
		return cal.get(MINUTE) == 0 && cal.get(SECOND) == 0 && cal.get(MILLISECOND) == 0;
	}

}
