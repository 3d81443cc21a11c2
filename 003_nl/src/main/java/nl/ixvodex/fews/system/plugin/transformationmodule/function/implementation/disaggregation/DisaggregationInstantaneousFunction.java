package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.DisaggregationInstantaneousComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Each output time takes the input at that time, or a linear interpolation between the previous
 * and next input when interpolation is enabled.
 */
public class DisaggregationInstantaneousFunction implements Calculation, Aggregation,
    FunctionComplexTypeConsumer<DisaggregationInstantaneousComplexType> {

    @Input
    Variable inputVariable = null;       //variable for interpolation

    private float nextValue = 0;
    private long nextTime = 0;
    private float previousValue = 0;
    private long previousTime = 0;
    private Flag previousFlag = Flag.ORIGINAL_RELIABLE;
    private Flag nextFlag = Flag.ORIGINAL_RELIABLE;

    @Output
    Variable output = null;              //scalar output series

    private int index = 0;
    private DisaggregationInstantaneousComplexType disaggregationInstantaneous = null;

    //Interpolate weights are calculated based on the time and positioned on the relative time scale between the
    //two imput variables used for the interpolation
    private float interpolate() {
        // For example, with previous value 10 at 0 h, next value 20 at 4 h and output at 1 h: wp =
        // 0.75 and wn = 0.25, which gives 12.5.
        float wp = (float) (nextTime - output.time) /
                (nextTime - previousTime);
        float wn = (float) (output.time - previousTime) /
                (nextTime - previousTime);

        return nextValue * wn + previousValue * wp;
    }

    @Override
    public void startCalculation(int index) throws Exception {
        //transformation stops if the output time step is larger than the input.
        if (output.timeStepMillis > inputVariable.timeStepMillis && inputVariable.timeStepMillis != Long.MIN_VALUE) {
            throw new Exception("The time step of the input should be larger than the time step of the output, transformation will be stopped");
        }
        // Both values are NaN until inputs are found for this output, so an output with one side
        // missing is not interpolated.
        previousValue = Float.NaN;
        nextValue = Float.NaN;
        this.index = 0;
    }

    @Override
    public void addInput(int index) {
        //Only the first two inputs per output are used.
        if (this.index == 0) {
            // The first input is the match-or-previous one and the second is the next one. Any
            // further inputs are ignored.
            previousValue = inputVariable.value;
            previousFlag = inputVariable.flag;
            previousTime = inputVariable.time;
            this.index++;
            return;
        }
        else if (this.index == 1) {
            nextValue = inputVariable.value;
            nextFlag = inputVariable.flag;
            nextTime = inputVariable.time;
        }
    }

    @Override
    public void calculate() {
        // An exact time match copies both value and flag, even when interpolation is disabled.
        if (previousTime == output.time) {
            output.value = previousValue;
            output.flag = previousFlag;
        }
        else if (nextTime == output.time) {
            output.value = nextValue;
            output.flag = nextFlag;
        }
        else if (!disaggregationInstantaneous.getInterpolate()) {
            // interpolation disabled, output is left unchanged
        }
        else if (!Float.isNaN(previousValue) && !Float.isNaN(nextValue)) {
            output.value = interpolate();
            //flag with the higher byte value is used; when both are equal the next flag is taken
            output.flag = previousFlag.toByte() > nextFlag.toByte() ? previousFlag : nextFlag;
        }
    }

    @Override
    public long getStartTime() {
        return output.time;
    }

    @Override
    public long getEndTime() {
        return output.time;
    }

    @Override
    public InputBoundary getStartBoundary() {
        //start from output time
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public InputBoundary getEndBoundary() {
        //end on (next) output time
        return InputBoundary.MATCH_OR_NEXT;
    }

    @Override
    public void setFunctionComplexType(final DisaggregationInstantaneousComplexType functionComplexType) throws Exception {
        disaggregationInstantaneous = functionComplexType;
    }
}
