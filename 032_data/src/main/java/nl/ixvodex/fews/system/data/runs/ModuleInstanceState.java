/*
 * Holds the pair of a task run id and a state id. toString joins them with a colon, so run "r1"
 * and state "s2" give "r1:s2".
 */
package nl.ixvodex.fews.system.data.runs;

public final class ModuleInstanceState  {

	private String taskRunId;
	private String stateId;


	public ModuleInstanceState(final String taskRunId, final String stateId) {
		this.taskRunId = taskRunId;
		this.stateId = stateId;
	}

	@Override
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
