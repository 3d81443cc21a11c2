/*
 * Form holding the details of one task run and turning them into a TaskRunsData row. Every detail
 * getter except getTaskRunId first checks that a task run id is present and throws
 * IllegalStateException otherwise. The form is therefore readable only after the constructor or
 * setTaskRunId has given it a non-null id. getTaskRunData reads through those guarded getters and
 * adds the dispatching FSS's host name and directory, looked up in the map given at construction.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.Map;

import nl.ixvodex.util.ObjectUtils;

public final class TaskRunForm extends AIForm
{
    private static final long serialVersionUID = 1590749189072702511L;

    /**
     * These initial values are always replaced, since the only constructor assigns every one of
     * these fields.
     */
    private String taskRunId = null;
    private String taskId = null;
    private String taskDispatchFssId = null;
    private long taskDispatchTime = Long.MIN_VALUE;
    private String workflowId = null;
    private String mcId = null;
    /**
     * Maps an FSS id to its status data; only getTaskRunData reads it, keyed by the dispatch FSS
     * id.
     */
    private final Map<String,FssSystemStatusData> fssMap;
    private String description = null;
    private String taskRunStatus = null;
    private long taskRunCompletionTime = Long.MIN_VALUE;
    private long scheduledDispatchTime = Long.MIN_VALUE;

    public TaskRunForm(String taskRunId, String taskId, String taskDispatchFssId,
        long taskDispatchTime, String workflowId, String mcId,
        String description, String taskRunStatus, long taskRunCompletionTime,
        long scheduledDispatchTime, Map<String,FssSystemStatusData> fssMap)
    {
        this.taskRunId = taskRunId;
        this.taskId = taskId;
        this.taskDispatchFssId = taskDispatchFssId;
        this.taskDispatchTime = taskDispatchTime;
        this.workflowId = workflowId;
        this.mcId = mcId;
        this.description = description;
        this.taskRunStatus = taskRunStatus;
        this.taskRunCompletionTime = taskRunCompletionTime;
        this.scheduledDispatchTime = scheduledDispatchTime;
        this.fssMap = ObjectUtils.unsafe(fssMap);
    }

    /**
     * A null task run id means no run is being viewed; this is the guard every detail getter
     * checks.
     */
    public boolean isViewingTaskRun()
    {
        return taskRunId != null;
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    /**
     * Setting null here makes every guarded getter, and getTaskRunData, throw from then on.
     */
    public void setTaskRunId(String taskRunId)
    {
        this.taskRunId = taskRunId;
    }

    public String getDescription()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return description;
    }
    
    public String getDispatchFssId()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return taskDispatchFssId;
    }

    /**
     * Boxes the primitive field, so the result is never null even when the caller passed
     * Long.MIN_VALUE.
     */
    public Long getDispatchTime()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return taskDispatchTime;
    }

    public long getScheduledDispatchTime()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return scheduledDispatchTime;
    }
    
    /**
     * Returns the stored completion time, not a duration; TaskRunsData derives the run length from
     * it and the dispatch time.
     */
    public Long getRunTime()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return taskRunCompletionTime;
    }

    public String getTaskId()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return taskId;
    }

    public String getWorkflowId()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return workflowId;
    }

    public String getMcId()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return mcId;
    }

    public String getTaskRunStatus()
    {
        if(!isViewingTaskRun())
            throw new IllegalStateException("Task run has not yet been created");
        return taskRunStatus;
    }

    /**
     * Throws IllegalStateException when no task run id is set, because getDispatchFssId is
     * guarded.
     */
    public TaskRunsData getTaskRunData()
    {
        FssSystemStatusData fssData = fssMap.get(getDispatchFssId());
        String hostName = null;
        String directory = null;
        // A dispatch FSS id absent from the map leaves host name and directory null instead of
        // failing.
        if(fssData!=null)
        {
            hostName = fssData.getHostName();
            directory = fssData.getDirectory();
        }
        // Argument order matches the TaskRunsData constructor, where status comes before host name
        // and directory.
        return new TaskRunsData(taskRunId, getTaskId(), getDescription(), getWorkflowId(),
            getScheduledDispatchTime(), getDispatchTime(), getRunTime(), getDispatchFssId(),
            getTaskRunStatus(), hostName, directory);
    }
}
