/*
 * Modifier type for table module parameters, tied to one parameter id. Through
 * OverwriteParameterValuesProvider it reports whether modified values overwrite existing parameter
 * values. It always injects data over the whole forecast period and has no default modifier.
 * Equality rests on the id alone.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.TextUtils;

@Immutable
public final class TableModuleParameterModifierType implements ModifierType, OverwriteParameterValuesProvider {
    private final String id;
    private final String name;
    private final String className;
    /**
     * Set once by the constructor and exposed through isOverwriteParameterValues.
     */
    private final boolean overWriteParameterValues;
    private final String parameterId;

    TableModuleParameterModifierType(String id, String name, String className, boolean overWriteParameterValues,
                                     String parameterId) {
        this.id = id;
        this.name = name;
        this.className = className;
        this.overWriteParameterValues = overWriteParameterValues;
        this.parameterId = parameterId;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Same id under TextUtils.equals means equal, even when parameterId or the overwrite flag
        // differ.
        if (o instanceof TableModuleParameterModifierType) {
            final TableModuleParameterModifierType type = (TableModuleParameterModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }

    public String getParameterId() {
        return parameterId;
    }

    @Override public boolean isOverwriteParameterValues() {
        return overWriteParameterValues;
    }


    @Override public boolean isInjectDataForEntireForecastPeriod() {
        // The only modifier type in this package that answers true here, for every instance.
        return true;
    }

    @Override public boolean isEnableApplyToButton() {
        return false;
    }

    @Override public boolean hasMultipleParameters() {
        return false;
    }

    @Override public boolean hasMultipleModuleInstances() {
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

    public Object getDefaultModifier() {
        // No default modifier; callers get null.
        return null;
    }

}
