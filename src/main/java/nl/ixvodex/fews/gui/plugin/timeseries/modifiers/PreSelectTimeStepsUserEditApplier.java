/*
 * Supplies a preselection strategy chosen from the display options and the series, and passes on
 * whether an applicable modifier is available.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface PreSelectTimeStepsUserEditApplier {
    PreSelectTimeStepsFunction getPreSelectTimeStepsFunction(TimeSeriesDisplayOptions timeSeriesDisplayOptions, TimeSeriesArray timeSeries);

    void setApplicableModifierAvailable(boolean availability);
}
