/*
 * Counts every entry of the series, missing ones included, as a Double, so an empty array gives
 * 0.0.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountAllFunction extends DescriptiveStatisticalFunction {
	
	/**
	 * Fixed values are passed for percentile, period and ignoreMissings.
	 */
	protected CountAllFunction(String name) {
		super(name, FunctionType.COUNT, 0.0, Long.MIN_VALUE, false);		
	}

	@Override
	public Double calculate(TimeSeriesArray array) {
		return new Double(array.size());
	}
 
}
