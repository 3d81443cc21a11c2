/*
 * Runs a scalar calculation cell by cell over grid (coverage) time series and writes the per-cell
 * results back as coverages. For each time step, readInput loads every input's cell values and
 * metadata into arrays indexed by input, and readPreviousOutput loads the previous output step.
 * Then, for each cell, the set methods copy that cell into the variables and
 * getCalculationDependentOutputVariableFields copies the results into output buffers, which
 * writeOutput stores together with a combined flag. The cell count comes from the output's
 * required geometry when it has one, fixed in initialize, and otherwise from input 0's coverage
 * geometry at each step.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

public class ScalarFunctionCoverageInputOutputHandler implements InputOutputHandler {
    private final TimeSeriesArray[] inputTimeSeriesList;
    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] inputVariableList;
    private final Variable[] outputVariableList;

    /**
     * One value array per input, sized to the cell count; allocated once in initialize when a
     * required geometry exists, otherwise replaced at each step.
     */
    private final float[][] inputCoverageValues;
    /**
     * Per-input metadata for the current step; a flag of -1 and Long.MIN_VALUE times mark an input
     * that has no value at this step.
     */
    private final byte[] inputCoverageFlags;
    private final byte[] inputCoverageFlagSources;
    private final long[] inputCoverageTimes;
    private final long[] inputCoveragePeriodLengths;
    private final String[] inputCoverageComments;
    private final Coverage[] inputCoverages;
    /**
     * Per-output buffers filled one cell at a time and written out in writeOutput.
     */
    private final float[][] outputCoverageValues;
    private final byte[][] outputCoverageFlags;
    private final float[][] previousOutputCoverageValues;
    /**
     * Defines the cell count and is attached to written coverages; while it is null,
     * getCalculationCount is 0.
     */
    private Geometry outputGeometry = null;

    /**
     * Only the outer arrays are sized here, by the number of series; the per-cell arrays are
     * allocated in initialize or readInput. Variables are matched to series by array index.
     */
    public ScalarFunctionCoverageInputOutputHandler(TimeSeriesArray[] inputTimeSeriesList,
                                                    TimeSeriesArray[] outputTimeSeriesList,
                                                    Variable[] inputVariableList,
                                                    Variable[] outputVariableList) {
        this.inputTimeSeriesList = inputTimeSeriesList;
        this.outputTimeSeriesList = outputTimeSeriesList;
        this.inputVariableList = inputVariableList;
        this.outputVariableList = outputVariableList;
        inputCoverageValues = new float[inputTimeSeriesList.length][];
        inputCoverageFlags = new byte[inputTimeSeriesList.length];
        inputCoverageFlagSources = new byte[inputTimeSeriesList.length];
        inputCoverageTimes = new long[inputTimeSeriesList.length];
        inputCoveragePeriodLengths = new long[inputTimeSeriesList.length];
        inputCoverageComments = new String[inputTimeSeriesList.length];
        inputCoverages = new Coverage[inputTimeSeriesList.length];
        outputCoverageValues = new float[outputTimeSeriesList.length][];
        outputCoverageFlags = new byte[outputTimeSeriesList.length][];
        previousOutputCoverageValues = new float[outputTimeSeriesList.length][];
    }

    @Override
    public void initialize(TimeSeriesArray output) {
        // With a required output geometry every buffer is allocated once here; without one,
        // readInput sizes the buffers at each step from the input coverages.
        if (output.getRequiredGeometry() != null) {
            outputGeometry = output.getRequiredGeometry();
            int cellCount = outputGeometry.size();
            for (int i = 0; i < inputCoverageValues.length; i++)
                inputCoverageValues[i] = new float[cellCount];
            createTempOutputCoverageArrays(cellCount);
        }
    }

    /**
     * Replaces the buffers with new zeroed arrays, which drops any earlier values.
     */
    private void createTempOutputCoverageArrays(int cellCount) {
        for (int i = 0; i < outputCoverageValues.length; i++) {
            outputCoverageValues[i] = new float[cellCount];
            outputCoverageFlags[i] = new byte[cellCount];
            previousOutputCoverageValues[i] = new float[cellCount];
        }
    }

    @Override
    public boolean readInput(Calculation function,
                             long currentTime,
                             boolean useUnreliableInput,
                             TimeSeriesArray output,
                             boolean[] allInputDeleted) throws Exception {
        boolean hasInput = false;
        for (int i = 0; i < inputTimeSeriesList.length; i++) {
            int inputIndex = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], function, currentTime);
            // An index of -1 means the input has no value at this time, so its values are set to
            // NaN and its metadata cleared, leaving nothing stale from an earlier step.
            if (inputIndex == -1) {
                // Without a required geometry the array is resized to the current calculation
                // count, which comes from the geometry set at an earlier step or by input 0 in
                // this loop.
                if (output.getRequiredGeometry() == null) this.inputCoverageValues[i] = new float[getCalculationCount()];
                Arrays.fill(inputCoverageValues[i], Float.NaN);
                this.inputCoverageFlags[i] = -1;
                this.inputCoverageFlagSources[i] = -1;
                this.inputCoverageTimes[i] = Long.MIN_VALUE;
                this.inputCoveragePeriodLengths[i] = Long.MIN_VALUE;
                this.inputCoverageComments[i] = null;
                this.inputCoverages[i] = null;
            } else {

                // return immediately with empty result
                if (inputTimeSeriesList[i].getValueSource(inputIndex) == 5) {
                    // A value source of 5 on any input aborts the step with false, even when
                    // earlier inputs have already been read.
                    return false;
                }

                // Any input with a value at this time counts as input, even if its cells are later
                // replaced by NaN.
                hasInput = true;

                byte inputFlag = inputTimeSeriesList[i].getFlag(inputIndex);

                // allInputDeleted works as a one-element out-parameter; this loop only ever clears
                // it and never sets it to true.
                if (!TimeSeriesArray.isDeleted(inputFlag)) {
                    allInputDeleted[0] = false;
                }

                this.inputCoverageFlags[i] = inputFlag;
                this.inputCoverageFlagSources[i] = inputTimeSeriesList[i].getFlagSource(inputIndex);
                this.inputCoverageTimes[i] = inputTimeSeriesList[i].getTime(inputIndex);
                this.inputCoveragePeriodLengths[i] = TransformationRunnerUtils.determinePeriodLength(inputTimeSeriesList[i], inputIndex);
                this.inputCoverageComments[i] = inputTimeSeriesList[i].getComment(inputIndex);

                Coverage inputCoverage = inputTimeSeriesList[i].getCoverage(inputIndex);

                if (output.getRequiredGeometry() == null) {
                    // With no geometry there is no cell count for this input, so it falls back to
                    // the current calculation count and its coverage reference is cleared.
                    if (inputCoverage == null || inputCoverage.getGeometry() == null) {
                        // Without a geometry there is no cell count of its own, so every cell of
                        // this input is NaN for this step.
                        this.inputCoverageValues[i] = new float[getCalculationCount()];
                        Arrays.fill(inputCoverageValues[i], Float.NaN);
                        this.inputCoverages[i] = null;
                        continue;
                    }
                    Geometry inputGeometry = inputCoverage.getGeometry();
                    int cellCount = inputGeometry.size();
                    this.inputCoverageValues[i] = new float[cellCount];
                    // Only input 0 sets the output geometry and reallocates the output buffers, so
                    // the per-cell loop runs over input 0's cell count.
                    if (i == 0) {
                        createTempOutputCoverageArrays(cellCount);
                        this.outputGeometry = inputGeometry;
                    }
                }

                this.inputCoverages[i] = inputCoverage;

                boolean unreliableInput = inputTimeSeriesList[i].isValueUnreliable(inputIndex);

                // Values are read only when a coverage exists and is either reliable or allowed to
                // be unreliable. Example: an unreliable input with useUnreliableInput false yields
                // all-NaN cells, while its flag is still recorded.
                if (inputCoverage != null && (!unreliableInput || useUnreliableInput)) {
                    try {
                        inputCoverage.read(inputCoverageValues[i]);
                    } catch (IOException e) {
                        // I/O failures are wrapped so the caller receives a plain Exception with
                        // the cause attached.
                        throw new Exception("Error while trying to read coverage values in InputOutputHandler.", e);
                    }
                } else {
                    Arrays.fill(inputCoverageValues[i], Float.NaN);
                }
            }
        }
        return hasInput;
    }

    @Override
    public void readPreviousOutput(int currentOutputIndex, long currentTime) throws Exception {
        for (int i = 0; i < outputTimeSeriesList.length; i++) {

            // With a single output the caller's index is used directly; with several outputs each
            // one looks up its own index, and a missing time (-1) gives -2, which fails the bounds
            // check below.
            int outputIndex = outputTimeSeriesList.length == 1 ? currentOutputIndex : outputTimeSeriesList[i].indexOfTime(currentTime);
            int previousOutputIndex = outputIndex - 1;

            // The previous step is used only if it exists and is reliable; otherwise every cell's
            // previous value is NaN.
            if (previousOutputIndex >= 0 && !outputTimeSeriesList[i].isValueUnreliable(previousOutputIndex)) {
                Coverage previousOutputCoverage = outputTimeSeriesList[i].getCoverage(previousOutputIndex);

                if (previousOutputCoverage == null) {
                    Arrays.fill(previousOutputCoverageValues[i], Float.NaN);
                } else {
                    try {
                        previousOutputCoverage.read(previousOutputCoverageValues[i]);
                    } catch (IOException e) {
                        throw new Exception("Error while trying to read coverage values in InputOutputHandler.", e);
                    }
                }
            } else {
                Arrays.fill(previousOutputCoverageValues[i], Float.NaN);
            }
        }
    }

    @Override
    public int getCalculationCount() {
        // Returns 0 until a geometry is known, so the per-cell loop then processes no cells.
        return outputGeometry != null ? outputGeometry.size() : 0;
    }

    @Override
    public void setCalculationIndependentInputVariableFields() {
        for (int i = 0; i < inputVariableList.length; i++) {
            // Sets the per-step metadata once before the cell loop; an input that had no value
            // passes flag byte -1 and Long.MIN_VALUE times.
            TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList[i], Flag.get(inputCoverageFlags[i]), inputCoverageFlagSources[i], inputCoverageTimes[i], inputCoveragePeriodLengths[i], inputCoverageComments[i]);
        }
    }

    @Override
    public void setCalculationDependentInputVariableFields(int cell) {
        for (int i = 0; i < inputVariableList.length; i++) {
            // The cell index must be below every input array's length, because the arrays are
            // indexed without checks.
            inputVariableList[i].value = inputCoverageValues[i][cell];
        }
    }

    @Override
    public void setPreviousOutputValueField(int cell) {
        for (int i = 0; i < outputVariableList.length; i++) {
            outputVariableList[i].previousValue = previousOutputCoverageValues[i][cell];
        }
    }

    @Override
    public void setCalculationIndependentOutputVariableFields(int currentOutputIndex, long currentTime) throws Exception {
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, currentOutputIndex, currentTime);
    }

    @Override
    public void resetCalculationDependentOutputVariableFields() {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    @Override
    public void getCalculationDependentOutputVariableFields(int cell) {
        for (int i = 0; i < outputVariableList.length; i++) {
            outputCoverageValues[i][cell] = outputVariableList[i].value;
            Flag flag = outputVariableList[i].flag;
            // A null flag is stored as byte -1 in the per-cell flags.
            outputCoverageFlags[i][cell] = flag == null ? -1 : flag.toByte();
        }
    }

    @Override
    public void setInputAndOutputElevations(InputAndOutputElevationConsumer inputAndOutputElevationConsumer, int cellIndex) throws Exception {
        float[] inputElevations = new float[inputTimeSeriesList.length];

        for (int n = 0; n < inputTimeSeriesList.length; n++) {
            Coverage inputCoverage = this.inputCoverages[n];
            if (inputCoverage != null && inputCoverage.getGeometry() != null) {
                double cellZ = inputCoverage.getGeometry().getZ(cellIndex);
                double firstCellZ = inputCoverage.getGeometry().getZ(0);
                // A cell with NaN elevation falls back to the first cell's elevation, while an
                // input without coverage geometry gets NaN.
                inputElevations[n] = (float) (Double.isNaN(cellZ) ? firstCellZ : cellZ);
            } else {
                inputElevations[n] = Float.NaN;
            }
        }
        inputAndOutputElevationConsumer.setInputElevations(inputElevations);

        float[] outputElevations = new float[outputTimeSeriesList.length];
        for (int n = 0; n < outputTimeSeriesList.length; n++) {
            Geometry outputGeometry = outputTimeSeriesList[n].getHeader().getGeometry();
            // Unlike the inputs, an output without a geometry is a configuration error and stops
            // the calculation.
            if (outputGeometry == null) {
                throw new Exception("Invalid configuration: no geometry defined for output time series " + outputTimeSeriesList[n].getHeader());
            }

            double firstCellZ = outputGeometry.getZ(0);
            double cellZ = outputGeometry.getZ(cellIndex);
            outputElevations[n] = (float) (Double.isNaN(cellZ) ? firstCellZ : cellZ);
        }
        inputAndOutputElevationConsumer.setOutputElevations(outputElevations);
    }

    @Override
    public void writeOutput(int currentOutputIndex,
                            long currentTime,
                            Calculation function,
                            int configuredOutputFlagIndicator,
                            boolean allInputDeleted,
                            boolean copyComments) throws Exception {
        for (int i = 0; i < outputVariableList.length; i++) {
            TimeSeriesArray outputTimeSeries = outputTimeSeriesList[i];
            int outputIndex = outputVariableList.length == 1 ? currentOutputIndex : outputTimeSeries.indexOfTime(currentTime);
            // An index of -1 means this output has no entry at this time, so its value, flag, flag
            // source and comment are all skipped.
            if (outputIndex != -1) {
                // replace all the infinity with NaN (for large values)
                FloatArrayUtils.replaceInfinity(outputCoverageValues[i], Float.NaN);

                // An all-NaN result, including one that was all infinity before replacement, is
                // stored as missing rather than as a coverage.
                if (FloatArrayUtils.containsNonNaN(outputCoverageValues[i])) {
                    outputTimeSeries.setValue(outputIndex, outputCoverageValues[i], outputGeometry);
                } else {
                    outputTimeSeries.setValueMissing(outputIndex);
                }
                // The flag is derived from both the cell values and the per-cell flags, and is
                // written whether the value was stored or marked missing.
                Flag calculationOutputFlag = Flag.get(TransformationModuleUtils.determineFlagForMultipleValues(outputCoverageValues[i], outputCoverageFlags[i]));
                TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, outputIndex, calculationOutputFlag, configuredOutputFlagIndicator, allInputDeleted);
                TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputIndex, outputVariableList[i].flagSource);
                TransformationRunnerUtils.writeOutputComment(outputTimeSeries, outputIndex, currentTime, function, outputVariableList[i].comment, copyComments, inputTimeSeriesList);
            }
        }
    }
}
