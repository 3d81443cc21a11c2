/*
 * Static helpers for time series arrays: one splits a grid series into consecutive runs that share
 * one geometry, and two fill arrays with missing values at the output times each array's time step
 * accepts.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class Utils
{
	private Utils()
	{
	}

	/**
	 * Walks the values in order; a value whose geometry differs from the current one closes the
	 * run before it as a time-period subarray and starts a new run. Unreliable values count as a
	 * null geometry, and a null current geometry accepts whatever comes next. For example,
	 * geometries A, A, B, B give runs 0–1 and 2–3, while A, unreliable, B stays one run.
	 */
	public static TimeSeriesArrays ensureOneGridDefinitionPerGridArray(
		final TimeSeriesArray<Coverage> gridArray )
	{
		assert gridArray != null;
		final TimeSeriesArrays<Coverage> gridArrays = new TimeSeriesArrays<Coverage>( gridArray.getHeader().getClass(), 1 );

		// An empty array is returned as the single entry.
		if ( gridArray.isEmpty() )
		{
			gridArrays.add( gridArray );
			return gridArrays;
		}

		Geometry currentGeometry = null;
		int geometryStart = 0;

		for ( int i = 0; i < gridArray.size(); i++ )
		{
			final Geometry geometry = gridArray.isValueUnreliable( i ) ? null : gridArray.getCoverage( i ).getGeometry();
			if ( currentGeometry == null || geometry == null || currentGeometry.equals( geometry ) )
			{
				currentGeometry = geometry;
			}
			else
			{
				if ( geometryStart >= 0 )
				{
					gridArrays.add( gridArray.subArray( new Period( gridArray.getTime( geometryStart ), gridArray.getTime( i - 1 ) ) ) );
				}
				currentGeometry = geometry;
				geometryStart = i;
			}
		}
		// A start still at 0 means no split occurred, so the whole array is returned unchanged.
		if ( geometryStart == 0 ) // geometries were identical
		{
			gridArrays.add( gridArray );
			return gridArrays;
		}
		assert geometryStart != -1;
		gridArrays.add( gridArray.subArray( new Period( gridArray.getTime( geometryStart ), gridArray.getTime( gridArray.size() - 1 ) ) ) );
		return gridArrays;
	}

	public static void fillTimeSeriesFloatArraysWithMissings(
		final long[] outputTimes, final TimeSeriesArrays timeSeriesFloatArrays )
	{
		final int valueCount = outputTimes.length;
		for ( int a = 0, timeSeriesFloatArraysSize = timeSeriesFloatArrays.size(); a < timeSeriesFloatArraysSize; a++ )
		{
			final TimeSeriesArray timeSeriesFloatArray = timeSeriesFloatArrays.get( a );
			final TimeStep timeStep = timeSeriesFloatArray.getTimeStep();
			for ( int i = 0; i < valueCount; i++ )
			{
				final long time = outputTimes[ i ];
				// Only times the array's time step accepts get a missing value.
				if ( timeStep.isValidTime( time ) )
				{
					timeSeriesFloatArray.putMissingValue( time );
				}
			}
		}
	}

	@SuppressWarnings( "unchecked" )
	public static void fillGridArrayWithMissings(
		final long[] outputTimes, final TimeSeriesArray array, final Geometry geometryOfOutputArray )
	{
		final TimeStep timeStep = array.getTimeStep();
		// A single all-NaN coverage sized to the output geometry is created once and put at every
		// valid output time.
		float[] vals = new float[ geometryOfOutputArray.size() ];
		Arrays.fill( vals, Float.NaN );
		final Coverage missing = array.createValue( vals, geometryOfOutputArray );
		for ( int i = 0; i < outputTimes.length; i++ )
		{
			final long time = outputTimes[ i ];
			if ( timeStep.isValidTime( time ) )
			{
				array.putValue( time, missing );
			}
		}
	}
}
