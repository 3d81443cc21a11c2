/*
 * Holds the settings of one scheduled task, including status and priority codes, and derives
 * display text and the next due time from them. The constructors set most fields; repeatTime and
 * tableIndex also have setters. getNextDueTime combines firstDueTime, repeatTime and
 * pendingSinceTime, and scales repeatTime by 1000 before adding it to the other times.
 */
package nl.ixvodex.fews.util.tables;

public class TaskData
{
    private String taskId;
    private String workflowId;
    private String description;
    private String ownerMCId;
    private boolean runOnFailover;
    private int taskPriority;
    private long firstDueTime;
    private long repeatTime;
    private long repeatUntilTime;
    private long pendingSinceTime;
    private String taskStatus;
    private String creatorTaskRunId;
    private long creationTime;
    private String whatIfScenarioId;
    private int tableIndex;

    /**
     * Codes stored in taskPriority and taskStatus; renderTaskPriority and renderTaskStatus turn
     * them into display words.
     */
    public final static int PRIORITY_NORMAL = 0;
    public final static int PRIORITY_HIGH = 1;
    public final static String STATUS_PENDING = "P";
    public final static String STATUS_SUSPENDED = "S";
    public final static String STATUS_DEAD = "D";


    public TaskData(final String taskId,
                    final String workflowId,
                    final String description,
                    final String taskStatus,
                    final int taskPriority,
                    final String ownerMCId,
                    final boolean runOnFailover,
                    final long firstDueTime,
                    final long repeatTime,
                    final long repeatUntilTime,
                    final long pendingSinceTime,
                    final String whatIfScenarioId)
    {
        this.taskId = taskId;
        this.workflowId = workflowId;
        this.description = description;
        this.ownerMCId = ownerMCId;
        this.runOnFailover = runOnFailover;
        this.taskPriority = taskPriority;
        this.firstDueTime = firstDueTime;
        this.repeatTime = repeatTime;
        this.repeatUntilTime = repeatUntilTime;
        this.pendingSinceTime = pendingSinceTime;
        this.taskStatus = taskStatus;
        this.whatIfScenarioId = whatIfScenarioId;
    }

    /**
     * Same as the full constructor, with the what-if scenario id left null.
     */
    public TaskData(final String taskId,
                    final String workflowId,
                    final String description,
                    final String taskStatus,
                    final int taskPriority,
                    final String ownerMCId,
                    final boolean runOnFailover,
                    final long firstDueTime,
                    final long repeatTime,
                    final long repeatUntilTime,
                    final long pendingSinceTime)
    {
        this(taskId, workflowId, description, taskStatus, taskPriority, ownerMCId, runOnFailover, firstDueTime, repeatTime, repeatUntilTime, pendingSinceTime, null);
    }

    /**
     * The result is recomputed on every call, so setRepeatTime affects it at once; repeatUntilTime
     * plays no part here.
     */
    public long getNextDueTime()
    {
        // A repeatTime of 0 means a single run at firstDueTime.
        if (repeatTime == 0)
        {
            return firstDueTime;
        }
        else
        {
            // When nothing is pending (0), or the task has been pending since before its first due
            // time, the first due time is still the next one.
            if (pendingSinceTime == 0 || pendingSinceTime <= firstDueTime)
            {
                return firstDueTime;
            }
            else
            {
                // The division is done on longs, so it already truncates and Math.ceil receives a
                // whole number. Example: firstDueTime 1,000,000, repeatTime 60 (period 60,000) and
                // pendingSinceTime 1,150,000 give 150,000 / 60,000 = 2. The next line then gives
                // 1,000,000 + 60,000 × 3 = 1,180,000.
                double count = Math.ceil((pendingSinceTime - firstDueTime) / (1000L * repeatTime));
                double nextDueTime = firstDueTime + (1000L * repeatTime) * (count + 1);
                return (long) nextDueTime;
            }
        }
    }

    /**
     * Any value other than PRIORITY_HIGH, including unknown ones, renders as "Normal".
     */
    public String renderTaskPriority()
    {
        final String priority;
        switch (taskPriority)
        {
            case PRIORITY_NORMAL:
                priority = "Normal";
                break;
            case PRIORITY_HIGH:
                priority = "High";
                break;
            default:
                priority = "Normal";
                break;
        }
        return priority;
    }

    public String renderTaskStatus()
    {
        // Codes are compared ignoring case, so "s" also renders as "Suspended"; any code other
        // than the three listed gives "Unknown".
        if (taskStatus.equalsIgnoreCase(STATUS_SUSPENDED))
        {
            return "Suspended";
        }
        if (taskStatus.equalsIgnoreCase(STATUS_PENDING))
        {
            return "Pending";
        }
        if (taskStatus.equalsIgnoreCase(STATUS_DEAD))
        {
            return "Dead";
        }

        return "Unknown";
    }


    public long getCreationTime()
    {
        return creationTime;
    }

    public String getCreatorTaskRunId()
    {
        return creatorTaskRunId;
    }

    public String getDescription()
    {
        return description;
    }

    public long getFirstDueTime()
    {
        return firstDueTime;
    }

    public String getOwnerMCId()
    {
        return ownerMCId;
    }

    public long getPendingSinceTime()
    {
        return pendingSinceTime;
    }

    public long getRepeatTime()
    {
        return repeatTime;
    }

    public long getRepeatUntilTime()
    {
        return repeatUntilTime;
    }

    public boolean isRunOnFailover()
    {
        return runOnFailover;
    }

    public String getTaskId()
    {
        return taskId;
    }

    public int getTaskPriority()
    {
        return taskPriority;
    }

    public String getTaskStatus()
    {
        return taskStatus;
    }

    public String getWorkflowId()
    {
        return workflowId;
    }

    public String getWhatIfScenarioId()
    {
        return whatIfScenarioId;
    }


    public void setRepeatTime(final long repeatTime)
    {
        this.repeatTime = repeatTime;
    }

    public int getTableIndex()
    {
        return tableIndex;
    }

    /**
     * Stores a position supplied by the caller; nothing in this class reads it except
     * getTableIndex.
     */
    public void setTableIndex(final int index)
    {
        this.tableIndex = index;
    }
}
