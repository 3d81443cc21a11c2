/*
 * Builds unmodifiable level threshold values from Castor configuration entries.
 * createValueFunctionsFromCastor first derives an optional value function per entry, and its
 * result array is passed, index-aligned, into createFromCastor. createFromCastor evaluates each
 * function at the location, or takes the fixed configured value, then converts units and resolves
 * the level threshold id against the threshold groups. Entries that yield no value or name an
 * unknown threshold are dropped. Each instance caches its hash code, which equals uses as a quick
 * rejection before comparing fields, and forValue derives a copy carrying another value.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.fews.castor.LevelThresholdValueComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Unmodifiable value of a level threshold
 * The constructor is not public because the hashcode is cached. Use forValue method.
 *
 */
public final class LevelThresholdValue {

    private static final Logger log = Logger.getLogger(LevelThresholdValue.class);

    public static final LevelThresholdValue[] EMPTY_ARRAY = new LevelThresholdValue[0];

    private final String upActionId;
    private final String downActionId;
    private final String label;
    private final String description;
    private final float levelThresholdValue;
    private final LevelThreshold levelThreshold;
    private final String[] warningAreas;
    /**
     * Zero means the hash has not been computed yet; hashCode never stores zero, so the check
     * stays valid once the hash is filled in.
     */
    private int cachedHashCode = 0;

    /**
     * Returns an array of the same length as castor, holding null wherever an entry has no value
     * function, so index i still matches castor[i] when the result is handed to createFromCastor.
     */
    public static LocationNumberAttributeFunction[] createValueFunctionsFromCastor(LevelThresholdValueComplexType[] castor, String thresholdValueSetId, ConfigFile configFile) {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        LocationNumberAttributeFunction[] res = new LocationNumberAttributeFunction[castor.length];
        for (int i = 0; i < castor.length; i++) {
            res[i] = createValueFunctionFromCastor(castor[i], thresholdValueSetId, configFile);
        }
        return res;
    }

    private static LocationNumberAttributeFunction createValueFunctionFromCastor(LevelThresholdValueComplexType castor, String thresholdValueSetId, ConfigFile configFile) {
        String function = castor.getLevelThresholdValueComplexTypeChoice().getValueFunction();
        // A null function means the entry holds a fixed value, which createFromCastor reads
        // directly instead.
        if (function == null) return null;
        String levelThresholdId = castor.getLevelThresholdId();
        // The format string and its two arguments describe where the function is configured, with
        // the level threshold id as the first argument and the value set id as the second.
        return new LocationNumberAttributeFunction(function, configFile, "level threshold %1$s of threshold value set %2$s", levelThresholdId, thresholdValueSetId);
    }

