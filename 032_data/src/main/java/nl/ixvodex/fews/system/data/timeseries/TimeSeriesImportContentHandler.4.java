/*
 * Collects the parts of one imported sample through setter calls (header, time, value, flag,
 * comment, user, properties and modifier) into per-instance "current" fields, and keeps a map of
 * open containers keyed by header so that returning to an earlier header reuses its container. A
 * header setter must be called before the query methods, which throw IllegalStateException while
 * no container is current, and a time must be set before asking whether the current time is
 * rejected. Time fields use Long.MAX_VALUE for "not set yet" and Long.MIN_VALUE for "absent or
 * invalid". Missing and trace values are matched by exact value or inclusive min/max range, and
 * values are scaled with the current container's multiplier and increment.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.VersionProvider;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Content handler used to import time series. It takes care of missing values, trace values and unit and datum
 * conversions of the imported values.
 */
public class TimeSeriesImportContentHandler
    implements DeprecatedContentHandlerWithModifiers {

    private static final Logger log = LogManager.getLogger();

    /**
     * setSampleId reads this type to drop sample ids for temporary series, and the setValue
     * methods read it to make ANNOTATION values TEXT instead of SCALAR.
     */
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * When non-null, setComment stores null for any comment this predicate rejects.
     */
    private @Nullable Predicate<String> commentFilter = null;
    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;

    /**
     * Exact values treated as missing; NaN and infinities count as missing even when this array is
     * empty.
     */
    private float[] missingValues = Clasz.floats.emptyArray();
    /**
     * The min and max arrays are read pairwise by index, so each min array must be at least as
     * long as its max partner's loop bound, that is, both of equal length.
     */
    private float[] minMissingValues = Clasz.floats.emptyArray();
    private float[] maxMissingValues = Clasz.floats.emptyArray();
    private float[] traceValues = Clasz.floats.emptyArray();
    private float[] minTraceValues = Clasz.floats.emptyArray();
    private float[] maxTraceValues = Clasz.floats.emptyArray();

    /**
     * Kept between calls so setTime can pass the previous instance back to
     * FastGregorianCalendar.getInstance.
     */
    private @Nullable FastGregorianCalendar calendar = null;
    private @Nullable Period estimatedPeriod = null;
    private boolean rejectCompleteSampleOnUnmappableId = true;

    /**
     * Filled only by setTimeSeriesHeader; containers made by setNewTimeSeriesHeader are never put
     * here.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();

    /**
     * Long.MAX_VALUE means no time has been set; isCurrentTimeSeriesHeaderForCurrentTimeRejected
     * throws while it is still this value.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;
    private TimeSeriesArray.Type currentValueType = TimeSeriesArray.Type.SCALAR;
    private char currentExternalDecimalSeparator = '.';
    private float currentExternalValue = Float.NaN;
    private float currentExternalMinValue = Float.NaN;
    private float currentExternalMaxValue = Float.NaN;
    private @Nullable String currentExternalStringValue = null;
    private @Nullable String currentExternalStringMinValue = null;
    private @Nullable String currentExternalStringMaxValue = null;
    /**
     * Cleared together with the season and period in setNewTimeSeriesHeader, but not in
     * setTimeSeriesHeader.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private @Nullable Season currentRatingCurveSeason = null;
    private @Nullable Period currentRatingCurvePeriod = null;
    private @Nullable String currentExternalSampleId = null;
    private @Nullable String modifierName = null;
    private long modifierValidTime = Long.MAX_VALUE;
    private long modifierStartTime = Long.MIN_VALUE;
    private long modifierEndTime = Long.MAX_VALUE;
    /**
     * Cached descriptor that every change of modifier name or time resets to null.
     */
    private @Nullable ModifierDescriptor modifierDescriptor = null;
    @Nullable
    private TimeSeriesModifierType modifierType = null;

    private @Nullable Flag currentExternalFlag = null;
    /**
     * -1 means no integer flag; the three setFlag overloads keep exactly one of the object, int
     * and string forms set.
     */
    private int currentExternalIntFlag = -1;
    private @Nullable String currentExternalStringFlag = null;
    private @Nullable String currentFlagSource = null;
    /**
     * Number of flag source column slots in use; the arrays below can be longer and keep their old
     * entries for reuse.
     */
    private int currentColumnFlagSourceCount = 0;
    /**
     * These three arrays are parallel and indexed by the column handle that addFlagSourceColumn
     * returns.
     */
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;

    private @Nullable String currentComment = null;
    private @Nullable String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    /**
     * setProperties splits currentProperties into these two sets by the scope in the sample
     * metadata schema.
     */
    private Properties splitSampleProperties = Properties.NONE;
    private Properties splitValueProperties = Properties.NONE;

    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
    private @Nullable Geometry currentGeometry = null;

    /**
     * Null until setTimeSeriesHeader or setNewTimeSeriesHeader has been called.
     */
    private @Nullable Container current = null;

    private final RegionConfig regionConfig;
    private final SampleMetadataSchema sampleMetadataSchema;

    public final void setTimeAndRange(long externalTime, long startTime, long endTime) {
        // A caller's Long.MAX_VALUE is turned into Long.MIN_VALUE, so "no time" is stored as
        // absent rather than as the "not set yet" marker; for example startTime MAX_VALUE is
        // stored as MIN_VALUE.
        externalTime = externalTime == Long.MAX_VALUE ? Long.MIN_VALUE : externalTime;
        startTime = startTime == Long.MAX_VALUE ? Long.MIN_VALUE : startTime;
        endTime = endTime == Long.MAX_VALUE ? Long.MIN_VALUE : endTime;
        this.currentExternalTime = externalTime;
        this.currentStartTime = startTime;
        this.currentEndTime = endTime;
    }

    public final void setTime(final TimeZone timeZone, final int year, final int month, final int day, final int hour,
        final int minute, final int second, final int millisecond) {
        Arguments.require.notNull(timeZone);
        // The previous calendar is handed back to getInstance, with a fixed US locale.
        calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, calendar);
        // Non-lenient mode is meant to make impossible field combinations, such as day 31 of month
        // 4, fail in getTimeInMillis instead of rolling over; the catch below handles that
        // failure.
        calendar.setLenient(false);
        //noinspection MagicConstant
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        try {
            // This overload never sets a range, so start and end are reset to absent before the
            // time is computed.
            this.currentStartTime = Long.MIN_VALUE;
            this.currentEndTime = Long.MIN_VALUE;
            currentExternalTime = calendar.getTimeInMillis();
        } catch (final Exception e) {
            logWarn(
                String.format(
                    "Not a valid date time %d/%d/%d %s:%s:%s.%s",
                    year,
                    month,
                    day,
                    TextUtils.padLeft(TextUtils.toString(hour), 2, '0'),
                    TextUtils.padLeft(TextUtils.toString(minute), 2, '0'),
                    TextUtils.padLeft(TextUtils.toString(second), 2, '0'),
                    TextUtils.padLeft(TextUtils.toString(millisecond), 3, '0')));
            // An invalid date leaves the time as Long.MIN_VALUE, the absent marker, after the
            // warning.
            currentExternalTime = Long.MIN_VALUE;
        }
    }

    public final void setTime(TimeZone timeZone, final String date, final String time) {
        // Unlike the numeric setTime, this overload leaves currentStartTime and currentEndTime
        // unchanged.
        currentExternalTime = parseTime(timeZone, date, time);
    }

    public final void setTimeAndRange(
        TimeZone timeZone,
        String date,
        final String time,
        final String startTime,
        final String endTime) {
        this.currentExternalTime = parseTime(timeZone, date, time);
        // Start and end are parsed against the same date string as the time itself.
        this.currentStartTime = parseTime(timeZone, date, startTime);
        this.currentEndTime = parseTime(timeZone, date, endTime);
    }

    public final void setTime(TimeZone timeZone, final String date, final String hourMinute, final String second, final String millisecond) {
        currentExternalTime = parseTime(timeZone, date, hourMinute, second, millisecond);
    }

    public final void setModifierValidTime(final long time) {
        // Long.MIN_VALUE is refused; an unchanged value returns early so the cached
        // modifierDescriptor survives, and any real change clears it.
        if(time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if((this.modifierValidTime == time)) return;
        this.modifierValidTime = time;
        modifierDescriptor = null;
    }

    public final void setModifierStartTime(final long time) {
        if(time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        // Unlike the valid and end time setters, this one has no equality check and clears the
        // descriptor on every call.
        this.modifierStartTime = time;
        modifierDescriptor = null;
    }

    public final void setModifierEndTime(final long time) {
        if(time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if((this.modifierEndTime == time)) return;
        this.modifierEndTime = time;
        modifierDescriptor = null;
    }

    public final void setFlag(final int flag) {
        currentExternalFlag = null;
        currentExternalIntFlag = flag;
        currentExternalStringFlag = null;
    }

    public final void setFlag(final String flag) {
        currentExternalFlag = null;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = flag;
    }

    public final void setFlag(final Flag flag) {
        // For the two SET_FLAG_ONLY_TO_ORIGINAL flags, flush() is called before the new flag
        // replaces the old one.
        if(flag == Flag.SET_FLAG_ONLY_TO_ORIGINAL_RELIABLE
            || flag == Flag.SET_FLAG_ONLY_TO_ORIGINAL_UNRELIABLE)
            flush();
        currentExternalFlag = flag;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = null;
    }

    public final void setFlagSource(String flagSource) {
        currentFlagSource = TextUtils.trimToNull(flagSource);
    }

    public final void clearFlagSourceColumns() {
        this.currentColumnFlagSourceCount = 0;
    }

    /**
     * Throws when columnId is already among the active columns, then returns the next slot index
     * as its handle and resets that slot's flag source to null.
     */
    public final int addFlagSourceColumn(final String columnId) {
        if(StringArrayUtils.indexOf(currentFlagSourceColumnIds, 0, currentColumnFlagSourceCount, columnId) != -1)
            throw new IllegalArgumentException(String.format("%s already added", columnId));
        final int columnHandle = currentColumnFlagSourceCount++;
        // Only the flag source array length is checked, which works because all three arrays are
        // always resized to the same capacity together.
        if(currentColumnsFlagSources.length < currentColumnFlagSourceCount) {
            final int newCapacity = ObjectArrayUtils.newCapacity(currentColumnFlagSourceCount);
            currentFlagSourceColumnIds = Clasz.strings.resizeArray(currentFlagSourceColumnIds, newCapacity);
            currentFlagSourceColumns =
                FlagSourceColumn.clasz.resizeArray(currentFlagSourceColumns, newCapacity);
            currentColumnsFlagSources =
                Clasz.strings.resizeArray(currentColumnsFlagSources, newCapacity);
        }
        // The region config lookup is skipped when the slot still holds the same id, for example
        // when clearFlagSourceColumns is followed by re-adding the same columns in the same order.
        if(!TextUtils.equals(currentFlagSourceColumnIds[columnHandle], columnId)) {
            currentFlagSourceColumnIds[columnHandle] = columnId;
            currentFlagSourceColumns[columnHandle] =
                regionConfig.getFlagSourceColumns().get(columnId);
        }
        currentColumnsFlagSources[columnHandle] = null;
        return columnHandle;
    }

    /**
     * The handle must lie in [0, currentColumnFlagSourceCount), so a handle from before
     * clearFlagSourceColumns is refused until it is added again.
     */
    public final void setColumnFlagSource(final int columnHandle, final String flagSource) {
        if(columnHandle < 0) throw new IllegalArgumentException("columnHandle < 0");
        if(columnHandle >= this.currentColumnFlagSourceCount) throw new IllegalArgumentException("columnHandle >= currentColumnFlagSourceCount");
        currentColumnsFlagSources[columnHandle] = flagSource;
    }

    public final void setSampleId(final @Nullable String sampleId) {
        // For a temporary time series type, a non-null sample id is ignored with a warning; null
        // is always accepted.
        if (sampleId != null && timeSeriesType.isTemporary()) {
            log.warn("Cannot set sampleId {} for temporary time series.", sampleId);
            return;
        }
        this.currentExternalSampleId = sampleId;
    }

    public final void setModifierName(String modifierName) {
        if (TextUtils.equals(this.modifierName, modifierName)) return;
        this.modifierName = modifierName;
        modifierDescriptor = null;
    }

    public final void setOutOfDetectionRangeFlag(final OutOfDetectionRangeFlag flag) {
        Arguments.require.notNull(flag);
        this.currentOutOfDetectionRangeFlag = flag;
    }

    public final void setState(final State state) {
        Arguments.require.notNull(state);
        currentState = state;
    }

    @Override
    public final void setComment(final @Nullable String comment) {
        // A rejected comment becomes null; an accepted one is trimmed, and trimToNull turns a
        // blank comment into null.
        if (commentFilter != null && comment != null && !commentFilter.test(comment)) {
            currentComment = null;
        } else {
            this.currentComment = TextUtils.trimToNull(comment);
        }
    }

    public final void setUser(String user) {
        this.currentUser = TextUtils.trimToNull(user);
    }

    public final void setProperties(Properties properties) {
        Arguments.require.notNull(properties);
        currentProperties = properties;
        Properties.Builder sample = new Properties.Builder();
        Properties.Builder value = new Properties.Builder();
        // A property with a schema definition whose scope is not VALUE goes to the sample set; a
        // property without a definition, or with VALUE scope, goes to the value set.
        for (int i = 0; i < currentProperties.size(); i++) {
            String propId = currentProperties.getKey(i);
            PropertyType type = currentProperties.getType(i);
            SampleMetadataPropertyDef propertyDef = sampleMetadataSchema.getPropertyDef(propId);
            if ((propertyDef != null) && (propertyDef.getScope() != PropertyScopeEnumStringType.VALUE)) {
                addProperty(sample, propId, type);
            } else {
                addProperty(value, propId, type);
            }
        }
        splitSampleProperties = sample.build();
        splitValueProperties = value.build();
    }

    /**
     * Copies the property with this id and type from currentProperties; a type not handled by the
     * switch is silently left out.
     */
    private void addProperty(Properties.Builder builder, final String propId, final PropertyType type) {
        switch (type) {
            case STRING:
                builder.addString(propId, currentProperties.getString(propId));
                break;
            case INT:
                builder.addInt(propId, currentProperties.getInt(propId));
                break;
            case DOUBLE:
                builder.addDouble(propId, currentProperties.getDouble(propId));
                break;
            case BOOLEAN:
                builder.addBoolean(propId, currentProperties.getBool(propId));
                break;
            case DATE_TIME:
                builder.addDateTime(propId, currentProperties.getDateTime(propId));
                break;
            case FLOAT:
                builder.addFloat(propId, currentProperties.getFloat(propId));
                break;
        }
    }

    @Override
    public final void setTimeSeriesHeader(final TimeSeriesHeader header) {
        Arguments.require.notNull(header);

        // Runs before any lookup, in both header setters, even when the same header is set again.
        closeOnHeaderChange();

        // Fast path: the very same header object with an unchanged version keeps the current
        // container without a map lookup.
        if(header instanceof VersionProvider) {
            if(current != null
                && current.externalHeaderIdentity == header
                && ((VersionProvider)header).getVersion() == current.externalHeaderVersion) return;
        }

        //See if series was not already open
        current = openContainers.get(header);
        if (current != null) return;

        current = createContainer(header);
        // Containers reached through this method stay open across header changes, unlike those
        // from setNewTimeSeriesHeader.
        current.closeOnHeaderChange = false;
        // Keyed by the container's externalHeader rather than by the argument.
        openContainers.put(current.externalHeader, current);
    }

    @Override
    public void setNewTimeSeriesHeader(final TimeSeriesHeader header) {
        Arguments.require.notNull(header);

        closeOnHeaderChange();
        // Unlike setTimeSeriesHeader, a new header discards rating curve equations, season and
        // period collected for the previous one.
        currentExternalRatingCurveEquations.clear();
        currentRatingCurveSeason = null;
        currentRatingCurvePeriod = null;

        // This container is never put into openContainers, so a later setTimeSeriesHeader with an
        // equal header creates a separate one.
        current = createContainer(header);
        current.closeOnHeaderChange = true;

    }

    public final void setEstimatedPeriod(final Period period) {
        Arguments.require.notNull(period);
        estimatedPeriod = period;
    }

    public final boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        final Container current = this.current;
        ExceptionUtils.illegalStateWhen(current == null, "First call setHeader(...)");
        // A container without a fewsHeader means the external header could not be mapped, so every
        // time is rejected.
        return current.fewsHeader == null;
    }

    public final boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        final Container current = this.current;
        ExceptionUtils.illegalStateWhen(current == null, "First call setHeader(...)");
        ExceptionUtils.illegalStateWhen(currentExternalTime == Long.MAX_VALUE, "First call setTime(time)");
        // Checks run in order: mapping, then sample, then time; an unmapped header rejects the
        // sample id only while rejectCompleteSampleOnUnmappableId is true, which is its default.
        if (current.fewsHeader == null) {
            if (rejectCompleteSampleOnUnmappableId) rejectCurrentExternalSampleId();
            return true;
        }
        if (!checkSample()) {
            rejectCurrentExternalSampleId();
            return true;
        }
        if (!checkTime()) {
            rejectCurrentExternalSampleId();
            return true;
        }
        return false;
    }

    public final boolean isCurrentTimeSeriesAlphanumeric() {
        final Container current = this.current;
        ExceptionUtils.illegalStateWhen(current == null, "First call setHeader(...)");
        // The series counts as alphanumeric whenever its value enumeration is not none.
        return !current.timeSeriesValueEnumeration.isNone();
    }

    public final boolean isCurrentTimeSeriesTemporary() {
        ExceptionUtils.illegalStateWhen(current == null, "First call setHeader(...)");
        // An unmapped header is reported as not temporary.
        if (current.fewsHeader == null) return false;
        TimeSeriesType timeSeriesType = current.fewsHeader.getTimeSeriesSet().getTimeSeriesType();
        return timeSeriesType == TimeSeriesType.TEMPORARY || timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
    }

    public final @Nullable Geometry getOverrulingGeometry() {
        ExceptionUtils.illegalStateWhen(current == null, "First call setHeader(...)");
        if(current.fewsHeader == null) return null;
        // For a rating curve whose stage multiplier is not 1, the location point at the current
        // time is returned with z divided by the multiplier; for example z 2.0 with multiplier 100
        // gives 0.02.
        if(current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE
            && current.ratingCurveStageMultiplier != 1f) {
            final GeoPoint geoPoint = current.fewsHeader.getLocation().getGeoPoint(currentExternalTime);
            return geoPoint.getGeoDatum().createXYZ(geoPoint.getX(), geoPoint.getY(), geoPoint.getZ() / current.ratingCurveStageMultiplier);
        }
        return current.fewsHeader.getGeometry();
    }

    public final GeoDatum getDefaultGeoDatum() {
        return defaultGeoDatum;
    }

    public final void setGeometry(final Geometry geometry) {
        currentGeometry = geometry;
    }

    @Override
    public final void setValueResolution(float valueResolution) {
        // Only the magnitude is kept, so a resolution of -0.01 is stored as 0.01.
        currentExternalValueResolution = Math.abs(valueResolution);
    }

    public final void setDomainAxesValueResolutions(float... resolutions) {
        currentExternalDomainValuesResolutions = Clasz.floats.copyOfArray(resolutions);
    }

    public final void setDefaultGeoDatum(GeoDatum defaultGeoDatum) {
        this.defaultGeoDatum = defaultGeoDatum;
    }

    // value conversions ****************************************************************************************************

    private boolean isMissingValue(float value) {
        // NaN and infinities count as missing whatever has been configured.
        if (Float.isNaN(value)) return true;
        if (Float.isInfinite(value)) return true;
        for (float missingValue : missingValues) {
            if (value == missingValue) return true;
        }
        for (int i = 0; i < minMissingValues.length; i++) {
            // Ranges are inclusive at both ends; with min -999 and max -990, a value of -995 is
            // missing.
            if (minMissingValues[i] <= value && value <= maxMissingValues[i]) return true;
        }
        return false;
    }

    private void replaceMissingsWithNaN(float[] values) {
        // Only configured values and ranges are replaced; unlike isMissingValue, infinities are
        // left as they are.
        for (float missingValue : missingValues) {
            FloatArrayUtils.replace(values, missingValue, Float.NaN);
        }
        for (int i = 0; i < minMissingValues.length; i++) {
            FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
        }
    }

    private boolean isTraceValue(float value) {
        for (float traceValue : traceValues) {
            if (value == traceValue) return true;
        }
        for (int i = 0; i < minTraceValues.length; i++) {
            if (minTraceValues[i] <= value && value <= maxTraceValues[i]) return true;
        }
        return false;
    }

    private void replaceTracesWithZero(float[] values) {
        // Configured trace values and inclusive trace ranges are replaced by 0.
        for (float traceValue : traceValues) {
            FloatArrayUtils.replace(values, traceValue, 0);
        }
        for (int i = 0; i < minTraceValues.length; i++) {
            FloatArrayUtils.replace(values, minTraceValues[i], maxTraceValues[i], 0);
        }
    }

    private void convertUnitAndDatum(float[] values) {
        float increment = current.increment;
        float multiplier = current.multiplier;
        // An increment of 0 with a multiplier of 1 changes nothing, so the loop is skipped.
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) {
            // Scale first, then shift; for example 250 with multiplier 0.01 and increment 1.5
            // becomes 4.0.
            values[i] = values[i] * multiplier + increment;
        }
    }

    private void convertDomainUnit(float[] values, final int axisIndex) {
        // axisIndex must be a valid index into the current container's domain increment and
        // multiplier arrays.
        float increment = current.domainIncrements[axisIndex];
        float multiplier = current.domainMultipliers[axisIndex];
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i] * multiplier + increment;
        }
    }

    // SETVALUE **************************************************************************************************************

    @Override
    public final void setValue(float value) {
        // A numeric value clears the modifier type and any string value, and min and max both take
        // the value, so the sample has no range.
        modifierType = null;
        currentValueType = (timeSeriesType == TimeSeriesType.ANNOTATION) ? TimeSeriesArray.Type.TEXT : TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalValue = value;
        currentExternalMinValue = value;
        currentExternalMaxValue = value;
    }

    public final void setValueAndRange(float value, float min, float max) {
        // Same as setValue(float), except that min and max are given explicitly.
        modifierType = null;
        currentValueType = (timeSeriesType == TimeSeriesType.ANNOTATION) ? TimeSeriesArray.Type.TEXT : TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalValue = value;
        currentExternalMinValue = min;
        currentExternalMaxValue = max;
    }

    public final void setValue(char decimalSeparator, final @Nullable String value) {
        modifierType = null;
        currentValueType = (timeSeriesType == TimeSeriesType.ANNOTATION) ? TimeSeriesArray.Type.TEXT : TimeSeriesArray.Type.SCALAR;
        // The numeric fields become NaN; the string and its decimal separator are kept for later
        // parsing.
        currentExternalValue = Float.NaN;
        currentExternalDecimalSeparator = decimalSeparator;
        // A null value is stored as an empty string, never as null, and surrounding whitespace is
        // removed.
        this.currentExternalStringValue = (value == null ? "" : value).trim();
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalMinValue = Float.NaN;
        currentExternalMaxValue = Float.NaN;
    }
}
