/*
 * Spreads an accumulated input value evenly over the shorter output time steps inside one input
 * step. Each output receives the input value divided by the ratio of the two step lengths. The
 * input is read at the output time or at the next input time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.timeseries.Variable;

public class DisaggregationAccumulativeFunction implements Calculation, SingleTimeInputTimeIndicator, ExtendViewPeriodWithTimeStepFunction {

    /**
     * Disaggregate an accumulative time series <br>
     * output timestep < input timestep
     */

    @Input
    Variable input = null;

    @Output
    Variable output = null;

    @Override
    public void calculate() throws Exception {
        // Equal step lengths pass this check and give a ratio of 1, so the value is copied
        // unchanged.
        if (output.timeStepMillis > input.timeStepMillis) {
            throw new Exception("The time step of the input should be larger than the time step of the output, transformation will be stopped");
        }
        // Step lengths are in milliseconds. For example, a daily input (86400000) over hourly
        // output (3600000) gives 24, so an input total of 48 yields 2 per output step.
        float ratio = (float) input.timeStepMillis / output.timeStepMillis;
        output.value = input.value / ratio;
    }

    @Override
    public Type getInputTimeIndicator() {
        return Type.MATCH_OR_NEXT;
    }

    //The input is matched at the output time or taken from the next input time, so we return 2.
    @Override
    public int getNumberOfTimeSteps() {
        return 2;
    }
}
