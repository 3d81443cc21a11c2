/*
 * Injects time series data and Variable objects into the Input and Output annotated fields of a
 * transformation Function by reflection. The first constructor serves injectData, which fills
 * output fields first, then input fields, and finally hands both Variable arrays to
 * TransformationModuleUtils.loadHeadersInVariables. The second constructor serves
 * injectAllInputData, which fills input fields with TimeSeriesArrays. inputReferenceCounter splits
 * the flat input array into one contiguous slice per input id, and retrieveField picks the field
 * that receives either the whole slice or its first element. The Variable objects set into the
 * function are the same instances later passed to loadHeadersInVariables.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;
import java.util.ArrayList;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.log4j.Logger;

public class FunctionDataInjector {
    private static final Logger log = Logger.getLogger(FunctionDataInjector.class);

    private TimeSeriesArrays[] inputs; // used by injectAllInputData
    private TimeSeriesArray[] input; // used by injectData
    private TimeSeriesArray[] output;

    @SuppressWarnings({"FieldCanBeLocal"})
    private String[] inputElementIds;
    private String[] outputElementIds;
    private Function function;
    private FunctionType functionType;
    /**
     * For id i the slice runs from inputReferenceCounter[i] up to, but not including,
     * inputReferenceCounter[i + 1], or to the end of the input array for the last id; with
     * counters {0, 2, 5} and six inputs, id 0 gets 0..1, id 1 gets 2..4 and id 2 gets 5.
     */
    private int[] inputReferenceCounter; // When inputReferenceCounter[1] = 5, inputElementIds[0] is linked to input[4], inputElementIds[1] is linked to input[5]
    private Period runPeriod = null;

    /**
     * Both arrays start empty rather than null and are only ever replaced by new arrays, so the
     * getters never return null.
     */
    private Variable[] inputVariables = new Variable[0]; // Passed to TransformationModuleUtils.loadHeadersInVariables, which updates the inputVariables and outputVariables.
    private Variable[] outputVariables = new Variable[0];

    public Variable[] getInputVariables() {
        return inputVariables;
    }

    public Variable[] getOutputVariables() {
        return outputVariables;
    }

    /**
     * Constructor for injectData; the function type is resolved once here and decides whether
     * Variables or TimeSeriesArrays are injected, and inputs stays null so injectAllInputData
     * refuses to run.
     */
    public FunctionDataInjector(TimeSeriesArray[] input, int []inputReferenceCounter, String[] inputElementIds, TimeSeriesArray[] output, String[] outputElementIds, Function function, Period runPeriod) throws Exception {
        this.input = input;
        this.inputReferenceCounter = inputReferenceCounter;
        this.output = output;
        this.outputElementIds = outputElementIds;
        this.inputElementIds = inputElementIds;
        this.function = function;
        this.functionType =  TransformationModuleUtils.determineFunctionType(function);
        this.runPeriod = runPeriod;

        inputs = null;
    }

    /**
     * Constructor for injectAllInputData; output stays null, so injectOutputData throws
     * IllegalStateException, and so does injectData except for spatial interpolation functions,
     * which it skips.
     */
    public FunctionDataInjector(TimeSeriesArrays[] inputs, int []inputReferenceCounter, String[] inputElementIds, Function function) throws Exception {
        this.inputs = inputs;
        this.inputReferenceCounter = inputReferenceCounter;
        this.inputElementIds = inputElementIds;
        this.function = function;
        this.functionType = TransformationModuleUtils.determineFunctionType(function);

        input = null;
        output = null;
        outputElementIds = null;
        runPeriod = null;
     }

    public void injectData() throws Exception {
        // Spatial interpolation functions receive nothing here, and the Variable arrays keep their
        // previous values.
        if ((function instanceof InterpolationSpatialFunction) || (function instanceof InterpolationSpatialNativeFortranFunction)) {
            return;
        }
        // Outputs go first; inputs are then injected, which replaces inputVariables, before both
        // arrays reach loadHeadersInVariables.
        injectOutputData();
        // Inputs become Variables only for SINGLE_TIME and AGGREGATION, while outputs also use
        // Variables for MULTIPLE_TIME_TO_SINGLE_TIME, so that type gets TimeSeriesArray inputs and
        // Variable outputs.
        boolean loadInputVariables = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
        if (loadInputVariables) {
            injectInputData(Variable.class, Variable[].class, "", input);
        } else {
            injectInputData(TimeSeriesArray.class, TimeSeriesArray[].class, "input", input);
        }
        TransformationModuleUtils.loadHeadersInVariables(
                input, output,
                inputVariables, outputVariables,
                functionType, runPeriod);
    }

    public void injectAllInputData() throws Exception {
        if (inputs == null) {
            throw new IllegalStateException("inputs == null.  The constructor FunctionDataInjector(TimeSeriesArrays[] input,... should be used !");
        }
        injectInputData(TimeSeriesArrays.class, TimeSeriesArrays[].class, "input", inputs);
    }

    /**
     * Shared by both input paths: singleInputClass and arrayInputClass are the element and array
     * types an input field may have, defaultId is the fallback field name for retrieveField, and
     * inputObjects is the flat array split by inputReferenceCounter. A failure for any id is
     * logged and rethrown wrapped, so later ids are not injected.
     */
    private void injectInputData(Class singleInputClass, Class arrayInputClass, String defaultId, Object[] inputObjects) throws Exception {
        // With no input ids nothing is injected and inputVariables keeps its previous value.
        if (inputElementIds.length == 0) {
            return;
        }
        // ArrayInputClass is Variable[] for single time and aggregation functions, otherwise TimeSeriesArray[] or TimeSeriesArrays[]
        inputVariables = new Variable[inputObjects.length]; // variables only used when Variable fields are injected.
        for (int i = 0; i < inputVariables.length; i++) {
            inputVariables[i] = new Variable();
        }
        for (int i = 0; i < inputElementIds.length; i++) {
            int startIndex = inputReferenceCounter[i];
            // If two neighbouring counters are equal the slice is empty, and an array field
            // receives an empty array.
            int nextIndex = i < inputReferenceCounter.length -1 ? inputReferenceCounter[i + 1] : inputObjects.length;
            try {
                Field field = retrieveField(inputElementIds[i], singleInputClass, arrayInputClass, Input.class, defaultId);
                // A field of the array type receives the whole slice; any other field, or no field
                // at all, goes to the single-element setters, which throw when the field is null.
                boolean loadArray = field != null && field.getType().equals(arrayInputClass);
                if (loadArray) {
                    // Array field ...
                    try {
                        if (arrayInputClass.equals(TimeSeriesArray[].class)) {
                            // The field gets an array with all the time series arrays specified for this input id
                            TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[nextIndex - startIndex];
                            int index = 0;
                            for (int j = startIndex; j < nextIndex; j++) {
                                timeSeriesArrays[index++] = (TimeSeriesArray) inputObjects[j];
                            }
                            field.set(function, timeSeriesArrays);
                        } else if (arrayInputClass.equals(TimeSeriesArrays[].class)) {
                            // The field gets an array with all the time series arrays specified for this input id
                            TimeSeriesArrays[] timeSeriesArrays = new TimeSeriesArrays[nextIndex - startIndex];
                            int index = 0;
                            for (int j = startIndex; j < nextIndex; j++) {
                                timeSeriesArrays[index++] = (TimeSeriesArrays) inputObjects[j];
                            }
                            field.set(function, timeSeriesArrays);
                        } else { // Variables
                            Variable[] inputVariablesForCurrentId = new Variable[nextIndex - startIndex];
                            int index = 0;
                            for (int j = startIndex; j < nextIndex; j++) {
                                // Variable slices are taken from inputVariables by the same
                                // indices, so input object j is paired with inputVariables[j].
                                inputVariablesForCurrentId[index++] = inputVariables[j];
                            }
                            field.set(function, inputVariablesForCurrentId);
                        }
                    } catch (IllegalAccessException e) {
                        log.error("Error while trying to set array in function " + function.getClass().getSimpleName() + " for input id" + inputElementIds[i], e);
                        throw new Exception(e);
                    }
                } else {
                    // singleInput ...
                    if (singleInputClass.equals(Variable.class)){
                        // Variables
                        setSingleVariable(inputElementIds[i], inputVariables[startIndex], singleInputClass, arrayInputClass, field);
                    } else if (arrayInputClass.equals(TimeSeriesArray[].class)) { // Sets the input as input variable
                        setSingleTimeSeries(inputElementIds[i], (TimeSeriesArray)inputObjects[startIndex], singleInputClass, arrayInputClass, "input", field);
                    }  else {
                        setTimeSeries(inputElementIds[i], (TimeSeriesArrays)inputObjects[startIndex], singleInputClass, field);
                    }
                }
            } catch (Exception e) {
                log.error("Error while trying to set input variable in function:" + e.getMessage(), e);
                throw new Exception (e);
            }
        }
    }

    /**
     * Each output id i is paired by position with output[i] and outputVariables[i]; no reference
     * counter is used for outputs.
     */
    public void injectOutputData() throws Exception {
        if (output == null) {
            throw new IllegalStateException("output == null.  The constructor FunctionDataInjector(TimeSeriesArray[] input,... should be used !");
        }
        // With no output ids, outputVariables keeps its previous value.
        if (outputElementIds.length == 0) {
            return;
        }
        outputVariables = new Variable[output.length];
        for (int i = 0; i < outputVariables.length; i++) {
            outputVariables[i] = new Variable();
        }
        boolean loadVariables = functionType == FunctionType.AGGREGATION
                        || functionType == FunctionType.SINGLE_TIME
                        || functionType == FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME;

        for (int i = 0; i < outputElementIds.length; i++) {
            String id = outputElementIds[i];
            try
            {
                if (loadVariables) {
                    Field field = retrieveField(id, Variable.class, Variable[].class, Output.class, "output");
                    // An array-typed field receives the complete outputVariables array, or below
                    // the complete output array, not one element, so every id resolved to that
                    // field sets the same array again.
                    if (field != null && field.getType() == Variable[].class) {
                        // The function takes all output variables as one array.
                        field.set(function, outputVariables);
                    } else {// All other functions that use variables in the output.
                        setSingleVariable(id, outputVariables[i], Variable.class, Variable[].class, field);
                    }
                } else {
                    Field field = retrieveField(id, TimeSeriesArray.class, TimeSeriesArray[].class, Output.class, "output");
                    if (field != null && field.getType() == TimeSeriesArray[].class) {
                        // The function takes all output TimeSeriesArrays as one array.
                        field.set(function, output);
                    } else{
                        setSingleTimeSeries(id, output[i], TimeSeriesArray.class, TimeSeriesArray[].class, "output", field);
                    }
                }
            } catch (Exception e) {
                log.error("Error while trying to set output variable in function:" + e.getMessage(), e);
                throw new Exception(e);
            }
        }
    }

    /**
     * Assigns the series directly when the field has the element type, otherwise wraps it in a
     * one-element array; the null check turns an unresolved id into an exception naming the
     * function class.
     */
    private void setSingleTimeSeries(String id, TimeSeriesArray timeSeriesArray, Class classSingleVariable, Class classArrayVariable, String defaultId, Field field) throws Exception {
        if (field == null) {
            throw new Exception("Function does not have an variable with id " + id +", please add this input variable to function " + function.getClass().getSimpleName());
        }
        // Is set to single Element
        if (field.getType().equals(classSingleVariable)) {
            field.set(function, timeSeriesArray);
        }
        else // Is set to array
        {
            TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[1];
            timeSeriesArrays[0] = timeSeriesArray;
            field.set(function, timeSeriesArrays);
        }
    }

    /**
     * Same rule for TimeSeriesArrays: direct assignment for the element type, otherwise a
     * one-element TimeSeriesArrays array.
     */
    private void setTimeSeries(String id, TimeSeriesArrays timeSeriesArrays, Class classSingleVariable, Field field) throws Exception {
        if (field == null) {
            throw new Exception("Function does not have an variable with id " + id +", please add this input variable to function " + function.getClass().getSimpleName());
        }
        // Is set to single Element
        if (field.getType().equals(classSingleVariable)) {
            field.set(function, timeSeriesArrays);
        }
        else // Is set to array
        {
            TimeSeriesArrays[] res = new TimeSeriesArrays[1];
            res[0] = timeSeriesArrays;
            field.set(function, res);
        }
    }

    /**
     * Same rule for Variables: direct assignment when the field type is classSingleVariable,
     * otherwise a one-element Variable array.
     */
    private void setSingleVariable(String id, Variable variable, Class classSingleVariable, Class classArrayVariable, Field field) throws Exception {
        if (field == null) {
            throw new Exception("Function does not have an variable with id " + id +", please add this input variable to function " + function.getClass().getSimpleName());
        }
        // Is set to single Element
        if (field.getType().equals(classSingleVariable)) {
            field.set(function, variable);
        }
        else // Is set to array
        {
            field.set(function, new Variable[]{variable});
        }
    }


    /**
     * Chooses among the fields returned by TransformationModuleUtils.retrieveAllMatchingFields for
     * the element type, array type and annotation. A single candidate is taken whatever the id;
     * otherwise the first field whose name equals the id, ignoring case, wins; failing that, with
     * exactly two candidates, the one whose lower-cased name equals defaultId is used. Null means
     * no field was found. setAccessible(true) lets private fields be assigned.
     */
    private Field retrieveField(String id, Class classSingleVariable, Class classArrayVariable, Class annotation, String defaultId) {
        Field inputField;
        ArrayList<Field> list = TransformationModuleUtils.retrieveAllMatchingFields(function, classSingleVariable, classArrayVariable, annotation);
        if (list.size() == 1) {
            inputField = list.get(0);
            inputField.setAccessible(true);
            return inputField;
        }
        for (int i = 0; i < list.size(); i ++) {
            Field currentInputField = list.get(i);
            if ((currentInputField.getName().toLowerCase().equals(id.toLowerCase()))) {
                currentInputField.setAccessible(true);
                return currentInputField;
            }
        }
        // defaultId is compared without lower-casing, so it matches only when written in lower
        // case; for example, with fields input and factor and id series, defaultId "input" selects
        // input.
        if (list.size() == 2) {
            // No field matches the id: fall back to the field named after the default id.
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getName().toLowerCase().equals(defaultId))) {
                    inputField = list.get(i);
                    inputField.setAccessible(true);
                    return inputField;
                }
            }
        }
        return null;
    }
}
