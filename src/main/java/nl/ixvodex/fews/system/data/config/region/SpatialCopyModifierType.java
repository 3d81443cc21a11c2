/*
 * Fixed modifier type for spatial copying, identified by an id and a name. Every flag except
 * isSpatialModifier is false, and it names a fixed editor panel class with no default modifier.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.TextUtils;

public final class SpatialCopyModifierType implements ModifierType {
    private final String id;
    private final String name;

    /**
     * Package-private, so instances come only from code in this package.
     */
    SpatialCopyModifierType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override public boolean isInjectDataForEntireForecastPeriod() {
        return false;
    }

    @Override public boolean isEnableApplyToButton() {
        return false;
    }

    /**
     * Overrides the interface answer to mark this as a spatial modifier, as
     * SpatialProfileModifierType also does.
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
        return "nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SpatialCopyModifierEditorPanel";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getDefaultModifier() {
        // There is no default modifier; callers must cope with null.
        return null;
    }

    public int hashCode() {
        return id.hashCode();
    }

    public boolean equals(Object o) {
        // Equality and hashCode both rest on the id alone, compared with TextUtils.equals.
        if (o instanceof SpatialCopyModifierType) {
            final SpatialCopyModifierType type = (SpatialCopyModifierType) o;
            return TextUtils.equals(type.id, id);
        }
        return false;
    }

}
