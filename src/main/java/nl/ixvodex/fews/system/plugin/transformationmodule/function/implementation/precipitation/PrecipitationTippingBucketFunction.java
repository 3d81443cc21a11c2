/*
 * Accumulates values from an irregular input series into totals on a regular output time grid. For
 * each output time after the first, it takes the input values between the previous output time and
 * that time, sums the reliable ones, and stores the total at the output time with putOriginal. The
 * time-step checks run at the start of every calculate call and throw IllegalArgumentException
 * before anything is written. Both input and output must be set before calculate, because init
 * does nothing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class PrecipitationTippingBucketFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput
{

    protected TimeSeriesArray input;
    protected TimeSeriesArray output;

    @Override
    public void init() throws WorkflowPluginException
    {
    }

    @Override
    public void calculate()
    {
        if (input.getTimeStep().isRegular())
        {
            throw new IllegalArgumentException(getClass().getSimpleName() +
                " requires an input time series with an irregular time step.");
        }

        if (!output.getTimeStep().isRegular())
        {
            throw new IllegalArgumentException(getClass().getSimpleName() +
                " requires an output time series with a regular time step.");
        }

        // Starts at 1 because each interval needs the previous output time, so this loop never
        // writes a value at the first output time.
        for (int outputIndex = 1; outputIndex < output.size(); outputIndex++)
        {
            long startTime = output.getTime(outputIndex - 1) + 1; // exclude the previous output time
            long endTime = output.getTime(outputIndex);
            Period accumulationPeriod = new Period(startTime, endTime);

            TimeSeriesArray inputSubArray = input.subArray(accumulationPeriod);

            // An interval with no input, or with only missing values, yields NaN rather than zero.
            if (inputSubArray.isEmpty() || inputSubArray.isCompletelyMissing())
            {
                output.putOriginal(output.getTime(outputIndex), Float.NaN);
                continue;
            }

            // NaN means no reliable value has been seen yet, so the first reliable value replaces
            // it instead of being added to it; if every value in the interval is unreliable, the
            // total stays NaN. For example, 0.2, 0.5 (unreliable) and 0.2 give 0.4.
            float cumulativeValue = Float.NaN;

            for (int i = 0; i < inputSubArray.size(); i++)
            {
                if (!inputSubArray.isValueUnreliable(i))
                {
                    if (Float.isNaN(cumulativeValue))
                    {
                        cumulativeValue = inputSubArray.getValue(i);
                    }
                    else
                    {
                        cumulativeValue += inputSubArray.getValue(i);
                    }
                }
            }

            output.putOriginal(output.getTime(outputIndex), cumulativeValue);
        }
    }
}
