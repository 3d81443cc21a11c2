/*
 * Turns the max threshold value entries of a threshold value set into unresolved objects, and
 * later derives resolved copies for a given location, time and parameter. An unresolved instance
 * holds either a fixed value or a number function, and either a fixed label, a text function or
 * neither. createResolvedMaxThresholdValue evaluates these, adds elevation, applies unit
 * conversions and an optional stage/discharge conversion, and returns a new instance whose
 * resolved flag is true. getValue and getLabel are guarded by illegalStateWhen(!resolved), so they
 * are meant only for resolved copies. Visibility is set after construction and is copied into each
 * resolved copy.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.MaxThresholdValueComplexType;
import nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice;
import nl.ixvodex.fews.castor.MaxThresholdValueComplexTypeChoice2;
import nl.ixvodex.fews.castor.ThresholdValueSetSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet.ThresholdValueType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MaxThresholdValue implements MemorySizeProvider {

    /**
     * Used to build the result array in the public factory and to get the shallow memory size.
     */
    public static final Clasz<MaxThresholdValue> clasz = Clasz.get(MaxThresholdValue.class);
    private static final Logger log = LogManager.getLogger();
    private final String maxThresholdId;
    /**
     * NaN when a value function is configured; in a resolved copy it holds the computed value.
     */
    private final float maxValue;
    /**
     * NONE when a fixed value is configured, and always NONE in resolved copies.
     */
    private final NumberAttributeFunction maxValueFunction;
    private final String actionId;
    private final String description;
    @Nullable
    private final String label;
    private final TextAttributeFunction labelFunction;
    /**
     * Looked up by id in thresholdGroups; the factory returns null instead of building an instance
     * when the lookup fails.
     */
    private final MaxThreshold maxThreshold;
    private final long timeSpan;
    private boolean visible = true;
    /**
     * The type the configured value is expressed in; convertForRatingCurve compares it with the
     * requested type.
     */
    private final ThresholdValueType thresholdValueType;
    @Nullable
    private final UnitConversion unitConversion;
    /**
     * True only for copies made by createResolvedMaxThresholdValue.
     */
    private boolean resolved = false;

    /**
     * Converts each parsed entry with the private overload below, which can return null for an
     * entry.
     */
    public static MaxThresholdValue[] createFromCastor(final AttributeDefs attributeDefs,
                                                       final LocationRelations locationRelations,
                                                       final ThresholdValueSetSequence castorParent,
                                                       final ThresholdGroups thresholdGroups,
                                                       final String thresholdValueSetId,
                                                       final ConfigFile file,
                                                       final UnitConversion unitConversion,
                                                       final ThresholdValueType thresholdValueType) throws Exception {
        Arguments.require.notNull(castorParent).notNull(thresholdGroups);
        return clasz.newArrayFromMapped(castorParent.getMaxThresholdValue(), castor ->
                createFromCastor(attributeDefs, locationRelations, castor, thresholdGroups,
                        thresholdValueSetId, file, unitConversion, thresholdValueType));
    }

    @Nullable
    private static MaxThresholdValue createFromCastor(final AttributeDefs attributeDefs,
                                                      final LocationRelations locationRelations,
                                                      @Nullable final MaxThresholdValueComplexType maxThresholdValue,
                                                      final ThresholdGroups thresholdGroups,
                                                      final String thresholdValueSetId,
                                                      final ConfigFile file,
                                                      final UnitConversion unitConversion,
                                                      final ThresholdValueType thresholdValueType) throws Exception {
        Arguments.require.notNull(thresholdGroups);

        // A null entry yields null rather than an error.
        if (maxThresholdValue == null) return null;

        final MaxThresholdValueComplexTypeChoice choice = maxThresholdValue.getMaxThresholdValueComplexTypeChoice();
        final float value;
        final NumberAttributeFunction valueFunction;
        // A fixed value means no function, and a function means a NaN placeholder until
        // resolution. If neither is configured, the exception from file.error is thrown.
        if (choice.hasValue()) {
            value = choice.getValue();
            valueFunction = NumberAttributeFunction.NONE;
        }  else if (choice.getValueFunction() != null) {
            value = Float.NaN;
            // The lazily formatted text names the max threshold and value set, so the function can
            // identify where it was configured.
            valueFunction = new NumberAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, choice.getValueFunction(), file, TextUtils.lazyFormat("max threshold %s of threshold value set %s", maxThresholdValue.getMaxThresholdId(), thresholdValueSetId));
        } else {
            throw file.error("Invalid choice configured in schema.");
        }

        final MaxThresholdValueComplexTypeChoice2 labelChoice = maxThresholdValue.getMaxThresholdValueComplexTypeChoice2();
        final String label;
        final TextAttributeFunction labelFunction;
        // With no label choice, or with a plain label, the label function is NONE. Otherwise the
        // label stays null and a text function is built.
        if (labelChoice != null) {
            if (labelChoice.getLabel() != null) {
                label = labelChoice.getLabel();
                labelFunction = TextAttributeFunction.NONE;
            } else {
                label = null;
                labelFunction = new TextAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, labelChoice.getLabelFunction(), file, TextUtils.lazyFormat("max threshold %s of threshold value set %s", maxThresholdValue.getMaxThresholdId(), thresholdValueSetId));
            }
        } else {
            label = null;
            labelFunction = TextAttributeFunction.NONE;
        }

        final long timeSpan = CastorUtils.createTimeSpanFromCastor(maxThresholdValue.getTimeSpan(), file);
        final String maxThresholdId = maxThresholdValue.getMaxThresholdId();
        final String actionId = maxThresholdValue.getActionLogEventTypeId();
        // An empty or dotless id only causes a warning; the id is still kept.
        if (!CastorUtils.isValidPrimaryValidationActionId(actionId)){
            log.warn("The actionLogEventTypeId '%s' configured in thresholdValueSet with id '%s' is empty or does not contain a dot. " +
                   "If this id does not contain a dot, then the action event is not visible to the master controller " +
                   "and does not trigger any actions. " +
                   "Please either remove actionLogEventTypeId or insert a dot, e.g. 'Threshold_Name.Max'.", actionId, thresholdValueSetId);
        }
        final String description = maxThresholdValue.getDescription();
        final MaxThreshold maxThreshold = thresholdGroups.getMaxThreshold(maxThresholdId);
        // An unknown max threshold id is logged and skipped by returning null, so one bad entry
        // does not abort the whole set.
        if (maxThreshold == null) {
            log.error("Invalid configuration: max threshold with id '%s' " +
                   "used in threshold value set '%s' is not defined in thresholds configuration file.%n%s", maxThresholdId, thresholdValueSetId, file);
            return null;
        }
        // Built with resolved set to false, so getValue and getLabel are not usable until a
        // resolved copy is made.
        final MaxThresholdValue result = new MaxThresholdValue(maxThresholdId, value, valueFunction, actionId,
                description, label, labelFunction, timeSpan, maxThreshold, thresholdValueType, unitConversion, false);
        // Visibility is overwritten only when it is configured explicitly; otherwise it stays
        // true.
        if (maxThresholdValue.hasVisibleInEventsDisplay()){
            result.setVisible(maxThresholdValue.getVisibleInEventsDisplay());
        }
        return result;
    }

    private MaxThresholdValue(final String maxThresholdId, final float maxValue, final NumberAttributeFunction maxValueFunction, final String actionId, final String description, @Nullable final String label, final TextAttributeFunction labelFunction, final long timeSpan, final MaxThreshold maxThreshold, final ThresholdValueType thresholdValueType, @Nullable final UnitConversion unitConversion, final boolean resolved) {
        this.maxValue = maxValue;
        this.maxValueFunction = maxValueFunction;
        this.actionId = actionId;
        this.description = description;
        this.maxThresholdId = maxThresholdId;
        this.label = label;
        this.labelFunction = labelFunction;
        this.maxThreshold = maxThreshold;
        this.timeSpan = timeSpan;
        this.thresholdValueType = thresholdValueType;
        this.unitConversion = unitConversion;
        this.resolved = resolved;
    }

    public String getMaxThresholdId() {
        return maxThresholdId;
    }

    public MaxThreshold getMaxThreshold() { return maxThreshold; }

    public float getValue() {
        ExceptionUtils.illegalStateWhen(!resolved);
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

    @Nullable
    public String getLabel() {
        ExceptionUtils.illegalStateWhen(!resolved);
        return label;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance already counted, so a shared instance is not counted twice.
        // Otherwise it adds the shallow size to the sizes of the id, value, action id,
        // description, label and time span.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(maxThresholdId) +
                MemorySizeUtils.sizeOf(Float.valueOf(maxValue)) +
                MemorySizeUtils.sizeOf(actionId) +
                MemorySizeUtils.sizeOf(description) +
                MemorySizeUtils.sizeOf(label) +
                MemorySizeUtils.sizeOf(Long.valueOf(timeSpan));
    }

    /**
     * Computes the value and the label, then wraps them in a new instance with NONE functions, a
     * null unit conversion and resolved set to true. The caller's unitConversion is applied after
     * this instance's own conversion. Visibility is copied because the constructor leaves it at
     * true.
     */
    MaxThresholdValue createResolvedMaxThresholdValue(@Nullable final DeprecatedRatingCurveTransformation transformation,
                                                      @Nullable final RatingCurve ratingCurve,
                                                      final ThresholdValueType thresholdValueType,
                                                      final Location location,
                                                      final long time,
                                                      final UnitConversion unitConversion,
                                                      final boolean ignoreElevation,
                                                      final Parameter parameter) {
        final float maxThresholdValue = resolveMaxThresholdValue(transformation, ratingCurve, thresholdValueType, location, time, unitConversion,
                ignoreElevation, parameter);
        final String maxThresholdLabel = resolveMaxThresholdLabel(location, time, parameter);
        final MaxThresholdValue resolvedValue = new MaxThresholdValue(maxThresholdId, maxThresholdValue, NumberAttributeFunction.NONE, actionId, description, maxThresholdLabel, TextAttributeFunction.NONE, timeSpan, maxThreshold, thresholdValueType, null, true);
        resolvedValue.setVisible(visible);
        return resolvedValue;
    }

    @Nullable
    private String resolveMaxThresholdLabel(final Location location, final long time, final Parameter parameter) {
        if (!this.labelFunction.isNone()) {
            return this.labelFunction.getText(parameter, location, time);
        }
        return this.label;
    }

    /**
     * Steps run in this order: the fixed value or the function result, then elevation, then this
     * instance's own unit conversion, then the rating-curve conversion, then the caller's unit
     * conversion. For example, if the function gives 1.5, the location z is 10.0 and
     * ignoreElevation is false, the value is 11.5 before any conversion.
     */
    private float resolveMaxThresholdValue(@Nullable final DeprecatedRatingCurveTransformation transformation,
                                           @Nullable final RatingCurve ratingCurve,
                                           final ThresholdValueType thresholdValueType,
                                           final Location location,
                                           final long time,
                                           @Nullable final UnitConversion unitConversion,
                                           final boolean ignoreElevation,
                                           final Parameter parameter) {
        float value = this.maxValue;
        if (!this.maxValueFunction.isNone()) {
            // The value function is not thread safe, so calls to it are synchronized.
            synchronized (this.maxValueFunction) {
                value = (float) this.maxValueFunction.getNumber(parameter, location, time);
            }
        }

        if (!ignoreElevation){
            // The elevation is read from the location's geo point at the given time, so it can
            // differ over time.
            value += location.getGeoPoint(time).getZ();
        }

        if (this.unitConversion != null) {
            value = this.unitConversion.convert(value);
        }
        // The conversion runs when either a deprecated transformation or a rating curve is
        // supplied.
        if ((transformation != null) || (ratingCurve != null)) {
            value = convertForRatingCurve(transformation, ratingCurve, thresholdValueType, value, time);
        }
        if (unitConversion != null) {
            value = unitConversion.convert(value);
        }
        return value;
    }

    /**
     * Converts only when the stored type and the requested type are stage and discharge in
     * opposite order; any other pairing returns the value unchanged. A deprecated transformation
     * is preferred over the rating curve. For example, with the stored type STAGE, the requested
     * type DISCHARGE and no transformation, ratingCurve.toDischarge is used.
     */
    private float convertForRatingCurve(@Nullable final DeprecatedRatingCurveTransformation transformation,
                                        @Nullable final RatingCurve ratingCurve,
                                        final ThresholdValueType thresholdValueType,
                                        final float maxThresholdValue,
                                        final long time) {
        if ((this.thresholdValueType == ThresholdValueType.STAGE && thresholdValueType == ThresholdValueType.DISCHARGE)
                || (this.thresholdValueType == ThresholdValueType.DISCHARGE && thresholdValueType == ThresholdValueType.STAGE)) {
            if (transformation != null) {
                return (transformation.convert(maxThresholdValue, time));
            } else {
                // The only caller reaches this method when the transformation or the curve is
                // non-null, so the curve is non-null here.
                assert ratingCurve != null;
                // The switch is on the requested type, which is the target of the conversion.
                switch (thresholdValueType) {
                    case STAGE:
                        return (ratingCurve.toStage(maxThresholdValue));
                    case DISCHARGE:
                        return (ratingCurve.toDischarge(maxThresholdValue));
                    case OTHER:
                        return maxThresholdValue;
                }
            }
        }
        return maxThresholdValue;
    }

    ThresholdValueType getThresholdValueType() {
        return thresholdValueType;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Private, and called only within this class, right after construction.
     */
    private void setVisible(final boolean visible) {
        this.visible = visible;
    }
}
