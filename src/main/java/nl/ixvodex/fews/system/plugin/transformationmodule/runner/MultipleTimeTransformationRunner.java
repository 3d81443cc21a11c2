package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Runs functions that need a window of input times for each output time. For grids every cell gets
 * its own copy of the function, so per-cell state built up by startCalculation and addInput stays
 * separate.
 */
public class MultipleTimeTransformationRunner implements TransformationRunner {

    private static final Logger log = Logger.getLogger(MultipleTimeTransformationRunner.class);

    /**
     * Highest reliability indicator among the non-missing inputs used for the current output time.
     * It is reset to 0 before each output time and raised while inputs are added. It is instance
     * state, so it is shared between calls on the same runner.
     */
    private int flagIndicatorFromInputs;

    @Override
    public void runTransformation(TimeSeriesArray limitVariable, TimeSeriesArray[] inputTimeSeriesArrays,
                                  TimeSeriesArray[] outputTimeSeriesArrays, CoefficientSetReader reader, Function function, Period runPeriod,
                                  int configuredOutputFlagIndicator, InputVariable[] inputVariables, OutputVariable[] outputVariables, TaskRunDescriptor taskRunDescriptor)
            throws Exception {
        if (!(function instanceof MultipleTimeFunction) && !(function instanceof MultipleTimeMultipleArrayInputMultipleVariableOutput))
            throw new IllegalArgumentException("MultipleTimeTransformationRunner can only handle functions"
                    + " that implement MultipleTimeFunction or MultipleTimeMultipleArrayInputMultipleVariableOutput.");

        TransformationModuleUtils.validateScalarsOrGrids(inputTimeSeriesArrays, outputTimeSeriesArrays, limitVariable);

        //Determine times from the output time series
        long[] outputTimes = createTimesArray(outputTimeSeriesArrays);

        //Variables necessary when dealing with CoefficientSet consumer
        CoefficientSetProvider coefficientSetProvider = null;
        CoefficientSet coefficientSet = null;

        //Check if the Function is an instance of CoefficientSetConsumer
        //then check for which times the coefficient sets are valid
        if (function instanceof CoefficientSetConsumer) {

            // Without a limit variable, the coefficient set ranges are built on the output times
            // and no limit values are passed.
            long[] limitVariableTimes = (limitVariable != null ? limitVariable.toTimesArray() : outputTimes);
            float[] limitValues = (limitVariable != null ? limitVariable.toFloatArray() : null);

            CoefficientSetRangeFactory factory = new CoefficientSetRangeFactory();

            // The location of the first output series is used for all outputs. A null list means
            // no coefficient sets apply, so the run ends without writing any output.
            ArrayList<CoefficientSet> coefficientSetList = factory.createCoefficientSetRange(limitValues, reader, limitVariableTimes, outputTimeSeriesArrays[0].getHeader().getLocationId());
            if (coefficientSetList == null)
                return;

            coefficientSetProvider = new CoefficientSetProvider(coefficientSetList);
        }

        //Determine the exact function type and call init()
        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);

        if (log.isDebugEnabled())
            log.debug("Starting initialization of function");

        TimeSeriesArray firstOutputTimeSeries = outputTimeSeriesArrays[0];
        // The first output series decides grid or scalar handling for the whole run.
        boolean grids = firstOutputTimeSeries.isCoverage();

        int cellCount = -1;
        // One value buffer and one flag buffer per output, sized to the cell count. They are
        // reused for every output time and overwritten cell by cell.
        float[][] outputCoverageValues = new float[outputTimeSeriesArrays.length][];
        byte[][] outputCoverageFlags = new byte[outputTimeSeriesArrays.length][];

