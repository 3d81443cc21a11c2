/*
 * Supplies the available modifier editor types and creates a modifier of a named type for given
 * time series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.ModifierEditorType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface ModifiersListener {
    ArrayList<ModifierEditorType> getModifierTypes();

    void createTimeSeriesModifier(String modifierTypeName, TimeSeriesArrays tsa);
}
