/*
 * Immutable holder for one module's expected timing within a workflow on one controller, built by
 * the module run-times utilities and read back through getters.
 */
package nl.ixvodex.fews.common.ws.moduleruntimes;

public final class ModuleRunTimesEntry {
	private final String mcId;
	private final String workflowId;
	private final String moduleInstanceId;
	private final Long expectedPendingDuration;
	private final Long expectedRunningDuration;
	/**
	 * Absolute times in the same unit as the durations; the utilities derive start as dispatch or
	 * due time plus pending duration and completion as start plus running duration, and set both
	 * to Long.MIN_VALUE when a triggered one-off task has no current run.
	 */
	private final Long expectedStartTime;
	private final Long expectedCompletionTime;
	
	public ModuleRunTimesEntry(final String mcId, final String workflowId,final String moduleInstanceId, final Long expectedPendingDuration, final Long expectedRunningDuration,
			final Long expectedStartTime, final Long expectedCompletionTime) {
		super();
		this.mcId = mcId;
		this.workflowId = workflowId;
		this.moduleInstanceId = moduleInstanceId;
		this.expectedPendingDuration = expectedPendingDuration;
		this.expectedRunningDuration = expectedRunningDuration;
		this.expectedStartTime = expectedStartTime;
		this.expectedCompletionTime = expectedCompletionTime;
	}

	public String getMcId() {
		return mcId;
	}
	
	public String getWorkflowId() {
		return workflowId;
	}

	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	public Long getExpectedPendingDuration() {
		return expectedPendingDuration;
	}

	public Long getExpectedRunningDuration() {
		return expectedRunningDuration;
	}

	public Long getExpectedStartTime() {
		return expectedStartTime;
	}

	public Long getExpectedCompletionTime() {
		return expectedCompletionTime;
	}
	
}
