/*
 * Maps Task objects to and from rows of the Tasks table. Query methods append WHERE clauses to one
 * shared SELECT and turn each row into a Task through createMcTask. Write methods bind Task fields
 * into one batched INSERT or UPDATE for all given tasks and then commit it. Two repeat-time forms
 * share the encodedTaskRepeatTime column and are told apart by a CT_ prefix, which
 * setModifiableParameters writes and createMcTask reads back. Two single-entry caches hold raw
 * rows and are reused only while the table's modification time and the query key stay the same.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TasksTable {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Column list shared by every query; createMcTask reads these columns by name. The string ends
	 * in a space, so callers may append "WHERE" with or without a leading space.
	 */
	private static final String SELECT_SQL = "SELECT taskId, creationTaskRunId, ownerMcId, taskStatus, taskPriority, " +
			"taskFirstDueTime, taskRepeatTime, taskPendingSinceTime, taskRepeatUntilTime, encodedTaskRepeatTime, " +
			"workflowId, whatIfId, canRunOnFailover, description, taskTag[, cancelPendingOnDispatch][, waitWhenAlreadyRunning], expiryTime FROM Tasks ";
	private final ExtendedDataSource dataSource;

	/**
	 * Single-entry cache for getPendingTasks, holding the Tasks table modification time, the owner
	 * id and a detached copy of the rows. Each call replaces the whole box, so a lookup for a
	 * different owner evicts the previous one.
	 */
	private TripleBox<Long, String, MemoryResultSet> pendingTasksCache = null;

	/**
	 * Same scheme as pendingTasksCache, used by getModuleRunTimesTasks and keyed by the list
	 * [ownerMcId, workflowId].
	 */
	private TripleBox<Long, List<String>, MemoryResultSet> moduleRunTimesTasksCache = null;

	public TasksTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public Task[] getTasks(String[] taskIds) throws SQLException {
		// A null or empty id array returns an empty array without querying, which also keeps an
		// empty IN () list out of the SQL.
		if (taskIds == null || taskIds.length == 0)
			return Task.clasz.emptyArray();
		String sql = SELECT_SQL + String.format("WHERE taskId IN (%s)",
				SqlUtils.toCommaSeparatedString(taskIds));
		return dataSource.getLocal().parse(sql, rs -> rs.toArray(
				Task.clasz, rs::error, () -> createMcTask(rs, false)));
	}

	public Task getTask(String taskId) throws SQLException {
		// Returns the default null when no row matches the id; properties are not loaded.
		return dataSource.getLocal().parseSingleRow(SELECT_SQL + " WHERE taskId=?",
				setStmt -> setStmt.setString("taskId", taskId), rs -> createMcTask(rs, false), null);
	}

	/**
	 * Builds the WHERE clause from the flags; parameters are then bound by column name in the
	 * order the clauses were appended.
	 */
	public Task[] getCurrentlyScheduledTasks(final String ownerMcId, final long maxAge,
											 final boolean showOtherMcRequests, final boolean showFailover, final boolean showDone, final boolean showPending, final boolean withProperties) throws Exception {
		long currentServerTime = dataSource.getCurrentServerTime();
		StringBuilder sql = new StringBuilder(SELECT_SQL);
		sql.append(" WHERE ");
		// Done tasks pass only if modified within maxAge of server time. For example, with server
		// time 10:00 and maxAge 3,600,000 ms, only done tasks modified after 09:00 are kept;
		// showDone false then drops them all.
		sql.append("(taskStatus <> 'D' OR modificationTime > ?)");
		// A null owner applies no owner filter. With showFailover, tasks of other owners that can
		// run on failover are included as well.
		if (ownerMcId != null)
			if (showFailover)
				sql.append(" AND (ownerMcId = ? OR canRunOnFailover <> 0)");
			else
				sql.append(" AND ownerMcId = ?");
		// Leaving out other requests keeps only repeating tasks, meaning those with a fixed repeat
		// interval or an encoded repeat time.
		if (!showOtherMcRequests)
			sql.append(" AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)");
		if (!showDone)
			sql.append(" AND (NOT taskStatus = 'D' )");
		if (!showPending)
			sql.append(" AND (NOT taskStatus = 'P' )");
		sql.append(" ORDER BY taskFirstDueTime, taskRepeatTime");
		return dataSource.getLocal().parse(sql.toString(),
				setStmt -> {
					setStmt.setTimestamp("modificationTime", currentServerTime - maxAge);
					if (ownerMcId != null)
						setStmt.setString("ownerMcId", ownerMcId);
				},
			    rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, withProperties)));
	}

	/**
	 * Active tasks (pending, scheduled or running) of one owner, with their properties loaded;
	 * this costs one extra lookup per row inside createMcTask.
	 */
	public Task[] getTasks(final String queueId) throws Exception {
		return dataSource.getLocal().parse(
				SELECT_SQL + " WHERE taskStatus IN ('P', 'S', 'R') AND ownerMcId = ?",
				setStmt -> setStmt.setString("ownerMcId", queueId),
				rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, true)));
	}

	/**
	 * Returns the pending tasks of the given owner. The result is cached until the Tasks table is modified.
	 *
	 * @param ownerMcId - owner of the tasks
	 * @return - pending tasks of the owner
	 * @throws SQLException when something is wrong with SELECT query
	 */
	public Task[] getPendingTasks(final String ownerMcId) throws SQLException {
		Arguments.require.notNull(ownerMcId);

		// Reading the modification time before the query means a change made during the query
		// gives a newer time on the next call, so the cache is refreshed then.
		long tableModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
		// The field is read once into a local, so the checks and the reuse below refer to the same
		// box.
		TripleBox<Long, String, MemoryResultSet> pendingTasksCache = this.pendingTasksCache;
		if (pendingTasksCache != null && pendingTasksCache.getValue0() == tableModificationTime &&
			pendingTasksCache.getValue1().equals(ownerMcId)) {
			MemoryResultSet rs = pendingTasksCache.getValue2();
			// Even on a cache hit, new Task objects are built from the cached rows each time, so
			// callers never share Task instances.
			return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
		} else {
			// pendingTasksCache is invalidated when a Task Table is modified or a different ownerMcId
			// is requested.
			MemoryResultSet rs = dataSource.getLocal().parse(
					SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus = 'P'",
					setStmt -> setStmt.setString("ownerMcId", ownerMcId),
					rs0 -> new MemoryResultSet(rs0));
			this.pendingTasksCache = new TripleBox<>(tableModificationTime, ownerMcId, rs);
			return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
		}
	}

	public Task[] getPendingRunOnFailoverTasks(String ownerMcId) throws SQLException {
		// Pending tasks of other owners that allow failover, for example ones this owner may take
		// over.
		String sql = SELECT_SQL + "WHERE canRunOnFailover <> 0 AND ownerMcId <> ? AND taskStatus ='P'";
		return dataSource.getLocal().parse(
				sql,
				setStmt -> setStmt.setString("ownerMcId", ownerMcId),
				rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
	}

	public void setTaskStatus(final Task[] tasks) throws SQLException {
		if (tasks.length == 0)
			return;
		// One server timestamp is shared by the whole batch, so every task set to pending gets the
		// same pending-since time.
		final long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute("UPDATE Tasks SET taskStatus = ?, taskPendingSinceTime = ?, taskRepeatTime=?" + " WHERE taskId = ?",
				(ExtendedPreparedStatement stmt) -> {
			for (Task task : tasks) {
				stmt.setString("taskStatus", String.valueOf(task.getTaskStatus()));
				// Only pending ('P') tasks get a pending-since time; every other status clears it
				// to NULL.
				if (task.getTaskStatus() == 'P')
					stmt.setTimestamp("taskPendingSinceTime", currentServerTime);
				else
					stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);
				stmt.setString("taskId", task.getTaskId());
				// The repeat interval is stored in whole seconds, with NULL meaning no repeat. For
				// example, 3,600,000 ms is stored as 3600. Math.toIntExact throws
				// ArithmeticException when the seconds exceed the int range.
				if (task.getTaskRepeatTimeMillis() == 0)
					stmt.setNull("taskRepeatTime", Types.INTEGER);
				else
					stmt.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000L));
				FewsSqlUtils.addUpdateBatch(stmt);
			}
			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	public void setTriggerCardinalTimeStep(Task task, SimpleEquidistantTimeStep timeStep) throws Exception {
		// The in-memory task is changed before the UPDATE, so it holds the new time step even if
		// the statement later fails.
		task.setTriggerCardinalTimeStep(timeStep);
		dataSource.execute("UPDATE Tasks SET encodedTaskRepeatTime=? WHERE taskId = ?", stmt -> {
			// The CT_ prefix marks the column value as a cardinal time step. A null step writes
			// NULL, which createMcTask reads back as neither a step nor a plain encoded repeat
			// time.
			stmt.setString("encodedTaskRepeatTime", timeStep == null ? null : "CT_" + timeStep.getEncoded());
			stmt.setString("taskId", task.getTaskId());
			FewsSqlUtils.commitUpdate(stmt);
		});
	}

	public void setTriggerCardinalTimeStepAndFirstDueTime(Task task, SimpleEquidistantTimeStep timeStep, long firstDueTime) throws Exception {
		task.setTriggerCardinalTimeStep(timeStep);
		task.setTaskFirstDueTime(firstDueTime);
		dataSource.execute("UPDATE Tasks SET encodedTaskRepeatTime=?, taskFirstDueTime=? WHERE taskId=?", stmt -> {
			stmt.setString("encodedTaskRepeatTime", timeStep == null ? null : "CT_" + timeStep.getEncoded());
			stmt.setTimestamp("taskFirstDueTime", firstDueTime);
			stmt.setString("taskId", task.getTaskId());
			FewsSqlUtils.commitUpdate(stmt);
		});
	}

	/**
	 * Method to fetch Task from ResultSet
	 *
	 * @param withProperties - True to get taskproperties
	 * @return Task
	 * @throws SQLException when something is wrong with getting properties from ResultSet
	 */
	private Task createMcTask(final ExtendedResultSet rs, final boolean withProperties) throws SQLException {
		final String taskId = rs.getString("taskId");
		final String creationTaskRunId = rs.getString("creationTaskRunId");
		String description = rs.getString("description");
		String taskTag = rs.getString("taskTag");
		char taskStatus = rs.getString("taskStatus").charAt(0);
		int taskPriority = rs.getInt("taskPriority");
		final String ownerMcId = rs.getString("ownerMcId");
		final String workflowId = rs.getString("workflowId");
		// A NULL repeat time reads as 0, and seconds are scaled back to milliseconds (3600 becomes
		// 3,600,000).
		final long taskRepeatTimeMillis = rs.getInt("taskRepeatTime", 0) * 1000L;
		// Defaults stand in for NULL columns: Long.MIN_VALUE for no pending-since time and, below,
		// YEAR2100 for no expiry and Long.MAX_VALUE for no repeat-until. setModifiableParameters
		// writes Long.MAX_VALUE back as NULL.
		final long taskPendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
		String encodedTaskRepeatTime0 = rs.getString("encodedTaskRepeatTime");
		// A stored value goes to at most one of the two fields: a CT_ value is decoded from the
		// text after the prefix into triggerCardinalTimeStep, and any other value is kept as the
		// plain encodedTaskRepeatTime.
		final String encodedTaskRepeatTime = encodedTaskRepeatTime0 == null || encodedTaskRepeatTime0.startsWith("CT_") ? null : encodedTaskRepeatTime0;
		SimpleEquidistantTimeStep triggerCardinalTimeStep = encodedTaskRepeatTime0 == null || !encodedTaskRepeatTime0.startsWith("CT_") ? null :
				SimpleEquidistantTimeStep.decode(encodedTaskRepeatTime0.substring("CT_".length()));
		final long taskFirstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime");
		final long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);
		final long taskRepeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
		final FailoverPolicy taskFailoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(rs.getInt("canRunOnFailover"));
		// Only the value 1 counts as true; NULL reads as 0, which is false.
		final boolean cancelPendingOnDispatch = rs.getInt("cancelPendingOnDispatch", 0) == 1;
		final boolean waitWhenAlreadyRunning = rs.getInt("waitWhenAlreadyRunning", 0) == 1;
		final String whatIfId = rs.getString("whatIfId");
		TaskPropertiesComplexType taskProperties;
		// A failure while loading properties is logged and leaves the properties null, so one bad
		// row does not fail the whole query.
		try {
			taskProperties = withProperties ?
					Task.getTaskProperties(rs.getStatement().getConnection(), taskId) : null;
		} catch (Exception e) {
			log.error(e);
			taskProperties = null;
		}
		return new Task(
				taskId,
				creationTaskRunId,
				ownerMcId,
				taskStatus,
				taskTag,
				taskPriority,
				taskFirstDueTime,
				taskRepeatUntilTime,
				taskPendingSinceTime,
				taskFailoverPolicy,
			    cancelPendingOnDispatch,
			    waitWhenAlreadyRunning,
			    workflowId,
				description,
				whatIfId,
				taskRepeatTimeMillis,
				encodedTaskRepeatTime,
				expiryTime,
				taskProperties,
				triggerCardinalTimeStep,
				dataSource
		);
	}

	/**
	 * Binds the columns that both INSERT (addAll) and UPDATE (updateAll) write, so the two
	 * statements store these fields the same way. The caller must still bind taskId and any other
	 * columns its statement needs.
	 */
	private void setModifiableParameters(Task task, ExtendedPreparedStatement stmt, long now) throws SQLException {
		stmt.setInt("canRunOnFailover", task.getFailoverPolicy().toInt());
		stmt.setInt("cancelPendingOnDispatch", task.isCancelPendingOnDispatch() ? 1 : 0);
		stmt.setInt("waitWhenAlreadyRunning", task.isWaitWhenAlreadyRunning() ? 1 : 0);
		stmt.setInt("taskPriority", task.getTaskPriority());
		stmt.setTimestamp("taskFirstDueTime", task.getTaskFirstDueTime());
		if (task.getTaskRepeatTimeMillis() == 0)
			stmt.setNull("taskRepeatTime", Types.INTEGER);
		else
			stmt.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000L));
		// Long.MAX_VALUE is the in-memory value for no end, stored as NULL; createMcTask maps NULL
		// back to it.
		if (task.getTaskRepeatUntilTime() == Long.MAX_VALUE)
			stmt.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
		else
			stmt.setTimestamp("taskRepeatUntilTime", task.getTaskRepeatUntilTime());
		stmt.setString("taskStatus", String.valueOf(task.getTaskStatus()));
		if (task.getTaskStatus() == 'P')
			stmt.setTimestamp("taskPendingSinceTime", now);
		else
			stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);
		stmt.setString("taskTag", task.getTaskTag());
		// Expiry must be a real time. The assert is only checked when assertions are enabled.
		assert task.getExpiryTime() != Long.MIN_VALUE;
		stmt.setTimestamp("expiryTime", task.getExpiryTime());
		SimpleEquidistantTimeStep cardinalTimeStep = task.getTriggerCardinalTimeStep();
		// When a cardinal time step is set, it is written with the CT_ prefix and overrides the
		// task's plain encoded repeat time.
		if (cardinalTimeStep == null) {
			stmt.setString("encodedTaskRepeatTime", task.getEncodedTaskRepeatTime());
		} else
			stmt.setString("encodedTaskRepeatTime", "CT_" + cardinalTimeStep.getEncoded());
	}

	public void addAll(final Task[] tasks) throws Exception {
		if (tasks.length == 0)
			return;
		final long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute("INSERT INTO Tasks (taskId, workflowId, description, ownerMcId, canRunOnFailover," +
				"taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime," +
				"taskTag, whatIfId, creationTaskRunId, taskProperties, expiryTime, encodedTaskRepeatTime, cancelPendingOnDispatch, waitWhenAlreadyRunning)",
				(ExtendedConnection con, ExtendedPreparedStatement stmt) -> {
			for (Task task : tasks) {
				setModifiableParameters(task, stmt, currentServerTime);
				stmt.setString("ownerMcId", task.getOwnerMcId());
				stmt.setString("taskId", task.getTaskId());
				stmt.setString("workflowId", task.getWorkflowId());
				stmt.setString("creationTaskRunId", task.getCreationTaskRunId());
				TaskPropertiesComplexType taskProperties = task.getTaskProperties();
				// Without properties, the what-if id is stored as NULL even when the task carries
				// one.
				if (taskProperties == null) {
					stmt.setNull("taskProperties", Types.CLOB);
					stmt.setString("whatIfId", null);
					stmt.setString("description", task.getDescription());
				} else {
					try (StringWriter sw = new StringWriter()) {
						// Properties are serialized to XML text through Castor against
						// taskProperties.xsd and stored in the CLOB column.
						CastorUtils.marshal(sw, "taskProperties.xml", taskProperties, "taskProperties", "taskProperties.xsd", true);
						stmt.setString("taskProperties", sw.toString());
					}
					// The what-if reference is stored as resolved by getGeneratedWhatIfId, so it
					// may be NULL when no scenario matches.
					stmt.setString("whatIfId", getGeneratedWhatIfId(con, task.getWhatIfId()));
					stmt.setString("description", task.getDescription());
				}
				FewsSqlUtils.addInsertBatch(stmt);
			}
			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	/**
	 * Resolves either a scenario's userDefinedId or its whatIfId to a whatIfId, comparing without
	 * regard to case. A null input or no match returns null.
	 */
	static String getGeneratedWhatIfId(ExtendedConnection con, String userDefinedId) throws SQLException {
		if (userDefinedId == null)
			return null;
		MemoryResultSet rs = con.parse("SELECT whatIfId, userDefinedId, creationTime, globalRowId FROM WhatIfScenarios",
				ers -> new MemoryResultSet(ers));
		// Rows are walked from the last position after sorting, and putIfAbsent keeps the first
		// value seen, so later rows in sort order win. For example, if rows w1 and then w2 both
		// have userDefinedId A, the map gets A→w2, w2→w2 and w1→w1, and "a" resolves to w2.
		rs.sort("creationTime", "globalRowId");
		Map<String, String> map = new LinkedHashMap<>();
		for (int i = rs.size(); i >= 1; --i) {
			rs.absolute(i);
			map.putIfAbsent(rs.getString("userDefinedId"), rs.getString("whatIfId"));
			map.putIfAbsent(rs.getString("whatIfId"), rs.getString("whatIfId"));
		}
		// The map keeps insertion order, so when several keys match regardless of case, the one
		// inserted first (from the later row) is returned.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (!TextUtils.equalsIgnoreCase(key, userDefinedId))
				continue;
			return value;
		}
		return null;
	}

	public Task[] getRunnableTasksForTag(final String ownerMcId, final String taskTag) throws SQLException {
		// Tasks with the tag that are not done, owned by this owner or able to run on failover
		// under any owner.
		return dataSource.getLocal().parse(
				SELECT_SQL + "WHERE taskTag=? AND taskStatus != 'D' AND (ownerMcId = ?" +
						" OR canRunOnFailover <> 0)",
				stmt -> {
					stmt.setString("taskTag", taskTag);
					stmt.setString("ownerMcId", ownerMcId);
				},
				rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
	}

	public Task[] getTasksForWorkflowId(String ownerMcId, final String workflowId) throws SQLException {
		// Unlike getRunnableTasksForTag, failover tasks of other owners are not included.
		return dataSource.getLocal().parse(
				SELECT_SQL + "WHERE workflowId=? AND taskStatus != 'D' AND ownerMcId = ?",
				stmt -> {
					stmt.setString("workflowId", workflowId);
					stmt.setString("ownerMcId", ownerMcId);
				},
				rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
	}

	public Reader createTaskPropertiesReader(String taskId) throws Exception {
		return dataSource.getLocal().getClobReader(
				"SELECT taskProperties FROM Tasks WHERE taskId = ?",
				taskIdStmt -> taskIdStmt.setString("taskId", taskId));
	}

	/**
	 * This variant reads through the caller's connection instead of the data source's local one,
	 * so it can be used within a transaction the caller already holds.
	 */
	public static Reader createTaskPropertiesReader(ExtendedConnection con, String taskId) throws Exception {
		return con.getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
				taskIdStmt -> taskIdStmt.setString("taskId", taskId));
	}

	/**
	 * The two dispatch flags are kept mutually exclusive: setting one clears the other. Only the
	 * rows change; the given Task objects are left as they are.
	 */
	public void setCancelPendingOnDispatch(final Task[] tasks) throws SQLException {
		if (tasks.length == 0)
			return;
		dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?",
			stmt -> {
			for (Task task : tasks) {
				stmt.setString("taskId", task.getTaskId());
				stmt.setInt("cancelPendingOnDispatch", 1);
				stmt.setInt("waitWhenAlreadyRunning", 0);
				FewsSqlUtils.addUpdateBatch(stmt);
			}
			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	public void setWaitWhenAlreadyRunning(final Task[] tasks) throws SQLException {
		if (tasks.length == 0)
			return;
		dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?",
				stmt -> {
					for (Task task : tasks) {
						stmt.setString("taskId", task.getTaskId());
						stmt.setInt("waitWhenAlreadyRunning", 1);
						stmt.setInt("cancelPendingOnDispatch", 0);
						FewsSqlUtils.addUpdateBatch(stmt);
					}
					stmt.executeBatch();
					FewsSqlUtils.commit(stmt);
				});
	}

	/**
	 * Only the status column changes, so the pending-since and repeat columns keep their stored
	 * values.
	 */
	public void markAsTerminated(final Task[] tasks) throws SQLException {
		dataSource.execute("UPDATE Tasks SET taskStatus='D' WHERE taskId = ?",
				stmt -> {
					for (Task task : tasks) {
						stmt.setString("taskId", task.getTaskId());
						FewsSqlUtils.addUpdateBatch(stmt);
					}
					stmt.executeBatch();
					FewsSqlUtils.commit(stmt);
				});
	}

	/**
	 * Rewrites only the modifiable columns. Owner, workflow, description, properties and what-if
	 * id stay as inserted.
	 */
	public void updateAll(Task[] tasks) throws SQLException {
		if (tasks.length == 0)
			return;
		final long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute("UPDATE Tasks SET canRunOnFailover = ?, cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ?, taskPriority = ?, taskFirstDueTime = ?," +
				" taskRepeatTime = ?, encodedTaskRepeatTime=?, taskRepeatUntilTime=?, taskStatus=?, taskPendingSinceTime=?, taskTag=?, expiryTime=? WHERE taskId = ?",
				(ExtendedPreparedStatement stmt) -> {
			for (Task task : tasks) {
				setModifiableParameters(task, stmt, currentServerTime);
				stmt.setString("taskId", task.getTaskId());
				FewsSqlUtils.addUpdateBatch(stmt);
			}
			stmt.executeBatch();
			FewsSqlUtils.commit(stmt);
		});
	}

	public Task[] getModuleRunTimesTasks(String ownerMcId, String moduleRunTimesWorkFlowId) throws SQLException {
		Arguments.require.notNull(ownerMcId);

		long tableModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
		// Arrays.asList compares element by element and accepts a null workflow id, so owner X
		// with no workflow and owner X with a workflow are separate keys.
		List<String> cacheKey = Arrays.asList(ownerMcId, moduleRunTimesWorkFlowId);
		TripleBox<Long, List<String>, MemoryResultSet> pendingTasksCache = this.moduleRunTimesTasksCache;
		if (pendingTasksCache != null && pendingTasksCache.getValue0() == tableModificationTime &&
			pendingTasksCache.getValue1().equals(cacheKey)) {
			MemoryResultSet rs = pendingTasksCache.getValue2();
			return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
		} else {
			// moduleRunTimesTasksCache is invalidated when a Task Table is modified or a different
			// ownerMcId or workflow id is requested.
			MemoryResultSet rs;
			// With no workflow id, every active task of the owner is loaded; otherwise the result
			// is narrowed to that workflow.
			if (moduleRunTimesWorkFlowId == null)
				rs = dataSource.getLocal().parse(
					SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus IN ('P', 'S', 'R')",
					setStmt -> setStmt.setString("ownerMcId", ownerMcId),
					rs0 -> new MemoryResultSet(rs0));
			else
				rs = dataSource.getLocal().parse(
					SELECT_SQL + " WHERE workflowId = ? AND ownerMcId = ? AND taskStatus IN ('P', 'S', 'R')",
					setStmt -> {
						setStmt.setString("ownerMcId", ownerMcId);
						setStmt.setString("workflowId", moduleRunTimesWorkFlowId);
					},
					rs0 -> new MemoryResultSet(rs0));
			// The result is stored in its own single-entry cache, separate from getPendingTasks,
			// keyed by table modification time, owner and workflow id.
			this.moduleRunTimesTasksCache = new TripleBox<>(tableModificationTime, cacheKey, rs);
			return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
		}
	}
}
