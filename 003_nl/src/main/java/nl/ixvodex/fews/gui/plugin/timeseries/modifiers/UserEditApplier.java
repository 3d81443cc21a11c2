/*
 * Contract for a graphical edit action: it receives the shared selection model, applies an edit at
 * a time and value to a series, can be cleared, says whether it needs selected time steps, and
 * reports its edit type.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface UserEditApplier {


    void addValue(long time, float newValue, TimeSeriesArray timeSeriesArray);

    public void setMultipleArrayHandling(TimeSeriesArrays timeSeriesArrays);

    void clear();

    void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps);

    boolean enableSelectingTimeSteps();

    GraphicalUserEditType getType();
}
