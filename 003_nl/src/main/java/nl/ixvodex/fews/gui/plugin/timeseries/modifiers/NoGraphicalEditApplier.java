/*
 * Turns graphical editing off: every edit method has an empty body, the reported type is NO_EDIT
 * and selecting time steps is disabled, so clicks in the graph leave all series unchanged.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class NoGraphicalEditApplier implements UserEditApplier {
    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.NO_EDIT;
    }

    @Override
    public void addValue(long time, float value, TimeSeriesArray timeSeriesArray) {

    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays previouslyChangedTimeSeriesArrays) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {

    }

    @Override
    public boolean enableSelectingTimeSteps() {
        return false;
    }
}
