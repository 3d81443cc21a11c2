/*
 * Turns a cumulative input series back into increments. For each input time inside the run period,
 * the output receives that value minus the previous input value. The run period must be set
 * through setTransformationRunPeriod before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.deaccumulation;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.OnlyExtendNonEquidistantInputFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class DeAccumulationSumFunction implements Calculation, TransformationRunPeriodConsumer,
        ExtendViewPeriodWithTimeStepFunction, OnlyExtendNonEquidistantInputFunction {

    @Input
    private TimeSeriesArray input = null;

    @Output
    private TimeSeriesArray output = null;

    private Period period = null;

    //This functions uses the value of the previous one time step of the input time series, so we return 1.
    @Override
    public int getNumberOfTimeSteps() {
        return 1;
    }

    @Override
    public void calculate() throws Exception {
        int firstOutputIndex = input.firstIndexAfterOrAtTime(period.getStartTime());
        int lastOutputIndex = input.lastIndexBeforeOrAtTime(period.getEndTime());

        // Either lookup yielding -1 means no input time lies in the run period, so nothing is
        // written.
        if (firstOutputIndex == -1 || lastOutputIndex == -1) {
            return;
        }

        for (int index = firstOutputIndex; index <= lastOutputIndex; index++) {
            // Index 0 has no predecessor and gets no output. For example, values 5, 8 and 12 yield
            // 3 and 4 at the second and third times.
            if (index != 0) {
                float value = input.getValue(index) - input.getValue(index - 1);
                output.putValue(input.getTime(index), value);
            }
        }
    }

    @Override
    public void setTransformationRunPeriod(Period transformationPeriod) {
        this.period = transformationPeriod;
    }
}
