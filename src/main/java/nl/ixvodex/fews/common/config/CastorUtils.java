/*
 * Converts between the Castor XML binding objects of the configuration and the program's own value
 * types: instants, periods, time steps, time spans and shifts, time zones, seasons, properties,
 * credentials, colors, locales and failover policies. Reading methods mostly take a ConfigFile so
 * that a bad value is thrown as a config error that names its source. Writing methods pick one
 * time unit, drop values that equal the reader's default (multiplier 1, GMT zone) and so give text
 * that the matching reader parses back. Instant conversions share one calendar per thread, so each
 * result must be read before the next conversion on the same thread. A static block sets JVM and
 * Castor parser properties when the class loads, and unmarshal validates the text against a schema
 * from SCHEMA_FACTORY before Castor parses it with its own validation switched off.
 */
package nl.ixvodex.fews.common.config;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.Calendar;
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
import nl.ixvodex.fews.castor.EnsembleMemberIndexRangeComplexType;
import nl.ixvodex.fews.castor.FloatPropertyComplexType;
import nl.ixvodex.fews.castor.IntPropertyComplexType;
import nl.ixvodex.fews.castor.LocaleComplexType;
import nl.ixvodex.fews.castor.MonthDayWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.MonthlyTimeStepComplexType;
import nl.ixvodex.fews.castor.OAuth2ConfigComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.PropertiesChoice;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.StringPropertyComplexType;
import nl.ixvodex.fews.castor.TaskGroup;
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
import nl.ixvodex.fews.castor.VerticalSliderRangeComplexType;
import nl.ixvodex.fews.castor.WeeklyTimeStepComplexType;
import nl.ixvodex.fews.castor.YearlySchedulingComplexType;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.colors.CustomColors;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaFactory;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.FloatConsumer;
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
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * Only static members; the private constructor below keeps the class from being instantiated, and
 * all shared state lives in static final fields and the per-thread calendars.
 */
public final class CastorUtils {

    /**
     * Resolves schema files relative to the classpath root; SCHEMA_FACTORY uses it for every
     * schema name that does not begin with "pi_".
     */
    private static final ClasspathSchemaFactory FEWS_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/");
    /**
     * Resolves schema files from the /pi-schemas/ folder on the classpath; SCHEMA_FACTORY sends
     * every name that begins with "pi_" here.
     */
    private static final ClasspathSchemaFactory PI_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/pi-schemas/");

    /**
     * No instances are made; every member is static.
     */
    private CastorUtils() {}

