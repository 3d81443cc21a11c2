/*
 * Produces an instantaneous value at each output time from the input samples that bracket it. The
 * input window starts and ends at output.time, widened by MATCH_OR_PREVIOUS and MATCH_OR_NEXT.
 * startCalculation resets the counter and values. The first addInput call then stores the previous
 * sample, and later calls store the next one. calculate copies a sample whose time matches
 * exactly; otherwise it interpolates linearly, but only if the function complex type enables
 * interpolation. That type must therefore be set before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.DisaggregationInstantaneousComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * {@link MultipleTimeFunction}, {@link FunctionComplexTypeConsumer}
 * <p>
 * Disaggregation instanteanouse based on linear interpolation
 * </p>
 */
public class DisaggregationInstantaneousFunction implements MultipleTimeFunction, FunctionComplexTypeConsumer {

	private InputVariable inputVariable = new InputVariable();

	private float nextValue = 0;
	private long nextTime = 0L;
	private float previousValue = 0;
	private long previousTime = 0L;

	/**
	 * Flags travel with their samples; an interpolated output takes the larger of the two.
	 */
	private byte previousFlag = 0;
	private byte nextFlag = 0;

	protected OutputVariable output = new OutputVariable();
	/**
	 * Counts addInput calls since startCalculation: 0 means the previous sample is still awaited.
	 * It stops at 1, so every later call overwrites the next sample and the last one wins.
	 */
	private int index = 0;

	private DisaggregationInstantaneousComplexType disaggregationInstantaneous = null;


	/**
	 * The weights sum to 1. Example: previous 2 at 0 h, next 8 at 6 h, output at 2 h gives weights
	 * 4/6 and 2/6, so 8 * 1/3 + 2 * 2/3 = 4.
	 */
	private float interpolate() {
		float weightPreviousTime = (float) (nextTime - output.time);
		weightPreviousTime /= (float) (nextTime - previousTime);

		float weightNextTime = (output.time - previousTime);
		weightNextTime /= (float) (nextTime - previousTime);

		return nextValue * weightNextTime + previousValue * weightPreviousTime;

	}

	public void init() throws WorkflowPluginException {

	}

	public void startCalculation(int numberOfTimeSteps) throws WorkflowPluginException {
		// An input periodLength of Long.MIN_VALUE skips this check.
		if (output.periodLength > inputVariable.periodLength && inputVariable.periodLength != Long.MIN_VALUE) {
			throw new WorkflowPluginException("The time step of the input should be larger than the time step of the output, transformation will be stopped");			}
		// NaN marks a sample as not yet received, so calculate skips interpolation until both
		// samples have arrived.
		previousValue = Float.NaN;
		nextValue = Float.NaN;
		index = 0;
	}

	public void addInput(int counter) {
		if (index == 0) {
			previousValue = inputVariable.value;
			previousFlag = inputVariable.flag;
			previousTime = inputVariable.time;
			index++;
			return;
		}
		if (index == 1) {
			nextValue = inputVariable.value;
			nextFlag = inputVariable.flag;
			nextTime = inputVariable.time;
		}
	}

	/**
	 * Copies the matching input value, or linearly interpolates between the previous and the next input value
	 * when interpolation is enabled.
	 */
	public void calculate() {
		// An exact match on the previous sample is checked first and wins over the next sample.
		if (previousTime == output.time) {
			output.value = previousValue;
			output.flag = previousFlag;
			return;
		}
		if (nextTime == output.time) {
			output.value = nextValue;
			output.flag = nextFlag;
			return;
		}

		// With interpolation disabled, output times that match no sample keep whatever value and
		// flag they already held.
		if (!disaggregationInstantaneous.getInterpolate()) return;

		// A missing sample on either side also leaves the output untouched.
		if (Float.isNaN(previousValue) || Float.isNaN(nextValue)) return;

		output.value = interpolate();

		output.flag = previousFlag > nextFlag ? previousFlag : nextFlag;
	}

	/**
	 * Start and end both equal output.time, so the input window is widened only by the boundary
	 * types.
	 */
	public long getStartTime() {
		return output.time;
	}

	public long getEndTime() {
		return output.time;
	}

	public InputBoundary getStartBoundary() {
		return InputBoundary.MATCH_OR_PREVIOUS;
	}

	public InputBoundary getEndBoundary() {
		return InputBoundary.MATCH_OR_NEXT;
	}

	public TransformationType getTransformationType() {
		return TransformationType.AGGREGATION;
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
		disaggregationInstantaneous = (DisaggregationInstantaneousComplexType) functionComplexType;
	}
}
