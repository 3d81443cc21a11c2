/*
 * Holds one configured threshold value of a threshold value set and produces resolved copies of it
 * for a given location, parameter and time. The static factories read three kinds of castor
 * configuration into config-state instances: plain level threshold values, values per aggregation
 * time span, and event threshold values. Each text or number is kept either as a literal or as an
 * attribute function, and all three kinds pass through one common factory that checks span order
 * and the level threshold id. createResolvedLevelThresholdValue evaluates every function, applies
 * unit conversions, geo height and rating-curve transformation, and returns a new instance with
 * all functions set to NONE and the resolved flag set. getValue, getLabel, getToolTip and
 * containsNaN throw on unresolved instances, so callers must resolve first; the visibility flag is
 * the one field changed after construction, by the factories and setVisible.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexType;
import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice;
import nl.ixvodex.fews.castor.AggregationLevelThresholdValuesComplexTypeChoice2;
import nl.ixvodex.fews.castor.AggregationTimeSpanValueComplexType;
import nl.ixvodex.fews.castor.AggregationTimeSpanValueFunctionComplexType;
import nl.ixvodex.fews.castor.EventThresholdValuesComplexType;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexType;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice2;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice3;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice4;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice5;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice6;
import nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice7;
import nl.ixvodex.fews.castor.ThresholdValueSetSequence;
import nl.ixvodex.fews.castor.ThresholdValueSetSequenceChoice;
import nl.ixvodex.fews.castor.types.RatingCurveTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Value of a level threshold, e.g. threshold definition with extra parameter ids used.
 */
@Immutable
public final class LevelThresholdValue implements MemorySizeProvider, FastEquals<LevelThresholdValue> {

