/*
 * Mirrors the maximum function, but keeps for each output polygon the covering input with the
 * smallest value. createIndexMap reads the values stored by setInputValues, so that call must come
 * first. The area-sum map from the source to the destination geometry supplies the candidate
 * inputs for each output. The result holds one entry per output location and has no weights.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Calculates the MINIMUM by including all input locations which are within a output location.
 */
public class InterpolationSpatialMinimumFunction implements InterpolationSpatialFunction, InputValuesConsumer, InputDataLoadingType, OutputType {

    /**
     * Values per source location index. They are used only to compare candidates, not copied into
     * the result.
     */
    private float[] inputValues;

    public void setInputValues(float[] inputValues) {
        this.inputValues = inputValues;
    }

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        IndexMap areaSumIndexMap = srcGeometry.getAreaSumIndexMap(dstGeometry).getSkipNaN(); // Skip entries with a NaN weight.
        int dstSize = dstGeometry.size();
        int[] dstIndices     = new int[dstSize];
        int[] srcIndices     = new int[dstSize];
        // A scratch running minimum per output, discarded once srcIndices is filled.
        float[] minimumValues = new float[dstSize];

        // Initialize all output locations without a source index (for locations without input).
        for (int dstIndex = 0; dstIndex < dstSize; dstIndex++) {
            // Positive infinity lets the first real input always replace it. Outputs that no input
            // reaches keep source -1 in the result.
            minimumValues[dstIndex] = Float.POSITIVE_INFINITY;
            srcIndices[dstIndex] = -1;
            dstIndices[dstIndex] = dstIndex;
        }

        // Keep, per output location, the input location with the lowest value.
        int srcSize = areaSumIndexMap.size();
        for (int index = 0; index < srcSize; index++) {
            int dstIndex = areaSumIndexMap.getDstIndex(index);
            if (dstIndex != -1) {
                int srcIndex = areaSumIndexMap.getSrcIndex(index);
                if (srcIndex != -1) {
                    float value = inputValues[srcIndex];
                    // NaN inputs never replace the current minimum because the comparison is
                    // false, and on a tie the earlier entry stays. Example: values 4.0 then 2.5
                    // for output 1 end with srcIndices[1] pointing at 2.5.
                    if (value < minimumValues[dstIndex]) {
                        minimumValues[dstIndex] = value;
                        srcIndices[dstIndex] = srcIndex;
                    }
                }
            }
        }
        // dstIndices is just 0..dstSize-1, so position and destination index match.
        return new IndexMap(srcIndices, dstIndices, null);
    }

    public void init() {
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public boolean isPolygonsRequiredForInputGeometry() { return false; }
    public boolean isPolygonsRequiredForOutputGeometry() { return true; }

}
