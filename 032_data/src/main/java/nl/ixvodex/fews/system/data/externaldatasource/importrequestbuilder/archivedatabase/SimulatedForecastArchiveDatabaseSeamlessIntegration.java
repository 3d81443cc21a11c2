/*
 * Collects requests for simulated forecasting and simulated historical time series from an archive
 * database, then writes what the archive returns into the local data store. Callers fill three
 * concurrent deques through the two createImportRequest methods, and importFromPrimaryQueue drains
 * them in a fixed order: stitched historical first, then simulated forecasting, then simulated
 * historical. A seamless integration filter, read once from the archive database settings, limits
 * which headers, arrays and time series sets reach the archive. The lookups for ensemble members,
 * module instance ids and simulated task runs use the same filter and return empty results for
 * excluded series.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.archivedatabase;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.SeamlessIntegrationFilter;
import nl.ixvodex.fews.system.data.externaldatasource.api.ArchiveDatabaseUtil;
import nl.ixvodex.fews.system.data.externaldatasource.api.EnsembleMemberProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.ModuleInstanceIdProvider;
import nl.ixvodex.fews.system.data.externaldatasource.api.SimulatedForecastSeamlessIntegration;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.ArchiveDatabaseForecastImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.ArchiveDatabaseStitchedSimulatedHistoricalImportRequest;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.SimulatedTaskRunInfo;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.netcdf.RunTimeStatistics;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SimulatedForecastArchiveDatabaseSeamlessIntegration implements SimulatedForecastSeamlessIntegration,
        EnsembleMemberProvider, ModuleInstanceIdProvider
{

    private final static Logger log = LogManager.getLogger();

    /**
     * Requests holding SIMULATED_FORECASTING headers; they are imported through the forecasting
     * reader call.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedForecastingImportQueue = new ConcurrentLinkedDeque<>();

    /**
     * Requests holding SIMULATED_HISTORICAL headers; they are imported through the historical
     * reader call.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> simulatedHistoricalImportQueue = new ConcurrentLinkedDeque<>();

    /**
     * Already stitched historical arrays, waiting only to be written to the data store.
     */
    private final ConcurrentLinkedDeque<ArchiveDatabaseStitchedSimulatedHistoricalImportRequest> stitchedSimulatedHistoricalDataImportQueue = new ConcurrentLinkedDeque<>();

    private final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader;

    private final DataStore dataStore;

    private final RegionConfig regionConfig;

    private final SeamlessIntegrationFilter seamlessIntegrationFilter;

    public SimulatedForecastArchiveDatabaseSeamlessIntegration(final ArchiveDatabaseTimeSeriesReader archiveDatabaseTimeSeriesReader,
                                                               final DataStore dataStore,
                                                               final RegionConfig regionConfig)
    {
        this.archiveDatabaseTimeSeriesReader = archiveDatabaseTimeSeriesReader;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        // The filter is fixed when the object is built, so later changes to the system config do
        // not reach it.
        seamlessIntegrationFilter = this.dataStore.getConfig().getSystemConfig().getArchives().getArchiveDatabaseSettings().seamlessIntegrationFilter();
    }

    @Override
    public Set<String> getEnsembleMembers(final TimeSeriesSet timeSeriesSet,
                                          final Location location,
                                          final Ensemble ensemble,
                                          final Period[] runTimes,
                                          final int timeSeriesSetIndex)
    {
        // Time series outside the filter are never sent to the archive, so the caller sees no
        // members rather than an error.
        if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig))
            return Collections.emptySet();

        return ArchiveDatabaseUtil.getEnsembleMembers(timeSeriesSet, location, archiveDatabaseTimeSeriesReader);

    }

    @Override
    public final void importFromPrimaryQueue()
    {
        // The elapsed time is added to the archive import statistic in the finally block, so it is
        // counted even when an import throws.
        long startTimeInNanos = System.nanoTime();
        try
        {
            // If one step throws, the exception is logged and the later steps are skipped in this
            // pass; their queues keep their requests for the next call.
            importStitchedSimulatedHistorical();
            importSimulatedForecasting();
            importSimulatedHistorical();
        }
        catch (Exception exception)
        {
            log.error(exception);
        }
        finally
        {
            long timeTaken = System.nanoTime() - startTimeInNanos;
            RunTimeStatistics.incrementTimer(timeTaken, RunTimeStatistics.TYPE.IMPORT_DATA_FROM_ARCHIVE_DATABASE);
        }
    }

    private void importSimulatedForecasting() throws DataStoreException
    {
        importSimulated(simulatedForecastingImportQueue, false);
    }

    private void importSimulatedHistorical() throws DataStoreException
    {
        importSimulated(simulatedHistoricalImportQueue, true);
    }

    /**
     * Takes a snapshot of the queue, asks the reader for the matching time series, and writes each
     * returned result under its own task run. The flag only chooses which reader method is called;
     * the historical call returns a list of a different element type, so it is cast through
     * List<?> to share the writing loop below.
     */
    private void importSimulated(ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> importQueue,
                                 boolean overWriteExistingValues)

            throws DataStoreException
    {
        if (importQueue.isEmpty())
            return;
        // The queue is emptied here, before the reader call, so requests that fail to import are
        // not retried.
        Set<ArchiveDatabaseForecastImportRequest> requests = getImportRequests(importQueue);
        List<Box<TimeSeriesArrays, SystemActivityDescriptor>> importedForecasts;
        if (overWriteExistingValues)
            //noinspection unchecked
            importedForecasts = (List<Box<TimeSeriesArrays, SystemActivityDescriptor>>)
                    (List<?>) archiveDatabaseTimeSeriesReader.importSimulatedHistorical(requests, false);
        else
            importedForecasts = archiveDatabaseTimeSeriesReader.importSimulatedForecasting(requests);

        //Check which external forecasts are missing in the response and log warnings
        Set<Integer> requestedTaskRunIds = new HashSet<>();
        requests.forEach(r -> requestedTaskRunIds.addAll(r.getTaskRunIds()));

        Set<Integer> responseTaskRunIds = new HashSet<>();
        for (int i = 0; i < importedForecasts.size(); i++)
        {
            Box<TimeSeriesArrays, SystemActivityDescriptor> forecast = importedForecasts.get(i);
            // Each result carries the system activity descriptor of its run; the task run
            // descriptor supplies the view's activity and time0, so the data is stored as part of
            // that archived run.
            TaskRunDescriptor taskRunDescriptor =
                    dataStore.getRuns().getTaskRunDescriptors().get(forecast.getObject1());
            responseTaskRunIds.add(taskRunDescriptor.getId());
            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(
                    taskRunDescriptor.getSystemActivityDescriptor(), regionConfig, taskRunDescriptor.getTime0());
            // Dummy module runs are allowed and validation on write is turned off, so archive data
            // is written as returned without the checks applied to locally produced values.
            timeSeriesView.setAllowDummyModuleRuns(true);
            timeSeriesView.setValidatedOnWrite(false);
            timeSeriesView.write(forecast.getObject0());
        }
        // Compares sets only, for logging. For example, requests for task runs {4, 7, 9} with a
        // response covering {4, 9} log a warning, and the data for 4 and 9 is still written.
        if (!requestedTaskRunIds.equals(responseTaskRunIds))
        {
            log.warn(String.format("The requests contained the following %s task run ids, the response contained %s task run ids",
                    requestedTaskRunIds, responseTaskRunIds));
        }
    }

    /**
     * Reads the size once and polls exactly that many entries, so requests added by other threads
     * during the loop stay queued for the next pass. Collecting into a HashSet drops requests that
     * are equal to one already taken.
     */
    private static Set<ArchiveDatabaseForecastImportRequest> getImportRequests(
            final ConcurrentLinkedDeque<ArchiveDatabaseForecastImportRequest> importQueue)
    {
        Set<ArchiveDatabaseForecastImportRequest> importRequests = new HashSet<>();
        int iRequest = 0;
        int importRequestsSize = importQueue.size();
        while (iRequest < importRequestsSize)
        {
            ArchiveDatabaseForecastImportRequest importRequest = importQueue.pollFirst();
            importRequests.add(importRequest);
            iRequest++;
        }
        return importRequests;
    }

    /**
     * Joins the arrays of every queued stitched request into one collection and writes it in one
     * call under the archive integration activity, with the current time as time0. The loop runs
     * until the deque is empty, so requests added while it runs are also written.
     */
    private void importStitchedSimulatedHistorical() throws DataStoreException
    {
        if (stitchedSimulatedHistoricalDataImportQueue.isEmpty())
            return;
        SystemActivityDescriptor archiveIntegrationDescriptor =
                dataStore.getRuns().getSystemActivityDescriptors().getArchiveIntegrationDescriptor();
        TimeSeriesView timeSeriesViewForStichted = dataStore.createTimeSeriesView(archiveIntegrationDescriptor,
                regionConfig, System.currentTimeMillis());
        // The initial size is the number of requests, not the number of arrays; the collection
        // grows as arrays are added.
        TimeSeriesArrays<FewsTimeSeriesHeader> arrays = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class,
                stitchedSimulatedHistoricalDataImportQueue.size());
        while (!stitchedSimulatedHistoricalDataImportQueue.isEmpty())
        {
            ArchiveDatabaseStitchedSimulatedHistoricalImportRequest timeSeriesArraysToImport =
                    stitchedSimulatedHistoricalDataImportQueue.poll();
            TimeSeriesArrays timeSeriesArrays = timeSeriesArraysToImport.getTimeSeriesArrays();
            for (int i = 0; i < timeSeriesArrays.size(); i++)
                arrays.add(timeSeriesArrays.get(i));

        }
        timeSeriesViewForStichted.write(arrays);
    }

    @Override
    public void clearDataImportRequestQueue()
    {
        // Pending requests are discarded without being imported.
        stitchedSimulatedHistoricalDataImportQueue.clear();
        simulatedForecastingImportQueue.clear();
        simulatedHistoricalImportQueue.clear();
    }

    @Override
    public final boolean hasQueuedPrimaryDataImportRequests()
    {
        return !simulatedHistoricalImportQueue.isEmpty() ||
                !stitchedSimulatedHistoricalDataImportQueue.isEmpty() ||
                !simulatedForecastingImportQueue.isEmpty();
    }

    /**
     * Builds the archive query from the location, parameter, ensemble id, qualifiers and time
     * series type of the set, but only for sets the filter accepts.
     */
    @Override
    public Set<String> getModuleInstanceIdsFromArchive(final Period runTime,
                                                       final TimeSeriesSet timeSeriesSet,
                                                       final Location location,
                                                       final Ensemble ensemble)
    {
        if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig))
            return Collections.emptySet();

        String[] qualifierIds = getQualifiers(timeSeriesSet);
        String ensembleId = getEnsembleId(ensemble);
        String parameterId = timeSeriesSet.getParameter().getId();
        return archiveDatabaseTimeSeriesReader
                .getModuleInstanceIds(location.getId(), parameterId, ensembleId, qualifierIds,
                        timeSeriesSet.getTimeSeriesType());
    }

    /**
     * Picks out the filtered arrays that still need archive data, lets the reader stitch
     * historical series for them around initialForecastTime, and queues any non-empty result for
     * importStitchedSimulatedHistorical.
     */
    @Override
    public final void createImportRequestForStitchedSimulatedHistorical(final Period initialForecastTime,
                                                                  final TimeSeriesArrays<FewsTimeSeriesHeader> arrays)
    {
        TimeSeriesArrays<FewsTimeSeriesHeader> filteredArrays =
                seamlessIntegrationFilter.findSuitableTimeSeriesArrays(arrays, regionConfig);
        // A null result from the filter means nothing qualifies, so no request is queued.
        if (filteredArrays == null) return;
        TimeSeriesArrays<TimeSeriesHeader> historicalTimeSeriesArrays = new TimeSeriesArrays<>(TimeSeriesHeader.class, 0);
        // First pass: a simulated historical array is kept only if some of its values are not
        // reliable, because a fully reliable one needs nothing from the archive.
        filteredArrays.forEach(a ->
        {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = (TimeSeriesArray<FewsTimeSeriesHeader>) a;
            FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
            if (timeSeriesHeader.getTimeSeriesType() != TimeSeriesType.SIMULATED_HISTORICAL) return;
            if (timeSeriesArray.isCompletelyReliable()) return;
            historicalTimeSeriesArrays.add(timeSeriesArray);
        });
        // Second pass: a simulated forecasting array is turned into a request for its historical
        // simulated set at the same location. A failure on one array is logged and the remaining
        // arrays are still processed.
        filteredArrays.forEach(a ->
        {
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = (TimeSeriesArray<FewsTimeSeriesHeader>) a;
            try
            {
                FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
                if (timeSeriesHeader.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING) return;
                // Skips only arrays that are non-empty and fully reliable. An empty array goes on
                // even if isCompletelyReliable returns true for it.
                if (!timeSeriesArray.isEmpty() && timeSeriesArray.isCompletelyReliable()) return;
                TimeSeriesSet correspondingHistoricalSimulatedTimeSeriesSet =
                        timeSeriesHeader.getTimeSeriesSet().getHistoricalSimulatedTimeSeriesSet();
                // Forecasting sets without a historical simulated set have nothing to stitch into
                // and are left out.
                if (correspondingHistoricalSimulatedTimeSeriesSet == null) return;
                TimeSeriesView timeSeriesView =
                        dataStore.createTimeSeriesView(regionConfig, System.currentTimeMillis());
                FewsTimeSeriesHeader timeSeriesHeaderForStitchedHistorical =
                        timeSeriesView.createTimeSeriesHeader(
                                correspondingHistoricalSimulatedTimeSeriesSet.createForLocation(timeSeriesHeader.getLocation()));
                // The new array takes the historical header but the values of the forecasting
                // array, so the reader receives the forecast data under the historical identity.
                historicalTimeSeriesArrays.add(new TimeSeriesArray(timeSeriesHeaderForStitchedHistorical, timeSeriesArray));
            }
            catch (Exception exception)
            {
                log.error(exception);
            }
        });
        TimeSeriesArrays<FewsTimeSeriesHeader> stitchedHistoricalTimeSeriesArrays = archiveDatabaseTimeSeriesReader
                .importStitchedSimulatedHistorical(initialForecastTime, historicalTimeSeriesArrays);
        if (stitchedHistoricalTimeSeriesArrays == null || stitchedHistoricalTimeSeriesArrays.isEmpty()) return;
        stitchedSimulatedHistoricalDataImportQueue.add(
                new ArchiveDatabaseStitchedSimulatedHistoricalImportRequest(stitchedHistoricalTimeSeriesArrays, initialForecastTime));

    }

    @Override
    public final void createImportRequestsForSimulatedData(final FewsTimeSeriesHeaders requestedHeaders,
                                                           final TimeSeriesArrays<FewsTimeSeriesHeader> runTimeTimeSeriesArrays,
                                                           final Period forecastStartTime)
    {
        // Sorts the filtered headers by type into a forecasting set and a historical set; headers
        // of any other type are dropped.
        FewsTimeSeriesHeaders filteredHeaders = seamlessIntegrationFilter.getSuitableHeaders(requestedHeaders, regionConfig);
        Set<FewsTimeSeriesHeader> forecastHeaders = new HashSet<>();
        Set<FewsTimeSeriesHeader> historicalHeaders = new HashSet<>();
        filteredHeaders.forEach(h ->
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) h;
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING)
            {
                forecastHeaders.add(header);
            }
            if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL)
            {
                historicalHeaders.add(header);
            }
        });
        // Both queues always get a request, even when its header set is empty.
        simulatedForecastingImportQueue.add(
                new ArchiveDatabaseForecastImportRequest(new FewsTimeSeriesHeaders(forecastHeaders)));
        simulatedHistoricalImportQueue.add(
                new ArchiveDatabaseForecastImportRequest(new FewsTimeSeriesHeaders(historicalHeaders)));
    }

    @Override
    public List<SimulatedTaskRunInfo> getSimulatedTaskRuns(final TimeSeriesSet timeSeriesSet,
                                                           final Location location,
                                                           final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                           final Ensemble ensemble,
                                                           final Period requestedForecastingStartTime,
                                                           final int intDurationInSeconds)
    {
        // Passes the encoded time step of the set and the module instance id along with the
        // requested forecast start time and duration, so the archive can select matching task
        // runs.
        if (!seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig))
            return Collections.emptyList();
        String ensembleId = getEnsembleId(ensemble);

        return archiveDatabaseTimeSeriesReader
                .getSimulatedTaskRunInfos(location.getId(), timeSeriesSet.getParameter().getId(),
                        moduleInstanceDescriptor.getId(), ensembleId,
                        getQualifiers(timeSeriesSet), timeSeriesSet.getTimeStep().getEncoded(),
                        requestedForecastingStartTime, intDurationInSeconds);
    }

    @Override
    public void dispose()
    {
        // Disposal only empties the three queues.
        clearDataImportRequestQueue();
    }

    /**
     * The archive stores the main ensemble under an empty id. For example, an ensemble whose id
     * equals that of Ensemble.ONLY_MAIN gives "", and any other ensemble gives its own id.
     */
    private static String getEnsembleId(final Ensemble ensemble)
    {
        return ensemble.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()) ?
                "" : ensemble.getEnsembleId();
    }

    /**
     * Returns the qualifier ids in the order of the qualifier set; a set with no qualifiers gives
     * an empty array.
     */
    private static String[] getQualifiers(final TimeSeriesSet timeSeriesSet)
    {
        String[] qualifierIds = new String[timeSeriesSet.getQualifierSet().size()];
        for (int index = 0; index < qualifierIds.length; index++)
        {
            qualifierIds[index] = timeSeriesSet.getQualifierSet().get(index).getId();
        }
        return qualifierIds;
    }

}
