/*
 * Reads and writes rows of the Tasks table for a given owner or task id, turning every selected
 * row into a Task through one shared mapper, createMcTask, fed by one shared column list,
 * SELECT_SQL. Reads run against the local connection of the data source, while the update and
 * insert methods run on the data source itself, bind each task into one batch and commit after
 * executing it. Repeat intervals are stored as whole seconds, and the Task objects hold
 * milliseconds, so writers divide by 1000 and the mapper multiplies back. The pending-task query
 * keeps a single cached result, reused while the table modification time and owner are unchanged.
 */
package nl.ixvodex.fews.common.tables;

import java.io.Reader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.mc.EncodedPartitionSequence;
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
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;

public class TasksTable {
    private final ExtendedDataSource dataSource;
    /**
     * Column list shared by every row-returning query; each caller appends its own WHERE clause,
     * and createMcTask reads exactly these columns by name.
     */
    private static final String SELECT_SQL =
            "SELECT taskId, creationTaskRunId, ownerMcId, taskStatus, taskPriority, " +
                    "taskFirstDueTime, taskRepeatTime, taskPendingSinceTime, taskRepeatUntilTime, " +
                    "encodedTaskRepeatTime, workflowId, whatIfId, encodedPartitionSequence, canRunOnFailover," +
                    " description, taskTag, cancelPendingOnDispatch, waitWhenAlreadyRunning " +
                    "FROM Tasks ";
    /**
     * Holds table modification time, owner id and the rows read for that pair; null until the
     * first getPendingTasks call, and a call for another owner replaces it.
     */
    private TripleBox<Long, String, MemoryResultSet> pendingTasksCache = null;

    public TasksTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Task[] getTasks(String[] taskIds) throws SQLException {
        // Returns early on null or empty input, since building the IN list from no ids would give
        // an empty list.
        if (taskIds == null || taskIds.length == 0) return Task.clasz.emptyArray();
        final List<Task> tasks = new ArrayList<Task>(10);
        // The ids are placed directly into the SQL text as a comma-separated list, so this query
        // binds no parameters.
        final String selectSQL = String.format(SELECT_SQL + "WHERE taskId IN (%s)", SqlUtils.toCommaSeparatedString(taskIds));
        dataSource.getLocal().executeQuery(selectSQL, (ExtendedResultSet rs) -> {
            while (rs.next())
                tasks.add(createMcTask(rs));
        });
        return tasks.toArray(new Task[tasks.size()]);
    }

    public Task getTask(String taskId) throws SQLException {
        return dataSource.getLocal().parseSingleRow(
                SELECT_SQL + " WHERE taskId=?",
                (ExtendedPreparedStatement stmt) -> stmt.setString("taskId", taskId),
                this::createMcTask,
                null
        );
    }

    public Task[] getCurrentlyScheduledTasks(String ownerMcId, long range, boolean reoccurrentOnly, boolean failoverOnly) throws SQLException {
        final List<Task> tasks = new ArrayList<Task>(10);
        final long currentTime = dataSource.getCurrentServerTime();
        StringBuilder sb = new StringBuilder(SELECT_SQL);
        sb.append(" WHERE ");
        // Done tasks ('D') are kept only if modified after currentTime - range; with range 60000 a
        // task finished 30 seconds ago is still returned, one finished two minutes ago is not.
        sb.append("(taskStatus <> 'D' OR modificationTime > ?)");
        if (ownerMcId != null)
            if (failoverOnly)
                sb.append(" AND (ownerMcId = ? OR canRunOnFailover <> 0)");
            else
                sb.append(" AND ownerMcId = ?");
        if (!reoccurrentOnly) sb.append(String.format(" AND (NOT taskRepeatTime IS NULL OR NOT encodedTaskRepeatTime IS NULL)"));
        // Rows come back earliest first due time first, ties broken by repeat time.
        sb.append(" ORDER BY taskFirstDueTime, taskRepeatTime");

        final String selectSQL = sb.toString();
        dataSource.getLocal().executeQuery(selectSQL, (ExtendedPreparedStatement stmt) -> {
            // Parameters are bound by column name rather than by position, so the order of these
            // calls does not matter.
            stmt.setTimestamp("modificationTime", currentTime - range);
            if (ownerMcId != null) stmt.setString("ownerMcId", ownerMcId);
        }, (ExtendedResultSet rs) -> {
            while (rs.next())
                tasks.add(createMcTask(rs));
        });
        return tasks.toArray(new Task[tasks.size()]);
    }

