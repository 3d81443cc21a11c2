/*
 * Links each output polygon to the one input location with the largest value inside it. The
 * area-sum map gives which inputs fall in which output, and the values passed earlier to
 * setInputValues pick the winner. setInputValues must therefore run before createIndexMap. Input
 * is loaded and output written as location sets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialMaximumFunction implements InterpolationSpatialFunction, InputValuesConsumer, InputDataLoadingType, OutputType {

    /**
     * Indexed by source location index as reported by the area-sum map; createIndexMap only reads
     * it.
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
        float[] maximumValues = new float[dstSize];

        // Initialize all output locations without a source index (for locations without input).
        for (int dstIndex = 0; dstIndex < dstSize; dstIndex++) {
            // Starting at negative infinity lets any finite input win. An output that no input
            // covers keeps source -1.
            maximumValues[dstIndex] = Float.NEGATIVE_INFINITY;
            srcIndices[dstIndex] = -1;
            dstIndices[dstIndex] = dstIndex;
        }

        // Keep, per output location, the input location with the highest value.
        int srcSize = areaSumIndexMap.size();
        for (int index = 0; index < srcSize; index++) {
            int dstIndex = areaSumIndexMap.getDstIndex(index);
            if (dstIndex != -1) {
                int srcIndex = areaSumIndexMap.getSrcIndex(index);
                if (srcIndex != -1) {
                    float value = inputValues[srcIndex];
                    // The strict comparison keeps the entry met first on a tie, and a NaN value
                    // never wins because any comparison with NaN is false. Example: inputs 3.5 and
                    // 7.0 falling in output 0 leave srcIndices[0] at the source index of 7.0.
                    if (value > maximumValues[dstIndex]) {
                        maximumValues[dstIndex] = value;
                        srcIndices[dstIndex] = srcIndex;
                    }
                }
            }
        }
        // Gives exactly one entry per output location, with null weights, so the chosen input's
        // value is taken as is.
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
    /**
     * Output polygons are needed because the area-sum map decides which inputs lie in each output
     * area.
     */
    public boolean isPolygonsRequiredForOutputGeometry() { return true; }

}
