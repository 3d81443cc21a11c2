/*
 * Copies an input series into the output, shifted by a fixed number of time steps.
 * setFunctionComplexType must run first, because it sets the signed step count that every later
 * call reads. calculate then finds the input value at the output start time moved by that count
 * along the output time step. From that point it copies values or coverages, with their flags,
 * position by position into the output. getNumberOfTimeSteps reports the size of the shift without
 * its direction.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.castor.types.TimeShiftDirectionEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeShiftConstantFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer, ExtendViewPeriodWithTimeStepFunction {
    private int steps = 0;
    TimeSeriesArray input = null;
    TimeSeriesArray output = null;

    @Override
    public void init() throws WorkflowPluginException {
    }

    /**
     * The signed count goes straight to previousTime of the output time step, so a BACKWARD
     * setting asks for the opposite sign of a FORWARD one with the same number of steps.
     */
    private long getShiftedTime(long time) {
        return output.getTimeStep().previousTime(time, steps);
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        final TimeShiftConstantComplexType timeShiftConstantComplexType = (TimeShiftConstantComplexType) functionComplexType;
        steps = timeShiftConstantComplexType.getTimeShiftConstantComplexTypeSequence().getNumberOfTimeSteps();
        // BACKWARD is stored as a negative count, so this one field carries both the size and the
        // direction of the shift.
        if (timeShiftConstantComplexType.getTimeShiftConstantComplexTypeSequence().getDirection().equals(TimeShiftDirectionEnumStringType.BACKWARD.toString())) {
            steps = -steps;
        }
    }

    @Override
    public void calculate() throws Exception {
        final boolean isCoverage = output.isCoverage();

        final long startInputTime = getShiftedTime(output.getStartTime());

        final int inputStartIndex = input.firstIndexAfterOrAtTime(startInputTime);
        // -1 or a later time means no input value at the shifted start time.
        if (inputStartIndex == -1 || input.getTime(inputStartIndex) != startInputTime) {
            throw new WorkflowPluginException("The start of the relative view period of the input is too late, shift the relative view period of the input to the past");
        }

        // Output and input are paired by position from the matched start index. With a match at
        // input index 5, output 0 gets input 5 and output 3 gets input 8, so both series are taken
        // to step alike. Output slots past the end of the input are left as they were.
        for (int i = 0; i < output.size(); i++) {
            int index = i + inputStartIndex;
            if (index >= 0 && index < input.size()) {
                if (isCoverage) {
                    Coverage coverage = input.getCoverage(index);
                    output.setValue(i, coverage);
                } else {
                    float value = input.getValue(index);
                    output.setValue(i, value);
                }
                output.setFlag(i, input.getFlag(index));
            }
        }
    }

    @Override
    public int getNumberOfTimeSteps() {
        // Only the size of the shift is reported, so a BACKWARD count stored as -3 gives 3.
        return Math.abs(steps);
    }
}
