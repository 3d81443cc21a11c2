/*
 * Reads and writes rows of the FssStatus table, one row per descriptor row id, using the data
 * source's local connection for queries and tryExecute or execute for updates. Reads compare each
 * row's modificationTime with the connection's transaction start time and report NO_HEARTBEAT once
 * it is too old, unless the status is down. Most updates are conditional: they match on an
 * expected status, on the exact modificationTime the caller passes as heartbeat, or on a status
 * code range. When no row matches, they return false or Long.MIN_VALUE instead of throwing. The
 * heartbeat-guarded updates return the value the code reports as the new modification time, for
 * the caller's next guarded call.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.LongConsumer;

import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_RELEASE_SLOTS;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_ALL_SLOTS_AVAILABLE;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_NO_SLOTS_AVAILABLE;
import static nl.ixvodex.fews.common.mc.FssStatus.SLEEPING_ONE_SLOT_AVAILABLE;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitInsert;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseable;

/**
 * Holds no state besides the data source, so each call opens its own statement, and concurrent
 * writers are kept apart only by the WHERE conditions of the updates.
 */
public final class FssStatusTable {
    /**
     * Milliseconds in one minute, so 5 * MINUTES is 300,000 ms.
     */
    private static final long MINUTES = 60000L;
    private static final long MILLIS_PER_DAY = 86400000L;
    /**
     * Age limit used by getStatus, which reports NO_HEARTBEAT once modificationTime is older than
     * this. getAll takes its own limit as an argument instead.
     */
    private static final long HEARTBEAT_EXPIRY_TIME = 5 * MINUTES;
    /**
     * Used by getAllWithHeartbeat both as the age limit for rows not yet tracked and as the length
     * of each tracking Timeout.
     */
    private static final long NO_HEARTBEAT_EXPIRY_TIME = 5 * MINUTES;

    private final ExtendedDataSource dataSource;

