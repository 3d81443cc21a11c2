/*
 * Gives each output location the value of the input polygon that contains it, by taking an
 * area-sum map computed from the output geometry and turning it round. It needs no configuration
 * object, and init does nothing. The class implements InputDataLoadingType and OutputType itself
 * and answers LOCATIONSET to both. Polygons are required for the input geometry only.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Interpolation spatial function that sets each output value as the value of the input polygon which contains the
 * output location.
 */
public class InterpolationSpatialContainingPolygonFunction implements InterpolationSpatialFunction, InputDataLoadingType, OutputType {

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        // The roles are reversed here: the output geometry is asked for the map against the input
        // geometry.
        IndexMap areaSumIndexMap = dstGeometry.getAreaSumIndexMap(srcGeometry);
        // Three parallel arrays of the map's size receive each entry's source index, destination
        // index and weight in entry order, so entry n stays aligned across all three.
        int[] areaSumSrcIndices = new int[areaSumIndexMap.size()];
        int[] areaSumDstIndices = new int[areaSumIndexMap.size()];
        double[] areaSumWeights = new double[areaSumIndexMap.size()];
        // For example, an entry with source 3, destination 7 and weight 1.0 becomes an entry with
        // source 7, destination 3 and the same weight, because weights are copied unchanged.
        for (int n = 0; n < areaSumIndexMap.size(); n++) {
            areaSumSrcIndices[n] = areaSumIndexMap.getSrcIndex(n);
            areaSumDstIndices[n] = areaSumIndexMap.getDstIndex(n);
            areaSumWeights[n] = areaSumIndexMap.getWeight(n);
        }
        // the map was built from the output geometry, so source and destination are swapped
        IndexMap newIndexMap = new IndexMap(areaSumDstIndices, areaSumSrcIndices, areaSumWeights);
        return newIndexMap;
    }

    public void init() {
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public boolean isPolygonsRequiredForInputGeometry() {
        return true;
    }

    public boolean isPolygonsRequiredForOutputGeometry() {
        return false;
    }
}
