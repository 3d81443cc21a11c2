/*
 * Finds which loaded external historical series still need archive data and over which spans. Each
 * such series gets a single-series import request; every period boundary from these requests is
 * merged into one sorted list, and each pair of neighbouring boundaries becomes a sub-period. Only
 * sub-periods that at least one request covers are kept, together with the groups of the covering
 * requests. The request builder then walks these sub-periods and uses getTimeSeriesRecord to get,
 * per parameter, the series to search the catalogue for.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ObservedTimeSeriesGeoNetworkSearchRequest {

    private final ArrayList<SingleTimeSeriesArchiveImportRequest> importRequests =
            new ArrayList<SingleTimeSeriesArchiveImportRequest>();
    private final ArrayList<DownloadPeriod> importPeriods = new ArrayList<DownloadPeriod>();

    public ObservedTimeSeriesGeoNetworkSearchRequest(TimeSeriesArrays timeSeriesArrays,
                                                     Period requestedPeriod,
                                                     TimeSeriesView timeSeriesView) throws DataStoreException {

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader =
                    (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() ==
                TimeSeriesType.EXTERNAL_HISTORICAL) {
                SingleTimeSeriesArchiveImportRequest archiveImportRequest;
                // when the loaded series is more than a day shorter than the requested period,
                // read the series again from the view
                if (timeSeriesArray.getPeriod().getDuration() + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() < requestedPeriod.getDuration()) {
                    TimeSeriesArrays arrays = timeSeriesView.read(new FewsTimeSeriesHeaders(fewsTimeSeriesHeader),
                            Long.MAX_VALUE, true);

                    // The view is given one header, so the first returned array is that same
                    // series.
                    archiveImportRequest = createSingleArchiveImportRequest(arrays.get(0), requestedPeriod);
                } else {
                    archiveImportRequest = createSingleArchiveImportRequest(timeSeriesArray, requestedPeriod);
                }
                // A null request ends the scan here, so no periods are built for this search
                // request.
                if (archiveImportRequest == null) {
                    return;
                }
                // A series with no periods still to fetch adds nothing and is left out of the
                // boundary merge.
                if (archiveImportRequest.getPeriodCount() == 0) {
                    continue;
                }
                importRequests.add(archiveImportRequest);
            }
        }
        int size = 0;
        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            // The array is sized for two times per period, one start and one end, which is what
            // getTimes is expected to supply.
            size += importRequest.getPeriodCount() * 2;
        }
        long[] allTimes = new long[size];
        int pos = 0;
        for (int i = 0; i < importRequests.size(); i++) {
            long[] singleImportRequestTimes = importRequests.get(i).getTimes();
            for (long time : singleImportRequestTimes) {
                allTimes[pos++] = time;
            }
        }
        Arrays.sort(allTimes);
        // Duplicates are removed so that two requests sharing a boundary do not produce a
        // zero-length period.
        allTimes = LongArrayUtils.removeDuplicates(allTimes);
        ArrayList<Period> periods = new ArrayList<Period>();
        // Each boundary ends one period and starts the next. For example, requests with times 0,
        // 100 and 50, 200 sort to 0, 50, 100, 200 and give periods 0–49, 50–99 and 100–199. With
        // no requests the array is empty and no period is made.
        for (int i = 0; i < allTimes.length - 1; i++) {
            Period period = new Period(allTimes[i], allTimes[i + 1] - 1);
            periods.add(period);
        }
        for (int i = 0; i < periods.size(); i++) {
            Period period = periods.get(i);

            Set<TimeSeriesGroup> timeSeriesGroups = getTimeSeriesGroups(period);
            // Sub-periods that fall in a gap no request covers have no groups and are dropped.
            if (!timeSeriesGroups.isEmpty()) {
                importPeriods.add(new DownloadPeriod(period, timeSeriesGroups));
            }
        }


    }

    /**
     * Only external historical series qualify; any other type yields null.
     */
    private static SingleTimeSeriesArchiveImportRequest createSingleArchiveImportRequest(TimeSeriesArray timeSeriesArray,
                                                                                         Period period) {
        FewsTimeSeriesHeader fewsTimeSeriesHeader =
                (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeSeriesType() !=
            TimeSeriesType.EXTERNAL_HISTORICAL) {
            return null;
        }
        return new SingleTimeSeriesArchiveImportRequest(timeSeriesArray, period);
    }

    public int getPeriodCount() {
        return importPeriods.size();
    }

    public DownloadPeriod getPeriod(int i) {
        return importPeriods.get(i);
    }

    /**
     * Groups one record per covering request under its parameter; an uncovered period gives an
     * empty map, which the builder skips.
     */
    public Map<Parameter, ArrayList<TimeSeriesRecord>> getTimeSeriesRecord(Period period) {
        Map<Parameter, ArrayList<TimeSeriesRecord>> records = new HashMap<Parameter, ArrayList<TimeSeriesRecord>>();
        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = importRequest.getFewsTimeSeriesHeader();
            if (importRequest.contains(period)) {
                TimeSeriesRecord record = ArchiveIntegrationUtil.createRecordFromHeader(fewsTimeSeriesHeader);
                if (!records.containsKey(fewsTimeSeriesHeader.getParameter())) {
                    records.put(fewsTimeSeriesHeader.getParameter(), new ArrayList<TimeSeriesRecord>());
                }
                records.get(fewsTimeSeriesHeader.getParameter()).add(record);
            }
        }
        return records;
    }

    /**
     * Collects the groups of every request covering the period; the set merges groups shared by
     * several series.
     */
    private Set<TimeSeriesGroup> getTimeSeriesGroups(Period period) {
        Set<TimeSeriesGroup> timeSeriesGroups = new HashSet<TimeSeriesGroup>();

        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            if (importRequest.contains(period)) {
                timeSeriesGroups.add(importRequest.getFewsTimeSeriesHeader().getTimeSeriesGroup());
            }
        }
        return timeSeriesGroups;
    }
}
