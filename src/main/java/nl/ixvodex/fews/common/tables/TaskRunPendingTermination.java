/*
 * Immutable holder for a global row id, a task id and a task run id, all set in the constructor
 * and read through getters. No argument is checked, so either id string may be null.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Clasz;

public final class TaskRunPendingTermination {
    /**
     * Shared Clasz handle for this type, created once when the class loads.
     */
    public static final Clasz<TaskRunPendingTermination> clasz = Clasz.get(TaskRunPendingTermination.class);
    private final long globalRowId;
    private final String taskId;
    private final String taskRunId;

    public TaskRunPendingTermination(long globalRowId, String taskId, String taskRunId) {
        this.globalRowId = globalRowId;
        this.taskId = taskId;
        this.taskRunId = taskRunId;
    }

    public long getGlobalRowId() {
        return globalRowId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskRunId() {
        return taskRunId;
    }
}
