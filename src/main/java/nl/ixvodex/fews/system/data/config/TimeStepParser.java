/*
 * Turns the attributes of one time step element, read through a StAX XMLStreamReader positioned on
 * it, into a TimeStep. parse collects every attribute first and only then decides, so attribute
 * order in the file does not matter. The decision takes id first, then unit, then times,
 * daysOfMonth and monthDays, and the first one present wins. The private helpers split their
 * attribute text at ' ' into fixed-format tokens and build the list-based time steps from them.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;

public class TimeStepParser
{
	private TimeStepParser()
	{
	}

	/**
	 * Throws ParseException for an unknown attribute, an id with no matching time step, an unknown
	 * unit, a divider on the calendar-based path, or when none of id, unit, times, daysOfMonth or
	 * monthDays is given.
	 */
	public static TimeStep parse(final ConfigFile configFile, final XMLStreamReader reader, final TimeSteps timeSteps, final TimeZone defaultTimeZone) throws ParseException
	{
		String timeUnitText = null;
		// Defaults of 1 leave the unit's length unchanged when multiplier or divider is absent.
		int multiplier = 1;
		int divider = 1;
		String id = null;
		String timesText = null;
		String daysOfMonthText = null;
		String monthDaysText = null;
		// An explicit timeZone attribute overrides defaultTimeZone for every kind of step, id
		// lookups included.
		TimeZone timeZone = defaultTimeZone;

		//noinspection HardCodedStringLiteral
		for (int i = 0, n = reader.getAttributeCount(); i < n; i++)
		{
			final String attributeName = reader.getAttributeName(i).getLocalPart();
			final String attributeValue = reader.getAttributeValue(i);
			if (TextUtils.equals(attributeName, "unit"))
			{
				timeUnitText = attributeValue;
			}
			else if (TextUtils.equals(attributeName, "multiplier"))
			{
				multiplier = TextUtils.parseInt(attributeValue);
			}
			else if (TextUtils.equals(attributeName, "divider"))
			{
				divider = TextUtils.parseInt(attributeValue);
			}
			else if (TextUtils.equals(attributeName, "id"))
			{
				id = attributeValue;
			}
			else if (TextUtils.equals(attributeName, "times"))
			{
				timesText = attributeValue;
			}
			else if (TextUtils.equals(attributeName, "daysOfMonth"))
			{
				daysOfMonthText = attributeValue;
			}
			else if (TextUtils.equals(attributeName, "monthDays"))
			{
				monthDaysText = attributeValue;
			}
			else if (TextUtils.equals(attributeName, "timeZone"))
			{
				timeZone = TimeZoneUtils.parseTimeZone(attributeValue);
			}
			else
			{
				// Any attribute outside the eight handled names is rejected rather than ignored.
				throw new ParseException("Unknown attribute " + attributeName + " in time step at " + reader.getLocation() + '\n' + configFile, 0);
			}
		}

		// A reference by id wins over everything else: unit, times, multiplier and divider are
		// then ignored, and the lookup is asked for a variant in the chosen zone.
		if (id != null)
		{
			final TimeStep res = timeSteps.get(id, timeZone);
			if (res == null)
				throw new ParseException("Can not found time step with id " + id + " at  " + reader.getLocation() + '\n' + configFile, 0);
			return res;
		}

		if (timeUnitText != null)
		{
			if ("nonequidistant".equals(timeUnitText))
				return IrregularTimeStep.INSTANCE;

			final TimeUnit timeUnit = TimeUnit.get(timeUnitText);

			if (timeUnit == null)
				throw new ParseException("Unknown time unit" + timeUnitText + " at  " + reader.getLocation() + '\n' + configFile, 0);

			// Plain millisecond arithmetic is used only when the unit has a fixed length
			// (getMillis is not Long.MIN_VALUE) and the zone has no daylight saving; otherwise the
			// step must follow the calendar. Example: a 3600000 ms unit with multiplier 3 and
			// divider 2 gives 10800000 / 2 = 5400000 ms, paired with the zone's raw offset.
			if (timeUnit.getMillis() != Long.MIN_VALUE && !timeZone.useDaylightTime())
			{
				long stepMillis = timeUnit.getMillis();

				// Multiplying before dividing keeps precision, and the long division truncates, so
				// 1000 ms with divider 3 yields 333 ms.
				stepMillis *= multiplier;
				stepMillis /= divider;
				return SimpleEquidistantTimeStep.getInstance(stepMillis, timeZone.getRawOffset());
			}
			else
			{
				// The calendar-based TimeSpan takes only a whole multiplier, so any divider other
				// than 1 is refused here.
				if (divider != 1)
					throw new ParseException("Time step divider not supported for " + timeUnitText + " and time zone " + timeZone, 0);
				
				final TimeSpan timeSpan = TimeSpan.getInstance(timeUnit, multiplier);
				return ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone);
			}
		}
		if (timesText != null)
		{
			return parseTimesOfDay(timesText, timeZone);
		}
		else if (daysOfMonthText != null)
		{
			return parseDaysOfMonth(daysOfMonthText, timeZone);
		}
		else if (monthDaysText != null)
		{
			return parseDayOfYear(monthDaysText, timeZone);
		}
		throw new ParseException("TimeStep element should have one one of the attributes: id, unit, dayOfMonth, monthDays", 0);
	}

	/**
	 * Each token becomes milliseconds since midnight, and only the zone's raw offset is passed on,
	 * so the step receives no daylight-saving information.
	 */
	private static TimesOfDayTimeStep parseTimesOfDay(final String attributeValue, final TimeZone timeZone)
	{
		final String[] shortTimes = TextUtils.split(attributeValue, ' ');
		final int[] times = new int[shortTimes.length];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = parseTime(shortTimes[i]);
		}
		return new TimesOfDayTimeStep(times, timeZone.getRawOffset());
	}

	// parses "HH:mm" or "HH:mm:ss" into milliseconds since midnight
	private static int parseTime(final String shortTime)
	{
		// Fields are read at fixed positions, so hours and minutes need two digits each: "07:30"
		// gives 7 * 3600000 + 30 * 60000 = 27000000, and "07:30:15" adds 15000 for 27015000.
		// Shorter or non-numeric tokens raise unchecked exceptions rather than ParseException.
		final int h = Integer.parseInt(shortTime.substring(0, 2));
		final int m = Integer.parseInt(shortTime.substring(3, 5));
		int s = (shortTime.length() == 8) ? Integer.parseInt(shortTime.substring(6, 8)) : 0;
		return (int)((h * 3600000L) + (m * 60000L) + (s * 1000L));
	}

	/**
	 * Each token is parsed as a plain integer day number, and the whole TimeZone is passed on,
	 * daylight rules included.
	 */
	private static DaysOfMonthTimeStep parseDaysOfMonth(final String attributeValue, final TimeZone timeZone)
	{
		final String[] daysStrings = TextUtils.split(attributeValue, ' ');
		final int[] res = new int[daysStrings.length];
		for (int i = 0; i < res.length; i++)
		{
			res[i] = Integer.parseInt(daysStrings[i]);
		}
		return new DaysOfMonthTimeStep(res, timeZone);
	}

	// each entry is expected as "--MM-dd"
	private static DaysOfYearTimeStep parseDayOfYear(final String attributeValue, final TimeZone timeZone)
	{
		final String[] monthDays = TextUtils.split(attributeValue, ' ');
		final int[] months = new int[monthDays.length];
		final int[] days = new int[monthDays.length];
		for (int i = 0; i < monthDays.length; i++)
		{
			final String monthDay = monthDays[i];
			// "--03-15" yields month 3 from characters 2 to 3 and day 15 from characters 5 to 6;
			// months[i] and days[i] stay paired by index.
			months[i] = Integer.parseInt(monthDay.substring(2, 4));
			days[i] = Integer.parseInt(monthDay.substring(5, 7));
		}
		return new DaysOfYearTimeStep(months, days, timeZone);
	}
}
