/*
 * Fills a function's input fields by reflection, one field per input element id. For each field it
 * picks the first TimeSeriesArrays whose headers all appear in the headers mapped to the field's
 * lowercased name. For single-time and aggregation functions it sets new Variable objects that
 * carry the copied series headers. For other function types it sets the TimeSeriesArray objects
 * themselves. The Variables created during injectData are kept in creation order and returned by
 * getInputVariables, which returns null until injectData has got past its empty-id check.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

public class MultipleTimeSeriesMatcherInputDataInjector implements InputDataInjector {

    private final TimeSeriesArrays[] inputPerVariable;
    private final String[] inputElementIds;
    private final Function function;
    private final Map<String, FewsTimeSeriesHeaders> inputElementIdHeadersMap;

    /**
     * Computed once in the constructor; it decides both the field types looked up and whether
     * Variables or raw arrays are injected.
     */
    private final boolean functionUsesVariableObjectsForInput;
    /**
     * Stays null when there are no input ids, because injectData returns before assigning it.
     */
    private Variable[] inputVariables = null;

    /**
     * @param inputPerVariable A array containing TimeSeriesArrays, one entry for each variable (time series stored
     *                         in TimeSeriesArray)
     * @param function         The function to inject data into.
     */
    public MultipleTimeSeriesMatcherInputDataInjector(
        final TimeSeriesArrays[] inputPerVariable,
        final String[] inputElementIds,
        final Function function,
        final Map<String, FewsTimeSeriesHeaders> inputElementIdHeadersMap
    )
    {
        this.inputPerVariable = ObjectUtils.unsafe(inputPerVariable);
        this.inputElementIds = ObjectUtils.unsafe(inputElementIds);
        this.function = function;
        this.inputElementIdHeadersMap = ObjectUtils.unsafe(inputElementIdHeadersMap);

        // Only SINGLE_TIME and AGGREGATION make this flag true; every other type gets
        // TimeSeriesArray fields.
        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        functionUsesVariableObjectsForInput =
            functionType == FunctionType.SINGLE_TIME ||
                functionType == FunctionType.AGGREGATION;
    }

    @Override
    public boolean injectData() throws Exception {
        if (inputElementIds.length == 0) {
            return true;
        }

        // Despite its name, this list collects every Variable created for every field, in field
        // order, and becomes inputVariables.
        final List<Variable> empty = new ArrayList<Variable>();
        for (final String inputElementId : inputElementIds) {
            String inputSuffix = "";
            final Class<?> valueClass; // e.g. Variable.class or TimeSeriesArray.class
            final Class<?> valueArrayClass; // e.g. Variable[].class or TimeSeriesArray[].class
            if (functionUsesVariableObjectsForInput) {
                valueClass = Variable.class;
                valueArrayClass = Variable[].class;
            } else {
                valueClass = TimeSeriesArray.class;
                valueArrayClass = TimeSeriesArray[].class;
                // TimeSeriesArray fields are looked up with the "input" suffix, while Variable
                // fields use an empty suffix.
                inputSuffix = "input";
            }

            final Field field = TransformationModuleUtils.retrieveField(
                function,
                inputElementId,
                valueClass,
                valueArrayClass,
                Input.class,
                inputSuffix
            );

            if (field == null) {
                throw new IllegalStateException("Function does not have an input field with name " + inputElementId + ", please add this input field to function " + function.getClass().getSimpleName());
            }

            // When no TimeSeriesArrays match, the field is left untouched and no error is raised.
            TimeSeriesArrays timeSeriesArrays = getTimeSeriesArraysForField(field);

            if (timeSeriesArrays != null) {
                // The last argument is true when the field is declared as an array, for example
                // Variable[] rather than Variable.
                injectInputForCurrentField(timeSeriesArrays, field, empty, inputElementId, field.getType().equals(valueArrayClass));
            }
        }
        inputVariables = empty.toArray(Clasz.get(Variable.class).emptyArray());
        return true;
    }

    private TimeSeriesArrays getTimeSeriesArraysForField(Field field) {
        // The map must hold an entry under the lowercased field name; the lookup uses the field's
        // real name, not the configured id.
        final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = inputElementIdHeadersMap.get(field.getName().toLowerCase());
        // The first candidate in array order wins, so when two sets both fit, the earlier one is
        // used.
        for (TimeSeriesArrays timeSeriesArray : inputPerVariable) {
            if (fewsTimeSeriesHeaders.containsAll(FewsTimeSeriesHeaders.getHeaders(timeSeriesArray))) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * Inject the input data for the currently provided field, note that some fields are not a time series but a helper variable
     */
    private void injectInputForCurrentField(
        final TimeSeriesArrays timeSeriesArrays,
        final Field field,
        final List<Variable> empty,
        final String inputElementId,
        final boolean valueArrayClass) throws IllegalAccessException
    {
        if (functionUsesVariableObjectsForInput) {
            final Variable[] variables = new Variable[timeSeriesArrays.size()];

            // In Variable mode an empty matching set is an error, whereas in TimeSeriesArray mode
            // an empty set is skipped quietly.
            if (timeSeriesArrays.isEmpty()) {
                throw new IllegalStateException("No input time series found for field " + inputElementId + " in function " + function.getClass().getSimpleName());
            }

            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                Variable variable = new Variable();
                injectInputHeaderInVariable(timeSeriesArrays.get(i), variable);

                variables[i] = variable;
                empty.add(variable);
            }
            // A scalar field receives only variables[0], but all Variables are still added to the
            // list. For example, three series and a scalar field set one Variable and add three.
            field.set(function, valueArrayClass ? variables : variables[0]);

        } else {
            if (valueArrayClass) {
                field.set(function, timeSeriesArrays.toArray());
            } else {
                // A scalar TimeSeriesArray field accepts exactly one series: more than one throws,
                // and none leaves the field as it was.
                if (timeSeriesArrays.size() > 1) {
                    throw new IllegalStateException("Multiple variables found for single variable field " + inputElementId + " in function " + function.getClass().getSimpleName());
                } else if (timeSeriesArrays.size() < 1) {
                    return;
                }
                field.set(function, timeSeriesArrays.get(0));
            }
        }
    }

    @Override
    public Variable[] getInputVariables() {
        return ObjectUtils.unsafe(inputVariables);
    }

    /**
     * The header is copied from the input data given to the function.
     */
    private static void injectInputHeaderInVariable(final TimeSeriesArray timeSeriesArray, final Variable element) {
        final TimeSeriesHeader sourceTimeSeriesHeader = timeSeriesArray.getHeader();
        // Compared by identity with NONE; in that case the Variable keeps whatever header it was
        // constructed with.
        if (sourceTimeSeriesHeader == TimeSeriesHeader.NONE) {
            return;
        }

        element.header = sourceTimeSeriesHeader;
    }

}
