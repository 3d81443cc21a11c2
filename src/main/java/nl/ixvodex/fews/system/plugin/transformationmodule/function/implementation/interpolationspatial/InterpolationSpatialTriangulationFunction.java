/*
 * Adapts a triangulation configuration to the shared native spatial interpolation options.
 * setFunctionComplexType must run first, because the options, the series-filling flag and the
 * minimum bound all read the stored complex type. getSpatialInterpolationOptions builds a fresh
 * generic configuration on each call and converts it. The function also tells the framework to
 * truncate output, and to apply neither non-equidistant input extension nor a view-period
 * extension.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialTriangulationComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.interpolation.InterpolationException;
import nl.ixvodex.fews.system.plugin.interpolation.SpatialInterpolationOptions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;

/**
 * The interpolation itself is left to the native routine. This class only supplies its options and
 * limits.
 */
public class InterpolationSpatialTriangulationFunction implements FunctionComplexTypeConsumer, InterpolationSpatialNativeFortranFunction,
        TruncateOutputFunction, NonEquidistantInputDataExtendFunction, ExtendViewPeriodWithConstantLengthFunction {
    /**
     * Null until setFunctionComplexType is called; all getters other than the constant ones
     * dereference it.
     */
    private InterpolationSpatialTriangulationComplexType interpolationSpatialTriangulationComplexType;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialTriangulationComplexType = (InterpolationSpatialTriangulationComplexType) functionComplexType;
    }

    public SpatialInterpolationOptions getSpatialInterpolationOptions() throws WorkflowPluginException {
        // Convert from complex type to SpatialInterpolationOptions.
        SpatialInterpolationComplexType spatialInterpolationComplexType = new SpatialInterpolationComplexType();
        // The interpolation method is fixed here and is never taken from the configuration.
        spatialInterpolationComplexType.setInterpolationOption(SpatialInterpolationOptionEnumStringType.RENKACLINETRIANGULATION);
        spatialInterpolationComplexType.setExtrapolationOption(interpolationSpatialTriangulationComplexType.getExtrapolationOption());
        spatialInterpolationComplexType.setInterpolationType(interpolationSpatialTriangulationComplexType.getInterpolationType());
        // The configured number of points is passed on as the number of stations.
        spatialInterpolationComplexType.setNumberOfStations(interpolationSpatialTriangulationComplexType.getNumberOfPoints());
        // Debug is copied only when present, so an absent value leaves the generic type's own
        // default.
        if (interpolationSpatialTriangulationComplexType.getDebug() != null) {
            spatialInterpolationComplexType.setDebug(interpolationSpatialTriangulationComplexType.getDebug());
        }
        // The coordinate system is set to a fixed code, independent of the configuration.
        spatialInterpolationComplexType.setCoordinateSytem(2);

        try {
            SpatialInterpolationOptions spatialInterpolationOptions = SpatialInterpolationOptions.createFromCastor(spatialInterpolationComplexType);
            return spatialInterpolationOptions;
        } catch (InterpolationException e) {
            // Conversion failures are rethrown as a WorkflowPluginException wrapping the cause, so
            // callers see one exception type.
            throw new WorkflowPluginException(e);
        }
    }

    public boolean seriesFilling() {
        // True only when the configured interpolation type is the series-filling constant; any
        // other type, including null, gives false.
        return interpolationSpatialTriangulationComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING;
    }

    public void init() throws WorkflowPluginException {
    }

    public float getMaxValue() {
        // A fixed constant, not a configured value, unlike getMinValue.
        return -999.99F;
    }

    public float getMinValue() {
        // Taken from the configured minimum on every call.
        return interpolationSpatialTriangulationComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public boolean extendNonEquidistantInputData() {
        // Non-equidistant input data is never extended for this function.
        return false;
    }

    public long getAbsoluteExtentensionViewPeriod() {
        // Zero means the view period gets no constant-length extension.
        return 0L;
    }
}
