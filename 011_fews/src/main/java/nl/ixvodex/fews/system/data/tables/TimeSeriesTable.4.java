/*
 * Fetches time series blobs by global row id, first from local blob files and then from the
 * database for rows those files lack. `get` checks the temporary, ifd and ssd files and the cache
 * file through `getTemporaryTimeSeriesBlob`, then passes the rows still missing to `searchRows`.
 * `searchRows` splits the row id list into ranges and runs one query per range on one of three
 * paths: single-threaded with blobs copied into memory, single-threaded on one connection, or
 * multithreaded through a completion service. Each result row goes to a `SearchCallBack`, and
 * progress is counted per finished range. While the volatile `eventDispatchRequestRunning` flag is
 * set, any search started with `applyEventDispatchRequest` stops and returns false.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Running total of the row sizes, without blob and group, of blobs served from local files; it
     * only grows here.
     */
    private long loadedCacheFileBytes = 0L;
    /**
     * Row ids that `get` strips from every request. Access is synchronized on the set itself, and
     * `scanFull` clears it.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * Grows both for local file hits and for database rows whose `markReferenceLoaded` returns
     * true.
     */
    private long reloadedBytes = 0L;

    private final ExtendedDataSource dataSource;
    private final ThreadPoolExecutor readExecutorService;
    /**
     * Used only for `CONTINUE_SCAN` queries when a range covers more than one row.
     */
    private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
    /**
     * Used only for `CONTINUE_SCAN` queries when a range covers exactly one row, whose row id then
     * comes from the range instead of a column.
     */
    private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;

    /**
     * Replaced with a new empty set at the start of each `scanFull`.
     */
    private RowIdSet corruptRowIds;
    /**
     * While true, searches that honour event dispatch requests stop at the next check and report
     * false; waits for connections or results poll it.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    /**
     * `get` throws until this becomes true.
     */
    private boolean initialScanFinished = false;

    /**
     * Number of rows the running search expects; reset to 0 when `get` or `scanFull` finishes.
     */
    private volatile int progressRowCount = 0;
    /**
     * Advanced by each finished range's size, so it reaches `progressRowCount` when all ranges are
     * done.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Together with the next two maps and the cache file, these are the local sources `get` reads
     * before the database, in the order built by `getTemporaryFiles`.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Returns blobs for the listed rows, local files first and the database for the rest. With
     * `deferLoading` it returns after the local pass, leaving a null slot for each row not found.
     * If a database search is cut short by an event dispatch request, the array is returned with
     * its nulls. Otherwise the nulls are removed, so the result can be shorter than the list.
     */
    @Override
    public TimeSeriesBlob[] get(ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList rowIdList, AutoLock sandboxReadLock, boolean deferLoading) throws Exception {
        if (!initialScanFinished) throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
        ensureOpen();
        // An empty list returns at once, before `missingBlobs` is touched.
        if (rowIdList.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();

        synchronized (missingBlobs) {
            rowIdList.remove(missingBlobs);
        }

        // Sorting puts equal ids next to each other for the duplicate check. Duplicates are only
        // logged and stay in the list.
        rowIdList.sort();
        if (rowIdList.containsDuplicates()) {
            log.error("TimSeriesTable.get Duplicate global row ids detected");
        }
        // One slot per listed row; a null slot means the row still has to be loaded.
        final TimeSeriesBlob[] emptyResult = new TimeSeriesBlob[rowIdList.size()];

        final TimeSeriesBlobsRandomAccessFile[] temporaryFiles = getTemporaryFiles();
        int missingElementCount = 0;
        final TaskRunDescriptors taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
        for (int i = 0; i < emptyResult.length; i++) {
            final long rowId = rowIdList.getRowId(i);
            final TimeSeriesBlob blob = getTemporaryTimeSeriesBlob(temporaryFiles, rowId, rowIdList.getTimeSeriesGroup(i), rowIdList.getModuleInstanceId(i), rowIdList.getEnsembleMembers(i), rowIdList.getPeriod(i), taskRunDescriptors, modifierDescriptors);
            // Negative row ids are not counted as missing. For ids [-1, 5], with 5 found in a
            // file, the count stays 0 and `removeNull` returns the one blob.
            if (blob == null && rowId >= 0) missingElementCount++;
            emptyResult[i] = blob;
        }
        // No database access is needed; only the slots of rows no source returned are dropped.
        if (missingElementCount == 0) return TimeSeriesBlob.clasz.removeNull(emptyResult);
        if (deferLoading) return emptyResult;

        // Runs for each row read from the database. A row id mismatch is logged, but the blob is
        // still stored at that index.
        final RowScanCallBack callBack = (rowIdList1, rowIndex, timeSeriesBlob, gzipInputStream, closeableColumnNameResultSet, autoLock) -> {
            assert rowIdList == rowIdList1;
            if (rowIdList.getRowId(rowIndex) != timeSeriesBlob.getRowId()) {
                log.error("RowScanCallBack  %d expected instead of %d", rowIdList.getRowId(rowIndex), timeSeriesBlob.getRowId());
            }

            emptyResult[rowIndex] = timeSeriesBlob;
            final long databaseRowSizeWithoutBlobAndGroup = timeSeriesBlob.getDatabaseRowSizeWithoutBlobAndGroup();

            // Bytes count as reloaded only when `markReferenceLoaded` reports true for this blob.
            if (markReferenceLoaded(timeSeriesBlob)) reloadedBytes += databaseRowSizeWithoutBlobAndGroup;
            // A blob with no content is cached with an empty byte array so later reads have an
            // entry. A failure here is logged and does not stop the scan.
            if (timeSeriesBlob.getSize() <= 0) {
                try {
                    cache(timeSeriesBlob, Clasz.byteArrays.emptyArray(), true, null);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        };
        try {
            // Progress covers only the rows still missing; the finally block resets it to 0 even
            // if the search throws.
            progressRowCount = missingElementCount;
            // With `Long.MAX_VALUE` reserved memory and blobs excluded, the rows are read as index
            // rows. The search honours event dispatch requests only off the event dispatch thread.
            // A false result means it was cut short, and the array is returned with its nulls.
            return searchRows(rowIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, new SearchCallBack() {
                @Override
                public boolean include(RowIdList rowIdList1, int rowIndex) {
                    // Only rows that no local blob file supplied are read from the database.
                    return emptyResult[rowIndex] == null;
                }

                @Override
                public void found(RowIdList rowIdList1, int rowIndex, long rowId, ExtendedResultSet resultSet) throws Exception {
                    fullScanRow(resultSet, taskRunDescriptors, modifierDescriptors, rowIdList1, rowIndex, callBack, false, reusableGZipInputStream, sandboxReadLock);
                }

                @Override
                public void beforeQuery() {
                    // Database access through the task run descriptors is turned off for the
                    // duration of the query and turned back on in `afterQuery`.
                    taskRunDescriptors.setDatabaseAccessEnabledUnderReadLock(false);
                }

                @Override
                public void afterQuery() {
                    taskRunDescriptors.setDatabaseAccessEnabledUnderReadLock(true);
                }

                @Override
                public void backupScannedModuleInstances(int timeSeriesChangePhase, int requestRowCount) {

                }

                @Override
                public void restoreScannedModuleInstances() {

                }

                @Override
                public void retryFailed() {

                }

                @Override
                public void failedImport(Exception e) {
                    log.debug("import failed", e);
                }

                @Override
                public void rangeFinished(LongRange range) {
                    // The cast assumes a range never holds more than `Integer.MAX_VALUE` rows.
                    progressRowIndex.addAndGet((int) range.size());
                }
            }, !ThreadUtils.isEventDispatchThread()) ? TimeSeriesBlob.clasz.removeNull(emptyResult) : emptyResult;
        } finally {
            progressRowCount = 0;
        }
    }

    /**
     * Builds the list of local sources: temporary, then ifd, then ssd files, then the cache file
     * in the extra last slot. `getTemporaryTimeSeriesBlob` skips null entries.
     */
    private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
        final TimeSeriesBlobsRandomAccessFile[] temporaryFiles = new TimeSeriesBlobsRandomAccessFile[temporaryTimeSeriesFiles.size() + ifdTimeSeriesFiles.size() + ssdTimeSeriesFiles.size() + 1];
        int i = 0;
        for (final TimeSeriesBlobsRandomAccessFile file : this.temporaryTimeSeriesFiles.values()) {
            temporaryFiles[i++] = file;
        }
        for (final TimeSeriesBlobsRandomAccessFile file : this.ifdTimeSeriesFiles.values()) {
            temporaryFiles[i++] = file;
        }
        for (final TimeSeriesBlobsRandomAccessFile file : this.ssdTimeSeriesFiles.values()) {
            temporaryFiles[i++] = file;
        }

        temporaryFiles[i] = this.directDatabaseAndArchiveIntegrationCacheFile;

        return temporaryFiles;
    }

    /**
     * Returns the blob from the first file that holds the row with a matching id, and null if none
     * does. Every hit adds its size to both byte counters.
     */
    private TimeSeriesBlob getTemporaryTimeSeriesBlob(final TimeSeriesBlobsRandomAccessFile[] temporaryFiles, final long rowId, final TimeSeriesGroup timeSeriesGroup, final String moduleInstanceId, final Ensemble ensemble, final Period period, final TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors) throws Exception  {
        for (TimeSeriesBlobsRandomAccessFile temporaryTimeSeriesFile : temporaryFiles) {
            if (temporaryTimeSeriesFile != null) {
                // Closed files are reopened only if they contain the row, and each reopen is
                // counted as an open ifd file.
                if (temporaryTimeSeriesFile.isClosed()) {
                    assert temporaryTimeSeriesFile.getBytesFile().getName().startsWith("ifd");
                    if (!temporaryTimeSeriesFile.contains(rowId)) continue;
                    incrementOpenIfdFilesCount();
                    temporaryTimeSeriesFile.reopen();
                }
                try {
                    final TimeSeriesBlob blob = temporaryTimeSeriesFile.readBlob(rowId, timeSeriesGroup, moduleInstanceId, ensemble, period, taskRunDescriptors, modifierDescriptors);
                    if (blob == null) continue;
                    // A blob with a different row id is logged and ignored, and the next file is
                    // tried.
                    if(blob.getRowId() != rowId) {
                        log.error("TimeSeriesTable.getTemporaryTimeSeriesBlob %d expected instead of %d", rowId, blob.getRowId());
                        continue;
                    }
                    final long databaseRowSizeWithoutBlobAndGroup = blob.getDatabaseRowSizeWithoutBlobAndGroup();
                    loadedCacheFileBytes += databaseRowSizeWithoutBlobAndGroup;
                    reloadedBytes += databaseRowSizeWithoutBlobAndGroup;
                    return blob;
                } catch (Exception e) {
                    log.error(e);
                    temporaryTimeSeriesFile.clear();
                }
            }
        }
        return null;
    }

    /**
     * Returns true when every range was queried and scanned. It returns false when an event
     * dispatch request stopped the search or no connection could be obtained while one was
     * pending.
     */
    private boolean searchRows(final RowIdList rowIdList, final TimeSeriesBlob[] emptyResult, final long reserveMemoryBytes, final Query query,
                               final SearchCallBack searchCallBack, final boolean applyEventDispatchRequest) throws Exception {
        if (applyEventDispatchRequest && eventDispatchRequestRunning) return false;
        if (rowIdList.isEmpty()) return true;

        // The ranges are computed once, so each retry after a recoverable SQL error repeats the
        // whole search from the first range.
        final LongRange[] rowIdListRanges = getPreparedStatementRowIdListRanges(rowIdList,
                emptyResult, searchCallBack, reserveMemoryBytes);
        while (true) {
            try {
                // Blob-including queries always take the single-threaded path that copies rows
                // into memory.
                if (query == Query.INCLUDING_BLOBS) {
                    return singleThreadedSearchRowsIncludeBlobs(dataSource, rowIdList, rowIdListRanges, null, null, searchCallBack, applyEventDispatchRequest);
                } else if (ThreadUtils.isEventDispatchThread() || query == Query.ONLY_BLOBS &&
                        dataSource.getLocal().isBlobHandleSupported()) {
                    try (ExtendedConnection connection = getConnection(Thread.currentThread(), applyEventDispatchRequest)) {
                        // A null connection means an event dispatch request arrived while waiting
                        // for one.
                        if (connection == null) return false;
                        return singleThreadedSearchRows(connection, rowIdList, rowIdListRanges, null, null, query, searchCallBack, Long.MIN_VALUE, applyEventDispatchRequest);
                    }
                } else {
                    // Any other query type off the event dispatch thread is spread over the read
                    // executor.
                    return multiThreadedSearchRows(rowIdList, rowIdListRanges, null, null, query, searchCallBack, null, null, null, Long.MIN_VALUE, applyEventDispatchRequest, readExecutorService, null, null);
                }
            } catch (SQLRecoverableException e) {
                if (applyEventDispatchRequest && eventDispatchRequestRunning) return false;
                //retry ...
            }
        }
    }

    /**
     * Runs one query per range on the given connection, in range order.
     * `putPreparedStatementRowIds` fills the parameters, and rows are scanned straight from the
     * open result set.
     */
    private boolean singleThreadedSearchRows(
            final ExtendedConnection connection, final RowIdList rowIdList,
            final LongRange[] rowIdListRanges, final long[][] rowIdsArray, final int[] sizeArray,
            final Query query, final SearchCallBack searchCallBack,
            final long optionalTimeSeriesGroupThreshold, final boolean applyEventDispatchRequest) throws SQLException {
        assert query != Query.CONTINUE_SCAN;
        for (int i = 0; i < rowIdListRanges.length; i++) {
            final LongRange rowIdListRange = rowIdListRanges[i];
            final long[] rowIds = rowIdsArray == null ? null : rowIdsArray[i];
            final String preparedStatementString = getSearchSql(rowIdList, rowIdListRange,
                    rowIds, sizeArray == null ? -1 : sizeArray[i], query, searchCallBack);
            connection.executeQuery(preparedStatementString,
                    statement -> putPreparedStatementRowIds(query, rowIdList,
                            rowIdListRange, rowIds, searchCallBack, (ExtendedPreparedStatement) statement),
                    resultSet -> {
                        // Skips scanning a range whose result arrives after an event dispatch
                        // request was raised.
                        if (applyEventDispatchRequest && eventDispatchRequestRunning) return;
                        scan(rowIdList, rowIdListRange, (ExtendedResultSet) resultSet, searchCallBack);
                    });
            // The flag is checked between ranges, so at most the current range is finished before
            // the search reports false.
            if (applyEventDispatchRequest && eventDispatchRequestRunning) return false;
            if (searchCallBack != null) {
                searchCallBack.rangeFinished(rowIdListRange);
            }
        }
        return true;
    }

    /**
     * Each range's result set is copied row by row into a `MemoryResultSet` inside `parse`.
     * Scanning starts only after the database call has returned.
     */
    private boolean singleThreadedSearchRowsIncludeBlobs(
            final ExtendedDataSource dataSource,
            final RowIdList rowIdList, final LongRange[] rowIdListRanges,
            final long[][] rowIdsArray, final int[] sizeArray,
            final SearchCallBack searchCallBack, final boolean applyEventDispatchRequest) throws SQLException {
        for (int i = 0; i < rowIdListRanges.length; i++) {
            final LongRange rowIdListRange = rowIdListRanges[i];
            final long[] rowIds = rowIdsArray == null ? null : rowIdsArray[i];
            final String preparedStatementString = getSearchSql(rowIdList, rowIdListRange,
                rowIds, sizeArray == null ? -1 : sizeArray[i], Query.INCLUDING_BLOBS,
                searchCallBack);
            MemoryResultSet memoryResultSet = (MemoryResultSet) dataSource.parse(preparedStatementString,
                    statement -> putPreparedStatementRowIds(Query.INCLUDING_BLOBS,
                            rowIdList, rowIdListRange, rowIds, searchCallBack,
                            (ExtendedPreparedStatement) statement),
                    resultSet -> {
                        // Returning null here makes the null check below skip the scan for this
                        // range.
                        if (applyEventDispatchRequest && eventDispatchRequestRunning) return null;
                        final ExtendedResultSet extendedResultSet = (ExtendedResultSet) resultSet;
                        final MemoryResultSet inMemoryResultSet = new MemoryResultSet(
                                MemoryResultSetMetaData.ensureInMemory(extendedResultSet.getMetaData()),
                                MemoryResultSet.getNames(extendedResultSet, "unknown sql"), null);
                        while (extendedResultSet.next()) {
                            inMemoryResultSet.moveToInsertRow();
                            inMemoryResultSet.updateRowFrom(extendedResultSet, inMemoryResultSet.getMetaData().getColumnCount());
                            inMemoryResultSet.insertRow();
                        }
                        return inMemoryResultSet;
                    });
            if (memoryResultSet != null) scan(rowIdList, rowIdListRange, memoryResultSet, searchCallBack);
            if (applyEventDispatchRequest && eventDispatchRequestRunning) return false;
            if (searchCallBack != null) {
                searchCallBack.rangeFinished(rowIdListRange);
            }
        }
        return true;
    }

    /**
     * Keeps up to 9 range queries in flight and handles results in completion order, not range
     * order. With 20 ranges, 9 are submitted first, and each of the first 11 loop passes submits
     * one more before taking one. The last 9 passes only take, for 20 takes in all.
     */
    private boolean multiThreadedSearchRows(
            final RowIdList rowIdList, final LongRange[] rowIdListRanges,
            final long[][] rowIdsArray, final int[] sizeArray,
            final Query query, final SearchCallBack searchCallBack,
            final InternalScanCallBack scanCallBack,
            final TaskRunDescriptors taskRunDescriptors,
            final ModifierDescriptors modifierDescriptors,
            final long optionalTimeSeriesGroupThreshold, final boolean applyEventDispatchRequest,
            final ThreadPoolExecutor readExecutorService, final AutoLock sandboxReadLock, final AutoLock indexTableWriteLock) throws Exception {
        if (rowIdListRanges.length == 0) return true;
        boolean rv = false;
        try (final CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService =
                new CloseableCompletionService<>(readExecutorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource))) {
            int rowIdListRangesIndex = 0;
            final int simultaneousLimit = Math.min(rowIdListRanges.length, 9);
            for (; rowIdListRangesIndex < simultaneousLimit; rowIdListRangesIndex++) {
                completionService.submit(createExecuteQueryCallable(rowIdList, rowIdListRanges[rowIdListRangesIndex],
                    rowIdsArray == null ? null : rowIdsArray[rowIdListRangesIndex],
                    sizeArray == null ? -1 : sizeArray[rowIdListRangesIndex], indexTableWriteLock,
                    query, searchCallBack, applyEventDispatchRequest));
            }

            for (int i = 0; i < rowIdListRanges.length; i++) {
                if (rowIdListRangesIndex < rowIdListRanges.length) {
                    completionService.submit(createExecuteQueryCallable(rowIdList, rowIdListRanges[rowIdListRangesIndex],
                        rowIdsArray == null ? null : rowIdsArray[rowIdListRangesIndex],
                        sizeArray == null ? -1 : sizeArray[rowIdListRangesIndex], indexTableWriteLock, query,
                        searchCallBack, applyEventDispatchRequest));
                    rowIdListRangesIndex++;
                }
                TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> future = take(completionService, applyEventDispatchRequest);
                // A null from `take` means an event dispatch request arrived while waiting;
                // leaving the try block closes the completion service.
                if (future == null) return false;
                final MemoryResultSet resultSet = future.getValue0();
                final LongRange rowIdListRange = future.getValue1();
                final TimeSeriesGroup[] timeSeriesGroupIdArray = future.getValue2();
                // Continue-scan results carry the groups read by the worker. The single row id is
                // passed only when the range has one row, otherwise -1.
                if (query == Query.CONTINUE_SCAN) {
                    scan(resultSet, rowIdListRange.size() == 1 ? rowIdListRange.getMinInt() : -1, timeSeriesGroupIdArray,
                            scanCallBack, taskRunDescriptors, modifierDescriptors, optionalTimeSeriesGroupThreshold,
                            sandboxReadLock);
                } else {
                    scan(rowIdList, rowIdListRange, resultSet, searchCallBack);
                }

                if (searchCallBack != null) {
                    searchCallBack.rangeFinished(rowIdListRange);
                }

                if (applyEventDispatchRequest && eventDispatchRequestRunning) {
                    rv = false;
                    return rv;
                }
            }
            rv = true;
            return rv;
        }
    }

    /**
     * Without event dispatch handling this blocks until a result is ready. Otherwise it polls with
     * a timeout of 1000 and returns null once the flag is set.
     */
    private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> take(
            final CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService,
            final boolean applyEventDispatchRequest) throws Exception {
        if (!applyEventDispatchRequest) return completionService.take();
        while (true) {
            TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> future =
                        completionService.poll(1000);
            if (future != null) return future;
            if (eventDispatchRequestRunning) return null;
        }
    }

    /**
     * The SQL is built on the calling thread; only the query, the row copying and, for continue
     * scans, group reading run on the worker.
     */
    private Callable<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> createExecuteQueryCallable(
            final RowIdList rowIdList, final LongRange rowIdListRange,
            final long[] rowIds, final int size, final AutoLock indexTableWriteLock,
            final Query query, final SearchCallBack searchCallBack, final boolean applyEventDispatchRequest) {
        final String preparedStatementString = getSearchSql(rowIdList, rowIdListRange,
                rowIds, size, query, searchCallBack);

        assert !ThreadUtils.isEventDispatchThread();
        // Captured so the worker can request a connection on behalf of the thread that started the
        // search.
        final Thread initiatingThread = Thread.currentThread();
        return () -> {
            while (true) {
                // Continue scans allocate one connection to the worker thread and take it from the
                // data source directly. The finally block releases the allocation on every pass,
                // retries included.
                if (query == Query.CONTINUE_SCAN) dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "index database");
                try {
                    final ExtendedConnection connection = query == Query.CONTINUE_SCAN ? dataSource.getConnection() : getConnection(initiatingThread, applyEventDispatchRequest);
                    // Null means an event dispatch request arrived while waiting for a connection.
                    if (connection == null) return null;
                    try (connection) {
                        final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
                        try (ExtendedPreparedStatement statement = connection.prepareStatement(preparedStatementString)) {
                            putPreparedStatementRowIds(query, rowIdList, rowIdListRange, rowIds, searchCallBack, statement);
                            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                // For continue scans this list grows with every row inserted into
                                // the memory result set, so group index i belongs to row i.
                                final List<TimeSeriesGroup> timeSeriesGroups = query == Query.CONTINUE_SCAN ? new ArrayList<>(size) : null;
                                final MemoryResultSetMetaData memoryResultSetMetaData = rowIdListRange.size() == 1 ?
                                    continueScanSingleRowResultSetMetaData : continueScanMultipleRowsResultSetMetaData;
                                final MemoryResultSet inMemoryResultSet = new MemoryResultSet(MemoryResultSetMetaData.ensureInMemory(
                                    query == Query.CONTINUE_SCAN ? memoryResultSetMetaData : resultSet.getMetaData()),
                                    MemoryResultSet.getNames(resultSet, "unknown sql"), null);
                                while (resultSet.next()) {
                                    try {
                                        final TimeSeriesGroup timeSeriesGroup;
                                        if (query == Query.CONTINUE_SCAN) {
                                            // A modifier id of -1 means the row has no modifier.
                                            final int modifierId = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
                                            String ensembleId = resultSet.getString("ensembleMemberId");
                                            // Both "main$0" and "main" count as no ensemble
                                            // member.
                                            if (TextUtils.equals(ensembleId, "main$0")) ensembleId = null;
                                            if (TextUtils.equals(ensembleId, "main")) ensembleId = null;
                                            // Group reading is serialized by the index table write
                                            // lock across all worker threads.
                                            try (AutoLock autoLock = indexTableWriteLock.lock()) {
                                                // For a one-row range the row id is the range
                                                // minimum; otherwise it is read from the
                                                // "globalRowId" or "localIntId" column.
                                                timeSeriesGroup = readTimeSeriesGroup(resultSet, rowIdListRange.size() == 1 ? rowIdListRange.getMinInt() : resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId")), ensembleId != null, modifierId != -1, timeSeriesGroupFilter);
                                            }
                                            // Rows without a group are dropped. Their columns are
                                            // marked used so no line is allocated in the memory
                                            // result set.
                                            if (timeSeriesGroup == null) {
                                                ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed); //we'll avoid allocating line in memoryResultSet
                                                continue;
                                            }
                                        } else {
                                            timeSeriesGroup = null;
                                        }
                                        inMemoryResultSet.moveToInsertRow();
                                        inMemoryResultSet.updateRowFrom(resultSet, inMemoryResultSet.getMetaData().getColumnCount());
                                        inMemoryResultSet.insertRow();
                                        if (timeSeriesGroups != null) timeSeriesGroups.add(timeSeriesGroup);
                                    } catch (Exception e) {
                                        // A failing row is reported to the result set and the loop
                                        // moves on to the next row.
                                        resultSet.error(e);
                                    }
                                }
                                // The result bundles the copied rows, the range they answer and,
                                // for continue scans only, the groups in row order.
                                return new TripleBox<>(inMemoryResultSet, rowIdListRange, query == Query.CONTINUE_SCAN ?
                                        TimeSeriesGroup.clasz.newArrayFrom(timeSeriesGroups) : null);
                            }
                        }
                    }
                } catch (SQLRecoverableException e) {
                    if (applyEventDispatchRequest && eventDispatchRequestRunning) return null;
                    log.debug("Retry on SQLRecoverableException %s", e.getMessage());
                    //retry ...
                } finally {
                    if (query == Query.CONTINUE_SCAN) dataSource.getLocal().deallocateConnectionsFromCurrentThread();
                }
            }
        };
    }

    /**
     * Without event dispatch handling this waits indefinitely. Otherwise it retries in 100-unit
     * timeouts and returns null as soon as the flag is set.
     */
    private ExtendedConnection getConnection(final Thread initiatingThread,
                                             final boolean applyEventDispatchRequest) throws SQLException {
        if (!applyEventDispatchRequest) return dataSource.getLocal().getConnection(initiatingThread, Timeout.INFINITE);
        while (true) {
            if (eventDispatchRequestRunning) return null;
            final ExtendedConnection result = dataSource.getLocal().getConnection(initiatingThread, Timeout.start(100));
            if (result != null) return result;
        }
    }

    /**
     * Reads every listed row including its blobs and hands each one to `callBack` via
     * `fullScanRow`. Event dispatch requests are not honoured, so a search is never cut short by
     * that flag.
     */
    public void scanFull(final ModuleRunDescriptors moduleRunDescriptors, final ModifierDescriptors modifierDescriptors, final RowIdList rowIdList,
                          final RowScanCallBack callBack, final boolean applyEventDispatchRequest, final AutoLock
                                  indexTableWriteLock) throws Exception {
        ensureOpen();
        // Both sets start empty for each scan, so ids recorded by an earlier scan do not carry
        // over.
        corruptRowIds = new RowIdSet();
        missingBlobs.clear();
        if (rowIdList.isEmpty()) return;

        // One gzip stream is reused to read the blobs of all rows in this scan.
        try (final ReusableGZipInputStream gzipInputStream = new ReusableGZipInputStream()) {

            rowIdList.sort();
            // Progress counts all blobs reported by `countBlobs`, not only the rows in the list.
            progressRowCount = countBlobs();
            progressRowIndex.set(0);
            // Embedded databases whose blobs are not stored inline use `Long.MAX_VALUE`. Every
            // other data source uses 5242880 bytes (5 MiB), which is passed on as the memory
            // reserve for splitting the row ids into ranges.
            final long minimumBytesBetweenRanges = !dataSource.getLocal().isBlobInline() && dataSource.getLocal().isEmbedded() ? Long.MAX_VALUE : 5242880L;
            try {
                // `INCLUDING_BLOBS` sends this search down the single-threaded path that copies
                // each range into memory before scanning.
                searchRows(rowIdList, null, minimumBytesBetweenRanges, Query.INCLUDING_BLOBS,
                        new SearchCallBack() {
                            @Override
                            public boolean include(final RowIdList rowIdList1, final int rowIndex) {
                                // Unlike `get`, every listed row is included.
                                return true;
                            }

                            @Override
                            public void found(final RowIdList rowIdList1, final int rowIndex, final long rowId, final ExtendedResultSet resultSet) throws Exception {
                                fullScanRow(resultSet, moduleRunDescriptors.getTaskRunDescriptors(), modifierDescriptors, rowIdList1, rowIndex, callBack, true, gzipInputStream, indexTableWriteLock);
                            }

                            @Override
                            public void beforeQuery() {
                                moduleRunDescriptors.getTaskRunDescriptors().setDatabaseAccessEnabledUnderReadLock(false);
                            }

                            @Override
                            public void afterQuery() {
                                moduleRunDescriptors.getTaskRunDescriptors().setDatabaseAccessEnabledUnderReadLock(true);
                            }

                            @Override
                            public void backupScannedModuleInstances(final int timeSeriesChangePhase, final int requestRowCount) {
                                //ignore
                            }

                            @Override
                            public void restoreScannedModuleInstances() {
                                //ignore
                            }

                            @Override
                            public void retryFailed() {
                                //ignore
                            }

                            @Override
                            public void failedImport(final Exception e) {
                                log.debug("import failed", e);
                            }

                            @Override
                            public void rangeFinished(final LongRange range) {
                                progressRowIndex.addAndGet((int) range.size());
                            }
                        },
                        false);
            } finally {
                // The stream is disposed and progress reset even when the search throws.
                gzipInputStream.dispose();
                progressRowCount = 0;
            }
            gzipInputStream.dispose();
        }
    }
}
