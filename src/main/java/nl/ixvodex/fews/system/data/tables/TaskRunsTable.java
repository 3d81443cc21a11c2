/*
 * Keeps task runs in the TaskRuns table and serves them as TaskRunDescriptor storage, while
 * completion data, approval and run properties go to a TaskRunCompletionsTable and archive
 * metadata to an ArchiveMetaDataTable, both built on the same data source. New runs are inserted
 * by addAll with status INVALID and a localAvailableTime of the insert moment. continueScan later
 * reads back rows whose localAvailableTime is at or after a one-minute overlap before the previous
 * scan, so lastScanTime is the state shared between successive scans. Each JDBC resource is closed
 * in nested finally blocks in reverse order of opening.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunUnmarshaller;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * Holds per-instance scan state and id caches, so one instance should serve the whole sequence of
 * continueScan calls whose results are meant to be incremental.
 */
public class TaskRunsTable implements TaskRunDescriptorsStorage {
    private static final Logger log = Logger.getLogger(TaskRunsTable.class);

    public static final String TASK_RUN_STATUS_RUNNING = "R"; // Forecast currently running on Forecasting Shell
    public static final String TASK_RUN_STATUS_FAILED = "F"; // Forecast run resulted in failure
    public static final String TASK_RUN_STATUS_COMPLETED = "C"; // Forecast run resulted in success
    public static final String TASK_RUN_STATUS_TERMINATED = "T"; // Forecast was terminated
    public static final String TASK_RUN_STATUS_PENDING = "P"; // Forecast run waiting to be executed

    /**
     * Every method opens its own connection from this source and closes it before returning, so no
     * connection is held between calls.
     */
    private final ExtendedDataSource dataSource;
    private final TaskRunCompletionsTable taskRunCompletionsTable;
    private final ArchiveMetaDataTable archiveMetaDataTable;

    // these caches preserve memory by minimizing the number of String objects with the same contents
    private UniqueList<String> masterControllerIds = new UniqueList<String>();
    /**
     * Forecasting shell ids go into this cache only after the '*' skip check in the descriptor
     * readRow, so skipped rows add nothing here.
     */
    private UniqueList<String> forecastShellControllerIds = new UniqueList<String>();

    /**
     * Starting at YEAR1000 makes the first continueScan read practically every row; after that it
     * holds the wall-clock time taken just before the last successful query.
     */
    private long lastScanTime = DateUtils.YEAR1000;

    /**
     * Rejects a null data source before building the two helper tables, so both helpers always
     * share the same non-null source.
     */
    public TaskRunsTable(final ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
        this.taskRunCompletionsTable = new TaskRunCompletionsTable(dataSource);
        this.archiveMetaDataTable = new ArchiveMetaDataTable(dataSource);
    }

