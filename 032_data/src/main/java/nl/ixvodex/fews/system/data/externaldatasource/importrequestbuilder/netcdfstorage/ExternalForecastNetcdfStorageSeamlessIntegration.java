/*
 * Looks up forecast records held in CF-compliant NetCDF storages through an archive catalogue and
 * queues import requests for them. Every search goes through getNetcdfStorageForecastRecords. It
 * walks the configured storages, maps the internal location, parameter and qualifiers to external
 * ids with each storage's id map, and queries the catalogue once per external id. The public
 * search methods reduce those records to ensemble member names, to distinct forecast times, or to
 * time steps and members grouped per forecast time. createImportRequestsForExternalForecasts fills
 * the primary queue through the request builder, importFromPrimaryQueue hands that queue to the
 * importer, and clearDataImportRequestQueue and dispose empty it.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ForecastTimesWithEnsembles;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfStorageImporter;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;

public final class ExternalForecastNetcdfStorageSeamlessIntegration implements ExternalForecastSeamlessIntegration, EnsembleMemberProvider {

    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;

    private final RegionConfig regionConfig;

    private final NetcdfStorageForecastImportRequestsBuilder netcdfStorageImportRequestsBuilder;
    private final NetcdfStorageImporter netcdfStorageImporter;

    /**
     * Requests built by createImportRequestsForExternalForecasts build up here across calls until
     * the queue is cleared. This same list object is what importFromPrimaryQueue passes to the
     * importer.
     */
    private final LinkedList<SingleExternalDataImportRequest> primaryImportQueue = new LinkedList<>();

    public ExternalForecastNetcdfStorageSeamlessIntegration(DataStore dataStore, CatalogueClient catalogueClient, RegionConfig regionConfig) {
        this.dataStore = dataStore;
        this.catalogueClient = catalogueClient;
        this.regionConfig = regionConfig;

        // The builder and the importer get this instance's data store and region config, so both
        // resolve storages and locations against the same configuration as the searches here.
        netcdfStorageImportRequestsBuilder = new NetcdfStorageForecastImportRequestsBuilder(dataStore, regionConfig, catalogueClient);
        netcdfStorageImporter = new NetcdfStorageImporter(dataStore, regionConfig);
    }

    /**
     * Unions the ensemble member names of all matching records over every requested period. A
     * period with no matching storage or record adds nothing, so an empty array gives an empty
     * set. The attempt counter goes unchanged to each catalogue query.
     */
    @Override
    public Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location internalLocation, Ensemble ensemble, Period requestedImportPeriods[], int attempt) {

        Set<String> ensembleMembers = new HashSet<>();

        for (Period period : requestedImportPeriods) {
            this.getNetcdfStorageForecastRecords(timeSeriesSet, internalLocation, ensemble, period, attempt)
                    .forEach(netcdfStorageForecastMetaDataRecord -> ensembleMembers.addAll(netcdfStorageForecastMetaDataRecord.getEnsembleMembers()));
        }

        return ensembleMembers;
    }

    /**
     * Collects catalogue records for one time series set and location over one period. A storage
     * is skipped when it does not contain the series or when its id map cannot be resolved, so the
     * result can be empty. Records go into a HashSet, so a record that comes back for several
     * external ids or storages is kept once under its equals.
     */
    private Set<NetcdfStorageForecastMetaDataRecord> getNetcdfStorageForecastRecords(TimeSeriesSet timeSeriesSet, Location internalLocation, Ensemble ensemble, Period period, int attempt) {

        final HashSet<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = new HashSet<>();

        // These id holders are created once per call and refilled for each storage. Location and
        // parameter come from the arguments, so they are the same on every pass.
        final InternalId internalId = new InternalId();
        final ExternalIds externalIds = new ExternalIds();

        final List<ExternalCFCompliantNetCdfStorage> netCdfStorages = dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages();
        for (ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage : netCdfStorages) {
            if (!externalCFCompliantNetCdfStorage.containsTimeSeries(timeSeriesSet, internalLocation, regionConfig)) {
                continue;
            }

            final String archiveIdMapId = externalCFCompliantNetCdfStorage.getIdMapId();
            final String storageId = externalCFCompliantNetCdfStorage.getId();

            final IdMap idMap = ArchiveIntegrationUtil.getIdMap(archiveIdMapId, dataStore.getConfig(), regionConfig);

            if (idMap == null) {
                continue;
            }

            internalId.setLocation(internalLocation);
            internalId.setParameter(timeSeriesSet.getParameter());
            // A qualifier set is put on the internal id only when the series has one, so
            // unqualified series are mapped without qualifiers.
            if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
                internalId.setQualifierSet(timeSeriesSet.getQualifierSet());
            }

            idMap.toExternal(internalId, externalIds);

            for (int i = 0; i < externalIds.size(); i++) {
                final ExternalId externalId = externalIds.get(i);

                // Set.of makes an immutable set for the query and throws if the external id
                // carries a duplicate or null qualifier id.
                final Set<String> externalQualifierIds = Set.of(externalId.getQualifierIds());

                final ExternalTimeSeriesRecord searchRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(
                        externalId.getLocationId(),
                        externalId.getParameterId(),
                        ensemble
                );

                // Besides the external location, parameter and ensemble in the search record, the
                // query is narrowed to this storage id and to the series' module instance
                // descriptor id.
                final String moduleInstanceDescriptorId = timeSeriesSet.getModuleInstanceDescriptor().getId();
                final Set<NetcdfStorageForecastMetaDataRecord> results = catalogueClient.getExternalNetcdfStorageForecastRecords(
                        period, moduleInstanceDescriptorId, storageId, externalQualifierIds, searchRecord, attempt
                );

                netcdfStorageForecastMetaDataRecords.addAll(results);
            }
        }

        return netcdfStorageForecastMetaDataRecords;

    }

    @Override
    public void importFromPrimaryQueue() {
        netcdfStorageImporter.importFromPrimaryQueue(primaryImportQueue);
    }

    @Override
    public void clearDataImportRequestQueue() {
        primaryImportQueue.clear();
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryImportQueue.isEmpty();
    }

    /**
     * Returns each forecast time of the matching records once. The TimeSet works as a seen-set
     * because add returns true only for a new time: records with forecast times 100, 100 and 200
     * give a list holding 100 and 200. The list follows the iteration order of the record HashSet,
     * not time order.
     */
    @Override
    public LongUnmodifiableList searchForExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, Location internalLocation, Ensemble ensemble, Period period, int attempt) {
        final Set<NetcdfStorageForecastMetaDataRecord> records = this.getNetcdfStorageForecastRecords(
                timeSeriesSet, internalLocation, ensemble, period, attempt
        );

        final LongListBuilder forecastTimes = Clasz.longs.newListBuilder();
        final TimeSet checkDuplicateForecastTime = new TimeSet();

        records.forEach(record -> {
            if (checkDuplicateForecastTime.add(record.getForecastTime())) {
                forecastTimes.add(record.getForecastTime());
            }
        });

        return forecastTimes.build();
    }

    /**
     * Splits the sets into one set per location present in the period. It queries each with only
     * the main ensemble and its first location at the period start, then groups all records by
     * forecast time. Two records with forecast time T, steps {T+1, T+2} and {T+2, T+3}, and
     * members {a} and {b} give one entry for T with steps T+1, T+2 and T+3 and members a and b.
     */
    @Override
    public Map<Long, ForecastTimesWithEnsembles> searchForExternalForecastTimesAndTimeSteps(TimeSeriesSets timeSeriesSets, Period period, int attempt) {
        final Set<NetcdfStorageForecastMetaDataRecord> metaDataRecords = new HashSet<>();

        final TimeSeriesSets timeSeriesSetsPerLocation = timeSeriesSets.createTimeSeriesSetPerLocation(
                timeSeriesSets.getLocations(period), period.getStartTime()
        );

        for (int i = 0; i < timeSeriesSetsPerLocation.size(); i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSetsPerLocation.get(i);
            final Location location = timeSeriesSet.getLocations(period.getStartTime()).getFirst();
            Set<NetcdfStorageForecastMetaDataRecord> netcdfStorageForecastMetaDataRecords = this.getNetcdfStorageForecastRecords(
                    timeSeriesSet, location, Ensemble.ONLY_MAIN, period, attempt
            );
            metaDataRecords.addAll(netcdfStorageForecastMetaDataRecords);
        }

        final Map<Long, ForecastTimesWithEnsembles> map = new HashMap<>();
        metaDataRecords.forEach(record -> {
            // computeIfAbsent creates an empty entry the first time a forecast time appears, so
            // later records with that forecast time merge their steps and members into it.
            final ForecastTimesWithEnsembles forecastTimesWithEnsembles = map.computeIfAbsent(record.getForecastTime(),
                    (key) -> new ForecastTimesWithEnsembles(new TimeSet(), new HashSet<>())
            );
            Arrays.stream(ArchiveIntegrationUtil.getTimesForRecord(record)).forEach(forecastTimesWithEnsembles.timeSet()::add);
            forecastTimesWithEnsembles.ensembleMembers().addAll(record.getEnsembleMembers());
        });

        return map;
    }

    /**
     * Appends the built requests to the primary queue; nothing is imported until
     * importFromPrimaryQueue runs.
     */
    @Override
    public void createImportRequestsForExternalForecasts(FewsTimeSeriesHeaders forecastHeaders) {
        Collection<SingleExternalDataImportRequest> importRequests = netcdfStorageImportRequestsBuilder.createImportRequests(forecastHeaders);
        primaryImportQueue.addAll(importRequests);
    }

    /**
     * Only empties the queue; the data store, catalogue client and region config given to the
     * constructor are left untouched.
     */
    @Override
    public void dispose() {
        primaryImportQueue.clear();
    }
}
