/*
 * Reports how many values the array counts as corrected, as a Double, for the CORRECTED statistic;
 * the counting itself is the array's.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountCorrectedFunction extends DescriptiveStatisticalFunction {
   
    protected CountCorrectedFunction(String groupName) {
        super(groupName,FunctionType.CORRECTED, 0d, false);
    }
    
    public Double calculate(TimeSeriesArray source) {
        return new Double(source.countCorrectedValues());
    }

}