    // an internal cache prevents reads from db when table has not been modified - for performance enhancement
    public Task[] getPendingTasks(String ownerMcId) throws SQLException {
        Arguments.require.notNull(ownerMcId);
        // The modification time is read before the cache check; any change to the table since the
        // cached read makes the cached rows stale.
        long modTime = dataSource.getLocal().getTableModificationTime("Tasks");
        // The field is read once into a local so that time, owner and rows all come from the same
        // cache entry even if another call replaces the field meanwhile.
        TripleBox<Long, String, MemoryResultSet> o = pendingTasksCache;
        if ((o != null)
                && (o.getValue0() == modTime)
                && (o.getValue1().equals(ownerMcId))) {
            MemoryResultSet resultSet = o.getValue2();
            // The cached rows are mapped to fresh Task objects on every hit, so callers never
            // share Task instances through the cache.
            return resultSet.toArray(Task.clasz, resultSet::error, () -> createMcTask(resultSet));
        }
        String selectSQL = SELECT_SQL + " WHERE ownerMcId = ? AND taskStatus = 'P'";
        MemoryResultSet resultSet = dataSource.getLocal()
                .parse(selectSQL,
                        (ExtendedPreparedStatement stmt) -> stmt.setString("ownerMcId", ownerMcId),
                        (ExtendedResultSet rs) -> new MemoryResultSet(rs)
                );

        pendingTasksCache = new TripleBox<>(modTime, ownerMcId, resultSet);
        return resultSet.toArray(Task.clasz, resultSet::error, () -> createMcTask(resultSet));
    }

    public Task[] getRunOnFailoverTasks(String ownerMcId, char[] taskStatus) throws SQLException {
        final List<Task> tasks = new ArrayList<Task>(10);
        // Selects tasks owned by some other owner that allow failover and whose status is one of
        // the given characters; the characters are boxed and written into the SQL as a literal
        // list.
        String selectSQL = SELECT_SQL + " WHERE canRunOnFailover <> 0 AND ownerMcId <> ? AND taskStatus IN (" +
                SqlUtils.toCommaSeparatedString(CharArrayUtils.box(taskStatus)) + ")";

        dataSource.getLocal().executeQuery(selectSQL,
                (ExtendedPreparedStatement stmt) -> stmt.setString("ownerMcId", ownerMcId),
                (ExtendedResultSet rs) -> {
                    while (rs.next()) tasks.add(createMcTask(rs));
                });
        return tasks.toArray(new Task[tasks.size()]);
    }

