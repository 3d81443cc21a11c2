/*
 * Computes the value and flag for one output time of an equidistant series from an irregular input
 * series, using that output's time and period length. init rejects an input with a regular time
 * step, and setFunctionComplexType selects the type that calculate dispatches on, so it must run
 * before calculate. Every type but BLOCK first takes an input value at exactly the output time if
 * it is not unreliable, while BLOCK takes the last reliable-or-doubtful value at or before it.
 * Beyond that the types differ in filling with zero or NaN, interpolating, or taking a neighbour
 * within half a period.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SampleNonEquidistantComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class NonEquidistantToEquidistantFunction implements MultipleTimeMultipleArrayInputMultipleVariableOutput, FunctionComplexTypeConsumer {

    private enum TransformationType {
        ZERO, MISSING, LINEAR, BLOCK, LINEARORCLOSEST
    }

    protected TimeSeriesArray input = null;
    /**
     * Read for time and periodLength, and written with value and flag.
     */
    protected OutputVariable output = null;
    private TransformationType currentType = null;
    private SampleNonEquidistantComplexType sampleNonEquidistantComplexType = null;

    @Override
    public void init() throws WorkflowPluginException {
        // Rejects regular input with IllegalArgumentException rather than WorkflowPluginException.
        if (input.getTimeStep().isRegular()) {
            throw new IllegalArgumentException(
                    getClass().getSimpleName() +
                            " requires an input time series with a irregular time step.");
        }
    }

    @Override
    public void calculate() throws WorkflowPluginException {

        // NaN for MISSING and 0 for ZERO; the other types ignore it.
        float defaultValue = Float.NaN;
        if (currentType == TransformationType.ZERO)
            defaultValue = 0;

        // A null currentType, left when setFunctionComplexType has not run, throws
        // NullPointerException here.
        switch (currentType) {
            case ZERO:
            case MISSING:
                writeOutputZeroOrMissing(defaultValue);
                break;
            case BLOCK:
                writeOutputBlock();
                break;
            case LINEAR:
                interpolateValue();
                break;
            case LINEARORCLOSEST:
                interpolateOrClosest();
                break;
            default:
                throw new WorkflowPluginException ("TransformationType '" + currentType + "' is unknown.");
        }
    }

    private void interpolateOrClosest() throws WorkflowPluginException {
        int matchingIndex = input.indexOfTime(output.time);
        if (matchingIndex != -1 && !input.isValueUnreliable(matchingIndex)) {
            output.value = input.getValue(matchingIndex);
            output.flag = input.getFlag(matchingIndex);
        } else {
            int previousIndex = getLastReliableOrDoubtfulInputIndexBeforeOutputTime();
            int nextIndex = getFirstReliableOrDoubtfulInputIndexAfterOutputTime();
            long previousTime = previousIndex != -1 ? input.getTime(previousIndex) : Long.MIN_VALUE;
            long nextTime = nextIndex != -1 ? input.getTime(nextIndex) : Long.MAX_VALUE;

            // A neighbour counts only if strictly closer than half the period: with a one-hour
            // period at 12:00, an input at 11:40 qualifies and one at 12:50 does not, so the
            // previous value is copied.
            boolean usePreviousValue = Math.abs(output.time - previousTime) < output.periodLength / 2;
            boolean useNextValue = Math.abs(nextTime - output.time) < output.periodLength / 2;
            
            if (!usePreviousValue && !useNextValue) {
                // no valid input value present
                output.value = Float.NaN;
                // No usable neighbour gives NaN with flag 8, unlike the flag 9 written by BLOCK.
                output.flag = 8;
            } else if (useNextValue && !usePreviousValue) {
                output.value = input.getValue(nextIndex);
                output.flag = input.getFlag(nextIndex);
            } else if (!useNextValue && usePreviousValue) {
                output.value = input.getValue(previousIndex);
                output.flag = input.getFlag(previousIndex);
            } else {
                output.value = (float) interpolate(input.getValue(previousIndex),
                                                   previousTime,
                                                   input.getValue(nextIndex),
                                                   nextTime);
                output.flag = TransformationModuleUtils.getCombinedFlag(input.getFlag(previousIndex),
                                                                        input.getFlag(nextIndex));
            }
        } 
    }

    private void interpolateValue() throws WorkflowPluginException {
        int inputIndex = input.indexOfTime(output.time);
        if (inputIndex != -1 && !input.isValueUnreliable(inputIndex)) {
            //convention: we don't touch missing values (if equidistantInputVar == Nan -> output neither NaN
            output.value = input.getValue(inputIndex);
            output.flag = input.getFlag(inputIndex);
            return;
        }

        //search backwards for a valid previous value
        int inputPreviousIndex = getLastReliableOrDoubtfulInputIndexBeforeOutputTime();
        //search forward for a valid next value
        int inputNextIndex = getFirstReliableOrDoubtfulInputIndexAfterOutputTime();

        // Interpolation needs input on both sides; missing either gives NaN with flag 8.
        if (inputNextIndex == -1 || inputPreviousIndex == -1) {
            // no valid input value present
            output.value = Float.NaN;
            output.flag = 8;
        } else {
            float previousValue = input.getValue(inputPreviousIndex);
            long previousTime = input.getTime(inputPreviousIndex);
            float nextValue = input.getValue(inputNextIndex);
            long nextTime= input.getTime(inputNextIndex);

            double value = interpolate(previousValue, previousTime, nextValue, nextTime);

            output.value = (float)value;
            output.flag = TransformationModuleUtils.getCombinedFlag(input.getFlag(inputPreviousIndex),
                                                                    input.getFlag(inputNextIndex));
        }
    }

    /**
     * Each weight is the normalised distance to the opposite neighbour, in double: previous 1 at
     * 10:00 and next 3 at 12:00 give 0.75*1 + 0.25*3 = 1.5 at 10:30.
     */
    private double interpolate(float previousValue,
                               long previousTime,
                               float nextValue,
                               long nextTime) {
        double weightPreviousValue = ((nextTime - output.time) * 1.0 / (nextTime - previousTime)) * 1.0;
        double weightNextValue = ((output.time - previousTime) * 1.0 / (nextTime - previousTime)) * 1.0;
        double value = ((weightPreviousValue * previousValue) + (weightNextValue * nextValue));
        return value;
    }

    private void writeOutputBlock() {
        int index = getLastReliableOrDoubtfulInputIndexBeforeOrAtOutputTime();
        if (index != -1) {
            output.value = input.getValue(index);
            output.flag = input.getFlag(index);
        } else {
            output.value = Float.NaN;
            output.flag = 9;
        }
    }

    private int getLastReliableOrDoubtfulInputIndexBeforeOrAtOutputTime() {
        // Unlike the two helpers below, this one includes an input at exactly the output time.
        int indexOfLastInputTime = input.lastIndexBeforeOrAtTime(output.time);
        if (indexOfLastInputTime == -1) {
            return -1;
        }
        return input.lastIndexOfReliableOrDoubtful(indexOfLastInputTime);
    }

    private int getLastReliableOrDoubtfulInputIndexBeforeOutputTime() {
        int indexOfPreviousInputTime = input.lastIndexBeforeTime(output.time);
        if (indexOfPreviousInputTime == -1) {
            return -1;
        }
        return input.lastIndexOfReliableOrDoubtful(indexOfPreviousInputTime);
    }

    private int getFirstReliableOrDoubtfulInputIndexAfterOutputTime() {
        int indexOfNextInputTime = input.firstIndexAfterTime(output.time);
        if (indexOfNextInputTime == -1) {
            return -1;
        }
        return input.indexOfReliableOrDoubtful(indexOfNextInputTime, true);
    }

    /**
     * ZERO and MISSING both write flag 0 for the filled value, whereas the interpolating types
     * mark missing results with flag 8 or 9.
     */
    private void writeOutputZeroOrMissing(float defaultValue) {
        int inputIndex = input.indexOfTime(output.time);
        if (inputIndex != -1 && !input.isValueUnreliable(inputIndex)) {
            output.value = input.getValue(inputIndex);
            output.flag = input.getFlag(inputIndex);
        } else {
            output.value = defaultValue;
            output.flag = 0;
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        sampleNonEquidistantComplexType = (SampleNonEquidistantComplexType) functionComplexType;
        // The configured name, upper-cased, must match a constant exactly, so linearOrClosest
        // becomes LINEARORCLOSEST; any other name makes valueOf throw IllegalArgumentException.
        currentType = TransformationType.valueOf(sampleNonEquidistantComplexType.getInterpolationType().toString().toUpperCase());
    }
}
