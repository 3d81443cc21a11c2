/*
 * Returns the array's countCorrectedValues result as a Double, so an array with no corrected
 * values gives 0.0.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountCorrectedFunction extends DescriptiveStatisticalFunction {

	/**
	 * Fixed values are passed for percentile, period and ignoreMissings.
	 */
	protected CountCorrectedFunction(String name) {
		super(name, FunctionType.CORRECTED, 0.0, Long.MIN_VALUE, false);
	}

	@Override
	public Double calculate(TimeSeriesArray array) {
		return new Double(array.countCorrectedValues());		
	}
}
