/*
 * Reads and writes rows of the FssStatus table, one row per descriptor keyed by fssRowId, holding
 * a status code and several timestamps. Reads go through the data source's local handle, and
 * writes go through execute or tryExecute. Most times are taken from the connection's transaction
 * start, so comparisons use the database transaction clock. Status changes are guarded
 * compare-and-set updates: the WHERE clause must still match an expected status or
 * localModificationTime. On success they return the transaction start time; on a miss they return
 * Long.MIN_VALUE or false. Row lookups fall back to a fixed default when no row matches.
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;

import static nl.ixvodex.util.Arguments.require;

public class FssStatusTable {
    /**
     * A status row counts as alive only while its modificationTime is within this many
     * milliseconds, five minutes, of the transaction start.
     */
    private static final long NO_HEARTBEAT_TIMEOUT = 300000L;
    private static final long ONE_DAY_MILLIS = 86400000L;

    private final ExtendedDataSource dataSource;

    public FssStatusTable(ExtendedDataSource dataSource) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    public FssStatus getStatus(FssDescriptor fssDescriptor) throws SQLException {
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, modificationTime FROM FssStatus WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>)
                        (s) -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                (Function<ExtendedResultSet, FssStatus>)
                        (s) -> {
                            // A code that FssStatus does not recognise falls back to the
                            // UNKNOWN_STATUS_CODE entry rather than failing.
                            FssStatus fssStatus = FssStatus.get(s.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                            assert !fssStatus.isVirtual();

                            long statusModificationTimeMillis = s.getTimeStampAsMillis("modificationTime");
                            // Down statuses are reported as stored even when stale. Any other
                            // status whose modificationTime is older than transaction start minus
                            // 300000 becomes NO_HEARTBEAT. Example: start 1,000,000 gives cutoff
                            // 700,000, so a row modified at 650,000 reads as NO_HEARTBEAT. A row
                            // modified exactly at the cutoff still counts as alive.
                            if (!fssStatus.isDown() && statusModificationTimeMillis < s.getStatement().getConnection().getTransactionStartTime() - NO_HEARTBEAT_TIMEOUT)
                                return FssStatus.NO_HEARTBEAT;
                            else
                                return fssStatus;
                        },
                FssStatus.NO_HEARTBEAT);
    }

    /**
     * Unlike getStatus, never replaces the stored status with NO_HEARTBEAT. When no row matches,
     * previousStatus is returned unchanged and the receiver is not called.
     */
    public FssStatus getStatusSkipHeartbeatCheck(FssDescriptor fssDescriptor, FssStatus previousStatus, LongConsumer<Exception> fssExpiryTimeReceiver) throws Exception {
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, expiryTime FROM FssStatus WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>)
                        s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                (Function<ExtendedResultSet, FssStatus>)
                        s -> {
                            // The expiry time is passed on before the status is decoded, so the
                            // receiver sees it whenever a row exists.
                            fssExpiryTimeReceiver.accept(s.getTimeStampAsMillis("expiryTime"));

                            FssStatus status = FssStatus.get(s.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                            assert !status.isVirtual();
                            return status;
                        },
                previousStatus);
    }

    /**
     * A missing row is reported as STATUS_DELETED. This overload does not assert that the stored
     * status is non-virtual.
     */
    public FssStatus getStatusSkipHeartbeatCheck(FssDescriptor fssDescriptor) throws Exception {
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus FROM FssStatus WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>)
                        s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                (Function<ExtendedResultSet, FssStatus>)
                        s -> FssStatus.get(s.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE),
                FssStatus.STATUS_DELETED);
    }

    /**
     * Long.MIN_VALUE is returned when no row matches, which sets "no row" apart from any real
     * timestamp. The similar getLastFssStatusTransitionTime returns 0 in that case.
     */
    public long getStatusTransitionTime(FssDescriptor fssDescriptor) throws SQLException {
        require.notNull(fssDescriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastFssStatusTransitionTime FROM FssStatus WHERE fssRowId=?",
                (Consumer<ExtendedPreparedStatement>) s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                (Function<ExtendedResultSet, Long>) s -> s.getTimeStampAsMillis("lastFssStatusTransitionTime"),
                Long.MIN_VALUE);
    }

    /**
     * Scans every row rather than one descriptor, and applies the heartbeat rule with the caller's
     * timeout instead of NO_HEARTBEAT_TIMEOUT. Rows whose fssRowId is not among fssDescriptors are
     * ignored.
     */
    public Map<FssDescriptor, FssStatus> getAll(final FssDescriptors fssDescriptors,
                                                final long fsHeartBeatTimeout,
                                                final boolean skipDownAcknowledged) throws Exception {
        return dataSource
                .getLocal()
                .parse("SELECT fssRowId, fssStatus, modificationTime FROM FssStatus",
                        (ExtendedResultSet s) -> {
                            final Map<FssDescriptor, FssStatus> result = new HashMap<>();
                            s.forEach(
                                    () -> {
                                        FssStatus fssStatus = FssStatus.get(s.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                                        long statusModificationTimeMillis = s.getTimeStampAsMillis("modificationTime");
                                        long rowId = s.getLong("fssRowId");

                                        assert !fssStatus.isVirtual();

                                        // The heartbeat substitution runs before the
                                        // down-acknowledged filter. The filter therefore tests the
                                        // substituted status: a stale row is judged as
                                        // NO_HEARTBEAT, not by its stored code.
                                        if (!fssStatus.isDown() && statusModificationTimeMillis < s.getStatement().getConnection().getTransactionStartTime() - fsHeartBeatTimeout) {
                                            fssStatus = FssStatus.NO_HEARTBEAT;
                                        }

                                        // Returning from the per-row lambda skips only this row;
                                        // the scan goes on with the next one.
                                        if (skipDownAcknowledged && fssStatus.isDownAcknowledged()) {
                                            return;
                                        }
                                        FssDescriptor fewsRuntime = fssDescriptors.get(rowId);
                                        if (fewsRuntime != null) {
                                            CollectionUtils.extend(result, fewsRuntime, fssStatus);
                                        }
                                    });
                            return result;
                        });
    }

    /**
     * Returns the statuses of the rows with a recent heartbeat (modification time within the no-heartbeat timeout),
     * skipping down-acknowledged statuses.
     */
    public Map<FssDescriptor, FssStatus> getAllWithHeartbeat(final FssDescriptors fssDescriptors) throws Exception {
        // The staleness filter runs in SQL with a strict greater-than. A row modified exactly at
        // transaction start minus 300000 is excluded here, yet getStatus treats it as alive. Down
        // rows get no exemption here, so stale down rows are dropped entirely.
        return dataSource
                .getLocal()
                .parse("SELECT fssRowId, fssStatus FROM FssStatus WHERE modificationTime>?",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> s.setTimestamp("modificationTime", s.getConnection().getTransactionStartTime() - NO_HEARTBEAT_TIMEOUT),
                        (ExtendedResultSet s) -> {
                            final Map<FssDescriptor, FssStatus> result = new HashMap<>();
                            s.forEach(
                                    () -> {
                                        FssStatus status = FssStatus.get(s.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                                        assert !status.isVirtual();

                                        // Unlike getAll, the down-acknowledged filter is always
                                        // applied.
                                        if (status.isDownAcknowledged()) {
                                            return;
                                        }
                                        FssDescriptor fewsRuntime = fssDescriptors.get(s.getLong("fssRowId"));
                                        if (fewsRuntime != null) {
                                            CollectionUtils.extend(result, fewsRuntime, status);
                                        }
                                    });
                            return result;
                        });
    }

    /**
     * Uses the same modificationTime window as getAllWithHeartbeat, but returns each live row's
     * last status transition time instead of its status.
     */
    public Map<FssDescriptor,Long> getLastFssStatusTransitionTimeLiving(final FssDescriptors fssDescriptors) throws SQLException {
        return dataSource
                .getLocal()
                .parse("SELECT fssRowId, lastFssStatusTransitionTime FROM FssStatus WHERE modificationTime>?",
                (Consumer<ExtendedPreparedStatement>)
                        s -> s.setTimestamp("modificationTime", s.getConnection().getTransactionStartTime() - NO_HEARTBEAT_TIMEOUT),
                (ExtendedResultSet s) -> {
                    final Map<FssDescriptor, Long> result = new HashMap<>();
                    s.forEach(() -> {
                                // The value read is lastFssStatusTransitionTime, even though the
                                // variable name suggests modificationTime.
                                long modificationTimeMillis = s.getTimeStampAsMillis("lastFssStatusTransitionTime");
                                FssDescriptor descriptor = fssDescriptors.get(s.getLong("fssRowId"));
                                if (descriptor != null) {
                                    CollectionUtils.extend(result, descriptor, modificationTimeMillis);
                                }
                            });
                    return result;
                });
    }

    /**
     * Returns the raw modificationTime of every row known to fssDescriptors, without any staleness
     * filtering.
     */
    public Map<FssDescriptor,Long> getHeartBeats(final FssDescriptors fssDescriptors) throws SQLException {
        return dataSource
                .getLocal()
                .parse("SELECT fssRowId, modificationTime FROM FssStatus",
                        s -> {
                            final Map<FssDescriptor, Long> result = new HashMap<>();
                            s.forEach(() -> {
                                long modificationTimeMillis = s.getTimeStampAsMillis("modificationTime");
                                FssDescriptor descriptor = fssDescriptors.get(s.getLong("fssRowId"));
                                if (descriptor != null) {
                                    CollectionUtils.extend(result, descriptor, modificationTimeMillis);
                                }
                            });
                            return result;
                        });
    }

    /**
     * Returns 0 when the descriptor has no row.
     */
    public long getHeartBeat(final FssDescriptor fssDescriptor) throws SQLException {
        return dataSource
                .getLocal()
                .parseSingleRow("SELECT modificationTime FROM FssStatus WHERE fssRowId=?",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                        s -> s.getTimeStampAsMillis("modificationTime"),
                        0L);
    }

    /**
     * This value is the token that the guarded updates below compare against
     * localModificationTime. Returns 0 when no row exists.
     */
    public long getLocalModificationTime(final FssDescriptor fssDescriptor) throws Exception {
        return dataSource
                .getLocal()
                .parseSingleRow("SELECT localModificationTime FROM FssStatus WHERE fssRowId=?",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                        s -> s.getTimeStampAsMillis("localModificationTime"),
                        0L);
    }

    /**
     * @return last status transition time, in millis.
     */
    public long getLastFssStatusTransitionTime(final FssDescriptor fssDescriptor) throws Exception {
        return dataSource
                .getLocal()
                .parseSingleRow("SELECT lastFssStatusTransitionTime FROM FssStatus WHERE fssRowId=?",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                        s -> s.getTimeStampAsMillis("lastFssStatusTransitionTime"),
                        0L);
    }

    /**
     * Both the transition time and the initial expiry are derived from the same transaction start.
     * The expiry is ten days later: 10 × 86,400,000 = 864,000,000 ms.
     */
    public void addInitialStatus(FssDescriptor fssDescriptor, FssStatus status) throws Exception {
        require.notNull(fssDescriptor).notNull(status);
        dataSource
                .execute("INSERT INTO FssStatus(fssRowId, fssStatus, lastFssStatusTransitionTime, expiryTime)",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> {
                                    s.setLong("fssRowId", fssDescriptor.getRowId());
                                    s.setInt("fssStatus", status.getIntId());
                                    s.setTimestamp("lastFssStatusTransitionTime", s.getConnection().getTransactionStartTime());
                                    s.setTimestamp("expiryTime", s.getConnection().getTransactionStartTime() + 10 * ONE_DAY_MILLIS);
                                    FewsSqlUtils.commitInsert(s);
                                });
    }

    /**
     * Unconditional update: the row's current status is not checked. Returns the transaction
     * start, which is also the stored transition time, when the commit reports success, and
     * Long.MIN_VALUE otherwise.
     */
    public long setStatus(FssDescriptor fssDescriptor, FssStatus fssStatus) throws Exception {
        require.notNull(fssDescriptor).notNull(fssStatus);
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=?",
                        (Function<ExtendedPreparedStatement, Long>)
                                s -> {
                                    s.setLong("fssRowId", fssDescriptor.getRowId());
                                    s.setInt("fssStatus", fssStatus.getIntId());
                                    long transactionStartTime = s.getConnection().getTransactionStartTime();
                                    s.setTimestamp("lastFssStatusTransitionTime", transactionStartTime);
                                    if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                                        return transactionStartTime;
                                    else
                                        return Long.MIN_VALUE;
                                });
    }

    /**
     * Only for moves between two sleeping statuses, as the require chain enforces. It does not
     * touch lastFssStatusTransitionTime, so a sleeping slot-count change is not recorded as a
     * status transition.
     */
    public long tryUpdateSleepingSlotCount(FssDescriptor fssDescriptor, long localModificationTime, FssStatus oldStatus, FssStatus newStatus) throws SQLException {
        require
            .notNull(fssDescriptor)
            .notNull(oldStatus).notNull(newStatus)
            .isTrue(oldStatus.isSleeping())
            .isTrue(newStatus.isSleeping());

        // The row changes only if it still holds oldStatus and the caller's localModificationTime.
        // A concurrent writer that changed either makes this return Long.MIN_VALUE.
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=? WHERE fssRowId=? AND fssStatus=? AND localModificationTime=?",
                (Function<ExtendedPreparedStatement, Long>)
                        s -> {
                            s.setLong("fssRowId", fssDescriptor.getRowId());
                            s.setInt("fssStatus", newStatus.getIntId());
                            // fssStatus_2 binds the expected old status in the WHERE clause,
                            // separate from the new value in SET.
                            s.setInt("fssStatus_2", oldStatus.getIntId());
                            s.setTimestamp("localModificationTime_2", localModificationTime);
                            long transactionStartTime = s.getConnection().getTransactionStartTime();
                            if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                                return transactionStartTime;
                            else
                                return Long.MIN_VALUE;
                        });
    }

    /**
     * The expected status must be ready, sleeping or suspended after error. The command must be a
     * command status that sendCommandAllowed permits from that state. Unlike tryUpdateStatus, the
     * guard compares only the status, not localModificationTime.
     */
    public boolean trySetCommand(FssDescriptor fssDescriptor, FssStatus expectedStatus, FssStatus command) throws SQLException {
        require
                .notNull(fssDescriptor)
                .notNull(expectedStatus).notNull(command)
                .isTrue(FssStatus::isReadySleepingOrSuspendedAfterError, expectedStatus)
                .isTrue(FssStatus::isCommand, command)
                .isTrue(FssStatus::sendCommandAllowed, command, expectedStatus)
        ;
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus=?",
                (Function<ExtendedPreparedStatement, Boolean>)
                        s -> {
                            s.setLong("fssRowId", fssDescriptor.getRowId());
                            s.setInt("fssStatus", command.getIntId());
                            s.setInt("fssStatus_2", expectedStatus.getIntId());
                            s.setTimestamp("lastFssStatusTransitionTime", s.getConnection().getTransactionStartTime());

                            return FewsSqlUtils.tryCommitExecuteUpdate(s);
                        });
    }

    public long tryUpdateStatus(FssDescriptor fssDescriptor, long localModificationTime, FssStatus oldStatus, FssStatus newStatus) throws Exception {
        // Sleeping-to-sleeping changes belong to tryUpdateSleepingSlotCount, which leaves the
        // transition time alone. A virtual status is never stored.
        assert !oldStatus.isSleeping() || !newStatus.isSleeping();
        assert !newStatus.isVirtual();

        // a virtual old status has no id of its own, so the stored status is used instead
        int oldStatusId = oldStatus.isVirtual()
                ? dataSource
                .getLocal()
                .parseSingleRow(
                        "SELECT fssStatus FROM FssStatus WHERE fssRowId=?",
                        (Consumer<ExtendedPreparedStatement>)
                                s -> s.setLong("fssRowId", fssDescriptor.getRowId()),
                        s -> s.getInt("fssStatus", -1),
                        -1)
                : oldStatus.getIntId();

        // This is a compare-and-set on both the status id and localModificationTime. On success
        // the stored transition time and the returned value are the same transaction start;
        // otherwise the result is Long.MIN_VALUE.
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus=? AND localModificationTime=?",
                (Function<ExtendedPreparedStatement, Long>)
                        s -> {
                            s.setLong("fssRowId", fssDescriptor.getRowId());
                            s.setInt("fssStatus", newStatus.getIntId());
                            s.setInt("fssStatus_2", oldStatusId);
                            s.setTimestamp("localModificationTime_2", localModificationTime);
                            long transactionStartTime = s.getConnection().getTransactionStartTime();
                            s.setTimestamp("lastFssStatusTransitionTime", transactionStartTime);
                            if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                                return transactionStartTime;
                            else
                                return Long.MIN_VALUE;
                        });
    }

    /**
     * The pending wake-up status comes from the caller's currentStatus, not from the stored value.
     * The update applies only while the stored status id lies within the inclusive BETWEEN range
     * from SLEEPING_NO_SLOTS_AVAILABLE to SLEEPING_ALL_SLOTS_AVAILABLE.
     */
    public boolean tryWakeUp(FssDescriptor fssDescriptor, int currentStatus) throws SQLException {
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                (Function<ExtendedPreparedStatement, Boolean>)
                        s -> {
                            s.setLong("fssRowId", fssDescriptor.getRowId());
                            int pendingWakeUp = FssStatus.tryPendingWakeUp(currentStatus).getIntId();
                            s.setInt("fssStatus", pendingWakeUp);
                            s.setInt("fssStatus_2", FssStatus.SLEEPING_NO_SLOTS_AVAILABLE.getIntId());
                            s.setInt("fssStatus_3", FssStatus.SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());

                            long transactionStartTime = s.getConnection().getTransactionStartTime();
                            s.setTimestamp("lastFssStatusTransitionTime", transactionStartTime);
                            // Returns true only when tryCommitExecuteUpdate reports that the
                            // guarded update took effect.
                            if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                                return true;
                            else
                                return false;
                        });
    }

    /**
     * Same pattern as tryWakeUp, but the lower bound of the range is SLEEPING_ONE_SLOT_AVAILABLE,
     * and the target is always PENDING_RELEASE_SLOTS. Returns the transaction start on success and
     * Long.MIN_VALUE otherwise.
     */
    public long tryReleaseSlots(FssDescriptor fssDescriptor) throws SQLException {
        return dataSource.tryExecute("UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                (Function<ExtendedPreparedStatement, Long>)
                        s -> {
                            s.setLong("fssRowId", fssDescriptor.getRowId());
                            s.setInt("fssStatus", FssStatus.PENDING_RELEASE_SLOTS.getIntId());
                            s.setInt("fssStatus_2", FssStatus.SLEEPING_ONE_SLOT_AVAILABLE.getIntId());
                            s.setInt("fssStatus_3", FssStatus.SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());

                            long transactionStartTime = s.getConnection().getTransactionStartTime();
                            s.setTimestamp("lastFssStatusTransitionTime", transactionStartTime);
                            if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                                return transactionStartTime;
                            else
                                return Long.MIN_VALUE;
                        });
    }

    public long doHeartbeatWhenNeeded(FssDescriptor fssDescriptor, long localModificationTime) throws Exception {
        // A heartbeat is skipped when the server time is within 3000 ms of the last local
        // modification, or 100 ms under unit tests. The absolute difference covers skew in either
        // direction. Example: server 10,000 and local 8,500 differ by 1,500, so 8,500 is returned
        // with no database write.
        long minDeltaMs = SystemUtils.isUnitTestRunning() ? 100 : 3000;
        if (Math.abs(dataSource.getCurrentServerTime() - localModificationTime) < minDeltaMs)
            return localModificationTime;

        // The write happens only if localModificationTime still equals the caller's token. The new
        // transaction start becomes the caller's next token, and Long.MIN_VALUE signals that
        // another writer got there first.
        return dataSource.tryExecute("UPDATE FssStatus SET WHERE fssRowId=? AND localModificationTime=?",
                (Function<ExtendedPreparedStatement, Long>)
                    s -> {
                        s.setLong("fssRowId", fssDescriptor.getRowId());
                        s.setTimestamp("localModificationTime_2", localModificationTime);
                        long transactionStartTime = s.getConnection().getTransactionStartTime();
                        if (FewsSqlUtils.tryCommitExecuteUpdate(s))
                            return transactionStartTime;
                        else
                            return Long.MIN_VALUE;
                    });
    }

    /**
     * Only raises the expiry, never lowers it. A row already at or beyond the minimum is
     * untouched. A lower one is moved a full day past the minimum, so it need not be raised again
     * soon. Example: a minimum of 1,000,000 stores 87,400,000.
     */
    public void ensureMinimalExpiryTime(FssDescriptor fssDescriptor, long minimumStatusExpiryTime) throws SQLException {
        dataSource
                .execute("UPDATE FssStatus SET expiryTime=? WHERE fssRowId=? AND expiryTime<?",
                        (Consumer<ExtendedPreparedStatement>)
                            s -> {
                                s.setLong("fssRowId", fssDescriptor.getRowId());
                                s.setTimestamp("expiryTime", minimumStatusExpiryTime + ONE_DAY_MILLIS);
                                s.setTimestamp("expiryTime_2", minimumStatusExpiryTime);
                                FewsSqlUtils.tryCommitExecuteUpdate(s);
                        });
    }
}
