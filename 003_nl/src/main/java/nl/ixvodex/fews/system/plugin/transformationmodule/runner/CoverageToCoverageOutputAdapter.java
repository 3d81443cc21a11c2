/*
 * Writes the grid results of a whole-grid calculation back to output coverage time series.
 * setGeometry must be called before readPreviousOutput or writeOutput use the geometry. For each
 * time, readPreviousOutput loads the previous grid per output, and setPreviousOutputValueField
 * exposes one cell of it as the previous value. getCalculationDependentOutputVariableFields
 * collects each variable's grid, spreading a scalar result over all cells. writeOutput then stores
 * the grid with its flag, flag source and comment and flushes. Infinite values become NaN, and a
 * grid that is all NaN is written as missing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

class CoverageToCoverageOutputAdapter implements OutputAdapter, GeometryConsumer
{
    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] outputVariableList;
    private final float[][] outputCoverageValues; // only not null in case of valid geometries
    private final float[][] previousOutputCoverageValues; // not null only in case of valid geometry
    /**
     * Holds the output grid geometry from setGeometry. It sizes scalar outputs and is stored with
     * every written grid.
     */
    private Geometry geometry = null;

    CoverageToCoverageOutputAdapter(TimeSeriesArray[] outputTimeSeriesList, Variable[] outputVariableList)
    {
        this.outputTimeSeriesList = outputTimeSeriesList;
        this.outputVariableList = outputVariableList;
        outputCoverageValues = new float[outputTimeSeriesList.length][];
        previousOutputCoverageValues = new float[outputTimeSeriesList.length][];
    }


    /**
     * With one output series the caller's index is used; otherwise the index of previousTime in
     * each series is used. The element one before that index is read either way, so an index of 0
     * or -1 gives no previous grid.
     */
    @Override
    public void readPreviousOutput(int index, long previousTime) throws Exception
    {
        for (int outputIndex = 0; outputIndex < outputTimeSeriesList.length; outputIndex++)
        {
            int timeSeriesIndex = outputTimeSeriesList.length == 1 ? index : outputTimeSeriesList[outputIndex].indexOfTime(previousTime);
            // An unreliable previous value counts as absent, which later becomes a previous value
            // of NaN.
            if (timeSeriesIndex - 1 < 0 || outputTimeSeriesList[outputIndex].isValueUnreliable(timeSeriesIndex - 1))
            {
                previousOutputCoverageValues[outputIndex] = null;
                continue;
            }
            Coverage coverage = outputTimeSeriesList[outputIndex].getCoverage(timeSeriesIndex - 1);
            if (coverage == null)
            {
                previousOutputCoverageValues[outputIndex] = null;
                continue;
            }
            Geometry previousGeometry = coverage.getGeometry();
            if (geometry == null)
            {
                // should not occur
                throw new IllegalStateException("outputGeometry not set.");
            }
            // Previous values are taken cell by cell, so the previous grid must match the current
            // geometry exactly. A different grid would misalign the cells.
            if (!previousGeometry.equals(geometry))
            {
                throw new Exception("For function that implements " + UsePreviousOutputValueFunction.class.getSimpleName() +
                    " the output for the previous time must have the same grid geometry as the output for the current time.");
            }
            int n = previousGeometry.size();
            if (previousOutputCoverageValues[outputIndex] == null || previousOutputCoverageValues[outputIndex].length != n)
            {
                previousOutputCoverageValues[outputIndex] = new float[n];
            }
            try
            {
                coverage.read(previousOutputCoverageValues[outputIndex]);
            }
            catch (IOException e)
            {
                throw new Exception("Error while trying to read previous output coverage values. Message was: " + e.getMessage(), e);
            }
        }
    }


    @Override
    public void setCalculationIndependentOutputVariableFields(int index, long time)
    {
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList, outputVariableList, index, time);
    }

    @Override
    public void setPreviousOutputValueField(int calculationIndex)
    {
        // Takes cell calculationIndex from each previous grid, or NaN when that output has no
        // usable previous grid.
        for (int outputIndex = 0; outputIndex < outputVariableList.length; outputIndex++)
        {
            outputVariableList[outputIndex].previousValue = previousOutputCoverageValues[outputIndex] == null ?
                Float.NaN : previousOutputCoverageValues[outputIndex][calculationIndex];
        }
    }

    /**
     * Does nothing, so no per-cell output data is passed to the calculation.
     */
    @Override
    public void invokeOutputConsumers(Calculation calculation, int cellIndex)
    {
    }

    @Override
    public void resetCalculationDependentOutputVariableFields()
    {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    @Override
    public void getCalculationDependentOutputVariableFields(int calculationIndex)
    {
        // A values array set by the calculation is taken by reference. When only a scalar that is
        // not NaN is set, the geometry is filled with it; for example, value 2.5 on a 100-cell
        // geometry gives 100 cells of 2.5. When there are no values and the value is NaN, the
        // entry becomes null and is later written as missing. The scalar path needs the geometry
        // set beforehand.
        assert calculationIndex == 0;
        for (int outputIndex = 0; outputIndex < outputVariableList.length; outputIndex++)
        {
            Variable outputVariable = outputVariableList[outputIndex];
            float[] coverageOutputValues = outputVariable.values;
            if (coverageOutputValues == null && !Float.isNaN(outputVariable.value))
            {
                // scalar value
                coverageOutputValues = outputCoverageValues[outputIndex];
                if (coverageOutputValues == null || coverageOutputValues.length != geometry.size())
                    coverageOutputValues = new float[geometry.size()];
                Arrays.fill(coverageOutputValues, outputVariable.value);
            }
            outputCoverageValues[outputIndex] = coverageOutputValues;
        }
    }

    /**
     * The method parameter outputTimeSeriesList shadows the field. Values are written to the
     * field's series, and the parameter is only passed on to writeOutputComment. When the time is
     * not found, that output is skipped entirely, flags included.
     */
    @Override
    public void writeOutput(int calculationIndex, long time, Calculation calculation, int inputFlagIndex, boolean overwriteOutputFlag, boolean appendMissingIndicator, TimeSeriesArray[] outputTimeSeriesList) throws Exception
    {
        for (int outputIndex = 0; outputIndex < outputVariableList.length; outputIndex++)
        {
            TimeSeriesArray outputTimeSeries = this.outputTimeSeriesList[outputIndex];
            int timeSeriesIndex = outputVariableList.length == 1 ? calculationIndex : outputTimeSeries.indexOfTime(time);
            if (timeSeriesIndex == -1) continue;

            // replace +Infinity and -Infinity with NaN
            if (outputCoverageValues[outputIndex] != null)
            {
                // The replacement is done in place, so it also changes the calculation's own
                // values array when that array was taken by reference.
                FloatArrayUtils.replaceInfinity(outputCoverageValues[outputIndex], Float.NaN);
            }

            // For example, a grid [NaN, +Infinity] becomes [NaN, NaN] and is written as missing.
            if (outputCoverageValues[outputIndex] != null && FloatArrayUtils.containsNonNaN(outputCoverageValues[outputIndex]))
            {
                if (geometry == null)
                {
                    // should not occur
                    throw new IllegalStateException("setGeometry should be called first");
                }
                outputTimeSeries.setValue(timeSeriesIndex, outputCoverageValues[outputIndex], geometry);
            }
            else outputTimeSeries.setValueMissing(timeSeriesIndex);

            TransformationRunnerUtils.writeOutputFlag(outputTimeSeries, timeSeriesIndex, outputVariableList[outputIndex].flag, inputFlagIndex, overwriteOutputFlag);
            TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, timeSeriesIndex, outputVariableList[outputIndex].flagSource);
            TransformationRunnerUtils.writeOutputComment(outputTimeSeries, timeSeriesIndex, time, calculation, outputVariableList[outputIndex].comment, appendMissingIndicator, outputTimeSeriesList);
            outputTimeSeries.flush();
        }
    }

    @Override
    public void setGeometry(Geometry modelOutputGeometry)
    {
        geometry = modelOutputGeometry;
    }
}
