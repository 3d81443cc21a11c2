/*
 * Collects several archive integrations into three lists, one each for external forecast, external
 * historical and simulated series, and answers each query by asking them in registration order,
 * mostly returning the first non-empty answer. A caller first hands the current headers, arrays
 * and period to scheduleNewDataImportRequests, which stores them and reports whether anything
 * needs downloading. buildExternalDataSourceImportRequests then turns that stored state into
 * import requests inside the integrations, and the importFrom…Queue methods carry out what was
 * queued. Search methods add their elapsed time to RunTimeStatistics, and NONE is an inert
 * implementation that returns empty results.
 */
package nl.ixvodex.fews.system.data.externaldatasource.catalogue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import nl.ixvodex.archive.client.CatalogueClient;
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
import nl.ixvodex.fews.system.data.requestbuilder.ExternalDataSources;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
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
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.None;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Because several lookups return the first non-empty answer, the order in which the constructor
 * fills the lists decides which source wins when more than one could answer.
 */
public final class OpenArchiveExternalDataSources implements ExternalDataSources, None {
    private static final Logger log = LogManager.getLogger();

    /**
     * Inert implementation for when no external data source is in use: every query answers with an
     * empty set, list or map, every boolean is false, and every action does nothing.
     */
    public static final ExternalDataSources NONE = new ExternalDataSources() {
        @Override
        public void importFromPrimaryQueue() {
        }

        @Override
        public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] eventTimeRanges, int timeZoneOffset) {
            return Collections.emptySet();
        }

        @Override
        public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period period) {
            return Clasz.longs.emptyList();
        }

        @Override
        public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders timeSeriesHeaders, List<Integer> years, Period period) {
        }

        // Returns an empty list here, so callers of NONE get an empty list and never null.
        @Override
        public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period searchPeriod, int rootSimulationStatus, LongMap<Period> eventTimeRanges) {
            return Clasz.longs.emptyList();
        }

        @Override
        public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period searchPeriod, int rootSimulationStatus) {
            return Collections.emptyMap();
        }

        public boolean hasQueuedPrimaryDataImportRequests() {
            return false;
        }

        @Override
        public boolean hasQueuedSecondaryDataImportRequests() {
            return false;
        }

        @Override
        public void importFromSecondaryQueue() {
        }

        @Override
        public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, Period period, boolean chosenDownLoadPeriod, Period forecastSearch) {
            return false;
        }

        public void buildExternalDataSourceImportRequests() {
        }

        @Override
        public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period period) {
            return Collections.emptySet();
        }

        public void clearDataImportRequestQueue() {
        }

        public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet set, ModuleInstanceDescriptor mid, Location loc, Ensemble ens, Period period, int status, RegionConfig region) {
            return Collections.emptySet();
        }

        @Override
        public void dispose() {
        }
    };
    /**
     * Integrations that serve external forecast series. The same object may sit in more than one
     * list; the archive database and open archive readers are each split into forecast, historical
     * and simulated parts.
     */
    private final List<ExternalForecastSeamlessIntegration> externalForecastSeamlessIntegrations = new ArrayList<>();
    /**
     * Integrations that serve external historical (observed) series, also the only ones asked for
     * location aliases, available years, grid times and secondary-queue imports.
     */
    private final List<ExternalHistoricalSeamlessIntegration> externalHistoricalSeamlessIntegrations = new ArrayList<>();
    /**
     * Integrations that serve simulated historical and simulated forecast series, including
     * archived task runs.
     */
    private final List<SimulatedForecastSeamlessIntegration> simulatedForecastSeamlessIntegrations = new ArrayList<>();
    /**
     * Arrays, headers and period from the latest scheduleNewDataImportRequests call, read later by
     * buildExternalDataSourceImportRequests; they stay null until that first call.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    /**
     * Period.NEVER means no forecast search, which enables the stitched simulated historical
     * branches; the field changes only when scheduleNewDataImportRequests returns true.
     */
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * Last non-empty set of external historical keys that was scheduled, used to tell whether a
     * new request adds anything.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    private Period period = null;
    /**
     * Gates the external forecast and simulated download checks and request building; replaced on
     * every scheduleNewDataImportRequests call.
     */
    private boolean allowDownloadingSimulatedDataSets = false;
    private CatalogueClient catalogueClient;
    private DataStore dataStore;

    /**
     * Runs the primary queues of every integration, historical first, then external forecast, then
     * simulated.
     */
    public void importFromPrimaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ExternalHistoricalSeamlessIntegration::importFromPrimaryQueue);
        externalForecastSeamlessIntegrations.forEach(ExternalForecastSeamlessIntegration::importFromPrimaryQueue);
        simulatedForecastSeamlessIntegrations.forEach(SimulatedForecastSeamlessIntegration::importFromPrimaryQueue);
    }

    /**
     * Only the external historical integrations have a secondary queue.
     */
    @Override
    public void importFromSecondaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ExternalHistoricalSeamlessIntegration::importFromSecondaryQueue);
    }

    /**
     * Registers the integrations in a fixed order: open archive for all three kinds, then NetCDF
     * storage, then the archive database, then each Kiwis WaterML entry as an external historical
     * source only.
     */
    public OpenArchiveExternalDataSources(CatalogueClient catalogueClient, DataStore dataStore, RegionConfig modelRegionConfig, boolean dataAccessDataImportAllowed, boolean allowNetcdfStorageDataImport, HttpHeadersProvider provider) {
        this.dataStore = dataStore;
        // catalogueClient must be assigned before the add… calls below, because the open archive
        // and NetCDF helpers read the field rather than the parameter.
        this.catalogueClient = catalogueClient;
        Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
        addOpenArchiveSeamlessIntegration(dataStore, modelRegionConfig, dataAccessDataImportAllowed, provider);
        // Archives comes from the data store's system config and decides which of the optional
        // sources below are added.
        addNetcdfStorageSeamlessIntegration(dataStore, modelRegionConfig, archives);
        addArchiveDatabaseSeamlessIntegration(dataStore, modelRegionConfig, allowNetcdfStorageDataImport, archives);
        archives.getKiwisWaterMLSeamlessIntegrations().forEach(
            waterML -> externalHistoricalSeamlessIntegrations.add(new KiwisWaterMlSeamlessIntegration(waterML, modelRegionConfig, dataStore))
        );
    }

    /**
     * Adds the archive database reader only when settings other than ArchiveDatabaseSettings.NONE
     * are configured. One reader serves all three lists, so either all three integrations are
     * added or, if any step throws, the error is logged and the remaining ones are skipped without
     * stopping construction.
     */
    private void addArchiveDatabaseSeamlessIntegration(DataStore dataStore, RegionConfig modelRegionConfig, boolean allowNetcdfStorageDataImport, Archives archives) {
        if (archives.getArchiveDatabaseSettings() != ArchiveDatabaseSettings.NONE) {
            try {
                // The headers built from archived data use the data store's archive integration
                // activity descriptor.
                HeaderProvider headerProvider = new HeaderProvider(modelRegionConfig, dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), false);
                // The reader is loaded through this class's class loader from the configured
                // settings.
                ArchiveDatabaseTimeSeriesReader provider = ArchiveDatabaseLoader.loadSeamlessIntegrationReader(archives.getArchiveDatabaseSettings(), getClass().getClassLoader(), headerProvider);
                externalForecastSeamlessIntegrations.add(new ExternalForecastArchiveDatabaseSeamlessIntegration(provider, dataStore, modelRegionConfig));
                simulatedForecastSeamlessIntegrations.add(new SimulatedForecastArchiveDatabaseSeamlessIntegration(provider, dataStore, modelRegionConfig));
                externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalArchiveDatabaseSeamlessIntegration(provider, dataStore, modelRegionConfig));
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * NetCDF storage adds forecast and historical integrations only, and only when at least one
     * CF-compliant NetCDF storage is configured; it has no simulated counterpart.
     */
    private void addNetcdfStorageSeamlessIntegration(DataStore dataStore, RegionConfig modelRegionConfig, Archives archives) {
        if (!archives.getExternalCFCompliantNetCdfStorages().isEmpty()) {
            externalForecastSeamlessIntegrations.add(new ExternalForecastNetcdfStorageSeamlessIntegration(dataStore, catalogueClient, modelRegionConfig));
            externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalNetcdfStorageSeamlessIntegration(dataStore, catalogueClient, modelRegionConfig));
        }
    }

    /**
     * The open archive is added unconditionally, so all three lists hold at least this entry; the
     * flag and the header provider are passed to each part unchanged.
     */
    private void addOpenArchiveSeamlessIntegration(DataStore dataStore, RegionConfig modelRegionConfig, boolean dataAccessDataImportAllowed, HttpHeadersProvider provider) {
        externalForecastSeamlessIntegrations.add(new ExternalForecastOpenArchiveSeamlessIntegration(dataStore, catalogueClient, modelRegionConfig, dataAccessDataImportAllowed, provider));
        externalHistoricalSeamlessIntegrations.add(new ExternalHistoricalOpenArchiveSeamlessIntegration(dataStore, catalogueClient, modelRegionConfig, dataAccessDataImportAllowed, provider));
        simulatedForecastSeamlessIntegrations.add(new SimulatedForecastOpenArchiveSeamlessIntegration(dataStore, catalogueClient, modelRegionConfig, dataAccessDataImportAllowed, provider));
    }

    /**
     * Clears the client and store references, so catalogue and data store calls on this object are
     * not possible after dispose.
     */
    @Override
    public void dispose() {
        catalogueClient = null;
        dataStore = null;
        externalForecastSeamlessIntegrations.forEach(Disposable::dispose);
    }

    /**
     * Asks only the external historical integrations that can resolve aliases and returns the
     * first result other than Location.NONE; Location.NONE comes back when none knows the id.
     */
    @Override
    public Location getLocation(String id) {
        for (ArchiveSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            if (integration instanceof LocationAliasProvider) {
                Location location = ((LocationAliasProvider) integration).getLocationAlias(id);
                if (location != Location.NONE) {
                    return location;
                }
            }
        }
        return Location.NONE;
    }

    /**
     * A disconnect seen at any point in the current run reports false, even if the catalogue
     * answers as running again now. Requires that dispose has not cleared catalogueClient.
     */
    @Override
    public boolean isCatalogueConnected() {
        if (catalogueClient.wasCatalogueDisconnectedDuringCurrentRun()) {
            return false;
        }
        return catalogueClient.isCatalogueRunning();
    }

    /**
     * Builds requests from the state stored by scheduleNewDataImportRequests, so that method must
     * run first. Observed data requests are always built for each historical integration. Stitched
     * simulated historical requests are built only when no forecast search period is set. External
     * forecast and simulated requests need the download flag and at least one matching header.
     */
    public void buildExternalDataSourceImportRequests() {
        externalHistoricalSeamlessIntegrations.forEach(i -> i.createImportRequestsForObservedData(period, timeSeriesArrays));
        // Compared by identity, so only the Period.NEVER constant itself counts as no forecast
        // search.
        if (forecastSearchPeriod == Period.NEVER) {
            for (SimulatedForecastSeamlessIntegration forecastSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
                forecastSeamlessIntegration.createImportRequestForStitchedSimulatedHistorical(period, timeSeriesArrays);
            }
        }
        // Without permission to download simulated data sets the method stops after the historical
        // and stitched requests.
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }
        Set<FewsTimeSeriesHeader> externalHeaders = getExternalForecastHeaders();
        if (!externalHeaders.isEmpty()) {
            for (ExternalForecastSeamlessIntegration forecastSeamlessIntegration : externalForecastSeamlessIntegrations) {
                // A fresh FewsTimeSeriesHeaders is built from the set for each integration.
                forecastSeamlessIntegration.createImportRequestsForExternalForecasts(new FewsTimeSeriesHeaders(externalHeaders));
            }
        }
        Set<FewsTimeSeriesHeader> simulatedSeries = getSimulatedHeaders();
        if (!simulatedSeries.isEmpty()) {
            for (SimulatedForecastSeamlessIntegration forecastSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
                // Simulated requests also get the stored arrays and forecast search period.
                forecastSeamlessIntegration.createImportRequestsForSimulatedData(new FewsTimeSeriesHeaders(simulatedSeries), timeSeriesArrays, forecastSearchPeriod);
            }
        }
    }

    /**
     * Selects headers that are external forecasts and flagged for download from the archive; the
     * HashSet drops duplicate headers and loses their order.
     */
    private Set<FewsTimeSeriesHeader> getExternalForecastHeaders() {
        Set<FewsTimeSeriesHeader> headers = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && fewsTimeSeriesHeader.isDownloadFromArchive()) {
                headers.add(fewsTimeSeriesHeader);
            }
        }
        return headers;
    }

    /**
     * Selects simulated headers whose own system activity or whose task run's system activity is
     * archive integration, so a series counts as archived by either route.
     */
    private Set<FewsTimeSeriesHeader> getSimulatedHeaders() {
        Set<FewsTimeSeriesHeader> headers = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getTimeSeriesType().isSimulated() &&
                (fewsTimeSeriesHeader.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION ||
                    fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)) {
                headers.add(fewsTimeSeriesHeader);
            }
        }
        return headers;
    }

    /**
     * Passes the chosen years and period to every external historical integration; none is skipped
     * even if an earlier one took the request.
     */
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders timeSeriesHeaders, List<Integer> intervalYears, Period selectedPeriod) {
        externalHistoricalSeamlessIntegrations.forEach(externalHistoricalSeamlessIntegration -> externalHistoricalSeamlessIntegration.scheduleDownloadForYearlyPeriod(timeSeriesHeaders, intervalYears, selectedPeriod));
    }

    /**
     * Returns the years of the first external historical integration that reports any, for example
     * {2019, 2020} from the first and nothing from the rest; an empty set means no integration
     * knows any year for these headers.
     */
    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders headers, Period period) {
        for (ExternalHistoricalSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            Set<Integer> years = integration.getAvailableYears(headers, period);
            if (!years.isEmpty()) {
                return years;
            }
        }
        return Collections.emptySet();
    }

    /**
     * Chooses the list by series type: external forecast, external historical, or the simulated
     * list for both simulated types. Any other type yields an empty set. The finally block records
     * the elapsed time even on early return or exception.
     */
    @Override
    public Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period searchPeriod) {
        long startTime = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                return getModuleInstanceIds(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, searchPeriod);
            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                return getModuleInstanceIds(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, searchPeriod);
            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
                return getModuleInstanceIds(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, searchPeriod);
            }

            return Collections.emptySet();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_MODULE_INSTANCE_IDS);
        }
    }

    /**
     * Only integrations that implement ModuleInstanceIdProvider are asked; the first non-empty set
     * is returned unchanged and the rest are not consulted.
     */
    private static Set<String> getModuleInstanceIds(List<? extends ArchiveSeamlessIntegration> seamlessIntegrations, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period searchPeriod) {
        for (ArchiveSeamlessIntegration seamlessIntegration : seamlessIntegrations) {
            if (seamlessIntegration instanceof ModuleInstanceIdProvider) {
                Set<String> properties = ((ModuleInstanceIdProvider) seamlessIntegration).getModuleInstanceIdsFromArchive(searchPeriod, timeSeriesSet, location, ensemble);
                if (!properties.isEmpty()) {
                    return properties;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Same dispatch by series type as the module instance search, with the elapsed time recorded
     * under the ensembles timer.
     */
    public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] eventTimeRanges, int timeZoneOffset) {
        long startTime = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                return getEnsembleMembers(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, eventTimeRanges, timeZoneOffset);
            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ||
                timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
                return getEnsembleMembers(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, eventTimeRanges, timeZoneOffset);
            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                return getEnsembleMembers(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, eventTimeRanges, timeZoneOffset);
            }

            return Collections.emptySet();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_ENSEMBLES);
        }
    }

    /**
     * Only EnsembleMemberProvider integrations are asked; the first non-empty member set wins.
     */
    private static Set<String> getEnsembleMembers(List<? extends ArchiveSeamlessIntegration> seamlessIntegrations, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] eventTimeRanges, int timeZoneOffset) {
        for (ArchiveSeamlessIntegration seamlessIntegration : seamlessIntegrations) {
            if (seamlessIntegration instanceof EnsembleMemberProvider) {
                Set<String> result = ((EnsembleMemberProvider) seamlessIntegration).getEnsembleMembers(timeSeriesSet, location, ensemble, eventTimeRanges, timeZoneOffset);
                if (!result.isEmpty()) {
                    return result;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Only external historical integrations that provide grid available times are asked; the
     * parameter is a Period despite its name, and the first non-empty list is returned.
     */
    @Override
    public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period timeZero) {
        long t0 = System.nanoTime();
        try {
            for (ExternalHistoricalSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
                if (integration instanceof GridDataAvailableTimesProvider) {
                    LongUnmodifiableList availableTimesForGridData = ((GridDataAvailableTimesProvider) integration).getAvailableTimesForGridData(timeSeriesSets, timeZero);
                    if (!availableTimesForGridData.isEmpty()) {
                        return availableTimesForGridData;
                    }
                }
            }
            return Clasz.longs.emptyList();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - t0, RunTimeStatistics.TYPE.GET_OBSERVED_TIMES);
        }
    }

    /**
     * Unlike the first-answer lookups, this collects task runs from every simulated integration
     * into one LinkedHashSet, which drops a module run found twice and keeps the order of
     * discovery. A null or NEVER calculation period returns an empty set at once. The int
     * parameter named forecastSearchPeriod hides the field of that name and is what reaches the
     * integrations.
     */
    public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period calculationPeriod, int forecastSearchPeriod, RegionConfig modelRegionConfig) throws DataStoreException {
        long startTime = System.nanoTime();
        try {
            Set<ModuleRunDescriptor> taskRunDescriptors = new LinkedHashSet<>();
            if (calculationPeriod == null || calculationPeriod == Period.NEVER) {
                return taskRunDescriptors;
            }
            for (SimulatedForecastSeamlessIntegration forecastSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
                Set<SimulatedTaskRunInfo> simulatedTaskRuns = forecastSeamlessIntegration.getSimulatedTaskRuns(timeSeriesSet, location, moduleInstanceDescriptor, ensemble, calculationPeriod, forecastSearchPeriod);
                for (SimulatedTaskRunInfo simulatedTaskRun : simulatedTaskRuns) {
                    ModuleRunDescriptor descriptor = createModuleRunDescriptors(moduleInstanceDescriptor, ensemble, modelRegionConfig, simulatedTaskRun);
                    // Descriptors that come back null are left out of the result.
                    if (descriptor == null) {
                        continue;
                    }
                    taskRunDescriptors.add(descriptor);
                }
            }
            return taskRunDescriptors;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.SEARCH_TASKRUNS);
        }
    }

    /**
     * Reuses the module run of an already known task run with this id when one exists for the
     * module instance and ensemble. Otherwise it looks the workflow up by id, falls back to the
     * first forecast workflow, registers an archived task run and adds the module run if absent.
     * DataStoreException from the store propagates.
     */
    private ModuleRunDescriptor createModuleRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, RegionConfig modelRegionConfig, SimulatedTaskRunInfo simulatedTaskRuns) throws DataStoreException {
        String taskRunId = simulatedTaskRuns.taskRunId();
        String workflowId = simulatedTaskRuns.workflowId();
        long simulationStartTime = simulatedTaskRuns.timeZero();
        long changeTime = simulatedTaskRuns.dispatchTime();
        TaskRunDescriptor oldTaskRunDescriptor;
        if ((oldTaskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId)) != null) {
            ModuleRunDescriptor oldModuleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().get(oldTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
            if (oldModuleRunDescriptor != null) {
                return oldModuleRunDescriptor;
            }
        }
        WorkflowDescriptor descriptor = modelRegionConfig.getWorkflowDescriptors().get(workflowId);
        if (descriptor == null) {
            // Throws a RuntimeException when the region has no forecast workflow at all.
            descriptor = getFirstApplicableDescriptor(modelRegionConfig);
        }
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId, simulationStartTime, changeTime, descriptor);

        return dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
    }

    /**
     * Returns the first non-empty list of forecast times from the external forecast integrations,
     * or null, not an empty list, when none has any; callers must check for null. Elapsed time is
     * recorded either way.
     */
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period eventPeriodPerRootSimulationTime, int timeZoneOffset, LongMap<Period> initialStates) {
        long startTime = System.nanoTime();
        try {
            for (ExternalForecastSeamlessIntegration externalForecastSeamlessIntegration : externalForecastSeamlessIntegrations) {
                LongUnmodifiableList times = externalForecastSeamlessIntegration.searchForExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, location, ensemble, eventPeriodPerRootSimulationTime, timeZoneOffset, initialStates);
                if (!times.isEmpty()) {
                    return times;
                }
            }
            return null;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.SEARCH_FORECAST_TIMES);
        }
    }

    /**
     * Registers the task run as archived under ARCHIVE_INTEGRATION, with properties built from the
     * workflow and the simulation start time, and with the dispatch time as its change time; an
     * existing entry with this id is left as is.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId, long simulationStartTime, long changeTime, WorkflowDescriptor descriptor) throws DataStoreException {
        TaskProperties taskProperties = new TaskProperties(descriptor, simulationStartTime);
        return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId, SystemActivityType.ARCHIVE_INTEGRATION, taskProperties, changeTime);
    }

    /**
     * Scans workflows in configuration order and returns the first one that is a forecast.
     */
    private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig modelRegionConfig) {
        for (int i = 0; i < modelRegionConfig.getWorkflowDescriptors().size(); i++) {
            WorkflowDescriptor descriptor = modelRegionConfig.getWorkflowDescriptors().get(i);
            if (descriptor.isForecast()) {
                return descriptor;
            }
        }
        throw new RuntimeException("no applicable descriptor found");
    }

    /**
     * Builds keys for the external historical arrays that have a time series group. A header with
     * a module instance id gives one key; otherwise one key is added per module instance in the
     * set's module instance set, none if that set is null. When both the keys and the period equal
     * what was last scheduled, an empty key set is returned, meaning nothing new to download.
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                                Period period) {
        TimeSeriesKeys keys = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            if (header.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL || header.getTimeSeriesGroup() == null)
                continue;
            TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            if (header.getModuleInstanceId() != null) {
                keys.add(header);
            } else {
                ModuleInstanceSet moduleInstanceSet = header.getTimeSeriesSet().getModuleInstanceSet();
                if (moduleInstanceSet != null)
                    for (int j = 0; j < moduleInstanceSet.size(); j++)
                        keys.add(timeSeriesGroup, moduleInstanceSet.get(j), header.getEnsembleMember());
            }
        }
        // this.period still holds the previous call's period here, because
        // scheduleNewDataImportRequests computes the keys before overwriting the field.
        if (keys.fastEquals(selectedTimeSeriesKeys) && period.fastEquals(this.period)) {
            return new TimeSeriesKeys();
        }
        return keys;
    }

    /**
     * Linear scan that returns the first array whose header equals the given one, or null when
     * none matches.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> getMatchingArray(TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesArrays, FewsTimeSeriesHeader header) {
        for (int i = 0; i < fewsTimeSeriesArrays.size(); i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = fewsTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesArray.getHeader();
            if (fewsTimeSeriesHeader.equals(header)) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * True when every value came from a modifier; an empty array also gives true, because no value
     * disproves it.
     */
    private static boolean hasOnlyValuesFromModifiers(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
        for (int j = 0; j < timeSeriesArray.size(); j++) {
            byte valueSource = timeSeriesArray.getValueSource(j);
            if (valueSource != ValueSource.MODIFIER.toByte()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result rests on the first header that is an external forecast marked for download:
     * download when it has no array, when the array is completely missing, or when all its values
     * come from modifiers. False when no such header exists.
     */
    private static boolean downloadExternalForecasts(FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesArrays) {
        for (int i = 0; i < timeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && header.isDownloadFromArchive()) {
                TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = getMatchingArray(fewsTimeSeriesArrays, header);
                if (timeSeriesArray == null) {
                    return true;
                }
                if (timeSeriesArray.isCompletelyMissing()) {
                    return true;
                }
                return hasOnlyValuesFromModifiers(timeSeriesArray);
            }
        }
        return false;
    }

    /**
     * Decides whether simulated data must come from the archive. The first pass runs only when the
     * stored forecast search period is NEVER, and that is the value from the last successful
     * schedule call, since the new one is stored afterwards. Simulated historical series trigger a
     * download when absent, empty, completely missing or holding any COMPLETED_UNRELIABLE flag.
     */
    private boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        if (forecastSearchPeriod == Period.NEVER) {
            for (int i = 0; i < timeSeriesHeaders.size(); i++) {
                FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
                    TimeSeriesArray<FewsTimeSeriesHeader> tsArray = timeSeriesArrays.get(header);
                    if (tsArray == null || tsArray.isEmpty()) {
                        return true;
                    } else if (tsArray.isCompletelyMissing()) {
                        return true;
                    } else {
                        for (int j = 0; j < tsArray.size(); j++) {
                            if (tsArray.getFlag(j) == Flag.Bytes.COMPLETED_UNRELIABLE) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Any header linked to archive integration, directly or through its task run, triggers a
        // download when its array is absent, empty, completely missing, or has no reliable value
        // that a modifier did not produce.
        for (int i = 0; i < timeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            if (header.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION ||
                (header.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)) {
                TimeSeriesArray<FewsTimeSeriesHeader> tsArray = timeSeriesArrays.get(header);
                if (tsArray == null) {
                    return true;
                } else if (tsArray.isEmpty()) {
                    return true;
                } else if (tsArray.isCompletelyMissing()) {
                    return true;
                } else if (!containsUnmodifiedReliableValues(tsArray)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True as soon as one value is both reliable and not from a modifier. For example, one
     * unreliable value plus one reliable modifier value gives false, so the series is downloaded
     * again.
     */
    private static boolean containsUnmodifiedReliableValues(TimeSeriesArray<FewsTimeSeriesHeader> tsArray) {
        for (int j = 0; j < tsArray.size(); j++) {
            if (!tsArray.isValueUnreliable(j) && tsArray.getValueSource(j) != ValueSource.Bytes.MODIFIER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the arrays, headers, period and download flag for
     * buildExternalDataSourceImportRequests even when it returns false. Returns true when there
     * are new historical keys, missing simulated values, or, if simulated downloads are allowed,
     * archived simulations or external forecasts that need downloading.
     */
    public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, Period period, boolean allowDownloadingSimulatedDataSets, Period forecastSearchPeriod) {

        // Must run before this.period is overwritten below, because it compares against the
        // previous period.
        TimeSeriesKeys timeSeriesKeys = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);
        this.timeSeriesArrays = timeSeriesArrays;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;
        boolean hasTsToDownload = downloadSimulatedHistoricalFromArchive(timeSeriesArrays);
        boolean hasSimulationsFromArchive = allowDownloadingSimulatedDataSets && downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
        boolean hasExternalFromArchive = allowDownloadingSimulatedDataSets && downloadExternalForecasts(fewsTimeSeriesHeaders, timeSeriesArrays);
        if (timeSeriesKeys.isEmpty() && !hasTsToDownload && !hasSimulationsFromArchive && !hasExternalFromArchive) {
            return false;
        }
        // The forecast search period and the selected keys change only on the true path, and the
        // keys only when new ones were found, so an empty result keeps the earlier selection for
        // the next comparison.
        this.forecastSearchPeriod = forecastSearchPeriod;
        if (!timeSeriesKeys.isEmpty()) selectedTimeSeriesKeys = timeSeriesKeys;
        return true;
    }

    /**
     * Looks at simulated historical series always, and at simulated forecast series only when
     * their set has a historical simulated set; the first missing value found in such a series
     * returns true.
     */
    private static boolean downloadSimulatedHistoricalFromArchive(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        for (int k = 0; k < timeSeriesArrays.size(); k++) {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(k);
            FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ||
                header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
                // only look at series that are enabled to be downloaded from archive..
                if (header.getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet() != null ||
                    header.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING) {
                    for (int j = 0; j < timeSeriesArray.size(); j++) {
                        if (timeSeriesArray.isMissingValue(j)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any integration in any of the three lists still has primary imports queued; the
     * check stops at the first such integration.
     */
    public boolean hasQueuedPrimaryDataImportRequests() {
        for (ArchiveSeamlessIntegration archiveSeamlessIntegration : externalHistoricalSeamlessIntegrations) {
            if (archiveSeamlessIntegration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        for (ArchiveSeamlessIntegration archiveSeamlessIntegration : externalForecastSeamlessIntegrations) {
            if (archiveSeamlessIntegration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        for (ArchiveSeamlessIntegration archiveSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
            if (archiveSeamlessIntegration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only external historical integrations are checked, matching importFromSecondaryQueue.
     */
    @Override
    public boolean hasQueuedSecondaryDataImportRequests() {
        for (ExternalHistoricalSeamlessIntegration externalHistorical : externalHistoricalSeamlessIntegrations){
            if(externalHistorical.hasQueuedSecondaryDataImportRequests()){
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the queues of every integration in all three lists.
     */
    public void clearDataImportRequestQueue() {
        externalForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        externalHistoricalSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        simulatedForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
    }

    /**
     * Returns the first non-empty result of the external forecast integrations, with each
     * ForecastTimesWithEnsembles turned into a Box by toBox and the keys kept. The map
     * Collectors.toMap builds gives no ordering guarantee.
     */
    @Override
    public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period eventPeriodPerRootSimulationTime, int timeZoneOffset) {
        long startTime = System.nanoTime();
        try {
            for (ExternalForecastSeamlessIntegration externalForecastSeamlessIntegration : externalForecastSeamlessIntegrations) {
                Map<Long, ForecastTimesWithEnsembles> maxForecastTimes = externalForecastSeamlessIntegration.searchForExternalForecastTimesAndTimeSteps(timeSeriesSets, eventPeriodPerRootSimulationTime, timeZoneOffset);
                if (!maxForecastTimes.isEmpty()) {
                    return maxForecastTimes.keySet().stream().collect(Collectors.toMap(k -> k, k -> maxForecastTimes.get(k).toBox()));
                }
            }
            return Collections.emptyMap();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime, RunTimeStatistics.TYPE.GET_TIMES_AND_TIMESTEPS);
        }
    }

    public boolean isNone(){
        return (this == NONE);
    }

}
