package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.DisaggregationWeightsComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * Disaggregates the time series from time step A to the smaller time step B
 * with the given weights.
 * <p>
 * The weights are matched counting back from the end of the input time step:
 * the output time step that ends at the input time gets the last configured
 * weight, the one before it the weight before that, and so on.
 * <p>
 * When there are fewer output time steps in an input time step than weights,
 * the first weights are not used.
 */
public class DisaggregationWithWeightsFunction implements SingleTimeFunction,
		FunctionComplexTypeConsumer, SingleTimeInputPeriodIndicator {

	// configuration
	private float[] weights;

	// variables
	private InputVariable input = new InputVariable();
	private OutputVariable output = new OutputVariable();

	// /////////////////////////////////////////////////////////////////////////
	// implementation of SingleTimeFunction
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void init() throws WorkflowPluginException {
		// nothing to do
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
		// Any other configuration type fails here with a ClassCastException, before calculate can
		// run.
		DisaggregationWeightsComplexType weightsComplexType = (DisaggregationWeightsComplexType)functionComplexType;
		weights = weightsComplexType.getWeight();
	}

	@Override
	public void calculate() {
		// The input time is at or after the output time, so diff is zero or a positive number of
		// output periods.
		long diff = input.time - output.time;
		// Example: 4 weights, hourly output, input at hour 12. Output at hour 12 gives diff 0 and
		// index 3, the last weight. Output at hour 10 gives 2 periods and index 1. Integer
		// division drops any remainder of diff.
		int indexInWeights = weights.length - (int) (diff / output.periodLength)  - 1;
		float weight = weights[indexInWeights];
		float value = input.value;
		// The input value is only scaled by the weight. Nothing here normalises the weights, so
		// the outputs sum to the input only if the weights sum to 1.
		output.value = value * weight;
	}

	/**
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.
	 *      SingleTimeInputPeriodIndicator#getInputTimeIndicator()
	 */
		@Override
		public SingleTimeInputPeriodIndicator.Type getInputTimeIndicator() {
		return SingleTimeInputPeriodIndicator.Type.NEXT_OR_MATCH;
	}

}
