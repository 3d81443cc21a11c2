/*
 * Copies the new and changed rows of one table from a source database to a destination, using the
 * filter settings of a ChannelFilter. The call order is init, which builds all SQL from the
 * columns both tables share, then updatePendingRowIds, which takes the pending row ids, then
 * copyPendingRows, called once or more until the channel stops being pending. Rows absent from the
 * destination go through the insert path, and rows already there go through the update path. Both
 * paths split the ids into chunks with a RowSetChunker, read each chunk into a MemoryResultSet and
 * write it through the UpsertExecutor. Interruptible channels stop after a time limit, and a large
 * pending set is worked through in slices of about CHUNK_SIZE rows, so that other tables get a
 * turn between calls.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedDataSource;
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

import org.apache.log4j.Logger;

/**
 * This class encapsulates synchronizing process of single table from source to
 * destination database.
 * <p/>
 * Init method collect information about table schema and prepares sql insert /
 * update statements for future use so it have to be called before any attempt
 * to copy the table (see method copyPendingRows).
 * <p/>
 * Statistics for particular channel can be generated and accessed through
 * method {@link #getStatistics}. At the moment it calculates
 * approximate values for:
 * <ul>
 * <li>amount of transferred data via network</li>
 * <li>amount of inserted data into destination database</li>
 * <li>amount of updated data into destination database</li>
 * </ul>
 */
public class Channel {
    public static final Clasz<Channel> clasz = Clasz.get(Channel[]::new);

    private static final Logger log = Logger.getLogger(Channel.class);
    /**
     * Pending sets above this many ids are sliced for interruptible, non-replicating channels. The
     * same figure in milliseconds is the time limit used in copyRows.
     */
    private static final int CHUNK_SIZE = 10000;
    /**
     * Twenty single "?" strings, joined in getSelectForInsertOrUpdateSql to build IN lists of 2 to
     * 20 placeholders.
     */
    private static final String[] QUESTION_MARKS = Clasz.strings.withInitial(20, () -> "?");

    private final ExtendedDataSource srcDataSource;

    private final UpsertExecutor upsertExecutor;
    /**
     * Shared with other code and locked on itself while read in copyPendingRows.
     */
    private final RowIdSet synchDisabledRows;
    private final ExecutorService executorService;
    private final boolean replication;
    private final ChannelFilter filter;
    /**
     * Null when FewsSqlUtils lists no modifiable columns for the table. In that case no update
     * SQL, update select or update chunker is built, and copyModifiedRows does nothing.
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
     * Index 0 holds the BETWEEN range query, index 1 the single-id query, and index n (2..20) an
     * IN list with n placeholders, so a chunk of n explicit ids can pick its statement directly.
     */
    private final String[] selectForInsertSql = new String[21];
    private final String[] selectForUpdateSql = new String[21];

    private String selectNonBinariesForInsertSql = null;
    private String selectNonBinariesForUpdateSql = null;
    private String insertSql = null;
    private String updateSql = null;
    private String allRowIdsInRangeSql = null;
    private String singleRowIdSql = null;

    /**
     * globalRowIds of the current slice found in the source. updateKnownRows fills it, and both
     * chunkers get it as a constructor argument.
     */
    private final RowIdSet srcKnownRows = new RowIdSet();
    /**
     * globalRowIds of the current slice already in the destination. getNewRows and getModifiedRows
     * split the slice with it into inserts and updates.
     */
    private final RowIdSet dstKnownRows = new RowIdSet();

    private RowSetChunker updateRowSetChunker = null;
    private RowSetChunker insertRowSetChunker = null;

    private String decoratedTaskRunId = null;
    private long progressRows = 0;
    private long targetRows = 0;

    /**
     * Taken just before the pending ids are fetched, and recorded as the last successful synch
     * start only once the whole pending set is copied.
     */
    private long startPendingTime = 0;

    // All pending rows of channel filter
    private RowIdSet pendingRowIds = null;

    // Chunk to process
    private RowIdSet pendingChunkRowIds = null;
    /**
     * Ranges still to process, consumed from the end. Null when the pending set is not sliced or
     * the last range has been taken.
     */
    private List<LongRange> pendingChunks = null;

