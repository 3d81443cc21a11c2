/*
 * Fixed modifier type for spatial profiles, carrying an id, a name and the descriptive statistical
 * function groups parsed from configuration. It reports itself as spatial, names a fixed editor
 * panel class and has no default modifier. All of its other capability flags are false.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionGroupsGroup;
import nl.ixvodex.util.TextUtils;

public final class SpatialProfileModifierType implements ModifierType {
    private final String id;
    private final String name;
    /**
     * Kept exactly as handed to the constructor, and returned unchanged by
     * getDescriptiveFunctionGroups.
     */
    private final DescriptiveStatisticalFunctionGroupsGroup descriptiveFunctionGroups;

    /**
     * Package-private; the function groups are not checked here, so a null passed in comes back
     * from the getter.
     */
    SpatialProfileModifierType(String id, String name, DescriptiveStatisticalFunctionGroupsGroup descriptiveFunctionGroups) {
        this.id = id;
        this.name = name;
        this.descriptiveFunctionGroups = descriptiveFunctionGroups;
    }

    @Override public boolean isInjectDataForEntireForecastPeriod() {
        return false;
    }

    @Override public boolean isEnableApplyToButton() {
        return false;
    }

    /**
     * Marks the type as spatial, like SpatialCopyModifierType, while the non-spatial types in this
     * package do not override the method.
     */
    @Override public boolean isSpatialModifier() {
        return true;
    }

    @Override public boolean hasMultipleParameters() {
        return false;
    }

    @Override public boolean hasMultipleModuleInstances() {
        return false;
    }

    public String getClassName() {
        return "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SpatialProfileModifierEditorPanel";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public DescriptiveStatisticalFunctionGroupsGroup getDescriptiveFunctionGroups() {
        return descriptiveFunctionGroups;
    }

    public Object getDefaultModifier() {
        // No default modifier exists for this type.
        return null;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Equal when ids match under TextUtils.equals, which agrees with the id-based hashCode.
        if (o instanceof SpatialProfileModifierType) {
            final SpatialProfileModifierType type = (SpatialProfileModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }
}
