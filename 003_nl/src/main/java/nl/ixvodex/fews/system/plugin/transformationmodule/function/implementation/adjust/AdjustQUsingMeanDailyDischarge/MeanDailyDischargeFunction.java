/*
 * Averages the non-missing input values that fall inside each output step into output.value.
 * startCalculation clears the running sum and count, addInput adds each input and calculate
 * divides. When every input is NaN the count stays zero, and the float division 0/0 gives NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischarge;

import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.timeseries.Variable;

public class MeanDailyDischargeFunction implements Calculation, Aggregation
{
	@Input
	Variable input = null;

	@Output
	Variable output = null;

	private float meanDailyDischarge;
	private int count;

	public void startCalculation(int calculationIndex)
	{
		meanDailyDischarge=0;
		count=0;
	}

	public void addInput(int inputIndex)
	{
		if(Float.isNaN(input.value)) return;
		meanDailyDischarge += input.value;
		count++;
	}

	public void calculate()
	{
		output.value = meanDailyDischarge / count;
	}

	public long getStartTime()
	{
		// The window is (time − step, time]. For a daily step ending at midnight it starts one
		// millisecond after the previous midnight, so that earlier midnight value belongs to the
		// day before.
		return output.time - output.header.getTimeStep().getStepMillis() + 1;
	}

	public long getEndTime()
	{
		return output.time;
	}

	public InputBoundary getStartBoundary()
	{
		return InputBoundary.MATCH_OR_NEXT;
	}

	public InputBoundary getEndBoundary()
	{
		return InputBoundary.MATCH_OR_PREVIOUS;
	}
}
