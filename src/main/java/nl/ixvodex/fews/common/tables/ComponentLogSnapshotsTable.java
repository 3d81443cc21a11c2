/*
 * Stores and reads per-task-run log snapshots in the ComponentLogFileSnapshots table: a row is
 * created with addEmptyRow, a snapshot is asked for with requestSnapshots, polled with
 * isSnapshotRequested, uploaded with updateSnapshot and read back with consumeSnapshot. Rows are
 * addressed by logTaskRunId or by globalRowId, and getGlobalRowId maps the first to the second.
 * Two single-entry caches, lastGlobalRowId and lastValue, avoid repeated queries; each is keyed by
 * the table modification time, so a cached entry is not used once that time changes. Request and
 * completion times both come from a transaction start time, so the pending check compares times
 * from the same source.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.jetbrains.annotations.NotNull;

public final class ComponentLogSnapshotsTable {
    private final ExtendedDataSource dataSource;

    /** caches the last looked up value together with the table modification time it was read at */
    private TripleBox<String, Long, Long> lastGlobalRowId = null;
    /**
     * Caches the last isSnapshotRequested result as (globalRowId, table modification time,
     * result); only a cached false is ever reused.
     */
    private TripleBox<Long, Long, Boolean> lastValue = null;

    public ComponentLogSnapshotsTable(@NotNull ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Inserts a row holding just the task run id and its expiry; the snapshot request, completion
     * and data columns stay unset until requestSnapshots and updateSnapshot fill them.
     */
    public void addEmptyRow(@NotNull String logTaskRunId, long expiryTime) throws Exception {
        dataSource.execute("INSERT INTO ComponentLogFileSnapshots " +
                        "(logTaskRunId, expiryTime)",
                (ExtendedPreparedStatement preparedStatement) -> {
                    preparedStatement.setString("logTaskRunId", logTaskRunId);
                    preparedStatement.setTimestamp("expiryTime", expiryTime);
                    FewsSqlUtils.commitInsert(preparedStatement);
                });
    }

    public long getGlobalRowId(@NotNull String logTaskRunId) throws Exception {
        // Reads the cache field once, so the id, time and value checked below all come from the
        // same triple even if the field is replaced meanwhile.
        TripleBox<String, Long, Long> lastGlobal = lastGlobalRowId;
        long currentMaxTimeStamp = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
        // A hit needs both the same logTaskRunId and an unchanged table modification time; if the
        // modification time differs from the cached one, the id is queried again even when it was
        // just looked up.
        if (lastGlobal != null && lastGlobal.getValue0().equals(logTaskRunId) && lastGlobal.getValue1() == currentMaxTimeStamp) {
            return lastGlobal.getValue2();
        } else {
            long globalRowId = dataSource.getLong(
                    "SELECT globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId=?",
                    (ExtendedPreparedStatement preparedStatement) -> preparedStatement.setString("logTaskRunId", logTaskRunId));
            // Only one entry is kept, so alternating between two ids runs the query on each call.
            lastGlobalRowId = new TripleBox<>(logTaskRunId, currentMaxTimeStamp, globalRowId);
            return globalRowId;
        }
    }

    public boolean isSnapshotRequested(@NotNull String logTaskRunId) throws Exception {
        return isSnapshotRequested(getGlobalRowId(logTaskRunId));
    }

    /**
     * A snapshot is pending when it was requested less than one hour ago and has not been
     * completed since then. Example: requested at 10:00 and completed at 09:55 gives true until
     * 11:00. Completed at 10:01 gives false. A cached false is returned until the table
     * modification time changes; a true is read again, so it ends once the hour has passed.
     */
    public boolean isSnapshotRequested(long globalRowId) throws Exception {
        TripleBox<Long, Long, Boolean> lastValue = this.lastValue;
        long currentMaxTimeStamp = dataSource.getTableModificationTime("ComponentLogFileSnapshots");
        if (lastValue != null && lastValue.getValue0() == globalRowId && lastValue.getValue1() == currentMaxTimeStamp && !lastValue.getValue2()) {
            return lastValue.getValue2();
        } else {
            boolean isSnapshotRequested = dataSource.parseSingleRow(
                    "SELECT snapshotRequestedTime, snapshotCompletedTime" +
                            " FROM ComponentLogFileSnapshots" +
                            " WHERE globalRowId=?",
                    (ExtendedPreparedStatement preparedStatement) -> preparedStatement.setLong("globalRowId", globalRowId),
                    (ExtendedResultSet resultSet) -> {
                        final long snapshotRequestedMillis = resultSet.getTimeStampAsMillis("snapshotRequestedTime");
                        final long snapshotCompletedMillis = resultSet.getTimeStampAsMillis("snapshotCompletedTime");
                        // A null timestamp is read as Long.MIN_VALUE, so this case is a row whose
                        // request time was never set.
                        if (snapshotRequestedMillis == Long.MIN_VALUE) {
                            return false; // it wasn't requested
                        } else if (snapshotRequestedMillis < System.currentTimeMillis() - 3_600_000L) {
                            return false; // it has expired
                        } else {    // pending when not completed since the request
                            // Equal times are not pending, since only a missing completion or one
                            // strictly earlier than the request leaves the request open.
                            return snapshotCompletedMillis == Long.MIN_VALUE
                                    || snapshotCompletedMillis < snapshotRequestedMillis;
                        }
                    }, false);
            this.lastValue = new TripleBox<>(globalRowId, currentMaxTimeStamp, isSnapshotRequested);
            return isSnapshotRequested;
        }
    }

    public void updateSnapshot(@NotNull String logTaskRunId, @NotNull FastBufferedInputStream stream) throws Exception {
        final long globalRowId = getGlobalRowId(logTaskRunId);
        // Binds one connection to this thread for the upload; the finally block releases it even
        // when the update throws.
        dataSource.allocateConnectionsToCurrentThread(1, true, "upload log snapshot");
        try {
            dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotZip=?, snapshotCompletedTime=?" +
                            " WHERE globalRowId=?",
                    (ExtendedConnection extendedConnection, ExtendedPreparedStatement preparedStatement) -> {
                        preparedStatement.setBinaryStream("snapshotZip", stream);
                        preparedStatement.setLong("globalRowId", globalRowId);
                        // Stamping the completion with the transaction start time puts it on the
                        // same clock as requestSnapshots, so a completion after the request makes
                        // isSnapshotRequested return false.
                        preparedStatement.setTimestamp("snapshotCompletedTime", extendedConnection.getTransactionStartTime());
                        FewsSqlUtils.commitUpdate(preparedStatement);
                    }
            );
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    public void consumeSnapshot(final long globalRowId, @NotNull Consumer<FastBufferedInputStream, Exception> consumer) throws Exception {
        dataSource.allocateConnectionsToCurrentThread(1, true, "download component snapshot");
        try {
            dataSource.consumeBlob("SELECT snapshotZip FROM ComponentLogFileSnapshots WHERE globalRowId=?",
                    (ExtendedPreparedStatement preparedStatement) ->
                            preparedStatement.setLong("globalRowId", globalRowId), blob -> consumer.accept(blob == null ? null : FastBufferedInputStream.create(blob, "snapshot")));
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
    }

    @NotNull
    public UnmodifiableList<Box<String, Long>> getGlobalRowIds(@NotNull String[] logTaskRunIds) throws SQLException {
        ListBuilder<Box<String, Long>> builder = (ListBuilder) Box.clasz.clasz().newListBuilder();
        // An empty array returns the empty list without a query, since an IN () clause with no
        // values is not valid SQL.
        if (logTaskRunIds.length == 0) return builder.build();
        final String sql = "SELECT logTaskRunId, globalRowId FROM ComponentLogFileSnapshots WHERE logTaskRunId IN (" +
                SqlUtils.toCommaSeparatedString(logTaskRunIds) + ")";
        // Ids without a row are simply absent from the result, and the list follows the order the
        // database returns rows in, not the input order.
        return dataSource.parse(sql, (ExtendedResultSet resultSet) -> {
            while (resultSet.next()) {
                final long globalRowId = resultSet.getRequiredLong("globalRowId");
                String logTaskRunId = resultSet.getRequiredString("logTaskRunId");
                builder.add(new Box<>(logTaskRunId, globalRowId));
            }
            return builder.build();
        });
    }

    public void requestSnapshots(@NotNull String... logTaskRunIds) throws SQLException {
        if (logTaskRunIds.length == 0) return;
        dataSource.execute("UPDATE ComponentLogFileSnapshots SET snapshotRequestedTime=? WHERE logTaskRunId=?",
                (ExtendedConnection extendedConnection, ExtendedPreparedStatement preparedStatement) -> {
                    for (String logTaskRunId : logTaskRunIds) {
                        preparedStatement.setString("logTaskRunId", logTaskRunId);
                        // All ids in one call share the transaction start time as request time;
                        // the batch runs once after the loop and is then committed, so the rows
                        // are updated together. An id without a row updates nothing.
                        preparedStatement.setTimestamp("snapshotRequestedTime", extendedConnection.getTransactionStartTime());
                        FewsSqlUtils.addUpdateBatch(preparedStatement);
                    }
                    preparedStatement.executeBatch();
                    FewsSqlUtils.commit(preparedStatement);
                });
    }

    /**
     * Extends the expiry only when the stored one is earlier than expiryTime, and then sets it one
     * day (86,400,000 ms) past expiryTime. Example: stored 09:00 with expiryTime 10:00 becomes
     * 10:00 the next day; stored 11:00 stays unchanged.
     */
    public void ensureMinimalExpiryTime(@NotNull String logTaskRunId, long expiryTime) throws SQLException {
        dataSource.execute(
                "UPDATE ComponentLogFileSnapshots SET expiryTime=? WHERE logTaskRunId=? AND expiryTime<?",
                (ExtendedPreparedStatement preparedStatement) -> {
                    preparedStatement.setString("logTaskRunId", logTaskRunId);
                    long increasedExpiryTime = expiryTime + 86400000L;
                    preparedStatement.setTimestamp("expiryTime", increasedExpiryTime);
                    // The second expiryTime placeholder, the one in the WHERE comparison, is bound
                    // under the name expiryTime_2.
                    preparedStatement.setTimestamp("expiryTime_2", expiryTime);
                    FewsSqlUtils.tryCommitExecuteUpdate(preparedStatement);
                }
        );
    }
}
