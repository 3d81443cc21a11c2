/*
 * Turns the triangulation configuration into SpatialInterpolationOptions. It copies the
 * extrapolation option, the interpolation type, the number of points and the optional debug flag
 * into a new spatial interpolation configuration object. That object is fixed to the Renka-Cline
 * triangulation option and a fixed coordinate system setting. setFunctionComplexType must be
 * called before any method that reads the stored configuration, meaning the options, seriesFilling
 * and getMinValue.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialTriangulationComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;

/**
 * Triangulation spatial interpolation that is carried out by the native interpolation code.
 */
public class InterpolationSpatialTriangulationFunction implements FunctionComplexTypeConsumer, InterpolationSpatialNativeFortranFunction, TruncateOutputFunction {

    /**
     * Null until setFunctionComplexType stores it.
     */
    private InterpolationSpatialTriangulationComplexType interpolationSpatialTriangulationComplexType;

    public void setFunctionComplexType(final FunctionBaseComplexType interpolationSpatialBaseComplexType) throws Exception {
        // Throws ClassCastException for any other configuration type.
        this.interpolationSpatialTriangulationComplexType = (InterpolationSpatialTriangulationComplexType) interpolationSpatialBaseComplexType;
    }

    public SpatialInterpolationOptions getSpatialInterpolationOptions() throws Exception {
        // A fresh object is built on every call, so calls share no options state.
        final SpatialInterpolationComplexType complexType = new SpatialInterpolationComplexType();
        complexType.setInterpolationOption(SpatialInterpolationOptionEnumStringType.RENKACLINETRIANGULATION);
        complexType.setExtrapolationOption(interpolationSpatialTriangulationComplexType.getExtrapolationOption());
        complexType.setInterpolationType(interpolationSpatialTriangulationComplexType.getInterpolationType());
        // The configured number of points is passed on as the number of stations.
        complexType.setNumberOfStations(interpolationSpatialTriangulationComplexType.getNumberOfPoints());
        // Debug is copied only when configured, otherwise the new object keeps its default.
        if (interpolationSpatialTriangulationComplexType.getDebug() != null)
            complexType.setDebug(interpolationSpatialTriangulationComplexType.getDebug());
        complexType.setCoordinateSytem(2);
        return SpatialInterpolationOptions.createFromCastor(complexType);
    }

    public boolean seriesFilling() {
        // True only when the configured interpolation type is the series filling constant.
        return (interpolationSpatialTriangulationComplexType.getInterpolationType()==InterpolationEnumStringType.SERIESFILLING);
    }

    public float getMaxValue() {
        // Fixed constant, not read from the configuration, unlike getMinValue.
        return -999.99f;
    }

    public float getMinValue() {
        return interpolationSpatialTriangulationComplexType.getMinimumValue();
    }

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

}
