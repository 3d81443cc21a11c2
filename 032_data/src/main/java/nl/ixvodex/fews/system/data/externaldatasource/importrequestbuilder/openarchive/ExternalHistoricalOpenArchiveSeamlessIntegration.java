/*
 * Keeps two queues of archive import requests for observed time series and runs the imports that
 * drain them. The primary queue is filled by createImportRequestsForObservedData and emptied in
 * one pass by importFromPrimaryQueue, which runs the fast requests in parallel on the shared
 * thread pool and writes their results to a time series view, then runs the slow ones one after
 * another. The secondary queue is filled per year by scheduleDownloadForYearlyPeriod and drained
 * one request per importFromSecondaryQueue call. getAvailableYears and
 * getModuleInstanceIdsFromArchive only query the catalogue client and leave both queues untouched.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ThreadPoolExecutor;

import nl.ixvodex.archive.client.CatalogueClient;
import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.api.ExternalHistoricalSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveNetcdfFileImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveObservationsImporter;
import nl.ixvodex.fews.system.data.externaldatasource.importrequests.SingleObservedDataOpenDapImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.util.ArchiveIntegrationUtil;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ExternalHistoricalOpenArchiveSeamlessIntegration implements ExternalHistoricalSeamlessIntegration,
        ModuleInstanceIdProvider {

    private static final Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final CatalogueClient catalogueClient;
    private final RegionConfig regionConfig;
    /**
     * Requests for the requested period itself; a concurrent deque, so adding and polling need no
     * extra locking.
     */
    private final ConcurrentLinkedDeque<SingleObservedDataOpenDapImportRequest> primaryImportQueue = new ConcurrentLinkedDeque<>();
    /**
     * Requests for other years of the same period; consumed one at a time so each call does a
     * bounded amount of work.
     */
    private final ConcurrentLinkedDeque<SingleObservedDataOpenDapImportRequest> secondaryDataImportQueue
            = new ConcurrentLinkedDeque<>();
    private final OpenArchiveObservationsImporter openArchiveObservationsImporter;
    private final OpenArchiveObservedTimeSeriesImportRequestBuilder openArchiveObservedTimeSeriesImportRequestBuilder;
    /**
     * Used only for the fast requests in importDataWithMultipleThreads; slow requests run on the
     * calling thread.
     */
    private final ThreadPoolExecutor threadPoolExecutor;

    public ExternalHistoricalOpenArchiveSeamlessIntegration(DataStore dataStore,
                                                            CatalogueClient catalogueClient,
                                                            RegionConfig regionConfig,
                                                            boolean localRun,
                                                            HttpHeadersProvider httpHeadersProvider,
                                                            ThreadPoolExecutor threadPoolExecutor) {
        this.catalogueClient = catalogueClient;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.threadPoolExecutor = threadPoolExecutor;
        openArchiveObservedTimeSeriesImportRequestBuilder = new OpenArchiveObservedTimeSeriesImportRequestBuilder(
                dataStore, catalogueClient);
        final Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        // The NetCDF importer reads either from the archive data folder or from the OpenDAP URL,
        // chosen by localRun, and the observations importer builds on it.
        OpenArchiveNetcdfFileImporter openArchiveNetcdfFileImporter = new OpenArchiveNetcdfFileImporter(localRun,
                archive.getDataFolder(), archive.getOpenDAPUrl(), httpHeadersProvider);
        openArchiveObservationsImporter = new OpenArchiveObservationsImporter(
                dataStore, openArchiveNetcdfFileImporter);
    }


    @Override
    public void createImportRequestsForObservedData(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> headers) {

        // Only headers the configured archive can serve for this region are kept; with none left
        // there is nothing to queue.
        TimeSeriesArrays<FewsTimeSeriesHeader> arrays = dataStore.getConfig().getSystemConfig().getArchives().getArchive()
                .findSuitableArrays(headers, regionConfig);
        if (arrays == null || arrays.isEmpty()) {
            return;
        }

        final List<SingleObservedDataOpenDapImportRequest> observedDataOpenDapImportRequests =
                openArchiveObservedTimeSeriesImportRequestBuilder.createImportRequests(period, arrays);
        if (observedDataOpenDapImportRequests.isEmpty()) {
            return;
        }
        // Requests are only queued here; nothing is downloaded until importFromPrimaryQueue is
        // called.
        primaryImportQueue.addAll(observedDataOpenDapImportRequests);
    }

    @Override
    public Set<Integer> getAvailableYears(FewsTimeSeriesHeaders gridTimeSeriesHeaders, Period period) {
        // The check compares identity with the shared NONE instance, so any other result, even one
        // with fewer headers, proceeds with all of gridTimeSeriesHeaders.
        if (dataStore.getConfig().getSystemConfig().getArchives().getArchive()
                .findSuitableHeaders(gridTimeSeriesHeaders, regionConfig) == FewsTimeSeriesHeaders.NONE) {
            return Collections.emptySet();
        }

        // Built once and reused for every yearly catalogue query below.
        final ArrayList<TimeSeriesRecord> records = createTimeSeriesRecordList(gridTimeSeriesHeaders);

        FastGregorianCalendar startTime = getStartTimeCalendar(period);
        FastGregorianCalendar endTime = getEndTimeCalendar(period);
        // Scratch calendar that turns each record start time into its year in GMT.
        FastGregorianCalendar currentTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

        // Step back one year at a time until 20 queries have returned no records
        final Set<Integer> result = new HashSet<>();
        int numEmptyResults = 0;
        while (numEmptyResults < 20) {
            final Period recordPeriod = new Period(startTime.getTimeInMillis(), endTime.getTimeInMillis());
            final List<ArchiveTimeSeriesRecord> catalogRecords = catalogueClient.getObservedMetaDataRecordsFromOpenArchive(
                    recordPeriod, records);
            if (catalogRecords.isEmpty()) {
                // The counter is never reset when a year does return records, so the loop ends
                // after 20 empty years in total, not 20 in a row.
                numEmptyResults++;
            }
            for (int i = 0; i < catalogRecords.size(); i++) {
                currentTime.setTimeInMillis(catalogRecords.get(i).getStartTime());
                result.add(currentTime.get(Calendar.YEAR));
            }
            // Rolling YEAR changes only the year field, so a period of March to May 2024 becomes
            // March to May 2023 on the next pass.
            startTime.roll(Calendar.YEAR, -1);
            endTime.roll(Calendar.YEAR, -1);
        }

        return result;
    }

    private static FastGregorianCalendar getEndTimeCalendar(Period period) {
        FastGregorianCalendar endTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endTime.setTimeInMillis(period.getEndTime());
        return endTime;
    }

    /**
     * One catalogue record per header, in the same order as the headers.
     */
    private static ArrayList<TimeSeriesRecord> createTimeSeriesRecordList(FewsTimeSeriesHeaders gridTimeSeriesHeaders) {
        final ArrayList<TimeSeriesRecord> records = new ArrayList<>();
        for (int i = 0; i < gridTimeSeriesHeaders.size(); i++) {
            records.add(ArchiveIntegrationUtil.createRecordFromHeader(gridTimeSeriesHeaders.get(i)));
        }
        return records;
    }

    @Override
    public boolean hasQueuedSecondaryDataImportRequests() {
        return !secondaryDataImportQueue.isEmpty();
    }

    /**
     * Queues secondary import requests for each of the given years, with the selected period shifted to that year.
     */
    @Override
    public void scheduleDownloadForYearlyPeriod(FewsTimeSeriesHeaders headers, List<Integer> yearsWithData, Period selectedPeriod) {
        // Returns early when the archive cannot serve these headers or no years were given, so no
        // catalogue query is made.
        if (dataStore.getConfig().getSystemConfig().getArchives().getArchive()
                .findSuitableHeaders(headers, regionConfig) == FewsTimeSeriesHeaders.NONE
                || yearsWithData.isEmpty()) {
            return;
        }

        final ArrayList<TimeSeriesRecord> records = createTimeSeriesRecordList(headers);

        FastGregorianCalendar startTime = getStartTimeCalendar(selectedPeriod);
        FastGregorianCalendar endTime = getEndTimeCalendar(selectedPeriod);

        // The year span of the selected period is kept, e.g. December 2023 to January 2024 gives a
        // difference of 1, so for year 2019 the query covers December 2019 to January 2020.
        final int startYear = startTime.get(Calendar.YEAR);
        final int endYear = endTime.get(Calendar.YEAR);
        final int yearDifference = endYear - startYear;

        for (int year : yearsWithData) {
            // Both calendars are reused across years; only the year field is overwritten, so day
            // and time of day come from the selected period.
            startTime.set(Calendar.YEAR, year);
            endTime.set(Calendar.YEAR, year + yearDifference);
            final Period recordPeriod = new Period(startTime.getTimeInMillis(), endTime.getTimeInMillis());
            final List<ArchiveTimeSeriesRecord> catalogRecords = catalogueClient.getObservedMetaDataRecordsFromOpenArchive(
                    recordPeriod, records);

            for (int i = 0; i < catalogRecords.size(); i++) {
                ArchiveTimeSeriesRecord catalogRecord = catalogRecords.get(i);
                // The same keys and headers are built for every catalogue record; headers without
                // a time series group are left out of both.
                TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
                ArrayList<FewsTimeSeriesHeader> timeSeriesHeaders = new ArrayList<>();
                for (int j = 0; j < headers.size(); j++) {
                    FewsTimeSeriesHeader timeSeriesHeader = headers.get(j);
                    if (timeSeriesHeader.getTimeSeriesGroup() == null) {
                        continue;
                    }
                    timeSeriesKeys.add(timeSeriesHeader.getTimeSeriesGroup(), timeSeriesHeader.getModuleInstanceDescriptor(),
                            timeSeriesHeader.getEnsembleMember());
                    timeSeriesHeaders.add(timeSeriesHeader);
                }

                // The record is paired with the keys and headers it should be imported under.
                secondaryDataImportQueue.add(new SingleObservedDataOpenDapImportRequest(catalogRecord,
                        new Box<>(timeSeriesKeys, timeSeriesHeaders)));
            }
        }
    }

    private static FastGregorianCalendar getStartTimeCalendar(Period period) {
        FastGregorianCalendar startTime = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startTime.setTimeInMillis(period.getStartTime());
        return startTime;
    }

    @Override
    public void importFromSecondaryQueue() {
        if (secondaryDataImportQueue.isEmpty()) {
            return;
        }
        // pollFirst can still return null if another caller emptied the queue after the isEmpty
        // check.
        SingleObservedDataOpenDapImportRequest importRequest = secondaryDataImportQueue.pollFirst();
        if (importRequest == null) {
            return;
        }

        try {
            // No consumer is given, unlike the parallel path in importDataWithMultipleThreads.
            openArchiveObservationsImporter.importFromExternalDataSource(importRequest, null);
        } catch (Exception e) {
            // Failures are logged and swallowed; the polled request is not put back.
            log.error(e);
        }
    }

    @Override
    public void importFromPrimaryQueue() {
        if (primaryImportQueue.isEmpty()) {
            return;
        }

        // Keep slow and fast imported time series arrays separate!
        // This allows to import the fast arrays with multiple threads and the slow arrays one by one
        final ArrayList<SingleObservedDataOpenDapImportRequest> fastTimeSeriesImportRequest = new ArrayList<>();
        final ArrayList<SingleObservedDataOpenDapImportRequest> slowTimeSeriesImportRequest = new ArrayList<>();
        // The whole queue is drained up front, so requests added while this import runs wait for
        // the next call.
        while (!primaryImportQueue.isEmpty()) {
            final SingleObservedDataOpenDapImportRequest importRequest = primaryImportQueue.pollFirst();
            // The split depends on the request and the archive file server URL.
            if (ArchiveIntegrationUtil.useFastImport(importRequest,
                    dataStore.getConfig().getSystemConfig().getArchives().getArchive().getFileServerURL())) {
                fastTimeSeriesImportRequest.add(importRequest);
            } else {
                slowTimeSeriesImportRequest.add(importRequest);
            }
        }

        // The elapsed time is recorded in the finally block, so failed imports are timed too.
        final long startTime = System.nanoTime();
        try {
            // An exception from the fast batch skips every slow request of this batch, and drained
            // requests are not queued again.
            importDataWithMultipleThreads(fastTimeSeriesImportRequest);
            for (SingleObservedDataOpenDapImportRequest importRequest : slowTimeSeriesImportRequest) {
                openArchiveObservationsImporter.importFromExternalDataSource(importRequest, null);
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - startTime,
                    RunTimeStatistics.TYPE.IMPORT_DATA_FROM_OPEN_ARCHIVE);
        }
    }

    private void importDataWithMultipleThreads(ArrayList<SingleObservedDataOpenDapImportRequest> multipleThreadsImportRequest)
            throws Exception {
        // Orders requests by the start time of their catalogue record, oldest first; equal start
        // times compare as 0.
        multipleThreadsImportRequest.sort((importRequest, requestToCompareWith) -> {
            if (importRequest.getObservedMetaDataRecord().getStartTime()
                    == requestToCompareWith.getObservedMetaDataRecord().getStartTime()) {
                return 0;
            }
            return importRequest.getObservedMetaDataRecord().getStartTime()
                    > requestToCompareWith.getObservedMetaDataRecord().getStartTime() ? 1 : -1;
        });
        // Try-with-resources closes the completion service once all results have been taken or an
        // exception leaves the block.
        try (CloseableCompletionService<ArrayList<TimeSeriesArrays<FewsTimeSeriesHeader>>> workers
                     = new CloseableCompletionService<>(threadPoolExecutor, true)) {

            for (final SingleObservedDataOpenDapImportRequest importRequest : multipleThreadsImportRequest) {
                if (importRequest == null) {
                    // A null request ends the method, so no result of earlier submissions is
                    // written.
                    return;
                }

                // Each worker collects the arrays the importer hands to the consumer instead of
                // writing them itself; writing happens on this thread below.
                workers.submit(() -> {
                    final ArrayList<TimeSeriesArrays<FewsTimeSeriesHeader>> result = new ArrayList<>();
                    openArchiveObservationsImporter.importFromExternalDataSource(importRequest,
                            result::add);
                    return result;
                });
            }

            // The view is created after all submissions, so workers are already running while it
            // is being set up.
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns()
                    .getSystemActivityDescriptors().getArchiveIntegrationDescriptor(),
                    regionConfig, System.currentTimeMillis());
            // Exactly as many results are taken as were submitted, so the loop waits for every
            // worker.
            for (int i = 0; i < workers.submitCount(); i++) {
                final ArrayList<TimeSeriesArrays<FewsTimeSeriesHeader>> result = workers.take();
                for (int j = 0; j < result.size(); j++) {
                    final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = result.get(j);
                    // Each array is passed through setMissingsInEquidistantTimeSeries before the
                    // whole set is written.
                    timeSeriesArrays.forEach(ArchiveIntegrationUtil::setMissingsInEquidistantTimeSeries);
                    timeSeriesView.write(timeSeriesArrays);
                }
            }
        }
    }

    @Override
    public void clearDataImportRequestQueue() {
        // Same effect as dispose: both queues are emptied and nothing already running is stopped.
        primaryImportQueue.clear();
        secondaryDataImportQueue.clear();
    }

    @Override
    public boolean hasQueuedPrimaryDataImportRequests() {
        return !primaryImportQueue.isEmpty();
    }

    @Override
    public void dispose() {
        primaryImportQueue.clear();
        secondaryDataImportQueue.clear();
    }

    @Override
    public Set<String> getModuleInstanceIdsFromArchive(Period period, TimeSeriesSet timeSeriesSet,
                                                       Location location, Ensemble ensemble) {
        // Returns a new empty mutable set when the archive has no such time series, without
        // calling the catalogue.
        if (!dataStore.getConfig().getSystemConfig().getArchives().getArchive()
                .containsTimeSeries(timeSeriesSet, location, regionConfig)) {
            return new HashSet<>();
        }
        // The record is built from the set, location and ensemble, with null as the third
        // argument.
        final TimeSeriesRecord timeSeriesRecord = ArchiveIntegrationUtil.createRecordFromTimeSeriesSet(timeSeriesSet,
                location, null, ensemble);
        return catalogueClient.getModuleInstanceIdsForExternalHistoricalFromOpenArchive(period, timeSeriesRecord);
    }
}
