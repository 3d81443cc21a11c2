/*
 * Holds the mutable state of one run of a task, filled field by field through setters. Until set,
 * the times stay at Long.MIN_VALUE, the partition fields at -1 and the status at 0. Setting the
 * run id also splits it into a base id and partition numbers, which the ordering relies on. Runs
 * sort by priority, scheduled dispatch time, base id and partition. Equality compares the status,
 * the dispatch, expiry and modification times, the terminate flag and the id strings.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

public final class TaskRun implements Comparable<TaskRun> {

    public static final Clasz<TaskRun> clasz = Clasz.get(TaskRun.class);

    private String fssId = null;
    private String mcId = null;
    private String taskRunId = null;
    private String baseTaskRunId = null;
    private short partition = -1;
    private short partitionCount = -1;
    private int priority = -1;
    private char taskRunStatus = 0;
    private String taskId = null;
    private long scheduledDispatchTime = Long.MIN_VALUE;
    private long time0 = Long.MIN_VALUE;
    private long expiryTime = Long.MIN_VALUE;
    private boolean terminateRequested = false;
    private long modificationTime = Long.MIN_VALUE;
    private long taskDispatchTime = Long.MIN_VALUE;
    private long completionTime = Long.MIN_VALUE;
    private boolean pendingFlush = false;

    /**
     * Builds a one-line description for log messages from the ids, the formatted dispatch time and
     * the terminate flag.
     */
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
     * Derives the base id, partition and partition count from the decorated run id and keeps them
     * in step with it; those fields have no setters of their own, so this is the only way they
     * change.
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

    public long getTime0() {
        return time0;
    }

    public void setTime0(long time0) {
        this.time0 = time0;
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
     * Higher priority sorts first, then the earlier scheduled dispatch, then the base id, then the
     * partition, so the partitions of one run stay together in partition order. For example,
     * partitions 0 and 1 of the same base id, with equal priority and time, sort 0 then 1. Both
     * runs need setTaskRunId called first, since baseTaskRunId is dereferenced.
     */
    public int compareTo(TaskRun o) {
        int compare = Integer.compare(priority, o.priority);
        if (compare != 0) return -compare;
        int scheduledDispatchTimeCompare = Long.compare(scheduledDispatchTime, o.scheduledDispatchTime);
        if (scheduledDispatchTimeCompare != 0) return scheduledDispatchTimeCompare;
        int baseTaskRunIdCompare = baseTaskRunId.compareTo(o.baseTaskRunId);
        if (baseTaskRunIdCompare != 0) return baseTaskRunIdCompare;
        return Integer.compare(partition, o.partition);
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

    /**
     * Compares the status, the scheduled and actual dispatch times, the expiry and modification
     * times, the terminate flag and the four id strings. Priority, time0, completion time, the
     * partitions and the flush flag are left out.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskRun taskRun = (TaskRun) o;
        return taskRunStatus == taskRun.taskRunStatus &&
                scheduledDispatchTime == taskRun.scheduledDispatchTime &&
                taskDispatchTime == taskRun.taskDispatchTime &&
                expiryTime == taskRun.expiryTime &&
                terminateRequested == taskRun.terminateRequested &&
                modificationTime == taskRun.modificationTime &&
                TextUtils.equals(fssId, taskRun.fssId) &&
                TextUtils.equals(mcId, taskRun.mcId) &&
                TextUtils.equals(taskRunId, taskRun.taskRunId) &&
                TextUtils.equals(taskId, taskRun.taskId);
    }

    /**
     * Hashes only taskId, which equals also compares, so equal runs share a hash; taskId must be
     * set before the run is hashed.
     */
    public int hashCode() {
        return taskId.hashCode();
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

    /**
     * One-way flag: no method here clears it.
     */
    public void markPendingFlush() {
        this.pendingFlush = true;
    }

    public boolean isPendingFlush() {
        return pendingFlush;
    }
}
