/*
 * Maps source time series values onto destination time series at each time, by closest distance,
 * inverse distance weighting, area sum or area average. The public entry checks the inputs and
 * collects all source times, then passes one destination group to the private loop, giving each of
 * several destination coverages its own group. For every time the loop resolves both geometries,
 * builds or reuses an IndexMap for that pair, fills a destination buffer through it, optionally
 * scales and clamps it, and stores it.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ClosestDistanceInterpolator
{
	/**
	 * Values for the type argument; getIndexMap turns each into an IndexMap, and
	 * INPUT_AVERAGE_TIMES_OUTPUT_AREA is the area-average map followed by a multiply by
	 * destination cell area.
	 */
	public static final int CLOSEST_DISTANCE = 0;
	public static final int INVERSE_DISTANCE = 1;
	public static final int AVERAGE = 2;
	public static final int SUM = 3;
	public static final int INPUT_AVERAGE_TIMES_OUTPUT_AREA = 4;

	private ClosestDistanceInterpolator()
	{
	}

	public static void interpolate(
		TimeSeriesArrays srcTimeSeries, Geometry overrulingSrcGeometry,
		TimeSeriesArrays dstTimeSeries, Geometry overrulingDstGeometry, int type,
		boolean skipNaN, float minValue, double searchRadius, int supportStationCount, /* only used in case of inverse distance */
		double inverseDistancePower
	)
	{
		if(srcTimeSeries == null)
			throw new IllegalArgumentException("srcTimeSeries == null");
		if(srcTimeSeries.isEmpty())
			throw new IllegalArgumentException("srcTimeSeries.isEmpty()");
		if(dstTimeSeries == null)
			throw new IllegalArgumentException("dstTimeSeries == null");
		if(dstTimeSeries.isEmpty())
			throw new IllegalArgumentException("dstTimeSeries.isEmpty()");
		if (srcTimeSeries.containsScalarsAndCoverages())
			throw new IllegalArgumentException("srcTimeSeries.containsScalarsAndCoverages()");
		// Coverage sources are limited to one array because readCoverageValues reads only the
		// first array.
		if (srcTimeSeries.containsCoverages() && srcTimeSeries.size() > 1)
			throw new IllegalArgumentException("Only multiple src scalar input time series are allowed");

		long[] times = srcTimeSeries.toAllTimesArray();
		if (times.length < 0) return;
		// When no source array has a non-missing value, nothing is written to the destination.
		if (!srcTimeSeries.containsArrayWithNoneMissingValue()) return;

		// Each destination coverage becomes a one-element group, since putValues writes a coverage
		// result only into the first array of a group; index maps are not shared between these
		// calls.
		if(!dstTimeSeries.containsScalars() && dstTimeSeries.size() != 1)
		{
			// todo optimize to reuse buffers and indexmaps
			// multiple destination coverages are interpolated one by one
			for (int i = 0, n = dstTimeSeries.size(); i < n; ++i)
			{
				final TimeSeriesArrays singeDstTimeSeries = new TimeSeriesArrays(dstTimeSeries.get(i));
				interpolate(times, srcTimeSeries, overrulingSrcGeometry, singeDstTimeSeries, overrulingDstGeometry, type, skipNaN, minValue, searchRadius, supportStationCount, inverseDistancePower);
			}
			return;
		}

		interpolate(times, srcTimeSeries, overrulingSrcGeometry, dstTimeSeries, overrulingDstGeometry, type, skipNaN, minValue, searchRadius, supportStationCount, inverseDistancePower);
	}

	private static void interpolate(
		long[] times, TimeSeriesArrays srcTimeSeries, Geometry overrulingSrcGeomtry,
		TimeSeriesArrays dstTimeSeries, Geometry overrulingDstGeomoetry, int type, boolean skipNaN, float minValue,
		double searchRadius, int supportStationCount, double inverseDistancePower
	)
	{
		float[] srcBuffer = FloatArrayUtils.EMPTY_ARRAY;
		float[] dstBuffer = FloatArrayUtils.EMPTY_ARRAY;
		Geometry previousSrcGeometry = null;
		Geometry previousDstGeometry = null;
		IndexMap previousIndexMap = null;

		// When all source arrays share their times, position i of the merged times is also the
		// index in each array, so scalars are read by index rather than by time lookup.
		boolean timesEqualsForAll = srcTimeSeries.timesEqualsForAll();
		assert !srcTimeSeries.containsScalarsAndCoverages();

		boolean scalars = srcTimeSeries.containsScalars();

		for (int i = 0; i < times.length; i++)
		{
			long time = times[i];
			Geometry srcGeometry = getGeometry(srcTimeSeries, time, overrulingSrcGeomtry);
			Geometry dstGeometry = getGeometry(dstTimeSeries, time, overrulingDstGeomoetry);
			// Without a geometry on either side the time cannot be mapped, so the destination gets
			// a missing value there.
			if (srcGeometry == null || dstGeometry == null)
			{
				dstTimeSeries.putMissing(time);
				continue;
			}

			IndexMap indexMap;
			// Geometries are compared by reference, so the map is rebuilt whenever either object
			// changes, even for an equal geometry.
			if (previousSrcGeometry == srcGeometry && previousDstGeometry == dstGeometry)
				indexMap = previousIndexMap;  // reuse previous indexMap because the geometries of this time are the same
			else
				indexMap = getIndexMap(srcGeometry, dstGeometry, type, skipNaN, searchRadius, supportStationCount, inverseDistancePower);

			// Buffers are reallocated only when a geometry size changes, so stable geometries
			// reuse one array over all times.
			if (dstBuffer.length != dstGeometry.size()) dstBuffer = new float[dstGeometry.size()];
			if (scalars)
			{
				if (srcBuffer.length != srcGeometry.size()) srcBuffer = new float[srcGeometry.size()];

				/* read source values */
				if (timesEqualsForAll) srcTimeSeries.read(i, srcBuffer);
				else srcTimeSeries.read(time, srcBuffer);

				indexMap.copy(srcBuffer, dstBuffer);
			}
			else
			{
				/* read coverage values */
				readCoverageValues(srcTimeSeries, time, indexMap, dstBuffer);
			}
			// Turns the area average into a total per destination cell, e.g. an average of 2.5
			// over a cell of area 40 gives 100.
			if (type == INPUT_AVERAGE_TIMES_OUTPUT_AREA)
				for (int j=0; j<dstBuffer.length; j++)
					dstBuffer[j] = (float) (dstBuffer[j] * dstGeometry.getArea(j));

			// Float.NEGATIVE_INFINITY switches clamping off; otherwise lower values are raised,
			// e.g. minValue 0 turns -0.3 into 0, while NaN stays because NaN < minValue is false.
			if (minValue != Float.NEGATIVE_INFINITY) truncateValues(dstBuffer, minValue);

			/* write destination values */
			putValues(dstTimeSeries, time, dstBuffer, dstGeometry);

			previousSrcGeometry = srcGeometry;
			previousDstGeometry = dstGeometry;
			previousIndexMap = indexMap;
		}
	}

	private static void truncateValues(float[] buffer, float minValue)
	{
		for (int i = 0; i < buffer.length; i++)
		{
			float v = buffer[i];
			if (v < minValue)
				buffer[i] = minValue;
		}
	}

	/**
	 * An overruling geometry wins for every time; otherwise the geometry comes from the first
	 * array's coverage at that time, falling back to the required geometry when the time is absent
	 * or its coverage is null.
	 */
	private static Geometry getGeometry(TimeSeriesArrays timeSeriesArrays, long time, Geometry overrulingGeometry)
	{
		if (overrulingGeometry !=null) return overrulingGeometry;
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
		int index = timeSeriesArray.indexOfTime(time);
		if (index == -1)
			return timeSeriesArray.getRequiredGeometry();
		final Coverage value = timeSeriesArray.getCoverage(index);
		if (value == null)
			return timeSeriesArray.getRequiredGeometry();
		return value.getGeometry();
	}

	/**
	 * Reads through the index map straight into the destination buffer; an absent time or null
	 * coverage yields an all-NaN buffer, and an IOException is rethrown unchecked.
	 */
	private static void readCoverageValues(TimeSeriesArrays timeSeriesArrays, long time, IndexMap indexMap, float[] buffer)
	{
		TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
		int index = timeSeriesGridArray.indexOfTime(time);
		if (index == -1)
		{
			Arrays.fill(buffer, Float.NaN);
			return;
		}

		final Coverage value = timeSeriesGridArray.getCoverage(index);
		if (value == null)
		{
			Arrays.fill(buffer, Float.NaN);
			return;
		}

		try
		{
			value.read(buffer, indexMap);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * AVERAGE and INPUT_AVERAGE_TIMES_OUTPUT_AREA share the area-average map and an unknown type
	 * throws; with skipNaN the map's getSkipNaN variant is returned.
	 */
	private static IndexMap getIndexMap(Geometry src, Geometry dst, int type, boolean skipNaN, double searchRadius, int supportStationCount, double inverseDistancePower)
	{
		IndexMap res;
		if (type == CLOSEST_DISTANCE)
			res = src.getClosestDistanceIndexMap(dst, searchRadius);
		else if (type == INVERSE_DISTANCE)
			res = src.getInverseDistanceIndexMap(dst, supportStationCount, searchRadius, inverseDistancePower);
		else if (type == SUM)
			res = src.getAreaSumIndexMap(dst);
		else if (type == AVERAGE || type == INPUT_AVERAGE_TIMES_OUTPUT_AREA)
			res = src.getAreaAverageIndexMap(dst);
		else
			throw new IllegalArgumentException("invalid type " + type);
		return skipNaN ? res.getSkipNaN() : res;
	}

	/**
	 * Scalar destinations take values[i] for series i; a coverage destination stores the whole
	 * buffer with its geometry, or a missing value when every entry is NaN.
	 */
	private static void putValues(TimeSeriesArrays timeSeriesArrays, long time, float[] values, Geometry geometry)
	{
		assert !timeSeriesArrays.containsScalarsAndCoverages();
		if (timeSeriesArrays.containsScalars())
		{
			assert timeSeriesArrays.size() >= 1;
			for (int i = 0, n = timeSeriesArrays.size(); i < n; ++i)
			{
				final TimeSeriesArray array = timeSeriesArrays.get(i);
				array.putValue(time, values[i]);
			}
		}
		else
		{
			assert timeSeriesArrays.size() == 1;
			final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
			if(FloatArrayUtils.containsNonNaN(values))
				timeSeriesGridArray.putValue(time, values, geometry);
			else
				timeSeriesGridArray.putMissingValue(time);
		}
	}
}
