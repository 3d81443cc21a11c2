/*
 * Holds one run of a task as a mutable bean: ids, a status code, dispatch, expiry and modification
 * times, a partition sequence status and a terminate flag, all filled through setters. compareTo
 * groups runs by the task id before its first underscore, then by the text after it, then by
 * partition sequence status. It then compares run ids, reading numeric partition and sequence
 * parts when both ids carry them. equals compares every field, while hashCode uses only the
 * non-string fields, which is still consistent with equals.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import java.util.Objects;

public class TaskRun implements Comparable<TaskRun> {
    public static final Clasz<TaskRun> clasz = Clasz.get(TaskRun[]::new);

    public static char[] STATUS_FINISHED = new char[]{'C', 'F', 'T'};
    public static char[] STATUS_SCHEDULED = new char[]{'S'};
    public static char[] STATUS_RUNNING = new char[]{'R'};
    public static char[] STATUS_PENDING = new char[]{'P'};
    /**
     * Combines the codes of STATUS_SCHEDULED and STATUS_PENDING.
     */
    public static char[] STATUS_DUE = new char[]{'S', 'P'};

    private String fssId = null;
    private String mcId = null;
    private String taskRunId = null;
    /**
     * The null character marks a status that has not been set yet.
     */
    private char taskRunStatus = '\0';
    private String taskId = null;
    private long scheduledDispatchTime = Long.MIN_VALUE;
    private long expiryTime = Long.MIN_VALUE;
    private PartitionSequenceStatus partitionSequenceStatus = PartitionSequenceStatus.RUN;
    private boolean terminateRequested = false;
    private long modificationTime = Long.MIN_VALUE;
    private long taskDispatchTime = Long.MIN_VALUE;

    /**
     * Builds a one-line summary; the dispatch time is formatted through DateUtils.
     */
    public String getInfo() {
        return taskRunId + " for task " + taskId + " on fssId " + fssId + " dispatchTime " + DateUtils.toString(taskDispatchTime) +
                " terminateRequested: " + terminateRequested + " partitionSequenceStatus: " + partitionSequenceStatus;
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

    public void setTaskRunId(String runId) {
        this.taskRunId = runId;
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

    public void setPartitionSequenceStatus(PartitionSequenceStatus partitionSequenceStatus) {
        this.partitionSequenceStatus = partitionSequenceStatus;
    }

    public PartitionSequenceStatus getPartitionSequenceStatus() {
        return partitionSequenceStatus;
    }

    /**
     * Both runs need non-null task and run ids, otherwise indexOf throws a NullPointerException.
     * The suffixes after the underscore compare as strings, so "abc_10" sorts before "abc_2".
     */
    public int compareTo(TaskRun other) {
        String thisTaskId = this.taskId;
        String otherTaskId = other.taskId;
        int thisUnderScore = thisTaskId.indexOf('_');
        int otherUnderScore = otherTaskId.indexOf('_');

        int nameComparison = (thisUnderScore == -1 ? thisTaskId : thisTaskId.substring(0, thisUnderScore)).compareTo((otherUnderScore == -1 ? otherTaskId : otherTaskId.substring(0, otherUnderScore)));

        if (nameComparison != 0) {
            return nameComparison;
        }
        if (nameComparison == 0) {
            String taskEnsemblePart = thisUnderScore == -1 ? "" : thisTaskId.substring(thisUnderScore + 1);
            String otherEnsemblePart = otherUnderScore == -1 ? "" : otherTaskId.substring(otherUnderScore + 1);
            int ensembleComparison = taskEnsemblePart.compareTo(otherEnsemblePart);
            if (ensembleComparison != 0) {
                return ensembleComparison;
            }
        }
        // Enum comparison follows the declaration order of PartitionSequenceStatus.
        int statusComparison = partitionSequenceStatus.compareTo(other.partitionSequenceStatus);
        if (statusComparison != 0) {
            return statusComparison;
        }
        return compareDecoratedTaskRunId(this.taskRunId, other.taskRunId);
    }

    /**
     * Compares partition and sequence numerically when both ids contain '$' and '/'. For example,
     * "r$2/5" versus "r$10/1" gives 2 - 10 = -8, so the first sorts earlier, whereas plain string
     * order would put "$10" first. Any other shape falls back to string comparison.
     */
    private static int compareDecoratedTaskRunId(String taskRunId, String otherTaskRunId) {
        int dollarSign = taskRunId.indexOf('$');
        int otherDollarSign = otherTaskRunId.indexOf('$');
        if (dollarSign == -1 || otherDollarSign == -1) {
            return taskRunId.compareTo(otherTaskRunId);
        }

        int slash = taskRunId.indexOf('/');
        int otherSlash = otherTaskRunId.indexOf('/');
        if (slash == -1 || otherSlash == -1) {
            return taskRunId.compareTo(otherTaskRunId);
        }
        // If a '/' comes before the '$', substring throws, and unparsable numbers throw too; the
        // catch then falls back to string order.
        try {
            int partitionId = Integer.parseInt(taskRunId.substring(dollarSign + 1, slash));
            int otherPartitionId = Integer.parseInt(otherTaskRunId.substring(otherDollarSign + 1, otherSlash));
            int partitionComparison = partitionId - otherPartitionId;
            if (partitionComparison != 0) return partitionComparison;

            int partitionSequenceId = Integer.parseInt(taskRunId.substring(slash + 1));
            int otherPartitionSequenceId = Integer.parseInt(otherTaskRunId.substring(otherSlash + 1));
            int partitionSequenceComparison = partitionSequenceId - otherPartitionSequenceId;
            if (partitionSequenceComparison != 0) return partitionSequenceComparison;
        } catch (Exception e) {
            return taskRunId.compareTo(otherTaskRunId);
        }
        // When both numbers match, the full strings still decide, so the result is 0 only for
        // identical ids.
        return taskRunId.compareTo(otherTaskRunId);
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

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TaskRun taskRun = (TaskRun) o;

        if (taskRunStatus != taskRun.taskRunStatus) return false;
        if (scheduledDispatchTime != taskRun.scheduledDispatchTime)
            return false;
        if (taskDispatchTime != taskRun.taskDispatchTime) return false;
        if (expiryTime != taskRun.expiryTime) return false;
        if (terminateRequested != taskRun.terminateRequested)
            return false;
        if (modificationTime != taskRun.modificationTime) return false;
        if (!TextUtils.equals(fssId, taskRun.fssId)) return false;
        if (!TextUtils.equals(mcId, taskRun.mcId)) return false;
        if (!TextUtils.equals(taskRunId, taskRun.taskRunId)) return false;
        if (!TextUtils.equals(taskId, taskRun.taskId)) return false;
        return partitionSequenceStatus == taskRun.partitionSequenceStatus;

    }

    /**
     * Leaves out the string fields but uses only fields that equals also compares, so equal runs
     * still hash alike. Changing any of these fields after a run is put in a hash set changes its
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(taskRunStatus, scheduledDispatchTime, taskDispatchTime, expiryTime,
                terminateRequested, modificationTime, partitionSequenceStatus);
    }

    public void setTaskDispatchTime(long time) {
        this.taskDispatchTime = time;
    }

    public long getTaskDispatchTime() {
        return taskDispatchTime;
    }
}
