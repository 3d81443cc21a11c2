/*
 * Reports how many values the array counts as reliable, as a Double, for the RELIABLES statistic
 * of the group.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountReliablesFunction extends DescriptiveStatisticalFunction {

	protected CountReliablesFunction(String groupName) {
		super(groupName,FunctionType.RELIABLES, 0d, false);
	}

	public Double calculate(TimeSeriesArray source) {
		return new Double(source.countReliableValues());
	}
}
