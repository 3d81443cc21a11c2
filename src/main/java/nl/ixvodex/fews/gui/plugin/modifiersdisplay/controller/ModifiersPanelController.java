/*
 * Settings a modifiers panel pushes into its controller: display period, valid time, state
 * selection, external forecast time and the selected time series modifier type.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller;

import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

public interface ModifiersPanelController {

    void setPeriod(Period period);
    
    void setValidTime(long validTime);

    void setStateSelection(StateSelection selection);
    
    void setExternalForecastTime(long externalForecastTime);

    void setSelectedTimeSeriesModifierType(TimeSeriesModifierType type);
}
