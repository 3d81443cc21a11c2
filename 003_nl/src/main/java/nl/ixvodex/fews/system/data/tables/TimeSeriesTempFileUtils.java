/*
 * Static helpers over a map from system activity descriptor to its blob file, used alongside an
 * in-memory cache of blob chunks keyed by local int id. Removing one blob or a set of ids only
 * drops index entries. Deleting a whole file instead evicts its ids from the memory cache, closes
 * it, deletes its bytes file and returns the evicted ids.
 */
package nl.ixvodex.fews.system.data.tables;

import java.util.Collection;
import java.util.Map;

import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;

import org.apache.log4j.Logger;

public final class TimeSeriesTempFileUtils {
    private static final Logger log = Logger.getLogger(TimeSeriesTempFileUtils.class);

    private TimeSeriesTempFileUtils() {
    }

    /**
     * Finds the file by the blob's system activity, and does nothing if there is none.
     */
    public static void deleteBlob(final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files, final TimeSeriesBlob blob) {
        final TimeSeriesBlobsRandomAccessFile file = files.get(blob.getSystemActivityDescriptor());
        if (file == null) return;
        file.remove(blob.getLocalIntId());
    }

    public static int[] delete(final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                               final SystemActivityDescriptor systemActivityDescriptor,
                               final Cache<Integer, byte[][]> bytesMemoryCache) {
        // The file is removed from the map before deletion, so it is gone from the map even if
        // closing or deleting fails below.
        final TimeSeriesBlobsRandomAccessFile file = files.remove(systemActivityDescriptor);
        if (file == null) return IntArrayUtils.EMPTY_ARRAY;
        return delete(file, bytesMemoryCache);
    }

    /**
     * Drops the ids from every file and from the memory cache. Ids a file does not hold are
     * ignored.
     */
    public static void delete(final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                              final Cache<Integer, byte[][]> bytesMemoryCache,
                              final IntSet localIntIds) {
        for (final TimeSeriesBlobsRandomAccessFile randomAccessFile : files.values()) {
            randomAccessFile.remove(localIntIds);
        }

        localIntIds.forEach(bytesMemoryCache::remove);
    }


    /**
     * Deletes each file in turn and joins the per-file id arrays into one.
     */
    public static int[] delete(final Collection<TimeSeriesBlobsRandomAccessFile> files,
                               final Cache<Integer, byte[][]> bytesMemoryCache) {
        final int[][] res = new int[files.size()][];
        int i = 0;
        for (final TimeSeriesBlobsRandomAccessFile file : files)
            res[i++] = delete(file, bytesMemoryCache);
        return IntArrayUtils.join(res);
    }

    /**
     * Ids are gathered before close so they can be evicted and returned. Close or delete errors
     * are only logged, so the ids are returned regardless.
     */
    private static int[] delete(final TimeSeriesBlobsRandomAccessFile file,
                                final Cache<Integer, byte[][]> bytesMemoryCache) {
        final IntSet intSet = new IntSet();
        file.retrieveLocalIntIds(intSet);
        intSet.forEach(bytesMemoryCache::remove);
        try {
            file.close();
            FileUtils.deleteIfExists(file.getBytesFile());
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
        return intSet.toArray();
    }

    public static void findLocalIntIds(final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                                       final SystemActivityDescriptor systemActivityDescriptor, final IntSet res) {
        final TimeSeriesBlobsRandomAccessFile file = files.get(systemActivityDescriptor);
        if (file == null) return;
        file.retrieveLocalIntIds(res);
    }

    /**
     * Adds the ids of every file in the map into res.
     */
    public static void findLocalIntIds(final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files,
                                       final IntSet res) {
        for (final TimeSeriesBlobsRandomAccessFile file : files.values())
            file.retrieveLocalIntIds(res);
    }
}
