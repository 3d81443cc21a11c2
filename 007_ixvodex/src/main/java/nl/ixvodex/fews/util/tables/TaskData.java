/*
 * Holds one Tasks-table row as a scheduling record: ids, owner, failover policy, priority, status
 * letter and millisecond times. The constructor decodes the optional encoded time step once, so
 * later reads share the decoded TimeStep. getNextDueTime hands the first due time, pending-since
 * time, repeat interval and time step to TaskUtils along with the current clock. The render
 * methods turn the stored priority int and status letter into display text. Only repeatTimeMillis
 * can change after construction.
 */
package nl.ixvodex.fews.util.tables;

import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.util.TaskUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class TaskData {

	/**
	 * Element type handed to ExtendedResultSet.toArray when TasksTableUtils builds TaskData
	 * arrays.
	 */
	public static final Clasz<TaskData> clasz = Clasz.get(TaskData.class);
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_HIGH = 1;

    /**
     * Same one-letter codes that TasksTableUtils writes to the taskStatus column and that
     * renderTaskStatus decodes.
     */
    public static final String STATUS_PENDING = "P";
    public static final String STATUS_SUSPENDED = "S";
    public static final String STATUS_DEAD = "D";

    private final String taskId;
    private final String workflowId;
    private final String description;
    private final String ownerMCId;

    private final FailoverPolicy failoverPolicy;

    private final int taskPriority;

    private final long firstDueTime;
    /**
     * Only mutable field; TasksTableUtils.readRow fills it as stored seconds times 1000, so 3600
     * becomes 3_600_000.
     */
    private long repeatTimeMillis;
    private final long repeatUntilTime;

    private final long pendingSinceTime;
    
    private final String taskStatus;
    private final String whatIfScenarioId;
    private final String taskTag;
    private final TimeStep timeStep;

    public TaskData(String taskId,
                    String workflowId,
                    String description,
                    String taskStatus,
                    int taskPriority,
                    String ownerMCId,
                    FailoverPolicy failoverPolicy,
                    long firstDueTime,
                    long repeatTimeMillis,
                    String encodedTimeStep,
                    long repeatUntilTime,
                    long pendingSinceTime,
                    String taskTag,
                    String whatIfScenarioId) {
        this.taskId = taskId;
        this.workflowId = workflowId;
        this.description = description;
        this.ownerMCId = ownerMCId;
        this.failoverPolicy = failoverPolicy;
        this.taskPriority = taskPriority;
        this.firstDueTime = firstDueTime;
        this.repeatTimeMillis = repeatTimeMillis;
        // Decoding happens once here; a null encoded step leaves timeStep null instead of calling
        // the decoder.
        this.timeStep = encodedTimeStep == null ? null : TimeStepUtils.decode(encodedTimeStep);
        this.repeatUntilTime = repeatUntilTime;
        this.pendingSinceTime = pendingSinceTime;
        this.taskStatus = taskStatus;
        this.taskTag = taskTag;
        this.whatIfScenarioId = whatIfScenarioId;
    }

    /**
     * Depends on System.currentTimeMillis, so two calls on the same object can return different
     * times.
     */
    public long getNextDueTime() {
        return TaskUtils.getNextDueTime(System.currentTimeMillis(), firstDueTime, pendingSinceTime, repeatTimeMillis, timeStep);
    }

    public String renderTaskPriority(){
        String priorityName;
        // Values other than PRIORITY_HIGH fall back to "Normal", so PRIORITY_NORMAL and any
        // unknown int render alike.
        switch (taskPriority) {
            case PRIORITY_HIGH: priorityName = "High"; break;
            case PRIORITY_NORMAL: priorityName = "Normal"; break;
            default: priorityName = "Normal"; }
        return priorityName;
    }

    public String renderTaskStatus(){
        // Matching ignores case, so "p" renders as "Pending"; a null taskStatus makes the first
        // equalsIgnoreCase call throw NullPointerException.
        if (taskStatus.equalsIgnoreCase("S"))
            return "Suspended";
        else if (taskStatus.equalsIgnoreCase("P")){
            return "Pending";
        } else if (taskStatus.equalsIgnoreCase("D")){
            return "Dead";
        }else {
            return "Unknown";
        }
    }

    public String getDescription() {
        return description;
    }

    public long getFirstDueTime() {
        return firstDueTime;
    }

    public String getOwnerMCId() {
        return ownerMCId;
    }

    public long getPendingSinceTime() {
        return pendingSinceTime;
    }

    public long getRepeatTimeMillis() {
        return repeatTimeMillis;
    }

    public long getRepeatUntilTime() {
		return repeatUntilTime;
	}

    public FailoverPolicy getFailoverPolicy() {
        return failoverPolicy;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskPriority() {
        return taskPriority;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

	public String getWorkflowId() {
        return workflowId;
    }

    public String getWhatIfScenarioId() {
        return whatIfScenarioId;
    }

    /**
     * Changes only this in-memory object; the table is updated separately through
     * TasksTableUtils.setRepeatTime.
     */
    public void setRepeatTimeMillis(long repeatTime) {
        this.repeatTimeMillis = repeatTime;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }

    public String getTaskTag() { return taskTag; }
}