        Function[] functions;
        if (grids) {
            // Each cell gets a copy of the function with its own init(). copyFunction copies field
            // references, so objects held in fields are shared between the copies.
            cellCount = firstOutputTimeSeries.getRequiredGeometry().size();
            functions = new Function[cellCount];
            for (int cell = 0; cell < functions.length; cell++) {
                functions[cell] = copyFunction(function);
                functions[cell].init();
            }
            for (int n = 0; n < outputTimeSeriesArrays.length; n++) {
                outputCoverageValues[n] = new float[cellCount];
                outputCoverageFlags[n] = new byte[cellCount];
            }
        } else {
            functions = new Function[]{function};
            functions[0].init();
        }

        if (log.isDebugEnabled())
            log.debug("Starting calculation");

        //Iterate all output times (or all relevant output timesteps if there are multiple output time series) and call calculate() for every time.
        for (int index = 0; index < outputTimes.length; index++) {
            // The coefficient set is fetched again only when this time falls outside its inclusive
            // validFrom..validUntil range. The new set is then given to every cell copy.
            long currentTime = outputTimes[index];

            //Set the fields of the OutputVariables correctly
            resetOutputVariableFields(outputVariables, outputTimeSeriesArrays, index, currentTime);


            //Check if there is a change in the CoefficientSet, only for CoefficientSetConsumer
            if ((functions[0] instanceof CoefficientSetConsumer) &&
                    (coefficientSet == null || currentTime > coefficientSet.getValidUntil() || coefficientSet.getValidFrom() > currentTime)) {

                //Retrieve the new CoefficientSet
                coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(currentTime);
                //If the CoefficientSet is null then we are in between two sets or we have reached the end, so do nothing.
                if (coefficientSet != null) {
                    if (log.isDebugEnabled())
                        log.debug("Coefficient set is changed or new");

                    if (log.isDebugEnabled())
                        log.debug(coefficientSet);
                    //Set the coefficient set in the function
                    try {
                        for (Function tempFunction : functions)
                            ((CoefficientSetConsumer) tempFunction).setCoefficientSet(coefficientSet.getCoefficientSetComplexType());

                    } catch (Exception e) {
                        throw new WorkflowPluginException(e);
                    }

                } else { // At this point we are in between valid coefficient set. Or at the end of the series.
                    // With no valid coefficient set, this output time is skipped entirely. The
                    // outputs keep their existing values and flags.
                    continue;
                }
            }

            //Reset the flag indicator for inputs
            flagIndicatorFromInputs = 0;

            // Reset first so input flags from the previous output time do not carry over.
            if (functionType == FunctionType.MULTIPLE_TIME) {
                //Add inputs and call startCalculation and addInput if all inputs are available.
                boolean addInputsSuccessful = addInputsForMultipleTimeFunction(inputTimeSeriesArrays, inputVariables, functions, grids, runPeriod, outputTimes[0]);

                //Only calculate if we added all the inputs correctly
                if (!addInputsSuccessful) {
                    // No input times were found, so nothing is written for this output time.
                    continue;
                } else {
                    //Call calculate per cell
                    if (grids) {
                        // calculate() for each cell writes into the shared OutputVariable objects.
                        // They are reset before each cell and copied into the per-output buffers
                        // right after.
                        for (int cell = 0; cell < cellCount; cell++) {
                            //reset output variable again to reset the state for the current cell
                            resetOutputVariableFields(outputVariables, outputTimeSeriesArrays, index, currentTime);
                            ((MultipleTimeFunction) functions[cell]).calculate();
                            for (int n = 0; n < outputVariables.length; n++) {
                                outputCoverageValues[n][cell] = outputVariables[n].value;
                                outputCoverageFlags[n][cell] = outputVariables[n].flag;
                            }
                        }
                    } else {
                        //reset the state of the output variables
                        resetOutputVariableFields(outputVariables, outputTimeSeriesArrays, index, currentTime);
                        ((MultipleTimeFunction) functions[0]).calculate();
                    }
                }

            } else if (functionType == FunctionType.MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_VARIABLE_OUTPUT) {
                //Call calculate
                if (grids)
                    throw new WorkflowPluginException("Grid input/output is not implemented for MultipleTimeMultipleArrayInputMultipleVariableOutput functions.");
                else {
                    //reset the state of the output variable
                    resetOutputVariableFields(outputVariables, outputTimeSeriesArrays, index, currentTime);
                    ((MultipleTimeMultipleArrayInputMultipleVariableOutput) functions[0]).calculate();
                }
            }

            for (int n = 0; n < outputVariables.length; n++) {
                TimeSeriesArray outputTimeSeries = outputTimeSeriesArrays[n];
                // With one output, outputTimes came from that series, so the loop index is also
                // its position. With several outputs, outputTimes is the union of all their times,
                // so each series is looked up by time and may not contain it (-1).
                int outputIndex = (outputVariables.length == 1 ? index : outputTimeSeries.indexOfTime(currentTime));

                //Don't add the value if the current time can not be found in the corresponding output time series
                if (outputIndex != -1) {
                    byte calculationOutputFlag;
                    if (!grids) {
                        //Add the value and flag to the time series.
                        outputTimeSeries.setValue(outputIndex, outputVariables[n].value);
                        calculationOutputFlag = outputVariables[n].flag;
                    } else {
                        //Replace infinity by NaN so it displays nicely
                        FloatArrayUtils.replaceInfinity(outputCoverageValues[n], Float.NaN);

                        // When every cell is NaN, the time is stored as missing instead of as a
                        // coverage.
                        if (FloatArrayUtils.containsNonNaN(outputCoverageValues[n])) {
                            Coverage outputCoverage = new Coverage(outputTimeSeries.getRequiredGeometry(), outputCoverageValues[n]);
                            outputTimeSeries.setValue(outputIndex, outputCoverage);
                        } else
                            outputTimeSeries.setValueMissing(outputIndex);

                        // For grids, the single flag for the time is derived from all cell values
                        // and flags.
                        calculationOutputFlag = TransformationModuleUtils.determineFlagForCoverage(outputCoverageValues[n], outputCoverageFlags[n]);

                    }
                    // The stored flag combines the function's flag, the worst input reliability
                    // indicator and the configured indicator.
                    byte outputFlag = TransformationModuleUtils.createOutputFlag(calculationOutputFlag, flagIndicatorFromInputs, configuredOutputFlagIndicator);
                    outputTimeSeries.setFlag(outputIndex, outputFlag);
                }
            }
        }
    }

    /**
     * Returns the times of the only output series, or the union of all output times when there are
     * several.
     */
    private long[] createTimesArray(TimeSeriesArray[] output) {
        //If there is only on output time series we can just take that one
        if (output.length == 1) {
            return output[0].toTimesArray();
        } else {
            //Create an array of all output times that are contained within the chosen date period
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(output);
            return timeSeriesArrays.toAllTimesArray();
        }
    }

    /**
     * Determines the input times for the {@link MultipleTimeFunction}, using the {@link MultipleTimeFunction.InputBoundary} values of
     * {@link MultipleTimeFunction#getStartBoundary()} and {@link MultipleTimeFunction#getEndBoundary()}, fills the input variables for
     * every input time and calls startCalculation and addInput on the function(s).
     * Returns false if no input times are available.
     */
    private boolean addInputsForMultipleTimeFunction(TimeSeriesArray[] inputTimeSeriesArrays, InputVariable[] inputVariables, Function[] multipleTimeFunctions,
                                                     boolean grids, Period runPeriod, long firstOutputTime) throws Exception {
        long[] inputTimes;
        int[] inputArrayStartIndexes = new int[inputTimeSeriesArrays.length];
        // Periodic functions supply several input periods. Their times are concatenated, and the
        // start indexes are taken from the first period that yields any times.
        if (multipleTimeFunctions[0] instanceof PeriodicFunction) {

            //Retrieve the calculation input periods that will be used for the calculate() method.
            Period[] inputPeriods = ((PeriodicFunction) multipleTimeFunctions[0]).getInputPeriods(runPeriod, firstOutputTime);

            //If no input periods are provided we skip this calculation
            if (inputPeriods == null || inputPeriods.length == 0)
                return false;

            ArrayList<Long> inputTimesList = new ArrayList<Long>();
            int[] tempInputArrayStartIndexes = new int[inputTimeSeriesArrays.length];
            boolean firstPeriod = true;
            for (Period currentInputPeriod : inputPeriods) {
                long[] inputTimesInCurrentInputPeriod = getInputTimesInPeriod(inputTimeSeriesArrays, (MultipleTimeFunction) multipleTimeFunctions[0],
                        currentInputPeriod.getStartTime(), currentInputPeriod.getEndTime(), tempInputArrayStartIndexes);

                if (inputTimesInCurrentInputPeriod != null && inputTimesInCurrentInputPeriod.length != 0) {
                    //Adds the times in the current inputPeriod to the result list
                    for (long intputTime : inputTimesInCurrentInputPeriod)
                        inputTimesList.add(intputTime);

                    //Make sure the times in the array is the correct start point
                    if (firstPeriod) {
                        // tempInputArrayStartIndexes is overwritten by every period, so the first
                        // period's indexes must be copied here.
                        inputArrayStartIndexes = Arrays.copyOf(tempInputArrayStartIndexes, tempInputArrayStartIndexes.length);
                        firstPeriod = false;
                    }
                }
            }

            if (inputTimesList.isEmpty())
                return false;

            inputTimes = new long[inputTimesList.size()];
            for (int i = 0; i < inputTimes.length; i++)
                inputTimes[i] = inputTimesList.get(i);

        } else {
            inputTimes = getInputTimesInPeriod(inputTimeSeriesArrays, (MultipleTimeFunction) multipleTimeFunctions[0],
                    ((MultipleTimeFunction) multipleTimeFunctions[0]).getStartTime(), ((MultipleTimeFunction) multipleTimeFunctions[0]).getEndTime(), inputArrayStartIndexes);

        }
        // The non-periodic path returns null when a boundary index is missing in any input series.
        if (inputTimes == null || inputTimes.length == 0)
            return false;
        else {
            //Sort the inputTimes
            long[] sortedInputTimes = inputTimes;
            // Sorts in place; sortedInputTimes is the same array. Concatenated periods and
            // per-series collection do not give ascending order, and addInput(i) relies on i
            // following time order.
            Arrays.sort(sortedInputTimes);

            int cellCount = multipleTimeFunctions.length;

            float[][] inputCoverageValues = new float[inputTimeSeriesArrays.length][];
            byte[] inputCoverageFlags = new byte[inputTimeSeriesArrays.length];
            long[] inputCoverageTimes = new long[inputTimeSeriesArrays.length];
            long[] inputCoveragePeriodLengths = new long[inputTimeSeriesArrays.length];

            if (grids) {
                for (int n = 0; n < inputTimeSeriesArrays.length; n++)
                    inputCoverageValues[n] = new float[cellCount];
            }

            // Holds the last time each series actually had a value, so periodLength spans any
            // times that series lacked. Example: series A has 00:00, 01:00 and 02:00, series B has
            // 00:00 and 02:00. At 02:00, B's periodLength is two hours.
            long[] previousInputTimes = new long[inputTimeSeriesArrays.length];
            Arrays.fill(previousInputTimes, Long.MIN_VALUE);
            for (int i = 0; i < sortedInputTimes.length; i++) {
                long inputTime = sortedInputTimes[i];

                if (!grids) {
                    //fill the current values in the inputVariables and check whether there is a value for the current time in each inputTimeSeries.
                    for (int j = 0; j < inputTimeSeriesArrays.length; j++) {
                        TimeSeriesArray currentInputTimeSeries = inputTimeSeriesArrays[j];
                        InputVariable currentInputVariable = inputVariables[j];

                        int inputIndex = currentInputTimeSeries.indexOfTime(inputTime);

                        // The union can contain times a given series lacks. The variable is then
                        // marked with NaN, flag -1, and Long.MIN_VALUE for time and periodLength.
                        if (inputIndex == -1) {
                            currentInputVariable.value = Float.NaN;
                            currentInputVariable.flag = -1;
                            currentInputVariable.time = Long.MIN_VALUE;
                            currentInputVariable.periodLength = Long.MIN_VALUE;
                        } else {
                            //Fill/overwrite the value and flag in the appropriate field of the single input time series (not possible for grids)
                            currentInputVariable.value = currentInputTimeSeries.getValue(inputIndex);
                            byte inputFlag = currentInputTimeSeries.getFlag(inputIndex);
                            currentInputVariable.flag = inputFlag;
                            currentInputVariable.time = inputTime;

                            //For the first time we need to determine the period_length this is done from the time in the timeSeries, meaning that for yearly time steps
                            //every year is a different periodLength.
                            if (previousInputTimes[j] == Long.MIN_VALUE)
                                currentInputVariable.periodLength = determinePeriodLength(currentInputTimeSeries, inputIndex);
                            else //For the rest of the times we always calculate the period_length from the last two times.
                                currentInputVariable.periodLength = inputTime - previousInputTimes[j];

                            previousInputTimes[j] = inputTime;

                            //Now we wont to retrieve the reliability index for the flags
                            int currentInputFlagIndicator = TransformationModuleUtils.determineReliabilityIndicatorFromFlag(inputFlag);
                            // Only non-missing values may raise the reliability indicator.
                            if (currentInputFlagIndicator > flagIndicatorFromInputs && !currentInputTimeSeries.isMissingValue(inputIndex))
                                flagIndicatorFromInputs = currentInputFlagIndicator;
                        }
                    }

                    //Call startCalculation and addInput on the multipleTimeFunctions
                    if (i == 0)
                        ((MultipleTimeFunction) multipleTimeFunctions[0]).startCalculation(sortedInputTimes.length);
                    ((MultipleTimeFunction) multipleTimeFunctions[0]).addInput(i);
                } else {
                    //fill the current values in the inputVariables and check whether there is a value for the current time in each inputTimeSeries or the inputTimeSeries is partially available.
                    for (int j = 0; j < inputTimeSeriesArrays.length; j++) {
                        TimeSeriesArray currentInputTimeSeries = inputTimeSeriesArrays[j];

                        int inputIndex = currentInputTimeSeries.indexOfTime(inputTime);

                        if (inputIndex == -1) {
                            // A time missing from a grid series sets every cell of that input to
                            // NaN.
                            Arrays.fill(inputCoverageValues[j], Float.NaN);
                            inputCoverageFlags[j] = (byte) -1;
                            inputCoverageTimes[j] = Long.MIN_VALUE;
                            inputCoveragePeriodLengths[j] = Long.MIN_VALUE;
                        } else {
                            inputCoverageTimes[j] = inputTime;

                            //For the first time we need to determine the period_length this is done from the time in the timeSeries, meaning that for yearly time steps
                            //every year is a different periodLength.
                            if (previousInputTimes[j] == Long.MIN_VALUE)
                                inputCoveragePeriodLengths[j] = determinePeriodLength(currentInputTimeSeries, inputIndex);
                            else //For the rest of the times we always calculate the period_length from the last two times.
                                inputCoveragePeriodLengths[j] = inputTime - previousInputTimes[j];

                            previousInputTimes[j] = inputTime;

                            byte inputFlag = currentInputTimeSeries.getFlag(inputIndex);
                            inputCoverageFlags[j] = inputFlag;

                            //Now we wont to retrieve the reliability index for the flags
                            int currentInputFlagIndicator = TransformationModuleUtils.determineReliabilityIndicatorFromFlag(inputFlag);
                            Coverage inputCoverage = currentInputTimeSeries.getCoverage(inputIndex);

                            // A null or completely missing coverage does not raise the reliability
                            // indicator.
                            if (currentInputFlagIndicator > flagIndicatorFromInputs && inputCoverage != null && !inputCoverage.isCompletelyMissing())
                                flagIndicatorFromInputs = currentInputFlagIndicator;

                            if (inputCoverage == null) {
                                Arrays.fill(inputCoverageValues[j], Float.NaN);
                            } else {
                                try {
                                    // Fills the reused per-input buffer with this time's cell
                                    // values.
                                    inputCoverage.read(inputCoverageValues[j]);
                                } catch (IOException e) {
                                    throw new WorkflowPluginException("Error while trying to read coverage values in MultipleTimeTransformationRunner.");
                                }
                            }
                        }
                    }
                    // The input variables are shared objects, overwritten for each cell right
                    // before that cell's copy gets addInput(i). A function must take what it needs
                    // during addInput. Flag, time and periodLength are per series, not per cell.
                    for (int cell = 0; cell < cellCount; cell++) {
                        //Fill/overwrite the value and flag of the input variables with the values of the current cell
                        for (int j = 0; j < inputVariables.length; j++) {
                            inputVariables[j].value = inputCoverageValues[j][cell];
                            inputVariables[j].flag = inputCoverageFlags[j];
                            inputVariables[j].time = inputCoverageTimes[j];
                            inputVariables[j].periodLength = inputCoveragePeriodLengths[j];
                        }

                        //Call startCalculation and addInput on the multipleTimeFunctions, per cell
                        if (i == 0)
                            ((MultipleTimeFunction) multipleTimeFunctions[cell]).startCalculation(sortedInputTimes.length);
                        ((MultipleTimeFunction) multipleTimeFunctions[cell]).addInput(i);
                    }
                }
            }
            //The input timeseries contain all input times and the multipleTimeFunctions have already been called, thus nothing more to do.
            return true;
        }
    }

    /**
     * This method goes through every {@link TimeSeriesArray} and returns the distinct input times between the start and end boundaries
     * of all {@link TimeSeriesArray}s, or null if a boundary can not be found in one of them.
     */
    private long[] getInputTimesInPeriod(TimeSeriesArray[] inputTimeSeriesArrays, MultipleTimeFunction multipleTimeFunction,
                                         long startTime, long endTime, int[] inputArrayStartIndexes) throws Exception {

        // inputArrayStartIndexes is filled here for the caller, so it must have one slot per input
        // series.
        if (inputArrayStartIndexes.length != inputTimeSeriesArrays.length)
            throw new IllegalArgumentException("inputArrayStartIndexes.length != inputTimeSeriesArrays.length");

        //Retrieve the InputBoundaries
        MultipleTimeFunction.InputBoundary startType = multipleTimeFunction.getStartBoundary();
        //Retrieves the startIndexes for all input time series
        createIndex(inputTimeSeriesArrays, startTime, inputArrayStartIndexes, startType);
        //Retrieve the endIndexes for all input time series
        int[] inputArrayEndIndexes = new int[inputTimeSeriesArrays.length];
        MultipleTimeFunction.InputBoundary endType = multipleTimeFunction.getEndBoundary();
        createIndex(inputTimeSeriesArrays, endTime, inputArrayEndIndexes, endType);

        //Now we want to make sure all start and end indexes have a value
        for (int i = 0; i < inputArrayStartIndexes.length; i++) {
            //If there is no index then there is no input possible.
            if (inputArrayStartIndexes[i] == -1 || inputArrayEndIndexes[i] == -1)
                return null;
        }

        //Now we know that all inputArrayStartIndexes and inputArrayEndIndexes at least have one value
        int longestRanges = findLongestArray(inputArrayStartIndexes, inputArrayEndIndexes) + 1;

        //Create the array that will be filled with the correct times, this be with doubles, and removed later
        long[] inputTimes = new long[inputTimeSeriesArrays.length * longestRanges];

        int totalNumberOfTimes;
        //All cases are now known for determining the correct transformation type
        MultipleTimeFunction.TransformationType transformationType = multipleTimeFunction.getTransformationType();
        if (transformationType == MultipleTimeFunction.TransformationType.AGGREGATION) {
            // Aggregation uses every time between the start and end index of each series, without
            // duplicates.
            totalNumberOfTimes = createTimesListAggregationType(inputTimeSeriesArrays, inputArrayStartIndexes, inputArrayEndIndexes, inputTimes);
        } else if (transformationType == MultipleTimeFunction.TransformationType.INTERPOLATION) {
            // Interpolation uses only each series' boundary times, at most two per series.
            totalNumberOfTimes = createTimesListInterpolationType(inputTimeSeriesArrays, inputArrayStartIndexes, inputArrayEndIndexes, inputTimes);
        } else {
            throw new WorkflowPluginException("Unknown transformation type: " + transformationType);
        }

        //Get a copy of the correct size
        return LongArrayUtils.copyOfRange(inputTimes, 0, totalNumberOfTimes);
    }

    private void resetOutputVariableFields(OutputVariable[] outputVariables, TimeSeriesArray[] outputTimeSeriesArrays, int index, long currentTime) {
        for (int i = 0; i < outputVariables.length; i++) {
            // Same index rule as when the outputs are written: the loop index for one output,
            // otherwise a lookup by time.
            int outputIndex = (outputTimeSeriesArrays.length == 1 ? index : outputTimeSeriesArrays[i].indexOfTime(currentTime));

            //Set the current values in the OutputVariable field
            //If the current time is present in the time series retrieve the corresponding time and period length
            //If not the values will be set to Long.MIN_VALUE as a flag, allowing scripts to determine that this is not a valid timestamp.
            if (outputIndex != -1) {
                outputVariables[i].time = currentTime;

                // For a regular step at the first index, periodLength comes from the step's
                // previous time. For an irregular series at the first index it is 0.
                if (outputVariables[i].getHeader().getTimeStep().isRegular()) {
                    if (outputIndex > 0)
                        outputVariables[i].periodLength = currentTime - outputTimeSeriesArrays[i].getTime(outputIndex - 1);
                    else
                        //If the period length can not be retrieved from previous times we use the previous time from the time step to set the periodLength
                        outputVariables[i].periodLength = currentTime - outputVariables[i].getHeader().getTimeStep().previousTime(currentTime);
                } else {
                    if (outputIndex > 0)
                        outputVariables[i].periodLength = currentTime - outputTimeSeriesArrays[i].getTime(outputIndex - 1);
                    else
                        outputVariables[i].periodLength = 0l;
                }

            } else {
                // Long.MIN_VALUE tells the function this output has no such time.
                outputVariables[i].time = Long.MIN_VALUE;
                outputVariables[i].periodLength = Long.MIN_VALUE;
            }

            // An output the function does not set stays NaN with flag -1.
            outputVariables[i].value = Float.NaN;
            outputVariables[i].flag = (byte) -1;
        }
    }

    /**
     * Irregular series use the gap to the previous time, or Long.MIN_VALUE at the first index.
     * Equidistant steps return the step length, e.g. hourly gives 3600000. Other regular steps use
     * the real gap, so a leap-year step is longer.
     */
    private static long determinePeriodLength(TimeSeriesArray timeSeriesArray, int indexOfTime) {
        TimeStep timeStep = timeSeriesArray.getHeader().getTimeStep();

        if (!timeStep.isRegular()) {
            if (indexOfTime > 0)
                return timeSeriesArray.getTime(indexOfTime) - timeSeriesArray.getTime(indexOfTime - 1);
            else
                return Long.MIN_VALUE;
        }
        if (timeStep.isEquidistantMillis())
            return timeStep.getStepMillis();
        long time = timeSeriesArray.getTime(indexOfTime);
        //If for some reason this fails, you will get a recurring but wrong period_length
        if (indexOfTime > 0)
            return time - timeSeriesArray.getTime(indexOfTime - 1);

        return time - timeStep.previousTime(time);
    }

    private int createTimesListAggregationType(TimeSeriesArray[] input, int[] startIndexes, int[] endIndexes, long[] inputTimes) {
        int pos = 0;

        //Go through all timeSeriesArrays and add the relevant times to the inputTimes array
        for (int i = 0; i < input.length; i++) {
            for (int j = startIndexes[i]; j <= endIndexes[i]; j++) {
                long time = input[i].getTime(j);
                pos = addTime(inputTimes, pos, time);
            }
        }
        return pos;
    }

    /**
     * Skips times already collected from another series and returns the next free position.
     */
    private int addTime(long[] inputTimes, int pos, long time) {
        //If the time does not exists in the inputTimes array it will be added, otherwise we skip it
        //We have to check if it is present because all time series can have multiple inputTime timeseries.
        if (!LongArrayUtils.contains(inputTimes, time)) {
            inputTimes[pos] = time;
            pos = pos + 1;
        }
        return pos;
    }

    /**
     * This method only returns the beginning and ending time
     */
    private int createTimesListInterpolationType(TimeSeriesArray[] input, int[] startIndexes, int[] endIndexes, long[] inputTimes) {
        int pos = 0;
        for (int i = 0; i < input.length; i++) {
            long startTime = input[i].getTime(startIndexes[i]);
            long endTime = input[i].getTime(endIndexes[i]);

            pos = addTime(inputTimes, pos, startTime);
            pos = addTime(inputTimes, pos, endTime);
        }

        return pos;
    }

    /**
     * Returns the largest end-minus-start difference over all series, or 0 when there are no
     * series.
     */
    private int findLongestArray(int[] startIndexes, int[] endIndexes) {
        int longestRanges = 0;
        for (int i = 0; i < startIndexes.length; i++) {
            int range = endIndexes[i] - startIndexes[i];
            longestRanges = (longestRanges > range ? longestRanges : range);
        }

        return longestRanges;
    }

    /**
     * Builds a new instance of the same class and copies its non-static fields by reference.
     * getDeclaredFields covers only fields declared in this class, so inherited fields keep the
     * new instance's defaults.
     */
    public static Function copyFunction(Function function) throws WorkflowPluginException {
        if (function == null)
            throw new IllegalArgumentException("function is null.");

        Class<? extends Function> functionClass = function.getClass();
        Function newFunction = (Function) TransformationModuleUtils.createNewInstanceForClass(functionClass);

        Field[] fields = functionClass.getDeclaredFields();
        for (Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    field.set(newFunction, field.get(function));
                } catch (IllegalArgumentException e) {
                    throw new WorkflowPluginException("Error while copying field " + field.toGenericString() + " in function " + functionClass.getSimpleName() + ".", e);
                } catch (IllegalAccessException e) {
                    throw new WorkflowPluginException("Error while copying field " + field.toGenericString() + " in function " + functionClass.getSimpleName() + ".", e);
                }
            }
        }

        return newFunction;
    }

    /**
     * Create an index for the array that exactly matches the time, or use the nearest time.
     */
    private void createIndex(TimeSeriesArray[] input, long time, int[] indexes, MultipleTimeFunction.InputBoundary type) throws WorkflowPluginException {
        for (int i = 0; i < input.length; i++) {
            switch (type) {
                case MATCH_OR_PREVIOUS:
                    indexes[i] = input[i].lastIndexBeforeOrAtTime(time);
                    break;
                case MATCH:
                    indexes[i] = input[i].indexOfTime(time);
                    break;
                case MATCH_OR_NEXT:
                    indexes[i] = input[i].firstIndexAfterOrAtTime(time);
                    break;
                case NEXT:
                    indexes[i] = input[i].firstIndexAfterTime(time);
                    break;
                default:
                    throw new WorkflowPluginException("Unknown InputBoundary type: " + type);
            }

        }
    }

}
