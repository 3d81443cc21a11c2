/*
 * Pairs a task run id with a state id; toString joins them as "taskRunId:stateId".
 */
package nl.ixvodex.fews.system.data.runs;

public class ModuleInstanceState {
    private String taskRunId;
    private String stateId;

    public ModuleInstanceState(String taskRunId, String stateId) {
        this.taskRunId = taskRunId;
        this.stateId = stateId;
    }

    public String toString() {
        return taskRunId + ':' + stateId;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public String getStateId() {
        return stateId;
    }
}
