/*
 * Maps rows of the Tasks table to Task objects, and writes Task objects back, through an
 * ExtendedDataSource. Every query uses one shared column list and turns each row into a Task
 * through createMcTask. That method turns database nulls into sentinel values and splits the
 * encoded repeat time into either a cardinal time step or a raw string; setModifiableParameters
 * applies the reverse rules when inserting or updating. Writes that cover many tasks are sent as
 * one batch per call and committed after the batch runs. Two single-entry caches keep the raw rows
 * of the pending-task and module-run-times queries and reuse them only while the table's
 * modification time and the query keys stay the same.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TasksTable {

    private static final Logger log = LogManager.getLogger();

    // prefix marking an encoded cardinal time step in the encodedTaskRepeatTime column
    private static final String CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX = "CT_";

    /**
     * Ends with "FROM Tasks " so callers can append a WHERE clause directly. Every column listed
     * here is read by name in createMcTask, so a column added here must also be read there.
     */
    private final static String SELECT_SQL = "SELECT taskId, ownerMcId, taskStatus, taskPriority, taskFirstDueTime" +
            ", taskRepeatTime, taskPendingSinceTime, taskRepeatUntilTime, encodedTaskRepeatTime, workflowId, whatIfId" +
            ", canRunOnFailover, description, taskTag[, cancelPendingOnDispatch][, waitWhenAlreadyRunning]" +
            ", expiryTime FROM Tasks ";

    private final ExtendedDataSource dataSource;

    /**
     * Holds the table modification time, owner id and raw rows of the last getPendingTasks query.
     * A call for a different owner replaces the entry, so only one owner is cached at a time.
     */
    private TripleBox<Long, String, MemoryResultSet> pendingTasksCache = null;

    /**
     * Same scheme as pendingTasksCache, but keyed by the pair {mcId, workflowId} for
     * getModuleRunTimesTasks.
     */
    private TripleBox<Long, String[], MemoryResultSet> moduleRunTimesTasksCache = null;

    public TasksTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Binds all 20 placeholders from taskIds[0..19], so the array must hold at least 20 entries or
     * the loop throws ArrayIndexOutOfBoundsException. Tasks are read without their properties.
     */
    private void parseTasks(final String[] taskIds, final ArrayBuilder<Task> tasks) throws SQLException {

        MemoryResultSet rs = dataSource.parse(SELECT_SQL + "WHERE taskId IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                stmt -> {
                    for (int index = 0; index < 20; index++)
                        stmt.setString(index + 1, taskIds[index]);
                },
                MemoryResultSet::new);
        while (rs.next())
            tasks.add(createMcTask(rs, false));
    }

    /**
     * A null or empty array returns an empty array without touching the database. Otherwise the
     * ids are handed to parseTasks in chunks of 20, matching the fixed placeholder count there.
     * Results are appended in the order the database returns them, not in the order of the ids.
     */
    public Task[] getTasks(final String[] taskIds) throws Exception {
        if (taskIds == null || taskIds.length == 0)
            return Task.clasz.emptyArray();
        ArrayBuilder<Task> tasks = Task.clasz.newArrayBuilder();
        Clasz.strings.forEachChunk(20, taskIds,
                (taskIdsChunk, index) -> parseTasks(taskIdsChunk, tasks),
                index -> taskIds[index - 1]);
        return tasks.build();
    }

    /**
     * Reads a single task by id, without its properties.
     */
    public Task getTask(final String taskId) throws SQLException {
        return dataSource.getLocal().parseSingleRow(SELECT_SQL + " WHERE taskId=?",
                stmt -> stmt.setString("taskId", taskId),
                rs -> createMcTask(rs, false),
                null);
    }

    /**
     * Picks tasks for the scheduler with filters built from the flags. A null mcId drops the owner
     * filter entirely. With includeFailover, tasks of other owners are also returned if they allow
     * failover. When allTasks is false, only tasks with a numeric or encoded repeat time are kept.
     * Deleted tasks pass the first clause only if modified within the last
     * filterOutDeletedInLastMS; for example, server time 1,000,000 and a window of 60,000 keeps
     * 'D' rows modified after 940,000. When includeDeleted is false, the later clause removes
     * every 'D' row anyway.
     */
    public Task[] getCurrentlyScheduledTasks(String mcId, long filterOutDeletedInLastMS,
                                             boolean allTasks, boolean includeFailover, boolean includeDeleted,
                                             boolean includePending, boolean getTaskProperties) throws Exception {

        long currentTime = dataSource.getCurrentServerTime();
        StringBuilder sb = new StringBuilder(SELECT_SQL);
        sb.append(" WHERE ");
        sb.append("(taskStatus <> 'D' OR modificationTime > ?)");
        if (mcId != null) {
            if (includeFailover) {
                sb.append(" AND (ownerMcId = ? OR canRunOnFailover <> 0)");
            } else {
                sb.append(" AND ownerMcId = ?");
            }
        }
        if (!allTasks) {
            sb.append(" AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)");
        }
        if (!includeDeleted) {
            sb.append(" AND (NOT taskStatus = 'D' )");
        }
        if (!includePending) {
            sb.append(" AND (NOT taskStatus = 'P' )");
        }
        sb.append(" ORDER BY taskFirstDueTime, taskRepeatTime");

        return dataSource.getLocal().parse(sb.toString(),
                stmt -> {
                    // Always bound, because the deleted-window clause is always present. ownerMcId
                    // is bound only when the SQL above added its placeholder.
                    stmt.setTimestamp("modificationTime", currentTime - filterOutDeletedInLastMS);
                    if (mcId != null)
                        stmt.setString("ownerMcId", mcId);
                },
                rs -> rs.toArray(Task.clasz, rs::error,
                        () -> createMcTask(rs, getTaskProperties)
                ));
    }

    /**
     * Returns the owner's pending, scheduled and running tasks, with properties loaded, sorted by
     * Task's natural ordering.
     */
    public Task[] getTasks(String mcId) throws Exception {
        Task[] tasks = dataSource.getLocal().parse(
                SELECT_SQL + " WHERE taskStatus IN ('P', 'S', 'R') AND ownerMcId = ?",
                stmt -> stmt.setString("ownerMcId", mcId),
                rs -> rs.toArray(Task.clasz, rs::error,
                        () -> createMcTask(rs, true)
                ));
        Arrays.sort(tasks);
        return tasks;
    }

    /**
     * The modification time is read before the cache check and stored with any fresh rows, so any
     * later change to Tasks makes the cache miss. Each call builds new Task objects from the
     * cached rows; only the raw rows are shared.
     */
    public Task[] getPendingTasks(String mcId) throws SQLException {
        Arguments.require.notNull(mcId);
        final long currentVersion = dataSource.getLocal().getTableModificationTime("Tasks");
        // Read into a local variable once so the version, owner and rows checked and used below
        // all come from the same cache entry.
        final TripleBox<Long, String, MemoryResultSet> cache = pendingTasksCache;
        if (cache != null) {
            if (cache.getValue0().longValue() == currentVersion && cache.getValue1().equals(mcId)) {
                MemoryResultSet rs = cache.getValue2();
                rs.beforeFirst(); // the cached rows were read to the end by the previous call
                return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
            }
        }

        MemoryResultSet rs = dataSource.getLocal().parse(
                SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus = 'P'",
                stmt -> stmt.setString("ownerMcId", mcId),
                MemoryResultSet::new);
        this.pendingTasksCache = new TripleBox<>(currentVersion, mcId, rs);
        return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
    }

    /**
     * Finds pending tasks owned by other owners that allow failover, so this owner can take them
     * over.
     */
    public Task[] getPendingRunOnFailoverTasks(String mcId) throws SQLException {
        return dataSource.getLocal().parse(SELECT_SQL +
                        "WHERE canRunOnFailover <> 0 AND ownerMcId <> ? AND taskStatus ='P'",
                stmt -> stmt.setString("ownerMcId", mcId),
                rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
    }

    /**
     * Writes each task's status and repeat time in one batch. An empty array returns before the
     * server time is fetched.
     */
    public void setTaskStatus(final Task[] tasks) throws SQLException {
        if (tasks.length == 0) {
            return;
        }

        long currentTime = dataSource.getCurrentServerTime();

        dataSource.execute("UPDATE Tasks SET taskStatus = ?, taskPendingSinceTime = ?, taskRepeatTime=? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    for (Task task : tasks) {
                        stmt.setString("taskStatus", String.valueOf(task.getTaskStatus()));

                        // Only pending tasks get a pending-since time, set to the server time of
                        // this call. Any other status clears it, which createMcTask reads back as
                        // Long.MIN_VALUE.
                        if (task.getTaskStatus() == 'P')
                            stmt.setTimestamp("taskPendingSinceTime", currentTime);
                        else
                            stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);

                        stmt.setString("taskId", task.getTaskId());
                        // Stored in whole seconds with truncation: 90,500 ms becomes 90. Zero is
                        // stored as NULL, which createMcTask reads back as 0. Math.toIntExact
                        // throws ArithmeticException if the seconds do not fit in an int.
                        if (task.getTaskRepeatTimeMillis() == 0)
                            stmt.setNull("taskRepeatTime", Types.INTEGER);
                        else
                            stmt.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000));

                        FewsSqlUtils.addUpdateBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Updates the in-memory task before the row, so the Task object changes even if the update
     * fails. A null timeStep clears the encoded repeat time.
     */
    public void setTriggerCardinalTimeStep(final Task task, final SimpleEquidistantTimeStep timeStep) throws Exception {
        task.setTriggerCardinalTimeStep(timeStep);
        dataSource.execute("UPDATE Tasks SET encodedTaskRepeatTime=? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    stmt.setString("encodedTaskRepeatTime", timeStep == null ? null :
                            CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX + timeStep.getEncoded());
                    stmt.setString("taskId", task.getTaskId());
                    FewsSqlUtils.commitUpdate(stmt);
                });
    }

    /**
     * Same as setTriggerCardinalTimeStep but also moves the first due time, in the task and in the
     * row, in one statement.
     */
    public void setTriggerCardinalTimeStepAndFirstDueTime(final Task task, final SimpleEquidistantTimeStep timeStep,
                                                          final long firstDueTime) throws Exception {
        task.setTriggerCardinalTimeStep(timeStep);
        task.setTaskFirstDueTime(firstDueTime);
        dataSource.execute("UPDATE Tasks SET encodedTaskRepeatTime=?, taskFirstDueTime=? WHERE taskId=?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    stmt.setString("encodedTaskRepeatTime", timeStep == null ? null :
                            CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX + timeStep.getEncoded());
                    stmt.setTimestamp("taskFirstDueTime", firstDueTime);
                    stmt.setString("taskId", task.getTaskId());
                    FewsSqlUtils.commitUpdate(stmt);
                });
    }

    /**
     * Builds a Task from the current row. Properties are loaded only when getProperties is true,
     * and all cached paths pass false.
     */
    private Task createMcTask(ExtendedResultSet rs, final boolean getProperties) throws SQLException {

        String taskId = rs.getString("taskId");
        String taskDescription = rs.getString("description");
        String taskTag = rs.getString("taskTag");
        char taskStatus = rs.getString("taskStatus").charAt(0);
        int taskPriority = rs.getInt("taskPriority");
        String ownerMcId = rs.getString("ownerMcId");
        String workflowId = rs.getString("workflowId");
        // Multiplying by 1000L widens to long before multiplying, so large second counts cannot
        // overflow int. A NULL column gives 0.
        long taskRepeatTimeMillis = rs.getInt("taskRepeatTime", 0) * 1000L;
        // Missing timestamps become sentinels: Long.MIN_VALUE for pending-since, YEAR2100 for
        // expiry and Long.MAX_VALUE for repeat-until. setModifiableParameters turns Long.MAX_VALUE
        // back into NULL.
        long taskPendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
        String encodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        // A value of "CT_" followed by an encoded step is decoded from the text after the prefix.
        // The raw string is then nulled below, so the Task receives either a cardinal time step or
        // a plain encoded repeat time, never both.
        SimpleEquidistantTimeStep triggerCardinalTimeStep = encodedTaskRepeatTime == null || !encodedTaskRepeatTime.startsWith(CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX) ? null : SimpleEquidistantTimeStep.decode(encodedTaskRepeatTime.substring(CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX.length()));
        if (encodedTaskRepeatTime != null && encodedTaskRepeatTime.startsWith(CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX))
            encodedTaskRepeatTime = null;
        long taskFirstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime");
        long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);
        long taskRepeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
        FailoverPolicy failoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(rs.getInt("canRunOnFailover"));
        boolean cancelPendingOnDispatch = rs.getInt("cancelPendingOnDispatch", 0) == 1;
        boolean waitWhenAlreadyRunning = rs.getInt("waitWhenAlreadyRunning", 0) == 1;
        String whatIfId = rs.getString("whatIfId");

        TaskPropertiesComplexType taskProperties;
        try {
            // Properties are read on the connection that produced this result set. Any failure is
            // logged and the task is built without properties rather than failing the whole query.
            taskProperties = getProperties ? Task.getTaskProperties((ExtendedConnection) rs.getStatement().getConnection(), taskId) : null;
        } catch (Exception e) {
            log.error(e);
            taskProperties = null;
        }

        return new Task(taskId, ownerMcId, taskStatus, taskTag, taskPriority, taskFirstDueTime, taskRepeatUntilTime,
                taskPendingSinceTime, failoverPolicy, cancelPendingOnDispatch, waitWhenAlreadyRunning, workflowId,
                taskDescription, whatIfId, taskRepeatTimeMillis, encodedTaskRepeatTime, expiryTime,
                taskProperties, triggerCardinalTimeStep, dataSource);
    }

    /**
     * Binds the columns shared by addAll and updateAll, using the reverse of createMcTask's
     * sentinel rules. The statement must name every parameter set here, or the named setters
     * cannot bind.
     */
    private void setModifiableParameters(final Task task, final ExtendedPreparedStatement stmt, final long currentTime)
            throws SQLException {

        stmt.setInt("canRunOnFailover", task.getFailoverPolicy().toInt());
        stmt.setInt("cancelPendingOnDispatch", task.isCancelPendingOnDispatch() ? 1 : 0);
        stmt.setInt("waitWhenAlreadyRunning", task.isWaitWhenAlreadyRunning() ? 1 : 0);
        stmt.setInt("taskPriority", task.getTaskPriority());
        stmt.setTimestamp("taskFirstDueTime", task.getTaskFirstDueTime());
        if (task.getTaskRepeatTimeMillis() == 0)
            stmt.setNull("taskRepeatTime", Types.INTEGER);
        else
            stmt.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000));
        if (task.getTaskRepeatUntilTime() == Long.MAX_VALUE)
            stmt.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
        else
            stmt.setTimestamp("taskRepeatUntilTime", task.getTaskRepeatUntilTime());

        stmt.setString("taskStatus", String.valueOf(task.getTaskStatus()));
        if (task.getTaskStatus() == 'P')
            stmt.setTimestamp("taskPendingSinceTime", currentTime);
        else
            stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);

        stmt.setString("taskTag", task.getTaskTag());
        // Long.MIN_VALUE is the "unset" sentinel and must not be written as a timestamp.
        assert task.getExpiryTime() != Long.MIN_VALUE;
        stmt.setTimestamp("expiryTime", task.getExpiryTime());
        // A cardinal time step, when present, takes priority: it is written with the "CT_" prefix
        // and replaces the task's plain encoded repeat time.
        SimpleEquidistantTimeStep nonCardinalTimeStep = task.getTriggerCardinalTimeStep();
        if (nonCardinalTimeStep == null)
            stmt.setString("encodedTaskRepeatTime", task.getEncodedTaskRepeatTime());
        else
            stmt.setString("encodedTaskRepeatTime", CARDINAL_TIME_STEP_TASK_REPEAT_TIME_PREFIX + nonCardinalTimeStep.getEncoded());
    }

    /**
     * Inserts all tasks in one batch using a single server time for every pending-since value.
     * creationTaskRunId is always "none".
     */
    public void addAll(final Task[] tasks) throws Exception {
        if (tasks.length == 0) {
            return;
        }

        long currentTime = dataSource.getCurrentServerTime();

        dataSource.execute("INSERT INTO Tasks (taskId, workflowId, description, ownerMcId, canRunOnFailover," +
                        "taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, " +
                        "taskStatus, taskPendingSinceTime," +
                        "taskTag, whatIfId[, creationTaskRunId], taskProperties, expiryTime, encodedTaskRepeatTime" +
                        ", cancelPendingOnDispatch, waitWhenAlreadyRunning)",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement, Exception>) (connection, stmt) -> {
                    for (Task task : tasks) {
                        setModifiableParameters(task, stmt, currentTime);
                        stmt.setString("ownerMcId", task.getOwnerMcId());
                        stmt.setString("taskId", task.getTaskId());
                        stmt.setString("workflowId", task.getWorkflowId());
                        stmt.setString("creationTaskRunId", "none");

                        TaskPropertiesComplexType taskProperties = task.getTaskProperties();
                        // Without properties, the whatIfId is written as NULL even if the task has
                        // one. With properties, they are stored as XML text and the task's
                        // whatIfId is resolved on the same connection.
                        if (taskProperties == null) {
                            stmt.setNull("taskProperties", Types.CLOB);
                            stmt.setString("whatIfId", null);
                            stmt.setString("description", task.getDescription());
                        } else {
                            stmt.setString("taskProperties", CastorUtils.getXmlText(taskProperties, "taskProperties",
                                    "taskProperties.xsd", true));
                            stmt.setString("whatIfId", getGeneratedWhatIfId(connection, task.getWhatIfId()));
                            stmt.setString("description", task.getDescription());
                        }

                        FewsSqlUtils.addInsertBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Resolves a what-if reference that may be either a userDefinedId or a whatIfId, ignoring
     * case, to the stored whatIfId. A null reference returns null without querying. No match also
     * returns null.
     */
    static String getGeneratedWhatIfId(final ExtendedConnection connection, String whatIfIdFromTask) throws SQLException {
        if (whatIfIdFromTask == null) {
            return null;
        }
        MemoryResultSet whatIfs = connection.parse("SELECT whatIfId, userDefinedId, creationTime, globalRowId FROM WhatIfScenarios",
                rs -> new MemoryResultSet(rs));
        // Rows are sorted here and then walked from last to first. Because putIfAbsent keeps the
        // first value it sees, the row that sorts last wins for each key. For example, if two
        // scenarios share userDefinedId "A", key "A" maps to the whatIfId of the one that sorts
        // last.
        whatIfs.sort("creationTime", "globalRowId");
        Map<String, String> userIdToId = new LinkedHashMap<>();
        // MemoryResultSet rows are addressed from 1, so the walk runs from size() down to 1.
        for (int rowIndex = whatIfs.size(); rowIndex >= 1; rowIndex--) {
            whatIfs.absolute(rowIndex);
            userIdToId.putIfAbsent(whatIfs.getString("userDefinedId"), whatIfs.getString("whatIfId"));
            userIdToId.putIfAbsent(whatIfs.getString("whatIfId"), whatIfs.getString("whatIfId"));
        }
        // A linear scan is used instead of a map lookup so the match can ignore case. Entries are
        // checked in insertion order, so keys from later-sorted rows are matched first.
        for (Map.Entry<String, String> entry : userIdToId.entrySet()) {
            String userDefinedKey = entry.getKey();
            String whatIfIdFromDb = entry.getValue();
            if (TextUtils.equalsIgnoreCase(userDefinedKey, whatIfIdFromTask)) {
                return whatIfIdFromDb;
            }
        }
        return null;
    }

    /**
     * Returns non-deleted tasks with the tag that this owner holds or that allow failover.
     */
    public Task[] getRunnableTasksForTag(final String ownerMcId, final String taskTag) throws SQLException {
        return dataSource.getLocal().parse(SELECT_SQL +
                        "WHERE taskTag=? AND taskStatus != 'D' AND (ownerMcId = ? OR canRunOnFailover <> 0)",
                stmt -> {
                    stmt.setString("taskTag", taskTag);
                    stmt.setString("ownerMcId", ownerMcId);
                },
                rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
    }

    /**
     * Unlike getRunnableTasksForTag, only tasks owned by ownerMcId are returned.
     */
    public Task[] getTasksForWorkflowId(final String ownerMcId, final String workflowId) throws SQLException {
        return dataSource.getLocal().parse(SELECT_SQL +
                        "WHERE workflowId=? AND taskStatus != 'D' AND ownerMcId = ?",
                stmt -> {
                    stmt.setString("workflowId", workflowId);
                    stmt.setString("ownerMcId", ownerMcId);
                },
                rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false)));
    }

    /**
     * Streams the taskProperties CLOB of one task through the local data source.
     */
    public Reader createTaskPropertiesReader(String taskId) throws Exception {
        return dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
                stmt -> stmt.setString("taskId", taskId));
    }

    /**
     * Same query on a caller-supplied connection, so it can run inside work the caller already has
     * open on that connection.
     */
    public static Reader createTaskPropertiesReader(ExtendedConnection connection, String taskId) throws Exception {
        return connection.getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
                stmt -> stmt.setString("taskId", taskId));
    }

    /**
     * Sets cancelPendingOnDispatch and clears waitWhenAlreadyRunning, so the two flags are never
     * both 1 after this call. Only the rows change; the Task objects are not updated.
     */
    public void setCancelPendingOnDispatch(final Task[] tasks) throws SQLException {
        if (tasks.length == 0) {
            return;
        }

        dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    for (Task task : tasks) {
                        stmt.setString("taskId", task.getTaskId());
                        stmt.setInt("cancelPendingOnDispatch", 1);
                        stmt.setInt("waitWhenAlreadyRunning", 0);
                        FewsSqlUtils.addUpdateBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Mirror of setCancelPendingOnDispatch: sets waitWhenAlreadyRunning and clears
     * cancelPendingOnDispatch.
     */
    public void setWaitWhenAlreadyRunning(final Task[] tasks) throws SQLException {
        if (tasks.length == 0) {
            return;
        }

        dataSource.execute("UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    for (Task task : tasks) {
                        stmt.setString("taskId", task.getTaskId());
                        stmt.setInt("waitWhenAlreadyRunning", 1);
                        stmt.setInt("cancelPendingOnDispatch", 0);
                        FewsSqlUtils.addUpdateBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Sets status 'D' for each task id. This method has no empty-array early return, so the batch
     * is executed even when nothing was added.
     */
    public void markAsTerminated(final Task[] tasks) throws SQLException {
        dataSource.execute("UPDATE Tasks SET taskStatus='D' WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    for (Task t : tasks) {
                        stmt.setString("taskId", t.getTaskId());
                        FewsSqlUtils.addUpdateBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Rewrites only the modifiable columns, keyed by taskId. Owner, workflow, description,
     * whatIfId and properties stay as they were inserted.
     */
    public void updateAll(final Task[] tasks) throws SQLException {
        if (tasks.length == 0) {
            return;
        }

        long currentTime = dataSource.getCurrentServerTime();

        dataSource.execute("UPDATE Tasks SET canRunOnFailover = ?, cancelPendingOnDispatch = ?, " +
                        "waitWhenAlreadyRunning = ?, taskPriority = ?, taskFirstDueTime = ?, taskRepeatTime = ?, " +
                        "encodedTaskRepeatTime=?, taskRepeatUntilTime=?, " +
                        "taskStatus=?, taskPendingSinceTime=?, " +
                        "taskTag=?, expiryTime=? " +
                        "WHERE taskId = ?",
                (Consumer<ExtendedPreparedStatement, SQLException>) stmt -> {
                    for (Task task : tasks) {
                        setModifiableParameters(task, stmt, currentTime);
                        stmt.setString("taskId", task.getTaskId());
                        FewsSqlUtils.addUpdateBatch(stmt);
                    }
                    stmt.executeBatch();
                    FewsSqlUtils.commit(stmt);
                });
    }

    /**
     * Caches its own result set, keyed by the Tasks table modification time, the owner id and the
     * workflowId.
     */
    public Task[] getModuleRunTimesTasks(String mcId, String workflowId) throws SQLException {
        Arguments.require.notNull(mcId);
        final long currentVersion = dataSource.getLocal().getTableModificationTime("Tasks");
        final TripleBox<Long, String[], MemoryResultSet> cache = moduleRunTimesTasksCache;
        if (cache != null) {
            // Arrays.equals compares element by element and treats nulls as equal, so a cached
            // entry with a null workflowId still matches a later call with null.
            if (cache.getValue0().longValue() == currentVersion && Arrays.equals(cache.getValue1(), new String[]{mcId, workflowId})) {
                MemoryResultSet rs = cache.getValue2();
                rs.beforeFirst(); // the cached rows were read to the end by the previous call
                return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
            }
        }
        MemoryResultSet rs;
        // A null workflowId drops the workflow filter, returning all of the owner's pending,
        // scheduled and running tasks. The parameters are named, so the order of the setString
        // calls does not matter.
        if (workflowId == null) {
            rs = dataSource.getLocal().parse(
                    SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus IN ('P', 'S', 'R')",
                    stmt -> stmt.setString("ownerMcId", mcId),
                    MemoryResultSet::new);
        } else {
            rs = dataSource.getLocal().parse(
                    SELECT_SQL + " WHERE workflowId = ? AND ownerMcId = ? AND taskStatus IN ('P', 'S', 'R')",
                    stmt -> {
                        stmt.setString("ownerMcId", mcId);
                        stmt.setString("workflowId", workflowId);
                    },
                    MemoryResultSet::new);
        }
        this.moduleRunTimesTasksCache = new TripleBox<>(currentVersion, new String[]{mcId, workflowId}, rs);
        return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, false));
    }
}
