/*
 * Copies new and modified rows of one table from a source database to a destination, chunk by
 * chunk, with optional parallel reads. After init has built the SQL and metadata,
 * updatePendingRowIds queues the changed row ids as one or more chunks. Each later copyPendingRows
 * call then works on the chunk at the head of the queue. New rows are read and inserted first,
 * then modifiable columns are read and updated, all through an UpsertExecutor. A call can stop on
 * a time budget, leaving the rest of the chunk queued, so the caller can interleave tables.
 * Started, chunk-finished and finished listeners report progress.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("WeakerAccess")
public class Channel {
    public static final Clasz<Channel> clasz = Clasz.get(Channel.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Largest number of row ids queued as one chunk when a big change set is split; CHUNK_SIZE /
     * 500 also bounds the IN-list select variants (10000 / 500 = 20).
     */
    private static final int CHUNK_SIZE = 10000;

    /**
     * Twenty "?" strings; the first n are joined to build an IN list with n placeholders.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(CHUNK_SIZE / 500, () -> "?");

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    private final RowIdSet deletedRows;
    private final ExecutorService executorService;
    /**
     * When true, chunks are never split or timed out, and statistics are neither initialised nor
     * stamped with a last successful synch time.
     */
    private final boolean replication;
    private final ChannelFilter filter;
    /**
     * Columns the destination may update for this table; null means the table has no update path
     * at all (no update SQL, no update chunker).
     */
    private final ReadOnlyHashSet<String> modifiableColumns;
    private final ChannelStatistics statistics;
    private final Listeners<Channel> startedListeners;
    private final Listeners<Channel> finishedListeners;
    private final Listeners<Channel> chunkFinishedListeners;

    private MemoryResultSetMetaData commonResultSetMetaData = null;
    private MemoryResultSetMetaData selectForInsertMetaData = null;
    private MemoryResultSetMetaData selectForUpdateMetaData = null;
    /**
     * Index 0 holds a BETWEEN select over a row id range, index 1 a single-id select, and index n
     * (2 to 20) a select with an IN list of n placeholders.
     */
    private final String[] selectForInsertSql = new String[1 + CHUNK_SIZE / 500];
    private final String[] selectForUpdateSql = new String[1 + CHUNK_SIZE / 500];
    private String selectNonBinariesForInsertSql = null;
    private String selectNonBinariesForUpdateSql = null;
    private String insertSql = null;
    private String updateSql = null;
    private String allRowIdsInRangeSql = null;
    private String singleRowIdSql = null;
    /**
     * When true, all globalRowIds of both sides are loaded once in init and kept up to date after
     * each upsert instead of being queried per chunk.
     */
    private final boolean keepKnownRowsInMemory;
    /**
     * Row ids present in the source and destination; either the whole table (in-memory mode) or
     * only the rows inside the current chunk's ranges.
     */
    private final RowIdSet srcKnownRows = new RowIdSet();
    private final RowIdSet dstKnownRows = new RowIdSet();
    private final RowIdsWithModifications dstRowIdsWithModifications;
    private RowSetChunker updateRowSetChunker = null;
    private RowSetChunker insertRowSetChunker = null;

    private String decoratedTaskRunId = null;
    /**
     * Rows upserted so far against targetRows, the size of the whole change set; both go back to 0
     * when the queue drains or is cleared.
     */
    private long progressRows = 0;
    private long targetRows = 0;
    /**
     * Time at which the current change set was requested; it becomes the last successful synch
     * start time once every chunk is done.
     */
    private long startPendingTime = 0;
    /**
     * Only the head chunk is worked on; it stays queued until fully copied, and rows are removed
     * from it as they are upserted, so a later call resumes where a timed-out one stopped.
     */
    private final Queue<RowIdSet> pendingChunks = new ArrayDeque<>();

    Channel(
        final ExtendedDataSource srcDataSource,
        final UpsertExecutor upsertExecutor,
        final RowIdSet deletedRows,
        final ExecutorService executorService,
        final boolean replication,
        final ChannelFilter filter,
        final RowIdsWithModifications dstRowIdsWithModifications,
        final Listeners<Channel> startedListeners,
        final Listeners<Channel> finishedListeners,
        final Listeners<Channel> chunkFinishedListeners
    ) {
        // A null executorService makes copyRows read chunks sequentially on the calling thread.
        Arguments.require.notNull(srcDataSource).notNull(upsertExecutor).notNull(deletedRows).nullable(executorService).notNull(filter)
            .notNull(startedListeners).notNull(finishedListeners).notNull(chunkFinishedListeners);

        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.deletedRows = deletedRows;
        this.executorService = executorService;
        this.replication = replication;
        this.filter = filter;
        modifiableColumns = FewsSqlUtils.MODIFIABLE_COLUMNS.get(filter.getTable());
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.startedListeners = startedListeners;
        this.finishedListeners = finishedListeners;
        this.chunkFinishedListeners = chunkFinishedListeners;
        // In-memory tracking is used only for small tables with no synch level filter and no task
        // run filter, because the whole-table globalRowId queries in init apply neither filter.
        keepKnownRowsInMemory = filter.isSmallTable() && filter.getSynchLevel() == -1 && !filter.isForecastTriggered();
        statistics = new ChannelStatistics(filter, upsertExecutor.getDstDataSource());
    }

    /**
     * Initializes the metadata and sql statements used to synchronize this table.
     * Does nothing when the channel is disabled or the table is missing in the source or the destination.
     * @param statisticsName name passed to the statistics of this table
     */
    void init(final String statisticsName) throws SQLException {
        // State from any earlier run is dropped before the early returns, so a disabled or missing
        // table is left with no pending work or known rows.
        pendingChunks.clear();
        srcKnownRows.clear();
        dstKnownRows.clear();
        dstRowIdsWithModifications.clear();
        if (!filter.isEnabled()) {
            return;
        }
        if (!srcDataSource.tableExists(filter.getTable())) {
            return;
        }
        if (!upsertExecutor.getDstDataSource().tableExists(filter.getTable())) {
            return;
        }
        final MemoryResultSetMetaData srcMetaData = srcDataSource.getTableMetaData(filter.getTable());
        final MemoryResultSetMetaData dstMetaData = upsertExecutor.getDstDataSource().getTableMetaData(filter.getTable());
        // An embedded destination whose table has an entryId column the source lacks is not
        // synchronised.
        if (upsertExecutor.getDstDataSource().isEmbedded()
            && dstMetaData.containsColumn("entryId")
            && !srcMetaData.containsColumn("entryId")
            ) {
            return;
        }

        // Only columns present on both sides are copied; the insert select also drops
        // localModificationTime when the executor sets that column itself.
        commonResultSetMetaData = srcMetaData.filterForColumnLabel(dstMetaData::containsColumn);
        selectForInsertMetaData = commonResultSetMetaData.filterForColumnLabel(o ->
            !upsertExecutor.isTouchLocalModificationTime() || !o.equalsIgnoreCase("localModificationTime"));
        // The update select keeps the modifiable columns plus modificationTime and globalRowId,
        // which identify the row and guard the update.
        selectForUpdateMetaData = modifiableColumns == null ? null :
            selectForInsertMetaData.filterForColumnLabel(o -> isColumnModifiable(o) || o.equalsIgnoreCase("globalRowId"));

        // Builds all 21 select variants up front so each chunk can pick the statement matching its
        // row count without building SQL.
        for (int i = 0; i <= CHUNK_SIZE / 500; i++) {
            selectForInsertSql[i] = getSelectForInsertOrUpdateSql(selectForInsertMetaData, i);
            selectForUpdateSql[i] = getSelectForInsertOrUpdateSql(selectForUpdateMetaData, i);
        }
        // Non-binary selects are used only for single rows whose size forces streaming; binary
        // columns are then fetched separately as blob streams.
        selectNonBinariesForInsertSql = getSelectForInsertOrUpdateSql(
            selectForInsertMetaData.filterForColumnType(t -> !SqlUtils.isBinaryColumn(t)), 1);
        selectNonBinariesForUpdateSql = selectForUpdateMetaData == null ? null :
            getSelectForInsertOrUpdateSql(selectForUpdateMetaData.filterForColumnType(t -> !SqlUtils.isBinaryColumn(t)), 1);
        initUpdateSql();
        initInsertSql();
        allRowIdsInRangeSql = createRowIdsSql(true);
        singleRowIdSql = createRowIdsSql(false);
        // Both chunkers share srcKnownRows; the boolean handed to them is the inverse of the
        // in-memory mode flag.
        updateRowSetChunker = modifiableColumns == null ? null :
            new RowSetChunker(executorService, srcDataSource, selectForUpdateMetaData, filter, srcKnownRows,
                !keepKnownRowsInMemory, 100_000);
        insertRowSetChunker = new RowSetChunker(executorService, srcDataSource, selectForInsertMetaData, filter, srcKnownRows,
            !keepKnownRowsInMemory, 100_000);

        if (!replication) {
            statistics.init(statisticsName);
        }

        // Loads every globalRowId of the table on both sides; later upserts add to these sets
        // instead of re-querying.
        if (keepKnownRowsInMemory) {
            srcDataSource.executeQuery(
                "SELECT globalRowId FROM " + filter.getTable(),
                object -> {
                    ExtendedResultSet srcResultSet = (ExtendedResultSet) object;
                    srcResultSet.forEach(() -> srcKnownRows.add(srcResultSet.getLong("globalRowId")));
                });
            upsertExecutor.getDstDataSource().executeQuery(
                "SELECT globalRowId FROM " + filter.getTable(),
                object -> {
                    ExtendedResultSet dstResultSet = (ExtendedResultSet) object;
                    dstResultSet.forEach(() -> dstKnownRows.add(dstResultSet.getLong("globalRowId")));
                });
        }
    }


    /**
     * Looks the name up case-insensitively by its 32-bit hash; modificationTime always counts as
     * modifiable.
     */
    private boolean isColumnModifiable(final String columnName) {
        return modifiableColumns.get(TextUtils.hash32IgnoreCase(columnName), columnName, String::equalsIgnoreCase) != null ||
            columnName.equalsIgnoreCase("modificationTime");
    }

    /**
     * Must be called only when no chunks are queued, else it throws IllegalStateException; fetches
     * the changed row ids and queues them for copyPendingRows.
     */
    void updatePendingRowIds(final boolean waitForFinished, final Supplier<RowIdSet, Exception> pendingRowSupplier) throws Exception {
        if (!pendingChunks.isEmpty()) {
            throw new IllegalStateException();
        }
        if (!filter.isEnabled()) {
            return;
        }
        // The time spent finding changed rows counts toward the table's synch duration.
        startPendingTime = System.currentTimeMillis();
        RowIdSet changedRowIds = pendingRowSupplier.get();
        statistics.incrementDurationMillis(System.currentTimeMillis() - startPendingTime);
        if (changedRowIds == null || changedRowIds.isEmpty()) {
            return;
        }
        targetRows = changedRowIds.size();
        // The set stays one chunk unless it has more than 10000 ids, the table is interruptible,
        // and the call is neither replication nor waiting for completion; only then is it split
        // into chunks of CHUNK_SIZE, e.g. 25000 ids give three chunks.
        if (replication || changedRowIds.size() <= CHUNK_SIZE || !filter.isInterruptible() || waitForFinished) {
            pendingChunks.add(changedRowIds);
        } else {
            changedRowIds.ascendingForEachChunk(CHUNK_SIZE, pendingChunks::add);
        }
        startedListeners.fire(this);
        if (log.isDebugEnabled()) log.debug(targetRows + " new or modified rows for table " + filter.getTable());
    }

    public void setDecoratedTaskRunId(final String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Refreshes the known row ids of the head chunk on both sides; getNewRows uses dstKnownRows to
     * tell inserts from updates.
     */
    private void updateKnownRows() throws SQLException {
        if (keepKnownRowsInMemory) {
            return;
        }
        assert !pendingChunks.isEmpty();
        long startNanos = System.currentTimeMillis();
        RowIdSet chunk = pendingChunks.peek(); //Needed first pending chunk and filter appropriate for filter upsert
        assert chunk != null;

        // The chunk's ids are grouped into LongRanges so one query covers a whole range instead of
        // one query per id.
        final RowIdsPerDatabaseSplitter splitter = new RowIdsPerDatabaseSplitter();
        splitter.init();
        chunk.forEach((LongConsumer) splitter::add);
        LongRange[] ranges = splitter.toRanges();

        // Cleared first so the sets hold only ids inside the current chunk's ranges.
        srcKnownRows.clear();
        dstKnownRows.clear();
        for (LongRange range : ranges) {
            queryKnownRows(srcDataSource, range, srcKnownRows);
            queryKnownRows(upsertExecutor.getDstDataSource(), range, dstKnownRows);
        }
        statistics.incrementDurationMillis(System.currentTimeMillis() - startNanos);
    }

    /**
     * Adds every globalRowId of dataSource that lies in range and passes the filter's task run and
     * synch level conditions to rowIds.
     */
    private void queryKnownRows(final ExtendedDataSource dataSource, final LongRange range, final RowIdSet rowIds)
        throws SQLException {
        // A one-id range uses the equality select and binds only globalRowId; a wider range also
        // binds globalRowId_2 as the upper bound.
        dataSource.executeQuery(
            range.size() == 1 ? singleRowIdSql : allRowIdsInRangeSql,
            object -> {
                ExtendedPreparedStatement stm = (ExtendedPreparedStatement) object;
                stm.setLong("globalRowId", range.getMinInt());
                if (range.size() > 1) {
                    stm.setLong("globalRowId_2", range.getMaxInt());
                }
                if (filter.isForecastTriggered()) {
                    stm.setString("taskRunId", decoratedTaskRunId);
                }
                if (filter.getSynchLevel() != -1) stm.setInt("synchLevel", filter.getSynchLevel());
                if (filter.getFirstIgnoredSynchLevel() != -1) stm.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                if (filter.getSecondIgnoredSynchLevel() != -1) stm.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
            },
            object -> {
                ExtendedResultSet resultSet = (ExtendedResultSet) object;
                resultSet.forEach(() -> rowIds.add(resultSet.getLong("globalRowId")));
            });
    }

    /**
     * Copies the head chunk; returns early, leaving the chunk queued, on a timeout or when more
     * chunks follow, so the caller can serve other tables in between.
     */
    void copyPendingRows(final boolean waitForFinished) throws Exception {
        if (pendingChunks.isEmpty()) {
            return;
        }
        assert filter.isEnabled();
        // Both checks run before any work and again before each chunk read inside copyRows.
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

        RowIdSet chunk = pendingChunks.peek();
        assert chunk != null;
        // Rows deleted or rejected by the executor since queuing are dropped from the chunk; chunk
        // is locked first because parallel readers check it while filtering results.
        if (filter.isInterruptible()) {
            synchronized (chunk) {
                synchronized (deletedRows) {
                    chunk.removeAll(deletedRows);
                }
                chunk.removeAll(upsertExecutor.getFailedRows());
            }
        }

        updateKnownRows();

        if (log.isDebugEnabled()) log.debug("Start copying " + targetRows + " for " + filter);
        long startNanos = System.currentTimeMillis();
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        // The && means modified rows are copied only after every new row has been copied; a
        // timeout in the insert phase skips the update phase for this call.
        final boolean rowsHaveBeenUpdated = copyNewRows(waitForFinished) && copyModifiedRows(waitForFinished);
        statistics.incrementDurationMillis(System.currentTimeMillis() - startNanos);
        // Outside in-memory mode the known sets only describe the current chunk, so they are
        // emptied to free memory.
        if (!keepKnownRowsInMemory) {
            dstKnownRows.clear();
            srcKnownRows.clear();
        }
        if (!rowsHaveBeenUpdated) {
            if (log.isDebugEnabled()) log.debug("Time out for " + filter.getTable() + ", first continue with other tables");
            return;
        }
        // Only a chunk that finished without a timeout leaves the queue.
        pendingChunks.poll();
        if (!pendingChunks.isEmpty()) {
            if (log.isDebugEnabled()) log.debug("More than " + CHUNK_SIZE + " rows " + filter.getTable()
                + ", first continue with other tables");
            return;
        }
        // Reached only when the last queued chunk is done; counters reset and finished listeners
        // fire once for the whole change set.
        if (log.isDebugEnabled()) log.debug("Finished copying " + targetRows + " for table " + filter);
        targetRows = 0;
        progressRows = 0;
        if (!replication) {
            statistics.setLastSuccessfulSynchStartTime(startPendingTime);
        }
        finishedListeners.fire(this);
    }

    /**
     * With no destination ids known, the head chunk itself is returned rather than a copy, so it
     * is shared with the update phase.
     */
    private RowIdSet getNewRows() {
        if (dstKnownRows.isEmpty()) {
            return pendingChunks.peek();
        }
        RowIdSet newRows = new RowIdSet();
        newRows.addAll(pendingChunks.peek());
        newRows.removeAll(dstKnownRows);
        return newRows;
    }

    /**
     * Returns true when there were no new rows or all were upserted within the time budget.
     */
    private boolean copyNewRows(final boolean waitForFinished) throws Exception {
        final RowIdSet newRows = getNewRows();
        if (newRows.isEmpty()) {
            return true;
        }
        // The network bytes used by the chunker while splitting are added to the statistics as a
        // difference of its counter.
        final long beforeNetworkBytes = insertRowSetChunker.getNetworkBytes() + 0;
        insertRowSetChunker.chunk(decoratedTaskRunId, newRows);
        statistics.incrementNetworkBytes(insertRowSetChunker.getNetworkBytes() - beforeNetworkBytes);
        // New rows go through the insert statement, with the update statement passed as the second
        // statement for the executor.
        return copyRows(selectForInsertMetaData, selectForInsertSql, selectNonBinariesForInsertSql, insertSql, updateSql,
            waitForFinished, insertRowSetChunker, newRows);
    }


    /**
     * Sends the whole head chunk through the update statements; rows already upserted in the
     * insert phase were removed from it by removeFromPending.
     */
    private boolean copyModifiedRows(final boolean waitForFinished) throws Exception {
        if (modifiableColumns == null) {
            return true;
        }
        RowIdSet rowIds = pendingChunks.peek();
        assert rowIds != null;
        if (rowIds.isEmpty()) {
            return true;
        }
        final long beforeNetworkBytes = updateRowSetChunker.getNetworkBytes() + 0;
        updateRowSetChunker.chunk(decoratedTaskRunId, rowIds);
        statistics.incrementNetworkBytes(updateRowSetChunker.getNetworkBytes() - beforeNetworkBytes);
        // A null first statement marks update mode, which upsertChunk also uses to count bytes and
        // failures as updated, not inserted.
        return copyRows(selectForUpdateMetaData, selectForUpdateSql, selectNonBinariesForUpdateSql, null, updateSql, waitForFinished,
            updateRowSetChunker, rowIds);
    }


    /**
     * Writes one chunk to the destination under the executor's lock, records statistics and drops
     * the written rows from the pending chunk.
     */
    private void upsertChunk(final MemoryResultSet rows, final long chunkSizeInt, final String updateDbSql,
        final String updateFileSql) throws SQLException {
        // A streamed row has no measured size in memory, so the chunker's size estimate is used
        // instead of the result set's disk space.
        final long bytes = rows.containsInputStreamSupplier() ? chunkSizeInt : rows.getDiskSpace();
        if (rows.size() == 0) {
            return;
        }
        int failedRowSize;
        // Counters read from the executor (failed, inserted and updated rows) are taken while the
        // lock is held, so they belong to this execute call only.
        try (final AutoLock autoLock = upsertExecutor.lock()) {
            int beforeFailedRowSize = upsertExecutor.getFailedRows().size();
            upsertExecutor.execute(rows, updateDbSql, updateFileSql, filter.isInterruptible());
            failedRowSize = upsertExecutor.getFailedRows().size() - beforeFailedRowSize;
            statistics.incrementInsertedRows(upsertExecutor.getInsertedRows().size());
            statistics.incrementUpdatedRows(upsertExecutor.getUpdatedRows().size());
            // A null database statement means the update phase, so bytes and failures are booked
            // as updates.
            if (updateDbSql == null) {
                statistics.incrementUpdatedBytes(bytes);
                statistics.incrementUpdatedFailedRows(failedRowSize);
            } else {
                statistics.incrementInsertedBytes(bytes);
                statistics.incrementInsertedFailedRows(failedRowSize);
            }
            statistics.incrementNetworkBytes(bytes);
            statistics.setThisSessionDownDurationMillis(upsertExecutor.getDstDataSource().getConnectingToServerNanos() / 1_000_000L);
            updateDstRowIdsWithModifications(rows, upsertExecutor.getInsertedRows(), upsertExecutor.getUpdatedRows());
        }
        // Upserted rows leave the head chunk, so a timed-out chunk later resumes with only the
        // rows not yet written.
        removeFromPending(rows);
        // In in-memory mode the written ids are recorded as known on both sides, keeping the sets
        // valid without re-querying.
        if (keepKnownRowsInMemory) {
            rows.forEach(() -> {
                long rowId = rows.getLong("globalRowId");
                srcKnownRows.add(rowId);
                dstKnownRows.add(rowId);
            });
        }
        progressRows += rows.size();
        chunkFinishedListeners.fire(this);
    }

    /**
     * Locks the head chunk because parallel readers check membership while building result sets.
     */
    private void removeFromPending(final MemoryResultSet rows) throws SQLException {
        RowIdSet rowIds = pendingChunks.peek();
        assert rowIds != null;
        synchronized (rowIds) {
            rows.forEach(() -> rowIds.remove(rows.getLong("globalRowId")));
        }
    }

    /**
     * Updated rows get their new modificationTime; inserted rows are added with modification and
     * creation times only while the tracked set stays under 100, e.g. 95 tracked plus 6 inserted
     * gives 101, so none are added.
     */
    private void updateDstRowIdsWithModifications(final MemoryResultSet rows, final RowIdSet insertedRowIds,
        final RowIdSet updatedRowIds) throws SQLException {
        dstRowIdsWithModifications.ensureSorted();
        if (!updatedRowIds.isEmpty()) {
            rows.forEach(() -> {
                long rowId = rows.getLong("globalRowId");
                if (!updatedRowIds.contains(rowId)) return;
                dstRowIdsWithModifications.updateModificationTime(rowId, rows.getTimeStampAsMillis("modificationTime"));
            });
        }
        if (!insertedRowIds.isEmpty() && dstRowIdsWithModifications.size() + insertedRowIds.size() < 100) {
            rows.forEach(() -> {
                long rowId = rows.getLong("globalRowId");
                if (!insertedRowIds.contains(rowId)) return;
                dstRowIdsWithModifications.add(rowId, rows.getTimeStampAsMillis("modificationTime"), rows.getTimeStampAsMillis("creationTime"));
            });
        }
    }

    /**
     * Returns null when there are no update columns; chunkRowIdSize 0 gives a BETWEEN range, 1 an
     * equality, and n an IN list of n placeholders.
     */
    private String getSelectForInsertOrUpdateSql(final MemoryResultSetMetaData metaData, final int chunkRowIdSize) {
        if (metaData == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("SELECT ");
        sb.append(TextUtils.join(metaData.getColumnLabels(), String::toLowerCase, ',', '\0'));

        sb.append(" FROM ");
        sb.append(filter.getTable());
        sb.append(" WHERE ");
        if (chunkRowIdSize == 0) {
            sb.append("globalRowId").append(" BETWEEN ? AND ?");
        } else if (chunkRowIdSize == 1) {
            sb.append("globalRowId").append("=?");
        } else {
            sb.append("globalRowId" + " IN(" + TextUtils.join(QUESTION_MARKS, 0, chunkRowIdSize, ", ") + ") ");
        }
        // Placeholders follow the row ids in this order: synch level, the two ignored levels, then
        // taskRunId, matching the bind order in getMemoryResultSet.
        if (filter.getSynchLevel() != -1) sb.append(" AND " + "synchLevel" + "=?");
        if (filter.getFirstIgnoredSynchLevel() != -1) sb.append(" AND " + "synchLevel" + "<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1) sb.append(" AND " + "synchLevel" + "<>?");
        if (filter.isForecastTriggered()) sb.append(" AND " + "taskRunId" + "=?");
        return sb.toString();
    }

    /**
     * Inserts every common column, including localModificationTime, with one placeholder per
     * column.
     */
    private void initInsertSql() {
        StringBuilder sb = new StringBuilder("INSERT INTO ");
        sb.append(filter.getTable());
        sb.append(" (");
        final String[] columnLabels = commonResultSetMetaData.getColumnLabels();
        sb.append(TextUtils.join(columnLabels, String::toLowerCase, ',', '\0'));

        // One "?" per column, e.g. five common columns give VALUES (?, ?, ?, ?, ?).
        String[] questionMarks = new String[columnLabels.length];
        Arrays.fill(questionMarks, "?");

        sb.append(") VALUES (");
        sb.append(TextUtils.join(questionMarks, ", "));
        sb.append(')');
        insertSql = sb.toString();
    }

    // builds the update statement for the modifiable columns of this table
    private void initUpdateSql() throws SQLException {
        // Tables with no modifiable columns keep updateSql null, so inserts in copyNewRows run
        // without an update statement.
        if (modifiableColumns == null) {
            return;
        }
        MemoryResultSetMetaData updateMetaData = commonResultSetMetaData.filterForColumnLabel(o ->
            isColumnModifiable(o) || o.equalsIgnoreCase("localModificationTime"));
        // The modificationTime < ? guard lets an update overwrite only a destination row older
        // than the source row.
        updateSql = "UPDATE " + filter.getTable() + " SET "
            + " " + TextUtils.join(updateMetaData.getColumnLabels(), s -> s.toLowerCase() + "=?", ',', '\0')
            + " " + " WHERE " + "globalRowId" + "=?" + " AND " + "modificationTime" + " < ?";
    }

    /**
     * Builds the id-only select that queryKnownRows uses, as a range or single-id form, with the
     * filter's task run and synch level conditions.
     */
    private String createRowIdsSql(boolean isBetweenClause) {
        StringBuilder sb = new StringBuilder("SELECT ").append("globalRowId");
        sb.append(" FROM ").append(filter.getTable());
        if (isBetweenClause) {
            sb.append(" WHERE ").append("globalRowId").append(" BETWEEN ? AND ?");
        } else {
            sb.append(" WHERE ").append("globalRowId").append(" = ?");
        }
        if (filter.isForecastTriggered()) sb.append(" AND " + "taskRunId" + " = ?");
        if (filter.getSynchLevel() != -1) sb.append(" AND " + "synchLevel" + " = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1) sb.append(" AND " + "synchLevel" + "<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1) sb.append(" AND " + "synchLevel" + "<>?");

        return sb.toString();
    }

    /**
     * Reads the chunker's chunks and upserts them, returning false if the time budget ran out
     * before every chunk was written.
     */
    private boolean copyRows(final MemoryResultSetMetaData metaData, final String[] selectSql,
        final String selectNonBinariesSql, final String updateDbSql, final String updateFileSql,
        final boolean waitForFinished, final RowSetChunker rowSetChunker, final RowIdSet rowIds) throws Exception {
        // Interruptible, non-replication calls that do not wait get a budget of 10000 compared
        // with elapsed currentTimeMillis, i.e. 10 seconds; all others never time out.
        long maxNanos = filter.isInterruptible() && !replication && !waitForFinished ? 10_000 : Long.MAX_VALUE;
        long startNanos = System.currentTimeMillis();
        if (executorService == null) {
            for (int i = 0; i < rowSetChunker.size(); i++) {
                FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                // The first chunk is always done, so each call makes progress even when one chunk
                // alone takes longer than the budget.
                if (i != 0 && System.currentTimeMillis() - startNanos > maxNanos) {
                    return false;
                }
                long chunkSizeInt = rowSetChunker.getChunkSize(i);
                LongRange rowIdRange = rowSetChunker.getRowIdRange(i);
                long[] chunkRowIds = rowSetChunker.getChunkRowIds(i);
                int chunkRowIdSize = rowSetChunker.getChunkRowCount(i);
                try (MemoryResultSet resultSet = getMemoryResultSet(metaData, selectSql, selectNonBinariesSql, rowIds, rowIdRange,
                    chunkRowIds, chunkRowIdSize, chunkSizeInt)) {
                    if (resultSet != null) {
                        upsertChunk(resultSet, chunkSizeInt, updateDbSql, updateFileSql);
                    }
                }
            }
            return true;
        }
        // Parallel path: reads are submitted to the executor and results are upserted one at a
        // time on this thread as they complete.
        boolean hasTimeout = false;
        long pendingChunkSizesBytes = 0;
        CloseableCompletionService<Box<MemoryResultSet, Long>> completionService =
            new CloseableCompletionService<>(executorService, !(srcDataSource instanceof OracleExtendedDataSource));
        while (true) {
            // Results are collected once all chunks are submitted, after a timeout, or when
            // submitted but uncollected chunks reach 2 MiB (2097152 bytes); otherwise the next
            // chunk is submitted, which bounds the memory held by finished reads.
            try {
                // Collect result
                if (hasTimeout || completionService.submitCount() >= rowSetChunker.size() || pendingChunkSizesBytes >= 2_097_152) {
                    // After a timeout no more chunks are submitted, but reads already in flight
                    // are drained and upserted before returning false.
                    if (!hasTimeout && System.currentTimeMillis() - startNanos > maxNanos) {
                        hasTimeout = true;
                    }
                    if (completionService.getPendingCount() == 0) {
                        break;
                    }
                    Box<MemoryResultSet, Long> memoryResult = completionService.take();
                    try (MemoryResultSet rows = memoryResult.getObject0()) {
                        if (rows != null) {
                            upsertChunk(rows, memoryResult.getObject1(), updateDbSql, updateFileSql);
                        }
                    }
                    //carefully put the boxed object in a long
                    pendingChunkSizesBytes -= (memoryResult.getObject1());
                    continue;
                }
                // Create next result element
                int chunkNumber = completionService.submitCount();
                // The chunk number is the count submitted so far, so chunks are submitted in
                // chunker order.
                final LongRange rowIdRange = rowSetChunker.getRowIdRange(chunkNumber);
                final long chunkSizeInt = rowSetChunker.getChunkSize(chunkNumber);
                final long[] chunkRowIds = rowSetChunker.getChunkRowIds(chunkNumber);
                final int chunkRowIdSize = rowSetChunker.getChunkRowCount(chunkNumber);
                FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                completionService.submit(() -> new Box<>(getMemoryResultSet(metaData, selectSql, selectNonBinariesSql, rowIds,
                    rowIdRange, chunkRowIds, chunkRowIdSize, chunkSizeInt), chunkSizeInt));
                pendingChunkSizesBytes += chunkSizeInt;
            } catch (Throwable t) {
                // On any failure the completion service is closed before the error is rethrown,
                // and a close failure is attached as suppressed.
                try {
                    completionService.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
        }
        completionService.close();
        return !hasTimeout;
    }


    /**
     * Reads one chunk from the source as an in-memory result set, or as a streaming single row
     * when the chunk exceeds 2 MiB; may run on executor threads.
     */
    private MemoryResultSet getMemoryResultSet(
        final MemoryResultSetMetaData metaData,
        final String[] selectSql,
        final String selectNonBinariesSql,
        final RowIdSet rowIds,
        final LongRange rowIdRange,
        final long[] chunkRowIds,
        final int chunkRowIdSize,
        final long chunkSizeInt
    ) throws SQLException {
        synchronized (rowIds) { // rowIds may be modified by other threads
            assert rowIds.getRange().contains(rowIdRange);
        }
        // A chunk over 2 MiB must be a single row, which is read without its binary columns, which
        // are then fetched as streams.
        if (chunkSizeInt > 2_097_152) {
            assert rowIdRange.size() == 1;
            return getStreamingResultSet(metaData, selectSql[1], selectNonBinariesSql, rowIdRange.getMinInt());
        } else {
            // Without explicit ids the BETWEEN select is used, decorated with the expected row
            // count; with ids the variant holding exactly that many placeholders is used.
            String pseudoSql = chunkRowIds == null ? FewsSqlUtils.decorateSqlWithNumberOfRows(selectSql[0], chunkRowIdSize) :
                selectSql[chunkRowIdSize];
            return srcDataSource.parse(pseudoSql,
                object -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                    if (chunkRowIds == null) {
                        statement.setLong("globalRowId", rowIdRange.getMinInt());
                        statement.setLong("globalRowId_2", rowIdRange.getMaxInt());
                    } else {
                        // The IN-list ids are bound by position 1 to n, ahead of the filter
                        // parameters that follow them in the SQL.
                        for (int j = 0; j < chunkRowIds.length; j++) {
                            statement.setLong(j + 1, chunkRowIds[j]);
                        }
                    }
                    if (filter.getSynchLevel() != -1) statement.setInt("synchLevel", filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1) statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1) statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                    if (filter.isForecastTriggered()) statement.setString("taskRunId", decoratedTaskRunId);
                    // Rows are fetched 100 at a time from the source.
                    statement.setFetchSize(100);
                },
                object -> {
                    final ExtendedResultSet resultSet = (ExtendedResultSet) object;
                    // Only rows still in rowIds are kept, so a range query drops ids outside the
                    // chunk and ids removed after queuing, such as deleted, failed or already
                    // upserted rows.
                    return new MemoryResultSet(resultSet,
                        row -> {
                            synchronized (rowIds) { // Else unsafe access from multiple threads to rowIds
                                return rowIds.contains(resultSet.getLong("globalRowId"));
                            }
                        });
                });
        }
    }


    /**
     * Returns null when the row no longer matches; otherwise a one-row result whose binary columns
     * are suppliers that open a blob stream per column only when read.
     */
    private MemoryResultSet getStreamingResultSet(final MemoryResultSetMetaData metaData, final String nonBinariesUpsertSql,
        final String nonBinariesSelectSql, final long singleRowId) throws SQLException {
        return srcDataSource.parse(nonBinariesSelectSql,
            object -> {
                final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                statement.setLong("globalRowId", singleRowId);
                if (filter.getSynchLevel() != -1) statement.setInt("synchLevel", filter.getSynchLevel());
                if (filter.getFirstIgnoredSynchLevel() != -1) statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                if (filter.getSecondIgnoredSynchLevel() != -1) statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                if (filter.isForecastTriggered()) statement.setString("taskRunId", decoratedTaskRunId);
            },
            object -> {
                final ExtendedResultSet resultSet = (ExtendedResultSet) object;
                if (!resultSet.next()) return null;
                MemoryResultSet rows = new MemoryResultSet(metaData, nonBinariesUpsertSql);
                rows.moveToInsertRow();
                rows.copyRowFrom(resultSet);
                metaData.forEachColumnWhere(i -> SqlUtils.isBinaryColumn(metaData.getColumnType(i)),
                    i -> rows.updateBinaryStreamSupplier(i, () -> createBinaryStream(metaData.getColumnLabel(i), singleRowId)));
                rows.moveToCurrentRow();
                return rows;
            });
    }

    /**
     * Opens the source blob of one column of one row by globalRowId, without the filter's synch
     * level or task run conditions.
     */
    private BlobInputStream createBinaryStream(final String columnLabel, final long singleRowId) throws SQLException {
        return srcDataSource.getBlobInputStream(
            "SELECT " + columnLabel + " FROM " + filter.getTable() + " WHERE " + "globalRowId" + " = ? ",
            object -> {
                final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                statement.setLong("globalRowId", singleRowId);
            });
    }

    /**
     * True from queuing a change set until its last chunk is copied or the queue is cleared.
     */
    public boolean isPending() {
        return targetRows > 0;
    }

    public long getProgressRows() {
        return progressRows;
    }

    public long getTargetRows() {
        return targetRows;
    }

    public ChannelFilter getFilter() {
        return filter;
    }

    public ChannelStatistics getStatistics() {
        return statistics;
    }

    /**
     * Drops all queued work and progress without firing listeners or updating statistics.
     */
    void clearPending() {
        pendingChunks.clear();
        targetRows = 0;
        progressRows = 0;
    }

    @Override
    public String toString() {
        return filter.toString();
    }
}
