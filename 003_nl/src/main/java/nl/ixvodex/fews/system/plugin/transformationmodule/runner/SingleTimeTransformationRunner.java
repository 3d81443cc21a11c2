/*
 * Runs a single-time calculation over a run's output times and writes each result back into the
 * output arrays. It first checks that the function is a single-time Calculation, then derives the
 * output times and the coefficient sets that split them into index ranges, and calls init once.
 * For each coefficient set it injects the coefficients, lookup tables and CSV file. For each time
 * in that set's range it injects a rating curve and fills the caller's reusable input Variables
 * from the flattened input arrays. It then calls calculate, applies any validation rules and
 * writes value, flag, flag source and comment per output array.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.ArrayList;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no per-run state; everything a run needs arrives as parameters, and the static logger is
 * the only field.
 */
public class SingleTimeTransformationRunner implements TransformationRunner {

    private final static Logger log = LogManager.getLogger();

    /**
     * Returns without writing anything when there are no output times or no coefficient set list.
     * inputVariables[i] is filled from the i-th array of the flattened input list, and
     * outputVariables[j] is written to outputArrays[j], so both arrays must line up with those
     * lists. The same Variable objects are reused for every time step.
     */
    public void runTransformation(
        TimeSeriesArray referenceArray, TimeSeriesArrays[] timeSeriesArrays, TimeSeriesArray[] outputArrays, CoefficientSetReader coefficientSetReader, Function function,
        Period period, final int clearStateQualifier, Variable[] inputVariables, Variable[] outputVariables, TaskRunDescriptor taskRunDescriptor,
        RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader, CustomFlagSources customFlagSources, TimeStep timeStep)
        throws Exception {

        // ********************** general initialization ***************************
        if (!(function instanceof Calculation)) {
            // This check is what makes the cast to Calculation below valid.
            throw new IllegalArgumentException(getClass().getSimpleName() + " can only handle functions that implement interface " + Calculation.class.getSimpleName());
        }
        if (TransformationModuleUtils.determineFunctionType(function) != FunctionType.SINGLE_TIME) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle " + function.getClass().getSimpleName());
        }

        final Calculation calculation = (Calculation)function;

