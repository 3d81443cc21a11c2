/*
 * Turns external forecast time series headers into import requests for the CF-compliant NetCDF
 * storages listed in the system archive config. createImportRequests works in two passes. The
 * first pass maps each eligible header's location, parameter and qualifiers to external ids
 * through each matching storage's id map, and asks the catalogue client for forecast records. Each
 * record is stored under the pair of id map and record, together with the time series sets that
 * need it. The second pass turns every stored pair into one scalar or grid request. Parsed id maps
 * are cached per id map id for the life of the instance.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageForecastMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageGridImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageScalarImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NetcdfStorageForecastImportRequestsBuilder {
    private static final Logger log = LogManager.getLogger();

    /**
     * Filled only by getIdMap and never cleared, so every id map is parsed at most once per
     * builder instance.
     */
    private final Map<String, IdMap> cachedIdMaps = new HashMap<>();
    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;

    /**
     * All three arguments are checked for null before they are stored.
     */
    NetcdfStorageForecastImportRequestsBuilder(DataStore dataStore, RegionConfig regionConfig, CatalogueClient catalogueClient) {
        Arguments.require.notNull(dataStore).notNull(catalogueClient).notNull(regionConfig);
        this.catalogueClient = catalogueClient;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
    }

    /**
     * Returns the cached id map for idMapId, or parses the active id map config file with that id
     * and caches the result. A missing file or an exception while parsing is logged and gives null
     * without caching, so a later call tries again. Callers skip the storage when they get null.
     */
    private IdMap getIdMap(String idMapId, Config config, RegionConfig regionConfig) {
        if (cachedIdMaps.containsKey(idMapId))
            return cachedIdMaps.get(idMapId);
        ConfigFile file = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapId);
        if (file == null) {
            log.error("DataStore.Error: Cannot find id map config file for " + idMapId);
            return null;
        }
        try {
            IdMap idMap = IdMapFactory.createFromConfigFile(file, regionConfig, false, Long.MAX_VALUE);
            // putIfAbsent followed by get returns whichever map ends up stored for the id.
            cachedIdMaps.putIfAbsent(idMapId, idMap);
            return cachedIdMaps.get(idMapId);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Several headers whose sets reach the same record through the same id map end up in one
     * request that carries all their sets.
     */
    public List<SingleExternalDataImportRequest> createImportRequests(FewsTimeSeriesHeaders headers) {
        Archives archives = dataStore.getConfig().getSystemConfig().getArchives();
        Map<Box<IdMap, NetcdfStorageForecastMetaDataRecord>, Set<TimeSeriesSet>> importSets = new HashMap<>();
        for (int p = 0; p < headers.size(); p++) {
            FewsTimeSeriesHeader header = headers.get(p);
            // Only external forecast headers marked for archive download and carrying a forecast
            // time are handled. Long.MIN_VALUE in the forecast time means no time is set.
            if(header.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING || !header.isDownloadFromArchive() || header.getExternalForecastTime() == Long.MIN_VALUE)
                continue;

            // Both objects are reused for every storage of this header. toExternal writes the ids
            // matching internalId into externalIds.
            InternalId internalId = new InternalId();
            ExternalIds externalIds = new ExternalIds();
            archives.getExternalCFCompliantNetCdfStorages().forEach(externalCFCompliantNetCdfStorage -> {
                // A storage is skipped when it does not hold this header's set at this location,
                // or when its id map cannot be loaded.
                if(!externalCFCompliantNetCdfStorage.containsTimeSeries(header.getTimeSeriesSet(), header.getLocation(), regionConfig))
                    return;
                String idMapId = externalCFCompliantNetCdfStorage.getIdMapId();
                String storageId = externalCFCompliantNetCdfStorage.getId();
                IdMap idMap = getIdMap(idMapId, dataStore.getConfig(), regionConfig);
                if(idMap == null)
                    return;
                internalId.setLocation(header.getLocation());
                internalId.setParameter(header.getParameter());
                // The qualifier set is copied only when the header has one.
                if(header.getQualifierSet() != QualifierSet.NONE)
                    internalId.setQualifierSet(header.getQualifierSet());
                idMap.toExternal(internalId, externalIds);
                // One internal id can map to several external ids, and each one gets its own
                // catalogue query.
                for(int i = 0; i < externalIds.size(); i++) {
                    ExternalId externalId = externalIds.get(i);
                    Set<String> qualifiers = Set.of(externalId.getQualifierIds());
                    // The query combines the external location and parameter, the header's
                    // ensemble members, module instance and forecast time, the storage id and the
                    // external qualifier ids.
                    ExternalTimeSeriesRecord metaDataRecord = ArchiveIntegrationUtil.createExternalForecastRecordFromTimeSeriesSet(externalId.getLocationId(), externalId.getParameterId()
                            , header.getEnsembleMember().asList());
                    String moduleInstanceId = header.getModuleInstanceId();
                    Set<NetcdfStorageForecastMetaDataRecord> records = catalogueClient.getExternalNetcdfStorageForecastRecords(moduleInstanceId, storageId, qualifiers, metaDataRecord, header.getExternalForecastTime());
                    for(NetcdfStorageForecastMetaDataRecord record : records) {
                        // Sets are gathered per pair of id map and record, so several headers can
                        // share one entry.
                        Box<IdMap, NetcdfStorageForecastMetaDataRecord> box = new Box<>(idMap, record);
                        importSets.computeIfAbsent(box, key -> new HashSet<>());
                        importSets.get(box).add(header.getTimeSeriesSet());
                    }
                }
            });
        }

        List<SingleExternalDataImportRequest> importRequests = new ArrayList<>();
        // The storage is looked up again from the record's external storage id. Its id map comes
        // from the cache that the first pass filled.
        importSets.forEach((idMapMetaDataRecordBox, timeSeriesSets) -> {
            NetcdfStorageForecastMetaDataRecord metaDataRecord = idMapMetaDataRecordBox.getObject1();
            // The request period runs from the record's start time to its end time.
            Period period = new Period(idMapMetaDataRecordBox.getObject1().getStartTime(), idMapMetaDataRecordBox.getObject1().getEndTime());
            ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage = dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorage(idMapMetaDataRecordBox.getObject1().getExternalStorageId());
            IdMap idMap = getIdMap(externalCFCompliantNetCdfStorage.getIdMapId(), dataStore.getConfig(), regionConfig);
            // The value type of the first set in the group decides the request type. Scalar
            // requests carry the record itself. Grid requests carry the storage's OPeNDAP base URL
            // joined by a slash to the record's relative NetCDF path, the storage's layer-index
            // option and the record's forecast time.
            if (timeSeriesSets.iterator().next().getValueType() == TimeSeriesValueType.SCALAR)
                importRequests.add(new SingleNetcdfStorageScalarImportRequest(metaDataRecord, new TimeSeriesSets(timeSeriesSets), period, idMap));
            else {
                String openDapUrl = externalCFCompliantNetCdfStorage.getOpenDapUrl() + "/" + idMapMetaDataRecordBox.getObject1().getRelativePathNetcdfFile();
                importRequests.add(new SingleNetcdfStorageGridImportRequest(idMap, openDapUrl, new TimeSeriesSets(timeSeriesSets), period, externalCFCompliantNetCdfStorage.isUseLayerIndexAsLocationId(), metaDataRecord.getForecastTime()));
            }

        });
        return importRequests;
    }

}
