/*
 * Holds one task run's identifiers, dispatch details and raw status code, all set only by the
 * constructors, and turns the status code into a display label. The longer constructor also fills
 * in the workflow id and description, which default to empty strings when null or omitted. The
 * shorter constructor rejects null for every required argument except taskDispatchFSSId.
 */
package nl.ixvodex.fews.system.data.tables;

public class TaskRunData
{
    private String taskRunId;
    private String taskId;

    private String taskDispatchMCId;
    private String taskDispatchFSSId;

    private long taskDispatchTime;

    private String taskRunStatus;
    private long scheduledDispatchTime;
    private String taskDescription = "";
    private String taskWorkflowId = "";

    /**
     * These are the letters that renderTaskRunStatus tests with endsWith, so a longer code that
     * ends in "C" also renders as completed.
     */
    public static final String STATUS_COMPLETED = "C";
    public static final String STATUS_FAILED = "F";
    public static final String STATUS_RUNNING = "R";
    public static final String STATUS_TERMINATED = "T";
    public static final String STATUS_PENDING = "P";

    public TaskRunData(String taskRunId, String taskId, String taskDispatchMCId, String taskDispatchFSSId,
        long taskDispatchTime, String taskRunStatus, long scheduledDispatchTime, String taskWorkflowId, String taskDescription)
    {
        // The shorter constructor runs its null checks first, so a null taskRunId fails before the
        // workflow id or description are looked at.
        this(taskRunId, taskId, taskDispatchMCId, taskDispatchFSSId, taskDispatchTime, taskRunStatus, scheduledDispatchTime);
        if (taskWorkflowId != null)
        {
            this.taskWorkflowId = taskWorkflowId;
        }
        if (taskDescription != null)
        {
            this.taskDescription = taskDescription;
        }
    }

    public TaskRunData(String taskRunId, String taskId, String taskDispatchMCId, String taskDispatchFSSId,
        long taskDispatchTime, String taskRunStatus, long scheduledDispatchTime)
    {
        // taskDispatchFSSId is not checked and may be null; renderTaskRunStatus treats a null or
        // blank value like a pending run.
        if (taskRunId == null)
        {
            throw new IllegalArgumentException("Argument taskRunId is null");
        }

        if (taskId == null)
        {
            throw new IllegalArgumentException("Argument taskId is null");
        }

        if (taskDispatchMCId == null)
        {
            throw new IllegalArgumentException("Argument taskDispatchMCId is null");
        }

        if (taskRunStatus == null)
        {
            throw new IllegalArgumentException("Argument taskRunStatus is null");
        }

        this.taskRunId = taskRunId;

        this.taskId = taskId;

        this.taskDispatchMCId = taskDispatchMCId;
        this.taskDispatchFSSId = taskDispatchFSSId;

        this.taskDispatchTime = taskDispatchTime;

        this.taskRunStatus = taskRunStatus;
        this.scheduledDispatchTime = scheduledDispatchTime;
    }

    /**
     * Checks the last character in the order C, F, R, T, P and falls back to "Unknown" for any
     * other code, including an empty string.
     */
    public String renderTaskRunStatus()
    {
        if (taskRunStatus.endsWith("C"))
        {
            return "Completed";
        }
        else if (taskRunStatus.endsWith("F"))
        {
            return "Failed";
        }
        else if (taskRunStatus.endsWith("R"))
        {

            // A running status older than one day (86,400,000 ms, within int range) shows as
            // "Unknown". For example, a run dispatched 25 hours ago with code "R" renders as
            // Unknown whatever its FSS id.
            if (taskDispatchTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24)
            {
                return "Unknown";
            }

            // A running status without a non-blank FSS id renders as "Pending"; with one, it
            // renders as "Running".
            if (taskDispatchFSSId == null || taskDispatchFSSId.trim().length() < 1)
            {
                return "Pending";
            }

            return "Running";
        }
        else if (taskRunStatus.endsWith("T"))
        {
            return "Terminated";
        }
        else if (taskRunStatus.endsWith("P"))
        {
            return "Pending";
        }

        return "Unknown";
    }

    public long getScheduledDispatchTime()
    {
        return scheduledDispatchTime;
    }

    public String getTaskDispatchFSSId()
    {
        return taskDispatchFSSId;
    }

    public String getTaskDispatchMCId()
    {
        return taskDispatchMCId;
    }

    public long getTaskDispatchTime()
    {
        return taskDispatchTime;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    public String getTaskRunStatus()
    {
        return taskRunStatus;
    }

    public String getTaskDescription()
    {
        return taskDescription;
    }

    public String getTaskWorkflowId()
    {
        return taskWorkflowId;
    }
}
