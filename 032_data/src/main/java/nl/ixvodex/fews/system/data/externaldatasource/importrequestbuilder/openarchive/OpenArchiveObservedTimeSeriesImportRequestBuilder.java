/*
 * Builds import requests for observed historical time series held in the open archive, one per
 * archive metadata record. A search request splits the headers into download periods and, within
 * each period, into groups that share a time step and parameter. Each group is converted to
 * archive records and sent to the catalogue client together with its period. Every metadata record
 * returned collects the time series keys of that period whose parameter matches the group, plus
 * the first header list that found it. A LinkedHashMap keeps the requests in the order the records
 * were first returned.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.DownloadPeriod;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public final class OpenArchiveObservedTimeSeriesImportRequestBuilder {
    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;

    OpenArchiveObservedTimeSeriesImportRequestBuilder(final DataStore dataStore, final CatalogueClient catalogueClient) {
        Arguments.require.notNull(dataStore).notNull(catalogueClient);
        this.dataStore = dataStore;
        this.catalogueClient = catalogueClient;
    }

    public List<SingleObservedDataOpenDapImportRequest> createImportRequests(final Period queuedImportPeriod, final TimeSeriesArrays<FewsTimeSeriesHeader> allTimeSeriesHeaders) {
        // A null header collection yields an empty list without contacting the catalogue.
        if (allTimeSeriesHeaders == null) return Collections.emptyList();
        final ObservedTimeSeriesOpenArchiveSearchRequest observedTimeSeriesOpenArchiveSearchRequest = new ObservedTimeSeriesOpenArchiveSearchRequest(
                allTimeSeriesHeaders,
                queuedImportPeriod,
                dataStore,
                TimeSeriesType.EXTERNAL_HISTORICAL);

        final Map<ArchiveTimeSeriesRecord, Box<TimeSeriesKeys, ArrayList<FewsTimeSeriesHeader>>> metaDataRecordToTimeSeriesHeadersGroupMap = new LinkedHashMap<>();

        for (int i = 0; i < observedTimeSeriesOpenArchiveSearchRequest.getPeriodCount(); i++) {
            final DownloadPeriod downloadPeriod = observedTimeSeriesOpenArchiveSearchRequest.getPeriod(i);
            final Period period = downloadPeriod.period();
            final Map<Box<TimeStep, Parameter>, ArrayList<FewsTimeSeriesHeader>> timeSeriesRecordsForPeriodMap = observedTimeSeriesOpenArchiveSearchRequest.getTimeSeriesRecord(period);

           // Periods with no time step and parameter groups are skipped, so no catalogue call is
           // made for them.
           if (timeSeriesRecordsForPeriodMap.isEmpty()) continue;
           for (Map.Entry<Box<TimeStep, Parameter>, ArrayList<FewsTimeSeriesHeader>> entrySet : timeSeriesRecordsForPeriodMap.entrySet()) {
                final List<TimeSeriesRecord> timeSeriesRecords = createTimeSeriesRecordList(entrySet);
                // One catalogue call is made per group and period, covering all headers of the
                // group at once.
                final List<ArchiveTimeSeriesRecord> records = catalogueClient.getObservedMetaDataRecordsFromOpenArchive(period, timeSeriesRecords);
                for (ArchiveTimeSeriesRecord record : records) {
                    // The header list stored is the group's own list, not a copy. A record
                    // returned again for another group or period keeps the list from its first
                    // appearance and only gains keys.
                    if (!metaDataRecordToTimeSeriesHeadersGroupMap.containsKey(record)) {
                        metaDataRecordToTimeSeriesHeadersGroupMap.putIfAbsent(record, new Box<>(new TimeSeriesKeys(), entrySet.getValue()));
                    }
                    final TimeSeriesKeys timeSeriesKeys = downloadPeriod.timeSeriesKeys();
                    // Keys are compared on parameter id alone. For example, if the period holds
                    // keys for parameters Q and H and the group is for Q, only the Q keys are
                    // added to the record.
                    for (int j = 0, n = timeSeriesKeys.size(); j < n; j++) {
                        if (TextUtils.equals(timeSeriesKeys.getTimeSeriesGroup(j).getParameterId(), entrySet.getKey().getObject1().getId())) {
                            metaDataRecordToTimeSeriesHeadersGroupMap.get(record).getObject0().add(timeSeriesKeys, j);
                        }
                    }
                }
            }
        }
        final ArrayList<SingleObservedDataOpenDapImportRequest> observedSingleOpenDapImportRequests = new ArrayList<>();
        metaDataRecordToTimeSeriesHeadersGroupMap.forEach((ArchiveTimeSeriesRecord record, Box<TimeSeriesKeys, ArrayList<FewsTimeSeriesHeader>> timeSeriesKeysListBox) -> {
            final SingleObservedDataOpenDapImportRequest singleObservedDataOpenDapImportRequest = new SingleObservedDataOpenDapImportRequest(record, timeSeriesKeysListBox);
            observedSingleOpenDapImportRequests.add(singleObservedDataOpenDapImportRequest);
        });
        return observedSingleOpenDapImportRequests;
    }

    /**
     * Converts every header of the group into an archive record, in the group's list order.
     */
    private static List<TimeSeriesRecord> createTimeSeriesRecordList(final Map.Entry<Box<TimeStep, Parameter>, ArrayList<FewsTimeSeriesHeader>> entrySet) {
        final ArrayList<TimeSeriesRecord> trueTimeSeries = new ArrayList<>();
        entrySet.getValue().forEach(fewsTimeSeriesHeader -> trueTimeSeries.add(ArchiveIntegrationUtil.createRecordFromHeader(fewsTimeSeriesHeader)));
        return trueTimeSeries;
    }
}
