/*
 * Runs a transformation function in one pass, with no time-step loop of its own. When the function
 * consumes coefficient sets, it first gathers the relevant times, builds coefficient set ranges
 * from them and hands the function a provider wrapping those ranges. It then initializes the
 * function if it is Initializable and registers a post-processor on the first output's flusher
 * that overrules value flags with the output flag filter. Finally it calls calculate. Each early
 * return in the coefficient step leaves the function neither initialized nor calculated.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.ArrayList;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseInputTimesForCoefficientSetRangesFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackwardCompatibilityTransformationRunner implements TransformationRunner
{
    private static final Logger log = LogManager.getLogger();

    /**
     * The order of steps matters here. The coefficient set provider is installed before init() and
     * calculate(), and the flag post-processor is registered before calculate() is invoked.
     * Several parameters, such as the rating curve and lookup table readers, are not read in this
     * method.
     */
    @Override
    public void runTransformation(TimeSeriesArray inputTimeSeries,
                                  TimeSeriesArrays[] inputTimeSeriesSets,
                                  TimeSeriesArray[] outputTimeSeriesList,
                                  CoefficientSetReader coefficientSetReader,
                                  Function function,
                                  Period interval,
                                  int outputFlagFilter,
                                  Variable[] parameterList,
                                  Variable[] inputVariableList,
                                  TaskRunDescriptor runDescriptor,
                                  RatingCurveReader ratingCurveReader,
                                  LookupTableReader lookupTreeReader,
                                  CustomFlagSources customFlagSources,
                                  TimeStep defaultTimeStep) throws Exception
    {
        // Only functions that consume coefficient sets get ranges built. Every other function goes
        // straight to initialization.
        if (function instanceof CoefficientSetProviderConsumer)
        {
            // Coefficient functions that iterate over all input times need the CoefficientSet ranges to be set.
            long[] times = getTimesForDeterminingCoefficientSetRanges(inputTimeSeries,
                                                                      TransformationModuleUtils.toSingleList(inputTimeSeriesSets),
                                                                      outputTimeSeriesList,
                                                                      function,
                                                                      interval);

            // If no valid CoefficientSet can be found, than the function should not continue its calculations.
            if ((coefficientSetReader != null) && (times.length == 0))
            {
                // An empty time list stops the run only when a reader exists. With a null reader
                // and no times, the code still goes on to the range factory.
                logRunTermination(outputTimeSeriesList);
                return;
            }

            // No values are passed when there is no single input series, which is the case when
            // the times come from the input sets or the output series.
            float[] values = inputTimeSeries != null ? inputTimeSeries.toFloatArray() : null;

            CoefficientSetRangeFactory csRangeFactory = new CoefficientSetRangeFactory();

            ArrayList coefficientSetRanges;

            try
            {
                // The ranges are built for the location of the first output series, so
                // outputTimeSeriesList must hold at least one element.
                coefficientSetRanges = csRangeFactory.createCoefficientSetRange(values,
                                                                                coefficientSetReader,
                                                                                times,
                                                                                outputTimeSeriesList[0].getHeader().getLocationId());

                // A null result ends the run quietly, logged at debug level only. An exception, by
                // contrast, is logged at error level below.
                if (coefficientSetRanges == null) {
                    logRunTermination(outputTimeSeriesList);
                    return;
                }
            }
            catch (Exception e)
            {
                // The exception is not rethrown, so the caller sees a normal return even though
                // nothing was calculated.
                log.error("Error while trying to retrieve a valid coefficientset, message was %s", e);
                log.error("Transformation for location " + outputTimeSeriesList[0].getHeader().getLocationId() + " will be stopped.");
                return;
            }

            CoefficientSetProvider coefficientSetProvider = new CoefficientSetProvider(coefficientSetRanges);

            CoefficientSetProviderConsumer csProviderConsumer = (CoefficientSetProviderConsumer)function;
            csProviderConsumer.setCoefficientSetProvider(coefficientSetProvider);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Starting initialization of function:" + function.getClass().getSimpleName());
        }

        if (function instanceof Initializable)
        {
            ((Initializable)function).init();
        }

        // The flusher is taken from the first output series only. Its post-processor then
        // overrules flags on every series in the array it is given. A null flusher means no flag
        // overruling happens.
        Flusher flusher = (Flusher) outputTimeSeriesList[0].getFlusher();
        if (flusher != null)
        {
            flusher.addPostProcessor(allOutput -> overruleValueFlags((TimeSeriesArray[]) allOutput, outputFlagFilter));
        }

        if (log.isDebugEnabled())
        {
            log.debug("Start calculation");
        }

        // Every function reaching this point is cast to Calculation, so a function that does not
        // implement it fails here with a ClassCastException.
        Calculation calculation = (Calculation)function;
        calculation.calculate();
    }

    /**
     * Overrules the flags of each output series in place and returns the same array, which serves
     * as the post-processor's result.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader>[] overruleValueFlags(TimeSeriesArray<FewsTimeSeriesHeader>[] allOutput, int outputFlagFilter) throws Exception
    {
        for (TimeSeriesArray output : allOutput)
        {
            TransformationModuleUtils.overruleValueFlags(output, outputFlagFilter);
        }
        return allOutput;
    }

    private static void logRunTermination(TimeSeriesArray[] outputTimeSeriesList)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Transformation for location " + outputTimeSeriesList[0].getHeader().getLocationId() + " will be stopped.");
        }
    }

    /**
     * Picks the times used to build coefficient ranges, and the first matching rule wins. With a
     * single input series, times come from that series, limited to outputPeriod for functions that
     * retrieve existing output. Without one, the union of all times in the input list is used for
     * UseInputTimes functions. For retrieve-output functions, the first output's times within the
     * period are used. Otherwise all times of the first output are used. A function implementing
     * both interfaces therefore uses input times.
     */
    private static long[] getTimesForDeterminingCoefficientSetRanges(TimeSeriesArray inputTimeSeries,
                                                                     TimeSeriesArray[] inputTimeSeriesList,
                                                                     TimeSeriesArray[] outputTimeSeriesList,
                                                                     Function function,
                                                                     Period outputPeriod)
    {
        if (inputTimeSeries != null)
        {
            return function instanceof RetrieveExistingOutputDataBeforeCalculation ?
                   inputTimeSeries.toTimesArray(outputPeriod) :
                   inputTimeSeries.toTimesArray();
        }
        else if (function instanceof UseInputTimesForCoefficientSetRangesFunction)
        {
            return new TimeSeriesArrays(inputTimeSeriesList).toAllTimesArray();
        }
        else if (function instanceof RetrieveExistingOutputDataBeforeCalculation)
        {
            return outputTimeSeriesList[0].toTimesArray(outputPeriod);
        }

        return outputTimeSeriesList[0].toTimesArray();
    }
}
