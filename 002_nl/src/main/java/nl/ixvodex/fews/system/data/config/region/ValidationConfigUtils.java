/*
 * Turns parsed validation rule configuration into the numbers, label codes, comments and limit
 * functions used when validating time series, and also removes labels and comments from a series.
 * Per-rule arrays of flags, labels and comments are read through getters that apply a single entry
 * to every index. Limits that vary by location are stored as generated numeric location
 * attributes, which are written for every time of the location. They are then wrapped in
 * NumberAttributeFunction objects whose expression names the attribute, so one function per month
 * slot can serve all locations. The create...MonthLimitFunctions builders fill a function array
 * per limit type, patch locations that use a constant limit when others use monthly limits, then
 * compact each row by dropping empty slots. Label bytes encode a State as itself and an
 * out-of-detection-range flag as its negation, with -128 meaning no label.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.ExtremeValuesComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesValidationLimitComplexType;
import nl.ixvodex.fews.castor.ExtremeValuesValidationLimitFunctionComplexType;
import nl.ixvodex.fews.castor.MonthLimitComplexType;
import nl.ixvodex.fews.castor.MonthLimitFunctionComplexType;
import nl.ixvodex.fews.castor.RateOfChangeComplexType;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexType;
import nl.ixvodex.fews.castor.RateOfChangeTimeSpanComplexTypeChoice;
import nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType;
import nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType;
import nl.ixvodex.fews.castor.RateofRiseFallDifferentComplexType;
import nl.ixvodex.fews.castor.SameReadingComplexType;
import nl.ixvodex.fews.castor.TemporaryShiftComplexType;
import nl.ixvodex.fews.castor.ValidationLimitComplexType;
import nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public final class ValidationConfigUtils {
    /**
     * Receives every Config.Error report here; the methods log and then either continue or return
     * a failure value such as null, false or Location.NONE, rather than throwing.
     */
    private static final Logger log = Logger.getLogger(ValidationConfigUtils.class);

    /**
     * Sentinel label byte meaning no label. Negating a flag byte in 1..127 gives -1..-127, so an
     * encoded flag cannot collide with -128, and State bytes are the non-negative side.
     */
    public static final byte VALIDATION_LABEL_TYPE_NONE = -128;

    /**
     * Prefix for generated attribute ids. The full id is prefix + rule set id + '_' + rule name +
     * '_' + zero-based month index; for example, rule set WL, rule hardMax and month 0 give
     * GENERATED_VALIDATION_RULE_ATTRIBUTE_WL_hardMax_0. A constant limit is written under the same
     * "_0" id as month 0, which lets the mixed-dependency correction complete it with months
     * 1..11.
     */
    private static final String GENERATED_VALIDATION_RULE_ATTRIBUTE_ = "GENERATED_VALIDATION_RULE_ATTRIBUTE_";

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private ValidationConfigUtils() {
    }

    /**
     * Looks up the flag type for rule index i. A null array gives 0 for every index. A one-element
     * array applies its single value to every index, so i is read only when the array has more
     * than one entry, and then it must be in range.
     */
    public static int getValidationFlagType(final int[] validationFlagTypes, final int i) {
        if (validationFlagTypes == null) return 0;
        if (validationFlagTypes.length == 1) return validationFlagTypes[0];
        return validationFlagTypes[i];
    }

    /**
     * Uses the same broadcast rule as getValidationFlagType, but a null array gives
     * VALIDATION_LABEL_TYPE_NONE, so no label is set.
     */
    public static byte getValidationLabelType(final byte[] validationLabelTypes, final int i) {
        if (validationLabelTypes == null) return VALIDATION_LABEL_TYPE_NONE;
        if (validationLabelTypes.length == 1) return validationLabelTypes[0];
        return validationLabelTypes[i];
    }

    /**
     * Uses the same broadcast rule; a null array gives a null comment for every index.
     */
    public static String getValidationComment(final String[] validationComments, final int i) {
        if (validationComments == null) return null;
        if (validationComments.length == 1) return validationComments[0];
        return validationComments[i];
    }

    /**
     * Uses the same broadcast rule; a null array gives flag 0 for every index.
     */
    public static int getValidationFlag(final int[] validationFlags, final int i) {
        if (validationFlags == null) return 0;
        if (validationFlags.length == 1) return validationFlags[0];
        return validationFlags[i];
    }

    /**
     * Returns true as soon as any per-location limit array holds more than one value, which is the
     * twelve-month form. Null entries and one-element constant arrays count as month independent.
     * An empty outer array gives false, and the outer array itself must not be null.
     */
    public static boolean isMonthDependent(final float[][] constantLimitsMonths) {
        for (float[] monthLimits : constantLimitsMonths)
            if (monthLimits != null && monthLimits.length > 1) return true;
        return false;
    }

    /**
     * Maps a parameter and location pair to a flat index into per-rule arrays. With neither list
     * in use the index is 0. With one list it is the position in that list, or -1 if the entry is
     * absent. With both lists it is row-major by parameter; for example, parameter index 2 and
     * location index 1 among 4 locations give 2 * 4 + 1 = 9.
     */
    public static int getIndex(final Parameters parameters, final Parameter parameter, final Locations locations, final Location location) {
        if (parameters == Parameter.NONE && locations == Location.NONE) return 0;
        if (locations == Location.NONE) return parameters.indexOf(parameter);
        if (parameters == Parameter.NONE) return locations.indexOf(location);
        final int parameterIndex = parameters.indexOf(parameter);
        final int locationIndex = locations.indexOf(location);
        // When both lists are in use, both entries must be present. These checks run only when
        // assertions are enabled.
        assert parameterIndex != -1;
        assert locationIndex != -1;
        return parameterIndex * locations.size() + locationIndex;
    }

    /**
     * Each typed overload reduces to the String form using the label's string value. A missing
     * rule element or a missing label gives VALIDATION_LABEL_TYPE_NONE.
     */
    public static byte createValidationLabelType(final RateOfChangeValidationLimitComplexType complexType) {
        if (complexType == null) return VALIDATION_LABEL_TYPE_NONE;
        if (complexType.getLabel() != null) return createValidationLabelType(complexType.getLabel().toString());
        return VALIDATION_LABEL_TYPE_NONE;
    }

    public static byte createValidationLabelType(final ExtremeValuesValidationLimitComplexType complexType) {
        if (complexType == null) return VALIDATION_LABEL_TYPE_NONE;
        if (complexType.getLabel() != null) return createValidationLabelType(complexType.getLabel().toString());
        return VALIDATION_LABEL_TYPE_NONE;
    }

    public static byte createValidationLabelType(final ExtremeValuesValidationLimitFunctionComplexType complexType) {
        if (complexType == null) return VALIDATION_LABEL_TYPE_NONE;
        if (complexType.getLabel() != null) return createValidationLabelType(complexType.getLabel().toString());
        return VALIDATION_LABEL_TYPE_NONE;
    }

    public static byte createValidationLabelType(final RateOfChangeValidationLimitFunctionComplexType complexType) {
        if (complexType == null) return VALIDATION_LABEL_TYPE_NONE;
        if (complexType.getLabel() != null) return createValidationLabelType(complexType.getLabel().toString());
        return VALIDATION_LABEL_TYPE_NONE;
    }

    /**
     * Tries State names first and returns their own byte. Failing that, it tries
     * out-of-detection-range flag names and returns the negated byte, so setValidationLabelType
     * can tell the two apart by sign. An unknown name is logged and yields
     * VALIDATION_LABEL_TYPE_NONE, so the rule then sets no label at all.
     */
    public static byte createValidationLabelType(final String labelName) {
        final State validationLabeltype = State.get(labelName);
        if (validationLabeltype != null) return validationLabeltype.toByte();
        final OutOfDetectionRangeFlag validationLabelOutOfDetectionLowertype = OutOfDetectionRangeFlag.get(labelName);
        // Negation moves the flag into the negative byte range; for example, flag byte 2 is stored
        // as -2 and decoded back to 2.
        if (validationLabelOutOfDetectionLowertype != null) return (byte) -validationLabelOutOfDetectionLowertype.toByte();
        log.error("Unknown label name: " + labelName);
        return VALIDATION_LABEL_TYPE_NONE;
    }

    /**
     * A null rule element gives null rather than an empty comment; otherwise the configured
     * comment is returned unchanged.
     */
    public static String createValidationComment(final ExtremeValuesValidationLimitComplexType complexType) {
        if (complexType == null) return null;
        return complexType.getComment();
    }

    public static String createValidationComment(final ExtremeValuesValidationLimitFunctionComplexType complexType) {
        if (complexType == null) return null;
        return complexType.getComment();
    }

    /**
     * Accepts either no month limits or exactly twelve. No month limits give a one-element array
     * holding the constant limit; twelve give one value per month in configuration order. Any
     * other count is logged and returns null. When a unit conversion is given, every value is
     * passed through it, and when the count is twelve monthLimits must hold at least twelve
     * entries.
     */
    private static float[] createMonthLimits(final String validationRuleSetId, final String ruleName, final ConfigFile configFile, final UnitConversion unitConversion, final MonthLimitComplexType[] monthLimits, final int monthLimitCount, final float constantLimit) {
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + ruleName + " in " + validationRuleSetId + '\n' + configFile);
            return null;
        }

        if (monthLimitCount == 0) {
            // The single-element form is what isMonthDependent(float[][]) reads as month
            // independent.
            if (unitConversion == null) return new float[]{constantLimit};
            return new float[]{unitConversion.convert(constantLimit)};
        }

        final float[] relaxValuesMonth = new float[12];
        if (unitConversion == null) {
            for (int i = 0; i < 12; i++) relaxValuesMonth[i] = monthLimits[i].getValue();
        } else {
            for (int i = 0; i < 12; i++) relaxValuesMonth[i] = unitConversion.convert(monthLimits[i].getValue());
        }

        return relaxValuesMonth;
    }

    /**
     * A null element gives null, meaning the limit is not configured. Otherwise the month limits,
     * their count and the constant-limit expression are handed to the shared builder.
     */
    public static NumberAttributeFunction[] createMonthLimitFunctions(final AttributeDefs defs, final LocationRelations locationRelations, final ValidationLimitFunctionComplexType complexType, final String validationRuleSetId, final String ruleName, final ConfigFile configFile) {
        if (complexType == null) return null;
        return createMonthLimitFunctions(defs, locationRelations, validationRuleSetId, ruleName, configFile, complexType.getMonthLimit(), complexType.getMonthLimitCount(), complexType.getConstantLimit());
    }

    public static NumberAttributeFunction[] createMonthLimitFunctions(final AttributeDefs defs, final LocationRelations locationRelations, final ExtremeValuesValidationLimitFunctionComplexType complexType, final String validationRuleSetId, final String ruleName, final ConfigFile configFile) {
        if (complexType == null) return null;
        return createMonthLimitFunctions(defs, locationRelations, validationRuleSetId, ruleName, configFile, complexType.getMonthLimit(), complexType.getMonthLimitCount(), complexType.getConstantLimit());
    }

    public static NumberAttributeFunction[] createMonthLimitFunctions(final AttributeDefs defs, final LocationRelations locationRelations, final RateOfChangeValidationLimitFunctionComplexType complexType, final String validationRuleSetId, final String ruleName, final ConfigFile configFile) {
        if (complexType == null) return null;
        return createMonthLimitFunctions(defs, locationRelations, validationRuleSetId, ruleName, configFile, complexType.getMonthLimit(), complexType.getMonthLimitCount(), complexType.getConstantLimit());
    }

    /**
     * Builds limit functions from expression strings. No month limits give one function from the
     * constant-limit expression; twelve give one function per month, with the month numbered 1..12
     * in its description. Any other count is logged and gives null. The functions are evaluated
     * later per parameter, location and time through getNumber, as setCsvExportValues does.
     */
    private static NumberAttributeFunction[] createMonthLimitFunctions(final AttributeDefs defs, final LocationRelations locationRelations, final String validationRuleSetId, final String ruleName, final ConfigFile configFile, final MonthLimitFunctionComplexType[] monthLimits, final int monthLimitCount, final String constantLimit) {
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + ruleName + " in " + validationRuleSetId + '\n' + configFile);
            return null;
        }

        if (monthLimitCount == 0) {
            final NumberAttributeFunction function = new NumberAttributeFunction(defs, locationRelations, TaskRunDescriptor.NONE, constantLimit, configFile, "@1$s in validation rule set %2$s", ruleName, validationRuleSetId);
            return new NumberAttributeFunction[]{function};
        }

        // Configuring both forms is reported but is not fatal; the monthly limits are used and the
        // constant limit is ignored.
        if (constantLimit != null) log.error("Config.Error: Do not configure both constantLimit and monthLimit for " + validationRuleSetId + '\n' + configFile);

        final NumberAttributeFunction[] functions = new NumberAttributeFunction[12];
        for (int i = 0; i < 12; i++) {
            // Adds 1 to turn the zero-based loop index into a month number 1..12 for the
            // description text.
            functions[i] = new NumberAttributeFunction(defs, locationRelations, TaskRunDescriptor.NONE, monthLimits[i].getFunction(), configFile, "month %1$s in %2$s in validation rule set %3$s", i + 1, ruleName, validationRuleSetId);
        }
        return functions;
    }

    /**
     * Resolves a rule's location ids to locations that belong to the rule's time series sets. It
     * reports duplicate ids, unknown ids and time series locations left without a limit. It
     * returns Location.NONE when no id was processed; otherwise it returns the resolved locations
     * in the order of the ids.
     */
    public static Locations getLocations(final Locations locations, final String[] locationIdArray, final String ruleName, final String validationRuleSetId, final RegionLocations thresholdConfigLocations, final ConfigFile configFile) {
        Location[] selectedLocations = null;
        // Collects every id seen so far and is used both for duplicate detection and for the
        // coverage check below. Ids that later fail to resolve are still added.
        final Set<String> test = new HashSet<>();
        int n = 0;
        for (String locationId : locationIdArray) {
            // A null id ends the list and ids after it are ignored, so a null first entry leaves
            // selectedLocations null.
            if (locationId == null) break;
            try {
                // Throws DuplicateException when the id is already in the set. The error is
                // logged, and the id is still resolved and appended below.
                CollectionUtils.extend(test, locationId);
            } catch (DuplicateException e) {
                log.error("Config.Error: Location " + locationId + " specified for " + ruleName + "  in validation rule set " + validationRuleSetId + " is listed twice\n" + configFile);
            }
            final Location location = thresholdConfigLocations.get(locationId);
            // Allocated on the first processed id, with room for every id; n counts how many slots
            // are filled.
            if (selectedLocations == null) selectedLocations = new Location[locationIdArray.length];
            // Ids unknown to the region, or known but not among the rule's time series locations,
            // are logged and skipped, so the result can be shorter than the id list.
            if (location == null || !locations.contains(location)) {
                log.error("Config.Error: Location " + locationId + " specified for " + ruleName + " in validation rule set " + validationRuleSetId + " not available in any time series set for validation rule\n" + configFile);
            } else {
                selectedLocations[n++] = location;
            }
        }

        // Processing no id is accepted only for a one-entry list, which the message describes as
        // one rule without a location id.
        if ((selectedLocations == null) && (locationIdArray.length != 1))
            log.error("Config.Error: List one rule without location id or a rule for every location in the specified time series sets for the validation rule set " + validationRuleSetId + '\n' + configFile);

        // When ids were given but their count differs from the number of time series locations,
        // each location whose id was never listed is reported by id.
        if (selectedLocations != null && locationIdArray.length != locations.size()) {
            for (int i = 0, n1 = locations.size(); i < n1; i++) {
                final Location location = locations.get(i);
                if (!test.contains(location.getId())) {
                    log.error("Config.Error: " + ruleName + " for location " + location.getId() + " not specified in validation rule set " + validationRuleSetId + ". Limits for all locations in validation rule time series sets should be listed\n" + configFile);
                }
            }
        }

        if (selectedLocations == null) return Location.NONE;
        // Only the first n slots hold resolved locations; the remaining null slots are left out of
        // the list.
        return LocationUtils.asList(selectedLocations, 0, n);
    }

    /**
     * Registers thirteen numeric attribute definitions for export. Index 0 is the plain name, used
     * for a constant limit. Indices 1..12 are the name with the month number appended, for example
     * softMax, softMax1 through softMax12. Using addIfAbsent lets this run repeatedly for the same
     * name.
     */
    public static AttributeDef[] getDbfExportAttributeDefs(final AttributeDefs attributeDefs, final String name) {
        final AttributeDef[] validationRuleAttributeDefs = new AttributeDef[13];
        validationRuleAttributeDefs[0] = attributeDefs.addIfAbsent(name, AttributeDef.Type.NUMBER);
        for (int i = 1; i <= 12; i++)
            validationRuleAttributeDefs[i] = attributeDefs.addIfAbsent(name + i, AttributeDef.Type.NUMBER);
        return validationRuleAttributeDefs;
    }

    /**
     * Writes a location's evaluated limits into the export attributes made by
     * getDbfExportAttributeDefs. A single function fills slot 0; otherwise functions 0..11 fill
     * slots 1..12, so a monthly array must have twelve entries. Values are evaluated for the given
     * parameter, location and date into the attribute group taken at time Long.MAX_VALUE, and
     * existing values are not overwritten. A null or empty array writes nothing.
     */
    static void setCsvExportValues(final Location location, final AttributeDef[] validationRuleAttributeDefs, final AttributeDefs attributeDefs, final NumberAttributeFunction[] functions, final Parameter parameter, final long date) {
        if (functions == null || functions.length == 0) return;
        final Attributes exportAttributeGroup = location.unfreezeAttributes(Long.MAX_VALUE, attributeDefs);
        if (functions.length == 1) {
            exportAttributeGroup.initNumberPreventOverwrite(validationRuleAttributeDefs[0], functions[0].getNumber(parameter, location, date), ConfigFile.NONE);
        } else {
            for (int i = 0; i < 12; i++)
                exportAttributeGroup.initNumberPreventOverwrite(validationRuleAttributeDefs[i + 1], functions[i].getNumber(parameter, location, date), ConfigFile.NONE);
        }
    }

    /**
     * Decodes the byte made by createValidationLabelType. NONE does nothing; a non-negative byte
     * sets the State at startIndex; a negative byte sets the out-of-detection-range flag after
     * undoing the negation, so -2 sets flag 2. Only the single index startIndex changes.
     */
    public static void setValidationLabelType(final TimeSeriesArray timeSeries, final int startIndex, final byte validationLabelType) {
        if (validationLabelType == VALIDATION_LABEL_TYPE_NONE) return;
        if (validationLabelType >= 0) timeSeries.setState(startIndex, validationLabelType);
        else timeSeries.setOutOfDetectionRange(startIndex, (byte) -validationLabelType);
    }

    /**
     * Reverses labels set by setValidationLabelType, from startIndex to the end of the series,
     * choosing between states and flags by the same sign rule. startIndex must be a valid index of
     * a non-null series.
     */
    public static void undoValidationLabels(final TimeSeriesArray timeSeries, final int startIndex, final byte validationLabelType) {
        Arguments.require.notNullArrayWithValidIndex(timeSeries, startIndex);
        if (validationLabelType >= 0) undoStates(timeSeries, startIndex, validationLabelType);
        else undoOutOfDetectionRangeFlags(timeSeries, startIndex, (byte) -validationLabelType);
    }

    /**
     * Resets only states equal to this rule's state to NORMAL, so states set by other rules
     * remain.
     */
    private static void undoStates(final TimeSeriesArray timeSeries, final int startIndex, final byte validationLabelType) {
        for (int i = startIndex, n = timeSeries.size(); i < n; i++) {
            if (timeSeries.getState(i) == validationLabelType) timeSeries.setState(i, State.NORMAL.toByte());
        }
    }

    /**
     * Resets only flags equal to this rule's flag to inside detection range; other flags remain.
     */
    private static void undoOutOfDetectionRangeFlags(final TimeSeriesArray timeSeries, final int startIndex, final byte validationLabelType) {
        for (int i = startIndex, n = timeSeries.size(); i < n; i++) {
            if (timeSeries.getOutOfDetectionRangeFlag(i) == validationLabelType)
                timeSeries.setOutOfDetectionRange(i, OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE.toByte());
        }
    }

    /**
     * Removes one comment word from every entry from startIndex onward. Each non-empty comment is
     * cleared and rewritten without that word, and stays cleared if nothing else remains; for
     * example, "spike;flat" with comment "spike" becomes "flat". Null and empty comments are
     * skipped.
     */
    public static void undoComment(final TimeSeriesArray timeSeries, final int startIndex, final String comment) {
        Arguments.require.notNullArrayWithValidIndex(timeSeries, startIndex);

        for (int i = startIndex, n = timeSeries.size(); i < n; i++) {
            final String oldComment = timeSeries.getComment(i);
            if (oldComment == null || oldComment.isEmpty()) continue;
            timeSeries.clearComment(i);
            // Wraps the comment in an array because removeComments takes a list of words. Matching
            // is on whole ';'-separated words, not substrings.
            final String newComment = removeComments(oldComment, new String[]{comment});
            if (!newComment.isEmpty()) timeSeries.setComment(i, newComment);
        }
    }

    /**
     * Splits on ';', keeps every word that equals no entry of remove, and rejoins the kept words
     * by appending ';' after each and trimming the last one. For example, "a;b;c" minus {"b"}
     * builds "a;c;" and returns "a;c", and removing every word returns "". A null input gives ""
     * and an empty input is returned as is.
     */
    public static String removeComments(final String fromComment, final String[] remove) {
        if (fromComment == null) return "";
        if (fromComment.isEmpty()) return fromComment;
        final String[] commentWords = TextUtils.splitToWords(fromComment, ";");
        String newComment = "";
        for (int i = 0; i < commentWords.length; i++) {
            boolean isRemove = false;
            for (int j = 0; j < remove.length; j++) {
                if (commentWords[i].equals(remove[j])) {
                    isRemove = true;
                    break;
                }
            }
            if (!isRemove) newComment += commentWords[i] + ";";
        }
        if (newComment.length() > 1) return newComment.substring(0, newComment.length() - 1);
        return newComment;
    }

    /**
     * Replaces the comment at index i. The old comment is cleared first so the new text is not
     * added onto it, and the new text is then added unless it is empty. One leading ';' is
     * stripped. comment must not be null.
     */
    public static void updateComment(final TimeSeriesArray timeSeries, final int i, String comment) {
        timeSeries.clearComment(i);
        if (!comment.isEmpty()) {
            if (comment.startsWith(";")) comment = comment.substring(1);
            timeSeries.addComment(i, comment);
        }
    }

    //one function per month if a limit is month dependent, otherwise a single function
    //monthly dependencies of same rules at different locations can be different
    static NumberAttributeFunction[][] createExtremeValuesMonthLimitFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final ExtremeValuesComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile) {
        // Has one row per limit type and one column per month. A constant limit fills only column
        // 0 until the rows are compacted.
        final NumberAttributeFunction[][] functions = new NumberAttributeFunction[4][12];
        final String[] namesPerRule = new String[]{"hardMin", "hardMax", "softMin", "softMax"};
        final boolean [][]hasMonthDependentLimit = new boolean[4][locationSpecificLimits.length];
        if (!createExtremeValuesAttributesAndFunctions(attributeDefs, locationRelations, locationSpecificLimits, regionLocations, validationRuleSetId, configFile, functions, namesPerRule, hasMonthDependentLimit)) return null;
        correctExtremeValuesMonthDependencyMixed(attributeDefs, locationSpecificLimits, regionLocations, validationRuleSetId, namesPerRule, hasMonthDependentLimit);
        removeMonthIndependentNullFunctions(functions);
        return functions;
    }

    //one function per month if a limit is month dependent, otherwise a single function
    //monthly dependencies of same rules at different locations can be different
    static NumberAttributeFunction[][] createRateOfChangeTimeSpanMonthLimitFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RateOfChangeTimeSpanComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile) {
        final NumberAttributeFunction[][] functions = new NumberAttributeFunction[2][12];
        final String[] namesPerRule = new String[]{"rateOfRise", "rateOfFall"};
        final boolean [][]hasMonthDependentLimit = new boolean[2][locationSpecificLimits.length];
        if (!createRateOfChangeTimeSpanAttributesAndFunctions(attributeDefs, locationRelations, locationSpecificLimits, regionLocations, validationRuleSetId, configFile, functions, namesPerRule, hasMonthDependentLimit)) return null;
        correctRateOfChangeTimeSpanMonthDependencyMixed(attributeDefs, locationSpecificLimits, regionLocations, validationRuleSetId, namesPerRule, hasMonthDependentLimit);
        removeMonthIndependentNullFunctions(functions);
        return functions;
    }

    //one function per month if a limit is month dependent, otherwise a single function
    //monthly dependencies of same rules at different locations can be different
    static NumberAttributeFunction[][] createRateOfChangeMonthLimitFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RateOfChangeComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile) {
        final NumberAttributeFunction[][] functions= new NumberAttributeFunction[2][12];
        final String[] namesPerRule = new String[]{"rateOfRise", "rateOfFall"};
        final boolean [][]hasMonthDependentLimit = new boolean[2][locationSpecificLimits.length];
        if (!createRateOfChangeAttributesAndFunctions(attributeDefs, locationRelations, locationSpecificLimits, regionLocations, validationRuleSetId, configFile, functions, namesPerRule, hasMonthDependentLimit)) return null;
        correctRateOfChangeMonthDependencyMixed(attributeDefs, locationSpecificLimits, regionLocations, validationRuleSetId, namesPerRule, hasMonthDependentLimit);
        removeMonthIndependentNullFunctions(functions);
        return functions;
    }

    //one function per month if a limit is month dependent, otherwise a single function
    //monthly dependencies of same rules at different locations can be different
    static NumberAttributeFunction[][] createTemporaryShiftMonthLimitFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final TemporaryShiftComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile) {
        final NumberAttributeFunction[][] functions= new NumberAttributeFunction[2][12];
        final String[] namesPerRule = new String[]{"rateOfTemporaryShift", "temporaryShiftPeriod"};
        final boolean [][]hasMonthDependentLimit = new boolean[2][locationSpecificLimits.length];
        if (!createTemporaryShiftAttributesAndFunctions(attributeDefs, locationRelations, locationSpecificLimits, regionLocations, validationRuleSetId, configFile, functions, namesPerRule, hasMonthDependentLimit)) return null;
        correctTemporaryShiftMonthDependencyMixed(attributeDefs, locationSpecificLimits, regionLocations, validationRuleSetId, namesPerRule, hasMonthDependentLimit);
        removeMonthIndependentNullFunctions(functions);
        return functions;
    }

    //one function per month if a limit is month dependent, otherwise a single function
    //monthly dependencies of same rules at different locations can be different
    static NumberAttributeFunction[][] createSameReadingMonthLimitFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final SameReadingComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile) {
        final NumberAttributeFunction[][] functions= new NumberAttributeFunction[2][12];
        final String[] namesPerRule = new String[]{"sameReadingDeviation", "sameReadingPeriod"};
        final boolean [][]hasMonthDependentLimit = new boolean[2][locationSpecificLimits.length];
        if (!createSameReadingAttributesAndFunctions(attributeDefs, locationRelations, locationSpecificLimits, regionLocations, validationRuleSetId, configFile, functions, namesPerRule, hasMonthDependentLimit)) return null;
        correctSameReadingMonthDependencyMixed(attributeDefs, locationSpecificLimits, regionLocations, validationRuleSetId, namesPerRule, hasMonthDependentLimit);
        removeMonthIndependentNullFunctions(functions);
        return functions;
    }

    /**
     * Compacts every row by dropping unset slots through removeNull. A row built only from
     * constant limits keeps its single function, and a row with a monthly rule keeps twelve,
     * because a monthly rule fills every month slot. isMonthDependent(NumberAttributeFunction[])
     * later tells the two apart by length.
     */
    private static void removeMonthIndependentNullFunctions(final NumberAttributeFunction[][] functions) {
        for (int i = 0; i < functions.length; i++) {
            final NumberAttributeFunction[] functionArray = functions[i];
            final NumberAttributeFunction[] nonNulFunctionArray = (NumberAttributeFunction[])NumberAttributeFunction.clasz.removeNull(functionArray);
            functions[i] = nonNulFunctionArray;
        }
    }

    /**
     * Loops over every rule, each with a location or without one, and over the four types. For
     * each, it records whether the limit is constant and creates functions. Rules with a location
     * get generated location attributes; rules without one get literal-value functions written
     * straight into the slots. Returns false at the first location failure.
     */
    private static boolean createExtremeValuesAttributesAndFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final ExtremeValuesComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iRule = 0; iRule < locationSpecificLimits.length; iRule++) {
            final ExtremeValuesComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
            final String locationId = locationSpecificDomainLimit.getLocationId();
            final ExtremeValuesValidationLimitComplexType[] limitPerType = new ExtremeValuesValidationLimitComplexType[]{locationSpecificDomainLimit.getHardMin(), locationSpecificDomainLimit.getHardMax(), locationSpecificDomainLimit.getSoftMin(), locationSpecificDomainLimit.getSoftMax()};
            for (int iType = 0; iType < limitPerType.length; iType++) {
                final ExtremeValuesValidationLimitComplexType limitPerRule = limitPerType[iType];
                // Extreme-value limits are optional per type; a missing one adds no function and
                // leaves its mark false.
                if (limitPerRule != null) {
                    final String currentRuleName = namesPerRule[iType];
                    final boolean hasConstantLimit = limitPerRule.getMonthLimitCount() == 0;
                    // Marks constant limits only; monthly limits leave the mark false.
                    if (hasConstantLimit) hasMonthDependentLimit[iType][iRule] = true;
                    if (locationId != null) {
                        if (!createExtremeValueLocationAttributeFunctions(attributeDefs, locationRelations, regionLocations, validationRuleSetId, configFile, functions, locationId, iType, limitPerRule, currentRuleName, hasConstantLimit)) return false;
                    } else {
                        createConstantLimitFunctions(functions, iType, limitPerRule, hasConstantLimit);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Works like the extreme-values loop, but takes both the rise and the fall element from the
     * choice without a null check.
     */
    private static boolean createRateOfChangeTimeSpanAttributesAndFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RateOfChangeTimeSpanComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile, final NumberAttributeFunction[][] functions, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iRule = 0; iRule < locationSpecificLimits.length; iRule++) {
            final RateOfChangeTimeSpanComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
            final String locationId = locationSpecificDomainLimit.getLocationId();
            final RateOfChangeValidationLimitComplexType[] limitPerType = getRateOfChangeComplexTypesArray(locationSpecificDomainLimit);
            for (int iType = 0; iType < limitPerType.length; iType++) {
                final RateOfChangeValidationLimitComplexType limitPerRule = limitPerType[iType];
                final String currentRuleName = namesPerRule[iType];
                final boolean hasConstantLimit = limitPerRule.getMonthLimitCount() == 0;
                if (hasConstantLimit) hasMonthDependentLimit[iType][iRule] = true;
                if (locationId != null) {
                    if (!createRateOfChangeLocationAttributeFunctions(attributeDefs, locationRelations, regionLocations, validationRuleSetId, configFile, functions, locationId, iType, limitPerRule, currentRuleName, hasConstantLimit)) return false;
                } else {
                    createConstantLimitFunctions(functions, iType, limitPerRule, hasConstantLimit);
                }
            }
        }
        return true;
    }

    /**
     * Works like the time-span loop, for rate-of-change rules whose rise and fall choice sits on
     * the rule element.
     */
    private static boolean createRateOfChangeAttributesAndFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RateOfChangeComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile, final NumberAttributeFunction[][] functions, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iRule = 0; iRule < locationSpecificLimits.length; iRule++) {
            final RateOfChangeComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
            final String locationId = locationSpecificDomainLimit.getLocationId();
            final RateOfChangeValidationLimitComplexType[] limitPerType = getRateOfChangeComplexTypesArray(locationSpecificDomainLimit);
            for (int iType = 0; iType < limitPerType.length; iType++) {
                final RateOfChangeValidationLimitComplexType limitPerRule = limitPerType[iType];
                final String currentRuleName = namesPerRule[iType];
                final boolean hasConstantLimit = limitPerRule.getMonthLimitCount() == 0;
                if (hasConstantLimit) hasMonthDependentLimit[iType][iRule] = true;
                if (locationId != null) {
                    if (!createRateOfChangeLocationAttributeFunctions(attributeDefs, locationRelations, regionLocations, validationRuleSetId, configFile, functions, locationId, iType, limitPerRule, currentRuleName, hasConstantLimit)) return false;
                } else {
                    createConstantLimitFunctions(functions, iType, limitPerRule, hasConstantLimit);
                }
            }
        }
        return true;
    }

    /**
     * Works like the other loops, for the two temporary-shift limits of each rule.
     */
    private static boolean createTemporaryShiftAttributesAndFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final TemporaryShiftComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile, final NumberAttributeFunction[][] functions, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iRule = 0; iRule < locationSpecificLimits.length; iRule++) {
            final TemporaryShiftComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
            final String locationId = locationSpecificDomainLimit.getLocationId();
            final ValidationLimitComplexType[] limitPerType = getTemporaryShiftComplexTypesArray(locationSpecificDomainLimit);
            for (int iType = 0; iType < limitPerType.length; iType++) {
                final ValidationLimitComplexType limitPerRule = limitPerType[iType];
                final String currentRuleName = namesPerRule[iType];
                final boolean hasConstantLimit = limitPerRule.getMonthLimitCount() == 0;
                if (hasConstantLimit) hasMonthDependentLimit[iType][iRule] = true;
                if (locationId != null) {
                    if (!createTemporaryShiftLocationAttributeFunctions(attributeDefs, locationRelations, regionLocations, validationRuleSetId, configFile, functions, locationId, iType, limitPerRule, currentRuleName, hasConstantLimit)) return false;
                } else {
                    createConstantLimitFunctions(functions, iType, limitPerRule, hasConstantLimit);
                }
            }
        }
        return true;
    }

    /**
     * Works like the other loops, for the two same-reading limits of each rule.
     */
    private static boolean createSameReadingAttributesAndFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final SameReadingComplexType[] locationSpecificLimits, RegionLocations regionLocations, String validationRuleSetId, ConfigFile configFile, final NumberAttributeFunction[][] functions, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iRule = 0; iRule < locationSpecificLimits.length; iRule++) {
            final SameReadingComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
            final String locationId = locationSpecificDomainLimit.getLocationId();
            final ValidationLimitComplexType[] limitPerType = getSameReadingComplexTypesArray(locationSpecificDomainLimit);
            for (int iType = 0; iType < limitPerType.length; iType++) {
                final ValidationLimitComplexType limitPerRule = limitPerType[iType];
                final String currentRuleName = namesPerRule[iType];
                final boolean hasConstantLimit = limitPerRule.getMonthLimitCount() == 0;
                if (hasConstantLimit) hasMonthDependentLimit[iType][iRule] = true;
                if (locationId != null) {
                    if (!createSameReadingLocationAttributeFunctions(attributeDefs, locationRelations, regionLocations, validationRuleSetId, configFile, functions, locationId, iType, limitPerRule, currentRuleName, hasConstantLimit)) return false;
                } else {
                    createConstantLimitFunctions(functions, iType, limitPerRule, hasConstantLimit);
                }
            }
        }
        return true;
    }

    /**
     * Selects the rise and fall limits from the configured choice. A shared element fills both
     * slots; otherwise the separate rise and fall elements are used. The result has two entries in
     * rise, fall order, matching namesPerRule, and the same selection is repeated by the
     * correction step so both steps see the same elements.
     */
    private static RateOfChangeValidationLimitComplexType[] getRateOfChangeComplexTypesArray(RateOfChangeTimeSpanComplexType locationSpecificDomainLimit) {
        final RateOfChangeTimeSpanComplexTypeChoice rateOfChangeTimeSpanComplexType = locationSpecificDomainLimit.getRateOfChangeTimeSpanComplexTypeChoice();
        final RateofRiseFallDifferentComplexType rateofRiseFallDifferent = rateOfChangeTimeSpanComplexType.getRateofRiseFallDifferent();
        final RateOfChangeValidationLimitComplexType rateOfRiseFallSame = rateOfChangeTimeSpanComplexType.getRateOfRiseFallSame();
        final RateOfChangeValidationLimitComplexType rateOfRise = rateOfRiseFallSame != null ? rateOfRiseFallSame : rateofRiseFallDifferent.getRateOfRise();
        final RateOfChangeValidationLimitComplexType rateOfFall = rateOfRiseFallSame != null ? rateOfRiseFallSame : rateofRiseFallDifferent.getRateOfFall();
        return new RateOfChangeValidationLimitComplexType[]{rateOfRise, rateOfFall};
    }

    /**
     * Makes the same selection for the rate-of-change form, where the choice sits directly on the
     * rule element.
     */
    private static RateOfChangeValidationLimitComplexType[] getRateOfChangeComplexTypesArray(RateOfChangeComplexType locationSpecificDomainLimit) {
        final RateofRiseFallDifferentComplexType rateofRiseFallDifferent = locationSpecificDomainLimit.getRateofRiseFallDifferent();
        final RateOfChangeValidationLimitComplexType rateOfRiseFallSame = locationSpecificDomainLimit.getRateOfRiseFallSame();
        final RateOfChangeValidationLimitComplexType rateOfRise = rateOfRiseFallSame != null ? rateOfRiseFallSame : rateofRiseFallDifferent.getRateOfRise();
        final RateOfChangeValidationLimitComplexType rateOfFall = rateOfRiseFallSame != null ? rateOfRiseFallSame : rateofRiseFallDifferent.getRateOfFall();
        return new RateOfChangeValidationLimitComplexType[]{rateOfRise, rateOfFall};
    }

    /**
     * Returns deviation then period, matching the namesPerRule order of the same-reading builder.
     */
    private static ValidationLimitComplexType[] getSameReadingComplexTypesArray(SameReadingComplexType locationSpecificDomainLimit) {
        final ValidationLimitComplexType sameReadingDeviaton = locationSpecificDomainLimit.getSameReadingDeviaton();
        final ValidationLimitComplexType sameReadingPeriod = locationSpecificDomainLimit.getSameReadingPeriod();
        return new ValidationLimitComplexType[]{sameReadingDeviaton, sameReadingPeriod};
    }

    /**
     * Returns shift rate then period, matching the namesPerRule order of the temporary-shift
     * builder.
     */
    private static ValidationLimitComplexType[] getTemporaryShiftComplexTypesArray(TemporaryShiftComplexType locationSpecificDomainLimit) {
        final ValidationLimitComplexType rateOfTemporaryShift = locationSpecificDomainLimit.getRateOfTemporaryShift();
        final ValidationLimitComplexType temporaryShiftPeriod = locationSpecificDomainLimit.getTemporaryShiftPeriod();
        return new ValidationLimitComplexType[]{rateOfTemporaryShift, temporaryShiftPeriod};
    }

    /**
     * Handles one limit that has a location. It resolves the location, then either writes a
     * constant limit under the "_0" attribute id, or checks for twelve month limits and writes one
     * attribute per month. An unknown location or a month count other than 0 or 12 is logged and
     * returns false, which makes the builder return null.
     */
    private static boolean createExtremeValueLocationAttributeFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final String locationId, final int iType, final ExtremeValuesValidationLimitComplexType limitPerRule, final String currentRuleName, final boolean hasConstantLimit) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location specified in validation rule set does not exist: " + locationId + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }
        if (hasConstantLimit) {
            createMonthIndependentAttributeAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions, iType, GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + currentRuleName + "_0", location, limitPerRule.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limitPerRule.getMonthLimitCount();
        // hasConstantLimit is false here, so the count is non-zero and this check rejects every
        // count except twelve.
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + currentRuleName + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }

        // Passes only this type's row, which is indexed by month.
        createMonthDependentExtremeValueAttributesAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions[iType], limitPerRule, currentRuleName, location);
        return true;
    }

    /**
     * Applies the same steps as the extreme-value version to a rate-of-change limit.
     */
    private static boolean createRateOfChangeLocationAttributeFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final String locationId, final int iType, final RateOfChangeValidationLimitComplexType limitPerRule, final String currentRuleName, final boolean hasConstantLimit) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location specified in validation rule set does not exist: " + locationId + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }
        if (hasConstantLimit) {
            createMonthIndependentAttributeAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions, iType, GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + currentRuleName + "_0", location, limitPerRule.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limitPerRule.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + currentRuleName + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }

        createMonthDependentRateOfChangeAttributesAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions[iType], limitPerRule, currentRuleName, location);
        return true;
    }

    /**
     * Applies the same steps to a temporary-shift limit.
     */
    private static boolean createTemporaryShiftLocationAttributeFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final String locationId, final int iType, final ValidationLimitComplexType limitPerRule, final String currentRuleName, final boolean hasConstantLimit) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location specified in validation rule set does not exist: " + locationId + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }
        if (hasConstantLimit) {
            createMonthIndependentAttributeAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions, iType, GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + currentRuleName + "_0", location, limitPerRule.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limitPerRule.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + currentRuleName + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }

        createMonthDependentTemporaryShiftAttributesAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions[iType], limitPerRule, currentRuleName, location);
        return true;
    }

    /**
     * Applies the same steps to a same-reading limit.
     */
    private static boolean createSameReadingLocationAttributeFunctions(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final RegionLocations regionLocations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final String locationId, final int iType, final ValidationLimitComplexType limitPerRule, final String currentRuleName, final boolean hasConstantLimit) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location specified in validation rule set does not exist: " + locationId + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }
        if (hasConstantLimit) {
            createMonthIndependentAttributeAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions, iType, GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + currentRuleName + "_0", location, limitPerRule.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limitPerRule.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error("Config.Error: specify 12 month limits not " + monthLimitCount + " for " + currentRuleName + " in " + validationRuleSetId + '\n' + configFile);
            return false;
        }

        createMonthDependentSameReadingAttributesAndFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, functions[iType], limitPerRule, currentRuleName, location);
        return true;
    }

    /**
     * Handles a rule without a location. Its functions hold literal numbers rather than attribute
     * references and are written over whatever the slots held. A constant goes to slot 0;
     * otherwise months 0..11 are read, which needs twelve month limits.
     */
    private static void createConstantLimitFunctions(final NumberAttributeFunction[][] functions, final int iType, final ExtremeValuesValidationLimitComplexType limitPerRule, final boolean hasConstantLimit) {
        if (hasConstantLimit) {
            functions[iType][0] = new NumberAttributeFunction(limitPerRule.getConstantLimit());
        } else {
            for (int iMonth = 0; iMonth < 12; iMonth++) {
                final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
                functions[iType][iMonth] = new NumberAttributeFunction(monthLimit);
            }
        }
    }

    /**
     * Does the same as the extreme-value overload for a generic limit element.
     */
    private static void createConstantLimitFunctions(final NumberAttributeFunction[][] functions, final int iType, final ValidationLimitComplexType limitPerRule, final boolean hasConstantLimit) {
        if (hasConstantLimit) {
            functions[iType][0] = new NumberAttributeFunction(limitPerRule.getConstantLimit());
        } else {
            for (int iMonth = 0; iMonth < 12; iMonth++) {
                final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
                functions[iType][iMonth] = new NumberAttributeFunction(monthLimit);
            }
        }
    }

    /**
     * Does the same as the extreme-value overload for a rate-of-change limit element.
     */
    private static void createConstantLimitFunctions(final NumberAttributeFunction[][] functions, final int iType, final RateOfChangeValidationLimitComplexType limitPerRule, final boolean hasConstantLimit) {
        if (hasConstantLimit) {
            functions[iType][0] = new NumberAttributeFunction(limitPerRule.getConstantLimit());
        } else {
            for (int iMonth = 0; iMonth < 12; iMonth++) {
                final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
                functions[iType][iMonth] = new NumberAttributeFunction(monthLimit);
            }
        }
    }

    /**
     * Always writes the constant limit as an attribute on this location, but stores a function
     * only for the first located rule of this type. The function refers to the attribute by id,
     * and all locations share that id, so one function yields each location's own value.
     */
    private static void createMonthIndependentAttributeAndFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[][] functions, final int iType, final String constantLimitAttributeDefId, final Location location, final float constantLimit) {
        final boolean alreadyHasAttributes = functions[iType][0] != null;
        // Called even when a function already exists, because this location still needs its own
        // attribute values.
        final NumberAttributeFunction ruleNameAttributeFunction = createConstantNumberAttributeFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, location, constantLimitAttributeDefId, constantLimit, alreadyHasAttributes);

        if (alreadyHasAttributes) return;
        functions[iType][0] = ruleNameAttributeFunction;
    }

    /**
     * Uses the same scheme per month. The attribute id ends in the zero-based month index 0..11,
     * each location gets its own monthly values under those ids, and each month slot gets a
     * function only once.
     */
    private static void createMonthDependentExtremeValueAttributesAndFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[] functions, final ExtremeValuesValidationLimitComplexType limitPerRule, final String ruleName, final Location location) {
        for (int iMonth = 0; iMonth < 12; iMonth++) {
            // Month 0 shares its id with the constant-limit attribute, for example ..._hardMax_0.
            final String constantLimitAttributeDefId = GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + ruleName + '_' + iMonth;
            final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
            final boolean alreadyHasAttributes = functions[iMonth] != null;

            final NumberAttributeFunction ruleNameAttributeFunction = createConstantNumberAttributeFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, location, constantLimitAttributeDefId, monthLimit, alreadyHasAttributes);

            if (alreadyHasAttributes) continue;
            functions[iMonth] = ruleNameAttributeFunction;
        }
    }

    /**
     * Applies the same per-month scheme to rate-of-change limits.
     */
    private static void createMonthDependentRateOfChangeAttributesAndFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[] functions, final RateOfChangeValidationLimitComplexType limitPerRule, final String ruleName, final Location location) {
        for (int iMonth = 0; iMonth < 12; iMonth++) {
            final String constantLimitAttributeDefId = GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + ruleName + '_' + iMonth;
            final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
            final boolean alreadyHasAttributes = functions[iMonth] != null;

            final NumberAttributeFunction ruleNameAttributeFunction = createConstantNumberAttributeFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, location, constantLimitAttributeDefId, monthLimit, alreadyHasAttributes);

            if (alreadyHasAttributes) continue;
            functions[iMonth] = ruleNameAttributeFunction;
        }
    }

    /**
     * Applies the same per-month scheme to temporary-shift limits.
     */
    private static void createMonthDependentTemporaryShiftAttributesAndFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[] functions, final ValidationLimitComplexType limitPerRule, final String ruleName, final Location location) {
        for (int iMonth = 0; iMonth < 12; iMonth++) {
            final String constantLimitAttributeDefId = GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + ruleName + '_' + iMonth;
            final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
            final boolean alreadyHasAttributes = functions[iMonth] != null;

            final NumberAttributeFunction ruleNameAttributeFunction = createConstantNumberAttributeFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, location, constantLimitAttributeDefId, monthLimit, alreadyHasAttributes);

            if (alreadyHasAttributes) continue;
            functions[iMonth] = ruleNameAttributeFunction;
        }
    }

    /**
     * Applies the same per-month scheme to same-reading limits.
     */
    private static void createMonthDependentSameReadingAttributesAndFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String validationRuleSetId, final ConfigFile configFile, final NumberAttributeFunction[] functions, final ValidationLimitComplexType limitPerRule, final String ruleName, final Location location) {
        for (int iMonth = 0; iMonth < 12; iMonth++) {
            final String constantLimitAttributeDefId = GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + ruleName + '_' + iMonth;
            final float monthLimit = limitPerRule.getMonthLimit(iMonth).getValue();
            final boolean alreadyHasAttributes = functions[iMonth] != null;

            final NumberAttributeFunction ruleNameAttributeFunction = createConstantNumberAttributeFunction(attributeDefs, locationRelations, validationRuleSetId, configFile, location, constantLimitAttributeDefId, monthLimit, alreadyHasAttributes);

            if (alreadyHasAttributes) continue;
            functions[iMonth] = ruleNameAttributeFunction;
        }
    }

    /**
     * Handles the mixed case within one type. When some rules use a constant and others use twelve
     * months, the compacted row has twelve functions reading ids _0 to _11, but constant rules
     * wrote only _0. For each constant rule, this writes the constant under _1 to _11 as well. For
     * example, with three rules where only rule 1 is constant, the count is 1 of 3, which is
     * mixed, so rule 1's location gets the same value for all twelve months. Types where all or
     * none are constant are left alone.
     */
    private static void correctExtremeValuesMonthDependencyMixed(final AttributeDefs attributeDefs, final ExtremeValuesComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iType = 0; iType < hasMonthDependentLimit.length; iType++) {
            final boolean[] rulePerLocation = hasMonthDependentLimit[iType];
            final int rulePerLocationCount = BooleanArrayUtils.countValue(rulePerLocation, true);
            final boolean mixedMonthlyDependency = rulePerLocationCount != rulePerLocation.length && rulePerLocationCount != 0;
            if (mixedMonthlyDependency) {
                for (int iRule = 0; iRule < rulePerLocation.length; iRule++) {
                    if (!rulePerLocation[iRule]) continue;
                    final ExtremeValuesComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
                    final Location location = regionLocations.get(locationSpecificDomainLimit.getLocationId());
                    assert location != null;
                    final ExtremeValuesValidationLimitComplexType[] limitPerRule = new ExtremeValuesValidationLimitComplexType[]{locationSpecificDomainLimit.getHardMin(), locationSpecificDomainLimit.getHardMax(), locationSpecificDomainLimit.getSoftMin(), locationSpecificDomainLimit.getSoftMax()};

                    final float constantLimit = limitPerRule[iType].getConstantLimit();
                    // Starts at 1 because month 0 uses the "_0" id already written for the
                    // constant limit.
                    for (int iMonth = 1; iMonth < 12; iMonth++) {
                        final AttributeDef attributeDef = attributeDefs.addIfAbsent(GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + namesPerRule[iType] + '_' + iMonth, AttributeDef.Type.NUMBER);
                        generateAttributes(location, constantLimit, attributeDef, attributeDefs);
                    }
                }
            }
        }
    }

    /**
     * Applies the same correction to the rise and fall rows of time-span rules, re-selecting the
     * elements as the build step did.
     */
    private static void correctRateOfChangeTimeSpanMonthDependencyMixed(final AttributeDefs attributeDefs, final RateOfChangeTimeSpanComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iType = 0; iType < hasMonthDependentLimit.length; iType++) {
            final boolean[] rulePerLocation = hasMonthDependentLimit[iType];
            final int rulePerLocationCount = BooleanArrayUtils.countValue(rulePerLocation, true);
            final boolean mixedMonthlyDependency = rulePerLocationCount != rulePerLocation.length && rulePerLocationCount != 0;
            if (mixedMonthlyDependency) {
                for (int iRule = 0; iRule < rulePerLocation.length; iRule++) {
                    if (!rulePerLocation[iRule]) continue;
                    final RateOfChangeTimeSpanComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
                    final Location location = regionLocations.get(locationSpecificDomainLimit.getLocationId());
                    assert location != null;
                    final RateOfChangeValidationLimitComplexType[] limitPerRule = getRateOfChangeComplexTypesArray(locationSpecificDomainLimit);
                    final float constantLimit = limitPerRule[iType].getConstantLimit();
                    for (int iMonth = 1; iMonth < 12; iMonth++) {
                        final AttributeDef attributeDef = attributeDefs.addIfAbsent(GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + namesPerRule[iType] + '_' + iMonth, AttributeDef.Type.NUMBER);
                        generateAttributes(location, constantLimit, attributeDef, attributeDefs);
                    }
                }
            }
        }
    }

    /**
     * Applies the same correction to the rise and fall rows of rate-of-change rules.
     */
    private static void correctRateOfChangeMonthDependencyMixed(final AttributeDefs attributeDefs, final RateOfChangeComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iType = 0; iType < hasMonthDependentLimit.length; iType++) {
            final boolean[] rulePerLocation = hasMonthDependentLimit[iType];
            final int rulePerLocationCount = BooleanArrayUtils.countValue(rulePerLocation, true);
            final boolean mixedMonthlyDependency = rulePerLocationCount != rulePerLocation.length && rulePerLocationCount != 0;
            if (mixedMonthlyDependency) {
                for (int iRule = 0; iRule < rulePerLocation.length; iRule++) {
                    if (!rulePerLocation[iRule]) continue;
                    final RateOfChangeComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
                    final Location location = regionLocations.get(locationSpecificDomainLimit.getLocationId());
                    assert location != null;
                    final RateOfChangeValidationLimitComplexType[] limitPerRule = getRateOfChangeComplexTypesArray(locationSpecificDomainLimit);
                    final float constantLimit = limitPerRule[iType].getConstantLimit();
                    for (int iMonth = 1; iMonth < 12; iMonth++) {
                        final AttributeDef attributeDef = attributeDefs.addIfAbsent(GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + namesPerRule[iType] + '_' + iMonth, AttributeDef.Type.NUMBER);
                        generateAttributes(location, constantLimit, attributeDef, attributeDefs);
                    }
                }
            }
        }
    }

    /**
     * Applies the same correction to the temporary-shift rows.
     */
    private static void correctTemporaryShiftMonthDependencyMixed(final AttributeDefs attributeDefs, final TemporaryShiftComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iType = 0; iType < hasMonthDependentLimit.length; iType++) {
            final boolean[] rulePerLocation = hasMonthDependentLimit[iType];
            final int rulePerLocationCount = BooleanArrayUtils.countValue(rulePerLocation, true);
            final boolean mixedMonthlyDependency = rulePerLocationCount != rulePerLocation.length && rulePerLocationCount != 0;
            if (mixedMonthlyDependency) {
                for (int iRule = 0; iRule < rulePerLocation.length; iRule++) {
                    if (!rulePerLocation[iRule]) continue;
                    final TemporaryShiftComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
                    final Location location = regionLocations.get(locationSpecificDomainLimit.getLocationId());
                    assert location != null;
                    final ValidationLimitComplexType[] limitPerRule = getTemporaryShiftComplexTypesArray(locationSpecificDomainLimit);
                    final float constantLimit = limitPerRule[iType].getConstantLimit();
                    for (int iMonth = 1; iMonth < 12; iMonth++) {
                        final AttributeDef attributeDef = attributeDefs.addIfAbsent(GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + namesPerRule[iType] + '_' + iMonth, AttributeDef.Type.NUMBER);
                        generateAttributes(location, constantLimit, attributeDef, attributeDefs);
                    }
                }
            }
        }
    }

    /**
     * Applies the same correction to the same-reading rows.
     */
    private static void correctSameReadingMonthDependencyMixed(final AttributeDefs attributeDefs, final SameReadingComplexType[] locationSpecificLimits, final RegionLocations regionLocations, final String validationRuleSetId, final String[] namesPerRule, final boolean[][] hasMonthDependentLimit) {
        for (int iType = 0; iType < hasMonthDependentLimit.length; iType++) {
            final boolean[] rulePerLocation = hasMonthDependentLimit[iType];
            final int rulePerLocationCount = BooleanArrayUtils.countValue(rulePerLocation, true);
            final boolean mixedMonthlyDependency = rulePerLocationCount != rulePerLocation.length && rulePerLocationCount != 0;
            if (mixedMonthlyDependency) {
                for (int iRule = 0; iRule < rulePerLocation.length; iRule++) {
                    if (!rulePerLocation[iRule]) continue;
                    final SameReadingComplexType locationSpecificDomainLimit = locationSpecificLimits[iRule];
                    final Location location = regionLocations.get(locationSpecificDomainLimit.getLocationId());
                    assert location != null;
                    final ValidationLimitComplexType[] limitPerRule = getSameReadingComplexTypesArray(locationSpecificDomainLimit);
                    final float constantLimit = limitPerRule[iType].getConstantLimit();
                    for (int iMonth = 1; iMonth < 12; iMonth++) {
                        final AttributeDef attributeDef = attributeDefs.addIfAbsent(GENERATED_VALIDATION_RULE_ATTRIBUTE_ + validationRuleSetId + '_' + namesPerRule[iType] + '_' + iMonth, AttributeDef.Type.NUMBER);
                        generateAttributes(location, constantLimit, attributeDef, attributeDefs);
                    }
                }
            }
        }
    }

    /**
     * Writes constantLimit into the attribute constantLimitAttribute at every time of the
     * location, adding the definition if it is new. It returns a function whose expression reads
     * that attribute, or null when the slot already has a function. The function is evaluated per
     * location, so one object serves every location that carries the attribute.
     */
    private static NumberAttributeFunction createConstantNumberAttributeFunction(final AttributeDefs attributeDefs, final LocationRelations locationRelations, final String ruleSetName, final ConfigFile configFile, final Location location, final String constantLimitAttribute, final float constantLimit, final boolean alreadyHasAttributes) {
        generateAttributes(location, constantLimit, attributeDefs.addIfAbsent(constantLimitAttribute, AttributeDef.Type.NUMBER), attributeDefs);

        if (alreadyHasAttributes) return null;

        // Puts '@' on both sides of the attribute id, as the expression form; for example,
        // @GENERATED_VALIDATION_RULE_ATTRIBUTE_WL_hardMax_0@.
        final String function = '@' + constantLimitAttribute + '@';
        return new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, function, configFile, "@1$s in validation rule set %2$s", "", ruleSetName);
    }

    /**
     * Sets the value at index 0 of the attribute for every time at which the location has
     * attributes, so the limit holds in all of the location's periods. A location with no times
     * gets no value. Each attribute group is unfrozen for the write and frozen again afterwards.
     */
    private static void generateAttributes(final Location location, final float constantLimit, final AttributeDef attributeDef, final AttributeDefs attributeDefs) {
        for (int i = 0, n = location.getTimeCount(); i < n; i++) {
            final long time = location.getTime(i);
            final Attributes attributes = location.unfreezeAttributes(time, attributeDefs);
            attributes.unfreeze();
            attributes.initNumber(attributeDef, 0, constantLimit, ConfigFile.NONE);
            attributes.freeze();
        }
    }

    /**
     * Returns true for a twelve-month array and false for null or a single constant function; the
     * compacted rows from the builders are read this way.
     */
    static boolean isMonthDependent(final NumberAttributeFunction[] functions) {
        if (functions == null) return false;
        return functions.length > 1;
    }
}
