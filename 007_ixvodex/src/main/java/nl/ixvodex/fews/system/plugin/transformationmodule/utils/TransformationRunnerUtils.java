package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers for running transformations. They select the run period times and coefficient
 * sets, validate series types, steps and domain parameters, and move time, flag and comment data
 * between time series and calculation variables.
 */
public final class TransformationRunnerUtils {

	private static final Logger log = LogManager.getLogger();

	private TransformationRunnerUtils() {
	}

	public static long[] createTimesForRunPeriod(TimeSeriesArray timeSeriesArray, Period runPeriod) {
		int indexFirstTimeInRangePeriod = timeSeriesArray.firstIndexAfterOrAtTime(runPeriod.getStartTime());
		int indexLastTimeInRangePeriod = timeSeriesArray.lastIndexBeforeOrAtTime(runPeriod.getEndTime());

		int nrTimesInRunPeriod = indexLastTimeInRangePeriod - indexFirstTimeInRangePeriod + 1;

		// The -1 checks are needed alongside the count. For example, first = -1 and last = 3 give
		// a count of 5, but there is no time in the period. Times 0..9 with a period covering
		// times 2..5 give first 2, last 5, and 4 copied times. If no time falls in the period, an
		// empty array is returned and never null.
		if (indexFirstTimeInRangePeriod != -1 && indexLastTimeInRangePeriod != -1 && nrTimesInRunPeriod > 0) {
			long[] timesInRunPeriod = timeSeriesArray.toTimesArray();
			return Clasz.longs.copyOfArrayRange(timesInRunPeriod, indexFirstTimeInRangePeriod, nrTimesInRunPeriod);
		} else {
			return Clasz.longs.emptyArray();
		}
	}

	public static ArrayList<CoefficientSet> createCoefficientSetList(long[] times, Period runPeriod,
	                                                                 TimeSeriesArray coefficientSetLimitVariable, CoefficientSetReader coefficientSetArchiveReader,
	                                                                 TimeSeriesArray timeSeries, TaskRunDescriptor taskRunDescriptor) throws Exception {
		// timeSeries is efs.validationRulesLocations variable
		String locationId = timeSeries.getHeader().getLocationId();

		// Get the limit variable
		float[] coefficientSetLimitValues = createFloatArrayWithLimitVariables(coefficientSetLimitVariable, runPeriod.getStartTime(), times);

		// Use coefficient set range factory to create the coefficientSetList
		ArrayList<CoefficientSet> coefficientSetList;
		try {
			coefficientSetList = new CoefficientSetRangeFactory().createCoefficientSetRange(coefficientSetLimitValues, coefficientSetArchiveReader, times, locationId);
			// A null or empty result is turned into null. Callers must treat null as "stop this
			// location", both here and after a failure.
			if (coefficientSetList == null || coefficientSetList.isEmpty()) {
				if (log.isInfoEnabled()) {
					log.info("Transformation for validationRulesLocation " + timeSeries.getHeader().getLocationId() + " will be stopped.");
				}
				return null;
			}
		} catch (Exception e) {
			// The termination request is checked before logging. A user stop is raised as an
			// Interruption rather than reported as a configuration error.
			if (taskRunDescriptor.isTerminateRequested()) { // If user terminated run, directly throw exception, without printing errors etc.
				throw new Interruption();
			}
			log.error("Error while trying to retrieve a valid coefficient set, error was " + ExceptionUtils.getMessage(e), e);
			log.error("Transformation for validationRulesLocation " + timeSeries.getHeader().getLocationId() + " will be stopped.");
			return null;
		}
		return coefficientSetList;
	}


