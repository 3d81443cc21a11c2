/*
 * Keeps a map from SystemActivityDescriptor to TimeSeriesBlobsRandomAccessFile in step with a
 * byte[][] cache keyed by row id. The helpers remove one blob, drop whole files, remove a set of
 * row ids, or collect row ids. Each deletion also evicts the affected row ids from the cache, so
 * no cached arrays outlive their blobs.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.Collection;
import java.util.Map;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.function.LongConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TimeSeriesTempFileUtils {
    private static final Logger log = LogManager.getLogger();

    private TimeSeriesTempFileUtils() {
    }

    /**
     * Does nothing when no file is registered for the blob's descriptor.
     */
    static void deleteBlob(Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> blobsFiles, TimeSeriesBlob blob) {
        TimeSeriesBlobsRandomAccessFile file = blobsFiles.get(blob.getSystemActivityDescriptor());
        if (file == null)
            return;
        file.remove(blob.getRowId());
    }

    public static long[] delete(Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                                SystemActivityDescriptor systemActivityDescriptor,
                                LongKeyCache<byte[][]> arraysCache) {
        // Takes the entry out of the map before deleting it; an unknown descriptor yields an empty
        // array.
        TimeSeriesBlobsRandomAccessFile file = files.remove(systemActivityDescriptor);
        if (file == null)
            return Clasz.longs.emptyArray();
        return delete(file, arraysCache);
    }

    public static void delete(Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                              LongKeyCache<byte[][]> arraysCache,
                              RowIdSet rowIds) {
        //noinspection MapForEachCanBeReplacedWithForOf
        files.values().forEach(f -> f.remove(rowIds));
        rowIds.forEach((LongConsumer) arraysCache::remove);
    }

    public static long[] delete(Collection<TimeSeriesBlobsRandomAccessFile> files,
                                LongKeyCache<byte[][]> arraysCache) {
        // Gathers one array per file and joins them in the collection's iteration order.
        long[][] arrays = new long[files.size()][];
        int index = 0;
        for (TimeSeriesBlobsRandomAccessFile file : files)
            arrays[index++] = delete(file, arraysCache);
        return LongArrayUtils.join(arrays);
    }

    private static long[] delete(TimeSeriesBlobsRandomAccessFile file,
                                 LongKeyCache<byte[][]> arraysCache) {
        // Row ids are collected before the file is closed, and cache entries are evicted first.
        RowIdSet rowIds = new RowIdSet();
        file.retrieveRowIds(rowIds);
        rowIds.forEach((LongConsumer) arraysCache::remove);
        // A failure to close or delete is only logged, so the ids are still returned and the
        // caller sees no exception.
        try {
            file.close();
            FileUtils.deleteIfExists(file.getBytesFile());
        } catch (Exception ex) {
            log.error(ex);
        }
        return rowIds.toArray();
    }

    /**
     * Adds into the caller's set; an unknown descriptor leaves the set unchanged.
     */
    static void findRowIds(Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                           SystemActivityDescriptor systemActivityDescriptor,
                           RowIdSet rowIds) {
        TimeSeriesBlobsRandomAccessFile file = files.get(systemActivityDescriptor);
        if (file == null)
            return;
        file.retrieveRowIds(rowIds);
    }

    static void findRowIds(Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files, RowIdSet rowIds) {
        // Collects ids from every registered file into one set, with duplicates merged by the set.
        files.values().forEach(f -> f.retrieveRowIds(rowIds));
    }

}
