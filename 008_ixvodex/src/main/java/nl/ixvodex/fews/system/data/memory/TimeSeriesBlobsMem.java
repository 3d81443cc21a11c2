/*
 * Keeps time series blobs entirely in memory as a storage backend. addAll gives each blob the next
 * row id and stores three things: the blob itself, its joined packed bytes, and, for segmented
 * blobs, the uncompressed sub-segments of each segment key, kept in one of 26 per-letter maps.
 * loadBytes later feeds the stored packed bytes back into the blobs, and getSegment returns the
 * stored sub-segments by row id and key. A per-group count array filled during addAll backs
 * getIndexFileStatistics. Deletions act on the blob map alone, while most scan, cache, index and
 * profiling operations do nothing or return fixed values.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

public final class TimeSeriesBlobsMem implements TimeSeriesBlobsStorage {

    /**
     * Blobs keyed by the row id that addAll assigns; every lookup, count and deletion in this
     * class goes through this map.
     */
    private final LongMap<TimeSeriesBlob> blobs = new LongMap<>();
    /**
     * Packed bytes per row id, written once in addAll and read by loadBytes; a blob whose packed
     * bytes join to zero length gets no entry here.
     */
    private final LongMap<byte[]> byteArrays = new LongMap<>();
    /**
     * Indexed by segment key minus 'a', so 'a' maps to slot 0 and 'z' to slot 25; each map is
     * locked on its own in addAll and getSegment.
     */
    private final LongMap<byte[][]>[] byteSegments;

    /**
     * Row id counter, starting at 0 and advanced only in addAll, so row ids follow insertion
     * order: 0, 1, 2 and so on.
     */
    private int newRowId = 0;
    /**
     * Source of blob ids for newBlobId, shared by every triggering run.
     */
    private final AtomicInteger blobId = new AtomicInteger();

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final UniqueList<Period> uniquePeriods = new UniqueList<>();
    /**
     * Number of blobs added per time series group, indexed by the group's index and grown on
     * demand by incrementCount.
     */
    private int[] counts = Clasz.ints.emptyArray();
    private boolean segmentedBlobAndGzSupported = true;

    {
        // one map per segment key 'a'..'z'
        //noinspection unchecked
        this.byteSegments = (LongMap<byte[][]>[]) LongMap.clasz.withInitial('z' - 'a' + 1, LongMap<byte[][]>::new);
    }


    TimeSeriesBlobsMem() {
        this.timeSeriesGroups = new TimeSeriesGroups();
        this.ensembles = new Ensembles(new UniqueList<>());
    }


    public TimeSeriesGroups getTimeSeriesGroups() {
        return timeSeriesGroups;
    }

    public Ensembles getEnsembles() {
        return ensembles;
    }

    public Period getInternalPeriod(Period period) {
        return uniquePeriods.get(period);
    }

    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    public long getPeriodsMemUsage() {
        // Estimated as the list's own shallow size plus one shallow Period size per entry; for
        // example, 3 periods add three times the shallow size of Period.
        return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
    }

    /**
     * Returns 0 for any group; the per-group totals in counts are used only by
     * getIndexFileStatistics.
     */
    public int countBlobs(TimeSeriesGroup group) {
        return 0;
    }

    public int countBlobs() {
        return blobs.size();
    }

    public int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor) {
        return 0;
    }

    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return 0;
    }

    public void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning) {
    }

    @Override
    public void allocateConnectionsToCurrentThread() {
    }

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors,
                             TaskRunDescriptors taskRunDescriptors,
                             ModifierDescriptors modifierDescriptors,
                             ScanCallBack callBack,
                             AutoLock dbLock, AutoLock cacheFileLock,
                             long fromTime, boolean justPromoted) {

    }

    @Override
    public void deallocateConnectionsFromCurrentThread() {
    }

    @Override
    public TimeSeriesBlob[] get(
            SystemActivityDescriptors systemActivityDescriptors,
            TaskRunDescriptors taskRunDescriptors,
            ModuleRunDescriptors moduleRunDescriptors,
            ModifierDescriptors modifierDescriptors,
            RowIdList rowIds,
            AutoLock dbLock,
            boolean missingValueRecover) {
        // Unknown row ids are skipped, so the result follows the order of rowIds but can be
        // shorter; the descriptor arguments, the lock and the recover flag are not consulted.
        List<TimeSeriesBlob> list = new ArrayList<>(rowIds.size());
        for (int i = 0, n = rowIds.size(); i < n; i++) {
            TimeSeriesBlob blob = blobs.get(rowIds.getRowId(i));
            if (blob != null) list.add(blob);
        }
        return TimeSeriesBlob.clasz.newArrayFrom(list);
    }

    @Override
    public void scanFull(SystemActivityDescriptors systemActivityDescriptors,
                         TaskRunDescriptors taskRunDescriptors,
                         ModuleRunDescriptors moduleRunDescriptors,
                         ModifierDescriptors modifierDescriptors,
                         RowIdList rowIds,
                         RowScanCallBack callBack,
                         boolean bulkMode, AutoLock dbLock) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * The row id is set before the blob is put into the map and before segment resources are
     * created, because both use it as their key.
     */
    public void addAll(TimeSeriesBlob[] blobs) throws Exception {
        for (TimeSeriesBlob blob : blobs) {
            TimeSeriesGroup tsg = blob.getTimeSeriesGroup();
            blob.setRowId(newRowId++);
            this.blobs.put(blob.getRowId(), blob);
            incrementCount(tsg);
            TimeSeriesBlobUnsavedSegments segments = blob.getUnsavedSegments();
            // The segment info prefix is added before the packed bytes are joined, so the bytes
            // stored below already carry it.
            if (segments != null)
                blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(segments);
            byte[] bytes = ByteArrayUtils.join(blob.getPackedBytes());
            // An empty byte result stores nothing, and the assertion expects such a blob to have
            // no unsaved segments.
            if (bytes.length == 0) {
                assert segments == null;
            } else {
                this.byteArrays.put(blob.getRowId(), bytes);
                if (segments != null) {
                    // Walks the keys from 'a' up to and including the last segment; with last
                    // segment 'c', maps 0, 1 and 2 each get this row id's sub-segments.
                    for (char s = 'a', last = segments.getLastSegment(); s <= last; s++) {
                        LongMap<byte[][]> segmentBytes = this.byteSegments[s - 'a'];
                        synchronized (segmentBytes) {
                            this.byteSegments[s - 'a'].put(
                                    blob.getRowId(), segments.getUncompressedSubSegments(s));
                        }
                    }
                    // Once the sub-segments are copied into the maps, the blob's unsaved segments
                    // are released in favour of resources created against this storage and row id.
                    blob.freeUnsavedSegments(segments.createResources(this, blob.getRowId(),
                            blob.getSystemActivityDescriptor(),
                            blob.getTaskRunDescriptor(),
                            false));
                }
            }
        }
    }

    /**
     * The triggering run is ignored; ids come from a single counter, so calls return 0, 1, 2 and
     * so on across all runs.
     */
    public int newBlobId(SystemActivityDescriptor triggeringRun) {
        return blobId.getAndIncrement();
    }

    /**
     * Returns the next id to be handed out, not the last one given; after newBlobId has returned 0
     * and 1, this returns 2.
     */
    public int getLastNewBlobId(SystemActivityDescriptor triggeringRun) {
        return blobId.get();
    }

    /**
     * Both checks on the whole array run before any blob is loaded, so a null entry or a blob that
     * needs no load fails the call without loading anything; softLoad is not consulted and the
     * result is always true.
     */
    public boolean loadBytes(TimeSeriesBlob[] blobs,
                             TimeSeriesQueries queries,
                             boolean softLoad,
                             AutoLock lock) {
        Arguments.require.
                notNull(blobs).
                notContainsNull(blobs);
        for (TimeSeriesBlob blob : blobs) {
            if (!blob.isLoadRequired(queries))
                throw new IllegalArgumentException("Load is not required for " + blob);
        }
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob == null)
                throw new IllegalArgumentException("blob[" + i + "] == null");
            if (!blob.isLoadRequired(queries))
                throw new IllegalArgumentException("!blob.isLoadRequired(timeSeriesBlobQueries)");
            // Bytes are looked up by row id as stored by addAll; an IOException from the blob is
            // rethrown unchecked.
            byte[] bytes = byteArrays.get(blob.getRowId());
            assert bytes != null;
            try {
                blob.loadBytes(new ByteArrayInputStream(bytes), queries, -1, true, lock);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    @Override
    public byte[][] getSegment(SystemActivityDescriptor triggeringRun,
                               boolean localModificationRequest,
                               final long rowId,
                               final char segmentKey,
                               int inflatedBlobSize, byte compressionCode, boolean requestBlob) {
        // segmentKey must lie in 'a'..'z', otherwise indexing the array throws; a row id without
        // stored sub-segments yields null. The size, compression and request arguments are not
        // consulted.
        LongMap<byte[][]> segmentBytes = this.byteSegments[segmentKey - 'a'];
        // Locks the same map object that addAll locks when it writes this key's sub-segments.
        synchronized (segmentBytes) {
            return segmentBytes.get(rowId);
        }
    }

    @Override
    public void loadSegmentInBackground(SystemActivityDescriptor triggeringRun,
                                        boolean localModificationRequest,
                                        long rowId, char segmentKey, int inflatedBlobSize, byte compressionCode) {
    }

    public void close() {
    }

    public boolean isCompactIndexFilesRequired() {
        return false;
    }

    public long getLastCompactIndexFilesTime() {
        return Long.MIN_VALUE;
    }

    /**
     * Returns a set holding the row id of every blob currently in the map.
     */
    public RowIdSet compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors,
                                      TaskRunDescriptors taskRunDescriptors) {
        RowIdSet broken = new RowIdSet();
        for (TimeSeriesBlob blob : blobs.values())
            broken.add(blob.getRowId());
        return broken;
    }

    public long getLastScanTime() {
        return Long.MIN_VALUE;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public void validateSchemaModificationTime() {
    }

    public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors,
                                 TaskRunDescriptors taskRunDescriptors,
                                 ModifierDescriptors modifierDescriptors,
                                 AutoLock connectionLock,
                                 AutoLock cacheLock,
                                 int partitionIndex,
                                 RowIdSet rowIds,
                                 long complainTime,
                                 boolean steadyState) {
        return true;
    }

    public void remainInBytesCache(RowIdSet rowIds) {
    }

    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return 0;
    }

    public void clearMemoryCache() {
    }

    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() {
    }

    public void updateSynchLevel(final TimeSeriesBlob[] blobs, final int synchLevel) {
    }

    public void appendRowIndexFile(final TimeSeriesBlob[] blobs) {
    }

    public void findModifierRowIds(final ModifierDescriptor descriptor, final RowIdSet rowIds) {
    }

    public void findSystemActivityRowIds(final SystemActivityDescriptor triggeringRun, RowIdSet rowIds) {
    }

    public void findTemporaryRowIds(final RowIdSet rowIds) {
    }

    public void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRun, RowIdSet rowIds) {
    }

    public void findArchiveIntegrationRowIds(RowIdSet rowIds) {
    }

    public void findLocalModificationPeriodRowIds(final Period period, RowIdSet rowIds) {
    }

    public void findLocalModificationPeriodRowIdsForManual(final Period period, RowIdSet rowIds) {
    }

    public void setRollingBarrelRunning(final boolean running) {
    }

    /**
     * Removes only blobs that are temporary and whose system activity descriptor is the very same
     * object as triggeringRun, since it is compared with ==; returns the removed row ids.
     */
    public long[] deleteTemporaryTimeSeries(final SystemActivityDescriptor triggeringRun) {
        Collection<TimeSeriesBlob> values = blobs.values();
        LongArrayList rowIds = new LongArrayList();
        for (Iterator<TimeSeriesBlob> i = values.iterator(); i.hasNext(); ) {
            TimeSeriesBlob blob = i.next();
            if (blob.isTemporary() && blob.getSystemActivityDescriptor() == triggeringRun) {
                i.remove();
                rowIds.add(blob.getRowId());
            }
        }
        return rowIds.toArray();
    }

    /**
     * Same as the run-specific variant but without the descriptor test, so every temporary blob is
     * removed and its row id returned.
     */
    public long[] deleteTemporary() {
        LongArrayList rowIds = new LongArrayList();
        for (Iterator<TimeSeriesBlob> i = blobs.values().iterator(); i.hasNext(); ) {
            TimeSeriesBlob blob = i.next();
            if (blob.isTemporary()) {
                i.remove();
                rowIds.add(blob.getRowId());
            }
        }
        return rowIds.toArray();
    }

    @Override
    public void deleteTemporary(final RowIdSet rowIds) {
        // Each row id in the set is removed from the blob map, whether or not that blob is
        // temporary.
        rowIds.forEach(blobs::remove);
    }

    /**
     * Removes every blob whose descriptor is the same object as triggeringRun, temporary or not,
     * and returns nothing.
     */
    public void deleteTemporaryRun(final SystemActivityDescriptor triggeringRun) {
        for (Iterator<TimeSeriesBlob> i = blobs.values().iterator(); i.hasNext(); ) {
            TimeSeriesBlob blob = i.next();
            if (blob.getSystemActivityDescriptor() == triggeringRun)
                i.remove();
        }
    }

    public void updateExpiryTime(final SystemActivityDescriptor triggeringRun, final long expiryTime) {
    }

    public void delete(final ModifierDescriptor[] modifiers) {
    }

    /**
     * Grows the array to hold the group's index; for example, with an empty array and group index
     * 4 the capacity becomes at least 5 and counts[4] becomes 1.
     */
    private void incrementCount(TimeSeriesGroup tsg) {
        int idx = tsg.getIndex();
        if (idx >= counts.length)
            counts = Clasz.ints.ensureCapacity(counts, idx + 1);
        counts[idx] += 1;
    }

    public void analyzeBlobCorruption(TimeSeriesBlob blob,
                                      TimeSeriesGroup group,
                                      EnsembleMember member,
                                      byte[] blobBytes,
                                      Exception e,
                                      AutoLock lock) {
    }

    /**
     * Blobs are removed by their row id.
     */
    public void delete(final TimeSeriesBlob[] blobsToRemove) {
        for (TimeSeriesBlob blob : blobsToRemove)
            blobs.remove(blob.getRowId());
    }

    public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) {
    }

    public Period getSupportedTimeStampPeriod() {
        return Period.ANY_TIME;
    }

    public int getMaxIdUtfLength() {
        return 64;
    }

    public boolean isSegmentedBlobAndGzSupported() {
        return segmentedBlobAndGzSupported;
    }

    @Override
    public void setSegmentedBlobAndGzSupportedForUnitTest(final boolean supported){
        segmentedBlobAndGzSupported = supported;
    }

    public long getTotalDatabaseReadBytes() {
        return 0;
    }

    public long getNonCachedTotalBlobSize(final TimeSeriesBlob[] timeSeriesBlobs, AutoLock connectionLock) {
        return 0;
    }

    /**
     * Keeps the smallest creation time per descriptor across every stored blob; two blobs of one
     * run created at 500 and 300 give 300. The descriptors argument is not consulted.
     */
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(
            SystemActivityDescriptors systemActivityDescriptors) {
        Map<SystemActivityDescriptor, Long> earliest = new HashMap<>();
        for (TimeSeriesBlob blob : blobs.values())
            earliest.merge(blob.getSystemActivityDescriptor(), blob.getCreationTime(), Math::min);
        return earliest;
    }

    public long getIndexMemoryUsage() {
        return 0;
    }

    public void startProfiling() {
    }

    public void stopProfiling() {
    }

    public long getLoadedCacheFileBytes() {
        return 0;
    }

    public long getLoadedCacheFileNanos() {
        return 0;
    }

    public long getReloadedBytes() {
        return 0;
    }

    public float getScanProgress() {
        return 1.0f;
    }

    public void resetAverageBytesPerSecond() {
    }

    @Override
    public void addSoftCacheMemorySize(int memorySize, long creationTime) {
    }

    @Override
    public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        // Builds the statistics from the per-group counts kept by addAll.
        return timeSeriesGroups.getIndexStatistics(counts);
    }
}
