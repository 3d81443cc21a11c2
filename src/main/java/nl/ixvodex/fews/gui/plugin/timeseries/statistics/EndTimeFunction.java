/*
 * Reports the time of the last entry of a series as a Date, or null when the series is empty.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import java.util.Date;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class EndTimeFunction extends  DescriptiveStatisticalFunction {
	
	protected EndTimeFunction(String groupName) {
		super(groupName,DescriptiveStatisticalFunction.FunctionType.ENDTIME, 0d, false);
	}

	@Override
	public Date calculate(TimeSeriesArray source) {
		try {
			if (source.isEmpty())
				return null;
			else 
				return new Date(source.getEndTime());
		} catch (IllegalStateException e) {
			// An IllegalStateException from the array also yields null instead of propagating.
			return null;
		}
	}
}
