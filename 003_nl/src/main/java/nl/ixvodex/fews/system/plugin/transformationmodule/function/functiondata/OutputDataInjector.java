/*
 * Prepares a function's output fields by reflection before it runs. For single-time, aggregation
 * and multiple-time-to-single-time functions it sets fresh Variable objects, then copies each
 * output series' header and the run period into the Variable at the same position. For other
 * function types it sets the caller's TimeSeriesArray objects directly. Calls go constructor, then
 * injectData, then getOutputVariables. Spatial interpolation functions are skipped entirely, which
 * leaves outputVariables null.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutputDataInjector {
    private final static Logger log = LogManager.getLogger();

    private final TimeSeriesArray[] output;
    private final String[] outputElementIds;
    private final Function function;
    private final Period runPeriod;

    private final boolean functionUsesVariableObjectsForOutput;
    /**
     * Null until injectOutputData runs, and reset to null in TimeSeriesArray mode.
     */
    private Variable[] outputVariables = null;

    public Variable[] getOutputVariables(){
        return outputVariables;
    }

    public OutputDataInjector(
        final TimeSeriesArray[] output,
        final String[] outputElementIds,
        final Function function,
        final Period runPeriod
    ) throws Exception
    {
        this.output = output;
        this.outputElementIds = outputElementIds;
        this.function = function;
        this.runPeriod = runPeriod;
        final FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        // This list holds three types; the input injector above uses only two, so
        // MULTIPLE_TIME_TO_SINGLE_TIME functions read arrays but write Variables.
        this.functionUsesVariableObjectsForOutput =
            functionType == FunctionType.SINGLE_TIME ||
            functionType == FunctionType.AGGREGATION ||
            functionType == FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME;
    }

    /**
     * This method injects the output to the function.
     * @throws Exception Throws an Exception when the function is not annotated properly
     */
    public void injectData() throws Exception {
        if (function instanceof InterpolationSpatialFunction ||
                function instanceof InterpolationSpatialNativeFortranFunction) {
            //the interpolation functions do not support automated output handling
            return;
        }

        injectOutputData();
        if (functionUsesVariableObjectsForOutput){
            // This must run after injectOutputData, because it writes into the Variables that
            // method created.
            injectOutputHeadersInVariables();
        }
    }

    public void injectOutputData() throws Exception {
        if (outputElementIds.length == 0) {
            return;
        }

        final List<Variable> empty = new ArrayList<Variable>();
        final Class<?> valueClass; // e.g. Variable.class or TimeSeriesArray.class
        final Class<?> valueArrayClass; // e.g. Variable[].class or TimeSeriesArray[].class
        if (functionUsesVariableObjectsForOutput) {
            valueClass = Variable.class;
            valueArrayClass = Variable[].class;
        } else {
            valueClass = TimeSeriesArray.class;
            valueArrayClass = TimeSeriesArray[].class;
        }

        // The index i serves both outputElementIds and output, so a scalar TimeSeriesArray field
        // receives output[i] for the i-th id; output must then be at least as long as the id list.
        for (int i = 0; i < outputElementIds.length; i++) {
            try {
                final String outputElementId = outputElementIds[i];

                final Field field = TransformationModuleUtils.retrieveField(
                    function,
                    outputElementId,
                    valueClass,
                    valueArrayClass,
                    Output.class,
                    "output"
                );

                if (field == null) {
                    throw new IllegalStateException("Function does not have an input field with name " + outputElementId + ", please add this input field to function " + function.getClass().getSimpleName());
                }

                final boolean valueArrayField = field.getType().equals(valueArrayClass);

                if (functionUsesVariableObjectsForOutput) {
                    if(valueArrayField) {
                        // An array field gets one Variable per output series, sized by
                        // output.length rather than by the number of ids.
                        final Variable[] variables = new Variable[output.length];
                        for (int variableIndex=0; variableIndex < variables.length; variableIndex++) {
                            final Variable element = new Variable();
                            variables[variableIndex] = element;
                            empty.add(element);
                        }
                        field.set(function, variables);
                    }
                    else {
                        final Variable element = new Variable();
                        field.set(function, element);
                        empty.add(element);
                    }
                } else {
                    if (valueArrayField) {
                        // An array field receives the whole output array, not a slice, so every
                        // array field sees all series.
                        field.set(function, output);
                    } else {
                        field.set(function, output[i]);
                    }
                }
            } catch (Exception e) {
                log.error("Error while trying to inject ouput variable(s) in function. Message was: %s", e);
                throw new Exception(e);
            }
        }
        if (functionUsesVariableObjectsForOutput) {
            // The list order follows field order, which is the order
            // injectOutputHeadersInVariables relies on when it pairs entries by index.
            outputVariables = empty.toArray(new Variable[empty.size()]);
        }
        else{
            outputVariables = null;
        }
    }

    private void injectOutputHeadersInVariables() {
        // Pairs output[i] with outputVariables[i] by position, so outputVariables needs at least
        // output.length entries. For example, one array field with two outputs gives two Variables
        // that line up with output[0] and output[1].
        for (int i = 0; i < output.length; i++) {
            final TimeSeriesHeader sourceTimeSeriesHeader = output[i].getHeader();
            // A NONE header leaves both the header and the run period of that Variable unset.
            if (sourceTimeSeriesHeader == TimeSeriesHeader.NONE) {
                continue;
            }
            outputVariables[i].header = sourceTimeSeriesHeader;
            outputVariables[i].runPeriod = runPeriod;
        }
    }
}
