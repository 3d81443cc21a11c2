/*
 * Runs a validation function that handles one time series at a time over every series of its input
 * sets. Reflection finds the single @Input field and at most one @Output field on the function.
 * The input and output time series sets are then taken from the map by the lowercased field name,
 * or from the map's single entry. Series are read from storage, limited to the function's check
 * period when it supplies one. For each input series the runner sets the input field and the
 * output series at the same location, calls validate(), and writes the result back. Because the
 * function's fields are overwritten on each pass, every validate() call sees only the pair
 * injected just before it.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSeriesValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.CheckPeriodProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class SingleTimeSeriesValidatorProcessRunner implements SecondaryValidationProcessRunner {
	@Override
	public void validate(Map<String, TimeSeriesSets> timeSeriesSetsMap, Function function,
						 SecondaryValidationVariableStorage storage, Map<String, TimeSeriesSet> timeSeriesSetsByName
						) throws Exception {

		// A function that is not a SingleTimeSeriesValidator fails here with a ClassCastException.
		SingleTimeSeriesValidator processor = (SingleTimeSeriesValidator) function;
		// Function set uses the lowercase versions of the field names. We will retrieve them based on the annotations only
		Field inputTimeSeriesField = getInputFieldFromFunction(processor);
		Field outputTimeSeriesField = getOutputFieldFromFunction(processor);

		// True when the one input field is also tagged @Output, so the function edits its input in
		// place and each input series is written back after validation.
		boolean writeInput = inputTimeSeriesField.isAnnotationPresent(Output.class);

		TimeSeriesSets inputTimeSeriesSets;
		TimeSeriesSets outputTimeSeriesSets = null;
		// Separate output handling applies only when an @Output field exists and the input field
		// is not that field. For example, fields inputSeries and flagSeries are looked up under
		// "inputseries" and "flagseries", and the input sets are reused when "flagseries" is
		// absent.
		if (outputTimeSeriesField != null && !writeInput) {
			// Separate input and output fields
			inputTimeSeriesSets = timeSeriesSetsMap.get(inputTimeSeriesField.getName().toLowerCase());
			// Also write output
			String outputId = outputTimeSeriesField.getName().toLowerCase();
			if (timeSeriesSetsMap.containsKey(outputId)) {
				outputTimeSeriesSets = timeSeriesSetsMap.get(outputId);
			} else {
				// Use input
				outputTimeSeriesSets = inputTimeSeriesSets;
			}
		} else {
			// Only read and one set is allowed for input
			if (timeSeriesSetsMap.size() == 1) {
				// Without a separate output field, the map must hold exactly one entry; zero or
				// several entries raise the RuntimeException below.
				inputTimeSeriesSets = timeSeriesSetsMap.values().iterator().next();
			} else {
				throw new RuntimeException("Error when trying retrieve the input time series for secondary validation " + function);
			}
		}

		// We get all time series for all combinations
		TimeSeriesArrays inputTimeSeriesArrays;
		TimeSeriesArrays outputTimeSeriesArrays = null;
		// The function's relative period is passed to both reads. Input is read with the flag
		// false and output with true, both with and without a period.
		if (processor instanceof CheckPeriodProvider) {
			RelativePeriod relativePeriod = ((CheckPeriodProvider) processor).providePeriod();
			inputTimeSeriesArrays = storage.getTimeSeriesArrays(inputTimeSeriesSets, relativePeriod, false);
			if (outputTimeSeriesSets != null) {
				outputTimeSeriesArrays = storage.getTimeSeriesArrays(outputTimeSeriesSets, relativePeriod, true);
			}
		} else {
			inputTimeSeriesArrays = storage.getTimeSeriesArrays(inputTimeSeriesSets, false);
			if (outputTimeSeriesSets != null) {
				outputTimeSeriesArrays = storage.getTimeSeriesArrays(outputTimeSeriesSets, true);
			}
		}


		// Output arrays are non-null only in the separate-output branch, so writeInput and an
		// output write never both happen in one pass.
		for (int i = 0; i < inputTimeSeriesArrays.size(); i++) {
			TimeSeriesArray relevantInputTimeSeries = inputTimeSeriesArrays.get(i);
			// The returned header supplies the location used to pick the matching output series.
			FewsTimeSeriesHeader inputHeader = injectInputInFunction(processor, inputTimeSeriesField, relevantInputTimeSeries);
			TimeSeriesArray outputTimeSeries = injectOutputInFunction(processor, outputTimeSeriesField, outputTimeSeriesArrays,
																	  inputHeader);
			processor.validate();
			// Write the timeseries
			writeOutput(storage, writeInput, outputTimeSeriesArrays, relevantInputTimeSeries, outputTimeSeries);
		}
	}

	/**
	 * The header is cast to FewsTimeSeriesHeader; any other header type throws ClassCastException
	 * before the field is set.
	 */
	private static FewsTimeSeriesHeader injectInputInFunction(SingleTimeSeriesValidator processor, Field inputTimeSeriesField,
															  TimeSeriesArray relevantInputTimeSeries) throws IllegalAccessException {
		FewsTimeSeriesHeader inputHeader = (FewsTimeSeriesHeader) relevantInputTimeSeries.getHeader();
		inputTimeSeriesField.set(processor, relevantInputTimeSeries);
		return inputHeader;
	}

	/**
	 * When there are no output arrays, the output field is left untouched and null is returned.
	 * When no output series shares the input's location, the field is set to null and nothing is
	 * written for that output.
	 */
	private static TimeSeriesArray injectOutputInFunction(Function processor, Field outputTimeSeriesField,
														  TimeSeriesArrays outputTimeSeries, FewsTimeSeriesHeader inputHeader) throws IllegalAccessException {
		TimeSeriesArray relevantOutputTimeSeries = null;
		if (outputTimeSeries != null) {
			relevantOutputTimeSeries = getOutputTimeSeriesArray(inputHeader.getLocation(), outputTimeSeries);
			outputTimeSeriesField.set(processor, relevantOutputTimeSeries);
		}
		return relevantOutputTimeSeries;
	}

	/**
	 * At most one of the two writes happens per call, because writeInput is only true when no
	 * output sets were chosen.
	 */
	private static void writeOutput(SecondaryValidationVariableStorage storage, boolean writeInput, TimeSeriesArrays outputTimeSeries,
									TimeSeriesArray relevantInputTimeSeries, TimeSeriesArray relevantOutputTimeSeries) throws Exception {
		if (writeInput) {
			storage.writeTimeSeriesArrays(new TimeSeriesArrays(relevantInputTimeSeries));
		}
		if (outputTimeSeries != null && relevantOutputTimeSeries != null) {
			storage.writeTimeSeriesArrays(new TimeSeriesArrays(relevantOutputTimeSeries));
		}
	}

	/**
	 * A linear search that returns the first series whose location matches. For example, with
	 * output series at locations A and B and input at B, the series at index 1 is returned.
	 */
	private static TimeSeriesArray getOutputTimeSeriesArray(Location inputLocation, TimeSeriesArrays outputTimeSeries) {
		for (int i = 0; i < outputTimeSeries.size(); i++) {
			if (((FewsTimeSeriesHeader) outputTimeSeries.get(i).getHeader()).getLocation().fastEquals(inputLocation)) {
				return outputTimeSeries.get(i);
			}
		}
		return null;
	}

	private static Field getInputFieldFromFunction(SingleTimeSeriesValidator function) throws Exception {
		ArrayList<Field> fieldList = TransformationModuleUtils.retrieveAllMatchingFields(function, TimeSeriesArray.class,
																						 TimeSeriesArray[].class, Input.class);
		if (fieldList.size() > 1 || fieldList.isEmpty()) {
			throw new Exception("Please check the annotations in class " + function.getClass() + ", only one field "
									+ "with annotation @INPUT is expected");
		} else {
			Field field = fieldList.get(0);
			field.setAccessible(true);
			return field;
		}
	}

	private static Field getOutputFieldFromFunction(SingleTimeSeriesValidator function) throws Exception {
		ArrayList<Field> fieldList = TransformationModuleUtils.retrieveAllMatchingFields(function, TimeSeriesArray.class,
																						 TimeSeriesArray[].class, Output.class);
		if (fieldList.isEmpty()) {
			return null;
		} else if (fieldList.size() > 1) {
			throw new Exception("Please check the annotations in class " + function.getClass() + ", only one field "
									+ "with annotation @OUTPUT is expected");
		} else {
			Field field = fieldList.get(0);
			field.setAccessible(true);
			return field;
		}
	}

}
