/*
 * Returns the array's end time as a Date, or null when the array is empty or getEndTime throws
 * IllegalStateException.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import java.util.Date;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class EndTimeFunction extends DescriptiveStatisticalFunction {

	protected EndTimeFunction(String name) {
		super(name, FunctionType.ENDTIME, 0.0, Long.MIN_VALUE, false);
	}

	@Override
	public Date calculate(TimeSeriesArray array) {
		Date date;
		try {
			if (array.isEmpty()) {
				return null;
			}
			date = new Date(array.getEndTime());
		} catch(IllegalStateException e) {
			date = null;
		}
		return date;
	}

}
