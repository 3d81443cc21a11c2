/*
 * Returns the arithmetic mean of the series values, leaving out missing values when ignoreMissings
 * is set; an empty array gives NaN.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.commons.math.stat.StatUtils;

public class MeanFunction extends DescriptiveStatisticalFunction {

    protected MeanFunction(String groupName, Boolean ignoreMissings) {
        super(groupName, FunctionType.MEAN, 0.0, ignoreMissings);
    }

    public Double calculate(final TimeSeriesArray source) {
        return StatUtils.mean(source.toDoubleArray(getIgnoreMissings()));
    }
}
