/*
 * Runs a scalar function over every cell of a scalarMap input at one time step, one calculation
 * per value, and assembles the per-cell results into scalarMap output. readInput copies each
 * input's values and metadata into reusable buffers, checks that all present inputs share domain
 * axes values, and takes the calculation count from the first present input. For each calculation
 * index, the set methods load that input cell and the previous output cell into the Variables, and
 * getCalculationDependentOutputVariableFields stores the result cell and its flag. writeOutput
 * then writes each whole output array with the shared input domain axes. readInput must run before
 * readPreviousOutput and the output methods, because they use the domain axes and count it sets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Feeds scalarMap input to a scalar function one value at a time (one calculation per value)
 * and collects the results into scalarMap output with the domain axes values of the input.
 */
public class ScalarFunctionScalarMapInputOutputHandler implements InputOutputHandler
{
    /**
     * Series and Variables are matched by index: element i of each input list, and of each
     * per-input buffer below, refers to the same input, and likewise for outputs.
     */
    private final TimeSeriesArray[] inputTimeSeriesList;
    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] inputVariableList;
    private final Variable[] outputVariableList;

    /**
     * Per-input buffers filled by readInput. An absent or rejected input is marked by null values
     * and comment, -1 flag and flag source, and Long.MIN_VALUE time and period length.
     */
    private final float[][] inputScalarMapValues;
    private final byte[] inputScalarMapFlags;
    private final byte[] inputScalarMapFlagSources;
    private final long[] inputScalarMapTimes;
    private final long[] inputScalarMapPeriodLengths;
    private final String[] inputScalarMapComments;
    /**
     * Sized to calculationCount by initTempOutputArrays and reused across time steps while that
     * count is unchanged.
     */
    private final float[][] outputScalarMapValues;     // is a temp array used for each calculation
    private final byte[][] outputScalarMapFlags;		// is a temp array used for each calculation
    /**
     * Null when the previous output cell is missing, unreliable or before the start of the series;
     * setPreviousOutputValueField then gives NaN.
     */
    private final float[][] previousOutputScalarMapValues;     // is a temp array used for each calculation
    /**
     * Set by readInput from the first present input. It is null when no input is present, and
     * writeOutput then throws if any result value is non-NaN.
     */
    private float[][] outputDomainAxesValues = null; // is the same for all calculations
    /**
     * Number of cells in the first present input's scalarMap, or 0 when none is present. It also
     * sets the length of the temp output arrays.
     */
    private int calculationCount = 0;


    public ScalarFunctionScalarMapInputOutputHandler(
            final TimeSeriesArray[] inputTimeSeriesList,
            final TimeSeriesArray[] outputTimeSeriesList,
            final Variable[] inputVariableList,
            final Variable[] outputVariableList)
            throws Exception
    {
        TransformationRunnerUtils.validateDomainParameters(inputTimeSeriesList, outputTimeSeriesList);

        this.inputTimeSeriesList = inputTimeSeriesList;
        this.outputTimeSeriesList = outputTimeSeriesList;
        this.inputVariableList = inputVariableList;
        this.outputVariableList = outputVariableList;

        inputScalarMapValues = new float[inputTimeSeriesList.length][];
        inputScalarMapFlags = new byte[inputTimeSeriesList.length];
        inputScalarMapFlagSources = new byte[inputTimeSeriesList.length];
        inputScalarMapTimes = new long[inputTimeSeriesList.length];
        inputScalarMapPeriodLengths = new long[inputTimeSeriesList.length];
        inputScalarMapComments = new String[inputTimeSeriesList.length];
        outputScalarMapValues = new float[outputTimeSeriesList.length][];
        outputScalarMapFlags = new byte[outputTimeSeriesList.length][];
        previousOutputScalarMapValues = new float[outputTimeSeriesList.length][];
    }

    public void initialize(final TimeSeriesArray output)
    {}

    /**
     * Take the input and store it in local arrays. Also calculate the calculationCount.
     * If one of the input values is not present, then store nothing for this input signal for this time and move on.
     *
     * @return boolean - true if there was any usable input found, otherwise false.
     */
    public boolean readInput(
            final Calculation function,
            final long currentTime,
            final boolean useUnreliableInput,
            final TimeSeriesArray output,
            final boolean[] allInputDeleted)
            throws Exception
    {
        boolean hasInput = false;
        // Kept only for this call, so that the domain axes and calculation count can be worked out
        // after every input is read. Null entries mark inputs without usable data.
        final ScalarMap[] inputScalarMaps = new ScalarMap[inputTimeSeriesList.length];

        for (int i = 0; i < inputTimeSeriesList.length; i++)
        {
            // -1 means this input has no value at the time the function needs, so all of this
            // input's buffers are cleared.
            final int inputIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], function, currentTime);
            if (inputIndex == -1)
            {
                inputScalarMapValues[i] = null;
                inputScalarMapFlags[i] = -1;
                inputScalarMapFlagSources[i] = -1;
                inputScalarMapTimes[i] = Long.MIN_VALUE;
                inputScalarMapPeriodLengths[i] = Long.MIN_VALUE;
                inputScalarMapComments[i] = null;
                inputScalarMaps[i] = null;
            }
            else
            {
                // A value source of 5 ends the whole read at once with false. Later inputs are not
                // read, and outputDomainAxesValues and calculationCount keep their values from the
                // previous call.
                if (inputTimeSeriesList[i].getValueSource(inputIndex) == 5)
                {
                    return false;
                }
                inputScalarMaps[i] = inputTimeSeriesList[i].getScalarMap(inputIndex);
                final boolean unreliableInput = inputTimeSeriesList[i].isValueUnreliable(inputIndex);
                // A null scalarMap, or an unreliable value when unreliable input is not allowed,
                // is treated like an absent input.
                if (inputScalarMaps[i] == null || (unreliableInput && !useUnreliableInput))
                {
                    inputScalarMapValues[i] = null;
                    inputScalarMapFlags[i] = -1;
                    inputScalarMapFlagSources[i] = -1;
                    inputScalarMapTimes[i] = Long.MIN_VALUE;
                    inputScalarMapPeriodLengths[i] = Long.MIN_VALUE;
                    inputScalarMapComments[i] = null;
                    inputScalarMaps[i] = null;
                }
                else
                {
                    hasInput = true;
                    final byte inputFlag = inputTimeSeriesList[i].getFlag(inputIndex);
                    // allInputDeleted is a one-element out-parameter. Any usable input whose flag
                    // is not deleted clears it, and this method never sets it back to true.
                    if (!TimeSeriesArray.isDeleted(inputFlag))
                        allInputDeleted[0] = false;
                    inputScalarMapFlags[i] = inputFlag;
                    inputScalarMapFlagSources[i] = inputTimeSeriesList[i].getFlagSource(inputIndex);
                    inputScalarMapTimes[i] = inputTimeSeriesList[i].getTime(inputIndex);
                    inputScalarMapPeriodLengths[i] = TransformationRunnerUtils.determinePeriodLength(inputTimeSeriesList[i], inputIndex);
                    inputScalarMapComments[i] = inputTimeSeriesList[i].getComment(inputIndex);

                    final int inputValueCount = inputScalarMaps[i].size();
                    // The value buffer is reused while its length matches the map size and is only
                    // reallocated when the size changes, e.g. from 10 to 12 cells.
                    if (inputScalarMapValues[i] == null || inputScalarMapValues[i].length != inputValueCount)
                        inputScalarMapValues[i] = new float[inputValueCount];
                    try
                    {
                        inputScalarMaps[i].getValues().read(inputScalarMapValues[i]);
                    }
                    catch (final IOException e)
                    {
                        throw new Exception("Error while trying to read scalarMap values in InputOutputHandler.", e);
                    }
                }
            }
        }
        // Throws if two present inputs have different domain axes values; both results are based
        // on present inputs only.
        outputDomainAxesValues = determineOutputDomainAxesValues(inputScalarMaps);
        calculationCount = determineCalculationCount(inputScalarMaps);
        return hasInput;
    }

    public void readPreviousOutput(final int currentOutputIndex, final long currentTime)
            throws Exception
    {
        for (int i = 0; i < outputTimeSeriesList.length; i++)
        {
            // With a single output the caller's index is used; otherwise each output series is
            // looked up by time. A -1 from indexOfTime gives a previous index of -2, so there is
            // no previous value.
            final int outputIndex = outputTimeSeriesList.length == 1 ? currentOutputIndex : outputTimeSeriesList[i].indexOfTime(currentTime);
            final int previousOutputIndex = outputIndex - 1;
            // Example: an output index of 0 gives a previous index of -1, so the first step has no
            // previous value. Unreliable previous values are dropped as well.
            if (previousOutputIndex < 0 || outputTimeSeriesList[i].isValueUnreliable(previousOutputIndex))
            {
                previousOutputScalarMapValues[i] = null;
            }
            else
            {
                final ScalarMap previousOutputScalarMap = outputTimeSeriesList[i].getScalarMap(previousOutputIndex);
                if (previousOutputScalarMap == null)
                    previousOutputScalarMapValues[i] = null;
                else
                {
                    // The previous map must match the domain axes from the last readInput, so that
                    // cell i means the same position in both maps. The check is skipped when no
                    // input was present.
                    if (outputDomainAxesValues != null && !previousOutputScalarMap.domainAxesValuesEquals(outputDomainAxesValues))
                        throw new Exception("For function that implements " + UsePreviousOutputValueFunction.class.getSimpleName() + " the output for the previous time must have the same domain axes values as the output for the current time.");

                    final int previousOutputValueCount = previousOutputScalarMap.size();
                    if (previousOutputScalarMapValues[i] == null || previousOutputScalarMapValues[i].length != previousOutputValueCount)
                        previousOutputScalarMapValues[i] = new float[previousOutputValueCount];
                    try
                    {
                        previousOutputScalarMap.getValues().read(previousOutputScalarMapValues[i]);
                    }
                    catch (final IOException e)
                    {
                        throw new Exception("Error while trying to read scalarMap values in InputOutputHandler.", e);
                    }
                }
            }
        }
    }

    public int getCalculationCount()
    {
        return calculationCount;
    }

    public void setCalculationIndependentInputVariableFields()
    {
        // Copies the metadata saved by readInput into each input Variable once per time step,
        // since these fields do not depend on the cell being calculated.
        for (int i = 0; i < inputVariableList.length; i++)
            TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList[i], Flag.get(inputScalarMapFlags[i]), inputScalarMapFlagSources[i], inputScalarMapTimes[i], inputScalarMapPeriodLengths[i], inputScalarMapComments[i]);
    }

    public void setCalculationDependentInputVariableFields(final int calculationIndex)
    {
        // An absent input gives NaN for every cell, so the function sees missing data rather than
        // a stale cell from an earlier time.
        for (int i = 0; i < inputVariableList.length; i++)
            inputVariableList[i].value = inputScalarMapValues[i] == null ? Float.NaN : inputScalarMapValues[i][calculationIndex];
    }

    public void setPreviousOutputValueField(final int calculationIndex)
    {
        for (int i = 0; i < outputVariableList.length; i++)
            outputVariableList[i].previousValue = previousOutputScalarMapValues[i] == null ? Float.NaN : previousOutputScalarMapValues[i][calculationIndex];
    }

    /**
     * When calculationCount is unchanged the buffers are reused without being cleared, so every
     * index below calculationCount must be written by getCalculationDependentOutputVariableFields
     * before writeOutput. Flags are reallocated together with values.
     */
    private void initTempOutputArrays()
    {
        for (int i = 0; i < outputScalarMapValues.length; i++)
        {
            if (outputScalarMapValues[i] == null || outputScalarMapValues[i].length != calculationCount)
            {
                outputScalarMapValues[i] = new float[calculationCount];
                outputScalarMapFlags[i] = new byte[calculationCount];
            }
        }
    }

    public void setCalculationIndependentOutputVariableFields(final int currentOutputIndex, final long currentTime) throws Exception
    {
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, currentOutputIndex, currentTime);
        // Must run after readInput, so that the temp arrays get the calculation count of the
        // current time step.
        initTempOutputArrays();
    }

    public void resetCalculationDependentOutputVariableFields()
    {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    public void getCalculationDependentOutputVariableFields(final int calculationIndex)
    {
        for (int i = 0; i < outputVariableList.length; i++)
        {
            // Stores cell calculationIndex of the result. A missing flag is stored as -1 for
            // determineFlagForMultipleValues.
            outputScalarMapValues[i][calculationIndex] = outputVariableList[i].value;
            final Flag flag = outputVariableList[i].flag;
            outputScalarMapFlags[i][calculationIndex] = flag == null ? (byte) -1 : flag.toByte();
        }
    }

    public void setInputAndOutputElevations(final InputAndOutputElevationConsumer inputAndOutputElevationConsumer, final int calculationIndex) throws Exception
    {
        // Functions that consume elevations always fail here, because this handler has no
        // elevation data for scalarMaps.
        throw new UnsupportedOperationException("Transformation that implements " + InputAndOutputElevationConsumer.class.getSimpleName() + " does not work with scalarMap input/output data.");
    }

    public void writeOutput(
            final int currentOutputIndex,
            final long currentTime,
            final Calculation function,
            final int configuredOutputFlagIndicator,
            final boolean allInputDeleted,
            final boolean copyComments)
            throws Exception
    {
        for (int i = 0; i < outputVariableList.length; i++)
        {
            final TimeSeriesArray outputTimeSeries = outputTimeSeriesList[i];
            // Uses the same index rule as readPreviousOutput. An output series without the current
            // time is skipped, and nothing is written to it.
            final int outputIndex = outputVariableList.length == 1 ? currentOutputIndex : outputTimeSeries.indexOfTime(currentTime);
            if (outputIndex == -1)
            {
                continue;
            }

            // Check if there is a value in the output array, outputScalarMapValues[i] may contain Infinity values so
            // these need to be replaced by NaN.
            FloatArrayUtils.replaceInfinity(outputScalarMapValues[i], Float.NaN);
            // If at least one cell is a real number, the whole array is written with the input
            // domain axes. An all-NaN result, e.g. when every input is absent, marks the output
            // value missing.
            if (FloatArrayUtils.containsNonNaN(outputScalarMapValues[i]))
            {
                if (outputDomainAxesValues == null)
                    throw new Exception("Cannot determine output domainAxesValues, because there is no valid input for time " + FastDateFormat.getInstance().format(new Date(currentTime)));
                outputTimeSeries.setValues(outputIndex, outputScalarMapValues[i], outputDomainAxesValues);
            }
            else
            {
                outputTimeSeries.setValueMissing(outputIndex);
            }

            // One flag for the whole map is derived from the cell values and their per-cell flags.
            // It is then written together with the flag source and comment from the output
            // Variable.
            final Flag calculationOutputFlag = Flag.get(TransformationModuleUtils.determineFlagForMultipleValues(outputScalarMapValues[i], outputScalarMapFlags[i]));
            TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, outputIndex, calculationOutputFlag, configuredOutputFlagIndicator, allInputDeleted);
            TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputIndex, outputVariableList[i].flagSource);
            TransformationRunnerUtils.writeOutputComment(outputTimeSeries, outputIndex, currentTime, function, outputVariableList[i].comment, copyComments, inputTimeSeriesList);
        }
    }

    /**
     * Takes the domain axes of the first present input as the reference and throws a configuration
     * error when any later present input differs. Returns null when every entry is null.
     */
    private static float[][] determineOutputDomainAxesValues(final ScalarMap[] inputScalarMaps) throws Exception
    {
        float[][] outputDomainAxesValues = null;
        for (int i = 0; i < inputScalarMaps.length; i++)
        {
            final ScalarMap inputScalarMap = inputScalarMaps[i];
            if (inputScalarMap != null)
            {
                if (outputDomainAxesValues == null)
                    outputDomainAxesValues = TransformationRunnerUtils.getDomainAxesValues(inputScalarMap);
                else if (!inputScalarMap.domainAxesValuesEquals(outputDomainAxesValues))
                {
                    throw new Exception("Config.Error: all input time series must have the same domain axes values.");
                }
            }
        }
        return outputDomainAxesValues;
    }

    /**
     * Returns the size of the first non-null map. For example, maps null, 24 cells and 24 cells
     * give 24 calculations, and no present input gives 0.
     */
    private static int determineCalculationCount(final ScalarMap[] inputScalarMaps)
    {
        for (int i = 0; i < inputScalarMaps.length; i++)
        {
            if (inputScalarMaps[i] != null)
                return inputScalarMaps[i].size();
        }
        return 0;
    }
}
