/*
 * Manages the LogEventProcessorTimes table, which has a single row with singleRowKey 0. That row
 * stores the last log parse start time and heartbeat data, and heartbeat calls go to
 * LastHeartBeatUtils. addIfAbsent creates the row with zero timestamps, and updateLastLogParseTime
 * moves lastStartTime forward only.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;

public class LogEventProcessorTimesTable {
    private final ExtendedDataSource dataSource;

    public LogEventProcessorTimesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getRecentHeartBeatStatus(long heartBeatInterval) throws SQLException {
        return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "LogEventProcessorTimes", heartBeatInterval);
    }

    public void doHeartBeat(boolean commitLastHeartBeat) throws SQLException {
        LastHeartBeatUtils.doHeartBeat(dataSource, "LogEventProcessorTimes", commitLastHeartBeat);
    }

    public long getLastLogParseTime() throws SQLException {
        // Used both when the row is absent and as the fallback passed to getTimeStampAsMillis for
        // the lastStartTime column.
        long defaultLastLogParseTime = System.currentTimeMillis() - 432000000L; // 5 days before now

        try (ExtendedConnection connection = dataSource.getConnection();
             ExtendedStatement statement = connection.createStatement();
             ExtendedResultSet rs = statement.executeQuery("SELECT lastStartTime FROM LogEventProcessorTimes" +
                     " WHERE singleRowKey = 0")) {
            if (rs.next()) {
                return rs.getTimeStampAsMillis("lastStartTime", defaultLastLogParseTime);
            }
        }
        return defaultLastLogParseTime;
    }

    public void addIfAbsent() throws SQLException {
        // Inserts only when the count is not exactly 1. The 0 passed to parseSingleRow is the
        // fallback value.
        if (dataSource.parseSingleRow("SELECT COUNT(1) FROM LogEventProcessorTimes WHERE singleRowKey=0"
                , rs -> ((ExtendedResultSet) rs).getInt(1), 0) == 1) {
            return;
        }

        dataSource.execute("INSERT INTO LogEventProcessorTimes(lastStartTime, lastHeartbeatTime, singleRowKey)"
                , (ExtendedPreparedStatement ps) -> {
                    ps.setTimestamp("lastHeartbeatTime", 0L);
                    ps.setTimestamp("lastStartTime", 0L);
                    ps.setInt("singleRowKey", 0);
                    FewsSqlUtils.commitInsert(ps);
                });
    }

    public void updateLastLogParseTime(long dateTime) throws SQLException {
        // The lastStartTime<? condition makes the update a no-op unless dateTime is later than the
        // stored time. The second placeholder is bound under the name lastStartTime_2.
        dataSource.tryExecute("UPDATE LogEventProcessorTimes SET lastStartTime=?" +
                " WHERE singleRowKey = 0 AND lastStartTime<?", (ExtendedPreparedStatement st) -> {
            st.setTimestamp("lastStartTime", dateTime);
            st.setTimestamp("lastStartTime_2", dateTime);
            st.setTimestamp("localModificationTime", dataSource.getCurrentServerTime());
            FewsSqlUtils.tryCommitExecuteUpdate(st);
            return null;
        });
    }

}
