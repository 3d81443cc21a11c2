/*
 * Merges several input time series with different time steps into one hourly work series and
 * averages that series to the output time step. calculate orders the inputs by ascending time step
 * in whole hours and hands them to HydroMeteoTransformator.mergeSynoptic. When the configuration
 * says missing values are not allowed, it then fills gaps: it copies the last valid value of the
 * previous run, interpolates, and extrapolates exponentially. Finally an instantaneous-to-mean
 * aggregation writes the result into output. setFunctionComplexType must precede init, and init
 * must precede calculate, because init reads the complex type and sets the fill options calculate
 * uses.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateExponentialComplexType;
import nl.ixvodex.fews.castor.MergeMeanComplexType;
import nl.ixvodex.fews.castor.types.InterpolationOptionMergeMeanSimpleType;
import nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.HydroMeteoTransformator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialBlockFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateExponentialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class MergeMeanFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer
{
    private TimeSeriesArray[] input = null;
    private TimeSeriesArray outputPreviousRun = null;
    private TimeSeriesArray output = null;
    private MergeMeanComplexType mergeMeanComplexType = null;
    private boolean interpolateBlock = false;
    private boolean interpolateLinear = false;
    private float recessionConstant = 0;
    private float baseValue = 0;
    private InterpolationSerialExtrapolateConstantDirectionEnumStringType interpolationSerialExtrapolateConstantDirectionEnumStringType = null;
    private boolean missingValuesNotAllowed = false;


    /**
     * Step length in milliseconds, measured from the series start to the next time step. An hourly
     * series gives 3600000.
     */
    private long getTimeStep(TimeSeriesArray timeSeriesArray)
    {
        final TimeStep timeStep = timeSeriesArray.getTimeStep();
        final long start = timeSeriesArray.getStartTime();
        final long end = timeStep.nextTime(start);
        return end - start;
    }


    public void calculate() throws Exception
    {
        final TimeSeriesArray[] sortedInput = new TimeSeriesArray[input.length];
        // sortedInput is filled as a side effect, in the same order as the returned steps.
        final int[] sortedTimeSteps = sort(sortedInput);

        final TimeSeriesArray hourlyOutput = createHourlyWorkArray(sortedTimeSteps);

        HydroMeteoTransformator.mergeSynoptic(hourlyOutput, sortedTimeSteps, sortedInput, true);

        // Flag set by init, true only when the missingValuesNotAllowed element is configured.
        if (missingValuesNotAllowed)
        {
            fillMissingValues(hourlyOutput);
        }

        // aggregate hourly output to output timeStep

        final AggregationInstantaneousToMeanFunction aggregationInstantaneousToMeanFunction =
                new AggregationInstantaneousToMeanFunction();
        final AggregationInstantaneousToMeanComplexType aggregationInstantaneousToMeanComplexType =
                new AggregationInstantaneousToMeanComplexType();
        // The first instantaneous value of each aggregation period is left out of its mean.
        aggregationInstantaneousToMeanComplexType.setIncludeFirstValueOfAggregationPeriodInCalculation(false);
        aggregationInstantaneousToMeanFunction.setFunctionComplexType(aggregationInstantaneousToMeanComplexType);
        TransformationModuleUtils.runTransformation(hourlyOutput, aggregationInstantaneousToMeanFunction, output);
    }

    private int[] sort(TimeSeriesArray[] sortedInput)
    {
        final int[] timeSteps = new int[input.length];
        for (int i = 0; i < timeSteps.length; i++)
        {
            // Integer division truncates to whole hours: a 30-minute step gives 0 and a daily step
            // gives 24.
            timeSteps[i] = (int) (getTimeStep(input[i]) / SimpleEquidistantTimeStep.HOUR.getStepMillis());
        }
        // Marks with 1 the inputs already placed, so each selection pass skips them.
        final int[] sorted = new int[input.length];
        int index = -1;
        for (int i = 0; i < input.length; i++)
        {
            int lowestTimeStep = Integer.MAX_VALUE;
            for (int j = 0; j < input.length; j++)
            {
                if (sorted[j] != 1)
                {
                    // Strict comparison, so among equal steps the input with the lowest index is
                    // taken first.
                    if (lowestTimeStep > timeSteps[j])
                    {
                        lowestTimeStep = timeSteps[j];
                        index = j;
                    }
                }
            }
            // Example: steps {24,1,3} put the inputs in order 1, 2, 0, and the sorted steps
            // {1,3,24} line up with that order.
            sorted[index] = 1;
            sortedInput[i] = input[index];
        }
        Arrays.sort(timeSteps);
        return timeSteps;
    }

    private TimeSeriesArray createHourlyWorkArray(int[] timeSteps)
    {
        final DefaultTimeSeriesHeader fewsTimeSeriesHeader = new DefaultTimeSeriesHeader();
        SimpleEquidistantTimeStep simpleEquidistantTimeStep = SimpleEquidistantTimeStep.HOUR;
        fewsTimeSeriesHeader.setTimeStep(simpleEquidistantTimeStep);
        TimeSeriesArray hourlyOutput = new TimeSeriesArray(fewsTimeSeriesHeader, SimpleEquidistantTimeStep.HOUR);

        // Extends one output step before the start and one after the end, so the first and last
        // output periods have hourly values on both sides.
        hourlyOutput.ensurePeriod(new Period(output.getTimeStep().previousTime(output.getStartTime()),
                output.getTimeStep().nextTime(output.getEndTime())));
        return hourlyOutput;
    }

    private void fillMissingValues(TimeSeriesArray hourlyOutput) throws Exception
    {
        // The order matters: the copied start value anchors the interpolation, and extrapolation
        // handles what interpolation left open.
        copyLastValuePreviousRun(hourlyOutput);

        interpolate(hourlyOutput);

        extrapolate(hourlyOutput);
    }

    private void copyLastValuePreviousRun(TimeSeriesArray hourlyOutput)
    {
        // Only a missing first hourly value is replaced. The search walks back from the last
        // previous-run index before the hourly start and stops at the first non-NaN value. If
        // there is none, NaN is written back.
        if (Float.isNaN(hourlyOutput.getValue(0)))
        {
            float lastValue = Float.NaN;
            int index = outputPreviousRun.lastIndexBeforeTime(hourlyOutput.getStartTime());
            while (Float.isNaN(lastValue) && index >= 0)
            {
                lastValue = outputPreviousRun.getValue(index);
                index--;
            }
            hourlyOutput.putOriginal(hourlyOutput.getStartTime(), lastValue);
        }
    }

    private void extrapolate(TimeSeriesArray hourlyOutput) throws Exception
    {
        // The extrapolation uses the base value, recession constant and direction read in init,
        // and it writes into the same hourly array.
        final Function extrapolateFunction = new InterpolationSerialExtrapolateExponentialFunction();
        final InterpolationSerialExtrapolateExponentialComplexType exponentialComplexType =
                new InterpolationSerialExtrapolateExponentialComplexType();
        exponentialComplexType.setBaseValue(baseValue);
        exponentialComplexType.setRecessionConstant(recessionConstant);
        exponentialComplexType.setExtrapolateDirection(interpolationSerialExtrapolateConstantDirectionEnumStringType);
        ((FunctionComplexTypeConsumer)extrapolateFunction).setFunctionComplexType(exponentialComplexType);
        TransformationModuleUtils.runTransformation(hourlyOutput, extrapolateFunction, hourlyOutput);
    }

    private void interpolate(TimeSeriesArray hourlyOutput) throws Exception
    {
        final Function interpolationFunction;
        // Block interpolation takes precedence. If neither flag is set, the configured type is
        // reported in the exception.
        if (interpolateBlock)
        {
            interpolationFunction = new InterpolationSerialBlockFunction();
        }
        else
        {
            if (interpolateLinear)
            {
                interpolationFunction = new InterpolationSerialLinearFunction();
            }
            else
            {
                throw new WorkflowPluginException("Unknown interpolation option detected in " +
                        this.getClass().getSimpleName() + " unknown option was " +
                        mergeMeanComplexType.getMissingValuesNotAllowed().getInterpolationType());
            }
        }
        TransformationModuleUtils.runTransformation(hourlyOutput, interpolationFunction, hourlyOutput);
    }

    public void init() throws WorkflowPluginException
    {
        // When the element is absent, the fill options keep their defaults and the fill steps are
        // skipped in calculate.
        missingValuesNotAllowed = mergeMeanComplexType.getMissingValuesNotAllowed() != null;
        if (!missingValuesNotAllowed)
        {
            return;
        }
        InterpolationOptionMergeMeanSimpleType interpolationOptionMergeMeanSimpleType =
                mergeMeanComplexType.getMissingValuesNotAllowed().getInterpolationType();
        // type 0 selects block interpolation, type 1 linear interpolation
        interpolateBlock = interpolationOptionMergeMeanSimpleType.getType() == 0;
        interpolateLinear = interpolationOptionMergeMeanSimpleType.getType() == 1;
        recessionConstant = mergeMeanComplexType.getMissingValuesNotAllowed().getRecessionConstant();
        baseValue = mergeMeanComplexType.getMissingValuesNotAllowed().getBaseValue();
        interpolationSerialExtrapolateConstantDirectionEnumStringType =
                mergeMeanComplexType.getMissingValuesNotAllowed().getExtrapolateDirection();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception
    {
        // Fails with ClassCastException for any other function type. The stored type is read only
        // later, by init.
        this.mergeMeanComplexType = (MergeMeanComplexType)functionComplexType;
    }
}
