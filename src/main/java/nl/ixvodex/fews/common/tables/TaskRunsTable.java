/*
 * Reads and updates rows of the TaskRuns table through an ExtendedDataSource, turning rows into
 * TaskRun objects and changing their status, forecasting shell assignment and terminate flag.
 * Reads go through the data source's local view and share readTaskRun for the row-to-object
 * mapping, while writes use named statement parameters and commit explicitly through FewsSqlUtils.
 * Several updates put the expected current status and assignment in their WHERE clause, so they
 * change a row only if it is still in that state, and callers then update the in-memory TaskRun
 * only if the row changed. Pending-run handling runs in a fixed order: find the single pending row
 * for a shell, resolve its task run id, then release or start it.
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
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides the data source, so one instance can serve every query; each method opens
 * its own statement and commits its own changes.
 */
public final class TaskRunsTable {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;

    public TaskRunsTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Looks up task runs by id. The mc id is passed to readTaskRun as null, so each row's own
     * taskDispatchMcId column (selected here) fills it in. Ids with no row are skipped, so the
     * result can be shorter than the input.
     */
    public TaskRun[] getTaskRuns(final String[] taskRunIds) throws SQLException {
        // Returning early avoids building an IN () clause with no values.
        if (taskRunIds.length == 0)
            return TaskRun.clasz.emptyArray();
        final String sql = "SELECT taskId, taskRunId, scheduledDispatchTime, " +
                "taskDispatchTime, timeZero, taskRunCompletionTime, taskRunStatus, terminateRequested," +
                " modificationTime,  taskDispatchFssId, taskDispatchMcId " +
                "FROM TASKRUNS " +
                "WHERE taskRunId IN (" + SqlUtils.toCommaSeparatedString(taskRunIds) + ")";
        return dataSource.getLocal().parse(sql, resultSet -> resultSet.toArray(TaskRun.clasz, resultSet::error, () -> readTaskRun(null, resultSet)));
    }


    public TaskRun[] getPendingTaskRuns(String mcId, String fssId) throws SQLException {
        return getTaskRuns(mcId, fssId, STATUS_PENDING);
    }

    public TaskRun[] getRunningTaskRuns(String mcId, String fssId) throws SQLException {
        return getTaskRuns(mcId, fssId, STATUS_RUNNING);
    }

    public TaskRun[] getFinishedTaskRuns(final String mcId, final String fssId) throws SQLException {
        return getTaskRuns(mcId, fssId, STATUS_FINISHED);
    }

    /**
     * Lists one MC's task runs whose status is in the given set, newest modification first. A null
     * fssId drops the shell filter, so every shell of the MC is matched.
     */
    public TaskRun[] getTaskRuns(final String mcId, String fssId, final char[] taskRunStatuses) throws SQLException {
        // A null MC id or an empty status set fails here, before any SQL is built.
        Arguments.require.notNull(mcId).notNull(taskRunStatuses).isTrue(taskRunStatuses.length > 0);
        final StringBuilder sb = new StringBuilder()
                .append("SELECT taskId, taskRunId, taskDispatchTime, taskRunCompletionTime, ")
                .append("scheduledDispatchTime, timeZero, taskRunStatus, ")
                .append("[terminateRequested,] ")
                .append("modificationTime, taskDispatchFssId ")
                .append("FROM TaskRuns ")
                .append("WHERE taskDispatchMcId = ? ")
                .append("AND taskRunStatus IN (")
                .append(SqlUtils.toCommaSeparatedString(CharArrayUtils.box(taskRunStatuses)))
                .append(')');
        if (fssId != null)
            sb.append(" AND taskDispatchFssId = ?");
        sb.append(" ORDER BY modificationTime DESC ");
        // The mc id given to readTaskRun is the one filtered on, because taskDispatchMcId is not
        // in the select list.
        return dataSource.getLocal().parse(sb.toString(),
                statement -> {
                    statement.setString("taskDispatchMcId", mcId);
                    if (fssId != null)
                        statement.setString("taskDispatchFssId", fssId);
                },
                resultSet -> resultSet.toArray(TaskRun.clasz, resultSet::error, () -> readTaskRun(mcId, resultSet))
        );
    }

