/*
 * Moves each input value or coverage in time by its own amount and writes it at the shifted time
 * in the output. The amount is read in seconds from a shift series, lined up with the input by
 * position from the input's start time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeShiftVariableFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput {
    private TimeSeriesArray inputVariable;
    private TimeSeriesArray shiftValuesVariable;
    private TimeSeriesArray outputVariable;

    @Override
    public void calculate() throws Exception {
        int offset = shiftValuesVariable.indexOfTime(inputVariable.getStartTime());
        // The shift series must hold the input start time and at least as many entries from there
        // as the input has, because input index i is paired with shift index i + offset.
        if (offset < 0 || offset + inputVariable.size() > shiftValuesVariable.size()) {
            throw new Exception("Shift values are missing for part of the input period");
        }
        for (int i = 0; i < inputVariable.size(); i++) {
            long time = inputVariable.getTime(i);
            // Shift values are in seconds, and the cast to long drops any fraction before the
            // change to milliseconds, so 90.7 becomes 90000 ms.
            long shift = 1000L * (long) shiftValuesVariable.getValue(i + offset);
            if (inputVariable.isCoverage()) {
                Coverage coverage = inputVariable.getCoverage(i);
                outputVariable.putOriginal(time + shift, coverage);
            } else {
                float value = inputVariable.getValue(i);
                outputVariable.putOriginal(time + shift, value);
            }
        }
    }

    @Override
    public void init() throws WorkflowPluginException {

    }
}
