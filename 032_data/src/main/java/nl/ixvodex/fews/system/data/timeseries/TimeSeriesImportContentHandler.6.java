/*
 * Converts externally parsed time series values into internal values and writes them into the time
 * series array of the current Container, also handling samples and modifiers. Scalar values go
 * through putScalarValue, which applies the container's multiplier, increment and value
 * enumeration and tracks the finest value resolution, then putValue stores the value, flag and
 * optional min/max and start/end range. Grid or profile values go through putScalarMapValue, which
 * converts every scalar, reorders descending domain axes and stores a ScalarMap. Sample handling
 * compares the sample id, time, location and properties of incoming values against currentSample
 * to decide when to flush, reject or replace samples. Modifier helpers lazily build one
 * ModifierDescriptor per import from the modifier fields and attach it to the current container.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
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
import nl.ixvodex.util.ExceptionUtils;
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
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps all import state in mutable fields that are overwritten value by value, so one instance is
 * meant to serve one import at a time.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {

	private static final Logger log = LogManager.getLogger();

	private final DataStore dataStore;

	// import options

	private boolean skipMissingValues = false;
	/**
	 * Flag used by putScalarMapValue when neither numeric nor string scalars were supplied for a
	 * time.
	 */
	private byte internalMissingValueFlag = Flag.Bytes.ORIGINAL_MISSING;
	/**
	 * Exact texts that getInternalValue(String, float) treats as missing, returning its
	 * valueIfMissing argument.
	 */
	private String[] missingValueTexts = (String[]) Clasz.strings.emptyArray();
	private boolean mergeWithExistingSampleData = false;
	private boolean rejectCompleteSampleOnDuplicateValues = false;
	/**
	 * Only times of non-missing values raise this, because putValue returns on NaN before updating
	 * it.
	 */
	private long maxTimeNonMissingWritten = Long.MIN_VALUE;
	/**
	 * Largest forecast time among headers that produced at least one non-missing value.
	 */
	private long maxImportedForecastTime = Long.MIN_VALUE;
	private boolean skipEmptyTextValues = false;

	// for import time series

	private long currentExternalTime = Long.MAX_VALUE;
	private long currentTime = Long.MAX_VALUE;
	private long currentStartTime = Long.MAX_VALUE;
	private long currentEndTime = Long.MAX_VALUE;
	private char currentExternalDecimalSeparator = '.';

	/**
	 * NaN here means missing once converted; min and max default to the value itself in putValue.
	 */
	private float currentExternalValue = Float.NaN;
	private float currentExternalMinValue = Float.NaN;
	private float currentExternalMaxValue = Float.NaN;
	@Nullable
	private String currentExternalStringValue = null;
	@Nullable
	private String currentExternalStringMinValue = null;
	@Nullable
	private String currentExternalStringMaxValue = null;
	@Nullable
	private float[] currentExternalScalars = null;
	@Nullable
	private String[] currentExternalStringScalars = null;
	@Nullable
	private float[][] currentExternalDomainAxesValues = null;
	@Nullable
	private boolean[] currentExternalDomainDescending = null;
	@Nullable
	private Floats[] currentInternalDomainAxes = null;
	/**
	 * Reused between calls by getInternalScalarValues and only reallocated when the scalar count
	 * changes.
	 */
	private float[] buffer = Clasz.floats.emptyArray();

	@Nullable
	private String currentExternalSampleId = null;
	/**
	 * Samples with the same external sample id that were hidden or deleted during this import,
	 * kept so they can be reported or restored.
	 */
	private final List<Sample> overwrittenSamples = new ArrayList<>();
	/**
	 * Sample.NONE means no sample is open, which makes isFlushSampleRequired and
	 * checkSamplePropertiesAreUnchanged return early.
	 */
	private Sample currentSample = Sample.NONE;
	private Properties currentSampleProperties = Properties.NONE;

	@Nullable
	private String modifierName = null;
	private long modifierValidTime = Long.MAX_VALUE;
	private long modifierStartTime = Long.MIN_VALUE;
	private long modifierEndTime = Long.MAX_VALUE;
	@Nullable
	private ModifierDescriptor modifierDescriptor = null;
	@Nullable
	private String modifierEditorId = null;
	@Nullable
	private TimeSeriesModifierType modifierType = null;

	/**
	 * Properties of the incoming value, compared against the open sample's properties to detect a
	 * sample that is split over differing metadata.
	 */
	private Properties splitSampleProperties = Properties.NONE;

	/**
	 * POSITIVE_INFINITY disables resolution tracking in putScalarValue; NaN passes the check but
	 * never wins the less-than comparison, so it also leaves the resolution unchanged.
	 */
	private float currentExternalValueResolution = Float.NaN;

	// data for current time series
	@Nullable
	private Container current = null;

	private final RegionConfig regionConfig;

	/**
	 * The containsVisibleExternalSampleId check avoids scanning all samples when no visible sample
	 * carries the id.
	 */
	private void deleteOrMakeInvisibleSamplesWithCurrentExternalSampleId() throws DataStoreException {
		Samples samples = dataStore.getRuns().getSamples();
		if (!samples.containsVisibleExternalSampleId(currentExternalSampleId))
			return;
		for (Sample sample : samples) {
			// Deleted or already invisible samples are ignored so they are not recorded twice in
			// overwrittenSamples.
			if (sample.isVisible() && !sample.isDeleted() && TextUtils.equals(sample.getExternalSampleId(), currentExternalSampleId)) {
				log.info("Import.Info: Delete sample with same external sample id but different time or location {}", currentExternalSampleId);
				overwrittenSamples.add(sample);
				// Saved samples are only hidden, while unsaved ones can be dropped outright.
				if (sample.isSaved())
					samples.makeInvisible(sample);
				else
					samples.deleteUnsaved(sample);
			}
		}
	}

	/**
	 * The checks run from cheapest to most specific: a changed external time or sample id always
	 * forces a flush, and the location is compared only for sample value types.
	 */
	private boolean isFlushSampleRequired() {
		if (currentSample.isNone())
			return false;
		// flush if sample time crossed
		if (currentSample.getExternalTime() != currentExternalTime)
			return true;
		// flush if sample Id changed
		if (!TextUtils.equals(currentSample.getExternalSampleId(), currentExternalSampleId))
			return true;
		// Without a FEWS header there is no value type or location to compare, so the open sample
		// is kept.
		if (current.fewsHeader == null)
			return false;
		// flush if non-sample time series or new location
		if (current.fewsHeader.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
			return true;
		return !TextUtils.equals(currentSample.getLocationId(), current.fewsHeader.getLocationId());
	}

	private void checkSamplePropertiesAreUnchanged() {
		if (currentSample.isNone())
			return;
		Properties properties = currentSample.getProperties();
		// Because && binds tighter than ||, this reads as: when merging, compare with the stored
		// sample's properties, otherwise with the properties captured for the current sample.
		if (mergeWithExistingSampleData && properties.fastEquals(splitSampleProperties) ||
				!mergeWithExistingSampleData && currentSampleProperties.fastEquals(splitSampleProperties))
			return;
		// Rejection happens before logging, so the warnings describe an id that is already
		// rejected.
		rejectCurrentExternalSampleId();
		logPropertiesDifferences(mergeWithExistingSampleData ? properties : currentSampleProperties);
	}

	/**
	 * The parameter shadows the field of the same name and is the reference set; the first loop
	 * checks its keys against splitSampleProperties, the second finds keys that exist only in
	 * splitSampleProperties.
	 */
	private void logPropertiesDifferences(Properties currentSampleProperties) {
		logWarn("Import.Warn: Sample properties should be the same for all values with the same sample id");
		int size = currentSampleProperties.size();
		for (int i = 0; i < size; i++) {
			String key = currentSampleProperties.getKey(i);
			int index = splitSampleProperties.indexOf(key);
			String value = currentSampleProperties.getString(key);
			if (index == -1)
				logWarn(String.format("Import.Warn: Property %s with value %s not present in current sample properties", key, value));
			else {
				String sampleValue = splitSampleProperties.getString(key);
				if (!TextUtils.equals(value, sampleValue))
					logWarn(String.format("Import.Warn: Property %s has different value %s than in current sample properties %s", key, value, sampleValue));
			}
		}
		size = splitSampleProperties.size();
		for (int i = 0; i < size; i++) {
			String key = splitSampleProperties.getKey(i);
			if (currentSampleProperties.indexOf(key) == -1)
				logWarn(String.format("Import.Warn: Property %s missing, but present in current sample properties with value %s", key, splitSampleProperties.getString(key)));
		}
	}

	/**
	 * Returns false and logs a warning for keys missing from the sample metadata schema; only
	 * enumeration types get a value check, so other value types are accepted as they are.
	 */
	private boolean validateSampleProperty(Properties properties, int i) {
		String key = properties.getKey(i);
		PropertyType type = properties.getType(i);
		SampleMetadataPropertyDef propertyDef = regionConfig.getSampleMetadataSchema().getPropertyDef(key);
		if (propertyDef == null) {
			logWarn(String.format("Import.Warn: Sample property key %s not found in SampleMetadataSchema.xml", key));
			return false;
		}
		SampleMetadataValueType valueType = propertyDef.getValueType();
		if (valueType.getType() == SampleMetadataValueType.ValueType.ENUMERATION) {
			// Enumeration properties must arrive as strings because they are looked up by their
			// text value.
			if (type != PropertyType.STRING) {
				logWarn(String.format("Import.Warn: String expected for %s", key));
				return false;
			}
			String value = properties.getString(i);
			EnumerationValue enumerationValue = valueType.getEnumerationValue(value);
			if (enumerationValue == null) {
				logWarn(String.format("Import.Warn: Enumeration value %s for property %s not found in SampleMetadataSchema.xml", value, key));
				return false;
			}
		}
		return true;
	}

	/**
	 * The descriptor is built only once per import from the modifier fields; an unknown editor id
	 * caches ModifierDescriptor.NONE, so the warning is logged once and later calls return
	 * immediately.
	 */
	private void ensureModifier() {
		if (modifierDescriptor == null) {
			ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
			if (modifierType == null) {
				modifierDescriptor = ModifierDescriptor.NONE;
				log.warn("Import warn: Modifier type {} not in configuration, import modifier skipped", modifierEditorId);
				return;
			}
			ModifierDescriptor descriptor = new ModifierDescriptor(modifierType);
			descriptor.setName(modifierName);
			descriptor.setValidTime(modifierValidTime);
			descriptor.setEnabledPeriod(Period.create(modifierStartTime, modifierEndTime));
			modifierDescriptor = descriptor;
		}
		if (modifierDescriptor == ModifierDescriptor.NONE)
			return;
		current.modifierDescriptor = modifierDescriptor;
		// Once a modifier is attached, the whole series must be flushed in one go.
		current.allowIncrementalFlush = false; // Modifiers don't allow incremental flushing
	}

	@Nullable
	private TimeSeriesModifier createModifier(TimeSeriesArray<?> array) {
		Period period = Period.create(modifierStartTime, modifierEndTime);
		ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modifierEditorId);
		if (current.modifier == null) {
			// Constant, single and missing value types all use the first array value as their
			// constant, so the array must hold at least one value.
			if (modifierType instanceof ConstantValueModifierType ||
					modifierType instanceof SingleValueModifierType ||
					modifierType instanceof MissingValueModifierType)
				return new ConstantValueTimeSeriesModifier(period, array.getValue(0));
			else if (modifierType instanceof MarkUnreliableModifierType)
				return new QualityTimeSeriesModifier(period, null);
			else
				return new TimeValueTimeSeriesModifier((TimeSeriesArray) array);
		} else
			return null;
	}

	/**
	 * When values arrive in descending time order on a regular step, a missing value is put 50
	 * steps before the new time, so the array's start is pushed far back once instead of being
	 * extended for every earlier value. Example: hourly step, array starts 12:00, currentTime
	 * 10:00 gives a missing value at 10:00 minus 50 hours.
	 */
	private void ensureExtraCapacityDescendingTimes() {
		if (current.array.isEmpty())
			return; // Nothing to alloc
		if (currentTime >= current.array.getStartTime())
			return; // Already ascending time, so nothing to alloc
		TimeStep timeStep = current.array.getTimeStep();
		// An irregular step cannot be stepped back, so nothing is pre-allocated.
		if (!timeStep.isRegular())
			return; // Descending irregular times impossible
		long t = currentTime;
		for (int i = 0; i < 50; i++)
			t = timeStep.previousTime(t);
		current.array.putCompletedMissingValue(t);
	}

	/**
	 * Returns false when the value is skipped (empty text, missing with skipMissingValues) or
	 * rejected, which getInternalValue signals with POSITIVE_INFINITY.
	 */
	private boolean putScalarValue()  {
		if (currentExternalValueResolution != Float.POSITIVE_INFINITY) {
			// The resolution is scaled by the absolute unit multiplier; for example 0.01 with
			// multiplier -100 gives 1.0, which replaces the container's resolution only if it is
			// finer.
			float highestValueResolution = current.unitConversion == null ? currentExternalValueResolution :
					currentExternalValueResolution * Math.abs(current.unitConversion.getMultiplier());
			if (highestValueResolution < current.finestValueResolution) {
				current.finestValueResolution = highestValueResolution;
			}
		}

		// The flag is read before the skip checks, so it is computed even for values that end up
		// skipped.
		byte flag = getCurrentInternalFlag();
		if (skipEmptyTextValues && TextUtils.equals(currentExternalStringValue, ""))
			return false;
		float value = currentExternalStringValue == null ?
				getInternalValue(currentExternalValue) : getInternalValue(currentExternalStringValue, Float.NaN);
		// A missing min or max text falls back to the parsed value, while an empty text still
		// gives NaN.
		float minValue = currentExternalStringMinValue == null ?
				getInternalValue(currentExternalMinValue) : getInternalValue(currentExternalStringMinValue, value);
		float maxValue = currentExternalStringMaxValue == null ?
				getInternalValue(currentExternalMaxValue) : getInternalValue(currentExternalStringMaxValue, value);
		if (value == Float.POSITIVE_INFINITY) {
			return false;
		}
		// A missing flag forces NaN even if a number was parsed, keeping flag and value
		// consistent.
		if (flag == Flag.Bytes.ORIGINAL_MISSING)
			value = Float.NaN;
		if (skipMissingValues && Float.isNaN(value))
			return false;
		putValue(value, minValue, maxValue, flag);
		return true;
	}

	/**
	 * Stores one value at currentTime and, when min/max or start/end differ from the point itself,
	 * also records a range for that index.
	 */
	private void putValue(float value, float minValue, float maxValue, byte flag) {
		long time = currentTime;

		// A second original value for the same time rejects the whole sample id instead of
		// overwriting the first value.
		if (rejectCompleteSampleOnDuplicateValues) {
			int i = current.array.indexOfTime(time);
			if (i != -1 && current.array.isValueOriginal(i)) {
				logWarn("Rejecting sample because duplicate record for the same time series found");
				rejectCurrentExternalSampleId();
				return;
			}
		}

		// reliable or missing values use the simple put
		if (TimeSeriesArray.isReliable(flag) || flag == Flag.Bytes.ORIGINAL_MISSING)
			current.array.putValue(time, value, flag);
		else  // otherwise the flag source is set to imported
			current.array.putValue(time, value, flag, ValueSource.Bytes.AUTOMATIC, 
					FlagSource.Bytes.IMPORTED, OutOfDetectionRangeFlag.Bytes.INSIDE_DETECTION_RANGE,
					State.Bytes.NORMAL, null, null, Properties.NONE);
		// Missing values leave the max time and forecast trackers untouched and never get a range.
		if (Float.isNaN(value))
			return;
		if (currentTime > maxTimeNonMissingWritten)
			maxTimeNonMissingWritten = currentTime;
		if (current.externalHeader.getForecastTime() > maxImportedForecastTime)
			maxImportedForecastTime = current.externalHeader.getForecastTime();

		if (Float.isNaN(minValue)) minValue = value;
		if (Float.isNaN(maxValue)) maxValue = value;
		long startTime = this.currentStartTime;
		long endTime = this.currentEndTime;
		// Both MIN_VALUE and MAX_VALUE count as unset and collapse to the value's own time.
		if (startTime == Long.MIN_VALUE || startTime == Long.MAX_VALUE) startTime = time;
		if (endTime == Long.MIN_VALUE || endTime == Long.MAX_VALUE) endTime = time;
		// Example: value 3, min NaN, max 5 becomes min 3, max 5, so a range is stored; value 3
		// with no min, max, start or end stores nothing extra.
		if (minValue == value && maxValue == value && startTime == time && endTime == time)
			return;  // nothing to do here (prevent unnecessary creation of range maps)
		current.array.setRange(current.array.indexOfTime(time), startTime, endTime, minValue, maxValue);
	}

	/**
	 * Converts a numeric external value: missing becomes NaN, otherwise value times multiplier
	 * plus increment, e.g. 12.5 with multiplier 0.001 and increment 0 gives 0.0125.
	 * POSITIVE_INFINITY is returned when the result is not a valid, available enumeration value.
	 */
	private float getInternalValue(float value) {
		if (isMissingValue(value))
			return Float.NaN;

		// trace values are imported as zero, then converted to the internal unit
		float internalValue = (isTraceValue(value) ? 0 : value) * current.multiplier + current.increment;
		TimeSeriesValueEnumeration enumeration = current.timeSeriesValueEnumeration;
		if (enumeration.isNone())
			return internalValue;
		EnumerationValue enumerationValue = enumeration.toValue(internalValue);
		// Enumeration values can be limited per location and time, so availability is checked at
		// currentTime.
		if (enumerationValue == null || !enumerationValue.isAvailable(current.fewsHeader.getLocation(), currentTime)) {
			logWarn(String.format("Can not parse '%s', it isn't a valid value from enumeration %s for location %s", value, current.timeSeriesValueEnumeration.getId(), current.fewsHeader.getLocation()));
			rejectSample();
			return Float.POSITIVE_INFINITY;
		} else {
			return internalValue;
		}
	}

	/**
	 * Resolves text in order: empty text, configured missing texts, enumeration name, enumeration
	 * code, then a decimal number using currentExternalDecimalSeparator. POSITIVE_INFINITY marks a
	 * rejected value for every caller.
	 */
	private float getInternalValue(String text, float valueIfMissing) {
		if (text.isEmpty())
			return Float.NaN;
		if (StringArrayUtils.contains(missingValueTexts, text))
			return valueIfMissing;
		TimeSeriesValueEnumeration enumeration = current.timeSeriesValueEnumeration;
		if (!enumeration.isNone()) {
			EnumerationValue value = enumeration.toValue(text, current.fewsHeader.getLocation(), currentTime);
			if (value != null)
				return value.getCode();
			// Enumerated codes are matched unconverted, which relies on the container having no
			// unit conversion.
			assert current.multiplier == 1 && current.increment == 0;
			try {
				float f = Float.parseFloat(text);
				if (enumeration.toValue(f) != null)
					return f;
			} catch (NumberFormatException ignored) {
			}
			logWarn(String.format("Can not parse value '%s', it isn't a valid value from enumeration %s for location %s", text, current.timeSeriesValueEnumeration.getId(), current.fewsHeader.getLocation()));
			rejectSample();
			return Float.POSITIVE_INFINITY;
		}
		// POSITIVE_INFINITY is the parse-failure default, so it also serves as the failure
		// sentinel below.
		float value = TextUtils.tryParseFloat(text, currentExternalDecimalSeparator, Float.POSITIVE_INFINITY);
		if (value == Float.POSITIVE_INFINITY) {
			logWarn("Can not parse value " + text);
			rejectSample();
			return Float.POSITIVE_INFINITY;
		} else if (isMissingValue(value)) {
			current.finestValueResolution = Math.min(current.finestValueResolution, Float.MAX_VALUE);
			return valueIfMissing;
		} else {
			// The resolution derived from the text's digits is scaled by the multiplier and kept
			// if finer than the container's current resolution.
			float valueResolution = TextUtils.getValueResolution(text, currentExternalDecimalSeparator);
			value = (isTraceValue(value) ? 0 : value) * current.multiplier + current.increment;
			float highestValueResolution = valueResolution * current.multiplier;
			if (highestValueResolution < current.finestValueResolution) {
				current.finestValueResolution = highestValueResolution;
			}
			return value;
		}
	}

	/**
	 * Handles values for series with domain parameters; it fails fast for series without them. A
	 * missing flag or absent scalars store a null map, otherwise the converted scalars are stored
	 * with the current internal domain axes.
	 */
	private void putScalarMapValue() {
		ExceptionUtils.illegalStateWhen(current.fewsHeader.getDomainParameterCount() == 0, "setValues(...) only allowed when time series set has domain parameters;%s", current.fewsHeader.getTimeSeriesSet());
		byte flag = getCurrentInternalFlag();
		if (flag == Flag.Bytes.ORIGINAL_MISSING) {
			current.array.putValue(currentTime, (ScalarMap) null, Flag.Bytes.ORIGINAL_MISSING);
		} else if (currentExternalScalars == null && currentExternalStringScalars == null) {
			// if values and string denote missing
			current.array.putValue(currentTime, (ScalarMap) null, internalMissingValueFlag);
		} else {
			// Each domain parameter needs its own axis value array before the domains are updated.
			ExceptionUtils.illegalStateWhen(currentExternalDomainAxesValues.length != current.fewsHeader.getDomainParameterCount(), "currentExternalDomains.length != current.fewsHeader.getDomainParameterCount()");
			updateDomains();
			Floats internalScalarValues = getInternalScalarValues();
			// A null result means a scalar was rejected, so nothing is stored for this time and
			// the flag source is not set.
			if (internalScalarValues == null)
				return;
			ScalarMap map = new ScalarMap(internalScalarValues, currentInternalDomainAxes);
			current.array.putValue(currentTime, map, flag);
			incrementMemorySize(map.getValues());
		}
		// As in putValue, only unreliable, non-missing flags get the IMPORTED flag source.
		if (!TimeSeriesArray.isReliable(flag) && flag != Flag.Bytes.ORIGINAL_MISSING)
			current.array.setFlagSource(current.array.indexOfTime(currentTime), FlagSource.Bytes.IMPORTED);
	}

	@Nullable
	private Floats getInternalScalarValues() {
		// The resolution is recomputed on every call from the parameter, the external resolution
		// and the unit conversion, replacing any earlier value.
		current.finestValueResolution = getValueResolution(current.fewsHeader.getTimeSeriesSet().getParameter(), currentExternalValueResolution, current.unitConversion);
		// Numeric scalars take precedence; string scalars are used only when the numeric array is
		// null.
		int n = currentExternalScalars != null ? currentExternalScalars.length : currentExternalStringScalars.length;
		if (buffer.length != n)
			buffer = new float[n];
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
		// Values are reordered after conversion so they line up with the axes stored in ascending
		// order.
		reverseOrderForDescendingDomains(buffer);
		Floats floats = new Floats(buffer, current.finestValueResolution);
		floats.freeze();
		return floats;
	}

	// Reverses the values along domain axes that have descending axis values
	private void reverseOrderForDescendingDomains(float[] values) {
		// One axis is reversed as a whole; with two axes rows and columns are reversed separately,
		// using the lengths of axis 0 and axis 1 as the grid shape.
		switch (currentExternalDomainAxesValues.length) {
		case 1:
			if (currentExternalDomainDescending[0])
				FloatArrayUtils.reverse(values);
			break;
		case 2:
			if (currentExternalDomainDescending[0])
				GridUtils.reverseOrderRows(values, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
			if (currentExternalDomainDescending[1])
				GridUtils.reverseOrderCols(values, currentExternalDomainAxesValues[0].length, currentExternalDomainAxesValues[1].length);
			break;
		default:
			// With three or more axes only ascending axes are accepted.
			for (boolean v : currentExternalDomainDescending)
				if (v)
					throw new UnsupportedOperationException("Non yet supported: Descending values for domains when having more than two domains");
			break;
		}
	}

	/**
	 * Picks the coarser of the converted external resolution and the parameter's resolution. Zero
	 * and POSITIVE_INFINITY count as unknown (NaN) and MAX_VALUE becomes 1. Example: 0.01 with
	 * multiplier 100 gives 1, which beats a parameter resolution of 0.1; an unknown external
	 * resolution falls back to the parameter's, and a NaN parameter resolution returns the
	 * external one.
	 */
	private static float getValueResolution(Parameter parameter, float valueResolution, @Nullable UnitConversion unitConversion) {
		float parameterValueResolution = parameter.getValueResolution();
		if (valueResolution == 0 || valueResolution == Float.POSITIVE_INFINITY) valueResolution = Float.NaN;
		if (valueResolution == java.lang.Float.MAX_VALUE) valueResolution = 1;
		float currentValueResolution = unitConversion == null ? valueResolution :
				valueResolution * Math.abs(unitConversion.getMultiplier());
		return currentValueResolution > parameterValueResolution || Float.isNaN(parameterValueResolution)
				? currentValueResolution
				: parameterValueResolution;
	}
}
