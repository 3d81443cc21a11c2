/*
 * Sets to missing (NaN) every value strictly between two selected time steps of the edited series,
 * and records the change in the undo history. The table bean's copy of the series, found by
 * header, is the one changed; the clicked array only supplies that header.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SetToMissingApplier implements UserEditApplier {

    private SelectedTimeSteps selectedTimeSteps;

    private TimeSeriesTableBean timeSeriesTableBean;
    private UserEditHistory userEditHistory;

    public SetToMissingApplier(TimeSeriesTableBean timeSeriesTableBean, UserEditHistory userEditHistory) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = userEditHistory;
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.SET_TO_MISSING;
    }

    @Override
    public void addValue(long time, float newValue, TimeSeriesArray clickedTimeSeriesArray) {
        TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(clickedTimeSeriesArray.getHeader());
        long[] selectedTimes = selectedTimeSteps.getSelectedTimes();
        if (selectedTimes.length == 2) {
            // Backed up before any value is written. If either end value is NaN, the method
            // returns after this backup with the selection left unchanged.
            timeSeriesTableBean.backup(timeSeriesArray);
            int startIndex = timeSeriesArray.indexOfTime(selectedTimes[0]);
            int endIndex = timeSeriesArray.indexOfTime(selectedTimes[1]);
            float startValue = timeSeriesArray.getValue(startIndex);
            float endValue = timeSeriesArray.getValue(endIndex);
            if (Float.isNaN(startValue) || Float.isNaN(endValue)) return;

            // The selection is emptied so the next pair of clicks starts a new range.
            selectedTimeSteps.clear();
            for (int i = startIndex + 1; i < endIndex; i++) {
                timeSeriesArray.setValue(i, Float.NaN);
            }
            TimeSeriesArray currentSeriesArray = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(clickedTimeSeriesArray.getHeader());
            // Recorded with an empty selection and Long.MIN_VALUE, because the selection has
            // already been cleared.
            userEditHistory.addUserEdit(timeSeriesArray, currentSeriesArray, Clasz.longs.emptyArray(), Long.MIN_VALUE);
        }
    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays timeSeriesArrays) {
    }

    @Override
    public void clear() {
        selectedTimeSteps.clear();
    }

    /**
     * Always true, because the range is given by two selected time steps.
     */
    @Override
    public boolean enableSelectingTimeSteps() {
        return true;
    }
}
