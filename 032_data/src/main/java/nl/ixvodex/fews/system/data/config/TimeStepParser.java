/*
 * Builds a TimeStep from the attributes of a time step element in an XML configuration stream.
 * parse() collects every known attribute and starts from the caller's default time zone, which a
 * timeZone attribute replaces. parseTimeStep() then picks exactly one form by a fixed priority:
 * id, unit, times, minutes, daysOfMonth, monthDays. Attributes of a lower-priority form are
 * silently ignored once a higher one is present. Each form has its own helper that parses
 * space-separated values into the arguments of a TimeStep factory or constructor.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

final class TimeStepParser {
	private TimeStepParser() {
	}

	static TimeStep parse(final XMLStreamReader reader, final TimeSteps steps, final TimeZone defaultTimeZone) throws ParseException {

		String unitName = null;
		int multiplier = 1;
		int divider = 1;
		String timeStepId = null;
		String times = null;
		String minutes = null;
		String daysOfMonth = null;
		String monthDays = null;
		TimeZone timeZone = defaultTimeZone;

		// An unknown attribute name stops parsing with a ParseException at offset 0.
		for (int attr = 0, attributeCount = reader.getAttributeCount(); attr < attributeCount; attr++) {
			String name = reader.getAttributeName(attr).getLocalPart();
			String value = reader.getAttributeValue(attr);

			if (TextUtils.equals(name, "unit")) unitName = value;
			else if (TextUtils.equals(name, "multiplier")) multiplier = TextUtils.parseInt(value);
			else if (TextUtils.equals(name, "divider")) divider = TextUtils.parseInt(value);
			else if (TextUtils.equals(name, "id")) timeStepId = value;
			else if (TextUtils.equals(name, "times")) times = value;
			else if (TextUtils.equals(name, "minutes")) minutes = value;
			else if (TextUtils.equals(name, "daysOfMonth")) daysOfMonth = value;
			else if (TextUtils.equals(name, "monthDays")) monthDays = value;
			else if (TextUtils.equals(name, "timeZone")) timeZone = TimeZoneUtils.parseTimeZone(value);
			else throw new ParseException(String.format("Unknown attribute %s in time step at %s", name, reader), 0);
		}
		return parseTimeStep(reader, steps, unitName, multiplier, divider, timeStepId, times, minutes, daysOfMonth, monthDays, timeZone);
	}

	private static TimeStep parseTimeStep(final XMLStreamReader reader, final TimeSteps steps, final @Nullable String unitName, final int multiplier, final int divider, final @Nullable String timeStepId, final @Nullable String times, final @Nullable String minutes, final @Nullable String daysOfMonth, final @Nullable String monthDays, final TimeZone timeZone) throws ParseException {
		// The order of this chain sets the precedence: an id wins over a unit, so id="x" with
		// unit="hour" resolves the named step and ignores the unit.
		if (timeStepId != null) return parseTimeStepId(reader, steps, timeStepId, timeZone);
		else if (unitName != null) return parseTimeUnit(reader, unitName, multiplier, divider, timeZone);
		else if (times != null) return parseTimesOfDay(times, timeZone);
		else if (minutes != null) return parseTimesOfHour(minutes);
		else if (daysOfMonth != null) return parseDaysOfMonth(daysOfMonth, timeZone);
		else if (monthDays != null) return parseDayOfYear(monthDays, timeZone);
		else throw new ParseException("TimeStep element should have one one of the attributes: id, unit, dayOfMonth, monthDays", 0);
	}

	private static TimeStep parseTimeStepId(final XMLStreamReader reader, final TimeSteps steps, final String timeStepId, final TimeZone defaultTimeZone) throws ParseException {
		// Looks up a named step in the supplied TimeSteps, passing the effective time zone; a null
		// result becomes a ParseException naming the config file.
		TimeStep timeStep = steps.get(timeStepId, defaultTimeZone);
		if (timeStep != null) return timeStep;
		throw new ParseException(String.format("Can not find time step with id %s at  %s%n%s", timeStepId, reader, steps.getConfigFile()), 0);
	}

	private static TimeStep parseTimeUnit(final XMLStreamReader reader, final String unitName, final int multiplier, final int divider, final TimeZone timeZone) throws ParseException {
		// The name "nonequidistant" is checked before any TimeUnit lookup and returns the shared
		// irregular step.
		if ("nonequidistant".equals(unitName)) return IrregularTimeStep.INSTANCE;
		TimeUnit unit = TimeUnit.get(unitName);
		if (unit == null)
			throw new ParseException(String.format("Unknown time unit %s at  %s", unitName, reader), 0);

		// Return simple equidistant step if allowed
		if (unit.getMillis() != Long.MIN_VALUE) {
			// A fixed-length unit gives a plain millis step with the zone's raw offset when it
			// spans at most one day (86,400,000 ms) or the zone has no daylight saving. A day step
			// in a daylight-saving zone still takes this path, but a week step there does not. The
			// step length is multiplier * millis / divider, truncated.
			if (unit.getMillis() <= 86400000L || !timeZone.useDaylightTime())
				return SimpleEquidistantTimeStep.getInstance(multiplier * unit.getMillis() / divider, timeZone.getRawOffset());
		}

		// Return equidistant time step for the time zone
		if (divider != 1)
			throw new ParseException(String.format("Time step divider not supported for %s and time zone %s", unitName, timeZone), 0);
		// Reached for variable-length units or for units longer than a day in a daylight-saving
		// zone; these take the unit and multiplier only, which is why a divider other than 1 is
		// rejected above.
		return TimeStepUtils.createEquidistant(TimeSpan.getInstance(unit, multiplier), timeZone);
	}

	// parse time step: times="06:20 12:20 18:20 00:20" or times="06:20 12:20:30 18:20:00 00:20:00"
	private static TimeStep parseTimesOfDay(final String times, final TimeZone timeZone) {
		// Each token becomes a millis offset within the day; the offsets are passed in the order
		// written.
		final String[] strings = TextUtils.split(times, ' ');
		int[] ts = new int[strings.length];
		for (int i = 0; i < ts.length; i++) {
			final String t = strings[i];
			ts[i] = parseTime(t);
		}
		return TimeStepUtils.createTimesOfDay(ts, timeZone);
	}

	private static int parseTime(final String time) {
		// Reads fixed positions, so every field must be two digits: "12:20:30" gives 12*3,600,000
		// + 20*60,000 + 30*1000 = 44,430,000 ms. Seconds are read only when the token is exactly 8
		// characters long, so "06:20" gives 22,800,000.
		return (int)(Integer.parseInt(time.substring(0, 2)) * 3600000L +
				Integer.parseInt(time.substring(3, 5)) * 60000L +
				(time.length() == 8 ? Integer.parseInt(time.substring(6, 8)) : 0) * 1000L);
	}

	// parse time step: minutes="7 22 37 52"
	private static TimeStep parseTimesOfHour(final String minutes) {
		final String[] strings = TextUtils.split(minutes, ' ');
		int[] ts = new int[strings.length];
		for (int i = 0; i < ts.length; i++) {
			final String s = strings[i];
			ts[i] = parseMinutes(s);
		}
		// Unlike the other forms, the times within the hour are built without a time zone.
		return TimeStepUtils.createTimesOfHour(ts);
	}

	private static int parseMinutes(final String minutes) {
		final int m = Integer.parseInt(minutes);
		// Converts whole minutes to millis, so "7" gives 420,000; the long multiply keeps the
		// product in long arithmetic before the cast.
		return (int)(m * 60000L);
	}

	// parse time step: daysOfMonth="1 15"
	private static DaysOfMonthTimeStep parseDaysOfMonth(final String daysOfMonth, final TimeZone timeZone) {
		final String[] strings = TextUtils.split(daysOfMonth, ' ');
		int[] days = new int[strings.length];
		for (int i = 0; i < days.length; i++) {
			final String s = strings[i];
			// Day numbers are passed to DaysOfMonthTimeStep unchanged, with no range check here.
			days[i] = Integer.parseInt(s);
		}
		return new DaysOfMonthTimeStep(days, timeZone);
	}

	// parse time step: monthDays="--06-01 --09-01 --12-01 --03-01"
	private static DaysOfYearTimeStep parseDayOfYear(final String monthDays, final TimeZone timeZone) {
		final String[] strings = TextUtils.split(monthDays, ' ');
		final int[] months = new int[strings.length];
		final int[] days = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			final String s = strings[i];
			// Tokens follow the "--MM-DD" layout: in "--06-01", characters 2 to 3 give month 6 and
			// characters 5 to 6 give day 1.
			months[i] = Integer.parseInt(s.substring(2, 4));
			days[i] = Integer.parseInt(s.substring(5, 7));
		}
		return new DaysOfYearTimeStep(months, days, timeZone);
	}
}
