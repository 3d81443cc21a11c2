/*
 * Reports how many values the array counts as doubtful, as a Double, for the DOUBTFULS statistic;
 * the count comes from the array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountDoubtfulsFunction extends DescriptiveStatisticalFunction {

    protected CountDoubtfulsFunction(String groupName) {
        super(groupName,FunctionType.DOUBTFULS, 0d, false);
    }

    public Double calculate(TimeSeriesArray source) {
        return new Double(source.countDoubtfulValues());
    }
}
