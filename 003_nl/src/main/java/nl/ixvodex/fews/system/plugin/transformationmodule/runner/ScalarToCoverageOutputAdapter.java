/*
 * Gathers scalar results of a transformation, one per calculation, into a coverage for each output
 * time series, and writes them per time. The runner first supplies the calculation count and the
 * output geometry through the CalculationCountConsumer and GeometryConsumer methods.
 * setCalculationIndependentOutputVariableFields sizes one value array and one flag array per
 * output to that count, and getCalculationDependentOutputVariableFields stores each calculation's
 * value and flag at its own index. writeOutput then writes the full array with the geometry and
 * one combined flag. For functions that use previous output, readPreviousOutput loads the coverage
 * one step earlier, and setPreviousOutputValueField hands each calculation its own cell of it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputAndOutputElevationConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

class ScalarToCoverageOutputAdapter implements OutputAdapter, CalculationCountConsumer, GeometryConsumer {

    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] outputVariableList;
    /**
     * All three arrays are indexed by output position and then by calculation index, which is also
     * the cell index in the output geometry.
     */
    private final float[][] outputCoverageValues;
    private final byte[][] outputCoverageFlags;
    private final float[][] previousOutputCoverageValues;
    /**
     * The geometry has to be set before writing or reading previous output, or those calls throw
     * IllegalStateException; a count of 0 gives empty arrays.
     */
    private Geometry outputGeometry = null;
    private int calculationCount = 0;

    ScalarToCoverageOutputAdapter(TimeSeriesArray[] outputTimeSeriesList, Variable[] outputVariableList) {
        this.outputTimeSeriesList = outputTimeSeriesList;
        this.outputVariableList = outputVariableList;
        outputCoverageValues = new float[outputTimeSeriesList.length][];
        outputCoverageFlags = new byte[outputTimeSeriesList.length][];
        previousOutputCoverageValues = new float[outputTimeSeriesList.length][];
    }

    @Override
    public void setCalculationCount(int calculationCount) {
        this.calculationCount = calculationCount;
    }

    @Override
    public void setGeometry(Geometry geometry) {
        outputGeometry = geometry;
    }

    @Override
    public void readPreviousOutput(int calculationIndex, long time) throws Exception {
        for (int i = 0; i < outputTimeSeriesList.length; i++) {
            // The previous entry is the current index minus one; for example, a time at index 7
            // reads index 6, while the first index gives -1 and so no previous values.
            int previousIndex = (outputTimeSeriesList.length == 1 ? calculationIndex : outputTimeSeriesList[i].indexOfTime(time)) - 1;
            // An unreliable previous value is treated like an absent one, which later gives NaN as
            // previous value.
            if (previousIndex < 0 || outputTimeSeriesList[i].isValueUnreliable(previousIndex)) {
                previousOutputCoverageValues[i] = null;
            } else {
                Coverage coverage = outputTimeSeriesList[i].getCoverage(previousIndex);
                if (coverage == null) {
                    previousOutputCoverageValues[i] = null;
                } else {
                    Geometry geometry = coverage.getGeometry();
                    if (outputGeometry == null) throw new IllegalStateException("outputGeometry not set.");
                    // Previous values are read cell by cell into the current calculation indices,
                    // so their geometry has to equal the current output geometry.
                    if (!geometry.equals(outputGeometry))
                        throw new Exception("For function that implements " + UsePreviousOutputValueFunction.class.getSimpleName() + " the output for the previous time must have the same grid geometry as the output for the current time.");
                    int geometrySize = geometry.size();
                    // The buffer is reused when the geometry size is unchanged and is otherwise
                    // allocated anew.
                    if (previousOutputCoverageValues[i] == null || previousOutputCoverageValues[i].length != geometrySize)
                        previousOutputCoverageValues[i] = new float[geometrySize];
                    try {
                        coverage.read(previousOutputCoverageValues[i]);
                    } catch (IOException e) {
                        throw new Exception("Error while trying to read previous output coverage values. Message was: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    @Override
    public void setCalculationIndependentOutputVariableFields(int calculationIndex, long time) {
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList,
            outputVariableList,
            calculationIndex,
            time);
        initTempOutputArrays();
    }

    private void initTempOutputArrays() {
        for (int i = 0; i < outputCoverageValues.length; i++) {
            // Arrays are only replaced when the calculation count changes and are never cleared,
            // so an entry that isn't overwritten keeps its value and flag from the previous time.
            if (outputCoverageValues[i] == null || outputCoverageValues[i].length != calculationCount) {
                outputCoverageValues[i] = new float[calculationCount];
                outputCoverageFlags[i] = new byte[calculationCount];
            }
        }
    }

    @Override
    public void setPreviousOutputValueField(int calculationIndex) {
        for (int i = 0; i < outputVariableList.length; i++)
            outputVariableList[i].previousValue = previousOutputCoverageValues[i] == null ? Float.NaN : previousOutputCoverageValues[i][calculationIndex];
    }

    @Override
    public void invokeOutputConsumers(Calculation calculation, int calculationIndex) throws Exception {
        // Elevations are passed only to calculations that implement
        // InputAndOutputElevationConsumer; for any other calculation this does nothing.
        if (calculation instanceof InputAndOutputElevationConsumer) {
            float[] outputElevations = new float[outputTimeSeriesList.length];
            for(int i = 0; i < outputTimeSeriesList.length; i++) {
                TimeSeriesHeader outputTimeSeriesHeader = outputTimeSeriesList[i].getHeader();
                // An output series without geometry in its header raises a configuration error
                // naming that header.
                Geometry geometry = ObjectUtils.requireNonNull(outputTimeSeriesHeader.getGeometry(), ConfigFile.NONE.message("no geometry defined for output time series %s", outputTimeSeriesHeader));
                double elevationDefaulLevel = geometry.getZ(0);
                double elevationNoData = geometry.getZ(calculationIndex);
                // Uses the z of the cell at the calculation index, falling back to the z of cell 0
                // when it is NaN; for example, getZ(3) NaN and getZ(0) 1.5 give 1.5.
                outputElevations[i] = (float) (Double.isNaN(elevationNoData) ? elevationDefaulLevel : elevationNoData);
            }
            ((InputAndOutputElevationConsumer) calculation).setOutputElevations(outputElevations);
        }
    }

    @Override
    public void resetCalculationDependentOutputVariableFields() {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    @Override
    public void getCalculationDependentOutputVariableFields(int calculationIndex) {
        for (int i = 0; i < outputVariableList.length; i++){
            outputCoverageValues[i][calculationIndex] = outputVariableList[i].value;
            Flag flag = outputVariableList[i].flag;
            // A calculation without a flag is stored as -1 in the per-cell flag array.
            outputCoverageFlags[i][calculationIndex] = flag == null ? -1 : flag.toByte();
        }
    }

    @Override
    public void writeOutput(int calculationIndex, long time, Calculation calculation, int rejectedFlag, boolean removeSuspect, boolean writeComment,
         TimeSeriesArray[] totalLossExcessDifferenceTimeSeriesList) throws Exception {
        for (int i = 0; i < outputVariableList.length; i++) {
            TimeSeriesArray outputTimeSeries = outputTimeSeriesList[i];
            // With one output, the calculation index is used as the series index; otherwise it is
            // looked up by time, and -1 skips that output.
            int outputTimeSeriesIndex = outputVariableList.length == 1 ? calculationIndex : outputTimeSeries.indexOfTime(time);
            if (outputTimeSeriesIndex != -1) {
                // Infinite values are replaced in place, so they count as NaN in both the missing
                // check and the flag determination below.
                FloatArrayUtils.replaceInfinity(outputCoverageValues[i], Float.NaN);
                if (!FloatArrayUtils.containsNonNaN(outputCoverageValues[i])) {
                    outputTimeSeries.setValueMissing(outputTimeSeriesIndex);
                } else {
                    if (outputGeometry == null) throw new IllegalStateException("outputGeometry not set.");
                    outputTimeSeries.setValue(outputTimeSeriesIndex, outputCoverageValues[i], outputGeometry);
                }
                // One flag for the whole coverage is derived from all cell values and their
                // per-cell flags.
                TransformationRunnerUtils.writeOutputFlag(outputTimeSeries,
                    outputTimeSeriesIndex,
                    Flag.get(TransformationModuleUtils.determineFlagForMultipleValues(outputCoverageValues[i], outputCoverageFlags[i])),
                    rejectedFlag,
                    removeSuspect);
                TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputTimeSeriesIndex, outputVariableList[i].flagSource);
                TransformationRunnerUtils.writeOutputComment(outputTimeSeries,
                    outputTimeSeriesIndex,
                    time,
                    calculation,
                    outputVariableList[i].comment,
                    writeComment,
                    totalLossExcessDifferenceTimeSeriesList);
                outputTimeSeries.flush();
            }
        }
    }
}
