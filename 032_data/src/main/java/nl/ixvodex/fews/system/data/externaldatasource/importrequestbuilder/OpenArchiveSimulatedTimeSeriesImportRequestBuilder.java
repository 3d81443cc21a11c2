/*
 * Turns simulated time series headers into import requests. First it groups the headers that come
 * from archive integration task runs and still lack usable data by their task run id. Then it asks
 * the catalogue once per task run for its records and makes one request per record, each carrying
 * that task run's keys.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenArchiveSimulatedTimeSeriesImportRequestBuilder {

    private static final Logger log = LogManager.getLogger();
    private final CatalogueClient catalogueClient;


    public OpenArchiveSimulatedTimeSeriesImportRequestBuilder(CatalogueClient catalogueClient) {
        Arguments.require.notNull(catalogueClient);
        this.catalogueClient = catalogueClient;
    }

    public List<SingleSimulatedDataImportRequest> createImportRequests(
            FewsTimeSeriesHeaders headers,
            TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays,
            Period executePeriod) {
        // A null or NEVER period, or NONE headers, give an immutable empty list. Otherwise the
        // period is not used further.
        if (executePeriod == null || executePeriod == Period.NEVER || headers == FewsTimeSeriesHeaders.NONE) return Collections.emptyList();

        HashMap<String, TimeSeriesKeys> taskRunKeys = new HashMap<>();

        // Create a list of unique task run ids, linked to their respective time series keys
        for(int i=0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            // Only simulated headers whose task run came from archive integration are considered.
            if (!header.getTimeSeriesType().isSimulated() || header.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) continue;
            // A header is skipped when its array already holds usable values, so only series that
            // still need data are requested.
            if (isTimeSeriesAvailable(timeSeriesArrays.get(header))) continue;

            String id = header.getTaskRunDescriptor().getId();
            // For example, two headers from task run A and one from B give two map entries, with
            // A's keys holding two headers, and the catalogue is then queried twice.
            if (!taskRunKeys.containsKey(id)) taskRunKeys.put(id, new TimeSeriesKeys());
            taskRunKeys.get(id).add(header);
        }

        List<SingleSimulatedDataImportRequest> requests = new ArrayList<>();

        taskRunKeys.forEach((taskRunId, value) -> {
            TimeSeriesKeys keys = taskRunKeys.get(taskRunId);
            List<ArchiveTimeSeriesRecord> records = catalogueClient.getSimulatedMetaDataRecords(taskRunId);

            for (ArchiveTimeSeriesRecord record : records) {
                    // Every request for one task run is given the same keys object.
                    requests.add(new SingleSimulatedDataImportRequest(record, keys));
            }
        });

        return requests;
    }

    /**
     * Counts a series as available only when at least one value is reliable and does not come from
     * a modifier. A null, empty or completely missing array, or one whose values are all
     * unreliable or from modifiers, counts as not available, so it gets imported.
     */
    private static boolean isTimeSeriesAvailable(TimeSeriesArray<FewsTimeSeriesHeader> array) {
        if (array == null) return false;
        if (array.isEmpty()) return false;
        if (array.isCompletelyMissing()) return false;
        for (int i = 0; i < array.size(); i++) {
            if (array.isValueUnreliable(i)) continue;
            if (array.getValueSource(i) == ValueSource.Bytes.MODIFIER) continue;
            return true;
        }
        return false;
    }


}
