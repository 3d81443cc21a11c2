/*
 * Callback for a modifiers GUI: supplies the available modifier editor types and creates a named
 * modifier over given time series arrays.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.ArrayList;

import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface ModifiersListener {
    ArrayList<ModifierEditorType> getModifierTypes();

    void createTimeSeriesModifier(String modifierName, TimeSeriesArrays timeSeriesArrays);

}
