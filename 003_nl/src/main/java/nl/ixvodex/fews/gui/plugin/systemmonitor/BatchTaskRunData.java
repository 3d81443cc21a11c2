/*
 * Holds one batch task run's identifiers, texts and three times. The constructor rejects any null
 * string with an IllegalArgumentException naming that argument, and the three long times are
 * accepted unchecked. Only getters follow, so a value cannot change after construction.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

public class BatchTaskRunData {
    private long time0;
    private long dispatchTime;
    private long repeatUntilTime;
    private String taskRunId;
    private String workflowName;
    private String whatifScenName;
    private String description;

    public BatchTaskRunData(String taskRunId,
                            String workflowName,
                            String whatifScenName,
                            String description,
                            long time0,
                            long dispatchTime,
                            long repeatUntilTime) {
        if (taskRunId == null) {
            throw new IllegalArgumentException("Argument taskRunId");
        }
        if (workflowName == null) {
            throw new IllegalArgumentException("Argument workflowName");
        }
        if (whatifScenName == null) {
            throw new IllegalArgumentException("Argument whatifScenName");
        }
        if (description == null) {
            throw new IllegalArgumentException("Argument description");
        }

        this.taskRunId = taskRunId;
        this.workflowName = workflowName;
        this.whatifScenName = whatifScenName;
        this.description = description;
        this.time0 = time0;
        this.dispatchTime = dispatchTime;
        this.repeatUntilTime = repeatUntilTime;
    }


    public String getTaskRunId() {
        return taskRunId;
    }

    public String getDescription() {
        return description;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public String getWhatifScenName() {
        return whatifScenName;
    }

    public long getTime0() {
        return time0;
    }

    public long getDispatchTime() {
        return dispatchTime;
    }

    public long getRepeatUntilTime() {
        return repeatUntilTime;
    }
}