	private static float[] createFloatArrayWithLimitVariables(TimeSeriesArray limitVariableArray, long start, long[] input) {
		// This function creates an array with the limit variable values for the given times.
		// For a regular time step the values are copied starting at the first index at or after start.
		// For an irregular time step the last value at or before each time is used.

		if (limitVariableArray == null)
			return null;  // Because variable is null => limit variables is null

		float[] inputSeries;
		if (limitVariableArray.getTimeStep().isRegular()) {
			// For a regular step, values are copied by position from the first index at or after
			// start, one per requested time. They line up with the times only when the limit
			// series has the same step, which validateTimeSteps enforces. The copy spans
			// input.length entries, so the limit series must hold that many values from that
			// index.
			int indexBeforeFirstTime = limitVariableArray.firstIndexAfterOrAtTime(start);
			inputSeries = Clasz.floats.copyOfArrayRange(limitVariableArray.toFloatArray(), indexBeforeFirstTime, input.length);
		} else {
			inputSeries = new float[input.length];
			// if the time step is not regular, use the original timeSteps

			for (int i = 0; i < input.length; i++) {
				// Irregular step example: limit times 10, 20, 30 and a requested time 25 give
				// index 1, the value at 20. A requested time of 5 gives -1, so NaN is stored.
				int indexOfTimeStep = limitVariableArray.lastIndexBeforeOrAtTime(input[i]);
				if (indexOfTimeStep < 0 || indexOfTimeStep >= limitVariableArray.size()) {
					inputSeries[i] = Float.NaN;
				} else {
					inputSeries[i] = limitVariableArray.getValue(indexOfTimeStep);
				}
			}
		}

		return inputSeries;
	}

	public static void validateDomainParameters(TimeSeriesArray[] inputVariableSeries, TimeSeriesArray[] outputVariableSeries) throws Exception {

		// outputVariableSeries must be non-empty. Its first series sets the reference list, and
		// the comparison is order sensitive: the same ids in another order fail.
		String[] outputDomainParameterIds = getDomainParameterIds(outputVariableSeries[0].getHeader());

		for (TimeSeriesArray outputVariableSerie : outputVariableSeries) { // Check if all output variables have the same coordinates
			if (!StringArrayUtils.equals(getDomainParameterIds(outputVariableSerie.getHeader()), outputDomainParameterIds)) {
				throw new Exception("Config.Error: all output variables must have the same domain parameters in the same order.");
			}
		}

		// Inputs are optional here, and a null array skips their check.
		if (inputVariableSeries == null) {
			return;
		} else {
			for (TimeSeriesArray inputVariableSerie : inputVariableSeries) { // Check if the input variables have the same coordinates as the output variables
				String[] inputDomainParameterIds = getDomainParameterIds(inputVariableSerie.getHeader());
				if (!StringArrayUtils.equals(inputDomainParameterIds, outputDomainParameterIds)) {
					throw new Exception("Config.Error: input variable has domain parameters " + Arrays.asList(inputDomainParameterIds) + " while output variables have domain parameters "
							+ Arrays.asList(outputDomainParameterIds) + ". Please make sure the input variables have the same domain parameters as the output variables in the same order.");
				}
			}
		}
	}

	public static void validateValueTypeScalarOrCoverage(TimeSeriesArray[] expectedInputVariableSeries,
	                                                     TimeSeriesArray[] outputVariableSeries, TimeSeriesArray limitVariableSeries) throws Exception {
		TimeSeriesArray.Type outputType = outputVariableSeries[0].getType();
		if ((outputType != TimeSeriesArray.Type.SCALAR) && (outputType != TimeSeriesArray.Type.COVERAGE)) {
			throw new Exception("Config.Error: output variables have type " + outputType + ". Please make sure the output variables have type scalar or coverage.");
		}
		for (TimeSeriesArray outputVariableSerie : outputVariableSeries) { // Check if all output variables are of the same type
			if (outputVariableSerie.getType() != outputType) {
				throw new Exception("Config.Error: all output variables should have the same type (scalar or coverage).");
			}
		}

		// Inputs must have exactly the output type. expectedInputVariableSeries must be non-null
		// because it is iterated directly.
		for (TimeSeriesArray expectedInputVariableSerie : expectedInputVariableSeries) { // Check if the input variables type corresponds to that of the output variables
			if (expectedInputVariableSerie.getType() != outputType) {
				throw new Exception("Config.Error: input variable has type " + expectedInputVariableSerie.getType() + " while output variables have type " + outputType + "." +
						" Please make sure the input variables have the same type (scalar or coverage) as the output variables.");
			}
		}

		if ((limitVariableSeries != null) &&  (limitVariableSeries.getType() != TimeSeriesArray.Type.SCALAR)) {
			// Check if the limit variable type is scalar if it is not null
			throw new Exception("Config.Error: limit variable has type " + limitVariableSeries.getType() + ". Please make sure the limit variable has type scalar.");
		}
	}

