/*
 * Aggregates a pump's status over one output time step into a pumped volume, or into a rate for
 * instantaneous output, at a fixed discharge taken from the coefficient set. On each step
 * startCalculation resets the state, addInput is called for each status value, and calculate
 * closes the step. Each stretch between status values is clipped to [output.time - timeStepMillis,
 * output.time]. It counts at full capacity while the status in force at its start is above 0. A
 * NaN status makes the result NaN with a missing flag.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.OnlyExtendNonEquidistantInputFunction;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.Variable;

public class StructurePumpFixedDischargeFunction implements Calculation, OnlyExtendNonEquidistantInputFunction,
    ExtendViewPeriodWithTimeStepFunction, Aggregation, CoefficientSetConsumer, ExtendViewPeriodInputFunction {


    @Input
    Variable status = null;

    private float capacity;
    @Output
    Variable output = null;

    private float tempOutputValue = 0;
    private Flag tempOutputFlag = null;

    private long startPeriod;
    private long previousTime;
    /**
     * The status in force since previousTime; it decides whether the next stretch is counted.
     */
    private float previousStatus;
    /**
     * True until the first addInput of a step; that input only records the starting status and
     * time.
     */
    private boolean firstInput;

    @Override
    public int getNumberOfTimeSteps() {
        return 2 ;
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        capacity = ((StructurePumpFixedDischargeCoefficientSetComplexType)coefficientSetComplexType).getDischarge();
    }

    @Override
    public void startCalculation(int inputIndex) {
        previousTime = Long.MIN_VALUE;
        // Start of the output step; earlier input times are clipped to it.
        startPeriod = output.time - output.timeStepMillis;
        tempOutputValue = 0;
        tempOutputFlag = null;
        firstInput = true;
    }

    @Override
    public void addInput(int inputIndex) {
        if(firstInput){
            previousTime = status.time;
            previousStatus = status.value;
            firstInput = false;
        }else {
            // Example with hourly steps (3,600,000 ms), capacity 2, status 1 at the step start and
            // status 0 half an hour later: this second input credits 1,800,000 ms, so 2 *
            // 1,800,000 / 1000 = 3600 is added.
            long startTime = previousTime < startPeriod ? startPeriod : previousTime; //within time range
            long endTime = output.time < status.time ? output.time : status.time; //within time range
            // A difference of times in milliseconds; calculateCurrentDischarge divides by 1000 to
            // get seconds.
            long durationInSeconds = endTime - startTime;
            calculateCurrentDischarge(durationInSeconds);
            previousStatus = status.value;
            previousTime = status.time;
        }
    }

    @Override
    public void calculate() {
        long startTime = previousTime < startPeriod ? startPeriod : previousTime; //within time range
        // Covers the stretch from the last input to the end of the step using the last status, and
        // is skipped when nothing is left.
        long durationInSeconds = output.time - startTime;
        if (durationInSeconds > 0) {
            calculateCurrentDischarge(durationInSeconds);
        }
        //accumulated value is a volume, for instantaneous output it is converted back to a flow rate
        if (output.header.getParameterType() == ParameterType.INSTANTANEOUS) {
            // Divides the volume by the step length in seconds; in the example, 1000 / 3,600,000 *
            // 3600 = 1.
            tempOutputValue = 1000f / output.timeStepMillis * tempOutputValue;
        }
        output.value = tempOutputValue;
        output.flag = tempOutputFlag;
    }

    private void calculateCurrentDischarge(long durationInSeconds) {
        if(Float.isNaN(previousStatus)){
            // Once NaN, later additions keep the sum NaN, so one missing status inside the step
            // spoils the whole step.
            tempOutputValue = Float.NaN;
            tempOutputFlag = Flag.ORIGINAL_MISSING;
        }else if (previousStatus > 0) {
            tempOutputValue += capacity * durationInSeconds / 1000.0;
        }
    }

    @Override
    public long getStartTime() {
        return output.time - output.timeStepMillis;
    }

    @Override
    public long getEndTime() {
        return output.time;
    }

    @Override
    public InputBoundary getStartBoundary() {
        // The input at or just before the step start is included, which is why start times before
        // startPeriod are clipped.
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public boolean extendNonEquidistantInput() {
        return true;
    }
}