    Channel(
        ExtendedDataSource srcDataSource,
        UpsertExecutor upsertExecutor,
        RowIdSet synchDisabledRows,
        ExecutorService executorService,
        boolean replication,
        ChannelFilter filter,
        Listeners<Channel> startedListeners,
        Listeners<Channel> finishedListeners,
        Listeners<Channel> chunkFinishedListeners) {
        // The executor service may be null, in which case copyRows reads and writes each chunk in
        // turn on the calling thread.
        Arguments.require
            .notNull(srcDataSource)
            .notNull(upsertExecutor)
            .notNull(synchDisabledRows)
            .nullable(executorService)
            .notNull(filter)
            .notNull(startedListeners)
            .notNull(finishedListeners)
            .notNull(chunkFinishedListeners);

        this.srcDataSource = srcDataSource;
        this.upsertExecutor = upsertExecutor;
        this.synchDisabledRows = synchDisabledRows;
        this.executorService = executorService;
        this.replication = replication;
        this.filter = filter;
        modifiableColumns = FewsSqlUtils.MODIFIABLE_COLUMNS.get(filter.getTable());
        this.startedListeners = startedListeners;
        this.finishedListeners = finishedListeners;
        this.chunkFinishedListeners = chunkFinishedListeners;
        statistics = new ChannelStatistics(filter, upsertExecutor.getDstDataSource());
    }

    /**
     * Clears known rows and pending state first, so a disabled channel or a table missing on
     * either side is left with nothing pending.
     */
    void init(String statisticsName) throws SQLException {
        srcKnownRows.clear();
        dstKnownRows.clear();
        pendingRowIds = null;
        pendingChunkRowIds = null;
        pendingChunks = null;

        if (!filter.isEnabled()) {
            return;
        }

        if (!srcDataSource.tableExists(filter.getTable())) {
            return;
        }

        if (!upsertExecutor.getDstDataSource().tableExists(filter.getTable())) {
            return;
        }

        // Determine column types in table (and update)

        commonResultSetMetaData = srcDataSource.getTableMetaData(filter.getTable())
            .filterForColumnLabel(upsertExecutor.getDstDataSource().getTableMetaData(filter.getTable())::containsColumn);
        // When the upsert executor touches localModificationTime itself, that column is left out
        // of the insert select. Otherwise all shared columns are read.
        selectForInsertMetaData = commonResultSetMetaData.filterForColumnLabel(
            label -> !upsertExecutor.isTouchLocalModificationTime() || !label.equalsIgnoreCase("localModificationTime"));
        // The update select reads only modifiable columns, plus globalRowId so each fetched row
        // can be matched and taken off the pending sets.
        selectForUpdateMetaData = modifiableColumns == null ? null :
            selectForInsertMetaData.filterForColumnLabel(
                label -> isColumnModifiable(label) || label.equalsIgnoreCase("globalRowId"));

        // Generate select SQL for insert/update
        for (int i = 0; i <= 20; i++) {
            selectForInsertSql[i] = getSelectForInsertOrUpdateSql(selectForInsertMetaData, i);
            selectForUpdateSql[i] = getSelectForInsertOrUpdateSql(selectForUpdateMetaData, i);
        }

        // The non-binary selects are used by getStreamingResultSet. The row is read without its
        // binary columns, and each binary column is opened later as its own stream.
        selectNonBinariesForInsertSql = getSelectForInsertOrUpdateSql(selectForInsertMetaData.filterForColumnType(type -> !SqlUtils.isBinaryColumn(type)), 1);
        selectNonBinariesForUpdateSql = selectForUpdateMetaData == null ? null : getSelectForInsertOrUpdateSql(selectForUpdateMetaData.filterForColumnType(type -> !SqlUtils.isBinaryColumn(type)), 1);
        initUpdateSql();
        initInsertSql();
        allRowIdsInRangeSql = createRowIdsSql(true);
        singleRowIdSql = createRowIdsSql(false);
        updateRowSetChunker = modifiableColumns == null ? null :
            new RowSetChunker(executorService, srcDataSource, selectForUpdateMetaData, filter, srcKnownRows);
        insertRowSetChunker = new RowSetChunker(executorService, srcDataSource, selectForInsertMetaData, filter, srcKnownRows);
        // Statistics are initialized only for synchronization, not for replication.
        // updatePendingRowIds and copyPendingRows apply the same rule to the last successful synch
        // time.
        if (!replication) {
            statistics.init(statisticsName);
        }
    }

