/*
 * Modifier type for switch options, where only the last modifier applies. Its editor class,
 * default modifier and three capability flags come from the constructor. It never injects data
 * over the whole forecast period. Identity rests on the id, and a private NONE sentinel marks
 * absence.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class SwitchOptionModifierType implements ModifierType, None {
    private final static SwitchOptionModifierType NONE = new SwitchOptionModifierType();
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private ModifierBaseComplexType modifierBaseComplexType;
    private final Object defaultModifier;
    /**
     * A constant false, so isInjectDataForEntireForecastPeriod gives the same answer for every
     * instance.
     */
    private final boolean injectDataForEntireForecastPeriod = false;

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Two instances are equal when their ids match under TextUtils.equals; hashCode uses the
        // same id.
        if (o instanceof SwitchOptionModifierType) {
            final SwitchOptionModifierType type = (SwitchOptionModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }

    @Override
    public boolean isOnlyApplyLastModifier() {
        return true;
    }

    @Override public boolean isInjectDataForEntireForecastPeriod() {
        return injectDataForEntireForecastPeriod;
    }

    @Override public boolean isEnableApplyToButton() {
        return enableApplyToButton;
    }

    @Override public boolean hasMultipleParameters() {
        return multipleParameters;
    }

    @Override public boolean hasMultipleModuleInstances() {
        return multipleModuleInstances;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private SwitchOptionModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
    }

    /**
     * Package-private, unlike the public constructor of SingleValueModifierType, so only this
     * package creates switch option types.
     */
    SwitchOptionModifierType(String id, String name, String className, Object defaultModifier, boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton) {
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
        if (this == NONE) return "NONE";
        // Prints "NONE" for the sentinel, otherwise the name, falling back to the id when the name
        // is null.
        return name != null ? name : id;
    }

    public boolean isNone() {
        return this == NONE;
    }

}
