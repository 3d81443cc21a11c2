package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;

/**
 * Interface of the interpolation module function.
 *
 */
public interface InterpolationSpatialNativeFortranFunction extends Function, InputDataLoadingType, OutputType {

    /**
     * Get the Spatial Interpolation options. These options are used by the Spatial Interpolation algorithms.
     *
     * @return SpatialInterpolationOptions
     * @throws Exception when the options can not be obtained
     */
    SpatialInterpolationOptions getSpatialInterpolationOptions() throws Exception;

    /**
     * Can series filling be used. This means: can the missing time steps of a time series be filled.
     *
     * @return true when series filling allowed
     */
    boolean seriesFilling();
}
