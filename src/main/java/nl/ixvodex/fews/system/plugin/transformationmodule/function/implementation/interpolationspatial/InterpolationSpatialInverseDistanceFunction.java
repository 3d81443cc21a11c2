/*
 * Builds an inverse-distance weighting map from input to output locations, using a configured
 * number of support points, a search radius and a distance power. setFunctionComplexType stores
 * the configuration, init copies its three parameters into fields, and createIndexMap reads those
 * fields, so the calls must come in that order. Before init runs, the fields keep their zero
 * defaults. No polygons are needed on either side.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Interpolation spatial function that interpolates new values from the weighted average of the inverse distances.
 */
public class InterpolationSpatialInverseDistanceFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction {

    /**
     * These zero defaults stand until init runs, and they are the values createIndexMap passes if
     * init is skipped.
     */
    private int supportStationCount = 0;
    private float searchRadius = 0.0f;
    private double inverseDistancePower = 0.0;
    private InterpolationSpatialInverseDistanceComplexType interpolationSpatialInverseDistanceComplexType = null;

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        int supportPointCount = supportStationCount;
        // The point count is capped at the number of input locations: 5 configured points with 3
        // input locations gives 3. The field itself stays unchanged for later calls.
        if (supportPointCount > srcGeometry.size())
            supportPointCount = srcGeometry.size();
        // The map is built on the source geometry against the destination, then passed through
        // getSkipNaN before it is returned.
        IndexMap map = srcGeometry.getInverseDistanceIndexMap(dstGeometry, supportPointCount, searchRadius, inverseDistancePower);
        return map.getSkipNaN();

    }

    public void init() throws WorkflowPluginException {
        // Reads from the configuration, which must already be set; otherwise the field is null and
        // this line throws.
        supportStationCount = interpolationSpatialInverseDistanceComplexType.getNumberOfPoints();
        searchRadius = interpolationSpatialInverseDistanceComplexType.getSearchRadius();
        inverseDistancePower = interpolationSpatialInverseDistanceComplexType.getInverseDistancePower();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialInverseDistanceComplexType = (InterpolationSpatialInverseDistanceComplexType) functionComplexType;
    }

    public float getMaxValue() {
        return interpolationSpatialInverseDistanceComplexType.getMaximumValue();
    }

    public float getMinValue() {
        return interpolationSpatialInverseDistanceComplexType.getMinimumValue();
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
