/*
 * Holds the settings of a modifier type that merges simple series in reverse order. It also
 * provides a NONE sentinel whose fields are all null or false. isNone and toString detect the
 * sentinel by identity, and equality and hashing use only the id.
 * injectDataForEntireForecastPeriod is false for every instance because it is a constant field.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class MergeSimpleReverseOrderModifierType implements ModifierType, None {
    /**
     * Built by the private constructor and recognised by identity in isNone and toString.
     */
    public static final MergeSimpleReverseOrderModifierType NONE = new MergeSimpleReverseOrderModifierType();

    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    /**
     * Constant false, unlike the other modifier types, where it comes from the constructor.
     */
    private final boolean injectDataForEntireForecastPeriod = false;

    @Override
    public int hashCode() {
        // The null check covers the NONE sentinel, whose id is null.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof MergeSimpleReverseOrderModifierType) {
            final MergeSimpleReverseOrderModifierType type = (MergeSimpleReverseOrderModifierType) o;
            // Only the ids are compared; name, class name and flags are ignored.
            return TextUtils.equals(type.id, id);
        } else {
            return false;
        }
    }

    @Override
    public boolean isInjectDataForEntireForecastPeriod() {
        return injectDataForEntireForecastPeriod;
    }

    @Override
    public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    @Override
    public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    @Override
    public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    /**
     * The annotation marks this as the constructor for the NONE sentinel, declared as not
     * referencing other NONE sentinels.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private MergeSimpleReverseOrderModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        this.multipleParameters = false;
        this.multipleModuleInstances = false;
        this.enableApplyToButton = false;
        this.modifierBaseComplexType = null;
    }

    /**
     * multipleParameters comes before multipleModuleInstances here, which differs from the other
     * modifier types; callers must match this order.
     */
    public MergeSimpleReverseOrderModifierType(final String id,
                                               final String name,
                                               final String className,
                                               final Object defaultModifier,
                                               final boolean multipleParameters,
                                               final boolean multipleModuleInstances,
                                               final boolean enableApplyToButton) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getDefaultModifier() {
        return defaultModifier;
    }


    @Override
    public String toString() {
        // Compared by identity, so any other instance with a null id and null name returns null
        // instead of "NONE".
        if (this == NONE) {
            return "NONE";
        } else {
            // Falls back to the id when no name is set.
            return name != null ? name : id;
        }
    }

    /**
     * Identity check against the sentinel; an instance built with null values by the public
     * constructor is not NONE.
     */
    public boolean isNone() {
        return this == NONE;
    }
}
