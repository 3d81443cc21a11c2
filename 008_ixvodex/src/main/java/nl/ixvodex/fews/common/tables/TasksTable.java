/*
 * Reads and writes scheduled task rows in the Tasks table and turns each row into a Task object.
 * Every read query starts from the shared SELECT_SQL column list, and each result row goes through
 * createMcTask, which applies defaults for NULL columns. The writers send one batched statement
 * per call and commit once after the batch, while addAll also stores the task properties as XML
 * and resolves a what-if id. Pending tasks for one owner are cached and reused until the table's
 * modification time changes.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;

public class TasksTable {
    /**
     * Source of the local connection, the server clock and the batched write statements used by
     * every method.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Shared column list for every query that builds a Task; it must keep every column that
     * createMcTask reads. It ends with "FROM Tasks " plus a trailing space, so callers can append
     * "WHERE ..." with or without a leading space.
     */
    private static final String SELECT_SQL = "" +
            "SELECT taskId, " +
            "creationTaskRunId, " +
            "ownerMcId, " +
            "taskStatus, " +
            "taskPriority, " +
            "taskFirstDueTime, " +
            "taskRepeatTime, " +
            "taskPendingSinceTime, " +
            "taskRepeatUntilTime, " +
            "encodedTaskRepeatTime, " +
            "workflowId, " +
            "whatIfId, " +
            "canRunOnFailover, " +
            "description, " +
            "taskTag[, cancelPendingOnDispatch][, waitWhenAlreadyRunning], " +
            "expiryTime " +
            "FROM Tasks ";

    /**
     * Single-entry cache of the last getPendingTasks result, keyed by the Tasks table modification
     * time and the owner id. A request for a different owner replaces it.
     */
    private TripleBox<Long, String, MemoryResultSet> pendingTasksCache = null;

    public TasksTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Task[] getTasks(String[] taskIds) throws SQLException {
        // A null or empty id array returns an empty array without a query, because "IN ()" with no
        // values is not valid SQL.
        if (taskIds != null && taskIds.length != 0) {
            // assemble into "IN (taskId1, taskId2, ..)", and handle empty list
            final ArrayList<Task> retrievedTasks = new ArrayList<Task>(10);
            // The ids are joined by SqlUtils into the IN list inside the query text rather than
            // bound as parameters; for {"a", "b"} the query ends with "WHERE taskId IN (" followed
            // by SqlUtils' comma-separated form of the two ids and ")".
            String query = String.format(
                        "" +
                        "SELECT taskId, " +
                        "creationTaskRunId, " +
                        "ownerMcId, " +
                        "taskStatus, " +
                        "taskPriority, " +
                        "taskFirstDueTime, " +
                        "taskRepeatTime, " +
                        "taskPendingSinceTime, " +
                        "taskRepeatUntilTime, " +
                        "encodedTaskRepeatTime, " +
                        "workflowId, " +
                        "whatIfId, " +
                        "canRunOnFailover, " +
                        "description, " +
                        "taskTag[, cancelPendingOnDispatch][, waitWhenAlreadyRunning], " +
                        "expiryTime " +
                        "FROM Tasks " +
                        "WHERE taskId IN (%s)",
                        SqlUtils.toCommaSeparatedString(taskIds));
            dataSource.getLocal().executeQuery(query, rows -> {
                while (rows.next()) {
                    retrievedTasks.add(createMcTask(rows));
                }
            });
            // Ids with no matching row are simply absent, so the result can be shorter than
            // taskIds, and its order follows the database's row order, not the order of taskIds.
            final Task[] tasks = new Task[retrievedTasks.size()];
            return retrievedTasks.toArray(tasks);
        } else {
            return Task.clasz.emptyArray();
        }
    }

    public Task getTask(String taskId) throws SQLException {
        // Parameters are bound by name through the extended statement; the null argument is passed
        // as the result when no row matches.
        return dataSource.getLocal().parseSingleRow(SELECT_SQL + " WHERE taskId=?", statement -> statement.setString("taskId", taskId), this::createMcTask, null);
    }

    public Task[] getCurrentlyScheduledTasks(String ownerMcId, long modificationMargin, boolean includeNonRepeating, boolean runOnFailover, boolean includeDone,
                                             boolean includePending
    ) throws SQLException {
        final ArrayList<Task> retrievedTasks = new ArrayList<Task>(10);
        // The server's clock is used rather than the local one, so the modification cut-off
        // matches the database's modificationTime values.
        final long currentTime = dataSource.getCurrentServerTime();
        final StringBuilder query = new StringBuilder(SELECT_SQL);
        query.append(" WHERE ");
        // done tasks are only included when modified after the cut off time
        query.append("(taskStatus <> 'D' OR modificationTime > ?)");
        if (ownerMcId != null) {
            // With failover, tasks of other owners marked runnable on failover are also returned;
            // a null ownerMcId adds no owner filter at all, so tasks of every owner match.
            if (runOnFailover) {
                query.append(" AND (ownerMcId = ? OR canRunOnFailover <> 0)");
            } else {
                // select tasks that only belong to this McId
                query.append(" AND ownerMcId = ?");
            }
        }
        if (!includeNonRepeating) {
            // A task counts as repeating if it has either a plain repeat interval or an encoded
            // repeat time.
            query.append(" AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)");
        }
        if (!includeDone) {
            // This overrides the recent-modification exception above, so no done task is returned
            // at all.
            query.append(" AND (NOT taskStatus = 'D' )");
        }
        if (!includePending) {
            query.append(" AND (NOT taskStatus = 'P' )");
        }

        // Earliest due tasks come first; ties are ordered by repeat interval.
        query.append(" ORDER BY taskFirstDueTime, taskRepeatTime");
        dataSource.getLocal().executeQuery(query.toString(), statement -> {
            statement.setTimestamp("modificationTime", currentTime - modificationMargin);
            // The owner is bound only when the owner clause was appended, keeping the bound names
            // in step with the query text.
            if (ownerMcId != null) statement.setString("ownerMcId", ownerMcId);
        }, rows -> {
            while (rows.next()) {
                retrievedTasks.add(createMcTask(rows));
            }
        });

        final Task[] tasks = new Task[retrievedTasks.size()];
        return retrievedTasks.toArray(tasks);
    }

    /**
     * Returns all pending tasks of the given owner, regardless of repeat and due times
     */
    public Task[] getPendingTasks(String ownerMcId) throws SQLException {
        // The owner is required because it is part of the cache key and of the query.
        Arguments.require.notNull(ownerMcId);
        // Any change to the Tasks table changes this time, which is what invalidates the cache.
        final long tasksModificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
        final TripleBox<Long, String, MemoryResultSet> cache = this.pendingTasksCache;
        // A hit needs both the same table modification time and the same owner; the rows are
        // rebuilt into new Task objects on each call.
        if(cache!=null
            && cache.getValue0()==tasksModificationTime
            && cache.getValue1().equals(ownerMcId)){
            final MemoryResultSet cachedRs = cache.getValue2();
            return cachedRs.toArray(Task.clasz, cachedRs::error, () -> createMcTask(cachedRs));
        }
        // The rows are copied into a MemoryResultSet so they can be kept in the cache and read
        // again after the connection work ends.
        final MemoryResultSet rs = dataSource.getLocal().parse(SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus = 'P'", statement -> statement.setString("ownerMcId", ownerMcId), MemoryResultSet::new);
        this.pendingTasksCache = new TripleBox<>(tasksModificationTime, ownerMcId, rs);
        return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs));
    }

    /**
     * Returns all pending tasks of other owners that may run on failover, regardless of repeat and due times
     */
    public Task[] getPendingRunOnFailoverTasks(String ownerMcId) throws SQLException {
        // The complement of getPendingTasks for failover: pending tasks owned by any other
        // controller whose canRunOnFailover is nonzero. This result is not cached.
        return dataSource.getLocal().parse(SELECT_SQL + "WHERE canRunOnFailover <> 0 AND ownerMcId <> ? AND taskStatus ='P'", statement -> statement.setString("ownerMcId", ownerMcId),
                rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs)));
    }

    @SuppressWarnings("MagicConstant")
    public void setTaskStatus(Task[] tasks) throws SQLException {
        // An empty array returns at once, so no statement is opened and nothing is committed.
        if (tasks.length == 0) return;
        // One timestamp for the whole batch, so every task set to pending in this call gets the
        // same pending-since time.
        final long now = dataSource.getCurrentServerTime();
        dataSource.execute("UPDATE Tasks SET taskStatus = ?, taskPendingSinceTime = ?, taskRepeatTime=? WHERE taskId = ?",
                (ExtendedPreparedStatement statement) -> {
                    for (Task task : tasks) {
                        statement.setString("taskStatus", String.valueOf(task.getTaskStatus()));
                        //If we are pending save when that happened. Otherwise clear it
                        if (task.getTaskStatus() == 'P') {
                            statement.setTimestamp("taskPendingSinceTime", now);
                        } else {
                            statement.setNull("taskPendingSinceTime", Types.TIMESTAMP);
                        }
                        statement.setString("taskId", task.getTaskId());
                        // A repeat time of 0 ms is stored as NULL, which createMcTask reads back
                        // as 0 seconds.
                        if (task.getTaskRepeatTimeMillis() == 0L) {
                            statement.setNull("taskRepeatTime", Types.INTEGER);
                        } else {
                            // Milliseconds are stored as whole seconds, truncating: 90000 ms is
                            // stored as 90 and 1500 ms as 1. Math.toIntExact throws
                            // ArithmeticException if the seconds do not fit in an int.
                            statement.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000L));
                        }
                        FewsSqlUtils.addUpdateBatch(statement);
                    }
                    // All rows are sent in one batch and committed together after the loop.
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                });
    }

    @SuppressWarnings("MagicConstant")
    private Task createMcTask(ExtendedResultSet rs) throws SQLException {
        String taskId = rs.getString("taskId");
        String creationTaskRunId = rs.getString("creationTaskRunId");
        String taskDescription = rs.getString("description");
        String taskTag = rs.getString("taskTag");
        // taskStatus must be non-NULL and non-empty, otherwise charAt(0) throws. The status is one
        // character, such as 'P' for pending or 'D' for done.
        char taskStatus = rs.getString("taskStatus").charAt(0);
        int taskPriority = rs.getInt("taskPriority");
        String ownerMcId = rs.getString("ownerMcId");
        String workflowId = rs.getString("workflowId");
        // A NULL repeat time reads as 0 seconds, which is also what the writers store for a repeat
        // time of 0.
        int taskRepeatSeconds = rs.getInt("taskRepeatTime", 0);
        // Long.MIN_VALUE marks a task that has never been pending.
        long taskPendingSince = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
        String encodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        long taskFirstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime");
        // A NULL expiry reads as DateUtils.YEAR2100.
        long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);
        //no until time means repeat until the end of time
        long taskRepeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
        FailoverPolicy failoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(rs.getInt("canRunOnFailover"));
        // Only the value 1 counts as true; 0, NULL (which defaults to 0) and any other number read
        // as false.
        boolean cancelPendingOnDispatch = rs.getInt("cancelPendingOnDispatch", 0) == 1;
        boolean waitWhenAlreadyRunning = rs.getInt("waitWhenAlreadyRunning", 0) == 1;
        String userDefinedWhatIfId = rs.getString("whatIfId");
        // The repeat seconds are widened to long before multiplying by 1000, so large intervals do
        // not overflow int arithmetic.
        return new Task(dataSource, taskId, creationTaskRunId, ownerMcId, taskStatus, taskTag, taskPriority, taskFirstDueTime, taskRepeatUntilTime, taskPendingSince,
                failoverPolicy, cancelPendingOnDispatch, waitWhenAlreadyRunning, workflowId, taskDescription, userDefinedWhatIfId, taskRepeatSeconds * 1000L, encodedTaskRepeatTime, expiryTime);
    }

    @SuppressWarnings("MagicConstant")
    public void addAll(Task[] tasks) throws Exception {
        // An empty array returns at once without opening a statement or committing.
        if (tasks.length == 0) return;
        // Tasks inserted as pending in this batch share this server timestamp as their
        // pending-since time.
        final long currentTime = dataSource.getCurrentServerTime();
        dataSource.execute(
                "INSERT INTO Tasks (" +
                "taskId, " +
                "workflowId, " +
                "description, " +
                "ownerMcId, " +
                "canRunOnFailover," +
                "taskPriority, " +
                "taskFirstDueTime, " +
                "taskRepeatTime, " +
                "taskRepeatUntilTime, " +
                "taskStatus, " +
                "taskPendingSinceTime," +
                "taskTag, " +
                "whatIfId, " +
                "creationTaskRunId, " +
                "taskProperties, " +
                "expiryTime, " +
                "encodedTaskRepeatTime, " +
                "cancelPendingOnDispatch, " +
                "waitWhenAlreadyRunning)",
                (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                    // The columns are written in the same encodings that createMcTask decodes:
                    // repeat seconds or NULL, NULL for an unbounded repeat-until time, and 1 or 0
                    // for the two flags.
                    for (Task mcTask : tasks) {
                        statement.setString("taskId", mcTask.getTaskId());
                        statement.setString("workflowId", mcTask.getWorkflowId());
                        statement.setString("ownerMcId", mcTask.getOwnerMcId());
                        statement.setInt("canRunOnFailover", mcTask.getFailoverPolicy().toInt());
                        statement.setInt("taskPriority", mcTask.getTaskPriority());
                        statement.setTimestamp("taskFirstDueTime", mcTask.getTaskFirstDueTime());
                        if (mcTask.getTaskRepeatTimeMillis() != 0L)
                            statement.setInt("taskRepeatTime", Math.toIntExact(mcTask.getTaskRepeatTimeMillis() / 1000L));
                        else
                            statement.setNull("taskRepeatTime", Types.INTEGER);
                        if (mcTask.getTaskRepeatUntilTime() == Long.MAX_VALUE)
                            statement.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
                        else
                            statement.setTimestamp("taskRepeatUntilTime", mcTask.getTaskRepeatUntilTime());
                        statement.setString("taskStatus", String.valueOf(mcTask.getTaskStatus()));
                        if (mcTask.getTaskStatus() == 'P')
                            statement.setTimestamp("taskPendingSinceTime", currentTime);
                        else
                            statement.setNull("taskPendingSinceTime", Types.TIMESTAMP);
                        statement.setString("taskTag", mcTask.getTaskTag());
                        statement.setString("creationTaskRunId", mcTask.getCreationTaskRunId());
                        final TaskPropertiesComplexType properties = mcTask.getTaskProperties();
                        // Without task properties the whatIfId column is left NULL even if the
                        // task itself carries a what-if id; with properties it is resolved by
                        // getGeneratedWhatIfId.
                        if (properties == null) {
                            statement.setNull("taskProperties", Types.CLOB);
                            statement.setString("whatIfId", null);
                            statement.setString("description", mcTask.getDescription());
                        } else {
                            //Marshall into string
                            try (StringWriter stringWriter = new StringWriter()) {
                                // The properties are written as an XML string into the CLOB
                                // column; createTaskPropertiesReader later returns that stored
                                // text.
                                CastorUtils.marshal(stringWriter, "taskProperties.xml", properties, "taskProperties", "taskProperties.xsd", false);
                                statement.setString("taskProperties", stringWriter.toString());
                            }
                            // The lookup uses the same connection as the insert, so it runs inside
                            // the same unit of work before the commit.
                            statement.setString("whatIfId", getGeneratedWhatIfId(connection, mcTask.getWhatIfId()));
                            statement.setString("description", mcTask.getDescription());
                        }
                        // Long.MIN_VALUE is the never-set marker, so a task must have a real
                        // expiry time before it is stored.
                        assert mcTask.getExpiryTime() != Long.MIN_VALUE;
                        statement.setTimestamp("expiryTime", mcTask.getExpiryTime());
                        statement.setString("encodedTaskRepeatTime", mcTask.getEncodedTaskRepeatTime());
                        statement.setInt("cancelPendingOnDispatch", mcTask.isCancelPendingOnDispatch() ? 1 : 0);
                        statement.setInt("waitWhenAlreadyRunning", mcTask.isWaitWhenAlreadyRunning() ? 1 : 0);
                        FewsSqlUtils.addInsertBatch(statement);
                    }
                    // All inserts are sent as one batch and committed together, so a failing row
                    // throws before the commit.
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);
                });
    }

    /**
     * Maps a user-defined what-if id to the stored whatIfId of the matching scenario, comparing
     * case-insensitively. A null input returns null without a query, and no match also returns
     * null.
     */
    static String getGeneratedWhatIfId(ExtendedConnection connection, String whatIfId) throws SQLException {
        if (whatIfId == null) return null;
        // Every scenario row is loaded and filtered in memory rather than with a WHERE clause.
        MemoryResultSet whatIfScenarios = connection.parse("SELECT whatIfId, userDefinedId, creationTime, globalRowId FROM WhatIfScenarios", MemoryResultSet::new);
        // Sorting by creationTime, with globalRowId as tie-breaker, puts the scenarios in a fixed
        // order for the backwards scan.
        whatIfScenarios.sort("creationTime", "globalRowId");
        // absolute() positions are 1-based, so the loop runs from size down to 1 and returns the
        // first match from the end of the sorted order. If two scenarios named "flood" were
        // created at T1 and a later T2, the T2 scenario's whatIfId is returned.
        for (int i = whatIfScenarios.size(); i >= 1; i--) {
            whatIfScenarios.absolute(i);
            if (TextUtils.equalsIgnoreCase(whatIfScenarios.getString("userDefinedId"), whatIfId))
                return whatIfScenarios.getString("whatIfId");
        }
        return null;
    }

    public Task[] getRunnableTasksForTag(String ownerMcId, String tag) throws SQLException {
        final ArrayList<Task> retrievedTasks = new ArrayList<Task>(10);
        // Returns tasks with the tag that are not done and are owned by this controller or allowed
        // to run on failover.
        dataSource.getLocal().executeQuery(SELECT_SQL + "WHERE taskTag=? AND taskStatus != 'D' AND (ownerMcId = ? OR canRunOnFailover <> 0)", statement -> {
            statement.setString("taskTag", tag);
            statement.setString("ownerMcId", ownerMcId);
        }, rows -> {
            while (rows.next()) {
                retrievedTasks.add(createMcTask(rows));
            }
        });
        final Task[] tasks = new Task[retrievedTasks.size()];
        return retrievedTasks.toArray(tasks);
    }

    public Task[] getTasksForWorkflowId(String ownerMcId, String wfId) throws SQLException {
        final ArrayList<Task> retrievedTasks = new ArrayList<Task>(10);
        // Unlike the tag lookup, only tasks owned by this controller match, with no failover
        // tasks.
        dataSource.getLocal().executeQuery(SELECT_SQL + "WHERE workflowId=? AND taskStatus != 'D' AND ownerMcId = ?", statement -> {
            statement.setString("workflowId", wfId);
            statement.setString("ownerMcId", ownerMcId);
        }, rows -> {
            while (rows.next()) {
                retrievedTasks.add(createMcTask(rows));
            }
        });
        final Task[] tasks = new Task[retrievedTasks.size()];
        return retrievedTasks.toArray(tasks);
    }

    public boolean isAlreadyScheduled(String ownerMcId, String tag) throws SQLException {
        // The count covers tasks of every status, so a done task with the same tag and owner still
        // counts as scheduled. The false argument is passed as the result when no row comes back.
        return dataSource.getLocal()
                .<Boolean>parseSingleRow("SELECT COUNT(*) AS count FROM Tasks WHERE taskTag=? AND ownerMcId=?", statement -> {statement.setString("taskTag", tag);
                    statement.setString("ownerMcId", ownerMcId);
                }, rows -> rows.getInt("count") > 0, false);
    }

    public Reader createTaskPropertiesReader(String taskId) throws Exception {
        // Opens a Reader over the taskProperties CLOB of one task, which holds the XML that addAll
        // marshalled for that task.
        return dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?", statement -> statement.setString("taskId", taskId));
    }

    public void setCancelPendingOnDispatch(Task[] tasks) throws SQLException {
        // An empty array returns at once without opening a statement or committing.
        if (tasks.length == 0) return;
        // Turns cancelPendingOnDispatch on and waitWhenAlreadyRunning off for each given task, in
        // one batch with one commit.
        dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?", (ExtendedPreparedStatement statement) -> {
            for (Task task : tasks) {
                statement.setString("taskId", task.getTaskId());
                statement.setInt("cancelPendingOnDispatch", 1);
                statement.setInt("waitWhenAlreadyRunning", 0); //mutually exclusive
                FewsSqlUtils.addUpdateBatch(statement);
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }

    public void setWaitWhenAlreadyRunning(Task[] tasks) throws SQLException {
        // The mirror of setCancelPendingOnDispatch: the same UPDATE, with the two flag values
        // swapped.
        if (tasks.length == 0) return;
        dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?", (ExtendedPreparedStatement statement) -> {
            for (Task task : tasks) {
                statement.setString("taskId", task.getTaskId());
                statement.setInt("waitWhenAlreadyRunning", 1);
                statement.setInt("cancelPendingOnDispatch", 0); //mutually exclusive
                FewsSqlUtils.addUpdateBatch(statement);
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
        });
    }
}
