package nl.ixvodex.fews.common.mc;

import java.util.Date;

public final class McStringUtils
{
	private McStringUtils()
	{
	}

	/**
	 * One shared parser instance; each use runs inside a synchronized block.
	 */
	private static final TimeParser TIME_PARSER = new TimeParser();

	public static Date parseTime(final String s)
	{
		synchronized(McStringUtils.class)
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

	/**
	 * 365.2425 days times 86400 seconds gives 31556952.
	 */
	private static long SEC_PER_YEAR = 31556952; // average Gregorian year
	private static int SEC_PER_DAY = 24 * 60 * 60;
	private static int SEC_PER_HOUR = 60 * 60;
	private static int SEC_PER_MINUTE = 60;

	/**
	 * Seconds are dropped, and years and days are printed only when positive. For example, 90061
	 * gives "1 day 1 hr 1 min". Negative input prints only negative hours and minutes.
	 */
	public static String secondsToYDHM(long duration)
	{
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

}
