package nl.ixvodex.fews.common.ai.systemstatus;

import java.util.List;

import nl.ixvodex.util.ObjectUtils;

/**
 * Provides system status data of MC.
 */
public final class McSystemStatusData {

	/**
	 * Identifier of the server (MC).
	 */
	private final String mcId;
	
	/**
	 * Status number of MC; -1 = unknown, 0 = ok, 1 = failed over, 2 = failed.
	 */
	private final Integer status;
	
	/**
	 * Status description of MC.
	 */
	private final String statusDescription;
	
	/**
	 * Status details of MC.
	 */
	private final String statusDetails;

	/**
	 * MC status number of MC.
	 */
	private final Integer mcStatus;

	/**
	 * Mc status description of MC.
	 */
	private final String mcStatusDescription;

	/**
	 * Mc status details of MC.
	 */
	private final String mcStatusDetails;

	/**
	 * Pending tasks of MC.
	 */
	private final Integer pendingTasks;
	
	/**
	 * Running tasks of MC.
	 */
	private final Integer runningTasks;
	
	/**
	 * Active users of MC.
	 */
	private final Integer activeUsers;
	
	/**
	 * Last heartbeat time of MC.
	 */
	private final Long lastHeartBeat;
	
	/**
	 * Formatted last heartbeat time of MC.
	 */
	private final String lastHeartBeatTimeFormatted;
	
	/**
	 * Software version of MC.
	 */
	private final String softwareVersion;
	
	/**
	 * Schema version of MC.
	 */
	private final String schemaVersion;
	
	/**
	 * Database version of MC.
	 */
	private final String dbVersion;
	
	/**
	 * Alive status of MC.
	 */
	private final boolean isAlive;
	
	/**
	 * Remote MC status of MC.
	 */
	private final boolean remoteMc;
	
	/**
	 * MC Synchronization status of MC.
	 */
	private final McSynchronizationStatusData mcSynchronization;
	
	/**
	 * FSS group status of MC.
	 */
	private final List<FssGroupStatusData> fssGroups;

	/**
	 * Constructor.
	 */
	public McSystemStatusData(
			final String mcId,
			final Integer status,
			final String statusDescription,
			final String statusDetails,
			final Integer pendingTasks,
			final Integer runningTasks,
			final Integer activeUsers,
			final Long lastHeartBeat,
			final String lastHeartBeatTimeFormatted,
			final String softwareVersion,
			final String schemaVersion,
			final String dbVersion,
			final boolean isAlive,
			final boolean remoteMc,
			final McSynchronizationStatusData mcSynchronization,
			final List<FssGroupStatusData> fssGroups, 
			final Integer mcStatus,
			final String mcStatusDescription,
			final String mcStatusDetails
			) {
		
		// Parameter order differs from field order: mcStatus, mcStatusDescription and
		// mcStatusDetails come last, after fssGroups, so positional callers must pass them there.
		this.mcId = mcId;
		this.status = status;
		this.statusDescription = statusDescription;
		this.statusDetails = statusDetails;
		this.pendingTasks = pendingTasks;
		this.runningTasks = runningTasks;
		this.activeUsers = activeUsers;
		this.lastHeartBeat = lastHeartBeat;
		this.lastHeartBeatTimeFormatted = lastHeartBeatTimeFormatted;
		this.softwareVersion = softwareVersion;
		this.schemaVersion = schemaVersion;
		this.dbVersion = dbVersion;
		this.isAlive = isAlive;
		this.remoteMc = remoteMc;
		this.mcSynchronization = mcSynchronization;
		// The list reference is stored as passed; no copy is made here.
		this.fssGroups = fssGroups;
		this.mcStatus = mcStatus;
		this.mcStatusDescription = mcStatusDescription;
		this.mcStatusDetails = mcStatusDetails;
	}

	/**
	 * Getter for field mcId
	 *
	 * @return the mcId
	 */
	public String getMcId() {
		return mcId;
	}

	/**
	 * Getter for field status
	 *
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * Getter for field statusDescription
	 *
	 * @return the statusDescription
	 */
	public String getStatusDescription() {
		return statusDescription;
	}
	
	/**
	 * Getter for field statusDetails
	 *
	 * @return the statusDetails
	 */
	public String getStatusDetails() {
		return statusDetails;
	}

