/*
 * Copies the rows of an in-memory source result set into a destination data source through
 * caller-supplied insert and update SQL, and tracks which global row ids were inserted, updated,
 * failed or hit foreign key errors. execute runs while the caller holds the executor lock. It
 * first runs the insert pass through insertOrUpdateChunk. Rows whose insert clashes with an
 * existing row of the same global row id are collected and, when update SQL is given, updated in a
 * second pass. insertOrUpdateChunk tries one batched transaction and falls back to a row-by-row
 * transaction that handles unique key, foreign key and other failures per row. After inserts into
 * a non-embedded destination, the global row id sequence is periodically advanced so it stays
 * close to the highest inserted id.
 */
package nl.ixvodex.fews.common.sql;

import java.io.Closeable;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.ArrayList;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.LongPredicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-call result sets (insertedRows, updatedRows) are reset by every execute, while executedRows,
 * failedRows and foreignKeyErrorRows grow across calls for the lifetime of the executor.
 */
public class UpsertExecutor {
    /**
     * isRowIdSequenceInSynch divides the gap between maxInsertedRowId and the sequence value by
     * this, and synchronizeRowIdSequence uses it to size each batch of requested values.
     */
    private static final long ROW_ID_SEQUENCE_INCREMENT = 100;
    /**
     * The sequence counts as in synch while gap / 100 is below this, i.e. while the gap is under
     * 1000 ids.
     */
    private static final long ROW_ID_SEQUENCE_MAX_STEPS_BEHIND = 10;
    /**
     * Number of sequence values fetched in the second, cheap probe before the sizing loop starts.
     */
    private static final int ROW_ID_SEQUENCE_CACHE_SIZE = 10;
    private static final Logger log = LogManager.getLogger();

    private final DefaultExtendedDataSource dstDataSource;
    /**
     * Every id inserted or updated by this executor in any execute call; the insert filter skips
     * ids found here.
     */
    private final RowIdSet executedRows = new RowIdSet();
    /**
     * Shared with other code, so every read and write here happens inside synchronized
     * (deletedRows).
     */
    private final RowIdSet deletedRows;
    /**
     * Ids already reported with a foreign key error; only the first violation per id is rethrown
     * or logged.
     */
    private final RowIdSet foreignKeyErrorRows = new RowIdSet();
    private final boolean throwForeignKeyErrors;
    /**
     * execute throws IllegalStateException unless the current thread holds this lock, which
     * callers take through lock().
     */
    private final AutoLock lock = new AutoLock(true);
    private final boolean touchLocalModificationTime;
    /**
     * Ids updated in the current execute call, cleared at its start.
     */
    private final RowIdSet updatedRows = new RowIdSet();
    /**
     * Ids actually written by the current insert pass; the commit methods remove rows that were
     * skipped or not changed.
     */
    private final RowIdSet insertedRows = new RowIdSet();
    /**
     * Ids that could not be copied; when deleted rows are allowed, later copies skip these ids.
     */
    private final RowIdSet failedRows = new RowIdSet();

    /**
     * Highest global row id offered to the insert filter, including rows the filter then rejects;
     * -1 until the first insert pass.
     */
    private long maxInsertedRowId = -1;
    /**
     * Largest sequence value fetched by synchronizeRowIdSequence; -1 before any fetch.
     */
    private long rowIdSequenceCurrentValue = -1;
    /**
     * execute calls runIfDue on this after each insert pass to throttle synchronizeRowIdSequence.
     */
    private final Scheduler synchronizeRowIdSequenceScheduler = new Scheduler(60000L, 0L);
    /**
     * Starts expired so the first synchronization may run; after a failure it holds off further
     * attempts for 3600000 ms.
     */
    private Timeout lastRowIdSequenceSynchronizeErrorTimeout = Timeout.EXPIRED;

    // for log purposes
    private long dailySpinUpRuns = 0;
    /**
     * These counters add up over the period of dailySpinUpLogScheduler and are reset after each
     * daily summary.
     */
    private long dailySpinUpCount = 0;
    private long dailyTotalDurationMillis = 0;
    private final Scheduler dailySpinUpLogScheduler = new Scheduler(86400000L);

