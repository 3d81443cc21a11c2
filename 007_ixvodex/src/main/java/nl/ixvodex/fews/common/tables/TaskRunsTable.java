/*
 * Reads and updates rows of the TaskRuns table: it maps them to TaskRun objects, changes their
 * status (pending 'P', running 'R', terminated 'T'), assigns and unassigns forecasting shells,
 * sets terminate flags and inserts new runs. Each query or update is handed to the shared
 * ExtendedDataSource as SQL text plus lambdas. One lambda binds parameters by column name and one
 * turns the result set into values. Every SELECT feeds readTaskRun. The status changes that matter
 * are guarded in the WHERE clause, so they only take effect when the row is still in the expected
 * state.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.mc.TaskRun;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.LongArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state beyond the data source, so one instance can serve every caller that shares that
 * source.
 */
public class TaskRunsTable {
    private static final Logger log = LogManager.getLogger();
    private final ExtendedDataSource dataSource;

    public TaskRunsTable(ExtendedDataSource dataSource) {

        this.dataSource = dataSource;
    }

    /**
     * An empty id array returns early, before the IN clause would be built with an empty list.
     * Only this query selects taskDispatchMcId, so it passes null to readTaskRun, which then reads
     * the MC id from each row.
     */
    public TaskRun[] getTaskRuns(String[] taskRunIds) throws SQLException {
        if (taskRunIds.length == 0) return TaskRun.clasz.emptyArray();
        return dataSource.getLocal().parse("SELECT " +
                "taskId, " +
                "taskRunId, " +
                "scheduledDispatchTime, " +
                "taskDispatchTime, " +
                "taskRunCompletionTime, " +
                "taskRunStatus, " +
                "terminateRequested, " +
                "modificationTime, " +
                " taskDispatchFssId, " +
                "taskDispatchMcId " +
                "FROM TASKRUNS WHERE taskRunId IN (" +
                SqlUtils.toCommaSeparatedString(taskRunIds) +
                ")", rs -> rs.toArray(TaskRun.clasz, rs::error,
                () -> readTaskRun(null, rs)));
    }

    public TaskRun[] getTaskRuns(String mcId, String fssId, char[] taskRunStatus) throws SQLException {
        // The status array must be non-empty because its characters become the IN list; an empty
        // array would leave "IN ()".
        Arguments.require.notNull(mcId).notNull(taskRunStatus).isTrue(taskRunStatus.length > 0);
        StringBuilder statement = new StringBuilder("SELECT taskId, taskRunId, taskDispatchTime, " +
                "taskRunCompletionTime, scheduledDispatchTime, taskRunStatus, [terminateRequested," +
                "] modificationTime, taskDispatchFssId FROM TaskRuns ");
        statement.append("WHERE taskDispatchMcId = ? ");
        statement.append("AND taskRunStatus IN (");
        // The status characters are boxed and turned into a comma-separated list. For example,
        // {'P','R'} becomes the values of "taskRunStatus IN (...)".
        statement.append(SqlUtils.toCommaSeparatedString(CharArrayUtils.box(taskRunStatus)));
        statement.append(')');
        // The FSS filter is optional. A null fssId returns matching runs from every shell of the
        // MC, and the binding lambda below skips that parameter to match.
        if (fssId != null) statement.append(" AND taskDispatchFssId = ?");
        statement.append(" ORDER BY modificationTime DESC ");
        // The caller's mcId is passed to readTaskRun because this SELECT does not return
        // taskDispatchMcId.
        return dataSource.getLocal().parse(statement.toString(), (ExtendedPreparedStatement ps) -> {
            ps.setString("taskDispatchMcId", mcId);
            if (fssId != null) ps.setString("taskDispatchFssId", fssId);
        }, (ExtendedResultSet rs) -> rs.toArray(TaskRun.clasz, rs::error, () -> readTaskRun(mcId, rs)));
    }