    private boolean isColumnModifiable(String columnName) {
        // The lookup goes through the set's case-insensitive 32-bit hash and
        // String::equalsIgnoreCase. modificationTime counts as modifiable for every table with a
        // modifiable-column entry.
        return modifiableColumns.get(TextUtils.hash32IgnoreCase(columnName), columnName, String::equalsIgnoreCase) != null
            || columnName.equalsIgnoreCase("modificationTime");
    }

    void updatePendingRowIds(
        boolean ignoreTimeLimit,
        Supplier<RowIdSet, Exception> rowIdSupplier
    ) throws Exception {
        // Pending ids may only be set when none are outstanding. A caller has to finish them with
        // copyPendingRows or drop them with clearPending first.
        if (pendingRowIds != null) {
            throw new IllegalStateException();
        }

        if (!filter.isEnabled()) {
            return;
        }

        startPendingTime = System.currentTimeMillis();
        RowIdSet rowIds = rowIdSupplier.get();
        // The time spent fetching the pending ids is counted in the channel's duration statistics.
        statistics.incrementDurationMillis(System.currentTimeMillis() - startPendingTime);

        if (rowIds == null || rowIds.isEmpty()) {
            return;
        }

        // If too many pending rows and an interruptible channel, chunk them
        // Otherwise, make set as- is

        pendingRowIds = rowIds;
        // targetRows is the size of the whole pending set, not of a slice. It drives isPending and
        // the progress report.
        targetRows = rowIds.size();

        // Slicing needs every condition to hold: not replicating, more than CHUNK_SIZE ids, an
        // interruptible filter and no request to ignore the time limit. Otherwise the whole set is
        // copied in a single pass.
        if (!replication && pendingRowIds.size() > CHUNK_SIZE && filter.isInterruptible() && !ignoreTimeLimit) {
            pendingChunks = new ArrayList<>();
            rowIds.chunk(CHUNK_SIZE, pendingChunks::add);
            // The last range is dropped from the list. Its ids are never cut out on their own and
            // are handled at the end, when nextPendingChunkRowIds falls back to the whole
            // remaining pendingRowIds. If chunk yields ranges A, B and C, the slices run B, then
            // A, then all that is still pending.
            pendingChunks.remove(pendingChunks.size() - 1);
            // Loads the first slice, so pendingChunkRowIds is never null past this point, as the
            // assert checks.
            nextPendingChunkRowIds();
        } else {
            pendingChunkRowIds = rowIds;
        }

        assert pendingChunkRowIds != null;
        startedListeners.fire(this);
        if (log.isDebugEnabled()) {
            log.debug(targetRows + " new or modified rows for table " + filter.getTable());
        }
    }

    public void setDecoratedTaskRunId(String decoratedTaskRunId) { this.decoratedTaskRunId = decoratedTaskRunId; }

    /**
     * When no ranges are left, the slice becomes the pendingRowIds object itself. That identity is
     * what copyPendingRows, getModifiedRows and upsertChunk test to see whether the last pass is
     * running.
     */
    private void nextPendingChunkRowIds() {
        assert pendingChunks != null;
        if (pendingChunks.isEmpty()) {
            pendingChunks = null;
            pendingChunkRowIds = pendingRowIds;
            return;
        }

        LongRange range = pendingChunks.remove(pendingChunks.size() - 1);
        pendingChunkRowIds = new RowIdSet();
        // The slice is a new set holding every still-pending id inside the range, so rows copied
        // in earlier passes are not included.
        pendingRowIds.forEach((LongConsumer)rowId -> {
            if (range.contains(rowId)) {
                pendingChunkRowIds.add(rowId);
            }
        });
    }

    private void updateKnownRows() throws SQLException {
        assert pendingChunkRowIds != null;
        long startRowTime = System.currentTimeMillis();

        // Each id run of the slice becomes a range, which keeps the number of lookup queries per
        // database low.
        LongRange[] ranges = pendingChunkRowIds.toRanges();
        srcKnownRows.clear();
        dstKnownRows.clear();

        // Query known rows in source and destination with ranges

        for (LongRange range : ranges) {
            queryKnownRows(srcDataSource, range, srcKnownRows);
            queryKnownRows(upsertExecutor.getDstDataSource(), range, dstKnownRows);
        }

        statistics.incrementDurationMillis(System.currentTimeMillis() - startRowTime);
    }

