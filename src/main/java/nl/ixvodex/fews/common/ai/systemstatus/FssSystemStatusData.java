/*
 * Holds an immutable snapshot of one FSS: its identifiers, a status code with its description,
 * task run and workflow ids, dispatch and heartbeat times in raw and preformatted form, host
 * resources and three flags. The status helpers derive OK or failed from the nullable status code
 * through FssStatus and SystemStatusUtils, after first checking the remote and synchronization
 * flags. compareTo orders entries by heartbeat time: in a sorted list, entries without a heartbeat
 * come first and the rest follow newest first. Every value is set once in the constructor, and
 * there are no setters.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import nl.ixvodex.fews.common.mc.FssStatus;

public final class FssSystemStatusData implements Comparable<FssSystemStatusData> {
	private final String fssId;
	private final String mcId;
	private final String fssGroupId;
	/**
	 * Nullable, and null means no status was reported. isStatusUnknown exposes that case, while
	 * isStatusOk treats it as OK and isStatusFailed treats it as not failed.
	 */
	private final Integer status;
	private final String statusDescription;
	private final String taskRunStatus;
	private final String taskRunStatusDescription;
	private final String workflowId;
	private final String runningWorkflowId;
	private final String taskRunId;
	private final Long dispatchTime;
	private final String dispatchTimeFormatted;
	private final Long heartbeatTime;
	private final String heartbeatTimeFormatted;
	private final String hostName;
	private final int hostSlotCount;
	private final long memoryMB;
	private final int indexAtHost;
	private final double cpu;
	private final String directory;
	/**
	 * Together with synchronizationEnabled, this flag only changes the outcome of isStatusFailed;
	 * synchronizationEnabled has no getter of its own.
	 */
	private final boolean remoteMc;
	private final boolean synchronizationEnabled;
	private final boolean fssGroupMaintenanceRunning;

	/**
	 * Stores each argument exactly as given, with no checks, so the formatted time strings are not
	 * derived here from the raw Long times and can disagree with them.
	 */
	public FssSystemStatusData(String fssId, String mcId, String fssGroupId,
							   Integer status, String statusDescription,
							   String taskRunStatus, String taskRunStatusDescription,
							   String workflowId, String runningWorkflowId, String taskRunId,
							   Long dispatchTime, String dispatchTimeFormatted,
							   Long heartbeatTime, String heartbeatTimeFormatted,
							   String hostName, int hostSlotCount, long memoryMB, int indexAtHost, double cpu,
							   String directory, boolean remoteMc, boolean synchronizationEnabled, boolean fssGroupMaintenanceRunning) {
		this.fssId = fssId;
		this.mcId = mcId;
		this.fssGroupId = fssGroupId;
		this.status = status;
		this.statusDescription = statusDescription;
		this.taskRunStatus = taskRunStatus;
		this.taskRunStatusDescription = taskRunStatusDescription;
		this.workflowId = workflowId;
		this.runningWorkflowId = runningWorkflowId;
		this.taskRunId = taskRunId;
		this.dispatchTime = dispatchTime;
		this.dispatchTimeFormatted = dispatchTimeFormatted;
		this.heartbeatTime = heartbeatTime;
		this.heartbeatTimeFormatted = heartbeatTimeFormatted;
		this.hostName = hostName;
		this.hostSlotCount = hostSlotCount;
		this.memoryMB = memoryMB;
		this.indexAtHost = indexAtHost;
		this.cpu = cpu;
		this.directory = directory;
		this.remoteMc = remoteMc;
		this.synchronizationEnabled = synchronizationEnabled;
		this.fssGroupMaintenanceRunning = fssGroupMaintenanceRunning;
	}

	public String getFssId() {
		return fssId;
	}

	public String getMcId() {
		return mcId;
	}

	public String getFssGroupId() {
		return fssGroupId;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getTaskRunStatus() {
		return taskRunStatus;
	}

	public String getTaskRunStatusDescription() {
		return taskRunStatusDescription;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public String getRunningWorkflowId() {
		return runningWorkflowId;
	}

	public String getTaskRunId() {
		return taskRunId;
	}

	public Long getDispatchTime() {
		return dispatchTime;
	}

	public String getDispatchTimeFormatted() {
		return dispatchTimeFormatted;
	}

	public Long getHeartbeatTime() {
		return heartbeatTime;
	}

	public String getHeartbeatTimeFormatted() {
		return heartbeatTimeFormatted;
	}

	public boolean isStatusUnknown() {
		return null == status;
	}

	public String getDirectory() {
		return directory;
	}

	/**
	 * A null status counts as OK; otherwise OK is exactly the negation of isStatusFailed, so any
	 * change to the failure rules changes this result as well.
	 */
	public boolean isStatusOk() {
		if (null == status) {
			return true;
		}
		return !isStatusFailed();
	}

	public boolean isStatusFailed() {
		if (null == status) {
			return false; // no status is not failed
		}

		// The numeric code is mapped to an FssStatus before the remote check below, so the lookup
		// runs even for remote entries that return false next.
		FssStatus fssStatus = FssStatus.get(status);

		if (remoteMc && !synchronizationEnabled) {
			return false; // remote without synchronization is never considered failed
		}

		// A hibernate state that SystemStatusUtils accepts as OK wins over the down checks below,
		// so such an entry is never failed.
		if (SystemStatusUtils.isHibernateOkStatus(fssStatus)) {
			return false;
		}

		// Only a down state that has not been acknowledged counts as failed; an acknowledged down
		// state falls through to false.
		if (fssStatus.isDown() && !fssStatus.isDownAcknowledged()) {
			return true;
		}
		return false;
	}

	public String getHostName() {
		return hostName;
	}

	public int getHostSlotCount() {
		return hostSlotCount;
	}

	public long getMemoryMB() {
		return memoryMB;
	}

	public int getIndexAtHost() {
		return indexAtHost;
	}

	public double getCpu() {
		return cpu;
	}

	public boolean isFssGroupMaintenanceRunning() {
		return fssGroupMaintenanceRunning;
	}

	/**
	 * Reachable only from inside this class or by reflection; it sets object fields to null, flags
	 * to false and numbers to MIN_VALUE constants.
	 */
	private FssSystemStatusData() {
		this.fssId = null;
		this.mcId = null;
		this.fssGroupId = null;
		this.status = null;
		this.statusDescription = null;
		this.taskRunStatus = null;
		this.taskRunStatusDescription = null;
		this.workflowId = null;
		this.runningWorkflowId = null;
		this.taskRunId = null;
		this.dispatchTime = null;
		this.dispatchTimeFormatted = null;
		this.heartbeatTime = null;
		this.heartbeatTimeFormatted = null;
		this.hostName = null;
		this.hostSlotCount = Integer.MIN_VALUE;
		this.memoryMB = Integer.MIN_VALUE;
		this.indexAtHost = Integer.MIN_VALUE;
		this.cpu = Double.MIN_VALUE;
		this.directory = null;
		this.remoteMc = false;
		this.synchronizationEnabled = false;
		this.fssGroupMaintenanceRunning = false;
	}

	public boolean isRemoteMc() {
		return remoteMc;
	}

	@Override
	public int compareTo(FssSystemStatusData o) {
		// Two missing heartbeats compare as equal.
		if (o.heartbeatTime == null && heartbeatTime == null) {
			return 0;
		} else if (o.heartbeatTime == null) {
			return 1;
		} else if (heartbeatTime == null) {
			// When only this entry lacks a heartbeat it sorts before o, so entries with no
			// heartbeat end up at the front.
			return -1;
		} else {
			// The operands are reversed to give descending order: with this=200 and o=100,
			// 100.compareTo(200) is negative, so this entry sorts first.
			return o.heartbeatTime.compareTo(heartbeatTime);
		}
	}
}
