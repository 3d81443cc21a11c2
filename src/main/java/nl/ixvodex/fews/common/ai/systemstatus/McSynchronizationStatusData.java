/*
 * Holds the synchronization state reported for one remote MC: its id, status text, nullable status
 * code, summary and a LocalSynchTimesStatisticsData with the detailed counters. All of these are
 * fixed at construction.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

public final class McSynchronizationStatusData {

	private final String remoteMcId;
	private final String status;
	private final Integer statusCode;
	private final String summary;
	private final LocalSynchTimesStatisticsData synchStatistics;

	public McSynchronizationStatusData(String remoteMcId, String status, Integer statusCode, String summary, LocalSynchTimesStatisticsData synchStatistics) {
		this.remoteMcId = remoteMcId;
		this.status = status;
		this.statusCode = statusCode;
		this.summary = summary;
		this.synchStatistics = synchStatistics;
	}

	public String getRemoteMcId() {
		return remoteMcId;
	}

	public String getStatus() {
		return status;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public String getSummary() {
		return summary;
	}

	public LocalSynchTimesStatisticsData getSynchStatistics() {
		return synchStatistics;
	}

	/**
	 * Usable only from inside this class or by reflection; it leaves every field null.
	 */
	private McSynchronizationStatusData() {
		this.remoteMcId = null;
		this.status = null;
		this.statusCode = null;
		this.summary = null;
		this.synchStatistics = null;
	}
}
