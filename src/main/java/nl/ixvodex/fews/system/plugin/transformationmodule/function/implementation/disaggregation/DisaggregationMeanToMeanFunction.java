package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * Disaggregates the time series from time step A to the smaller time step B.
 * Every output time step within an input time step gets the mean value of
 * that input time step unchanged.
 */
public class DisaggregationMeanToMeanFunction implements SingleTimeFunction,
		SingleTimeInputPeriodIndicator {

	// variables
	private InputVariable input = new InputVariable();
	private OutputVariable output = new OutputVariable();

	// /////////////////////////////////////////////////////////////////////////
	// implementation of SingleTimeFunction
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void init() throws WorkflowPluginException {

	}

	@Override
	public void calculate() throws WorkflowPluginException {
		// Equal period lengths pass this check, so an output step may match the input step; only
		// an output step longer than the input step stops the transformation.
		if (output.periodLength > input.periodLength) {
			throw new WorkflowPluginException(
					"The time step of the input should be larger than the time step of the output, transformation will be stopped");
		}
		// The mean is copied, not divided, so every output step inside the input step keeps the
		// input level and the mean over the input step is unchanged.
		output.value = input.value;
	}

	/**
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.
	 *      SingleTimeInputPeriodIndicator#getInputTimeIndicator()
	 */
		@Override
		public SingleTimeInputPeriodIndicator.Type getInputTimeIndicator() {
		// Pairs an output time with the input at or after it, so one input value covers all output
		// steps ending up to its own time.
		return SingleTimeInputPeriodIndicator.Type.NEXT_OR_MATCH;
	}

}
