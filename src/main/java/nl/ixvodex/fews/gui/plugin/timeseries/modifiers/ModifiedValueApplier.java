/*
 * Writes edited values into a time series table and, when successive edits on the same array move
 * forward in time, asks the table to fill the span between the previous time and the new one. Each
 * addValue call reads the previous time stored for that array, may fill from it, and then records
 * the new time. Without setMultipleArrayHandling only the last edited array and time are
 * remembered. With it, each array in the given set keeps its own last time, so edits that
 * alternate between arrays still fill per array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.Arrays;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Class that handles interpolation between values when setting them
 * 
 */
public class ModifiedValueApplier
{
    private TimeSeriesTableBean timeSeriesTableBean;
    /**
     * Long.MIN_VALUE means there was no earlier edit, and doInterpolation refuses to fill from it.
     */
    private long previouslyAddedTime = Long.MIN_VALUE;
    private TimeSeriesArray previouslyChangedTimeSeriesArray = null;
    private TimeSeriesArrays previouslyChangedTimeSeriesArrays = null;
    /**
     * Parallel by index to previouslyChangedTimeSeriesArrays; it is null while no multiple-array
     * set is active.
     */
    private long[] previouslyAddedTimes;

    public ModifiedValueApplier(TimeSeriesTableBean timeSeriesTableBean)
    {
        this.timeSeriesTableBean = timeSeriesTableBean;
    }

    public void addValue(long time, float value, TimeSeriesArray timeSeriesArray)
    {
        // Times that are not in the array are ignored entirely, so they neither change values nor
        // become the start of a later fill.
        if (timeSeriesArray.indexOfTime(time) == -1)
            return;

        timeSeriesTableBean.setValueAt(value, time, timeSeriesArray);
        timeSeriesTableBean.setCursorAt(time, timeSeriesArray.getHeader());

        // Example: edits at 10 and then 40 on the same array fill 10..40; a following edit at 5
        // fills nothing because 5 is not after 40.
        long startTime = getStoredPreviousTime(timeSeriesArray);
        if (doInterpolation(startTime, time, timeSeriesArray))
            interpolateValue(startTime, time, timeSeriesArray);

        storePreviouseValues(time, timeSeriesArray);
    }

    /**
     * The global time and array are always updated; the per-array slot is updated only when the
     * array belongs to the active set.
     */
    private void storePreviouseValues(long time, TimeSeriesArray timeSeriesArray)
    {
        previouslyAddedTime = time;
        previouslyChangedTimeSeriesArray = timeSeriesArray;
        int index = TimeSeriesModifierUtils.indexOfArray(previouslyChangedTimeSeriesArrays, timeSeriesArray);
        if (index != -1)
            previouslyAddedTimes[index] = time;
    }

    private long getStoredPreviousTime(TimeSeriesArray timeSeriesArray)
    {
        if (previouslyAddedTimes == null)
            return previouslyAddedTime;
        
        int index = TimeSeriesModifierUtils.indexOfArray(previouslyChangedTimeSeriesArrays, timeSeriesArray);
        if (index == -1)
            return previouslyAddedTime;

        return previouslyAddedTimes[index];
    }

    private boolean doInterpolation(long startTime, long time, TimeSeriesArray timeSeriesArray)
    {
        if (time <= startTime)
            return false;

        if (startTime == Long.MIN_VALUE)
            return false;

        // With an active set, membership in that set decides; otherwise the array must have the
        // same header as the last edited one.
        if (previouslyChangedTimeSeriesArrays != null && previouslyChangedTimeSeriesArrays.size() > 0)
            return TimeSeriesModifierUtils.containsArray(previouslyChangedTimeSeriesArrays, timeSeriesArray);
        else
            return previouslyChangedTimeSeriesArray != null && previouslyChangedTimeSeriesArray.getHeader().equals(timeSeriesArray.getHeader());
    }

    private void interpolateValue(long startTime, long time, TimeSeriesArray timeSeriesArray)
    {
        timeSeriesTableBean.fillValues(timeSeriesArray, startTime, time);
    }

    public void setMultipleArrayHandling(TimeSeriesArrays multipleArrays)
    {
        previouslyChangedTimeSeriesArrays = multipleArrays;
        // Only the per-array times are reset here; the global previouslyAddedTime and
        // previouslyChangedTimeSeriesArray keep their values.
        previouslyAddedTimes = null;
        if (previouslyChangedTimeSeriesArrays != null)
        {
            previouslyAddedTimes = new long[previouslyChangedTimeSeriesArrays.size()];
            Arrays.fill(previouslyAddedTimes, Long.MIN_VALUE);
        }
    }
}
