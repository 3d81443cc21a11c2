/*
 * Aggregates a pump's discharge over one output time step from two input series, a running status
 * and a head. The discharge for a head is looked up in a head-discharge table from the coefficient
 * set. On each step startCalculation resets the state and fixes the step [discharge.time -
 * timeStepMillis, discharge.time]. addInput is called for each status or head value, and calculate
 * closes the last stretch and writes the output. Each stretch between inputs is clipped to the
 * step and credited with the discharge for the status and head in force at its start. The table's
 * heads must be ascending, which is enforced when the coefficient set is read.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StructurePumpHeadDischargeTableFunction implements Calculation, ExtendViewPeriodWithTimeStepFunction,Aggregation, CoefficientSetConsumer {
    private static final Logger log = LogManager.getLogger();
    /**
     * Parallel to dischargeTableValues: the same index gives a table head and its discharge.
     */
    private float[] headTableValues = null;
    private float[] dischargeTableValues = null;
    @Input
    Variable status = null;
    @Input
    Variable head = null;
    @Output
    Variable discharge = null;

    private float tempDischargeValue = 0;
    private Flag tempOutputFlag = null;
    /**
     * Time of the last status or head input; it is Long.MIN_VALUE before the first one, so the
     * first stretch starts at the step start.
     */
    private long previousInputTime;
    private float previousStatusValue;
    private float previousHeadValue;
    private long outputPeriodStartTime;
    private long outputPeriodEndTime;

    @Override
    public int getNumberOfTimeSteps() {
        return 2 ;
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        StructurePumpHeadDischargeTableRecordComplexType[] table = ((StructurePumpHeadDischargeTableCoefficientSetComplexType) coefficientSetComplexType).getHeadDischargeTableRecord();
        headTableValues = new float[table.length];
        dischargeTableValues = new float[table.length];
        for (int i = 0; i < table.length; i++) {
            headTableValues[i] = table[i].getHead();
            dischargeTableValues[i] = table[i].getDischarge();
        }
        //check that head table values are ascending
        if (!FloatArrayUtils.isAscending(headTableValues)){
            // The table lookup needs ascending heads, so a descending or unordered table stops
            // configuration with an exception.
            throw new Exception("Configuration error: head values in coefficientset table not in ascending order. Please change the configuration so that the head values are in ascending order.");
        }
    }

    @Override
    public void startCalculation(int inputIndex) {
        previousInputTime = Long.MIN_VALUE;
        // Both previous values start as NaN, so if the first input comes after the step start, the
        // stretch before it makes the output NaN with a missing flag.
        previousStatusValue = Float.NaN;
        previousHeadValue = Float.NaN;
        outputPeriodStartTime = getStartTime();
        outputPeriodEndTime = getEndTime();
        tempDischargeValue = 0;
        tempOutputFlag = null;
    }

    @Override
    public void addInput(int index) {
        long inputTime;
        // A time of Long.MIN_VALUE marks the input that carries no value in this call; when status
        // has none, head is taken to be the one set.
        if(status.time != Long.MIN_VALUE){
            inputTime = status.time;
        }else {//head is set
            inputTime = head.time;
        }
        long startTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime; //within time range
        long endTime = inputTime > outputPeriodEndTime ? outputPeriodEndTime : inputTime; //within time range
        // Milliseconds, despite the name; calculateCurrentDischarge divides by 1000 to get
        // seconds.
        long durationInSeconds = endTime - startTime;

        // An input before the step start, or at the same time as the previous one, gives no
        // positive duration and only updates the stored values.
        if (durationInSeconds > 0) {
            calculateCurrentDischarge(durationInSeconds);
        }
        // Only the input present in this call is updated and the other keeps its last value, so
        // status and head can arrive at different times.
        if(status.time != Long.MIN_VALUE){
            previousStatusValue = status.value;
        }
        if(head.time != Long.MIN_VALUE){
            previousHeadValue = head.value;
        }
        previousInputTime = inputTime;
    }

    @Override
    public void calculate() {
        long startTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime; //within time range
        // Example: hourly step, last input half an hour before the end, status 1 and a head whose
        // table discharge is 3; 1,800,000 ms adds 3 * 1,800,000 / 1000 = 5400.
        long durationInSeconds = outputPeriodEndTime - startTime;
        if (durationInSeconds > 0) {
            calculateCurrentDischarge(durationInSeconds);
        }
        //accumulated value is a volume, for instantaneous output it is converted back to a flow rate
        if(discharge.header.getParameterType() == ParameterType.INSTANTANEOUS) {
            // Converts the volume into a mean rate over the step; 5400 alone over 3,600,000 ms
            // gives 1.5.
            tempDischargeValue = 1000f /discharge.timeStepMillis * tempDischargeValue;
        }

        discharge.value = tempDischargeValue;
        discharge.flag = tempOutputFlag;

    }


    private void calculateCurrentDischarge(long durationInSeconds) {

        // Either value missing makes the sum NaN for the rest of the step, since NaN plus any
        // further volume stays NaN.
        if(Float.isNaN(previousHeadValue) || Float.isNaN(previousStatusValue)){
            tempDischargeValue = Float.NaN;
            tempOutputFlag = Flag.ORIGINAL_MISSING;
        }else if (previousStatusValue > 0) {
            // Heads outside the table range are only logged at debug level; according to the
            // message, the closest table head is then used for the lookup.
            if(previousHeadValue < headTableValues[0] || previousHeadValue > headTableValues[headTableValues.length-1]){
                if(log.isDebugEnabled()) log.debug("In calculation for output time "+new Date(discharge.time) + " the head value " + previousHeadValue + " is outside head table range in configured coefficient set. Closest head value in the table will be used to get the discharge value.");
            }
            // This local discharge hides the output field of the same name inside this block.
            float discharge = FloatArrayUtils.getInterpolatedValueY(headTableValues,dischargeTableValues,previousHeadValue,true);
            tempDischargeValue += discharge * durationInSeconds / 1000.0;

        }
    }


    @Override
    public long getStartTime() {
        return discharge.time - discharge.timeStepMillis;
    }

    @Override
    public long getEndTime() {
        return discharge.time;
    }

    @Override
    public InputBoundary getStartBoundary() {
        // Includes the input at or before the step start, so the status and head in force when the
        // step begins are known.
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
