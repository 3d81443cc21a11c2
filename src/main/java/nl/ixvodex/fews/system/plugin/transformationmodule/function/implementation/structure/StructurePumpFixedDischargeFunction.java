/*
 * Aggregates the volume moved by a fixed-capacity pump over one output period, from status inputs.
 * The period ends at output.time and starts periodLength earlier. The call order is
 * startCalculation, then addInput for each input, then calculate. Each status holds until the next
 * input, and every interval whose starting status is positive adds capacity × duration / 1000. A
 * NaN status makes the whole result NaN with flag 9. calculate turns the volume into an average
 * rate when the output is instantaneous.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.timeseries.ParameterType;

public class StructurePumpFixedDischargeFunction implements MultipleTimeFunction, CoefficientSetConsumer {

    private StructurePumpFixedDischargeCoefficientSetComplexType coefficientSetComplexType = null;

    private float capacity;

    /**
     * State of the last input seen: the interval that begins at previousTime is charged with
     * previousStatus.
     */
    private long previousTime;
    private float previousStatus;

    private InputVariable status = new InputVariable();
    private OutputVariable output = new OutputVariable();

    private float tempOutputValue = 0;
    private byte tempOutputFlag = -1;

    private long startPeriod;
    /**
     * Set by startCalculation so that the first addInput only records state, leaving the span
     * before the first input uncounted.
     */
    private boolean firstInput;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        coefficientSetComplexType = (StructurePumpFixedDischargeCoefficientSetComplexType) coefficientSet;
        capacity = coefficientSetComplexType.getDischarge();
    }

    @Override
    public void startCalculation(int numberOfTimeSteps) {

        previousTime = Long.MIN_VALUE;
        // Reads output.time at this point, so the output time for the period must already be set
        // when startCalculation is called.
        startPeriod = output.time - output.periodLength;

        tempOutputValue = 0;
        tempOutputFlag = -1;

        firstInput = true;
    }

    @Override
    public void addInput(int counter) {
        if (firstInput) {
            previousTime = status.time;
            previousStatus = status.value;
            firstInput = false;
            return;
        }

        // Clamps the interval to the output period. With a period of 10:00–11:00, a previous input
        // at 09:45 and this one at 10:15, only 10:00–10:15 is counted.
        long startTime = previousTime < startPeriod ? startPeriod : previousTime;
        long endTime = output.time < status.time ? output.time : status.time;
        long calculationPeriodDuration = endTime - startTime;

        calculateCurrentDischarge(calculationPeriodDuration);

        previousStatus = status.value;
        previousTime = status.time;
    }

    @Override
    public void calculate() {

        // Charges the tail from the last input to the period end; nothing is added when that input
        // lies at or after output.time.
        long startTime = previousTime < startPeriod ? startPeriod : previousTime;
        long endTime = output.time;
        long calculationPeriodDuration = endTime - startTime;

        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // instantaneous output gets the volume over the period as an average rate
        if (output.getHeader().getParameterType() == ParameterType.INSTANTANEOUS) {
            // Example: capacity 2 running through a whole 3,600,000 ms period gives a volume of
            // 7200, and 1000 / 3,600,000 × 7200 = 2 returns the capacity.
            tempOutputValue = (1000f / output.periodLength) * tempOutputValue;
        }

        output.value = tempOutputValue;
        output.flag = tempOutputFlag;
    }

    private void calculateCurrentDischarge(long calculationPeriodDuration) {

        // NaN plus any later amount stays NaN, so one missing status spoils the whole period.
        if (Float.isNaN(previousStatus)) {
            tempOutputValue = Float.NaN;  // there are NaN values and consequently output time series gets a NaN value
            tempOutputFlag = 9;
        } else {
            if (previousStatus > 0) {
                tempOutputValue += capacity * calculationPeriodDuration / 1000.0;
            }
        }
    }

    @Override
    public long getStartTime() {
        return output.time - output.periodLength;
    }

    @Override
    public long getEndTime() {
        return output.time;
    }

    @Override
    public InputBoundary getStartBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public TransformationType getTransformationType() {
        return TransformationType.AGGREGATION;
    }

}
