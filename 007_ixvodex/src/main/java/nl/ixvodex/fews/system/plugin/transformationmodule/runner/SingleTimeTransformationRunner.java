/*
 * Runs a single-time calculation over each output time of a task period and writes one value,
 * flag, flag source and comment per output series at that time. The entry method first checks that
 * the function is a single-time Calculation, then builds the output times and splits them into
 * coefficient set ranges. For each range it hands the calculation its coefficient set and, if the
 * calculation asks for them, lookup tables and a csv config file. For each output time it may
 * inject rating curves, fills the shared input and output Variable objects from the input arrays,
 * calls calculate() and writes the results back, applying validation rules when the calculation
 * provides them. The Variable arrays are reused and overwritten at every time step, so any field
 * not set for a step keeps its earlier value or sentinel.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.ArrayList;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CsvFileConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.LookupTableConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurvesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.CopyCommentsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.LogStatisticProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.system.plugin.transformation.TransformationUtils.createTimes;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils.determineFunctionType;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils.toSingleList;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.createCoefficientSetList;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.determinePeriodLength;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.getInputIndex;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.setCalculationIndependentInputVariableFields;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.validateTimeSteps;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.validateValueTypeScalar;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.writeOutputComment;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.writeOutputFlag;
import static nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils.writeOutputFlagSource;
import static nl.ixvodex.util.timeseries.Flag.COMPLETED_UNRELIABLE;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.isDeleted;

/**
 * Runner for single-time transformation functions. Can run only functions that implement interface Calculation.
 */
public class SingleTimeTransformationRunner implements TransformationRunner {
	private static final Logger log = LogManager.getLogger();

	// ========================================================================================================================
	// Run
	// ========================================================================================================================

