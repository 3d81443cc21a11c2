/*
 * Describes a configured modifier type whose editor class, default modifier and three capability
 * flags are all supplied at construction. Identity rests on the id alone, and a private NONE
 * sentinel stands for "no type". Data injection over the whole forecast period is always off for
 * this type.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class SingleValueModifierType implements ModifierType, None {
    /**
     * Private, so outside code can only meet it through isNone or its "NONE" toString text.
     */
    private final static SingleValueModifierType NONE = new SingleValueModifierType();
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Two types are equal when their ids match under TextUtils.equals, whatever their names,
        // classes or flags; hashCode uses the same id so the two stay consistent.
        if (o instanceof SingleValueModifierType) {
            final SingleValueModifierType type = (SingleValueModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }

    @Override public boolean isInjectDataForEntireForecastPeriod() {
        // Fixed to false for this type, independent of any constructor argument.
        return false;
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
    private SingleValueModifierType() {
        id = null;
        name = null;
        className = null;
        defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
    }

    public SingleValueModifierType(String id, String name, String className, Object defaultModifier, boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton) {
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
        // Shows the name when there is one and falls back to the id; a type built with id "x" and
        // a null name prints "x".
        return name != null ? name : id;
    }

    public boolean isNone() {
        return this == NONE;
    }

}
