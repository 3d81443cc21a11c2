/*
 * Takes imported values one time step at a time in the "current" fields and writes them into the
 * current container's time series array as coverages, rating curves or text annotations, turning
 * external flags into internal flag bytes on the way. Domain axes are converted once, frozen and
 * cached in currentInternalDomainAxes until that field is cleared. Coverage values are copied into
 * a reusable buffer, cleaned of missings and traces, unit-converted and then stored. Rating curves
 * are checked one rule at a time and dropped with a warning at the first failure. Text is checked
 * for duplicates against annotations read from the view and against the array being filled,
 * shifting the time within the same second to avoid a clash.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExternalFloatsReference;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Missings;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.PowerEquationRatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Implementation of {@link DeprecatedContentHandlerWithModifiers} that imports time series.
 * The time series are placed into FEWS through a given <code>timeSeriesView</code>.
 * </p>
 *
 * <p>Units of parameters involved in an import can be converted.</p>
 *
 * <p>Text and flags can be imported. Coverages can be placed in database.</p>
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used here only by readCurrentAnnotationArray, to load the existing annotations for the
     * current header.
     */
    private final TimeSeriesView timeSeriesView;
    /**
     * Read only by putText: when true, text that trims to null is not stored and putText returns
     * false.
     */
    private boolean skipMissingValues = false;
    /**
     * Consulted only when flagConversions is null; then external flags are checked directly as
     * internal flag values instead of being forced to 0.
     */
    private boolean importingPi = false;

    /**
     * When null, string and int flags bypass conversion; see getCurrentInternalFlag.
     */
    private FlagConversions flagConversions = null;
    /**
     * Stored with a null coverage when no coverage values were given or when every value is NaN
     * after cleaning; its default equals the original-missing flag 9 that rating curves reject.
     */
    private byte internalMissingValueFlag = 9;

    // Keeps track of highest time stamp of non-missing values written in a single import.
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;

    // Keeps track of highest forecast time imported.
    private long maxImportedForecastTime = Long.MIN_VALUE;

    // When set, existing annotations on the same time stamp are overwritten
    private boolean overwriteAnnotations;

    // Current values
    private long currentTime = Long.MAX_VALUE;
    /**
     * Start and end form the annotation period in putText; an end of Long.MIN_VALUE is read there
     * as open-ended and becomes Long.MAX_VALUE.
     */
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;
    private String currentExternalStringValue = null;
    private float[][] currentExternalDomainAxesValues = null; // when not null, then always one for each domain parameter
    private boolean[] currentExternalDomainDescending = null; // one for each domain
    private Floats[] currentInternalDomainAxes = null; // one for each domain, frozen
    /**
     * Reallocated only when an incoming coverage has a different length, so a run of equal-sized
     * grids reuses one array.
     */
    private float[] buffer = Clasz.floats.emptyArray();
    private float[] currentExternalCoverageValues = null;
    /**
     * When set, it wins over currentExternalCoverageValues in putCoverageValueInArray.
     */
    private ExternalFloatsReference currentExternalCoverageValuesReference = null;
    /**
     * Converted as value * multiplier + increment; e.g. min 2 with multiplier 1000 and increment 0
     * becomes 2000.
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
    /**
     * Converted to a byte array per stage/discharge pair before the table curve is built.
     */
    private int[] currentExternalRatingCurveFlags = null;
    /**
     * A non-empty list makes putRatingCurve build a power-equation curve and ignore every table
     * field.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();

    private Season currentRatingCurveSeason = null;
    private Period currentRatingCurvePeriod = null;
    private Flag currentExternalFlag = null;
    /**
     * -1 means no int flag; with the other two flag fields null, the internal flag is 0.
     */
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;
    /**
     * Compared as a set against the properties of an existing annotation with equal text; see
     * allPropertiesEqual.
     */
    Properties splitValueProperties = Properties.NONE;
    private float currentExternalValueResolution = Float.NaN; // only used if no parameter resolution specified
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray(); // only used if no parameter resolution specified
    private Geometry currentGeometry = null;

    // Current time series array
    private Container current = null;
    /**
     * Collects the raw text of each external flag that could not be mapped; those values are
     * stored with flag 0.
     */
    private final Set<String> invalidFlags = new HashSet<>();

    /**
     * Builds the internal domain axes for the current container from the external axis values,
     * converting order and units and attaching a resolution.
     */
    private void updateDomains() {
        // Axes already built are reused, so later calls with changed external axes have no effect
        // until this field is cleared.
        if (currentInternalDomainAxes != null) return;
        // setDomainAxesValues must be called before values are applied.
        if (currentExternalDomainAxesValues == null) throw new IllegalStateException("Call setDomainAxesValues when using setValues(...) before calling applyCurrentFields()");

        assert(currentExternalDomainAxesValues.length > 0);
        Parameters domainParameters = current.fewsHeader.getDomainParameters();
        // Each external axis must match one domain parameter of the target set, by count.
        if (currentExternalDomainAxesValues.length != domainParameters.size()) {
            throw new IllegalStateException(String.format("Number of domains different from number of domains in fews time series set %s", current.fewsHeader.getTimeSeriesSet()));
        }
        currentInternalDomainAxes = new Floats[domainParameters.size()];
        for (int i = 0; i < currentInternalDomainAxes.length; i++) {
            // make a copy to make sure that elements of currentExternalDomainAxesValues are never modified
            float[] values = Clasz.floats.copyOfArray(currentExternalDomainAxesValues[i]);
            // A descending axis is reversed before unit conversion, so 30,20,10 becomes 10,20,30.
            if (currentExternalDomainDescending[i]) FloatArrayUtils.reverse(values);
            convertDomainUnit(values, i);
            // The external resolution is used only if given for this index; otherwise NaN is
            // passed.
            float valueResolution = getValueResolution((Parameter) current.fewsHeader.getDomainParameters().get(i), i < currentExternalDomainValuesResolutions.length ? currentExternalDomainValuesResolutions[i] : Float.NaN, current.domainUnitConversions[i]);
            Floats floats = new Floats(values, valueResolution);
            // Freezing happens before the axis is shared through the cache, so no later step can
            // change it.
            floats.freeze();
            incrementMemorySize(floats);
            currentInternalDomainAxes[i] = floats;
        }
    }

    private void putCoverage() {
        // Stores the coverage first; the flag source can only be set after putValue has created
        // the time index.
        byte currentInternalFlag = getCurrentInternalFlag();
        putCoverageValueInArray(currentInternalFlag);

        // Flag source 2 is set only for unreliable flags other than 9, because flag 9 stores no
        // coverage at all.
        if (!TimeSeriesArray.isReliable(currentInternalFlag) && currentInternalFlag != 9) {
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
        }
    }

    private void putCoverageValueInArray(byte flag) {
        // Flag 9 always stores a null coverage, whatever values were supplied.
        if (flag == 9) {
            current.array.putValue(currentTime, (Coverage) null, (byte) 9);
        } else {
            // No values and no reference means missing, written with internalMissingValueFlag, and
            // the trackers stay unchanged.
            if (currentExternalCoverageValues == null && currentExternalCoverageValuesReference == null) {
                current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
            } else if (currentExternalCoverageValuesReference != null) {
                Geometry geometry = getGeometry();
                // The unit conversion is applied to the reference before marshalling, so the
                // stored bytes already hold converted values.
                ExternalFloatsReference valuesReference = currentExternalCoverageValuesReference.applyUnitConversion(current.multiplier, current.increment);
                byte[] bytes = valuesReference.marshall();
                // The coverage spans bytes 0 to bytes.length of the resource, with the min and max
                // converted by the same multiplier and increment.
                Coverage coverage = new Coverage(
                        geometry,
                        valuesReference.toResource(bytes),
                        0,
                        bytes.length,
                        geometry.size(),
                        currentExternalCoverageValuesReferenceMinValue * current.multiplier + current.increment,
                        currentExternalCoverageValuesReferenceMaxValue * current.multiplier + current.increment,
                        currentExternalCoverageValuesReferenceMissings,
                        NumberType.FLOAT,
                        Float.NaN,
                        Float.NaN,
                        0);

                // Put coverageRef in array
                current.array.putValue(currentTime, coverage, flag);
                incrementMemorySize(coverage);

                // Check if this is now latest non-missing time stamp and set maxTimeNonMissingWritten if needed.
                if (currentTime > maxTimeNonMissingWritten) {
                    maxTimeNonMissingWritten = currentTime;
                }
                // Check if this is now latest non-missing referenced forecast time imported and set maxImportedForecastTime if needed.
                if (current.externalHeader.getForecastTime() > maxImportedForecastTime) {
                    maxImportedForecastTime = current.externalHeader.getForecastTime();
                }
            } else {
                // The external resolution counts only when the parameter has none.
                float valueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(), currentExternalValueResolution, current.unitConversion);
                if (buffer.length != currentExternalCoverageValues.length) {
                    buffer = new float[currentExternalCoverageValues.length];
                }
                // Copying keeps the caller's currentExternalCoverageValues unchanged by the
                // in-place cleaning and conversion below.
                FloatArrayUtils.arraycopy(currentExternalCoverageValues, 0, buffer, 0, currentExternalCoverageValues.length);

                // All values, incl missings, are now copied in buffer.
                // Now convert to normal time series coverage value:
                // -) set missings to NaN
                replaceMissingsWithNaN(buffer);
                // -) replace traces by 0.0
                replaceTracesWithZero(buffer);
                // -) convert units and datum's when needed
                convertUnitAndDatum(buffer);

                // If there's no data left, then store missing value
                if (!FloatArrayUtils.containsNonNaN(buffer)) {
                    // An all-NaN grid, e.g. one holding only missing codes, is stored as missing
                    // and does not advance the trackers.
                    current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
                    return;
                }

                Geometry geometry = getGeometry();
                Coverage coverage = new Coverage(geometry, buffer, valueResolution);

                // Put coverageRef in array
                current.array.putValue(currentTime, coverage, flag);
                incrementMemorySize(coverage);

                // Check if this is now latest non-missing time stamp and set maxTimeNonMissingWritten if needed.
                if (currentTime > maxTimeNonMissingWritten) {
                    maxTimeNonMissingWritten = currentTime;
                }
                // Check if this is now latest non-missing referenced forecast time imported and set maxImportedForecastTime if needed.
                if (current.externalHeader.getForecastTime() > maxImportedForecastTime) {
                    maxImportedForecastTime = current.externalHeader.getForecastTime();
                }

            }
        }
    }

    private Geometry getGeometry() {
        // Header geometry wins; currentGeometry is used only when the header has none.
        Geometry headerGeometry = current.fewsHeader.getGeometry();
        Geometry geometry = headerGeometry == null ? currentGeometry : headerGeometry;
        assert(geometry != null);

        Location location = current.fewsHeader.getLocation();
        boolean regularGridGeometry = geometry.getType() == GeometryType.REGULAR_GRID && !geometry.getGeoDatum().hasParameters();
        // A temporary location is given the geometry only when it did not come from the header and
        // is not a regular grid without geodatum parameters.
        if (location.isTemporary() && !regularGridGeometry && headerGeometry == null) {
            if (geometry.getType() == GeometryType.PROFILE) {
                location.setTemporaryProfileGeometry((ProfileGeometry) geometry);
            } else {
                location.setTemporaryGridGeometry(geometry);
            }
        }
        return geometry;
    }

    // Code for putting rating curves
    private void putRatingCurve() {
        // Use equation based curve when equations have been specified
        if (!currentExternalRatingCurveEquations.isEmpty()) {
            // When equations are present, the table fields, the min/max stage and the
            // interpolation method are ignored.
            putEquationRatingCurve();
            return;
        }

        // Each check below logs a warning and returns with nothing stored, so one bad curve skips
        // only this time step.
        if (currentExternalRatingCurveStageValues == null) {
            logWarn("Rating curve stage values not set");
            return;
        }
        if (currentExternalRatingCurveDischargeValues == null) {
            logWarn("Rating curve discharge values not set");
            return;
        }
        if (currentExternalRatingCurveStageValues.length != currentExternalRatingCurveDischargeValues.length) {
            logWarn("Number of rating curve stage values should equal number of discharge values");
            return;
        }

        // Offsets are optional, but when present there must be one per stage value.
        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null && currentExternalRatingCurveLogScaleStraightLineStageOffsets.length != currentExternalRatingCurveStageValues.length) {
            logWarn("Number of rating curve log scale straight line stage offsets should equal number of stage values");
            return;
        }

        if (FloatArrayUtils.containsNaN(currentExternalRatingCurveStageValues)) {
            logWarn("NaN not allowed in rating curve stage values");
            return;
        }

        if (FloatArrayUtils.containsNaN(currentExternalRatingCurveDischargeValues)) {
            logWarn("NaN not allowed in rating curve discharge values");
            return;
        }

        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null && FloatArrayUtils.containsNaN(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
            logWarn("NaN not allowed in rating curve log scale straight line stage offsets");
            return;
        }

        if (FloatArrayUtils.containsInfinite(currentExternalRatingCurveStageValues)) {
            logWarn("Infinity not allowed in rating curve stage values");
            return;
        }

        if (FloatArrayUtils.containsInfinite(currentExternalRatingCurveDischargeValues)) {
            logWarn("Infinity not allowed in rating curve discharge values");
            return;
        }

        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null && FloatArrayUtils.containsInfinite(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
            logWarn("Infinite not allowed in rating curve log scale straight line stage offsets");
            return;
        }

        byte currentInternalFlag = getCurrentInternalFlag();
        // Flag 9 cannot hold a curve, so this step is skipped rather than stored as missing.
        if (currentInternalFlag == 9) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        byte[] intermediateCurveFlags = currentExternalRatingCurveFlags == null ? null : ArrayConversionUtils.toByteArray(currentExternalRatingCurveFlags);

        TableRatingCurve ratingCurve;
        // A season, together with the period, makes the curve apply only within that season.
        if (currentRatingCurveSeason == null) {
            ratingCurve = new TableRatingCurve(currentExternalRatingCurveStageValues, currentExternalRatingCurveDischargeValues, intermediateCurveFlags);
        } else {
            ratingCurve = new TableRatingCurve(currentExternalRatingCurveStageValues, currentExternalRatingCurveDischargeValues, intermediateCurveFlags, currentRatingCurveSeason, currentRatingCurvePeriod);
        }

        // NaN means not supplied, leaving the curve's own min and max stage in place.
        if (!Float.isNaN(currentExternalRatingCurveMinStageValue))
            ratingCurve.setMinStage(currentExternalRatingCurveMinStageValue);

        if (!Float.isNaN(currentExternalRatingCurveMaxStageValue))
            ratingCurve.setMaxStage(currentExternalRatingCurveMaxStageValue);

        ratingCurve.setInterpolationMethod(currentRatingCurveInterpolationMethod);

        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null) {
            // All-zero offsets count as absent and are dropped without a warning; with 0,0,0.5
            // only the nonzero entry makes them apply.
            int nrZeroOffsets = FloatArrayUtils.count(currentExternalRatingCurveLogScaleStraightLineStageOffsets, 0f);
            if (nrZeroOffsets != currentExternalRatingCurveLogScaleStraightLineStageOffsets.length) {
                if (currentRatingCurveInterpolationMethod == RatingCurveInterpolationMethod.LOGARITHMIC)
                    ratingCurve.putLogScaleStraightLineStageOffsets(currentExternalRatingCurveLogScaleStraightLineStageOffsets);
                else {
                    logWarn(String.format("Log scale stage offsets are specified for rating curve %s but ignored for linear interpolation, check if interpolation method is set to linear by mistake", current.fewsHeader.getLocationId()));
                }
            }
        }

        // Conversion runs after min/max stage and offsets are set, so those are converted with the
        // curve data.
        ratingCurve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        ratingCurve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        current.array.putValue(currentTime, ratingCurve, currentInternalFlag);
        incrementMemorySize(ratingCurve);

        // No check for 9 is needed here, as flag 9 was rejected above.
        if (!TimeSeriesArray.isReliable(currentInternalFlag)) {
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
        }
    }

    // Create equation based rating curve
    private void putEquationRatingCurve() {

        // Equations get no NaN or length checks; only the flag is tested.
        byte currentInternalFlag = getCurrentInternalFlag();
        if (currentInternalFlag == 9) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        // The unique list is copied into an array for the curve constructor.
        PowerEquation[] ratingCurveEquations = PowerEquation.clasz.newArrayFrom(currentExternalRatingCurveEquations);
        PowerEquationRatingCurve ratingCurve;
        if (currentRatingCurveSeason != null)
            ratingCurve = new PowerEquationRatingCurve(ratingCurveEquations, currentRatingCurveSeason, currentRatingCurvePeriod);
        else
            ratingCurve = new PowerEquationRatingCurve(ratingCurveEquations);

        ratingCurve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        ratingCurve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        current.array.putValue(currentTime, ratingCurve, currentInternalFlag);
        incrementMemorySize(ratingCurve);

        if (!TimeSeriesArray.isReliable(currentInternalFlag)) {
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
        }
    }

    // Code for putting text
    private boolean putText() {
        // Whitespace-only text trims to null and is treated as missing.
        String value = TextUtils.trimToNull(currentExternalStringValue);
        if (skipMissingValues && value == null) return false;

        // Note: use local vars for the times because
        // these times might be adjusted to set unique annotation time.
        long time = currentTime; // may be modified to avoid a conflict with existing annotation with equal text
        // Local copies let the time move without changing the start and end fields.
        long startTime = currentStartTime;
        long endTime = currentEndTime;
        if (endTime == Long.MIN_VALUE) endTime = Long.MAX_VALUE; // never time => max time

        // Get annotation array from database when not read yet for this header
        if (current.currentAnnotationArray == null ||
                !current.array.getHeader().equals(current.currentAnnotationArray.getHeader()))
            readCurrentAnnotationArray();

        // When need to overwrite existing annotations (on same time stamp) => mark annotations within the next second as deleted
        if (overwriteAnnotations)
            return overwriteExistingAnnotations(value, time, startTime, endTime);



        // Check existing annotation array for same time and text
        time = getTimeForNewText(value, time, current.currentAnnotationArray);
        // Long.MIN_VALUE means an exact duplicate or no free millisecond, and nothing is written.
        if (time == Long.MIN_VALUE) return false;

        // Check imported array for same time and text
        time = getTimeForNewText(value, time, current.array);
        // The second check starts from the time found by the first, so the result is free in both
        // arrays.
        if (time == Long.MIN_VALUE) return false;


        // Write annotation into time series array
        current.array.putText(time, Period.create(startTime, endTime), value);
        // currentTime is updated to the time actually used, which may be shifted.
        currentTime = time;
        return true;
    }

    /**
     * Replaces instead of deduplicating: annotations near this time are cleared and the new text
     * is written at the original time.
     */
    private boolean overwriteExistingAnnotations(String value, long time, long startTime, long endTime) {
        // Find index in current annotation array searching for time
        int existingAnnotationIndex = current.currentAnnotationArray.firstIndexAfterTime(time);

        // -1 means no annotation from this time on, so nothing is deleted.
        if (existingAnnotationIndex != -1) {
            markShiftedAnnotationsAsDeleted(time, existingAnnotationIndex);
        }

        current.array.putText(time, Period.create(startTime, endTime), value);
        currentTime = time;
        return true;
    }

    private void markShiftedAnnotationsAsDeleted(long time, int existingAnnotationIndex) {

        // The window is one second; for a time of 12000 it ends at the last index before 13000.
        int lastAffectedIndex = current.currentAnnotationArray.lastIndexBeforeTime(time + 1000L);

        for (int i = existingAnnotationIndex; i <= lastAffectedIndex; i++) {

            long affectedAnnotationTime = current.currentAnnotationArray.getTime(i);

            // delete old text
            current.array.putText(affectedAnnotationTime, Period.NEVER, null);

            // mark as deleted
            int timeStampIndex = current.array.indexOfTime(affectedAnnotationTime);
            current.array.markDeleted(timeStampIndex);
        }
    }

    /**
     * The copied header uses Period.ANY_TIME so annotations at every time are loaded, not just the
     * view period.
     */
    private void readCurrentAnnotationArray() {
        // Makes a copy of header of the current time series with an unlimited view period
        FewsTimeSeriesHeader annotationHeader = current.array.getHeader().createCopyNewViewPeriod(Period.ANY_TIME);
        // Get all annotations
        try {
            current.currentAnnotationArray = timeSeriesView.read(annotationHeader);
        } catch (DataStoreException e) {
            // DataStoreException is rethrown unchecked, which aborts the current text write.
            throw new RuntimeException(e);
        }
    }

    /**
     * Tries time, time+1 ms and so on up to the end of the same second; for 12345 that is 655
     * tries, 12345 to 12999.
     */
    private long getTimeForNewText(String value, long time, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Find first time for which text should be stored
        long maxMilliSecsFromImport = 1000 - time % 1000; // prevent endless loop
        for (long i = 0; i < maxMilliSecsFromImport; i++) {
            long t = time + i;
            // The first unused millisecond is returned; different text at an occupied time moves
            // the search on.
            if (!array.containsTime(t))
                return t;
            int indexInArray = array.indexOfTime(t);
            String s = array.getText(indexInArray);
            Properties p = array.getProperties(indexInArray);
            // Equal text with equal properties decides by period in getTimeForNewRange and ends
            // the search.
            if (TextUtils.equals(s, value) && allPropertiesEqual(p)) {
                return getTimeForNewRange(t, indexInArray, array);
            }
        }
        // The search ran out inside the second without a free time, so the text is dropped.
        log.warn(String.format("More than 1000 different annotations on the same second for %s on %s", array.getHeader(), new Date(time)));
        return Long.MIN_VALUE;
    }

    private long getTimeForNewRange(long t, int indexInArray, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        // Returns the occupied time t when start or end differs, and Long.MIN_VALUE only for an
        // exact duplicate.
        long startTime = array.getStartTime(indexInArray);
        if (currentStartTime != startTime) return t;
        long endTime = array.getEndTime(indexInArray);
        if (currentEndTime != endTime) return t;
        return Long.MIN_VALUE;
    }

    private boolean allPropertiesEqual(Properties p) {
        // Equal size plus containsAll means the two property sets hold the same entries.
        if (p.size() != splitValueProperties.size()) return false;
        return splitValueProperties.containsAll(p);
    }

    /**
     * Order of precedence: Flag object, then flagConversions, then PI parsing, else 0.
     */
    private byte getCurrentInternalFlag() {
        // With no external flag of any kind the value counts as flag 0.
        if (currentExternalFlag == null && currentExternalStringFlag == null && currentExternalIntFlag == -1) {
            return 0;
        }
        if (currentExternalFlag != null) return currentExternalFlag.toByte();
        if (flagConversions == null) {
            if (importingPi) return getInternalFlagFromPiExternalFlag();
            else return 0;
        }
        int internalFlag;
        if (currentExternalStringFlag == null) {
            // The int flag is used only when no string flag is set.
            internalFlag = flagConversions.convert(currentExternalIntFlag);
            // A converted value that is not a valid import flag is recorded in invalidFlags and 0
            // is stored.
            if (TimeSeriesArray.isValidImportFlag(internalFlag)) return (byte) internalFlag;
            invalidFlags.add(String.valueOf(currentExternalIntFlag));
        } else {
            internalFlag = flagConversions.convert(currentExternalStringFlag);
            if (TimeSeriesArray.isValidImportFlag(internalFlag)) return (byte) internalFlag;
            invalidFlags.add(currentExternalStringFlag);
        }
        return 0;
    }

    private byte getInternalFlagFromPiExternalFlag() {
        // Without conversions, PI flags must already be valid internal flags.
        if (currentExternalStringFlag == null) {
            if (TimeSeriesArray.isValidFlag(currentExternalIntFlag)) return (byte) currentExternalIntFlag;
            invalidFlags.add(String.valueOf(currentExternalIntFlag));
            return 0;
        }
        int flag;
        try {
            // A non-numeric string becomes Integer.MIN_VALUE, is then passed to isValidFlag, and
            // the raw string is recorded if rejected.
            flag = Integer.parseInt(currentExternalStringFlag);
        } catch (NumberFormatException e) {
            flag = Integer.MIN_VALUE;
        }
        if (TimeSeriesArray.isValidFlag(flag)) return (byte) flag;
        invalidFlags.add(currentExternalStringFlag);
        return 0;
    }
}
