/*
 * Reads time series arrays, or samples, for a batch of headers from reference-counted blob
 * storage, and can trigger downloads of external data through the blobs' integration hook and then
 * read again. read wraps privateRead in at most two attempts. Each attempt checks the cache file
 * clear count before and after every step, and a change restarts the attempt. privateRead and
 * readSamples follow the same order: build queries, raise blob reference counts, load into the
 * local cache when it fits, read each header in turn with lazy loading, then release everything in
 * a finally block. The cache, neededBlobs, progress, samplesQuery and the sync-level fields are
 * per-instance state that every read overwrites.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

@SuppressWarnings({"UnusedDeclaration", "StatementWithEmptyBody"})
public class TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    // Each read takes this per-thread array with getBuffer before its try block and gives it back
    // with setBuffer in finally, so a thread reuses one buffer across reads.
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    // The shown code only tests for NO_DOWNLOAD, so either download value lets read take the
    // download path when its downloadExternal argument is true.
    public enum ExternalDataDownloadMode {
        NO_DOWNLOAD, SYNCHRONOUS_DOWNLOAD, ASYNCHRONOUS_DOWNLOAD;
    }
    // privateRead uses this only when memoryLimit is Long.MAX_VALUE and the default ensemble is
    // ONLY_MAIN; it then drops arrays from the post-processed result.
    private boolean removeEmptyDynamicEnsembleMembersForReadCompleteForecast = true;
    // Like the flag above, this filters the result only on reads without a memory limit; it is off
    // by default.
    private boolean removeEmptyAndFullyCompletedMissing = false;
    // Passed to TimeSeriesViewUtils.getTimeSeriesQueries each time queries are built.
    private boolean temporaryAlwaysVisible = false;
    // When false, privateRead leaves out arrays that came back empty.
    private boolean emptyTimeSeriesVisible = true;
	// Applied as the very last step of privateRead; NONE is the default.
	private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    // Passed as the workflow descriptor to every per-header read; null by default.
    private WorkflowDescriptor singleWorkflowDescriptor = null;

    // loadWhenNotExceedingCacheSize fills this cache, and the finally block of each read clears
    // it, so cached data never outlives one read.
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    // After every read the first neededBlobsSize entries are nulled and the count is reset to 0,
    // so no blob references stay held between calls.
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize;
    // Reset at the start of each privateRead; set to true only when the summed memory size of the
    // arrays read reaches the limit.
    private boolean maxMemoryExceeded = false;
    // Both sync levels are copied from arrayBuilder in the finally block of each read, before the
    // builder is reset; they stay -1 until the first read ends.
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    // With the default NO_DOWNLOAD, read returns right after its first privateRead.
    private ExternalDataDownloadMode externalDataIntegrationMode = ExternalDataDownloadMode.NO_DOWNLOAD;

    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    // Passed to ThreadUtils.checkInterrupted, which returns the replacement value, before loading
    // and once per header.
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;

    // Created on the first readSamples call and reused by later calls.
    private SamplesQuery samplesQuery = null;
    // Volatile so other threads see the latest value. Set to i * 100 / n before header i is read;
    // for example, header 3 of 8 gives 37. It starts at 100, and readSamples sets it to 0 on
    // entry.
    private volatile int progress = 100;

    // A memoryLimit of Long.MAX_VALUE turns off the memory cap. When downloadExternal is false,
    // only one privateRead runs and nothing is downloaded.
    public TimeSeriesArrays read(FewsTimeSeriesHeaders headers, long memoryLimit, boolean downloadExternal) throws DataStoreException {
        Arguments.require.notNull(headers);

        try {

            // the cache file clear count can change while reading or downloading; in that case the time series
            // are read again, at most twice
            for (int i = 0; i < 2; i++) {
                // Snapshot taken before reading; any later mismatch means the attempt's data may
                // be stale and the loop starts over.
                int counter = blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
                TimeSeriesArrays arrays = privateRead(headers, memoryLimit);
                if (externalDataIntegrationMode == ExternalDataDownloadMode.NO_DOWNLOAD || !downloadExternal)
                    return arrays;
                if (counter != blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount())
                    continue;
                // Returns true only if the hook reported that archive retrieval was triggered; if
                // not, the first read is already complete.
                boolean archiveDownloadUsed = downloadDataFromArchive(headers, arrays, getFirstForecastSearchPeriod());
                if (!archiveDownloadUsed)
                    return arrays;
                if (counter != blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount())
                    continue;
                // Reads again so data downloaded by the hook shows up in the result.
                arrays = privateRead(headers, memoryLimit);
                if (counter != blobs.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount())
                    continue;
                return arrays;
            }
        } catch (Exception e) {
            // Every Exception raised in the loop is turned into a DataStoreException. Errors such
            // as OutOfMemoryError are not Exceptions and pass through unchanged.
            throw DataStoreException.convert(e);
        }
        // Reached only when both attempts saw the clear count change.
        throw new DataStoreException("Too much external data requested, increase cache file size in client config");
    }

    // Picks a mode by count: fewer arrays than headers (data left out by the memory limit or by
    // empty filtering) leads to the grouped downloads below. Otherwise the hook decides on its own
    // from the full result.
    private boolean downloadDataFromArchive(final FewsTimeSeriesHeaders headers, TimeSeriesArrays arrays, Period forecastSearchPeriod) throws Exception {
        try {
            // check if more values were requested than returned
            if (arrays.size() < headers.size()) {
                if(log.isDebugEnabled())
                    log.debug("starting download from archive in large query mode");

                // look for external historical headers and split these per time step and parameter.
                boolean downloaded = downloadExternalHistoricalForSeamlessIntegration(headers, arrays, forecastSearchPeriod);
                // The non-short-circuit |= makes all three download passes run even when an
                // earlier one already triggered a retrieval.
                downloaded |= downloadSimulatedDataFromArchive(headers, forecastSearchPeriod,
                    (headers1) -> getSimulatedForecastHeaders(headers1, TimeSeriesType.SIMULATED_FORECASTING,
                        FewsTimeSeriesHeader::getTaskRunDescriptor));
                downloaded |= downloadSimulatedDataFromArchive(headers, forecastSearchPeriod,
                    (headers1) -> getSimulatedForecastHeaders(headers1, TimeSeriesType.EXTERNAL_FORECASTING,
                        FewsTimeSeriesHeader::getForecastTime));
                return downloaded;
             } else {
                if(log.isDebugEnabled())
                    log.debug("starting download from archive in small query mode");
                // let the external data integration hook decide what to download
                return blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(headers,
                    arrays, forecastSearchPeriod, getForecastSearchCountPerSearchPeriod());
            }
        } finally {
            // The hook cache is cleared in finally, after both modes and also when a download
            // throws.
            blobs.getExternalDataIntegrationHook().clearCache();
        }
    }

    // Groups the headers with the given function and reads each group through read with no memory
    // limit and downloadExternal false, so these reads never download again. Returns true if the
    // hook triggered a retrieval for any group.
    private boolean downloadSimulatedDataFromArchive(FewsTimeSeriesHeaders headers, Period forecastSearchPeriod,
                                             Function<FewsTimeSeriesHeaders, FewsTimeSeriesHeaders[]> getSimulatedForecastHeaders) {
        FewsTimeSeriesHeaders[] seriesHeadersArray = getSimulatedForecastHeaders.apply(headers);
        boolean archiveRetrievalTriggered = false;
        for (FewsTimeSeriesHeaders seriesHeaders : seriesHeadersArray) {
            try {
                TimeSeriesArrays read = read(seriesHeaders, Long.MAX_VALUE, false);
                if (blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(seriesHeaders, read, forecastSearchPeriod,
                        getForecastSearchCountPerSearchPeriod()))
                    archiveRetrievalTriggered = true;
            } catch (DataStoreException e) {
                // DataStoreException is checked and cannot leave the lambda-friendly signature, so
                // it is wrapped unchecked; it then propagates out of read's try block.
                throw new RuntimeException(e);
            }
        }
        return archiveRetrievalTriggered;
    }

    private boolean downloadExternalHistoricalForSeamlessIntegration(final FewsTimeSeriesHeaders headers, TimeSeriesArrays arrays, Period forecastSearchPeriod) throws Exception {
        boolean archiveRetrievalTriggered = false;
        // Grouping by time step and parameter lets each group be requested in bulk, one chunk at a
        // time.
        Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> externalHistoricalTSHeadersPerTSStepAndParam = getExternalHistoricalHeaders(headers);
        // now for each key try to download series in bulk mode so we minimize the number of references to the archive
        for (Map.Entry<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> entry : externalHistoricalTSHeadersPerTSStepAndParam.entrySet()) {
            Period forecastViewPeriod = arrays.getPeriod();
            long startTime = forecastViewPeriod.getStartTime();
            // One chunk spans 52 weekly steps. For example, a 120-week view period is requested as
            // 52, 52 and 16 weeks, with the last end clamped to the view end.
            long chunkTime = SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis() * 52;
            long endTime = startTime + chunkTime;
            if (endTime > forecastViewPeriod.getEndTime()) endTime = forecastViewPeriod.getEndTime();
            // request the view period in chunks of 52 weeks
            while (startTime != forecastViewPeriod.getEndTime()) {
                log.info("Starting download of external historical data from the archive for period:" + new Period(startTime, endTime)
                        + ", parameter:" + entry.getKey().getObject1()
                        + " and time step " + entry.getKey().getObject0());
                // Works on a copy, so removing headers that were read leaves the grouping map as
                // it was.
                Set<FewsTimeSeriesHeader> headerSet = new HashSet<FewsTimeSeriesHeader>(entry.getValue());
                while (!headerSet.isEmpty()) {
                    log.info("Start download for " + headerSet.size() + " headers");
                    // Each pass builds copies of the remaining headers with a view period cut to
                    // the current chunk.
                    FewsTimeSeriesHeader[] headersArray = createHeadersForPeriod(new FewsTimeSeriesHeaders(headerSet), startTime, endTime);
                    FewsTimeSeriesHeaders externalHistoricalHeaders = new FewsTimeSeriesHeaders(headersArray);
                    // read the requested time series
                    TimeSeriesArrays read = privateRead(externalHistoricalHeaders, 50 * 1024 * 1024);
                    int headerSetSizeBefore = headerSet.size();
                    // If every header came back the set is emptied at once; otherwise only the
                    // headers of the returned arrays are removed.
                    if (read.size() == headersArray.length) headerSet.clear();
                    else
                        for (int i = 0; i < read.size(); i++)
                            headerSet.remove(read.get(i).getHeader());
                    if (blobs.getExternalDataIntegrationHook().afterTimeSeriesRead(externalHistoricalHeaders, read, forecastSearchPeriod, getForecastSearchCountPerSearchPeriod()))
                        archiveRetrievalTriggered = true;
                    // Headers that never come back would otherwise repeat this chunk without end.
                    if (headerSet.size() == headerSetSizeBefore) break;
                }
                // Moves to the next chunk; its end is clamped to the view end again.
                startTime = endTime;
                endTime += chunkTime;
                if (endTime > forecastViewPeriod.getEndTime()) endTime = forecastViewPeriod.getEndTime();
            }
        }
        return archiveRetrievalTriggered;
    }

    // Returns one copy per header with its view period widened to that header's time step. A start
    // that is not a valid time moves back with previousTime, and an end moves forward with
    // nextTime; times already on the step stay as they are.
    private static FewsTimeSeriesHeader[] createHeadersForPeriod(FewsTimeSeriesHeaders headers, long startTime, long endTime) {
        FewsTimeSeriesHeader[] headersForDownload = new FewsTimeSeriesHeader[headers.size()];
        for (int i = 0; i < headersForDownload.length; i++) {
            TimeStep tsStep = headers.get(i).getTimeStep();
            long tStart = tsStep.isValidTime(startTime) ? startTime : tsStep.previousTime(startTime);
            long tEnd = tsStep.isValidTime(endTime) ? endTime : tsStep.nextTime(endTime);
            Period viewPeriod = new Period(tStart, tEnd);
            headersForDownload[i] = headers.get(i).createCopyNewViewPeriod(viewPeriod);
        }
        return headersForDownload;
    }

    // Keeps only headers of the given type and groups them by the key the function extracts (a
    // task run descriptor or a forecast time), giving one FewsTimeSeriesHeaders per distinct key.
    // The order of the groups follows HashMap iteration and so is not fixed.
    private static <T> FewsTimeSeriesHeaders[] getSimulatedForecastHeaders(final FewsTimeSeriesHeaders headers, final TimeSeriesType type, Function<FewsTimeSeriesHeader, T> getTaskRunDescriptor) {
        Map<T, Set<FewsTimeSeriesHeader>> map = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() == type) {
                T taskRunDescriptor = getTaskRunDescriptor.apply(header);
                if (!map.containsKey(taskRunDescriptor)) map.put(taskRunDescriptor, new HashSet<>());
                map.get(taskRunDescriptor).add(header);
            }
        }
        return map.values().stream().map(FewsTimeSeriesHeaders::new).toArray(FewsTimeSeriesHeaders[]::new);
    }

    // Collects only EXTERNAL_HISTORICAL headers; headers whose (time step, parameter) Box keys
    // compare equal share one set.
    private static Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> getExternalHistoricalHeaders(FewsTimeSeriesHeaders headers) {
        Map<Box<TimeStep, Parameter>, Set<FewsTimeSeriesHeader>> externalHistoricalTSHeadersPerTSStepAndParam = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (header.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
                externalHistoricalTSHeadersPerTSStepAndParam.computeIfAbsent(new Box<>(header.getTimeStep(), header.getParameter()),
                        (key) -> new HashSet<>()).add(header);
        }
        return externalHistoricalTSHeadersPerTSStepAndParam;
    }


    private TimeSeriesArrays privateRead(FewsTimeSeriesHeaders headers, long memoryLimit) throws Exception {
        // Cleared first so the flag describes only this read.
        maxMemoryExceeded = false;
        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
                if (log.isDebugEnabled())
                    log.debug("read time series for " + timeSeriesSets.get(i));
        }
        checkThread();
        headers.forEach(header -> _lambda$privateRead$5(header));
        // Queries are built from the headers, the external what-if task run descriptor and
        // temporaryAlwaysVisible.
        TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        long startTime = System.nanoTime();
        TimeSeriesBlob[] blobs;
        // Only in ADDED_BY_SPECIFIC_TASK_RUN mode is the blob lookup limited to the headers'
        // single system activity descriptors. Either way the returned blobs are counted up here
        // and counted down in finally.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobs = this.blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), queries);
        } else {
            blobs = this.blobs.incrementReferenceCounter(queries);
        }
        final TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet timeSeriesGroupIds = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            // If everything fits in the cache, maxLoadedHeaderIndex becomes Integer.MAX_VALUE and
            // loadNextHeaders is never called. Otherwise it is -1, so the first header triggers a
            // load.
            final boolean dataLoaded = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);

            int maxLoadedHeaderIndex = dataLoaded ? Integer.MAX_VALUE : -1;

            TimeSeriesArrays readArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, headers.size());

            long readMemorySize = 0;
            for (int i = 0, n = headers.size(); i < n; i++) {
                progress = i * 100 / n;
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                // Loads data for the next run of headers starting at i and returns the last header
                // index that run covers.
                if (i > maxLoadedHeaderIndex)
                    maxLoadedHeaderIndex = loadNextHeaders(headers, i, rowIds, timeSeriesGroupIds, queries);

                FewsTimeSeriesHeader head = headers.get(i);
                if (head.getResolvedTimeSeriesGroups() == null && head.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled())
                    log.debug("Trying to read time series data for a not yet used key combination:" + head.getTimeSeriesGroup());

                final TimeSeriesArray readArray;
                try {
                    // The flag tells the per-header read whether this header's data has been
                    // loaded.
                    readArray = privateReadWithModifiers(head, singleWorkflowDescriptor, rowIds, timeSeriesGroupIds, queries, maxLoadedHeaderIndex >= i, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError error) {
                    // Add headers info to message
                    throw new OutOfMemoryError(error.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(head, getMaximumViewPeriod()) + " for " + head);
                }
                TimeSeriesViewUtils.logReadTimeSeries(runningTaskRunDescriptor, readArray);
                // Keeps an array only if it is non-empty or empty series are visible, and not when
                // its set uses grid cell average coverage while the builder found no cell.
                if ((emptyTimeSeriesVisible || !readArray.isEmpty()) &&
                        !(head.getTimeSeriesSet().getCoveragePostProcessing().getType().isGridCellAverage()
                                && !arrayBuilder.isAnyCellFoundForGridCellAverage())) {
                    // apply ReadConversions
                    TimeSeriesViewUtils.applyReadConversions(readArray);
                    addValidationRules(headers.get(i));
                    readArrays.add(readArray);

                    // Without a limit, memory sizes are not added up at all.
                    if (memoryLimit == Long.MAX_VALUE) continue;

                    // stop reading when the memory size of the read arrays reaches the limit
                    readMemorySize += readArray.getMemorySize();
                    // The array that crosses the limit is still kept. For example, with a limit of
                    // 100 and sizes 60 then 50, both are returned and the third header is never
                    // read.
                    if (readMemorySize >= memoryLimit) {
                        maxMemoryExceeded = true;
                        break;
                    }
                }
            }

            // Missing flag sources are added before set post-processing, so post-processing sees
            // them.
            addMissingFlagSources(readArrays, buffer);
            TimeSeriesArrays result = TimeSeriesViewUtils.applyTimeSeriesSetPostProcessing(readArrays);
            // These filters run only on unlimited reads, so a read cut off by the memory limit
            // never has its arrays removed here.
            if (memoryLimit == Long.MAX_VALUE && headerFactory.getDefaultEnsemble() == Ensemble.ONLY_MAIN && removeEmptyDynamicEnsembleMembersForReadCompleteForecast) {
                result = result.filterIfNeeded(array -> _lambda$privateRead$6((TimeSeriesArray) array));
            }
            if (memoryLimit == Long.MAX_VALUE && removeEmptyAndFullyCompletedMissing) {
                result = result.filterIfNeeded(array -> _lambda$privateRead$7((TimeSeriesArray) array));
            }
            result.trimToSize();
            // Qualifier groups are summed last, on the trimmed result.
            return TimeSeriesViewUtils.sumQualifierGroups(result, this.sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);
        } finally {
            // Clean-up runs even on failure: blob references are released, the cache is cleared
            // and the buffer is returned. Sync levels are read before arrayBuilder.reset so they
            // describe this read.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            long endTime = System.nanoTime();
            this.blobs.decrementReferenceCounter(blobs);
            this.blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, endTime);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

    // Every header must have the SAMPLE value type. The check throws IllegalArgumentException
    // before any reference count is raised, and outside the try block, so that exception is not
    // converted.
    public Sample[] readSamples(FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        progress = 0;
        for (int i = 0, n = headers.size(); i < n; i++)
            if (headers.get(i).getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
                throw new IllegalArgumentException("valueType != TimeSeriesValueType.SAMPLE");

        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
                if (log.isDebugEnabled())
                    log.debug("read time series for " + timeSeriesSets.get(i));
        }
        checkThread();
        headers.forEach(header -> _lambda$readSamples$8(header));
        TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        long startTime = System.nanoTime();
        TimeSeriesBlob[] blobs;
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobs = this.blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), queries);
        } else {
            blobs = this.blobs.incrementReferenceCounter(queries);
        }

        if (samplesQuery == null) {
            samplesQuery = new SamplesQuery();
        }
        final TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet timeSeriesGroupIds = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            final boolean dataLoaded = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);

            int maxLoadedHeaderIndex = dataLoaded ? Integer.MAX_VALUE : -1;

            // A HashSet merges samples found through more than one header; the order of the
            // returned array is therefore not fixed.
            final HashSet<Sample> samples2 = new HashSet<>();
            for (int i = 0, n = headers.size(); i < n; i++) {
                progress = i * 100 / n;
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                if (i > maxLoadedHeaderIndex)
                    maxLoadedHeaderIndex = loadNextHeaders(headers, i, rowIds, timeSeriesGroupIds, queries);

                FewsTimeSeriesHeader head = headers.get(i);
                if (head.getResolvedTimeSeriesGroups() == null && head.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled())
                    log.debug("Trying to read time series data for a not yet used key combination:" + head.getTimeSeriesGroup());

                final TimeSeriesArray readArray;
                try {
                    // Unlike privateRead there is no memory limit, empty filtering, read
                    // conversion or post-processing; each array only feeds samples.find.
                    readArray = privateRead(head, head.getLocation(), head.getQualifierSetId(), singleWorkflowDescriptor, rowIds, timeSeriesGroupIds, queries, maxLoadedHeaderIndex >= i, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError error) {
                    // Add headers info to message
                    throw new OutOfMemoryError(error.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(head, getMaximumViewPeriod()) + " for " + head);
                }
                // find adds the samples matching samplesQuery in this array to samples2.
                samples.find(samplesQuery, readArray, samples2);
            }

            return Sample.clasz.newArrayFrom(samples2);

        } catch (Exception e){
            throw DataStoreException.convert(e);
        } finally {
            // Same release order as privateRead, so blobs, cache, buffer and builder state are
            // reset whether or not sampling succeeded.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            long endTime = System.nanoTime();
            this.blobs.decrementReferenceCounter(blobs);
            this.blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, endTime);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }

    }

}
