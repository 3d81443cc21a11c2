/*
 * Maps rows of the Tasks table to Task objects and writes Task state back to it, with every query
 * and update going through the shared ExtendedDataSource. Reads build on SELECT_SQL and turn each
 * row into a Task through createMcTask, which can also load task properties. Writes bind named
 * parameters and batch them: addAll and updateAll share setModifiableParameters, so both store
 * repeat times, statuses and cardinal time steps in the same form that createMcTask decodes.
 * getPendingTasks keeps a one-entry cache keyed by the table's modification time and the owner id.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.Task;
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
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addInsertBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.addUpdateBatch;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commitUpdate;

public class TasksTable
{
    /**
     * Used only by createMcTask, to log a failure to load task properties.
     */
    private static final Logger log = LogManager.getLogger();

    private static final String SELECT_SQL =
            "SELECT taskId, creationTaskRunId, ownerMcId, taskStatus, taskPriority, taskFirstDueTime, taskRepeatTime, taskPendingSinceTime, taskRepeatUntilTime, " +
            "encodedTaskRepeatTime, workflowId, whatIfId, canRunOnFailover, description, taskTag[, cancelPendingOnDispatch][, waitWhenAlreadyRunning], expiryTime " +
            "FROM Tasks ";

    /**
     * Supplies the local connection for reads, the database server time, and the execute calls
     * used for every write.
     */
    private final ExtendedDataSource dataSource;

    /**
     * Single-entry cache for getPendingTasks: table modification time, owner id, and the raw rows.
     * A query for another owner replaces it.
     */
    private TripleBox<Long, String, MemoryResultSet> pendingTasksCache = null;

    public TasksTable(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * The ids are formatted into the IN list of the statement text rather than bound as
     * parameters. A null or empty array returns an empty array without querying.
     */
    public Task[] getTasks(String[] taskIds) throws SQLException
    {
        if (taskIds == null || taskIds.length == 0)
            return Task.clasz.emptyArray();

        String sql = String.format(SELECT_SQL + "WHERE taskId IN (%s)", SqlUtils.toCommaSeparatedString(taskIds));
        return dataSource.getLocal().parse(sql, rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false)));
    }

    public Task getTask(String taskId) throws SQLException
    {
        return dataSource.getLocal().parseSingleRow(SELECT_SQL + " WHERE taskId=?", ps -> ps.setString("taskId", taskId),
                                            rs -> createMcTask(rs, /*withProperties*/false), null);
    }

    /**
     * The database server clock, not the local clock, anchors the age window for deleted tasks.
     */
    public Task[] getCurrentlyScheduledTasks(String ownerMcId,
                                             long age,
                                             boolean includeNonRepeating,
                                             boolean includeFailover,
                                             boolean includeDeleted,
                                             boolean includePending,
                                             boolean withProperties) throws Exception
    {
        long currentDatabaseTime = dataSource.getCurrentServerTime();

        StringBuilder sql = new StringBuilder(SELECT_SQL);
        sql.append(" WHERE ");
        // A deleted task passes this filter only if it was modified within the last age
        // milliseconds. For example, with age 60000 a 'D' row changed 30 seconds ago is kept. If
        // includeDeleted is false, the filter added further down drops all 'D' rows anyway.
        sql.append("(taskStatus <> 'D' OR modificationTime > ?)");

        if (ownerMcId != null)
        {
            // With failover, the result holds this owner's tasks plus failover-capable tasks of
            // any owner.
            if (includeFailover)
                sql.append(" AND (ownerMcId = ? OR canRunOnFailover <> 0)");
            else
                sql.append(" AND ownerMcId = ?");
        }

        if (!includeNonRepeating)
            sql.append(" AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)");
        if (!includeDeleted)
            sql.append(" AND (NOT taskStatus = 'D' )");
        if (!includePending)
            sql.append(" AND (NOT taskStatus = 'P' )");

        sql.append(" ORDER BY taskFirstDueTime, taskRepeatTime");

        return dataSource.getLocal().parse(sql.toString(),
                                       ps -> {
                                           // The parameter is named after the column it is
                                           // compared with in the WHERE clause.
                                           ps.setTimestamp("modificationTime", currentDatabaseTime - age);
                                           if (ownerMcId != null)
                                               ps.setString("ownerMcId", ownerMcId);
                                       },
                                       rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, withProperties)));
    }


    /**
     * Returns this owner's tasks in status 'P', 'S' or 'R'. Properties are loaded, which means one
     * extra lookup per row.
     */
    public Task[] getTasks(String ownerMcId) throws Exception
    {
        return dataSource.getLocal().parse(
                SELECT_SQL + " WHERE taskStatus IN ('P', 'S', 'R') AND ownerMcId = ?",
                ps -> ps.setString("ownerMcId", ownerMcId),
                rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/true)));
    }

    /**
     * Warning, this method caches its results without any connection context.
     *
     * @param ownerMcId Owner MC Id
     * @return All pending tasks from given MC
     * @throws SQLException
     */
    public Task[] getPendingTasks(String ownerMcId) throws SQLException
    {
        // The owner id is compared with equals on the cached entry, so null is rejected up front.
        Arguments.require.notNull(ownerMcId);

        long modificationTime = dataSource.getLocal().getTableModificationTime("Tasks");
        // Copied to a local variable so the check and the read below use the same entry even if
        // another call replaces the field in between.
        TripleBox<Long, String, MemoryResultSet> pendingTasksCache = this.pendingTasksCache;
        // A hit requires both an unchanged table modification time and the same owner id. Any
        // write to Tasks that changes the modification time forces a fresh query.
        if (pendingTasksCache != null &&
            pendingTasksCache.getValue0() == modificationTime &&
            pendingTasksCache.getValue1().equals(ownerMcId))
        {
            MemoryResultSet rs = pendingTasksCache.getValue2();
            return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false));
        }

        // Rows are held in a MemoryResultSet so they can be cached and turned into new Task
        // objects on later hits.
        MemoryResultSet rs = dataSource.getLocal().parse(SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus = 'P'",
                                                  ps -> ps.setString("ownerMcId", ownerMcId),
                                                  MemoryResultSet::new);
        this.pendingTasksCache = new TripleBox<Long, String, MemoryResultSet>(modificationTime, ownerMcId, rs);

        return rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false));
    }

    /**
     * Returns pending, failover-capable tasks owned by any MC other than the given one.
     */
    public Task[] getPendingRunOnFailoverTasks(String excludedMcId) throws SQLException
    {
        final String sql = SELECT_SQL + "WHERE canRunOnFailover <> 0 AND ownerMcId <> ? AND taskStatus ='P'";

        return dataSource.getLocal().parse(sql,
                                           ps -> ps.setString("ownerMcId", excludedMcId),
                                           rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false)));
    }

    /**
     * Updates status, pending-since time and repeat time for each task in one batch with a single
     * commit. An empty array does nothing.
     */
    public void setTaskStatus(Task[] tasks) throws SQLException
    {
        if (tasks.length == 0)
            return;

        final long currentDatabaseTime = dataSource.getCurrentServerTime();

        final String sql =
                "UPDATE Tasks SET " +
                "taskStatus = ?, " +
                "taskPendingSinceTime = ?, " +
                "taskRepeatTime=? " +
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            for (Task task : tasks)
            {
                ps.setString("taskStatus", String.valueOf(task.getTaskStatus()));
                // A pending task gets the current database server time as its pending-since time.
                // Any other status clears it.
                if (task.getTaskStatus() == 'P')
                    ps.setTimestamp("taskPendingSinceTime", currentDatabaseTime);
                else
                    ps.setNull("taskPendingSinceTime", Types.TIMESTAMP);
                ps.setString("taskId", task.getTaskId());

                // The repeat time is stored in whole seconds, and 0 means no repeat (NULL). For
                // example, 3600000 ms is stored as 3600. toIntExact throws ArithmeticException if
                // the seconds value does not fit in an int.
                if (task.getTaskRepeatTimeMillis() == 0)
                    ps.setNull("taskRepeatTime", Types.INTEGER);
                else
                    ps.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000));

                addUpdateBatch(ps);
            }

            ps.executeBatch();
            commit(ps);
        });
    }

    /**
     * Updates the in-memory task first, then writes only the encodedTaskRepeatTime column and
     * commits.
     */
    public void setTriggerCardinalTimeStep(Task task, SimpleEquidistantTimeStep triggerCardinalTimeStep) throws Exception
    {
        task.setTriggerCardinalTimeStep(triggerCardinalTimeStep);

        final String sql =
                "UPDATE Tasks SET " +
                "encodedTaskRepeatTime=? " +
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            // The "CT_" prefix marks the value as a cardinal time step, which createMcTask checks
            // for. A null step writes NULL.
            ps.setString("encodedTaskRepeatTime", triggerCardinalTimeStep == null ? null : "CT_" + triggerCardinalTimeStep.getEncoded());
            ps.setString("taskId", task.getTaskId());

            commitUpdate(ps);
        });
    }

    /**
     * Builds one Task from the current row. A NULL column becomes a default value: repeat time 0,
     * pending-since Long.MIN_VALUE, expiry DateUtils.YEAR2100, repeat-until Long.MAX_VALUE.
     */
    private Task createMcTask(ExtendedResultSet rs, boolean createTaskProperties) throws SQLException
    {
        String taskId = rs.getString("taskId");
        String creationTaskRunId = rs.getString("creationTaskRunId");
        String description = rs.getString("description");
        String taskTag = rs.getString("taskTag");
        char taskStatus = rs.getString("taskStatus").charAt(0);
        int priority = rs.getInt("taskPriority");
        String ownerMcId = rs.getString("ownerMcId");
        String workflowId = rs.getString("workflowId");

        // The column holds seconds and is widened to long before multiplying. For example, 900
        // becomes 900000 ms.
        long taskRepeatTime = rs.getInt("taskRepeatTime", 0);
        taskRepeatTime *= 1000; // from seconds to millis

        long taskPendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);

        // a value starting with "CT_" holds an encoded cardinal time step instead of a plain repeat time
        String rawEncodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        // The raw value is split into two mutually exclusive fields. A "CT_" value decodes to a
        // time step from the text after the three-character prefix and leaves
        // encodedTaskRepeatTime null. Any other non-null value is kept as encodedTaskRepeatTime.
        // NULL leaves both null.
        String encodedTaskRepeatTime = rawEncodedTaskRepeatTime == null || rawEncodedTaskRepeatTime.startsWith("CT_") ? null : rawEncodedTaskRepeatTime;
        SimpleEquidistantTimeStep triggerCardinalTimeStep = (rawEncodedTaskRepeatTime == null) || !rawEncodedTaskRepeatTime.startsWith("CT_") ? null : SimpleEquidistantTimeStep.decode(rawEncodedTaskRepeatTime.substring("CT_".length()));

        long firstStartTime = rs.getTimeStampAsMillis("taskFirstDueTime");

        long expiryTime = rs.getTimeStampAsMillis("expiryTime", DateUtils.YEAR2100);

        // Long.MAX_VALUE here matches setModifiableParameters, which writes NULL for
        // Long.MAX_VALUE.
        long repeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);

        final int canRunOnFailoverInt = rs.getInt("canRunOnFailover");
        final FailoverPolicy failoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(canRunOnFailoverInt);

        // Only the value 1 counts as true. NULL and any other value count as false.
        boolean cancelPendingOnDispatch = rs.getInt("cancelPendingOnDispatch", 0) == 1;
        boolean waitWhenAlreadyRunning = rs.getInt("waitWhenAlreadyRunning", 0) == 1;

        String whatIfId = rs.getString("whatIfId");

        TaskPropertiesComplexType taskPropertiesComplexType = null;
        if (createTaskProperties)
        {
            try
            {
                // Properties are read on the connection of the statement that produced this row.
                taskPropertiesComplexType = Task.getTaskProperties(rs.getStatement().getConnection(), taskId);
            }
            catch (Exception e)
            {
                // the task is still created, without properties
                log.error(e);
            }
        }

        return new Task(taskId, creationTaskRunId, ownerMcId, taskStatus, taskTag, priority, firstStartTime, repeatUntilTime, taskPendingSinceTime, failoverPolicy, cancelPendingOnDispatch, waitWhenAlreadyRunning, workflowId, description, whatIfId, taskRepeatTime, encodedTaskRepeatTime, expiryTime, taskPropertiesComplexType, triggerCardinalTimeStep, dataSource);
    }

    /**
     * Binds the columns that are common to addAll and updateAll, so inserts and updates store them
     * the same way. It leaves the id, owner, workflow and creation columns to the caller.
     */
    private void setModifiableParameters(Task task, ExtendedPreparedStatement ps, long currentDatabaseTime) throws SQLException
    {
        ps.setInt("canRunOnFailover", task.getFailoverPolicy().toInt());
        ps.setInt("cancelPendingOnDispatch", task.isCancelPendingOnDispatch() ? 1 : 0);
        ps.setInt("waitWhenAlreadyRunning", task.isWaitWhenAlreadyRunning() ? 1 : 0);
        ps.setInt("taskPriority", task.getTaskPriority());
        ps.setTimestamp("taskFirstDueTime", task.getTaskFirstDueTime());

        if (task.getTaskRepeatTimeMillis() == 0)
            ps.setNull("taskRepeatTime", Types.INTEGER);
        else
            ps.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000));

        // An unbounded repeat-until time (Long.MAX_VALUE) is stored as NULL, which createMcTask
        // reads back as Long.MAX_VALUE.
        if (task.getTaskRepeatUntilTime() == Long.MAX_VALUE)
            ps.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
        else
            ps.setTimestamp("taskRepeatUntilTime", task.getTaskRepeatUntilTime());
        ps.setString("taskStatus", String.valueOf(task.getTaskStatus()));
        // The same rule as setTaskStatus: only 'P' stamps the pending-since time with the server
        // time.
        if (task.getTaskStatus() == 'P')
            ps.setTimestamp("taskPendingSinceTime", currentDatabaseTime);
        else
            ps.setNull("taskPendingSinceTime", Types.TIMESTAMP);
        ps.setString("taskTag", task.getTaskTag());
        // The expiry time must be a real time, because it is written as a timestamp and never as
        // NULL.
        assert (task.getExpiryTime() != Long.MIN_VALUE);
        ps.setTimestamp("expiryTime", task.getExpiryTime());

        final SimpleEquidistantTimeStep triggerCardinalTimeStep = task.getTriggerCardinalTimeStep();
        // A cardinal time step takes precedence over the plain encoded repeat time. It is written
        // with the "CT_" prefix that createMcTask decodes.
        if (triggerCardinalTimeStep == null)
        {
            ps.setString("encodedTaskRepeatTime", task.getEncodedTaskRepeatTime());
        }
        else
        {
            final String encodedTaskRepeatTime = "CT_" + triggerCardinalTimeStep.getEncoded();
            ps.setString("encodedTaskRepeatTime", encodedTaskRepeatTime);
        }

    }

    /**
     * Inserts every task in one batch and commits once at the end. An empty array does nothing.
     */
    public void addAll(final Task[] tasks) throws Exception
    {
        if (tasks.length == 0)
            return;

        final long currentDatabaseTime = dataSource.getCurrentServerTime();


        final String sql =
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
                "waitWhenAlreadyRunning" + "" +
                ")";

        dataSource.execute(sql, (connection, ps) -> {
            for (Task task : tasks)
            {
                setModifiableParameters(task, ps, currentDatabaseTime);
                ps.setString("ownerMcId", task.getOwnerMcId());
                ps.setString("taskId", task.getTaskId());
                ps.setString("workflowId", task.getWorkflowId());
                ps.setString("creationTaskRunId", task.getCreationTaskRunId());

                TaskPropertiesComplexType taskPropertiesComplexType = task.getTaskProperties();
                // Without properties, whatIfId is always stored as NULL, whatever the task holds.
                if (taskPropertiesComplexType == null)
                {
                    ps.setNull("taskProperties", Types.CLOB);
                    ps.setString("whatIfId", null);
                    ps.setString("description", task.getDescription());
                }
                else
                {
                    try (StringWriter stringWriter = new StringWriter())
                    {
                        // The properties are marshalled to XML text with Castor and stored in the
                        // CLOB column.
                        CastorUtils.marshal(stringWriter, "taskProperties.xml", taskPropertiesComplexType, "taskProperties", "taskProperties.xsd", true);
                        ps.setString("taskProperties", stringWriter.toString());
                    }
                    // The task's whatIfId is resolved against the WhatIfScenarios table on the
                    // same connection as the insert.
                    ps.setString("whatIfId", getGeneratedWhatIfId(connection, task.getWhatIfId()));
                    ps.setString("description", task.getDescription());
                }
                addInsertBatch(ps);
            }
            ps.executeBatch();

            commit(ps);
        });
    }

    /**
     * Resolves a user-defined or internal scenario id to an internal whatIfId, matching
     * case-insensitively. Returns null for null input or when nothing matches.
     */
    static String getGeneratedWhatIfId(ExtendedConnection connection, String whatIfId) throws SQLException
    {
        if (whatIfId == null)
            return null;

        // Loads every scenario row, so the cost grows with the size of the table.
        final MemoryResultSet memoryResultSet = connection.parse("SELECT whatIfId, userDefinedId, creationTime, globalRowId FROM WhatIfScenarios", MemoryResultSet::new);

        memoryResultSet.sort("creationTime", "globalRowId");

        // make a map that stores latest entry
        final Map<String, String> whatIfIdMap = new LinkedHashMap<>();
        // Walks from the last sorted row back to the first (JDBC positions are 1-based), so
        // putIfAbsent keeps the value from the highest-sorted row for each key. For example, if
        // two rows share userDefinedId "A" with whatIfIds w1 and then w2 in sort order, "A" maps
        // to w2.
        for (int i = memoryResultSet.size(); i >= 1; i--)
        {
            memoryResultSet.absolute(i);
            whatIfIdMap.putIfAbsent(memoryResultSet.getString("userDefinedId"), memoryResultSet.getString("whatIfId"));
            // Each internal id also maps to itself, so input that is already an internal id
            // resolves too.
            whatIfIdMap.putIfAbsent(memoryResultSet.getString("whatIfId"), memoryResultSet.getString("whatIfId"));
        }

        // find whatIfId in map
        for (Map.Entry<String, String> entry : whatIfIdMap.entrySet())
        {
            final String key = entry.getKey();
            final String val = entry.getValue();

            // A linear scan is needed because the map is keyed case-sensitively but the match is
            // case-insensitive. Entries are visited in insertion order, which means rows are
            // checked starting from the last in sort order.
            if (TextUtils.equalsIgnoreCase(key, whatIfId))
                return val;
        }

        return null;
    }

    /**
     * Returns non-deleted tasks with this tag that this MC owns or that are failover-capable.
     */
    public Task[] getRunnableTasksForTag(String taskTag, String thisMcId) throws SQLException
    {
        final String sql = SELECT_SQL + "WHERE " +
                "taskTag=? AND taskStatus != 'D' AND (ownerMcId = ? OR canRunOnFailover <> 0)";

        return dataSource.getLocal().parse(sql,
                                           ps -> {
                                               ps.setString("taskTag", taskTag);
                                               ps.setString("ownerMcId", thisMcId);
                                           },
                                           rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false)));
    }

    /**
     * Unlike the tag lookup, this returns only tasks owned by this MC, with no failover ones.
     */
    public Task[] getTasksForWorkflowId(String workflowId, String thisMcId) throws SQLException
    {
        final String sql = SELECT_SQL + "WHERE " +
                "workflowId=? AND taskStatus != 'D' AND ownerMcId = ?";

        return dataSource.getLocal().parse(sql,
                                           ps -> {
                                               ps.setString("workflowId", workflowId);
                                               ps.setString("ownerMcId", thisMcId);
                                           },
                                           rs -> rs.toArray(Task.clasz, rs::error, () -> createMcTask(rs, /*withProperties*/false)));
    }

    /**
     * Reads through the data source's local connection.
     */
    public Reader createTaskPropertiesReader(String taskId) throws Exception
    {
        return dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
                                             ps -> ps.setString("taskId", taskId));
    }

    /**
     * Reads through the caller's connection, so it sees that connection's current transaction
     * state.
     */
    public static Reader createTaskPropertiesReader(ExtendedConnection connection, String taskId) throws Exception
    {
        return connection.getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
                                        ps -> ps.setString("taskId", taskId));
    }

    /**
     * Sets cancelPendingOnDispatch and clears waitWhenAlreadyRunning for each task, whatever the
     * Task objects hold. The two flags are kept mutually exclusive.
     */
    public void setCancelPendingOnDispatch(Task[] tasks) throws SQLException
    {
        if (tasks.length == 0)
            return;

        final String sql =
                "UPDATE Tasks SET " +
                "cancelPendingOnDispatch = ?, " + 
                "waitWhenAlreadyRunning = ? " + 
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            for (Task task : tasks)
            {
                ps.setString("taskId", task.getTaskId());
                ps.setInt("cancelPendingOnDispatch", 1);
                ps.setInt("waitWhenAlreadyRunning", 0);
                addUpdateBatch(ps);
            }

            ps.executeBatch();
            commit(ps);
        });
    }
    
    /**
     * The counterpart of setCancelPendingOnDispatch: sets waitWhenAlreadyRunning and clears
     * cancelPendingOnDispatch.
     */
    public void setWaitWhenAlreadyRunning(Task[] tasks) throws SQLException
    {
        if (tasks.length == 0)
            return;

        final String sql =
                "UPDATE Tasks SET " +
                "cancelPendingOnDispatch = ?, " + 
                "waitWhenAlreadyRunning = ? " + 
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            for (Task task : tasks)
            {
                ps.setString("taskId", task.getTaskId());
                ps.setInt("waitWhenAlreadyRunning", 1);
                ps.setInt("cancelPendingOnDispatch", 0);
                addUpdateBatch(ps);
            }

            ps.executeBatch();
            commit(ps);
        });
    }
    
    /**
     * Sets status 'D' in the database only; the Task objects are not changed.
     */
    public void markAsTerminated(Task[] tasks) throws SQLException
    {
        final String sql =
                "UPDATE Tasks " +
                "SET taskStatus='D' " +
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            for (Task task : tasks)
            {
                ps.setString("taskId", task.getTaskId());
                addUpdateBatch(ps);
            }

            ps.executeBatch();
            commit(ps);
        });
    }

    /**
     * Rewrites all modifiable columns of each task in one batch. Owner, workflow, description,
     * properties and whatIfId stay as inserted.
     */
    public void updateAll(Task[] tasks) throws SQLException
    {
        if (tasks.length == 0)
            return;

        final long currentDatabaseTime = dataSource.getCurrentServerTime();

        final String sql =
                "UPDATE Tasks SET " +
                "canRunOnFailover = ?, " +
                "cancelPendingOnDispatch = ?, " +
                "waitWhenAlreadyRunning = ?, " + 
                "taskPriority = ?, " +
                "taskFirstDueTime = ?, " +
                "taskRepeatTime = ?, " +
                "encodedTaskRepeatTime=?, " +
                "taskRepeatUntilTime=?, " +
                "taskStatus=?, " +
                "taskPendingSinceTime=?, " +
                "taskTag=?, " +
                "expiryTime=? " +
                "WHERE taskId = ?";

        dataSource.execute(sql, ps -> {
            for (Task task : tasks)
            {
                setModifiableParameters(task, ps, currentDatabaseTime);
                ps.setString("taskId", task.getTaskId());
                addUpdateBatch(ps);
            }

            ps.executeBatch();
            commit(ps);
        });
    }
}
