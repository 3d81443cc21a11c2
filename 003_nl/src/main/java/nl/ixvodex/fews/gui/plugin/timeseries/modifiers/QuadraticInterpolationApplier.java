/*
 * Replaces the values strictly between two selected time steps with a blend of two three-point
 * quadratic (Lagrange) estimates. The first estimate is fitted through the step before the first
 * selection and both selected points, and the second through both selected points and the step
 * after the second selection. setSelectedTimeSteps must be called before addValue or clear. The
 * edit works on the table bean's copy of the series, which is backed up first, and is then
 * recorded in the edit history against the bean's original changed series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import java.util.Arrays;

import nl.ixvodex.fews.gui.plugin.timeseries.UserEditHistory;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.util.display.GraphicalUserEditType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class QuadraticInterpolationApplier implements UserEditApplier {
    private SelectedTimeSteps selectedTimeSteps = null;
    private final TimeSeriesTableBean timeSeriesTableBean;
    private final UserEditHistory userEditHistory;

    public QuadraticInterpolationApplier(TimeSeriesTableBean timeSeriesTableBean, UserEditHistory availableModifierHandler) {
        this.timeSeriesTableBean = timeSeriesTableBean;
        this.userEditHistory = availableModifierHandler;
    }

    @Override
    public GraphicalUserEditType getType() {
        return GraphicalUserEditType.QUADRATIC_INTERPOLATION;
    }

    @Override
    public void addValue(long time, float cumulativeValueDifference, TimeSeriesArray timeSeries) {
        // Needs exactly two selected times. Any other count, including none, leaves the series
        // untouched.
        final long[] ids = selectedTimeSteps.getSelectedTimes();
        if (ids.length != 2) return;

        final TimeSeriesArray modifiedSeries = timeSeriesTableBean.getTimeSeriesArrays().get(timeSeries.getHeader());
        Arrays.sort(ids);
        long t1 = ids[0];
        long t2 = ids[1];
        int index1 = modifiedSeries.indexOfTime(t1);
        int index2 = modifiedSeries.indexOfTime(t2);
        // Skips the edit when there are steps to fill and a selected point is the first or last
        // step, because one outer point would be missing. Adjacent selections pass this check but
        // the loop below then changes nothing.
        if (index2 - index1 > 1 && (index1 == 0 || index2 == modifiedSeries.size() - 1)) return;

        timeSeriesTableBean.backup(modifiedSeries);
        // Clearing the selection makes later calls return at the length check until two points are
        // selected again.
        selectedTimeSteps.clear();

        for (int i = index1 + 1; i < index2; i++) {
            long timeToValidate = modifiedSeries.getTime(i);

            //estimate
            int index = modifiedSeries.lastIndexBeforeTime(t1);
            float estimate1 = createEstimate(timeToValidate, timeSeries.getTime(index), t1, t2, modifiedSeries.getValue(index), modifiedSeries.getValue(index1), modifiedSeries.getValue(index2));

            index = timeSeries.firstIndexAfterTime(t2);
            float estimate2 = createEstimate(timeToValidate, t1, t2, timeSeries.getTime(index), timeSeries.getValue(index1), timeSeries.getValue(index2), timeSeries.getValue(index));

            // Linear weight that is 1 at t1 and 0 at t2. For example, with t1 = 0, t2 = 4 h and
            // the time at 1 h it is 0.75, so estimate1 gets 75% of the weight.
            float factor = 1f * (t2 - timeToValidate) / (1f * (t2 - t1));
            float value = factor * estimate1 + (1f - factor) * estimate2;

            modifiedSeries.setValue(i, value);
        }
        final TimeSeriesArray backup = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(modifiedSeries.getHeader());
        userEditHistory.addUserEdit(modifiedSeries, backup, Clasz.longs.emptyArray(), Long.MIN_VALUE);
    }

    /**
     * Lagrange form of the parabola through (t1,v1), (t2,v2) and (t3,v3), evaluated at time. Time
     * differences are multiplied in double so millisecond products keep their precision. Equal
     * times divide by zero and give infinite or NaN results rather than an exception.
     */
    private static float createEstimate(long time, long t1, long t2, long t3, float v1, float v2, float v3) {
        return (float) ((double) (time - t2) * (time - t3) / ((double) (t1 - t2) * (t1 - t3)) * v1 + (double) (time - t1) * (time - t3) / ((double) (t2 - t1) * (t2 - t3)) * v2
                + (double) (time - t1) * (time - t2) / ((double) (t3 - t1) * (t3 - t2)) * v3);
    }

    @Override
    public void setMultipleArrayHandling(TimeSeriesArrays arrays) {}

    @Override
    public void clear() {
        // Requires setSelectedTimeSteps to have been called, because the field starts as null.
        selectedTimeSteps.clear();
    }

    @Override
    public void setSelectedTimeSteps(SelectedTimeSteps ids) {
        this.selectedTimeSteps = ids;
    }

    @Override
    public boolean enableSelectingTimeSteps() {
        return true;
    }
}
