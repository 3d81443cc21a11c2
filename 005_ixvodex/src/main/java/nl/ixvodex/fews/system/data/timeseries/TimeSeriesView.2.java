/*
 * Reads time series for a collection of headers from a blob store. When external data download is
 * enabled and requested, it asks an integration hook to fetch missing data from an archive and
 * then reads again. All public read overloads go through read(headers, maxMemorySize,
 * downloadExternalData), which calls privateRead, then downloadDataFromArchive, then privateRead
 * once more. The whole sequence makes at most two attempts, and an attempt is dropped when the
 * blob cache-file clear counter changes between steps. privateRead pins blobs by incrementing
 * their reference counters, builds one array per header, applies filters and qualifier summing,
 * and in a finally block releases the blobs and resets the array builder. Fields such as
 * maxMemoryExceeded, progress, archiveIntegrationBlobUsed and the last sync levels are overwritten
 * by every read.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads time series data from a time series data store.
 */
public class TimeSeriesView {

    /**
     * Of these modes, only NO_DOWNLOAD is tested in read, where it turns off archive download
     * whatever the downloadExternalData argument says.
     */
    public static enum ExternalDataDownloadMode {NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD}

    private static final Logger log = LogManager.getLogger();
    /**
     * Per-thread scalar buffer. privateRead takes it through getBuffer, passes it to every header
     * read and to addMissingFlagSources, and hands it back in its finally block.
     */
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Used only as the target for logging data store access time, read time series and input
     * products.
     */
    private final TaskRunDescriptor runningTaskRunDescriptor;

