/*
 * Builds an index map that interpolates linearly along chainage between two longitudinal profile
 * geometries. No configuration is read, and setFunctionComplexType ignores its argument. Both
 * coverages must be profiles, and the mapping itself is handed to
 * LinearChainageInterpolationIndexMapFactory. The truncation bounds are infinite, and no polygons
 * are needed on either side.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.coverage.LinearChainageInterpolationIndexMapFactory;
import nl.ixvodex.util.coverage.ProfileGeometry;

/**
 * Implementation of linear chainage interpolation between 1D profiles.
 * 
 */
public class InterpolationSpatialLinearChainageFunction implements InterpolationSpatialFunction, FunctionComplexTypeConsumer, TruncateOutputFunction {

    
    
    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType configuration) throws Exception {
    }
    
    /**
     * The geometry types are checked on every call, since nothing about the coverages is known
     * from configuration.
     */
    @Override
    public IndexMap createIndexMap(Geometry inputCoverage, Geometry outputCoverage) throws Exception {

    	// A non-profile coverage on either side stops with an exception before the casts to
    	// ProfileGeometry are reached.
    	if(inputCoverage.getType() != GeometryType.PROFILE || outputCoverage.getType() != GeometryType.PROFILE) {
    		throw new Exception("SpatialLinearChainageFunction only accepts a longitudinal profiles for input and output");
    	}
    	ProfileGeometry input = (ProfileGeometry)inputCoverage;
    	ProfileGeometry output = (ProfileGeometry)outputCoverage;
		return LinearChainageInterpolationIndexMapFactory.create(input, output);
    }

	/**
	 * With infinite bounds on both sides, no finite value lies outside the truncation range.
	 */
	@Override
	public float getMaxValue() {
		return Float.POSITIVE_INFINITY;
	}

	@Override
	public float getMinValue() {
		return Float.NEGATIVE_INFINITY;
	}
    
    
    // -----------------------------------------------------------------------------------------------------------------
    // PROPERTIES
    // -----------------------------------------------------------------------------------------------------------------

    

    @Override
    public InputDataLoadingType.Type getInputDataLoadingType() {
    	return InputDataLoadingType.Type.LOCATION_SET;
    }

    @Override
    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

    @Override
    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    /**
     * Profiles are used as they are, so neither side needs polygons.
     */
    @Override
    public boolean isPolygonsRequiredForOutputGeometry() {
        return false;
    }
}