    /**
     * Counts rows with status "P". Without wildcards LIKE matches the code exactly.
     */
    public int countDispatchedForecasts() throws SQLException {
        // Uses the same counting query as countRunningForecasts, differing only in the bound
        // status code.
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM TaskRuns " +
                    "WHERE taskRunStatus LIKE ?");
            try {
                statement.setString(1, TASK_RUN_STATUS_PENDING);
                final ResultSet resultSet = statement.executeQuery();
                try {
                    // COUNT(*) yields exactly one row, so a missing row means the driver returned
                    // something unexpected and is reported as an SQLException.
                    if (!resultSet.next()) throw new SQLException();
                    return resultSet.getInt(1);
                }
                finally {
                    resultSet.close();
                }
            }
            finally {
                statement.close();
            }
        }
        finally {
            connection.close();
        }
    }

    /**
     * Counts rows with status "R".
     */
    public int countRunningForecasts() throws SQLException {
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM TaskRuns " +
                    "WHERE taskRunStatus LIKE ?");
            try {
                statement.setString(1, TASK_RUN_STATUS_RUNNING);
                final ResultSet resultSet = statement.executeQuery();
                try {
                    if (!resultSet.next()) throw new SQLException();
                    return resultSet.getInt(1);
                }
                finally {
                    resultSet.close();
                }
            }
            finally {
                statement.close();
            }
        }
        finally {
            connection.close();
        }
    }

    /**
     * @return the task runs that are currently running or pending
     */
    public TaskRunData[] getRunningAndPendingTasks() throws SQLException {
        // Matches on the two status codes "R" and "P" only; completed, failed, terminated and
        // invalid rows are left out.
        final List<TaskRunData> res = new ArrayList<TaskRunData>();
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement =
                    connection.prepareStatement("SELECT * FROM TaskRuns WHERE taskRunStatus LIKE ? OR taskRunStatus LIKE ?");
            try {
                statement.setString(1, TASK_RUN_STATUS_RUNNING);
                statement.setString(2, TASK_RUN_STATUS_PENDING);
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        // A row that fails to read is handed to resultSet.error instead of ending
                        // the loop, so the remaining rows are still collected.
                        try {
                            final TaskRunData taskRunData = readRow(resultSet);
                            if (taskRunData == null) continue;
                            res.add(taskRunData);
                        }
                        catch (Exception e) {
                            resultSet.error(e);
                        }
                    }
                }
                finally {
                    resultSet.close();
                }
            }
            finally {
                statement.close();
            }
        }
        finally {
            connection.close();
        }

        return res.toArray(new TaskRunData[0]);
    }

    /**
     * Copies the raw column values into TaskRunData without looking up tasks or caching ids,
     * unlike the descriptor-building readRow below.
     */
    private static TaskRunData readRow(final ExtendedResultSet resultSet) throws SQLException {
        final String taskRunId = resultSet.getString("taskRunId");
        final String taskId = resultSet.getString("taskId");
        final String taskDispatchMCId = resultSet.getString("taskDispatchMcId");
        final String taskDispatchFSSId = resultSet.getString("taskDispatchFssId");
        final long taskDispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
        final String taskRunStatus = resultSet.getString("taskRunStatus");
        final long scheduledDispatchTime = resultSet.getTimeStampAsMillis("scheduledDispatchTime");
        return new TaskRunData(
                taskRunId,
                taskId,
                taskDispatchMCId,
                taskDispatchFSSId,
                taskDispatchTime,
                taskRunStatus,
                scheduledDispatchTime);
    }

    @Override
    public TaskRunDescriptor[] continueScan(
        final TaskDescriptors taskDescriptors,
        final SystemActivityDescriptors systemActivityDescriptors,
        final Config config,
        final TaskRunUnmarshaller unmarshaller,
        final TaskRunDescriptor.StatusChangeListener statusChangeListener) throws DataStoreException {
        // The debug message shows the same lower bound that is bound to the query below.
        final ArrayList<TaskRunDescriptor> res = new ArrayList<TaskRunDescriptor>();
        if(log.isDebugEnabled()) log.debug("Search for new rows in TaskRuns with local available time between after "
            + new Date(lastScanTime - 60000L));
        // Any SQLException from opening, preparing or querying is wrapped in a DataStoreException,
        // and lastScanTime is then left unchanged so the next call retries from the same point.
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, scheduledDispatchTime, expiryTime, modificationTime FROM TaskRuns " +
                        "WHERE localAvailableTime >= ?");
                try {
                    // scan from one minute before the previous scan time
                    statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L));
                    // Taken before the query runs, so a row that becomes available while the
                    // result is being read falls inside the next scan's window rather than being
                    // missed.
                    final long scanTime = System.currentTimeMillis();
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        while (resultSet.next()) {
                            // Per-row failures, such as the DataStoreException for a missing task
                            // or system activity, go to resultSet.error and skip that row without
                            // stopping the scan.
                            try {
                                final TaskRunDescriptor taskRunDescriptor = readRow(resultSet, taskDescriptors,
                                        systemActivityDescriptors, config, unmarshaller, statusChangeListener);
                                if (taskRunDescriptor == null) continue;
                                res.add(taskRunDescriptor);
                            }
                            catch (Exception e) {
                                resultSet.error(e);
                            }
                        }
                        // Reached only after every row has been iterated; if reading the result
                        // set throws midway, the old scan time stays in place.
                        lastScanTime = scanTime;
                    }
                    finally {
                        resultSet.close();
                    }
                }
                finally {
                    statement.close();
                }
            }
            finally {
                connection.close();
            }
        }
        catch (SQLException e) {
            throw new DataStoreException("Error during reading all task runs", e);
        }

        if(log.isDebugEnabled()) log.debug("Rows found " + res.size() + " records");

        return res.toArray(new TaskRunDescriptor[0]);
    }

    /**
     * Builds a descriptor by resolving the row's task id in taskDescriptors and its run id in
     * systemActivityDescriptors. It returns null to mean "skip this row", and throws when either
     * lookup fails.
     */
    private TaskRunDescriptor readRow(
        final ExtendedResultSet resultSet,
        final TaskDescriptors taskDescriptors,
        final SystemActivityDescriptors systemActivityDescriptors,
        final Config config,
        final TaskRunUnmarshaller unmarshaller,
        final TaskRunDescriptor.StatusChangeListener statusChangeListener) throws SQLException, DataStoreException {

        String forecastingShellId = resultSet.getString("taskDispatchFssId");

        /* skip task runs whose forecasting shell id starts with '*' */
        if(forecastingShellId != null && forecastingShellId.length() > 0 && forecastingShellId.charAt(0) == '*') return null;

        // Following the cache purpose noted at the fields, the value returned by addIfAbsent
        // replaces the string just read; a null id bypasses the cache.
        if (forecastingShellId != null) forecastingShellId = forecastShellControllerIds.addIfAbsent(forecastingShellId);

        final String taskRunId = resultSet.getString("taskRunId");
        final String taskId = resultSet.getString("taskId");

        String masterControllerId = resultSet.getString("taskDispatchMcId");
        if (masterControllerId != null) masterControllerId = masterControllerIds.addIfAbsent(masterControllerId);

        final long dispatchTime = resultSet.getTimeStampAsMillis("taskDispatchTime");
        final long scheduledDispatchTime = resultSet.getTimeStampAsMillis("scheduledDispatchTime");
        // When the column holds no value the expiry defaults to Long.MAX_VALUE, so the task's own
        // expiry decides at the min step further down.
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);

        final String taskRunStatus = resultSet.getString("taskRunStatus");
        // A status code that TaskRunStatus does not recognise becomes INVALID instead of null, so
        // the descriptor always gets a status.
        TaskRunStatus status = TaskRunStatus.get(taskRunStatus);
        if (status == null) status = TaskRunStatus.INVALID;
        final TaskDescriptor taskDescriptor = taskDescriptors.get(taskId);
        if (taskDescriptor == null) {
            throw new DataStoreException(
                "Could not find the task '" + taskId + "' while constructing the task run descriptor '" +
                    taskRunId + '\'' +
                    "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced."
            );
        }
        // The TaskRuns table keeps no separate creation column here; the dispatch time doubles as
        // creation time, mirroring addAll, which writes creation time into taskDispatchTime.
        final long creationTime = dispatchTime;

        // System activities are keyed by the task run id, so each task run must have a system
        // activity with the same id.
        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        if (systemActivityDescriptor == null) {
            throw new DataStoreException(
                "Could not find the systemActivity '" + taskRunId + "' while constructing the task run descriptor '" +
                    taskRunId + '\'' +
                    "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced."
            );
        }
        // The earlier expiry wins: a row expiring at T1 and a task expiring at T2 < T1 give T2,
        // and a row without expiry (Long.MAX_VALUE) gives T2.
        expiryTime = Math.min(expiryTime, taskDescriptor.getExpiryTime()); // take the lowest value

        // Passing this table as the descriptor's storage lets the descriptor call back into these
        // storage methods.
        return new TaskRunDescriptor(
            this,
            systemActivityDescriptor,
            taskDescriptor,
            masterControllerId,
            forecastingShellId,
            creationTime,
            dispatchTime,
            scheduledDispatchTime,
            config,
            expiryTime,
            status,
            unmarshaller,
            statusChangeListener);
    }

    @Override
    public void continueScanCompletionInfo(final TaskRunDescriptors taskRunDescriptors,
        final Map<TaskRunDescriptor, TaskRunStatus> newStatuses) throws DataStoreException {
        // Delegates entirely; status changes found in completion records are put into newStatuses
        // by the completions table.
        taskRunCompletionsTable.continueScanCompletionInfo(taskRunDescriptors, newStatuses);
    }

    @Override
    public void addTaskRunCompletionAndArchiveMetaData(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // The run must be completed and its properties frozen before anything is written; a failed
        // check throws before either table is touched.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (!taskRunDescriptor.getStatus().isCompleted()) {
            throw new IllegalArgumentException("!taskRunDescriptor.getStatus().isCompleted()");
        }
        if (!taskRunDescriptor.getTaskRunProperties().isFrozen()) {
            throw new IllegalArgumentException("The task run properties are not frozen");
        }
        // The completion record is written before the archive metadata; if the second write fails,
        // the first is not undone here.
        taskRunCompletionsTable.addAll(new TaskRunDescriptor[]{taskRunDescriptor});

        archiveMetaDataTable.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
    }

    @Override
    public void approve(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        taskRunCompletionsTable.approve(taskRunDescriptor);
    }

    @Override
    public void delete(final TaskRunDescriptor taskRunDescriptor) {
        // The completion data is removed first, then the TaskRuns row keyed by the system activity
        // id, the same value addAll stores as taskRunId.
        taskRunCompletionsTable.delete(taskRunDescriptor);
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement =
                    connection.prepareStatement("DELETE FROM TaskRuns WHERE taskRunId = ?");
                try {
                    statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
                    statement.execute();
                }
                finally {
                    statement.close();
                }
            }
            finally {
                connection.close();
            }
        }
        catch (SQLException e) {
            // Database failures are only logged, so callers receive no signal that the TaskRuns
            // row may still exist.
            log.error("DataStore.Error: Failed to delete task run from database :" + ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public String loadTaskRunPropertiesAsXmlText(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Rejects null up front with its own message before delegating.
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        return taskRunCompletionsTable.loadTaskRunPropertiesAsXmlText(taskRunDescriptor);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(final TaskRunDescriptor taskRunDescriptor,
                                               final TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("Argument taskRunDescriptor missing");
        return archiveMetaDataTable.loadArchiveMetaData(taskRunDescriptor, taskRunDescriptors);
    }

    @Override
    public void addAll(final TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException {
        // All rows of one call share this insert time, rounded to whole seconds, and it becomes
        // their localAvailableTime, which continueScan filters on.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // The SELECT only provides an updatable result set to insert through;
                // setMaxRows(1) keeps the fetched data small because no existing row is read.
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM TaskRuns",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setMaxRows(1);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        // An empty array inserts nothing but still runs the query; each descriptor
                        // produces one insertRow call, so a failure partway leaves the earlier
                        // rows inserted.
                        for (int i = 0; i < taskRunDescriptors.length; i++) {
                            final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];

                            // Each iteration positions the cursor on the insert row again before
                            // setting columns, since insertRow must be preceded by
                            // moveToInsertRow.
                            resultSet.moveToInsertRow();
                            resultSet.updateString("taskRunId", taskRunDescriptor.getSystemActivityDescriptor().getId());
                            resultSet.updateString("taskId", taskRunDescriptor.getTaskDescriptor().getId());
                            // New rows carry the placeholder "none" as master controller, no
                            // forecasting shell and status INVALID; continueScan turns that status
                            // code into TaskRunStatus.INVALID.
                            resultSet.updateString("taskDispatchMcId", "none");
                            resultSet.updateNull("taskDispatchFssId");
                            resultSet.updateTimestamp("taskDispatchTime", taskRunDescriptor.getCreationTime());
                            resultSet.updateString("taskRunStatus", TaskRunStatus.INVALID.getId());
                            resultSet.updateTimestamp("scheduledDispatchTime", taskRunDescriptor.getScheduledDispatchTime());
                            resultSet.updateTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
                            // The modification time starts equal to the creation time, which is
                            // also the value written as dispatch time.
                            resultSet.updateTimestamp("modificationTime", taskRunDescriptor.getCreationTime());
                            resultSet.updateTimestamp("localAvailableTime", now);

                            resultSet.insertRow();
                        }
                    }
                    finally {
                        resultSet.close();
                    }
                }
                finally {
                    statement.close();
                }
            }
            finally {
                connection.close();
            }
        }
        catch (SQLException e) {
            // Wraps any SQLException from the insert into a DataStoreException for the caller.
            throw new DataStoreException("Error during reading all existing task runs", e);
        }
    }


}
