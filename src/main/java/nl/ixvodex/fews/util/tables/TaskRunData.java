/*
 * Holds one task run record: its ids, dispatch times, a status code and an optional workflow id
 * and description. Both constructors assign every field and the class has only getters, so a
 * record does not change after it is built. renderTaskRunStatus turns the stored status code into
 * a display word and, for running tasks, also looks at the dispatch time and the FSS id.
 */
package nl.ixvodex.fews.util.tables;

public class TaskRunData {
    private String taskRunId;
    private String taskId;
    private String taskDispatchMCId;
    private String taskDispatchFSSId;
    private long taskDispatchTime;
    private String taskRunStatus;
    private long scheduledDispatchTime;
    /**
     * Defaults to "" so getTaskDescription and getTaskWorkflowId return "" when the nine-argument
     * constructor receives null.
     */
    private String taskDescription = "";
    private String taskWorkflowId = "";
    /**
     * Single-letter codes that renderTaskRunStatus matches with endsWith, so a status with any
     * prefix before the letter still maps.
     */
    public static final String STATUS_COMPLETED = "C";
    public static final String STATUS_FAILED = "F";
    public static final String STATUS_RUNNING = "R";
    public static final String STATUS_TERMINATED = "T";
    public static final String STATUS_PENDING = "P";

    public TaskRunData(final String taskRunId, final String taskId, final String taskDispatchMCId, final String taskDispatchFSSId, final long taskDispatchTime, final String taskRunStatus, final long scheduledDispatchTime, final String taskWorkflowId, final String taskDescription) {
        // Delegates first so the null checks on the required arguments run before the optional
        // fields are set.
        this(taskRunId, taskId, taskDispatchMCId, taskDispatchFSSId, taskDispatchTime, taskRunStatus, scheduledDispatchTime);
        if (taskWorkflowId != null) {
            this.taskWorkflowId = taskWorkflowId;
        }
        if (taskDescription != null) {
            this.taskDescription = taskDescription;
        }
    }

    /**
     * taskDispatchFSSId is the only string argument allowed to be null; a null in any of the other
     * four throws IllegalArgumentException.
     */
    public TaskRunData(final String taskRunId, final String taskId, final String taskDispatchMCId, final String taskDispatchFSSId, final long taskDispatchTime, final String taskRunStatus, final long scheduledDispatchTime) {
        super();
        if (taskRunId == null) {
            throw new IllegalArgumentException("Argument taskRunId is null");
        }
        if (taskId == null) {
            throw new IllegalArgumentException("Argument taskId is null");
        }
        if (taskDispatchMCId == null) {
            throw new IllegalArgumentException("Argument taskDispatchMCId is null");
        }
        if (taskRunStatus == null) {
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

    public String renderTaskRunStatus() {
        if (this.taskRunStatus.endsWith(STATUS_COMPLETED)) {
            return "Completed";
        }
        if (this.taskRunStatus.endsWith(STATUS_FAILED)) {
            return "Failed";
        }
        if (this.taskRunStatus.endsWith(STATUS_RUNNING)) {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int; a run dispatched more than one
            // day ago is reported "Unknown" whatever its FSS id.
            if (this.taskDispatchTime < (System.currentTimeMillis() - (24 * 60 * 60 * 1000))) {
                return "Unknown";
            }
            else if (this.taskDispatchFSSId != null && this.taskDispatchFSSId.trim().length() >= 1) {
                return "Running";
            }
            else {
                return "Pending";
            }
        }
        if (this.taskRunStatus.endsWith(STATUS_TERMINATED)) {
            return "Terminated";
        }
        if (this.taskRunStatus.endsWith(STATUS_PENDING)) {
            return "Pending";
        }
        // Reached by any status ending in a letter other than the five codes.
        return "Unknown";
    }
    
    public long getScheduledDispatchTime() {
        return this.scheduledDispatchTime;
    }

    public String getTaskDispatchFSSId() {
        return this.taskDispatchFSSId;
    }

    public String getTaskDispatchMCId() {
        return this.taskDispatchMCId;
    }

    public long getTaskDispatchTime() {
        return this.taskDispatchTime;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public String getTaskRunId() {
        return this.taskRunId;
    }

    public String getTaskRunStatus() {
        return this.taskRunStatus;
    }

    public String getTaskDescription() {
        return taskDescription;
    }

    public String getTaskWorkflowId() {
        return taskWorkflowId;
    }
}
