/*
 * Builds rate threshold values from the threshold value set configuration that Castor has read,
 * and turns them into resolved copies for one location at a time. createFromCastor reads each
 * configured entry and takes either a fixed rate value or a number attribute function. It also
 * takes either a fixed label or a text attribute function, and links the entry to the
 * RateThreshold with the same id from ThresholdGroups. These unresolved instances keep their
 * functions and unit conversion. createResolvedRateThresholdValue evaluates them for one location
 * and forecast time and returns a copy with plain values and resolved set; getValue and getLabel
 * only work on such copies.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.RateThresholdValueComplexType;
import nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice;
import nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice2;
import nl.ixvodex.fews.castor.ThresholdValueSetSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class RateThresholdValue implements MemorySizeProvider {
	/**
	 * Shared class descriptor, used to create the result array in createFromCastor and for the
	 * shallow size in getMemorySize.
	 */
	public static final Clasz<RateThresholdValue> clasz = Clasz.get(RateThresholdValue.class);

	private static final Logger log = LogManager.getLogger();

	private final RelativePeriod relativePeriod;
	private final RateThreshold rateThreshold;
	private final boolean rainRate;
	private final long timeSpan;
	private final @Nullable String downActionId;
	private final String rateThresholdId;
	/**
	 * Fixed rate from the configuration, or Float.NaN when the value comes from rateValueFunction,
	 * until a resolved copy is built.
	 */
	private final float rateValue;
	private final NumberAttributeFunction rateValueFunction;
	private final @Nullable String upActionId;
	private final String description;
	private final String label;
	private final TextAttributeFunction labelFunction;
	/**
	 * Defaults to true. createFromCastor overrides it only when visibleInEventsDisplay is
	 * configured, and resolved copies take it from their source. setVisible can change it after
	 * construction.
	 */
	private boolean visible = true;
	private final ThresholdValueSet.ThresholdValueType thresholdValueType;
	private final @Nullable UnitConversion unitConversion;
	/**
	 * True only for copies made by createResolvedRateThresholdValue; it guards getValue and
	 * getLabel.
	 */
	private boolean resolved = false;

	/**
	 * Converts every rate threshold value entry of the sequence through the private factory below.
	 * Each entry gets the same groups, set id, file, unit conversion, type and attribute context.
	 * The sequence and the groups must not be null.
	 */
	public static RateThresholdValue[] createFromCastor(final ThresholdValueSetSequence thresholdValueSetSequenceCastor, final ThresholdGroups thresholdGroups
			, final String thresholdValueSetId, final ConfigFile configFile, final UnitConversion unitConversion
			, final ThresholdValueSet.ThresholdValueType thresholdValueType, final AttributeDefs attributeDefs, final LocationRelations locationRelations) throws Exception {
		Arguments.require.notNull(thresholdValueSetSequenceCastor)
				.notNull(thresholdGroups);

		return clasz.newArrayFromMapped(thresholdValueSetSequenceCastor.getRateThresholdValue(), rateThresholdValueCastor -> createFromCastor(rateThresholdValueCastor
				, thresholdGroups, thresholdValueSetId, configFile, unitConversion, thresholdValueType, attributeDefs, locationRelations));
	}

	/**
	 * Returns null, after logging an error, when the referenced rate threshold id is not in
	 * thresholdGroups. Throws a configuration error when neither a value nor a valueFunction is
	 * present.
	 */
	private static @Nullable RateThresholdValue createFromCastor(final RateThresholdValueComplexType rateThresholdValueCastor, final ThresholdGroups thresholdGroups
			, final String thresholdValueSetId, final ConfigFile configFile, final UnitConversion unitConversion
			, final ThresholdValueSet.ThresholdValueType thresholdValueType, final AttributeDefs attributeDefs, final LocationRelations locationRelations) throws Exception {
		float rateValue;
		final NumberAttributeFunction rateValueFunction;
		final RateThresholdValueComplexTypeChoice reader = rateThresholdValueCastor.getRateThresholdValueComplexTypeChoice();
		// A fixed value takes precedence and sets the function to NONE. Otherwise the function is
		// built with a lazily formatted context that names the rate threshold and the value set
		// for its messages.
		if (reader.hasValue()) {
			rateValue = reader.getValue();
			rateValueFunction = NumberAttributeFunction.NONE;
		} else if (reader.getValueFunction() != null){
			rateValue = Float.NaN;

			rateValueFunction = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE
					, reader.getValueFunction(), configFile
					, TextUtils.lazyFormat("rate threshold %s of threshold value set %s", rateThresholdValueCastor.getRateThresholdId(), thresholdValueSetId));
		} else
			throw configFile.error("Invalid choice configured in schema.");

		final String thresholdId = rateThresholdValueCastor.getRateThresholdId();
		final String upActionEventTypeId = rateThresholdValueCastor.getUpActionLogEventTypeId();
		// Only a warning is logged: an id that fails the check is still stored and used as it is;
		// the down id below is handled the same way.
		if (!CastorUtils.isValidPrimaryValidationActionId(upActionEventTypeId))
			log.warn("The upActionLogEventTypeId '%s' configured in thresholdValueSet with id '%s' is empty or does not contain a dot. " +
							"If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. " +
							"Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'."
					, upActionEventTypeId, thresholdValueSetId);

		final String downActionEventTypeId = rateThresholdValueCastor.getDownEventTypeId();
		if (!CastorUtils.isValidPrimaryValidationActionId(downActionEventTypeId))
			log.warn("The downEventTypeId '%s' configured in thresholdValueSet with id '%s' is empty or does not contain a dot. " +
							"If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. " +
							"Please either remove downEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'."
					, downActionEventTypeId, thresholdValueSetId);

		// Without the second choice, label stays null and labelFunction stays NONE. A configured
		// label wins over a label function.
		@Nullable String label = null;
		TextAttributeFunction labelFunction = TextAttributeFunction.NONE;
		final RateThresholdValueComplexTypeChoice2 choice = rateThresholdValueCastor.getRateThresholdValueComplexTypeChoice2();
		if (choice != null) {
			if (choice.getLabel() != null) {
				label = choice.getLabel();
				labelFunction = TextAttributeFunction.NONE;
			} else {
				label = null;

				labelFunction = new TextAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE
						, choice.getLabelFunction(), configFile
						, TextUtils.lazyFormat("rate threshold %s of threshold value set %s", rateThresholdValueCastor.getRateThresholdId(), thresholdValueSetId));
			}
		}
		final String description = rateThresholdValueCastor.getDescription();
		final long timeSpanMillis = CastorUtils.createTimeSpanFromCastor(rateThresholdValueCastor.getTimeSpan(), configFile);
		final RelativePeriod relativePeriod = rateThresholdValueCastor.getRelativeViewPeriod() != null ? CastorUtils.createRelativePeriodFromCastor(rateThresholdValueCastor.getRelativeViewPeriod(), configFile) : null;
		// rainRate is true only when the attribute is present and set to true. relativePeriod
		// stays null when no relative view period is configured.
		final boolean rainRate = rateThresholdValueCastor.hasRainRate() && rateThresholdValueCastor.getRainRate();

		final RateThreshold rateThreshold = thresholdGroups.getRateThreshold(thresholdId);
		if (rateThreshold == null) {
			log.error("Invalid configuration: rate threshold with id '%s' used in threshold value set '%s' is not defined in thresholds configuration file.%n%s",
					thresholdId, thresholdValueSetId, configFile);
			return null;
		}
		// Built unresolved, keeping the value set's unit conversion so it can be applied when the
		// value is resolved.
		final RateThresholdValue value = new RateThresholdValue(thresholdId, rateValue, rateValueFunction, upActionEventTypeId, downActionEventTypeId
				, label, labelFunction, description, rainRate, timeSpanMillis, relativePeriod, rateThreshold, thresholdValueType, unitConversion, false);

		if (rateThresholdValueCastor.hasVisibleInEventsDisplay()) {
			value.visible = rateThresholdValueCastor.getVisibleInEventsDisplay();
		}

		return value;
	}

	private RateThresholdValue(final String rateThresholdId, final float rateValue
			, final NumberAttributeFunction rateValueFunction
			, final @Nullable String upActionLogEventTypeId, final @Nullable String downActionLogEventTypeId
			, final String label, final TextAttributeFunction labelFunction, final String description
			, final boolean rainRate, final long timeSpan, final @Nullable RelativePeriod relativePeriod, final RateThreshold rateThreshold
			, final ThresholdValueSet.ThresholdValueType thresholdValueType, final @Nullable UnitConversion unitConversion
			, final boolean resolved) {
		this.rateValueFunction = rateValueFunction;
		this.downActionId = downActionLogEventTypeId;
		this.rateThresholdId = rateThresholdId;
		this.labelFunction = labelFunction;
		this.rainRate = rainRate;
		this.relativePeriod = relativePeriod;
		this.rateThreshold = rateThreshold;
		this.rateValue = rateValue;
		this.timeSpan = timeSpan;
		this.upActionId = upActionLogEventTypeId;
		this.label = label;
		this.description = description;
		this.thresholdValueType = thresholdValueType;
		this.unitConversion = unitConversion;
		this.resolved = resolved;
	}

	public String getRateThresholdId() {
		return rateThresholdId;
	}

	public RateThreshold getRateThreshold() {
		return rateThreshold;
	}

	/**
	 * Fails through ExceptionUtils.illegalStateWhen on an unresolved instance, whose rate may be
	 * NaN or may still need unit conversion.
	 */
	public float getValue() {
		ExceptionUtils.illegalStateWhen(!resolved);
		return rateValue;
	}

	public @Nullable String getUpActionLogEventTypeId() {
		return upActionId;
	}

	public @Nullable String getDownActionLogEventTypeId() {
		return downActionId;
	}

	public long getTimeSpan() {
		return timeSpan;
	}

	public boolean getRainRate() {
		return rainRate;
	}

	public String getDescription() {
		return description;
	}

	public String getLabel() {
		ExceptionUtils.illegalStateWhen(!resolved);
		return label;
	}

	/**
	 * Returns 0 when MemorySizeUtils reports this object as already counted. Otherwise it adds the
	 * sizes of the listed primitive and string fields to the shallow size.
	 */
	@Override
	public long getMemorySize() {
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(rainRate)
				+ MemorySizeUtils.sizeOf(timeSpan)
				+ MemorySizeUtils.sizeOf(downActionId)
				+ MemorySizeUtils.sizeOf(rateThresholdId)
				+ MemorySizeUtils.sizeOf(rateValue)
				+ MemorySizeUtils.sizeOf(upActionId)
				+ MemorySizeUtils.sizeOf(description)
				+ MemorySizeUtils.sizeOf(label);
	}

	/**
	 * Returns null when the requested type differs from this value's type. The copy carries the
	 * evaluated rate and label, NONE functions, a null unit conversion and resolved set to true.
	 * It is therefore not converted again, and its guarded getters work.
	 */
	@Nullable RateThresholdValue createResolvedRateThresholdValue(final ThresholdValueSet.ThresholdValueType type, final Location location,
					final long forecastTime, final UnitConversion unitConversion, final Parameter unresolvedValueParameter) {
		if (type != thresholdValueType) return null;
		final RateThresholdValue resolvedValue = new RateThresholdValue(rateThresholdId, resolveRateThresholdValue(location, forecastTime, unitConversion, unresolvedValueParameter)
				, NumberAttributeFunction.NONE, upActionId, downActionId
				, resolveRateThresholdLabel(location, forecastTime, unresolvedValueParameter)
				, TextAttributeFunction.NONE, description, rainRate, timeSpan, relativePeriod, rateThreshold, type, null, true);
		resolvedValue.visible = visible;
		return resolvedValue;
	}

	/**
	 * A label function, when present, replaces the fixed label for the given parameter, location
	 * and forecast time.
	 */
	private String resolveRateThresholdLabel(final Location location, final long forecastTime, final Parameter unresolvedValueParameter) {
		String resolvedLabel = label;
		if (!labelFunction.isNone()) {
			resolvedLabel = labelFunction.getText(unresolvedValueParameter, location, forecastTime);
		}
		return resolvedLabel;
	}

	/**
	 * Order matters: the function result or fixed rate is converted first by this value's own unit
	 * conversion, then by the one passed in. For example, a fixed rate of 5 with both conversions
	 * set yields passed.convert(own.convert(5)); with neither set it stays 5.
	 */
	private float resolveRateThresholdValue(final Location location, final long forecastTime, final @Nullable UnitConversion unitConversion, final Parameter unresolvedValueParameter) {
		float resolvedValue = rateValue;
		if (!rateValueFunction.isNone()) {
			// Evaluation is serialised on the function object, which every resolve call on this
			// instance shares.
			synchronized (rateValueFunction) {
				resolvedValue = (float)(rateValueFunction.getNumber(unresolvedValueParameter, location, forecastTime));
			}
		}
		if (this.unitConversion != null) {
			resolvedValue = this.unitConversion.convert(resolvedValue);
		}
		if (unitConversion != null) {
			resolvedValue = unitConversion.convert(resolvedValue);
		}
		return resolvedValue;
	}

	ThresholdValueSet.ThresholdValueType getThresholdValueType() {
		return thresholdValueType;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

    /**
     * Null when no relative view period was configured.
     */
    public RelativePeriod getRelativePeriod() {
        return relativePeriod;
    }
}
