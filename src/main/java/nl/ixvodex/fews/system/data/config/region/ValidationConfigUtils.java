package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds static helpers only; the class is final and its constructor private, so no state exists
 * besides the logger.
 */
public final class ValidationConfigUtils {
    /**
     * Configuration problems found by these helpers are reported through log.error with a
     * Config.Error prefix. The helpers then return an empty array, null, false or a reduced list.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Marks "no label". States are stored as their non-negative byte and flags as the negated
     * byte. Negating any byte from 1 to 127 gives -1 to -127, so -128 lies outside both ranges.
     */
    public static final byte VALIDATION_LABEL_TYPE_NONE = Byte.MIN_VALUE;

    /**
     * Prefix of every attribute id generated here. Ids follow prefix + rule set name + "_" + limit
     * type + "_" + month index 0 to 11. For example, rule set R with hardMax in the third month
     * gives GENERATED_VALIDATION_RULE_ATTRIBUTE_R_hardMax_2.
     */
    private static final String GENERATED_VALIDATION_RULE_ATTRIBUTE = "GENERATED_VALIDATION_RULE_ATTRIBUTE_";

    /**
     * Private so the class cannot be instantiated.
     */
    private ValidationConfigUtils() {
    }

    /**
     * Per-rule arrays may hold one shared entry or one entry per series. A length-1 array answers
     * every index with element 0; otherwise index selects the entry, using the slot computed by
     * getIndex.
     */
    static int getValidationFlagType(@Nullable final byte[] validationFlagTypes, final int index) {
        // A null array means no flag type was configured and yields 0.
        if (validationFlagTypes == null) return 0;
        return validationFlagTypes.length == 1 ? validationFlagTypes[0] : validationFlagTypes[index];
    }

    /**
     * @param validationLabels states or out of detection range values
     * @return if validationLabels is null, VALIDATION_LABEL_TYPE_NONE is returned
     */
    static byte getValidationLabelType(@Nullable final byte[] validationLabels, final int index) {
        // Same broadcast rule as getValidationFlagType. With {5} every index gets 5; with {5, -2}
        // index 1 gets -2, which setValidationLabelType decodes as out-of-detection-range flag 2.
        if (validationLabels == null) return VALIDATION_LABEL_TYPE_NONE;
        return validationLabels.length == 1 ? validationLabels[0] : validationLabels[index];
    }

    /**
     * Null means no comments were configured. A single comment applies to all indexes, as with the
     * flag arrays.
     */
    @Nullable static String getValidationComment(@Nullable final String[] validationComments, final int index) {
        if (validationComments == null) return null;
        return validationComments.length == 1 ? validationComments[0] : validationComments[index];
    }

    /**
     * A null array yields flag 0; a one-element array is shared across all indexes.
     */
    static int getValidationFlag(@Nullable final int[] validationFlags, final int index) {
        if (validationFlags == null) return 0;
        return validationFlags.length == 1 ? validationFlags[0] : validationFlags[index];
    }

    /**
     * Maps a parameter/location pair to a slot in a flattened grid ordered parameter-major, so
     * per-rule arrays can hold one entry per combination. When both lists are None there is a
     * single slot 0. When only one list is None, the other list's position is used alone. Example:
     * with 3 locations, parameter at 1 and location at 2 give 1 * 3 + 2 = 5.
     */
    public static int getIndex(final Parameters parameters, final Parameter parameter, final Locations locations, final Location location) {
        if (parameters.isNone() && locations.isNone()) return 0;
        if (locations.isNone()) return parameters.indexOf(parameter);
        if (parameters.isNone()) return locations.indexOf(location);
        final int parameterIndex = parameters.indexOf(parameter);
        final int locationIndex = locations.indexOf(location);
        // The asserts state that both objects are members of their lists; they run only when
        // assertions are enabled.
        assert parameterIndex != -1;
        assert locationIndex != -1;
        return parameterIndex * locations.size() + locationIndex;
    }

    /**
     * Each of these overloads reduces a config element to its label name and delegates to the
     * String version. A missing element or missing label gives VALIDATION_LABEL_TYPE_NONE, which
     * setValidationLabelType ignores.
     */
    static byte createValidationLabelType(@Nullable RateOfChangeValidationLimitComplexType ruleConfig) {
        if (ruleConfig == null || ruleConfig.getLabel() == null) return VALIDATION_LABEL_TYPE_NONE;
        return createValidationLabelType(ruleConfig.getLabel().toString());
    }

    static byte createValidationLabelType(@Nullable ExtremeValuesValidationLimitComplexType ruleConfig) {
        if (ruleConfig == null || ruleConfig.getLabel() == null) return VALIDATION_LABEL_TYPE_NONE;
        return createValidationLabelType(ruleConfig.getLabel().toString());
    }

    static byte createValidationLabelType(@Nullable ExtremeValuesValidationLimitFunctionComplexType type) {
        if (type == null || type.getLabel() == null) return VALIDATION_LABEL_TYPE_NONE;
        return createValidationLabelType(type.getLabel().toString());
    }

    static byte createValidationLabelType(@Nullable RateOfChangeValidationLimitFunctionComplexType ruleConfig) {
        if (ruleConfig == null || ruleConfig.getLabel() == null) return VALIDATION_LABEL_TYPE_NONE;
        return createValidationLabelType(ruleConfig.getLabel().toString());
    }

    /**
     * Encodes a label name into one byte. A State name yields its byte unchanged; an
     * OutOfDetectionRangeFlag name yields the negated byte, so flag byte 3 is stored as -3. States
     * are looked up first, so a name matching both resolves to the state. Unknown names are logged
     * and treated as no label.
     */
    static byte createValidationLabelType(final String name) {
        final State state = State.get(name);
        if (state != null) return state.toByte();
        final OutOfDetectionRangeFlag flag = OutOfDetectionRangeFlag.get(name);
        // Negation puts flags on the negative side, where setValidationLabelType and
        // undoValidationLabels recognise them by sign.
        if (flag != null) return (byte)-flag.toByte();
        log.error("Config.Error: Unknown label name: %s", name);
        return VALIDATION_LABEL_TYPE_NONE;
    }

    /**
     * A null config yields a null comment; otherwise the configured comment is passed through
     * unchanged.
     */
    @Nullable
    static String createValidationComment(@Nullable ExtremeValuesValidationLimitComplexType ruleConfig) {
        if (ruleConfig == null) return null;
        return ruleConfig.getComment();
    }

    @Nullable
    static String createValidationComment(@Nullable ExtremeValuesValidationLimitFunctionComplexType ruleConfig) {
        if (ruleConfig == null) return null;
        return ruleConfig.getComment();
    }


