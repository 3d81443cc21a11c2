/*
 * Averages one grid time series over basins to fill scalar output series, by grid cell averaging.
 * After checking its arguments it picks the basin group whose grid location id matches the input
 * series' location and loads that basin's column and row counts into the options. It keeps only
 * the output series located at a basin centre, builds an index map for those locations and reads
 * the grid through it into them. Output series at any other location are left untouched.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.GridTimeSeriesReadUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class GridCellAverageInterpolator {

    private GridCellAverageInterpolator() {
    }

    public static void interpolate(final TimeSeriesArrays inputTimeSeriesArrays,
            final SpatialInterpolationOptions interpolationOptions,
            final BasinData[] basinGroups,
            final TimeSeriesArrays outputTimeSeriesArrays) throws InterpolationException {

        // Grid cell averaging cannot run without basin groups, so this is reported as an
        // interpolation error rather than an argument error.
        if (basinGroups == null) {
            throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");
        }

        if (inputTimeSeriesArrays == null) {
            throw new IllegalArgumentException("inputTimeSeriesArrays == null");
        }

        if (inputTimeSeriesArrays.size() == 0) {
            throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
        }

        if (outputTimeSeriesArrays == null) {
            throw new IllegalArgumentException("outputTimeSeriesArrays == null");
        }

        if (outputTimeSeriesArrays.size() == 0) {
            throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
        }

        if (interpolationOptions == null) {
            throw new IllegalArgumentException("interpolationOptions == null");
        }

        // Position 3 of the interpolation options must hold 2, which the message calls series
        // generation.
        if (interpolationOptions.getInterpolationOptions()[3] != 2) {
            throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series generation (2)");
        }

        if (inputTimeSeriesArrays.containsScalarsAndCoverages()) {
            throw new IllegalArgumentException("seriesInputArrays.containsScalarsAndCoverages()");
        }

        if (outputTimeSeriesArrays.containsScalarsAndCoverages()) {
            throw new IllegalArgumentException("seriesOutputArrays.containsScalarsAndCoverages()");
        }

        // Only a single grid series is accepted as input; scalar input or several grids are
        // rejected.
        if (inputTimeSeriesArrays.containsScalars()) {
            throw new IllegalArgumentException("For Grid Cell Interpolation Method Input type should be 'Grid' timeseries");
        }

        if (inputTimeSeriesArrays.size() > 1) {
            throw new IllegalArgumentException("For Grid Cell Interpolation Method multiple Grid TimeSeries as input is not allowed");
        }

        final BasinData basinDataForSeries = getBasinData(inputTimeSeriesArrays, basinGroups);
        // The options are sized to the selected basin's grid before any mapping happens.
        interpolationOptions.loadBasinData(basinDataForSeries.getNrCols(), basinDataForSeries.getNrRows());

        final int nrOutputTimeSeriesArrays = outputTimeSeriesArrays.size();

        final List<TimeSeriesArray> outputArrayList = new ArrayList<>();
        final List<Location> outputLocationsList = new ArrayList<>();

        final Locations basinLocations = LocationUtils.asList(basinDataForSeries.getBasinCenterLocations());

        for (int i = 0; i < nrOutputTimeSeriesArrays; i++) {

            final TimeSeriesArray outputArray = outputTimeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) outputArray.getHeader();
            final Location location = header.getLocation();
            // Outputs are matched to basin centre locations by location; each match keeps its
            // array and location at the same list position, so the index map and the arrays line
            // up.
            if (basinLocations.contains(location)) {
                outputArrayList.add(outputArray);
                outputLocationsList.add(location);
            }
        }
        try {
			IndexMap indexMap = basinDataForSeries.getIndexMap(outputLocationsList.toArray(new Location[outputLocationsList.size()]));
			TimeSeriesArray[] outputArrays = outputArrayList.toArray(new TimeSeriesArray[outputArrayList.size()]);
			GridTimeSeriesReadUtils.toTimeSeriesFloatArrays(inputTimeSeriesArrays.get(0), indexMap, outputArrays);
		} catch (Exception e) {
			// Any failure while building the map or reading the grid becomes an
			// InterpolationException that keeps the cause.
			throw new InterpolationException(e.getMessage(), e);
		}

    }

    /**
     * Returns the first basin group whose grid location id equals the input series' location id.
     */
    private static BasinData getBasinData(final TimeSeriesArrays inputTimeSeriesArrays,
            final BasinData[] basinGroups) throws InterpolationException {
        final FewsTimeSeriesHeader inputHeader = (FewsTimeSeriesHeader)inputTimeSeriesArrays.get(0).getHeader();
        final Location location = inputHeader.getLocation();
        BasinData basinData = BasinData.getEmptyInstance();
        for (int i = 0; i < basinGroups.length; i++) {
            if (location.getId().equals(basinGroups[i].getGridLocationId())) {
                basinData = basinGroups[i];
                break;
            }
        }
        // The shared empty instance is checked by reference, so any real match, even an empty one,
        // passes.
        if (basinData == BasinData.getEmptyInstance()) {
            throw new InterpolationException("For Grid Cell Averaging (Interpolation Type 21) no basinGroup found with Grid Id "
                    + location.getId());
        }

        return basinData;
    }

}
