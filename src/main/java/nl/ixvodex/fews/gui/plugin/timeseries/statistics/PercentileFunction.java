/*
 * Returns a percentile of the series values. PERCENTILENONEXCEEDENCE uses the percentage as given;
 * every other type treats it as an exceedence percentage and subtracts it from 100.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class PercentileFunction extends DescriptiveStatisticalFunction {
    private static final double MAX_PERCENTILE = 100;
    private boolean exceedence;

    protected PercentileFunction(String groupName, FunctionType functionType, Double value, Boolean ignoreMissings) {
        super(groupName, functionType, value, ignoreMissings);
        this.exceedence = FunctionType.PERCENTILENONEXCEEDENCE != functionType;
        // Validation runs after the super call, and a null value or one outside 0 to 100 throws
        // IllegalArgumentException.
        if (value == null || value < 0 || value > MAX_PERCENTILE) {
            throw new IllegalArgumentException("Invalid percentage for " + getFunctionType() + ": " + value);
        }
    }

    public boolean isExceedence() {
        return exceedence;
    }

    public Double calculate(final TimeSeriesArray source) {
        Double percentage = getValue();
        if (isExceedence()) {
            // Example: 10 percent exceedence becomes the 90th percentile.
            percentage = MAX_PERCENTILE - percentage;
        }
        // StatUtils.percentile rejects 0, so a zero percentage uses the minimum instead.
        if (percentage.doubleValue() == 0) {
            return StatUtils.min(source.toDoubleArray(getIgnoreMissings()));
        }
        return StatUtils.percentile(source.toDoubleArray(getIgnoreMissings()), percentage);
    }
}
