/*
 * Holds one flood scenario's time series grouped by catchment and turns them, per catchment, into
 * per-location series with summary periods and peaks for the report. Flood-class and height series
 * arrive as maps from catchment location to series lists; the constructor also records, from the
 * height series, which distinct locations belong to each catchment id.
 * getForecastPeriodLocationTimeSeriesByCatchment merges both kinds of series into one
 * LocationSeries per location and calculates their peaks. It then packs them with the earliest
 * start, the latest end and the peak series per location into a FloodScenarioLocationSeries. The
 * remaining getters pass constructor values on unchanged.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.text.Format;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.ReportMaximumStatusTable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class FloodScenario {
    private final Map<Location, List<TimeSeriesArray>> floodClassCatchmentMap;
    private final Map<Location, List<TimeSeriesArray>> heightCatchmentMap;
    /**
     * Catchment id to the distinct locations found in that catchment's height series, in
     * first-seen order.
     */
    private final Map<String, List<Location>> catchmentLocationList;
    private final String id;
    private final TaskRunDescriptor taskRunDescriptor;
    private final long time0;
    private final CatchmentViewportLocationAttributes catchmentViewportLocationAttributes;
    private final Format heightNumberFormat;
    private final Map<String, String> catchmentIdNameMap;

    public FloodScenario(
            String id,
            Map<Location, List<TimeSeriesArray>> floodClassCatchmentMap,
            Map<Location, List<TimeSeriesArray>> heightCatchmentMap,
            CatchmentViewportLocationAttributes catchmentViewportLocationAttributes,
            TaskRunDescriptor taskRunDescriptor,
            long time0,
            Format heightNumberFormat,
            Map<String, String> catchmentIdNameMap) {

        this.id = id;
        this.floodClassCatchmentMap = floodClassCatchmentMap;
        this.heightCatchmentMap = heightCatchmentMap;
        this.catchmentLocationList = new LinkedHashMap<>();
        this.taskRunDescriptor = taskRunDescriptor;
        this.time0 = time0;
        this.heightNumberFormat = heightNumberFormat;
        this.catchmentViewportLocationAttributes = catchmentViewportLocationAttributes;
        // Each height series contributes its header location once; the contains check keeps
        // duplicates out, so three series at the same location give one entry. The header is cast
        // to FewsTimeSeriesHeader, so any other header type fails with ClassCastException.
        for (Map.Entry<Location, List<TimeSeriesArray>> catchmentTimeSeriesMap: heightCatchmentMap.entrySet()) {
            List<Location> locationList = new ArrayList<>();
            for (TimeSeriesArray timeSeriesArray: catchmentTimeSeriesMap.getValue()) {
                Location location = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation();
                if (! locationList.contains(location)) {
                    locationList.add(location);
                }
            }
            // Keyed by the catchment's id, so a second catchment with the same id replaces the
            // earlier list.
            catchmentLocationList.put(catchmentTimeSeriesMap.getKey().getId(), locationList);
        }
        this.catchmentIdNameMap = catchmentIdNameMap;
    }

    /**
     * The catchment's flood-class series are read first, then its height series, both collected
     * into one LinkedHashMap keyed by location, so each location gets a single LocationSeries in
     * first-seen order. A catchment with neither kind of series yields an empty map.
     */
    public FloodScenarioLocationSeries getForecastPeriodLocationTimeSeriesByCatchment(Location catchment,
                                                                                      int aggregation,
                                                                                      int timeStepsInForecast,
                                                                                      String warningStatIdForPeakMap, String statIdForPeakMap) {

        Map<Location, LocationSeries> locationSeriesMap = new LinkedHashMap<>();
        final RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        List<TimeSeriesArray> flootClassCatchmentList = floodClassCatchmentMap.get(catchment);
        if (flootClassCatchmentList != null) {
            for (int floodClassSeriesNr = 0; floodClassSeriesNr < flootClassCatchmentList.size(); floodClassSeriesNr++) {
                final TimeSeriesArray fullFloodClassArray = flootClassCatchmentList.get(floodClassSeriesNr);
                // Null entries in the flood-class list are skipped. The location is resolved by id
                // through the run's region config, while height series below use the header's own
                // location; the two must be equal map keys for both kinds of series to meet in one
                // LocationSeries.
                if (fullFloodClassArray != null) {
                    TimeSeriesArray aggregatedFloodClassArray = ReportMaximumStatusTable.getAggregatedWarningArray(fullFloodClassArray, aggregation, false);
                    String locationId = fullFloodClassArray.getHeader().getLocationId();
                    Location location = regionConfig.getLocations().get(locationId);
                    LocationSeries locationSeries = locationSeriesMap.get(location);
                    if (locationSeries == null) {
                        locationSeries = new LocationSeries(location, taskRunDescriptor, warningStatIdForPeakMap, statIdForPeakMap);
                        locationSeriesMap.put(location, locationSeries);
                    }
                    // The series receives the aggregation, the aggregated array built with it and
                    // the full array; a later flood-class series at the same location is passed to
                    // the same LocationSeries.
                    locationSeries.setAggregation(aggregation);
                    locationSeries.setAggregatedFloodClassArray(aggregatedFloodClassArray);
                    locationSeries.setFullFloodClassArray(fullFloodClassArray);
                }
            }
        }
        List<TimeSeriesArray> heightCatchmentList = heightCatchmentMap.get(catchment);
        if (heightCatchmentList != null) {
            for (TimeSeriesArray timeSeriesArray: heightCatchmentList) {
                Location location = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation();
                LocationSeries locationSeries = locationSeriesMap.get(location);
                // A location that has height series but no flood-class series still gets its own
                // LocationSeries here, built with the same task run and stat ids.
                if (locationSeries == null) {
                    locationSeries = new LocationSeries(location, taskRunDescriptor, warningStatIdForPeakMap, statIdForPeakMap);
                    locationSeriesMap.put(location, locationSeries);
                }
                locationSeries.setHeightArray(timeSeriesArray);
            }
        }
        // Both start at Long.MAX_VALUE. The start only moves down and ends as the earliest period
        // start over all locations. The end takes the first location's period end and then only
        // moves up, ending as the latest period end.
        long summaryStartTime = Long.MAX_VALUE;
        // With no locations the loop below does not run, so both summary times stay
        // Long.MAX_VALUE.
        long summaryEndTime = Long.MAX_VALUE;
        Map<Location, List<LocationSeries>> summaryLocationSeriesMap = new LinkedHashMap<>();
        for (Location location: locationSeriesMap.keySet()) {
            LocationSeries locationSeries = locationSeriesMap.get(location);
            // Peaks are calculated before the period bounds and the peak value are read from the
            // series.
            locationSeries.calculatePeaks();
            if (summaryStartTime > locationSeries.getPeriodStart()) {
                summaryStartTime = locationSeries.getPeriodStart();
            }
            if (summaryEndTime == Long.MAX_VALUE || summaryEndTime < locationSeries.getPeriodEnd()) {
                summaryEndTime = locationSeries.getPeriodEnd();
            }
            // Keys come from locationSeriesMap, which holds each location once, so each list here
            // ends up with one LocationSeries.
            List<LocationSeries> summarySeries = summaryLocationSeriesMap.get(location);
            if ( summarySeries == null) {
                summarySeries = new ArrayList<>();
                summaryLocationSeriesMap.put(location, summarySeries);
            }
            summarySeries.add(locationSeries);
        }

        Map<Location, LocationSeries> summaryPeakForLocationMap = new LinkedHashMap<>();

        // Keeps, per location, the series with the highest non-NaN peak value; a location whose
        // peaks are all NaN is left out of the result map. For example a series with peak 3.2 is
        // kept, while one with peak NaN leaves its location out.
        for (Location location: summaryLocationSeriesMap.keySet()) {
            List<LocationSeries> summariesList = summaryLocationSeriesMap.get(location);
            float peakValue = Float.NaN;
            LocationSeries peakLocationSeries = null;
            for (LocationSeries locationSeries: summariesList) {
                if (!Float.isNaN(locationSeries.getPeakValue())) {
                    // The first non-NaN peak seeds the maximum; later ones replace it only when
                    // strictly greater, so on a tie the earlier series is kept.
                    if ( Float.isNaN(peakValue) ) {
                        peakValue = locationSeries.getPeakValue();
                        peakLocationSeries = locationSeries;
                    } else {
                        if (!Float.isNaN(locationSeries.getPeakValue()) && locationSeries.getPeakValue() > peakValue) {
                            peakValue = locationSeries.getPeakValue();
                            peakLocationSeries = locationSeries;
                        }
                    }
                }
            }
            if (peakLocationSeries != null) {
                summaryPeakForLocationMap.put(location, peakLocationSeries);
            }
        }
        // timeStepsInForecast is passed on to limit how many period times the result lists.
        return new FloodScenarioLocationSeries(locationSeriesMap, summaryPeakForLocationMap, summaryStartTime, summaryEndTime, timeStepsInForecast);
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public long getTime0() {
        return time0;
    }

    public CatchmentViewportLocationAttributes getCatchmentViewportLocationAttributes() {
        return catchmentViewportLocationAttributes;
    }

    /**
     * Only catchments with flood-class series are listed; catchments that appear only in the
     * height map are not. A new list is returned on each call, in the map's iteration order.
     */
    public List<Location> getCatchments() {
        return new ArrayList<>(floodClassCatchmentMap.keySet());
    }

    public String getId() {
        return id;
    }

    public Format getHeightNumberFormat() {
        return heightNumberFormat;
    }

    public Map<String, String> getCatchmentIdNameMap() {
        return catchmentIdNameMap;
    }
}
