/*
 * Copies chunks of rows from an in-memory result set into a destination database with prepared
 * insert or update statements. execute runs an optional first statement and passes the rows it
 * rejects as already present to a second statement. Each statement first runs as a batch and falls
 * back to row-by-row execution when the batch fails. The executed, failed and foreign-key-error
 * row sets, the externally supplied sync-disabled set and the counters are shared across calls.
 * Callers must hold lock() before calling execute.
 */
package nl.ixvodex.fews.common.sql;

import java.io.Closeable;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.LongPredicate;

import org.apache.log4j.Logger;

/**
 * Helper class to execute sql update or insert statements for replication.
 */
@SuppressWarnings("Duplicates")
public class UpsertExecutor {
    private static final Logger log = Logger.getLogger(UpsertExecutor.class);

    /**
     * Kept as the concrete type because touchLocalModificationTimeUninterruptible and deleteRows
     * after commit need it.
     */
    private final DefaultExtendedDataSource dstDataSource;
    /**
     * Global row ids executed over this executor's lifetime; the first-statement filter in execute
     * uses it to skip rows already written.
     */
    private final RowIdSet executedRows = new RowIdSet();
    /**
     * Shared with the caller; every read and the foreign-key bookkeeping here synchronize on this
     * set, so other holders can add ids while rows are being copied.
     */
    private final RowIdSet synchDisabledRows;
    /**
     * Rows that failed with a non-constraint error or a detected key corruption; they are skipped
     * on later chunks when skipSynchDisabled is true.
     */
    private final RowIdSet failedRows = new RowIdSet();
    /**
     * Rows whose foreign key violation has already been thrown once; guarded by the
     * synchDisabledRows monitor.
     */
    private final RowIdSet foreignKeyErrorRows = new RowIdSet();
    private final AutoLock lock = new AutoLock(true);
    private final boolean touchLocalModificationTime;

    /**
     * Counters are volatile so the getters can read them from other threads; they are only
     * increased from execute, which runs under the lock.
     */
    private volatile long updatedRowCount = 0;
    private volatile long insertedRowCount = 0;
    private volatile long failedRowCount = 0;
    private volatile long byteCount = 0;
    /**
     * Limits the corruption errors logged by checkForPrimaryKeyCorruption to ten plus one final
     * notice.
     */
    private volatile int loggedErrorCount = 0;

    public UpsertExecutor(ExtendedDataSource extendedDataSource, RowIdSet synchDisabledRows, boolean touchLocalModificationTime) {
        Arguments.require.notNull(extendedDataSource)
                .notNull(synchDisabledRows);
        // A data source that is not a DefaultExtendedDataSource fails here with a
        // ClassCastException.
        this.dstDataSource = (DefaultExtendedDataSource) extendedDataSource;
        this.synchDisabledRows = synchDisabledRows;
        this.touchLocalModificationTime = touchLocalModificationTime;
    }

