/*
 * Immutable row of task run details, as built by TaskRunForm.getTaskRunData. The scheduled and
 * dispatch time getters treat 0 the same as null and report both as no value. getRunTime derives
 * the duration from the dispatch and completion times instead of storing it.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class TaskRunsData
{
    private final String taskRunId;
    private final String taskId;
    private final String description;
    private final String workflowId;
    private final Long scheduledDispatchTime;
    private final Long taskDispatchTime;
    private final Long completionTime;
    private final String fssId;
    private final String fssHostName;
    private final String fssDirectory;
    private final String status;

    public TaskRunsData(String taskRunId, String taskId, String description, String workflowId,
        Long scheduledDispatchTime, Long taskDispatchTime, Long completionTime, String fssId,
        String status, String fssHostName, String fssDirectory)
    {
        this.taskRunId = taskRunId;
        this.taskId = taskId;
        this.description = description;
        this.workflowId = workflowId;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.taskDispatchTime = taskDispatchTime;
        this.completionTime = completionTime;
        this.fssId = fssId;
        this.fssHostName = fssHostName;
        this.fssDirectory = fssDirectory;
        this.status = status;
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public String getDescription()
    {
        return description;
    }

    public String getWorkflowId()
    {
        return workflowId;
    }

    /**
     * Returns null for a missing or zero time, so callers need to test only for null.
     */
    public Long getScheduledDispatchTime()
    {
        return scheduledDispatchTime==null || scheduledDispatchTime==0 ? null : scheduledDispatchTime;
    }
    
    public Long getTaskDispatchTime()
    {
        return taskDispatchTime==null || taskDispatchTime==0 ? null : taskDispatchTime;
    }

    /**
     * Duration is completion minus dispatch: dispatch 1000 and completion 4500 give 3500. It
     * returns null when either time is missing or dispatch comes after completion, so it never
     * returns a negative length.
     */
    public Long getRunTime()
    {
        if(taskDispatchTime==null || completionTime==null || taskDispatchTime > completionTime)
            return null;
        return completionTime - taskDispatchTime;
    }

    public Long getCompletionTime()  { return completionTime; }
    public String getFssId()  { return fssId; }
    public String getFssHostName()  { return fssHostName; }
    public String getFssDirectory()  { return fssDirectory; }
    public String getStatus()  { return status; }

    /**
     * Leaves every field null; being private, it can only be reached from inside the class or
     * through reflection.
     */
    @SuppressWarnings("unused")
    private TaskRunsData()
    {
        taskRunId = null;
        taskId = null;
        description = null;
        workflowId = null;
        scheduledDispatchTime = null;
        taskDispatchTime = null;
        completionTime = null;
        fssId = null;
        fssHostName = null;
        fssDirectory = null;
        status = null;
    }
}
