/*
 * Reports the array's unreliable count minus its missing count as a Double; for example, 5
 * unreliable and 2 missing gives 3.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountUnreliablesFunction extends DescriptiveStatisticalFunction {

	protected CountUnreliablesFunction(String groupName) {
		super(groupName,FunctionType.UNRELIABLES, 0d, false);
	}

	public Double calculate(TimeSeriesArray source) {
		return new Double(source.countUnreliableValues() - source.countMissings());
	}
}
