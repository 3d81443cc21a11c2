/*
 * Keeps time series blobs in memory as a storage back end. addAll gives each blob the next
 * sequential row id and stores the blob under that id. It also stores the blob's packed byte
 * chunks under that id and, for segmented blobs, each segment letter's uncompressed sub segments
 * in a separate per-letter map. get, loadBytes and getSegment read back from these maps by row id,
 * the find methods collect row ids by scanning every stored blob, and the delete methods remove
 * entries from the blob map. Per-group counts built up in addAll feed getIndexFileStatistics,
 * while many database, cache, index and profiling operations do nothing or return fixed values.
 */
package nl.ixvodex.fews.system.data.memory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;

public final class TimeSeriesBlobsMem implements TimeSeriesBlobsStorage {

    /**
     * Highest time getCurrentTime has returned so far; it starts at Long.MIN_VALUE so the first
     * call simply returns the wall clock.
     */
    private final AtomicLong lastCurrentTime = new AtomicLong(Long.MIN_VALUE);
    /**
     * Blobs keyed by the row id assigned in addAll; get, countBlobs, the find methods and the
     * delete methods all work on this map.
     */
    private final LongMap<TimeSeriesBlob> blobs = new LongMap<>();
    /**
     * Packed byte chunks per row id, filled only for blobs whose packed bytes are non-empty;
     * loadBytes streams from these.
     */
    private final LongMap<byte[][]> byteArrays = new LongMap<>();
    // one map per segment letter 'a'..'z', keyed by blob row id
    private final LongMap<byte[][]>[] byteSegments = new LongMap[26];
    /**
     * Next row id handed out by addAll: the first blob gets 0, the next 1, and so on; it is never
     * decremented, so ids are not reused after deletes.
     */
    private int newRowId = 0;

    /**
     * Blob id counter, separate from row ids and shared by all system activities, since newBlobId
     * ignores its descriptor.
     */
    private final AtomicInteger blobId = new AtomicInteger();
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final UniqueList<Period> uniquePeriods = Period.clasz.newUniqueList();
    /**
     * Number of blobs added per time series group index, defaulting to 0; only addAll increments
     * it and no delete method lowers it.
     */
    private final SparseIntArray counts = Clasz.ints.newSparseArray(0);


    /**
     * Value returned by isSegmentedBlobAndGzSupported; the unit-test setter is the only code that
     * changes it.
     */
    private boolean segmentedBlobAndGzSupported = true;

    {
        // Instance initializer fills all 26 per-letter maps before the constructor body runs, so
        // addAll and getSegment find a map for any letter 'a'..'z'.
        for (int i = 0; i < byteSegments.length; i++) {
            final LongMap<byte[][]> segments = new LongMap<>();
            byteSegments[i] = segments;
        }
    }

