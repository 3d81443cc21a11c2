/*
 * Reads and writes a heartbeat timestamp in a table holding the lastHeartbeatTime and
 * lastStartTime columns. getLastHeartBeatTime returns the largest heartbeat, or -1 when none is
 * set; getRecentHeartBeatStatus compares it with the database server's clock; doHeartBeat writes
 * the server's current time, updating existing rows or inserting a row with singleRowKey 0.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;

public final class LastHeartBeatUtils {

	private LastHeartBeatUtils() {
	}

    public static long getLastHeartBeatTime(ExtendedDataSource dataSource, String tableName) throws SQLException {

        // MAX yields one row, but the loop keeps the largest value over however many rows come
        // back.
        return dataSource.parse("SELECT MAX(lastHeartbeatTime) FROM " + tableName, (ExtendedResultSet rs) -> {
            long latest = -1;
            boolean foundValue = false;
            while (rs.next()) {
                long timeStamp = rs.getTimeStampAsMillis(1);
                // A stored 0 can become latest but does not set foundValue, so a table whose only
                // value is 0 returns -1, the same as an empty table.
                if (timeStamp > latest){

                    latest = timeStamp;

                    //latest 0 means no heartbeat set
                    if (latest != 0){
                        foundValue = true;
                    }
                }
            }
            return  foundValue ? latest : -1L;
        });

    }

    /**
     * Method with 3 possible return values
     *
     * 0 if last heartbeat was recent
     * 1 if last heartbeat was not recent
     * -1 if last lastHeartBeatTime is not set at all
     */
    public static int getRecentHeartBeatStatus(ExtendedDataSource dataSource, String tableName, long maxMillis) throws SQLException {

        // Both times come from the database server, so differences between the local clock and the
        // server's clock do not affect the result.
        long currentServerTime = dataSource.getCurrentServerTime();
        long lastHeartBeatTime = LastHeartBeatUtils.getLastHeartBeatTime(dataSource, tableName);

        if (lastHeartBeatTime == -1){
            return -1;
        }

        // Example: server time 10000, heartbeat 4000, maxMillis 5000 gives 6000 < 5000 false, so
        // 1; a heartbeat later than the server time gives a negative difference and counts as
        // recent.
        boolean isRecentHeartBeat = ( currentServerTime - lastHeartBeatTime ) < maxMillis;
        return isRecentHeartBeat ? 0 : 1;
    }


    public static void doHeartBeat(ExtendedDataSource dataSource, String tableName, boolean setLastStartTime ) throws SQLException{

        long currentServerTime = dataSource.getCurrentServerTime();

        // The UPDATE has no WHERE clause, so it sets the heartbeat on every row in the table.
        String updateQuery = "UPDATE " + tableName + " " +
                             " SET lastHeartbeatTime = ? ";

        if (setLastStartTime){
            updateQuery += ", lastStartTime = ?  ";
        }

        // The column list names the parameters that the insert callback sets by name.
        String insertQuery = "INSERT INTO " + tableName + " " +
                             " (singleRowKey, lastStartTime, lastHeartbeatTime)";

        // The update callback returns the result of tryCommitExecuteUpdate to upsert; the insert
        // callback builds the row for the insert path.
        dataSource.upsert(updateQuery, (ExtendedPreparedStatement ps) -> {

            ps.setTimestamp("lastHeartbeatTime", currentServerTime);
            if (setLastStartTime){
                ps.setTimestamp("lastStartTime", currentServerTime);
            }

            return FewsSqlUtils.tryCommitExecuteUpdate(ps);
        }, insertQuery, (ExtendedPreparedStatement ps) -> {

            ps.setInt("singleRowKey", 0);
            // The inserted row always gets lastStartTime, even when setLastStartTime is false, so
            // a new row never lacks a start time.
            ps.setTimestamp("lastStartTime", currentServerTime);
            ps.setTimestamp("lastHeartbeatTime", currentServerTime);

            FewsSqlUtils.commitInsert(ps);
        });
    }
}
