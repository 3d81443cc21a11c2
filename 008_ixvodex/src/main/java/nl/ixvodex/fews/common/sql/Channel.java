/*
 * Copies the rows of one table, chosen by a ChannelFilter, from a source data source to a
 * destination through an UpsertExecutor. updatePendingRowIds collects the ids to copy into a queue
 * of chunks. Each copyPendingRows call works on the head chunk: it learns which ids already exist
 * on each side, inserts the rows missing at the destination, then updates the remaining ones
 * through the modifiable columns, and dequeues the chunk only when both steps finish within the
 * time limit. Rows are fetched in sub-chunks planned by RowSetChunker, either on the caller's
 * thread or in parallel through the executor, and each fetched set is upserted under the
 * executor's lock. Generated SQL and trimmed metadata are cached per metadata identity, while
 * statistics and listeners report the start, each finished chunk and completion.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Channel {
    public static final Clasz<Channel> clasz = Clasz.get(Channel.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Largest number of row ids per pending chunk when an interruptible synchronisation set is
     * split, so other tables get a turn between chunks.
     */
    private static final int CHUNK_SIZE = 10000;
    /**
     * Placeholders for the IN list built by getSelectSql; it holds 20 entries, so an IN list can
     * name at most 20 row ids.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    /**
     * Ids deleted meanwhile; it is read under its own lock before being subtracted from the head
     * chunk.
     */
    private final RowIdSet deletedRows;
    /**
     * Null selects the single-threaded path in copyRows.
     */
    private final ExecutorService executorService;
    private final boolean replication;
    private final ChannelFilter filter;
    /**
     * Columns that may be overwritten on existing rows; null makes the table insert-only, with no
     * update chunker, no update selection and no update SQL.
     */
    private final ReadOnlyHashSet<String> modifiableColumns;
    private final ChannelStatistics statistics;
    private final Listeners<Channel> startedListeners;
    private final Listeners<Channel> finishedListeners;
    private final Listeners<Channel> chunkFinishedListeners;

    /**
     * Source columns that also exist in the destination; init sets it together with the two
     * selections derived from it below.
     */
    private MemoryResultSetMetaData commonResultSetMetaData = null;
    /**
     * Columns selected for inserts; localModificationTime is left out when the executor sets that
     * column itself.
     */
    private MemoryResultSetMetaData selectForInsertMetaData = null;

    /**
     * Columns selected for updates: the modifiable ones plus globalRowId, and
     * localModificationTime when the executor does not touch it; null when modifiableColumns is
     * null.
     */
    private MemoryResultSetMetaData selectForUpdateMetaData = null;
    /**
     * Trimmed metadata is cached by the identity of its input (and, for the first map, the
     * non-empty column mask), so each variant is built once and the SQL caches keyed by identity
     * keep hitting.
     */
    private final Map<CompoundKey<IdentityKey, Long>, MemoryResultSetMetaData> withoutEmptyNonModifiableColumnsMetaData = new ConcurrentHashMap<>();
    private final Map<Long, MemoryResultSetMetaData> withoutBinariesMetaData = new ConcurrentHashMap<>();

    /**
     * SQL caches keyed by metadata identity; select SQL is also keyed by the row count that picks
     * its WHERE form.
     */
    private final Map<CompoundKey<IdentityKey, Integer>, String> selectSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> insertSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> updateSql = new ConcurrentHashMap<>();

    /**
     * Id-only queries, built by init, that updateKnownRows uses to learn which ids exist on each
     * side.
     */
    private String allRowIdsInRangeSql = null;
    private String singleRowIdSql = null;

    /**
     * When true, init loads every id of both tables once and upsertChunk keeps the sets current,
     * instead of the ids being queried per chunk.
     */
    private final boolean keepKnownRowsInMemory;
    /**
     * Ids known to exist at the source and at the destination; srcKnownRows is also handed to both
     * chunkers.
     */
    private final RowIdSet srcKnownRows = new RowIdSet();
    private final RowIdSet dstKnownRows = new RowIdSet();
    private final RowIdsWithModifications dstRowIdsWithModifications;

    private RowSetChunker updateRowSetChunker = null;
    private RowSetChunker insertRowSetChunker = null;

    private String decoratedTaskRunId = null;

    /**
     * progressRows counts rows upserted since the pending set was filled; targetRows is the size
     * of that set and stays non-zero while work is pending.
     */
    private long progressRows = 0;
    private long targetRows = 0;
    /**
     * Wall time when the pending set was collected; it is stored as the last successful synch
     * start once every chunk has been copied.
     */
    private long startPendingTime = 0;
    /**
     * FIFO of id chunks; only the head is worked on, and upsertChunk removes ids from it as they
     * are copied.
     */
    private final Queue<RowIdSet> pendingChunks = new ArrayDeque<>();

    Channel(ExtendedDataSource srcDataSource,
            UpsertExecutor upsertExecutor,
            RowIdSet deletedRows,
            ExecutorService executorService,
            boolean replication,
            ChannelFilter filter,
            RowIdsWithModifications dstRowIdsWithModifications,
            Listeners<Channel> startedListeners,
            Listeners<Channel> finishedListeners,
            Listeners<Channel> chunkFinishedListeners
    ) {
        // executorService may be null; dstRowIdsWithModifications is not checked here, yet init
        // calls clear on it.
        Arguments.require.notNull(srcDataSource)
                .notNull(upsertExecutor)
                .notNull(deletedRows)
                .nullable(executorService)
                .notNull(filter)
                .notNull(startedListeners)
                .notNull(finishedListeners)
                .notNull(chunkFinishedListeners);
        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.deletedRows = deletedRows;
        this.executorService = executorService;
        this.replication = replication;
        this.filter = filter;
        // Looked up by table name; a null result makes this channel insert-only.
        this.modifiableColumns = FewsSqlUtils.MODIFIABLE_COLUMNS.get(filter.getTable());

        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.startedListeners = startedListeners;
        this.finishedListeners = finishedListeners;
        this.chunkFinishedListeners = chunkFinishedListeners;

        // Only small tables copied at every synch level and without a task run filter keep their
        // full id sets in memory.
        keepKnownRowsInMemory = filter.isSmallTable()
                && filter.getSynchLevel() == -1
                && !filter.isForecastTriggered();
        statistics = new ChannelStatistics(filter, upsertExecutor.getDstDataSource());
    }

    /**
     * Must run before any copy: it resets pending state and known ids, then builds metadata, SQL
     * and chunkers for the table.
     */
    void init(String synchLevelName) throws SQLException {
        clearPending();

        srcKnownRows.clear();
        dstKnownRows.clear();

        dstRowIdsWithModifications.clear();

        // Each early return skips building the metadata, SQL and chunkers below.
        if (!filter.isEnabled())
            return;
        if (!srcDataSource.tableExists(filter.getTable()))
            return;
        if (!upsertExecutor.getDstDataSource().tableExists(filter.getTable()))
            return;
        final MemoryResultSetMetaData srcMetaData = srcDataSource.getTableMetaData(filter.getTable());
        final MemoryResultSetMetaData dstMetaData = upsertExecutor.getDstDataSource().getTableMetaData(filter.getTable());
        // An embedded destination that has an entryId column the source lacks stops setup for this
        // table.
        if (upsertExecutor.getDstDataSource().isEmbedded()
                && dstMetaData.containsColumn("entryId")
                && !srcMetaData.containsColumn("entryId"))
            return;

        commonResultSetMetaData = srcMetaData.filterForColumnLabel(dstMetaData::containsColumn);
        // When the executor touches localModificationTime the column is not selected; getInsertSql
        // then appends it as an extra bind column.
        selectForInsertMetaData = commonResultSetMetaData.filterForColumnLabel(label ->
                (!upsertExecutor.isTouchLocalModificationTime() || !label.equalsIgnoreCase("localModificationTime")));
        // add globalRowId if not included in the set of modifiable columns
        selectForUpdateMetaData = modifiableColumns == null ? null : selectForInsertMetaData.filterForColumnLabel(label ->
                isColumnModifiable(label) || label.equalsIgnoreCase("globalRowId")
                        || (!upsertExecutor.isTouchLocalModificationTime() && label.equalsIgnoreCase("localModificationTime")));

        allRowIdsInRangeSql = createRowIdsSql(true);
        singleRowIdSql = createRowIdsSql(false);

        // Both chunkers share srcKnownRows; the flag passed is true exactly when known ids are not
        // kept in memory.
        updateRowSetChunker = modifiableColumns == null ? null : new RowSetChunker(executorService, srcDataSource, selectForUpdateMetaData, filter, srcKnownRows, !keepKnownRowsInMemory, 100000);
        insertRowSetChunker = new RowSetChunker(executorService, srcDataSource, selectForInsertMetaData, filter, srcKnownRows, !keepKnownRowsInMemory, 100000);

        // Statistics are set up only for synchronisation; replication leaves them untouched here
        // and at the end of copyPendingRows.
        if (!replication)
            statistics.init(synchLevelName);
        // Loads every id of both tables once; upsertChunk adds copied ids afterwards, so no
        // per-chunk queries are needed.
        if (keepKnownRowsInMemory) {
            srcDataSource.executeQuery("SELECT globalRowId FROM " + filter.getTable(),
                    object -> {
                        final ExtendedResultSet resultSet = (ExtendedResultSet)object;
                        resultSet.forEach(() -> srcKnownRows.add(resultSet.getLong("globalRowId")));
                    });
            upsertExecutor.getDstDataSource().executeQuery("SELECT globalRowId FROM " + filter.getTable(),
                    object -> {
                        final ExtendedResultSet resultSet = (ExtendedResultSet)object;
                        resultSet.forEach(() -> dstKnownRows.add(resultSet.getLong("globalRowId")));
                    });
        }
    }

    /**
     * Returns the metadata without binary columns, cached under the input's identity key; the
     * value returned by CollectionUtils.intern is used so callers share the instance held in the
     * cache.
     */
    private MemoryResultSetMetaData removeBinaryColumns(MemoryResultSetMetaData metaData) throws SQLException {
        MemoryResultSetMetaData existing = withoutBinariesMetaData.get(metaData.getIdentityKey());
        if (existing != null) return existing;
        MemoryResultSetMetaData newMetaData = metaData.filterForColumnType(columnIndex ->
                !SqlUtils.isBinaryColumn(columnIndex));
        return CollectionUtils.intern(withoutBinariesMetaData, metaData.getIdentityKey(), newMetaData);
    }

    /**
     * Narrows metadata to the columns one sub-chunk needs. The chunker's mask marks which dynamic
     * columns are non-empty in this chunk, and -1 means no narrowing. Kept are columns with a
     * field size of zero or more, columns named as non-empty (compared upper-cased) and modifiable
     * columns. Results are cached per metadata identity and mask, so chunks with the same mask
     * reuse one object and thus the same cached SQL.
     */
    private MemoryResultSetMetaData removeEmptyDynamicNonModifiableColumns(MemoryResultSetMetaData metaData, RowSetChunker rowSetChunker, int chunkIndex) throws SQLException {
        long mask = rowSetChunker.getChunkNonEmptyDynamicColumns(chunkIndex);
        if (mask == -1) return metaData;

        CompoundKey<IdentityKey, Long> key = new CompoundKey<>(IdentityKey.from(metaData), mask);
        MemoryResultSetMetaData existing = withoutEmptyNonModifiableColumnsMetaData.get(key);
        if (existing != null) return existing;

        Set<String> nonEmptyColumns = rowSetChunker.getNonEmptyDynamicColumns(mask);
        MemoryResultSetMetaData newMetaData = metaData.filter(columnIndex -> {
            try {
                return SqlUtils.getFieldSize(metaData, columnIndex, SqlUtils.SizeMethod.MEMORY) >= 0
                        || nonEmptyColumns.contains(metaData.getColumnLabel(columnIndex).toUpperCase())
                        || isColumnModifiable(metaData.getColumnLabel(columnIndex));
            } catch (Throwable e) {
                // The filter predicate cannot declare SQLException, so it is rethrown unchecked.
                throw rethrow(e);
            }
        });
        return CollectionUtils.intern(withoutEmptyNonModifiableColumnsMetaData, key, newMetaData);
    }

    /**
     * Case-insensitive lookup, using a case-insensitive hash of the label and equalsIgnoreCase on
     * collisions.
     */
    private boolean isColumnModifiable(String label) {
        if (label.equalsIgnoreCase("modificationTime"))
            return true; // Modification time is always copied
        if (modifiableColumns == null)
            return false;
        return modifiableColumns.get(TextUtils.hash32IgnoreCase(label), label, String::equalsIgnoreCase) != null;
    }

    /**
     * Fills the pending queue and throws IllegalStateException while chunks are still pending, so
     * clearPending or a finished copy must come first. The supplier's run time is added to the
     * channel duration.
     */
    void updatePendingRowIds(boolean forceCopyAll, Supplier<RowIdSet, Exception> rowIdSupplier) throws Exception {
        if (!pendingChunks.isEmpty())
            throw new IllegalStateException();

        if (!filter.isEnabled())
            return;
        this.startPendingTime = System.currentTimeMillis();

        final long startNanos = System.nanoTime();
        RowIdSet rowIds = rowIdSupplier.get();
        statistics.incrementDurationMillis((System.nanoTime() - startNanos) / 1_000_000);

        // Null or empty ids leave targetRows unchanged and fire no listener.
        if (rowIds == null || rowIds.isEmpty())
            return;

        targetRows = rowIds.size();
        // Large interruptible synchronisation sets are split into CHUNK_SIZE chunks by ascending
        // id; replication, forced copies and small sets stay as one chunk.
        if (!replication && rowIds.size() > CHUNK_SIZE && filter.isInterruptible() && !forceCopyAll)
            rowIds.ascendingForEachChunk(CHUNK_SIZE, pendingChunks::add);
        else
            pendingChunks.add(rowIds);
        startedListeners.fire(this);// notify after pending chunk has been set

        if (log.isDebugEnabled())
            log.debug(targetRows + " new or modified rows for table " + filter.getTable());
    }

    // TODO move to constructor
    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        // Must be set before copying a forecast-triggered table, because every select binds the
        // task run id; copyPendingRows asserts it is present in that case.
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Reloads known ids for the head chunk only: its ids are grouped into ranges by
     * RowIdsPerDatabaseSplitter, and each range is queried on the source and on the destination.
     * Skipped in in-memory mode, where both sets are already complete.
     */
    private void updateKnownRows() throws SQLException {
        if (keepKnownRowsInMemory)
            return;
        assert !pendingChunks.isEmpty();

        final long startNanos = System.nanoTime();
        final RowIdSet pendingChunk = pendingChunks.peek();
        assert pendingChunk != null;

        RowIdsPerDatabaseSplitter rowIdsPerDatabaseSplitter = new RowIdsPerDatabaseSplitter();
        rowIdsPerDatabaseSplitter.init();
        pendingChunk.forEach(rowIdsPerDatabaseSplitter::add);
        LongRange[] rowIdRanges = rowIdsPerDatabaseSplitter.toRanges();
        // Cleared first so ids from the previous chunk do not count as known for this one.
        srcKnownRows.clear();
        dstKnownRows.clear();

        for (LongRange range : rowIdRanges) {
            queryKnownRows(srcDataSource, range, srcKnownRows);
            queryKnownRows(upsertExecutor.getDstDataSource(), range, dstKnownRows);
        }
        statistics.incrementDurationMillis((System.nanoTime() - startNanos) / 1_000_000);
    }

    /**
     * Adds to rowIds every id in range that passes the filter; a one-id range uses the equality
     * query and binds only globalRowId, while a wider range binds both ends.
     */
    private void queryKnownRows(ExtendedDataSource dataSource, LongRange range, RowIdSet rowIds) throws SQLException {
        dataSource.executeQuery(
                range.size() == 1 ? singleRowIdSql : allRowIdsInRangeSql,
                object -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                    statement.setLong("globalRowId", range.getMinInt());
                    if (range.size() > 1)
                        statement.setLong("globalRowId_2", range.getMaxInt());
                    if (filter.isForecastTriggered())
                        statement.setString("taskRunId", decoratedTaskRunId);
                    if (filter.getSynchLevel() != -1)
                        statement.setInt("synchLevel", filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1)
                        statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1)
                        statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                },
                object -> {
                    final ExtendedResultSet rs = (ExtendedResultSet)object;
                    rs.forEach(() -> rowIds.add(rs.getLong("globalRowId")));
                }
        );
    }

    /**
     * Copies the head chunk: deleted and failed ids are removed, known ids refreshed, new rows
     * inserted and remaining rows updated. If the time limit cuts either step short, the chunk
     * stays at the head with its copied ids already removed, so the next call resumes it. The
     * chunk is dequeued only when both steps complete, and finished listeners fire only after the
     * last chunk.
     */
    void copyPendingRows(boolean forceCopyAll) throws Exception {
        if (pendingChunks.isEmpty())
            return;
        assert filter.isEnabled();

        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

        RowIdSet rowIds = pendingChunks.peek();
        assert rowIds != null;
        // Only interruptible channels drop deleted and failed ids; the head chunk is locked
        // because fetch tasks test membership in it from other threads.
        if (filter.isInterruptible())
            synchronized (rowIds) {
                synchronized (deletedRows) {
                    rowIds.removeAll(deletedRows);
                }
                rowIds.removeAll(upsertExecutor.getFailedRows());
            }
        updateKnownRows();

        if (log.isDebugEnabled())
            log.debug("Start copying " + targetRows + " for " + filter);
        final long startNanos = System.nanoTime();

        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        // Short-circuit: when inserting runs out of time, updating is skipped until the next call.
        boolean completed = copyNewRows(forceCopyAll) && copyModifiedRows(forceCopyAll);

        statistics.incrementDurationMillis((System.nanoTime() - startNanos) / 1_000_000);

        // Per-chunk known ids are dropped so they are held only while a chunk is being copied.
        if (!keepKnownRowsInMemory) {
            dstKnownRows.clear();
            srcKnownRows.clear();
        }

        if (!completed) {
            if (log.isDebugEnabled())
                log.debug("Time out for " + filter.getTable() + ", first continue with other tables");
            return;
        }

        // The head chunk is done; if more chunks remain, return so other tables get a turn before
        // the next one.
        pendingChunks.poll();
        if (!pendingChunks.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug("More than " + CHUNK_SIZE + " rows " + filter.getTable() + ", first continue with other tables");
            return;
        }

        if (log.isDebugEnabled())
            log.debug("Finished copying " + targetRows + " for table " + filter);
        // Zero targetRows makes isPending false until a new pending set is collected.
        targetRows = 0;
        progressRows = 0;
        if (!replication)
            statistics.setLastSuccessfulSynchStartTime(startPendingTime);
        finishedListeners.fire(this);
    }

    /**
     * Ids of the head chunk not yet at the destination. With no known destination ids the head
     * chunk itself is returned, so removals made by upsertChunk shrink this same set; otherwise a
     * copy minus dstKnownRows is built. Example: head {1,2,3} with destination knowing {2} gives
     * {1,3}.
     */
    private RowIdSet getNewRows() {
        if (dstKnownRows.isEmpty())
            return pendingChunks.peek();
        else {
            RowIdSet rowIds = new RowIdSet();
            rowIds.addAll(pendingChunks.peek());
            rowIds.removeAll(dstKnownRows);
            return rowIds;
        }
    }

    /**
     * Plans insert sub-chunks for the new ids, adds the network bytes the chunker spent planning
     * (the change in its counter), then copies them.
     */
    private boolean copyNewRows(boolean forceCopyAll) throws Exception {
        final RowIdSet rowIds = getNewRows();
        if (rowIds.isEmpty())
            return true; // no new rows so continue with modified rows

        long networkBytes = insertRowSetChunker.getNetworkBytes();
        insertRowSetChunker.chunk(decoratedTaskRunId, rowIds);
        statistics.incrementNetworkBytes((insertRowSetChunker.getNetworkBytes() - networkBytes));

        return copyRows(selectForInsertMetaData, false, forceCopyAll, insertRowSetChunker, rowIds);
    }

    /**
     * Runs after copyNewRows, whose upserts already removed the inserted ids from the head chunk,
     * so only the ids still pending are updated through the update selection.
     */
    private boolean copyModifiedRows(boolean forceCopyAll) throws Exception {
        if (modifiableColumns == null)
            return true; // no modifiable columns so nothing to copy
        final RowIdSet rowIds = pendingChunks.peek();
        assert rowIds != null;
        if (rowIds.isEmpty())
            return true; // no modified rows

        long networkBytes = updateRowSetChunker.getNetworkBytes();
        updateRowSetChunker.chunk(decoratedTaskRunId, rowIds);
        statistics.incrementNetworkBytes((updateRowSetChunker.getNetworkBytes() - networkBytes));

        return copyRows(selectForUpdateMetaData, true, forceCopyAll, updateRowSetChunker, rowIds);
    }

    /**
     * Upserts one fetched set. Insert SQL is left out on update passes. The bytes counted are
     * chunkSize when the set carries lazy binary streams and its disk space otherwise, and they
     * must lie between 0 and 1073741824.
     */
    private void upsertChunk(MemoryResultSet resultSet, boolean updateOnly, MemoryResultSetMetaData metaData, long chunkSize) throws SQLException {
        final String insertSql = updateOnly ? null : getInsertSql(metaData);
        final String updateSql = getUpdateSql(metaData);
        final long uncompressedBytes = resultSet.containsInputStreamSupplier() ? chunkSize : resultSet.getDiskSpace();
        assert uncompressedBytes >= 0 && uncompressedBytes <= 1073741824L;
        // The SQL above is built and cached even for an empty set; an empty set changes nothing
        // else.
        if (resultSet.isEmpty())
            return;

        // For synch levels 0 and 1 on TimeSeries only the first row is checked, and a valueType of
        // 1 only logs a warning; no row is skipped.
        if (!upsertExecutor.isTouchLocalModificationTime()
                && (filter.getSynchLevel() == 0 || filter.getSynchLevel() == 1) && filter.getTable().equalsIgnoreCase("TimeSeries")
                && metaData.containsColumn("valueType") && metaData.containsColumn("a")) {

            // find first and log
            resultSet.first();
            final int valueType = resultSet.getInt("valueType");
            if (valueType == 1)
                log.warn("Synch level {} not allowed for grid data {} {}", filter.getSynchLevel(), resultSet.getString("parameterId"), resultSet.getString("locationId"));
        }

        // The executor's lock is held so that the failed-row difference and the inserted and
        // updated row sets read afterwards belong to this execute call.
        try (AutoLock l = upsertExecutor.lock()) {
            final int before = upsertExecutor.getFailedRows().size();
            upsertExecutor.execute(resultSet, insertSql, updateSql, filter.isInterruptible());
            final int failedRowsDiff = upsertExecutor.getFailedRows().size() - before;

            // Whether the insert or the update byte and failure counters grow depends on whether
            // insert SQL was used.
            statistics.incrementInsertedRows(upsertExecutor.getInsertedRows().size());
            statistics.incrementUpdatedRows(upsertExecutor.getUpdatedRows().size());
            if (insertSql == null) {
                statistics.incrementUpdatedBytes(uncompressedBytes);
                statistics.incrementUpdatedFailedRows(failedRowsDiff);
            } else {
                statistics.incrementInsertedBytes(uncompressedBytes);
                statistics.incrementInsertedFailedRows(failedRowsDiff);
            }
            statistics.incrementNetworkBytes(uncompressedBytes);
            statistics.setThisSessionDownDurationMillis(upsertExecutor.getDstDataSource().getConnectingToServerNanos() / 1_000_000);

            updateDstRowIdsWithModifications(resultSet, upsertExecutor.getInsertedRows(), upsertExecutor.getUpdatedRows());
        }
        // Every id in the set leaves the head chunk, whether or not the executor reported it as
        // failed.
        removeFromPending(resultSet);
        // In-memory mode keeps both known sets current, so later chunks treat these ids as
        // existing.
        if (keepKnownRowsInMemory)
            resultSet.forEach(() -> {
                long rowId = resultSet.getLong("globalRowId");
                srcKnownRows.add(rowId);
                dstKnownRows.add(rowId);
            });
        progressRows += resultSet.size();
        chunkFinishedListeners.fire(this);
    }

    /**
     * Locks the head chunk because fetch tasks on other threads read it through their row filters.
     */
    private void removeFromPending(MemoryResultSet resultSet) throws SQLException {
        final RowIdSet rowIds = pendingChunks.peek();
        assert rowIds != null;
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (rowIds) {
            resultSet.forEach(() -> rowIds.remove(resultSet.getLong("globalRowId")));
        }
    }

    /**
     * Records destination modification times. Updated ids get their modification time updated;
     * inserted ids are added with modification and creation time only while the map size plus the
     * new ids stays under 100. Example: 90 entries and 15 inserts give 105, so none of the 15 is
     * added. ensureSorted runs before any update or add.
     */
    private void updateDstRowIdsWithModifications(MemoryResultSet memoryResultSet, RowIdSet insertedRows, RowIdSet updatedRows) throws SQLException {
        dstRowIdsWithModifications.ensureSorted();

        // Add or update modification times
        if (!updatedRows.isEmpty()) {
            memoryResultSet.forEach(() -> {
                final long rowId = memoryResultSet.getLong("globalRowId");
                if (!updatedRows.contains(rowId))
                    return;
                dstRowIdsWithModifications.updateModificationTime(rowId, memoryResultSet.getTimeStampAsMillis("modificationTime"));
            });
        }

        // add modification and creation time to modification map until it becomes too large. In that case givenUp updates stay and insert won't be added at all
        if (!insertedRows.isEmpty() && dstRowIdsWithModifications.size() + insertedRows.size() < 100)
            memoryResultSet.forEach(() -> {
                final long rowId = memoryResultSet.getLong("globalRowId");
                if (!insertedRows.contains(rowId))
                    return;
                dstRowIdsWithModifications.add(rowId, memoryResultSet.getTimeStampAsMillis("modificationTime"),
                        memoryResultSet.getTimeStampAsMillis("creationTime"));
            });
    }

    /**
     * @return Sql with bind variables to select all records from table (used caching results for performance reasons). In case of:<br>
     * - rowCount==0 select by globalRowId between ? and ?<br>
     * - rowCount==1 select by globalRowId=?<br>
     * - rowCount>1 select by globalRowId in (?, .., ?)<br>
     */
    private String getSelectSql(MemoryResultSetMetaData metaData, int rowCount) {
        // Null metadata yields null SQL.
        if (metaData == null) return null;

        // The key pairs metadata identity with rowCount, because rowCount picks the WHERE form;
        // rowCount 3 gives an IN list of three placeholders, and rowCount may not exceed the 20 in
        // QUESTION_MARKS.
        CompoundKey<IdentityKey, Integer> key = new CompoundKey<>(new IdentityKey(metaData.getIdentityKey()), rowCount);
        String sql = selectSql.get(key);
        if (sql != null) return sql;

        final StringBuilder builder = new StringBuilder("SELECT ");
        builder.append(TextUtils.join(metaData.getColumnLabels(), String::toLowerCase, ',', '\0'));
        builder.append(" FROM ").append(filter.getTable()).append(" WHERE ");
        if (rowCount == 0)
            builder.append("globalRowId").append(" BETWEEN ? AND ?");
        else if (rowCount == 1)
            builder.append("globalRowId").append("=?");
        else
            builder.append("globalRowId" + " IN(" + TextUtils.join(QUESTION_MARKS, 0, rowCount, ", ") + ") ");
        // The filter conditions follow the id condition; in the IN form the ids are bound by
        // position and the rest by name.
        if (filter.getSynchLevel() != -1)
            builder.append(" AND ").append("synchLevel").append("=?");
        if (filter.getFirstIgnoredSynchLevel() != -1)
            builder.append(" AND ").append("synchLevel").append("<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1)
            builder.append(" AND ").append("synchLevel").append("<>?");
        if (filter.isForecastTriggered())
            builder.append(" AND ").append("taskRunId").append("=?");
        return CollectionUtils.intern(selectSql, key, builder.toString());
    }

    /**
     * Inserts every column of the metadata and appends localModificationTime when it is absent, so
     * the destination always receives it; columns a and b give three column names and three
     * placeholders.
     */
    private String getInsertSql(MemoryResultSetMetaData metaData) {
        IdentityKey key = IdentityKey.from(metaData);
        String sql = insertSql.get(key);
        if (sql != null) return sql;

        final StringBuilder builder = new StringBuilder("INSERT INTO ");
        builder.append(filter.getTable()).append(" (");
        String[] columns = metaData.getColumnLabels();
        if (!metaData.containsColumn("localModificationTime"))
            columns = Clasz.strings.join(columns, "localModificationTime");
        builder.append(TextUtils.join(columns, String::toLowerCase, ',', '\0'));
        String[] questionMarks = new String[columns.length];
        Arrays.fill(questionMarks, "?");
        builder.append(") VALUES (").append(TextUtils.join(questionMarks, ", ")).append(')');
        return CollectionUtils.intern(insertSql, key, builder.toString());
    }

    /**
     * Builds an UPDATE that sets the modifiable columns present in metaData plus
     * localModificationTime, appended when absent, and applies only where the stored
     * modificationTime is older than the bound one; rows with an equal or newer time stay
     * untouched. Returns null for insert-only tables.
     */
    private String getUpdateSql(MemoryResultSetMetaData metaData) throws SQLException {
        if (modifiableColumns == null)
            return null;

        IdentityKey key = IdentityKey.from(metaData);
        String sql = updateSql.get(key);
        if (sql != null) return sql;

        // This local variable shadows the field of the same name.
        String[] modifiableColumns = metaData.
                filterForColumnLabel(label -> isColumnModifiable(label) || label.equalsIgnoreCase("localModificationTime")).
                getColumnLabels();
        if (!metaData.containsColumn("localModificationTime"))
            modifiableColumns = Clasz.strings.join(modifiableColumns, "localModificationTime");
        String result = "UPDATE " + filter.getTable() + " SET  " +
                TextUtils.join(modifiableColumns, columnName -> columnName.toLowerCase() + "=?", ',', '\0') +
                "  WHERE globalRowId=? AND modificationTime < ?";
        return CollectionUtils.intern(updateSql, key, result);
    }

    /**
     * Builds the id-only query used by updateKnownRows: BETWEEN for a range or equality for one
     * id, followed by the same filter conditions as the select SQL.
     */
    private String createRowIdsSql(boolean multipleRowIds) {
        final StringBuilder builder = new StringBuilder("SELECT globalRowId FROM ");
        builder.append(filter.getTable());
        if (multipleRowIds)
            builder.append(" WHERE globalRowId BETWEEN ? AND ?");
        else
            builder.append(" WHERE globalRowId = ?");
        if (filter.isForecastTriggered())
            builder.append(" AND taskRunId = ?");
        if (filter.getSynchLevel() != -1)
            builder.append(" AND synchLevel = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1)
            builder.append(" AND synchLevel<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1)
            builder.append(" AND synchLevel<>?");
        return builder.toString();
    }

    /**
     * Fetches and upserts every sub-chunk planned by rowSetChunker, returning false when the time
     * limit stopped it early. The limit is 10000 ms only for interruptible synchronisation that is
     * not forced; otherwise it is unlimited.
     */
    private boolean copyRows(MemoryResultSetMetaData metaData, boolean updateOnly, boolean forceCopyAll, RowSetChunker rowSetChunker, RowIdSet rowIds) throws Exception {
        final long timeLimit = !filter.isInterruptible() || replication || forceCopyAll ? Long.MAX_VALUE : 10000; // Be interruptible
        boolean completed = true;
        long startTime = System.currentTimeMillis();

        // Single-threaded path where fetch and upsert alternate; the time check skips chunk 0, so
        // each call copies at least one sub-chunk and always makes progress.
        if (executorService == null) {    // Requested no use of executorService? Then run single threaded
            for (int chunkIndex = 0; chunkIndex < rowSetChunker.size(); chunkIndex++) {

                FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

                if (chunkIndex != 0 && System.currentTimeMillis() - startTime > timeLimit) {
                    completed = false;
                    break;
                }

                final long chunkSize = rowSetChunker.getChunkSize(chunkIndex);
                final LongRange rowIdRange = rowSetChunker.getRowIdRange(chunkIndex);
                final long[] chunkRowIds = rowSetChunker.getChunkRowIds(chunkIndex);
                final int chunkRowsCount = rowSetChunker.getChunkRowCount(chunkIndex);

                final MemoryResultSetMetaData chunkMetaData = removeEmptyDynamicNonModifiableColumns(metaData, rowSetChunker, chunkIndex);

                try (MemoryResultSet memoryResultSet = getMemoryResultSet(chunkMetaData, rowIds, rowIdRange, chunkRowIds, chunkRowsCount, chunkSize)) {
                    // Null comes from the streaming path when the row is not found under the
                    // filter.
                    if (memoryResultSet != null)
                        upsertChunk(memoryResultSet, updateOnly, chunkMetaData, chunkSize);
                }
            }
            return completed;
        }

        // Outstanding tasks are cancelled on close unless the source is Oracle.
        boolean cancelOnClose = !(srcDataSource instanceof OracleExtendedDataSource);
        try (CloseableCompletionService<TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long>> memoryResultSets = new CloseableCompletionService<>(executorService, cancelOnClose)) {
            long pendingMemoryResultSetsSize = 0;
            while (true) {
                // Submits fetch tasks in index order while time remains and the sizes of
                // fetched-but-not-upserted chunks stay below 2097152. With chunks of 1000000,
                // three are submitted: the total is 0, 1000000 and then 2000000 before each
                // submit, all below the limit.
                if (completed && memoryResultSets.submitCount() < rowSetChunker.size() && pendingMemoryResultSetsSize < 2097152L) {
                    int index = memoryResultSets.submitCount();

                    LongRange rowIdRange = rowSetChunker.getRowIdRange(index);
                    long chunkSize = rowSetChunker.getChunkSize(index);
                    long[] chunkRowIds = rowSetChunker.getChunkRowIds(index);
                    int chunkRowsCount = rowSetChunker.getChunkRowCount(index);

                    FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                    FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

                    MemoryResultSetMetaData chunkMetaData = removeEmptyDynamicNonModifiableColumns(metaData, rowSetChunker, index);
                    memoryResultSets.submit(() -> new TripleBox<>(getMemoryResultSet(chunkMetaData, rowIds, rowIdRange, chunkRowIds, chunkRowsCount, chunkSize), chunkMetaData, chunkSize));
                    pendingMemoryResultSetsSize += chunkSize;
                    continue;
                }
                // Past the limit nothing new is submitted, but tasks already submitted are still
                // taken and upserted before returning.
                if (completed && System.currentTimeMillis() - startTime > timeLimit)
                    completed = false;
                if (memoryResultSets.getPendingCount() == 0) break;

                // Upserts run on this thread; only fetching runs in the executor.
                TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long> chunk = memoryResultSets.take();
                try (MemoryResultSet memoryResultSet = chunk.getValue0()) {
                    if (memoryResultSet != null) {
                        upsertChunk(memoryResultSet, updateOnly, chunk.getValue1(), chunk.getValue2());
                    }
                }
                // Frees this chunk's share of the in-flight budget so another fetch can be
                // submitted.
                pendingMemoryResultSetsSize -= chunk.getValue2();
            }
            return completed;
        }
    }

    /**
     * Fetches one sub-chunk. A single-id sub-chunk larger than 2097152 whose insert selection has
     * at most 3 binary columns is streamed. Otherwise a select runs by id list when rowIdArray is
     * given, or by id range with the row count passed to decorateSqlWithNumberOfRows.
     */
    private MemoryResultSet getMemoryResultSet(final MemoryResultSetMetaData metaData, final RowIdSet rowIds, final LongRange rowIdRange, final long[] rowIdArray, final int rowsCount, long chunkSize) throws SQLException {
        synchronized (rowIds) {
            assert rowIds.getRange().contains(rowIdRange);
        }

        if (chunkSize > 2097152L
                && selectForInsertMetaData.countColumns(columnIndex -> SqlUtils.isBinaryColumn(selectForInsertMetaData.getColumnType(columnIndex))) <= 3 // max 3 blobs for speed
                && rowIdRange.size() == 1)
            return getStreamingResultSet(metaData, rowIdRange.getMinInt()); // only stream large binaries.
        else {
            // Row count 0 selects the BETWEEN form.
            String sql = getSelectSql(metaData, rowIdArray == null ? 0 : rowsCount);
            if (rowIdArray == null)
                sql = FewsSqlUtils.decorateSqlWithNumberOfRows(sql, rowsCount);
            return srcDataSource.parse(sql,
                    object -> {
                        final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                        if (rowIdArray == null) {
                            statement.setLong("globalRowId", rowIdRange.getMinInt());
                            statement.setLong("globalRowId_2", rowIdRange.getMaxInt());
                        } else {
                            for (int i = 0; i < rowIdArray.length; i++)
                                statement.setLong(i + 1, rowIdArray[i]);
                        }
                        if (filter.getSynchLevel() != -1)
                            statement.setInt("synchLevel", filter.getSynchLevel());
                        if (filter.getFirstIgnoredSynchLevel() != -1)
                            statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                        if (filter.getSecondIgnoredSynchLevel() != -1)
                            statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                        if (filter.isForecastTriggered())
                            statement.setString("taskRunId", decoratedTaskRunId);
                        statement.setFetchSize(100);
                    },
                    object -> {
                        final ExtendedResultSet parsed = (ExtendedResultSet) object;
                        // A row is kept only if its id is still pending in rowIds, tested under
                        // its lock because the upsert thread removes ids meanwhile; the range form
                        // can also return ids that lie between the ends but are not in the chunk.
                        return new MemoryResultSet(parsed, resultSet -> {
                            synchronized (rowIds) {
                                return rowIds.contains(parsed.getLong("globalRowId"));
                            }
                        });
                    });
        }
    }

    /**
     * Streams one row: its non-binary columns are selected and copied into a single-row
     * MemoryResultSet shaped by the full metadata, and each binary column gets a supplier that
     * opens a blob stream for it when read. Returns null when no row matches the filter.
     */
    private MemoryResultSet getStreamingResultSet(MemoryResultSetMetaData metaData, final long globalRowId) throws SQLException {
        return srcDataSource.parse(getSelectSql(removeBinaryColumns(metaData), 1),
                object -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                    statement.setLong("globalRowId", globalRowId);
                    if (filter.getSynchLevel() != -1)
                        statement.setInt("synchLevel", filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1)
                        statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1)
                        statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                    if (filter.isForecastTriggered())
                        statement.setString("taskRunId", decoratedTaskRunId);
                },
                object -> {
                    final ExtendedResultSet parsed = (ExtendedResultSet) object;
                    if (!parsed.next())
                        return null;

                    final MemoryResultSet singleRowResultSet = new MemoryResultSet(metaData, getSelectSql(metaData, 1));
                    singleRowResultSet.moveToInsertRow();
                    singleRowResultSet.copyRowFrom(parsed);
                    metaData.forEachColumnWhere(
                            columnIndex -> SqlUtils.isBinaryColumn(metaData.getColumnType(columnIndex)),
                            columnIndex -> singleRowResultSet.updateBinaryStreamSupplier(columnIndex, () -> {
                                try {
                                    return createBinaryStream(metaData.getColumnLabel(columnIndex), globalRowId);
                                } catch (Throwable e) {
                                    throw rethrow(e);
                                }
                            }));
                    singleRowResultSet.moveToCurrentRow();
                    return singleRowResultSet;
                });
    }

    /**
     * Selects one column of the row by globalRowId alone, without the synch level and task run
     * conditions.
     */
    private BlobInputStream createBinaryStream(String columnName, final long globalRowId) throws SQLException {
        return srcDataSource.getBlobInputStream("SELECT " + columnName + " FROM " + filter.getTable() + " WHERE "
                        + "globalRowId" + " = ? ",
                object -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) object;
                    statement.setLong("globalRowId", globalRowId);
                }
        );
    }

    /**
     * True from updatePendingRowIds until the last chunk is copied or clearPending runs.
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
     * Drops all chunks and counters; init calls it, and it is needed before updatePendingRowIds
     * while chunks remain.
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

    // rethrows a checked exception from a lambda that may not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