    private void queryKnownRows(ExtendedDataSource source, LongRange range, RowIdSet set) throws SQLException {
        // A one-id range uses the equality query and binds only globalRowId. Wider ranges also
        // bind globalRowId_2 for the upper bound of BETWEEN.
        source.executeQuery(range.size() == 1 ? singleRowIdSql : allRowIdsInRangeSql, statement -> {
                statement.setLong("globalRowId", range.getMinInt());
                if (range.size() > 1) {
                    statement.setLong("globalRowId_2", range.getMaxInt());
                }
                // Each optional parameter is bound only when the matching clause was added by
                // createRowIdsSql, and the same filter tests decide both.
                if (filter.isForecastTriggered()) {
                    statement.setString("taskRunId", decoratedTaskRunId);
                }
                if (filter.getSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getSynchLevel());
                }
                if (filter.getFirstIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                }
                if (filter.getSecondIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                }
            }, resultSet -> resultSet.forEach(() -> set.add(resultSet.getLong("globalRowId"))));
    }

    /**
     * Returns at once when nothing is pending. After a timeout the current slice stays pending and
     * the next call goes on with it.
     */
    void copyPendingRows(boolean ignoreTimeLimit) throws Exception {
        if (pendingRowIds == null) {
            return;
        }
        assert filter.isEnabled();

        // Do nothing if maintenance mode or synch switched of, otherwise we write data to targets
        FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
        FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

        // Possibly remove previous failed rows and rows with synchDisabled
        if (filter.isInterruptible()) {
            // Rows with synch disabled and rows that failed before are dropped from the slice only
            // for interruptible channels. Non-interruptible channels keep every pending row.
            synchronized (synchDisabledRows) {
                pendingChunkRowIds.removeAll(synchDisabledRows);
            }
            pendingChunkRowIds.removeAll(upsertExecutor.getFailedRows());
        }

        // Query in source and destination which rows are know
        updateKnownRows();

        // Copy new and modified rows
        if (log.isDebugEnabled()) {
            log.debug("Start copying " + targetRows + " for " + filter);
        }
        long startRowTime = System.currentTimeMillis();
        assert !filter.isForecastTriggered() || decoratedTaskRunId != null;

        // Modified rows are copied only if copying new rows finished within the time limit,
        // because && skips the second call otherwise.
        boolean completed = copyNewRows(ignoreTimeLimit) && copyModifiedRows(ignoreTimeLimit);
        statistics.incrementDurationMillis(System.currentTimeMillis() - startRowTime);
        // Known rows are cleared after each pass, because they belong to one slice only and
        // updateKnownRows fills them again on the next call.
        dstKnownRows.clear();
        srcKnownRows.clear();

        if (!completed) {
            if (log.isDebugEnabled()) {
                log.debug("Time out for " + filter.getTable() + ", first continue with other tables");
            }
            return;
        }

        // A slice other than the whole set means more slices follow. The next one is loaded and
        // the method returns, so other tables can run before this table goes on.
        if (pendingChunkRowIds != pendingRowIds) {
            nextPendingChunkRowIds();
            assert !pendingRowIds.isEmpty();
            if (log.isDebugEnabled()) {
                log.debug("More than 10000 rows " + filter.getTable() + ", first continue with other tables");
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Finished copying " + targetRows + " for table " + filter);
            }
            // Only the final pass clears the pending state, records the synch start time and fires
            // the finished listeners.
            pendingRowIds = null;
            pendingChunkRowIds = null;
            targetRows = 0;
            progressRows = 0;
            if (!replication) {
                statistics.setLastSuccessfulSynchStartTime(startPendingTime);
            }
            finishedListeners.fire(this);
        }
    }

    private RowIdSet getNewRows() {
        // With no ids known in the destination, every slice id counts as new, and the slice itself
        // is returned without a copy.
        if (dstKnownRows.isEmpty()) {
            return pendingChunkRowIds;
        }
        RowIdSet rowIds = new RowIdSet();
        rowIds.addAll(pendingChunkRowIds);
        rowIds.removeAll(dstKnownRows);
        return rowIds;
    }

    private RowIdSet getModifiedRows() {
        // On the final pass the whole pending set is returned. copyNewRows has by then taken every
        // inserted id out of it, so what is left are rows the destination already had.
        if (pendingChunkRowIds == pendingRowIds) {
            return pendingRowIds;
        }
        if (pendingChunkRowIds.isEmpty()) {
            return pendingChunkRowIds;
        }
        if (pendingRowIds.isEmpty()) {
            return pendingRowIds;
        }
        // A sliced pass uses a copy of the slice, narrowed with remainAll against the ids the
        // destination already holds.
        RowIdSet rowIds = new RowIdSet();
        rowIds.addAll(pendingChunkRowIds);
        rowIds.remainAll(dstKnownRows);
        return rowIds;
    }

    private boolean copyNewRows(boolean ignoreTimeLimit) throws Exception {
        RowIdSet newRows = getNewRows();
        if (newRows.isEmpty()) {
            return true;
        }
        // Network bytes are the chunker's counter before and after chunk, so only this call's
        // bytes are added.
        long totalBytes = insertRowSetChunker.getNetworkBytes();
        insertRowSetChunker.chunk(decoratedTaskRunId, newRows);
        statistics.incrementNetworkBytes(insertRowSetChunker.getNetworkBytes() - totalBytes);
        // Inserts get both the insert and the update statement, while modified rows in
        // copyModifiedRows get only the update statement, with null as insert SQL.
        return copyRows(selectForInsertMetaData, selectForInsertSql, selectNonBinariesForInsertSql, insertSql, updateSql, ignoreTimeLimit, insertRowSetChunker);
    }

    private boolean copyModifiedRows(boolean ignoreTimeLimit) throws Exception {
        if (modifiableColumns == null) {
            return true;
        }
        RowIdSet modifiedRows = getModifiedRows();
        if (modifiedRows.isEmpty()) {
            return true;
        }
        long totalBytes = updateRowSetChunker.getNetworkBytes();
        updateRowSetChunker.chunk(decoratedTaskRunId, modifiedRows);
        statistics.incrementNetworkBytes(updateRowSetChunker.getNetworkBytes() - totalBytes);
        return copyRows(selectForUpdateMetaData, selectForUpdateSql, selectNonBinariesForUpdateSql, null, updateSql, ignoreTimeLimit, updateRowSetChunker);
    }

    /**
     * The second argument and rowNumber are byte counts. A result set with binary stream suppliers
     * has no real in-memory size, so the chunker's estimate is used. Otherwise the set's own
     * disk-space figure is.
     */
    private void upsertChunk(MemoryResultSet resultSet, long expectedRowNumber, String insertSql, String updateSql) throws SQLException {
        long rowNumber = resultSet.containsInputStreamSupplier() ?
            //binaries are not in memory
            expectedRowNumber :
            resultSet.getDiskSpace();

        if (resultSet.size() > 0) {
            // The executor stays locked across the upsert so the before and after counter readings
            // measure only this chunk, even when other channels share the executor.
            try (AutoLock ignored = upsertExecutor.lock()) {
                long previousInsertedRowCount = upsertExecutor.getInsertedRowCount();
                long previousUpdatedRowCount = upsertExecutor.getUpdatedRowCount();
                long previousFailedRowCount = upsertExecutor.getFailedRowCount();

                upsertExecutor.execute(resultSet, rowNumber, insertSql, updateSql, filter.isInterruptible());

                statistics.incrementInsertedRows(upsertExecutor.getInsertedRowCount() - previousInsertedRowCount);
                statistics.incrementUpdatedRows(upsertExecutor.getUpdatedRowCount() - previousUpdatedRowCount);
                // A null insert statement marks the update path, so bytes and failed rows are
                // counted as updates. Otherwise they are counted as inserts.
                if (insertSql == null) {
                    //update
                    statistics.incrementUpdatedBytes(rowNumber);
                    statistics.incrementUpdatedFailedRows(upsertExecutor.getFailedRowCount() - previousFailedRowCount);
                } else {
                    statistics.incrementInsertedBytes(rowNumber);
                    statistics.incrementInsertedFailedRows(upsertExecutor.getFailedRowCount() - previousFailedRowCount);
                }
                statistics.incrementNetworkBytes(rowNumber);
                statistics.setThisSessionDownDurationMillis(upsertExecutor.getDstDataSource().getConnectingToServerNanos() / 1_000_000L);
            }
        }

        // Remove inserted or updated ids from pendingRowIds and pendingChunkRowIds
        resultSet.beforeFirst();
        // Locked on pendingRowIds because background read tasks test membership in it through the
        // row predicate in getMemoryResultSet.
        synchronized (pendingRowIds) {
            resultSet.forEach((nl.ixvodex.util.function.Runnable)() -> {
                long rowId = resultSet.getLong("globalRowId");
                pendingRowIds.remove(rowId);
                // On the final pass both names point to the same set, so the id is removed only
                // once.
                if (pendingChunkRowIds != pendingRowIds) {
                    pendingChunkRowIds.remove(rowId);
                }
            });
        }

        // progressRows counts fetched rows, including rows the executor reported as failed.
        progressRows += resultSet.size();
        chunkFinishedListeners.fire(this);
    }

    /**
     * numberOfRows chooses the WHERE form: 0 gives a BETWEEN range, 1 gives equality and 2 to 20
     * give an IN list, with values above 20 out of reach of QUESTION_MARKS. A null metadata,
     * meaning no update columns, gives null SQL.
     */
    private String getSelectForInsertOrUpdateSql(MemoryResultSetMetaData metaData, int numberOfRows) {
        if (metaData == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(TextUtils.join(metaData.getColumnLabels(), String::toLowerCase, ',', '\0'));
        sb.append(" FROM ");
        sb.append(filter.getTable());
        sb.append(" WHERE ");

        if (numberOfRows == 0) {
            sb.append("globalRowId BETWEEN ? AND ?");
        } else if (numberOfRows == 1) {
            sb.append("globalRowId=?");
        } else {
            sb.append("globalRowId IN(" + TextUtils.join(QUESTION_MARKS, 0, numberOfRows, ", ") + ") ");
        }
        // These optional clauses match the bindings in getMemoryResultSet and
        // getStreamingResultSet, and each is present only when its filter value is not -1 or the
        // channel is forecast-triggered.
        if (filter.getSynchLevel() != -1) {
            sb.append(" AND synchLevel=?");
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            sb.append(" AND synchLevel<>?");
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            sb.append(" AND synchLevel<>?");
        }
        if (filter.isForecastTriggered()) {
            sb.append(" AND taskRunId=?");
        }

        return sb.toString();
    }

    private void initInsertSql() {
        // Insert uses all columns common to source and destination

        StringBuilder sb = new StringBuilder();

        sb.append("INSERT INTO ");
        sb.append(filter.getTable());
        sb.append(" (");
        // All shared columns are inserted, localModificationTime included, unlike the insert
        // select, which may leave that column out.
        String[] columnLabels = commonResultSetMetaData.getColumnLabels();
        sb.append(TextUtils.join(columnLabels, String::toLowerCase, ',', '\0'));
        String[] values = new String[columnLabels.length];
        Arrays.fill(values, "?");
        sb.append(") VALUES (");
        sb.append(TextUtils.join(values, ", "));
        sb.append(')');

        insertSql = sb.toString();
    }

    private void initUpdateSql() throws SQLException {
        // Update is only allowed for tables with modifiable columns

        if (modifiableColumns == null) {
            return;
        }

        // Update sets the modifiable columns, localModificationTime and globalRowId

        MemoryResultSetMetaData metaData = commonResultSetMetaData.filterForColumnLabel(
            label -> isColumnModifiable(label) || label.equalsIgnoreCase("localModificationTime") || label.equalsIgnoreCase("globalRowId"));

        updateSql = "UPDATE " + filter.getTable() + " SET  " +
            TextUtils.join(metaData.getColumnLabels(), label -> label.toLowerCase() + "=?", ',', '\0') + "  " +
            "WHERE globalRowId=? AND modificationTime < ?";
    }    

    /**
     * Builds the id-only queries used by queryKnownRows: a BETWEEN range when isRange is true,
     * otherwise one id.
     */
    private String createRowIdsSql(boolean isRange) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT globalRowId FROM ");
        sql.append(filter.getTable());
        if (isRange) {
            sql.append(" WHERE globalRowId BETWEEN ? AND ?");
        } else {
            sql.append(" WHERE globalRowId = ?");
        }
        if (filter.isForecastTriggered()) {
            sql.append(" AND taskRunId = ?");
        }
        if (filter.getSynchLevel() != -1) {
            sql.append(" AND synchLevel = ?");
        }
        if (filter.getFirstIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel<>?");
        }
        if (filter.getSecondIgnoredSynchLevel() != -1) {
            sql.append(" AND synchLevel<>?");
        }
        return sql.toString();
    }

    private boolean copyRows(
        MemoryResultSetMetaData metaData,
        String[] selectSql,
        String selectNonBinaries,
        String insertSql,
        String updateSql,
        boolean ignoreTimeLimit,
        RowSetChunker chunker
    ) throws Exception {
        // Non-interruptible channels, replication and an explicit request to ignore the limit run
        // without a time limit. All others stop after 10000 ms.
        long timeLimit = !filter.isInterruptible() || replication || ignoreTimeLimit ? Long.MAX_VALUE : 10000L;
        long startTime = System.currentTimeMillis();

        // Without executors
        if (executorService == null) {
            for (int i = 0; i < chunker.size(); i++) {
                // Back off when maintenance mode or synch switched of, otherwise we write data to targets
                FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

                // Keep in mind that at least one chunk must be done before time out regardless of time
                if (i != 0 && System.currentTimeMillis() - startTime > timeLimit) {
                    return false;
                }

                long rowBytes = chunker.getChunkSize(i);
                LongRange rowIdRange = chunker.getRowIdRange(i);
                long[] chunkRowIds = chunker.getChunkRowIds(i);
                int chunkRowCount = chunker.getChunkRowCount(i);
                // try-with-resources closes every chunk's result set, also when the upsert throws.
                // A null set, from a streamed row that was not found, is skipped.
                try (MemoryResultSet memoryResultSet = getMemoryResultSet(metaData, selectSql, selectNonBinaries, rowIdRange, chunkRowIds, chunkRowCount, rowBytes)) {
                    if (memoryResultSet != null) {
                        upsertChunk(memoryResultSet, rowBytes, insertSql, updateSql);
                    }
                }
            }
            return true;
        }

        // Read tasks may be interrupted, except for Oracle data sources
        boolean mayInterrupt = !(srcDataSource instanceof OracleExtendedDataSource);

        try (CloseableCompletionService<Box<MemoryResultSet, Long>> completionService =
                 new CloseableCompletionService<>(executorService, mayInterrupt)) {

            // Pace background tasks with a total number of read bytes
            boolean timeout = false;
            long backgroundReadBytes = 0;
            // 2097152 bytes is 2 MiB, the most estimated chunk data that may be read ahead and not
            // yet written.
            long maxBackgroundReadBytes = 2097152L;
            while (true) {
                // Submit queries to background without blocking until queue is full or all queries have been submitted
                if (!timeout  && completionService.submitCount() < chunker.size() &&
                    backgroundReadBytes < maxBackgroundReadBytes) {

                    int taskNumberToSubmit = completionService.submitCount();
                    LongRange rowIdRange = chunker.getRowIdRange(taskNumberToSubmit);
                    long rowBytes = chunker.getChunkSize(taskNumberToSubmit);
                    long[] chunkRowIds = chunker.getChunkRowIds(taskNumberToSubmit);
                    int chunkRowCount = chunker.getChunkRowCount(taskNumberToSubmit);

                    // Back off when maintenance mode or synch switched of, otherwise we write data to targets
                    FewsSqlUtils.ensureNoMaintenanceMode(srcDataSource);
                    FewsSqlUtils.ensureSynchSwitchedOn(srcDataSource, upsertExecutor.getDstDataSource());

                    // Read data in the background
                    completionService.submit(() -> new Box<>(getMemoryResultSet(metaData, selectSql, selectNonBinaries, rowIdRange, chunkRowIds, chunkRowCount, rowBytes), rowBytes));
                    backgroundReadBytes += rowBytes;
                    continue;
                }

                // When no task to submit check whether there is enough time
                if (!timeout && System.currentTimeMillis() - startTime > timeLimit) {
                    timeout = true;
                }

                // If no read task pending, return with timeout information
                if (completionService.getPendingCount() == 0) {
                    // A false result only means the limit passed. Rows already written have left
                    // the pending sets, so the next copyPendingRows call goes on with the rest.
                    return !timeout;
                }

                // Write data to the upsert executor, this may mean waiting
                Box<MemoryResultSet, Long> box = completionService.take();
                try (MemoryResultSet memoryResultSet = box.getObject0()) {
                    if (memoryResultSet != null) {
                        upsertChunk(memoryResultSet, box.getObject1(), insertSql, updateSql);
                    }
                }
                // Frees the chunk's estimated bytes so another read can be submitted on the next
                // pass.
                backgroundReadBytes -= box.getObject1();
            }
        }
    }

    private MemoryResultSet getMemoryResultSet(MemoryResultSetMetaData metaData, String[] selectSql, String selectNonBinaries, LongRange rowIdRange, long[] chunkRowIds, int chunkRowCount, long estimatedRowMemoryBytes) throws SQLException {
        // Rows too large to read at once are streamed one by one
        if (estimatedRowMemoryBytes > 2097152L) {
            assert rowIdRange.size() == 1;
            return getStreamingResultSet(metaData, selectSql[1], selectNonBinaries, rowIdRange.getMinInt());
        }
        // A chunk without explicit ids uses the range query with its row count added by
        // FewsSqlUtils. A chunk with ids uses the IN statement whose placeholder count equals
        // chunkRowCount.
        String sql = chunkRowIds == null ? FewsSqlUtils.decorateSqlWithNumberOfRows(selectSql[0], chunkRowCount) : selectSql[chunkRowCount];
        return srcDataSource.parse(
            sql,
            statement -> {
                if (chunkRowIds == null) {
                    statement.setLong("globalRowId", rowIdRange.getMinInt());
                    statement.setLong("globalRowId_2", rowIdRange.getMaxInt());
                } else {
                    for (int i = 0; i < chunkRowIds.length; i++) {
                        // IN-list ids are bound by position from 1. The optional filter parameters
                        // after them are bound by name.
                        statement.setLong(i + 1, chunkRowIds[i]);
                    }
                }
                if (filter.getSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getSynchLevel());
                }
                if (filter.getFirstIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                }
                if (filter.getSecondIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                }
                if (filter.isForecastTriggered()) {
                    statement.setString("taskRunId", decoratedTaskRunId);
                }
            },
            resultSet -> new MemoryResultSet(resultSet, row -> {synchronized (pendingRowIds) {return pendingRowIds.contains(resultSet.getLong("globalRowId"));}}));
    }

    /**
     * Returns null when the query finds no row. Otherwise it returns a one-row MemoryResultSet
     * that holds the non-binary values and a stream supplier for each binary column.
     */
    private MemoryResultSet getStreamingResultSet(MemoryResultSetMetaData metaData, String insertSql, String selectNonSqls, long rowId) throws SQLException {
        return srcDataSource.parse(
            selectNonSqls,
            statement -> {
                statement.setLong("globalRowId", rowId);
                if (filter.getSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getSynchLevel());
                }
                if (filter.getFirstIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel", filter.getFirstIgnoredSynchLevel());
                }
                if (filter.getSecondIgnoredSynchLevel() != -1) {
                    statement.setInt("synchLevel_2", filter.getSecondIgnoredSynchLevel());
                }
                if (filter.isForecastTriggered()) {
                    statement.setString("taskRunId", decoratedTaskRunId);
                }
            },
            resultSet -> {
                if (!resultSet.next()) {
                    return null;
                }
                // The row is built on the insert row, with non-binary values copied from the query
                // result and binary columns set to suppliers. moveToCurrentRow then leaves it as
                // the set's content.
                MemoryResultSet memoryResultSet = new MemoryResultSet(metaData, insertSql);
                memoryResultSet.moveToInsertRow();
                memoryResultSet.copyRowFrom(resultSet);
                metaData.forEachColumnWhere(
                        columnIndex -> SqlUtils.isBinaryColumn(metaData.getColumnType(columnIndex)),
                        columnIndex -> {
                            try {
                                memoryResultSet.updateBinaryStreamSupplier(columnIndex, () -> {
                                    try {
                                        return createBinaryStream(metaData.getColumnLabel(columnIndex), rowId);
                                    } catch (SQLException e) {
                                        // SQLException is checked, so sneakyThrow passes it
                                        // unwrapped out of a supplier that cannot declare it.
                                        throw sneakyThrow(e);
                                    }
                                });
                            } catch (Exception e) {
                                throw sneakyThrow(e);
                            }
                        });
                memoryResultSet.moveToCurrentRow();
                return memoryResultSet;
            });
    }

    private BlobInputStream createBinaryStream(String columnName, long rowId) throws SQLException {
        // Opens one binary column of one row as a stream, selected only by globalRowId.
        return srcDataSource.getBlobInputStream(
            "SELECT " + columnName + " FROM " + filter.getTable() + " WHERE globalRowId = ? ",
            statement -> statement.setLong("globalRowId", rowId));
    }

    public boolean isPending() {
        // A channel stays pending from updatePendingRowIds until its whole pending set is copied
        // or clearPending runs.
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
     * Drops the pending ids without copying them, which lets updatePendingRowIds run again.
     */
    void clearPending() {
        pendingRowIds = null;
        pendingChunkRowIds = null;
        targetRows = 0;
        progressRows = 0;
    }

    @Override
    public String toString() {
        return filter.toString();
    }

    // Rethrows a checked exception from inside a lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable leaves as it is. The RuntimeException
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
