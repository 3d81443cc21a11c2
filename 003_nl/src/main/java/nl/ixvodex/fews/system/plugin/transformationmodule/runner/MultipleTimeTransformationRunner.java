package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.AggregationFloats;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.CalculationFloats;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.InitializableFloats;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesInputCountProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;


public class MultipleTimeTransformationRunner implements TransformationRunner {


	private static final Logger log = LogManager.getLogger();

	private boolean allInputDeleted = false;


	@Override
	public void runTransformation(TimeSeriesArray coefficients, TimeSeriesArrays[] inputs,
								  TimeSeriesArray[] outputs, CoefficientSetReader coefficientSetReader,
								  Function function, Period requestedPeriod, int functionId,
								  Variable[] inputVariables, Variable[] outputVariables, TaskRunDescriptor taskRunDescriptor,
								  RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader,
								  CustomFlagSources customFlagSources, TimeStep timeStep) throws Exception {

		verifyFunction(function);
		FunctionType functionType = getFunctionType(function);

		TimeSeriesArray[] allInputs = TransformationModuleUtils.toSingleList(inputs);
		//todo: check if validation rules are only used for value->value

		TransformationRunnerUtils.validateValueTypeScalarOrCoverage(allInputs, outputs, coefficients);
		Location[] validationRuleLocations = getLocations(outputs);

		// collect the sorted output times for which this transformation needs to be calculated.
		long[] times = TransformationModuleUtils.createTimes(outputs, Period.ANY_TIME);

		// return if no output available
		if (times == null) return;

		CoefficientSetProvider coefficientSetProvider = createCoefficientSetProvider(function, coefficients, times,
				coefficientSetReader, outputs);
		if (coefficientSetProvider == null && function instanceof CoefficientSetConsumer) return;

		ValidationRules validationRules = function instanceof ValidationRulesProvider
				? ((ValidationRulesProvider) function).provideValidationRules()
				: null;

		if (log.isDebugEnabled()) log.debug("Starting initialization of function");
		TimeSeriesArray outputFirst = outputs[0];
		boolean isGrid = outputFirst.isCoverage();
		boolean isAggregateFloats = isGrid && function instanceof AggregationFloats;

		// if true: one function is needed to run iteratively for each coverage cell;
		// if false : one function is needed to calculate all coverage cells at once

		int cellCount = -1;
		// These per-output arrays are only allocated for grid functions that run per cell.
		float[][] outputValues = new float[outputs.length][];
		byte[][] outputFlagSources = new byte[outputs.length][];
		// cellCount stays -1 for scalar output and is only used on grid paths.
		cellCount = calculateCellCount(outputFirst, isGrid, cellCount);

		float[] outputCoverageValues = Clasz.floats.emptyArray();

		// create array of functions or floats and initialize the functions
		Function[] functions;
		// Grid output without AggregationFloats runs one copied function per cell.
		// AggregationFloats handles all cells in one function through the variables' doubles.
		if (isGrid && !isAggregateFloats) {

			functions = createAndInitializeGridFunctions(outputs, function, cellCount, outputValues, outputFlagSources);
		} else if (isAggregateFloats) {
			// set arrays with function output values
			initFloats(outputVariables, inputVariables, cellCount);
			functions = new Function[]{function};

			// notify function that we are using grids and cellcount of required geometry
			outputCoverageValues = new float[cellCount];
			if (function instanceof InitializableFloats) ((InitializableFloats) function).initFloats(cellCount);
		} else {
			functions = initScalarFunction(function);
		}

		CoefficientSetBaseComplexType[] currentCoefficientSets = new CoefficientSetBaseComplexType[functions.length];

		if (log.isDebugEnabled()) log.debug("Starting calculation");

		boolean allowMultipleForecasts = function instanceof MultipleForecastsInputFunction;
		boolean isUseUnreliableValues = function instanceof UseUnreliableInputValueFunction
				&& ((UseUnreliableInputValueFunction) function).useUnreliables();

		CoefficientSet curCoefficientSet = null;

		// This holds only for an ExtendViewPeriodInputFunction with exactly one output series
		// whose time step is irregular. In that case the first output time step is never written
		// by the flusher.
		boolean canHaveAcceptedOutputTimesBeforeRequestedPeriod = (function instanceof ExtendViewPeriodInputFunction)
				&& !outputFirst.getTimeStep().isRegular()
				&& outputs.length == 1;

		// Discard first output timestep if function is of ExtendViewPeriodInputFunction type
		// and 1 non regular output time series is selected
		boolean firstTimeStepDiscarded = false;
		if (canHaveAcceptedOutputTimesBeforeRequestedPeriod) {
			firstTimeStepDiscarded = true;
			((Flusher) outputs[0].getFlusher()).skipWriteFirstTimeStep();
		}

		// common period and time step of the input time series
		Period commonInputsPeriod = TimeSeriesUtils.getCommonPeriod(inputs);
		long commonTimeStepMillis = TimeSeriesUtils.getCommonTimeStepMillis(inputs);

		for (int timeIndex = 0; timeIndex < times.length; timeIndex++) {
			long curTime = times[timeIndex];
			resetOutputVariableFields(outputVariables, outputs, timeIndex, curTime);

			// update coefficient values for current timeIndex
			boolean breakCalculationLoopDueToEmptyCoefficientSet = !updateCoefficientSetForCurrentTime(function,
					curCoefficientSet, curTime, coefficientSetProvider, functions, currentCoefficientSets);
			if (breakCalculationLoopDueToEmptyCoefficientSet) continue;

			// This starts true for every output time. Any input read in
			// addInputsForMultipleTimeFunction whose flag is not DELETED clears it, and
			// createOutputFlag then receives the result. The flag is kept on the instance rather
			// than passed along, so one runner instance holds it across all calls.
			allInputDeleted = true;
			int inputCount = 0;
			if (functionType == FunctionType.AGGREGATION) {
				Aggregation aggregationFunction = (Aggregation) functions[0];
				int forecastCount = getForecastCount(inputs, aggregationFunction, allowMultipleForecasts);
				if (log.isDebugEnabled()) log.debug("Forecast count = " + forecastCount);

				// collect all input times
				long[][] forecastsInputTimes =
						getInputTimesPerForecast(inputs, inputVariables, requestedPeriod, aggregationFunction,
								forecastCount, timeStep);
				for (long[] forecastInputTimes : forecastsInputTimes) inputCount += forecastInputTimes.length;

				// No input times means nothing is calculated or written for this output time. If
				// this happens at the very first time with a time step set, the first time step is
				// also kept from being written. The flag makes sure the flusher is told only once.
				if (inputCount == 0) {
					if (timeIndex == 0 && timeStep != null && !firstTimeStepDiscarded) {
						firstTimeStepDiscarded = true;
						((Flusher) outputs[0].getFlusher()).skipWriteFirstTimeStep();
					}
					continue; // no input, no output, continue
				}

				startCalculation(inputCount, isGrid, isAggregateFloats, functions, cellCount);

				// The result is true if at least one forecast inserted all its times. A forecast
				// that stopped early still leaves the inputs it had already added in the function.
				if (!addInputToFunction(inputs, inputVariables, validationRules, isGrid, isAggregateFloats, functions,
						isUseUnreliableValues, forecastCount, forecastsInputTimes, false, commonInputsPeriod,
						commonTimeStepMillis)) {
					continue; // no input inserted, continue with next calculation time
				}
				executeCalculateForAggregationFunction(outputs, outputVariables, isGrid, isAggregateFloats, cellCount,
						outputValues, outputFlagSources, functions, timeIndex, curTime);
			} else if (functionType == FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME) {
				executeCalculate(outputs, function, outputVariables, isGrid, timeIndex, curTime);
			}

			// copy values to the output time series
			copyOutputFromFunctionToOutputTimeSeries(outputs, function, functionId, outputVariables, customFlagSources,
					allInputs, validationRuleLocations, validationRules, isGrid, isAggregateFloats, cellCount,
					outputValues, outputFlagSources, outputCoverageValues, timeIndex, curTime, inputCount);
		}
	}

