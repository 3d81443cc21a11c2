/*
 * Merges inputs that have different time steps into an hourly work series, can fill missing values
 * in it, and averages it into the output. calculate orders the inputs by time step, runs
 * SynopticUtils.mergeSynoptic on the hourly series, and then converts instantaneous values to
 * means in the output. init must run after setFunctionComplexType and before calculate. It reads
 * the missing values element and sets the interpolation choice and the extrapolation settings used
 * by fillMissingValues. When that element is present, gaps are filled in three steps on the work
 * series itself: first the previous run's last value, then block or linear interpolation, then
 * exponential extrapolation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateExponentialComplexType;
import nl.ixvodex.fews.castor.MergeMeanComplexType;
import nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType;
import nl.ixvodex.fews.castor.types.MergeMeanInterpolationTypeEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialBlockFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateExponentialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.old.SynopticUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Merges inputs with different time steps into an hourly work series, optionally fills missing values,
 * and aggregates the result to means in the output.
 */
public class MergeMeanFunction implements Calculation, FunctionComplexTypeConsumer, Initializable {
    @Input
    TimeSeriesArray[] input = null;
    /**
     * Provides a start value when the first hourly work value is missing; it is read only when
     * missing values are not allowed.
     */
    @Input
    TimeSeriesArray outputPreviousRun = null;
    @Output
    TimeSeriesArray output = null;
    private MergeMeanComplexType mergeMeanComplexType = null;
    private boolean interpolateBlock = false;
    private boolean interpolateLinear = false;
    /**
     * recessionConstant, baseValue and the direction below are passed unchanged to the exponential
     * extrapolation.
     */
    private float recessionConstant = 0;
    private float baseValue = 0;
    private InterpolationSerialExtrapolateConstantDirectionEnumStringType interpolationSerialExtrapolateConstantDirectionEnumStringType = null;
    private boolean missingValuesNotAllowed = false;

    /**
     * Returns the step length in milliseconds, measured from the start time to the next time; for
     * example, a 3-hour series gives 10,800,000.
     */
    private static long getTimeStep(TimeSeriesArray ta) {
        TimeStep timeStep = ta.getTimeStep();
        long startTime = ta.getStartTime();
        return timeStep.nextTime(startTime) - startTime;
    }

    @Override
    public void calculate() throws Exception {
        TimeSeriesArray[] inputTAs = new TimeSeriesArray[input.length];
        // sort fills inputTAs in order of rising step and returns the steps in hours in that same
        // order.
        int timeSteps[] = sort(inputTAs);
        TimeSeriesArray merge_output = createHourlyWorkArray();

        new Flusher(new TimeSeriesArrays(merge_output), null);
        {
            // A segmented output, as used for grids, is rejected before any merge.
            ExceptionUtils.illegalStateWhen(output.getType().isSegmented(), " grids are not supported");
            SynopticUtils.mergeSynoptic(merge_output, timeSteps, inputTAs, true);
        }
        if (missingValuesNotAllowed) {
            fillMissingValues(merge_output);
        }

        // copy to output time series
        AggregationInstantaneousToMeanFunction function = new AggregationInstantaneousToMeanFunction();
        AggregationInstantaneousToMeanComplexType calcComplex = new AggregationInstantaneousToMeanComplexType();
        // Excludes the first value of each aggregation period from the mean.
        calcComplex.setIncludeFirstValueOfAggregationPeriodInCalculation(false);
        function.setFunctionComplexType(calcComplex);
        TransformationModuleUtils.runTransformation(merge_output, function, output);
    }

    private int[] sort(TimeSeriesArray[] inputTAs) {
        int[] timeSteps = new int[input.length];
        for (int i = 0; i < timeSteps.length; i++) {
            // Integer division by one hour gives a step in whole hours, so 3 hours gives 3 and any
            // step under one hour gives 0.
            timeSteps[i] = (int) (getTimeStep(input[i]) / SimpleEquidistantTimeStep.HOUR.getStepMillis());
        }
        boolean[] sorted = new boolean[input.length];
        int min_index = -1;
        // Selection sort on time step: each round takes the smallest unpicked step, and on a tie
        // the lower index wins because an equal step fails the min <= check. For example, steps
        // [3, 1, 24] give inputTAs [input[1], input[0], input[2]].
        for (int m = 0; m < input.length; m++) {
            int min = Integer.MAX_VALUE;
            for (int k = 0; k < input.length; k++) {
                if (sorted[k] || min <= timeSteps[k]) {
                    continue;
                }
                min = timeSteps[k];
                min_index = k;
            }
            sorted[min_index] = true;
            inputTAs[m] = input[min_index];
        }
        // Sorting the step values separately gives the same order as the selection above, so
        // timeSteps[m] belongs to inputTAs[m].
        Arrays.sort(timeSteps);
        return timeSteps;
    }

