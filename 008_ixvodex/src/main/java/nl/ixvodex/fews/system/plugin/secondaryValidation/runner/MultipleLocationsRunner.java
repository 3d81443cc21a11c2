/*
 * Runs a SecondaryValidator that works on whole TimeSeriesArrays instead of single values.
 * Reflection finds the validator's fields that are annotated Input or Output and typed
 * TimeSeriesArrays or TimeSeriesArrays[]. Each field is filled from variable storage, matched by
 * its lowercased name against the keys of timeSeriesSetsByName. The validator then runs once.
 * Afterwards the same array objects that were bound to Output fields are written back, so any
 * changes the validator made to them reach storage.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class MultipleLocationsRunner implements SecondaryValidationProcessRunner {
	@Override
	public void validate(final Map<String, TimeSeriesSets> timeSeriesSetsByName, final Function function,
	                     final SecondaryValidationVariableStorage variableStorage,
	                     final Map<String, TimeSeriesSet> timeSeriesSetByName) throws Exception {
		// Throws ClassCastException if the function is not a SecondaryValidator.
		final SecondaryValidator validator = (SecondaryValidator) function;
		final ArrayList<Field> injectableFields = getInjectableFieldsFromFunction(validator);
		
		final Map<String, TimeSeriesArrays> timeSeriesArraysByVariableName = new HashMap<>();
		for (Field field : injectableFields) {
			// The schema keys must be lowercase to match; for example, a field named Rainfall is
			// looked up as "rainfall".
			final String fieldName = field.getName().toLowerCase();
			if (!timeSeriesSetsByName.containsKey(fieldName)) {
				throw new Exception("Field " + fieldName +
				                    " is annotated as injectable field but no matching element was found in the schema!");
			}
			final TimeSeriesSets timeSeriesSetsVariable = timeSeriesSetsByName.get(fieldName);
			// An empty set leaves the field with whatever value it already had and keeps it out of
			// the map, so the write-back loop below skips it.
			if (timeSeriesSetsVariable.isEmpty()) {
				continue;
			}
			
			// Output fields are loaded with the boolean set to true; Input fields are loaded with
			// false.
			final TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(timeSeriesSetsVariable, field.isAnnotationPresent(Output.class));
			
			timeSeriesArraysByVariableName.put(fieldName, timeSeriesArrays);
			// An array-typed field gets a one-element array that wraps the same TimeSeriesArrays
			// object.
			field.set(validator, field.getType().isArray() ? new TimeSeriesArrays[]{timeSeriesArrays} : timeSeriesArrays);
		}
		
		
		// The validator must run after every field is injected and before the write-back, because
		// the write-back reads those same objects.
		validator.validate(variableStorage);
		
		for (Field field : injectableFields) {
			if (field.isAnnotationPresent(Output.class)) {
				final TimeSeriesArrays modifiedTimeSeriesArrays = timeSeriesArraysByVariableName.get(field.getName().toLowerCase());
				if (modifiedTimeSeriesArrays == null) {
					continue;
				}
				variableStorage.writeTimeSeriesArrays(modifiedTimeSeriesArrays);
			}
		}
	}
	
	/**
	 * Collects the Input fields first and then appends the Output fields, making each one
	 * accessible so private fields can also be set.
	 */
	private static ArrayList<Field> getInjectableFieldsFromFunction(final Function function) throws Exception {
		final ArrayList<Field> allMatchingFields = TransformationModuleUtils.retrieveAllMatchingFields(function, TimeSeriesArrays.class, TimeSeriesArrays[].class,
		                                                                                               Input.class);
		for (Field field : allMatchingFields) {
			field.setAccessible(true);
		}
		for (Field field : TransformationModuleUtils.retrieveAllMatchingFields(function, TimeSeriesArrays.class,
		                                                                       TimeSeriesArrays[].class, Output.class)) {
			field.setAccessible(true);
			allMatchingFields.add(field);
		}
		return allMatchingFields;
	}
	
}
