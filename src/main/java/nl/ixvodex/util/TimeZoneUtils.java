/*
 * Converts between numeric offsets (hours as a double, or milliseconds) and fixed-offset zones
 * with short "GMT+h" or "GMT+h:mm" IDs. It also parses zone names and several abbreviations, and
 * builds short display names and date-format patterns. getTimeZoneString builds the GMT strings.
 * fixGmtId applies them to zones made by the JDK, writing TimeZone's private zoneId field through
 * the Unsafe instance loaded at class initialisation. tryParseTimeZone caches its results in a
 * shared concurrent map.
 */
package nl.ixvodex.util;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import sun.misc.Unsafe;

public final class TimeZoneUtils
{
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	/**
	 * Keyed by the name as passed. Entries are only added, and never for names that fail to parse.
	 */
	private static final ConcurrentHashMap<String, TimeZone> TIME_ZONES = new ConcurrentHashMap<String, TimeZone>();
	private static final Unsafe UNSAFE;

	/**
	 * Any failure to read theUnsafe becomes an Error, so the class fails to initialise.
	 */
	static
	{
		try
		{
			final Field f = Unsafe.class.getDeclaredField("theUnsafe");

			f.setAccessible(true);
			UNSAFE = (Unsafe) f.get(null);
		}
		catch (Throwable e)
		{
			throw new Error(e);
		}
	}

	private TimeZoneUtils()
	{
		// util
	}

	/**
	 * Divides by milliseconds per hour: 19800000 gives 5.5.
	 */
	public static double getTimeZoneAsDouble(final TimeZone timeZone)
	{
		// Assume no time drift
		return timeZone.getRawOffset() / 3.6E06;
	}

	/**
	 * Rounds to whole minutes: 5.5 gives 330 minutes and "GMT+5:30". Values rounding to zero
	 * return the shared GMT.
	 */
	public static TimeZone createTimeZoneFromDouble(final double timeZone)
	{
		final long minutes = Math.round(timeZone * 60.0);
		if (minutes == 0L)
			return GMT;

		return TimeZone.getTimeZone(getTimeZoneString(minutes * 60000L));
	}

	/**
	 * Daylight-saving zones are rejected. The offset is cut to whole minutes first, so -12600000
	 * gives -210 and then -3.5.
	 */
	public static double getTimeZoneOffsetHours(final TimeZone timeZone)
	{
		Arguments.require.notNullAndNot(TimeZone::useDaylightTime, timeZone);
		return (timeZone.getRawOffset() / 60000L) / 60.0;
	}

	public static TimeZone getTimeZone(final long timeZoneOffsetMillis)
	{
		Arguments.require.notEqualsMinMax(timeZoneOffsetMillis);
		if (timeZoneOffsetMillis == 0)
			return GMT;

		final String timeZoneString = getTimeZoneString(timeZoneOffsetMillis);
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
		// TimeZone.getTimeZone normalises custom IDs to two-digit hours, so the ID is reset to the
		// short form produced here, keeping the two-digit form for the zone id.
		fixGmtId(timeZone);
		return timeZone;
	}

	public static String getTimeZoneString(final long timeZoneOffsetMillis)
	{
		return getTimeZoneString(timeZoneOffsetMillis, false);
	}

	/**
	 * Needs a whole number of minutes within ±86340000 ms, that is up to 23:59. -16200000 splits
	 * into 4 hours and 30 minutes, giving "GMT-4:30", or "GMT-04:30" with minimalTwoDigitHours.
	 * Whole hours skip the padding even with the flag, so 7200000 is "GMT+2".
	 */
	private static String getTimeZoneString(final long timeZoneOffsetMillis, boolean minimalTwoDigitHours)
	{
		Arguments.require.multiple(60000L, timeZoneOffsetMillis).
				inRange(-86340000L, 86340000L, timeZoneOffsetMillis);
		final int sign = (timeZoneOffsetMillis >= 0) ? '+' : '-';
		final long timeZoneOffsetAbsMillis = Math.abs(timeZoneOffsetMillis);
		final long millis = timeZoneOffsetAbsMillis % 3600000L;
		final long hoursAndSignMillis = timeZoneOffsetAbsMillis - millis;
		final int minutes = (int) (millis / 60000L);
		final int hours = (int) (hoursAndSignMillis / 3600000L);

		if (minutes == 0)
			return "GMT" + (char) sign + hours;

		return "GMT" + (char) sign +
				TextUtils.padLeft(Integer.toString(hours), minimalTwoDigitHours ? 2 : 1, '0') + ':' +
				TextUtils.padLeft(Integer.toString(minutes), 2, '0');
	}

	/**
	 * The minutes take the sign of the hours text, not of its parsed number. So "-0:30" gives
	 * -1800000 although "-0" parses to 0, and "-3:30" gives -12600000. No range is checked.
	 */
	public static long parseRawTimeZoneOffset(final String timeZoneOffset)
	{
		final int minutePos = timeZoneOffset.indexOf(':');
		final String hoursPart = minutePos == -1 ? timeZoneOffset : timeZoneOffset.substring(0, minutePos);
		final long offset = Integer.parseInt(hoursPart) * 3600000L;
		if (minutePos == -1)
			return offset;

		final String minutesPart = timeZoneOffset.substring(minutePos + 1);
		final long minutesOffset = Integer.parseInt(minutesPart) * 60000L;
		return hoursPart.startsWith("-") ? offset - minutesOffset : offset + minutesOffset;
	}

