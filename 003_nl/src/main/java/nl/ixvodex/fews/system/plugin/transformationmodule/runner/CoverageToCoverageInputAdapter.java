/*
 * Adapts grid (coverage) input time series to a calculation that processes a whole grid at once.
 * For a given calculation time, readInput finds each input's value and copies its flag, flag
 * source, time, period length and comment into per-input arrays. It also reads the coverage values
 * into a reusable buffer and then derives one shared input geometry. The set methods copy these
 * arrays and buffers into the input variables, so they must follow readInput. Since one grid is
 * one calculation, the calculation count is always 1. Per-cell elevations are handed to
 * calculations that consume them.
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

class CoverageToCoverageInputAdapter implements InputAdapter, GeometryProvider
{
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesArray[] inputTimeSeriesList;
    private final Variable[] inputVariableList;

    /**
     * These arrays are indexed like inputTimeSeriesList and are overwritten on every readInput.
     */
    private final byte[] inputFlags;
    private final byte[] inputFlagSources;
    private final long[] inputTimes;
    private final long[] inputPeriodLengths;
    private final String[] inputComments;
    private final Geometry[] inputGeometries; // not null only contains valid geometries
    private final float[][] inputCoverageValues; // not null only in case of valid geometry, not valid geometry has null
    /**
     * Holds the shared geometry from the last readInput. It is null when no input had a usable
     * coverage.
     */
    private Geometry inputGeometry = null;
    /**
     * Keeps the different-geometries debug message to one per adapter instance.
     */
    private boolean unequalGeometriesMessageLogged = false;

    CoverageToCoverageInputAdapter(TimeSeriesArray[] inputTimeSeriesList, Variable[] inputVariableList)
    {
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

    /**
     * Returns true if at least one input had a value at calculationTime. It returns false at once
     * when an input's value source is 5, leaving any later inputs unread. isInputAllDeleted[0] is
     * only ever cleared here, so the caller must set it to true beforehand.
     */
    @Override
    public boolean readInput(Calculation calculation, long calculationTime, boolean allowUnreliable, boolean[] isInputAllDeleted) throws Exception
    {
        boolean readInputSuccess = false;
        for (int i = 0; i < inputTimeSeriesList.length; ++i)
        {
            int index = TransformationRunnerUtils.getInputIndex(inputTimeSeriesList[i], calculation, calculationTime);

            // An index of -1 counts as no input at this time. The slots are reset so that data
            // from an earlier time is not reused.
            if (index == -1)
            {
                TransformationRunnerUtils.resetCalculationIndependentInput(inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
                inputGeometries[i] = null;
                inputCoverageValues[i] = null;
                continue;
            }
            // value source 5 stops reading the input
            if (inputTimeSeriesList[i].getValueSource(index) == 5) return false;
            readInputSuccess = true;

            TransformationRunnerUtils.setCalculationIndependentInput(inputTimeSeriesList, index, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments, i);
            if (!TimeSeriesArray.isDeleted(inputFlags[i])) isInputAllDeleted[0] = false;

            Coverage inputCoverage = inputTimeSeriesList[i].getCoverage(index);
            boolean inputValueUnreliable = inputTimeSeriesList[i].isValueUnreliable(index);

            // Because && binds tighter than ||, the input is dropped when its coverage is null, or
            // when its value is unreliable and unreliable values are not allowed.
            if (inputCoverage == null || inputValueUnreliable && !allowUnreliable)
            {
                inputGeometries[i] = null;
                inputCoverageValues[i] = null;
            }
            else
            {
                inputGeometries[i] = inputCoverage.getGeometry();
                int n = inputGeometries[i].size();
                // The buffer is reused while the grid size stays the same. For example, a 100-cell
                // buffer is replaced by new float[120] when a 120-cell grid arrives.
                if (inputCoverageValues[i] == null || inputCoverageValues[i].length != n) inputCoverageValues[i] = new float[n];
                try
                {
                    inputCoverage.read(inputCoverageValues[i]);
                }
                catch (IOException e)
                {
                    throw new Exception("Error while trying to read input coverage values. Message was: " + e.getMessage(), e);
                }
            }
        }
        // The geometry is determined only after every input has been read, so it reflects this
        // calculation time alone.
        inputGeometry = determineInputGeometry(inputGeometries);
        return readInputSuccess;
    }

    /**
     * The first non-null geometry wins. Every other geometry must have the same cell count, or a
     * configuration error is thrown. Geometries of equal size that differ, for example 10x10 and
     * 5x20 with 100 cells each, are only logged at debug level.
     */
    private Geometry determineInputGeometry(Geometry[] inputGeometries) throws Exception
    {
        Geometry inputGeometry = null;
        for (Geometry inputGeometry2 : inputGeometries)
        {
            if (inputGeometry2 == null) continue;
            if (inputGeometry == null)
            {
                inputGeometry = inputGeometry2;
            }
            else
            {
                if (inputGeometry2.size() != inputGeometry.size())
                {
                    throw ConfigFile.NONE.error("All input time series geometries must have the same number of grid cells.");
                }

                if (!inputGeometry2.equals(inputGeometry) && log.isDebugEnabled() && !unequalGeometriesMessageLogged)
                {
                    log.debug("Input time series for transformation have different grid geometries." +
                        " If output geometry is undefined, then the first input geometry will be used for the output.");
                    unequalGeometriesMessageLogged = true;
                }
            }
        }
        return inputGeometry;
    }

    @Override
    public int getCalculationCount(TimeSeriesArray outputTimeSeries)
    {
        return 1;
    }

    @Override
    public Geometry getGeometry()
    {
        return inputGeometry;
    }

    @Override
    public void setCalculationIndependentInputVariableFields()
    {
        TransformationRunnerUtils.setCalculationIndependentInputVariableFields(inputVariableList, inputFlags, inputFlagSources, inputTimes, inputPeriodLengths, inputComments);
    }

    @Override
    public void setCalculationDependentInputVariableFields(int calculationIndex)
    {
        // Each input variable gets a reference to its buffer, not a copy, and that buffer is
        // overwritten by the next readInput. This assumes inputVariableList is aligned with
        // inputTimeSeriesList.
        assert calculationIndex == 0;
        if (inputVariableList == null) return;
        for (int inputIndex = 0; inputIndex < inputVariableList.length; inputIndex++)
        {
            inputVariableList[inputIndex].values = inputCoverageValues[inputIndex];
        }
    }

    @Override
    public void invokeInputConsumers(Calculation calculation, int cellIndex)
    {
        // Inputs without a geometry get NaN. When a cell's z-value is NaN, the first cell's
        // z-value is used instead, and that value may itself be NaN.
        if (calculation instanceof InputAndOutputElevationConsumer)
        {
            float[] inputElevations = new float[inputTimeSeriesList.length];
            for (int inputIndex = 0; inputIndex < inputTimeSeriesList.length; inputIndex++)
            {
                Geometry geometry = inputGeometries[inputIndex];
                if (geometry != null)
                {
                    // geometry optional z-values can be NaN,
                    // 1) use the z-value of the grid cell
                    // 2) if that z-value is NaN, use the z-value of the first grid cell
                    double inputElevation = geometry.getZ(cellIndex);
                    double geometryElevation = geometry.getZ(0);
                    double elevation = Double.isNaN(inputElevation) ? geometryElevation : inputElevation;
                    inputElevations[inputIndex] = (float) elevation;
                }
                else
                {
                    inputElevations[inputIndex] = Float.NaN;
                }
            }
            ((InputAndOutputElevationConsumer)calculation).setInputElevations(inputElevations);
        }
    }
}
