/*
 * Reports how many values the array counts as completed, as a Double, for the COMPLETED statistic.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountCompletedFunction extends DescriptiveStatisticalFunction {

	protected CountCompletedFunction(String groupName) {
		super(groupName,FunctionType.COMPLETED, 0d, false);
	}

	public Double calculate(TimeSeriesArray source) {
		return new Double(source.countCompletedValues());
	}
}
