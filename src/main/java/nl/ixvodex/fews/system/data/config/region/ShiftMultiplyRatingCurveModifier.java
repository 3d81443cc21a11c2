/*
 * Describes one rating-curve shift or multiply modifier type: its id, name, class name, default
 * modifier and three capability flags, all set once at construction. A single NONE instance, with
 * every field null or false, stands for the absent type. isNone and toString recognise NONE by
 * identity. Equality and hashing use the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class ShiftMultiplyRatingCurveModifier implements ModifierType, None {
    /**
     * The shared sentinel for an absent type, built by the private constructor. isNone compares
     * against it by reference.
     */
    private static final ShiftMultiplyRatingCurveModifier NONE = new ShiftMultiplyRatingCurveModifier();

    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;

    /**
     * Hashes the id alone, matching equals, so instances with equal ids share a hash code.
     */
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Only the id is compared, so two types with the same id but different flags or default
     * modifiers are equal.
     */
    public boolean equals(final Object o) {
        if (o instanceof ShiftMultiplyRatingCurveModifier) {
            final ShiftMultiplyRatingCurveModifier modifierType = (ShiftMultiplyRatingCurveModifier) o;
            return TextUtils.equals(modifierType.id, id);
        }
        return false;
    }

    /**
     * Fixed to false for this type, while the other capability flags come from the constructor.
     */
    public boolean isInjectDataForEntireForecastPeriod() {
        return false;
    }

    public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    /**
     * Builds the NONE sentinel: every reference field is null and every flag is false.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private ShiftMultiplyRatingCurveModifier() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
    }

    ShiftMultiplyRatingCurveModifier(final String id, final String name, final String className, final Object defaultModifier,
                                     final boolean multipleParameters, final boolean multipleModuleInstances, final boolean enableApplyToButton) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultModifier() {
        return defaultModifier;
    }

    public String toString() {
        // NONE prints as "NONE". Any other instance prints its name, or its id when the name is
        // null. For example, id "a" with name null gives "a".
        return this == NONE ? "NONE" : name != null ? name : id;
    }

    public boolean isNone() {
        // True only for the sentinel object itself. Another instance built with all-null fields is
        // still not NONE.
        return this == NONE;
    }
}
