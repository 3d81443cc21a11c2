/*
 * Loads time series blob bytes from the local database table into TimeSeriesBlob objects, and
 * finds rows by global or local row id. Row ids are batched into index ranges, each range's ids
 * are bound to a prepared statement, and the result rows are matched back to their RowIdList index
 * so a SearchCallBack can fill the blob at that position. Loaded bytes are gzip-decompressed when
 * needed, parsed by the blob, put into the byte cache, and then trimmed to the requested queries.
 * Optional sets of once-referenced and once-loaded row ids let reloads be counted in
 * reloadedBytes. close releases the executors, temporary files, gzip streams, grid reader and
 * temporary directory once.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.GZipInputStreamPool;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mutable state shared across calls: the byte memory cache, the once-referenced/once-loaded sets,
 * the duplicate and loaded row id sets, and the reusable gzip streams.
 */
public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Running total of raw, still compressed stream sizes seen by decompress, added before any
     * decompression.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);

    private final File tempDir;

    /**
     * Used together with blobsOnceLoaded: each mark method asserts that the other set exists when
     * its own does. While they are null, reload tracking is off and both mark methods return
     * false.
     */
    private @Nullable RowIdSet blobsOnceReferenced = null;
    private @Nullable RowIdSet blobsOnceLoaded = null;
    /**
     * Grows by a blob's size only when markBytesLoaded finds that the blob's row id was already
     * loaded once.
     */
    private long reloadedBytes = 0;

    // collection of loaded global rows ids (included in time series filter), used when extracting `new' data from database
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * Looked up by restoreGroupsRemovedByCompactIndexFiles to get a live group in place of a
     * removed one.
     */
    private final TimeSeriesGroups timeSeriesGroups;

    private final ExtendedDataSource dataSource;
    /**
     * One filter instance, refilled from each removed group before the lookup, so it holds only
     * the values of the latest group.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;

    /**
     * Rows whose id is in this set are skipped by the row scan; the check holds the set's own
     * monitor.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    /**
     * Counts scanned rows that come from a real database result set; rows from a MemoryResultSet
     * are not counted.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Temporary, IFD and SSD blob files keyed by activity; close deletes the files of all three
     * maps.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Read once into a local variable by close, so a concurrent change cannot slip in between the
     * null check and the close call.
     */
    private volatile @Nullable TimeSeriesGridBinReader gridBinReader = null;

    /**
     * Keeps memory size in step with cache clear counts; the load methods add a blob's loaded
     * sizes and subtract them again under the new clear count.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Lets a second close return at once.
     */
    private volatile boolean closed = false;

    private final ReusableGZipOutputStream reusableGZipOutputStream;

    /**
     * Shared stream used by unzip. decompress uses the current thread's own stream instead.
     */
    private final ReusableGZipInputStream reusableGZipInputStream;

    private final GZipInputStreamPool gZipInputStreamPool;

    /**
     * Passed through the row scan to scanRow and called for rows that match.
     */
    private interface InternalScanCallBack {
        void found(long globalRowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period, long blobSize,
                   SystemActivityDescriptor systemActivityDescriptor,
                   TaskRunDescriptor taskRunDescriptor, ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * ONLY_BLOBS is used for both blob loading and handle lookup; CONTINUE_SCAN binds range bounds
     * or blob handles rather than row ids.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * include filters indices both when ranges are built and when parameters are bound; found
     * receives the RowIdList index of each row returned.
     */
    private interface SearchCallBack {
        void found(RowIdList rowIdList, int index, long rowId, ExtendedResultSet resultSet) throws SQLException;

        boolean include(int index);

        void rangeFinished(LongRange range);
    }

    /**
     * The packed bytes are already read; this method parses them into the blob, caches them and
     * updates memory accounting. A parse failure goes to corruption analysis and returns early. A
     * recoverable SQL error is passed on so the caller can react to the connection, and any other
     * error only logs the blob as corrupt.
     */
    private void loadBytesFromBlobHandle(TimeSeriesBlob blob, byte[][] packedBytes, TimeSeriesQueries queries, ExtendedConnection connection, AutoLock activityLock)
            throws Exception {
        assert blob.isLoadable();
        try {
            // Adds the blob's currently loaded sub-blob and header memory under its old clear
            // count; the matching subtraction after caching uses the clear count that cache
            // returns.
            bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());
            try (ChunkedByteArrayInputStream stream = new ChunkedByteArrayInputStream(packedBytes)) {
                long size = stream.size();
                // A true result means this row id was loaded before, so its size is added to
                // reloadedBytes.
                if (markBytesLoaded(blob))
                    reloadedBytes += size;

                blob.setSize(size);

                // Loads every part first so that the full packed bytes can be cached;
                // unloadUnwanted below then trims the blob to the given queries.
                blob.loadBytes(stream, TimeSeriesQueries.ALL, -1, true, activityLock);
            } catch (Exception e) {
                analyzeBlobCorruption(blob, null, null, null, e, connection, activityLock);
                return;
            }

            // Filled by cache with the cache's clear count, which is then stored on the blob and
            // used for the subtraction.
            IntegerOutput byteCacheClearCount = Output.of(0);
            cache(blob, blob.getPackedBytes(), true, byteCacheClearCount);
            blob.unloadUnwanted(queries);
            blob.setCacheClearCount(byteCacheClearCount.get());
            bytesMemoryCache.addMemorySize(byteCacheClearCount.get(), -blob.getLoadedSubBlobsMemorySize()-blob.getLoadedHeaderMemorySize());
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (Exception e) {
            String message = String.format("Blob is corrupt: %d %s", blob.getRowId(), blob.getTimeSeriesGroup());
            log.error("%s;%s", message, e);
        }
    }

    /**
     * Adds the stream size to bytesRead, then reads the content as chunks, decompressing when the
     * blob reports a compression ratio above zero or the stream starts with a gzip header. Chunk
     * size is min(8192, size): a 3000-byte stream reads in 3000-byte chunks, a 100000-byte stream
     * in 8192-byte chunks.
     */
    private @Nullable byte[][] decompress(TimeSeriesBlob blob, FastBufferedInputStream inputStream) throws IOException {
        long size = inputStream.size();
        bytesRead.addAndGet(size);
        if (blob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(inputStream)) {
            // The cast needs the calling thread to be a ReusableGZipStreamThread; any other thread
            // type throws ClassCastException here.
            ReusableGZipInputStream reusableGZipInputStream = ((ReusableGZipStreamThread) Thread.currentThread()).reusableGZipInputStream;
            assert reusableGZipInputStream != null;
            reusableGZipInputStream.setInputStream(inputStream);
            return IOUtils.readChunks(reusableGZipInputStream, (int) Math.min(8192L, size));
        } else {
            // Without gzip, a stream length that differs from the stored blob size for a scalar or
            // sample group is logged and gives null instead of bytes.
            if (size != blob.getSize() && blob.getTimeSeriesGroup().isScalarOrSample()) {
                log.error("Blob size (%d) not equal to size (%d) specified in blobSize column: global row id %d", size, blob.getSize(), blob.getRowId());
                return ObjectUtils.ignoreSonarNullable(null);
            }
            return inputStream.readChunks((int) Math.min(8192L, size));
        }
    }

    /**
     * Returns the connection's stream as it is, unless it is a BlobInputStream; then its chunks
     * are copied into an in-memory stream. Recoverable SQL errors are passed on and any other
     * failure gives null.
     */
    private static @Nullable FastBufferedInputStream getMemoryBlobInputStreamFromHandle(TimeSeriesBlob blob, ExtendedConnection connection)
            throws SQLRecoverableException {
        try {
            FastBufferedInputStream inputStream = connection.getBlobInputStream(blob.getBlobHandle(), nl.ixvodex.util.function.Runnable.none());
            return !(inputStream instanceof BlobInputStream) ? inputStream : new ChunkedByteArrayInputStream(inputStream.getChunks());
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the RowIdList in the same order as blobs, so the index the callback receives
     * addresses blobs[index]. Returns true at once for an empty array; otherwise returns the
     * result of searchRows.
     */
    private boolean loadBytesFromTable(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean setMinBlobInfo, AutoLock activityLock) throws Exception {
        RowIdList rowIdList = new RowIdList(blobs.length);
        for (TimeSeriesBlob blob : blobs) {
            assert blob.isLoadRequired(queries);
            assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob);
            rowIdList.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod());
        }
        if (rowIdList.isEmpty())
            return true;

        SearchCallBack searchCallBack = new SearchCallBack() {
            @Override
            public void found(RowIdList rowIdList, int index, long rowId, ExtendedResultSet resultSet) throws SQLException {
                TimeSeriesBlob blob = blobs[index];
                assert blob.isLoadable();
                assert rowId == blob.getRowId();
                assert rowIdList.getRowId(index) == blob.getRowId();
                try {
                    // A null stream means the row's blob column is empty; it is logged and the
                    // blob stays unloaded.
                    try (FastBufferedInputStream inputStream = resultSet.getBinaryStream("blob")) {
                        if (inputStream == null) {
                            log.error("Blob is null for globalRowId %d", blob.getRowId());
                            return;
                        }
                        try (FastBufferedInputStream unzippedInputStream = unzip(blob, inputStream)) {
                            blob.setSize(unzippedInputStream.size());
                            blob.loadBytes(unzippedInputStream, TimeSeriesQueries.ALL, -1, true, activityLock);
                        } catch (Exception e) {
                            blob.markLoadFailed();
                            analyseBlobCorruption(resultSet, blob, e, activityLock);
                            throw e;
                        }
                    }
                    IntegerOutput byteCacheClearCount = Output.of(0);
                    cache(blob, blob.getPackedBytes(), true, byteCacheClearCount);
                    blob.unloadUnwanted(queries);
                    blob.setCacheClearCount(byteCacheClearCount.get());
                    bytesMemoryCache.addMemorySize(byteCacheClearCount.get(), -blob.getLoadedSubBlobsMemorySize()-blob.getLoadedHeaderMemorySize());
                    // Read after loadBytes, because setSize above replaced it with the unzipped
                    // stream size.
                    long packedBytesSize = blob.getSize();
                    if (markBytesLoaded(blob))
                        reloadedBytes += packedBytesSize;
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }

            @Override
            public boolean include(int index) {
                return true;
            }

            @Override
            public void rangeFinished(LongRange range) {
            }
        };

        // Cap handed to searchRows: 1048576 bytes (1024 * 1024) when blobs are inline or the
        // database is not embedded, otherwise Long.MAX_VALUE, which never triggers the size split
        // in getPreparedStatementRowIdListRanges.
        long maxPackedBytesSize = dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded()
                ? 1024 * 1024 : Long.MAX_VALUE;
        return searchRows(rowIdList, blobs, maxPackedBytesSize, Query.ONLY_BLOBS, searchCallBack, setMinBlobInfo);
    }

    /**
     * Returns a stream with a known size. Gzip content is decompressed into chunks, a stream with
     * a known size is returned as it is, and any other stream is read fully into chunks.
     */
    private FastBufferedInputStream unzip(TimeSeriesBlob blob, FastBufferedInputStream inputStream) throws IOException {
        if (IOUtils.hasGZipHeader(inputStream)) {
            // If decompression fails with an IOException, reset returns to this mark and the
            // stream is read as raw bytes; the mark's read limit is 200 bytes.
            inputStream.mark(200);
            try {
                reusableGZipInputStream.setInputStream(inputStream);
                //noinspection ObjectAllocationInLoop
                byte[][] chunks = IOUtils.readChunks(reusableGZipInputStream, (int) Math.min(8192L, blob.getSize()));
                //noinspection ObjectAllocationInLoop
                return new ChunkedByteArrayInputStream(chunks);
            } catch (IOException ignore) {
                inputStream.reset();
            }
        }
        if (inputStream.size() != -1)
            return inputStream;
        //noinspection ObjectAllocationInLoop
        byte[][] chunks = inputStream.readChunks((int) Math.min(8192L, blob.getSize()));
        //noinspection ObjectAllocationInLoop
        return new ChunkedByteArrayInputStream(chunks);
    }

    /**
     * Returns false when tracking is off or when the id is referenced for the first time. Returns
     * true when the id was already loaded, or when add reports it was already referenced.
     */
    private boolean markReferenceLoaded(TimeSeriesBlob blob) {
        if (blobsOnceReferenced == null)
            return false;

        assert blobsOnceLoaded != null;
        if (blobsOnceLoaded.contains(blob.getRowId()))
            return true;

        return !blobsOnceReferenced.add(blob.getRowId());
    }

    /**
     * Moves the row id from the referenced set to the loaded set and returns true when add reports
     * that it was already loaded.
     */
    private boolean markBytesLoaded(TimeSeriesBlob blob) {
        if (blobsOnceLoaded == null)
            return false;
        assert blobsOnceReferenced != null;
        blobsOnceReferenced.remove(blob.getRowId());
        return !blobsOnceLoaded.add(blob.getRowId());
    }

    /**
     * Looks up blob handles only for blobs whose handle is -1. They are packed into
     * handlelessBlobs in the same order as rowIdList, so the callback index matches; the unused
     * tail of that array stays null.
     */
    private void updateBlobHandles(TimeSeriesBlob[] timeSeriesBlobs, boolean setMinBlobInfo) throws Exception {
        if (!containsAvailableBlobWithoutHandle(timeSeriesBlobs))
            return;

        TimeSeriesBlob[] handlelessBlobs = new TimeSeriesBlob[timeSeriesBlobs.length];
        RowIdList rowIdList = new RowIdList(timeSeriesBlobs.length);
        int index = 0;
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            if (timeSeriesBlob.getBlobHandle() == -1) {
                handlelessBlobs[index++] = timeSeriesBlob;
                rowIdList.add(timeSeriesBlob.getRowId(), timeSeriesBlob.getTimeSeriesGroup(), timeSeriesBlob.getModuleInstanceId(), timeSeriesBlob.getEnsembleMembers(), timeSeriesBlob.getPeriod());
            }
        }
        assert !rowIdList.isEmpty();

        SearchCallBack searchCallBack = new SearchCallBack() {
            @Override
            public void found(RowIdList rowIdList, int index, long rowId, ExtendedResultSet resultSet) throws SQLException {
                assert rowIdList.getRowId(index) == rowId;
                long blobHandle = resultSet.getBlobHandle("blob");
                if (blobHandle == -1) {
                    log.error("Can not find blob handle for %d", rowId);
                } else {
                    assert rowId == handlelessBlobs[index].getRowId();
                    handlelessBlobs[index].setBlobHandle(blobHandle);
                }
            }

            @Override
            public boolean include(int index) {
                return true;
            }

            @Override
            public void rangeFinished(LongRange range) {
            }
        };
        long maxPackedBytesSize = Long.MAX_VALUE;
        // Passing null blobs makes the range builder count a fixed 262144 bytes per row. With the
        // Long.MAX_VALUE cap, only the 100-index limit splits ranges.
        searchRows(rowIdList, null, maxPackedBytesSize, Query.ONLY_BLOBS, searchCallBack, setMinBlobInfo);
    }

    private static boolean containsAvailableBlobWithoutHandle(TimeSeriesBlob[] timeSeriesBlobs) {
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            if (timeSeriesBlob.getBlobHandle() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits rowIdList into ranges of index positions, not row ids; row ids must be ascending.
     * Negative ids and excluded indices are skipped, but they still count toward the span. A range
     * closes when it spans 100 indices or its byte sum already exceeds the cap, so it can exceed
     * the cap by one blob. Example with no cap and 250 included rows: [0,99], [100,199],
     * [200,249].
     */
    private static LongRange[] getPreparedStatementRowIdListRanges(RowIdList rowIdList, @Nullable TimeSeriesBlob[] timeSeriesBlobs, SearchCallBack searchCallBack, long maxPackedBytesSize) {
        long minRowId = rowIdList.getRowId(0);
        long maxRowId = minRowId;
        long packedBytesSizeSum = -1;
        long lastMaxRowId = -1;
        int minIndex = -1, index = -1;

        LongRange[] ranges = new LongRange[10];
        int rangeCount = 0;
        int size = rowIdList.size();
        for (int i = 0; i < size; i++) {
            long rowId = rowIdList.getRowId(i);
            if (rowId < 0 || !searchCallBack.include(i)) continue;
            if (minIndex == -1) {
                minIndex = i;
                index = i;
                // The first row of the list starts its sum with getSize; rows added later use
                // getCompressedSize.
                packedBytesSizeSum = timeSeriesBlobs == null ? 262144L : timeSeriesBlobs[i].getSize();
            } else {
                assert rowId >= maxRowId;
                if (i - minIndex >= 100 || packedBytesSizeSum > maxPackedBytesSize) {
                    assert maxRowId >= minRowId;
                    ranges = (LongRange[]) LongRange.clasz.ensureCapacity(ranges, rangeCount + 1);
                    ranges[rangeCount++] = LongRange.create(minIndex, i - 1L);
                    lastMaxRowId = maxRowId;
                    minRowId = rowId;
                    minIndex = i;
                    packedBytesSizeSum = 0;
                }
                packedBytesSizeSum += timeSeriesBlobs == null ? 262144L : timeSeriesBlobs[i].getCompressedSize();
                maxRowId = rowId;
                index = i;
            }
        }
        // Adds the last open range, unless its highest row id was already closed into the previous
        // range.
        if (minIndex != -1 && lastMaxRowId != maxRowId) {
            ranges = (LongRange[]) LongRange.clasz.ensureCapacity(ranges, rangeCount + 1);
            ranges[rangeCount++] = LongRange.create(minIndex, index);
        }
        return (LongRange[]) LongRange.clasz.resizeArray(ranges, rangeCount);
    }

    /**
     * For CONTINUE_SCAN, binds either the range bounds or each blob handle to parameters 1..n.
     * Otherwise binds the row id of every included index in the range to consecutive parameters
     * from 1; for example, range [5,8] with index 6 excluded binds three parameters.
     */
    private static void putPreparedStatementRowIds(Query query, @Nullable RowIdList rowIdList, LongRange range, @Nullable long[] blobHandles, @Nullable SearchCallBack searchCallBack, ExtendedPreparedStatement statement) throws SQLException {
        assert range.getMinInt() >= 0;
        statement.setFetchSize(0);
        if (query == Query.CONTINUE_SCAN) {
            assert rowIdList == null;
            if (blobHandles == null) {
                statement.setLong(1, range.getMinInt());
                statement.setLong(2, range.getMaxInt());
            } else {
                for (int i = 0; i < blobHandles.length; i++) {
                    statement.setLong(i + 1, blobHandles[i]);
                }
            }
            return;
        }
        assert rowIdList != null;
        assert range.getMaxInt() < rowIdList.size();
        assert searchCallBack != null;
        statement.clearParameters();
        int index = 1;
        int minInt = (int) range.getMinInt();
        int maxInt = (int) range.getMaxInt();
        for (int i = minInt; i <= maxInt; i++) {
            if (searchCallBack.include(i)) {
                long rowId = rowIdList.getRowId(i);
                statement.setLong(index++, rowId);
            }
        }
    }

    /**
     * Matches each result row to its RowIdList index inside the range. A one-element range gives
     * its first row to that index without reading an id. Only consecutive repeats of an id are
     * treated as duplicates. An id not found in the range raises an IllegalStateException, which
     * is handed to resultSet.error like other failures. Errors whose message contains "Record is
     * deleted" are dropped.
     */
    private static void scan(RowIdList rowIdList, LongRange range, ExtendedResultSet resultSet, SearchCallBack searchCallBack) throws SQLException {
        int index = (int) range.getMinInt();
        int length = (int) (range.getMaxInt() - range.getMinInt() + 1);
        long lastRowId = -1;
        while (resultSet.next()) {
            try {
                if (range.size() == 1) {
                    searchCallBack.found(rowIdList, index, rowIdList.getRowId(index), resultSet);
                    break;
                }
                int columnIndex = resultSet.findColumn("globalRowId", "localIntId");
                long rowId = resultSet.getLong(columnIndex);
                assert !resultSet.wasNull();
                if (rowId == lastRowId) {
                    log.warn("duplicate global row id found %d", rowId);
                } else {
                    lastRowId = rowId;
                    int rowIndex = rowIdList.indexOf(index, length, rowId);
                    ExceptionUtils.illegalStateWhen(rowIndex == -1, "index == -1");
                    searchCallBack.found(rowIdList, rowIndex, rowId, resultSet);
                }
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null || !message.contains("Record is deleted"))
                    resultSet.error(e);
            }
        }
    }

    /**
     * Collects row ids whose time column is at or after the given time, reading the first column
     * or, when it is SQL NULL, the second. Ids already in rowIds are then removed, so only rows
     * not yet loaded remain.
     */
    private RowIdSet getNewRowIds(long slaveModificationTime) throws SQLException {
        RowIdSet newRowIds = new RowIdSet();
        String sql
                = FewsSqlUtils.decorateSqlWithTimeSpan(
                "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime]>=?", slaveModificationTime);
        dataSource.getLocal().executeQuery(
            sql,
            statement -> {
                    statement.setTimestamp(1, slaveModificationTime);
                    statement.setFetchSize(0);
                }
            , resultSet -> {
                    while (resultSet.next()) {
                        long rowId = resultSet.getLong(1);
                        if (resultSet.wasNull()) {
                            rowId = resultSet.getLong(2);
                        }
                        newRowIds.add(rowId);
                    }
                }
            );

        synchronized (rowIds) {
            newRowIds.removeAll(rowIds);
        }
        return newRowIds;
    }

    /**
     * Returns before taking the lock when there are no rows. Otherwise it holds the activity lock
     * for the whole iteration, and every failing row goes to resultSet.error without stopping the
     * scan.
     */
    private void scan(ExtendedResultSet resultSet, long globalRowId, @Nullable TimeSeriesGroup[] timeSeriesGroups,
                      InternalScanCallBack internalScanCallBack, TaskRunDescriptors taskRunDescriptors,
                      ModifierDescriptors modifierDescriptors, long minimalModificationTime, AutoLock activityLock,
                      long selectedRowIds) throws SQLException
    {
        if (!resultSet.next())
            return;

        try (AutoLock tableLock = activityLock.lock()) {
            if (timeSeriesGroups != null)
                restoreGroupsRemovedByCompactIndexFiles(timeSeriesGroups);

            int groupIndex = -1;
            do {
                // Incremented before the duplicate check, so a skipped row still uses up its group
                // slot; this keeps timeSeriesGroups[groupIndex] paired with the current row, one
                // group per row.
                groupIndex++;
                try {
                    // A globalRowId other than -1 takes the place of the id column for every row.
                    long rowId = globalRowId != -1 ? globalRowId : resultSet.getRequiredLong(resultSet.findColumn("globalRowId", "localIntId"));

                    synchronized (duplicateRowIds) {
                        if (duplicateRowIds.contains(rowId))
                            continue;
                    }

                    if (!(resultSet instanceof MemoryResultSet))
                        progressRowIndex.incrementAndGet();

                    scanRow(resultSet, timeSeriesGroups == null ? null : timeSeriesGroups[groupIndex], taskRunDescriptors, modifierDescriptors, internalScanCallBack, rowId, minimalModificationTime, selectedRowIds);
                } catch (Exception e) {
                    resultSet.error(e);
                }
            } while (resultSet.next());
            assert timeSeriesGroups == null || groupIndex == timeSeriesGroups.length - 1;
        }
    }

    /**
     * Replaces each removed group in the caller's array, in place, with the new or existing group
     * that has the same filter values.
     */
    private void restoreGroupsRemovedByCompactIndexFiles(TimeSeriesGroup[] timeSeriesGroups) {
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            if (timeSeriesGroups[i].isRemoved()) {
                timeSeriesGroupFilter.apply(timeSeriesGroups[i]);
                timeSeriesGroups[i] = this.timeSeriesGroups.getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);
            }
        }
    }

    /**
     * Marks the table closed first, so a repeated call returns at once. Stops both executors
     * before the cache file and temporary blob files are removed and the gzip streams are
     * disposed. A failure to delete the temporary directory is logged, not thrown.
     */
    @Override
    public void close() throws Exception {
        if (closed)
            return;
        closed = true;
        closeIndexFile();
        ThreadUtils.stop(readAndCompressSegmentsExecutorService);
        ThreadUtils.stop(readSegmentsInBackgroundExecutorService);
        directDatabaseAndArchiveIntegrationCacheFile.removeTemporary();
        directDatabaseAndArchiveIntegrationCacheFile.close();
        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
        temporaryTimeSeriesFiles.clear();
        reusableGZipInputStream.dispose();
        reusableGZipOutputStream.dispose();
        gZipInputStreamPool.dispose();
        TimeSeriesGridBinReader timeSeriesGridBinReader = gridBinReader;
        if (timeSeriesGridBinReader != null)
            timeSeriesGridBinReader.close();
        try {
            FileUtils.delete(tempDir);
        } catch (Exception e) {
            log.error(e);
        }
    }

}
