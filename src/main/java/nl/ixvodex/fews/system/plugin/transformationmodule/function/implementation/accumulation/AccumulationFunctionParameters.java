/*
 * Immutable bundle of the settings that the accumulation helpers pass between their methods: the
 * function name for messages, the input and output series, the output times that range indices
 * refer to, the missing-value policy, the rate-to-amount switch, and the reset rule.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

@SuppressWarnings({"BooleanParameter", "WeakerAccess"})
public class AccumulationFunctionParameters
{
    // POSITIVE sets a running sum that has risen above zero back to 0, NEGATIVE does the same for
    // one below zero, and NONE never resets.
    public enum ResetToZeroCondition
    {
        POSITIVE, NEGATIVE, NONE
    }

    private final String functionName;
    private final TimeSeriesArray input;
    private final TimeSeriesArray output;
    // Start and end indices in the range methods are positions in this array, which is taken from
    // the output's times.
    private final long[] times;
    private final boolean ignoreMissing;
    // True only when a non-accumulative input feeds an accumulative output; each input value is
    // then multiplied by the step length in seconds.
    private final boolean nonAccumulativeToAccumulative;
    private final ResetToZeroCondition resetToZeroCondition;

    public String getFunctionName()
    {
        return functionName;
    }

    public TimeSeriesArray getInput()
    {
        return input;
    }

    public TimeSeriesArray getOutput()
    {
        return output;
    }

    public long[] getTimes()
    {
        return times;
    }

    public boolean isIgnoreMissing()
    {
        return ignoreMissing;
    }

    public boolean isNonAccumulativeToAccumulative()
    {
        return nonAccumulativeToAccumulative;
    }

    public ResetToZeroCondition getResetToZeroCondition()
    {
        return resetToZeroCondition;
    }

    public AccumulationFunctionParameters(String functionName, TimeSeriesArray input, TimeSeriesArray output, long[] times,
        boolean ignoreMissing, boolean nonAccumulativeToAccumulative, ResetToZeroCondition resetToZeroCondition)
    {
        this.functionName = functionName;
        this.input = input;
        this.output = output;
        this.times = times;
        this.ignoreMissing = ignoreMissing;
        this.nonAccumulativeToAccumulative = nonAccumulativeToAccumulative;
        this.resetToZeroCondition = resetToZeroCondition;
    }
}
