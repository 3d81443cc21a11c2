/*
 * Computes running sums or means of an input time series into an output series, for single values
 * (scalars) and for gridded coverages. The public entry points build an
 * AccumulationFunctionParameters, pick index ranges and a direction, and hand them to
 * calculateAccumulationRange. That method picks the scalar or coverage path. Each path walks the
 * output times and calls a per-time step that adds the input value into a running sum and count
 * owned by the range. The step then writes the resulting value at the output time. A false result
 * from the step stops the walk, and every output time still left in the range is set missing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

@SuppressWarnings({"WeakerAccess", "BooleanParameter"})
public class AccumulationFunctionUtils
{
    /**
     * The coverage version of {@code calculateOutputValueScalar}.
     */
    private static boolean calculateOutputValueCoverage(AccumulationFunctionParameters parameters,
        AccumulationFunctionCoverageParameters coverageParameters, long inputTime, long outputTime, AccumulationType type) throws Exception
    {
        // For testing complete coverage:
        boolean coverageComplete = true;

        // The sum and count arrays are owned by the calling range method and persist across calls,
        // so each cell keeps accumulating over the whole range.
        int cellCount = coverageParameters.getCellCount();
        float[] inputValues = coverageParameters.getInputValues();
        float[] inputSum = coverageParameters.getSumBuffer();
        int[] inputCount = coverageParameters.getCountBuffer();
        TimeSeriesArray tsInput = parameters.getInput();
        TimeSeriesArray tsOutput = parameters.getOutput();

        // Converts a rate into an amount when a non-accumulative input feeds an accumulative
        // output. The factor is the input step length in seconds, so with an hourly step it is
        // 3600000 / 1000 = 3600, and an input of 0.5 adds 1800.
        long factor = parameters.isNonAccumulativeToAccumulative() ? (inputTime - tsInput.getTimeStep().previousTime(inputTime)) / 1000 : 1;
        float[] outputValues = new float[cellCount];
        Arrays.fill(outputValues, Float.NaN);
        for (int i = 0; i < cellCount; i++)
        {
            float inputValue = inputValues[i];
            // Without ignoreMissing, a NaN cell only blanks that cell for this time step; its sum
            // and count are left as they were.
            if (Float.isNaN(inputValue) && !parameters.isIgnoreMissing())
            {
                outputValues[i] = Float.NaN;
            }
            else
            {
                // coverageComplete ends up true only when no cell reached this branch, that is
                // when every cell was NaN and missing values are not ignored. Example: three cells
                // with inputs [NaN, 2, NaN] and ignoreMissing false gives NaN, the accumulation of
                // cell 1, and NaN, and the step still counts as written.
                coverageComplete = false;
                if (!Float.isNaN(inputValue))
                {
                    inputSum[i] += inputValue * factor;
                    // An overflowed sum becomes NaN, and because NaN plus any value stays NaN,
                    // that cell remains NaN for the rest of the range.
                    if (Float.isInfinite(inputSum[i]))
                    {
                        inputSum[i] = Float.NaN;
                    }
                    // NEGATIVE clamps a sum that has dropped below zero back to 0 before it is
                    // counted; POSITIVE does the same for a sum above zero.
                    if (parameters.getResetToZeroCondition() == AccumulationFunctionParameters.ResetToZeroCondition.NEGATIVE && inputSum[i] < 0)
                    {
                        inputSum[i] = 0;
                    }
                    if (parameters.getResetToZeroCondition() == AccumulationFunctionParameters.ResetToZeroCondition.POSITIVE && inputSum[i] > 0)
                    {
                        inputSum[i] = 0;
                    }
                    inputCount[i]++;
                }
                // With ignoreMissing, a NaN cell still gets an output: the previous accumulation
                // of that cell, unchanged.
                outputValues[i] = AccumulationCalculator.calculateAccumulation(type, inputSum[i], inputCount[i]);
            }
        }

        int outputIndex = tsOutput.indexOfTime(outputTime);

        // Only this all-NaN case returns false, which makes the range loop stop and mark the later
        // output times missing.
        if (coverageComplete)
        {
            // All values are NaN
            tsOutput.setValueMissing(outputIndex);
        }
        else
        {
            tsOutput.setValue(outputIndex, outputValues, tsOutput.getRequiredGeometry());
            tsOutput.setFlag(outputIndex, (byte) 0);
            // Each grid is flushed right after it is set, so the output is written step by step.
            tsOutput.flush();
        }
        return !coverageComplete;
    }

    /**
     * Read coverage values in the preallocated float[] buffer. If the input value is unreliable or has no coverage the
     * buffer is filled with NaNs.
     */
    private static void readCoverage(AccumulationFunctionParameters parameters, float[] buffer, long time) throws Exception
    {
        TimeSeriesArray input = parameters.getInput();
        // The input must hold every output time; a time absent from the input aborts the whole
        // calculation rather than producing a gap.
        int index = input.indexOfTime(time);
        if (index == -1)
        {
            throw new Exception("The input time " + DateUtils.toString(time) + " does not exist in the input array. The input timeseries " +
                input.getHeader() + " should contain the same timesteps as the output array " + parameters.getOutput().getHeader() + ".");
        }

        Coverage coverage = input.getCoverage(index);

        // Unreliable or absent grids become all-NaN buffers, so the caller treats them like
        // missing cells instead of needing a separate branch.
        if (input.isValueUnreliable(index) || coverage == null)
        {
            Arrays.fill(buffer, Float.NaN);
        }
        else
        {
            try
            {
                coverage.read(buffer);
            }
            catch (IOException e)
            {
                // The IOException is wrapped with the function name so the failure can be traced
                // to this transformation, and the cause is kept.
                throw new Exception("IOException while trying to read coverage values in " + parameters.getFunctionName() +
                    ". Message was " + e.getMessage(), e);
            }
        }
    }

    /**
     * The coverage version of {@code calculateAccumulationRange}.
     */
    private static void calculateAccumulationRangeCoverage(AccumulationFunctionParameters parameters, int startIndex, int endIndex, boolean backward, AccumulationType type) throws Exception
    {
        TimeSeriesArray tsOutput = parameters.getOutput();
        int cellCount = tsOutput.getRequiredGeometry().size();
        // A geometry with no cells leaves the range untouched.
        if(cellCount <= 0)
        {
            return;
        }
        float[] inputValues = new float[cellCount];
        float[] inputSum = new float[cellCount];   // cumulative value of inputValues
        int[] inputCount = new int[cellCount];
        Arrays.fill(inputSum, 0); //Not strictly necessary since it is being initialised by JVM.
        Arrays.fill(inputCount, 0);
        // The same buffers are reused for every time step in the range, so readCoverage overwrites
        // inputValues each step while the sums and counts carry on.
        AccumulationFunctionCoverageParameters  accumulationFunctionParameters = new AccumulationFunctionCoverageParameters (inputValues, cellCount, inputSum, inputCount);
        long[] times = parameters.getTimes();

        // Backward mode: the last output time gets zero, and each earlier time holds the total of
        // the inputs after it up to the end of the range.
        if (backward)
        {
            int index;
            float[] initialValue = new float[cellCount];
            Arrays.fill(initialValue, 0);
            // The end time is set to an all-zero grid with a cleared flag, so the backward total
            // starts from nothing at the range end.
            tsOutput.setValue(endIndex, initialValue, tsOutput.getRequiredGeometry());
            tsOutput.setFlag(endIndex, (byte) 0);
            for (index = endIndex - 1; index >= startIndex; --index)
            {
                // The value written at times[index] is built from the input one step later. For
                // times t0..t3, t2 gets v3, t1 gets v3+v2, and t0 gets v3+v2+v1.
                long inputTime = times[index + 1];
                long outputTime = times[index];
                readCoverage(parameters, accumulationFunctionParameters.getInputValues(), inputTime);
                if (!calculateOutputValueCoverage(parameters, accumulationFunctionParameters, inputTime, outputTime, type))
                {
                    break;
                }
            }
            // After a break at index k, k itself was already set missing by the per-step call, so
            // filling restarts at k-1; after a full loop index is startIndex-1 and nothing is
            // filled.
            for (index = index - 1; index >= startIndex; --index)
            {
                tsOutput.putMissingValue(times[index]);
            }
        }
        else
        {
            int index;
            // Forward mode: input and output share a time, so each output holds the total from the
            // range start up to and including its own time.
            for (index = startIndex; index <= endIndex; ++index)
            {
                long inputTime = times[index];
                readCoverage(parameters, accumulationFunctionParameters.getInputValues(), inputTime);
                if (!calculateOutputValueCoverage(parameters, accumulationFunctionParameters, inputTime, inputTime, type))
                {
                    break;
                }
            }
            // After a break at k the later times are set missing; a full loop leaves index at
            // endIndex+1 and skips this.
            for (index = index + 1; index <= endIndex; ++index)
            {
                tsOutput.putMissingValue(times[index]);
            }
        }
    }

    /**
     * The scalar version of {@code calculateOutputValueCoverage}.
     */
    private static boolean calculateOutputValueScalar(AccumulationFunctionParameters parameters, float[] inputSum, int[] inputCount, long inputTime, long outputTime, AccumulationType type) throws Exception
    {
        TimeSeriesArray input = parameters.getInput();
        TimeSeriesArray output = parameters.getOutput();

        // Unlike the coverage path, the scalar step checks the input time itself, since it reads
        // the value directly by index.
        int inputIndex = input.indexOfTime(inputTime);
        if (inputIndex == -1)
        {
            throw new Exception("The input time " + DateUtils.toString(inputTime) + " does not exist in the input array. The input timeseries " +
                input.getHeader() + " in " + parameters.getFunctionName() + " should contain the same timesteps as the output array " + output.getHeader() + ".");
        }

        long factor = parameters.isNonAccumulativeToAccumulative() ? (inputTime - input.getTimeStep().previousTime(inputTime)) / 1000 : 1;

        int outputIndex = output.indexOfTime(outputTime);

        // An unreliable input without ignoreMissing sets this output missing and returns false,
        // which ends the forward or backward walk at this time.
        if (input.isValueUnreliable(inputIndex) && !parameters.isIgnoreMissing())
        {
            output.setValueMissing(outputIndex);
            return false;
        }
        else
        {
            // With ignoreMissing, an unreliable value adds nothing and is not counted, but an
            // output is still written from the current sum and count.
            if (!input.isValueUnreliable(inputIndex))
            {
                inputSum[0] += input.getValue(inputIndex) * factor;
                if (parameters.getResetToZeroCondition() == AccumulationFunctionParameters.ResetToZeroCondition.NEGATIVE && inputSum[0] < 0)
                {
                    inputSum[0] = 0;
                }
                if (parameters.getResetToZeroCondition() == AccumulationFunctionParameters.ResetToZeroCondition.POSITIVE && inputSum[0] > 0)
                {
                    inputSum[0] = 0;
                }
                inputCount[0]++;
            }
            // For MEAN the value is sum divided by the number of reliable inputs so far, for
            // example 6 over 3 inputs gives 2.
            output.setValue(outputIndex, AccumulationCalculator.calculateAccumulation(type, inputSum[0], inputCount[0]));
            output.setFlag(outputIndex, (byte) 0);
        }
        return true;
    }

    /**
     * The scalar version of {@code calculateAccumulationRange}.
     */
    private static void calculateAccumulationRangeScalar(AccumulationFunctionParameters parameters, int startIndex, int endIndex, boolean backward, AccumulationType type)
        throws Exception
    {
        // Single-element arrays let calculateOutputValueScalar update the running sum and count in
        // place across calls.
        float[] inputSum = new float[]{0}; // cumulative value of inputValues
        int[] inputCount = new int[]{0};

        int index;
        TimeSeriesArray output = parameters.getOutput();
        long[] times = parameters.getTimes();
        if (backward)
        {
            // Same backward scheme as the coverage version: zero at the end, then each earlier
            // time sums the inputs after it.
            output.setValue(endIndex, 0f);
            output.setFlag(endIndex, (byte) 0);
            for (index = endIndex - 1; index >= startIndex; --index)
            {
                if (!calculateOutputValueScalar(parameters, inputSum, inputCount, times[index + 1], times[index], type))
                {
                    break;
                }
            }
            for (index = index - 1; index >= startIndex; --index)
            {
                output.putMissingValue(times[index]);
            }
        }
        else
        {
            for (index = startIndex; index <= endIndex; ++index)
            {
                // Passing the same time as input and output time makes the output at each time
                // include the input at that time.
                if (!calculateOutputValueScalar(parameters, inputSum, inputCount, times[index], times[index], type))
                {
                    break;
                }
            }
            for (index = index + 1; index <= endIndex; ++index)
            {
                output.putMissingValue(times[index]);
            }
        }
    }

    /**
     * Calculate accumulation in the index range. The time series array will be used from index range. The input
     * timesteps <i>t<sub>i</sub></i> in this range must be all available in the input as well. For each output time <i>t</i> the accumulation value
     * <i>a(t)</i> is set to:
     * <pre>
     *     a(t) = sum(v<sub>i</sub>)
     * where,
     *     t<sub>i</sub> <= t,
     *     v<sub>i</sub> are input values.
     * </pre>
     *
     * @param backward - if true then accumulation will be calculated backward from the end of the range,
     *                 i.e. a(t) = sum(v<sub>i</sub>); t < t<sub>i</sub>.
     */
    private static void calculateAccumulationRange(AccumulationFunctionParameters parameters, int startIndex, int endIndex, boolean backward, AccumulationType type) throws Exception
    {
        TimeSeriesArray output = parameters.getOutput();

        // Each call starts from fresh zeroed sums and counts, so separate ranges never share
        // totals.
        if (output.isScalar())
        {
            calculateAccumulationRangeScalar(parameters, startIndex, endIndex, backward, type);
        }
        else if (output.isCoverage())
        {
            calculateAccumulationRangeCoverage(parameters, startIndex, endIndex, backward, type);
        }
        else
        {
            throw new Exception("Unexpected output type " + output.getHeader() + " in " + parameters.getFunctionName()+ ", expected scalar or coverage, was " + output.getType());
        }
    }

    private static AccumulationFunctionParameters createAccumulationFunctionParameters(String functionName, TimeSeriesArray input, TimeSeriesArray output,
        long[] times, boolean ignoreMissing, AccumulationFunctionParameters.ResetToZeroCondition resetToZeroCondition) throws Exception
    {
        // A regular step is needed because the rate factor and backward stepping use previousTime
        // on the input step.
        if (!input.getTimeStep().isRegular())
        {
            throw new IllegalArgumentException("Input variable has a non-equidistant timeStep. " + functionName + " is only implemented for input/output with an equidistant timeStep.");
        }
        // Input and output must have the same step, since output times are looked up directly in
        // the input.
        if(!input.getTimeStep().equals(output.getTimeStep()))
        {
            throw new Exception("Invalid configuration: this transformation can only handle input and output variables with the same time step.");
        }

        boolean outputIsAccumulative = output.getHeader().getParameterType() == ParameterType.ACCUMULATIVE;
        boolean inputIsAccumulative = input.getHeader().getParameterType() == ParameterType.ACCUMULATIVE;
        // The rate-to-amount conversion applies only when the output is accumulative and the input
        // is not; any other combination uses a factor of 1.
        boolean nonAccumulativeToAccumulative = outputIsAccumulative && !inputIsAccumulative;

        return new AccumulationFunctionParameters(functionName, input, output, times, ignoreMissing, nonAccumulativeToAccumulative, resetToZeroCondition);
    }

    /**
     * Sum the input timeseries.
     *
     * @param time - All involved time series arrays are assumed to have the same timestep, so {@code previousTime()} and
     *             {@code nextTime()} can be safely used.
     */
    @SuppressWarnings({"OvershadowingSubsequentDeclaration"})
    public static void calculateAccumulationSumOriginAtTimeZero(String functionName, TimeSeriesArray input, TimeSeriesArray output,
        boolean ignoreMissing, long time) throws Exception
    {
        // Calculate range
        long[] times = output.toTimesArray();
        AccumulationFunctionParameters parameters = createAccumulationFunctionParameters(functionName, input, output, times, ignoreMissing, AccumulationFunctionParameters.ResetToZeroCondition.NONE);
        int endIndex = times.length - 1;
        // An output with no times produces nothing.
        if (endIndex < 0) return;
        // Output times after the origin time are summed forward from the first output time.
        if (time < times[0])
        {
            // All output times are after time.
            calculateAccumulationRange(parameters, 0, endIndex, false, AccumulationType.SUM);
            return;
        }
        // When every output time is at or before the origin, the whole series is summed backward,
        // so the last time is 0.
        if (time >= times[endIndex])
        {
            // All output times are at or before time.
            Flusher flusher = (Flusher)output.getFlusher();
            // Incremental flushing is switched off before any backward pass, because the backward
            // pass writes from the end of the range toward its start.
            if (flusher != null) flusher.disableIncrementalFlush();
            calculateAccumulationRange(parameters, 0, endIndex, true, AccumulationType.SUM);
            return;
        }

        // times[0] <= time < times[endIndex]
        Flusher flusher = (Flusher)output.getFlusher();
        if (flusher != null) flusher.disableIncrementalFlush();
        // The search result is stepped back one when the closest time found lies after the origin,
        // so index ends up at the last time at or before it. The backward pass then gives that
        // time 0, and the forward pass starts summing at the next time.
        int index = LongArrayUtils.binarySearchClosest(times, time);
        if (index == -1) return; // Empty output return
        // Last index s.t. times[index] <= time
        if (index > 0 && times[index] > time) --index;
        // Set for time <= times[index].
        calculateAccumulationRange(parameters, 0, index, true, AccumulationType.SUM);
        // Set for time > times[index].
        calculateAccumulationRange(parameters, index + 1, endIndex, false, AccumulationType.SUM);
    }

    /**
     * Sum the input timeseries.
     */
    @SuppressWarnings({"OvershadowingSubsequentDeclaration"})
    public static void calculateAccumulationSum(String functionName, TimeSeriesArray input, TimeSeriesArray output,
        boolean ignoreMissing) throws Exception
    {
        // Calculate range
        long[] times = output.toTimesArray();
        // This uses no origin time and no reset: one forward pass, so the last output holds the
        // total of all reliable inputs.
        AccumulationFunctionParameters parameters = createAccumulationFunctionParameters(functionName, input, output, times, ignoreMissing, AccumulationFunctionParameters.ResetToZeroCondition.NONE);

        // Forward add
        calculateAccumulationRange(parameters, 0, times.length - 1, false, AccumulationType.SUM);
    }

    /**
     * Calculate by interval time step
     */
    @SuppressWarnings({"OvershadowingSubsequentDeclaration"})
    public static void calculateAccumulationInterval(String functionName, TimeSeriesArray input, TimeSeriesArray output, TimeStep intervalTimeStep,
        boolean ignoreMissing, AccumulationType type, AccumulationFunctionParameters.ResetToZeroCondition resetToZeroCondition) throws Exception
    {
        // Calculate range
        long[] times = output.toTimesArray();
        AccumulationFunctionParameters parameters = createAccumulationFunctionParameters(functionName, input, output, times, ignoreMissing, resetToZeroCondition);

        // Forward add
        if (times.length == 0) return;
        // Windows run between successive interval boundaries, starting with the boundary that
        // previousTime gives for the first output time.
        long startTime = intervalTimeStep.previousTime(times[0]);
        for (; ;)
        {
            long endTime = intervalTimeStep.nextTime(startTime);
            // A window holds the output times after its start boundary, up to and including its
            // end boundary. Each window is accumulated separately, so the sum or mean restarts at
            // zero in each one.
            int startIndex = output.firstIndexAfterTime(startTime);
            int endIndex = output.lastIndexBeforeOrAtTime(endTime);
            // The loop ends once no output time lies after the window start, or none lies at or
            // before its end.
            if (startIndex == -1 || endIndex == -1) break;
            calculateAccumulationRange(parameters, startIndex, endIndex, false, type);
            startTime = endTime;
        }
    }

    /**
     * In case of interval time step an accumulated interval at the 1st time step cannot be calculated.
     * Truncate the output period to generate output only for time steps where interval can be calculated.
     * Assume that the input timeSeries has a timeStep that is smaller than output intervalTimeStep.
     */
    public static void truncateOutputPeriod(TimeSeriesArray output, TimeStep intervalTimeStep)
    {
        Period period = output.getPeriod();
        // The period start is placed on an interval boundary: it is kept if it already lies on
        // one; if the output step before it does, the interval boundary before it is used;
        // otherwise the next interval boundary is used.
        long offsetTime = period.getStartTime();
        long startTime;
        if (intervalTimeStep.isValidTime(offsetTime)) startTime = offsetTime;
        else if (intervalTimeStep.isValidTime(output.getTimeStep().previousTime(offsetTime)))
            startTime = intervalTimeStep.previousTime(offsetTime);
        else startTime = intervalTimeStep.nextTime(offsetTime);
        // Output is kept from the first output step after that boundary, so every remaining output
        // time has a complete interval boundary before it.
        offsetTime = output.getTimeStep().nextTime(startTime);
        long endTime = period.getEndTime();
        // If that first step lies past the end of the period, no interval fits and the
        // configuration is rejected.
        if (offsetTime > endTime)
        {
            throw new IllegalArgumentException("No valid interval time step within run period " + period + ". Please make sure that " +
                "the relative view period for the input and output variables is large enough so that it contains at least one interval time step.");
        }
        else output.remainPeriod(new Period(offsetTime, endTime));
    }
}
