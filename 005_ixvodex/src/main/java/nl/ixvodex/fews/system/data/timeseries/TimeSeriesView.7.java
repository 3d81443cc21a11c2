/*
 * Reads the external historical time series of a list of runs and merges them into read-only
 * copies, which are then written under the running task run. Each amalgamate wrapper passes a
 * value type to the per-run loop, which reference-counts that run's blobs and builds headers
 * through taskRunHeaderFactory. amalgamateBatch then switches the view mode twice: first it
 * derives per-period headers from the needed blobs, then the private amalgamate reads arrays and
 * writes them in size-limited batches. The fields cache, neededBlobs and the statistics counters
 * are shared, mutable state, so one instance serves one caller at a time. createTimeSeriesHeaders
 * separately gathers headers for each system activity, borrowing thread-local buffers and
 * returning them in a finally block.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Map;
import java.util.Set;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobDiskspaceCalculator;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread reusable arrays; createTimeSeriesHeaders takes them on entry and hands them back
     * in its outer finally, even when it throws.
     */
    private static final ThreadLocalCache<TimeSeriesArray<FewsTimeSeriesHeader>> SCALAR_RECYCLABLE = new ThreadLocalCache<>();
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * The private amalgamate throws IllegalStateException while this or modifiersVisible is true,
     * and both start true.
     */
    private boolean validatedOnWrite = true;
    private boolean modifiersVisible = true;

    /**
     * Passed to TimeSeriesViewUtils.getTimeSeriesQueries when the amalgamate queries are built.
     */
    private boolean temporaryAlwaysVisible = false;
    /**
     * When true, createTimeSeriesHeaders adds threshold value sets after each system activity.
     */
    private boolean thresholdsVisible = false;

    /**
     * Blob cache with the capacity of 100 given to its constructor; the private amalgamate swaps
     * it for a spill cache while flushing, and every reference-counted section clears it in its
     * finally.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /**
     * Filled by findNeededBlobs; only entries 0 to neededBlobsSize - 1 are valid, and the rest may
     * hold stale blobs.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;

    /**
     * Statistics added to for every run that has blobs; they grow across calls and are never reset
     * here.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;

    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();
    /**
     * Captured on the constructing thread and passed to TimeSeriesBlob.getAmalgamatePeriods.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    /**
     * Caps checkForAmalgamateOverwrites messages: the post-increment lets calls with counts 0 to
     * 100 through, so call 102 and later return, and the count rises even when a later guard
     * returns.
     */
    private int amalgamateOverwriteInfoCount = 0;
    /**
     * Reused key buffer for createTimeSeriesHeaders, so concurrent calls on one view would share
     * it.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();


    /**
     * Amalgamates samples; the rating-curve and lookup-table variants differ only in the
     * TimeSeriesValueType they pass.
     */
    private boolean amalgamateSamples(final SystemActivityDescriptor[] systemActivityDescriptors,
                                      final Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> seriesArray,
                                      final RowIdSet accumulatedRowIds,
                                      final Set<SystemActivityDescriptor> accumulatedSystemActivityDescriptors,
                                      final BooleanOutput partialFailureOutput) throws Exception {

        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.SAMPLE, timeout, seriesArray,
                accumulatedRowIds, accumulatedSystemActivityDescriptors, partialFailureOutput);
    }

    private boolean amalgamateRatingCurves(final SystemActivityDescriptor[] systemActivityDescriptors,
                                           final Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> seriesArray,
                                           final RowIdSet accumulatedRowIds,
                                           final Set<SystemActivityDescriptor> accumulatedSystemActivityDescriptors,
                                           final BooleanOutput partialFailureOutput) throws Exception {

        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.RATING_CURVE, timeout, seriesArray,
                accumulatedRowIds, accumulatedSystemActivityDescriptors, partialFailureOutput);
    }

    private boolean amalgamateLookUpTables(final SystemActivityDescriptor[] systemActivityDescriptors,
                                           final Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> seriesArray,
                                           final RowIdSet accumulatedRowIds,
                                           final Set<SystemActivityDescriptor> accumulatedSystemActivityDescriptors,
                                           final BooleanOutput partialFailureOutput) throws Exception {

        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.LOOKUP_TABLE, timeout, seriesArray,
                accumulatedRowIds, accumulatedSystemActivityDescriptors, partialFailureOutput);
    }

    private boolean amalgamate(final SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesValueType valueType, final Timeout timeout,
                               final TimeSeriesArray<TimeSeriesHeader> seriesArray, final RowIdSet accumulatedRowIds,
                               final Set<SystemActivityDescriptor> accumulatedSystemActivityDescriptors,
                               final BooleanOutput partialFailureOutput) throws Exception {
        // One keys buffer for this call, shared by all runs in the array.
        TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        for (int clipRunIndex = 0, systemActivityDescriptorsLength = systemActivityDescriptors.length; clipRunIndex < systemActivityDescriptorsLength; clipRunIndex++) {
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[clipRunIndex];
            // get may return null for runs without a task run; NONE stands in, and the log entry
            // then shows the system activity descriptor instead.
            final TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(taskRunDescriptors.get(systemActivityDescriptor), TaskRunDescriptor.NONE);
            final Entry entry = taskRunDescriptor != TaskRunDescriptor.NONE ? taskRunDescriptor : systemActivityDescriptor;

            // Each increment is matched by the decrement in the finally block, which also runs on
            // the continue and return paths below.
            final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, TimeSeriesType.EXTERNAL_HISTORICAL, valueType);
            try {
                // A run without blobs is skipped: its rows are not accumulated and it is not added
                // to accumulatedSystemActivityDescriptors.
                if (blobs.length == 0) {
                    log.debug("No %s time series found for run %s", valueType, entry);
                    continue;
                }

                final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(blobs);
                final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

                // Load all headers if they don't exceed cache size
                final boolean loadMaxHeaders = this.blobs.loadWhenNotExceedingCacheSize(blobs, TimeSeriesQueries.ALL, cache);
                // Handed to the per-header callback and then to amalgamateBatch, which does
                // nothing if it stays empty.
                final FewsTimeSeriesHeaders batchSeriesHeaders = new FewsTimeSeriesHeaders(10);

                taskRunHeaderFactory.createTimeSeriesHeaders(systemActivityDescriptor, blobs, isLocalDatum(), timeSeriesKeys, systemTime,
                        item -> _lambda$amalgamate$22(batchSeriesHeaders, seriesArray, systemActivityDescriptor, taskRunDescriptor,
                                rowIds, timeSeriesGroups, loadMaxHeaders, (FewsTimeSeriesHeader) item));


                // load time series from data store
                amalgamateBatch(seriesArray, systemActivityDescriptor, taskRunDescriptor, rowIds, timeSeriesGroups,
                        loadMaxHeaders, batchSeriesHeaders);

                // statistics
                amalgamateBlobsRead += blobs.length;
                // Disk space is computed after the batch, while the blobs are still
                // reference-counted.
                final long blobsDiskspace = new TimeSeriesBlobDiskspaceCalculator(this.blobs, cache, regionConfig.getLocations()).calculate(blobs);
                amalgamateReadDiskSpace += blobsDiskspace;

                final Period period = TimeSeriesBlob.getJoinedPeriod(blobs);
                // Lazy string, so the byte size is only formatted if the info message is actually
                // logged.
                final Object diskSpace = ByteSize.toStringLazy(blobsDiskspace);
                log.info("Amalgamate.Info: Amalgamate %s for run %s (%d/%d) with %d rows (%s, %s, %s)",
                        valueType, entry, clipRunIndex + 1, systemActivityDescriptors.length, blobs.length, diskSpace, period,
                        TimeSpan.formatTimeSpanLazy(period.getDuration()));

                // Row ids of every processed run are accumulated, whether or not its batch
                // produced headers.
                accumulatedRowIds.addAll(rowIds);
                ObjectArrayUtils.forEachWhere(blobs, item -> _lambda$amalgamate$23((TimeSeriesBlob) item),
                        item -> _lambda$amalgamate$24(accumulatedRowIds, partialFailureOutput, (TimeSeriesBlob) item));

                // Only runs that got this far are recorded, so skipped empty runs stay out of the
                // set.
                accumulatedSystemActivityDescriptors.add(systemActivityDescriptor);

                // The timeout is checked only after a whole run, so at least one run is processed;
                // false tells the caller that later runs were not done. An empty array returns
                // true.
                if (timeout.isExpired()) {
                    return false;
                }
            } finally {
                // The cache is cleared before the reference counts drop.
                this.blobs.clearCache(cache);
                this.blobs.decrementReferenceCounter(blobs);
            }
        }

        return true;
    }

    private void amalgamateBatch(final TimeSeriesArray<TimeSeriesHeader> seriesArray, final SystemActivityDescriptor systemActivityDescriptor, final TaskRunDescriptor taskRunDescriptor,
                                 final RowIdSet rowIds, final IntSet timeSeriesGroups, final boolean loadedMaxHeaders, final FewsTimeSeriesHeaders batchTimeSeriesHeaders) throws Exception {

        // Nothing was produced for this run, so the view mode is left untouched.
        if (batchTimeSeriesHeaders.isEmpty()) {
            return;
        }

        // the amalgamate periods are determined with headers created in the view of the specific task run
        setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
        final FewsTimeSeriesHeaders amalgamateTimeSeriesHeaders = createAmalgamateTimeSeriesHeaders(systemActivityDescriptor, taskRunDescriptor, rowIds, timeSeriesGroups, loadedMaxHeaders, batchTimeSeriesHeaders);
        // An early return here leaves the view mode at ADDED_BY_SPECIFIC_TASK_RUN.
        if (amalgamateTimeSeriesHeaders.isEmpty()) {
            return;
        }

        // Reading then goes through the current runs view.
        setViewMode(TimeSeriesViewMode.CURRENT_RUNS);

        assert !amalgamateTimeSeriesHeaders.containsExternalForecast();

        amalgamate(amalgamateTimeSeriesHeaders, systemActivityDescriptor, seriesArray);
    }

    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(final SystemActivityDescriptor systemActivityDescriptor,
                                                                     final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds,
                                                                     final IntSet timeSeriesGroups, final boolean loadedMaxHeaders,
                                                                     final FewsTimeSeriesHeaders timeSeriesHeaders) throws Exception {
        if (headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
            throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN");

        // Wall-clock time, shadowing the systemTime field, so expiry is judged against the moment
        // of this call.
        final long systemTime = System.currentTimeMillis();

        // MAX_VALUE means all headers were loaded up front and never triggers a reload; -1 forces
        // a load at index 0. If loadNextHeaders then returns 49, indexes 1 to 49 skip loading and
        // index 50 triggers the next load.
        int loadNextIndex = loadedMaxHeaders ? Integer.MAX_VALUE : -1;
        final FewsTimeSeriesHeaders amalgamatedHeaders = new FewsTimeSeriesHeaders(timeSeriesHeaders.size());
        for (int index = 0, size = timeSeriesHeaders.size(); index < size; index++) {
            if (index > loadNextIndex) {
                loadNextIndex = loadNextHeaders(timeSeriesHeaders, index, rowIds, timeSeriesGroups, TimeSeriesQueries.ALL);
            }
            FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(index);
            assert timeSeriesHeader.getTimeSeriesType().isExternal();

            // collect relevant included blobs
            findNeededBlobs(rowIds, timeSeriesGroups,
                    timeSeriesHeader.getResolvedTimeSeriesGroups(),
                    timeSeriesHeader.getModuleInstanceDescriptor(),
                    timeSeriesHeader.getEnsembleMember(),
                    timeSeriesHeader.getStoredViewPeriod(),
                    timeSeriesHeader.getLastAvailableCyclePeriod(),
                    timeSeriesHeader.getSingleSystemActivityDescriptor(),
                    timeSeriesHeader.getModuleRunDescriptor(),
                    timeSeriesHeader.getExternalForecastTime(),
                    null,
                    timeSeriesHeader.getTimeSeriesSet().getReadWriteMode());

            assert neededBlobsSize > 0;

            // ignore if all relevant blobs are expired
            final long latestExpiryTime = TimeSeriesBlob.getLatestExpiryTime(neededBlobs, 0, neededBlobsSize);
            // The latest expiry is used, so one blob that expires later keeps the series. For
            // example, expiries 1000 and 3000 at time 1500 give 3000, which is not expired.
            final boolean isExpired = latestExpiryTime < systemTime;
            if (isExpired) {
                log.info("Skip expired time series in amalgamate%n%s", timeSeriesHeader);
                continue;
            }

            final int amalgamateSynchLevel = TimeSeriesBlob.getAmalgamateSynchLevel(neededBlobs, 0, neededBlobsSize, timeSeriesHeader.getResolvedTimeSeriesGroups(), systemActivityDescriptor, taskRunDescriptor);

            // Also passes the blobs field, so the periods can take other blobs into account.
            final Period[] amalgamatePeriods = TimeSeriesBlob.getAmalgamatePeriods(neededBlobs, 0, neededBlobsSize, timeSeriesHeader.getTimeStep(),
                    blobs, timeSeriesHeader.getResolvedTimeSeriesGroups(),
                    timeSeriesHeader.getEnsembleMember(), eventDispatchThread);

            // create a read only copy of the header for each amalgamate period
            final TimeSeriesSet readOnlyTimeSeriesSet = timeSeriesHeader.getTimeSeriesSet().newReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY);
            // Each copy carries one period plus the shared expiry time and synch level; zero
            // periods means the header adds nothing.
            for (Period amalgamatePeriod : amalgamatePeriods) {
                amalgamatedHeaders.add(timeSeriesHeader.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(amalgamatePeriod, latestExpiryTime, amalgamateSynchLevel, readOnlyTimeSeriesSet));
            }
        }

        return amalgamatedHeaders;
    }

    /**
     * Returns the summed counts reported by each writeUniqueTimeSeries call.
     */
    private int amalgamate(FewsTimeSeriesHeaders boundaryTimeSeriesHeaders, final SystemActivityDescriptor systemActivityDescriptor, final TimeSeriesArray<TimeSeriesHeader> seriesArray) throws Exception {
        Arguments.require.notNull(boundaryTimeSeriesHeaders);
        if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
        if (modifiersVisible) throw new IllegalStateException("modifiersVisible");
        if (headerFactory.isDisplayUnitsUsed()) throw new IllegalStateException("displayUnitsUsed");

        // Runs the callback for every boundary header before any query is built.
        boundaryTimeSeriesHeaders.forEach(item -> _lambda$amalgamate$25((FewsTimeSeriesHeader) item));

        final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(boundaryTimeSeriesHeaders, headerFactory.getExternalWhatIfTaskRunDescriptor(), taskRunDescriptors.containsAnyFromArchive(), temporaryAlwaysVisible);
        // Must be set before the reads below, which go through arrayBuilder.
        arrayBuilder.setAmalgamateWorkflowId(runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId());

        // Released in the outer finally, after the cache has been cleared.
        final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounterForAmalgamate(queries);
        final TimeSeriesBlob[] systemActivityBlobs = TimeSeriesBlob.get(blobs, systemActivityDescriptor);
        int resultSize = 0;

        final TimeSeriesBlobsCache activeCache = this.cache;
        final TimeSeriesBlobsCache spillCache = new TimeSeriesBlobsCache(100);
        try {
            final RowIdSet readRowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
            // When TimeSeriesBlob.get returns the very same array, read and write row sets are the
            // same object, which turns off the second read below.
            final RowIdSet writeRowIdSet = blobs == systemActivityBlobs ? readRowIdSet : TimeSeriesBlob.getRowIdSet(systemActivityBlobs);
            final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

            // Same loading scheme as in createAmalgamateTimeSeriesHeaders, here for the
            // query-selected blobs.
            int loadNextIndex = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, this.cache) ? Integer.MAX_VALUE : -1;

            // write at the end
            final TimeSeriesArrays<FewsTimeSeriesHeader> builtTimeSeries = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 10);
            int bytesAcrossArrays = 0;
            long newestCreationTime = Long.MIN_VALUE;
            for (int index = 0, size = boundaryTimeSeriesHeaders.size(); index < size; index++) {
                if (index > loadNextIndex)
                    loadNextIndex = loadNextHeaders(boundaryTimeSeriesHeaders, index, readRowIdSet, timeSeriesGroups, queries);

                FewsTimeSeriesHeader timeSeriesHeader = boundaryTimeSeriesHeaders.get(index);
                assert timeSeriesHeader.getTimeSeriesType().isExternalHistoricalOrEvent();

                // Non-external types that pass the assertion are skipped, and nothing is read for
                // them.
                if (!timeSeriesHeader.getTimeSeriesType().isExternal()) continue;

                // The boolean tells privateRead whether this header's blobs are already loaded
                // (loadNextIndex >= index).
                final TimeSeriesArray tsArray = privateRead(timeSeriesHeader, timeSeriesHeader.getLocation(),
                        timeSeriesHeader.getQualifierSetId(), null, readRowIdSet, timeSeriesGroups, queries, loadNextIndex >= index, null, seriesArray, systemActivityDescriptor);

                // The second read uses only the running activity's rows and only applies to
                // irregular series.
                if (timeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE && readRowIdSet != writeRowIdSet) {
                    // add input samples
                    tsArray.remainTimes(privateRead(timeSeriesHeader, timeSeriesHeader.getLocation(),
                            timeSeriesHeader.getQualifierSetId(), null, writeRowIdSet, timeSeriesGroups, queries,
                            loadNextIndex >= index, null, seriesArray, systemActivityDescriptor));
                }
                // Read right after this array's reads, before any flush, and applied to this
                // array, which joins the next batch.
                long newestBlobCreationTime = arrayBuilder.getNewestBlobCreationTime();
                float finestValueResolution = arrayBuilder.getFinestValueResolution();
                // Only the bytes of earlier arrays count here. With 6 MB arrays, after two the sum
                // is 12 MB, which exceeds 10485760 (10 MiB), so the third iteration writes the
                // first two and then starts a new batch with the third.
                if (bytesAcrossArrays > 10485760L) {
                    // to prevent too many open sqltimeseriesfiles while writing amalgamated data we start writing when
                    // bytesInArrays > 10 mb, using a separate cache while writing
                    this.cache = spillCache;
                    arrayBuilder.setCache(spillCache);
                    try {
                        resultSize += writeUniqueTimeSeries(builtTimeSeries, runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), seriesArray, newestCreationTime);
                    } finally {
                        this.cache = activeCache;
                        arrayBuilder.setCache(activeCache);
                    }
                    // The batch is reset so the bytes and creation time cover only arrays added
                    // afterwards.
                    builtTimeSeries.clear();
                    bytesAcrossArrays = 0;
                    newestCreationTime = Long.MIN_VALUE;
                }
                // POSITIVE_INFINITY means the builder found no resolution, so the array keeps its
                // own.
                if (finestValueResolution != Float.POSITIVE_INFINITY) {
                    tsArray.setMarshallValueResolution(finestValueResolution);
                }
                // Memory sizes are summed into an int through a cast.
                bytesAcrossArrays = (int) (bytesAcrossArrays + tsArray.getMemorySize());
                newestCreationTime = Math.max(newestCreationTime, newestBlobCreationTime);
                builtTimeSeries.add(tsArray);

            }
            // Writes the remaining batch; this call also happens when the batch is empty.
            resultSize += writeUniqueTimeSeries(builtTimeSeries, runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), seriesArray, newestCreationTime);
            return resultSize;
        } finally {
            // this.cache is the active cache again by now, because the flush restores it.
            this.blobs.clearCache(this.cache);
            this.blobs.decrementReferenceCounter(blobs);
        }
    }

    /**
     * Logs an info message when the amalgamated data of a run overlaps in time with data of runs dispatched later.
     */
    private void checkForAmalgamateOverwrites(SystemActivityDescriptor systemActivityDescriptor, FewsTimeSeriesHeader timeSeriesHeader) {
        // Each early return below skips the message without logging.
        if (systemActivityDescriptor == SystemActivityDescriptor.NONE) return;
        Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = arrayBuilder.getAmalgamateOverlapPeriods();
        if (amalgamateOverlapPeriods == null) return;
        TaskRunDescriptor currentRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (currentRunDescriptor == null) return;
        if (amalgamateOverwriteInfoCount++ > 100) return;
        if (!log.isInfoEnabled()) return;
        StringBuilder builder = new StringBuilder(16);
        builder.append("Time series " + timeSeriesHeader.getTimeSeriesGroup() + "\n");
        builder.append(toString(amalgamateOverlapPeriods, currentRunDescriptor));
        builder.append("is overlapping in time with\n");
        boolean infoStringCreated = false;
        for (SystemActivityDescriptor otherDescriptor : amalgamateOverlapPeriods.keySet()) {
            TaskRunDescriptor otherRunDescriptor = taskRunDescriptors.get(otherDescriptor);
            // One overlapping run without a task run drops the whole message.
            if (otherRunDescriptor == null) return;
            // Runs with the same dispatch time are listed, including the current entry itself when
            // it is a key of the map.
            if (otherRunDescriptor.getDispatchTime() < currentRunDescriptor.getDispatchTime()) continue;
            else {
                builder.append(toString(amalgamateOverlapPeriods, otherRunDescriptor));
                infoStringCreated = true;
            }
        }
        // The message is only logged if at least one run was appended.
        if (!infoStringCreated) return;
        builder.append("Always use temporary time series for in between results in the transformation module to prevent alternating values");
        log.info(builder);
    }

    /**
     * Formats the overlap period keyed by the run's system activity descriptor; a missing key
     * prints as null through %s.
     */
    private static String toString(Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods, TaskRunDescriptor currentRunDescriptor) {
        return String.format("Data %s by %s%n", amalgamateOverlapPeriods.get(currentRunDescriptor.getSystemActivityDescriptor()),
                currentRunDescriptor);
    }


    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final SystemActivityDescriptor[] systemActivityDescriptors)
            throws DataStoreException {
        checkThread();
        final TimeSeriesArray<TimeSeriesHeader> cachedBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        final TimeSeriesArray<FewsTimeSeriesHeader> cachedRecyclable = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);

        // Collects the headers of all system activities into one list.
        final FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(10);
        try {
            try {
                // create headers per system activity
                for (final SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
                    final ElapsedTime timer = ElapsedTime.start();
                    // One system activity at a time, so only that activity's blobs are
                    // reference-counted during header creation.
                    final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, TimeSeriesQueries.ALL);
                    try {
                        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, timer);
                        taskRunHeaderFactory.createTimeSeriesHeaders(systemActivityDescriptor, blobs, isLocalDatum(),
                                keysBuffer, systemTime, timeSeriesHeader -> _lambda$createTimeSeriesHeaders$26(timeSeriesHeaders, (FewsTimeSeriesHeader) timeSeriesHeader));
                        // Runs over the whole accumulated list, so earlier activities' headers are
                        // passed again on each iteration.
                        if (thresholdsVisible) {
                            addThresholdValueSetsToHeaders(timeSeriesHeaders);
                        }
                    } finally {
                        final ElapsedTime cleanupTimer = ElapsedTime.start();
                        // in case of an exception there might still be blobs in the cache
                        this.blobs.clearCache(cache);
                        this.blobs.decrementReferenceCounter(blobs);
                        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, cleanupTimer);
                        // Cleared per activity, so cached info never carries over to the next one.
                        timeSeriesInfoCache.clear();
                    }
                }
                return timeSeriesHeaders;
            } catch (Exception e) {
                // Any exception, including one thrown in the inner finally, is converted to
                // DataStoreException.
                throw DataStoreException.convert(e);
            }
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, cachedBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, cachedRecyclable);
        }
    }

}
