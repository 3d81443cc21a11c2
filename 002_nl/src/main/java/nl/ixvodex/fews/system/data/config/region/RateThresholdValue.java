/*
 * Turns parsed threshold configuration entries into rate threshold values, each linked to a rate
 * threshold looked up by id in the threshold groups. Each value is either a fixed number or a
 * number attribute function, and its label is either fixed text or a text attribute function.
 * Instances built from configuration are unresolved, and getValue and getLabel throw until
 * createResolvedRateThresholdValue builds a resolved copy. That copy is built for one location,
 * time and parameter, with the functions evaluated and the unit conversions applied. The
 * visibility flag is the only mutable field besides resolved, and it is copied onto each resolved
 * copy.
 */
package nl.ixvodex.fews.system.data.config.region;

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
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Struct to hold a single rate threshold value.
 */
public final class RateThresholdValue implements MemorySizeProvider {

	/**
	 * Used both to build the typed result array in createFromCastor and to give the shallow size
	 * in getMemorySize.
	 */
	public final static Clasz<RateThresholdValue> clasz = Clasz.get(RateThresholdValue[]::new);
	private final static Logger log = Logger.getLogger(RateThresholdValue.class);
	private final RateThreshold rateThreshold;
    private final boolean rainRate;
    private final long timeSpan;
    private final String downActionId;
    private final String rateThresholdId;
    private final float rateValue;
    private final NumberAttributeFunction rateValueFunction;
    private final String upActionId;
    private final String description;
    private final String label;
    private final TextAttributeFunction labelFunction;
    /**
     * Defaults to true and is overridden only when the configuration sets the events display flag;
     * the constructor never sets it, so callers call setVisible afterwards.
     */
    private boolean visible = true; //todo check if this fits with current implementation
    private final ThresholdValueSet.ThresholdValueType thresholdValueType;
    private final UnitConversion unitConversion;
    /**
     * False for instances built from configuration and true for copies built by
     * createResolvedRateThresholdValue; it guards getValue and getLabel.
     */
    private boolean resolved = false;

	/**
	 * Maps every configured rate threshold value of the set to an instance in configuration order;
	 * the per-entry factory returns null instead of throwing when the referenced rate threshold id
	 * is undefined.
	 */
	public static RateThresholdValue[] createFromCastor(ThresholdValueSetSequence castor, ThresholdGroups thresholdGroups, String id, ConfigFile configFile, UnitConversion unitConversion, ThresholdValueSet.ThresholdValueType thresholdValueType, AttributeDefs attributeDefs, LocationRelations locationRelations) throws ValidationException {
		// Only these two arguments are checked; the rest are passed through unchanged to each
		// element.
		Arguments.require.notNull(castor).notNull(thresholdGroups);
		return clasz.newArrayFromMapped(castor.getRateThresholdValue(), (e) -> createFromCastor(e, thresholdGroups, id, configFile, unitConversion, thresholdValueType, attributeDefs, locationRelations));
	}

	private static RateThresholdValue createFromCastor(RateThresholdValueComplexType castor, ThresholdGroups thresholdGroups, String id, ConfigFile configFile, UnitConversion unitConversion, ThresholdValueSet.ThresholdValueType thresholdValueType, AttributeDefs attributeDefs, LocationRelations locationRelations) throws ValidationException {
		RateThresholdValueComplexTypeChoice choice = castor.getRateThresholdValueComplexTypeChoice();
		final float rateValue;
		final NumberAttributeFunction valueFunction;
		// A fixed value takes precedence over a value function; when the function is used, NaN is
		// stored as a placeholder until resolution evaluates the function.
		if (choice.hasValue()) {
			rateValue = choice.getValue();
			valueFunction = null;
		} else if (choice.getValueFunction() != null) {
			rateValue = Float.NaN;
			// The format string and the two ids identify this rate threshold and value set in
			// messages produced by the function.
			valueFunction = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, choice.getValueFunction(), configFile, "rate threshold %1$s of threshold value set %2$s", castor.getRateThresholdId(), id);
		} else {
			throw new ValidationException("Invalid choice configured in schema.");
		}

