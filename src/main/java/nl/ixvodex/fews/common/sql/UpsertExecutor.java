/*
 * Upserts the rows of an in-memory result set into a destination table, using one prepared
 * statement per pass and one transaction per attempt. execute runs an insert pass and then an
 * update pass for rows whose globalRowId already exists, or only the update pass when no insert
 * table is given. Each pass first tries a JDBC batch and, on any exception, redoes the chunk row
 * by row with per-row error handling. RowIdSet fields keep executed, inserted, updated, failed and
 * foreign-key-failed rows across calls, and the shared deletedRows set is read under its own
 * monitor. Callers hold lock() while calling execute, and after inserts the destination
 * globalRowIdSequence is advanced toward the highest inserted id.
 */
package nl.ixvodex.fews.common.sql;

import java.io.Closeable;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.ArrayList;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.DatabaseType;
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
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.LongPredicate;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances keep row and sequence state across execute calls, and each one is bound to one
 * destination data source and one deletedRows set.
 */
public final class UpsertExecutor {

    /**
     * Step between consecutive global row identifiers.
     */
    private static final long ROW_ID_SEQUENCE_INCREMENT = 100;

    /**
     * The row id sequence is accepted to be in synch as long as the max inserted row id is
     * less than this number of steps (equivalent of ROW_ID_SEQUENCE_INCREMENT global row identifiers) away
     * from the sequence current value.
     */
    private static final long ROW_ID_SEQUENCE_MAX_STEPS_BEHIND = 10;

    /**
     * The sequence cache size is used as the current value is initially read as the 'next value' with size 1.
     * Subsequently the sequence current value is read to get the rest of the cache out of one max value
     * in the result set.
     */
    private static final int ROW_ID_SEQUENCE_CACHE_SIZE = 10;

    private static final Logger log = LogManager.getLogger();

    private final DefaultExtendedDataSource dstDataSource;
    /**
     * Global row ids inserted or updated by earlier execute calls; nothing in this class clears
     * it, and the insert filter uses it to reject rows already copied.
     */
    private final RowIdSet executedRows = new RowIdSet();
    /**
     * Shared with code outside this class, so every read here synchronizes on the set itself; rows
     * in it are skipped, and committed rows found in it are deleted again.
     */
    private final RowIdSet deletedRows;
    /**
     * Rows whose foreign key violation was already recorded; add returning false keeps a repeat of
     * the same row from becoming the pending exception again.
     */
    private final RowIdSet foreignKeyErrorRows = new RowIdSet();
    /**
     * When true the pending foreign key violation is thrown after commit, otherwise it is only
     * logged at info level.
     */
    private final boolean throwForeignKeyErrors;
    private final AutoLock lock = new AutoLock("upsert", true);
    /**
     * When true every written row gets localModificationTime set to the transaction start time,
     * which is why execute rejects source rows that carry that column.
     */
    private final boolean touchLocalModificationTime;

    /**
     * Cleared at the start of every execute and filled only with rows whose transaction committed,
     * so they describe the last call alone.
     */
    private final RowIdSet updatedRows = new RowIdSet();
    private final RowIdSet insertedRows = new RowIdSet();
    /**
     * Rows that could not be written; while didCheckRowIdGenerated is set later chunks skip them,
     * and the one-by-one path logs a row only the first time it is added.
     */
    private final RowIdSet failedRows = new RowIdSet();

    /**
     * Highest globalRowId passed to the insert filter, kept across calls and -1 until a row is
     * seen; it is compared with rowIdSequenceCurrentValue to decide whether the sequence must be
     * advanced.
     */
    private long maxInsertedRowId = -1;
    /**
     * Last sequence value read from the destination; with both fields at -1 the gap is 0 and the
     * sequence counts as in synch.
     */
    private long rowIdSequenceCurrentValue = -1;
    private final Scheduler synchronizeRowIdSequenceScheduler =
            new Scheduler(60000L, 0L);
    /**
     * While this timeout has time left synchronizeRowIdSequence returns at once; the catch block
     * there restarts it after a failure.
     */
    private Timeout lastRowIdSequenceSynchronizeErrorTimeout = Timeout.EXPIRED;

    /**
     * Spin-up statistics summed over synchronization runs and reset each time
     * dailySpinUpLogScheduler logs them.
     */
    private long dailySpinUpRuns;
    private long dailySpinUpCount;
    private long dailyTotalDurationMillis;
    private final Scheduler dailySpinUpLogScheduler =
            new Scheduler(86400000L);

    public UpsertExecutor(ExtendedDataSource dstDataSource,
                          RowIdSet deletedRows,
                          boolean touchLocalModificationTime,
                          boolean throwForeignKeyErrors) {
        Arguments.require.notNull(dstDataSource)
                .notNull(deletedRows);
        // The cast means any ExtendedDataSource that is not a DefaultExtendedDataSource fails here
        // with ClassCastException.
        this.dstDataSource = (DefaultExtendedDataSource)dstDataSource;
        this.deletedRows = deletedRows;
        this.touchLocalModificationTime = touchLocalModificationTime;
        this.throwForeignKeyErrors = throwForeignKeyErrors;
    }

