package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import java.util.ArrayList;
import java.util.Date;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType;
import nl.ixvodex.fews.castor.StructurePumpSpeedHeadDischargeTableRecordComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.ParameterType;

import org.apache.log4j.Logger;

/**
 * Calculates theoretical discharge of a pump based on speed and head. Discharge is interpolated in table constructed from the configured coefficient set.
 * In this table, records are required to be sorted as follows: speed values are ordered in ascending order and for each speed, head values
 * are ordered ascending.
 */
public class StructurePumpSpeedHeadDischargeTableFunction implements MultipleTimeFunction, CoefficientSetConsumer {
    /**
     * Only written to from debug-level checks, so out-of-range inputs are reported just when debug
     * logging is on.
     */
    private static final Logger log = Logger.getLogger(StructurePumpSpeedHeadDischargeTableFunction.class);

    private StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType coefficientSetComplexType = null;
    /** array of all unique speed values in the configuration table, ordered from small to large, the 'speed axis' of the
     * two-dimensional table. For each speed value there is a column in the table. */
    private float[] speedValues = null;
    /** this two dimensional array contains head values of the configuration table, ordered and grouped per speed value.
     * First coordinate coincides with corresponding speed value. Second coordinate will be consulted in calculations
     * using previous speed value and previous head value of timestep under consideration. */
    private float[][] headTables = null;
    /** this two dimensional array contains discharge values of the configuration table corresponding to the head values
     * in the headTables array, ordered and grouped per speed value.
     * First coordinate coincides with corresponding speed value. Second coordinate will be consulted in calculations
     * using previous speed value and previous head value of timestep under consideration. */
    private float[][] dischargeTables = null;
    /** array of speedValues indices, used in interpolations */
    private float[] speedValuesIndexArray = null;

    private InputVariable status = new InputVariable();
    private InputVariable speed = new InputVariable();
    private InputVariable head = new InputVariable();
    private OutputVariable discharge = new OutputVariable();
    /* calculation state info */
    private float tempDischargeValue = 0;   // aggregated discharge value
    /**
     * Stays -1 while all inputs are present; set to 9 once an interval is missing an input.
     */
    private byte tempOutputFlag = -1;
    private long previousInputTime;
    private float previousStatusValue;
    private float previousSpeedValue;
    private float previousHeadValue;
    private long outputPeriodStartTime; // period of current calculation
    private long outputPeriodEndTime;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception {
        this.coefficientSetComplexType = (StructurePumpSpeedHeadDischargeTableCoefficientSetComplexType) coefficientSet;

        final StructurePumpSpeedHeadDischargeTableRecordComplexType[] speedHeadDischargeTableRecords =
                coefficientSetComplexType.getSpeedHeadDischargeTableRecord();

        /* initialize arraylists */
        final ArrayList<Float> speedValuesList = new ArrayList<Float>();    // speed values in configuration table
        final ArrayList<ArrayList<Float>> headTablesList = new ArrayList<ArrayList<Float>>();// table with head values as sorted from configuration table
        final ArrayList<ArrayList<Float>> dischargeTablesList = new ArrayList<ArrayList<Float>>();// table with discharge values as sorted from configuration table
        ArrayList<Float> currentHeadValuesList = new ArrayList<Float>();    // reference to arraylist for grouping head values
        ArrayList<Float> currentDischargeValuesList = new ArrayList<Float>();    // reference to arraylist for grouping discharge values
        // Starts below any float so the first record always opens a new speed column.
        float previousSpeedValue = Float.NEGATIVE_INFINITY;

        /* With the 'records' consult all speed values, organise the head values per speed value and the discharge
        * values accordingly. In this implementation it is assumed that the records are nicely ordered,
        * i.e. first ordered according speed values and second according ascending head values.  */
        for (StructurePumpSpeedHeadDischargeTableRecordComplexType tableRecord : speedHeadDischargeTableRecords) {
            final float speed = tableRecord.getSpeed();
            // Records must be grouped by speed: a lower speed throws, an equal speed adds a row to
            // the current column.
            if (speed < previousSpeedValue) {
                throw new WorkflowPluginException("Configuration error: speed values in coefficientset table not in ascending order." +
                        " Please change the configuration. The records need to be sorted on speed, the speed values need to be in ascending order" +
                        " and for each speed value the head values need to be in ascending order.");
            } else if (speed > previousSpeedValue) {
                // new unique speed value: start new column, take new reference
                speedValuesList.add(speed);
                // Fresh lists per column; the previous column's lists stay reachable through
                // headTablesList and dischargeTablesList.
                currentHeadValuesList = new ArrayList<Float>();
                currentDischargeValuesList = new ArrayList<Float>();
                headTablesList.add(currentHeadValuesList);
                dischargeTablesList.add(currentDischargeValuesList);
                previousSpeedValue = speed;
            }
            /* add record into the current column */
            currentHeadValuesList.add(tableRecord.getHead());
            currentDischargeValuesList.add(tableRecord.getDischarge());
        }

        /* Transfer content from list to 2-dimensional array. The outer array coordinate identifies the columns.
         * The first column will have index 0 and contain the lowest speed value,
         * the last column is the highest speed value. The 2nd coordinate is used for
         * the rows. */
        final int numberOfUniqueSpeedValues = speedValuesList.size();
        speedValues = new float[numberOfUniqueSpeedValues];
        headTables = new float[numberOfUniqueSpeedValues][];
        dischargeTables = new float[numberOfUniqueSpeedValues][];
        // Holds 0, 1, 2, ... so that interpolating it against speedValues turns a speed into a
        // fractional column index.
        speedValuesIndexArray = new float[numberOfUniqueSpeedValues];
        for (int n = 0; n < numberOfUniqueSpeedValues; n++) {
            speedValues[n] = speedValuesList.get(n);
            speedValuesIndexArray[n] = (float) n;
            // initialize row of 2-dim array
            headTables[n] = new float[headTablesList.get(n).size()];
            dischargeTables[n] = new float[headTables[n].length];
            // transfer values from lists
            for (int k = 0; k < headTables[n].length; k++) {
                headTables[n][k] = headTablesList.get(n).get(k);
                dischargeTables[n][k] = dischargeTablesList.get(n).get(k);
            }
            // check if head values in this column are in ascending order
            if (!FloatArrayUtils.isAscending(headTables[n])) {
                throw new WorkflowPluginException("Configuration error: head values in coefficientset table for speed " + speedValues[n] +
                        " not in ascending order." +
                        " Please change the configuration. The records need to be sorted on speed, the speed values need to be in ascending order" +
                        " and for each speed value the head values need to be in ascending order.");
            }
        }

        // check if speed values across speed range are ascending
        if (!FloatArrayUtils.isAscending(speedValues)) {
            throw new WorkflowPluginException("Configuration error: speed values in coefficientset table not in ascending order." +
                    " Please change the configuration. The records need to be sorted on speed, the speed values need to be in ascending order" +
                    " and for each speed value the head values need to be in ascending order.");
        }

    }

