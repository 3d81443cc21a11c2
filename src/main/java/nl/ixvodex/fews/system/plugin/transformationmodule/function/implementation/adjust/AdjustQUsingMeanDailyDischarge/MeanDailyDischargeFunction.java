/*
 * Averages the non-NaN input values in the window of one output time step that ends at the output
 * time, and writes that mean to the output as an aggregation. startCalculation resets the running
 * sum and count, so it has to run before the addInput calls for a window. calculate divides the
 * sum by the count afterwards.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischarge;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class MeanDailyDischargeFunction implements MultipleTimeFunction {

	protected InputVariable input = new InputVariable();
	protected OutputVariable output = new OutputVariable();

	private float meanDailyDischarge;
	private int count;

	@Override
	public void init() throws WorkflowPluginException {
	}

	@Override
	public void startCalculation(int numberOfTimeSteps) {
		meanDailyDischarge = 0.0f;
		count = 0;

	}

	@Override
	public void addInput(int counter) {
		// NaN inputs are skipped, so they add nothing to the sum or the count: inputs 2, NaN and 4
		// give (2 + 4) / 2 = 3.
		if (Float.isNaN(input.value))
			return;

		meanDailyDischarge += input.value;
		count++;
	}

	@Override
	public void calculate() {
		// If every input was NaN, count is 0, and float 0/0 makes the output NaN.
		output.value = meanDailyDischarge / count;
	}

	@Override
	public long getStartTime() {
		// The window runs from just after one step before the output time to the output time, so a
		// daily step at 00:00 covers the previous day without its starting midnight.
		return output.time - output.getHeader().getTimeStep().getStepMillis() + 1;
	}

	@Override
	public long getEndTime() {
		return output.time;
	}

	/**
	 * The start takes the first input at or after the window start and the end takes the last
	 * input at or before the output time, so every input used lies inside the window.
	 */
	@Override
	public InputBoundary getStartBoundary() {
		return InputBoundary.MATCH_OR_NEXT;
	}

	@Override
	public InputBoundary getEndBoundary() {
		return InputBoundary.MATCH_OR_PREVIOUS;
	}

	@Override
	public TransformationType getTransformationType() {
		return TransformationType.AGGREGATION;
	}

}
