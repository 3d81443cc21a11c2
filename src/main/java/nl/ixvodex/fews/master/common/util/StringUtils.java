/*
 * Static helpers that turn times, durations, intervals and arrays into text and back. Parsing and
 * formatting of dates both go through one shared TimeParser, and each call locks it, so threads
 * calling at once use it one at a time. Durations given in seconds or nanoseconds become short
 * readable text.
 */
package nl.ixvodex.fews.master.common.util;

import java.util.Date;

public final class StringUtils
{
	private StringUtils()
	{
	}

	private static final TimeParser TIME_PARSER = new TimeParser();

	public static Date parseTime(final String s)
	{
		synchronized(TIME_PARSER)
		{
			return TIME_PARSER.parseTime(s.toString());
		}
	}

	public static String formatTime(final Date time)
	{
		synchronized(TIME_PARSER)
		{
			return TIME_PARSER.formatTime(time);
		}
	}

	private static long SEC_PER_YEAR = 31556952; // average Gregorian year
	private static int SEC_PER_DAY = 24 * 60 * 60;
	private static int SEC_PER_HOUR = 60 * 60;
	private static int SEC_PER_MINUTE = 60;

	public static String secondsToYDHM(long duration)
	{
		// Hours use the remainder of a whole day, so 90061 seconds gives year 0, day 1, hours 1,
		// minutes 1, which is "1 day 1 hr 1 min"; leftover seconds are dropped.
		final int year = (int)(duration / SEC_PER_YEAR);
		final int day = (int)(duration % SEC_PER_YEAR / SEC_PER_DAY);
		final int hours = (int)(duration % SEC_PER_DAY / SEC_PER_HOUR);
		final int minutes = (int)(duration % SEC_PER_HOUR / SEC_PER_MINUTE);

		final StringBuilder sb = new StringBuilder();
		if (year > 0)
		{
			sb.append(String.format(year == 1 ? "%d year " : "%d years ", year));
		}
		if (day > 0)
		{
			sb.append(String.format(day == 1 ? "%d day " : "%d days ", day));
		}
		sb.append(String.format("%d hr %d min", hours, minutes));
		return sb.toString();
	}

	/**
	 * An interval is written as its number of seconds, the form the database keeps it in.
	 */
	public static String formatInterval(final Interval interval)
	{
		return interval.toDouble().toString();
	}

	public static Interval parseInterval(final String s)
	{
		// The reverse of formatInterval; text that is not a number makes Double.valueOf throw
		// NumberFormatException.
		return new Interval(Double.valueOf(s));
	}

	public static String join(final Object[] parts, final String separator)
	{
		final StringBuilder sb = new StringBuilder();
		// An empty array gives "", and a null element is appended as "null".
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	public static String ensureLeadingSlash(final String s)
	{
		return s.startsWith("/") ? s : '/' + s;
	}

	/**
	 * Time passed since t0, a System.nanoTime() value.
	 */
	public static String formatDurationNanos(final long t0)
	{
		return formatTimeSpanNanos(System.nanoTime() - t0);
	}

	/**
	 * For example 1250 ms gives "1.2s" and 65000 ms gives "1m 5s"; a negative span gives "0s".
	 */
	public static String formatTimeSpanNanos(final long nanos)
	{
		// Rounds to whole milliseconds before splitting into hours, minutes, seconds and millis.
		long time = Math.round(nanos / 1000000.0);
		if (time < 0)
		{
			time = 0;
		}
		final long hours = time / (SEC_PER_HOUR * 1000L);
		final long minutes = time % (SEC_PER_HOUR * 1000L) / (SEC_PER_MINUTE * 1000L);
		final long seconds = time % (SEC_PER_MINUTE * 1000L) / 1000L;
		final long millis = time % 1000L;
		final StringBuilder sb = new StringBuilder();
		if (hours != 0)
		{
			sb.append(hours).append("h ");
		}
		if (minutes != 0)
		{
			sb.append(minutes).append("m ");
		}
		// Tenths are shown only below ten seconds, so 12500 ms gives "12s".
		if (millis != 0 && time < 10 * 1000)
		{
			sb.append(seconds).append('.').append(millis / 100).append('s');
		}
		else if (seconds != 0 || sb.length() == 0)
		{
			sb.append(seconds).append('s');
		}
		// Removes the trailing space left when only larger units are non-zero, so 3600000 ms gives
		// "1h".
		return sb.toString().trim();
	}

}
