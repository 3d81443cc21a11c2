/*
 * Fills scalar output series from one grid input series using the basin group whose grid location
 * id matches that grid's location id. `interpolate` validates its arguments and finds that group
 * through `getBasinData`. It then passes the group's column and row counts to the options. Next it
 * keeps only the outputs located at one of the group's basin centres and builds an index map for
 * those locations. Finally it hands the map, the grid series and the kept outputs to
 * `TimeSeriesUtils.toTimeSeriesFloatArrays`.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Branches;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class GridCellAverageInterpolator
{
	private GridCellAverageInterpolator()
	{}

	public static void interpolate(TimeSeriesArrays seriesInputArrays, SpatialInterpolationOptions interpolationOptions,
		BasinData[] listBasinData, TimeSeriesArrays seriesOutputArrays, Branches branches) throws InterpolationException
	{
		// A missing basin group list is reported as an InterpolationException, not an
		// IllegalArgumentException like the argument checks below.
		if (listBasinData == null)
			throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");

		if (seriesInputArrays == null)  throw new IllegalArgumentException("inputTimeSeriesArrays == null");
		if (seriesInputArrays.size() == 0)  throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
		if (seriesOutputArrays == null) throw new IllegalArgumentException("outputTimeSeriesArrays == null");
		if (seriesOutputArrays.size() == 0) throw new IllegalArgumentException("outputTimeSeriesArrays.size() == 0");
		if (interpolationOptions == null) throw new IllegalArgumentException("interpolationOptions == null");

		// The fourth option must equal 2, the value the message names as series generation.
		if (interpolationOptions.getInterpolationOptions()[3] != 2)
			throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series generation (2)");

		if (seriesInputArrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("seriesInputArrays.containsScalarsAndCoverages()");
		if (seriesOutputArrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("seriesOutputArrays.containsScalarsAndCoverages()");
		if (seriesInputArrays.containsScalars()) throw new IllegalArgumentException("For Grid Cell Interpolation Method Input type should be 'Grid' timeseries");
		// Exactly one grid input is allowed, so later code can safely read only element 0.
		if (seriesInputArrays.size() > 1) throw new IllegalArgumentException("For Grid Cell Interpolation Method multiple Grid TimeSeries as input is not allowed");

		BasinData basinData = getBasinData(seriesInputArrays, listBasinData);
		// Columns are passed before rows, and the call changes the options object.
		interpolationOptions.loadBasinData(basinData.getNrCols(), basinData.getNrRows());
		final int nSeries = seriesOutputArrays.size();
		ArrayList timeSeriesFloatArrays = new ArrayList();
		ArrayList basinCenterLocations = new ArrayList();

		Locations locations = LocationUtils.asList(basinData.getBasinCenterLocations());
		// Output series whose location is not a basin centre are skipped and left unwritten. The
		// two lists grow together, so entry i of each refers to the same series.
		for (int iSeries = 0; iSeries < nSeries; iSeries++)
		{
			TimeSeriesArray timeSeriesArray = seriesOutputArrays.get(iSeries);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader(); 
			Location location = header.getLocation();
			if (locations.contains(location))
			{
				timeSeriesFloatArrays.add(timeSeriesArray);
				basinCenterLocations.add(header.getLocation());
			}
		}
	
		try 
		{
			// The map is built from the kept locations in the same order as the array on the next
			// line, which pairs location i with series i.
			final IndexMap indexMap = basinData.getIndexMap((Location[])basinCenterLocations.toArray(new Location[basinCenterLocations.size()]));
			final TimeSeriesArray[] timeSeriesArrays = (TimeSeriesArray[])timeSeriesFloatArrays.toArray(new TimeSeriesArray[timeSeriesFloatArrays.size()]);
			TimeSeriesUtils.toTimeSeriesFloatArrays(seriesInputArrays.get(0), indexMap, timeSeriesArrays);
		} 
		catch (Exception e) 
		{
			// Any failure while mapping or converting is rethrown with its message, keeping the
			// original exception as the cause.
			throw new InterpolationException(e.getMessage(), e);
		}
	}

	/**
	 * Scans the groups in order and returns the first whose grid location id equals the location
	 * id of the first input series. If no group matches, the empty instance stays in place and the
	 * reference check below turns it into an exception.
	 */
	private static BasinData getBasinData(TimeSeriesArrays seriesInputArrays, BasinData[] listBasinData) throws InterpolationException
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) seriesInputArrays.get(0).getHeader();
		Location location = header.getLocation();
		BasinData basinData = BasinData.getEmptyInstance();
		for (int iBasinGroup = 0; iBasinGroup < listBasinData.length; iBasinGroup++)
		{
			if (location.getId().equals(listBasinData[iBasinGroup].getGridLocationId()))
			{
				basinData = listBasinData[iBasinGroup];
				break;
			}
		}
		if (basinData == BasinData.getEmptyInstance())
			throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) no basinGroup found with Grid Id " + location.getId());
		return basinData;
	}
}
