package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler that controls processing of contents when importing timeseries
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Time series type of imported time series
     */
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;

    /**
     * Null accepts every comment.
     */
    private Predicate<String> commentFilter = null;

    private GeoDatum defaultGeoDatum = GeoDatum.WGS_1984;

    /**
     * Values or a single value that is considered missing
     */
    private float[] missingValues = Clasz.floats.emptyArray();

    /**
     * Minimum values indicating a missing value
     */
    private float[] minMissingValues = Clasz.floats.emptyArray();

    /**
     * Maximum values indicating a missing value
     */
    private float[] maxMissingValues = Clasz.floats.emptyArray();

    /**
     * Values or a single value that is considered a trace value
     */
    private float[] traceValues = Clasz.floats.emptyArray();

    /**
     * Minimum values indicating an trace value
     */
    private float[] minTraceValues = Clasz.floats.emptyArray();

    /**
     * Maximum values indicating an trace value
     */
    private float[] maxTraceValues = Clasz.floats.emptyArray();

    /**
     * Estimated period of the time series, or null if unknown
     */
    private Period estimatedPeriod = null;

    /**
     * When set, an unmappable header rejects the complete current sample, not just the value.
     */
    private boolean rejectCompleteSampleOnUnmappableId = true;
    /**
     * Containers opened by setTimeSeriesHeader, keyed by external header, which stay open across
     * header changes.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<>();
    /**
     * Long.MAX_VALUE means no time has been set yet.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private TimeSeriesArray.Type currentValueType = null;
    private char currentExternalDecimalSeparator = '.';

    private float currentExternalValue = Float.NaN;
    private float currentExternalMinValue = Float.NaN;
    private float currentExternalMaxValue = Float.NaN;
    private String currentExternalStringValue = null;
    private String currentExternalStringMinValue = null;
    private String currentExternalStringMaxValue = null;
    private float[] currentExternalScalars = null;
    private String[] currentExternalStringScalars = null;
    private float[][] currentExternalDomainAxesValues = null;
    private boolean[] currentExternalDomainDescending = null;
    private Floats[] currentInternalDomainAxes = null;
    private float[] currentExternalCoverageValues = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private float currentExternalRatingCurveMinStageValue = Float.NaN;
    private float currentExternalRatingCurveMaxStageValue = Float.NaN;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private int[] currentExternalRatingCurveFlags = null;
    /**
     * Collects equations across calls. It is cleared only by setNewTimeSeriesHeader.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = new UniqueList<>();
    private ValueSource currentValueSource = ValueSource.AUTOMATIC;
    private String currentExternalSampleId = null;
    private String modifierName = null;
    private ModifierDescriptor modifierDescriptor = null;
    private TimeSeriesModifierType modifierType = null;
    private int currentColumnFlagSourceCount = 0;
    private String[] currentFlagSourceColumnIds = Clasz.strings.emptyArray();
    private String[] currentColumnsFlagSources = Clasz.strings.emptyArray();
    private FlagSourceColumn[] currentFlagSourceColumns = FlagSourceColumn.clasz.emptyArray();
    private OutOfDetectionRangeFlag currentOutOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private State currentState = State.NORMAL;
    private String currentComment = null;
    private String currentUser = null;
    private Properties currentProperties = Properties.NONE;
    private float currentExternalValueResolution = Float.NaN;
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
    private Geometry currentGeometry = null;

    /**
     * Currently active container
     */
    private Container current = null;

    /**
     * Used to resolve flag source column ids to their FlagSourceColumn.
     */
    private final RegionConfig regionConfig;

    /**
     * Adds a 'flag source' column.
     *
     * @param columnId identifier of part of {@link nl.ixvodex.fews.system.data.config.region.FlagSourceColumns}
     * @return columnHandle used in {@link #setColumnFlagSource(int, String)}
     * @throws IllegalArgumentException if already added
     */
    @Override
    public int addFlagSourceColumn(String columnId) {
        // Only the first currentColumnFlagSourceCount slots are searched. Slots beyond the count
        // can still hold ids from earlier use, and those do not count as duplicates.
        if (StringArrayUtils.indexOf(currentFlagSourceColumnIds, 0, currentColumnFlagSourceCount, columnId) != -1)
            throw new IllegalArgumentException(columnId + " already added");
        int index = currentColumnFlagSourceCount++;
        // The three parallel arrays always share one length, so checking one of them is enough.
        // All three are grown together so an index stays valid in each.
        if (currentColumnsFlagSources.length < currentColumnFlagSourceCount) {
            int c = ObjectArrayUtils.newCapacity(currentColumnFlagSourceCount);
            currentFlagSourceColumnIds = Clasz.strings.resizeArray(currentFlagSourceColumnIds, c);
            currentFlagSourceColumns = FlagSourceColumn.clasz.resizeArray(currentFlagSourceColumns, c);
            currentColumnsFlagSources = Clasz.strings.resizeArray(currentColumnsFlagSources, c);
        }
        // A reused slot may still hold the same id and its looked-up FlagSourceColumn. When it
        // matches, the regionConfig lookup is skipped; otherwise both the id and the column are
        // replaced.
        if (!TextUtils.equals(currentFlagSourceColumnIds[index], columnId)) {
            currentFlagSourceColumnIds[index] = columnId;
            currentFlagSourceColumns[index] = regionConfig.getFlagSourceColumns().get(columnId);
        }
        // Clears any flag source left in this slot, so a new column starts with none until
        // setColumnFlagSource is called.
        currentColumnsFlagSources[index] = null;
        return index;
    }

    /**
     * Set flag source on column
     */
    @Override
    public void setColumnFlagSource(int columnHandle, String flagSource) {
        // The handle must be one returned by addFlagSourceColumn, in the range 0 to
        // currentColumnFlagSourceCount - 1.
        if (columnHandle < 0)
            throw new IllegalArgumentException("columnHandle < 0");
        if (columnHandle >= currentColumnFlagSourceCount)
            throw new IllegalArgumentException("columnHandle >= currentColumnFlagSourceCount");
        currentColumnsFlagSources[columnHandle] = flagSource;
    }

    /**
     * Set the sample Id for the current import which will be tagged to the imported time series.
     * Ignored with a warning for temporary time series.
     *
     * @param sampleId sampleId related to the time series currently imported.
     */
    @Override
    public void setSampleId(String sampleId) {
        // A null sampleId is always accepted, so it can clear the sample id even for temporary
        // time series.
        if (sampleId != null && timeSeriesType.isTemporary()) {
            log.warn("Cannot set sampleId " + sampleId + " for temporary time series.");
            return;
        }
        currentExternalSampleId = sampleId;
    }

    /**
     * Set the modifier name, i.e. to be applied as base path of header.
     */
    @Override
    public void setModifierName(String name) {
        // The cached modifierDescriptor belongs to the current name. It is dropped only when the
        // name really changes, so repeating the same name keeps the cache.
        if (TextUtils.equals(modifierName, name))
            return;
        modifierName = name;
        modifierDescriptor = null;
    }

    /**
     * Sets the out of detection range flag for the current time series.
     *
     * @param flag the flag, not null
     */
    @Override
    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag) {
        if (flag == null)
            throw new IllegalArgumentException("flag == null");
        currentOutOfDetectionRangeFlag = flag;
    }

    /**
     * Sets the state flag for the current time series.
     *
     * @param state the state flag, not null
     */
    @Override
    public void setState(State state) {
        if (state == null)
            throw new IllegalArgumentException("state == null");
        currentState = state;
    }

    /**
     * Sets the comment for the current time series.
     *
     * @param comment the comment, possibly null
     */
    @Override
    public void setComment(String comment) {
        // A comment rejected by the filter clears the current comment instead of keeping the
        // previous one. With no filter, every comment is passed through trimToNull.
        if (commentFilter != null && comment != null && !commentFilter.test(comment))
            currentComment = null;
        else
            currentComment = TextUtils.trimToNull(comment);
    }

    /**
     * Sets the user for the current time series.
     *
     * @param user the user, possibly null
     */
    @Override
    public void setUser(String user) {
        currentUser = TextUtils.trimToNull(user);
    }

    /**
     * Sets the properties for the current time series.
     *
     * @param properties the properties, not null, use {@link Properties#NONE} for no properties
     */
    @Override
    public void setProperties(Properties properties) {
        if (properties == null)
            throw new IllegalArgumentException("properties == null, use Properties.NONE instead");
        currentProperties = properties;
    }

    /**
     * Sets the next timeSeriesHeader that will be used by this importer.
     * If a timeSeriesHeader with the same id was opened previously it will be reopened to continue.
     * If no timeSeriesHeader with the same id is open, a new timeSeriesHeader will be created for it.
     *
     * @param timeSeriesHeader new current header; not null
     */
    @Override
    public void setTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader == null)
            throw new IllegalArgumentException("header == null");
        // The previous container must be closed before current is replaced. A container made by
        // setNewTimeSeriesHeader is otherwise never finished.
        closeOnHeaderChange();
        // Headers are map keys, so an equal header reopens the same container and further values
        // are appended to it.
        current = openContainers.get(timeSeriesHeader);
        if (current != null)
            return;
        current = createContainer(timeSeriesHeader);
        // Containers opened here stay open across header changes, because they are kept in
        // openContainers.
        current.closeOnHeaderChange = false;
        // The key is the container's externalHeader, which is what later lookups by an equal
        // header will find.
        openContainers.put(current.externalHeader, current);
    }

    /**
     * Set a new timeSeriesHeader that will be used by this importer.
     * A new container is always created for it and closed on the next header change.
     *
     * @param timeSeriesHeader new current header; not null
     */
    @Override
    public void setNewTimeSeriesHeader(TimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader == null)
            throw new IllegalArgumentException("header == null");
        closeOnHeaderChange();
        // Accumulated rating curve equations are cleared only here. Switching headers through
        // setTimeSeriesHeader keeps them.
        currentExternalRatingCurveEquations.clear();
        // This container is not put into openContainers. A later setTimeSeriesHeader with an equal
        // header therefore creates a separate container rather than continuing this one.
        current = createContainer(timeSeriesHeader);
        current.closeOnHeaderChange = true;
    }

    /**
     * Sets the estimated period of the current series.
     *
     * @param estimatedPeriod the estimated period, not null
     */
    @Override
    public void setEstimatedPeriod(Period estimatedPeriod) {
        if (estimatedPeriod == null)
            throw new IllegalArgumentException("period == null");
        this.estimatedPeriod = estimatedPeriod;
    }

    /**
     * Checks if the current timeSeries header is rejected for all times,
     * i.e. it could not be mapped to a header.
     *
     * @return true if (sample) must not be imported.
     */
    @Override
    public boolean isCurrentTimeSeriesHeaderForAllTimesRejected() {
        Container c = current;
        if (c == null)
            throw new IllegalStateException("First call setHeader(...)");
        // A null fewsHeader means the external header could not be mapped.
        return c.fewsHeader == null;
    }

    /**
     * Checks if the value for the current time series and current external time must be rejected.
     * The current time (current external time) is set by the call to setTime(time).
     * When rejected the current external sampleId is rejected as well.
     *
     * @return true if the value must not be imported.
     */
    @Override
    public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected() {
        Container c = current;
        if (c == null)
            throw new IllegalStateException("First call setHeader(...)");
        // Long.MAX_VALUE is the marker for "no time set yet".
        if (currentExternalTime == Long.MAX_VALUE)
            throw new IllegalStateException("First call setTime(time)");

        // An unmappable header always rejects the value. The whole sample is rejected only when
        // rejectCompleteSampleOnUnmappableId is set.
        if (c.fewsHeader == null) {
            if (rejectCompleteSampleOnUnmappableId)
                rejectCurrentExternalSampleId();
            return true;
        }

        // The sample check runs before the time check. A failure in either one rejects the current
        // sample id as well as the value.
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

    /**
     * Tells if the incoming data are alpha numeric values.
     *
     * @return true if incoming data are alpha numeric values.
     */
    @Override
    public boolean isCurrentTimeSeriesAlphanumeric() {
        Container c = current;
        if (c == null)
            throw new IllegalStateException("First call setHeader(...)");
        // A series counts as alphanumeric whenever its value enumeration is anything other than
        // NONE.
        return c.timeSeriesValueEnumeration != TimeSeriesValueEnumeration.NONE;
    }

    /**
     * Indicates if the current timeSeries is temporary.
     *
     * @return true if it is temporary, otherwise false
     */
    @Override
    public boolean isCurrentTimeSeriesTemporary() {
        Container c = current;
        if (c == null)
            throw new IllegalStateException("First call setHeader(...)");
        // An unmapped header is reported as not temporary.
        if (c.fewsHeader == null) {
            return false;
        }
        TimeSeriesType timeSeriesType = c.fewsHeader.getTimeSeriesSet().getTimeSeriesType();
        return timeSeriesType == TimeSeriesType.TEMPORARY ||
                timeSeriesType == TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING;
    }

    /**
     * Return the geometry to be used for the current time series,
     * or null when the current header could not be mapped.
     */
    @Override
    public Geometry getOverrulingGeometry() {
        Container c = current;
        if (c == null)
            throw new IllegalStateException("First call setHeader(...)");
        if (c.fewsHeader == null) {
            return null;
        } else {
            // for rating curves with a stage multiplier the z of the location is divided by that multiplier
            if (c.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE && c.ratingCurveStageMultiplier != 1) {
                // The location is resolved at currentExternalTime. This is still Long.MAX_VALUE if
                // setTime was not called.
                GeoPoint p = c.fewsHeader.getLocation().getGeoPoint(currentExternalTime);
                return p.getGeoDatum().createXYZ(p.getX(), p.getY(), p.getZ() / c.ratingCurveStageMultiplier);
            }
            return c.fewsHeader.getGeometry();
        }
    }

    /**
     * Returns the geo datum to be used for the current time series.
     *
     * @return the geo datum to be used for the current time series
     */
    @Override
    public GeoDatum getDefaultGeoDatum() {
        return defaultGeoDatum;
    }

    /**
     * Sets the geometry for the next timeSeries.
     */
    @Override
    public void setGeometry(Geometry g) {
        currentGeometry = g;
    }

    @Override
    public void setValueResolution(float resolution) {
        // The sign is dropped, so a resolution of -0.01 is stored as 0.01.
        currentExternalValueResolution = Math.abs(resolution);
    }

    /**
     * Sets the value resolutions of the domain axes; the array is copied.
     *
     * @param domainValuesResolutions valueDomainResolutions
     */
    @Override
    public void setDomainAxesValueResolutions(float... domainValuesResolutions) {
        currentExternalDomainValuesResolutions = Clasz.floats.copyOfArray(domainValuesResolutions);
    }

    /**
     * Replaces the default geo datum of the region.
     *
     * @param defaultGeoDatum the default geo datem to set
     */
    public void setDefaultGeoDatum(GeoDatum defaultGeoDatum) {
        this.defaultGeoDatum = defaultGeoDatum;
    }

    /**
     * NaN and infinities are always missing, even when no missing values are configured. Ranges
     * are inclusive at both ends, and minMissingValues[i] pairs with maxMissingValues[i].
     */
    private boolean isMissingValue(float value) {
        if (Float.isNaN(value)) return true;
        if (Float.isInfinite(value)) return true;
        for (float v : missingValues) {
            if (value == v) return true;
        }
        for (int i = 0; i < minMissingValues.length; i++) {
            if (minMissingValues[i] <= value && value <= maxMissingValues[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces, in place, the configured missing values and ranges used by isMissingValue with
     * NaN.
     */
    private void replaceMissingsWithNaN(float[] values) {
        for (float v : missingValues) {
            FloatArrayUtils.replace(values, v, Float.NaN);
        }
        for (int i = 0; i < minMissingValues.length; i++)
            FloatArrayUtils.replace(values, minMissingValues[i], maxMissingValues[i], Float.NaN);
    }

    /**
     * Exact trace values are checked first, then the inclusive ranges, where minTraceValues[i]
     * pairs with maxTraceValues[i]. NaN never matches.
     */
    private boolean isTraceValue(float value) {
        for (float v : traceValues) {
            if (value == v) return true;
        }
        for (int i = 0; i < minTraceValues.length; i++) {
            if (minTraceValues[i] <= value && value <= maxTraceValues[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trace values and ranges are set to 0 in place, so a trace reading becomes zero rather than
     * missing.
     */
    private void replaceTracesWithZero(float[] values) {
        for (float v : traceValues) {
            FloatArrayUtils.replace(values, v, 0.0F);
        }
        for (int i = 0; i < minTraceValues.length; i++)
            FloatArrayUtils.replace(values, minTraceValues[i], maxTraceValues[i], 0.0F);
    }

    /**
     * Example: with multiplier 2 and increment 10, an external value of 3 becomes 16. The identity
     * case returns early and leaves the array untouched.
     */
    private void convertUnitAndDatum(float[] values) {
        // Conversion:  target value  =  multiplier * external value + increment;
        float increment = current.increment;
        float multiplier = current.multiplier;
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) {
            values[i] = multiplier * values[i] + increment;
        }
    }

    /**
     * Same linear conversion as convertUnitAndDatum, but with the multiplier and increment of the
     * given domain axis index.
     */
    private void convertDomainUnit(float[] values, int domainAxis) {
        // Conversion:  target value  =  multiplier * external value + increment;
        float increment = current.domainIncrements[domainAxis];
        float multiplier = current.domainMultipliers[domainAxis];
        if (increment == 0 && multiplier == 1) return;
        for (int i = 0; i < values.length; i++) {
            values[i] = multiplier * values[i] + increment;
        }
    }

    /**
     * Sets the scalar value for the current time; min and max value are set to the same value.
     *
     * @param value value for current time
     */
    @Override
    public void setValue(float value) {
        // Every value setter clears modifierType, so a new value is not tagged with the modifier
        // of a previous one.
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        // A plain value has no range, so min and max are set equal to it.
        currentExternalValue = currentExternalMinValue = currentExternalMaxValue = value;
    }

    /**
     * Sets the scalar value and its range for the current time.
     *
     * @param value    value for current time
     * @param minValue min value for current time
     * @param maxValue max value for current time
     */
    @Override
    public void setValueAndRange(float value, float minValue, float maxValue) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR;
        currentExternalStringValue = null;
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalValue = value;
        currentExternalMinValue = minValue;
        currentExternalMaxValue = maxValue;
    }

    /**
     * Sets the alpha numeric value for the current time series and current time.
     *
     * @param decimalSeparator separator for floating point values
     * @param value            alphanumeric value for current time
     */
    @Override
    public void setValue(char decimalSeparator, String value) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR;
        // The numeric fields are reset to NaN so only the string form is used. A null string is
        // stored as empty.
        currentExternalValue = Float.NaN;
        currentExternalDecimalSeparator = decimalSeparator;
        if (value == null) value = "";
        currentExternalStringValue = value.trim();
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalMinValue = Float.NaN;
        currentExternalMaxValue = Float.NaN;
    }

    @Override
    public void setValueAndRange(char decimalSeparator, String value, String minValue, String maxValue) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR;
        currentExternalValue = Float.NaN;
        // The numeric value and range are reset to NaN. Each null string becomes empty before it
        // is trimmed.
        currentExternalMinValue = Float.NaN;
        currentExternalMaxValue = Float.NaN;
        currentExternalDecimalSeparator = decimalSeparator;
        if (value == null) value = "";
        if (minValue == null) minValue = "";
        if (maxValue == null) maxValue = "";
        currentExternalStringValue = value.trim();
        currentExternalStringMinValue = minValue.trim();
        currentExternalStringMaxValue = maxValue.trim();
    }

    @Override
    public void setValues(float[] values) {
        // The values array is kept by reference, not copied, so it must not be the same array as a
        // domain axis.
        if (values != null && ObjectArrayUtils.containsReference(currentExternalDomainAxesValues, values)) {
            throw new IllegalArgumentException("Use different buffers for values and domain axis values");
        }
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR_MAP;
        // Clearing the coverage and string forms leaves only this float array as the grid value
        // source.
        currentExternalCoverageValues = null;
        currentExternalStringScalars = null;
        currentExternalScalars = values;
    }

    @Override
    public void setValues(char decimalSeparator, String[] alphaNumericValues) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR_MAP;
        currentExternalDecimalSeparator = decimalSeparator;
        // Clearing the coverage and float forms leaves only these strings as the grid value
        // source.
        currentExternalCoverageValues = null;
        currentExternalScalars = null;
        currentExternalStringScalars = alphaNumericValues;
    }

    @Override
    public void setDomainAxesValues(float[]... domains) {
        if (domains == null)
            throw new IllegalArgumentException("domains == null");
        // Equal domains return before any other check. This keeps the cached internal axes and the
        // modifierType.
        if (FloatArrayUtils.equals(currentExternalDomainAxesValues, domains))
            return;
        if (domains.length == 0)
            throw new IllegalArgumentException("domains.length == 0");
        currentExternalDomainAxesValues = new float[domains.length][];
        currentExternalDomainDescending = new boolean[domains.length];
        for (int i = 0; i < domains.length; i++) {
            float[] domain = domains[i];
            if (domain == null)
                throw new IllegalArgumentException("domainAxisValues == null");
            if (domain.length == 0)
                throw new IllegalArgumentException("domainAxisValues.length == 0");
            // Each axis must be sorted one way or the other. An axis that is not ascending is
            // marked descending.
            boolean asc = FloatArrayUtils.isSortedAscending(domain);
            boolean desc = !asc && FloatArrayUtils.isSortedDescending(domain);
            if (!asc && !desc)
                throw new IllegalArgumentException("Values for domain axis " + i + " should be ascending or descending;" +
                        TextUtils.join(FloatArrayUtils.box(domain)));
            // Each axis is copied, so the caller may reuse its buffers.
            currentExternalDomainAxesValues[i] = Clasz.floats.copyOfArray(domain);
            currentExternalDomainDescending[i] = desc;
        }
        // New axes invalidate the converted axes cache and the modifier type.
        modifierType = null;
        currentInternalDomainAxes = null;
    }

    /**
     * Sets the coverage values for the current time series and current time.
     */
    @Override
    public void setCoverageValues(float[] values) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.COVERAGE;
        currentExternalCoverageValues = values;
    }

    /**
     * <p>Adds a <code>PowerEquation</code> to the collection of previously added power equations for the current rating curve.
     * Other equation types and equations already in the collection are logged as errors and ignored.
     *
     * @param equation the power equation to be added to the collection of previously added power equations for rating curve.
     */
    public void addRatingCurveEquation(RatingCurveEquation equation) {
        Arguments.require.notNull(equation);

        // only the power equation type is supported
        if (!(equation instanceof PowerEquation)) {
            log.error("Rating curve equation type '" + equation.getClass().getName() + "' not supported");
            return;
        }

        // The value type switches only after the equation type is accepted, so an unsupported
        // equation leaves the type as it was.
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;

        //Add equation to current collection of power equations
        PowerEquation powerEquation = (PowerEquation) equation;
        // A duplicate equation is logged and ignored, not added a second time.
        if (currentExternalRatingCurveEquations.contains(powerEquation)) {
            log.error("Rating curve equation '" + equation + "' already exists in the collection");
            return;
        }
        currentExternalRatingCurveEquations.add(powerEquation);
    }

    @Override
    public void setRatingCurveStageValues(float[] values) {
        // Every rating curve setter switches the current value type to RATING_CURVE. The array is
        // kept by reference.
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveStageValues = values;
    }

    @Override
    public void setRatingCurveMinStageValue(float value) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveMinStageValue = value;
    }

    @Override
    public void setRatingCurveMaxStageValue(float value) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveMaxStageValue = value;
    }

    @Override
    public void setRatingCurveDischargeValues(float[] values) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveDischargeValues = values;
    }

    @Override
    public void setRatingCurveFlags(int[] values) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveFlags = values;
    }

    @Override
    public void setRatingCurveInterpolationMethod(RatingCurveInterpolationMethod interpolationMethod) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentRatingCurveInterpolationMethod = interpolationMethod;
    }

    @Override
    public void setRatingCurveLogScaleStraightLineStageOffsets(float[] logScaleStraightLineStageOffsets) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveLogScaleStraightLineStageOffsets = logScaleStraightLineStageOffsets;
    }

    /**
     * Set value source flag.
     * Default set at {@link ValueSource#AUTOMATIC}, also used when null is passed.
     * Can be called any time.
     */
    @Override
    public void setValueSource(ValueSource valueSource) {
        // Null maps to AUTOMATIC, so currentValueSource is never null.
        currentValueSource = valueSource == null ? ValueSource.AUTOMATIC : valueSource;
    }
}
