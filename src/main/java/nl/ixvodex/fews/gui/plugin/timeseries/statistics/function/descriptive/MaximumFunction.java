/*
 * Finds the largest reliable or doubtful value of a series and returns it with its time as a list
 * of Double and Date, or an empty list when no such value exists.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class MaximumFunction extends DescriptiveStatisticalFunction {

	protected MaximumFunction(String name) {
		super(name, FunctionType.MAX, 0.0, Long.MIN_VALUE, false);
	}

	public List calculate(TimeSeriesArray timeSeriesArray) {
		// The same index feeds both value and time, so the pair always describes one entry; -1
		// means no entry qualifies.
		final int indexOfMaximum = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(timeSeriesArray,0, timeSeriesArray.size());
		if (indexOfMaximum == -1) {
			return new ArrayList();
		} else {
			final double max = timeSeriesArray.getMaxFloatValue(indexOfMaximum);
			final Date time = new Date(timeSeriesArray.getTime(indexOfMaximum));
			return Arrays.asList(max,time);
		}
	}
 
}
