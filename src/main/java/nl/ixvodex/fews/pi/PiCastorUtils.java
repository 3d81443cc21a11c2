/*
 * Converts between the Castor-generated PI XML binding objects and the program's own types. It
 * turns polygons into point sets and relative periods into the program's type, maps module
 * parameters, typed properties and time steps in both directions, converts instants to Castor
 * dates and times and back, and builds period conditions. It also reads PI XML from a file or a
 * string into a binding class, and writes binding objects as PI XML text, to a stream writer or to
 * a file. The date conversions share one calendar per thread through getCalendar, and each use
 * sets that calendar and reads it back before returning. The constructor is private, so the class
 * is used only through its static methods.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.BooleanData;
import nl.ixvodex.fews.castor.DoubleData;
import nl.ixvodex.fews.castor.IntData;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParameterDataComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.PolygonPtComplexType;
import nl.ixvodex.fews.castor.pi.PolygonShapeComplexType;
import nl.ixvodex.fews.castor.pi.TimeStepComplexType;
import nl.ixvodex.fews.castor.pi.types.GeoDatumEnumStringType;
import nl.ixvodex.fews.castor.pi.types.TimeStepUnitEnumStringType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.LargeGeoMultiPoint;
import nl.ixvodex.util.timeseries.ComplexEquidistantTimeStep;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayDaylightSavingTimeStep;
import nl.ixvodex.util.timeseries.TimesOfDayTimeStep;
import nl.ixvodex.util.timeseries.TimesOfHourTimeStep;

import org.exolab.castor.types.Time;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiCastorUtils {
    private PiCastorUtils() {
    }

    /**
     * Copies each polygon point's x and y in order and builds a LargeGeoMultiPoint in the given
     * datum. The height comes from the polygon-level value when the polygon has one, and that
     * value overrides every point's own z. Otherwise the height is the point's z, or 0 when the
     * point has none. For example, a polygon with value 3 whose points carry z 1 and 2 yields
     * heights 3 and 3.
     */
    public static GeoMultiPoint createFromCastor(PolygonShapeComplexType castor, GeoDatum geoDatumType) {
        final int nPoints = castor.getPtCount();
        final double[] xCoordList = new double[nPoints];
        final double[] yCoordList = new double[nPoints];
        final double[] zheight = new double[nPoints];
        final int[] mark = new int[nPoints];

        for (int iPoint = 0; iPoint < nPoints; iPoint++) {
            final PolygonPtComplexType polygonPtComplexType = castor.getPt(iPoint);
            xCoordList[iPoint] = polygonPtComplexType.getX();
            yCoordList[iPoint] = polygonPtComplexType.getY();
            //check for z coordinate in polygon
            if (castor.hasValue()) {
                zheight[iPoint] = castor.getValue();
            } else if (!polygonPtComplexType.hasZ()) {
                zheight[iPoint] = 0;
            } else {
                zheight[iPoint] = polygonPtComplexType.getZ();
            }
            mark[iPoint] = 0;
        }
        return new LargeGeoMultiPoint(geoDatumType, xCoordList, yCoordList, zheight);
    }

    /**
     * Converts every castor parameter in array order with createPiParameterFromCastor, so the
     * result has exactly as many parameters as the castor object, in the same order. A null owner
     * name or a null castor object is rejected with IllegalArgumentException.
     */
    public static PiParameters createPiParametersFromCastor(String ownerName, ModuleParametersComplexType parametersComplexType) {
        if (ownerName == null) throw new IllegalArgumentException("Argument 'ownerName' missing");
        if (parametersComplexType == null)
            throw new IllegalArgumentException("Argument 'ModuleParametersComplexType' missing");

        final ModuleParameterComplexType[] parameters = parametersComplexType.getParam();
        final PiParameter[] listPiParameter = new PiParameter[parameters.length];

        final int n = parameters.length;
        for (int i = 0; i < n; i++) {
            listPiParameter[i] = createPiParameterFromCastor(parameters[i]);
        }

        return new PiParameters(ownerName, listPiParameter);
    }

    /**
     * Reverse of createPiParametersFromCastor. The owner name becomes the castor id, and each
     * parameter is converted with getModuleParameterCastorObject and appended in order.
     */
    public static ModuleParametersComplexType getModuleParametersCastorObject(PiParameters piParameters) {
        if (piParameters == null)
            throw new IllegalArgumentException("Argument piParameters missing");

        final ModuleParametersComplexType parametersComplexType = new ModuleParametersComplexType();
        parametersComplexType.setId(piParameters.getOwnerName());
        final PiParameter[] parameters = piParameters.getPiParameter();
        for (int i = 0; i < parameters.length; i++) {
            parametersComplexType.addParam(getModuleParameterCastorObject(parameters[i]));
        }
        return parametersComplexType;
    }

    /**
     * Chooses the castor data element by the runtime type of the value: Boolean, Double, Integer
     * and String each fill their own element. Any other value, including null, leaves the data
     * element empty. allowAdjust is written only when the parameter has one.
     */
    public static ModuleParameterComplexType getModuleParameterCastorObject(PiParameter piParameter) {
        if (piParameter == null)
            throw new IllegalArgumentException("Argument piParameter missing");

        final ModuleParameterComplexType parameterComplexType = new ModuleParameterComplexType();
        parameterComplexType.setId(piParameter.getId());
        parameterComplexType.setName(piParameter.getName());

        final ModuleParameterDataComplexType parameterDataComplexType = new ModuleParameterDataComplexType();
        Object value = piParameter.getValue();
        if (value instanceof Boolean) {
            BooleanData booleanData = new BooleanData();
            booleanData.setContent(((Boolean) value).booleanValue());
            if (piParameter.getAllowAdjust() != null) {
                booleanData.setAllowAdjust(piParameter.getAllowAdjust().booleanValue());
            }
            parameterDataComplexType.setBooleanData(booleanData);
        } else if (value instanceof Double) {
            DoubleData doubleData = new DoubleData();
            doubleData.setContent(((Double) value).doubleValue());
            if (piParameter.getAllowAdjust() != null) {
                doubleData.setAllowAdjust(piParameter.getAllowAdjust().booleanValue());
            }
            // A max of the same type is written as it is. A missing max, or one of another type,
            // falls back to the value itself, so value 2.5 with no max writes a max of 2.5. The
            // min below follows the same rule, while the step size is left unset when it is
            // absent.
            if (piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Double) {
                doubleData.setMaxVal(((Double) piParameter.getMaxValue()).doubleValue());
            } else {
                doubleData.setMaxVal(((Double) value).doubleValue());
            }
            if (piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Double) {
                doubleData.setMinVal(((Double) piParameter.getMinValue()).doubleValue());
            } else {
                doubleData.setMinVal(((Double) value).doubleValue());
            }
            if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Double) {
                doubleData.setStepSize(((Double) piParameter.getStepSize()).doubleValue());
            }
            parameterDataComplexType.setDoubleData(doubleData);
        } else if (value instanceof Integer) {
            IntData intData = new IntData();
            intData.setContent(((Integer) value).intValue());
            if (piParameter.getAllowAdjust() != null) {
                intData.setAllowAdjust(piParameter.getAllowAdjust().booleanValue());
            }
            if (piParameter.getMaxValue() != null && piParameter.getMaxValue() instanceof Integer) {
                intData.setMaxVal(((Integer) piParameter.getMaxValue()).intValue());
            } else {
                intData.setMaxVal(((Integer) value).intValue());
            }
            if (piParameter.getMinValue() != null && piParameter.getMinValue() instanceof Integer) {
                intData.setMinVal(((Integer) piParameter.getMinValue()).intValue());
            } else {
                intData.setMinVal(((Integer) value).intValue());
            }
            if (piParameter.getStepSize() != null && piParameter.getStepSize() instanceof Integer) {
                intData.setStepSize(((Integer) piParameter.getStepSize()).intValue());
            }
            parameterDataComplexType.setIntData(intData);
        } else if (value instanceof String) {
            parameterDataComplexType.setStringData((String) value);
        }
        parameterComplexType.setData(parameterDataComplexType);

        return parameterComplexType;
    }

    /**
     * Reverse of getModuleParameterCastorObject. The data kinds are checked in the order boolean,
     * double, int, string, and the first one present decides the type; with none present the
     * parameter gets a null value. For double and int data, each optional min, max, step size and
     * allowAdjust becomes null when the castor object lacks it, rather than taking the castor
     * default.
     */
    public static PiParameter createPiParameterFromCastor(ModuleParameterComplexType castorParameter) {
        if (castorParameter == null)
            throw new IllegalArgumentException("Argument castorParameter missing");

        final String id = castorParameter.getId();
        final String key = castorParameter.getName();

        // The castor parameter must have a data element, because it is dereferenced below without
        // a null check.
        Object value = castorParameter.getData();
        final ModuleParameterDataComplexType parameterType = (ModuleParameterDataComplexType) value;
        if (parameterType.getBooleanData() != null) {
            return new PiParameter(id, key, Boolean.valueOf(parameterType.getBooleanData().getContent()));
        } else if (parameterType.getDoubleData() != null) {
            final DoubleData doubleData = parameterType.getDoubleData();
            final Double dValue = new Double(doubleData.getContent());
            Double dMinValue = null;
            if (doubleData.hasMinVal()) dMinValue = new Double(doubleData.getMinVal());
            Double dMaxValue = null;
            if (doubleData.hasMaxVal()) dMaxValue = new Double(doubleData.getMaxVal());
            Double dStepSize = null;
            if (doubleData.hasStepSize()) dStepSize = new Double(doubleData.getStepSize());
            Boolean aBoolean = null;
            if (doubleData.hasAllowAdjust()) aBoolean = new Boolean(doubleData.getAllowAdjust());
            return new PiParameter(id, key, dValue, dMinValue, dMaxValue, dStepSize, aBoolean);
        } else if (parameterType.getIntData() != null) {
            final IntData intData = parameterType.getIntData();
            final Integer iValue = new Integer(parameterType.getIntData().getContent());
            Integer iMinValue = null;
            if (intData.hasMinVal()) iMinValue = new Integer(intData.getMinVal());
            Integer iMaxValue = null;
            if (intData.hasMaxVal()) iMaxValue = new Integer(intData.getMaxVal());
            Integer iStepSize = null;
            if (intData.hasStepSize()) iStepSize = new Integer(intData.getStepSize());
            Boolean aBoolean = null;
            if (intData.hasAllowAdjust()) aBoolean = new Boolean(intData.getAllowAdjust());
            return new PiParameter(id, key, iValue, iMinValue, iMaxValue, iStepSize, aBoolean);
        } else if (parameterType.getStringData() != null) {
            return new PiParameter(id, key, parameterType.getStringData());
        } else {
            return new PiParameter(id, key, null);
        }

    }

    /**
     * Holds one reusable calendar per thread, created lazily by getCalendar, so conversions avoid
     * building a new calendar on each call and no two threads share one.
     */
    private static final ThreadLocal calendarsThreadLocal = new ThreadLocal();

    /**
     * Returns this thread's calendar with its time zone set to the given one. The same instance
     * comes back on every call from a thread, so a caller must read what it needs before any
     * further call here that uses it.
     */
    private static Calendar getCalendar(final TimeZone timeZone) {
        Calendar res = (Calendar) calendarsThreadLocal.get();
        if (res == null) {
            res = new GregorianCalendar(0, 0, 0);
            calendarsThreadLocal.set(res);
        }
        res.setTimeZone(timeZone);
        return res;
    }

    /**
     * Splits the instant into calendar fields in the given zone and copies them into a castor date
     * and time, so the written values are local to that zone. Long.MIN_VALUE and Long.MAX_VALUE,
     * which createRelativePeriodFromCastor uses for open bounds, are rejected rather than
     * converted.
     */
    public static DateTimeComplexType createPiDateTime(final long dateTime, final TimeZone timeZone) {
        if (dateTime == Long.MIN_VALUE)
            throw new IllegalArgumentException("dateTime == Long.MIN_VALUE");
        if (dateTime == Long.MAX_VALUE)
            throw new IllegalArgumentException("dateTime == Long.MAX_VALUE");
        // The calendar is set and read within this one call, before anything else can reuse this
        // thread's instance.
        final Calendar calendar = getCalendar(timeZone);
        calendar.setTimeInMillis(dateTime);
        final DateTimeComplexType res = new DateTimeComplexType();
        res.setDate(getCastorDate(calendar));
        res.setTime(getCastorTime(calendar));
        return res;
    }

    // -------------------------------------------------------------------------
    // (used by PiPeriodCondition): period conditions; the time zone is written as hours from GMT
    // -------------------------------------------------------------------------

    private static nl.ixvodex.fews.castor.pi.PeriodConditionComplexType createPeriodConditionComplexType(final TimeZone timeZone, final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice choice) {
        // The dates inside the choice must have been built with this same zone, so that the
        // written offset matches their local fields.
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexType res = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexType();
        res.setTimeZone(TimeZoneUtils.getTimeZoneAsDouble(timeZone));
        res.setPeriodConditionComplexTypeChoice(choice);
        return res;
    }

    /**
     * Builds an open-start condition in which only the end date is written, as local fields in the
     * given zone.
     */
    public static nl.ixvodex.fews.castor.pi.PeriodConditionComplexType createValidBeforePeriodConditionComplexType(final long endTime, final TimeZone timeZone) {
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice choice = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice();
        choice.setValidBeforeDate(createPiDateTime(endTime, timeZone));
        return createPeriodConditionComplexType(timeZone, choice);
    }

    /**
     * Builds an open-end condition in which only the start date is written, as local fields in the
     * given zone.
     */
    public static nl.ixvodex.fews.castor.pi.PeriodConditionComplexType createValidAfterPeriodConditionComplexType(final long startTime, final TimeZone timeZone) {
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice choice = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice();
        choice.setValidAfterDate(createPiDateTime(startTime, timeZone));
        return createPeriodConditionComplexType(timeZone, choice);
    }

    /**
     * Builds a bounded condition with both dates in the same zone; this method does not check that
     * start comes before end.
     */
    public static nl.ixvodex.fews.castor.pi.PeriodConditionComplexType createPeriodConditionComplexType(final long startTime, final long endTime, final TimeZone timeZone) {
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence sequence = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence();
        sequence.setStartDate(createPiDateTime(startTime, timeZone));
        sequence.setEndDate(createPiDateTime(endTime, timeZone));
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice choice = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice();
        choice.setPeriodConditionComplexTypeChoiceSequence(sequence);
        return createPeriodConditionComplexType(timeZone, choice);
    }

    /**
     * Builds a yearly recurring condition. The month and day values are narrowed to short and
     * passed to GMonthDay unchanged, with no range check in this method.
     */
    public static nl.ixvodex.fews.castor.pi.PeriodConditionComplexType createSeasonalPeriodConditionComplexType(final TimeZone timeZone, final int startMonth, final int startDayOfMonth, final int endMonth, final int endDayOfMonth) {
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence2 sequence = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoiceSequence2();
        sequence.setStartMonthDay(new org.exolab.castor.types.GMonthDay((short) startMonth, (short) startDayOfMonth));
        sequence.setEndMonthDay(new org.exolab.castor.types.GMonthDay((short) endMonth, (short) endDayOfMonth));
        final nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice choice = new nl.ixvodex.fews.castor.pi.PeriodConditionComplexTypeChoice();
        choice.setPeriodConditionComplexTypeChoiceSequence2(sequence);
        return createPeriodConditionComplexType(timeZone, choice);
    }

    /**
     * One choice item per property, in the order of the properties; keys pass through
     * keyTranslator. Date-times are written in GMT.
     */
    public static nl.ixvodex.fews.castor.pi.PropertiesComplexType createCastorProperties(final nl.ixvodex.util.Properties properties, final java.util.function.Function<String, String> keyTranslator) {
        final nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice choice = new nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice();
        // Each case below writes its value as text through the matching toString, so
        // createPropertiesFromCastor can parse it back with the matching parse method.
        for (int i = 0, n = properties.size(); i < n; i++) {
            final String key = keyTranslator.apply(properties.getKey(i));
            final nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem item = new nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem();
            switch (properties.getType(i)) {
                case BOOLEAN:
                    final nl.ixvodex.fews.castor.pi.BoolPropertyComplexType bool = new nl.ixvodex.fews.castor.pi.BoolPropertyComplexType();
                    bool.setKey(key);
                    bool.setValue(Boolean.toString(properties.getBool(i)));
                    item.setBool(bool);
                    break;
                case INT:
                    final nl.ixvodex.fews.castor.pi.IntPropertyComplexType integer = new nl.ixvodex.fews.castor.pi.IntPropertyComplexType();
                    integer.setKey(key);
                    integer.setValue(Integer.toString(properties.getInt(i)));
                    item.setInt(integer);
                    break;
                case FLOAT:
                    final nl.ixvodex.fews.castor.pi.FloatPropertyComplexType floatProperty = new nl.ixvodex.fews.castor.pi.FloatPropertyComplexType();
                    floatProperty.setKey(key);
                    floatProperty.setValue(Float.toString(properties.getFloat(i)));
                    item.setFloat(floatProperty);
                    break;
                case DOUBLE:
                    final nl.ixvodex.fews.castor.pi.DoublePropertyComplexType doubleProperty = new nl.ixvodex.fews.castor.pi.DoublePropertyComplexType();
                    doubleProperty.setKey(key);
                    doubleProperty.setValue(Double.toString(properties.getDouble(i)));
                    item.setDouble(doubleProperty);
                    break;
                case DATE_TIME:
                    final nl.ixvodex.fews.castor.pi.DateTimePropertyComplexType dateTime = new nl.ixvodex.fews.castor.pi.DateTimePropertyComplexType();
                    dateTime.setKey(key);
                    // Uses a new GMT calendar for each date-time instead of the thread-local one,
                    // so the written fields are always in GMT.
                    final Calendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
                    calendar.setTimeInMillis(properties.getDateTime(i));
                    dateTime.setDate(getCastorDate(calendar));
                    dateTime.setTime(getCastorTime(calendar));
                    item.setDateTime(dateTime);
                    break;
                // STRING and any other type fall back to a string property that holds
                // properties.getString(i).
                default:
                    final nl.ixvodex.fews.castor.pi.StringPropertyComplexType string = new nl.ixvodex.fews.castor.pi.StringPropertyComplexType();
                    string.setKey(key);
                    string.setValue(properties.getString(i));
                    item.setString(string);
                    break;
            }
            // All items go into a single choice, and that is the only choice added to the result.
            choice.addPropertiesComplexTypeChoiceItem(item);
        }
        final nl.ixvodex.fews.castor.pi.PropertiesComplexType res = new nl.ixvodex.fews.castor.pi.PropertiesComplexType();
        res.addPropertiesComplexTypeChoice(choice);
        return res;
    }

    // (used by PiModifiersReader): the properties of the castor object (the reverse of createCastorProperties), every
    // key with the prefix in front; date-times are read in GMT
    public static nl.ixvodex.util.Properties createPropertiesFromCastor(final nl.ixvodex.fews.castor.pi.PropertiesComplexType castor, final String prefix) {
        // A missing properties element gives the empty Properties.NONE rather than null.
        if (castor == null) return nl.ixvodex.util.Properties.NONE;
        final nl.ixvodex.util.Properties.Builder builder = new nl.ixvodex.util.Properties.Builder();
        for (nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoice choice : castor.getPropertiesComplexTypeChoice()) {
            for (nl.ixvodex.fews.castor.pi.PropertiesComplexTypeChoiceItem item : choice.getPropertiesComplexTypeChoiceItem()) {
                // An item with none of the six kinds set is skipped. Values are parsed back from
                // text, so a malformed number throws NumberFormatException. Any boolean text other
                // than "true", in any letter case, reads as false.
                if (item.getBool() != null) {
                    builder.addBoolean(prefix + item.getBool().getKey(), Boolean.parseBoolean(item.getBool().getValue()));
                } else if (item.getInt() != null) {
                    builder.addInt(prefix + item.getInt().getKey(), Integer.parseInt(item.getInt().getValue()));
                } else if (item.getFloat() != null) {
                    builder.addFloat(prefix + item.getFloat().getKey(), Float.parseFloat(item.getFloat().getValue()));
                } else if (item.getDouble() != null) {
                    builder.addDouble(prefix + item.getDouble().getKey(), Double.parseDouble(item.getDouble().getValue()));
                } else if (item.getDateTime() != null) {
                    // Reuses getDateTime, so this conversion goes through the thread-local
                    // calendar with its zone set to GMT.
                    builder.addDateTime(prefix + item.getDateTime().getKey(), getDateTime(item.getDateTime().getDate(), item.getDateTime().getTime(), TimeZoneUtils.GMT));
                } else if (item.getString() != null) {
                    builder.addString(prefix + item.getString().getKey(), item.getString().getValue());
                }
            }
        }
        return builder.build();
    }

    // (used by PiModifiersReader): the relative period of whole units (unit, start, end) as the config's relative
    // periods are read; a missing start or end leaves the bound open
    public static nl.ixvodex.util.RelativePeriod createRelativePeriodFromCastor(final nl.ixvodex.fews.castor.pi.RelativePeriodComplexType castor) throws ValidationException {
        // An unknown unit name is rejected before any bound is computed.
        final TimeUnit timeUnit = TimeUnit.get(castor.getUnit());
        if (timeUnit == null) throw new ValidationException("TimeUnit " + castor.getUnit() + " does not exist");
        // Each bound is a whole-unit count times the unit length in milliseconds: for example,
        // start -2 with a unit of 3,600,000 ms gives -7,200,000. A missing start becomes
        // Long.MIN_VALUE, and a missing end below becomes Long.MAX_VALUE.
        final long start = castor.getStart() != null ? Integer.parseInt(castor.getStart()) * timeUnit.getMillis() : Long.MIN_VALUE;
        final long end = castor.getEnd() != null ? Integer.parseInt(castor.getEnd()) * timeUnit.getMillis() : Long.MAX_VALUE;
        // Open bounds pass this check, since Long.MIN_VALUE is never above any end. Two given
        // bounds in reverse order throw ValidationException.
        if (end < start) throw new ValidationException("end < start in relative period " + castor.getStart() + ".." + castor.getEnd() + ' ' + castor.getUnit());
        return nl.ixvodex.util.RelativePeriod.create(start, end);
    }

    /**
     * Looks up the castor datum enum by the datum's name, so the names of the two sets must match.
     */
    public static GeoDatumEnumStringType getPiGeoDatumTypeCastorObject(GeoDatum geoDatumType) {
        return GeoDatumEnumStringType.valueOf(geoDatumType.getName());
    }

    /**
     * Steps whose class is not one of the three PI supports, and the nonequidistant step itself,
     * are written as NONEQUIDISTANT. A fixed-length step is written as the unit
     * TimeUnit.getLargestUnit picks for its length, with HOUR as the bound, plus a multiplier. A
     * complex step is written from its time span's unit, multiplier and divider. The multiplier
     * and divider are left out when they are 1.
     */
    public static TimeStepComplexType getPiTimeStepCastorObject(TimeStep timeStep) {
        final TimeStepComplexType castor = new TimeStepComplexType();
        if (!isPiSupportedTimeStep(timeStep) || timeStep == NoneEquidistantTimeStep.INSTANCE) {
            castor.setUnit(TimeStepUnitEnumStringType.NONEQUIDISTANT);
        } else if (timeStep.isEquidistantMillis()) {
            final SimpleEquidistantTimeStep simpleEquidistantTimeStep = (SimpleEquidistantTimeStep) timeStep;
            final TimeUnit largestUnit = TimeUnit.getLargestUnit(simpleEquidistantTimeStep.getStepMillis(), TimeUnit.HOUR);
            castor.setUnit(TimeStepUnitEnumStringType.valueOf(largestUnit.getName()));
            // The multiplier is the step length divided by the unit length, truncated to int. For
            // example, a 7,200,000 ms step with a 3,600,000 ms unit gives multiplier 2, while a
            // step equal to its unit leaves the multiplier unset.
            final int multiplier = (int) (simpleEquidistantTimeStep.getStepMillis() / largestUnit.getMillis());
            if (multiplier != 1) castor.setMultiplier(multiplier);
        } else {
            assert timeStep.isEquidistant();
            ComplexEquidistantTimeStep complexEquidistantTimeStep = (ComplexEquidistantTimeStep) timeStep;
            TimeSpan length = complexEquidistantTimeStep.getLength();
            castor.setUnit(TimeStepUnitEnumStringType.valueOf(length.getTimeUnit().getName()));
            if (length.getMultiplier() != 1) castor.setMultiplier(length.getMultiplier());
            if (length.getDivider() != 1) castor.setDivider(length.getDivider());
        }
        return castor;
    }

    /**
     * Lists the classes that getPiTimeStepCastorObject can cast to. The test uses instanceof, so
     * subclasses of these classes pass too.
     */
    private static boolean isPiSupportedTimeStep(TimeStep timeStep) {
        return timeStep instanceof NoneEquidistantTimeStep ||
            timeStep instanceof SimpleEquidistantTimeStep ||
            timeStep instanceof ComplexEquidistantTimeStep;
    }

    /**
     * Reads a PI file into the castor class whose descriptor maps its root element.
     */
    public static <T> T unmarshal(File file, Class<T> castorClass) throws IOException {
        // Try-with-resources closes the reader whether unmarshalling succeeds or fails. The file
        // path becomes the source name in error messages.
        try (Reader reader = new BufferedReader(new FileReader(file))) {
            return unmarshal(reader, file.getPath(), castorClass);
        }
    }

    // (used by PiModuleParameters, ModuleParameterModifiers): the castor object as PI xml text with the
    // given root element and the schema location of the given PI schema
    public static String getXmlText(Object castor, String rootElementName, String schemaName) throws IOException {
        // The text is collected in memory and returned only once marshalling has completed.
        java.io.StringWriter writer = new java.io.StringWriter(100);
        try {
            org.exolab.castor.xml.Marshaller marshaller = new org.exolab.castor.xml.Marshaller(writer);
            // Castor validation is switched off, so the object is written as it is. Castor marshal
            // and validation errors are rethrown as IOException naming the root element.
            marshaller.setValidation(false);
            marshaller.setRootElement(rootElementName);
            marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/" + schemaName);
            marshaller.marshal(castor);
        } catch (MarshalException | ValidationException e) {
            throw new IOException("Can not write " + rootElementName + ": " + e.getMessage(), e);
        }
        return writer.toString();
    }

    // (used by PiRunFileWriter): writes the castor object as a PI document with the given root element
    // and the schema location of the given PI schema to the stream writer
    public static void marshal(javax.xml.stream.XMLStreamWriter writer, String virtualFileName, Object castor, String rootElementName, String schemaName) throws IOException {
        try {
            // Uses the same marshaller setup as getXmlText, but errors name virtualFileName
            // instead of the root element.
            org.exolab.castor.xml.Marshaller marshaller = new org.exolab.castor.xml.Marshaller(writer);
            marshaller.setValidation(false);
            marshaller.setRootElement(rootElementName);
            marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/" + schemaName);
            marshaller.marshal(castor);
        } catch (MarshalException | ValidationException e) {
            throw new IOException("Can not write " + virtualFileName + ": " + e.getMessage(), e);
        }
    }

    // (used by general adapter parameter export): writes the castor object as a PI document with the
    // given root element and the schema location of the given PI schema to file, as fast infoset
    // when the file name asks for it
    public static void marshal(File file, Object castor, String rootElementName, String schemaName) throws IOException {
        // Try-with-resources closes the XML stream writer first and then the output stream. A
        // stream-writer failure, whether while creating or closing, is rethrown as IOException
        // naming the file.
        try (java.io.OutputStream out = PiUtils.newOutputStream(file);
             nl.ixvodex.util.io.AutoCloseableXMLStreamWriter writer = nl.ixvodex.util.XmlUtils.createStreamWriter(out, file.getPath())) {
            marshal(writer, file.getPath(), castor, rootElementName, schemaName);
        } catch (javax.xml.stream.XMLStreamException e) {
            throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
        }
    }

    // (used by PiRunFileWriter): the time zone as hours from GMT
    public static nl.ixvodex.fews.castor.pi.TimeZoneChoice createTimeZoneChoice(TimeZone timeZone) {
        nl.ixvodex.fews.castor.pi.TimeZoneChoice res = new nl.ixvodex.fews.castor.pi.TimeZoneChoice();
        // Gives the same hours-from-GMT value that period conditions write for their zone.
        res.setTimeZone(TimeZoneUtils.getTimeZoneAsDouble(timeZone));
        return res;
    }

    /**
     * Parses PI XML held in a string; error messages name the source as <xmlText>, since there is
     * no file.
     */
    public static <T> T createCastorFromXmlText(String xmlText, Class<T> castorClass) throws IOException {
        return unmarshal(new StringReader(xmlText), "<xmlText>", castorClass);
    }

    /**
     * Shared by both public readers. The source name is set as the SAX system id so parser
     * messages can refer to it, a null result becomes an IOException, and Castor errors are
     * rethrown as IOException prefixed with the source name.
     */
    private static <T> T unmarshal(Reader reader, String sourceName, Class<T> castorClass) throws IOException {
        InputSource inputSource = new InputSource(reader);
        inputSource.setSystemId(sourceName);
        try {
            Object res = new Unmarshaller(castorClass).unmarshal(inputSource);
            if (res == null) throw new IOException("Could not unmarshal " + sourceName);
            // Class.cast throws ClassCastException if the document unmarshals to an object of a
            // different class.
            return castorClass.cast(res);
        } catch (MarshalException | ValidationException e) {
            throw new IOException(sourceName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reverse of createPiDateTime: the castor date and time are read as local fields in the given
     * zone, after null checks on the object and the zone.
     */
    public static long getDateTime(final DateTimeComplexType castor, final TimeZone timeZone) {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        if (timeZone == null)
            throw new IllegalArgumentException("timeZone == null");
        return getDateTime(castor.getDate(), castor.getTime(), timeZone);
    }

    /**
     * Convenience form that lays steps of units without a fixed length out on a GMT grid.
     */
    public static TimeStep createTimeStepFromPiCastorAndStartTime(TimeStepComplexType castor, long startTime)
        throws ValidationException {
        return createTimeStepFromPiCastorAndStartTime(castor, startTime, DateUtils.GMT);
    }

    /**
     * Month and year steps are laid out in the given time zone; equidistant steps do not depend on it.
     */
    public static TimeStep createTimeStepFromPiCastorAndStartTime(TimeStepComplexType castor, long startTime, TimeZone gridTimeZone)
        throws ValidationException {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        // NONEQUIDISTANT maps to the shared singleton, which getPiTimeStepCastorObject recognises
        // by identity when the step is written back.
        if (castor.getUnit() == TimeStepUnitEnumStringType.NONEQUIDISTANT) {
            return NoneEquidistantTimeStep.INSTANCE;
        }
        String unitText = castor.getUnit().toString();
        TimeUnit timeUnit = TimeUnit.get(unitText);
        if (timeUnit == null) {
            throw new ValidationException("None existing time unit specified;" + unitText);
        }
        // A unit whose getMillis is Long.MIN_VALUE has no fixed length. It becomes a
        // ComplexEquidistantTimeStep on a grid in gridTimeZone, and only a divider of 1 is
        // accepted for it.
        if (timeUnit.getMillis() == Long.MIN_VALUE) {
            if (castor.getDivider() != 1)
                throw new ValidationException("Time step divider not supported for " + unitText);
            TimeSpan timeSpan = new TimeSpan(timeUnit, castor.getMultiplier(), castor.getDivider());
            ComplexEquidistantTimeStep timeStep = ComplexEquidistantTimeStep.getInstance(timeSpan, gridTimeZone, null, null, null);
            if (!timeStep.isValidTime(startTime)) {

                // The grid is first built in the given zone (GMT for the two-argument form). If startTime is not on it, the gap to the
                // nearest grid time becomes a time zone offset, so the grid passes through
                // startTime. For example, startTime at 02:00 GMT with the nearest grid time at
                // 01:00 gives 3,600,000 ms, which becomes a +1 hour zone.
                long timeZoneOffset = startTime - timeStep.nearestTime(startTime);

                // offsets beyond 12 hours cannot be expressed as a time zone
                if (Math.abs(timeZoneOffset) > 43200000L) {
                    throw new IllegalArgumentException(new Date(startTime) + " is not a valid time for time step " + timeSpan);
                }

                TimeZone timeZone = TimeZoneUtils.getTimeZone(timeZoneOffset);
                timeStep = ComplexEquidistantTimeStep.getInstance(timeSpan, timeZone, null, null, null);
            }
            return timeStep;
        }
        // Fixed-length units divide first and then multiply, both in integer arithmetic. For
        // example, a 3,600,000 ms unit with divider 4 and multiplier 3 gives 900,000 and then
        // 2,700,000 ms, which is passed on together with startTime.
        long stepMillis = timeUnit.getMillis();
        if (castor.hasDivider()) stepMillis /= castor.getDivider();
        if (castor.hasMultiplier()) stepMillis *= castor.getMultiplier();
        return SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(stepMillis, startTime);

    }

    /**
     * Splits the year into a century and a two-digit year, so 1234 becomes 12 and 34, and turns
     * Calendar's 0-based month into the 1-based castor month. The fields are read in the
     * calendar's own zone.
     */
    public static org.exolab.castor.types.Date getCastorDate(final Calendar calendar) {
        if (calendar == null)
            throw new IllegalArgumentException("calendar == null");
        final org.exolab.castor.types.Date castorDate = new org.exolab.castor.types.Date();
        final int year = calendar.get(Calendar.YEAR);
        castorDate.setCentury((short) (year / 100));
        castorDate.setYear((short) (year % 100));
        castorDate.setMonth((short) (calendar.get(Calendar.MONTH) + 1));
        castorDate.setDay((short) calendar.get(Calendar.DAY_OF_MONTH));
        return castorDate;
    }

    /**
     * Copies the clock fields using the 24-hour hour field; the calendar's zone is not written
     * into the castor time.
     */
    public static Time getCastorTime(final Calendar calendar) {
        if (calendar == null)
            throw new IllegalArgumentException("calendar == null");
        final Time castorTime = new Time();
        castorTime.setHour((short) calendar.get(Calendar.HOUR_OF_DAY));
        castorTime.setMinute((short) calendar.get(Calendar.MINUTE));
        castorTime.setSecond((short) calendar.get(Calendar.SECOND));
        castorTime.setMilliSecond((short) calendar.get(Calendar.MILLISECOND));
        return castorTime;
    }

    /**
     * Interprets the castor fields as local time in timeZone, using this thread's shared calendar.
     */
    public static long getDateTime(org.exolab.castor.types.Date date, Time time, TimeZone timeZone) {
        final Calendar calendar = getCalendar(timeZone);
        setFieldsCalendar(calendar, date, time);
        return calendar.getTimeInMillis();
    }

    /**
     * Reverse of getCastorDate and getCastorTime. century * 100 + year rebuilds the full year, so
     * 12 and 34 give 1234, and the castor month is made 0-based again. The fields are only set,
     * not cleared first, and the calendar's zone is left as it is.
     */
    public static void setFieldsCalendar(Calendar calendar, org.exolab.castor.types.Date date, Time time) {
        calendar.set(Calendar.YEAR, date.getCentury() * 100 + date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, date.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, time.getHour());
        calendar.set(Calendar.MINUTE, time.getMinute());
        calendar.set(Calendar.SECOND, time.getSeconds());
        calendar.set(Calendar.MILLISECOND, time.getMilli());
    }

    /**
     * The times of day as "HH:mm" separated by spaces; seconds are dropped.
     */
    public static String getTimesOfDayString(final TimesOfDayTimeStep timeStep) {
        final StringBuilder timesText = new StringBuilder(16);
        for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
            if (i > 0) timesText.append(' ');
            appendTime(timesText, timeStep.getTimeOfDay(i));
        }
        return timesText.toString();
    }


    /**
     * Writes the same space-separated "HH:mm" text as the TimesOfDayTimeStep form, here for the
     * daylight-saving variant.
     */
    public static String getTimesOfDayString(final TimesOfDayDaylightSavingTimeStep timeStep) {
        final StringBuilder timesText = new StringBuilder(16);
        for (int i = 0, timesOfDayCount = timeStep.getTimesOfDayCount(); i < timesOfDayCount; i++) {
            if (i > 0) timesText.append(' ');
            appendTime(timesText, timeStep.getTimeOfDay(i));
        }
        return timesText.toString();
    }

    /**
     * For example, 23400000 is 390 minutes, written as "06:30".
     */
    private static void appendTime(final StringBuilder timesText, final int timeOfDay) {
        // Whole minutes come from integer division, so 23,430,000 ms also gives 390 minutes and
        // the seconds are lost. Hours are not wrapped at 24.
        final int minutes = timeOfDay / 60000;
        timesText.append(TextUtils.padLeft((minutes / 60) + "", 2, '0'));
        timesText.append(':');
        timesText.append(TextUtils.padLeft((minutes % 60) + "", 2, '0'));
    }

    /**
     * The minutes of the hour as two digits separated by spaces, e.g. "00 15 30 45".
     */
    public static String getTimesOfHourString(final TimesOfHourTimeStep timeStep) {
        final StringBuilder timesText = new StringBuilder(16);
        for (int i = 0, timesOfHourCount = timeStep.getTimesOfHourCount(); i < timesOfHourCount; i++) {
            if (i > 0) timesText.append(' ');
            // Converts milliseconds past the hour to whole minutes: for example, 900,000 gives 15,
            // written "15", and a single-digit minute gets a leading zero.
            final int minutes = (int) (timeStep.getTimeOfHour(i) / 60000L);
            timesText.append(TextUtils.padLeft(minutes + "", 2, '0'));
        }
        return timesText.toString();
    }
}
