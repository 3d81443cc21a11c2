package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Applies time shifts contained in a shift series.
 * This function performs a time shift of an input series using time shifts described in another time series.
 * The shift series must contain the start time of the input series and must have enough events
 * to cover every input event, otherwise the calculation stops with a configuration error.
 * The shift can be +ve (inputs delayed) or -ve (inputs advanced).
 * The unit of time of the shift series should be seconds.
 */
public class TimeShiftVariableFunction implements Calculation
{
	@Input
	TimeSeriesArray inputVariable = null;
	@Input
	TimeSeriesArray shiftValuesVariable = null;
	@Output
	TimeSeriesArray outputVariable = null;

	public void calculate() throws Exception
	{
		// Shifts are matched by index from the input start time onward: input event i uses shift
		// event offset + i, not the shift at its own time stamp.
		int offset = shiftValuesVariable.indexOfTime(inputVariable.getStartTime());
		if ( offset == -1 )
		{
			throw new IllegalStateException("Configuration error: shift variable '" + shiftValuesVariable.getHeader() +
			                                "'  does not contain time " + new Date(inputVariable.getStartTime()) + " (= start time of variable '" + inputVariable.getHeader() + "')");
		}
		int n = shiftValuesVariable.size();
		for (int i = 0; i < inputVariable.size(); i++)
		{
			long time = inputVariable.getTime(i);
			if (i + offset >= n)
			{
				throw new IllegalStateException("Configuration error: shift variable '" + shiftValuesVariable.getHeader() +
				                                "'  is too short, it should have at least " + (i + offset + 1)+ " events");
			}
			// The shift in seconds is truncated toward zero before scaling. Example: 1.7 gives
			// 1000 ms and -1.7 gives -1000 ms.
			long shift = 1000L * (long)shiftValuesVariable.getValue(i + offset); // this will only handle integer shifts
			if (inputVariable.isCoverage())
			{
				Coverage coverage = inputVariable.getCoverage(i);
				// Each event is written at its own time plus its shift, so output times follow the
				// shifts rather than a fixed step.
				outputVariable.putOriginal(time + shift, coverage);
			}
			else
			{
				float value = inputVariable.getValue(i);
				outputVariable.putOriginal(time + shift, value);
			}
		}
	}
}