    /**
     * MT Safety: method should be protected by {@link #lock()} to prevent parallel execution.
     *
     * @param mrs               containing data to be inserted
     * @param sqlText1          executed first for all rows, may be null.
     * @param sqlText2          executed for the rows rejected by sqlText1, or for all rows when sqlText1 is null.
     * @param skipSynchDisabled when true, synch disabled and failed rows are skipped.
     */
    public void execute(MemoryResultSet mrs, long byteCount, String sqlText1, String sqlText2, boolean skipSynchDisabled)
            throws SQLForeignKeyConstraintViolationException {
        // Rejects callers that did not take lock() first, because the shared row sets and counters
        // are not otherwise protected against parallel execute calls.
        if (!lock.isHeldByCurrentThread()) throw new IllegalStateException();
        // With touching on, the executor sets localModificationTime itself from the transaction
        // start time, so the source rows must not supply that column.
        if (touchLocalModificationTime && mrs.getMetaData().containsColumn("localModificationTime"))
            throw new Error("localModification time is not allowed in result set");
        // Single-statement mode: every row goes to sqlText2, and the byte count is added once.
        if (sqlText1 == null) {
            RowIdSet executedRows = insertOrUpdateChunk(mrs, LongPredicate.ALL, LongConsumer.NULL, dstDataSource, sqlText2, skipSynchDisabled);
            this.byteCount += byteCount;
            this.executedRows.addAll(executedRows);
            return;
        }
        RowIdSet updatedRowIds = new RowIdSet();
        // Normally passes only rows not executed before; on an embedded destination an already
        // executed row is logged as an error but still passed.
        RowIdSet executedRows = insertOrUpdateChunk(mrs, rowId -> {
            boolean rowExists = this.executedRows.contains(rowId);
            if (rowExists && dstDataSource.isEmbedded()) {
                log.error("Row " + rowId + " in " + SqlUtils.getSqlStatementTableName(sqlText1) + " already downloaded, impossible for OC");
                return true;
            }
            return !rowExists;
        }, updatedRowIds::add, dstDataSource, sqlText1, skipSynchDisabled);
        this.byteCount += byteCount;
        this.executedRows.addAll(executedRows);

        if (updatedRowIds.isEmpty()) return;//everything has been executed in sqlText1

        // Marks every column of the result set as used before the rejected rows are handled,
        // including when no second statement follows.
        mrs.getMetaData().forEachColumn(mrs::markColumnUsed);

        // Without a second statement, rejected rows are left out of executedRows.
        if (sqlText2 == null) return;

        // The second pass reuses the same result set, but the filter passes only the rejected
        // rows.
        insertOrUpdateChunk(mrs, updatedRowIds::contains, LongConsumer.NULL, dstDataSource, sqlText2, skipSynchDisabled);
        this.executedRows.addAll(updatedRowIds);
        this.byteCount += byteCount;// add byte count for second statement
    }

