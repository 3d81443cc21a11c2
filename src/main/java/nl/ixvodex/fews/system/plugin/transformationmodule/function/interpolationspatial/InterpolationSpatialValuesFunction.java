package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.util.coverage.Geometry;

/**
 * Interface for spatial interpolation operating on value arrays.
 */
public interface InterpolationSpatialValuesFunction extends InterpolationSpatialFunction {
    /**
     * Convert an input spatial geometry (input values) to a subset of an output geometry (output values).
     * @param inputGeometry input geometry
     * @param inputValues values of the latest time step of the input series
     * @param outputGeometry output geometry
     * @param outputValues output values, some of the values may be NaN
     */
    public void calculate(Geometry inputGeometry, float[] inputValues, Geometry outputGeometry, float[] outputValues)
            throws Exception;
}