    public TaskRun[] getRunningTaskRuns(final FssDescriptor fssDescriptor) throws SQLException {
        return dataSource.parse(  "SELECT " +
            "taskId, " +
            "taskRunId, " +
            "taskDispatchTime, " +
            "taskRunCompletionTime, " +
            "scheduledDispatchTime, " +
            "taskRunStatus, " +
            "[terminateRequested," +
            "] modificationTime, " +
            "taskDispatchFssId " +
            "FROM TaskRuns " +
            "WHERE taskRunStatus='R' " +
            "AND taskDispatchMcId=? " +
            "AND taskDispatchFssId=?",
        (ps)->{
            // Shells are identified by their MC id plus their numeric id stored as a string, so
            // the long id is converted to match the column.
            ps.setString("taskDispatchMcId",fssDescriptor.getGroup().getMc().getId());
            ps.setString("taskDispatchFssId", Long.toString(fssDescriptor.getId()));
        },(rs)-> rs.toArray(TaskRun.clasz, rs::error,

                () -> readTaskRun(fssDescriptor.getGroup().getMc().getId(), rs))

        );
    }

    /**
     * Returns runs for the given MC whose status is pending or running, with the MC id taken from
     * the descriptor rather than the row.
     */
    public TaskRun[] getPendingAndRunningTaskRuns(McDescriptor mcDescriptor) throws SQLException {
        return this.dataSource.getLocal().parse("SELECT " +
                "taskId, " +
                "taskRunId, " +
                "taskDispatchTime, " +
                "taskRunCompletionTime, " +
                "scheduledDispatchTime, " +
                "taskRunStatus, " +
                "[terminateRequested," +
                "] modificationTime, " +
                "taskDispatchFssId " +
                "FROM TaskRuns " +
                "WHERE (taskRunStatus = 'P' OR taskRunStatus = 'R') " +
                "AND taskDispatchMcId=?", (stmt) -> {
            stmt.setString("taskDispatchMcId", mcDescriptor.getId());
        }, (rs) -> {
            return (TaskRun[]) rs.toArray(TaskRun.clasz, rs::error, () -> {
                return readTaskRun(mcDescriptor.getId(), rs);
            });
        });
    }


