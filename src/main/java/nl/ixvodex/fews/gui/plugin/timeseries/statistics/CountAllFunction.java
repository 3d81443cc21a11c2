/*
 * Reports the total number of entries in the series, missing and flagged ones included, as a
 * Double for COUNT.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountAllFunction extends DescriptiveStatisticalFunction {

	protected CountAllFunction(String groupName) {
		super(groupName,DescriptiveStatisticalFunction.FunctionType.COUNT, 0d, false);
	}

	public Double calculate(TimeSeriesArray source) {
		return new Double(source.size());
	}
}
