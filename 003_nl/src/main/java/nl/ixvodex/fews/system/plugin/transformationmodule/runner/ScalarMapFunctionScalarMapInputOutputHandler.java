/*
 * Hands each input's complete scalarMap, both values and domain axes values, to the function in a
 * single calculation per time step, and writes out whatever arrays and domain axes the function
 * leaves on the output Variables. readInput fills per-input buffers, and the set methods copy them
 * into the input Variables for calculation 0. getCalculationDependentOutputVariableFields then
 * picks up the output arrays by reference for writeOutput. Previous output values and elevations
 * are not supported, and those methods always throw.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

/**
 * Passes the complete scalarMap values and domain axes values of each input to the function in a single calculation,
 * and writes the scalarMap values and domain axes values the function returns as output.
 */
public class ScalarMapFunctionScalarMapInputOutputHandler implements InputOutputHandler
{
    /**
     * Lists are matched by index with the per-input and per-output buffers below.
     */
    private final TimeSeriesArray[] inputTimeSeriesList;
    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] inputVariableList;
    private final Variable[] outputVariableList;

    /**
     * Filled by readInput. An absent or rejected input gets null values and domain axes, -1 flag
     * and flag source, and Long.MIN_VALUE time and period length. Each input keeps its own domain
     * axes, and inputs are not compared with one another.
     */
    private final float[][] inputScalarMapValues;
    private final float[][][] inputDomainAxesValues;
    private final byte[] inputScalarMapFlags;
    private final byte[] inputScalarMapFlagSources;
    private final long[] inputScalarMapTimes;
    private final long[] inputScalarMapPeriodLengths;
    private final String[] inputScalarMapComments;

    /**
     * References to the arrays the function left on the output Variables, taken in
     * getCalculationDependentOutputVariableFields; either may be null.
     */
    private final float[][] outputScalarMapValues;
    private final float[][][] outputDomainAxesValues;


    public ScalarMapFunctionScalarMapInputOutputHandler(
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
        inputDomainAxesValues = new float[inputTimeSeriesList.length][][];
        outputScalarMapValues = new float[outputTimeSeriesList.length][];
        outputDomainAxesValues = new float[outputTimeSeriesList.length][][];
    }

    public void initialize(final TimeSeriesArray output)
    {}

    /**
     * Take the input and store it in local arrays.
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

        for (int i = 0; i < inputTimeSeriesList.length; i++)
        {
            final int inputIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], function, currentTime);
            // -1 means the input has no value at the time the function needs.
            if (inputIndex == -1)
            {
                inputScalarMapValues[i] = null;
                inputScalarMapFlags[i] = -1;
                inputScalarMapFlagSources[i] = -1;
                inputScalarMapTimes[i] = Long.MIN_VALUE;
                inputScalarMapPeriodLengths[i] = Long.MIN_VALUE;
                inputScalarMapComments[i] = null;
                inputDomainAxesValues[i] = null;
            }
            else
            {
                // A value source of 5 ends the read at once with false, so later inputs keep their
                // buffers from the previous call.
                if (inputTimeSeriesList[i].getValueSource(inputIndex) == 5)
                {
                    return false;
                }
                final ScalarMap inputScalarMap = inputTimeSeriesList[i].getScalarMap(inputIndex);
                final boolean unreliableInput = inputTimeSeriesList[i].isValueUnreliable(inputIndex);
                // A null map, or an unreliable value when unreliable input is not allowed, counts
                // as absent.
                if (inputScalarMap == null || (unreliableInput && !useUnreliableInput))
                {
                    inputScalarMapValues[i] = null;
                    inputScalarMapFlags[i] = -1;
                    inputScalarMapFlagSources[i] = -1;
                    inputScalarMapTimes[i] = Long.MIN_VALUE;
                    inputScalarMapPeriodLengths[i] = Long.MIN_VALUE;
                    inputScalarMapComments[i] = null;
                    inputDomainAxesValues[i] = null;
                }
                else
                {
                    hasInput = true;
                    final byte inputFlag = inputTimeSeriesList[i].getFlag(inputIndex);
                    // allInputDeleted is a one-element out-parameter; usable input with a
                    // non-deleted flag clears it.
                    if (!TimeSeriesArray.isDeleted(inputFlag))
                        allInputDeleted[0] = false;
                    inputScalarMapFlags[i] = inputFlag;
                    inputScalarMapFlagSources[i] = inputTimeSeriesList[i].getFlagSource(inputIndex);
                    inputScalarMapTimes[i] = inputTimeSeriesList[i].getTime(inputIndex);
                    inputScalarMapPeriodLengths[i] = TransformationRunnerUtils.determinePeriodLength(inputTimeSeriesList[i], inputIndex);
                    inputScalarMapComments[i] = inputTimeSeriesList[i].getComment(inputIndex);

                    final int inputValueCount = inputScalarMap.size();
                    // The buffer is reused while the size is unchanged. Because
                    // setCalculationDependentInputVariableFields passes this same array to the
                    // Variable, the next readInput may refill that array in place.
                    if (inputScalarMapValues[i] == null || inputScalarMapValues[i].length != inputValueCount)
                        inputScalarMapValues[i] = new float[inputValueCount];
                    try
                    {
                        inputScalarMap.getValues().read(inputScalarMapValues[i]);
                    }
                    catch (final IOException e)
                    {
                        throw new Exception("Error while trying to read scalarMap values in InputOutputHandler.", e);
                    }
                    // Domain axes are read from the map on every call, so they follow any change
                    // in this input's axes between time steps.
                    inputDomainAxesValues[i] = TransformationRunnerUtils.getDomainAxesValues(inputScalarMap);
                }
            }
        }
        return hasInput;
    }

    public void readPreviousOutput(final int currentOutputIndex, final long currentTime)
            throws Exception
    {
        // Always throws, because this handler cannot serve a function that uses the previous
        // output value.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " not implemented for transformations that implement " + UsePreviousOutputValueFunction.class.getSimpleName());
    }

    public int getCalculationCount()
    {
        // Always one calculation, because the whole map is passed in one go.
        return 1;
    }

    public void setCalculationIndependentInputVariableFields()
    {
        // Metadata stored by readInput is copied to each input Variable once per time step.
        for (int i = 0; i < inputVariableList.length; i++)
            TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList[i], Flag.get(inputScalarMapFlags[i]), inputScalarMapFlagSources[i], inputScalarMapTimes[i], inputScalarMapPeriodLengths[i], inputScalarMapComments[i]);
    }

    public void setCalculationDependentInputVariableFields(final int calculationIndex)
    {
        // Only calculation 0 exists; the assert checks this only when assertions are enabled.
        assert calculationIndex == 0;
        for (int i = 0; i < inputVariableList.length; i++)
        {
            // Values and domain axes are handed over by reference. They stay null for an absent
            // input, so the function receives null arrays in that case.
            inputVariableList[i].values = inputScalarMapValues[i];
            inputVariableList[i].domainAxesValues = inputDomainAxesValues[i];
        }
    }

    public void setPreviousOutputValueField(final int calculationIndex)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " not implemented for transformations that implement " + UsePreviousOutputValueFunction.class.getSimpleName());
    }

    public void setCalculationIndependentOutputVariableFields(final int currentOutputIndex, final long currentTime) throws Exception
    {
        // Unlike the scalar handler, no temp arrays are prepared here, because the output arrays
        // come straight from the function.
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, currentOutputIndex, currentTime);
    }

    public void resetCalculationDependentOutputVariableFields()
    {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    public void getCalculationDependentOutputVariableFields(final int calculationIndex)
    {
        // Stores references rather than copies, so writeOutput sees the function's own arrays; a
        // null means no result.
        assert calculationIndex == 0;
        for (int i = 0; i < outputVariableList.length; i++)
        {
            outputScalarMapValues[i] = outputVariableList[i].values;
            outputDomainAxesValues[i] = outputVariableList[i].domainAxesValues;
        }
    }

    public void setInputAndOutputElevations(final InputAndOutputElevationConsumer inputAndOutputElevationConsumer, final int calculationIndex) throws Exception
    {
        throw new UnsupportedOperationException("Transformation that implements " + InputAndOutputElevationConsumer.class.getSimpleName() + " does not work for scalarMap input/output data.");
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
            // With one output the caller's index is used. Otherwise the series is looked up by
            // time and skipped when it lacks that time.
            final int outputIndex = outputVariableList.length == 1 ? currentOutputIndex : outputTimeSeries.indexOfTime(currentTime);
            if (outputIndex == -1)
            {
                continue;
            }

            // Check if there is a value in the output array, outputScalarMapValues[i] may contain Infinity values so
            // these need to be replaced by NaN.
            if (outputScalarMapValues[i] != null)
                FloatArrayUtils.replaceInfinity(outputScalarMapValues[i], Float.NaN);
            // A null or all-NaN result marks the value missing. Otherwise the function must also
            // have set domain axes; if it did not, an IllegalStateException naming the time is
            // thrown.
            if (outputScalarMapValues[i] != null && FloatArrayUtils.containsNonNaN(outputScalarMapValues[i]))
            {
                if (outputDomainAxesValues[i] == null)
                    throw new IllegalStateException("No output domainAxesValues specified by transformation for time " + FastDateFormat.getInstance().format(new Date(currentTime)));
                outputTimeSeries.setValues(outputIndex, outputScalarMapValues[i], outputDomainAxesValues[i]);
            }
            else
            {
                outputTimeSeries.setValueMissing(outputIndex);
            }

            // The flag is taken directly from the output Variable rather than derived from the
            // values, and is written with the Variable's flag source and comment.
            final Flag calculationOutputFlag = outputVariableList[i].flag;
            TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, outputIndex, calculationOutputFlag, configuredOutputFlagIndicator, allInputDeleted);
            TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputIndex, outputVariableList[i].flagSource);
            TransformationRunnerUtils.writeOutputComment(outputTimeSeries, outputIndex, currentTime, function, outputVariableList[i].comment, copyComments, inputTimeSeriesList);
        }
    }
}
