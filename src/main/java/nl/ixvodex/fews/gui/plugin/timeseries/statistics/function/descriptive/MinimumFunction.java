/*
 * Finds the smallest reliable or doubtful value of a series and returns it with its time as a list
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

public class MinimumFunction  extends DescriptiveStatisticalFunction {

	protected MinimumFunction(String name) {
		super(name, FunctionType.MIN, 0.0, Long.MIN_VALUE, false);
	}

	public List calculate(TimeSeriesArray timeSeriesArray) {
		// The same index feeds both value and time, so the pair always describes one entry; -1
		// means no entry qualifies.
		final int indexOfMinimum = TimeSeriesUtils.indexOfMinReliableOrDoubtful(timeSeriesArray,0, timeSeriesArray.size());
		if (indexOfMinimum == -1) {
			return new ArrayList();
		} else {
			final double min = timeSeriesArray.getMinFloatValue(indexOfMinimum);
			final Date time = new Date(timeSeriesArray.getTime(indexOfMinimum));
			return Arrays.asList(min,time);
		}
	}
	
}
