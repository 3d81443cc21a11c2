/*
 * Resamples an equidistant input series onto the times of a reference series, writing one value
 * and flag per reference time into the output. Where the input has a value at exactly that time
 * that is not unreliable, it is copied as is. Otherwise the nearest reliable-or-doubtful input
 * values before and after that time are used according to the interpolation type set by
 * setFunctionComplexType, which must therefore run before calculate. The reference series is read
 * only for its times and gets no view-period extension.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SampleEquidistantComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithInputVariableDependentLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class EquidistantToNonEquidistantFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, ExtendViewPeriodWithInputVariableDependentLengthFunction,
        FunctionComplexTypeConsumer {


    private enum InterpolationType {
        CLOSEST, CLOSESTFORWARD, CLOSESTBACKWARD, LINEAR, MISSING;
    }

    /**
     * Null until setFunctionComplexType runs; switching on null throws NullPointerException in
     * calculate.
     */
    private InterpolationType currentType;
    protected TimeSeriesArray equidistantInputVariable;
    protected TimeSeriesArray timeReferenceInputVariable;
    protected TimeSeriesArray outputVariable;

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void calculate() throws Exception {
        for (int i = 0; i < timeReferenceInputVariable.size(); i++) {
            float value = Float.NaN;
            // Value and flag for a reference time where no input can be used: NaN with flag 9.
            byte flag = 9;

            long time = timeReferenceInputVariable.getTime(i);
            int matchingIndex = equidistantInputVariable.indexOfTime(time);
            // The exact-time match skips every interpolation type below.
            if (matchingIndex != -1 && !equidistantInputVariable.isValueUnreliable(matchingIndex)) {
                //convention: we don't touch missing values (if equidistantInputVar == Nan -> output neither NaN
                value = equidistantInputVariable.getValue(matchingIndex);
                flag = equidistantInputVariable.getFlag(matchingIndex);
                outputVariable.putOriginal(time, value);
                int outputIndex = outputVariable.indexOfTime(time);
                outputVariable.setFlag(outputIndex, flag);
                continue;
            }
            int inputPreviousIndex = getLastReliableOrDoubtfulInputIndexBeforeOutputTime(time);
            int inputNextIndex = getFirstReliableOrDoubtfulInputIndexAfterOutputTime(time);

            long previousTime, nextTime;
            switch (currentType) {
                case CLOSEST:
                    // Without both neighbours, continue skips the write, so the output keeps
                    // whatever it held at this time.
                    if (inputPreviousIndex == -1 || inputNextIndex == -1)
                        continue;
                    previousTime = equidistantInputVariable.getTime(inputPreviousIndex);
                    nextTime = equidistantInputVariable.getTime(inputNextIndex);
                    int index;
                    // A tie goes to the next value, because only a strictly smaller distance picks
                    // the previous one.
                    if ((time - previousTime) < (nextTime - time))
                        index = inputPreviousIndex;
                    else
                        index = inputNextIndex;

                    value = equidistantInputVariable.getValue(index);
                    flag = equidistantInputVariable.getFlag(index);
                    break;
                case CLOSESTFORWARD:
                    // With no next neighbour, NaN with flag 9 is still written; CLOSESTBACKWARD
                    // does the same without a previous one.
                    if (inputNextIndex != -1) {
                        value = equidistantInputVariable.getValue(inputNextIndex);
                        flag = equidistantInputVariable.getFlag(inputNextIndex);
                    }
                    break;
                case CLOSESTBACKWARD:
                    if(inputPreviousIndex != -1)  {
                        value = equidistantInputVariable.getValue(inputPreviousIndex);
                        flag = equidistantInputVariable.getFlag(inputPreviousIndex);
                    }
                    break;
                case LINEAR:
                    if (inputPreviousIndex == -1 || inputNextIndex == -1)
                        continue;
                    previousTime = equidistantInputVariable.getTime(inputPreviousIndex);
                    nextTime = equidistantInputVariable.getTime(inputNextIndex);
                    // Each neighbour is weighted by the distance to the other one: previous 2 at
                    // 10:00 and next 4 at 11:00 give (4*15 + 2*45)/60 = 2.5 at 10:15, with all
                    // times in milliseconds.
                    float weightPreviousTime = (nextTime - time);
                    float weightNextTime = (time - previousTime);

                    float nextValue = equidistantInputVariable.getValue(inputNextIndex);
                    float previousValue = equidistantInputVariable.getValue(inputPreviousIndex);

                    value = nextValue * weightNextTime + previousValue * weightPreviousTime;
                    value /= (nextTime - previousTime);

                    byte previousFlag = equidistantInputVariable.getFlag(inputPreviousIndex);
                    byte nextFlag = equidistantInputVariable.getFlag(inputNextIndex);
                    // The flag comes from combining the flags of both neighbours.
                    flag = TransformationModuleUtils.getCombinedFlag(previousFlag, nextFlag);
                    break;
                case MISSING:
                    value = Float.NaN;
                    flag = 9;
                    break;
                default:
                    throw new WorkflowPluginException ("InterpolationType '" + currentType +"' is unknown.");
            }
            outputVariable.putOriginal(time, value);
            int outputIndex = outputVariable.indexOfTime(time);
            outputVariable.setFlag(outputIndex, flag);
        }
    }

    /**
     * Starts from the last input index strictly before the output time and returns what
     * lastIndexOfReliableOrDoubtful gives from there, or -1 if no input time lies before it.
     */
    private int getLastReliableOrDoubtfulInputIndexBeforeOutputTime( long outputTime) {
        //search backwards for a valid previous value
        final int indexOfPreviousInputTime = equidistantInputVariable.lastIndexBeforeTime(outputTime);
        if (indexOfPreviousInputTime == -1)
            return -1;
        return equidistantInputVariable.lastIndexOfReliableOrDoubtful(indexOfPreviousInputTime);
    }
    /**
     * Starts from the first input index strictly after the output time and returns what
     * indexOfReliableOrDoubtful gives from there, or -1 if no input time lies after it.
     */
    private int getFirstReliableOrDoubtfulInputIndexAfterOutputTime( long outputTime) {
        final int indexOfNextInputTime = equidistantInputVariable.firstIndexAfterTime(outputTime);
        if (indexOfNextInputTime == -1)
            return -1;
        return equidistantInputVariable.indexOfReliableOrDoubtful(indexOfNextInputTime, true);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        SampleEquidistantComplexType equidistantComplexType = (SampleEquidistantComplexType) functionComplexType;
        // The configured type name, upper-cased, must match a constant exactly, so closestForward
        // becomes CLOSESTFORWARD; any other name makes valueOf throw IllegalArgumentException.
        currentType = InterpolationType.valueOf(equidistantComplexType.getInterpolationType().toString().toUpperCase());
    }

    @Override
    public long getAbsoluteExtensionOfViewPeriodForInputVariable(String inputVariableId, long globalExtension) {
        // Any other input, including one with a null id, gets the global extension.
        if(inputVariableId != null && inputVariableId.equalsIgnoreCase("timeReferenceInputVariable"))
            return 0;
        return globalExtension;
    }
}