    /**
     * Upserts one chunk: with an insert table, rows go through an insert pass and rows rejected
     * because their globalRowId already exists go through an update pass; with no insert table
     * every row goes through the update pass only. deletedRowsMightStillBeInTheResultSet is passed
     * down as didCheckRowIdGenerated, which makes both passes skip rows in deletedRows or
     * failedRows.
     */
    public void execute(MemoryResultSet sourceRows,
                        String insertStatementTable,
                        String updateStatementTable,
                        boolean deletedRowsMightStillBeInTheResultSet)
            throws SQLForeignKeyConstraintViolationException {

        // The row sets and sequence fields are not synchronized themselves, so callers must first
        // take the lock through lock().
        if(!lock.isHeldByCurrentThread())
            throw new IllegalStateException();

        // localModificationTime is filled from the transaction start when touching is on, so a
        // source value would conflict; this is treated as a programming error and thrown as Error.
        if(touchLocalModificationTime &&
                sourceRows.getMetaData().containsColumn("localModificationTime"))
            throw new Error("localModification time is not allowed in result set");

        insertedRows.clear();
        updatedRows.clear();

        // Converts the result set's binary stream suppliers to bytes before any write; if that
        // fails every row of the chunk is marked failed and nothing is written.
        if(!convertBinaryStreamSuppliersToBytesExceptFirst(sourceRows))
            return;

        // No insert statement: every row passes LongPredicate.all() into the update statement and
        // LongConsumer.none() is given for primary key clashes.
        if(insertStatementTable == null) {
            insertOrUpdateChunk(sourceRows,
                    LongPredicate.all(),
                    LongConsumer.none(),
                    dstDataSource,
                    updateStatementTable,
                    deletedRowsMightStillBeInTheResultSet,
                    updatedRows);
            executedRows.addAll(updatedRows);
            return;
        }

        // Collects rows whose insert clashed with an existing row of the same globalRowId; they
        // are the only rows the update pass touches.
        final RowIdSet rowsToUpdate = new RowIdSet();
        insertOrUpdateChunk(sourceRows,
                globalRowId -> {
            maxInsertedRowId = Math.max(maxInsertedRowId, globalRowId);
            boolean alreadyExecuted = executedRows.contains(globalRowId);
            if(alreadyExecuted && !deletedRowsMightStillBeInTheResultSet)
                synchronized(deletedRows) {
                    if(deletedRows.contains(globalRowId))
                        alreadyExecuted = false;
                }

            // For an embedded destination an already executed row is logged as an error but still
            // returns true, so its insert is attempted again; the message wording depends on
            // touchLocalModificationTime.
            if(alreadyExecuted && dstDataSource.isEmbedded()) {
                // assertion
                // For an MC download or OC replicate a row is only copied once to the ClientDB
                String table = SqlUtils.getSqlStatementTableName(insertStatementTable);
                // Rows of the DeletedRows table whose id modulo ROW_ID_SEQUENCE_INCREMENT equals
                // the increment minus 3 (97 with the increment 100) pass again without any log
                // entry.
                if(globalRowId % ROW_ID_SEQUENCE_INCREMENT == ROW_ID_SEQUENCE_INCREMENT - 3 &&
                        TextUtils.equals(table, "DeletedRows"))
                    // ignore double entries for DeletedRows table
                    return true;
                if(touchLocalModificationTime)
                    log.error("Row " + globalRowId + " in " + table +
                            " already downloaded, impossible for OC");
                else
                    log.error("Row " + globalRowId + " in " + table +
                            " already copied, impossible for replicate");
                return true;
            }
            return !alreadyExecuted;
        },
                rowsToUpdate::add,
                dstDataSource,
                insertStatementTable,
                deletedRowsMightStillBeInTheResultSet,
                insertedRows);
        // Only committed inserts are added; the sequence check then runs if its scheduler is due,
        // after this chunk has raised maxInsertedRowId.
        executedRows.addAll(insertedRows);
        synchronizeRowIdSequenceScheduler.runIfDue(this::synchronizeRowIdSequence);

        if(rowsToUpdate.isEmpty()) return;

        // Marks every source column as used whenever at least one row needs updating, even if no
        // update table is given.
        sourceRows.getMetaData().forEachColumn(sourceRows::markColumnUsed);

        // Without an update table the clashing rows are left as they are in the destination.
        if(updateStatementTable == null) return;

        // Update pass restricted to the clashing rows; updatedRows receives those whose update
        // committed.
        insertOrUpdateChunk(sourceRows,
                rowsToUpdate::contains,
                LongConsumer.none(),
                dstDataSource,
                updateStatementTable,
                deletedRowsMightStillBeInTheResultSet,
                updatedRows);
        executedRows.addAll(updatedRows);
    }

    /**
     * Returns false after logging when conversion fails; it then rewinds with first() and adds
     * each row's globalRowId to failedRows, and a second SQLException there is only logged.
     */
    private boolean convertBinaryStreamSuppliersToBytesExceptFirst(MemoryResultSet sourceRows) {
        try {
            sourceRows.convertBinaryStreamSuppliersToBytesExceptFirst();
            return true;
        } catch (SQLException e) {
            log.error(e);

            sourceRows.first();
            try {
                sourceRows.forEach(() -> failedRows.add(sourceRows.getRequiredLong("globalRowId")));
            } catch(SQLException e2) {
                log.error(e2);
            }
            return false;
        }
    }

