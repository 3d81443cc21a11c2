/*
 * Returns a percentile of one series' values, turning an exceedance percentage into the matching
 * non-exceedance percentile before computing it with Commons Math.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class PercentileFunction extends DescriptiveStatisticalFunction {

    private static final double MAX_PERCENTILE = 100.0d;
    private boolean exceedence;

    protected PercentileFunction(final String name, final FunctionType type, final Double percentile, final Boolean ignoreMissings) {
        super(name, type, percentile, Long.MIN_VALUE, ignoreMissings);

        // Every type other than PERCENTILENONEXCEEDENCE is treated as exceedance.
        this.exceedence = FunctionType.PERCENTILENONEXCEEDENCE != type;

        // Rejects null and anything outside 0 to 100 at construction, so calculate always works
        // with a valid percentage.
        if (percentile == null || percentile < 0.0 || percentile > MAX_PERCENTILE) {
            throw new IllegalArgumentException("Invalid percentage for " + getFunctionType() + ": " + percentile);
        }
    }

    public boolean isExceedence() {
        return exceedence;
    }

    @Override
    public Double calculate(TimeSeriesArray sourceSeries) {
        Double p = getValue();
        // E.g. 10 percent exceedance becomes the 90th percentile.
        if (isExceedence()) p = MAX_PERCENTILE - p;

        double[] filteredValues = sourceSeries.toDoubleArray(getIgnoreMissings());
        // Commons Math rejects a percentile of 0, so 0, which includes 100 percent exceedance,
        // maps to the minimum.
        if (p == 0.0d) return StatUtils.min(filteredValues);
        return StatUtils.percentile(filteredValues, p);
    }
}
