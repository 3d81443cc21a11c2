/*
 * Maps each output location to the value of the nearest input location within a search radius, and
 * reports the framework settings for the closest-distance method. setFunctionComplexType stores
 * the configuration, and init then copies the search radius from it. As a result, createIndexMap
 * uses the configured radius only if init ran after setFunctionComplexType. Neither geometry needs
 * polygons.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialClosestDistanceComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Interpolation spatial function that sets an output value as the value of the input location with the smallest distance.
 */
public class InterpolationSpatialClosestDistanceFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction {

    private InterpolationSpatialClosestDistanceComplexType interpolationSpatialClosestDistanceComplexType = null;
    /**
     * Default radius that createIndexMap uses until init replaces it with the configured value.
     */
    private float searchRadius = 10e7f;

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        // The radius is passed to the source geometry as the search limit for each output
        // location, and the map is then passed through getSkipNaN before it is returned.
        IndexMap map = srcGeometry.getClosestDistanceIndexMap(dstGeometry, searchRadius);
        return map.getSkipNaN();

    }

    public void init() throws WorkflowPluginException {
        // Requires setFunctionComplexType to have run first; otherwise the configuration field is
        // still null and this line throws a NullPointerException.
        searchRadius = interpolationSpatialClosestDistanceComplexType.getSearchRadius();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialClosestDistanceComplexType = (InterpolationSpatialClosestDistanceComplexType) functionComplexType;
    }

    public float getMaxValue() {
        return interpolationSpatialClosestDistanceComplexType.getMaximumValue();
    }

    public float getMinValue() {
        return interpolationSpatialClosestDistanceComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    public boolean isPolygonsRequiredForOutputGeometry() {
        return false;
    }
}
