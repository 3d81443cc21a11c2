/*
 * Turns externally parsed time-series values into internal ones and writes them into the
 * time-series array held by the `current` container. Scalar values go from `putScalarValue`
 * through one of the `getInternalValue` overloads into `putValue`. Scalar-map values go from
 * `putScalarMapValue` through `getInternalScalarValues`, which also reorders descending domains. A
 * conversion that rejects a value logs a warning, calls `rejectSample` and returns
 * `Float.POSITIVE_INFINITY`, and every caller checks for that sentinel before writing anything.
 * Sample bookkeeping compares the `current...` context fields with the open `currentSample`, while
 * the modifier fields build one cached descriptor that is shared by the containers.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.List;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ConstantValueModifierType;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.MarkUnreliableModifierType;
import nl.ixvodex.fews.system.data.config.region.MissingValueModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataValueType;
import nl.ixvodex.fews.system.data.config.region.SingleValueModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the state for one import pass: configuration flags, running maxima and the context of the
 * value being handled, which has to be set before each put call.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

	private static final Logger log = LogManager.getLogger();

	//Configuration
	private final DataStore dataStore;

	private boolean skipMissingValues = false;
	private byte internalMissingValueFlag = 9;
	private String[] missingValueTexts = Clasz.strings.emptyArray();
	private boolean mergeWithExistingSampleData = false;
	private boolean rejectCompleteSampleOnDuplicateValues = false;

	/**
	 * Raised only by `putValue`, and only for non-NaN values, so missing values never move these
	 * maxima.
	 */
	private long maxTimeNonMissingWritten = Long.MIN_VALUE;
	private long maxImportedForecastTime = Long.MIN_VALUE;

	//Current TimeSeries context
	private long currentExternalTime = Long.MAX_VALUE;
	/**
	 * `Long.MAX_VALUE` stands for unset; `putValue` treats an unset start or end time (MIN or MAX)
	 * as the value's own time.
	 */
	private long currentTime = Long.MAX_VALUE;
	private long currentStartTime = Long.MAX_VALUE;
	private long currentEndTime = Long.MAX_VALUE;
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
	/**
	 * Reused across calls to `getInternalScalarValues` and reallocated only when the number of
	 * scalars changes.
	 */
	private float[] buffer = Clasz.floats.emptyArray();
	private String currentExternalSampleId = null;
	/**
	 * Collects every sample removed by `deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId`,
	 * whether it was deleted or made invisible.
	 */
	private final List<Sample> overwrittenSamples = new ArrayList<Sample>();
	private Sample currentSample = Sample.NONE;
	private Properties currentSampleProperties = Properties.NONE;

	private String modifierName = null;
	private long modifierValidTime = Long.MAX_VALUE;
	private long modifierStartTime = Long.MIN_VALUE;
	private long modifierEndTime = Long.MAX_VALUE;
	private ModifierDescriptor modifierDescriptor = null;
	private String modifierEditorId = null;
	private TimeSeriesModifierType modifierType = null;
	private Quality modifierChangeQuality = null;
	Properties splitSampleProperties = Properties.NONE;
	/**
	 * `Float.POSITIVE_INFINITY` makes `putScalarValue` skip resolution tracking, and
	 * `getValueResolution` treats it as 1.
	 */
	private float currentExternalValueResolution = Float.NaN;
	private Container current = null;
	private final RegionConfig regionConfig;

	/**
	 * Returns at once unless the store reports a visible sample with the current external id.
	 * Otherwise each visible, non-deleted sample with that id is recorded in `overwrittenSamples`.
	 * A saved sample is made invisible, while an unsaved one is deleted outright.
	 */
	private void deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId() throws DataStoreException {
		Samples samples = dataStore.getRuns().getSamples();
		if (!samples.containsVisibleExternalSampleId(currentExternalSampleId)) return;
		for (Sample sample : samples) {
			if (!sample.isVisible()) continue;
			if (sample.isDeleted()) continue;
			if (!TextUtils.equals(sample.getExternalSampleId(), currentExternalSampleId)) continue;
			log.info("Delete sample with same external sample id but different time or location {}",
						currentExternalSampleId);
			overwrittenSamples.add(sample);
			if (sample.isSaved()) {
				samples.makeInvisible(sample);
			} else {
				samples.deleteUnsaved(sample);
			}
		}
	}

	/**
	 * With no open sample there is nothing to flush. A flush is needed when the incoming value has
	 * a different external time or sample id. When a header is present, a flush is also needed if
	 * its set is not of SAMPLE value type or its location differs. Without a header, only time and
	 * id are compared.
	 */
	private boolean isFlushSampleRequired() {
		if (currentSample.isNone()) return false;
		if (currentSample.getExternalTime() != currentExternalTime) return true;
		if (!TextUtils.equals(currentSample.getExternalSampleId(), currentExternalSampleId)) return true;
		if (current.fewsHeader == null) return false;
		if (current.fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE) return true;
		return !TextUtils.equals(currentSample.getLocationId(), current.fewsHeader.getLocationId());
	}

	private void checkSamplePropertiesAreUnchanged() {
		if (currentSample.isNone()) return;
		Properties sp = currentSample.getProperties();
		// Because `&&` binds tighter than `||`, this reads as (merge and stored properties equal
		// split) or (no merge and current properties equal split).
		if (mergeWithExistingSampleData && splitSampleProperties != null && sp.equals(splitSampleProperties)
			|| !mergeWithExistingSampleData && currentSampleProperties != null && currentSampleProperties.equals(splitSampleProperties))
			return;
		// On a mismatch the external sample id is rejected, and the differences are logged against
		// whichever property set was compared.
		rejectCurrentExternalSampleId();
		logPropertiesDifferences(mergeWithExistingSampleData ? sp : currentSampleProperties);
	}

	/**
	 * Two passes, so each differing key gives exactly one warning. Example: given {a=1, b=2}
	 * against split {a=1, c=3}, `b` is reported as absent from the split set and `c` as missing
	 * from the given set, while `a` is silent.
	 */
	private void logPropertiesDifferences(Properties sampleProperties) {
		logWarn("Import.Warn: Sample properties should be the same for all values with the same sample id");
		int n = sampleProperties.size();
		for (int i = 0; i < n; i++) {
			String key = sampleProperties.getKey(i);
			int j = splitSampleProperties.indexOf(key);
			String value = sampleProperties.getString(key);
			if (j == -1) logWarn(String.format("Import.Warn: Property %s with value %s not present in current sample properties", key, value));
			else {
				String xvalue = splitSampleProperties.getString(key);
				if (!TextUtils.equals(value, xvalue))
					logWarn(String.format("Import.Warn: Property %s has different value %s than in current sample properties %s", key, value, xvalue));
			}
		}
		int m = splitSampleProperties.size();
		for (int j = 0; j < m; j++) {
			String key = splitSampleProperties.getKey(j);
			if (sampleProperties.indexOf(key) == -1)
				logWarn(String.format("Import.Warn: Property %s missing, but present in current sample properties with value %s", key, splitSampleProperties.getString(key)));
		}
	}

	/**
	 * Fails on a key unknown to the schema. For ENUMERATION types it also fails when the value is
	 * not a STRING or names no enumeration value. Every other value type passes without further
	 * checks.
	 */
	private boolean validateSampleProperty(Properties properties, int i) {
		String key = properties.getKey(i);
		PropertyType type = properties.getType(i);
		SampleMetadataPropertyDef sampleMetadataPropertyDef = regionConfig.getSampleMetadataSchema().getPropertyDef(key);
		if (sampleMetadataPropertyDef == null) {
			logWarn(String.format("Import.Warn: Sample property key %s not found in SampleMetadataSchema.xml", key));
			return false;
		}
		if (sampleMetadataPropertyDef.getValueType().getType() == SampleMetadataValueType.ValueType.ENUMERATION) {
			if (type != PropertyType.STRING) {
				logWarn(String.format("Import.Warn: String expected for %s", key));
				return false;
			}
			String sampleValue = properties.getString(i);
			EnumerationValue enumerationValue = sampleMetadataPropertyDef.getValueType().getEnumerationValue(sampleValue);
			if (enumerationValue == null) {
				logWarn(String.format("Import.Warn: Enumeration value %s for property %s not found in SampleMetadataSchema.xml", sampleValue, key));
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the descriptor from the modifier fields once and caches it. An unknown editor id
	 * caches `ModifierDescriptor.NONE`, so the lookup and its warning happen only on the first
	 * call. Each call attaches the cached descriptor to `current` and disables incremental
	 * flushing.
	 */
	private void ensureModifier() {
		if (modifierDescriptor == null) {
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
			if (modifierType == null) {
				modifierDescriptor = ModifierDescriptor.NONE;
				log.warn("Import warn: Modifier type {} not in configuration, import modifier skipped", modifierEditorId);
				return;
			}
			// This local shadows the field, which is assigned only after name, valid time and
			// enabled period are set.
			ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierType);
			modifierDescriptor.setName(modifierName);
			modifierDescriptor.setValidTime(modifierValidTime);
			modifierDescriptor.setEnabledPeriod(Period.create(modifierStartTime, modifierEndTime));
			this.modifierDescriptor = modifierDescriptor;
		}
		current.modifierDescriptor = modifierDescriptor;
		current.allowIncrementalFlush = false;
	}

	/**
	 * Yields a modifier only while `current` has none; otherwise it returns null. Constant, single
	 * and missing value types take the array's first value (index 0) as a constant over the
	 * period. Mark-unreliable uses `modifierChangeQuality`. Any other type, including a null
	 * lookup result, wraps the whole array as a time/value modifier.
	 */
	private TimeSeriesModifier createModifier(TimeSeriesArray<?> array) {
		Period period = Period.create(modifierStartTime, modifierEndTime);
		ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
		if (current.modifier == null) {
			if (modifierType instanceof ConstantValueModifierType || modifierType instanceof SingleValueModifierType || modifierType instanceof MissingValueModifierType) {
				return new ConstantValueTimeSeriesModifier(period, array.getValue(0));
			} else {
				if (modifierType instanceof MarkUnreliableModifierType)
					return new QualityTimeSeriesModifier(period, modifierChangeQuality);
				return new TimeValueTimeSeriesModifier((TimeSeriesArray) array);
			}
		}
		return null;
	}

	/**
	 * Acts only when a value arrives before the start of a non-empty array with a regular time
	 * step. It puts a missing value 50 steps before `currentTime`, so the array reaches back past
	 * this value in one go, and later, still earlier values can fall inside the covered range.
	 */
	private void ensureExtraCapacityDescendingTimes() {
		if (current.array.isEmpty()) return;
		if (currentTime >= current.array.getStartTime()) return;
		TimeStep timeStep = current.array.getTimeStep();
		if (!timeStep.isRegular()) return;
		long time = currentTime;
		for (int i = 0; i < 50; i++) time = timeStep.previousTime(time);
		current.array.putCompletedMissingValue(time);
	}

	/**
	 * Returns false when the value was rejected or when a NaN is skipped. Resolution example: 0.01
	 * with a conversion multiplier of -100 gives 1.0, which is kept only if it is finer than the
	 * container's current finest resolution.
	 */
	private boolean putScalarValue() {
		if (currentExternalValueResolution != Float.POSITIVE_INFINITY) {
			float resolution = current.unitConversion == null ? currentExternalValueResolution
				: currentExternalValueResolution * Math.abs(current.unitConversion.getMultiplier());
			if (resolution < current.finestValueResolution)
				current.finestValueResolution = resolution;
		}
		byte flag = getCurrentInternalFlag();
		// The string form wins when present. Min and max strings matching a missing-value text
		// fall back to the main value, not to NaN.
		float value = currentExternalStringValue == null ? getInternalValue(currentExternalValue) : getInternalValue(currentExternalStringValue, Float.NaN);
		float minValue = currentExternalStringMinValue == null ? getInternalValue(currentExternalMinValue) : getInternalValue(currentExternalStringMinValue, value);
		float maxValue = currentExternalStringMaxValue == null ? getInternalValue(currentExternalMaxValue) : getInternalValue(currentExternalStringMaxValue, value);
		// `Float.POSITIVE_INFINITY` is the rejection sentinel; `rejectSample` has already been
		// called by then.
		if (value == Float.POSITIVE_INFINITY) return false;
		// Flag 9 forces NaN whatever was parsed, so `skipMissingValues` then drops the value.
		if (flag == 9) value = Float.NaN;
		if (skipMissingValues && Float.isNaN(value)) {
			return false;
		}
		putValue(value, minValue, maxValue, flag);
		return true;
	}

	/**
	 * Writes the value at `currentTime` and then records an optional range. When duplicates are
	 * rejected, an existing original value at the same time rejects the whole external sample, and
	 * nothing is written.
	 */
	private void putValue(float value, float minValue, float maxValue, byte flag) {
		long time = currentTime;
		if (rejectCompleteSampleOnDuplicateValues) {
			int index = current.array.indexOfTime(time);
			if (index != -1 && current.array.isValueOriginal(index)) {
				logWarn("Rejecting sample because duplicate record for the same time series found");
				rejectCurrentExternalSampleId();
				return;
			}
		}
		// Reliable flags and flag 9 use the short put. Other flags use the long form with fixed
		// extra bytes, including 2 in the same position that `putScalarMapValue` sets as flag
		// source.
		if (TimeSeriesArray.isReliable(flag) || flag == 9) {
			current.array.putValue(time, value, flag);
		} else {
			current.array.putValue(time, value, flag, (byte) 0, (byte) 2, (byte) 0, (byte) 0, null, null, Properties.NONE);
		}
		if (Float.isNaN(value)) return;
		if (currentTime > maxTimeNonMissingWritten) maxTimeNonMissingWritten = currentTime;
		if (current.externalHeader.getForecastTime() > maxImportedForecastTime)
			maxImportedForecastTime = current.externalHeader.getForecastTime();
		// A range is stored only when it differs from a plain point. Example: value 5, min NaN,
		// max 7, start and end unset gives min 5, max 7 and start = end = time, so the range is
		// set.
		if (Float.isNaN(minValue)) minValue = value;
		if (Float.isNaN(maxValue)) maxValue = value;
		long startTime = currentStartTime;
		long endTime = currentEndTime;
		if (startTime == Long.MIN_VALUE || startTime == Long.MAX_VALUE) startTime = time;
		if (endTime == Long.MIN_VALUE || endTime == Long.MAX_VALUE) endTime = time;
		if (minValue == value && maxValue == value && startTime == time && endTime == time) return;
		int index = current.array.indexOfTime(time);
		current.array.setRange(index, startTime, endTime, minValue, maxValue);
	}

	/**
	 * Missing gives NaN, and a trace value becomes 0 before scaling. Example: 12 with multiplier
	 * 0.1 and increment 2 gives 3.2. With an enumeration, the scaled code must name a value
	 * available at this location and time; otherwise the sample is rejected and the sentinel is
	 * returned.
	 */
	private float getInternalValue(float externalValue) {
		if (isMissingValue(externalValue)) return Float.NaN;
		float internalValue = (isTraceValue(externalValue) ? 0 : externalValue) * current.multiplier + current.increment;
		TimeSeriesValueEnumeration timeSeriesValueEnumeration = current.timeSeriesValueEnumeration;
		if (timeSeriesValueEnumeration.isNone()) return internalValue;
		EnumerationValue value = timeSeriesValueEnumeration.toValue(internalValue);
		if (value != null && value.isAvailable(current.fewsHeader.getLocation(), currentTime)) {
			return internalValue;
		} else {
			logWarn(String.format("Can not parse '%s', it isn't a valid value from enumeration %s for location %s",
						externalValue, current.timeSeriesValueEnumeration.getId(), current.fewsHeader.getLocation()));
			rejectSample();
			return Float.POSITIVE_INFINITY;
		}
	}

	/**
	 * Empty text gives NaN, and a configured missing-value text gives the caller's replacement.
	 * With an enumeration, matching by text is tried first, then parsing the text as a numeric
	 * code, which assumes identity scaling per the asserts; if both fail the sample is rejected.
	 * Otherwise the text is parsed with the current decimal separator, using infinity as the
	 * failure marker.
	 */
	private float getInternalValue(String externalValue, float missingValueReplacement) {
		if (externalValue.isEmpty()) return Float.NaN;
		if (StringArrayUtils.contains(missingValueTexts, externalValue))
			return missingValueReplacement;
		TimeSeriesValueEnumeration timeSeriesValueEnumeration = current.timeSeriesValueEnumeration;
		if (!timeSeriesValueEnumeration.isNone()) {
			EnumerationValue value = timeSeriesValueEnumeration.toValue(externalValue, current.fewsHeader.getLocation(),
						currentTime);
			if (value != null)
				return value.getCode();
			assert current.multiplier == 1;
			assert current.increment == 0;
			try {
				float code = Float.parseFloat(externalValue);
				value = timeSeriesValueEnumeration.toValue(code);
				if (value != null) return code;
			} catch (NumberFormatException ignored) {
			}
			logWarn(String.format("Can not parse value '%s', it isn't a valid value from enumeration %s for location %s",
						externalValue, current.timeSeriesValueEnumeration.getId(), current.fewsHeader.getLocation()));
			rejectSample();
			return Float.POSITIVE_INFINITY;
		}
		float value = TextUtils.tryParseFloat(externalValue, currentExternalDecimalSeparator, Float.POSITIVE_INFINITY);
		if (value == Float.POSITIVE_INFINITY) {
			logWarn("Can not parse value " + externalValue);
			rejectSample();
			return Float.POSITIVE_INFINITY;
		}
		if (isMissingValue(value)) return missingValueReplacement;
		// Resolution is taken from the original text before the trace value is zeroed, and is
		// scaled by the absolute multiplier, so a negative multiplier never yields a negative
		// resolution.
		float externalValueResolution = TextUtils.getValueResolution(externalValue, currentExternalDecimalSeparator);
		if (isTraceValue(value)) value = 0;
		float internalValue = (value * current.multiplier + current.increment);
		float resolution = (externalValueResolution * Math.abs(current.multiplier));
		if (resolution < current.finestValueResolution)
			current.finestValueResolution = resolution;
		return internalValue;
	}

	/**
	 * Needs domain parameters, otherwise it throws. Flag 9 stores a null map with flag 9. No
	 * scalars at all store a null map with `internalMissingValueFlag`. Otherwise the scalars are
	 * converted and stored with their domain axes.
	 */
	private void putScalarMapValue() {
		if (current.fewsHeader.getDomainParameterCount() == 0)
			throw new IllegalStateException(String.format("setValues(...) only allowed when time series set has domain parameters;%s", current.fewsHeader.getTimeSeriesSet()));
		byte flag = getCurrentInternalFlag();
		if (flag == 9) {
			current.array.putValue(currentTime, (ScalarMap) null, (byte) 9);
		} else if (currentExternalScalars == null && currentExternalStringScalars == null) {
			current.array.putValue(currentTime, (ScalarMap) null, internalMissingValueFlag);
		} else {
			// The external axes must match the header's domain count before `updateDomains` runs.
			if (currentExternalDomainAxesValues.length != current.fewsHeader.getDomainParameterCount())
				throw new IllegalStateException("currentExternalDomains.length != current.fewsHeader.getDomainParameterCount()");
			updateDomains();
			Floats scalarValues = getInternalScalarValues();
			// A rejected scalar leaves the array untouched, and the flag-source step below is
			// skipped as well.
			if (scalarValues == null) return;
			ScalarMap scalarMap = new ScalarMap(scalarValues, currentInternalDomainAxes);
			current.array.putValue(currentTime, scalarMap, flag);
			incrementMemorySize(scalarMap.getValues());
		}
		// For an unreliable flag other than 9, the flag source at this time is set to 2.
		if (!TimeSeriesArray.isReliable(flag) && flag != 9)
			current.array.setFlagSource(current.array.indexOfTime(currentTime), (byte) 2);
	}

	/**
	 * Unlike the scalar path, this overwrites `finestValueResolution` rather than keeping the
	 * minimum. Float scalars take precedence over string scalars. The first rejected element
	 * aborts the loop with null and leaves `buffer` partly overwritten.
	 */
	private Floats getInternalScalarValues() {
		current.finestValueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(),
					currentExternalValueResolution, current.unitConversion);
		int n = currentExternalScalars != null ? currentExternalScalars.length : currentExternalStringScalars.length;
		if (buffer.length != n) buffer = new float[n];
		if (currentExternalScalars != null) {
			for (int i = 0; i < buffer.length; i++) {
				float value = getInternalValue(currentExternalScalars[i]);
				if (value == Float.POSITIVE_INFINITY) return null;
				buffer[i] = value;
			}
		} else {
			for (int i = 0; i < buffer.length; i++) {
				float value = getInternalValue(currentExternalStringScalars[i], Float.NaN);
				if (value == Float.POSITIVE_INFINITY) return null;
				buffer[i] = value;
			}
		}
		reverseOrderForDescendingDomains(buffer);
		Floats scalarValues = new Floats(buffer, current.finestValueResolution);
		scalarValues.freeze();
		return scalarValues;
	}

	/**
	 * Reorders the converted values so that descending external axes are stored in ascending
	 * order. One domain reverses the whole buffer, and two domains reverse rows and columns using
	 * the lengths of axis 0 and axis 1. For any other count, including zero, any descending axis
	 * throws.
	 */
	private void reverseOrderForDescendingDomains(float[] buffer) {
		switch (currentExternalDomainAxesValues.length) {
			case 1:
				if (currentExternalDomainDescending[0]) FloatArrayUtils.reverse(buffer);
				break;
			case 2:
				if (currentExternalDomainDescending[0])
					GridUtils.reverseOrderRows(buffer, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
				if (currentExternalDomainDescending[1])
					GridUtils.reverseOrderCols(buffer, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
				break;
			default:
				for (boolean descending : currentExternalDomainDescending)
					if (descending)
						throw new UnsupportedOperationException("Non yet supported: Descending values for domains when having more than two domains");
		}
	}

	/**
	 * Picks the coarser of the parameter's and the external resolution. An external 0 becomes NaN
	 * and an infinite one becomes 1 before scaling by the absolute conversion multiplier. Example:
	 * parameter 0.01, external 0.001 and multiplier 1000 gives 1.0, which wins.
	 */
	private static float getValueResolution(Parameter parameter, float externalValueResolution, UnitConversion unitConversion) {
		float valueResolution = parameter.getValueResolution();
		if (externalValueResolution == 0) externalValueResolution = Float.NaN;
		if (externalValueResolution == Float.POSITIVE_INFINITY) externalValueResolution = 1f;
		if (unitConversion != null)
			externalValueResolution = externalValueResolution * Math.abs(unitConversion.getMultiplier());
		// A NaN external value fails the comparison, so the parameter's resolution is returned,
		// unless that is NaN too.
		return externalValueResolution > valueResolution || Float.isNaN(valueResolution) ? externalValueResolution : valueResolution;
	}

}
