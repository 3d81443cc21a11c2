/*
 * Splits each coarse input value over the finer output steps by multiplying it with a configured
 * weight. The weight is chosen by how many output steps the output time lies before the matching
 * or next input time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.DisaggregationWeightsComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.timeseries.Variable;

public class DisaggregationWithWeightsFunction implements Calculation, FunctionComplexTypeConsumer<DisaggregationWeightsComplexType>, SingleTimeInputTimeIndicator, ExtendViewPeriodWithTimeStepFunction {

    private float[] weights = null;

    @Input
    Variable input = null;
    @Output
    Variable output = null;


    @Override
    public void setFunctionComplexType(DisaggregationWeightsComplexType functionComplexType) throws Exception {
        DisaggregationWeightsComplexType disaggregationWeightsComplexType = functionComplexType;
        // The weights array is kept as given and indexed from its end in calculate.
        weights = disaggregationWeightsComplexType.getWeight();
    }

    @Override
    public void calculate() {
        long differenceMillis = input.time - output.time;
        // Counts whole output steps back from the input time, dropping any partial step. Example
        // with four weights and a 6-hour output step: outputs 0, 6, 12 and 18 hours before the
        // input time use indices 3, 2, 1 and 0.
        int weightIndex = weights.length - (int) (differenceMillis / output.timeStepMillis) - 1;
        float weight = weights[weightIndex];
        float value = input.value;
        output.value = value * weight;
    }


    @Override
    public Type getInputTimeIndicator() {
        return Type.MATCH_OR_NEXT;
    }

    @Override
    public int getNumberOfTimeSteps() {
        return 2;
    }
}
