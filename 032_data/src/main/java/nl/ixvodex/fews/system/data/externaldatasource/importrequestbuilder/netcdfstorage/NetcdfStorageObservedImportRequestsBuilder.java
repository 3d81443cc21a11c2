/*
 * Builds import requests for external historical time series from the CF-compliant NetCDF storages
 * in the archive config. createImportRequests has an ObservedTimeSeriesOpenArchiveSearchRequest
 * split the import period into parts. For each part it groups the time series by parameter,
 * qualifier set, ensemble id and module instance id. createDownloadRequests asks each storage
 * which of those sets it holds, maps them to external ids and queries the catalogue for observed
 * records. It collects the sets per record and period part into a shared map. Each collected entry
 * then becomes one scalar or grid request. Id maps are parsed again from config on every lookup.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.netcdfstorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.externalstorage.NetcdfStorageObservedMetaDataRecord;
import nl.ixvodex.archive.util.metadata.timeseries.ExternalTimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.ExternalCFCompliantNetCdfStorage;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive.ObservedTimeSeriesOpenArchiveSearchRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageGridImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleNetcdfStorageScalarImportRequest;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class NetcdfStorageObservedImportRequestsBuilder {
    private final CatalogueClient catalogueClient;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    /**
     * The arguments are stored as given, without null checks.
     */
    NetcdfStorageObservedImportRequestsBuilder(CatalogueClient catalogueClient, DataStore dataStore, RegionConfig regionConfig) {
        this.catalogueClient = catalogueClient;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
    }

    /**
     * Results are keyed by record and period part, so a record found in two parts yields two
     * requests, each limited to its own part. Parts that have no grouped time series are skipped.
     */
    public List<SingleExternalDataImportRequest> createImportRequests(Period importPeriod, TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) {
        Map<Box<NetcdfStorageObservedMetaDataRecord, Period>, Set<TimeSeriesSet>> requestsByBox = new HashMap<>();
        ObservedTimeSeriesOpenArchiveSearchRequest searchRequest = new ObservedTimeSeriesOpenArchiveSearchRequest(timeSeriesArrays, importPeriod, dataStore, TimeSeriesType.EXTERNAL_HISTORICAL);
        for(int p = 0; p < searchRequest.getPeriodCount(); p++) {
            Period part = searchRequest.getPeriod(p).period();
            Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> timeSeriesPerParameter = searchRequest.getTimeSeriesPerParameter(part);
            if(!timeSeriesPerParameter.isEmpty())
                createDownloadRequests(timeSeriesPerParameter, part, requestsByBox);
        }

        List<SingleExternalDataImportRequest> importRequests = new ArrayList<>();
        requestsByBox.forEach((netcdfStorageObservedMetaDataRecordPeriodBox, timeSeriesSets) -> {
            // In this box the record is the first element and the period part is the second.
            Period period = netcdfStorageObservedMetaDataRecordPeriodBox.getObject1();
            NetcdfStorageObservedMetaDataRecord metaDataRecord = netcdfStorageObservedMetaDataRecordPeriodBox.getObject0();
            ExternalCFCompliantNetCdfStorage externalCFCompliantNetCdfStorage = dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorage(metaDataRecord.getExternalStorageId());
            // This parses the id map again for each request, even when requests share a storage.
            IdMap idMap = NetcdfStorageIdMapper.getIdMap(externalCFCompliantNetCdfStorage.getIdMapId(), dataStore.getConfig(), regionConfig);

            // The value type of the first set in the group decides the request type. Grid requests
            // get Long.MIN_VALUE as forecast time, the value the forecast builder treats as no
            // forecast time.
            if (timeSeriesSets.iterator().next().getValueType() == TimeSeriesValueType.SCALAR)
                importRequests.add(new SingleNetcdfStorageScalarImportRequest(metaDataRecord, new TimeSeriesSets(timeSeriesSets), period, idMap));
            else {
                String openDapUrl = externalCFCompliantNetCdfStorage.getOpenDapUrl() + "/" + metaDataRecord.getRelativePathNetcdfFile();
                importRequests.add(new SingleNetcdfStorageGridImportRequest(idMap, openDapUrl, new TimeSeriesSets(timeSeriesSets), period, externalCFCompliantNetCdfStorage.isUseLayerIndexAsLocationId(), Long.MIN_VALUE));
            }
        });
        return importRequests;
    }

    /**
     * Adds entries to requestsPerBox for every key and storage. A storage is skipped when it
     * reports no suitable sets (NONE or empty) or when its id map cannot be loaded.
     */
    private void createDownloadRequests(Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> timeSeriesSetsByKey, Period importPeriod, Map<Box<NetcdfStorageObservedMetaDataRecord, Period>, Set<TimeSeriesSet>> requestsPerBox) {
        // One mapper serves every key and storage in this call, and its buffers are overwritten on
        // each toExternal call.
        NetcdfStorageIdMapper idMapper = new NetcdfStorageIdMapper();
        for(Map.Entry<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> entry : timeSeriesSetsByKey.entrySet()) {
            Parameter parameter = entry.getKey().getValue0();
            QualifierSet qualifierSet = entry.getKey().getValue1();
            String ensembleId = entry.getKey().getValue2();
            dataStore.getConfig().getSystemConfig().getArchives().getExternalCFCompliantNetCdfStorages().forEach(externalCFCompliantNetCdfStorage -> {
                Set<TimeSeriesSet> needed = entry.getValue();
                TimeSeriesSets suitableTimeSeries = externalCFCompliantNetCdfStorage.findSuitableTimeSeriesSets(new TimeSeriesSets(needed), regionConfig);
                if(suitableTimeSeries == TimeSeriesSets.NONE)
                    return;
                if(suitableTimeSeries.isEmpty())
                    return;
                IdMap idMap = NetcdfStorageIdMapper.getIdMap(externalCFCompliantNetCdfStorage.getIdMapId(), dataStore.getConfig(), regionConfig);
                if(idMap == null)
                    return;
                // Only the locations of the sets this storage holds are mapped, using the key's
                // parameter, qualifier set and ensemble id.
                Box<Set<String>, List<ExternalTimeSeriesRecord>> externalIds = idMapper.toExternal(suitableTimeSeries.getLocations(Long.MIN_VALUE), ensembleId, parameter, qualifierSet, idMap);
                String moduleInstanceId = entry.getKey().getValue3();
                // The catalogue query takes the storage id, the key's module instance id, the
                // external qualifier ids, the period part and the external records.
                List<NetcdfStorageObservedMetaDataRecord> records = catalogueClient.getNetcdStorageObservedMetaDataRecords(externalCFCompliantNetCdfStorage.getId(), moduleInstanceId, externalIds.getObject0(), importPeriod, externalIds.getObject1());
                for(NetcdfStorageObservedMetaDataRecord record : records) {
                    Box<NetcdfStorageObservedMetaDataRecord, Period> box = new Box<>(record, importPeriod);
                    // putIfAbsent keeps an existing set, so several keys or storages that hit the
                    // same record in the same part add to one set.
                    requestsPerBox.putIfAbsent(box, new HashSet<>());
                    // Only the sets the storage reported as suitable are attached.
                    for (int i = 0; i < suitableTimeSeries.size(); i++) {
                        requestsPerBox.get(box).add(suitableTimeSeries.get(i));
                    }
                }
            });

        }
    }
}
