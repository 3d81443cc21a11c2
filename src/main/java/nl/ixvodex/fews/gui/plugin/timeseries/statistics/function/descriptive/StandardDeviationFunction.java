/*
 * Returns the standard deviation of one series as the square root of Commons Math's sample
 * variance, which divides by n - 1.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class StandardDeviationFunction extends DescriptiveStatisticalFunction {
    protected StandardDeviationFunction(final String name, final Boolean ignoreMissings) {
        super(name, FunctionType.STANDARDDEVIATION, 0.0d, Long.MIN_VALUE, ignoreMissings);
    }

    @Override
    public Double calculate(TimeSeriesArray sourceSeries) {
        // An empty value array gives NaN and a single value gives 0.
        return Math.sqrt(StatUtils.variance(sourceSeries.toDoubleArray(getIgnoreMissings())));
    }
}
