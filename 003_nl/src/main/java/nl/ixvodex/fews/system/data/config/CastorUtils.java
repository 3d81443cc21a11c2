/*
 * Converts between Castor XML binding objects and the program's own configuration objects, and
 * reads and writes configuration XML through Castor. The converters come in pairs:
 * create…FromCastor methods turn parsed XML into domain values (time steps, periods, spans, time
 * zones, properties, state selections, geo datums, colors and fonts), and get…CastorObject methods
 * build the XML objects back from those values. Date conversions share one Calendar per thread,
 * obtained through getCalendar, so a value read from it must be used before the next conversion on
 * the same thread. unmarshal checks raw file text against a schema from SCHEMA_FACTORY before
 * property tags are resolved, then unmarshals the resolved text with Castor's own validation
 * turned off. Most bad input is reported as ValidationException, and a few cases where the schema
 * should already have refused the input throw RuntimeException.
 */
package nl.ixvodex.fews.system.data.config;

import java.awt.Color;
import java.awt.Font;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.AttributeChoice;
import nl.ixvodex.fews.castor.BoolPropertyComplexType;
import nl.ixvodex.fews.castor.BooleanData;
import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequenceChoice;
import nl.ixvodex.fews.castor.ColdStateComplexType;
import nl.ixvodex.fews.castor.ColdStateComplexTypeChoice;
import nl.ixvodex.fews.castor.ColorSchemeComplexType;
import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.CustomColorKeyComplexType;
import nl.ixvodex.fews.castor.CustomColorKeysComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DateTimePropertyComplexType;
import nl.ixvodex.fews.castor.DayOfMonthWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.DoubleData;
import nl.ixvodex.fews.castor.DoublePropertyComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.FewsMasterConfigComplexType;
import nl.ixvodex.fews.castor.FloatPropertyComplexType;
import nl.ixvodex.fews.castor.FontComplexType;
import nl.ixvodex.fews.castor.GeoPointComplexType;
import nl.ixvodex.fews.castor.GeostationarySatelliteViewGeoDatumComplexType;
import nl.ixvodex.fews.castor.GridProjection;
import nl.ixvodex.fews.castor.IntData;
import nl.ixvodex.fews.castor.IntPropertyComplexType;
import nl.ixvodex.fews.castor.LambertAzimuthalEqualAreaGeoDatumComplexType;
import nl.ixvodex.fews.castor.LambertConformalConicGeoDatumComplexType;
import nl.ixvodex.fews.castor.LatLongComplexType;
import nl.ixvodex.fews.castor.LocaleComplexType;
import nl.ixvodex.fews.castor.MercatorGeoDatumComplexType;
import nl.ixvodex.fews.castor.ModuleDataSetFilesComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParameterDataComplexType;
import nl.ixvodex.fews.castor.ModuleParameterFilesComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.MonthDayWithAggregationPeriodComplexType;
import nl.ixvodex.fews.castor.MonthlyTimeStepComplexType;
import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexType;
import nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice;
import nl.ixvodex.fews.castor.PredefinedColorKeysComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexTypeChoice;
import nl.ixvodex.fews.castor.PropertiesComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.castor.RotatedCartesianComplexType;
import nl.ixvodex.fews.castor.SampleSpanComplexType;
import nl.ixvodex.fews.castor.SchedulingComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.StateSelectionComplexType;
import nl.ixvodex.fews.castor.StringPropertyComplexType;
import nl.ixvodex.fews.castor.SystemInformationComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeShiftComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.castor.TimesOfWeekDayComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.castor.WarmStateComplexType;
import nl.ixvodex.fews.castor.WeeklyTimeStepComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.YearlyTimeStepComplexType;
import nl.ixvodex.fews.castor.pi.FilterComplexType;
import nl.ixvodex.fews.castor.pi.FiltersComplexType;
import nl.ixvodex.fews.castor.pi.LocationComplexType;
import nl.ixvodex.fews.castor.pi.LocationsComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParameterComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesParametersComplexType;
import nl.ixvodex.fews.castor.pi.types.ParameterTypeEnum;
import nl.ixvodex.fews.castor.pi.types.VersionString;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.LineSeparatorEnumStringType;
import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.system.ColorScheme;
import nl.ixvodex.fews.system.data.config.system.CustomColors;
import nl.ixvodex.fews.system.data.config.system.DefaultCustomColor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SchemaFactory;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.LambertAzimuthalEqualAreaPoint;
import nl.ixvodex.util.geodatum.LambertConformalConicPoint;
import nl.ixvodex.util.geodatum.MercatorPoint;
import nl.ixvodex.util.geodatum.PolarStereographicPoint;
import nl.ixvodex.util.geodatum.TransverseMercatorPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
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
import nl.ixvodex.util.timeseries.TimesOfMonthTimeStep;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.exolab.castor.types.AnyNode;
import org.exolab.castor.types.Date;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public final class CastorUtils {

    /**
     * Receives configuration problems that are logged without being thrown, such as an unavailable
     * charset or a faulty attribute, so loading can carry on past them.
     */
    private static final Logger log = Logger.getLogger(CastorUtils.class);

    /**
     * Resolves schema names against the classpath root.
     */
    private static final ClasspathSchemaFactory FEWS_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/");
    /**
     * Resolves schema names against the /pi-schemas/ classpath folder.
     */
    private static final ClasspathSchemaFactory PI_CLASSPATH_SCHEMA_FACTORY = new ClasspathSchemaFactory(CastorUtils.class, "/pi-schemas/");


    /**
     * Routes each schema lookup by name prefix: a name that starts with "pi_" is looked up under
     * /pi-schemas/, and any other name under the classpath root. The prefix test is case
     * sensitive, so "PI_x.xsd" goes to the root factory.
     */
    public static final SchemaFactory SCHEMA_FACTORY = name -> {
        if (name.startsWith("pi_")) {
            return PI_CLASSPATH_SCHEMA_FACTORY.getSchema(name);
        } else {
            return FEWS_CLASSPATH_SCHEMA_FACTORY.getSchema(name);
        }
    };

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private CastorUtils() {
    }

    /**
     * Converts each castor parameter in array order through createPiParameterFromCastor, so the
     * result has exactly as many parameters as the XML, in the same order. An empty parameter
     * array yields a PiParameters with an empty array. Both arguments are checked before any
     * conversion starts.
     */
    public static PiParameters createPiParametersFromCastor(String ownerName, ModuleParametersComplexType parametersComplexType) {
        if (ownerName == null) throw new IllegalArgumentException("Argument 'ownerName' missing");
        if (parametersComplexType == null) throw new IllegalArgumentException("Argument 'ModuleParametersComplexType' missing");
        ModuleParameterComplexType[] parameters = parametersComplexType.getParam();
        PiParameter[] listPiParameter = new PiParameter[parameters.length];
        for (int i = 0, n = parameters.length; i < n; i++) {
            listPiParameter[i] = createPiParameterFromCastor(parameters[i]);
        }
        return new PiParameters(ownerName, listPiParameter);
    }

    /**
     * Inverse of createPiParametersFromCastor: the owner name becomes the element id, and each
     * parameter is converted in order by getModuleParameterCastorObject, which throws on a value
     * type it cannot write.
     */
    public static ModuleParametersComplexType getModuleParametersCastorObject(PiParameters piParameters) {
        if (piParameters == null) throw new IllegalArgumentException("Argument piParameters missing");

        ModuleParametersComplexType res = new ModuleParametersComplexType();
        res.setId(piParameters.getOwnerName());
        PiParameter[] parameters = piParameters.getPiParameter();
        for (PiParameter parameter : parameters) {
            res.addParam(getModuleParameterCastorObject(parameter));
        }
        return res;
    }

    /**
     * Selects the XML data branch from the runtime type of the value: Boolean, Double, Integer or
     * String. Any other type, and a null value, throws RuntimeException. For Double and Integer, a
     * bound that is absent or of another type falls back to the value itself; for example a Double
     * 2.5 with no bounds is written with minVal 2.5 and maxVal 2.5. Step size is written only when
     * present and of the same type, and allowAdjust only when non-null. String values carry no
     * bounds or adjust flag.
     */
    public static ModuleParameterComplexType getModuleParameterCastorObject(PiParameter piParameter) {
        if (piParameter == null) throw new IllegalArgumentException("Argument piParameter missing");

        ModuleParameterComplexType res = new ModuleParameterComplexType();
        res.setId(piParameter.getId());
        res.setName(piParameter.getName());
        ModuleParameterDataComplexType parameterDataComplexType = new ModuleParameterDataComplexType();
        Object value = piParameter.getValue();
        if (value instanceof Boolean) {
            BooleanData booleanData = new BooleanData();
            booleanData.setContent((Boolean) value);
            if (piParameter.getAllowAdjust() != null) booleanData.setAllowAdjust(piParameter.getAllowAdjust());
            parameterDataComplexType.setBooleanData(booleanData);
        } else if (value instanceof Double) {
            DoubleData doubleData = new DoubleData();
            doubleData.setContent((Double) value);
            if (piParameter.getAllowAdjust() != null) doubleData.setAllowAdjust(piParameter.getAllowAdjust());
            // A bound of a different numeric type, such as an Integer max on a Double value, is
            // treated exactly like a missing bound.
            if (piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Double) {
                doubleData.setMaxVal((Double) piParameter.getMaxValue());
            } else {
                doubleData.setMaxVal((Double) value);
            }
            if (piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Double) {
                doubleData.setMinVal((Double) piParameter.getMinValue());
            } else {
                doubleData.setMinVal((Double) value);
            }
            if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Double) {
                doubleData.setStepSize((Double) piParameter.getStepSize());
            }
            parameterDataComplexType.setDoubleData(doubleData);
        } else if (value instanceof Integer) {
            IntData intData = new IntData();
            intData.setContent((Integer) value);
            if (piParameter.getAllowAdjust() != null) intData.setAllowAdjust(piParameter.getAllowAdjust());
            if (piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Integer) {
                intData.setMaxVal((Integer) piParameter.getMaxValue());
            } else {
                intData.setMaxVal((Integer) value);
            }
            if (piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Integer) {
                intData.setMinVal((Integer) piParameter.getMinValue());
            } else {
                intData.setMinVal((Integer) value);
            }
            if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Integer) {
                intData.setStepSize((Integer) piParameter.getStepSize());
            }
            parameterDataComplexType.setIntData(intData);
        } else if (value instanceof String) {
            parameterDataComplexType.setStringData((String) value);
        } else {
            throw new RuntimeException();
        }
        res.setData(parameterDataComplexType);

        return res;
    }

    /**
     * Tests the data branches in the order boolean, double, int, string and uses the first one
     * present; when none is present the parameter gets a null value. For double and int data, each
     * optional field becomes null unless its has… flag is set, so "not configured" stays distinct
     * from a configured zero. The data element itself is read without a null check, so it must be
     * present.
     */
    public static PiParameter createPiParameterFromCastor(ModuleParameterComplexType castorParameter) {
        if (castorParameter == null) throw new IllegalArgumentException("Argument castorParameter missing");

        String id = castorParameter.getId();
        String key = castorParameter.getName();
        ModuleParameterDataComplexType parameterType = castorParameter.getData();
        if (parameterType.getBooleanData() != null) {
            return new PiParameter(id, key, parameterType.getBooleanData().getContent());
        } else if (parameterType.getDoubleData() != null) {
            DoubleData doubleData = parameterType.getDoubleData();
            // Boxed explicitly so the double branch reaches the PiParameter constructor that takes
            // Double bounds and step size.
            Double dValue = new Double(doubleData.getContent());

            Double dMinValue = null;
            if (doubleData.hasMinVal()) dMinValue = new Double(doubleData.getMinVal());

            Double dMaxValue = null;
            if (doubleData.hasMaxVal()) dMaxValue = new Double(doubleData.getMaxVal());

            Double dStepSize = null;
            if (doubleData.hasStepSize()) dStepSize = new Double(doubleData.getStepSize());

            Boolean aBoolean = null;
            if (doubleData.hasAllowAdjust()) aBoolean = doubleData.getAllowAdjust();

            return new PiParameter(id, key, dValue, dMinValue, dMaxValue, dStepSize, aBoolean);
        } else if (parameterType.getIntData() != null) {
            IntData intData = parameterType.getIntData();
            // Boxed as Integer so the int branch reaches the constructor with Integer bounds and
            // step size, keeping int parameters distinct from double ones.
            Integer iValue = new Integer(parameterType.getIntData().getContent());

            Integer iMinValue = null;
            if (intData.hasMinVal()) iMinValue = new Integer(intData.getMinVal());

            Integer iMaxValue = null;
            if (intData.hasMaxVal()) iMaxValue = new Integer(intData.getMaxVal());

            Integer iStepSize = null;
            if (intData.hasStepSize()) iStepSize = new Integer(intData.getStepSize());

            Boolean aBoolean = null;
            if (intData.hasAllowAdjust()) aBoolean = intData.getAllowAdjust();

            return new PiParameter(id, key, iValue, iMinValue, iMaxValue, iStepSize, aBoolean);
        } else if (parameterType.getStringData() != null) {
            return new PiParameter(id, key, parameterType.getStringData());
        } else {
            return new PiParameter(id, key, null);
        }
    }

    /**
     * One Calendar per thread, reused by the date/time conversions to avoid building a new
     * GregorianCalendar for each call; being thread-local, threads never share it, but any caller
     * holding it must finish with it before calling another conversion on the same thread.
     */
    private static final ThreadLocal<Calendar> CALENDARS_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Returns this thread's shared calendar with its time zone replaced by the one asked for. The
     * calendar is created on first use per thread; its initial date does not matter because every
     * caller either sets all date and time fields or sets the instant with setTimeInMillis.
     */
    private static Calendar getCalendar(TimeZone timeZone) {
        Calendar res = CALENDARS_THREAD_LOCAL.get();
        if (res == null) {
            res = new GregorianCalendar(0, 0, 0);
            CALENDARS_THREAD_LOCAL.set(res);
        }
        res.setTimeZone(timeZone);
        return res;
    }

    /**
     * Reads a time written as "HH:mm" or "HH:mm:ss" by fixed character positions and returns
     * milliseconds since midnight; separators are not checked. For example "07:30" gives 7*3600000
     * + 30*60000 = 27000000 and "23:59:59" gives 86399000. Seconds are read only when the text is
     * exactly 8 characters long; text shorter than 5 characters throws
     * StringIndexOutOfBoundsException. Hours are not limited to 23, so "24:00" gives 86400000; the
     * sum is built in long and then cast to int.
     */
    public static int parseTime(String shortTime) {
        int h = Integer.parseInt(shortTime.substring(0, 2));
        int m = Integer.parseInt(shortTime.substring(3, 5));
        int s;
        if (shortTime.length() == 8) {
            s = Integer.parseInt(shortTime.substring(6, 8));
        } else {
            s = 0;
        }
        return (int) (h * 3600000L + m * 60000L + s * 1000L);
    }

    /**
     * Builds the instant on this thread's shared calendar in the given zone, so the same date and
     * time give different millis per zone; for example 2020-01-01 00:00 is 1577836800000 in GMT
     * and 3600000 less in GMT+1. The date must be non-null; a null time means midnight.
     */
    public static long getDateTime(Date date, Time time, TimeZone timeZone) {
        Calendar calendar = getCalendar(timeZone);
        setFieldsCalendar(calendar, date, time);
        return calendar.getTimeInMillis();
    }

    /**
     * Substitutes a freshly built Castor Time when the element has no time, so a date-only element
     * still takes the setTimeFieldsCalendar path.
     */
    public static long getDateTime(DateTimeComplexType castor, TimeZone timeZone) {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");

        Time time = castor.getTime() == null ? new Time() : castor.getTime();
        return getDateTime(castor.getDate(), time, timeZone);
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE are used elsewhere in this class as open period ends, not
     * real instants, so they are refused rather than written as dates. The instant is split into
     * date and time fields in the given zone using this thread's shared calendar.
     */
    public static DateTimeComplexType createDateTime(long dateTime, TimeZone timeZone) {
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        if (dateTime == Long.MIN_VALUE) throw new IllegalArgumentException("dateTime == Long.MIN_VALUE");
        if (dateTime == Long.MAX_VALUE) throw new IllegalArgumentException("dateTime == Long.MAX_VALUE");

        Calendar calendar = getCalendar(timeZone);
        calendar.setTimeInMillis(dateTime);
        DateTimeComplexType res = new DateTimeComplexType();
        res.setDate(getCastorDate(calendar));
        res.setTime(getCastorTime(calendar));
        return res;
    }

    /**
     * Reads the calendar's current fields: the year is split into century and two-digit year, so
     * 2024 becomes century 20 and year 24, and Calendar's zero-based month is shifted to the
     * one-based month XML uses (January 0 becomes 1).
     */
    public static Date getCastorDate(Calendar calendar) {
        if (calendar == null) throw new IllegalArgumentException("calendar == null");

        Date res = new Date();
        int year = calendar.get(Calendar.YEAR);
        res.setCentury((short) (year / 100));
        res.setYear((short) (year % 100));
        res.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
        res.setDay((short) calendar.get(Calendar.DATE));
        return res;
    }

    /**
     * Copies the calendar's hour of day (0 to 23), minute, second and millisecond in the
     * calendar's own time zone.
     */
    public static Time getCastorTime(Calendar calendar) {
        if (calendar == null) throw new IllegalArgumentException("calendar == null");

        Time res = new Time();
        res.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
        res.setMinute((short) calendar.get(Calendar.MINUTE));
        res.setSecond((short) calendar.get(Calendar.SECOND));
        res.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
        return res;
    }

    /**
     * Sets all date fields and, for a null time, clears hour, minute, second and millisecond to
     * midnight, so no field keeps a value from an earlier use of a shared calendar.
     */
    public static void setFieldsCalendar(Calendar calendar, Date date, Time time) {
        setDateFieldsCalendar(calendar, date);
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
     * Inverse of getCastorDate: century 20 and year 24 give year 2024, and month 1 becomes
     * Calendar's 0. Only year, month and day of month are set; time fields are left as they were.
     */
    public static void setDateFieldsCalendar(Calendar calendar, Date date) {
        calendar.set(Calendar.YEAR, date.getCentury() * 100 + date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DATE, date.getDay());
    }

    /**
     * Copies the four time fields from the Castor Time; setFieldsCalendar relies on this setting
     * every time field so the shared calendar keeps nothing from an earlier call.
     */
    public static void setTimeFieldsCalendar(Calendar calendar, Time time) {
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, time.getSeconds());
        calendar.set(Calendar.MILLISECOND, time.getMilli());
    }

    /**
     * Uses the epoch millis of the start and end dates unchanged, so the period is independent of
     * any time zone.
     */
    public static Period createPeriodFromCastor(PeriodComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("PeriodComplexType cannot be null.");
        }
        long aStartTime = castor.getStartDate().getTime();
        long aEndTime = castor.getEndDate().getTime();
        return new Period(aStartTime, aEndTime);
    }

    /**
     * Converts the relative period and anchors it at time0, the reference instant its offsets are
     * counted from.
     */
    public static Period createPeriodFromCastor(long time0, RelativePeriodComplexType castor) throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("RelativePeriodComplexType cannot be null.");
        }
        RelativePeriod relativePeriod = createRelativePeriodFromCastor(castor);
        return relativePeriod.getPeriod(time0);
    }

    /**
     * An element without an id is an inline definition and goes to
     * createTimeStepFromCastorIgnoreId. An element with an id is only a reference to a time step
     * defined in TimeSteps, so setting unit, multiplier, divider, times, daysOfMonth or monthDays
     * together with it is refused. The time zone and label of a referencing element are not
     * checked here.
     */
    public static TimeStep createTimeStepFromCastor(TimeStepComplexType castor, TimeSteps timeSteps, TimeZone defaultTimeZone) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        if (castor.getId() == null) return createTimeStepFromCastorIgnoreId(castor, defaultTimeZone);

        // time step defined as a reference, no other attributes allowed
        if (castor.getUnit() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (castor.getMultiplier() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (castor.getDivider() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (castor.getTimes() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (castor.getDaysOfMonth() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        if (castor.getMonthDays() != null)
            throw new ValidationException("Other attribute besides id of time step not allowed when id attribute specified");
        // The lookup runs before the NONE check; when timeSteps is TimeSteps.NONE its result is
        // discarded and the missing-file message is reported instead of the undefined-id one.
        TimeStep res = timeSteps.get(castor.getId(), defaultTimeZone);

        if (timeSteps == TimeSteps.NONE)
            throw new ValidationException("RegionConfig/TimeSteps.xml is missing, referencing timeStep with id "
                    + castor.getId() + " not possible");
        if (res == null)
            throw new ValidationException("Referenced timeStep with id " + castor.getId()
                    + " not defined in " + timeSteps.getConfigFile());
        return res;
    }

    /**
     * A nonequidistant unit returns the IrregularTimeStep singleton before the time zone is parsed
     * or the other attributes are counted, so those are not checked for that unit. Otherwise
     * exactly one of unit, times, daysOfMonth and monthDays must be present, and it selects the
     * builder. The time zone falls back to defaultTimeZone and a blank label becomes null.
     */
    public static TimeStep createTimeStepFromCastorIgnoreId(TimeStepComplexType castor, TimeZone defaultTimeZone)
            throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (castor.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT)
            return IrregularTimeStep.INSTANCE;
        TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);
        String label = TextUtils.trimToNull(castor.getLabel());
        //time step defined
        int c = 0;
        // Counts how many of the four mutually exclusive forms are present; for example unit
        // together with times gives 2 and is refused below.
        if (castor.getUnit() != null) c++;
        if (castor.getTimes() != null) c++;
        if (castor.getDaysOfMonth() != null) c++;
        if (castor.getMonthDays() != null) c++;
        if (c == 0)
            throw new ValidationException("TimeStep without attributes, specify unit or times or daysOfMonth or monthDays");
        if (c > 1)
            throw new ValidationException("TimeStep with too many attributes, specify unit OR times OR daysOfMonth OR monthDays");
        if (castor.getTimes() != null) return createTimesOfDayTimeStep(castor.getTimes(), timeZone, label);
        if (castor.getDaysOfMonth() != null) return createDaysOfMonthTimeStep(castor.getDaysOfMonth(), timeZone, label);
        if (castor.getMonthDays() != null) {
            return createMonthDaysTimeStep(castor.getMonthDays(), timeZone, label);
        }
        return createSimpleEquidistantTimeStep(castor, timeZone, label);
    }

    /**
     * Two outcomes. A unit with a fixed length (getMillis not Long.MIN_VALUE) that is at most one
     * hour, or any fixed unit in a zone without daylight saving, becomes a
     * SimpleEquidistantTimeStep using the zone's raw offset. Everything else goes through a
     * calendar-based TimeSpan, which has no divider, so a divider other than 1 is refused there.
     * Divider must be positive and multiplier defaults to 1.
     */
    private static TimeStep createSimpleEquidistantTimeStep(TimeStepComplexType castor, TimeZone timeZone, String label) throws ValidationException {
        String unitText = castor.getUnit().toString();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null) {
            throw new ValidationException("Invalid property $ used for unit " + unitText);
        }
        int divider = parsePositiveInt(castor.getDivider(), 1, "divider");
        int multiplier = parseInt(castor.getMultiplier(), 1, "multiplier");
        if (timeUnit.getMillis() != Long.MIN_VALUE && (timeUnit.getMillis() <= 3600000L || !timeZone.useDaylightTime())) {
            // Multiplies before dividing, with integer division; for example hour with multiplier
            // 6 gives 21600000, and hour with divider 7 gives 3600000 / 7 = 514285, dropping the
            // remainder.
            long stepMillis = timeUnit.getMillis();
            stepMillis *= multiplier;
            stepMillis /= divider;
            return SimpleEquidistantTimeStep.getInstance(stepMillis, timeZone.getRawOffset(), label);
        }
        //use complex time step
        if (divider != 1)
            throw new ValidationException("Time step divider not supported for " + unitText + " and time zone " + timeZone);
        TimeSpan timeSpan = TimeSpan.getInstance(timeUnit, multiplier);
        return TimeStepUtils.createEquidistant(timeSpan, timeZone, label);
    }

    /**
     * Each space-separated token is read by fixed position as "--MM-DD"; for example "--03-15"
     * gives month 3 and day 15. The months and days arrays stay aligned by index, and a token
     * shorter than 7 characters throws StringIndexOutOfBoundsException.
     */
    private static TimeStep createMonthDaysTimeStep(String castorMonthDays, TimeZone timeZone, String label) {
        String[] monthDays = TextUtils.split(castorMonthDays, ' ');
        int[] months = new int[monthDays.length];
        int[] days = new int[monthDays.length];
        for (int i = 0; i < monthDays.length; i++) {
            String monthDay = monthDays[i];
            months[i] = Integer.parseInt(monthDay.substring(2, 4));
            days[i] = Integer.parseInt(monthDay.substring(5, 7));
        }
        return new DaysOfYearTimeStep(months, days, timeZone, label);
    }

    /**
     * Each space-separated token is parsed as a day number, so "01 15" gives [1, 15]; non-numeric
     * tokens throw NumberFormatException without being wrapped.
     */
    private static TimeStep createDaysOfMonthTimeStep(String castorDayOfMonths, TimeZone timeZone, String label) {
        String[] daysStrings = TextUtils.split(castorDayOfMonths, ' ');
        int[] daysOfMonth = new int[daysStrings.length];
        for (int i = 0; i < daysOfMonth.length; i++) daysOfMonth[i] = Integer.parseInt(daysStrings[i]);
        return new DaysOfMonthTimeStep(daysOfMonth, timeZone, label);
    }

    /**
     * Times are parsed by parseTime and kept within one day, so "24:00" becomes 0. In a zone that
     * uses daylight saving, every time must be a whole hour: "06:30" gives 23400000, and 23400000
     * % 3600000 = 1800000, which is refused. Both paths build the step through the same
     * TimeStepUtils.createTimesOfDay call.
     */
    private static TimeStep createTimesOfDayTimeStep(String castorTimes, TimeZone timeZone, String label) throws ValidationException {
        String[] shortTimes = TextUtils.split(castorTimes, ' ');
        int[] times = new int[shortTimes.length];
        for (int i = 0; i < times.length; i++) {
            // millis within one day
            times[i] = (int) (parseTime(shortTimes[i]) % 86400000L);
        }
        if (!timeZone.useDaylightTime())
            return TimeStepUtils.createTimesOfDay(times, timeZone, label);

        //non equidistant with daylight
        for (int i = 0; i < times.length; i++) {
            if (times[i] % 3600000L != 0)
                throw new ValidationException("Only specify whole hours for time step with daylight saving time " + shortTimes[i]);
        }
        return TimeStepUtils.createTimesOfDay(times, timeZone, label);
    }

    /**
     * Each day element supplies its value, start and end as text, parsed into three arrays aligned
     * by index, so days[i], startDays[i] and endDays[i] describe one entry. Non-numeric text
     * throws NumberFormatException without being wrapped, and the label is passed as written,
     * without trimming.
     */
    public static DaysOfMonthTimeStep createDayOfMonthTimeStepFromCastorIgnoreId(MonthlyTimeStepComplexType castor,
                                                                                 TimeZone defaultTimeZone)
            throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);

        DayOfMonthWithAggregationPeriodComplexType[] daysOfMonthComplexTypes = castor.getDay();
        int[] days = new int[daysOfMonthComplexTypes.length];
        int[] startDays = new int[daysOfMonthComplexTypes.length];
        int[] endDays = new int[daysOfMonthComplexTypes.length];

        for (int i = 0; i < daysOfMonthComplexTypes.length; i++) {
            DayOfMonthWithAggregationPeriodComplexType complexType = daysOfMonthComplexTypes[i];
            days[i] = Integer.parseInt(complexType.getValue());
            startDays[i] = Integer.parseInt(complexType.getStart());
            endDays[i] = Integer.parseInt(complexType.getEnd());
        }
        return DaysOfMonthTimeStep.getInstance(days, startDays, endDays, timeZone, castor.getLabel());
    }

    /**
     * Days are numbered from Sunday 0 to Saturday 6, and every time is turned into milliseconds
     * since the start of the week in the order Sunday to Saturday and, within a day, the order
     * written. Days with no element add nothing.
     */
    public static TimeStep createWeeklyTimeStepIgnoreId(WeeklyTimeStepComplexType castor, TimeZone defaultTimeZone)
            throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);

        IntArrayList times = new IntArrayList();
        int day = 0;
        parseTimes(day++, castor.getSunday(), times);
        parseTimes(day++, castor.getMonday(), times);
        parseTimes(day++, castor.getTuesday(), times);
        parseTimes(day++, castor.getWednesday(), times);
        parseTimes(day++, castor.getThursday(), times);
        parseTimes(day++, castor.getFriday(), times);
        parseTimes(day, castor.getSaturday(), times);
        return TimeStepUtils.createTimesOfWeek(times.toArray(), timeZone, castor.getLabel());
    }

    /**
     * Adds one entry per time, computed as day * 86400000 plus the time of day; for example Monday
     * (1) at "06:00" gives 86400000 + 21600000 = 108000000. Saturday (6) at "24:00" gives
     * 518400000 + 86400000 = 604800000, one full week, which becomes 0, Sunday midnight. A missing
     * day element adds nothing.
     */
    private static void parseTimes(int day, TimesOfWeekDayComplexType castor, IntArrayList list) {
        if (castor == null) return;
        String[] shortTimes = TextUtils.split(castor.getTimes(), ' ');
        for (String shortTime : shortTimes) {
            int time = (int) (day * 86400000L + parseTime(shortTime));
            // wrap around to the start of the week
            if (time >= 604800000L)
                time -= 604800000L;
            list.add(time);
        }
    }

    /**
     * Each monthDay entry gives a value, start and end as GMonthDay, stored in six arrays aligned
     * by index. Start and end are read without null checks, so every entry must have both.
     */
    public static DaysOfYearTimeStep createYearlyTimeStepFromCastorIgnoreId(YearlyTimeStepComplexType castor, TimeZone defaultTimeZone)
            throws ValidationException {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone);

        MonthDayWithAggregationPeriodComplexType[] monthDayComplexTypes = castor.getMonthDay();
        String label = castor.getLabel();
        int[] months = new int[monthDayComplexTypes.length];
        int[] days = new int[monthDayComplexTypes.length];
        int[] startMonths = new int[monthDayComplexTypes.length];
        int[] startDays = new int[monthDayComplexTypes.length];
        int[] endMonths = new int[monthDayComplexTypes.length];
        int[] endDays = new int[monthDayComplexTypes.length];
        for (int i = 0; i < monthDayComplexTypes.length; i++) {
            GMonthDay valueMonthDay = monthDayComplexTypes[i].getValue();
            months[i] = valueMonthDay.getMonth();
            days[i] = valueMonthDay.getDay();
            GMonthDay startMonthDay = monthDayComplexTypes[i].getStart();
            startMonths[i] = startMonthDay.getMonth();
            startDays[i] = startMonthDay.getDay();
            GMonthDay endMonthDay = monthDayComplexTypes[i].getEnd();
            endMonths[i] = endMonthDay.getMonth();
            endDays[i] = endMonthDay.getDay();
        }
        return new DaysOfYearTimeStep(months, days, startMonths, startDays, endMonths, endDays, timeZone, label);
    }

    /**
     * Reverse of the create methods, chosen by the runtime type of the step: the irregular
     * singleton is tested by identity first, then each known class in turn.
     * RelativeEquidistantTimeStep cannot be written and throws. Any other step is written as a
     * reference holding only its id.
     */
    public static TimeStepComplexType getTimeStepCastorObject(TimeStep timeStep) {
        if (timeStep == IrregularTimeStep.INSTANCE) return getIrregularTimeStepComplexType();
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
        if (timeStep instanceof TimesOfDayDaylightSavingTimeStep)
            return getTimesOfDayCastorObject((TimesOfDayDaylightSavingTimeStep) timeStep);
        if (timeStep instanceof RelativeEquidistantTimeStep)
            throw new UnsupportedOperationException("create castor object for " + timeStep.getClass().getName() + " not implemented");
        TimeStepComplexType res = new TimeStepComplexType();
        res.setId(timeStep.getId());
        return res;
    }

    /**
     * Writes the nonequidistant unit, which createTimeStepFromCastorIgnoreId reads back as
     * IrregularTimeStep.INSTANCE.
     */
    private static TimeStepComplexType getIrregularTimeStepComplexType() {
        TimeStepComplexType res = new TimeStepComplexType();
        res.setUnit(TimeStepUnitEnumStringType.NONEQUIDISTANT);
        return res;
    }

    /**
     * Writes the times as space-separated "HH:mm" tokens through appendTime, so seconds and
     * milliseconds are dropped. The time zone is written as an offset string only when the offset
     * is non-zero, and a missing zone reads back as the default zone.
     */
    private static TimeStepComplexType getTimesOfDayCastorObject(TimesOfDayTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        StringBuilder builder = new StringBuilder(16);
        final int n = timeStep.getTimesOfDayCount();
        for (int i = 0; i < n; i++) {
            if (i > 0) builder.append(' ');
            appendTime(builder, timeStep.getTimeOfDay(i));
        }
        res.setTimes(builder.toString());
        if (timeStep.getTimeZoneOffset() == 0)
            return res;
        res.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffset()));
        return res;
    }

    /**
     * A daylight-saving zone has no single offset, so its zone id is written instead, and
     * createTimeZoneFromCastor parses it back. The assert runs only when assertions are enabled.
     */
    private static TimeStepComplexType getTimesOfDayCastorObject(TimesOfDayDaylightSavingTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        res.setTimes(getTimesOfDayString(timeStep));
        assert timeStep.getTimeZone().useDaylightTime();
        res.setTimeZone(timeStep.getTimeZone().getID());
        return res;
    }

    /**
     * Builds the same space-separated "HH:mm" list as the plain times-of-day writer.
     */
    private static String getTimesOfDayString(TimesOfDayDaylightSavingTimeStep timeStep) {
        StringBuilder res = new StringBuilder(16);
        final int n = timeStep.getTimesOfDayCount();
        for (int i = 0; i < n; i++) {
            if (i > 0) res.append(' ');
            appendTime(res, timeStep.getTimeOfDay(i));
        }
        return res.toString();
    }

    /**
     * Truncates to whole minutes and pads hours and minutes to two digits; for example 27000000 ms
     * is 450 minutes, written "07:30", and 86399000 is 1439 minutes, written "23:59". Hours are
     * not wrapped, so 86400000 is written "24:00".
     */
    private static void appendTime(StringBuilder builder, int time) {
        int minutesFromMidnight = time / 60000;
        int hour = minutesFromMidnight / 60;
        builder.append(TextUtils.padLeft(Integer.toString(hour), 2, '0'));
        builder.append(':');
        int minute = minutesFromMidnight % 60;
        builder.append(TextUtils.padLeft(Integer.toString(minute), 2, '0'));
    }

    /**
     * Writes each day as "--MM-DD", the form createMonthDaysTimeStep reads; month 3 and day 15
     * give "--03-15". Only a fixed offset can be written here, so a daylight-saving zone throws;
     * the string built before that check is then discarded with the object. A zero offset is left
     * out.
     */
    private static TimeStepComplexType getDaysOfYearsCastorObject(DaysOfYearTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        StringBuilder builder = new StringBuilder(16);
        final int n = timeStep.getDaysOfYearSize();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append("--");
            int month = timeStep.getMonth(i);
            builder.append(TextUtils.padLeft(Integer.toString(month), 2, '0'));
            builder.append('-');
            int day = timeStep.getDay(i);
            builder.append(TextUtils.padLeft(Integer.toString(day), 2, '0'));
        }
        res.setMonthDays(builder.toString());
        if (timeStep.getTimeZone().useDaylightTime()) {
            throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
        }
        if (timeStep.getTimeZoneOffset() != 0) {
            res.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffset()));
        }
        return res;
    }

    /**
     * Writes the days zero-padded to two digits, so [1, 15] becomes "01 15". As with days of year,
     * a daylight-saving zone throws and a zero offset is left out.
     */
    private static TimeStepComplexType getDaysOfMonthCastorObject(DaysOfMonthTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        StringBuilder builder = new StringBuilder(16);
        final int n = timeStep.getDaysOfMonthCount();
        for (int i = 0; i < n; i++) {
            if (i > 0) builder.append(' ');
            int dayOfMonth = timeStep.getDayOfMonth(i);
            builder.append(TextUtils.padLeft(Integer.toString(dayOfMonth), 2, '0'));
        }
        res.setDaysOfMonth(builder.toString());
        if (timeStep.getTimeZone().useDaylightTime())
            throw new IllegalStateException("timeStep.getTimeZone().useDaylightTime()");
        if (timeStep.getTimeZoneOffset() != 0)
            res.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffset()));
        return res;
    }

    /**
     * The unit constant is found by the TimeUnit name through valueOf, which throws
     * IllegalArgumentException when no constant has that name. Multiplier 1 is left out because
     * the reader defaults it to 1, and a GMT zone is left out because GMT is the usual default.
     */
    private static TimeStepComplexType getComplexEquidistantCastorObject(ComplexEquidistantTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        TimeSpan length = timeStep.getSpan();
        res.setUnit(TimeStepUnitEnumStringType.valueOf(length.getTimeUnit().getName()));
        if (length.getMultiplier() != 1) res.setMultiplier(Integer.toString(length.getMultiplier()));
        TimeZone timeZone = timeStep.getTimeZone();
        if (TimeZoneUtils.isGmt(timeZone)) return res;
        res.setTimeZone(timeZone.getID());
        return res;
    }

    /**
     * Expresses the step as a whole number of the unit returned by TimeUnit.getLargestUnit with
     * HOUR as limit, using integer division; if that unit is HOUR, a 21600000 ms step is written
     * as multiplier 6. Multiplier 1 and a zero offset are left out.
     */
    private static TimeStepComplexType getSimpleEquidistantTimeStepCastorObject(SimpleEquidistantTimeStep timeStep) {
        TimeStepComplexType res = new TimeStepComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
        res.setUnit(TimeStepUnitEnumStringType.valueOf(largestUnit.getName()));
        int multiplier = (int) (timeStep.getStepMillis() / largestUnit.getMillis());
        if (multiplier != 1) res.setMultiplier(Integer.toString(multiplier));
        if (timeStep.getTimeZoneOffsetMillis() != 0)
            res.setTimeZone(TimeZoneUtils.getTimeZoneString(timeStep.getTimeZoneOffsetMillis()));
        return res;
    }

    /**
     * The time zone defaults to GMT when not configured, and the season always gets the id
     * "season" together with the configured label.
     */
    public static Season createSeasonFromCastor(SeasonComplexType castor) throws ValidationException {
        GMonthDay startMonthDay = castor.getStartMonthDay();
        GMonthDay endMonthDay = castor.getEndMonthDay();
        TimeZone timeZone = createTimeZoneFromCastor(castor.getTimeZone(), TimeZoneUtils.GMT);
        String id = "season";
        return Season.getInstance(id, timeZone,
                startMonthDay.getMonth(), startMonthDay.getDay(),
                endMonthDay.getMonth(), endMonthDay.getDay(), castor.getLabel());
    }

    /**
     * Uses the caller's time zone and the same fixed id "season", with no label.
     */
    public static Season createSeasonFromCastor(SeasonConditionComplexType castor, TimeZone timeZone) {
        GMonthDay startMonthDay = castor.getStartMonthDay();
        GMonthDay endMonthDay = castor.getEndMonthDay();
        String id = "season";
        return Season.getInstance(id, timeZone, startMonthDay.getMonth(), startMonthDay.getDay(),
                endMonthDay.getMonth(), endMonthDay.getDay());
    }

    /**
     * StateSelection.NONE has no XML form and gives null, so the element is left out. Cold and
     * warm selections each fill their own branch, and any other subtype throws.
     */
    public static StateSelectionComplexType getStateSelectionCastorObject(StateSelection stateSelection) {
        if (stateSelection == null) throw new IllegalArgumentException("stateSelection == null");

        if (stateSelection == StateSelection.NONE) return null;
        StateSelectionComplexType res = new StateSelectionComplexType();
        if (stateSelection instanceof ColdStateSelection) {
            res.setColdState(getCastorColdStateSelectionCastorObject((ColdStateSelection) stateSelection));
        } else if (stateSelection instanceof WarmStateSelection) {
            res.setWarmState(getWarmStateSelectionCastorObject((WarmStateSelection) stateSelection));
        } else
            throw new IllegalArgumentException("Unknown state selection type: " + stateSelection);
        return res;
    }

    /**
     * Only the search period is written; expiry time, cold state time and the insert flag are left
     * out, so createWarmStateSelectionFromCastor gives them its defaults when the XML is read
     * back.
     */
    private static WarmStateComplexType getWarmStateSelectionCastorObject(WarmStateSelection warmSelection) {
        WarmStateComplexType res = new WarmStateComplexType();
        res.setStateSearchPeriod(getRelativePeriodCastorObject(warmSelection.getStateSearchPeriod()));
        return res;
    }

    /**
     * A relative cold state time is held as a negative offset and written as a positive span; for
     * example -864000000 is written as a 10-day span if the unit chosen is DAY. An absolute time
     * is written as a GMT date and time. Only the first cold state time (index 0) is written, and
     * the group id only when set.
     */
    private static ColdStateComplexType getCastorColdStateSelectionCastorObject(ColdStateSelection coldSelection) {
        ColdStateComplexType res = new ColdStateComplexType();
        if (coldSelection.getColdStateGroupId() != null) res.setGroupId(coldSelection.getColdStateGroupId());
        ColdStateComplexTypeChoice choice = new ColdStateComplexTypeChoice();
        if (coldSelection.isTimeRelative()) {
            choice.setStartDate(getTimeSpanCastorObject(-coldSelection.getColdStateTime(0)));
        } else {
            choice.setFixedStartTime(createDateTime(coldSelection.getColdStateTime(0), TimeZoneUtils.GMT));
        }
        res.setColdStateComplexTypeChoice(choice);
        return res;
    }

    /**
     * A missing start becomes Long.MIN_VALUE and a missing end Long.MAX_VALUE, giving a period
     * open on that side. Given values are whole units: unit day with start -2 and end 1 gives
     * -172800000 and 86400000. A period whose end comes before its start is refused.
     */
    public static RelativePeriod createRelativePeriodFromCastor(RelativePeriodComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit());
        if (timeUnit == null) {
            // The element is marshalled back to text only to quote it in the error message; if
            // that marshalling fails, its exception is reported instead.
            CharArrayWriter writer = new CharArrayWriter();
            try {
                castor.marshal(writer);
            } catch (MarshalException e) {
                throw new ValidationException(e.getMessage(), e);
            } finally {
                writer.close();
            }
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }
        long start;
        if (castor.getStart() != null) {
            // The int from parseInt is multiplied by the long unit length, so the product is
            // computed in long.
            start = parseInt(castor.getStart(), 1, "start") * timeUnit.getMillis();

        } else
            start = Long.MIN_VALUE;
        long end;
        if (castor.getEnd() != null) {
            end = parseInt(castor.getEnd(), 1, "end") * timeUnit.getMillis();
        } else
            end = Long.MAX_VALUE;
        if (end < start) {
            CharArrayWriter writer = new CharArrayWriter();
            try {
                castor.marshal(writer);
            } catch (MarshalException e) {
                throw new ValidationException(e.getMessage(), e);
            } finally {
                writer.close();
            }
            throw new ValidationException("Start time < end time in xml for relative period:" + writer);
        }
        return new RelativePeriod(start, end);
    }

    /**
     * Returns value times the unit length; unit hour with value -3 gives -10800000. A missing
     * value counts as 1, and an unknown unit is reported together with the element's own XML text.
     */
    public static long getRelativeTimeFromCastor(RelativeTimeComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit());
        if (timeUnit == null) {
            CharArrayWriter writer = new CharArrayWriter();
            try {
                castor.marshal(writer);
            } catch (MarshalException e) {
                throw new ValidationException(e.getMessage(), e);
            } finally {
                writer.close();
            }
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }
        return parseInt(castor.getValue(), 1, "value") * timeUnit.getMillis();
    }

    /**
     * Chooses the unit through TimeUnit.getLargestUnit with HOUR as limit and never writes
     * milliseconds; a MILLI result is raised to SECOND, so sub-second parts are truncated by the
     * integer division. The value is cast to int.
     */
    public static RelativeTimeComplexType getRelativeTimeCastorObject(long relativeTime) {
        RelativeTimeComplexType res = new RelativeTimeComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(relativeTime, TimeUnit.HOUR);
        if (largestUnit == TimeUnit.MILLI) largestUnit = TimeUnit.SECOND;
        res.setUnit(largestUnit.getName());
        res.setValue(Integer.toString((int) (relativeTime / largestUnit.getMillis())));
        return res;
    }

    /**
     * Same conversion as the RelativePeriodComplexType overload, except that end is required here,
     * so the period is never open at its end; a missing start still becomes Long.MIN_VALUE.
     */
    public static RelativePeriod createRelativePeriodFromCastor(TimeSeriesSetRelativePeriodComplexType castor) throws ValidationException {
        TimeUnit timeUnit = TimeUnit.get(castor.getUnit().toString());
        if (timeUnit == null) {
            CharArrayWriter writer = new CharArrayWriter();
            try {
                castor.marshal(writer);
            } catch (MarshalException e) {
                throw new ValidationException(e.getMessage(), e);
            } finally {
                writer.close();
            }
            throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist:" + writer);
        }
        long start;
        if (castor.getStart() != null) {
            start = parseInt(castor.getStart(), 0, "start") * timeUnit.getMillis();

        } else
            start = Long.MIN_VALUE;
        // Relies on the schema to require end; without assertions a missing end falls through to
        // parseInt's default of 0.
        assert castor.getEnd() != null;
        long end = parseInt(castor.getEnd(), 0, "end") * timeUnit.getMillis();
        if (end < start) {
            CharArrayWriter writer = new CharArrayWriter();
            try {
                castor.marshal(writer);
            } catch (MarshalException e) {
                throw new ValidationException(e.getMessage(), e);
            } finally {
                writer.close();
            }
            throw new ValidationException("Start time < end time in xml for relative period:" + writer);
        }
        return new RelativePeriod(start, end);
    }

    /**
     * ANY_TIME and NEVER have no XML form and are refused. Start and end share one unit, chosen so
     * both are whole multiples, and each is divided and cast to int.
     */
    public static RelativePeriodComplexType getRelativePeriodCastorObject(RelativePeriod relativePeriod) {
        if (relativePeriod == null) throw new IllegalArgumentException("relativePeriod == null");
        if (relativePeriod == RelativePeriod.ANY_TIME)
            throw new IllegalArgumentException("relativePeriod == RelativePeriod.ANY_TIME");
        if (relativePeriod == RelativePeriod.NEVER)
            throw new IllegalArgumentException("relativePeriod == RelativePeriod.NEVER");
        RelativePeriodComplexType res = new RelativePeriodComplexType();
        TimeUnit largestUnit =
                TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(), relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
        res.setUnit(largestUnit.getName());
        res.setStart(Integer.toString((int) (relativePeriod.getRelativeStartTime() / largestUnit.getMillis())));
        res.setEnd(Integer.toString((int) (relativePeriod.getRelativeEndTime() / largestUnit.getMillis())));
        return res;
    }

    /**
     * Returns null for a set whose view period is NEVER, so no element is written. The start and
     * end overrulable flags are written as the strings "true" and "false".
     */
    public static TimeSeriesSetRelativePeriodComplexType getTimeSeriesSetRelativePeriodCastorObject(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null) throw new IllegalArgumentException("timeSeriesSet == null");

        RelativePeriod relativePeriod = timeSeriesSet.getRelativeViewPeriod();
        if (relativePeriod == RelativePeriod.NEVER) return null;
        TimeSeriesSetRelativePeriodComplexType castor =
                new TimeSeriesSetRelativePeriodComplexType();
        TimeUnit largestUnit =
                TimeUnit.getLargestUnit(relativePeriod.getRelativeStartTime(), relativePeriod.getRelativeEndTime(), TimeUnit.HOUR);
        castor.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()));
        castor.setStart(Integer.toString((int) (relativePeriod.getRelativeStartTime() / largestUnit.getMillis())));
        castor.setEnd(Integer.toString((int) (relativePeriod.getRelativeEndTime() / largestUnit.getMillis())));

        boolean startOverrulable = timeSeriesSet.isStartOverrulable();
        boolean endOverrulable = timeSeriesSet.isEndOverrulable();

        castor.setStartOverrulable(Boolean.toString(startOverrulable));
        castor.setEndOverrulable(Boolean.toString(endOverrulable));

        return castor;
    }

    /**
     * Divides before multiplying, unlike the simple equidistant step; hour with divider 4 and
     * multiplier 3 gives 3600000 / 4 = 900000, times 3 = 2700000. Divider and multiplier default
     * to 1 and may be negative.
     */
    public static long createTimeShiftFromCastor(TimeShiftComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit().toString();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null)
            throw new ValidationException("None existing time unit specified;" + unitText);
        long res = timeUnit.getMillis();
        res /= parseInt(castor.getDivider(), 1, "divider");
        res *= parseInt(castor.getMultiplier(), 1, "multiplier");
        return res;
    }

    /**
     * The divider must be positive and defaults to 1; hour with divider 4 gives 900000. The schema
     * is expected to allow only known units, so an unknown unit is a RuntimeException, not a
     * ValidationException.
     */
    public static long createTimeSpanFromCastor(TimeSpanComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null)
            throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unitText);
        long res = timeUnit.getMillis();
        res /= parsePositiveInt(castor.getDivider(), 1, "divider");
        res *= parseInt(castor.getMultiplier(), 1, "multiplier");
        return res;
    }

    /**
     * Same result as getRelativeTimeFromCastor, but an unknown unit is treated as broken schema
     * validation and throws RuntimeException.
     */
    public static long createRelativeTimeFromCastor(RelativeTimeComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null)
            throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unitText);
        long res = timeUnit.getMillis();
        res *= parseInt(castor.getValue(), 1, "value");
        return res;
    }

    /**
     * Uses TimeUnit.getMaximumMillis instead of getMillis as the unit length, then applies divider
     * and multiplier like createTimeSpanFromCastor. createWarmStateSelectionFromCastor uses it for
     * the transient state expiry time.
     */
    public static long getMaximumMillisCastorCalendarTimeSpan(CalendarTimeSpanComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null)
            throw new RuntimeException("xsd validation broken, None existing time unit specified;" + unitText);
        long res = timeUnit.getMaximumMillis();
        res /= parsePositiveInt(castor.getDivider(), 1, "divider");
        res *= parseInt(castor.getMultiplier(), 1, "multiplier");
        return res;
    }

    /**
     * Returns the configured amount unchanged, with no unit conversion.
     */
    public static long createSampleSpanFromCastor(SampleSpanComplexType castor) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        return castor.getAmount();
    }

    /**
     * Keeps unit and multiplier as a calendar TimeSpan instead of collapsing them to millis; a
     * divider cannot be represented and throws UnsupportedOperationException.
     */
    public static TimeSpan createTimeSpanObjectFromCastor(TimeSpanComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (castor.getDivider() != null)
            throw new UnsupportedOperationException("divider not implemented for complex time span");
        return TimeSpan.getInstance(timeUnit, parseInt(castor.getMultiplier(), 1, "multiplier"));
    }

    /**
     * Same as the TimeSpanComplexType overload, for the calendar time span element.
     */
    public static TimeSpan createTimeSpanObjectFromCastor(CalendarTimeSpanComplexType castor) throws ValidationException {
        if (castor == null) throw new IllegalArgumentException("castor == null");

        String unitText = castor.getUnit();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (castor.getDivider() != null)
            throw new UnsupportedOperationException("divider not implemented for complex time span");
        return TimeSpan.getInstance(timeUnit, parseInt(castor.getMultiplier(), 1, "multiplier"));
    }

    /**
     * Converts each span in array order, so the result lines up by index with the input.
     */
    public static long[] createTimeSpansFromCastor(TimeSpanComplexType[] castor) throws ValidationException {
        long[] res = new long[castor.length];
        for (int i = 0; i < castor.length; i++) {
            res[i] = createTimeSpanFromCastor(castor[i]);
        }
        return res;
    }

    /**
     * Negative spans are refused. The unit comes from TimeUnit.getLargestUnit with HOUR as limit,
     * and milliseconds are never written: a MILLI result is raised to SECOND, so a 1500 ms span
     * would be written as 1 second. The multiplier is cast to int.
     */
    public static TimeSpanComplexType getTimeSpanCastorObject(long millis) {
        if (millis < 0)
            throw new IllegalArgumentException("time span can not be less than zero");
        TimeSpanComplexType res = new TimeSpanComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
        if (largestUnit == TimeUnit.MILLI)
            largestUnit = TimeUnit.SECOND;
        res.setUnit(largestUnit.getName());
        res.setMultiplier(Integer.toString((int) (millis / largestUnit.getMillis())));
        return res;
    }

    /**
     * Same rules as getTimeSpanCastorObject, for the calendar time span element.
     */
    public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(long millis) {
        if (millis < 0)
            throw new IllegalArgumentException("time span can not be less than zero");
        CalendarTimeSpanComplexType res = new CalendarTimeSpanComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
        if (largestUnit == TimeUnit.MILLI)
            largestUnit = TimeUnit.SECOND;
        res.setUnit(largestUnit.getName());
        res.setMultiplier(Integer.toString((int) (millis / largestUnit.getMillis())));
        return res;
    }

    /**
     * Copies unit and multiplier directly, so calendar units keep their meaning with no conversion
     * to millis; TimeSpan.NONE cannot be written.
     */
    public static CalendarTimeSpanComplexType getCalendarTimeSpanCastorObject(TimeSpan timeSpan) {
        if (timeSpan == null) throw new IllegalArgumentException("timeSpan == null");
        if (timeSpan == TimeSpan.NONE) throw new IllegalArgumentException("timeSpan == TimeSpan.NONE");
        CalendarTimeSpanComplexType res = new CalendarTimeSpanComplexType();
        res.setUnit(timeSpan.getTimeUnit().getName());
        res.setMultiplier(Integer.toString(timeSpan.getMultiplier()));
        return res;
    }


    /**
     * The unit is chosen from the absolute value while the sign stays in the multiplier, so
     * -7200000 with unit HOUR is written as multiplier -2. A null unit result is written as 0
     * seconds.
     */
    public static TimeShiftComplexType getTimeShiftCastorObject(long millis) {
        TimeShiftComplexType res = new TimeShiftComplexType();
        TimeUnit largestUnit = TimeUnit.getLargestUnit(Math.abs(millis), TimeUnit.HOUR);
        if (largestUnit == null) {
            res.setUnit(TimeUnitEnumStringType.SECOND);
            res.setMultiplier("0");
        } else {
            res.setUnit(TimeUnitEnumStringType.valueOf(largestUnit.getName()));
            res.setMultiplier(Integer.toString((int) (millis / largestUnit.getMillis())));
        }
        return res;
    }

    /**
     * A missing element means GMT; otherwise the zone name takes precedence over the offset.
     */
    public static TimeZone createTimeZoneFromCastor(TimeZoneComplexType castorTimeZone) throws ValidationException {
        if (castorTimeZone == null) return TimeZoneUtils.GMT;
        return createTimeZoneFromCastor(castorTimeZone.getTimeZoneName(), castorTimeZone.getTimeZoneOffset());
    }

    /**
     * A missing string gives the caller's default zone; a parse error becomes a
     * ValidationException.
     */
    public static TimeZone createTimeZoneFromCastor(String timeZone, TimeZone defaultTimeZone) throws ValidationException {
        if (timeZone == null) return defaultTimeZone;
        try {
            return TimeZoneUtils.parseTimeZone(timeZone);
        } catch (ParseException e) {
            throw new ValidationException(e.getMessage(), e);
        }
    }

    /**
     * The name wins when both are given. An offset alone is prefixed with "GMT", so "+01:00" is
     * parsed as "GMT+01:00", and with neither the result is GMT.
     */
    public static TimeZone createTimeZoneFromCastor(String timeZoneName, String timeZoneOffSet) throws ValidationException {
        if (timeZoneName != null) return createTimeZoneFromCastor(timeZoneName, TimeZoneUtils.GMT);
        if (timeZoneOffSet == null) return TimeZoneUtils.GMT;
        return createTimeZoneFromCastor("GMT" + timeZoneOffSet, TimeZoneUtils.GMT);
    }

    /**
     * Returns null when the element or its choice is missing. A plain password is returned as
     * written; otherwise the encrypted form is decrypted, and any decryption failure becomes a
     * ValidationException.
     */
    public static String getPassword(UserAndPassword userAndPassword) throws ValidationException {
        if (userAndPassword == null) return null;
        UserAndPasswordChoice choice = userAndPassword.getUserAndPasswordChoice();
        if (choice == null) return null;
        if (choice.getPassword() != null) return choice.getPassword();
        try {
            return EncryptionUtils.decrypt(choice.getEncryptedPassword(), "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (Exception e) {
            throw new ValidationException("Config.Error: Failed to decrypt password " + choice.getEncryptedPassword() + '\n' +
                    "Encrypt the password with any OC/SA debug clipboard menu");
        }
    }

    /**
     * Tries three forms in order. A name in square brackets, such as "[x]", is looked up in
     * CustomColors without the brackets, and a failed lookup is reported without trying the other
     * forms. Next comes an HTML color name through HtmlColor.get. Last, the text is parsed as a
     * hexadecimal RGB value, so "FF0000" gives red. The text must be non-null.
     */
    public static Color createColorFromCastor(String castorColor) throws ValidationException {
        if (castorColor.startsWith("[") && castorColor.endsWith("]"))
            try {
                return CustomColors.getCustomColor(castorColor.substring(1, castorColor.length() - 1));
            } catch (Exception e) {
                throw new ValidationException(" color " + castorColor + " not found. Configure in customColors XML (can be overwritten in colorScheme XML)", e);
            }

        HtmlColor res = HtmlColor.get(castorColor);
        if (res != null) {
            return res;
        }

        try {
            int rgb = Integer.parseInt(castorColor, 16);
            // Color(int) takes the low 24 bits as RGB and sets alpha to 255, so any higher digits
            // are ignored.
            return new Color(rgb);
        } catch (NumberFormatException e) {
            throw new ValidationException("unknown color " + castorColor, e);
        }
    }

    /**
     * A missing charset means ISO-8859-1. A name the running JRE does not support is logged with
     * the config file and also falls back to ISO-8859-1, so reading carries on.
     */
    public static Charset getCharSet(ConfigFile configFile, CharsetEnumStringType charSet) {
        Charset charset;
        if (charSet == null) {
            charset = Charset.forName("ISO-8859-1");
        } else {
            try {
                charset = Charset.forName(charSet.toString());
            } catch (Exception e) {
                log.error("Charset missing in used jre " + charSet + '\n' + configFile);
                charset = Charset.forName("ISO-8859-1");
            }
        }
        return charset;
    }

    /**
     * Null is refused with NullPointerException, unlike most checks in this class, which use
     * IllegalArgumentException. The start and end dates are passed to the XML object as the period
     * returns them.
     */
    public static PeriodComplexType getPeriodCastorObject(Period period) {
        if (period == null) throw new NullPointerException("Argument period missing");

        PeriodComplexType castorPeriod = new PeriodComplexType();
        castorPeriod.setStartDate(period.getStartDate());
        castorPeriod.setEndDate(period.getEndDate());
        return castorPeriod;
    }

    /**
     * Without a country the language code is used as country too, so language "fr" gives fr_FR;
     * language is lower-cased and country upper-cased. The variant defaults to empty, and the
     * language must be non-null.
     */
    public static Locale createLocale(LocaleComplexType castor) {
        String language = castor.getLanguage();
        String country = castor.getCountry() == null ? language : castor.getCountry();
        String variant = castor.getVariant() == null ? "" : castor.getVariant();
        return new Locale(language.toLowerCase(), country.toUpperCase(), variant);
    }

    /**
     * A missing element gives the caller's default datum. Otherwise the first projection branch
     * present wins, in the order listed. A named geo datum that GeoDatum.get does not know, or an
     * element with no branch at all, throws RuntimeException because schema validation should have
     * refused it.
     */
    public static GeoDatum getGridProjection(GridProjection castor, GeoDatum defaultProjection) {
        if (castor == null) return defaultProjection;

        if (castor.getGeoDatum() != null) {
            GeoDatum res = GeoDatum.get(castor.getGeoDatum());
            if (res == null)
                throw new RuntimeException("grids.xml file is not validated, unknown geo datum " + castor.getGeoDatum());
            return res;

        } else if (castor.getPolarStereographic() != null) {
            return createPolarStereoGraphic(castor.getPolarStereographic());

        } else if (castor.getRotatedNorthPole() != null) {
            return createRotatedNorthPole(castor.getRotatedNorthPole());

        } else if (castor.getRotatedSouthPole() != null) {
            return createRotatedSouthPole(castor.getRotatedSouthPole());

        } else if (castor.getRotatedCartesian() != null) {
            return createRotatedCartesianFromCastor(castor.getRotatedCartesian());

        } else if (castor.getLambertConformalConic() != null) {
            return createLambertConformalConic(castor.getLambertConformalConic());

        } else if (castor.getLambertAzimuthalEqualArea() != null) {
            return createLambertAzimuthalEqualArea(castor.getLambertAzimuthalEqualArea());

        } else if (castor.getMercator() != null) {
            return createMercator(castor.getMercator());

        } else if (castor.getTransverseMercator() != null) {
            return createTransverseMercator(castor.getTransverseMercator());

        } else if (castor.getGeostationarySatelliteView() != null) {
            return createGeostationarySatelliteView(castor.getGeostationarySatelliteView());

        } else
            throw new RuntimeException("grids.xml file is not validated");
    }

    /**
     * The rotation point is given in the base datum's own x and y at z 0, and the datum is rotated
     * counter clockwise around it by the configured angle.
     */
    private static GeoDatum createRotatedCartesianFromCastor(RotatedCartesianComplexType rotatedCartesian) {
        GeoDatum baseGeoDatum = GeoDatum.get(rotatedCartesian.getGeoDatum());
        double x = rotatedCartesian.getX();
        double y = rotatedCartesian.getY();
        GeoPoint rotationPoint = baseGeoDatum.createXYZ(x, y, 0);
        return GeoDatum.getRotatedCartesian(baseGeoDatum, rotationPoint, rotatedCartesian.getCounterClockwiseAngle());
    }

    /**
     * The rotated south pole position is read as WGS 1984 latitude and longitude.
     */
    private static GeoDatum createRotatedSouthPole(LatLongComplexType rotatedSouthPole) {
        return GeoDatum.getRotatedSouthPole(
                new Wgs1984Point(rotatedSouthPole.getLatitude(), rotatedSouthPole.getLongitude()));
    }

    /**
     * The rotated north pole position is read as WGS 1984 latitude and longitude.
     */
    private static GeoDatum createRotatedNorthPole(LatLongComplexType rotatedNorthPole) {
        return GeoDatum.getRotatedNorthPole(
                new Wgs1984Point(rotatedNorthPole.getLatitude(), rotatedNorthPole.getLongitude()));
    }

    /**
     * The origin is a WGS 1984 latitude and longitude at height 0. The XML choice holds either the
     * true scaling latitude or the scale at origin, and the absent one is passed as NaN; equator
     * and pole radius are passed as configured.
     */
    private static GeoDatum createPolarStereoGraphic(PolarStereographicGeoDatumComplexType castor) {
        GeoPoint origin = GeoDatum.WGS_1984.createLatLongZ(
                castor.getOriginLatitude(), castor.getOriginLongitude(), 0);
        PolarStereographicGeoDatumComplexTypeChoice choice = castor.getPolarStereographicGeoDatumComplexTypeChoice();
        double trueScalingLatitude = choice.hasTrueScalingLatitude() ? choice.getTrueScalingLatitude() : Double.NaN;
        double scaleAtOrigin = choice.hasScaleAtOrigin() ? choice.getScaleAtOrigin() : Double.NaN;
        return PolarStereographicPoint.getGeoDatum(origin, trueScalingLatitude, scaleAtOrigin,
                castor.getEquatorRadius(), castor.getPoleRadius());
    }

    /**
     * Builds the projection from a WGS 1984 origin and the two standard parallel latitudes.
     */
    private static GeoDatum createLambertConformalConic(LambertConformalConicGeoDatumComplexType castor) {
        return LambertConformalConicPoint.getGeoDatum(
                new Wgs1984Point(castor.getOriginLatitude(), castor.getOriginLongitude()),
                castor.getFirstStandardParallelLatitude(),
                castor.getSecondStandardParallelLatitude());
    }

    /**
     * Builds the projection from a WGS 1984 origin and the configured earth radius.
     */
    private static GeoDatum createLambertAzimuthalEqualArea(LambertAzimuthalEqualAreaGeoDatumComplexType castor) {
        return LambertAzimuthalEqualAreaPoint.getGeoDatum(new Wgs1984Point(
                castor.getOriginLatitude(), castor.getOriginLongitude()),
                castor.getEarthRadius());
    }

    /**
     * Takes only the origin longitude and the standard parallel latitude; no origin latitude is
     * read.
     */
    private static GeoDatum createMercator(MercatorGeoDatumComplexType castor) {
        return MercatorPoint.getGeoDatum(castor.getOriginLongitude(), castor.getStandardParallelLatitude());
    }

    /**
     * Builds the projection from a WGS 1984 origin and the scale factor at that origin.
     */
    private static GeoDatum createTransverseMercator(TransverseMercatorGeoDatumComplexType castor) {
        return TransverseMercatorPoint.getGeoDatum(
                new Wgs1984Point(castor.getOriginLatitude(), castor.getOriginLongitude()),
                castor.getScaleFactorAtOrigin());
    }

    /**
     * Only the central meridian is read for this view.
     */
    private static GeoDatum createGeostationarySatelliteView(GeostationarySatelliteViewGeoDatumComplexType castor) {
        return GeoDatum.getGeostationarySatelliteView(castor.getCentralMeridian());
    }

    /**
     * Reads the whole file, validates the raw text against its schema through SCHEMA_FACTORY, then
     * resolves property tags with GlobalProperties and unmarshals the resolved text with Castor
     * validation off. Validation therefore sees the text before tag resolution. Every failure
     * after reading, including invalid schema input and unmarshal errors, becomes a
     * ValidationException; only reading the file throws IOException.
     */
    public static <T> T unmarshal(File file, Class<T> complexTypeClass) throws IOException, ValidationException {
        String xmlText = FileUtils.readText(file);
        try {
            XmlUtils.validate(file.getPath(), xmlText, SCHEMA_FACTORY);
            String translatedText = GlobalProperties.resolvePropertyTags(xmlText);
            return unmarshallSkipValidation(translatedText, file.getPath(), complexTypeClass);
        } catch (Exception e) {
            throw new ValidationException(e.getMessage(), e);
        }
    }

    /**
     * Wraps the text in a StringReader and unmarshals it without any validation; the virtual file
     * name serves only to identify the input.
     */
    public static <T> T unmarshallSkipValidation(String xmlText,
                                                 String virtualFileName,
                                                 Class<T> complexTypeClass) throws MarshalException, ValidationException {
        return unmarshallSkipValidation(new StringReader(xmlText), virtualFileName, complexTypeClass);
    }

    /**
     * The unmarshaller is bound to the target class, and the virtual file name becomes the input's
     * system id so parser messages name it. Castor validation is off, so checking is left to the
     * caller, as unmarshal does beforehand. The cast is unchecked; a root element of another class
     * fails with ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T> T unmarshallSkipValidation(Reader reader,
                                                 String virtualFileName,
                                                 Class<T> complexTypeClass) throws MarshalException, ValidationException {
        Unmarshaller unmarshaller = new Unmarshaller(complexTypeClass);
        InputSource is = new InputSource(reader);
        is.setSystemId(virtualFileName);
        unmarshaller.setValidation(false);
        return (T) unmarshaller.unmarshal(is);
    }

    /**
     * Writes the object under the given root element, with the schema location found through
     * FewsSchemaLocations for schemaName, and with Castor validation off. The writer is closed in
     * every case, also on failure, so the caller must not write to it afterwards. Any exception
     * becomes an IOException naming virtualFileName.
     */
    public static void marshal(Writer writer,
                               String virtualFileName,
                               Object castor,
                               String rootElementName,
                               String schemaName) throws IOException {
        try {
            try {
                Marshaller marshaller = new Marshaller(writer);
                marshaller.setValidation(false);
                marshaller.setRootElement(rootElementName);
                marshaller.setSchemaLocation(FewsSchemaLocations.get(schemaName));
                marshaller.marshal(castor);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new IOException("Can not write " + virtualFileName + ' ' + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * The root element name also serves as the name in error messages. StringWriter.close has no
     * effect, so the text can still be read after marshal closes it.
     */
    public static String getXmlText(Object castor, String rootElementName, String schemaName) throws IOException {
        StringWriter writer = new StringWriter(100);
        marshal(writer, rootElementName, castor, rootElementName, schemaName);
        return writer.toString();
    }

    /**
     * Same as the full overload with no parent properties and an empty virtual file name.
     */
    public static Properties createPropertiesFromCastor(PropertiesComplexType propertiesComplexType) throws ValidationException {
        return createPropertiesFromCastor(propertiesComplexType, Properties.NONE, "");
    }

    /**
     * Same as the full overload with no parent properties.
     */
    public static Properties createPropertiesFromCastor(PropertiesComplexType propertiesComplexType,
            String virtualFileName) throws ValidationException {
        return createPropertiesFromCastor(propertiesComplexType, Properties.NONE, virtualFileName);
    }

    /**
     * A missing or empty element gives back parentProperties itself. Otherwise each item is added
     * in order, typed by the first branch present (int, float, double, string, bool, then
     * date-time). Booleans must be exactly lowercase "true" or "false"; date-time items are
     * refused, and an item with no branch throws RuntimeException. Parent entries are added
     * afterwards only for keys not yet set, so the child wins: child x=1 with parent x=2 and y=3
     * gives x=1 and y=3.
     */
    public static Properties createPropertiesFromCastor(PropertiesComplexType propertiesComplexType,
                                                        Properties parentProperties, String virtualFileName) throws ValidationException {
        if (propertiesComplexType == null) return parentProperties;
        int count = propertiesComplexType.getPropertiesComplexTypeChoiceCount();
        if (count == 0) return parentProperties;

        Properties.Builder res = new Properties.Builder();
        res.setVirtualFileName(virtualFileName);
        res.ensureCapacity(count);

        for (int i = 0; i < count; i++) {
            PropertiesComplexTypeChoice propertiesComplexTypeChoice = propertiesComplexType.getPropertiesComplexTypeChoice(i);
            PropertiesComplexTypeChoiceItem propertiesComplexTypeChoiceItem = propertiesComplexTypeChoice.getPropertiesComplexTypeChoiceItem();

            FloatPropertyComplexType floatProperty = propertiesComplexTypeChoiceItem.getFloat();
            DoublePropertyComplexType doubleProperty = propertiesComplexTypeChoiceItem.getDouble();
            IntPropertyComplexType intProperty = propertiesComplexTypeChoiceItem.getInt();
            StringPropertyComplexType stringProperty = propertiesComplexTypeChoiceItem.getString();
            BoolPropertyComplexType boolProperty = propertiesComplexTypeChoiceItem.getBool();
            DateTimePropertyComplexType dateTimeProperty = propertiesComplexTypeChoiceItem.getDateTime();

            if (intProperty != null) {
                try {
                    int value = TextUtils.parseInt(intProperty.getValue());
                    res.addInt(intProperty.getKey(), value);
                } catch (NumberFormatException e) {
                    throw new ValidationException("Config.Error: Value " + intProperty.getValue()
                            + " specified for " + intProperty.getKey() + " property is not an integer");
                }
            } else if (floatProperty != null) {
                try {
                    float value = TextUtils.parseFloat(floatProperty.getValue());
                    res.addFloat(floatProperty.getKey(), value);
                } catch (NumberFormatException e) {
                    throw new ValidationException("Config.Error: Value " + floatProperty.getValue()
                            + " specified for " + floatProperty.getKey() + " property is not a float");
                }
            } else if (doubleProperty != null) {
                try {
                    double value = TextUtils.parseDouble(doubleProperty.getValue());
                    res.addDouble(doubleProperty.getKey(), value);
                } catch (NumberFormatException e) {
                    throw new ValidationException("Config.Error: Value " + doubleProperty.getValue()
                            + " specified for " + doubleProperty.getKey() + " property is not a double");
                }
            } else if (stringProperty != null) {
                res.addString(stringProperty.getKey(), stringProperty.getValue());
            } else if (boolProperty != null) {
                if (!boolProperty.getValue().equals("true") && !boolProperty.getValue().equals("false"))
                    throw new ValidationException("Config.Error: Value " + boolProperty.getValue()
                            + " specified for " + boolProperty.getKey()
                            + " property is not a boolean. Please use lowercase true or false.");
                boolean value = Boolean.parseBoolean(boolProperty.getValue());
                res.addBoolean(boolProperty.getKey(), value);
            } else if (dateTimeProperty != null) {
                throw new ValidationException("Date time property not supported");
            } else {
                throw new RuntimeException("Schema is edited without updating the source code");
            }
        }
        res.addWhenKeyNotExists(parentProperties);
        return res.build();
    }

    /**
     * Writes one choice per property in index order; an empty Properties gives an empty element.
     * The calendar is the caller's and is changed by date-time properties, and its time zone
     * decides the date and time written.
     */
    public static PropertiesComplexType createPropertiesComplexType(Properties properties, Calendar calendar) {
        PropertiesComplexType res = new PropertiesComplexType();
        int count = properties.size();
        if (count == 0) return res;

        for (int i = 0; i < count; i++) {
            PropertiesComplexTypeChoiceItem item = new PropertiesComplexTypeChoiceItem();
            setProperty(properties, i, item, calendar);
            PropertiesComplexTypeChoice choice = new PropertiesComplexTypeChoice();
            choice.setPropertiesComplexTypeChoiceItem(item);
            res.addPropertiesComplexTypeChoice(choice);
        }
        return res;
    }

    /**
     * Writes the value of the property at index into the item branch for its type. Numbers use the
     * Java toString form, so 0.1 becomes "0.1". A date-time is set on the caller's calendar and
     * written as date and time fields in that calendar's zone. A type not listed leaves the item
     * empty.
     */
    private static void setProperty(Properties properties, int index, PropertiesComplexTypeChoiceItem item,
                                    Calendar calendar) {
        PropertyType type = properties.getType(index);
        String key = properties.getKey(index);
        switch (type) {
            case BOOLEAN:
                BoolPropertyComplexType boolProperty = new BoolPropertyComplexType();
                boolProperty.setKey(key);
                boolProperty.setValue(Boolean.toString(properties.getBool(index)));
                item.setBool(boolProperty);
                return;

            case DATE_TIME:
                DateTimePropertyComplexType dateTimeProperty = new DateTimePropertyComplexType();
                dateTimeProperty.setKey(key);
                calendar.setTimeInMillis(properties.getDateTime(index));
                dateTimeProperty.setDate(CastorUtils.getCastorDate(calendar));
                dateTimeProperty.setTime(CastorUtils.getCastorTime(calendar));
                item.setDateTime(dateTimeProperty);
                break;
            case DOUBLE:
                DoublePropertyComplexType doubleProperty = new DoublePropertyComplexType();
                doubleProperty.setKey(key);
                doubleProperty.setValue(Double.toString(properties.getDouble(index)));
                item.setDouble(doubleProperty);

                return;

            case FLOAT:
                FloatPropertyComplexType floatProperty = new FloatPropertyComplexType();
                floatProperty.setKey(key);
                floatProperty.setValue(Float.toString(properties.getFloat(index)));
                item.setFloat(floatProperty);
                return;

            case INT:
                IntPropertyComplexType intProperty = new IntPropertyComplexType();
                intProperty.setKey(key);
                intProperty.setValue(Integer.toString(properties.getInt(index)));
                item.setInt(intProperty);
                return;

            case STRING:
                StringPropertyComplexType stringProperty = new StringPropertyComplexType();
                stringProperty.setKey(key);
                stringProperty.setValue(properties.getString(index));
                item.setString(stringProperty);
                return;
        }
    }

    /**
     * Converts each point in order in the same datum, so the result lines up by index with the
     * input.
     */
    public static GeoPoint[] createGeoPointsFromCastor(GeoPointComplexType[] castor, GeoDatum geoDatum) {
        GeoPoint[] res = new GeoPoint[castor.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = createGeoPointFromCastor(castor[i], geoDatum);
        }
        return res;
    }

    /**
     * Reads x and y as coordinates of the given datum; a missing z counts as 0.
     */
    public static GeoPoint createGeoPointFromCastor(GeoPointComplexType castor, GeoDatum geoDatum) {
        double x = castor.getX();
        double y = castor.getY();
        double z = castor.hasZ() ? castor.getZ() : 0;
        return geoDatum.createXYZ(x, y, z);
    }

    /**
     * Copies x and y, and writes z only when the point has one, so a point without height reads
     * back with z 0.
     */
    public static GeoPointComplexType createCastorGeoPoint(GeoPoint geoPoint) {
        GeoPointComplexType res = new GeoPointComplexType();
        res.setX(geoPoint.getX());
        res.setY(geoPoint.getY());
        if (geoPoint.isZAvailable()) res.setZ(geoPoint.getZ());
        return res;
    }

    /**
     * Writes every filter of the list at the top level with its sub-filters nested inside it, so a
     * filter that is also a sub-filter appears twice. The version is piVersion when given and at
     * least 1.9, otherwise 1.9.
     */
    public static FiltersComplexType getPiFiltersCastorObject(Filters filters, String piVersion) {
        FiltersComplexType res = new FiltersComplexType();
        res.setVersion(getValidVersionString(piVersion, PiVersion.VERSION_1_9));
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            res.addFilter(loadFilter(filter, filters));
        }
        return res;
    }

    /**
     * Follows the sub-filter ids depth-first in iterator order, resolving each through
     * filters.get, so every sub-filter id must exist in the same Filters.
     */
    private static FilterComplexType loadFilter(Filter filter, Filters filters) {
        FilterComplexType res = new FilterComplexType();
        res.setId(filter.getId());
        res.setName(filter.getName());
        res.setDescription(filter.getDescription());
        Iterator<String> iterator = filter.subFilterIterator();
        while (iterator.hasNext()) {
            String filterId = iterator.next();
            res.addChild(loadFilter(filters.get(filterId), filters));
        }
        return res;
    }

    /**
     * Without an id map, each set writes its parameter once with its internal id. With one, each
     * set writes one copy per distinct external parameter id found for it, in HashSet order.
     * Duplicates are removed within a set only, so a parameter shared by two sets is written
     * twice.
     */
    public static TimeSeriesParametersComplexType getPiTimeSeriesParametersCastorObject(TimeSeriesSets filterSets,
                                                                                        long time,
                                                                                        IdMap idMap,
                                                                                        String piVersion) {
        TimeSeriesParametersComplexType res = new TimeSeriesParametersComplexType();
        res.setVersion(getValidVersionString(piVersion, PiVersion.VERSION_1_9));
        for (int i = 0; i < filterSets.size(); i++) {
            TimeSeriesSet filterSet = filterSets.get(i);
            Parameter parameter = filterSet.getParameter();
            if (idMap != null) {
                HashSet<String> externalIds = getExternalParameterIds(new TimeSeriesSets(filterSet), idMap, time);
                for (String externalId : externalIds) {
                    TimeSeriesParameterComplexType castorParameter = getPiTimeSeriesParameterCastorObject(parameter);
                    castorParameter.setId(externalId);
                    res.addParameter(castorParameter);
                }
            } else {
                TimeSeriesParameterComplexType castorParameter = getPiTimeSeriesParameterCastorObject(parameter);
                res.addParameter(castorParameter);
            }
        }
        return res;
    }

    /**
     * Writes the locations of all sets valid at time, with the geo datum name taken from their
     * points geometry. With an id map, each location writes one copy per distinct external
     * location id, looked up in the sub-sets that contain that location. The version string is set
     * first because the location writer reads it to decide how a missing z is written.
     */
    public static LocationsComplexType getPiLocationsCastorObject(TimeSeriesSets filterSets,
                                                             IdMap idMap,
                                                             String piVersion,
                                                             long time) {
        LocationsComplexType res = new LocationsComplexType();
        res.setVersion(getValidVersionString(piVersion, PiVersion.VERSION_1_9));
        Locations locations = filterSets.getLocations(time);
        GeoDatum geoDatum = locations.getPointsGeometry(time).getGeoDatum();
        res.setGeoDatum(geoDatum.getName());
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            if (idMap != null) {
                HashSet<String> externalIds = getExternalLocationIds(filterSets.createSubSets(location), idMap, time);
                for (String externalId : externalIds) {
                    LocationComplexType castorLocation = getPiLocationCastorObject(location, res.getVersion());
                    castorLocation.setLocationId(externalId);
                    res.addLocation(castorLocation);
                }
            } else {
                LocationComplexType castorLocation = getPiLocationCastorObject(location, res.getVersion());
                res.addLocation(castorLocation);
            }
        }
        return res;
    }

    /**
     * A null piVersion gives the minimum version. A given version is accepted only when its int id
     * is at least the minimum's, and is refused otherwise with IllegalArgumentException.
     */
    public static VersionString getValidVersionString(String piVersion, PiVersion minimumVersion) {
        if (minimumVersion == null) throw new IllegalArgumentException("minimumVersion == null");
        if (piVersion != null) {
            PiVersion version = PiVersion.get(piVersion);
            if (version.getIntId() >= minimumVersion.getIntId()) return VersionString.valueOf(version.toString());
            else
                throw new IllegalArgumentException("Not a valid pi version! Minimum version required is " + minimumVersion + " found version " + piVersion);
        }
        return VersionString.valueOf(minimumVersion.toString());
    }

    /**
     * The parameter type name must match a ParameterTypeEnum constant, or valueOf throws. Unit,
     * display unit and the datum flag come from the parameter's group.
     */
    private static TimeSeriesParameterComplexType getPiTimeSeriesParameterCastorObject(Parameter parameter) {
        TimeSeriesParameterComplexType res = new TimeSeriesParameterComplexType();
        res.setId(parameter.getId());
        res.setName(parameter.getName());
        String parameterType = parameter.getGroup().getParameterType().getName();
        res.setParameterType(ParameterTypeEnum.valueOf(parameterType));
        res.setUnit(parameter.getGroup().getUnit());
        res.setDisplayUnit(parameter.getGroup().getDisplayUnit());
        res.setUsesDatum(parameter.getGroup().hasDatum());
        return res;
    }

    /**
     * Uses the location's point for time Long.MAX_VALUE and writes latitude, longitude and x, y. A
     * location without a point gets no coordinates. A NaN z is written as 0 for versions before
     * 1.16 and left out from 1.16 on.
     */
    private static LocationComplexType getPiLocationCastorObject(Location location, VersionString version) {
        LocationComplexType res = new LocationComplexType();
        res.setLocationId(location.getId());
        res.setShortName(location.getName());
        res.setDescription(location.getDescription());
        GeoPoint point = location.getGeoPoint(Long.MAX_VALUE);
        if (point != null) {
            res.setLat(point.getLatitude());
            res.setLon(point.getLongitude());
            res.setX(point.getX());
            res.setY(point.getY());
            double z = point.getZ();
            if (Double.isNaN(z)) {
                if (version.getType() < PiVersion.VERSION_1_16.getIntId()) res.setZ(0);
            } else {
                res.setZ(z);
            }
        }
        return res;
    }

    /**
     * Keeps only the location part of the external ids, so two ids that differ only in parameter
     * give one location id.
     */
    @Deprecated
    private static HashSet<String> getExternalLocationIds(TimeSeriesSets suSets, IdMap idMap, long time) {
        HashSet<ExternalId> externalIds = getExternalIds(suSets, idMap, time);
        HashSet<String> res = new HashSet<>(externalIds.size());
        for (ExternalId externalId : externalIds) {
            res.add(externalId.getLocationId());

        }
        return res;
    }

    /**
     * Keeps only the parameter part of the external ids, so ids that differ only in location give
     * one parameter id.
     */
    @Deprecated
    private static HashSet<String> getExternalParameterIds(TimeSeriesSets subSets, IdMap idMap, long time) {
        HashSet<ExternalId> externalIds = getExternalIds(subSets, idMap, time);
        HashSet<String> res = new HashSet<>(externalIds.size());
        for (ExternalId externalId : externalIds) {
            res.add(externalId.getParameterId());
        }
        return res;
    }

    /**
     * One InternalId and one ExternalIds buffer are reused for every lookup, so each result is
     * copied into the set right after toExternal fills the buffer. With fixed ensemble members,
     * every member is looked up separately; otherwise the member id is cleared to null for one
     * lookup per location. The HashSet removes duplicate external ids across all sets and
     * locations.
     */
    @Deprecated
    private static HashSet<ExternalId> getExternalIds(TimeSeriesSets subSets, IdMap idMap, long time) {
        InternalId internalIdBuffer = new InternalId();
        ExternalIds externalIdsBuffer = new ExternalIds();
        HashSet<ExternalId> res = new HashSet<>();
        for (int j = 0; j < subSets.size(); j++) {
            TimeSeriesSet subSet = subSets.get(j);
            Locations locations = subSet.getLocations(time);
            for (int i = 0; i < locations.size(); i++) {
                internalIdBuffer.setLocation(locations.get(i));
                internalIdBuffer.setParameter(subSet.getParameter());
                internalIdBuffer.setQualifierSet(subSet.getQualifierSet());
                EnsembleSelection selection = subSet.getEnsembleSelection();
                internalIdBuffer.setEnsembleId(selection.getEnsembleId());
                if (selection.hasFixedMembers()) {
                    Ensemble members = selection.toEnsemble("none");
                    for (int k = 0, n = members.size(); k < n; k++) {
                        internalIdBuffer.setEnsembleMemberId(members.get(k).getId());
                        idMap.toExternal(internalIdBuffer, externalIdsBuffer);
                        for (int l = 0; l < externalIdsBuffer.size(); l++) {
                            res.add(externalIdsBuffer.get(l));
                        }
                    }
                } else {
                    internalIdBuffer.setEnsembleMemberId(null);
                    idMap.toExternal(internalIdBuffer, externalIdsBuffer);
                    for (int l = 0; l < externalIdsBuffer.size(); l++) {
                        res.add(externalIdsBuffer.get(l));
                    }
                }
            }
        }
        return res;
    }

    /**
     * A missing element means StateSelection.NONE. A cold state takes precedence; otherwise a warm
     * state must be present, which is checked only by the assert.
     */
    public static StateSelection createStateSelectionFromCastor(StateSelectionComplexType castor) throws ValidationException {
        if (castor == null) return StateSelection.NONE;
        ColdStateComplexType coldState = castor.getColdState();
        if (coldState != null) {
            return createColdStateSelectionFromCastor(coldState);
        } else {
            assert castor.getWarmState() != null;
            return createWarmStateSelectionFromCastor(castor.getWarmState());
        }
    }

    /**
     * Defaults: the cold state time is the start of the search period, insertColdState is false
     * unless set to true, searchForTransientStates is true unless set to false, and a missing
     * expiry time means Long.MAX_VALUE, no expiry.
     */
    public static StateSelection createWarmStateSelectionFromCastor(WarmStateComplexType warmState)
            throws ValidationException {
        if (warmState == null) throw new IllegalArgumentException("warmState == null");

        RelativePeriod stateSearchPeriod = createRelativePeriodFromCastor(warmState.getStateSearchPeriod());

        RelativeTimeComplexType castorColdStateTime = warmState.getColdStateTime();
        long coldStateTime;
        if (castorColdStateTime == null) {
            //no cold state time specified
            coldStateTime = stateSearchPeriod.getRelativeStartTime();
        } else {
            coldStateTime = getRelativeTimeFromCastor(castorColdStateTime);
        }

        boolean insertColdState = warmState.hasInsertColdState() && warmState.getInsertColdState();
        CalendarTimeSpanComplexType expiryTime = warmState.getTransientStateExpiryTime();
        // A configured expiry is capped at 100 times the maximum length of a year, so very large
        // values are limited to that cap.
        long transientStateExpiryTime = expiryTime == null ? Long.MAX_VALUE :
                Math.min(getMaximumMillisCastorCalendarTimeSpan(expiryTime), 100 * TimeUnit.YEAR.getMaximumMillis());
        boolean searchForTransientStates = !warmState.hasSearchForTransientStates() || warmState.getSearchForTransientStates();

        return new WarmStateSelection(stateSearchPeriod, searchForTransientStates, transientStateExpiryTime,
                coldStateTime, insertColdState);
    }

    /**
     * A relative start date is stored as the negated span, so a 10-day start date gives
     * -864000000, an offset before the reference time. A fixed start time is read as a GMT date
     * and time. The choice must be present.
     */
    public static ColdStateSelection createColdStateSelectionFromCastor(ColdStateComplexType coldState)
            throws ValidationException {
        ColdStateComplexTypeChoice choice = coldState.getColdStateComplexTypeChoice();
        boolean timeRelative = choice.getStartDate() != null;
        long time =
                timeRelative ? -createTimeSpanFromCastor(choice.getStartDate()) : getDateTime(
                        choice.getFixedStartTime(), TimeZoneUtils.GMT);
        return new ColdStateSelection(coldState.getGroupId(), time, timeRelative);
    }

    /**
     * Takes the any-node of whichever of the two attribute sequences is present and hands it to
     * the AnyNode overload.
     */
    public static void createAttribute(AttributeChoice choice, int sourceFlags, ConfigFile configFile,
                                       Attributes res, String entityFormat, Object... entityArgs) {
        final AnyNode node;
        if (choice.getAttributeChoiceSequence() != null)
            node = (AnyNode) choice.getAttributeChoiceSequence().getAnyObject();
        else node = (AnyNode) choice.getAttributeChoiceSequence2().getAnyObject();
        createAttribute(node, sourceFlags, res, configFile, entityFormat, entityArgs);
    }

    /**
     * The node's local name is the attribute id and its namespace prefix decides the type:
     * textAttribute, numberAttribute, otherwise boolean. The definition is registered in
     * AttributeDefs; an id already registered with another type, or already set on this entity, is
     * logged and skipped. Only simple content is accepted: an empty element gives NaN, null or
     * null text. Problems are logged rather than thrown, so loading continues, and the entity text
     * is formatted only for messages.
     */
    public static void createAttribute(AnyNode node, int sourceFlags, Attributes res, ConfigFile configFile,
                                       String entityFormat, Object... entityArgs) {
        String attributeId = node.getLocalName();
        final AttributeDef.Type type;
        if (TextUtils.equals(node.getNamespacePrefix(), "textAttribute"))
            type = AttributeDef.Type.TEXT;
        else if (TextUtils.equals(node.getNamespacePrefix(), "numberAttribute"))
            type = AttributeDef.Type.NUMBER;
        else {
            assert TextUtils.equals(node.getNamespacePrefix(), "booleanAttribute");
            type = AttributeDef.Type.BOOLEAN;
        }
        AttributeDef def;
        try {
            def = AttributeDefs.addIfAbsent(attributeId, type);
        } catch (Exception e) {
            log.error("Config.Error:Attribute " + attributeId + " for " + String.format(entityFormat, entityArgs)
                    + " already defined in other parameter or location set as attribute of other type\n" + configFile, e);
            return;
        }
        def.addSourceFlags(sourceFlags);
        if (res.isAvailable(def)) {
            log.error("Config.Error:Duplicate attribute " + attributeId + " for "
                    + String.format(entityFormat, entityArgs) + '\n' + configFile);
            return;
        }
        AnyNode child = node.getFirstChild();
        // Simple content means no child at all, or a text child without a local name, and no XML
        // attributes on the element.
        if ((child == null || child.getLocalName() == null)
                && node.getFirstAttribute() == null) {
            String text = child == null ? null : child.getStringValue();
            switch (type) {
                case NUMBER:
                    try {
                        double value = text == null ? Double.NaN : TextUtils.parseDouble(text);
                        res.initNumber(def, 0, value, configFile);
                    } catch (NumberFormatException e) {
                        log.error("Config.Error: Can not parse "
                                + text + " for attribute " + attributeId + " for "
                                + String.format(entityFormat, entityArgs) + '\n' + configFile);

                    }

                    return;
                case BOOLEAN:
                    try {
                        // Boolean.parseBoolean accepts "true" in any case and maps every other
                        // text to false.
                        Boolean value = text == null ? null : Boolean.parseBoolean(text);
                        res.initBoolean(def, 0, value, configFile);
                    } catch (NumberFormatException e) {
                        log.error("Config.Error: Can not parse "
                                + text + " for attribute " + attributeId + " for "
                                + String.format(entityFormat, entityArgs) + '\n' + configFile);

                    }
                    return;
                case TEXT:
                    res.initText(def, 0, text, configFile);
                    return;
                default:
                    throw new RuntimeException();
            }

        } else
            log.error("Config.Error:Do not use inner elements for attribute " + attributeId + " for "
                    + String.format(entityFormat, entityArgs) + '\n' + configFile);
    }

    /**
     * Returns the region id from the explorer system information, or null when the config file
     * cannot be unmarshalled with DataStoreException; other exceptions propagate.
     */
    public static String getRegionIdFromExplorerConfig(ConfigFile explorerConfigFile) {
        try {
            ExplorerComplexType explorerComplexType = explorerConfigFile.unmarshal(ExplorerComplexType.class);
            SystemInformationComplexType systemInformation = explorerComplexType.getSystemInformation();
            return systemInformation.getRegionId();
        } catch (DataStoreException e) {
            return null;
        }
    }

    /**
     * Maps the enum's type index 0 to 4 onto DEBUG, INFO, WARN, ERROR and FATAL; a null level or
     * any other index gives DEBUG.
     */
    public static Priority getPriorityFromCastor(LogLevelEnumStringType logLevel) {
        Level res;
        if (logLevel != null) {
            switch (logLevel.getType()) {
                case 0: // debug
                    res = Level.DEBUG;
                    break;
                case 1: // info
                    res = Level.INFO;
                    break;
                case 2: // warn
                    res = Level.WARN;
                    break;
                case 3: // error
                    res = Level.ERROR;
                    break;
                case 4: // fatal
                    res = Level.FATAL;
                    break;
                default:
                    res = Level.DEBUG;
            }
        } else {
            res = Level.DEBUG;
        }
        return res;
    }

    /**
     * Starts from the default font and overrides name and size only when configured. A missing
     * style keeps the default font's style, as does a style index outside 0 to 3.
     */
    public static Font createFontFromCastor(FontComplexType castor, Font defaultFont) {
        String name = defaultFont.getName();
        int size = defaultFont.getSize();
        if (castor.getName() != null)
            name = castor.getName();
        if (castor.hasSize())
            size = castor.getSize();
        if (castor.getStyle() == null)
            return new Font(name, defaultFont.getStyle(), size);
        else {
            switch (castor.getStyle().getType()) {
                case 0: // normal
                    return new Font(name, Font.PLAIN, size);
                case 1: // italic
                    return new Font(name, Font.ITALIC, size);
                case 2: // bold
                    return new Font(name, Font.BOLD, size);
                case 3: // bold italic
                    return new Font(name, Font.ITALIC | Font.BOLD, size);
            }
            return new Font(name, defaultFont.getStyle(), size);
        }

    }

    /**
     * A missing setting gives the platform separator from IOUtils; WINDOWS, MAC and UNIX give
     * CRLF, CR and LF. Any other enum value throws.
     */
    public static String getLineSeparator(LineSeparatorEnumStringType lineSeparatorEnumStringType) {
        if (lineSeparatorEnumStringType == null)
            return IOUtils.LINE_SEPARATOR;
        else if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.WINDOWS)
            return "\r\n";
        else if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.MAC)
            return "\r";
        else if (lineSeparatorEnumStringType == LineSeparatorEnumStringType.UNIX)
            return "\n";
        else
            throw new RuntimeException();
    }

    /**
     * Passes the predefined and custom color key elements to ColorScheme as they are, together
     * with the scheme name.
     */
    public static ColorScheme createFromCastor(ColorSchemeComplexType colorSchemeComplexType) {
        PredefinedColorKeysComplexType predefinedColorKeysComplexType = colorSchemeComplexType.getPredefinedColorKeys();
        CustomColorKeysComplexType customColorKeysComplexType = colorSchemeComplexType.getCustomColorKeys();
        String name = colorSchemeComplexType.getName();
        return new ColorScheme(predefinedColorKeysComplexType, customColorKeysComplexType, name);
    }


    /**
     * Uses the same color forms as createColorFromCastor, but an unreadable color becomes an
     * unchecked RuntimeException.
     */
    public static DefaultCustomColor createFromCastor(CustomColorKeyComplexType customColorKey) {
        try {
            return new DefaultCustomColor(customColorKey.getKey(),
                    createColorFromCastor(customColorKey.getColor()));
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null text gives the default. Other text is parsed by TextUtils.parseInt, and a parse failure
     * becomes a ValidationException naming the element.
     */
    public static int parseInt(String text, final int defaultValue, String elementName) throws ValidationException {
        if (text == null) {
            return defaultValue;
        }
        try {
            return TextUtils.parseInt(text);
        } catch (NumberFormatException e) {
            throw new ValidationException("Property value ($) " + text + " should be integer for " + elementName);
        }
    }

    /**
     * Null text gives the default. Other text is parsed by TextUtils.parseFloat, and a parse
     * failure becomes a ValidationException naming the element.
     */
    public static float parseFloat(String text, final float defaultValue, String elementName) throws ValidationException {
        if (text == null) {
            return defaultValue;
        }
        try {
            return TextUtils.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new ValidationException("Property value ($) " + text + " should be float for " + elementName);
        }
    }

    /**
     * Null text gives the default, whose sign is not checked, so a caller can pass any default.
     * Given text must parse to 1 or more; 0 and negatives are refused.
     */
    public static int parsePositiveInt(String text, final int defaultValue, String elementName) throws ValidationException {
        if (text == null) {
            return defaultValue;
        }
        int res = parseInt(text, defaultValue, elementName);
        if (res <= 0) {
            throw new ValidationException("Property value ($) should be positive integer for " + elementName);
        }
        return res;
    }

    /**
     * Null text gives the default; given text may be 0 or more, and negatives are refused.
     */
    public static int parseNonNegativeInt(String text, final int defaultValue, String elementName) throws ValidationException {
        if (text == null) {
            return defaultValue;
        }
        int res = parseInt(text, defaultValue, elementName);
        if (res < 0) {
            throw new ValidationException("Property value ($) should be non negative integer for " + elementName);
        }
        return res;
    }

    /**
     * Only exact lowercase "true" and "false" are accepted, so "TRUE" is refused; null gives the
     * default.
     */
    public static boolean parseBoolean(String text, final boolean defaultValue, String elementName) throws ValidationException {
        if (text == null) {
            return defaultValue;
        }
        if (TextUtils.equals(text, "true")) {
            return true;
        }
        if (TextUtils.equals(text, "false")) {
            return false;
        }
        throw new ValidationException("Property value ($) should be true/false for " + elementName);
    }

    /**
     * Returns null, not an empty array, when the sequence is missing, so callers can tell "not
     * configured" from an empty list. Patterns keep the XML order.
     */
    public static WildcardPattern[] getModuleInstanceIdPatterns(ModuleInstanceIdPatternSequence sequence) {
        if (sequence == null) return null;
        WildcardPattern[] res = new WildcardPattern[sequence.getModuleInstanceIdPatternCount()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new WildcardPattern(sequence.getModuleInstanceIdPattern(i));
        }
        return res;
    }

    /**
     * Returns the id of the first connection, or null when the choice has no sequence or no
     * connections. The top-level choice must be present.
     */
    public static String getMCIDFromClientConfig(ClientConfigComplexType config) {
        ClientConfigComplexTypeChoiceSequence choiceSequence = config.getClientConfigComplexTypeChoice().getClientConfigComplexTypeChoiceSequence();
        if (choiceSequence == null) return null;
        ClientConfigComplexTypeChoiceSequenceChoice clientConfigComplexTypeChoiceSequenceChoice = choiceSequence.getClientConfigComplexTypeChoiceSequenceChoice();
        if (clientConfigComplexTypeChoiceSequenceChoice.getConnectionCount() == 0) return null;
        return clientConfigComplexTypeChoiceSequenceChoice.getConnection(0).getId();
    }

    /**
     * The default id wins when non-empty; otherwise the first listed id is used, and null when the
     * list is empty.
     */
    public static String getMCIDFromSynchConfig(FewsMasterConfigComplexType config) {
        if (config.getDefaultMcId() != null && !config.getDefaultMcId().isEmpty()) return config.getDefaultMcId();
        else {
            if (config.getMcCount() > 0) {
                return config.getMc(0).getId();
            }
        }
        return null;
    }

    /**
     * Merges the source scenario into the destination in place: properties, then transformation
     * sets, then config files. Entries are appended to lists the destination already has and set
     * where it has none, so the destination may end up holding the source's own objects.
     */
    public static void combineWhatIfScenarioComplexTypes(WhatIfScenarioComplexType srcWhatIf, WhatIfScenarioComplexType dstWhatIf) {
        combineWhatIfScenarioProperties(srcWhatIf, dstWhatIf);
        combineWhatIfScenarioTransformationSets(srcWhatIf, dstWhatIf);
        combineWhatIfScenarioConfigFiles(srcWhatIf, dstWhatIf);
    }

    /**
     * A missing destination element takes the source's element as is; otherwise every source
     * choice is appended after the destination's. A missing source changes nothing.
     */
    private static void combineWhatIfScenarioProperties(WhatIfScenarioComplexType srcWhatIf, WhatIfScenarioComplexType dstWhatIf) {
        PropertiesComplexType dstProperties = dstWhatIf.getProperties();
        PropertiesComplexType srcProperties = srcWhatIf.getProperties();
        if (srcProperties != null) {
            if (dstProperties == null) {
                dstWhatIf.setProperties(srcProperties);
            } else {
                for (int j = 0; j < srcProperties.getPropertiesComplexTypeChoiceCount(); j++) {
                    dstProperties.addPropertiesComplexTypeChoice(srcProperties.getPropertiesComplexTypeChoice(j));
                }
            }
        }
    }

    /**
     * Same rule as the properties merge: take the source's element when the destination has none,
     * else append each source set.
     */
    private static void combineWhatIfScenarioTransformationSets(WhatIfScenarioComplexType srcWhatIf, WhatIfScenarioComplexType dstWhatIf) {
        TransformationSetsComplexType dstSets = dstWhatIf.getTransformationSets();
        TransformationSetsComplexType srcSets = srcWhatIf.getTransformationSets();
        if (srcSets != null) {
            if (dstSets == null) {
                dstWhatIf.setTransformationSets(srcSets);
            } else {
                for (int j = 0; j < srcSets.getTransformationSetCount(); j++) {
                    dstSets.addTransformationSet(srcSets.getTransformationSet(j));
                }
            }
        }
    }

    /**
     * A destination without config files simply takes the source's, which may be null. Otherwise
     * each of module parameter files, module data set files and module parameters is merged on its
     * own: taken when missing in the destination, appended when present in both.
     */
    private static void combineWhatIfScenarioConfigFiles(WhatIfScenarioComplexType srcWhatIf, WhatIfScenarioComplexType dstWhatIf) {
        ConfigComplexType srcConfigFiles = srcWhatIf.getConfigFiles();
        ConfigComplexType dstConfigFiles = dstWhatIf.getConfigFiles();
        if (dstConfigFiles == null) {
            dstWhatIf.setConfigFiles(srcConfigFiles);
        } else if (srcConfigFiles != null) {
            ModuleParameterFilesComplexType dstModuleParameterFiles = dstConfigFiles.getModuleParameterFiles();
            ModuleParameterFilesComplexType srcModuleParameterFiles = srcConfigFiles.getModuleParameterFiles();
            if (dstModuleParameterFiles == null) {
                dstConfigFiles.setModuleParameterFiles(srcModuleParameterFiles);
            } else if (srcModuleParameterFiles != null) {
                for (int j = 0, n = srcModuleParameterFiles.getModuleParameterFileCount(); j < n; j++) {
                    dstModuleParameterFiles.addModuleParameterFile(srcModuleParameterFiles.getModuleParameterFile(j));
                }
            }
            ModuleDataSetFilesComplexType dstModuleDataSetFiles = dstConfigFiles.getModuleDataSetFiles();
            ModuleDataSetFilesComplexType srcModuleDataSetFiles = srcConfigFiles.getModuleDataSetFiles();
            if (dstModuleDataSetFiles == null) {
                dstConfigFiles.setModuleDataSetFiles(srcModuleDataSetFiles);
            } else if (srcModuleDataSetFiles != null) {
                for (int j = 0, n = srcModuleDataSetFiles.getModuleDataSetFileCount(); j < n; j++) {
                    dstModuleDataSetFiles.addModuleDataSetFile(srcModuleDataSetFiles.getModuleDataSetFile(j));
                }
            }
            ModuleParametersComplexType dstModuleParameters = dstConfigFiles.getModuleParameters();
            ModuleParametersComplexType srcModuleParameters = srcConfigFiles.getModuleParameters();
            if (dstModuleParameters == null) {
                dstConfigFiles.setModuleParameters(srcModuleParameters);
            } else if (srcModuleParameters != null) {
                for (int j = 0; j < srcModuleParameters.getParamCount(); j++) {
                    dstModuleParameters.addParam(srcModuleParameters.getParam(j));
                }
            }
        }
    }

    /**
     * Days of month are split on single spaces and parsed as numbers. Times are optional and
     * default to a single midnight; each may be "H", "H:mm" or "H:mm:ss", so "6" gives 21600000,
     * "06:30" gives 23400000 and "06:30:15" gives 23415000. The step always uses GMT.
     */
    public static TimesOfMonthTimeStep createFromCastor(SchedulingComplexType schedulingComplexType) {
        String[] daysArray = schedulingComplexType.getDaysOfMonth().split(" ");
        int[] daysOfMonth = new int[daysArray.length];
        for (int i = 0, n = daysArray.length; i < n; i++) {
            daysOfMonth[i] = Integer.parseInt(daysArray[i]);
        }

        String[] timesArray = schedulingComplexType.getTimes() == null ? null : schedulingComplexType.getTimes().split(" ");
        int[] timesOfDay = timesArray == null ? new int[]{0} : new int[timesArray.length];

        if (timesArray != null) {
            for (int i = 0, n = timesArray.length; i < n; i++) {
                String timeOfDay = timesArray[i];
                int index = timeOfDay.indexOf(':');
                int hours = Integer.parseInt(index == -1 ? timeOfDay : timeOfDay.substring(0, index));
                int minutes = 0;
                int seconds = 0;
                if (index != -1) {
                    String remainder = timeOfDay.substring(index + 1);
                    index = remainder.indexOf(':');
                    minutes = Integer.parseInt(index == -1 ? remainder : remainder.substring(0, index));
                    if (index != -1) {
                        seconds = Integer.parseInt(remainder.substring(index + 1));
                    }
                }
                timesOfDay[i] = (int) (hours * 3600000L + minutes * 60000L + seconds * 1000L);
            }
        }
        return TimesOfMonthTimeStep.getInstance(daysOfMonth, timesOfDay, TimeZoneUtils.GMT);
    }

    /**
     * Inverse of createFromCastor: days are padded to two digits, so 5 becomes "05". Times are
     * written as "HH:mm", with ":ss" only when seconds are above 0: 23415000 becomes "06:30:15"
     * and 23400000 becomes "06:30". Milliseconds are dropped, and a step read without times writes
     * "00:00".
     */
    public static SchedulingComplexType createSchedulingComplexType(TimesOfMonthTimeStep timesOfMonthTimeStep) {
        SchedulingComplexType scheduling = new SchedulingComplexType();

        StringBuilder daysOfMonth = new StringBuilder();
        boolean first = true;
        for (int dayOfMonth : timesOfMonthTimeStep.getDaysOfMonth()) {
            if (first) {
                first = false;
            } else {
                daysOfMonth.append(' ');
            }
            if (dayOfMonth < 10) {
                daysOfMonth.append('0');
            }
            daysOfMonth.append(String.valueOf(dayOfMonth));
        }
        scheduling.setDaysOfMonth(daysOfMonth.toString());

        StringBuilder timesOfDay = new StringBuilder();
        first = true;
        for (int timeOfDayMillis : timesOfMonthTimeStep.getTimesOfDay()) {
            if (first) {
                first = false;
            } else {
                timesOfDay.append(' ');
            }
            int hours = (int) (timeOfDayMillis / 3600000L);
            timeOfDayMillis = (int) (timeOfDayMillis % 3600000L);
            int minutes = (int) (timeOfDayMillis / 60000L);
            timeOfDayMillis = (int) (timeOfDayMillis % 60000L);
            int seconds = (int) (timeOfDayMillis / 1000L);
            if (hours < 10) {
                timesOfDay.append('0');
            }
            timesOfDay.append(String.valueOf(hours));
            timesOfDay.append(':');
            if (minutes < 10) {
                timesOfDay.append('0');
            }
            timesOfDay.append(minutes);
            if (seconds > 0) {
                timesOfDay.append(':');
                if (seconds < 10) {
                    timesOfDay.append('0');
                }
                timesOfDay.append(seconds);
            }
        }
        scheduling.setTimes(timesOfDay.toString());
        return scheduling;
    }
}