    /**
     * The data source must be a DefaultExtendedDataSource, otherwise the cast throws
     * ClassCastException; deletedRows is kept by reference, not copied.
     */
    public UpsertExecutor(ExtendedDataSource dstDataSource, RowIdSet deletedRows,
                          boolean touchLocalModificationTime, boolean throwForeignKeyErrors) {
        Arguments.require.notNull(dstDataSource).notNull(deletedRows);
        this.dstDataSource = (DefaultExtendedDataSource) dstDataSource;
        this.deletedRows = deletedRows;
        this.touchLocalModificationTime = touchLocalModificationTime;
        this.throwForeignKeyErrors = throwForeignKeyErrors;
    }

    public void execute(MemoryResultSet srcResultSet, String insertSql, String updateSql, boolean allowDeletedRows)
            throws SQLForeignKeyConstraintViolationException {
        // Callers must acquire lock() first; the per-call sets are not safe to share between
        // concurrent callers.
        if (!lock.isHeldByCurrentThread()) throw new IllegalStateException();

        // localModificationTime is written from the transaction start time, so a source column of
        // that name would clash with that value.
        if (touchLocalModificationTime && srcResultSet.getMetaData().containsColumn("localModificationTime"))
            throw new Error("localModification time is not allowed in result set");

        insertedRows.clear();
        updatedRows.clear();

        // If stream conversion fails, every row has already been put in failedRows and nothing is
        // copied.
        if (!convertBinaryStreamSuppliersToBytesExceptFirst(srcResultSet)) return;

        // Update-only path: every row passes the filter, and unique errors go to a no-op consumer.
        if (insertSql == null) {
            insertOrUpdateChunk(srcResultSet, LongPredicate.ALL, LongConsumer.NULL, dstDataSource, updateSql, allowDeletedRows, updatedRows);
            executedRows.addAll(updatedRows);
            return;
        }

        RowIdSet insertRowIds = new RowIdSet();
        // Filter example: id 500 is in executedRows, is also in deletedRows and allowDeletedRows
        // is false, so executed becomes false and the row is inserted again. With an embedded
        // destination, an already executed row is logged and still attempted.
        insertOrUpdateChunk(srcResultSet, globalRowId -> {
            maxInsertedRowId = Math.max(maxInsertedRowId, globalRowId);
            boolean executed = executedRows.contains(globalRowId);
            if (executed && !allowDeletedRows) {
                synchronized (deletedRows) {
                    if (deletedRows.contains(globalRowId)) executed = false;
                }
            }
            if (executed && dstDataSource.isEmbedded()) {
                String tableName = SqlUtils.getSqlStatementTableName(insertSql);
                // not reported for these DeletedRows rows
                if (globalRowId % 100 == 97 && TextUtils.equals(tableName, "DeletedRows")) return true;
                if (touchLocalModificationTime)
                    log.error("Row " + globalRowId + " in " + tableName + " already downloaded, impossible for OC");
                else
                    log.error("Row " + globalRowId + " in " + tableName + " already copied, impossible for replicate");
                return true;
            }
            return !executed;
        }, insertRowIds::add, dstDataSource, insertSql, allowDeletedRows, insertedRows);
        executedRows.addAll(insertedRows);
        synchronizeRowIdSequenceScheduler.runIfDue(this::synchronizeRowIdSequence);

        // No clash with existing rows, so no update pass is needed.
        if (insertRowIds.isEmpty()) return;
        srcResultSet.getMetaData().forEachColumn(srcResultSet::markColumnUsed);
        if (updateSql == null) return;

        // The second pass updates only the ids that clashed during insert.
        insertOrUpdateChunk(srcResultSet, insertRowIds::contains, LongConsumer.NULL, dstDataSource, updateSql, allowDeletedRows, updatedRows);
        executedRows.addAll(updatedRows);
    }

    /**
     * Returns false after recording the rows' global row ids in failedRows; secondary read errors
     * are only logged.
     */
    private boolean convertBinaryStreamSuppliersToBytesExceptFirst(MemoryResultSet srcResultSet) {
        try {
            srcResultSet.convertBinaryStreamSuppliersToBytesExceptFirst();
        } catch (SQLException e) {
            log.error(e);
            srcResultSet.first();
            try {
                srcResultSet.forEach((nl.ixvodex.util.function.Runnable) () -> failedRows.add(srcResultSet.getLong("globalRowId")));
            } catch (SQLException e1) {
                log.error(e1);
            }
            return false;
        }
        return true;
    }

