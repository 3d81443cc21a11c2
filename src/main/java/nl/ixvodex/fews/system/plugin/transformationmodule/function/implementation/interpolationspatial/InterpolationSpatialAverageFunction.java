/*
 * Builds the weight map that spreads input location values over output polygons for area
 * averaging, and answers the transformation framework's questions about loading, output and
 * truncation limits. setFunctionComplexType must run before getMaxValue or getMinValue, since both
 * read the configuration it stores. createIndexMap needs no configuration and works only from the
 * two geometries it is given. Output polygons are required, input polygons are not.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialAverageComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Interpolation spatial function that averages all valid input values within the
 * polygon of an output location.
 */
public class InterpolationSpatialAverageFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction {

    /**
     * Holds the configuration passed to setFunctionComplexType; it stays null until then, so the
     * minimum and maximum getters throw a NullPointerException if called first.
     */
    InterpolationSpatialAverageComplexType interpolationSpatialAverageComplexType = null;

    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        // The source geometry is asked for the area-average map against the destination geometry,
        // and the result of getSkipNaN on that map is returned instead of the raw map.
        IndexMap indexMap = srcGeometry.getAreaAverageIndexMap(dstGeometry);
        return indexMap.getSkipNaN();

    }

    public void init() throws WorkflowPluginException {
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialAverageComplexType = (InterpolationSpatialAverageComplexType) functionComplexType;
    }


    public float getMaxValue() {
        return interpolationSpatialAverageComplexType.getMaximumValue();
    }

    public float getMinValue() {
        return interpolationSpatialAverageComplexType.getMinimumValue();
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

    /**
     * True because the averaging works over the polygon of each output location, while input
     * locations may be plain points.
     */
    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }
}
