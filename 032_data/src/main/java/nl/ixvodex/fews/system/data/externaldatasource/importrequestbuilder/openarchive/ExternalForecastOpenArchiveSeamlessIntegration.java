/*
 * Answers external forecast queries and runs external forecast imports against an open archive
 * catalogue. Each query method first checks that the archive configuration holds the series for
 * the given set and location. It then builds a TimeSeriesRecord and asks the CatalogueClient for
 * ensemble members, forecast times or module instance ids. For imports,
 * createImportRequestsForExternalForecasts appends requests to a concurrent deque, and each
 * importFromPrimaryQueue call takes one request off its front. That request is imported either by
 * the file-based importer or as a fast import task on the supplied thread pool.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ForecastTimesWithEnsembles;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalForecastImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.SingleOpenArchiveImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExternalForecastOpenArchiveSeamlessIntegration implements ExternalForecastSeamlessIntegration,
        EnsembleMemberProvider, ModuleInstanceIdProvider {
    /**
     * Package-visible so that TimeSeriesArraysWriter logs through the same logger.
     */
    static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;
    /**
     * createImportRequestsForExternalForecasts adds to the tail and importFromPrimaryQueue polls
     * from the head. Being a concurrent deque, adding and polling from different threads needs no
     * extra locking.
     */
    private final ConcurrentLinkedDeque<SingleExternalDataImportRequest> primaryImportQueue = new ConcurrentLinkedDeque<>();
    private final ThreadPoolExecutor threadPoolExecutor;
    /**
     * Created on first use in getModuleInstanceIds with the clock time of that moment, then reused
     * by all later calls.
     */
    private TimeSeriesView view = null;

    private final OpenArchiveExternalForecastImportRequestBuilder openArchiveExternalForecastImportRequestBuilder;
    private final OpenArchiveExternalForecastImporter openArchiveExternalForecastImporter;

    public ExternalForecastOpenArchiveSeamlessIntegration(DataStore dataStore, CatalogueClient catalogueClient,
                                                          RegionConfig regionConfig, boolean pullModel,
                                                          HttpHeadersProvider httpHeadersProvider, ThreadPoolExecutor threadPoolExecutor) {
        this.dataStore = dataStore;
        this.threadPoolExecutor = threadPoolExecutor;
        this.catalogueClient = catalogueClient;
        this.regionConfig = regionConfig;
        // Supplies the data folder and OpenDAP URL for the NetCDF importer once, at construction.
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        openArchiveExternalForecastImportRequestBuilder = new OpenArchiveExternalForecastImportRequestBuilder(catalogueClient);
        OpenArchiveNetcdfFileImporter netcdfFileImporter = new OpenArchiveNetcdfFileImporter(pullModel, archive.getDataFolder(), archive.getOpenDAPUrl(), httpHeadersProvider);
        openArchiveExternalForecastImporter = new OpenArchiveExternalForecastImporter(dataStore, netcdfFileImporter);
    }

    @Override
    public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periodPoots, int poolCount) {
        // Returns an empty set without any catalogue query when the archive does not hold this set
        // and location.
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig))
            return Collections.emptySet();
        HashSet<String> results = new HashSet<>();
        // Each period is queried separately and the member ids are merged into one set, so repeats
        // collapse. A null or NEVER period anywhere makes the whole result empty, even if earlier
        // periods found members: periods [p1, NEVER] give an empty set.
        for (Period period : periodPoots) {
            if (period == null || period == Period.NEVER) return Collections.emptySet();
            if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet,
                    location, regionConfig)) return Collections.emptySet();
            // Each module instance id gets its own record and its own catalogue query, capped at
            // poolCount records.
            String[] moduleInstanceId = getModuleInstanceIds(timeSeriesSet, location, ensemble, period);
            for (String moduleId : moduleInstanceId) {
                TimeSeriesRecord timeSeriesRecord =
                        ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleId, ensemble);
                catalogueClient.getExternalForecastMetaDataRecords(period, timeSeriesRecord, poolCount)
                        .forEach(result -> results.addAll(result.getEnsembleMemberIds()));
            }
        }
        return results;
    }

    /**
     * With one descriptor, returns its id. With several, returns the ids found in the local
     * store's headers for this location, falling back to the archive catalogue when there are
     * none. With no descriptors, returns an empty array.
     */
    private String[] getModuleInstanceIds(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            return new String[]{timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        } else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1)
            try {
                Locations locations = LocationUtils.asList(location);
                if (view == null) {
                    view = dataStore.createTimeSeriesView(regionConfig,
                            System.currentTimeMillis());
                }
                // The subset is restricted to the single location. Null headers are dropped, and
                // the ids go into a set so repeated ids collapse.
                Set<String> allModuleInstanceIds = view.createTimeSeriesHeaders(timeSeriesSet.createSubSet
                                (locations, new HashMap<>())).stream().filter(Objects::nonNull).
                        map(FewsTimeSeriesHeader::getModuleInstanceId).collect(Collectors.toSet());
                if (allModuleInstanceIds.isEmpty()) { //if the data is not in the
                    // database yet, use the archive
                    TimeSeriesRecord timeSeriesRecord =
                            ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, ensemble);
                    Set<String> moduleIds = catalogueClient.getModuleInstanceIdsForExternalForecastsFromOpenArchive(period, timeSeriesRecord);
                    return moduleIds.toArray(String[]::new);
                } else
                    return allModuleInstanceIds.toArray(String[]::new);
            } catch (DataStoreException e) {
                // Wrapped unchecked because getEnsembleMembers, the caller, declares no checked
                // exceptions.
                throw new RuntimeException(e);
            }
        else
            return Clasz.strings.emptyArray();
    }

    @Override
    public void importFromPrimaryQueue() {
        // Quick exit before the timer starts. Another thread can still empty the queue between
        // this check and the poll, which the null check below handles.
        if (primaryImportQueue.isEmpty()) {
            return;
        }
        long start = System.nanoTime();
        try {
            // Only the first queued request is handled per call; the rest stay queued for later
            // calls.
            SingleExternalDataImportRequest request = primaryImportQueue.pollFirst();
            if (request == null) return;
            ArrayList<SingleOpenArchiveImportRequest> singleOpenArchiveImportRequests = new ArrayList<>();
            // The queue only receives SingleOpenArchiveImportRequest objects from
            // createImportRequestsForExternalForecasts. A failing cast here or below is caught and
            // logged like any other error.
            SingleOpenArchiveImportRequest importRequest = (SingleOpenArchiveImportRequest) request;
            // When useFastImport returns false for this request and file server URL, the file
            // importer runs synchronously on the calling thread.
            boolean isByFileImport = !ArchiveIntegrationUtil.useFastImport(importRequest, dataStore.getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL());
            if (isByFileImport) {
                SingleExternalForecastImportRequest externalForecastImportRequest = (SingleExternalForecastImportRequest) request;
                openArchiveExternalForecastImporter.importFromExternalDataSource(externalForecastImportRequest);
            } else {
                singleOpenArchiveImportRequests.add(importRequest);
            }
            // In the file-import case the list is empty, so no task is submitted.
            importDataWithMultipleThreads(singleOpenArchiveImportRequests);
        } catch (Exception t) {
            // The request has already been removed from the queue, so a failed import is logged
            // and not retried.
            log.error(t);
        } finally {
            // Runs in finally, so failed imports and empty polls add to the import timer too.
            RunTimeStatistics.incrementTimer((System.nanoTime() - start), RunTimeStatistics.TYPE.IMPORT_DATA_FROM_OPEN_ARCHIVE);
        }
    }

    private void importDataWithMultipleThreads(ArrayList<SingleOpenArchiveImportRequest> singleOpenArchiveImportRequests) throws Exception {
        // The completion service is closed by try-with-resources once the loop and takeAll are
        // done.
        try (CloseableCompletionService<Void, Exception> completionService = new CloseableCompletionService<>(threadPoolExecutor, true)) {
            for (int i = 0; i < singleOpenArchiveImportRequests.size(); i++) {
                SingleOpenArchiveImportRequest importRequest = singleOpenArchiveImportRequests.get(i);
                if (importRequest == null) return;
                // Each request becomes one task on the shared pool, using the archive integration
                // descriptor from the data store's runs.
                completionService.submit(() -> {
                    ArchiveIntegrationUtil.fastImportSeamlessIntegration(null, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
                            dataStore, importRequest, importRequest.getArchiveTimeSeriesRecord(), regionConfig);
                    return null;
                });
            }
            completionService.takeAll();
        }
    }
    @Override
    public void clearDataImportRequestQueue() {
        // Drops requests that have not been polled yet. A request already taken by
        // importFromPrimaryQueue keeps running.
        primaryImportQueue.clear();
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryImportQueue.isEmpty();
    }

    @Override
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period period, int maxFetchSize) {
        LongListBuilder results = Clasz.longs.newListBuilder();
        // Returns an empty list without querying the catalogue when the archive does not hold the
        // series.
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig)) {
            return results.build();
        }
        TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceDescriptor.getId(), ensemble);
        // Adds one forecast time per metadata record, from at most maxFetchSize records. Equal
        // times are not merged.
        catalogueClient.getExternalForecastMetaDataRecords(period, timeSeriesRecord, maxFetchSize).forEach(result -> results.add((result.getForecastTime())));
        return results.build();
    }

    @Override
    public Map<Long, ForecastTimesWithEnsembles> searchForExternalForecastTimesAndTimeSteps(TimeSeriesSets timeSeriesSets, Period maxForecastTimeAge, int maxFetchSize) {
        return Collections.emptyMap();
    }

    @Override
	public void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders externalForecastTimeSeriesHeaders) {
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        // Only headers that the archive configuration finds suitable become import requests.
        FewsTimeSeriesHeaders suitableHeaders = archive.findSuitableHeaders(externalForecastTimeSeriesHeaders, regionConfig);
        List<SingleOpenArchiveImportRequest> importRequests = openArchiveExternalForecastImportRequestBuilder.createImportRequests(suitableHeaders);
        // New requests go behind those already queued, so earlier batches are imported first.
        primaryImportQueue.addAll(importRequests);
    }

    @Override
    public Set<String> getModuleInstanceIdsFromArchive(Period period, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig)) {
            // An empty set is returned here; otherwise the set comes straight from the catalogue.
            return new HashSet<>();
        }
        // A null module instance id asks the catalogue for every module instance id it holds for
        // this series and period.
        TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, ensemble);
        return catalogueClient.getModuleInstanceIdsForExternalForecastsFromOpenArchive(period, timeSeriesRecord);
    }

    @Override
    public void dispose(){
        // Only pending requests are dropped. The thread pool passed to the constructor is left
        // untouched.
        primaryImportQueue.clear();
    }
}