        // Only the single-time path is handled here, so functions that consume multiple forecasts
        // are rejected before any work is done.
        if (function instanceof MultipleForecastsInputFunction) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " cannot handle functions that implement " + MultipleForecastsInputFunction.class.getSimpleName());
        }

        // Flattens the groups of input arrays into one list, whose order fixes which
        // inputVariables entry receives which series.
        final TimeSeriesArray[] inputArrays = TransformationModuleUtils.toSingleList(timeSeriesArrays);

        TransformationRunnerUtils.validateTimeSteps(outputArrays, referenceArray);
        TransformationRunnerUtils.validateValueTypeScalar(inputArrays, outputArrays, referenceArray);

        // Requires at least one output array. The first one drives output time indexing,
        // coefficient set creation and the location used by validation rules.
        final TimeSeriesArray firstOutputArray = outputArrays[0];


        // ********************************* determine times and positions *********************************
        long[] times = TransformationModuleUtils.createTimes(outputArrays, period);
        // Returning here happens before init, so a function is never initialized when there is
        // nothing to compute.
        if (times == null || times.length == 0) {
            return;
        }

        // Each coefficient set covers an inclusive range of indices into times, which the loop
        // below walks.
        ArrayList<CoefficientSet> coefficientSetList = TransformationRunnerUtils
            .createCoefficientSetList(times, period, referenceArray, coefficientSetReader, firstOutputArray, taskRunDescriptor);
        if (coefficientSetList == null) {
            return;
        }

        // ************************** initialize calculation ***************************************************
        if (log.isDebugEnabled()) log.debug("Starting initialization of function:");
        // Initializes once per run, before any coefficient set, lookup table or rating curve is
        // injected.
        if (calculation instanceof Initializable) {
            ((Initializable)calculation).init();
        }

        // ********************************** check special interfaces ******************************************************
        final boolean useUnreliables = calculation instanceof UseUnreliableInputValueFunction && ((UseUnreliableInputValueFunction)calculation).useUnreliables();
        final boolean usePreviousOutputValue = calculation instanceof UsePreviousOutputValueFunction && ((UsePreviousOutputValueFunction)calculation).usePreviousOutputValue();
        final boolean copyComments = calculation instanceof CopyCommentsProvider && ((CopyCommentsProvider)calculation).copyComments();
        // When rules are present, they replace the function's own output flag for every written
        // value.
        final ValidationRules validationRules = calculation instanceof ValidationRulesProvider ? ((ValidationRulesProvider)calculation).provideValidationRules() : null;
        // The location is read only when validation rules need it, and the header must then be a
        // FewsTimeSeriesHeader.
        final Location location = validationRules != null ? ((FewsTimeSeriesHeader)firstOutputArray.getHeader()).getLocation() : null;
        // ********************************** start calculation **************************************************
        final int firstOutputTimeIndex = firstOutputArray.indexOfTime(times[0]);
        // Coefficient-dependent inputs are injected again for each set, so a function sees only
        // the coefficients valid for the times it is currently computing.
        for (CoefficientSet coefficientSet : coefficientSetList) {
            final int startInputTimeIndex = coefficientSet.getStartIndex();
            final int endInputTimeIndex = coefficientSet.getEndIndex();

            if (calculation instanceof CoefficientSetConsumer) {
                ((CoefficientSetConsumer)calculation).setCoefficientSet(coefficientSet.getCoefficientSetComplexType());
                // Lookup tables are read only for functions that implement LookupTableConsumer and
                // ask for one. They are refreshed together with the coefficient set.
                retrieveLookupTable(calculation, lookupTableReader, taskRunDescriptor);
                if (calculation instanceof CsvFileConsumer) {
                    CsvFileConsumer csvFileConsumer = (CsvFileConsumer)calculation;
                    String csvFileName = csvFileConsumer.getCsvFileName();
                    // The CSV file name supplied by the function is looked up among the active map
                    // layer files of the run.
                    csvFileConsumer.setConfigFile(taskRunDescriptor.getRunTime()
                            .getActiveConfigFiles()
                            .getActiveMapLayerFiles()
                            .get(csvFileName));
                }
            }
            if (coefficientSet != null && coefficientSet.getCoefficientSetComplexType() != null && log.isDebugEnabled()) {
                log.debug("Valid Coefficient Set : " + coefficientSet);
            }
            // some extra checks to allow fast calculation on an equidistant data
            Period commonPeriod = TimeSeriesUtils.getCommonPeriod(timeSeriesArrays);
            // Fast indexing works out an input index from the time arithmetically. It needs all
            // input series to share one period and a non-zero time step, and it is turned off for
            // functions that implement SingleTimeInputTimeIndicator.
            long commonTimeStepMillis = TimeSeriesUtils.getCommonTimeStepMillis(timeSeriesArrays);
            boolean fastIndex = commonPeriod != null &&
                commonTimeStepMillis != 0 &&
                !ObjectArrayUtils.isTrueForAny(inputArrays, inputArray -> function instanceof SingleTimeInputTimeIndicator);
            // Long.MIN_VALUE is only a filler here, because startTime and endTime are read only
            // when fastIndex is true.
            final long startTime = fastIndex ? commonPeriod.getStartTime() : Long.MIN_VALUE;
            final long endTime = fastIndex ? commonPeriod.getEndTime() : Long.MIN_VALUE;

            if (log.isDebugEnabled()) log.debug("Starting calculation");
            // The end index is inclusive, so a set with start 0 and end 4 computes five times.
            for (int timeIndex = startInputTimeIndex; timeIndex <= endInputTimeIndex; timeIndex++) {
                final long time = times[timeIndex];
                // Converts an index in times into an index in the first output array. For example,
                // if times[0] sits at output index 10, then timeIndex 3 maps to output index 13.
                final int outputTimeIndex = timeIndex + firstOutputTimeIndex;

                // When a rating curve consumer has no curve for this time, the time is skipped and
                // its output stays as it was.
                if (!injectRatingCurve(taskRunDescriptor, ratingCurveReader, calculation, time)) {
                    continue;
                }
                // Stays true only if every input value found at this time is flagged deleted, or
                // if no input was found at all. writeOutputFlag receives it.
                boolean deleted = true;
                boolean valueExists = false;
                for (int i = 0; i < inputArrays.length; i++) {
                    int inputTimeIndex = fastIndex ? TimeSeriesUtils.fastIndexOfTime(time, commonTimeStepMillis, startTime, endTime)
                        : TransformationRunnerUtils.getInputIndex(inputArrays[i], calculation, time);
                    // An input without this time is reset to NaN and empty fields. It does not
                    // count towards valueExists, so the calculation can still run with the other
                    // inputs.
                    if (inputTimeIndex == -1) {
                        resetInputFields(inputVariables[i]);
                        continue;
                    }
                    // A value source of 5 on any input stops filling and clears valueExists, so
                    // the whole time is skipped. Inputs not yet visited keep their values from the
                    // previous time, but they are never used.
                    if (inputArrays[i].getValueSource(inputTimeIndex) == 5) {
                        valueExists = false;
                        break;
                    }

                    // Set as soon as one input has a value, so a time with at least one present
                    // input is calculated even if later inputs are missing.
                    valueExists = true;
                    byte byteFlag = inputArrays[i].getFlag(inputTimeIndex);
                    if (!TimeSeriesArray.isDeleted(byteFlag)) {
                        deleted = false;
                    }

                    TransformationRunnerUtils.setCalculationIndependentInputVariableFields(
                        inputVariables[i],
                        Flag.get(byteFlag),
                        inputArrays[i].getFlagSource(inputTimeIndex),
                        inputArrays[i].getTime(inputTimeIndex),
                        TransformationRunnerUtils.determinePeriodLength(inputArrays[i], inputTimeIndex),
                        inputArrays[i].getComment(inputTimeIndex));

                    // Unreliable inputs reach the function as NaN unless it opts in, while their
                    // flag, flag source, time and comment are still filled in.
                    if (inputArrays[i].isValueUnreliable(inputTimeIndex) && !useUnreliables) {
                        inputVariables[i].value = Float.NaN;
                    } else {
                        inputVariables[i].value = inputArrays[i].getValue(inputTimeIndex);
                    }

                }

                // Skip the calculation when input data is missing, unless there are no input arrays at all.
                if (!valueExists && inputArrays.length > 0) {
                    continue;
                }

                // Output fields are set only after the skip checks, so a skipped time leaves the
                // output Variables as they were.
                TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputArrays, outputVariables, outputTimeIndex, time);

                // Must run after the output fields are set and before calculate, so the function
                // can read the value one step back.
                if (usePreviousOutputValue) {
                    resetPreviousOutputValue(outputVariables, outputArrays, outputTimeIndex, time);
                }

                // Elevations are read from the array headers and injected again at every
                // calculated time.
                if (calculation instanceof InputAndOutputElevationConsumer) {
                    setInputAndOutputElevations((InputAndOutputElevationConsumer)calculation, inputArrays, outputArrays);
                }

                // Clears what the previous time's calculation wrote, so stale results cannot leak
                // into this time's outputs.
                TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariables);

                // Inputs go to the validation rules once per time, before calculate, and are
                // cleared again after an output has been written.
                addInputForValidationRules(inputVariables, validationRules);

                calculation.calculate();

                for (int outputTimeSeriesIndex = 0; outputTimeSeriesIndex < outputVariables.length; outputTimeSeriesIndex++) {
                    TimeSeriesArray outputArray = outputArrays[outputTimeSeriesIndex];
                    // With a single output array its index is already known. Otherwise each array
                    // is searched for the time, and -1 means that array lacks the time and gets
                    // nothing.
                    int timeIndex2 = outputVariables.length == 1 ? outputTimeIndex : outputArray.indexOfTime(time);
                    if (timeIndex2 != -1) {
                        outputArray.setValue(timeIndex2, outputVariables[outputTimeSeriesIndex].value);
                        Flag flag = outputVariables[outputTimeSeriesIndex].flag;

                        // With rules, a result of -1 sets the flag to COMPLETED_UNRELIABLE and
                        // keeps the value. Any other rule supplies the flag and custom flag
                        // source, and an unreliable flag also replaces the written value with NaN.
                        if (validationRules != null && inputArrays != null && inputArrays.length > 0) {
                            // Whether the time step is regular is taken from the first input array
                            // only.
                            boolean regular = inputArrays[0].getHeader().getTimeStep().isRegular();
                            int validationRule = validationRules.getValidationRule(inputVariables.length, regular, location);
                            if (validationRule == -1) {
                                flag = Flag.COMPLETED_UNRELIABLE;
                            } else {
                                flag = validationRules.getOutputValueFlag(validationRule);
                                if (flag.isUnreliable()) {
                                    outputArray.setValue(timeIndex2, Float.NaN);
                                }
                                setCustomFlagSource(outputVariables[outputTimeSeriesIndex], customFlagSources, validationRules.getOutputCustomFlagSourceId(validationRule));
                            }
                            validationRules.clear();
                        }

                        // The flag is written last, after any rule override, together with the
                        // deleted state of the inputs.
                        TransformationRunnerUtils.writeOutputFlag(outputArray, timeIndex2, flag, clearStateQualifier, deleted);
                        TransformationRunnerUtils.writeOutputFlagSource(outputArray, timeIndex2, outputVariables[outputTimeSeriesIndex].flagSource);
                        TransformationRunnerUtils.writeOutputComment(outputArray, timeIndex2, time, calculation, outputVariables[outputTimeSeriesIndex].comment, copyComments, inputArrays);
                    }
                }
            }

            // Statistics are logged once per coefficient set, after all of its times.
            if (calculation instanceof LogStatisticProvider) {
                ((LogStatisticProvider)calculation).logStatistics();
            }
        }
    }

    /**
     * Resolves the lookup location and parameter ids against the region config and hands the
     * resulting tables to the function. Unknown input or output parameter ids throw, while the
     * location lookup is not checked. Nothing happens when no reader is given or the function does
     * not ask for tables.
     */
    private void retrieveLookupTable(
        Calculation calculation,
        LookupTableReader lookupTableReader,
        TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (calculation instanceof LookupTableConsumer) {
            LookupTableConsumer lookupTableConsumer = (LookupTableConsumer)calculation;
            if (lookupTableConsumer.isConsumeLookupTable()) {
                if (lookupTableReader != null) {
                    RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
                    Location location = regionConfig.getLocations().get(lookupTableConsumer.getLookupLocationId());
                    RegionParameters parameters = regionConfig.getParameters();
                    Parameter parameter = parameters.get(lookupTableConsumer.getLookupInputParameterId1());
                    if (parameter == null) {
                        throw new Exception("lookupInputParameter does not exist " + lookupTableConsumer.getLookupInputParameterId1());
                    }

                    Parameter parameter2;
                    // A missing second input id becomes Parameter.NONE, which getLookupTableArray
                    // uses to return just one table.
                    if (lookupTableConsumer.getLookupInputParameterId2() == null) {
                        parameter2 = Parameter.NONE;
                    } else {
                        parameter2 = parameters.get(lookupTableConsumer.getLookupInputParameterId2());
                        if (parameter2 == null) {
                            throw new Exception("lookupInputParameter2 does not exist " + lookupTableConsumer.getLookupInputParameterId2());
                        }
                    }
                    Parameter parameter3 = parameters.get(lookupTableConsumer.getLookupOutputParameterId());
                    if (parameter3 == null) {
                        throw new Exception("lookupOutputParameter does not exist " + lookupTableConsumer.getLookupOutputParameterId());
                    }

                    QualifierSet qualifierSet = getLookupQualifierSet(lookupTableConsumer.getLookupQualifierId(), regionConfig);

                    lookupTableConsumer.setLookupTables(getLookupTableArray(lookupTableReader, location, parameter, parameter2, parameter3, qualifierSet));
                }
            }
        }
    }

    // Returns the lookup table, preceded by the 2D table when a second input parameter is given
    private TimeSeriesArray[] getLookupTableArray(
        LookupTableReader lookupTableReader,
        Location location,
        Parameter parameter,
        Parameter parameter2,
        Parameter parameter3,
        QualifierSet qualifierSet) throws Exception {
        TimeSeriesArray lookupTableRaw = lookupTableReader.readLookupTable(location, parameter, parameter3, qualifierSet);
        if (parameter2 == Parameter.NONE) {
            return new TimeSeriesArray[] {lookupTableRaw};
        }
        // The extra table maps the first input parameter to the second and comes first in the
        // returned array, so the array holds two tables.
        TimeSeriesArray lookupTable2D = lookupTableReader.readLookupTable(location, parameter, parameter2, qualifierSet);
        return new TimeSeriesArray[] {lookupTable2D, lookupTableRaw};
    }

    /**
     * A null qualifier id gives QualifierSet.NONE. Otherwise the result is the set made of that
     * single qualifier.
     */
    private QualifierSet getLookupQualifierSet(String qualifierId, RegionConfig regionConfig) {
        if (qualifierId == null) {
            return QualifierSet.NONE;
        } else {
            RegionQualifiers qualifiers = regionConfig.getQualifiers();
            Qualifier qualifier = qualifiers.get(qualifierId);
            return qualifiers.getQualifierSet(new Qualifier[] {qualifier});
        }
    }

    /**
     * Returns false when the function consumes rating curves but the reader has none for this
     * time, which makes the caller skip the time. Functions that do not consume rating curves
     * always get true. Configuring the deprecated rating curve format throws before any reading
     * happens.
     */
    private boolean injectRatingCurve(TaskRunDescriptor taskRunDescriptor, RatingCurveReader ratingCurveReader, Calculation calculation, long time) throws Exception {
        if (calculation instanceof RatingCurvesConsumer) {
            if (taskRunDescriptor != null && taskRunDescriptor.getRunTime().getRegionConfig().getDeprecatedRatingCurves() != DeprecatedRatingCurves.NONE) {
                throw ConfigFile.NONE.error("Use the pi_ratingcurves.xsd instead of the obsolete ratingCurves.xsd in the regionConfig/ratingCurves.xml");
            }
            RatingCurve[] ratingCurves = ratingCurveReader.retrieveRatingCurve(time);

            if (ratingCurves == null) {
                return false;
            }
            ((RatingCurvesConsumer)calculation).setRatingCurves(ratingCurves);
        }

        return true;
    }

    /**
     * Marks an input as absent at this time: NaN value, no flag or comment, flag source -1, and
     * Long.MIN_VALUE for time and time step.
     */
    private static void resetInputFields(Variable inputVariable) {
        inputVariable.value = Float.NaN;
        inputVariable.flag = null;
        inputVariable.flagSource = -1;
        inputVariable.time = Long.MIN_VALUE;
        inputVariable.timeStepMillis = Long.MIN_VALUE;
        inputVariable.comment = null;
    }

    /**
     * A null id leaves the flag source set by the function. An unknown id only logs an error and
     * leaves it unchanged as well.
     */
    private static void setCustomFlagSource(Variable outputVariable, CustomFlagSources customFlagSources, String customFlagSourceId) {
        if (customFlagSourceId != null) {
            CustomFlagSource customFlagSource = customFlagSources.get(customFlagSourceId);
            if (customFlagSource != null) {
                outputVariable.flagSource = customFlagSource.toByte();
            } else {
                log.error("Unknown custom flagsource id:" + customFlagSourceId + " found");
            }
        }
    }

    /**
     * Passes each input's flag and value, in input order, to the rules. Nothing is done when the
     * function has no rules.
     */
    private static void addInputForValidationRules(Variable[] inputVariables, ValidationRules validationRules) {
        if (validationRules == null) return;

        for (Variable inputVariable : inputVariables) {
            validationRules.addInput(inputVariable.flag, inputVariable.value);
        }
    }

    /**
     * Reads the value one index before the current time in each output array. For example, an
     * output index of 0 gives -1, so previousValue becomes NaN. An unreliable previous value also
     * gives NaN.
     */
    private static void resetPreviousOutputValue(Variable[] outputVariables, TimeSeriesArray[] outputArrays, int outputTimeIndex, long time) {
        for (int j = 0; j < outputVariables.length; j++) {
            int timeIndex = (outputArrays.length == 1 ? outputTimeIndex : outputArrays[j].indexOfTime(time)) - 1;
            if (timeIndex >= 0 && !outputArrays[j].isValueUnreliable(timeIndex)) {
                outputVariables[j].previousValue = outputArrays[j].getValue(timeIndex);
            } else {
                outputVariables[j].previousValue = Float.NaN;
            }
        }
    }

    /**
     * Each elevation is the z coordinate of the first geometry point in the array's header,
     * narrowed to float and kept in the same order as the arrays.
     */
    private static void setInputAndOutputElevations(InputAndOutputElevationConsumer calculation, TimeSeriesArray[] inputArrays, TimeSeriesArray[] outputArrays) {
        float[] inputElevations = new float[inputArrays.length];
        for (int i = 0; i < inputArrays.length; i++) {
            inputElevations[i] = (float)inputArrays[i].getHeader().getGeometry().getZ(0);
        }
        calculation.setInputElevations(inputElevations);

        float[] outputElevations = new float[outputArrays.length];
        for (int i = 0; i < outputArrays.length; i++) {
            outputElevations[i] = (float)outputArrays[i].getHeader().getGeometry().getZ(0);
        }
        calculation.setOutputElevations(outputElevations);
    }
}
