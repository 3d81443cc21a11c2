/*
 * Builds time-series headers and per-series info records, either for everything stored under given
 * system activities or for a given list of headers, using blobs held in a shared TimeSeriesBlobs
 * store. Each read pins the blobs it needs by incrementing their reference counters. It then loads
 * them into a bounded cache, all at once when loadWhenNotExceedingCacheSize reports they fit, or
 * otherwise in runs of headers sized by the store's load cache capacity through loadNextHeaders
 * and findToLoad. A finally block then empties the neededBlobs scratch array, the cache and the
 * info cache, and decrements the counters. Instance fields such as keysBuffer, neededBlobs, cache
 * and the statistics masks are reused across calls, and every public method first calls
 * checkThread.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.Set;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesView {
    /**
     * Per-thread scratch arrays, borrowed with getBuffer at the start of a read and handed back
     * with setBuffer in a finally block, so a later read on the same thread can reuse them.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<TimeSeriesArray>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    private boolean temporaryAlwaysVisible = false;
    /**
     * Bit mask tested against TimeSeriesInfoStatistics.FAST and DEFAULT; when it has no bits
     * outside FAST, the info reads treat every header as loaded without asking the store whether
     * the blobs fit the cache.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * When both masks are zero, readInfos(headers) returns template infos and never touches the
     * blob store; when nonzero together with sumQualifierGroups, it takes the array-based summing
     * path.
     */
    private long intervalStatistics = 0;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    /**
     * Filled by blob loads during one read and emptied with blobs.clearCache in every read's
     * finally block.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch array filled by findNeededBlobs; only the first neededBlobsSize entries are valid,
     * and they are nulled after each read so the view holds no blob references between reads.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Both stay -1 until a readInfos(headers) call finishes, then hold the array builder's sync
     * levels from that read.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Passed to ThreadUtils.checkInterrupted, which returns the value to pass on the next call.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;
    private final TimeSeriesInfoCache timeSeriesInfoCache;
    /**
     * Volatile so another thread can poll it; it runs 0 to 99 during readInfos(headers) and is set
     * back to 100 when the read ends.
     */
    private volatile int progress = 100;

    /**
     * Reused for every system activity and cleared before each fill.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();


    /**
     * Builds headers for every time series stored under each system activity in turn, loading the
     * blobs each header needs before it is added, and returns all headers from all activities in
     * one array.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(final SystemActivityDescriptor[] systemActivityDescriptors)
            throws DataStoreException {
        checkThread();
        final TimeSeriesArray<FewsTimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        final TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        try {
            FewsTimeSeriesHeader[] resultHeaders = new FewsTimeSeriesHeader[10];
            int headerCount = 0;
            for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
                final long start = System.nanoTime();
                // Pinned per activity; the inner finally decrements the same blobs whether the
                // batch loop completes or throws.
                final TimeSeriesBlob[] rowBlobs = blobs.incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);
                try {
                    final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(rowBlobs);
                    final IntSet groups = TimeSeriesBlob.getTimeSeriesGroups(rowBlobs);
                    final boolean loadAll = blobs.loadWhenNotExceedingCacheSize(rowBlobs, TimeSeriesQueries.ALL, cache);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
                    // Integer.MAX_VALUE means no index ever passes it, so no partial load happens;
                    // -1 forces loadNextHeaders at index 0.
                    int lastIndexToLoad = loadAll ? Integer.MAX_VALUE : -1;

                    keysBuffer.clear();
                    TimeSeriesBlob.findTimeSeriesKeys(rowBlobs, keysBuffer);

                    // With 25000 keys and three batches, offsets are 0, 10000 and 20000, and the
                    // last length is min(10000, 25000 - 20000) = 5000.
                    final int batchCount = TimeSeriesViewUtils.getBatchCount(keysBuffer.size(), 10000);
                    for (int batch = 0; batch < batchCount; batch++) {
                        // Cleared per batch so infos cached for the previous batch's headers do
                        // not pile up.
                        timeSeriesInfoCache.clear();
                        // Reset per batch because header indices restart at 0; an index left from
                        // the previous batch would make the first headers skip loading.
                        lastIndexToLoad = loadAll ? Integer.MAX_VALUE : -1;
                        final int offset = batch * 10000;
                        final int length = Math.min(10000, keysBuffer.size() - offset);
                        final FewsTimeSeriesHeaders headers = this.taskRunHeaderFactory.createTimeSeriesHeaders(
                                keysBuffer, offset, length, systemActivityDescriptor, rowBlobs, isLocalDatum(), systemTime);

                        headers.forEach(this::_lambda$createTimeSeriesHeaders$20);

                        // Grows the result to hold this batch; headerCount marks the filled
                        // prefix, and the unused tail is cut off at the end.
                        resultHeaders = FewsTimeSeriesHeader.clasz.ensureCapacity(resultHeaders, headerCount,
                                headerCount + headers.size());

                        for (int i = 0, size = headers.size(); i < size; i++) {
                            // Once i passes the last header covered by the previous load, a new
                            // run of headers starting at i is loaded and its last index returned.
                            if (i > lastIndexToLoad) {
                                lastIndexToLoad = loadNextHeaders(headers, i, rowIds, groups, TimeSeriesQueries.ALL);
                            }
                            resultHeaders[headerCount++] = headers.get(i);
                        }
                    }
                } finally {
                    Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
                    neededBlobsSize = 0;
                    final long start2 = System.nanoTime();
                    blobs.clearCache(cache);
                    blobs.decrementReferenceCounter(rowBlobs);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start2);
                    timeSeriesInfoCache.clear();
                }
            }
            // Trims the over-allocated array to the headerCount entries actually written.
            return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.resizeArray(resultHeaders, headerCount));
        } catch (Exception e) {
            // Every exception from the loop, checked or not, is routed through
            // DataStoreException.convert.
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);

        }
    }


    /**
     * Like createTimeSeriesHeaders, walks each activity's stored keys in batches of 10000, but
     * turns each header into an info through readBatchInfos and keeps only the infos that pass its
     * filter.
     */
    public TimeSeriesInfos readInfos(final SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
        checkThread();
        final TimeSeriesArray<FewsTimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        final TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        try {
            TimeSeriesInfo[] resultInfos = TimeSeriesInfo.clasz.emptyArray();
            int infoCount = 0;
            // For example, calculatedStatistics equal to FAST leaves no other bits, so onlyMinimal
            // is true and loadAll is set without consulting loadWhenNotExceedingCacheSize.
            boolean onlyMinimal = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0L;
            for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
                final long start = System.nanoTime();
                final TimeSeriesBlob[] rowBlobs = blobs.incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);
                try {
                    final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(rowBlobs);
                    final IntSet groups = TimeSeriesBlob.getTimeSeriesGroups(rowBlobs);
                    final boolean loadAll = onlyMinimal || blobs.loadWhenNotExceedingCacheSize(rowBlobs, TimeSeriesQueries.ALL, cache);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

                    keysBuffer.clear();
                    TimeSeriesBlob.findTimeSeriesKeys(rowBlobs, keysBuffer);

                    final int batchCount = TimeSeriesViewUtils.getBatchCount(keysBuffer.size(), 10000);
                    for (int batch = 0; batch < batchCount; batch++) {
                        final int offset = batch * 10000;
                        final int length = Math.min(10000, keysBuffer.size() - offset);
                        timeSeriesInfoCache.clear();
                        final FewsTimeSeriesHeaders headers = taskRunHeaderFactory.createTimeSeriesHeaders(
                                keysBuffer, offset, length, systemActivityDescriptor, rowBlobs, isLocalDatum(), systemTime);

                        headers.forEach(this::_lambda$readInfos$21);

                        // Room is made for every header of the batch even though readBatchInfos
                        // may drop some; it writes from infoCount onward and returns the new
                        // count.
                        resultInfos = TimeSeriesInfo.clasz.ensureCapacity(resultInfos, infoCount,infoCount + headers.size());
                        infoCount = readBatchInfos(recyclableBuffer, builderBuffer, rowIds, groups, loadAll, headers, resultInfos, infoCount);
                    }
                } finally {
                    Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
                    neededBlobsSize = 0;
                    final long start2 = System.nanoTime();
                    blobs.clearCache(cache);
                    blobs.decrementReferenceCounter(rowBlobs);
                    TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start2);
                    timeSeriesInfoCache.clear();

                }
            }
            return new TimeSeriesInfos(TimeSeriesInfo.clasz.resizeArray(resultInfos, infoCount));
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);
        }
    }

    /**
     * Converts one batch of headers to infos, loading blobs in runs as the index passes
     * lastIndexToLoad, and drops null infos as well as, when calculatedStatistics has bits outside
     * DEFAULT, infos whose weighted blob count is zero or negative.
     */
    private int readBatchInfos(TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer, TimeSeriesArray<FewsTimeSeriesHeader> builderBuffer, RowIdSet rowIds, IntSet groups, boolean loadAll, FewsTimeSeriesHeaders headers, TimeSeriesInfo[] resultInfos, int infoCount) throws Exception {
        boolean weightedBlobCountRequired = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0L;
        int lastIndexToLoad = loadAll ? Integer.MAX_VALUE : -1;
        for (int i = 0, size = headers.size(); i < size; i++) {
            if (i > lastIndexToLoad) {
                lastIndexToLoad = loadNextHeaders(headers, i, rowIds, groups, TimeSeriesQueries.ALL);
            }
            // lastIndexToLoad >= i tells privateGetInfo whether this header's blobs were covered
            // by a load; with loadAll it is always true.
            final TimeSeriesInfo info = privateGetInfo(headers.get(i), singleWorkflowDescriptor, rowIds, groups, TimeSeriesQueries.ALL, lastIndexToLoad >= i, recyclableBuffer, builderBuffer);
            if (info != null && (!weightedBlobCountRequired || !(info.getWeightedBlobCount() <= 0))) {
                resultInfos[infoCount++] = info;
            }
        }
        return infoCount;
    }

    /**
     * Resolves the set to headers first, then reads infos for those headers.
     */
    public TimeSeriesInfos readInfos(final TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(timeSeriesSet));
    }

    /**
     * Chooses among three paths: template infos when no statistics are asked for, summed arrays
     * when interval statistics and qualifier groups are both set, and otherwise blob-backed infos
     * built header by header.
     */
    public TimeSeriesInfos readInfos(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        if (calculatedStatistics == 0 && intervalStatistics == 0) {
            return createTemplateInfos(headers, timeSeriesInfoCache);
        }

        // specialized implementation for intervalStatistics
        if (intervalStatistics != 0 && sumQualifierGroups != QualifierGroups.NONE) {
            // Reads the full arrays, sums them over the qualifier groups, and builds one info per
            // resulting array with createInfo.
            try {
                final TimeSeriesArrays arrays =
                        TimeSeriesViewUtils.sumQualifierGroups(read(headers), sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);

                return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFromMapped(arrays,
                        array -> createInfo(array)));
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        // create infos from arrays
        headers.forEach(this::_lambda$readInfos$22);
        // Queries are derived from the headers, the header factory's external what-if task run and
        // the temporaryAlwaysVisible flag, and they choose which blobs are pinned.
        final TimeSeriesQueries timeSeriesQueries =
                TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        this.checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
        this.timeSeriesInfoCache.clear();
        final long start = System.nanoTime();
        final TimeSeriesBlob[] rowBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        final TimeSeriesArray<FewsTimeSeriesHeader> recyclableBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        final TimeSeriesArray<FewsTimeSeriesHeader> builderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        // Tells the array builder which statistics to compute; the finally block sets it back to
        // 0.
        arrayBuilder.setInfoStatistics(calculatedStatistics);
        try {
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(rowBlobs);
            final IntSet groups = TimeSeriesBlob.getTimeSeriesGroups(rowBlobs);
            final boolean onlyMinimal = (calculatedStatistics & ~TimeSeriesInfoStatistics.FAST) == 0L;
            final boolean loadAll = onlyMinimal || blobs.loadWhenNotExceedingCacheSize(rowBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            // Same scheme as the activity reads: Integer.MAX_VALUE skips partial loads, while -1
            // loads a first run at index 0.
            int lastIndexToLoad = loadAll ? Integer.MAX_VALUE : -1;
            final TimeSeriesInfo[] infos = new TimeSeriesInfo[headers.size()];
            int count = 0;
            for (int i = 0, size = headers.size(); i < size; i++) {
                // For example, i = 50 of size = 200 gives 50 * 100 / 200 = 25.
                progress = i * 100 / size;
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                if (i > lastIndexToLoad) {
                    lastIndexToLoad = loadNextHeaders(headers, i, rowIds, groups, timeSeriesQueries);
                }
                final TimeSeriesInfo info = privateGetInfo(headers.get(i), singleWorkflowDescriptor, rowIds, groups, timeSeriesQueries, lastIndexToLoad >= i, recyclableBuffer, builderBuffer);
                if (info != null) {
                    infos[count++] = info;
                }
            }
            // Trims away the slots left empty by headers whose info came back null.
            final TimeSeriesInfo[] results = TimeSeriesInfo.clasz.resizeArray(infos, count);
            // Summing runs on the finished infos rather than on each header.
            if (sumQualifierGroups != QualifierGroups.NONE) {
                return TimeSeriesViewUtils.sumQualifierGroups(new TimeSeriesInfos(results), sumQualifierGroups, regionConfig.getQualifiers(), timeSeriesSetBuilder);
            }
            return new TimeSeriesInfos(results);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            arrayBuilder.setInfoStatistics(0L);
            progress = 100;
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            if (timeSeriesInfoCache != null) {
                timeSeriesInfoCache.clear();
            }
            final long start2 = System.nanoTime();
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(rowBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start2);

            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, recyclableBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, builderBuffer);
            // Sync levels are copied before arrayBuilder.reset() so they stay available after the
            // read.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

    /**
     * Builds a template info for each header not already in the info cache and shrinks the result
     * when any header was skipped.
     */
    private TimeSeriesInfos createTemplateInfos(FewsTimeSeriesHeaders headers, final TimeSeriesInfoCache timeSeriesInfoCache) {
        TimeSeriesInfo[] result = new TimeSeriesInfo[headers.size()];
        int count = 0;
        for (int i = 0; i < result.length; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            if (timeSeriesInfoCache.get(header) == null)
                result[count++] = createTemplateInfo(header);
        }
        if (result.length != count)
            result = ObjectArrayUtils.resize(result, new TimeSeriesInfo[count]);
        return new TimeSeriesInfos(result);
    }

    /**
     * Checks run in order: an on-the-fly longitudinal profile with no original locations, or an
     * original or mapped location that is not visible at systemTime, gives an invisible info; a
     * non-main ensemble member gets a flags info; everything else gets a plain info.
     */
    private TimeSeriesInfo createTemplateInfo(final FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() && header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty()) {
            return createInvisibleInfo(header);
        } else if (!header.getOriginalLocation().isVisible(systemTime) || !header.getLocation().isVisible(systemTime)) {
            return createInvisibleInfo(header);
        } else if (header.getEnsembleMember() != EnsembleMember.MAIN) {
            return new FlagsTimeSeriesInfo(header, 786432);
        } else {
            return new TimeSeriesInfo(header);
        }
    }

    /**
     * Marks the info active according to the creator module instance before building it from the
     * array.
     */
    private TimeSeriesInfo createInfo(final TimeSeriesArray<FewsTimeSeriesHeader> array) throws Exception {
        final boolean active = TimeSeriesViewUtils.isActive(array.getHeader(), creatorModuleInstanceDescriptor);
        return infoBuilder.createInfoFromArray(array, array.getHeader(), active);
    }

    /**
     * Collects the loadable blobs for headers from index from onward until the load cache capacity
     * is reached, loads them into the cache and returns the last header index fully covered.
     */
    private int loadNextHeaders(final FewsTimeSeriesHeaders headers, final int from, final RowIdSet rowIds,
            final IntSet groups, final TimeSeriesQueries timeSeriesQueries) throws Exception {
        // Keyed by blob row id, so a blob shared by several headers is collected and loaded once.
        final LongMap<TimeSeriesBlob> blobMap = new LongMap<TimeSeriesBlob>(30);
        final int lastIndexToLoad = findToLoad(headers, from, rowIds, groups, blobMap);
        final TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArrayFrom(blobMap.values());
        final long start = System.nanoTime();
        this.blobs.load(blobs, TimeSeriesQueries.ALL, cache);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        return lastIndexToLoad;
    }

    /**
     * Adds each header's blob sizes and stops at the header that brings the total to capacity,
     * returning the index before it. With capacity 1000 and headers adding 300, 400 and 350, the
     * total hits 1050 at index 2, so 1 is returned. If the header at from alone reaches capacity,
     * from - 1 is returned and the caller treats that header as not loaded.
     */
    private int findToLoad(final FewsTimeSeriesHeaders headers, final int from, final RowIdSet rowIds,
            final IntSet groups, final LongMap<TimeSeriesBlob> result) {
        final long capacity = blobs.getLoadCacheSize();
        long size = 0;
        final int count = headers.size();
        for (int i = from; i < count; i++) {
            size += findToLoad(headers.get(i), rowIds, groups, capacity - size, result);
            if (size >= capacity) {
                return i - 1;
            }
        }
        // All remaining headers fit, so the last index is returned.
        return headers.size() - 1;
    }

    /**
     * Sums the memory cost of one header's loadable blobs that are not yet in result, running
     * findNeededBlobs for each resolved group batch; a header without resolved groups costs 0.
     */
    private long findToLoad(final FewsTimeSeriesHeader header, final RowIdSet rowIds,
            final IntSet groups, final long capacity, final LongMap<TimeSeriesBlob> result) {
        final TimeSeriesGroup groups2 = header.getResolvedTimeSeriesGroups();
        if (groups2 == null)
            return 0;
        long size = 0;
        for (int iBatch = 0, sizeBatch = groups2.size(); iBatch < sizeBatch; iBatch++) {
            TimeSeriesGroup batch = groups2.get_2(iBatch);
            // A simulated-historical batch read by a simulated-forecasting header uses the
            // historical module instance descriptor, and the header's ensemble member is used only
            // for ensemble batches, with MAIN otherwise.
            findNeededBlobs(rowIds, groups, batch,
                    batch.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING ?
                            header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor() :
                            header.getModuleInstanceDescriptor(), batch.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN,
                    header.getStoredViewPeriod(), header.getLastAvailableCyclePeriod(),
                    header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(),
                    null, header.getTimeSeriesSet().getReadWriteMode());

            final TimeSeriesBlob[] blobs1 = this.neededBlobs;
            for (int i = 0; i < neededBlobsSize; i++) {
                final TimeSeriesBlob blob = blobs1[i];
                // put returns null only for a new row id, so a blob already collected adds no
                // size; each new blob costs its additional load size plus 8.
                if (blob.isLoadable() && result.put(blob.getRowId(), blob) == null) {
                    size += blob.getAdditionalLoadMemorySize() + 8;
                    if (size >= capacity) {
                        // The blob that reaches capacity is taken out of result, but its size
                        // stays in the returned total, so the caller's sum also reaches capacity
                        // and stops there.
                        result.remove(blob.getRowId());
                        return size;
                    }
                }
            }
        }
        return size;
    }


    /**
     * Returns true at the first info whose set and location are dirty for the given groups and
     * parameters; when groups is null the loop never checks, so the result is false.
     */
    public boolean isDirty(final TimeSeriesInfos infos, final Set<TimeSeriesGroup> groups, final Set<String> parameters) {
        checkThread();
        for (int i = 0, size = infos.size(); i < size; i++) {
            final TimeSeriesInfo info = infos.get(i);
            if (groups != null && isDirty(info.getTimeSeriesSet(), info.getLocation(), groups, parameters))
                return true;
        }
        return false;
    }
}