    /**
     * Slow path: executes the statement once per row inside one transaction and commits once at
     * the end, so a bad row is recorded and skipped instead of failing the chunk. Unique
     * violations are resolved per row, foreign key violations are collected and reported after
     * commit, and SQLRecoverableException aborts the chunk before commit.
     */
    private void commitResultSetOneByOne(MemoryResultSet rs,
                                         LongPredicate<SQLException> filter,
                                         LongConsumer<SQLException> onPrimaryKeyError,
                                         ExtendedPreparedStatement ps,
                                         boolean didCheckRowIdGenerated,
                                         RowIdSet commitedRows)
            throws SQLRecoverableException, SQLForeignKeyConstraintViolationException {

        String tableName = ps.getTableName();
        MemoryResultSetMetaData meta = rs.getMetaData();
        // Becomes true only after commit succeeds; the finally block uses it to decide whether
        // rowsCommitted is published.
        BooleanOutput networkUpdated = Output.of(false);
        // foundRows detects duplicate globalRowIds within this result set; rowsCommitted holds
        // rows whose statement changed at least one row or whose key clash was repaired.
        RowIdSet foundRows = new RowIdSet();
        RowIdSet rowsCommitted = new RowIdSet();
        try {
            ExtendedConnection con =
                    ObjectUtils.ignoreCloseable(ps.getConnection());
            ((DefaultExtendedConnection)con).makeWritableDespiteMarkedReadOnly();
            // Transaction start time, passed to handlePrimaryKeyCorruption to stamp
            // localModificationTime on a replaced row.
            long startTime = con.getTransactionStartTime();

            // Column presence is checked once per chunk and passed to copyRow, which fills
            // defaults only for columns the source actually has.
            boolean containsExpiryTime = meta.containsColumn("expiryTime");
            boolean containsEventAcknowledged = meta.containsColumn("eventAcknowledged");
            boolean containsEventProcessed = meta.containsColumn("eventProcessed");
            boolean containsTaskRunId = meta.containsColumn("taskRunId");
            boolean replaceNullDescriptionWithEmptyString =
                    meta.containsColumn("description") && FewsSqlUtils.isConfigTable(tableName);
            boolean containsSuspended = meta.containsColumn("suspended");
            // For the LocalSynchTimes table copyRow writes both network byte counters as 0.
            boolean containsNetworkBytes = tableName.equalsIgnoreCase("LocalSynchTimes");
            rs.beforeFirst();
            ArrayList<Closeable> closeables = new ArrayList<>();
            SQLForeignKeyConstraintViolationException foreignKeyException = null;
            // PostgreSQL aborts the whole transaction after any failed statement, so there each
            // row gets a savepoint that is rolled back on error, letting the remaining rows
            // continue in the same transaction.
            boolean savePoint = con.getDataSource().getDatabaseType() == DatabaseType.POSTGRESQL;

            while (rs.next()) {
                Savepoint s = null;
                long rowId = rs.getRequiredLong("globalRowId");
                boolean executed = false;
                try {
                    // With didCheckRowIdGenerated set, rows deleted meanwhile or failed earlier
                    // are skipped before the filter runs, so the insert filter never sees them.
                    if(didCheckRowIdGenerated) {
                        synchronized (deletedRows) {
                            if (deletedRows.contains(rowId)) continue;
                        }
                        if (failedRows.contains(rowId)) continue;
                    }

                    if(!filter.test(rowId))
                        continue;

                    // A globalRowId repeated within the chunk is logged and only its first
                    // occurrence is written.
                    if(!foundRows.add(rowId)) {
                        log.error("Duplicate global row id in result set %d in table %s", rowId, tableName);
                        continue;
                    }

                    // Rows whose taskRunId is the string none are skipped without being written.
                    if(containsTaskRunId &&
                            "none".equals(rs.getString("taskRunId")))
                        continue;

                    s = savePoint ? con.setSavepoint() : null;

                    copyRow(rs,
                            ps,
                            containsExpiryTime,
                            containsEventAcknowledged,
                            containsEventProcessed,
                            replaceNullDescriptionWithEmptyString,
                            containsNetworkBytes,
                            containsSuspended,
                            closeables);
                    // n is the number of rows changed; an update that matches nothing gives 0 and
                    // the row is not counted as committed.
                    int n = ps.executeUpdate();

                    if(s != null) con.releaseSavepoint(s);

                    if(n != 0) executed = true;

                } catch (SQLUniqueConstraintViolationException e) {

                    // Unique violation: if a row with this globalRowId already exists the id goes
                    // to onPrimaryKeyError, which during inserts adds it to the update list;
                    // otherwise the clash is with a row holding a different globalRowId and
                    // handlePrimaryKeyCorruption decides whether to replace it.
                    if(s != null) con.rollback(s);

                    if(con.getInt("SELECT COUNT(*) FROM " + tableName + " WHERE globalRowId=?",
                            ps2 -> ps2.setLong("globalRowId", rowId)) != 0) {
                        onPrimaryKeyError.accept(rowId);
                        log.debug("Already synchronized by other thread from other MC %s, %s", tableName, e);
                    } else if(handlePrimaryKeyCorruption(con, tableName, rowId, rs, ps, closeables, startTime)) {
                        executed = true;
                    }
                } catch (SQLRecoverableException e) {
                    // Recoverable errors roll back to the savepoint and are rethrown out of the
                    // whole chunk, so this method commits none of its rows.
                    if(s != null) con.rollback(s);
                    throw e;
                } catch (SQLForeignKeyConstraintViolationException e) {
                    if(s != null) con.rollback(s);

                    // A violation is ignored for rows whose expiryTime lies before now plus 300000
                    // ms (five minutes); a null expiryTime reads as Long.MAX_VALUE and is never
                    // ignored. Otherwise a row's first violation becomes the pending exception,
                    // replacing an earlier one from this chunk, while a row that already failed
                    // this way in an earlier chunk is passed over.
                    if(containsExpiryTime &&
                            rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE) <
                                    System.currentTimeMillis() + 300000L)
                        log.debug("Skip foreign key violation %s because row is (almost) expired", e.getMessage());
                    else if(foreignKeyErrorRows.add(rowId))
                        foreignKeyException = e;
                } catch (Exception e) {
                    if(s != null) con.rollback(s);

                    // Any other failure marks the row failed unless it was deleted meanwhile, and
                    // the error is logged only the first time the row fails.
                    boolean isDeleted;
                    synchronized (deletedRows) {
                        isDeleted = deletedRows.contains(rowId);
                    }
                    if(!isDeleted && failedRows.add(rowId))
                        log.error("Problem during copying row %d from table %s, %s", rowId, tableName, e);
                } finally {
                    // Runs for every row, including skipped ones, so streams opened by copyRow are
                    // closed before the next row is bound.
                    if(executed)
                        rowsCommitted.add(rowId);

                    closeCloseables(closeables);
                }
            }
            ps.close();

            // Committed rows that entered deletedRows during this chunk are deleted in the same
            // transaction before commit and removed from rowsCommitted.
            if(didCheckRowIdGenerated)
                deleteDeletedInsertedRowsBeforeCommit(con, tableName, rowsCommitted);

            // Read again just before commit and handed to the touch helper after the commit
            // succeeds.
            long transactionStart = con.getTransactionStartTime();
            con.commit();
            networkUpdated.set(true);

            if(touchLocalModificationTime)
                FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(
                    con, transactionStart, tableName);

            // Rows that entered deletedRows between the pre-commit check and the commit are
            // deleted afterwards through dstDataSource rather than this connection.
            if(didCheckRowIdGenerated)
                deleteWronglyInsertedRowsAfterCommit(tableName, rowsCommitted);

            // The pending foreign key violation is raised only after the commit, so every other
            // row of the chunk stays written.
            if(foreignKeyException == null) return;

            if(throwForeignKeyErrors) throw foreignKeyException;
            log.info("Foreign key violation:" + foreignKeyException.getMessage());

        } catch (SQLForeignKeyConstraintViolationException | SQLRecoverableException e) {
            throw e;
        } catch (SQLException e) {
            log.error("Problem during copying data from table %s, %s", tableName, e);
        } finally {
            // rowsCommitted is published only after a successful commit; when the target set is
            // still empty every source column is marked used.
            if(networkUpdated.get())
                commitedRows.addAll(rowsCommitted);
            if(commitedRows.isEmpty())
                meta.forEachColumn(rs::markColumnUsed);
        }
    }

    /**
     * Binds one source row via SqlUtils.copyRow, then overrides values: nulls read through a
     * sentinel default (Long.MIN_VALUE or Integer.MIN_VALUE) get destination defaults, so a null
     * expiryTime becomes DateUtils.YEAR2100 and a null eventAcknowledged, eventProcessed or
     * suspended becomes 0; replaceExtremeByteValue receives the LocalSynchTimes flag.
     */
    private void copyRow(MemoryResultSet rs,
                         ExtendedPreparedStatement ps,
                         boolean containsExpiryTime,
                         boolean containsEventAcknowledged,
                         boolean containsEventProcessed,
                         boolean replaceNullDescriptionWithEmptyString,
                         boolean replaceExtremeByteValue,
                         boolean containsSuspended,
                         ArrayList<Closeable> closeables)
            throws SQLException {

        ExtendedConnection con =
                ObjectUtils.ignoreCloseable(ps.getConnection());
        ((DefaultExtendedConnection)con).makeWritableDespiteMarkedReadOnly();
        // Every row written in one transaction gets the same localModificationTime, the
        // transaction start time.
        long startTime = con.getTransactionStartTime();

        SqlUtils.copyRow(rs, ps, closeables);
        // Set only for the LocalSynchTimes table; both network byte counters are written as 0
        // whatever the source holds.
        if(replaceExtremeByteValue) {
            ps.setLong("totalNetworkBytes", 0);
            ps.setLong("thisMonthNetworkBytes", 0);
        }

        if(containsExpiryTime && rs.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
            ps.setTimestamp("expiryTime", DateUtils.YEAR2100);

        if(touchLocalModificationTime)
            ps.setTimestamp("localModificationTime", startTime);

        if(containsEventAcknowledged &&
                rs.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
            ps.setInt("eventAcknowledged", 0);

        if(replaceNullDescriptionWithEmptyString &&
                rs.getString("description") == null)
            ps.setString("description", "");

        if(containsEventProcessed &&
                rs.getInt("eventProcessed", Integer.MIN_VALUE) == Integer.MIN_VALUE)
            ps.setInt("eventProcessed", 0);

        if(containsSuspended &&
                rs.getInt("suspended", Integer.MIN_VALUE) == Integer.MIN_VALUE)
            ps.setInt("suspended", 0);
    }

    /**
     * Advances the destination globalRowIdSequence until it is fewer than
     * ROW_ID_SEQUENCE_MAX_STEPS_BEHIND steps below maxInsertedRowId. It reads one value, then
     * ROW_ID_SEQUENCE_CACHE_SIZE values, and only then spins in blocks sized from the remaining
     * gap, checking after each read. Embedded destinations are skipped, and after a failure
     * attempts wait for the error timeout.
     */
    private void synchronizeRowIdSequence() {
        if(dstDataSource.isEmbedded()) return;

        // Timeout.start(3600000L) in the catch block makes this return for 3600000 ms (one hour)
        // after a failure.
        if(lastRowIdSequenceSynchronizeErrorTimeout.isTimeLeft())
            return; // error occurred recently, repeat later

        // Checks the cached value first, so no query runs while the last known value is close
        // enough.
        if(isRowIdSequenceInSynch())
            return;

        ElapsedTime runningTime = ElapsedTime.start();
        // A one-element array lets the lambda add to a count that the finally block reports even
        // after a failure.
        long[] numberOfObtainedRowIDs = new long[1];
        dailySpinUpRuns++;
        try {
            dstDataSource.execute(con -> {
                // The cached value may be stale, so a fresh value is read first; if it is already
                // close enough nothing more is drawn.
                rowIdSequenceCurrentValue =
                        con.getLong("SELECT NEXT VALUE FOR globalRowIdSequence");

                if(isRowIdSequenceInSynch())
                    return;

                // Get one result set row with max value of ROW_ID_SEQUENCE_CACHE_SIZE values
                rowIdSequenceCurrentValue = con.parse("SELECT NEXT " + ROW_ID_SEQUENCE_CACHE_SIZE +
                                " VALUES FOR globalRowIdSequence",
                        rs -> new MemoryResultSet(rs)).getMaxLong(1);

                if(isRowIdSequenceInSynch())
                    return;

                long before = rowIdSequenceCurrentValue;
                // Inside the loop the gap is at least 10 steps, so rowIds is at least 10 and at
                // most 100000 per query. Example: maxInsertedRowId 50000 and current value 30000
                // give 20000/100 = 200 values drawn; if each value advances by
                // ROW_ID_SEQUENCE_INCREMENT the value reaches about 50000 and the loop ends.
                do {
                    // Spin until the sequence is in synch with the max inserted row id
                    long rowIds = Math.min(
                            (maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT,
                            100_000L);
                    numberOfObtainedRowIDs[0] += rowIds;
                    con.executeQuery("SELECT NEXT " + rowIds + " VALUES FOR globalRowIdSequence",
                            preparedStatement -> {},
                            resultSet -> {
                                // The largest returned value becomes the current value checked by
                                // the loop condition.
                                while(resultSet.next())
                                    rowIdSequenceCurrentValue = Math.max(rowIdSequenceCurrentValue,
                                            resultSet.getLong(1));
                            });
                } while (!isRowIdSequenceInSynch());
                log.debug("Global row id sequence synchronized from %d to %d",
                        before, rowIdSequenceCurrentValue);

            });
        } catch (Exception e) {
            log.error("Failed to synchronize globalRowIdSequence %s", e);
            lastRowIdSequenceSynchronizeErrorTimeout = Timeout.start(
                    3600000L);
            return;
        } finally {
            // Runs after success and failure alike, so partial counts and elapsed time of a failed
            // run are recorded too.
            dailySpinUpCount += numberOfObtainedRowIDs[0];
            long millis = runningTime.toMillis();
            dailyTotalDurationMillis += millis;
            // A single run is logged at info level when it drew more than one million ids or took
            // over 1800000 ms (30 minutes).
            if(numberOfObtainedRowIDs[0] > 1_000_000L || millis > 1800000L)
                log.info("Spin up %s globalRowIds in %s", numberOfObtainedRowIDs[0],
                        DateUtils.formatTimeSpanMillis(millis));

            // Totals are logged and reset whenever this scheduler is due, which is checked only in
            // runs that passed the early returns.
            dailySpinUpLogScheduler.runIfDue(() -> {
                log.info("Daily spin up %s globalRowIds in %s runs in %s",
                        dailySpinUpCount, dailySpinUpRuns,
                        DateUtils.formatTimeSpanMillis(dailyTotalDurationMillis));
                dailyTotalDurationMillis = 0;
                dailySpinUpCount = 0;
                dailySpinUpRuns = 0;
            });
        }
    }

    /**
     * Integer division by ROW_ID_SEQUENCE_INCREMENT: maxInsertedRowId 5000 with current value 4001
     * gives 999/100 = 9 < 10, in synch, while 4000 gives 10, not in synch. A sequence ahead of the
     * max gives a negative gap, which always counts as in synch.
     */
    private boolean isRowIdSequenceInSynch() {
        return (maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT <
                ROW_ID_SEQUENCE_MAX_STEPS_BEHIND;
    }

    /**
     * Resolves a unique violation where the destination holds a row with the same primary key but
     * a different globalRowId, using a single integer-typed key or marking the row failed. An
     * obsolete local row is deleted and the source row inserted, returning true when the insert
     * changed a row; otherwise the local row keeps its data, its modificationTime is raised by one
     * millisecond, the source row is marked failed and false is returned.
     */
    private boolean handlePrimaryKeyCorruption(ExtendedConnection con,
                                               String tableName,
                                               long rowId,
                                               MemoryResultSet rs,
                                               ExtendedPreparedStatement ps,
                                               ArrayList<Closeable> closeables,
                                               long startTime) throws SQLException {
        // Find long type primary key
        String primaryKeyColumn = getLongTypePrimaryKeyName(rs, tableName);
        if (primaryKeyColumn == null) {
            if(failedRows.add(rowId))
                log.error("Database corruption. Source and destinations rows" +
                        " with same primary keys have different global row ids " +
                        rowId + " for table " + tableName);
            return false;
        }
        long primaryKeyValue = rs.getLong(primaryKeyColumn);

        // Embedded destinations always treat the local row as obsolete; otherwise it is obsolete
        // when created earlier than the source row.
        if(isLocalRowObsolete(con,
                tableName,
                rs.getRequiredTimeStampAsMillis("creationTime"),
                primaryKeyColumn,
                primaryKeyValue)) {
            log.info("Delete local obsolete row %s in %s", primaryKeyValue, tableName);
            con.execute("DELETE FROM " + tableName +
                            " WHERE " + primaryKeyColumn + "=?",
                    ps2 -> {
                        ps2.setLong(primaryKeyColumn, primaryKeyValue);
                        ps2.executeUpdate();
                    });

            // The source row is bound again on the same statement and executed, with only
            // localModificationTime overridden.
            SqlUtils.copyRow(rs, ps, closeables);
            if(touchLocalModificationTime)
                ps.setTimestamp("localModificationTime", startTime);
            return ps.executeUpdate() != 0;
        }

        // locally created row is younger, only rewrite the version column
        log.info("Obsolete remote row detected %s in %s", primaryKeyValue, tableName);

        // Example: a local modificationTime of 1000 ms gives 1001, and the UPDATE below applies
        // only while the stored value is still below 1001, so a concurrent newer change is kept.
        // With no local row the default Long.MIN_VALUE is used.
        long maxSynchedVersion = 1 + con.parseSingleRow("SELECT modificationTime FROM " +
                        tableName + " WHERE " + primaryKeyColumn + "=?",
                ps2 -> ps2.setLong(primaryKeyColumn, primaryKeyValue),
                rs2 -> rs2.getRequiredTimeStampAsMillis("modificationTime"),
                Long.MIN_VALUE);

        // Both modificationTime placeholders get the same value; the second one is bound under the
        // name modificationTime_2.
        con.execute("UPDATE " + tableName +
                        " SET modificationTime=?, localModificationTime=? WHERE " +
                        primaryKeyColumn + "=? AND modificationTime < ?",
                ps2 -> {
                    ps2.setLong(primaryKeyColumn, primaryKeyValue);
                    ps2.setTimestamp("modificationTime", maxSynchedVersion);
                    ps2.setTimestamp("modificationTime_2", maxSynchedVersion);
                    ps2.setTimestamp("localModificationTime", startTime);
                    ps2.executeUpdate();
                });

        // The source row is marked failed, so later chunks with didCheckRowIdGenerated skip it.
        failedRows.add(rowId);
        return false;
    }

    /**
     * With no local row the default Long.MIN_VALUE is compared, so the local row counts as
     * obsolete for any source creation time above it.
     */
    private boolean isLocalRowObsolete(ExtendedConnection con, String tableName, long remoteCreationTime, String primaryKeyColumn, long primaryKeyValue) throws SQLException {
        if (dstDataSource.isEmbedded()) {
            return true;
        }

        long localCreationTime = con.parseSingleRow("SELECT creationTime FROM " + tableName + " WHERE " + primaryKeyColumn + "=?",
                ps2 -> ps2.setLong(primaryKeyColumn, primaryKeyValue),
                rs2 -> rs2.getRequiredTimeStampAsMillis("creationTime"),
                Long.MIN_VALUE);
        return localCreationTime < remoteCreationTime;
    }

    /**
     * Returns the single primary key column when its source type is an integer type or a NUMERIC
     * with scale 0; composite keys and other types give null.
     */
    private String getLongTypePrimaryKeyName(MemoryResultSet rs, String tableName) throws SQLException {
        String[] primaryKey = dstDataSource.getPrimaryKey(tableName);
        if(primaryKey.length != 1) return null;
        int columnIndex = rs.findColumn(primaryKey[0]);
        MemoryResultSetMetaData metaData = rs.getMetaData();
        int type = metaData.getColumnType(columnIndex);
        boolean isLong = SqlUtils.isIntegerColumn(type) ||
                type == Types.NUMERIC && metaData.getScale(columnIndex) == 0;
        if(!isLong) return null;
        return primaryKey[0];
    }

    /**
     * Closes each resource, logging an IOException without stopping, then clears the list so it
     * can be reused for the next row.
     */
    private static void closeCloseables(ArrayList<Closeable> closeables) {
        if(closeables.isEmpty()) return;

        closeables.forEach(closeable -> {
            try {
                closeable.close();
            } catch (IOException e) {
                log.error(e);
            }
        });
        closeables.clear();
    }

    /**
     * Writes one chunk through the statement prepared for tableName: a single row goes straight to
     * the one-by-one path, while larger chunks first try the batch path and, on any exception,
     * redo the whole chunk one by one. Foreign key violations from the one-by-one path reach the
     * caller; other exceptions are logged.
     */
    private void insertOrUpdateChunk(MemoryResultSet rs,
                                      LongPredicate<SQLException> filter,
                                      LongConsumer<SQLException> onPrimaryKeyError,
                                      ExtendedDataSource dataSource,
                                      String tableName,
                                      boolean didCheckRowIdGenerated,
                                      RowIdSet commitedRows)
            throws SQLForeignKeyConstraintViolationException {

        // The assertion runs only with assertions enabled; otherwise an empty chunk takes the
        // batch path and writes no rows.
        assert rs.size() != 0;

        if(rs.size() == 1) {
            try {
                dataSource.execute(tableName,
                        (con, ps) -> commitResultSetOneByOne(rs, filter, onPrimaryKeyError, ps,
                                didCheckRowIdGenerated, commitedRows));

            } catch (SQLForeignKeyConstraintViolationException e) {
                throw e;
            } catch (Exception e) {
                log.error("Non recoverable exception occurred %s", e);
            }
            return;
        }

        try {
            dataSource.execute(tableName,
                    (con, ps) -> batchCommitResultSet(rs, filter, ps, didCheckRowIdGenerated, commitedRows));
        } catch (Exception e) {
            // recovered by performing slow copy
            if(containsDeletedRow(rs)) {
                log.debug("Fast copy failed probably due deleted row, falling back to slow copy due to " +
                        e.getMessage());
            }else if (e instanceof SQLUniqueConstraintViolationException) {
                log.debug("Fast copy failed due unique constraint error, falling back to slow copy due to " +
                        e.getMessage());
            } else if (e instanceof SQLForeignKeyConstraintViolationException) {
                log.debug("Fast copy failed due foreign key constraint error, falling back to slow copy due to " +
                        e.getMessage());
            } else {
                log.warn("Fast copy failed, falling back to slow copy due to %s", e);
            }
            try {
                dataSource.execute(tableName,
                        (con, ps) -> commitResultSetOneByOne(rs, filter, onPrimaryKeyError, ps,
                                didCheckRowIdGenerated, commitedRows));
            } catch (SQLForeignKeyConstraintViolationException e2) {
                throw e2;
            } catch (Exception e2) {
                log.error("Non recoverable exception occurred %s", e2);
            }
        }
    }

    /**
     * Scans the whole chunk under the deletedRows lock and reports whether any row is in it; an
     * SQLException is logged and reads as false.
     */
    private boolean containsDeletedRow(MemoryResultSet rs) {
        try {
            rs.beforeFirst();
            synchronized (deletedRows) {
                while(rs.next()) {
                    long rowId = rs.getRequiredLong("globalRowId");
                    if(deletedRows.contains(rowId))
                        return true;
                }
            }
        } catch (SQLException e) {
            log.error(e);
        }
        return false;
    }


    /**
     * Fast path: queues all accepted rows as JDBC batches in one transaction and commits once. Any
     * failure, including update counts that do not add up to the rows queued, throws so the caller
     * can redo the chunk one by one. It overrides only expiryTime, eventAcknowledged, description
     * and localModificationTime.
     */
    private void batchCommitResultSet(MemoryResultSet rs,
                                      LongPredicate<SQLException> filter,
                                      ExtendedPreparedStatement ps,
                                      boolean didCheckRowIdGenerated,
                                      RowIdSet commitedRows)
            throws Exception {

        ExtendedConnection con =
                ObjectUtils.ignoreCloseable(ps.getConnection());
        ((DefaultExtendedConnection)con).makeWritableDespiteMarkedReadOnly();
        long startTime = con.getTransactionStartTime();

        MemoryResultSetMetaData meta = rs.getMetaData();

        boolean containsExpiryTime = meta.containsColumn("expiryTime");
        ArrayList<Closeable> closeables = new ArrayList<>();
        RowIdSet foundRows = new RowIdSet();
        RowIdSet rowsCommitted = new RowIdSet();
        boolean updated = false;

        try {
            boolean containsEventAcknowledged = meta.containsColumn("eventAcknowledged");
            String tableName = ps.getTableName();
            boolean replaceNullDescriptionWithEmptyString =
                    meta.containsColumn("description") && FewsSqlUtils.isConfigTable(tableName);

            rs.beforeFirst();
            // count is the number of rows queued since the last batch execution, checked against
            // the summed update counts.
            int count = 0;
            while (rs.next()) {
                long rowId = rs.getRequiredLong("globalRowId");

                if(didCheckRowIdGenerated) {
                    synchronized (deletedRows) {
                        if (deletedRows.contains(rowId)) continue;
                    }
                    if (failedRows.contains(rowId)) continue;
                }

                if(!filter.test(rowId)) continue;

                if(!foundRows.add(rowId)) {
                    log.error("Duplicate global row id %d in result set in table %s", rowId, tableName);
                    continue;
                }

                SqlUtils.copyRow(rs, ps, closeables);
                if(containsExpiryTime &&
                        rs.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE)
                    ps.setTimestamp("expiryTime", DateUtils.YEAR2100);

                if(containsEventAcknowledged &&
                        rs.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE)
                    ps.setInt("eventAcknowledged", 0);

                if(replaceNullDescriptionWithEmptyString &&
                        rs.getString("description") == null)
                    ps.setString("description", "");

                if (touchLocalModificationTime)
                    ps.setTimestamp("localModificationTime", startTime);

                ps.addBatch();
                // Rows are recorded as committed when queued and published only if the commit
                // below succeeds.
                rowsCommitted.add(rowId);
                count++;

                // rows with open closeables are executed immediately
                int[] updateCounts = closeables.isEmpty() ?
                        ps.executeBatchWhenBufferFull() :
                        ps.executeBatch();

                // With a non-null result the summed update counts must equal count, so 50 rows
                // queued since the last execution must report 50 changed rows, after which count
                // restarts at 0.
                if(updateCounts != null) {
                    if (IntArrayUtils.sum(updateCounts) != count)
                        throw new Exception("Update failed");
                    count = 0;
                }
                closeCloseables(closeables);
            }

            // Flushes the remaining rows under the same count check; a mismatch throws before the
            // commit.
            if(IntArrayUtils.sum(ps.executeBatch()) != count)
                throw new Exception("Update failed");

            ps.close();

            // Committed rows that entered deletedRows during this chunk are deleted in this
            // transaction before commit.
            if(didCheckRowIdGenerated)
                deleteDeletedInsertedRowsBeforeCommit(con, tableName, rowsCommitted);

            con.commit();
            updated = true;

            if(touchLocalModificationTime)
                FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(
                        con,
                        startTime, tableName);

            if(didCheckRowIdGenerated)
                deleteWronglyInsertedRowsAfterCommit(tableName, rowsCommitted);
        } finally {
            // Runs on success and failure: marks all columns used while nothing has been
            // published, closes remaining streams, and publishes rowsCommitted only after a
            // commit.
            if(commitedRows.isEmpty())
                meta.forEachColumn(rs::markColumnUsed);
            closeCloseables(closeables);
            if(updated)
                commitedRows.addAll(rowsCommitted);
        }
    }

    /**
     * Deletes, through dstDataSource after commit, committed rows that are now in deletedRows, and
     * drops them from rowsCommitted so they are not reported as inserted or updated.
     */
    private void deleteWronglyInsertedRowsAfterCommit(String tableName, RowIdSet rowsCommitted)
            throws SQLException {
        RowIdSet deletedInsertedRows = getDeletedInsertedRows(rowsCommitted);
        if(deletedInsertedRows.isEmpty()) return;

        FewsSqlUtils.deleteRows(dstDataSource,
                UpsertExecutor.class.getSimpleName(),
                Long.MIN_VALUE,
                tableName,
                deletedInsertedRows,
                new RowIdSet(),
                new RowIdSet());
        rowsCommitted.removeAll(deletedInsertedRows);
    }

    /**
     * Same deletion inside the open transaction, using the connection that is about to commit.
     */
    private void deleteDeletedInsertedRowsBeforeCommit(ExtendedConnection con,
                                                       String tableName,
                                                       RowIdSet rowsCommitted)
            throws SQLException {
        RowIdSet deletedInsertedRows = getDeletedInsertedRows(rowsCommitted);
        if(deletedInsertedRows.isEmpty()) return;

        FewsSqlUtils.deleteRows(con,
                UpsertExecutor.class.getSimpleName(),
                Long.MIN_VALUE,
                tableName,
                deletedInsertedRows,
                new RowIdSet(),
                new RowIdSet());
        rowsCommitted.removeAll(deletedInsertedRows);
    }

    /**
     * Copies the committed ids and calls remainAll with deletedRows under that set's lock, leaving
     * rowsCommitted untouched until the caller removes the result.
     */
    private RowIdSet getDeletedInsertedRows(RowIdSet rowsCommitted) {
        RowIdSet deletedInsertedRows = new RowIdSet();
        deletedInsertedRows.addAll(rowsCommitted);
        synchronized (deletedRows) {
            deletedInsertedRows.remainAll(deletedRows);
        }
        return deletedInsertedRows;
    }

    /**
     * Takes the lock that execute checks and returns the AutoLock from lock.lock() for the caller
     * to release.
     */
    public AutoLock lock() {
        return lock.lock();
    }

    public DefaultExtendedDataSource getDstDataSource() {
        return dstDataSource;
    }

    /**
     * Returns the shared set itself, which this class reads only while synchronized on it.
     */
    public RowIdSet getDeletedRows() {
        return deletedRows;
    }

    /**
     * Returns the live set, which the next execute call clears.
     */
    RowIdSet getUpdatedRows() {
        return updatedRows;
    }

    RowIdSet getInsertedRows() {
        return insertedRows;
    }

    /**
     * Returns the live set, which accumulates across calls; nothing in this class clears it.
     */
    RowIdSet getFailedRows() {
        return failedRows;
    }

    boolean isTouchLocalModificationTime() {
        return touchLocalModificationTime;
    }

    /**
     * Highest globalRowId seen by any insert filter so far, or -1 if none.
     */
    public long getMaxInsertedRowId() {
        return maxInsertedRowId;
    }
}
