/*
 * Copies a transformation's input and output time series into the fields of a Function object by
 * reflection. Fields are chosen by type and, when several fit, by a case-insensitive match of the
 * field name with the configured id. injectData is the entry point: it skips spatial interpolation
 * functions, fills outputs first, then fills inputs either as InputVariable wrappers or as raw
 * TimeSeriesArray values, and finally passes both arrays and both variable arrays to
 * TransformationModuleUtils to load headers. The variable arrays built here stay in fields and are
 * exposed through getters.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function;

import java.lang.reflect.Field;
import java.util.ArrayList;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.Variable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

/**
 * Injects input and output time series or variables into the fields of a function via reflection.
 */
public class FunctionDataInjector {
    private static final Logger log = Logger.getLogger(FunctionDataInjector.class);
    private TimeSeriesArray[] input;
    private TimeSeriesArray[] output;
    private String[] inputIds;
    private String[] outputIds;
    private Function function;
    /**
     * For each input id, the index in input where that id's block of series starts; the block ends
     * at the next entry or at input.length, so counter {0, 2} with five inputs gives the first id
     * indices 0..1 and the second id indices 2..4.
     */
    private int[] inputReferenceCounter;
    
    private InputVariable[] inputVariables = null;
    private OutputVariable[] outputVariables = null;

    /**
     * Returns only the first output series and throws ArrayIndexOutOfBoundsException when output
     * is empty.
     */
    public TimeSeriesArray getOutput() {
        return output[0];
    }

    /**
     * Stays null until injectInputData has run with at least one input id.
     */
    public InputVariable[] getInputVariables() {
        return inputVariables;
    }

    /**
     * Stays null until injectOutputData has run with at least one output id.
     */
    public OutputVariable[] getOutputVariables() {
        return outputVariables;
    }

    /**
     * Only stores the given references without copying them, so the fields set on the function
     * refer to the caller's own series objects.
     */
    public FunctionDataInjector(TimeSeriesArray[] input, int[] inputReferenceCounter, String[] inputIds, TimeSeriesArray[] output, String[] outputIds, Function function) throws WorkflowPluginException {
        this.input = input;
        this.inputReferenceCounter = inputReferenceCounter;
        this.output = output;
        this.outputIds = outputIds;
        this.inputIds = inputIds;
        this.function = function;
    }

    public void injectData() throws WorkflowPluginException {
        // spatial interpolation functions get no data injected
        if (function instanceof InterpolationSpatialFunction
                || function instanceof InterpolationSpatialNativeFortranFunction) {
            return;
        }
        injectOutputData();
        // Single- and multiple-time functions receive InputVariable wrappers with an empty default
        // id; every other function receives the raw TimeSeriesArray values with default id
        // "input".
        boolean loadInputVariables = (function instanceof MultipleTimeFunction
                || function instanceof SingleTimeFunction);

        if (loadInputVariables) {
            injectInputData(InputVariable.class, InputVariable[].class, "");
        } else {
            injectInputData(TimeSeriesArray.class, TimeSeriesArray[].class, "input");
        }
        TransformationModuleUtils.loadHeadersInVariables(input, output, inputVariables, outputVariables, function);
    }



    /**
     * Creates one fresh InputVariable per input series in both modes, so inputVariables is indexed
     * the same way as input; with no input ids it returns early and leaves inputVariables null.
     */
    public void injectInputData(Class singleInputClass, Class arrayInputClass, String defaultId) throws WorkflowPluginException {
        if (inputIds.length == 0) {
            return;
        }

        inputVariables = new InputVariable[input.length];
        for (int i = 0; i < inputVariables.length; i++) {
            inputVariables[i] = new InputVariable();
        }
        
        for (int i = 0; i < inputIds.length; i++) {
            int startIndex = inputReferenceCounter[i];
            // The last id has no following counter entry, so its block runs to the end of input.
            int nextIndex = (i < inputReferenceCounter.length - 1 ? inputReferenceCounter[i + 1] : input.length);
            try {
                Field field = retrieveField(inputIds[i], singleInputClass, arrayInputClass, defaultId);

                // An array-typed field receives the id's whole block; a single-valued field
                // receives only the series at startIndex, and the rest of the block is not
                // injected.
                boolean loadArray = field != null && field.getType().equals(arrayInputClass);
                if (loadArray) {
                    InputVariable[] inputVariablesForCurrentId = new InputVariable[nextIndex - startIndex];
                    int index = 0;
                    for (int j = startIndex; j < nextIndex; j++) {
                        inputVariablesForCurrentId[index++] = inputVariables[j];
                    }
                    try {
                        // In time-series mode the field gets a slice of the raw input array;
                        // otherwise it gets the InputVariable slice built above.
                        if (arrayInputClass.equals(TimeSeriesArray[].class)) {
                            index = 0;
                            TimeSeriesArray timeSeriesArrays[] = new TimeSeriesArray[nextIndex - startIndex];
                            for (int j = startIndex; j < nextIndex; j++) {
                                timeSeriesArrays[index++] = input[j];
                            }
                            field.set(function, timeSeriesArrays);
                        } else {
                            field.set(function, inputVariablesForCurrentId);
                        }

                    } catch (IllegalAccessException e) {
                        log.error("Error while trying to set array in function " + function.getClass().getSimpleName() + " for input id" + inputIds[i]);
                        throw new WorkflowPluginException(e);
                    }
                } else {
                    if (singleInputClass.equals(InputVariable.class)) {
                        // setSingleVariable throws when no field was found, so every input id must
                        // resolve to a field.
                        setSingleVariable(inputIds[i], inputVariables[startIndex], singleInputClass, arrayInputClass, field);
                    } else {
                        setSingleTimeSeries(inputIds[i], input[startIndex], singleInputClass, arrayInputClass, "input", field);
                    }
                }
            } catch (WorkflowPluginException e) {
                log.error("Error while trying to set input variable in function");
                throw new WorkflowPluginException(e);
            }
        }
    }

