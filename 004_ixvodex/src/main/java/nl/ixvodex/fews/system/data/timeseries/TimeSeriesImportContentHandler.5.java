/*
 * Collects time series content pushed by a parser through setter callbacks and, on each
 * applyCurrentFields call, checks the buffered value against the current container and writes it
 * into that container's time series array. The setters only record per-value state: value type,
 * raw strings or arrays, domain axes, coverage, rating curve parts and value source.
 * applyCurrentFields then requires that a header, a time and a value were given, and checks the
 * sample, time and geometry. It flushes when needed, ensures the array and any modifier, and
 * dispatches on the value type. Samples are keyed by external sample id: failing ids go into a
 * rejected set, created ids into a created set, and createSample looks up or adds a Sample in the
 * data store.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveEquation;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-value state lives in plain, unsynchronized instance fields that are overwritten by each
 * callback sequence, so the setters and applyCurrentFields must be called in order on one
 * instance.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;

    /**
     * Null means the import is not reading into configured time series sets; several checks in
     * applyCurrentFields run only when this is non-null.
     */
    private TimeSeriesSets timeSeriesSets = null;
    /**
     * Decides the value type chosen by setValue and setValueAndRange: ANNOTATION gives TEXT, every
     * other type gives SCALAR.
     */
    private TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
    /**
     * When true, a repeated external sample id is still accepted in createSample, and earlier
     * samples with that id are not deleted or hidden.
     */
    private boolean mergeWithExistingSampleData = false;
    /**
     * When true, a value whose container has no header causes the whole external sample id to be
     * rejected, not just that value.
     */
    private boolean rejectCompleteSampleOnUnmappableId = true;

    private static final Logger log = LogManager.getLogger();

    /**
     * checkSample closes incremental-flush containers only while this array is empty.
     */
    private Container[] aliasContainerArray = Container.clasz.emptyArray();
    /**
     * Containers that are still open, looked up by their time series header.
     */
    private final Map<TimeSeriesHeader, Container> openContainers = new HashMap<TimeSeriesHeader, Container>();
    /**
     * Every container in use; checkSample compares its size against 1000 to decide when to close
     * incremental-flush containers.
     */
    private final List<Container> containers = new LinkedList<Container>();

    /**
     * Long.MAX_VALUE means no time was set yet, and applyCurrentFields throws on it;
     * Long.MIN_VALUE makes checkTime and createSample refuse the value.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    /**
     * Internal time of the value: the sample's time when a sample is resolved, otherwise the
     * external time plus the container's time delay.
     */
    private long currentTime = Long.MAX_VALUE;
    /**
     * Null until a value setter runs; applyCurrentFields throws while it is null. Each setter
     * overwrites it, so the last value callback decides the type.
     */
    private TimeSeriesArray.Type currentValueType = null;

    private char currentExternalDecimalSeparator = '.';
    /**
     * Stays NaN in the setters; the raw text is kept in the string fields together with the
     * decimal separator.
     */
    private float currentExternalValue = Float.NaN;
    private float currentExternalMinValue = Float.NaN;
    private float currentExternalMaxValue = Float.NaN;
    private String currentExternalStringValue = null;
    /**
     * Null means no range was given; setValueAndRange turns a null bound into an empty string
     * instead.
     */
    private String currentExternalStringMinValue = null;
    private String currentExternalStringMaxValue = null;
    /**
     * Only one of the float and string scalar arrays is kept, because each setValues variant
     * clears the other.
     */
    private float[] currentExternalScalars = null;
    private String[] currentExternalStringScalars = null;

    /**
     * Private copies of the domain axes, so a caller may reuse its buffers after
     * setDomainAxesValues.
     */
    private float[][] currentExternalDomainAxesValues = null;
    /**
     * One flag per axis, true when that axis is sorted descending rather than ascending.
     */
    private boolean[] currentExternalDomainDescending = null;
    /**
     * Reset to null whenever new axes are accepted, so that it is derived again from the new
     * external axes.
     */
    private Floats[] currentInternalDomainAxes = null;

    /**
     * Coverage values come either as this inline array or as the reference below; each
     * setCoverageValues variant sets one and clears the other.
     */
    private float[] currentExternalCoverageValues = null;
    private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    /**
     * The min, max and missings fields below describe the referenced values and are only set by
     * the reference variant of setCoverageValues.
     */
    private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
    private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
    private Missings currentExternalCoverageValuesReferenceMissings = null;

    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private float currentExternalRatingCurveMinStageValue = Float.NaN;
    private float currentExternalRatingCurveMaxStageValue = Float.NaN;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private int[] currentExternalRatingCurveFlags = null;
    /**
     * Duplicate equations are refused in addRatingCurveEquation; the list is emptied whenever a
     * new season is set.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();
    private Season currentRatingCurveSeason = null;
    /**
     * Never null: setValueSource maps null to AUTOMATIC.
     */
    private ValueSource currentValueSource = ValueSource.AUTOMATIC;

    private String currentExternalSampleId = null;
    /**
     * Sample.NONE, not null, marks that no sample is resolved for the current value; createSample
     * resets it to NONE when adding fails.
     */
    private Sample currentSample = Sample.NONE;
    /**
     * True when createSample found no visible sample for the id and therefore adds a new one.
     */
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    /**
     * Created lazily on the first rejection; clearRejectedSampleIds empties it without dropping
     * the set.
     */
    private Set<String> rejectedExternalSampleIds = null;
    /**
     * Created lazily by createSample; adding an id that is already present means the sample was
     * already created.
     */
    private Set<String> createdExternalSampleIds = null;

    private String modifierName = null;
    private ModifierDescriptor modifierDescriptor = null;
    /**
     * Null means plain values; set to VALUES in applyCurrentFields when a modifier name is given
     * without a type, and reset by each value setter.
     */
    private TimeSeriesModifierType modifierType = null;

    /**
     * Properties validated in createSample and stored on a newly added sample;
     * currentSampleProperties is set to it once the sample is resolved.
     */
    Properties splitSampleProperties = Properties.NONE;
    private Geometry currentGeometry = null;
    /**
     * Container that receives values; it is null until a header is set, and applyCurrentFields
     * throws while it is null.
     */
    private Container current = null;

    private final RegionConfig regionConfig;

    @Override
    public void setValue(char externalDecimalSeparator, String value) {
        modifierType = null;
        currentValueType = TimeSeriesType.ANNOTATION != timeSeriesType ?
            TimeSeriesArray.Type.SCALAR :
            TimeSeriesArray.Type.TEXT;
        currentExternalValue = Float.NaN;
        currentExternalDecimalSeparator = externalDecimalSeparator;
        currentExternalStringValue = value == null ? "" : value.trim();
        currentExternalStringMinValue = null;
        currentExternalStringMaxValue = null;
        currentExternalMinValue = Float.NaN;
        currentExternalMaxValue = Float.NaN;
    }

    @Override
    public void setValueAndRange(
        final char externalDecimalSeparator,
        final String value,
        final String minStringValue,
        final String maxStringValue
    ) {
        modifierType = null;
        currentValueType = TimeSeriesType.ANNOTATION != timeSeriesType ?
            TimeSeriesArray.Type.SCALAR :
            TimeSeriesArray.Type.TEXT;
        currentExternalValue = Float.NaN;
        currentExternalMinValue = Float.NaN;
        currentExternalMaxValue = Float.NaN;
        currentExternalDecimalSeparator = externalDecimalSeparator;
        currentExternalStringValue = value == null ? "" : value.trim();
        currentExternalStringMinValue = minStringValue == null ? "" : minStringValue.trim();
        currentExternalStringMaxValue = maxStringValue == null ? "" : maxStringValue.trim();
    }

    @Override
    public void setValues(float[] values) {
        // The values array is kept by reference, not copied. The string scalars and coverage
        // values are cleared so that the map value has a single source.
        if (
            values != null &&
            // Values and domain axis values must not share an array.
            ObjectArrayUtils.containsReference(currentExternalDomainAxesValues, values)
        ) {
            throw new IllegalArgumentException("Use different buffers for values and domain axis values");
        }
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR_MAP;
        currentExternalCoverageValues = null;
        currentExternalStringScalars = null;
        currentExternalScalars = values;
    }

    @Override
    public void setValues(char externalDecimalSeparator, String[] stringValues) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.SCALAR_MAP;
        currentExternalDecimalSeparator = externalDecimalSeparator;
        currentExternalCoverageValues = null;
        currentExternalScalars = null;
        currentExternalStringScalars = stringValues;
    }

    @Override
    public void setDomainAxesValues(float[]... domains) {
        // Null is checked before the equality test, but the empty check comes after it. Passing
        // the same axes again therefore returns early and keeps the derived internal axes.
        if (domains == null) {
            throw new IllegalArgumentException("domains == null");
        }
        if (FloatArrayUtils.equals(currentExternalDomainAxesValues, domains)) {
            return;
        }
        if (domains.length == 0) {
            throw new IllegalArgumentException("domains.length == 0");
        }
        currentExternalDomainAxesValues = new float[domains.length][];
        currentExternalDomainDescending = new boolean[domains.length];
        for (int i = 0; i < domains.length; i++) {
            float[] domainAxisValues = domains[i];
            if (domainAxisValues == null) {
                throw new IllegalArgumentException("domainAxisValues == null");
            }
            if (domainAxisValues.length == 0) {
                throw new IllegalArgumentException("domainAxisValues.length == 0");
            }
            // Descending is only tested when ascending fails. For example {1,2,3} gives
            // descending=false, {3,2,1} gives descending=true, and {1,3,2} throws.
            final boolean ascending = FloatArrayUtils.isSortedAscending(domainAxisValues);
            final boolean descending = !ascending && FloatArrayUtils.isSortedDescending(domainAxisValues);
            if (!ascending && !descending) {
                throw new IllegalArgumentException(
                    String.format(
                        "Values for domain axis %d should be ascending or descending;%s",
                        i,
                        TextUtils.join(FloatArrayUtils.box(domainAxisValues))
                    )
                );
            }
            // Copied so that later changes to the caller's array cannot alter the stored axes.
            currentExternalDomainAxesValues[i] = Clasz.floats.copyOfArray(domainAxisValues);
            currentExternalDomainDescending[i] = descending;
        }
        modifierType = null;
        // Dropped so that the internal axes are built again from the newly stored external axes.
        currentInternalDomainAxes = null;
    }

    @Override
    public void setCoverageValues(float[] values) {
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.COVERAGE;
        currentExternalCoverageValues = (float[]) ObjectUtils.unsafe(values);
        currentExternalCoverageValuesReference = null;
    }

    @Override
    public void setCoverageValues(
        ExternalFloatsReference valuesReference,
        float minValue,
        float maxValue,
        Missings missings
    ) {
        Arguments.require.notNull(missings);
        modifierType = null;
        currentValueType = TimeSeriesArray.Type.COVERAGE;
        currentExternalCoverageValues = null;
        currentExternalCoverageValuesReference = valuesReference;
        currentExternalCoverageValuesReferenceMinValue = minValue;
        currentExternalCoverageValuesReferenceMaxValue = maxValue;
        currentExternalCoverageValuesReferenceMissings = missings;
    }

    @Override
    public void addRatingCurveEquation(RatingCurveEquation equation) {
        Arguments.require.notNull(equation);
        if (!(equation instanceof PowerEquation)) {
            log.error("Rating curve equation type '%s' not supported", equation.getClass().getName());
            return;
        }
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        final PowerEquation powerEquation = (PowerEquation) equation;
        if (currentExternalRatingCurveEquations.contains(powerEquation)) {
            log.error("Rating curve equation '%s' already exists in the collection", equation);
            return;
        }
        currentExternalRatingCurveEquations.add(powerEquation);
    }

    @Override
    public void setRatingCurveStageValues(float[] values) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveStageValues = (float[]) ObjectUtils.unsafe(values);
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
        currentExternalRatingCurveDischargeValues = (float[]) ObjectUtils.unsafe(values);
    }

    @Override
    public void setRatingCurveSeason(Season season) {
        currentExternalRatingCurveEquations.clear();
        currentRatingCurveSeason = season;
    }

    @Override
    public void setRatingCurveFlags(int[] flags) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveFlags = flags;
    }

    @Override
    public void setRatingCurveInterpolationMethod(RatingCurveInterpolationMethod method) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentRatingCurveInterpolationMethod = method;
    }

    @Override
    public void setRatingCurveLogScaleStraightLineStageOffsets(float[] values) {
        currentValueType = TimeSeriesArray.Type.RATING_CURVE;
        currentExternalRatingCurveLogScaleStraightLineStageOffsets = (float[]) ObjectUtils.unsafe(values);
    }

    @Override
    public void setValueSource(ValueSource valueSource) {
        currentValueSource = valueSource == null ? ValueSource.AUTOMATIC : valueSource;
    }

    @Override
    public void applyCurrentFields() {
        if (current == null) {
            throw new IllegalStateException("Parser programming error: First call setHeader(...)");
        }
        if (currentExternalTime == Long.MAX_VALUE) {
            throw new IllegalStateException("Parser programming error: First call setTime(...)");
        }
        if (currentValueType == null) {
            throw new IllegalStateException(
                "Parser programming error: First call setValue(...) or setCoverageValues(...)"
            );
        }

        // No header for this time series: it is not imported.
        if (current.fewsHeader == null) {
            if (rejectCompleteSampleOnUnmappableId) {
                rejectCurrentExternalSampleId();
            }
            return;
        }
        // When reading in time series sets: validate the value type.
        if (timeSeriesSets != null && currentValueType != current.arrayType) {
            throw new IllegalStateException(
                String.format("Parser programming error: Can not put %s into %s", currentValueType, current.fewsHeader)
            );
        }
        // When samples: Verify that the sample ID is set.
        if (
            timeSeriesSets != null &&
            current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.SAMPLE &&
            currentExternalSampleId == null
        ) {
            throw new IllegalStateException(
                String.format("Parser programming error: First call setSampleId() for samples %s", current.fewsHeader)
            );
        }
        // When reading in coverages: verify a geometry is available.
        if (
            timeSeriesSets != null &&
            currentValueType == TimeSeriesArray.Type.COVERAGE &&
            currentGeometry == null &&
            current.fewsHeader.getGeometry() == null
        ) {
            throw new IllegalStateException(
                "Parser programming error: When there is no overruling geometry first call setGeometry"
            );
        }
        // Verify the number of coverage values matches the geometry size.
        final int coverageValueSize = currentExternalCoverageValues != null ?
            currentExternalCoverageValues.length :
                currentExternalCoverageValuesReference != null ? currentExternalCoverageValuesReference.getValueCount()
                    : 0;
        // Coverage values are always checked here. Other value types are checked only when not
        // reading into time series sets, and only if a geometry and a nonzero size exist.
        if (
            // Non-coverage values are not checked when reading in time series sets.
            !(currentValueType != TimeSeriesArray.Type.COVERAGE && timeSeriesSets != null) &&
            currentGeometry != null &&
            coverageValueSize > 0 &&
            currentGeometry.size() != coverageValueSize
        ) {
            throw new IllegalStateException(
                String.format(
                    "Parser programming error: Number of values (%d) passed with setCoverageValues(...) should equal number of points (%d) passed with setGeometry(...)",
                    coverageValueSize,
                    currentGeometry.size()
                )
            );
        }
        // Verify the grid has the geometry it needs.
        if (
            current.fewsHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.GRID &&
            // When the location is not temporary.
            !current.fewsHeader.getLocation().isTemporary() &&
            // When no geometry was provided in grids.xml.
            current.fewsHeader.getGeometry() == null &&
            // When there is a geometry in the import from which to populate the grid.
            currentGeometry != null
        ) {
            // Only regular and temporary quadrilateral grids may be populated from the import.
            if (
                currentGeometry.getType() != GeometryType.REGULAR_GRID &&
                (
                    currentGeometry.getType() != GeometryType.QUADRILATERAL_GRID || !isCurrentTimeSeriesTemporary()
                )
            ) {
                throw new IllegalStateException(
                    String.format(
                        "Config.Error: Grid is missing for %s in grids.xml, geometry in grids.xml is only optional for regular grids or quadrilateral grids for temporary time series.",
                        current.fewsHeader.getLocationId()
                    )
                );
            }
            // The geo datum must not have parameters when importing.
            if (currentGeometry.getGeoDatum().hasParameters()) {
                throw new IllegalStateException(
                    String.format(
                        "Config.Error: Grid is missing for %s in grids.xml, geometry in grids.xml is required when geo datum contains parameters.",
                        current.fewsHeader.getLocationId()
                    )
                );
            }
        }

        if (current.fewsHeader == null) {
            // Set when we're not importing this time series.
            if (rejectCompleteSampleOnUnmappableId) {
                rejectCurrentExternalSampleId();
            }
            return;
        }
        // Verify or create the sample.
        if (!checkSample()) {
            // Reject this sample.
            rejectCurrentExternalSampleId();
            return;
        }
        // Verify the time is accepted for the current container.
        if (!checkTime()) {
            // Reject this sample.
            rejectCurrentExternalSampleId();
            return;
        }
        // Verify the geometry configuration.
        if (!checkGeometryConfig()) {
            return;
        }

        // Verify that the sample properties have not changed.
        checkSamplePropertiesAreUnchanged();

        // Buffered data is flushed before this value is written into the current array.
        if (isFlushRequired()) {
            flush();
        }

        // Implicitly set the modifier to VALUES if not specified.
        if (modifierName != null && modifierType == null) {
            modifierType = TimeSeriesModifierType.VALUES;
        }

        // Verify the modifier parameters.
        if (modifierType == null) {
            // Without a modifier the value goes straight into the container's array.
            ensureTimeSeriesArray();
        } else {
            // Flush when no modifier descriptor is set yet.
            if (modifierDescriptor == null) {
                flush();
            }
            ensureTimeSeriesArray();
            ensureModifier();
            // Only a VALUES modifier updates the time series array.
            if (modifierType != TimeSeriesModifierType.VALUES) {
                return;
            }
        }

        // Log when the time stamp has already been set.
        if (log.isDebugEnabled()) {
            if (isValueAlreadySet())
                log.debug("Time/Value parsed twice %s", formatCurrentTime());
            else
                log.debug((String) null);
        }

        // Capacity before writing, used for the memory size increment.
        final int valueCountBefore = current.array.getCapacity();
        // Makes room for the value before writing, including when times arrive in descending
        // order.
        ensureExtraCapacityDescendingTimes();
        // Write the value(s).
        switch (currentValueType) {
            // SCALAR and TEXT return without updating flags or memory size when their put method
            // returns false.
            case SCALAR -> {
                if (!putScalarValue()) {
                    return;
                }
            }
            case SCALAR_MAP -> putScalarMapValue();
            case COVERAGE -> putCoverage();
            case RATING_CURVE -> putRatingCurve();
            case TEXT -> {
                if (!putText()) {
                    return;
                }
            }
            default -> throw new RuntimeException("unknown type");
        }
        // Update the flags, comments, and users.
        putOptionalFlagsCommentAndUser();

        // Estimated memory size per added value slot.
        final long multiplier = current.array.isScalar() ? 17L : TimeSeriesArray.SHALLOW_NON_SCALAR_VALUE_MEMORY_SIZE;
        final long memorySizeDelta = (current.array.getCapacity() - valueCountBefore) * multiplier;
        incrementMemorySize(memorySizeDelta);
    }

    /**
     * Empties the created-id set, so a later createSample treats those ids as new; it does nothing
     * if the set was never made.
     */
    public void clearCreatedSampleIds() {
        if (createdExternalSampleIds != null && !createdExternalSampleIds.isEmpty()) {
            createdExternalSampleIds.clear();
        }
    }

    /**
     * Empties the rejected-id set; it does nothing if no id was ever rejected.
     */
    public void clearRejectedSampleIds() {
        if (rejectedExternalSampleIds != null && !rejectedExternalSampleIds.isEmpty()) {
            rejectedExternalSampleIds.clear();
        }
    }

    /**
     * Returns true when there is no sample id or a sample is already resolved. Otherwise it
     * flushes if required, creates the sample, and returns true only if that gave a sample other
     * than NONE.
     */
    private boolean checkSample() {
        // Flush the previous sample when required.
        if (isFlushSampleRequired()) {
            flushSample();
        }
        if (currentExternalSampleId == null)
            return true;

        if (!currentSample.isNone())
            return true;

        if (isFlushRequired()) {
            // Bound buffered data by closing containers that allow incremental flushing.
            if (containers.size() > 1000 && aliasContainerArray.length == 0) {
                closeIncrementalFlushContainers();
            }
            flush();
        }

        createSample();
        return !currentSample.isNone();
    }

    /**
     * Close containers that allow incremental flushing to bound memory usage.
     */
    private void closeIncrementalFlushContainers() {
        // The current container is skipped in both loops, so the value being applied can still be
        // written to it.
        for (Container container : containers) {
            if (container == current || !container.allowIncrementalFlush) {
                continue;
            }
            closeContainer(container);
        }
        // Removal goes through the iterator, because removing from the map during a for-each over
        // its values would fail.
        for (Iterator<Container> iterator = openContainers.values().iterator(); iterator.hasNext(); ) {
            Container container = iterator.next();
            if (container == current || !container.allowIncrementalFlush) {
                continue;
            }
            iterator.remove();
        }
    }

    /**
     * Returns the container's timeAccepted for the computed internal time; a Long.MIN_VALUE
     * external time is refused outright.
     */
    private boolean checkTime() {
        assert currentExternalTime != Long.MAX_VALUE;

        if (currentExternalTime == Long.MIN_VALUE) {
            return false;
        }

        assert currentSample.isNone() || currentSample.getExternalTime() == currentExternalTime;

        // For example, external time 1000 with a container delay of 60 gives 1060 when there is no
        // sample; with a sample, its own time is used and the delay is ignored.
        currentTime = !currentSample.isNone() ? currentSample.getTime() : currentExternalTime + current.timeDelay;

        // The container's time is only updated when the internal time changes, so repeated values
        // at one time reuse the earlier result.
        if (current.time != currentTime) {
            updateContainerTime();
        }

        return current.timeAccepted;
    }

    /**
     * Only used for debug logging; a missing time (index -1) and a slot whose flag is 8 both count
     * as not set.
     */
    private boolean isValueAlreadySet() {
        int i = current.array.indexOfTime(currentTime);
        if (i == -1)
            return false;

        return current.array.getFlag(i) != 8;
    }

    @Override
    public void rejectSample() {
        rejectCurrentExternalSampleId();
    }

    /**
     * Without an external sample id there is nothing to reject, so rejection never applies to
     * values that have no sample.
     */
    private void rejectCurrentExternalSampleId() {
        if (currentExternalSampleId == null) {
            return;
        }
        if (rejectedExternalSampleIds == null) {
            rejectedExternalSampleIds = new HashSet<>();
        }
        rejectedExternalSampleIds.add(currentExternalSampleId);
    }

    private void createSample() {
        assert currentExternalSampleId != null;
        assert currentSample.isNone();

        // The set is created before the early return below, so it exists even when no sample is
        // made.
        if (createdExternalSampleIds == null) {
            createdExternalSampleIds = new HashSet<>();
        }

        // A Long.MIN_VALUE time leaves currentSample at NONE, which makes checkSample return
        // false.
        if (currentExternalTime == Long.MIN_VALUE) {
            return;
        }

        // Sample already created and cannot merge.
        boolean accepted = createdExternalSampleIds.add(currentExternalSampleId) || mergeWithExistingSampleData;
        if (!accepted) {
            logSampleAlreadyCreated(currentExternalSampleId, 1);
            return;
        }

        // Validate the sample properties.
        for (int i = 0, n = splitSampleProperties.size(); i < n; i++) {
            // &= validates every property, not stopping at the first failure; any failure rejects
            // the whole sample id.
            accepted &= validateSampleProperty(splitSampleProperties, i);
        }
        if (!accepted) {
            rejectCurrentExternalSampleId();
            return;
        }

        // Query for an existing visible sample.
        Location location = current.fewsHeader.getLocation();
        // Looks up a visible sample with the same location, external time and external sample id.
        SamplesQuery query = new SamplesQuery();
        query.setLocation(location);
        query.setExternalTime(currentExternalTime);
        query.setExternalSampleId(currentExternalSampleId);
        query.setOnlyVisible(true);
        currentSample = dataStore.getRuns().getSamples().get(query);
        // With merging enabled, earlier samples for this id are kept; without it they are deleted
        // or hidden before a new one is added.
        if (currentSample == null && !mergeWithExistingSampleData) {
            try {
                // No visible sample found: delete or hide earlier samples with this external sample id.
                deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId();
            } catch (DataStoreException e) {
                // The data store error is rethrown unchecked with only its message, so the import
                // stops here.
                throw new RuntimeException(e.getMessage());
            }
        }
        // Recorded before the add below, so it is true exactly when no visible sample was found.
        currentSampleNewlyCreated = currentSample == null ? true : false;
        currentSampleProperties = splitSampleProperties;
        if (currentSample != null) {
            return;
        }

        // Create a new sample with these properties.
        try {
            // Adds a new sample using the view's creator activity, the id, external time,
            // location, split properties and region config.
            this.currentSample = dataStore.getRuns().getSamples().add(
                timeSeriesView.getCreatorSystemActivityDescriptor(),
                currentExternalSampleId,
                currentExternalTime,
                location,
                splitSampleProperties,
                regionConfig
            );
        } catch (Exception e) {
            // Reset to NONE before rethrowing, so a failed add leaves no half-set sample for later
            // values.
            currentSample = Sample.NONE;
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
