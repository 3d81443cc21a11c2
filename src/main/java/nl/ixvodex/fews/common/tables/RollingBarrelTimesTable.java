/*
 * Stores and reads one row of rolling-barrel run statistics in the RollingBarrelTimes table, and
 * every statement shown here addresses that row as singleRowKey = 0. Callers write the whole row
 * through saveRollingBarrelStatistics, either by passing eighteen separate values or by passing a
 * RollingBarrelStatistics object that is unpacked into that wide overload.
 * readRollingBarrelStatistics reads the row back as a new RollingBarrelStatistics. doHeartBeat
 * refreshes only the heartbeat column, and getRecentHeartBeatStatus passes this table's name to
 * LastHeartBeatUtils so the heartbeat check runs against it. The only state held is the data
 * source that each method works through.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrelStatistics;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;

public final class RollingBarrelTimesTable {

    /**
     * Source of every connection and statement used here; it is set once in the constructor and
     * never replaced.
     */
    private final ExtendedDataSource dataSource;

    public RollingBarrelTimesTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Delegates to LastHeartBeatUtils with this table's name and passes the caller's
     * recentHeartBeatTrueMillis through unchanged; the meaning of the returned int is defined
     * there.
     */
    public int getRecentHeartBeatStatus(long recentHeartBeatTrueMillis) throws SQLException {
        return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "RollingBarrelTimes", recentHeartBeatTrueMillis);
    }

    /**
     * Writes every statistics column of the single row in one upsert call, giving it an UPDATE of
     * key 0 with its binder, then an INSERT with its binder that creates the row. Times are epoch
     * millis bound as timestamps, counts are bound as ints and durations as longs.
     */
    public void saveRollingBarrelStatistics(final long lastStartTime,
                                            final long lastHeartbeatTime,
                                            final long lastFailedTime,
                                            final String lastFailedTable,
                                            final int totalStartedCount,
                                            final int totalFailedCount,
                                            final int totalSuccessCount,
                                            final long totalDurationMillis,
                                            final long totalDownDurationMillis,
                                            final int totalExpiredRowCount,
                                            final int totalExtendedRowCount,
                                            final int thisMonthStartedCount,
                                            final int thisMonthFailedCount,
                                            final int thisMonthFailedRunCount,
                                            final long thisMonthDurationMillis,
                                            final long thisMonthDownDurationMillis,
                                            final int thisMonthExpiredRowCount,
                                            final int thisMonthExtendedRowCount) throws SQLException {
        // The WHERE clause limits the update to the row keyed 0, the same key the insert binder
        // writes, so a row created by the insert is the one later updates and reads find.
        dataSource.upsert("UPDATE RollingBarrelTimes SET " + 
                        "lastStartTime=?, " +
                        "lastHeartbeatTime=?, " +
                        "lastFailedTime=?, " +
                        "lastFailedTable=?, " +
                        "totalStartedCount=?, " +
                        "totalFailedCount=?, " +
                        "totalSuccessCount=?, " +
                        "totalDurationMillis=?, " +
                        "totalDownDurationMillis=?, " +
                        "totalExpiredRowCount=?, " +
                        "totalExtendedRowCount=?, " +
                        "thisMonthStartedCount=?, " +
                        "thisMonthFailedCount=?, " +
                        "thisMonthFailedRunCount=?, " +
                        "thisMonthDurationMillis=?, " +
                        "thisMonthDownDurationMillis=?, " +
                        "thisMonthExpiredRowCount=?, " +
                        "thisMonthExtendedRowCount=?, " +
                        "creationTime=? " +
                        "WHERE singleRowKey = 0", statement -> {
                                             // creationTime comes from the transaction start time
                                             // of the statement's own connection rather than from
                                             // a caller argument, so each save restamps it. Each
                                             // setter names its column, which is why this one is
                                             // set first although its placeholder is last in the
                                             // SQL.
                                             statement.setTimestamp("creationTime", statement.getConnection().getTransactionStartTime());
                                             // Millisecond values go in through setTimestamp, and
                                             // readRollingBarrelStatistics converts them back with
                                             // getTimeStampAsMillis, so a saved time reads back in
                                             // the same unit.
                                             statement.setTimestamp("lastStartTime", lastStartTime);
                                             statement.setTimestamp("lastHeartbeatTime", lastHeartbeatTime);
                                             statement.setTimestamp("lastFailedTime", lastFailedTime);
                                             statement.setString("lastFailedTable", lastFailedTable);
                                             statement.setInt("totalStartedCount", totalStartedCount);
                                             statement.setInt("totalFailedCount", totalFailedCount);
                                             statement.setInt("totalSuccessCount", totalSuccessCount);
                                             statement.setLong("totalDurationMillis", totalDurationMillis);
                                             statement.setLong("totalDownDurationMillis", totalDownDurationMillis);
                                             statement.setInt("totalExpiredRowCount", totalExpiredRowCount);
                                             statement.setInt("totalExtendedRowCount", totalExtendedRowCount);
                                             statement.setInt("thisMonthStartedCount", thisMonthStartedCount);
                                             statement.setInt("thisMonthFailedCount", thisMonthFailedCount);
                                             statement.setInt("thisMonthFailedRunCount", thisMonthFailedRunCount);
                                             statement.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
                                             statement.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
                                             statement.setInt("thisMonthExpiredRowCount", thisMonthExpiredRowCount);
                                             statement.setInt("thisMonthExtendedRowCount", thisMonthExtendedRowCount);
                                             // The update binder hands the result of
                                             // tryCommitExecuteUpdate back to upsert, while the
                                             // insert binder below returns nothing and commits
                                             // through commitInsert.
                                             return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                                         },
                                         "INSERT INTO RollingBarrelTimes (singleRowKey, " +
                                                 "lastStartTime, " +
                                                 "lastHeartbeatTime, " +
                                                 "lastFailedTime, " +
                                                 "lastFailedTable, " +
                                                 "totalStartedCount, " +
                                                 "totalFailedCount, " +
                                                 "totalSuccessCount, " +
                                                 "totalDurationMillis, " +
                                                 "totalDownDurationMillis, " +
                                                 "totalExpiredRowCount, " +
                                                 "totalExtendedRowCount, " +
                                                 "thisMonthStartedCount, " +
                                                 "thisMonthFailedCount, " +
                                                 "thisMonthFailedRunCount, " +
                                                 "thisMonthDurationMillis, " +
                                                 "thisMonthDownDurationMillis, " +
                                                 "thisMonthExpiredRowCount, " +
                                                 "thisMonthExtendedRowCount)",
                                         statement -> {
                                             // Key 0 must match the WHERE singleRowKey = 0 used by
                                             // the update, read and heartbeat statements, or none
                                             // of them would find the new row.
                                             statement.setInt("singleRowKey", 0);
                                             // These eighteen values are bound exactly as in the
                                             // update binder. A column added to one binder must
                                             // also be added to the other binder and to the SQL
                                             // text of both statements.
                                             statement.setTimestamp("lastStartTime", lastStartTime);
                                             statement.setTimestamp("lastHeartbeatTime", lastHeartbeatTime);
                                             statement.setTimestamp("lastFailedTime", lastFailedTime);
                                             statement.setString("lastFailedTable", lastFailedTable);
                                             statement.setInt("totalStartedCount", totalStartedCount);
                                             statement.setInt("totalFailedCount", totalFailedCount);
                                             statement.setInt("totalSuccessCount", totalSuccessCount);
                                             statement.setLong("totalDurationMillis", totalDurationMillis);
                                             statement.setLong("totalDownDurationMillis", totalDownDurationMillis);
                                             statement.setInt("totalExpiredRowCount", totalExpiredRowCount);
                                             statement.setInt("totalExtendedRowCount", totalExtendedRowCount);
                                             statement.setInt("thisMonthStartedCount", thisMonthStartedCount);
                                             statement.setInt("thisMonthFailedCount", thisMonthFailedCount);
                                             statement.setInt("thisMonthFailedRunCount", thisMonthFailedRunCount);
                                             statement.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
                                             statement.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
                                             statement.setInt("thisMonthExpiredRowCount", thisMonthExpiredRowCount);
                                             statement.setInt("thisMonthExtendedRowCount", thisMonthExtendedRowCount);
                                             FewsSqlUtils.commitInsert(statement);
                                         });
    }

    /**
     * Unpacks the object in the parameter order of the wide overload. Neighbouring parameters
     * often share a type (int counts, long durations), so swapping two getters still compiles and
     * silently stores a value in the wrong column.
     */
    public void saveRollingBarrelStatistics(RollingBarrelStatistics statistics) throws SQLException {
        saveRollingBarrelStatistics(statistics.getLastStartTime(), statistics.getLastHeartbeatTime(), statistics.getLastFailedTime(),
                statistics.getLastFailedTable(), statistics.getTotalStartedCount(), statistics.getTotalFailedCount(),
                statistics.getTotalSuccessCount(), statistics.getTotalDurationMillis(), statistics.getTotalDownDurationMillis(),
                statistics.getTotalExpiredRowCount(), statistics.getTotalExtendedRowCount(), statistics.getThisMonthStartedCount(),
                statistics.getThisMonthFailedCount(), statistics.getThisMonthFailedRunCount(),
                statistics.getThisMonthDurationMillis(), statistics.getThisMonthDownDurationMillis(),
                statistics.getThisMonthExpiredRowCount(), statistics.getThisMonthExtendedRowCount());
    }

    /**
     * Reads the single row and returns the RollingBarrelStatistics that the row mapper builds from
     * its columns. The method declares Exception rather than SQLException.
     */
    public RollingBarrelStatistics readRollingBarrelStatistics() throws Exception {
        // This default-constructed instance goes in as the last argument of parseSingleRow; it is
        // not the instance the mapper creates from the row.
        final RollingBarrelStatistics statistics = new RollingBarrelStatistics();
        return dataSource.parseSingleRow("SELECT lastStartTime, lastHeartbeatTime, lastFailedTime, lastFailedTable, totalStartedCount, " +
                                                 "totalFailedCount, totalSuccessCount, totalDurationMillis, totalDownDurationMillis, " +
                                                 "totalExpiredRowCount, totalExtendedRowCount, thisMonthStartedCount, " +
                                                 "thisMonthFailedCount, thisMonthFailedRunCount, thisMonthDurationMillis, " +
                                                 "thisMonthDownDurationMillis, thisMonthExpiredRowCount, thisMonthExtendedRowCount " +
                                                 "FROM RollingBarrelTimes WHERE singleRowKey = 0",
                                         resultSet -> {
                                             // Timestamps are read back as epoch millis, matching
                                             // the long values that saveRollingBarrelStatistics
                                             // binds.
                                             long lastStartTime = resultSet.getTimeStampAsMillis("lastStartTime");
                                             long lastHeartbeatTime = resultSet.getTimeStampAsMillis("lastHeartbeatTime");
                                             long lastFailedTime = resultSet.getTimeStampAsMillis("lastFailedTime");
                                             String lastFailedTable = resultSet.getString("lastFailedTable");
                                             int totalStartedCount = resultSet.getInt("totalStartedCount");
                                             int totalFailedCount = resultSet.getInt("totalFailedCount");
                                             int totalSuccessCount = resultSet.getInt("totalSuccessCount");
                                             long totalDurationMillis = resultSet.getLong("totalDurationMillis");
                                             long totalDownDurationMillis = resultSet.getLong("totalDownDurationMillis");
                                             int totalExpiredRowCount = resultSet.getInt("totalExpiredRowCount");
                                             int totalExtendedRowCount = resultSet.getInt("totalExtendedRowCount");
                                             int thisMonthStartedCount = resultSet.getInt("thisMonthStartedCount");
                                             int thisMonthFailedCount = resultSet.getInt("thisMonthFailedCount");
                                             int thisMonthFailedRunCount = resultSet.getInt("thisMonthFailedRunCount");
                                             long thisMonthDurationMillis = resultSet.getLong("thisMonthDurationMillis");
                                             long thisMonthDownDurationMillis = resultSet.getLong("thisMonthDownDurationMillis");
                                             int thisMonthExpiredRowCount = resultSet.getInt("thisMonthExpiredRowCount");
                                             int thisMonthExtendedRowCount = resultSet.getInt("thisMonthExtendedRowCount");
                                             // Arguments must follow the constructor's order;
                                             // because int and long values sit next to each other,
                                             // a misordering can still compile without error.
                                             return new RollingBarrelStatistics(lastStartTime, lastHeartbeatTime, lastFailedTime,
                                                     lastFailedTable, totalStartedCount, totalFailedCount, totalSuccessCount,
                                                     totalDurationMillis, totalDownDurationMillis, totalExpiredRowCount,
                                                     totalExtendedRowCount, thisMonthStartedCount, thisMonthFailedCount,
                                                     thisMonthFailedRunCount, thisMonthDurationMillis, thisMonthDownDurationMillis,
                                                     thisMonthExpiredRowCount, thisMonthExtendedRowCount);
                                         }, statistics);
    }

    /**
     * Sets only lastHeartbeatTime, to the connection's transaction start time. There is no insert
     * fallback, so when no row with key 0 exists yet the update changes nothing, and the result of
     * tryCommitExecuteUpdate is discarded.
     */
    public void doHeartBeat() throws SQLException {
        dataSource.execute("UPDATE RollingBarrelTimes SET lastHeartbeatTime=? WHERE singleRowKey = 0",
                           (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                               statement.setTimestamp("lastHeartbeatTime", connection.getTransactionStartTime());
                               FewsSqlUtils.tryCommitExecuteUpdate(statement);
                           });
    }
}
