/*
 * Copies values and flags from an input series into an output series, displaced by a signed number
 * of time steps. A positive shift takes each output value from that many steps earlier, and a
 * negative shift takes it from that many steps later.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class TimeShiftUtils
{
    private TimeShiftUtils()
    {
    }

    private static long getInputTimeForOutputTime(TimeSeriesArray input, long outputTime, int shift)
    {
        final int absoluteShift = Math.abs(shift);
        if (shift >= 0)
            return input.getTimeStep().previousTime(outputTime, absoluteShift);
        return input.getTimeStep().nextTime(outputTime, absoluteShift);
    }

    static void shift(TimeSeriesArray input, TimeSeriesArray output, int shift) throws Exception
    {
        // The output's own time step is used here, and both shown callers check that it equals the
        // input's. Hourly output starting at 12:00 with shift 2 looks up 10:00 in the input.
        final long inputTime = getInputTimeForOutputTime(output, output.getStartTime(), shift);
        final int inputStartIndex = ObjectUtils.requireNonNegative(input.indexOfTime(inputTime),
            ConfigFile.NONE.message("The data to shift to the start of the output period" +
                " is not contained within the input period." +
                " Please extend the relative view period of the input time series."));

        final boolean coverage = output.isCoverage();
        for(int outputIndex = 0 ; outputIndex < output.size(); outputIndex++)
        {
            final int inputIndex = inputStartIndex + outputIndex;
            // Output positions whose input index falls past the end of the input are skipped and
            // keep their existing value and flag.
            if (inputIndex < 0 || inputIndex >= input.size())
                continue;

            if (coverage)
                output.setValue(outputIndex, input.getCoverage(inputIndex));
            else
                output.setValue(outputIndex, input.getValue(inputIndex));

            output.setFlag(outputIndex, input.getFlag(inputIndex));
        }
    }
}
