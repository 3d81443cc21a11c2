/*
 * Reads and updates rows of the Tasks table through an ExtendedDataSource. Reads use getLocal()
 * and map each row to TaskData through readRow, which converts the stored repeat seconds into
 * milliseconds. The scheduled-task query keeps only pending and suspended tasks, optionally
 * narrowed to one owner plus tasks allowed to run on failover. Each update sets one column keyed
 * by taskId, commits inside the execute callback and wraps failures in DataStoreException. Status
 * changes share setTaskStatus, writing the same one-letter codes TaskData renders.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TasksTableUtils {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Must match the TaskData status constants, since TaskData.renderTaskStatus decodes these
	 * letters.
	 */
	private static final String TASK_STATUS_PENDING = "P";
	private static final String TASK_STATUS_SUSPENDED = "S";
	private static final String TASK_STATUS_DELETED = "D";
	
	private TasksTableUtils() {
	}

	/**
	 * Checks the table metadata rather than querying rows, so it answers even when the table is
	 * empty.
	 */
	public static boolean encodedTaskRepeatTimeColumnExists(final ExtendedDataSource dataSource)
		throws SQLException {
		return dataSource.getTableMetaData("Tasks").containsColumn("encodedTaskRepeatTime");
	}

	public static TaskData getByTaskID(final ExtendedDataSource dataSource, final String taskId)
			throws SQLException {
		// Null or empty ids return null without touching the database.
		if (taskId == null || taskId.isEmpty()) return null;
		return dataSource
				.getLocal()
				.parseSingleRow(
						"SELECT taskId, workflowId, description, ownerMcId, canRunOnFailover, taskPriority, " +
								"taskFirstDueTime, taskRepeatTime[, encodedTaskRepeatTime], taskRepeatUntilTime, " +
								"taskStatus, taskPendingSinceTime, taskTag, whatIfId FROM Tasks " +
								"WHERE taskId=?",
						statement -> statement.setString("taskId", taskId),
						TasksTableUtils::readRow, null
				);
	}

	/**
	 * Overwrites taskFirstDueTime, which TaskData.getNextDueTime uses as the start of its
	 * calculation.
	 */
	public static void setNextDueTime(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, long time) throws DataStoreException {

        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }

        try {
            dataSource.execute("UPDATE Tasks SET taskFirstDueTime=? WHERE taskId=?", statement -> {
				statement.setString("taskId", taskDescriptor.getId());
                statement.setTimestamp("taskFirstDueTime", time);
                // A false result, meaning no committed row matched taskId, is turned into a
                // DataStoreException here.
                if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                    throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
            });
        } catch (Exception e) {
            // Catches Exception broadly, so the not-found DataStoreException thrown inside the
            // callback is wrapped again with this message.
            throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e);
        }
    }

    public static void setRepeatTime(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, long repeatTimeMillis) throws DataStoreException {

        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }

        try {
			dataSource.execute("UPDATE Tasks SET taskRepeatTime=? WHERE taskId=?", statement -> {
				statement.setString("taskId", taskDescriptor.getId());
                // Stored in whole seconds, dropping the sub-second part: 90_500 ms becomes 90.
                // Math.toIntExact throws ArithmeticException when the second count does not fit an
                // int. Zero is written as SQL NULL.
                if (repeatTimeMillis != 0L)
                    statement.setInt("taskRepeatTime", Math.toIntExact(repeatTimeMillis / 1000L));
                else
                    statement.setNull("taskRepeatTime", Types.INTEGER);
                FewsSqlUtils.commitUpdate(statement);
            });
        } catch (SQLException e) {
            throw new DataStoreException("Could not update Tasks Table for task id " + taskDescriptor.getId(), e);
        }
    }
    /**
     * Writes "D", which TaskData renders as "Dead"; the row stays in the table.
     */
    public static void setCancelled(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
        setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_DELETED);
    }

    public static void setSuspended(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
        setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_SUSPENDED);
    }

    public static void setPending(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
        setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_PENDING);
    }

    /**
     * Shared by the three status setters so that only these three codes are written.
     */
    private static void setTaskStatus(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, String taskStatus) throws DataStoreException {

        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }

        try {
			dataSource.execute("UPDATE Tasks SET taskStatus=? WHERE taskId=?", statement -> {
				statement.setString("taskId", taskDescriptor.getId());
                statement.setString("taskStatus", taskStatus);
                FewsSqlUtils.commitUpdate(statement);
            });
        } catch (SQLException e) {
            throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e);
        }
    }

	/**
	 * Delegates with a null mcId, so the result holds every pending or suspended task whatever its
	 * owner.
	 */
	public static TaskData[] getScheduledTasks(final ExtendedDataSource dataSource, boolean useRepeatUntilTime) throws SQLException {
		return getScheduledTasks(dataSource, null);
	}

	public static TaskData[] getScheduledTasks(final ExtendedDataSource dataSource, String mcId) throws SQLException {

		// With an owner given, rows owned by that mcId are returned together with any row whose
		// canRunOnFailover is non-zero.
		if (mcId != null) { // mc failover
			return dataSource
					.getLocal()
					.parse("SELECT taskId, workflowId, description, taskStatus, taskPriority, ownerMcId, canRunOnFailover, " +
									"taskFirstDueTime, taskRepeatTime[, encodedTaskRepeatTime], taskRepeatUntilTime, " +
									"taskPendingSinceTime, taskTag, whatIfId FROM Tasks WHERE taskStatus IN (?, ?) " +
									"AND (ownerMcId=? OR canRunOnFailover <> 0) ORDER BY ownerMcId , workflowId  ASC",
							statement -> {
								// The second placeholder of IN (?, ?) is bound under the suffixed
								// name "taskStatus_2".
								statement.setString("taskStatus", TASK_STATUS_PENDING);
								statement.setString("taskStatus_2", TASK_STATUS_SUSPENDED);
								statement.setString("ownerMcId", mcId);
							},
							rs -> rs.toArray(TaskData.clasz, rs::error, () -> readRow(rs), Objects::nonNull));
		}
		return dataSource
				.getLocal()
				.parse("SELECT taskId, workflowId, description, taskStatus, taskPriority, ownerMcId, canRunOnFailover, " +
								"taskFirstDueTime, taskRepeatTime[, encodedTaskRepeatTime], taskRepeatUntilTime, " +
								"taskPendingSinceTime, taskTag, whatIfId FROM Tasks WHERE taskStatus IN (?, ?) " +
								"ORDER BY ownerMcId , workflowId  ASC",
						statement -> {
							statement.setString("taskStatus", TASK_STATUS_PENDING);
							statement.setString("taskStatus_2", TASK_STATUS_SUSPENDED);
						},
						rs -> rs.toArray(TaskData.clasz, rs::error, () -> readRow(rs), Objects::nonNull));
	}

    /**
     * Reads columns by name, so it works with both select lists, whose column orders differ.
     */
    private static TaskData readRow(ExtendedResultSet rs) throws SQLException {
        String taskId = rs.getString("taskId");
        String workflowId = rs.getString("workflowId");
        String description = rs.getString("description");
        String taskStatus = rs.getString("taskStatus");
        int taskPriority = rs.getInt("taskPriority");
        String ownerMCId = rs.getString("ownerMcId");
        // The stored integer is mapped to a FailoverPolicy here, so TaskData never sees the raw
        // column value.
        FailoverPolicy failoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(rs.getInt("canRunOnFailover"));
        long firstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime");
        int taskRepeatTimeSeconds = rs.getInt("taskRepeatTime");
        String encodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        long taskRepeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime");
        long taskPendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime");
        String whatIfId = rs.getString("whatIfId");
		String taskTag = rs.getString("taskTag");
        // The repeat seconds are widened to long before multiplying by 1000L, so large second
        // counts cannot overflow int arithmetic.
        return new TaskData(taskId, workflowId, description, taskStatus, taskPriority, ownerMCId, failoverPolicy,
				firstDueTime, taskRepeatTimeSeconds * 1000L, encodedTaskRepeatTime, taskRepeatUntilTime,
				taskPendingSinceTime, taskTag, whatIfId);
    }

}
