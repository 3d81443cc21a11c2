/*
 * Gathers several archive back ends behind one ExternalDataSources object: the open archive
 * reached through the catalogue client, CF-compliant NetCDF storages, an optional archive
 * database, and any configured Kiwis WaterML sources. The constructor sorts their integrations
 * into three lists by kind: external forecast, external historical and simulated forecast. Lookup
 * methods ask the integrations of the matching list in registration order and return the first
 * non-empty answer, while queue operations go to every integration. scheduleNewDataImportRequests
 * decides whether anything needs downloading and stores the request state.
 * buildExternalDataSourceImportRequests then turns that stored state into import requests, which
 * the importFrom queue methods process.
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

public final class OpenArchiveExternalDataSources implements ExternalDataSources, None {
    private static final Logger log = LogManager.getLogger();
    /**
     * Null object for when no archive is configured: every query returns an empty or false result
     * and every action does nothing. The exceptions are searchForExternalForecastTimes, which
     * returns null, and isNone, which returns true.
     */
    public static final ExternalDataSources NONE = new ExternalDataSources() {
        public void importFromPrimaryQueue() {
        }

        public void importFromSecondaryQueue() {
        }

        public void dispose() {
        }

        public Location getLocation(String locationAlias) {
            return Location.NONE;
        }

        public boolean isCatalogueConnected() {
            return false;
        }

        public void buildExternalDataSourceImportRequests() {
        }

        public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> yearList, Period period) {
        }

        public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period) {
            return Collections.emptySet();
        }

        public Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
            return Collections.emptySet();
        }

        public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int timeZeroSelection) {
            return Collections.emptySet();
        }

        public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period dataPeriod) {
            return Clasz.longs.emptyList();
        }

        public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period period, int timeZeroSelection, RegionConfig regionConfig) {
            return Collections.emptySet();
        }

        public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period period, int timeZeroSelection) {
            // Returns null rather than an empty list, the same as the real implementation does
            // when no integration finds forecast times.
            return null;
        }

        public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                                     TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                     Period period,
                                                     boolean allowDownloadingSimulatedDataSets,
                                                     Period forecastSearchPeriod) {
            return false;
        }

        public boolean hasQueuedPrimaryDataImportRequests() {
            return false;
        }

        public boolean hasQueuedSecondaryDataImportRequests() {
            return false;
        }

        public void clearDataImportRequestQueue() {
        }

        public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period forecastSearchPeriod, int timeZeroSelection) {
            return Collections.emptyMap();
        }

        public boolean isNone() {
            return true;
        }
    };
    /**
     * Request state recorded by scheduleNewDataImportRequests and read later by
     * buildExternalDataSourceImportRequests; it stays null until the first schedule call.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = null;
    private FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
    /**
     * Stays NEVER until a schedule call returns true. While it is NEVER, stitched simulated
     * historical requests are built and the historical-simulated check in
     * downloadSimulationsFromArchive runs.
     */
    private Period forecastSearchPeriod = Period.NEVER;
    /**
     * External historical keys chosen by the last schedule call that returned true; compared with
     * the next candidate set to detect an unchanged request.
     */
    private TimeSeriesKeys selectedTimeSeriesKeys = new TimeSeriesKeys();
    private Period period = null;
    private boolean allowDownloadingSimulatedDataSets = false;
    private CatalogueClient catalogueClient;
    private DataStore dataStore;
    /**
     * The three lists keep registration order from the constructor, which decides which
     * integration answers first in the first-non-empty lookups below.
     */
    private final List<ExternalForecastSeamlessIntegration> externalForecastSeamlessIntegrations = new ArrayList<>();
    private final List<ExternalHistoricalSeamlessIntegration> externalHistoricalSeamlessIntegrations = new ArrayList<>();
    private final List<SimulatedForecastSeamlessIntegration> simulatedForecastSeamlessIntegrations = new ArrayList<>();

    /**
     * Historical integrations import first, then external forecasts, then simulated forecasts.
     */
    public void importFromPrimaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
        externalForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
        simulatedForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::importFromPrimaryQueue);
    }

    /**
     * Only external historical integrations have a secondary queue; this matches
     * hasQueuedSecondaryDataImportRequests.
     */
    public void importFromSecondaryQueue() {
        externalHistoricalSeamlessIntegrations.forEach(ExternalHistoricalSeamlessIntegration::importFromSecondaryQueue);
    }

    public OpenArchiveExternalDataSources(CatalogueClient catalogueClient, DataStore dataStore, RegionConfig regionConfig, boolean createSqlDumpFiles, boolean useTestSimulated, HttpHeadersProvider httpHeadersProvider) {
        // The catalogueClient field must be set before the add methods run, because the open
        // archive and NetCDF integrations read the field rather than a parameter.
        this.dataStore = dataStore;
        this.catalogueClient = catalogueClient;
        Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
        // Registration order is open archive, NetCDF storage, archive database, then Kiwis. Open
        // archive integrations are therefore consulted first by every lookup that stops at the
        // first non-empty result.
        addOpenArchiveSeamlessIntegration(dataStore, regionConfig, createSqlDumpFiles, httpHeadersProvider);
        addNetcdfStorageSeamlessIntegration(dataStore, regionConfig, archives);
        addArchiveDatabaseSeamlessIntegration(dataStore, regionConfig, useTestSimulated, archives);
        // Kiwis WaterML sources only feed the external historical list, so they also take part in
        // location alias, available years and yearly download calls.
        archives.getKiwisWaterMLSeamlessIntegrations().forEach(kiwisWaterML -> externalHistoricalSeamlessIntegrations.add(
                new KiwisWaterMlSeamlessIntegration(kiwisWaterML, regionConfig, dataStore)
        ));
    }

    /**
     * Registers one integration of each kind that all share a single archive database reader.
     * Nothing is added when the settings are the NONE constant.
     */
    private void addArchiveDatabaseSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, boolean testSimulated, Archives archives) {
        if (archives.getArchiveDatabaseSettings() == ArchiveDatabaseSettings.NONE) {
            return;
        }
        try {
            // The boolean passed to HeaderProvider is fixed to false here, and the archive
            // integration system activity descriptor is taken from the data store runs.
            HeaderProvider headerProvider = new HeaderProvider(regionConfig, dataStore, dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), false);
            // The reader is loaded through this class's class loader. A failure here or in any
            // later constructor is logged and swallowed, so construction of the outer object still
            // succeeds; integrations added before the failure stay registered.
            ArchiveDatabaseTimeSeriesReader archiveReader = ArchiveDatabaseLoader.loadReader(
                    archives.getArchiveDatabaseSettings(),
                    this.getClass().getClassLoader(),
                    testSimulated,
                    headerProvider);
            ExternalForecastSeamlessIntegration archiveExternalForecastSeamlessIntegration = new ExternalForecastArchiveDatabaseSeamlessIntegration(
                    archiveReader,
                    dataStore,
                    regionConfig
            );
            externalForecastSeamlessIntegrations.add(archiveExternalForecastSeamlessIntegration);
            SimulatedForecastSeamlessIntegration archiveSimulatedForecastSeamlessIntegration = new SimulatedForecastArchiveDatabaseSeamlessIntegration(
                    archiveReader,
                    dataStore,
                    regionConfig
            );
            simulatedForecastSeamlessIntegrations.add(archiveSimulatedForecastSeamlessIntegration);
            ExternalHistoricalSeamlessIntegration archiveExternalHistoricalSeamlessIntegration = new ExternalHistoricalArchiveDatabaseSeamlessIntegration(
                    archiveReader,
                    dataStore,
                    regionConfig
            );
            externalHistoricalSeamlessIntegrations.add(archiveExternalHistoricalSeamlessIntegration);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Adds a NetCDF forecast and a NetCDF historical integration only when at least one external
     * CF-compliant NetCDF storage is configured; there is no simulated variant.
     */
    private void addNetcdfStorageSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, Archives archives) {
        if (archives.getExternalCFCompliantNetCdfStorages().isEmpty()) {
            return;
        }
        ExternalForecastSeamlessIntegration netCdfForecastSeamlessIntegration = new ExternalForecastNetcdfStorageSeamlessIntegration(
                dataStore,
                catalogueClient,
                regionConfig
        );
        externalForecastSeamlessIntegrations.add(netCdfForecastSeamlessIntegration);
        ExternalHistoricalSeamlessIntegration netCdfHistoricalSeamlessIntegration = new ExternalHistoricalNetcdfStorageSeamlessIntegration(
                dataStore,
                catalogueClient,
                regionConfig
        );
        externalHistoricalSeamlessIntegrations.add(netCdfHistoricalSeamlessIntegration);
    }

    /**
     * Always registers the open archive integrations, with no configuration check. All three get
     * the same catalogue client, SQL dump flag and HTTP headers provider.
     */
    private void addOpenArchiveSeamlessIntegration(DataStore dataStore, RegionConfig regionConfig, boolean createSqlDumpFiles, HttpHeadersProvider httpHeadersProvider) {
        ExternalForecastSeamlessIntegration openArchiveExternalForecastSeamlessIntegration = new ExternalForecastOpenArchiveSeamlessIntegration(
                dataStore,
                catalogueClient,
                regionConfig,
                createSqlDumpFiles,
                httpHeadersProvider
        );
        externalForecastSeamlessIntegrations.add(openArchiveExternalForecastSeamlessIntegration);
        ExternalHistoricalSeamlessIntegration openArchiveExternalHistoricalSeamlessIntegration = new ExternalHistoricalOpenArchiveSeamlessIntegration(
                dataStore,
                catalogueClient,
                regionConfig,
                createSqlDumpFiles,
                httpHeadersProvider
        );
        externalHistoricalSeamlessIntegrations.add(openArchiveExternalHistoricalSeamlessIntegration);
        SimulatedForecastSeamlessIntegration openArchiveSimulatedForecastSeamlessIntegration = new SimulatedForecastOpenArchiveSeamlessIntegration(
                dataStore,
                catalogueClient,
                regionConfig,
                createSqlDumpFiles,
                httpHeadersProvider
        );
        simulatedForecastSeamlessIntegrations.add(openArchiveSimulatedForecastSeamlessIntegration);
    }

    /**
     * Clears the references to the client and data store, then disposes every integration in all
     * three lists. Methods that use catalogueClient or dataStore cannot be used afterwards.
     */
    public void dispose() {
        catalogueClient = null;
        dataStore = null;
        externalForecastSeamlessIntegrations.forEach(Disposable::dispose);
        externalHistoricalSeamlessIntegrations.forEach(Disposable::dispose);
        simulatedForecastSeamlessIntegrations.forEach(Disposable::dispose);
    }

    /**
     * Only external historical integrations that also implement LocationAliasProvider are asked.
     * The first one that resolves the alias to something other than Location.NONE wins, and NONE
     * is returned when none does.
     */
    public Location getLocation(String locationAlias) {
        for (ArchiveSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            if (integration instanceof LocationAliasProvider provider) {
                Location location = provider.getLocationAlias(locationAlias);
                if (location != Location.NONE) {
                    return location;
                }
            }
        }
        return Location.NONE;
    }

    public boolean isCatalogueConnected() {
        // A disconnection earlier in the current run reports false even if the catalogue is
        // running again now.
        if (catalogueClient.wasCatalogueDisconnectedDuringCurrentRun()) {
            return false;
        }
        return catalogueClient.isCatalogueRunning();
    }

    /**
     * Depends on the fields saved by scheduleNewDataImportRequests, so that call must come first.
     * Observed data requests are always built for every historical integration.
     */
    public void buildExternalDataSourceImportRequests() {
        externalHistoricalSeamlessIntegrations
                .forEach(i -> i.createImportRequestsForObservedData(period, timeSeriesArrays));

        // Stitched simulated historical requests are built only while no forecast search period
        // has been set. They are built before the allowDownloadingSimulatedDataSets check, so they
        // do not depend on that flag.
        if (forecastSearchPeriod == Period.NEVER) {
            for (SimulatedForecastSeamlessIntegration simulatedForecastSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
                simulatedForecastSeamlessIntegration.createImportRequestForStitchedSimulatedHistorical(period, timeSeriesArrays);
            }
        }
        if (!allowDownloadingSimulatedDataSets) {
            return;
        }

        // External forecast and simulated requests need the simulated downloading flag. Each
        // integration receives its own new FewsTimeSeriesHeaders wrapper built from the filtered
        // set.
        final Set<FewsTimeSeriesHeader> externalForecastHeaders = getExternalForecastHeaders();
        if (!externalForecastHeaders.isEmpty()) {
            for (ExternalForecastSeamlessIntegration externalForecastSeamlessIntegration : externalForecastSeamlessIntegrations) {
                externalForecastSeamlessIntegration.createImportRequestsForExternalForecasts(
                        new FewsTimeSeriesHeaders(externalForecastHeaders));
            }
        }

        final Set<FewsTimeSeriesHeader> simulatedHeaders = getSimulatedHeaders();
        if (!simulatedHeaders.isEmpty()) {
            for (SimulatedForecastSeamlessIntegration simulatedForecastSeamlessIntegration : simulatedForecastSeamlessIntegrations) {
                simulatedForecastSeamlessIntegration.createImportRequestsForSimulatedData(
                        new FewsTimeSeriesHeaders(simulatedHeaders), timeSeriesArrays, forecastSearchPeriod);
            }
        }
    }

    /**
     * Selects headers of type EXTERNAL_FORECASTING that are marked for download from the archive.
     * The HashSet drops duplicate headers according to their equals.
     */
    private Set<FewsTimeSeriesHeader> getExternalForecastHeaders() {
        final Set<FewsTimeSeriesHeader> externalForecastHeaders = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && header.isDownloadFromArchive()) {
                externalForecastHeaders.add(header);
            }
        }
        return externalForecastHeaders;
    }

    /**
     * Selects simulated headers whose own system activity descriptor, or the one on their task run
     * descriptor, is of type ARCHIVE_INTEGRATION.
     */
    private Set<FewsTimeSeriesHeader> getSimulatedHeaders() {
        final Set<FewsTimeSeriesHeader> simulatedHeaders = new HashSet<>();
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader header = fewsTimeSeriesHeaders.get(i);
            if (header.getTimeSeriesType().isSimulated()
                    && (header.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION
                    || header.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)) {
                simulatedHeaders.add(header);
            }
        }
        return simulatedHeaders;
    }

    /**
     * Forwarded to every external historical integration; the years themselves are not checked
     * here.
     */
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> yearList, Period period) {
        externalHistoricalSeamlessIntegrations.forEach(integration ->
                integration.scheduleDownloadForYearlyPeriod(fewsTimeSeriesHeaders, yearList, period));
    }

    /**
     * Returns the first non-empty year set in registration order, so later integrations are not
     * asked once one answers.
     */
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period) {
        for (ExternalHistoricalSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            Set<Integer> years = integration.getAvailableYears(fewsTimeSeriesHeaders, period);
            if (!years.isEmpty()) {
                return years;
            }
        }
        return Collections.emptySet();
    }

    /**
     * Chooses the integration list from the time series type. SIMULATED_HISTORICAL and
     * SIMULATED_FORECASTING share the simulated list, and any other type yields an empty set.
     */
    public Set<String> searchForModuleInstanceIdsInArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
        long start = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {

                return getModuleInstanceIds(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, period);

            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {

                return getModuleInstanceIds(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, period);

            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL
                    || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {

                return getModuleInstanceIds(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, period);
            }
            return Collections.emptySet();
        } finally {
            // In finally, so the elapsed time is recorded for early returns and exceptions alike.
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.GET_MODULE_INSTANCE_IDS);
        }
    }

    /**
     * Skips integrations that do not implement ModuleInstanceIdProvider. The first non-empty id
     * set is returned as is, with no merging across integrations.
     */
    private static Set<String> getModuleInstanceIds(final List<? extends ArchiveSeamlessIntegration> externalSeamlessIntegrations,
                                                    TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period) {
        for (ArchiveSeamlessIntegration integration : externalSeamlessIntegrations) {
            if (integration instanceof ModuleInstanceIdProvider) {
                Set<String> moduleInstanceIds = ((ModuleInstanceIdProvider) integration).getModuleInstanceIdsFromArchive(period, timeSeriesSet, location, ensemble);
                if (!moduleInstanceIds.isEmpty()) {
                    return moduleInstanceIds;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Same dispatch as searchForModuleInstanceIdsInArchive, but the time is recorded under the
     * ensembles timer.
     */
    @Override
    public Set<String> searchForEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int timeZeroSelection) {
        long start = System.nanoTime();
        try {
            if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {

                return getEnsembleMembers(externalForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, timeZeroSelection);

            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING
                    || timeSeriesSet.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {

                return getEnsembleMembers(simulatedForecastSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, timeZeroSelection);

            } else if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {

                return getEnsembleMembers(externalHistoricalSeamlessIntegrations, timeSeriesSet, location, ensemble, periods, timeZeroSelection);
            }

            return Collections.emptySet();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.GET_ENSEMBLES);
        }
    }

    /**
     * First integration implementing EnsembleMemberProvider with a non-empty answer wins; empty
     * when none qualifies.
     */
    private static Set<String> getEnsembleMembers(final List<? extends ArchiveSeamlessIntegration> externalSeamlessIntegrations,
                                                  TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periods, int timeZeroSelection) {
        for (ArchiveSeamlessIntegration integration : externalSeamlessIntegrations) {
            if (integration instanceof EnsembleMemberProvider) {
                final Set<String> ensembleMembers = ((EnsembleMemberProvider) integration).getEnsembleMembers(timeSeriesSet, location, ensemble, periods, timeZeroSelection);
                if (!ensembleMembers.isEmpty()) {
                    return ensembleMembers;
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * Only historical integrations that implement GridDataAvailableTimesProvider are asked. The
     * first non-empty list is returned, and an empty list otherwise.
     */
    public LongUnmodifiableList getAvailableTimesForObservedData(TimeSeriesSets timeSeriesSets, Period dataPeriod) {
        long start = System.nanoTime();
        try {
            for (ExternalHistoricalSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
                if (integration instanceof GridDataAvailableTimesProvider gridDataAvailableTimesProvider) {
                    LongUnmodifiableList availableTimes = gridDataAvailableTimesProvider.getAvailableTimesForGridData(timeSeriesSets, dataPeriod);
                    if (!availableTimes.isEmpty()) {
                        return availableTimes;
                    }
                }
            }
            return Clasz.longs.emptyList();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.GET_OBSERVED_TIMES);
        }
    }

    /**
     * Turns the simulated task runs found in the archive into module run descriptors registered in
     * the data store, creating the task run when it is unknown.
     */
    public Set<ModuleRunDescriptor> searchTaskRuns(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period period, int timeZeroSelection, RegionConfig regionConfig) throws DataStoreException {
        long start = System.nanoTime();
        try {
            final Set<ModuleRunDescriptor> moduleRunDescriptors = new LinkedHashSet<>();
            // A null or NEVER period returns the empty set without asking any integration, but the
            // timer is still recorded.
            if (period == null || period == Period.NEVER) {
                return moduleRunDescriptors;
            }

            // Every simulated integration is asked, unlike the first-non-empty lookups. The
            // LinkedHashSet keeps the order found and drops repeated descriptors, and null results
            // are skipped.
            for (SimulatedForecastSeamlessIntegration integration : simulatedForecastSeamlessIntegrations) {
                final List<SimulatedTaskRunInfo> simulatedTaskRuns = integration.getSimulatedTaskRuns(timeSeriesSet, location, moduleInstanceDescriptor, ensemble, period, timeZeroSelection);
                for (SimulatedTaskRunInfo taskRunInfo : simulatedTaskRuns) {
                    ModuleRunDescriptor moduleRunDescriptor = createModuleRunDescriptors(moduleInstanceDescriptor, ensemble, regionConfig, taskRunInfo);
                    if (moduleRunDescriptor == null) {
                        continue;
                    }
                    moduleRunDescriptors.add(moduleRunDescriptor);
                }
            }

            return moduleRunDescriptors;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.SEARCH_TASKRUNS);
        }
    }

    /**
     * Reuses the module run for a task run the data store already knows. Otherwise it registers an
     * archived task run and adds a module run for it.
     */
    private ModuleRunDescriptor createModuleRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, RegionConfig regionConfig, SimulatedTaskRunInfo taskRunInfo) throws DataStoreException {
        String taskRunIdentifier = taskRunInfo.taskRunId();
        String workflowIdentifier = taskRunInfo.workflowId();
        long taskRunTimeZero = taskRunInfo.timeZero();
        long dispatchTime = taskRunInfo.dispatchTime();
        // When the archived workflow id is not configured in the region, the first forecast
        // workflow stands in. That fallback is resolved before the existing task run check, so it
        // can throw even for a known task run.
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowIdentifier);
        if (workflowDescriptor == null) {
            workflowDescriptor = getFirstApplicableDescriptor(regionConfig);
        }

        if (dataStore.getRuns().getTaskRunDescriptors().get(taskRunIdentifier) != null) {
            final TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunIdentifier);
            final ModuleRunDescriptor existingModuleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            if (existingModuleRunDescriptor != null) {
                return existingModuleRunDescriptor;
            }
        }

        final TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunIdentifier, taskRunTimeZero, dispatchTime, workflowDescriptor);
        // addIfAbsent is called with the task run descriptor returned by addArchivedIfAbsent,
        // which may be an existing one.
        return dataStore.getRuns().getModuleRunDescriptors().addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
    }

    /**
     * Returns the first non-empty list of forecast times from the external forecast integrations
     * in registration order, and null when every list is empty.
     */
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location location, Ensemble ensemble, Period period, int timeZeroSelection) {
        long start = System.nanoTime();
        try {

            for (ExternalForecastSeamlessIntegration integration : externalForecastSeamlessIntegrations) {
                final LongUnmodifiableList forecastTimes = integration.searchForExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, location, ensemble, period, timeZeroSelection);
                if (!forecastTimes.isEmpty()) {
                    return forecastTimes;
                }
            }

            return null;
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.SEARCH_FORECAST_TIMES);
        }
    }

    /**
     * Archived task runs are always registered with type ARCHIVE_INTEGRATION, with task properties
     * built from the workflow and the archived time zero. The dispatch time comes from the archive
     * record.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunIdentifier, long taskRunTimeZero, long dispatchTime, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, taskRunTimeZero);
        SystemActivityType type = SystemActivityType.ARCHIVE_INTEGRATION;
        return dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunIdentifier, type, taskProperties, dispatchTime);
    }

    /**
     * Walks the region's workflows by index and returns the first whose isForecast is true. It
     * throws a RuntimeException when the region has no forecast workflow.
     */
    private static WorkflowDescriptor getFirstApplicableDescriptor(RegionConfig regionConfig) {
        for (int i = 0; i < regionConfig.getWorkflowDescriptors().size(); i++) {
            final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(i);
            if (workflowDescriptor.isForecast()) {
                return workflowDescriptor;
            }
        }
        throw new RuntimeException("no applicable descriptor found");
    }

    /**
     * Builds the keys of external historical series that belong to a group. The result is empty
     * when they match the last selection for the same period, which makes repeated identical
     * requests schedule nothing.
     */
    private TimeSeriesKeys getNewlyDownloadableTimeSeriesGroups(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, Period period) {
        TimeSeriesKeys downloadableTimeSeries = new TimeSeriesKeys();
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL && header.getTimeSeriesGroup() != null) {
                TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                // A header with a module instance id is added as is. Without one, the group is
                // expanded over its set's module instances; a set of three gives three keys for
                // that group and ensemble member, and a null set gives none.
                if (header.getModuleInstanceId() != null) {
                    downloadableTimeSeries.add(header);
                } else {
                    final ModuleInstanceSet moduleInstanceSet = header.getTimeSeriesSet().getModuleInstanceSet();
                    if (moduleInstanceSet != null) {
                        for (int j = 0; j < moduleInstanceSet.size(); j++) {
                            downloadableTimeSeries.add(timeSeriesGroup, moduleInstanceSet.get(j), header.getEnsembleMember());
                        }
                    }
                }
            }
        }
        // Compares against the fields before scheduleNewDataImportRequests overwrites them. The
        // period parameter must not be null, because fastEquals is called on it.
        if (downloadableTimeSeries.fastEquals(selectedTimeSeriesKeys) && period.fastEquals(this.period)) {
            return new TimeSeriesKeys();
        }
        return downloadableTimeSeries;
    }

    /**
     * Linear search by header equality; null when no array carries the header.
     */
    private static TimeSeriesArray<FewsTimeSeriesHeader> getMatchingArray(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.getHeader().equals(fewsTimeSeriesHeader)) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * True when every value came from a modifier, and also for an empty array because the loop
     * never runs.
     */
    private static boolean hasOnlyValuesFromModifiers(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray) {
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            if (timeSeriesArray.getValueSource(i) != ValueSource.MODIFIER.toByte()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one downloadable external forecast header has no array, an all-missing
     * array, or only modifier values. Headers of other types or not marked for archive download
     * are ignored.
     */
    private static boolean downloadExternalForecasts(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> existingTimeSeriesArrays) {
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            final FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING
                    || !fewsTimeSeriesHeader.isDownloadFromArchive()) {
                continue;
            }

            final TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray = getMatchingArray(existingTimeSeriesArrays, fewsTimeSeriesHeader);
            if (existingTimeSeriesArray == null) {
                return true;
            }
            if (existingTimeSeriesArray.isCompletelyMissing()) {
                return true;
            }
            if (hasOnlyValuesFromModifiers(existingTimeSeriesArray)) {
                return true;
            }
        }

        return false;
    }

    private boolean downloadSimulationsFromArchive(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> existingTimeSeriesArrays) {
        // Reads the stored forecastSearchPeriod, which at this point still holds the value from
        // the last schedule call that returned true, or NEVER before any such call.
        if (forecastSearchPeriod == Period.NEVER) {
            // fill the historical periods if the existing data is empty, missing or unreliable
            for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
                final FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
                if (fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
                    // An array counts as needing a download when it is absent, empty or all
                    // missing, or when any value is flagged COMPLETED_UNRELIABLE.
                    final TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray = existingTimeSeriesArrays.get(fewsTimeSeriesHeader);
                    if (existingTimeSeriesArray == null) {
                        return true;
                    } else if (existingTimeSeriesArray.isEmpty()) {
                        return true;
                    } else if (existingTimeSeriesArray.isCompletelyMissing()) {
                        return true;
                    } else {
                        for (int j = 0; j < existingTimeSeriesArray.size(); j++) {
                            if (existingTimeSeriesArray.getFlag(j) == Flag.Bytes.COMPLETED_UNRELIABLE) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // Runs whatever the forecast search period is, covering every header tied to archive
        // integration by its own descriptor or its task run's descriptor.
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            final FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getSingleSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION ||
                    fewsTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
                final TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray = existingTimeSeriesArrays.get(fewsTimeSeriesHeader);
                if (existingTimeSeriesArray == null) {
                    return true;
                } else if (existingTimeSeriesArray.isEmpty()) {
                    return true;
                } else if (existingTimeSeriesArray.isCompletelyMissing()) {
                    return true;
                } else if (!containsUnmodifiedReliableValues(existingTimeSeriesArray)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks for at least one value that is both reliable and not from a modifier. For two values,
     * the first unreliable and the second from a modifier, it returns false.
     */
    private static boolean containsUnmodifiedReliableValues(TimeSeriesArray<FewsTimeSeriesHeader> existingTimeSeriesArray) {
        for (int i = 0; i < existingTimeSeriesArray.size(); i++) {
            if (!existingTimeSeriesArray.isValueUnreliable(i)
                    && existingTimeSeriesArray.getValueSource(i) != ValueSource.Bytes.MODIFIER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the new request and reports whether anything needs downloading, so the caller knows
     * whether to build import requests. The newly downloadable keys must be computed before
     * this.period is replaced, or the unchanged check would compare the period with itself.
     */
    public boolean scheduleNewDataImportRequests(FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                                                 TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
                                                 Period period,
                                                 boolean allowDownloadingSimulatedDataSets,
                                                 Period forecastSearchPeriod) {
        final TimeSeriesKeys newlyDownloadableTimeSeriesGroups = getNewlyDownloadableTimeSeriesGroups(timeSeriesArrays, period);
        // These four fields are stored even when false is returned, so a later build call sees the
        // latest arrays, headers, period and flag.
        this.timeSeriesArrays = timeSeriesArrays;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;
        this.period = period;
        this.allowDownloadingSimulatedDataSets = allowDownloadingSimulatedDataSets;
        // Checked without the simulated downloading flag, unlike the next two checks, which need
        // the flag before looking at any header.
        final boolean downloadSimulatedHistoricalIfModified = downloadSimulatedHistoricalFromArchive(timeSeriesArrays);
        final boolean downloadAnySimulatedDataSets = allowDownloadingSimulatedDataSets &&
                downloadSimulationsFromArchive(fewsTimeSeriesHeaders, timeSeriesArrays);
        final boolean downloadExternalForecastsFromArchive = allowDownloadingSimulatedDataSets &&
                downloadExternalForecasts(fewsTimeSeriesHeaders, timeSeriesArrays);
        // For example, a repeat call with the same historical groups and period, no missing
        // simulated forecast values and the flag off returns false and keeps the previous
        // selection and forecast search period.
        if (newlyDownloadableTimeSeriesGroups.isEmpty() && !downloadSimulatedHistoricalIfModified && !downloadAnySimulatedDataSets && !downloadExternalForecastsFromArchive) {
            return false;
        }
        // Only updated when something is to be downloaded.
        this.forecastSearchPeriod = forecastSearchPeriod;
        selectedTimeSeriesKeys = newlyDownloadableTimeSeriesGroups;
        return true;
    }

    /**
     * True when a SIMULATED_FORECASTING series whose set has a historical simulated set contains
     * at least one missing value.
     */
    private static boolean downloadSimulatedHistoricalFromArchive(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader header = timeSeriesArray.getHeader();
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING &&
                    header.getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet() != null) {
                for (int j = 0; j < timeSeriesArray.size(); j++) {
                    if (timeSeriesArray.isMissingValue(j)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any integration in any of the three lists has a queued primary request, checking
     * historical ones first.
     */
    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        for (ArchiveSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            if (integration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        for (ArchiveSeamlessIntegration integration : externalForecastSeamlessIntegrations) {
            if (integration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        for (ArchiveSeamlessIntegration integration : simulatedForecastSeamlessIntegrations) {
            if (integration.hasQueuedPrimaryDataImportRequests()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasQueuedSecondaryDataImportRequests() {
        for (ExternalHistoricalSeamlessIntegration integration : externalHistoricalSeamlessIntegrations) {
            if (integration.hasQueuedSecondaryDataImportRequests()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the queues of every integration. The stored request state and the selected keys are
     * left unchanged.
     */
    public void clearDataImportRequestQueue() {
        externalForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        externalHistoricalSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
        simulatedForecastSeamlessIntegrations.forEach(ArchiveSeamlessIntegration::clearDataImportRequestQueue);
    }

    /**
     * Asks all external forecast integrations, not just NetCDF ones, and converts the first
     * non-empty map by turning each ForecastTimesWithEnsembles into a Box. Collectors.toMap gives
     * no key order guarantee.
     */
    @Override
    public Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeStepsInNetcdfStorage(TimeSeriesSets timeSeriesSets, Period forecastSearchPeriod, int timeZeroSelection) {
        long start = System.nanoTime();
        try {

            for (ExternalForecastSeamlessIntegration integration : externalForecastSeamlessIntegrations) {
                Map<Long, ForecastTimesWithEnsembles> result = integration.searchForExternalForecastTimesAndTimeSteps(timeSeriesSets, forecastSearchPeriod, timeZeroSelection);
                if (!result.isEmpty()) {
                    return result.keySet().stream()
                            .collect(Collectors.toMap(k -> k, k -> result.get(k).toBox()));
                }
            }

            return Collections.emptyMap();
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - start, RunTimeStatistics.TYPE.GET_TIMES_AND_TIMESTEPS);
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