	/**
	 * Java's remainder keeps the sign, so -12600000 splits into -3 hours and -1800000 ms, giving
	 * "-3:30". The minus comes from the whole offset, so -1800000 gives "-0:30", which
	 * parseRawTimeZoneOffset reads back.
	 */
	public static String toRawTimeZoneOffSetString(final long timeZoneOffsetMillis)
	{
		final long minutePart = timeZoneOffsetMillis % 3600000L;
		final long hourPart = timeZoneOffsetMillis / 3600000L;
		if (hourPart > 12)
			throw new IllegalArgumentException("hours > 12");
		if (hourPart < -12)
			throw new IllegalArgumentException("hours < -12");
		if (minutePart == 0L)
			return Long.toString(hourPart);

		if (minutePart % 60000L != 0L)
			throw new IllegalArgumentException("timeZoneOffsetMillis % TimeUnit.MINUTE_MILLIS != 0L");

		long minutes = Math.abs(minutePart / 60000L);
		final String hours = (timeZoneOffsetMillis < 0 ? "-" : "") + Math.abs(hourPart);
		if (minutes <= 9)
			return hours + ":0" + minutes;

		return hours + ":" + minutes;
	}

	public static TimeZone tryParseTimeZone(final String timeZoneName)
	{
		Arguments.require.notNull(timeZoneName);
		if (TextUtils.equals(timeZoneName, "GMT"))
			return GMT;

		TimeZone timeZone = TIME_ZONES.get(timeZoneName);
		if (timeZone != null)
			return timeZone;

		// The abbreviations below map to region zones, to wrappers, or to SimpleTimeZone instances
		// that have one raw offset and no daylight rules.
		if (isGmt(timeZoneName))
			timeZone = GMT;
		else if (TextUtils.equals(timeZoneName, "GMT/BST"))
			timeZone = new TimeZoneWrapper(TimeZone.getTimeZone("Europe/London"), "GMT/BST", "GMT", "BST");
		else if (TextUtils.equals(timeZoneName, "AZT"))
			timeZone = TimeZone.getTimeZone("Asia/Baku");
		else if (TextUtils.equals(timeZoneName, "ACT"))
			timeZone = new TimeZoneWrapper(TimeZone.getTimeZone("Australia/Adelaide"), "ACT", "ACST", "ACDT");
		else if (TextUtils.equals(timeZoneName, "AET"))
			timeZone = new TimeZoneWrapper(TimeZone.getTimeZone(timeZoneName), "AEST", "AEDT");
		else if (TextUtils.equals(timeZoneName, "AWT"))
		{
			int AWST_OFFSET = 8 * 3600 * 1000;
			SimpleTimeZone awst = new SimpleTimeZone(AWST_OFFSET, "AWT");
			timeZone = new TimeZoneWrapper(awst, "AWST");
		}
		else if (TextUtils.equals(timeZoneName, "ACST"))
		{
			int ACST_OFFSET = 34200000;
			SimpleTimeZone acst = new SimpleTimeZone(ACST_OFFSET, "ACST");
			timeZone = new TimeZoneWrapper(acst, "ACST");
		}
		else if (TextUtils.equals(timeZoneName, "AEST"))
		{
			int AESTOFFSET = 3600000 * 10;
			SimpleTimeZone aest = new SimpleTimeZone(AESTOFFSET, "AEST");
			timeZone = new TimeZoneWrapper(aest, "AEST");
		}
		else if (TextUtils.equals(timeZoneName, "AEDT"))
		{
			int AESTOFFSET = 3600000 * 11;
			SimpleTimeZone aedt = new SimpleTimeZone(AESTOFFSET, "AEDT");
			timeZone = new TimeZoneWrapper(aedt, "AEDT");
		}
		else if (TextUtils.equals(timeZoneName, "MEZ"))
			timeZone = TimeZone.getTimeZone("CET");
		else if (TextUtils.equals(timeZoneName, "OEZ"))
			timeZone = TimeZone.getTimeZone("EET");
		else if (TextUtils.equals(timeZoneName, "WEZ"))
			timeZone = TimeZone.getTimeZone("WET");
		else
		{
			// TimeZone.getTimeZone falls back to GMT for IDs it does not know. An ID of "GMT" here
			// therefore means the name was not recognised, and null is returned without caching.
			timeZone = TimeZone.getTimeZone(timeZoneName);
			if (TextUtils.equals(timeZone.getID(), "GMT"))
				return null;
			if (timeZone.getID().startsWith("GMT") && !timeZone.useDaylightTime())
				fixGmtId(timeZone);
		}

		// Concurrent callers parsing the same name all receive whichever instance was stored
		// first.
		TimeZone previousTimeZone = TIME_ZONES.putIfAbsent(timeZoneName, timeZone);
		return previousTimeZone != null ? previousTimeZone : timeZone;
	}

