/*
 * Reports the length of a series' period as a Duration, or null for an empty series.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import java.time.Duration;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeLengthFunction extends DescriptiveStatisticalFunction {
    protected TimeLengthFunction(final String name) {
        super(name, FunctionType.TIMELENGTH, 0.0d, Long.MIN_VALUE, false);
    }

    @Override
    public Object calculate(TimeSeriesArray sourceSeries) {
        try {
            if (sourceSeries.isEmpty()) return null;
            // The period duration is in milliseconds, e.g. a series from midnight to 06:00 gives
            // six hours.
            return Duration.ofMillis(sourceSeries.getPeriod().getDuration());
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