	/**
	 * Getter for field pendingTasks
	 *
	 * @return the pendingTasks
	 */
	public Integer getPendingTasks() {
		return pendingTasks;
	}

	/**
	 * Getter for field runningTasks
	 *
	 * @return the runningTasks
	 */
	public Integer getRunningTasks() {
		return runningTasks;
	}

	/**
	 * Getter for field activeUsers
	 *
	 * @return the activeUsers
	 */
	public Integer getActiveUsers() {
		return activeUsers;
	}

	/**
	 * Getter for field lastHeartBeat
	 *
	 * @return the lastHeartBeat
	 */
	public Long getLastHeartBeat() {
		return lastHeartBeat;
	}

	/**
	 * Getter for lastHeartBeatTimeFormatted
	 *
	 * @return the lastHeartBeatTimeFormatted
	 */
	public String getLastHeartBeatTimeFormatted() {
		return lastHeartBeatTimeFormatted;
	}

	/**
	 * Getter for field softwareVersion
	 *
	 * @return the softwareVersion
	 */
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * Getter for field schemaVersion
	 *
	 * @return the schemaVersion
	 */
	public String getSchemaVersion() {
		return schemaVersion;
	}

	/**
	 * Getter for field dbVersion
	 *
	 * @return the dbVersion
	 */
	public String getDbVersion() {
		return dbVersion;
	}
	/**
	 * Getter for field isAlive
	 *
	 * @return the isAlive
	 */
	public boolean isAlive() {
		return isAlive;
	}
	
	/**
	 * Both a null status and -1 count as unknown. A code outside -1 to 2, such as 3, makes all
	 * four status checks return false.
	 */
	public boolean isStatusUnknown() {
		return status == null || status == -1;
		
	}
	
	public boolean isStatusOk() {
		// The null check comes first because status is an Integer and comparing it with a number
		// unboxes it, which throws on null.
		return status != null && status == 0;
	}

	public boolean isStatusFailed() {
		return status != null && status == 2;
	}
	
	public boolean isStatusFailedOver() {
		return status != null && status == 1;
	}
	
	/**
	 * @return {@code true} if Master Controller is remote server.
	 */
	public boolean isRemoteMc() {
		return remoteMc;
	}
				
	/**
	 * Returns {@code true} if any of the FSS groups has a hibernate configuration
	 * @return True if any of the FSS groups has a hibernate configuration
	 */
	public boolean anyHibernateFssGroupConfigured() {
		// A null list means no groups, so the result is false, as it is for an empty list. The
		// loop stops at the first group whose hibernate setting is non-null.
		if (fssGroups == null)
			return false;
		else {
			for (FssGroupStatusData fssGroup : fssGroups)
				if (fssGroup.getHibernate() != null)
					return true;
			return false;
		}
	}
	
	public McSynchronizationStatusData getMcSynchronization() { return mcSynchronization; }

	public List<FssGroupStatusData> getFssGroups() {
		return ObjectUtils.unsafe(fssGroups);
	}

	/**
	 * Getter for field mcStatus
	 *
	 * @return the mcStatus
	 */
	public Integer getMcStatus() {
		return mcStatus;
	}

	/**
	 * Getter for field mcStatusDescription, can be null
	 *
	 * @return the mcStatusDescription
	 */
	public String getMcStatusDescription() {
		return mcStatusDescription;
	}

	/**
	 * Getter for field mcStatusDetails, can be null
	 *
	 * @return the mcStatusDetails
	 */
	public String getMcStatusDetails() {
		return mcStatusDetails;
	}

	/**
	 * Only reachable from inside this class or by reflection. Every reference field is null and
	 * both flags are false, so isStatusUnknown is true and anyHibernateFssGroupConfigured is
	 * false.
	 */
	private McSystemStatusData() {
		mcId = null;
		status = null;
		statusDescription = null;
		statusDetails = null;
		pendingTasks = null;
		runningTasks = null;
		activeUsers = null;
		lastHeartBeat = null;
		lastHeartBeatTimeFormatted = null;
		softwareVersion = null;
		schemaVersion = null;
		dbVersion = null;
		isAlive = false;
		remoteMc = false;
		mcSynchronization = null;
		fssGroups = null;
		mcStatus = null;
		mcStatusDescription = null;
		mcStatusDetails = null;
	}
	
}
