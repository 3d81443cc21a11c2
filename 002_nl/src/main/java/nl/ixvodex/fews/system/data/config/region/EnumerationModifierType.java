/*
 * Describes a modifier type whose values are chosen from an enumeration that maps float keys to
 * text. Equality and hash code depend only on the id, so two instances with the same id count as
 * equal even when their other settings differ. Most getters return the constructor arguments
 * unchanged, and entire-forecast-period injection is always off. A private NONE instance with
 * every field null serves as the "NONE" marker in toString.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Map;

import nl.ixvodex.util.TextUtils;

public final class EnumerationModifierType implements ModifierType {

    private static final EnumerationModifierType NONE = new EnumerationModifierType();
    private final String id;
    private final String name;
    private final String className;
    private final boolean multipleModuleInstances;
    private final boolean multipleParameters;
    private final boolean enableApplyToButton;
    private final Object defaultModifier;
    private final Map<Float, String> enumerationValues;

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids with TextUtils.equals. The name, class name and flags are not part of
        // equality.
        if (obj instanceof EnumerationModifierType) {
            EnumerationModifierType t = (EnumerationModifierType) obj;
            return TextUtils.equals(t.id, id);
        } else {
            return false;
        }
    }

    @Override
    public boolean isInjectDataForEntireForecastPeriod() {
        return false;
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

    private EnumerationModifierType() {
        id = null;
        name = null;
        className = null;
        this.defaultModifier = null;
        multipleParameters = false;
        multipleModuleInstances = false;
        enableApplyToButton = false;
        enumerationValues = null;
    }

    public EnumerationModifierType(String id, String name, String className, Object defaultModifier,
            boolean multipleParameters, boolean multipleModuleInstances, boolean enableApplyToButton,
            Map<Float, String> enumerationValues) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.defaultModifier = defaultModifier;
        this.multipleParameters = multipleParameters;
        this.multipleModuleInstances = multipleModuleInstances;
        this.enableApplyToButton = enableApplyToButton;
        this.enumerationValues = enumerationValues;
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

    /**
     * The float is boxed to a Float key, so only an exactly equal key matches. A key that is not
     * in the map gives null.
     */
    public String getEnumerationValue(float key) {
        return enumerationValues.get(key);
    }

    @Override
    public String toString() {
        if (this == NONE) return "NONE";
        // Falls back to the id when no name is set.
        return name != null ? name : id;
    }
}