    /**
     * Shared class handle used throughout to obtain empty arrays, to trim the result array in
     * createFromCastor and to build the event threshold array.
     */
    public static final Clasz<LevelThresholdValue> clasz = Clasz.get(LevelThresholdValue.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Literal up action id; stays null when the id comes from upActionIdFunction, and on resolved
     * copies holds the evaluated id.
     */
    @Nullable
    private final CharSequence upActionId;
    /**
     * Function producing the up action id; NONE when a literal was configured or no id at all, and
     * always NONE on resolved copies.
     */
    private final TextAttributeFunction upActionIdFunction;
    @Nullable
    private final CharSequence downActionId;
    private final TextAttributeFunction downActionIdFunction;
    /**
     * Literal label, or the evaluated label on resolved copies; getLabel only reads it after
     * resolution.
     */
    @Nullable
    private final CharSequence label;
    /**
     * This field holds the literal tool tip, or the evaluated text on resolved copies.
     */
    @Nullable
    private CharSequence toolTip;
    /**
     * Label and tool tip functions are NONE whenever the matching literal is used, so at most one
     * of each pair carries content.
     */
    private final TextAttributeFunction labelFunction;
    private final TextAttributeFunction toolTipFunction;
    @Nullable
    private final CharSequence description;
    private final TextAttributeFunction descriptionFunction;
    @Nullable
    private final CharSequence comment;
    private final TextAttributeFunction commentFunction;

    /* config only reference to level threshold definitions */
    private boolean visible = true;
    /**
     * Type (stage, discharge or other) in which the value is expressed; convertForRatingCurve
     * compares it with the requested type, and resolved copies carry the requested type instead of
     * the configured one.
     */
    private final ThresholdValueSet.ThresholdValueType thresholdValueType;
    /**
     * For ids given through levelThresholdIdFunction this is LevelThreshold.NONE until resolution
     * picks the real threshold; hashCode and fastEquals rely on it.
     */
    private final LevelThreshold levelThreshold;
    /**
     * Empty array rather than null when no warning areas are configured, so length checks and
     * comparisons need no null test.
     */
    private final String[] warningAreas;

    /**
     * Literal threshold level; NaN when the level comes from levelThresholdValueFunction or from
     * aggregation time spans, which isAvailable and resolution use to tell the cases apart.
     */
    private final float value;
    /**
     * Function for the level when no literal is given; NONE for literal values, aggregation values
     * and on resolved copies.
     */
    private final NumberAttributeFunction levelThresholdValueFunction;

    /* variable relevant do determine value for given moment in time */
    // if first is non-zero, then arrays are non-zero as well, sorted ascending
    private final long[] aggregationTimeSpans;
    /**
     * Literal levels parallel to aggregationTimeSpans, empty when per-span functions are used; on
     * resolved copies it holds the computed level for each span.
     */
    private final float[] levelThresholdValuesForAggregationTimeSpans;
    /**
     * Per-span value functions parallel to aggregationTimeSpans; empty when literals are used and
     * always empty on resolved copies.
     */
    private final NumberAttributeFunction[] levelThresholdValueFunctionsForAggregationTimeSpans;
    /**
     * Conversion configured for the threshold value set itself, applied before geo height and
     * rating curve; resolved copies store null so it is never applied twice.
     */
    @Nullable
    private final UnitConversion unitConversion;

    /* indicates if thresholds are resolved for specific time, includes rating curve transformation */
    private boolean resolved = false;

    /**
     * Only event threshold values set this; when present, a threshold resolves to NaN for any
     * parameter whose id differs from the function result.
     */
    private final TextAttributeFunction parameterIdFunction;
    /**
     * Only event threshold values set this; when present, a missing or false value for the
     * location switches the threshold off during resolution.
     */
    private final BooleanAttributeFunction enabledFunction;
    /**
     * Set only when the level threshold id is not a literal; resolution evaluates it to pick the
     * actual LevelThreshold from the threshold groups.
     */
    private final TextAttributeFunction levelThresholdIdFunction;
    /**
     * Function for a target location id; its result is stored in resolvedTargetLocationId on
     * resolved copies.
     */
    private final TextAttributeFunction targetLocationIdFunction;

    /**
     * Always null on config-state instances; filled only on resolved copies whose
     * targetLocationIdFunction is not NONE.
     */
    @Nullable
    private final String resolvedTargetLocationId;

    /**
     * Create list of LevelThresholdValue by parsing the provided ThresholdValueSet castor object.
     * Thresholds included in a threshold value set which are not present in the thresholds file
     * are excluded in the result of the method.
     *
     * @param defs                  attribute definitions
     * @param relations             relations
     * @param sequence              castor object
     * @param groups                all threshold groups
     * @param thresholdValueSetId   threshold value set id
     * @param file                  source from which the castor object originates
     * @param propertyResolver      for applying unit conversions
     * @param thresholdValueType    stage/discharge
     */
    public static LevelThresholdValue[] createFromCastor(
        AttributeDefs defs,
        LocationRelations relations,
        @Nullable ThresholdValueSetSequenceChoice sequence,
        ThresholdGroups groups,
        String thresholdValueSetId,
        ConfigFile file, @Nullable UnitConversion propertyResolver,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) throws Exception {
        // If there is no sequence to create thresholdvalues from, return empty array.
        if (sequence == null) return clasz.emptyArray();

        // Checked after the null-sequence return, so a missing sequence still yields an empty
        // array even without groups.
        Arguments.require.notNull(groups);
        
        // When at least one aggregation entry exists, only aggregation entries are read and any
        // plain level threshold values in the same sequence are ignored.
        int nAggregationValues = sequence.getAggregationLevelThresholdValuesCount();
        boolean isUsingAggregationThresholds = nAggregationValues > 0;

        int nValues = sequence.getLevelThresholdValueCount();
        // Sized for the worst case where every entry parses; entries rejected by the per-entry
        // factory leave trailing slots unused.
        LevelThresholdValue[] tvs = new LevelThresholdValue[isUsingAggregationThresholds ? nAggregationValues : nValues];

        int count = 0;
        // Both branches reach a private overload chosen by the castor type of the entry, which
        // returns null for entries it rejects.
        for (int i = 0; i < tvs.length; i++) {
            LevelThresholdValue tv;
            if (isUsingAggregationThresholds) {
                tv = LevelThresholdValue.createFromCastor(
                    defs,
                    relations,
                    sequence.getAggregationLevelThresholdValues(i),
                    groups,
                    thresholdValueSetId,
                    file,
                    propertyResolver,
                    thresholdValueType);
            } else {
                tv = LevelThresholdValue.createFromCastor(
                    defs,
                    relations,
                    sequence.getLevelThresholdValue(i),
                    groups,
                    thresholdValueSetId,
                    file,
                    propertyResolver,
                    thresholdValueType);
            }
            // Rejected entries (unknown level threshold id, unsorted aggregation spans) are
            // skipped, so count only advances for kept values; with three entries and the second
            // rejected, tvs holds the first and third at indices 0 and 1.
            if (tv != null) {
                tvs[count++] = tv;
            }
        }

        // Trims the array to the kept entries, e.g. length 3 with count 2 becomes length 2.
        return clasz.resizeArray(tvs, count);
    }

    /**
     * Creates the event threshold values defined in the given threshold value set sequence.
     */
    static LevelThresholdValue[] createEventThresholdValuesFromCastor(
        AttributeDefs defs,
        LocationRelations relations,
        ThresholdValueSetSequence sequence,
        ThresholdGroups groups,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable UnitConversion propertyResolver,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) {
        // Event threshold values are read from the full sequence rather than from the choice used
        // for level values, so they are collected by a separate method.
        int nValues = sequence.getEventThresholdValuesCount();

        // The builder grows as entries are added, unlike the fixed-size array used for level
        // values.
        ArrayBuilder b = clasz.newArrayBuilder();
        for (int i = 0; i < nValues; i++) {
            // Calls the private per-entry overload with the same name, which builds the value,
            // parameter and enabled functions for one event threshold.
            b.add(createEventThresholdValuesFromCastor(
                defs,
                relations,
                sequence.getEventThresholdValues(i),
                groups,
                thresholdValueSetId,
                file,
                propertyResolver,
                thresholdValueType));
        }

        // The builder is created from clasz, which is why the built array can be cast to
        // LevelThresholdValue[].
        return (LevelThresholdValue[]) b.build();
    }

    @Nullable
    private static LevelThresholdValue createFromCastor(
        AttributeDefs defs,
        LocationRelations relations,
        LevelThresholdValueComplexType c,
        ThresholdGroups groups,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable UnitConversion unitConversion,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) throws Exception {
        // The first choice carries either a literal level threshold id or an id function; the
        // fourth carries either a literal value or a value function.
        LevelThresholdValueComplexTypeChoice choice = c.getLevelThresholdValueComplexTypeChoice();

        LevelThresholdValueComplexTypeChoice4 choice4 = c.getLevelThresholdValueComplexTypeChoice4();

        // A literal id is looked up in the groups by the common factory; a null id means the id is
        // given by a function and the lookup is deferred to resolution.
        String levelThresholdId = choice.getLevelThresholdId();
        TextAttributeFunction levelThresholdIdAttribute;
        if (levelThresholdId == null) {
            String levelThresholdIdFunction = choice.getLevelThresholdIdFunction();
            levelThresholdIdAttribute = new TextAttributeFunction(
                defs, relations, TaskRunDescriptor.NONE,
                levelThresholdIdFunction, file,
                TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdIdFunction, thresholdValueSetId)
            );
        }
        else {
            // With a literal id no id function is needed, so resolveLevelThreshold returns the
            // stored threshold unchanged.
            levelThresholdIdAttribute = TextAttributeFunction.NONE;
        }

        // NaN marks that no literal value exists; resolveLevelThresholdValue and isAvailable then
        // use the value function instead.
        float value = Float.NaN;
        NumberAttributeFunction valueFunction = NumberAttributeFunction.NONE;
        // Exactly one of literal value and value function is expected; if neither is present the
        // configuration is rejected with an error from the config file.
        if (choice4.hasValue()) {
            value = choice4.getValue();
        }
        else if (choice4.getValueFunction() != null) {
            valueFunction = new NumberAttributeFunction(
                defs,
                relations,
                TaskRunDescriptor.NONE,
                choice4.getValueFunction(),
                file,
                TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
        }
        else {
            throw file.error("Invalid choice configured in schema.");
        }
        // Label stays null with labelFunction NONE when the fifth choice is absent, so resolved
        // copies then have no label.
        String label = null;
        TextAttributeFunction labelFunction = TextAttributeFunction.NONE;
        LevelThresholdValueComplexTypeChoice5 choice5 = c.getLevelThresholdValueComplexTypeChoice5();
        if (choice5 != null) {
            if (choice5.getLabel() != null) {
                label = choice5.getLabel();
            }
            else {
                labelFunction = new TextAttributeFunction(
                    defs,
                    relations,
                    TaskRunDescriptor.NONE,
                    choice5.getLabelFunction(),
                    file,
                    TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
            }
        }

        String toolTip = null;
        TextAttributeFunction toolTipFunction = TextAttributeFunction.NONE;
        // A tool tip containing an '@' is compiled as an attribute function, while one without it
        // is kept literal; the same test decides description, comment and action ids below.
        if (c.getToolTip() != null) {
            if (c.getToolTip().indexOf('@') == -1) {
                toolTip = c.getToolTip();
            }
            else {
                toolTipFunction = new TextAttributeFunction(
                    defs,
                    relations,
                    TaskRunDescriptor.NONE,
                    c.getToolTip(),
                    file,
                    TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
            }
        }

        // The target location id is always compiled as a function when configured; there is no
        // literal variant.
        String targetLocationId = c.getTargetLocationIdFunction();
        TextAttributeFunction targetLocationIdFunction = targetLocationId != null ? new TextAttributeFunction(
            defs,
            relations,
            TaskRunDescriptor.NONE,
            targetLocationId,
            file,
            TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId)
        ) : TextAttributeFunction.NONE;

        LevelThresholdValueComplexTypeChoice2 choice2 = c.getLevelThresholdValueComplexTypeChoice2();
        // getDescription returns a literal when possible; only when it returns null is a function
        // built, and that helper returns NONE when the choice is absent, so no description at all
        // gives null plus NONE.
        String description = getDescription(choice2);
        TextAttributeFunction descriptionFunction = description == null ? getDescriptionAttributeFunction(defs, relations, thresholdValueSetId, file, choice2, levelThresholdId) : TextAttributeFunction.NONE;

        // Comment and both action ids follow the same literal-or-function split as the
        // description.
        LevelThresholdValueComplexTypeChoice3 choice3 = c.getLevelThresholdValueComplexTypeChoice3();
        String comment = getComment(choice3);
        TextAttributeFunction commentFunction = comment == null ? getCommentAttributeFunction(defs, relations, thresholdValueSetId, file, choice3, levelThresholdId) : TextAttributeFunction.NONE;

        // Uses the shared empty array when no warning area is configured instead of an array from
        // the castor object.
        String[] warningAreas = c.getWarningAreaCount() == 0 ? Clasz.strings.emptyArray() : c.getWarningArea();
        
        LevelThresholdValueComplexTypeChoice6 choice6 = c.getLevelThresholdValueComplexTypeChoice6();
        String upActionId = getUpActionId(choice6);
        TextAttributeFunction upActionIdFunction = upActionId == null ? getUpActionIdAttributeFunction(defs, relations, thresholdValueSetId, file, choice6, levelThresholdId) : TextAttributeFunction.NONE;

        LevelThresholdValueComplexTypeChoice7 choice7 = c.getLevelThresholdValueComplexTypeChoice7();
        String downActionId = getDownActionId(choice7);
        TextAttributeFunction downActionIdFunction = downActionId == null ? getDownActionIdAttributeFunction(defs, relations, thresholdValueSetId, file, choice7, levelThresholdId) : TextAttributeFunction.NONE;

        // Plain level values have no aggregation spans, parameter id function or enabled function,
        // so empty arrays and NONE are passed for those.
        LevelThresholdValue tv = createFromCastor(
            groups,
            valueFunction,
            thresholdValueSetId,
            file,
            unitConversion,
            levelThresholdId,
            levelThresholdIdAttribute,
            value,
            Clasz.longs.emptyArray(),
            Clasz.floats.emptyArray(),
            NumberAttributeFunction.clasz.emptyArray(),
            upActionId,
            upActionIdFunction,
            downActionId,
            downActionIdFunction,
            label,
            labelFunction,
            toolTip,
            toolTipFunction,
            TextAttributeFunction.NONE,
            BooleanAttributeFunction.NONE,
            targetLocationIdFunction,
            description,
            descriptionFunction,
            comment,
            commentFunction,
            warningAreas,
            thresholdValueType
        );
        // For existing level thresholdValues, set the attribute of visibility
        if (tv != null && c.hasVisibleInEventsDisplay()) {
            // Visibility is overridden only when the attribute is present in the configuration;
            // otherwise the instance keeps the default true.
            tv.visible = c.getVisibleInEventsDisplay();
        }
        return tv;
    }

    @Nullable
    private static String getDescription(@Nullable LevelThresholdValueComplexTypeChoice2 choice2) {
        // An absent choice means no description, and getDescriptionAttributeFunction then returns
        // NONE for the same choice.
        if (choice2 == null) return null;
        String description = choice2.getDescription();
        if (description != null) return description;
        String descriptionFunction = choice2.getDescriptionFunction();
        // A description function without any '@' is treated as plain text, so it is returned as a
        // literal and no function is built; with an '@' null is returned and the caller builds the
        // function.
        if (descriptionFunction.indexOf('@') == -1) return descriptionFunction;
        return null;
    }

    private static TextAttributeFunction getDescriptionAttributeFunction(
        AttributeDefs defs,
        LocationRelations relations,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable LevelThresholdValueComplexTypeChoice2 choice2,
        @Nullable String levelThresholdId
    ) {
        // Only reached when getDescription returned null, i.e. no choice, or a function text
        // containing an '@'.
        if (choice2 == null) return TextAttributeFunction.NONE;
        String descriptionFunction = choice2.getDescriptionFunction();
        return new TextAttributeFunction(defs, relations, TaskRunDescriptor.NONE, descriptionFunction, file, TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
    }

    @Nullable
    private static String getComment(@Nullable LevelThresholdValueComplexTypeChoice3 choice3) {
        // Same rule as getDescription: a literal comment wins, a function text without '@' counts
        // as literal, otherwise null tells the caller to build a function.
        if (choice3 == null) return null;
        String comment = choice3.getComment();
        if (comment != null) return comment;
        String commentFunction = choice3.getCommentFunction();
        // A comment function without '@' is returned as plain text rather than compiled.
        if (commentFunction.indexOf('@') == -1) return commentFunction;
        return null;
    }

    private static TextAttributeFunction getCommentAttributeFunction(
        AttributeDefs defs,
        LocationRelations relations,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable LevelThresholdValueComplexTypeChoice3 choice3,
        @Nullable String levelThresholdId
    ) {
        // Reached only when getComment returned null; an absent choice gives NONE so the comment
        // stays empty.
        if (choice3 == null) return TextAttributeFunction.NONE;
        String commentFunction = choice3.getCommentFunction();
        return new TextAttributeFunction(defs, relations, TaskRunDescriptor.NONE, commentFunction, file, TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
    }

    @Nullable
    private static String getUpActionId(@Nullable LevelThresholdValueComplexTypeChoice6 choice6) {
        // Same literal-or-function rule as for description and comment, applied to the up action
        // log event type id.
        if (choice6 == null) return null;
        String upActionId = choice6.getUpActionLogEventTypeId();
        if (upActionId != null) return upActionId;
        String upActionIdFunction = choice6.getUpActionLogEventTypeIdFunction();
        // An up action id function text without '@' is used as a literal id.
        if (upActionIdFunction.indexOf('@') == -1) return upActionIdFunction;
        return null;
    }

    private static TextAttributeFunction getUpActionIdAttributeFunction(
        AttributeDefs defs,
        LocationRelations relations,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable LevelThresholdValueComplexTypeChoice6 choice6,
        @Nullable String levelThresholdId
    ) {
        // Reached only when getUpActionId returned null; the compiled function is later evaluated
        // per location, and its results are registered with the action event code extender during
        // resolution.
        if (choice6 == null) return TextAttributeFunction.NONE;
        String upActionIdFunction = choice6.getUpActionLogEventTypeIdFunction();
        return new TextAttributeFunction(defs, relations, TaskRunDescriptor.NONE, upActionIdFunction, file, TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
    }

    private static TextAttributeFunction getDownActionIdAttributeFunction(
        AttributeDefs defs,
        LocationRelations relations,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable LevelThresholdValueComplexTypeChoice7 choice7,
        @Nullable String levelThresholdId
    ) {
        // Counterpart of getUpActionIdAttributeFunction for the down action id; an absent choice
        // gives NONE.
        if (choice7 == null) return TextAttributeFunction.NONE;
        String downActionIdFunction = choice7.getDownActionLogEventTypeIdFunction();
        return new TextAttributeFunction(defs, relations, TaskRunDescriptor.NONE, downActionIdFunction, file, TextUtils.lazyFormat("level threshold %s of threshold value set %s", levelThresholdId, thresholdValueSetId));
    }

    @Nullable
    private static String getDownActionId(@Nullable LevelThresholdValueComplexTypeChoice7 choice7) {
        // Same literal-or-function rule as getUpActionId, applied to the down action id.
        if (choice7 == null) return null;
        String downActionId = choice7.getDownActionLogEventTypeId();
        if (downActionId != null) return downActionId;
        String downActionIdFunction = choice7.getDownActionLogEventTypeIdFunction();
        // A down action id function text without '@' is used as a literal id.
        if (downActionIdFunction.indexOf('@') == -1) return downActionIdFunction;
        return null;
    }

    @Nullable
    private static LevelThresholdValue createEventThresholdValuesFromCastor(
        AttributeDefs defs,
        LocationRelations relations,
        EventThresholdValuesComplexType c,
        ThresholdGroups groups,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable UnitConversion unitConversion,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) {
        // An event threshold always gets its value from a function and its id as a literal, so it
        // is looked up in the groups like a plain level value.
        String v = c.getValueFunction();
        String id = c.getEventThresholdId();

        // The value function is built unconditionally, and the literal value is passed as NaN so
        // resolution always evaluates this function.
        NumberAttributeFunction valueFunction = new NumberAttributeFunction(
                defs,
                relations,
                TaskRunDescriptor.NONE,
                v,
                file,
                TextUtils.lazyFormat("level threshold %s of threshold value set %s", id, thresholdValueSetId));

        // The label of an event threshold is always a function; there is no literal label variant
        // here.
        TextAttributeFunction labelFunction = new TextAttributeFunction(
                defs,
                relations,
                TaskRunDescriptor.NONE,
                c.getLabelFunction(),
                file,
                TextUtils.lazyFormat("level threshold %s of threshold value set %s", id, thresholdValueSetId));

        // Without a parameter id function the threshold applies to every parameter; with one,
        // resolution returns NaN for non-matching parameters.
        TextAttributeFunction parameterIdFunction = c.getParameterIdFunction() == null ?
                 TextAttributeFunction.NONE :
                 new TextAttributeFunction(
                        defs,
                        relations,
                        TaskRunDescriptor.NONE,
                        c.getParameterIdFunction(),
                        file,
                        TextUtils.lazyFormat("level threshold %s of threshold value set %s", id, thresholdValueSetId));

        // The enabled function is always built; during resolution it switches the threshold off
        // where it has no value or evaluates to false.
        BooleanAttributeFunction enabledFunction = new BooleanAttributeFunction(
                defs,
                relations,
                TaskRunDescriptor.NONE,
                c.getEnabledFunction(),
                file,
                TextUtils.lazyFormat("level threshold %s of threshold value set %s", id, thresholdValueSetId));

        // Event thresholds carry no action ids, tool tip, comment, warning areas or aggregation
        // spans, so those are passed as null, NONE or empty arrays.
        LevelThresholdValue tv = createFromCastor(
            groups,
            valueFunction,
            thresholdValueSetId,
            file,
            unitConversion,
            id,
            TextAttributeFunction.NONE,
            Float.NaN,
            Clasz.longs.emptyArray(),
            Clasz.floats.emptyArray(),
            NumberAttributeFunction.clasz.emptyArray(),
            null,
            TextAttributeFunction.NONE,
            null,
            TextAttributeFunction.NONE,
            null,
            labelFunction,
            null,
            TextAttributeFunction.NONE,
            parameterIdFunction,
            enabledFunction,
            TextAttributeFunction.NONE,
            c.getDescription(),
            TextAttributeFunction.NONE,
            null,
            TextAttributeFunction.NONE,
            Clasz.strings.emptyArray(),
            thresholdValueType);
        // Event threshold values are always visible in the events display; there is no
        // configuration attribute for them.
        if (tv != null)
            tv.visible = true;
        return tv;
    }

    @Nullable
    private static LevelThresholdValue createFromCastor(
        AttributeDefs defs,
        LocationRelations relations,
        AggregationLevelThresholdValuesComplexType c,
        ThresholdGroups groups,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable UnitConversion unitConversion,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) throws Exception {
        // The choice holds either literal values per time span or value functions per time span;
        // one array is filled and the other stays empty, which the constructor's length check
        // permits.
        AggregationLevelThresholdValuesComplexTypeChoice choice = c.getAggregationLevelThresholdValuesComplexTypeChoice();

        long[] aggregationTimeSpans;
        float[] aggregationValues;
        NumberAttributeFunction[] thresholdValueFunctions;
        // Span lengths are converted from their castor form per entry; if neither variant has
        // entries an Error is thrown instead of a config file error.
        if (choice.getTimeSpanValueCount() > 0) {
            AggregationTimeSpanValueComplexType[] timeSpanValues = choice.getTimeSpanValue();
            aggregationTimeSpans = new long[timeSpanValues.length];
            aggregationValues = new float[timeSpanValues.length];
            for (int i = 0; i < timeSpanValues.length; i++) {
                aggregationTimeSpans[i] = CastorUtils.createTimeSpanFromCastor(timeSpanValues[i], file);
                aggregationValues[i] = timeSpanValues[i].getValue();
            }

            // With literal span values no per-span functions exist, so resolution copies the
            // literals from levelThresholdValuesForAggregationTimeSpans.
            thresholdValueFunctions = NumberAttributeFunction.clasz.emptyArray();
        } else if (choice.getTimeSpanValueFunctionCount() > 0) {
            // Each span gets its own value function; all of them share the same location,
            // parameter and time when resolved.
            AggregationTimeSpanValueFunctionComplexType[] timeSpanValueFunctions = choice.getTimeSpanValueFunction();
            aggregationTimeSpans = new long[timeSpanValueFunctions.length];
            thresholdValueFunctions = new NumberAttributeFunction[timeSpanValueFunctions.length];
            for (int i = 0; i < timeSpanValueFunctions.length; i++) {
                aggregationTimeSpans[i] = CastorUtils.createTimeSpanFromCastor(timeSpanValueFunctions[i], file);
                thresholdValueFunctions[i] = new NumberAttributeFunction(
                        defs,
                        relations,
                        TaskRunDescriptor.NONE,
                        timeSpanValueFunctions[i].getValue(),
                        file,
                        TextUtils.lazyFormat("level threshold %s of threshold value set %s", c.getLevelThresholdId(), thresholdValueSetId));
            }
            // With per-span functions no literal levels exist, so resolution reads the functions
            // instead.
            aggregationValues = Clasz.floats.emptyArray();
        } else
            throw new Error("Invalid choice configured in schema.");

        // Label handling matches plain level values: a literal, a function, or nothing when the
        // choice is absent.
        String label = null;
        TextAttributeFunction labelFunction = TextAttributeFunction.NONE;
        AggregationLevelThresholdValuesComplexTypeChoice2 choice2 = c.getAggregationLevelThresholdValuesComplexTypeChoice2();
        if (choice2 != null) {
            if (choice2.getLabel() != null) {
                label = choice2.getLabel();
            }
            else {
                labelFunction = new TextAttributeFunction(
                    defs,
                    relations,
                    TaskRunDescriptor.NONE,
                    choice2.getLabelFunction(),
                    file,
                    TextUtils.lazyFormat("level threshold %s of threshold value set %s", c.getLevelThresholdId(), thresholdValueSetId));
            }
        }

        String toolTip = null;
        TextAttributeFunction toolTipFunction = TextAttributeFunction.NONE;
        // Same '@' rule as for plain level values decides between a literal and a function tool
        // tip.
        if (c.getToolTip() != null) {
            if (c.getToolTip().indexOf('@') == -1) {
                toolTip = c.getToolTip();
            }
            else {
                toolTipFunction = new TextAttributeFunction(
                    defs,
                    relations,
                    TaskRunDescriptor.NONE,
                    c.getToolTip(),
                    file,
                    TextUtils.lazyFormat("level threshold %s of threshold value set %s", c.getLevelThresholdId(), thresholdValueSetId));
            }
        }
        // Aggregation values only support a literal level threshold id, so no id function is
        // passed below.
        String id = c.getLevelThresholdId();
        String description = c.getDescription();

        String[] warningAreas = c.getWarningAreaCount() == 0 ? Clasz.strings.emptyArray() : c.getWarningArea();
        // Action ids of aggregation values are literals only; no action id functions are built.
        String upActionId = c.getUpActionLogEventTypeId();
        String downActionId = c.getDownActionLogEventTypeId();
        // Literal value NaN and value function NONE tell resolution to skip the scalar path and
        // use the span arrays.
        LevelThresholdValue tv = createFromCastor(
            groups,
            NumberAttributeFunction.NONE,
            thresholdValueSetId,
            file,
            unitConversion,
            id,
            TextAttributeFunction.NONE,
            Float.NaN,
            aggregationTimeSpans,
            aggregationValues,
            thresholdValueFunctions,
            upActionId,
            TextAttributeFunction.NONE,
            downActionId,
            TextAttributeFunction.NONE,
            label,
            labelFunction,
            toolTip,
            toolTipFunction,
            TextAttributeFunction.NONE,
            BooleanAttributeFunction.NONE,
            TextAttributeFunction.NONE,
            description,
            TextAttributeFunction.NONE,
            null,
            TextAttributeFunction.NONE,
            warningAreas,
            thresholdValueType);
        // For existing level thresholdValues, set the attribute of visibility
        if (tv != null && c.hasVisibleInEventsDisplay()) {
            // As for plain level values, visibility changes only when the attribute is configured.
            tv.visible = c.getVisibleInEventsDisplay();
        }
        return tv;
    }

    @Nullable
    private static LevelThresholdValue createFromCastor(
        ThresholdGroups groups,
        NumberAttributeFunction valueFunction,
        String thresholdValueSetId,
        ConfigFile file,
        @Nullable UnitConversion unitConversion,
        @Nullable String levelThresholdId,
        TextAttributeFunction levelThresholdIdFunction,
        float value,
        long[] aggregationTimeSpans,
        float[] aggregationValues,
        NumberAttributeFunction[] thresholdValueFunctions,
        @Nullable String upActionId,
        TextAttributeFunction upActionIdFunction,
        @Nullable String downActionId,
        TextAttributeFunction downActionIdFunction,
        @Nullable String label,
        TextAttributeFunction labelFunction,
        @Nullable String toolTip,
        TextAttributeFunction toolTipFunction,
        TextAttributeFunction parameterIdFunction,
        BooleanAttributeFunction enabledFunction,
        TextAttributeFunction targetLocationIdFunction,
        @Nullable String description,
        TextAttributeFunction descriptionFunction,
        @Nullable String comment,
        TextAttributeFunction commentFunction,
        String[] warningAreas,
        ThresholdValueSet.ThresholdValueType thresholdValueType
    ) {
        // getValue looks up spans with a binary search, which needs ascending order; e.g. spans of
        // 1h, 24h, 6h are rejected here and the entry is dropped.
        if (aggregationTimeSpans.length > 0 && !LongArrayUtils.isAscending(aggregationTimeSpans)) {
            log.error("Config error: Aggregation timeSpans for level threshold in thresholdValueSet %s not sorted ascending. Please adjust configuration.%n%s", thresholdValueSetId, file);
            return null;
        }

        // Action id checks only log a warning; the value is still created with the questionable
        // id.
        if (!CastorUtils.isValidPrimaryValidationActionId(upActionId)) {
            log.warn("The upActionLogEventTypeId '%s' configured in thresholdValueSet with id '%s' is empty or does not contain a dot. If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. Please either remove upActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Up'.", upActionId, thresholdValueSetId);
        }

        if (!CastorUtils.isValidPrimaryValidationActionId(downActionId)) {
            log.warn("The downActionLogEventTypeId '%s' configured in thresholdValueSet with id '%s' is empty or does not contain a dot. If this id does not contain a dot, then the action event is not visible to the master controller and does not trigger any actions. Please either remove downActionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Down'.", downActionId, thresholdValueSetId);
        }

        // A null id means the threshold is chosen later by levelThresholdIdFunction, so NONE is
        // stored; a literal id missing from the groups also yields NONE, which the next check
        // catches.
        LevelThreshold levelThreshold = levelThresholdId == null ? LevelThreshold.NONE : ObjectUtils.defaultIfNull(groups.getLevelThreshold(levelThresholdId), LevelThreshold.NONE);
        // A literal id that resolves to NONE is a configuration error, and returning null makes
        // createFromCastor drop the entry.
        if (levelThresholdId != null && levelThreshold.isNone()) {
            log.error("Invalid configuration: level threshold with id '%s' used in threshold value set '%s' is not defined in thresholds configuration file.%n%s", levelThresholdId, thresholdValueSetId, file);
            return null;
        }

        // Config-state instances have no resolved target location, keep the set-level unit
        // conversion and are marked unresolved.
        return new LevelThresholdValue(
            levelThreshold,
            levelThresholdIdFunction,
            value,
            valueFunction,
            aggregationTimeSpans,
            aggregationValues,
            thresholdValueFunctions,
            upActionId,
            upActionIdFunction,
            downActionId,
            downActionIdFunction,
            label,
            labelFunction,
            toolTip,
            toolTipFunction,
            parameterIdFunction,
            enabledFunction,
            null,
            targetLocationIdFunction,
            description,
            descriptionFunction,
            comment,
            commentFunction,
            warningAreas,
            thresholdValueType,
            unitConversion,
            false);
    }

    private LevelThresholdValue(
        LevelThreshold levelThreshold,
        TextAttributeFunction levelThresholdIdFunction,
        float value,
        NumberAttributeFunction levelThresholdValueFunction,
        long[] aggregationTimeSpans,
        float[] levelThresholdValuesForAggregationTimeSpans,
        NumberAttributeFunction[] levelThresholdValueFunctionsForAggregationTimeSpans,
        @Nullable CharSequence upActionId,
        TextAttributeFunction upActionIdFunction,
        @Nullable CharSequence downActionId,
        TextAttributeFunction downActionIdFunction,
        @Nullable CharSequence label,
        TextAttributeFunction labelFunction,
        @Nullable CharSequence toolTip,
        TextAttributeFunction toolTipFunction,
        TextAttributeFunction parameterIdFunction,
        BooleanAttributeFunction enabledFunction,
        @Nullable String resolvedTargetLocationId,
        TextAttributeFunction targetLocationIdFunction,
        @Nullable CharSequence description,
        TextAttributeFunction descriptionFunction,
        @Nullable CharSequence comment,
        TextAttributeFunction commentFunction,
        String[] warningAreas,
        ThresholdValueSet.ThresholdValueType thresholdValueType,
        @Nullable UnitConversion unitConversion,
        boolean resolved
    ) {
        // Non-empty value or function arrays must match the span count, while empty ones are
        // allowed; e.g. 3 spans with 0 values and 3 functions pass, 3 spans with 2 values throw.
        if ((levelThresholdValuesForAggregationTimeSpans.length > 0 && aggregationTimeSpans.length != levelThresholdValuesForAggregationTimeSpans.length) ||
                (levelThresholdValueFunctionsForAggregationTimeSpans.length > 0 && aggregationTimeSpans.length != levelThresholdValueFunctionsForAggregationTimeSpans.length)) {
            throw new IllegalArgumentException(
                "aggregationTimeSpans, levelThresholdValuesForAggregationTimeSpans, levelThresholdValueFunctionsForAggregationTimeSpans should all have the same length");
        }

        // Arrays are stored as given, so factories and resolved copies share the span array
        // between instances.
        this.levelThresholdIdFunction = levelThresholdIdFunction;
        this.value = value;
        this.levelThresholdValueFunction = levelThresholdValueFunction;
        this.aggregationTimeSpans = aggregationTimeSpans;
        this.levelThresholdValuesForAggregationTimeSpans = levelThresholdValuesForAggregationTimeSpans;
        this.levelThresholdValueFunctionsForAggregationTimeSpans = levelThresholdValueFunctionsForAggregationTimeSpans;
        this.upActionId = upActionId;
        this.upActionIdFunction = upActionIdFunction;
        this.downActionId = downActionId;
        this.downActionIdFunction = downActionIdFunction;
        this.label = label;
        this.labelFunction = labelFunction;
        this.toolTip = toolTip;
        this.toolTipFunction = toolTipFunction;
        this.parameterIdFunction = parameterIdFunction;
        this.enabledFunction = enabledFunction;
        this.targetLocationIdFunction = targetLocationIdFunction;
        this.description = description;
        this.descriptionFunction = descriptionFunction;
        this.comment = comment;
        this.commentFunction = commentFunction;
        this.levelThreshold = levelThreshold;
        this.warningAreas = warningAreas;
        this.thresholdValueType = thresholdValueType;
        this.unitConversion = unitConversion;
        this.resolved = resolved;
        this.resolvedTargetLocationId = resolvedTargetLocationId;
    }

    /**
     * Returns the level threshold ID.
     *
     * @return the level threshold ID
     */
    @Nullable
    public String getLevelThresholdId() {
        // Returns the id of the stored LevelThreshold, which for id-function values before
        // resolution is the id of LevelThreshold.NONE.
        return levelThreshold.getId();
    }

    boolean hasLevelThresholdIdFunction() {
        // True only when the level threshold id is given by a function, i.e. levelThreshold is
        // still NONE on this config-state instance.
        return !levelThresholdIdFunction.isNone();
    }

    /**
     * Returns the level threshold.
     *
     * @return the level threshold
     */
    public LevelThreshold getLevelThreshold() {
        // On resolved copies this is the threshold chosen by the id function, or the configured
        // one when no function exists.
        return levelThreshold;
    }

    /**
     * Returns the threshold level. When the value is aggregation time span aware, the value configured
     * for the given aggregation time span is returned, or NaN when that time span is not configured.
     *
     * <br>
     * This operation requires that the config is resolved using {@link #createResolvedLevelThresholdValue} method.
     *
     * @param time the aggregation time span to look up
     * @return the threshold level
     */
    public float getValue(long time) {
        // Unresolved values may still hold NaN placeholders and unevaluated functions, so reading
        // them is refused.
        ExceptionUtils.illegalStateWhen(!this.resolved);
        // Values without aggregation spans ignore the time argument and return the single resolved
        // level.
        if (aggregationTimeSpans.length == 0) return value;
        // Only an exact span match counts; with spans 3600000 and 86400000 a time of 86400000
        // gives index 1, while 7200000 gives a negative index and therefore NaN.
        int index = LongArrayUtils.binarySearch(aggregationTimeSpans, 0, aggregationTimeSpans.length, time);
        return index < 0 ? Float.NaN : levelThresholdValuesForAggregationTimeSpans[index];
    }

    public boolean isAggregationTimeSpanAware() {
        // A value is span aware whenever spans were configured, whether the span levels are
        // literals or functions.
        return aggregationTimeSpans.length > 0;
    }

    @Nullable
    public String getUpActionLogEventTypeId() {
        // Converts the stored character sequence, which on resolved copies may be the evaluated
        // function text.
        return TextUtils.toString(upActionId);
    }

    @Nullable
    public String getDownActionLogEventTypeId() {
        return TextUtils.toString(downActionId);
    }

    @Nullable
    public String getDescription() {
        return TextUtils.toString(description);
    }

    @Nullable
    public String getComment() {
        return TextUtils.toString(comment);
    }

    @Nullable
    public String getLabel() {
        // Labels may come from a function, so only the resolved copy holds the final text.
        ExceptionUtils.illegalStateWhen(!this.resolved);
        return TextUtils.toString(label);
    }

    @Nullable
    public String getToolTip() {
        // Like getLabel, requires a resolved copy because the tool tip may have been produced by a
        // function.
        ExceptionUtils.illegalStateWhen(!this.resolved);
        return TextUtils.toString(toolTip);
    }

    /**
     * Works on both config-state and resolved instances; resolved copies have toolTipFunction NONE
     * and so return the stored evaluated text.
     */
    @Nullable
    public String getToolTip(Location location, Parameter parameter, long timeStamp) {
        // A tool tip function is evaluated for the given location, parameter and time on each
        // call; otherwise the literal tool tip is returned.
        if (!this.toolTipFunction.isNone()) {
            return TextUtils.toString(toolTipFunction.getText(parameter, location, timeStamp));
        }
        return TextUtils.toString(this.toolTip);
    }

    public String toString() {
        // The id may be null, e.g. for LevelThreshold.NONE, so an empty string is used; the label
        // is appended after a space when present.
        String s = TextUtils.defaultIfNull(levelThreshold.getId(), "");
        if (label != null) {
            s+= " " + label;
        }
        return s;
    }

    public String[] getWarningAreas() {
        return ObjectUtils.unsafe(this.warningAreas);
    }

    public int getNumberOfWarningAreas() {
        // Counts the stored array, which is empty rather than null when no warning areas are
        // configured.
        return this.warningAreas.length;
    }

    /**
     * Create resolved level threshold value, which is a copy with actual computed threshold level value.
     * If there are attribute functions specified, resolve them using given parameter, location and event times series.
     *
     * @param idMapper               mapping information
     * @param rating                 rating curve
     * @param parameter              parameter
     * @param location               location info
     * @param time                   time
     * @param unitConversion         unit conversion
     * @param index                  index used for resolving multiple time series
     * @param allThresholdGroups     all defined threshold groups for resolving alternative levels
     * @param actionEventCodeMapping extends the action event code mapping if event id functions are present
     * @return resolved level threshold or <code>null</code> if resolved level threshold value is undefined
     */
    @Nullable
    LevelThresholdValue createResolvedLevelThresholdValue(
        @Nullable DeprecatedRatingCurveTransformation idMapper,
        @Nullable RatingCurve rating,
        ThresholdValueSet.ThresholdValueType userDefinedThresholdValueType,
        Location location,
        long time,
        UnitConversion unitConversion,
        boolean ignoreGeoZ,
        Parameter parameter,
        int index,
        ThresholdGroupList thresholdGroupList,
        ThresholdGroups allThresholdGroups,
        ThresholdValueSets.ActionEventCodesExtender actionEventCodeMapping
    ) {
        // For span-aware values the scalar result is always NaN, and for scalar values the span
        // array is empty; the null check below relies on this split.
        float value = resolveLevelThresholdValue(idMapper, rating, userDefinedThresholdValueType, location, time, unitConversion, ignoreGeoZ, parameter, index);
        float[] thresholdValues = resolveLevelThresholdValuesForAggregationTimeSpans(idMapper, rating, userDefinedThresholdValueType, location, time, unitConversion, ignoreGeoZ, parameter);

        // The copy is dropped when neither result is usable; e.g. scalar NaN with span values 2.0
        // and NaN returns null, while span values 2.0 and 3.5 continue.
        if (Float.isNaN(value) && (thresholdValues.length == 0 || FloatArrayUtils.containsNaN(thresholdValues)))
            return null;

        // A function-based id that yields no id or an id not found in the allowed groups also
        // drops the copy.
        LevelThreshold resolvedLevelThreshold = resolveLevelThreshold(levelThresholdIdFunction, levelThreshold, location, time, index, thresholdGroupList, allThresholdGroups);
        if (resolvedLevelThreshold == null)
            return null;

        String resolvedTargetLocationId = null;
        // The target location is only evaluated when a function exists; index -1 falls back to the
        // first value.
        if (!this.targetLocationIdFunction.isNone()) {
            resolvedTargetLocationId = index == -1 ? this.targetLocationIdFunction.getText(location, time, 0) : this.targetLocationIdFunction.getText(location, time, index);
        }

        // Each text takes the function result when a function exists and otherwise the literal, so
        // the copy needs no functions.
        CharSequence resolvedDescription = resolveLevelThresholdText(this.descriptionFunction, this.description, location, time, index);
        CharSequence resolvedComment = resolveLevelThresholdText(this.commentFunction, this.comment, location, time, index);
        CharSequence resolvedUpActionId = resolveLevelThresholdText(this.upActionIdFunction, this.upActionId, location, time, index);
        CharSequence resolvedDownActionId = resolveLevelThresholdText(this.downActionIdFunction, this.downActionId, location, time, index);
        // Action ids produced by functions are not known from configuration, so they are
        // registered with the extender as each copy is resolved.
        if (!this.upActionIdFunction.isNone() || !this.downActionIdFunction.isNone()){
            actionEventCodeMapping.addActionEventCode(TextUtils.toString(resolvedUpActionId), TextUtils.toString(resolvedDownActionId));
        }

        // Label and tool tip are resolved last and stored as literals; getLabel and getToolTip
        // read them on the returned copy.
        CharSequence resolvedLabel = resolveLevelThresholdText(this.labelFunction, this.label, location, time, index);

        CharSequence resolvedToolTip = resolveLevelThresholdText(this.toolTipFunction, this.toolTip, location, time, index);

        // The copy stores all functions as NONE, the requested value type, no unit conversion and
        // resolved true; visibility is not passed, so the copy starts with the default true.
        return new LevelThresholdValue(
            resolvedLevelThreshold,
            TextAttributeFunction.NONE,
            value,
            NumberAttributeFunction.NONE,
            aggregationTimeSpans,
            thresholdValues,
            NumberAttributeFunction.clasz.emptyArray(),
            resolvedUpActionId,
            TextAttributeFunction.NONE,
            resolvedDownActionId,
            TextAttributeFunction.NONE,
            resolvedLabel,
            TextAttributeFunction.NONE,
            resolvedToolTip,
            TextAttributeFunction.NONE,
            TextAttributeFunction.NONE,
            BooleanAttributeFunction.NONE,
            resolvedTargetLocationId,
            TextAttributeFunction.NONE,
            resolvedDescription,
            TextAttributeFunction.NONE,
            resolvedComment,
            TextAttributeFunction.NONE,
            warningAreas,
            userDefinedThresholdValueType,
            null,
            true);
    }

    @Nullable
    private static LevelThreshold resolveLevelThreshold(
        TextAttributeFunction levelThresholdIdFunction,
        @Nullable LevelThreshold levelThreshold,
        Location location,
        long time,
        int index,
        ThresholdGroupList thresholdGroupList,
        ThresholdGroups allThresholdGroups
    ) {
        // Without an id function the configured threshold is kept, even if its id is NONE.
        if (levelThresholdIdFunction.isNone()) return levelThreshold;

        // With index -1 the two-argument variant of getText is used instead of an explicit value
        // index.
        String levelThresholdId = index != -1
            ? levelThresholdIdFunction.getText(location, time, index)
            : levelThresholdIdFunction.getText(location, time);

        // The evaluated id is then looked up within the groups that are in scope.
        return getLevelThresholdFromGroup(levelThresholdId, thresholdGroupList, allThresholdGroups);
    }

    @Nullable
    private static LevelThreshold getLevelThresholdFromGroup(
        @Nullable String levelThresholdId,
        @Nullable ThresholdGroupList thresholdGroupList,
        ThresholdGroups allThresholdGroups
    ) {
        // A function that produced no id means no threshold, which makes the resolved copy null.
        if (levelThresholdId == null) {
            return null;
        }

        // the scope is set to all, return a level threshold from all groups
        if(thresholdGroupList == null){
            // A null group list means all groups are in scope; a missing id is logged as a
            // configuration error.
            LevelThreshold levelThreshold = allThresholdGroups.getLevelThreshold(levelThresholdId);
            if (levelThreshold != null)
                return levelThreshold;
            else {
                log.error("Config.Error: No level threshold found with id %s", levelThresholdId);
                return null;
            }
        }
        else {
            // Groups are searched in list order and the first group that defines the id wins;
            // later groups with the same id are ignored.
            for (int i = 0; i < thresholdGroupList.size(); ++i) {
                ThresholdGroup thresholdGroup = thresholdGroupList.get(i);
                LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
                if(levelThreshold != null)
                    return levelThreshold;
            }
        }
        // An id absent from every listed group returns null without logging, unlike the all-groups
        // case.
        return null;
    }

    @Nullable
    private static CharSequence resolveLevelThresholdText(
        TextAttributeFunction function,
        @Nullable CharSequence fallback,
        Location location,
        long time,
        int index
    ) {
        // The literal fallback is returned unchanged when there is no function, so null stays
        // null.
        if (function.isNone())
            return fallback;
        // without a value index the first value of the function is used
        return index != -1
            ? function.getCharSequence(location, time, index)
            : function.getCharSequence(location, time, 0);
    }

    private float resolveLevelThresholdValue(
        @Nullable DeprecatedRatingCurveTransformation idMapper,
        @Nullable RatingCurve rating,
        ThresholdValueSet.ThresholdValueType userDefinedThresholdValueType,
        Location location,
        long time,
        @Nullable UnitConversion unitConversion,
        boolean ignoreGeoZ,
        Parameter parameter,
        int index
    ) {
        // Span-aware values are resolved by the aggregation method instead; NaN here tells the
        // caller to use the span array.
        if (this.aggregationTimeSpans.length > 0) return Float.NaN;

        // The parameter id function restricts event thresholds to one parameter; index -1 uses the
        // first value.
        if (!parameterIdFunction.isNone()) {
            String parameterId = index == -1
                ? parameterIdFunction.getText(location, time, 0)
                : parameterIdFunction.getText(location, time, index);
            // A parameter id differing from the function result makes the threshold unavailable
            // for this parameter and location.
            if (!TextUtils.equals(parameter.getId(), parameterId)) return Float.NaN;
        }

        if (!enabledFunction.isNone()) {
            // A location without any enabled value, or whose value at the given index is false,
            // gets no threshold.
            if (enabledFunction.getValueCount(location, time) == 0) return Float.NaN;
            else if (index == -1
                ? !enabledFunction.getBoolean(location, time)
                : !enabledFunction.getBoolean(location, time, index)) return Float.NaN;
        }

        float value;
        // Literal values are used directly; otherwise the value function is evaluated, with index
        // -1 evaluating by parameter instead of by value index.
        if (levelThresholdValueFunction.isNone()) {
            value = this.value;
        }
        else {
            // Simple expressions are evaluated without locking; other expressions take the lock on
            // the function object, so one function instance is evaluated by only one thread at a
            // time.
            if (levelThresholdValueFunction.isSimpleExpression()) {
                value = (float)(
                    index == -1
                        ? levelThresholdValueFunction.getNumber(parameter, location, time)
                        : levelThresholdValueFunction.getNumber(location, time, index));
            }
            else {
                synchronized (levelThresholdValueFunction) {
                    value = (float)(
                        index == -1
                            ? levelThresholdValueFunction.getNumber(parameter, location, time)
                            : levelThresholdValueFunction.getNumber(location, time, index));
                }
            }
        }

        // unit conversion configured for the threshold value set itself
        if (this.unitConversion != null) { // e.g. ft -> cm, t/ha -> kg/ha (more user friendly)
            // The set-level conversion runs first so that geo height and rating curve work on the
            // converted value.
            value = this.unitConversion.convert(value);
        }

        // Threshold levels relative to the location are shifted by its height at the given time;
        // e.g. 1.5 at a location with z 10.0 becomes 11.5, and a NaN height leaves the value
        // unchanged.
        if (!ignoreGeoZ) {
            double geoZ = location.getGeoPoint(time).getZ();
            if (!Double.isNaN(geoZ)) {
                value += (float) geoZ;
            }
        }

        // apply rating curve transformation for thresholds defined in stage/thresholdValueType and requested in discharge and vice versa
        if (idMapper != null || rating != null)  {
            // Applied after the height shift, so the rating curve sees the absolute level.
            value = convertForRatingCurve(idMapper, rating, userDefinedThresholdValueType, value, time);
        }

        // feedback to result requested measurement unit defined in the actual config
        if (unitConversion != null) {
            // The caller's conversion is applied last so the result is in the unit requested by
            // the consuming configuration.
            value = unitConversion.convert(value);
        }

        // Can still be NaN, e.g. when a value function yields NaN, which
        // createResolvedLevelThresholdValue treats as undefined.
        return value;
    }

    private float[] resolveLevelThresholdValuesForAggregationTimeSpans(
        @Nullable DeprecatedRatingCurveTransformation idMapper,
        @Nullable RatingCurve rating,
        ThresholdValueSet.ThresholdValueType userDefinedThresholdValueType,
        Location location,
        long time,
        @Nullable UnitConversion unitConversion,
        boolean ignoreGeoZ,
        Parameter parameter
    ) {
        // Scalar values return an empty array, which createResolvedLevelThresholdValue reads as
        // not span aware.
        if (aggregationTimeSpans.length == 0) return Clasz.floats.emptyArray();

        // A new array is filled per call, so the config-state literals are never modified.
        float[] thresholdValues = new float[aggregationTimeSpans.length];
        for (int i = 0; i < aggregationTimeSpans.length; i++) {
            // Per-span functions take precedence when present; they are always evaluated by
            // parameter, without a value index.
            if (levelThresholdValueFunctionsForAggregationTimeSpans.length > 0) {
                NumberAttributeFunction levelThresholdValueFunction = levelThresholdValueFunctionsForAggregationTimeSpans[i];
                // Every per-span function evaluation takes the lock on that function, with no
                // simple-expression shortcut as in the scalar path.
                synchronized (levelThresholdValueFunction) {
                    thresholdValues[i] = (float) levelThresholdValueFunction.getNumber(parameter, location, time);
                }
            } else
                thresholdValues[i] = levelThresholdValuesForAggregationTimeSpans[i];

            // Each span value goes through the same chain as scalar values: set-level conversion,
            // height, rating curve, requested conversion, in that order.
            if (this.unitConversion != null) { // e.g. ft -> cm, t/ha -> kg/ha (more user friendly)
                thresholdValues[i] = this.unitConversion.convert(thresholdValues[i]);
            }

            // The location height is read again for each span, so every span is shifted by the
            // same height at the given time.
            if (!ignoreGeoZ) {
                double geoZ = location.getGeoPoint(time).getZ();
                if (!Double.isNaN(geoZ))
                    thresholdValues[i] += (float) geoZ;
            }
            
            // Uses the same stage and discharge rules as the scalar path for each span value.
            if (idMapper != null || rating != null)  {
                thresholdValues[i] = convertForRatingCurve(idMapper, rating,userDefinedThresholdValueType, thresholdValues[i], time);
            }
            
            // Converts each span value to the unit requested by the caller as the last step.
            if (unitConversion != null)
                thresholdValues[i] = unitConversion.convert(thresholdValues[i]);
        }
        // Parameter id and enabled functions are not checked on this path; span values rely only
        // on their own results.
        return thresholdValues;
    }

    private float convertForRatingCurve(@Nullable DeprecatedRatingCurveTransformation idMapper, @Nullable RatingCurve rating, ThresholdValueSet.ThresholdValueType userDefinedThresholdValueType, float v, long time) {
        // Only a mismatch between stage and discharge triggers a transformation; e.g. configured
        // STAGE requested DISCHARGE converts, while STAGE requested STAGE, or any OTHER type,
        // returns v unchanged.
        if (thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE && userDefinedThresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE ||
            thresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE && userDefinedThresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE) {
            // A deprecated transformation takes priority over a rating curve when both are given.
            if(idMapper != null) {
                // reverse the transformation when the requested type is the input side of the configured rating curve
                boolean toFlow = idMapper.getRatingCurveType().equals(RatingCurveTypeEnumStringType.LEVELTOFLOW.toString()) && userDefinedThresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE
                    || idMapper.getRatingCurveType().equals(RatingCurveTypeEnumStringType.FLOWTOLEVEL.toString()) && userDefinedThresholdValueType == ThresholdValueSet.ThresholdValueType.DISCHARGE;
                // The direction must be set on the shared transformation before convert, because
                // convert uses the direction last set.
                idMapper.setReverseTransformation(toFlow);
                // The time is passed so the transformation can use the curve valid at that moment.
                v = idMapper.convert(v, time);
            } else {
                // Callers only enter when idMapper or rating is non-null, so with idMapper null
                // the rating is present.
                assert rating != null;
                // The target type picks the direction: a requested STAGE converts a discharge
                // threshold to stage, a requested DISCHARGE converts a stage threshold to
                // discharge.
                switch (userDefinedThresholdValueType) {
                    case STAGE:
                        v = rating.toStage(v);
                        break;
                    case DISCHARGE:
                        v = rating.toDischarge(v);
                        break;
                    // Cannot be reached inside the outer condition, which requires the requested
                    // type to be STAGE or DISCHARGE.
                    case OTHER:
                        break;
                }
            }
        }
        return v;
    }

    @Override public boolean equals(@Nullable Object o) {
        // Equality delegates to fastEquals, so both use the same fields.
        return o instanceof LevelThresholdValue && fastEquals((LevelThresholdValue)o);
    }

    public boolean fastEquals(@Nullable LevelThresholdValue other) {
        if (this == other) return true;
        if (other == null) return false;
        // The hash comes from the level threshold only, so values of different thresholds are
        // rejected before any field comparison.
        if (hashCode() != other.hashCode()) return false;

        // Compared fields are value, threshold, warning areas, action ids, label, description,
        // comment, spans and span values; tool tip, functions, visibility, value type and target
        // location are not compared.
        if (!MathUtils.equals(this.value, other.value)) return false;
        if (!this.levelThreshold.fastEquals(other.levelThreshold)) return false;
        // Warning areas are compared element by element, so order matters.
        if (!ObjectArrayUtils.equals(this.warningAreas, 0, this.warningAreas.length, other.warningAreas, 0, other.warningAreas.length)) return false;

        if (!TextUtils.equals(this.upActionId, other.upActionId)) return false;
        if (!TextUtils.equals(this.downActionId, other.downActionId)) return false;
        if (!TextUtils.equals(this.label, other.label)) return false;
        if (!TextUtils.equals(this.description, other.description)) return false;
        if (!TextUtils.equals(this.comment, other.comment)) return false;

        // Span lengths and resolved span values must match element by element, including their
        // counts.
        if (!LongArrayUtils.equals(this.aggregationTimeSpans, 0, this.aggregationTimeSpans.length, other.aggregationTimeSpans, 0, other.aggregationTimeSpans.length)) return false;
        if (!FloatArrayUtils.equals(this.levelThresholdValuesForAggregationTimeSpans, 0, this.levelThresholdValuesForAggregationTimeSpans.length, other.levelThresholdValuesForAggregationTimeSpans, 0, other.levelThresholdValuesForAggregationTimeSpans.length)) return false;

        return true;
    }

    @Override public int hashCode() {
        // Values sharing a level threshold share a hash code, consistent with fastEquals requiring
        // equal thresholds.
        return levelThreshold.hashCode();
    }

    public long getMemorySize() {
        // Returns 0 for an instance already counted, so shared instances are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        // Counts the shallow size plus texts, warning areas, value and span arrays; attribute
        // functions, tool tip and per-span functions are not included.
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(upActionId) +
                MemorySizeUtils.sizeOf(downActionId) +
                MemorySizeUtils.sizeOf(warningAreas) +
                MemorySizeUtils.sizeOf(label) +
                MemorySizeUtils.sizeOf(description) +
                MemorySizeUtils.sizeOf(comment) +
                MemorySizeUtils.sizeOf(Float.valueOf(value)) +
                MemorySizeUtils.sizeOf(aggregationTimeSpans) +
                MemorySizeUtils.sizeOf(levelThresholdValuesForAggregationTimeSpans);
    }

    public boolean containsNaN() {
        // Only meaningful on resolved copies, where span values have been computed.
        ExceptionUtils.illegalStateWhen(!this.resolved);
        // Scalar values test the single level; span-aware values report NaN if any span value is
        // NaN.
        if (aggregationTimeSpans.length == 0) return Float.isNaN(this.value);
        for (float thresholdValue : this.levelThresholdValuesForAggregationTimeSpans)
            if (Float.isNaN(thresholdValue)) return true;
        return false;
    }

    public ThresholdValueSet.ThresholdValueType getThresholdValueType() {
        return thresholdValueType;
    }

    public boolean isAvailable(Parameter parameter, Location location, long timeStamp) {
        // Outside the threshold's season the value is never available, regardless of its level.
        if (!levelThreshold.getSeason().contains(timeStamp))
            return false;

        // A literal level that is not NaN is available without evaluating any function.
        if (!Float.isNaN(value))
            return true;

        // A scalar value function decides availability by evaluating it for the given parameter,
        // location and time.
        if (!levelThresholdValueFunction.isNone())
            return !Double.isNaN(levelThresholdValueFunction.getNumber(parameter, location, timeStamp));

        // Literal span values are available only when none of them is NaN.
        if (this.levelThresholdValuesForAggregationTimeSpans.length > 0) {
            for (float thresholdValue : this.levelThresholdValuesForAggregationTimeSpans) {
                if (Float.isNaN(thresholdValue)) {
                    return false;
                }
            }
            return true;
        }

        // Per-span functions are evaluated one by one and the first NaN result makes the value
        // unavailable.
        if (this.levelThresholdValueFunctionsForAggregationTimeSpans.length > 0) {
            for (NumberAttributeFunction valueFunction : this.levelThresholdValueFunctionsForAggregationTimeSpans) {
                if (Double.isNaN(valueFunction.getNumber(parameter, location, timeStamp)))
                    return false;
            }
            return true;
        }
        // Reached when no literal, no function and no span data exist, e.g. for a literal value of
        // NaN.
        return false;
    }

    public boolean isVisible() {
        // Defaults to true, set by the factories from the configuration and changeable through
        // setVisible.
        return visible;
    }

    public void setVisible(boolean visible) {
        // Changes this instance in place, unlike other attributes which only change by creating a
        // resolved copy.
        this.visible = visible;
    }

    int getMultipleValueFunctionCount(Location location, long timeStamp) {
        // -1 signals that no function exists, distinct from a function that has zero values at
        // this location and time.
        if(levelThresholdValueFunction.isNone())
            return -1;
        return levelThresholdValueFunction.getValueCount(location, timeStamp);
    }

    int getMultipleLabelFunctionCount(Location location, long timeStamp) {
        // Returns -1 without a label function, otherwise how many label values the function offers
        // for the location and time.
        if(labelFunction.isNone())
            return -1;
        return labelFunction.getValueCount(location, timeStamp);
    }

    int getMultipleParameterIdFunctionCount(Location location, long timeStamp) {
        // Returns -1 without a parameter id function; a count lets callers resolve one copy per
        // indexed value.
        if(parameterIdFunction.isNone())
            return -1;
        return parameterIdFunction.getValueCount(location, timeStamp);
    }

    int getMultipleEnabledFunctionCount(Location location, long timeStamp) {
        // Returns -1 without an enabled function; resolveLevelThresholdValue also treats a count
        // of 0 as disabled.
        if(enabledFunction.isNone())
            return -1;
        return enabledFunction.getValueCount(location, timeStamp);
    }

    @Nullable
    public String getResolvedTargetLocationId() {
        // Null on config-state instances and on resolved copies without a target location
        // function.
        return resolvedTargetLocationId;
    }

    Set<String> resolveLevelThresholdIds(Locations locations) {
        // A set is used so that ids produced for several locations or value indices are collected
        // only once.
        Set<String> levelThresholdIds = new HashSet<>();
        for (int i = 0; i < locations.size(); i++) {
            Location location = locations.get(i);
            // Evaluated at Long.MAX_VALUE, so for each location the values valid at the latest
            // possible time are used.
            int valueCount = levelThresholdIdFunction.getValueCount(location, Long.MAX_VALUE);
            for (int j = 0; j < valueCount; j++) {
                // Each indexed value of the id function is added, so one location can contribute
                // several ids.
                levelThresholdIds.add(levelThresholdIdFunction.getText(location, Long.MAX_VALUE, j));
            }
        }
        return levelThresholdIds;
    }
}
