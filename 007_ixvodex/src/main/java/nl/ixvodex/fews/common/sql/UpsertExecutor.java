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
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SQLForeignKeyConstraintViolationException;
import nl.ixvodex.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.LongPredicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class that handles parallel downloadChanges request, inserting received rows into database.
 */
public class UpsertExecutor {
    private static final long ROW_ID_SEQUENCE_INCREMENT = 100 ;
    private static final long ROW_ID_SEQUENCE_MAX_STEPS_BEHIND = 10;
    private static final int ROW_ID_SEQUENCE_CACHE_SIZE = 10;
    private static final long ROW_ID_SEQUENCE_SYNCHRONIZE_INTERVAL_MILLIS = 60000;
    private static final Logger log = LogManager.getLogger();
    private final DefaultExtendedDataSource dstDataSource;
    /**
     * Accumulates for the lifetime of the executor and decides which rows the insert pass skips.
     */
    private final RowIdSet executedRows = new RowIdSet();
    private final RowIdSet deletedRows;
    private final RowIdSet foreignKeyErrorRows = new RowIdSet();
    private final AutoLock lock = new AutoLock(true);
    private final boolean touchLocalModificationTime;
    private final RowIdSet updatedRows = new RowIdSet();
    private final RowIdSet insertedRows = new RowIdSet();
    private final RowIdSet failedRows = new RowIdSet();
    /**
     * Both start at -1, so the sequence counts as in sync until a row is inserted.
     */
    private long maxInsertedRowId = -1;
    private long rowIdSequenceCurrentValue = -1;
    /**
     * Starting at YEAR2000 means the first synchronization is never throttled.
     */
    private long lastRowIdSequenceSynchronizeTime = DateUtils.YEAR2000;
    private long dailySpinUpRuns = 0;
    private long dailySpinUpCount = 0;
    private long dailyTotalDurationMillis = 0;
    private long dailySpinUpLastRuntime = System.currentTimeMillis();

    public UpsertExecutor(final ExtendedDataSource dstDataSource, final RowIdSet deletedRows, final boolean touchLocalModificationTime) {
        Arguments.require.notNull(dstDataSource).notNull(deletedRows);
        // The cast requires the default data source implementation. Any other implementation fails
        // here with a ClassCastException.
        this.dstDataSource = (DefaultExtendedDataSource) dstDataSource;
        this.deletedRows = deletedRows;
        this.touchLocalModificationTime = touchLocalModificationTime;
    }

    @SuppressWarnings("resource")
    public void execute(final MemoryResultSet result, final String insertStmt, final String updateStmt, final boolean checkDeleted) throws SQLForeignKeyConstraintViolationException {
        // Callers must hold the lock obtained through lock() for the whole call. The row id sets
        // are shared fields that are not otherwise guarded.
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException();
        }

        // With touchLocalModificationTime the executor writes localModificationTime itself. An
        // Error is thrown rather than an exception so that the catch (Exception) blocks further
        // down do not swallow it.
        if (touchLocalModificationTime && result.getMetaData().containsColumn("localModificationTime")) {
            throw new Error("localModification time is not allowed in result set");
        }

        // for every run use new sets to prevent using old values
        insertedRows.clear();
        updatedRows.clear();

        // Convert binary stream suppliers to binary descriptors. If this fails and
        // result set is better not to be used at all. Delegate error raporting (marking rows as failed) to helper method.
        if (!convertBinaryStreamSuppliersToBytesExceptFirst(result)) {
            return;
        }

