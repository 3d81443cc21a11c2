/*
 * Computes, for each output location, a percentile of the input values that fall within it,
 * reading valid-range bounds and the percentile from the configuration. calculate builds a SUM
 * area index map from the two geometries. For each output it collects the inputs whose map weight
 * is at least 0.99 and whose value is not NaN and lies within the inclusive minimum and maximum.
 * It then sorts those values and interpolates at the percentile rank. setFunctionComplexType must
 * run before calculate, because percentile holds Integer.MIN_VALUE until then.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;

import nl.ixvodex.fews.castor.InterpolationSpatialPercentileComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialValuesFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.Geometry;

public class InterpolationSpatialPercentileFunction
	implements InterpolationSpatialValuesFunction , FunctionComplexTypeConsumer<InterpolationSpatialPercentileComplexType>
{
    private float minimumValue = Float.NEGATIVE_INFINITY;
	private float maximumValue = Float.POSITIVE_INFINITY;
	private int percentile = Integer.MIN_VALUE;
    /**
     * Scratch space reused across output locations and across calls; it only grows, and only the
     * first valueCount entries hold values for the current output.
     */
    private float[] buffer = Clasz.floats.emptyArray();

    public void setFunctionComplexType( final InterpolationSpatialPercentileComplexType type ) throws Exception
	{
		// Absent bounds become infinities, so the range check in calculate then excludes only NaN.
		minimumValue = type.hasMinimumInputValue() ? type.getMinimumInputValue() : Float.NEGATIVE_INFINITY;
		maximumValue = type.hasMaximumInputValue() ? type.getMaximumInputValue() : Float.POSITIVE_INFINITY;
		percentile = type.getPercentile();
	}

	public void calculate( final Geometry inputGeometry, final float[] inputValues, final Geometry outputGeometry, final float[] outputValues )
	{
		Arguments.require
			.notNull       ( inputGeometry )
			.notNull       ( outputGeometry )
			.notNullAndLengthOf( inputGeometry.size(),  inputValues)
			.notNullAndLengthOf( outputGeometry.size(), outputValues);

		IndexMap map = AreaIndexMapFactory.create( inputGeometry, outputGeometry, AreaIndexMapFactory.Type.SUM );
 		float minimumValue = this.minimumValue;
		float maximumValue = this.maximumValue;

		for ( int outputRangeIndex = 0, outputRangeCount = outputGeometry.size(); outputRangeIndex < outputRangeCount; outputRangeIndex++ )
		{
			int valueCount = 0;
			// Every output location scans the whole map and keeps only the entries whose
			// destination is this output, so the work grows with the number of outputs times the
			// number of map entries.
			int weightCount = map.size();

			for ( int weightIndex = 0; weightIndex < weightCount; weightIndex++ )
			{
				if ( map.getDstIndex( weightIndex ) != outputRangeIndex )
					continue;
				double areaPercentage = map.getWeight( weightIndex );
				// Inputs whose weight is below 0.99 are left out even when they map to this
				// output.
				if ( areaPercentage < 0.99f )
					continue;

				float value = inputValues[ map.getSrcIndex( weightIndex ) ];

				if ( !Float.isNaN( value ) && value >= minimumValue && value <= maximumValue )
				{
					// Capacity is checked before each store, so the buffer can hold as many values
					// as one output collects.
					buffer = Clasz.floats.ensureCapacity( buffer, valueCount + 1 );
					buffer[ valueCount ++ ] = value;
				}
			}
			// Sorting is limited to the first valueCount entries so that leftovers from an earlier
			// output cannot mix in.
			Arrays.sort( buffer, 0, valueCount );
			// The rank is percentile times (n + 1) / 100. For example, 50 with 3 values gives
			// 50 * 4 / 100 = 2.0.
			outputValues[ outputRangeIndex ] = FloatArrayUtils.getInterpolatedValue( buffer, percentile * ( valueCount + 1 ) / 100d, valueCount );
		}
	}

    public InputDataLoadingType.Type getInputDataLoadingType()
	{
		return InputDataLoadingType.Type.LOCATION_SET;
	}

	public OutputType.Type getOutputType()
	{
		return OutputType.Type.LOCATION_SET;
	}

	public IndexMap createIndexMap( final Geometry inputGeometry, final Geometry outputGeometry ) throws Exception
	{
		return null;
	}

	public boolean isPolygonsRequiredForInputGeometry()
	{
		return false;
	}

	public boolean isPolygonsRequiredForOutputGeometry()
	{
		return true;
	}
}