    private TimeSeriesArray createHourlyWorkArray() {
        DefaultTimeSeriesHeader h = new DefaultTimeSeriesHeader();
        TimeStep hourlyTimeStep = SimpleEquidistantTimeStep.HOUR;
        h.setTimeStep(hourlyTimeStep);
        TimeSeriesArray merge_output = new TimeSeriesArray(h, hourlyTimeStep);
        // Spans from one output step before the output start to one output step after the output
        // end; for a daily output from the 2nd to the 4th, hourly times run from the 1st to the
        // 5th.
        merge_output.ensurePeriod(new Period(output.getTimeStep().previousTime(output.getStartTime()), output.getTimeStep().nextTime(output.getEndTime())));
        return merge_output;
    }

    /**
     * Order matters: the start value is set first, so interpolation and extrapolation see a value
     * at the start of the work series.
     */
    private void fillMissingValues(TimeSeriesArray merge_output) throws Exception {

        // copy last value from previous run when start value is nan
        copyLastValuePreviousRun(merge_output);

        interpolate(merge_output);

        // exponential extrapolation to fill the remaining gaps
        extrapolate(merge_output);

    }

    private void copyLastValuePreviousRun(TimeSeriesArray merge_output) {
        // Only index 0 is checked; missing values further into the series are left for
        // interpolation and extrapolation.
        if (Float.isNaN(merge_output.getValue(0))) {
            float value = Float.NaN;
            // Walks the previous run backwards from the last time before the work start until a
            // non-NaN value is found; if none exists, NaN is stored.
            int timeIndex = outputPreviousRun.lastIndexBeforeTime(merge_output.getStartTime());
            while(Float.isNaN(value) && timeIndex >= 0) {
                value = outputPreviousRun.getValue(timeIndex--);
            }
            merge_output.putOriginal(merge_output.getStartTime(), value);
        }
    }

    private void extrapolate(TimeSeriesArray merge_output) throws Exception {
        InterpolationSerialExtrapolateExponentialFunction interpolation_extrapolate = new InterpolationSerialExtrapolateExponentialFunction();
        InterpolationSerialExtrapolateExponentialComplexType type = new InterpolationSerialExtrapolateExponentialComplexType();
        type.setBaseValue(baseValue);
        type.setRecessionConstant(recessionConstant);
        type.setExtrapolateDirection(interpolationSerialExtrapolateConstantDirectionEnumStringType);
        ((FunctionComplexTypeConsumer) interpolation_extrapolate).setFunctionComplexType(type);
        // Runs in place, with the work series as both input and output.
        TransformationModuleUtils.runTransformation(merge_output, interpolation_extrapolate, merge_output);
    }

    private void interpolate(TimeSeriesArray merge_output) throws Exception {
        Function interpolation;
            if (interpolateBlock) {
                interpolation = new InterpolationSerialBlockFunction();
            } else if (interpolateLinear) {
                interpolation = new InterpolationSerialLinearFunction();
            } else {
                // Reached when init saw an interpolation type other than 0 or 1, which leaves both
                // flags false; the failure surfaces only at calculate time.
                throw new Exception("Unknown interpolation option detected in " + getClass().getSimpleName() + " unknown option was " + mergeMeanComplexType.getMissingValuesNotAllowed().getInterpolationType());
            }
        TransformationModuleUtils.runTransformation(merge_output, interpolation, merge_output);
    }


    @Override
    public void init() throws Exception {
        // The presence of the missing values element alone switches gap filling on.
        missingValuesNotAllowed = mergeMeanComplexType.getMissingValuesNotAllowed() != null;
        if (!missingValuesNotAllowed) {
            return;
        }

        MergeMeanInterpolationTypeEnumStringType interpolationType = mergeMeanComplexType.getMissingValuesNotAllowed().getInterpolationType();
        // type 0 is block, type 1 is linear
        interpolateBlock = interpolationType.getType() == 0;
        interpolateLinear = interpolationType.getType() == 1;

        // Read only when the missing values element is present; otherwise these keep their
        // defaults of zero and null.
        recessionConstant = mergeMeanComplexType.getMissingValuesNotAllowed().getRecessionConstant();
        baseValue = mergeMeanComplexType.getMissingValuesNotAllowed().getBaseValue();
        interpolationSerialExtrapolateConstantDirectionEnumStringType = mergeMeanComplexType.getMissingValuesNotAllowed().getExtrapolateDirection();
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        mergeMeanComplexType = (MergeMeanComplexType) type;
    }
}
