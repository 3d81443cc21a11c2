/*
 * Loads and stores scheduled tasks in the TASKS table, turning each row into a Task and each Task
 * back into a row. The read methods all share one SELECT over a fixed column list and differ only
 * in their WHERE clauses; every row passes through createMcTask. The write methods bind parameters
 * by column name, add each task to one batch, run it and commit. A null repeat time is stored as
 * NULL and read back as 0, and a null repeat-until time as NULL and read back as Long.MAX_VALUE,
 * so both sides must keep these conventions in step.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;

public class TasksTable {

	private final ExtendedDataSource dataSource;
	/**
	 * Can refer to columnsSql, which is declared further down, because that field is a
	 * compile-time constant. The shared select reads neither taskProperties nor expiryTime; the
	 * properties CLOB is read separately through createTaskPropertiesReader.
	 */
	private final String selectSql =
		"SELECT " + columnsSql + " " +
		"FROM TASKS ";

	public TasksTable(ExtendedDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Gets an array of tasks from the tasks table based on a given range of task ids.
	 *
	 * @param taskIds task ids to include in the result
	 * @return array of tasks
	 * @throws SQLException throws an sql exception when the query is invalid
	 */
	public Task[] getTasks(String[] taskIds) throws SQLException {
		// With null or no ids, no query runs, which also avoids an empty IN () list.
		if (taskIds == null || taskIds.length == 0)
			return Task.clasz.emptyArray();

		ArrayList<Task> tasks = new ArrayList<>(10);

		// The ids are written straight into the IN list rather than bound as parameters, so the
		// statement text changes with the number of ids.
		String queryString = String.format(selectSql +
			"WHERE taskId IN (%s)",
			SqlUtils.toCommaSeparatedString(taskIds));

		dataSource.executeQuery(queryString, resultSet -> {
			while (resultSet.next())
				tasks.add(createMcTask(resultSet));
		});

		return tasks.toArray(new Task[tasks.size()]);
	}

	/**
	 * @param runOnFailover if true also load the tasks that can run on failover
	 */
	public Task[] getCurrentlyScheduledTasks(String ownerMcId, long currentAge, boolean includeOneTime, boolean runOnFailover) throws SQLException {
		ArrayList<Task> tasks = new ArrayList<>(10);
		// The age window uses the database server's clock rather than the local one, so all
		// instances share the same cut-off.
		long serverTime = dataSource.getCurrentServerTime();

		// selecting all running tasks AND tasks changed within the given age (relative to server time)
		String queryString =
			selectSql +
			" WHERE " +
			"(taskStatus <> 'D' OR modificationTime > ?)";

		// Without an owner, tasks of every owner are returned and runOnFailover has no effect.
		if (ownerMcId != null) {
			if (runOnFailover)
				queryString += " AND (ownerMcId = ? OR canRunOnFailover = 1)"; // also failover tasks
			else
				queryString += " AND ownerMcId = ?";
		}

		// A task counts as repeating if it has either a plain or an encoded repeat time, so only
		// tasks with both NULL are dropped.
		if (!includeOneTime)
			queryString += " AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)"; // exclude one-time tasks

		queryString += " ORDER BY taskFirstDueTime, taskRepeatTime";

		dataSource.executeQuery(queryString, ps -> {
			ps.setTimestamp("modificationTime", serverTime - currentAge);
			// Bound only when the owner clause was added above, so the parameters always match the
			// statement.
			if (ownerMcId != null)
				ps.setString("ownerMcId", ownerMcId);
		}, resultSet -> {
			while (resultSet.next())
				tasks.add(createMcTask(resultSet));
		});

		return tasks.toArray(new Task[tasks.size()]);
	}

	public Task[] getTasks(String ownerMcId, char[] taskStatus) throws SQLException {
		// An empty status array is rejected because it would produce an empty IN () list.
		Arguments.require.notNull(ownerMcId).notNull(taskStatus).isTrue(taskStatus.length > 0);

		ArrayList<Task> tasks = new ArrayList<>(10);

		String queryString = String.format(selectSql +
				"WHERE ownerMcId = ? AND taskStatus IN (%s)",
			SqlUtils.toCommaSeparatedString(CharArrayUtils.box(taskStatus)));

		dataSource.executeQuery(queryString, ps -> ps.setString("ownerMcId", ownerMcId), resultSet -> {
			while (resultSet.next())
				tasks.add(createMcTask(resultSet));
		});

		return tasks.toArray(new Task[tasks.size()]);
	}

	/**
	 * Returns failover-capable tasks owned by any other instance, the counterpart of the owner's
	 * own tasks.
	 */
	public Task[] getRunOnFailoverTasks(String ownerMcId, char[] taskStatus) throws SQLException {
		ArrayList<Task> tasks = new ArrayList<>(10);

		String queryString = String.format(selectSql +
				"WHERE canRunOnFailover = 1 " + // all tasks that have canRunOnFailover
				"AND ownerMcId <> ? " + // from other instances
				"AND taskStatus IN (%s)",
			SqlUtils.toCommaSeparatedString(CharArrayUtils.box(taskStatus)));

		dataSource.executeQuery(queryString, ps -> ps.setString("ownerMcId", ownerMcId), resultSet -> {
			while (resultSet.next())
				tasks.add(createMcTask(resultSet));
		});

		return tasks.toArray(new Task[tasks.size()]);
	}

	public void setTaskStatus(Task[] taskArray) throws SQLException {
		// The array must not be null. An empty array returns before the server time is fetched and
		// before anything is sent to the database.
		if (taskArray.length == 0)
			return;

		long currentServerTime = dataSource.getCurrentServerTime();
		dataSource.execute("UPDATE Tasks SET taskStatus = ?, taskPendingSinceTime = ?, taskRepeatTime=? WHERE taskId = ?", ps -> {
			for (Task task : taskArray) {
				ps.setString("taskStatus", String.valueOf(task.getTaskStatus()));
				// 'P' tasks get the current server time as their pending-since time. Every other
				// status clears it, so a task leaving 'P' loses its timestamp.
				if (task.getTaskStatus() == 'P')
					ps.setTimestamp("taskPendingSinceTime", currentServerTime);
				else
					ps.setNull("taskPendingSinceTime", Types.TIMESTAMP);
				ps.setString("taskId", task.getTaskId());
				// The column holds whole seconds. For example, 90000 ms is stored as 90 and 1500
				// ms as 1. A value above the int range in seconds makes Math.toIntExact throw
				// ArithmeticException and the batch is not run.
				if(task.getTaskRepeatTimeMillis()==0L)
					ps.setNull("taskRepeatTime", Types.INTEGER);
				else
					ps.setInt("taskRepeatTime",Math.toIntExact(task.getTaskRepeatTimeMillis()/1000L)); //secs

				FewsSqlUtils.addUpdateBatch(ps);
			}
			// All updates run as one batch and are committed together after the loop.
			ps.executeBatch();
			FewsSqlUtils.commit(ps);
		});
	}

	private Task createMcTask(ExtendedResultSet resultSet) throws SQLException {
		String taskId = resultSet.getString("taskId");
		String creationTaskRunId = resultSet.getString("creationTaskRunId");
		String description = resultSet.getString("description");
		String taskTag = resultSet.getString("taskTag");
		// Assumes the status column is never null or empty, because only its first character is
		// used as the status code.
		char taskStatus = resultSet.getString("taskStatus").charAt(0);
		int taskPriority = resultSet.getInt("taskPriority");
		String ownerMcId = resultSet.getString("ownerMcId");
		String workflowId = resultSet.getString("workflowId");
		// A NULL repeat time reads as 0 seconds, which becomes 0 ms and matches the 0-means-none
		// rule used when writing.
		double taskRepeatTimeSeconds = resultSet.getDouble("taskRepeatTime", 0);
		// A NULL pending-since time becomes Long.MIN_VALUE, and a NULL repeat-until time becomes
		// Long.MAX_VALUE. This reverses addAll, which writes MAX_VALUE as NULL.
		long taskPendingSinceTime = resultSet.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
		String encodedTaskRepeatTime = resultSet.getString("encodedTaskRepeatTime");
		long taskFirstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime");
		String encodedPartitionSequence = resultSet.getString("encodedPartitionSequence");
		long taskRepeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE); // maximum number of millis since epoch in Timestamp
		boolean canRunOnFailover = resultSet.getInt("canRunOnFailover") == 1;
		String whatIfId = resultSet.getString("whatIfId");

		return new Task(
			dataSource,
			taskId,
			creationTaskRunId,
			ownerMcId,
			taskStatus,
			taskTag,
			EncodedPartitionSequence.forEncodedPartitionSequenceString(encodedPartitionSequence),
			taskPriority,
			taskFirstDueTime,
			taskRepeatUntilTime, // maximum number of millis since epoch in Timestamp
			taskPendingSinceTime,
			canRunOnFailover,
			workflowId,
			description,
			whatIfId,
			(long) (taskRepeatTimeSeconds * 1000),
			encodedTaskRepeatTime
		);
	}

	/**
	 * The array must not be null. The column list is given without values; each parameter is then
	 * bound by its column name for every task.
	 */
	public void addAll(final Task[] tasks) throws Exception {
		if (tasks.length == 0)
			return;

		final long currentServerTime = dataSource.getCurrentServerTime();

		dataSource.execute("INSERT INTO Tasks (" +
				"taskId, workflowId, description, ownerMcId, canRunOnFailover," +
				"taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, " +
				"taskStatus, taskPendingSinceTime," +
				"taskTag, whatIfId, creationTaskRunId, taskProperties, " +
				"expiryTime, encodedTaskRepeatTime, encodedPartitionSequence" +
				")",
			(ExtendedConnection conn, ExtendedPreparedStatement ps) -> {
				for (Task task : tasks) {

					ps.setString("taskId", task.getTaskId());
					ps.setString("workflowId", task.getWorkflowId());
					ps.setString("ownerMcId", task.getOwnerMcId());
					ps.setInt("canRunOnFailover", task.isCanRunOnFailover() ? 1 : 0);

					ps.setInt("taskPriority", task.getTaskPriority());
					ps.setTimestamp("taskFirstDueTime", task.getTaskFirstDueTime());
					if (task.getTaskRepeatTimeMillis() == 0L)
						ps.setNull("taskRepeatTime", Types.INTEGER);
					else
						ps.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000L));
					// Long.MAX_VALUE means the task repeats without end and is stored as NULL, so
					// createMcTask restores it.
					if (task.getTaskRepeatUntilTime() == Long.MAX_VALUE)
						ps.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
					else
						ps.setTimestamp("taskRepeatUntilTime", task.getTaskRepeatUntilTime());
					ps.setString("taskStatus", String.valueOf(task.getTaskStatus()));
					if (task.getTaskStatus() == 'P')
						ps.setTimestamp("taskPendingSinceTime", currentServerTime);
					else
						ps.setNull("taskPendingSinceTime", Types.TIMESTAMP);
					ps.setString("taskTag", task.getTaskTag());
					ps.setString("creationTaskRunId", task.getCreationTaskRunId());

					TaskPropertiesComplexType taskProperties = task.getTaskProperties();
					// A what-if id is looked up and stored only for tasks that have properties.
					// Tasks without properties always get a NULL whatIfId.
					if (taskProperties == null) {
						ps.setNull("taskProperties", Types.CLOB);
						ps.setString("whatIfId", null);
						ps.setString("description", task.getDescription());
					} else {
						// XML to string to clob
						try (StringWriter w = new StringWriter()) {
							// The properties are marshalled to an XML string and stored in the
							// CLOB column. Marshalling runs before the batch executes, so a
							// failure here stops every insert.
							CastorUtils.marshal(w, "taskProperties.xml", taskProperties, "taskProperties", "taskProperties.xsd", false);
							ps.setString("taskProperties", w.toString());
						}
						// Stores the scenario's generated id, not the user-defined one held on the
						// task.
						ps.setString("whatIfId", getGeneratedWhatIfId(conn, task.getWhatIfId()));
						ps.setString("description", task.getDescription());
					}
					ps.setTimestamp("expiryTime", task.getExpiryTime());

					ps.setString("encodedTaskRepeatTime", task.getEncodedTaskRepeatTime());

					// The NONE sequence is compared by identity and stored as NULL rather than as
					// an encoded string.
					if (task.getEncodedPartitionSequence() == EncodedPartitionSequence.NONE)
						ps.setNull("encodedPartitionSequence", Types.VARCHAR);
					else
						ps.setString("encodedPartitionSequence", task.getEncodedPartitionSequence().getEncodedString());

					FewsSqlUtils.addInsertBatch(ps);
				}
				ps.executeBatch();
				FewsSqlUtils.commit(ps);
			}
		);
	}

	/**
	 * Finds the generated WhatIfId by the user definded WhatIfID
	 */
	private static String getGeneratedWhatIfId(ExtendedConnection connection, String userDefinedId) throws SQLException {

		// Returns null, and so stores NULL, when no user-defined id is given or when no scenario
		// matches.
		if (userDefinedId == null)
			return null;

		// most efficient lookup
		String whatIfId = connection.parseSingleRow("SELECT whatIfId FROM WhatIfScenarios WHERE userDefinedId = ?", ps -> ps.setString("userDefinedId", userDefinedId), resultSet -> resultSet.getString("whatIfId"), null);
		if (whatIfId != null)
			return whatIfId;

		// fall back to a case insensitive comparison
		return connection.parse("SELECT whatIfId, userDefinedId FROM WhatIfScenarios", resultSet -> {
			while (resultSet.next())
				if (userDefinedId.equalsIgnoreCase(resultSet.getString("userDefinedId")))
					return resultSet.getString("whatIfId");
			return null;
		});
	}

	/**
	 * Excludes finished ('D') tasks. Failover-capable tasks are included whatever their owner.
	 */
	public Task[] getRunnableTasksForTag(String ownerMcId, String taskTag) throws SQLException {
		ArrayList<Task> tasks = new ArrayList<>(10);
		dataSource.executeQuery(
			selectSql +
			"WHERE taskTag=? AND taskStatus != 'D' AND (ownerMcId = ? OR canRunOnFailover = 1)",
			ps -> {
				ps.setString("taskTag", taskTag);
				ps.setString("ownerMcId", ownerMcId);
			}, resultSet -> {
				while (resultSet.next())
					tasks.add(createMcTask(resultSet));
			});

		return tasks.toArray(new Task[tasks.size()]);
	}

	public boolean isAlreadyScheduled(String ownerMcId, String taskTag) throws SQLException {
		// Counts rows of any status, including 'D'. If no row comes back, the result defaults to
		// false.
		return dataSource.parseSingleRow("SELECT COUNT(*) AS count FROM Tasks WHERE taskTag=? AND ownerMcId=?", ps -> {
			ps.setString("taskTag", taskTag);
			ps.setString("ownerMcId", ownerMcId);
		}, resultSet -> resultSet.getInt("count") > 0, false);
	}

	public Reader createTaskPropertiesReader(String taskId) throws Exception {
		// Reads the CLOB through the local data source. The caller owns the returned Reader and
		// must close it.
		return dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?", ps -> ps.setString("taskId", taskId));
	}

	private static final String columnsSql = "taskId, " +
		"creationTaskRunId, " +
		"ownerMcId, " +
		"taskStatus, " +
		"taskPriority, " +
		"taskFirstDueTime, " +
		"taskRepeatTime, " +
		"taskPendingSinceTime, " +
		"taskRepeatUntilTime, encodedTaskRepeatTime, " +
		"workflowId, " +
		"whatIfId, " +
		"encodedPartitionSequence, " +
		"canRunOnFailover, " +
		"description, " +
		"taskTag";
}
