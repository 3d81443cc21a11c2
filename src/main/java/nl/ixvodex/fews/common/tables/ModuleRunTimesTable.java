/*
 * Reads and writes timing rows for each workflow and module instance (pending and run durations,
 * partition range) in the ModuleRunTimes table through one data source. Both read methods follow
 * one pattern: they select visible rows, sort them, keep one row per workflow/module pair and
 * build each record with readRow. Writes go through upsert, which tries an update first and falls
 * back to an insert. Two narrower updates also write rows: one recomputes the pending time and one
 * hides stale rows. setParameters binds the columns that the update and the insert share.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.IntRange;

public final class ModuleRunTimesTable
{
	private final ExtendedDataSource dataSource;

	public ModuleRunTimesTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public ModuleRunTimes getAll(final McDescriptor mcDescriptor) throws Exception
	{
		final MemoryResultSet records = dataSource.parse(
			"SELECT workflowId, moduleInstanceId, creationTime, globalRowId, pendingDurationMillis, runDurationMillis, minPartition, maxPartition, modificationTime " +
				"FROM ModuleRunTimes WHERE visible=1 AND mcId=?",
			s -> s.setString("mcId", mcDescriptor.getId()),
			r -> new MemoryResultSet(r));
		// Sorting by creationTime and then globalRowId puts the newest row of each workflow/module
		// pair at the end of its group.
		records.sort("workflowId", "moduleInstanceId", "creationTime", "globalRowId");
		records.setKeyColumns("workflowId", "moduleInstanceId");
		// Only rows whose key differs from the next row pass the filter, which is the last row of
		// each group; for example, rows for A/m created at times 1 and 2 yield only the time-2
		// row.
		return new ModuleRunTimes(records.toArrayWhere(ModuleRunTime.clasz, records::error, records::isKeyDifferentFromNextRow, () -> readRow(records)));
	}

	public ModuleRunTimes getAllForWorkflow(final String mcId, final String workflowId) throws Exception
	{
		final MemoryResultSet records = dataSource.parse(
			"SELECT workflowId, moduleInstanceId, creationTime, globalRowId, pendingDurationMillis, runDurationMillis, minPartition, maxPartition, modificationTime " +
				"FROM ModuleRunTimes WHERE visible=1 AND mcId=? AND workflowId=?",
			statement -> {
				statement.setString("mcId", mcId);
				statement.setString("workflowId", workflowId);
				// Under JDBC, a fetch size of 0 leaves the row batch size to the driver.
				statement.setFetchSize(0);
			},
			r -> new MemoryResultSet(r));
		records.sort("workflowId", "moduleInstanceId", "creationTime", "globalRowId");
		records.setKeyColumns("workflowId", "moduleInstanceId");
		return new ModuleRunTimes(records.toArrayWhere(ModuleRunTime.clasz, records::error, records::isKeyDifferentFromNextRow, () -> readRow(records)));
	}

	/**
	 * creationTime and globalRowId are selected only for sorting and are not copied into the
	 * record.
	 */
	private static ModuleRunTime readRow(final MemoryResultSet records) throws SQLException
	{
		return ModuleRunTime.clasz.newBuilder()
			.workflowId(records.getRequiredString("workflowId"))
			.moduleInstanceId(records.getRequiredString("moduleInstanceId"))
			.pendingMillis(records.getRequiredLong("pendingDurationMillis"))
			.runTimeMillis(records.getRequiredLong("runDurationMillis"))
			.partitionRange(IntRange.create(records.getRequiredInt("minPartition"), records.getRequiredInt("maxPartition")))
			.modificationTime(records.getRequiredTimeStampAsMillis("modificationTime"))
			.build();
	}

	public void upsert(final String mcId, final ModuleRunTime moduleRunTime) throws Exception
	{
		// The loop repeats until an update succeeds or an insert commits, so losing an insert race
		// to another writer leads back to the update path.
		do
		{
			// Try update if exists
			if (dataSource.tryExecute("UPDATE ModuleRunTimes SET pendingDurationMillis=?, runDurationMillis=?, minPartition=?, maxPartition=?, visible=? WHERE mcId=? AND workflowId=? AND moduleInstanceId=?",
				statement -> {
					statement.setString("mcId", mcId);
					// The update also sets visible back to 1, so a row hidden by
					// markNotInLastWorkflowInvisible shows again.
					statement.setInt("visible", 1);
					setParameters(statement, moduleRunTime);
					return FewsSqlUtils.tryCommitExecuteUpdate(statement);
				}))
				return;
		}
		// Try insert
		while (!dataSource.tryExecute("INSERT INTO ModuleRunTimes (mcId, entryId, workflowId, moduleInstanceId, pendingDurationMillis, runDurationMillis, minPartition, maxPartition, visible)",
			(c, statement) -> {
				statement.setString("mcId", mcId);
				// Each insert attempt draws a fresh entryId from the sequence.
				statement.setLong("entryId", c.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
				statement.setInt("visible", 1);
				setParameters(statement, moduleRunTime);
				FewsSqlUtils.executeInsert(statement);
				// try if other threads has inserted simultaneously
				if (c.getInt("SELECT COUNT(1) FROM ModuleRunTimes WHERE mcId=? AND workflowId=? AND moduleInstanceId=?",
					s -> {
						s.setString("mcId", mcId);
						s.setString("workflowId", moduleRunTime.workflowId());
						s.setString("moduleInstanceId", moduleRunTime.moduleInstanceId());
					}) > 1)
					return false;
				FewsSqlUtils.commit(statement);
				return true;
			}));
	}

	public void updatePendingDurationMillis(final String mcId, final String workflowId, final String moduleInstanceId, final long startTimeMillis) throws Exception
	{
		dataSource.tryExecute("UPDATE ModuleRunTimes SET pendingDurationMillis=? WHERE mcId=? AND workflowId=? AND moduleInstanceId=?",
			(c, statement) -> {
				statement.setString("mcId", mcId);
				statement.setString("workflowId", workflowId);
				statement.setString("moduleInstanceId", moduleInstanceId);
				// Pending time runs from startTimeMillis to the transaction start and is clamped
				// at zero: a start of 1000 with a transaction start of 1500 gives 500, while a
				// start of 1600 gives 0.
				statement.setLong("pendingDurationMillis", Math.max(0, c.getTransactionStartTime() - startTimeMillis));
				return FewsSqlUtils.tryCommitExecuteUpdate(statement);
			});
	}

	/**
	 * Binds the six columns that the update and the insert share; the int partition bounds are
	 * widened to long.
	 */
	public static void setParameters(final ExtendedPreparedStatement statement, final ModuleRunTime moduleRunTime) throws Exception
	{
		statement.setString("workflowId", moduleRunTime.workflowId());
		statement.setString("moduleInstanceId", moduleRunTime.moduleInstanceId());
		statement.setLong("pendingDurationMillis", moduleRunTime.pendingMillis());
		statement.setLong("runDurationMillis", moduleRunTime.runTimeMillis());
		statement.setLong("minPartition", moduleRunTime.partitionRange().getMinInt());
		statement.setLong("maxPartition", moduleRunTime.partitionRange().getMaxInt());
	}

	/**
	 * Hides every row of the workflow whose modificationTime is earlier than workflowTime, so only
	 * rows modified since then stay visible.
	 */
	public void markNotInLastWorkflowInvisible(final String mcId, final String workflowId, final long workflowTime) throws Exception
	{
		dataSource.execute("UPDATE ModuleRunTimes SET visible=? WHERE mcId=? AND workflowId=? AND modificationTime<?",
			statement -> {
				statement.setString("mcId", mcId);
				statement.setString("workflowId", workflowId);
				statement.setInt("visible", 0);
				// The timestamp placeholder is looked up under whichever of the two names the
				// statement exposes.
				final String parameterName = statement.getParameterNames().contains("modificationTime_3") ? "modificationTime_3" : "modificationTime_2";
				statement.setTimestamp(parameterName, workflowTime);
				FewsSqlUtils.tryCommitExecuteUpdate(statement);
			});
	}
}
