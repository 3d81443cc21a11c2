/*
 * Builds a map that averages input values over each output polygon and scales the result by that
 * polygon's area. The areas of the destination geometry are computed once, on the first
 * createIndexMap call, and kept in a field for later calls. The configuration set through
 * setFunctionComplexType feeds only the minimum and maximum getters. Output polygons are required,
 * input polygons are not.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Interpolation spatial function that averages all valid input values that intersect with the output polygon
 * and returns this multiplied with the area of the output polygon.
 */
public class InterpolationSpatialInputAverageTimesOutputAreaFunction implements InterpolationSpatialFunction,
        TruncateOutputFunction, FunctionComplexTypeConsumer {

    /**
     * Cached area for each destination location, filled lazily; later calls reuse these values
     * whatever destination geometry they pass, so callers must pass the same geometry each time.
     */
    private double[] areas;
    private InterpolationSpatialInputAverageTimesOutputAreaComplexType complexType;

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        IndexMap indexMap = srcGeometry.getAreaAverageIndexMap(dstGeometry);
        // Areas are computed only on the first call; the return value of createAreaArray is not
        // needed because that method also sets the field.
        if (areas == null)
            createAreaArray(dstGeometry);
        // Weights are rescaled by the destination areas; going by the class description, an output
        // polygon of area 2.0 whose inputs average 5.0 gives 10.0.
        indexMap = indexMap.getMapWithRescaledWeights(areas);
        return indexMap.getSkipNaN();

    }

    private double[] createAreaArray(Geometry dstGeometry) {
        // One area per destination location, indexed like the geometry, so areas[i] belongs to
        // location i.
        areas = new double[dstGeometry.size()];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = dstGeometry.getArea(i);
        }
        return areas;
    }

    public void init() throws WorkflowPluginException {
    }

    public float getMaxValue() {
        return complexType.getMaximumValue();
    }

    public float getMinValue() {
        return complexType.getMinimumValue();
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        complexType = (InterpolationSpatialInputAverageTimesOutputAreaComplexType) functionComplexType;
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
        return true;
    }
}
