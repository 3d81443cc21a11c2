/*
 * Keeps time series blob rows in a database table and reads them back by row id range, either one
 * range after another on a single connection or on a thread pool. On the thread pool, each range's
 * rows are copied into an in-memory result set and scanned on the calling thread in the order the
 * queries finish. A volatile flag, eventDispatchRequestRunning, lets interruptible searches stop
 * waiting and return false or null. scanFull checks every listed row, builds a TimeSeriesBlob for
 * it and hands it to a row callback. addAll, which needs the initial scan to have finished,
 * inserts new blobs and then updates the row id set, the cache, the blob count and the row index
 * file.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Total number of blob chunk elements read by the in-memory result sets. It is atomic because
     * several worker threads add to it at once.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);
    /**
     * Null means no tracking; when set, addNonTemporaryBlobs adds the row id of each newly
     * inserted blob to it.
     */
    private RowIdSet blobsOnceLoaded = null;
    /**
     * Row ids known to this table; addNonTemporaryBlobs changes it only inside synchronized
     * (rowIds), so the set itself is the lock.
     */
    private final RowIdSet rowIds = new RowIdSet();

    private final ExtendedDataSource dataSource;
    private final RowSetChunker rowSetChunker;

    /**
     * Set only while rowScanCallBack.found reads a blob stream in fullScanRow, and reset to null
     * right after it.
     */
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    /**
     * Read by worker threads and the scanning thread; once true, interruptible searches stop
     * waiting for connections or results and give up.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    /**
     * addAll throws IllegalStateException while this is still false.
     */
    private boolean initialScanFinished = false;
    /**
     * Set to the blob count when scanFull starts and back to zero when it ends; progressRowIndex
     * counts rows copied into in-memory result sets by worker threads.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Receives the decoded fields of one row on the CONTINUE_SCAN path, where the worker threads
     * have already decoded each row's TimeSeriesGroup.
     */
    private interface InternalScanCallBack {
        void found(long rowId,
                   TimeSeriesGroup timeSeriesGroup,
                   String moduleInstanceId,
                   Ensemble ensembleMembers,
                   Period period,
                   long externalForecastingStartTime,
                   SystemActivityDescriptor systemActivityDescriptor,
                   TaskRunDescriptor taskRunDescriptor,
                   long expiryTime,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Chooses the SQL that getSearchSql builds; CONTINUE_SCAN is the only value for which worker
     * threads decode TimeSeriesGroups and use the rowSetChunker's meta data.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Runs the query for each range in order on the given connection: parse binds the row ids and
     * then passes the result set to scan. A false result from parse stops the loop and returns
     * false, and rangeFinished is not called for that range.
     */
    private boolean singleThreadedSearchRows(ExtendedConnection connection,
                                             final RowIdList rowIdList,
                                             final LongRange[] ranges,
                                             final long[][] rangeRowIds,
                                             final int[] rangeSizes,
                                             final Query query,
                                             final SearchCallBack callBack,
                                             final long maxInlineBlobSize,
                                             final boolean interruptible) throws SQLException {
        for (int r = 0; r < ranges.length; r++) {
            final LongRange range = ranges[r];
            // rangeRowIds and rangeSizes are optional arrays that run parallel to ranges; when one
            // is null, the row ids are null or the size is passed as -1.
            final long[] rowIds = rangeRowIds == null ? null : rangeRowIds[r];
            String sql = getSearchSql(rowIdList, range, rowIds, rangeSizes == null ? -1 : rangeSizes[r], query, callBack);
            Boolean success = connection.parse(
                sql,
                statement -> putPreparedStatementRowIds(query, rowIdList, range, rowIds, callBack, (ExtendedPreparedStatement) statement),
                resultSet -> {
                    // Checked before scanning, so an interrupt request skips all rows of the
                    // current range.
                    if (interruptible && eventDispatchRequestRunning)
                        return false;
                    scan(rowIdList, range, (ExtendedResultSet) resultSet, callBack);
                    return true;
                }
            );
            if (!success)
                return false;
            if (callBack != null)
                callBack.rangeFinished(range);
        }
        return true;
    }

    /**
     * Keeps up to ten range queries in flight on the executor and scans each result on this thread
     * as it finishes, so ranges are handled in completion order, not in array order. With 20
     * ranges, ranges 0 to 8 are submitted first. The first iteration submits range 9 and then
     * takes one result, iteration 10 submits range 19, and iterations 11 to 19 only take, for 20
     * takes in all. Leaving the try block through an interrupt closes the completion service.
     */
    private boolean multiThreadedSearchRows(final RowIdList rowIdList,
                                                   final LongRange[] ranges,
                                            final long[][] rangeRowIds,
                                            final int[] rangeSizes,
                                            final Query query,
                                            final SearchCallBack callBack,
                                            final InternalScanCallBack scanCallBack,
                                            final SystemActivityDescriptors systemActivityDescriptors,
                                            final TaskRunDescriptors taskRunDescriptors,
                                            final ModifierDescriptors modifierDescriptors,
                                            final long maxInlineBlobSize, final boolean interruptible,
                                            final ThreadPoolExecutor executor,
                                            final AutoLock scanLock,
                                            final AutoLock readLock) throws Exception {
        // No ranges: returns true without creating a completion service.
        if (ranges.length == 0)
            return true;
        try (final CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService =
                 new CloseableCompletionService<>(executor, !(dataSource.getLocal() instanceof OracleExtendedDataSource))) {

            // submit the first ranges
            int r = 0;
            for (; r < Math.min(ranges.length, 9); r++)
                completionService.submit(createExecuteQueryCallable(rowIdList, ranges[r], rangeRowIds == null ? null : rangeRowIds[r], rangeSizes == null ? -1 : rangeSizes[r], readLock, query, callBack, interruptible));
            for (int i = 0; i < ranges.length; i++) {
                if (r < ranges.length)
                    completionService.submit(createExecuteQueryCallable(rowIdList, ranges[r], rangeRowIds == null ? null : rangeRowIds[r], rangeSizes == null ? -1 : rangeSizes[r], readLock, query, callBack, interruptible));
                r++;
                // Blocks until a query finishes; null is only possible for an interruptible search
                // whose flag was set.
                final TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> tripleBox = take(completionService, interruptible);
                if (tripleBox == null)
                    return false;
                final MemoryResultSet memoryResultSet = tripleBox.getValue0();
                final LongRange range = tripleBox.getValue1();
                final TimeSeriesGroup[] timeSeriesGroups = tripleBox.getValue2();
                // CONTINUE_SCAN rows come with groups decoded by the workers and go to
                // scanCallBack; other queries go through the row id list scan with the
                // SearchCallBack.
                if (query == Query.CONTINUE_SCAN)
                    scan(memoryResultSet, timeSeriesGroups, scanCallBack, systemActivityDescriptors,
                        taskRunDescriptors, modifierDescriptors, maxInlineBlobSize, scanLock);
                else
                    scan(rowIdList, range, memoryResultSet, callBack);
                if (callBack != null)
                    callBack.rangeFinished(range);
                // Checked after each range, so the range just handled has had rangeFinished, and
                // only the remaining ranges are dropped.
                if (interruptible && eventDispatchRequestRunning)
                    return false;
            }
            return true;
        }
    }

    /**
     * Without interruption this blocks until a result is ready. With interruption it polls with a
     * timeout of 1000 and returns null only when a poll finds nothing and the flag is set, so a
     * result that is already done is still returned.
     */
    private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> take(
        final CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService,
        final boolean         interruptible) throws Exception {
        if (!interruptible)
            return completionService.take();
        while (true) {
            final TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> tripleBox = completionService.poll(1000);
            if (tripleBox != null)
                return tripleBox;
            if (eventDispatchRequestRunning)
                return null;
        }
    }

    /**
     * Builds the SQL and captures the submitting thread now, on the caller's thread; the returned
     * callable runs on a pool thread and passes that captured thread to getConnection. Each
     * attempt opens a fresh connection, statement and result set and copies every row into memory,
     * so the connection is closed before the rows are scanned. A SQLRecoverableException restarts
     * the whole query, unless an interruptible search has been asked to stop.
     */
    private Callable<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> createExecuteQueryCallable(
            final RowIdList rowIdList,
                     final LongRange         range,
            final long[]                   rowIds,
            final int                      size,
            final AutoLock                 readLock,
            final Query                    query,
                     final SearchCallBack          callBack,
            final boolean                   interruptible) {
        final String searchSql = getSearchSql(rowIdList, range, rowIds, size, query, callBack);
        assert !ThreadUtils.isEventDispatchThread();
        final Thread thread = Thread.currentThread();

        return () -> {
            //noinspection InfiniteLoopStatement
            while (true) {
                try {
                    try (final ExtendedConnection connection = getConnection(thread, interruptible)) {
                        if (connection == null)
                            return null;
                        final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
                        try (final ExtendedPreparedStatement statement = connection.prepareStatement(searchSql)) {
                            putPreparedStatementRowIds(query, rowIdList, range, rowIds, callBack, statement);
                            try (final ExtendedResultSet resultSet = statement.executeQuery()) {
                                final List<TimeSeriesGroup> resultList = query == Query.CONTINUE_SCAN ? new ArrayList<TimeSeriesGroup>(size) : null;
                                // For CONTINUE_SCAN the in-memory copy uses the rowSetChunker's
                                // meta data instead of the meta data of the query's own result
                                // set.
                                final MemoryResultSet memoryResultSet =
                                    new MemoryResultSet(
                                        MemoryResultSetMetaData.ensureInMemory(query == Query.CONTINUE_SCAN ? rowSetChunker.getMetaData() : resultSet.getMetaData ()),
                                        MemoryResultSet.getNames(resultSet, "unknown sql"), null)
                                    {
                                        // Counts each copied row for progress reporting, across
                                        // all worker threads.
                                        @Override
                                        public void updateRowFrom(final ExtendedResultSet resultSet, int columnCount) throws SQLException {
                                            super.updateRowFrom(resultSet, columnCount);
                                            progressRowIndex.incrementAndGet();
                                        }

                                        @Override
                                        protected byte[][] readChunks(final ExtendedResultSet resultSet, final int index) throws SQLException {
                                            // Adds the element count of each blob's chunks to
                                            // bytesRead; a null read adds nothing.
                                            final byte[][] bytes = super.readChunks(resultSet, index);
                                            if (bytes != null)
                                                bytesRead.addAndGet(ByteArrayUtils.countElements(bytes));
                                            return bytes;
                                        }
                                    };
                                while (resultSet.next()) {
                                    try {
                                        final TimeSeriesGroup timeSeriesGroup;
                                        if (query == Query.CONTINUE_SCAN) {
                                            final int     modifierId         = FewsSqlUtils.readStringAsInt(resultSet, "modifierId");
                                            String        ensembleMemberId   = resultSet.getString("ensembleMemberId");
                                            // Both "main$0" and "main" count as no ensemble
                                            // member, so such rows are read with ensemble false.
                                            if (TextUtils.equals(ensembleMemberId, "main$0"))
                                                ensembleMemberId = null;
                                            if (TextUtils.equals(ensembleMemberId, "main"))
                                                ensembleMemberId = null;
                                            final boolean ensemble           = ensembleMemberId != null;
                                            // Only readTimeSeriesGroup runs under readLock;
                                            // copying the row and everything else runs
                                            // concurrently across workers.
                                            try (final AutoLock autoLock = readLock.lock()) {
                                                timeSeriesGroup = readTimeSeriesGroup(resultSet, ensemble, modifierId != -1, timeSeriesGroupFilter);
                                            }
                                            // A row without a group is neither copied nor listed,
                                            // which keeps the memory rows and resultList in step.
                                            if (timeSeriesGroup == null) {
                                                ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);
                                                continue; // skip the row, all its columns are marked as used
                                            }
                                        }
                                        else
                                            timeSeriesGroup = null;

                                        memoryResultSet.moveToInsertRow();
                                        memoryResultSet.updateRowFrom(resultSet, memoryResultSet.getMetaData().getColumnCount()); // throws SQLException
                                        memoryResultSet.insertRow();

                                        // resultList is non-null only for CONTINUE_SCAN; a group
                                        // is appended only after its row was inserted, so entry i
                                        // of the group array matches row i of the memory result
                                        // set.
                                        if (resultList != null)
                                            resultList.add(timeSeriesGroup);
                                    } catch (Exception e) {
                                        // A failing row is handed to resultSet.error, and the loop
                                        // goes on with the next row instead of ending the query.
                                        resultSet.error(e);
                                    }
                                }
                                return new TripleBox<>(
                                    memoryResultSet,
                                    range,
                                    query == Query.CONTINUE_SCAN ? (TimeSeriesGroup[]) TimeSeriesGroup.clasz.newArrayFrom(resultList) : null
                                );
                            }
                        }
                    }
                } catch (SQLRecoverableException e) {
                    // An interruptible search that has been asked to stop gives up instead of
                    // retrying.
                    if (interruptible && eventDispatchRequestRunning)
                        return null;
                    if (log.isDebugEnabled())
                        log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            }
        };
    }

    /**
     * Without interruption this waits with a Long.MAX_VALUE timeout. With interruption it retries
     * with a timeout of 100 per attempt and checks the flag before each attempt, returning null
     * once the flag is set.
     */
    private ExtendedConnection getConnection(final Thread thread, final boolean interruptable) throws SQLException {
        if (!interruptable)
            return dataSource.getLocal().getConnection(thread, Long.MAX_VALUE);
        //noinspection InfiniteLoopStatement
        while (true) {
            if (eventDispatchRequestRunning)
                return null;
            final ExtendedConnection nullableConnection = dataSource.getLocal().getConnection(thread, 100);
            if (nullableConnection != null)
                return nullableConnection;
        }
    }

    /**
     * Sorts the row id list and searches it with INCLUDING_BLOBS, without interruption. Every row
     * is included, and each found row goes to fullScanRow; an exception from one row is passed to
     * resultSet.error, so the scan goes on with the next row.
     */
    @Override
    public void scanFull(
        final SystemActivityDescriptors  systemActivityDescriptors,
        final TaskRunDescriptors         taskRunDescriptors,
        final ModuleRunDescriptors moduleRunDescriptors,
        final ModifierDescriptors        modifierDescriptors,
        final RowIdList rowIdList,
        final RowScanCallBack rowScanCallBack,
        final boolean                    sendBlobs,
        final AutoLock _scanLock) throws Exception {

        ensureOpen();

        // An empty list returns before the progress counters are touched.
        if (rowIdList.isEmpty())
            return;

        rowIdList.sort();

        final SearchCallBack searchCallBack =
            new SearchCallBack() {
                @Override
                public void found(
                    final RowIdList rowIdList,
                    final int index,
                    final ExtendedResultSet resultSet) throws SQLRecoverableException {
                        final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(index);
                        assert timeSeriesGroup != null;
                        try {
                            fullScanRow(resultSet, systemActivityDescriptors, taskRunDescriptors,
                                modifierDescriptors, rowIdList, index, rowScanCallBack, sendBlobs, _scanLock);
                        } catch (Exception e) {
                            resultSet.error(e);
                        }
                }

                @Override
                public boolean include(final RowIdList rowIdList, final int index) {
                    return true;
                }

                @Override
                public void rangeFinished(final LongRange range) {
                }
            };

        progressRowCount = countBlobs();
        progressRowIndex.set(0);

        // Embedded databases without inline blobs have no limit on the blob size, otherwise the blob sizes can not exceed 5MB
        final long maxInlineBlobSize = dataSource.getLocal().isBlobInline() || !dataSource.getLocal ().isEmbedded() ? 5242880L : Long.MAX_VALUE;
        try {
            searchRows(rowIdList, null, maxInlineBlobSize, Query.INCLUDING_BLOBS, searchCallBack, false);
        } finally {
            // progressRowCount is cleared even when the search throws; progressRowIndex keeps its
            // last value.
            progressRowCount = 0;
        }
    }

    /**
     * Checks the constraint columns of one row, resolves its descriptors, builds a TimeSeriesBlob
     * and passes it to the row callback. The row is skipped without error when the task run has no
     * system activity descriptor, when the modifier descriptor read is null, or when a row needs a
     * module run that is missing but expires within an hour of server time. Broken constraints
     * throw SQLException.
     */
    private void fullScanRow(
        final ExtendedResultSet resultSet,
        final SystemActivityDescriptors systemActivityDescriptors,
        final TaskRunDescriptors taskRunDescriptors,
        final ModifierDescriptors modifierDescriptors,
        final RowIdList rowIdList,
        final int index,
        final RowScanCallBack rowScanCallBack,
        final boolean sendBlobs,
        final AutoLock scanLock) throws Exception {

        final long rowId = rowIdList.getRowId(index);
        final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(index);
        final String moduleInstanceId = rowIdList.getModuleInstanceId(index);
        final Ensemble ensembleMembers = rowIdList.getEnsembleMembers(index);
        final Period period = rowIdList.getPeriod(index);

        final String creatorTaskRunId = resultSet.getString("creatorTaskRunId");
        if (creatorTaskRunId == null)
            throw new SQLException("creatorTaskRunId == null, problem with constraints in database");
        // creatorTaskRunId is split into the plain task run id plus a partition index and a
        // partition count.
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
        int partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);
        int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(creatorTaskRunId, taskRunId);

        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        if (systemActivityDescriptor == null)
            return;

        final int blobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
        if (blobId == -1)
            throw new SQLException("blobId == null, problem with constraints in database");

        final ModifierDescriptor modifierDescriptor =
            timeSeriesGroup.isModifier() ?
                TableUtils.readModifierDescriptor(dataSource.getLocal(), resultSet, modifierDescriptors,
                    systemActivityDescriptor, Long.MAX_VALUE) :
                ModifierDescriptor.NONE;

        if (modifierDescriptor == null)
            return; //cancellection

        final int synchLevel = resultSet.getInt("synchLevel");

        // get TaskRunDescriptor
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (taskRunDescriptor == null)
            taskRunDescriptor = TaskRunDescriptor.NONE;
        else {
            // A known task run must have the same partition count as the one decoded from
            // creatorTaskRunId.
            if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != partitionCount)
                throw new SQLException("Inconsistent ensemble partitions  " + taskRunId);
        }

        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        // With the expiry 30 minutes from server time the row is skipped; with 2 hours, or
        // Long.MAX_VALUE when the column is null, the SQLException is thrown.
        if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE) {
            // When the expiry time is within an hour of the server time, skip the row
            if (Math.abs(expiryTime - dataSource.getLocal().getCurrentServerTime()) < 3600000L)
                return;
            else
                throw new SQLException("Can not find task run for simulated forecast  " + taskRunId + " for blob " + blobId);
        }

        final long externalForecastingStartTime; // inited in next if
        if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            externalForecastingStartTime = resultSet.getTimeStampAsMillis("externalForecastingStartTime", Long.MIN_VALUE);
            if (externalForecastingStartTime == Long.MIN_VALUE)
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        }
        else
            externalForecastingStartTime = Long.MIN_VALUE;

        final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        if (creationTime == Long.MIN_VALUE)
            throw new SQLException("creationTimestamp == null, problem with constraints in database");

        // blobSize is cast to int here and recoded below for sizes 0 to 2.
        int rawBlobSize = (int) resultSet.getLong("blobSize");

        // Whether the row holds a single scalar value of at most 8 bytes
        final boolean flatten = 0 < rawBlobSize && rawBlobSize <= 8
                            && timeSeriesGroup.isSingular() && ensembleMembers.size() == 1
                            && timeSeriesGroup.getValueType().isScalarOrSample()
                            && !timeSeriesGroup.isModifier();

        final MemoryResultSetMetaData metaData = (MemoryResultSetMetaData) resultSet.getMetaData();

        final float maxValue;
        byte constantFlag;

        // Each of these columns is marked used whenever it is present, whether or not it is read
        // below.
        if (metaData.containsColumn("maxValue"))
            resultSet.markColumnUsed("maxValue");
        if (metaData.containsColumn("constantFlag"))
            resultSet.markColumnUsed("constantFlag");
        if (metaData.containsColumn("blob"))
            resultSet.markColumnUsed("blob");

        if (sendBlobs || flatten) {
            constantFlag = (byte) resultSet.getInt("constantFlag");
            // A null flag becomes 100, the value this method treats as non-constant; a flattened
            // row with a single time and flag 100 is rejected just below.
            if (resultSet.wasNull())
                constantFlag = (byte) 100;
            else
            if (!TimeSeriesArray.isValidFlag(constantFlag))
                throw new SQLException("Invalid flag " + constantFlag);
            if (flatten && period.containsSingleTime() && constantFlag == 100)
                throw new SQLException("Flag should be constant when there is only one value stored in a row");
            // A null maxValue becomes NaN.
            maxValue = (float) resultSet.getDouble("maxValue", Double.NaN);
        } else {
            constantFlag = (byte) 100;
            maxValue = Float.NaN;
        }

        //
        // At this point, all constraint rows have been read. Create TimeSeriesBlob!
        //

        if (timeSeriesGroup.isModuleRunRequired())
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        final long blobHandle;
        // Only blobs larger than 2 bytes get a handle, and only when the result set supports
        // handles. Sizes 1 or 2 become 0 and size 0 becomes -1, both with handle -1.
        if (rawBlobSize > 2) {
            if (resultSet.isBlobHandleSupported()) {
                blobHandle = resultSet.getBlobHandle("blob");
                if (blobHandle == -1)
                    throw new SQLException("Blob handle not found for " + rowId);
            }
            else
                blobHandle = -1;
        }
        else {
            blobHandle = -1;
            if (rawBlobSize == 0) {
                rawBlobSize = -1;
            } else if (rawBlobSize == 1 || rawBlobSize == 2) { // always zero's
                rawBlobSize = 0;
            }
        }

        final TimeSeriesBlob timeSeriesBlob;
        try {
            timeSeriesBlob =
                new TimeSeriesBlob(
                    rowId,
                    systemActivityDescriptor,
                    taskRunDescriptor,
                    partition,
                    blobId,
                    synchLevel,
                    modifierDescriptor,
                    period,
                    externalForecastingStartTime,
                    creationTime,
                    expiryTime,
                    blobHandle,
                    timeSeriesGroup,
                    moduleInstanceId,
                    ensembleMembers,
                    constantFlag,
                    maxValue,
                    rawBlobSize);
        } catch (final Exception e) {
            // If building the blob fails, the code checks for duplicate row ids and then analyses
            // the group for corruption. When the analysis returns false, the error is rethrown as
            // "Corrupted blob"; otherwise the row is skipped. An in-memory result set has no live
            // statement, so the data source supplies the connection; otherwise the result set's
            // own connection is reused.
            if (resultSet.isMemoryResultSet()) {
                dataSource.execute(connection -> checkForDuplicateRowIds((ExtendedConnection) connection, rowId, rowId));
                boolean corrupt = (Boolean) dataSource.tryExecute(connection -> analyzeTimeSeriesGroupCorruption((ExtendedConnection) connection, timeSeriesGroup, rowId));
                if (!corrupt)
                    throw new Exception("Corrupted blob " + e.getMessage(), e);
            } else {
                final ExtendedConnection connection = resultSet.getStatement().getConnection();
                checkForDuplicateRowIds(connection, rowId, rowId);
                boolean corrupt = analyzeTimeSeriesGroupCorruption(connection, timeSeriesGroup, rowId);
                if (!corrupt)
                    throw new Exception("Corrupted blob " + e.getMessage(), e);
            }
            return;
        }

        // Without blobs the callback gets a null stream.
        if (!sendBlobs) {
            rowScanCallBack.found(rowIdList, index, timeSeriesBlob, null, scanLock);
            return;
        }

        try (final InputStream inputStream = resultSet.getBinaryStream("blob")) {
            // The statement's connection is kept in the field only while the callback reads the
            // stream; the stream is closed after the finally block runs.
            fullScanAnalyseBlobCorruptionConnection = resultSet.getStatement().getConnection();
            try {
                rowScanCallBack.found(rowIdList, index, timeSeriesBlob, inputStream, scanLock);
            } finally {
                // An exception thrown here, in finally, replaces any exception the callback threw.
                if (fullScanAnalyseBlobCorruptionConnection == null)
                    throw new SQLRecoverableException();
                fullScanAnalyseBlobCorruptionConnection = null;
            }
        }
    }

    /**
     * All blobs must share one system activity descriptor, and continueScan must have finished
     * first. Blobs that use a temporary file are saved before the others are inserted.
     */
    @Override
    public void addAll(final TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs).allEquals(timeSeriesBlobs, TimeSeriesBlob::getSystemActivityDescriptor);
        ensureOpen();
        if (!initialScanFinished)
            throw new IllegalStateException("First call continueScan()");
        final TimeSeriesBlob[] temporaryTimeSeriesBlobs = TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, TimeSeriesBlob::useTemporaryFile);
        saveTemporaryBlobs(temporaryTimeSeriesBlobs);
        final TimeSeriesBlob[] nonTemporaryTimeSeriesBlobs = TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, timeSeriesBlob -> !timeSeriesBlob.useTemporaryFile());
        addNonTemporaryBlobs(nonTemporaryTimeSeriesBlobs);
    }

    /**
     * Tries a batch insert first and falls back to inserting one by one. If both fail, the batch
     * exception is rethrown and the other one is dropped; the warning is logged only when the
     * fallback succeeds. Every step after the insert runs only once the insert has succeeded.
     */
    private void addNonTemporaryBlobs(final TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        if (timeSeriesBlobs.length == 0)
            return;
        try {
            insertBlobs(timeSeriesBlobs, true);
        } catch (Exception batchException) {
            try {
                insertBlobs(timeSeriesBlobs, false);
                log.warn("Using batch mode failed, non batch mode used instead. " + batchException.getMessage(), batchException);
            } catch (Exception nonBatchException) {
                throw batchException;
            }
        }

        synchronized (rowIds) {
            ObjectArrayUtils.forEach(timeSeriesBlobs, (timeSeriesBlob) -> rowIds.add(timeSeriesBlob.getRowId()));
        }

        for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            // Each new blob is cached from its packed bytes, and it is added to blobsOnceLoaded
            // only when that set is being tracked.
            cache(timeSeriesBlob, new ByteArrayInputStream(timeSeriesBlob.getPackedBytes()), false);
            if (blobsOnceLoaded != null)
                blobsOnceLoaded.add(timeSeriesBlob.getRowId());
        }

        // The blob count and the row index file are updated last, after the row ids and the cache.
        incrementBlobCount(timeSeriesBlobs);

        if (log.isDebugEnabled())
            log.debug("Flushed blobs with global row ids " + TextUtils.join(LongArrayUtils.box(TimeSeriesBlob.getRowIds(timeSeriesBlobs)), ' '));

        appendRowIndexFile(timeSeriesBlobs);
    }

}
