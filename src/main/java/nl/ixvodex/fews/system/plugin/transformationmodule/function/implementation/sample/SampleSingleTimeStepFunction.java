/*
 * Copies a single input time step onto every output time, writing either the scalar value or the
 * grid coverage together with its flag. An input with no time step, or with more than one, raises
 * an exception before any output is written.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SampleSingleTimeStepFunction implements Calculation
{
	@Input
	TimeSeriesArray input = null;
	@Output
	TimeSeriesArray output = null;


	@Override
	public void calculate() throws Exception
	{
		if (input.isEmpty())
			throw new Exception("Empty input time series, it is only allowed to have exactly one time step in the input");
		
		if (input.size() > 1)
			throw new Exception("More than 1 time step detected in the input, it is only allowed to have exactly one time step in the input");

		if (input.isScalar())
		{
			float value = input.getValue(0);
			byte flag = input.getFlag(0);
			for (int i = 0; i < output.size(); i++)
			{
				// Writes at the output's own times, so only the values and flags change, not the
				// output's time axis.
				output.putValue(output.getTime(i), value, flag);
			}
		}
		else
		{
			Coverage coverage = input.getCoverage(0);
			byte flag = input.getFlag(0);
			for (int i = 0; i < output.size(); i++)
			{
				output.putValue(output.getTime(i), coverage, flag);
			}
		}
		
	}
}