	public static void validateValueTypeScalarCoverageOrScalarMap(
			TimeSeriesArray[] expectedInputVariableSeries, TimeSeriesArray[] outputVariableSeries,
			TimeSeriesArray limitVariableSeries) throws Exception {

		if ((limitVariableSeries != null) && (limitVariableSeries.getType() != TimeSeriesArray.Type.SCALAR)) {
			// Check if the limit variable type is scalar if it is not null
			throw new Exception("Config.Error: limit variable has type " + limitVariableSeries.getType() + ". Please make sure the limit variable has type Scalar.");
		}

		TimeSeriesArray.Type outputType = outputVariableSeries[0].getType();
		if ((outputType != TimeSeriesArray.Type.SCALAR) && (outputType != TimeSeriesArray.Type.COVERAGE) && (outputType != TimeSeriesArray.Type.SCALAR_MAP)) {
			throw new Exception("Config.Error: output variables have type " + outputType + ". Please make sure the output variables have type Scalar, Coverage or ScalarMap.");
		}
		for (TimeSeriesArray outputVariableSerie : outputVariableSeries) { // Check if all output variables are of the same type
			if (outputVariableSerie.getType() != outputType) {
				throw new Exception("Config.Error: all output variables should have the same type (Scalar, Coverage or ScalarMap).");
			}
		}

		if (expectedInputVariableSeries != null && expectedInputVariableSeries.length > 0) {
			// Unlike validateValueTypeScalarOrCoverage, inputs do not need the output type. They
			// only need to share one allowed type among themselves. A null or empty input array is
			// accepted.
			TimeSeriesArray.Type inputType = expectedInputVariableSeries[0].getType();
			if ((inputType != TimeSeriesArray.Type.SCALAR) && (inputType != TimeSeriesArray.Type.COVERAGE) && (inputType != TimeSeriesArray.Type.SCALAR_MAP)) {
				throw new Exception("Config.Error: input variables have type " + inputType + ". Please make sure the input variables have type Scalar, Coverage or ScalarMap.");
			}

			for (TimeSeriesArray expectedInputVariableSerie : expectedInputVariableSeries) { // Check if the input variables are all of the same type
				if (expectedInputVariableSerie.getType() != inputType) {
					throw new Exception("Config.Error: all input variables should have the same type (Scalar, Coverage or ScalarMap).");
				}
			}
		}
	}

	public static void validateValueTypeScalar(TimeSeriesArray[] expectedInputVariableSeries, TimeSeriesArray[] outputVariableSeries, TimeSeriesArray limitVariableSeries) throws Exception {

		// Both arrays are iterated directly and must be non-null. An empty array passes.
		for (TimeSeriesArray expectedInputVariableSerie : expectedInputVariableSeries) { // Check if the input variables type is scalar
			if (expectedInputVariableSerie.getType() != TimeSeriesArray.Type.SCALAR) {
				throw new Exception("Config.Error: input variable has type " + expectedInputVariableSerie.getType() + ". Please make sure the input variables have type scalar.");
			}
		}

		for (TimeSeriesArray outputVariableSerie : outputVariableSeries) { // Check if the output variables type is scalar
			if (outputVariableSerie.getType() != TimeSeriesArray.Type.SCALAR) {
				throw new Exception("Config.Error: output variable has type " + outputVariableSerie.getType() + ". Please make sure the output variables have type scalar.");
			}
		}

		if ((limitVariableSeries != null) &&  (limitVariableSeries.getType() != TimeSeriesArray.Type.SCALAR)) {
			// Check if the limit variable type is scalar if it is not null
			throw new Exception("Config.Error: limit variable has type " + limitVariableSeries.getType() + ". Please make sure the limit variable has type scalar.");
		}
	}

