/*
 * Sums the series values, leaving out missing ones when ignoreMissings is set.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;
import org.apache.log4j.Logger;

public class SumFunction extends DescriptiveStatisticalFunction {
    private static final Logger log = Logger.getLogger(SumFunction.class);

    protected SumFunction(String groupName, Boolean ignoreMissings) {
        super(groupName, FunctionType.SUM, 0.0, ignoreMissings);
    }

    public Double calculate(final TimeSeriesArray source) {
        try {
            return StatUtils.sum(source.toDoubleArray(getIgnoreMissings()));
        } catch (ArithmeticException e) {
            log.warn("Unable to calculate the sum for time series " + source + ": " + ExceptionUtils.getMessage(e));
            return Double.NaN;
        }
    }
}