    public void setTaskStatus(final Task[] tasks) throws SQLException {
        // An empty array returns before any statement is prepared or committed.
        if (tasks.length == 0) return;
        long currentTime = dataSource.getCurrentServerTime();
        String updateSQL = "UPDATE Tasks SET taskStatus = ?, taskPendingSinceTime = ?, taskRepeatTime=?" +
                " WHERE taskId = ?";
        dataSource.execute(updateSQL, (ExtendedPreparedStatement stmt) -> {
            for (Task task : tasks) {
                stmt.setString("taskStatus", String.valueOf(task.getTaskStatus()));
                // Only pending ('P') tasks get a pending-since time, set to the current server
                // time; any other status clears it.
                if (task.getTaskStatus() == 'P')
                    stmt.setTimestamp("taskPendingSinceTime", currentTime);
                else
                    stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);
                stmt.setString("taskId", task.getTaskId());
                // A repeat time of zero means no repetition and is stored as NULL; otherwise
                // milliseconds become whole seconds, e.g. 3600000 becomes 3600, and 1500 becomes
                // 1, read back as 1000.
                if (task.getTaskRepeatTimeMillis() == 0)
                    stmt.setNull("taskRepeatTime", Types.INTEGER);
                else
                    stmt.setInt("taskRepeatTime", Math.toIntExact(task.getTaskRepeatTimeMillis() / 1000));
                // Each task adds one row to the batch; the batch executes and commits once after
                // the loop.
                FewsSqlUtils.addUpdateBatch(stmt);
            }
            stmt.executeBatch();
            FewsSqlUtils.commit(stmt);
        });
    }

    private Task createMcTask(ExtendedResultSet rs) throws SQLException {
        String id = rs.getString("taskId");
        String creationTaskRunId = rs.getString("creationTaskRunId");
        String description = rs.getString("description");
        String taskTag = rs.getString("taskTag");
        // Only the first character of the status column is used as the status code.
        char status = rs.getString("taskStatus").charAt(0);
        int priority = rs.getInt("taskPriority");
        String ownerMcId = rs.getString("ownerMcId");
        String workflowId = rs.getString("workflowId");
        // A NULL repeat time becomes 0, the same value writers store as NULL, so the round trip is
        // stable.
        long taskRepeatTime = rs.getInt("taskRepeatTime", 0);
        // Missing timestamps map to sentinels: Long.MIN_VALUE for pending-since and Long.MAX_VALUE
        // for repeat-until below, matching addAll, which writes NULL for Long.MAX_VALUE.
        long taskPendingSinceTime = rs.getTimeStampAsMillis("taskPendingSinceTime", Long.MIN_VALUE);
        String encodedTaskRepeatTime = rs.getString("encodedTaskRepeatTime");
        long taskFirstDueTime = rs.getTimeStampAsMillis("taskFirstDueTime");
        String encodedPartitionSequence = rs.getString("encodedPartitionSequence");
        long taskRepeatUntilTime = rs.getTimeStampAsMillis("taskRepeatUntilTime", Long.MAX_VALUE);
        FailoverPolicy failoverPolicy = FailoverPolicy.fromCanRunOnFailoverInt(rs.getInt("canRunOnFailover"));
        // Only the exact value 1 counts as true for both flags; writers store 1 or 0.
        boolean cancelPendingOnDispatch = rs.getInt("cancelPendingOnDispatch") == 1;
        boolean waitWhenAlreadyRunning = rs.getInt("waitWhenAlreadyRunning") == 1;
        String whatIfId = rs.getString("whatIfId");
        return new Task(dataSource, id, creationTaskRunId, ownerMcId, status, taskTag,
                EncodedPartitionSequence.forEncodedPartitionSequenceString(encodedPartitionSequence), priority, taskFirstDueTime, taskRepeatUntilTime,
                taskPendingSinceTime, failoverPolicy, cancelPendingOnDispatch, waitWhenAlreadyRunning, workflowId, description, whatIfId,
                taskRepeatTime * 1000, encodedTaskRepeatTime);
    }

    public void addAll(final Task[] mcTasks) throws Exception {
        if (mcTasks.length == 0)
            return;
        // One server time is taken for the whole batch, so all pending tasks inserted together get
        // the same pending-since time.
        final long currentTimeMillis = dataSource.getCurrentServerTime();
        final String insertSql = "INSERT INTO Tasks (taskId, workflowId, description, ownerMcId, canRunOnFailover,"
                + "taskPriority, taskFirstDueTime, taskRepeatTime, taskRepeatUntilTime, taskStatus, taskPendingSinceTime,"
                + "taskTag, whatIfId, creationTaskRunId, taskProperties, expiryTime, encodedTaskRepeatTime, "
                + "encodedPartitionSequence, cancelPendingOnDispatch, waitWhenAlreadyRunning)";
        dataSource.execute(insertSql, (connection, stmt) -> {
            for (Task mcTask : mcTasks) {
                stmt.setString("taskId", mcTask.getTaskId());
                stmt.setString("workflowId", mcTask.getWorkflowId());
                stmt.setString("ownerMcId", mcTask.getOwnerMcId());
                stmt.setInt("canRunOnFailover", mcTask.getFailoverPolicy().toInt());
                stmt.setInt("taskPriority", mcTask.getTaskPriority());
                stmt.setTimestamp("taskFirstDueTime", mcTask.getTaskFirstDueTime());
                if (mcTask.getTaskRepeatTimeMillis() != 0) {
                    stmt.setInt("taskRepeatTime", Math.toIntExact(mcTask.getTaskRepeatTimeMillis() / 1000));
                } else {
                    stmt.setNull("taskRepeatTime", Types.INTEGER);
                }
                // Long.MAX_VALUE marks an unlimited repeat and is stored as NULL, which
                // createMcTask turns back into Long.MAX_VALUE.
                if (mcTask.getTaskRepeatUntilTime() == Long.MAX_VALUE) {
                    stmt.setNull("taskRepeatUntilTime", Types.TIMESTAMP);
                } else {
                    stmt.setTimestamp("taskRepeatUntilTime", mcTask.getTaskRepeatUntilTime());
                }
                stmt.setString("taskStatus", String.valueOf(mcTask.getTaskStatus()));
                if (mcTask.getTaskStatus() == 'P') {
                    stmt.setTimestamp("taskPendingSinceTime", currentTimeMillis);
                } else {
                    stmt.setNull("taskPendingSinceTime", Types.TIMESTAMP);
                }
                stmt.setString("taskTag", mcTask.getTaskTag());
                stmt.setString("creationTaskRunId", mcTask.getCreationTaskRunId());

                TaskPropertiesComplexType taskProperties = mcTask.getTaskProperties();

                // Without task properties the what-if id is always stored as NULL, whatever the
                // task holds.
                if (taskProperties == null) {
                    stmt.setNull("taskProperties", Types.CLOB);
                    stmt.setString("whatIfId", null);
                    stmt.setString("description", mcTask.getDescription());
                } else {
                    try (StringWriter stringWriter = new StringWriter()) {
                        // The properties are marshalled to XML in memory and stored as text in the
                        // CLOB column.
                        CastorUtils.marshal(stringWriter, "taskProperties.xml", taskProperties, "taskProperties", "taskProperties.xsd", false);
                        stmt.setString("taskProperties", stringWriter.toString());
                    }
                    // The task's what-if id is matched against user-defined scenario ids and
                    // replaced by the stored scenario id, using the same connection as the insert.
                    stmt.setString("whatIfId", getGeneratedWhatIfId(connection, mcTask.getWhatIfId()));
                    stmt.setString("description", mcTask.getDescription());
                }

                stmt.setTimestamp("expiryTime", mcTask.getExpiryTime());
                stmt.setString("encodedTaskRepeatTime", mcTask.getEncodedTaskRepeatTime());
                // The NONE sequence is compared by identity and stored as NULL; any other sequence
                // is stored as its encoded string.
                if (mcTask.getEncodedPartitionSequence() == EncodedPartitionSequence.NONE) {
                    stmt.setNull("encodedPartitionSequence", Types.VARCHAR);
                } else {
                    stmt.setString("encodedPartitionSequence", mcTask.getEncodedPartitionSequence().getEncodedString());
                }
                stmt.setInt("cancelPendingOnDispatch", mcTask.isCancelPendingOnDispatch() ? 1 : 0);
                stmt.setInt("waitWhenAlreadyRunning", mcTask.isWaitWhenAlreadyRunning() ? 1 : 0);
                FewsSqlUtils.addInsertBatch(stmt);
            }
            stmt.executeBatch();
            FewsSqlUtils.commit(stmt);
        });
    }

    /**
     * Returns the stored whatIfId of the newest scenario whose userDefinedId equals the given id
     * ignoring case, or null when the input is null or nothing matches.
     */
    static String getGeneratedWhatIfId(ExtendedConnection connection, String whatIfId) throws SQLException {
        if (whatIfId == null) { return null; }

        final String selectSql = "SELECT whatIfId, userDefinedId, creationTime, globalRowId FROM WhatIfScenarios";
        // The whole WhatIfScenarios table is loaded into memory for each call.
        MemoryResultSet memRs = connection.parse(selectSql, MemoryResultSet::new);
        memRs.sort("creationTime", "globalRowId");
        // Rows are sorted by creation time then global row id, and the scan runs from the last row
        // back to row 1 (positions are 1-based), so the latest matching scenario wins.
        for (int i = memRs.size(); i >= 1; i--) { // start from latest what_if scenario
            memRs.absolute(i);
            if (TextUtils.equalsIgnoreCase(memRs.getString("userDefinedId"), whatIfId)) {
                return memRs.getString("whatIfId");
            }
        }
        return null;
    }

    public Task[] getRunnableTasksForTag(String ownerMcId, String tag) throws SQLException {
        final List<Task> tasks = new ArrayList<Task>(10);
        // Returns non-done tasks with this tag that belong to the owner or may run on failover for
        // any owner.
        String selectSQL = SELECT_SQL + " WHERE taskTag=? AND taskStatus != 'D' AND (ownerMcId = ? OR canRunOnFailover <> 0)";
        dataSource.getLocal().executeQuery(selectSQL, (ExtendedPreparedStatement stmt) -> {
            stmt.setString("taskTag", tag);
            stmt.setString("ownerMcId", ownerMcId);
        }, (ExtendedResultSet rs) -> {
            while (rs.next())
                tasks.add(createMcTask(rs));
        });
        return tasks.toArray(new Task[tasks.size()]);
    }

    public Task[] getTasksForWorkflowId(String ownerMcId, String workflowId) throws SQLException {
        final List<Task> tasks = new ArrayList<Task>(10);
        // Unlike the tag lookup, this one is limited to the owner's own tasks, with no failover
        // rows.
        String selectSQL = SELECT_SQL + " WHERE workflowId=? AND taskStatus != 'D' AND ownerMcId = ?";
        dataSource.getLocal().executeQuery(selectSQL, (ExtendedPreparedStatement stmt) -> {
            stmt.setString("workflowId", workflowId);
            stmt.setString("ownerMcId", ownerMcId);
        }, (ExtendedResultSet rs) -> {
            while (rs.next())
                tasks.add(createMcTask(rs));
        });
        return tasks.toArray(new Task[tasks.size()]);
    }

    public boolean isAlreadyScheduled(String ownerMcId, String taskTag) throws SQLException {
        // Counts tasks in any status, done ones included, so a finished task with the same tag and
        // owner still counts as scheduled.
        String selectSQL = "SELECT COUNT(*) AS count FROM Tasks WHERE taskTag=? AND ownerMcId=?";
        return dataSource.getLocal().parseSingleRow(selectSQL, (ExtendedPreparedStatement stmt) -> {
            stmt.setString("taskTag", taskTag);
            stmt.setString("ownerMcId", ownerMcId);
        }, (ExtendedResultSet rs) -> {
            return rs.getInt("count") > 0;
        }, false);
    }

    public Reader createTaskPropertiesReader(String taskId) throws Exception{
        // Reads the properties column stored by addAll as a character stream instead of loading it
        // as one string.
        return dataSource.getLocal().getClobReader("SELECT taskProperties FROM Tasks WHERE taskId = ?",
                (ExtendedPreparedStatement s) -> s.setString("taskId", taskId));
    }

    public void setCancelPendingOnDispatch(final Task[] mcTasks) throws SQLException {

        if (mcTasks.length == 0) { return; }
        String updateSQL = "UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?";
        dataSource.execute(updateSQL, (ExtendedPreparedStatement stmt) -> {
            for (Task mcTask : mcTasks) {
                stmt.setString("taskId", mcTask.getTaskId());
                // The two flags are set as opposites, so marking cancel-on-dispatch always clears
                // wait-when-running for the same tasks.
                stmt.setInt("cancelPendingOnDispatch", 1);
                stmt.setInt("waitWhenAlreadyRunning", 0);
                FewsSqlUtils.addUpdateBatch(stmt);
            }
            stmt.executeBatch();
            FewsSqlUtils.commit(stmt);
        });
    }

    public void setWaitWhenAlreadyRunning(final Task[] mcTasks) throws SQLException {

        if (mcTasks.length == 0) { return; }
        String updateSQL = "UPDATE Tasks SET cancelPendingOnDispatch = ?, waitWhenAlreadyRunning = ? WHERE taskId = ?";
        dataSource.execute(updateSQL, (ExtendedPreparedStatement stmt) -> {
            for (Task mcTask : mcTasks) {
                stmt.setString("taskId", mcTask.getTaskId());
                // Mirror of setCancelPendingOnDispatch on the same statement text:
                // wait-when-running is set and cancel-on-dispatch cleared, so the two never both
                // end up as 1 through these methods.
                stmt.setInt("waitWhenAlreadyRunning", 1);
                stmt.setInt("cancelPendingOnDispatch", 0);
                FewsSqlUtils.addUpdateBatch(stmt);
            }
            stmt.executeBatch();
            FewsSqlUtils.commit(stmt);
        });
    }
}