    /**
     * When false, privateRead leaves out arrays that come back empty.
     */
    private boolean emptyTimeSeriesVisible = true;
    /**
     * Together with archiveIntegrationBlobUsed, strips archive missings from the arrays read again
     * after an archive download.
     */
    private boolean removeArchiveMissingOnRead = true;
    /**
     * Applied only to reads with no memory limit whose header factory's default ensemble is
     * ONLY_MAIN.
     */
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    /**
     * Applied only to reads with no memory limit.
     */
    private boolean removeEmptyAndFullyCompletedMissing = false;
    private boolean temporaryAlwaysVisible = false;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    /**
     * Passed to loadWhenNotExceedingCacheSize and cleared through blobs.clearCache at the end of
     * every privateRead.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Reset at the start of each privateRead and set when the summed array memory size reaches
     * maxMemorySize, which also stops the header loop.
     */
    private boolean maxMemoryExceeded = false;
    /**
     * Percentage of headers processed by the current privateRead; volatile so other threads can
     * poll it. For example, at header index 3 of 8 it holds 3*100/8 = 37.
     */
    private volatile int progress = 100;
    private boolean archiveIntegrationBlobUsed = false;
    /**
     * Copied from arrayBuilder at the end of every privateRead, before the builder is reset; -1
     * until the first read finishes.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    /**
     * Defaults to NO_DOWNLOAD, so read skips the archive step unless this is changed.
     */
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    /**
     * Returns the first array, or null when the read yields no arrays, for example an empty series
     * while emptyTimeSeriesVisible is false.
     */
    public TimeSeriesArray<FewsTimeSeriesHeader> read(final FewsTimeSeriesHeader header)
        throws DataStoreException {
        TimeSeriesArrays<FewsTimeSeriesHeader> arrays = read(new FewsTimeSeriesHeaders(header));
        if (arrays.isEmpty()) return null;
        return arrays.get(0);
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> read(final FewsTimeSeriesHeaders headers)
        throws DataStoreException {
        // No memory limit and no external download.
        return read(headers, Long.MAX_VALUE, false);
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> read(final FewsTimeSeriesHeaders headers, long maxMemorySize,
                                                       boolean downloadExternalData)
        throws DataStoreException {
        Arguments.require.notNull(headers);

        // Reset here so the flag reflects only this call.
        archiveIntegrationBlobUsed = false;
        try {
            // At most two attempts. An attempt is abandoned when the cache-file clear counter
            // changes, and after two abandoned attempts control falls through to the exception
            // below.
            for (int i = 0; i < 2; i++) {
                // Snapshot of the clear counter. Comparing it after each step shows whether cached
                // archive data was dropped while this attempt was running.
                final int directDatabaseAndArchiveIntegrationCacheFileClearCount = blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
                TimeSeriesArrays<FewsTimeSeriesHeader> arrays = privateRead(headers, maxMemorySize);

                // Without a download mode, without a download request or without a hook, the first
                // read is the result.
                if (externalDataIntegrationMode == ExternalDataDownloadMode.NO_DOWNLOAD || !downloadExternalData
                    || blobs.getExternalDataIntegrationHook() == null) {
                    return arrays;
                }

                if (directDatabaseAndArchiveIntegrationCacheFileClearCount ==
                    blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                    // If nothing was downloaded, the first read is already complete.
                    if (!downloadDataFromArchive(headers, arrays, getFirstForecastSearchPeriod(), getOverrulingViewPeriod())) {
                        return arrays;
                    }

                    if (directDatabaseAndArchiveIntegrationCacheFileClearCount ==
                        blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                        // Read again so the result includes the data just downloaded.
                        TimeSeriesArrays<FewsTimeSeriesHeader> validArrays = privateRead(headers, maxMemorySize);

                        if (directDatabaseAndArchiveIntegrationCacheFileClearCount ==
                            blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()) {
                            // Cache file was not cleared in between, so the arrays are valid.
                            if (removeArchiveMissingOnRead && archiveIntegrationBlobUsed) {
                                validArrays.forEach((array) -> array.removeArchiveMissings());
                            }
                            return validArrays;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including RuntimeExceptions wrapped by
            // downloadSimulatedDataFromArchive, is passed through DataStoreException.convert.
            throw DataStoreException.convert(e);
        }
        // Reached only when both attempts saw the clear counter change.
        throw new DataStoreException("Too much external data requested, increase cache file size in client config");
    }

    /**
     * Returns true if any data has been downloaded from the archive.
     */
    private boolean downloadDataFromArchive(FewsTimeSeriesHeaders headers,
                                            TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                                            Period firstForecastSearchPeriod,
                                            Period overrulingViewPeriod)
        throws Exception {
        try {
            // Fewer arrays than headers means some headers produced no array, so the three grouped
            // large-query downloads run.
            if (arrays.size() < headers.size()) {
                log.debug("starting download from archive in large query mode");

                // External historical time series, queried per time step and parameter in smaller periods.
                boolean historicalDataWasDownloaded = downloadExternalHistoricalForSeamlessIntegration(headers, arrays,
                    firstForecastSearchPeriod, overrulingViewPeriod);

                // Simulated forecasting time series, one query per task run.
                boolean simulatedForecastingDataWasDownloaded = downloadSimulatedDataFromArchive(headers, firstForecastSearchPeriod, overrulingViewPeriod, headersToGroup -> getSimulatedForecastHeaders(headersToGroup, TimeSeriesType.SIMULATED_FORECASTING, FewsTimeSeriesHeader::getTaskRunDescriptor));
                // External forecasting time series, one query per forecast time.
                boolean externalForecastingDataWasDownloaded = downloadSimulatedDataFromArchive(headers, firstForecastSearchPeriod, overrulingViewPeriod, headersToGroup -> getSimulatedForecastHeaders(headersToGroup, TimeSeriesType.EXTERNAL_FORECASTING, FewsTimeSeriesHeader::getForecastTime));

                // All three downloads run before this line, so each is attempted even when an
                // earlier one already returned true.
                return (historicalDataWasDownloaded || simulatedForecastingDataWasDownloaded || externalForecastingDataWasDownloaded);
            } else {
                // When ALL data comes back from the list of queries, we know that we don't have to fire any large
                // queries.
                log.debug("starting download from archive in small query mode");
                // Every header produced an array, so the hook gets a single call with the headers
                // and their arrays.
                return blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(headers, arrays,
                    firstForecastSearchPeriod, overrulingViewPeriod, getForecastSearchCountPerSearchPeriod());
            }
        } finally {
            // The hook cache is cleared whether the download succeeds or throws.
            if (blobs.getExternalDataIntegrationHook() != null) {
                blobs.getExternalDataIntegrationHook().clearCache();
            }
        }
    }

    /**
     * Downloads simulated data from the archive. Once for each group returned by groupSimulatedForecastHeaders.
     *
     * @return true if any data was downloaded.
     */
    private boolean downloadSimulatedDataFromArchive(FewsTimeSeriesHeaders headers, Period firstForecastSearchPeriod, Period overrulingViewPeriod, Function<FewsTimeSeriesHeaders, FewsTimeSeriesHeaders[]> groupSimulatedForecastHeaders) {
        // Each group is read and downloaded independently; headers of other time series types
        // appear in no group.
        FewsTimeSeriesHeaders[] headerGroups = groupSimulatedForecastHeaders.apply(headers);
        boolean dataWasDownloadedFromArchive = false;

        for (FewsTimeSeriesHeaders headersPart : headerGroups) {
            try {
                // Calls the public read with downloadExternalData false, so this read cannot start
                // a nested archive download.
                final TimeSeriesArrays<FewsTimeSeriesHeader> validArrays = read(headersPart, Long.MAX_VALUE, false);

                if (blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(headersPart, validArrays,
                    firstForecastSearchPeriod, overrulingViewPeriod,
                    getForecastSearchCountPerSearchPeriod())) {
                    dataWasDownloadedFromArchive = true;
                }
            } catch (DataStoreException e) {
                // Wrapped because the grouping lambda cannot throw checked exceptions; the outer
                // read converts it back.
                throw new RuntimeException(e);
            }
        }
        return dataWasDownloadedFromArchive;
    }

    /**
     * Returns true if any data was downloaded from the archive.
     *
     * @return true if any data was downloaded from the archive
     */
    private boolean downloadExternalHistoricalForSeamlessIntegration(FewsTimeSeriesHeaders headers,
                                                                     TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                                                                     Period firstForecastSearchPeriod, Period overrulingViewPeriod)
        throws Exception {
        boolean seamlessIntegrationHistoricalDataWasDownloadedFromArchive = false;
        // One pass for each distinct time step and parameter pair among the external historical
        // headers.
        for (Map.Entry<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> entry :
            getExternalHistoricalHeaders(headers).entrySet()) {
            // entry.getKey() is timestep, parameter
            // entry.getValue() is a set of headers
            Period arraysPeriod = arrays.getPeriod();
            long fromMillis = arraysPeriod.getStartTime();
            // 52 weekly steps, so the arrays' period is walked in windows of about a year, with
            // the last window cut short at the period end.
            long duration = SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis() * 52;
            long thruMillis = fromMillis + duration;
            if (thruMillis > arraysPeriod.getEndTime()) {
                thruMillis = arraysPeriod.getEndTime();
            }

            // A zero-length arrays period skips this loop, because fromMillis already equals the
            // end.
            while (fromMillis != arraysPeriod.getEndTime()) {
                log.info("Starting download of external historical data from the archive for period:%s, parameter:%s and time step %s",
                    new Period(fromMillis, thruMillis), entry.getKey().getObject1(), entry.getKey().getObject0());
                Set<FewsTimeSeriesHeader> headersToDownloadFromArchive = new HashSet<>(entry.getValue());
                // privateRead may stop early at the 50 MB limit, so the query is repeated for the
                // headers that have not yet received an array.
                while (!headersToDownloadFromArchive.isEmpty()) {
                    log.info("Start download for %d headers", headersToDownloadFromArchive.size());
                    FewsTimeSeriesHeader[] headersToQuery =
                        createHeadersForPeriod(new FewsTimeSeriesHeaders(headersToDownloadFromArchive),
                            fromMillis, thruMillis);
                    final FewsTimeSeriesHeaders headersToQueryFews = new FewsTimeSeriesHeaders(headersToQuery);
                    // Reserve 50 MB for this large query.
                    TimeSeriesArrays<FewsTimeSeriesHeader> validArrays = privateRead(headersToQueryFews, 50 * 1024 * 1024);
                    // Remove the valid downloaded time series data from the list.
                    if (validArrays.size() == headersToQuery.length) {
                        headersToDownloadFromArchive.clear();
                    } else {
                        // Exclude the headers from the list where we receive a result.
                        for (int i = 0; i < validArrays.size(); ++i) {
                            // Removes each header that received an array, so the next loop pass
                            // queries only the rest.
                            headersToDownloadFromArchive.remove(validArrays.get(i).getHeader());
                        }
                    }

                    // The |= keeps the result true once any chunk reports a download.
                    seamlessIntegrationHistoricalDataWasDownloadedFromArchive |= blobs.getExternalDataIntegrationHook()
                        .afterTimeSeriesRead(headersToQueryFews, validArrays, firstForecastSearchPeriod,
                            overrulingViewPeriod,
                            getForecastSearchCountPerSearchPeriod());
                }

                // Generate new period.
                fromMillis = thruMillis;
                thruMillis = fromMillis + duration;
                if (thruMillis > arraysPeriod.getEndTime()) {
                    thruMillis = arraysPeriod.getEndTime();
                }
            }
        }
        return seamlessIntegrationHistoricalDataWasDownloadedFromArchive;
    }

    /**
     * Copies each header with a view period widened to its own time step grid: a start off the
     * grid moves back to the previous valid time, and an end off the grid moves forward to the
     * next valid time. With an hourly step, 10:30–14:15 becomes 10:00–15:00.
     */
    private static FewsTimeSeriesHeader[] createHeadersForPeriod(FewsTimeSeriesHeaders headers, long fromMillis,
                                                                 long thruMillis) {
        FewsTimeSeriesHeader[] newHeaders = new FewsTimeSeriesHeader[headers.size()];

        for (int i = 0; i < newHeaders.length; ++i) {
            final TimeStep timeStep = headers.get(i).getTimeStep();
            long currentFromMillis = timeStep.isValidTime(fromMillis) ? fromMillis : timeStep.previousTime(fromMillis) ;
            long currentThruMillis = timeStep.isValidTime(thruMillis) ? thruMillis : timeStep.nextTime(thruMillis);
            newHeaders[i] = headers.get(i).createCopyNewViewPeriod(new Period(currentFromMillis, currentThruMillis));
        }

        return newHeaders;
    }

    /**
     * Buckets the headers of one type by the key that groupFunction gives, such as the task run
     * descriptor or the forecast time. The groups come back in HashMap iteration order, which is
     * unspecified.
     */
    private static <T> FewsTimeSeriesHeaders[] getSimulatedForecastHeaders(FewsTimeSeriesHeaders headers,
                                                                           TimeSeriesType type,
                                                                           Function<FewsTimeSeriesHeader, T> groupFunction) {
        Map<T, Set<FewsTimeSeriesHeader>> requestSets = new HashMap<>();

        for (int i = 0; i < headers.size(); ++i) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() == type) {
                T groupKey = groupFunction.apply(header);

                if (!requestSets.containsKey(groupKey)) {
                    requestSets.put(groupKey, new HashSet<>());
                }
                requestSets.get(groupKey).add(header);
            }
        }

        return requestSets.values().stream().map((headerSet) -> new FewsTimeSeriesHeaders(headerSet)).toArray(FewsTimeSeriesHeaders[]::new);
    }

    /**
     * Groups only EXTERNAL_HISTORICAL headers, keyed by time step and parameter, so headers that
     * share both are downloaded together.
     */
    private static Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> getExternalHistoricalHeaders(FewsTimeSeriesHeaders headers) {
        Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> requestSets = new HashMap<>();

        for (int i = 0; i < headers.size(); ++i) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                requestSets.computeIfAbsent(new Box<>(header.getTimeStep(), header.getParameter()), timeStepParameter -> new HashSet<>()).add(header);
            }
        }

        return requestSets;
    }

    private TimeSeriesArrays<FewsTimeSeriesHeader> privateRead(final FewsTimeSeriesHeaders headers, long maxMemorySize)
        throws Exception {
        maxMemoryExceeded = false;

        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            int timeSeriesSetCount = timeSeriesSets.size();
            for (int i = 0; i < timeSeriesSetCount; i++) {
                log.debug("read time series for %s", timeSeriesSets.get(i));
            }
        }
        checkThread();
        //ensure all headers are prepared
        headers.forEach(this::prepareHeader);
        TimeSeriesQueries timeSeriesQueries =
            TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(),
                temporaryAlwaysVisible, taskRunDescriptors.containsAnyFromArchive());
        ThreadUtils.checkInterrupted();

        ElapsedTime incrementTime = ElapsedTime.start();
        TimeSeriesBlob[] timeSeriesBlobs;
        // In ADDED_BY_SPECIFIC_TASK_RUN mode, the blobs are also selected by the headers' single
        // system activity descriptors.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            timeSeriesBlobs = blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            timeSeriesBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        }

        // Taken before the try, so the finally block always returns it to the thread-local cache.
        TimeSeriesArray<TimeSeriesHeader> buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            RowIdSet selectedRowIds = TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
            IntSet selectedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);

