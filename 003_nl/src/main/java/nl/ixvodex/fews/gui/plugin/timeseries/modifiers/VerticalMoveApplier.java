/*
 * Shifts a whole series up or down by the difference between the value a point was dragged to and
 * the series' own value at that time, and records the result in the edit history. Dragging is
 * vertical only. The first and last time steps are pre-selected through a function built on
 * request.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class VerticalMoveApplier implements UserEditApplier, PreSelectTimeStepsUserEditApplier, MovableTimeSteps {
    private final TimeSeriesTableBean timeSeriesTableBean;
    private final UserEditHistory userEditHistory;
    private PreSelectFirstAndListTimeStepFunction preSelectFirstAndListTimeStepFunction=null;

    private SelectedTimeSteps selectedTimeSteps = null;

    public VerticalMoveApplier(TimeSeriesTableBean timeSeriesTableBean, UserEditHistory userEditHistory) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = userEditHistory;
    }

    /**
     * Horizontal moves are refused, so a drag changes values but never times.
     */
    @Override
    public boolean allowHorizontalMove() {
        return false;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.MOVE_TIMESERIES_VERTICALLY;
    }

    /**
     * Builds a new pre-selection function on each call and keeps it.
     * setApplicableModifierAvailable needs this method to have run first, because before that the
     * field is null.
     */
    @Override
    public PreSelectTimeStepsFunction getPreSelectTimeStepsFunction(TimeSeriesDisplayOptions options,
                                                                    TimeSeriesArray arrayToModify){
        preSelectFirstAndListTimeStepFunction = new PreSelectFirstAndListTimeStepFunction(userEditHistory,true);
        return preSelectFirstAndListTimeStepFunction;
    }

    @Override
    public void setApplicableModifierAvailable(boolean applicableModifierAvailable) {
        preSelectFirstAndListTimeStepFunction.setApplicableModifierAvailable(applicableModifierAvailable);
    }

    @Override
    public void addValue(long time, float newValue, TimeSeriesArray clickedTimeSeriesArray) {
        TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(clickedTimeSeriesArray.getHeader());
        if (timeSeriesArray == null) return;
        int startIndex = timeSeriesArray.closestIndexOfTime(time);
        if (startIndex == -1) return;
        float startValue = timeSeriesArray.getValue(startIndex);
        if (Float.isNaN(startValue)) return;

        float delta = newValue - startValue;

        for (int i = 0; i < timeSeriesArray.size(); i++) {
            timeSeriesArray.setValue(i, timeSeriesArray.getValue(i) + delta);
        }

        timeSeriesTableBean.backup(timeSeriesArray);

        TimeSeriesArray changedTimeSeriesArray = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(timeSeriesArray.getHeader());

        // The history entry keeps the current selection, so setSelectedTimeSteps must have been
        // called before any edit.
        userEditHistory.addUserEdit(timeSeriesArray, changedTimeSeriesArray, selectedTimeSteps.getSelectedTimes(), Long.MIN_VALUE);
        // The edit ends an active drag.
        if (selectedTimeSteps.isDraggingPoint()) {
            selectedTimeSteps.stopDraggingPoint(true);
        }
    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays timeSeriesArrays) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    /**
     * Always true, because a move starts from a selected, dragged time step.
     */
    @Override
    public boolean enableSelectingTimeSteps() {
        // we need the selected time steps to move
        return true;
    }
}