	@Override
	public void runTransformation(final TimeSeriesArray inputReferenceArray,
								  final TimeSeriesArrays[] inputArraysList,
								  final TimeSeriesArray[] outputArrays,
								  final CoefficientSetReader coefficientSetReader,
								  final Function function,
								  final Period task,
								  final int flagMode,
								  final Variable[] inputVariables,
								  final Variable[] outputVariables,
								  final TaskRunDescriptor taskRunDescriptor,
								  final RatingCurveReader ratingCurveReader,
								  final LookupTableReader lookupTableReader, // nullable, used with the lookup table
								  final CustomFlagSources customFlagSources, // used with custom flagSources
								  final TimeStep maxOutputTimeStep) throws Exception {
		// Validate arguments
		if (!(function instanceof Calculation))
			throw new IllegalArgumentException(getClass().getSimpleName() + " can only handle functions that implement interface " + Calculation.class.getSimpleName());
		// The function must pass both checks: it must implement Calculation and be classified as
		// single-time, otherwise the run stops with an IllegalArgumentException.
		if (determineFunctionType(function) != FunctionType.SINGLE_TIME)
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle " + function.getClass().getSimpleName());
		Calculation calculation = (Calculation) function;
		if (function instanceof MultipleForecastsInputFunction)
			throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle functions that implement " + MultipleForecastsInputFunction.class.getSimpleName());
		// The nested input arrays are flattened into one array, and position j in it is paired
		// with inputVariables[j] in the loop below.
		final TimeSeriesArray[] inputArrays = toSingleList(inputArraysList);
		validateTimeSteps(outputArrays, inputReferenceArray);
		validateValueTypeScalar(inputArrays, outputArrays, inputReferenceArray);

		// Define output
		final TimeSeriesArray outputArray = outputArrays[0];
		// When no output times fall in the task period, nothing is calculated or written.
		long[] outputTimes = createTimes(outputArrays, task);
		if (outputTimes == null || outputTimes.length == 0)
			return;

		// Each coefficient set covers an inclusive range of indices into outputTimes; a null list
		// ends the run without writing output.
		ArrayList<CoefficientSet> coefficientSetList = createCoefficientSetList(outputTimes, task, inputReferenceArray, coefficientSetReader, outputArray, taskRunDescriptor);
		if (coefficientSetList == null)
			return;

		// Initialize function
		if (log.isDebugEnabled())
			log.debug("Starting initialization of function:");

		// init() runs once per run, before the first coefficient set, not once per range or time
		// step.
		if (calculation instanceof Initializable) ((Initializable) calculation).init();

		// These options are read once and hold for the whole run; a calculation that lacks the
		// interface gets false or null.
		boolean useUnreliables = calculation instanceof UseUnreliableInputValueFunction && ((UseUnreliableInputValueFunction) calculation).useUnreliables();
		boolean usePreviousOutputs = calculation instanceof UsePreviousOutputValueFunction && ((UsePreviousOutputValueFunction) calculation).usePreviousOutputValue();
		boolean copyComments = calculation instanceof CopyCommentsProvider && ((CopyCommentsProvider) calculation).copyComments();
		ValidationRules validationRules = calculation instanceof ValidationRulesProvider ? ((ValidationRulesProvider) calculation).provideValidationRules() : null;
		// The output location is only looked up when validation rules exist, because only the rule
		// lookup below uses it.
		Location location = validationRules != null ? ((FewsTimeSeriesHeader) outputArray.getHeader()).getLocation() : null;

		// Output indices are derived as startIndex plus the position in outputTimes: if
		// outputTimes[0] sits at index 10 of the first output array, outputTimes[3] is written at
		// index 13.
		int startIndex = outputArray.indexOfTime(outputTimes[0]);

		for (CoefficientSet coefficientSet : coefficientSetList) {
			// Start and end are inclusive indices into outputTimes, not into the output array.
			int outputStartIndex = coefficientSet.getStartIndex();
			int outputEndIndex = coefficientSet.getEndIndex();

			// The coefficient set is pushed before any time step of its range, so each calculation
			// step sees the coefficients valid for its output time.
			if (calculation instanceof CoefficientSetConsumer) {
				((CoefficientSetConsumer) calculation).setCoefficientSet(coefficientSet.getCoefficientSetComplexType());

				// retrieve LookupTable and set to calculation (if consumeLookupTable is True)
				retrieveLookupTable(calculation, lookupTableReader, taskRunDescriptor);

				// activeFiles to calculation for finding csv file
				if (calculation instanceof CsvFileConsumer) {
					CsvFileConsumer calcCsvFile = (CsvFileConsumer) calculation;
					String csvFileName = calcCsvFile.getCsvFileName();
					// The csv file name given by the calculation selects an entry from the active
					// map layer files of the run, set again for each coefficient set.
					calcCsvFile.setConfigFile(taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveMapLayerFiles().get(csvFileName));
				}

			}

			if (coefficientSet != null && coefficientSet.getCoefficientSetComplexType() != null
				&& log.isDebugEnabled())
				log.debug("Valid Coefficient Set : " + coefficientSet);

			if (log.isDebugEnabled())
				log.debug("Starting calculation");

			// The upper bound is inclusive; a range with start 2 and end 4 runs three time steps.
			for (int i = outputStartIndex; i <= outputEndIndex; i++) {
				long outputTime = outputTimes[i];
				final int outputIndex = startIndex + i;

				// When the calculation consumes rating curves and none exists for this time, the
				// whole time step is skipped and its output is left untouched.
				if(!injectRatingCurve(taskRunDescriptor, ratingCurveReader, calculation, outputTime)) {
					continue;
				}

				// Prepare input
				boolean allInputDeleted = true;
				// Ends true only when the inputs were read up to the last array without meeting
				// value source 5 and the last array had a value at this time.
				boolean hasKnownInput = false;
				for (int j = 0; j < inputArrays.length; j++) {
					// Determine input index
					final int inputIndex = getInputIndex(inputArrays[j], calculation, outputTime);
					// An input without a value at this time gets NaN, a null flag and sentinel
					// fields, so it cannot carry over the previous step's value.
					if (inputIndex == -1) {
						resetInputFields(inputVariables[j]);
						continue;
					}

					// Determine if we have known (useful by FEWS) input; value source 5 stops fetching further input
					if (inputArrays[j].getValueSource(inputIndex) == 5) {
						hasKnownInput = false;
						break;
					}
					hasKnownInput = true;

					// Validation rules: determine if at least one input is a valid input
					byte flag = inputArrays[j].getFlag(inputIndex);
					// A single non-deleted input flag is enough to clear allInputDeleted, which is
					// later passed on to writing the output flag.
					if (!isDeleted(flag))
						allInputDeleted = false;

					// Prepare input variable
					setCalculationIndependentInputVariableFields(inputVariables[j], Flag.get(flag), inputArrays[j].getFlagSource(
						inputIndex),
								 inputArrays[j].getTime(inputIndex),
								 determinePeriodLength(inputArrays[j], inputIndex),
								 inputArrays[j].getComment(inputIndex));
					// An unreliable input reaches the calculation as NaN unless the calculation
					// opts in to unreliable values; its flag, time and comment are still filled
					// in.
					boolean inputUseUnreliable = !inputArrays[j].isValueUnreliable(inputIndex) || useUnreliables;
					inputVariables[j].value = inputUseUnreliable ? inputArrays[j].getValue(inputIndex) : Float.NaN;
				}

				// Skip procedure if there is no known input (but always do procedure if there is no input)
				if (!hasKnownInput && inputArrays.length > 0)
					continue;

				// Prepare output
				TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputArrays, outputVariables, outputIndex, outputTime);

				// Prepare previous output values
				if (usePreviousOutputs)
					resetPreviousOutputValue(outputVariables, outputArrays, outputIndex, outputTime);

				// Provide input and output elevations
				if (calculation instanceof InputAndOutputElevationConsumer)
					setInputAndOutputElevations((InputAndOutputElevationConsumer) calculation, inputArrays, outputArrays);

				// Prepare output variables possibly based on input
				TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariables);

				// The rules receive the flag and value of every input variable before calculate(),
				// including NaN values set for missing or unreliable input.
				addInputForValidationRules(inputVariables, validationRules);

				// Calculate
				calculation.calculate();

				// Post processing per time step
				for (int j = 0; j < outputVariables.length; j++) {
					final TimeSeriesArray currentOutputArray = outputArrays[j];

					// With multiple outputs, use the index of the exact outputTime in each output array
					final int currentOutputIndex = outputVariables.length == 1 ? outputIndex : currentOutputArray.indexOfTime(outputTime);
					if (currentOutputIndex == -1)
						continue;

					// Always write the output value, also when it is missing
					currentOutputArray.setValue(currentOutputIndex, outputVariables[j].value);
					// The calculation's flag is the default, replaced below when validation rules
					// apply.
					Flag outputFlag = outputVariables[j].flag;

					// Validation rules
					if (validationRules != null && inputArrays != null && inputArrays.length > 0) {
						// Regularity is taken from the first input array only.
						boolean regularInput = inputArrays[0].getHeader().getTimeStep().isRegular();
						int validationRuleIndex = validationRules.getValidationRule(inputVariables.length, regularInput, location);

						// When no rule matches, the value is kept but marked completed unreliable.
						if (validationRuleIndex == -1) {
							outputFlag = COMPLETED_UNRELIABLE;
						} else {
							// A matching rule decides the flag; an unreliable rule flag also
							// replaces the written value with NaN.
							outputFlag = validationRules.getOutputValueFlag(validationRuleIndex);
							// unreliable output values are set to NaN
							if (outputFlag.isUnreliable())
								currentOutputArray.setValue(currentOutputIndex, Float.NaN);

							// custom output flagsource
							String flagSourceId = validationRules.getOutputCustomFlagSourceId(validationRuleIndex);
							// A custom flag source from the rule replaces the flag source the
							// calculation set on the output variable.
							setCustomFlagSource(outputVariables[j], customFlagSources, flagSourceId);
						}
						// Clearing removes the inputs gathered for this time step.
						validationRules.clear();
					}

					// Flag, flag source and comment are written for every output that has an
					// index, also when the value is missing.
					writeOutputFlag(currentOutputArray, currentOutputIndex, outputFlag, flagMode, allInputDeleted);
					writeOutputFlagSource(currentOutputArray, currentOutputIndex, outputVariables[j].flagSource);
					writeOutputComment(currentOutputArray, currentOutputIndex, outputTime, calculation, outputVariables[j].comment, copyComments, inputArrays);
				}
			}
			// Statistics are logged once per coefficient set range, after all its time steps.
			if (calculation instanceof LogStatisticProvider)
				((LogStatisticProvider) calculation).logStatistics();
		}
	}

	private void retrieveLookupTable(Calculation calculation, LookupTableReader lookupTableReader, TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Nothing happens unless the calculation asks for lookup tables and a reader was passed
		// in; a null reader silently skips the lookup.
		if (calculation instanceof LookupTableConsumer && ((LookupTableConsumer) calculation).isConsumeLookupTable()
			&& lookupTableReader != null) {
			RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
			LookupTableConsumer lookupTableConsumer = (LookupTableConsumer) calculation;

			String lookupLocationId = lookupTableConsumer.getLookupLocationId();
			// Location, parameters and qualifier are resolved from the region configuration by the
			// ids the calculation gives.
			Location lookupLocation = regionConfig.getLocations().get(lookupLocationId);

			RegionParameters regionParameters = regionConfig.getParameters();

			String lookupInputId1 = lookupTableConsumer.getLookupInputParameterId1();
			Parameter lookupInputParameter1 = regionParameters.get(lookupInputId1);
			// Missing parameter ids abort the run with an exception naming the id.
			if (lookupInputParameter1 == null)
				throw new Exception("lookupInputParameter does not exist " + lookupInputId1);

			String lookupInputId2 = lookupTableConsumer.getLookupInputParameterId2();
			// A null second input id maps to Parameter.NONE so that only one table is read; a
			// non-null id that is unknown throws below.
			Parameter lookupInputParameter2 = lookupInputId2==null?Parameter.NONE : regionParameters.get(lookupInputId2);
			if (lookupInputParameter2 == null)
				throw new Exception("lookupInputParameter2 does not exist " + lookupInputId2);

			String lookupOutputId = lookupTableConsumer.getLookupOutputParameterId();
			Parameter lookupOutputParameter = regionParameters.get(lookupOutputId);
			if (lookupOutputParameter == null)
				throw new Exception("lookupOutputParameter does not exist " + lookupOutputId);

			// qualifier
			QualifierSet qualifierSet = this.getLookupQualifierSet(lookupTableConsumer.getLookupQualifierId(), regionConfig);

			// One or two tables are read depending on whether a second input parameter is used.
			TimeSeriesArray[] lookupTableArray = getLookupTableArray(lookupTableReader, lookupLocation, lookupInputParameter1, lookupInputParameter2, lookupOutputParameter, qualifierSet);

			// The tables are handed to the calculation for the current coefficient set.
			lookupTableConsumer.setLookupTables(lookupTableArray);

		}
	}

	private TimeSeriesArray[] getLookupTableArray(LookupTableReader lookupTableReader, Location lookupLocation, Parameter lookupInputParameter1,
												  Parameter lookupInputParameter2, Parameter lookupOutputParameter, QualifierSet qualifierSet) throws Exception {

		// The first table maps the first input parameter to the output parameter.
		TimeSeriesArray lookupTable1 = lookupTableReader.readLookupTable(lookupLocation, lookupInputParameter1, lookupOutputParameter, qualifierSet);
		// Identity comparison with Parameter.NONE marks the one-input case.
		if(lookupInputParameter2 == Parameter.NONE)
			return new TimeSeriesArray[]{lookupTable1};

		// With a second input, a table from input 1 to input 2 is also read, and it is placed
		// first in the returned array, before the table to the output.
		TimeSeriesArray lookupTable2 = lookupTableReader.readLookupTable(lookupLocation, lookupInputParameter1, lookupInputParameter2, qualifierSet);
		return new TimeSeriesArray[]{lookupTable2, lookupTable1};
	}

	/**
	 * Builds the qualifier set used to select the lookup tables.
	 */
	private QualifierSet getLookupQualifierSet(String qualifierId, RegionConfig regionConfig) {
		if (qualifierId == null) {  //missing lookupQualifierId implies no qualifier
			return QualifierSet.NONE;
		}
		RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
		Qualifier qualifier = regionQualifiers.get(qualifierId);
		// A given id yields a set holding exactly that one qualifier.
		return regionQualifiers.getQualifierSet(new Qualifier[]{qualifier});
	}

	/**
	 * If the function needs a rating curve see if there is one and if there is set it.
	 *
	 * Rating curves provided through the deprecated ratingCurves.xml are rejected with an exception.
	 * If there is no curve for outputTime, return false.
	 *
	 * @return true if we should calculate, false if skip to next outputIndex
	 */
	private boolean injectRatingCurve(TaskRunDescriptor taskRunDescriptor, RatingCurveReader ratingCurveReader, Calculation calculation, long outputTime) throws Exception {
		if(calculation instanceof RatingCurvesConsumer) {
			// Rating curves configured in the deprecated region file abort the run for any rating
			// curve consumer; the check is skipped when no task run descriptor is given.
			if(taskRunDescriptor != null && taskRunDescriptor.getRunTime().getRegionConfig().getDeprecatedRatingCurves() != DeprecatedRatingCurves.NONE){
				throw new Exception("Config.Error: Use the pi_ratingcurves.xsd instead of the obsolete ratingCurves.xsd in the regionConfig/ratingCurves.xml");
			}
			// Curves are fetched for each output time separately, so the curves given to the
			// calculation can change from one time step to the next.
			RatingCurve[] ratingCurves = ratingCurveReader.retrieveRatingCurve(outputTime);
			if(ratingCurves == null)
				return false;

			RatingCurvesConsumer ratingCurvesConsumer = (RatingCurvesConsumer)calculation;
			ratingCurvesConsumer.setRatingCurves(ratingCurves);
		}

		return true;
	}

	// ========================================================================================================================
	// Helper methods
	// ========================================================================================================================

	private static void resetInputFields(Variable inputVariable) {
		// NaN, null and the minimum long value mark the input as absent for this time step.
		inputVariable.value = Float.NaN;
		inputVariable.flag = null;
		inputVariable.flagSource = -1;
		inputVariable.time = Long.MIN_VALUE;
		inputVariable.timeStepMillis = Long.MIN_VALUE;
		inputVariable.comment = null;
	}

	/**
	 * Only replaces the variable's flag source when an id is given and known; an unknown id is
	 * logged and the existing flag source stays.
	 */
	private static void setCustomFlagSource(Variable variable, CustomFlagSources customFlagSources, String outputCustomSource) {
		if(outputCustomSource != null) {
			CustomFlagSource customFlagSource = customFlagSources.get(outputCustomSource);
			if(customFlagSource != null){
				variable.flagSource = customFlagSource.toByte();
			} else {
				log.error("Unknown custom flagsource id:" + outputCustomSource + " found");
			}
		}

	}

	/**
	 * Does nothing when the calculation has no validation rules.
	 */
	private static void addInputForValidationRules(Variable[] inputVariables, ValidationRules validationRules) {
		if(validationRules != null)
			for (Variable inputVariable : inputVariables)
				validationRules.addInput(inputVariable.flag, inputVariable.value);
	}

	/**
	 * Sets each output's previous value to the value one index before this time, or NaN when that
	 * value is unreliable or does not exist.
	 */
	private static void resetPreviousOutputValue(Variable[] outputVariables, TimeSeriesArray[] outputArrays, int outputIndex, long outputTime) {
		for (int i = 0; i < outputVariables.length; i++) {
			// The previous index is one less than the output index: output index 0 gives -1, and
			// the previous value becomes NaN.
			int outputPreviousOutputIndex = (outputArrays.length == 1 ? outputIndex : outputArrays[i].indexOfTime(outputTime)) - 1;
			boolean previousUnreliable = outputPreviousOutputIndex < 0 || outputArrays[i].isValueUnreliable(outputPreviousOutputIndex);
			outputVariables[i].previousValue = previousUnreliable ? Float.NaN : outputArrays[i].getValue(outputPreviousOutputIndex);
		}
	}

	/**
	 * The elevation of each series is the z of the first point of its header geometry, collected
	 * in the same order as the input and output arrays.
	 */
	private static void setInputAndOutputElevations(InputAndOutputElevationConsumer inputAndOutputElevationConsumer, TimeSeriesArray[] inputArrays, TimeSeriesArray[] outputArrays) {
		float[] inputElevations = new float[inputArrays.length];
		for (int i = 0; i < inputArrays.length; i++)
			inputElevations[i] = (float) inputArrays[i].getHeader().getGeometry().getZ(0);
		inputAndOutputElevationConsumer.setInputElevations(inputElevations);
		float[] outputElevations = new float[outputArrays.length];
		for (int i = 0; i < outputArrays.length; i++)
			outputElevations[i] = (float) outputArrays[i].getHeader().getGeometry().getZ(0);

		((InputAndOutputElevationConsumer) inputAndOutputElevationConsumer).setOutputElevations(outputElevations);
	}
}
