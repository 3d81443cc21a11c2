/*
 * Static helpers that turn PI attribute strings into detection flags, states, floats, ensemble
 * indexes and parameter types, plus time-of-day arithmetic on a Calendar. The parse helpers throw
 * a plain Exception for values they reject.
 */
package nl.ixvodex.fews.pi;

import java.util.Calendar;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.State;

public final class PiTimeSeriesParserUtils
{
	private PiTimeSeriesParserUtils()
	{
		//prevent instantiation
	}

	/**
	 * Only the first char is examined, so "<0.5" is below the range and "~3" is varying. Null,
	 * empty text or any other first char means inside the range.
	 */
	public static byte getOutOfDetectionFlag(final String value)
	{
		if (value == null || value.isEmpty())
			return OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE;
		switch (value.charAt(0))
		{
			case '<':
				return OutOfDetectionRangeFlag.Bytes.BELOW_DETECTION_RANGE;
			case '>':
				return OutOfDetectionRangeFlag.Bytes.ABOVE_DETECTION_RANGE;
			case '~':
				return OutOfDetectionRangeFlag.Bytes.VARYING;
			default:
				return OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE;
		}
	}

	/**
	 * A missing attribute (null) means normal; any name other than the three listed throws.
	 */
	public static State getState(final String stateName) throws Exception
	{
		if (stateName == null)
			return State.NORMAL;
		if (TextUtils.equals(stateName, "dried"))
			return State.DRIED;
		if (TextUtils.equals(stateName, "inundated"))
			return State.INUNDATED;
		if (TextUtils.equals(stateName, "ice"))
			return State.ICE;
		throw new Exception(String.format("%s invalid, only dried, inundated or ice allowed for state, omit attribute for normal state", stateName));
	}

	/**
	 * Milliseconds since local midnight in the calendar's time zone, e.g. 01:30:15.250 gives
	 * 3600000 + 1800000 + 15000 + 250 = 5415250.
	 */
	public static int getTimeOfDay(final Calendar calendar)
	{
		return (int)(calendar.get(Calendar.HOUR_OF_DAY) * 3600000L +
				calendar.get(Calendar.MINUTE) * 60000L +
				calendar.get(Calendar.SECOND) * 1000L +
				calendar.get(Calendar.MILLISECOND));
	}

	/**
	 * Looks one hour after, then one hour before, time for an instant with the same local time of
	 * day, as happens when a daylight saving change repeats or skips an hour. If neither matches
	 * it returns time. The finally block puts the calendar back on time in every case, including
	 * the early returns.
	 */
	public static long getOtherTime(final Calendar calendar, final long time, final int timeOfDay)
	{
		try
		{
			calendar.setTimeInMillis(time + 3600000L);
			if (getTimeOfDay(calendar) == timeOfDay)
				return time + 3600000L;
			calendar.setTimeInMillis(time - 3600000L);
			if (getTimeOfDay(calendar) == timeOfDay)
				return time - 3600000L;
			return time;
		}
		finally
		{
			calendar.setTimeInMillis(time);
		}
	}

	/**
	 * Empty text means a missing value and gives NaN; stringValue must not be null. Number format
	 * errors are rethrown with their message.
	 */
	public static float parseString(final String stringValue) throws Exception
	{
		if (stringValue.isEmpty())
			return Float.NaN;
		try
		{
			return TextUtils.parseFloat(stringValue);
		}
		catch (final NumberFormatException e)
		{
			throw new Exception(ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * Zero is allowed. Non-numeric text throws NumberFormatException from parseInt.
	 */
	public static int parseEnsembleMemberIndex(final String stringValue) throws Exception
	{
		final int ensembleMemberIndex = Integer.parseInt(stringValue);
		if (ensembleMemberIndex < 0)
		{
			throw new Exception("Negative ensemble member index not allowed " + stringValue);
		}
		return ensembleMemberIndex;
	}

	public static ParameterType parseParameterType(final String stringValue) throws Exception
	{
		// ParameterType.get returns null for unknown text, which is turned into an exception
		// naming the value.
		final ParameterType parameterType = ParameterType.get(stringValue);
		if (parameterType == null)
			throw new Exception("Type in header should be instantaneous or accumulative and not " + stringValue);
		return parameterType;
	}
}
