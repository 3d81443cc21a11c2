/*
 * Sets a function object's input fields by reflection from one flat array of time series, which is
 * split into one slice per input element id using the start offsets in inputReferenceCounter.
 * injectData skips spatial interpolation functions and otherwise calls injectInputData, which
 * finds the field for each id, takes that id's slice and hands both to injectInputForCurrentField.
 * SINGLE_TIME and AGGREGATION functions get new Variable objects that carry only the series
 * header. Other functions get the TimeSeriesArray objects themselves. For Variable-based functions
 * the created variables are kept in order and exposed through getInputVariables after a run that
 * finishes.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultInputDataInjector implements InputDataInjector {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesArray[] input;
    /**
     * Start offset into input for each entry of inputElementIds, at the same index; the slice for
     * an id ends where the next id's slice starts, or at the end of input for the last id.
     */
    private final int[] inputReferenceCounter;
    private final String[] inputElementIds;
    private final Function function;
    private final boolean functionUsesVariableObjectsForInput;

    /**
     * Stays null until a run of injectInputData finishes, and is set back to null after each
     * finished run for TimeSeriesArray-based functions.
     */
    private Variable[] inputVariables = null;

    public Variable[] getInputVariables() {
        return this.inputVariables;
    }

    public DefaultInputDataInjector(final TimeSeriesArray[] input,
                                    final int[] inputReferenceCounter,
                                    final String[] inputElementIds,
                                    final Function function) throws Exception{
        this.input = input;
        this.inputReferenceCounter = inputReferenceCounter;
        this.inputElementIds = inputElementIds;
        this.function = function;
        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        // Fixed once from the function's type; it decides both the field types looked up and
        // whether Variable wrappers are created.
        this.functionUsesVariableObjectsForInput = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
    }

    @Override
    public boolean injectData() throws Exception {
        // Spatial interpolation functions report success without any field being set, so
        // inputVariables stays null for them.
        if (function instanceof InterpolationSpatialFunction
                || function instanceof InterpolationSpatialNativeFortranFunction) {
            return true;
        }

        // Any failure is logged and rethrown wrapped in a plain Exception, so callers see the
        // original only as the cause.
        try {
            return injectInputData();
        } catch (Exception e) {
            log.error("Error while trying to inject input variable(s) in function. Message was: %s", e);
            throw new Exception(e);
        }
    }

    private boolean injectInputData() throws Exception {
        // With no ids there is nothing to set; inputVariables keeps its previous value.
        if (inputElementIds.length == 0)
            return true;

        final Class referencedInputClass;
        final Class<?> referencedInputClassArray;
        final String inputKind;
        // The element class and its array class tell retrieveField which field types count as
        // input; inputKind is passed along with them.
        if (functionUsesVariableObjectsForInput) {
            referencedInputClass = Variable.class;
            referencedInputClassArray = Variable[].class;
            inputKind = "";
        }
        else {
            referencedInputClass = TimeSeriesArray.class;
            referencedInputClassArray = TimeSeriesArray[].class;
            inputKind = "input";
        }

        // Collects the variables of every field in field order, and within an array field in slice
        // order.
        List<Variable> injectedInputVariables = new ArrayList<>();
        for (int i = 0; i < inputElementIds.length; i++) {
            final String inputId = inputElementIds[i];

            final Field field = TransformationModuleUtils.retrieveField(function, inputId, referencedInputClass, referencedInputClassArray, Input.class, inputKind);
            // A configured id with no matching field stops the run with an exception; fields set
            // earlier in the loop stay set.
            if (field == null) {
                throw new IllegalStateException("Function does not have an input field with name " + inputId + ", please add this input field to function " + function.getClass().getSimpleName());
            }
            // A field whose type is exactly the array class takes the whole slice; any other
            // matched field takes one element.
            final boolean isArrayField = field.getType().equals(referencedInputClassArray);
            final TimeSeriesArray[] referencedInputForCurrentField = getInputForCurrentField(i);
            // Returning false stops at this field: earlier fields are already set and
            // inputVariables is not updated.
            if (!injectInputForCurrentField(referencedInputForCurrentField, field, isArrayField, injectedInputVariables, inputId)) {
                return false;
            }
        }
        if (functionUsesVariableObjectsForInput) {
            inputVariables = injectedInputVariables.toArray(new Variable[injectedInputVariables.size()]);
        }
        else {
            inputVariables = null;
        }

        return true;
    }

    /**
     * Example: with offsets {0, 2, 3} and five inputs, field 0 gets input[0..2), field 1 gets
     * input[2..3) and field 2 gets input[3..5).
     */
    private TimeSeriesArray[] getInputForCurrentField(int fieldIndex) {
        final int start = inputReferenceCounter[fieldIndex];
        int end;
        // With exactly one input series the slice always ends at 1, so a field whose offset is 0
        // receives that one series even when it is not the last field.
        if (input.length == 1) {
            end = 1;
        }
        else {
            end = fieldIndex < inputReferenceCounter.length - 1 ? inputReferenceCounter[fieldIndex + 1] : input.length;
        }

        final TimeSeriesArray[] referencedInputForCurrentField = new TimeSeriesArray[end - start];
        System.arraycopy(input, start, referencedInputForCurrentField, 0, end - start);
        return referencedInputForCurrentField;
    }

    private boolean injectInputForCurrentField(TimeSeriesArray[] referencedInputForCurrentField,
                                               Field field, boolean isArrayField,
                                               List<Variable> injectedInputVariables, String inputId) throws IllegalAccessException {
        int inputCount = referencedInputForCurrentField.length;
        if (functionUsesVariableObjectsForInput) {
            if (isArrayField) {
                // One new Variable per series in the slice, so an empty slice sets an empty array,
                // not null.
                Variable[] variablesForField = new Variable[inputCount];
                for (int j = 0; j < inputCount; j++) {
                    final Variable variable = new Variable();
                    final TimeSeriesArray timeSeriesArray = referencedInputForCurrentField[j];
                    injectInputHeaderInVariable(timeSeriesArray, variable);
                    variablesForField[j] = variable;
                    injectedInputVariables.add(variable);
                }
                field.set(function, variablesForField);
            }
            else {
                // A scalar field accepts only one series; more is an error, while none makes the
                // method return false without setting the field.
                if (inputCount > 1) {
                    throw new IllegalStateException("Multiple variables found for single variable field " + inputId + " in function " + function.getClass().getSimpleName());
                }
                if (inputCount < 1) {
                    return false;
                }
                final Variable variable = new Variable();
                final TimeSeriesArray timeSeriesArray = referencedInputForCurrentField[0];
                injectInputHeaderInVariable(timeSeriesArray, variable);
                injectedInputVariables.add(variable);
                field.set(function, variable);
            }
        }
        else {
            if (isArrayField) {
                // For TimeSeriesArray-based functions the copied slice itself becomes the field
                // value.
                field.set(function, referencedInputForCurrentField);
            }
            else {
                if (inputCount > 1) {
                    throw new IllegalStateException("Multiple variables found for single variable field " + inputId + " in function " + function.getClass().getSimpleName());
                }
                if(inputCount < 1) {
                    return false;
                }
                field.set(function, referencedInputForCurrentField[0]);
            }
        }
        return true;
    }

    /**
     * Only the header is copied; a header equal to TimeSeriesHeader.NONE leaves the new variable's
     * header at whatever Variable sets by default.
     */
    private static void injectInputHeaderInVariable(TimeSeriesArray timeSeriesArray, Variable variable) {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (header == TimeSeriesHeader.NONE) {
            return;
        }
        variable.header = header;
    }
}
