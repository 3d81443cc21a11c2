/*
 * Turns time series headers that ask for external forecasts from the archive into import requests,
 * one per archive metadata record. Each qualifying header is converted to an archive record. The
 * catalogue client is then asked which metadata records match it at the header's external forecast
 * time. The header and its key are gathered under every record returned, so a record matched by
 * several headers yields a single request carrying all of them.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleExternalForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;

public final class OpenArchiveExternalForecastImportRequestBuilder {
    private final CatalogueClient catalogueClient;

    OpenArchiveExternalForecastImportRequestBuilder(final CatalogueClient catalogueClient) {
        Arguments.require.notNull(catalogueClient);
        this.catalogueClient = catalogueClient;
    }

    public List<SingleExternalForecastImportRequest> createImportRequests(final FewsTimeSeriesHeaders allTimeSeriesHeaders) {
        // Grouping depends on ArchiveTimeSeriesRecord equality. Because this is a HashMap, the
        // order of the returned requests is not fixed and may differ between runs.
        final Map<ArchiveTimeSeriesRecord, Box<TimeSeriesKeys, ArrayList<FewsTimeSeriesHeader>>> metaDataRecordToTimeSeriesHeadersGroupMap = new HashMap<>();

        for (int i = 0; i < allTimeSeriesHeaders.size(); i++) {
            final FewsTimeSeriesHeader timeSeriesHeader = allTimeSeriesHeaders.get(i);
            if (timeSeriesHeader.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING && timeSeriesHeader.isDownloadFromArchive()) {
                final TimeSeriesRecord trueTimeSeries = ArchiveIntegrationUtil.createRecordFromHeader(timeSeriesHeader);
                // One catalogue call is made per qualifying header; an empty result adds nothing
                // for that header.
                final List<ArchiveTimeSeriesRecord> records = catalogueClient.getExternalForecastMetaDataRecords(trueTimeSeries, timeSeriesHeader.getExternalForecastTime());
                for (ArchiveTimeSeriesRecord record : records) {
                    // The entry is created before the group check below. A record reached only by
                    // headers without a time series group therefore still produces a request, with
                    // empty keys and an empty header list.
                    if (!metaDataRecordToTimeSeriesHeadersGroupMap.containsKey(record)) {
                        metaDataRecordToTimeSeriesHeadersGroupMap.putIfAbsent(record, new Box<>(new TimeSeriesKeys(), new ArrayList<>()));
                    }
                    // A header without a module instance id is keyed with the wildcard "*" instead
                    // of null.
                    final String moduleInstanceId = timeSeriesHeader.getModuleInstanceId() != null ? timeSeriesHeader.getModuleInstanceId() : "*";
                    if (timeSeriesHeader.getTimeSeriesGroup() == null) continue;
                    metaDataRecordToTimeSeriesHeadersGroupMap.get(record).getObject0().add(timeSeriesHeader.getTimeSeriesGroup(), moduleInstanceId, timeSeriesHeader.getEnsembleMember());
                    metaDataRecordToTimeSeriesHeadersGroupMap.get(record).getObject1().add(timeSeriesHeader);
                }
            }
        }
        final ArrayList<SingleExternalForecastImportRequest> singleExternalForecastImportRequests = new ArrayList<>();
        metaDataRecordToTimeSeriesHeadersGroupMap.forEach((ArchiveTimeSeriesRecord record, Box<TimeSeriesKeys, ArrayList<FewsTimeSeriesHeader>> timeSeriesKeysListBox) -> {
            singleExternalForecastImportRequests.add(new SingleExternalForecastImportRequest(
                    record,
                    timeSeriesKeysListBox.getObject0(),
                    timeSeriesKeysListBox.getObject1()));
        });
        return singleExternalForecastImportRequests;
    }
}
