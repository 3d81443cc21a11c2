/*
 * Immutable holder that pairs a task run's globalRowId with its taskId and taskRunId; the values
 * are fixed at construction, only read back through getters, and clasz is a shared Clasz handle
 * for the type.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Clasz;

public class TaskRunPendingTermination {
	public static final Clasz<TaskRunPendingTermination> clasz = Clasz.get(TaskRunPendingTermination.class);

	private final long globalRowId;
	private final String taskId;
	private final String taskRunId;

	public TaskRunPendingTermination(final long globalRowId, final String taskId, final String taskRunId) {
		this.globalRowId = globalRowId;
		this.taskId = taskId;
		this.taskRunId = taskRunId;
	}

	public long getGlobalRowId() {
		return globalRowId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getTaskRunId() {
		return taskRunId;
	}
}
