package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * This interface has to be implemented by classes that offer an algorithm to run transformations.
 */
public interface TransformationRunner
{
    /**
     * Run the transformation.
     */
    void runTransformation( TimeSeriesArray limitVariable,
                            TimeSeriesArray[] inputTimeSeriesList,
                            TimeSeriesArray[] outputTimeSeriesList,
                            CoefficientSetReader reader,
                            Function function,
                            Period runPeriod,
                            int configuredOutputFlagIndicator,
                            InputVariable[] inputVariableList,
                            OutputVariable[] outputVariableList,
                            TaskRunDescriptor taskRunDescriptor )
        throws Exception;
}