    /**
     * Returns the first declared field of exactly the given type whose name equals id ignoring
     * case; for an ExpressionBasedInputVariableLoadingFunction the name check is skipped, so the
     * first field of that type is returned. getDeclaredFields does not include inherited fields,
     * and its order is not specified.
     */
    private Field searchForInputArray(Class clazz, String id) {
        Field[] matchingFields = function.getClass().getDeclaredFields();
        for (int i = 0; i < matchingFields.length; i++) {
            Field matchingField = matchingFields[i];
            if ((matchingField.getName().toLowerCase().equals(id.toLowerCase())
                    || function instanceof ExpressionBasedInputVariableLoadingFunction)
                && matchingField.getType().equals(clazz)) {
                matchingField.setAccessible(true);
                return matchingField;
            }
        }
        return null;
    }

    public void injectOutputData() throws WorkflowPluginException {
        if (outputIds.length == 0) {
            return;
        }
        // Sized by output but filled by the position in outputIds, so output id i is paired with
        // output[i].
        outputVariables = new OutputVariable[output.length];
        // Unlike the input side, this list also includes
        // MultipleTimeMultipleArrayInputMultipleVariableOutput, so that function receives
        // OutputVariable objects for its outputs.
        boolean loadVariables = (function instanceof MultipleTimeFunction
                || function instanceof SingleTimeFunction
                || function instanceof MultipleTimeMultipleArrayInputMultipleVariableOutput);
        for (int i = 0; i < outputIds.length; i++) {
            String id = outputIds[i];
            try {
                if (loadVariables) {
                    outputVariables[i] = new OutputVariable();
                    Field field = retrieveField(id, OutputVariable.class, OutputVariable[].class, "output");
                    setSingleVariable(id, outputVariables[i], OutputVariable.class, OutputVariable[].class, field);
                } else {
                    Field field = retrieveField(id, TimeSeriesArray.class, TimeSeriesArray[].class, "output");
                    setSingleTimeSeries(id, output[i], TimeSeriesArray.class, TimeSeriesArray[].class, "output", field);
                }
            } catch (WorkflowPluginException e) {
                log.error("Error while trying to set output variable in function");
                throw new WorkflowPluginException(e);
            }
        }
    }

    /**
     * A missing field raises an error that names the id and the function class; a field of the
     * single type gets the series directly, and any other field gets a one-element array holding
     * it.
     */
    private void setSingleTimeSeries(String id, TimeSeriesArray timeSeriesArray, Class classSingleVariable, Class classArrayVariable, String defaultId, Field field) throws WorkflowPluginException {
        try {
            if (field == null) {
                throw new WorkflowPluginException("Function does not have an variable with id " + id +
                        ", please add this input variable to function " + function.getClass().getSimpleName());
            }
            if (field.getType().equals(classSingleVariable)) {
                field.set(function, timeSeriesArray);
            } else {
                TimeSeriesArray timeSeriesArrays[] = new TimeSeriesArray[1];
                timeSeriesArrays[0] = timeSeriesArray;
                field.set(function, timeSeriesArrays);
            }
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException(e);
        }
    }

    private void setSingleVariable(String id, Variable variable, Class classSingleVariable, Class classArrayVariable, Field field) throws WorkflowPluginException {
        try {
            if (field == null) {
                throw new WorkflowPluginException("Function does not have an variable with id " + id +
                        ", please add this input variable to function " + function.getClass().getSimpleName());
            }
            if (field.getType().equals(classSingleVariable)) {
                field.set(function, variable);
            } else {
                Variable variables[];

                // The wrapper array's element type must match the field's array type, because
                // Field.set throws IllegalArgumentException for an OutputVariable[] assigned to an
                // InputVariable[] field, and the reverse.
                if (classArrayVariable.equals(InputVariable[].class)) {
                    variables = new InputVariable[1];
                } else {
                    variables = new OutputVariable[1];
                }
                variables[0] = variable;
                field.set(function, variables);
            }
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException(e);
        }
    }

    /**
     * Resolves a field in three steps: a sole candidate of either type wins whatever its name;
     * otherwise the candidate whose lowercased name equals the lowercased id; otherwise, only when
     * there are exactly two candidates, the one named defaultId. If none of these match it returns
     * null. For example, fields "input" and "extra" with id "q" and default "input" resolve to
     * "input".
     */
    private Field retrieveField(String id, Class classSingleVariable, Class classArrayVariable, String defaultId) {
        Field inputField = null;
        ArrayList<Field> list = TransformationModuleUtils.retrieveAllMatchingFields(function, classSingleVariable, classArrayVariable);
        if (list.size() == 1) {
            inputField = list.get(0);
            inputField.setAccessible(true);
            return inputField;
        }
        // if more than one field was found then find by matching id with field name
        for (int i = 0; i < list.size(); i++) {
            Field currentInputField = list.get(i);
            if (currentInputField.getName().toLowerCase().equals(id.toLowerCase())) {
                currentInputField.setAccessible(true);
                return currentInputField;
            }
        }
        // No match found by id, try to find by a default id, e.g. "input" or "output"
        if (list.size() == 2) {
            for (int i = 0; i < list.size(); i++) {
                // defaultId is not lowercased, so it matches only when given in lowercase; the
                // empty default used for input variables never matches a field name.
                if (list.get(i).getName().toLowerCase().equals(defaultId)) {
                    inputField = list.get(i);
                    inputField.setAccessible(true);
                    return inputField;
                }
            }
        }
        return inputField;
    }

}