    /**
     * Writes each row with its own executeUpdate inside one transaction, committed once after the
     * loop. The insertedRows parameter shadows the field and receives the ids written. A foreign
     * key error is thrown at the end only if throwForeignKeyErrors is set; a recoverable error
     * aborts before commit.
     */
    private void commitResultSetOneByOne(MemoryResultSet srcResultSet, LongPredicate<SQLException> rowFilter, LongConsumer<SQLException> onUniqueConstraintError,
                                         ExtendedPreparedStatement insertOrUpdateStatement, boolean allowDeletedRows, RowIdSet insertedRows)
            throws SQLRecoverableException, SQLForeignKeyConstraintViolationException {
        // Holds the latest foreign key violation for an id not reported before; it is rethrown or
        // logged only after the commit.
        SQLForeignKeyConstraintViolationException fkException = null;
        try {
            ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(insertOrUpdateStatement.getConnection());
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            long transactionStartTime = connection.getTransactionStartTime();
            // Column presence is checked once per chunk, not per row.
            boolean hasExpiryTime = srcResultSet.getMetaData().containsColumn("expiryTime");
            boolean hasEventAcknowledged = srcResultSet.getMetaData().containsColumn("eventAcknowledged");
            boolean hasEventProcessed = srcResultSet.getMetaData().containsColumn("eventProcessed");
            boolean hasTaskRunId = srcResultSet.getMetaData().containsColumn("taskRunId");
            boolean isLocalSyncTime = insertOrUpdateStatement.getTableName().equalsIgnoreCase("LocalSynchTimes");
            // The cursor must be rewound because conversion, containsDeletedRow or a failed batch
            // attempt may already have moved it.
            srcResultSet.beforeFirst();
            ArrayList<Closeable> toCloseWhenDone = new ArrayList<>();
            while (srcResultSet.next()) {
                long globalRowId = srcResultSet.getLong("globalRowId");
                // claimed means this loop added the id to insertedRows; the finally block removes
                // it again unless a row was actually changed.
                boolean commit = false;
                boolean claimed = false;
                try {
                    // Deleted or previously failed ids are skipped only when deleted rows are
                    // allowed.
                    if (allowDeletedRows) {
                        synchronized (deletedRows) {
                            if (deletedRows.contains(globalRowId)) continue;
                        }
                        if (failedRows.contains(globalRowId)) continue;
                    }
                    if (!rowFilter.test(globalRowId)) continue;
                    // A second occurrence of the same id in one result set is logged and skipped,
                    // and claimed stays false, so the first occurrence's entry is kept.
                    if (!insertedRows.add(globalRowId)) {
                        log.error("Duplicate global row id in result set " + globalRowId);
                        continue;
                    }
                    claimed = true;
                    // Such rows are claimed but never written, so the finally block removes them
                    // from insertedRows.
                    if (hasTaskRunId && "none".equals(srcResultSet.getString("taskRunId"))) continue;
                    // The two network byte counters are set before copyRow copies the source
                    // columns.
                    if (isLocalSyncTime) {
                        insertOrUpdateStatement.setLong("totalNetworkBytes", 0);
                        insertOrUpdateStatement.setLong("thisMonthNetworkBytes", 0);
                    }
                    SqlUtils.copyRow(srcResultSet, insertOrUpdateStatement, toCloseWhenDone);
                    // A missing expiry time is read as Long.MIN_VALUE and replaced by
                    // DateUtils.YEAR2100.
                    if (hasExpiryTime && srcResultSet.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
                        insertOrUpdateStatement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                    if (touchLocalModificationTime)
                        insertOrUpdateStatement.setTimestamp("localModificationTime", transactionStartTime);
                    // Missing event flags default to 0.
                    if (hasEventAcknowledged && srcResultSet.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                        insertOrUpdateStatement.setInt("eventAcknowledged", 0);
                    if (hasEventProcessed && srcResultSet.getInt("eventProcessed", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                        insertOrUpdateStatement.setInt("eventProcessed", 0);
                    int count = insertOrUpdateStatement.executeUpdate();
                    // A count of 0 (for example, an update that matches no row) leaves commit
                    // false, and the id is released.
                    if (count != 0) commit = true;
                } catch (SQLUniqueConstraintViolationException e) {
                    // row may already be synchronized by another thread from another MC
                    if (connection.<ExtendedPreparedStatement>getInt("SELECT COUNT(*) FROM " + insertOrUpdateStatement.getTableName() + " WHERE globalRowId=?",
                            (ps) -> ps.setLong("globalRowId", globalRowId)) != 0) {
                        onUniqueConstraintError.accept(globalRowId);
                        log.debug("Already synchronized by other thread from other MC %s, %s", insertOrUpdateStatement.getTableName(), e);
                        continue;
                    }
                    commit |= handlePrimaryKeyCorruption(connection, insertOrUpdateStatement.getTableName(), globalRowId, srcResultSet, insertOrUpdateStatement,
                            toCloseWhenDone, transactionStartTime);
                } catch (SQLRecoverableException e) {
                    // Recoverable errors skip the commit so the caller's retry can redo the whole
                    // chunk.
                    throw e;
                } catch (SQLForeignKeyConstraintViolationException e) {
                    // Example: an expiry time two minutes from now is within the 300000 ms margin,
                    // so the violation is ignored without being recorded.
                    if (hasExpiryTime && srcResultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE) < System.currentTimeMillis() + 300000L) {
                        log.debug("Skip foreign key violation %s because row is (almost) expired", e.getMessage());
                        continue;
                    }
                    if (foreignKeyErrorRows.add(globalRowId)) fkException = e;
                } catch (Exception e) {
                    boolean allowed;
                    synchronized (deletedRows) {
                        allowed = deletedRows.contains(globalRowId);
                    }
                    if (!allowed && failedRows.add(globalRowId))
                        log.error("Problem during copying row %d from table %s, %s", globalRowId, insertOrUpdateStatement.getTableName(), e);
                } finally {
                    if (claimed && !commit) insertedRows.remove(globalRowId);
                    // Closeables opened by copyRow for this row are closed whether or not it
                    // succeeded.
                    closeCloseables(toCloseWhenDone);
                }
            }
            insertOrUpdateStatement.close();

            // Inserted ids that entered deletedRows meanwhile are deleted inside the same
            // transaction, and after commit a second check catches deletions that arrived during
            // the commit.
            if (allowDeletedRows) deleteDeletedInsertedRowsBeforeCommit(connection, insertOrUpdateStatement.getTableName(), insertedRows);
            connection.commit();
            if (touchLocalModificationTime)
                FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, insertOrUpdateStatement.getTableName());
            if (allowDeletedRows) deleteWronglyInsertedRowsAfterCommit(insertOrUpdateStatement.getTableName(), insertedRows);

            if (fkException == null) return;
            if (throwForeignKeyErrors) throw fkException;
            log.info("Foreign key violation:" + fkException.getMessage());
        } catch (SQLForeignKeyConstraintViolationException | SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            log.error("Problem during copying data from table %s, %s", insertOrUpdateStatement.getTableName(), e);
        } finally {
            // When no row was written, every source column is marked used.
            if (insertedRows.isEmpty()) srcResultSet.getMetaData().forEachColumn(srcResultSet::markColumnUsed);
        }
    }

    /**
     * Skipped for embedded destinations, during the hour after a failure, and when already in
     * synch. Otherwise it fetches one value, then ROW_ID_SEQUENCE_CACHE_SIZE values, and then
     * loops. Each loop step requests min(gap / 100, 100000) values and keeps the largest returned.
     * Example: maxInsertedRowId 1,000,000 and current 500,000 gives a request of 5000 values; the
     * loop repeats until the gap is under 1000.
     */
    private void synchronizeRowIdSequence() {
        if (dstDataSource.isEmbedded()) return;
        if (lastRowIdSequenceSynchronizeErrorTimeout.isTimeLeft()) return;
        if (isRowIdSequenceInSynch()) return;
        ElapsedTime elapsedTime = ElapsedTime.start();
        // An array so the lambda can add to the count; it sums the values requested by the loop.
        long[] count = {0};
        dailySpinUpRuns++;
        try {
            dstDataSource.execute(con -> {
                rowIdSequenceCurrentValue = con.getLong("SELECT NEXT VALUE FOR globalRowIdSequence");
                if (isRowIdSequenceInSynch()) return;
                rowIdSequenceCurrentValue = con.parse("SELECT NEXT " + ROW_ID_SEQUENCE_CACHE_SIZE + " VALUES FOR globalRowIdSequence", MemoryResultSet::new).getMaxLong(1);
                if (isRowIdSequenceInSynch()) return;
                long lastValue = rowIdSequenceCurrentValue;
                do {
                    long increment = Math.min((maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT, 100000);
                    count[0] += increment;
                    rowIdSequenceCurrentValue = con.parse("SELECT NEXT " + increment + " VALUES FOR globalRowIdSequence", MemoryResultSet::new).getMaxLong(1);
                } while (!isRowIdSequenceInSynch());
                log.debug("Global row id sequence synchronized from %d to %d", lastValue, rowIdSequenceCurrentValue);
            });
        } catch (Exception e) {
            log.error("Failed to synchronize globalRowIdSequence %s", e);
            lastRowIdSequenceSynchronizeErrorTimeout = Timeout.start(3600000L);
        } finally {
            dailySpinUpCount += count[0];
            long elapsedMillis = elapsedTime.toMillis();
            dailyTotalDurationMillis += elapsedMillis;
            // A single run is logged at info level when it needed more than 1,000,000 values or
            // took more than 1800000 ms.
            if (count[0] > 1_000_000 || elapsedMillis > 1800000L)
                log.info("Spin up %s globalRowIds in %s", count[0], DateUtils.formatTimeSpanMillis(elapsedMillis));
            // Daily summary of all runs, after which the counters are reset.
            dailySpinUpLogScheduler.runIfDue(() -> {
                log.info("Daily spin up %s globalRowIds in %s runs in %s", dailySpinUpCount, dailySpinUpRuns, DateUtils.formatTimeSpanMillis(dailyTotalDurationMillis));
                dailySpinUpRuns = 0;
                dailyTotalDurationMillis = 0;
                dailySpinUpCount = 0;
            });
        }
    }

    private boolean isRowIdSequenceInSynch() {
        // Example: max 5000 and current 4050 give 950 / 100 = 9, which is in synch; current 3900
        // gives 1100 / 100 = 11, which is not. Integer division truncates.
        return (maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT < ROW_ID_SEQUENCE_MAX_STEPS_BEHIND;
    }

    /**
     * Called when a unique constraint fails but no destination row has this globalRowId, so a row
     * with the same primary key and another id exists. Returns true only if the local row was
     * replaced by the source row. In every other case it returns false, and the id is usually put
     * in failedRows.
     */
    private boolean handlePrimaryKeyCorruption(ExtendedConnection connection, String tableName, long globalRowId, MemoryResultSet srcResultSet, ExtendedPreparedStatement insertOrUpdateStatement, ArrayList<Closeable> toCloseWhenDone, long transactionStartTime) throws SQLException {
        String keyName = getLongTypePrimaryKeyName(srcResultSet, tableName);
        // Only a single-column integer primary key can be used to find the clashing row.
        if (keyName == null) {
            if (failedRows.add(globalRowId))
                log.error("Database corruption. Source and destinations rows with same primary keys have different global row ids " + globalRowId + " for table " + tableName);
            return false;
        }
        long key = srcResultSet.getLong(keyName);
        // Local row is older than the source row, or the destination is embedded: the local row is
        // deleted and the source row written in its place.
        if (isLocalRowObsolete(connection, tableName, srcResultSet.getTimeStampAsMillis("creationTime"), keyName, key)) {
            log.info("Delete local obsolete row %s in %s", key, tableName);
            connection.execute("DELETE FROM " + tableName + " WHERE " + keyName + "=?", ps -> {
                ps.setLong(keyName, key);
                ps.executeUpdate();
            });
            SqlUtils.copyRow(srcResultSet, insertOrUpdateStatement, toCloseWhenDone);
            if (touchLocalModificationTime)
                insertOrUpdateStatement.setTimestamp("localModificationTime", transactionStartTime);
            int count = insertOrUpdateStatement.executeUpdate();
            return count != 0;
        } else {
            log.info("Obsolete remote row detected %s in %s", key, tableName);
            // The local row's modificationTime plus 1 ms; if no row is found, the Long.MIN_VALUE
            // default gives Long.MIN_VALUE + 1.
            long obsolescenceTime = 1 + connection.parseSingleRow("SELECT modificationTime FROM " + tableName + " WHERE " + keyName + "=?", ps -> ps.setLong(keyName, key),
                    rs -> rs.getTimeStampAsMillis("modificationTime"), Long.MIN_VALUE);
            // The condition modificationTime < obsolescenceTime limits the update to that row's
            // current value; it advances modificationTime by 1 ms and stamps
            // localModificationTime.
            connection.execute("UPDATE " + tableName + " SET modificationTime=?, localModificationTime=? WHERE " + keyName + "=? AND modificationTime < ?", ps -> {
                ps.setLong(keyName, key);
                ps.setTimestamp("modificationTime", obsolescenceTime);
                ps.setTimestamp("modificationTime_2", obsolescenceTime);
                ps.setTimestamp("localModificationTime", transactionStartTime);
                ps.executeUpdate();
            });
            // The source row is treated as obsolete and is not copied.
            failedRows.add(globalRowId);
        }
        return false;
    }

    private boolean isLocalRowObsolete(ExtendedConnection connection, String tableName, long remoteCreationTime, String keyName, long key) throws SQLException {
        // Embedded destinations always treat the local row as obsolete.
        if (dstDataSource.isEmbedded()) return true;
        // A missing local row reads as Long.MIN_VALUE, so it is obsolete unless the remote
        // creation time is also Long.MIN_VALUE.
        long localCreationTime = connection.parseSingleRow("SELECT creationTime FROM " + tableName + " WHERE " + keyName + "=?",
                ps -> ps.setLong(keyName, key), rs -> rs.getTimeStampAsMillis("creationTime"), Long.MIN_VALUE);
        return localCreationTime < remoteCreationTime;
    }

    /**
     * Returns the destination table's single primary key column name when the source column is an
     * integer type or NUMERIC with scale 0; otherwise returns null, including for composite keys.
     */
    private String getLongTypePrimaryKeyName(MemoryResultSet srcResultSet, String tableName) throws SQLException {
        String[] primaryKey = dstDataSource.getPrimaryKey(tableName);
        if (primaryKey.length != 1) return null;
        int columnIndex = srcResultSet.findColumn(primaryKey[0]);
        MemoryResultSetMetaData metaData = srcResultSet.getMetaData();
        int type = metaData.getColumnType(columnIndex);
        boolean pkOfCorrectType = SqlUtils.isIntegerColumn(type) || type == Types.NUMERIC && metaData.getScale(columnIndex) == 0;
        return pkOfCorrectType ? primaryKey[0] : null;
    }

    /**
     * Close errors are logged, not thrown, so the other closeables still close; the list is
     * cleared for reuse on the next row.
     */
    private static void closeCloseables(ArrayList<Closeable> toCloseWhenDone) {
        toCloseWhenDone.forEach(closeable -> {
            try {
                closeable.close();
            } catch (IOException e) {
                log.error(e);
            }
        });
        toCloseWhenDone.clear();
    }

    /**
     * The source must not be empty. A single row goes straight to the row-by-row path. Larger sets
     * try one batched transaction first; if that throws, the row-by-row path runs. Only foreign
     * key violations reach the caller; other errors are logged.
     */
    private void insertOrUpdateChunk(MemoryResultSet srcResultSet, LongPredicate<SQLException> rowFilter, LongConsumer<SQLException> onUniqueConstraintError, ExtendedDataSource dstDataSource, String insertOrUpdateSql, boolean copyDeletedRows, RowIdSet insertedRows)
            throws SQLForeignKeyConstraintViolationException {
        assert srcResultSet.size() != 0;
        if (srcResultSet.size() == 1) {
            try {
                dstDataSource.execute(insertOrUpdateSql, (con, ps) -> commitResultSetOneByOne(srcResultSet, rowFilter, onUniqueConstraintError, (ExtendedPreparedStatement) ps, copyDeletedRows, insertedRows));
            } catch (SQLForeignKeyConstraintViolationException e) {
                throw e;
            } catch (Exception e) {
                log.error("Non recoverable exception occurred %s", e);
            }
            return;
        }
        try {
            // On failure batchCommitResultSet clears insertedRows, so the fallback can claim the
            // same ids again without duplicate errors.
            dstDataSource.execute(insertOrUpdateSql, (con, ps) -> batchCommitResultSet(srcResultSet, rowFilter, (ExtendedPreparedStatement) ps, copyDeletedRows, insertedRows));
        } catch (Exception e) {
            // fall back on executing statements one at a time
            String msg = null;
            // The deleted-row check comes first, so its message wins even when the error is a
            // unique or foreign key violation.
            if (containsDeletedRow(srcResultSet)) msg = "Fast copy failed probably due deleted row, falling back to slow copy due to ";
            else if (e instanceof SQLUniqueConstraintViolationException)
                msg = "Fast copy failed due unique constraint error, falling back to slow copy due to ";
            else if (e instanceof SQLForeignKeyConstraintViolationException)
                msg = "Fast copy failed due foreign key constraint error, falling back to slow copy due to ";
            // Expected causes are logged at debug level, unexpected ones at warn level.
            if (msg != null) log.debug(msg + e.getMessage());
            else log.warn("Fast copy failed, falling back to slow copy due to %s", e);
            try {
                dstDataSource.execute(insertOrUpdateSql, (con, ps) -> commitResultSetOneByOne(srcResultSet, rowFilter, onUniqueConstraintError, (ExtendedPreparedStatement) ps, copyDeletedRows, insertedRows));
            } catch (SQLForeignKeyConstraintViolationException e1) {
                throw e1;
            } catch (Exception e1) {
                log.error("Non recoverable exception occurred %s", e1);
            }
        }
    }

    /**
     * Holds the deletedRows monitor for the whole scan; a read error is logged and counts as no
     * deleted row.
     */
    private boolean containsDeletedRow(MemoryResultSet srcResultSet) {
        try {
            srcResultSet.beforeFirst();
            synchronized (deletedRows) {
                while (srcResultSet.next())
                    if (deletedRows.contains(srcResultSet.getLong("globalRowId"))) return true;
            }
        } catch (SQLException e) {
            log.error(e);
        }
        return false;
    }

    /**
     * Sends the filtered rows as JDBC batches in one transaction. Any error propagates to
     * insertOrUpdateChunk for the row-by-row fallback, and the finally block empties insertedRows
     * when the commit was not reached.
     */
    private void batchCommitResultSet(MemoryResultSet srcResultSet, LongPredicate<SQLException> rowFilter, ExtendedPreparedStatement insertOrUpdateStatement, boolean allowDeletedRows, RowIdSet insertedRows) throws SQLException {
        boolean commit = false;
        ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(insertOrUpdateStatement.getConnection());
        ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
        long transactionStartTime = connection.getTransactionStartTime();
        boolean hasExpiryTime = srcResultSet.getMetaData().containsColumn("expiryTime");
        ArrayList<Closeable> toCloseWhenDone = new ArrayList<>();
        try {
            boolean hasEventAcknowledged = srcResultSet.getMetaData().containsColumn("eventAcknowledged");
            srcResultSet.beforeFirst();
            while (srcResultSet.next()) {
                long globalRowId = srcResultSet.getLong("globalRowId");
                if (allowDeletedRows) {
                    synchronized (deletedRows) {
                        if (deletedRows.contains(globalRowId)) continue;
                    }
                    if (failedRows.contains(globalRowId)) continue;
                }
                if (!rowFilter.test(globalRowId)) continue;
                if (!insertedRows.add(globalRowId)) {
                    log.error("Duplicate global row id in result set " + globalRowId);
                    continue;
                }
                SqlUtils.copyRow(srcResultSet, insertOrUpdateStatement, toCloseWhenDone);
                if (hasExpiryTime && srcResultSet.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
                    insertOrUpdateStatement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                if (hasEventAcknowledged && srcResultSet.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                    insertOrUpdateStatement.setInt("eventAcknowledged", 0);
                if (touchLocalModificationTime)
                    insertOrUpdateStatement.setTimestamp("localModificationTime", transactionStartTime);
                // The buffer is sent when full; when copyRow opened closeables, the pending batch
                // is executed at once so they can be closed before the next row.
                insertOrUpdateStatement.addBatch();
                insertOrUpdateStatement.executeBatchWhenBufferFull();
                if (!toCloseWhenDone.isEmpty()) {
                    insertOrUpdateStatement.executeBatch();
                    closeCloseables(toCloseWhenDone);
                }
            }
            // Sends the remaining buffered rows before the pre-commit delete check.
            insertOrUpdateStatement.executeBatch();
            insertOrUpdateStatement.close();
            if (allowDeletedRows) deleteDeletedInsertedRowsBeforeCommit(connection, insertOrUpdateStatement.getTableName(), insertedRows);
            connection.commit();
            commit = true;
            if (touchLocalModificationTime)
                FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, transactionStartTime, insertOrUpdateStatement.getTableName());
            if (allowDeletedRows) deleteWronglyInsertedRowsAfterCommit(insertOrUpdateStatement.getTableName(), insertedRows);
        } finally {
            if (insertedRows.isEmpty()) srcResultSet.getMetaData().forEachColumn(srcResultSet::markColumnUsed);
            closeCloseables(toCloseWhenDone);
            if (!commit) insertedRows.clear();
        }
    }

    /**
     * Runs after commit through the data source rather than the committed connection, removing ids
     * that entered deletedRows during the transaction; those ids then drop out of insertedRows.
     */
    private void deleteWronglyInsertedRowsAfterCommit(String tableName, RowIdSet insertedRows) throws SQLException {
        RowIdSet idsToDelete = getDeletedInsertedRows(insertedRows);
        if (idsToDelete.isEmpty()) return;
        FewsSqlUtils.deleteRows(dstDataSource, "UpsertExecutor", Long.MIN_VALUE, tableName, idsToDelete, new RowIdSet(), new RowIdSet());
        insertedRows.removeAll(idsToDelete);
    }

    /**
     * Same check inside the open transaction, so the rows are never committed.
     */
    private void deleteDeletedInsertedRowsBeforeCommit(ExtendedConnection connection, String tableName, RowIdSet insertedRows) throws SQLException {
        RowIdSet idsToDelete = getDeletedInsertedRows(insertedRows);
        if (idsToDelete.isEmpty()) return;
        FewsSqlUtils.deleteRows(connection, "UpsertExecutor", Long.MIN_VALUE, tableName, idsToDelete, new RowIdSet(), new RowIdSet());
        insertedRows.removeAll(idsToDelete);
    }

    /**
     * Intersection of insertedRows and a locked snapshot of deletedRows; neither input set is
     * modified.
     */
    private RowIdSet getDeletedInsertedRows(RowIdSet insertedRows) {
        RowIdSet idsToDelete = new RowIdSet();
        idsToDelete.addAll(insertedRows);
        synchronized (deletedRows) {
            idsToDelete.remainAll(deletedRows);
        }
        return idsToDelete;
    }

    /**
     * Takes the executor lock that execute checks, and returns the result of AutoLock.lock for the
     * caller to release.
     */
    public AutoLock lock() {
        return lock.lock();
    }

    public DefaultExtendedDataSource getDstDataSource() {
        return dstDataSource;
    }

    public RowIdSet getDeletedRows() {
        return deletedRows;
    }

    /**
     * Package-private accessors below return the live field sets, so their contents change with
     * each execute call.
     */
    RowIdSet getUpdatedRows() {
        return updatedRows;
    }

    RowIdSet getInsertedRows() {
        return insertedRows;
    }

    RowIdSet getFailedRows() {
        return failedRows;
    }

    boolean isTouchLocalModificationTime() {
        return touchLocalModificationTime;
    }

    /**
     * Highest id offered to the insert filter so far, or -1.
     */
    public long getMaxInsertedRowId() {
        return maxInsertedRowId;
    }
}