    /**
     * Each public overload returns an empty array for a null config and otherwise hands the month
     * limits, their count and the constant limit to a private builder. The result length is 0
     * (error or no config), 1 (constant limit) or 12 (one per month), and isMonthDependent relies
     * on that.
     */
    static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            @Nullable final ValidationLimitComplexType ruleConfig,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile) {
        if (ruleConfig == null) return NumberAttributeFunction.clasz.emptyArray();
        // Float limits need hasConstantLimit as well, because a primitive float cannot signal that
        // it was left out.
        return createMonthLimitFunctions(
                attributeDefs,
                locationRelations,
                validationRuleName,
                label,
                configFile,
                ruleConfig.getMonthLimit(),
                ruleConfig.getMonthLimitCount(),
                ruleConfig.getConstantLimit(),
                ruleConfig.hasConstantLimit());
    }

    /**
     * Function-valued limits: the constant limit is an expression string, so the String-based
     * builder is used and absence shows as null.
     */
    static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            @Nullable final ValidationLimitFunctionComplexType ruleConfig,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile) {
        if (ruleConfig == null) return NumberAttributeFunction.clasz.emptyArray();
        return createMonthLimitFunctions(
                attributeDefs,
                locationRelations,
                validationRuleName,
                label,
                configFile,
                ruleConfig.getMonthLimit(),
                ruleConfig.getMonthLimitCount(),
                ruleConfig.getConstantLimit());
    }

    /**
     * Same path as the ValidationLimitFunctionComplexType overload, for the extreme-values
     * function config.
     */
    static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            @Nullable final ExtremeValuesValidationLimitFunctionComplexType ruleConfig,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile) {
        if (ruleConfig == null) return NumberAttributeFunction.clasz.emptyArray();
        return createMonthLimitFunctions(
                attributeDefs,
                locationRelations,
                validationRuleName,
                label,
                configFile,
                ruleConfig.getMonthLimit(),
                ruleConfig.getMonthLimitCount(),
                ruleConfig.getConstantLimit());
    }

    /**
     * Same path as the ValidationLimitFunctionComplexType overload, for the rate-of-change
     * function config.
     */
    static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            @Nullable final RateOfChangeValidationLimitFunctionComplexType ruleConfig,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile) {
        if (ruleConfig == null) return NumberAttributeFunction.clasz.emptyArray();
        return createMonthLimitFunctions(
                attributeDefs,
                locationRelations,
                validationRuleName,
                label,
                configFile,
                ruleConfig.getMonthLimit(),
                ruleConfig.getMonthLimitCount(),
                ruleConfig.getConstantLimit());
    }

    /**
     * Builds limit functions from expression strings. A month count of 0 gives one function from
     * the constant limit, and 12 gives one function per month. Any other count is logged and gives
     * an empty array.
     */
    private static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile,
            final MonthLimitFunctionComplexType[] monthLimits,
            final int monthLimitCount,
            final @Nullable String constantLimitFunction) {
        // For example, 3 configured months fail here, and the caller gets no functions rather than
        // a partial year.
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    label,
                    validationRuleName,
                    configFile);
            return NumberAttributeFunction.clasz.emptyArray();
        }
        // No monthly limits: one function from the constant limit expression. That expression may
        // be null here, since constantLimit is optional in the config.
        if (monthLimitCount == 0) {
            final NumberAttributeFunction function = new NumberAttributeFunction(
                    attributeDefs,
                    locationRelations,
                    TaskRunDescriptor.NONE,
                    constantLimitFunction,
                    configFile,
                    TextUtils.lazyFormat("%1$s in validation rule set %2$s", label, validationRuleName));
            return new NumberAttributeFunction[]{function};
        }
        // Configuring both is only logged. Processing goes on with the monthly limits, and the
        // constant limit is not used.
        if (constantLimitFunction != null) {
            log.error(
                    "Config.Error: Do not configure both constantLimit and monthLimit for %s%n%s",
                    validationRuleName,
                    configFile);
        }
        // Slot m holds month m + 1 in the description text, so m = 0 is reported as month 1.
        final NumberAttributeFunction[] result = new NumberAttributeFunction[12];
        for (int m = 0; m < 12; m++) {
            result[m] = new NumberAttributeFunction(
                    attributeDefs,
                    locationRelations,
                    TaskRunDescriptor.NONE,
                    monthLimits[m].getFunction(),
                    configFile,
                    TextUtils.lazyFormat("month %s in %s in validation rule set %s", m + 1, label, validationRuleName));
        }
        return result;
    }

    /**
     * Follows the same rules as the expression-based builder, but the limits are floats turned
     * into expression text with Float.toString; for example, 2.5f becomes "2.5".
     */
    private static NumberAttributeFunction[] createMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final String label,
            final ConfigFile configFile,
            final MonthLimitComplexType[] monthLimits,
            final int monthLimitCount,
            final float constantLimit, final boolean hasConstantLimit) {
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    label,
                    validationRuleName,
                    configFile);
            return NumberAttributeFunction.clasz.emptyArray();
        }
        // Without monthly limits the float constant is used even if hasConstantLimit is false, in
        // which case it carries the unset float value.
        if (monthLimitCount == 0) {
            final NumberAttributeFunction function = new NumberAttributeFunction(
                    attributeDefs,
                    locationRelations,
                    TaskRunDescriptor.NONE,
                    Float.toString(constantLimit),
                    configFile,
                    TextUtils.lazyFormat("%1$s in validation rule set %2$s", label, validationRuleName));
            return new NumberAttributeFunction[]{function};
        }
        // hasConstantLimit takes the place of a null check, because the float parameter cannot be
        // absent.
        if (hasConstantLimit) {
            log.error(
                    "Config.Error: Do not configure both constantLimit and monthLimit for %s%n%s",
                    validationRuleName,
                    configFile);
        }
        final NumberAttributeFunction[] result = new NumberAttributeFunction[12];
        for (int m = 0; m < 12; m++) {
            result[m] = new NumberAttributeFunction(
                    attributeDefs,
                    locationRelations,
                    TaskRunDescriptor.NONE,
                    Float.toString(monthLimits[m].getValue()),
                    configFile,
                    TextUtils.lazyFormat("month %s in %s in validation rule set %s", m + 1, label, validationRuleName));
        }
        return result;
    }


    /**
     * Resolves the location ids listed in a rule against the region and keeps those present in the
     * rule's time series locations. Each problem is logged instead of failing. Returns
     * Location.NONE when no id is listed, otherwise the accepted locations in listed order.
     */
    public static Locations getLocations(
            final Locations timeSeriesLocations,
            final String[] locationIds,
            final String validationRuleType,
            final String label,
            final RegionLocations regionLocations,
            final ConfigFile configFile) {
        // Allocated on the first non-null id and sized to locationIds.length. That is an upper
        // bound, because skipped ids leave the tail unused; ruleCount tracks the filled prefix.
        Location[] afterValidationRuleSetLocations = null;
        // Holds every id seen so far. It serves both duplicate detection and the coverage check
        // further down.
        final Set duplicateLocationIds = new HashSet();
        int ruleCount = 0;
        for (final String locationId : locationIds) {
            // A null id ends the list; any ids after it are ignored.
            if (locationId == null) break;

            try {
                // extend throws DuplicateException for an id already in the set. The duplicate is
                // logged but still resolved below, so it can appear twice in the result.
                CollectionUtils.extend(duplicateLocationIds, locationId);
            } catch (final DuplicateException e) {
                log.error(
                        "Config.Error: Location %s specified for %s " +
                                " in validation rule set %s is listed twice%n%s",
                        locationId,
                        validationRuleType,
                        label,
                        configFile);
            }

            final Location location = regionLocations.get(locationId);
            if (afterValidationRuleSetLocations == null) {
                afterValidationRuleSetLocations = new Location[locationIds.length];
            }
            // Ids unknown to the region, or not among the time series locations, are logged and
            // skipped, so they take no slot.
            if (location == null || !timeSeriesLocations.contains(location)) {
                log.error(
                        "Config.Error: Location %s specified for %s " +
                                "in validation rule set %s not available in any time series set for validation rule%n%s",
                        locationId,
                        validationRuleType,
                        label,
                        configFile);
                continue;
            }
            afterValidationRuleSetLocations[ruleCount++] = location;
        }
        // Valid input is either exactly one entry without id or at least one id. An empty array,
        // or {null, null}, reaches this error because no id was found and the length is not 1.
        if (afterValidationRuleSetLocations == null && locationIds.length != 1) {
            log.error(
                    "Config.Error: List one rule without location id " +
                            "or a rule for every location in the specified time series sets for the validation rule set %s%n%s",
                    label,
                    configFile);
        }
        // Coverage is checked only when the id count differs from the time series location count.
        // Each time series location whose id was never listed is then logged. Example: series
        // locations A, B, C and ids {A, B} log C.
        if (afterValidationRuleSetLocations != null &&
                locationIds.length != timeSeriesLocations.size()) { // TODO: this is not a thorough consistency check
            final int size = timeSeriesLocations.size();
            for (int i = 0; i < size; i++) {
                final Location location = timeSeriesLocations.get(i);
                if (!duplicateLocationIds.contains(location.getId())) {
                    log.error(
                            "Config.Error: %s for location %s not specified in validation rule set %s. " +
                                    "Limits for all locations in validation rule time series sets should be listed%n%s",
                            validationRuleType,
                            location.getId(),
                            label,
                            configFile);
                }
            }
        }
        // Only the filled prefix of ruleCount entries is passed on, so skipped ids leave no null
        // entries.
        if (afterValidationRuleSetLocations == null) return Location.NONE;
        return LocationUtils.asList(afterValidationRuleSetLocations, 0, ruleCount);
    }

    /**
     * Returns 13 number attribute definitions in the layout setCsvExportValues writes. Index 0 is
     * name itself, for a constant limit. Indexes 1 to 12 are name plus month number, so for
     * hardMax index 1 is hardMax1 and index 12 is hardMax12.
     */
    static AttributeDef[] getDbfExportAttributeDefs(
            final AttributeDefs attributeDefs,
            final String name) {
        final AttributeDef[] attributeDefs1 = new AttributeDef[13];
        attributeDefs1[0] = attributeDefs.addIfAbsent(name, AttributeDef.Type.NUMBER);
        for (int m = 1; m <= 12; m++) {
            attributeDefs1[m] =
                    attributeDefs.addIfAbsent(String.format("%s%d", name, m), AttributeDef.Type.NUMBER);
        }
        return attributeDefs1;
    }

    /**
     * Writes evaluated limits onto a location's attributes, using the layout of
     * getDbfExportAttributeDefs. A single function fills slot 0; otherwise twelve functions fill
     * slots 1 to 12, so functions must then hold at least 12 entries. Each value is the function
     * evaluated for this parameter, location and time.
     */
    static void setCsvExportValues(
            final Location location,
            final AttributeDef[] attributeDefs,
            final AttributeDefs attributeDefs2,
            @Nullable final NumberAttributeFunction[] functions,
            final Parameter parameter,
            final long time) {
        // A null or empty function array means the limit was not configured or failed, so nothing
        // is exported.
        if (functions == null || functions.length == 0) return;
        // The attribute set is taken at time key Long.MAX_VALUE rather than at one of the
        // location's own times.
        final Attributes attributes = location.unfreezeAttributes(Long.MAX_VALUE, attributeDefs2);
        if (functions.length == 1) {
            attributes.initNumberPreventOverwrite(attributeDefs[0], functions[0].getNumber(parameter, location, time));
            return;
        }
        // Function m goes to slot m + 1, so functions[0] fills name1 and functions[11] fills
        // name12.
        for (int m = 0; m < 12; m++) {
            attributes.initNumberPreventOverwrite(
                    attributeDefs[m + 1],
                    functions[m].getNumber(parameter, location, time));
        }
    }

    /**
     * Decodes the label byte by sign. NONE does nothing; 0 or above sets that state; below zero
     * sets out-of-detection-range flag -labelType. Example: -2 sets flag 2 at index.
     */
    public static void setValidationLabelType(
            final TimeSeriesArray<?> timeSeriesArray,
            final int index,
            final byte labelType) {
        // NONE is tested before the sign because it is negative too and would otherwise take the
        // flag branch.
        if (labelType == VALIDATION_LABEL_TYPE_NONE) return;
        if (labelType >= 0) {
            timeSeriesArray.setState(index, labelType);
        } else {
            timeSeriesArray.setOutOfDetectionRange(index, (byte)-labelType);
        }
    }

    /**
     * Reverses a label from beginIndex to the end of the array. Every entry still carrying the
     * encoded state or flag is reset, and entries before beginIndex are left alone. Entries with a
     * different state or flag, for example one set by another rule, stay as they are.
     */
    public static void undoValidationLabels(
            final TimeSeriesArray<?> timeSeriesArray,
            final int beginIndex,
            final byte labelType) {
        // beginIndex must be a valid index into a non-null array; Arguments.require checks this
        // before any entry is touched.
        Arguments.require.notNullArrayWithValidIndex(timeSeriesArray, beginIndex);
        if (labelType >= 0) {
            undoStates(timeSeriesArray, beginIndex, labelType);
        } else {
            undoOutOfDetectionRangeFlags(timeSeriesArray, beginIndex, (byte)-labelType);
        }
    }

    /**
     * Matching states go back to State.NORMAL; other states are kept.
     */
    private static void undoStates(
            final TimeSeriesArray<?> timeSeriesArray,
            final int beginIndex,
            final byte state) {
        final int lastIndex = timeSeriesArray.size();
        for (int i = beginIndex; i < lastIndex; i++) {
            if (timeSeriesArray.getState(i) == state) {
                timeSeriesArray.setState(i, State.NORMAL.toByte());
            }
        }
    }

    /**
     * Matching flags go back to INSIDE_DETECTION_RANGE. oorFlag arrives already negated back to
     * the positive flag byte.
     */
    private static void undoOutOfDetectionRangeFlags(
            final TimeSeriesArray<?> timeSeriesArray,
            final int beginIndex,
            final byte oorFlag) {
        final int lastIndex = timeSeriesArray.size();
        for (int i = beginIndex; i < lastIndex; i++) {
            if (timeSeriesArray.getOutOfDetectionRangeFlag(i) == oorFlag) {
                timeSeriesArray.setOutOfDetectionRange(i, OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE.toByte());
            }
        }
    }

    /**
     * Removes one comment entry from each non-empty comment from beginIndex on, keeping the other
     * ";"-separated entries. Example: "a;b;c" with comment "b" becomes "a;c", while "b" alone
     * leaves that index without a comment.
     */
    public static void undoComment(
            final TimeSeriesArray<?> timeSeriesArray,
            final int beginIndex,
            final String comment) {
        Arguments.require.notNullArrayWithValidIndex(timeSeriesArray, beginIndex);
        final int lastIndex = timeSeriesArray.size();
        for (int i = beginIndex; i < lastIndex; i++) {
            final String curComment = timeSeriesArray.getComment(i);
            if (curComment != null && !curComment.isEmpty()) {
                // The comment is cleared first and set again only when something remains, so an
                // index whose only entry was removed ends with no comment.
                timeSeriesArray.clearComment(i);
                final String newComment = removeComments(curComment, new String[]{comment});
                if (!newComment.isEmpty()) timeSeriesArray.setComment(i, newComment);
            }
        }
    }

    /**
     * Splits comment on ";", drops each word that equals any of comments, and joins the rest with
     * ";". Null gives "" and an empty string is returned as is. Example: "x;y;z" minus {"y"}
     * builds "x;z;", and the trailing separator is cut to give "x;z".
     */
    public static String removeComments(
            @Nullable final String comment,
            final String[] comments) {
        if (comment == null) return "";
        if (comment.isEmpty()) return comment;
        final String[] words = TextUtils.splitToWords(comment, ";");
        String newComment = "";
        for (int i = 0; i < words.length; i++) {
            boolean equals = false;
            for (int j = 0; j < comments.length; j++) {
                if (TextUtils.equals(words[i], comments[j])) {
                    equals = true;
                    break;
                }
            }
            if (!equals) {
                // Each kept word is followed by ";", so a non-empty result ends with one
                // separator, which is stripped below.
                newComment = String.format("%s%s%s", newComment, words[i], ";");
            }
        }
        // Only strings longer than one character are trimmed, so a result with no kept words stays
        // "".
        if (newComment.length() > 1) {
            return newComment.substring(0, newComment.length() - 1);
        }
        return newComment;
    }

    /**
     * Replaces the whole comment at index. comment must be non-null, since isEmpty is called on
     * it. An empty string just clears the comment. One leading ";" is dropped, so ";a;b" is stored
     * as "a;b".
     */
    public static void updateComment(
            final TimeSeriesArray<?> timeSeriesArray,
            final int index,
            String comment) {
        timeSeriesArray.clearComment(index);
        if (comment.isEmpty()) return;
        if (comment.startsWith(";")) comment = comment.substring(1);
        timeSeriesArray.addComment(index, comment);
    }

    /**
     * Builds the extreme-values grid: rows hardMin, hardMax, softMin and softMax, each with twelve
     * month slots. monthIndependent[type][rule] records which rules give that type a single
     * constant. Returns null if any location-bound limit fails; otherwise returns the grid after
     * mixed types are corrected and rows reshaped.
     */
    static NumberAttributeFunction[][] createExtremeValuesMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final ExtremeValuesComplexType[] ruleConfigs,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile) {
        // Row order must match labels and the limits array built in
        // createExtremeValuesAttributesAndFunctions, since all three are addressed by the same
        // index i.
        final NumberAttributeFunction[][] result = new NumberAttributeFunction[4][12];
        final String[] labels = {"hardMin", "hardMax", "softMin", "softMax"};
        // One flag per limit type and rule. Entries stay false for rules that omit the limit or
        // give twelve months.
        final boolean[][] monthIndependent = new boolean[4][ruleConfigs.length];
        if (!createExtremeValuesAttributesAndFunctions(
                attributeDefs,
                locationRelations,
                ruleConfigs,
                regionLocations,
                validationRuleName,
                configFile,
                result,
                labels,
                monthIndependent)) return null;
        // Runs after every rule is processed, because whether a type is mixed depends on the flags
        // of all rules.
        correctExtremeValuesMonthDependencyMixed(attributeDefs, ruleConfigs, regionLocations, validationRuleName, labels, monthIndependent);
        // Comes last: the correction step only writes attributes, while this step reshapes the
        // rows handed to the caller.
        removeMonthIndependentNullFunctions(result);
        return result;
    }

    /**
     * The same three steps as the extreme-values grid, with two rows, rateOfRise and rateOfFall,
     * read from the time-span choice element.
     */
    @Nullable static NumberAttributeFunction[][] createRateOfChangeTimeSpanMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RateOfChangeTimeSpanComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile) {
        final NumberAttributeFunction[][] result = new NumberAttributeFunction[2][12];
        final String[] labels = {"rateOfRise", "rateOfFall"};
        // Sized by the number of rules, so flags line up with ruleConfig indexes in the correction
        // pass.
        final boolean[][] monthIndependent = new boolean[2][ruleConfig.length];
        if (!createRateOfChangeTimeSpanAttributesAndFunctions(
                attributeDefs,
                locationRelations,
                ruleConfig,
                regionLocations,
                validationRuleName,
                configFile,
                result,
                labels,
                monthIndependent)) return null;
        correctRateOfChangeTimeSpanMonthDependencyMixed(attributeDefs, ruleConfig, regionLocations, validationRuleName, labels, monthIndependent);
        removeMonthIndependentNullFunctions(result);
        return result;
    }

    /**
     * Same as the time-span variant. Only the config type differs, which changes where the rise
     * and fall limits are read from.
     */
    @Nullable static NumberAttributeFunction[][] createRateOfChangeMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RateOfChangeComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile) {
        final NumberAttributeFunction[][] result = new NumberAttributeFunction[2][12];
        final String[] labels = {"rateOfRise", "rateOfFall"};
        final boolean[][] monthIndependent = new boolean[2][ruleConfig.length];
        if (!createRateOfChangeAttributesAndFunctions(
                attributeDefs,
                locationRelations,
                ruleConfig,
                regionLocations,
                validationRuleName,
                configFile,
                result,
                labels,
                monthIndependent)) return null;
        correctRateOfChangeMonthDependencyMixed(attributeDefs, ruleConfig, regionLocations, validationRuleName, labels, monthIndependent);
        removeMonthIndependentNullFunctions(result);
        return result;
    }
    
    /**
     * Rows rateOfTemporaryShift and temporaryShiftPeriod. The row labels also become part of the
     * generated attribute ids, so they must stay stable between the two passes.
     */
    @Nullable static NumberAttributeFunction[][] createTemporaryShiftMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final TemporaryShiftComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile) {
        final NumberAttributeFunction[][] result = new NumberAttributeFunction[2][12];
        final String[] labels = {"rateOfTemporaryShift", "temporaryShiftPeriod"};
        final boolean[][] monthIndependent = new boolean[2][ruleConfig.length];
        if (!createTemporaryShiftAttributesAndFunctions(
                attributeDefs,
                locationRelations,
                ruleConfig,
                regionLocations,
                validationRuleName,
                configFile,
                result,
                labels,
                monthIndependent)) return null;
        correctTemporaryShiftMonthDependencyMixed(attributeDefs, ruleConfig, regionLocations, validationRuleName, labels, monthIndependent);
        removeMonthIndependentNullFunctions(result);
        return result;
    }
   
    /**
     * Rows sameReadingDeviation and sameReadingPeriod, in the order
     * getSameReadingComplexTypesArray returns the limits.
     */
    @Nullable static NumberAttributeFunction[][] createSameReadingMonthLimitFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final SameReadingComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile) {
        final NumberAttributeFunction[][] result = new NumberAttributeFunction[2][12];
        final String[] labels = {"sameReadingDeviation", "sameReadingPeriod"};
        final boolean[][] monthIndependent = new boolean[2][ruleConfig.length];
        if (!createSameReadingAttributesAndFunctions(
                attributeDefs,
                locationRelations,
                ruleConfig,
                regionLocations,
                validationRuleName,
                configFile,
                result,
                labels,
                monthIndependent)) return null;
        correctSameReadingMonthDependencyMixed(attributeDefs, ruleConfig, regionLocations, validationRuleName, labels, monthIndependent);
        removeMonthIndependentNullFunctions(result);
        return result;
    }



    /**
     * Replaces each row with what clasz.removeNull returns for it. The caller then works with the
     * resulting row lengths rather than the fixed 12, and isMonthDependent reads a length above 1
     * as monthly.
     */
    private static void removeMonthIndependentNullFunctions(final NumberAttributeFunction[][] result) {
        for (int i = 0; i < result.length; i++) {
            NumberAttributeFunction[] f = result[i];
            result[i] = NumberAttributeFunction.clasz.removeNull(f);
        }
    }



    /**
     * Walks every rule and every limit it defines. Limits absent from a rule are skipped and keep
     * their monthIndependent flag false. A rule with a location id stores its values as location
     * attributes; a rule without one writes plain constant functions. Processing stops at the
     * first failing location-bound limit and returns false.
     */
    private static boolean createExtremeValuesAttributesAndFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final ExtremeValuesComplexType[] ruleConfigs,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String[] labels, final boolean[][] monthIndependent) {
        for (int j = 0; j < ruleConfigs.length; j++) {
            final ExtremeValuesComplexType ruleConfig = ruleConfigs[j];
            final String locationId = ruleConfig.getLocationId();
            // Order hardMin, hardMax, softMin, softMax matches the labels array, so limit i
            // belongs to row i.
            final ExtremeValuesValidationLimitComplexType[] limits = {ruleConfig.getHardMin(), ruleConfig.getHardMax(),
                    ruleConfig.getSoftMin(), ruleConfig.getSoftMax()};
            for (int i = 0; i < limits.length; i++) {
                final ExtremeValuesValidationLimitComplexType limit = limits[i];
                if (limit == null) continue;
                final String typeName = labels[i];
                // Zero monthly entries is the only test for a single constant. A count other than
                // 0 or 12 is rejected later, and only for location-bound limits.
                final boolean isMonthIndependent = limit.getMonthLimitCount() == 0;
                if (isMonthIndependent) monthIndependent[i][j] = true;
                // With a location id, the value is stored per location, so one shared function per
                // month can serve many locations.
                if (locationId != null) {
                    if (!createExtremeValueLocationAttributeFunctions(
                            attributeDefs,
                            locationRelations,
                            regionLocations,
                            validationRuleName,
                            configFile,
                            result,
                            locationId,
                            i,
                            limit,
                            typeName,
                            isMonthIndependent)) return false;
                } else {
                    // No location: a later rule without a location id overwrites the slots an
                    // earlier one wrote for this row.
                    createConstantLimitFunctions(result, i, limit, isMonthIndependent);
                }
            }
        }
        return true;
    }

    /**
     * Same walk as for extreme values. Rise and fall come from getRateOfChangeComplexTypesArray
     * and are not null-checked, so each rule must supply both.
     */
    private static boolean createRateOfChangeTimeSpanAttributesAndFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RateOfChangeTimeSpanComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String[] labels, final boolean[][] monthIndependent) {
        for (int j = 0; j < ruleConfig.length; j++) {
            final RateOfChangeTimeSpanComplexType ruleConfig1 = ruleConfig[j];
            final String locationId = ruleConfig1.getLocationId();
            
            // Index 0 is rise and 1 is fall, matching labels rateOfRise and rateOfFall.
            final RateOfChangeValidationLimitComplexType[] limits = getRateOfChangeComplexTypesArray(ruleConfig1);
            for (int i = 0; i < limits.length; i++) {
                final RateOfChangeValidationLimitComplexType limit = limits[i];
                final String typeName = labels[i];
                final boolean isMonthIndependent = limit.getMonthLimitCount() == 0;
                if (isMonthIndependent) monthIndependent[i][j] = true;
                if (locationId != null) {
                    if (!createRateOfChangeLocationAttributeFunctions(
                            attributeDefs,
                            locationRelations,
                            regionLocations,
                            validationRuleName,
                            configFile,
                            result,
                            locationId,
                            i,
                            limit,
                            typeName,
                            isMonthIndependent)) return false;
                } else {
                    createConstantLimitFunctions(result, i, limit, isMonthIndependent);
                }
            }
        }
        return true;
    }

    /**
     * Identical to the time-span walk apart from the config type, whose rise and fall limits sit
     * directly on the rule.
     */
    private static boolean createRateOfChangeAttributesAndFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RateOfChangeComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String[] labels, final boolean[][] monthIndependent) {
        for (int j = 0; j < ruleConfig.length; j++) {
            final RateOfChangeComplexType ruleConfig1 = ruleConfig[j];
            final String locationId = ruleConfig1.getLocationId();
            
            final RateOfChangeValidationLimitComplexType[] limits = getRateOfChangeComplexTypesArray(ruleConfig1);
            for (int i = 0; i < limits.length; i++) {
                final RateOfChangeValidationLimitComplexType limit = limits[i];
                final String typeName = labels[i];
                final boolean isMonthIndependent = limit.getMonthLimitCount() == 0;
                if (isMonthIndependent) monthIndependent[i][j] = true;
                if (locationId != null) {
                    if (!createRateOfChangeLocationAttributeFunctions(
                            attributeDefs,
                            locationRelations,
                            regionLocations,
                            validationRuleName,
                            configFile,
                            result,
                            locationId,
                            i,
                            limit,
                            typeName,
                            isMonthIndependent)) return false;
                } else {
                    createConstantLimitFunctions(result, i, limit, isMonthIndependent);
                }
            }
        }
        return true;
    }
    
    /**
     * Same walk for temporary shift rules. Both the shift rate and the period must be present,
     * because getMonthLimitCount is called on each without a null check.
     */
    private static boolean createTemporaryShiftAttributesAndFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final TemporaryShiftComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String[] labels, final boolean[][] monthIndependent) {
        for (int j = 0; j < ruleConfig.length; j++) {
            final TemporaryShiftComplexType ruleConfig1 = ruleConfig[j];
            final String locationId = ruleConfig1.getLocationId();
            
            final ValidationLimitComplexType[] limits = getTemporaryShiftComplexTypesArray(ruleConfig1);
            for (int i = 0; i < limits.length; i++) {
                final ValidationLimitComplexType limit = limits[i];
                final String typeName = labels[i];
                final boolean isMonthIndependent = limit.getMonthLimitCount() == 0;
                if (isMonthIndependent) monthIndependent[i][j] = true;
                if (locationId != null) {
                    if (!createTemporaryShiftLocationAttributeFunctions(
                            attributeDefs,
                            locationRelations,
                            regionLocations,
                            validationRuleName,
                            configFile,
                            result,
                            locationId,
                            i,
                            limit,
                            typeName,
                            isMonthIndependent)) return false;
                } else {
                    createConstantLimitFunctions(result, i, limit, isMonthIndependent);
                }
            }
        }
        return true;
    }

    
    /**
     * Same walk for same-reading rules. Both the deviation and the period limit must be present in
     * each rule.
     */
    private static boolean createSameReadingAttributesAndFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final SameReadingComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String[] labels, final boolean[][] monthIndependent) {
        for (int j = 0; j < ruleConfig.length; j++) {
            final SameReadingComplexType ruleConfig1 = ruleConfig[j];
            final String locationId = ruleConfig1.getLocationId();
            
            final ValidationLimitComplexType[] limits = getSameReadingComplexTypesArray(ruleConfig1);
            for (int i = 0; i < limits.length; i++) {
                final ValidationLimitComplexType limit = limits[i];
                final String typeName = labels[i];
                final boolean isMonthIndependent = limit.getMonthLimitCount() == 0;
                if (isMonthIndependent) monthIndependent[i][j] = true;
                if (locationId != null) {
                    if (!createSameReadingLocationAttributeFunctions(
                            attributeDefs,
                            locationRelations,
                            regionLocations,
                            validationRuleName,
                            configFile,
                            result,
                            locationId,
                            i,
                            limit,
                            typeName,
                            isMonthIndependent)) return false;
                } else {
                    createConstantLimitFunctions(result, i, limit, isMonthIndependent);
                }
            }
        }
        return true;
    }


    /**
     * Picks the rise and fall limits. When the same-limit element is set, it serves both.
     * Otherwise both come from the rise/fall-different element, which must then be non-null.
     */
    private static RateOfChangeValidationLimitComplexType[] getRateOfChangeComplexTypesArray(
            final RateOfChangeTimeSpanComplexType ruleConfig) {
        final RateOfChangeTimeSpanComplexTypeChoice choice = ruleConfig.getRateOfChangeTimeSpanComplexTypeChoice();

        final RateofRiseFallDifferentComplexType differentLimits = choice.getRateofRiseFallDifferent();
        final RateOfChangeValidationLimitComplexType sameLimit = choice.getRateOfRiseFallSame();
        final RateOfChangeValidationLimitComplexType riseLimit = sameLimit != null ? sameLimit : differentLimits.getRateOfRise();
        final RateOfChangeValidationLimitComplexType fallLimit = sameLimit != null ? sameLimit : differentLimits.getRateOfFall();
        return new RateOfChangeValidationLimitComplexType[] {riseLimit, fallLimit};
    }

    /**
     * Same selection for the plain rate-of-change rule, where both alternatives sit on the rule
     * itself.
     */
    private static RateOfChangeValidationLimitComplexType[] getRateOfChangeComplexTypesArray(
            final RateOfChangeComplexType ruleConfig) {

        final RateofRiseFallDifferentComplexType differentLimits = ruleConfig.getRateofRiseFallDifferent();
        final RateOfChangeValidationLimitComplexType sameLimit = ruleConfig.getRateOfRiseFallSame();
        final RateOfChangeValidationLimitComplexType riseLimit = sameLimit != null ? sameLimit : differentLimits.getRateOfRise();
        final RateOfChangeValidationLimitComplexType fallLimit = sameLimit != null ? sameLimit : differentLimits.getRateOfFall();
        return new RateOfChangeValidationLimitComplexType[] {riseLimit, fallLimit};
    }
    
    /**
     * Order must match labels in createSameReadingMonthLimitFunctions: deviation first, period
     * second.
     */
    private static ValidationLimitComplexType[] getSameReadingComplexTypesArray(
            final SameReadingComplexType ruleConfig) {
        final ValidationLimitComplexType sameReadingDeviaton = ruleConfig.getSameReadingDeviaton();
        final ValidationLimitComplexType sameReadingPeriod = ruleConfig.getSameReadingPeriod();
        return new ValidationLimitComplexType[] {sameReadingDeviaton, sameReadingPeriod};
    }

    /**
     * Order must match labels in createTemporaryShiftMonthLimitFunctions: shift rate first, period
     * second.
     */
    private static ValidationLimitComplexType[] getTemporaryShiftComplexTypesArray(
            final TemporaryShiftComplexType ruleConfig) {
        
        final ValidationLimitComplexType temporaryShift = ruleConfig.getRateOfTemporaryShift();
        final ValidationLimitComplexType temporaryShiftPeriod = ruleConfig.getTemporaryShiftPeriod();
        return new ValidationLimitComplexType[] {temporaryShift, temporaryShiftPeriod};
    }

    
    
    /**
     * Stores one extreme-value limit for one location. An unknown location, or a month count other
     * than 0 or 12, logs an error and returns false, which makes the top-level builder return
     * null. A constant limit uses the month-0 attribute id; monthly limits use ids _0 to _11.
     */
    private static boolean createExtremeValueLocationAttributeFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String locationId,
            final int i,
            final ExtremeValuesValidationLimitComplexType limit,
            final String typeName, final boolean isMonthIndependent) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error(
                    "Config.Error: Location specified in validation rule set does not exist: %s in %s%n%s",
                    locationId,
                    validationRuleName,
                    configFile);
            return false;
        }
        if (isMonthIndependent) {
            // Ends in _0, the same id the month-dependent path gives month 0, so both kinds of
            // rule share that attribute and its function. Example: rule set R with hardMin gives
            // GENERATED_VALIDATION_RULE_ATTRIBUTE_R_hardMin_0.
            final String id = String.format(
                    "%s%s_%s_0",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName);
            createMonthIndependentAttributeAndFunction(
                    attributeDefs,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    result,
                    i,
                    id,
                    location,
                    limit.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limit.getMonthLimitCount();
        // A count such as 6 is rejected here; only a full set of 12 limits reaches the monthly
        // path.
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    typeName,
                    validationRuleName,
                    configFile);
            return false;
        }
        // Only the row for this limit type is passed. Each month slot gets a function unless an
        // earlier rule already placed one there.
        createMonthDependentExtremeValueAttributesAndFunction(
                attributeDefs,
                locationRelations,
                validationRuleName,
                configFile,
                result[i],
                limit,
                typeName,
                location);
        return true;
    }

    /**
     * Same steps as createExtremeValueLocationAttributeFunctions, applied to a rise or fall limit.
     */
    private static boolean createRateOfChangeLocationAttributeFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String locationId,
            final int i,
            final RateOfChangeValidationLimitComplexType limit,
            final String typeName, final boolean isMonthIndependent) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error(
                    "Config.Error: Location specified in validation rule set does not exist: %s in %s%n%s",
                    locationId,
                    validationRuleName,
                    configFile);
            return false;
        }
        // Rise and fall share one rule, but their ids differ through typeName, so they get
        // separate attributes.
        if (isMonthIndependent) {
            final String id = String.format(
                    "%s%s_%s_0",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName);
            createMonthIndependentAttributeAndFunction(
                    attributeDefs,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    result,
                    i,
                    id,
                    location,
                    limit.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limit.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    typeName,
                    validationRuleName,
                    configFile);
            return false;
        }
        createMonthDependentRateOfChangeAttributesAndFunction(
                attributeDefs,
                locationRelations,
                validationRuleName,
                configFile,
                result[i],
                limit,
                typeName,
                location);
        return true;
    }
    
    /**
     * Same steps as createExtremeValueLocationAttributeFunctions, applied to a temporary shift
     * rate or period limit.
     */
    private static boolean createTemporaryShiftLocationAttributeFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String locationId,
            final int i,
            final ValidationLimitComplexType limit,
            final String typeName, final boolean isMonthIndependent) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error(
                    "Config.Error: Location specified in validation rule set does not exist: %s in %s%n%s",
                    locationId,
                    validationRuleName,
                    configFile);
            return false;
        }
        if (isMonthIndependent) {
            final String id = String.format(
                    "%s%s_%s_0",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName);
            createMonthIndependentAttributeAndFunction(
                    attributeDefs,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    result,
                    i,
                    id,
                    location,
                    limit.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limit.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    typeName,
                    validationRuleName,
                    configFile);
            return false;
        }
        createMonthDependentTemporaryShiftAttributesAndFunction(
                attributeDefs,
                locationRelations,
                validationRuleName,
                configFile,
                result[i],
                limit,
                typeName,
                location);
        return true;
    }

    
    
    /**
     * Same steps as createExtremeValueLocationAttributeFunctions, applied to a same-reading
     * deviation or period limit.
     */
    private static boolean createSameReadingLocationAttributeFunctions(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final String locationId,
            final int i,
            final ValidationLimitComplexType limit,
            final String typeName, final boolean isMonthIndependent) {
        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error(
                    "Config.Error: Location specified in validation rule set does not exist: %s in %s%n%s",
                    locationId,
                    validationRuleName,
                    configFile);
            return false;
        }
        if (isMonthIndependent) {
            final String id = String.format(
                    "%s%s_%s_0",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName);
            createMonthIndependentAttributeAndFunction(
                    attributeDefs,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    result,
                    i,
                    id,
                    location,
                    limit.getConstantLimit());
            return true;
        }
        final int monthLimitCount = limit.getMonthLimitCount();
        if (monthLimitCount > 0 && monthLimitCount != 12) {
            log.error(
                    "Config.Error: specify 12 month limits not %d for %s in %s%n%s",
                    monthLimitCount,
                    typeName,
                    validationRuleName,
                    configFile);
            return false;
        }
        createMonthDependentSameReadingAttributesAndFunction(
                attributeDefs,
                locationRelations,
                validationRuleName,
                configFile,
                result[i],
                limit,
                typeName,
                location);
        return true;
    }
    
    /**
     * No location: limits become plain constant functions. A single constant fills slot 0 only.
     * Monthly limits fill all 12 slots, from getMonthLimit(0) to getMonthLimit(11).
     */
    private static void createConstantLimitFunctions(
            final NumberAttributeFunction[][] result,
            final int i,
            final ExtremeValuesValidationLimitComplexType limit,
            final boolean isMonthIndependent) {
        if (isMonthIndependent) {
            // Only slot 0 is set, leaving slots 1 to 11 null for
            // removeMonthIndependentNullFunctions to deal with.
            result[i][0] = new NumberAttributeFunction(limit.getConstantLimit());
            return;
        }
        for (int m = 0; m < 12; m++) {
            final float constantLimit = limit.getMonthLimit(m).getValue();
            result[i][m] = new NumberAttributeFunction(constantLimit);
        }
    }

    /**
     * Same as the extreme-values version, for temporary shift and same-reading limits.
     */
    private static void createConstantLimitFunctions(
            final NumberAttributeFunction[][] result,
            final int i,
            final ValidationLimitComplexType limit,
            final boolean isMonthIndependent) {
        if (isMonthIndependent) {
            result[i][0] = new NumberAttributeFunction(limit.getConstantLimit());
            return;
        }
        for (int m = 0; m < 12; m++) {
            final float constantLimit = limit.getMonthLimit(m).getValue();
            result[i][m] = new NumberAttributeFunction(constantLimit);
        }
    }
    
    /**
     * Same as the extreme-values version, for rise and fall limits.
     */
    private static void createConstantLimitFunctions(
            final NumberAttributeFunction[][] result,
            final int i,
            final RateOfChangeValidationLimitComplexType limit,
            final boolean isMonthIndependent) {
        if (isMonthIndependent) {
            result[i][0] = new NumberAttributeFunction(limit.getConstantLimit());
            return;
        }
        for (int m = 0; m < 12; m++) {
            final float constantLimit = limit.getMonthLimit(m).getValue();
            result[i][m] = new NumberAttributeFunction(constantLimit);
        }
    }

    /**
     * Writes the attribute value for each location that configures this limit, but only the first
     * such rule creates the function in slot 0. Later rules find the slot filled and only add
     * their location's value. Example: rules for L1 (3.0) and L2 (4.0) give one function, with
     * attribute values 3.0 at L1 and 4.0 at L2.
     */
    private static void createMonthIndependentAttributeAndFunction(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[][] result,
            final int i,
            final String id,
            final Location location,
            final float constantLimit) {
        // Read before the call, so the attribute is still written when the slot is already taken.
        final boolean exists = result[i][0] != null;
        final NumberAttributeFunction function = createConstantNumberAttributeFunction(
                attributeDefs,
                locationRelations,
                validationRuleName,
                configFile,
                location,
                id,
                constantLimit,
                exists);
        // When exists is true the returned function is null, since
        // createConstantNumberAttributeFunction then skips creating one, so the slot keeps the
        // earlier function.
        if (exists) return;
        result[i][0] = function;
    }

    /**
     * For each month m from 0 to 11, writes the month limit into attribute ..._m at the location
     * and, if slot m is empty, stores the function reading that attribute there. Ids depend only
     * on rule set, type and month, so every location shares the same twelve functions.
     */
    private static void createMonthDependentExtremeValueAttributesAndFunction(
            final AttributeDefs attributeDefLibrary,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[] functions,
            final ExtremeValuesValidationLimitComplexType ruleConfig,
            final String typeName,
            final Location location) {
        for (int m = 0; m < 12; m++) {
            final String id = String.format(
                    "%s%s_%s_%d",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName,
                    m);
            // getMonthLimit(m) is 0-based here, matching the _m suffix of the id.
            final float constantLimit = ruleConfig.getMonthLimit(m).getValue();
            final boolean exists = functions[m] != null;
            final NumberAttributeFunction function = createConstantNumberAttributeFunction(
                    attributeDefLibrary,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    location,
                    id,
                    constantLimit,
                    exists);
            if (exists) {
                continue;
            }
            functions[m] = function;
        }
    }

    /**
     * Same per-month filling for a rise or fall limit.
     */
    private static void createMonthDependentRateOfChangeAttributesAndFunction(
            final AttributeDefs attributeDefLibrary,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[] functions,
            final RateOfChangeValidationLimitComplexType ruleConfig,
            final String typeName,
            final Location location) {
        for (int m = 0; m < 12; m++) {
            final String id = String.format(
                    "%s%s_%s_%d",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName,
                    m);
            final float constantLimit = ruleConfig.getMonthLimit(m).getValue();
            final boolean exists = functions[m] != null;
            final NumberAttributeFunction function = createConstantNumberAttributeFunction(
                    attributeDefLibrary,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    location,
                    id,
                    constantLimit,
                    exists);
            if (exists) {
                continue;
            }
            functions[m] = function;

        }
    }
    
    /**
     * Same per-month filling for a temporary shift rate or period limit.
     */
    private static void createMonthDependentTemporaryShiftAttributesAndFunction(
            final AttributeDefs attributeDefLibrary,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[] functions,
            final ValidationLimitComplexType ruleConfig,
            final String typeName,
            final Location location) {
        for (int m = 0; m < 12; m++) {
            final String id = String.format(
                    "%s%s_%s_%d",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName,
                    m);
            final float constantLimit = ruleConfig.getMonthLimit(m).getValue();
            final boolean exists = functions[m] != null;
            final NumberAttributeFunction function = createConstantNumberAttributeFunction(
                    attributeDefLibrary,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    location,
                    id,
                    constantLimit,
                    exists);
            if (exists) {
                continue;
            }
            functions[m] = function;
        }
    }

    
    /**
     * Same per-month filling for a same-reading deviation or period limit.
     */
    private static void createMonthDependentSameReadingAttributesAndFunction(
            final AttributeDefs attributeDefLibrary,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final NumberAttributeFunction[] functions,
            final ValidationLimitComplexType ruleConfig,
            final String typeName,
            final Location location) {
        for (int m = 0; m < 12; m++) {
            final String id = String.format(
                    "%s%s_%s_%d",
                    GENERATED_VALIDATION_RULE_ATTRIBUTE,
                    validationRuleName,
                    typeName,
                    m);
            final float constantLimit = ruleConfig.getMonthLimit(m).getValue();
            final boolean exists = functions[m] != null;
            final NumberAttributeFunction function = createConstantNumberAttributeFunction(
                    attributeDefLibrary,
                    locationRelations,
                    validationRuleName,
                    configFile,
                    location,
                    id,
                    constantLimit,
                    exists);
            if (exists) {
                continue;
            }
            functions[m] = function;
        }
    }

    
    /**
     * Runs only for limit types where some but not all rules are constant. For each constant rule
     * with a location, the constant is written into month attributes _1 to _11 at that location,
     * because _0 already holds it from the first pass. Monthly functions then find a value for
     * that location in every month. Example: L1 with constant 5 and L2 monthly gives L1 the value
     * 5 in all twelve month attributes.
     */
    private static void correctExtremeValuesMonthDependencyMixed(
            final AttributeDefs attributeDefs,
            final ExtremeValuesComplexType[] ruleConfigs,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final String[] labels,
            final boolean[][] monthIndependent) {
        for (int i = 0; i < monthIndependent.length; i++) {
            final boolean[] monthIndependent1 = monthIndependent[i];
            final int count = BooleanArrayUtils.countValue(monthIndependent1, true);
            // Mixed means the count of constant rules is neither 0 nor all of them: for {constant,
            // monthly, constant} the count is 2 of 3, so the type is mixed. Rules that omit this
            // limit count as not constant.
            final boolean isMixed = !(count == monthIndependent1.length || count == 0);
            if (!isMixed) {
                continue;
            }
            for (int j = 0; j < monthIndependent1.length; j++) {
                if (!monthIndependent1[j]) continue;
                final ExtremeValuesComplexType ruleConfig = ruleConfigs[j];
                // Rules without a location became plain constant functions and have no attributes
                // to extend.
                if (ruleConfig.getLocationId() == null) continue;
                final Location location = regionLocations.get(ruleConfig.getLocationId());
                // The first pass resolved this location for every constant rule with a location id
                // and returned null on failure, so the lookup here is expected to succeed.
                assert location != null;
                final ExtremeValuesValidationLimitComplexType[] limits = {ruleConfig.getHardMin(),
                        ruleConfig.getHardMax(), ruleConfig.getSoftMin(), ruleConfig.getSoftMax()};
                final float constantLimit = limits[i].getConstantLimit();
                // Starts at 1 because month 0 shares its id with the constant attribute written in
                // the first pass.
                for (int m = 1; m < 12; m++) {
                    final String attributeId = String.format(
                            "%s%s_%s_%d",
                            GENERATED_VALIDATION_RULE_ATTRIBUTE,
                            validationRuleName,
                            labels[i],
                            m);
                    // The definition is obtained by id through addIfAbsent, the same call the
                    // monthly pass used for these ids.
                    final AttributeDef def = attributeDefs.addIfAbsent(
                            attributeId,
                            AttributeDef.Type.NUMBER);
                    generateAttributes(location, constantLimit, def, attributeDefs);
                }
            }
        }
    }

    /**
     * Same correction for time-span rise and fall rows, with limits read through
     * getRateOfChangeComplexTypesArray.
     */
    private static void correctRateOfChangeTimeSpanMonthDependencyMixed(
            final AttributeDefs attributeDefs,
            final RateOfChangeTimeSpanComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final String[] labels,
            final boolean[][] monthIndependent) {
        for (int i = 0; i < monthIndependent.length; i++) {
            final boolean[] monthIndependent1 = monthIndependent[i];
            final int count = BooleanArrayUtils.countValue(monthIndependent1, true);
            final boolean isMixed = !(count == monthIndependent1.length || count == 0);
            if (!isMixed) {
                continue;
            }
            for (int j = 0; j < monthIndependent1.length; j++) {
                if (!monthIndependent1[j]) continue;
                final RateOfChangeTimeSpanComplexType ruleConfig1 = ruleConfig[j];
                if (ruleConfig1.getLocationId() == null) continue;
                final Location location = regionLocations.get(ruleConfig1.getLocationId());
                assert location != null;
                final RateOfChangeValidationLimitComplexType[] limits = getRateOfChangeComplexTypesArray(ruleConfig1);
                final float constantLimit = limits[i].getConstantLimit();
                for (int m = 1; m < 12; m++) {
                    final String attributeId = String.format(
                            "%s%s_%s_%d",
                            GENERATED_VALIDATION_RULE_ATTRIBUTE,
                            validationRuleName,
                            labels[i],
                            m);
                    final AttributeDef def = attributeDefs.addIfAbsent(
                            attributeId,
                            AttributeDef.Type.NUMBER);
                    generateAttributes(location, constantLimit, def, attributeDefs);
                }
            }
        }

    }

    /**
     * Same correction for plain rate-of-change rules.
     */
    private static void correctRateOfChangeMonthDependencyMixed(
            final AttributeDefs attributeDefs,
            final RateOfChangeComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final String[] labels,
            final boolean[][] monthIndependent) {
        for (int i = 0; i < monthIndependent.length; i++) {
            final boolean[] monthIndependent1 = monthIndependent[i];
            final int count = BooleanArrayUtils.countValue(monthIndependent1, true);
            final boolean isMixed = !(count == monthIndependent1.length || count == 0);
            if (!isMixed) {
                continue;
            }
            for (int j = 0; j < monthIndependent1.length; j++) {
                if (!monthIndependent1[j]) continue;
                final RateOfChangeComplexType ruleConfig1 = ruleConfig[j];
                if (ruleConfig1.getLocationId() == null) continue;
                final Location location = regionLocations.get(ruleConfig1.getLocationId());
                assert location != null;
                final RateOfChangeValidationLimitComplexType[] limits = getRateOfChangeComplexTypesArray(ruleConfig1);
                final float constantLimit = limits[i].getConstantLimit();
                for (int m = 1; m < 12; m++) {
                    final String attributeId = String.format(
                            "%s%s_%s_%d",
                            GENERATED_VALIDATION_RULE_ATTRIBUTE,
                            validationRuleName,
                            labels[i],
                            m);
                    final AttributeDef def = attributeDefs.addIfAbsent(
                            attributeId,
                            AttributeDef.Type.NUMBER);
                    generateAttributes(location, constantLimit, def, attributeDefs);
                }
            }
        }

    }

    
    /**
     * Same correction for temporary shift rows.
     */
    private static void correctTemporaryShiftMonthDependencyMixed(
            final AttributeDefs attributeDefs,
            final TemporaryShiftComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final String[] labels,
            final boolean[][] monthIndependent) {
        for (int i = 0; i < monthIndependent.length; i++) {
            final boolean[] monthIndependent1 = monthIndependent[i];
            final int count = BooleanArrayUtils.countValue(monthIndependent1, true);
            final boolean isMixed = !(count == monthIndependent1.length || count == 0);
            if (!isMixed) {
                continue;
            }
            for (int j = 0; j < monthIndependent1.length; j++) {
                if (!monthIndependent1[j]) continue;
                final TemporaryShiftComplexType ruleConfig1 = ruleConfig[j];
                if (ruleConfig1.getLocationId() == null) continue;
                final Location location = regionLocations.get(ruleConfig1.getLocationId());
                assert location != null;
                final ValidationLimitComplexType[] limits = getTemporaryShiftComplexTypesArray(ruleConfig1);
                final float constantLimit = limits[i].getConstantLimit();
                for (int m = 1; m < 12; m++) {
                    final String attributeId = String.format(
                            "%s%s_%s_%d",
                            GENERATED_VALIDATION_RULE_ATTRIBUTE,
                            validationRuleName,
                            labels[i],
                            m);
                    final AttributeDef def = attributeDefs.addIfAbsent(
                            attributeId,
                            AttributeDef.Type.NUMBER);
                    generateAttributes(location, constantLimit, def, attributeDefs);
                }
            }
        }

    }

  
    /**
     * Same correction for same-reading rows.
     */
    private static void correctSameReadingMonthDependencyMixed(
            final AttributeDefs attributeDefs,
            final SameReadingComplexType[] ruleConfig,
            final RegionLocations regionLocations,
            final String validationRuleName,
            final String[] labels,
            final boolean[][] monthIndependent) {
        for (int i = 0; i < monthIndependent.length; i++) {
            final boolean[] monthIndependent1 = monthIndependent[i];
            final int count = BooleanArrayUtils.countValue(monthIndependent1, true);
            final boolean isMixed = !(count == monthIndependent1.length || count == 0);
            if (!isMixed) {
                continue;
            }
            for (int j = 0; j < monthIndependent1.length; j++) {
                if (!monthIndependent1[j]) continue;
                final SameReadingComplexType ruleConfig1 = ruleConfig[j];
                if (ruleConfig1.getLocationId() == null) continue;
                final Location location = regionLocations.get(ruleConfig1.getLocationId());
                assert location != null;
                final ValidationLimitComplexType[] limits = getSameReadingComplexTypesArray(ruleConfig1);
                final float constantLimit = limits[i].getConstantLimit();
                for (int m = 1; m < 12; m++) {
                    final String attributeId = String.format(
                            "%s%s_%s_%d",
                            GENERATED_VALIDATION_RULE_ATTRIBUTE,
                            validationRuleName,
                            labels[i],
                            m);
                    final AttributeDef def = attributeDefs.addIfAbsent(
                            attributeId,
                            AttributeDef.Type.NUMBER);
                    generateAttributes(location, constantLimit, def, attributeDefs);
                }
            }
        }

    }

    
    @Nullable
    private static NumberAttributeFunction createConstantNumberAttributeFunction(
            final AttributeDefs attributeDefs,
            final LocationRelations locationRelations,
            final String validationRuleName,
            final ConfigFile configFile,
            final Location location,
            final String id,
            final float constantLimit,
            final boolean exists) {
        // The attribute is written even when the function already exists, because each location
        // carries its own value.
        generateAttributes(location, constantLimit, attributeDefs.addIfAbsent(id, AttributeDef.Type.NUMBER), attributeDefs);
        if (exists) return null;
        final String function = String.format("@%s@", id);
        return new NumberAttributeFunction(
                attributeDefs,
                locationRelations,
                TaskRunDescriptor.NONE,
                function,
                configFile,
                TextUtils.lazyFormat("%1$s in validation rule set %2$s", "", validationRuleName));
    }

    /**
     * Sets the number for def to constantLimit in the location's attribute set at each of its
     * times. A location with a time count of 0 gets no value for def.
     */
    private static void generateAttributes(
            final Location location,
            final float constantLimit,
            final AttributeDef def,
            final AttributeDefs attributeDefs) {
        final int timeCount = location.getTimeCount();
        for (int i = 0; i < timeCount; i++) {
            final long time = location.getTime(i);
            // Each set is unfrozen for the write and frozen again afterwards, so it ends in the
            // frozen state it is read in.
            final Attributes attributes = location.unfreezeAttributes(time, attributeDefs);
            attributes.unfreeze();
            attributes.initNumber(def, 0, constantLimit);
            attributes.freeze();
        }
    }

    /**
     * Monthly limits come as arrays longer than one. Null, empty or single-function arrays count
     * as not month dependent; an array of 12 functions counts as month dependent.
     */
    static boolean isMonthDependent(@Nullable final NumberAttributeFunction[] limitConfig) {
        if (limitConfig == null) return false;
        return limitConfig.length > 1;
    }
}