    /**
     * Expects functions to be the index-aligned output of createValueFunctionsFromCastor for the
     * same castor array. The result may be shorter than castor because skipped entries are left
     * out.
     */
    public static LevelThresholdValue[] createFromCastor(
            LevelThresholdValueComplexType[] castor,
            ThresholdGroups thresholdGroups,
            LocationNumberAttributeFunction[] functions,
            Location location, String thresholdValueSetId,
            ConfigFile configFile,
            UnitConversion unitConversion) throws ValidationException {

        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (ObjectArrayUtils.containsNull(castor)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(castor)");
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        if (functions == null) throw new IllegalArgumentException("functions == null");
        if (functions.length != castor.length) throw new IllegalArgumentException("functions.length!= castor.length");
        // A location is needed only when at least one function must be evaluated; an all-null
        // functions array accepts a null location.
        if (ObjectArrayUtils.containsNonNull(functions) && location == null) throw new IllegalArgumentException("ObjectArrayUtils.containsNonNull(functions) && location == null");
        if (castor.length == 0) return EMPTY_ARRAY;

        LevelThresholdValue[] res = new LevelThresholdValue[castor.length];
        // j counts the values kept so far, so kept entries are packed at the front of res. For
        // three entries where the middle one is skipped, res[0] and res[1] are filled, j ends at 2
        // and the result is resized to two elements.
        int j = 0;
        for (int i = 0; i < castor.length; i++) {
            LevelThresholdValue levelValue = createFromCastor(castor[i],
                    thresholdGroups, functions[i], location,
                    thresholdValueSetId, configFile, unitConversion);
            if (levelValue != null)
                res[j++] = levelValue;
        }

        return ObjectArrayUtils.resize(res, j);
    }

    private static LevelThresholdValue createFromCastor(LevelThresholdValueComplexType castor, ThresholdGroups thresholdGroups,
                                                        LocationNumberAttributeFunction function, Location location, String thresholdValueSetId,
                                                        ConfigFile configFile, UnitConversion unitConversion
    ) throws ValidationException {
        // A function, when present, takes precedence over the fixed value in the choice element.
        float value = function == null ? castor.getLevelThresholdValueComplexTypeChoice().getValue() : function.getNumber(location);
        // NaN marks a missing value, for example when the function has no number for this
        // location. The entry is skipped with only a debug message.
        if (Float.isNaN(value)) {
            if (log.isDebugEnabled()) log.debug("No level threshold value available for " + location + " in " + thresholdValueSetId + " for function " + function + '\n' + configFile);
            return null;
        }

        // Conversion is applied after the NaN check, so only real values are converted.
        if (unitConversion != null) {
            value = unitConversion.convert(value);
        }

        String levelThresholdId = castor.getLevelThresholdId();
        String upActionId = castor.getUpActionLogEventTypeId();
        // The pattern requires at least one character on each side of a dot. "A.Up" passes, while
        // "Up", ".Up" and "" all trigger the warning. The id is still kept as configured.
        if (upActionId != null && !upActionId.matches(".+\\..+"))
            log.warn("The upActionLogEventTypeId '" + upActionId +
                "' configured in thresholdValueSet with id '" + thresholdValueSetId + "' is empty or does not contain a dot. " +
                "If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. " +
                "Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'.");

        String downActionId = castor.getDownActionLogEventTypeId();
        if (downActionId != null && !downActionId.matches(".+\\..+"))
            log.warn("The downActionLogEventTypeId '" + downActionId +
                "' configured in thresholdValueSet with id '" + thresholdValueSetId + "' is empty or does not contain a dot. " +
                "If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. " +
                "Please either remove downActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'.");

        String label = castor.getLabel();
        String description = castor.getDescription();
        // An id that the threshold groups cannot resolve is logged as a configuration error and
        // the entry is skipped rather than failing the whole set.
        LevelThreshold levelThreshold = thresholdGroups.getLevelThreshold(levelThresholdId);
        if (levelThreshold == null) {
            log.error("Invalid configuration: level threshold with id '" + levelThresholdId + "' used in threshold value set '" + thresholdValueSetId + "' is not defined in thresholds configuration file." + '\n' + configFile);
            return null;
        }

        String[] warningAreas = castor.getWarningArea();
        // An empty warning area list is stored as null, so equals and hashCode treat "none
        // configured" and "empty" alike, and getNumberOfWarningAreas reports 0 for both.
        if (warningAreas != null && warningAreas.length == 0) warningAreas = null;

        return new LevelThresholdValue(levelThreshold, value, upActionId, downActionId, label, description, warningAreas);

    }

    private LevelThresholdValue(LevelThreshold levelThreshold, float levelThresholdValue, String upActionId, String downActionId, String label, String description, String[] warningAreas) {
        this.levelThresholdValue = levelThresholdValue;
        this.upActionId = upActionId;
        this.downActionId = downActionId;
        this.label = label;
        this.description = description;
        this.levelThreshold = levelThreshold;
        this.warningAreas = warningAreas;
    }

    public String getLevelThresholdId() {
        return levelThreshold.getId();
    }

    public LevelThreshold getLevelThreshold() {
        return levelThreshold;
    }

    public float getValue() {
        return levelThresholdValue;
    }

    public String getUpActionLogEventTypeId() {
        return upActionId;
    }

    public String getDownActionLogEventTypeId() {
        return downActionId;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // The label, when present, follows the id after a single space.
        String str = levelThreshold.getId();
        if (label != null) str += ' ' + label;
        return str;
    }

    public String[] getWarningAreas() {
        return warningAreas;
    }

    public int getNumberOfWarningAreas() {
        if (warningAreas != null)
            return warningAreas.length;
        return 0;
    }

    /**
     * Creates a copy that shares every field except the value; the new instance computes its own
     * hash on first use.
     */
    public LevelThresholdValue forValue(float value) {
        return new LevelThresholdValue(levelThreshold, value, upActionId, downActionId, label, description, warningAreas);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing the cached hashes first rejects most unequal objects without examining their
        // fields.
        if (hashCode() != o.hashCode()) return false;
        if (LevelThresholdValue.class != o.getClass()) return false;
        return equals((LevelThresholdValue) o);
    }

    public boolean equals(LevelThresholdValue o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // The floats are compared with !=, so 0f and -0f count as equal here, which matches
        // hashCode mapping both zeros to 0.
        if (levelThresholdValue != o.levelThresholdValue) return false;
        if (!levelThreshold.equals(o.levelThreshold)) return false;
        // Arrays.equals compares the warning areas element by element, and two null arrays count
        // as equal.
        if (!Arrays.equals(warningAreas, o.warningAreas)) return false;
        if (!TextUtils.equals(upActionId, o.upActionId)) return false;
        if (!TextUtils.equals(downActionId, o.downActionId)) return false;
        if (!TextUtils.equals(label, o.label)) return false;
        if (!TextUtils.equals(description, o.description)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        // The fields are mixed in the usual multiply-by-31 way, with null strings and a null array
        // each contributing 0.
        h = 31 * h + levelThreshold.hashCode();
        h = 31 * h + (upActionId != null ? upActionId.hashCode() : 0);
        h = 31 * h + (downActionId != null ? downActionId.hashCode() : 0);
        h = 31 * h + (label != null ? label.hashCode() : 0);
        h = 31 * h + (description != null ? description.hashCode() : 0);
        // Any zero value, positive or negative, contributes 0, because -0f != 0f is false. This
        // keeps the hash consistent with equals, whose == check treats the two zeros as equal
        // although their bit patterns differ.
        h = 31 * h + (levelThresholdValue != 0f ? Float.floatToIntBits(levelThresholdValue) : 0);
        h = 31 * h + (warningAreas != null ? Arrays.hashCode(warningAreas) : 0);

        // A computed hash of 0 is replaced by 1, so the cache is not mistaken for empty and
        // recomputed on every call.
        if (h == 0) h = 1;
        return cachedHashCode = h;
    }
}