    /** starts new calculation */
    @Override
    public void startCalculation(int numberOfTimeSteps) {
        // Long.MIN_VALUE makes the first interval start at the output period start.
        previousInputTime = Long.MIN_VALUE;
        // NaN marks "not yet seen"; an interval before all three inputs have a value makes the
        // output NaN.
        previousStatusValue = Float.NaN;
        previousSpeedValue = Float.NaN;
        previousHeadValue = Float.NaN;
        outputPeriodStartTime = getStartTime();
        outputPeriodEndTime = getEndTime();
        tempDischargeValue = 0;
        tempOutputFlag = -1;
    }

    /** add a single input value, it is assumed that previous values are available as well as next input values in order
     * to establish period lengths */
    @Override
    public void addInput(int counter) {

        // identify input timestep under consideration
        final long currentInputTime;
        // Takes the time from the first input that has a value at this step, checking head, then
        // speed, then status; Long.MIN_VALUE means no value.
        if (head.time != Long.MIN_VALUE) {
            currentInputTime = head.time;
        } else if (speed.time != Long.MIN_VALUE) {
            currentInputTime = speed.time;
        } else {
            currentInputTime = status.time;
        }

        // aggregate and sum discharge over the time that previous input values applied or the period
        final long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        final long calculationPeriodEndTime = currentInputTime > outputPeriodEndTime ? outputPeriodEndTime : currentInputTime;
        final long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        //remember information required for next input time step
        if (status.time != Long.MIN_VALUE) {
            // Only inputs present at this step are updated; the others keep their last value, so
            // each value holds until replaced.
            previousStatusValue = status.value;
        }
        if (speed.time != Long.MIN_VALUE) {
            previousSpeedValue = speed.value;
        }
        if (head.time != Long.MIN_VALUE) {
            previousHeadValue = head.value;
        }
        previousInputTime = currentInputTime;
    }

