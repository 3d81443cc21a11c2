/*
 * Builds TimeSeriesInfo summaries in three ways: for a list of headers or a set, for everything
 * written by given system activities, or by refreshing only the infos touched by a change. Each
 * read pins the matching blobs by incrementing their reference counters. It loads them into the
 * shared blob cache, either all at once when they fit or in consecutive batches of headers sized
 * against the load cache limit, and builds one info per header. In a finally block it clears the
 * cache, releases the reference counts and returns per-thread scratch arrays. Statistic flags,
 * qualifier-group summing and threshold visibility, all kept in fields, choose the path; the
 * cache, neededBlobs, keysBuffer and the info cache are reused across calls, so calls on one view
 * must not overlap.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesView {
    /**
     * Passed to getTimeSeriesQueries whenever blob queries are derived from headers.
     */
    private boolean temporaryAlwaysVisible = false;

    /**
     * Bit mask of requested statistics: no bits outside FAST means blobs count as preloaded, and
     * any bit outside DEFAULT makes readBatchInfos drop infos without weighted blobs.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;

    /**
     * A nonzero value keeps privateReadInfos off the template-only path; together with
     * sumQualifierGroups it selects reading full arrays.
     */
    private long intervalStatistics = 0L;

    /**
     * When set, updateDirtyInfos adds threshold value sets to the rebuilt headers before deriving
     * queries.
     */
    private boolean thresholdsVisible = false;

    /**
     * Anything other than NONE makes reads sum the built infos, or the read arrays, over these
     * qualifier groups.
     */
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;

    /**
     * Handed unchanged to every per-header info creation.
     */
    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Receives loaded blob content; every read clears it in its finally block, so content does not
     * carry over between calls.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /**
     * Output of findNeededBlobs: findToLoad reads the first neededBlobsSize entries right after
     * each call, so the contents hold only until the next call.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Both stay -1 until a read or update copies the array builder's sync levels just before
     * resetting it.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private final TaskRunDescriptors taskRunDescriptors;

    private final TimeSeriesBlobs blobs;

    private final TimeSeriesViewArrayBuilder arrayBuilder;

    private final TimeSeriesInfoBuilder infoBuilder;

    private final TimeSeriesHeaderFactory headerFactory;

    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final RegionConfig regionConfig;

    private final TimeSeriesSet.Builder timeSeriesSetBuilder;

    private final TaskRunDescriptor runningTaskRunDescriptor;

    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;

    /**
     * Cleared on entry to and exit from header reads and after each activity, so cached infos
     * never outlive one call.
     */
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();

    /**
     * Percentage of headers started by privateReadInfos; volatile so another thread reading it
     * sees the latest value.
     */
    private volatile int progress = 100;
    /**
     * Number of infos found dirty by the last updateDirtyInfos call that got past header creation.
     */
    private int updatedInfosCount = 0;

    /**
     * Key buffer shared by header creation across activities in readInfos.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * Handles one activity at a time: it pins that activity's blobs, creates headers through the
     * task-run header factory, which hands each header to the callback, then turns the collected
     * headers into infos in readBatchInfos. Pinning and cache clearing happen inside the loop, so
     * only the current activity's blobs are held.
     */
    public TimeSeriesInfos readInfos(SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
        checkThread();
        // Scratch arrays come from per-thread caches and go back in the outer finally, even on
        // failure.
        TimeSeriesArray<TimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        try {
            ArrayBuilder<TimeSeriesInfo> builder = TimeSeriesInfo.clasz.newArrayBuilder();

            // True when calculatedStatistics has no bits outside FAST, for example FAST alone or
            // 0; then no load is attempted here and every header is treated as loaded.
            boolean useFastInfo = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0;

            FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(10);
            for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
                ElapsedTime elapsedTime = ElapsedTime.start();
                TimeSeriesBlob[] timeSeriesBlobs = this.blobs.incrementReferenceCounter(

                        new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);

                try {
                    RowIdSet perfectRowIdSet = TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
                    IntSet timeSeriesGroupIDs = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);

                    // Otherwise the result of loadWhenNotExceedingCacheSize decides whether all
                    // blobs count as loaded; false leaves loading to readBatchInfos in batches.
                    boolean preloaded = useFastInfo ||
                            this.blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, TimeSeriesQueries.ALL, cache);

                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);

                    // Each created header reaches the callback together with the buffers, pinned
                    // row and group ids, preload flag and result builder.
                    taskRunHeaderFactory.createTimeSeriesHeaders(systemActivityDescriptor, timeSeriesBlobs, isLocalDatum(), keysBuffer, systemTime, header ->
                            _lambda$readInfos$27(timeSeriesHeaders, recyclableBuffer, builderBuffer, perfectRowIdSet, timeSeriesGroupIDs, preloaded, builder, (FewsTimeSeriesHeader) header));

                    readBatchInfos(recyclableBuffer, builderBuffer, perfectRowIdSet, timeSeriesGroupIDs, preloaded, timeSeriesHeaders, builder);
                    // keysBuffer is a shared field and, like the headers, is emptied after each activity.
                    keysBuffer.clear();
                    timeSeriesHeaders.clear();

                } finally {
                    // Runs even on failure: the cache is cleared before the reference counts taken
                    // above are released, and the info cache is emptied so the next activity
                    // starts fresh.
                    ElapsedTime gcElapsedTime = ElapsedTime.start();
                    this.blobs.clearCache(cache);
                    this.blobs.decrementReferenceCounter(timeSeriesBlobs);

                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, gcElapsedTime);
                    timeSeriesInfoCache.clear();
                }
            }

            return new TimeSeriesInfos(builder.build());
        } catch (Exception e) {
            // Any failure, checked or unchecked, leaves as a DataStoreException.
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);
        }
    }

    /**
     * preLoadedUpTo holds the last header index whose blobs are loaded; starting at -1 forces a
     * load at index 0, and each time the index passes it the next batch is loaded from that index.
     */
    private void readBatchInfos(TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer, TimeSeriesArray<TimeSeriesHeader> builderBuffer, RowIdSet perfectRowIdSet, IntSet timeSeriesGroupIDs, boolean preloaded, FewsTimeSeriesHeaders timeSeriesHeaders, ArrayBuilder<TimeSeriesInfo> builder) throws Exception {
        // Any requested statistic beyond DEFAULT counts as detailed.
        boolean collectStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0;
        int preLoadedUpTo = preloaded ? Integer.MAX_VALUE : -1;
        int size = timeSeriesHeaders.size();
        for (int index = 0; index < size; index++) {
            if (index > preLoadedUpTo)
                preLoadedUpTo = loadNextHeaders(timeSeriesHeaders, index, perfectRowIdSet, timeSeriesGroupIDs, TimeSeriesQueries.ALL);

            // The loaded flag is true only inside the current batch; a header whose blobs alone
            // overflow the load cache gets preLoadedUpTo = index - 1, is handled with false, and
            // the next index starts a new batch.
            TimeSeriesInfo info = privateGetInfo(timeSeriesHeaders.get(index), singleWorkflowDescriptor, perfectRowIdSet, timeSeriesGroupIDs, TimeSeriesQueries.ALL, preLoadedUpTo >= index, recyclableBuffer, builderBuffer);

            // Null infos are skipped in every case.
            if (info != null && (!collectStatistics || !(info.getWeightedBlobCount() <= 0))) {
                // if we are collecting detailed statistics, we don't want info that does not have any data
                builder.add(info);
            }
        }
    }

    /**
     * Headers come from the set via createTimeSeriesHeaders, then are read as for an explicit
     * header list.
     */
    public TimeSeriesInfos readInfos(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(timeSeriesSet));
    }

    /**
     * Clearing the info cache on entry and again in finally keeps infos cached here from being
     * reused by a later call.
     */
    public TimeSeriesInfos readInfos(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        timeSeriesInfoCache.clear();
        try {
            return privateReadInfos(headers);
        } finally {
            timeSeriesInfoCache.clear();
        }
    }

    private TimeSeriesInfos privateReadInfos(FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();

        // With no statistics requested, infos are built from headers alone and no blob is pinned.
        if (calculatedStatistics == 0 && intervalStatistics == 0) {
            return infoBuilder.createTemplateInfos(headers, timeSeriesInfoCache);
        } else if (intervalStatistics != 0 && sumQualifierGroups != QualifierGroups.NONE) {
            try {
                TimeSeriesArrays<FewsTimeSeriesHeader> arrays = read(headers);
                arrays = TimeSeriesViewUtils.sumQualifierGroups(arrays, sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);
                return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFromMapped(arrays, (array) -> createInfo(array)));
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        } else {
            // Otherwise each header first goes through the per-header callback before the blob
            // pass below.
            headers.forEach(header -> _lambda$privateReadInfos$28((FewsTimeSeriesHeader) header));
        }

        // Queries are derived from all headers at once, so one reference-counted pin covers the
        // whole loop.
        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible, taskRunDescriptors.containsAnyFromArchive());
        ThreadUtils.checkInterrupted();

        ElapsedTime elapsedTime = ElapsedTime.start();
        TimeSeriesBlob[] timeSeriesBlobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        TimeSeriesArray<TimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        TimeSeriesInfo[] infos;
        // Statistics are set on the array builder for this read only and reset to 0 in finally.
        arrayBuilder.setInfoStatistics(calculatedStatistics);
        try {
            ThreadUtils.checkInterrupted();
            RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
            IntSet timeSeriesGroupIDs = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);
            boolean useFastInfo = ((calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0);
            boolean preloaded = useFastInfo || this.blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, timeSeriesQueries, cache);

            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);

            int preLoadedUpTo = preloaded ? Integer.MAX_VALUE : -1;
            infos = new TimeSeriesInfo[headers.size()];
            int infosIndex = 0;

            int size = headers.size();
            for (int headerIndex = 0; headerIndex < size; headerIndex++) {
                // Integer percentage of headers started: with 8 headers, index 2 gives 2 * 100 / 8
                // = 25. The interrupt check then runs once per header.
                progress = headerIndex * 100 / size;
                ThreadUtils.checkInterrupted();

                if (headerIndex > preLoadedUpTo)
                    preLoadedUpTo = loadNextHeaders(headers, headerIndex, rowIdSet, timeSeriesGroupIDs, timeSeriesQueries);

                TimeSeriesInfo info = privateGetInfo(headers.get(headerIndex), singleWorkflowDescriptor, rowIdSet, timeSeriesGroupIDs, timeSeriesQueries, preLoadedUpTo >= headerIndex,
                        recyclableBuffer,
                        builderBuffer);

                // Null infos are dropped and the array is trimmed to the count kept; 10 headers
                // with 2 nulls give 8 infos.
                if (info != null)
                    infos[infosIndex++] = info;
            }
            infos = TimeSeriesInfo.clasz.resizeArray(infos, infosIndex);
            TimeSeriesInfos timeSeriesInfos;
            // Reached only when summing is requested without interval statistics, so the finished
            // infos are summed rather than arrays.
            if (sumQualifierGroups != QualifierGroups.NONE) {
                timeSeriesInfos = TimeSeriesViewUtils.sumQualifierGroups(new TimeSeriesInfos(infos), sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);
            } else {
                timeSeriesInfos = new TimeSeriesInfos(infos);
            }
            return timeSeriesInfos;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            // The cache is emptied before the blob reference counts are released, and the sync
            // levels are copied from the array builder before reset is called.
            arrayBuilder.setInfoStatistics(0);
            ElapsedTime gcElapsedTime = ElapsedTime.start();
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(timeSeriesBlobs);

            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, gcElapsedTime);

            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);

            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

    /**
     * Used only on the summed-arrays path; whether the info is active comes from comparing the
     * array's header with the creator module instance.
     */
    private TimeSeriesInfo createInfo(TimeSeriesArray<FewsTimeSeriesHeader> array) throws Exception {
        boolean active = TimeSeriesViewUtils.isActive(array.getHeader(), creatorModuleInstanceDescriptor);
        return infoBuilder.createInfoFromArray(array, array.getHeader(), active);
    }

    /**
     * Loads the blobs of the batch of headers starting at index whose estimated size fits the load
     * cache, and returns that batch's last header index. The map keyed by row id keeps a blob
     * shared by several headers from being loaded twice. Loading uses TimeSeriesQueries.ALL
     * whatever queries the caller passes.
     */
    private int loadNextHeaders(FewsTimeSeriesHeaders headers, int index, RowIdSet rowIdSet, IntSet timeSeriesGroupsToRead, TimeSeriesQueries timeSeriesQueries) throws Exception {
        LongMap<TimeSeriesBlob> blobsToLoad = new LongMap<>(30);
        int loadedTo = findToLoad(headers, index, rowIdSet, timeSeriesGroupsToRead, blobsToLoad);

        TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlob.clasz.newArrayFrom(blobsToLoad.values());
        ElapsedTime elapsedTime = ElapsedTime.start();
        this.blobs.load(timeSeriesBlobs, TimeSeriesQueries.ALL, cache);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);
        return loadedTo;
    }

    /**
     * Adds each header's estimated load size from index onward against the getLoadCacheSize
     * budget, passing the remaining room down. Example: budget 1000, headers 3 and 4 add 400 and
     * 500, header 5 reports 300; the total 1200 exceeds 1000, so 4 is returned. If every remaining
     * header fits, the list's last index is returned.
     */
    private int findToLoad(FewsTimeSeriesHeaders headers, int index, RowIdSet rowIdSet, IntSet timeSeriesGroupIDs, LongMap<TimeSeriesBlob> blobsToLoad) {

        long maxLoadCacheSize = blobs.getLoadCacheSize();
        long size = 0;
        int i;
        int length = headers.size();
        for (i = index; i < length; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            size += findToLoad(header, rowIdSet, timeSeriesGroupIDs, maxLoadCacheSize - size, blobsToLoad);
            if (size > maxLoadCacheSize) {
                return i - 1;
            }
        }
        return headers.size() - 1;
    }


    /**
     * Estimates the extra memory needed for this header's blobs that are not yet in blobsToLoad,
     * adding them to the map as it goes.
     */
    private long findToLoad(FewsTimeSeriesHeader header, RowIdSet rowIdSet, IntSet timeSeriesGroupIDs, long sizeLeftInCache, LongMap<TimeSeriesBlob> blobsToLoad) {
        TimeSeriesGroup resolvedTimeSeriesGroups = header.getResolvedTimeSeriesGroups();
        if (resolvedTimeSeriesGroups == null) {
            // the time series does not exist
            return 0;
        }

        long sizeUsed = 0;
        int size = resolvedTimeSeriesGroups.size();
        for (int groupIndex = 0; groupIndex < size; groupIndex++) {
            final TimeSeriesGroup timeSeriesGroup = resolvedTimeSeriesGroups.get(groupIndex);

            // A simulated-historical group read for a simulated-forecasting header uses the
            // header's simulated-historical module instance; ensemble groups use the header's
            // member and others use MAIN.
            findNeededBlobs(rowIdSet, timeSeriesGroupIDs, timeSeriesGroup,
                    timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
                            header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING
                            ? header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor()
                            : header.getModuleInstanceDescriptor()
                    , timeSeriesGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN, header.getStoredViewPeriod(), header.getLastAvailableCyclePeriod(),
                    header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), null, header.getTimeSeriesSet().getReadWriteMode());

            TimeSeriesBlob[] candidateBlobs = neededBlobs;

            int arraySize = neededBlobsSize;
            for (int b = 0; b < arraySize; b++) {
                TimeSeriesBlob blob = candidateBlobs[b];
                // put returns null only for a row id not yet in the map, so a blob needed by
                // several groups or headers is counted once; blobs that are not loadable are
                // skipped.
                if (blob.isLoadable() && blobsToLoad.put(blob.getRowId(), blob) == null) {
                    // Each new blob costs its maximum extra load memory plus two references for
                    // the map entry's key and value.
                    sizeUsed += blob.getMaxAdditionalLoadMemorySize() +
                            // size of key and value in blobsToLoad
                            2 * MemorySizeUtils.REFERENCE_SIZE;
                    // The blob that reaches the remaining room is taken back out, but its size
                    // stays in the returned total, which the caller adds to its running sum.
                    if (sizeUsed >= sizeLeftInCache) {
                        blobsToLoad.remove(blob.getRowId());
                        return sizeUsed;
                    }
                }
            }
        }
        return sizeUsed;
    }

    /**
     * Returns true as soon as one info matches the dirty sets. With null dirtyTimeSeriesSets
     * nothing is checked and false is returned, unlike updateDirtyInfos, where null makes every
     * info dirty; an empty list also gives false.
     */
    public boolean isDirty(TimeSeriesInfos timeSeriesInfos, IntSet dirtyTimeSeriesSets, IntSet dirtySystemActivities, IntSet dirtyLocationIDs) {
        checkThread();
        int size = timeSeriesInfos.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesInfo info = timeSeriesInfos.get(i);
            if (dirtyTimeSeriesSets != null) {
                if (isDirty(info.getTimeSeriesSet(), info.getLocation(), info.getEnsembleMember() != EnsembleMember.MAIN, dirtyTimeSeriesSets, dirtySystemActivities, dirtyLocationIDs))
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds only the infos whose set, location or ensemble state matches the dirty ids and
     * returns a new infos object in the same order. If any dirty info no longer yields a header,
     * null is returned and nothing is rebuilt; with nothing dirty the same object comes back.
     */
    public TimeSeriesInfos updateDirtyInfos(TimeSeriesInfos timeSeriesInfos, IntSet dirtyTimeSeriesSets, IntSet dirtySystemActivities, IntSet dirtyLocationIDs) throws DataStoreException {
        checkThread();
        int[] dirtyInfoIndexes = null;
        FewsTimeSeriesHeader[] dirtyHeaders = null;
        int dirtyCount = 0;
        int size = timeSeriesInfos.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesInfo info = timeSeriesInfos.get(i);
            if (dirtyTimeSeriesSets == null || isDirty(info.getTimeSeriesSet(), info.getLocation(), info.getEnsembleMember() != EnsembleMember.MAIN, dirtyTimeSeriesSets, dirtySystemActivities, dirtyLocationIDs)) {
                FewsTimeSeriesHeader header = headerFactory.createTimeSeriesHeader(info);
                if (header == null)
                    return null; // time series may not exist anymore
                // Index and header arrays are made at the first dirty info, sized to the whole
                // list since every info may be dirty.
                if (dirtyCount == 0) {
                    dirtyInfoIndexes = new int[timeSeriesInfos.size()];
                    dirtyHeaders = new FewsTimeSeriesHeader[timeSeriesInfos.size()];
                }
                dirtyInfoIndexes[dirtyCount] = i;
                dirtyHeaders[dirtyCount] = header;
                dirtyCount++;
            }
        }

        // Set before the early return, so 0 is recorded when nothing was dirty; the null return
        // above leaves the previous value.
        updatedInfosCount = dirtyCount;
        if (dirtyCount == 0) {
            return timeSeriesInfos;
        }

        ThreadUtils.checkInterrupted();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.resizeArray(dirtyHeaders, dirtyCount));
        if (thresholdsVisible)
            addThresholdValueSetsToHeaders(headers);
        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible, taskRunDescriptors.containsAnyFromArchive());

        // Starting from a copy of all current infos means clean entries, and dirty ones whose new
        // info is null, keep their old value.
        TimeSeriesInfo[] updatedInfos = new TimeSeriesInfo[timeSeriesInfos.size()];
        for (int index = 0; index < updatedInfos.length; index++) {
            updatedInfos[index] = timeSeriesInfos.get(index);
        }

        ElapsedTime elapsedTime = ElapsedTime.start();

        TimeSeriesBlob[] timeSeriesBlobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        TimeSeriesArray<TimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(timeSeriesBlobs);
            IntSet timeSeriesGroupIDs = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);
            // No FAST shortcut here: preloading depends only on whether the blobs fit the cache.
            boolean preloaded = this.blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, timeSeriesQueries, cache);

            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);

            int preLoadedUpTo = preloaded ? Integer.MAX_VALUE : -1;
            for (int headerIndex = 0; headerIndex < dirtyCount; headerIndex++) {
                if (headerIndex > preLoadedUpTo)
                    preLoadedUpTo = loadNextHeaders(headers, headerIndex, rowIdSet, timeSeriesGroupIDs, timeSeriesQueries);

                // headers was built from the first dirtyCount entries of dirtyHeaders, so
                // headerIndex selects the same header for batch loading and for creation.
                TimeSeriesInfo timeSeriesInfo = privateCreateInfo(dirtyHeaders[headerIndex], singleWorkflowDescriptor, rowIdSet, timeSeriesGroupIDs, timeSeriesQueries, preLoadedUpTo >= headerIndex,
                        recyclableBuffer,
                        builderBuffer);
                if (timeSeriesInfo != null) {
                    // dirtyInfoIndexes maps the batch position back to the full list; with dirty
                    // infos at 1 and 4, headerIndex 1 writes slot 4.
                    updatedInfos[dirtyInfoIndexes[headerIndex]] = timeSeriesInfo;
                }
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            // Same cleanup order as privateReadInfos: cache cleared before references are
            // released, buffers returned, sync levels saved before the builder reset.
            ElapsedTime gcElapsedTime = ElapsedTime.start();
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(timeSeriesBlobs);

            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, gcElapsedTime);

            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);

            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
        return new TimeSeriesInfos(updatedInfos);
    }

    public int getUpdatedInfosCount() {
        return updatedInfosCount;
    }



    /**
     * Per-thread reusable arrays: each read takes them with getBuffer and puts them back with
     * setBuffer in its finally block.
     */
    private static final ThreadLocalCache<TimeSeriesArray<FewsTimeSeriesHeader>> SCALAR_RECYCLABLE = new ThreadLocalCache<>();
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

}
