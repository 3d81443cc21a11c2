/*
 * Reads time series rows from a database through an ExtendedDataSource, splitting a list of local
 * int ids into ranges that are each queried with their own prepared statement. searchRows either
 * walks the ranges in order on one connection, or hands them to a thread pool whose callables each
 * open their own connection and buffer a range's rows in a MemoryResultSet; the calling thread
 * then scans those buffers as they complete. SQLRecoverableException leads to a retry instead of a
 * failure. Atomic and volatile counters track bytes read and rows loaded for progress. A volatile
 * flag lets a search stop early while an event dispatch request is running. Blobs can also be read
 * from temporary cache files kept per system activity descriptor.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExtendedExecutorCompletionService;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.MemoryResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {


    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Atomic because worker callables add chunk sizes from pool threads while other threads may
     * read it.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);

    /**
     * Plain long, only updated in getTemporaryTimeSeriesBlob; counts row sizes served from cache
     * files rather than queries.
     */
    private long loadedCacheFileBytes = 0;

    private long reloadedBytes = 0;

    private final ExtendedDataSource dataSource;

    private final ThreadPoolExecutor readExecutorService;

    /**
     * Volatile so searches running on other threads see it; when set, searches called with
     * breakOnEdtRequest stop and return false.
     */
    private volatile boolean eventDispatchRequestRunning =false;

    /**
     * Total rows expected by the current full scan, used with progressRowIndex; reset to 0 when
     * the scan ends.
     */
    private volatile int progressRowCount=0;

    /**
     * Incremented from worker threads once per row loaded into a MemoryResultSet.
     */
    private final AtomicInteger progressRowIndex=new AtomicInteger(0);

    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();

    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles=new HashMap<>();

    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles=new HashMap<>();

    /**
     * Always placed in the last slot of the array built by getTemporaryFiles.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
        // The +1 reserves the final slot for the integration cache file. For example, two
        // temporary, one IFD and zero SSD files give an array of four.
        int size=temporaryTimeSeriesFiles.size()+ifdTimeSeriesFiles.size()+ssdTimeSeriesFiles.size()+1;
        TimeSeriesBlobsRandomAccessFile[] res=new TimeSeriesBlobsRandomAccessFile[size];
        int i=0;
        for (TimeSeriesBlobsRandomAccessFile file:temporaryTimeSeriesFiles.values()) res[i++]=file;
        for (TimeSeriesBlobsRandomAccessFile file:ifdTimeSeriesFiles.values()) res[i++]=file;
        for (TimeSeriesBlobsRandomAccessFile file:ssdTimeSeriesFiles.values()) res[i++]=file;
        res[i]=directDatabaseAndArchiveIntegrationCacheFile;
        return res;
    }

    private TimeSeriesBlob getTemporaryTimeSeriesBlob(TimeSeriesBlobsRandomAccessFile[] tempFiles, int localIntId,
                                        TimeSeriesGroup timeSeriesGroup, Period period,
                                        SystemActivityDescriptors systemActivityDescriptors,
                                        TaskRunDescriptors taskRunDescriptors,
                                        ModifierDescriptors modifierDescriptors) throws Exception {
        // Files are tried in array order and the first non-null blob wins, so the integration
        // cache file is consulted last.
        for (TimeSeriesBlobsRandomAccessFile tempFile:tempFiles) {
            try {
                TimeSeriesBlob res = tempFile.readBlob(localIntId, timeSeriesGroup, period, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors);
                if (res==null) continue;
                long databaseRowSizeWithoutBlobAndGroup=res.getDatabaseRowSizeWithoutBlobAndGroup();
                loadedCacheFileBytes += databaseRowSizeWithoutBlobAndGroup;
                reloadedBytes += databaseRowSizeWithoutBlobAndGroup;
                return res;
            } catch (IOException e) {
                log.error(e.getMessage(),e);
                // A file that fails to read is cleared and the search moves on to the next file.
                // If every file misses or fails, the method returns null.
                tempFile.clear();
            }
        }
        return null;
    }

    private boolean searchRows(LocalIntIdList localIntIdList, TimeSeriesBlob[] blobs,long totalBlobSizePerQuery, Query query, SearchCallBack callBack, boolean breakOnEdtRequest) throws Exception {
        // Checked before any work, so a pending event dispatch request aborts the search with
        // false rather than an empty success.
        if (breakOnEdtRequest && eventDispatchRequestRunning) return false;
        if (localIntIdList.isEmpty()) return true;
        // Ranges are computed once, outside the retry loop, so every retry reuses the same split.
        IntRange[] ranges = getPreparedStatementLocalIntIdListRanges(localIntIdList,blobs,callBack, totalBlobSizePerQuery);
        //noinspection InfiniteLoopStatement
        for (;;) {
            try {
                // One connection and in-order ranges are used for blob queries, a single range, an
                // embedded source, or when running on the event dispatch thread.
                // createExecuteQueryCallable asserts it is not on that thread.
                if (query==Query.INCLUDING_BLOBS || ranges.length==1 || dataSource.isEmbedded() || ThreadUtils.isEventDispatchThread()) {
                    try (ExtendedConnection connection = dataSource.getConnection()) {
                        return singleThreadedSearchRows(connection, localIntIdList, ranges, query, callBack, breakOnEdtRequest);
                    }
                } else {
                    // Long.MIN_VALUE as parent creation time means no pooled connection is old
                    // enough to be rolled back in the callable.
                    return multiThreadedSearchRows(localIntIdList, ranges, query, callBack, null, null, null, null, null,Long.MIN_VALUE, breakOnEdtRequest, readExecutorService,null);
                }
            } catch (SQLRecoverableException ignored) { }
        }
    }

    private boolean singleThreadedSearchRows(ExtendedConnection connection,LocalIntIdList localIntIdList, IntRange[] ranges, Query query, SearchCallBack callBack, boolean breakOnEdtRequest) throws SQLException {
        for (IntRange range:ranges) {
            try (ExtendedPreparedStatement statement = connection.prepareStatement(getSearchSql(localIntIdList, range,query,callBack))) {
                putPreparedStatementLocalIntIds(query,localIntIdList,range,callBack,statement);
                // Checked after binding and before executing, so an interrupted search never sends
                // the query of the current range.
                if (breakOnEdtRequest && eventDispatchRequestRunning) return false;
                try (ExtendedResultSet resultSet = statement.executeQuery()) {
                    boolean successFull = scan(localIntIdList, range, resultSet, callBack, breakOnEdtRequest);
                    if (!successFull) return false;
                }
            }
            // Called only after the range's result set is fully scanned and closed.
            if (callBack!=null) callBack.rangeFinished(range);
        }
        return true;
    }

    private boolean multiThreadedSearchRows(LocalIntIdList localIntIdList, IntRange[] ranges, Query query, SearchCallBack callBack, InternalScanCallBack internalCallBack, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, IntLongMap lastMinutesLocalIntIds, long parentConnectionCreationTime,boolean breakOnEdtRequest, ThreadPoolExecutor executorService,Lock lock) throws Exception {
        if (ranges.length==0) return true;
        ExtendedExecutorCompletionService<Box<MemoryResultSet, IntRange>> completionService=new ExtendedExecutorCompletionService<>(executorService);
        boolean successful=false;
        try {
            // request range async calls, at most 9 queries in flight
            int j=0;
            // Example: with 20 ranges, ranges 0 to 8 are submitted here. The loop below then adds
            // one range before each take.
            for (int i=0, n = Math.min(ranges.length,9); i < n; i++) {
                completionService.submit(createExecuteQueryCallable(localIntIdList, ranges[j++], query,callBack, parentConnectionCreationTime));
            }
            for (int i=0;i<ranges.length;i++) {
                // launch next
                if (j<ranges.length) completionService.submit(createExecuteQueryCallable(localIntIdList, ranges[j++],query,callBack, parentConnectionCreationTime));
                // Results arrive in completion order, not range order, so callBack.rangeFinished
                // may see ranges out of sequence.
                Box<MemoryResultSet, IntRange> box = ThreadUtils.take(completionService);
                MemoryResultSet memoryResultSet = box.getObject0();
                IntRange range = box.getObject1();
                // Continue-scan queries go to the internal callback with the descriptors; all
                // other queries go to the search callback, whose success result is not used here.
                if (query == Query.CONTINUE_SCAN || query == Query.CONTINUE_SCAN_COMMITTED_MODIFIERS) {
                    scan(memoryResultSet, internalCallBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lastMinutesLocalIntIds, parentConnectionCreationTime, lock);
                } else {
                    scan(localIntIdList, range, memoryResultSet, callBack, breakOnEdtRequest);
                }
                if (callBack!=null) callBack.rangeFinished(range);
                if (breakOnEdtRequest && eventDispatchRequestRunning) return false;
            }
            successful = true;
            return true;
        } finally {
            // On an early return or an exception, outstanding queries are cancelled. waitForAll
            // still runs on every path, so no worker outlives this call.
            if (!successful) completionService.cancelAll(true);
            completionService.waitForAll();
        }
    }

    private Callable<Box<MemoryResultSet, IntRange>> createExecuteQueryCallable(LocalIntIdList localIntIdList, IntRange range ,Query query, SearchCallBack callBack, long parentConnectionCreationTime) {
        // The SQL is built on the calling thread; only binding and execution run on the worker.
        String sql=getSearchSql(localIntIdList, range,query,callBack);
        assert !ThreadUtils.isEventDispatchThread();
        // create new database connection for the thread
        Thread parentThread=Thread.currentThread();
        return () -> {
            for (;;) {
                try (ExtendedConnection connection=dataSource.getConnection(parentThread)) {
                    // A connection created no later than the parent's connection is rolled back
                    // first, presumably so it sees data at least as fresh as the parent.
                    if (connection.getCreationTime()<=parentConnectionCreationTime) connection.rollback();
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(sql);) {
                        putPreparedStatementLocalIntIds(query,localIntIdList,range,callBack,statement);
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            MemoryResultSet memoryResultSet= new MemoryResultSet(resultSet,sql) {
                                @Override
                                protected void loadRow(ResultSet resultSet) throws SQLException {
                                    super.loadRow(resultSet);
                                    progressRowIndex.incrementAndGet();
                                }

                                @Override
                                protected byte[][] readChunks(ResultSet resultSet, int columnIndex) throws SQLException {
                                    byte[][] res = super.readChunks(resultSet, columnIndex);
                                    if (res != null)
                                        bytesRead.addAndGet(ByteArrayUtils.countElements(res));
                                    return res;
                                }
                            };
                            // The statement and result set are closed once this Box is returned,
                            // so the scan afterwards reads only what the MemoryResultSet loaded.
                            return new Box<>(memoryResultSet, range);
                        }
                    }
                } catch (SQLRecoverableException e) {
                    if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            }
        };
    }

    /**
     * Scans all rows of the sorted id list including blobs, handing each row to fullScanRow. The
     * caller's list is sorted in place first, and an empty list returns without touching progress
     * counters. A recoverable SQL error in found is rethrown so searchRows restarts the search.
     * Other errors are handed to the result set through error instead of stopping the scan.
     * Progress runs from 0 to countBlobs() and the total is reset to 0 in every case. The limit
     * per query is 5 MiB (5,242,880 bytes) when blobs are inline or the source is not embedded,
     * otherwise unlimited. INCLUDING_BLOBS forces the single-threaded path, and breakOnEdtRequest
     * is false, so an event dispatch request never interrupts this scan.
     */
    @Override
    public void scanFull(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, LocalIntIdList localIntIdList, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean sendBlobs,ReentrantLock lock) throws DataStoreException {
        ensureOpen();
        if (localIntIdList.isEmpty()) return;
        localIntIdList.sort();

        SearchCallBack callBack= new SearchCallBack() {

            @Override
            public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) throws SQLRecoverableException {
                TimeSeriesGroup timeSeriesGroup=localIntIdList.getTimeSeriesGroup(pos);
                assert timeSeriesGroup != null;
                try {
                    fullScanRow(resultSet, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, localIntIdList, pos, rowScanCallBack, sendBlobs,lock);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }

            @Override
            public boolean include(LocalIntIdList localIntIdList, int pos) {
                return true;
            }

            @Override
            public void rangeFinished(IntRange range) {

            }
        };
        progressRowCount=countBlobs();
        progressRowIndex.set(0);

        long totalBlobsSize=dataSource.isBlobInline() || !dataSource.isEmbedded() ? 5*1024*1024 : Long.MAX_VALUE;

        try {
            searchRows(localIntIdList,null, totalBlobsSize, Query.INCLUDING_BLOBS,callBack, false);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            progressRowCount=0;
        }
    }

}
