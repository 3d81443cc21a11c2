/*
 * Returns the standard deviation as the square root of StatUtils.variance, the bias-corrected
 * sample variance; a single value gives 0 and no values give NaN.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class StandardDeviationFunction extends DescriptiveStatisticalFunction {
    protected StandardDeviationFunction(String groupName, Boolean ignoreMissings) {
        super(groupName, FunctionType.STANDARDDEVIATION, 0.0, ignoreMissings);
    }

    public Double calculate(final TimeSeriesArray source) {
        return Math.sqrt(StatUtils.variance(source.toDoubleArray(getIgnoreMissings())));
    }
}
