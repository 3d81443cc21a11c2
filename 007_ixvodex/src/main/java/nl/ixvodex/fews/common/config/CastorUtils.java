/*
 * Converts between Castor-generated XML configuration objects and the program's own time, period,
 * time-step, property, locale, log-level, failover and authentication values, in both directions.
 * XML enters through unmarshal, which validates the text against schemas found by SCHEMA_FACTORY
 * and then builds the object tree with a Castor handler; XML leaves through marshal and
 * getXmlText. A static initializer writes Castor's global LocalConfiguration once, when the class
 * loads, so every Marshaller and Unmarshaller created later uses the same indent, naming and
 * parser settings. Date conversions share one GregorianCalendar per thread and reset its time zone
 * before each use. Numeric and boolean attribute strings go through the parseXxx helpers, which
 * return the caller's default for null and throw ValidationException for bad text.
 */
package nl.ixvodex.fews.common.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Function;

import nl.ixvodex.fews.castor.BoolPropertyComplexType;
import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DateTimePropertyComplexType;
import nl.ixvodex.fews.castor.DateTimeStringComplexType;
import nl.ixvodex.fews.castor.DayOfMonthWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.DoublePropertyComplexType;
import nl.ixvodex.fews.castor.FloatPropertyComplexType;
import nl.ixvodex.fews.castor.FloatRangeComplexType;
import nl.ixvodex.fews.castor.IntPropertyComplexType;
import nl.ixvodex.fews.castor.LocaleComplexType;
import nl.ixvodex.fews.castor.MonthDayWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.MonthlyTimeStepComplexType;
import nl.ixvodex.fews.castor.OAuth2ConfigComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexTypeChoice;
import nl.ixvodex.fews.castor.PropertiesComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.StringPropertyComplexType;
import nl.ixvodex.fews.castor.TaskListEntryComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.TimesOfWeekDayComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.castor.WeeklyTimeStepComplexType;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaFactory;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.OAuth2TokenProvider;
import nl.ixvodex.util.io.auth.OpenIdConf;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimesOfDayDaylightSavingTimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;
import nl.ixvodex.util.timeseries.TimesOfHourTimeStep;
import nl.ixvodex.util.timeseries.TimesOfMonthDaylightSavingTimeStep;

