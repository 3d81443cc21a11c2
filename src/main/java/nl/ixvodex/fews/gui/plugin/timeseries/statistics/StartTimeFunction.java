/*
 * Returns the time of the first point of a series as a Date, or null when the series is empty or
 * getStartTime throws IllegalStateException.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.util.Date;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class StartTimeFunction extends DescriptiveStatisticalFunction {
    protected StartTimeFunction(String groupName) {
        super(groupName, FunctionType.STARTTIME, 0.0, false);
    }

    @Override
    public Date calculate(final TimeSeriesArray source) {
        try {
            if (source.isEmpty()) {
                return null;
            }
            return new Date(source.getStartTime());
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
