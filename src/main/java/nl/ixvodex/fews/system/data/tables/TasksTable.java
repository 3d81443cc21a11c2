/*
 * Reads and writes rows of the Tasks database table, both as flat TaskData records for scheduling
 * and as TaskDescriptor objects through the TaskDescriptorsStorage interface. Every method opens
 * its own connection from the data source and closes the result set, statement and connection in
 * nested finally blocks, so no connection is held between calls. Status and time changes find the
 * row with an updatable SELECT by taskId and write it back through the result set, while addAll
 * inserts new rows through the insert row of an updatable result set. continueScan is incremental:
 * it keeps lastScanTime between calls and on each call returns only rows whose localAvailableTime
 * is at or after that time minus one minute.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * Utility class to manage the "Tasks" database table
 */
public class TasksTable implements TaskDescriptorsStorage {
    private static final Logger log = Logger.getLogger(TasksTable.class);

    /**
     * Single-letter codes stored in the taskStatus column; getScheduledTasks returns pending and
     * suspended rows and leaves out deleted ones.
     */
    private static final String TASK_STATUS_PENDING = "P";
    private static final String TASK_STATUS_SUSPENDED = "S";
    private static final String TASK_STATUS_DELETED = "D";

    private final ExtendedDataSource dataSource;
    /**
     * Lower bound for the next continueScan query, shared across calls; it starts at an early
     * constant, so the first scan takes every row whose localAvailableTime is at or after that
     * constant minus a minute.
     */
    private long lastScanTime = DateUtils.YEAR1000;
    /**
     * Descriptions seen by the descriptor readRow; each read description is replaced by the value
     * addIfAbsent returns, and the list is cleared once it passes 100 entries so it stays bounded.
     */
    private UniqueList<String> descriptions = new UniqueList<>();

