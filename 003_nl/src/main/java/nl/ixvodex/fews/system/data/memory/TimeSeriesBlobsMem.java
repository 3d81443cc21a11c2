/*
 * Keeps time series blobs in process memory, keyed by a local int id that addAll hands out from a
 * running counter, with each blob's non-empty packed bytes kept in a second map under the same id.
 * Lookup by id list, the earliest-creation-time report and the deletes read or walk the blob map,
 * and loadBytes later feeds the stored bytes back into the blobs it is given. Periods go into a
 * unique list that afterStorageReplaced empties. Many cache-file, scan, profiling and
 * synchronization hooks do nothing or return zero or a fixed value.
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

/**
 * In memory implementation of the time series blobs storage
 */
public final class TimeSeriesBlobsMem implements TimeSeriesBlobsStorage {
    // Blobs without byte arrays
    private final IntMap<TimeSeriesBlob> blobs = new IntMap<TimeSeriesBlob>();
    // Byte arrays
    private final IntMap<byte[]> byteArrays = new IntMap<byte[]>();
    /**
     * Next local int id given out by addAll; it starts at 0 and is only ever incremented, so an id
     * freed by a delete is not handed out again.
     */
    private int newLocalIntId = 0;
    /**
     * Counter behind newBlobId, separate from the local int id counter; the first call returns 0,
     * the next 1.
     */
    private int blobId = 0;
    private final TimeSeriesGroups timeSeriesGroups;
    /**
     * Period list read by getInternalPeriod, sized by getPeriodsCount and getPeriodsMemUsage, and
     * emptied by afterStorageReplaced.
     */
    private final UniqueList<Period> uniquePeriods = new UniqueList<Period>();
    /**
     * Grown on demand by incrementCount, so a group index is always in range by the time it is
     * incremented.
     */
    private int[] counts = IntArrayUtils.EMPTY_ARRAY; // counts of added blobs per group index

