/*
 * Feeds a transformation that turns scalar-map inputs into plain scalar values. For one time,
 * readInput loads each input series' scalar map values into a per-input float array, together with
 * its flag, flag source, time, period length and comment. It also checks that all maps present
 * share one set of domain axes values. Each entry of a map then becomes one calculation:
 * getCalculationCount gives the map size, and setCalculationDependentInputVariableFields copies
 * the entry at a calculation index into each input variable's scalar value. readInput has to run
 * first, because the other methods read the arrays it fills.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

class ScalarMapToScalarInputAdapter implements InputAdapter, DomainAxesValuesProvider {

    private final TimeSeriesArray[] inputTimeSeriesList;
    private final Variable[] inputVariableList;
    /**
     * These parallel arrays all have the length of inputTimeSeriesList and are indexed by input
     * position; TransformationRunnerUtils fills or clears one slot per input in readInput.
     */
    private final byte[] inputFlags;
    private final byte[] inputFlagSources;
    private final long[] inputTimes;
    private final long[] inputPeriodLengths;
    private final String[] inputComments;
    /**
     * A null slot in either array means the input gives no value at the current time;
     * setCalculationDependentInputVariableFields then turns it into NaN.
     */
    private final ScalarMap[] inputScalarMaps;
    private final float[][] inputScalarMapValues;
    /**
     * Stays null until readInput has run, and again whenever no input has a scalar map at the read
     * time.
     */
    private float[][] inputDomainAxesValues = null;

    ScalarMapToScalarInputAdapter(TimeSeriesArray[] inputTimeSeriesList, Variable[] inputVariableList) {
        this.inputTimeSeriesList = inputTimeSeriesList;
        this.inputVariableList = inputVariableList;
        inputFlags = new byte[inputTimeSeriesList.length];
        inputFlagSources = new byte[inputTimeSeriesList.length];
        inputTimes = new long[inputTimeSeriesList.length];
        inputPeriodLengths = new long[inputTimeSeriesList.length];
        inputComments = new String[inputTimeSeriesList.length];
        inputScalarMaps = new ScalarMap[inputTimeSeriesList.length];
        inputScalarMapValues = new float[inputTimeSeriesList.length][];
    }

    @Override
    public boolean readInput(Calculation calculation, long time, boolean readUnreliableInputData, boolean[] totalLossExcessAllDeletedArray) throws Exception {
        boolean hasInput = false;
        for (int i = 0; i < inputTimeSeriesList.length; i++) {
            // getInputIndex yields -1 when this series has no entry for the calculation and time;
            // the slot is then cleared so that values from the previous time don't carry over.
            int inputTimeSeriesIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], calculation, time);
            if (inputTimeSeriesIndex == -1) {
                TransformationRunnerUtils.resetCalculationIndependentInput(inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                inputScalarMaps[i] = null;
                inputScalarMapValues[i] = null;
            } else {
                // When any present input has value source 5, the whole read stops and returns
                // false, and slots of later inputs keep whatever the previous call left in them.
                if (inputTimeSeriesList[i].getValueSource(inputTimeSeriesIndex) == 5) return false;
                hasInput = true;
                TransformationRunnerUtils.setCalculationIndependentInput(inputTimeSeriesList, inputTimeSeriesIndex, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                // The shared flag is only ever set to false here: it stays as the caller left it
                // only when every present input is flagged as deleted.
                if (!TimeSeriesArray.isDeleted(inputFlags[i])) totalLossExcessAllDeletedArray[0] = false;
                inputScalarMaps[i] = inputTimeSeriesList[i].getScalarMap(inputTimeSeriesIndex);
                boolean valueUnreliable = inputTimeSeriesList[i].isValueUnreliable(inputTimeSeriesIndex);
                // The map itself stays stored even when its values are skipped as unreliable, so
                // the domain axes check and the calculation count still use it.
                if (inputScalarMaps[i] == null || valueUnreliable && !readUnreliableInputData) {
                    inputScalarMapValues[i] = null;
                } else {
                    int scalarMapSize = inputScalarMaps[i].size();
                    // The buffer is reused across times while the map size stays the same; for
                    // example, two maps of 100 entries in a row share one array.
                    if (inputScalarMapValues[i] == null || inputScalarMapValues[i].length != scalarMapSize)
                        inputScalarMapValues[i] = new float[scalarMapSize];
                    try {
                        inputScalarMaps[i].getValues().read(inputScalarMapValues[i]);
                    } catch (IOException e) {
                        throw new Exception("Error while trying to read input scalarMap values. Message was: " + e.getMessage(), e);
                    }
                }
            }
        }
        // All stored maps take part, including those whose values were skipped as unreliable.
        inputDomainAxesValues = determineInputDomainAxesValues(inputScalarMaps);
        return hasInput;
    }

    /**
     * Takes the first non-null map's domain axes as the reference and compares every later map
     * against it; any mismatch raises a configuration error, and null is returned when all maps
     * are null.
     */
    private static float[][] determineInputDomainAxesValues(ScalarMap[] scalarMaps) throws Exception {
        float[][] stageDomainAxesValues = null;
        for (ScalarMap scalarMap : scalarMaps) {
            if (scalarMap != null) {
                if (stageDomainAxesValues == null) {
                    stageDomainAxesValues = TransformationRunnerUtils.getDomainAxesValues(scalarMap);
                } else if (!scalarMap.domainAxesValuesEquals(stageDomainAxesValues)) {
                    throw ConfigFile.NONE.error("all input time series must have the same domain axes values.");
                }
            }
        }
        return stageDomainAxesValues;
    }

    @Override
    public int getCalculationCount(TimeSeriesArray inputTimeSeries) {
        // The count comes from the first non-null map, which holds for all maps because their
        // domain axes were checked to match; with no map at all the count is 0.
        for (ScalarMap scalarMap :inputScalarMaps) if(scalarMap != null) return scalarMap.size();
        return 0;
    }

    @Override
    public float[][] getDomainAxesValues() {
        return inputDomainAxesValues;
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
        // Each calculation index selects one entry of every input's map; an input without values
        // gets NaN.
        for (int i = 0; i < inputVariableList.length; i++)
            inputVariableList[i].value = inputScalarMapValues[i] == null ? Float.NaN : inputScalarMapValues[i][calculationIndex];
    }

    @Override
    public void invokeInputConsumers(Calculation calculation, int calculationIndex) {
    }
}