    /** carry out calculations using previous input value and the output timestep duration*/
    @Override
    public void calculate() {
        // aggregate and sum discharge over the time that previous input values applied or the period
        final long calculationPeriodStartTime = previousInputTime < outputPeriodStartTime ? outputPeriodStartTime : previousInputTime;
        final long calculationPeriodEndTime = outputPeriodEndTime;
        final long calculationPeriodDuration = calculationPeriodEndTime - calculationPeriodStartTime;
        if (calculationPeriodDuration > 0) {
            calculateCurrentDischarge(calculationPeriodDuration);
        }

        // get instantaneous value or convert accumulated into average instantaneous value
        if (discharge.getHeader().getParameterType() == ParameterType.INSTANTANEOUS) {
            // Turns accumulated volume into a mean rate over the period, e.g. 36 m3 over a 3600000
            // ms period gives 1000 / 3600000 * 36 = 0.01 m3/s.
            tempDischargeValue = 1000f / discharge.periodLength * tempDischargeValue;
        }

        discharge.value = tempDischargeValue;
        discharge.flag = tempOutputFlag;
    }

    private void calculateCurrentDischarge(final long calculationPeriodDuration) {
        // Once set to NaN the sum stays NaN for the rest of the period, because NaN plus anything
        // is NaN.
        if (Float.isNaN(previousHeadValue) || Float.isNaN(previousSpeedValue) || Float.isNaN(previousStatusValue)) {
            // not all necessary values available yet
            tempDischargeValue = Float.NaN;
            tempOutputFlag = 9;
        } else {
            // all necessary input value available, include discharge value if status is ON
            if (previousStatusValue > 0) {
                // Duration is in ms, so /1000 gives seconds, e.g. 2 m3/s over 900000 ms adds 1800
                // m3. A status of zero or below adds nothing.
                tempDischargeValue += calculateCurrentDischargeValue() * calculationPeriodDuration / 1000.; // m3/s * s = m3
            }
        }
    }

    private float calculateCurrentDischargeValue() {
        // warn if incoming speed and head value are lying outside range of tables, simply use closest value
        if ((previousSpeedValue < speedValues[0] || previousSpeedValue > speedValues[speedValues.length - 1]) &&
                log.isDebugEnabled()) {
            log.debug("In calculation for output time " + new Date(discharge.time) + " the speed value " + previousSpeedValue +
                    " is outside speed table range in configured coefficient set." +
                    " Closest speed value in the table will be used to get the discharge value.");
        }

        // identify column number for speed values in table, this is an insertion point
        float speedValueInsertionPoint = FloatArrayUtils.getInterpolatedValueY(speedValues, speedValuesIndexArray, previousSpeedValue, true);
        // take column with lower speed value
        final int closestLowerSpeedValueIndex = (int) Math.floor(speedValueInsertionPoint);

        // interpolate discharge value between columns in 2-dimensional table if possible
        if (closestLowerSpeedValueIndex <= speedValues.length - 2) {
            final float lowerDischarge = lookupDischarge(previousHeadValue, closestLowerSpeedValueIndex);
            final float higherDischarge = lookupDischarge(previousHeadValue, closestLowerSpeedValueIndex + 1);
            // Linear between two columns at the same head, e.g. 4 and 6 at fraction 0.5 give 5.
            return lowerDischarge + (speedValueInsertionPoint - closestLowerSpeedValueIndex) * (higherDischarge - lowerDischarge);
        } else {
            // incoming speed value greater than last available speed value: return unchanged the discharge for last speed column
            return lookupDischarge(previousHeadValue, closestLowerSpeedValueIndex);
        }
    }

    private float lookupDischarge(float head, int speedValueIndex) {
        // check and warn for smaller or larger head values, and use closest value
        final float[] headTable = headTables[speedValueIndex];
        if ((head < headTable[0] || head > headTable[headTable.length - 1]) && log.isDebugEnabled()) {
            log.debug("In calculation for output time " + new Date(discharge.time) + " the head value " + previousHeadValue +
                    " is outside head table range for speed value " + speedValues[speedValueIndex] +
                    " in configured coefficient set." +
                    " Closest head value in the table will be used to get the discharge value.");
        }
        // Interpolates discharge against head within one speed column.
        return FloatArrayUtils.getInterpolatedValueY(headTable, dischargeTables[speedValueIndex], head, true);
    }

    @Override
    public long getStartTime() {
        // The output period is the periodLength that ends at the output time.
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