    /**
     * Executes the statement once per row in a single transaction, then commits. Returns the ids
     * of the rows that were written. A recoverable or foreign key exception is rethrown, and any
     * other SQLException gives an empty set.
     */
    private RowIdSet commitResultSetOneByOne(MemoryResultSet mrs, LongPredicate<SQLException> rowIdFilter, LongConsumer<SQLException> rowIdErrorHandler,
                                             ExtendedPreparedStatement preparedStatement, boolean ignoreSynchDisabled) throws SQLRecoverableException, SQLForeignKeyConstraintViolationException {
        RowIdSet executedRowIds = new RowIdSet();
        try {
            final ExtendedConnection dstConnection = preparedStatement.getConnection();
            ((DefaultExtendedConnection) dstConnection).makeWritableDespiteMarkedReadOnly();

            mrs.beforeFirst();

            // One timestamp per transaction: every row gets it, and it is passed to the
            // post-commit touch.
            final long localModificationTime = dstConnection.getTransactionStartTime();

            // copyRow may register readers here; they are closed after each row in the finally
            // block.
            ArrayList<Closeable> columnReaders = new ArrayList<>();

            // A null expiryTime is replaced by YEAR2100 for every table except Tasks
            // (case-insensitive).
            final boolean setExpiryTime = !preparedStatement.getTableName().equalsIgnoreCase("Tasks") && mrs.getMetaData().containsColumn("expiryTime");
            final boolean containsEventAcknowledged = mrs.getMetaData().containsColumn("eventAcknowledged");

            // Local counts for this transaction, added to the fields only after a successful
            // commit.
            long updatedRowCount = 0;
            long failedRowCount = 0;

            while (mrs.next()) {
                final long globalRowId = mrs.getLong("globalRowId");
                try {
                    // When skipping is requested, sync-disabled rows and rows that failed earlier
                    // are not written again.
                    if (ignoreSynchDisabled) synchronized (synchDisabledRows) {
                        if (synchDisabledRows.contains(globalRowId)) continue;
                    }
                    if (ignoreSynchDisabled && failedRows.contains(globalRowId)) continue;
                    if (!rowIdFilter.test(globalRowId)) continue;

                    // A globalRowId repeated in the result set is logged and executed only once.
                    if (!executedRowIds.add(globalRowId)) {
                        log.error("Duplicate global row id in result set " + globalRowId);
                        continue;
                    }

                    SqlUtils.copyRow(mrs, preparedStatement, columnReaders);

                    if (setExpiryTime && mrs.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
                        preparedStatement.setTimestamp("expiryTime", DateUtils.YEAR2100);

                    if (touchLocalModificationTime)
                        preparedStatement.setTimestamp("localModificationTime", localModificationTime);
                    // A null eventAcknowledged is written as 0.
                    if (containsEventAcknowledged && mrs.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                        preparedStatement.setInt("eventAcknowledged", 0);

                    // Adds the number of affected rows reported by the driver.
                    updatedRowCount += preparedStatement.executeUpdate();
                } catch (SQLUniqueConstraintViolationException e) {
                    // A unique violation for an id that already exists at the destination means
                    // the row is already there. It is dropped from the result and handed to
                    // rowIdErrorHandler. If no such id exists, the check records the row as
                    // failed.
                    if (!checkForPrimaryKeyCorruption(dstConnection, preparedStatement.getTableName(), globalRowId)) {
                        //row already present, e.g. synchronized by another thread from another MC
                        executedRowIds.remove(globalRowId);
                        rowIdErrorHandler.accept(globalRowId);
                        if (log.isDebugEnabled())
                            log.debug("Already synchronized by other thread from other MC " + preparedStatement.getTableName() + ", " + e.getMessage(), e);
                    }
                } catch (SQLRecoverableException e) {
                    // Listed before the generic catch so a recoverable error aborts the whole
                    // chunk instead of being counted as a failed row.
                    throw e;
                } catch (SQLForeignKeyConstraintViolationException e) {//rethrown only the first time for a row
                    synchronized (synchDisabledRows) {
                        if (foreignKeyErrorRows.add(globalRowId))
                            throw e;
                    }
                } catch (Exception e) {
                    // A row that was sync-disabled while it was being copied is not reported. Any
                    // other row is logged and counted only the first time it enters failedRows.
                    executedRowIds.remove(globalRowId);
                    boolean ignoreBecauseDeleted;
                    synchronized (synchDisabledRows) {
                        ignoreBecauseDeleted = synchDisabledRows.contains(globalRowId);
                    }
                    if (!ignoreBecauseDeleted) {
                        if (failedRows.add(globalRowId)) {
                            log.error("Problem during copying data from table " + preparedStatement.getTableName() + ", " + e.getMessage(), e);
                            failedRowCount++;
                        }
                    }
                } finally {
                    closeCloseables(columnReaders);
                }
            }
            // Order matters: sync-disabled rows are deleted inside the same transaction before
            // commit, and counters change only after commit succeeds.
            preparedStatement.close();
            deleteSynchDisabledInsertedRowsBeforeCommit(dstConnection, preparedStatement.getTableName(), executedRowIds);
            dstConnection.commit();
            updateRowCounts(preparedStatement, updatedRowCount, failedRowCount);
            dstConnection.close();
            // The touch runs on a fresh connection from the data source, because dstConnection is
            // already closed.
            if (touchLocalModificationTime)
                FewsSqlUtils.touchLocalModificationTimeUninterruptible(dstDataSource, localModificationTime, preparedStatement.getTableName());

            // A second deletion after commit catches rows that were sync-disabled between the
            // pre-commit check and the commit.
            if (ignoreSynchDisabled)
                deleteWronglyInsertedRowsAfterCommit(preparedStatement.getTableName(), executedRowIds);

            return executedRowIds;
        } catch (SQLForeignKeyConstraintViolationException | SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            log.error("Problem during copying data from table " + preparedStatement.getTableName() + ", " + e.getMessage(), e);
            return new RowIdSet();
        } finally {
            // When no row was written, all columns are marked used, matching batchCommitResultSet.
            if (executedRowIds.isEmpty()) {
                mrs.getMetaData().forEachColumn(mrs::markColumnUsed);
            }
        }
    }

    /**
     * Checks both rows exists with same primary key globalRowId. If not, it means databases are corrupted.
     */
    private boolean checkForPrimaryKeyCorruption(ExtendedConnection destinationConnection, String tableName, long globalRowId) throws SQLException {
        // Counts destination rows with the same globalRowId. Zero means the unique violation came
        // from another key with a different id, for example 0 rows for id 42 means a corrupted
        // database, so true is returned and the row goes to failedRows.
        int numberOfMatchingRows = destinationConnection.getInt("SELECT COUNT(*) FROM " + tableName + " WHERE globalRowId = ?",
                stmt -> ((ExtendedPreparedStatement) stmt).setLong("globalRowId", globalRowId));
        if (numberOfMatchingRows == 0) {
            // The post-increment logs the first ten cases. The eleventh call takes the counter
            // from 10 to 11 and logs the notice once, and later calls log nothing.
            if (loggedErrorCount++ < 10)
                log.error("Database corruption. Source and destinations rows with same primary keys have different global row ids " +
                        globalRowId + " for table " + tableName);
            else if (loggedErrorCount == 11)
                log.error("Too many database corruptions, stopped logging after 10 records.");

            failedRows.add(globalRowId);
            return true;
        }

        return false;
    }

    private void updateRowCounts(ExtendedPreparedStatement preparedStatement, long updatedRowCount, long failedRowCount) {
        // Classified by the case-sensitive prefix of the SQL text; anything not starting with
        // UPDATE counts as inserted.
        if (preparedStatement.getSql().startsWith("UPDATE"))
            this.updatedRowCount += updatedRowCount;
        else
            this.insertedRowCount += updatedRowCount;
        this.failedRowCount += failedRowCount;
    }

    /**
     * Close failures are logged and do not stop closing the remaining readers; the list is cleared
     * so it can be reused for the next row.
     */
    private static void closeCloseables(ArrayList<Closeable> columnReaders) {
        columnReaders.forEach(columnReader -> {
            try {
                columnReader.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        });
        columnReaders.clear();
    }

    /**
     * @return set of global row ids of successfully executed rows
     */
    private RowIdSet insertOrUpdateChunk(MemoryResultSet mrs, LongPredicate<SQLException> rowIdFilter, LongConsumer<SQLException> rowIdErrorHandler,
                                         ExtendedDataSource extendedDataSource, String sqlText, boolean skipSynchDisabled) throws SQLForeignKeyConstraintViolationException {
        // Empty chunks are a precondition violation, checked only when assertions are enabled.
        assert mrs.size() != 0;
        // A single row goes straight to row-by-row execution, since a batch would give no benefit
        // and would need the fallback on failure.
        if (mrs.size() == 1) {
            try {
                return extendedDataSource.tryExecute(sqlText, (extendedConnection, preparedStatement) ->
                        commitResultSetOneByOne(mrs, rowIdFilter, rowIdErrorHandler, (ExtendedPreparedStatement) preparedStatement, skipSynchDisabled));
            } catch (SQLForeignKeyConstraintViolationException e) {
                throw e;
            } catch (Exception e) {
                log.error("Non recoverable exception occurred " + e.getMessage(), e);
                return new RowIdSet();
            }
        }
        // Fast path: the whole chunk as one batch in one transaction. Any exception, including
        // foreign key violations, falls back to row-by-row execution.
        try {
            return extendedDataSource.tryExecute(sqlText, (extendedConnection, preparedStatement) ->
                    batchCommitResultSet(mrs, rowIdFilter, (ExtendedPreparedStatement) preparedStatement, skipSynchDisabled));
        } catch (Exception e) {
            // The log level depends on the likely cause: sync-disabled rows or constraint errors
            // are expected and logged at debug, anything else is a warning.
            if (containsDeletedRow(mrs)) {
                log.debug("Fast copy failed probably due deleted row, falling back to slow copy due to " + e.getMessage());
            } else if (e instanceof SQLUniqueConstraintViolationException) {
                log.debug("Fast copy failed due unique constraint error, falling back to slow copy due to " + e.getMessage());
            } else if (e instanceof SQLForeignKeyConstraintViolationException) {
                log.debug("Fast copy failed due foreign key constraint error, falling back to slow copy due to " + e.getMessage());
            } else {
                log.warn("Fast copy failed, falling back to slow copy due to " + e.getMessage(), e);
            }
            try {
                return extendedDataSource.tryExecute(sqlText, (extendedConnection, preparedStatement) ->
                        commitResultSetOneByOne(mrs, rowIdFilter, rowIdErrorHandler, (ExtendedPreparedStatement) preparedStatement, skipSynchDisabled));
            } catch (SQLForeignKeyConstraintViolationException e1) {
                throw e1;
            } catch (Exception e1) {
                log.error("Non recoverable exception occurred " + e1.getMessage(), e1);
                return new RowIdSet();
            }
        }
    }

    /**
     * Scans the whole result set while holding the synchDisabledRows monitor and moves its cursor.
     * A read error is logged and treated as no deleted row.
     */
    private boolean containsDeletedRow(MemoryResultSet mrs) {
        try {
            mrs.beforeFirst();
            synchronized (synchDisabledRows) {
                while (mrs.next()) {
                    if (synchDisabledRows.contains(mrs.getLong("globalRowId"))) return true;
                }
            }
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    private RowIdSet batchCommitResultSet(MemoryResultSet mrs, LongPredicate<SQLException> rowIdFilter,
                                          ExtendedPreparedStatement preparedStatement, boolean ignoreSynchDisabled) throws SQLException {
        // The cursor may have been moved by an earlier pass, so it is rewound before rows are
        // read.
        mrs.beforeFirst();

        ExtendedConnection dstConnection = preparedStatement.getConnection();
        ((DefaultExtendedConnection) dstConnection).makeWritableDespiteMarkedReadOnly();
        final long localModificationTime = dstConnection.getTransactionStartTime();

        final boolean setExpiryTime = !preparedStatement.getTableName().equalsIgnoreCase("Tasks") && mrs.getMetaData().containsColumn("expiryTime");


        ArrayList<Closeable> columnReaders = new ArrayList<>();
        RowIdSet executedRows = new RowIdSet();
        try {
            final boolean containsEventAcknowledged = mrs.getMetaData().containsColumn("eventAcknowledged");
            while (mrs.next()) {
                long globalRowId = mrs.getLong("globalRowId");
                if (ignoreSynchDisabled) synchronized (synchDisabledRows) {
                    if (synchDisabledRows.contains(globalRowId)) continue;
                }
                if (ignoreSynchDisabled && failedRows.contains(globalRowId)) continue;
                if (!rowIdFilter.test(globalRowId)) continue;

                // As in the row-by-row path, a repeated id is executed only once.
                if (!executedRows.add(globalRowId)) {
                    log.error("Duplicate global row id in result set " + globalRowId);
                    continue;
                }

                SqlUtils.copyRow(mrs, preparedStatement, columnReaders);

                if (setExpiryTime && mrs.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
                    preparedStatement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                if (containsEventAcknowledged && mrs.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                    preparedStatement.setInt("eventAcknowledged", 0);

                if (touchLocalModificationTime)
                    preparedStatement.setTimestamp("localModificationTime", localModificationTime);
                preparedStatement.addBatch();
                // Rows are queued and the batch is flushed as its buffer fills.
                preparedStatement.executeBatchWhenBufferFull();
                // A row that opened column readers is executed at once so the readers, which must
                // stay open until execution, can be closed before the next row.
                if (!columnReaders.isEmpty()) {
                    preparedStatement.executeBatch();
                    closeCloseables(columnReaders);
                }
            }
            preparedStatement.executeBatch();
            preparedStatement.close();
            deleteSynchDisabledInsertedRowsBeforeCommit(dstConnection, preparedStatement.getTableName(), executedRows);
            dstConnection.commit();
            // Counts every queued row as written, with zero failures, because a batch either
            // commits as a whole or throws.
            updateRowCounts(preparedStatement, executedRows.size(), 0);
            dstConnection.close();
            if (touchLocalModificationTime)
                FewsSqlUtils.touchLocalModificationTimeUninterruptible(dstDataSource, localModificationTime, preparedStatement.getTableName());
            // Unlike the row-by-row path, the post-commit cleanup always runs here, even when
            // skipping was not requested.
            deleteWronglyInsertedRowsAfterCommit(preparedStatement.getTableName(), executedRows);
        } finally {
            if (executedRows.isEmpty()) {
                mrs.getMetaData().forEachColumn(mrs::markColumnUsed);
            }
            closeCloseables(columnReaders);
        }
        return executedRows;
    }

    /**
     * Runs on a new connection from dstDataSource after commit. The deleted ids are removed from
     * executedRows so callers do not treat them as replicated.
     */
    private void deleteWronglyInsertedRowsAfterCommit(String tableName, RowIdSet executedRows) throws SQLException {
        final RowIdSet synchDisabledInsertedRows = getSynchDisabledInsertedRows(executedRows);
        if (synchDisabledInsertedRows.isEmpty()) return;

        FewsSqlUtils.deleteRows(dstDataSource, "UpsertExecutor", Long.MIN_VALUE,
                tableName, synchDisabledInsertedRows, new RowIdSet(), new RowIdSet());
        executedRows.removeAll(synchDisabledInsertedRows);
    }

    /**
     * Uses the statement's own connection so the deletion commits or rolls back together with the
     * inserted rows.
     */
    private void deleteSynchDisabledInsertedRowsBeforeCommit(ExtendedConnection dstConnection, String tableName, RowIdSet executedRows) throws SQLException {
        final RowIdSet synchDisabledInsertedRows = getSynchDisabledInsertedRows(executedRows);
        if (synchDisabledInsertedRows.isEmpty()) return;

        FewsSqlUtils.deleteRows(dstConnection, "UpsertExecutor", Long.MIN_VALUE,
                tableName, synchDisabledInsertedRows, new RowIdSet(), new RowIdSet());
        executedRows.removeAll(synchDisabledInsertedRows);
    }

    /**
     * Works on a copy, so executedRows stays unchanged until the caller removes the result.
     * remainAll keeps only the ids also present in synchDisabledRows.
     */
    private RowIdSet getSynchDisabledInsertedRows(RowIdSet executedRows) {
        final RowIdSet synchDisabledInsertedRows = new RowIdSet();
        synchDisabledInsertedRows.addAll(executedRows);
        synchronized (synchDisabledRows) {
            synchDisabledInsertedRows.remainAll(synchDisabledRows);
        }
        return synchDisabledInsertedRows;
    }

    /**
     * Acquires the lock that execute requires the calling thread to hold, and returns the
     * AutoLock.
     */
    public AutoLock lock() {
        return lock.lock();
    }

    public DefaultExtendedDataSource getDstDataSource() {
        return dstDataSource;
    }

    /**
     * Returns the shared set itself; callers reading it should synchronize on it as this class
     * does.
     */
    public RowIdSet getSynchDisabledRows() {
        return synchDisabledRows;
    }

    public long getUpdatedRowCount() {
        return updatedRowCount;
    }

    public long getInsertedRowCount() {
        return insertedRowCount;
    }

    public long getFailedRowCount() {
        return failedRowCount;
    }

    public long getByteCount() {
        return byteCount;
    }

    public boolean isTouchLocalModificationTime() {
        return touchLocalModificationTime;
    }

    /**
     * Returns the live set of failed row ids, which later execute calls keep extending.
     */
    public RowIdSet getFailedRows() {
        return failedRows;
    }
}
