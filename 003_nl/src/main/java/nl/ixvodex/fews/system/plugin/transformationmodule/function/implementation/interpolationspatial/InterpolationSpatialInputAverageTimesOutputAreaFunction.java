/*
 * Maps input location values onto output polygons with an area index map of type
 * AVERAGE_TIMES_OUTPUT_AREA, after checking that every output polygon has an area.
 * setFunctionComplexType must run first. It stores the configuration that supplies the minimum and
 * maximum truncation values, and both getters dereference that configuration. Output polygons are
 * required because their area is used, while input polygons are not.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialInputAverageTimesOutputAreaFunction implements InterpolationSpatialFunction, TruncateOutputFunction, FunctionComplexTypeConsumer {

    private InterpolationSpatialInputAverageTimesOutputAreaComplexType configuration;

    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType configuration) throws Exception {
        // The consumer is declared without a type argument, so any other configuration type
        // reaches this cast and throws ClassCastException.
        this.configuration = (InterpolationSpatialInputAverageTimesOutputAreaComplexType) configuration;
    }

    @Override
    public IndexMap createIndexMap(Geometry inputCoverage, Geometry outputCoverage) throws Exception {
        // Each output area is checked before the map is built. A NaN area fails the whole
        // configuration and reports the index of the first bad polygon, for example index 3 when
        // polygons 0 to 2 have areas.
        for (int i = 0, outputSize = outputCoverage.size(); i < outputSize; i++) {
            if (Double.isNaN(outputCoverage.getArea(i)))
                throw new Exception("Invalid configuration: no area defined for destination geometry polygon with index " + i);
        }

        return AreaIndexMapFactory.create(inputCoverage, outputCoverage, AreaIndexMapFactory.Type.AVERAGE_TIMES_OUTPUT_AREA).getSkipNaN();
    }

    @Override
    public float getMaxValue() {
        // The bound is passed through from the configuration unchanged, with no default of its
        // own.
        return configuration.getMaximumValue();
    }

    @Override
    public float getMinValue() {
        return configuration.getMinimumValue();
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
     * This function needs an area in the output polygons as well.
     */
    @Override
    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }
}
