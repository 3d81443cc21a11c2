/*
 * Reads every row of the RecordsPendingUpdateExpiry table into one UpdatedExpiryTimes collector.
 * Each row goes to a task, what-if, task run or modifier update depending on which id columns are
 * filled. getUpdatedExpiryTimes owns the connection, statement and result set, and closes them in
 * reverse order of opening. readRow handles a single row: a malformed row is logged and skipped,
 * so one bad row does not fail the whole read.
 */
package nl.ixvodex.fews.system.rolling;

import java.sql.SQLException;

import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class PendingUpdateExpiryTimesTable {
    private static final Logger log = Logger.getLogger(PendingUpdateExpiryTimesTable.class);

    /**
     * Only static methods are offered, so instances are not allowed.
     */
    private PendingUpdateExpiryTimesTable() {
    }
    
    /**
     * Opens and closes its own connection from the data source. An empty table yields an empty
     * collector. An SQLException still propagates, but only after every resource has been closed.
     */
    public static UpdatedExpiryTimes getUpdatedExpiryTimes(final ExtendedDataSource dataSource) throws
                                                                                                SQLException {
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT whatIfId, taskId, taskRunId, modifierId, newExpiryTime FROM RecordsPendingUpdateExpiry");
            try {
                ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    UpdatedExpiryTimes res = new UpdatedExpiryTimes();
                    while (resultSet.next()) {
                        readRow(resultSet, res);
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
    }

    /**
     * Column positions 1 to 5 follow the column order of the SELECT, so changing the query means
     * changing these indexes to match.
     */
    private static void readRow(final ExtendedResultSet resultSet, final UpdatedExpiryTimes res) throws
                                                                                                 SQLException {
        String whatIfId = resultSet.getString(1);
        String taskId = resultSet.getString(2);
        String taskRunId = resultSet.getString(3);
        String modifierId = resultSet.getString(4);
        // A modifier is stored under its task run, so a modifier id without a task run id cannot
        // be placed. That row is logged and skipped before its timestamp is read.
        if (modifierId != null && taskRunId == null) {
            log.error("Error: Taskrun id missing for modifier id in RecordsPendingUpdateExpiry table " + modifierId);
            return;
        } 
                long newExpiryTime = resultSet.getTimeStampAsMillis(5);
        // The task-level update applies only when the task id is the only filled id. For example,
        // taskId "t1" with the other three null calls updateTaskExpiryTime("t1", time).
        if (taskId != null && taskRunId == null && modifierId == null && whatIfId == null) {
            res.updateTaskExpiryTime(taskId, newExpiryTime);
        }
        // These checks are separate ifs, not else-ifs, so one row can feed several updates. A row
        // with both whatIfId and taskRunId updates the what-if and the task run.
        if (whatIfId != null) {
            res.updateWhatIfExpiryTime(whatIfId, newExpiryTime);
        }
        // A row with taskRunId "r1" and modifierId "3" skips this branch and goes only to the
        // modifier update, as ("r1", 3).
        if (taskRunId != null && modifierId == null) {
            res.updateTaskRunExpiryTime(taskRunId, newExpiryTime);
        }
        if (modifierId != null) {
            try {
                // A non-numeric modifier id loses only this update. Any what-if update already
                // applied for the row stays.
                res.updateModifierExpiryTime(taskRunId, Integer.parseInt(modifierId), newExpiryTime);
            } catch (NumberFormatException e) {
                log.error("Error: Modfier id should be an integer " + modifierId);
            }
        } 
    }
}
