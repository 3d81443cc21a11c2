package nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;

/**
 * Spatial interpolation driven by SpatialInterpolationOptions from the module properties. The
 * passes flag in those options has no effect here. seriesFilling decides whether every time step
 * is interpolated or only the first, with that result copied to all steps.
 */
public interface InterpolationSpatialNativeFortranFunction extends Function, InputDataLoadingType, OutputType {

     /**
     * The function returns the set of {@link SpatialInterpolationOptions} used for spatial interpolation.
     * The method <code>interpolationPassesFlag()</code> in <code>SpatialInterpolationOptions</code> is ignored,
     * because it is always true for the spatial interpolation native fortran function.
     *
     * @throws nl.ixvodex.fews.system.plugin.WorkflowPluginException
     *          if the module properties contain invalid SpatialInterpolationOptions configuration
     */
    SpatialInterpolationOptions getSpatialInterpolationOptions() throws WorkflowPluginException;

    /**
     * The function indicates whether the input data is series or whether it is a spatial snapshot. In the latter case
     * only the data at the first time step in the input time series is used for interpolation, and the results are
     * copied to all time steps.
     */
	public boolean seriesFilling();
}
