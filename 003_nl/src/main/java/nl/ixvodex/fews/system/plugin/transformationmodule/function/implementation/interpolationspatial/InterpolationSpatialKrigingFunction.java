/*
 * Supplies kriging settings to a native spatial interpolation routine instead of building an index
 * map itself. setFunctionComplexType stores the kriging configuration.
 * getSpatialInterpolationOptions copies its settings into a fresh SpatialInterpolationComplexType
 * marked as KRIGING, and SpatialInterpolationOptions.createFromCastor turns that into the options
 * object. seriesFilling and getMinValue read the same stored configuration, so it must be set
 * before any of these is called.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialKrigingComplexType;
import nl.ixvodex.fews.castor.SpatialInterpolationComplexType;
import nl.ixvodex.fews.castor.types.InterpolationEnumStringType;
import nl.ixvodex.fews.castor.types.SpatialInterpolationOptionEnumStringType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;

public class InterpolationSpatialKrigingFunction implements FunctionComplexTypeConsumer, InterpolationSpatialNativeFortranFunction, TruncateOutputFunction {
	private InterpolationSpatialKrigingComplexType interpolationSpatialKrigingComplexType;

	@Override
	public SpatialInterpolationOptions getSpatialInterpolationOptions() throws Exception {
		// A new object is built on every call, so the stored kriging configuration itself is never
		// modified.
		SpatialInterpolationComplexType complexType = new SpatialInterpolationComplexType();

		complexType.setInterpolationOption(SpatialInterpolationOptionEnumStringType.KRIGING);
		complexType.setInterpolationType(interpolationSpatialKrigingComplexType.getInterpolationType());

		complexType.setValueOption(interpolationSpatialKrigingComplexType.getValueOption());
		complexType.setVariogram(interpolationSpatialKrigingComplexType.getVariogram());
		// The configured number of points becomes the number of stations passed on.
		complexType.setNumberOfStations(interpolationSpatialKrigingComplexType.getNumberOfPoints());
        // Optional settings are copied only when present, leaving the new object's own defaults in
        // place otherwise.
        if(interpolationSpatialKrigingComplexType.hasRegressionElevation()){
            complexType.setRegressionElevation(interpolationSpatialKrigingComplexType.getRegressionElevation());
        }
		if (interpolationSpatialKrigingComplexType.getDistanceParameters() != null)
			complexType.setDistanceParameters(interpolationSpatialKrigingComplexType.getDistanceParameters());
		if (interpolationSpatialKrigingComplexType.getDebug() != null)
			complexType.setDebug(interpolationSpatialKrigingComplexType.getDebug());
		// The coordinate system is set to the fixed value 1 regardless of the configuration.
		complexType.setCoordinateSytem(1);
		return SpatialInterpolationOptions.createFromCastor(complexType);
	}

	@Override
	public boolean seriesFilling() {
		// True only for the SERIESFILLING interpolation type. Any other type, including a null
		// one, gives false because the enum is compared by reference.
		return interpolationSpatialKrigingComplexType.getInterpolationType() == InterpolationEnumStringType.SERIESFILLING;
	}
    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // Any other configuration type throws ClassCastException here rather than later.
        interpolationSpatialKrigingComplexType = (InterpolationSpatialKrigingComplexType) functionComplexType;
    }

	@Override
	public float getMaxValue() {
		return -999.99f;
	}

	@Override
	public float getMinValue() {
		// The minimum comes straight from the stored configuration, so it fails if no
		// configuration was set.
		return interpolationSpatialKrigingComplexType.getMinimumValue();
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
}
