/*
 * Mutable record of one task run: the task it belongs to, its fssId and mcId, status, priority and
 * several timestamps, with partition data parsed out of its run id. setTaskRunId splits a
 * decorated id into base run id, partition and partition count, and compareTo depends on those
 * derived fields. equals compares the stored id, status and time fields; priority, completion time
 * and the pending-flush flag take no part.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Defines a mutable view on a task run to be dispatched to a worker
 * and the status of the task run.
 *
 */
public class TaskRun implements Comparable<TaskRun> {
    public static final Clasz<TaskRun> clasz = Clasz.get(TaskRun.class);

    /**
     * Status code groups used to select runs; 'S' and 'P' both count as due, and 'R' together with
     * 'P' counts as running or pending.
     */
    public static char[] STATUS_FINISHED = new char[]{'C', 'F', 'T'};
    public static char[] STATUS_SCHEDULED = new char[]{'S'};
    public static char[] STATUS_RUNNING = new char[]{'R'};
    public static char[] STATUS_RUNNING_OR_PENDING = new char[]{'R', 'P'};
    public static char[] STATUS_PENDING = new char[]{'P'};
    public static char[] STATUS_DUE = new char[]{'S', 'P'};

    private String fssId = null;
    private String mcId = null;
    private String taskRunId = null;
    private String baseTaskRunId = null;
    /**
     * -1 until setTaskRunId derives the partition values from the id; setTaskRunId is the only
     * place they change.
     */
    private int partition = -1;
    private int partitionCount = -1;
    /**
     * -1 until setPriority is called; compareTo treats larger values as more urgent.
     */
    private int priority = -1;
    /**
     * 0 means no status has been set yet, a value that none of the status groups contains.
     */
    private char taskRunStatus = 0;
    private String taskId = null;
    /**
     * Long.MIN_VALUE marks an unset time here and in the other time fields.
     */
    private long scheduledDispatchTime = Long.MIN_VALUE;
    private long expiryTime = Long.MIN_VALUE;
    private boolean terminateRequested = false;

    private long modificationTime = Long.MIN_VALUE;

    private long taskDispatchTime = Long.MIN_VALUE;
    private long completionTime = Long.MIN_VALUE;

    /**
     * One-way flag: markPendingFlush sets it and no method resets it.
     */
    private boolean pendingFlush = false;

    public String getInfo() {
        return taskRunId + " for task " + taskId + " on fssId " + fssId
            + " dispatchTime " + DateUtils.toString(taskDispatchTime)
            + " terminateRequested: " + terminateRequested;
    }

    public String getFssId() {
        return fssId;
    }

    public void setFssId(String fssId) {
        this.fssId = fssId;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getScheduledDispatchTime() {
        return scheduledDispatchTime;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    /**
     * The derived fields are recomputed from the new id each time, so the id must be set before
     * compareTo is used on this run.
     */
    public void setTaskRunId(String taskRunId) {
        this.taskRunId = taskRunId;

        baseTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
        partition = TaskRunIdDecorationUtils.getPartition(taskRunId, baseTaskRunId);
        partitionCount = TaskRunIdDecorationUtils.getPartitionCount(taskRunId, baseTaskRunId);
    }

    public String getBaseTaskRunId() {
        return baseTaskRunId;
    }

    public int getPartition() {
        return partition;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public char getTaskRunStatus() {
        return taskRunStatus;
    }

    public void setTaskRunStatus(char taskRunStatus) {
        this.taskRunStatus = taskRunStatus;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setScheduledDispatchTime(long scheduledDispatchTime) {
        this.scheduledDispatchTime = scheduledDispatchTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Compares task runs.
     * TaskRunComparison rules:
     * 1. compare TaskRun priority (higher priority runs first)
     * 2. compare scheduledDispatchTime (older dispatch time first)
     * 3. compare baseTaskRunId (so all tasks on one line, and order of partitions is kept)
     * 4. compare partition (so order of partitions is kept)
     */
    @Override
    public int compareTo(TaskRun run) {
        // Example of the negation: priorities 2 and 7 give Integer.compare = -1, returned as 1, so
        // the priority-7 run comes first.
        final int priorityCompare = Integer.compare(priority, run.priority);
        if (priorityCompare != 0)
            return -priorityCompare;

        final int scheduledDispatchCompare = Long.compare(scheduledDispatchTime, run.scheduledDispatchTime);
        if (scheduledDispatchCompare != 0)
            return scheduledDispatchCompare;

        // baseTaskRunId is null until setTaskRunId has run, and this call would then throw
        // NullPointerException.
        final int baseIdCompare = baseTaskRunId.compareTo(run.baseTaskRunId);
        if (baseIdCompare != 0)
            return baseIdCompare;

        return Integer.compare(partition, run.partition);
    }

    public void setTerminateRequested(boolean terminateRequested) {
        this.terminateRequested = terminateRequested;
    }

    public boolean isTerminateRequested() {
        return terminateRequested;
    }

    public void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TaskRun run = (TaskRun) o;

        // Mutable status and time fields take part, so equality and the hash change whenever one
        // of them is updated; a run should not be changed while it is held in a hash-based set or
        // used as a map key.
        return taskRunStatus == run.taskRunStatus &&
                scheduledDispatchTime == run.scheduledDispatchTime &&
                taskDispatchTime == run.taskDispatchTime &&
                expiryTime == run.expiryTime &&
                terminateRequested == run.terminateRequested &&
                modificationTime == run.modificationTime &&
                TextUtils.equals(fssId, run.fssId) &&
                TextUtils.equals(mcId, run.mcId) &&
                TextUtils.equals(taskRunId, run.taskRunId) &&
                TextUtils.equals(taskId, run.taskId);
    }

    /**
     * Hashes only the primitive fields that equals compares, so equal runs always share a hash.
     */
    @Override
    public int hashCode() {
        int result = taskRunStatus;
        result = 31 * result + Long.hashCode(scheduledDispatchTime);
        result = 31 * result + Long.hashCode(taskDispatchTime);
        result = 31 * result + Long.hashCode(expiryTime);
        result = 31 * result + Boolean.hashCode(terminateRequested);
        result = 31 * result + Long.hashCode(modificationTime);
        return result;
    }

    public void setTaskDispatchTime(long taskDispatchTime) {
        this.taskDispatchTime = taskDispatchTime;
    }

    public long getTaskDispatchTime() {
        return taskDispatchTime;
    }

    public long getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(long completionTime) {
        this.completionTime = completionTime;
    }

    public void markPendingFlush() {
        pendingFlush = true;
    }

    public boolean isPendingFlush() {
        return pendingFlush;
    }
}
