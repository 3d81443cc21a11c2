/*
 * Converts values read from an external source into internal units and flags, and writes them into
 * the current container's time series array at currentTime. The values can be single-value scalar
 * maps over one or more domain axes, coverages on a geometry, or rating curves given as tables or
 * power equations. Callers fill the current* fields first; the put methods then read them, convert
 * them, and store the result with a flag from getCurrentInternalFlag. The shared buffer and the
 * cached internal domain axes are reused across calls. Flags that cannot be converted are
 * collected in invalidFlags instead of stopping the import.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashSet;
import java.util.Set;
import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.NetcdfDataReadInfo;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.ratingcurve.PowerEquation;
import nl.ixvodex.util.ratingcurve.PowerEquationRatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveInterpolationMethod;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The currentExternal* fields hold values still in external units until a put method converts
 * them. currentInternalDomainAxes is a cache that updateDomains builds from them.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    /**
     * Only consulted when flagConversions is null: true sends external flags through
     * getInternalFlagFromPiExternalFlag, false makes them all 0.
     */
    private boolean importingPi = false;
    private FlagConversions flagConversions = null;

    // 9 is the original missing flag
    private byte internalMissingValueFlag = 9;

    /**
     * Text values found here count as missing in getInternalValue(String, float), which then
     * returns the caller's missingValue.
     */
    private String[] missingValueTexts = Clasz.strings.emptyArray();

    /**
     * Only putCoverageValueInArray raises these two maxima. Starting at Long.MIN_VALUE means the
     * first non-missing coverage always sets them.
     */
    private long maxTimeNonMissingWritten = Long.MIN_VALUE;
    private long maxImportedForecastTime = Long.MIN_VALUE;

    /**
     * Time key used by every putValue and setFlagSource call. Callers must set it before a put.
     */
    private long currentTime = Long.MAX_VALUE;

    /**
     * Passed to TextUtils both for parsing text values and for deriving their resolution.
     */
    private char currentExternalDecimalSeparator = '.';

    private NetcdfDataReadInfo currentNetcdfDataReadInfo = null;

    private float[] currentExternalScalars = null;
    private String[] currentExternalStringScalars = null;
    private float[][] currentExternalDomainAxesValues = null;
    private boolean[] currentExternalDomainDescending = null;
    private Floats[] currentInternalDomainAxes = null;

    /**
     * Scratch array shared by scalar and coverage conversion. It is reallocated only when the
     * needed length differs from the current one.
     */
    private float[] buffer = Clasz.floats.emptyArray();

    private float[] currentExternalCoverageValues = null;
    private float[] currentExternalRatingCurveStageValues = null;
    private float[] currentExternalRatingCurveDischargeValues = null;
    private float currentExternalRatingCurveMinStageValue = Float.NaN;
    private float currentExternalRatingCurveMaxStageValue = Float.NaN;
    /**
     * Log-scale stage offsets are only applied to a table rating curve when this is LOGARITHMIC;
     * otherwise they trigger a warning.
     */
    private RatingCurveInterpolationMethod currentRatingCurveInterpolationMethod = RatingCurveInterpolationMethod.LINEAR;
    private float[] currentExternalRatingCurveLogScaleStraightLineStageOffsets = null;
    private int[] currentExternalRatingCurveFlags = null;
    /**
     * When this holds any equation, putRatingCurve builds a power-equation curve and ignores all
     * the table fields.
     */
    private final UniqueList<PowerEquation> currentExternalRatingCurveEquations = new UniqueList<PowerEquation>();

    private Flag currentExternalFlag = null;
    /**
     * -1 means no integer flag was given, so an external integer flag of -1 cannot be told apart
     * from no flag.
     */
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;

    private float currentExternalValueResolution = Float.NaN;
    /**
     * An axis whose index is past the end of this array gets NaN, so getValueResolution falls back
     * to that domain parameter's resolution.
     */
    private float[] currentExternalDomainValuesResolutions = Clasz.floats.emptyArray();

    /**
     * Used for a coverage only when the container's header has no geometry of its own.
     */
    private Geometry currentGeometry = null;
    private Container current = null;

    /**
     * A set, so a bad flag seen on many values is recorded once.
     */
    private final Set<String> invalidFlags = new HashSet<String>();

    // current values

    private float getInternalValue(float externalValue) {
        // Missing values become NaN before any conversion, so the multiplier and increment never
        // turn them into numbers.
        if (isMissingValue(externalValue))
            return Float.NaN;

        // A trace becomes 0 before the linear conversion. Example: external 250 with multiplier
        // 0.001 and increment 0 gives 0.25.
        float internalValue = isTraceValue(externalValue) ? 0f : externalValue;
        internalValue = internalValue * current.multiplier + current.increment;

        TimeSeriesValueEnumeration e = current.timeSeriesValueEnumeration;
        if (e == TimeSeriesValueEnumeration.NONE)
            return internalValue;

        // The converted value must match an enumeration entry that is available for this location
        // at currentTime; otherwise it is rejected.
        EnumerationValue enumerationValue = e.toValue(internalValue);
        if (enumerationValue != null && enumerationValue.isAvailable(current.fewsHeader.getLocation(), currentTime))
            return internalValue;

        logWarn("Can not parse '" + externalValue + "', it isn't a valid value from enumeration " + current.timeSeriesValueEnumeration.getId() + " for location " + current.fewsHeader.getLocation());
        // POSITIVE_INFINITY is the rejection marker; getInternalScalarValues checks for it and
        // drops the whole map.
        return Float.POSITIVE_INFINITY;
    }

    private float getInternalValue(String value, float missingValue) {
        // An empty text is NaN whatever missingValue the caller passed.
        if (value.isEmpty())
            return Float.NaN;
        if (StringArrayUtils.contains(missingValueTexts, value))
            return missingValue;

        TimeSeriesValueEnumeration enumeration = current.timeSeriesValueEnumeration;
        // With an enumeration the text is first looked up as a label, and the entry's code is
        // returned.
        if (enumeration != TimeSeriesValueEnumeration.NONE) {
            EnumerationValue enumerationValue = enumeration.toValue(value, current.fewsHeader.getLocation(), currentTime);
            if (enumerationValue != null)
                return enumerationValue.getCode();

            // Enumerated parameters are expected to have no unit conversion, so a numeric text
            // accepted below is returned unconverted.
            assert current.multiplier == 1;
            assert current.increment == 0;

            try {
                // A number is accepted only if the enumeration knows that exact value. A text that
                // is neither a label nor such a number falls through to the warning.
                float externalValue = Float.parseFloat(value);
                if (enumeration.toValue(externalValue) != null)
                    return externalValue;
            } catch (NumberFormatException ignored) {
            }

            logWarn("Can not parse value '" + value + "', it isn't a valid value from enumeration " + current.timeSeriesValueEnumeration.getId() + " for location " + current.fewsHeader.getLocation());
            return Float.POSITIVE_INFINITY;
        }

        // POSITIVE_INFINITY is the fallback on failure, so any parse result equal to it is treated
        // as unparsable.
        float externalValueDouble = TextUtils.tryParseFloat(value, currentExternalDecimalSeparator, Float.POSITIVE_INFINITY);
        if (externalValueDouble == Float.POSITIVE_INFINITY) {
            logWarn("Can not parse value " + value);
            return Float.POSITIVE_INFINITY;
        }

        // Missing-value checks run on the parsed number too, so both a missing text and a missing
        // number yield missingValue.
        if (isMissingValue(externalValueDouble))
            return missingValue;

        // The resolution comes from how the text is written, then is scaled by the same multiplier
        // as the value.
        float valueResolution = TextUtils.getValueResolution(value, currentExternalDecimalSeparator);

        externalValueDouble = isTraceValue(externalValueDouble) ? 0f : externalValueDouble;
        externalValueDouble = externalValueDouble * current.multiplier + current.increment;
        valueResolution *= current.multiplier;
        // current.finestValueResolution only ever decreases here, so it ends at the finest
        // resolution seen among the values.
        if (valueResolution < current.finestValueResolution)
            current.finestValueResolution = valueResolution;
        return externalValueDouble;
    }

    private void putScalarMapValue() {
        // A scalar map needs domain axes. A time series set without domain parameters is a caller
        // error, not bad data.
        if (current.fewsHeader.getDomainParameterCount() == 0)
            throw new IllegalStateException("setValues(...) only allowed when time series set has domain parameters;" + current.fewsHeader.getTimeSeriesSet());

        byte flag = getCurrentInternalFlag();
        // The original-missing flag 9 is stored with no map and skips the flag-source marking at
        // the end.
        if (flag == 9)
            current.array.putValue(currentTime, (ScalarMap) null, (byte) 9);
        else if (currentExternalScalars == null && currentExternalStringScalars == null)
            current.array.putValue(currentTime, (ScalarMap) null, internalMissingValueFlag);
        else {
            // Each external axis must pair with one domain parameter of the header.
            if (currentExternalDomainAxesValues.length != current.fewsHeader.getDomainParameterCount())
                throw new IllegalStateException("currentExternalDomains.length != current.fewsHeader.getDomainParameterCount()");

            // Builds or reuses the internal axes that the ScalarMap below needs.
            updateDomains();
            Floats scalars = getInternalScalarValues();
            // An invalid scalar is not written at all, as for single values.
            if (scalars == null)
                return;

            ScalarMap map = new ScalarMap(scalars, currentInternalDomainAxes);
            current.array.putValue(currentTime, map, flag);
            incrementMemorySize(map.getValues());
        }

        // Unreliable flags get flag source 2 at the slot just written. Flag 9 is excluded because
        // that slot holds no data.
        if (!TimeSeriesArray.isReliable(flag) && flag != 9)
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
    }

    private Floats getInternalScalarValues() {
        // Resets the resolution from the parameter and the external value resolution each call.
        // String parsing may then lower it before the Floats is built.
        current.finestValueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(), currentExternalValueResolution, current.unitConversion);

        // Numeric scalars take priority. The string array is used only when no float array was
        // set, which putScalarMapValue guarantees is non-null here.
        int size = currentExternalScalars != null ? currentExternalScalars.length : currentExternalStringScalars.length;
        if (buffer.length != size)
            buffer = new float[size];

        if (currentExternalScalars != null) {
            for (int i = 0; i < buffer.length; i++) {
                float internalValue = getInternalValue(currentExternalScalars[i]);
                // One invalid value rejects the whole map, so a partly valid grid is never stored.
                if (internalValue == Float.POSITIVE_INFINITY)
                    return null;
                buffer[i] = internalValue;
            }
        } else {
            for (int i = 0; i < buffer.length; i++) {
                // String scalars pass NaN as missingValue, so missing texts become NaN like empty
                // ones.
                float internalValue = getInternalValue(currentExternalStringScalars[i], Float.NaN);
                if (internalValue == Float.POSITIVE_INFINITY)
                    return null;
                buffer[i] = internalValue;
            }
        }

        // Reversal happens after conversion so value order matches the ascending axes that
        // updateDomains builds.
        reverseOrderForDescendingDomains(buffer);

        // Uses the resolution after the loop, which includes any lowering from parsed texts.
        Floats scalars = new Floats(buffer, current.finestValueResolution);
        scalars.freeze();
        return scalars;
    }

    /** Converts read 'descending' domain to 'ascending' domain as required in internal TimeSeries. */
    private void reverseOrderForDescendingDomains(float[] buffer) {
        // One axis reverses the whole buffer. Two axes reverse rows (axis 0) and columns (axis 1)
        // independently, with their lengths as grid size. Three or more axes are only accepted
        // when none is descending.
        switch (currentExternalDomainAxesValues.length) {
            case 1:
                if (currentExternalDomainDescending[0])
                    FloatArrayUtils.reverse(buffer);
                return;
            case 2:
                if (currentExternalDomainDescending[0])
                    GridUtils.reverseOrderRows(buffer, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
                if (currentExternalDomainDescending[1])
                    GridUtils.reverseOrderCols(buffer, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
                return;
            default:
                for (boolean domainDescending : currentExternalDomainDescending)
                    if (domainDescending)
                        throw new UnsupportedOperationException("Non yet supported: Descending values for domains when having more than two domains");
        }
    }

    /**
     * Returns the coarser of the external resolution (after unit scaling) and the parameter's
     * configured one. 0 means unknown (NaN) and infinity becomes 1. Because NaN comparisons are
     * false, a NaN external value yields the configured one. Example: 0.01 with multiplier 100
     * gives 1, and configured 0.1 is finer, so 1 is returned. With a NaN external value and
     * configured 0.1, the result is 0.1.
     */
    private static float getValueResolution(Parameter parameter, float valueResolution, UnitConversion unitConversion) {
        float xmlValueResolution = parameter.getValueResolution();

        valueResolution = valueResolution == 0f ? Float.NaN : valueResolution;
        valueResolution = valueResolution == Float.POSITIVE_INFINITY ? 1f : valueResolution;
        valueResolution = unitConversion == null ? valueResolution : (valueResolution * Math.abs(unitConversion.getMultiplier()));

        return valueResolution > xmlValueResolution || Float.isNaN(xmlValueResolution) ? valueResolution : xmlValueResolution;
    }

    private void updateDomains() {
        // Axes built on an earlier call are reused for every following value while the field stays
        // non-null.
        if (currentInternalDomainAxes != null)
            return;
        if (currentExternalDomainAxesValues == null)
            throw new IllegalStateException("Call setDomainAxesValues when using setValues(...) before calling applyCurrentFields()");
        assert currentExternalDomainAxesValues.length > 0;

        Parameters parameters = current.fewsHeader.getDomainParameters();
        if (currentExternalDomainAxesValues.length != parameters.size())
            throw new IllegalStateException("Number of domains different from number of domains in fews time series set " + current.fewsHeader.getTimeSeriesSet());

        // copy domain values to Floats in internal units

        currentInternalDomainAxes = new Floats[parameters.size()];
        for (int i = 0; i < currentInternalDomainAxes.length; i++) {
            // Works on a copy so reversing and unit conversion leave the external axis values
            // untouched.
            float[] data = Clasz.floats.copyOfArray(currentExternalDomainAxesValues[i]);
            // Descending axes are flipped to ascending to match reverseOrderForDescendingDomains.
            if (currentExternalDomainDescending[i])
                FloatArrayUtils.reverse(data);

            // Axis values are converted with this domain's own unit conversion, separate from the
            // value conversion.
            convertDomainUnit(data, i);

            float valueResolution = i < currentExternalDomainValuesResolutions.length ? currentExternalDomainValuesResolutions[i] : Float.NaN;
            Parameter domainParameter = current.fewsHeader.getDomainParameters().get(i);
            valueResolution = getValueResolution(domainParameter, valueResolution, current.domainUnitConversions[i]);
            Floats domain = new Floats(data, valueResolution);
            domain.freeze();

            // Memory is counted once per axis, since the axes are shared by all maps that reuse
            // them.
            incrementMemorySize(domain);
            currentInternalDomainAxes[i] = domain;
        }
    }

    private void putCoverage() {
        // Unlike scalar maps, coverages have no early return, so the flag-source step always
        // follows the write.
        byte flag = getCurrentInternalFlag();
        putCoverageValueInArray(flag);
        if (!TimeSeriesArray.isReliable(flag) && flag != 9)
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
    }

    private void putCoverageValueInArray(byte originalFlag) {
        // Flag 9 stores no coverage and keeps flag 9, as for scalar maps.
        if (originalFlag == 9)
            current.array.putValue(currentTime, (Coverage) null, (byte) 9);
        else if (currentExternalCoverageValues == null)
            current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
        else {
            float valueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(), currentExternalValueResolution, current.unitConversion);

            if (buffer.length != currentExternalCoverageValues.length)
                buffer = new float[currentExternalCoverageValues.length];
            // Copied so the in-place replacements below do not alter the caller's array.
            FloatArrayUtils.arraycopy(currentExternalCoverageValues, 0, buffer, 0, currentExternalCoverageValues.length);

            // Missing values become NaN first, so neither the trace replacement nor the unit and
            // datum conversion turn them into numbers.
            replaceMissingsWithNaN(buffer);
            replaceTracesWithZero(buffer);
            convertUnitAndDatum(buffer);

            // An all-NaN grid is written as missing with no coverage, and the maximum-time
            // trackers stay unchanged.
            if (!FloatArrayUtils.containsNonNaN(buffer)) {
                current.array.putValue(currentTime, (Coverage) null, internalMissingValueFlag);
                return;
            }

            Geometry currentFewsGeometry = current.fewsHeader.getGeometry();
            // The header's geometry wins; currentGeometry is only the fallback, and one of them
            // must be present.
            Geometry geometry = currentFewsGeometry == null ? currentGeometry : currentFewsGeometry;
            assert geometry != null;

            Location location = current.fewsHeader.getLocation();
            // The geometry is stored on a temporary location only when it came from the reader and
            // is not a regular grid whose geo datum has no parameters.
            boolean gridTypeAutoDetected = geometry.getType() == GeometryType.REGULAR_GRID && !geometry.getGeoDatum().hasParameters();
            if (location.isTemporary() && !gridTypeAutoDetected && currentFewsGeometry == null) {
                if (geometry.getType() == GeometryType.PROFILE)
                    location.setTemporaryProfileGeometry((ProfileGeometry) geometry);
                else
                    location.setTemporaryGridGeometry(geometry);
            }

            Coverage coverage = new Coverage(geometry, buffer, valueResolution, currentNetcdfDataReadInfo);
            current.array.putValue(currentTime, coverage, originalFlag);
            incrementMemorySize(coverage);
            // Tracks the latest time and forecast time for which real coverage data was written.
            if (currentTime > maxTimeNonMissingWritten)
                maxTimeNonMissingWritten = currentTime;
            if (current.externalHeader.getForecastTime() > maxImportedForecastTime)
                maxImportedForecastTime = current.externalHeader.getForecastTime();
        }
    }

    private void putRatingCurve() {
        // Equations take priority. Each table check below logs a warning and returns without
        // writing anything, so the first failing check decides the message.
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

        byte flag = getCurrentInternalFlag();
        // Rating curves reject the original-missing flag outright, unlike coverages, which store
        // it as an empty value.
        if (flag == 9) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        // Per-point integer flags are narrowed to bytes only when given; otherwise the curve gets
        // null flags.
        TableRatingCurve ratingCurve = new TableRatingCurve(currentExternalRatingCurveStageValues, currentExternalRatingCurveDischargeValues, currentExternalRatingCurveFlags == null ? null : ArrayConversionUtils.toByteArray(currentExternalRatingCurveFlags));
        // NaN means unset, so the curve keeps its own limits.
        if (!Float.isNaN(currentExternalRatingCurveMinStageValue))
            ratingCurve.setMinStage(currentExternalRatingCurveMinStageValue);
        if (!Float.isNaN(currentExternalRatingCurveMaxStageValue))
            ratingCurve.setMaxStage(currentExternalRatingCurveMaxStageValue);
        ratingCurve.setInterpolationMethod(currentRatingCurveInterpolationMethod);
        // Offsets that are all zero are ignored silently. Example: [0, 0, 0] counts 3 zeros, which
        // equals the length, so nothing is applied or logged.
        if (currentExternalRatingCurveLogScaleStraightLineStageOffsets != null && FloatArrayUtils.count(currentExternalRatingCurveLogScaleStraightLineStageOffsets, 0f) != currentExternalRatingCurveLogScaleStraightLineStageOffsets.length)
            if (currentRatingCurveInterpolationMethod == RatingCurveInterpolationMethod.LOGARITHMIC)
                ratingCurve.putLogScaleStraightLineStageOffsets(currentExternalRatingCurveLogScaleStraightLineStageOffsets);
            else
                logWarn("Log scale stage offsets are specified for rating curve " + current.fewsHeader.getLocationId() + " but ignored for linear interpolation, check if interpolation method is set to linear by mistake");

        // The curve is built in external units and only then converted, using the container's
        // stage and discharge factors.
        ratingCurve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        ratingCurve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        current.array.putValue(currentTime, ratingCurve, flag);
        incrementMemorySize(ratingCurve);
        // Flag 9 was already rejected, so every unreliable flag reaching here marks a real value
        // with flag source 2.
        if (!TimeSeriesArray.isReliable(flag))
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
    }

    private void putEquationRatingCurve() {
        // Checked before building, so a rejected flag creates no curve and counts no memory.
        byte flag = getCurrentInternalFlag();
        if (flag == 9) {
            logWarn("Original missing flag not allowed for rating curve");
            return;
        }

        PowerEquation[] equations = PowerEquation.clasz.newArrayFrom(currentExternalRatingCurveEquations);
        PowerEquationRatingCurve ratingCurve = new PowerEquationRatingCurve(equations);

        ratingCurve.applyStageUnitConversion(current.ratingCurveStageMultiplier, current.ratingCurveStageIncrement);
        ratingCurve.applyDischargeUnitConversion(current.ratingCurveDischargeMultiplier, current.ratingCurveDischargeIncrement);

        current.array.putValue(currentTime, ratingCurve, flag);
        incrementMemorySize(ratingCurve);

        if (!TimeSeriesArray.isReliable(flag))
            current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
    }

    /**
     * Resolution order is: no flag gives 0; a Flag object wins; without conversions the PI rule or
     * 0 applies; otherwise the string flag is used if set, else the integer flag. A converted code
     * that fails isValidImportFlag is recorded in invalidFlags and becomes 0.
     */
    private byte getCurrentInternalFlag() {
        if (currentExternalFlag == null && currentExternalStringFlag == null && currentExternalIntFlag == -1)
            return 0;
        if (currentExternalFlag != null)
            return currentExternalFlag.toByte();

        if (flagConversions == null)
            return importingPi ? getInternalFlagFromPiExternalFlag() : 0;

        int code;

        if (currentExternalStringFlag == null) { // external flag = int flag
            code = flagConversions.convert(currentExternalIntFlag);
            if (TimeSeriesArray.isValidImportFlag(code))
                return (byte) code;
            invalidFlags.add(String.valueOf(currentExternalIntFlag));
        } else { // external flag = string flag
            code = flagConversions.convert(currentExternalStringFlag);
            if (TimeSeriesArray.isValidImportFlag(code))
                return (byte) code;
            invalidFlags.add(currentExternalStringFlag);
        }

        return 0;
    }

    /** When importing pi, the flag codes are used as db codes (not as fews code). */
    private byte getInternalFlagFromPiExternalFlag() {
        int code;

        if (currentExternalStringFlag == null) {
            code = currentExternalIntFlag;
            if (TimeSeriesArray.isValidFlag(code))
                return (byte) code;
            invalidFlags.add(String.valueOf(currentExternalIntFlag));
            return 0;
        }

        try {
            code = Integer.parseInt(currentExternalStringFlag);
        } catch (NumberFormatException ignore) {
            code = Integer.MIN_VALUE;
        }
        if (TimeSeriesArray.isValidFlag(code))
            return (byte) code;
        invalidFlags.add(currentExternalStringFlag);
        return 0;
    }

}
