/*
 * Adds up the values of one series with Commons Math, optionally leaving missing values out. When
 * the sum fails with an ArithmeticException, it logs a warning and returns NaN.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SumFunction extends DescriptiveStatisticalFunction {
    private static final Logger log = LogManager.getLogger();

    protected SumFunction(String name, final Boolean ignoreMissings) {
        super(name, FunctionType.SUM, 0.0d, Long.MIN_VALUE, ignoreMissings);
    }

    @Override
    public Double calculate(TimeSeriesArray sourceSeries) {
        try {
            // Commons Math sums an empty array to NaN, not 0.
            return StatUtils.sum(sourceSeries.toDoubleArray(getIgnoreMissings()));
        } catch (ArithmeticException e) {
            log.warn("Unable to calculate the sum for time series " + sourceSeries + ": " + ExceptionUtils.getMessage(e));
            return Double.NaN;
        }
    }
}
