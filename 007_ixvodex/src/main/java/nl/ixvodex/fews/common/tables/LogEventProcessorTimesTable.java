/*
 * Reads and writes the single row of the LogEventProcessorTimes table, keyed by singleRowKey 0,
 * through the data source passed to the constructor. Heartbeat reads and writes go through
 * LastHeartBeatUtils with this table name. The last log parse time is read with a five-day
 * fallback and is only ever moved forward. addIfAbsent creates the row that the reads and the
 * update expect to find.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;

public class LogEventProcessorTimesTable {

    private final ExtendedDataSource dataSource;

    public LogEventProcessorTimesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getRecentHeartBeatStatus(long maxAge) throws SQLException {
        return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "LogEventProcessorTimes", maxAge);
    }

    public void doHeartBeat(boolean timeOk) throws SQLException {
        LastHeartBeatUtils.doHeartBeat(dataSource, "LogEventProcessorTimes", timeOk);
    }

    public long getLastLogParseTime() throws SQLException {
        // This is the fallback when no row is found, and it is also the default passed for the
        // column read. 432000000 ms is five days, so a server time of T gives T minus five days.
        long defaultValue = dataSource.getCurrentServerTime() - 432000000;
        try (ExtendedConnection connection = dataSource.getConnection();
             ExtendedStatement statement = connection.createStatement();
             ExtendedResultSet rs = statement.executeQuery("SELECT lastStartTime FROM LogEventProcessorTimes WHERE singleRowKey = 0")) {
            return rs.next() ? rs.getTimeStampAsMillis("lastStartTime", defaultValue) : defaultValue;
        }
    }

    public void addIfAbsent() throws SQLException {
        int count = dataSource.parseSingleRow(
            "SELECT COUNT(1) FROM LogEventProcessorTimes WHERE singleRowKey=0",
            (rs) -> rs.getInt(1), 0
        );
        // A count of 0 falls through to the insert. The insert starts both timestamps at 0, so any
        // later positive lastStartTime passes the less-than check in updateLastLogParseTime.
        if (count == 1) return;

        dataSource.execute("INSERT INTO LogEventProcessorTimes(lastStartTime, lastHeartbeatTime, singleRowKey)",
            (statement) -> {
                statement.setTimestamp("lastHeartbeatTime", 0);
                statement.setTimestamp("lastStartTime", 0);
                statement.setInt("singleRowKey", 0);
                FewsSqlUtils.commitInsert(statement);
            }
        );
    }

    public void updateLastLogParseTime(long logParseTime) throws SQLException {
        // The lastStartTime<? condition keeps the stored time from moving backwards. With 1000
        // stored, an update with 900 matches no row, while an update with 1100 replaces the value.
        dataSource.tryExecute(
            "UPDATE LogEventProcessorTimes SET lastStartTime=? WHERE singleRowKey = 0 AND lastStartTime<?",
            (statement) -> {
                statement.setTimestamp("lastStartTime", logParseTime);
                statement.setTimestamp("lastStartTime_2", logParseTime);
                statement.setTimestamp("localModificationTime", dataSource.getCurrentServerTime());
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
                return null;
            }
        );
    }
}
