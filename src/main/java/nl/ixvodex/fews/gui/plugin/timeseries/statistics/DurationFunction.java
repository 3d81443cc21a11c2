/*
 * Builds a duration curve by returning a copy of the series with its values sorted, leaving the
 * source as it was.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class DurationFunction extends TimeSeriesStatisticalFunction {

	private static final Logger log = Logger
			.getLogger(DurationFunction.class);

	private boolean ascending;

	public  DurationFunction(FunctionType functionType) {
		super(functionType, 0L, false);
		// Only DURATIONNONEXCEEDENCE sorts ascending; every other type sorts descending.
		ascending = FunctionType.DURATIONNONEXCEEDENCE == functionType;
	}

	@Override
	protected TimeSeriesArray calculate(TimeSeriesArray source) {
		TimeSeriesArray result = source.clone();
		TimeSeriesUtils.sortValues(result, ascending);
		return result;
	}

}