	/**
	 * The short and two-digit forms match for whole hours or for ten or more hours, such as
	 * 36000000, and then the write is skipped. For 19800000, getID gives "GMT+5:30" while zoneId
	 * holds GMT+05:30. A missing zoneId field raises Error.
	 */
	private static void fixGmtId(TimeZone timeZone)
	{
		timeZone.setID(getTimeZoneString(timeZone.getRawOffset()));

		String zoneIdString = getTimeZoneString(timeZone.getRawOffset(), true);
		if (zoneIdString.equals(timeZone.getID()))
			return; // Already correct

		try
		{
			Field zoneId = TimeZone.class.getDeclaredField("zoneId");
			long offset = UNSAFE.objectFieldOffset(zoneId);
			UNSAFE.putObject(timeZone, offset, ZoneId.of(zoneIdString));
		}
		catch (NoSuchFieldException e)
		{
			throw new Error(e.getMessage(), e);
		}
	}

	private static boolean isGmt(final String timeZoneName)
	{
		if (TextUtils.equals(timeZoneName, "GMT"))
			return true;

		if (TextUtils.equals(timeZoneName, "GMT+0"))
			return true;

		if (TextUtils.equals(timeZoneName, "GMT+0:00"))
			return true;

		return TextUtils.equals(timeZoneName, "GMT+00:00");
	}

	/**
	 * Any daylight-saving zone gives false, even with a raw offset of 0.
	 */
	public static boolean isGmt(final TimeZone timeZone)
	{
		if (timeZone == GMT)
			return true;

		if (timeZone.useDaylightTime())
			return false;

		return timeZone.getRawOffset() == 0;
	}

	public static TimeZone parseTimeZone(final String timeZoneName) throws ParseException
	{
		final TimeZone timeZone = tryParseTimeZone(timeZoneName);
		if (timeZone != null)
			return timeZone;
		else
			throw new ParseException("Can not parse time zone " + timeZoneName, 0);
	}

	/**
	 * When inDaylightTime holds at wall time minus raw offset, one extra hour is taken off. A
	 * 12:00 wall time with raw offset +1 hour and daylight saving in effect gives 10:00 GMT.
	 */
	@Deprecated
	public static long convertLocalWallTimeToGmtTime(final long localWallTime, final TimeZone timeZone)
	{
		long gmtTime;
		if (!timeZone.useDaylightTime())
			gmtTime = localWallTime - timeZone.getRawOffset();
		else
		{
			long utcInLocalWallTime = localWallTime - timeZone.getRawOffset();
			long preDst = timeZone.inDaylightTime(new Date(utcInLocalWallTime)) ? localWallTime - 3600000L : localWallTime;
			gmtTime = preDst - timeZone.getRawOffset();
		}
		return gmtTime;
	}

	public static String getShortDisplayName(final TimeZone timeZone, final long time)
	{
		final String id = timeZone.getID();

		if (id.equals("GMT"))
			return "GMT";

		if (id.startsWith("GMT") && !timeZone.useDaylightTime()) //special case GMT{+/-}XX
			return getTimeZoneString(timeZone.getRawOffset());
		else if (!timeZone.useDaylightTime())
			return timeZone.getDisplayName(false, TimeZone.SHORT);
		else
			return timeZone.getDisplayName(timeZone.inDaylightTime(new Date(time)), TimeZone.SHORT);
	}

	/**
	 * Without an instant, daylight-saving zones show both short names joined by "/".
	 */
	public static String getShortDisplayName(final TimeZone timeZone)
	{
		final String id = timeZone.getID();

		if (id.equals("GMT"))
			return "GMT";

		if (id.startsWith("GMT") && !timeZone.useDaylightTime()) //special case GMT{+/-}XX
			return getTimeZoneString(timeZone.getRawOffset());
		else if (!timeZone.useDaylightTime())
			return timeZone.getDisplayName(false, TimeZone.SHORT);
		else
			return timeZone.getDisplayName(false, TimeZone.SHORT) + "/" + timeZone.getDisplayName(true, TimeZone.SHORT);
	}

	public static void appendTimeZonePattern(final SimpleDateFormat dateFormat)
	{
		dateFormat.applyPattern(dateFormat.toPattern() + " " + getTimeZonePatternAppend(dateFormat.getTimeZone()));
	}

	/**
	 * Fixed GMT zones get a quoted literal such as '(GMT+5:30)', fixed when the pattern is built.
	 * Other zones get z, which is resolved at each format call.
	 */
	private static String getTimeZonePatternAppend(final TimeZone timeZone)
	{
		final String id = timeZone.getID();

		if (id.startsWith("GMT") && !timeZone.useDaylightTime()) //special case GMT{+/-}XX
			return id.equals("GMT") ? "'GMT'" : ("'(" + getTimeZoneString(timeZone.getRawOffset()) + ")'");
		else
			return "z";
	}
}
