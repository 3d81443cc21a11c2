/*
 * Spatial summing: the area-sum map from the source to the destination geometry is returned
 * unchanged apart from dropping NaN-weight entries. The mapping needs no input values, unlike the
 * maximum and minimum functions. The configured complex type, set before use, provides the minimum
 * and maximum bounds for output truncation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;

/**
 *  Interpolation spatial plugin which fits to the interpolationSpatialSum Castor class.
 */
public class InterpolationSpatialSumFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction {

    /**
     * Set by setFunctionComplexType. It stays null until then, so getMaxValue and getMinValue
     * depend on that call.
     */
    private InterpolationSpatialSumComplexType sumComplexType;

    /**
     * Creates the area sum index map from the source geometry to the destination geometry.
     */
    public IndexMap createIndexMap(Geometry srcGeometry, Geometry dstGeometry) {
        IndexMap indexMap = srcGeometry.getAreaSumIndexMap(dstGeometry);
        // Unlike the max and min functions, every weighted source entry per destination is kept,
        // so one output can draw from several inputs.
        return indexMap.getSkipNaN();  // Remove all entries with a NaN weight
    }

    public void init() throws WorkflowPluginException {
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // Passing any other complex type fails on this cast with a ClassCastException.
        sumComplexType = (InterpolationSpatialSumComplexType) functionComplexType;
    }

    public float getMaxValue() {
        // Read from the configuration on each call rather than stored.
        return sumComplexType.getMaximumValue();
    }

    public float getMinValue() {
        return sumComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public boolean isPolygonsRequiredForInputGeometry() { return false; }
    /**
     * Output polygons are required because the area-sum map weighs inputs by the area they share
     * with each output.
     */
    public boolean isPolygonsRequiredForOutputGeometry() { return true; }
}
