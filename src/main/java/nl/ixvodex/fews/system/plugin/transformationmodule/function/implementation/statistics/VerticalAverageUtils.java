/*
 * Static helpers for vertical averaging over layered grid data. They read one input's grid for a
 * time step into a per-input map, write an all-NaN step when data is missing, and compare a
 * layer's lower and upper limits with an averaging range zmin..zmax. They also build the
 * input/output map under the names "input", "waterLevelReference" and "output". Layer index 0
 * counts as the top and zMax - 1 as the bottom.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.Logger;

final class VerticalAverageUtils {

    private VerticalAverageUtils() {
    }

    static void readGridData(Geometry geometry,
                             int timeStepIndex,
                             Map<Integer, float[]> dataPerInputParameter,
                             int inputIndex,
                             TimeSeriesArray<?>[] inputs) throws IOException {
        // The grid is read only when the map has no entry for this input, so a map reused for
        // another time step keeps the earlier data until that entry is removed.
        if (!dataPerInputParameter.containsKey(inputIndex)) {
            float[] data = new float[geometry.size()];
            Coverage datasetInput = inputs[inputIndex].getCoverage(timeStepIndex);
            // A missing coverage yields an all-NaN array of the geometry's size.
            if (datasetInput == null) {
                Arrays.fill(data, Float.NaN);
            } else {
                datasetInput.read((data));
            }
            dataPerInputParameter.put(inputIndex, data);
        }
    }

    static void handleMissingTimeStep(Logger logger, float[] tempData, TimeSeriesArray<?> input, long time, Geometry geometry) {
        logger.info("There is no water level data available for time step %tc. This step will be skipped.", time);
        // tempData is overwritten in place before it is stored at the given time.
        Arrays.fill(tempData, Float.NaN);
        input.putOriginal(time, tempData, geometry);
    }

    static boolean averageAreaIsWithinOneLayer(float zmin, float zmax, int z, double[] lowerLayerLimit, double[] upperLayerLimit) {
        // True when the layer lies inside the range, for example a layer from -3 to -1 with zmin
        // -5 and zmax 0.
        return lowerLayerLimit[z] >= zmin && upperLayerLimit[z] <= zmax;
    }

    static boolean onlyTopPartOfLayerIsInAverageArea(float zmin, float zmax, int z, double[] lowerLayerLimit, double[] upperLayerLimit) {
        // True when the layer starts below zmin and ends below zmax, for example a layer from -7
        // to -3 with range -5..0; a layer wholly below zmin also passes.
        return lowerLayerLimit[z] < zmin && upperLayerLimit[z] < zmax;
    }

    static boolean onlyBottomPartOfLayerIsInAverageArea(float zmin, float zmax, int z, double[] lowerLayerLimit, double[] upperLayerLimit) {
        // True when the layer starts above zmin and ends above zmax, for example a layer from -2
        // to 1 with range -5..0.
        return lowerLayerLimit[z] > zmin && upperLayerLimit[z] > zmax;
    }

    static boolean wholeLayerIsInAverageArea(float zmin, float zmax, int z, double[] lowerLayerLimit, double[] upperLayerLimit) {
        // True when the layer covers the whole range, for example a layer from -6 to 1 with range
        // -5..0.
        return lowerLayerLimit[z] <= zmin && upperLayerLimit[z] >= zmax;
    }

    static boolean layerIsUnderAverageArea(int z, float zmax, double[] upperLayerLimit) {
        // Only the upper limit is compared, against zmax.
        return upperLayerLimit[z] <= zmax;
    }

    static boolean layerIsAboveAverageArea(int z, float zmin, double[] upperLayerLimit) {
        // Only the upper limit is compared, against zmin.
        return upperLayerLimit[z] >= zmin;
    }

    static boolean layerDoesNotExist(int z, double[] originalBottom) {
        // A NaN bottom marks the layer as absent.
        return Double.isNaN(originalBottom[z]);
    }

    static boolean isBottomLayer(int z, int zMax) {
        return z == (zMax - 1);
    }

    static boolean isTopLayer(int z) {
        return z == 0;
    }

    /**
     * True for any NaN value once the water column has started.
     */
    static boolean isMissingValueInMiddleOfWater(boolean waterColumnHasStarted, float value) {
        return Float.isNaN(value) && waterColumnHasStarted;
    }

    static InputOutputMap getInputOutputMap(InputVariableComplexType inputVariableComplexType, InputVariableComplexType waterLevelReferenceVariableComplexType, OutputVariableComplexType outputVariableComplexType) {
        InputOutputMap inputOutputMap = new InputOutputMap();
        inputOutputMap.getInputMap().put("input", new InputVariableComplexType[]{inputVariableComplexType});
        // The reference variable is optional; when it is null, no waterLevelReference entry is
        // added.
        if (waterLevelReferenceVariableComplexType != null) {
            inputOutputMap.getInputMap().put("waterLevelReference", new InputVariableComplexType[]{waterLevelReferenceVariableComplexType});
        }
        inputOutputMap.getOutputMap().put("output", new OutputVariableComplexType[]{outputVariableComplexType});
        return inputOutputMap;
    }
}
