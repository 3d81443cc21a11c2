/*
 * Applies a clicked value to the table's copy of a time series. When enabled, or while Ctrl is
 * held, it also fills in the steps between the previous click and this one on the same series
 * along a straight line. addValue looks up the editable array by header and backs it up. It then
 * writes the value, moves the table selection, optionally interpolates, records the edit in the
 * shared UserEditHistory and remembers the click time. Click times live in one shared field, or,
 * after setMultipleArrayHandling is given two or more arrays, in one slot per array so that each
 * series interpolates against its own last click.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.Arrays;

import nl.ixvodex.fews.gui.plugin.consumers.InputEventConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class DefaultUserEditApplier implements UserEditApplier, InputEventConsumer {
    private TimeSeriesTableBean timeSeriesTableBean;
    /**
     * Long.MIN_VALUE means there has been no click yet, and doInterpolation never interpolates
     * from it.
     */
    private long previouslyAddedTime = Long.MIN_VALUE;
    private TimeSeriesArray previouslyChangedTimeSeriesArray = null;
    private TimeSeriesArrays previouslyChangedTimeSeriesArrays = null;
    private long[] previouslyAddedTimes = null;
    private SelectedTimeSteps selectedTimeSteps = null;
    private UserEditHistory userEditHistory;
    private boolean interpolateBetweenTwoClickedValues = true;
    /**
     * Set through InputEventConsumer; while true, interpolation runs even when the constructor
     * turned it off.
     */
    private boolean ctrlKeyDown = false;


    @Override
    public void setCtrlKeyDown(boolean ctrlKeyDown) {
        this.ctrlKeyDown=ctrlKeyDown;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.DEFAULT;
    }


    public DefaultUserEditApplier(TimeSeriesTableBean timeSeriesTableBean,
            UserEditHistory userEditHistory, boolean interpolateBetweenTwoClickedValues) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = userEditHistory;
        this.interpolateBetweenTwoClickedValues = interpolateBetweenTwoClickedValues;
    }

    @Override
    public void addValue(final long time, final float value, final TimeSeriesArray arr) {
        // The table's own array for this header is edited rather than the passed one, so the
        // change and its backup belong to the table.
        TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getTimeSeriesArrays().get(arr.getHeader());
        timeSeriesTableBean.backup(timeSeriesArray);
        // A click on a time the series doesn't contain ends here, after the backup but before any
        // value or history change.
        final int previousIndex = timeSeriesArray.indexOfTime(time);
        if (previousIndex == -1) {
            return;
        }
        // Read before storePreviouseValues overwrites it, so it still holds the earlier click.
        long previouslyAddedTime = getStoredPreviousTime(timeSeriesArray);
        boolean doInterpolation = false;
        if (interpolateBetweenTwoClickedValues || ctrlKeyDown) {
            doInterpolation = doInterpolation(previouslyAddedTime, time, timeSeriesArray);
        }
        // The value is written before interpolating so that interpolateValue reads it as the end
        // point of the line.
        timeSeriesArray.setValue(previousIndex, value);

        timeSeriesTableBean.setSelection(timeSeriesTableBean.getSelection().forSeriesAndTime(arr, time), VerticalAlignment.NONE);

        if (doInterpolation) {
            interpolateValue(previouslyAddedTime, time, timeSeriesArray);
        }
        TimeSeriesArray originalTimeSeriesArray = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(
                arr.getHeader());
        // The edited array is recorded against its original; no selected times are passed, and
        // Long.MIN_VALUE is given as the time.
        userEditHistory.addUserEdit(timeSeriesArray, originalTimeSeriesArray, Clasz.longs.emptyArray(), Long.MIN_VALUE);
        storePreviouseValues(time, timeSeriesArray);
    }

    private void storePreviouseValues(long time, TimeSeriesArray tsArr) {
        previouslyAddedTime = time;
        previouslyChangedTimeSeriesArray = tsArr;
        int index = TimeSeriesModifierUtils.indexOfArray(previouslyChangedTimeSeriesArrays, tsArr);
        if (index != -1) {
            previouslyAddedTimes[index] = time;
        }
    }

    /**
     * Returns the per-array slot when multi-array handling is active and the array is in the set;
     * otherwise it returns the shared last time.
     */
    private long getStoredPreviousTime(TimeSeriesArray arr) {
        if (previouslyAddedTimes == null) {
            return previouslyAddedTime;
        }
        int index =TimeSeriesModifierUtils.indexOfArray(previouslyChangedTimeSeriesArrays, arr);
        if (index == -1) {
            return previouslyAddedTime;
        }
        return previouslyAddedTimes[index];
    }

    /**
     * Interpolation needs a real earlier click strictly before this time on the same series: a
     * member of the multi-array set when one is active, otherwise the last edited array by header.
     * A click back in time or on the same time never interpolates.
     */
    private boolean doInterpolation(long previouslyAddedTime, long time, TimeSeriesArray arr) {
        if (time <= previouslyAddedTime) {
            return false;
        }
        if (previouslyAddedTime == Long.MIN_VALUE) {
            return false;
        }
        if (previouslyChangedTimeSeriesArrays != null && !previouslyChangedTimeSeriesArrays.isEmpty()) {
            return TimeSeriesModifierUtils.containsArray(previouslyChangedTimeSeriesArrays, arr);
        }
        return previouslyChangedTimeSeriesArray == null ? false : previouslyChangedTimeSeriesArray.getHeader()
                .equals(
                        arr.getHeader());
    }

    /**
     * Rewrites the indices from the earlier click up to, but not including, the new one along the
     * straight line between their values; startValue holds the new value and endValue the old one.
     * Example: old index 2 holding 10 and new index 6 holding 18 give index 4 the value 0.5 * 8 +
     * 10 = 14, while index 2 keeps 10.
     */
    private static void interpolateValue(long previouslyAddedTime, long time,
            TimeSeriesArray array) {
        int previousIndex = array.indexOfTime(previouslyAddedTime);
        int newIndex = array.indexOfTime(time);
        float endValue = array.getValue(previousIndex);
        float startValue = array.getValue(newIndex);
        for (int i = previousIndex; i < newIndex; i++) {
            array.setValue(
                    i,
                    (float) (((i - previousIndex) * 1.0 / (newIndex - previousIndex) * 1.0)
                            * (startValue - endValue) + endValue));
        }
    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays previouslyChangedTimeSeriesArrays) {
        // With no set, or with a single array, the shared last-time field is used instead.
        if (previouslyChangedTimeSeriesArrays == null || previouslyChangedTimeSeriesArrays.size() <= 1) {
            this.previouslyChangedTimeSeriesArrays = null;
            return;
        }
        this.previouslyChangedTimeSeriesArrays = previouslyChangedTimeSeriesArrays;
        previouslyAddedTimes = null;
        // Every slot starts at Long.MIN_VALUE, so each array needs one click of its own before it
        // can interpolate.
        previouslyAddedTimes = new long[this.previouslyChangedTimeSeriesArrays.size()];
        Arrays.fill(previouslyAddedTimes, Long.MIN_VALUE);

    }

    @Override
    public void clear() {
        // Requires setSelectedTimeSteps to have been called first, as the field starts null.
        selectedTimeSteps.clear();
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps) {
        this.selectedTimeSteps = selectedTimeSteps;
    }

    @Override
    public boolean enableSelectingTimeSteps() {
        // Returns false; addValue here never reads the selected time steps.
        return false;
    }

}