    TimeSeriesBlobsMem() {
        timeSeriesGroups = new TimeSeriesGroups();
        ensembles = new Ensembles(Ensemble.clasz.newUniqueList());
    }

    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        return timeSeriesGroups;
    }

    @Override
    public Ensembles getEnsembles() {
        return ensembles;
    }

    @Override
    public Period getInternalPeriod(final Period period) {
        return uniquePeriods.get(period);
    }

    @Override
    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    @Override
    public long getPeriodsMemUsage() {
        // The list's own shallow size plus one shallow Period size per entry, e.g. 10 periods give
        // the list size plus 10 times the Period size.
        return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
    }

    @Override
    public int countBlobs(final TimeSeriesGroup timeSeriesGroup) {
        return 0;
    }

    @Override
    public int countBlobs() {
        return blobs.size();
    }

    @Override
    public int countSsdBlobs(final SystemActivityDescriptor systemActivityDescriptor) {
        return 0;
    }

    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return 0;
    }

    @Override
    public void setEventDispatchRequestRunning(final boolean b) {

    }

    @Override
    public void allocateConnectionsToCurrentThread() {

    }

    @Override
    public void continueScan(final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final TaskRunDescriptor taskRunDescriptor, final ScanCallBack callback, final AutoLock connectionLock, final AutoLock collectingWork, final long maxSeries, final boolean threadMonitor) {

    }

    @Override
    public void deallocateConnectionsFromCurrentThread() {

    }

    @Override
    public TimeSeriesBlob[] get(final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final RowIdList rowIdsToLoad, final AutoLock connectionLock, final boolean withByteArray) {
        final ArrayBuilder<TimeSeriesBlob> result = TimeSeriesBlob.clasz.newArrayBuilder();
        for (int i = 0, n = rowIdsToLoad.size(); i < n; i++) {
            final TimeSeriesBlob blob = blobs.get(rowIdsToLoad.getRowId(i));
            if (blob != null) {
                result.add(blob);
            }
        }
        return result.build();
    }

    @Override
    public void scanFull(final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final RowIdList rowIds, final RowScanCallBack callBack, final boolean scanByteArrays, final AutoLock connectionLock) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public RowIdSet deleteDetectedCorruptBlobs() {
        return new RowIdSet();
    }

    @Override
    public void addAll(final TimeSeriesBlob[] blobArray) throws Exception {
        for (final TimeSeriesBlob blob : blobArray) {

            final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
            // The row id is set before anything is stored because every map below is keyed by it;
            // any row id the blob already had is overwritten.
            blob.setRowId(newRowId++);
            blobs.put(blob.getRowId(), blob);
            // Counts are kept per group index, one per added blob.
            incrementCount(timeSeriesGroup);

            final TimeSeriesBlobUnsavedSegments segments = blob.getUnsavedSegments();
            // Segment info is prefixed before getPackedBytes is read below, so the stored chunks
            // are taken after this step.
            if (segments != null) blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(segments);

            final byte[][] bytes = blob.getPackedBytes();
            // Blobs with no packed bytes store nothing in byteArrays or byteSegments; the
            // assertion expects such a blob to have no unsaved segments.
            if (bytes.length == 0) assert segments == null;
            else {
                byteArrays.put(blob.getRowId(), bytes);
                if (segments != null) {
                    // keep the uncompressed sub segments per segment letter
                    for (char s = 'a', last = segments.getLastSegment(); s <= last; s++) {
                        // Letter 'a' maps to slot 0; e.g. a last segment of 'c' stores three
                        // entries, in the maps for 'a', 'b' and 'c'.
                        final LongMap<byte[][]> byteSegment = byteSegments[s - 'a'];
                        // Locks the per-letter map, as getSegment does, so writes and reads of one
                        // letter's map never interleave.
                        synchronized (byteSegment) {
                            byteSegment.put(blob.getRowId(), segments.getUncompressedSubSegments(s));
                        }
                    }

                    // Runs only after all sub segments are stored, passing resources built from
                    // this storage and the new row id so the blob can drop its unsaved segments.
                    blob.freeUnsavedSegments(segments.createResources(this, blob.getRowId(), blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(), false, blob.getAverageSegmentsGZipCompressionRatio()));
                }
            }
        }
    }

    @Override
    public int newBlobId(final SystemActivityDescriptor systemActivityDescriptor) {
        // getAndIncrement makes the first call return 0, the next 1, and so on.
        return blobId.getAndIncrement();
    }

    @Override
    public int getLastNewBlobId(final SystemActivityDescriptor systemActivityDescriptor) {
        // Returns the next id to be handed out, not the last one returned: after newBlobId
        // returned 0 and 1, this gives 2.
        return blobId.get();
    }

    @Override
    public boolean loadBytes(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesBlobQueries, final boolean isBlobWhichIsInTheUnsavedBlobsArraysBeingLoaded, final AutoLock loadUnlock) {
        // The first pass checks every blob for null and for needing a load before any is loaded,
        // so one bad entry fails the call with nothing loaded.
        Arguments.require.notNull(blobs).notContainsNull(blobs);
        for (final TimeSeriesBlob blob : blobs) {
            if (!blob.isLoadRequired(timeSeriesBlobQueries)) {
                throw new IllegalArgumentException(String.format("Load is not required for %s", blob));
            }
        }

        int i = 0;
        while (i < blobs.length) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob == null) {
                throw new IllegalArgumentException(String.format("blob[%d] == null", i));
            }
            if (!blob.isLoadRequired(timeSeriesBlobQueries))
                throw new IllegalArgumentException("!blob.isLoadRequired(timeSeriesBlobQueries)");

            // This local shadows the byteSegments field and holds the whole packed chunks from
            // byteArrays, not per-letter segments.
            final byte[][] byteSegments = this.byteArrays.get(blob.getRowId());
            assert byteSegments != null;
            try {
                // The chunks are read through one ChunkedByteArrayInputStream without joining
                // them; an IOException is rethrown unchecked.
                blob.loadBytes(new ChunkedByteArrayInputStream(byteSegments), timeSeriesBlobQueries, -1, true, loadUnlock);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            i++;
        }

        return true;
    }

    @Override
    public void clearSegmentBackgroundLoadQueue() {
    }

    @SuppressWarnings("all")
    @Nullable
    @Override
    public byte[][] getSegment(final SystemActivityDescriptor systemActivityDescriptor, final boolean modifier, final long blobRowId, final char segmentBlobRb, final int segmentBin, final byte compression, final boolean residualComment) {
        // Letter 'a' selects slot 0; a letter outside 'a'..'z' gives an index outside the array,
        // and a row id with nothing stored yields null; the other parameters are ignored.
        final LongMap<byte[][]> byteSegment = byteSegments[segmentBlobRb - 'a'];
        synchronized (byteSegment) {
            return byteSegment.get(blobRowId);
        }
    }

    @Override
    public void loadSegmentInBackground(final SystemActivityDescriptor systemActivityDescriptor, final boolean modifier, final long blobRowId, final char segmentBlobRb, final int segmentBin, final byte compression) {
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isCompactIndexFilesRequired() {
        return false;
    }

    @Override
    public long getLastCompactIndexFilesTime() {
        return Long.MIN_VALUE;
    }

    @Override
    public RowIdSet compactIndexFiles(final TaskRunDescriptors taskRunDescriptors) {
        RowIdSet result = new RowIdSet();
        // Nothing is compacted; the result is simply every row id currently held.
        for (final TimeSeriesBlob blob : blobs.values()) result.add(blob.getRowId());
        return result;
    }

    @Override
    public long getLastScanTime() {
        return Long.MIN_VALUE;
    }

    @Override
    public long getCurrentTime() {
        // Taking the max makes the result never decrease: after returning 1000, a clock reading of
        // 990 still yields 1000.
        return lastCurrentTime.accumulateAndGet(System.currentTimeMillis(), Math::max);
    }

    @Override
    public void validateSchemaModificationTime() {
    }

    @Override
    public boolean validateIndex(final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final AutoLock scanLock, final AutoLock connectionLock, final int attempt, final RowIdSet specificRowIds, final long idleMilis, final boolean doublePercentageFlag) {
        return true;
    }

    @Override
    public void remainInBytesCache(final RowIdSet rowIdsInOrder) {

    }

    @Override
    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return 0;
    }

    @Override
    public void clearMemoryCache() {

    }

    @Override
    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() {

    }

    @Override
    public void clearArchiveIntegrationGrids(final RowIdSet rowIds) {

    }

    @Override
    public void updateSynchLevel(final TimeSeriesBlob[] blobs, final int synchLevel) {
    }

    @Override
    public void appendRowIndexFile(final TimeSeriesBlob[] blobs) {

    }

    @Override
    public void findModifierRowIds(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds) {
        // Matches every blob whose group is a modifier; the given descriptor is not compared.
        CollectionUtils.forEachWhere(blobs.values(), blob -> blob.getTimeSeriesGroup().isModifier(), blob -> rowIds.add(blob.getRowId()));
    }

    @Override
    public void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds) {
        // Descriptors are compared by identity, not equals.
        CollectionUtils.forEachWhere(blobs.values(), blob -> blob.getSystemActivityDescriptor() == systemActivityDescriptor, blob -> rowIds.add(blob.getRowId()));
    }

    @Override
    public void deleteMultiPartitionTemporary(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, final RegionModuleInstanceDescriptors justForSplitWatch, final RowIdSet rowIds) {

    }

    @Override
    public void findTemporaryRowIds(final RowIdSet rowIds) {
        CollectionUtils.forEachWhere(blobs.values(), TimeSeriesBlob::isTemporary, blob -> rowIds.add(blob.getRowId()));
    }

    @Override
    public void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds) {

    }

    @Override
    public void findDatabaseRowIds(final RowIdSet rowIds) {

    }

    @Override
    public void findArchiveIntegrationRowIds(final RowIdSet rowIds) {

    }

    @Override
    public void findLocalModificationPeriodRowIds(final Period period, final RowIdSet localModificationPeriodRowIds) {
        CollectionUtils.forEachWhere(blobs.values(), blob -> period.contains(blob.getCreationTime()), blob -> localModificationPeriodRowIds.add(blob.getRowId()));
    }

    @Override
    public void findLocalModificationPeriodRowIdsForManual(final Period period, final RowIdSet localModificationPeriodRowIds) {
        // Only blobs with synch level 5 whose creation time lies in the period are collected.
        CollectionUtils.forEachWhere(blobs.values(), blob -> blob.getSynchLevel() == 5 && period.contains(blob.getCreationTime()), blob -> localModificationPeriodRowIds.add(blob.getRowId()));
    }

    @Override
    public void setRollingBarrelRunning(final boolean b) {

    }

    @Override
    public long[] deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {
        final Collection<TimeSeriesBlob> timeSeriesBlobs = blobs.values();
        LongArrayBuilder blobRowsIds = Clasz.longs.newArrayBuilder();
        final Iterator<TimeSeriesBlob> iter = timeSeriesBlobs.iterator();
        // Matching blobs are removed through the iterator while scanning; only blobs that are both
        // temporary and of this activity (by identity) are removed and their row ids returned.
        while (iter.hasNext()) {
            final TimeSeriesBlob blob = iter.next();
            if (blob.isTemporary() && blob.getSystemActivityDescriptor() == systemActivityDescriptor) {
                iter.remove();
                blobRowsIds.add(blob.getRowId());
            }
        }
        return blobRowsIds.build();
    }

    @Override
    public long[] deleteTemporary() {
        final LongArrayBuilder blobsRowIds = Clasz.longs.newArrayBuilder();
        final Iterator<TimeSeriesBlob> iter = blobs.values().iterator();
        while (iter.hasNext()) {
            final TimeSeriesBlob blob = iter.next();
            if (blob.isTemporary()) {
                iter.remove();
                blobsRowIds.add(blob.getRowId());
            }
        }
        return blobsRowIds.build();
    }

    @Override
    public void deleteTemporary(final RowIdSet rowIdSet) {
        rowIdSet.forEach(blobs::remove);
    }

    @Override
    public void deleteTemporaryRun(final SystemActivityDescriptor systemActivityDescriptor) {
        final Iterator<TimeSeriesBlob> iter = blobs.values().iterator();
        while (iter.hasNext()) {
            final TimeSeriesBlob blob = iter.next();
            // Removes every blob of the activity, temporary or not, without collecting row ids.
            if (blob.getSystemActivityDescriptor() == systemActivityDescriptor) iter.remove();
        }
    }

    @Override
    public void updateExpiryTime(final SystemActivityDescriptor systemActivityDescriptor, final long expiryEndTime) {

    }

    @Override
    public void updateExpiryTime(final ModifierDescriptor[] modifiers, final long expiryEndTime) {

    }

    @Override
    public void delete(final ModifierDescriptor[] modifiers) {

    }

    private void incrementCount(final TimeSeriesGroup timeSeriesGroup) {
        counts.increment(timeSeriesGroup.getIndex());
    }

    @Override
    public void analyzeBlobCorruption(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final EnsembleMember ensembleMember, final byte[] firstRowBytes, final Exception ex, final AutoLock connectionLock) {

    }

    @Override
    public void moveGridTimeSeriesBlobsToGridBinFile(final File backupDir) {

    }

    @Override
    public int repairGridSynchLevels() {
        return 0;
    }

    @Override
    public void delete(final TimeSeriesBlob[] blobsToDelete) {
        for (final TimeSeriesBlob blob : blobsToDelete) blobs.remove(blob.getRowId());
    }

    @Override
    public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) {

    }

    @Override
    public int getMaxIdUtfLength() {
        return 64;
    }

    @Override
    public boolean isSegmentedBlobAndGzSupported() {
        return segmentedBlobAndGzSupported;
    }

    @Override
    public void setSegmentedBlobAndGzSupportedForUnitTest(boolean value) {
        segmentedBlobAndGzSupported = value;
    }

    @Override
    public long getTotalDatabaseReadBytes() {
        return 0;
    }

    @Override
    public long getGZCompressionNanos() {
        return 0;
    }

    @Override
    public long getNonCachedTotalBlobSize(TimeSeriesBlob[] timeSeriesBlobs, AutoLock connectionLock) {
        return 0;
    }

    @Override
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(final SystemActivityDescriptors systemActivityDescriptors) {
        final Map<SystemActivityDescriptor, Long> result = new HashMap<>();
        // merge with Math::min keeps the earliest creation time per activity over all stored
        // blobs, e.g. 50 then 30 gives 30; the descriptors argument is not used.
        for (final TimeSeriesBlob blob : blobs.values())
            result.merge(blob.getSystemActivityDescriptor(), blob.getCreationTime(), Math::min);
        return result;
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
        return 1;
    }

    @Override
    public void resetAverageBytesPerSecond() {
    }

    @Override
    public void addSoftCacheMemorySize(int index, long softCacheMemorySize) {

    }

    @Override
    public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        // Statistics are derived from the per-group counts built up in addAll.
        return timeSeriesGroups.getIndexStatistics(counts);
    }
}
