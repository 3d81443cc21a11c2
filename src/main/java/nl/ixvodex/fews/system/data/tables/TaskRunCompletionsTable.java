/*
 * Keeps the rows of the TaskRunCompletions table in step with in-memory task run descriptors.
 * continueScanCompletionInfo polls for rows whose localAvailableTime is at or after the previous
 * scan start minus one minute. For each row, scanRow copies the status and times into the matching
 * descriptor and records any earlier status in a map the caller supplies. addAll inserts
 * completion rows, approve rewrites the status and times of an existing row,
 * loadTaskRunPropertiesAsXmlText reads the stored properties CLOB, and delete removes rows by task
 * run id. Each method opens its own connection and closes the result set, statement and connection
 * in nested finally blocks.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.RunsPackageAccessor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

/**
 * The only mutable state is lastScanTime, which continueScanCompletionInfo reads and advances.
 * Because addAll and approve both set localAvailableTime, the rows they write are seen by later
 * scans.
 */
class TaskRunCompletionsTable
{
    private static final Logger log = Logger.getLogger(TaskRunCompletionsTable.class);
    private final ExtendedDataSource dataSource;

    /**
     * contains the local time of the start of the last scan
     */
    private long lastScanTime = DateUtils.YEAR1000;

    /**
     * Throws IllegalArgumentException at once for a null data source; nothing is read from the
     * database here.
     */
    TaskRunCompletionsTable(ExtendedDataSource dataSource) throws DataStoreException
    {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Reads the task run completion rows that became locally available since the last scan
     * and updates the completion info of the matching task run descriptors.
     *
     * @param taskRunDescriptors should contain the task run rows which can be changed
     * @param oldStatuses receives the previous status of every task run whose status changed
     * @throws DataStoreException if the table could not be read
     */
    void continueScanCompletionInfo(final TaskRunDescriptors taskRunDescriptors, Map<TaskRunDescriptor, TaskRunStatus> oldStatuses)
        throws DataStoreException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Search for new rows in TaskRunCompletions with local available time after " + new Date(lastScanTime - 60000));
        }
        int count = 0;
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT taskRunId, taskRunCompletionStatus, modificationTime, taskRunCompletionTime " +
                    "FROM TaskRunCompletions " +
                    "WHERE localAvailableTime >= ?");
                try
                {
                    // The lower bound is the previous scan start minus 60000 ms, so with
                    // lastScanTime at 10:00:00 the query asks for rows available from 09:59:00 on.
                    // On the first call the bound comes from the initial value DateUtils.YEAR1000.
                    statement.setTimestamp(1, new Timestamp(lastScanTime - 60000));

                    // the next scan starts one minute before this moment, so the reads overlap a little
                    final long scanTime = System.currentTimeMillis();

                    // The scan time was taken before the query runs, so rows that become available
                    // while the query executes or is read lie after the next lower bound and are
                    // picked up by the next call.
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        while (resultSet.next())
                        {
                            try
                            {
                                // Only rows that updated a descriptor are counted; rows that
                                // scanRow skips return false and the loop moves on.
                                boolean successful = scanRow(taskRunDescriptors, oldStatuses, resultSet);
                                if(!successful) continue;
                                count++;
                            }
                            catch(Exception e)
                            {
                                // An exception from a single row is handed to resultSet.error, and
                                // the loop continues with the next row. This includes the
                                // DataStoreException for an unknown status and the
                                // NullPointerException for a null taskRunId.
                                resultSet.error(e);
                            }
                        }
                        // lastScanTime advances only after every row has been read. If next()
                        // throws an SQLException this line is skipped, the old bound stays, and
                        // the next call rereads the same window.
                        lastScanTime = scanTime;
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            // SQLExceptions from opening, querying or closing are wrapped here; by this point the
            // nested finally blocks have already closed whatever was opened.
            throw new DataStoreException("Error reading completed task runs from TaskRunCompletions table", e);
        }
        if (log.isDebugEnabled()) log.debug("Rows found " + count + " records");
    }

    /**
     * Returns true when the row's values were applied to a known descriptor and false when the row
     * is skipped. A null taskRunId throws at length(), and an unknown status throws
     * DataStoreException; both reach the per-row catch in the caller.
     */
    private static boolean scanRow(TaskRunDescriptors taskRunDescriptors, Map<TaskRunDescriptor, TaskRunStatus> oldStatuses,
        ExtendedResultSet resultSet) throws SQLException, DataStoreException
    {
        String taskRunId = resultSet.getString("taskRunId");

        // Ids starting with '*' are ignored. The length check keeps charAt from throwing on an
        // empty id, which then goes on to the lookup.
        if (taskRunId.length() > 0 && taskRunId.charAt(0)=='*')
        {
            return false;
        }

        // A row whose task run is not in the given collection is logged as a warning and skipped,
        // not treated as an error.
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
        if (taskRunDescriptor == null)
        {
            log.warn("TableStorage.Warn: : Could not find TaskRun row for TaskRunCompletion row '" + taskRunId + '\'');
            return false;
        }

        String statusString = resultSet.getString("taskRunCompletionStatus");
        TaskRunStatus status = TaskRunStatus.get(statusString);
        if (status == null)
            throw new DataStoreException("Unknown status '" + statusString + "' for task run '" + taskRunId + "' in TaskRunCompletions table");

        long modificationTime  = resultSet.getTimeStampAsMillis("modificationTime");
        long completionTime    = resultSet.getTimeStampAsMillis("taskRunCompletionTime");

        // The status must be captured before the update so that it can be compared with the new
        // one afterwards.
        final TaskRunStatus oldStatus = taskRunDescriptor.getStatus();
        RunsPackageAccessor.updateTaskRunCompletionInfo(taskRunDescriptor, status, completionTime, modificationTime, completionTime );

        // Only changed statuses are recorded, and only the first per descriptor is kept. If a run
        // goes from status A to B in one scan and from B to C in a later scan using the same map,
        // the map still holds A.
        if (oldStatus!= status && !oldStatuses.containsKey(taskRunDescriptor))
            oldStatuses.put(taskRunDescriptor, oldStatus);

        return true;
    }

    /**
     * Inserts a completion row for every given task run that is not of type OC.
     *
     * All newly created task run completions get a modification time equal to the
     * local availability time.
     *
     * @param taskRunDescriptors that need to be added to the table
     */
    @SuppressWarnings({"QueryStatementWithoutWhereClause","ObjectAllocationInLoop"})
    public void addAll(final TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException
    {
        // One time, rounded to whole seconds, is used as the completion, modification and local
        // available time for every row written in this call.
        final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM TaskRunCompletions",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try
                {
                    // The unfiltered SELECT is opened only to get an updatable result set whose
                    // insert row can be used. setMaxRows(1) keeps it from fetching more than one
                    // existing row.
                    statement.setMaxRows(1);
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        for (int i = 0; i < taskRunDescriptors.length; i++)
                        {
                            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
                            // Task runs whose system activity type is OC get no completion row.
                            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.OC)
                            {
                                continue;
                            }

                            final TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();

                            // Each descriptor gets its own pass through the insert row, and
                            // insertRow writes it before the next descriptor is filled in.
                            resultSet.moveToInsertRow();

                            resultSet.updateString("taskRunId", taskRunDescriptor.getSystemActivityDescriptor().getId());

                            // storing the completion of a task run that is still running is not allowed
                            if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
                            {
                                // This exception is not an SQLException, so it leaves the method
                                // unwrapped after the finally blocks have closed everything. Rows
                                // already passed to insertRow for earlier array entries are not
                                // undone here.
                                throw new IllegalArgumentException("It is not allowed to store the task run "
                                    + "completion during run");
                            }
                            resultSet.updateString("taskRunCompletionStatus",
                                taskRunDescriptor.getStatus().getId());
                            resultSet.updateTimestamp("taskRunCompletionTime", now);

                            // The properties are stored as XML text in a CLOB, built from the
                            // descriptor's unsaved archive metadata and earliest expiry time;
                            // loadTaskRunPropertiesAsXmlText reads this column back.
                            resultSet.updateClobWithString("taskRunProperties",
                                taskRunProperties.getXmlText(
                                    taskRunDescriptor.getUnsavedArchiveMetaData(),
                                    taskRunDescriptor.getEarliestExpiryTime()));

                            resultSet.updateTimestamp("modificationTime", now);
                            // Setting localAvailableTime makes the new row visible to
                            // continueScanCompletionInfo, whose query selects on that column.
                            resultSet.updateTimestamp("localAvailableTime", now);

                            resultSet.insertRow();
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Error writing tasks to the database: "+ ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * Returns null when no row exists for the task run id and uses the first row if several match.
     * Throws DataStoreException when the row's properties CLOB is null, so a missing row and a
     * null value stay distinct.
     */
    public String loadTaskRunPropertiesAsXmlText(TaskRunDescriptor taskRunDescriptor) throws DataStoreException
    {
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM TaskRunCompletions WHERE taskRunId=?");
                try
                {
                    statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        boolean successful = resultSet.next();
                        if (!successful) return null;
                        final String res = resultSet.getClobAsString("taskRunProperties");
                        if ( res == null ) throw new DataStoreException("TaskTreeNode run properties blob is null " + taskRunDescriptor);
                        return res;
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Could not load " +
                "taskRunProperties from TaskRunCompletionsTable for task run " +
                taskRunDescriptor.getSystemActivityDescriptor().getId(), e);
        }
    }

    /**
     * Requires a non-null descriptor whose status is already approved, and throws
     * DataStoreException when no row exists for its id. Only the first matching row is updated.
     */
    public void approve(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException
    {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if(!taskRunDescriptor.getStatus().isApproved()) throw new IllegalArgumentException("!taskRunDescriptor.getStatus().isApproved()");

        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM TaskRunCompletions WHERE taskRunId=?",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try
                {
                    statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        boolean successful = resultSet.next();
                        if (!successful) {
                            throw new DataStoreException("Cannot find row in TaskRunCompletions table for task run " +
                                taskRunDescriptor.getSystemActivityDescriptor().getId());
                        }
                        long now = System.currentTimeMillis();
                        // localAvailableTime is set to the current unrounded time, so the next
                        // scan query sees the approved row again. modificationTime is copied from
                        // the descriptor rather than taken from the clock.
                        resultSet.updateTimestamp("localAvailableTime", now);
                        resultSet.updateTimestamp("modificationTime", taskRunDescriptor.getCompletionInfoModificationTime());
                        //the status should always be approved, so no check
                        resultSet.updateString("taskRunCompletionStatus", taskRunDescriptor.getStatus().getId());
                        // updateRow writes the changed columns to the database; without it the
                        // updates are lost when the result set closes.
                        resultSet.updateRow();
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Could not update TaskRunCompletionsTable for task run " +
                taskRunDescriptor.getSystemActivityDescriptor().getId(), e);
        }
    }


    /**
     * Deletes every row with the task run's id, and a missing row is not an error. An SQLException
     * is logged rather than thrown, so the caller is not told whether the delete took place.
     */
    public void delete(final TaskRunDescriptor taskRunDescriptor)
    {
        try
        {
            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "DELETE FROM TaskRunCompletions WHERE taskRunId = ?");
                try
                {
                    statement.setString(1, taskRunDescriptor.getSystemActivityDescriptor().getId());
                    statement.execute();
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            log.error("DataStore.Error: Failed to delete task run completion from database :" +
                ExceptionUtils.getMessage(e), e);
        }
    }

}
