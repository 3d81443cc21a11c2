/*
 * Copies one table's rows, keyed by globalRowId, from a source data source to a destination
 * through an UpsertExecutor: it inserts rows the destination lacks and updates the modifiable
 * columns of rows it already has. init must run first; it derives the shared column metadata, the
 * row-id lookup SQL and two RowSetChunkers. updatePendingRowIds then queues the ids to copy, and
 * each copyPendingRows call works on the head chunk of that queue. Rows are fetched from the
 * source into MemoryResultSets, either in sequence or through a bounded pipeline on the executor
 * service, and upserted under the executor's lock, after which they leave the pending chunk and
 * progress listeners fire. Generated SELECT, INSERT and UPDATE text and reduced metadata are
 * cached in concurrent maps keyed by metadata identity.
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
import nl.ixvodex.sql.Names;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Supplier;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Channel {

    public static final Clasz<Channel> clasz = Clasz.get(Channel.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Maximum number of row ids queued as one pending chunk when an interruptible, non-replication
     * copy is split up; it also appears in the "More than 10000 rows" log message.
     */
    private static final int CHUNK_SIZE = 10000;
    /**
     * Twenty "?" strings that getSelectSql slices to build the IN list for a chunk with explicit
     * row ids.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    /**
     * Shared set of ids deleted at the source. It is locked while copyPendingRows subtracts it
     * from the head chunk, so other holders of the set must lock on it too.
     */
    private final RowIdSet deletedRows;
    private final ExecutorService executorService;
    private final boolean replication;
    private final ChannelFilter filter;
    /**
     * Modifiable column names for this table, or null; null disables the update pass, the update
     * chunker and getUpdateSql.
     */
    private final ReadOnlyHashSet<String> modifiableColumns;
    private final ChannelStatistics statistics;

    private final Listeners<Channel> startedListeners;
    private final Listeners<Channel> finishedListeners;
    private final Listeners<Channel> chunkFinishedListeners;

    /**
     * Columns present in both source and destination, set by init; the insert and update metadata
     * below are derived from it.
     */
    private MemoryResultSetMetaData commonResultSetMetaData = null;
    private MemoryResultSetMetaData selectForInsertMetaData = null;
    private MemoryResultSetMetaData selectForUpdateMetaData = null;
    /**
     * Reduced metadata per (metadata identity, chunk's non-empty dynamic column value), so each
     * column subset is filtered only once.
     */
    private final Map<CompoundKey<IdentityKey, Long>, MemoryResultSetMetaData> withoutEmptyNonModifiableColumnsMetaData = new ConcurrentHashMap<>();
    /**
     * Keyed by the full metadata's identity key. This cache always drops the first binary column
     * and the one below always drops the second, so a key never maps to two different removed
     * columns.
     */
    private final Map<Long, MemoryResultSetMetaData> withoutFirstBlobMetaData = new ConcurrentHashMap<>();
    private final Map<Long, MemoryResultSetMetaData> withoutSecondBlobMetaData = new ConcurrentHashMap<>();
    /**
     * Select text per metadata identity and identifier count, where 0 means a BETWEEN range, 1
     * means equality and larger counts an IN list.
     */
    private final Map<CompoundKey<IdentityKey, Integer>, String> selectSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> insertSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> updateSql = new ConcurrentHashMap<>();
    private String allRowIdsInRangeSql = null;
    private String singleRowIdSql = null;

    /**
     * When true, every globalRowId of both tables is loaded once in init and then kept current by
     * upsertChunk, instead of being queried per chunk and cleared after each copy.
     */
    private final boolean keepKnownRowsInMemory;
    private final RowIdSet srcKnownRows = new RowIdSet();
    private final RowIdSet dstKnownRows = new RowIdSet();
    /**
     * Destination ids with their modification and creation times; upsertChunk updates entries for
     * updated rows and adds inserted rows only while the set stays small.
     */
    private final RowIdsWithModifications dstRowIdsWithModifications;
    private RowSetChunker updateRowSetChunker = null;
    private RowSetChunker insertRowSetChunker = null;
    /**
     * Bound to the taskRunId parameter of every query when the filter is forecast triggered;
     * copyPendingRows asserts that it has been set in that case.
     */
    private String decoratedTaskRunId = null;

    /**
     * Rows upserted so far out of targetRows; both are reset when the last chunk finishes or when
     * pending work is cleared.
     */
    private long progressRows = 0;
    private long targetRows = 0;
    /**
     * Wall-clock start of the current pending run, recorded as the last successful synch start
     * time once every chunk is done.
     */
    private long startPendingTime = 0;

    /**
     * Volatile because these flags are read through the package-private getters and may be read
     * outside the copying thread.
     */
    private volatile boolean initialSynchFinished = false;
    private volatile boolean searchingForMissedRows = false;

    /**
     * Pending row-id sets, processed head first; only the head is copied, and it is polled once it
     * has been copied completely within the time limit.
     */
    private final Queue<RowIdSet> pendingChunks = new ArrayDeque<>();

    Channel(ExtendedDataSource srcDataSource, UpsertExecutor upsertExecutor, RowIdSet deletedRows,
            ExecutorService executorService, boolean replication, ChannelFilter filter,
            RowIdsWithModifications dstRowIdsWithModifications,
            Listeners<Channel> started,
            Listeners<Channel> finished,
            Listeners<Channel> chunkFinished
    ) {

        // The executor service alone may be null; null selects the sequential path in copyRows.
        Arguments.require

                .notNull(srcDataSource)
                .notNull(upsertExecutor)
                .notNull(deletedRows)
                .nullable(executorService)
                .notNull(filter)
                .notNull(started)
                .notNull(finished)
                .notNull(chunkFinished);

        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.deletedRows = deletedRows;
        this.executorService = executorService;
        this.replication = replication;
        this.filter = filter;
        // Resolved once per table; a table absent from MODIFIABLE_COLUMNS gets no update support.
        modifiableColumns = FewsSqlUtils.MODIFIABLE_COLUMNS.get(filter.getTable());
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.startedListeners = started;
        this.finishedListeners = finished;
        this.chunkFinishedListeners = chunkFinished;
        // Only small tables with no synch-level filter and no forecast trigger keep all ids in
        // memory, because the bulk queries in init apply no such filters.
        this.keepKnownRowsInMemory = filter.isSmallTable() && filter.getSynchLevel() == -1 && !filter.isForecastTriggered();
        this.statistics = new ChannelStatistics(filter, upsertExecutor.getDstDataSource());
    }

    /**
     * Resets all pending and known-row state, then returns early, leaving the channel inactive,
     * when the filter is disabled, either table is missing, or an embedded destination has an
     * entryId column the source lacks.
     */
    void init(String databaseName) throws SQLException {

        // Cleared before any early return, so a disabled or missing table never keeps stale
        // pending chunks or known rows.
        clearPending();
        srcKnownRows.clear();
        dstKnownRows.clear();
        dstRowIdsWithModifications.clear();

        if (!filter.isEnabled()) return;

        // No table in source database
        if (!srcDataSource.tableExists(filter.getTable())) return;

        // No table in destination database
        if (!upsertExecutor.getDstDataSource().tableExists(filter.getTable())) return;

        MemoryResultSetMetaData srcMetaData = srcDataSource.getTableMetaData(filter.getTable());
        MemoryResultSetMetaData dstMetaData = upsertExecutor.getDstDataSource().getTableMetaData(filter.getTable());

        // Embedded destination with an entryId column that the source lacks
        if (upsertExecutor.getDstDataSource().isEmbedded() && dstMetaData.containsColumn("entryId") && !srcMetaData.containsColumn("entryId"))
            return;

        // Only columns that exist on both sides are selected, so extra columns on either side are
        // ignored.
        commonResultSetMetaData = srcMetaData.filterForColumnLabel(dstMetaData::containsColumn);
        // When the executor sets localModificationTime itself, the source value is not selected
        // for inserts.
        selectForInsertMetaData = commonResultSetMetaData.filterForColumnLabel(column -> (!upsertExecutor.isTouchLocalModificationTime() || !column.equalsIgnoreCase("localModificationTime")));
        // Update selects carry the modifiable columns, globalRowId for the WHERE clause, and
        // localModificationTime only when the executor does not set it.
        selectForUpdateMetaData = modifiableColumns == null ? null : selectForInsertMetaData.filterForColumnLabel(column ->
                isColumnModifiable(column)
                        || column.equalsIgnoreCase("globalRowId") // required for update statement
                        || (!upsertExecutor.isTouchLocalModificationTime() && column.equalsIgnoreCase("localModificationTime")));

        // Range and single-id lookups used by queryKnownRows; both apply the same taskRunId and
        // synch-level filters as the data selects.
        allRowIdsInRangeSql = createRowIdsSql(true);
        singleRowIdSql = createRowIdsSql(false);
        // Both chunkers record into srcKnownRows; the update chunker exists only when the table
        // has modifiable columns.
        updateRowSetChunker = modifiableColumns == null ? null : new RowSetChunker(executorService, srcDataSource, selectForUpdateMetaData, filter, srcKnownRows, !keepKnownRowsInMemory);
        insertRowSetChunker = new RowSetChunker(executorService, srcDataSource, selectForInsertMetaData, filter, srcKnownRows, !keepKnownRowsInMemory);
        // Statistics are initialised only for synchronisation runs, never for replication.
        if (!replication) statistics.init(databaseName);

        // Loads every globalRowId from both tables once; upsertChunk then adds copied ids, so
        // later chunks need no per-range queries.
        if (keepKnownRowsInMemory) {
            srcDataSource.executeQuery("SELECT globalRowId FROM " + filter.getTable(),
                    (sql) -> {
                        ExtendedResultSet rs = sql;
                        rs.forEach(() -> srcKnownRows.add(rs.getRequiredLong("globalRowId")));
                    });
            upsertExecutor.getDstDataSource().executeQuery("SELECT globalRowId FROM " + filter.getTable(),
                    (sql) -> {
                        ExtendedResultSet rs = sql;
                        rs.forEach(() -> dstKnownRows.add(rs.getRequiredLong("globalRowId")));
                    });
        }
    }

    /**
     * Returns the cached copy of metaData without the column at index, keyed only by the metadata
     * identity, so each cache must always be used with the same column position.
     */
    private static MemoryResultSetMetaData removeColumn(Map<Long, MemoryResultSetMetaData> cache, MemoryResultSetMetaData metaData, int index) throws SQLException {
        MemoryResultSetMetaData cached = cache.get(metaData.getIdentityKey());
        if (cached != null) return cached;
        MemoryResultSetMetaData filtered = metaData.filter(i -> i != index);
        return CollectionUtils.intern(cache, metaData.getIdentityKey(), filtered);
    }

    /**
     * Drops variable-size columns that the chunker found empty in this chunk, unless they are
     * modifiable. Fixed-size columns always stay, and a return value of -1 keeps the full
     * metadata.
     */
    private MemoryResultSetMetaData removeEmptyDynamicNonModifiableColumns(MemoryResultSetMetaData metaData, RowSetChunker chunker, int chunkIndex) throws SQLException {
        long nonEmptyDynamicColumns = chunker.getChunkNonEmptyDynamicColumns(chunkIndex);
        if (nonEmptyDynamicColumns == -1) return metaData; // no dynamic column info for this chunk
        CompoundKey<IdentityKey, Long> key = new CompoundKey<>(IdentityKey.from(metaData), nonEmptyDynamicColumns);
        MemoryResultSetMetaData withoutEmptyNonModifiableColumnsMetaData = this.withoutEmptyNonModifiableColumnsMetaData.get(key);
        if (withoutEmptyNonModifiableColumnsMetaData != null) return withoutEmptyNonModifiableColumnsMetaData;
        Set<String> nonEmptyDynamicColumnLabels = chunker.getNonEmptyDynamicColumns(nonEmptyDynamicColumns);
        // Labels are upper-cased before the lookup, so the chunker's column set is matched in
        // upper case.
        MemoryResultSetMetaData filtered = metaData.filter(i ->
                SqlUtils.getFieldSize(metaData, i, SqlUtils.SizeMethod.MEMORY) >= 0 // columns with a fixed size
                        || nonEmptyDynamicColumnLabels.contains(metaData.getColumnLabel(i).toUpperCase())
                        || isColumnModifiable(metaData.getColumnLabel(i)));
        return CollectionUtils.intern(this.withoutEmptyNonModifiableColumnsMetaData, key, filtered);
    }

    /**
     * modificationTime counts as modifiable for every table, even when the table has no modifiable
     * column list.
     */
    private boolean isColumnModifiable(String column) {
        if (column.equalsIgnoreCase("modificationTime")) return true;
        if (modifiableColumns == null) return false;
        // The set is probed with a case-insensitive hash and an equalsIgnoreCase comparison, so
        // column case never matters.
        return modifiableColumns.get(TextUtils.hash32IgnoreCase(column), column, String::equalsIgnoreCase) != null;
    }

    /**
     * Builds a new pending run; it must not be called while chunks are still queued. A disabled
     * filter, a null set or an empty set leaves nothing pending and fires no started listener.
     */
    void updatePendingRowIds(boolean ignoreTimeLimit, Supplier<RowIdSet, Exception> rowIdSource) throws Exception {
        // Guards against overwriting an unfinished run; callers must drain or clear the queue
        // first.
        if (!pendingChunks.isEmpty()) throw new IllegalStateException();
        if (!filter.isEnabled()) return; // Not enabled
        startPendingTime = System.currentTimeMillis();
        ElapsedTime rowIdsElapsedTime = ElapsedTime.start();
        RowIdSet rowIds = rowIdSource.get();
        // Time spent collecting ids counts toward the channel's duration even when no rows turn
        // out to be pending.
        statistics.incrementDuration(rowIdsElapsedTime);
        if (rowIds == null || rowIds.isEmpty()) return;
        // targetRows covers the whole run, not just the head chunk, so progress is reported
        // against the total.
        targetRows = rowIds.size();
        // Splitting happens only for interruptible, time-limited synchronisation and above
        // CHUNK_SIZE ids. For example, 25,000 ids take the chunked path, while 10,000 or fewer are
        // queued as one set.
        if (!replication && rowIds.size() > CHUNK_SIZE && filter.isInterruptible() && !ignoreTimeLimit)
            rowIds.ascendingForEachChunk(CHUNK_SIZE, pendingChunks::add);
        else pendingChunks.add(rowIds);
        startedListeners.fire(this);
        log.debug("%d new or modified rows for table %s", targetRows, filter.getTable());
    }

    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Refreshes srcKnownRows and dstKnownRows for the head chunk only, by querying both databases
     * over the ranges derived from its ids; it is a no-op when all ids are held in memory.
     */
    private void updateKnownRows() throws SQLException {
        if (keepKnownRowsInMemory) return;
        assert !pendingChunks.isEmpty();

        // Query known global row id's in source and destination
        ElapsedTime getKnownIdentifiersElapsedTime = ElapsedTime.start();
        RowIdSet pendingChunk = pendingChunks.peek();
        assert pendingChunk != null;
        // The splitter collects the chunk's ids and turns them into ranges, so each database gets
        // one query per range instead of one per id.
        RowIdsPerDatabaseSplitter rangePerDatabaseSplitter = new RowIdsPerDatabaseSplitter();
        rangePerDatabaseSplitter.init();
        pendingChunk.forEach(rangePerDatabaseSplitter::add);
        LongRange[] ranges = rangePerDatabaseSplitter.toRanges();
        // Cleared before querying, so both sets describe only the current head chunk.
        srcKnownRows.clear();
        dstKnownRows.clear();
        for (LongRange range : ranges) {
            queryKnownRows(srcDataSource, range, srcKnownRows);
            queryKnownRows(upsertExecutor.getDstDataSource(), range, dstKnownRows);
        }
        statistics.incrementDuration(getKnownIdentifiersElapsedTime);
    }

    private void queryKnownRows(ExtendedDataSource dataSource, LongRange range, RowIdSet knownRows) throws SQLException {
        // A single-id range uses the equality query and binds only globalRowId; wider ranges also
        // bind globalRowId_2 as the upper bound.
        dataSource.executeQuery(range.size() == 1 ? singleRowIdSql : allRowIdsInRangeSql,
                (sql) -> {
                    ExtendedPreparedStatement ps = sql;
                    ps.setLong("globalRowId", range.getMinInt());
                    if (range.size() > 1) ps.setLong("globalRowId_2", range.getMaxInt());
                    if (filter.isForecastTriggered()) ps.setString("taskRunId", decoratedTaskRunId);
                    // Synch-level parameters are numbered in the order the clauses were appended:
                    // the required level first, then the first and second ignored levels, each
                    // only if set.
                    int synchLevels = 0;
                    if (filter.getSynchLevel() != -1) ps.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1) ps.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1) ps.setInt(DatabaseReplicator.synchLevelParameter(synchLevels), filter.getSecondIgnoredSynchLevel());
                },
                (sql) -> {
                    ExtendedResultSet rs = sql;
                    rs.forEach(() -> knownRows.add(rs.getRequiredLong("globalRowId")));
                });
    }

    /**
     * Marks the initial synch as done and clears the missed-row search; copyPendingRows also calls
     * it when nothing is queued.
     */
    void markNonePending() {
        initialSynchFinished = true;
        searchingForMissedRows = false;
    }

    /**
     * Copies the head pending chunk, new rows first and modified rows second. It returns early,
     * leaving the chunk queued, when the time limit is hit, and after polling when more chunks
     * remain; only the call that empties the queue resets counters, records statistics and fires
     * finished listeners.
     */
    void copyPendingRows(boolean ignoreTimeLimit) throws Exception {

        // Nothing pending
        if (pendingChunks.isEmpty()) {
            markNonePending();
            return;
        }

        // Snapshot taken before copying, so a markSearchingForMissedRows call that arrives
        // mid-copy is not cleared at the end of this run.
        boolean searchingMissedRows = this.searchingForMissedRows;

        assert filter.isEnabled();
        // Replication skips the maintenance-mode and synch-switch checks made before every
        // synchronisation copy.
        if (!replication) {
            FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
            FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
        }

        // Chunked upsert to destination
        RowIdSet firstChunk = pendingChunks.peek();
        assert firstChunk != null;
        // Locks the chunk so fetch workers that filter rows against it see a consistent set while
        // deleted and failed ids are removed.
        if (filter.isInterruptible()) synchronized (firstChunk) {

            // Remove deleted rows from chunk
            synchronized (deletedRows) {
                firstChunk.removeAll(deletedRows);
            }

            // Remove failed rows from chunk
            firstChunk.removeAll(upsertExecutor.getFailedRows());
        }

        // Known rows must be loaded after deleted and failed ids are removed and before
        // getNewRows, which subtracts dstKnownRows.
        updateKnownRows();

        log.debug("Start copying %d for %s", targetRows, filter);

        // Update tables on destination
        ElapsedTime copyRows = ElapsedTime.start();
        // Forecast-triggered queries bind taskRunId, so the decorated run id must be set before
        // copying.
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;
        // The && means modified rows are copied only when the new-row pass finished in time.
        // Inserted ids are removed from the head chunk during the new-row pass, so the modified
        // pass sees only the rows still left.
        boolean finished =
                copyNewRows(ignoreTimeLimit)
                        && copyModifiedRows(ignoreTimeLimit);

        statistics.incrementDuration(copyRows);

        // Per-chunk known rows are dropped so the next call queries them again for its own head
        // chunk.
        if (!keepKnownRowsInMemory) {
            dstKnownRows.clear();
            srcKnownRows.clear();
        }

        // The unfinished chunk stays at the head, and its ids already copied have been removed, so
        // the next call resumes with the remainder.
        if (!finished) {// time limit reached
            log.debug("Time out for %s, first continue with other tables", filter.getTable());
            return;
        }

        // Only a chunk whose new and modified passes both completed is dequeued.
        pendingChunks.poll();
        if (!pendingChunks.isEmpty()) {// Other chunks pending, continue with other tables
            log.debug("More than 10000 rows %s, first continue with other tables", filter.getTable());
            return;
        }

        log.debug("Finished copying %d for table %s", targetRows, filter);

        // Finished fetching pending data rows for this filter
        targetRows = 0;
        progressRows = 0;

        // Update statistics
        if (!replication) statistics.setLastSuccessfulSynchStartTime(startPendingTime);
        // Finished listeners fire once per run, after the last chunk, with counters already reset.
        finishedListeners.fire(this);

        // Clears the missed-row search only if it was active when this call began.
        if (searchingMissedRows) this.searchingForMissedRows = false;
        initialSynchFinished = true;
    }

    /**
     * Returns the head chunk itself when no destination rows are known; otherwise it returns a new
     * set holding the head chunk minus dstKnownRows.
     */
    private RowIdSet getNewRows() {
        if (dstKnownRows.isEmpty()) return pendingChunks.peek();
        RowIdSet newRows = new RowIdSet();
        newRows.addAll(pendingChunks.peek());
        newRows.removeAll(dstKnownRows);
        return newRows;
    }

    /**
     * Inserts the head chunk's ids that the destination lacks; true means there was nothing to
     * insert or every chunk was copied within the time limit.
     */
    private boolean copyNewRows(boolean ignoreTimeLimit) throws Exception {
        RowIdSet newRows = getNewRows();
        if (newRows.isEmpty()) return true;
        long start = insertRowSetChunker.getNetworkBytes();
        insertRowSetChunker.chunk(decoratedTaskRunId, newRows);
        statistics.incrementNetworkBytes(insertRowSetChunker.getNetworkBytes() - start);
        // Passing false as modifiedRows makes upsertChunk build INSERT text as well as UPDATE
        // text.
        return copyRows(selectForInsertMetaData, false, ignoreTimeLimit, insertRowSetChunker, newRows);
    }

    /**
     * Updates through the update chunker, using the reduced update metadata; tables without
     * modifiable columns report done at once.
     */
    private boolean copyModifiedRows(boolean ignoreTimeLimit) throws Exception {
        if (modifiableColumns == null) return true;
        // Uses the live head chunk, which by now lacks the ids inserted by copyNewRows.
        RowIdSet modifiedRows = pendingChunks.peek();
        assert modifiedRows != null;
        if (modifiedRows.isEmpty()) return true;
        long start = updateRowSetChunker.getNetworkBytes();
        updateRowSetChunker.chunk(decoratedTaskRunId, modifiedRows);
        statistics.incrementNetworkBytes(updateRowSetChunker.getNetworkBytes() - start);
        return copyRows(selectForUpdateMetaData, true, ignoreTimeLimit, updateRowSetChunker, modifiedRows);
    }

    /**
     * Upserts one fetched chunk under the executor lock, updates statistics and the destination
     * modification times, then removes the rows from the pending chunk and reports progress.
     */
    private void upsertChunk(MemoryResultSet chunkResultSet, boolean modifiedRows, MemoryResultSetMetaData chunkMetaData, long chunkSize) throws SQLException {
        // No INSERT text is built for the modified pass, so the executor can only update rows
        // there; getUpdateSql returns null for tables without modifiable columns.
        String insertSql1 = modifiedRows ? null : getInsertSql(chunkMetaData);
        String updateSql1 = getUpdateSql(chunkMetaData);

        // A streamed result holds only a stream supplier, so the chunker's size estimate stands in
        // for its disk space.
        long chunkByteSize = chunkResultSet.containsInputStreamSupplier() ? chunkSize : chunkResultSet.getDiskSpace();
        // The size must be between 0 and 1 GiB (1,073,741,824 bytes).
        assert chunkByteSize >= 0 && chunkByteSize <= 1073741824L;
        // Returns after the SQL text is built and cached but before any lock, statistics or
        // listener work when the fetch matched no rows.
        if (chunkResultSet.isEmpty()) return;
        // Checks only the first row. It logs a warning when a level-1 TimeSeries chunk whose
        // columns include valueType and a has valueType 1, and the chunk is still upserted.
        if (!upsertExecutor.isTouchLocalModificationTime() && filter.getSynchLevel() == 1 && filter.getTable().equalsIgnoreCase("TimeSeries")
                && chunkMetaData.containsColumn("valueType") && chunkMetaData.containsColumn("a")) {
            chunkResultSet.first();
            int valueType = chunkResultSet.getInt("valueType");
            if (valueType == 1)
                log.warn("Synch level 1 not allowed for grid data %s %s", chunkResultSet.getString("parameterId"), chunkResultSet.getString("locationId"));
        }

        // The lock covers execution and reading the executor's inserted, updated and failed sets,
        // which are read here right after execute.
        try (AutoLock ignored = upsertExecutor.lock()) {

            // The failed-row set grows over time, so the before-and-after difference gives this
            // chunk's new failures.
            int failedRows = upsertExecutor.getFailedRows().size();
            upsertExecutor.execute(chunkResultSet, insertSql1, updateSql1, filter.isInterruptible());
            int newFailedRows = upsertExecutor.getFailedRows().size() - failedRows;

            statistics.incrementInsertedRows(upsertExecutor.getInsertedRows().size());
            statistics.incrementUpdatedRows(upsertExecutor.getUpdatedRows().size());
            // A null INSERT text marks the modified pass, so bytes and failures go to the update
            // counters.
            if (insertSql1 == null) {
                statistics.incrementUpdatedBytes(chunkByteSize);
                statistics.incrementUpdatedFailedRows(newFailedRows);
            } else {
                statistics.incrementInsertedBytes(chunkByteSize);
                statistics.incrementInsertedFailedRows(newFailedRows);
            }
            statistics.incrementNetworkBytes(chunkByteSize);
            // Converts the destination's connecting time from nanoseconds to milliseconds by
            // dividing by 1,000,000.
            statistics.setThisSessionDownDurationMillis(upsertExecutor.getDstDataSource().getConnectingToServerNanos() / 1000000);

            // Update row identifiers with modification time
            updateDstRowIdsWithModifications(chunkResultSet, upsertExecutor.getInsertedRows(), upsertExecutor.getUpdatedRows());
        }

        // Remove done rows from pending
        removeFromPending(chunkResultSet);

        // Update known rows kept in memory
        if (keepKnownRowsInMemory) chunkResultSet.forEach(() -> {
            long globalRowId = chunkResultSet.getRequiredLong("globalRowId");
            srcKnownRows.add(globalRowId);
            dstKnownRows.add(globalRowId);
        });

        // Counts every row of the chunk, including rows the executor reported as failed.
        progressRows += chunkResultSet.size();
        chunkFinishedListeners.fire(this);
    }

    /**
     * Removes every globalRowId of the chunk from the head pending set, under that set's lock,
     * because fetch workers read the set concurrently.
     */
    private void removeFromPending(MemoryResultSet chunkResultSet) throws SQLException {
        RowIdSet pendingRowIds = pendingChunks.peek();
        assert pendingRowIds != null;
        synchronized (pendingRowIds) {
            chunkResultSet.forEach(() -> pendingRowIds.remove(chunkResultSet.getRequiredLong("globalRowId")));
        }
    }

    /**
     * Updated rows get their modification time refreshed from the chunk. Inserted rows are added
     * with both timestamps only when the combined size stays under 100, so 90 tracked rows plus 15
     * inserts add none of the 15.
     */
    private void updateDstRowIdsWithModifications(MemoryResultSet chunkResultSet, RowIdSet insertedRows, RowIdSet updatedRows) throws SQLException {
        // Sorting comes first, before the lookups done by updateModificationTime.
        dstRowIdsWithModifications.ensureSorted();
        if (!updatedRows.isEmpty()) chunkResultSet.forEach(() -> {
            long id = chunkResultSet.getRequiredLong("globalRowId");
            if (!updatedRows.contains(id)) return;
            dstRowIdsWithModifications.updateModificationTime(id, chunkResultSet.getRequiredTimeStampAsMillis("modificationTime"));
        });
        if (!insertedRows.isEmpty() && dstRowIdsWithModifications.size() + insertedRows.size() < 100) {
            chunkResultSet.forEach(() -> {
                long id = chunkResultSet.getRequiredLong("globalRowId");
                if (!insertedRows.contains(id)) return;
                dstRowIdsWithModifications.add(id, chunkResultSet.getRequiredTimeStampAsMillis("modificationTime"), chunkResultSet.getRequiredTimeStampAsMillis("creationTime"));
            });
        }
    }

    /**
     * Returns null for null metadata. The WHERE form depends on identifierCount, and the
     * synch-level and taskRunId clauses follow in the order the bind code expects.
     */
    private String getSelectSql(MemoryResultSetMetaData metaData, int identifierCount) {
        if (metaData == null) return null;
        CompoundKey<IdentityKey, Integer> key = new CompoundKey<>(new IdentityKey(metaData.getIdentityKey()), identifierCount);
        String select = selectSql.get(key);
        if (select != null) return select;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        // Column labels are lower-cased in the select list.
        sb.append(TextUtils.join(metaData.getColumnLabels(), String::toLowerCase, ',', '\0'));
        sb.append(" FROM ");
        sb.append(filter.getTable());
        sb.append(" WHERE ");
        // Count 0 selects a range bound by two named parameters; counts of 2 or more take that
        // many marks from QUESTION_MARKS, bound by position.
        if (identifierCount == 0) sb.append("globalRowId BETWEEN ? AND ?");
        else if (identifierCount == 1) sb.append("globalRowId=?");
        else sb.append("globalRowId IN(" + TextUtils.join(QUESTION_MARKS, 0, identifierCount, ", ") + ") ");
        // Each optional filter appends one clause, so the statement has exactly as many
        // synch-level parameters as getMemoryResultSet binds.
        int synchLevel = filter.getSynchLevel();
        if (synchLevel != -1) sb.append(" AND synchLevel=?");
        int firstIgnoredSynchLevel = filter.getFirstIgnoredSynchLevel();
        if (firstIgnoredSynchLevel != -1) sb.append(" AND synchLevel<>?");
        int secondIgnoredSynchLevel = filter.getSecondIgnoredSynchLevel();
        if (secondIgnoredSynchLevel != -1) sb.append(" AND synchLevel<>?");
        if (filter.isForecastTriggered()) sb.append(" AND taskRunId=?");
        return CollectionUtils.intern(selectSql, key, sb.toString());
    }

    /**
     * Builds the INSERT text once per metadata identity; localModificationTime is appended when
     * missing, so inserts always carry it, and there is one "?" per column.
     */
    private String getInsertSql(MemoryResultSetMetaData metaData) {
        IdentityKey key = IdentityKey.from(metaData);
        String insert = insertSql.get(key);
        if (insert != null) return insert;
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(filter.getTable());
        sb.append(" (");
        String[] columns = metaData.getColumnLabels();
        if (!metaData.containsColumn("localModificationTime"))
            columns = Clasz.strings.join(columns, new String[]{"localModificationTime"});
        sb.append(TextUtils.join(columns, String::toLowerCase, ',', '\0'));
        // One bind variable per column, including any appended localModificationTime; three
        // columns give "?, ?, ?".
        String[] bindVariables = new String[columns.length];
        Arrays.fill(bindVariables, "?");
        sb.append(") VALUES (");
        sb.append(TextUtils.join(bindVariables, ", "));
        sb.append(')');
        return CollectionUtils.intern(insertSql, key, sb.toString());
    }

    /**
     * Returns null when the table has no modifiable columns; otherwise it sets the modifiable
     * columns plus localModificationTime, appended if absent.
     */
    private String getUpdateSql(MemoryResultSetMetaData metaData) throws SQLException {
        if (modifiableColumns == null) return null;
        IdentityKey key = IdentityKey.from(metaData);
        String update = updateSql.get(key);
        if (update != null) return update;
        // Only modifiable columns and localModificationTime are written; other selected columns,
        // such as globalRowId, serve only for the WHERE clause.
        String[] updateColumns = metaData.filterForColumnLabel(column -> isColumnModifiable(column) || column.equalsIgnoreCase("localModificationTime")).getColumnLabels();
        if (!metaData.containsColumn("localModificationTime"))
            updateColumns = Clasz.strings.join(updateColumns, new String[]{"localModificationTime"});
        // The modificationTime < ? condition updates a destination row only when its stored
        // modification time is older than the bound value.
        String updateSql1 = "UPDATE " + filter.getTable() + " SET  " +
                TextUtils.join(updateColumns, columnLabel -> columnLabel.toLowerCase() + "=?", ',', '\0') +
                "  WHERE globalRowId=? AND modificationTime < ?";
        return CollectionUtils.intern(updateSql, key, updateSql1);
    }

    /**
     * A true argument gives the BETWEEN range form, false the single-id equality form; both apply
     * the filter's taskRunId and synch-level conditions.
     */
    private String createRowIdsSql(boolean ignoreTarget) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT globalRowId FROM ").append(filter.getTable());
        if (ignoreTarget) sb.append(" WHERE globalRowId BETWEEN ? AND ?");
        else sb.append(" WHERE globalRowId = ?");
        // taskRunId precedes the synch-level clauses here, unlike getSelectSql, which is harmless
        // because queryKnownRows binds these parameters by name.
        if (filter.isForecastTriggered()) sb.append(" AND taskRunId = ?");
        if (filter.getSynchLevel() != -1) sb.append(" AND synchLevel = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1) sb.append(" AND synchLevel<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1) sb.append(" AND synchLevel<>?");
        return sb.toString();
    }

    /**
     * Fetches and upserts every chunk the chunker produced for rowIds. Interruptible, time-limited
     * synchronisation gets a 10-second Timeout, and false means that limit cut the pass short.
     */
    private boolean copyRows(MemoryResultSetMetaData metaData, boolean modifiedRows, boolean ignoreTimeLimit,
                             RowSetChunker chunker, RowIdSet rowIds) throws Exception {
        // Update table in chunks
        Timeout timeout = filter.isInterruptible() && !replication && !ignoreTimeLimit ? Timeout.start(10000) : Timeout.INFINITE; // 10 seconds maximum
        // Without an executor service, chunks are fetched and upserted one after another on the
        // calling thread.
        if (executorService == null) {
            for (int workerId = 0; workerId < chunker.size(); workerId++) {
                if (!replication) {
                    FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                    FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                }

                // The timeout is checked only from the second chunk on, so every call makes
                // progress on at least one chunk.
                if (workerId != 0 && timeout.isExpired()) return false; // at least one chunk
                long chunkByteSize = chunker.getChunkSize(workerId);
                LongRange range = chunker.getRowIdRange(workerId);
                long[] globalRowIds = chunker.getChunkRowIds(workerId);
                int globalRowIdCount = chunker.getChunkRowCount(workerId);

                // Metadata is narrowed per chunk, so empty variable-size columns of that chunk are
                // not selected.
                MemoryResultSetMetaData chunkMetaData = removeEmptyDynamicNonModifiableColumns(metaData, chunker, workerId);
                try (MemoryResultSet chunkResultSet = getMemoryResultSet(chunkMetaData, rowIds, range, globalRowIds, globalRowIdCount, chunkByteSize)) {
                    // A null result means a streamed single row was no longer found at the source.
                    if (chunkResultSet == null) continue; // Row deleted
                    upsertChunk(chunkResultSet, modifiedRows, chunkMetaData, chunkByteSize);
                }
            }
            return true;
        } else {
            // The flag passed to the completion service is false only for an Oracle source.
            boolean interruptSources = !(srcDataSource instanceof OracleExtendedDataSource);
            // Runs a producer loop that submits fetches to the executor while keeping at most
            // about 2 MiB (2,097,152 bytes) of estimated chunk data in flight, and upserts
            // finished chunks on this thread.
            try (CloseableCompletionService<TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long>> chunkPipe = new CloseableCompletionService<>(executorService, interruptSources)) {
                boolean interrupted = false;
                long bytesInPipe = 0;
                do {
                    // Submits the next chunk while any remain, no timeout has been seen and the
                    // in-flight total is under 2 MiB. With 1 MiB chunks, two are submitted (0 and
                    // 1 MiB are under the limit), then one must be taken before a third goes in.
                    if (!interrupted && chunkPipe.submitCount() < chunker.size() && bytesInPipe < 2097152L) {
                        int chunkId = chunkPipe.submitCount();
                        LongRange range = chunker.getRowIdRange(chunkId);
                        long chunkByteSize = chunker.getChunkSize(chunkId);
                        long[] globalRowIds = chunker.getChunkRowIds(chunkId);
                        int globalRowIdCount = chunker.getChunkRowCount(chunkId);
                        if (!replication) {
                            FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                            FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                        }
                        MemoryResultSetMetaData chunkMetaData = removeEmptyDynamicNonModifiableColumns(metaData, chunker, chunkId);
                        chunkPipe.submit(() -> new TripleBox<>(
                                getMemoryResultSet(chunkMetaData, rowIds, range, globalRowIds, globalRowIdCount, chunkByteSize), chunkMetaData, chunkByteSize));
                        // The chunker's estimate, not the fetched size, is added here and
                        // subtracted after the take, so the budget stays balanced.
                        bytesInPipe += chunkByteSize;
                        continue;
                    }
                    // Once the timeout expires no more chunks are submitted, but already submitted
                    // fetches are still drained and upserted below.
                    if (!interrupted && timeout.isExpired()) interrupted = true;
                    // The loop ends only when nothing is pending, which happens once all chunks
                    // are submitted or submission has stopped after a timeout.
                    if (chunkPipe.getPendingCount() == 0) break;
                    // take returns fetches in completion order, so chunks may be upserted out of
                    // chunker order.
                    TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long> chunk = chunkPipe.take();
                    try (MemoryResultSet chunkResultSet = chunk.getValue0()) {
                        if (chunkResultSet != null) // null when row deleted
                            upsertChunk(chunkResultSet, modifiedRows, chunk.getValue1(), chunk.getValue2());
                    }
                    // Frees the chunk's budget so the next iteration can submit more.
                    bytesInPipe -= chunk.getValue2();
                } while (true);
                // False whenever the timeout was observed during the loop, even if the remaining
                // fetches were all drained.
                return !interrupted; //If finished in time!
            }
        }
    }

    /**
     * Fetches one chunk's rows from the source, keeping only ids still in rowIds. A single large
     * row with binary columns takes the streaming path, which may return null when the row is
     * gone.
     */
    private MemoryResultSet getMemoryResultSet(MemoryResultSetMetaData selectMetaData, RowIdSet rowIds,
                                               LongRange range, long[] globalRowIds, int globalRowIdCount,
                                               long chunkByteSize) throws SQLException {

        // rowIds may be changed by removeFromPending on the upserting thread, so every read of it
        // locks the set.
        synchronized (ObjectUtils.ignoreSonar(rowIds)) {
            assert rowIds.getRange().contains(range);
        }

        // when only one large row with binary columns is fetched, stream a binary column
        if (chunkByteSize > 2097152L && selectForInsertMetaData.countColumns(c -> SqlUtils.isBinaryColumn(selectForInsertMetaData.getColumnType(c))) > 0
                && range.size() == 1)
            return getStreamingResultSet(selectMetaData, range.getMinInt());

        // Without explicit ids the range select is used and decorated with the expected row count;
        // with ids, an IN or equality select with one mark per id is used.
        String sql = globalRowIds == null ?
                FewsSqlUtils.decorateSqlWithNumberOfRows(getSelectSql(selectMetaData, 0), globalRowIdCount)
                : getSelectSql(selectMetaData, globalRowIdCount);
        return srcDataSource.parse(sql,
                sql1 -> {
                    ExtendedPreparedStatement stmt = sql1;
                    // Range bounds bind by name; explicit ids bind by position from 1, ahead of
                    // the named filter parameters.
                    if (globalRowIds == null) {
                        stmt.setLong("globalRowId", range.getMinInt());
                        stmt.setLong("globalRowId_2", range.getMaxInt());
                    } else for (int i = 0; i < globalRowIds.length; i++) stmt.setLong(i + 1, globalRowIds[i]);
                    // Synch-level parameters are numbered in the same order as the clauses
                    // getSelectSql appended.
                    int synchLevels = 0;
                    if (filter.getSynchLevel() != -1) stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1)
                        stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1)
                        stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels), filter.getSecondIgnoredSynchLevel());
                    if (filter.isForecastTriggered()) stmt.setString("taskRunId", decoratedTaskRunId);
                    stmt.setFetchSize(100);
                },
                sql1 -> {
                    ExtendedResultSet rs = sql1;
                    // Rows whose globalRowId has left rowIds, for example because another chunk
                    // already copied them, are filtered out while the results are read into
                    // memory.
                    return new MemoryResultSet(rs, (Predicate) p -> {
                        synchronized (ObjectUtils.ignoreSonar(rowIds)) {
                            return rowIds.contains(rs.getRequiredLong("globalRowId"));
                        }
                    });
                });
    }

    /**
     * Selects one row without its largest binary column, then returns it with a stream supplier
     * for that column, so the blob is read only when the executor consumes it; null when the row
     * is gone.
     */
    private MemoryResultSet getStreamingResultSet(MemoryResultSetMetaData selectMetaData, long globalRowId) throws SQLException {
        IntegerOutput streamingColumn = Output.of(-1);
        MemoryResultSetMetaData resultSetMetaData = removeLargeBinaryColumn(selectMetaData, globalRowId, streamingColumn);
        // removeLargeBinaryColumn returns null when its size query finds no row.
        if (resultSetMetaData == null) return null; // Row deleted
        return srcDataSource.parse(getSelectSql(resultSetMetaData, 1),
                sql1 -> {
                    ExtendedPreparedStatement stmt = sql1;
                    stmt.setLong("globalRowId", globalRowId);
                    int synchLevels = 0;
                    if (filter.getSynchLevel() != -1) stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1)
                        stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels++), filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1)
                        stmt.setInt(DatabaseReplicator.synchLevelParameter(synchLevels), filter.getSecondIgnoredSynchLevel());
                    if (filter.isForecastTriggered()) stmt.setString("taskRunId", decoratedTaskRunId);
                    // A single-row select that streams one column later.
                    stmt.setFetchSize(0);
                },
                sql1 -> {
                    ExtendedResultSet rs = sql1;
                    // The row may have been deleted after the chunker sized it; null tells the
                    // callers to skip it.
                    if (!rs.next()) return null; // Row deleted
                    String streamingSelectSql = getSelectSql(selectMetaData, 1);
                    // The result set uses the full metadata, so the streamed column keeps its
                    // index, which the supplier below fills.
                    MemoryResultSet resultSet = new MemoryResultSet(selectMetaData, new Names(selectMetaData, Clasz.strings.emptyArray(), streamingSelectSql), null);
                    resultSet.moveToInsertRow();
                    resultSet.copyRowFrom(rs);
                    // The stream is opened lazily by a separate query. Checked exceptions are
                    // rethrown unchanged through the supplier, which cannot declare them.
                    resultSet.updateBinaryStreamSupplier(streamingColumn.get(), () -> {
                        try {
                            return createBinaryStream(selectMetaData.getColumnLabel(streamingColumn.get()), globalRowId);
                        } catch (Throwable e) {
                            throw rethrow(e);
                        }
                    });
                    resultSet.moveToCurrentRow();
                    return resultSet;
                });
    }

    /**
     * Chooses the binary column to stream and returns the metadata without it, writing the chosen
     * 1-based index to streamingColumn. One binary column is streamed directly; with two, their
     * stored sizes are compared.
     */
    private MemoryResultSetMetaData removeLargeBinaryColumn(MemoryResultSetMetaData selectMetaData, long globalRowId, IntegerOutput streamingColumn) throws SQLException {
        int[] binaryColumns = getFirstTwoBinaryColumns(selectMetaData);
        // With only one binary column, no size query is needed.
        if (binaryColumns.length == 1) {
            streamingColumn.set(binaryColumns[0]);
            return removeColumn(withoutFirstBlobMetaData, selectMetaData, binaryColumns[0]);
        }
        // OCTET_LENGTH reports each value's byte size for this row, so the larger one can be
        // streamed.
        String sql = String.format("SELECT OCTET_LENGTH(%s), OCTET_LENGTH(%s) FROM %s WHERE globalRowId = ?",
                selectMetaData.getColumnLabel(binaryColumns[0]), selectMetaData.getColumnLabel(binaryColumns[1]), filter.getTable());
        return srcDataSource.parseSingleRow(sql,
                sql1 -> {
                    ExtendedPreparedStatement stmt = sql1;
                    stmt.setLong("globalRowId", globalRowId);
                },
                sql1 -> {
                    ExtendedResultSet rs = sql1;
                    long size1 = rs.getLong(1);
                    long size2 = rs.getLong(2);
                    // The first column is streamed only when strictly larger; equal sizes pick the
                    // second.
                    streamingColumn.set(size1 > size2 ? binaryColumns[0] : binaryColumns[1]);
                    return removeColumn(size1 > size2 ? withoutFirstBlobMetaData : withoutSecondBlobMetaData, selectMetaData, streamingColumn.get());
                }, null);
    }

    /**
     * Returns the 1-based indexes of at most the first two binary columns, in column order.
     */
    private static int[] getFirstTwoBinaryColumns(MemoryResultSetMetaData metaData) {
        IntArrayBuilder binaryColumns = Clasz.ints.newArrayBuilder();
        int columnCount = metaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            if (SqlUtils.isBinaryColumn(metaData.getColumnType(i))) {
                binaryColumns.add(i);
                // Stops scanning after two are found, since only two are ever compared.
                if (binaryColumns.size() == 2) break;
            }
        }
        return binaryColumns.build();
    }

    /**
     * Opens a blob stream over one column of one row, bound only by globalRowId and without the
     * synch-level or taskRunId filters.
     */
    private BlobInputStream createBinaryStream(String column, long globalRowId) throws SQLException {
        return srcDataSource.getBlobInputStream("SELECT " + column + " FROM " + filter.getTable() + " WHERE globalRowId = ? ",
                stmt -> stmt.setLong("globalRowId", globalRowId));
    }

    /**
     * True from updatePendingRowIds until the run's last chunk completes or pending work is
     * cleared.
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
     * Drops all queued chunks and progress counters without firing any listener.
     */
    void clearPending() {
        pendingChunks.clear();
        targetRows = 0;
        progressRows = 0;
    }

    boolean isSearchingForMissedRows() {
        return searchingForMissedRows;
    }

    boolean isInitialSynchFinished() {
        return initialSynchFinished;
    }

    /**
     * Has no effect for a disabled filter; copyPendingRows clears the flag after the run that
     * began while it was set.
     */
    void markSearchingForMissedRows() {
        if (!filter.isEnabled()) return;
        searchingForMissedRows = true;
    }

    @Override
    public String toString() {
        return filter.toString();
    }

    // rethrows a checked exception from a lambda without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as is, even a checked
        // one. The declared RuntimeException result is never returned; it only lets callers write
        // throw rethrow(e) inside lambdas.
        throw (T) thrown;
    }
}
