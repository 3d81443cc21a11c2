/*
 * Loads time series blob bytes and blob handles from the local database in batched row id
 * searches, and keeps a row index file and temporary blob files on disk. loadBytesFromTable and
 * updateBlobHandles turn blobs sorted by row id into a RowIdList and hand it, with a
 * SearchCallBack, to searchRows; that callback gets each list index back with its result row.
 * getPreparedStatementRowIdListRanges groups list indices into ranges of at most 20,
 * putPreparedStatementRowIds binds one range's row ids to a statement, and the static scan maps
 * returned rows back to list indices. The bytesRead counter, the once-referenced and once-loaded
 * sets and a single reusable GZip input stream are shared by these paths. close tears down the
 * index file, executors, temporary files, GZip streams and the temp directory in turn, and a
 * second call returns at once.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final Logger log = LogManager.getLogger();

    /**
     * Running total of blob bytes read through streams from wrapBlobStream; the atomic add keeps
     * concurrent reads from losing counts.
     */
    private final AtomicLong bytesRead = new AtomicLong();
    private final File tempDir;
    /**
     * Null turns off reference tracking; markReferenceLoaded checks this set but also uses
     * blobsOnceLoaded, so the two are expected to be set together.
     */
    private RowIdSet blobsOnceReferenced = null;
    /**
     * Null turns off load tracking; markBytesLoaded checks this set but also removes from
     * blobsOnceReferenced.
     */
    private RowIdSet blobsOnceLoaded = null;
    /**
     * Sum of the sizes of blobs loaded again after an earlier load of the same row id, added in
     * the found callback of loadBytesFromTable.
     */
    private long reloadedBytes = 0;

    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Row ids already known here; getNewRowIds subtracts them from its query result while holding
     * this set's monitor.
     */
    private final RowIdSet rowIds = new RowIdSet();
    /**
     * closeIndexFile compares this count against 1000 to choose between truncating the index file
     * and building a pool index file.
     */
    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();

    private final ExtendedDataSource dataSource;
    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
    /**
     * Scanned rows whose id is in this set are skipped; every access shown synchronizes on the set
     * itself.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    /**
     * Counts rows scanned from database-backed result sets; rows from a MemoryResultSet are not
     * counted.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger();

    private final File indexFile;
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles =
            new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles =
            new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles =
            new ConcurrentHashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    private volatile TimeSeriesGridBinReader gridBinReader = null;

    private final LongKeyCache<byte[][]> bytesMemoryCache;

    private volatile boolean closed = false;

    private final AutoLock indexFileLock = new AutoLock();
    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Passed, together with the unique lists above and the counters below, to createPoolIndexFile
     * when the index file is closed with many flushed rows.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long rowIndexFileSize = 0;
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0L;
    /**
     * Group count and time of the last index compaction; both are passed to createPoolIndexFile on
     * close.
     */
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    private final ReusableGZipOutputStream reusableGZipOutputStream;
    private final ReusableGZipInputStream reusableGZipInputStream;
    private final GZipInputStreamPool gZipInputStreamPool;

    /**
     * Chooses the statement shape for a search; ONLY_BLOBS is used by both blob searches here, and
     * CONTINUE_SCAN binds range bounds or explicit values instead of list row ids.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Reads the bytes of the blob referenced by the blob handle of the given blob,
     * decompressing them when they are gzipped.
     * Returns null when the blob stream is not available or when the blob size does
     * not match the size of a scalar or sample blob.
     *
     * @throws Exception if the blob could not be read
     */
    private byte[][] getBytesFromHandle(TimeSeriesBlob seriesBlob, ExtendedConnection connection) throws Exception {
        // A null stream means getBlobInputStreamFromHandle swallowed a non-recoverable failure;
        // the caller gets null rather than an exception.
        try (BlobInputStream blobInputStream = getBlobInputStreamFromHandle(seriesBlob, connection)) {
            if (blobInputStream == null) {
                return null;
            }
            blobInputStream.getBlobSize(); // need to call this before wrapping by BufferedInputStream
            try (UnsyncBufferedInputStream inputStream = wrapBlobStream(blobInputStream)) {
                // GZip data is recognised either from the stored compression ratio or by
                // inspecting the stream, so a compressed blob with no recorded ratio is still
                // unzipped.
                if (seriesBlob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(inputStream)) {
                    // The one shared reusable stream is pointed at this blob instead of creating a
                    // new decompressor per blob.
                    reusableGZipInputStream.setInputStream(inputStream);
                    byte[][] buffer = IOUtils.readChunks(reusableGZipInputStream, 1024);
                    // For zipped blobs the recorded size becomes the decompressed element count of
                    // the chunks, not the stored size.
                    seriesBlob.setSize(ByteArrayUtils.countElements(buffer));
                    return buffer;
                }
                long blobSize = blobInputStream.getBlobSize();
                // The size check applies only to scalar or sample groups; e.g. database size 4000
                // against column size 4096 logs an error and returns null for a scalar group, but
                // for other groups simply sets the size to 4000.
                if (blobSize != seriesBlob.getSize() && seriesBlob.getTimeSeriesGroup().isScalarOrSample()) {
                    log.error("Blob size (%d) not equal to size (%d) specified in blobSize column: global row id %d",
                            blobSize,
                            seriesBlob.getSize(),
                            seriesBlob.getRowId());
                    return null;
                } else {
                    seriesBlob.setSize(blobSize);
                    return IOUtils.readChunks(inputStream, 1024);
                }
            }
        }
    }

    private BlobInputStream getBlobInputStreamFromHandle(TimeSeriesBlob seriesBlob,
            ExtendedConnection connection) throws SQLRecoverableException {
        // A SQLRecoverableException is rethrown to the caller; any other exception is turned into
        // null, which callers treat as an unavailable blob.
        try {
            return connection.getBlobInputStream(seriesBlob.getBlobHandle(), nl.ixvodex.util.function.Runnable.none());
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (Exception e) {
            // unknown cause unable to load blob
            return null;
        }
    }

    /**
     * Counts bytes into bytesRead by overriding the three-argument read; only positive counts are
     * added, so the -1 end-of-stream result never lowers the total.
     */
    private UnsyncBufferedInputStream wrapBlobStream(BlobInputStream blobInputStream) {
        //noinspection InnerClassTooDeeplyNested
        return new UnsyncBufferedInputStream(blobInputStream) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int lenRead = super.read(b, off, len);
                if (lenRead > 0) {
                    bytesRead.addAndGet(lenRead);
                }
                return lenRead;
            }
        };
    }

    /**
     * Tries to load data blobs from the tables. The loaded bytes are stored in the
     * blobs passed by parameter, if something went wrong an SQLException is thrown.
     * Note that the blobs passed must be sorted by global row index.
     *
     * @param allBlobs          all blobs to load from the database
     * @param timeSeriesQueries queries that decide what is kept once the blob is loaded
     * @param includeAbsent     passed on to the row search
     * @param rowLock           lock used while loading the blob bytes
     * @return the result of the row search
     * @throws Exception if the blobs could not be loaded
     */
    private boolean loadBytesFromTable(final TimeSeriesBlob[] allBlobs,
            final TimeSeriesQueries timeSeriesQueries,
            boolean includeAbsent,
            AutoLock rowLock)
            throws Exception {

        // Blobs are added in array order, so a list index equals the allBlobs index; the found
        // callback relies on this to pick the blob.
        final RowIdList rowIdList = new RowIdList(allBlobs.length);
        for (TimeSeriesBlob seriesBlob : allBlobs) {
            assert seriesBlob.isLoadRequired(timeSeriesQueries);
            assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(seriesBlob);
            rowIdList.add(seriesBlob.getRowId(), seriesBlob.getTimeSeriesGroup(), seriesBlob.getModuleInstanceId(),
                    seriesBlob.getEnsembleMembers(), seriesBlob.getPeriod());
        }
        // With no blobs there is nothing to search and true is returned without touching the
        // database.
        if (rowIdList.isEmpty()) {
            return true;
        }

        // The database type is read once here so the callback below can branch without querying it
        // per row.
        final boolean derby = TextUtils.equals(dataSource.getLocal().getTypeName(), "Derby");

        SearchCallBack searchCallBack = new SearchCallBack() {

            @Override
            public boolean include(RowIdList list, int index) {
                return true;
            }

            @Override
            public void found(RowIdList list, int index, long rowId, ExtendedResultSet result) throws SQLException {
                // get blob using the search list index (we have packed the indices)
                TimeSeriesBlob blob = allBlobs[index];
                assert blob.isLoadable();
                assert rowId == blob.getRowId();
                assert list.getRowId(index) == blob.getRowId();

                // Only on Derby is the load requirement checked again at callback time; a blob
                // that no longer needs loading is skipped without reading its stream.
                if (derby) {
                    if (!blob.isLoadRequired(timeSeriesQueries)) {
                        return;
                    }
                }
                try {
                    // load the blob bytes
                    try (BlobInputStream stream = result.getBinaryStream("blob")) {
                        // A null binary stream is logged and the blob is left unloaded; the
                        // remaining rows are still processed.
                        if (stream == null) {
                            log.error("Blob is null for globalRowId %d", blob.getRowId());
                            return;
                        } else {
                            try (InputStream blobInputStream = unzipAndSetSize(blob, stream)) {
                                // All parts are loaded first with TimeSeriesQueries.ALL; the parts
                                // the queries don't want are dropped afterwards by unloadUnwanted.
                                blob.loadBytes(blobInputStream, TimeSeriesQueries.ALL, -1, true, rowLock);
                            } catch (Exception e) {
                                // The blob is marked failed and the corruption is analysed before
                                // rethrowing, so the outer catch hands the failure to
                                // result.error.
                                blob.markLoadFailed();
                                analyseBlobCorruption(result, blob, e, rowLock);
                                throw e;
                            }
                        }
                    }
                    // Collects how many cache entries cache() cleared; the count is stored on the
                    // blob and also fed into the memory cache size.
                    IntegerOutput cleared = Output.of(0);
                    cache(blob, blob.getPackedBytes(), true, cleared);
                    blob.unloadUnwanted(timeSeriesQueries);
                    blob.setCacheClearCount(cleared.get());

                    // Called after unloadUnwanted, so the subtracted sub-blob and header sizes are
                    // those the blob kept, not the full loaded size.
                    bytesMemoryCache.addMemorySize(cleared.get(), -blob.getLoadedSubBlobsMemorySize() -
                            blob.getLoadedHeaderMemorySize());

                    // The size is read before markBytesLoaded; e.g. a 2048 byte blob loaded a
                    // second time adds 2048 to reloadedBytes, while its first load adds nothing.
                    long blobBytesReloaded = blob.getSize();
                    if (markBytesLoaded(blob)) {
                        reloadedBytes += blobBytesReloaded;
                    }
                } catch (Exception e) {
                    // note that this will throw SQLException
                    result.error(e);
                }
            }

            @Override
            public void rangeFinished(LongRange range) {
            }

        };

        // Inline blobs or a non-embedded database cap a statement's accumulated blob size at
        // 131072 bytes; otherwise only the 20 row id limit splits ranges.
        long maxBlobSizeForPreparingStatement = dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded()
                ? 131072L : Long.MAX_VALUE;
        return searchRows(rowIdList, allBlobs, maxBlobSizeForPreparingStatement, Query.ONLY_BLOBS, searchCallBack,
                includeAbsent);
    }

    /**
     * Returns a stream of the blob's plain bytes and sets the blob size where it can be known;
     * zipped blobs and blobs of unknown size are read fully into memory to count them.
     */
    private InputStream unzipAndSetSize(TimeSeriesBlob seriesBlob, BlobInputStream blobInputStream) throws IOException {
        if (seriesBlob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(blobInputStream)) {
            reusableGZipInputStream.setInputStream(blobInputStream);
            // note that the use of GZipInputStream.available is not allowed here.
            // see javadoc of GZipInputStream.available
            byte[][] buffer = IOUtils.readChunks(reusableGZipInputStream, 1024);
            seriesBlob.setSize(ByteArrayUtils.countElements(buffer));
            return new ChunkedByteArrayInputStream(buffer);
        } else if (seriesBlob.getTimeSeriesGroup().isScalarOrSample()) {
            // Scalar and sample blobs are streamed as is and keep the size from the blobSize
            // column.
            return blobInputStream;
        } else if (blobInputStream.getBlobSize() != -1) {
            // A size of -1 means the database did not report one, which falls through to reading
            // and counting the bytes.
            seriesBlob.setSize(blobInputStream.getBlobSize());
            return blobInputStream;
        } else {
            byte[][] buffer = IOUtils.readChunks(blobInputStream, 1024);
            seriesBlob.setSize(ByteArrayUtils.countElements(buffer));
            return new ChunkedByteArrayInputStream(buffer);
        }
    }

    /**
     * Returns true when the row id was loaded before or already referenced; a first reference
     * records the id and returns false.
     */
    private boolean markReferenceLoaded(TimeSeriesBlob seriesBlob) {
        if (blobsOnceReferenced == null) {
            return false;
        }
        if (blobsOnceLoaded.contains(seriesBlob.getRowId())) {
            return true;
        } else {
            // return true if the blob was already referenced before
            return !blobsOnceReferenced.add(seriesBlob.getRowId());
        }
    }

    /**
     * Moves the row id from the referenced set to the loaded set and returns true only when it was
     * already in the loaded set.
     */
    private boolean markBytesLoaded(TimeSeriesBlob seriesBlob) {
        if (blobsOnceLoaded == null) {
            return false;
        }
        blobsOnceReferenced.remove(seriesBlob.getRowId());
        // return true if the blob was already loaded before
        return !blobsOnceLoaded.add(seriesBlob.getRowId());
    }

    /**
     * Fills in blob handles for blobs whose handle is -1 by searching their rows; a row that
     * returns no handle is logged and left at -1.
     */
    private void updateBlobHandles(TimeSeriesBlob[] blobs, boolean includeAbsent) throws Exception {
        if (!containsAvailableBlobWithoutHandle(blobs)) {
            return;
        }

        // Handleless blobs are packed to the front in the same order as rowIds, so a search list
        // index is also an index into this array.
        final TimeSeriesBlob[] handlelessBlobs = new TimeSeriesBlob[blobs.length];
        RowIdList rowIds = new RowIdList(blobs.length);
        int next = 0;
        for (TimeSeriesBlob seriesBlob : blobs) {
            if (seriesBlob.getBlobHandle() == -1) {
                handlelessBlobs[next++] = seriesBlob;
                rowIds.add(seriesBlob.getRowId(), seriesBlob.getTimeSeriesGroup(), seriesBlob.getModuleInstanceId()
                        , seriesBlob.getEnsembleMembers(), seriesBlob.getPeriod());
            }
        }

        assert !rowIds.isEmpty();
        SearchCallBack searchCallBack = new SearchCallBack() {

            @Override
            public boolean include(RowIdList list, int index) {
                return true;
            }

            @Override
            public void found(RowIdList list, int index, long rowId, ExtendedResultSet result) throws SQLException {
                assert list.getRowId(index) == rowId;
                final long blobHandle = result.getBlobHandle("blob");
                if (blobHandle == -1) {
                    log.error("Can not find blob handle for %d", rowId);
                } else {
                    assert rowId == handlelessBlobs[index].getRowId();
                    handlelessBlobs[index].setBlobHandle(blobHandle);
                }
            }

            @Override
            public void rangeFinished(LongRange range) {
            }

        };
        // Passing null blobs makes range building assume 256 KiB per blob, and Long.MAX_VALUE
        // leaves only the 20 row id limit; the search result is ignored.
        searchRows(rowIds, null, Long.MAX_VALUE, Query.ONLY_BLOBS, searchCallBack, includeAbsent);
    }

    private static boolean containsAvailableBlobWithoutHandle(TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob seriesBlob : blobs) {
            // A handle of -1 marks a blob whose handle has not been fetched yet.
            if (seriesBlob.getBlobHandle() == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs ranges in a preparedStatement friendly way. A range holds at most 20
     * row ids and is closed once the accumulated blob size exceeds the given maximum.
     */
    private LongRange[] getPreparedStatementRowIdListRanges(RowIdList rowIds, final TimeSeriesBlob[] blobs,
            SearchCallBack searchCallBack, long maxBlobSizeForPreparingStatement) {
        // Ranges hold list indices, not row ids; row ids are only tracked to detect when the last
        // range still needs closing.
        long firstInRangeRowId = rowIds.getRowId(0);
        long nextRowId = firstInRangeRowId;
        long size = -1, lastRowId = -1;
        int firstIndex = -1, lastIndex = -1;
        // Starts with room for 10 ranges, grows through ensureCapacity and is trimmed to the exact
        // count at the end.
        LongRange[] ranges = new LongRange[10];
        int rangesCount = 0;

        final int maxBlobsPerPreparedStatement = 20;

        int n = rowIds.size();
        for (int index = 0; index < n; index++) {
            long rowId = rowIds.getRowId(index);
            // skip items that are not included
            if (rowId < 0 || !searchCallBack.include(rowIds, index)) {
                continue;
            }

            if (firstIndex == -1) {
                // The first blob contributes its full size while later ones add their compressed
                // size; without blobs each counts as 262144 bytes.
                size = blobs == null ? 256 * 1024 : blobs[index].getSize();
                lastIndex = firstIndex = index;
            } else {
                assert rowId >= nextRowId;
                // if we have split ranges
                if (index - firstIndex >= maxBlobsPerPreparedStatement || size > maxBlobSizeForPreparingStatement) {
                    assert nextRowId >= firstInRangeRowId;

                    ranges = (LongRange[]) LongRange.clasz.ensureCapacity(ranges, rangesCount + 1);
                    ranges[rangesCount++] = LongRange.create(firstIndex, index - 1);
                    lastRowId = nextRowId;
                    firstInRangeRowId = rowId;

                    firstIndex = index;
                    size = 0;
                }

                size += blobs == null ? 256 * 1024 : blobs[index].getCompressedSize();
                nextRowId = rowId;
                lastIndex = index;
            }
        }
        // The open range is added when some index was included and its last row id differs from
        // the one recorded at the previous split.
        if (firstIndex != -1 && nextRowId != lastRowId) { // close the last range
            ranges = (LongRange[]) LongRange.clasz.ensureCapacity(ranges, rangesCount + 1);
            ranges[rangesCount++] = LongRange.create(firstIndex, lastIndex);
        }
        return (LongRange[]) LongRange.clasz.resizeArray(ranges, rangesCount);
    }

    private static void putPreparedStatementRowIds(Query query, RowIdList rowIds,
            LongRange range, long[] longs, SearchCallBack searchCallBack, ExtendedPreparedStatement statement)
            throws SQLException {
        assert range.getMinInt() >= 0;
        // CONTINUE_SCAN binds the range minimum and maximum as parameters 1 and 2, or the given
        // longs in order, without clearing earlier parameters.
        if (query == Query.CONTINUE_SCAN) {
            assert rowIds == null;
            if (longs == null) {
                statement.setLong(1, range.getMinInt());
                statement.setLong(2, range.getMaxInt());
            } else {
                for (int i = 0; i < longs.length; i++) {
                    statement.setLong(i + 1, longs[i]);
                }
            }
        } else {
            assert rowIds != null;
            assert range.getMaxInt() < rowIds.size();
            statement.clearParameters();
            int index = 1;

            // Only included indices are bound and parameter numbers stay consecutive; e.g. range 3
            // to 5 with index 4 excluded binds parameter 1 to rowId(3) and parameter 2 to
            // rowId(5).
            for (int i = (int) range.getMinInt(), end = (int) range.getMaxInt(); i <= end; i++) {
                if (searchCallBack.include(rowIds, i)) {
                    // only the row id is set, group, ensembleMembers, period and modifierRange are not resolved
                    long rowId = rowIds.getRowId(i);
                    statement.setLong(index++, rowId);
                }
            }
        }
    }

    private static void scan(RowIdList rowIds, LongRange rowIdsRange, ExtendedResultSet result,
            SearchCallBack searchCallBack) throws SQLException {
        int rowIdsMin = (int) rowIdsRange.getMinInt();
        int rowIdsCount = (int) (rowIdsRange.getMaxInt() - rowIdsRange.getMinInt() + 1);

        long lastRowId = -1;
        while (result.next()) {
            try {
                long rangeSize = rowIdsRange.size();
                // A single-entry range hands the first row to its only index without reading the
                // id column, and the scan stops after that row.
                if (rangeSize == 1) {
                    searchCallBack.found(rowIds, rowIdsMin, rowIds.getRowId(rowIdsMin), result);
                    return;
                }

                long rowId = result.getLong(result.findColumn("globalRowId", "localIntId")); // finds first match
                assert !result.wasNull();

                // Only a repeat of the immediately preceding id is detected, so duplicates are
                // caught only when the result comes back ordered by id.
                if (rowId == lastRowId) {
                    log.warn("duplicate global row id found %d", rowId);
                    continue;
                }
                lastRowId = rowId;

                // The id is looked up only within this range's window of the list; a row outside
                // it raises an exception that the catch below passes to result.error.
                int index = rowIds.indexOf(rowIdsMin, rowIdsCount, rowId);
                if (index == -1) {
                    throw new IllegalStateException("index == -1");
                }
                searchCallBack.found(rowIds, index, rowId, result);
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("Record is deleted")) {
                    // this is *NOT* an error; just skip this record
                } else {
                    result.error(e);
                }
            }
        }
    }

    /**
     * Returns the ids whose modification or available time is at or after sinceTime, minus the ids
     * already in the rowIds field.
     */
    private RowIdSet getNewRowIds(long sinceTime) throws SQLException {
        final RowIdSet rowIds = new RowIdSet();
        dataSource.getLocal().executeQuery(
                FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime]>=?", sinceTime),
                s -> _lambda$getNewRowIds$55(sinceTime, (ExtendedPreparedStatement) s),
                r -> _lambda$getNewRowIds$57(rowIds, (ExtendedResultSet) r));

        // The local set shadows the field; this.rowIds is the field, locked while its ids are
        // removed from the result.
        synchronized (this.rowIds) {
            rowIds.removeAll(this.rowIds);
        }
        return rowIds;
    }

    /**
     * Scans all result rows.
     *
     * @return global row id of most recent row ever scanned, -1 if the result is empty.
     * @throws SQLException if the result could not be scanned
     */
    private long scan(ExtendedResultSet result, long nextRowId, TimeSeriesGroup[] timeSeriesGroups,
            final InternalScanCallBack scanCallBack,
            TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, long maximumBlobSize,
            AutoLock rowLock) throws SQLException {

        // An empty result returns -1 before the row lock is taken.
        if (!result.next()) {
            return -1;
        }
        long maxRowId = -1;
        int timeSeriesIndex = -1;
        // The row lock is held for the whole loop and can be interrupted while waiting.
        try (AutoLock rl = rowLock.lockInterruptibly()) {
            do {
                // Incremented for every row, skipped duplicates included, so timeSeriesGroups
                // stays aligned with result rows.
                timeSeriesIndex++;
                try {
                    // get globalRowId if available
                    long rowId = nextRowId != -1 ? nextRowId : result.getLong(result.findColumn("globalRowId", "localIntId"));
                    // The maximum id seen is returned, not the last one, so rows need not arrive
                    // in id order.
                    if (rowId > maxRowId) {
                        maxRowId = rowId;
                    }
                    if (result.wasNull()) {
                        throw new SQLException("Int id was null");
                    }

                    synchronized (duplicateRowIds) {
                        if (duplicateRowIds.contains(rowId)) {
                            // In a do-while this continue jumps to the result.next() test, so the
                            // loop still advances past the duplicate.
                            continue;
                        }
                    }
                    if (!(result instanceof MemoryResultSet)) {
                        progressRowIndex.incrementAndGet();
                    }

                    scanRow(result, timeSeriesGroups == null ? null : timeSeriesGroups[timeSeriesIndex],
                            taskRunDescriptors, modifierDescriptors, scanCallBack, rowId, maximumBlobSize);
                } catch (Exception e) {
                    // Each row's failure goes to result.error separately; whether scanning
                    // continues depends on that call.
                    result.error(e);
                }
            } while (result.next());
            assert timeSeriesGroups == null || timeSeriesIndex == timeSeriesGroups.length - 1;
        }
        return maxRowId;
    }

    @Override
    public void close() throws Exception {
        // The flag makes a second call return at once.
        if (closed) {
            return; // already closed
        } else {
            closed = true;
        }

        // An index file failure is kept so the remaining cleanup still runs, and it is rethrown
        // only at the end.
        Exception indexFileFailure = null;
        try {
            closeIndexFile();
        } catch (Exception e) {
            indexFileFailure = e;
        }

        // The index file is closed before the executors are stopped.
        ThreadUtils.stop(readAndCompressSegmentsExecutorService);
        ThreadUtils.stop(readSegmentsInBackgroundExecutorService);

        if (directDatabaseAndArchiveIntegrationCacheFile != null) {
            directDatabaseAndArchiveIntegrationCacheFile.removeTemporary();
            directDatabaseAndArchiveIntegrationCacheFile.close();
        }

        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
        // Only the temporary file map is emptied here; the IFD and SSD maps keep their entries
        // after their files are deleted.
        temporaryTimeSeriesFiles.clear();

        reusableGZipInputStream.dispose();
        reusableGZipOutputStream.dispose();
        gZipInputStreamPool.dispose();

        if (gridBinReader != null) {
            gridBinReader.close();
        }

        try {
            // Failure to delete the temp directory is only logged and does not stop close.
            FileUtils.delete(tempDir);
        } catch (Exception e) {
            log.error(e); //cant cleanup tmp dir
        }

        if (indexFileFailure != null) {
            throw indexFileFailure;
        }
    }

    private void closeIndexFile() throws Exception {
        try (AutoLock l = indexFileLock.lockInterruptibly()) {
            // A null output stream means no index file is open, so there is nothing to flush.
            if (rowIndexOutputStream == null) {
                return;
            }
            // The finally closes the stream even if the flush fails; the flush exception still
            // propagates to close.
            try {
                flushRowIndexFile();
            } finally {
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
            }
            if (rowIndexTransaction != null) { // wait for commit
                return;
            }

            // Up to 1000 flushed rows the file is truncated to the tracked rowIndexFileSize; above
            // that a pool index file is built from the collected unique values and counts.
            if (flushedRowsIndexFileCount.get() <= 1000) {
                FileUtils.truncate(indexFile, rowIndexFileSize);
            } else {
                createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds,
                        uniqueEnsembleMemberLists,
                        lastScanTime, rowIndexCounts, indexedRowsCount.get(), compressedRowCount,
                        CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact,
                        indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
            }
        }
    }

}
