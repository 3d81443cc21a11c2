/*
 * Connects an archive database reader with the local data store so that archived time series can
 * be pulled in on demand. Query methods pass a time series set through the seamless integration
 * filter and, if it is accepted, forward its location, parameter, qualifier and ensemble ids to
 * the reader. The create and schedule methods filter headers or arrays, have the reader import the
 * matching data, and put the result on one of six concurrent deques. importFromPrimaryQueue drains
 * five of these deques in a fixed order and writes each request through a time series view, while
 * importFromSecondaryQueue drains only the yearly-download deque. The deques are the only state
 * shared between the producing calls and the draining calls; the hasQueued methods report pending
 * work, and clearDataImportRequestQueue or dispose throw it away.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SeamlessIntegrationFilter;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Some interface methods here return null or an empty result without touching the archive; only
 * the filter-gated queries and the queueing and draining methods reach the reader or the data
 * store.
 */
public class ArchiveDatabaseSeamlessIntegration implements ArchiveSeamlessIntegration{

    private static final Logger log = LogManager.getLogger();

    /**
     * Filled by createImportRequestsForObservedData with one request per call; importObserved
     * drains it first in the primary import.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest> observedDataImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest>();
    /**
     * Filled by createImportRequestForStitchedSimulatedHistorical;
     * importStitchedSimulatedHistorical merges all queued requests into a single write.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseStitchedSimulatedHistoricalImportRequest> stitchedSimulatedHistoricalDataImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseStitchedSimulatedHistoricalImportRequest>();
    /**
     * createImportRequestsForSimulatedData adds to this deque and to
     * simulatedHistoricalImportQueue together, so each call adds exactly one request to each of
     * them, even when its header set is empty.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedForecastingImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest>();
    /**
     * Filled only by createImportRequestsForExternalForecasts and drained by
     * importExternalForecasting, which is the last step of the primary import.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> externalForcastingImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest>();
    /**
     * Holds forecast-style requests that contain only SIMULATED_HISTORICAL headers;
     * importSimulated sends them to the reader's simulated-historical import instead of the
     * forecasting one.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedHistoricalImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest>();
    /**
     * Filled only by scheduleDownloadForYearlyPeriod and drained only by importFromSecondaryQueue;
     * hasQueuedPrimaryDataImportRequests does not look at it.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest> secondaryImportQueue = new ConcurrentLinkedDeque<ArchiveDatabaseObservedImportRequest>();

    private final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final SeamlessIntegrationFilter seamlessIntegrationFilter;

    /**
     * The filter is read from the data store's system config once, here, so every later call uses
     * this same filter instance.
     */
    public ArchiveDatabaseSeamlessIntegration(final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader,
                                              final DataStore dataStore, final RegionConfig regionConfig) {
        this.archiveDatabaseTimeSeriesReader = archiveDatabaseTimeSeriesReader;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.seamlessIntegrationFilter = this.dataStore.getConfig().getSystemConfig().getArchives().getArchiveDatabaseSettings().seamlessIntegrationFilter();
    }

