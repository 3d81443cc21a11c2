/*
 * Disaggregates a mean series into a finer mean series by giving every output time the input mean
 * unchanged. MATCH_OR_NEXT selects the input value at the output time or the next one after it.
 * For example, a daily mean of 5.0 yields 5.0 for every finer output step of that day.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.timeseries.Variable;

public class DisaggregationMeanToMeanFunction implements Calculation, SingleTimeInputTimeIndicator, ExtendViewPeriodWithTimeStepFunction {

    @Input
    Variable input = null;
    @Output
    Variable output = null;

    @Override
    public void calculate() throws Exception {
        // Equal steps are accepted; only an output step longer than the input step stops the run.
        if (output.timeStepMillis > input.timeStepMillis)
            throw new Exception("The time step of the input should be larger than the time step of the output, transformation will be stopped");
        output.value = input.value;
    }

    @Override
    public SingleTimeInputTimeIndicator.Type getInputTimeIndicator() {
        return SingleTimeInputTimeIndicator.Type.MATCH_OR_NEXT;
    }

    @Override
    public int getNumberOfTimeSteps() {
        return 2;
    }
}
