/*
 * Reads and writes rows of the MasterControllers table, one row per registration of a master
 * controller (MC), and turns them into McDescriptor, McStatus and ObsoleteMcStatus values.
 * Registration through addIfAbsent creates a system activity and an empty log snapshot, then
 * inserts a row and reads back its globalRowId. That globalRowId is what every later status,
 * heartbeat and resource update targets. Several rows can share one mcId; readers keep only the
 * newest by creationTime, then globalRowId. getAll caches its result in a field until the table's
 * modification time changes.
 */
package nl.ixvodex.fews.common.tables;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.ObsoleteMcStatus;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.LongConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MasterControllersTable {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	/**
	 * Cache for getAll: object0 is the unmodifiable descriptor map and object1 is the table
	 * modification time it was built from; null until the first getAll call that finds rows.
	 */
	private Box<Map<String, McDescriptor>, Long> last = null;

	public MasterControllersTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public McDescriptor addIfAbsent(String mcId) throws Exception { // we do not have values available for disk space (unlike all other properties like host name and cpu usage)
		return addIfAbsent(mcId, 0L);
	}

	public McDescriptor addIfAbsent(String mcId, long diskSpaceBytes) throws Exception {
		// The newest row for this mcId is reused only while its stored databaseIntId matches the
		// current one; otherwise a fresh row is inserted next to the old one, and get then prefers
		// it because it sorts last.
		McDescriptor existingMcDescriptor = get(mcId);
		if (existingMcDescriptor != null) {
			// Each getDatabaseIntId call draws a new value from globalRowIdSequence, so the error
			// branch draws another one for its message.
			if (existingMcDescriptor.getDatabaseIntId() == getDatabaseIntId())
				return existingMcDescriptor;

			log.error("Invalid mc row %s detected, database int id changed from %d to %d",
				existingMcDescriptor.getId(), existingMcDescriptor.getDatabaseIntId(), getDatabaseIntId());
		}
		// Reached both when no row exists and when the stored databaseIntId differs.
		return add(mcId, diskSpaceBytes);
	}

	private McDescriptor add(String mcId, long diskSpaceBytes) throws Exception {
		OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// Bytes to MiB with integer division, e.g. 17179869184 bytes / 1048576 = 16384 MB; the
		// available processor count is passed as the cpu value.
		int memoryMB = (int) (operatingSystemMXBean.getTotalPhysicalMemorySize() / (1024 * 1024));
		return add(mcId, operatingSystemMXBean.getAvailableProcessors(), memoryMB, (int) (diskSpaceBytes / (1024 * 1024)));
	}

	private McDescriptor add(String mcId, double cpu, int memoryMB, int diskSpaceMB) throws Exception {
		SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
		ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);

		// Register a system activity and an empty log snapshot row for this MC
		String logTaskRunId = systemActivitiesTable.add(mcId, "MC", DateUtils.YEAR2100);
		componentLogSnapshotsTable.addEmptyRow(logTaskRunId, DateUtils.YEAR2100);

		int databaseIntId = getDatabaseIntId();
		// The assert only runs with assertions enabled; otherwise a null config passes unnoticed
		// here.
		McConfig mcConfig = new McConfigFilesTable(dataSource).getMcConfigWhenMcConfigFilesTableEmpty(mcId, databaseIntId);
		assert mcConfig != null;

		return dataSource.tryExecute(
			"INSERT INTO MasterControllers (mcId, entryId, databaseIntId, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, diskSpaceMB)",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, McDescriptor>) (con, ps) -> {
				// entryId comes from its own sequence and, together with mcId, identifies the new
				// row when its globalRowId is read back below.
				long entryId = con.getLong("SELECT NEXT VALUE FOR entryIdSequence");
				ps.setString("mcId", mcId);
				ps.setLong("entryId", entryId);
				ps.setInt("databaseIntId", databaseIntId);
				ps.setString("name", mcId);
				ps.setString("logTaskRunId", logTaskRunId);
				ps.setString("hostName", SystemUtils.HOST_NAME);
				ps.setDouble("cpu", cpu);
				ps.setInt("memoryMB", memoryMB);
				ps.setInt("diskSpaceMB", diskSpaceMB);
				// The first heartbeat is the transaction start time, so doHeartbeat can later
				// match this exact value.
				ps.setTimestamp("lastHeartbeatTime", con.getTransactionStartTime());
				FewsSqlUtils.executeInsert(ps);

				// globalRowId is not set by the insert, so it is queried back by mcId and entryId
				// before the commit.
				long globalRowId = con.getLong(
					"SELECT globalRowId FROM MasterControllers WHERE mcId=? AND entryId=?",
					(ExtendedPreparedStatement sps) -> {
						sps.setString("mcId", mcId);
						sps.setLong("entryId", entryId);
					});
				FewsSqlUtils.commit(ps);
				return new McDescriptor(mcId, globalRowId, entryId, databaseIntId, logTaskRunId, SystemUtils.HOST_NAME, cpu, memoryMB, diskSpaceMB);
			});
	}

	private int getDatabaseIntId() throws Exception {
		// Example: a sequence value of 12305 gives 5 and is accepted; 12398 gives 98 and a
		// negative value gives a negative remainder, and both throw.
		int intDatabaseId = (int) (dataSource.getLong("SELECT NEXT VALUE FOR globalRowIdSequence") % 100);
		if (0 <= intDatabaseId && intDatabaseId <= 97)
			return intDatabaseId;

		throw new Exception(String.format(
			"Unexpected databaseIntId, expected number from 0..97, was %d please run the database initialization tool", intDatabaseId));
	}

	/**
	 * Writes only when the host name, the processor count, total memory in MB or disk space in MB
	 * differs from the descriptor.
	 */
	public void updateHostNameAndResourcesWhenNeeded(McDescriptor mcDescriptor, long diskSpaceBytes) throws SQLException {
		OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		int memoryMB = (int) (operatingSystemMXBean.getTotalPhysicalMemorySize() / (1024 * 1024));
		int cpu = operatingSystemMXBean.getAvailableProcessors();
		int diskSpaceMB = (int) (diskSpaceBytes / (1024 * 1024));

		// The stored cpu is a double, so it is rounded before being compared with the integer
		// processor count.
		if (TextUtils.equals(mcDescriptor.getHostName(), SystemUtils.HOST_NAME)
			&& MathUtils.round(mcDescriptor.getCpu()) == cpu
			&& mcDescriptor.getMemoryMB() == memoryMB
			&& mcDescriptor.getDiskSpaceMB() == diskSpaceMB) {
			return; // no resources have changed so nothing to update
		}

		log.info("Update mc resources");
		// The update targets the row by globalRowId. The passed descriptor is not changed, so a
		// later call with the same descriptor compares against the old values again.
		dataSource.execute("UPDATE MasterControllers SET hostName=?, cpu=?, memoryMB=?, diskSpaceMB=? WHERE globalRowId=?",
			(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (con, ps) -> {
				ps.setLong("globalRowId", mcDescriptor.getRowId());
				ps.setString("hostName", SystemUtils.HOST_NAME);
				ps.setDouble("cpu", cpu);
				ps.setInt("memoryMB", memoryMB);
				ps.setInt("diskSpaceMB", diskSpaceMB);
				FewsSqlUtils.commitUpdate(ps);
			});
	}

	/**
	 * A table without the entryId column counts as absent, just like a missing table.
	 */
	public boolean exists() throws Exception {
		if (!dataSource.getLocal().tableExists("MasterControllers"))
			return false;

		return dataSource.getLocal().getTableMetaData("MasterControllers").containsColumn("entryId");
	}

	public McDescriptor get(String mcId) throws Exception {
		MemoryResultSet resultSet = dataSource.getLocal().parse(
			"SELECT " +
				"mcId, " +
				"entryId, " +
				"databaseIntId, " +
				"name, " +
				"logTaskRunId, " +
				"name, " +
				"lastHeartbeatTime, " +
				"hostName, " +
				"cpu, " +
				"memoryMB, " +
				"diskSpaceMB, " +
				"creationTime, " +
				"globalRowId " +
				"FROM MasterControllers " +
				"WHERE mcId = ?",
			(ExtendedPreparedStatement ps) -> ps.setString("mcId", mcId),
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		// No row for this mcId gives null, which addIfAbsent treats as "insert".
		if (resultSet.isEmpty())
			return null;

		// After sorting, the last row is the newest registration; globalRowId breaks ties between
		// rows with the same creationTime.
		resultSet.sort("creationTime", "globalRowId");
		resultSet.last();
		return parseRow(resultSet);
	}

	public Map<String, McDescriptor> getAll() throws Exception {
		// The field is read once into a local, so the check and the return use the same cache
		// entry even if another thread replaces the field.
		Box<Map<String, McDescriptor>, Long> last = this.last;
		long tableModificationTime = dataSource.getLocal().getTableModificationTime("MasterControllers");
		if (last != null && last.getObject1() == tableModificationTime)
			return last.getObject0();

		// A missing table yields an empty map that is not cached, so the next call checks again.
		if (!exists()) {
			// Database table not yet present
			return Collections.emptyMap();
		}

		MemoryResultSet resultSet = dataSource.getLocal().parse(
			"SELECT mcId, entryId, databaseIntId, name, logTaskRunId, name, lastHeartbeatTime, hostName, cpu, memoryMB, " +
				"diskSpaceMB, creationTime, globalRowId " +
				"FROM MasterControllers",
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		Map<String, McDescriptor> mcDescriptors = new LinkedHashMap<>();
		// An empty table also returns without filling the cache.
		if (resultSet.isEmpty())
			return mcDescriptors;

		// Sorting by mcId first groups the rows per MC; within a group the newest row comes last.
		// Example: rows A(t1), A(t2), B(t1) keep A(t2) and B(t1).
		resultSet.sort("mcId", "creationTime", "globalRowId");
		resultSet.setKeyColumns("mcId");

		resultSet.forEach(() -> {
			// A row is kept only when the next row has a different mcId, or when it is the last
			// row.
			if (!resultSet.isKeyDifferentFromNextRow()) // only the latest row per mcId is used
				return;

			McDescriptor mcDescriptor = parseRow(resultSet);
			CollectionUtils.extend(mcDescriptors, mcDescriptor.getId(), mcDescriptor);
		});
		// The map keeps the mcId sort order of the LinkedHashMap and is shared with later callers
		// through the cache, so it is wrapped as unmodifiable.
		Map<String, McDescriptor> unmodifiableMcDescriptorsMap = Collections.unmodifiableMap(mcDescriptors);
		this.last = new Box<>(unmodifiableMcDescriptorsMap, tableModificationTime);
		return unmodifiableMcDescriptorsMap;
	}

	private static McDescriptor parseRow(ExtendedResultSet resultSet) throws Exception {
		String mcId = resultSet.getString("mcId");
		long rowId = resultSet.getLong("globalRowId");
		long entryId = resultSet.getLong("entryId");
		int databaseIntId = resultSet.getInt("databaseIntId");
		int memoryMB = resultSet.getInt("memoryMB");
		double cpu = resultSet.getDouble("cpu");
		int diskSpaceMB = resultSet.getInt("diskSpaceMB");
		String logTaskRunId = resultSet.getString("logTaskRunId");
		String hostName = resultSet.getString("hostname");

		// The stored databaseIntId is never overwritten in the database; a stored 0 is
		// replaced here by globalRowId % 100 when that value is below 97
		int computedDatabaseIntId = (int) (rowId % 100);
		int correctedDatabaseIntId = (databaseIntId != 0 || 97 <= computedDatabaseIntId)
			? databaseIntId
			: computedDatabaseIntId;

		return new McDescriptor(mcId, rowId, entryId, correctedDatabaseIntId, logTaskRunId, hostName, cpu, memoryMB, diskSpaceMB);
	}

	public boolean hasRecentMCHeartbeats(long timeoutInMs) throws SQLException {
		long currentDatabaseTime = dataSource.getCurrentServerTime();
		MemoryResultSet memoryResultSet = dataSource.getLocal().parse(
			"SELECT " +
				"lastHeartbeatTime " +
				"FROM MasterControllers",
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		// The newest value of column 1 is Long.MIN_VALUE when there are no rows, which is treated
		// as no recent heartbeat. Example: server time 100000, newest 70000, timeout 60000 gives
		// 30000 < 60000, so true.
		long newestHeartbeatTime = memoryResultSet.getMaxTimeStamp(1);
		return newestHeartbeatTime != Long.MIN_VALUE && currentDatabaseTime - newestHeartbeatTime < timeoutInMs;
	}

	public boolean hasOwnMCRecentHeartbeats(long timeoutInMs) throws SQLException {
		long currentDatabaseTime = dataSource.getCurrentServerTime();
		// Same check as hasRecentMCHeartbeats, limited to the mcIds listed in LocalMcId.
		MemoryResultSet memoryResultSet = dataSource.getLocal().parse(
			"SELECT " +
				"lastHeartbeatTime " +
				"FROM MasterControllers " +
				"WHERE mcId IN (SELECT mcId FROM LocalMcId)",
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		long newestHeartbeatTime = memoryResultSet.getMaxTimeStamp(1);
		return newestHeartbeatTime != Long.MIN_VALUE && currentDatabaseTime - newestHeartbeatTime < timeoutInMs;
	}

	public String[] getLogTaskIdsWithRecentHeartBeat(long timeOutInMs) throws SQLException {
		long currentDatabaseTime = dataSource.getCurrentServerTime();
		// Only heartbeats strictly after the cutoff (server time minus timeout) count; duplicates
		// and rows of older registrations are not filtered.
		MemoryResultSet memoryResultSet = dataSource.getLocal().parse(
			"SELECT " +
				"logTaskRunId " +
				"FROM MasterControllers " +
				"WHERE lastHeartBeatTime > ?",
			(ExtendedPreparedStatement ps) -> ps.setTimestamp("lastHeartBeatTime", currentDatabaseTime - timeOutInMs),
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		return memoryResultSet.toArray(Clasz.strings, memoryResultSet::error, () -> memoryResultSet.getString("logTaskRunId"));
	}

	public ObsoleteMcStatus[] getMcStatus() throws Exception {
		// A missing table gives an empty array rather than null.
		if (!dataSource.getLocal().tableExists("MasterControllers"))
			return ObsoleteMcStatus.clasz.emptyArray();

		String ownMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		long currentServerTime = dataSource.getLocal().getCurrentServerTime();
		MemoryResultSet resultSet = dataSource.getLocal().parse(
			"SELECT mcId, creationTime, globalRowId, localModificationTime FROM MasterControllers",
			rs -> new MemoryResultSet((ExtendedResultSet) rs));

		// As in getAll, only the newest row per mcId becomes a status entry, in mcId order.
		resultSet.sort("mcId", "creationTime", "globalRowId");
		resultSet.setKeyColumns("mcId");
		return resultSet.toArrayWhere(ObsoleteMcStatus.clasz, resultSet::error, resultSet::isKeyDifferentFromNextRow, () -> readRow(resultSet, ownMcId, currentServerTime));
	}

	public ObsoleteMcStatus getMcStatus(McDescriptor mcDescriptor) throws SQLException {
		Arguments.require.notNull(mcDescriptor);

		String ownMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		long currentServerTime = dataSource.getCurrentServerTime();
		// Returns null when the table is missing, and also when no row has this globalRowId,
		// through the null default below.
		if (!dataSource.getLocal().tableExists("MasterControllers"))
			return null;

		return dataSource.getLocal().parseSingleRow(
			"SELECT mcId, localModificationTime FROM MasterControllers WHERE globalRowId = ?",
			(ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", mcDescriptor.getRowId()),
			rs -> readRow((ExtendedResultSet) rs, ownMcId, currentServerTime),
			null);
	}

	private static ObsoleteMcStatus readRow(ExtendedResultSet rs, String ownMcId, long currentServerTime) throws SQLException {
		long localModificationTime = rs.getTimeStampAsMillis("localModificationTime");
		String mcId = rs.getString("mcId");
		// The MC running in this process must have been modified within 30 s, other MCs within 5
		// min. Example: server time 1000000, own row at 975000 is up (25000 ≤ 30000), another MC
		// at 690000 is down (310000 > 300000).
		long interval = mcId.equalsIgnoreCase(ownMcId) ? 30000L : 5 * 60000L;
		boolean up = localModificationTime >= currentServerTime - interval;
		return new ObsoleteMcStatus(mcId, up, localModificationTime);
	}

	public McStatus getStatus(McDescriptor mcDescriptor) throws SQLException {
		Arguments.require.notNull(mcDescriptor);

		return dataSource.getLocal().parseSingleRow(
			"SELECT mcStatus, lastHeartbeatTime FROM MasterControllers WHERE globalRowId=?",
			(ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", mcDescriptor.getRowId()),
			rs -> {
				final ExtendedResultSet ers = (ExtendedResultSet) rs;
				// Unrecognised integer codes map to McStatus.UNKNOWN_STATUS_CODE.
				final McStatus status = McStatus.get(ers.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);
				assert SystemUtils.isUnitTestRunning() || !status.isVirtual();
				final long lastHeartbeatTime = ers.getTimeStampAsMillis("lastHeartbeatTime");
				// The connection of the statement that produced this row supplies the transaction
				// start time used as "now".
				final ExtendedConnection con = (ExtendedConnection) ObjectUtils.ignoreCloseable(((ExtendedStatement) ObjectUtils.ignoreCloseable(ers.getStatement())).getConnection());
				// A down status is returned whatever the heartbeat age; any other status needs a
				// heartbeat within 300000 ms of that start time, or NO_HEARTBEAT is returned
				// instead.
				if (status.isDown() || lastHeartbeatTime >= con.getTransactionStartTime() - 5 * 60 * 1000)
					return status;

				return McStatus.NO_HEARTBEAT;
			},
			McStatus.NO_HEARTBEAT);
	}

	/**
	 * Get mc status without regarding whether last heart beat was too long ago.
	 */
	public McStatus getStatusSkipHeartbeatCheck(McDescriptor mcDescriptor, McStatus previousKnownMcStatus,
		LongConsumer<Exception> heartBeatOut) throws Exception {
		Arguments.require.notNull(mcDescriptor);

		return dataSource.getLocal().parseSingleRow(
			"SELECT mcStatus, lastHeartbeatTime FROM MasterControllers WHERE globalRowId=?",
			(ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", mcDescriptor.getRowId()),
			rs -> {
				final ExtendedResultSet ers = (ExtendedResultSet) rs;
				// The heartbeat is handed to the consumer before the status is decoded; when no
				// row exists the consumer is not called and previousKnownMcStatus is returned.
				heartBeatOut.accept(ers.getTimeStampAsMillis("lastHeartbeatTime"));
				final McStatus status = McStatus.get(ers.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);
				assert !status.isVirtual();
				return status;
			},
			previousKnownMcStatus);
	}

	/**
	 * Get mc status without checking last heart beat time.
	 */
	public McStatus getStatusSkipHeartbeatCheck(McDescriptor mcDescriptor) throws Exception {
		Arguments.require.notNull(mcDescriptor);

		// A missing row gives UNKNOWN_STATUS_CODE, the same as an unrecognised code.
		return dataSource.getLocal().parseSingleRow(
			"SELECT mcStatus FROM MasterControllers WHERE globalRowId=?",
			(ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", mcDescriptor.getRowId()),
			rs -> {
				final ExtendedResultSet ers = (ExtendedResultSet) rs;
				return McStatus.get(ers.getInt("mcStatus"), McStatus.UNKNOWN_STATUS_CODE);
			},
			McStatus.UNKNOWN_STATUS_CODE);
	}

	/**
	 * Returns last heart beat time.
	 *
	 * @return Heartbeat time or 0 if absent.
	 */
	public long getHeartBeat(McDescriptor mcDescriptor) throws SQLException {
		final Long heartBeat = dataSource.getLocal().parseSingleRow(
			"SELECT lastHeartbeatTime FROM MasterControllers WHERE globalRowId=?",
			(ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", mcDescriptor.getRowId()),
			rs -> {
				final ExtendedResultSet ers = (ExtendedResultSet) rs;
				return ers.getTimeStampAsMillis("lastHeartbeatTime");
			},
			0L);
		return heartBeat;
	}

	public void setStatus(McDescriptor mcDescriptor, McStatus newStatus) throws Exception {
		Arguments.require.notNull(mcDescriptor).notNull(newStatus);
		// Unconditional write, unlike trySetPendingRestart, which only changes a RUNNING row.
		dataSource.execute("UPDATE MasterControllers SET mcStatus=? WHERE globalRowId=?",
			(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>) (con, ps) -> {
				ps.setLong("globalRowId", mcDescriptor.getRowId());
				ps.setInt("mcStatus", newStatus.getIntId());
				FewsSqlUtils.commitUpdate(ps);
			});
	}

	public boolean trySetPendingRestart(McDescriptor mcDescriptor) throws SQLException {
		Arguments.require.notNull(mcDescriptor);

		// Compare-and-set: the second mcStatus placeholder is addressed as mcStatus_2 and must
		// equal RUNNING, so a row in any other status is not matched and keeps its status.
		return dataSource.tryExecute("UPDATE MasterControllers SET mcStatus=? WHERE globalRowId=? AND mcStatus=?",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, Boolean>) (con, ps) -> {
				ps.setLong("globalRowId", mcDescriptor.getRowId());
				ps.setInt("mcStatus", McStatus.PENDING_RESTART.getIntId());
				ps.setInt("mcStatus_2", McStatus.RUNNING.getIntId());
				return FewsSqlUtils.tryCommitExecuteUpdate(ps);
			});
	}

	public long doHeartbeat(McDescriptor mcDescriptor, long previousHeartbeatTime) throws Exception {
		// Optimistic update: the row changes only while its stored heartbeat still equals
		// previousHeartbeatTime. The caller passes the value returned by the previous call, or the
		// insert time for the first call.
		return dataSource.tryExecute("UPDATE MasterControllers SET lastHeartbeatTime=? WHERE globalRowId=? AND lastHeartbeatTime=?",
			(BiFunction<ExtendedConnection, ExtendedPreparedStatement, Long>) (con, ps) -> {
				ps.setLong("globalRowId", mcDescriptor.getRowId());
				long newHeartbeatTime = con.getTransactionStartTime();
				ps.setTimestamp("lastHeartbeatTime", newHeartbeatTime);
				ps.setTimestamp("lastHeartbeatTime_2", previousHeartbeatTime);
				// On success the new time is returned for the next call; otherwise Long.MIN_VALUE
				// is returned and the stored heartbeat is left as it was. Example: stored 5000 and
				// previous 5000 update to the transaction start time; previous 4000 returns
				// Long.MIN_VALUE.
				return FewsSqlUtils.tryCommitExecuteUpdate(ps) ? newHeartbeatTime : Long.MIN_VALUE;
			});
	}
}
