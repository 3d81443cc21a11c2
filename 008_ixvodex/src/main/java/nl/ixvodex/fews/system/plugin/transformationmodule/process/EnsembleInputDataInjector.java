/*
 * Fills the Variable input fields of a transformation function through reflection. For each input
 * element id, injectData looks up the matching field and picks the first group in inputPerVariable
 * whose headers all lie within the header set mapped to that element. It then assigns the field
 * one new Variable per time series in that group, each carrying that series' header. All created
 * variables are also collected in element order and returned by getInputVariables, which stays
 * null until injectData has handled at least one element id.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.InputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

public class EnsembleInputDataInjector implements InputDataInjector {

	/**
	 * Candidate groups of time series; each element takes the first group whose headers fit inside
	 * its own header set.
	 */
	private final TimeSeriesArrays[] inputPerVariable;
	private final String[] inputElementIds;
	private final Function function;
	/**
	 * Header sets keyed by lower-cased element (field) name, as looked up in
	 * getTimeSeriesArraysForField.
	 */
	private final Map<String, FewsTimeSeriesHeaders> inputElementIdHeadersMap;
	private Variable[] inputVariables = null;

	EnsembleInputDataInjector(final TimeSeriesArrays[] inputPerVariable, String[] inputElementIds, Function function, Map<String, FewsTimeSeriesHeaders> inputElementIdHeadersMap) {
		this.inputPerVariable = inputPerVariable;
		this.inputElementIds = inputElementIds;
		this.function = function;
		this.inputElementIdHeadersMap = inputElementIdHeadersMap;
	}

	@Override
	public boolean injectData() throws Exception {
		// With no input elements there is nothing to inject, and inputVariables is left null.
		if (inputElementIds.length == 0) return true;

		List<Variable> allVariables = new ArrayList<Variable>();


		for (String elementId : inputElementIds) {
			Field field = TransformationModuleUtils.retrieveField(function, elementId, Variable.class, Variable[].class, Input.class, "");
			// Every element id must name a field of the function; one missing field stops the
			// whole injection.
			if (field == null) {
				throw new IllegalStateException("Function does not have an input field with name " + elementId + ", please add this input field to function " + function.getClass().getSimpleName());
			}

			// Finds the time series arrays whose headers all belong to this field
			TimeSeriesArrays timeSeriesArraysForField = getTimeSeriesArraysForField(field);

			if (timeSeriesArraysForField == null) {
				// There are no time series for that field
				continue;
			}

			injectInputForCurrentField(timeSeriesArraysForField, field, allVariables, elementId);
		}


		inputVariables = allVariables.toArray(Clasz.get(Variable.class).emptyArray());

		return true;
	}

	private TimeSeriesArrays getTimeSeriesArraysForField(Field field) {
		// The field name is lower-cased before the lookup, so the map keys must be lower-case to
		// be found.
		FewsTimeSeriesHeaders headers = inputElementIdHeadersMap.get(field.getName().toLowerCase());
		for (TimeSeriesArrays tsArrays : inputPerVariable) {
			// A group matches when every header it holds is in the element's set; the first such
			// group in inputPerVariable order wins, so overlapping groups resolve to the earliest.
			if (headers.containsAll(FewsTimeSeriesHeaders.getHeaders(tsArrays))) {
				return tsArrays;
			}
		}
		return null;
	}

	private void injectInputForCurrentField(TimeSeriesArrays timeSeriesArraysForField, Field field, List<Variable> allVariables, String elementId) throws IllegalAccessException {
		Variable[] variableArray = new Variable[timeSeriesArraysForField.size()];
		// An empty matching group is an error, unlike a group that is not found at all, which
		// injectData skips.
		if (timeSeriesArraysForField.isEmpty()) {
			throw new IllegalStateException("No input time series found for field " + elementId + " in function " + function.getClass().getSimpleName());
		}

		for (int i = 0; i < timeSeriesArraysForField.size(); i++) {
			Variable variable = new Variable();
			injectInputHeaderInVariable(timeSeriesArraysForField.get(i), variable);

			variableArray[i] = variable;
			// Variables go into the shared list by element and then by series, which is the order
			// getInputVariables reports.
			allVariables.add(variable);
		}
		field.set(function, variableArray);
	}

	@Override
	public Variable[] getInputVariables() {
		return inputVariables;
	}


	private static void injectInputHeaderInVariable(TimeSeriesArray timeSeriesArray, Variable inputVariable) {
		final TimeSeriesHeader header = timeSeriesArray.getHeader();

		// return empty variables in case the header is NONE.
		if (header == TimeSeriesHeader.NONE) return;

		inputVariable.header = header;
	}
}
