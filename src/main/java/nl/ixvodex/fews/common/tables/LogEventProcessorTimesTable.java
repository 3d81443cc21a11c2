/*
 * Manages the single-row LogEventProcessorTimes table, keyed by singleRowKey 0, which records the
 * last log parse start time and heartbeat. addIfAbsent creates the row, updateLastLogParseTime
 * moves its start time forward, and getLastLogParseTime reads it back with a default when it is
 * missing.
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

public final class LogEventProcessorTimesTable {
	private final ExtendedDataSource dataSource;

	public LogEventProcessorTimesTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public int getRecentHeartBeatStatus(long maxAgeMillis) throws SQLException {
		return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "LogEventProcessorTimes", maxAgeMillis);
	}

	public void doHeartBeat(boolean updateAllOneMinuteRockingRows) throws SQLException {
		LastHeartBeatUtils.doHeartBeat(dataSource, "LogEventProcessorTimes", updateAllOneMinuteRockingRows);
	}

	public long getLastLogParseTime() throws SQLException {
		// five days ago
		long defaultTimeMillis = System.currentTimeMillis() - 432000000L;
		try (ExtendedConnection con = dataSource.getConnection();
			 ExtendedStatement stat = con.createStatement(); ExtendedResultSet rs = stat.executeQuery("SELECT lastStartTime FROM LogEventProcessorTimes WHERE singleRowKey = 0")) {
			// The default is used both when the row is absent and when lastStartTime is null.
			return rs.next() ? rs.getTimeStampAsMillis("lastStartTime", defaultTimeMillis) : defaultTimeMillis;
		}
	}

	public void addIfAbsent() throws SQLException {
		// A COUNT over the key; the fallback 0 applies if no result row comes back.
		int exists = dataSource.parseSingleRow(
			"SELECT COUNT(1) FROM LogEventProcessorTimes WHERE singleRowKey=0",
			r -> r.getInt(1), 0);

		// Any count other than 1 leads to an insert.
		if (exists == 1)
			return;

		// Seeds both timestamps with 0 millis, so the first real parse time passes the
		// lastStartTime<? check in updateLastLogParseTime.
		dataSource.execute("INSERT INTO LogEventProcessorTimes(lastStartTime, lastHeartbeatTime, singleRowKey)", (final ExtendedPreparedStatement insertStatement) -> {
			insertStatement.setTimestamp("lastHeartbeatTime", 0);
			insertStatement.setTimestamp("lastStartTime", 0);
			insertStatement.setInt("singleRowKey", 0);
			FewsSqlUtils.commitInsert(insertStatement);
		});
	}

	public void updateLastLogParseTime(long lastParseTime) throws SQLException {
		// The lastStartTime<? condition lets the stored time only move forward; an older or equal
		// value updates no row.
		dataSource.tryExecute("UPDATE LogEventProcessorTimes SET lastStartTime=? WHERE singleRowKey = 0 AND lastStartTime<?", statement -> {
			statement.setTimestamp("lastStartTime", lastParseTime);
			// The second placeholder for the same column is bound under the name lastStartTime_2.
			statement.setTimestamp("lastStartTime_2", lastParseTime);
			statement.setTimestamp("localModificationTime", dataSource.getCurrentServerTime());

			FewsSqlUtils.tryCommitExecuteUpdate(statement);
			return null;
		});
	}
}
