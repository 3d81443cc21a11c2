/*
 * Reads every row of the RecordsPendingUpdateExpiry table into one UpdatedExpiryTimes result.
 * getUpdatedExpiryTimes opens a connection, runs the query and hands each row to readRow. readRow
 * decides from which id columns are null whether the new expiry time belongs to a task, a what-if,
 * a task run or a task-run modifier. A SQLRecoverableException restarts the whole read with a
 * fresh result object, so rows from a failed attempt are never mixed into the returned one.
 */
package nl.ixvodex.fews.system.rolling;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.util.tables.UpdatedExpiryTimes;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;

public class PendingUpdateExpiryTimesTable {
    private static final Logger log = Logger.getLogger(PendingUpdateExpiryTimesTable.class);

    private PendingUpdateExpiryTimesTable() {
    }

    public static UpdatedExpiryTimes getUpdatedExpiryTimes(ExtendedDataSource dataSource) throws SQLException {
        // Loops until one read completes; only SQLRecoverableException is retried, with no limit,
        // while any other SQLException goes to the caller.
        for (; ; ) {
            try {
                final UpdatedExpiryTimes res = new UpdatedExpiryTimes();
                try (ExtendedConnection connection = dataSource.getConnection();
                     ExtendedPreparedStatement statement = connection.prepareStatement("SELECT whatIfId, taskId, taskRunId, modifierId, newExpiryTime FROM RecordsPendingUpdateExpiry")) {
                    try (ExtendedResultSet resultSet = statement.executeQuery()) {
                        while (resultSet.next())
                            readRow(resultSet, res);
                    }
                }
                return res;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    private static void readRow(ExtendedResultSet resultSet, UpdatedExpiryTimes res) throws SQLException {
        String whatIfId = resultSet.getString(1);
        String taskId = resultSet.getString(2);
        String decoratedTaskRunId = resultSet.getString(3);
        // The column holds a decorated task run id, which is reduced to the plain id before use; a
        // null column stays null.
        final String taskRunId = decoratedTaskRunId == null ? null : TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        String modifierId = resultSet.getString(4);
        // A modifier only makes sense for a task run, so such rows are logged and skipped before
        // the expiry time is even read.
        if (modifierId != null && taskRunId == null) {
            log.error("Error: Taskrun id missing for modifier id in RecordsPendingUpdateExpiry table " + modifierId);
            return;
        }
        long newExpiryTime = resultSet.getTimeStampAsMillis(5);

        // These checks are independent, so one row can update several entries; for example
        // whatIfId plus taskRunId without a modifier updates both the what-if and the task run,
        // while a task is only updated when every other id is null.
        if (taskId != null && taskRunId == null && modifierId == null && whatIfId == null)
            res.updateTaskExpiryTime(taskId, newExpiryTime);
        if (whatIfId != null)
            res.updateWhatIfExpiryTime(whatIfId, newExpiryTime);
        if (taskRunId != null && modifierId == null)
            res.updateTaskRunExpiryTime(taskRunId, newExpiryTime);
        if (modifierId != null) {
            try {
                // A non-numeric modifier id is only logged; updates already applied from this row
                // stay in the result.
                res.updateModifierExpiryTime(taskRunId, Integer.parseInt(modifierId), newExpiryTime);
            } catch (NumberFormatException e) {
                log.error("Error: Modifier id should be an integer " + modifierId);
            }
        }
    }
}
