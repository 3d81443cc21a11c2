/*
 * Immutable holder for MC component status: an expiry flag, nullable status codes with
 * descriptions for the task runner, rolling barrel and system alerter, and the rolling barrel
 * summary and statistics. Values are stored as given and read back unchanged; nothing is derived
 * or checked here.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class McComponentsStatusData {

	/**
	 * Passed in by the caller; this class does not compute expiry from any time value.
	 */
	private final boolean mcStatusExpired;
	private final Integer taskRunnerStatusCode;
	private final Integer rollingBarrelStatusCode;
	private final Integer systemAlerterStatusCode;

	private final String taskRunnerStatusDescription;
	private final String rollingBarrelStatusDescription;
	private final String rollingBarrelSummary;
	private final String systemAlerterStatusDescription;
	private final RollingBarrelStatisticsData rollingBarrelStatistics;

	/**
	 * The parameters are grouped by component in an order that differs from the field order: task
	 * runner code and description, then rolling barrel code, description, summary and statistics,
	 * then system alerter code and description. Several neighbouring parameters share a type, so
	 * swapping two of them still compiles.
	 */
	public McComponentsStatusData(boolean mcStatusExpired,
								  Integer taskRunnerStatusCode, String taskRunnerStatusDescription,
								  Integer rollingBarrelStatusCode, String rollingBarrelStatusDescription, String rollingBarrelSummary, RollingBarrelStatisticsData rollingBarrelStatistics,
								  Integer systemAlerterStatusCode, String systemAlerterStatusDescription) {
		this.mcStatusExpired = mcStatusExpired;
		this.taskRunnerStatusCode = taskRunnerStatusCode;
		this.taskRunnerStatusDescription = taskRunnerStatusDescription;
		this.rollingBarrelStatusCode = rollingBarrelStatusCode;
		this.rollingBarrelStatusDescription = rollingBarrelStatusDescription;
		this.rollingBarrelSummary = rollingBarrelSummary;
		this.systemAlerterStatusCode = systemAlerterStatusCode;
		this.systemAlerterStatusDescription = systemAlerterStatusDescription;
		this.rollingBarrelStatistics = rollingBarrelStatistics;
	}

	public boolean isMcStatusExpired() {
		return mcStatusExpired;
	}

	public Integer getTaskRunnerStatusCode() {
		return taskRunnerStatusCode;
	}

	public Integer getRollingBarrelStatusCode() {
		return rollingBarrelStatusCode;
	}

	public Integer getSystemAlerterStatusCode() {
		return systemAlerterStatusCode;
	}

	public String getTaskRunnerStatusDescription() {
		return taskRunnerStatusDescription;
	}

	public String getRollingBarrelStatusDescription() {
		return rollingBarrelStatusDescription;
	}

	public String getRollingBarrelSummary() {
		return rollingBarrelSummary;
	}

	public RollingBarrelStatisticsData getRollingBarrelStatistics() {
		return rollingBarrelStatistics;
	}

	public String getSystemAlerterStatusDescription() {
		return systemAlerterStatusDescription;
	}

	/**
	 * Usable only from inside this class or by reflection; it sets the flag to false and every
	 * other field to null.
	 */
	private McComponentsStatusData() {
		this.mcStatusExpired = false;
		this.taskRunnerStatusCode = null;
		this.taskRunnerStatusDescription = null;
		this.rollingBarrelStatusCode = null;
		this.rollingBarrelStatusDescription =null;
		this.rollingBarrelSummary = null;
		this.systemAlerterStatusCode = null;
		this.systemAlerterStatusDescription = null;
		this.rollingBarrelStatistics = null;
	}
}
