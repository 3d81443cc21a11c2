/*
 * Sets a function object's input fields by reflection from TimeSeriesArrays groups, one group per
 * input variable, split per input element id by the start offsets in inputReferenceCounter.
 * injectData skips spatial interpolation functions and otherwise calls injectInputData, which
 * finds the field for each id, takes that id's slice of groups and passes it to
 * injectInputForCurrentField. SINGLE_TIME and AGGREGATION functions get new Variable objects
 * carrying the header of each group's first series. Other functions get the first TimeSeriesArray
 * of each group. A group may hold more than one series only for Variable-based functions that
 * implement MultipleForecastsInputFunction. A run either sets every field and returns true or
 * throws.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MultipleForecastInputDataInjector implements InputDataInjector {
    private static final Logger log = LogManager.getLogger();

    /**
     * One TimeSeriesArrays group per input variable; each group holds the series for that
     * variable, for example several forecasts.
     */
    private final TimeSeriesArrays[] inputPerVariable;
    /**
     * Start offset into inputPerVariable for the entry of inputElementIds at the same index.
     */
    private final int[] inputReferenceCounter;
    private final String[] inputElementIds;
    private final Function function;
    private final boolean functionUsesVariableObjectsForInput;

    /**
     * Stays null until a run finishes, and is set back to null after each finished run for
     * TimeSeriesArray-based functions.
     */
    private Variable[] inputVariables = null;

    public Variable[] getInputVariables() {
        return this.inputVariables;
    }

    public MultipleForecastInputDataInjector(final TimeSeriesArrays[] inputPerVariable,
                                             final int[] inputReferenceCounter,
                                             final String[] inputElementIds,
                                             final Function function) throws Exception {
        this.inputPerVariable = inputPerVariable;
        this.inputReferenceCounter = inputReferenceCounter;
        this.inputElementIds = inputElementIds;
        this.function = function;

        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        // Fixed once from the function's type; it decides the field types looked up and whether
        // Variable wrappers are made.
        this.functionUsesVariableObjectsForInput = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
    }

    @Override
    public boolean injectData() throws Exception {

        // Spatial interpolation functions report success without any field being set.
        if (function instanceof InterpolationSpatialFunction
                || function instanceof InterpolationSpatialNativeFortranFunction) {
            return true;
        }

        // Failures, including the IllegalStateException checks below, are logged and rethrown
        // wrapped in a plain Exception.
        try {
            return injectInputData();
        } catch (Exception e) {
            log.error("Error while trying to inject input variable(s) in function. Message was: %s", e);
            throw new Exception(e);
        }
    }

    private boolean injectInputData() throws Exception {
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
        } else {
            referencedInputClass = TimeSeriesArray.class;
            referencedInputClassArray = TimeSeriesArray[].class;
            inputKind = "input";
        }

        // Collects the variables of all fields in field order, and within an array field in slice
        // order.
        List<Variable> injectedInputVariables = new ArrayList<>();
        for (int i = 0; i < inputElementIds.length; i++) {
            final String inputId = inputElementIds[i];

            final Field field = TransformationModuleUtils.retrieveField(function, inputId, referencedInputClass, referencedInputClassArray, Input.class, inputKind);
            // A configured id with no matching field stops the run; fields set earlier stay set
            // and inputVariables is not updated.
            if (field == null) {
                throw new IllegalStateException("Function does not have an input field with name " + inputId + ", please add this input field to function " + function.getClass().getSimpleName());
            }
            final boolean isArrayField = field.getType().equals(referencedInputClassArray);
            final TimeSeriesArrays[] referencedInputForCurrentField = getInputForCurrentField(i);
            // Unlike the single-series injector there is no false return: each problem with a
            // field is thrown as an exception.
            injectInputForCurrentField(referencedInputForCurrentField, field, isArrayField, injectedInputVariables, inputId);
        }
        if (functionUsesVariableObjectsForInput) {
            inputVariables = injectedInputVariables.toArray(new Variable[injectedInputVariables.size()]);
        } else {
            inputVariables = null;
        }

        return true;
    }

    private TimeSeriesArrays[] getInputForCurrentField(int fieldIndex) {
        final int start = inputReferenceCounter[fieldIndex];
        // Example: with offsets {0, 1, 4} and six groups, field 0 gets group 0, field 1 gets
        // groups 1 to 3 and field 2 gets groups 4 and 5. There is no special case for a single
        // group.
        final int end = fieldIndex < inputReferenceCounter.length - 1 ? inputReferenceCounter[fieldIndex + 1] : inputPerVariable.length;

        // A non-empty slice is assumed; the assert checks it only when assertions are enabled, and
        // without them an empty slice for a scalar field fails on the index 0 read below.
        assert end - start > 0;

        final TimeSeriesArrays[] referencedInputForCurrentField = new TimeSeriesArrays[end - start];
        System.arraycopy(inputPerVariable, start, referencedInputForCurrentField, 0, end - start);
        return referencedInputForCurrentField;
    }

    private void injectInputForCurrentField(TimeSeriesArrays[] referencedInputForCurrentField,
                                               Field field, boolean isArrayField,
                                               List<Variable> injectedInputVariables, String inputId) throws IllegalAccessException {
        int inputCount = referencedInputForCurrentField.length;
        if (functionUsesVariableObjectsForInput) {
            if (isArrayField) {
                Variable[] variablesForField = new Variable[inputCount];
                // Each group in the slice becomes one Variable, and the group is checked before
                // its variable is made.
                for (int j = 0; j < inputCount; j++) {
                    final TimeSeriesArrays timeSeriesGroup = referencedInputForCurrentField[j];
                    // An empty group is always an error, whatever the function type.
                    if (timeSeriesGroup.isEmpty()) {
                        throw new IllegalStateException("No input time series found for field " + inputId + " in function " + function.getClass().getSimpleName());
                    } else if (timeSeriesGroup.size() > 1 && !(function instanceof MultipleForecastsInputFunction)) {
                        throw new IllegalStateException("Multiple input time series per variable found for field " + inputId + " in function " + function.getClass().getSimpleName() + " This is only allowed for functions that implement interface " + MultipleForecastsInputFunction.class.getSimpleName() );
                    }
                    final TimeSeriesArray timeSeriesArray = timeSeriesGroup.get(0);
                    final Variable variable = new Variable();
                    injectInputHeaderInVariable(timeSeriesArray, variable);
                    variablesForField[j] = variable;
                    injectedInputVariables.add(variable);
                }
                field.set(function, variablesForField);
            } else {
                // A scalar field takes exactly one group; two or more groups is an error.
                if (inputCount > 1) {
                    throw new IllegalStateException("Multiple variables found for single variable field " + inputId + " in function " + function.getClass().getSimpleName());
                }
                final TimeSeriesArrays tsGroup = referencedInputForCurrentField[0];
                if (tsGroup.isEmpty()) {
                    throw new IllegalStateException("No input time series found for field " + inputId + " in function " + function.getClass().getSimpleName());
                } else if (tsGroup.size() > 1 && !(function instanceof MultipleForecastsInputFunction)) {
                    throw new IllegalStateException("Multiple input time series per variable found for field " + inputId + " in function " + function.getClass().getSimpleName() + " This is only allowed for functions that implement interface " + MultipleForecastsInputFunction.class.getSimpleName() );
                }
                final TimeSeriesArray timeSeriesArray = tsGroup.get(0);
                final Variable variable = new Variable();
                injectInputHeaderInVariable(timeSeriesArray, variable);
                injectedInputVariables.add(variable);
                field.set(function, variable);
            }
        }
        else {
            // For TimeSeriesArray-based functions the field receives series, not groups, so each
            // group is reduced to its single series.
            if (isArrayField) {
                TimeSeriesArray[] tsArrayForField = new TimeSeriesArray[inputCount];
                for (int j = 0; j < inputCount; j++) {
                    final TimeSeriesArrays timeSeriesGroup = referencedInputForCurrentField[j];
                    if (timeSeriesGroup.isEmpty()) {
                        throw new IllegalStateException("No input time series found for field " + inputId + " in function " + function.getClass().getSimpleName());
                    } else if (timeSeriesGroup.size() > 1) {
                        throw new IllegalStateException("MultipleForecastInput not supported for functions that use TimeSeriesArray objects for input: " + function.getClass().getSimpleName());
                    }
                    final TimeSeriesArray timeSeriesArray = timeSeriesGroup.get(0);
                    tsArrayForField[j] = timeSeriesArray;
                }
                field.set(function, tsArrayForField);
            }
            else {
                // Same rules as the array case: one group, and that group must hold exactly one
                // series.
                if (inputCount > 1) {
                    throw new IllegalStateException("Multiple variables found for single variable field " + inputId + " in function " + function.getClass().getSimpleName());
                }
                final TimeSeriesArrays tsGroup = referencedInputForCurrentField[0];
                if (tsGroup.isEmpty()) {
                    throw new IllegalStateException("No input time series found for field " + inputId + " in function " + function.getClass().getSimpleName());
                } else if (tsGroup.size() > 1) {
                    throw new IllegalStateException("MultipleForecastInput not supported for functions that use TimeSeriesArray objects for input: " + function.getClass().getSimpleName());
                }
                final TimeSeriesArray timeSeriesArray = tsGroup.get(0);
                field.set(function, timeSeriesArray);
            }
        }
    }

    /**
     * Only the header is copied; a header equal to TimeSeriesHeader.NONE leaves the new variable's
     * header at whatever Variable sets by default.
     */
    private void injectInputHeaderInVariable(TimeSeriesArray timeSeriesArray, Variable variable) {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (header == TimeSeriesHeader.NONE) {
            return;
        }
        variable.header = header;
    }
}
