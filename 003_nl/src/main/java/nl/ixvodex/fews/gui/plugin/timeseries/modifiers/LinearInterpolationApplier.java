/*
 * Fills a straight line between two selected time steps of a series. addValue ignores the clicked
 * time and value. Once exactly two times are selected, it backs up the table's array, replaces
 * every step strictly between them with evenly spaced values, clears the selection and records the
 * edit in the UserEditHistory.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LinearInterpolationApplier implements UserEditApplier {
    private SelectedTimeSteps selectedTimeSteps;
    private TimeSeriesTableBean timeSeriesTableBean;
    private UserEditHistory userEditHistory;

    public LinearInterpolationApplier(TimeSeriesTableBean timeSeriesTableBean, UserEditHistory userEditHistory) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = userEditHistory;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.LINEAR_INTERPOLATION;
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    @Override
    public void addValue(long time, float value, TimeSeriesArray arr) {
        long[] selectedTimes = selectedTimeSteps.getSelectedTimes();
        // With fewer or more than two selected times, the click does nothing.
        if (selectedTimes.length == 2) {
            TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(arr.getHeader());
            timeSeriesTableBean.backup(timeSeriesArray);
            // The first selected time is taken as the start; if it lies after the second, the loop
            // below writes nothing.
            int startIndex = timeSeriesArray.indexOfTime(selectedTimes[0]);
            int endIndex = timeSeriesArray.indexOfTime(selectedTimes[1]);
            float startValue = timeSeriesArray.getValue(startIndex);
            float endValue = timeSeriesArray.getValue(endIndex);
            // A missing value at either end stops the edit after the backup, with the selection
            // kept.
            if (Float.isNaN(startValue) || Float.isNaN(endValue)) {
                return;
            }
            selectedTimeSteps.clear();
            // Example: index 3 holding 2 and index 7 holding 10 give a step of 2 per index, so
            // index 5 becomes 2 + 2 * 2 = 6; both end points keep their values.
            float difference = (endValue - startValue) / ((float) endIndex - startIndex);
            for (int i = startIndex + 1; i < endIndex; i++) {
                timeSeriesArray.setValue(i, startValue + (i - startIndex) * difference);
            }
            TimeSeriesArray originalTimeSeriesArray = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(
                    timeSeriesArray.getHeader());
            userEditHistory.addUserEdit(timeSeriesArray, originalTimeSeriesArray, Clasz.longs.emptyArray(), Long.MIN_VALUE);
        }
    }

    /**
     * Empty, because the line is driven by the selection and not by earlier clicks.
     */
    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays previouslyChangedTimeSeriesArrays) {

    }

    @Override
    public void clear() {
        selectedTimeSteps.clear();
    }

    /**
     * Returns true because addValue works only from selected time steps.
     */
    @Override
    public boolean enableSelectingTimeSteps() {
        return true;
    }
}
