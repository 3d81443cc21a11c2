/*
 * Collects the fields of each imported time series value through a sequence of setter calls (time,
 * flag, flag source, state, comment, user, properties and value) and groups them in one container
 * per time series header. setTimeSeriesHeader reuses a container held in openContainers, keyed by
 * header; setNewTimeSeriesHeader builds a new container that is not added to that map. A header
 * must be set before any rejection or geometry query, and a time must be set before asking whether
 * the current time is rejected. Changing the modifier name or time clears the cached
 * modifierDescriptor. Numeric values go through missing-value and trace-value checks and a linear
 * conversion that uses the current container's multiplier and increment.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Clasz;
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

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * setValue picks the TEXT array type when this is ANNOTATION, and setSampleId ignores a
     * non-null sample id when this type is temporary.
     */
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * When null, setComment keeps every comment; otherwise only comments that pass the test are
     * kept.
     */
    private Predicate<String> commentFilter = null;
    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;
    /**
     * A value counts as missing if it equals one of these, or if it falls in an inclusive range
     * built from minMissingValues[i] and maxMissingValues[i], which are paired by index.
     */
    private float[] missingValues = Clasz.floats.emptyArray();
    private float[]    minMissingValues = Clasz.floats.emptyArray();
    private float[]    maxMissingValues = Clasz.floats.emptyArray();
    /**
     * Trace values use the same layout: single values here, plus inclusive ranges paired by index
     * in minTraceValues and maxTraceValues.
     */
    private float[] traceValues = Clasz.floats.emptyArray();
    private float[]    minTraceValues = Clasz.floats.emptyArray();
    private float[]    maxTraceValues = Clasz.floats.emptyArray();
    /**
     * Passed back into FastGregorianCalendar.getInstance on every field-based setTime call, so the
     * previous instance is offered for reuse.
     */
    private FastGregorianCalendar calendar = null;
    private Period estimatedPeriod = null;
    /**
     * When a header maps to no internal header, this decides whether the whole current sample id
     * is rejected or only the value.
     */
    private boolean rejectCompleteSampleOnUnmappableId = true;
    /**
     * Only setTimeSeriesHeader adds entries here, under the container's external header.
     */
    private final Map<TimeSeriesHeader,Container> openContainers = new HashMap<>();
    /**
     * Long.MAX_VALUE means no time has been set yet, and
     * isCurrentTimeSeriesHeaderForCurrentTimeRejected throws while it stays at that value.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;
    private TimeSeriesArray.Type currentValueType = null;
    private float currentExternalValue = Float.NaN;
    private float currentExternalMinValue = Float.NaN;
    private float currentExternalMaxValue = Float.NaN;
    private String currentExternalStringValue = null;
    private String currentExternalStringMinValue = null;
    private String currentExternalStringMaxValue = null;
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private Season currentRatingCurveSeason = null;
    private Period currentRatingCurvePeriod = null;
    private String currentExternalSampleId = null;
    private String modifierName = null;
    /**
     * The modifier time setters reject Long.MIN_VALUE, so these defaults can only be restored by
     * the field initialisers.
     */
    private long modifierValidTime = Long.MAX_VALUE;
    private long modifierStartTime = Long.MIN_VALUE;
    private long modifierEndTime = Long.MAX_VALUE;
    /**
     * Cached descriptor; it is set back to null whenever the modifier name, valid time, start time
     * or end time changes.
     */
    private ModifierDescriptor modifierDescriptor = null;
    private TimeSeriesModifierType modifierType = null;
    private Flag currentExternalFlag = null;
    /**
     * -1 means no integer flag. The three flag forms exclude each other: every setFlag overload
     * stores one form and clears the other two.
     */
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;
    private String currentFlagSource = null;
    /**
     * Number of active flag source columns. The three arrays below may be longer than this, and
     * slots beyond the count keep their old ids so they can be reused.
     */
    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    private String currentComment = null;
    private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    /**
     * Rebuilt from currentProperties by every setProperties call: sample-scoped keys go here and
     * value-scoped keys go into splitValueProperties.
     */
    Properties splitSampleProperties=Properties.NONE;
    Properties splitValueProperties=Properties.NONE;
    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
    private Geometry currentGeometry = null;
    /**
     * Null until the first header call; every query method throws IllegalStateException while it
     * is null.
     */
    private Container current = null;
    private final RegionConfig regionConfig;
    private final SampleMetadataSchema sampleMetadataSchema;

    @Override public void setTimeAndRange(final long time, final long start, final long end) {
        // Long.MAX_VALUE is the "not set" marker, so an explicit MAX_VALUE is stored as MIN_VALUE
        final long time1 = time == Long.MAX_VALUE ? Long.MIN_VALUE : time;
        final long start1 = start == Long.MAX_VALUE ? Long.MIN_VALUE : start;
        final long end1 = end == Long.MAX_VALUE ? Long.MIN_VALUE : end;

        currentExternalTime = time1;
        currentStartTime = start1;
        currentEndTime = end1;
    }

    @Override public void setTime(final TimeZone timeZone, final int year, final int month, final int day,
        final int hour, final int minute, final int second, final int millisecond) {
        if (timeZone == null) throw new IllegalArgumentException("timeZone == null");
        calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, calendar);
        // Non-lenient, so a field out of range, such as day 31 with month 4, makes getTimeInMillis
        // throw instead of rolling over into the next month.
        calendar.setLenient(false);
        // Months arrive 1-based and Calendar expects 0-based, so month 4 is passed as 3.
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);

        long time;
        long endTime = Long.MIN_VALUE;
        final long startTime = Long.MIN_VALUE;
        try {
            time = calendar.getTimeInMillis();
        } catch (Exception e) {
            logWarn(String.format("Not a valid date time %d/%d/%d %s:%s:%s.%s", year, month, day,
                TextUtils.padLeft(TextUtils.toString(hour), 2, '0'),
                TextUtils.padLeft(TextUtils.toString(minute), 2, '0'),
                TextUtils.padLeft(TextUtils.toString(second), 2, '0'),
                TextUtils.padLeft(TextUtils.toString(millisecond), 3, '0')));
            // An invalid date is logged and stored as Long.MIN_VALUE rather than aborting the
            // import.
            time = Long.MIN_VALUE;
        }

        // A time given as fields has no range, so start and end are both set to Long.MIN_VALUE.
        currentStartTime = startTime;
        currentEndTime = endTime;
        currentExternalTime = time;
    }

    @Override public void setTime(final TimeZone timeZone, final String date, final String time) {
        final long externalTime = parseTime(timeZone, date, time);
        currentStartTime = Long.MIN_VALUE;
        currentEndTime = Long.MIN_VALUE;
        currentExternalTime = externalTime;
    }

    @Override
    public void setTimeAndRange(final TimeZone timeZone,
        final String date, final String time,
        final String startTime, final String endTime) {
        final long externalTime = parseTime(timeZone, date, time);
        // The start and end strings are parsed against the same date string as the main time.
        final long externalStartTime = parseTime(timeZone, date, startTime);
        final long externalEndTime = parseTime(timeZone, date, endTime);

        currentExternalTime = externalTime;
        currentStartTime = externalStartTime;
        currentEndTime = externalEndTime;
    }

    @Override public void setTime(final TimeZone timeZone, final String date, final String time, final String startTime,
        final String endTime) {
        // The start and end fields are not assigned here; the range strings only feed the
        // parseTime call.
        final long externalTime = parseTime(timeZone, date, time, startTime, endTime);
        currentExternalTime = externalTime;
    }

    public void setModifierValidTime(final long time) {
        if (time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        // An unchanged valid time returns early and keeps the cached descriptor.
        if (modifierValidTime == time) return;
        modifierValidTime = time;
        modifierDescriptor = null;
    }

    public void setModifierStartTime(final long time) {
        if (time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        // Unlike the valid-time and end-time setters, this has no equality check, so the cached
        // descriptor is always cleared.
        modifierStartTime = time;
        modifierDescriptor = null;
    }

    public void setModifierEndTime(final long time) {
        if (time == Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if (modifierEndTime == time) return;
        modifierEndTime = time;
        modifierDescriptor = null;
    }

    @Override public void setFlag(final int flag) {
        currentExternalFlag = null;
        currentExternalIntFlag = flag;
        currentExternalStringFlag = null;
    }

    @Override public void setFlag(final String flag) {
        currentExternalFlag = null;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = flag;
    }

    @Override public void setFlag(final Flag flag) {
        // flush() runs before the new flag is stored, so it still sees the flag that was current
        // before this call.
        if (flag == Flag.SET_FLAG_ONLY_TO_ORIGINAL_RELIABLE ||
            flag == Flag.SET_FLAG_ONLY_TO_ORIGINAL_UNRELIABLE) flush();
        currentExternalFlag = flag;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = null;
    }

    @Override public void setFlagSource(final String flagSource) {
        currentFlagSource = flagSource;
    }

    @Override
    public void clearFlagSourceColumns() {
        // Only the count is reset; ids and their resolved FlagSourceColumn objects stay in the
        // arrays so addFlagSourceColumn can reuse them.
        currentColumnFlagSourceCount=0;
    }

    @Override
    public int addFlagSourceColumn(final String columnId) {
        // Duplicates are checked only among the active columns, so an id left in a slot beyond the
        // count does not count as added.
        if (StringArrayUtils.indexOf(currentFlagSourceColumnIds,0,currentColumnFlagSourceCount, columnId)!= -1)
            throw new IllegalArgumentException(columnId+" already added");
        // The returned handle is the column's index, which is the count before it is incremented:
        // 0 for the first column after a clear.
        final int sourceColumnHandle = currentColumnFlagSourceCount++;
        // currentColumnsFlagSources serves as the capacity check for all three arrays, because
        // they are always resized together to the same size.
        if (currentColumnsFlagSources.length < currentColumnFlagSourceCount ) {
            final int size = ObjectArrayUtils.newCapacity(currentColumnFlagSourceCount);
            currentFlagSourceColumnIds = Clasz.strings.resizeArray(currentFlagSourceColumnIds,size);
            currentFlagSourceColumns = FlagSourceColumn.clasz.resizeArray(currentFlagSourceColumns,size);
            currentColumnsFlagSources  = Clasz.strings.resizeArray(currentColumnsFlagSources,size);
        }
        // If the slot already holds this id from before a clear, the region config lookup is
        // skipped and the old FlagSourceColumn is kept.
        if (!TextUtils.equals(currentFlagSourceColumnIds[sourceColumnHandle], columnId) ) {
            currentFlagSourceColumnIds[sourceColumnHandle] = columnId;
            currentFlagSourceColumns[sourceColumnHandle] = regionConfig.getFlagSourceColumns().get(columnId);
        }
        // Each newly added column starts with no flag source until setColumnFlagSource is called
        // with its handle.
        currentColumnsFlagSources[sourceColumnHandle] = null;
        return sourceColumnHandle;
    }

    @Override
    public void setColumnFlagSource(final int columnHandle, final String flagSource) {
        // Valid handles are 0 up to, but not including, the number of columns added since the last
        // clear.
        if (columnHandle <0 ) throw new IllegalArgumentException("columnHandle < 0");
        if (columnHandle >= currentColumnFlagSourceCount ) throw new IllegalArgumentException("columnHandle >= currentColumnFlagSourceCount");
        currentColumnsFlagSources[columnHandle] = flagSource;
    }

    @Override
    public void setSampleId(final String sampleId) {
        // A null sample id is always accepted, so it can clear the id even for temporary series.
        if (sampleId != null && timeSeriesType.isTemporary()) {
            log.warn("Cannot set sampleId {} for temporary time series.", sampleId);
            return;
        }
        currentExternalSampleId = sampleId;
    }

    @Override public void setModifierName(final String name) {
        // An equal name returns early and keeps the cached descriptor.
        if (TextUtils.equals(modifierName, name)) return;
        modifierName = name;
        modifierDescriptor = null;
    }

    @Override public void setOutOfDetectionRangeFlag(final OutOfDetectionRangeFlag flag) {
        if (flag == null) throw new IllegalArgumentException("flag == null");
        currentOutOfDetectionRangeFlag = flag;
    }

    @Override public void setState(final State state) {
        if (state == null) throw new IllegalArgumentException("state == null");
        currentState = state;
    }

    @Override public void setComment(final String comment) {
        // A null comment skips the filter. A comment that fails the filter clears currentComment
        // instead of keeping the previous one.
        if (commentFilter == null || comment == null || commentFilter.test(comment)) {
            currentComment = TextUtils.trimToNull(comment);
        } else currentComment = null;
    }

    @Override public void setUser(final String user) {
        currentUser = TextUtils.trimToNull(user);
    }

    @Override public void setProperties(final Properties properties) {
        if (properties == null) throw new IllegalArgumentException("properties == null, use Properties.NONE instead");
        // Must be assigned before the loop, because addProperty reads each value back from
        // currentProperties.
        currentProperties = properties;
        Properties.Builder sampleProperties=new Properties.Builder();
        Properties.Builder valueProperties=new Properties.Builder();
        for (int i=0; i < currentProperties.size(); i++){
            final String key=  currentProperties.getKey(i);
            final PropertyType type=  currentProperties.getType(i);
            final SampleMetadataPropertyDef metaDataProperty = sampleMetadataSchema.getPropertyDef(key);
            // Keys that have no definition in the sample metadata schema default to value scope;
            // only keys defined with a non-VALUE scope go to the sample properties.
            if (metaDataProperty==null || metaDataProperty.getScope()==PropertyScopeEnumStringType.VALUE) addProperty(valueProperties,key,type);
            else addProperty(sampleProperties,key,type);
        }
        splitSampleProperties=sampleProperties.build();
        splitValueProperties=valueProperties.build();
    }
    /**
     * Copies one entry from currentProperties into the builder under its declared type; a type
     * outside the listed cases adds nothing.
     */
    private void addProperty(Properties.Builder builder,String key,PropertyType propertyType){
        switch (propertyType) {
            case STRING -> builder.addString(key, currentProperties.getString(key));
            case INT -> builder.addInt(key, currentProperties.getInt(key));
            case DOUBLE -> builder.addDouble(key, currentProperties.getDouble(key));
            case BOOLEAN -> builder.addBoolean(key, currentProperties.getBool(key));
            case DATE_TIME -> builder.addDateTime(key, currentProperties.getDateTime(key));
            case FLOAT -> builder.addFloat(key, currentProperties.getFloat(key));
        }
    }

    @Override public void setTimeSeriesHeader(final TimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        // Runs before any early return, so it is called on every header switch, even when the same
        // header is set again.
        closeOnHeaderChange();
        // Fast path: a versioned header that is the very same object as the current one, with an
        // unchanged version, keeps the current container without a map lookup.
        if (header instanceof VersionProvider && current != null && current.externalHeaderIdentity == header && ((VersionProvider)header).getVersion() == current.externalHeaderVersion) return;
        current = openContainers.get(header);
        if (current != null) return;
        // The new container is registered under its externalHeader field, which later lookups by
        // an equal header will find.
        current = createContainer(header);
        current.closeOnHeaderChange = false;
        openContainers.put(current.externalHeader, current);
    }

    @Override public void setNewTimeSeriesHeader(final TimeSeriesHeader header) {
        if (header == null) throw new IllegalArgumentException("header == null");
        closeOnHeaderChange();
        // Rating curve equations, season and period are cleared only when a new header is started,
        // not when an open container is reused.
        currentExternalRatingCurveEquations.clear();
        currentRatingCurveSeason = null;
        currentRatingCurvePeriod = null;
        // This container is not added to openContainers, so a later setTimeSeriesHeader with an
        // equal header will not find it.
        current = createContainer(header);
        current.closeOnHeaderChange = true;
    }

    @Override public void setEstimatedPeriod(final Period period) {
        if (period == null) throw new IllegalArgumentException("period == null");
        estimatedPeriod = period;
    }

    @Override public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        final Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setHeader(...)");
        // A null internal header means the external header could not be mapped, so every time is
        // rejected.
        return current.fewsHeader == null;
    }

    @Override public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        final Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setHeader(...)");
        if (currentExternalTime == Long.MAX_VALUE) throw new IllegalStateException("First call setTime(time)");
        // Checks run in order: unmapped header, then sample, then time. Each one that rejects also
        // rejects the current sample id, except for an unmapped header when
        // rejectCompleteSampleOnUnmappableId is false.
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
            return  true;
        }
        return false;
    }

    @Override public boolean isCurrentTimeSeriesAlphanumeric() {
        final Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setHeader(...)");
        // Counts as alphanumeric when the container's value enumeration is not none.
        return !current.timeSeriesValueEnumeration.isNone();
    }

    @Override public boolean isCurrentTimeSeriesTemporary() {
        final Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setHeader(...)");
        // An unmapped header is reported as not temporary.
        if (current.fewsHeader == null) return false;
        final TimeSeriesType timeSeriesType = current.fewsHeader.getTimeSeriesSet().getTimeSeriesType();
        return timeSeriesType == TimeSeriesType.TEMPORARY || timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
    }

    @Override public Geometry getOverrulingGeometry() {
        final Container current = this.current;
        if (current == null) throw new IllegalStateException("First call setHeader(...)");
        if (current.fewsHeader == null) return null;
        // For a rating curve whose stage multiplier is not 1, z is divided by that multiplier; for
        // example, z = 10 with multiplier 100 gives 0.1. x and y are kept, and the point is taken
        // at the current external time.
        if (current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE &&
            current.ratingCurveStageMultiplier != 1f) {
            final GeoPoint geoPoint = current.fewsHeader.getLocation().getGeoPoint(currentExternalTime);
            return geoPoint.getGeoDatum().createXYZ(geoPoint.getX(), geoPoint.getY(),
                geoPoint.getZ() / current.ratingCurveStageMultiplier);
        }
        // In every other case the mapped header's own geometry is used; null is returned when the
        // header is unmapped.
        return current.fewsHeader.getGeometry();
    }

    @Override public GeoDatum getDefaultGeoDatum() {
        return defaultGeoDatum;
    }

    @Override public void setGeometry(final Geometry geometry) {
        currentGeometry = geometry;
    }

    @Override public void setValueResolution(final float valueResolution) {
        // The sign is dropped, so -0.01 is stored as 0.01.
        currentExternalValueResolution = Math.abs(valueResolution);
    }

    @Override public void setDomainAxesValueResolutions(final float... valueResolutions) {
        currentExternalDomainValuesResolutions = Clasz.floats.copyOfArray(valueResolutions);
    }

    public void setDefaultGeoDatum(final GeoDatum geoDatum) {
        defaultGeoDatum = geoDatum;
    }

    /**
     * NaN and both infinities are always missing. Otherwise a value is missing on an exact match
     * or on an inclusive range hit; for example, -999 falls in the range [-999.5, -998.5].
     */
    private boolean isMissingValue(final float value) {
        if (Float.isNaN(value)) return true;
        if (Float.isInfinite(value)) return true;
        for (final float missingValue : this.missingValues) if (value == missingValue) return true;
        for (int i = 0; i < minMissingValues.length; i++)
            if (minMissingValues[i] <= value && value <= maxMissingValues[i]) return true;
        return false;
    }

    /**
     * Replaces the values in place, first exact matches and then the configured ranges, with NaN.
     */
    private void replaceMissingsWithNaN(final float[] values) {
        for (final float missingValue : missingValues) FloatArrayUtils.replace(values, missingValue, Float.NaN);
        for (int i = 0; i < minMissingValues.length; i++)
            FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
    }

    private boolean isTraceValue(final float value) {
        // NaN never equals a trace value, so NaN is never treated as a trace.
        for (final float traceValue : traceValues) if (value == traceValue) return true;
        for (int i = 0; i < minTraceValues.length; i++)
            if (minTraceValues[i] <= value && value <= maxTraceValues[i]) return true;
        return false;
    }

    /**
     * Replaces trace values in place, exact matches first and then the ranges, with 0.
     */
    private void replaceTracesWithZero(final float[] values) {
        for (final float traceValue : traceValues) FloatArrayUtils.replace(values, traceValue, 0f);
        for (int i = 0; i < minTraceValues.length; i++)
            FloatArrayUtils.replace(values, minTraceValues[i], maxTraceValues[i], 0f);
    }

    /**
     * Applies value * multiplier + increment from the current container, so current must not be
     * null. For example, multiplier 0.01 and increment 5 turn 250 into 7.5.
     */
    private void convertUnitAndDatum(final float[] values) {
        final float increment = current.increment;
        final float multiplier = current.multiplier;
        // An identity conversion (increment 0, multiplier 1) returns early and leaves the array
        // untouched.
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) values[i] = values[i] * multiplier + increment;
    }

    private void convertDomainUnit(final float[] values, final int axisIndex) {
        // axisIndex must be within the current container's domain increment and multiplier arrays,
        // which are read at the same index.
        final float increment = current.domainIncrements[axisIndex];
        final float multiplier = current.domainMultipliers[axisIndex];
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) values[i] = values[i] * multiplier + increment;
    }

    @Override public void setValue(final float value) {
        // A numeric value clears modifierType and any string value, so the previous value's text
        // cannot leak into this one.
        modifierType = null;
        currentValueType = timeSeriesType == TimeSeriesType.ANNOTATION ? TimeSeriesArray.Type.TEXT : TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalValue = value;
        // A single value has no range, so min and max both equal it.
        currentExternalMinValue = value;
        currentExternalMaxValue = value;
    }

    /**
     * Same as setValue, but with a separate range; there is no check that minValue is at most
     * maxValue.
     */
    @Override public void setValueAndRange(final float value, final float minValue, final float maxValue) {
        modifierType = null;
        currentValueType = timeSeriesType == TimeSeriesType.ANNOTATION ? TimeSeriesArray.Type.TEXT : TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalValue = value;
        currentExternalMinValue = minValue;
        currentExternalMaxValue = maxValue;
    }

}
