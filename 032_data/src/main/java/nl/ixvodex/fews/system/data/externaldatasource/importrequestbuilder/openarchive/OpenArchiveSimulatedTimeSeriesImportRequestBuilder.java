/*
 * Decides which simulated time series offered by the open archive still have to be imported and
 * turns them into import requests. A header is kept only when it is simulated, comes from an
 * archive integration task run, and the local data has no usable value. Kept headers are grouped
 * by task run id. For each task run the catalogue client supplies its metadata records, and every
 * record becomes a request carrying all headers of that task run.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleSimulatedDataImportRequest;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

public final class OpenArchiveSimulatedTimeSeriesImportRequestBuilder {
    private final CatalogueClient catalogueClient;

    OpenArchiveSimulatedTimeSeriesImportRequestBuilder(final CatalogueClient catalogueClient) {
        Arguments.require.notNull(catalogueClient);
        this.catalogueClient = catalogueClient;
    }

    public List<SingleSimulatedDataImportRequest> createImportRequests(final FewsTimeSeriesHeaders availableHeadersFromOpenArchive, final TimeSeriesArrays<FewsTimeSeriesHeader> allTimeSeriesHeaders, final Period readPeriod) {
        // A null or NEVER read period, or the NONE header sentinel (compared by identity), gives
        // an empty list with no catalogue calls.
        if (readPeriod == null || readPeriod == Period.NEVER || availableHeadersFromOpenArchive == FewsTimeSeriesHeaders.NONE) return Collections.emptyList();
        final Map<String, Set<FewsTimeSeriesHeader>> allHeadersPerTaskRunId = new HashMap<>();
        for (int i = 0; i < availableHeadersFromOpenArchive.size(); i++) {
            final FewsTimeSeriesHeader availableTimeSeriesHeader = availableHeadersFromOpenArchive.get(i);
            if (availableTimeSeriesHeader.getTimeSeriesType().isSimulated() &&
                    availableTimeSeriesHeader.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)
            {
                final TimeSeriesArray<FewsTimeSeriesHeader> localArchive = allTimeSeriesHeaders.get(availableTimeSeriesHeader);
                // Headers whose local series already has a usable value get no request.
                if (!isTimeSeriesAvailable(localArchive)) {
                    final String taskRunId = availableTimeSeriesHeader.getTaskRunDescriptor().getId();
                    // A HashSet per task run id drops headers that are equal to one already
                    // collected.
                    allHeadersPerTaskRunId.computeIfAbsent(taskRunId, k -> new HashSet<>());
                    allHeadersPerTaskRunId.get(taskRunId).add(availableTimeSeriesHeader);
                }
            }
        }
        final ArrayList<SingleSimulatedDataImportRequest> singleSimulatedDataImportRequests = new ArrayList<>();
        allHeadersPerTaskRunId.forEach((taskRunId, sameTaskRunIdHeaders) -> {
            final Set<FewsTimeSeriesHeader> allHeadersFromSameTaskRunId = allHeadersPerTaskRunId.get(taskRunId);
            // One catalogue call is made per task run id. Each record gets its own copy of the
            // header set, so requests do not share a list.
            final List<ArchiveTimeSeriesRecord> simulatedMetaDataRecords = catalogueClient.getSimulatedMetaDataRecords(taskRunId);
            for (ArchiveTimeSeriesRecord record : simulatedMetaDataRecords) {
                singleSimulatedDataImportRequests.add(new SingleSimulatedDataImportRequest(record, new ArrayList<>(allHeadersFromSameTaskRunId)));
            }
        });
        return singleSimulatedDataImportRequests;
    }

    /**
     * Local data counts as available only if at least one value is reliable and does not come from
     * the MODIFIER value source. For example, a series whose values are all unreliable, or all set
     * by a modifier, returns false and is imported.
     */
    private static boolean isTimeSeriesAvailable(final TimeSeriesArray<FewsTimeSeriesHeader> localArchive) {
        if (localArchive == null) return false;
        if (localArchive.isEmpty()) return false;
        if (localArchive.isCompletelyMissing()) return false;
        for (int n = 0; n < localArchive.size(); n++) {
            if (!localArchive.isValueUnreliable(n) && localArchive.getValueSource(n) != ValueSource.Bytes.MODIFIER) return true;
        }
        return false;
    }
}
