/*
 * Runs a SingleTimeSecondaryValidator one time step at a time. For each location of the validating
 * set, it loads the validating array and any additional validating arrays. It then cuts their time
 * span into periods at the location-change times and, for each period and input group, injects
 * fresh input Variables into the validator's single Input field. At each validating time it fills
 * those inputs, calls validate, and maps the flag set on the shared output Variable onto the
 * validating arrays. After each location, the changes that were counted are logged and, when the
 * validator asks for flag updates, written back to storage.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SingleTimeSecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.OutputLocationConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.LoggerInfoProvider;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.OutputVariableProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SingleTimeSecondaryValidationRunner implements
                                                 SecondaryValidationProcessRunner {
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Used only when logging messages for each location.
	 */
	private final TaskRunDescriptor taskRunDescriptor;
	
	public SingleTimeSecondaryValidationRunner(TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}
	
	@Override
	public void validate(final Map<String, TimeSeriesSets> timeSeriesSetsByName, final Function function,
	                     final SecondaryValidationVariableStorage variableStorage,
	                     final Map<String, TimeSeriesSet> timeSeriesSetByName) throws Exception {
		// The validator is also cast to LoggerInfoProvider and OutputVariableProvider below, so it
		// must implement both or a ClassCastException follows.
		final SingleTimeSecondaryValidator validator = (SingleTimeSecondaryValidator) function;
		
		
		//    initialization
		final SecondaryValidationLoggerInfo loggerInfo = ((LoggerInfoProvider) validator).provideLoggerInfo();
		// Both lookups throw unless exactly one matching annotated field exists. The output
		// Variable is injected once here and reused for every step.
		final Field inputVariableField = getInputField(validator);
		final Variable outputVariable = getOutputVariable(validator);
		
		final OutputProvider outputProvider = OutputProviderFactory.getOutputProvider(timeSeriesSetByName, variableStorage, (OutputVariableProvider) validator);
		// The locations of this set drive the main loop.
		final TimeSeriesSet validatingTimeSeriesSet = outputProvider.getTimeSeriesSetUsedInLoop();
		
		final Locations locations = validatingTimeSeriesSet.getOriginalLocations();
		// The input selector is built once and queried per location within each period.
		final InputSelector inputSelector = InputSelectorFactory.getInputSelector(locations.size(), validator, timeSeriesSetByName, variableStorage, validator);
		
		//    the main loop
		for (int l = 0; l < locations.size(); l++) {

			final Location location = locations.get(l);
			// Validators that consume the output location are told the current location before any
			// data for it is loaded.
			if (validator instanceof OutputLocationConsumer) {
				((OutputLocationConsumer) validator).setLocation(location);
			}
			// A fresh record for each location keeps log counts and written output separate per
			// location.
			final ComparisonCheckOutput outputRecord = new ComparisonCheckOutput();

			final TimeSeriesSet[] additionalValidatingTimeSeriesSets = outputProvider.getOtherValidatingTimeSeriesSet(location);
			final TimeSeriesSet validatingTimeSeriesSet1 = validatingTimeSeriesSet.createSubSet(location);
			final TimeSeriesArray validatingTimeSeriesArray = getArray(variableStorage, validatingTimeSeriesSet1, true);
			// An empty validating array skips the whole location, including logging and writing.
			if (validatingTimeSeriesArray.isEmpty()) {
				log.info("No input data found for validating array:" + validatingTimeSeriesSet1 + ", this secondary validation will be skipped");
				continue;
			}
			
			TimeSeriesArray[] otherValidatingTimeSeriesArrays = getOtherValidatingArrays(variableStorage, additionalValidatingTimeSeriesSets);
			// Collects the times found in the original locations of all validating sets within the
			// array's period. createPeriods uses them as cut points.
			final long[] allValidTimesForGeometry = getTimesWithConstantGeometry(validatingTimeSeriesSet, additionalValidatingTimeSeriesSets, validatingTimeSeriesArray);
			
			final Period[] intersectedPeriods = TransformationModuleUtils.createPeriods(validatingTimeSeriesArray.getStartTime(), validatingTimeSeriesArray.getEndTime(),
			                                                                            allValidTimesForGeometry);
			for (Period period : intersectedPeriods) {
				// Inputs are re-selected for every period. The result is either one group per
				// location (the one-to-many case) or a single group holding all inputs.
				TimeSeriesSets[] propertyInputTimeSeries = getInputTimeSeriesSets(inputSelector, location);
				for (final TimeSeriesSets timeSeriesSetFor : propertyInputTimeSeries) {
					final TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(timeSeriesSetFor, period, false);
					// Each group gets a new Variable array sized to its number of arrays, which
					// replaces the previous injection.
					final Variable[] inputVariables = injectInputVariables(validator, inputVariableField, timeSeriesArrays.size());
					for (final long time : validatingTimeSeriesArray.subArray(period).toTimesArray()) {
						outputVariable.time = time;
						// The flag is reset to null so that a validate call which sets no flag
						// changes nothing, because updateOutputFlag returns early on a null flag.
						outputVariable.flag = null;

						final int defaultTimeIndex = validatingTimeSeriesArray.indexOfTime(time);

						// Times from the sub-array that are absent in the full array are skipped.
						if (defaultTimeIndex == -1) {
							continue;
						}
						
						// A false result means at least one input could not supply a usable value
						// at this time, so validate is not called for this step.
						final boolean success = fillInputVariables(timeSeriesArrays, outputVariable.time, inputVariables, validator.allowInputWithMissingValues());
						if (!success) {
							continue;
						}

						validator.validate();
						final FlagSource newFlagSource = validator.provideFlagSource();
						// The same flag is applied first to the validating array and then to each
						// other validating array that holds the same time.
						updateOutputFlag(outputVariable, validatingTimeSeriesArray, defaultTimeIndex, outputRecord, validator.updateFlags(), newFlagSource);
						updateOutputFlagForOtherValidatingVariables(outputVariable, outputRecord, otherValidatingTimeSeriesArrays, outputVariable.time, validator.updateFlags(), newFlagSource);
					}
				}
			}
			
			logMessages(outputRecord, loggerInfo, location);
			
			// Logging above happens whether or not flags are updated; storage is written only when
			// they are.
			if (validator.updateFlags()) {
				writeOutput(variableStorage, outputRecord, validatingTimeSeriesArray, otherValidatingTimeSeriesArrays);
			}
		}
	}
	
	/**
	 * Builds one TimeSeriesSets for each location in the list. Single-location inputs must sit at
	 * the given location (the require check fails otherwise) and are reused as they are.
	 * Multi-location inputs must equal the list and are narrowed to each location. Example: input
	 * A at X and input B at [P,Q] give the groups {A, B at P} and {A, B at Q}.
	 */
	private static TimeSeriesSets[] createLocationLoop(
			TimeSeriesSet[] inputSets, Location location, Locations locations) {
		ArrayList<TimeSeriesSets> tssArrayList = new ArrayList<TimeSeriesSets>();
		for (int i = 0, n = locations.size(); i < n ; ++i) {
			Location lc = locations.get(i);
			TimeSeriesSet[] tss = new TimeSeriesSet[inputSets.length];
			for (int j = 0, m = inputSets.length; j < m; ++j) {
				TimeSeriesSet cj = inputSets[j];
				Locations l = cj.getOriginalLocations();
				if (l.size() == 1) {
					Arguments.require.equals(l.get(0), location);
					tss[j] = cj;
				} else {
					Arguments.require.equals(l, locations);
					tss[j] = cj.createForLocation(lc);
				}
			}
			tssArrayList.add(new TimeSeriesSets(tss));
		}
		return tssArrayList.toArray(new TimeSeriesSets[tssArrayList.size()]);
	}
	
	/**
	 * Returns null unless every one of these holds: there are at least two inputs, every input has
	 * the same Parameter (compared by reference), every single-location input shares one location
	 * (also by reference), every multi-location input has equal locations, and at least one input
	 * of each kind is present.
	 */
	private static TimeSeriesSets[] getSingleParameterOneToManyLocationsLoop(
			TimeSeriesSet[] inputSets) {
		if (inputSets.length < 2) { // only works with at least two inputs
			return null;
		}
		Parameter commonProp = null;
		Location singleLocation = null;
		Locations multipleLocations = null;
		for (TimeSeriesSet tss : inputSets) {
			if (commonProp == null) {
				commonProp = tss.getParameter();
			} else {
				if (commonProp != tss.getParameter()) {
					return null;
				}
			}
			Locations l = tss.getOriginalLocations();
			if (l.size() == 1) {
				if (singleLocation == null) {
					singleLocation = l.get(0);
				} else if (singleLocation != l.get(0)) {
					return null;
				}
			} else {
				if (multipleLocations == null) {
					multipleLocations = l;
				} else if (!multipleLocations.equals(l)) {
					return null;
				}
			}
		}
		if (commonProp == null || singleLocation == null || multipleLocations == null) {
			return null;
		}
		return createLocationLoop(inputSets, singleLocation, multipleLocations);
	}
	
	private static TimeSeriesSets[] getInputTimeSeriesSets(final InputSelector inputSelector, final Location location) throws Exception {
		final TimeSeriesSet[] timeSeriesSets = inputSelector.getTimeSeriesSets(location);
		
		final TimeSeriesSets[] timeSeriesSetsFor = getSingleParameterOneToManyLocationsLoop(timeSeriesSets);
		
		if (timeSeriesSetsFor != null) {
			return timeSeriesSetsFor;
		}
		
		// Fallback: all selected inputs form one group that is evaluated together.
		return new TimeSeriesSets[]{new TimeSeriesSets(timeSeriesSets)};
	}
	
	private static Variable[] injectInputVariables(final SingleTimeSecondaryValidator validator, final Field inputVariableField, final int size) throws IllegalAccessException {
		final Variable[] inputVariables = createVariables(size);
		inputVariableField.set(validator, inputVariables);
		return inputVariables;
	}
	
	private static long[] getTimesWithConstantGeometry(final TimeSeriesSet validatingTimeSeriesSet, final TimeSeriesSet[] additionalValidatingTimeSeriesSets, final TimeSeriesArray validatingTimeSeriesArray) {
		final TimeSeriesSets mergedTimeSeriesSets = mergeAllTimeSeriesSets(validatingTimeSeriesSet, additionalValidatingTimeSeriesSets);
		return LocationUtils.getTimesInPeriod(mergedTimeSeriesSets.getOriginalLocations(Period.ANY_TIME), validatingTimeSeriesArray.getPeriod());
	}
	
	private static TimeSeriesSets mergeAllTimeSeriesSets(final TimeSeriesSet validatingTimeSeriesSet, final TimeSeriesSet[] additionalValidatingTimeSeriesSets) {
		// The validating set goes at index 0, followed by the additional sets in their original
		// order.
		final TimeSeriesSet[] allTimeSeriesSets = new TimeSeriesSet[additionalValidatingTimeSeriesSets.length + 1];
		allTimeSeriesSets[0] = validatingTimeSeriesSet;
		System.arraycopy(additionalValidatingTimeSeriesSets, 0, allTimeSeriesSets, 1, additionalValidatingTimeSeriesSets.length);
		return new TimeSeriesSets(allTimeSeriesSets);
	}
	
	private static void writeOutput(final SecondaryValidationVariableStorage variableStorage, final ComparisonCheckOutput outputRecord, final TimeSeriesArray outputTimeSeriesArray, TimeSeriesArray[] otherValidatingTimeSeriesArrays) throws Exception {
		writeOutputArray(variableStorage, new TimeSeriesArrays(outputTimeSeriesArray), outputRecord);
		// The other validating arrays are written as one batch, under the same write condition as
		// the main array.
		writeOutputArray(variableStorage, new TimeSeriesArrays(otherValidatingTimeSeriesArrays), outputRecord);
	}
	
	private static void updateOutputFlagForOtherValidatingVariables(final Variable variable, final ComparisonCheckOutput outputRecord, final TimeSeriesArray[] otherTimeSeriesArrays, final long time, final boolean updateFlags, FlagSource newFlagSource) {
		for (int i = 0; i < otherTimeSeriesArrays.length; i++) {
			final int defaultTimeIndex = otherTimeSeriesArrays[i].indexOfTime(time);
			// Arrays without this exact time are left alone.
			if (defaultTimeIndex != -1) {
				updateOutputFlag(variable, otherTimeSeriesArrays[i], defaultTimeIndex, outputRecord, updateFlags, newFlagSource);
			}
		}
	}
	
	private static TimeSeriesArray[] getOtherValidatingArrays(final SecondaryValidationVariableStorage variableStorage, final TimeSeriesSet[] additionalValidatingTimeSeriesSets) throws Exception {
		final TimeSeriesArray[] otherValidatingArrays = new TimeSeriesArray[additionalValidatingTimeSeriesSets.length];
		for (int i = 0; i < otherValidatingArrays.length; i++) {
			otherValidatingArrays[i] = getArray(variableStorage, additionalValidatingTimeSeriesSets[i], true);
		}
		return otherValidatingArrays;
	}
	
	private static TimeSeriesArray getArray(final SecondaryValidationVariableStorage variableStorage, final TimeSeriesSet timeSeriesSet, boolean writeFlagsSources) throws Exception {
		final TimeSeriesArrays timeSeriesArrays = variableStorage.getTimeSeriesArrays(new TimeSeriesSets(timeSeriesSet), Period.ANY_TIME, writeFlagsSources);
		// More than one array for a single set is rejected.
		if (timeSeriesArrays.size() > 1) {
			throw new Exception("Only one array is allowed!");
		}
		return timeSeriesArrays.get(0);
	}
	
	/**
	 * Applies the validator's output flag to one sample. A null flag, a sample already unreliable,
	 * or a flag source byte of 1 or 3 leaves the sample unchanged. CORRECTED_DOUBTFUL changes only
	 * reliable samples, while CORRECTED_UNRELIABLE changes any other sample; all other flags are
	 * ignored. Every match is registered in the record even when updateFlags is false, so the log
	 * still counts what would have changed.
	 */
	public static void updateOutputFlag(final Variable validatingVariable, final TimeSeriesArray validatingArray, final int defaultTimeIndex, final ComparisonCheckOutput outputRecord, final boolean updateFlags, FlagSource newFlagSource) {
		if (validatingVariable.flag == null) {
			return;
		}
		
		if (validatingArray.isValueUnreliable(defaultTimeIndex)) {
			//Don't set flags on unreliable values
			return;
		}
		
		final byte originalFlagSource = validatingArray.getFlagSource(defaultTimeIndex);
		
		// values whose flag source byte is 1 or 3 are left untouched
		if (originalFlagSource != 1 && originalFlagSource != 3) {
			if (validatingVariable.flag == Flag.CORRECTED_DOUBTFUL && validatingArray.isValueReliable(defaultTimeIndex)) {
				if (updateFlags) {
					validatingArray.setValueDoubtful(defaultTimeIndex);
					validatingArray.setFlagSource(defaultTimeIndex, newFlagSource.toByte());
				}
				outputRecord.registerLog(validatingArray.getTime(defaultTimeIndex), validatingArray, "dummy");
			} else if (validatingVariable.flag == Flag.CORRECTED_UNRELIABLE) {
				if (updateFlags) {
					validatingArray.setValueUnreliable(defaultTimeIndex);
					validatingArray.setFlagSource(defaultTimeIndex, newFlagSource.toByte());
				}
				outputRecord.registerLog(validatingArray.getTime(defaultTimeIndex), validatingArray, "dummy");
			}
		}
	}
	
	private static void writeOutputArray(final SecondaryValidationVariableStorage variableStorage, final TimeSeriesArrays currentOutputTimeSeriesArrays, final ComparisonCheckOutput outputRecord) throws Exception {
		final TaskRunDescriptor runningTaskRunDescriptor = variableStorage.getRunningTaskRunDescriptor();
		// && binds tighter than ||. The arrays are written either when changes were logged and the
		// arrays are non-empty, or when a real task run has flag source columns configured.
		if (outputRecord.getLogCounter() > 0 && !currentOutputTimeSeriesArrays.isEmpty() || runningTaskRunDescriptor != TaskRunDescriptor.NONE && !runningTaskRunDescriptor.getRunTime().getRegionConfig().getFlagSourceColumns().isEmpty()) {
			variableStorage.writeTimeSeriesArrays(currentOutputTimeSeriesArrays);
		}
	}
	
	private void logMessages(final ComparisonCheckOutput currentOutputRecord, final SecondaryValidationLoggerInfo loggerInfo, final Location location) throws WorkflowPluginException {
		// Locations with changes are always logged; locations without changes are logged only at
		// debug level.
		if (currentOutputRecord.getLogCounter() > 0) {
			SecondaryValidationLogUtils.logMessage(loggerInfo, true, currentOutputRecord.getUpdatedTimeSeriesArrays(), currentOutputRecord
			                                                                                                                   .getLogCounter(), currentOutputRecord.getStart(), currentOutputRecord.getEnd(), location, taskRunDescriptor);
		} else if (log.isDebugEnabled()) {
			SecondaryValidationLogUtils.logMessage(loggerInfo, false, currentOutputRecord.getUpdatedTimeSeriesArrays(), currentOutputRecord
			                                                                                                                    .getLogCounter(), currentOutputRecord.getStart(), currentOutputRecord.getEnd(), location, taskRunDescriptor);
		}
	}
	
	private static Variable getOutputVariable(final SingleTimeSecondaryValidator validator) throws Exception {
		final Field outputVariableField = getOutputField(validator);
		final Variable outputVariable = new Variable();
		outputVariableField.set(validator, outputVariable);
		return outputVariable;
	}
	
	private static Variable[] createVariables(final int size) {
		final Variable[] inputVariables = new Variable[size];
		for (int i = 0; i < inputVariables.length; i++) {
			inputVariables[i] = new Variable();
		}
		return inputVariables;
	}
	
	private static Field getOutputField(final SingleTimeSecondaryValidator check) throws Exception {
		final ArrayList<Field> outputFields = TransformationModuleUtils.retrieveAllMatchingFields(check, Variable.class, Variable[].class, Output.class);
		// Exactly one Output field is required; zero fields or two or more throw.
		if (outputFields.size() > 1 || outputFields.isEmpty()) {
			throw new Exception("Please check the annotations in class " + check.getClass() + ", only one field with annotation @Output is expected");
		}
		final Field outputField = outputFields.get(0);
		outputField.setAccessible(true);
		return outputField;
	}
	
	private static Field getInputField(final SingleTimeSecondaryValidator check) throws Exception {
		final ArrayList<Field> inputFields = TransformationModuleUtils.retrieveAllMatchingFields(check, Variable.class, Variable[].class, Input.class);
		if (inputFields.size() > 1 || inputFields.isEmpty()) {
			throw new Exception("Please check the annotations in class " + check.getClass() + ", only one field with annotation @INPUT is expected");
		}
		final Field inputField = inputFields.get(0);
		inputField.setAccessible(true);
		return inputField;
	}
	
	private static boolean fillInputVariables(final TimeSeriesArrays timeSeriesArrays, final long currentTime, final Variable[] inputVariables, final boolean allowInputWithMissingValues) {
		// Each input array fills the Variable at the same index. The first array that fails stops
		// the loop, and any earlier Variables keep the values just written.
		for (int i = 0; i < timeSeriesArrays.size(); ++i) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

			// Returns -1 when no sample of this array lies within tolerance of the current time.
			final int timeIndexClosestToVariableTime = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(timeSeriesArray, currentTime);
			
			if (timeIndexClosestToVariableTime == -1) {
				return false;
			}

			// A sample whose value source is 5 ends the step without validating.
			if (timeSeriesArray.getValueSource(timeIndexClosestToVariableTime) == 5) {
				return false;
			}
			
			// Unreliable or missing samples are accepted only if the validator allows input with
			// missing values.
			if (!allowInputWithMissingValues && (timeSeriesArray.isValueUnreliable(timeIndexClosestToVariableTime) || timeSeriesArray.isMissingValue(timeIndexClosestToVariableTime))) {
				return false;
			}

			inputVariables[i].flag = Flag.get(timeSeriesArray.getFlag(timeIndexClosestToVariableTime));
			inputVariables[i].value = timeSeriesArray.getValue(timeIndexClosestToVariableTime);
			// This is the sample's own time, which may differ from currentTime by up to the
			// tolerance.
			inputVariables[i].time = timeSeriesArray.getTime(timeIndexClosestToVariableTime);
		}
		return true;
	}
	
}
