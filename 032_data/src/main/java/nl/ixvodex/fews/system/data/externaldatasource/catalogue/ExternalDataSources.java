/*
 * Combines a region's archive-backed data sources into three lists (external historical, external
 * forecast and simulated) and passes calls on to them. The constructor fills the lists once from
 * the system archive config. Most lookups ask the sources in list order and return the first
 * non-empty answer, while import, queue and scheduling calls go to every source. A caller first
 * hands the current selection to scheduleNewDataImportRequests, which stores the selection, period
 * and flags in fields and reports whether anything needs downloading.
 * buildExternalDataSourceImportRequests then reads those fields so each source can queue import
 * requests, which importFromPrimaryQueue and importFromSecondaryQueue carry out. Archived task
 * runs reported by simulated sources are registered in the data store as module runs.
 */
package nl.ixvodex.fews.system.data.externaldatasource.catalogue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.simulation.SimulatedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.simulation.StateRecord;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.system.ArchiveDatabaseSettings;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalHistoricalSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ForecastTimesWithEnsembles;
import nl.ixvodex.fews.system.data.externaldatasource.api.GridDataAvailableTimesProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.LocationAliasProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.SimulatedForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseLoader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.HeaderProvider;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.SimulatedTaskRunInfo;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase.ExternalForecastArchiveDatabaseSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase.ExternalHistoricalArchiveDatabaseSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase.SimulatedForecastArchiveDatabaseSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage.ExternalForecastNetcdfStorageSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage.ExternalHistoricalNetcdfStorageSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive.ExternalForecastOpenArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive.ExternalHistoricalOpenArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive.SimulatedForecastOpenArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.kiwiswaterml.KiwisWaterMlSeamlessIntegration;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSearchResult;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances created through the public constructor hold sources; the NONE instance built by the
 * private constructor has empty lists.
 */
public final class ExternalDataSources implements None {
    private static final Logger log = LogManager.getLogger();
    /**
     * Built with the private constructor, so all three lists are empty: loops over them do nothing
     * and the first-match lookups return their empty result.
     */
    public static ExternalDataSources NONE = new ExternalDataSources();

    /**
     * These four fields stay at their initial values until scheduleNewDataImportRequests stores
     * the caller's selection; buildExternalDataSourceImportRequests reads them, so it must run
     * after that call.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    /**
     * Stays NEVER until a scheduling call returns true. While it is NEVER, stitched simulated
     * historical requests are built and simulated historical series are checked for gaps.
     */
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Keys of the external historical groups last scheduled; compared with the newly derived keys
     * to detect an unchanged selection.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;
    private CatalogueClient catalogueClient;
    private DataStore dataStore;

    /**
     * List order is set by the constructor and decides which source answers first in the
     * first-match lookups.
     */
    private final List<ExternalForecastSeamlessIntegration> externalForecastSeamlessIntegrations = new ArrayList<>();
    private final List<ExternalHistoricalSeamlessIntegration> externalHistoricalSeamlessIntegrations = new ArrayList<>();
    private final List<SimulatedForecastSeamlessIntegration> simulatedForecastSeamlessIntegrations = new ArrayList<>();

