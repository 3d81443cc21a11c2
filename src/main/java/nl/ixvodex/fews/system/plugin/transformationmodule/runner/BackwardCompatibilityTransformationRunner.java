/*
 * Runs a transformation function once for a location and writes its results into the output
 * series. When the function takes a coefficient set provider, it first builds a range of
 * coefficient sets and hands that provider to the function; the times come from the limit series,
 * or from the first output series when there is no limit series. It then calls init and calculate
 * on the function, in that order, and overrules the flags of every output series with the
 * configured indicator. If no valid coefficient range can be built, the method returns early and
 * the outputs are left as they were.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class BackwardCompatibilityTransformationRunner implements TransformationRunner{
    private static final Logger log = Logger.getLogger(MultipleTimeTransformationRunner.class);

    /**
     * Replaced on each run whose function consumes a provider; it holds the coefficient sets built
     * for that run.
     */
    private CoefficientSetProvider coefficientSetProvider;
    private CoefficientSet coefficientSet;
    private CoefficientSetConsumer coefficientSetConsumer;

    @Override
    public void runTransformation(TimeSeriesArray limitVariable, TimeSeriesArray[] input,
                                  TimeSeriesArray[] outputTimeSeriesList,
                                  CoefficientSetReader reader,
                                  Function function,
                                  Period runPeriod,
                                  int configuredOutputFlagIndicator, InputVariable[] inputVariables,
                                  OutputVariable[] outputVariables,
                                  TaskRunDescriptor taskRunDescriptor) throws WorkflowPluginException {

        long[] times;
        float[] limitValues;

        // Only provider-consuming functions need coefficient sets; any other function goes
        // straight to init and calculate.
        if (function instanceof CoefficientSetProviderConsumer) {
            // Functions that read existing output before calculating get only the times inside the
            // run period; all others get every time of the series. With no limit series,
            // outputTimeSeriesList must have at least one element.
            if (function instanceof RetrieveExistingOutputDataBeforeCalculation) {
                // In case an existing output data range needs to be retrieved then the run period is used for the creation of the CoefficientSetRange
                times = limitVariable != null ? TransformationModuleUtils.getTimesWithinRunPeriod(limitVariable, runPeriod) : TransformationModuleUtils.getTimesWithinRunPeriod(outputTimeSeriesList[0], runPeriod);
            } else {
                times = limitVariable != null ? limitVariable.toTimesArray() : outputTimeSeriesList[0].toTimesArray();
            }
            // Limit values are null when there is no limit series, and they are passed to the
            // factory as they are.
            limitValues = limitVariable != null ? limitVariable.toFloatArray() : null;
            final CoefficientSetRangeFactory factory = new CoefficientSetRangeFactory();
            final ArrayList<CoefficientSet> coefficientSetList;
            try {
                // The range is built for the location of the first output series only.
                coefficientSetList = factory.createCoefficientSetRange(limitValues, reader, times, outputTimeSeriesList[0].getHeader().getLocationId());
                // A null list means no usable coefficient sets, so init, calculate and the flag
                // overrule are all skipped.
                if (coefficientSetList == null) return;
            } catch (WorkflowPluginException e) {
                if (log.isDebugEnabled()) log.debug("Error while trying to retrieve a valid coefficientset, error was " + ExceptionUtils.getMessage(e), e);
                if (log.isDebugEnabled()) log.debug("Transformation for location " + outputTimeSeriesList[0].getHeader().getLocationId() + " will be stopped");
                return;
            }
            coefficientSetProvider = new CoefficientSetProvider(coefficientSetList);
            ((CoefficientSetProviderConsumer) function).setCoefficientSetProvider(coefficientSetProvider);
        }
        if (log.isDebugEnabled()) log.debug("Starting initialization of function:" + function.getClass().getSimpleName());
        // The provider has already been set at this point, so init can rely on it.
        function.init();
        // The cast sits inside the try, so a function that lacks the multiple-time interface
        // surfaces as a WorkflowPluginException rather than a bare ClassCastException.
        try {
            if (log.isDebugEnabled()) log.debug("Start calculation");
            ((MultipleTimeMultipleArrayInputMultipleArrayOutput) function).calculate();
        } catch (Exception e) {
            throw new WorkflowPluginException(e);
        }
        // The flags are overruled only after a successful calculation, and on every output series.
        for (int i = 0; i < outputTimeSeriesList.length; i++) {
            TransformationModuleUtils.overruleValueFlags(outputTimeSeriesList[i], configuredOutputFlagIndicator);
        }
    }
}
