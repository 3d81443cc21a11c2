/*
 * Stores and reads each forecasting shell's resource figures in the FssResources table through an
 * ExtendedDataSource. Inserts and updates share setParameters, which turns byte counts into whole
 * megabytes and sets the expiry ten days after the transaction start; readRow turns megabytes back
 * into bytes. Both read queries keep only rows whose localModificationTime is later than five
 * minutes before the current transaction start. They also skip rows whose fssRowId has no entry in
 * the given FssDescriptors. ensureMinimalExpiryTime only ever moves a stored expiry forward.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;

import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseable;

public class FssResourcesTable {

	private final ExtendedDataSource dataSource;

	public FssResourcesTable(final ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Binds the same parameters as updateResources through setParameters, then commits with
	 * FewsSqlUtils.commitInsert.
	 */
	public void insertInitialRow(final FssResources resources) throws SQLException {
		dataSource.execute(
				"INSERT INTO FssResources " +
				"(fssRowId, claimedSlots, freeSlots[, cpu], cpuUsage[, memoryMB], memoryUsageMB, javaHeapSpaceUsageMB" +
				"[, diskSpaceMB], diskSpaceUsageMB, dbConnectionCount, expiryTime)",
				(ExtendedPreparedStatement statement) -> {
					setParameters(statement, resources);
						FewsSqlUtils.commitInsert(statement);
					});
	}

	public void updateResources(final FssResources resources) throws SQLException {
		dataSource.execute(
				"UPDATE FssResources " +
				"SET claimedSlots=?, freeSlots=?[, cpu=?], cpuUsage=?[, memoryMB=?], memoryUsageMB=?, javaHeapSpaceUsageMB=?" +
				"[, diskSpaceMB=?], diskSpaceUsageMB=?, dbConnectionCount=?, expiryTime=? WHERE fssRowId=?",
				statement -> {
					setParameters(statement, resources);
						FewsSqlUtils.commitUpdate(statement);
					});
	}

	/**
	 * Long.MIN_VALUE is the default handed to parseSingleRow, and it sorts below any real expiry
	 * timestamp.
	 */
	public long getExpiryTime(final FssDescriptor fssDescriptor) throws SQLException {
		return dataSource.getLocal().parseSingleRow(
				"SELECT expiryTime FROM FssResources WHERE fssRowId=?",
				(ExtendedPreparedStatement it) -> it.setLong("fssRowId", fssDescriptor.getRowId()),
				(ExtendedResultSet it) -> it.getTimeStampAsMillis("expiryTime"),
				Long.MIN_VALUE);
	}

	/**
	 * The expiryTime<? guard makes this a conditional raise. Stored 1000 and given 5000 becomes
	 * 5000 plus 86,400,000 ms; a stored 6000 is left alone.
	 */
	public void ensureMinimalExpiryTime(final FssDescriptor fssDescriptor, final long expiryTime) throws SQLException {
		dataSource.execute(
				"UPDATE FssResources SET expiryTime=? WHERE fssRowId=? AND expiryTime<?",
				(ExtendedPreparedStatement statement) -> {
					statement.setLong("fssRowId", fssDescriptor.getRowId());
					// The row is pushed one day past the requested minimum, not to the minimum
					// itself.
					statement.setTimestamp("expiryTime", expiryTime + TimeUnit.DAYS.toMillis(1));
					// The second expiryTime placeholder is bound under the name expiryTime_2.
					statement.setTimestamp("expiryTime_2", expiryTime);
					FewsSqlUtils.tryCommitExecuteUpdate(statement);
				});
	}

	public Map<FssDescriptor, FssResources> getAll(final FssDescriptors fssDescriptors) throws SQLException {
		return dataSource.getLocal().parse(
				"SELECT fssRowId, claimedSlots, freeSlots, cpu, cpuUsage, memoryMB, memoryUsageMB, " +
				"javaHeapSpaceUsageMB, diskSpaceMB, diskSpaceUsageMB, dbConnectionCount " +
				"FROM FssResources WHERE localModificationTime>?",
				(ExtendedPreparedStatement statement) -> {
					// The cutoff is measured from the transaction start time, not the wall clock.
					// A transaction starting at 12:00:00 reads only rows modified after 11:55:00.
					statement.setTimestamp("localModificationTime",
							ignoreCloseable(statement.getConnection()).getTransactionStartTime() - TimeUnit.MINUTES.toMillis(5));
					},
				(ExtendedResultSet resultSet) -> {
					final Map<FssDescriptor, FssResources> result = new HashMap<>();
					resultSet.forEach(() -> {
						// Rows whose fssRowId is not in fssDescriptors are skipped instead of
						// producing a null key.
						final FssDescriptor fssDescriptor = fssDescriptors.get(resultSet.getLong("fssRowId"));
						if (fssDescriptor == null) {
							// A skipped row still marks the value columns as used, the columns
							// readRow would otherwise have read.
							resultSet.markColumnsUsed("claimedSlots", "freeSlots", "cpu", "cpuUsage", "memoryMB", "memoryUsageMB",
																			"javaHeapSpaceUsageMB", "diskSpaceMB", "diskSpaceUsageMB", "dbConnectionCount");
							return;
						}
						extend(result, fssDescriptor, readRow(fssDescriptor, resultSet));
					});
					return result;
				});
	}

	public Set<FssDescriptor> getForecastingShellsWithClaimedSlots(final FssDescriptors fssDescriptors) throws SQLException {
		return dataSource.getLocal().parse(
				"SELECT fssRowId " +
				" FROM FssResources WHERE localModificationTime>? AND claimedSlots > 0",
				(ExtendedPreparedStatement statement) -> {
					// Uses the same five-minute window as getAll, so both reads see the same set
					// of recent rows.
					statement.setTimestamp("localModificationTime",
							ignoreCloseable(statement.getConnection()).getTransactionStartTime() - TimeUnit.MINUTES.toMillis(5));
				},
				(ExtendedResultSet resultSet) -> {
					final Set<FssDescriptor> result = new HashSet<>();
					resultSet.forEach(() -> {
						final FssDescriptor fssDescriptor = fssDescriptors.get(resultSet.getLong("fssRowId"));
						if (fssDescriptor == null) {
							return;
						}
						// Only the descriptor is collected, because the claimedSlots > 0 test is
						// already done in SQL.
						extend(result, fssDescriptor);
					});
					return result;
				});
	}

	private static FssResources readRow(final FssDescriptor descriptor, final ExtendedResultSet resultSet) throws SQLException {
		// The cast to long comes before multiplying so large values don't overflow int. For
		// example, 4096 MB gives 4,294,967,296 bytes.
		final long memory = (long) resultSet.getInt("memoryMB") * 1024 * 1024;
		final long memoryUsage = (long) resultSet.getInt("memoryUsageMB") * 1024 * 1024;
		final long diskSpace = (long) resultSet.getInt("diskSpaceMB") * 1024 * 1024;
		final long diskSpaceUsage = (long) resultSet.getInt("diskSpaceUsageMB") * 1024 * 1024;
		final double cpu = resultSet.getDouble("cpu");
		final double cpuUsage = resultSet.getDouble("cpuUsage");
		final FssHostResources fssHostResources = new FssHostResources(memory, memoryUsage, diskSpace, diskSpaceUsage, cpu, cpuUsage);
		// The heap usage column gets the same long-then-multiply widening as the host figures
		// above.
		return new FssResources(descriptor,
				resultSet.getInt("claimedSlots"),
				resultSet.getInt("freeSlots"),
				(long)resultSet.getInt("javaHeapSpaceUsageMB") * 1024 * 1024,
				resultSet.getInt("dbConnectionCount"),
				fssHostResources);
	}

	private static void setParameters(final ExtendedPreparedStatement statement, final FssResources resources) throws SQLException {
		statement.setLong("fssRowId", resources.getFssDescriptor().getRowId());
		statement.setInt("claimedSlots", resources.getClaimedSlots());
		statement.setInt("freeSlots", resources.getFreeSlots());
		// Integer division truncates, so 1,572,864,000 bytes is stored as 1500 MB, and anything
		// under 1 MiB is stored as 0.
		statement.setInt("javaHeapSpaceUsageMB", (int) (resources.getJavaHeapSpaceUsage() / (1024 * 1024)));
		statement.setDouble("dbConnectionCount", resources.getDbConnectionCount());
		// Each insert or update resets the expiry to ten days after the transaction start, so
		// regular updates keep pushing it forward.
		statement.setTimestamp("expiryTime",
				ignoreCloseable(statement.getConnection()).getTransactionStartTime() + TimeUnit.DAYS.toMillis(10));
		final FssHostResources hostResources = resources.getHostResources();
		statement.setDouble("cpu", hostResources.getCpu());
		statement.setDouble("cpuUsage", hostResources.getSystemCpuLoad());
		// Host memory and disk figures are truncated to whole megabytes in the same way, and
		// readRow widens them back to bytes.
		statement.setInt("memoryMB", (int) (hostResources.getMemory() / (1024 * 1024)));
		statement.setInt("memoryUsageMB", (int) (hostResources.getUsedMemory() / (1024 * 1024)));
		statement.setInt("diskSpaceMB", (int) (hostResources.getDiskSpace() / (1024 * 1024)));
		statement.setInt("diskSpaceUsageMB", (int) (hostResources.getUsedDiskSpace() / (1024 * 1024)));
	}
}
