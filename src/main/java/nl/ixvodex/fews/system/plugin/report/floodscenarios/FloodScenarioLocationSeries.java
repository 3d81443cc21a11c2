/*
 * Result for one catchment within a scenario: the per-location series, the peak series per
 * location, the summary start and end times and a list of period start times. The constructor
 * takes the period times from the aggregated flood-class array of the first location series, cut
 * to the number of forecast steps.
 */
package nl.ixvodex.fews.system.plugin.report.floodscenarios;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodScenarioLocationSeries {
    private static final Logger log = LogManager.getLogger();

    private final Map<Location, LocationSeries> locationSeriesMap;
    private final long summaryEndTime;
    private List<Long> periods = new ArrayList<>();
    private long aggregationSize = 0;
    private final long summaryStartTime;
    private final Map<Location, LocationSeries> summaryPeakForLocationMap;

    public long getSummaryEndTime() {
        return summaryEndTime;
    }

    public long getSummaryStartTime() {
        return summaryStartTime;
    }

    public Map<Location, LocationSeries> getSummaryPeakForLocationMap() {
        return summaryPeakForLocationMap;
    }

    public FloodScenarioLocationSeries(Map<Location, LocationSeries> locationSeriesMap,
                                       Map<Location, LocationSeries> summaryPeakForLocationMap,
                                       long summaryStartTime,
                                       long summaryEndTime,
                                       int timeStepsInForecast) {
        this.locationSeriesMap = locationSeriesMap;
        this.summaryPeakForLocationMap = summaryPeakForLocationMap;
        this.summaryStartTime = summaryStartTime;
        this.summaryEndTime = summaryEndTime;
        this.periods = new ArrayList<>();
        // With an empty map, periods stays empty.
        if (locationSeriesMap.values().size() > 0) {
            // Only the first LocationSeries in the map's iteration order supplies the times, so
            // its aggregated time steps stand for every location.
            TimeSeriesArray tsa = LocationSeries.clasz.newArrayFrom(locationSeriesMap.values())[0].getAggregatedFloodClassArray();
            // The count is the smaller of the array size and timeStepsInForecast; for example 48
            // requested steps with a 24-step array give 24 periods plus a warning.
            int nrOfTimeSteps = Math.min(tsa.size(), timeStepsInForecast);
            if (timeStepsInForecast > tsa.size()) {
                log.warn("Config.Warn: number of timeStepsInForecast (" + timeStepsInForecast + ") in forecast is greater than number of timeSteps in time series array (" + tsa.size() + "). Using the time series array size: " + tsa.size());
            }
            for (int i = 0; i < nrOfTimeSteps; i++) {
                periods.add(tsa.getTime(i));
            }
        }
    }

    public Map<Location, LocationSeries> getLocationSeriesMap() {
        return locationSeriesMap;
    }

    public List<Long> getLocationSeriesPeriods() {
        return periods;
    }

}
