package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * This function calculates the area between an event (from event in time series) and an accumulation period
 * e.g. precipitation in mm/h between 2005-10-01 00:07:11 and 2005-10-01 01:00:00 -> precipitation sum in mm since 2005-10-01 00:00:00
 * <p/>
 * The time step of the output should not be smaller than the time step of the input.
 */

public class AggregationAccumulativeFunction implements MultipleTimeFunction {

    private InputVariable input = new InputVariable();
    private OutputVariable output = new OutputVariable();
    double value = 0;
    long period = 0;
    /**
     * Long.MAX_VALUE and Long.MIN_VALUE mark "no relative aggregation period". getStartTime and
     * getEndTime then fall back to the output time step window.
     */
    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;

    public void init() throws WorkflowPluginException {
        relativeStartPeriod = output.getHeader().getAggregationPeriod().getRelativeStartTime();
        relativeEndPeriod = output.getHeader().getAggregationPeriod().getRelativeEndTime();

        // Equal input and output steps pass this check; only a larger input step stops the
        // transformation.
        if (input.periodLength > output.periodLength) {
            throw new WorkflowPluginException("The time step of the output should be larger than the time step of the input, transformation will be stopped");
        }
    }

    public void startCalculation(int counter) throws WorkflowPluginException {
        // Reset for every output step so that sums never carry over into the next period.
        value = 0;
        period = 0;
    }

    public void addInput(int counter) {
        // calculate the start of this input period
        long startInputPeriod = input.time - input.periodLength;

        // if this start is before the output event start, than correct the start 
        long startAggregationPeriod = startInputPeriod < getStartTime() ? getStartTime() : startInputPeriod;

        // if the end is after the output event end, than correct the end
        long endAggregationPeriod = input.time > getEndTime() ? getEndTime() : input.time;

        // This is the overlap of the input period with the output window, so partial input periods
        // are clipped at both ends.
        long aggregationPeriod = endAggregationPeriod - startAggregationPeriod;
        // The input value is weighted by the fraction of its period that falls inside the window.
        // For example, a 60 min input period with value 6 and 30 min of overlap adds 6 * 30 / 60 =
        // 3.
        value += input.value * ((double) aggregationPeriod / input.periodLength);
        period += aggregationPeriod;
    }

    public void calculate() {
        output.value = (float) value;
    }

    public long getStartTime() {
        if (relativeStartPeriod != Long.MAX_VALUE) return output.time + relativeStartPeriod;
        else return output.time - output.periodLength;
    }

    public long getEndTime() {
        if (relativeEndPeriod != Long.MIN_VALUE) return output.time + relativeEndPeriod;
        else return output.time;
    }

    public MultipleTimeFunction.InputBoundary getStartBoundary() {
        return MultipleTimeFunction.InputBoundary.NEXT;
    }

    public MultipleTimeFunction.InputBoundary getEndBoundary() {
        return MultipleTimeFunction.InputBoundary.MATCH_OR_NEXT;
    }

    public MultipleTimeFunction.TransformationType getTransformationType() {
        return MultipleTimeFunction.TransformationType.AGGREGATION;
    }

}
