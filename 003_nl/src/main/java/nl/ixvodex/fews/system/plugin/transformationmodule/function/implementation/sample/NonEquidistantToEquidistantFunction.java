/*
 * Computes one value of an equidistant output variable from an irregular input time series,
 * treating the output's time and time step as the interval that ends at that time. The
 * configuration passed to setFunctionComplexType picks one of nine resampling modes and sets
 * ignoreMissing, the maximum gap length, an optional search period and optional validation rules.
 * calculate then dispatches to the matching private method, which reads input through shared index
 * lookups and writes output.value and, in most modes, output.flag. The lookups share the
 * ignoreMissing and maxGapLength rules. setTaskRunDescriptor must run before
 * setFunctionComplexType, and both before calculate.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.SampleNonEquidistantComplexType;
import nl.ixvodex.fews.castor.SampleNonEquidistantComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesInputCountProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

public class NonEquidistantToEquidistantFunction implements ExtendViewPeriodWithConstantLengthFunction, Calculation, FunctionComplexTypeConsumer, Initializable,
                                                            ValidationRulesProvider, ValidationRulesInputCountProvider, TaskRunDescriptorConsumer {


    @Input
    TimeSeriesArray input = null;
    /**
     * Target of one calculation: time and timeStepMillis define the interval (time -
     * timeStepMillis, time], while value and flag receive the result; accumulate and the
     * time-weighted average can return without touching it.
     */
    @Output
    Variable output = null;
    /**
     * Constant names must equal the configured interpolation type once it is converted from camel
     * case to upper case with underscores, because setFunctionComplexType resolves it with
     * valueOf.
     */
    private static enum TransformationType {ZERO, MISSING, LINEAR, BLOCK, LINEAR_OR_CLOSEST, PREVIOUS_TIME_STEP, NEXT_TIME_STEP, ACCUMULATE, TIME_WEIGHTED_AVERAGE}
    /**
     * Search period from configuration, null when absent; it sets the view period extension and
     * the before and after windows of LINEAR_OR_CLOSEST.
     */
    private RelativePeriod relativePeriod = null;
    /**
     * Null until setFunctionComplexType runs; calculate switches on it, and a switch on a null
     * enum throws NullPointerException.
     */
    private TransformationType currentType = null;
    /**
     * The default true is kept when the configuration has no choice element; when true, neighbour
     * lookups skip samples that are neither reliable nor doubtful.
     */
    private boolean ignoreMissing = true;
    /**
     * Caps the span between interpolation neighbours in LINEAR and the age of the held value in
     * BLOCK; Long.MAX_VALUE leaves both unlimited.
     */
    private long maxGapLength = Long.MAX_VALUE; // default is infinity
    /**
     * Null disables all counting; every counter update is guarded by a null check because the
     * setters dereference it.
     */
    private ValidationRules validationRules = null;
    /**
     * Only read when setFunctionComplexType builds the validation rules.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Number of input samples used by the last calculate, reported through provideInputCount; the
     * local of the same name in accumulate is a separate variable.
     */
    private int inputCount = 0;

    @Override
    public long getAbsoluteExtensionViewPeriod(final TimeSeriesHeader[] inputTimeSeriesHeaders) {
        // Extends the view period by the full search period duration, or by nothing when no search
        // period is configured.
        return relativePeriod!=null ? relativePeriod.getDuration() : 0;
    }

    @Override
    public boolean extendNonEquidistantInput() {
        // When a searchPeriod is set and interpolationType is LINEARORCLOSEST, the non equidistant input is not extended.
        return (relativePeriod == null || (currentType != TransformationType.LINEAR_OR_CLOSEST));
    }

    @Override
    public void init() throws Exception {
        // Fails before any calculation with IllegalArgumentException, so calculate never runs on
        // an equidistant series.
        if (input.getTimeStep().isRegular())
            throw new IllegalArgumentException(this.getClass().getSimpleName() + " requires an input time series with a irregular time step.");
    }

    @Override
    public void calculate() throws Exception {
        // Reset first so counts from an earlier output time do not survive into modes that set
        // none, such as BLOCK, the time-weighted average and the early returns of accumulate.
        if (validationRules != null)
            resetValidationCounters();

        float defaultValue = Float.NaN;

        // Only ZERO falls back to 0; MISSING keeps NaN as its fallback.
        if (currentType == TransformationType.ZERO)
            defaultValue = 0;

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
            case LINEAR_OR_CLOSEST:
                interpolateOrClosest();
                break;
            case PREVIOUS_TIME_STEP:
                previousTimeStep();
                break;
            case NEXT_TIME_STEP:
                nextTimeStep();
                break;
            case ACCUMULATE:
                accumulate();
                break;
            case TIME_WEIGHTED_AVERAGE:
                timeWeightedAverage();
                break;
            // Every constant has a case, so this only triggers for a constant added without a
            // branch.
            default:
                throw new Exception("TransformationType '" + currentType + "' is unknown.");
        }
    }

    /**
     * Collects input indices whose times lie in (time - step, time] plus the first sample after
     * time, which closes the interval. Example with step 60 and time 120, samples at 50, 80, 110,
     * 130 and 170: 80 and 110 are taken, then 130 is taken and ends the loop, giving their three
     * indices.
     */
    private int[] getAllRelevantTimes(long time) {
        int[] relevantTimes = new int[100];
        int size = 0;
        int timesAfter = 0; // to keep track of the times before and including time and the ones after
        long startTime = Long.MIN_VALUE;
        // Stops once a sample after time has been added, or when the last collected time reaches
        // the end of the next step.
        while (startTime < time + output.timeStepMillis && timesAfter == 0) {
            // The first pass starts from the start of the output interval; later passes continue
            // after the time of the last collected sample.
            final int index = startTime == Long.MIN_VALUE ? input.firstIndexAfterTime(time - output.timeStepMillis) : input.firstIndexAfterTime(startTime);
            if (index == -1)
                break;

            startTime = input.getTime(index);
            // The continue re-tests the loop condition, which is now false, so the loop ends; a
            // sample that is the first found is still kept even when it lies a full step past
            // time, so accumulate can spread its interval.
            if (size > 0 && startTime >= time + output.timeStepMillis)
                continue; // we only want what is before or at time, not more

            if (startTime > time)
                timesAfter++;

            // Grows the buffer 100 slots at a time; the return trims it to the number of indices
            // found.
            if (size == relevantTimes.length)
                relevantTimes = Clasz.ints.resizeArray(relevantTimes, size + 100);
            relevantTimes[size++] = index;
        }
        return Clasz.ints.resizeArray(relevantTimes, size);
    }

    private void timeWeightedAverage() {
        NonEquidistantToEquidistantFunction.resampleNonEquidistant(input, output, ignoreMissing);
    }

    /**
     * end is the last sample at or before variableTime and start the first after
     * variableStartTime, so nHours counts the samples inside the interval. When no sample follows
     * the interval start, or none lies inside it (start is end + 1), the value at end is returned.
     * Otherwise the indices, count and interval bounds go to
     * TimeSeriesAggregationUtils.getMeanFloatValueOverTime.
     */
    public static float getResampledNonEquidistantMeanValueOverTime(TimeSeriesArray inSeries, boolean ignoreMissing, long variableTime, long variableStartTime) {
        int end = inSeries.lastIndexBeforeOrAtTime(variableTime);
        int start = inSeries.firstIndexAfterTime(variableStartTime);
        int nHours = (end - start + 1);
        if (start == -1 || nHours == 0)
            return inSeries.getValue(end); // no values to average, the value at or before the time is taken regardless of ignoreMissing
        if (start == 0) // if there's values before start, we should include those, by definition of averageOverTime
            start += 1;
        return TimeSeriesAggregationUtils.getMeanFloatValueOverTime(inSeries, start, nHours, variableTime, variableStartTime, ignoreMissing);
    }

    /**
     * Leaves the variable untouched when no sample lies at or before its time. With step 60 and
     * time 120, a single sample at 100 is copied as is, while samples at 90 and 110 go to the mean
     * over time.
     */
    private static void resampleNonEquidistant(TimeSeriesArray inSeries, Variable variable, boolean ignoreMissing) {
        long variableTime = variable.time;
        final int lastIndexBeforeOrAtTime = inSeries.lastIndexBeforeOrAtTime(variableTime);
        if (lastIndexBeforeOrAtTime == -1)
            return;
        final long variableStartTime = variableTime - variable.timeStepMillis;
        // Both lookups return the same index only when exactly one sample lies in (start, time].
        if (lastIndexBeforeOrAtTime == inSeries.firstIndexAfterTime(variableStartTime))
            variable.value = inSeries.getValue(lastIndexBeforeOrAtTime);
        else {
            variable.value = NonEquidistantToEquidistantFunction.getResampledNonEquidistantMeanValueOverTime(inSeries, ignoreMissing, variableTime, variableStartTime);
        }
    }

    /**
     * Treats each sample as an amount spread evenly over the span since the previous sample and
     * sums the parts that overlap the output interval. Example with step 60 and output time 120,
     * samples at 50, 80 (value 20) and 130 (value 30): 80 contributes 20 * 20/30 = 13.33, 130
     * contributes 30 * 40/50 = 24, giving 37.33.
     */
    private void accumulate() {
        final int[] relevantTimes = getAllRelevantTimes(output.time);
        if (relevantTimes.length == 0)
            return;
        int inputCount = 0;
        int doubtfulCount = 0;
        int missingCount = 0;
        float sum = 0;
        for (final int relevantTime : relevantTimes) {
            if (relevantTime == 0)
                return; // so we surely have a time just before output, otherwise we can't compute
            final long previousTime = input.getTime(relevantTime - 1); // this is safe because the previous time is always <output.time
            final long time = input.getTime(relevantTime);
            final float currentValue = input.getValue(relevantTime);
            if (time <= output.time) {
                // Only the first collected sample can straddle the output start, so its share is
                // measured from that start instead of from its previous sample.
                final long timeToStartFrom = relevantTime == relevantTimes[0] ? (output.time - output.timeStepMillis) : previousTime;
                sum += currentValue * ((time - timeToStartFrom) * 1F / (time - previousTime) * 1F);
            } else {
                // A sample after output.time is clipped at both ends: from the later of its
                // previous time and the output start, up to output.time.
                final long timeToStartFrom = previousTime < output.time - output.timeStepMillis ? output.time - output.timeStepMillis : previousTime;
                // we can assume that the previous time is before or equal to output time
                sum += currentValue * ((output.time - timeToStartFrom) * 1F / (time - previousTime) * 1F);
            }

            // NaN values still enter the sum and are counted as missing here.
            if (validationRules != null) {
                inputCount++;
                if (Flag.get(input.getFlag(relevantTime)).isDoubtful())
                    doubtfulCount++;
                if (Float.isNaN(currentValue))
                    missingCount++;
            }
        }

        // No flag is written, so output.flag keeps whatever it held before.
        output.value = sum;
        if (validationRules != null)
            setValidationCounters(inputCount, doubtfulCount, missingCount);
    }

    /**
     * Uses the input sample exactly at output.time when it is not unreliable; otherwise takes the
     * first sample after output.time, if it lies less than one output step later. With step 60 and
     * output time 120, a sample at 150 is taken, while one at 180 yields NaN with
     * COMPLETED_UNRELIABLE.
     */
    private void previousTimeStep() throws Exception {
        final int indexOfOutputTime = input.indexOfTime(output.time);
        if (indexOfOutputTime != -1 && !input.isValueUnreliable(indexOfOutputTime)) {
            output.flag = Flag.get(input.getFlag(indexOfOutputTime));
            output.value = output.flag.isUnreliable() ? Float.NaN : input.getValue(indexOfOutputTime);
            if (validationRules != null)
                setValidationCounters(1, Flag.get(input.getFlag(indexOfOutputTime)).isDoubtful() ? 1 : 0, 0);
        } else {
            final int indexOfFirstInputTimeAfterOutputTime = getFirstInputIndexAfterOutputTime();
            // Holds the time of the following sample; Long.MIN_VALUE marks that there is none.
            final long timeBefore = indexOfFirstInputTimeAfterOutputTime != -1 ? input.getTime(indexOfFirstInputTimeAfterOutputTime) : Long.MIN_VALUE;
            // Subtracting Long.MIN_VALUE overflows, so the explicit sentinel test decides the
            // no-sample case.
            final boolean matchBefore = Math.abs(output.time - timeBefore) < output.timeStepMillis && timeBefore != Long.MIN_VALUE;
            if (!matchBefore) {
                output.value = Float.NaN;
                output.flag = Flag.COMPLETED_UNRELIABLE;
                if (validationRules != null)
                    setValidationCounters(0, 0, 1);
            } else {
                output.flag = Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime));
                output.value = output.flag.isUnreliable() ? Float.NaN : input.getValue(indexOfFirstInputTimeAfterOutputTime);
                if (validationRules != null)
                    setValidationCounters(1, Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)).isDoubtful() ? 1 : 0, 0);
            }
        }
    }

    /**
     * Uses the input sample exactly at output.time when it is not unreliable; otherwise takes the
     * last sample before output.time, if it lies less than one output step earlier. With step 60
     * and output time 120, a sample at 70 is taken and one at 50 is not.
     */
    private void nextTimeStep() throws Exception {
        final int indexOfOutputTime = input.indexOfTime(output.time);
        if (indexOfOutputTime != -1 && !input.isValueUnreliable(indexOfOutputTime)) {
            output.value = input.getValue(indexOfOutputTime);
            output.flag = Flag.get(input.getFlag(indexOfOutputTime));
            if (validationRules != null)
                setValidationCounters(1, Flag.get(input.getFlag(indexOfOutputTime)).isDoubtful() ? 1 : 0, 0);
        } else {
            final int indexOfLastInputTimeBeforeOutputTime = getLastInputIndexBeforeOutputTime();
            final long timeBefore = indexOfLastInputTimeBeforeOutputTime != -1 ? input.getTime(indexOfLastInputTimeBeforeOutputTime) : Long.MIN_VALUE;
            // As in previousTimeStep, the sentinel test covers the overflowing difference with
            // Long.MIN_VALUE.
            final boolean matchBefore = Math.abs(output.time - timeBefore) < output.timeStepMillis && timeBefore != Long.MIN_VALUE;
            if (!matchBefore) {
                output.value = Float.NaN;
                output.flag = Flag.COMPLETED_UNRELIABLE;
                if (validationRules != null)
                    setValidationCounters(0, 0, 1);
            } else {
                output.value = input.getValue(indexOfLastInputTimeBeforeOutputTime);
                output.flag = Flag.get(input.getFlag(indexOfLastInputTimeBeforeOutputTime));
                if (validationRules != null)
                    setValidationCounters(1, Flag.get(input.getFlag(indexOfLastInputTimeBeforeOutputTime)).isDoubtful() ? 1 : 0, 0);
            }
        }
    }

    /**
     * Uses an exact sample at output.time when it is not unreliable. Otherwise, without a search
     * period, each side searches half an output step: with step 60 and output time 120, samples at
     * 95 and 150 both match, 25 being under 30 and 30 being at most 30. So the result is
     * interpolated between them.
     */
    private void interpolateOrClosest() throws Exception {
        final int indexOfOutputTime = input.indexOfTime(output.time);
        if (indexOfOutputTime != -1 && !input.isValueUnreliable(indexOfOutputTime)) {
            output.value = input.getValue(indexOfOutputTime);
            output.flag = Flag.get(input.getFlag(indexOfOutputTime));
            if (validationRules != null)
                setValidationCounters(1, Flag.get(input.getFlag(indexOfOutputTime)).isDoubtful() ? 1 : 0, 0);
        } else {
            final int indexOfFirstInputTimeBeforeOutputTime = getLastInputIndexBeforeOutputTime();
            final int indexOfFirstInputTimeAfterOutputTime = getFirstInputIndexAfterOutputTime();
            final long timeBefore = indexOfFirstInputTimeBeforeOutputTime != -1 ? input.getTime(indexOfFirstInputTimeBeforeOutputTime) : Long.MIN_VALUE;
            final long timeAfter = indexOfFirstInputTimeAfterOutputTime != -1 ? input.getTime(indexOfFirstInputTimeAfterOutputTime) : Long.MAX_VALUE;
            // With a search period, its relative start bounds the search before and its relative
            // end the search after; the absolute value lets a negative start serve as a length.
            final long searchbefore = relativePeriod != null ? relativePeriod.getRelativeStartTime() : output.timeStepMillis / 2;
            final long searchAfter = relativePeriod != null ? relativePeriod.getRelativeEndTime() : output.timeStepMillis / 2;

            // The before window is strict and the after window inclusive, so a sample exactly at
            // the window edge only counts on the after side.
            final boolean matchBefore = Math.abs(output.time - timeBefore) < Math.abs(searchbefore) && timeBefore != Long.MIN_VALUE;
            final boolean matchAfter = Math.abs(timeAfter - output.time) <= searchAfter && timeAfter != Long.MAX_VALUE;

            // A missing result is flagged COMPLETED_UNRELIABLE and counted as one missing value.
            if (!matchAfter && !matchBefore) {
                output.value = Float.NaN;
                output.flag = Flag.COMPLETED_UNRELIABLE;
                if (validationRules != null)
                    setValidationCounters(0, 0, 1);
            } else if (matchAfter && !matchBefore) {
                output.value = input.getValue(indexOfFirstInputTimeAfterOutputTime);
                output.flag = Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime));
                if (validationRules != null)
                    setValidationCounters(1, Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)).isDoubtful() ? 1 : 0, 0);
            } else if (!matchAfter) {
                output.value = input.getValue(indexOfFirstInputTimeBeforeOutputTime);
                output.flag = Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime));
                if (validationRules != null)
                    setValidationCounters(1, Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime)).isDoubtful() ? 1 : 0, 0);
            } else {
                // When both sides match, the value is interpolated rather than taken from the
                // closer sample, and the flag combines both input flags.
                output.value = (float) interpolate(input.getValue(indexOfFirstInputTimeBeforeOutputTime),
                        timeBefore, input.getValue(indexOfFirstInputTimeAfterOutputTime), timeAfter);
                output.flag = TransformationModuleUtils.getCombinedFlag(Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime)),
                        Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)));
                if (validationRules != null)
                    setValidationCounters(2,
                            (Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime)).isDoubtful() ? 1 : 0) +
                                    (Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)).isDoubtful() ? 1 : 0), 0);
            }
        }
    }

    /**
     * Copies an exact sample at output.time, otherwise interpolates between the nearest neighbours
     * on both sides; there is no extrapolation, so one missing neighbour gives NaN.
     */
    private void interpolateValue() throws Exception {
        final int indexInputTimeAtOutputTime = input.indexOfTime(output.time);
        // With ignoreMissing false, an unreliable exact sample is copied instead of being
        // interpolated over.
        if (indexInputTimeAtOutputTime != -1 && (!input.isValueUnreliable(indexInputTimeAtOutputTime) || !ignoreMissing)) {
            output.value = input.getValue(indexInputTimeAtOutputTime);
            output.flag = Flag.get(input.getFlag(indexInputTimeAtOutputTime));
            if (validationRules != null)
                setValidationCounters(1, Flag.get(input.getFlag(indexInputTimeAtOutputTime)).isDoubtful() ? 1 : 0, 0);
        } else {
            final int indexOfFirstInputTimeBeforeOutputTime = getLastInputIndexBeforeOutputTime();
            final int indexOfFirstInputTimeAfterOutputTime = getFirstInputIndexAfterOutputTime();
            if (indexOfFirstInputTimeAfterOutputTime == -1 || indexOfFirstInputTimeBeforeOutputTime == -1) {
                output.value = Float.NaN;
                output.flag = Flag.COMPLETED_UNRELIABLE;
                if (validationRules != null)
                    setValidationCounters(0, 0, 1);
            }
            else {
                final long timeBefore = input.getTime(indexOfFirstInputTimeBeforeOutputTime);
                final long timeAfter = input.getTime(indexOfFirstInputTimeAfterOutputTime);
                // Example: with maxGapLength of 6 hours, neighbours 5 hours apart are
                // interpolated, while 7 hours apart gives NaN with COMPLETED_UNRELIABLE.
                if (timeAfter - timeBefore <= maxGapLength) {
                    final double interpolate = interpolate(input.getValue(indexOfFirstInputTimeBeforeOutputTime),
                            timeBefore, input.getValue(indexOfFirstInputTimeAfterOutputTime), timeAfter);
                    output.value = (float) interpolate;
                    output.flag = TransformationModuleUtils.getCombinedFlag(Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime)),
                            Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)));
                    if (validationRules != null)
                        setValidationCounters(2,
                                (Flag.get(input.getFlag(indexOfFirstInputTimeBeforeOutputTime)).isDoubtful() ? 1 : 0) +
                                        (Flag.get(input.getFlag(indexOfFirstInputTimeAfterOutputTime)).isDoubtful() ? 1 : 0), 0);
                }
                else {
                    output.value = Float.NaN;
                    output.flag = Flag.COMPLETED_UNRELIABLE;
                    if (validationRules != null)
                        setValidationCounters(0, 0, 1);
                }
            }
        }
    }

    /**
     * Weights each neighbour by its distance from output.time to the opposite neighbour, so the
     * weights sum to 1. The neighbours lie strictly before and after output.time, keeping the
     * denominator positive. Example: value 2 at 100 and value 4 at 200 give 0.5 * 2 + 0.5 * 4 = 3
     * at 150.
     */
    private double interpolate(float valueBefore, long timeBefore, float valueAfter, long timeAfter) {
        return (timeAfter - output.time) * 1. / (timeAfter - timeBefore) * 1. * valueBefore
                + (output.time - timeBefore) * 1. / (timeAfter - timeBefore) * 1. * valueAfter;
    }

    /**
     * Holds the last usable value at or before output.time; sets no validation counters, so they
     * keep the values reset by calculate.
     */
    private void writeOutputBlock() {
        final int lastIndexReliableOrDoubtfulOfInputTimeAtOutputTime = getLastReliableOrDoubtfulInputIndexBeforeOrAtOutputTime();

        if (lastIndexReliableOrDoubtfulOfInputTimeAtOutputTime != -1) {
            output.value = input.getValue(lastIndexReliableOrDoubtfulOfInputTimeAtOutputTime);
            output.flag = Flag.get(input.getFlag(lastIndexReliableOrDoubtfulOfInputTimeAtOutputTime));
        } else {
            output.value = Float.NaN;
            output.flag = Flag.ORIGINAL_MISSING;
        }
    }

    /**
     * The gap is checked against the nearest sample and, after skipping unusable samples, again
     * against the one found. Example with maxGapLength 3 hours and output 12:00: an unreliable
     * sample at 11:00 and a reliable one at 8:00 give -1, since 4 hours exceed the limit.
     */
    private int getLastReliableOrDoubtfulInputIndexBeforeOrAtOutputTime() {
        final int lastIndexBeforeTime = input.lastIndexBeforeOrAtTime(output.time);
        if (lastIndexBeforeTime == -1)
            return -1;
        if (output.time - input.getTime(lastIndexBeforeTime) > maxGapLength)
            return -1;
        // Without ignoreMissing the nearest sample is held whatever its flag.
        if (!ignoreMissing)
            return lastIndexBeforeTime;
        final int resultIndex = input.lastIndexOfReliableOrDoubtful(lastIndexBeforeTime);
        if (resultIndex != -1 && output.time - input.getTime(resultIndex) <= maxGapLength)
            return resultIndex;
        return -1;
    }

    /**
     * Strictly before output.time; with ignoreMissing the search is narrowed by
     * lastIndexOfReliableOrDoubtful from that index, and -1 means no usable sample.
     */
    private int getLastInputIndexBeforeOutputTime() {
        final int lastIndexBeforeTime = input.lastIndexBeforeTime(output.time);
        if (!ignoreMissing)
            return lastIndexBeforeTime;
        if (lastIndexBeforeTime == -1)
            return -1;
        return input.lastIndexOfReliableOrDoubtful(lastIndexBeforeTime);
    }

    /**
     * Strictly after output.time; with ignoreMissing the search is narrowed by
     * indexOfReliableOrDoubtful from that index, and -1 means no usable sample.
     */
    private int getFirstInputIndexAfterOutputTime() {
        final int firstIndexAfterTimeAndOutputTime = input.firstIndexAfterTime(output.time);
        if (!ignoreMissing)
            return firstIndexAfterTimeAndOutputTime;
        if (firstIndexAfterTimeAndOutputTime == -1)
            return -1;
        return input.indexOfReliableOrDoubtful(firstIndexAfterTimeAndOutputTime, true);
    }

    /**
     * Copies an exact sample at output.time when it is not unreliable; any other case writes the
     * default value, 0 for ZERO and NaN for MISSING.
     */
    private void writeOutputZeroOrMissing(float defaultValue) {
        final int indexOfOutputTime = input.indexOfTime(output.time);
        if (indexOfOutputTime != -1 && !input.isValueUnreliable(indexOfOutputTime)) {
            output.value = input.getValue(indexOfOutputTime);
            output.flag = Flag.get(input.getFlag(indexOfOutputTime));
            if (validationRules != null)
                setValidationCounters(1, Flag.get(input.getFlag(indexOfOutputTime)).isDoubtful() ? 1 : 0, 0);
        } else {
            output.value = defaultValue;
            // The fallback is flagged ORIGINAL_RELIABLE, yet it is counted as one missing value
            // for the validation rules.
            output.flag = Flag.ORIGINAL_RELIABLE;
            if (validationRules != null)
                setValidationCounters(0, 0, 1);
        }
    }

    /**
     * A configuration of another type fails the cast with ClassCastException, and an interpolation
     * type that maps to no constant fails valueOf with IllegalArgumentException; for example
     * timeWeightedAverage must map to TIME_WEIGHTED_AVERAGE.
     */
    @Override
    public void setFunctionComplexType(FunctionBaseComplexType abstractFunction) throws Exception {
        final SampleNonEquidistantComplexType function = (SampleNonEquidistantComplexType) abstractFunction;
        currentType = TransformationType.valueOf(
                TextUtils.fromCamelCaseToUpperCaseWithUnderScores(function.getInterpolationType().toString()));

        final SampleNonEquidistantComplexTypeChoice choice = function.getSampleNonEquidistantComplexTypeChoice();
        if (choice != null) {
            // ignoreMissing and validation rules are only read from the choice element; without
            // it, ignoreMissing stays true and no rules are built.
            ignoreMissing = choice.getIgnoreMissing();

            // Passes the task run descriptor, so setTaskRunDescriptor must already have run or
            // null is passed on.
            if (choice.getValidationRulesGroup() != null)
                validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(choice.getValidationRulesGroup(), taskRunDescriptor);
        }

        // Without a configured max gap length the field keeps Long.MAX_VALUE.
        final TimeSpanComplexType castorTimeSpan = function.getMaxGapLength();
        if (castorTimeSpan != null)
            maxGapLength = CastorUtils.createTimeSpanFromCastor(castorTimeSpan, ConfigFile.NONE);

        // Without a configured search period, LINEAR_OR_CLOSEST searches half an output step each
        // side and the view period is not extended.
        final RelativePeriodComplexType castorRelativePeriod = function.getSearchPeriod();
        if (castorRelativePeriod != null)
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(castorRelativePeriod, "searchPeriod", ConfigFile.NONE);
    }

    @Override
    public ValidationRules provideValidationRules() {
        return validationRules;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Reports the count from the last calculate, 0 after a reset or when validation rules are
     * absent.
     */
    @Override
    public int provideInputCount() {
        return inputCount;
    }

    /**
     * Overwrites rather than adds, so each mode reports only its own output time; callers must
     * ensure validationRules is not null.
     */
    private void setValidationCounters(int inputCount, int doubtfulCount, int missingValueCount) {
        this.inputCount = inputCount;
        validationRules.setDoubtfulCounter(doubtfulCount);
        validationRules.setMissingValueCounter(missingValueCount);
    }

    /**
     * Callers must ensure validationRules is not null.
     */
    private void resetValidationCounters() {
        inputCount = 0;
        validationRules.setDoubtfulCounter(0);
        validationRules.setMissingValueCounter(0);
    }

    /**
     * Replaces any rules built from the configuration; null disables counting.
     */
    public void setValidationRules(ValidationRules validationRules) {
        this.validationRules = validationRules;
    }
}
