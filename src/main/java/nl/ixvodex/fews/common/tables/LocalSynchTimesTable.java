/*
 * Reads the LocalSynchTimes table into one statistics object per remote MC id and reports the
 * table's heartbeat status. The read loads every row into memory and sorts it. It keeps one row
 * per mcId, remoteMcId, tableName and synchLevel key, and readRow folds each kept row into the
 * entry for its remoteMcId. Counters from different tables, levels and local MC ids are summed,
 * and timestamps keep the latest value.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;

public final class LocalSynchTimesTable {
	private final ExtendedDataSource dataSource;

	public LocalSynchTimesTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Delegates the heartbeat check for the "LocalSynchTimes" table to the shared utility.
	 */
	public int getRecentHeartBeatStatus(long maxAgeMillis) throws SQLException {
		return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "LocalSynchTimes", maxAgeMillis);
	}

	/**
	 * Creates the map entry the first time a remoteMcId appears, so later rows for the same id add
	 * to the same object instead of replacing it.
	 */
	private static void readRow(final ExtendedResultSet rs, Map<String, LocalSynchTimesStatistics> statistics) throws SQLException {
		String remoteMcId = rs.getString("remoteMcId");
		LocalSynchTimesStatistics remoteStatistics = statistics.computeIfAbsent(remoteMcId, (k) -> new LocalSynchTimesStatistics(remoteMcId));
		// Missing timestamps and max age are passed as Long.MIN_VALUE, which the statistics class
		// treats as "never" or omits from its summary; the required getters are used for columns
		// that must have a value.
		remoteStatistics.incLastHeartbeatTimeAndChannelWhenMoreRecent(
			rs.getTimeStampAsMillis("lastHeartBeatTime", Long.MIN_VALUE),
			rs.getString("tableName"),
			rs.getRequiredInt("synchLevel"),
			rs.getLong("maxAgeMillis", Long.MIN_VALUE)
		);
		remoteStatistics.incLastSuccessfulSynchStartTimeWhenMoreRecent(rs.getTimeStampAsMillis("lastSuccessfulSynchStartTime", Long.MIN_VALUE));
		remoteStatistics.incLastFailedTimeWhenMoreRecent(rs.getTimeStampAsMillis("lastFailedTime", Long.MIN_VALUE));
		// Every counter is added, so the result for a remote id is the sum of the latest row of
		// each of its key groups; for example, two tables with 100 and 50 inserted rows give 150.
		remoteStatistics.incTotalInsertedBytes(rs.getRequiredLong("totalInsertedBytes"));
		remoteStatistics.incTotalInsertedRows(rs.getRequiredLong("totalInsertedRows"));
		remoteStatistics.incTotalInsertedFailedRows(rs.getRequiredLong("totalInsertedFailedRows"));
		remoteStatistics.incTotalUpdatedBytes(rs.getRequiredLong("totalUpdatedBytes"));
		remoteStatistics.incTotalUpdatedRows(rs.getRequiredLong("totalUpdatedRows"));
		remoteStatistics.incTotalUpdatedFailedRows(rs.getRequiredLong("totalUpdatedFailedRows"));
		remoteStatistics.incTotalDurationMillis(rs.getRequiredLong("totalDurationMillis"));
		remoteStatistics.incTotalDownDurationMillis(rs.getRequiredLong("totalDownDurationMillis"));
		remoteStatistics.incThisMonthInsertedBytes(rs.getRequiredLong("thisMonthInsertedBytes"));
		remoteStatistics.incThisMonthInsertedRows(rs.getRequiredLong("thisMonthInsertedRows"));
		remoteStatistics.incThisMonthInsertedFailedRows(rs.getRequiredLong("thisMonthInsertedFailedRows"));
		remoteStatistics.incThisMonthUpdatedBytes(rs.getRequiredLong("thisMonthUpdatedBytes"));
		remoteStatistics.incThisMonthUpdatedRows(rs.getRequiredLong("thisMonthUpdatedRows"));
		remoteStatistics.incThisMonthUpdatedFailedRows(rs.getRequiredLong("thisMonthUpdatedFailedRows"));
		remoteStatistics.incThisMonthDurationMillis(rs.getRequiredLong("thisMonthDurationMillis"));
		remoteStatistics.incThisMonthDownDurationMillis(rs.getRequiredLong("thisMonthDownDurationMillis"));
		remoteStatistics.incTotalNetworkBytes(rs.getRequiredLong("totalNetworkBytes"));
		remoteStatistics.incThisMonthNetworkBytes(rs.getRequiredLong("thisMonthNetworkBytes"));
	}

	public LocalSynchTimesStatistics[] readLocalSynchTimesStatistics() throws Exception {
		final MemoryResultSet rs = dataSource.parse(
			"SELECT " +
				"mcId, " +
				"remoteMcId, " +
				"tableName, " +
				"synchLevel, " +
				"maxAgeMillis, " +
				"lastHeartBeatTime, " +
				"lastSuccessfulSynchStartTime, " +
				"lastFailedTime, " +
				"totalInsertedBytes, " +
				"totalInsertedRows, " +
				"totalInsertedFailedRows, " +
				"totalUpdatedBytes, " +
				"totalUpdatedRows, " +
				"totalUpdatedFailedRows, " +
				"totalDurationMillis, " +
				"totalDownDurationMillis, " +
				"thisMonthInsertedBytes, " +
				"thisMonthInsertedRows, " +
				"thisMonthInsertedFailedRows, " +
				"thisMonthUpdatedBytes, " +
				"thisMonthUpdatedRows, " +
				"thisMonthUpdatedFailedRows, " +
				"thisMonthDurationMillis, " +
				"thisMonthDownDurationMillis" +
				"[, totalNetworkBytes]" +
				"[, thisMonthNetworkBytes]" +
				", creationTime, " +
				"globalRowId " +
			"FROM LocalSynchTimes", psc -> psc.setFetchSize(0), MemoryResultSet::new);

		// Sorting by creationTime and then globalRowId within each key puts the newest row of a
		// group last, and that is the row the filter below keeps.
		rs.sort("mcId", "remoteMcId", "tableName", "synchLevel", "creationTime", "globalRowId");
		rs.setKeyColumns("mcId", "remoteMcId", "tableName", "synchLevel");

		final Map<String, LocalSynchTimesStatistics> statistics = new HashMap<>();

		// only the last row of each key group is read
		rs.forEachWhere(rs::error, rs::isKeyDifferentFromNextRow, () -> readRow(rs, statistics));

		// Builds the array from the map values, so the order of the entries follows HashMap
		// iteration and not the sort.
		return LocalSynchTimesStatistics.clasz.newArrayFrom(statistics.values());
	}
}