import org.apache.logging.log4j.Level;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.util.LocalConfiguration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class CastorUtils {
	/**
	 * Resolves schema files at the classpath root, relative to this class; SCHEMA_FACTORY uses it
	 * for every name that does not start with "pi_".
	 */
	private static final ClasspathSchemaFactory FEWS_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/");
	/**
	 * Resolves schema files under /pi-schemas/ on the classpath; SCHEMA_FACTORY uses it only for
	 * names with the "pi_" prefix.
	 */
	private static final ClasspathSchemaFactory PI_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/pi-schemas/");
	/**
	 * SCHEMA_FACTORY rejects these schema names with a RuntimeException before any lookup, so a
	 * configuration file that references one of them cannot be validated until the reference is
	 * removed.
	 */
	private static final String[] OBSOLETE_SCHEMAS = {
			"correlationEventSetsDescriptors.xsd",
			"flagConversionsDescriptors.xsd",
			"idMapDescriptors.xsd",
			"travelTimesDescriptors.xsd",
			"unitConversionsDescriptors.xsd",
	};

	/**
	 * Maps a schema name referenced by a configuration file to a schema. Both rejections run
	 * before the prefix test, so a rejected name never reaches either classpath factory. Example:
	 * "pi_timeseries.xsd" is looked up under /pi-schemas/, while "regions.xsd" is looked up at the
	 * root.
	 */
	public static final SchemaFactory SCHEMA_FACTORY = schemaName -> {
		if (schemaName.equals("longitudinalDisplay.xsd"))
			throw new RuntimeException("Config.Error longitudinalDisplay.xsd is no longer supported, please use TimeSeriesDisplay configuration to view longitudinal profiles.");
		if (StringArrayUtils.indexOf(OBSOLETE_SCHEMAS, schemaName) != -1) {
			throw new RuntimeException("Config.Error " + schemaName + " is obsolete, please remove from configuration.");
		}
		// The choice rests only on this prefix; no other part of the name affects which factory is
		// used.
		if (schemaName.startsWith("pi_"))
			return PI_CLASSPATH_SCHEMA_FACTORY.getSchema(schemaName);
		return FEWS_CLASSPATH_SCHEMA_FACTORY.getSchema(schemaName);
	};

	static {
		// Runs once, at class load, before any method can create a Castor marshaller or
		// unmarshaller. These settings are global to Castor's LocalConfiguration, so they also
		// affect Castor use elsewhere in the same JVM.
		try {
			// Class.forName throws ClassNotFoundException when the JDK-internal Xerces parser is
			// absent, so the SAX parser system property and Castor's parser property are changed
			// only when that class can be loaded.
			Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
			System.setProperty("org.xml.sax.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
			LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
		} catch (ClassNotFoundException e) {
			// internal Xerces parser not available, keep the configured parser
		}
		// Indenting makes marshalled XML readable line by line, and "mixed" sets Castor's naming
		// style for element names derived from Java field names.
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
	}

	private CastorUtils() {}

	//------------------------------------------------------------------------------------------
	/**
	 * Parse a string of the form hh:mm or hh:mm:ss into the corresponding miliseconds.
	 * @param time the time string to parse
	 * @return the time in miliseconds (hh*3600+mm*60+ss)*1000
	 * @throws NumberFormatException if the string is in wrong format
	 */
	public static int parseTime(final String time) {
		// Reads fixed character positions: hours from 0-1, minutes from 3-4, and seconds from 6-7
		// only when the string is exactly 8 characters long; the separators are never checked.
		// Example: "07:30" gives 7*3600000 + 30*60000 = 27000000, and "07:30:15" gives 27015000.
		// The sum is computed in long and then cast, which fits for any two-digit hour (99 hours
		// is 356400000).
		return (int) (Integer.parseInt(time.substring(0, 2)) * 3600000L +
				Integer.parseInt(time.substring(3, 5)) * 60000L +
				(time.length() == 8 ? Integer.parseInt(time.substring(6, 8)) : 0) * 1000L);
	}

	/**
	 * Returns the date time in milliseconds for the castor date and time in the given time zone.
	 * @param date the castor date
	 * @param time optional castor time, if null the time is set to 0
	 * @param timeZone the time zone of the date and time
	 * @return the date time in milliseconds
	 */
	public static long getDateTime(final Date date, final Time time, final TimeZone timeZone) {
		// Uses this thread's shared calendar. The zone is set before the fields so that the date
		// and time are read as local time in timeZone; getTimeInMillis then works out the instant
		// from those fields.
		Calendar calendar = CALENDARS_THREAD_LOCAL.get();
		calendar.setTimeZone(timeZone);
		setFieldsCalendar(calendar, date, time);
		return calendar.getTimeInMillis();
	}

	/**
	 * A missing time is replaced by a default-constructed Castor Time, so getDateTime never
	 * receives null here and the midnight branch of setFieldsCalendar is not taken.
	 */
	public static long getDateTime(final DateTimeComplexType dateTime, final TimeZone timeZone) {
		Arguments.require.notNull(dateTime).notNull(timeZone);
		Time time = dateTime.getTime() == null ? new Time() : dateTime.getTime();
		return getDateTime(dateTime.getDate(), time, timeZone);
	}

	/**
	 * Time and date are parsed in separate try blocks so the error message names the string that
	 * failed; the time is parsed first, so when both strings are bad only the time is reported. A
	 * null time string is not parsed and becomes a default Castor Time.
	 */
	public static long getDateTime(final DateTimeStringComplexType dateTime, final TimeZone timeZone) throws ValidationException {
		Arguments.require.notNull(dateTime).notNull(timeZone);
		Time time;
		try {
			time = dateTime.getTime() == null ? new Time() : new Time(dateTime.getTime());
		} catch (ParseException e) {
			throw new ValidationException("Config.Error: Cannot parse invalid time string '" + dateTime.getTime() + "' in dateTime in configuration file.");
		}
		try {
			return getDateTime(new Date(dateTime.getDate()), time, timeZone);
		} catch (ParseException e) {
			throw new ValidationException("Config.Error: Cannot parse invalid date string '" + dateTime.getDate() + "' in dateTime in configuration file.");
		}
	}

	/**
	 * Loads the instant into the shared per-thread calendar in the given zone and reads back the
	 * local date and time fields, milliseconds included. Passing the result to getDateTime with
	 * the same zone therefore sets the same local fields again.
	 */
	public static DateTimeComplexType createDateTime(final long time, final TimeZone timeZone) {
		Arguments.require.notNull(timeZone).notEqualsMinMax(time);
		Calendar calendar = CALENDARS_THREAD_LOCAL.get();
		calendar.setTimeZone(timeZone);
		calendar.setTimeInMillis(time);
		DateTimeComplexType dateTime = new DateTimeComplexType();
		dateTime.setDate(getCastorDate(calendar));
		dateTime.setTime(getCastorTime(calendar));
		return dateTime;
	}

	/**
	 * Castor keeps the century and the two-digit year apart, for example 2024 becomes century 20
	 * and year 24. Calendar months count from 0, so March (2) is stored as 3;
	 * setDateFieldsCalendar undoes both steps.
	 */
	public static Date getCastorDate(final Calendar calendar) {
		Arguments.require.notNull(calendar);
		Date castorDate = new Date();
		int year = calendar.get(Calendar.YEAR);
		castorDate.setCentury((short) (year / 100));
		castorDate.setYear((short) (year % 100));
		castorDate.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
		castorDate.setDay((short) calendar.get(Calendar.DAY_OF_MONTH));
		return castorDate;
	}

	/**
	 * Copies the hour of day (0-23), minute, second and millisecond exactly as the calendar shows
	 * them in its current zone; no zone information goes into the Castor Time.
	 */
	public static Time getCastorTime(final Calendar calendar) {
		Arguments.require.notNull(calendar);
		Time castorTime = new Time();
		castorTime.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
		castorTime.setMinute((short) calendar.get(Calendar.MINUTE));
		castorTime.setSecond((short) calendar.get(Calendar.SECOND));
		castorTime.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
		return castorTime;
	}

	/**
	 * Helper function.
	 * Set this date object from the castor date and castor time objects.
	 * @param castorDate the castor date object
	 * @param castorTime optional castor time object, if null time is set to 0
	 */
	private static void setFieldsCalendar(final Calendar calendar, final Date castorDate, final Time castorTime) {
		// Reached through the public getDateTime(Date, Time, TimeZone), which accepts a null time;
		// in that case all four time fields are zeroed so the result is local midnight and not a
		// time left over from the calendar's previous use.
		setDateFieldsCalendar(calendar, castorDate);
		if (castorTime == null) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		} else
			setTimeFieldsCalendar(calendar, castorTime);
	}

	/**
	 * Set this calendar using the fields of the castor date object.
	 * @param castorDate the castor date object
	 */
	private static void setDateFieldsCalendar(final Calendar calendar, final Date castorDate) {
		// Rebuilds the four-digit year and shifts the month back to Calendar's 0-based count.
		// Example: Castor date 2024-03-05 (century 20, year 24, month 3, day 5) sets YEAR 2024,
		// MONTH 2 and DATE 5.
		calendar.set(Calendar.YEAR, castorDate.getCentury() * 100 + castorDate.getYear());
		calendar.set(Calendar.MONTH, castorDate.getMonth() - 1);
		calendar.set(Calendar.DATE, castorDate.getDay());
	}

	/**
	 * Set this calendar using the fields in the castor time object.
	 * @param calendar the calendar to set the hour, minute, second and millisecond of
	 * @param castorTime the castor time object
	 */
	public static void setTimeFieldsCalendar(final Calendar calendar, final Time castorTime) {
		// Touches only the four time-of-day fields, so a caller can set the date through other
		// means first and then apply a Castor time to it.
		calendar.set(Calendar.HOUR_OF_DAY, castorTime.getHour());
		calendar.set(Calendar.MINUTE, castorTime.getMinute());
		calendar.set(Calendar.SECOND, castorTime.getSeconds());
		calendar.set(Calendar.MILLISECOND, castorTime.getMilli());
	}

	/**
	 * Both bounds are the epoch milliseconds of the Castor start and end dates; the ordering of
	 * the two is left to Period.
	 */
	public static Period createPeriodFromCastor(final PeriodComplexType periodComplexType) {
		Arguments.require.notNull(periodComplexType);
		long startDateTime = periodComplexType.getStartDate().getTime();
		long endDateTime =  periodComplexType.getEndDate().getTime();
		return new Period(startDateTime, endDateTime);
	}

	/**
	 * First builds the RelativePeriod from the Castor object, then anchors it at referenceTime
	 * through RelativePeriod.getPeriod.
	 */
	public static Period createPeriodFromCastor(final long referenceTime, final RelativePeriodComplexType relativePeriodComplexType) throws ValidationException {
		Arguments.require.notNull(relativePeriodComplexType);
		return createRelativePeriodFromCastor(relativePeriodComplexType).getPeriod(referenceTime);
	}

	/**
	 * NONEQUIDISTANT returns the shared irregular instance before any other check, so a time zone,
	 * label or other attribute on such an element is not examined. Otherwise exactly one of unit,
	 * times, minutes, daysOfMonth and monthDays must be present. Example: unit="hour" together
	 * with times="00:00" counts 2 and is rejected, and an element with none of the five counts 0
	 * and is rejected.
	 */
	public static TimeStep createTimeStepFromCastorIgnoreId(final TimeStepComplexType timeStepComplexType, final TimeZone defaultTimeZone)
			throws ValidationException {
		Arguments.require.notNull(timeStepComplexType);
		if (timeStepComplexType.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT) // TODO with string type we could simplify, what about time zone etc
			return IrregularTimeStep.INSTANCE;
		// The zone is resolved before the attribute count is checked, so a zone name that fails to
		// parse is reported ahead of any attribute-count error.
		TimeZone timeZone = createTimeZoneFromCastor(timeStepComplexType.getTimeZone(), defaultTimeZone);
		// A blank or whitespace-only label becomes null, so every time step built below gets
		// either null or a trimmed label.
		String label = TextUtils.trimToNull(timeStepComplexType.getLabel());
		int specifyCount = 0;
		if (timeStepComplexType.getUnit() != null)
			specifyCount++;
		if (timeStepComplexType.getTimes() != null)
			specifyCount++;
		if (timeStepComplexType.getMinutes() != null)
			specifyCount++;
		if (timeStepComplexType.getDaysOfMonth() != null)
			specifyCount++;
		if (timeStepComplexType.getMonthDays() != null)
			specifyCount++;
		if (specifyCount == 0)
			throw new ValidationException("TimeStep without attributes, specify unit or times or minutes or daysOfMonth or monthDays");
		if (specifyCount > 1)
			throw new ValidationException("TimeStep with too many attributes, specify unit OR times OR minutes OR daysOfMonth OR monthDays");
		// A times-of-hour step is built without a zone (createTimesOfHourTimeStep takes none), so
		// a timeZone next to minutes is rejected instead of being silently dropped.
		if (timeStepComplexType.getMinutes() != null)
			if (timeStepComplexType.getTimeZone() != null)
				throw new ValidationException("TimeStep with minutes is incompatible with timeZone, specify minutes OR timeZone");
		// With the count equal to one, the final else is reached only when unit is the attribute
		// that was given.
		if (timeStepComplexType.getTimes() != null)
			return createTimesOfDayTimeStep(timeStepComplexType.getTimes(), timeZone, label);
		else if (timeStepComplexType.getMinutes() != null)
			return createTimesOfHourTimeStep(timeStepComplexType.getMinutes(), label);
		else if (timeStepComplexType.getDaysOfMonth() != null)
			return createDaysOfMonthTimeStep(timeStepComplexType.getDaysOfMonth(), timeZone, label);
		else if (timeStepComplexType.getMonthDays() != null)
			return createMonthDaysTimeStep(timeStepComplexType.getMonthDays(), timeZone, label);
		else
			return createSimpleEquidistantTimeStep(timeStepComplexType, timeZone, label);
	}

	/**
	 * The unit name must match a TimeUnit or a ValidationException is thrown. The divider must be
	 * a positive integer and the multiplier may be any integer; both default to 1. Because &&
	 * binds tighter than ||, the calendar branch is taken for units without a fixed length, or for
	 * units longer than an hour in a zone that uses daylight time. An hour (exactly 3600000) is
	 * not longer than an hour, so hourly steps stay fixed-length even in such zones.
	 */
	private static TimeStep createSimpleEquidistantTimeStep(final TimeStepComplexType timeStepComplexType, final TimeZone timeZone, final String label)
			throws ValidationException {
		final TimeUnit timeUnit = ExceptionUtils.onNullThrow(
				timeStepComplexType.getUnit().toString(),
				TimeUnit::get,
				ValidationException::new,
				timeUnitName -> "Invalid property $ used for unit " + timeUnitName);
		final int divider = parsePositiveInt(timeStepComplexType.getDivider(), 1, "divider");
		final int multiplier = parseInt(timeStepComplexType.getMultiplier(), 1, "multiplier");
		// units without fixed length, or longer than an hour in a daylight saving time zone, need a calendar based time step
		if (timeUnit.getMillis() == Long.MIN_VALUE || timeUnit.getMillis() > 3600000L && timeZone.useDaylightTime()) {
			// TimeSpan takes only a unit and a multiplier, so a divider other than 1 has no place
			// in the calendar-based step and is rejected.
			if (divider != 1)
				throw new ValidationException("Time step divider not supported for " + timeStepComplexType.getUnit() + " and time zone " + timeZone);
			return TimeStepUtils.createEquidistant(TimeSpan.getInstance(timeUnit, multiplier), timeZone, label);
		}
		// Multiplies before dividing. Example: unit hour, multiplier 1, divider 4 gives
		// 3600000*1/4 = 900000 ms; unit minute, multiplier 15 gives 900000 ms as well. Only the
		// zone's raw offset is kept, which is why longer units in zones with daylight time take
		// the calendar branch above.
		return SimpleEquidistantTimeStep.getInstance(timeUnit.getMillis() * multiplier / divider, timeZone.getRawOffset(), label);
	}

	/**
	 * Each space-separated token is read at fixed positions in the "--MM-DD" form: month from
	 * characters 2-3 and day from 5-6. Example: "--03-15" gives month 3 and day 15. A non-numeric
	 * token throws NumberFormatException, not ValidationException.
	 */
	private static TimeStep createMonthDaysTimeStep(final String monthDays, final TimeZone timeZone, final String label) {
		String[] monthDayStrings = TextUtils.split(monthDays, ' ');
		int[] months = new int[monthDayStrings.length];
		int[] days = new int[monthDayStrings.length];
		for (int i = 0; i < monthDayStrings.length; i++) {
			String monthDayString = monthDayStrings[i];
			months[i] = Integer.parseInt(monthDayString.substring(2, 4));
			days[i] = Integer.parseInt(monthDayString.substring(5, 7));
		}
		return new DaysOfYearTimeStep(months, days, timeZone, label);
	}

	/**
	 * Space-separated day numbers parsed with Integer.parseInt, which accepts leading zeros: "01
	 * 15" gives [1, 15].
	 */
	private static TimeStep createDaysOfMonthTimeStep(final String daysOfMonth, final TimeZone timeZone, final String label) {
		int[] daysArray = IntArrayUtils.toIntArray(
				TextUtils.split(daysOfMonth, ' '),
				Integer::parseInt);
		return new DaysOfMonthTimeStep(daysArray, timeZone, label);
	}

	/**
	 * Each time is reduced modulo one day, so "24:00" becomes 0. In zones that use daylight time
	 * only whole hours are accepted: "06:30" is 23400000 ms, and 23400000 % 3600000 = 1800000 is
	 * not 0, so it is rejected. Both return paths call the same factory; the hour check is the
	 * only difference between them.
	 */
	private static TimeStep createTimesOfDayTimeStep(final String times, final TimeZone timeZone, final String label) throws ValidationException {
		String[] timeStrings = TextUtils.split(times, ' ');
		int[] timesOfDay = IntArrayUtils.toIntArray(timeStrings, s -> (int) (parseTime(s) % 86400000L));
		if (!timeZone.useDaylightTime())
			return TimeStepUtils.createTimesOfDay(timesOfDay, timeZone, label);
		for (int i = 0; i < timesOfDay.length; i++)
			if (timesOfDay[i] % 3600000L != 0)
				throw new ValidationException("Only specify whole hours for time step with daylight saving time " + timeStrings[i]);
		return TimeStepUtils.createTimesOfDay(timesOfDay, timeZone, label);
	}

	/**
	 * Each space-separated minute count becomes an offset in milliseconds within the hour: "15 45"
	 * gives [900000, 2700000]. No zone is involved.
	 */
	private static TimeStep createTimesOfHourTimeStep(final String minutes, final String label) throws ValidationException {
		return TimeStepUtils.createTimesOfHour(
				IntArrayUtils.toIntArray(
						TextUtils.split(minutes, ' '),
						minuteString -> (int) (Integer.parseInt(minuteString) * 60000L)),
				label);
	}

	/**
	 * Each day element gives a day value plus the start and end of its aggregation period, parsed
	 * into three parallel arrays in element order. Unlike createTimeStepFromCastorIgnoreId, the
	 * label is passed on untrimmed, and a non-numeric value throws NumberFormatException.
	 */
	public static DaysOfMonthTimeStep createDayOfMonthTimeStepFromCastorIgnoreId(final MonthlyTimeStepComplexType monthlyTimeStep, final TimeZone defaultTimeZone)
			throws ValidationException {
		Arguments.require.notNull(monthlyTimeStep);
		TimeZone timeZone = createTimeZoneFromCastor(monthlyTimeStep.getTimeZone(), defaultTimeZone);
		final DayOfMonthWithAggregationPeriodComplexType[] dayArray = monthlyTimeStep.getDay();
		//noinspection SuspiciousNameCombination
		int[] values = new int[dayArray.length];
		int[] starts = new int[dayArray.length];
		int[] ends = new int[dayArray.length];
		for (int i = 0; i < dayArray.length; i++) {
			DayOfMonthWithAggregationPeriodComplexType aggregationPeriodComplexType = dayArray[i];
			values[i] = Integer.parseInt(aggregationPeriodComplexType.getValue());
			starts[i] = Integer.parseInt(aggregationPeriodComplexType.getStart());
			ends[i] = Integer.parseInt(aggregationPeriodComplexType.getEnd());
		}
		return DaysOfMonthTimeStep.getInstance(values, starts, ends, timeZone, monthlyTimeStep.getLabel());
	}

	/**
	 * Times are collected as offsets from Sunday 00:00. dayOfWeek is incremented after each call
	 * except the last, so Sunday gets 0 and Saturday 6. Days without an element add nothing.
	 * Example: Monday "08:00" adds 1*86400000 + 28800000 = 115200000.
	 */
	public static TimeStep createWeeklyTimeStepIgnoreId(final WeeklyTimeStepComplexType weeklyTimeStepComplexType, final TimeZone defaultTimeZone)
			throws ValidationException {
		Arguments.require.notNull(weeklyTimeStepComplexType);
		TimeZone timeZone = createTimeZoneFromCastor(weeklyTimeStepComplexType.getTimeZone(), defaultTimeZone);
		IntArrayList intArrayList = new IntArrayList();
		int dayOfWeek = 0;
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getSunday(), intArrayList);
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getMonday(), intArrayList);
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getTuesday(), intArrayList);
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getWednesday(), intArrayList);
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getThursday(), intArrayList);
		parseTimes(dayOfWeek++, weeklyTimeStepComplexType.getFriday(), intArrayList);
		parseTimes(dayOfWeek, weeklyTimeStepComplexType.getSaturday(), intArrayList);
		return TimeStepUtils.createTimesOfWeek(intArrayList.toArray(), timeZone, weeklyTimeStepComplexType.getLabel());
	}

	/**
	 * A missing day element adds nothing. An offset of one week or more wraps once: Saturday
	 * "24:00" is 6*86400000 + 86400000 = 604800000, which becomes 0 (Sunday midnight). One
	 * subtraction is enough because parseTime gives at most 99:59:59, and six days plus that stays
	 * below two weeks.
	 */
	private static void parseTimes(final int daysAfterSunday, final TimesOfWeekDayComplexType timesOfWeekDayComplexType, final IntArrayList intArrayList) {
		if (timesOfWeekDayComplexType == null)
			return;
		String[] strings = TextUtils.split(timesOfWeekDayComplexType.getTimes(), ' ');
		for (String time : strings) {
			int timeOfWeek = (int) (daysAfterSunday * 86400000L + parseTime(time));
			if (timeOfWeek >= 604800000L)
				timeOfWeek -= 604800000L;
			intArrayList.add(timeOfWeek);
		}
	}

	/**
	 * Each monthDay element gives the step's own month-day plus the start and end of its
	 * aggregation period, split into six parallel arrays in element order. The label is passed on
	 * untrimmed.
	 */
	public static DaysOfYearTimeStep createYearlyTimeStepFromCastorIgnoreId(final YearlyTimeStepComplexType yearlyTimeStepComplexType, final TimeZone defaultTimeZone)
			throws ValidationException {
		Arguments.require.notNull(yearlyTimeStepComplexType);
		TimeZone timeZone = createTimeZoneFromCastor(yearlyTimeStepComplexType.getTimeZone(), defaultTimeZone);
		MonthDayWithAggregationPeriodComplexType[] monthDays = yearlyTimeStepComplexType.getMonthDay();
		String label = yearlyTimeStepComplexType.getLabel();
		int[] months = new int[monthDays.length];
		int[] days = new int[monthDays.length];
		int[] startMonths = new int[monthDays.length];
		int[] startDays = new int[monthDays.length];
		int[] endMonths = new int[monthDays.length];
		int[] endDays = new int[monthDays.length];
		for (int i = 0; i < monthDays.length; i++) {
			GMonthDay gMonthDay = monthDays[i].getValue();
			months[i] = gMonthDay.getMonth();
			days[i] = gMonthDay.getDay();
			GMonthDay gMonthDayStart = monthDays[i].getStart();
			startMonths[i] = gMonthDayStart.getMonth();
			startDays[i] = gMonthDayStart.getDay();
			GMonthDay gMonthDayEnd = monthDays[i].getEnd();
			endMonths[i] = gMonthDayEnd.getMonth();
			endDays[i] = gMonthDayEnd.getDay();
		}
		return new DaysOfYearTimeStep(months, days, startMonths, startDays, endMonths, endDays, timeZone, label);
	}

	/**
	 * Reverses the create methods for the step types that have a readable form. The irregular step
	 * is found by identity with the shared instance, and RelativeEquidistantTimeStep is refused.
	 * Any other type only gets its encoded form written as id, and such an element cannot be read
	 * back through createTimeStepFromCastorIgnoreId, which requires one of the five attributes.
	 */
	public static TimeStepComplexType getTimeStepCastorObject(final TimeStep timeStep) {
		if (timeStep == IrregularTimeStep.INSTANCE)
			return getIrregularTimeStepComplexType();
		else if (timeStep instanceof SimpleEquidistantTimeStep)
			return getSimpleEquidistantTimeStepCastorObject((SimpleEquidistantTimeStep) timeStep);
		else if (timeStep instanceof ComplexEquidistantTimeStep)
			return getComplexEquidistantCastorObject((ComplexEquidistantTimeStep) timeStep);
		else if (timeStep instanceof DaysOfMonthTimeStep)
			return getDaysOfMonthCastorObject((DaysOfMonthTimeStep) timeStep);
		else if (timeStep instanceof DaysOfYearTimeStep)
			return getDaysOfYearsCastorObject((DaysOfYearTimeStep) timeStep);
		else if (timeStep instanceof TimesOfDayTimeStep)
			return getTimesOfDayCastorObject((TimesOfDayTimeStep) timeStep);
		else if (timeStep instanceof TimesOfHourTimeStep)
			return getTimesOfHourCastorObject((TimesOfHourTimeStep) timeStep);
		else if (timeStep instanceof TimesOfDayDaylightSavingTimeStep)
			return getTimesOfDayCastorObject((TimesOfDayDaylightSavingTimeStep) timeStep);
		else if (timeStep instanceof RelativeEquidistantTimeStep)
			throw new UnsupportedOperationException("create castor object for " + timeStep.getClass().getName() + " not implemented");
		// TODO pretty format builders for custom time steps implemented when needed
		else {
			final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
			timeStepComplexType.setId(timeStep.getEncoded());
			return timeStepComplexType;
		}
	}

	private static TimeStepComplexType getIrregularTimeStepComplexType() {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		timeStepComplexType.setUnit(TimeStepUnitEnumStringType.NONEQUIDISTANT);
		return timeStepComplexType;
	}

	/**
	 * Times are written as "HH:MM" separated by spaces. Example: [0, 27000000] becomes "00:00
	 * 07:30".
	 */
	private static TimeStepComplexType getTimesOfDayCastorObject(final TimesOfDayTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		StringBuilder builder = new StringBuilder(16);
		for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
			if (i > 0)
				builder.append(' ');
			appendTime(builder, timeStep.getTimeOfDay(i));
		}
		timeStepComplexType.setTimes(builder.toString());
		// The comparison is by reference to TimeZoneUtils.GMT, so only that instance leaves the
		// zone out; any other zone, including another GMT instance, has its ID written.
		if (timeStep.getTimeZone() == TimeZoneUtils.GMT)
			return timeStepComplexType;
		timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
		return timeStepComplexType;
	}

	/**
	 * The zone ID is always written here, since this step type carries a daylight-saving zone, as
	 * the assert records.
	 */
	private static TimeStepComplexType getTimesOfDayCastorObject(final TimesOfDayDaylightSavingTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		timeStepComplexType.setTimes(getTimesOfDayString(timeStep));
		assert timeStep.getTimeZone().useDaylightTime();
		timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
		return timeStepComplexType;
	}

	private static String getTimesOfDayString(final TimesOfDayDaylightSavingTimeStep timeStep) {
		StringBuilder builder = new StringBuilder(16);
		for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
			if (i > 0)
				builder.append(' ');
			appendTime(builder, timeStep.getTimeOfDay(i));
		}
		return builder.toString();
	}

	/**
	 * Truncates to whole minutes, so seconds and milliseconds are lost. Example: 27015000 ms gives
	 * 450 minutes, written as "07:30". parseTime reads that back as 27000000.
	 */
	private static void appendTime(final StringBuilder builder, final int timeOfDay) {
		int minutes = timeOfDay / 60000;
		builder.append(TextUtils.padLeft(Integer.toString(minutes / 60), 2, '0'));
		builder.append(':');
		builder.append(TextUtils.padLeft(Integer.toString(minutes % 60), 2, '0'));
	}

	private static TimeStepComplexType getTimesOfHourCastorObject(final TimesOfHourTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		timeStepComplexType.setMinutes(getTimesOfHourString(timeStep));
		return timeStepComplexType;
	}

	private static String getTimesOfHourString(final TimesOfHourTimeStep timeStep) {
		StringBuilder builder = new StringBuilder(16);
		for (int i = 0, timesOfHourCount = timeStep.getTimesOfHourCount(); i < timesOfHourCount; i++) {
			if (i > 0)
				builder.append(' ');
			appendMinutes(builder, timeStep.getTimeOfHour(i));
		}
		return builder.toString();
	}

	/**
	 * Writes whole minutes, padded to two digits: 900000 ms becomes "15".
	 */
	private static void appendMinutes(final StringBuilder builder, final int timeOfHour) {
		builder.append(
				TextUtils.padLeft(
						Integer.toString((int) (timeOfHour / 60000L)),
						2,
						'0'));
	}

	/**
	 * Writes each entry as "--MM-DD", the form createMonthDaysTimeStep reads back by position. A
	 * zone with daylight time throws IllegalStateException, after the string has been built, and
	 * any zone other than the GMT instance has its ID written.
	 */
	private static TimeStepComplexType getDaysOfYearsCastorObject(final DaysOfYearTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		StringBuilder builder = new StringBuilder(16);
		for (int i = 0, daysOfYearSize = timeStep.getDaysOfYearSize(); i < daysOfYearSize; i++) {
			if (i > 0)
				builder.append(' ');
			builder.append("--");
			builder.append(TextUtils.padLeft(Integer.toString(timeStep.getMonth(i)), 2, '0'));
			builder.append('-');
			builder.append(TextUtils.padLeft(Integer.toString(timeStep.getDay(i)), 2, '0'));
		}
		timeStepComplexType.setMonthDays(builder.toString());
		if (timeStep.getTimeZone().useDaylightTime())
			throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
		if (timeStep.getTimeZone() != TimeZoneUtils.GMT)
			timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
		return timeStepComplexType;
	}

	/**
	 * Writes the days as two-digit numbers separated by spaces, for example [1, 15] becomes "01
	 * 15"; the zone rules are the same as for days of year.
	 */
	private static TimeStepComplexType getDaysOfMonthCastorObject(final DaysOfMonthTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		StringBuilder builder = new StringBuilder(16);
		for (int i = 0, daysOfMonthCount = timeStep.getDaysOfMonthCount(); i < daysOfMonthCount; i++) {
			if (i > 0)
				builder.append(' ');
			builder.append(TextUtils.padLeft(Integer.toString(timeStep.getDayOfMonth(i)), 2, '0'));
		}
		timeStepComplexType.setDaysOfMonth(builder.toString());
		if (timeStep.getTimeZone().useDaylightTime())
			throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
		if (timeStep.getTimeZone() != TimeZoneUtils.GMT)
			timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
		return timeStepComplexType;
	}

	/**
	 * The unit enum is found through valueOf on the TimeUnit name, so the two sets of names must
	 * match. The multiplier is written only when it is not 1, which matches the default of 1 used
	 * when reading it back.
	 */
	private static TimeStepComplexType getComplexEquidistantCastorObject(final ComplexEquidistantTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		TimeSpan span = timeStep.getSpan();
		timeStepComplexType.setUnit(TimeStepUnitEnumStringType.valueOf(span.getTimeUnit().getName()));
		if (span.getMultiplier() != 1)
			timeStepComplexType.setMultiplier(Integer.toString(span.getMultiplier()));
		TimeZone timeZone = timeStep.getTimeZone();
		if (timeZone == TimeZoneUtils.GMT)
			return timeStepComplexType;
		timeStepComplexType.setTimeZone(timeZone.getID());
		return timeStepComplexType;
	}

	/**
	 * The unit comes from TimeUnit.getLargestUnit with TimeUnit.HOUR as its second argument, and
	 * the multiplier is the step divided by that unit. Example: a 10800000 ms step written in
	 * hours gives multiplier 3. The step exposes only an offset, so the zone is written as an
	 * offset string, and only when the offset is not 0.
	 */
	private static TimeStepComplexType getSimpleEquidistantTimeStepCastorObject(final SimpleEquidistantTimeStep timeStep) {
		TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
		timeStepComplexType.setUnit(TimeStepUnitEnumStringType.valueOf(largestTimeUnit.getName()));
		int multiplier = (int) (timeStep.getStepMillis() / largestTimeUnit.getMillis());
		if (multiplier != 1)
			timeStepComplexType.setMultiplier(Integer.toString(multiplier));
		if (timeStep.getTimeZoneOffsetMillis() != 0)
			timeStepComplexType.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffsetMillis()));
		return timeStepComplexType;
	}

	//------------------------------------------------------------------------------------------

	public static Season createSeasonFromCastor(final SeasonComplexType season) throws ValidationException {
		// The zone defaults to GMT when the element has none. Every season built here gets the
		// fixed id "season" together with the element's label.
		GMonthDay startMonthDay = season.getStartMonthDay();
		GMonthDay endMonthDay = season.getEndMonthDay();
		return Season.getInstance(
				"season",
				createTimeZoneFromCastor(season.getTimeZone(), TimeZoneUtils.GMT),
				startMonthDay.getMonth(),
				startMonthDay.getDay(),
				endMonthDay.getMonth(),
				endMonthDay.getDay(),
				season.getLabel());
	}
	
	/**
	 * Unlike the overload above, the zone comes only from the caller and no label is passed.
	 */
	public static Season createSeasonFromCastor(final SeasonConditionComplexType season, final TimeZone defaultTimeZone) {
		GMonthDay startMonthDay = season.getStartMonthDay();
		GMonthDay endMonthDay = season.getEndMonthDay();
		return Season.getInstance(
				"season",
				defaultTimeZone,
				startMonthDay.getMonth(),
				startMonthDay.getDay(),
				endMonthDay.getMonth(), 
				endMonthDay.getDay());
	}

	/**
	 * A missing element returns the caller's default unchanged.
	 */
	public static RelativePeriod createRelativePeriodFromCastor(final RelativePeriodComplexType relativePeriod, final RelativePeriod defaultRelativePeriod)
			throws ValidationException {
		if (relativePeriod == null)
			return defaultRelativePeriod;
		return createRelativePeriodFromCastor(relativePeriod);
	}

	/**
	 * The unit must name a TimeUnit; otherwise the whole element is marshalled into the message
	 * for context. Bounds are the count times the unit length in long arithmetic. A missing start
	 * is open (Long.MIN_VALUE) and a missing end is open (Long.MAX_VALUE). Example: unit day,
	 * start -2, end 1 gives -172800000 to 86400000. The default 1 passed to parseInt is never
	 * used, because a null bound never reaches it.
	 */
	public static RelativePeriod createRelativePeriodFromCastor(final RelativePeriodComplexType relativePeriodComplexType) throws ValidationException {
		TimeUnit timeUnit = TimeUnit.get(relativePeriodComplexType.getUnit()); //TODO use swithc same as for time step like that extra views!
		if (timeUnit == null) {
			StringWriter w = new StringWriter();
			try {
				relativePeriodComplexType.marshal(w);
			} catch (MarshalException e) {
				throw new ValidationException(e.getMessage(), e);
			}
			throw new ValidationException("TimeUnit " + relativePeriodComplexType.getUnit() + " does not exist:" + w);
		}
		long start;
		if (relativePeriodComplexType.getStart() != null)
			start = parseInt(relativePeriodComplexType.getStart(), 1, "start") * timeUnit.getMillis();
		else
			start = Long.MIN_VALUE;
		long end;
		if (relativePeriodComplexType.getEnd() != null)
			end = parseInt(relativePeriodComplexType.getEnd(), 1, "end") * timeUnit.getMillis();
		else
			end = Long.MAX_VALUE;
		// Equal bounds are accepted; only an end before the start is rejected, again with the
		// marshalled element in the message.
		if (end < start) {
			StringWriter w = new StringWriter();
			try {
				relativePeriodComplexType.marshal(w);
			} catch (MarshalException e) {
				throw new ValidationException(e.getMessage(), e);
			}
			throw new ValidationException("Start time < end time in xml for relative period:" + w);
		}
		return new RelativePeriod(start, end);
	}

	/**
	 * The value defaults to 1 when absent, so a bare unit means one unit: unit hour gives 3600000.
	 */
	public static long getRelativeTimeFromCastor(final RelativeTimeComplexType complexType) throws ValidationException {
		TimeUnit timeUnit = TimeUnit.get(complexType.getUnit());
		if (timeUnit == null) {
			StringWriter w = new StringWriter();
			try {
				complexType.marshal(w);
			} catch (MarshalException e) {
				throw new ValidationException(e.getMessage(), e);
			}
			throw new ValidationException("TimeUnit " + complexType.getUnit() + " does not exist:" + w);
		}
		return parseInt(complexType.getValue(), 1, "value") * timeUnit.getMillis();
	}

	/**
	 * When the chosen unit is MILLI, SECOND is used instead and the division truncates. For
	 * example, a time of 1500 ms for which MILLI is chosen is written as 1 second.
	 */
	public static RelativeTimeComplexType getRelativeTimeCastorObject(final long time) {
		RelativeTimeComplexType complexType = new RelativeTimeComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(time, TimeUnit.HOUR);
		if(largestTimeUnit == TimeUnit.MILLI)
			largestTimeUnit = TimeUnit.SECOND;
		complexType.setUnit(largestTimeUnit.getName());
		complexType.setValue(Integer.toString((int) (time / largestTimeUnit.getMillis())));
		return complexType;
	}

	/**
	 * The unit here is an enum, turned into its name for lookup. The start may be absent (open,
	 * Long.MIN_VALUE), but the end is required, as the assert records. Example: unit hour, start
	 * -24, end 0 gives -86400000 to 0.
	 */
	public static RelativePeriod createRelativePeriodFromCastor(final TimeSeriesSetRelativePeriodComplexType timeSeriesSetRelativePeriodComplexType)
			throws ValidationException {
		TimeUnit timeUnit = TimeUnit.get(timeSeriesSetRelativePeriodComplexType.getUnit().toString()); //TODO use swithc same as for time step like that extra views!
		if (timeUnit == null) {
			StringWriter w = new StringWriter();
			try {
				timeSeriesSetRelativePeriodComplexType.marshal(w);
			} catch (MarshalException e) {
				throw new ValidationException(e.getMessage(), e);
			}
			throw new ValidationException("TimeUnit " + timeSeriesSetRelativePeriodComplexType.getUnit() + " does not exist:" + w);
		}
		long start;
		if (timeSeriesSetRelativePeriodComplexType.getStart() != null)
			start = parseInt(timeSeriesSetRelativePeriodComplexType.getStart(), 0, "start") * timeUnit.getMillis();
		else
			start = Long.MIN_VALUE;
		assert timeSeriesSetRelativePeriodComplexType.getEnd() != null;
		long end = parseInt(timeSeriesSetRelativePeriodComplexType.getEnd(), 0, "end") * timeUnit.getMillis();
		if (end < start) {
			StringWriter w = new StringWriter();
			try {
				timeSeriesSetRelativePeriodComplexType.marshal(w);
			} catch (MarshalException e) {
				throw new ValidationException(e.getMessage(), e);
			}
			throw new ValidationException("Start time < end time in xml for relative period:" + w);
		}

		return new RelativePeriod(start, end);
	}

	/**
	 * The ANY_TIME and NEVER instances carry open bounds that have no count-and-unit form, so they
	 * are refused. One unit, chosen from both bounds, is used for both. Example: if hour is chosen
	 * for -7200000 and 3600000, the result is start "-2" and end "1".
	 */
	public static RelativePeriodComplexType getRelativePeriodCastorObject(final RelativePeriod relativePeriod) {
		Arguments.require.notNull(relativePeriod).notSame(RelativePeriod.ANY_TIME, relativePeriod).notSame(RelativePeriod.NEVER, relativePeriod);
		RelativePeriodComplexType complexType = new RelativePeriodComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(), relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
		complexType.setUnit(largestTimeUnit.getName());
		complexType.setStart(Integer.toString((int) (relativePeriod.getRelativeStartTime() / largestTimeUnit.getMillis())));
		complexType.setEnd(Integer.toString((int) (relativePeriod.getRelativeEndTime() / largestTimeUnit.getMillis())));
		return complexType;
	}

	//outer fraction timeStep.multiplier / timeStep.divider, not inner as this is unused
	public static long createTimeShiftFromCastor(final TimeShiftComplexType timeShiftComplexType) throws ValidationException {
		Arguments.require.notNull(timeShiftComplexType);
		return ExceptionUtils.onNullThrow(
				timeShiftComplexType.getUnit().toString(),
				TimeUnit::get,
				ValidationException::new,
				value -> "None existing time unit specified;" + value).getMillis()
				/ parsePositiveInt(timeShiftComplexType.getDivider(), 1, "divider")
				* parseInt(timeShiftComplexType.getMultiplier(), 1, "multiplier");
	}

	//outer fraction timeStep.multiplier / timeStep.divider, not inner as this is unused
	public static long createTimeSpanFromCastor(final TimeSpanComplexType timeSpanComplexType) throws ValidationException {
		Arguments.require.notNull(timeSpanComplexType);
		String unit = timeSpanComplexType.getUnit();
		TimeUnit timeUnit = TimeUnit.get(unit);
		if (timeUnit == null)
			throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unit);
		//noinspection SuspiciousNameCombination
		return timeUnit.getMillis() / parsePositiveInt(timeSpanComplexType.getDivider(), 1, "divider")
				* parseInt(timeSpanComplexType.getMultiplier(), 1, "multiplier");
	}

	/**
	 * No divider here; the value defaults to 1, so the result is just the unit length when the
	 * value is absent.
	 */
	public static long createRelativeTimeFromCastor(final RelativeTimeComplexType timeComplexType) throws ValidationException {
		Arguments.require.notNull(timeComplexType);
		String unit = timeComplexType.getUnit();
		TimeUnit timeUnit = TimeUnit.get(unit);
		if (timeUnit == null)
			throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unit);
		return timeUnit.getMillis() * parseInt(timeComplexType.getValue(), 1, "value");
	}

	/**
	 * Uses the unit's maximum length instead of getMillis, so a span over units of varying length
	 * is measured at their longest; divider and multiplier are applied as in
	 * createTimeSpanFromCastor.
	 */
	public static long getMaximumMillisCastorCalendarTimeSpan(final CalendarTimeSpanComplexType calendarTimeSpanComplexType)
			throws ValidationException {
		Arguments.require.notNull(calendarTimeSpanComplexType);
		String unit = calendarTimeSpanComplexType.getUnit();
		TimeUnit timeUnit = TimeUnit.get(unit);
		if (timeUnit == null)
			throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unit);
		return timeUnit.getMaximumMillis() / parsePositiveInt(calendarTimeSpanComplexType.getDivider(), 1, "divider")
				* parseInt(calendarTimeSpanComplexType.getMultiplier(), 1, "multiplier");
	}

	/**
	 * The amount is returned exactly as configured.
	 */
	public static long createSampleSpanFromCastor(final SampleSpanComplexType sampleSpanComplexType) {
		Arguments.require.notNull(sampleSpanComplexType);
		return sampleSpanComplexType.getAmount();
	}

	/**
	 * Builds a calendar-aware TimeSpan instead of a millisecond count. A divider cannot be
	 * expressed in a TimeSpan and is refused with UnsupportedOperationException.
	 */
	public static TimeSpan createTimeSpanObjectFromCastor(final TimeSpanComplexType timeSpanComplexType) throws ValidationException {
		Arguments.require.notNull(timeSpanComplexType);
		TimeUnit timeUnit = TimeUnit.get(timeSpanComplexType.getUnit());
		if (timeSpanComplexType.getDivider() != null) throw new UnsupportedOperationException("divider not implemented for complex time span");
		return TimeSpan.getInstance(timeUnit, parseInt(timeSpanComplexType.getMultiplier(), 1, "multiplier"));
	}

	public static TimeSpan createTimeSpanObjectFromCastor(final CalendarTimeSpanComplexType calendarTimeSpanComplexType) throws ValidationException {
		Arguments.require.notNull(calendarTimeSpanComplexType);
		TimeUnit timeUnit = TimeUnit.get(calendarTimeSpanComplexType.getUnit());
		if (calendarTimeSpanComplexType.getDivider() != null) throw new UnsupportedOperationException("divider not implemented for complex time span");
		return TimeSpan.getInstance(timeUnit, parseInt(calendarTimeSpanComplexType.getMultiplier(), 1, "multiplier"));
	}

	/**
	 * Applies createTimeSpanFromCastor to each element, keeping their order in the result.
	 */
	public static long[] createTimeSpansFromCastor(final TimeSpanComplexType[] timeSpanComplexTypes) throws ValidationException {
		return LongArrayUtils.toLongArray(timeSpanComplexTypes, CastorUtils::createTimeSpanFromCastor);
	}

	/**
	 * Negative spans are refused. The unit is chosen as in getRelativeTimeCastorObject, with MILLI
	 * replaced by SECOND and the multiplier truncated.
	 */
	public static TimeSpanComplexType getTimeSpanCastorObject(final long time) {
		Arguments.require.notNegative(time);
		TimeSpanComplexType complexType = new TimeSpanComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(time, TimeUnit.HOUR);
		if(largestTimeUnit == TimeUnit.MILLI)
			largestTimeUnit = TimeUnit.SECOND;
		complexType.setUnit(largestTimeUnit.getName());
		complexType.setMultiplier(Integer.toString((int) (time / largestTimeUnit.getMillis())));
		return complexType;
	}

	/**
	 * Same unit choice and truncation as getTimeSpanCastorObject(long), written into the calendar
	 * span type.
	 */
	public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(final long time) {
		Arguments.require.notNegative(time);
		CalendarTimeSpanComplexType complexType = new CalendarTimeSpanComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(time, TimeUnit.HOUR);
		if(largestTimeUnit == TimeUnit.MILLI)
			largestTimeUnit = TimeUnit.SECOND;
		complexType.setUnit(largestTimeUnit.getName());
		complexType.setMultiplier(Integer.toString((int) (time / largestTimeUnit.getMillis())));
		return complexType;
	}

	/**
	 * Copies the TimeSpan's own unit and multiplier, so no conversion through milliseconds takes
	 * place; null and TimeSpan.NONE are refused.
	 */
	public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(final TimeSpan timeSpan) {
		Arguments.require.notNullAndNotSame(TimeSpan.NONE, timeSpan);
		CalendarTimeSpanComplexType complexType = new CalendarTimeSpanComplexType();
		complexType.setUnit(timeSpan.getTimeUnit().getName());
		complexType.setMultiplier(Integer.toString(timeSpan.getMultiplier()));
		return complexType;
	}

	/**
	 * The unit is chosen from the absolute value while the sign stays in the multiplier. Example:
	 * -7200000 written in hours gives multiplier "-2". When no unit is returned, the shift is
	 * written as 0 seconds.
	 */
	public static TimeShiftComplexType getTimeShiftCastorObject(final long time) {
		TimeShiftComplexType timeShiftComplexType = new TimeShiftComplexType();
		TimeUnit largestTimeUnit = TimeUnit.getLargestUnit(Math.abs(time), TimeUnit.HOUR);
		if (largestTimeUnit == null) {
			timeShiftComplexType.setUnit(TimeUnitEnumStringType.SECOND);
			timeShiftComplexType.setMultiplier("0");
		} else {
			timeShiftComplexType.setUnit(TimeUnitEnumStringType.valueOf(largestTimeUnit.getName()));
			timeShiftComplexType.setMultiplier(Integer.toString((int) (time / largestTimeUnit.getMillis())));
		}
		return timeShiftComplexType;
	}

	/**
	 * A missing element means GMT; otherwise a name takes precedence over an offset.
	 */
	public static TimeZone createTimeZoneFromCastor(final TimeZoneComplexType timeZone) throws ValidationException {
		if (timeZone == null) return TimeZoneUtils.GMT;
		return createTimeZoneFromCastor(timeZone.getTimeZoneName(), timeZone.getTimeZoneOffset());
	}

	/**
	 * A missing name returns the caller's default; a name that fails to parse is rethrown as
	 * ValidationException with the parse message.
	 */
	public static TimeZone createTimeZoneFromCastor(final String timeZoneName, final TimeZone defaultTimeZone) throws ValidationException {
		if(timeZoneName == null)
			return defaultTimeZone;
		try {
			return TimeZoneUtils.parseTimeZone(timeZoneName);
		} catch (ParseException e) {
			//Should be prevented by xsd pattern
			throw new ValidationException(e.getMessage(), e);
		}
	}

	/**
	 * Only when no name is given is the offset used, with "GMT" placed in front of it, for example
	 * "+01:00" becomes "GMT+01:00". With neither given, the result is GMT.
	 */
	public static TimeZone createTimeZoneFromCastor(final String timeZoneName, final String timeZoneOffset)
			throws ValidationException {

		if(timeZoneName != null)
			return createTimeZoneFromCastor(timeZoneName, TimeZoneUtils.GMT);
		else if (timeZoneOffset == null)
			return TimeZoneUtils.GMT;
		else
			return createTimeZoneFromCastor("GMT" + timeZoneOffset, TimeZoneUtils.GMT);
	}

	/**
	 * Returns null when either the element or its choice is missing. A plain password is returned
	 * as configured and takes precedence over the encrypted form.
	 */
	public static String getPassword(final UserAndPassword userAndPassword) throws ValidationException {
		if (userAndPassword == null)
			return null;
		final UserAndPasswordChoice passwordChoice = userAndPassword.getUserAndPasswordChoice();
		if (passwordChoice == null)
			return null;
		if (passwordChoice.getPassword() != null)
			return passwordChoice.getPassword();
		try {
			// Otherwise the encrypted form is decrypted with the key string passed here. Any
			// failure becomes a ValidationException whose message includes the encrypted text and
			// how to encrypt a password.
			return EncryptionUtils.decrypt(passwordChoice.getEncryptedPassword(), "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (final Exception e) {
			throw new ValidationException("Config.Error: Failed to decrypt password " + passwordChoice.getEncryptedPassword() + "\n" +
					"Encrypt the password with any OC/SA debug clipboard menu");
		}
	}

	/**
	 * Copies the period's start and end dates directly into the Castor object.
	 */
	public static PeriodComplexType getPeriodCastorObject(final Period period) {
		Arguments.require.notNull(period);
		PeriodComplexType periodComplexType = new PeriodComplexType();
		periodComplexType.setStartDate(period.getStartDate());
		periodComplexType.setEndDate(period.getEndDate());
		return periodComplexType;
	}

	//------------------------------------------------------------------------------------------

	public static Locale createLocale(final LocaleComplexType localeComplexType) {
		String language = localeComplexType.getLanguage();
		String country = localeComplexType.getCountry() == null ? language : localeComplexType.getCountry();
		String variant = localeComplexType.getVariant() == null ? "" : localeComplexType.getVariant();
		if(language.equalsIgnoreCase("vn")){
			language = "vi"; //Vietnamese
		}
		return new Locale(language.toLowerCase(), country.toUpperCase(), variant);
	}

	/**
	 * The file is read once into a string. Schema validation and Castor parsing both use that same
	 * text, so Castor's own validation is turned off. Only the IOException from reading escapes as
	 * IOException; any failure during validation or parsing, I/O included, becomes a
	 * ValidationException with the original exception as cause.
	 */
	public static <T> T unmarshal(final File file, final Class<T> destinationClass) throws IOException, ValidationException {
		String xml = FileUtils.readText(file);
		try {
			XmlUtils.validate(file.getPath(), xml, SCHEMA_FACTORY);
			Unmarshaller unmarshaller = new Unmarshaller(destinationClass);
			unmarshaller.setValidation(false);
			UnmarshalHandler unmarshalHandler = unmarshaller.createHandler();
			// The adapter receives the Castor handler as its document handler, and XmlUtils.parse
			// drives it over a LineReader on the string, passing the file path as the source name.
			GlobalPropertiesReaderAdapter parser = new GlobalPropertiesReaderAdapter(file.getPath());
			parser.setDocumentHandler(unmarshalHandler);
			XmlUtils.parse(
					new LineReader(new StringReader(xml), file.getPath()),
					file.getPath(),
					parser);
			// The handler holds the root object once parsing has finished; the cast to T is
			// unchecked.
			return (T) unmarshalHandler.getObject();
		} catch (final Exception e) {
			throw new ValidationException(e.getMessage(), e);
		}
	}

	/**
	 * Wraps the string in a reader and delegates, so both overloads behave the same way.
	 */
	public static <T> T unmarshallSkipValidation(final String xml, final String systemId, final Class<T> destinationClass)
			throws MarshalException, ValidationException {
			return unmarshallSkipValidation(new StringReader(xml), systemId, destinationClass);
	}

	/**
	 * No schema validation takes place. Castor errors are rethrown with the system id appended on
	 * a new line so the source can be identified; the new exceptions carry only the message.
	 */
	public static <T> T unmarshallSkipValidation(final Reader reader, final String systemId, final Class<T> destinationClass)
			throws MarshalException, ValidationException {
		Unmarshaller unmarshaller = new Unmarshaller(destinationClass);
		InputSource input = new InputSource(reader);
		input.setSystemId(systemId);
		unmarshaller.setValidation(false);
		try {
			return (T) unmarshaller.unmarshal(input);
		} catch (MarshalException e) {
			throw new MarshalException(e.getMessage() + "\n" + systemId);
		} catch (ValidationException e) {
			throw new ValidationException(e.getMessage() + "\n" + systemId);
		}
	}
	/**
	 * Delegates with validation turned off.
	 */
	public static void marshal(final Writer writer, final String fileName, final Object source, final String rootElementName, final String namespace) throws IOException {
		marshal(writer, fileName, source, rootElementName, namespace, false); // by default we do not validate
	}

	/**
	 * The writer is closed in the finally block whether marshalling succeeds or fails, so callers
	 * cannot write to it afterwards. Any exception, including one from close, becomes an
	 * IOException that names fileName. The schema location written into the document is looked up
	 * by namespace.
	 */
	public static void marshal(final Writer writer, final String fileName, final Object source, final String rootElementName, final String namespace, final boolean validate) throws IOException {
		try {
			try {
				Marshaller marshaller = new Marshaller(writer);
				marshaller.setValidation(validate);
				marshaller.setRootElement(rootElementName);
				marshaller.setSchemaLocation(FewsSchemaLocations.get(namespace));
				marshaller.marshal(source);
			} finally {
				writer.close();
			}
		} catch (final Exception ex) {
			throw new IOException("Can not write " + fileName + " " + ExceptionUtils.getMessage(ex), ex);
		}
	}

	public static String getXmlText(final Object source, final String rootElementName, final String schemaKey) throws IOException {
		return getXmlText(source, rootElementName, schemaKey, false);
	}

	/**
	 * The root element name is passed again as the file name, where it is used only in error
	 * messages. Closing a StringWriter has no effect, so its text can still be read after marshal
	 * closes it.
	 */
	public static String getXmlText(final Object source, final String rootElementName, final String schemaKey, final boolean validate) throws IOException {
		StringWriter stringWriter = new StringWriter(100);
		marshal(stringWriter, rootElementName, source, rootElementName, schemaKey, validate);
		return stringWriter.toString();
	}

	/**
	 * Uses Properties.NONE as the default, an empty virtual file name and the identity key
	 * mapping.
	 */
	public static Properties createPropertiesFromCastor(final PropertiesComplexType propertiesComplexType) throws ValidationException {
		return createPropertiesFromCastor(propertiesComplexType, Properties.NONE, "");
	}

	/**
	 * Same as above, but with a virtual file name from the caller.
	 */
	public static Properties createPropertiesFromCastor(final PropertiesComplexType propertiesComplexType, final String virtualFileName) throws ValidationException {
		return createPropertiesFromCastor(propertiesComplexType, Properties.NONE, virtualFileName);
	}

	/**
	 * Delegates with Function.identity(), so keys are stored exactly as configured.
	 */
	public static Properties createPropertiesFromCastor(final PropertiesComplexType propertiesComplexType, final Properties defaultProperties, final String virtualFileName)
			throws ValidationException {
		return createPropertiesFromCastor(propertiesComplexType, defaultProperties, virtualFileName, Function.identity());
	}

	/**
	 * Returns defaultProperties itself, not a copy, when the element is null or has no entries.
	 * Otherwise each configured entry is added in document order, with its key passed through
	 * keyMapper.
	 */
	public static Properties createPropertiesFromCastor(
			final PropertiesComplexType propertiesComplexType,
			final Properties defaultProperties,
			final String virtualFileName,
			final Function<String, String> keyMapper
	) throws ValidationException {
		if (propertiesComplexType == null)
			return defaultProperties;
		int count = propertiesComplexType.getPropertiesComplexTypeChoiceCount();
		if (count == 0)
			return defaultProperties;
		Properties.Builder builder = new Properties.Builder();
		builder.setVirtualFileName(virtualFileName);
		builder.ensureCapacity(count);
		ObjectArrayUtils.forEach(propertiesComplexType.getPropertiesComplexTypeChoice(), choice ->
				addProperty(keyMapper, builder, (PropertiesComplexTypeChoice) choice));
		// Defaults are added only for keys not already present, so configured values win. Default
		// keys are not passed through keyMapper.
		builder.addWhenKeyNotExists(defaultProperties);
		return builder.build();
	}

	/**
	 * Only one getter on the item is expected to return a value; they are tested in the order int,
	 * float, double, string, bool, date-time. Number parse failures become ValidationException
	 * naming the value and key.
	 */
	private static void addProperty(
			final Function<String, String> keyMapper,
			final Properties.Builder builder,
			final PropertiesComplexTypeChoice choice)
			throws ValidationException
	{
		final PropertiesComplexTypeChoiceItem propertyComplexTypeChoiceItem = choice.getPropertiesComplexTypeChoiceItem();
		FloatPropertyComplexType floatPropertyComplexType = propertyComplexTypeChoiceItem.getFloat();
		DoublePropertyComplexType doublePropertyComplexType = propertyComplexTypeChoiceItem.getDouble();
		IntPropertyComplexType intPropertyComplexType = propertyComplexTypeChoiceItem.getInt();
		StringPropertyComplexType stringPropertyComplexType = propertyComplexTypeChoiceItem.getString();
		BoolPropertyComplexType boolPropertyComplexType = propertyComplexTypeChoiceItem.getBool();
		DateTimePropertyComplexType dateTimePropertyComplexType = propertyComplexTypeChoiceItem.getDateTime();
		if (intPropertyComplexType != null)
			try {
				builder.putInt(keyMapper.apply(intPropertyComplexType.getKey()), TextUtils.parseInt(intPropertyComplexType.getValue()));
			} catch (NumberFormatException e) { // Should be prevented by schema
				throw new ValidationException("Config.Error: Value " + intPropertyComplexType.getValue() + " specified for " +
						intPropertyComplexType.getKey() + " property is not an integer");
			}
		else if (floatPropertyComplexType != null)
			try {
				builder.putFloat(keyMapper.apply(floatPropertyComplexType.getKey()), TextUtils.parseFloat(floatPropertyComplexType.getValue()));
			} catch (NumberFormatException e) { // Should be prevented by schema
				throw new ValidationException("Config.Error: Value " + floatPropertyComplexType.getValue() + " specified for " +
						floatPropertyComplexType.getKey() + " property is not a float");
			}
		else if (doublePropertyComplexType != null)
			try {
				builder.putDouble(keyMapper.apply(doublePropertyComplexType.getKey()), TextUtils.parseDouble(doublePropertyComplexType.getValue()));
			} catch (NumberFormatException e) { // Should be prevented by schema
				throw new ValidationException("Config.Error: Value " + doublePropertyComplexType.getValue() + " specified for " +
						doublePropertyComplexType.getKey() + " property is not a double");
			}
		else if (stringPropertyComplexType != null)
			builder.putString(keyMapper.apply(stringPropertyComplexType.getKey()), stringPropertyComplexType.getValue());
		else if (boolPropertyComplexType != null) {
			// Only the exact lowercase strings are accepted; "TRUE" is refused here although
			// Boolean.parseBoolean would accept it.
			if (!(boolPropertyComplexType.getValue().equals("true") || boolPropertyComplexType.getValue().equals("false")))
				throw new ValidationException("Config.Error: Value " + boolPropertyComplexType.getValue() + " specified for " +
						boolPropertyComplexType.getKey() + " property is not a boolean. Please use lowercase true or false.");
			builder.putBoolean(keyMapper.apply(boolPropertyComplexType.getKey()), Boolean.parseBoolean(boolPropertyComplexType.getValue()));
		}
		else if (dateTimePropertyComplexType != null)
			throw new ValidationException("Date time property not supported");
		else
			throw new RuntimeException("Schema is edited without updating the source code");
	}

	/**
	 * One calendar per thread, shared by getDateTime and createDateTime, so those methods need no
	 * locking. Because the calendar keeps its zone between calls, every user sets the zone before
	 * reading or writing fields.
	 */
	private static final ThreadLocal<Calendar> CALENDARS_THREAD_LOCAL = ThreadLocal.withInitial(GregorianCalendar::new);

	/**
	 * Writes the entries in index order, one choice per property. The caller's calendar is changed
	 * while converting date-time values, which are expressed in that calendar's zone.
	 */
	public static PropertiesComplexType createPropertiesComplexType(final Properties properties, final Calendar calendar) {
		PropertiesComplexType propertiesComplexType = new PropertiesComplexType();
		int size = properties.size();
		if (size == 0)
			return propertiesComplexType;
		for (int i = 0; i < size; i++) {
			PropertiesComplexTypeChoiceItem propertiesComplexTypeChoiceItem = new PropertiesComplexTypeChoiceItem();
			setProperty(properties, i, propertiesComplexTypeChoiceItem, calendar);
			PropertiesComplexTypeChoice propertiesComplexTypeChoice = new PropertiesComplexTypeChoice();
			propertiesComplexTypeChoice.setPropertiesComplexTypeChoiceItem(propertiesComplexTypeChoiceItem);
			propertiesComplexType.addPropertiesComplexTypeChoice(propertiesComplexTypeChoice);
		}
		return propertiesComplexType;
	}

	/**
	 * Builds the Castor element that matches each property type. There is no default case, so a
	 * type without a case leaves the item empty. Date-time values are written here, although
	 * addProperty refuses them when reading.
	 */
	private static void setProperty(final Properties properties, final int index, final PropertiesComplexTypeChoiceItem propertiesComplexTypeChoiceItem, final Calendar calendar) {
		final PropertyType propertyType = (properties.getType(index));
		final String key = (properties.getKey(index));
		switch (propertyType) {
			case STRING:
				StringPropertyComplexType stringPropertyComplexType = new StringPropertyComplexType();
				stringPropertyComplexType.setKey(key);
				stringPropertyComplexType.setValue(properties.getString(index));
				propertiesComplexTypeChoiceItem.setString(stringPropertyComplexType);
				break;
			case INT:
				IntPropertyComplexType intPropertyComplexType = new IntPropertyComplexType();
				intPropertyComplexType.setKey(key);
				intPropertyComplexType.setValue(Integer.toString(properties.getInt(index)));
				propertiesComplexTypeChoiceItem.setInt(intPropertyComplexType);
				break;
			case FLOAT:
				FloatPropertyComplexType floatPropertyComplexType = new FloatPropertyComplexType();
				floatPropertyComplexType.setKey(key);
				floatPropertyComplexType.setValue(Float.toString(properties.getFloat(index)));
				propertiesComplexTypeChoiceItem.setFloat(floatPropertyComplexType);
				break;
			case DOUBLE:
				DoublePropertyComplexType doublePropertyComplexType = new DoublePropertyComplexType();
				doublePropertyComplexType.setKey(key);
				doublePropertyComplexType.setValue(Double.toString(properties.getDouble(index)));
				propertiesComplexTypeChoiceItem.setDouble(doublePropertyComplexType);
				break;
			case BOOLEAN:
				BoolPropertyComplexType boolPropertyComplexType = new BoolPropertyComplexType();
				boolPropertyComplexType.setKey(key);
				boolPropertyComplexType.setValue(Boolean.toString(properties.getBool(index)));
				propertiesComplexTypeChoiceItem.setBool(boolPropertyComplexType);
				break;
			case DATE_TIME:
				DateTimePropertyComplexType dateTimePropertyComplexType = new DateTimePropertyComplexType();
				dateTimePropertyComplexType.setKey(key);
				calendar.setTimeInMillis(properties.getDateTime(index));
				dateTimePropertyComplexType.setDate(getCastorDate(calendar));
				dateTimePropertyComplexType.setTime(getCastorTime(calendar));
				propertiesComplexTypeChoiceItem.setDateTime(dateTimePropertyComplexType);
				break;
		}
	}

	/**
	 * Castor type codes 0 to 4 map to DEBUG, INFO, WARN, ERROR and FATAL; null and any other code
	 * give DEBUG.
	 */
	public static Level getPriorityFromCastor(final LogLevelEnumStringType priority) {
		if (priority != null)
			switch (priority.getType()) {
				case 0:
					return Level.DEBUG;
				case 1:
					return Level.INFO;
				case 2:
					return Level.WARN;
				case 3:
					return Level.ERROR;
				case 4:
					return Level.FATAL;
				default:
					break;
			}
		return Level.DEBUG;
	}

	/**
	 * Null gives the platform separator from IOUtils; an enum value other than the three handled
	 * here throws RuntimeException.
	 */
	public static String getLineSeparator(final LineSeparatorEnumStringType lineSeparatorEnumStringType) {
		if (lineSeparatorEnumStringType == null)
			return IOUtils.LINE_SEPARATOR;
		if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.WINDOWS)
			return "\r\n";
		else if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.MAC)
			return "\r";
		else if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.UNIX)
			return "\n";
		else
			throw new RuntimeException();
	}

	/**
	 * Null returns the default. Text that TextUtils.parseInt refuses becomes a ValidationException
	 * that names the qualifier, so the message points to the failing attribute.
	 */
	public static int parseInt(final String propertyValue, final int defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		try {
			return TextUtils.parseInt(propertyValue);
		} catch (NumberFormatException e) {
			throw new ValidationException("Property value ($) " + propertyValue + " should be integer for " + qualifier);
		}
	}

	public static float parseFloat(final String propertyValue, final float defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		try {
			return TextUtils.parseFloat(propertyValue);
		} catch (NumberFormatException e) {
			throw new ValidationException("Property value ($) " + propertyValue + " should be float for " + qualifier);
		}
	}

	public static double parseDouble(final String propertyValue, final double defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		try {
			return TextUtils.parseDouble(propertyValue);
		} catch (NumberFormatException e) {
			throw new ValidationException("Property value ($) " + propertyValue + " should be double for " + qualifier);
		}
	}

	/**
	 * Despite the name, 0 is accepted and only values below 0 are refused. That
	 * ValidationException is thrown inside the try but is not caught, because the catch takes only
	 * NumberFormatException.
	 */
	public static double parsePositiveDouble(final String propertyValue, final double defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		try {
			double doubleValue = TextUtils.parseDouble(propertyValue);
			if (doubleValue < 0)
				throw new ValidationException("Property value ($) " + propertyValue + " should be positive double for " + qualifier);
			return doubleValue;
		} catch (NumberFormatException e) {
			throw new ValidationException("Property value ($) " + propertyValue + " should be (positive) double for " + qualifier);
		}
	}

	/**
	 * A null value returns the default without checking it; a parsed value must be at least 1, so
	 * "0" and "-3" are both refused.
	 */
	public static int parsePositiveInt(final String propertyValue, final int defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		final int intValue = parseInt(propertyValue, defaultValue, qualifier);
		if (intValue <= 0) throw new ValidationException("Property value ($) should be positive integer for " + qualifier);
		return intValue;
	}

	/**
	 * As parsePositiveInt, but 0 is accepted.
	 */
	public static int parseNonNegativeInt(final String propertyValue, final int defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		final int intValue = parseInt(propertyValue, defaultValue, qualifier);
		if (intValue < 0) throw new ValidationException("Property value ($) should be non negative integer for " + qualifier);
		return intValue;
	}

	/**
	 * Only the exact lowercase strings "true" and "false" are accepted; anything else, such as
	 * "True", throws.
	 */
	public static boolean parseBoolean(final String propertyValue, final boolean defaultValue, final String qualifier) throws ValidationException {
		if (propertyValue == null)
			return defaultValue;
		else if (TextUtils.equals(propertyValue, "true"))
			return true;
		else if (TextUtils.equals(propertyValue, "false"))
			return false;
		throw new ValidationException("Property value ($) should be true/false for " + qualifier);
	}

	/**
	 * Days and times are split on single spaces with String.split. Without times the step fires at
	 * 0, midnight, on each listed day. The zone is always GMT. Example: times "06:30" gives
	 * 23400000.
	 */
	public static TimesOfMonthDaylightSavingTimeStep createFromCastor(final SchedulingComplexType scheduling) {
		int[] days = IntArrayUtils.toIntArray(scheduling.getDaysOfMonth().split(" "), Integer::parseInt);
		String[] timeStrings = scheduling.getTimes() == null ? null : scheduling.getTimes().split(" ");
		return TimesOfMonthDaylightSavingTimeStep.getInstance(
				days,
				timeStrings == null ? new int[] {0} : IntArrayUtils.toIntArray(timeStrings, CastorUtils::toTimeOfDay),
				TimeZoneUtils.GMT);
	}

	/**
	 * Accepts "H" or "H:MM". Any part after the minutes is not read, so "06:30:15" gives 23400000,
	 * the same as "06:30".
	 */
	private static int toTimeOfDay(final String time) {
		String[] strings = TextUtils.split(time, ':');
		int millisOfDay = (int) (Integer.parseInt(strings[0]) * 3600000L);
		if (strings.length == 1)
			return millisOfDay;
		return (int) (millisOfDay + Integer.parseInt(strings[1]) * 60000L);
	}

	/**
	 * Days are written with two digits. Times are written as HH:MM, with :SS only when the seconds
	 * are not 0, and milliseconds are dropped. Example: 23415000 gives hour 6, remainder 1815000
	 * gives minute 30, remainder 15000 gives second 15, written as "06:30:15".
	 */
	public static SchedulingComplexType createSchedulingComplexType(final TimesOfMonthDaylightSavingTimeStep timeStep) {
		SchedulingComplexType scheduling = new SchedulingComplexType();
		StringBuilder s = new StringBuilder(16);
		boolean first = true;
		for (int day : timeStep.getDaysOfMonth()) {
			if (first) {
				first = false;
			} else {
				s.append(' ');
			}
			if (day < 10)
				s.append('0');
			s.append(day);
		}
		scheduling.setDaysOfMonth(s.toString());
		StringBuilder t = new StringBuilder(16);
		first = true;
		for (int timeOfDay : timeStep.getTimesOfDay()) {
			if (first) {
				first = false;
			} else {
				t.append(' ');
			}
			int hour = (int) (timeOfDay / 3600000L);
			timeOfDay = (int) (timeOfDay % 3600000L);
			int minute = (int) (timeOfDay / 60000L);
			timeOfDay = (int) (timeOfDay % 60000L);
			int second = (int) (timeOfDay / 1000L);
			if (hour < 10)
				t.append('0');
			t.append(hour);
			t.append(':');
			if (minute < 10)
				t.append('0');
			t.append(minute);
			if (second > 0) {
				t.append(':');
				if (second < 10)
					t.append('0');
				t.append(second);
			}
		}
		scheduling.setTimes(t.toString());
		return scheduling;
	}

	/**
	 * Equal start and end are accepted; only an end below the start is refused.
	 */
	public static FloatRange createFloatRangeFromCastor(final FloatRangeComplexType value) throws ValidationException {
		if (value.getEnd() < value.getStart()) throw new ValidationException(" end should be equal or greater than start");
		return new FloatRange(value.getStart(), value.getEnd());
	}

	/**
	 * Returns null when no OAuth2 configuration is present, so callers must treat null as no
	 * provider. Scopes and audiences are added in configured order.
	 */
	public static AuthProvider createAuthProviderFromCastor(
			final TimeSeriesImportGeneralComplexTypeChoice3 authChoice,
			final UserAndPassword userAndPassword)
			throws ValidationException {
		final OAuth2ConfigComplexType oauth2ConfigComplexType = authChoice.getOauth2Config();
		if (oauth2ConfigComplexType == null)
			return null;

		final OpenIdConf openIdConf = new OpenIdConf();
		openIdConf.setClientId(oauth2ConfigComplexType.getClientId());
		openIdConf.setClientSecret(oauth2ConfigComplexType.getClientSecret());
		openIdConf.setAuthUrl(oauth2ConfigComplexType.getAuthUrl());
		for (final String scope : oauth2ConfigComplexType.getScope())
			openIdConf.addScope(scope);
		for (final String audience : oauth2ConfigComplexType.getAudience())
			openIdConf.addAudience(audience);
		openIdConf.setIssuer(oauth2ConfigComplexType.getIssuer());
		// User and password are set only when credentials are given. The password goes through
		// getPassword, so an encrypted password is decrypted before it is used.
		if (userAndPassword != null) {
			openIdConf.setUserName(userAndPassword.getUser());
			openIdConf.setPassword(CastorUtils.getPassword(userAndPassword));
		}
		openIdConf.setRefreshToken(oauth2ConfigComplexType.getRefreshToken());
		return new OAuth2TokenProvider(openIdConf);
	}

	//------------------------------------------------------------------------------------------

	public static FailoverPolicy fromTaskListEntryComplexType(TaskListEntryComplexType castorObject) {
		if (!castorObject.getRunOnFailOver()) {
			return FailoverPolicy.RUN_DUTY;
		} else {
			return castorObject.getSuspendDutyInFailOver() ? FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER : FailoverPolicy.RUN_DUTY_AND_FAILOVER;
		}
	}
}