            boolean allSelectedTimeSeriesLoaded =
                blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, incrementTime);
            // When everything fits in the cache, MAX_VALUE means loadNextHeaders is never called.
            // Otherwise -1 forces a load at header 0.
            int selectedTimeSeriesLoadedUpTo = allSelectedTimeSeriesLoaded ? Integer.MAX_VALUE : -1;

            TimeSeriesArrays<FewsTimeSeriesHeader> viewResult =
                new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, headers.size());
            long resultMemorySize = 0;
            int noOfHeaders = headers.size();
            for (int headerIndex = 0; headerIndex < noOfHeaders; headerIndex++) {
                progress = headerIndex * 100 / noOfHeaders;
                ThreadUtils.checkInterrupted();
                // The current header lies beyond the range loaded so far, so the next batch is
                // loaded and the new loaded-up-to index is recorded.
                if (headerIndex > selectedTimeSeriesLoadedUpTo) {
                    selectedTimeSeriesLoadedUpTo =
                        loadNextHeaders(headers, headerIndex, selectedRowIds, selectedTimeSeriesGroups, timeSeriesQueries);
                }

                FewsTimeSeriesHeader header = headers.get(headerIndex);
                if (header.getResolvedTimeSeriesGroups() == null &&
                    header.getTimeSeriesSet().getReadWriteMode().isReadOnly()) {
                    log.debug("Trying to read time series data for a not yet used key combination:%s",
                        header.getTimeSeriesGroup());
                }

                TimeSeriesArray<FewsTimeSeriesHeader> validTimeSeriesArray;
                // Tells the per-header read whether the data for this header index is already
                // loaded.
                final boolean allIdsLoadedUpToCurrentHeader = selectedTimeSeriesLoadedUpTo >= headerIndex;
                try {
                    validTimeSeriesArray =
                        privateReadWithModifiers(header, singleWorkflowDescriptor, selectedRowIds, selectedTimeSeriesGroups, timeSeriesQueries, allIdsLoadedUpToCurrentHeader, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError e) {
                    // Rethrown with the header and its steps and period added to the message. The
                    // original error is not attached as the cause.
                    throw new OutOfMemoryError(
                        String.format("%s while reading %s for %s",
                            e.getMessage(),
                            TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod()),
                            header));
                }

                TimeSeriesViewUtils.logReadTimeSeries(runningTaskRunDescriptor, validTimeSeriesArray);
                TimeSeriesViewUtils.logInputProduct(runningTaskRunDescriptor, validTimeSeriesArray);
                // Read conversions and validation rules apply only to arrays that are kept.
                if (emptyTimeSeriesVisible || !validTimeSeriesArray.isEmpty()) {
                    TimeSeriesViewUtils.applyReadConversions(validTimeSeriesArray);
                    this.addValidationRules(header);

                    viewResult.add(validTimeSeriesArray);
                    // Memory is counted only when a limit is given. The array that crosses the
                    // limit has already been added, so the result can exceed the limit by one
                    // array.
                    if (maxMemorySize != Long.MAX_VALUE) {
                        resultMemorySize += validTimeSeriesArray.getMemorySize();
                        if (resultMemorySize >= maxMemorySize) {
                            maxMemoryExceeded = true;
                            break;
                        }
                    }
                }
            }
            // Runs even after a memory break, over the arrays collected so far.
            addMissingFlagSources(viewResult, buffer);
            viewResult = TimeSeriesViewUtils.applyTimeSeriesSetPostProcessing(viewResult);
            // Ensemble and missing-value filtering happen only for unlimited reads, so partial
            // memory-limited results are never filtered.
            if (maxMemorySize == Long.MAX_VALUE && headerFactory.getDefaultEnsemble() == Ensemble.ONLY_MAIN &&
                removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
                viewResult = viewResult.filterIfNeeded(array -> isEmptyDynamicEnsembleMember(array));
            }

            if (maxMemorySize == Long.MAX_VALUE && removeEmptyAndFullyCompletedMissing) {
                viewResult = viewResult.filterIfNeeded(array -> isEmptyAndFullyCompletedMissing(array));
            }

            viewResult.trimToSize();
            // Qualifier group summing is the last step and produces the returned collection.
            return TimeSeriesViewUtils.sumQualifierGroups(viewResult, sumQualifierGroups, regionConfig.getQualifiers(),
                timeSeriesSetBuilder);
        } finally {
            ElapsedTime decrementTime = ElapsedTime.start();
            // Matches the earlier incrementReferenceCounter on the same blobs, so they are
            // released even when reading throws.
            blobs.decrementReferenceCounter(timeSeriesBlobs);
            blobs.clearCache(cache);

            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, decrementTime);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            // Sync levels are copied before arrayBuilder.reset(), which would otherwise lose them.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

}
