/*
 * Pre-selection strategy that returns the time of every reliable value in a series and ignores the
 * period. clear and setApplicableModifierAvailable do nothing, and autoSelect returns the flag
 * given at construction.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.PreSelectTimeStepsFunction;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class PreSelectAllTimeStepsFunction implements PreSelectTimeStepsFunction {
    private boolean autoSelect = false;

    public PreSelectAllTimeStepsFunction(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public long[] providePreSelectedTimeSteps(TimeSeriesArray timeSeriesArray, Period period) {

        // Select only the times of reliable values
        int count = 0;
        // The buffer is sized for the case where every value is reliable, and only the filled
        // prefix is copied out. For example, 5 steps with 3 reliable give 3 times, in series
        // order.
        long[] temp = new long[timeSeriesArray.size()];
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (timeSeriesArray.isValueReliable(i)) {
                temp[count++] = timeSeriesArray.getTime(i);
            }
        }
        return Clasz.longs.copyOfArrayRange(temp, 0, count);
    }

    public void clear() {
    }

    public void setApplicableModifierAvailable(boolean applicableModifierAvailable) {
    }

    public boolean autoSelect() { return autoSelect; }
}
