/*
 * Spreads one accumulated input value evenly over the shorter output period: output = input /
 * (input period / output period). The input is chosen through the NEXT_OR_MATCH time indicator.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * Disaggregation of accumulated data
 * {@link SingleTimeFunction}
 */
public class DisaggregationAccumulativeFunction implements SingleTimeFunction, SingleTimeInputPeriodIndicator {
	// input and output
	private InputVariable input = new InputVariable();
	private OutputVariable output = new OutputVariable();

	public void init() throws WorkflowPluginException {
	}

	/**
	 * Calculates="Input / (Input time step / Output time step)"
	 */
	public void calculate() throws WorkflowPluginException {
		// Equal periods pass this check; then steps is 1 and the input value is copied unchanged.
		if (output.periodLength > input.periodLength) {
			throw new WorkflowPluginException("The time step of the input should be larger than the time step of the output, transformation will be stopped");
		}
		// Example: input period 24 h and output period 1 h give 24 steps, so an input of 48
		// becomes 2 per output step.
		float steps = input.periodLength / output.periodLength;
		output.value = input.value / steps;
	}

	@Override
	public Type getInputTimeIndicator() {
		return Type.NEXT_OR_MATCH;
	}
}