        // Without an insert statement, updateStmt is applied to every row in one pass, with no
        // predicate and no corruption consumer.
        if (insertStmt == null) {
            // Fast path using REPLACE statement
            insertOrUpdateChunk(result, LongPredicate.ALL, LongConsumer.NULL, dstDataSource, updateStmt, checkDeleted, updatedRows);
            executedRows.addAll(updatedRows);
        } else {
            final RowIdSet tryUpdateRows = new RowIdSet();
            insertOrUpdateChunk(result,
                    rowId -> {
                        // Every row id offered to the insert predicate raises maxInsertedRowId,
                        // including rows later skipped. This value drives
                        // synchronizeRowIdSequence.
                        maxInsertedRowId = Math.max(maxInsertedRowId, rowId);
                        boolean alreadyExecuted = executedRows.contains(rowId);
                        // When checkDeleted is off, a row that is both executed and marked deleted
                        // counts as not yet executed, so the predicate lets it be inserted again.
                        if (alreadyExecuted && !checkDeleted) {
                            synchronized (deletedRows) {
                                // Do not try to re-insert rows that are marked as deleted when checking deleted is not enabled.
                                if (deletedRows.contains(rowId)) {
                                    alreadyExecuted = false;
                                }
                            }
                        }

                        // On an embedded data source a row already in executedRows is still
                        // executed again, so duplicates only lead to a log line and never to a
                        // skip.
                        if (alreadyExecuted && dstDataSource.isEmbedded()) {
                            // Because of bug occasionally an OC knowns a row id
                            // that is executed but does not exists in an
                            // embedded MC AND the FS clock of the OC is different
                            // from MC FS so time based squash operator does not work.
                            // Therefore it is extremely safe to just re-execute row
                            // for embedded OC. What a mess. The strange thing here is that
                            // the row id could exist in an OC but not in FS.
                            final String sqlStatementTableName = SqlUtils.getSqlStatementTableName(insertStmt);
                            // Both branches re-execute the row. They differ only in that row ids
                            // whose remainder modulo ROW_ID_SEQUENCE_INCREMENT is
                            // ROW_ID_SEQUENCE_INCREMENT - 3 (97 with an increment of 100), in the
                            // DeletedRows table, are not logged.
                            if (rowId % ROW_ID_SEQUENCE_INCREMENT == ROW_ID_SEQUENCE_INCREMENT - 3 && TextUtils.equals(sqlStatementTableName, "DeletedRows")) {
                                // The same row id is executed twice if row ids get reserved
                                // because of a bug. Just suppress this exception once.
                                return true;
                            } else {
                                log.error("Row " + rowId + " in " + sqlStatementTableName +
                                        " already downloaded, impossible for OC");
                                return true;
                            }
                        }

                        return !alreadyExecuted;
                    },
                    tryUpdateRows::add,
                    dstDataSource, insertStmt, checkDeleted, insertedRows);
            executedRows.addAll(insertedRows);

            synchronizeRowIdSequence();

            if (tryUpdateRows.isEmpty()) {
                return;
            }

            // try update rows, make sure result set is on first row
            result.getMetaData().forEachColumn(result::markColumnUsed);
            if (updateStmt == null) {
                return;
            }
            insertOrUpdateChunk(result, tryUpdateRows::contains, LongConsumer.NULL, dstDataSource, updateStmt, checkDeleted, updatedRows);
            executedRows.addAll(updatedRows);
        }
    }

    private boolean convertBinaryStreamSuppliersToBytesExceptFirst(final MemoryResultSet result) {
        // Only after a successful conversion may the result set be used. On failure every row in
        // it is marked failed, and the caller stops.
        try {
            result.convertBinaryStreamSuppliersToBytesExceptFirst();
            return true;
        } catch (final SQLException e) {
            // Temporary errors are not recoverable anyway. Just report complete resultset as failed.
            log.error(e.getMessage(), e);
            result.first();
            try {
                result.forEach((nl.ixvodex.util.function.Runnable<Throwable>) () -> failedRows.add(result.getLong("globalRowId")));
            } catch (final SQLException e1) {
                log.error(e1.getMessage(), e1);
            }
            return false;
        }
    }

    private void commitResultSetOneByOne(final MemoryResultSet result,
                                         final LongPredicate<SQLException> predicate,
                                         final LongConsumer<SQLException> primaryKeyCorruptionConsumer,
                                         final ExtendedPreparedStatement preparedStatement,
                                         final boolean checkDeleted, final RowIdSet rows)
            throws SQLRecoverableException, SQLForeignKeyConstraintViolationException {
        boolean committed = false;
        try {
            final ExtendedConnection connection = preparedStatement.getConnection();
            // Result copy is allowed despite global settings that clients may be marked as read only
            ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
            final long transactionStartTime = connection.getTransactionStartTime();

            // Do not set any new values for expiryTime of BackgroundTasks otherwise the MC will start correlating these new tasks which is sometimes quite heavy
            final boolean containsExpiryTime = !preparedStatement.getTableName().equalsIgnoreCase("Tasks") && result.getMetaData().containsColumn("expiryTime");
            final boolean containsEventAcknowledged = result.getMetaData().containsColumn("eventAcknowledged");
            final boolean containsEventProcessed = result.getMetaData().containsColumn("eventProcessed");
            final boolean containsTaskRunId = result.getMetaData().containsColumn("taskRunId");
            final boolean isLocalSynchTimes = preparedStatement.getTableName().equalsIgnoreCase("LocalSynchTimes");

            result.beforeFirst();
            final ArrayList<Closeable> closeables = new ArrayList<>();
            while (result.next()) {
                final long globalRowId = result.getLong("globalRowId");

                boolean processed = false;
                try {
                    if (checkDeleted) {
                        synchronized (deletedRows) {
                            if (deletedRows.contains(globalRowId)) {
                                continue;
                            }
                        }
                        // failedRows is only consulted when checkDeleted is on. Without it,
                        // previously failed rows are tried again.
                        if (failedRows.contains(globalRowId)) {
                            // Row already failed, avoid reprocessing the same row. Because if yes that results in
                            // endless loop as rows are already executes and executedRows contains globalRowId causing
                            // exception is the same run time of exception etc.
                            continue;
                        }
                    }
                    if (predicate.test(globalRowId)) {
                        // A duplicate globalRowId inside one result set is logged and skipped.
                        if (!rows.add(globalRowId)) {
                            log.error("Duplicate global row id in result set " + globalRowId);
                            // The id belongs to the first copy, keep it in rows.
                            processed = true;
                            continue;
                        }
                        // For CreateTaskRequests do not process any task with taskRunId = none because that's totally
                        // obsolete and inserting just results in never ending loops.
                        if (containsTaskRunId && "none".equals(result.getString("taskRunId"))) {
                            continue;
                        }
                        // Update one by one
                        SqlUtils.copyRow(result, preparedStatement, closeables);
                        // All run counters are reset because they are not allowed to be copied between two MCs otherwise
                        // running tasks and logging
                        if (isLocalSynchTimes) {
                            // The network byte counters of LocalSynchTimes are always written as
                            // 0.
                            preparedStatement.setLong("totalNetworkBytes", 0L);
                            preparedStatement.setLong("thisMonthNetworkBytes", 0L);
                        }
                        // A null expiryTime is read back as Long.MIN_VALUE and replaced by
                        // YEAR2100. The Tasks table is excluded by containsExpiryTime.
                        if (containsExpiryTime && result.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE) {
                            preparedStatement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                        }
                        if (touchLocalModificationTime) {
                            preparedStatement.setTimestamp("localModificationTime", transactionStartTime);
                        }
                        // A missing flag is read as Integer.MIN_VALUE and stored as 0.
                        if (containsEventAcknowledged && result.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                            preparedStatement.setInt("eventAcknowledged", 0);
                        }
                        if (containsEventProcessed && result.getInt("eventProcessed", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                            preparedStatement.setInt("eventProcessed", 0);
                        }
                        if (preparedStatement.executeUpdate() != 0) {
                            processed = true;
                        }
                    }
                } catch (final SQLUniqueConstraintViolationException e) {
                    // This could happen if the corresponding row does not have the global row id but sits under a different global row id.
                    if (connection.<SQLException>getInt("SELECT COUNT(*) FROM " + preparedStatement.getTableName() + " WHERE globalRowId=?", ps -> {
                                final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) ps;
                                statement.setLong("globalRowId", globalRowId);
                            }
                    ) != 0) {
                        // Already synchronized by other thread, hand the row over to the consumer.
                        primaryKeyCorruptionConsumer.accept(globalRowId);
                        if (log.isDebugEnabled()) {
                            log.debug("Already synchronized by other thread from other MC " + preparedStatement.getTableName() + ", " + e.getMessage(), e);
                        }
                    } else {
                        // Runs on the same connection and transaction as the failed statement, so
                        // the delete and the replayed insert are committed together with the rest
                        // of the chunk.
                        processed |= handlePrimaryKeyCorruption(connection, preparedStatement.getTableName(), globalRowId, result, preparedStatement, closeables, transactionStartTime);
                        // At this point if primary keys are corrupt then the existing row in this MC is updated
                        // from downloaded row, which will give better result. And what's more. the downloaded row
                        // will eventually get corrected.
                    }
                } catch (final SQLRecoverableException e) {
                    // Non recoverable exceptions should just be throw up to caller to handle,
                    throw e;
                } catch (final SQLForeignKeyConstraintViolationException e) {
                    // Non recoverable exceptions should just be throw up to caller to handle, fail to do so results
                    // in endless loop because foreign key constraints exceptions are not handled properly by caller.
                    if (foreignKeyErrorRows.add(globalRowId)) {
                        throw e;
                    }
                } catch (final Exception e) {
                    boolean isRowDeleted;
                    synchronized (deletedRows) {
                        isRowDeleted = deletedRows.contains(globalRowId);
                    }
                    if (!isRowDeleted) {
                        // Not recoverable (put on failed rows) if row is obsolete.
                        if (failedRows.add(globalRowId)) {
                            log.error(String.format("Problem during copying row %d from table %s, %s",
                                    globalRowId, preparedStatement.getTableName(), e.getMessage()), e);
                        }
                    }
                } finally {
                    // Every path that leaves a row unprocessed, including the continue statements,
                    // passes through here. rows therefore keeps no id whose statement changed
                    // nothing.
                    if (!processed) {
                        rows.remove(globalRowId);
                    }
                    closeCloseables(closeables);
                }
            }
            preparedStatement.close();

            // Rows marked deleted while this chunk ran are removed in the same transaction before
            // commit.
            if (checkDeleted) {
                deleteDeletedInsertedRowsBeforeCommit(connection, preparedStatement.getTableName(), rows);
            }

            connection.commit();
            committed = true;
            connection.close();

            // Runs only after the commit and through the data source, not the closed connection.
            if (touchLocalModificationTime) {
                FewsSqlUtils.touchLocalModificationTimeUninterruptible(dstDataSource, transactionStartTime, preparedStatement.getTableName());
            }

            // Covers rows marked deleted between the check at line 287 and the commit. These
            // deletes use a new connection because the chunk is already committed.
            if (checkDeleted) {
                // Why you ask, because row could get inserted by other threat after we checked for deleted but before we committed it. Then
                // other threat should have seen the same deleted row as we saw but ignores it because it's processedRows
                // are being committed. Ugly race condition here...
                deleteWronglyInsertedRowsAfterCommit(preparedStatement.getTableName(), rows);
            }

        } catch (final SQLForeignKeyConstraintViolationException | SQLRecoverableException e) {
            // Non recoverable exceptions should just be throw up to caller to handle,
            throw e;
        } catch (final SQLException e) {
            log.error("Problem during copying data from table " + preparedStatement.getTableName() + ", " + e.getMessage(), e);
        } finally {
            // Releases the result set only when nothing was written. A non-empty rows set keeps it
            // for later use.
            if (rows.isEmpty()) {
                // Close memory result set immediately
                result.getMetaData().forEachColumn(result::markColumnUsed);
            }
            if (!committed) {
                rows.clear();
            }
        }
    }


    private void synchronizeRowIdSequence() {
        if (dstDataSource.isEmbedded()) {
            // Not necessary for embedded DS
            return;
        }

        // Throttle: skip when the last spin-up ended less than 60 s ago, or when the sequence is
        // already close enough. After a failure the timestamp is pushed one hour ahead (line 364),
        // so the next attempt waits about 61 minutes.
        if (lastRowIdSequenceSynchronizeTime > System.currentTimeMillis() - ROW_ID_SEQUENCE_SYNCHRONIZE_INTERVAL_MILLIS ||
                isRowIdSequenceInSynch()) {
            return;
        }
        final long startTimeMillis = System.currentTimeMillis();
        final long[] globalRowIdCount = new long[]{0};
        dailySpinUpRuns++;

        try {
            dstDataSource.execute(connection -> {
                // Draw a single value first, which is cheap, and stop if that alone shows the
                // sequence is close enough.
                rowIdSequenceCurrentValue = connection.getLong("SELECT NEXT VALUE FOR globalRowIdSequence");
                if (isRowIdSequenceInSynch()) {
                    return;
                }

                // Always first reserve some row ids, this with regular call pattern. This
                // is optimal spin up intervals nicely in line with the value of ROW_ID_SEQUENCE_CACHE_SIZE.
                rowIdSequenceCurrentValue = connection.<MemoryResultSet>parse("SELECT NEXT " + Integer.toString(ROW_ID_SEQUENCE_CACHE_SIZE) + " VALUES FOR globalRowIdSequence",
                        resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)).getMaxLong(1);
                if (isRowIdSequenceInSynch()) {
                    return;
                }

                // Now moving to big gaps
                final long previousRowIdSequence = rowIdSequenceCurrentValue;
                do {
                    // The loop is only entered while out of sync, so the quotient is at least
                    // ROW_ID_SEQUENCE_MAX_STEPS_BEHIND and gap is never 0. It is capped at
                    // ROW_ID_SEQUENCE_CACHE_SIZE * 10000 = 100,000 values per query, so a lag of
                    // 20,000,000 ids (200,000 steps) needs at least two rounds.
                    final long gap = Math.min((maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT, ROW_ID_SEQUENCE_CACHE_SIZE * 10000);
                    globalRowIdCount[0] += gap;
                    rowIdSequenceCurrentValue = connection.<MemoryResultSet>parse("SELECT NEXT " + Long.toString(gap) + " VALUES FOR globalRowIdSequence",
                            resultSet -> new MemoryResultSet((ExtendedResultSet) resultSet)).getMaxLong(1);
                } while (!isRowIdSequenceInSynch());
                if (log.isDebugEnabled()) {
                    log.debug("Global row id sequence synchronized from " + previousRowIdSequence + " to " + rowIdSequenceCurrentValue);
                }

                // Only set once the big-gap loop has run. The early returns leave it unchanged,
                // but they also leave the sequence in sync, so the check at line 325 still skips
                // the next call.
                lastRowIdSequenceSynchronizeTime = System.currentTimeMillis();
            });
        } catch (final Exception e) {
            log.error("Failed to synchronize globalRowIdSequence " + e.getMessage(), e);
            // Backs off for an hour plus the regular interval. Without this a failing sequence
            // query would be retried on every execute call.
            lastRowIdSequenceSynchronizeTime = System.currentTimeMillis() + 60 * 60_000;
        } finally {
            dailySpinUpCount += globalRowIdCount[0];
            final long durationMillis = Math.max(0, System.currentTimeMillis() - startTimeMillis);
            dailyTotalDurationMillis += durationMillis;
            // Runs above 1,000,000 ids or 30 minutes are logged at once and skip the daily summary
            // for this call. Otherwise the accumulated totals are logged and reset at most once
            // per 24 hours, and only when some ids were spun up.
            if (globalRowIdCount[0] > 1_000_000 || durationMillis > 30 * 60_000) {
                log.info("Spin up {} globalRowIds in {}", globalRowIdCount[0], DateUtils.formatTimeSpanMillis(durationMillis));
            } else if (dailySpinUpCount != 0 && startTimeMillis - dailySpinUpLastRuntime > 86400_000) {
                log.info("Daily spin up {} globalRowIds in {} runs in {}", dailySpinUpCount, dailySpinUpRuns, DateUtils.formatTimeSpanMillis(dailyTotalDurationMillis));
                dailySpinUpLastRuntime = startTimeMillis;
                dailyTotalDurationMillis = 0;
                dailySpinUpCount = 0;
                dailySpinUpRuns = 0;
            }
        }
    }

    private boolean isRowIdSequenceInSynch() {
        // The sequence counts as in sync while it lags maxInsertedRowId by fewer than
        // ROW_ID_SEQUENCE_MAX_STEPS_BEHIND whole steps of ROW_ID_SEQUENCE_INCREMENT. Integer
        // division truncates, so maxInsertedRowId 5000 against 4200 gives 800 / 100 = 8, which is
        // in sync, while 3900 gives 11, which is not. A sequence ahead of the inserted rows gives
        // a zero or negative quotient and is always in sync, and so is the initial state with both
        // values at -1.
        return (maxInsertedRowId - rowIdSequenceCurrentValue) / ROW_ID_SEQUENCE_INCREMENT < ROW_ID_SEQUENCE_MAX_STEPS_BEHIND;
    }

    private boolean handlePrimaryKeyCorruption(final ExtendedConnection connection, final String tableName, final long globalRowId, final MemoryResultSet result, final ExtendedPreparedStatement sourcePs, final ArrayList<Closeable> closeables, final long transactionStartTime) throws SQLException {
        // Unfortunately there are in total 4 cases possibly to solve in this complicated database corruption.
        // [1] Local has older row. Old row should just be replaced by new row. But that would invoke key violation because
        //     the local row has the same primary key but another global row id. We force unsync of the old row,
        //     this unfortunately introduces database corruption because the local row is rolled back and possibly deleted
        //     causing loss of data and rows being unsynchronized. This situation occurs during splitting of OCs
        //     and may happen before filter are changed because synchronization of FicticiousMethodfilter row
        //     takes longer than time between initiating split and moment of switch over. This situation surprisingly also happens
        //     during testing new versions. OC is started, config fetched but not saved, no filters processed, synchronize
        //     with MC so new version is downloaded deleting local row.
        //
        //     Because this situation may also occur in normal operation (CU test!) it is best to put row to failed rows
        //     instead of just ignoring it. If just ignored then row might be synchronized occasionally again during next
        //     daily full run. Result is thus perfect.

        String primaryKeyName = getLongTypePrimaryKeyName(result, tableName);
        // Composite or non-integer primary keys cannot be matched, so such rows are marked failed
        // and logged once.
        if (primaryKeyName == null) {
            // We can't do anything with this duplicate key, non numeric or multiple primary keys never
            // get this right. Just mark row as failed.
            if (failedRows.add(globalRowId)) {
                log.error("Database corruption. Source and destinations rows with same primary keys have different global row ids " + globalRowId + " for table " + tableName);
            }
            return false;
        }

        long primaryKeyValue = result.getLong(primaryKeyName);
        // On an embedded data source the local row always counts as obsolete and is replaced.
        boolean localRowIsObsolete = isLocalRowObsolete(connection, tableName, result.getTimeStampAsMillis("creationTime"), primaryKeyName, primaryKeyValue);
        if (localRowIsObsolete) {
            // Just delete obsolete local row (case 1). We know that row to be inserted has numeric primary key because
            // of earlier check.
            log.info("Delete local obsolete row {} in {}", primaryKeyValue, tableName);
            // The local row is deleted and the received row inserted again with the same prepared
            // statement.
            connection.execute("DELETE FROM " + tableName + " WHERE " + primaryKeyName + "=?", ps -> {
                final ExtendedPreparedStatement target = (ExtendedPreparedStatement) ps;
                target.setLong(primaryKeyName, primaryKeyValue);
                target.executeUpdate();
            });
            // Replay insert of previously failed row
            SqlUtils.copyRow(result, sourcePs, closeables);
            if (touchLocalModificationTime) {
                sourcePs.setTimestamp("localModificationTime", transactionStartTime);
            }
            return sourcePs.executeUpdate() != 0;
        }
        log.info("Obsolete remote row detected {} in {}", primaryKeyValue, tableName);
        // Case 2, case 3 and case 4, we simply ignore the row. modificationName dates in local MC are adjusted such
        // that next time this row is read it is probably already sent to other MCs and things are as they should be.
        // The correct record will be read and send to other MCs giving rise to correction.
        // Case 2: corruption caused by old implementation (globalRowId != rowOwnerId fixed) so row
        //  should be fine now, it has been accuired from other MC than where it was created originally. Local (wrong)
        //  row is made update to date and marked for send (modificationName time to be in line with modification names of already
        //  send rows to other MCs hence + 1 below). New row is most likely accuired during next daily full run.
        // Case 3: The (wrong) new row originates from MC where it was originally created and is already accquired on
        //   another OC becoming corrupt in this OC. Old wrong row is made up to date and marked for send.
        //   In this case FS data will correct this because eventually a reversed compair is done between the two OCs such
        //   that accuired rows are written back to where they originated from causing local row to be put in line with
        //   FS data.
        // Case 4: spurious case as described in class ServerLock, cumulative duplicate primary key and
        //   modicification times. Local row should in this case not be corrupted.
        //
        // This all means that commonly the local row is kept unchanged (preferably) but also to be send to remote MCs.
        // In case of the FicticiousMethodFilter this causes conversion problems because remote row may become ignored.
        // But the filter should be made up-to-date.

        long modificationTime = connection.<Long, MemoryResultSet>parseSingleRow("SELECT modificationTime FROM " + tableName + " WHERE " + primaryKeyName + "=?",
                ps -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) ps;
                    statement.setLong(primaryKeyName, primaryKeyValue);
                },
                resultSet -> {
                    final ExtendedResultSet result1 = (ExtendedResultSet) resultSet;
                    return result1.getTimeStampAsMillis("modificationTime");
                }, Long.MIN_VALUE) + 1;

        // The modificationTime < ? guard keeps a row that is already newer unchanged. The second
        // modificationTime placeholder is addressed as modificationTime_2.
        connection.execute("UPDATE " + tableName + " SET modificationTime=?, localModificationTime=? WHERE " + primaryKeyName + "=? AND modificationTime < ?", target -> {
            final ExtendedPreparedStatement targetPs = (ExtendedPreparedStatement) target;
            targetPs.setLong(primaryKeyName, primaryKeyValue);
            targetPs.setTimestamp("modificationTime", modificationTime);
            targetPs.setTimestamp("modificationTime_2", modificationTime);
            targetPs.setTimestamp("localModificationTime", transactionStartTime);
            targetPs.executeUpdate();
        });

        // Most probably return value is incorrect here. Just ignore the row now, avoid going to wrong result again.
        failedRows.add(globalRowId);

        return false;

    }

    private boolean isLocalRowObsolete(final ExtendedConnection connection, final String tableName, final long receivedCreationTime, final String primaryKeyName, final long primaryKeyValue) throws SQLException {
        if (dstDataSource.isEmbedded()) {
            return true;
        }
        final long localCreationTime = connection.<Long, MemoryResultSet>parseSingleRow("SELECT creationTime FROM " + tableName + " WHERE " + primaryKeyName + "=?",
                ps -> {
                    final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) ps;
                    statement.setLong(primaryKeyName, primaryKeyValue);
                },
                resultSet -> {
                    final ExtendedResultSet result = (ExtendedResultSet) resultSet;
                    return result.getTimeStampAsMillis("creationTime");
                }, Long.MIN_VALUE);
        // A missing local row reads as Long.MIN_VALUE and counts as obsolete, unless the received
        // creationTime is also Long.MIN_VALUE.
        boolean localRowIsObsolete = localCreationTime < receivedCreationTime;
        return localRowIsObsolete;
    }

    private String getLongTypePrimaryKeyName(final MemoryResultSet result, final String tableName) throws SQLException {
        String[] primaryKey = dstDataSource.getPrimaryKey(tableName);
        // Tables with no primary key or a multi-column key yield null.
        if (primaryKey.length != 1) {
            return null;
        }
        int index = result.findColumn(primaryKey[0]);
        final MemoryResultSetMetaData metaData = result.getMetaData();
        int i = metaData.getColumnType(index);
        // Integer column types, or NUMERIC with scale 0, are accepted as single long keys.
        boolean isNumericKey = SqlUtils.isIntegerColumn(i) || i == Types.NUMERIC && metaData.getScale(index) == 0;
        if (!isNumericKey) {
            return null;
        }
        return primaryKey[0];
    }

    /**
     * An IOException is logged and the remaining closeables are still closed. Clearing the list
     * lets the same list be reused for the next row.
     */
    private static void closeCloseables(final ArrayList<Closeable> closeables) {
        for (final Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (final IOException e) {
                log.error(e.getMessage(), e);
            }
        }
        closeables.clear();
    }

    private void insertOrUpdateChunk(final MemoryResultSet result,
                                     final LongPredicate<SQLException> insertPredicate,
                                     final LongConsumer<SQLException> primaryKeyCorruptionConsumer,
                                     final ExtendedDataSource processing,
                                     final String replaceStmt,
                                     final boolean checkDeleted,
                                     final RowIdSet rows) throws SQLForeignKeyConstraintViolationException {
        // A single-row result skips the batch path and goes straight to one-by-one, so its errors
        // are handled row by row.
        assert result.size() != 0;
        if (result.size() == 1) {
            try {
                processing.execute(replaceStmt, (BiConsumer<ExtendedConnection, ? super ExtendedPreparedStatement>) (connection, ps) -> commitResultSetOneByOne(result, insertPredicate, primaryKeyCorruptionConsumer, (ExtendedPreparedStatement) ps, checkDeleted, rows));
            } catch (final SQLForeignKeyConstraintViolationException e) {
                throw e;
            } catch (final Exception e) {
                log.error("Non recoverable exception occurred " + e.getMessage(), e);
            }
        } else {
            // Any batch failure, including a foreign key violation, falls back to one-by-one over
            // the whole result. Only that pass can throw a foreign key violation to the caller.
            try {
                processing.execute(replaceStmt, (BiConsumer<ExtendedConnection, ? super ExtendedPreparedStatement>) (connection, ps) -> batchCommitResultSet(result, insertPredicate, (ExtendedPreparedStatement) ps, checkDeleted, rows));
            } catch (final Exception e) {
                // Massive insertion failed, fall back to one by one insertion and update. This because some data
                // set can have foreign key errors when DefaultProcessedTaskReceived for example does not arrive at OC.
                // The priority however here is not to be triggered to ask for full download.
                if (containsDeletedRow(result)) {
                    // Deleted rows cause layout exceptions, do not log warning because it confuses problem analyze. Problem is not in FEWS.
                    log.debug("Fast copy failed probably due deleted row, falling back to slow copy due to " + e.getMessage());
                } else if (e instanceof SQLUniqueConstraintViolationException) {
                    // avoid log warning because this is quite common during DB creation stage while synchronizing Event table
                    // where global row id's are duplicate for the first parent's and last children's pendant.
                    log.debug("Fast copy failed due unique constraint error, falling back to slow copy due to " + e.getMessage());
                } else if (e instanceof SQLForeignKeyConstraintViolationException) {
                    // avoid log warning because this is quite common during DB creation stage while synchronizing Event table
                    // where global row id's are duplicate for the first parent's and last children's pendant.
                    log.debug("Fast copy failed due foreign key constraint error, falling back to slow copy due to " + e.getMessage());
                } else {
                    log.warn("Fast copy failed, falling back to slow copy due to " + e.getMessage(), e);
                }
                // The batch path cleared rows on failure, so the one-by-one pass starts from an
                // empty set and tests the predicate again.
                try {
                    processing.execute(replaceStmt, (BiConsumer<ExtendedConnection, ? super ExtendedPreparedStatement>) (connection, ps) -> commitResultSetOneByOne(result, insertPredicate, primaryKeyCorruptionConsumer, (ExtendedPreparedStatement) ps, checkDeleted, rows));
                } catch (final SQLForeignKeyConstraintViolationException fe) {
                    throw fe;
                } catch (final Exception r) {
                    log.error("Non recoverable exception occurred " + r.getMessage(), r);
                }
            }
        }
    }

    private boolean containsDeletedRow(final MemoryResultSet result) {
        try {
            // Moves the cursor. Callers position it again with beforeFirst before reading rows. An
            // SQLException counts as no deleted row.
            result.beforeFirst();
            synchronized (deletedRows) {
                while (result.next()) {
                    if (deletedRows.contains(result.getLong("globalRowId"))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (final SQLException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Fast inserting in batches. All newly added rows are added to the rows set; when the commit fails the set is cleared.
     */
    private void batchCommitResultSet(final MemoryResultSet result,
                                      final LongPredicate<SQLException> predicate,
                                      final ExtendedPreparedStatement statement,
                                      final boolean checkDeleted, final RowIdSet rows) throws SQLException {
        final ExtendedConnection connection = statement.getConnection();
        // Result copy is allowed despite global settings that clients may be marked as read only
        ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
        final long transactionStartTime = connection.getTransactionStartTime();
        // Do not set any new values for expiryTime of BackgroundTasks otherwise the MC will start correlating these new tasks which is sometimes quite heavy
        final boolean containsExpiryTime = !statement.getTableName().equalsIgnoreCase("Tasks") && result.getMetaData().containsColumn("expiryTime");
        final ArrayList<Closeable> closeables = new ArrayList<Closeable>();

        boolean succeeded = false;
        try {
            final boolean containsEventAcknowledged = result.getMetaData().containsColumn("eventAcknowledged");
            final boolean containsEventProcessed = result.getMetaData().containsColumn("eventProcessed");
            result.beforeFirst();
            while (result.next()) {
                final long globalRowId = result.getLong("globalRowId");
                if (checkDeleted) {
                    synchronized (deletedRows) {
                        if (deletedRows.contains(globalRowId)) {
                            continue;
                        }
                    }
                    if (failedRows.contains(globalRowId)) {
                        // Row already failed, avoid reprocessing the same row. Because if yes that results in
                        // endless loop as rows are already executes and executedRows contains globalRowId causing
                        // exception is the same run time of exception etc.
                        continue;
                    }
                }
                if (predicate.test(globalRowId)) {
                    if (!rows.add(globalRowId)) {
                        log.error("Duplicate global row id in result set " + globalRowId);
                        continue;
                    }
                    // Fast batch copying
                    SqlUtils.copyRow(result, statement, closeables);
                    if (containsExpiryTime && result.getTimeStampAsMillis("expiryTime", Long.MIN_VALUE) == Long.MIN_VALUE) {
                        statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
                    }
                    if (containsEventAcknowledged && result.getInt("eventAcknowledged", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                        statement.setInt("eventAcknowledged", 0);
                    }
                    if (containsEventProcessed && result.getInt("eventProcessed", Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                        statement.setInt("eventProcessed", 0);
                    }
                    if (touchLocalModificationTime) {
                        statement.setTimestamp("localModificationTime", transactionStartTime);
                    }
                    statement.addBatch();
                    statement.executeBatchWhenBufferFull();
                    // Close buffered result set. It seems not to close immediately, it was necessary to have && statement.supportsRollback() at
                    // the if test for find out the actual culprit. Anyway byte arrays consume considerable amount of memory, large arrays can cause
                    // big arrays (100MB) of byte arrays. So close when byte array usage error happened ASAP.
                    if (!closeables.isEmpty()) {
                        // During bulk insertion batch should be executed after each row inserted.
                        statement.executeBatch();
                        closeCloseables(closeables);
                    }
                }
            }
            // Flushes any rows still buffered before the statement is closed and the chunk
            // committed.
            statement.executeBatch();
            statement.close();

            if (checkDeleted) {
                deleteDeletedInsertedRowsBeforeCommit(connection, statement.getTableName(), rows);
            }

            connection.commit();
            // Set only after the commit. A failure before this point clears rows, and a failure
            // afterwards keeps them.
            succeeded = true;
            connection.close();

            if (touchLocalModificationTime) {
                FewsSqlUtils.touchLocalModificationTimeUninterruptible(dstDataSource, transactionStartTime, statement.getTableName());
            }

            if (checkDeleted) {
                // Why you ask, because row could get inserted by other threat after we checked for deleted but before we committed it. Then
                // other threat should have seen the same deleted row as we saw but ignores it because it's processedRows
                // are being committed. Ugly race condition here...
                deleteWronglyInsertedRowsAfterCommit(statement.getTableName(), rows);
            }
        } finally {
            // Checked before rows.clear(), so a failed batch that had added rows keeps the result
            // set for the one-by-one fallback.
            if (rows.isEmpty()) {
                result.getMetaData().forEachColumn(result::markColumnUsed);
            }
            closeCloseables(closeables);
            if (!succeeded) {
                rows.clear();
            }
        }
    }

    private void deleteWronglyInsertedRowsAfterCommit(final String tableName, final RowIdSet rows) throws SQLException {
        final RowIdSet deletedInsertedRows = getDeletedInsertedRows(rows);
        if (deletedInsertedRows.isEmpty()) {
            return;
        }

        // Uses the data source rather than a connection because the chunk is already committed.
        FewsSqlUtils.deleteRows(dstDataSource, "UpsertExecutor", Long.MIN_VALUE, tableName, deletedInsertedRows, new RowIdSet(), new RowIdSet());
        rows.removeAll(deletedInsertedRows);
    }

    /**
     * @param connection Connection to be used to delete rows and for which now parallel stuff should run.
     * @param rows Set of rowIds, these should not have been committed to DB yet.
     */
    private void deleteDeletedInsertedRowsBeforeCommit(final ExtendedConnection connection, final String tableName, final RowIdSet rows) throws SQLException {
        final RowIdSet deletedInsertedRows = getDeletedInsertedRows(rows);
        if (deletedInsertedRows.isEmpty()) {
            return;
        }

        // Uses the chunk's own connection so the deletes commit together with the inserts.
        FewsSqlUtils.deleteRows(connection, "UpsertExecutor", Long.MIN_VALUE, tableName, deletedInsertedRows, new RowIdSet(), new RowIdSet());
        rows.removeAll(deletedInsertedRows);
    }

    private RowIdSet getDeletedInsertedRows(final RowIdSet rows) {
        // Works on a copy so that remainAll does not change the caller's set. The caller then
        // removes the returned ids itself.
        final RowIdSet deletedInsertedRows = new RowIdSet();
        deletedInsertedRows.addAll(rows);
        // Every access to deletedRows synchronizes on the set itself, because other threads change
        // it.
        synchronized (deletedRows) {
            deletedInsertedRows.remainAll(deletedRows);
        }
        return deletedInsertedRows;
    }

    public AutoLock lock() {
        return lock.lock();
    }

    public DefaultExtendedDataSource getDstDataSource() {
        return dstDataSource;
    }

    public RowIdSet getDeletedRows() {
        return deletedRows;
    }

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
}
