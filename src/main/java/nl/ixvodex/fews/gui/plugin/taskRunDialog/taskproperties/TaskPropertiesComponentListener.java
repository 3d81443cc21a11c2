package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import nl.ixvodex.fews.system.data.runs.StateSelection;

/**
 * Callback for changes to the state selection or the forecast length.
 */
public interface TaskPropertiesComponentListener
{
    void setStateSelection(StateSelection stateSelection);
    void setForecastLength(long forecastLength);
}
