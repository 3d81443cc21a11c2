/*
 * Fills a coarser output series from instantaneous input by copying, for each output time, the
 * input value and flag stamped at exactly that time. init checks the pair of time steps with
 * validateAggregationTimeSteps before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class AggregationInstantaneousFunction implements Calculation, ExtendViewPeriodWithTimeStepFunction, Initializable
{
	@Input
	TimeSeriesArray input = null;

	@Output
	TimeSeriesArray output = null;

	public int getNumberOfTimeSteps() { return 2; }

	@Override
	public void init() throws Exception
	{
		TransformationModuleUtils.validateAggregationTimeSteps(input.getTimeStep(), output.getTimeStep(), output.getStartTime());
	}

	public void calculate()
	{
		for(int i = 0; i < output.size(); i++)
		{
			long time = output.getTime(i);
			int indexOfTime = input.indexOfTime(time);
			// Output times with no matching input time keep whatever value and flag they already
			// held.
			if(indexOfTime != -1)
			{
				// Coverage inputs copy their coverage object instead of a scalar value.
				if(input.isCoverage()) output.setValue(i, input.getCoverage(indexOfTime));
				else output.setValue(i, input.getValue(indexOfTime));
				output.setFlag(i, input.getFlag(indexOfTime));
			}
		}
	}
}
