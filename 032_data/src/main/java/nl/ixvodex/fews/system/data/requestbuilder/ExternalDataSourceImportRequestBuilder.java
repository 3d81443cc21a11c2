/*
 * Declares what a builder of import requests for an external data source must offer. This covers
 * scheduling new import requests, keeping a primary and a secondary queue of requests and
 * importing from each, and searching the external source for task runs, forecast times, ensemble
 * members, observed times and available years. As a Disposable, an implementation is released
 * through dispose. Two of the methods have default bodies that an implementation may keep or
 * override.
 */
package nl.ixvodex.fews.system.data.requestbuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface ExternalDataSourceImportRequestBuilder extends Disposable {
    void buildExternalDataSourceImportRequests();

    boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders headers, TimeSeriesArrays<?> timeSeriesArrays, Period maximumResponsePeriod,
                                          boolean ensurePeriod, Period responsePeriod);

    boolean hasQueuedPrimaryDataImportRequests();

    boolean hasQueuedSecondaryDataImportRequests();

    void importFromPrimaryQueue();

    void clearDataImportRequestQueue();

    void importFromSecondaryQueue();

    Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet queryTimeSeries, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                            Location requestTimeSeriesLocation, Ensemble ensemble, Period responsePeriod, int maxCount, RegionConfig externalPartition) throws DataStoreException;

    LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet queryTimeSeries, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                        Location requestTimeSeriesLocation, Ensemble ensemble, Period responsePeriod, int maxCount);

    Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets queryTimeSeriesSets,
                                                                                                   Period responsePeriod, int maxCount);

    LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets queryTimeSeriesSets, Period responsePeriod);

    Set<String> searchForEnsembleMembers(TimeSeriesSet queryTimeSeries, Location requestTimeSeriesLocation, Ensemble ensemble, Period[] responsePeriods, int maxCount);

    /**
     * Unless an implementation overrides it, this finds no module instance ids and returns an
     * empty, immutable set.
     */
    default Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet queryTimeSeries, Location requestTimeSeriesLocation, Ensemble ensemble, Period responsePeriod) {
        return Collections.emptySet();
    }

    void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> years, Period responsePeriod);

    Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period responsePeriod);

    /**
     * Redeclared here so that every implementation must provide dispose itself.
     */
    @Override
    void dispose();

    /**
     * Unless an implementation overrides it, every id resolves to Location.NONE, never null.
     */
    default Location getLocation(String locationId) {
        return Location.NONE;
    }
}