	public static void validateTimeSteps(TimeSeriesArray[] outputVariableSeries, TimeSeriesArray limitVariableSeries) throws Exception {

		for (TimeSeriesArray outputVariableSerie : outputVariableSeries) {
			// The first series is also compared with itself. outputVariableSeries must be
			// non-empty.
			if (!(outputVariableSerie.getTimeStep().equals(outputVariableSeries[0].getTimeStep()))) {
				throw new Exception("Config.Error: this transformation can only handle multiple output variables that have the same timeStep.");
			}
		}

		TimeStep outputVariableTimeStep = outputVariableSeries[0].getTimeStep();

		// The limit series must use the output step because the regular branch of
		// createFloatArrayWithLimitVariables copies limit values by position.
		if (limitVariableSeries != null && !limitVariableSeries.getTimeStep().equals(outputVariableTimeStep)) {
			throw new Exception("Config.Error: limit variable timeStep '" + limitVariableSeries.getTimeStep() + "' does not equal output variable " +
					"timeStep '" + outputVariableTimeStep + "'.");
		}
	}

	public static long determinePeriodLength(TimeSeriesArray timeSeriesArray, int index) {

		TimeStep regularTimeStep = timeSeriesArray.getTimeStep();
		if (!regularTimeStep.isRegular()) { // Time step is irregular
			// "TimeStepMillis" is used to determine the time from the previous time step. When using irregular time series, this can be skipped, so "Long.MIN_VALUE" is assigned. But only when it is the first record
			if (index > 0) { // if not first record, take time between current time and time of the previous record
				return timeSeriesArray.getTime(index) - timeSeriesArray.getTime(index - 1);
			} else { // if it is the first record, set long = Long.MIN_VALUE
				// Long.MIN_VALUE marks "no previous time" for the first record of an irregular
				// series, the same marker used by the reset methods.
				return Long.MIN_VALUE;
			}
		} else if (regularTimeStep.isEquidistantMillis()) {
			return regularTimeStep.getStepMillis();
		} else { // regular period that is not equidistant (like month or year)
			long currentTime = timeSeriesArray.getTime(index);
			// For later records the actual gap in the series is used, so a gap in the data yields
			// a longer period. The equidistant branch always returns the fixed step, whatever the
			// gaps.
			if (index > 0) { // if the time step has an irregular value (for example March), the previous time steps is needed
				return currentTime - timeSeriesArray.getTime(index - 1);
			} else {
				// A regular step that is not equidistant, such as a month, has no fixed length.
				// For the first record the step's own previous time is used instead: a record on 1
				// March measures back to 1 February, giving 28 or 29 days.
				return currentTime - regularTimeStep.previousTime(currentTime);
			} // if it is the first record, the previous time of the time step is used
		}
	}

	public static int getInputIndex(TimeSeriesArray inputVariable, Calculation calculation, long time) {
		if (calculation instanceof SingleTimeInputTimeIndicator) {
			return TransformationModuleUtils.getIndexUsingTimeIndicator(((SingleTimeInputTimeIndicator) calculation).getInputTimeIndicator(), inputVariable, time);
		} else { // calculation has no input time indicator, use the index of the time itself
			return inputVariable.indexOfTime(time);
		}
	}

	public static void resetCalculationIndependentInput(byte[] inputVariableFlags, byte[] inputVariableFlagSources, long[] inputVariableTimes,
	                                                    long[] inputVariableTimeStepsImportant, String[] inputVariableComments, int inputVariableNr) {
		// -1 and Long.MIN_VALUE mark an input as unset. writeOutputFlagSource likewise skips a
		// flag source of -1.
		inputVariableFlags[inputVariableNr] = -1;
		inputVariableFlagSources[inputVariableNr] = -1;
		inputVariableTimes[inputVariableNr] = Long.MIN_VALUE;
		inputVariableTimeStepsImportant[inputVariableNr] = Long.MIN_VALUE;
		inputVariableComments[inputVariableNr] = null;
	}

