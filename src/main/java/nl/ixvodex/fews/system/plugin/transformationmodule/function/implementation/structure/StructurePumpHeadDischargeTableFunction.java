/*
 * Aggregates the volume pumped over one output period, ending at discharge.time and starting
 * periodLength earlier. The pump rate comes from a head–discharge table in the coefficient set.
 * After setCoefficientSet loads the table, each period runs startCalculation, then addInput for
 * each input step, then calculate. Status and head each hold their last value until a new one
 * arrives. Every interval whose starting status is positive adds the table discharge for the
 * starting head × duration / 1000. A NaN status or head makes the result NaN with flag 9, and
 * instantaneous output becomes an average rate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructurePumpHeadDischargeTableRecordComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.log4j.Logger;

public class StructurePumpHeadDischargeTableFunction implements MultipleTimeFunction, CoefficientSetConsumer {

    private static final Logger log = Logger.getLogger(StructurePumpHeadDischargeTableFunction.class);

    private StructurePumpHeadDischargeTableCoefficientSetComplexType coefficientSetComplexType = null;

    /**
     * Parallel arrays: entry n of each comes from table record n.
     */
    private float[] headTableValues = null;
    private float[] dischargeTableValues = null;

    private InputVariable status = new InputVariable();
    private InputVariable head = new InputVariable();
    private OutputVariable discharge = new OutputVariable();

    private float tempDischargeValue = 0;
    private byte tempOutputFlag = -1;

    private long previousInputTime;
    private float previousStatusValue;
    private float previousHeadValue;

    private long outputPeriodStartTime;
    private long outputPeriodEndTime;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        coefficientSetComplexType = (StructurePumpHeadDischargeTableCoefficientSetComplexType) coefficientSet;

        StructurePumpHeadDischargeTableRecordComplexType[] tableRecords = coefficientSetComplexType.getHeadDischargeTableRecord();
        headTableValues = new float[tableRecords.length];
        dischargeTableValues = new float[tableRecords.length];

        for (int n=0; n<tableRecords.length; n++) {
            headTableValues[n] = tableRecords[n].getHead();
            dischargeTableValues[n] = tableRecords[n].getDischarge();
        }

        // Heads must ascend for the table lookup, so an unsorted table is rejected when the
        // configuration is set, before any calculation.
        if (!FloatArrayUtils.isAscending(headTableValues)) {
            throw new WorkflowPluginException("Configuration error: head values in coefficientset table not in ascending order." +
                    " Please change the configuration so that the head values are in ascending order.");
        }
    }

    @Override
    public void startCalculation(int numberOfTimeSteps) {

        // With NaN previous values, a first input that falls after the period start charges the
        // span from the start to it with NaN. So the output is NaN with flag 9 unless an input
        // lies at or before the start.
        previousInputTime = Long.MIN_VALUE;
        previousStatusValue = Float.NaN;
        previousHeadValue = Float.NaN;

        outputPeriodStartTime = getStartTime();
        outputPeriodEndTime = getEndTime();

        tempDischargeValue = 0;
        tempOutputFlag = -1;
    }

    @Override
    public void addInput(int counter) {
        // A step may carry only one of the two inputs, and an absent one has time Long.MIN_VALUE.
        // The step time comes from status when it is present, otherwise from head.
        long currentInputTime = status.time != Long.MIN_VALUE ? status.time : head.time;

        // Example: period 10:00–11:00, previous input 09:45, this one 10:15 gives 900,000 ms. With
        // status 1 and a table discharge of 2, that adds 2 × 900,000 / 1000 = 1800.
        long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        long calculationPeriodEndTime = currentInputTime > outputPeriodEndTime ? outputPeriodEndTime : currentInputTime;
        long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;

        // The interval is charged before the previous values are replaced, because the status and
        // head in force during it are those of the earlier input.
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // An absent input keeps its earlier value, which stays in force across steps that update
        // only the other variable.
        if (status.time != Long.MIN_VALUE) {
            previousStatusValue = status.value;
        }
        if (head.time != Long.MIN_VALUE) {
            previousHeadValue = head.value;
        }

        previousInputTime = currentInputTime;
    }

    @Override
    public void calculate() {

        long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        long calculationPeriodEndTime = outputPeriodEndTime;
        long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;

        // Charges the span from the last input to the period end; skipped when that input is at or
        // after the end.
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // instantaneous output gets the volume over the period as an average rate
        if (discharge.getHeader().getParameterType() == ParameterType.INSTANTANEOUS) {
            // For a 3,600,000 ms period and a volume of 7200, this gives 1000 / 3,600,000 × 7200 =
            // 2.
            tempDischargeValue = (1000f / discharge.periodLength) * tempDischargeValue;
        }

        discharge.value = tempDischargeValue;
        discharge.flag = tempOutputFlag;
    }

    private void calculateCurrentDischarge(long calculationPeriodDuration) {

        // NaN stays NaN under later additions, so one missing status or head spoils the whole
        // period.
        if (Float.isNaN(previousHeadValue) || Float.isNaN(previousStatusValue)) {
            tempDischargeValue = Float.NaN;
            tempOutputFlag = 9;
        } else {
            if (previousStatusValue > 0) {
                // A head below the first table entry or above the last is only logged, and only at
                // debug level; the lookup below still runs with that same head.
                if ((previousHeadValue < headTableValues[0] || previousHeadValue > headTableValues[headTableValues.length - 1]) && log.isDebugEnabled()) {
                    log.debug("In calculation for output time " + new Date(discharge.time) + " the head value " + previousHeadValue +
                            " is outside head table range in configured coefficient set." +
                            " Closest head value in the table will be used to get the discharge value.");
                }
                float currentDischarge = FloatArrayUtils.getInterpolatedValueY(headTableValues, dischargeTableValues, previousHeadValue, true);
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