	private void verifyFunction(Function function) {
		// Any function that is not a Calculation is rejected before anything else is done.
		if (!(function instanceof Calculation)) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " can only handle functions that implement " +
					"interface "
					+ Calculation.class.getSimpleName());
		}
	}

	private FunctionType getFunctionType(Function function) {
		FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
		// Only aggregation and multiple-time-to-single-time functions are accepted, and any other
		// type throws.
		if (functionType != FunctionType.AGGREGATION && functionType != FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle "
					+ function.getClass().getSimpleName());
		}
		return functionType;
	}

	/**
	 * A grid output without a required geometry aborts the run. Otherwise the cell count is the
	 * geometry size.
	 */
	private static int calculateCellCount(TimeSeriesArray outputFirst, boolean isGrid, int cellCount) throws Exception {
		if (isGrid) {
			final Geometry requiredGeometry = outputFirst.getRequiredGeometry();
			if (requiredGeometry == null) {
				throw new Exception("RequiredGeometry not set for time series " + outputFirst.getHeader()
						+ ". Please check if there is a valid grid definition present for this time series in the configuration.");
			}
			cellCount = requiredGeometry.size();
		}
		return cellCount;
	}

	private boolean addInputToFunction(final TimeSeriesArrays[] inputs,
									   final Variable[] inputVariables,
									   final ValidationRules validationRules,
									   final boolean isGrid,
									   final boolean isAggregateFloats,
									   final Function[] functions,
									   final boolean isUseUnreliableValues,
									   final int forecastCount,
									   final long[][] forecastsInputTimes,
									   boolean inputInserted,
									   final Period commonInputsPeriod,
									   final long commonTimeStepMillis)
			throws Exception {

		for (int forecastIdx = 0; forecastIdx < forecastCount; forecastIdx++) {
			// collect time series for multiple time function
			// by only adding forecast/ensemble member for current index
			TimeSeriesArray[] currentInputs = getInputArraysForCurrentForecast(inputs, inputVariables, forecastIdx);
			inputInserted |= addInputsForMultipleTimeFunction(forecastsInputTimes[forecastIdx],
					currentInputs, inputVariables, functions, isGrid, isAggregateFloats, isUseUnreliableValues,
					validationRules, commonInputsPeriod, commonTimeStepMillis);
		}
		return inputInserted;
	}

	private void copyOutputFromFunctionToOutputTimeSeries(final TimeSeriesArray[] outputs,
														  final Function function,
														  final int functionId,
														  final Variable[] outputVariables,
														  final CustomFlagSources customFlagSources,
														  final TimeSeriesArray[] allInputs,
														  final Location[] validationRuleLocations,
														  final ValidationRules validationRules,
														  final boolean isGrid,
														  final boolean isAggregateFloats,
														  final int cellCount,
														  final float[][] outputValues,
														  final byte[][] outputFlagSources,
														  final float[] outputCoverageValues,
														  final int timeIndex,
														  final long curTime,
														  int validInputCount) throws Exception {

		for (int outputIdx = 0; outputIdx < outputVariables.length; outputIdx++) {
			TimeSeriesArray output = outputs[outputIdx];
			// With a single output, the calculation times are that output's own times, so the time
			// index serves as the array index. Several outputs need a lookup, and -1 skips this
			// output.
			int index = outputVariables.length == 1 ? timeIndex : output.indexOfTime(curTime);
			if (index == -1) continue;
			Flag flag;
			if (!isGrid && !isAggregateFloats) {
				output.setValue(index, outputVariables[outputIdx].value);
				flag = outputVariables[outputIdx].flag;

				// set new value flag if rules defined
				if (validationRules != null && allInputs != null && allInputs.length > 0) {
					TimeSeriesArray input = allInputs[0];
					// Some functions (for instance passing output of a previous timestep as input)
					// use a function input count that differs from allInputs.length, which is already set to use with validation rules.
					// Use this function input count instead if available. Note that this will typically be ONCE per time step,
					// and NOT per actual input.
					if (function instanceof ValidationRulesInputCountProvider) {
						// MULTIPLE_TIME_TO_SINGLE_TIME functions never go through the aggregation
						// input path, so the passed count stays 0. The count must then come from
						// the function itself, which executeCalculate enforces.
						validInputCount = ((ValidationRulesInputCountProvider) function).provideInputCount();
					}
					// Which rule applies depends on whether the first input's time step is
					// regular, not the output's.
					int ruleNumber = validationRules.getValidationRule(validInputCount, input.getHeader().getTimeStep().isRegular(),
							validationRuleLocations[outputIdx]);
					// -1 means no rule matched. The value becomes NaN with COMPLETED_UNRELIABLE.
					if (ruleNumber != -1) {
						flag = validationRules.getOutputValueFlag(ruleNumber);
						if (flag.isUnreliable()) {
							output.setValue(index, Float.NaN);
						}
						String customFlagSourceId = validationRules.getOutputCustomFlagSourceId(ruleNumber);
						if (customFlagSourceId != null) {
							CustomFlagSource customFlagSource = customFlagSources.get(customFlagSourceId);
							if (customFlagSource != null) outputVariables[outputIdx].flagSource = customFlagSource.toByte();
							else log.error("Unknown custom flagsource id: " + customFlagSourceId + " found");
						}
					} else {
						// no rule applicable, set to missing
						flag = Flag.COMPLETED_UNRELIABLE;
						output.setValue(index, Float.NaN);
					}
					// Rule inputs are cleared after each output so the next time step starts
					// empty.
					validationRules.clear();
				}
			} else if (isAggregateFloats) {
				// use the coverage values (=all grid cell outputs) to create a coverage object for the output time series
				Coverage coverageFloats = createCoverageFromOutputValues(outputVariables[outputIdx],
						allInputs[0], validationRuleLocations[outputIdx], validationRules, cellCount,
						outputCoverageValues, validInputCount, output);
				output.setValue(index, coverageFloats);
				flag = outputVariables[outputIdx].flag;
				resetFloats(outputVariables);
			} else { // grid output
				// replace the Infinity values (these arise from divisions by zero etc.) by NaN's
				FloatArrayUtils.replaceInfinity(outputValues[outputIdx], Float.NaN);

				// Store NaN values as missing in the output time series.
				if (!FloatArrayUtils.containsNonNaN(outputValues[outputIdx])) {
					output.setValueMissing(index);
				} else {
					output.setValue(index, outputValues[outputIdx], output.getRequiredGeometry());
				}

				// determine most severe flag for multiple values
				// convert byte[] elements as flags to create potential flags
				final byte maxFlag = TransformationModuleUtils.determineFlagForMultipleValues(outputValues[outputIdx],
						outputFlagSources[outputIdx]);
				flag = Flag.get(maxFlag);
			}

			output.setComment(index, outputVariables[outputIdx].comment);

			// determine the output flag from the function flag, function id and input state
			flag = TransformationModuleUtils.createOutputFlag(flag, functionId, allInputDeleted,
					output.getTimeStep().isRegular());
			output.setFlag(index, flag.toByte());

			// set the flag source if available
			if (outputVariables[outputIdx].flagSource != -1)
				output.setFlagSource(index, outputVariables[outputIdx].flagSource);

			// Flushed once per output and time step.
			output.flush();
		}
	}

	private static Function[] initScalarFunction(Function function) throws Exception {
		final Function[] functions;
		functions = new Function[]{function};
		if (function instanceof Initializable) ((Initializable) function).init();
		return functions;
	}

	private static Function[] createAndInitializeGridFunctions(final TimeSeriesArray[] outputs,
															   final Function function,
															   final int cellCount,
															   final float[][] outputValues,
															   final byte[][] outputFlagSources) throws Exception {
		final Function[] functions;
		functions = new Function[cellCount];
		for (int functionIdx = 0; functionIdx < functions.length; functionIdx++) {
			functions[functionIdx] = copyFunction(function);

			if (functions[functionIdx] instanceof Initializable) ((Initializable) functions[functionIdx]).init();
		}
		for (int i = 0; i < outputs.length; i++) {
			outputValues[i] = new float[cellCount];
			outputFlagSources[i] = new byte[cellCount];
		}
		return functions;
	}

	private static Coverage createCoverageFromOutputValues(final Variable variable, final TimeSeriesArray input,
														   final Location location,
														   final ValidationRules validationRules, int cellCount,
														   final float[] coverageValues, final int validInputCount,
														   final TimeSeriesArray output) {

		// Output doubles are narrowed to float per cell. Validation rules are applied per cell,
		// and a cell without a matching rule or with an unreliable rule flag becomes NaN.
		for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
			float curValue = (float) variable.doubles[cellIdx];

			if (validationRules != null) {
				int ruleNumber = validationRules.getValidationRule(validInputCount, cellIdx, input.getHeader().getTimeStep().isRegular(), location);
				if (ruleNumber != -1) {
					if (TimeSeriesArray.isUnreliable(validationRules.getOutputValueFlag(ruleNumber).toByte()))
						curValue = Float.NaN;
				} else curValue = Float.NaN;
			}

			// The same array is refilled every time step.
			coverageValues[cellIdx] = curValue;
		}
		Floats floats = new Floats(coverageValues, output.getDefaultValueResolution());

		floats.freeze();
		Coverage coverage = new Coverage(output.getRequiredGeometry(), floats);
		return coverage;
	}

	private void executeCalculateForAggregationFunction(final TimeSeriesArray[] outputs,
														final Variable[] outputVariables,
														final boolean isGrid,
														final boolean isAggregateFloats,
														final int cellCount,
														final float[][] outputValues,
														final byte[][] outputFlagSources,
														final Function[] functions,
														final int timeIndex,
														final long curTime) throws Exception {
		// for each output variable calculate
		if (isGrid && !isAggregateFloats) { // isGrid && !isAggregateFloats -> function should be iteratively run for
			// ALL grid cells
			for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
				executeCalculateForEachCell(outputs, outputVariables, outputValues, outputFlagSources,
						functions[cellIdx], timeIndex, curTime, cellIdx);
			}
		} else calculateScalarOrFloats(outputs, outputVariables, isAggregateFloats, functions, timeIndex, curTime);
	}

	private void executeCalculate(final TimeSeriesArray[] outputs, final Function function,
								  final Variable[] outputVariables, final boolean grid, final int timeIndex,
								  final long curTime) throws Exception {

		// Grids and multiple forecasts are rejected for this function type.
		if (grid)
			throw new UnsupportedOperationException("Grid input/output not implemented for functions with functionType " +
					"MULTIPLE_TIME_TO_SINGLE_TIME.");

		if (function instanceof MultipleForecastsInputFunction)
			throw new UnsupportedOperationException("Multiple forecasts as input not implemented for functions with functionType " +
					"MULTIPLE_TIME_TO_SINGLE_TIME.");

		// This type never reports an input count through the runner, so validation rules are only
		// accepted together with an input count provider.
		if (function instanceof ValidationRulesProvider && !(function instanceof ValidationRulesInputCountProvider)) {
			throw new Exception(function + " is implementing ValidationRulesProvider and is of functionType "
					+ "MULTIPLE_TIME_TO_SINGLE_TIME"
					+ ". It should therefore also implement ValidationRulesInputCountProvider.");
		}

		resetOutputVariableFields(outputVariables, outputs, timeIndex, curTime);
		((Calculation) function).calculate();
	}

	private void executeCalculateForEachCell(final TimeSeriesArray[] outputs, final Variable[] outputVariables,
											 final float[][] outputValues, final byte[][] outputFlagSources,
											 final Function function, final int timeIndex, final long curTime,
											 final int cellIdx) throws Exception {

		//todo: support multiple forecasts in combination with grids

		resetOutputVariableFields(outputVariables, outputs, timeIndex, curTime);
		((Calculation) function).calculate();
		storeFlagsAndOutputVariables(outputVariables, outputValues, outputFlagSources, cellIdx);
	}

	private void storeFlagsAndOutputVariables(final Variable[] outputVariables, final float[][] outputValues,
											  final byte[][] outputFlagSources, final int cellIdx) {
		for (int j = 0; j < outputVariables.length; j++) {
			// add output for current grid cell function
			outputValues[j][cellIdx] = outputVariables[j].value;

			Flag flagValue = outputVariables[j].flag;
			// A null flag is stored as -1.
			outputFlagSources[j][cellIdx] = flagValue == null ? (byte) -1 : flagValue.toByte();
		}
	}

	private static void calculateScalarOrFloats(final TimeSeriesArray[] outputs, final Variable[] outputVariables,
												final boolean isAggregateFloats, final Function[] functions,
												final int timeIndex,
												final long curTime) throws Exception {
		// in case function is Scalar or Floats instance
		resetOutputVariableFields(outputVariables, outputs, timeIndex, curTime);
		if (isAggregateFloats) ((CalculationFloats) functions[0]).calculateFloats();
		else ((Calculation) functions[0]).calculate();
	}

	private static Location[] getLocations(final TimeSeriesArray[] timeSeriesArrays) {
		final Location[] locations = new Location[timeSeriesArrays.length];
		for (int i = 0, n = locations.length; i < n; i++) {
			final TimeSeriesHeader header = timeSeriesArrays[i].getHeader();
			// Outputs whose header is not a FEWS header get a null location for rule lookup.
			if (header instanceof FewsTimeSeriesHeader)
				locations[i] = ((FewsTimeSeriesHeader) header).getLocation();
		}
		return locations;
	}

	private static void initFloats(Variable[] inputVariables, Variable[] outputVariables, int cellCount) {
		for (final Variable variable : inputVariables) {
			variable.doubles = new double[cellCount];
		}
		for (final Variable variable : outputVariables) {
			variable.doubles = new double[cellCount];
		}
	}

	private static void resetFloats(Variable[] variables) {
		for (final Variable variable : variables) {
			java.util.Arrays.fill(variable.doubles, 0);
		}
	}

	private static void startCalculation(int inputCount, boolean isGrid, boolean isAggregateFloats, Function[] functions,
										 int cellCount)
			throws Exception {
		// Grid functions each start with the same input count, once per output time.
		if (isGrid && !isAggregateFloats) { // one function per grid cell
			for (int functionIdx = 0; functionIdx < cellCount; functionIdx++)
				((Aggregation) functions[functionIdx]).startCalculation(inputCount);
		} else ((Aggregation) functions[0]).startCalculation(inputCount);
	}

	/**
	 * Move values of {@code arrays} corresponding to {@code times} to the corresponding
	 * <code>variables</code> and add them as input to the functions
	 * (see {@link Aggregation#addInput(int)}).
	 *
	 * @param times        the time values of the selected forecast to add
	 * @param arrays       all input time series
	 * @param variables    populated with current values of {@code arrays} as side-effect
	 * @param functions    array of created functions
	 * @param coverage     true when the output is a grid
	 * @param aggrFloats   true when the function calculates all grid cells at once
	 * @param unreliableAllowed true when unreliable input values may be used
	 * @param validationRules validation rules to collect the input for, or null
	 * @param inputPeriod  the period for which coverages may be calculated (period of transformation if available,
	 *                     else null)
	 * @param inputTimeStepMillis the (expected) timestep millis of coverage values (timestep of transformation if available,
	 *                            else 0)
	 * @return {@code true} when input is inserted, {@code false} when break detected.
	 * @throws Exception forwarded from Function.addInput
	 */
	private boolean addInputsForMultipleTimeFunction(
			long[] times,
			TimeSeriesArray[] arrays,
			Variable[] variables,
			Function[] functions,
			boolean coverage,
			boolean aggrFloats,
			boolean unreliableAllowed,
			ValidationRules validationRules, Period inputPeriod, long inputTimeStepMillis) throws Exception {

		// With validation rules only one input series is allowed. The collected rule input is
		// reset for each forecast.
		if (validationRules != null) {
			if (arrays.length > 1) {
				throw new Exception(
						"Validation Rules are not supported for transformations with more than 1 input time series");
			}
			validationRules.clear();
		}

		// Both a period and a non-zero common step are needed to use the fast index lookup.
		boolean haveTransformationViewPeriod =  inputPeriod != null && inputTimeStepMillis!=0;

		long viewPeriodStartTime = haveTransformationViewPeriod ? inputPeriod.getStartTime() : Long.MIN_VALUE;
		long viewPeriodEndTime = haveTransformationViewPeriod ? inputPeriod.getEndTime() : Long.MIN_VALUE;

		// When no common step is known, this array holds the previous input time per variable, not
		// a step. Each step is then the gap to the previous time. For example, times 00:00, 06:00
		// and 12:00 give 21,600,000 ms for the second and third times.
		long[] inputTimeStepMilliss = inputTimeStepMillis==0L ? new long[arrays.length] : null;

		for (int timeIndex = 0; timeIndex < times.length; timeIndex++) {
			long time = times[timeIndex];


			if (coverage && !aggrFloats) {
				int cellCount = functions.length;
				float[][] cellValues = new float[arrays.length][];
				Flag[] flags = new Flag[arrays.length];
				byte[] flagSources = new byte[arrays.length];
				String[] comments = new String[arrays.length];
				long[] coverageTimes = new long[arrays.length];
				long[] timeStepsMilliss = new long[arrays.length];

				for (int i = 0; i < arrays.length; i++) cellValues[i] = new float[cellCount];

				for (int varIdx = 0; varIdx < arrays.length; varIdx++) {
					TimeSeriesArray input = arrays[varIdx];
					// With a transformation view period, the index comes from the common start,
					// end and step alone. The same index is therefore used for every input, which
					// assumes all inputs share that period and step.
					int index = haveTransformationViewPeriod ?
							TimeSeriesUtils.fastIndexOfTime(time, inputTimeStepMillis, viewPeriodStartTime, viewPeriodEndTime)
							: input.indexOfTime(time);

					// A gap in one variable fills all its cells with NaN and marks time and step
					// with Long.MIN_VALUE. The other variables still feed the cell functions.
					if (index == -1) {
						//note: if a variable has a datagap then fill the array with NaNs;
						//todo: handle function defaults
						Arrays.fill(cellValues[varIdx], Float.NaN);
						flags[varIdx] = null;
						flagSources[varIdx] = -1;
						comments[varIdx] = null;
						coverageTimes[varIdx] = Long.MIN_VALUE;
						timeStepsMilliss[varIdx] = Long.MIN_VALUE;
						continue;
					}
					coverageTimes[varIdx] = time;

					if (inputTimeStepMillis!=0L) {
						timeStepsMilliss[varIdx] = inputTimeStepMillis;
					} else if (timeIndex == 0) {
						// The first time has no predecessor, so its period length is taken from
						// the input series itself.
						timeStepsMilliss[varIdx] = TransformationRunnerUtils.determinePeriodLength(input, index);
						inputTimeStepMilliss[varIdx] = time;
					} else {
						timeStepsMilliss[varIdx] = time - inputTimeStepMilliss[varIdx];
						inputTimeStepMilliss[varIdx] = time;
					}

					Flag flag = Flag.get(input.getFlag(index));
					if (flag != Flag.DELETED) {
						allInputDeleted = false;
					}
					flags[varIdx] = flag;
					flagSources[varIdx] = input.getFlagSource(index);
					comments[varIdx] = input.getComment(index);

					Coverage coverage1 = input.getCoverage(index);
					boolean unreliable = input.isValueUnreliable(index);
					// A missing coverage, or an unreliable one when unreliables are not allowed,
					// is treated like a gap for the cell values. Its flag, source and comment are
					// still passed on.
					if (coverage1 == null || (unreliable && !unreliableAllowed)) {
						// no usable coverage: all cell values are NaN
						Arrays.fill(cellValues[varIdx], Float.NaN);
					} else {
						try {
							coverage1.read(cellValues[varIdx]);
						} catch (IOException e) {
							throw new Exception("Error while trying to read coverage values in MultipleTimeTransformationRunner.");
						}
					}
				}
				// Values are read per variable first and handed out per cell afterwards. Every
				// cell function gets the same flag, source, comment and time, and only the value
				// differs. variables and arrays must have the same length.
				for (int i = 0; i < cellCount; i++) {
					for (int k = 0; k < variables.length; k++) {
						Variable variable = variables[k];
						variable.value = cellValues[k][i];
						variable.flag = flags[k];
						variable.flagSource = flagSources[k];
						variable.comment = comments[k];
						variable.time = coverageTimes[k];
						variable.timeStepMillis = timeStepsMilliss[k];
					}
					((Aggregation) functions[i]).addInput(timeIndex);
				}
			} else { // scalar

				for (int varIdx = 0; varIdx < arrays.length; varIdx++) {
					TimeSeriesArray input = arrays[varIdx];
					Variable variable = variables[varIdx];
					int index = haveTransformationViewPeriod ?
							TimeSeriesUtils.fastIndexOfTime(time, inputTimeStepMillis, viewPeriodStartTime, viewPeriodEndTime)
							: input.indexOfTime(time);

					if (index == -1) {
						variable.value = Float.NaN;
						variable.flag = null;
						variable.flagSource = -1;
						variable.comment = null;
						variable.time = Long.MIN_VALUE;
						variable.timeStepMillis = Long.MIN_VALUE;
						if (aggrFloats) {
							// The interrupt check runs only for arrays over 1000 cells, before a
							// fill that may take noticeable time.
							if (variable.doubles.length>1000) ThreadUtils.checkInterrupted();
							java.util.Arrays.fill(variable.doubles, Double.NaN);
						}
						continue;
					}

					int valueSource = input.getValueSource(index);
					// A value source of 5 stops input collection for this forecast at once. The
					// remaining times are not added, and false is returned so the caller can skip
					// this output time.
					if (valueSource == 5) {
						return false;
					}
					if (input.isValueUnreliable(index) && !unreliableAllowed) {
						variable.value = Float.NaN;
						if (aggrFloats) {
							if (variable.doubles.length>1000) ThreadUtils.checkInterrupted();
							Arrays.fill(variable.doubles, Double.NaN);
						}
					} else {
						// For AggregationFloats, the whole grid of this variable at this time is
						// read into its doubles.
						if (aggrFloats) {
							// Read all grid values (for one variable, at current time) into the variable's doubles
							Coverage inputCoverage = input.getCoverage(index);
							if (inputCoverage == null) Arrays.fill(variable.doubles, Double.NaN);
							else inputCoverage.getValues().read(variable.doubles);
						} else
							variable.value = input.getValue(index);
					}

					// copy  flag, flagSource and comment -field
					Flag flag = Flag.get(input.getFlag(index));
					if (flag != Flag.DELETED) allInputDeleted = false;
					variable.flag = flag;

					// Rule input is collected only on the scalar path, using the value and flag
					// after the unreliable check.
					if (validationRules != null) validationRules.addInput(variable.flag, variable.value);

					variable.flagSource = input.getFlagSource(index);
					variable.comment = input.getComment(index);
					variable.time = time;

					if (inputTimeStepMillis!=0L) {
						variable.timeStepMillis = inputTimeStepMillis;
					} else if (timeIndex == 0) {
						variable.timeStepMillis = TransformationRunnerUtils.determinePeriodLength(input, index);
						inputTimeStepMilliss[varIdx] = time;
					} else {
						variable.timeStepMillis = time - inputTimeStepMilliss[varIdx];
						inputTimeStepMilliss[varIdx] = time;
					}
				}
				Aggregation function = (Aggregation) functions[0];
				if (aggrFloats) {
					// Use the float array to update the value "cache" that is present in the function
					// so it contains the values for the current timeIndex. (aggregation methods also use this)

					((AggregationFloats) function).addFloatsInput();
				} else {
					function.addInput(timeIndex);
				}
			}
		}
		return true;
	}

	/**
	 * Get the amount of forecasts from the given inputs.
	 * Multiple forecasts are only allowed for one variable and only when {@code multipleForecastsInputAllowed} is true.
	 *
	 * @param inputs the input time series per variable
	 * @param function the aggregation function
	 * @param multipleForecastsInputAllowed true when the function accepts multiple forecasts as input
	 * @return the total number of forecasts
	 */
	private static int getForecastCount(
			TimeSeriesArrays[] inputs,
			Aggregation function,
			boolean multipleForecastsInputAllowed) {
		// Only one input group may hold more than one series, and the largest size sets the
		// forecast count. For example, sizes [1, 5] give 5, while [3, 5] throw because two groups
		// have several series. Groups with a single series are reused for every forecast.
		int forecastCount = 1;
		for (int i = 0; i < inputs.length; i++) {
			TimeSeriesArrays arrayGroup = inputs[i];
			if (arrayGroup.isEmpty())
				throw new IllegalStateException("No input time series found for input time series " + i);
			if (arrayGroup.size() > 1 && !multipleForecastsInputAllowed) {
				throw new IllegalStateException("Multiple input time series per variable found for input time series "
						+ i
						+ ". This is only allowed for functions that implement interface "
						+ MultipleForecastsInputFunction.class.getSimpleName());
			}
			if (arrayGroup.size() > 1 && forecastCount > 1) {
				throw new IllegalStateException("Multiple forecast variables found for function "
						+ function.getClass().getSimpleName()
						+ ". Only one forecast variable allowed for a function that implements interface "
						+ MultipleForecastsInputFunction.class.getSimpleName());
			}
			if (arrayGroup.size() > forecastCount) {
				forecastCount = arrayGroup.size();
			}
		}
		return forecastCount;
	}

	/**
	 * For each forecast determine all calculation and view period times.
	 *
	 * @param inputs
	 * @param variables
	 * @param period
	 * @param aggregation
	 * @param forecastCount
	 * @param timeStep
	 * @return all times for which needs to be calculated for each forecast.
	 * @throws Exception
	 */
	private static long[][] getInputTimesPerForecast(
			TimeSeriesArrays[] inputs,
			Variable[] variables,
			Period period,
			Aggregation aggregation,
			int forecastCount,
			TimeStep timeStep) throws Exception {

		long[][] forecastsInputTimes = new long[forecastCount][];
		for (int i = 0; i < forecastCount; i++) {
			TimeSeriesArray[] forecastArrays = getInputArraysForCurrentForecast(inputs, variables, i);
			forecastsInputTimes[i] = getInputTimes(forecastArrays, period, aggregation, timeStep);
		}
		return forecastsInputTimes;
	}

	/**
	 * Selects for each input the time series of the given forecast (or the only one available)
	 * and sets its header in the corresponding variable.
	 *
	 * @param inputs
	 * @param variables
	 * @param forecastIdx
	 * @return inputs for current forecast (TimeSeriesArray[] of size inputs.length)
	 */
	private static TimeSeriesArray[] getInputArraysForCurrentForecast(
			TimeSeriesArrays[] inputs,
			Variable[] variables,
			int forecastIdx) {

		TimeSeriesArray[] forecastInputs = new TimeSeriesArray[inputs.length];

		for (int inputIdx = 0, n = inputs.length; inputIdx < n; inputIdx++) {
			final TimeSeriesArrays arrayGroup = inputs[inputIdx];
			// A group with a single series always supplies index 0, whatever the forecast index.
			final int idx = arrayGroup.size() == 1 ? 0 : forecastIdx;
			forecastInputs[inputIdx] = arrayGroup.get(idx);
		}

		for (int varIndex = 0; varIndex < forecastInputs.length; varIndex++) {
			// As a side effect, this sets the input variables' headers to the series of the
			// selected forecast.
			variables[varIndex].header = forecastInputs[varIndex].getHeader();
		}

		return forecastInputs;
	}

	/**
	 * Returns the times at which input of multiple time function aggregate function has to be added.
	 * Obtained from function if available and else view period - times.
	 *
	 * @param inputs
	 * @param period   view period of task
	 * @param function
	 * @return the merged input times
	 * @throws Exception
	 */
	private static long[] getInputTimes(TimeSeriesArray[] inputs, Period period, Aggregation function,
										TimeStep transformationTimeStep)
			throws Exception {
		List<long[]> inputTimesList = new ArrayList<long[]>();

		if (function instanceof PeriodicFunction) {
			PeriodicFunction periodicFunction = (PeriodicFunction) function;
			Period[] inputPeriods = periodicFunction.getInputPeriods(period);
			addInputTimes(inputs, inputPeriods, function, inputTimesList);
		} else {
			Period inputPeriod = new Period(function.getStartTime(), function.getEndTime());
			// When a transformation time step is given, a non-periodic function's input window
			// counts only if it lies wholly inside the requested period. Otherwise no times are
			// added, and the output time is skipped for lack of input.
			if (transformationTimeStep == null || period.contains(inputPeriod)) {
				addInputTimes(inputs, inputPeriod, function, inputTimesList);
			}
		}

		long[] inputTimes = LongArrayUtils.merge(inputTimesList.toArray(new long[inputTimesList.size()][]));

		return inputTimes;
	}

	/**
	 * Add all times in the specified periods to the inputTimesList.
	 *
	 * @param inputs
	 * @param inputPeriods
	 * @param function
	 * @param inputTimesList
	 * @throws Exception
	 */
	private static void addInputTimes(TimeSeriesArray[] inputs, Period[] inputPeriods, Aggregation function,
									  List<long[]> inputTimesList) throws Exception {
		for (Period inputPeriod : inputPeriods) {
			addInputTimes(inputs, inputPeriod, function, inputTimesList);
		}
	}

	/**
	 * Add the input times within the specified period and for which a function result should be calculated,
	 * to the inputTimesList.
	 *
	 * @param inputs
	 * @param inputPeriod
	 * @param function
	 * @param inputTimesList
	 * @throws Exception
	 */
	private static void addInputTimes(TimeSeriesArray[] inputs, Period inputPeriod, Aggregation function,
									  List<long[]> inputTimesList)
			throws Exception {
		for (TimeSeriesArray input : inputs) {
			int startIndex = getIndex(input, inputPeriod.getStartTime(), function.getStartBoundary());
			int endIndex = getIndex(input, inputPeriod.getEndTime(), function.getEndBoundary());
			if (startIndex != -1 && endIndex != -1) {
				// Start and end indices are both inclusive. For example, start index 2 and end
				// index 5 add 4 times. If either boundary has no index, this input adds no times
				// for the period.
				inputTimesList.add(input.toTimesArray(startIndex, endIndex - startIndex+1));
			}
		}
	}

	private static int getIndex(TimeSeriesArray input, long time, Aggregation.InputBoundary inputBoundary)
			throws Exception {
		switch (inputBoundary) {
			case MATCH_OR_PREVIOUS:
				return input.lastIndexBeforeOrAtTime(time);
			case MATCH_OR_MISSING:
				// No exception in case exact match is not found
				return input.indexOfTime(time);
			case MATCH_OR_NEXT:
				return input.firstIndexAfterOrAtTime(time);
			case NEXT:
				return input.firstIndexAfterTime(time);
			default:
				throw new Exception("Unknown InputBoundary type: " + inputBoundary);
		}
	}

	/**
	 * Sets the current {@code time} and time step (dt) in the {@code variables} and resets their value, flag,
	 * flag source and comment.
	 */
	private static void resetOutputVariableFields(Variable[] variables, TimeSeriesArray[] outputs, int timeIndex, long time) {
		for (int i = 0; i < variables.length; i++) {
			// With a single output the time index is used directly, matching the index used when
			// copying the output.
			final int index = outputs.length == 1? timeIndex : outputs[i].indexOfTime(time);

			if (index == -1) {
				// No output for this time
				variables[i].time = Long.MIN_VALUE;
				variables[i].timeStepMillis = Long.MIN_VALUE;
			} else {
				variables[i].time = time;
				// This requires each output variable's header to be set already.
				TimeStep timeStep = variables[i].header.getTimeStep();
				// For a regular step at index 0, the step is taken from the time step definition.
				// For example, an hourly step at 12:00 gives 3,600,000 ms. An irregular series at
				// index 0 gets 0.
				if (timeStep.isRegular()) {
					if (index > 0) {
						variables[i].timeStepMillis = time - outputs[i].getTime(index - 1);
					} else {
						variables[i].timeStepMillis = time - timeStep.previousTime(time);
					}
				} else {
					if (index > 0) {
						variables[i].timeStepMillis = time - outputs[i].getTime(index - 1);
					} else {
						variables[i].timeStepMillis = 0;
					}
				}
			}
			variables[i].value = Float.NaN;
			variables[i].flag = null;
			variables[i].flagSource = -1;
			variables[i].comment = null;
		}
	}

	/**
	 * Builds a shallow copy for one grid cell. Only non-static fields declared directly on the
	 * concrete class are copied, so inherited fields keep whatever the new instance's constructor
	 * sets. Reference fields end up shared between the original and every copy.
	 */
	private static Function copyFunction(Function function) throws Exception {

		if (function == null)
			throw new IllegalArgumentException("function is null.");

		Class<?> functionClass = function.getClass();
		Function newFunction =
				(Function) TransformationModuleUtils.createNewInstanceForClass(functionClass);

		Field[] fields = functionClass.getDeclaredFields();

		for (Field field : fields) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				try {
					// A failure here is rethrown with the field and class names, so a field that
					// cannot be set stops the whole run.
					field.set(newFunction, field.get(function));
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new Exception(
							"Error while copying field " + field.toGenericString() + " in function " + functionClass.getSimpleName() + ".",
							e);
				}
			}
		}
		return newFunction;
	}


	private static CoefficientSetProvider createCoefficientSetProvider(Function function,
																	   TimeSeriesArray coefficients, long[] outputTimes,
																	   CoefficientSetReader coefficientSetReader,
																	   TimeSeriesArray[] outputs) throws Exception {
		if (function instanceof CoefficientSetConsumer) {
			final long[] times = coefficients != null ? coefficients.toTimesArray() : outputTimes;
			final float[] values = coefficients != null ? coefficients.toFloatArray() : null;
			final CoefficientSetRangeFactory factory = new CoefficientSetRangeFactory();
			final ArrayList coefficientSetRanges = factory.createCoefficientSetRange(values,
					coefficientSetReader, times, outputs[0].getHeader().getLocationId());
			// No coefficient set ranges means a null provider, with a debug message only.
			if (coefficientSetRanges == null) {
				if (log.isDebugEnabled())
					log.debug("Transformation for location " + outputs[0].getHeader().getLocationId() + " will be stopped.");
				return null;
			}
			return new CoefficientSetProvider(coefficientSetRanges);
		}
		return null;
	}

	private static boolean updateCoefficientSetForCurrentTime(final Function function,
															  final CoefficientSet oldCoeffSet,
															  final long times,
															  final CoefficientSetProvider coefficientSetProvider,
															  final Function[] functions,
															  final CoefficientSetBaseComplexType[] currentCoefficientSets) throws Exception {
		if (function instanceof CoefficientSetConsumer) {
			// The previous set is reused while the time lies within its validity, with both ends
			// inclusive.
			if (oldCoeffSet != null && times <= oldCoeffSet.getValidUntil() && oldCoeffSet.getValidFrom() <= times)
				return true;

			CoefficientSet coeffSet = coefficientSetProvider.retrieveValidCoefficientSet(times);
			if (coeffSet == null)
				return false; // no valid coefficient set, return
			if (log.isDebugEnabled()) log.debug("Valid Coefficient Set - starting time " + new Date(times) + " - : " + coeffSet);
			try {

				for (int i = 0; i < functions.length; i++) {
					Function calculation = functions[i];
					final CoefficientSetBaseComplexType coefficientSetComplexType = coeffSet.getCoefficientSetComplexType();
					// The reference check avoids passing the same coefficient set to a function
					// again for every time step.
					if (currentCoefficientSets[i] != coefficientSetComplexType) {
						((CoefficientSetConsumer) calculation).setCoefficientSet(coefficientSetComplexType);
						currentCoefficientSets[i] = coefficientSetComplexType;
					}
				}
			} catch (Exception e) {
				throw new Exception(e);
			}
		}
		return true;
	}

}
