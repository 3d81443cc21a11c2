/*
 * Returns the array's countReliableValues result as a Double, so an array with no reliable values
 * gives 0.0.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountReliablesFunction extends DescriptiveStatisticalFunction {

	/**
	 * Fixed values are passed for percentile, period and ignoreMissings.
	 */
	protected CountReliablesFunction(String name) {
		super(name, FunctionType.RELIABLES, 0.0, Long.MIN_VALUE, false);
	}
	
	@Override
	public Double calculate(TimeSeriesArray array) {
		return new Double(array.countReliableValues());		
	}
}
