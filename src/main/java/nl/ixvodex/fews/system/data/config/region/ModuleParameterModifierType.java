/*
 * Holds one configured module parameter modifier type: the id, name, class name, overwrite flag
 * and parameter ids given at construction, plus fixed answers to the remaining ModifierType
 * queries. Values are stored as passed, without checks. Equality and hashing use the id alone, so
 * two instances with the same id but different settings compare equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.List;

import nl.ixvodex.util.TextUtils;

/**
 * Modifier type that edits module parameters (the ids in getModuleParameterIds, empty for all), and
 * tells whether the modified values overwrite the stored ones.
 */
public final class ModuleParameterModifierType implements ModifierType, OverwriteParameterValuesProvider {
    /**
     * Sole key for equals, hashCode and toString. It must not be null, because hashCode calls
     * id.hashCode directly.
     */
    private final String id;
    private final String name;
    private final String className;
    private final boolean overwriteParameterValues;
    private final List<String> moduleParameterIds;

    public ModuleParameterModifierType(String id, String name, String className, boolean overwriteParameterValues, List<String> moduleParameterIds) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.overwriteParameterValues = overwriteParameterValues;
        // kept as passed, as MultipleModelParameterModifierType does
        this.moduleParameterIds = moduleParameterIds;
    }

    /**
     * Identity is the id alone.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Because the class is final, instanceof matches only this class. The ids are then
        // compared with TextUtils.equals.
        return o instanceof ModuleParameterModifierType && TextUtils.equals(((ModuleParameterModifierType) o).id, id);
    }

    public List<String> getModuleParameterIds() {
        return moduleParameterIds;
    }

    @Override
    public boolean isOverwriteParameterValues() {
        return overwriteParameterValues;
    }

    /**
     * This and the next three flags are constants for this type, not read from configuration.
     */
    public boolean isInjectDataForEntireForecastPeriod() {
        return true;
    }

    public boolean isEnableApplyToButton() {
        return false;
    }

    public boolean hasMultipleParameters() {
        return false;
    }

    public boolean hasMultipleModuleInstances() {
        return false;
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

    /**
     * Returns null because this type supplies no default modifier.
     */
    public Object getDefaultModifier() {
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
