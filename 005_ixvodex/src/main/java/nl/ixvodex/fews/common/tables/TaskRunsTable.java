/*
 * Reads and updates rows of the TaskRuns table and maps them to TaskRun objects, tracking each run
 * as it moves between pending 'P', running 'R' and terminated 'T' on a forecasting shell. Each
 * query goes through the local data source, and readTaskRun turns each row into a TaskRun; it
 * takes the mc id from the caller or, when given null, from the taskDispatchMcId column. Status
 * changes are conditional updates whose WHERE clause re-checks the expected status and assignment,
 * so a row that has moved on is left alone and the method reports that nothing was changed. Other
 * lookups join completion records with status 'A' or 'B' to find the dispatch time of the latest
 * approved run per task or per trigger.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRunsTable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * All queries and updates go through this data source; reads use its local view via
	 * getLocal().
	 */
	private final ExtendedDataSource dataSource;

	public TaskRunsTable(ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * The ids are inlined into an IN list rather than bound, and an empty array returns early.
	 * This query selects taskDispatchMcId, so null is passed to readTaskRun to make it read the mc
	 * id from that column.
	 */
	public TaskRun[] getTaskRuns(String[] taskRunIds) throws SQLException
	{
		if(taskRunIds.length == 0) return TaskRun.clasz.emptyArray();

		String sql = "SELECT taskId, taskRunId, scheduledDispatchTime, taskDispatchTime" +
			", taskRunCompletionTime, taskRunStatus, terminateRequested, modificationTime" +
			",  taskDispatchFssId, taskDispatchMcId" +
			" FROM TASKRUNS WHERE taskRunId IN (" + SqlUtils.toCommaSeparatedString(taskRunIds) + ")";
		return dataSource.getLocal().parse(sql, stmt ->
			stmt.toArray(TaskRun.clasz, stmt::error, () -> readTaskRun(null, stmt)));
	}

	/**
	 * mcId must be non-null and statuses non-empty, because an empty IN () list is not valid SQL.
	 * A null fssId drops the shell filter. The newest modification comes first.
	 */
	public TaskRun[] getTaskRuns(String mcId, String fssId, char[] statuses) throws SQLException
	{
		Arguments.require.notNull(mcId).notNull(statuses).isTrue(statuses.length > 0);

		StringBuilder sql = new StringBuilder("SELECT taskId, taskRunId, taskDispatchTime, taskRunCompletionTime" +
			", scheduledDispatchTime, taskRunStatus, [terminateRequested,] modificationTime, taskDispatchFssId FROM TaskRuns ");

		sql.append("WHERE taskDispatchMcId = ? ");
		sql.append("AND taskRunStatus IN (");
		sql.append(SqlUtils.toCommaSeparatedString(CharArrayUtils.box(statuses))).append(')');

		if(fssId != null) sql.append(" AND taskDispatchFssId = ?");

		sql.append(" ORDER BY modificationTime DESC ");

		// The mc id column is not selected here, so the known mcId is handed to readTaskRun
		// instead.
		return dataSource.getLocal().parse(sql.toString(), stmt ->
		{
			stmt.setString("taskDispatchMcId", mcId);
			if(fssId != null) stmt.setString("taskDispatchFssId", fssId);
		}, stmt -> stmt.toArray(TaskRun.clasz, stmt::error, () -> readTaskRun(mcId, stmt)));
	}

	public TaskRun[] getRunningTaskRuns(FssDescriptor fss) throws SQLException
	{
		// The shell's id is stored as its decimal string in taskDispatchFssId, and the mc id comes
		// from the shell's group.
		return dataSource.getLocal().parse("SELECT taskId, taskRunId, taskDispatchTime, taskRunCompletionTime, " +
			"scheduledDispatchTime, taskRunStatus, [terminateRequested,] modificationTime, taskDispatchFssId FROM TaskRuns " +
			"WHERE taskRunStatus='R' AND taskDispatchMcId=? AND taskDispatchFssId=?", stmt ->
		{
			stmt.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
			stmt.setString("taskDispatchFssId", Long.toString(fss.getId()));
		}, stmt -> stmt.toArray(TaskRun.clasz, stmt::error, () -> readTaskRun(fss.getGroup().getMc().getId(), stmt)));
	}

	public TaskRun[] getPendingAndRunningTaskRuns(McDescriptor mc) throws SQLException
	{
		return dataSource.getLocal().parse("SELECT taskId, taskRunId, taskDispatchTime, taskRunCompletionTime, " +
			"scheduledDispatchTime, taskRunStatus, [terminateRequested,] modificationTime, taskDispatchFssId" +
			" FROM TaskRuns WHERE (taskRunStatus = 'P' OR taskRunStatus = 'R') AND taskDispatchMcId=?", stmt ->
		{
			stmt.setString("taskDispatchMcId", mc.getId());
		}, stmt -> stmt.toArray(TaskRun.clasz, stmt::error, () -> readTaskRun(mc.getId(), stmt)));
	}

	/**
	 * If the shell has no pending row, getPendingRowIdForFss returns Long.MIN_VALUE and nothing is
	 * done; the same happens when the row id no longer resolves to a task run id. That lookup may
	 * also mark extra pending rows for the shell as 'T'.
	 */
	public void unassignPendingTaskRunFromNoLongerPendingForecastingShell(FssDescriptor forecastingShell, FssStatus status)
		throws Exception
	{
		long globalRowId = getPendingRowIdForFss(forecastingShell);
		if(globalRowId == Long.MIN_VALUE) return;
		String taskRunId = getDecoratedTaskRunId(globalRowId);
		if(taskRunId == null) return;

		unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRunId, forecastingShell.getGroup().getMc().getId(),
			Long.toString(forecastingShell.getId()), status);
	}

	/**
	 * The in-memory run is cleared only when the database row was actually unassigned, so the
	 * object never shows an unassignment that did not happen; Long.MIN_VALUE is the unset dispatch
	 * time that readTaskRun also uses.
	 */
	public void unassignTaskRunFromNoLongerPendingForecastingShell(TaskRun taskRun, FssStatus fssStatus) throws SQLException
	{
		if(!unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRun.getTaskRunId(), taskRun.getMcId(),
			taskRun.getFssId(), fssStatus)) return;

		taskRun.setFssId(null);
		taskRun.setTaskDispatchTime(Long.MIN_VALUE);
	}

	/**
	 * Returns true only when the guarded update succeeds. The row must still be pending and still
	 * assigned to this mc and shell; a run already switched to 'R' by trySetRunningStatus no
	 * longer matches and gives false. The second placeholder for the shell column is addressed
	 * with the _2 suffix.
	 */
	public boolean unassignPendingTaskRunsFromNoLongerPendingForecastingShell(String decoratedTaskRunId, String mcId,
		String fssId, FssStatus status) throws SQLException
	{
		if(!(Boolean)dataSource.tryExecute("UPDATE TaskRuns SET taskDispatchFssId = ?, taskDispatchTime=? " +
			"WHERE taskRunId=? AND taskDispatchMcId=? AND taskDispatchFssId=? AND taskRunStatus='P'", (c, stmt) ->
		{
			stmt.setString("taskDispatchFssId", (String)null);
			// The dispatch time is written as timestamp 0 rather than null.
			stmt.setTimestamp("taskDispatchTime", 0L);
			stmt.setString("taskDispatchMcId", mcId);
			stmt.setString("taskDispatchFssId_2", fssId);
			stmt.setString("taskRunId", decoratedTaskRunId);
			return FewsSqlUtils.tryCommitExecuteUpdate(stmt);
		})) return false;

		log.info("task run %s unassigned from forecasting shell %s due status %s", decoratedTaskRunId, fssId, status);
		return true;
	}

	/**
	 * Sends one batched update per run, with a single commit after the batch. A run with the unset
	 * dispatch time Long.MIN_VALUE is stored as 0 because of Math.max; for example,
	 * -9223372036854775808 becomes 0.
	 */
	public void setTaskRunStatus(TaskRun[] taskRuns) throws SQLException
	{
		if(taskRuns.length == 0) return;
		dataSource.execute("UPDATE TaskRuns SET taskRunStatus = ?, taskDispatchTime=?, taskDispatchFssId = ? " +
			"WHERE taskRunId = ?", (Consumer<ExtendedPreparedStatement>)stmt ->
		{
			for(TaskRun taskRun : taskRuns)
			{
				stmt.setString("taskRunStatus", String.valueOf(taskRun.getTaskRunStatus()));
				stmt.setString("taskRunId", taskRun.getTaskRunId());
				stmt.setString("taskDispatchFssId", taskRun.getFssId());
				stmt.setTimestamp("taskDispatchTime", Math.max(taskRun.getTaskDispatchTime(), 0));
				FewsSqlUtils.addUpdateBatch(stmt);
			}

			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	/** Set terminateRequested flag for a task run */
	public void requestTerminateTaskRun(String taskRunId) throws SQLException
	{
		dataSource.execute("UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?", (Consumer<ExtendedPreparedStatement>)stmt ->
		{
			// A decorated id names one partition of a split run, so every partition is flagged.
			// For example, a partition count of 3 issues three updates, for decorate(base, 1, 3),
			// decorate(base, 2, 3) and decorate(base, 3, 3), each committed on its own.
			if(TaskRunIdDecorationUtils.isDecorated(taskRunId))
			{
				String baseTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
				short partitionCount = TaskRunIdDecorationUtils.getPartitionCount(taskRunId, baseTaskRunId);
				for(int i = 1; i <= partitionCount; i++)
				{
					stmt.setString("taskRunId", TaskRunIdDecorationUtils.decorate(baseTaskRunId, i, partitionCount));
					FewsSqlUtils.commitUpdate(stmt);
				}
			}
			else
			{
				stmt.setString("taskRunId", taskRunId);
				FewsSqlUtils.commitUpdate(stmt);
			}
		});
	}

	/**
	 * The update applies only if the row still has the status the caller expects, so a run whose
	 * status changed in the meantime is not overwritten. The in-memory status and the log entry
	 * change only when the row was updated. A null task is logged under the key "unknown".
	 */
	public void markTaskRunTerminated(TaskRun taskRun, Task task, char taskRunStatus, String msg) throws SQLException
	{
		dataSource.execute("UPDATE TaskRuns SET taskRunStatus='T', terminateRequested=1 WHERE taskRunStatus=? AND taskRunId=?",
			stmt ->
			{
				stmt.setString("taskRunId", taskRun.getTaskRunId());
				stmt.setString("taskRunStatus", Character.toString(taskRunStatus));
				if(!FewsSqlUtils.tryCommitExecuteUpdate(stmt)) return;

				String logKey = task == null ? "unknown" : task.getWorkflowId();
				taskRun.setTaskRunStatus('T');
				log.info("TASKRUN.Terminated.%s: Task run %s (WorkflowId '%s') was marked as terminated due %s",
					logKey, taskRun.getTaskRunId(), logKey, msg);
			});
	}

	/**
	 * Inserts all runs in one batch with one commit. The dispatch time is clamped to at least 0,
	 * as in setTaskRunStatus, and the terminate flag is written as 1 or 0.
	 */
	public void addAll(TaskRun[] taskRuns) throws SQLException
	{
		if(taskRuns.length == 0) return;
		dataSource.execute("INSERT INTO TaskRuns (taskRunId, taskId, taskDispatchMcId, taskDispatchFssId" +
			", taskDispatchTime, scheduledDispatchTime, taskRunStatus, expiryTime, terminateRequested)", (conn, stmt) ->
		{
			for(TaskRun taskRun : taskRuns)
			{
				stmt.setString("taskRunId",          taskRun.getTaskRunId());
				stmt.setString("taskId",             taskRun.getTaskId());
				stmt.setString("taskDispatchMcId",   taskRun.getMcId());
				stmt.setString("taskDispatchFssId",  taskRun.getFssId());
				stmt.setString("taskRunStatus",      String.valueOf(taskRun.getTaskRunStatus()));
				stmt.setTimestamp("taskDispatchTime",       Math.max(0, taskRun.getTaskDispatchTime()));
				stmt.setTimestamp("scheduledDispatchTime",  taskRun.getScheduledDispatchTime());
				stmt.setTimestamp("expiryTime",             taskRun.getExpiryTime());
				stmt.setInt("terminateRequested", taskRun.isTerminateRequested() ? 1 : 0 );

				FewsSqlUtils.addInsertBatch(stmt);
			}

			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	/**
	 * A null mcId means the query selected taskDispatchMcId and the value is read from it. Callers
	 * whose SELECT omits that column must pass the mc id. Null timestamps become Long.MIN_VALUE,
	 * the status is the first character of its column, and only the value 1 counts as a terminate
	 * request.
	 */
	private static TaskRun readTaskRun(String mcId, ExtendedResultSet rs) throws SQLException
	{
		TaskRun taskRun = new TaskRun();
		if(mcId == null) taskRun.setMcId(rs.getString("taskDispatchMcId"));
		else taskRun.setMcId(mcId);
		taskRun.setTaskId(rs.getString("taskId"));
		taskRun.setFssId(rs.getString("taskDispatchFssId"));
		taskRun.setTaskRunId(rs.getString("taskRunId"));
		taskRun.setTaskRunStatus(rs.getString("taskRunStatus").charAt(0));
		taskRun.setScheduledDispatchTime(rs.getTimeStampAsMillis("scheduledDispatchTime", Long.MIN_VALUE));
		taskRun.setModificationTime(rs.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE));
		taskRun.setTerminateRequested(rs.getInt("terminateRequested") == 1);
		taskRun.setTaskDispatchTime(rs.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE));
		taskRun.setCompletionTime(rs.getTimeStampAsMillis("taskRunCompletionTime", Long.MIN_VALUE));
		return taskRun;
	}

	/**
	 * Collects every remaining row of the result set through readTaskRun with a null mc id, so the
	 * query must select taskDispatchMcId.
	 */
	private static Set<TaskRun> readTaskRuns(ExtendedResultSet rs) throws SQLException
	{
		Set<TaskRun> result = new HashSet<>();
		while (rs.next())
		{
			result.add(readTaskRun(null, rs));
		}
		return result;
	}

	/**
	 * The subquery finds the latest dispatch time for this shell, and only the outer query
	 * excludes running rows. So if the most recently dispatched run is still 'R', nothing matches
	 * and null is returned.
	 */
	public TaskRun getLatestCompletedTaskRun(FssDescriptor fss) throws SQLException
	{
		String sql = "SELECT taskId, taskRunId, taskDispatchMcId, taskDispatchTime, taskRunCompletionTime, " +
			"scheduledDispatchTime, taskRunStatus, terminateRequested, modificationTime, taskDispatchFssId " +
			"FROM TaskRuns WHERE taskDispatchFssId = ? " +
			"  AND taskDispatchMcId=? " +
			"AND NOT taskRunStatus='R' " +
			"AND taskDispatchTime = (SELECT MAX(taskDispatchTime) FROM TaskRuns WHERE taskDispatchFssId = ? AND taskDispatchMcId=?)";

		Set<TaskRun> result = dataSource.getLocal().parse(sql, stmt ->
		{
			stmt.setString("taskDispatchFssId", String.valueOf(fss.getId()));
			stmt.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
			stmt.setString("taskDispatchFssId_2", String.valueOf(fss.getId()));
			stmt.setString("taskDispatchMcId_2", fss.getGroup().getMc().getId());
		}, TaskRunsTable::readTaskRuns);

		if(result.isEmpty()) return null;

		TaskRun latestTaskRun = null;

		// Among runs that share that dispatch time, the one with the greatest modification time
		// wins. On equal times the run met first in the set's iteration order is kept, because of
		// the >= test.
		for(TaskRun run : result)
		{
			if(latestTaskRun != null && latestTaskRun.getModificationTime() >= run.getModificationTime()) continue;
			latestTaskRun = run;
		}
		return latestTaskRun;
	}
	
	/**
	 * Picks the run or runs with the greatest scheduled dispatch time for the task, and stamps
	 * each with the task's owner mc id because this query does not select taskDispatchMcId.
	 */
	public TaskRun getLatestTaskRun(Task task) throws SQLException
	{
		String sql = "SELECT taskId, taskRunId, taskDispatchTime, taskRunCompletionTime, " +
			"scheduledDispatchTime, taskRunStatus, terminateRequested, modificationTime, taskDispatchFssId " +
			"FROM TaskRuns WHERE taskId = ? " +
			"  AND scheduledDispatchTime = (SELECT MAX(scheduledDispatchTime) FROM TaskRuns WHERE taskId = ?)";

		TaskRun[] taskRuns = dataSource.getLocal().parse(sql, stmt ->
		{
			stmt.setString("taskId", task.getTaskId());
			stmt.setString("taskId_2", task.getTaskId());
		}, stmt -> stmt.toArray(TaskRun.clasz, stmt::error, () -> readTaskRun(task.getOwnerMcId(), stmt)));
		
		if(taskRuns == null || taskRuns.length == 0) return null;
		if(taskRuns.length == 1) return taskRuns[0];
		
		// several runs share the latest schedule time; pick the one with the highest task run id
		Arrays.sort(taskRuns, Comparator.comparing(TaskRun::getTaskRunId));
		return taskRuns[taskRuns.length - 1];
	}

	/**
	 * Returns Long.MIN_VALUE when the shell has no pending row. When several pending rows point at
	 * the same shell, the highest globalRowId is kept and every other one is set to 'T'. For
	 * example, ids {4, 9, 7} return 9 and terminate rows 4 and 7.
	 */
	public long getPendingRowIdForFss(FssDescriptor fss) throws Exception
	{
		long[] globalRowIds = dataSource.getLocal().parse("SELECT globalRowId FROM TaskRuns WHERE taskRunStatus='P' " +
			"AND taskDispatchMcId=? AND taskDispatchFssId=?", stmt ->
		{
			stmt.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
			stmt.setString("taskDispatchFssId", Long.toString(fss.getId()));
		}, stmt -> stmt.toLongArray(stmt::error, () -> stmt.getLong("globalRowId")));

		if(globalRowIds.length == 0) return Long.MIN_VALUE;
		if(globalRowIds.length == 1) return globalRowIds[0];

		log.error("MC %s has assigned %d pending tasks to the same FSS %s", fss.getGroup().getMc(), globalRowIds.length, fss);

		// fixme better to keep the newest, but we don't have modificaitonTime here; is that ok?
		long result = LongArrayUtils.max(globalRowIds);
		for(long globalRowId : globalRowIds) if(globalRowId != result) dataSource.execute(
			"UPDATE TaskRuns SET taskRunStatus='T' WHERE globalRowId=?", stmt ->
		{
			stmt.setLong("globalRowId", globalRowId);
			FewsSqlUtils.tryExecuteUpdate(stmt);
		});

		return result;
	}

	/**
	 * Counts only rows dispatched by an mc id listed in the LocalMcId table.
	 */
	public int getPendingTaskCount() throws SQLException
	{
		return dataSource.getInt("SELECT COUNT(*) FROM TaskRuns " +
			"WHERE taskRunStatus='P' AND taskDispatchMcId IN (SELECT mcId FROM LocalMcId)");
	}

	public int getRunningTaskCount() throws SQLException
	{
		return dataSource.getInt("SELECT COUNT(*) FROM TaskRuns " +
			"WHERE taskRunStatus='R' AND taskDispatchMcId IN (SELECT mcId FROM LocalMcId)");
	}

	/**
	 * Returns null when no row has this globalRowId.
	 */
	public String getDecoratedTaskRunId(long globalRowId) throws Exception
	{
		return dataSource.getLocal().parseSingleRow("SELECT taskRunId FROM TaskRuns WHERE globalRowId=?", stmt ->
		{
			stmt.setLong("globalRowId", globalRowId);
		}, rs -> rs.getString("taskRunId"), null);
	}

	/**
	 * Any non-zero flag counts as requested; a missing row gives false.
	 */
	public boolean isTerminateRequested(long taskRunGlobalRowId) throws Exception
	{
		return dataSource.getLocal().parseSingleRow("SELECT terminateRequested FROM TaskRuns WHERE globalRowId=?", stmt ->
		{
			stmt.setLong("globalRowId", taskRunGlobalRowId);
		}, rs -> rs.getInt("terminateRequested") != 0, false);
	}

	/**
	 * Moves a row from 'P' to 'R' only while it is still pending and still assigned to this mc and
	 * shell. This is the counterpart of the unassign update, so after one of the two has changed
	 * the row the other finds no match.
	 */
	public boolean trySetRunningStatus(long globalRowId, FssDescriptor fss) throws SQLException
	{
		return (Boolean)dataSource.tryExecute("UPDATE TaskRuns SET taskRunStatus='R' " +
				"WHERE globalRowId = ? AND taskRunStatus='P' " +
				"AND taskDispatchMcId=? AND taskDispatchFssId=?",
				stmt ->
				{
					stmt.setLong("globalRowId", globalRowId);
					stmt.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
					stmt.setString("taskDispatchFssId", Long.toString(fss.getId()));

					return FewsSqlUtils.tryCommitExecuteUpdate(stmt);
				});
	}

	/**
	 * Returns, for each task id, the dispatch time of its most recently approved run, meaning a
	 * completion with status 'A' or 'B'. An empty input returns early so the IN list is never
	 * empty.
	 */
	public Map<String, Long> getCurrentForecastScheduledDispatchTimes(Set<String> taskIds) throws SQLException
	{
		if(taskIds.isEmpty()) return Collections.emptyMap();

		String sql = "SELECT t.taskId taskId, t.taskDispatchTime taskDispatchTime" +
			" FROM TaskRuns t, taskRunCompletions c" +
			" WHERE (c.taskRunCompletionStatus = 'A' OR  c.taskRunCompletionStatus = 'B')" +
			" AND t.taskRunId = c.taskRunId" +
			" AND taskId IN (" + SqlUtils.toCommaSeparatedString(taskIds.toArray()) + ")" +
			" ORDER BY taskId, approvedTime DESC";

		MemoryResultSet result = dataSource.parse(sql, stmt -> new MemoryResultSet(stmt));
		if(result.isEmpty()) return Collections.emptyMap();

		Map<String, Long> map = new LinkedHashMap<>();

		// The rows are ordered by task id and then by newest approval, so the first row seen for
		// each task is its latest approval and later rows for that task are skipped. The
		// LinkedHashMap keeps the task ids in query order.
		while(result.next())
		{
			String taskId = result.getString("taskId");
			if(map.containsKey(taskId)) continue;
			map.putIfAbsent(taskId, result.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE));
		}

		return map;
	}

	/** Returns the dispatch time of the last approved run for given (triggeredId, workflowId) couples. Key of result map is (TriggeredId, WorkflowId) */
	public Map<Box<String, String>, Long> getCurrentForecastTriggeredTasksDispatchTimes(Set<Box<String, String>> triggers)
		throws SQLException
	{
		// Loads every approved completion whose task tag starts with "EH:" and filters by the
		// requested triggers in memory, not in SQL.
		String sql = "SELECT tr.taskId, tr.taskDispatchTime, taskTag, approvedTime" +
			" FROM Tasks t, TaskRuns tr, TaskRunCompletions c\n" +
			"WHERE tr.taskId = t.taskId AND c.taskRunId = tr.taskRunId\n" +
			"  AND taskRunCompletionStatus IN ('A', 'B')\n" +
			"  AND taskTag like 'EH:%'\n";

		MemoryResultSet result = dataSource.parse(sql, stmt -> new MemoryResultSet(stmt));

		if(result.isEmpty()) return Collections.emptyMap();
		// Because map.put overwrites, the row that comes last after sorting by approvedTime
		// decides each key's value.
		result.sort(new String[]{"approvedTime"});

		Map<Box<String, String>, Long> map = new LinkedHashMap<>();

		while(result.next())
		{
			String taskTag = result.getString("taskTag");

			// Parsing starts after the three-character "EH:" prefix. For "EH:wf1:trg7:rest", s1 is
			// 6 and s2 is 11, giving workflowId "wf1" and triggeredId "trg7". Tags without a
			// second following colon are skipped.
			int s1 = taskTag.indexOf(':', 3);
			int s2 = taskTag.indexOf(':', s1 + 1);
			if(s1 == -1 || s2 == -1) continue;

			String workflowId = taskTag.substring(3, s1);
			String triggeredId = taskTag.substring(s1 + 1, s2);

			// The key is built in the (triggeredId, workflowId) order that callers use in the
			// triggers set.
			Box<String, String> box = new Box(triggeredId,workflowId);
			if(triggers.contains(box))
			{
				map.put(box, result.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE));
			}
		}

		return map;
	}
}
