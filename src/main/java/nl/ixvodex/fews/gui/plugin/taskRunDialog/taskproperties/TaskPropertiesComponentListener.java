/*
 * A callback interface through which a task properties component passes on a module instance state
 * selection and a forecast length.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;

public interface TaskPropertiesComponentListener
{
    void setStateSelection(ModuleInstanceStateSelection stateSelection);
    void setForecastLength(long forecastLength);
}