    /**
     * The listeners factory is used only to build the owned TimeSeriesGroups instance.
     */
    public TimeSeriesBlobsMem(ListenersFactory listenersFactory) {
        timeSeriesGroups = new TimeSeriesGroups(listenersFactory);
    }

    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        return timeSeriesGroups;
    }

    @Override
    public Period getInternalPeriod(Period period) {
        return uniquePeriods.get(period);
    }

    @Override
    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    @Override
    public long getPeriodsMemUsage() {
        // Estimate is the list's own shallow size plus one Period shallow size per entry, e.g. 10
        // periods add 10 * Period.SHALLOW_SIZE.
        return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.SHALLOW_SIZE;
    }

    @Override
    public int countBlobs(TimeSeriesGroup timeSeriesGroup) {
        return 0;
    }

    @Override
    public int countBlobs() {
        return blobs.size();
    }

    @Override
    public int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor) {
        return 0;
    }

    @Override
    public void close(TaskRunDescriptors taskRunDescriptors) {
        // Nothing to close
    }

    /**
     * Nothing is compacted here; the result is the local int id of each blob currently in the blob
     * map, gathered in one pass.
     */
    @Override
    public IntSet compactCacheFiles(TaskRunDescriptors taskRunDescriptors) {
        final IntSet res = new IntSet();
        for (TimeSeriesBlob blob : blobs.values()) {
            res.add(blob.getLocalIntId());
        }
        return res;
    }

    @Override
    public void validateCacheFile(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, Lock lock) throws DataStoreException {
    }

    @Override
    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return 0;
    }

    @Override
    public void updateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int synchLevel) {
    }

    @Override
    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() {
    }

    @Override
    public void remainInBytesCache(IntSet allLocalIntIds) {
        // Nothing to do, all stays in cache
    }

    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return 0;
    }

    /**
     * Only the period list is cleared; stored blobs, byte arrays and both id counters are kept.
     */
    @Override
    public void afterStorageReplaced() {
        uniquePeriods.clear();
    }

    @Override
    public void clearMemoryCache() {
    }

    @Override
    public void appendRowCache(TimeSeriesBlob[] timeSeriesBlobs) {
    }

    @Override
    public boolean isCompactCacheFilesRequired() {
        return false;
    }

    @Override
    public void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet res) {
    }

    @Override
    public void findSystemActivityLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet res) {
    }

    @Override
    public void findTemporaryLocalIntIds(IntSet res) {
    }

    @Override
    public void findArchiveIntegrationLocalIntIds(IntSet res) {
    }

    @Override
    public void findLocalAvailablePeriodLocalIntIds(Period blobCreationPeriod, IntSet res) {
    }

    @Override
    public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
    }

    @Override
    public void setEventDispatchRequestRunning(boolean eventDispatchThreadRunning) {
    }

    @Override
    public void allocateConnectionsToCurrentThread() {
        // Nothing to do
    }

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, ScanCallBack scanCallBack, long onDemandDownloadedMinLocalAvailableTime, Lock lock) {
    }

    @Override
    public void deallocateConnectionsFromCurrentThread() {
        // Nothing to do
    }

    /**
     * Each requested id is looked up in order and ids with no stored blob are skipped, so the
     * result can be shorter than localIntIds, e.g. ids [3, 7] with only 3 stored give a
     * one-element array. Descriptors, lock and nonBlocking are not consulted.
     */
    @Override
    public TimeSeriesBlob[] get(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors,
                                final ModuleRunDescriptors moduleRunDescriptors, final ModifierDescriptors modifierDescriptors,
                                final LocalIntIdList localIntIds, final ReentrantLock lock, boolean nonBlocking) {
        final List<TimeSeriesBlob> res = new ArrayList<TimeSeriesBlob>(localIntIds.size());
        for (int i = 0, n = localIntIds.size(); i < n; i++) {
            TimeSeriesBlob blob = blobs.get(localIntIds.getLocalIntId(i));
            if (blob!=null) {
                res.add(blob);
            }
        }
        return res.toArray(new TimeSeriesBlob[res.size()]);
    }

    @Override
    public void scanFull(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, LocalIntIdList localIntIds, RowScanCallBack rowScanCallBack, boolean sendBlobs, ReentrantLock lock) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Each blob is given the next local int id, replacing whatever id it carried, then stored and
     * counted for its group. Packed bytes of length 0 are not put into byteArrays, so such a blob
     * has no entry there.
     */
    @Override
    public void addAll(final TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) {
            TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
            // The id has to be set before the put, because the blob map is keyed by getLocalIntId.
            blob.setLocalIntId(newLocalIntId++);
            this.blobs.put(blob.getLocalIntId(), blob);
            incrementCount(timeSeriesGroup);
            final byte[] bytes = blob.getPackedBytes();
            if (bytes.length == 0) {
                continue;
            }
            byteArrays.put(blob.getLocalIntId(), bytes);
        }
    }

    @Override
    public int newBlobId(SystemActivityDescriptor creatorSystemActivityDescriptor) {
        return blobId++;
    }

    /**
     * The whole array is checked first (null array, null elements, load required) before any blob
     * is loaded, so a bad element throws before any other blob has been touched. Returns true
     * whenever no exception is thrown.
     */
    @Override
    public boolean loadBytes(final TimeSeriesBlob[] blobs,
                          final TimeSeriesQueries timeSeriesQueries,
                          boolean nonBlocking,
                          ReentrantLock lock) {
        if (blobs == null) {
            throw new NullPointerException("argument blobs");
        }
        if (ObjectArrayUtils.containsNull(blobs)) {
            throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");
        }
        for (TimeSeriesBlob blob : blobs) {
            if (!blob.isLoadRequired(timeSeriesQueries)) {
                throw new IllegalArgumentException("Load is not required for " + blob);
            }
        }
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob == null) {
                throw new IllegalArgumentException("blob[" + i + "] == null");
            }
            if (!blob.isLoadRequired(timeSeriesQueries)) {
                throw new IllegalArgumentException("!blob.isLoadRequired(timeSeriesBlobQueries)");
            }
            // Bytes are fetched under the local int id that addAll assigned when the blob was
            // stored.
            final byte[] bytes = byteArrays.get(blob.getLocalIntId());
            assert bytes != null;
            try {
                blob.loadBytes(new ByteArrayInputStream(bytes), timeSeriesQueries, lock);
            } catch (IOException ex) {
                // The IOException is wrapped in an unchecked exception because this method
                // declares no checked exceptions.
                throw new RuntimeException(ex);
            }
        }
        return true;
    }

    @Override
    public long getTotalDatabaseReadBytes() {
        return 0;
    }

    /**
     * Builds a map from each system activity descriptor found on a stored blob to the smallest
     * creation time among that activity's blobs, in one pass over the blob map.
     */
    @Override
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivityDescriptors) {
        Map<SystemActivityDescriptor, Long> res = new HashMap<>();
        for (IntMap.Entry<TimeSeriesBlob> entry : blobs.entrySet()) {
            final TimeSeriesBlob timeSeriesBlob = entry.getValue();
            // The new time is put first and the previous value is put back if it was earlier or
            // equal, e.g. old 100 and new 150 end at 100, while old 100 and new 80 end at 80.
            final Long old = res.put(timeSeriesBlob.getSystemActivityDescriptor(), timeSeriesBlob.getCreationTime());
            // keep the earlier creation time when one was already present
            if (old != null && old <= timeSeriesBlob.getCreationTime()) {
                res.put(timeSeriesBlob.getSystemActivityDescriptor(), old);
            }
        }
        return res;
    }

    @Override
    public long getIndexMemoryUsage() {
        return 0;
    }

    @Override
    public void startProfiling() {
    }

    @Override
    public void stopProfiling() {
    }

    /**
     * No restriction on timestamps is reported: the whole time axis is returned.
     */
    @Override
    public Period getSupportedTimeStampPeriod() {
        return Period.ANY_TIME;
    }

    @Override
    public long getLoadedCacheFileBytes() {
        return 0;
    }

    @Override
    public long getLoadedCacheFileNanos() {
        return 0;
    }

    @Override
    public long getReloadedBytes() {
        return 0;
    }

    @Override
    public float getScanProgress() {
        // Reports the scan as finished, since nothing is loaded from outside memory.
        return 1f;
    }

    @Override
    public void resetAverageBytesPerSecond() {
    }

    @Override
    public long getNonCachedTotalBlobSize(TimeSeriesBlob[] timeSeriesBlobs, ReentrantLock lock) {
        return 0;
    }

    @Override
    public int getCachedBlobCount() {
        return 0;
    }

    @Override
    public int getCachedPluralGroupCount() {
        return 0;
    }

    @Override
    public int getCachedSingularGroupCount() {
        return 0;
    }

    @Override
    public int getCachedStringCount() {
        return 0;
    }

    @Override
    public int getCachedQualifierSetIdCount() {
        return 0;
    }

    @Override
    public int getCachedIdSequenceCount() {
        return 0;
    }

    /**
     * Removes blobs through the values iterator while walking it. The descriptor is compared by
     * identity, so only the same instance matches; the removed local int ids are returned in
     * iteration order.
     */
    @Override
    public int[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
        final Collection<TimeSeriesBlob> c = blobs.values();
        IntArrayList res = new IntArrayList();
        for (Iterator<TimeSeriesBlob> iter = c.iterator(); iter.hasNext(); ) {
            final TimeSeriesBlob timeSeriesBlob = iter.next();
            if (timeSeriesBlob.isTemporary() && timeSeriesBlob.getSystemActivityDescriptor() == systemActivityDescriptor) {
                iter.remove();
                res.add(timeSeriesBlob.getLocalIntId());
            }
        }
        return res.toArray();
    }

    /**
     * Same walk as the per-activity variant but with no descriptor filter: every temporary blob is
     * removed and its id returned.
     */
    @Override
    public int[] deleteTemporary() {
        IntArrayList res = new IntArrayList();
        final Collection<TimeSeriesBlob> c = blobs.values();
        for (Iterator<TimeSeriesBlob> iter = c.iterator(); iter.hasNext();) {
            final TimeSeriesBlob timeSeriesBlob = iter.next();
            if (timeSeriesBlob.isTemporary()) {
                iter.remove();
                res.add(timeSeriesBlob.getLocalIntId());
            }
        }
        return res.toArray();
    }

    /**
     * Each id in the set is removed from the blob map without checking the blob's temporary flag.
     */
    @Override
    public void deleteTemporary(IntSet localIntIdSet) {
        localIntIdSet.forEach(blobs::remove);
    }

    /**
     * Removes every blob whose descriptor is this same instance, temporary or not, and returns no
     * ids.
     */
    @Override
    public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
        final Collection<TimeSeriesBlob> c = blobs.values();
        for (Iterator<TimeSeriesBlob> iter = c.iterator(); iter.hasNext(); ) {
            final TimeSeriesBlob timeSeriesBlob = iter.next();
            if (timeSeriesBlob.getSystemActivityDescriptor() == systemActivityDescriptor) {
                iter.remove();
            }
        }
    }

    @Override
    public void delete(ModifierDescriptor[] modifierDescriptors) {
        // not implemented
    }

    /**
     * Grows counts to at least index + 1 when the index does not fit, e.g. length 0 and index 4
     * give room for index 4, after which counts[4] becomes 1.
     */
    private void incrementCount(TimeSeriesGroup timeSeriesGroup) {
        final int index = timeSeriesGroup.getIndex();
        if (index >= counts.length) counts = IntArrayUtils.ensureCapacity(counts, index + 1);
        counts[index]++;
    }

    @Override
    public void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, byte[] bytes, Exception cause, ReentrantLock lock) {
    }

    /**
     * Removes the blob from the blob map by its local int id.
     */
    @Override
    public void delete(TimeSeriesBlob timeSeriesBlob) {
        blobs.remove(timeSeriesBlob.getLocalIntId());
    }

}