    public FssStatusTable(final ExtendedDataSource dataSource) {
        require.notNull(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Returns NO_HEARTBEAT when no row exists. For a non-down status with a transaction start of
     * 1,000,000,000 and a modificationTime of 999,600,000, the age is 400,000 ms, more than
     * 300,000, so the result is NO_HEARTBEAT.
     */
    public FssStatus getStatus(final FssDescriptor descriptor) throws SQLException {
        require.notNull(descriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, modificationTime FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> {
                    final FssStatus status = FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                    assert status == FssStatus.UNKNOWN_STATUS_CODE || !status.isVirtual();
                    final long heartbeat = resultSet.getRequiredTimeStampAsMillis("modificationTime");
                    // The transaction start time of the connection that ran the query is the
                    // reference clock, so ages are measured against database-side time rather than
                    // the local clock.
                    final ExtendedConnection connection = ignoreCloseable(ignoreCloseable((ExtendedStatement) resultSet.getStatement()).getConnection());
                    return !status.isDown() && heartbeat < connection.getTransactionStartTime() - HEARTBEAT_EXPIRY_TIME ? FssStatus.NO_HEARTBEAT : status;
                }, FssStatus.NO_HEARTBEAT);
    }

    /**
     * The receiver gets the row's expiryTime before the status is parsed. It is called only when a
     * row exists; otherwise dflt is returned and the receiver is never called.
     */
    public FssStatus getStatusSkipHeartbeatCheck(final FssDescriptor descriptor, final FssStatus dflt, final LongConsumer<Exception> expiryTimeReceiver) throws Exception {
        require.notNull(descriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus, expiryTime FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> {
                    expiryTimeReceiver.accept(resultSet.getRequiredTimeStampAsMillis("expiryTime"));
                    final FssStatus status = FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                    assert status.isVirtual() == false;
                    return status;
                }, dflt);
    }

    /**
     * Unlike the overload above, a missing row yields STATUS_DELETED, and no heartbeat age check
     * is made.
     */
    public FssStatus getStatusSkipHeartbeatCheck(final FssDescriptor descriptor) throws Exception {
        require.notNull(descriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> FssStatus.get(resultSet.getInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE), FssStatus.STATUS_DELETED);
    }

    /**
     * Returns Long.MIN_VALUE when the row is missing, which differs from
     * getLastFssStatusTransitionTime below, which returns 0L.
     */
    public long getStatusTransitionTime(final FssDescriptor descriptor) throws SQLException {
        require.notNull(descriptor);
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastFssStatusTransitionTime FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> resultSet.getTimeStampAsMillis("lastFssStatusTransitionTime"), Long.MIN_VALUE);
    }

    /**
     * Scans the whole table and keeps only rows whose row id is known to descriptors. The
     * heartbeat age test uses the caller's limit and runs before the down-acknowledged filter.
     */
    public Map<FssDescriptor, FssStatus> getAll(final FssDescriptors descriptors, final long heartBeatExpiryTime, final boolean ignoreDownAcknowledged)
            throws Exception {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, fssStatus, modificationTime FROM FssStatus",
                statement -> statement.setFetchSize(0),
                resultSet -> {
                    final Map<FssDescriptor, FssStatus> statuses = new HashMap<>();
                    resultSet.forEach(() -> {
                        FssStatus status = FssStatus.get(resultSet.getRequiredInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                        final long heartbeat = resultSet.getRequiredTimeStampAsMillis("modificationTime");
                        final long fssRowId = resultSet.getRequiredLong("fssRowId");
                        assert !status.isVirtual();
                        final ExtendedConnection connection = ignoreCloseable(ignoreCloseable((ExtendedStatement) resultSet.getStatement()).getConnection());
                        // Down statuses are never replaced by NO_HEARTBEAT, so a stopped row keeps
                        // showing why it stopped, however old its heartbeat is.
                        if (!status.isDown() && heartbeat < connection.getTransactionStartTime() - heartBeatExpiryTime) {
                            status = FssStatus.NO_HEARTBEAT;
                        }
                        // Because NO_HEARTBEAT has already replaced stale non-down statuses, this
                        // filter can drop a row only when its stored status is down-acknowledged.
                        if (ignoreDownAcknowledged && status.isDownAcknowledged()) {
                            return;
                        }
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor != null) {
                            extend(statuses, descriptor, status);
                        }
                    });
                    return statuses;
                });
    }

