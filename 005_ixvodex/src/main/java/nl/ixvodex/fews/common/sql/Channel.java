/*
 * Copies the rows of one table from a source database to a destination, matching rows by
 * globalRowId. init builds the column metadata shared by both sides, the row-id queries and two
 * RowSetChunkers. updatePendingRowIds then queues a set of row ids as one or more pending chunks.
 * Each copyPendingRows call works on the head chunk: it finds which rows each side already has,
 * inserts the new ones, updates the modifiable columns of the rest, and drops the chunk only once
 * every step finished within the time limit. Fetched chunks are upserted one at a time under the
 * upsert executor's lock, either in sequence or in parallel through the executor service, and
 * listeners fire on start, after each chunk and on finish.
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
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("ThisEscapedInObjectConstruction")
public class Channel {
    public static final Clasz<Channel> clasz = Clasz.get(Channel.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Row-id sets larger than this are split into several pending chunks, but only when the filter
     * is interruptible and the call is neither a replication nor immediate.
     */
    private static final int CHUNK_SIZE = 10000;
    /**
     * Twenty "?" strings; getSelectSql joins the first rowIdsCount of them to build a globalRowId
     * IN(...) list.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    private final ExtendedDataSource srcDataSource;
    private final UpsertExecutor upsertExecutor;
    /**
     * Row ids deleted elsewhere; copyPendingRows removes them from the head chunk while holding
     * this set's monitor.
     */
    private final RowIdSet deletedRows;
    /**
     * May be null, in which case copyRows fetches and upserts chunks sequentially on the calling
     * thread.
     */
    private final ExecutorService executorService;
    /**
     * When true, pending sets are never split, copyRows uses no timeout, and statistics are
     * neither initialised nor given a last successful synch start time.
     */
    private final boolean replication;
    private final ChannelFilter filter;
    /**
     * Null when the table has no modifiable columns; then no update chunker or UPDATE SQL is built
     * and copyModifiedRows succeeds at once.
     */
    private final ReadOnlyHashSet<String> modifiableColumns;
    private final ChannelStatistics statistics;
    private final Listeners<Channel> startedListeners;
    private final Listeners<Channel> finishedListeners;
    private final Listeners<Channel> chunkFinishedListeners;

    /**
     * These three are set by init: the source columns that also exist in the destination, those
     * minus localModificationTime when the executor touches it, and the modifiable subset used for
     * updates.
     */
    private MemoryResultSetMetaData commonResultSetMetaData = null;
    private MemoryResultSetMetaData selectForInsertMetaData = null;
    private MemoryResultSetMetaData selectForUpdateMetaData = null;
    /**
     * Cache of per-chunk metadata, keyed by metadata identity plus the chunker's long value for
     * the chunk's non-empty dynamic columns, so equal column shapes reuse one metadata object and
     * its cached SQL.
     */
    private final Map<CompoundKey<IdentityKey, Long>, MemoryResultSetMetaData> withoutEmptyNonModifiableColumnsMetaData = new ConcurrentHashMap<>();
    private final Map<Long, MemoryResultSetMetaData> withoutBinariesMetaData = new ConcurrentHashMap<>();
    /**
     * Select SQL keyed by metadata identity and row-id count; a count of 0 stands for the BETWEEN
     * range form.
     */
    private final Map<CompoundKey<IdentityKey, Integer>, String> selectSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> insertSql = new ConcurrentHashMap<>();
    private final Map<IdentityKey, String> updateSql = new ConcurrentHashMap<>();
    private String allRowIdsInRangeSql = null;
    private String singleRowIdSql = null;

    /**
     * When true, the complete row-id sets of both sides are loaded once in init and extended after
     * each upsert. Otherwise updateKnownRows reloads them for the head chunk only, and they are
     * cleared after each copy.
     */
    private final boolean keepKnownRowsInMemory;
    private final RowIdSet srcKnownRows = new RowIdSet();
    private final RowIdSet dstKnownRows = new RowIdSet();

    /**
     * Destination rows and their modification times, refreshed from every upserted chunk in
     * updateDstRowIdsWithModifications.
     */
    private final RowIdsWithModifications dstRowIdsWithModifications;

    private RowSetChunker updateRowSetChunker = null;
    private RowSetChunker insertRowSetChunker = null;

    /**
     * Bound to the taskRunId parameter of every query when the filter is forecast triggered;
     * copyPendingRows asserts it is set in that case.
     */
    private String decoratedTaskRunId = null;

    /**
     * progressRows counts upserted rows of the current pending set and targetRows its total size;
     * both are reset to 0 when the last chunk finishes or clearPending runs.
     */
    private long progressRows = 0;
    private long targetRows = 0;
    private long startPendingTime = 0L;

    /**
     * Volatile so that changes made by one thread are seen by threads reading the flags through
     * the accessors.
     */
    private volatile boolean initialSynchFinished = false;
    private volatile boolean searchingForMissedRows = false;

    /**
     * The head chunk is the one being copied. upsertChunk removes copied ids from it, and it is
     * polled only after a copy round finishes without timing out.
     */
    private final Queue<RowIdSet> pendingChunks = new ArrayDeque<>();

    /**
     * executorService is the only reference allowed to be null. dstRowIdsWithModifications is not
     * checked here, yet init and upsertChunk dereference it.
     */
    Channel(ExtendedDataSource srcDataSource, UpsertExecutor upsertExecutor,
            RowIdSet deletedRows, ExecutorService executorService, boolean replication,
            ChannelFilter filter, RowIdsWithModifications dstRowIdsWithModifications,
            Listeners<Channel> startedListeners, Listeners<Channel> finishedListeners, Listeners<Channel> chunkFinishedListeners) {
        Arguments.require.notNull(srcDataSource).notNull(upsertExecutor).notNull(deletedRows).nullable(executorService).notNull(filter)
                .notNull(startedListeners).notNull(finishedListeners).notNull(chunkFinishedListeners);
        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.deletedRows = deletedRows;
        this.executorService = executorService;
        this.replication = replication;
        this.filter = filter;
        this.modifiableColumns = FewsSqlUtils.MODIFIABLE_COLUMNS.get(filter.getTable());
        this.dstRowIdsWithModifications = dstRowIdsWithModifications;
        this.startedListeners = startedListeners;
        this.finishedListeners = finishedListeners;
        this.chunkFinishedListeners = chunkFinishedListeners;
        // Full row-id sets are kept in memory only for small tables with no synch-level filter
        // that are not forecast triggered, because then one table-wide query describes every row
        // the filter selects.
        this.keepKnownRowsInMemory = filter.isSmallTable() && filter.getSynchLevel() == -1 && !filter.isForecastTriggered();
        this.statistics = new ChannelStatistics(filter, upsertExecutor.getDstDataSource());
    }

    /**
     * Resets all per-run state first, so a disabled filter or a table missing on either side
     * leaves the channel with empty queues. In those cases the metadata, SQL and chunkers stay as
     * they were.
     */
    void init(String description) throws SQLException {
        pendingChunks.clear();
        srcKnownRows.clear();
        dstKnownRows.clear();
        dstRowIdsWithModifications.clear();

        if (!filter.isEnabled()) return;

        // Skip tables that are missing on either side:
        if (!srcDataSource.tableExists(filter.getTable())) return;
        if (!upsertExecutor.getDstDataSource().tableExists(filter.getTable())) return;

        final MemoryResultSetMetaData srcTableMetaData = srcDataSource.getTableMetaData(filter.getTable());
        final MemoryResultSetMetaData dstTableMetaData = upsertExecutor.getDstDataSource().getTableMetaData(filter.getTable());

        // Skip when an embedded destination has an entryId column that the source lacks
        if (upsertExecutor.getDstDataSource().isEmbedded() && dstTableMetaData.containsColumn("entryId")) {
            // An embedded destination with an entryId column is skipped when the source lacks that
            // column, which leaves the metadata unset.
            if (!srcTableMetaData.containsColumn("entryId")) return;
        }

        // Example: source columns A,B,C and destination columns B,C,D give common metadata B,C.
        commonResultSetMetaData = srcTableMetaData.filterForColumnLabel(dstTableMetaData::containsColumn);
        // When the executor touches localModificationTime, that column is not read from the
        // source; getInsertSql then appends a localModificationTime placeholder of its own.
        selectForInsertMetaData = commonResultSetMetaData.filterForColumnLabel(l -> !upsertExecutor.isTouchLocalModificationTime() || !l.equalsIgnoreCase("localModificationTime"));
        // globalRowId stays in the update metadata because every UPDATE is keyed on it.
        selectForUpdateMetaData = modifiableColumns == null ? null : selectForInsertMetaData.filterForColumnLabel(l ->
                isColumnModifiable(l) || l.equalsIgnoreCase("globalRowId") || (!upsertExecutor.isTouchLocalModificationTime() && l.equalsIgnoreCase("localModificationTime")));

        allRowIdsInRangeSql = createRowIdsSql(true);
        singleRowIdSql = createRowIdsSql(false);
        updateRowSetChunker = modifiableColumns == null ? null :
                new RowSetChunker(executorService, srcDataSource, selectForUpdateMetaData, filter, srcKnownRows, !keepKnownRowsInMemory, 100000);
        insertRowSetChunker = new RowSetChunker(executorService, srcDataSource, selectForInsertMetaData, filter, srcKnownRows, !keepKnownRowsInMemory, 100000);

        // Statistics are set up only for non-replication channels.
        if (!replication) statistics.init(description);

        // Loads every globalRowId of the table on both sides once; these sets then stand in for
        // the per-chunk queries of updateKnownRows.
        if (keepKnownRowsInMemory) {
            srcDataSource.executeQuery("SELECT globalRowId FROM " + filter.getTable(), rs -> {
                        rs.forEach(() -> srcKnownRows.add(rs.getLong("globalRowId")));
                    }
            );
            upsertExecutor.getDstDataSource().executeQuery("SELECT globalRowId FROM " + filter.getTable(), rs -> {
                        rs.forEach(() -> dstKnownRows.add(rs.getLong("globalRowId")));
                    }
            );
        }
    }

    /**
     * Computes the non-binary view of a metadata object once per identity key and serves later
     * calls from withoutBinariesMetaData.
     */
    private MemoryResultSetMetaData removeBinaryColumns(MemoryResultSetMetaData metaData) throws SQLException {
        MemoryResultSetMetaData withoutBinaries = withoutBinariesMetaData.get(metaData.getIdentityKey());
        if (withoutBinaries != null) return withoutBinaries;
        withoutBinaries = metaData.filterForColumnType(t -> !SqlUtils.isBinaryColumn(t));
        return CollectionUtils.intern(withoutBinariesMetaData, metaData.getIdentityKey(), withoutBinaries);
    }

    /**
     * A value of -1 from the chunker means no column information for this chunk, so the metadata
     * is used unchanged. Otherwise a column is kept when getFieldSize with the MEMORY method gives
     * a non-negative size, when its upper-cased label is among the chunk's non-empty dynamic
     * columns, or when it is modifiable.
     */
    private MemoryResultSetMetaData removeEmptyDynamicNonModifiableColumns(MemoryResultSetMetaData metaData, RowSetChunker chunker, int chunkIndex) throws SQLException {
        long chunkNonEmptyDynamicColumns = chunker.getChunkNonEmptyDynamicColumns(chunkIndex);
        if (chunkNonEmptyDynamicColumns == -1) return metaData;
        CompoundKey<IdentityKey, Long> key = new CompoundKey<>(IdentityKey.from(metaData), chunkNonEmptyDynamicColumns);
        MemoryResultSetMetaData withoutEmptyNonModifiableColumns = withoutEmptyNonModifiableColumnsMetaData.get(key);
        if (withoutEmptyNonModifiableColumns != null) return withoutEmptyNonModifiableColumns;
        Set<String> nonEmptyDynamicColumns = chunker.getNonEmptyDynamicColumns(chunkNonEmptyDynamicColumns);
        withoutEmptyNonModifiableColumns = metaData.filter(columnIndex ->
                SqlUtils.getFieldSize(metaData, columnIndex, SqlUtils.SizeMethod.MEMORY) >= 0 ||
                        nonEmptyDynamicColumns.contains(metaData.getColumnLabel(columnIndex).toUpperCase()) ||
                        isColumnModifiable(metaData.getColumnLabel(columnIndex))
        );
        return CollectionUtils.intern(withoutEmptyNonModifiableColumnsMetaData, key, withoutEmptyNonModifiableColumns);
    }

    /**
     * Lookup ignores case and hashes the name with hash32IgnoreCase. modificationTime counts as
     * modifiable even when modifiableColumns is null.
     */
    private boolean isColumnModifiable(String name) {
        if (name.equalsIgnoreCase("modificationTime")) return true; // assume modificationTime is always updating
        if (modifiableColumns == null) return false;
        return modifiableColumns.get(TextUtils.hash32IgnoreCase(name), name, String::equalsIgnoreCase) != null;
    }

    /**
     * Precondition: the previous pending set has been fully copied or cleared, otherwise
     * IllegalStateException. The rows are fetched by rowIdsFn, and the time spent is added to the
     * statistics.
     */
    void updatePendingRowIds(boolean immediate, Supplier<RowIdSet, Exception> rowIdsFn) throws Exception {
        if (!pendingChunks.isEmpty()) throw new IllegalStateException(); // check for progress
        if (!filter.isEnabled()) return;
        startPendingTime = System.currentTimeMillis();
        ElapsedTime duration = ElapsedTime.start();
        RowIdSet rowIdSet = rowIdsFn.get();
        statistics.incrementDuration(duration);
        // A null or empty set queues nothing and fires no started listeners, so targetRows stays
        // at its previous value.
        if (rowIdSet == null || rowIdSet.isEmpty()) return;
        // targetRows counts the whole set, not only the first chunk, so progress spans every chunk
        // of this call.
        targetRows = rowIdSet.size();
        // Example: 25000 ids on an interruptible, non-immediate, non-replication channel are
        // handed out by ascendingForEachChunk in chunks of at most 10000 ids. A set of 8000 ids
        // stays as a single chunk.
        if (replication || rowIdSet.size() <= CHUNK_SIZE || !filter.isInterruptible() || immediate)
            pendingChunks.add(rowIdSet);
        else rowIdSet.ascendingForEachChunk(CHUNK_SIZE, pendingChunks::add);

        startedListeners.fire(this);
        log.debug("%d new or modified rows for table %s", targetRows, filter.getTable());
    }

    public void setDecoratedTaskRunId(String decoratedTaskRunId) {
        this.decoratedTaskRunId = decoratedTaskRunId;
    }

    /**
     * Reloads the known rows for the head chunk only. RowIdsPerDatabaseSplitter turns its ids into
     * ranges, and each range is queried on both sides. The sets are cleared first, so rows from an
     * earlier chunk cannot count as known.
     */
    private void updateKnownRows() throws SQLException {
        if (keepKnownRowsInMemory) return;
        assert !pendingChunks.isEmpty();
        ElapsedTime duration = ElapsedTime.start();
        RowIdSet rowIdSet = pendingChunks.peek();
        assert rowIdSet != null;
        RowIdsPerDatabaseSplitter splitter = new RowIdsPerDatabaseSplitter();
        splitter.init();
        rowIdSet.forEach((LongConsumer) splitter::add);
        LongRange[] rowIdRanges = splitter.toRanges();
        srcKnownRows.clear();
        dstKnownRows.clear();
        for (LongRange rowIdRange : rowIdRanges) {
            queryKnownRows(srcDataSource, rowIdRange, srcKnownRows);
            queryKnownRows(upsertExecutor.getDstDataSource(), rowIdRange, dstKnownRows);
        }
        statistics.incrementDuration(duration);
    }

    /**
     * A range of one id uses the equality query with no upper bound; wider ranges bind the upper
     * bound as globalRowId_2. The synch-level and taskRunId parameters follow the filter, in the
     * same way createRowIdsSql added its conditions.
     */
    private void queryKnownRows(ExtendedDataSource dataSource, LongRange rowIdRange, RowIdSet knownRows) throws SQLException {
        dataSource.executeQuery(rowIdRange.size() == 1 ? singleRowIdSql : allRowIdsInRangeSql,
                s -> {
                    ExtendedPreparedStatement ps = (ExtendedPreparedStatement) s;
                    ps.setLong("globalRowId", rowIdRange.getMinInt());
                    if (rowIdRange.size() > 1) ps.setLong("globalRowId_2", rowIdRange.getMaxInt());
                    if (filter.isForecastTriggered()) ps.setString("taskRunId", decoratedTaskRunId);
                    if (filter.getSynchLevel() != -1) ps.setInt("synchLevel", filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1) ps.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1) ps.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                },
                rs -> rs.forEach(() -> knownRows.add(rs.getLong("globalRowId")))
        );
    }

    /**
     * Used when there is nothing to copy, so the initial synch counts as done and any search for
     * missed rows ends.
     */
    void markNonePending() {
        initialSynchFinished = true;
        searchingForMissedRows = false;
    }

    /**
     * Each call copies at most the head chunk. It returns early on timeout, or when more chunks
     * remain, so other tables get a turn; only the call that finishes the last chunk fires the
     * finished listeners.
     */
    void copyPendingRows(boolean immediate) throws Exception {
        if (pendingChunks.isEmpty()) {
            markNonePending();
            return;
        }
        // Captured at the start: a search marked while this call runs, when none was marked at its
        // start, is still marked afterwards.
        boolean wasSearchingForMissedRows = searchingForMissedRows;
        assert filter.isEnabled();
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

        final RowIdSet notCopiedPending = pendingChunks.peek();
        assert notCopiedPending != null;
        // Deleted and failed rows are removed under the chunk's monitor, which removeFromPending
        // and getMemoryResultSet also take when parallel chunk tasks touch the same set.
        if (filter.isInterruptible()) {
            synchronized (notCopiedPending) {
                synchronized (deletedRows) {
                    notCopiedPending.removeAll(deletedRows);
                }
                notCopiedPending.removeAll(upsertExecutor.getFailedRows());
            }
        }
        updateKnownRows();

        log.debug("Start copying %d for %s", targetRows, filter);

        // Copy new and modified rows:

        ElapsedTime duration = ElapsedTime.start();
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;

        // New rows are copied first. Because of &&, modified rows are skipped when the insert pass
        // timed out, and both passes run again on the next call.
        boolean finishedAll = copyNewRows(immediate) && copyModifiedRows(immediate);

        statistics.incrementDuration(duration);

        // In per-chunk mode the known-row sets are valid only for this head chunk, so they are
        // dropped to free memory.
        if (!keepKnownRowsInMemory) {
            dstKnownRows.clear();
            srcKnownRows.clear();
        }

        if (!finishedAll) {
            log.debug("Time out for %s, first continue with other tables", filter.getTable());
            return;
        }

        // The head chunk leaves the queue only here, after both passes finished within the
        // timeout.
        pendingChunks.poll();
        if (!pendingChunks.isEmpty()) {
            log.debug("More than 10000 rows %s, first continue with other tables", filter.getTable());
            return;
        }

        log.debug("Finished copying %d for table %s", targetRows, filter);

        targetRows = progressRows = 0;

        // Records the time at which updatePendingRowIds began collecting this set, not the time at
        // which copying ended.
        if (!replication) statistics.setLastSuccessfulSynchStartTime(startPendingTime);

        finishedListeners.fire(this);
        if (wasSearchingForMissedRows) searchingForMissedRows = false;
        initialSynchFinished = true;
    }

    /**
     * With no known destination rows, the head chunk itself is returned uncopied, so removals made
     * by upsertChunk also shrink this set. Otherwise a copy without the destination's known ids is
     * returned. Example: head {1,2,3} with known {2} gives {1,3}.
     */
    private RowIdSet getNewRows() {
        if (dstKnownRows.isEmpty()) {
            return pendingChunks.peek();
        } else {
            RowIdSet newRows = new RowIdSet();
            newRows.addAll(pendingChunks.peek()); // TODO avoid copy
            newRows.removeAll(dstKnownRows); // TODO slow, avoid?
            return newRows;
        }
    }

    /**
     * The network bytes counted are the growth of the chunker's counter during this chunk call.
     */
    private boolean copyNewRows(boolean disableTimeout) throws Exception {
        RowIdSet newRows = getNewRows();
        if (newRows.isEmpty()) return true;
        long previousNetworkBytes = insertRowSetChunker.getNetworkBytes();
        insertRowSetChunker.chunk(decoratedTaskRunId, newRows);
        statistics.incrementNetworkBytes(insertRowSetChunker.getNetworkBytes() - previousNetworkBytes);
        return copyRows(selectForInsertMetaData, false, disableTimeout, insertRowSetChunker, newRows);
    }

    /**
     * Runs on the head chunk after copyNewRows, which by then has removed every upserted row
     * through removeFromPending, so only rows not yet copied remain. If every row was new, the set
     * is empty and this returns true at once.
     */
    private boolean copyModifiedRows(boolean disableTimeout) throws Exception {
        if (modifiableColumns == null) return true;
        RowIdSet modifiedRows = pendingChunks.peek();
        assert modifiedRows != null;
        if (modifiedRows.isEmpty()) return true;
        long previousNetworkBytes = updateRowSetChunker.getNetworkBytes();
        updateRowSetChunker.chunk(decoratedTaskRunId, modifiedRows);
        statistics.incrementNetworkBytes(updateRowSetChunker.getNetworkBytes() - previousNetworkBytes);
        return copyRows(selectForUpdateMetaData, true, disableTimeout, updateRowSetChunker, modifiedRows);
    }

    /**
     * For updates insertSql is null, so the executor gets only the UPDATE statement. The SQL is
     * looked up before the empty check, so the caches fill even for empty chunks.
     */
    private void upsertChunk(MemoryResultSet memoryResultSet, boolean isUpdate, MemoryResultSetMetaData metaData, long streamedRawBytes) throws SQLException {
        String insertSql;
        String updateSql;

        insertSql = isUpdate ? null : getInsertSql(metaData);
        updateSql = getUpdateSql(metaData);

        // A chunk with streamed binaries holds no blob bytes in memory, so the chunk size
        // estimated by the chunker is counted instead of the disk space. Either value must be
        // between 0 and 1 GiB.
        long rawBytes = memoryResultSet.containsInputStreamSupplier() ? streamedRawBytes : memoryResultSet.getDiskSpace();
        assert rawBytes >= 0;
        assert rawBytes <= 1073741824L;

        if (memoryResultSet.isEmpty()) return;

        // Detect synch level 1 set for grid time series:
        if (!upsertExecutor.isTouchLocalModificationTime() && filter.getSynchLevel() == 1 && filter.getTable().equalsIgnoreCase("TimeSeries") && metaData.containsColumn("valueType") && metaData.containsColumn("a")) {
            memoryResultSet.first();
            if (memoryResultSet.getInt("valueType") == 1) { // valueType 1 is grid data
                log.warn("Synch level 1 not allowed for grid data %s %s", memoryResultSet.getString("parameterId"), memoryResultSet.getString("locationId"));
            }
        }

        // Chunks may be processed in parallel => lock:
        try (AutoLock lock = upsertExecutor.lock()) {

            // The failed-row count is sampled before and after execute while still holding the
            // lock, so the difference belongs to this chunk alone.
            int previousFailedCount = upsertExecutor.getFailedRows().size();
            upsertExecutor.execute(memoryResultSet, insertSql, updateSql, filter.isInterruptible());

            int localFailedCount = upsertExecutor.getFailedRows().size() - previousFailedCount;

            statistics.incrementInsertedRows(upsertExecutor.getInsertedRows().size());
            statistics.incrementUpdatedRows(upsertExecutor.getUpdatedRows().size());

            if (insertSql == null) {
                statistics.incrementUpdatedBytes(rawBytes);
                statistics.incrementUpdatedFailedRows(localFailedCount);
            } else {
                statistics.incrementInsertedBytes(rawBytes);
                statistics.incrementInsertedFailedRows(localFailedCount);
            }
            statistics.incrementNetworkBytes(rawBytes);

            statistics.setThisSessionDownDurationMillis(upsertExecutor.getDstDataSource().getConnectingToServerNanos() / 1_000_000);

            updateDstRowIdsWithModifications(memoryResultSet, upsertExecutor.getInsertedRows(), upsertExecutor.getUpdatedRows());
        }

        // Done after the lock is released. It removes the copied ids from the head chunk, so a
        // timed-out round resumes with only the rows still missing.
        removeFromPending(memoryResultSet);

        // Keeps the in-memory known sets complete, so later rounds see these rows as existing and
        // route them to the update pass.
        if (keepKnownRowsInMemory) memoryResultSet.forEach(() -> {
            long globalRowId = memoryResultSet.getLong("globalRowId");
            srcKnownRows.add(globalRowId);
            dstKnownRows.add(globalRowId);
        });

        progressRows += memoryResultSet.size();

        chunkFinishedListeners.fire(this);
    }

    private void removeFromPending(MemoryResultSet memoryResultSet) throws SQLException {
        RowIdSet notCopiedPending = pendingChunks.peek();
        assert notCopiedPending != null;
        synchronized (notCopiedPending) {
            memoryResultSet.forEach(() -> notCopiedPending.remove(memoryResultSet.getLong("globalRowId")));
        }
    }

    /**
     * The updated rows get their new modification time. Inserted rows are added only when the
     * total would stay below 100, all or none: with 95 entries and 10 inserts, none are added.
     */
    private void updateDstRowIdsWithModifications(MemoryResultSet memoryResultSet, RowIdSet insertedRows, RowIdSet updatedRows) throws SQLException {
        dstRowIdsWithModifications.ensureSorted();
        if (!updatedRows.isEmpty()) {
            memoryResultSet.forEach(() -> {
                long globalRowId = memoryResultSet.getLong("globalRowId");
                if (!updatedRows.contains(globalRowId)) return;
                dstRowIdsWithModifications.updateModificationTime(globalRowId, memoryResultSet.getTimeStampAsMillis("modificationTime"));
            });
        }
        if (!insertedRows.isEmpty() && (dstRowIdsWithModifications.size() + insertedRows.size()) < 100) {
            // only add inserted rows while the total stays below 100:
            memoryResultSet.forEach(() -> {
                long globalRowId = memoryResultSet.getLong("globalRowId");
                if (!insertedRows.contains(globalRowId)) return;
                dstRowIdsWithModifications.add(globalRowId, memoryResultSet.getTimeStampAsMillis("modificationTime"), memoryResultSet.getTimeStampAsMillis("creationTime"));
            });
        }
    }

    /**
     * Returns null for null metadata, which happens for the update metadata of tables without
     * modifiable columns. Example: count 3 gives globalRowId IN(?, ?, ?) followed by the
     * synch-level and taskRunId conditions of the filter.
     */
    private String getSelectSql(MemoryResultSetMetaData metaData, int rowIdsCount) {
        if (metaData == null) return null;
        CompoundKey<IdentityKey, Integer> key = new CompoundKey<>(new IdentityKey(metaData.getIdentityKey()), rowIdsCount);
        String sql = selectSql.get(key);
        if (sql != null) return sql;
        StringBuilder query = new StringBuilder("SELECT ");
        query.append(TextUtils.join(metaData.getColumnLabels(), String::toLowerCase, ',', '\0'));
        query.append(" FROM ");
        query.append(filter.getTable());
        query.append(" WHERE ");
        if (rowIdsCount == 0) {
            query.append("globalRowId BETWEEN ? AND ?");
        } else if (rowIdsCount == 1) {
            query.append("globalRowId=?");
        } else {
            query.append("globalRowId IN("+TextUtils.join(QUESTION_MARKS, 0, rowIdsCount, ", ")+") ");
        }
        if (filter.getSynchLevel() != -1) {
            query.append(" AND synchLevel=?");
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            query.append(" AND synchLevel<>?");
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            query.append(" AND synchLevel<>?");
        }
        if (filter.isForecastTriggered()) {
            query.append(" AND taskRunId=?");
        }
        return CollectionUtils.intern(selectSql, key, query.toString());
    }

    /**
     * Appends localModificationTime when the metadata lacks it, with one placeholder per column.
     * Example: columns A,B give INSERT INTO T (a,b,localmodificationtime) VALUES (?, ?, ?).
     */
    private String getInsertSql(MemoryResultSetMetaData metaData) {
        IdentityKey key = IdentityKey.from(metaData);
        String sql = insertSql.get(key);
        if (sql != null) return sql;
        StringBuilder query = new StringBuilder("INSERT INTO ");
        query.append(filter.getTable());
        query.append(" (");
        String[] columnNames = metaData.getColumnLabels();
        if (!metaData.containsColumn("localModificationTime")) {
            columnNames = Clasz.strings.join(columnNames, new String[]{"localModificationTime"});
        }
        query.append(TextUtils.join(columnNames, String::toLowerCase, ',', '\0'));
        String[] placeholders = new String[columnNames.length];
        Arrays.fill(placeholders, "?");
        query.append(") VALUES (");
        query.append(TextUtils.join(placeholders, ", "));
        query.append(')');
        return CollectionUtils.intern(insertSql, key, query.toString());
    }

    /**
     * Sets the modifiable columns and localModificationTime. The modificationTime < ? guard means
     * a destination row is overwritten only when its modificationTime is lower than the bound
     * value. Returns null when the table has no modifiable columns.
     */
    private String getUpdateSql(MemoryResultSetMetaData metaData) throws SQLException {
        if (modifiableColumns == null) return null;
        IdentityKey key = IdentityKey.from(metaData);
        String sql = updateSql.get(key);
        if (sql != null) return sql;
        String[] modifiableColumnLabels = metaData.filterForColumnLabel(l -> isColumnModifiable(l) || l.equalsIgnoreCase("localModificationTime")).getColumnLabels();

        if (!metaData.containsColumn("localModificationTime")) {
            modifiableColumnLabels = Clasz.strings.join(modifiableColumnLabels, new String[]{"localModificationTime"});
        }

        String query = "UPDATE " + filter.getTable() + " SET  " + TextUtils.join(modifiableColumnLabels, s -> s.toLowerCase() + "=?", ',', '\0') + "  WHERE globalRowId=? AND modificationTime < ?";
        return CollectionUtils.intern(updateSql, key, query);
    }

    /**
     * Builds the row-id query used by queryKnownRows: a BETWEEN range for multiRowId, otherwise
     * equality on one id, plus the filter's conditions.
     */
    private String createRowIdsSql(boolean multiRowId) {
        StringBuilder sql = new StringBuilder("SELECT globalRowId FROM ");
        sql.append(filter.getTable());
        if (multiRowId) {
            sql.append(" WHERE globalRowId BETWEEN ? AND ?");
        } else {
            sql.append(" WHERE globalRowId = ?");
        }
        if (filter.isForecastTriggered()) sql.append(" AND taskRunId = ?");
        if (filter.getSynchLevel() != -1) sql.append(" AND synchLevel = ?");
        if (filter.getFirstIgnoredSynchLevel() != -1) sql.append(" AND synchLevel<>?");
        if (filter.getSecondIgnoredSynchLevel() != -1) sql.append(" AND synchLevel<>?");
        return sql.toString();
    }

    /**
     * Returns false when the timeout stopped the pass, leaving the remaining rows in the head
     * chunk. Only an interruptible, non-replication, non-immediate copy gets the 10-second limit.
     */
    private boolean copyRows(MemoryResultSetMetaData metaData, boolean isUpdate, boolean disableTimeout, RowSetChunker rowSetChunker, RowIdSet rowIds) throws Exception {

        // Timeout is checked before loading each new chunk:
        Timeout timeout = filter.isInterruptible() && !replication && !disableTimeout ? Timeout.start(10_000L) : Timeout.INFINITE;

        if (executorService == null) {
            for (int i = 0; i < rowSetChunker.size(); i++) {
                FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                // The timeout is not checked before the first chunk, so every call makes progress
                // on at least one chunk.
                if (i != 0 && timeout.isExpired()) return false;
                final long chunkSize = rowSetChunker.getChunkSize(i);
                final LongRange rowIdRange = rowSetChunker.getRowIdRange(i); // for non-chunked memory result sets: sql between
                final long[] globalRowIds = rowSetChunker.getChunkRowIds(i); // for non-chunked memory result sets: sql ... IN (rowId, rowId, rowId)
                final int numberOfRows = rowSetChunker.getChunkRowCount(i);
                final MemoryResultSetMetaData chunkMetaData = removeEmptyDynamicNonModifiableColumns(metaData, rowSetChunker, i);
                try (MemoryResultSet chunk = getMemoryResultSet(chunkMetaData, rowIds, rowIdRange, globalRowIds, numberOfRows, chunkSize)) {
                    if (chunk != null) {
                        upsertChunk(chunk, isUpdate, chunkMetaData, chunkSize);
                    }
                }
            }
            return true;
        } else {
            // Close-on-complete is not used for Oracle sources:
            boolean closeOnComplete = !(srcDataSource instanceof OracleExtendedDataSource);
            boolean isTimedOut = false;
            try (CloseableCompletionService<TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long>> service = new CloseableCompletionService<>(executorService, closeOnComplete)) {
                // Bytes of submitted chunks that are not processed yet:
                long remainingPendingBytes = 0;
                while (true) { // submit chunks while allowed, otherwise take and process completed chunks
                    // A new chunk is submitted while not timed out, not all chunks are submitted,
                    // and less than 2 MiB of submitted chunks are unprocessed. Example: after a
                    // 1.5 MiB chunk a 1 MiB one may still go in, raising the total to 2.5 MiB;
                    // after that, completed chunks are taken until the total falls below 2 MiB.
                    if (!isTimedOut && service.submitCount() < rowSetChunker.size() && remainingPendingBytes < 2097152L) {
                        final int submitCount = service.submitCount();
                        final LongRange rowIdRange = rowSetChunker.getRowIdRange(submitCount);
                        final long chunkSize = rowSetChunker.getChunkSize(submitCount);
                        final long[] globalRowIds = rowSetChunker.getChunkRowIds(submitCount);
                        final int numberOfRows = rowSetChunker.getChunkRowCount(submitCount);
                        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());
                        final MemoryResultSetMetaData metaDataCopy = removeEmptyDynamicNonModifiableColumns(metaData, rowSetChunker, submitCount);
                        service.submit(() -> new TripleBox<>(getMemoryResultSet(metaDataCopy, rowIds, rowIdRange, globalRowIds, numberOfRows, chunkSize), metaDataCopy, chunkSize));
                        remainingPendingBytes += chunkSize;
                        continue;
                    } else if (!isTimedOut && timeout.isExpired()) {
                        isTimedOut = true;
                    }
                    // The loop ends when no submitted chunk is outstanding. This happens after
                    // every chunk was processed, or after a timeout once the submitted ones have
                    // drained.
                    if (service.getPendingCount() == 0) break;
                    TripleBox<MemoryResultSet, MemoryResultSetMetaData, Long> completed = service.take();
                    try (MemoryResultSet chunk = completed.getValue0()) {
                        if (chunk != null) {
                            upsertChunk(chunk, isUpdate, completed.getValue1(), completed.getValue2());
                        }
                    }
                    remainingPendingBytes = remainingPendingBytes - completed.getValue2();
                }
            }
            // Reports false whenever the timeout was seen as expired during the loop, even if the
            // chunks drained afterwards covered every row.
            return !isTimedOut;
        }
    }

    /**
     * Rows the query returns that are not in rowIds are dropped while the result is built. The
     * membership test holds the set's monitor because upsertChunk may be removing ids from it at
     * the same time.
     */
    private MemoryResultSet getMemoryResultSet(MemoryResultSetMetaData metaData, RowIdSet rowIds,
                                               LongRange rowIdRange, long[] globalRowIds, int numberOfRows, long chunkSize) throws SQLException {
        synchronized (rowIds) {
            assert rowIds.getRange().contains(rowIdRange);
        }
        // A single row larger than 2 MiB whose insert metadata has at most three binary columns is
        // read with its binaries streamed rather than loaded.
        if (chunkSize > 2097152L &&
                selectForInsertMetaData.countColumns(idx -> SqlUtils.isBinaryColumn(selectForInsertMetaData.getColumnType(idx))) <= 3 &&
                rowIdRange.size() == 1) {
            // large single row with few binary columns: stream the binaries
            return getStreamingResultSet(metaData, rowIdRange.getMinInt());
        } else {
            // Without explicit ids the BETWEEN form is used, decorated with the expected row
            // count; with ids, an IN list of numberOfRows placeholders is bound by position.
            String selectSql = globalRowIds == null ?
                    FewsSqlUtils.decorateSqlWithNumberOfRows(getSelectSql(metaData, 0), numberOfRows) :
                    getSelectSql(metaData, numberOfRows);
            return (MemoryResultSet) srcDataSource.parse(
                    selectSql,
                    s -> {
                        ExtendedPreparedStatement query = (ExtendedPreparedStatement) s;
                        if (globalRowIds == null) {
                            query.setLong("globalRowId", rowIdRange.getMinInt());
                            query.setLong("globalRowId_2", rowIdRange.getMaxInt());
                        } else {
                            for (int i = 0; i < globalRowIds.length; i++)
                                query.setLong(i + 1, globalRowIds[i]);
                        }
                        if (filter.getSynchLevel() != -1) query.setInt("synchLevel", filter.getSynchLevel());
                        if (filter.getFirstIgnoredSynchLevel() != -1)
                            query.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                        if (filter.getSecondIgnoredSynchLevel() != -1)
                            query.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                        if (filter.isForecastTriggered()) query.setString("taskRunId", decoratedTaskRunId);
                        query.setFetchSize(100);
                    }, s -> {
                        ExtendedResultSet rs = (ExtendedResultSet) s;
                        return new MemoryResultSet(rs, row -> {
                            synchronized(rowIds) {
                                return rowIds.contains(rs.getLong("globalRowId"));
                            }
                        });
                    });
        }
    }

    /**
     * Reads the row without its binary columns and copies it into a result set with the full
     * metadata, so its SELECT keeps all columns. Each binary column gets a supplier that opens a
     * blob stream only when read. Returns null when the row is not found, and the caller then
     * skips the upsert.
     */
    private MemoryResultSet getStreamingResultSet(MemoryResultSetMetaData metaData, long globalRowId) throws SQLException {
        return (MemoryResultSet) srcDataSource.parse(
                getSelectSql(removeBinaryColumns(metaData), 1),
                s -> {
                    ExtendedPreparedStatement query = (ExtendedPreparedStatement) s;
                    query.setLong("globalRowId", globalRowId);
                    if (filter.getSynchLevel() != -1) query.setInt("synchLevel", filter.getSynchLevel());
                    if (filter.getFirstIgnoredSynchLevel() != -1)
                        query.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                    if (filter.getSecondIgnoredSynchLevel() != -1)
                        query.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                    if (filter.isForecastTriggered()) query.setString("taskRunId", decoratedTaskRunId);
                }, s -> {
                    ExtendedResultSet rs = (ExtendedResultSet) s;
                    if (!rs.next()) return null;
                    MemoryResultSet memoryResultSet = new MemoryResultSet(metaData, getSelectSql(metaData, 1));
                    memoryResultSet.moveToInsertRow();
                    memoryResultSet.copyRowFrom(rs);
                    metaData.forEachColumnWhere(
                            columnIndex -> SqlUtils.isBinaryColumn(metaData.getColumnType(columnIndex)),
                            columnIndex -> memoryResultSet.updateBinaryStreamSupplier(columnIndex, () -> createBinaryStream(metaData.getColumnLabel(columnIndex), globalRowId))
                    );
                    memoryResultSet.moveToCurrentRow();
                    return memoryResultSet;
                });
    }

    /**
     * Selects one column of one row and returns it as a blob stream for the streaming result set.
     */
    private BlobInputStream createBinaryStream(String columnName, long globalRowId) throws SQLException {
        return srcDataSource.getBlobInputStream(
                "SELECT " + columnName + " FROM " + filter.getTable() + " WHERE globalRowId = ? ",
                s -> {
                    ExtendedPreparedStatement query = (ExtendedPreparedStatement) s;
                    query.setLong("globalRowId", globalRowId);
                });
    }

    /**
     * True from a non-empty updatePendingRowIds until the last chunk is copied or clearPending
     * runs.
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
     * Drops every queued chunk and the counters but leaves the synch flags and known-row sets
     * unchanged.
     */
    void clearPending() {
        pendingChunks.clear();
        targetRows = progressRows = 0;
    }

    boolean isSearchingForMissedRows() {
        return searchingForMissedRows;
    }

    boolean isInitialSynchFinished() {
        return initialSynchFinished;
    }

    /**
     * Has no effect on a disabled filter, since copyPendingRows never runs there to clear the
     * flag.
     */
    void markSearchingForMissedRows() {
        if (!filter.isEnabled()) return;
        searchingForMissedRows = true;
    }

    @Override
    public String toString() {
        return filter.toString();
    }
}