    /**
     * Looks up the single pending row for the shell, resolves its task run id and unassigns it. It
     * returns quietly when there is no pending row (Long.MIN_VALUE) or when the row id has no task
     * run.
     */
    public void unassignPendingTaskRunFromNoLongerPendingForecastingShell(FssDescriptor fewsShell) throws Exception {
        long rowId=getPendingRowIdForFss(fewsShell);
        if (rowId == Long.MIN_VALUE) return;
        String taskRunId = getDecoratedTaskRunId(rowId);
        if (taskRunId == null) return;
        unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRunId,fewsShell.getGroup().getMc().getId(),
            Long.toString(fewsShell.getId()));
    }


    /**
     * The in-memory TaskRun is only changed when the database update reports success. Its dispatch
     * time is then reset to the Long.MIN_VALUE "unset" marker used by readTaskRun.
     */
    public void unassignTaskRunFromNoLongerPendingForecastingShell(TaskRun taskRun) throws SQLException {
        if (!unassignPendingTaskRunsFromNoLongerPendingForecastingShell(taskRun.getTaskRunId(), taskRun.getMcId(),
            taskRun.getFssId())) return;
        taskRun.setFssId(null);
        taskRun.setTaskDispatchTime(Long.MIN_VALUE);
    }

    /**
     * The update only applies while the run is still pending and still assigned to the named
     * shell. A run that has since started or moved to another shell is left untouched, and the
     * method returns false.
     */
    public boolean unassignPendingTaskRunsFromNoLongerPendingForecastingShell(final String taskRunId, final String mcId, final
    String fssIdOfShellThatTimedOut) throws SQLException {
        return this.dataSource.tryExecute("UPDATE TaskRuns " +
            "SET taskDispatchFssId = ?, " +
            "taskDispatchTime=? " +
            "WHERE taskRunId=? " +
            "AND taskDispatchMcId=? " +
            "AND taskDispatchFssId=? " +
            "AND taskRunStatus='P'", (connection, ps) -> {
            ps.setString("taskDispatchFssId", null);
            // A dispatch time of 0 is stored in the database, while the in-memory object uses
            // Long.MIN_VALUE for "unset".
            ps.setTimestamp("taskDispatchTime", 0L);
            ps.setString("taskDispatchMcId", mcId);
            // The "_2" suffix binds the second taskDispatchFssId placeholder, the one in the WHERE
            // clause. The unsuffixed name binds the SET value.
            ps.setString("taskDispatchFssId_2", fssIdOfShellThatTimedOut);
            ps.setString("taskRunId", taskRunId);
            if (FewsSqlUtils.tryCommitExecuteUpdate(ps)) {
                log.info("task run %s unassigned from down forecasting shell %s",taskRunId,fssIdOfShellThatTimedOut);
                return true;
            }
            return false;
        });
    }

    /**
     * Writes status, dispatch time and shell for every run in one batch, then commits once. An
     * empty array returns before any statement is prepared.
     */
    public void setTaskRunStatus(TaskRun[] taskRuns) throws SQLException {
        if (taskRuns.length == 0) return;
        dataSource.execute("UPDATE "+
                        "TaskRuns "+
                        "SET taskRunStatus = ?, " +
                        "taskDispatchTime=?, " +
                        "taskDispatchFssId = ? "+
                        "WHERE taskRunId = ?",

                (ExtendedPreparedStatement ps)-> {
                    for (TaskRun taskRun : taskRuns) {
                        ps.setString("taskRunStatus",String.valueOf(taskRun.getTaskRunStatus()));
                        ps.setString("taskRunId",taskRun.getTaskRunId());
                        ps.setString("taskDispatchFssId",taskRun.getFssId());
                        // Clamps the Long.MIN_VALUE "unset" dispatch time to 0 so a valid
                        // timestamp is stored. For example, MIN_VALUE becomes 0, while 1700 stays
                        // 1700.
                        ps.setTimestamp("taskDispatchTime",Math.max(taskRun.getTaskDispatchTime(),0L));
                        FewsSqlUtils.addUpdateBatch(ps);
                    }
                    ps.executeBatch();
                    FewsSqlUtils.commit(ps);
                }
        );
    }

    public void requestTerminateTaskRun(String taskRunId) throws SQLException {
        dataSource.execute(
                "UPDATE TaskRuns SET terminateRequested = 1 WHERE taskRunId = ?",
                (ExtendedPreparedStatement ps) -> {
                    // A decorated id stands for a partitioned run, so every partition row is
                    // flagged. For example, with a partition count of 3, the ids decorated with 1,
                    // 2 and 3 are each updated and committed separately.
                    if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) {
                        String tripleTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
                        int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(taskRunId, tripleTaskRunId);
                        for (int i=1; i <= partitionCount; ++i) {
                            ps.setString("taskRunId",TaskRunIdDecorationUtils.decorate(tripleTaskRunId, i, partitionCount));
                            FewsSqlUtils.commitUpdate(ps);
                        }
                    } else {
                        ps.setString("taskRunId",taskRunId);
                        FewsSqlUtils.commitUpdate(ps);
                    }
                }
        );
    }

    /**
     * Works as a compare-and-set: the row only becomes 'T' if its status still equals oldStatus.
     * When the update reports false, the in-memory status and the log entry are skipped.
     */
    public void markTaskRunTerminated(TaskRun taskRun, Task task, char oldStatus) throws SQLException {
        dataSource.execute("UPDATE TaskRuns "+
                "SET taskRunStatus='T', "+
                "terminateRequested=1 "+
                "WHERE taskRunStatus=? "+
                "AND taskRunId=?",(ExtendedPreparedStatement ps)-> {
            ps.setString("taskRunId", taskRun.getTaskRunId());
            ps.setString("taskRunStatus", Character.toString(oldStatus));
            if (!FewsSqlUtils.tryCommitExecuteUpdate(ps)) return;
            String taskName = task == null ? "unknown" : task.getWorkflowId();
            taskRun.setTaskRunStatus('T');
            log.info("TASKRUN.Terminated.%s: Task run %s (WorkflowId '%s') was marked as terminated",
                    taskName, taskRun.getTaskRunId(), taskName);
        });
    }

    /**
     * Inserts all runs in one batch with a single commit. The parameters are bound by column name
     * in the same order as the column list.
     */
    public void addAll(TaskRun[] taskRuns) throws SQLException {
        if (taskRuns.length == 0) return;
        dataSource.execute("INSERT INTO TaskRuns (" +
                        "taskRunId, taskId," +
                        " taskDispatchMcId, taskDispatchFssId, " +
                        "taskDispatchTime, scheduledDispatchTime, taskRunStatus, expiryTime, terminateRequested"+
                        ")",
                (ExtendedConnection connection, ExtendedPreparedStatement ps) -> {
                    for (TaskRun taskRun :taskRuns) {
                        ps.setString("taskRunId",taskRun.getTaskRunId());
                        ps.setString("taskId",taskRun.getTaskId());
                        ps.setString("taskDispatchMcId",taskRun.getMcId());
                        ps.setString("taskDispatchFssId", taskRun.getFssId());
                        ps.setString("taskRunStatus", String.valueOf(taskRun.getTaskRunStatus()));
                        // Clamps the Long.MIN_VALUE "unset" dispatch time to 0 before storing, the
                        // same as in setTaskRunStatus.
                        ps.setTimestamp("taskDispatchTime",Math.max(0L,taskRun.getTaskDispatchTime()));
                        ps.setTimestamp("scheduledDispatchTime", taskRun.getScheduledDispatchTime());
                        ps.setTimestamp("expiryTime", taskRun.getExpiryTime());
                        ps.setInt("terminateRequested",taskRun.isTerminateRequested()?1:0);
                        FewsSqlUtils.addInsertBatch(ps);
                    }
                    ps.executeBatch();
                    FewsSqlUtils.commit(ps);
                });
    }

    /**
     * Builds one TaskRun from the current row. A non-null mcId overrides the row, which matters
     * for queries that do not select taskDispatchMcId. Missing timestamps come back as
     * Long.MIN_VALUE.
     */
    private static TaskRun readTaskRun(String mcId, ExtendedResultSet rs) throws SQLException {
        TaskRun taskRun = new TaskRun();
        if (mcId == null) taskRun.setMcId(rs.getString("taskDispatchMcId"));
        else taskRun.setMcId(mcId);
        taskRun.setTaskId(rs.getString("taskId"));
        taskRun.setFssId(rs.getString("taskDispatchFssId"));
        taskRun.setTaskRunId(rs.getString("taskRunId"));
        // Status is stored as a one-character string; only its first character is kept.
        taskRun.setTaskRunStatus(rs.getString("taskRunStatus").charAt(0));
        taskRun.setScheduledDispatchTime(rs.getTimeStampAsMillis("scheduledDispatchTime",Long.MIN_VALUE));
        taskRun.setModificationTime(rs.getTimeStampAsMillis("modificationTime",Long.MIN_VALUE));
        // Only a stored value of exactly 1 counts as a terminate request.
        taskRun.setTerminateRequested(rs.getInt("terminateRequested")==1);
        taskRun.setTaskDispatchTime(rs.getTimeStampAsMillis("taskDispatchTime",Long.MIN_VALUE));
        taskRun.setCompletionTime(rs.getTimeStampAsMillis("taskRunCompletionTime",Long.MIN_VALUE));
        return taskRun;
    }

    /**
     * Reads rows until the result set is exhausted. Because the rows go into a HashSet, runs that
     * TaskRun's equals and hashCode treat as equal collapse into one.
     */
    private static Set<TaskRun> readTaskRuns(ExtendedResultSet resultSet) throws SQLException {
        Set<TaskRun> runs = new HashSet<>();
        while (resultSet.next()) runs.add(readTaskRun(null, resultSet));
        return runs;
    }

    /**
     * Returns the non-running run with the latest dispatch time on this shell. The MAX subquery
     * also counts running rows, so if the latest dispatch is still running, the outer filter
     * removes it and the method returns null.
     */
    public TaskRun getLastTaskRun(final FssDescriptor descriptor) throws SQLException {
        Set<TaskRun> lastRuns = dataSource.parse("SELECT taskId, taskRunId, " +
            "taskDispatchMcId, taskDispatchTime, taskRunCompletionTime, " +
            "scheduledDispatchTime, taskRunStatus, terminateRequested, modificationTime, " +
            "taskDispatchFssId " +
            "FROM TaskRuns " +
            "WHERE taskDispatchFssId = ?   "+
            "AND taskDispatchMcId=? "+
            "AND NOT taskRunStatus='R' "+
            "AND taskDispatchTime = (SELECT MAX(taskDispatchTime) FROM TaskRuns WHERE taskDispatchFssId = ?"+
            " AND taskDispatchMcId=?)", (stmt) -> {
            stmt.setString("taskDispatchFssId", String.valueOf(descriptor.getId()));
            stmt.setString("taskDispatchMcId", descriptor.getGroup().getMc().getId());
            stmt.setString("taskDispatchFssId_2", String.valueOf(descriptor.getId()));
            stmt.setString("taskDispatchMcId_2", descriptor.getGroup().getMc().getId());
        }, TaskRunsTable::readTaskRuns);
        if (lastRuns.isEmpty()) return null;
        TaskRun last = null;
        // Several runs can share the maximum dispatch time, so the one with the greatest
        // modification time wins. On equal modification times, whichever the set yields first is
        // kept, because the comparison is strict.
        for (TaskRun taskRun : lastRuns) {
            if (last == null || last.getModificationTime() < taskRun.getModificationTime()) {
                last = taskRun;
            }
        }
        return last;
    }

    /**
     * Takes the runs with the task's latest dispatch time and returns the first. The query has no
     * ORDER BY, so which of several tied rows comes first is not fixed. The MC id comes from the
     * task's owner because the row does not provide it.
     */
    public TaskRun getLastTaskRun(final Task task) throws SQLException {
        TaskRun[] lastRuns = this.dataSource.parse( "SELECT taskId, taskRunId, " +
            "taskDispatchTime, taskRunCompletionTime, " +
            "scheduledDispatchTime, taskRunStatus, terminateRequested, modificationTime, " +
            "taskDispatchFssId " +
            "FROM TaskRuns " +
            "WHERE taskId = ?   "+
            "AND taskDispatchTime = (SELECT MAX(taskDispatchTime) FROM TaskRuns WHERE taskId = ?)",
        (stmt)-> {
            stmt.setString("taskId", task.getTaskId());
            stmt.setString("taskId_2", task.getTaskId());
        },rs-> rs.toArray(TaskRun.clasz, rs::error, ()->readTaskRun(task.getOwnerMcId(), rs)));

        if (lastRuns == null || lastRuns.length == 0) return null;
        return lastRuns[0];
    }

    /**
     * Returns the globalRowId of the shell's pending run, or Long.MIN_VALUE when there is none.
     * With more than one pending row, every row except the highest id is marked 'T'. For example,
     * pending rows 5, 9 and 7 keep 9 and terminate 5 and 7.
     */
    public long getPendingRowIdForFss(final FssDescriptor fssDescriptor) throws Exception {
        long[] pendingRows = dataSource.parse(
                "SELECT globalRowId FROM TaskRuns WHERE taskRunStatus='P' AND taskDispatchMcId=? AND taskDispatchFssId=?",
                (ps) -> {
                    ps.setString("taskDispatchMcId", fssDescriptor.getGroup().getMc().getId());
                    ps.setString("taskDispatchFssId", Long.toString(fssDescriptor.getId()));
                },
                rs -> rs.toLongArray(rs::error, () -> rs.getLong("globalRowId"))
        );
        if (pendingRows.length == 0) return Long.MIN_VALUE;
        else if (pendingRows.length == 1) return pendingRows[0];

        log.error("MC %s has assigned %d pending tasks to the same FSS %s", fssDescriptor.getGroup().getMc(),
                pendingRows.length, fssDescriptor);
        // keep the newest pending row, terminate the others
        long newestRow = LongArrayUtils.max(pendingRows);
        for (long row : pendingRows) {
            if (row != newestRow) {
                // Each extra row is terminated in its own statement and commit, and the result of
                // tryCommitExecuteUpdate is not checked.
                dataSource.execute("UPDATE TaskRuns SET taskRunStatus='T' WHERE globalRowId=?",
                        (ExtendedPreparedStatement ps) -> {
                            ps.setLong("globalRowId", row);
                            FewsSqlUtils.tryCommitExecuteUpdate(ps);
                        });
            }
        }
        return newestRow;
    }

    /**
     * Counts only pending runs dispatched by MC ids listed in the LocalMcId table.
     */
    public int getPendingTaskCount() throws SQLException {
        return this.dataSource.getInt("SELECT COUNT(*) FROM TaskRuns WHERE taskRunStatus='P' AND taskDispatchMcId IN " +
            "(SELECT mcId FROM LocalMcId)");
    }

    /**
     * Counts only running runs dispatched by MC ids listed in the LocalMcId table.
     */
    public int getRunningTaskCount() throws SQLException {
        return this.dataSource.getInt("SELECT COUNT(*) FROM TaskRuns WHERE taskRunStatus='R' AND taskDispatchMcId IN " +
            "(SELECT mcId FROM LocalMcId)");
    }

    /**
     * Maps a globalRowId back to its taskRunId string, returning null when no row matches.
     */
    public String getDecoratedTaskRunId(final long rowId) throws Exception {
        return dataSource.getLocal().parseSingleRow("SELECT taskRunId FROM TaskRuns WHERE globalRowId=?",
                (ps) -> {
                    ps.setLong("globalRowId", rowId);
                }, (rs) -> {
                    return rs.getString("taskRunId");
                },null);
    }

    /**
     * The argument is matched against globalRowId. A missing row yields false.
     */
    public boolean isTerminateRequested(final long taskRunId) throws Exception {
        return dataSource.getLocal().parseSingleRow("SELECT terminateRequested FROM TaskRuns WHERE globalRowId=?",
                (ps) -> {
                    ps.setLong("globalRowId", taskRunId);
                }, (rs) -> {
                    return rs.getInt("terminateRequested") != 0;
                },false);
    }

    /**
     * Moves a run from pending to running only if it is still pending and still assigned to this
     * shell. The return value tells the caller whether it claimed the run.
     */
    public boolean trySetRunningStatus(final long globalRowId, final FssDescriptor descriptor) throws SQLException {
        return dataSource.tryExecute("UPDATE TaskRuns SET taskRunStatus='R' WHERE globalRowId = ? " +
                "AND taskRunStatus='P' AND taskDispatchMcId=? AND taskDispatchFssId=?",
                (ps) -> {
                    ps.setLong("globalRowId", globalRowId);
                    ps.setString("taskDispatchMcId", descriptor.getGroup().getMc().getId());
                    ps.setString("taskDispatchFssId", Long.toString(descriptor.getId()));
                    return FewsSqlUtils.tryCommitExecuteUpdate(ps);
        });
    }
}