	public static void setCalculationIndependentInput(TimeSeriesArray[] inputVariableSeries, int inputTimeIndex, byte[] inputVariableFlags, byte[] inputVariableFlagSources,
																										long[] inputVariableTimes, long[] inputVariableTimeStepsImportant, String[] inputVariableComments, int inputVariableNr) {
		// inputTimeIndex must be a valid index in the selected input series.
		inputVariableFlags[inputVariableNr] = inputVariableSeries[inputVariableNr].getFlag(inputTimeIndex);
		inputVariableFlagSources[inputVariableNr] = inputVariableSeries[inputVariableNr].getFlagSource(inputTimeIndex);
		inputVariableTimes[inputVariableNr] = inputVariableSeries[inputVariableNr].getTime(inputTimeIndex);
		inputVariableTimeStepsImportant[inputVariableNr] = TransformationRunnerUtils.determinePeriodLength(inputVariableSeries[inputVariableNr], inputTimeIndex);
		inputVariableComments[inputVariableNr] = inputVariableSeries[inputVariableNr].getComment(inputTimeIndex);
	}

	public static void setCalculationIndependentInputVariableFields(Variable[] inputVariables, byte[] inputVariableFlags, byte[] inputVariableFlagSources,
	                                                                long[] inputVariableTimes, long[] inputVariableTimeStepsImportant, String[] inputVariableComments) {
		if (inputVariables == null) {
			return;
		} else {
			// The flag, flag source, time, step and comment arrays are read in parallel and must
			// each hold at least inputVariables.length entries.
			for (int i = 0; i < inputVariables.length; i++) {
				inputVariables[i].flag = Flag.get(inputVariableFlags[i]);
				inputVariables[i].flagSource = inputVariableFlagSources[i];
				inputVariables[i].time = inputVariableTimes[i];
				inputVariables[i].timeStepMillis = inputVariableTimeStepsImportant[i];
				inputVariables[i].comment = inputVariableComments[i];
			}
		}
	}

	public static void setCalculationIndependentInputVariableFields(Variable inputVariable, Flag inputVariableFlags, byte inputVariableFlagSources, long inputVariableTimes, long inputVariableTimeStepsImportant, String inputVariableStationNames) {
		inputVariable.flag = inputVariableFlags;
		inputVariable.flagSource = inputVariableFlagSources;
		inputVariable.time = inputVariableTimes;
		inputVariable.timeStepMillis = inputVariableTimeStepsImportant;
		// The last argument is stored as the comment.
		inputVariable.comment = inputVariableStationNames;
	}

	public static void setCalculationIndependentOutputVariableFields(TimeSeriesArray[] outputVariableSeries, Variable[] outputVariables, int inputTimeIndex, long inputVariableTimes) {
		for (int i = 0; i < outputVariables.length; i++) {
			// With a single output series the input time index is used as is, so that series must
			// be indexed like the input series. With several output series, each one is looked up
			// by time and must have an entry at index i.
			int outputVariableIndex = (outputVariableSeries.length == 1) ? inputTimeIndex : outputVariableSeries[i].indexOfTime(inputVariableTimes);
			if (outputVariableIndex == -1) { // index -1 is returned when the time does not exist in the time series
				outputVariables[i].time = Long.MIN_VALUE;
				outputVariables[i].timeStepMillis = Long.MIN_VALUE;
			} else {
				outputVariables[i].time = inputVariableTimes;
				outputVariables[i].timeStepMillis = determinePeriodLength(outputVariableSeries[i], outputVariableIndex); // Determine the time step of the output variable
			}
		}
	}

