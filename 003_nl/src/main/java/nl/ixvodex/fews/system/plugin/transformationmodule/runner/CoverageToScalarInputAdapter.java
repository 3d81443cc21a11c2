/*
 * Reads, for one time step, the coverage (grid) value of every input time series and hands them to
 * the function cell by cell as scalars. readInput fills per-input arrays of flags, value sources,
 * times, period lengths, comments, geometries and cell values, and then picks one shared input
 * geometry. getCalculationCount and getGeometry report from that state, so they reflect the most
 * recent readInput call. For each calculation index, the input variables receive that cell's value
 * from each coverage, and elevation consumers receive that cell's z for each input.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Input adapter for transforming coverages to scalars.
 */
class CoverageToScalarInputAdapter implements InputAdapter, GeometryProvider {

    private static final Logger log = LogManager.getLogger();
    private final TimeSeriesArray[] inputTimeSeriesList;
    private final Variable[] inputVariableList;

    /**
     * Per-input state for the current time, indexed like the input time series and filled by
     * readInput.
     */
    private final byte[] inputFlags;
    private final byte[] inputFlagSources;
    private final long[] inputTimes;
    private final long[] inputPeriodLengths;
    private final String[] inputComments;
    private final Geometry[] inputGeometries;
    /**
     * One value buffer per input, reused across time steps while its length still matches the cell
     * count; null means the input has no usable coverage at this time.
     */
    private final float[][] inputCoverageValues;

    /**
     * Shared geometry chosen by determineInputGeometry; null when no input had a usable coverage.
     */
    private 	Geometry inputGeometry = null;
    /**
     * Limits the unequal-geometry debug message to once per adapter instance.
     */
    private boolean unequalGeometriesMessageLogged = false;

    /**
     * Sizes every per-input array to the number of input series; the coverage buffers themselves
     * are allocated lazily in readInput.
     */
    CoverageToScalarInputAdapter(TimeSeriesArray[] inputTimeSeriesList, Variable[] inputVariableList) {
        this.inputTimeSeriesList = inputTimeSeriesList;
        this.inputVariableList = inputVariableList;
        inputFlags = new byte[inputTimeSeriesList.length];
        inputFlagSources = new byte[inputTimeSeriesList.length];
        inputTimes = new long[inputTimeSeriesList.length];
        inputPeriodLengths = new long[inputTimeSeriesList.length];
        inputComments = new String[inputTimeSeriesList.length];
        inputGeometries = new Geometry[inputTimeSeriesList.length];
        inputCoverageValues = new float[inputTimeSeriesList.length][];
    }

    @Override
    public boolean readInput(Calculation function, long time,boolean useUnreliableInput, boolean[] allInputDeleted) throws Exception {
        // Becomes true once any input has a value at this time; when no input has a value, the
        // method returns false.
        boolean calculationRequired = false;
        for (int i = 0; i < inputTimeSeriesList.length; i++) {
            int inputIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], function, time);
            // -1 means the series has no value for this time, so the stored state for this input
            // is cleared.
            if (inputIndex == -1) {
                TransformationRunnerUtils.resetCalculationIndependentInput(inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                inputGeometries[i] = null;
                inputCoverageValues[i] = null;
            } else {
                byte valueSource = inputTimeSeriesList[i].getValueSource(inputIndex);
                // an input value with value source 5 cancels the calculation for this time
                if (valueSource == 5) { return false;
                }
                // Reached only when the early return above did not happen; a cancelling input
                // returns before later inputs are read and before inputGeometry is recomputed.
                calculationRequired = true;
                TransformationRunnerUtils.setCalculationIndependentInput(inputTimeSeriesList, inputIndex, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                // allInputDeleted is a one-element out-parameter that this method only ever
                // clears, when an input value is not flagged deleted.
                if (!TimeSeriesArray.isDeleted(inputFlags[i])) {
                    allInputDeleted[0] = false;
                }
                final Coverage coverage = inputTimeSeriesList[i].getCoverage(inputIndex);
                boolean isValueUnreliable = inputTimeSeriesList[i].isValueUnreliable(inputIndex);
                // An unreliable coverage is treated like a missing one unless useUnreliableInput
                // is set; in both cases geometry and values become null, which later yields NaN
                // for every cell.
                if (coverage != null && (!isValueUnreliable || useUnreliableInput)) {
                    inputGeometries[i] = coverage.getGeometry();
                    int cellCount = inputGeometries[i].size();
                    // Example: a 100-cell grid read at two time steps keeps the same buffer; if
                    // the next coverage has 150 cells, a new array of 150 is allocated.
                    if (inputCoverageValues[i] == null || inputCoverageValues[i].length != cellCount) {
                        inputCoverageValues[i] = new float[cellCount];
                    }

                    try {
                        coverage.read(inputCoverageValues[i]);
                    } catch (IOException e) {
                        // The IOException is rewrapped as a plain Exception that keeps the
                        // original as its cause.
                        throw new Exception("Error while trying to read input coverage values. Message was: " + e.getMessage(), e);
                    }
                } else {
                    inputGeometries[i] = null;
                    inputCoverageValues[i] = null;
                }
            }
        }
        // Runs after all inputs have been read, so the shared geometry reflects this time step
        // only.
        inputGeometry = determineInputGeometry(inputGeometries);
        return calculationRequired;
    }