    /**
     * Each thread has its own calendar, and each call overwrites its fields, so a caller must
     * finish with one calendar before it makes another call on the same thread. The GMT calendar
     * never has its zone changed.
     */
    private static final ThreadLocalCache<FastGregorianCalendar> CALENDAR_GMT_THREAD_LOCAL_CACHE =
            ThreadLocalCache.withInitial(
                    () -> new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US),
                    calendar -> FastGregorianCalendar.clasz.getShallowMemorySize()
            );

    /**
     * This calendar's time zone is reset on every call by getThreadLocalCalendar, so the zone it
     * is created with only holds until its first use.
     */
    private static final ThreadLocalCache<FastGregorianCalendar> CALENDAR_NON_GMT_THREAD_LOCAL_CACHE =
            ThreadLocalCache.withInitial(
                    () -> new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US),
                    calendar -> FastGregorianCalendar.clasz.getShallowMemorySize()
            );

    /**
     * This expects "HH:mm" or "HH:mm:ss" at fixed positions, and the separator characters are not
     * checked. For example, "06:30" gives 6 * 3600000 + 30 * 60000 = 23400000, and "06:30:15" adds
     * 15000. The sum is done in long and then cast to int; two-digit hours stay well below the int
     * limit.
     */
    public static int parseTime(final String s) {
        // The hour, minute and second fields sit at fixed positions, so a one-digit hour such as
        // "6:30" puts "6:" into Integer.parseInt and throws NumberFormatException, and text
        // shorter than five characters throws StringIndexOutOfBoundsException. Neither becomes a
        // config error here; callers that need one must catch it.
        return (int) (
                Integer.parseInt(s.substring(0, 2)) * 3600000L +
                Integer.parseInt(s.substring(3, 5)) * 60000L +
                (s.length() == 8 ? Integer.parseInt(s.substring(6, 8)) : 0) * 1000L
        );
    }

    /**
     * Combines a Castor date and time into epoch millis in the given zone. The thread's calendar
     * gets all date and time fields from setFieldsCalendar and is read back at once with
     * getTimeInMillis, so no other conversion on this thread can change it in between. A null time
     * counts as midnight.
     */
    public static long getDateTime(final Date date, final Time time, final TimeZone timeZone) {
        final FastGregorianCalendar calendar = getThreadLocalCalendar(timeZone);
        setFieldsCalendar(calendar, date, time);
        return calendar.getTimeInMillis();
    }

    /**
     * Both arguments are checked for null up front; the date part is passed on without a check, so
     * a null date fails later in setDateFieldsCalendar.
     */
    public static long getDateTime(final DateTimeComplexType dateTime, final TimeZone timeZone) {
        Arguments.require.notNull(dateTime).notNull(timeZone);

        // A missing time is replaced by a new Castor Time so that it is never null.
        final Time time = dateTime.getTime() == null ? new Time() : dateTime.getTime();
        return getDateTime(dateTime.getDate(), time, timeZone);
    }

    /**
     * Time and date are parsed in separate try blocks so that the error names the string that
     * failed.
     */
    public static long getDateTime(final DateTimeStringComplexType dateTime, final TimeZone timeZone, final ConfigFile source) throws Exception {
        // Both arguments are checked for null; source is only used to build the error when one of
        // the strings fails to parse.
        Arguments.require.notNull(dateTime).notNull(timeZone);

        final Time time;
        try {
            // The Castor Time(String) constructor throws ParseException for text that is not in
            // the schema time format, which the catch turns into a config error quoting the text.
            time = dateTime.getTime() == null ? new Time() : new Time(dateTime.getTime());
        } catch (ParseException exception) {
            throw source.error("Cannot parse invalid time string '%s' in dateTime", dateTime.getTime());
        }

        try {
            // The ParseException caught below can only come from the Date(String) constructor,
            // since getDateTime declares no checked exception; the time has already been parsed at
            // this point.
            return getDateTime(new Date(dateTime.getDate()), time, timeZone);
        } catch (ParseException exception) {
            throw source.error("Cannot parse invalid date string '%s' in dateTime", dateTime.getDate());
        }
    }

    /**
     * Reverse of getDateTime: splits epoch millis into a Castor date and time as seen in the given
     * zone. Long.MIN_VALUE and Long.MAX_VALUE are refused by notEqualsMinMax;
     * createRelativePeriodFromCastor uses those two values as open bounds.
     */
    public static DateTimeComplexType createDateTime(final long dateTimeInMillis, final TimeZone timeZone) {
        Arguments.require.notNull(timeZone).notEqualsMinMax(dateTimeInMillis);

        final FastGregorianCalendar calendar = getThreadLocalCalendar(timeZone);
        // Setting the millis makes every field read below follow from that instant in the zone
        // that getThreadLocalCalendar has just put on the calendar.
        calendar.setTimeInMillis(dateTimeInMillis);

        // Date and time are both read from the same calendar state, so the two halves always
        // describe one instant.
        DateTimeComplexType dateTimeComplexType = new DateTimeComplexType();
        dateTimeComplexType.setDate(getCastorDate(calendar));
        dateTimeComplexType.setTime(getCastorTime(calendar));
        return dateTimeComplexType;
    }

    /**
     * Hands out the calling thread's calendar for the zone. GMT has a calendar of its own; every
     * other zone shares the second one, whose zone is replaced on each call, so a caller must
     * finish with it before the next call on the same thread.
     */
    private static FastGregorianCalendar getThreadLocalCalendar(final TimeZone timeZone) {
        // This is an identity comparison. Any other TimeZone instance, even one equal to GMT,
        // takes the non-GMT calendar and has its zone set on it.
        if (timeZone == TimeZoneUtils.GMT)
            return CALENDAR_GMT_THREAD_LOCAL_CACHE.get();

        // One calendar per thread serves any number of non-GMT zones because the zone is set again
        // each time; whatever zone an earlier call left behind is overwritten here.
        final FastGregorianCalendar calendar = CALENDAR_NON_GMT_THREAD_LOCAL_CACHE.get();
        calendar.setTimeZone(timeZone);
        return calendar;
    }

    /**
     * Copies year, month and day of the given calendar into a new Castor date; hour and smaller
     * fields are ignored, and the zone is whatever the calendar already has. Null is refused.
     */
    public static Date getCastorDate(final Calendar calendar) {
        Arguments.require.notNull(calendar);

        final Date castorDate = new Date();
        final int year = calendar.get(Calendar.YEAR);
        // The Castor date splits the year into century and two-digit year, so 2024 becomes century
        // 20 and year 24. Calendar months start at 0, so 1 is added.
        castorDate.setCentury((short) (year / 100));
        castorDate.setYear((short) (year % 100));
        castorDate.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
        castorDate.setDay((short) calendar.get(Calendar.DAY_OF_MONTH));
        return castorDate;
    }

    /**
     * Copies hour, minute, second and millisecond into a new Castor Time. No zone is stored in the
     * result, so the values mean local time in the calendar's zone.
     */
    public static Time getCastorTime(final Calendar calendar) {
        Arguments.require.notNull(calendar);

        final Time castorTime = new Time();
        castorTime.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
        castorTime.setMinute((short) calendar.get(Calendar.MINUTE));
        castorTime.setSecond((short) calendar.get(Calendar.SECOND));
        castorTime.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
        return castorTime;
    }

    /**
     * Every date field and every time-of-day field is written, so values left in the shared
     * calendar by an earlier use do not carry into these fields.
     */
    private static void setFieldsCalendar(final Calendar calendar, final Date date, final Time time) {
        setDateFieldsCalendar(calendar, date);
        // A null time means midnight.
        if (time == null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } else {
            setTimeFieldsCalendar(calendar, time);
        }
    }

    /**
     * Example: century 20, year 24, month 3 and day 15 set year 2024, Calendar month 2 and day 15.
     * A null date throws NullPointerException on the first getter.
     */
    private static void setDateFieldsCalendar(final Calendar calendar, final Date date) {
        // This is the reverse of getCastorDate: century * 100 + year, and month - 1 for Calendar.
        calendar.set(Calendar.YEAR, date.getCentury() * 100 + date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
    }

    /**
     * Public so that a caller can set only the time part; the date fields of the calendar are left
     * untouched. Castor's getters for the last two fields are named getSeconds and getMilli.
     */
    public static void setTimeFieldsCalendar(final Calendar calendar, final Time time) {
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, time.getSeconds());
        calendar.set(Calendar.MILLISECOND, time.getMilli());
    }

    /**
     * Each Castor bound's getTime gives the millis handed to Period; both dates must be present,
     * since a null one throws on its getter.
     */
    public static Period createPeriodFromCastor(final PeriodComplexType period) {
        Arguments.require.notNull(period);

        long startTime = period.getStartDate().getTime();
        long endTime = period.getEndDate().getTime();

        return new Period(startTime, endTime);
    }

    /**
     * Parses the relative period with propertyName as its label and resolves it against
     * referenceTime; a null element is refused here before any parsing.
     */
    public static Period createPeriodFromCastor(final long referenceTime, final RelativePeriodComplexType relativePeriod, final String propertyName, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(relativePeriod);

        return createRelativePeriodFromCastor(relativePeriod, propertyName, xmlSource).getPeriod(referenceTime);
    }

    /**
     * Builds a time step from the generic time step element; the id attribute is never read. Each
     * attribute form goes to its own builder, and the configured time zone, or the caller's
     * default, is handed to every form except minutes.
     */
    public static TimeStep createTimeStepFromCastorIgnoreId(final TimeStepComplexType timeStep, final TimeZone defaultTimeZone, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeStep);

        // "nonequidistant" returns before any other attribute or the time zone is checked.
        if (TextUtils.equals(timeStep.getUnit(), "nonequidistant")) return IrregularTimeStep.INSTANCE;
        // The zone is resolved before the attribute count check, so an unparsable timeZone text is
        // reported first even when the attributes are also wrong.
        TimeZone timeZone = createTimeZoneFromCastor(timeStep.getTimeZone(), defaultTimeZone, xmlSource);

        // A label of only blanks becomes null through trimToNull.
        String label = TextUtils.trimToNull(timeStep.getLabel());

        // Exactly one of unit, times, minutes, daysOfMonth or monthDays must be present.
        int count = 0;
        if (timeStep.getUnit() != null) count++;
        if (timeStep.getTimes() != null) count++;
        if (timeStep.getMinutes() != null) count++;
        if (timeStep.getDaysOfMonth() != null) count++;
        if (timeStep.getMonthDays() != null) count++;

        if (count == 0)
            throw xmlSource.error("TimeStep without attributes, specify unit or times or minutes or daysOfMonth or monthDays");
        if (count > 1)
            throw xmlSource.error("TimeStep with too many attributes, specify unit OR times OR minutes OR daysOfMonth OR monthDays");
        // A times-of-hour step is built without a zone, so a configured timeZone would have no
        // effect.
        if (timeStep.getMinutes() != null && timeStep.getTimeZone() != null)
            throw xmlSource.error("TimeStep with minutes is incompatible with timeZone, specify minutes OR timeZone");

        // After the count check exactly one of these branches applies; reaching the last line
        // means that only unit was given.
        if (timeStep.getTimes() != null) return createTimesOfDayTimeStep(timeStep.getTimes(), timeZone, label, xmlSource);
        if (timeStep.getMinutes() != null) return createTimesOfHourTimeStep(timeStep.getMinutes(), label, xmlSource);
        if (timeStep.getDaysOfMonth() != null) return createDaysOfMonthTimeStep(timeStep.getDaysOfMonth(), timeZone, label);
        if (timeStep.getMonthDays() != null) return createMonthDaysTimeStep(timeStep.getMonthDays(), timeZone, label);
        return createSimpleEquidistantTimeStep(timeStep, timeZone, label, xmlSource);
    }

    /**
     * Turns unit, multiplier and divider into either a fixed-millisecond step or a calendar based
     * step, depending on the unit and on the zone's daylight saving time.
     */
    private static TimeStep createSimpleEquidistantTimeStep(final TimeStepComplexType timeStep, final TimeZone timeZone, final String label, final ConfigFile xmlSource) throws Exception {
        try {
            // The unit name is checked against the schema enum first, so an unknown name becomes a
            // config error instead of a null TimeUnit.
            TimeStepUnitEnumStringType.valueOf(timeStep.getUnit());
        } catch (IllegalArgumentException exception) {
            throw xmlSource.error("Invalid property $ used for unit %s", timeStep.getUnit());
        }
        TimeUnit timeUnit = TimeUnit.get(timeStep.getUnit());
        // The divider must be positive because it is a denominator. The multiplier may be any
        // integer.
        int divider = parsePositiveInt(timeStep.getDivider(), 1, "divider", xmlSource);
        // Missing multiplier and divider both default to 1, so unit "hour" alone gives a 3600000
        // ms step.
        int multiplier = parseInt(timeStep.getMultiplier(), 1, "multiplier", xmlSource);

        // units without fixed length, or longer than an hour in a daylight saving time zone, need a calendar based time step
        if (timeUnit.getMillis() == Long.MIN_VALUE || timeUnit.getMillis() > 3600000L && timeZone.useDaylightTime()) {
            // TimeSpan.getInstance takes only a unit and a multiplier, so a divider other than 1
            // cannot be passed on and is reported as a config error.
            if (divider != 1)
                throw xmlSource.error("Time step divider not supported for %s and time zone %s", timeStep.getUnit(), timeZone);
            // Example: unit day (more than 3600000 ms) in a zone with daylight saving time takes
            // this branch, as does any unit whose getMillis is Long.MIN_VALUE; the divider has
            // already been forced to 1.
            return TimeStepUtils.createEquidistant(TimeSpan.getInstance(timeUnit, multiplier), timeZone, label);
        } else {
            // Example: unit hour, multiplier 1, divider 4 gives 3600000 * 1 / 4 = 900000 ms, a 15
            // minute step. Only the zone's raw offset is kept, and daylight saving time is
            // ignored.
            return SimpleEquidistantTimeStep.getInstance(timeUnit.getMillis() * multiplier / divider, timeZone.getRawOffset(), label);
        }
    }

    /**
     * Tokens are split on single spaces. A token shorter than seven characters throws
     * StringIndexOutOfBoundsException and non-digit text throws NumberFormatException, and neither
     * is turned into a config error.
     */
    private static TimeStep createMonthDaysTimeStep(final String monthDaysText, final TimeZone timeZone, final String label) {
        final String[] monthDaysTexts = TextUtils.split(monthDaysText, ' ');
        final int[] months = new int[monthDaysTexts.length];
        final int[] days = new int[monthDaysTexts.length];
        for (int i = 0; i < monthDaysTexts.length; i++) {
            final String monthDaysString = monthDaysTexts[i];
            // Each token has the form "--MM-DD", which is the form written by
            // getDaysOfYearsCastorObject. For example, "--03-15" gives month 3 and day 15.
            months[i] = Integer.parseInt(monthDaysString.substring(2, 4));
            days[i] = Integer.parseInt(monthDaysString.substring(5, 7));
        }

        // Months and days are parallel arrays: index i of each comes from token i.
        return new DaysOfYearTimeStep(months, days, timeZone, label);
    }

    /**
     * Each space-separated token is parsed as a day number, so "01 15" gives {1, 15}; a
     * non-numeric token throws NumberFormatException unchanged.
     */
    private static TimeStep createDaysOfMonthTimeStep(final String daysOfMonthText, final TimeZone timeZone, final String label) {
        final int[] daysOfMonth = IntArrayUtils.toIntArray(TextUtils.split(daysOfMonthText, ' '), s -> Integer.parseInt(s));

        return new DaysOfMonthTimeStep(daysOfMonth, timeZone, label);
    }

    /**
     * Example: "06:00 18:00" gives {21600000, 64800000}. parseTime runs inside the conversion, so
     * a badly formed time throws before either branch below.
     */
    private static TimeStep createTimesOfDayTimeStep(final String timesText, final TimeZone timeZone, final String label, final ConfigFile xmlSource) throws Exception {
        // Times are reduced modulo one day, so "24:00" becomes 0.
        final int[] times = IntArrayUtils.toIntArray(TextUtils.split(timesText, ' '), s -> (int) (parseTime(s) % 86400000L));

        // Without daylight saving time, exceptions from the factory pass through as they are. With
        // it, they are turned into a config error that quotes the times text.
        if (!timeZone.useDaylightTime())
            return TimeStepUtils.createTimesOfDay(times, timeZone, label);

        try {
            return TimeStepUtils.createTimesOfDay(times, timeZone, label);
        } catch (Exception exception) {
            throw xmlSource.error("Invalid times %s %s", timesText, exception);
        }
    }

    /**
     * Example: "00 30" gives {0, 1800000}. A non-numeric token throws NumberFormatException in the
     * conversion, before the try block; only exceptions from the factory become the config error
     * quoting the text.
     */
    private static TimeStep createTimesOfHourTimeStep(final String timesText, final String label, final ConfigFile xmlSource) throws Exception {
        // Minutes are converted to milliseconds, so "15" becomes 900000.
        final int[] times = IntArrayUtils.toIntArray(TextUtils.split(timesText, ' '), s -> (int) (Integer.parseInt(s) * 60000L));

        try {
            return TimeStepUtils.createTimesOfHour(times, label);
        } catch (Exception exception) {
            throw xmlSource.error("invalid times in time step %s", timesText);
        }
    }

    /**
     * Each day element has value, start and end text, parsed as plain integers into three parallel
     * arrays. The label is passed on as given, without trimming.
     */
    public static DaysOfMonthTimeStep createDayOfMonthTimeStepFromCastorIgnoreId(
            final MonthlyTimeStepComplexType timeStep,
            final TimeZone defaultTimeZone,
            final ConfigFile xmlSource) throws Exception {

        Arguments.require.notNull(timeStep);

        final TimeZone timeZone = createTimeZoneFromCastor(timeStep.getTimeZone(), defaultTimeZone, xmlSource);

        final DayOfMonthWithAggregationPeriodComplexType[] days = timeStep.getDay();
        final int[] values = new int[days.length];
        final int[] starts = new int[days.length];
        final int[] ends = new int[days.length];
        for (int i = 0; i < days.length; i++) {
            final DayOfMonthWithAggregationPeriodComplexType day = days[i];
            // Index i in the three arrays always refers to the same day element; a non-numeric
            // value throws NumberFormatException, not a config error.
            values[i] = Integer.parseInt(day.getValue());
            starts[i] = Integer.parseInt(day.getStart());
            ends[i] = Integer.parseInt(day.getEnd());
        }

        return DaysOfMonthTimeStep.getInstance(values, starts, ends, timeZone, timeStep.getLabel());
    }

    /**
     * Collects the times of all seven weekdays into one array of millis since Sunday 00:00 and
     * builds a times-of-week step from it in the resolved zone.
     */
    public static TimeStep createWeeklyTimeStepIgnoreId(
            final WeeklyTimeStepComplexType timeStep,
            final TimeZone defaultTimeZone,
            final ConfigFile xmlSource) throws Exception {

        Arguments.require.notNull(timeStep);

        final TimeZone timeZone = createTimeZoneFromCastor(timeStep.getTimeZone(), defaultTimeZone, xmlSource);

        // Values are added day by day, Sunday first, and within a day in the order of the times
        // text.
        final IntArrayBuilder builder = Clasz.ints.newArrayBuilder();
        // Day indexes run from 0 for Sunday to 6 for Saturday and come from the post-increments,
        // so the calls must stay in this order.
        int dayOfWeek = 0;
        parseTimes(dayOfWeek++, timeStep.getSunday(), builder);
        parseTimes(dayOfWeek++, timeStep.getMonday(), builder);
        parseTimes(dayOfWeek++, timeStep.getTuesday(), builder);
        parseTimes(dayOfWeek++, timeStep.getWednesday(), builder);
        parseTimes(dayOfWeek++, timeStep.getThursday(), builder);
        parseTimes(dayOfWeek++, timeStep.getFriday(), builder);
        parseTimes(dayOfWeek, timeStep.getSaturday(), builder);

        // The label is passed as given; a week with no configured days gives an empty array.
        return TimeStepUtils.createTimesOfWeek(builder.build(), timeZone, timeStep.getLabel());
    }

    /**
     * Times are turned into milliseconds since Sunday 00:00, and a value that passes the end of
     * the week wraps around once. For example, Saturday (day 6) at "24:00" gives 6 * 86400000 +
     * 86400000 = 604800000, which becomes 0, Sunday midnight. A day that is not configured (null)
     * adds nothing.
     */
    private static void parseTimes(final int dayOfWeek, final TimesOfWeekDayComplexType timesOfWeekDay, final IntArrayBuilder builder) {
        if (timesOfWeekDay == null) return;
        final String[] times = TextUtils.split(timesOfWeekDay.getTimes(), ' ');

        for (int i = 0, length = times.length; i < length; i++) {
            // dayOfWeek * 86400000L is computed in long, so the sum cannot overflow before the
            // cast; even day 6 with hour and minute 99 stays under 900000000, well inside int.
            int millisOfWeek = (int) (dayOfWeek * 86400000L + parseTime(times[i]));
            // Only one week is subtracted, which is enough because no sum from two-digit fields
            // reaches two weeks (1209600000).
            if (millisOfWeek >= 604800000L) {
                millisOfWeek -= 604800000L;
            }
            builder.add(millisOfWeek);
        }
    }

    /**
     * Each monthDay element gives a reference day plus the start and end of its aggregation period
     * as Castor GMonthDay values; all six arrays share the index i and are handed on together.
     */
    public static DaysOfYearTimeStep createYearlyTimeStepFromCastorIgnoreId(
            final YearlyTimeStepComplexType timeStep,
            final TimeZone defaultTimeZone,
            final ConfigFile xmlSource) throws Exception {

        Arguments.require.notNull(timeStep);

        final TimeZone timeZone = createTimeZoneFromCastor(timeStep.getTimeZone(), defaultTimeZone, xmlSource);

        final MonthDayWithAggregationPeriodComplexType[] monthDays = timeStep.getMonthDay();
        final String label = timeStep.getLabel();

        final int[] months = new int[monthDays.length];
        final int[] days = new int[monthDays.length];
        final int[] startMonth = new int[monthDays.length];
        final int[] startDay = new int[monthDays.length];
        final int[] endMonth = new int[monthDays.length];
        final int[] endDay = new int[monthDays.length];

        for (int i = 0; i < monthDays.length; i++) {
            // Value, start and end are all required here; a missing one throws
            // NullPointerException on its getter.
            final GMonthDay value = monthDays[i].getValue();
            months[i] = value.getMonth();
            days[i] = value.getDay();

            final GMonthDay start = monthDays[i].getStart();
            startMonth[i] = start.getMonth();
            startDay[i] = start.getDay();

            final GMonthDay end = monthDays[i].getEnd();
            endMonth[i] = end.getMonth();
            endDay[i] = end.getDay();
        }

        return new DaysOfYearTimeStep(months, days, startMonth, startDay, endMonth, endDay, timeZone, label);
    }

    /**
     * IrregularTimeStep is matched by identity. Any other type not listed here is written only
     * through its encoded id.
     */
    public static TimeStepComplexType getTimeStepCastorObject(final TimeStep timeStep) {
        if (timeStep == IrregularTimeStep.INSTANCE)
            return getIrregularTimeStepComplexType();
        if (timeStep instanceof SimpleEquidistantTimeStep)
            return getSimpleEquidistantTimeStepCastorObject((SimpleEquidistantTimeStep) timeStep);
        if (timeStep instanceof ComplexEquidistantTimeStep)
            return getComplexEquidistantCastorObject((ComplexEquidistantTimeStep) timeStep);
        if (timeStep instanceof DaysOfMonthTimeStep)
            return getDaysOfMonthCastorObject((DaysOfMonthTimeStep) timeStep);
        if (timeStep instanceof DaysOfYearTimeStep)
            return getDaysOfYearsCastorObject((DaysOfYearTimeStep) timeStep);
        if (timeStep instanceof TimesOfDayTimeStep)
            return getTimesOfDayCastorObject((TimesOfDayTimeStep) timeStep);
        if (timeStep instanceof TimesOfHourTimeStep)
            return getTimesOfHourCastorObject((TimesOfHourTimeStep) timeStep);
        if (timeStep instanceof TimesOfDayDaylightSavingTimeStep)
            return getTimesOfDayCastorObject((TimesOfDayDaylightSavingTimeStep) timeStep);
        // Relative equidistant steps are refused here rather than written as an encoded id like
        // the remaining types.
        if (timeStep instanceof RelativeEquidistantTimeStep)
            throw new UnsupportedOperationException("create castor object for " + timeStep.getClass().getName() + " not implemented");

        // Only the id is set; createTimeStepFromCastorIgnoreId would reject this element with its
        // no-attributes error, since it does not read the id.
        final TimeStepComplexType timeStepCastor = new TimeStepComplexType();
        timeStepCastor.setId(timeStep.getEncoded());
        return timeStepCastor;
    }

    /**
     * Written as unit "nonequidistant", which createTimeStepFromCastorIgnoreId maps straight back
     * to IrregularTimeStep.INSTANCE.
     */
    private static TimeStepComplexType getIrregularTimeStepComplexType() {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        timeStepComplexType.setUnit("nonequidistant");
        return timeStepComplexType;
    }

    /**
     * Times are joined by single spaces in the step's order, the form createTimesOfDayTimeStep
     * splits again when the element is read.
     */
    private static TimeStepComplexType getTimesOfDayCastorObject(final TimesOfDayTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        final StringBuilder timesText = new StringBuilder(16);
        for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
            if (i > 0) timesText.append(' ');
            appendTime(timesText, timeStep.getTimeOfDay(i));
        }
        timeStepComplexType.setTimes(timesText.toString());
        // GMT is written as no time zone. Reading the result back yields the reader's default
        // zone, which is GMT only if that default is GMT.
        if (timeStep.getTimeZone() == TimeZoneUtils.GMT) return timeStepComplexType;
        // getID gives the zone id; on reading, createTimeZoneFromCastor passes it to
        // TimeZoneUtils.parseTimeZone.
        timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
        return timeStepComplexType;
    }

    /**
     * With assertions on, a zone without daylight saving time fails the assert; with them off the
     * zone id is written either way, so GMT is not left out here as it is for plain times-of-day
     * steps.
     */
    private static TimeStepComplexType getTimesOfDayCastorObject(final TimesOfDayDaylightSavingTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        timeStepComplexType.setTimes(getTimesOfDayString(timeStep));
        assert timeStep.getTimeZone().useDaylightTime();
        timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());
        return timeStepComplexType;
    }

    /**
     * Same joining as the plain times-of-day writer; appendTime drops the seconds.
     */
    private static String getTimesOfDayString(final TimesOfDayDaylightSavingTimeStep timeStep) {
        final StringBuilder timesText = new StringBuilder(16);
        for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
            if (i > 0) timesText.append(' ');
            appendTime(timesText, timeStep.getTimeOfDay(i));
        }
        return timesText.toString();
    }

    /**
     * Only hours and minutes are written, so seconds are dropped. For example, 23400000 is 390
     * minutes, written as "06:30".
     */
    private static void appendTime(final StringBuilder timesText, final int timeOfDay) {
        // Integer division by 60000 drops seconds and milliseconds before hours and minutes are
        // split, so 23415000 and 23400000 both give "06:30".
        final int minutes = timeOfDay / 60000;
        timesText.append(TextUtils.padLeft((minutes / 60) + "", 2, '0'));
        timesText.append(':');
        timesText.append(TextUtils.padLeft((minutes % 60) + "", 2, '0'));
    }

    /**
     * Only the minutes attribute is set and no zone is written, which matches the reader refusing
     * a zone together with minutes.
     */
    private static TimeStepComplexType getTimesOfHourCastorObject(final TimesOfHourTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        timeStepComplexType.setMinutes(getTimesOfHourString(timeStep));
        return timeStepComplexType;
    }

    /**
     * Minutes are joined by single spaces, the form createTimesOfHourTimeStep splits when reading.
     */
    private static String getTimesOfHourString(final TimesOfHourTimeStep timeStep) {
        final StringBuilder  timesText = new StringBuilder (16);
        for (int i = 0, timesOfHourCount = timeStep.getTimesOfHourCount (); i < timesOfHourCount ; i++) {
            if (i > 0) timesText.append(' ');
            appendMinutes(timesText, timeStep.getTimeOfHour (i));
        }
        return timesText.toString();
    }

    /**
     * For example, 900000 is written as "15".
     */
    private static void appendMinutes(final StringBuilder  timesText, final int timeOfHour) {
        // Padded to at least two digits, so 300000 gives "05"; the reader parses it back with
        // Integer.parseInt, which accepts the leading zero.
        final int minutes = (int) (timeOfHour / 60000L);
        timesText.append(TextUtils.padLeft(minutes + "", 2, '0'));
    }

    /**
     * Writes every month and day pair, joined by spaces; for example 1 January and 1 July give
     * "--01-01 --07-01".
     */
    private static TimeStepComplexType getDaysOfYearsCastorObject(final DaysOfYearTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        final StringBuilder monthDaysText = new StringBuilder(16);
        final int daysOfYearSize = timeStep.getDaysOfYearSize();
        for (int i = 0; i < daysOfYearSize; i++) {
            if (i > 0) monthDaysText.append(' ');
            monthDaysText.append("--");
            monthDaysText.append(TextUtils.padLeft(timeStep.getMonth(i) + "", 2, '0'));
            monthDaysText.append('-');
            monthDaysText.append(TextUtils.padLeft(timeStep.getDay(i) + "", 2, '0'));
        }
        timeStepComplexType.setMonthDays(monthDaysText.toString());

        // The time zone check runs after the days text is built. A daylight saving zone always
        // ends in an IllegalStateException.
        if (timeStep.getTimeZone().useDaylightTime()) {
            throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
        }

        // As for the other step types, GMT is compared by identity and then left out of the
        // element.
        if (timeStep.getTimeZone() != TimeZoneUtils.GMT)
            timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());

        return timeStepComplexType;
    }

    /**
     * Each day is padded to two digits, so days 1 and 15 give "01 15", which
     * createDaysOfMonthTimeStep parses back with Integer.parseInt.
     */
    private static TimeStepComplexType getDaysOfMonthCastorObject(final DaysOfMonthTimeStep timeStep) {
        final TimeStepComplexType  timeStepComplexType = new TimeStepComplexType ();
        final StringBuilder daysOfMonthText = new StringBuilder(16);
        final int daysOfMonthCount = timeStep.getDaysOfMonthCount();
        for (int i = 0; i < daysOfMonthCount; i++) {
            if (i > 0) daysOfMonthText.append(' ');
            daysOfMonthText.append(TextUtils.padLeft(timeStep.getDayOfMonth(i) + "", 2, '0'));
        }
        timeStepComplexType.setDaysOfMonth(daysOfMonthText.toString());

        // As in getDaysOfYearsCastorObject, a daylight saving zone ends in IllegalStateException
        // after the text has been built.
        if (timeStep.getTimeZone().useDaylightTime()) {
            throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
        }

        if (timeStep.getTimeZone() != TimeZoneUtils.GMT)
            timeStepComplexType.setTimeZone(timeStep.getTimeZone().getID());

        return timeStepComplexType;
    }

    /**
     * Unit name and multiplier are copied from the span; a multiplier of 1 is left out because the
     * reader's default multiplier is 1.
     */
    private static TimeStepComplexType getComplexEquidistantCastorObject(final ComplexEquidistantTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        final TimeSpan span = timeStep.getSpan();
        timeStepComplexType.setUnit(span.getTimeUnit().getName());
        if (span.getMultiplier() != 1)
            timeStepComplexType.setMultiplier(Integer.toString(span.getMultiplier()));

        final TimeZone timeZone = timeStep.getTimeZone();
        if (timeZone == TimeZoneUtils.GMT) return timeStepComplexType;
        timeStepComplexType.setTimeZone(timeZone.getID());
        return timeStepComplexType;
    }

    private static TimeStepComplexType getSimpleEquidistantTimeStepCastorObject(final SimpleEquidistantTimeStep timeStep) {
        final TimeStepComplexType timeStepComplexType = new TimeStepComplexType();
        // Example: 10800000 with unit hour gives multiplier 3. A zero offset is written as no time
        // zone.
        final TimeUnit timeUnit = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
        timeStepComplexType.setUnit(timeUnit.getName());
        // The quotient is cast to int and written only when it differs from 1, the default the
        // reader applies.
        final int multiplier = (int) (timeStep.getStepMillis() / timeUnit.getMillis());
        if (multiplier != 1) timeStepComplexType.setMultiplier(Integer.toString(multiplier));
        // The offset is written as text from TimeZoneUtils.getTimeZoneString; a zero offset leaves
        // the attribute out, so the reader falls back to its default zone.
        if (timeStep.getTimeZoneOffsetMillis() != 0)
            timeStepComplexType.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffsetMillis()));
        return timeStepComplexType;
    }

    /**
     * The season's own timeZone text is resolved with GMT as default. Start and end come from
     * Castor GMonthDay values, and the name handed to Season.getInstance is always "season".
     */
    public static Season createSeasonFromCastor(final SeasonComplexType season, final ConfigFile xmlSource) throws Exception {
        final GMonthDay startDate = season.getStartMonthDay();
        final GMonthDay endData = season.getEndMonthDay();

        final TimeZone timeZone = createTimeZoneFromCastor(season.getTimeZone(), TimeZoneUtils.GMT, xmlSource);

        return Season.getInstance("season", timeZone, startDate.getMonth(), startDate.getDay(), endData.getMonth(), endData.getDay(), season.getLabel());
    }

    /**
     * The season's month days in the given time zone; a time zone in the season itself is not
     * used.
     */
    public static Season createSeasonFromCastor(final SeasonComplexType season, final TimeZone timeZone) {
        final GMonthDay startDate = season.getStartMonthDay();
        final GMonthDay endData = season.getEndMonthDay();

        return Season.getInstance("season", timeZone, startDate.getMonth(), startDate.getDay(), endData.getMonth(), endData.getDay(), season.getLabel());
    }

    /**
     * Same as the forms above but for a season condition, which has no label to pass to
     * Season.getInstance.
     */
    public static Season createSeasonFromCastor(final SeasonConditionComplexType season, final TimeZone timeZone) {
        final GMonthDay startDate = season.getStartMonthDay();
        final GMonthDay endData = season.getEndMonthDay();

        return Season.getInstance("season", timeZone, startDate.getMonth(), startDate.getDay(), endData.getMonth(), endData.getDay());
    }

    /**
     * A null element gives defaultValue unchanged, so callers can pass a fallback; anything else
     * is parsed by the three-argument form.
     */
    public static RelativePeriod createRelativePeriodFromCastor(
            final RelativePeriodComplexType timePeriod,
            final String label,
            final RelativePeriod defaultValue,
            final ConfigFile xmlSource) throws Exception {
        if (timePeriod == null) return defaultValue;
        return createRelativePeriodFromCastor(timePeriod, label, xmlSource);
    }

    /**
     * A missing start or end becomes Long.MIN_VALUE or Long.MAX_VALUE, meaning an open bound. The
     * default of 1 in parseInt is never used because the value is only parsed when it is present.
     * For example, unit hour with start -24 and end 0 gives -86400000 to 0. Equal bounds are
     * accepted.
     */
    public static RelativePeriod createRelativePeriodFromCastor(final RelativePeriodComplexType timePeriod, final String label, final ConfigFile xmlSource) throws Exception {

        // An unknown unit fails through requireNonNull with the prepared config message; that
        // message is built on every call, before the check.
        final TimeUnit timeUnit = ObjectUtils.requireNonNull(TimeUnit.get(timePeriod.getUnit()),
                xmlSource.message("TimeUnit %s does not exist:", timePeriod.getUnit()));

        long startTime;
        if (timePeriod.getStart() != null) {
            // parseInt returns int, and multiplying by getMillis, a long, widens it first, so -24
            // hours gives -86400000 without int overflow.
            startTime = parseInt(timePeriod.getStart(), 1, "start", xmlSource) * timeUnit.getMillis();
        } else {
            startTime = Long.MIN_VALUE;
        }

        long endTime;
        if (timePeriod.getEnd() != null) {
            endTime = parseInt(timePeriod.getEnd(), 1, "end", xmlSource) * timeUnit.getMillis();
        } else {
            endTime = Long.MAX_VALUE;
        }

        // The check compares final millis, so when only one bound is given the open side always
        // passes.
        if (endTime < startTime) {
            throw xmlSource.error("Start time < end time in xml for relative period:");
        }

        return RelativePeriod.create(startTime, endTime);
    }

    /**
     * The unit must be known. The default of 1 is used only when the value is absent.
     */
    public static long getRelativeTimeFromCastor(final RelativeTimeComplexType time, final ConfigFile xmlSource) throws Exception {

        // An unknown unit becomes a config error naming it; a bad number becomes a config error
        // naming the property "value".
        final TimeUnit timeUnit = ObjectUtils.requireNonNull(TimeUnit.get(time.getUnit()),
                xmlSource.message("TimeUnit %s does not exist:", time.getUnit()));

        // Example: unit day and value 2 give 2 * 86400000 = 172800000.
        return parseInt(time.getValue(), 1, "value", xmlSource) * timeUnit.getMillis();
    }

    /**
     * Writes millis as one value in one unit chosen by getLargestUnit; the value is millis divided
     * by that unit's length.
     */
    public static RelativeTimeComplexType getRelativeTimeCastorObject(final long millis) {
        final RelativeTimeComplexType relativeTimeComplexType = new RelativeTimeComplexType();
        TimeUnit timeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
        // The unit is never written as milliseconds. Values that are not whole seconds are
        // truncated by the integer division.
        if (timeUnit == TimeUnit.MILLI) timeUnit = TimeUnit.SECOND;
        relativeTimeComplexType.setUnit(timeUnit.getName());
        // The quotient is truncated and cast to int; for example 90500 with unit second gives
        // "90".
        relativeTimeComplexType.setValue(Integer.toString((int) (millis / timeUnit.getMillis())));
        return relativeTimeComplexType;
    }

    /**
     * Start is optional and becomes Long.MIN_VALUE when absent. End must be present.
     */
    public static RelativePeriod createRelativePeriodFromCastor(final TimeSeriesSetRelativePeriodComplexType timePeriod, final String propertyName, final ConfigFile xmlSource) throws Exception {

        // The unit is an enum here, so toString gives the name for TimeUnit.get; an unknown name
        // becomes a config error naming propertyName.
        final TimeUnit timeUnit = ObjectUtils.requireNonNull(TimeUnit.get(timePeriod.getUnit().toString()),
                xmlSource.message("%s %s does not exist:", propertyName, timePeriod.getUnit()));

        long startTime;
        if (timePeriod.hasStart()) {
            // Start and end use the same unit; for example unit hour and start -6 give -21600000.
            startTime = timePeriod.getStart() * timeUnit.getMillis();
        } else {
            startTime = Long.MIN_VALUE;
        }

        assert timePeriod.hasEnd();
        final long endTime = timePeriod.getEnd() * timeUnit.getMillis();

        if (endTime < startTime)
            throw xmlSource.error("Start time < end time in xml for relative period for %s", propertyName);

        // This form builds the RelativePeriod with its constructor rather than
        // RelativePeriod.create.
        return new RelativePeriod(startTime, endTime);
    }

    public static RelativePeriodComplexType getRelativePeriodCastorObject(final RelativePeriod relativePeriod) {
        // ANY_TIME and NEVER are rejected because neither has finite bounds that could be written
        // as start and end.
        Arguments.require.notNull(relativePeriod).notSame(RelativePeriod.ANY_TIME, relativePeriod).notSame(RelativePeriod.NEVER, relativePeriod);
        final RelativePeriodComplexType relativePeriodComplexType = new RelativePeriodComplexType();
        // A single unit is chosen for both bounds, and each bound is divided by it and truncated
        // to int.
        TimeUnit timeUnit = TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(), relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
        relativePeriodComplexType.setUnit(timeUnit.getName());
        // Example: with unit hour, a period from -86400000 to 0 gives start "-24" and end "0", the
        // form createRelativePeriodFromCastor reads back.
        relativePeriodComplexType.setStart(Integer.toString((int) (relativePeriod.getRelativeStartTime() / timeUnit.getMillis())));
        relativePeriodComplexType.setEnd(Integer.toString((int) (relativePeriod.getRelativeEndTime() / timeUnit.getMillis())));
        return relativePeriodComplexType;
    }

    /**
     * Converts a time shift element to millis as unit length divided by the divider and multiplied
     * by the multiplier; both default to 1.
     */
    public static long createTimeShiftFromCastor(final TimeShiftComplexType timeShift, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeShift);
        // ensureNonNull looks the name up with TimeUnit::get and throws a config error built from
        // the unit name when nothing is found.
        final TimeUnit timeUnit = xmlSource.ensureNonNull(
                timeShift.getUnit().toString(), TimeUnit::get,
                unit -> "None existing time unit specified;" + unit);
        // Zero and negative dividers are refused before the division, so the division below never
        // divides by zero.
        if (timeShift.hasDivider() && timeShift.getDivider() <= 0)
            throw xmlSource.error("Property value ($) should be positive integer for %s", "divider");

        // The division happens before the multiplication, with integer truncation. For example,
        // hour / 4 * 3 = 900000 * 3 = 2700000.
        return timeUnit.getMillis()
                / (timeShift.hasDivider() ? timeShift.getDivider() : 1)
                * parseInt(timeShift.getMultiplier(), 1, "multiplier", xmlSource);
    }

    /**
     * Converts a time span element to millis in the same order as a time shift: unit length,
     * divided by the divider, multiplied by the multiplier, each defaulting to 1.
     */
    public static long createTimeSpanFromCastor(final TimeSpanComplexType timeSpan, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeSpan);

        final String timeUnitName = timeSpan.getUnit();
        final TimeUnit timeUnit = TimeUnit.get(timeUnitName);
        if (timeUnit == null)
            throw new RuntimeException(
                    String.format("xsd validation broken, Non-existing time unit specified; %s, %s", timeUnitName, xmlSource));

        // parsePositiveInt keeps the divider above zero. An unknown unit is thrown as a plain
        // RuntimeException because the schema should already have rejected it.
        return timeUnit.getMillis()
                / parsePositiveInt(timeSpan.getDivider(), 1, "divider", xmlSource)
                * parseInt(timeSpan.getMultiplier(), 1, "multiplier", xmlSource);
    }

    /**
     * Millis for one relative time: unit length times value, with value 1 when absent; for example
     * unit minute and value 15 give 900000.
     */
    public static long createRelativeTimeFromCastor(final RelativeTimeComplexType relativeTime, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(relativeTime);

        final String timeUnitName = relativeTime.getUnit();
        final TimeUnit timeUnit = TimeUnit.get(timeUnitName);
        if (timeUnit == null)
            throw new RuntimeException("xsd validation broken, Non-existing time unit specified;" + timeUnitName);

        return timeUnit.getMillis() * parseInt(relativeTime.getValue(), 1, "value", xmlSource);
    }


    /**
     * Example: a divider of 2 halves the unit's maximum length, with integer truncation, before
     * the multiplier is applied.
     */
    public static long getMaximumMillisCastorCalendarTimeSpan(final CalendarTimeSpanComplexType timeSpan, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeSpan);

        final String timeUnitName = timeSpan.getUnit();
        final TimeUnit timeUnit = TimeUnit.get(timeUnitName);
        if (timeUnit == null)
            throw new RuntimeException("xsd validation broken, None existing time unit specified;" + timeUnitName);

        // This uses the unit's maximum length instead of its nominal length, giving an upper bound
        // for units whose length varies.
        return timeUnit.getMaximumMillis()
                / parsePositiveInt(timeSpan.getDivider(), 1, "divider", xmlSource)
                * parseInt(timeSpan.getMultiplier(), 1, "multiplier", xmlSource);
    }
    /**
     * The amount is returned as given; no unit conversion takes place.
     */
    public static long createSampleSpanFromCastor(final SampleSpanComplexType timeSpan) {
        Arguments.require.notNull(timeSpan);
        return timeSpan.getAmount();
    }

    /**
     * Returns a TimeSpan of unit and multiplier instead of millis; only the multiplier is parsed,
     * with 1 when absent.
     */
    public static TimeSpan createTimeSpanObjectFromCastor(final TimeSpanComplexType timeSpan, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeSpan);

        final TimeUnit timeUnit = TimeUnit.get(timeSpan.getUnit());
        // A divider is not supported here. The unit is not checked for null.
        if (timeSpan.getDivider() != null) throw new UnsupportedOperationException("divider not implemented for complex time span");
        return TimeSpan.getInstance(timeUnit, parseInt(timeSpan.getMultiplier(), 1, "multiplier", xmlSource));
    }

    /**
     * Same as the form above, for the calendar time span element.
     */
    public static TimeSpan createTimeSpanObjectFromCastor(final CalendarTimeSpanComplexType timeSpan, final ConfigFile xmlSource) throws Exception {
        Arguments.require.notNull(timeSpan);

        final TimeUnit timeUnit = TimeUnit.get(timeSpan.getUnit());
        if (timeSpan.getDivider() != null) throw new UnsupportedOperationException("divider not implemented for complex time span");
        return TimeSpan.getInstance(timeUnit, parseInt(timeSpan.getMultiplier(), 1, "multiplier", xmlSource));
    }

    /**
     * Gives one long per element, index for index, each converted by createTimeSpanFromCastor.
     */
    public static long[] createTimeSpansFromCastor(final TimeSpanComplexType[] timeSpans, final ConfigFile xmlSource) throws Exception {
        return LongArrayUtils.toLongArray(timeSpans, timeSpan -> createTimeSpanFromCastor(timeSpan, xmlSource));
    }

    /**
     * Negative millis are refused. A millisecond unit is replaced by second, so any sub-second
     * remainder is lost in the int cast.
     */
    public static TimeSpanComplexType getTimeSpanCastorObject(final long millis) {
        Arguments.require.notNegative(millis);

        final TimeSpanComplexType timeSpan = new TimeSpanComplexType();
        TimeUnit timeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
        if (timeUnit == TimeUnit.MILLI) timeUnit = TimeUnit.SECOND;
        timeSpan.setUnit(timeUnit.getName());
        timeSpan.setMultiplier(Integer.toString((int) (millis / timeUnit.getMillis())));
        return timeSpan;
    }

    /**
     * Same conversion as getTimeSpanCastorObject, written into the calendar time span element.
     */
    public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(final long millis) {
        Arguments.require.notNegative(millis);

        final CalendarTimeSpanComplexType timeSpan = new CalendarTimeSpanComplexType();
        TimeUnit timeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
        if (timeUnit == TimeUnit.MILLI) timeUnit = TimeUnit.SECOND;
        timeSpan.setUnit(timeUnit.getName());
        timeSpan.setMultiplier(Integer.toString((int) (millis / timeUnit.getMillis())));
        return timeSpan;
    }

    /**
     * Unit and multiplier are copied directly with no conversion to millis; null and the none
     * value are refused, and the multiplier is always written, even when it is 1.
     */
    public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(final TimeSpan timeSpan) {
        Arguments.require.notNullAndNotNone(timeSpan);

        final CalendarTimeSpanComplexType timeSpanComplexType = new CalendarTimeSpanComplexType();
        timeSpanComplexType.setUnit(timeSpan.getTimeUnit().getName());
        timeSpanComplexType.setMultiplier(Integer.toString(timeSpan.getMultiplier()));
        return timeSpanComplexType;
    }

    public static TimeShiftComplexType getTimeShiftCastorObject(final long timeStepMillis) {
        final TimeShiftComplexType timeShift = new TimeShiftComplexType();
        // The unit is chosen from the absolute value, but the sign stays in the multiplier. For
        // example, -7200000 with unit hour gives multiplier -2. When no unit is found, the result
        // is written as 0 seconds.
        final TimeUnit timeUnit = TimeUnit.getLargestUnit(Math.abs(timeStepMillis), TimeUnit.HOUR);
        if (timeUnit == null) {
            timeShift.setUnit(TimeUnitEnumStringType.SECOND);
            timeShift.setMultiplier("0");
        }
        else {
            // The unit name is mapped to the schema enum; valueOf throws IllegalArgumentException
            // when the name is not one of its values.
            timeShift.setUnit(TimeUnitEnumStringType.valueOf(timeUnit.getName()));
            timeShift.setMultiplier(Integer.toString((int) (timeStepMillis / timeUnit.getMillis())));
        }
        return timeShift;
    }

    /**
     * A missing time zone element means GMT.
     */
    public static TimeZone createTimeZoneFromCastor(final TimeZoneComplexType timeZone, final ConfigFile xmlSource) throws Exception {
        if (timeZone == null) return TimeZoneUtils.GMT;
        // Name and offset are passed on together; the three-argument form gives the name
        // precedence.
        return createTimeZoneFromCastor(timeZone.getTimeZoneName(), timeZone.getTimeZoneOffset(), xmlSource);
    }

    /**
     * A null name returns the caller's default. A name that cannot be parsed becomes a config
     * error.
     */
    public static TimeZone createTimeZoneFromCastor(final String timeZoneName, final TimeZone defaultValue, final ConfigFile xmlSource) throws Exception {
        if (timeZoneName == null) return defaultValue;
        try {
            return TimeZoneUtils.parseTimeZone(timeZoneName);
        } catch (ParseException exception) {
            // The parse message becomes the config error text, and the ParseException is passed
            // along with it.
            throw xmlSource.error(exception.getMessage(), exception);
        }
    }

    /**
     * A name takes precedence over an offset. An offset alone gets the prefix "GMT", so "+05:00"
     * is parsed as "GMT+05:00". If neither is given, the result is GMT.
     */
    public static TimeZone createTimeZoneFromCastor(final String timeZoneName, final String timeZoneOffset, final ConfigFile xmlSource) throws Exception {
        // When a name is present the offset is never looked at, even if the name fails to parse.
        if (timeZoneName != null)
            return createTimeZoneFromCastor(timeZoneName, TimeZoneUtils.GMT, xmlSource);

        if (timeZoneOffset == null)
            return TimeZoneUtils.GMT;

        // Example: offset "-03:00" is parsed as "GMT-03:00".
        return createTimeZoneFromCastor("GMT" + timeZoneOffset, TimeZoneUtils.GMT, xmlSource);
    }

    /**
     * A plain password takes precedence over an encrypted one. Null is returned when there are no
     * credentials at all. A decryption failure becomes a config error that quotes the encrypted
     * text.
     */
    /**
     * (used by config): the user and the (decrypted) password; NONE without userAndPassword.
     */
    public static nl.ixvodex.util.UserPassword getUserPassword(final UserAndPassword userAndPassword, final ConfigFile xmlSource) throws Exception {
        // Null input gives UserPassword.NONE rather than null, unlike getPassword.
        if (userAndPassword == null) return nl.ixvodex.util.UserPassword.NONE;
        return nl.ixvodex.util.UserPassword.create(userAndPassword.getUser(), getPassword(userAndPassword, xmlSource));
    }

    /**
     * Shared by getUserPassword and createAuthProviderFromCastor for the password half; null
     * input, or an element without the choice, gives null.
     */
    public static String getPassword(final UserAndPassword userAndPassword, final ConfigFile xmlSource) throws Exception {
        if (userAndPassword == null) return null;
        final UserAndPasswordChoice userAndPasswordChoice = userAndPassword.getUserAndPasswordChoice();
        if (userAndPasswordChoice == null) return null;
        if (userAndPasswordChoice.getPassword() != null) return userAndPasswordChoice.getPassword();
        String pwd;
        try {
            // EncryptionUtils.decrypt turns the encrypted text into the plain password; any
            // exception it throws is replaced by the config error below.
            pwd = EncryptionUtils.decrypt(userAndPasswordChoice.getEncryptedPassword(), "PLACEHOLDER_KEY_24_CHARS");
        } catch (Exception exception) {
            // The original exception is not attached; the message quotes the encrypted text and
            // tells how to produce a new one.
            throw xmlSource.error(
                    "Failed to decrypt password %s\n" +
                    "Encrypt the password with any OC/SA debug clipboard menu" ,
                    userAndPasswordChoice.getEncryptedPassword());
        }
        return pwd;
    }

    /**
     * Copies start and end dates onto a new Castor period, the reverse of createPeriodFromCastor;
     * null is refused.
     */
    public static PeriodComplexType getPeriodCastorObject(final Period period) {
        Arguments.require.notNull(period);

        final PeriodComplexType result = new PeriodComplexType();
        result.setStartDate(period.getStartDate());
        result.setEndDate(period.getEndDate());
        return result;
    }

    /**
     * The length check runs before "vn" is mapped to "vi". A missing country defaults to the
     * language, so "nl" becomes locale nl_NL.
     */
    public static Locale createLocale(final LocaleComplexType localeComplexType) throws Exception {
        // A null language throws NullPointerException here, before the length check.
        String language = localeComplexType.getLanguage();
        if (language.length() != 2) {
            throw new Exception("Config.Error: The language of the configured locale should be a two letter" +
                " abbreviation of the language, such as en, nl, fr. Please check youf configuration.");
        }
        String country = localeComplexType.getCountry() == null ? language : localeComplexType.getCountry();
        String variant = localeComplexType.getVariant() == null ? "" : localeComplexType.getVariant();

        // equalsIgnoreCase also catches "VN" and "Vn"; the country, defaulted from the original
        // language, is not changed.
        if (language.equalsIgnoreCase("vn")) language = "vi";

        // Language is lowercased and country uppercased, so language "EN" with country "us" gives
        // en_US.
        return new Locale(language.toLowerCase(), country.toUpperCase(), variant);
    }

    /**
     * Parses through a GlobalPropertiesReaderAdapter created for the file's path.
     */
    public static <T> T unmarshal(final File xmlFile, final Class<T> clasz) throws Exception {
        return unmarshal(xmlFile, clasz, new GlobalPropertiesReaderAdapter(xmlFile.getPath()));
    }

    /**
     * The text is read once and used both for schema validation and for parsing. Castor's own
     * validation is switched off because the schema check has already run. Any failure is reported
     * as a config error that carries only the message.
     */
    public static <T> T unmarshal(final File xmlFile, final Class<T> clasz, final XMLReaderAdapter parser) throws Exception {
        // The file is read outside the try, so a read failure is thrown as it is, not as a config
        // error.
        final String text = FileUtils.readText(xmlFile);
        try {
            // Validation uses SCHEMA_FACTORY, so an obsolete schema name fails here before any
            // parsing.
            XmlUtils.validate(xmlFile.getPath(), text, CastorUtils.SCHEMA_FACTORY);

            final Unmarshaller unmarshaller = new Unmarshaller(clasz);
            unmarshaller.setValidation(false);
            // The handler is registered as the parser's document handler, so Castor builds the
            // object from the events this parser produces from the text.
            final UnmarshalHandler unmarshallHandler = unmarshaller.createHandler();
            parser.setDocumentHandler(unmarshallHandler);
            // The file path is passed as system id both to the LineReader and to the parse.
            XmlUtils.parse(new LineReader(new StringReader(text), xmlFile.getPath()), xmlFile.getPath(), parser);
            // The unchecked cast relies on the Unmarshaller having been created for clasz.
            return (T) unmarshallHandler.getObject();
        } catch (Exception exception) {
            // Only the message is kept; the original exception is not attached to the config
            // error.
            throw FileUtils.toConfigFile(xmlFile).error(exception.getMessage());
        }
    }

    /**
     * The text is wrapped in a StringReader; nothing is validated against a schema.
     */
    public static <T> T unmarshallSkipValidation(final String text, final String systemId, final Class<T> clasz) throws MarshalException, ValidationException {
        return unmarshallSkipValidation(new StringReader(text), systemId, clasz);
    }

    /**
     * Exceptions are rethrown as new instances whose message ends with the systemId on its own
     * line.
     */
    public static <T> T unmarshallSkipValidation(final Reader reader, final String systemId, final Class<T> clasz) throws MarshalException, ValidationException {
        final Unmarshaller unmarshaller = new Unmarshaller(clasz);
        final InputSource inputSource = new InputSource(reader);
        // The system id names the source for the SAX parser, which uses it to resolve relative
        // references and in its messages.
        inputSource.setSystemId(systemId);
        unmarshaller.setValidation(false);
        try {
            return (T) unmarshaller.unmarshal(inputSource);
        } catch (MarshalException exception) {
            // The new exception carries only the old message plus the systemId line, not the
            // original exception.
            throw new MarshalException(exception.getMessage() + "\n" + systemId);
        } catch (ValidationException exception) {
            throw new ValidationException(exception.getMessage() + "\n" + systemId);
        }
    }


    /**
     * Shorthand for marshal with Castor validation off.
     */
    public static void marshal(final Writer writer,
        final String description,
        final Object castorObject,
        final String rootElement,
        final String schemaLocation) throws IOException {
        marshal(writer, description, castorObject, rootElement, schemaLocation, false);
    }

    /**
     * The writer is always closed, even when marshalling fails, so callers must not use it
     * afterwards. Every failure becomes an IOException that includes the description.
     */
    public static void marshal(final Writer writer,
        final String description,
        final Object castorObject,
        final String rootElement,
        final String schemaLocation,
        final boolean validation) throws IOException {
        try {
            try {
                // The Marshaller writes straight to the caller's writer, so partial output may
                // already be there if marshalling fails.
                final Marshaller castorMarshaller = new Marshaller(writer);
                castorMarshaller.setValidation(validation);
                castorMarshaller.setRootElement(rootElement);
                // The schemaLocation argument is looked up through FewsSchemaLocations.get, and
                // the result is what the marshaller writes.
                castorMarshaller.setSchemaLocation(FewsSchemaLocations.get(schemaLocation));
                castorMarshaller.marshal(castorObject);
            } finally {
                // Closing in finally means the writer is closed even if marshalling throws; an
                // exception from close itself is also caught and turned into the IOException
                // below.
                writer.close();
            }
        } catch (Exception exception) {
            // ExceptionUtils.getMessage supplies the cause's text, and the original exception is
            // kept as the cause.
            throw new IOException("Can not write " + description + " " + ExceptionUtils.getMessage(exception), exception);
        }
    }

    /**
     * Shorthand with validation off.
     */
    public static String getXmlText(final Object castorObject, final String rootElement, final String schemaLocation) throws IOException {
        return getXmlText(castorObject, rootElement, schemaLocation, false);
    }

    /**
     * Closing a StringWriter has no effect, so its text can still be read after marshal closes it.
     */
    public static String getXmlText(final Object castorObject, final String rootElement, final String schemaLocation, final boolean validation) throws IOException {
        final StringWriter writer = new StringWriter(100);
        // The root element name doubles as the description in error messages.
        marshal(writer, rootElement, castorObject, rootElement, schemaLocation, validation);
        return writer.toString();
    }

    /**
     * No parent and no source file; an empty or null element gives Properties.NONE.
     */
    public static Properties createPropertiesFromCastor(final PropertiesComplexType key) throws Exception {
        return createPropertiesFromCastor(key, Properties.NONE, ConfigFile.NONE);
    }

    /**
     * With a source file for error messages and Properties.NONE as parent.
     */
    public static Properties createPropertiesFromCastor(final PropertiesComplexType key, final ConfigFile configFile) throws Exception {
        return createPropertiesFromCastor(key, Properties.NONE, configFile);
    }

    /**
     * Keys are stored as written, through Function.identity.
     */
    public static Properties createPropertiesFromCastor(final PropertiesComplexType key, final Properties parent, final ConfigFile configFile) throws Exception {
        return createPropertiesFromCastor(key, parent, configFile, Function.identity());
    }

    /**
     * For null or empty input, the parent itself is returned. Parent entries are added only for
     * keys not already set, so local keys override the parent's keys.
     */
    public static Properties createPropertiesFromCastor(final PropertiesComplexType properties, final Properties parent, final ConfigFile configFile, final Function<String,String> keyTranslator) throws Exception {
        if (properties == null) return parent;
        final int count = properties.getPropertiesChoiceCount();
        if (count == 0) return parent;
        final Properties.Builder builder = new Properties.Builder();
        // The config file's text becomes the virtual file name of the built properties.
        builder.setVirtualFileName(configFile.toString());
        builder.ensureCapacity(count);
        // Choices are added in document order, and keyTranslator is applied to each key before it
        // is stored.
        ObjectArrayUtils.forEach(properties.getPropertiesChoice(), p -> addProperty(keyTranslator, builder, p, configFile));
        builder.addWhenKeyNotExists(parent);
        return builder.build();
    }

    /**
     * Same as the element form, for a bare array of choices.
     */
    public static Properties createPropertiesFromCastor(final PropertiesChoice[] properties, final Properties parent, final ConfigFile configFile, final Function<String,String> keyTranslator) throws Exception {
        if (properties == null) return parent;
        final int count = properties.length;
        if (count == 0) return parent;
        final Properties.Builder builder = new Properties.Builder();
        builder.setVirtualFileName(configFile.toString());
        builder.ensureCapacity(count);
        ObjectArrayUtils.forEach(properties, p -> addProperty(keyTranslator, builder, p, configFile));
        builder.addWhenKeyNotExists(parent);
        return builder.build();
    }

    /**
     * Only the first non-null choice is used, checked in the order int, float, double, string,
     * bool, dateTime. A bool must be exactly "true" or "false". Date-time properties are rejected
     * when reading.
     */
    private static void addProperty(final Function<String,String> keyTranslator, final Properties.Builder builder, final PropertiesChoice choice, final ConfigFile configFile) throws Exception {
        final FloatPropertyComplexType floatProperty = choice.getFloat();
        final DoublePropertyComplexType doubleProperty = choice.getDouble();
        final IntPropertyComplexType intProperty = choice.getInt();
        final StringPropertyComplexType stringProperty = choice.getString();
        final BoolPropertyComplexType boolProperty = choice.getBool();
        final DateTimePropertyComplexType dateTimeProperty = choice.getDateTime();

        if (intProperty != null) {
            try {
                // The error names the value and the key as written, before translation.
                builder.putInt(keyTranslator.apply(intProperty.getKey()), TextUtils.parseInt(intProperty.getValue()));
            } catch (final NumberFormatException exception) {
                throw configFile.error("Value %s specified for %s property is not an integer", intProperty.getValue(), intProperty.getKey());
            }
        } else if (floatProperty != null) {
            try {
                builder.putFloat(keyTranslator.apply(floatProperty.getKey()), TextUtils.parseFloat(floatProperty.getValue()));
            } catch (NumberFormatException exception) {
                throw configFile.error("Value %s specified for %s property is not a float", floatProperty.getValue(), floatProperty.getKey());
            }
        } else  if (doubleProperty != null) {
            try {
                builder.putDouble(keyTranslator.apply(doubleProperty.getKey()), TextUtils.parseDouble(doubleProperty.getValue()));
            } catch (NumberFormatException exception) {
                throw configFile.error("Value %s specified for %s property is not a double", doubleProperty.getValue(), doubleProperty.getKey());
            }
        } else if (stringProperty != null) {
            builder.putString(keyTranslator.apply(stringProperty.getKey()), stringProperty.getValue());
        } else if (boolProperty != null) {
            // Case matters: "True" is refused, although Boolean.parseBoolean would accept it.
            if (!boolProperty.getValue().equals("true") && !boolProperty.getValue().equals("false")) {
                throw configFile.error("Value %s specified for %s property is not a boolean. Please use lowercase true or false.", boolProperty.getValue(), boolProperty.getKey());
            }
            builder.putBoolean(keyTranslator.apply(boolProperty.getKey()), Boolean.parseBoolean(boolProperty.getValue()));
        } else if (dateTimeProperty != null) {
            // Thrown as a Castor ValidationException, not a config error, so no file name is
            // attached.
            throw new ValidationException("Date time property not supported");
        } else {
            // Reached only when the choice has none of the six values set.
            throw new RuntimeException("Schema is edited without updating the source code");
        }
    }

    /**
     * One choice per entry, in index order; empty properties give an empty element, not null.
     */
    public static PropertiesComplexType createPropertiesComplexType(final Properties properties) {
        final PropertiesComplexType propertiesComplexType = new PropertiesComplexType();
        int size = properties.size();
        if (size == 0) return propertiesComplexType;
        for (int i = 0; i < size; i++) {
            final PropertiesChoice propertiesChoice = new PropertiesChoice();
            setProperty(properties, i, propertiesChoice);
            propertiesComplexType.addPropertiesChoice(propertiesChoice);
        }
        return propertiesComplexType;
    }

    /**
     * Date-time values are written through the GMT calendar, so date and time are in GMT. A type
     * not listed in the switch leaves the choice empty.
     */
    private static void setProperty(final Properties properties, final int index, final PropertiesChoice propertiesChoice) {
        final PropertyType type = properties.getType(index);
        final String key = properties.getKey(index);
        switch (type) {
        case BOOLEAN:
            final BoolPropertyComplexType bool = new BoolPropertyComplexType();
            bool.setKey(key);
            bool.setValue(Boolean.toString(properties.getBool(index)));
            propertiesChoice.setBool(bool);
            break;
        case INT:
            final IntPropertyComplexType integer = new IntPropertyComplexType();
            integer.setKey(key);
            integer.setValue(Integer.toString(properties.getInt(index)));
            propertiesChoice.setInt(integer);
            break;
        case FLOAT:
            final FloatPropertyComplexType floatProperty = new FloatPropertyComplexType();
            floatProperty.setKey(key);
            floatProperty.setValue(Float.toString(properties.getFloat(index)));
            propertiesChoice.setFloat(floatProperty);
            break;
        case STRING:
            final StringPropertyComplexType string = new StringPropertyComplexType();
            string.setKey(key);
            string.setValue(properties.getString(index));
            propertiesChoice.setString(string);
            break;
        case DOUBLE:
            final DoublePropertyComplexType doubleProperty = new DoublePropertyComplexType();
            doubleProperty.setKey(key);
            doubleProperty.setValue(Double.toString(properties.getDouble(index)));
            propertiesChoice.setDouble(doubleProperty);
            break;
        case DATE_TIME:
            final DateTimePropertyComplexType dateTime = new DateTimePropertyComplexType();
            dateTime.setKey(key);
            // The GMT calendar is taken directly, not through getThreadLocalCalendar, because its
            // zone never changes and needs no setting.
            final FastGregorianCalendar calendar = CALENDAR_GMT_THREAD_LOCAL_CACHE.get();
            assert calendar != null;
            // Date and time are read right after the millis are set, before any other use of this
            // thread's calendar.
            calendar.setTimeInMillis(properties.getDateTime(index));
            dateTime.setDate(CastorUtils.getCastorDate(calendar));
            dateTime.setTime(CastorUtils.getCastorTime(calendar));
            propertiesChoice.setDateTime(dateTime);
            break;
        }
    }

    /**
     * Type codes 0 to 4 map to levels from DEBUG to FATAL. A null level or any other code gives
     * DEBUG.
     */
    public static Level getPriorityFromCastor(final LogLevelEnumStringType logLevel) {
        if (logLevel != null) {
            switch (logLevel.getType()) {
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
        }
        return Level.DEBUG;    //default
    }

    /**
     * Null means the platform separator. Any enum value not listed here raises an exception.
     */
    public static String getLineSeparator(final LineSeparatorEnumStringType lineSeparatorEnumStringType) {
        if (lineSeparatorEnumStringType == null) return IOUtils.LINE_SEPARATOR;
        if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.WINDOWS) return "\r\n";
        if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.MAC) return "\r";
        if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.UNIX) return "\n";
        // Any other value raises a RuntimeException with no message.
        throw new RuntimeException();
    }

    /**
     * A null value returns the default without any check. Anything else must parse as an integer
     * or it becomes a config error.
     */
    public static int parseInt(final String propertyValue, final int defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        try {
            return TextUtils.parseInt(propertyValue);
        } catch (NumberFormatException exception) {
            throw xmlSource.error("Property value ($) %s should be integer for %s", propertyValue, propertyName);
        }
    }

    /**
     * Null gives the default; otherwise text that TextUtils.parseFloat rejects becomes a config
     * error naming the value and property.
     */
    public static float parseFloat(final String propertyValue, final float defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        try {
            return TextUtils.parseFloat(propertyValue);
        } catch (NumberFormatException exception) {
            throw xmlSource.error("Property value ($) %s should be float for %s", propertyValue, propertyName);
        }
    }

    /**
     * Null gives the default; otherwise text that TextUtils.parseDouble rejects becomes a config
     * error naming the value and property.
     */
    public static double parseDouble(final String propertyValue, final double defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        try {
            return TextUtils.parseDouble(propertyValue);
        } catch (NumberFormatException exception) {
            throw xmlSource.error("Property value ($) %s should be double for %s", propertyValue, propertyName);
        }
    }

    /**
     * Zero is accepted; only negative values are rejected.
     */
    public static double parsePositiveDouble(
        final String propertyValue,
        final double defaultValue,
        final String propertyName,
        final ConfigFile xmlSource) throws Exception {

        if (propertyValue == null) return defaultValue;
        try {
            final double result = TextUtils.parseDouble(propertyValue);
            if (result < 0)
                throw xmlSource.error("Property value ($) %s should be positive double for %s", propertyValue, propertyName);
            return result;
        } catch (final NumberFormatException exception) {
            throw xmlSource.error("Property value ($) %s should be (positive) double for %s", propertyValue, propertyName);
        }
    }

    /**
     * A null value returns the default without any check, even if that default is not positive.
     */
    public static int parsePositiveInt(final String propertyValue, final int defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        // parseInt's default is never reached because the value is known to be non-null;
        // requirePositive then checks the parsed number with the prepared message.
        return ObjectUtils.requirePositive(
            parseInt(propertyValue, defaultValue, propertyName, xmlSource),
            xmlSource.message("Property value ($) should be positive integer for %s", propertyName));
    }

    /**
     * Like parsePositiveInt, but the parsed number is checked with requireNonNegative.
     */
    public static int parseNonNegativeInt(final String propertyValue, final int defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        return ObjectUtils.requireNonNegative(
            parseInt(propertyValue, defaultValue, propertyName, xmlSource),
            xmlSource.message("Property value ($) should be non negative integer for %s", propertyName));
    }

    /**
     * Only lowercase "true" and "false" are accepted.
     */
    public static boolean parseBoolean(final String propertyValue, final boolean defaultValue, final String propertyName, final ConfigFile xmlSource) throws Exception {
        if (propertyValue == null) return defaultValue;
        if (TextUtils.equals(propertyValue, "true")) return true;
        if (TextUtils.equals(propertyValue, "false")) return false;
        // The error names the property but not the value.
        throw xmlSource.error("Property value ($) should be true/false for %s", propertyName);
    }

    /**
     * The text uses the same form as createSchedulingComplexType, where month * 100 + day has no
     * padding. For example, "315 1201" becomes "DOY_315_1201".
     */
    public static DaysOfYearTimeStep createYearlySchedulingFromCastor(final YearlySchedulingComplexType scheduling) {
        scheduling.getDaysOfYear();
        // replaceAll turns each single space into an underscore, so two spaces in a row leave an
        // empty field between two underscores.
        return DaysOfYearTimeStep.decode("DOY_" + scheduling.getDaysOfYear().replaceAll(" ", "_"));
    }

    /**
     * When no times are given, a single time of 0 (midnight) is used. The zone is always GMT.
     */
    public static TimesOfMonthDaylightSavingTimeStep createFromCastor(final SchedulingComplexType scheduling) {
        // Days are split on single spaces and parsed as integers, so "01 15" gives {1, 15}; a bad
        // token throws NumberFormatException.
        final int[] daysOfMonth = IntArrayUtils.toIntArray(scheduling.getDaysOfMonth().split(" "), dayOfMonth -> Integer.parseInt(dayOfMonth));
        // Times are optional and may be written as "H" or as "HH:mm".
        final String[] timesOfDayText = scheduling.getTimes() == null ? null : scheduling.getTimes().split(" ");
        final int[] timesOfDay = timesOfDayText == null ? new int[]{0} : IntArrayUtils.toIntArray(timesOfDayText, text -> toTimeOfDay(text));
        return TimesOfMonthDaylightSavingTimeStep.getInstance(daysOfMonth, timesOfDay, TimeZoneUtils.GMT);
    }

    /**
     * Seconds are ignored. For example, "6" gives 21600000 and "06:30" gives 23400000.
     */
    private static int toTimeOfDay(final String text) {
        final String[] parts = TextUtils.split(text, ':');
        // Hours are not limited to 0 to 23; the product is computed in long and then cast to int.
        final int hours = (int) (Integer.parseInt(parts[0]) * 3600000L);
        return parts.length == 1 ? hours : (int) (hours + (Integer.parseInt(parts[1]) * 60000L));
    }

    /**
     * Writes days padded to two digits and times as HH:mm with optional seconds, the forms
     * createFromCastor reads; seconds written here are dropped again by toTimeOfDay.
     */
    public static SchedulingComplexType createSchedulingComplexType(final TimesOfMonthDaylightSavingTimeStep timeStep) {
        final SchedulingComplexType scheduling = new SchedulingComplexType();
        final StringBuilder builder = new StringBuilder (16);
        boolean first = true;
        for (final int dayOfMonth: timeStep.getDaysOfMonth()) {
            if (first)
                first = false;
            else
                builder.append(' ');
            // Example: day 5 gives "05" and day 15 gives "15".
            if (dayOfMonth < 10) builder.append('0');
            builder.append(dayOfMonth);
        }
        scheduling.setDaysOfMonth(builder.toString());

        final StringBuilder timesOfDays = new StringBuilder (16);
        boolean firstTimeOfDay = true;
        for (final int timeOfDay: timeStep.getTimesOfDay()) {
            if (firstTimeOfDay)
                firstTimeOfDay = false;
            else
                timesOfDays.append(' ');

            // Example: 23415000 gives hour 6, minute 30 and second 15, written as "06:30:15".
            // Seconds are appended only when they are non-zero.
            final int hour = (int) (timeOfDay/3600000L);
            final int minute = (int) ((timeOfDay%3600000L)/60000L);
            final int second = (int) ((timeOfDay%60000L)/1000L);
            if (hour < 10) timesOfDays.append('0');
            timesOfDays.append(hour);
            timesOfDays.append(':');
            if (minute < 10) timesOfDays.append('0');
            timesOfDays.append(minute);
            if (second > 0) {
                timesOfDays.append(':');
                if (second < 10) timesOfDays.append('0');
                timesOfDays.append(second);
            }
        }

        // An empty times array gives an empty times text, not null.
        scheduling.setTimes(timesOfDays.toString());
        return scheduling;
    }

    /**
     * The numbers are not padded, so 1 December gives "1201" and 5 January gives "105".
     */
    public static YearlySchedulingComplexType createSchedulingComplexType(final DaysOfYearTimeStep timeStep) {
        final YearlySchedulingComplexType  yearlyScheduling = new YearlySchedulingComplexType();
        final StringBuilder daysOfYearText = new StringBuilder (16);
        boolean first = true;
        for (int i = 0; i < timeStep.getDaysOfYearSize(); i++) {
            final int day = timeStep.getDay(i);
            final int month = timeStep.getMonth(i);
            if (first)
                first = false;
            else
                daysOfYearText.append(' ');
            // Example: month 3, day 15 gives "315".
            daysOfYearText.append(month*100+day);
        }
        yearlyScheduling.setDaysOfYear(daysOfYearText.toString());
        return yearlyScheduling;
    }

    /**
     * The interval is handed to the consumer before the range is built. An end equal to the start
     * is allowed.
     */
    public static FloatRange createFloatRangeFromCastor(final VerticalSliderRangeComplexType verticalSliderRangeComplexType, final FloatConsumer<Error> secondaryMajorTicks, final ConfigFile xmlSource) throws Exception {
        if (verticalSliderRangeComplexType.getEnd() < verticalSliderRangeComplexType.getStart())
            throw xmlSource.error(" end should be equal or greater than start");
        secondaryMajorTicks.accept(verticalSliderRangeComplexType.getInterval());
        // Start and end are passed as given; the interval goes only to the consumer.
        return new FloatRange(verticalSliderRangeComplexType.getStart(), verticalSliderRangeComplexType.getEnd());
    }

    /**
     * Returns null when no OAuth2 configuration is present. User name and password are optional.
     */
    public static AuthProvider createAuthProviderFromCastor(final TimeSeriesImportGeneralComplexTypeChoice3 ftpConfigType, final UserAndPassword userAndPassword, final ConfigFile xmlSource) throws Exception {
        // Only the OAuth2 settings of the import element are read here.
        final OAuth2ConfigComplexType oauth2Config = ftpConfigType.getOauth2Config();
        if (oauth2Config == null) return null;
        final OpenIdConf openIdConf = new OpenIdConf();
        openIdConf.setClientId(oauth2Config.getClientId());
        openIdConf.setClientSecret(oauth2Config.getClientSecret());

        openIdConf.setAuthUrl(oauth2Config.getAuthUrl());
        // Every scope and audience in the element is added, in order.
        for (final String scope : oauth2Config.getScope()) openIdConf.addScope(scope);
        for (final String audience : oauth2Config.getAudience()) openIdConf.addAudience(audience);
        openIdConf.setIssuer(oauth2Config.getIssuer());
        // Null credentials leave user name and password unset on the configuration.
        if (userAndPassword != null) {
            openIdConf.setUserName(userAndPassword.getUser());
            openIdConf.setPassword(getPassword(userAndPassword, xmlSource));
        }
        openIdConf.setRefreshToken(oauth2Config.getRefreshToken());
        // The token provider gets the configuration after all fields above are set.
        return new OAuth2TokenProvider(openIdConf);
    }

    /**
     * A task group that does not run on failover always gets RUN_DUTY, whatever its suspend flag
     * says.
     */
    public static FailoverPolicy fromTaskListEntryComplexType(final TaskListEntryComplexType taskListEntryComplexType) {
        final TaskGroup taskGroup = taskListEntryComplexType.getTaskGroup();
        if (!taskGroup.getRunOnFailOver()) return FailoverPolicy.RUN_DUTY;
        return taskGroup.getSuspendDutyInFailOver() ?
            FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER :
            FailoverPolicy.RUN_DUTY_AND_FAILOVER;
    }

    /**
     * The input is tried first as a "[name]" custom color, then as an HTML color name, then as
     * hex. For example, "FF0000" gives red. Color(int) ignores the top byte and uses full alpha.
     */
    public static Color createColorFromCastor(final String value, final ConfigFile configFile) throws Exception {
        // Only the text between the brackets is looked up, so "[river]" asks CustomColors for
        // "river".
        if (value.startsWith("[") && value.endsWith("]")) {
            try {
                return CustomColors.getCustomColor(value.substring(1, value.length() - 1));
            } catch (final Exception e) {
                // The lookup failure is attached as the cause of the config error.
                throw configFile.error(
                    String.format(" color %s not found. Configure in customColors XML (can be overwritten in colorScheme XML)", value),
                    e);
            }
        }

        final HtmlColor color = HtmlColor.get(value);
        // A null result from HtmlColor.get moves on to the hex parse.
        if (color != null) return color;
        try {
            // Integer.parseInt with radix 16 does not accept a leading "#", so such text fails
            // here unless HtmlColor.get already matched it.
            return new Color(Integer.parseInt(value, 16));
        } catch (final NumberFormatException ignore) {
            throw configFile.error("unknown color %s", value);
        }
    }

    /**
     * A side without a bound is left unset.
     */
    public static EnsembleMemberIndexRangeComplexType createEnsembleMemberIndexRangeComplexType(final IntRange range) {
        final EnsembleMemberIndexRangeComplexType type = new EnsembleMemberIndexRangeComplexType();
        // getMinInt and getMaxInt are read only when the range has that bound.
        if (range.hasMin()) type.setStart(range.getMinInt());
        if (range.hasMax()) type.setEnd(range.getMaxInt());
        return type;
    }

    ///////////////////////////////////// Schema loading / validation ////////////////////////////////////////////////////


    static {
        try {  // use the JDK's internal Xerces SAX parser when it is available
            // Class.forName only checks that the parser class can be loaded; if it cannot, the
            // exception is ignored and the JVM's default parser setting is kept.
            Class.forName("com.sun.org.apache.xerces.internal.parsers.SAXParser");
            // This sets the SAX parser property for the whole JVM, not only for Castor.
            System.setProperty("org.xml.sax.parser", "com.sun.org.apache.xerces.internal.parsers.SAXParser");
            // Castor's parser property is set to an empty text in the same step, only when the
            // internal parser was found.
            LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        } catch (final ClassNotFoundException ignore) {
        }
        // This static block runs when the class is initialised, so these Castor settings are in
        // place before any marshal or unmarshal call made through this class.
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
    }

    /**
     * Names that SCHEMA_FACTORY refuses as obsolete; indexOf compares whole names exactly.
     */
    private static final String[] OBSOLETE_SCHEMAS = {
            "correlationEventSetsDescriptors.xsd",
            "flagConversionsDescriptors.xsd",
            "idMapDescriptors.xsd",
            "travelTimesDescriptors.xsd",
            "unitConversionsDescriptors.xsd",
    };

    /**
     * Obsolete schemas fail immediately with a config error. Names starting with "pi_" are loaded
     * from /pi-schemas/ and all others from the classpath root.
     */
    public static final SchemaFactory SCHEMA_FACTORY = schemaFile -> {
        // longitudinalDisplay.xsd gets its own message that names the configuration to use in its
        // place.
        if (schemaFile.equals("longitudinalDisplay.xsd"))
            throw new RuntimeException("Config.Error: longitudinalDisplay.xsd is no longer supported, please use TimeSeriesDisplay configuration to view longitudinal profiles.");
        if (StringArrayUtils.indexOf(OBSOLETE_SCHEMAS, schemaFile) != -1)
            throw new RuntimeException("Config.Error: " + schemaFile + " is obsolete, please remove from configuration.");
        return schemaFile.startsWith("pi_") ?
                PI_CLASSPATH_SCHEMA_FACTORY.getSchema(schemaFile):
                FEWS_CLASSPATH_SCHEMA_FACTORY.getSchema(schemaFile);
    };

    /**
     * Shorthand for marshal with the root element as description and validation off.
     */
    public static void marshal(final Writer writer, final Object castorObject, final String rootElement, final String schemaLocation) throws IOException {
        marshal(writer, rootElement, castorObject, rootElement, schemaLocation);
    }

    /**
     * The reader's toString serves as the system id.
     */
    public static <T> T unmarshallSkipValidation(final Reader reader, final Class<T> clasz) throws MarshalException, ValidationException {
        return unmarshallSkipValidation(reader, reader.toString(), clasz);
    }

    /** castor-xml reads its configuration (castor.properties) itself when it is first used. */
    public static void initCastorConfig() {
    }

    /** Parses with the given parser (for example one that resolves variables), without validation. */
    public static <T> T unmarshallSkipValidation(final LineReader reader, final String systemId, final Class<T> clasz, final XMLReaderAdapter parser) throws Exception {
        // Unlike unmarshal for a file, no schema validation happens and exceptions pass through
        // unchanged.
        final Unmarshaller unmarshaller = new Unmarshaller(clasz);
        unmarshaller.setValidation(false);
        final UnmarshalHandler unmarshallHandler = unmarshaller.createHandler();
        parser.setDocumentHandler(unmarshallHandler);
        XmlUtils.parse(reader, systemId, parser);
        return (T) unmarshallHandler.getObject();
    }
}
