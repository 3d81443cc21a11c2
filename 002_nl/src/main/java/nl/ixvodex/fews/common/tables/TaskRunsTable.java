/*
 * Reads and updates rows of the TaskRuns table through an ExtendedDataSource and maps them to
 * TaskRun objects. Every query runs on the data source's local connection, and most feed each
 * result row to the shared getTaskRun mapper, which appends to a caller-owned list that is then
 * turned into an array. Updates and inserts go through dataSource.execute with a callback that
 * binds parameters and then commits. Status filters use single-character codes such as 'P', 'S',
 * 'R' and 'T'. Time cutoffs are computed from the database server's clock, not the local one.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

public class TaskRunsTable {
	/**
	 * The only state; every method opens its own statement through it, so the table object holds
	 * no per-call data.
	 */
	private final ExtendedDataSource dataSource;

	public TaskRunsTable(ExtendedDataSource dataSource) { this.dataSource = dataSource; }

	public HashSet<String> getPendingOrRunningFssIdsForCurrentMc() throws SQLException {
		// A set, so an FSS id shared by several runs is returned once; 10 is only the initial
		// capacity.
		HashSet<String> fssIds = new HashSet<String>(10);
		// Only runs with a dispatch FSS and status 'P' or 'R' count, and only those dispatched by
		// an MC id listed in LocalMcId.
		dataSource.getLocal().executeQuery("SELECT taskDispatchFssId FROM TaskRuns WHERE taskDispatchFssId IS NOT NULL AND taskRunStatus IN ('P', 'R') " +
				"AND taskDispatchMcId IN (SELECT mcId FROM LocalMcId)",
				resultSet -> {
					while (resultSet.next()) fssIds.add(resultSet.getString("taskDispatchFssId"));
				});
		return fssIds;
	}

	public TaskRun[] getTaskRunsPendingTermination(final String mcId, final long terminationDelay) throws SQLException {

		// Server time sets the cutoff; for example, a server time of 10,000,000 ms and a delay of
		// 600,000 ms select runs dispatched before 9,400,000 ms, plus any with
		// terminateRequested=1.
		long currentServerTime = dataSource.getCurrentServerTime();
        //Get all breaching task runs that are not terminated yet and still have status pending, started or running;
		// also get all terminate requested task runs that are not marked terminated yet
		String sql = "SELECT taskId, taskRunId, scheduledDispatchTime, taskDispatchTime, taskRunStatus, terminateRequested, modificationTime, taskDispatchFssId, taskDispatchMcId FROM TASKRUNS " +
				"WHERE taskDispatchMcId = ? AND taskRunStatus IN ('P', 'S', 'R') AND (terminateRequested=1 OR taskDispatchTime < ?)";

		final ArrayList<TaskRun> list = new ArrayList<TaskRun>(10);

		dataSource.getLocal().executeQuery(sql,
				statement -> {
					statement.setString("taskDispatchMcId", mcId);
					statement.setTimestamp("taskDispatchTime", currentServerTime - terminationDelay);
				},
				resultSet -> {
					while (resultSet.next()) {
						// The mcId argument is null, so the mapper reads the MC id from the
						// taskDispatchMcId column that this select includes.
						getTaskRun(null, list, resultSet);
					}
				});
       return TaskRun.clasz.newArrayFrom(list);
	}

	public void setStatusForTerminatedTaskRuns(final String mcId, final long terminationDelay) throws SQLException {

		long currentServerTime = dataSource.getCurrentServerTime();

		// Uses the same WHERE clause as getTaskRunsPendingTermination, but reads the server time
		// again. A run that crosses the cutoff between the two calls can therefore be marked 'T'
		// without having been returned.
		dataSource.execute("UPDATE TaskRuns SET taskRunStatus='T', terminateRequested=1 " +
				"WHERE taskDispatchMcId = ? AND taskRunStatus IN ('P', 'S', 'R') AND (terminateRequested=1 OR taskDispatchTime < ?)",
				(Consumer) arg -> {
					((ExtendedPreparedStatement) arg).setString("taskDispatchMcId", mcId);
					((ExtendedPreparedStatement) arg).setTimestamp("localModificationTime", currentServerTime);
					((ExtendedPreparedStatement) arg).setTimestamp("modificationTime", currentServerTime);
					((ExtendedPreparedStatement) arg).setTimestamp("taskDispatchTime", currentServerTime - terminationDelay);
					// The extra timestamp parameter is bound only when the statement is a SQL
					// Server statement.
					if (arg instanceof SqlServerExtendedStatement) {
						((ExtendedPreparedStatement) arg).setTimestamp("modificationTime_2", currentServerTime);
					}
					FewsSqlUtils.commitUpdate((ExtendedPreparedStatement) arg);
				});
	}

	public TaskRun[] getTaskRunsPartitions( final String mcId, final String taskRunIdPart, char[] statuses) throws SQLException {
		// At least one status is required; otherwise the IN list built below would be empty.
		Arguments.require.notNull(mcId).notNull(statuses).isTrue(statuses.length > 0);
		// the task run id part is bound as a parameter instead of being concatenated into the sql
		String sql = "SELECT taskId, taskRunId, scheduledDispatchTime, taskDispatchTime, taskRunStatus, terminateRequested, taskDispatchFssId, modificationTime FROM TaskRuns " +
				"WHERE taskDispatchMcId = ? AND taskRunId LIKE ?" +
				" AND taskRunStatus IN (" + SqlUtils.toCommaSeparatedString(CharArrayUtils.box(statuses)) + ")";

		final ArrayList<TaskRun> list = new ArrayList<TaskRun>(10);

		dataSource.getLocal().executeQuery(sql,
				statement -> {
					statement.setString(1, mcId);
					// The part is wrapped in '%' for a substring match, so "abc" matches
					// "x-abc-1". A null part becomes the literal "%null%".
					statement.setString(2, "%" + taskRunIdPart + "%");
				},
				resultSet -> {
					while (resultSet.next()) {
						// The select omits taskDispatchMcId, so the mapper is given mcId, which
						// the WHERE clause already guarantees.
						getTaskRun(mcId, list, resultSet);
					}
				});

		return list.toArray(new TaskRun[list.size()]);
	}

	public TaskRun[] getTaskRuns(String[] taskRunIds) throws SQLException {
		// Returns early, so no query with an empty IN list is built.
		if (taskRunIds.length == 0) return TaskRun.clasz.emptyArray();
		String sql = "SELECT taskId, taskRunId, scheduledDispatchTime, taskDispatchTime, taskRunStatus, terminateRequested, modificationTime, taskDispatchFssId, taskDispatchMcId FROM TASKRUNS " +
				"WHERE taskRunId IN (" +
				SqlUtils.toCommaSeparatedString(taskRunIds) +
				')';
		final ArrayList<TaskRun> list = new ArrayList<>(10);
		dataSource.getLocal().executeQuery(sql, resultSet -> { while (resultSet.next()) getTaskRun(null, list, resultSet); });
		return TaskRun.clasz.newArrayFrom(list);
	}

	public TaskRun[] getTaskRuns(String mcId, String fssId, char[] statuses) throws SQLException {
		// Long.MIN_VALUE is the sentinel that leaves out the modificationTime filter in the
		// overload below.
		return getTaskRuns(mcId, fssId, statuses, Long.MIN_VALUE);
	}

	/**
	 * Get task runs of specified status
	 * @param mcId local mc id to check.
	 * @param fssId fss id. If not specified, return all task runs for mc id with specified status.
	 * @param statuses specified statuses to get.
	 * @param since ignore old runs if specified.
	 */
	public TaskRun[] getTaskRuns(final String mcId, final String fssId, char[] statuses, final long since) throws SQLException {
		Arguments.require.notNull(mcId).notNull(statuses).isTrue(statuses.length > 0);
		StringBuilder builder = new StringBuilder("SELECT taskId, taskRunId, taskDispatchTime, scheduledDispatchTime, taskRunStatus, [terminateRequested,] modificationTime, taskDispatchFssId FROM TaskRuns ");
		builder.append("WHERE taskDispatchMcId = ? ");
		builder.append("AND taskRunStatus IN (");
		builder.append(SqlUtils.toCommaSeparatedString(CharArrayUtils.box(statuses)));
		builder.append(')');
		// The fssId and since conditions are appended here under the same tests as their binds
		// below, which keeps placeholders and bound values in step.
		if (fssId != null) builder.append(" AND taskDispatchFssId = ?");
		if (since != Long.MIN_VALUE) builder.append(" AND modificationTime >= ?");
		// Newest modification first.
		builder.append(" ORDER BY modificationTime DESC ");

		final ArrayList<TaskRun> list = new ArrayList<TaskRun>(10);
		dataSource.getLocal().executeQuery(builder.toString(), statement -> {
			statement.setString("taskDispatchMcId", mcId);
			if (fssId != null) statement.setString("taskDispatchFssId", fssId);
			if (since != Long.MIN_VALUE) statement.setTimestamp("modificationTime", since);
		}, resultSet -> {
			while (resultSet.next()) {
                // The select list lacks taskDispatchMcId, so the mapper is given the caller's
                // mcId.
                getTaskRun(mcId, list, resultSet);
			}
		});
		return list.toArray(new TaskRun[list.size()]);
	}

	public void setTaskRunStatus(final TaskRun[] runs) throws SQLException {
		// An empty array returns before any statement is opened.
		if (runs.length == 0) return;
		String sql = "UPDATE TaskRuns SET taskRunStatus = ?, taskDispatchFssId = ? WHERE taskRunId = ?";
		dataSource.execute(sql, (Consumer)arg -> {
			// Adds one batch entry per run; the status char is stored as a one-character string.
			for (TaskRun run : runs) {
				((ExtendedPreparedStatement)arg).setString("taskRunStatus", String.valueOf(run.getTaskRunStatus()));
				((ExtendedPreparedStatement)arg).setString("taskRunId", run.getTaskRunId());
				((ExtendedPreparedStatement)arg).setString("taskDispatchFssId", run.getFssId());
				FewsSqlUtils.addUpdateBatch((ExtendedPreparedStatement)arg);
			}
			((ExtendedPreparedStatement)arg).executeBatch();
			FewsSqlUtils.commit((ExtendedPreparedStatement)arg);
		});
	}

	public void requestTerminateTaskRun(final String taskRunId) throws SQLException {
		final String sql = "UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?";
		dataSource.execute(sql, (Consumer) arg -> {
			((ExtendedPreparedStatement)arg).setString("taskRunId", taskRunId);
			FewsSqlUtils.commitUpdate((ExtendedPreparedStatement)arg);
		});
	}

	public void addAll(final TaskRun[] runs) throws SQLException {
		// An empty array returns before any statement is opened.
		if (runs.length == 0) return;
		String sql = "INSERT INTO TaskRuns (taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, scheduledDispatchTime, taskRunStatus, expiryTime, terminateRequested)";
		dataSource.execute(sql, (BiConsumer)(connection,arg2) -> {
			ExtendedConnection grid = (ExtendedConnection)connection;
			ExtendedPreparedStatement statement = (ExtendedPreparedStatement) arg2;
			for (TaskRun run : runs) {
				statement.setString("taskRunId", run.getTaskRunId());
				statement.setString("taskId", run.getTaskId());
				statement.setString("taskDispatchMcId", run.getMcId());
				statement.setString("taskDispatchFssId", run.getFssId());
				statement.setString("taskRunStatus", String.valueOf(run.getTaskRunStatus()));
				// Dispatch time comes from the connection's transaction start, so every row
				// inserted in one call gets the same value.
				statement.setTimestamp("taskDispatchTime", grid.getTransactionStartTime());
				statement.setTimestamp("scheduledDispatchTime", run.getScheduledDispatchTime());
				statement.setTimestamp("expiryTime", run.getExpiryTime());
				// The boolean is stored as 1 or 0; getTaskRun reads back only 1 as true.
				statement.setInt("terminateRequested", run.isTerminateRequested() ? 1 : 0);
				FewsSqlUtils.addInsertBatch(statement);
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	/**
	 * Maps the current result row to a new TaskRun and appends it to list. A null mcId makes it
	 * read taskDispatchMcId, which the caller's select must then include. Every select passed here
	 * must also contain the other columns read below.
	 */
	private static void getTaskRun(String mcId, ArrayList<TaskRun> list, ExtendedResultSet resultSet) throws SQLException {
		TaskRun run = new TaskRun();
		if (mcId == null) {
			run.setMcId(resultSet.getString("taskDispatchMcId"));
		} else {
			run.setMcId(mcId);
		}
		run.setTaskId(resultSet.getString("taskId"));
		run.setFssId(resultSet.getString("taskDispatchFssId"));
		run.setTaskRunId(resultSet.getString("taskRunId"));
		// Assumes a non-empty status string; only its first character is kept.
		run.setTaskRunStatus(resultSet.getString("taskRunStatus").charAt(0));
		// Long.MIN_VALUE is the default handed to getTimeStampAsMillis for each timestamp read
		// here.
		run.setScheduledDispatchTime(resultSet.getTimeStampAsMillis("scheduledDispatchTime", Long.MIN_VALUE));
		run.setModificationTime(resultSet.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE));
		// Any value other than 1 reads as false.
		run.setTerminateRequested(resultSet.getInt("terminateRequested") == 1);
		run.setTaskDispatchTime(resultSet.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE));
		list.add(run);
	}

	public TaskRun getLastTaskRun(final Task task) throws SQLException {
		String sql = "SELECT taskId, taskRunId, taskDispatchTime, scheduledDispatchTime, taskRunStatus, terminateRequested, modificationTime, taskDispatchFssId FROM TaskRuns " +
				"WHERE taskId = ? " +
				" ORDER BY taskDispatchTime DESC";
		final ArrayList<TaskRun> list = new ArrayList<TaskRun>(1);
		dataSource.getLocal().executeQuery(sql, statement -> {
			statement.setString("taskId", task.getTaskId());
		}, resultSet -> {
			// Only the first row is mapped; with the descending order, that is the run with the
			// latest dispatch time.
			if (resultSet.next()) {
				getTaskRun(task.getOwnerMcId(), list, resultSet);
			}
		});

		// Returns null when the task has no runs.
		return list.isEmpty() ? null : list.get(0);
	}

}
