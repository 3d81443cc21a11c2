/*
 * Turns the bilinear configuration into a SpatialInterpolationOptions object for a native
 * interpolation routine, and answers the framework's questions about loading, output, truncation
 * and view-period extension. setFunctionComplexType must run first, because
 * getSpatialInterpolationOptions, seriesFilling and getMinValue all read the stored configuration.
 * Each options request builds a fresh SpatialInterpolationComplexType, copies the relevant
 * settings into it, converts it, and keeps the result in a field as well as returning it. Unlike
 * the kriging function, it fixes the coordinate system at 2 and passes no variogram or regression
 * elevation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialBilinearComplexType;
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
 * Interpolation spatial function that perform the spatial interpolation function by bilinear interpolation of the four
 * closest grid points in the input gridded data set.
 */
public class InterpolationSpatialBilinearFunction implements
        FunctionComplexTypeConsumer,
        InterpolationSpatialNativeFortranFunction,
        TruncateOutputFunction,
        NonEquidistantInputDataExtendFunction,
        ExtendViewPeriodWithConstantLengthFunction {

    private InterpolationSpatialBilinearComplexType interpolationSpatialBilinearComplexType;
    /**
     * Options built by the most recent getSpatialInterpolationOptions call; only that method
     * writes this field, and each call overwrites it.
     */
    private SpatialInterpolationOptions spatialInterpolationOptions;

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        interpolationSpatialBilinearComplexType = (InterpolationSpatialBilinearComplexType) functionComplexType;
    }

    public SpatialInterpolationOptions getSpatialInterpolationOptions() throws WorkflowPluginException {
        SpatialInterpolationComplexType spatialInterpolationComplexType = new SpatialInterpolationComplexType();
        // The interpolation option is always BILINEAR here, whatever the configuration holds; the
        // remaining settings are copied from the configuration.
        spatialInterpolationComplexType.setInterpolationOption(SpatialInterpolationOptionEnumStringType.BILINEAR);
        spatialInterpolationComplexType.setInterpolationType(interpolationSpatialBilinearComplexType.getInterpolationType());
        spatialInterpolationComplexType.setValueOption(interpolationSpatialBilinearComplexType.getValueOption());
        // The configured number of points is stored as the number of stations.
        spatialInterpolationComplexType.setNumberOfStations(interpolationSpatialBilinearComplexType.getNumberOfPoints());
        // Distance parameters and debug settings are copied only when the configuration has them;
        // otherwise they are left unset on the new object.
        if (interpolationSpatialBilinearComplexType.getDistanceParameters() != null) {
            spatialInterpolationComplexType.setDistanceParameters(interpolationSpatialBilinearComplexType.getDistanceParameters());
        }

        if (interpolationSpatialBilinearComplexType.getDebug() != null) {
            spatialInterpolationComplexType.setDebug(interpolationSpatialBilinearComplexType.getDebug());
        }
        // The coordinate system is fixed at 2 instead of coming from the configuration; the
        // kriging function sets 1 at the same step.
        spatialInterpolationComplexType.setCoordinateSytem(2);
        try {
            // Conversion failures arrive as InterpolationException and are rethrown wrapped in
            // WorkflowPluginException, the only checked exception this method declares.
            spatialInterpolationOptions = SpatialInterpolationOptions.createFromCastor(spatialInterpolationComplexType);
        } catch (InterpolationException e) {
            throw new WorkflowPluginException(e);
        }
        return spatialInterpolationOptions;
    }

    public boolean seriesFilling() {
        // True only when the configured interpolation type is SERIESFILLING; the same type is also
        // copied into the options built above.
        return interpolationSpatialBilinearComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING;
    }

    public void init() throws WorkflowPluginException {
    }

    public float getMaxValue() {
        return -999.99f; //No maximum value applicable for spatial interpolation
    }

    public float getMinValue() {
        // Unlike the fixed maximum, the minimum is read from the configuration, so this needs
        // setFunctionComplexType to have run.
        return interpolationSpatialBilinearComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    /**
     * Always false: this function asks for no extension of non-equidistant input data.
     */
    public boolean extendNonEquidistantInputData() {
        return false;
    }

    /**
     * A zero extension, so the view period is not lengthened for this function.
     */
    public long getAbsoluteExtentensionViewPeriod() {
        return 0;
    }
}
