/*
 * Reports how many values the array counts as missing, as a Double, for the MISSINGS statistic;
 * the count comes from the array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountMissingsFunction extends DescriptiveStatisticalFunction {

    protected CountMissingsFunction(String groupName) {
        super(groupName,FunctionType.MISSINGS, 0d, false);
    }

    public Double calculate(TimeSeriesArray source) {
        return new Double(source.countMissings());
    }
}
