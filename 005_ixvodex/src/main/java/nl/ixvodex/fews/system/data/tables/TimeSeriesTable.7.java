/*
 * Stores and retrieves time-series blobs kept in a database table, and adds memory caches and a
 * cache file in front of it. A blob load goes through the in-memory bytes cache first, then the
 * cache file, and only then the database, read either through blob handles or through the table.
 * Each database read feeds the caches on its way back. Single segments (letters 'a' to 'z') take a
 * parallel path: each letter has its own SQL string and its own memory cache, and reads can be
 * queued on a background executor with duplicate requests dropped. Compression and decompression
 * reuse per-thread GZip streams when the code runs on pool threads of the nested thread type.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * One SQL string per segment letter, indexed by segment minus 'a', so 'a' is 0 and 'z' is 25.
     */
    private final String[] readSegmentBytesSql = new String[26];

    /**
     * Running total of the time spent in loadBytesFromCache, summed over calls.
     */
    private long loadedCacheFileNanos = 0;

    /**
     * Row ids known to have no blob; getSegment returns null for them without querying the table.
     * Reads synchronize on the set object itself.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * Total size of blobs for which markBytesLoaded reported true when their bytes were fetched
     * through a blob handle.
     */
    private long reloadedBytes = 0;

    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private boolean rollingBarrelRunning = false;

    private final ExtendedDataSource dataSource;

    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
    private volatile boolean eventDispatchRequestRunning = false;
    private boolean initialScanFinished = false;

    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Per-segment caches, indexed by segment minus 'a' like readSegmentBytesSql. Each one is
     * accessed while holding its own monitor.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

    /**
     * Keys of (rowId, segment) pairs that are queued for background reading, used so that each
     * pair is queued at most once at a time.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();

    private volatile boolean closed = false;

    // indexing support
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);

    private final AtomicInteger indexedRowsCount = new AtomicInteger();

    private final ReusableGZipOutputStream reusableGZipHuffmanOutputStream;
    private final GZipInputStreamPool gZipInputStreamPool;

    /**
     * Executor thread that owns its own reusable GZip input and output streams, so tasks can
     * compress or decompress without shared state. Code that casts the current thread to this type
     * only works on threads made by a factory that creates this class.
     */
    private static final class ReusableGZipStreamThread extends ExtendedThread {
        private ReusableGZipInputStream reusableGZipInputStream = null;
        private ReusableGZipOutputStream reusableGZipHuffmanOutputStream = null;

        private ReusableGZipStreamThread(ExtendedThreadGroup group, Runnable target, String name, long stackSize, ExecutorThreadFactory threadFactory) {
            super(group, target, name, stackSize, threadFactory);
            register();
        }

        @Override
        public void run() {
            try {
                reusableGZipInputStream = (ReusableGZipInputStream) ObjectUtils.ignoreCloseable(new ReusableGZipInputStream());
                // The output stream compresses with fastest speed and Huffman-only coding, which
                // skips the match search.
                reusableGZipHuffmanOutputStream = (ReusableGZipOutputStream) ObjectUtils.ignoreCloseable(new ReusableGZipOutputStream(Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY));
                super.run();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                ThreadUtils.unregisterThread();
            }
        }
    }

    /**
     * Handles only segment 'a', using the instance's shared output stream. It binds the compressed
     * bytes to the given parameter and stores the compression ratio on both the blob and the named
     * statement parameter.
     */
    private void setSingleSegmentParameter(final TimeSeriesBlob blob, TimeSeriesBlobUnsavedSegments blobUnsavedSegments, ExtendedPreparedStatement statement, int parameterIndex) throws IOException, SQLException {
        byte[][] bytes = blobUnsavedSegments.compressSegment('a', reusableGZipHuffmanOutputStream);
        long size = ByteArrayUtils.countElements(bytes);
        statement.setBinaryStream(parameterIndex, new ChunkedByteArrayInputStream(bytes));
        // Percentage saved, clamped to at least 1. For example, 30 compressed bytes from 100
        // uncompressed gives 100 - 30 = 70. If 120 bytes come from 100, the result would be -20,
        // which becomes 1.
        byte averageSegmentsGZipCompressionRatio = (byte) Math.max(1, 100 - (size * 100 / blobUnsavedSegments.getUncompressedSize()));
        blob.setAverageSegmentsGZipCompressionRatio(averageSegmentsGZipCompressionRatio);
        statement.setByte("azGZipCompressionRatio", averageSegmentsGZipCompressionRatio);
    }

    /**
     * Compresses every segment at the same time on the compress executor, then binds each result
     * to parameterIndex plus its letter offset. Results can arrive in any order, so each task
     * returns its letter together with its bytes.
     */
    private void setSegmentParametersMultiThreaded(final TimeSeriesBlob blob, final TimeSeriesBlobUnsavedSegments segments, ExtendedPreparedStatement statement, int parameterIndex) throws Exception {
        int segmentsCount = segments.getSegmentCount();
        try (CloseableCompletionService<Box> service = new CloseableCompletionService<>(readAndCompressSegmentsExecutorService, true)) {
            for (int i = 0; i < segmentsCount; i++) {
                final char segment = (char) (i + 'a');
                service.submit(() -> {
                    // Must run on a ReusableGZipStreamThread. Each task uses the output stream of
                    // its own thread, so tasks never share a compressor.
                    byte[][] bytes = segments.compressSegment(segment, ((ReusableGZipStreamThread)Thread.currentThread()).reusableGZipHuffmanOutputStream);
                    return new Box(segment, bytes);
                });
            }
            // Holds the sum of the compressed byte counts of all segments, which feeds the same
            // ratio formula as the single-segment path.
            long countUncompressedSize = 0;
            for (int i = 0; i < segmentsCount; i++) {
                // take blocks until the next task is done. Taking exactly segmentsCount results
                // makes sure every submitted segment is bound before the ratio is set.
                Box box = service.take();
                Character segment = (Character) box.getObject0();
                byte[][] bytes = (byte[][]) box.getObject1();
                countUncompressedSize += ByteArrayUtils.countElements(bytes);
                statement.setBinaryStream(parameterIndex + (segment - 'a'), new ChunkedByteArrayInputStream(bytes));
            }
            byte averageSegmentsGZipCompressionRatio = (byte) Math.max(1, 100 - (countUncompressedSize * 100 / segments.getUncompressedSize()));
            blob.setAverageSegmentsGZipCompressionRatio(averageSegmentsGZipCompressionRatio);
            statement.setByte("azGZipCompressionRatio", averageSegmentsGZipCompressionRatio);
        }
    }

    /**
     * Returns GZip output only when it pays off. For example, at 1000 raw bytes a 900-byte result
     * is 90 percent, above 85, so the raw bytes are returned, while an 800-byte result is kept.
     * Inputs of 100 bytes or less are never compressed.
     */
    public static ChunkedByteArrayInputStream compressPackedBytes(final boolean compress, final byte[][] bytes, ReusableGZipOutputStream reusableGZipHuffmanOutputStream) throws IOException {
        long size = ByteArrayUtils.countElements(bytes);
        if (size > 100 && compress) {
            ChunkedByteArrayInputStream gZipInputStream = IOUtils.toGzipBytes(bytes, reusableGZipHuffmanOutputStream);
            // The result must save more than 100 bytes: at 150 raw bytes, 60 compressed is more
            // than 50, so the raw bytes are used.
            if (gZipInputStream.size() > size - 100)
                return new ChunkedByteArrayInputStream(bytes);
            if (gZipInputStream.size() * 100 / size > 85)
                return new ChunkedByteArrayInputStream(bytes);
            return gZipInputStream;
        } else {
            return new ChunkedByteArrayInputStream(bytes);
        }
    }


    /**
     * Makes the count array long enough for the highest group index before incrementing the slot
     * of this group, and also increments the total of indexed rows.
     */
    private void incrementRowIndexCounts(TimeSeriesGroup timeSeriesGroup) {
        this.rowIndexCounts.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
        this.rowIndexCounts.increment(timeSeriesGroup.getIndex());
        this.indexedRowsCount.getAndIncrement();
    }

    /**
     * Builds a key from the parameter id and its domain parameter ids, joined with '~'. Id "H"
     * with domains "x" and "y" gives "H~x~y". A null id gives "~x~y" when there are domains and
     * "none" when there are none.
     */
    private static String getParameterIdWithDomains(TimeSeriesGroup timeSeriesGroup) {
        String parameterId = timeSeriesGroup.getParameterId();
        final int domainParameterIdCount = timeSeriesGroup.getDomainParameterIdCount();
        if (domainParameterIdCount == 0) {
            return parameterId == null ? "none" : parameterId;
        }
        String[] parameterIds = Clasz.strings.newArray(domainParameterIdCount + 1);
        parameterIds[0] = (parameterId == null ? "" : parameterId);
        for (int i = 0; i < domainParameterIdCount; i++)
            parameterIds[i + 1] = timeSeriesGroup.getDomainParameterId(i);
        return TextUtils.join(parameterIds, '~');
    }

    @Override
    public boolean loadBytes(final TimeSeriesBlob[] blobs, final TimeSeriesQueries queries, final boolean cacheOnly, AutoLock lock) throws Exception {
        // Every blob must be non-null and loadable. The loop below also requires that each blob
        // still needs loading for the queries.
        Arguments.require.notNull(blobs).notContainsNull(blobs).isTrueForEach(TimeSeriesBlob::isLoadable, blobs);
        for (TimeSeriesBlob blob : blobs) {
            if (!blob.isLoadRequired(queries))
                throw new IllegalArgumentException(String.format("Load is not required for %s", blob));
        }
        if (!initialScanFinished)
            throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
        ensureOpen();
        if (blobs.length == 0)
            return true;
        // Returns the blobs that neither cache could provide. Temporary blobs, and blobs whose
        // activity descriptor is temporary, are never returned.
        TimeSeriesBlob[] uncached = loadBytesFromCache(blobs, queries, lock);
        if (cacheOnly) {
            // In cache-only mode nothing is read from the database, and the result tells whether
            // the caches covered every blob.
            return uncached.length == 0;
        }
        // Sorting by row id gives the database readers their input in row-id order.
        uncached = TimeSeriesBlob.sortByRowId(uncached);
        if (uncached.length > 0) {
            // Blob handles are used only when the local data source supports them and the rolling
            // barrel is not running. Otherwise the table reader is used.
            if (dataSource.getLocal().isBlobHandleSupported() && !rollingBarrelRunning) {
                // Threads other than the event dispatch thread pass true, so they stop and return
                // false once an event dispatch request is running.
                if (!loadBytesFromBlobHandles(uncached, queries, !ThreadUtils.isEventDispatchThread(), lock)) {
                    return false;
                }
            } else {
                if (!loadBytesFromTable(uncached, queries, !ThreadUtils.isEventDispatchThread(), lock)) {
                    return false;
                }
            }
        }
        ThreadUtils.checkInterrupted();
        // do not check if all blobs really loaded, load can fail for a lot of different reasons
        // just mark blobs which could not be fetched as deleted
        for (TimeSeriesBlob blob : uncached) {
            // Any blob that still needs loading after the database pass is marked deleted,
            // whatever the cause of the failure.
            if (blob.isLoadRequired(queries)) {
                blob.markDeleted(lock);
            }
        }
        return true;
    }

    private TimeSeriesBlob[] loadBytesFromCache(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, AutoLock lock) throws Exception {
        //check every blob in loaded memory cache and directDatabaseAndArchiveIntegrationCacheFile and for not loaded return them
        TimeSeriesBlob[] uncached = null; // lazy allocation
        int uncachedCount = 0;
        ElapsedTime elapsedTime = ElapsedTime.start();
        IntegerOutput cacheClearCount = Output.of(0);
        for (TimeSeriesBlob blob : blobs) {
            ThreadUtils.checkInterrupted();
            // The cache file is tried only on a memory-cache miss. A blob counts as uncached only
            // if both caches miss and neither it nor its activity descriptor is temporary.
            if (!tryLoadFromMemoryCache(queries, lock, cacheClearCount, blob) && !tryLoadFromCacheFile(queries, lock, cacheClearCount, blob) && !blob.isTemporary() && !blob.getSystemActivityDescriptor().isTemporary()) {
                if (uncached == null)
                    uncached = new TimeSeriesBlob[blobs.length];
                uncached[uncachedCount++] = blob;
            }
        }
        loadedCacheFileNanos += elapsedTime.toNanos();
        if (uncachedCount == 0)
            return TimeSeriesBlob.clasz.emptyArray();
        return TimeSeriesBlob.clasz.resizeArray(uncached, uncachedCount);
    }

    /**
     * Fills the blob from the bytes kept in memory for its row id. If loading fails, it drops that
     * entry and logs whether the size matched, and then returns false so the caller tries the next
     * source.
     */
    private boolean tryLoadFromMemoryCache(TimeSeriesQueries queries, AutoLock lock, IntegerOutput cacheClearCount, TimeSeriesBlob blob) {
        byte[][] cachedData = bytesMemoryCache.get(blob.getRowId(), cacheClearCount);
        if (cachedData == null) {
            return false;
        } else {
            try {
                bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());
                try (ChunkedByteArrayInputStream cachedDataInputStream = new ChunkedByteArrayInputStream(cachedData)) {
                    blob.loadBytes(cachedDataInputStream, queries, cacheClearCount.get(), false, lock);
                }
                bytesMemoryCache.addMemorySize(cacheClearCount.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
                return true;
            } catch (Exception memoryCacheException) {
                bytesMemoryCache.remove(blob.getRowId());
                // If the cached length matches the blob size the content itself is bad, otherwise
                // the cached copy has the wrong length.
                if (ByteArrayUtils.countElements(cachedData) == blob.getSize()) {
                    log.error("Invalid blob in memory cache for " + blob);
                } else
                    log.error("Wrong blob size %d instead of %d for %d  in memory cache", ByteArrayUtils.countElements(cachedData), blob.getSize(), blob.getRowId());
                return false;
            }
        }
    }

    /**
     * Loads all queries from the cache file so the full packed bytes can go into the memory cache,
     * then unloads what these queries do not need. Any failure clears the whole cache file and
     * returns false.
     */
    private boolean tryLoadFromCacheFile(TimeSeriesQueries queries, AutoLock lock, IntegerOutput cacheClearCount, TimeSeriesBlob blob) throws DataStoreException {
        try (InputStream inputStream = getCacheFileBytes(blob)) {
            if (inputStream == null)
                return false;
            blob.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, lock);
            byte[][] bytes = blob.getPackedBytes();
            bytesMemoryCache.cache(blob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes), cacheClearCount);
            blob.unloadUnwanted(queries);
            blob.setCacheClearCount(cacheClearCount.get());
            bytesMemoryCache.addMemorySize(cacheClearCount.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
            return true;
        } catch (Exception e) {
            log.error("Can not load blob %d from cache %s", blob.getRowId(), e);
            directDatabaseAndArchiveIntegrationCacheFile.clear();
            return false;
        }
    }

    /**
     * Looks in the segment caches first. It returns null for rows known to be missing, and an
     * empty array when getFromMemory is set and the segment is not cached. Only then does it read
     * the table, caching the result in memory and, unless the database is embedded, in the cache
     * file.
     */
    public byte[][] getSegment(SystemActivityDescriptor systemActivityDescriptor, boolean isCacheMode, long rowId, final char segment, final int parameterIndex, final byte packType, boolean getFromMemory) throws Exception {
        byte[][] bytes = getCachedSegment(systemActivityDescriptor, isCacheMode, rowId, segment, parameterIndex);
        if (bytes != null)
            return bytes;
        synchronized (missingBlobs) {
            if (missingBlobs.contains(rowId))
                return null;
            else if (getFromMemory)
                return Clasz.byteArrays.emptyArray();
        }
        bytes = readBytesSegmentFromTable(rowId, segment, parameterIndex, packType);
        if (bytes == null)
            return null;
        final LongKeyCache<byte[][]> bytesSegmentsMemoryCache = this.bytesSegmentsMemoryCache[segment - 'a'];
        synchronized (bytesSegmentsMemoryCache) {
            bytesSegmentsMemoryCache.cache(rowId, bytes, MemorySizeUtils.sizeOf(bytes));
        }
        if (dataSource.getLocal().isEmbedded())
            return bytes;
        try {
            directDatabaseAndArchiveIntegrationCacheFile.saveSegment(rowId, segment, bytes);
        } catch (DataStoreException e) {
            log.error(e);
            directDatabaseAndArchiveIntegrationCacheFile.clear();
        }
        return bytes;
    }

    /**
     * Queues a read of one segment that is not in memory yet. The map's put returns null only for
     * the first request of a (rowId, segment) pair, so duplicate requests are dropped until the
     * task ends.
     */
    public void loadSegmentInBackground(SystemActivityDescriptor systemActivityDescriptor, boolean isCacheMode, long rowId, final char segment, int parameterIndex, final byte packType) {
        final LongKeyCache<byte[][]> bytesSegmentsMemoryCache = this.bytesSegmentsMemoryCache[segment - 'a'];
        synchronized (bytesSegmentsMemoryCache) {
            final byte[][] bytes = bytesSegmentsMemoryCache.get(rowId);
            if (bytes != null)
                return;
        }
        if (scheduled.put(new CompoundKey<>(rowId, segment), true) == null) {
            readSegmentsInBackgroundExecutorService.execute(() -> {
                if (closed)
                    return;
                try {
                    // Passes false for getFromMemory so that a segment missing from the caches is
                    // actually read from the table.
                    getSegment(systemActivityDescriptor, isCacheMode, rowId, segment, parameterIndex, packType, false);
                } catch (Exception e) {
                    if (!closed)
                        log.error(e);
                } finally {
                    // The key is removed even after a failure, so a later request for the same
                    // pair can queue the read again.
                    scheduled.remove(new CompoundKey<>(rowId, segment));
                }
            });
        }
    }

    private byte[][] readBytesSegmentFromTable(long rowId, char segment, int parameterIndex, byte packType) throws Exception {
        final String readSegmentBytesSql = this.readSegmentBytesSql[segment - 'a'];
        final CompoundKey rowIdSegmentCompoundKey = new CompoundKey<>(rowId, segment);
        // Runs the query for this segment letter through the data source's tryExecute, passing it
        // the connection.
        return dataSource.tryExecute(connection -> readBytesSegmentFromTableQuery(rowIdSegmentCompoundKey, segment, rowId, parameterIndex, packType, readSegmentBytesSql, (ExtendedConnection) connection));
    }

    private InputStream getSegmentInputStream(byte packType, BlobInputStream blobInputStream) throws IOException {
        // Pack type 0 with no GZip header means the stream is raw and is returned as it is.
        if (packType == 0 && !IOUtils.isGZipStream(blobInputStream))
            return blobInputStream;

        Thread currentThread = Thread.currentThread();
        // Threads of other types borrow a decompressor from the pool. Executor threads reuse their
        // own stream by pointing it at the new input.
        if (!(currentThread instanceof ReusableGZipStreamThread)) {
            return gZipInputStreamPool.get(blobInputStream);
        }
        ReusableGZipInputStream uncompressedGZipReusableInputStream1 = ((ReusableGZipStreamThread) currentThread).reusableGZipInputStream;
        uncompressedGZipReusableInputStream1.setInputStream(blobInputStream);
        return uncompressedGZipReusableInputStream1;
    }

    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        // Checks for interruption before reporting that the table is closed.
        if (closed) {
            ThreadUtils.checkInterrupted();
            throw new IllegalStateException("closed");
        }
        return timeSeriesGroups;
    }

    @Override
    public Ensembles getEnsembles() {
        if (closed) {
            ThreadUtils.checkInterrupted();
            throw new IllegalStateException("closed");
        }
        return ensembles;
    }

    @Override
    public Period getInternalPeriod(final Period period) {
        return uniquePeriods.getEqualValue(period);
    }

    @Override
    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    @Override
    public long getPeriodsMemUsage() {
        // Estimate: the set's own shallow size plus one shallow Period size for each stored
        // period.
        return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
    }

    /**
     * @return false when event dispatch request(s) detected, true otherwise
     */
    private boolean loadBytesFromBlobHandles(final TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, boolean breakOnEventDispatch, AutoLock lock) throws Exception {
        // Blob handles are refreshed before reading. Blobs whose handle is still -1 afterwards are
        // skipped by the loop.
        updateBlobHandles(blobs, breakOnEventDispatch);
        ThreadUtils.checkInterrupted();
        // The index lives outside the retry loop, so after a recoverable SQL failure a new
        // connection resumes at the failing blob instead of starting again.
        int blobIndex = 0;
        while (true) {
            try (ExtendedConnection connection = dataSource.getLocal().getConnection()) {
                for (; blobIndex < blobs.length; blobIndex++) {
                    final TimeSeriesBlob blob = blobs[blobIndex];
                    if (blob.getBlobHandle() != -1) {
                        ThreadUtils.checkInterrupted();
                        try {
                            loadBytesFromBlobHandle(blob, timeSeriesQueries, connection, lock);
                        } catch (SQLRecoverableException e) {
                            throw e;
                        } catch (Exception e) {
                            // Other failures affect only this blob: it is marked as failed and
                            // checked for corruption, and the loop moves on to the next blob.
                            blob.markLoadFailed();
                            analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
                        }
                        if (breakOnEventDispatch && eventDispatchRequestRunning)
                            return false;
                    }
                }
                return true;
            } catch (SQLRecoverableException e) {
                if (breakOnEventDispatch && eventDispatchRequestRunning)
                    return false;
                else
                    log.debug("Retry on SQLRecoverableException %s", e.getMessage());
            }
        }
    }

    private void loadBytesFromBlobHandle(TimeSeriesBlob blob, TimeSeriesQueries queries, ExtendedConnection connection, AutoLock lock) throws Exception {
        assert blob.isLoadable();

        byte[][] bytes = getBytesFromHandle(blob, connection);
        // A null result from the handle leaves the blob unloaded, and loadBytes later marks it
        // deleted.
        if (bytes == null)
            return;

        long size = blob.getSize();
        if (markBytesLoaded(blob))
            reloadedBytes += size;

        try {
            bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());
            try (InputStream inputStream = new ChunkedByteArrayInputStream(bytes)) {
                // Loads all queries so the full packed bytes can be cached, then unloads what the
                // caller's queries do not need.
                blob.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, lock);
            } catch (Exception exception) {
                analyzeBlobCorruption(blob, null, null, null, exception, connection, lock);
                return;
            }
            IntegerOutput cacheClearCount = Output.of(0);
            cache(blob, blob.getPackedBytes(), true, cacheClearCount);
            blob.unloadUnwanted(queries);
            blob.setCacheClearCount(cacheClearCount.get());
            bytesMemoryCache.addMemorySize(cacheClearCount.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());

        } catch (SQLRecoverableException e) {
            // Rethrown so the caller's retry loop can reconnect. Any other exception is only
            // logged as corruption.
            throw e;
        } catch (Exception e) {
            String blobDescriptor = String.format("Blob is corrupt: %d %s", blob.getRowId(), blob.getTimeSeriesGroup());
            log.error("%s;%s", blobDescriptor, e);
        }
    }
}
