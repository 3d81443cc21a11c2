/*
 * Builds immutable rate threshold values for one location and threshold value set from
 * Castor-parsed configuration. Callers first run createValueFunctionsFromCastor to get one
 * optional function per entry, then pass that array, aligned by index, to createFromCastor. For
 * each entry it takes the value from the function evaluated at the location or from the literal
 * value, applies an optional unit conversion, and looks up the referenced rate threshold. Entries
 * without a value or with an unknown threshold id are logged and dropped, so the result can be
 * shorter than the input.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.RateThresholdValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class RateThresholdValue {
	private static final Logger log = Logger.getLogger(RateThresholdValue.class);

	/**
	 * Zero-length result returned for empty input, so callers get an array rather than null.
	 */
	public static final RateThresholdValue[] EMPTY_ARRAY = new RateThresholdValue[0];

	private final RateThreshold rateThreshold;
	private final boolean rainRate;
	private final long timeSpan;
	private final String downActionId;
	private final String rateThresholdId;
	private final float rateValue;
	private final String upActionId;
	private final String description;
	private final String label;

	/**
	 * The result has the same length as castor, and slot i matches castor[i]. A slot is null when
	 * its entry holds a literal value, and createFromCastor reads null as "use the literal value".
	 */
	public static LocationNumberAttributeFunction[] createValueFunctionsFromCastor(RateThresholdValueComplexType[] castor,
																										String thresholdValueSetId,
																										ConfigFile configFile) {
		if (castor == null) throw new IllegalArgumentException("castor == null");

		LocationNumberAttributeFunction[] res = new LocationNumberAttributeFunction[castor.length];
		for (int i = 0; i < castor.length; i++)
			res[i] = createValueFunctionFromCastor(castor[i], thresholdValueSetId, configFile);
		return res;
	}

	private static LocationNumberAttributeFunction createValueFunctionFromCastor(RateThresholdValueComplexType castor,
																					 String thresholdValueSetId,
																					 ConfigFile configFile) {
		String function = castor.getRateThresholdValueComplexTypeChoice().getValueFunction();
		// A null function means the choice holds a plain value, so no function is built for this
		// entry.
		if (function == null) return null;

		String rateThresholdId = castor.getRateThresholdId();
		return new LocationNumberAttributeFunction(
				function,
				configFile,
				"rate threshold %1$s of validation rule set %2$s",
				rateThresholdId,
				thresholdValueSetId
		);
	}

	/**
	 * Preconditions: functions must match castor in length and order, as produced by
	 * createValueFunctionsFromCastor. Location is required only when some function is non-null,
	 * because only functions are evaluated per location.
	 */
	public static RateThresholdValue[] createFromCastor(RateThresholdValueComplexType[] castor,
																			ThresholdGroups thresholdGroups,
																			LocationNumberAttributeFunction[] functions,
																			Location location,
																			String thresholdValueSetId,
																			ConfigFile configFile,
																			UnitConversion unitConversion)
			throws ValidationException {
		if (castor == null) throw new IllegalArgumentException("castor == null");
		if (ObjectArrayUtils.containsNull(castor)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(castor)");
		if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
		if (functions == null) throw new IllegalArgumentException("functions == null");
		if (functions.length != castor.length)
			throw new IllegalArgumentException("functions.length!= castor.length");
		if (ObjectArrayUtils.containsNonNull(functions) && location == null)
			throw new IllegalArgumentException("ObjectArrayUtils.containsNonNull(functions) && location == null");

		if (castor.length == 0) return EMPTY_ARRAY;
		RateThresholdValue[] res = new RateThresholdValue[castor.length];
		// j counts kept entries, and skipped nulls leave no gaps. For example, three entries whose
		// middle value is NaN give j = 2, and res is passed to resize with 2.
		int j = 0;
		for (int i = 0; i < castor.length; i++) {
			RateThresholdValue rateValue = createFromCastor(castor[i],
																			thresholdGroups,
																			functions[i],
																			location,
																			thresholdValueSetId,
																			configFile,
																			unitConversion);
			if (rateValue != null) res[j++] = rateValue;
		}
		return ObjectArrayUtils.resize(res, j);
	}

	private static RateThresholdValue createFromCastor(RateThresholdValueComplexType castor,
																			 ThresholdGroups thresholdGroups, LocationNumberAttributeFunction function, Location location,
																			 String thresholdValueSetId, ConfigFile configFile,
																			 UnitConversion unitConversion) throws ValidationException {
		// A function takes priority: its number at this location replaces the literal value from
		// the choice.
		float value = (function == null) ? castor.getRateThresholdValueComplexTypeChoice().getValue()
				: function.getNumber(location);

		// NaN means no value is available here, for example a location lacking the attribute. The
		// entry is dropped with only a debug log, so this is not treated as a configuration error.
		if (Float.isNaN(value)) {
			if (log.isDebugEnabled())
				log.debug("No rate threshold value available for " + location + " in " + thresholdValueSetId +
						" for function "+ function + '\n' + configFile);
			return null;
		}
		// Conversion runs after the NaN check, so only real values are converted, and the stored
		// value is in the converted unit.
		if (unitConversion != null)
			value = unitConversion.convert(value);
		String rateThresholdId = castor.getRateThresholdId();

		String upActionId = castor.getUpActionLogEventTypeId();
		// The pattern needs at least one character on each side of a dot. For example,
		// "Threshold_Name.Up" passes, while "Up", ".Up" or "" trigger the warning. The id is still
		// kept as configured.
		if (upActionId != null && !upActionId.matches(".+\\..+"))
			log.warn("The upActionLogEventTypeId '" + upActionId + "' configured in thresholdValueSet with id '"+thresholdValueSetId+
					"' is empty or does not contain a dot. If this id does not contain a dot, " +
					"then the action event is not visible to the master controller and does not trigger any actions. " +
					"Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'.");

		String downActionId = castor.getDownEventTypeId();
		if (downActionId != null && !downActionId.matches(".+\\..+"))
			log.warn("The downEventTypeId '" + downActionId + "' configured in thresholdValueSet with id '"+thresholdValueSetId+
					"' is empty or does not contain a dot. If this id does not contain a dot, " +
					"then the action event is not visible to the master controller and does not trigger any actions. " +
					"Please either remove downEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'.");

		String label = castor.getLabel();
		String description = castor.getDescription();
		long timeSpan = CastorUtils.createTimeSpanFromCastor(castor.getTimeSpan());
		// Without a configured rain rate this is false, rather than whatever getRainRate returns
		// for an absent element.
		boolean rainRate = castor.hasRainRate() && castor.getRainRate();

		// An id missing from the thresholds configuration is logged as an error and the entry is
		// skipped instead of throwing, so one bad entry does not discard the others.
		RateThreshold rateThreshold = thresholdGroups.getRateThreshold(rateThresholdId);
		if (rateThreshold == null) {
			log.error("Invalid configuration: rate threshold with id '"+rateThresholdId+
					"' used in threshold value set '"+thresholdValueSetId+
					"' is not defined in thresholds configuration file.\n" +
					configFile);
			return null;
		}
		return new RateThresholdValue(rateThresholdId, value, upActionId, downActionId, label, description, rainRate, timeSpan, rateThreshold);
	}

	/**
	 * Private constructor, so instances are created only through createFromCastor, after a value
	 * is resolved and the rate threshold is found.
	 */
	private RateThresholdValue(String rateThresholdId, float rateValue, String upActionId, String downActionId,
									   String label, String description, boolean rainRate, long timeSpan, RateThreshold rateThreshold) {
		this.downActionId = downActionId;
		this. rateThresholdId = rateThresholdId;
		this.rainRate = rainRate;
		this.rateThreshold = rateThreshold;
		this.rateValue = rateValue;
		this.timeSpan = timeSpan;
		this.upActionId = upActionId;
		this.label = label;
		this.description = description;
	}

	public String getRateThresholdId() {
		return rateThresholdId;
	}

	public RateThreshold getRateThreshold() {
		return rateThreshold;
	}

	/**
	 * Returns the value after any unit conversion applied in createFromCastor.
	 */
	public float getValue() {
		return rateValue;
	}

	public String getUpActionLogEventTypeId() {
		return upActionId;
	}

	public String getDownActionLogEventTypeId() {
		return downActionId;
	}

	/**
	 * The span converted by CastorUtils.createTimeSpanFromCastor from the configured time span.
	 */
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
		return label;
	}
}
