/*
 * Imports values from an external source into the current container's time series array as
 * coverages, table or power-equation rating curves, or text annotations, converting flags, units,
 * domain axes and geometry along the way. The caller first fills the current* fields for one
 * value, then a put method reads them, validates and converts them, and writes one entry at
 * currentTime. State kept across values includes the reused buffer, the cached domain axes, the
 * annotation array read for the current header, and invalidFlags. maxTimeNonMissingWritten and
 * maxImportedForecastTime are raised only when a coverage with real values is stored.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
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
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    /**
     * Source for readCurrentAnnotationArray, which reads the annotations already stored for the
     * current header over any time.
     */
    private final TimeSeriesView timeSeriesView;


    // configuration

    private boolean skipMissingValues = false;
    /**
     * Used only when flagConversions is null: if true, external int or string flags are taken as
     * internal flags after an isValidFlag check; if false, they are ignored and ORIGINAL_RELIABLE
     * is used.
     */
    private boolean importingPi = false;
    /**
     * When set, external int or string flags are mapped through it, and any result that is not a
     * valid import flag is recorded in invalidFlags.
     */
    private @Nullable FlagConversions flagConversions = null;
    /**
     * Flag stored with a null coverage when no coverage values were given, or when every value is
     * NaN after conversion.
     */
    private byte internalMissingValueFlag = Flag.Bytes.ORIGINAL_MISSING;

    // state variables used to update maxTimeNonMissingWritten and
    // maxImportedForecastTime
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    /**
     * Together with maxTimeNonMissingWritten, only raised in putCoverageValueInArray; rating
     * curves and texts leave both unchanged.
     */
    private long maxImportedForecastTime = Long.MIN_VALUE;

    // flag that indicates whether new annotations should overwrite
    // existing ones, or they should be merged, in the sense to combine existing
    // and new annotations, possibly by adapting second values
    private boolean overwriteAnnotations = false;

    /**
     * Time of the value being applied; putText may move it forward by a few milliseconds and
     * writes the chosen time back here.
     */
    private long currentTime = Long.MAX_VALUE;

    /**
     * Validity period of an annotation; putText treats an end of Long.MIN_VALUE as open-ended, but
     * getTimeForNewRange compares these raw fields.
     */
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;

    /**
     * Annotation text, trimmed to null by putText, so blank text counts as no text.
     */
    private @Nullable String currentExternalStringValue = null;
    /**
     * One array per domain axis, parallel to currentExternalDomainDescending, which must hold an
     * entry for each axis.
     */
    private @Nullable float[][] currentExternalDomainAxesValues = null;
    private @Nullable boolean[] currentExternalDomainDescending = null;
    /**
     * Built once by updateDomains; while non-null, updateDomains returns at once.
     */
    private @Nullable Floats[] currentInternalDomainAxes = null;
    /**
     * Scratch copy of inline coverage values, reallocated only when the incoming length differs.
     */
    private float[] buffer = Clasz.floats.emptyArray();
    private @Nullable float[] currentExternalCoverageValues = null;
    /**
     * When set, it takes precedence over currentExternalCoverageValues, and its min, max and
     * missings describe the referenced data.
     */
    private @Nullable ExternalFloatsReference currentExternalCoverageValuesReference = null;
    private float currentExternalCoverageValuesReferenceMinValue = Float.NaN;
    private float currentExternalCoverageValuesReferenceMaxValue = Float.NaN;
    private @Nullable Missings currentExternalCoverageValuesReferenceMissings = null;

    /**
     * Stage and discharge arrays must be non-null, equal in length and free of NaN and infinity
     * before putRatingCurve builds a table curve.
     */
    private @Nullable float[] currentExternalRatingCurveStageValues = null;

    private @Nullable float[] currentExternalRatingCurveDischargeValues = null;
    /**
     * NaN means not given; the curve's min or max stage is set only for non-NaN values.
     */
    private float currentExternalRatingCurveMinStageValue = Float.NaN;
    private float currentExternalRatingCurveMaxStageValue = Float.NaN;
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    /**
     * Optional per-stage offsets; they are applied only with LOGARITHMIC interpolation and only
     * when at least one offset is nonzero.
     */
    private @Nullable float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private @Nullable int[] currentExternalRatingCurveFlags = null;
    /**
     * When non-empty, putRatingCurve builds a power-equation curve and ignores the table fields.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = PowerEquation.clasz.newUniqueList();

    private @Nullable Season currentRatingCurveSeason = null;
    private @Nullable Period currentRatingCurvePeriod = null;

    private @Nullable Flag currentExternalFlag = null;
    /**
     * -1 means no int flag was given, which getCurrentInternalFlag checks.
     */
    private int currentExternalIntFlag = -1;
    private @Nullable String currentExternalStringFlag = null;
    /**
     * Compared with the properties of an existing annotation to decide whether a new text
     * duplicates it.
     */
    private Properties splitValueProperties = Properties.NONE;

    private float currentExternalValueResolution = Float.NaN;
    /**
     * Per-axis resolution; axes beyond its length fall back to NaN.
     */
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();
    /**
     * Fallback used by getGeometry when the current header has no geometry.
     */
    private @Nullable Geometry currentGeometry = null;

    private @Nullable Container current = null;
    /**
     * External flag values that could not be mapped; a set, so each distinct value is kept once.
     */
    private final Set<String> invalidFlags = new HashSet<>();
    private final RegionConfig regionConfig;

    /**
     * Converts the external axis values into frozen ascending Floats and caches them. For example,
     * a descending axis [30, 20, 10] is copied, reversed to [10, 20, 30], unit converted, and
     * given the resolution from its domain parameter.
     */
    private void updateDomains() {
        if (currentInternalDomainAxes != null) {
            return;
        }

        // Precondition: the domain axes must be set before the values that use them are applied.
        ExceptionUtils.illegalStateWhen(currentExternalDomainAxesValues == null, "Call setDomainAxesValues when using setValues(...) before calling applyCurrentFields()");
        assert currentExternalDomainAxesValues.length > 0;

        Parameters domainParameters = current.fewsHeader.getDomainParameters();
        // Each domain parameter of the time series set needs exactly one axis; a different count
        // is an illegal state.
        ExceptionUtils.illegalStateWhen(currentExternalDomainAxesValues.length != domainParameters.size(),
                "Number of domains different from number of domains in fews time series set %s", current.fewsHeader.getTimeSeriesSet());

        currentInternalDomainAxes = new Floats[domainParameters.size()];
        for (int i = 0; i < currentInternalDomainAxes.length; i++) {
            // Copied so that reversing and unit conversion leave the caller's array untouched.
            float[] fs = Clasz.floats.copyOfArray(currentExternalDomainAxesValues[i]);
            if (currentExternalDomainDescending[i]) {
                FloatArrayUtils.reverse(fs);  // fews array is always ascending
            }

            convertDomainUnit(fs, i);

            // maybe override value res from import with value res from parameter
            float valueResolution = getValueResolution(current.fewsHeader.getDomainParameters().get(i), i < currentExternalDomainValuesResolutions.length ? currentExternalDomainValuesResolutions[i] : Float.NaN, current.domainUnitConversions[i]);

            Floats floats = new Floats(fs, valueResolution);
            // Frozen before caching, because the same axes are shared by later values until
            // rebuilt.
            floats.freeze();

            incrementMemorySize(floats);

            currentInternalDomainAxes[i] = floats;
        }
    }

    private void putCoverage() {

        // The flag is resolved once and used both for the stored value and for the flag source
        // check.
        byte currentInternalFlag = getCurrentInternalFlag();
        // put value in array, missing values in coverage allowed when original missing flag or missing flag
        putCoverageValueInArray(currentInternalFlag);

        // mark unreliable imported values as imported flag source
        if (!TimeSeriesArray.isReliable(currentInternalFlag) && currentInternalFlag != Flag.Bytes.ORIGINAL_MISSING) {
            // Every branch of putCoverageValueInArray writes at currentTime, so indexOfTime finds
            // the entry.
            current.array.setFlagSource(current.array.indexOfTime(currentTime), FlagSource.Bytes.IMPORTED);
        }

    }

    /**
     * Branch order matters: ORIGINAL_MISSING beats any given values, no values at all gives a
     * missing entry, and a reference wins over an inline array when both are set.
     */
    private void putCoverageValueInArray(byte flag) {
        if (flag == Flag.Bytes.ORIGINAL_MISSING) {
            current.array.putValue(currentTime, (Coverage) null, Flag.Bytes.ORIGINAL_MISSING);
        } else if (currentExternalCoverageValues == null && currentExternalCoverageValuesReference == null) {
            current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
        } else if (currentExternalCoverageValuesReference != null) {
            Geometry geometry = getGeometry();

            // The referenced data gets the same linear conversion as the stored min and max, value
            // * multiplier + increment; a min of 2 with multiplier 100 and increment 0 becomes
            // 200.
            ExternalFloatsReference reference = currentExternalCoverageValuesReference.applyUnitConversion(current.multiplier, current.increment);

            byte[] bs = reference.marshall();
            Floats floats = new Floats(reference.toResource(bs), 0, bs.length,
                    geometry.size(),
                    currentExternalCoverageValuesReferenceMinValue * current.multiplier + current.increment,
                    currentExternalCoverageValuesReferenceMaxValue * current.multiplier + current.increment,
                    currentExternalCoverageValuesReferenceMissings,
                    NumberType.FLOAT,
                    Float.NaN, Float.NaN, 0);
            Coverage coverage = new Coverage(geometry, floats);
            current.array.putValue(currentTime, coverage, flag);

            incrementMemorySize(coverage);

            // Reached only when a real coverage was stored, so missing entries never move these
            // maxima.
            if (currentTime > maxTimeNonMissingWritten)
                maxTimeNonMissingWritten = currentTime;

            if (current.externalHeader.getForecastTime() > maxImportedForecastTime)
                maxImportedForecastTime = current.externalHeader.getForecastTime();

        } else {

            // An explicit import resolution can be overridden by the parameter's resolution,
            // passed through the unit conversion.
            float valueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(), currentExternalValueResolution, current.unitConversion);

            // Reuses the buffer across values of the same size to avoid a new allocation for each
            // time.
            if (buffer.length != currentExternalCoverageValues.length) {
                buffer = new float[currentExternalCoverageValues.length];
            }
            FloatArrayUtils.arraycopy(currentExternalCoverageValues, 0, buffer, 0, currentExternalCoverageValues.length);

            // Missings and traces are replaced on the raw copy, before convertUnitAndDatum changes
            // the values.
            replaceMissingsWithNaN(buffer);
            replaceTracesWithZero(buffer);
            convertUnitAndDatum(buffer);

            // If nothing is left after conversion, the entry is stored as missing with
            // internalMissingValueFlag rather than the imported flag, and the maxima stay
            // unchanged.
            if (!FloatArrayUtils.containsNonNaN(buffer)) {
                current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
                return;
            }

            Geometry geometry = getGeometry();

            Coverage coverage = new Coverage(geometry, buffer, valueResolution);
            current.array.putValue(currentTime, coverage, flag);

            incrementMemorySize(coverage);

            if (currentTime > maxTimeNonMissingWritten)
                maxTimeNonMissingWritten = currentTime;

            if (current.externalHeader.getForecastTime() > maxImportedForecastTime) {
                maxImportedForecastTime = current.externalHeader.getForecastTime();
            }
        }
    }

    /**
     * The header's own geometry is preferred, with currentGeometry as fallback; one of them must
     * be non-null.
     */
    private Geometry getGeometry() {
        Geometry geometry = current.fewsHeader.getGeometry();
        Geometry resolved = geometry == null ? currentGeometry : geometry;
        assert resolved != null;

        // add geometry to temporary location if the header has no geometry of its own
        Location location = current.fewsHeader.getLocation();

        // don't set temporary geometry for a regular grid without datum parameters
        boolean plainGrid = resolved.getType() == GeometryType.REGULAR_GRID && !resolved.getGeoDatum().hasParameters();

        // A temporary location only receives the fallback geometry, and never for a regular grid
        // whose datum has no parameters; profiles go through the profile setter with the region
        // config.
        if (location.isTemporary() && !plainGrid && geometry == null) {
            if (resolved.getType() == GeometryType.PROFILE) {
                location.setTemporaryProfileGeometry((ProfileGeometry) resolved, regionConfig);
            } else {
                location.setTemporaryGridGeometry(resolved);
            }
        }
        return resolved;
    }

    /**
     * Each failed check logs a warning and returns without writing, so the time gets no rating
     * curve entry at all.
     */
    private void putRatingCurve() {
        if (!currentExternalRatingCurveEquations.isEmpty()) {
            putEquationRatingCurve();
            return;
        }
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
        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null && (currentExternalRatingCurveLogScaleStraightLineStageOffsets.length != currentExternalRatingCurveStageValues.length)) {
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

        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null &&
                FloatArrayUtils.containsNaN(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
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

        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null &&
                FloatArrayUtils.containsInfinite(currentExternalRatingCurveLogScaleStraightLineStageOffsets)) {
            logWarn("Infinite not allowed in rating curve log scale straight line stage offsets");
            return;
        }


        // The flag is checked after all array validation; ORIGINAL_MISSING cannot be stored as a
        // rating curve.
        byte currentInternalFlag = getCurrentInternalFlag();
        if (currentInternalFlag == Flag.Bytes.ORIGINAL_MISSING) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        // Optional per-point flags, narrowed from int to byte.
        final byte[] bs = currentExternalRatingCurveFlags == null
                ? null
                : ArrayConversionUtils.toByteArray(currentExternalRatingCurveFlags);
        TableRatingCurve curve;
        // The seasonal constructor also receives the period, which may be null.
        if (currentRatingCurveSeason == null) {
            curve = new TableRatingCurve(currentExternalRatingCurveStageValues, currentExternalRatingCurveDischargeValues, bs);
        } else {
            curve = new TableRatingCurve(
                    currentExternalRatingCurveStageValues, currentExternalRatingCurveDischargeValues, bs,
                    currentRatingCurveSeason, currentRatingCurvePeriod);
        }
        if (!Float.isNaN(currentExternalRatingCurveMinStageValue)) {
            curve.setMinStage(currentExternalRatingCurveMinStageValue);
        }
        if (!Float.isNaN(currentExternalRatingCurveMaxStageValue)) {
            curve.setMaxStage(currentExternalRatingCurveMaxStageValue);
        }

        curve.setInterpolationMethod(currentRatingCurveInterpolationMethod);
        // count(..., 0) equal to the length means all offsets are zero, so an array like [0, 0, 0]
        // is skipped without a warning.
        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null &&
                FloatArrayUtils.count(currentExternalRatingCurveLogScaleStraightLineStageOffsets, 0) != currentExternalRatingCurveLogScaleStraightLineStageOffsets.length) {
            if (currentRatingCurveInterpolationMethod == RatingCurveInterpolationMethod.LOGARITHMIC) {
                curve.putLogScaleStraightLineStageOffsets(currentExternalRatingCurveLogScaleStraightLineStageOffsets);
            } else {
                logWarn(String.format("Log scale stage offsets are specified for rating curve %s but ignored for linear interpolation, check if interpolation method is set to linear by mistake", current.fewsHeader.getLocationId()));
            }
        }

        // Stage and discharge are converted separately, each with its own multiplier and increment
        // held by the container.
        curve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        curve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        current.array.putValue(currentTime, curve, currentInternalFlag);

        incrementMemorySize(curve);

        // max time non missing is not updated, rating curve is ts attribute, not time series value

        // mark unreliable imported values as imported flag source
        if (!TimeSeriesArray.isReliable(currentInternalFlag)) {
            current.array.setFlagSource(current.array.indexOfTime(currentTime), FlagSource.Bytes.IMPORTED);
        }
    }

    /**
     * Skips the table validation entirely; only the flag is checked before the equations are
     * copied into an array.
     */
    private void putEquationRatingCurve() {
        byte currentInternalFlag = getCurrentInternalFlag();
        if (currentInternalFlag == Flag.Bytes.ORIGINAL_MISSING) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        PowerEquation[] equations = PowerEquation.clasz.newArrayFrom(currentExternalRatingCurveEquations);
        PowerEquationRatingCurve curve;
        if (currentRatingCurveSeason != null) {
            curve = new PowerEquationRatingCurve(equations, currentRatingCurveSeason, currentRatingCurvePeriod);
        } else {
            curve = new PowerEquationRatingCurve(equations);
        }

        curve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        curve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        // Written at currentTime like the table variant and converted the same way, but without
        // min or max stage.
        current.array.putValue(currentTime, curve, currentInternalFlag);

        incrementMemorySize(curve);

        // max time non missing is not updated, rating curve is ts attribute, not time series value

        // mark unreliable imported values as imported flag source
        if (!TimeSeriesArray.isReliable(currentInternalFlag)) {
            current.array.setFlagSource(current.array.indexOfTime(currentTime), FlagSource.Bytes.IMPORTED);
        }
    }

    /**
     * Returns true when a text was written and false when it was skipped. Local copies of the
     * times are used so that the moved time is only stored back on success.
     */
    private boolean putText() {
        String text = TextUtils.trimToNull(currentExternalStringValue);

        // do not create empty annotations
        // and do not remove existing annotations
        // (if annotations are created to store flags, text may be missing)
        if (skipMissingValues && text == null) {
            return false;
        }

        long currentTime = this.currentTime;
        long startTime = this.currentStartTime;
        long endTime = this.currentEndTime;

        // Long.MIN_VALUE as end time means no end; the period becomes open-ended.
        if (endTime == Long.MIN_VALUE) endTime = Long.MAX_VALUE;

        // initialize or refresh annotation array if annotation array is for another location
        if (current.currentAnnotationArray == null ||
                !((FewsTimeSeriesHeader) current.array.getHeader()).fastEquals(((FewsTimeSeriesHeader) current.currentAnnotationArray.getHeader()))) {
            readCurrentAnnotationArray();
        }
        if (overwriteAnnotations) {
            return overwriteExistingAnnotations(text, currentTime, startTime, endTime);
        } else {
            // The free millisecond must be free in both the stored annotations and the array being
            // filled; the second search starts from the first result.
            currentTime = getTimeForNewText(text, currentTime, current.currentAnnotationArray);
            if (currentTime == Long.MIN_VALUE) {
                return false;
            }

            currentTime = getTimeForNewText(text, currentTime, current.array);
            if (currentTime == Long.MIN_VALUE) {
                return false;
            }

            current.array.putText(currentTime, Period.create(startTime, endTime), text);

            this.currentTime = currentTime;
            return true;
        }
    }

    /**
     * Writes the text at the unshifted time and marks the annotations stored on later milliseconds
     * of that second as deleted, instead of searching for a free slot.
     */
    private boolean overwriteExistingAnnotations(String text, long currentTime, long startTime, long endTime) {
        // annotations shifted to later milliseconds of the same second are marked as deleted
        int firstIndexAfterTime = current.currentAnnotationArray.firstIndexAfterTime(currentTime);
        if (firstIndexAfterTime != -1) {
            markShiftedAnnotationsAsDeleted(currentTime, firstIndexAfterTime);
        }
        current.array.putText(currentTime, Period.create(startTime, endTime), text);
        this.currentTime = currentTime;
        return true;
    }

    private void markShiftedAnnotationsAsDeleted(long currentTime, int firstIndex) {
        // The range runs from the first stored annotation after currentTime up to the last one
        // before currentTime + 1000 ms.
        int lastIndexBeforeTime = current.currentAnnotationArray.lastIndexBeforeTime(currentTime + 1000L);
        for (int index = firstIndex; index <= lastIndexBeforeTime; index++) {
            long time = current.currentAnnotationArray.getTime(index);
            // Clearing the text first also covers annotations that are only partly overwritten;
            // the cleared entry is then looked up by time and marked deleted.
            current.array.putText(time, Period.NEVER, null); // clear existing text since it might have been completely overwritten
            int indexOfTime = current.array.indexOfTime(time);
            current.array.markDeleted(indexOfTime);
        }
    }

    private void readCurrentAnnotationArray() {
        // Reads the current header over any time, so annotations outside the import's view period
        // are also found.
        FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader) current.array.getHeader()).createCopyNewViewPeriod(Period.ANY_TIME);
        try {
            current.currentAnnotationArray = timeSeriesView.read(header);
        } catch (DataStoreException e) {
            // DataStoreException is wrapped, so a read failure stops the import with an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first millisecond, from time to the end of its second, that the array has no
     * entry for. For example, time 12003 gives a limit of 997, so 12003 to 12999 are tried. The
     * first entry with equal text and properties ends the search through getTimeForNewRange.
     */
    private long getTimeForNewText(String newText, long time, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        long t;
        long value = 1000 - time % 1000;
        for (t = 0; t < value; t++) {
            long time1 = time + t;
            if (!array.containsTime(time1)) {
                return time1;
            }
            int index = array.indexOfTime(time1);
            String text = array.getText(index);

            Properties properties = array.getProperties(index);

            if (TextUtils.equals(text, newText) && allPropertiesEqual(properties)) {
                return getTimeForNewRange(time1, index, array);
            }
        }
        // Every millisecond of the second is taken by a different annotation; Long.MIN_VALUE tells
        // putText to skip this text.
        log.warn(String.format("More than 1000 different annotations on the same second for %s on %tc", array.getHeader(), time));
        return Long.MIN_VALUE;
    }

    /**
     * For an equal text at t, reuses t when the start or end time differs. An identical period
     * returns Long.MIN_VALUE, so the duplicate is not written.
     */
    private long getTimeForNewRange(long t, int index, TimeSeriesArray<FewsTimeSeriesHeader> array) {
        long startTime = array.getStartTime(index);
        if (currentStartTime != startTime) {
            return t;
        }
        long endTime = array.getEndTime(index);
        if (currentEndTime != endTime) {
            return t;
        }
        return Long.MIN_VALUE;
    }

    /**
     * Equal sizes plus containsAll count as equal property sets.
     */
    private boolean allPropertiesEqual(Properties arrayProperties) {
        if (arrayProperties.size() != splitValueProperties.size()) {
            return false;
        }
        return splitValueProperties.containsAll(arrayProperties);
    }

    /**
     * Precedence: no external flag gives ORIGINAL_RELIABLE, a Flag object is used directly, and
     * otherwise the PI mapping or flagConversions applies. A string flag wins over an int flag. If
     * a conversion yields an invalid import flag, for example for int flag 7, then "7" is added to
     * invalidFlags and ORIGINAL_RELIABLE is returned.
     */
    private byte getCurrentInternalFlag() {
        if (currentExternalFlag == null && currentExternalStringFlag == null && currentExternalIntFlag == -1) {
            return Flag.Bytes.ORIGINAL_RELIABLE; // no flag in the import
        } else if (currentExternalFlag != null) {
            return currentExternalFlag.toByte();
        } else if (flagConversions == null) { // no flag conversions configured
            if (importingPi) {
                return getInternalFlagFromPiExternalFlag(); //use external flag, using old default pi mapping
            } else {
                return Flag.Bytes.ORIGINAL_RELIABLE;
            }
        } else if (currentExternalStringFlag == null) {
            // use flag conversion config file for int flag
            int convert = flagConversions.convert(currentExternalIntFlag);
            if (TimeSeriesArray.isValidImportFlag(convert)) {
                return (byte) convert;
            } else {
                invalidFlags.add(String.valueOf(currentExternalIntFlag));
            }
        } else {
            // use flag conversion config file for string flag
            int convert = flagConversions.convert(currentExternalStringFlag);
            if (TimeSeriesArray.isValidImportFlag(convert)) {
                return (byte) convert;
            } else {
                invalidFlags.add(currentExternalStringFlag);
            }
        }
        return Flag.Bytes.ORIGINAL_RELIABLE; // flag not configured or not a valid import flag
    }

    /**
     * An int flag is used as it stands when isValidFlag accepts it. Otherwise the string flag is
     * parsed, and a parse failure substitutes Integer.MIN_VALUE, which then goes through the same
     * isValidFlag check.
     */
    private byte getInternalFlagFromPiExternalFlag() {
        if (currentExternalStringFlag == null) {
            // Local copy of the field, used for the validity check and the byte cast.
            int currentExternalIntFlag = this.currentExternalIntFlag;
            if (TimeSeriesArray.isValidFlag(currentExternalIntFlag)) {
                return (byte) currentExternalIntFlag;
            } else {
                invalidFlags.add(String.valueOf(this.currentExternalIntFlag));
                return Flag.Bytes.ORIGINAL_RELIABLE;
            }
        }

        int parseInt;
        try {
            parseInt = Integer.parseInt(currentExternalStringFlag);
        } catch (NumberFormatException e) {
            parseInt = Integer.MIN_VALUE;
        }

        if (TimeSeriesArray.isValidFlag(parseInt)) {
            return (byte) parseInt;
        } else {
            invalidFlags.add(currentExternalStringFlag);
            return Flag.Bytes.ORIGINAL_RELIABLE;
        }
    }
}