    @Override
    public final List<SimulatedTaskRunInfo> getSimulatedTaskRuns(final TimeSeriesSet timeSeriesSet, final Location location, final ModuleInstanceDescriptor moduleInstance, final Ensemble ensemble, final Period searchPeriod, final int maxSearchTimeSteps) {
        // If the filter rejects the set, an empty list is returned and the reader is never
        // queried.
        if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, regionConfig)) return Collections.emptyList();
        final String ensembleId = getEnsembleId(ensemble);
        return archiveDatabaseTimeSeriesReader.getSimulatedTaskRunInfos(location.getId(), timeSeriesSet.getParameter().getId(),
            moduleInstance.getId(), ensembleId, getQualifiers(timeSeriesSet), timeSeriesSet.getTimeStep().getEncoded(),
            searchPeriod, maxSearchTimeSteps);
    }

    @Override
    public final void scheduleDownloadForYearlyPeriod(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders, final List<Integer> yearsToDownload, final Period fullPeriod) {
        final FewsTimeSeriesHeaders suitableHeaders = seamlessIntegrationFilter.getSuitableHeaders(fewsTimeSeriesHeaders, regionConfig);
        if (suitableHeaders == FewsTimeSeriesHeaders.NONE)
            return;

        // Both calendars use GMT, so the year arithmetic below does not depend on the local time
        // zone.
        final FastGregorianCalendar lastDate = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        lastDate.setTimeInMillis(fullPeriod.getEndTime());
        final FastGregorianCalendar firstDate = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        firstDate.setTimeInMillis(fullPeriod.getStartTime());
        // This is the number of calendar years the full period spans. Example: 2001-10-01 to
        // 2003-03-01 gives 2, so year 1995 becomes the period 1995-10-01 to 1997-03-01, keeping
        // the same day and time of day.
        final int numberOfYears = lastDate.get(Calendar.YEAR) - firstDate.get(Calendar.YEAR);

        try {
            final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
            // Always overruling the view period makes every read in the loop cover the year period
            // set on the view, not the view's own default period.
            timeSeriesView.setOverruleViewPeriodAlways(true);
            for (final int firstYear : yearsToDownload) {
                // The two calendars are reused for each year and only their YEAR field is changed,
                // so the start and end keep the day and time of fullPeriod.
                firstDate.set(Calendar.YEAR, firstYear);
                lastDate.set(Calendar.YEAR, firstYear + numberOfYears);
                final Period yearPeriod = new Period(firstDate.getTimeInMillis(), lastDate.getTimeInMillis());
                timeSeriesView.setOverrulingViewPeriod(yearPeriod);
                // The headers are copied with the year period so that the read and the view period
                // cover the same span.
                final TimeSeriesArrays yearValues = timeSeriesView.read(suitableHeaders.createCopyNewViewPeriod(yearPeriod));
                final TimeSeriesArrays importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importExternalHistorical(yearPeriod, yearValues);
                final ArchiveDatabaseObservedImportRequest importRequest = new ArchiveDatabaseObservedImportRequest(importedTimeSeriesArrays, yearPeriod);
                secondaryImportQueue.add(importRequest);
            }
        } catch (DataStoreException e) {
            log.error(e);
        }
    }

    @Override
    public final Set<String> getModuleInstanceIdsFromArchive(final Period searchPeriod, final TimeSeriesSet locationParameterTimeSeriesSet, final Location location, final Ensemble ensemble) {
        // A set rejected by the filter yields an empty set without querying the archive.
        if (!seamlessIntegrationFilter.containsTimeSeries(locationParameterTimeSeriesSet, regionConfig)) return Collections.emptySet();
        final String[] qualifierIds = getQualifiers(locationParameterTimeSeriesSet);
        final String ensembleId = getEnsembleId(ensemble);
        return archiveDatabaseTimeSeriesReader.getModuleInstanceIds(location.getId(), locationParameterTimeSeriesSet.getParameter().getId(), ensembleId, qualifierIds, locationParameterTimeSeriesSet.getTimeSeriesType());
    }

    private static String getEnsembleId(final Ensemble ensemble) {
        // The main-only ensemble is mapped to an empty id and any other ensemble id is passed
        // through unchanged, so the reader sees "" for ONLY_MAIN.
        return ensemble.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()) ? "" : ensemble.getEnsembleId();
    }

    @Override
    public final Set<String> getEnsembleMembers(final TimeSeriesSet locationParameterTimeSeriesSet, final Location location, final Ensemble ensemble, final Period[] periodsToSearch, final int maxTimes) {
        if (!seamlessIntegrationFilter.containsTimeSeries(locationParameterTimeSeriesSet, regionConfig)) return Collections.emptySet();
        // Unlike the other queries, this one sends every module instance of the set and takes the
        // ensemble id from the set's own ensemble selection.
        final Set<String> moduleInstanceIds = getModuleInstanceIds(locationParameterTimeSeriesSet);
        final String[] qualifierIds = getQualifiers(locationParameterTimeSeriesSet);
        return archiveDatabaseTimeSeriesReader.getEnsembleMembers(location.getId(), locationParameterTimeSeriesSet.getParameter().getId(), moduleInstanceIds, locationParameterTimeSeriesSet.getEnsembleSelection().getEnsembleId(), qualifierIds, locationParameterTimeSeriesSet.getTimeSeriesType());
    }

    /**
     * Collects the ids of all module instance descriptors of the set; because a HashSet is used,
     * duplicate ids appear only once.
     */
    private static Set<String> getModuleInstanceIds(final TimeSeriesSet locationParameterTimeSeriesSet) {
        final Set<String> moduleInstanceIds = new HashSet<>();
        for (int j = 0; j < locationParameterTimeSeriesSet.getModuleInstanceDescriptors().size(); j++) {
            moduleInstanceIds.add(locationParameterTimeSeriesSet.getModuleInstanceDescriptors().get(j).getId());
        }
        return moduleInstanceIds;
    }

    /**
     * Returns the qualifier ids in the order of the set's qualifier set, or an empty array when
     * the set has no qualifiers.
     */
    private static String[] getQualifiers(final TimeSeriesSet locationParameterTimeSeriesSet) {
        final String[] qualifierIds = new String[locationParameterTimeSeriesSet.getQualifierSet().size()];
        for (int k = 0; k < qualifierIds.length; k++) {
            qualifierIds[k] = locationParameterTimeSeriesSet.getQualifierSet().get(k).getId();
        }
        return qualifierIds;
    }

    @Override
    public final void createImportRequestsForObservedData(final Period startUpPeriod, final TimeSeriesArrays<FewsTimeSeriesHeader> externalObservedTimeSeriesArrays) {
        final TimeSeriesArrays<FewsTimeSeriesHeader> suitableHeaders = seamlessIntegrationFilter.findSuitableTimeSeriesArrays(externalObservedTimeSeriesArrays, regionConfig);
        // A null from the filter means no array is suitable, so nothing is imported or queued.
        if (suitableHeaders == null) return;

        final TimeSeriesArrays externalSuitableHeaders = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        // Only EXTERNAL_HISTORICAL arrays are passed on to the reader; arrays of any other type
        // are dropped.
        suitableHeaders.forEach((TimeSeriesArray tsa) ->{
            if (((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) return;
            externalSuitableHeaders.add(tsa);
        });

        final TimeSeriesArrays importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importExternalHistorical(startUpPeriod, externalSuitableHeaders);
        // A null import result queues nothing, so importObserved is never handed an empty request
        // from this path.
        if (importedTimeSeriesArrays == null) return;

        final ArchiveDatabaseObservedImportRequest importRequest = new ArchiveDatabaseObservedImportRequest(importedTimeSeriesArrays, startUpPeriod);
        observedDataImportQueue.add(importRequest);
    }

    @Override
    public final void createImportRequestsForExternalForecasts(final FewsTimeSeriesHeaders externalForecastHeaders) {
        // Unlike the other producers, this one does not check for NONE, so a request is queued
        // even when no header is suitable.
        final FewsTimeSeriesHeaders suitableHeaders = seamlessIntegrationFilter.getSuitableHeaders(externalForecastHeaders, regionConfig);
        final ArchiveDatabaseForecastImportRequest externalForecastRequest = new ArchiveDatabaseForecastImportRequest(suitableHeaders);
        externalForcastingImportQueue.add(externalForecastRequest);
    }

    @Override
    public final void createImportRequestForStitchedSimulatedHistorical(final Period startUpPeriod, final TimeSeriesArrays<FewsTimeSeriesHeader> simulatedHistoricalTimeSeriesArrays) {
        // A null from the filter ends the call before anything is read, imported or queued.
        final TimeSeriesArrays<FewsTimeSeriesHeader> suitableHeader = seamlessIntegrationFilter.findSuitableTimeSeriesArrays(simulatedHistoricalTimeSeriesArrays, regionConfig);
        if (suitableHeader == null) return;

        final TimeSeriesArrays simulatedHistoricalSuitableHeaders = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        // The first pass keeps SIMULATED_HISTORICAL arrays that are not completely reliable,
        // because only those have gaps to fill from the archive.
        suitableHeader.forEach((TimeSeriesArray tsa) ->{
            if (((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL) return;
            if (tsa.isCompletelyReliable()) return; //We are only interested in partly reliable time series
            simulatedHistoricalSuitableHeaders.add(tsa);
        });

        // The second pass turns simulated forecasting arrays that are empty or not completely
        // reliable into arrays with a header of their set's historical simulated set. Sets without
        // such a set are skipped. An exception is logged and skips only that array; the loop goes
        // on with the rest.
        suitableHeader.forEach((TimeSeriesArray tsa) ->{
            try {
                if (((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING) return;
                if (!tsa.isEmpty() && tsa.isCompletelyReliable()) return; //Only simulated forecasting time series that are empty or not completely reliable
                if (((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet() == null) return;
                // A new view is created for each converted array, only to build a header for the
                // historical simulated set.
                final FewsTimeSeriesHeader createdHeader = dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis())
                    .createTimeSeriesHeader((((FewsTimeSeriesHeader) tsa.getHeader()).getTimeSeriesSet()).getHistoricalSimulatedTimeSeriesSet());
                simulatedHistoricalSuitableHeaders.add(new TimeSeriesArray(createdHeader, tsa));
            } catch (final Exception e) {
                log.error(e);
            }
        });

        // The arrays from both passes go to the reader in one call, covering the start-up period.
        final TimeSeriesArrays importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importStitchedSimulatedHistorical(startUpPeriod, simulatedHistoricalSuitableHeaders);
        if (importedTimeSeriesArrays == null) return;

        final ArchiveDatabaseStitchedSimulatedHistoricalImportRequest importRequest = new ArchiveDatabaseStitchedSimulatedHistoricalImportRequest(importedTimeSeriesArrays, startUpPeriod);
        stitchedSimulatedHistoricalDataImportQueue.add(importRequest);
    }

    @Override
    public final void createImportRequestsForSimulatedData(final FewsTimeSeriesHeaders simulatedForecastingHeaders, final TimeSeriesArrays<FewsTimeSeriesHeader> simulatedHistoricalTimeSeriesArrays, final Period startUpPeriod) {
        // Suitable headers are split by type: forecasting headers go to one set and historical
        // headers to the other, and headers of any other type are dropped. The sets remove
        // duplicate headers.
        final FewsTimeSeriesHeaders suitableHeaders = seamlessIntegrationFilter.getSuitableHeaders(simulatedForecastingHeaders, regionConfig);

        final Set<FewsTimeSeriesHeader> forecastedImportRequests = new HashSet<>();
        final Set<FewsTimeSeriesHeader> historicalImportRequests = new HashSet<>();
        suitableHeaders.forEach((FewsTimeSeriesHeader header) ->{
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) forecastedImportRequests.add(header);
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) historicalImportRequests.add(header);
        });

        final ArchiveDatabaseForecastImportRequest forecastRequest = new ArchiveDatabaseForecastImportRequest(new FewsTimeSeriesHeaders(forecastedImportRequests));
        simulatedForecastingImportQueue.add(forecastRequest);
        final ArchiveDatabaseForecastImportRequest historicalRequest = new ArchiveDatabaseForecastImportRequest(new FewsTimeSeriesHeaders(historicalImportRequests));
        // One request is queued on each of the two deques in every call, so importSimulated also
        // runs for empty requests.
        simulatedHistoricalImportQueue.add(historicalRequest);

    }

    @Override
    public final Set<Integer> getAvailableYears(final FewsTimeSeriesHeaders externalObservedHeaders, final Period searchPeriod) {
        final FewsTimeSeriesHeaders suitableHeaders = seamlessIntegrationFilter.getSuitableHeaders(externalObservedHeaders, regionConfig);
        // Putting the headers into a set removes duplicates; the list built from it follows the
        // HashSet's iteration order, which is not defined.
        final Set<FewsTimeSeriesHeader> timeSeriesHeaders = getTimeSeriesHeaders(suitableHeaders);

        final List<FewsTimeSeriesHeader> headers = new ArrayList<>(timeSeriesHeaders);
        return archiveDatabaseTimeSeriesReader.getAvailableYears(headers, searchPeriod);
    }

    /**
     * Copies the headers into a HashSet; equal headers collapse to one entry.
     */
    private static Set<FewsTimeSeriesHeader> getTimeSeriesHeaders(final FewsTimeSeriesHeaders suitableHeaders) {
        final Set<FewsTimeSeriesHeader> timeSeriesHeaders = new HashSet<>();
        suitableHeaders.forEach(timeSeriesHeaders::add);
        return timeSeriesHeaders;
    }

    @Override
    public final void importFromSecondaryQueue() {
        // Returning early avoids creating a time series view when there is nothing to write.
        if (secondaryImportQueue.isEmpty()) return;
        try {
            final TimeSeriesView actView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
            // The loop keeps polling until the deque is empty, so requests added during the drain
            // are written as well. An exception stops the drain, and the remaining requests stay
            // queued.
            while (!secondaryImportQueue.isEmpty()) {
                actView.write(secondaryImportQueue.pollFirst().getTimeSeriesArrays());
            }
        } catch (final DataStoreException e) {
            log.error(e);
        }
    }

    @Override
    public final void importFromPrimaryQueue() {
        // The elapsed time is recorded in the finally block, so failed imports are counted in the
        // statistics too.
        final long t = System.nanoTime();
        try {
            // An exception in one step skips the later steps for this call; their queues keep
            // their requests until the next call.
            importObserved();
            importStitchedSimulatedHistorical();
            importSimulatedForecasting();
            importSimulatedHistorical();
            importExternalForecasting();
        } catch (final Exception e) {
            log.error(e);
        } finally {
            RunTimeStatistics.incrementTimer(System.nanoTime() - t, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_ARCHIVE_DATABASE);
        }
    }

    /**
     * One view, bound to the archive integration activity and the current time, is used for every
     * queued observed request.
     */
    private void importObserved() throws DataStoreException {
        if (observedDataImportQueue.isEmpty()) return;
        final TimeSeriesView actView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
        while (!observedDataImportQueue.isEmpty()) {
            actView.write(observedDataImportQueue.poll().getTimeSeriesArrays());
        }
    }

    private void importStitchedSimulatedHistorical() throws DataStoreException {
        if (stitchedSimulatedHistoricalDataImportQueue.isEmpty()) return;
        final SystemActivityDescriptor actSad = dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
        final TimeSeriesView actView = dataStore.createTimeSeriesView(actSad, regionConfig, System.currentTimeMillis());

        // All queued requests are merged into a single TimeSeriesArrays and written once, so one
        // view write covers the whole deque.
        final TimeSeriesArrays<FewsTimeSeriesHeader> primary = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, stitchedSimulatedHistoricalDataImportQueue.size());
        while (!stitchedSimulatedHistoricalDataImportQueue.isEmpty()) {
            final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays = stitchedSimulatedHistoricalDataImportQueue.poll().getTimeSeriesArrays();
            for (int i = 0; i< timeSeriesArrays.size(); i++) {
                primary.add(timeSeriesArrays.get(i));
            }
        }
        actView.write(primary);
    }

    private void importSimulatedForecasting() throws DataStoreException {
        importSimulated(simulatedForecastingImportQueue, false);
    }

    private void importSimulatedHistorical() throws DataStoreException {
        importSimulated(simulatedHistoricalImportQueue, true);
    }

    /**
     * Takes a snapshot of the queue, lets the flag choose between the reader's historical and
     * forecasting imports, writes each returned box through a view tied to its task run, and logs
     * a warning when the task run ids returned differ from those requested.
     */
    private void importSimulated(final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedImportQueue, final boolean importToSimulatedHistorical) throws DataStoreException {
        if (simulatedImportQueue.isEmpty()) return;
        final Set<ArchiveDatabaseForecastImportRequest> importRequests = getImportRequests(simulatedImportQueue);
        final List<Box<TimeSeriesArrays, SystemActivityDescriptor>> importedTimeSeriesArrays;
        if (importToSimulatedHistorical) {
            importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importSimulatedHistorical(importRequests, false);
        } else {
            importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importSimulatedForecasting(importRequests);
        }

        //Checks to see that the response have all the task run ids from the request
        final Set<String> taskRunIdsInRequests = new HashSet<>();
        importRequests.forEach((ArchiveDatabaseForecastImportRequest adfir) -> taskRunIdsInRequests.addAll(adfir.getTaskRunIds()));
        final Set<String> taskRunIdsInResponse = new HashSet<>();


        // For each box, object1 looks up the task run descriptor and object0 holds the arrays to
        // write; the view uses that run's system activity and time0, allows dummy module runs and
        // turns off validation on write.
        for (int i = 0; i < importedTimeSeriesArrays.size(); i++) {
            final Box<TimeSeriesArrays, SystemActivityDescriptor> box = importedTimeSeriesArrays.get(i);
            final TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(box.getObject1());
            taskRunIdsInResponse.add(taskRunDescriptor.getId());
            final TimeSeriesView actView = dataStore.createTimeSeriesView(taskRunDescriptor.getSystemActivityDescriptor(), regionConfig, taskRunDescriptor.getTime0());
            actView.setAllowDummyModuleRuns(true);
            actView.setValidatedOnWrite(false);
            actView.write(box.getObject0());
        }
        // The check uses set equality, so missing and extra ids both trigger the warning. Example:
        // requests with {A, B} and a response with only {A} give a warning that lists both sets.
        if (!taskRunIdsInRequests.equals(taskRunIdsInResponse))
            log.warn(String.format("The requests contained the following %s task run ids, the response contained %s task run ids", taskRunIdsInRequests, taskRunIdsInResponse));
    }

    /**
     * Polls exactly as many requests as the queue held at the start, so requests added later stay
     * for the next drain. Requests that are equal by equals collapse into one entry.
     */
    private static Set<ArchiveDatabaseForecastImportRequest> getImportRequests (final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedImportQueue) {
        final Set<ArchiveDatabaseForecastImportRequest> importRequests = new HashSet<>();
        final int actSize = simulatedImportQueue.size();
        for (int i = 0; i < actSize; i++) {
            importRequests.add(simulatedImportQueue.pollFirst());
        }
        return importRequests;
    }

    private void importExternalForecasting() throws DataStoreException {
        if (externalForcastingImportQueue.isEmpty()) return;

        // The external forecasting queue is drained through the same snapshot helper as the
        // simulated queues.
        final Set<ArchiveDatabaseForecastImportRequest> importRequests = getImportRequests(externalForcastingImportQueue);
        final List<TimeSeriesArrays> importedTimeSeriesArrays = archiveDatabaseTimeSeriesReader.importExternalForecasting(importRequests);

        for (int i = 0; i < importedTimeSeriesArrays.size(); i++) {
            // A new view for the archive integration activity and the current time is created for
            // each returned TimeSeriesArrays before it is written.
            final TimeSeriesView actView = dataStore.createTimeSeriesView(dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor(), regionConfig, System.currentTimeMillis());
            actView.write(importedTimeSeriesArrays.get(i));
        }
    }

    @Override
    public final Location getLocationAlias(final String locationId) {
        return null;    //Not used in the ArchiveDatabaseSeamlessIntegration
    }

    @Override
    public final boolean hasQueuedPrimaryDataImportRequests() {
        // The secondary queue is left out on purpose; hasQueuedSecondaryDataImportRequests reports
        // it separately.
        return !observedDataImportQueue.isEmpty() || !externalForcastingImportQueue.isEmpty() || !simulatedHistoricalImportQueue.isEmpty() || !stitchedSimulatedHistoricalDataImportQueue.isEmpty() || !simulatedForecastingImportQueue.isEmpty();
    }

    @Override
    public final boolean hasQueuedSecondaryDataImportRequests() {
        return !secondaryImportQueue.isEmpty();
    }

    @Override
    public final void clearDataImportRequestQueue() {
        // All six queues are emptied, the secondary queue included, so queued requests that were
        // never drained are lost.
        observedDataImportQueue.clear();
        stitchedSimulatedHistoricalDataImportQueue.clear();
        externalForcastingImportQueue.clear();
        simulatedForecastingImportQueue.clear();
        simulatedHistoricalImportQueue.clear();
        secondaryImportQueue.clear();
    }

    @Override
    public final LongUnmodifiableList searchForExternalForecastTimes(final TimeSeriesSet locationParameterTimeSeriesSet, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Location location, final Ensemble ensemble, final Period period, final int maxTimes) {
        // A set rejected by the filter gives an empty list of forecast times without querying the
        // archive.
        if (!seamlessIntegrationFilter.containsTimeSeries(locationParameterTimeSeriesSet, regionConfig)) return Clasz.longs.emptyList();
        return archiveDatabaseTimeSeriesReader.searchForExternalForecastTimes(location.getId(), locationParameterTimeSeriesSet.getParameter().getId(), moduleInstanceDescriptor.getId(), locationParameterTimeSeriesSet.getEnsembleSelection().getEnsembleId(), getQualifiers(locationParameterTimeSeriesSet), locationParameterTimeSeriesSet.getTimeSeriesType(), period, maxTimes);
    }

    @Override
    public final Map<Long, Box<TimeSet, Set<String>>> searchForExternalForecastTimesAndTimeSteps(final TimeSeriesSets searchTimeSeriesSets, final Period searchPeriod, final int maxTimes) {
        return Collections.emptyMap();   //Not used in the ArchiveDatabaseSeamlessIntegration
    }

    @Override
    public final LongUnmodifiableList getAvailableTimesForObservedData(final TimeSeriesSets searchTimeSeriesSets, final Period searchPeriod) {
        return Clasz.longs.emptyList();   //Not used in the ArchiveDatabaseSeamlessIntegration
    }

    @Override
    public void dispose() {
        // Disposing only clears the queues; the reader and the data store are left as they are.
        clearDataImportRequestQueue();
    }

}
