/*
 * Turns castor max-threshold-value entries into MaxThresholdValue objects for one threshold value
 * set. The value functions are built first, one per entry, by createValueFunctionsFromCastor. They
 * are then passed alongside the entries to createFromCastor. That method takes the value either
 * from the fixed configured value or by evaluating the function for a location, skips NaN values
 * and unknown threshold ids, applies an optional unit conversion, and attaches the MaxThreshold
 * found in the threshold groups. forValue makes a copy with a different value.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.MaxThresholdValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class MaxThresholdValue {

    private final static Logger log = Logger.getLogger(MaxThresholdValue.class);

    public static final MaxThresholdValue[] EMPTY_ARRAY = new MaxThresholdValue[0];

    private final String maxThresholdId;
    private final float maxValue;
    private final String actionId;
    private final String description;
    private final String label;
    private final MaxThreshold maxThreshold;
    /**
     * The time span is taken from the castor time span through CastorUtils. The castor value is
     * passed to it even when that value is null.
     */
    private final long timeSpan;

    public static LocationNumberAttributeFunction[] createValueFunctionsFromCastor(MaxThresholdValueComplexType[] castor,
                                                                                   String thresholdValueSetId,
                                                                                   ConfigFile configFile) {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        // The result runs parallel to castor: element i belongs to castor[i] and is null when that
        // entry has no value function.
        LocationNumberAttributeFunction[] res = new LocationNumberAttributeFunction[castor.length];
        for (int i = 0; i < castor.length; i++) {
            res[i] = createValueFunctionFromCastor(castor[i], thresholdValueSetId, configFile);
        }
        return res;
    }

    public static LocationNumberAttributeFunction createValueFunctionFromCastor(MaxThresholdValueComplexType castor,
                                                                                String thresholdValueSetId,
                                                                                ConfigFile configFile) {
        if (castor == null) return null;
        String function = castor.getMaxThresholdValueComplexTypeChoice().getValueFunction();
        if (function == null) return null;
        String maxThresholdId = castor.getMaxThresholdId();
        // The format and the two ids are passed to the function to identify this threshold and its
        // value set.
        return new LocationNumberAttributeFunction(function, configFile, "max threshold %1$s of threshold value set %2$s", maxThresholdId, thresholdValueSetId);
    }

    public static MaxThresholdValue[] createFromCastor(
            MaxThresholdValueComplexType[] castor, ThresholdGroups thresholdGroups,
            LocationNumberAttributeFunction[] functions, Location location, String thresholdValueSetId,
            ConfigFile configFile, final UnitConversion unitConversion) throws ValidationException {
        if (castor == null)
            throw new IllegalArgumentException("castor == null");
        if (ObjectArrayUtils.containsNull(castor))
            throw new IllegalArgumentException("ObjectArrayUtils.containsNull(castor)");
        if (thresholdGroups == null)
            throw new IllegalArgumentException("thresholdGroups == null");
        if (functions == null)
            throw new IllegalArgumentException("functions == null");
        if (functions.length != castor.length)
            throw new IllegalArgumentException("functions.length!= castor.length");
        // A location is required only when at least one function must be evaluated. With fixed
        // values only, the location may be null.
        if (ObjectArrayUtils.containsNonNull(functions) && location == null)
            throw new IllegalArgumentException("ObjectArrayUtils.containsNonNull(functions) && location == null");

        if (castor.length == 0) return EMPTY_ARRAY;
        final MaxThresholdValue[] res = new MaxThresholdValue[castor.length];
        // j counts the kept values. Entries for which the single-entry method returns null are
        // skipped, and the array is shrunk to j. For example, three entries with a NaN middle
        // value give two results.
        int j = 0;
        for (int i = 0; i < castor.length; i++) {
            MaxThresholdValue maxThresholdValue = createFromCastor(
                    castor[i], thresholdGroups, functions[i], location,
                    thresholdValueSetId, configFile, unitConversion);
            if (maxThresholdValue != null) {
                res[j++] = maxThresholdValue;
            }
        }
        return ObjectArrayUtils.resize(res, j);
    }

    public static MaxThresholdValue createFromCastor(
            MaxThresholdValueComplexType castor,
            ThresholdGroups thresholdGroups,
            LocationNumberAttributeFunction function,
            Location location,
            String thresholdValueSetId,
            ConfigFile configFile,
            final UnitConversion unitConversion) throws ValidationException {
        if (thresholdGroups == null)
            throw new IllegalArgumentException("thresholdGroups == null");
        // The function is evaluated against the location, so the two arguments must come together.
        if (function != null && location == null)
            throw new IllegalArgumentException("function != null && location == null");
        if (castor == null)
            return null;
        // A function, when present, overrides the fixed value in the castor choice.
        float value = function == null
                ? castor.getMaxThresholdValueComplexTypeChoice().getValue()
                : function.getNumber(location);
        // NaN means no value is available for this location. The entry is dropped with a debug
        // message only, not treated as an error.
        if (Float.isNaN(value)) {
            if (log.isDebugEnabled())
                log.debug("No max threshold value available for " + location + " in " + thresholdValueSetId + " for function " + function + '\n' + configFile);
            return null;
        }
        // The conversion is applied after the NaN check, so only real values are converted.
        if (unitConversion != null)
            value = unitConversion.convert(value);
        long timeSpan = CastorUtils.createTimeSpanFromCastor(castor.getTimeSpan());
        String maxThresholdId = castor.getMaxThresholdId();
        String actionId = castor.getActionLogEventTypeId();
        // The regular expression needs at least one character on each side of a dot. An id without
        // a dot is only warned about and is still stored.
        if (actionId != null && !actionId.matches(".+\\..+")) {
            log.warn(
                    "The actionLogEventTypeId '" + actionId + "' configured in thresholdValueSet with id '" + thresholdValueSetId + "' " +
                    "is empty or does not contain a dot. " +
                    "If this id does not contain a dot, " +
                    "then the action event is not visible to the master controller and does not trigger any actions. " +
                    "Please either remove actionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Max'."
            );
        }
        String label = castor.getLabel();
        String description = castor.getDescription();
        MaxThreshold maxThreshold = thresholdGroups.getMaxThreshold(maxThresholdId);
        // An unknown threshold id drops this entry with an error log. The other entries in the set
        // are still created.
        if (maxThreshold == null) {
            log.error(
                    "Invalid configuration: max threshold with id '" + maxThresholdId + "' used in threshold value set '" +
                    thresholdValueSetId + "' is not defined in thresholds configuration file." + '\n' + configFile
            );
            return null;
        }
        return new MaxThresholdValue(maxThresholdId, value, actionId, description,
                label, timeSpan, maxThreshold);
    }

    private MaxThresholdValue(String maxThresholdId, float maxValue, String actionId, String description,
                              String label, long timeSpan, MaxThreshold maxThreshold) {
        this.actionId = actionId;
        this.description = description;
        this.maxThresholdId = maxThresholdId;
        this.label = label;
        this.maxThreshold = maxThreshold;
        this.maxValue = maxValue;
        this.timeSpan = timeSpan;
    }

    public String getMaxThresholdId() {
        return maxThresholdId;
    }

    public MaxThreshold getMaxThreshold() {
        return maxThreshold;
    }

    public float getValue() {
        return maxValue;
    }

    public String getActionLogEventTypeId() {
        return actionId;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Copies every field except the value. The copy shares the same MaxThreshold instance.
     */
    public MaxThresholdValue forValue(float value) {
        return new MaxThresholdValue(maxThresholdId, value, actionId, description, label, timeSpan, maxThreshold);
    }
}