    public TasksTable(ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * @return null if not found
     * @throws java.sql.SQLException                        on error
     */
    public TaskData getByTaskID(final String aTaskId) throws SQLException {
        // A null or empty id returns null at once, without opening a connection.
        if (aTaskId == null || aTaskId.length() == 0) {
            return null;
        }
        // read task data
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            // Reads only the scheduling columns, not whatIfId, so the TaskData built here is made
            // with the eleven-argument constructor and has no what-if id, unlike the rows from
            // getScheduledTasks.
            final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT taskId, workflowId, description, ownerMcId, canRunOnFailover, " +
                            "taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, " +
                            "taskStatus, taskPendingSinceTime " +
                            "FROM Tasks " +
                            "WHERE taskId=?");
            try {
                statement.setString(1, aTaskId);
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    boolean hasRow = resultSet.next();
                    if (!hasRow) {
                        // The early return still runs all three finally blocks, so the result set,
                        // statement and connection are closed.
                        return null;
                    }
                    String taskId = resultSet.getString("taskId");
                    String workflowId = resultSet.getString("workflowId");
                    String description = resultSet.getString("description");
                    String ownerMCId = resultSet.getString("ownerMcId");
                    // The database stores the flag as an integer; any non-zero value counts as
                    // true.
                    boolean runOnFailover = resultSet.getInt("canRunOnFailover") != 0;
                    int taskPriority = resultSet.getInt("taskPriority");
                    long firstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime");
                    // taskRepeatTime holds seconds, while insertRow receives it in milliseconds
                    // and divides by 1000 before storing it.
                    long repeatTime = resultSet.getLong("taskRepeatTime"); // in seconds
                    long repeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime");
                    String taskStatus = resultSet.getString("taskStatus"); // P=pending, S=suspended, D=deleted
                    long pendingSinceTime = resultSet.getTimeStampAsMillis("taskPendingSinceTime");
                    return new TaskData(taskId, workflowId, description, taskStatus,
                            taskPriority, ownerMCId, runOnFailover, firstDueTime, repeatTime, repeatUntilTime, pendingSinceTime);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    public void setNextDueTime(final TaskDescriptor taskDescriptor, final long nextDueTime) throws DataStoreException {
        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                // The statement is opened CONCUR_UPDATABLE so the matched row can be changed in
                // place through the result set, without a separate UPDATE statement.
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM Tasks WHERE taskId=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, taskDescriptor.getId());
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean successful = resultSet.next();
                        if (!successful) {
                            // A missing task is reported as a DataStoreException, not ignored, so
                            // callers learn the update did not happen.
                            throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
                        }
                        // Both the new due time and modificationTime are written into the row
                        // buffer and sent together by the one updateRow call.
                        resultSet.updateTimestamp("taskFirstDueTime", nextDueTime);
                        resultSet.updateTimestamp("modificationTime", System.currentTimeMillis());
                        resultSet.updateRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            // Any SQL failure, including one from the close calls in the finally blocks, is
            // wrapped in a DataStoreException that carries the task id.
            throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e);
        }
    }

    public void setRepeatTime(final TaskDescriptor taskDescriptor, final long repeatTime) throws DataStoreException {
        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM Tasks WHERE taskId=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, taskDescriptor.getId());
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean successful = resultSet.next();
                        if (!successful) {
                            throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
                        }
                        // The value is written as text with String.valueOf, unchanged, so the
                        // caller must pass it in the unit the column holds.
                        resultSet.updateString("taskRepeatTime", String.valueOf(repeatTime));
                        resultSet.updateTimestamp("modificationTime", System.currentTimeMillis());
                        resultSet.updateRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e);
        }
    }

    public void setCancelled(final TaskDescriptor taskDescriptor) throws DataStoreException {
        // Cancelling does not remove the row: it marks it with status D, which leaves it out of
        // getScheduledTasks results.
        setTaskStatus(taskDescriptor, TASK_STATUS_DELETED);
    }

    public void setSuspended(final TaskDescriptor taskDescriptor) throws DataStoreException {
        setTaskStatus(taskDescriptor, TASK_STATUS_SUSPENDED);
    }

    public void setPending(final TaskDescriptor taskDescriptor) throws DataStoreException {
        setTaskStatus(taskDescriptor, TASK_STATUS_PENDING);
    }

    /**
     * Shared by setCancelled, setSuspended and setPending; like setNextDueTime it also stamps
     * modificationTime with the current time, and throws if the task has no row.
     */
    private void setTaskStatus(final TaskDescriptor taskDescriptor, final String taskStatus) throws DataStoreException {
        if (taskDescriptor == null) {
            throw new IllegalArgumentException("taskDescriptor == null");
        }
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM Tasks WHERE taskId=?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setString(1, taskDescriptor.getId());
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean successful = resultSet.next();
                        if (!successful) {
                            throw new DataStoreException("Cannot find row in Tasks table for task " + taskDescriptor.getId());
                        }
                        resultSet.updateString("taskStatus", taskStatus);
                        resultSet.updateTimestamp("modificationTime", System.currentTimeMillis());
                        resultSet.updateRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Could not update Tasks Table for task id" + taskDescriptor.getId(), e);
        }
    }

    public TaskData[] getScheduledTasks() throws SQLException {
        return getScheduledTasks(null);
    }

    /**
     * With a module controller id, returns pending or suspended tasks that this controller owns or
     * that may run on failover; with null, returns every pending or suspended task. Both lists are
     * ordered by ownerMcId and then workflowId.
     */
    public TaskData[] getScheduledTasks(final String mcId) throws SQLException {
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            if (mcId != null) {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM Tasks " +
                                "WHERE taskStatus IN (?, ?) AND (ownerMcId=? OR canRunOnFailover= 1 ) ORDER BY ownerMcId , workflowId  ASC");
                try {
                    statement.setString(1, TASK_STATUS_PENDING);
                    statement.setString(2, TASK_STATUS_SUSPENDED);
                    // The owner match and the canRunOnFailover test are joined by OR, so a
                    // failover-capable task owned by another controller is also returned for this
                    // mcId.
                    statement.setString(3, mcId);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        return getTaskData(resultSet);
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } else {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT * FROM Tasks WHERE taskStatus IN (?, ?) ORDER BY ownerMcId , workflowId  ASC");
                try {
                    statement.setString(1, TASK_STATUS_PENDING);
                    statement.setString(2, TASK_STATUS_SUSPENDED);
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        return getTaskData(resultSet);
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Builds one TaskData per row; a row that throws while being read is passed to resultSet.error
     * inside the loop instead of being thrown from here, and reading moves on to the next row.
     */
    private static TaskData[] getTaskData(final ExtendedResultSet resultSet) throws SQLException {
        List<TaskData> res = new ArrayList<TaskData>();
        while (resultSet.next()) {
            try {
                final TaskData taskData = readRow(resultSet);
                if (taskData == null) {
                    continue;
                }
                res.add(taskData);
            } catch (Exception e) {
                resultSet.error(e);
            }
        }
        // An empty result set gives an empty array, never null.
        return res.toArray(new TaskData[res.size()]);
    }

    /**
     * Unlike getByTaskID, this also reads whatIfId, so the result set must contain that column;
     * both callers select all columns.
     */
    private static TaskData readRow(final ExtendedResultSet resultSet) throws SQLException {
        String taskId = resultSet.getString("taskId");
        String workflowId = resultSet.getString("workflowId");
        String description = resultSet.getString("description");
        String taskStatus = resultSet.getString("taskStatus"); // P=pending, S=suspended, D=deleted
        int taskPriority = resultSet.getInt("taskPriority");
        String ownerMCId = resultSet.getString("ownerMcId");
        boolean runOnFailover = resultSet.getInt("canRunOnFailover") != 0;
        long firstDueTime = resultSet.getTimeStampAsMillis("taskFirstDueTime");
        long repeatTime = resultSet.getLong("taskRepeatTime"); // in seconds
        long repeatUntilTime = resultSet.getTimeStampAsMillis("taskRepeatUntilTime");
        long pendingSinceTime = resultSet.getTimeStampAsMillis("taskPendingSinceTime");
        String whatIfId = resultSet.getString("whatIfId");
        return new TaskData(taskId, workflowId, description, taskStatus, taskPriority,
                ownerMCId, runOnFailover, firstDueTime, repeatTime, repeatUntilTime, pendingSinceTime, whatIfId);
    }

    // TaskDescriptorsStorage API

    @Override
    public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors,
                                         WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                         TaskPropertiesUnmarshaller taskPropertiesUnmarshaller) throws DataStoreException {
        // The debug message shows the same lower bound the query uses, lastScanTime minus 60000
        // ms.
        if (log.isDebugEnabled()) {
            log.debug("Search for new rows in Tasks with local available after " + new Date(lastScanTime - 60000L)); // minus minute to keep some overlap
        }

        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT taskId, whatIfId, workflowId, description, creationTime, expiryTime" +
                                " FROM Tasks" +
                                " WHERE localAvailableTime >= ?");
                try {
                    // Subtracting one minute means a row made available in the last minute before
                    // the previous scan is returned again, so callers can get the same task in two
                    // scans. For example, a previous scan time of 12:00:00 gives a lower bound of
                    // 11:59:00.
                    statement.setTimestamp(1, new Timestamp(lastScanTime - 60000L)); // minus minute to keep some overlap
                    // The new scan time is taken before the query runs, so a row made available
                    // while the query runs is caught by the next scan rather than lost. It is
                    // stored only once all rows have been read.
                    final long scanTime = System.currentTimeMillis();

                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final ArrayList<TaskDescriptor> res = new ArrayList<TaskDescriptor>();
                        while (resultSet.next()) {
                            try {
                                // A row that fails, such as one naming an unknown what-if
                                // scenario, goes to resultSet.error and does not stop the scan of
                                // the other rows.
                                final TaskDescriptor descriptor = readRow(resultSet, systemActivityDescriptors, whatIfScenarioDescriptors,
                                        taskPropertiesUnmarshaller);
                                if (descriptor == null) {
                                    continue;
                                }
                                res.add(descriptor);
                            } catch (Exception e) {
                                resultSet.error(e);
                            }
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("Rows found " + res.size() + " records");
                        }
                        // Only reached once every row has been read; if the query or a read throws
                        // an SQLException, lastScanTime keeps its old value and the next call
                        // scans the same window again.
                        lastScanTime = scanTime;
                        return res.toArray(new TaskDescriptor[res.size()]);
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error reading existing tasks from database", e);
        }
    }

    /**
     * Builds a TaskDescriptor without its task properties; the unmarshaller is handed to the
     * descriptor, and the properties XML is read separately by loadTaskPropertiesAsXmlText.
     */
    private TaskDescriptor readRow(final ExtendedResultSet resultSet,
                                   SystemActivityDescriptors systemActivityDescriptors,
                                   WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                   TaskPropertiesUnmarshaller taskPropertiesUnmarshaller) throws SQLException, DataStoreException {
        // The task id goes through systemActivityDescriptors.intern and the workflow id through
        // TextUtils.intern, so equal ids read across scans are passed as the interned values.
        final String id = systemActivityDescriptors.intern(resultSet.getString("taskId"));
        final String whatIfId = resultSet.getString("whatIfId");
        final String workflowId = TextUtils.intern(resultSet.getString("workflowId"));
        String description = resultSet.getString("description");
        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        // insertRow writes NULL for an expiry of Long.MAX_VALUE, and this read passes
        // Long.MAX_VALUE as the fallback for that column.
        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);

        if (description != null) {
            description = descriptions.addIfAbsent(description);
        }
        // The check runs after the add, so the list can reach 101 entries before it is cleared,
        // and a description seen before the clear must be added again.
        if (descriptions.size() > 100) {
            descriptions.clear();
        }

        final WhatIfScenarioDescriptor whatIfScenarioDescriptor;
        if (whatIfId != null) {
            whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(whatIfId);
            if (whatIfScenarioDescriptor == null) {
                // A what-if id with no known descriptor fails the whole row instead of producing a
                // descriptor without a scenario.
                throw new DataStoreException("Error retrieving What-ifScenario " + whatIfId + " from database");
            }
        } else {
            whatIfScenarioDescriptor = null;
        }

        return new TaskDescriptor(taskPropertiesUnmarshaller, whatIfScenarioDescriptor, id, workflowId, description, creationTime, expiryTime);
    }

    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws DataStoreException {
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT taskProperties FROM Tasks WHERE taskId=?");
                try {
                    statement.setString(1, taskDescriptor.getId());
                    final ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean successful = resultSet.next();
                        if (!successful) {
                            return null;
                        }
                        // The properties are stored as a CLOB and returned as one string of XML
                        // text.
                        final String res = resultSet.getClobAsString("taskProperties");
                        if (res == null) {
                            throw new DataStoreException("TaskTreeNode properties blob is null " + taskDescriptor);
                        }
                        return res;
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error reading task properties from database:" + taskDescriptor, e);
        }
    }

    @Override
    public void addAll(TaskDescriptor[] taskDescriptors) throws DataStoreException {
        // One timestamp, rounded to whole seconds, is used as localAvailableTime for every row in
        // the batch, so all tasks added together share the same availability time.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        try {
            final ExtendedConnection connection = dataSource.getConnection();
            try { //block for manual connection close
                // The SELECT is not used to read data: it gives an updatable result set whose
                // insert row insertRow fills, and setMaxRows(1) keeps the fetch of existing rows
                // small.
                final ExtendedPreparedStatement insertRowStatement = connection.prepareStatement(
                        "SELECT * FROM Tasks", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                insertRowStatement.setMaxRows(1);
                try {
                    final ExtendedResultSet resultSet = insertRowStatement.executeQuery();
                    try {
                        // An empty array inserts nothing. If one descriptor fails, the loop stops,
                        // and rows already inserted by this call are not removed by this method.
                        for (int i = 0; i < taskDescriptors.length; i++) {
                            TaskDescriptor taskDescriptor = taskDescriptors[i];
                            insertRow(now, resultSet, taskDescriptor);
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    insertRowStatement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error writing tasks to database", e);
        }
    }

    /**
     * Copies one descriptor and its task properties into the insert row and inserts it. The
     * descriptor must have task properties and a non-null owner id, because getOwnerMcId is
     * compared with equals.
     */
    private static void insertRow(final long now, final ExtendedResultSet resultSet, final TaskDescriptor taskDescriptor) throws SQLException, DataStoreException {
        final TaskProperties props = taskDescriptor.getTaskProperties();
        // The assert only runs when assertions are enabled; otherwise null properties fail with a
        // NullPointerException on the next use.
        assert props != null;
        resultSet.moveToInsertRow();

        resultSet.updateString("taskId", taskDescriptor.getId());
        // whatIfId is only set when the task has a what-if scenario; otherwise the column is left
        // at whatever the insert row holds by default.
        if (taskDescriptor.getWhatIfScenarioDescriptor() != null) {
            resultSet.updateString("whatIfId", taskDescriptor.getWhatIfScenarioDescriptor().getId());
        }
        resultSet.updateString("workflowId", taskDescriptor.getWorkFlowId());
        resultSet.updateString("ownerMcId", props.getOwnerMcId());
        resultSet.updateString("description", taskDescriptor.getDescription());
        resultSet.updateInt("canRunOnFailover", props.canRunOnFailover() ? 1 : 0);
        resultSet.updateInt("taskPriority", props.getForecastPriority().getValueForDb());
        resultSet.updateTimestamp("taskFirstDueTime", props.getFirstDueTime());

        final long repeatTime = props.getRepeatTime();  // in millis
        // A negative repeat time means the task does not repeat, so both repeat columns are stored
        // as NULL.
        if (repeatTime < 0) {
            resultSet.updateNull("taskRepeatTime");
            resultSet.updateNull("taskRepeatUntilTime");
        } else {
            // The division is on longs, so any fraction of a second is dropped: 3600000 ms is
            // stored as 3600, and 1500 ms as 1.
            resultSet.updateDouble("taskRepeatTime", repeatTime / 1000);  // to seconds
            final Date repeatUntilTime = props.getRepeatUntilTime();
            // For a repeating task the repeat-until date must be set, because getTime is called on
            // it without a null check.
            resultSet.updateTimestamp("taskRepeatUntilTime", repeatUntilTime.getTime());
        }
        resultSet.updateNull("taskPendingSinceTime");
        // Long.MAX_VALUE stands for no expiry and is stored as NULL, which the descriptor readRow
        // turns back into Long.MAX_VALUE.
        if (taskDescriptor.getExpiryTime() == Long.MAX_VALUE) {
            resultSet.updateNull("expiryTime");
        } else {
            resultSet.updateTimestamp("expiryTime", taskDescriptor.getExpiryTime());
        }

        // The owner test comes first, so a task owned by none is stored as deleted with its real
        // times even when its scenario is a lookup or prtf scenario.
        if (taskDescriptor.getTaskProperties().getOwnerMcId().equals("none")) {
            // not meant to be executed  by any Modulecontroller
            resultSet.updateTimestamp("localAvailableTime", now);
            resultSet.updateTimestamp("creationTime", taskDescriptor.getCreationTime());
            resultSet.updateTimestamp("modificationTime", taskDescriptor.getCreationTime());
            resultSet.updateString("taskStatus", TASK_STATUS_DELETED);
        } else if (taskDescriptor.getWhatIfScenarioDescriptor() != null &&
                taskDescriptor.getWhatIfScenarioDescriptor().getId().equals("_lookup")) {
            // lookup tasks are not relevant, skip
            resultSet.updateTimestamp("localAvailableTime", 0);
            resultSet.updateTimestamp("creationTime", 0);
            resultSet.updateTimestamp("modificationTime", 0);
            resultSet.updateString("taskStatus", TASK_STATUS_DELETED);
        } else if (taskDescriptor.getWhatIfScenarioDescriptor() != null &&
                taskDescriptor.getWhatIfScenarioDescriptor().getId().startsWith("_prtf")) {
            // prtf export tasks are not relevant, skip
            resultSet.updateTimestamp("localAvailableTime", 0);
            resultSet.updateTimestamp("creationTime", 0);
            resultSet.updateTimestamp("modificationTime", 0);
            resultSet.updateString("taskStatus", TASK_STATUS_DELETED);
        } else {
            // Ordinary tasks start as pending and become available to continueScan from the shared
            // batch time now.
            resultSet.updateTimestamp("localAvailableTime", now);
            resultSet.updateTimestamp("creationTime", taskDescriptor.getCreationTime());
            resultSet.updateTimestamp("modificationTime", taskDescriptor.getCreationTime());
            resultSet.updateString("taskStatus", TASK_STATUS_PENDING);
        }

        // The full properties XML goes into the CLOB that loadTaskPropertiesAsXmlText later reads
        // back.
        resultSet.updateClobWithString("taskProperties", taskDescriptor.getTaskProperties().getXmlText());
        resultSet.updateString("creationTaskRunId", props.getCreationTaskRunId());
        // insertRow sends the row; the result set stays on the insert row, so the next call to
        // this method can fill and insert again.
        resultSet.insertRow();
    }
}