    private static final ExtendedThreadGroup THREAD_GROUP = new ExtendedThreadGroup(ExtendedThreadGroup.SYSTEM, "_SeamlessIntegration");
    /**
     * Static, so one pool is shared by every instance. Core and maximum size are both four and the
     * queue is an unbounded LinkedBlockingQueue, so extra tasks wait in the queue instead of being
     * rejected.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 2000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), ThreadUtils.newExecutorThreadFactory(THREAD_GROUP, Thread.NORM_PRIORITY, "_seamless-integration" ));

    /**
     * Used only for NONE; catalogueClient and dataStore stay null here.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private ExternalDataSources() {
    }

    /**
     * Runs the queued primary requests of every source: external historical first, then external
     * forecast, then simulated.
     */
    public void importFromPrimaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
        externalForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
        simulatedForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
    }

    /**
     * Only external historical sources have a secondary queue, so the other two lists are not
     * visited.
     */
    public void importFromSecondaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ExternalHistoricalSeamlessIntegration::importFromSecondaryQueue);
    }

    /**
     * Returns null when the catalogue has no record or the record has no state for this module
     * instance. Otherwise the list holds the state file path, then the metadata file path, then
     * the run info file path, with the state time.
     */
    public StateSearchResult searchForStatesInArchive(String moduleInstanceId, String stateKey, Period searchPeriod) {
        SimulatedMetaDataRecord metaDataRecord = catalogueClient.searchForStates(moduleInstanceId, stateKey, searchPeriod);
        if (metaDataRecord == null) {
            return null;
        }
        StateTimeAndPath stateTimeAndPath = getStateTimeAndPath(moduleInstanceId, metaDataRecord);
        if (stateTimeAndPath == null) {
            return null;
        }
        List<String> relativePaths = new ArrayList<>();
        relativePaths.add(stateTimeAndPath.relativePath);
        relativePaths.add(metaDataRecord.getRelativePathMetaDataFile());
        relativePaths.add(metaDataRecord.getRelativePathRunInfoFile());
        return new StateSearchResult(relativePaths, stateTimeAndPath.time);
    }

    /**
     * Relies on getStateRecords() and getStates() being parallel lists, so the index of the
     * matching record picks the path. Example: records [A, B] with states [pA, pB] and id B gives
     * (time of B, pB). The first match wins and null means no match.
     */
    static private StateTimeAndPath getStateTimeAndPath(String moduleInstanceId, SimulatedMetaDataRecord metaDataRecord) {
        for (int i = 0; i < metaDataRecord.getStateRecords().size(); i++) {
            StateRecord stateRecord = metaDataRecord.getStateRecords().get(i);
            if (stateRecord.getModuleInstanceId().equals(moduleInstanceId)) {
                return new StateTimeAndPath(stateRecord.getStateTime(), metaDataRecord.getStates().get(i));
            }
        }
        return null;
    }

    /**
     * catalogueClient is assigned before the add methods run because they read the field, not a
     * parameter. The add order (open archive, NetCDF storage, archive database, then KiWIS
     * WaterML) fixes which source the first-match lookups consult first.
     */
    public ExternalDataSources(CatalogueClient catalogueClient, DataStore dataStore, RegionConfig regionConfig, boolean getFromOpenArchive, HttpHeadersProvider httpHeadersProvider) {
        this.dataStore = dataStore;
        this.catalogueClient = catalogueClient;
        Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
        addOpenArchiveSeamlessIntegration(dataStore, regionConfig, getFromOpenArchive, httpHeadersProvider);
        addNetcdfStorageSeamlessIntegration(dataStore, regionConfig, archives);
        addArchiveDatabaseSeamlessIntegration(dataStore, regionConfig, archives);
        // Each configured KiWIS WaterML entry becomes one external historical source and shares
        // the static pool.
        archives.getKiwisWaterMLSeamlessIntegrations().forEach(kiwisWaterMLSeamlessIntegration -> externalHistoricalSeamlessIntegrations.add(new KiwisWaterMlSeamlessIntegration(kiwisWaterMLSeamlessIntegration, regionConfig, dataStore, executor)));
    }

    /**
     * Adds one source to each of the three lists, all reading through the same loaded reader.
     * Nothing is added when the settings are NONE.
     */
    private void addArchiveDatabaseSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, Archives archives) {
        if (archives.getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE) {
            try {
                HeaderProvider headerProvider = new HeaderProvider(regionConfig, dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), false);
                ArchiveDatabaseTimeSeriesReader archiveDatabaseReader = ArchiveDatabaseLoader.loadSeamlessIntegrationReader(
                    archives.getArchiveDatabaseSettings(),
                    getClass().getClassLoader(),
                    headerProvider);
                externalForecastSeamlessIntegrations.add(new ExternalForecastArchiveDatabaseSeamlessIntegration(archiveDatabaseReader, dataStore, regionConfig));
                simulatedForecastSeamlessIntegrations.add(new SimulatedForecastArchiveDatabaseSeamlessIntegration(archiveDatabaseReader, dataStore, regionConfig));
                externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalArchiveDatabaseSeamlessIntegration(archiveDatabaseReader, dataStore, regionConfig));
            } catch (Exception e) {
                // Any failure is logged and not rethrown, so construction goes on and the
                // remaining sources still work.
                log.error(e);
            }
        }
    }

    /**
     * The NetCDF storage sources are added only when at least one CF-compliant storage is
     * configured; there is no simulated variant.
     */
    private void addNetcdfStorageSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, Archives archives) {
        if (!archives.getExternalCFCompliantNetCdfStorages().isEmpty()) {
            externalForecastSeamlessIntegrations.add(new ExternalForecastNetcdfStorageSeamlessIntegration(dataStore, catalogueClient, regionConfig));
            externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalNetcdfStorageSeamlessIntegration(dataStore, catalogueClient, regionConfig));
        }
    }

    /**
     * Always adds the open archive sources, whatever the config, so each list other than
     * KiWIS-only setups has at least one entry. The simulated source does not receive the pool.
     */
    private void addOpenArchiveSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, boolean getFromOpenArchive, HttpHeadersProvider httpHeadersProvider) {
        externalForecastSeamlessIntegrations.add(new ExternalForecastOpenArchiveSeamlessIntegration(dataStore,  catalogueClient, regionConfig, getFromOpenArchive, httpHeadersProvider, executor));
        externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalOpenArchiveSeamlessIntegration(dataStore, catalogueClient, regionConfig, getFromOpenArchive, httpHeadersProvider, executor));
        simulatedForecastSeamlessIntegrations.add(new SimulatedForecastOpenArchiveSeamlessIntegration(dataStore,  catalogueClient, regionConfig, getFromOpenArchive, httpHeadersProvider));
    }

    /**
     * Drops the client and store references and disposes each external forecast source; later
     * calls that use catalogueClient or dataStore need a new instance.
     */
    public void dispose() {
        this.catalogueClient = null;
        this.dataStore = null;
        externalForecastSeamlessIntegrations.forEach(Disposable::dispose);
    }

    /**
     * Asks the external historical sources that provide aliases in list order; the first alias
     * that is not Location.NONE wins, and Location.NONE means no source knows the id.
     */
    public Location getLocation(String locationId) {
        for (ArchiveSeamlessIntegration archiveSeamlessIntegration : externalHistoricalSeamlessIntegrations) {
            if (archiveSeamlessIntegration instanceof LocationAliasProvider) {
                Location locationAlias = ((LocationAliasProvider) archiveSeamlessIntegration).getLocationAlias(locationId);
                if (locationAlias != Location.NONE) {
                    return locationAlias;
                }
            }
        }
        return Location.NONE;
    }

    /**
     * A disconnect earlier in the current run makes this false even if the catalogue is running
     * again now.
     */
    public boolean isCatalogueConnected() {
        if (catalogueClient.wasCatalogueDisconnectedDuringCurrentRun()) {
            return false;
        }
        return catalogueClient.isCatalogueRunning();
    }

    /**
     * Uses the state stored by the last scheduleNewDataImportRequests call; before any such call
     * timeSeriesArrays is null.
     */
    public void buildExternalDataSourceImportRequests() {
        // Observed data requests see only the EXTERNAL_HISTORICAL arrays and are built every time,
        // whatever allowDownloadingSimulatedDataSets is.
        externalHistoricalSeamlessIntegrations.forEach(e -> e.createImportRequestsForObservedData(period, timeSeriesArrays.filterIfNeeded(ts -> ts.getHeader().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)));
        // Stitched simulated historical requests are built only while no forecast search period is
        // set.
        if (forecastSearchPeriod == Period.NEVER) {
            simulatedForecastSeamlessIntegrations.forEach(s-> s.createImportRequestForStitchedSimulatedHistorical(period, timeSeriesArrays));
        }
        // External forecast and simulated requests below need the flag stored by the last
        // scheduling call.
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }
        // A source is called only when matching headers exist; each source receives its own
        // FewsTimeSeriesHeaders wrapper around the same set.
        Set<FewsTimeSeriesHeader> externalForecastHeaders = getExternalForecastHeaders();
        if (!externalForecastHeaders.isEmpty()) {
            externalForecastSeamlessIntegrations.forEach(integration -> integration.createImportRequestsForExternalForecasts(new FewsTimeSeriesHeaders(externalForecastHeaders)));
        }
        Set<FewsTimeSeriesHeader> simulatedHeaders = getSimulatedHeaders();
        if (!simulatedHeaders.isEmpty()) {
            simulatedForecastSeamlessIntegrations.forEach(archiveSeamlessIntegration -> archiveSeamlessIntegration.createImportRequestsForSimulatedData(new FewsTimeSeriesHeaders(simulatedHeaders), timeSeriesArrays, forecastSearchPeriod));
        }
    }

    /**
     * Keeps the selected headers that are EXTERNAL_FORECASTING and marked for download from the
     * archive; the HashSet drops equal headers.
     */
    private Set<FewsTimeSeriesHeader> getExternalForecastHeaders() {
        Set<FewsTimeSeriesHeader> externalForecastingSelectedTimeSeries = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
                header.isDownloadFromArchive()) {
                externalForecastingSelectedTimeSeries.add(header);
            }
        }
        return externalForecastingSelectedTimeSeries;
    }

    private Set<FewsTimeSeriesHeader> getSimulatedHeaders() {
        Set<FewsTimeSeriesHeader> simulationSelectedTimeSeries = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            // A simulated header qualifies when either its single system activity or its task
            // run's activity is ARCHIVE_INTEGRATION, the type getTaskRunDescriptor gives archived
            // runs.
            if (header.getTimeSeriesType().isSimulated() &&
                ((header.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) ||
                    (header.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION))) {
                simulationSelectedTimeSeries.add(header);
            }
        }
        return simulationSelectedTimeSeries;
    }

    /**
     * Passed to every external historical source, unlike getAvailableYears, which stops at the
     * first answer.
     */
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders selectedTimeSeries, List<Integer> yearsToDownload, Period currentDownloadPeriod) {
        externalHistoricalSeamlessIntegrations.forEach(a->a.scheduleDownloadForYearlyPeriod(selectedTimeSeries, yearsToDownload, currentDownloadPeriod));
    }

    /**
     * Returns the first non-empty year set in list order without merging. Example: sources giving
     * {} and {2019, 2020} yield {2019, 2020}, and a third source is not asked.
     */
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders selectedTimeSeries, Period currentDownloadPeriod) {
        for (var archiveSeamlessIntegration : externalHistoricalSeamlessIntegrations) {
            Set<Integer> availableYears = archiveSeamlessIntegration.getAvailableYears(selectedTimeSeries, currentDownloadPeriod);
            if (!availableYears.isEmpty()) {
                return availableYears;
            }
        }
        return Collections.emptySet();
    }

    /**
     * Chooses the source list by the set's time series type, then asks providers in order for the
     * first non-empty id set.
     */
    public Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
        long s = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                return getModuleInstanceIds(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, period);
            }
            if (timeSeriesSet.getTimeSeriesType() ==TimeSeriesType.EXTERNAL_HISTORICAL) {
                return getModuleInstanceIds(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, period);
            }
            // Both simulated types go to the simulated list; any type not listed here gets an
            // empty set.
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
                return getModuleInstanceIds(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, period);
            }
            return Collections.emptySet();
        } finally {
            // Runs in finally, so the elapsed time is recorded on early returns and on exceptions
            // too.
            RunTimeStatistics.incrementTimer(System.nanoTime() - s, RunTimeStatistics.TYPE.GET_MODULE_INSTANCE_IDS);
        }
    }

    /**
     * Sources that do not implement ModuleInstanceIdProvider are skipped; an empty set means no
     * provider returned ids.
     */
    private static Set<String> getModuleInstanceIds(List<? extends ArchiveSeamlessIntegration> archiveSeamlessIntegrationList, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
        for (ArchiveSeamlessIntegration archiveSeamless : archiveSeamlessIntegrationList) {
            if (archiveSeamless instanceof ModuleInstanceIdProvider) {
                Set<String> ids = ((ModuleInstanceIdProvider) archiveSeamless).getModuleInstanceIdsFromArchive(period, timeSeriesSet, location, ensemble);
                if (!ids.isEmpty()) {
                    return ids;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Same type routing as the module instance search, but it checks the simulated types before
     * EXTERNAL_HISTORICAL and times under GET_ENSEMBLES.
     */
    public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int valueType) {
        long s = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                return getEnsembleMembers(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, valueType);
            }
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
                return getEnsembleMembers(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, valueType);
            }
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                return getEnsembleMembers(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, valueType);
            }
            return Collections.emptySet();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - s, RunTimeStatistics.TYPE.GET_ENSEMBLES);
        }
    }

    /**
     * Only EnsembleMemberProvider sources are asked, and the first non-empty member set is
     * returned.
     */
    private static Set<String> getEnsembleMembers(List<? extends ArchiveSeamlessIntegration> archiveSeamlessIntegrationList, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int valueType) {
        for (ArchiveSeamlessIntegration archiveSeamlessIntegration : archiveSeamlessIntegrationList) {
            if (archiveSeamlessIntegration instanceof EnsembleMemberProvider) {
                Set<String> members = ((EnsembleMemberProvider) archiveSeamlessIntegration).getEnsembleMembers(timeSeriesSet, location, ensemble, periods, valueType);
                if (!members.isEmpty()) {
                    return members;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Only external historical sources that provide grid times are asked; the first non-empty list
     * wins, or an empty long list is returned.
     */
    public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period period) {
        long s = System.nanoTime();
        try {
            for (ExternalHistoricalSeamlessIntegration externalHistoricalSeamless : externalHistoricalSeamlessIntegrations) {
                if (externalHistoricalSeamless instanceof GridDataAvailableTimesProvider) {
                    LongUnmodifiableList availableTimesForGridData = ((GridDataAvailableTimesProvider) externalHistoricalSeamless).getAvailableTimesForGridData(timeSeriesSets, period);
                    if (!availableTimesForGridData.isEmpty()) {
                        return availableTimesForGridData;
                    }
                }
            }
            return Clasz.longs.emptyList();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - s, RunTimeStatistics.TYPE.GET_OBSERVED_TIMES);
        }
    }

    /**
     * Unlike the first-match lookups, this gathers runs from every simulated source. The
     * LinkedHashSet keeps discovery order and drops equal descriptors.
     */
    public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstance, Location location, Ensemble ensemble, Period period, int valueType, RegionConfig regionConfig)
        throws DataStoreException {
        long s = System.nanoTime();
        try {
            Set<ModuleRunDescriptor> taskRuns = new LinkedHashSet<>();
            // A null or NEVER period returns the empty set without querying any source.
            if (period == null || period == Period.NEVER) {
                return taskRuns;
            }
            for (SimulatedForecastSeamlessIntegration simulatedForecast : simulatedForecastSeamlessIntegrations) {
                for (SimulatedTaskRunInfo simulatedTaskRunInfo : simulatedForecast.getSimulatedTaskRuns(timeSeriesSet, location, moduleInstance, ensemble, period, valueType)) {
                    ModuleRunDescriptor moduleRunDescriptors = createModuleRunDescriptors(moduleInstance, ensemble, regionConfig, simulatedTaskRunInfo);
                    if (moduleRunDescriptors != null) {
                        taskRuns.add(moduleRunDescriptors);
                    }
                }
            }

            return taskRuns;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - s, RunTimeStatistics.TYPE.SEARCH_TASKRUNS);
        }
    }

    /**
     * Reuses a stored module run when the task run id is known. Otherwise it picks the workflow
     * named by the run info, registers an archived task run and adds a module run for it. Store
     * failures surface as DataStoreException.
     */
    private ModuleRunDescriptor createModuleRunDescriptors(ModuleInstanceDescriptor moduleInstance, Ensemble ensemble, RegionConfig regionConfig, SimulatedTaskRunInfo simulatedTaskRunInfo) throws DataStoreException {

        String taskRunId = simulatedTaskRunInfo.taskRunId();
        String workflowId = simulatedTaskRunInfo.workflowId();
        long timeZero = simulatedTaskRunInfo.timeZero();
        long dispatchTime = simulatedTaskRunInfo.dispatchTime();
        // The workflow fallback runs after the known-task-run check, so it is only needed for a
        // task run that is not yet stored.
        if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null) {
            TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
            ModuleRunDescriptor moduleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().get(descriptor, moduleInstance, ensemble);
            if (moduleRunDescriptor != null) {
                return moduleRunDescriptor;
            }
        }
        // An unknown workflow id falls back to the first forecast workflow; if there is none, the
        // RuntimeException from getFirstApplicableDescriptor propagates out of searchTaskRuns.
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            workflowDescriptor = getFirstApplicableDescriptor(regionConfig);
        }
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId, timeZero, dispatchTime, workflowDescriptor);
        // addIfAbsent keeps repeated searches for the same run, module instance and ensemble from
        // adding duplicates.
        return dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(taskRunDescriptor, moduleInstance, ensemble);
    }

    /**
     * Every external forecast source is asked in order and the first non-empty list is returned.
     * When none has times the result is null, not an empty list, so callers must check for null.
     */
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstance, Location location, Ensemble ensemble, Period period, int valueType) {
        long s = System.nanoTime();
        try {
            for (ExternalForecastSeamlessIntegration externalForecast : externalForecastSeamlessIntegrations) {
                LongUnmodifiableList simulatedTaskRuns = externalForecast.searchForExternalForecastTimes(timeSeriesSet, moduleInstance, location, ensemble, period, valueType);
                if (!simulatedTaskRuns.isEmpty()) {
                    return simulatedTaskRuns;
                }
            }
            return null;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - s, RunTimeStatistics.TYPE.SEARCH_FORECAST_TIMES);
        }
    }

    /**
     * Task properties carry the workflow and time zero. The run is stored with type
     * ARCHIVE_INTEGRATION and the given dispatch time, and addArchivedIfAbsent leaves an existing
     * entry with this id in place.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId, long timeZero, long dispatchTime, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        TaskProperties taskProperties = new TaskProperties(workflowDescriptor, timeZero);
        return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId, SystemActivityType.ARCHIVE_INTEGRATION, taskProperties, dispatchTime);
    }

    /**
     * Scans workflows in config order and returns the first whose isForecast() is true.
     */
    private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig regionConfig) {
        for (int i = 0; i < regionConfig.getWorkflowDescriptors().size(); i++) {
            WorkflowDescriptor wd = regionConfig.getWorkflowDescriptors().get(i);
            if (wd.isForecast()) {
                return wd;
            }
        }
        throw new RuntimeException("no applicable descriptor found");
    }

    /**
     * Builds keys from EXTERNAL_HISTORICAL arrays that have a group. A header with a module
     * instance id gives one key; otherwise each module instance in its set gives a key. Example:
     * group G, no id, set [M1, M2], member e gives (G, M1, e) and (G, M2, e).
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries, Period period) {
        TimeSeriesKeys newTimeSeriesKeys = new TimeSeriesKeys();
        for (int i = 0; i < timeSeries.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeries.get(i);
            if (ts.getHeader().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
                continue;
            }
            FewsTimeSeriesHeader header = ts.getHeader();
            TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            if (timeSeriesGroup == null) {
                continue;
            }
            if (header.getModuleInstanceId() != null) {
                newTimeSeriesKeys.add(header);
            } else {
                ModuleInstanceSet moduleInstanceIds = header.getTimeSeriesSet().getModuleInstanceSet();
                if (moduleInstanceIds != null) {
                    for (int j = 0; j < moduleInstanceIds.size(); j++) {
                        newTimeSeriesKeys.add(timeSeriesGroup, moduleInstanceIds.get(j), header.getEnsembleMember());
                    }
                }
            }
        }
        // Compares against the stored keys and period, so it must run before
        // scheduleNewDataImportRequests overwrites this.period. An empty result means nothing new
        // to download.
        if (newTimeSeriesKeys.fastEquals(selectedTimeSeriesKeys) && period.fastEquals(this.period)) {
            return new TimeSeriesKeys();
        }

        return newTimeSeriesKeys;
    }

    /**
     * Linear search by header fastEquals; null when no array matches.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> getMatchingArray(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries, FewsTimeSeriesHeader header) {
        for (int i = 0; i < timeSeries.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> ts = timeSeries.get(i);
            if (ts.getHeader().fastEquals(header)) {
                return ts;
            }
        }

        return null;
    }

    /**
     * True when every value source is MODIFIER, and also for an array with no values.
     */
    private static boolean hasOnlyValuesFromModifiers(TimeSeriesArray<FewsTimeSeriesHeader> singleForecast) {
        for (int j = 0; j < singleForecast.size(); j++) {
            if (singleForecast.getValueSource(j) != ValueSource.MODIFIER.toByte()) return false;
        }
        return true;
    }

    /**
     * Only the first EXTERNAL_FORECASTING header marked for archive download decides the result;
     * false when no such header exists.
     */
    private static boolean downloadExternalForecasts(FewsTimeSeriesHeaders selectedTimeSeries, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        for (int i = 0; i < selectedTimeSeries.size(); i++) {
            FewsTimeSeriesHeader timeSeriesHeader = selectedTimeSeries.get(i);
            if (timeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && timeSeriesHeader.isDownloadFromArchive()) {
                TimeSeriesArray<FewsTimeSeriesHeader> matchingArray = getMatchingArray(timeSeriesArrays, timeSeriesHeader);
                // No array, an all-missing array, or one made only of modifier values counts as
                // needing a download.
                if (matchingArray == null) return true;
                if (matchingArray.isCompletelyMissing()) return true;
                return hasOnlyValuesFromModifiers(matchingArray);
            }
        }
        return false;
    }

    /**
     * Reads forecastSearchPeriod before scheduleNewDataImportRequests stores the new one, so the
     * gap check below follows the value kept from the last successful scheduling.
     */
    private boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries) {
        // With no forecast search period, a simulated historical series counts as needing a
        // download when it is absent, empty, all missing, or has any COMPLETED_UNRELIABLE flag.
        if (forecastSearchPeriod == Period.NEVER) {
            for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
                if (fewsTimeSeriesHeader.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL) {
                    continue;
                }
                TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeries.get(fewsTimeSeriesHeader);
                if (timeSeriesArray == null || timeSeriesArray.isEmpty())
                    return true;
                if (timeSeriesArray.isCompletelyMissing())
                    return true;
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    if (timeSeriesArray.getFlag(j) == Flag.Bytes.COMPLETED_UNRELIABLE) return true;
                }
            }
        }
        // Archive-integration headers need a download when their array is absent, empty or all
        // missing, or holds no reliable unmodified value.
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if ((fewsTimeSeriesHeader.getSingleSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) &&
                (fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION)) {
                continue;
            }
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeries.get(fewsTimeSeriesHeader);
            if (timeSeriesArray == null || timeSeriesArray.isEmpty() || timeSeriesArray.isCompletelyMissing())
                return true;
            else if (!containsUnmodifiedReliableValues(timeSeriesArray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: values [unreliable, reliable but from a modifier, reliable and imported] return
     * true at index 2; an empty array returns false.
     */
    private static boolean containsUnmodifiedReliableValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (!timeSeriesArray.isValueUnreliable(i) && timeSeriesArray.getValueSource(i) != ValueSource.Bytes.MODIFIER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the selection, period and flag whether or not it returns true, so the next build call
     * always uses the latest selection. It returns true when new groups or any of the three
     * download checks need archive data.
     */
    public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders selectedTimeSeries, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries,
                                                 Period period, boolean allowDownloadingSimulatedDataSets, Period setForecastSearchPeriod) {
        // Computed before the fields are overwritten because the comparison reads the previous
        // period and keys.
        TimeSeriesKeys newTimeseries = getNewlyDownloadableTimeSeriesGroups(timeSeries, period);
        this.timeSeriesArrays = timeSeries;
        this.fewsTimeSeriesHeaders = selectedTimeSeries;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;

        // Runs regardless of allowDownloadingSimulatedDataSets, while the two checks below are
        // skipped when the flag is false.
        boolean downloadSimulatedHistorical = downloadSimulatedHistoricalFromArchive(timeSeries);
        boolean downloadSimulations = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(selectedTimeSeries, timeSeries);
        boolean downloadExternalForecast = allowDownloadingSimulatedDataSets && downloadExternalForecasts(selectedTimeSeries, timeSeries);

        if (newTimeseries.isEmpty() && !downloadSimulatedHistorical
            && !downloadSimulations && !downloadExternalForecast) {
            return false;
        }
        // Set only on a true result; a false result keeps the previous forecast search period.
        forecastSearchPeriod = setForecastSearchPeriod;
        // An empty key set (nothing new) keeps the previous keys, so a repeated identical
        // selection keeps comparing equal.
        if (!newTimeseries.isEmpty()) selectedTimeSeriesKeys = newTimeseries;
        return true;
    }

    /**
     * Scans the arrays, not the selected headers, and returns true on the first missing value in a
     * qualifying array.
     */
    private static boolean downloadSimulatedHistoricalFromArchive(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries) {
        for (int i = 0; i < timeSeries.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeries.get(i);
            FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            // SIMULATED_HISTORICAL always qualifies, while SIMULATED_FORECASTING qualifies only
            // when its set has a historical simulated set; for example a forecast series without
            // one is skipped even with gaps.
            if ((header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ||
                header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) &&
                (header.getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet() != null ||
                     header.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING)) {
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    if (timeSeriesArray.isMissingValue(j)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks all three lists and stops at the first source with queued primary requests.
     */
    public boolean hasQueuedPrimaryDataImportRequests() {
        for (ArchiveSeamlessIntegration externalHistoricalSeamless : externalHistoricalSeamlessIntegrations) {
            if (externalHistoricalSeamless.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }

        for (ArchiveSeamlessIntegration externalForecastSeamless : externalForecastSeamlessIntegrations) {
            if (externalForecastSeamless.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }

        for (ArchiveSeamlessIntegration simulatedForecastSeamless : simulatedForecastSeamlessIntegrations) {
            if (simulatedForecastSeamless.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only external historical sources hold secondary requests, matching importFromSecondaryQueue.
     */
    public boolean hasQueuedSecondaryDataImportRequests() {
        for (ExternalHistoricalSeamlessIntegration externalHistoricalSeamless : externalHistoricalSeamlessIntegrations) {
            if (externalHistoricalSeamless.hasQueuedSecondaryDataImportRequests()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the queues of every source in all three lists.
     */
    public void clearDataImportRequestQueue() {
        externalForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        externalHistoricalSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        simulatedForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
    }

    /**
     * Returns the map from the first external forecast source with a non-empty result, or an empty
     * map when none has one.
     */
    public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period period, int valueType) {
        long s = System.nanoTime();
        try {
            for (ExternalForecastSeamlessIntegration externalForecastSeamlessIntegration : externalForecastSeamlessIntegrations) {
                Map<Long, ForecastTimesWithEnsembles> timesAndTimeSteps = externalForecastSeamlessIntegration.searchForExternalForecastTimesAndTimeSteps(timeSeriesSets, period, valueType);
                if (!timesAndTimeSteps.isEmpty()) {
                    // Copies the keys and turns each ForecastTimesWithEnsembles into a Box of its
                    // time set and ensemble member ids.
                    return timesAndTimeSteps.keySet().stream().collect(Collectors.toMap(k -> k, k -> timesAndTimeSteps.get(k).toBox()));
                }
            }
            return Collections.emptyMap();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - s,RunTimeStatistics.TYPE.GET_TIMES_AND_TIMESTEPS);
        }
    }
    /**
     * Identity check, so only the shared NONE instance reports true.
     */
    @Override
    public boolean isNone() {
        return this == NONE;
    }
	/**
	 * Time and relative path of the state found for one module instance in a catalogue record.
	 */
	private record StateTimeAndPath(long time, String relativePath) {}
}
