/*
 * Converts the kriging configuration into SpatialInterpolationOptions for a native interpolation
 * routine, and reports the framework settings for this method. setFunctionComplexType must be
 * called before getSpatialInterpolationOptions, seriesFilling or getMinValue, which all read the
 * stored configuration. Each options request builds a new SpatialInterpolationComplexType with the
 * KRIGING option, the configured type, value option, variogram and point count, the optional
 * regression elevation, distance parameters and debug settings, and coordinate system 1, then
 * converts it. The maximum is a fixed value, while the minimum comes from the configuration.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialKrigingComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationException;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;

/**
 * Interpolation spatial kriging function that interpolates new values from existing input points with the use of
 * a variogram.
 */
public class InterpolationSpatialKrigingFunction implements
        FunctionComplexTypeConsumer,
        InterpolationSpatialNativeFortranFunction,
        TruncateOutputFunction {

    private InterpolationSpatialKrigingComplexType interpolationSpatialKrigingComplexType;
    /**
     * Options from the most recent getSpatialInterpolationOptions call, replaced on each call.
     */
    private SpatialInterpolationOptions spatialInterpolationOptions;

    public SpatialInterpolationOptions getSpatialInterpolationOptions() throws WorkflowPluginException {
        SpatialInterpolationComplexType spatialInterpolationComplexType = new SpatialInterpolationComplexType();
        spatialInterpolationComplexType.setInterpolationOption(SpatialInterpolationOptionEnumStringType.KRIGING);
        spatialInterpolationComplexType.setInterpolationType(interpolationSpatialKrigingComplexType.getInterpolationType());
        spatialInterpolationComplexType.setValueOption(interpolationSpatialKrigingComplexType.getValueOption());
        spatialInterpolationComplexType.setVariogram(interpolationSpatialKrigingComplexType.getVariogram());
        // The configured number of points is passed as the number of stations; the variogram above
        // is copied unconditionally, unlike the optional settings below.
        spatialInterpolationComplexType.setNumberOfStations(interpolationSpatialKrigingComplexType.getNumberOfPoints());

        // Regression elevation is copied only when hasRegressionElevation reports it present, so
        // an absent value never reaches the new object.
        if (interpolationSpatialKrigingComplexType.hasRegressionElevation()) {
            spatialInterpolationComplexType.setRegressionElevation(interpolationSpatialKrigingComplexType.getRegressionElevation());
        }

        // Distance parameters and debug settings are null-checked and copied only when present.
        if (interpolationSpatialKrigingComplexType.getDistanceParameters() != null) {
            spatialInterpolationComplexType.setDistanceParameters(interpolationSpatialKrigingComplexType.getDistanceParameters());
        }
        if (interpolationSpatialKrigingComplexType.getDebug() != null) {
            spatialInterpolationComplexType.setDebug(interpolationSpatialKrigingComplexType.getDebug());
        }
        // The coordinate system is fixed at 1 here, while the bilinear function sets 2.
        spatialInterpolationComplexType.setCoordinateSytem(1);

        try {
            // An InterpolationException from the conversion is wrapped in WorkflowPluginException,
            // so callers see only the declared exception type.
            spatialInterpolationOptions = SpatialInterpolationOptions.createFromCastor(spatialInterpolationComplexType);
        } catch (InterpolationException e) {
            throw new WorkflowPluginException(e);
        }
        return spatialInterpolationOptions;
    }

    public boolean seriesFilling() {
        // True only for the SERIESFILLING interpolation type; the same type is also copied into
        // the options.
        return interpolationSpatialKrigingComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING;

    }

    public void init() throws WorkflowPluginException {
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialKrigingComplexType = (InterpolationSpatialKrigingComplexType) functionComplexType;
    }

    public float getMaxValue() {
        return -999.99f; //No maximum value applicable for spatial interpolation
    }

    public float getMinValue() {
        // Read from the configuration, so this throws if setFunctionComplexType has not been
        // called.
        return interpolationSpatialKrigingComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }
}