    /**
     * Tracks heartbeat progress across calls. descriptorHeartbeats maps each descriptor to the
     * last modificationTime seen and a Timeout started when that value last changed. The map is
     * rewritten with this call's results, so it must be passed again unchanged on the next call.
     */
    public Map<FssDescriptor, FssStatus> getAllWithHeartbeat(final FssDescriptors descriptors,
                                                             final Map<FssDescriptor, Box<Long, Timeout>> descriptorHeartbeats) throws Exception {
        // New entries collect here and are copied into descriptorHeartbeats only after every row
        // is processed. If the query throws, the caller's map stays as it was.
        final HashMap<FssDescriptor, Box<Long, Timeout>> receiver = new HashMap<>();
        return dataSource.getLocal().parse(
                "SELECT fssRowId, fssStatus, modificationTime FROM FssStatus WHERE localModificationTime>?",
                ps -> {
                    // Only rows modified locally within the last 3 * 5 minutes, which is 900,000
                    // ms, before the transaction start are read.
                    ps.setTimestamp("localModificationTime", ignoreCloseable(ps.getConnection()).getTransactionStartTime() - 3 * 5 * MINUTES);
                    ps.setFetchSize(0);
                },
                resultSet -> {
                    final long currentTime = ignoreCloseable(ignoreCloseable((ExtendedStatement) resultSet.getStatement()).getConnection()).getTransactionStartTime();
                    final Map<FssDescriptor, FssStatus> statuses = new HashMap<>();
                    resultSet.forEach(() -> {
                        final long fssRowId = resultSet.getRequiredLong("fssRowId");
                        final long modificationTime = resultSet.getRequiredTimeStampAsMillis("modificationTime");
                        final FssStatus status = FssStatus.get(resultSet.getRequiredInt("fssStatus"), FssStatus.UNKNOWN_STATUS_CODE);
                        assert !status.isVirtual();
                        if (status.isDownAcknowledged()) {
                            return;
                        }
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor == null) {
                            return;
                        }
                        final Box<Long, Timeout> heartbeat = descriptorHeartbeats.get(descriptor);
                        // A descriptor not tracked yet is accepted only if its heartbeat is at
                        // most 5 minutes old. Rows that are already stale stay out.
                        if (heartbeat == null && currentTime - modificationTime > NO_HEARTBEAT_EXPIRY_TIME) {
                            return;
                        }
                        // When modificationTime is unchanged since the last call, the heartbeat
                        // has not moved. Its existing Timeout is kept, and once that Timeout
                        // expires the descriptor is dropped. A changed value starts a fresh
                        // 5-minute Timeout.
                        final boolean isSameModificationTime = heartbeat != null && modificationTime == heartbeat.getObject0();
                        if (isSameModificationTime && heartbeat.getObject1().isExpired()) {
                            return;
                        }
                        // Example: the first call sees modificationTime T and starts a Timeout.
                        // Later calls still seeing T reuse it. About 5 minutes later it expires
                        // and the row is skipped. On the following call the entry is gone and the
                        // age test above keeps it out.
                        final Timeout timeout = isSameModificationTime ? heartbeat.getObject1() : Timeout.start(NO_HEARTBEAT_EXPIRY_TIME);
                        extend(receiver, descriptor, new Box<>(modificationTime, timeout));
                        extend(statuses, descriptor, status);
                    });
                    // Descriptors skipped this call lose their entry, so a heartbeat that resumes
                    // is treated as newly seen.
                    descriptorHeartbeats.clear();
                    descriptorHeartbeats.putAll(receiver);
                    return statuses;
                });
    }

    /**
     * Only rows whose modificationTime lies within 5 minutes of the transaction start are
     * included, so descriptors without a recent heartbeat are absent from the result.
     */
    public Map<FssDescriptor, Long> getLastFssStatusTransitionTimeLiving(final FssDescriptors descriptors) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, lastFssStatusTransitionTime FROM FssStatus WHERE modificationTime>?",
                statement -> {
                    statement.setTimestamp("modificationTime", ignoreCloseable(statement.getConnection()).getTransactionStartTime() - MINUTES * 5);
                    statement.setFetchSize(0);
                },
                resultSet -> {
                    final Map<FssDescriptor, Long> map = new HashMap<>();
                    resultSet.forEach(() -> {
                        final long statusTransitionTime = resultSet.getTimeStampAsMillis("lastFssStatusTransitionTime");
                        final long fssRowId = resultSet.getLong("fssRowId");
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor != null) {
                            extend(map, descriptor, statusTransitionTime);
                        }
                    });
                    return map;
                });
    }

    /**
     * Unlike the other full scans, this one leaves the fetch size at the framework's default.
     */
    public Map<FssDescriptor, Long> getHeartBeats(final FssDescriptors descriptors) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, modificationTime FROM FssStatus",
                resultSet -> {
                    final Map<FssDescriptor, Long> map = new HashMap<>();
                    resultSet.forEach(() -> {
                        final long modificationTime = resultSet.getRequiredTimeStampAsMillis("modificationTime");
                        final long fssRowId = resultSet.getRequiredLong("fssRowId");
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor != null) {
                            extend(map, descriptor, modificationTime);
                        }
                    });
                    return map;
                });
    }

    /**
     * Uses the non-required getInt, so the value stored for a row with a null progressPercentage
     * depends on that accessor.
     */
    public Map<FssDescriptor, Integer> getProgressPercentages(final FssDescriptors descriptors) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, progressPercentage FROM FssStatus",
                statement -> statement.setFetchSize(0),
                resultSet -> {
                    final Map<FssDescriptor, Integer> map = new HashMap<>();
                    resultSet.forEach(() -> {
                        final int progressPercentage = resultSet.getInt("progressPercentage");
                        final long fssRowId = resultSet.getLong("fssRowId");
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor != null) {
                            extend(map, descriptor, progressPercentage);
                        }
                    });
                    return map;
                });
    }

    public Map<FssDescriptor, Integer> getWorkflowNodeIndices(final FssDescriptors descriptors) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT fssRowId, workflowNodeIndex FROM FssStatus",
                statement -> statement.setFetchSize(0),
                resultSet -> {
                    final Map<FssDescriptor, Integer> map = new HashMap<>();
                    resultSet.forEach(() -> {
                        final int workflowNodeIndex = resultSet.getInt("workflowNodeIndex");
                        final long fssRowId = resultSet.getLong("fssRowId");
                        final FssDescriptor descriptor = descriptors.get(fssRowId);
                        if (descriptor != null) {
                            extend(map, descriptor, workflowNodeIndex);
                        }
                    });
                    return map;
                });
    }

    /**
     * Returns 0L when the descriptor has no row.
     */
    public long getHeartBeat(final FssDescriptor descriptor) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                "SELECT modificationTime FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> resultSet.getRequiredTimeStampAsMillis("modificationTime"), 0L);
    }

    public long getLastFssStatusTransitionTime(final FssDescriptor descriptor) throws Exception {
        return dataSource.getLocal().parseSingleRow(
                "SELECT lastFssStatusTransitionTime FROM FssStatus WHERE fssRowId=?",
                statement -> statement.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> resultSet.getRequiredTimeStampAsMillis("lastFssStatusTransitionTime"), 0L);
    }

    /**
     * Sets expiryTime 10 days past the transaction start, MILLIS_PER_DAY * 10 = 864,000,000 ms.
     * The global row id is taken on the same connection. The returned transaction start time
     * equals the stored lastFssStatusTransitionTime.
     */
    public long addInitialStatus(final FssDescriptor descriptor, final FssStatus status) throws Exception {
        require.notNull(descriptor).notNull(status);
        return dataSource.tryExecute("INSERT INTO FssStatus(fssRowId, fssStatus, lastFssStatusTransitionTime, expiryTime, globalRowId)",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", status.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime", connection.getTransactionStartTime());
                    statement.setTimestamp("expiryTime", connection.getTransactionStartTime() + MILLIS_PER_DAY * 10);
                    statement.setLong("globalRowId", Sequences.getNewGlobalRowId(statement.getConnection()));
                    commitInsert(statement);
                    return connection.getTransactionStartTime();
                });
    }

    /**
     * Overwrites the status whatever it currently is. It returns the transition time written, or
     * Long.MIN_VALUE when no row has this row id.
     */
    public long setStatus(final FssDescriptor descriptor, final FssStatus status) throws Exception {
        require.notNull(descriptor).notNull(status);
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", status.getIntId());
                    final long now = connection.getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", now);
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement) ? now : Long.MIN_VALUE;
                });
    }

    /**
     * Both statuses must be sleeping ones. The update applies only if the row still holds
     * expectedStatus and its modificationTime equals heartbeat, so a concurrent change makes it
     * return Long.MIN_VALUE. lastFssStatusTransitionTime is left untouched.
     */
    public long tryUpdateSleepingSlotCount(final FssDescriptor descriptor, final long heartbeat,
                                           final FssStatus expectedStatus, final FssStatus newStatus)
            throws SQLException {
        require.notNull(descriptor).notNull(expectedStatus).notNull(newStatus).isTrue(expectedStatus.isSleeping()).isTrue(newStatus.isSleeping());
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=? WHERE fssRowId=? AND fssStatus=? AND modificationTime=?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", newStatus.getIntId());
                    statement.setInt("fssStatus_2", expectedStatus.getIntId());
                    // The name of the modificationTime placeholder depends on which parameter
                    // names the statement exposes, so the code binds whichever of the two suffixed
                    // names is present.
                    statement.setTimestamp(statement.getParameterNames().contains("modificationTime_3")
                            ? "modificationTime_3"
                            : "modificationTime_2", heartbeat);
                    return tryCommitExecuteUpdate(heartbeat, statement);
                });
    }

    // Returns the new modification time, or Long.MIN_VALUE when no row was updated
    private static long tryCommitExecuteUpdate(final long heartbeat, final ExtendedPreparedStatement ps)
            throws SQLException {
        final long now = ps.getConnection().getTransactionStartTime();
        // The result is always greater than the passed heartbeat. With heartbeat 1000 and now 1000
        // it is 1001, and with now 5000 it is 5000. A caller reusing it as the next heartbeat
        // therefore never gets back a value equal to the previous one.
        return FewsSqlUtils.tryCommitExecuteUpdate(ps) ? Math.max(heartbeat + 1, now) : Long.MIN_VALUE;
    }

    /**
     * Writes a command status when the row still holds expectedStatus. The preconditions restrict
     * expectedStatus to ready, sleeping or suspended-after-error, and command must be allowed from
     * it. No heartbeat guard applies.
     */
    public boolean trySetCommand(final FssDescriptor descriptor, final FssStatus expectedStatus, final FssStatus command)
            throws SQLException {
        require.notNull(descriptor).notNull(expectedStatus).notNull(command)
                .isTrue(FssStatus::isReadySleepingOrSuspendedAfterError, expectedStatus)
                .isTrue(FssStatus::isCommand, command).isTrue(FssStatus::sendCommandAllowed, command, expectedStatus);
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? AND fssStatus=?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", command.getIntId());
                    statement.setInt("fssStatus_2", expectedStatus.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime", connection.getTransactionStartTime());
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }

    public boolean tryUpdateStatus(final FssDescriptor descriptor, final long heartbeat, final FssStatus status,
                                   final FssStatus newStatus, final LongConsumer<Exception> queue, final LongConsumer<Exception> hbeat)
            throws Exception {
        // Sleeping-to-sleeping changes are ruled out here because tryUpdateSleepingSlotCount
        // handles them. The new status must also be a stored, non-virtual one.
        assert !status.isSleeping() || !newStatus.isSleeping();
        assert !newStatus.isVirtual();
        // A virtual status has no stored code of its own, so the current stored code is read first
        // and used as the expected value. It is -1 when no row is found. The heartbeat guard still
        // applies if the status changes between this read and the update.
        final int expectedStatusCode = status.isVirtual() ? dataSource.getLocal().parseSingleRow(
                "SELECT fssStatus FROM FssStatus WHERE fssRowId=?",
                ps -> ps.setLong("fssRowId", descriptor.getRowId()),
                resultSet -> resultSet.getInt("fssStatus", -1), -1) : status.getIntId();
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? WHERE fssRowId=? "
                        + "AND fssStatus=? AND modificationTime=?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", newStatus.getIntId());
                    statement.setInt("fssStatus_2", expectedStatusCode);
                    statement.setTimestamp(statement.getParameterNames().contains("modificationTime_3")
                            ? "modificationTime_3"
                            : "modificationTime_2", heartbeat);
                    final long connectionTime = connection.getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", connectionTime);
                    // The callbacks run only when a row was updated. queue receives the transition
                    // time written, then hbeat receives the new modification time.
                    final long modificationTime = tryCommitExecuteUpdate(heartbeat, statement);
                    if (modificationTime == Long.MIN_VALUE) {
                        return false;
                    } else {
                        queue.accept(connectionTime);
                        hbeat.accept(modificationTime);
                        return true;
                    }
                });
    }

    /**
     * The target status comes from FssStatus.tryPendingWakeUp(status). The row must currently hold
     * a code numerically between the NO_SLOTS and ALL_SLOTS sleeping codes, inclusive, as SQL
     * BETWEEN includes both ends.
     */
    public boolean tryWakeUp(final FssDescriptor descriptor, final int status) throws SQLException {
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? "
                        + "WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", FssStatus.tryPendingWakeUp(status).getIntId());
                    statement.setInt("fssStatus_2", SLEEPING_NO_SLOTS_AVAILABLE.getIntId());
                    statement.setInt("fssStatus_3", SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());
                    statement.setTimestamp("lastFssStatusTransitionTime",
                            connection.getTransactionStartTime());
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }

    /**
     * Moves a row to PENDING_RELEASE_SLOTS only if its code lies between the ONE_SLOT and
     * ALL_SLOTS sleeping codes, inclusive. It returns the transition time, or Long.MIN_VALUE when
     * nothing matched.
     */
    public long tryReleaseSlots(final FssDescriptor descriptor) throws SQLException {
        return dataSource.tryExecute(
                "UPDATE FssStatus SET fssStatus=?, lastFssStatusTransitionTime=? "
                        + "WHERE fssRowId=? AND fssStatus BETWEEN ? AND ?",
                (connection, statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setInt("fssStatus", PENDING_RELEASE_SLOTS.getIntId());
                    statement.setInt("fssStatus_2", SLEEPING_ONE_SLOT_AVAILABLE.getIntId());
                    statement.setInt("fssStatus_3", SLEEPING_ALL_SLOTS_AVAILABLE.getIntId());
                    final long now = connection.getTransactionStartTime();
                    statement.setTimestamp("lastFssStatusTransitionTime", now);
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement) ? now : Long.MIN_VALUE;
                });
    }

    /**
     * Records workflow progress only if the stored modificationTime still equals heartbeat. It
     * returns the next heartbeat per tryCommitExecuteUpdate, or Long.MIN_VALUE on a mismatch, for
     * example when the row is missing.
     */
    public long doHeartbeat(final FssDescriptor descriptor, final long heartbeat,
                            final int workflowNodeIndex, final int progressPercentage) throws Exception {
        return dataSource.tryExecute(
                "UPDATE FssStatus SET [workflowNodeIndex=?][, progressPercentage=?] WHERE fssRowId=? AND modificationTime=?",
                (connection, statement) -> {
                    statement.setInt("workflowNodeIndex", workflowNodeIndex);
                    statement.setInt("progressPercentage", progressPercentage);
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setTimestamp(statement.getParameterNames().contains("modificationTime_3")
                            ? "modificationTime_3"
                            : "modificationTime_2", heartbeat);
                    return tryCommitExecuteUpdate(heartbeat, statement);
                });
    }

    /**
     * Matches on status instead of heartbeat. Whether a row was updated is not reported, so a
     * status mismatch goes unnoticed by the caller.
     */
    public void doHeartbeat(final FssDescriptor descriptor, final FssStatus status) throws Exception {
        dataSource.execute("UPDATE FssStatus SET WHERE fssRowId=? AND fssStatus=?", (connection, statement) -> {
            statement.setLong("fssRowId", descriptor.getRowId());
            statement.setInt("fssStatus", status.getIntId());
            commit(statement);
        });
    }

    /**
     * Only raises expiryTime. A row whose stored expiryTime is below the requested value gets that
     * value plus one day: requesting 5000 over a stored 1000 stores 86,405,000. A stored value of
     * 5000 or more is left alone, and the update count is ignored.
     */
    public void ensureMinimalExpiryTime(final FssDescriptor descriptor, long expiryTime) throws SQLException {
        dataSource.execute(
                "UPDATE FssStatus SET expiryTime=? WHERE fssRowId=? AND expiryTime<?",
                (ExtendedPreparedStatement statement) -> {
                    statement.setLong("fssRowId", descriptor.getRowId());
                    statement.setTimestamp("expiryTime", expiryTime + MILLIS_PER_DAY);
                    statement.setTimestamp("expiryTime_2", expiryTime);
                    FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });
    }
}
