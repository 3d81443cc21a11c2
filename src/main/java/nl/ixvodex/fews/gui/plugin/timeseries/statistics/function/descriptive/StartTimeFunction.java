/*
 * Reports the time of the first value of a series as a Date, or null when there is no first value.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class StartTimeFunction extends DescriptiveStatisticalFunction {

    protected StartTimeFunction(final String name) {
        super(name, FunctionType.STARTTIME, 0.0d, Long.MIN_VALUE, false);
    }

    @Override
    public Date calculate(TimeSeriesArray sourceSeries) {
        try {
            // An empty series and an IllegalStateException from the time lookup both give null
            // instead of an error.
            if (sourceSeries.isEmpty()) return null;
            return new Date(sourceSeries.getStartTime());
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