	public static void resetCalculationDependentOutputVariableFields(Variable[] outputVariables) {
		for (Variable outputVariable : outputVariables) {
			// Only the fields written by a calculation are cleared. time and timeStepMillis are
			// left as set by setCalculationIndependentOutputVariableFields.
			outputVariable.value = Float.NaN;    // Set all output variables to NaN before any calculation
			outputVariable.values = null;        // Set all output variables to null in case some are array variables
			outputVariable.domainAxesValues = null;
			outputVariable.flag = null; // Reset Flag
			outputVariable.flagSource = -1;
			outputVariable.comment = null; // Reset comments
		}
	}


	public static void writeOutputFlag(TimeSeriesArray outputVariableSeries, int outputVariableTimeIndex, Flag outputVariableFlag,
	                                   int inputVariableIndexOfFlagSource, boolean isBestFlag) throws Exception {
		// The output flag depends on whether the output step is regular, so the same flag may be
		// written differently for irregular series.
		outputVariableSeries.setFlag(outputVariableTimeIndex, TransformationModuleUtils.createOutputFlag(outputVariableFlag, inputVariableIndexOfFlagSource, isBestFlag, outputVariableSeries.getTimeStep().isRegular()).toByte());

	}

	// The flag source is only written when it is set (not -1)
	public static void writeOutputFlagSource(TimeSeriesArray outputVariableSeries, int outputVariableIndex, byte outputVariableFlagSource) throws Exception {
		if (outputVariableFlagSource != -1) {
			outputVariableSeries.setFlagSource(outputVariableIndex, outputVariableFlagSource);
		}
	}

	public static void writeOutputComment(TimeSeriesArray outputVariableSeries, int outputVariableTimeIndex, long outputVariableTime, Calculation transformationCalculation, String outputVariableComment,
	                                      boolean copyComments, TimeSeriesArray[] inputVariableSeries) {
		// The given comment is written first, so copyComments acts on a slot that already holds
		// it.
		outputVariableSeries.setComment(outputVariableTimeIndex, outputVariableComment);
		if (copyComments) {
			copyComments(outputVariableSeries, outputVariableTimeIndex, outputVariableTime, transformationCalculation, inputVariableSeries);
		}
	}

	private static void copyComments(TimeSeriesArray outputVariableSeries, int outputVariableTimeIndex, long outputVariableTime,
	                                 Calculation transformationCalculation, TimeSeriesArray[] inputTimeSeriesArray) {

		int[] inputVariableIndexArray = new int[inputTimeSeriesArray.length]; // Find the index in the input array

		for (int i = 0; i < inputVariableIndexArray.length; i++) { // For each input variable, find the index that matches the current input variable time
			// Input indices are found by output time, using the same time indicator rule as input
			// selection. An input without that time gives the lookup's not-found index.
			inputVariableIndexArray[i] = getInputIndex(inputTimeSeriesArray[i], transformationCalculation, outputVariableTime);
		}
		TransformationModuleUtils.copyComment(inputTimeSeriesArray, inputVariableIndexArray, outputVariableSeries, outputVariableTimeIndex);
	}


	private static String[] getDomainParameterIds(TimeSeriesHeader header) {
		int length = header.getDomainParameterCount();
		String[] domainIds = new String[length];
		for (int index = 0; index < length; index++) {
			domainIds[index] = header.getDomainParameterId(index);
		}
		return domainIds;
	}

	public static float[][] getDomainAxesValues(ScalarMap inputScalarMap) throws Exception {
		int domainAxesSize = inputScalarMap.getDomainAxisCount();
		float[][] domainAxesValues = new float[domainAxesSize][];
		for (int i = 0; i < domainAxesSize; i++) {
			Floats domainAxes = inputScalarMap.getDomainAxis(i);
			// Each axis gets an array of its own size, so the rows may differ in length.
			domainAxesValues[i] = new float[domainAxes.size()];
			try {
				domainAxes.read(domainAxesValues[i]);
			} catch (IOException e) {
				// The IOException is wrapped with its message and kept as the cause.
				throw new Exception("Error while trying to read domain axis values. Message was: " + e.getMessage(), e);
			}
		}
		return domainAxesValues;
	}
}