    /**
     * Returns the first non-null geometry. Any later geometry with a different cell count is a
     * configuration error; one with the same count that is not equal only triggers a single debug
     * message. Example: null, A (100 cells), B (100 cells, different) returns A and logs once; if
     * B had 90 cells it throws. If all are null, it returns null.
     */
    private Geometry determineInputGeometry(Geometry[] geometries) throws Exception {
        Geometry inputGeometry = null;
        for (Geometry geometry : geometries) {
            if (geometry != null) {
                if (inputGeometry == null) {
                    inputGeometry = geometry;
                } else {
                    if (geometry.size() != inputGeometry.size()) {
                        throw ConfigFile.NONE.error("All input time series geometries must have the same number of grid cells.");
                    }
                    if (!geometry.equals(inputGeometry) && log.isDebugEnabled() && !unequalGeometriesMessageLogged) {
                        log.debug("Input time series for transformation have different grid geometries. " +
                            "If output geometry is undefined, then the first input geometry will be used for the output.");
                        unequalGeometriesMessageLogged = true;
                    }
                }
            }
        }
        return inputGeometry;
    }


    @Override
    public int getCalculationCount(TimeSeriesArray outputTimeSeries) {
        // A required output geometry takes precedence over the input geometry, e.g. an output
        // requiring 200 cells gives 200 even when the inputs have 100; with neither, the count is
        // 0.
        if(outputTimeSeries.getRequiredGeometry() != null) {
            return outputTimeSeries.getRequiredGeometry().size();
        }
        if(inputGeometry != null) {
            return inputGeometry.size();
        }
        return 0;
    }

    @Override
    public Geometry getGeometry() {
        return inputGeometry;
    }

    @Override
    public void setCalculationIndependentInputVariableFields() {
        TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments);
    }

    @Override
    public void setCalculationDependentInputVariableFields(int i) {
        if (inputVariableList == null) {
            return;
        }
        for (int j = 0; j < inputVariableList.length; j++) {
            // Relies on inputVariableList being parallel to the input series; i is a cell index
            // into each coverage, and an input without a usable coverage gives NaN.
            inputVariableList[j].value = inputCoverageValues[j] == null ? Float.NaN : inputCoverageValues[j][i];
        }
    }

    @Override
    public void invokeInputConsumers(Calculation function, int i) {
        if (function instanceof InputAndOutputElevationConsumer) {

            final float[] elevations = new float[inputTimeSeriesList.length];
            for (int j = 0; j < inputTimeSeriesList.length; j++) {
                if (inputGeometries[j] != null) {
                    final double z = inputGeometries[j].getZ(i);
                    // A NaN elevation at cell i falls back to the elevation of cell 0; an input
                    // without geometry gives NaN.
                    elevations[j] = (float)(Double.isNaN(z) ? inputGeometries[j].getZ(0) : z);
                } else {
                    elevations[j] = Float.NaN;
                }
            }
            ((InputAndOutputElevationConsumer) function).setInputElevations(elevations);
        }
    }
}
