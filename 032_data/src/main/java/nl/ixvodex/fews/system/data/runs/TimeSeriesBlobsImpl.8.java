/*
 * Keeps the in-memory side of time series blobs kept in storage: caches of referenced and loaded
 * blobs, sorted blob sets per slot, time series indices, a set of unsaved blobs, and counters that
 * track database reads. Most methods pass straight to the storage object, and this class adds the
 * bookkeeping around them. For example, it clears caches after grid synch levels are repaired,
 * drops deleted blobs from memory once storage has deleted them, and folds unsaved blobs into
 * creation-time results from storage. Calls to markDatabaseReading and markDatabaseReadingFinished
 * must be paired, because a nesting counter drives read progress. Methods that assert the lock
 * require the caller to hold it.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {

    private static final Clasz<TimeSeriesBlobsImpl> clasz = Clasz.get(TimeSeriesBlobsImpl.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Estimated cost of one skip-list map entry, as six references. With 8-byte references that is
     * 48 bytes, charged per entry in getCacheMemUsage.
     */
    private static final long TREE_SET_ENTRY_MEM_SIZE = 6L * MemorySizeUtils.REFERENCE_SIZE;

    /**
     * Starts at -1 and is passed as the group version to addPlurals in addPluralsInsideLock.
     */
    private long pluralGroupVersionAfterAcquiringLock = -1;

    private final TimeSeriesBlobsStorage storage;
    private final TimeSeriesGroups timeSeriesGroups;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * A LinkedHashSet keeps insertion order for later iteration, such as the creation-time merge
     * in getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity.
     */
    private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();

    private TimeSeriesBlob[] cachedReferencedBlobs = TimeSeriesBlob.clasz.newArray(10000);
    private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);
    private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
    /**
     * Each slot holds a ConcurrentSkipListMap used as a sorted set, where only the keys matter.
     * Empty slots are null and are skipped when memory is summed.
     */
    private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs =
            Clasz.get(ConcurrentSkipListMap.class).clasz().newAtomicSparseArray(0);
    private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);

    private boolean savingTemporaryBlobs = false;

    private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);

    // Database Read Counters and Progress Info
    @Nullable
    private volatile ElapsedTime databaseReadElapsedTime = null;
    private final AtomicInteger databaseReadCounter = new AtomicInteger(0);
    private final AtomicLong databaseReadBytesAtStartRead = new AtomicLong(0);
    private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong(0);
    /**
     * While false, getDatabaseReadProgress reports only the storage scan progress.
     */
    private boolean refreshed = false;
    private boolean accessAllowed = true;


    /**
     * Adds the shallow sizes of the containers to a deep estimate for each non-null sorted map: 32
     * bytes plus the per-entry estimate for each entry plus each blob's own size. A map of 3 blobs
     * with 8-byte references costs 32 + 3*48 = 176 bytes plus the blob sizes. referencedBlobs,
     * cachedLoadedBlobs and the array are counted shallow only.
     */
    long getCacheMemUsage() {
        return sortedReferencedBlobs.getShallowMemorySize() +
                referencedBlobs.getShallowMemUsage() +
                sortedReferencedBlobs.sumLongSkipNull(map -> {
                    long size = 32L + map.size() * TREE_SET_ENTRY_MEM_SIZE;
                    for (TimeSeriesBlob blob : map.keySet()) {
                        size += blob.getMemorySize();
                    }
                    return size;
                }) +
                cachedLoadedBlobs.getShallowMemorySize() +
                MemorySizeUtils.getShallowSizeOf(cachedReferencedBlobs);
    }

    boolean isSegmentedBlobAndGzSupported() {
        return storage.isSegmentedBlobAndGzSupported();
    }

    void setSegmentedBlobAndGzSupportedForUnitTest(final boolean segmentedBlobAndGzSupported) throws Exception {
        storage.setSegmentedBlobAndGzSupportedForUnitTest(segmentedBlobAndGzSupported);
    }

    boolean isSavingTemporaryBlobs() {
        return savingTemporaryBlobs;
    }

    void setSavingTemporaryBlobs(final boolean savingTemporaryBlobs) {
        this.savingTemporaryBlobs = savingTemporaryBlobs;
    }

    void analyzeBlobCorruption(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final EnsembleMember ensembleMember, final byte[] storedBytes, final Exception e) {
        storage.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, storedBytes, e, lock);
    }

    /**
     * Storage deletes the blobs first, and only then are they removed from memory by row id. The
     * groups returned are whatever remove reports.
     */
    TimeSeriesGroup[] delete(final TimeSeriesBlob[] blobs) throws Exception {
        storage.delete(blobs);

        final long[] rowIds = TimeSeriesBlob.getRowIds(blobs);
        return remove(new RowIdSet(rowIds));
    }

    void moveGridTimeSeriesBlobsToGridBinFile(final File gridBinFile) throws Exception {
        storage.moveGridTimeSeriesBlobsToGridBinFile(gridBinFile);
    }

    /**
     * Synch levels change in storage, so the in-memory caches and the integration cache file are
     * cleared before the storage count is returned.
     */
    int repairGridSynchLevels() throws Exception {
        final int updatedCount = storage.repairGridSynchLevels();
        clearCaches();

        storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();

        return updatedCount;
    }

    void markDatabaseReading() {
        // Only the outermost caller starts the timer, resets the size estimate and records the
        // baseline of bytes read. A nested call that takes the counter from 1 to 2 returns at
        // once.
        if (databaseReadCounter.incrementAndGet() != 1) return;
        databaseReadElapsedTime = ElapsedTime.start();
        totalBlobSizeToReadFromDatabase.set(0);
        databaseReadBytesAtStartRead.set(storage.getTotalDatabaseReadBytes());
    }

    void markDatabaseReadingFinished() {
        // Only the last caller to finish resets the storage read rate.
        if (databaseReadCounter.decrementAndGet() != 0) return;
        storage.resetAverageBytesPerSecond();
    }

    @Nullable
    ElapsedTime getDatabaseReadElapsedTime() {
        // Returns null while no read is active, even if an earlier read left a timer behind.
        if (databaseReadCounter.get() == 0) return null;
        return databaseReadElapsedTime;
    }

    long getGZCompressionNanos() {
        return storage.getGZCompressionNanos();
    }

    long getTotalDatabaseReadBytes() {
        return storage.getTotalDatabaseReadBytes();
    }

    /**
     * The result depends on the state. Before refresh it is the scan progress. After refresh it is
     * 1 when no read is active and the scan progress while scanning is unfinished. Otherwise it is
     * bytes read since the read started divided by the estimated total.
     */
    double getDatabaseReadProgress() {
        float scanningProgress = storage.getScanProgress();
        if (!refreshed) return scanningProgress;

        if (databaseReadCounter.get() == 0) return 1;
        if (scanningProgress != 1) return scanningProgress;

        long totalEstimatedBlobSize = totalBlobSizeToReadFromDatabase.get();
        if (totalEstimatedBlobSize == 0) return 1;

        long totalDatabaseReadBytesAtStartReading = databaseReadBytesAtStartRead.get();
        long actualTotalReadBytesSinceReadingStarted = storage.getTotalDatabaseReadBytes() - totalDatabaseReadBytesAtStartReading;
        assert actualTotalReadBytesSinceReadingStarted >= 0;
        // Clamped below 1 so an active read never reports completion. With an estimate of 1000,
        // 250 bytes read gives 0.25, while 1000 or more gives 0.999.
        if (actualTotalReadBytesSinceReadingStarted >= totalEstimatedBlobSize) return .999; /* too many blob sizes read */
        return (double) actualTotalReadBytesSinceReadingStarted / totalEstimatedBlobSize;
    }

    Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws Exception {
        final Map<SystemActivityDescriptor, Long> blobTimesNotInIndex = storage.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(systemActivityDescriptors);

        // Add earliest creation times of unsaved blobs
        for (TimeSeriesBlob blob : unsavedBlobs) {
            // Keeps the earliest time per activity. If storage held 100 and the blob has 150, put
            // writes 150 and replace restores 100. If the blob has 50, 100 > 50 so the 50 stays.
            final Long existingCreationTime = blobTimesNotInIndex.put(blob.getSystemActivityDescriptor(), blob.getCreationTime());
            if (existingCreationTime == null || existingCreationTime > blob.getCreationTime()) continue;
            CollectionUtils.replace(blobTimesNotInIndex, blob.getSystemActivityDescriptor(), existingCreationTime);
        }
        return blobTimesNotInIndex;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object was already counted during the current measurement, so it is
        // not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + getCacheMemUsage() +
                getIndexMemUsage();
    }

    void startProfiling() {
        storage.startProfiling();
    }

    void stopProfiling() {
        storage.stopProfiling();
    }

    long getLoadedCacheFileBytes() {
        return storage.getLoadedCacheFileBytes();
    }

    long getLoadedCacheFileNanos() {
        return storage.getLoadedCacheFileNanos();        
    }

    long getReloadedBytes() {
        return storage.getReloadedBytes();
    }

    /**
     * Counts only saved blobs in referencedBlobs and logs at most 19 of them, because the check
     * comes after the increment. A blob with a load count of 0 is labelled Referenced, otherwise
     * Loaded.
     */
    int logReferences() {
        assert lock.isHeldByCurrentThread();
        int counter = 0;
        for (LongMap.Entry<TimeSeriesBlob> entry : referencedBlobs.entrySet()) {
            final TimeSeriesBlob blob = entry.getValue();
            if (!blob.isSaved()) continue;
            final int loadCount = blob.getLoadCounter(lock);
            counter++;
            final String type = loadCount == 0 ? "Referenced" : "Loaded";
            if (counter < 20) log.info("{} blob {}", type, blob);
        }
        return counter;
    }

    boolean isReferenced(final TimeSeriesBlob blob) {
        // A blob counts as referenced when its reference counter, read under the lock, is
        // positive.
        return blob.getReferenceCounter(lock) > 0;
    }

    boolean isMerged(final TimeSeriesBlob blob) {
        return blob.getMergedBlob(lock) != null;
    }

    // This method is intended to find sample time series keys on a specific location.
    // It is advised to extend the functionality before using it for other value types.
    void findSampleTimeSeriesKeys(final Location location, final Period period, final TimeSeriesKeys result) {
        // Skips empty index slots, removed groups and groups that are not sample type. It also
        // skips groups whose compressed location id sequence lacks the location's persistent id,
        // before asking the index for keys within the period.
        indices.forEachNonNull(index -> {
            final TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
            // Filter removed time series
            if (timeSeriesGroup == TimeSeriesGroup.REMOVED) return;

            if (timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE) return;

            if (!IdsCompressUtils.containsId(timeSeriesGroup.getLocationIdSequence(), location.getPersistentId())) {
                return;
            }
            index.findTimeSeriesKeys(location, period, moduleInstanceIds, result);
        });
    }

    int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return storage.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
    }

    void close() throws Exception {
        storage.close();
    }

    int newBlobId(final SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        return storage.newBlobId(systemActivityDescriptor);
    }

    long newCreationTime() throws Exception {
        return storage.getCurrentTime();
    }

    void addPluralsInsideLock(final TimeSeriesQueries queries) {
        assert lock.isHeldByCurrentThread();
        // Passes the group version and the highest group index plus one to addPlurals.
        queries.addPlurals(pluralGroupVersionAfterAcquiringLock, getTimeSeriesGroups().getMaxIndex() + 1, lock);
    }

    void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds) throws Exception {
        storage.findInvisibleExternalForecastRowIds( taskRunDescriptor, rowIds);
    }

    boolean isAccessAllowed() {
        return accessAllowed;
    }

    void disallowAccess() {
        // Access can only be switched off here. No method in this class turns it back on.
        accessAllowed = false;
    }

    void clearSegmentBackgroundLoadQueue() {
        storage.clearSegmentBackgroundLoadQueue();
    }

    /**
     * A hashed entry for a blob that compares by time series identity through timeSeriesEquals.
     * The hash is computed once, in the constructor.
     */
    private static final class LastBlobEntry extends Entry<LastBlobEntry> {
        private static final Clasz<LastBlobEntry> clasz = Clasz.get(LastBlobEntry.class);
        private final TimeSeriesBlob blob;

        private LastBlobEntry(final TimeSeriesBlob blob) {
            super(hash(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));
            this.blob = blob;
        }

        /**
         * A null module instance, the ONLY_MAIN ensemble and a forecast time of Long.MIN_VALUE add
         * nothing to the hash, so they hash as if the field were absent. The result goes through
         * the single-int hash overload.
         */
        private static int hash(final TimeSeriesGroup timeSeriesGroup, @Nullable final String moduleInstanceId, final Ensemble ensemble, final long externalForecastingTime, final SystemActivityDescriptor systemActivityDescriptor) {
            int hash = timeSeriesGroup.hashCode();
            if (moduleInstanceId != null) hash = 31 * hash + moduleInstanceId.hashCode();
            if (ensemble != Ensemble.ONLY_MAIN) hash = 31 * hash + ensemble.hashCode();
            if (externalForecastingTime != Long.MIN_VALUE) hash = 31 * hash + Long.hashCode(externalForecastingTime);
            return hash(31 * hash + systemActivityDescriptor.hashCode());
        }

        @Override
        public boolean fastEquals(final @Nullable LastBlobEntry that) {
            // A null entry never matches, and any other entry matches when its blob describes the
            // same time series.
            if (that == null) return false;
            return blob.timeSeriesEquals(that.blob);
        }
    }
}
