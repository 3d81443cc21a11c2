/*
 * Counts, for each output polygon, how many input values fall within a configured inclusive range.
 * The configuration sets the two bounds. calculate turns each non-NaN input into a 1 or 0 flag,
 * then gathers the flags into the output polygons through an area index map of SUM type.
 * createIndexMap is not on this path, because calculate builds its own map on every call. Output
 * polygons are required and input polygons are not.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import nl.ixvodex.fews.castor.InterpolationSpatialCountComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialValuesFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialCountFunction implements InterpolationSpatialValuesFunction, FunctionComplexTypeConsumer<InterpolationSpatialCountComplexType> {

	/**
	 * Infinite bounds mean every non-NaN value counts until a configuration narrows the range.
	 */
	private float minimumValue = Float.NEGATIVE_INFINITY;
    private float maximumValue = Float.POSITIVE_INFINITY;

    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void setFunctionComplexType(InterpolationSpatialCountComplexType configuration) throws Exception {
		// An absent bound is reset to infinity rather than kept, so a later configuration without
		// bounds clears any earlier ones.
		minimumValue = configuration.hasMinimumInputValue() ? configuration.getMinimumInputValue() : Float.NEGATIVE_INFINITY;
		maximumValue = configuration.hasMaximumInputValue() ? configuration.getMaximumInputValue() : Float.POSITIVE_INFINITY;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // OPERATION
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public IndexMap createIndexMap(Geometry inputCoverage, Geometry outputCoverage) throws Exception {
        return null;
        // not used
    }

	@Override
	public void calculate(Geometry inputGeometry, float[] inputValues, Geometry outputGeometry, float[] outputValues) {
        // The map is rebuilt from the two geometries on each call, so geometry changes between
        // calls are picked up.
        IndexMap indexMap = AreaIndexMapFactory.create(inputGeometry, outputGeometry, AreaIndexMapFactory.Type.SUM).getSkipNaN();

		float minimumValue = this.minimumValue;
		float maximumValue = this.maximumValue;

		// inputValues is overwritten in place, so the caller's array holds the 0/1 flags
		// afterwards. With bounds 0 and 10, the inputs 5, 12, NaN, 0 become 1, 0, NaN, 1. Both
		// bounds are inclusive, so 0 counts.
		for (int i = 0; i < inputValues.length; i++) {
			float value = inputValues[i];
			// NaN stays NaN instead of becoming 0, so it goes to the skip-NaN map rather than
			// being counted as out of range.
			if (!Float.isNaN(value)) {
				inputValues[i] = minimumValue <= value && value <= maximumValue ? 1 : 0;
			}
		}

		indexMap.copy(inputValues, outputValues);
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

    @Override
    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }
}
