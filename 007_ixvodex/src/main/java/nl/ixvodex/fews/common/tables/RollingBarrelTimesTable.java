/*
 * Stores and loads rolling barrel run statistics in the RollingBarrelTimes table, which is
 * addressed only through its single row with singleRowKey 0. saveRollingBarrelStatistics writes
 * every counter and time through an upsert made of an UPDATE and an INSERT. Both statements take
 * their timestamps from the connection's transaction start time. The overload that takes a
 * RollingBarrelStatistics unpacks it into that call. readRollingBarrelStatistics reads the same
 * columns back into a new object, doHeartBeat refreshes only lastHeartbeatTime, and
 * getRecentHeartBeatStatus hands this table's name to LastHeartBeatUtils.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.fews.common.rollingbarrel.RollingBarrelStatistics;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;

public class RollingBarrelTimesTable {

	private final ExtendedDataSource dataSource;

	public RollingBarrelTimesTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The result comes entirely from LastHeartBeatUtils, given this table name and timeAgo. This
	 * class adds no logic of its own.
	 */
	public int getRecentHeartBeatStatus(long timeAgo) throws SQLException {
		return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "RollingBarrelTimes", timeAgo);
	}

	/**
	 * Writes every statistic into the key-0 row. creationTime is not a parameter; each callback
	 * reads it from its own statement's connection.
	 */
	public void saveRollingBarrelStatistics(
			long lastStartTime,
			long lastHeartbeatTime,
			long lastFailedTime,
			String lastFailedTable,
			int totalStartedCount,
			int totalFailedCount,
			int totalSuccessCount,
			long totalDurationMillis,
			long totalDownDurationMillis,
			int totalExpiredRowCount,
			int totalExtendedRowCount,
			int thisMonthStartedCount,
			int thisMonthFailedCount,
			int thisMonthFailedRunCount,
			long thisMonthDurationMillis,
			long thisMonthDownDurationMillis,
			int thisMonthExpiredRowCount,
			int thisMonthExtendedRowCount)
			throws SQLException {

		// Updates only the row with key 0. It leaves modificationTime and localModificationTime
		// untouched and sets creationTime to the current transaction start on every save.
		final String sqlUpdate = "UPDATE RollingBarrelTimes SET " +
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
				"WHERE singleRowKey = 0";

		// The key 0 is written as a literal rather than a parameter, so this insert creates
		// exactly the row that the UPDATE, the SELECT and doHeartBeat target. Each remaining
		// column gets one placeholder.
		final String sqlInsert = "INSERT INTO RollingBarrelTimes (" +
				"singleRowKey, " +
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
				"thisMonthExtendedRowCount, " +
				"creationTime, " +
				"modificationTime, " +
				"localModificationTime) " +
				"VALUES(0," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?," +
				"?)";

		// Values are bound by column name, not by position. The update callback returns the result
		// of tryCommitExecuteUpdate to upsert, while the insert callback ends with commitInsert.
		dataSource.upsert(sqlUpdate, p -> { ExtendedPreparedStatement s = (ExtendedPreparedStatement)p;
			// The time is read from the statement's own connection, so the stored creationTime is
			// the start of the transaction doing this write.
			final long creationTime = s.getConnection().getTransactionStartTime();
			s.setTimestamp("creationTime", creationTime);
			s.setTimestamp("lastStartTime", lastStartTime);
			s.setTimestamp("lastHeartbeatTime", lastHeartbeatTime);
			s.setTimestamp("lastFailedTime", lastFailedTime);
			s.setString("lastFailedTable", lastFailedTable);
			s.setInt("totalStartedCount", totalStartedCount);
			s.setInt("totalFailedCount", totalFailedCount);
			s.setInt("totalSuccessCount", totalSuccessCount);
			s.setLong("totalDurationMillis", totalDurationMillis);
			s.setLong("totalDownDurationMillis", totalDownDurationMillis);
			s.setInt("totalExpiredRowCount", totalExpiredRowCount);
			s.setInt("totalExtendedRowCount", totalExtendedRowCount);
			s.setInt("thisMonthStartedCount", thisMonthStartedCount);
			s.setInt("thisMonthFailedCount", thisMonthFailedCount);
			s.setInt("thisMonthFailedRunCount", thisMonthFailedRunCount);
			s.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
			s.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
			s.setInt("thisMonthExpiredRowCount", thisMonthExpiredRowCount);
			s.setInt("thisMonthExtendedRowCount", thisMonthExtendedRowCount);
			return FewsSqlUtils.tryCommitExecuteUpdate(s);
		}, sqlInsert, p -> { ExtendedPreparedStatement s = (ExtendedPreparedStatement)p;
			// Besides the update's columns, the insert stamps modificationTime and
			// localModificationTime with the same transaction start time, so a newly created row
			// has all three timestamps equal.
			final long creationTime = s.getConnection().getTransactionStartTime();
			s.setTimestamp("creationTime", creationTime);
			s.setTimestamp("modificationTime", creationTime);
			s.setTimestamp("localModificationTime", creationTime);
			s.setTimestamp("lastStartTime", lastStartTime);
			s.setTimestamp("lastHeartbeatTime", lastHeartbeatTime);
			s.setTimestamp("lastFailedTime", lastFailedTime);
			s.setString("lastFailedTable", lastFailedTable);
			s.setInt("totalStartedCount", totalStartedCount);
			s.setInt("totalFailedCount", totalFailedCount);
			s.setInt("totalSuccessCount", totalSuccessCount);
			s.setLong("totalDurationMillis", totalDurationMillis);
			s.setLong("totalDownDurationMillis", totalDownDurationMillis);
			s.setInt("totalExpiredRowCount", totalExpiredRowCount);
			s.setInt("totalExtendedRowCount", totalExtendedRowCount);
			s.setInt("thisMonthStartedCount", thisMonthStartedCount);
			s.setInt("thisMonthFailedCount", thisMonthFailedCount);
			s.setInt("thisMonthFailedRunCount", thisMonthFailedRunCount);
			s.setLong("thisMonthDurationMillis", thisMonthDurationMillis);
			s.setLong("thisMonthDownDurationMillis", thisMonthDownDurationMillis);
			s.setInt("thisMonthExpiredRowCount", thisMonthExpiredRowCount);
			s.setInt("thisMonthExtendedRowCount", thisMonthExtendedRowCount);
			FewsSqlUtils.commitInsert(s);
		});
	}

	/**
	 * Arguments are passed by position to the eighteen-parameter overload. Neighbours such as the
	 * three total counts share the int type, so a reordering would still compile but store values
	 * in the wrong columns.
	 */
	public void saveRollingBarrelStatistics(RollingBarrelStatistics stats) throws SQLException {
		saveRollingBarrelStatistics(
				stats.getLastStartTime(),
				stats.getLastHeartbeatTime(),
				stats.getLastFailedTime(),
				stats.getLastFailedTable(),
				stats.getTotalStartedCount(),
				stats.getTotalFailedCount(),
				stats.getTotalSuccessCount(),
				stats.getTotalDurationMillis(),
				stats.getTotalDownDurationMillis(),
				stats.getTotalExpiredRowCount(),
				stats.getTotalExtendedRowCount(),
				stats.getThisMonthStartedCount(),
				stats.getThisMonthFailedCount(),
				stats.getThisMonthFailedRunCount(),
				stats.getThisMonthDurationMillis(),
				stats.getThisMonthDownDurationMillis(),
				stats.getThisMonthExpiredRowCount(),
				stats.getThisMonthExtendedRowCount()
		);
	}

	public RollingBarrelStatistics readRollingBarrelStatistics() throws Exception {
		// This no-argument instance is passed to parseSingleRow beside the parser. The parser
		// itself builds a fresh object from the row's values.
		final RollingBarrelStatistics s = new RollingBarrelStatistics();
		final String sql = "SELECT " +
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
				"thisMonthExtendedRowCount " +
				"FROM RollingBarrelTimes " +
				"WHERE singleRowKey = 0";
		// Reads only the row with key 0. The three times come back as milliseconds through
		// getTimeStampAsMillis, matching the long values that saveRollingBarrelStatistics binds
		// with setTimestamp.
		return dataSource.parseSingleRow(sql, rs -> {
			ExtendedResultSet r = (ExtendedResultSet)rs;
			final long lastStartTime = r.getTimeStampAsMillis("lastStartTime");
			final long lastHeartbeatTime = r.getTimeStampAsMillis("lastHeartbeatTime");
			final long lastFailedTime = r.getTimeStampAsMillis("lastFailedTime");
			final String lastFailedTable = r.getString("lastFailedTable");
			final int totalStartedCount = r.getInt("totalStartedCount");
			final int totalFailedCount = r.getInt("totalFailedCount");
			final int totalSuccessCount = r.getInt("totalSuccessCount");
			final long totalDurationMillis = r.getLong("totalDurationMillis");
			final long totalDownDurationMillis = r.getLong("totalDownDurationMillis");
			final int totalExpiredRowCount = r.getInt("totalExpiredRowCount");
			final int totalExtendedRowCount = r.getInt("totalExtendedRowCount");
			final int thisMonthStartedCount = r.getInt("thisMonthStartedCount");
			final int thisMonthFailedCount = r.getInt("thisMonthFailedCount");
			final int thisMonthFailedRunCount = r.getInt("thisMonthFailedRunCount");
			final long thisMonthDurationMillis = r.getLong("thisMonthDurationMillis");
			final long thisMonthDownDurationMillis = r.getLong("thisMonthDownDurationMillis");
			final int thisMonthExpiredRowCount = r.getInt("thisMonthExpiredRowCount");
			final int thisMonthExtendedRowCount = r.getInt("thisMonthExtendedRowCount");
			// Passed by position, so this order must stay aligned with the RollingBarrelStatistics
			// constructor and with the column order used when saving.
			return new RollingBarrelStatistics(
					lastStartTime,
					lastHeartbeatTime,
					lastFailedTime,
					lastFailedTable,
					totalStartedCount,
					totalFailedCount,
					totalSuccessCount,
					totalDurationMillis,
					totalDownDurationMillis,
					totalExpiredRowCount,
					totalExtendedRowCount,
					thisMonthStartedCount,
					thisMonthFailedCount,
					thisMonthFailedRunCount,
					thisMonthDurationMillis,
					thisMonthDownDurationMillis,
					thisMonthExpiredRowCount,
					thisMonthExtendedRowCount
			);
		}, s);
	}

	public void doHeartBeat() throws SQLException {
		// Touches only lastHeartbeatTime. If no row with key 0 exists yet, the UPDATE changes
		// nothing, because only saveRollingBarrelStatistics inserts that row.
		final String sql = "UPDATE RollingBarrelTimes SET lastHeartbeatTime=? WHERE singleRowKey = 0";
		dataSource.execute(sql, p -> { ExtendedPreparedStatement s = (ExtendedPreparedStatement)p;
			// The heartbeat is the transaction start time of this connection. The value returned
			// by tryCommitExecuteUpdate is discarded, so the caller cannot tell whether a row was
			// updated.
			s.setTimestamp("lastHeartbeatTime", s.getConnection().getTransactionStartTime());
			FewsSqlUtils.tryCommitExecuteUpdate(s);
		});
	}

}