		final String otherId = castor.getRateThresholdId();
		final String upActionId = castor.getUpActionLogEventTypeId();
		// The pattern needs at least one character on each side of a dot: "Threshold.Up" passes,
		// while "Up", ".Up" and "" only log a warning and the id is still kept.
		if (upActionId != null && !upActionId.matches(".+\\..+")) {
			log.warn("The upActionLogEventTypeId '"+upActionId+"' configured in thresholdValueSet with id '"+id+"' is empty or does not contain a dot. If this id does not contain a dot,"
					+ " then the action event is not visible to the master controller and does not trigger any actions. "
					+ "Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'.");
		}
		final String downActionId = castor.getDownEventTypeId();
		if (downActionId != null && !downActionId.matches(".+\\..+")) {
			log.warn("The downEventTypeId '"+downActionId+"' configured in thresholdValueSet with id '"+id+"' is empty or does not contain a dot. If this id does not contain a dot,"
					+ " then the action event is not visible to the master controller and does not trigger any actions. "
					+ "Please either remove downEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'.");
		}

		// The label choice is optional; when it is absent both label and labelFunction stay null,
		// and when no fixed label is set a text function is built.
		RateThresholdValueComplexTypeChoice2 choice2 = castor.getRateThresholdValueComplexTypeChoice2();
		String label = null;
		TextAttributeFunction labelFunction = null;
		if (choice2 != null){
			if (choice2.getLabel() != null){
				label = choice2.getLabel();
			} else {
				labelFunction = new TextAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, choice2.getLabelFunction(), configFile, "rate threshold %1$s of threshold value set %2$s", castor.getRateThresholdId(), id);
			}
		}

		final String description = castor.getDescription();
		final long timeSpan = CastorUtils.createTimeSpanFromCastor(castor.getTimeSpan());
		// The rain rate flag is false unless it is present in the configuration and set to true.
		final boolean rainRate = castor.hasRainRate() && castor.getRainRate();

		// An undefined rate threshold id is logged as an error together with the config file, and
		// null is returned instead of an exception.
		final RateThreshold rateThreshold = thresholdGroups.getRateThreshold(otherId);
		if (rateThreshold == null) {
            String message = "Invalid configuration: rate threshold with id '" + otherId + "' used in threshold value set '" + id + "' is not defined in thresholds configuration file.\n" +
                    configFile;
			log.error(message);
			return null;
		}

		// Created unresolved, keeping the configured unit conversion so it can be applied when the
		// value is resolved.
		RateThresholdValue value = new RateThresholdValue(otherId, rateValue, valueFunction, upActionId, downActionId, label, labelFunction, description, rainRate, timeSpan, rateThreshold, thresholdValueType, unitConversion, false);
		if (castor.hasVisibleInEventsDisplay()){
			value.setVisible(castor.getVisibleInEventsDisplay());
		}
		return value;
	}

	private RateThresholdValue(String rateThresholdId, float rateValue, NumberAttributeFunction rateValueFunction, String upActionId, String downActionId, String label, TextAttributeFunction labelFunction, String description, boolean rainRate, long timeSpan, RateThreshold rateThreshold, ThresholdValueSet.ThresholdValueType thresholdValueType, UnitConversion unitConversion, boolean resolved) {
		this.rateValueFunction = rateValueFunction;
		this.downActionId = downActionId;
		this.rateThresholdId = rateThresholdId;
        this.labelFunction = labelFunction;
		this.rainRate = rainRate;
		this.rateThreshold = rateThreshold;
		this.rateValue = rateValue;
		this.timeSpan = timeSpan;
		this.upActionId = upActionId;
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
	 * Unresolved instances may hold NaN for a function-based value, so reading is refused until a
	 * resolved copy exists.
	 */
	public float getValue() {
		if (!resolved){
			throw new IllegalStateException("This RateThresholdValue has not been resolved yet.");
		}
		return rateValue;
	}

	public String getUpActionLogEventTypeId() {
		return upActionId;
	}

	public String getDownActionLogEventTypeId() {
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

	/**
	 * This method returns the cached label. If this RateThresholdValue has not been resolved yet an exception is thrown.
	 */
	public String getLabel() {
		if (!resolved){
			throw new IllegalStateException("This RateThresholdValue has not been resolved yet.");
		}
		return label;
	}

	@Override
	public long getMemorySize() {
		// Adds the sizes of the strings and of boxed copies of the primitive fields to the shallow
		// object size.
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(Boolean.valueOf(rainRate)) + MemorySizeUtils.sizeOf(Long.valueOf(timeSpan)) + MemorySizeUtils.sizeOf(downActionId) + MemorySizeUtils.sizeOf(rateThresholdId) + MemorySizeUtils.sizeOf(Float.valueOf(rateValue)) + MemorySizeUtils.sizeOf(upActionId) + MemorySizeUtils.sizeOf(description) + MemorySizeUtils.sizeOf(label);
	}

	/**
	 * Create a new resolved RateThresholdValue with the value and label resolved for the given location, time and parameter.
	 */
	public RateThresholdValue createResolvedRateThresholdValue(ThresholdValueSet.ThresholdValueType thresholdValueType, Location location, long time, UnitConversion parameterAndLocationUnitConversion, Parameter parameter) {
		// Returns null when the requested type differs from this value's type, so a caller can ask
		// every value for one type and keep only the matches.
		if (thresholdValueType != this.thresholdValueType){ //todo test
			return null;
		}
		// The copy carries the final converted number and label, so it gets no functions and no
		// unit conversion and is marked resolved.
		RateThresholdValue resolvedValue = new RateThresholdValue(rateThresholdId, resolveRateThresholdValue(location, time, parameterAndLocationUnitConversion, parameter), null, upActionId, downActionId,
				resolveRateThresholdLabel(location, time, parameter), null, description, rainRate, timeSpan, rateThreshold, thresholdValueType, null, true); //todo (nice to have) improve efficiency
		resolvedValue.setVisible(visible);
		return resolvedValue;
	}

	private String resolveRateThresholdLabel(Location location, long time, Parameter parameter) {
		String label = this.label;
		if (labelFunction != null){
			// A label function, when present, replaces the fixed label, which is null in that
			// case.
			label = labelFunction.getText(parameter, location, time);
		}
		return label;
	}

	private float resolveRateThresholdValue(Location location, long time, UnitConversion parameterAndLocationUnitConversion, Parameter parameter){
		float rateThresholdValue = rateValue;

		if (rateValueFunction != null) {
			// Evaluation is serialized on the function object, so concurrent resolutions of this
			// instance evaluate the shared function one at a time.
			synchronized (rateValueFunction) {
				rateThresholdValue = (float) rateValueFunction.getNumber(parameter, location, time);
			}
		}

		// apply unit conversion
		if (unitConversion != null) {
			// The configured conversion is applied first and the parameter and location conversion
			// second; for example, if the raw value is 10 and the first conversion doubles it, the
			// second conversion receives 20.
			rateThresholdValue = unitConversion.convert(rateThresholdValue);
		}
		if (parameterAndLocationUnitConversion != null) {
			rateThresholdValue = parameterAndLocationUnitConversion.convert(rateThresholdValue);
		}
		return rateThresholdValue;
	}

	public ThresholdValueSet.ThresholdValueType getThresholdValueType() {
		return thresholdValueType;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Also called by the factory and by createResolvedRateThresholdValue right after construction,
	 * since the constructor leaves visible at its default.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
