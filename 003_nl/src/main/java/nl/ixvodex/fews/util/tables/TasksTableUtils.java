package nl.ixvodex.fews.util.tables;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * The Class TasksTableUtils contains all data access methods related to the Tasks Table.
 */
public class TasksTableUtils {
	/**
	 * Debug-level only: recoverable SQL errors are retried silently unless debug logging is on.
	 */
	private static final Logger log = Logger.getLogger(TasksTableUtils.class);

	/**
	 * Single-letter codes written to the taskStatus column; getScheduledTasks selects only P and
	 * S, so a D (cancelled) task is never returned there.
	 */
	private static final String TASK_STATUS_PENDING = "P";
	private static final String TASK_STATUS_SUSPENDED = "S";
	private static final String TASK_STATUS_DELETED = "D";

	private TasksTableUtils() {
		// No need to instantiate static class
	}

	/**
	 * Read the Tasks Table and return the corresponding TaskData
	 *
	 * @param dataSource
	 *            the data source
	 * @param aTaskId
	 *            the task id
	 * @return read TaskData, or null if the task id is empty or not found
	 * @throws SQLException
	 */
	public static TaskData getByTaskID(ExtendedDataSource dataSource, String aTaskId) throws SQLException {
		// A null or empty id returns null without opening a connection, the same result as an id
		// with no row.
		if (aTaskId != null && !aTaskId.isEmpty()) {
			// Each pass opens a new connection and statement, because try-with-resources closes
			// both when an attempt fails.
			while (true) {
				// This loop retries as long as a recoverable error occurs.
				try (ExtendedConnection connection = dataSource.getConnection();
						ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskId, workflowId, description, ownerMcId,"
								+ " canRunOnFailover, taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime " + "FROM Tasks WHERE taskId=?")) {
					statement.setString("taskId", aTaskId);
					try (ExtendedResultSet resultSet = statement.executeQuery()) {
						// Only the first matching row is read.
						if (resultSet.next()) {
							String taskId = resultSet.getString("taskId");
							String workflowId = resultSet.getString("workflowId");
							String description = resultSet.getString("description");
							String ownerMCId = resultSet.getString("ownerMcId");
							// The flag is stored as an integer, and any non-zero value counts as
							// true.
							boolean runOnFailover = resultSet.getInt("canRunOnFailover") != 0;
							int taskPriority = resultSet.getInt("taskPriority");
							long firstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime");
							// The repeat time is a plain number, not a timestamp; setRepeatTime
							// writes it as decimal text, e.g. 3600000 as "3600000".
							long repeatTime = resultSet.getLong("taskRepeatTime");
							long repeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime");
							String taskStatus = resultSet.getString("taskStatus");
							long pendingSinceTime = resultSet.getTimeStampAsMillis("taskPendingSinceTime");
							// This lookup does not select whatIfId, so it uses the constructor
							// without it. Note that status comes before priority in the argument
							// order.
							return new TaskData(taskId, workflowId, description, taskStatus, taskPriority, ownerMCId, runOnFailover, firstDueTime,
									repeatTime, repeatUntilTime, pendingSinceTime);
						}
						return null;
					}
					// Other errors are thrown as is.
				} catch (SQLRecoverableException e) {
					if (log.isDebugEnabled()) {
						log.debug("Retry on SQLRecoverableException " + e.getMessage());
					}
				}
			}
		}
		return null;

	}

	/**
	 * Sets the TaskFirstDueTime in the tasks table.
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @param nextDueTime
	 *            the due time
	 * @throws DataStoreException
	 *             if task was not found or data could not be retrieved or stored
	 */

	public static void setNextDueTime(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, long nextDueTime) throws DataStoreException {
		// A null descriptor fails with IllegalArgumentException before any connection is taken,
		// not with DataStoreException.
		if (taskDescriptor == null) {
			throw new IllegalArgumentException("taskDescriptor == null");
		}
		while (true) {
			// This loop retries as long as a recoverable error occurs.
			try (ExtendedConnection connection = dataSource.getConnection();
					ExtendedPreparedStatement updateStatement = connection
							.prepareStatement("UPDATE Tasks SET taskFirstDueTime=?, modificationTime=?  WHERE taskId=?")) {
				updateStatement.setString("taskId", taskDescriptor.getId());
				updateStatement.setTimestamp("taskFirstDueTime", nextDueTime);
				// The timestamp is taken on each attempt, so a retried update stamps the time of
				// the attempt that succeeds.
				updateStatement.setTimestamp("modificationTime", System.currentTimeMillis());
				final int updateCount = updateStatement.executeUpdate();

				// Zero rows means the task id is unknown; the exception leaves the try before the
				// commit, so nothing is committed.
				if (updateCount == 0) {
					throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
				}
				// Commit only after the row-count check, so an update that matched no row is never
				// committed.
				connection.commit();
				return;

			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException e1) {
				// Any SQL error that is not recoverable ends the loop at once and is wrapped with
				// the task id.
				throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e1);

			}

		}

	}

	/**
	 * Sets the TaskRepeatTime in the tasks table.
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @param repeatTime
	 *            the repeat time
	 * @throws DataStoreException
	 *             if task was not found or data could not be retrieved or stored
	 */

	public static void setRepeatTime(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, long repeatTime) throws DataStoreException {
		if (taskDescriptor == null) {
			throw new IllegalArgumentException("taskDescriptor == null");
		}
		while (true) {
			// This loop retries as long as a recoverable error occurs.
			try (ExtendedConnection connection = dataSource.getConnection();
					ExtendedPreparedStatement updateStatement = connection
							.prepareStatement("UPDATE Tasks SET taskRepeatTime=?, modificationTime=? WHERE taskId=?")) {
				updateStatement.setString("taskId", taskDescriptor.getId());
				// Written as text here; readers fetch this column with getLong, so the value must
				// stay a plain decimal.
				updateStatement.setString("taskRepeatTime", String.valueOf(repeatTime));
				updateStatement.setTimestamp("modificationTime", System.currentTimeMillis());
				final int updateCount = updateStatement.executeUpdate();

				if (updateCount == 0) {
					throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
				}
				connection.commit();
				return;

			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException e1) {
				throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e1);

			}

		}

	}

	/**
	 * Set the task to deleted in the Tasks Table
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @throws DataStoreException
	 *             if the data could not be updated in the tasks table.
	 */

	public static void setCancelled(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
		// Cancelled tasks get status D and so drop out of getScheduledTasks.
		setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_DELETED);
	}

	/**
	 * Set the task to suspended in the Tasks Table
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @throws DataStoreException
	 *             if the data could not be updated in the tasks table.
	 */

	public static void setSuspended(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
		// Suspended tasks keep being listed by getScheduledTasks.
		setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_SUSPENDED);
	}

	/**
	 * Set the task to pending in the Tasks Table
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @throws DataStoreException
	 *             if the data could not be updated in the tasks table.
	 */

	public static void setPending(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor) throws DataStoreException {
		setTaskStatus(dataSource, taskDescriptor, TASK_STATUS_PENDING);
	}

	/**
	 * Set the task status in the Tasks Table
	 *
	 * @param dataSource
	 *            the data source
	 * @param taskDescriptor
	 *            the task descriptor
	 * @param taskStatus
	 *            the new task status
	 * @throws DataStoreException
	 *             if the data could not be updated in the tasks table.
	 */

	private static void setTaskStatus(ExtendedDataSource dataSource, TaskDescriptor taskDescriptor, String taskStatus) throws DataStoreException {
		// The same checks, retry and commit order as setNextDueTime, applied to the status column.
		if (taskDescriptor == null) {
			throw new IllegalArgumentException("taskDescriptor == null");
		}
		while (true) {
			// This loop retries as long as a recoverable error occurs.
			try (ExtendedConnection connection = dataSource.getConnection();
					ExtendedPreparedStatement updateStatement = connection
							.prepareStatement("UPDATE Tasks SET taskStatus=?, modificationTime=? WHERE taskId=?")) {
				updateStatement.setString("taskId", taskDescriptor.getId());
				updateStatement.setString("taskStatus", taskStatus);
				updateStatement.setTimestamp("modificationTime", System.currentTimeMillis());
				final int updateCount = updateStatement.executeUpdate();
				if (updateCount == 0) {
					throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
				}
				connection.commit();
				return;

			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (SQLException e1) {
				throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e1);

			}

		}

	}

	/**
	 * Retrieves the tasks with pending and suspended status
	 *
	 * @param dataSource
	 *            the data source
	 * @return the read scheduled task data
	 * @throws SQLException
	 */
	public static TaskData[] getScheduledTasks(ExtendedDataSource dataSource) throws SQLException {
		// A null MC id means no owner filter, so every pending or suspended task is returned.
		return getScheduledTasks(dataSource, null);
	}

	/**
	 * Retrieves the tasks for this MC with pending and suspended status
	 *
	 * @param dataSource
	 *            the data source
	 * @param mcId
	 *            the MC id
	 * @return the read scheduled task data
	 * @throws SQLException
	 */
	public static TaskData[] getScheduledTasks(ExtendedDataSource dataSource, String mcId) throws SQLException {

		while (true) {
			// This loop retries as long as a recoverable error occurs.
			try (ExtendedConnection connection = dataSource.getConnection()) {
				// With an MC id, the result holds tasks owned by that MC plus every task with
				// canRunOnFailover = 1, whatever its owner.
				if (mcId != null) {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("SELECT taskId, workflowId, description, taskStatus, taskPriority, ownerMcId, "
									+ "canRunOnFailover, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskPendingSinceTime, whatIfId "
									+ "FROM Tasks WHERE taskStatus IN (?, ?) AND (ownerMcId=? OR canRunOnFailover= 1 ) ORDER BY ownerMcId , workflowId  ASC")) {
						// Bound by position, so the order must match the placeholders: the two
						// statuses first, then the MC id.
						statement.setString(1, TASK_STATUS_PENDING);
						statement.setString(2, TASK_STATUS_SUSPENDED);
						statement.setString(3, mcId);
						try (ExtendedResultSet resultSet = statement.executeQuery()) {
							// Returning inside the try closes the result set, statement and
							// connection, and ends the retry loop.
							return getTaskData(resultSet);
						}
					}
				} else {
					try (ExtendedPreparedStatement statement = connection
							.prepareStatement("SELECT taskId, workflowId, description, taskStatus, taskPriority, ownerMcId, "
									+ "canRunOnFailover, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskPendingSinceTime, whatIfId "
									+ "FROM Tasks WHERE taskStatus IN (?, ?) ORDER BY ownerMcId , workflowId  ASC")) {
						statement.setString(1, TASK_STATUS_PENDING);
						statement.setString(2, TASK_STATUS_SUSPENDED);
						try (ExtendedResultSet resultSet = statement.executeQuery()) {
							return getTaskData(resultSet);
						}
					}
				}
				// Other errors are thrown as is.
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Always returns an array, empty when no rows match. A row that fails to read is skipped
	 * rather than failing the whole list.
	 */
	private static TaskData[] getTaskData(ExtendedResultSet resultSet) throws SQLException {
		List<TaskData> res = new ArrayList<TaskData>();
		while (resultSet.next()) {
			try {
				TaskData taskData = readRow(resultSet);
				if (taskData == null) {
					continue;
				}
				res.add(taskData);
			} catch (SQLRecoverableException e) {
				// Rethrown before the generic catch, so a recoverable error reaches the retry loop
				// in getScheduledTasks instead of being treated as one bad row.
				throw e;
			} catch (Exception e) {
				// Other per-row failures are handed to the result set's error handling, and that
				// row is left out.
				resultSet.error(e);
			}
		}
		return res.toArray(new TaskData[res.size()]);
	}

	/**
	 * The whatIfId column is required here; only the getScheduledTasks queries select it.
	 */
	private static TaskData readRow(ExtendedResultSet resultSet) throws SQLException {
		String taskId = resultSet.getString("taskId");
		String workflowId = resultSet.getString("workflowId");
		String description = resultSet.getString("description");
		String taskStatus = resultSet.getString("taskStatus");
		int taskPriority = resultSet.getInt("taskPriority");
		String ownerMCId = resultSet.getString("ownerMcId");
		boolean runOnFailover = resultSet.getInt("canRunOnFailover") != 0;
		long firstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime");
		long repeatTime = resultSet.getLong("taskRepeatTime");
		long repeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime");
		long pendingSinceTime = resultSet.getTimeStampAsMillis("taskPendingSinceTime");
		String whatIfId = resultSet.getString("whatIfId");
		return new TaskData(taskId, workflowId, description, taskStatus, taskPriority, ownerMCId, runOnFailover, firstDueTime, repeatTime, repeatUntilTime,
				pendingSinceTime, whatIfId);
	}

}
