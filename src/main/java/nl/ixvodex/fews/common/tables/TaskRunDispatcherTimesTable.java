/*
 * Thin wrapper that passes the TaskRunDispatcherTimes table name to LastHeartBeatUtils for writing
 * and checking heartbeats.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.rollingbarrel.LastHeartBeatUtils;
import nl.ixvodex.sql.ExtendedDataSource;

public final class TaskRunDispatcherTimesTable {
	private final ExtendedDataSource dataSource;

	public TaskRunDispatcherTimesTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * The returned status and the meaning of expireAge come from LastHeartBeatUtils; this class
	 * adds only the table name.
	 */
	public int getRecentHeartBeatStatus(long expireAge) throws SQLException {
		return LastHeartBeatUtils.getRecentHeartBeatStatus(dataSource, "TaskRunDispatcherTimes", expireAge);
	}

	public void doHeartbeat(boolean inGarbageCollector) throws SQLException {
		LastHeartBeatUtils.doHeartBeat(dataSource, "TaskRunDispatcherTimes", inGarbageCollector);
	}
}
