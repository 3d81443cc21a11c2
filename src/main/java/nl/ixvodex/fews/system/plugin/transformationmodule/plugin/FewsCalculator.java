package nl.ixvodex.fews.system.plugin.transformationmodule.plugin;

import nl.ixvodex.fews.castor.SelectionMaximumComplexType;
import nl.ixvodex.fews.castor.SelectionMinimumComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationAccumulativeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationMeanToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMaximumFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMinimumFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Static helpers that build an empty output series and fill it by running one transformation
 * function over the input.
 */
public class FewsCalculator {

    private FewsCalculator () {
    }

    /**
     * Find lowest value of timeseries after a certain start time
     * @param input time series
     * @param startTime start time
     * @return time series with the lowest value
     * @throws Exception
     */
    public static TimeSeriesArray findLowestValueAfterTime(TimeSeriesArray input, long startTime) throws Exception {
        // create input
        TimeSeriesArray inputFromStartTime = input.subArray(new Period(startTime, input.getEndTime()));
        // create output storage
        TimeStep outputTimeStep = IrregularTimeStep.INSTANCE;
        // The output uses an irregular time step with no aggregation period. setTimeSteps then
        // gives it the same span as the clipped input.
        PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader();
        fewsTimeSeriesHeader.setTimeStep(outputTimeStep);
        fewsTimeSeriesHeader.setAggregationPeriod(RelativePeriod.NEVER);
        TimeSeriesArray output = new TimeSeriesArray(fewsTimeSeriesHeader, outputTimeStep);
        // set output range from input
        TransformationModuleUtils.setTimeSteps(new Period(inputFromStartTime.getStartTime(), inputFromStartTime.getEndTime()), output);
        // run the function
        SelectionMinimumFunction function = new SelectionMinimumFunction();
        // The function type is left at its defaults; no options are set on it.
        SelectionMinimumComplexType functionType = new SelectionMinimumComplexType();
        function.setFunctionComplexType(functionType);
        // The variable name arrays pair with the series arrays by position. The final argument is
        // passed as null.
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{inputFromStartTime}, new String[]{"InputVariable"}, function, new String[]{"OutputVariable"}, new TimeSeriesArray[]{output}, null);
        return output;
    }

    /**
     * Find peak value of timeseries after a certain start time
     * @param input time series
     * @param startTime start time
     * @return time series with the peak value
     * @throws Exception
     */
    public static TimeSeriesArray findPeakAfterTime(TimeSeriesArray input, long startTime) throws Exception {
        // create input
        TimeSeriesArray inputFromStartTime = input.subArray(new Period(startTime, input.getEndTime()));
        // create output storage
        TimeStep outputTimeStep = IrregularTimeStep.INSTANCE;
        PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader();
        fewsTimeSeriesHeader.setTimeStep(outputTimeStep);
        fewsTimeSeriesHeader.setAggregationPeriod(RelativePeriod.NEVER);
        TimeSeriesArray output = new TimeSeriesArray(fewsTimeSeriesHeader, outputTimeStep);
        // set output range from input
        TransformationModuleUtils.setTimeSteps(new Period(inputFromStartTime.getStartTime(), inputFromStartTime.getEndTime()), output);
        // run the function
        SelectionMaximumFunction function = new SelectionMaximumFunction();
        // The function type is left at its defaults, as in findLowestValueAfterTime.
        SelectionMaximumComplexType functionType = new SelectionMaximumComplexType();
        function.setFunctionComplexType(functionType);
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{inputFromStartTime}, new String[]{"InputVariable"}, function, new String[]{"OutputVariable"}, new TimeSeriesArray[]{output}, null);
        return output;
    }

    /**
     * Calculate a user defined function
     * @param input input array of time series
     * @param function user defined function
     * @return time series array with same timeStep as input, or null if the input has no common time step
     * @throws Exception
     */
    public static TimeSeriesArray calculateUserDefinedStatistic(TimeSeriesArrays input, Function function) throws Exception {
        // create output storage
        TimeStep timeStep = input.getCommonTimeStep();
        // Callers must handle null, returned when the input series do not share one time step.
        if (timeStep == null) {
            return null;
        }
        Period period = input.getPeriod();
        PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader();
        // Marked as the main ensemble because the result is a single series computed across all
        // input members.
        fewsTimeSeriesHeader.setEnsembleId(Ensemble.ONLY_MAIN.getEnsembleId());
        TimeSeriesArray output = new TimeSeriesArray(fewsTimeSeriesHeader, timeStep);
        TransformationModuleUtils.setTimeSteps(period, output);
        // run the function
        TransformationModuleUtils.runTransformation(input.toArray(), new String[]{"InputVariable"}, function, new String[]{"OutputVariable"}, new TimeSeriesArray[]{output}, null);
        return output;
    }

    /**
     * Calculate statistics like mean, min, max, etc over the ensemble members of input
     * @param input input array of time series
     * @param statisticsType statistics type e.g. mean, min, max, etc
     * @return time series array with same timeStep as input
     * @throws Exception
     */
    public static TimeSeriesArray calculateEnsembleStatistics(TimeSeriesArrays input, StatisticsType statisticsType) throws Exception {
            // Delegates, so this also returns null when the input has no common time step.
            StatisticsSingleTimeFunction function = new StatisticsSingleTimeFunction();
            function.setStatisticsType(statisticsType);
            return calculateUserDefinedStatistic(input, function);
    }

    /**
     * Calculate a user defined function
     * @param input time series
     * @param lenghtOutputTimeStep output timeStep in msec
     * @param period of output time series
     * @param function user defined function
     * @return time series array
     * @throws Exception
     */
    public static TimeSeriesArray calculateUserDefinedAggregation(TimeSeriesArray input, long lenghtOutputTimeStep, Period period, Function function) throws Exception {
        // create output storage
        TimeStep outputTimeStep = SimpleEquidistantTimeStep.getInstance(lenghtOutputTimeStep);
        PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader();
        // The header gets its own getInstance call with the same length, so its step matches the
        // array's step.
        fewsTimeSeriesHeader.setTimeStep(SimpleEquidistantTimeStep.getInstance(lenghtOutputTimeStep));
        fewsTimeSeriesHeader.setAggregationPeriod(RelativePeriod.NEVER);
        TimeSeriesArray output = new TimeSeriesArray(fewsTimeSeriesHeader, outputTimeStep);
        // The output grid comes from period and the step length, not from the input's own span.
        // For example, a one-day period with a step of 3600000 ms gives hourly output times.
        TransformationModuleUtils.setTimeSteps(period, output);
        // run the function
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{input}, new String[]{"InputVariable"}, function, new String[]{"OutputVariable"}, new TimeSeriesArray[]{output}, null);
        return output;
    }

    /**
     *  Calculate an aggregation of input time series
     * @param input time series
     * @param lenghtOutputTimeStep output timeStep in msec
     * @param period of output time series
     * @param aggregationType aggregation type
     * @return time series
     * @throws Exception
     */
    public static TimeSeriesArray calculateAggregation(TimeSeriesArray input, long lenghtOutputTimeStep, Period period, AggregationType aggregationType) throws Exception {
        // create output storage
        TimeStep outputTimeStep = SimpleEquidistantTimeStep.getInstance(lenghtOutputTimeStep);
        // getFunction returns null for any AggregationType not listed in its switch. That null is
        // passed on to runTransformation.
        Function function = getFunction(aggregationType);
        PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader();
        fewsTimeSeriesHeader.setTimeStep(SimpleEquidistantTimeStep.getInstance(lenghtOutputTimeStep));
        fewsTimeSeriesHeader.setAggregationPeriod(RelativePeriod.NEVER);
        TimeSeriesArray output = new TimeSeriesArray(fewsTimeSeriesHeader, outputTimeStep);
        TransformationModuleUtils.setTimeSteps(period, output);
        // run the function
        TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{input}, new String[]{"InputVariable"}, function, new String[]{"OutputVariable"}, new TimeSeriesArray[]{output}, null);
        return output;
    }

    /**
     * Returns a new function instance on every call. A new AggregationType constant must be added
     * here, or it yields null.
     */
    private static Function getFunction(AggregationType aggregationType) {
        switch (aggregationType) {
            case INSTANTANEOUS: return new AggregationInstantaneousFunction();
            case INSTANTANEOUS_TO_MEAN: return new AggregationInstantaneousToMeanFunction();
            case MEAN_TO_MEAN: return new AggregationMeanToMeanFunction();
            case ACCUMULATIVE: return new AggregationAccumulativeFunction();
        }
        return null;
    }
}