    /**
     * Lists the task runs with status 'R' dispatched to one forecasting shell; the shell id is
     * bound as its decimal string, matching how other methods here write taskDispatchFssId.
     */
    public TaskRun[] getRunningTaskRuns(final FssDescriptor fss) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT taskId, taskRunId, taskDispatchTime, " +
                        "taskRunCompletionTime, scheduledDispatchTime, timeZero, taskRunStatus, " +
                        "[terminateRequested,] " +
                        "modificationTime, taskDispatchFssId " +
                        "FROM TaskRuns " +
                        "WHERE taskRunStatus='R' " +
                        "AND taskDispatchMcId=? " +
                        "AND taskDispatchFssId=?",
                (statement) -> {
                    statement.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
                    statement.setString("taskDispatchFssId", Long.toString(fss.getId()));
                },
                resultSet -> resultSet.toArray(TaskRun.clasz, resultSet::error, () -> readTaskRun(fss.getGroup().getMc().getId(), resultSet))
        );
    }


    /**
     * Lists every task run of one MC whose status is 'P' or 'R', with no shell filter and no
     * ordering.
     */
    public TaskRun[] getPendingAndRunningTaskRuns(final McDescriptor mc) throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT taskId, taskRunId, taskDispatchTime, " +
                        "taskRunCompletionTime, scheduledDispatchTime, timeZero, taskRunStatus, " +
                        "[terminateRequested,] " +
                        "modificationTime, taskDispatchFssId " +
                        "FROM TaskRuns " +
                        "WHERE (taskRunStatus = 'P' OR taskRunStatus = 'R') " +
                        "AND taskDispatchMcId=?",
                statement -> statement.setString("taskDispatchMcId", mc.getId()),
                resultSet -> resultSet.toArray(TaskRun.clasz, resultSet::error, () -> readTaskRun(mc.getId(), resultSet))
        );
    }

    /**
     * Releases the pending task run held by a shell. If the shell has no pending row, or the row
     * vanishes before its id is read, nothing happens. Looking up the row id can mark duplicate
     * pending rows as 'T' first.
     */
    public void unassignPendingTaskRunFromNoLongerPendingForecastingShell(
            FssDescriptor fss, FssStatus fssStatus
    ) throws Exception {
        long rowId = getPendingRowIdForFss(fss);
        // Long.MIN_VALUE is the marker getPendingRowIdForFss returns when no pending row exists.
        if (rowId == Long.MIN_VALUE)
            return;

        String taskRunId = getDecoratedTaskRunId(rowId);
        if (taskRunId == null)
            return;

        unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRunId, fss.getGroup().getMc().getId(),
                Long.toString(fss.getId()), fssStatus);
    }

    /**
     * Releases the shell of a task run already in memory. The object is cleared only when the row
     * was really changed, so it never shows a release the database did not make.
     */
    public void unassignTaskRunFromNoLongerPendingForecastingShell(
            final TaskRun taskRun, FssStatus fssStatus
    ) throws SQLException {

        if (!unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRun.getTaskRunId(), taskRun.getMcId(),
                taskRun.getFssId(), fssStatus))
            return;

        taskRun.setFssId(null);
        // In memory an unset dispatch time is Long.MIN_VALUE, while the row gets 0 from the
        // update.
        taskRun.setTaskDispatchTime(Long.MIN_VALUE);
    }


    /**
     * Clears the shell assignment and dispatch time only while the row is still 'P' and still
     * points at the given MC and shell, so a run that started or moved meanwhile is left alone.
     * Returns whether the update committed.
     */
    private boolean unassignPendingTaskRunsFromNoLongerPendingForecastingShell(
            String taskRunId, String mcId, String fssId, FssStatus fssStatus
    ) throws SQLException {
        Boolean committed = dataSource.tryExecute(
                "UPDATE TaskRuns " + "SET taskDispatchFssId = ?, taskDispatchTime=? " + "WHERE taskRunId=? " +
                        "AND taskDispatchMcId=? AND taskDispatchFssId=? " + "AND taskRunStatus='P'",
                (con, statement) -> {
                    // The SQL names taskDispatchFssId twice; the plain name binds the SET value
                    // (null) and the _2 suffix binds the copy in the WHERE clause.
                    statement.setString("taskDispatchFssId", null);
                    statement.setTimestamp("taskDispatchTime", 0L);
                    statement.setString("taskDispatchMcId", mcId);
                    statement.setString("taskDispatchFssId_2", fssId);
                    statement.setString("taskRunId", taskRunId);
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                }
        );
        // The Boolean from tryExecute is unboxed here, so a null result would throw rather than
        // count as false.
        if (!committed)
            return false;

        log.info("task run %s unassigned from forecasting shell %s due status %s", taskRunId, fssId,
                fssStatus
        );
        return true;
    }


    /**
     * Writes status, shell and dispatch time for each given run in a single batch with one commit
     * after all rows are added. Rows are matched by taskRunId only, with no check of the current
     * status.
     */
    public void setTaskRunStatus(final TaskRun[] taskRuns) throws SQLException {
        if (taskRuns.length == 0)
            return;
        final String query = "UPDATE TaskRuns " +
                "SET taskRunStatus = ?, " +
                "taskDispatchTime=?, " +
                "taskDispatchFssId = ? " +
                "WHERE taskRunId = ?";
        dataSource.execute(query, statement -> {
            for (TaskRun taskRun : taskRuns) {
                statement.setString("taskRunStatus", String.valueOf(taskRun.getTaskRunStatus()));
                statement.setString("taskRunId", taskRun.getTaskRunId());
                statement.setString("taskDispatchFssId", taskRun.getFssId());
                // Math.max maps the Long.MIN_VALUE marker for an unset time to 0. For example
                // -9223372036854775808 becomes 0, while any time at or after 0 passes through
                // unchanged.
                statement.setTimestamp("taskDispatchTime", Math.max(taskRun.getTaskDispatchTime(), 0L));
                FewsSqlUtils.addUpdateBatch(statement);
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }

    /**
     * Sets the terminate flag on a task run. A decorated id stands for a partitioned run, so every
     * partition gets the flag.
     */
    public void requestTerminateTaskRun(final String taskRunId) throws SQLException {
        dataSource.execute("UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?", statement -> {
            if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) {
                String undecoratedTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
                short partitionCount = TaskRunIdDecorationUtils.getPartitionCount(taskRunId, undecoratedTaskRunId);
                // Partitions are numbered from 1 to partitionCount inclusive. With a count of 3,
                // three ids are built and updated, each with its own commit, so a failure part way
                // leaves earlier partitions flagged.
                for (int i = 1; i <= partitionCount; i++) {
                    String partitionTaskRunId = TaskRunIdDecorationUtils.decorate(undecoratedTaskRunId, i, partitionCount);
                    statement.setString("taskRunId", partitionTaskRunId);
                    FewsSqlUtils.commitUpdate(statement);
                }
            } else {
                statement.setString("taskRunId", taskRunId);
                FewsSqlUtils.commitUpdate(statement);
            }
        });
    }

    /**
     * Marks a run 'T' with the terminate flag set, but only if its status still equals
     * oldTaskRunStatus. If another process changed the status first, no row matches and the object
     * and log are left as they were.
     */
    public void markTaskRunTerminated(
            final TaskRun taskRun, final Task task, final char oldTaskRunStatus, String taskRunStatusComment
    ) throws SQLException {
        dataSource.execute(
                "UPDATE TaskRuns SET taskRunStatus='T', terminateRequested=1 WHERE taskRunStatus=? AND taskRunId=?",
                statement -> {
                    statement.setString("taskRunId", taskRun.getTaskRunId());
                    statement.setString("taskRunStatus", Character.toString(oldTaskRunStatus));
                    if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                        return;

                    // A null task is allowed; the log then shows "unknown" as the workflow id.
                    String workflowId = task == null ? "unknown" : task.getWorkflowId();
                    taskRun.setTaskRunStatus('T');
                    log.info("TASKRUN.Terminated.%s: Task run %s (WorkflowId '%s') is terminated due %s", workflowId,
                            taskRun.getTaskRunId(), workflowId, taskRunStatusComment
                    );
                }
        );

    }

    /**
     * Inserts new task runs in one batch with a single commit. An empty array returns before the
     * data source is touched.
     */
    public void addAll(final TaskRun[] taskRuns) throws SQLException {
        if (taskRuns.length == 0)
            return;
        dataSource.execute(
                "INSERT INTO TaskRuns (taskRunId, taskId, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, "
                        + "scheduledDispatchTime, timeZero, taskRunStatus, expiryTime, terminateRequested)",
                (con, statement) -> {
                    for (TaskRun taskRun : taskRuns) {
                        statement.setString("taskRunId", taskRun.getTaskRunId());
                        statement.setString("taskId", taskRun.getTaskId());
                        statement.setString("taskDispatchMcId", taskRun.getMcId());
                        statement.setString("taskDispatchFssId", taskRun.getFssId());
                        statement.setString("taskRunStatus", String.valueOf(taskRun.getTaskRunStatus()));
                        // As in setTaskRunStatus, a Long.MIN_VALUE dispatch time is stored as 0.
                        statement.setTimestamp("taskDispatchTime", Math.max(0L, taskRun.getTaskDispatchTime()));
                        statement.setTimestamp("scheduledDispatchTime", taskRun.getScheduledDispatchTime());
                        statement.setTimestamp("timeZero", taskRun.getTime0());
                        statement.setTimestamp("expiryTime", taskRun.getExpiryTime());
                        // The boolean flag is stored as 1 or 0, the form readTaskRun turns back
                        // into a boolean.
                        statement.setInt("terminateRequested", taskRun.isTerminateRequested() ? 1 : 0);
                        FewsSqlUtils.addInsertBatch(statement);
                    }
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                }
        );
    }


    /**
     * Maps the current row to a TaskRun. Required columns go through getRequired* readers, while
     * the shell id, dispatch time, time zero and completion time are read without them, as
     * optional.
     */
    private static TaskRun readTaskRun(String mcId, ExtendedResultSet resultSet) throws SQLException {
        TaskRun taskRun = new TaskRun();
        // A caller that already knows the MC passes it in, because its query does not select
        // taskDispatchMcId; only a null mcId reads that column.
        if (mcId == null)
            taskRun.setMcId(resultSet.getString("taskDispatchMcId"));
        else taskRun.setMcId(mcId);
        taskRun.setTaskId(resultSet.getRequiredString("taskId"));
        taskRun.setFssId(resultSet.getString("taskDispatchFssId"));
        taskRun.setTaskRunId(resultSet.getRequiredString("taskRunId"));
        // Only the first character of the status column is kept.
        taskRun.setTaskRunStatus(resultSet.getRequiredString("taskRunStatus").charAt(0));
        taskRun.setScheduledDispatchTime(resultSet.getRequiredTimeStampAsMillis("scheduledDispatchTime"));
        taskRun.setModificationTime(resultSet.getRequiredTimeStampAsMillis("modificationTime"));
        // Only the value 1 counts as requested; any other integer reads as false.
        taskRun.setTerminateRequested(resultSet.getRequiredInt("terminateRequested") == 1);
        taskRun.setTaskDispatchTime(resultSet.getTimeStampAsMillis("taskDispatchTime"));
        taskRun.setTime0(resultSet.getTimeStampAsMillis("timeZero"));
        taskRun.setCompletionTime(resultSet.getTimeStampAsMillis("taskRunCompletionTime"));
        return taskRun;
    }

    /**
     * Collects rows into a HashSet, so rows mapping to equal TaskRun objects are kept once and the
     * order is lost.
     */
    private static Set<TaskRun> readTaskRuns(final ExtendedResultSet resultSet) throws SQLException {
        final Set<TaskRun> taskRuns = new HashSet<>();
        while (resultSet.next()) {
            taskRuns.add(readTaskRun(null, resultSet));
        }
        return taskRuns;
    }

    /**
     * Returns the task run with the latest dispatch time on a shell, or null. The subquery takes
     * the maximum over all statuses, so if the latest-dispatched run is 'R' the outer filter
     * leaves nothing and null is returned, rather than an older finished run.
     */
    public TaskRun getLatestCompletedTaskRun(final FssDescriptor fss) throws SQLException {
        final Set<TaskRun> result = dataSource.getLocal().parse(
                "SELECT taskId, taskRunId, taskDispatchMcId, taskDispatchTime, " +
                        "taskRunCompletionTime, scheduledDispatchTime, timeZero, taskRunStatus, " +
                        "terminateRequested, " +
                        "modificationTime, taskDispatchFssId " +
                        "FROM TaskRuns " +
                        "WHERE taskDispatchFssId = ? " +
                        "  AND taskDispatchMcId=? " +
                        "AND NOT taskRunStatus='R' " +
                        "AND taskDispatchTime = (SELECT MAX(taskDispatchTime) " +
                        "FROM TaskRuns " +
                        "WHERE taskDispatchFssId = ? " +
                        "AND taskDispatchMcId=?)",
                (statement) -> {
                    // Each of the two placeholders for one column needs its own name; the _2 names
                    // bind the copies in the subquery.
                    statement.setString("taskDispatchFssId", String.valueOf(fss.getId()));
                    statement.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
                    statement.setString("taskDispatchFssId_2", String.valueOf(fss.getId()));
                    statement.setString("taskDispatchMcId_2", fss.getGroup().getMc().getId());
                },
                TaskRunsTable::readTaskRuns
        );

        if (result.isEmpty())
            return null;
        TaskRun foundTaskRun = null;
        // Several runs can share the maximal dispatch time; the one with the greatest modification
        // time wins. With equal modification times the first found in the set's unordered
        // iteration is kept.
        for (final TaskRun taskRun : result) {
            if (foundTaskRun == null || foundTaskRun.getModificationTime() < taskRun.getModificationTime()) {
                foundTaskRun = taskRun;
            }
        }
        return foundTaskRun;
    }

    /**
     * Returns the task run of a task with the latest scheduled dispatch time, or null if the task
     * has none. The MC id on the result comes from the task's owner, not from the row.
     */
    public TaskRun getLatestTaskRun( Task task) throws SQLException {
        final TaskRun[] result = dataSource.getLocal().parse(
                "SELECT taskId, taskRunId, taskDispatchTime, " +
                        "taskRunCompletionTime, scheduledDispatchTime, timeZero, taskRunStatus, " +
                        "terminateRequested, " +
                        "modificationTime, taskDispatchFssId " +
                        "FROM TaskRuns " +
                        "WHERE taskId = ? " +
                        "  AND scheduledDispatchTime = (SELECT MAX(scheduledDispatchTime) " +
                        "FROM TaskRuns " +
                        "WHERE taskId = ?)",
                (statement) -> {
                    statement.setString("taskId", task.getTaskId());
                    statement.setString("taskId_2", task.getTaskId());
                },
                resultSet -> resultSet.toArray(TaskRun.clasz, resultSet::error, () -> readTaskRun(task.getOwnerMcId(), resultSet))
        );
        if (result == null || result.length == 0)
            return null;
        if (result.length == 1)
            return result[0];
        // Ties on scheduled dispatch time are broken by the string order of taskRunId; for example
        // between "a10" and "a9" the last after sorting, "a9", is returned.
        Arrays.sort(result, Comparator.comparing(TaskRun::getTaskRunId));
        TaskRun trLast = result[result.length - 1];
        return trLast;
    }

    /**
     * Finds the row id of the pending run assigned to a shell, or Long.MIN_VALUE if there is none.
     * More than one pending row breaks the one-pending-run-per-shell rule; all but the highest row
     * id are then marked 'T'.
     */
    public long getPendingRowIdForFss(
            FssDescriptor fss
    ) throws Exception {
        long[] rowIds = dataSource.getLocal().parse(
                "SELECT globalRowId " +
                        "FROM TaskRuns " +
                        "WHERE taskRunStatus='P' " +
                        "AND taskDispatchMcId=? " +
                        "AND taskDispatchFssId=?",
                (statement) -> {
                    statement.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
                    statement.setString("taskDispatchFssId", Long.toString(fss.getId()));
                },
                resultSet -> resultSet.toLongArray(resultSet::error, () -> resultSet.getRequiredLong("globalRowId"))
        );

        if (rowIds.length == 0)
            return Long.MIN_VALUE;

        if (rowIds.length == 1)
            return rowIds[0];

        log.error("MC %s has assigned %d pending tasks to the same FSS %s", fss.getGroup().getMc(), rowIds.length,
                fss
        );

        // For row ids [5, 9, 7] the maximum is 9, so rows 5 and 7 are marked 'T' in separate
        // commits and 9 is returned.
        long maxRowId = LongArrayUtils.max(rowIds);
        for (long rowId : rowIds) {
            if (rowId == maxRowId)
                continue;
            dataSource.execute("UPDATE TaskRuns SET taskRunStatus='T' WHERE globalRowId=?", statement -> {
                statement.setLong("globalRowId", rowId);
                // The outcome of each update is not checked, so a row that changed status
                // meanwhile is simply not updated.
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
            });
        }
        return maxRowId;
    }

    /**
     * Counts pending runs of the MCs listed in LocalMcId only, not of every MC in the table.
     */
    public int getPendingTaskCount() throws SQLException {
        return dataSource.getInt(
                "SELECT COUNT(*) FROM TaskRuns " +
                        "WHERE taskRunStatus='P' " +
                        "AND taskDispatchMcId IN (SELECT mcId FROM LocalMcId)"
        );
    }

    /**
     * Same count as above for status 'R'.
     */
    public int getRunningTaskCount() throws SQLException {
        return dataSource.getInt(
                "SELECT COUNT(*) FROM TaskRuns " +
                        "WHERE taskRunStatus='R' " +
                        "AND taskDispatchMcId IN (SELECT mcId FROM LocalMcId)"
        );
    }


    /**
     * Reads the stored task run id of a row, which may be decorated. The last argument, null, is
     * what the caller receives when no row matches.
     */
    public String getDecoratedTaskRunId(final long globalRowId) throws Exception {
        return dataSource.getLocal().parseSingleRow(
                "SELECT taskRunId FROM TaskRuns WHERE globalRowId=?",
                statement -> statement.setLong("globalRowId", globalRowId),
                resultSet -> resultSet.getRequiredString("taskRunId"),
                null
        );
    }

    /**
     * Any nonzero flag counts as requested here, and a missing row gives false.
     */
    public boolean isTerminateRequested(final long globalRowId) throws Exception {
        return dataSource.getLocal().parseSingleRow(
                "SELECT terminateRequested FROM TaskRuns WHERE globalRowId=?",
                (statement) -> statement.setLong("globalRowId", globalRowId),
                (resultSet) -> resultSet.getInt("terminateRequested") != 0, false
        );
    }

    /**
     * Moves the given row from 'P' to 'R' only while it is still pending and still assigned to
     * this MC and shell, so concurrent callers cannot start the same run twice. Returns whether
     * the update committed.
     */
    public boolean trySetRunningStatus(long globalRowId, FssDescriptor fss) throws SQLException {
        return dataSource.tryExecute(
                "UPDATE TaskRuns SET taskRunStatus='R' " +
                        "WHERE globalRowId = ? " +
                        "AND taskRunStatus='P' " +
                        "AND taskDispatchMcId=? " +
                        "AND taskDispatchFssId=?",
                statement -> {
                    statement.setLong("globalRowId", globalRowId);
                    statement.setString("taskDispatchMcId", fss.getGroup().getMc().getId());
                    statement.setString("taskDispatchFssId", Long.toString(fss.getId()));
                    return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                }
        );
    }

    /**
     * Runs one query for a chunk of task ids and records, per task id, the dispatch time of the
     * completion with the latest approved time. The two maps are shared by all chunk calls and
     * updated in place.
     */
    private void parseMostRecentApprovedTaskRunDispatchTime(final String[] taskId,
                                                            final Map<String, Long> taskIdToDispatchTimeMillisUtcMap,
                                                            final Map<String, Long> taskIdToTriggeringActionApprovedTimeMillisUtcMap
    ) throws SQLException {
        MemoryResultSet sharedLocationAttributes = dataSource.parse(
                "SELECT tr.taskId taskId, tr.taskDispatchTime taskDispatchTime, c.approvedTime approvedTime " +
                        "FROM TaskRuns tr, taskRunCompletions c " +
                        "WHERE tr.taskId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " +
                        "AND (c.taskRunCompletionStatus = 'A' OR  c.taskRunCompletionStatus = 'B') " +
                        "AND tr.taskRunId = c.taskRunId",
                s -> {
                    // Each of the 20 slots is bound from the array in order, starting at JDBC
                    // parameter index 1.
                    for (int i = 0; i < 20; i++) {
                        String taskIdVal = taskId[i];
                        s.setString(i + 1, taskIdVal);
                    }
                },
                MemoryResultSet::new
        );
        while (sharedLocationAttributes.next()) {
            String dbTaskId = sharedLocationAttributes.getString("taskId");
            long approvedTimeStamp = sharedLocationAttributes.getTimeStampAsMillis("approvedTime");
            Long prevApprovedTime = taskIdToTriggeringActionApprovedTimeMillisUtcMap.get(dbTaskId);
            // A row replaces the stored entry only if its approved time is strictly later; an
            // equal time keeps the row seen first.
            if (prevApprovedTime != null && prevApprovedTime >= approvedTimeStamp)
                continue;
            taskIdToTriggeringActionApprovedTimeMillisUtcMap.put(dbTaskId, approvedTimeStamp);
            // A missing dispatch time is stored as Long.MIN_VALUE, so a task id can be present
            // with no usable time.
            long dispatchTime = sharedLocationAttributes.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE);
            taskIdToDispatchTimeMillisUtcMap.put(dbTaskId, dispatchTime);
        }
    }

    /**
     * Maps each given task id to the dispatch time of its most recently approved completed run,
     * looking them up 20 ids at a time. Ids with no such run are absent from the result.
     */
    public Map<String, Long> getCurrentForecastScheduledDispatchTimes(
            final Set<String> taskIds
    ) throws SQLException {
        // An empty input returns before any query is run.
        if (taskIds.isEmpty())
            return Collections.emptyMap();
        final Map<String, Long> taskIdToDispatchTimeMillisUtcMap = new LinkedHashMap<>();
        // Keeps track of latest triggering action approved time
        final Map<String, Long> taskIdToTriggeringActionApprovedTimeMillisUtcMap = new LinkedHashMap<>();
        String[] idsArray = Clasz.strings.newArrayFrom(taskIds);
        // Chunks of 20 match the fixed number of placeholders in
        // parseMostRecentApprovedTaskRunDispatchTime; both maps live across all chunks.
        Clasz.strings.forEachChunk(20, idsArray, (ids, chunkLength) ->
                parseMostRecentApprovedTaskRunDispatchTime(ids, taskIdToDispatchTimeMillisUtcMap,
                        taskIdToTriggeringActionApprovedTimeMillisUtcMap), i -> idsArray[i - 1]);
        // With no matches the shared empty map is returned instead of the mutable one built here.
        return taskIdToDispatchTimeMillisUtcMap.isEmpty() ? Collections.emptyMap() : taskIdToDispatchTimeMillisUtcMap;
    }

    /**
     * Maps each requested (external forecasting data id, grid id) pair to a dispatch time, taken
     * from runs whose task tag starts with "EH:" and whose completion status is 'A' or 'B'. All
     * such rows are read, and the requested set only filters them in memory.
     */
    public Map<Box<String, String>, Long> getCurrentForecastTriggeredTasksDispatchTimes(
            final Set<Box<String, String>> taskTags
    ) throws SQLException {
        final MemoryResultSet rs = dataSource.parse(
                "SELECT tr.taskId, tr.taskDispatchTime, taskTag, approvedTime FROM Tasks t, TaskRuns tr, TaskRunCompletions c\n" +
                        "WHERE tr.taskId = t.taskId AND c.taskRunId = tr.taskRunId\n" +
                        "  AND taskRunCompletionStatus IN ('A', 'B')\n" +
                        "  AND taskTag like 'EH:%'\n",
                MemoryResultSet::new
        );

        if (rs.isEmpty())
            return Collections.emptyMap();

        // Rows are visited in approvedTime order and each put replaces the earlier value for the
        // same key, so the value kept comes from the row visited last.
        rs.sort("approvedTime");
        final Map<Box<String, String>, Long> result = new LinkedHashMap<>();
        while (rs.next()) {
            String taskTag = rs.getString("taskTag"); // "EH:<gridId>:<externalForecastingDataId>:..."
            // The search starts at index 3, right after the "EH:" prefix. For "EH:g1:x7:rest",
            // sep1 is 5 and sep2 is 8, giving grid id "g1" and external id "x7". A tag without
            // both separators is skipped.
            int sep1 = taskTag.indexOf(':', 3);
            if (sep1 == -1)
                continue;
            int sep2 = taskTag.indexOf(':', sep1 + 1);
            if (sep2 == -1)
                continue;
            String gridId = taskTag.substring(3, sep1);
            String externalForecastingDataId = taskTag.substring(sep1 + 1, sep2);

            // The key holds the external forecasting data id first and the grid id second, the
            // reverse of their order in the tag, so the requested pairs must use the same order.
            Box<String, String> key = new Box<>(externalForecastingDataId, gridId);
            if (taskTags.contains(key))
                result.put(key, rs.getTimeStampAsMillis("taskDispatchTime", Long.MIN_VALUE));
        }
        return result;
    }

    /**
     * Status set used by getFinishedTaskRuns; it includes 'T', which markTaskRunTerminated and
     * getPendingRowIdForFss write.
     */
    private static final char[] STATUS_FINISHED = {'C', 'F', 'T'};

    /**
     * Status set used by getRunningTaskRuns(String, String).
     */
    private static final char[] STATUS_RUNNING = {'R'};

    /**
     * Status set used by getPendingTaskRuns.
     */
    private static final char[] STATUS_PENDING = {'P'};
}
