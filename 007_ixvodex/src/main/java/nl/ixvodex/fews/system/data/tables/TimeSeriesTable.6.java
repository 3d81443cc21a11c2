/*
 * Keeps time series blob data that lives in a database table and in a local row index file. Blob
 * bytes and blob handles are fetched by turning a list of row ids into small index ranges, binding
 * each range's ids to a prepared statement and passing each result row back to a callback. The
 * index gives the blob's position in the caller's array. Rows from full scans are passed one by
 * one to an internal callback under a compaction lock. The index file is appended to under
 * indexFileLock, rewritten by compaction into a temporary file that then replaces it, and flushed
 * and closed in close().
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.LongPredicate;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Both tracking sets stay null unless assigned elsewhere, and the mark methods then return
     * false, so nothing is counted as reloaded.
     */
    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;

    /**
     * Volatile so that the empty set swapped in by compaction is seen by other threads.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();

    /**
     * Selects what a search statement fetches; for CONTINUE_SCAN the parameters are range bounds
     * or earlier row ids rather than the ids of a row list.
     */
    private enum Query
    {
        ONLY_BLOBS, ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS, INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Receives the decoded fields of one index or table row; compaction uses it to copy each
     * surviving row into the new index file.
     */
    private interface InternalScanCallBack
    {
        void found(long localIntId, TimeSeriesGroup group, String moduleInstanceId, Ensemble ensemble,
                   Period period, long localModificationTime, SystemActivityDescriptor systemActivityDescriptor,
                   TaskRunDescriptor taskRunDescriptor, long localAvailableTime,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Returns true at once when there is nothing to load, and otherwise returns the result of
     * searchRows.
     */
    private boolean loadBytesFromTable(final TimeSeriesBlob[] timeSeriesBlobs,
                                       final TimeSeriesQueries timeSeriesQueries,
                                       boolean wait, AutoLock compactOrCloseLock) throws Exception
    {
        // Rows are added in array order, so the index handed to found() is also the position of
        // the blob in timeSeriesBlobs.
        final RowIdList rowIdList = new RowIdList(timeSeriesBlobs.length);
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
        {
            assert timeSeriesBlob.isLoadRequired(timeSeriesQueries);
            assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(timeSeriesBlob);
            rowIdList.add(timeSeriesBlob.getRowId(), timeSeriesBlob.getTimeSeriesGroup(), timeSeriesBlob
                    .getModuleInstanceId(), timeSeriesBlob.getEnsembleMembers(), timeSeriesBlob.getPeriod());
        }

        if (rowIdList.isEmpty())
            return true;

        // The type name is compared with the literal "Derby"; only that database type gets the
        // extra already-loaded check in found().
        final boolean derby = TextUtils.equals(dataSource.getLocal().getTypeName(), "Derby");

        SearchCallBack searchCallBack = new SearchCallBack()
        {
            @Override
            public void found(RowIdList rowIdList, int index, ExtendedResultSet resultSet) throws SQLException
            {
                final TimeSeriesBlob myTimeSeriesBlob = timeSeriesBlobs[index];

                assert myTimeSeriesBlob.isLoadable();
                assert rowIdList.getRowId(index) == myTimeSeriesBlob.getRowId();

                if (derby)
                {
                    // Another load may have filled this blob since the list was built, so its
                    // bytes are not read a second time.
                    if (!myTimeSeriesBlob.isLoadRequired(timeSeriesQueries))
                        return; // series is already loaded, skip it
                }

                try
                {
                    InputStream inputStream = resultSet.getBinaryStream("blob");
                    if (null == inputStream)
                    {
                        // A null stream means the row has no blob; it is logged and skipped, and
                        // the blob keeps its load-required state.
                        String msg = "Blob is null for globalRowId " + myTimeSeriesBlob.getRowId();
                        log.error(msg);
                        return;
                    }
                    InputStream cachedStream;
                    try
                    {
                        // The database stream is closed in the finally below as soon as caching is
                        // done, so the bytes are loaded from the returned stream, not from the
                        // result set.
                        cachedStream = cache(myTimeSeriesBlob, new UnsyncBufferedInputStream(inputStream), true);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    assert cachedStream != null;

                    try
                    {
                        myTimeSeriesBlob.loadBytes(cachedStream, timeSeriesQueries, compactOrCloseLock);
                    }
                    catch (Exception e)
                    {
                        // The blob is marked failed and the row is analysed before the exception
                        // is rethrown, so the outer catch still reports it through
                        // resultSet.error.
                        myTimeSeriesBlob.markLoadFailed();
                        analyseBlobCorruption(resultSet, myTimeSeriesBlob, e, compactOrCloseLock);
                        throw e;
                    }
                    finally
                    {
                        cachedStream.close();
                    }
                    // The size is read after loadBytes. It is added to reloadedBytes only when
                    // markBytesLoaded says this row id was loaded before.
                    long blobSize = myTimeSeriesBlob.getSize();
                    if (markBytesLoaded(myTimeSeriesBlob))
                        reloadedBytes += blobSize;
                }
                catch (Exception e)
                {
                    // Errors are reported on the result set instead of being thrown, so the
                    // remaining rows in the range are still processed.
                    resultSet.error(e);
                }

            }

            @Override
            public boolean include(RowIdList rowIdList, int index)
            {
                return true;
            }

            @Override
            public void rangeFinished(LongRange longRange)
            {
            }
        };
        // The third argument caps the blob bytes per statement range. When blobs are inline or the
        // database is not embedded, the cap is 131072 and ranges are also split by size. Otherwise
        // Long.MAX_VALUE leaves only the 20-row limit.
        return searchRows(rowIdList, timeSeriesBlobs,
                dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded()
                        ? 131072
                        : Long.MAX_VALUE, Query.ONLY_BLOBS, searchCallBack, wait);
    }

    /**
     * Returns false when tracking is off, and true when the blob was once loaded or was already in
     * the referenced set, because add then returns false.
     */
    private boolean markReferenceLoaded(TimeSeriesBlob blob)
    {
        if(blobsOnceReferenced == null)
            return  false;
        if(blobsOnceLoaded.contains(blob.getRowId()))
            return true;
        return ! blobsOnceReferenced.add(blob.getRowId());
    }

    /**
     * Moves the id from the referenced set to the loaded set. Returns true when add returns false,
     * meaning the bytes of this row were loaded before.
     */
    private boolean markBytesLoaded(TimeSeriesBlob blob)
    {
        if(blobsOnceLoaded == null)
            return  false;
        blobsOnceReferenced.remove(blob.getRowId());
        return ! blobsOnceLoaded.add(blob.getRowId());
    }

    /**
     * Sum of blob sizes loaded again for rows already loaded once; it is updated without locking.
     */
    private long reloadedBytes = 0;
    /**
     * Starts at DateUtils.YEAR1900 and is captured by compaction before it writes the new pool
     * index file.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;

    /**
     * Only blobs whose handle is -1 are queried. Their handles are set from the "blob" column of
     * the matching rows.
     */
    private void updateBlobHandles(TimeSeriesBlob[] timeSeriesBlobs, boolean wait) throws Exception
    {
        if (!containsAvailableBlobWithoutHandle(timeSeriesBlobs))
            return;

        // Handleless blobs are packed at the start of this array in the same order as rowIdList,
        // so a callback index maps straight to its blob.
        final TimeSeriesBlob[] handlelessBlobs = new TimeSeriesBlob[timeSeriesBlobs.length];
        RowIdList rowIdList = new RowIdList(timeSeriesBlobs.length);
        int count = 0;
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
        {
            if (timeSeriesBlob.getBlobHandle() == -1L)
            {
                handlelessBlobs[count++] = timeSeriesBlob;
                rowIdList.add(timeSeriesBlob.getRowId(), timeSeriesBlob.getTimeSeriesGroup(), timeSeriesBlob
                        .getModuleInstanceId(), timeSeriesBlob.getEnsembleMembers(), timeSeriesBlob.getPeriod());
            }
        }

        assert !rowIdList.isEmpty();
        SearchCallBack searchCallBack = new SearchCallBack()
        {
            @Override
            public void found(RowIdList rowIdList, int index, ExtendedResultSet resultSet) throws SQLException
            {
                long rowId = rowIdList.getRowId(index);
                long blobHandle = resultSet.getBlobHandle("blob");
                if (blobHandle == -1L)
                {
                    // The row was found but has no handle; the blob keeps -1 and the rest of the
                    // batch goes on.
                    log.error("Can not find blob handle for " + rowId);
                    return;
                }
                assert rowId == handlelessBlobs[index].getRowId();
                handlelessBlobs[index].setBlobHandle(blobHandle);
            }

            @Override
            public boolean include(RowIdList rowIdList, int index)
            {
                return true;
            }

            @Override
            public void rangeFinished(LongRange longRange)
            {
            }
        };
        // Passing null blobs makes range building count each row as 256*1024 bytes, but the
        // Long.MAX_VALUE cap means only the 20-row limit splits ranges. The boolean result is not
        // used here.
        searchRows(rowIdList, null, Long.MAX_VALUE, Query.ONLY_BLOBS, searchCallBack, wait);
    }

    private static boolean containsAvailableBlobWithoutHandle(final TimeSeriesBlob[] timeSeriesBlobs)
    {
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs)
        {
            if (timeSeriesBlob.getBlobHandle() == -1L)
                return true;
        }
        return false;
    }

    /**
     * Splits the list into ranges of list indices, not row ids. Each range spans at most 20
     * positions, and one is closed once its bytes exceed prefetchMaxBlobBytes. Example with cap
     * 131072 and 100000-byte blobs: index 0 starts at 100000, index 1 brings it to 200000, index 2
     * sees 200000 > 131072, so [0,1] is closed and [2,...] starts.
     */
    private LongRange[] getPreparedStatementRowIdListRanges(RowIdList rowIdList,
                                                            TimeSeriesBlob[] timeSeriesBlobs,
                                                            SearchCallBack searchCallBack,
                                                            long prefetchMaxBlobBytes)
    {
        long minRowId = rowIdList.getRowId(0);
        long previousRowId = minRowId;
        long maxRowId = -1;
        long rangeSize = -1;

        int startIndex = -1;
        int endIndex = -1;

        LongRange[] ranges = new LongRange[10];
        int rangeCount = 0;
        for (int i = 0, n = rowIdList.size(); i < n; i++)
        {
            long rowId = rowIdList.getRowId(i);
            // Negative row ids and rows the callback excludes never start or extend a range.
            // Skipped positions still count toward the 20-position span.
            if (rowId < 0)
                continue;

            if (!searchCallBack.include(rowIdList, i))
                continue;

            if (startIndex == -1)
            {
                startIndex = i;
                endIndex = i;
                rangeSize = timeSeriesBlobs == null ? 256 * 1024 : timeSeriesBlobs[i].getSize();
            }
            else
            {
                assert (rowId >= previousRowId);
                // The size test uses the bytes gathered before this row, so the row that crosses
                // the cap stays in the current range.
                if (((i - startIndex) >= 20) || rangeSize > prefetchMaxBlobBytes)
                {
                    assert previousRowId >= minRowId;
                    ranges = LongRange.clasz.ensureCapacity(ranges, rangeCount + 1);
                    // The range ends at i - 1 and the current row opens the next one. Its size is
                    // added below after rangeSize is reset to 0.
                    ranges[rangeCount++] = LongRange.create(startIndex, i - 1);
                    maxRowId = previousRowId;

                    minRowId = rowId;

                    startIndex = i;
                    rangeSize = 0;
                }
                rangeSize += timeSeriesBlobs == null ? 256 * 1024 : timeSeriesBlobs[i].getSize();
                previousRowId = rowId;
                endIndex = i;
            }
        }
        // The last open range is added only when its last row id differs from the one at which the
        // previous range was closed.
        if (startIndex != -1 && (maxRowId != previousRowId))
        {
            ranges = LongRange.clasz.ensureCapacity(ranges, rangeCount + 1);
            ranges[rangeCount++] = LongRange.create(startIndex, endIndex);
        }
        // The array grows from 10 through ensureCapacity and is trimmed here to the exact number
        // of ranges.
        ranges = LongRange.clasz.resizeArray(ranges, rangeCount);
        return ranges;
    }

    private static void putPreparedStatementRowIds(Query query,
                                                   RowIdList rowIdList, LongRange range, long[] previousRowIds,
                                                   SearchCallBack searchCallBack,
                                                   ExtendedPreparedStatement ps) throws SQLException
    {
        assert (range.getMinInt() >= 0);

        // Continue-scan statements use range min and max as parameters 1 and 2, or, when given,
        // every earlier row id in order from parameter 1.
        if (query == Query.CONTINUE_SCAN)
        {
            assert (rowIdList == null);
            if (previousRowIds == null)
            {
                ps.setLong(1, range.getMinInt());
                ps.setLong(2, range.getMaxInt());
                return;
            }
            for (int i = 0; i < previousRowIds.length; i++)
            {
                ps.setLong(i + 1, previousRowIds[i]);
            }
            return;
        }
        assert (rowIdList != null);
        assert (range.getMaxInt() < rowIdList.size());
        // Parameters are cleared and then numbered from 1 with the ids of included indices only,
        // so the count bound equals the number of included rows in the range.
        ps.clearParameters();
        int pos = 1;
        for (int i = (int) range.getMinInt(), n = (int) range.getMaxInt(); i <= n; i++)
        {
            if (searchCallBack.include(rowIdList, i))
            {
                long rowInt = rowIdList.getRowId(i);
                ps.setLong((pos++), rowInt);
            }
        }
    }

    /**
     * Always returns true. Failing rows are reported on the result set rather than ending the
     * scan.
     */
    private static boolean scan(RowIdList rowIdList, LongRange range, ExtendedResultSet resultSet,
                                SearchCallBack searchCallBack)
            throws SQLException
    {
        int start = (int) range.getMinInt();
        int count = (int) (range.getMaxInt() - range.getMinInt() + 1);
        long previousRowId = -1;
        while (resultSet.next())
        {
            try
            {
                // findColumn is given both column names, and the id is read from the column it
                // returns.
                long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
                assert (!resultSet.wasNull());
                // Only back-to-back repeats are caught, so this relies on the result being ordered
                // by row id.
                if (rowId == previousRowId)
                {
                    log.warn("duplicate global row id found " + rowId);
                    continue;
                }
                previousRowId = rowId;

                // The search is limited to the range's own slice of the list, start through start
                // + count - 1; a row outside it is an error for that row.
                int index = rowIdList.indexOf(start, count, rowId);
                if (index == -1)
                    throw new IllegalStateException("index == -1");
                searchCallBack.found(rowIdList, index, resultSet);
            }
            catch (Exception e)
            {
                // Rows whose error message contains "Record is deleted" are skipped without being
                // reported.
                if (e.getMessage() != null && e.getMessage().contains("Record is deleted"))
                    continue;

                // do not throw, report the error and continue with the next row
                resultSet.error(e);
            }
        }
        return true;
    }

    /**
     * Returns the ids whose modification or available time is at or after the given time, leaving
     * out ids already in rowIds and any id read as -1.
     */
    private RowIdSet getNewRowIds(long localModificationTime) throws SQLException
    {
        final RowIdSet newRowIds = new RowIdSet();
        dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime]>=?",
                localModificationTime), s -> ((ExtendedPreparedStatement) s).setLong(1, localModificationTime), rs ->
        {
            long rowId = ((ExtendedResultSet) rs).getLong(1);
            if (rowId != -1)
                newRowIds.add(rowId);
        });
        // rowIds is shared with compaction, which also locks on it, so the removal sees a
        // consistent set.
        synchronized (rowIds)
        {
            newRowIds.removeAll(rowIds);
        }

        return newRowIds;
    }

    /**
     * Returns -1 for an empty result. Otherwise it returns the largest row id read, including ids
     * of rows later skipped or failed.
     */
    private long scan(ExtendedResultSet resultSet, TimeSeriesGroup[] groups, InternalScanCallBack scanCallBack,
                      SystemActivityDescriptors systemActivityDescriptors,
                      TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
                      long localAvailableTime, AutoLock compactLock)
            throws SQLException
    {
        if (!resultSet.next())
            return -1;

        long lastRowId = -1;

        // The whole pass runs under the compact lock, so compaction cannot run while rows are
        // handed to the callback.
        try (AutoLock lock = compactLock.lockInterruptibly())
        {
            int i = -1;
            do
            {
                // The row index goes up before the try, so rows skipped by continue or lost to
                // errors still keep groups[i] lined up with the result row.
                i++;
                try
                {
                    final long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
                    if (rowId > lastRowId)
                        lastRowId = rowId;

                    // lastRowId has already been updated from the value just read when a null id
                    // is reported here.
                    if (resultSet.wasNull())
                        throw new SQLException("Int id was null");

                    synchronized (duplicateRowIds)
                    {
                        // A continue inside a do-while jumps to the resultSet.next() condition, so
                        // the loop moves on to the next row.
                        if (duplicateRowIds.contains(rowId))
                            continue; //skip row
                    }

                    // Rows from an in-memory result set are not counted in progressRowIndex.
                    if (!(resultSet instanceof MemoryResultSet))
                        progressRowIndex.incrementAndGet();

                    scanRow(resultSet, groups == null ? null : groups[i], systemActivityDescriptors,
                            taskRunDescriptors, modifierDescriptors, scanCallBack, rowId, localAvailableTime);
                }
                catch (Exception e)
                {
                    resultSet.error(e);
                }
            }
            while (resultSet.next());

            // When groups is given, it must have exactly one entry per result row.
            assert (groups == null || i == groups.length - 1);
            return lastRowId;
        }
    }

    private boolean closed = false;

    @Override
    public void close() throws Exception
    {
        // The closed flag makes a second call do nothing.
        if (closed)
            return;
        closed = true;
        // The index file is flushed and closed before the cache files are removed.
        closeIndexFile();
        // shutdown() stops new read tasks but does not wait for running ones.
        if(readExecutorService != null)
            readExecutorService.shutdown();
        if (directDatabaseAndArchiveIntegrationCacheFile != null)
        {
            directDatabaseAndArchiveIntegrationCacheFile.removeTemporary();
            directDatabaseAndArchiveIntegrationCacheFile.close();
        }
        // Files in all three maps are deleted, together with bytesMemoryCache, but only the
        // temporary map is cleared afterwards.
        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
        temporaryTimeSeriesFiles.clear();
    }

    private void closeIndexFile() throws Exception
    {
        // All work is done under indexFileLock, which also guards compaction and the append
        // stream.
        try (AutoLock lock = indexFileLock.lockInterruptibly())
        {
            if (rowIndexOutputStream == null)
                return;
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            // When a row index transaction exists, the file is left as it is once the stream is
            // closed.
            if (rowIndexTransaction != null)
                return;

            // With at most 1000 flushed rows, the file is cut back to rowIndexFileSize and no new
            // pool index file is written.
            if (flushedRowsIndexFileCount <= 1000)
            {
                FileUtils.truncate(indexFile, rowIndexFileSize);
                return;
            }

            // Beyond that threshold, a pool index file is written from the current unique lists,
            // counts and compaction state.
            createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds,
                    uniqueEnsembleMemberLists, lastScanTime, rowIndexCounts, indexedRowsCount, compressedRowCount,
                    CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact,
                    indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
        }
    }

    /**
     * Row ids known to this table; every shown access locks on the set itself.
     */
    private final RowIdSet rowIds = new RowIdSet();
    private volatile int flushedRowsIndexFileCount = 0;
    private volatile UniqueList<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final ThreadPoolExecutor readExecutorService;
    /**
     * Row ids that scanning skips; access is synchronized on the set.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    private boolean initialScanFinished = false;

    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    private final File indexFile;
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    /**
     * Index rows queued but not yet written; compaction keeps their ids in the returned set.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    private final AutoLock indexFileLock = new AutoLock();

    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * One count per group; entries equal to zero are left out when distinct groups are counted.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    private long rowIndexFileSize = 0;
    private int indexedRowsCount = 0;
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    @Override
    public boolean isCompactIndexFilesRequired() throws Exception
    {
        // Precondition: the initial scan must be finished, or an IllegalStateException is thrown.
        if (!initialScanFinished)
            throw new IllegalStateException("!initialScanFinished");

        if (dataSource.getLocal().getCurrentServerTime() - lastCompactIndexFilesTime < 3600000L)
            return false; // at most one compaction per hour

        if (0 == indexedRowsCount)
            return false;

        long fileLength = indexFile.length();

        long sizeSinceCompact = fileLength - indexFileSizeAfterLastCompact;
        // Example: a 10 MiB file that was 7 MiB after the last compaction has grown 3 MiB, which
        // is more than 2 MiB and more than 2.5 MiB, so compaction is required.
        if (sizeSinceCompact > 2 * 1024 * 1024 && sizeSinceCompact > fileLength / 4)
            return true;

        // Example: counts [3, 0, 5] give 3 - 1 = 2 distinct groups.
        int distinctGroupCount = rowIndexCounts.length - IntArrayUtils.count(rowIndexCounts, 0);
        // The group test needs more than 100 new groups since the last compaction, and growth in
        // bytes above a quarter of the group count.
        return distinctGroupCount - indexFileGroupCountAfterLastCompact > 100 && sizeSinceCompact > (distinctGroupCount / 4);
    }

    @Override
    public long getLastCompactIndexFilesTime()
    {
        return lastCompactIndexFilesTime;
    }

    @Override
    public RowIdSet compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors,
                                      TaskRunDescriptors taskRunDescriptors) throws Exception
    {
        if (!initialScanFinished)
            throw new IllegalStateException("!initialScanFinished");

        RowIdSet result;
        try (AutoLock lock = indexFileLock.lockInterruptibly())
        {
            // The scan time is read before the flush so the pool index file records the time that
            // matches the rows written.
            long lastScanTime = this.lastScanTime;
            flushRowIndexFile();
            RowIdSet databaseRowIds = new RowIdSet();
            // Only rows whose ids are in databaseRowIds are copied by scanRowIndexFile into the
            // new file.
            findDatabaseRowIds(databaseRowIds);
            // the index file is rewritten to a temporary file that replaces it when complete
            File tmpFile = new File(indexFile + ".tmp");
            boolean replaced = false;
            try
            {
                // The append stream is closed before the rewrite. The finally below reopens it on
                // every path, including failure.
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                // New unique lists are filled by the copy, so periods, prefixes, module ids and
                // ensembles no longer referenced drop out.
                UniqueList<Period> periods = new UniqueList<>(uniquePeriods.size());
                UniqueList<String> taskRunIdPrefixes = new UniqueList<>(uniqueTaskRunIdPrefixes.size());
                UniqueList<String> moduleInstanceIds = new UniqueList<>(uniqueModuleInstanceIds.size());
                UniqueList<Ensemble> ensembleMemberLists = new UniqueList<>(uniqueEnsembleMemberLists.size());
                int[] counts = new int[rowIndexCounts.length];
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock,
                             tmpFile, transaction, "TimeSeriesTableCache", "7.01", schemaModificationTime))
                {
                    scanRowIndexFile((rowId,
                                      group,
                                      moduleInstanceId,
                                      ensemble,
                                      period,
                                      localModificationTime,
                                      systemActivityDescriptor,
                                      taskRunDescriptor,
                                      localAvailableTime,
                                      modifierDescriptor) ->
                            compactIndexAppendRowIndexFile(outputStream, periods, taskRunIdPrefixes, moduleInstanceIds,
                                    ensembleMemberLists, counts, rowId, group, moduleInstanceId, ensemble, period,
                                    localModificationTime, systemActivityDescriptor, taskRunDescriptor),
                            systemActivityDescriptors, taskRunDescriptors, databaseRowIds);
                    // The transaction is committed only after every surviving row has been written
                    // to the temporary file.
                    transaction.commit();
                }
                int groupCount = counts.length - IntArrayUtils.count(counts, 0);
                int rowCount = IntArrayUtils.sum(counts);
                long fileLength = CacheFileUtils.getFileLength(tmpFile);
                long currentServerTime = dataSource.getLocal().getCurrentServerTime();
                // Row count is passed both as indexed and compressed count, and file length both
                // as current size and size after compaction, since the new file holds only
                // compacted rows.
                createPoolIndexFile(periods, taskRunIdPrefixes, moduleInstanceIds, ensembleMemberLists, lastScanTime,
                        counts, rowCount, rowCount, fileLength, fileLength, groupCount, currentServerTime);
                // The index file is replaced only after the pool index file has been written.
                FileUtils.move(tmpFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                uniqueTaskRunIdPrefixes = taskRunIdPrefixes;
                uniqueModuleInstanceIds = moduleInstanceIds;
                uniqueEnsembleMemberLists = ensembleMemberLists;
                // Ensembles receives the new member lists so later lookups use the compacted
                // numbering.
                ensembles.setEnsembleMemberLists(ensembleMemberLists);
                uniquePeriods = periods;
                missingBlobs = new RowIdSet();
                indexedRowsCount = rowCount;
                compressedRowCount = rowCount;
                rowIndexCounts = counts;
                indexFileSizeAfterLastCompact = fileLength;
                rowIndexFileSize = fileLength;
                flushedRowsIndexFileCount = 0;
                lastCompactIndexFilesTime = currentServerTime;
                // Queued rows are not yet in the file, so their ids are added to keep them from
                // being dropped from rowIds below.
                for (RowIndexRow row : unflushedRowIndexRows)
                {
                    databaseRowIds.add(row.rowId);
                }
                synchronized (rowIds)
                {
                    // Non-negative ids missing from the database and the queue are removed;
                    // negative ids are always kept.
                    rowIds.removeAll((LongPredicate) rowId -> rowId >= 0L && !databaseRowIds.contains(rowId));
                    // replaced is set only at the end, so any earlier failure makes the finally
                    // delete the temporary file.
                    replaced = true;
                    result = databaseRowIds;
                }
            }
            finally
            {
                if (!replaced)
                    FileUtils.deleteIfExists(tmpFile);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
        return result;
    }

    @Override
    public long getLastScanTime()
    {
        return lastScanTime;
    }

    /**
     * Uses the database server clock, the same one compaction uses for its one-hour limit.
     */
    @Override
    public long getCurrentTime() throws Exception
    {
        return dataSource.getLocal().getCurrentServerTime();
    }

    @Override
    public void validateSchemaModificationTime() throws Exception
    {
        // A mismatch throws an Error rather than an Exception, so catch (Exception) blocks do not
        // stop it.
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal()))
            return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

    /**
     * Same check as above, but it reads the schema time through the given connection.
     */
    private void validateSchemaModificationTime(ExtendedConnection conn) throws Exception
    {
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(conn))
            return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

}
