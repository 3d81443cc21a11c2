/*
 * Sets a function's input fields by reflection from an array of TimeSeriesArrays groups, split per
 * input element id by the start offsets in inputReferenceCounter. injectAllInputData walks the ids
 * in order and looks up each field. An array-typed field gets a copy of the id's whole slice, and
 * any other field gets only the slice's first group through setTimeSeries. Unlike the other
 * injectors, an id with no matching field is skipped and not treated as an error.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnsembleCombiningOutputFunctionInputDataInjector{
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesArrays[] inputs;
    private final String[] inputElementIds;
    private final Function function;
    private final int[] inputReferenceCounter;

    /**
     * Starts as an empty array, so the getter never returns null. injectAllInputData replaces it
     * with one new Variable per entry in inputs, and this class sets nothing on those variables.
     */
    private Variable[] inputVariables = Variable.clasz.emptyArray();

    public Variable[] getInputVariables() {
        return this.inputVariables;
    }

    public EnsembleCombiningOutputFunctionInputDataInjector(final TimeSeriesArrays[] inputs, final int[] inputReferenceCounter, final String[] inputElementIds, final Function function) throws Exception{
        this.inputs = inputs;
        this.inputReferenceCounter = inputReferenceCounter;
        this.inputElementIds = inputElementIds;
        this.function = function;
    }

    public void injectAllInputData() throws Exception {
        // With no ids the method returns before inputVariables is replaced, so it stays empty.
        if (inputElementIds.length == 0)
            return;

        final Class referencedInputClass;
        final Class<?> referencedInputClassArray;
        final String inputKind;
        inputVariables = new Variable[inputs.length];
        for(int i=0; i<inputVariables.length; i++){
            inputVariables[i] = new Variable();
        }
        referencedInputClass = TimeSeriesArrays.class;
        referencedInputClassArray = TimeSeriesArrays[].class;
        inputKind = "input";

        for (int i = 0; i < inputElementIds.length; i++) {
            final int start = inputReferenceCounter[i];
            // Example: with offsets {0, 3} and five groups, id 0 covers inputs[0..3) and id 1
            // covers inputs[3..5).
            final int end = i < inputReferenceCounter.length - 1 ? inputReferenceCounter[i + 1] : inputs.length;

            try {
                final Field field = TransformationModuleUtils.retrieveField(function, inputElementIds[i], referencedInputClass, referencedInputClassArray, Input.class, inputKind);
                // A null field means the function has no matching input for this id, and the id is
                // passed over without an error.
                if (field != null) {
                    if (field.getType().equals(referencedInputClassArray)) {
                        try {
                            int count = 0;
                            TimeSeriesArrays[] tmpTimeSeriesArrays = new TimeSeriesArrays[end - start];
                            for (int j = start; j < end; j++) {
                                tmpTimeSeriesArrays[count++] = inputs[j];
                            }
                            field.set(function, tmpTimeSeriesArrays);
                        } catch (IllegalAccessException e) {
                            log.error("Error while trying to set array in function %s for input id%s %s", function.getClass().getSimpleName(), inputElementIds[i], e);
                            throw new Exception(e);
                        }
                    } else {
                        // Only the first group of the slice, inputs[start], is used for a
                        // non-array field, whatever the slice length.
                        setTimeSeries(inputElementIds[i], inputs[start], referencedInputClass, field);
                    }
                }
            } catch (Exception e) {
                log.error("Error while trying to set input variable in function:%s", e);
                throw new Exception(e);
            }
        }
    }

    /**
     * Assigns the group directly when the field type equals inputType, and otherwise wraps it in a
     * one-element TimeSeriesArrays array before assigning.
     */
    private void setTimeSeries(final String inputElementId, final TimeSeriesArrays timeSeriesArrays, final Class inputType, final Field field) throws Exception {
        if (field == null) {
            throw new Exception("Function does not have an variable with id " + inputElementId + ", please add this input variable to function " + function.getClass().getSimpleName());
        }
        if (field.getType().equals(inputType))
            field.set(function, timeSeriesArrays);
        else {
            TimeSeriesArrays[] timeSeries = {timeSeriesArrays};
            field.set(function, timeSeries);
        }
    }
}
