/*
 * Feeds a transformation that takes whole scalar maps as input. For one time, readInput copies
 * each input series' map values and domain axes values into per-input arrays, together with the
 * calculation-independent flag, time and comment fields.
 * setCalculationDependentInputVariableFields then hands those arrays to the input variables whole.
 * Because a map counts as one value, there is one calculation per time and 0 is the only valid
 * calculation index. Each input keeps its own domain axes, so inputs don't have to share a grid.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

class ScalarMapToScalarMapInputAdapter implements InputAdapter {

    private final TimeSeriesArray[] inputTimeSeriesList;
    private final Variable[] inputVariableList;
    private final byte[] inputFlags;
    private final byte[] inputFlagSources;
    private final long[] inputTimes;
    private final long[] inputPeriodLengths;
    private final String[] inputComments;
    /**
     * Values and axes are indexed by input position and are null together whenever an input has no
     * usable map at the current time.
     */
    private final float[][] inputScalarMapValues;
    private final float[][][] inputDomainAxesValues;

    ScalarMapToScalarMapInputAdapter(TimeSeriesArray[] inputTimeSeriesList, Variable[] inputVariableList) {
        this.inputTimeSeriesList = inputTimeSeriesList;
        this.inputVariableList = inputVariableList;
        inputFlags = new byte[inputTimeSeriesList.length];
        inputFlagSources = new byte[inputTimeSeriesList.length];
        inputTimes = new long[inputTimeSeriesList.length];
        inputPeriodLengths = new long[inputTimeSeriesList.length];
        inputComments = new String[inputTimeSeriesList.length];
        inputScalarMapValues = new float[inputTimeSeriesList.length][];
        inputDomainAxesValues = new float[inputTimeSeriesList.length][][];
    }

    @Override
    public boolean readInput(Calculation calculation, long time, boolean readUnreliableInputData, boolean[] totalLossExcessAllDeletedArray) throws Exception {
        boolean hasInput = false;
        for (int i = 0; i < inputTimeSeriesList.length; i++) {
            int inputTimeSeriesIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], calculation, time);
            // An index of -1 means the series has no entry for this calculation and time; the slot
            // is cleared so that the previous time's map isn't passed on.
            if (inputTimeSeriesIndex == -1) {
                TransformationRunnerUtils.resetCalculationIndependentInput(inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                inputScalarMapValues[i] = null;
                inputDomainAxesValues[i] = null;
            } else {
                // When any present input has value source 5, the read stops and returns false,
                // leaving later slots as the previous call set them.
                if (inputTimeSeriesList[i].getValueSource(inputTimeSeriesIndex) == 5) return false;
                hasInput = true;
                TransformationRunnerUtils.setCalculationIndependentInput(inputTimeSeriesList, inputTimeSeriesIndex, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                // Only ever set to false here, so the flag keeps the caller's value only when
                // every present input is flagged as deleted.
                if (!TimeSeriesArray.isDeleted(inputFlags[i])) totalLossExcessAllDeletedArray[0] = false;
                ScalarMap scalarMap = inputTimeSeriesList[i].getScalarMap(inputTimeSeriesIndex);
                boolean valueUnreliable = inputTimeSeriesList[i].isValueUnreliable(inputTimeSeriesIndex);
                // Unreliable values are dropped unless the caller asks for them, and their axes
                // are dropped too, so the variable sees no map at all.
                if (scalarMap == null || valueUnreliable && !readUnreliableInputData) {
                    inputScalarMapValues[i] = null;
                    inputDomainAxesValues[i] = null;
                } else {
                    int scalarMapSize = scalarMap.size();
                    // The value buffer is reused when the map size is unchanged from the previous
                    // time, and is otherwise allocated anew.
                    if (inputScalarMapValues[i] == null || inputScalarMapValues[i].length != scalarMapSize)
                        inputScalarMapValues[i] = new float[scalarMapSize];
                    try {
                        scalarMap.getValues().read(inputScalarMapValues[i]);
                    } catch (IOException e) {
                        throw new Exception("Error while trying to read scalarMap values. Message was: " + e.getMessage(), e);
                    }
                    // Domain axes are taken from each map on its own; nothing checks that inputs
                    // agree.
                    inputDomainAxesValues[i] = TransformationRunnerUtils.getDomainAxesValues(scalarMap);
                }
            }
        }
        return hasInput;
    }

    @Override
    public int getCalculationCount(TimeSeriesArray outputTimeSeries) {
        // A whole map is one calculation, so each time has exactly one calculation.
        return 1;
    }

    @Override
    public void setCalculationIndependentInputVariableFields() {
        TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList,
            inputFlags,
            inputFlagSources,
            inputTimes,
            inputPeriodLengths,
            inputComments);
    }

    @Override
    public void setCalculationDependentInputVariableFields(int calculationIndex) {
        assert calculationIndex == 0;
        for (int i = 0; i < inputVariableList.length; i++) {
            // The variables receive the adapter's own arrays, not copies; a later readInput may
            // overwrite a reused buffer in place, so a variable's values change with the next
            // read.
            inputVariableList[i].values = inputScalarMapValues[i];
            inputVariableList[i].domainAxesValues = inputDomainAxesValues[i];
        }
    }

    @Override
    public void invokeInputConsumers(Calculation calculation, int calculationIndex) {
    }

}
