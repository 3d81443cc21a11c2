/*
 * Averages the input values in each output period and gives NaN when any of them is missing.
 * startCalculation sizes buffers from the ratio of the output and input period lengths and resets
 * the fill position, addInput appends values in arrival order, and calculate takes their plain
 * mean. init reads any configured relative window that shifts the period bounds.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

import org.apache.log4j.Logger;

/**
 * this function calculates the average of the input values within the output period
 * </p>
 * the function's output is calculated only if all the input values were valid numbers
 * </p>
 * 
 * this functions can be performed only
 * if Output time step is not smaller than input time step
 */

public class AggregationMeanToMeanFunction implements MultipleTimeFunction {

	private static final Logger log = Logger.getLogger(AggregationMeanToMeanFunction.class);

	private InputVariable input = new InputVariable();
	private OutputVariable output = new OutputVariable();

	/**
	 * Input periods per output period, truncated by integer division: a 60-minute output over
	 * 15-minute input gives 4, over 25-minute input gives 2.
	 */
	private int subSegmentCount = 0;
	private long[] times = null;
	private float[] values = null;
	private int index = 0;
    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;

	public AggregationMeanToMeanFunction() {
	}

	public void startCalculation(int nrOfCalculationSteps) throws WorkflowPluginException {
		this.subSegmentCount = (int) (output.periodLength / input.periodLength);
		if (this.subSegmentCount < 1) {
			log.error("For an aggregration mean transformation the output time step should be larger than the input time step");
			throw new WorkflowPluginException("The output time step is smaller then the input time step, transformation will be stopped");
		}
		// Buffers are sized by subSegmentCount, not by nrOfCalculationSteps, so each calculation
		// takes at most that many addInput calls.
		this.times = new long[this.subSegmentCount];
		this.values = new float[this.subSegmentCount];
		this.index = 0;
	}

	/**
	 * inputIndex is not used; each value goes in the next free slot.
	 */
	public void addInput(int inputIndex) {
		this.times[this.index] = input.time;
		this.values[this.index] = input.value;
		this.index++;
	}

	public void calculate() {
		double mean = 0;

		// One missing value makes the whole output NaN instead of a mean of the rest.
		for (int i = 0; i < this.index; i++) {
			if (Float.isNaN(this.values[i])) {
				output.value = Float.NaN;
				return;
			}
		}

		for (int i = 0; i < this.index; i++) {
			mean += this.values[i];
		}
		// Divides by the count actually added, e.g. 2, 4, 6 gives 4; with none added, 0 / 0 yields
		// NaN.
		output.value = (float) mean / this.index;
	}

	/**
	 * Without a relative window the period is one output step ending at output.time, e.g. 12:00
	 * with a one-hour step starts at 11:00.
	 */
	public long getStartTime() {
        if (relativeStartPeriod != Long.MAX_VALUE) return output.time + relativeStartPeriod;
        else return output.time - output.periodLength;
	}

    public long getEndTime() {
        if (relativeEndPeriod != Long.MIN_VALUE) return output.time + relativeEndPeriod;
        else return output.time;
    }

	public InputBoundary getStartBoundary() {
		return InputBoundary.NEXT;
	}

	public InputBoundary getEndBoundary() {
		return InputBoundary.MATCH_OR_NEXT;
	}

	public TransformationType getTransformationType() {
		return TransformationType.AGGREGATION;
	}

	public void init() throws WorkflowPluginException {
        relativeStartPeriod = output.getHeader().getAggregationPeriod().getRelativeStartTime();
        relativeEndPeriod = output.getHeader().getAggregationPeriod().getRelativeEndTime();
	}
}
