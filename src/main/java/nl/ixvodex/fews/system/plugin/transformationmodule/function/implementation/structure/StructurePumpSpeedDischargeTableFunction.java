/*
 * Aggregates the volume pumped over one output period, from status and pump speed inputs. The
 * period ends at discharge.time and begins periodLength earlier. The rate for a given speed is
 * looked up in a speed–discharge table from the coefficient set. Once the table is loaded, each
 * period runs startCalculation, then addInput per input step, then calculate. Each interval
 * between inputs is charged with the status and speed in force at its start. A positive status
 * adds discharge × duration / 1000, and a NaN status or speed yields NaN with flag 9.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.log4j.Logger;

public class StructurePumpSpeedDischargeTableFunction implements MultipleTimeFunction, CoefficientSetConsumer {

    private static final Logger log = Logger.getLogger(StructurePumpSpeedDischargeTableFunction.class);

    private StructurePumpSpeedDischargeTableCoefficientSetComplexType coefficientSetComplexType = null;

    /**
     * Parallel arrays: index n of both holds the speed and discharge of table record n.
     */
    private float[] speedTableValues = null;
    private float[] dischargeTableValues = null;

    private InputVariable status = new InputVariable();
    private InputVariable speed = new InputVariable();
    private OutputVariable discharge = new OutputVariable();

    private float tempDischargeValue = 0;
    private byte tempOutputFlag = -1;

    private long previousInputTime;
    private float previousStatusValue;
    private float previousSpeedValue;

    private long outputPeriodStartTime;
    private long outputPeriodEndTime;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        coefficientSetComplexType = (StructurePumpSpeedDischargeTableCoefficientSetComplexType) coefficientSet;

        StructurePumpSpeedDischargeTableRecordComplexType[] tableRecords = coefficientSetComplexType.getSpeedDischargeTableRecord();
        speedTableValues = new float[tableRecords.length];
        dischargeTableValues = new float[tableRecords.length];

        for (int n=0; n<tableRecords.length; n++) {
            speedTableValues[n] = tableRecords[n].getSpeed();
            dischargeTableValues[n] = tableRecords[n].getDischarge();
        }

        // The lookup needs ascending speeds, so an unsorted table fails when the coefficient set
        // is applied, not during a calculation.
        if (!FloatArrayUtils.isAscending(speedTableValues)) {
            throw new WorkflowPluginException("Configuration error: speed values in coefficientset table not in ascending order." +
                    " Please change the configuration so that the speed values are in ascending order.");
        }
    }

    @Override
    public void startCalculation(int numberOfTimeSteps) {

        // Because the previous values start as NaN, a first input after the period start leaves
        // the leading span charged with NaN. So the period only gets a number if some input lies
        // at or before its start.
        previousInputTime = Long.MIN_VALUE;
        previousStatusValue = Float.NaN;
        previousSpeedValue = Float.NaN;

        outputPeriodStartTime = getStartTime();
        outputPeriodEndTime = getEndTime();

        tempDischargeValue = 0;
        tempOutputFlag = -1;
    }

    @Override
    public void addInput(int counter) {
        // An input step can hold just one of the two variables, and a missing one carries time
        // Long.MIN_VALUE. The step time is taken from status if present, else from speed.
        long currentInputTime = status.time != Long.MIN_VALUE ? status.time : speed.time;

        // Example: an output period 10:00–11:00 with inputs at 09:45 and 10:15 counts 10:00–10:15,
        // 900,000 ms. With status 1 and a table discharge of 3, that adds 3 × 900,000 / 1000 =
        // 2700.
        long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        long calculationPeriodEndTime = currentInputTime > outputPeriodEndTime ? outputPeriodEndTime : currentInputTime;
        long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;

        // Charging happens before the previous values move on, since the earlier input's status
        // and speed govern this interval.
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // Only the variable present in this step is replaced; the other keeps its last value.
        if (status.time != Long.MIN_VALUE) {
            previousStatusValue = status.value;
        }
        if (speed.time != Long.MIN_VALUE) {
            previousSpeedValue = speed.value;
        }

        previousInputTime = currentInputTime;
    }

    @Override
    public void calculate() {

        long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        long calculationPeriodEndTime = outputPeriodEndTime;
        long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;

        // Adds the remainder from the last input up to the period end, or nothing when that input
        // is at or after the end.
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // instantaneous output gets the volume over the period as an average rate
        if (discharge.getHeader().getParameterType() == ParameterType.INSTANTANEOUS) {
            // A period of 3,600,000 ms with a volume of 10,800 gives 1000 / 3,600,000 × 10,800 =
            // 3.
            tempDischargeValue = (1000f / discharge.periodLength) * tempDischargeValue;
        }

        discharge.value = tempDischargeValue;
        discharge.flag = tempOutputFlag;
    }

    private void calculateCurrentDischarge(long calculationPeriodDuration) {

        // Later additions cannot undo NaN, so a single missing status or speed makes the whole
        // period NaN.
        if (Float.isNaN(previousSpeedValue) || Float.isNaN(previousStatusValue)) {
            tempDischargeValue = Float.NaN;
            tempOutputFlag = 9;
        } else {
            if (previousStatusValue > 0) {
                // Speeds outside the first and last table entries are only reported, at debug
                // level; the lookup still receives the same speed.
                if ((previousSpeedValue < speedTableValues[0] || previousSpeedValue > speedTableValues[speedTableValues.length - 1]) && log.isDebugEnabled()) {
                    log.debug("In calculation for output time " + new Date(discharge.time) + " the speed value " + previousSpeedValue +
                            " is outside speed table range in configured coefficient set." +
                            " Closest speed value in the table will be used to get the discharge value.");
                }
                float currentDischarge = FloatArrayUtils.getInterpolatedValueY(speedTableValues, dischargeTableValues, previousSpeedValue, true);
                tempDischargeValue += currentDischarge * calculationPeriodDuration / 1000.0;
            }
        }
    }

    @Override
    public long getStartTime() {
        return discharge.time - discharge.periodLength;
    }

    @Override
    public long getEndTime() {
        return discharge.time;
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
