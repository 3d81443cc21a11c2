/*
 * Builds the list of forecast pairings for one flood period. It sets up a time series view on that
 * period, reads the external forecast series for the given locations, and for each forecast series
 * reads the external historical series of the same location. Each time step of a non-empty
 * forecast series becomes one ForecastPairing, with the first historical series, or null, as its
 * second input. Pairings with identical forecast values and warning times are then marked so that
 * only the earliest forecast in each group stays unmarked. Finally every pairing's forecast series
 * is written back through the same view.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.forecastpairing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.verificationanalysis.floodlocation.FloodLocationData;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.floodperiods.FloodPeriodsModule;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ForecastPairingUtils {

    private ForecastPairingUtils() {
    }

    /**
     * A data store failure while writing back is rethrown as an unchecked RuntimeException; other
     * failures propagate as the declared Exception.
     */
    public static List<ForecastPairing> determineForecastPairings(final FewsEnvironment fewsEnvironment,
                                                                  final FloodPeriod floodPeriod,
                                                                  final List<FloodLocationData> floodLocationDataList,
                                                                  final FloodPeriodsModule floodPeriodsModule,
                                                                  final ConfigFile verificationConfigFile,
                                                                  Map<String, Threshold> thresholds)
            throws Exception {
        List<ForecastPairing> forecastPairings = new ArrayList<ForecastPairing>();

        DataStore dataStore = ObjectUtils.ignoreCloseable(fewsEnvironment.getDataStore());
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(fewsEnvironment.getSession(), fewsEnvironment.getRegionConfig(),
                fewsEnvironment.getSystemTime());
        // Forces the view period to the flood period and searches for forecasts only within it.
        // Integer.MAX_VALUE sets no limit on how many forecasts a search period returns, and
        // thresholds are made visible on the arrays read.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setOverrulingViewPeriod(floodPeriod.getPeriod());
        timeSeriesView.setForecastSearchPeriods(new Period[]{floodPeriod.getPeriod()});
        timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
        timeSeriesView.setThresholdsVisible(true);

        // Several flood location entries can share a location, so the set keeps each location once
        // before it becomes the Locations list.
        Set<Location> locSet = new HashSet<>();
        for (FloodLocationData floodLocationData : floodLocationDataList) {
            locSet.add(floodLocationData.getLocation());
        }

        Locations fewsLocations = LocationUtils.asList(locSet);

        TimeSeriesSets timeSeriesSets = floodPeriodsModule.getTimeSeriesSets(fewsEnvironment.getRegionConfig(),
                fewsLocations, verificationConfigFile);

        // The configured sets are split by type: the external forecasting sets supply the
        // forecasts, and the external historical sets supply the series each forecast is compared
        // with.
        TimeSeriesSets temporarySets = timeSeriesSets.createSubSets(TimeSeriesType.EXTERNAL_FORECASTING);
        TimeSeriesSets externalPastForecastSets = timeSeriesSets.createSubSets(TimeSeriesType.EXTERNAL_HISTORICAL);

        TimeSeriesArrays extForecastTimeSeriesArrays = timeSeriesView.read(temporarySets);

        for (int i = 0; i < extForecastTimeSeriesArrays.size(); i++) {

            final TimeSeriesArray extForecastTsArray = extForecastTimeSeriesArrays.get(i);
            // Narrows the historical sets to the forecast's own location, found through the
            // header's location id, so each forecast is paired with data from the same place.
            TimeSeriesSets temporaryPastForecastSets = externalPastForecastSets.createSubSets(fewsEnvironment.getRegionConfig()
                    .getLocations().get(extForecastTsArray.getHeader().getLocationId()));
            TimeSeriesArrays returnedTimeSeriesArrays = timeSeriesView.read(temporaryPastForecastSets);

            if (!extForecastTsArray.isEmpty()) {
                TimeSeriesArray extPastForecastTsArray = null;
                // Only the first returned historical array is used; when there is none, null is
                // passed on.
                if (returnedTimeSeriesArrays != null && !returnedTimeSeriesArrays.isEmpty()) {
                    extPastForecastTsArray = returnedTimeSeriesArrays.get(0);
                }
                // Builds one pairing per time step, so a forecast array of 5 steps gives 5
                // pairings that share the array and differ only in their index.
                for (int forecastTsArrayIndex = 0; forecastTsArrayIndex < extForecastTsArray.size();
                     forecastTsArrayIndex++) {
                    final ForecastPairing forecastPairing =
                            new ForecastPairing(extForecastTsArray,
                                    extPastForecastTsArray,
                                    forecastTsArrayIndex,
                                    extForecastTsArray.getHeader().getLocationId(),
                                    thresholds,
                                    floodPeriod, SystemUtils.getUserDisplayName());
                    forecastPairings.add(forecastPairing);
                }
            }
        }
        // Runs only after every pairing exists, because duplicates are found across all locations
        // and forecast series.
        markDuplicateForecasts(forecastPairings);
        try {
            // write the external forecast arrays of all pairings back to the data store
            for (int i = 0; i < forecastPairings.size(); i++) {
                ForecastPairing item = forecastPairings.get(i);
                timeSeriesView.write(item.getExternalForecastTimeSeriesArray());
            }
        } catch (DataStoreException e) {
            // A failure here aborts the whole call, and the pairings built so far are not
            // returned.
            throw new RuntimeException(e);
        }
        return forecastPairings;
    }

    /**
     * Groups pairings by a text key made of seven fields: forecast value, lower value, upper
     * value, warning time, warning start, warning end and time zone. Two pairings collide only
     * when all seven render to the same strings. In a group of more than one, the pairing with the
     * earliest forecast time is kept and the rest are marked duplicate. A group of one is marked
     * not duplicate, so every pairing gets exactly one mark.
     */
    private static void markDuplicateForecasts(List<ForecastPairing> allForecasts) {
        Map<String, List<ForecastPairing>> buckets = new LinkedHashMap<String, List<ForecastPairing>>();
        for (ForecastPairing forecast : allForecasts) {
            String key = forecast.getForecastValue() + ":" + forecast.getForecastLowerValue()
                    + ":" + forecast.getForecastUpperValue() + ":" + forecast.getForecastWarningTime()
                    + ":" + forecast.getForecastWarningStartTime() + ":" + forecast.getForecastWarningEndTime()
                    + ":" + forecast.getForecastWarningTimeZoneString();
            List<ForecastPairing> bucket = buckets.get(key);
            if (bucket == null) {
                bucket = new ArrayList<ForecastPairing>();
                buckets.put(key, bucket);
            }
            bucket.add(forecast);
        }
        for (Map.Entry<String, List<ForecastPairing>> entry : buckets.entrySet()) {
            List<ForecastPairing> bucket = entry.getValue();
            if (bucket.size() > 1) {
                ForecastPairing firstForecast = null;
                for (ForecastPairing forecast : bucket) {
                    if (firstForecast == null) {
                        firstForecast = forecast;
                    } else if (forecast.getForecastTime().before(firstForecast.getForecastTime())) {
                        firstForecast = forecast;
                    }
                }
                for (ForecastPairing forecast : bucket) {
                    // The comparison is by reference, so only that one object is unmarked, even if
                    // another pairing equals it.
                    if (firstForecast != null && firstForecast == forecast) {
                        // not a duplicate
                        forecast.markDuplicate(false);
                    } else {
                        forecast.markDuplicate(true);
                    }
                }
            } else if (bucket.size() == 1) {
                bucket.get(0).markDuplicate(false);
            }
        }
    }

}
