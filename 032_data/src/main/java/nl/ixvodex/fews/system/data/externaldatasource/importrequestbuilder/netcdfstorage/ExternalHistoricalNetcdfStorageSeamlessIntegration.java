/*
 * Serves observed data kept in CF-compliant NetCDF storages that an archive catalogue lists. The
 * static record lookup walks each configured storage that contains the series, maps internal ids
 * to external ids with the storage's id map, and asks the catalogue for observed metadata records
 * over a period. getAvailableTimesForGridData flattens those records to their time steps. Import
 * requests come from the observed request builder and go into one primary queue, which
 * importFromPrimaryQueue hands to the importer. The secondary queue, module instance, yearly
 * availability and download methods do nothing or return empty results, and location aliases are
 * resolved through the catalogue.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.regionconfig.LocationAliasRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalHistoricalSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.GridDataAvailableTimesProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.LocationAliasProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfStorageImporter;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongListBuilder;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class ExternalHistoricalNetcdfStorageSeamlessIntegration implements ExternalHistoricalSeamlessIntegration, LocationAliasProvider, ModuleInstanceIdProvider, GridDataAvailableTimesProvider {

    private final DataStore dataStore;

    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;
    private final NetcdfStorageObservedImportRequestsBuilder netcdfStorageObservedImportRequestsBuilder;
    private final NetcdfStorageImporter netcdfStorageImporter;

    /**
     * This is the only import queue. Requests from createImportRequestsForObservedData stay here
     * until it is cleared, and no secondary queue exists.
     */
    private final LinkedList<SingleExternalDataImportRequest> primaryImportQueue = new LinkedList<>();

    public ExternalHistoricalNetcdfStorageSeamlessIntegration(DataStore dataStore, CatalogueClient catalogueClient, RegionConfig regionConfig) {
        this.dataStore = dataStore;
        this.catalogueClient = catalogueClient;
        this.regionConfig = regionConfig;

        netcdfStorageObservedImportRequestsBuilder = new NetcdfStorageObservedImportRequestsBuilder(catalogueClient, dataStore, regionConfig);
        netcdfStorageImporter = new NetcdfStorageImporter(dataStore, regionConfig);
    }

    /**
     * Asks the catalogue for the alias and looks up its location id in the region config. When the
     * catalogue knows no such alias, it returns Location.NONE rather than null, so callers compare
     * against that constant.
     */
    @Override
    public Location getLocationAlias(String aliasId) {
        final LocationAliasRecord locationAlias = catalogueClient.getLocationAlias(aliasId);
        if (locationAlias != null) {
            return regionConfig.getLocations().get(locationAlias.getLocationId());
        } else {
            return Location.NONE;
        }
    }

    @Override
    public void importFromPrimaryQueue() {
        netcdfStorageImporter.importFromPrimaryQueue(primaryImportQueue);
    }

    @Override
    public void importFromSecondaryQueue() {
        // No secondary import queue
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
     * Always false, in line with the empty importFromSecondaryQueue.
     */
    @Override
    public boolean hasQueuedSecondaryDataImportRequests() {
        return false;
    }

    /**
     * No module instance ids are read from this storage; the result is always an empty set.
     */
    @Override
    public Set<String> getModuleInstanceIdsFromArchive(Period period, TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
        return Collections.emptySet();
    }

    /**
     * Splits the sets into one set per location present in the request period and collects records
     * for each set's first location at the period start. Every time step of every record is
     * appended in the order found, with no sorting or grouping. One location with two records of
     * steps {1, 2} and {3} adds 1, 2 and 3.
     */
    @Override
    public LongUnmodifiableList getAvailableTimesForGridData(TimeSeriesSets timeSeriesSets, Period requestPeriod) {
        final TimeSeriesSets timeSeriesSetsPerLocation = timeSeriesSets.createTimeSeriesSetPerLocation(
                timeSeriesSets.getLocations(requestPeriod), requestPeriod.getStartTime()
        );

        final LongListBuilder result = Clasz.longs.newListBuilder();

        for (int i = 0; i < timeSeriesSetsPerLocation.size(); i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSetsPerLocation.get(i);
            final Location location = timeSeriesSet.getLocations(requestPeriod.getStartTime()).getFirst();
            getNetcdfStorageObservedRecords(timeSeriesSet, catalogueClient, dataStore, regionConfig, location, requestPeriod)
                    .forEach(netcdfStorageObservedMetaDataRecord -> Arrays.stream(
                            ArchiveIntegrationUtil.getTimesForRecord(netcdfStorageObservedMetaDataRecord)).forEach(result::add)
                    );
        }

        return result.build();
    }

    /**
     * Returns the union of catalogue records across all configured storages for one series and
     * location. Inside the forEach lambda, return moves on to the next storage, so a storage that
     * lacks the series or whose id map is not found adds nothing. Every external id is searched
     * with only the main ensemble.
     */
    private static Set<NetcdfStorageObservedMetaDataRecord> getNetcdfStorageObservedRecords(TimeSeriesSet timeSeriesSet, CatalogueClient catalogueClient, DataStore dataStore, RegionConfig regionConfig, Location location, Period period) {
        // The id holders are reused for every storage within one call; location and parameter are
        // the same each time.
        final InternalId internalId = new InternalId();
        final ExternalIds externalIds = new ExternalIds();

        List<ExternalCFCompliantNetCdfStorage> externalCFCompliantNetCdfStorages = dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages();
        final Set<NetcdfStorageObservedMetaDataRecord> netcdfStorageObservedMetaDataRecords = new HashSet<>();

        externalCFCompliantNetCdfStorages.forEach(externalCFCompliantNetCdfStorage -> {
            if (!externalCFCompliantNetCdfStorage.containsTimeSeries(timeSeriesSet, location, regionConfig)) {
                return;
            }

            final String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
            final String storageId = externalCFCompliantNetCdfStorage.getId();

            final IdMap idMap = ArchiveIntegrationUtil.getIdMap(idMapId, dataStore.getConfig(), regionConfig);
            if (idMap == null) {
                return;
            }

            internalId.setLocation(location);
            internalId.setParameter(timeSeriesSet.getParameter());
            // A qualifier set is added only when the series has one, so unqualified series map
            // without qualifiers.
            if (timeSeriesSet.getQualifierSet() != QualifierSet.NONE) {
                internalId.setQualifierSet(timeSeriesSet.getQualifierSet());
            }

            idMap.toExternal(internalId, externalIds);

            for (int i = 0; i < externalIds.size(); i++) {
                final ExternalId externalId = externalIds.get(i);

                // Set.of throws if the external id carries a duplicate or null qualifier id.
                final Set<String> externalQualifierIds = Set.of(externalId.getQualifierIds());

                final ExternalTimeSeriesRecord externalTimeSeriesRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(
                        externalId.getLocationId(),
                        externalId.getParameterId(),
                        Ensemble.ONLY_MAIN
                );

                final String moduleInstanceDescriptorId = timeSeriesSet.getModuleInstanceDescriptor().getId();
                // The catalogue takes a list of search records; here it always holds exactly the
                // one record built for this external id.
                List<ExternalTimeSeriesRecord> externalTimeSeriesRecords = new ArrayList<>();
                externalTimeSeriesRecords.add(externalTimeSeriesRecord);
                // Each query is limited to this storage id, the series' module instance descriptor
                // id, the external qualifier ids and the period.
                final Set<NetcdfStorageObservedMetaDataRecord> results = catalogueClient.getNetcdStorageObservedMetaDataRecords(
                        storageId, moduleInstanceDescriptorId, externalQualifierIds, period, externalTimeSeriesRecords
                );

                netcdfStorageObservedMetaDataRecords.addAll(results);
            }
        });

        return netcdfStorageObservedMetaDataRecords;
    }

    /**
     * Builds requests for the headers over the given period and appends them to the primary queue;
     * they are imported only when importFromPrimaryQueue runs.
     */
    @Override
    public void createImportRequestsForObservedData(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesHeaders) {
        final List<SingleExternalDataImportRequest> importRequests = netcdfStorageObservedImportRequestsBuilder.createImportRequests(
                period, timeSeriesHeaders
        );
        primaryImportQueue.addAll(importRequests);
    }

    /**
     * Yearly availability is not offered: this always returns an empty set, and
     * scheduleDownloadForYearlyPeriod below does nothing.
     */
    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, Period period) {
        return Collections.emptySet();
    }

    @Override
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, List<Integer> years, Period period) {
    }

    /**
     * Only empties the queue; the data store, catalogue client and region config are left
     * untouched.
     */
    @Override
    public void dispose() {
        primaryImportQueue.clear();
    }
}
