/*
 * Provides simulated forecast data from the open archive on demand: it answers catalogue queries
 * for ensemble members, module instance ids and task runs, and imports simulated series that are
 * missing locally. createImportRequestsForSimulatedData filters the offered headers with the
 * archive configuration, has the request builder create requests and appends them to a concurrent
 * queue. importFromPrimaryQueue later takes one request at a time from the head of that queue and
 * imports it, either by the fast path or through the NetCDF importer. The queue is emptied by
 * clearDataImportRequestQueue and by dispose. The three public queries first check that the
 * archive configuration holds the time series set for the location, and return an empty result
 * otherwise.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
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
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.SimulatedForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveSimulationsImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.SimulatedTaskRunInfo;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SimulatedForecastOpenArchiveSeamlessIntegration implements
        SimulatedForecastSeamlessIntegration,
        EnsembleMemberProvider,
        ModuleInstanceIdProvider {
    private static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;
    /**
     * Shared between the queue-filling and importing methods. As a ConcurrentLinkedDeque it can be
     * appended to and polled from different threads without extra locking.
     */
    private final ConcurrentLinkedDeque<SingleSimulatedDataImportRequest> primaryImportQueue = new ConcurrentLinkedDeque<>();
    private final OpenArchiveSimulatedTimeSeriesImportRequestBuilder openArchiveSimulatedTimeSeriesImportRequestBuilder;
    private final OpenArchiveSimulationsImporter openArchiveSimulationsImporter;

    /**
     * Created on the first header lookup with the time of that moment, then reused for all later
     * lookups; it is not refreshed.
     */
    private TimeSeriesView view = null; //lazyLoaded

    public SimulatedForecastOpenArchiveSeamlessIntegration(final DataStore dataStore,
                                                           final CatalogueClient client,
                                                           final RegionConfig regionConfig,
                                                           final boolean compression,
                                                           final HttpHeadersProvider headersProvider)
    {
        this.dataStore = dataStore;
        this.catalogueClient = client;
        this.regionConfig = regionConfig;
        // The builder rejects a null client through Arguments.require.
        this.openArchiveSimulatedTimeSeriesImportRequestBuilder = new OpenArchiveSimulatedTimeSeriesImportRequestBuilder(client);
        // The data folder and OpenDAP URL are read once, when the importer is built.
        final Archive archiveConfig = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        this.openArchiveSimulationsImporter = new OpenArchiveSimulationsImporter(
                dataStore,
                new OpenArchiveNetcdfFileImporter(
                        compression,
                        archiveConfig.getDataFolder(),
                        archiveConfig.getOpenDAPUrl(),
                        headersProvider));
    }

    /**
     * Returns the union of ensemble member ids over all simulated metadata records the catalogue
     * finds for each period and each module instance id. An empty period array gives an empty set.
     */
    @Override
    public Set<String> getEnsembleMembers(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble selected, final Period[] taskRunPeriods, final int timeOut) {
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig)) return Collections.emptySet();
        final Set<String> allPossibleEnsembleMembers = new HashSet<>();
        for (Period period : taskRunPeriods) {
            // A null or NEVER period anywhere in the array makes the whole result empty,
            // discarding members already collected for earlier periods.
            if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig)) return new HashSet<>();
            if (period == null || period == Period.NEVER) return new HashSet<>();
            // With no module instance descriptors on the set, no ids come back and the period adds
            // nothing.
            final String[] moduleInstanceIds = getModuleInstanceIds(timeSeriesSet, location, selected, period);
            for (String moduleInstanceId : moduleInstanceIds) {
                final TimeSeriesRecord trueTimeSeries = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, moduleInstanceId, selected);
                // One catalogue call is made per period and module instance id, each passing the
                // given time out.
                final List<ArchiveTimeSeriesRecord> records = catalogueClient.getSimulatedMetaDataRecords(period, trueTimeSeries, timeOut);
                for (ArchiveTimeSeriesRecord record : records) {
                    allPossibleEnsembleMembers.addAll(record.getEnsembleMemberIds());
                }
            }
        }
        return allPossibleEnsembleMembers;
    }

    /**
     * Resolves module instance ids for a set. With exactly one descriptor it returns that id. With
     * several, it returns the non-null ids of headers already in the local data store for this
     * location, and falls back to the catalogue when none are found. With none, it returns an
     * empty array.
     */
    private String[] getModuleInstanceIds(final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble selected, final Period period) {
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) return new String[]{timeSeriesSet.getModuleInstanceDescriptors().get(0).getId()};
        else if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
            try {
                final FewsTimeSeriesHeaders headers = getHeaders(timeSeriesSet, LocationUtils.asList(location));
                final HashSet<String> os = new HashSet<>();
                headers.forEach(header -> {
                    if (header.getModuleInstanceId() == null) return;
                    os.add(header.getModuleInstanceId());
                });
                if (os.isEmpty()) {
                    final TimeSeriesRecord trueTimeSeries = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, selected);
                    os.addAll(catalogueClient.getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(period, trueTimeSeries));
                }
                return os.toArray(String[]::new);
            } catch (DataStoreException e) {
                // Data store failures are rethrown unchecked, so they reach the caller of
                // getEnsembleMembers.
                throw new RuntimeException(e);
            }
        }
        return Clasz.strings.emptyArray();
    }

    private FewsTimeSeriesHeaders getHeaders(final TimeSeriesSet timeSeriesSet, final Locations archiveLocations) throws DataStoreException {
        if (view == null) {
            view = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
        }
        // Headers come from a subset of the set restricted to the given locations.
        return view.createTimeSeriesHeaders(timeSeriesSet.createSubSet(archiveLocations, new HashMap<>()));
    }

    @Override
    public void importFromPrimaryQueue() {
        // At most one request is handled per call, taken from the head of the queue in the order
        // it was added.
        if (primaryImportQueue.isEmpty()) return;
        final long startImport = System.nanoTime();
        try {
            final SingleSimulatedDataImportRequest importFromPrimaryQueue = primaryImportQueue.pollFirst();
            // Another thread may have taken the last request between the emptiness check and the
            // poll, so null is possible here.
            if (importFromPrimaryQueue == null) return;
            final String fileServerUrl = dataStore.getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL();
            // The fast path takes the system activity descriptor from the data store's task run
            // for the record's task run id.
            if (ArchiveIntegrationUtil.useFastImport(importFromPrimaryQueue, fileServerUrl)) {
                ArchiveIntegrationUtil.fastImportSeamlessIntegration(
                        null,
                        dataStore.getRuns().getTaskRunDescriptors().get(importFromPrimaryQueue.getSimulatedMetaDataRecord().getTaskRunId()).getSystemActivityDescriptor(),
                        dataStore,
                        importFromPrimaryQueue,
                        importFromPrimaryQueue.getArchiveTimeSeriesRecord(),
                        regionConfig
                );
            } else {
                openArchiveSimulationsImporter.importFromExternalDataSource(importFromPrimaryQueue);
            }
        } catch (final Exception e) {
            // Any failure is logged and swallowed. The request was already removed from the queue
            // and is not retried.
            log.error(e);
        } finally {
            // Elapsed time is recorded even when the import failed or the poll returned null, but
            // not when the queue was empty at the start.
            RunTimeStatistics.incrementTimer(System.nanoTime() - startImport, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_OPEN_ARCHIVE);
        }
    }

    @Override
    public void clearDataImportRequestQueue() {
        primaryImportQueue.clear();
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryImportQueue.isEmpty();
    }

    @Override
    public void dispose() {
        // Disposing only empties the queue; nothing else is released.
        primaryImportQueue.clear();
    }

    /**
     * Returns a new empty set when the archive does not hold the set for this location; otherwise
     * returns the catalogue's answer as is.
     */
    @Override
    public Set<String> getModuleInstanceIdsFromArchive(final Period period, final TimeSeriesSet timeSeriesSet, final Location location, final Ensemble ensemble) {
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(timeSeriesSet, location, regionConfig)) return new HashSet<>();
        final TimeSeriesRecord trueTimeSeries = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet, location, null, ensemble);
        return catalogueClient.getModuleInstanceIdsForSimulatedForecastsFromOpenArchive(period, trueTimeSeries);
    }

    /**
     * Queues nothing; only createImportRequestsForSimulatedData adds to the primary queue.
     */
    @Override
    public void createImportRequestForStitchedSimulatedHistorical(final Period readPeriod,
                                                                  final TimeSeriesArrays<FewsTimeSeriesHeader> allTimeSeriesHeaders) { }

    @Override
    public void createImportRequestsForSimulatedData(final FewsTimeSeriesHeaders availableArchiveHeaders,
                                                     final TimeSeriesArrays<FewsTimeSeriesHeader> allTimeSeriesHeaders,
                                                     final Period readPeriod) {
        // Only headers the archive configuration finds suitable for this region reach the builder,
        // which further drops those already usable locally.
        final FewsTimeSeriesHeaders cleanedHeaders = dataStore.getConfig().getSystemConfig().getArchives().getArchive().findSuitableHeaders(availableArchiveHeaders, regionConfig);
        // New requests go to the tail, behind any that are still waiting.
        primaryImportQueue.addAll(
                openArchiveSimulatedTimeSeriesImportRequestBuilder.createImportRequests(cleanedHeaders, allTimeSeriesHeaders, readPeriod));
    }

    /**
     * Maps each simulated metadata record found for the module instance in the period to its
     * workflow id, task run id, forecast time and dispatch time, in the order the catalogue
     * returns them.
     */
    @Override
    public List<SimulatedTaskRunInfo> getSimulatedTaskRuns(final TimeSeriesSet selectedTimeSeriesSet, final Location location, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final Period taskRunPeriod, final int timeOut) {
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive().containsTimeSeries(selectedTimeSeriesSet, location, regionConfig)) return Collections.emptyList();
        final TimeSeriesRecord trueTimeSeries = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(selectedTimeSeriesSet, location, moduleInstance.getId(), ensemble);
        final List<ArchiveTimeSeriesRecord> records = catalogueClient.getSimulatedMetaDataRecords(taskRunPeriod, trueTimeSeries, timeOut);
        final ArrayList<SimulatedTaskRunInfo> simulatedTaskRunInfo = new ArrayList<>();
        records.forEach(simulatedMetaDataRecord -> simulatedTaskRunInfo.add(new SimulatedTaskRunInfo(
                simulatedMetaDataRecord.getWorkflowId(),
                simulatedMetaDataRecord.getTaskRunId(),
                simulatedMetaDataRecord.getForecastTime(),
                simulatedMetaDataRecord.getDispatchTime())));
        return simulatedTaskRunInfo;
    }
}
