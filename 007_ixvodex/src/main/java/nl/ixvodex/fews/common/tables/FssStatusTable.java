/*
 * Reads and updates rows of the FssStatus table, one row per fssRowId, through the
 * ExtendedDataSource held by the instance. Reads go through getLocal() with parse or
 * parseSingleRow, and each read supplies a fallback value for the single-row case. Writes go
 * through execute or tryExecute. Most updates are conditional, guarded by the stored fssStatus, by
 * localModificationTime or by both, and report the outcome as the transaction start time, as
 * Long.MIN_VALUE, or as a boolean. Liveness comes from modificationTime: a row counts as living
 * when modificationTime is later than the transaction start time minus 300000 ms, which is five
 * minutes.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.Predicate;

import static nl.ixvodex.fews.common.mc.FssStatus.FSS_ID_REPLACED;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_RELEASE_SLOTS;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_ALL_SLOTS_AVAILABLE;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_NO_SLOTS_AVAILABLE;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_ONE_SLOT_AVAILABLE;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.CollectionUtils.extend;

public class FssStatusTable {
    /**
     * Every query and update goes through this data source; the constructor rejects null, so the
     * field is never null.
     */
    private final ExtendedDataSource dataSource;

    public FssStatusTable(ExtendedDataSource dataSource) {
        require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * @return status which includes the heartbeat check -> so returns FssStatus.DOWN when expired.
     */
    public FssStatus getStatus(FssDescriptor fssDescriptor) throws SQLException {
        // fssDescriptor is checked before the query because only its row id is bound into the
        // WHERE clause.
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, modificationTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> {
                    // An unknown stored id maps to DOWN, so DOWN here can mean a stored DOWN, an
                    // unrecognised id or, from the next step, an expired heartbeat.
                    FssStatus fssStatus = FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.DOWN);
                    // The heartbeat is checked against the database transaction start time, not
                    // the local clock. For example, with a start time of 1,000,000 ms and a
                    // modificationTime of 600,000 ms, the row is older than 700,000 ms, so the
                    // result becomes DOWN.
                    if (resultSet.getTimeStampAsMillis("modificationTime") < resultSet.getStatement().getConnection().getTransactionStartTime() - 300000L)
                        fssStatus = FssStatus.DOWN; // instance DBrecord expired using max. heartbeat time difference
                    return fssStatus;
                },
                FssStatus.DOWN);
    }

    /**
     * @return status which does not include the heartbeat check -> uses expiryTime as gauge.
     */
    public FssStatus getStatusSkipHeartbeatCheck(FssDescriptor fssDescriptor, FssStatus failureStatus, final LongConsumer<Exception> expiryTimeConsumer)
            throws Exception {
        // The consumer is called inside the row lambda, before the status is parsed, so it only
        // receives an expiryTime when a row is actually read. failureStatus is the fallback passed
        // to parseSingleRow.
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, expiryTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> {
                    // Any exception the consumer throws propagates through parseSingleRow, which
                    // is why this overload declares Exception.
                    expiryTimeConsumer.accept(resultSet.getTimeStampAsMillis("expiryTime"));
                    return FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.DOWN);
                },
                failureStatus
        );
    }

    public FssStatus getStatusSkipHeartbeatCheck(FssDescriptor fssDescriptor, FssStatus failureStatus)
            throws SQLException {
        // Same lookup as the overload above, without the expiryTime callback. It still applies no
        // modificationTime check, so a row with an expired heartbeat keeps its stored status.
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.DOWN),
                failureStatus
        );
    }

    public long getStatusTransitionTime(FssDescriptor fssDescriptor) throws SQLException {
        // The fallback here is Long.MIN_VALUE, whereas getLastFssStatusTransitionTime runs the
        // same query with fallback 0L, so callers must test for the matching sentinel.
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastFssStatusTransitionTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> resultSet.getTimeStampAsMillis("lastFssStatusTransitionTime"),
                Long.MIN_VALUE
        );
    }

    public Map<FssDescriptor, FssStatus> getAll(final FssDescriptors fssDescriptors) throws Exception {
        // Uses the five-minute living window and drops rows whose status is FSS_ID_REPLACED.
        return getAll(fssDescriptors, 300000L, status -> status != FSS_ID_REPLACED);
    }

    public Map<FssDescriptor, FssStatus> getAll(final FssDescriptors fssDescriptors, final long livingOfset,
                                                final Predicate<FssStatus, Exception> includeStatus) throws Exception {
        // Only rows whose modificationTime is later than the transaction start time minus
        // livingOfset are read. For example, a livingOfset of 300000 with a start time of
        // 1,000,000 keeps only rows modified after 700,000.
        return dataSource.getLocal().parse(
                "SELECT fssRowId, fssStatus" +
                        " FROM FssStatus" +
                        " WHERE modificationTime>?",
                statement -> statement.setTimestamp("modificationTime",
                        statement.getConnection().getTransactionStartTime() - livingOfset),
                resultSet -> {
                    final Map<FssDescriptor, FssStatus> result = new HashMap<>();
                    resultSet.forEach(() -> {
                        FssStatus fssStatus = FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.DOWN);
                        // Row ids that fssDescriptors cannot resolve are skipped, so the map holds
                        // only descriptors known to the caller. The predicate is only tested for
                        // those.
                        FssDescriptor fssDescriptor = fssDescriptors.get(resultSet.getLong("fssRowId"));
                        if (fssDescriptor != null && includeStatus.test(fssStatus))
                            extend(result, fssDescriptor, fssStatus);
                    });
                    return result;
                });
    }

    public Map<FssDescriptor, Long> getLastFssStatusTransitionTimeLiving(final FssDescriptors fssDescriptors) throws SQLException {
        // Uses the same fixed five-minute living filter as the default getAll, and returns the
        // transition time instead of the status.
        return dataSource.getLocal().parse(
                "SELECT fssRowId, lastFssStatusTransitionTime" +
                        " FROM FssStatus" +
                        " WHERE modificationTime>?",
                statement -> statement.setTimestamp("modificationTime",
                        statement.getConnection().getTransactionStartTime() - 300000L),
                resultSet -> {
                    final Map<FssDescriptor, Long> result = new HashMap<>();
                    resultSet.forEach(() -> {
                        long lastFssStatusTransitionTime = resultSet.getTimeStampAsMillis("lastFssStatusTransitionTime");
                        FssDescriptor fssDescriptor = fssDescriptors.get(resultSet.getLong("fssRowId"));
                        if (fssDescriptor != null)
                            extend(result, fssDescriptor, lastFssStatusTransitionTime);
                    });
                    return result;
                });
    }

    public Map<FssDescriptor, Long> getHeartBeats(final FssDescriptors fssDescriptors) throws SQLException {
        // Unlike the living queries, this one has no time filter: every row is read, including
        // expired ones, and only unresolvable row ids are skipped.
        return dataSource.getLocal().parse(
                "SELECT fssRowId, modificationTime" +
                        " FROM FssStatus",
                resultSet -> {
                    final Map<FssDescriptor, Long> result = new HashMap<>();
                    resultSet.forEach(() -> {
                        long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
                        FssDescriptor fssDescriptor = fssDescriptors.get(resultSet.getLong("fssRowId"));
                        if (fssDescriptor != null)
                            extend(result, fssDescriptor, modificationTime);
                    });
                    return result;
                });
    }

    public long getHeartBeat(FssDescriptor fssDescriptor) throws SQLException {
        // The fallback is 0L, so a zero result cannot tell a missing row apart from a stored epoch
        // time.
        return dataSource.getLocal().parseSingleRow(
                "SELECT modificationTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> resultSet.getTimeStampAsMillis("modificationTime"),
                0L);
    }


    /**
     * Reads localModificationTime, the value the conditional updates below compare against;
     * fallback 0L.
     */
    public long getLocalModificationTime(FssDescriptor fssDescriptor) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                "SELECT localModificationTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> resultSet.getTimeStampAsMillis("localModificationTime"),
                0L);
    }

    public long getLastFssStatusTransitionTime(FssDescriptor fssDescriptor) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastFssStatusTransitionTime" +
                        " FROM FssStatus" +
                        " WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> resultSet.getTimeStampAsMillis("lastFssStatusTransitionTime"),
                0L);
    }

    public void addInitialStatus(final FssDescriptor fssDescriptor, final FssStatus status)
            throws Exception {
        // The new row stamps its transition time with the transaction start time and sets its
        // expiry 864000000 ms later, which is ten days.
        require.notNull(fssDescriptor).notNull(status);
        dataSource.execute(
                "INSERT INTO FssStatus(fssRowId, fssStatus, lastFssStatusTransitionTime, expiryTime)",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", status.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime", statement.getConnection().getTransactionStartTime());
                    statement.setTimestamp("expiryTime", statement.getConnection().getTransactionStartTime() + 864000000L);
                    // Commits inside the lambda, so the insert is committed as part of this call.
                    FewsSqlUtils.commitInsert(statement);
                });
    }

    public long setStatus(FssDescriptor fssDescriptor, FssStatus status) throws Exception {
        // An unconditional status write: it matches only on fssRowId, so it overwrites any current
        // status.
        require.notNull(fssDescriptor).notNull(status);
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", status.getIntId());
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", serviceCurrentTime);
                    // When tryCommitExecuteUpdate reports failure, the sentinel Long.MIN_VALUE is
                    // returned instead of a time, so callers must compare against it.
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return Long.MIN_VALUE;
                    return serviceCurrentTime;
                });
    }

    /**
     * !!! transaction based - commit inside.
     */
    public long tryUpdateSleepingSlotCount(final FssDescriptor fssDescriptor, final long localModificationTime,
                                           final FssStatus from, final FssStatus to)
            throws SQLException {
        // Both states must be sleeping. Only fssStatus is changed, so lastFssStatusTransitionTime
        // keeps its previous value across slot-count changes.
        require.notNull(fssDescriptor).notNull(from).notNull(to).isTrue(from.isSleeping()).isTrue(to.isSleeping());
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=? WHERE fssRowId=? AND fssStatus=? AND localModificationTime=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", to.getIntId());
                    statement.setInt("fssStatus_2", from.getIntId());
                    statement.setTimestamp("localModificationTime_2", localModificationTime);
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return Long.MIN_VALUE;
                    return serviceCurrentTime;
                });
    }

    /**
     * !!! transaction based - commit inside.
     */
    public boolean trySetCommand(final FssDescriptor fssDescriptor, final FssStatus commandSet, final FssStatus commandStatus)
            throws SQLException {
        // Preconditions: the expected current state must be ready, sleeping or suspended after
        // error; the new state must be a command; and FssStatus.sendCommandAllowed must accept the
        // pair.
        require.notNull(fssDescriptor).notNull(commandSet).notNull(commandStatus)
                .isTrue(FssStatus::isReadySleepingOrSuspendedAfterError, commandSet).isTrue(FssStatus::isCommand, commandStatus)
                .isTrue(FssStatus::sendCommandAllowed, commandStatus, commandSet);
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", commandStatus.getIntId());
                    statement.setInt("fssStatus_2", commandSet.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime", statement.getConnection().getTransactionStartTime());
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }

    /**
     * !!! transaction based - commit inside.
     */
    public long tryUpdateStatus(final FssDescriptor fssDescriptor, final long localModificationTime,
                                final FssStatus current, final FssStatus updateTo)
            throws SQLException {
        assert !current.isSleeping() || !updateTo.isSleeping(); // the current is not known in case of ALL slots availability
        // A caller-side DOWN may come from getStatus's expired-heartbeat rule rather than the
        // stored value, so the stored id is read first, with -1 when no row or value is found.
        // This read is a separate call, before the update's own statement.
        final int currentStatusId = current != FssStatus.DOWN ? current.getIntId() : dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", fssDescriptor.getRowId()),
                resultSet -> resultSet.getInt("fssStatus", -1),
                -1);
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus=? AND localModificationTime=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", updateTo.getIntId());
                    statement.setInt("fssStatus_2", currentStatusId);
                    statement.setTimestamp("localModificationTime_2", localModificationTime);
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", serviceCurrentTime);
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return Long.MIN_VALUE;
                    return serviceCurrentTime;
                });
    }

    /**
     * ! does not check localModificationTime of the FSS.
     */
    public boolean tryWakeUp(final FssDescriptor fssDescriptor, final int slotsAvailable) throws SQLException {
        // Guarded only by fssRowId and the status range, with no localModificationTime check.
        // Whether the call succeeds depends on whether the stored status lies inside the inclusive
        // sleeping range.
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    // The new state comes from FssStatus.tryPendingWakeUp for the given slot
                    // count.
                    statement.setInt("fssStatus", FssStatus.tryPendingWakeUp(slotsAvailable).getIntId());
                    // these requirements are needed -> prevents to 'wake up' suspended or other state FSS
                    statement.setInt("fssStatus_2", SLEEPING_NO_SLOTS_AVAILABLE.getIntId());
                    statement.setInt("fssStatus_3", SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime", statement.getConnection().getTransactionStartTime());
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }

    /**
     * ! does not check localModificationTime of the FSS.
     */
    public long tryReleaseSlots(final FssDescriptor fssDescriptor) throws SQLException {
        // The range starts at SLEEPING_ONE_SLOT_AVAILABLE rather than SLEEPING_NO_SLOTS_AVAILABLE.
        // Once the row moves to PENDING_RELEASE_SLOTS it is no longer inside the range, so a
        // second call does not match.
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setInt("fssStatus", PENDING_RELEASE_SLOTS.getIntId());
                    // these requirements are needed -> prevents double release - keep between provides that for processing/errors status no updates performed
                    statement.setInt("fssStatus_2", SLEEPING_ONE_SLOT_AVAILABLE.getIntId());
                    statement.setInt("fssStatus_3", SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());
                    // The transition time is also the success value returned to the caller;
                    // Long.MIN_VALUE means the guarded update did not apply.
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", serviceCurrentTime);
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return Long.MIN_VALUE;
                    return serviceCurrentTime;
                });
    }

    /**
     * Performs the actual heartbeat update only when the local modification time differs at least 3 sec from the DB time.
     *
     * @return localModificationTime when no update was needed, the update time on success, Long.MIN_VALUE on failure
     */
    public long doHeartbeatWhenNeeded(final FssDescriptor fssDescriptor, final long localModificationTime)
            throws SQLException {
        // The tolerance is 100 ms under unit tests and 3000 ms otherwise. It is compared against
        // the absolute difference between server time and the caller's value.
        final long allowedDiffMs = SystemUtils.isUnitTestRunning() ? 100 : 3000;
        // For example, with a server time of 10,000 and a localModificationTime of 8,000, the
        // difference of 2,000 is below 3,000, so the caller's value is returned without touching
        // the database.
        if (Math.abs(dataSource.getCurrentServerTime() - localModificationTime) < allowedDiffMs)
            return localModificationTime; // still fresh in DB
        // do a real update to the DB while needed and does not change the lastStatusTransitionTime
        return dataSource.tryExecute(
                "UPDATE FssStatus SET WHERE fssRowId=? AND localModificationTime=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    statement.setTimestamp("localModificationTime_2", localModificationTime);
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return Long.MIN_VALUE;
                    return serviceCurrentTime; // success so use the update time
                });
    }

    /**
     * Registers the most-recent heartbeat time.
     * !!! transaction based - commit inside.
     * @return transaction start time of the update in the real DB time
     */
    public long doHeartbeat(final FssDescriptor fssDescriptor) throws SQLException {
        // No status or localModificationTime guard applies, and commitUpdate is used rather than
        // tryCommitExecuteUpdate, so there is no Long.MIN_VALUE failure sentinel on this path.
        return dataSource.tryExecute(
                "UPDATE FssStatus SET WHERE fssRowId=?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    long serviceCurrentTime = statement.getConnection().getTransactionStartTime();
                    FewsSqlUtils.commitUpdate(statement);
                    return serviceCurrentTime; // success so use the update time
                });
    }

    /**
     * Ensures that the expiryTime is minimal at the given time
     * !!! transaction based - commit inside.
     */
    public void ensureMinimalExpiryTime(final FssDescriptor fssDescriptor, final long excpiryTime)
            throws SQLException {
        // The expiry is only raised, never lowered: rows whose expiryTime is already at or after
        // the given time are left alone.
        dataSource.execute(
                "UPDATE FssStatus SET expiryTime=? WHERE fssRowId=? AND expiryTime<?",
                statement -> {
                    statement.setLong("fssRowId", fssDescriptor.getRowId());
                    // The stored value becomes the threshold plus 86400000 ms, one day. For
                    // example, with a threshold of T and a stored expiry of T-1, the new expiry is
                    // T plus one day.
                    statement.setTimestamp("expiryTime", excpiryTime + 86400000L);
                    statement.setTimestamp("expiryTime_2", excpiryTime);
                    // The boolean from tryCommitExecuteUpdate is discarded, so callers get no
                    // signal whether a row was raised.
                    FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }
}
