/*
 * Accumulates synchronization statistics for one remote MC id, merged from one or more stored
 * rows, and derives a status and text summaries from them. Timestamp fields keep the latest value
 * offered, with Long.MIN_VALUE meaning none was seen. Counter fields add up every amount passed to
 * their inc methods. The heartbeat, table name, synch level and max age are replaced together,
 * only when a newer heartbeat arrives. getStatusCode compares the stored times with the current
 * clock and the retention window, and getStatus and getLastRunAge build on that.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeSpan;

public final class LocalSynchTimesStatistics {
	/**
	 * Gives type-safe helpers for this class; the table reader uses it to turn the merged map
	 * values into an array.
	 */
	public static final Clasz<LocalSynchTimesStatistics> clasz = Clasz.get(LocalSynchTimesStatistics.class);

	private final String remoteMcId;
	/**
	 * Long.MIN_VALUE is the "never" marker, so any real timestamp compares as more recent in the
	 * inc...WhenMoreRecent methods, and getSummary prints "never" while it stays unset.
	 */
	private long lastHeartBeatTime = Long.MIN_VALUE;
	private long lastSuccessfulSynchStartTime = Long.MIN_VALUE;
	private long lastFailedTime = Long.MIN_VALUE;
	/**
	 * All counters start at zero and are only ever added to, so the value is the sum over every
	 * merged row.
	 */
	private long totalInsertedBytes = 0;
	private long totalInsertedRows = 0;
	private long totalInsertedFailedRows = 0;
	private long totalUpdatedBytes = 0;
	private long totalUpdatedRows = 0;
	private long totalUpdatedFailedRows = 0;
	private long totalDurationMillis = 0;
	private long totalDownDurationMillis = 0;
	private long thisMonthInsertedBytes = 0;
	private long thisMonthInsertedRows = 0;
	private long thisMonthInsertedFailedRows = 0;
	private long thisMonthUpdatedBytes = 0;
	private long thisMonthUpdatedRows = 0;
	private long thisMonthUpdatedFailedRows = 0;
	private long thisMonthDurationMillis = 0;
	private long thisMonthDownDurationMillis = 0;
	private long totalNetworkBytes = 0;
	private long thisMonthNetworkBytes = 0;
	/**
	 * These four describe the row with the latest heartbeat; synchLevel -1 and a null tableName
	 * remain while no heartbeat newer than Long.MIN_VALUE has been merged.
	 */
	private String tableName = null;
	private int synchLevel = -1;
	private long maxAgeMillis = 0;
	private boolean mcSyncSwitchedOn = false;
	/**
	 * Window within which a heartbeat still counts as recent in getStatusCode.
	 */
	private final long statusRetentionTimeMillis;

	public LocalSynchTimesStatistics(final String remoteMcId) {
		// Defaults the window to 70000 ms, so a heartbeat older than 70 seconds makes the status
		// "Failed".
		this(remoteMcId, 70000);
	}

	public LocalSynchTimesStatistics(final String remoteMcId, final long statusRetentionTimeMillis) {
		this.remoteMcId = remoteMcId;
		this.statusRetentionTimeMillis = statusRetentionTimeMillis;
	}

	/**
	 * Writes one "name: value" line; a null value is appended by StringBuilder as the text "null".
	 */
	private void add(StringBuilder sb, String name, String value) {
		sb.append(name);
		sb.append(": ");
		sb.append(value);
		sb.append("\n");
	}

	/**
	 * Lists this month's counters first and the totals after them; the network byte counters are
	 * not printed.
	 */
	public String getSummary() {
		StringBuilder sb = new StringBuilder(100);
		add(sb, "remoteMcId", "MCSynch " + remoteMcId);
		add(sb, "lastHeartbeat", lastHeartBeatTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastHeartBeatTime));
		add(sb, "lastTable", tableName);
		add(sb, "lastSynchLevel", String.valueOf(synchLevel));
		// maxAgeMillis is Long.MIN_VALUE when the table reader found no value for the column, and
		// the line is then left out.
		if (maxAgeMillis != Long.MIN_VALUE)
			add(sb, "lastMaxAgeMillis", String.valueOf(maxAgeMillis));
		add(sb, "lastSuccessfulSynchStartTime", lastSuccessfulSynchStartTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastSuccessfulSynchStartTime));
		add(sb, "lastFailedTime", lastFailedTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastFailedTime));

		add(sb, "thisMonthInsertedBytes", ByteSize.toString(thisMonthInsertedBytes));
		add(sb, "insertedRows", String.valueOf(thisMonthInsertedRows));
		add(sb, "insertedFailedRows", String.valueOf(thisMonthInsertedFailedRows));
		add(sb, "updatedBytes", ByteSize.toString(thisMonthUpdatedBytes));
		add(sb, "updatedRows", String.valueOf(thisMonthUpdatedRows));
		add(sb, "updated failed rows", String.valueOf(thisMonthUpdatedFailedRows));
		add(sb, "duration", TimeSpan.formatTimeSpan(thisMonthDurationMillis));
		add(sb, "downDuration", TimeSpan.formatTimeSpan(thisMonthDownDurationMillis));

		add(sb, "totalInsertedBytes", ByteSize.toString(totalInsertedBytes));
		add(sb, "insertedRows", String.valueOf(totalInsertedRows));
		add(sb, "insertedFailedRows", String.valueOf(totalInsertedFailedRows));
		add(sb, "updated bytes", ByteSize.toString(totalUpdatedBytes));
		add(sb, "updatedRows", String.valueOf(totalUpdatedRows));
		add(sb, "updatedFailedRows", String.valueOf(totalUpdatedFailedRows));

		add(sb, "duration", TimeSpan.formatTimeSpan(totalDurationMillis));
		add(sb, "downDuration", TimeSpan.formatTimeSpan(totalDownDurationMillis));
		return sb.toString();
	}

	public String getRemoteMcId() {
		return remoteMcId;
	}

	/**
	 * Takes the four channel fields from a single call, so they always describe the same row and
	 * never mix values from different rows.
	 */
	public void incLastHeartbeatTimeAndChannelWhenMoreRecent(
		long lastHeartBeatTime,
		String tableName,
		int synchLevel,
		long maxAgeMillis
	) {
		// A strict comparison means that with equal heartbeat times the first value merged is
		// kept.
		if (lastHeartBeatTime > this.lastHeartBeatTime) {
			this.lastHeartBeatTime = lastHeartBeatTime;
			this.tableName = tableName;
			this.synchLevel = synchLevel;
			this.maxAgeMillis = maxAgeMillis;
		}
	}

	/**
	 * Keeps the maximum, so the order in which rows are merged does not matter.
	 */
	public void incLastSuccessfulSynchStartTimeWhenMoreRecent(long lastSuccessfulSynchStartTime) {
		if (lastSuccessfulSynchStartTime > this.lastSuccessfulSynchStartTime)
			this.lastSuccessfulSynchStartTime = lastSuccessfulSynchStartTime;
	}

	public void incLastFailedTimeWhenMoreRecent(long lastFailedTime) {
		if (lastFailedTime > this.lastFailedTime)
			this.lastFailedTime = lastFailedTime;
	}

	public void incTotalInsertedBytes(long amount) {
		this.totalInsertedBytes += amount;
	}

	public void incTotalInsertedRows(long amount) {
		this.totalInsertedRows += amount;
	}

	public void incTotalInsertedFailedRows(long amount) {
		this.totalInsertedFailedRows += amount;
	}

	public void incTotalUpdatedBytes(long amount) {
		this.totalUpdatedBytes += amount;
	}

	public void incTotalUpdatedRows(long amount) {
		this.totalUpdatedRows += amount;
	}

	public void incTotalUpdatedFailedRows(long amount) {
		this.totalUpdatedFailedRows += amount;
	}

	public void incTotalDurationMillis(long amount) {
		this.totalDurationMillis += amount;
	}

	public void incTotalDownDurationMillis(long amount) {
		this.totalDownDurationMillis += amount;
	}

	public void incThisMonthInsertedBytes(long amount) {
		this.thisMonthInsertedBytes += amount;
	}

	public void incThisMonthInsertedRows(long amount) {
		this.thisMonthInsertedRows += amount;
	}

	public void incThisMonthInsertedFailedRows(long amount) {
		this.thisMonthInsertedFailedRows += amount;
	}

	public void incThisMonthUpdatedBytes(long amount) {
		this.thisMonthUpdatedBytes += amount;
	}

	public void incThisMonthUpdatedRows(long amount) {
		this.thisMonthUpdatedRows += amount;
	}

	public void incThisMonthUpdatedFailedRows(long amount) {
		this.thisMonthUpdatedFailedRows += amount;
	}

	public void incThisMonthDurationMillis(long amount) {
		this.thisMonthDurationMillis += amount;
	}

	public void incThisMonthDownDurationMillis(long amount) {
		this.thisMonthDownDurationMillis += amount;
	}

	public void incTotalNetworkBytes(long amount) {
		this.totalNetworkBytes += amount;
	}

	public void incThisMonthNetworkBytes(long amount) {
		this.thisMonthNetworkBytes += amount;
	}

	public long getTotalInsertedBytes() {
		return totalInsertedBytes;
	}

	public long getTotalInsertedRows() {
		return totalInsertedRows;
	}

	public long getTotalInsertedFailedRows() {
		return totalInsertedFailedRows;
	}

	public long getTotalUpdatedBytes() {
		return totalUpdatedBytes;
	}

	public long getTotalUpdatedRows() {
		return totalUpdatedRows;
	}

	public long getTotalUpdatedFailedRows() {
		return totalUpdatedFailedRows;
	}

	public long getTotalDurationMillis() {
		return totalDurationMillis;
	}

	public long getTotalDownDurationMillis() {
		return totalDownDurationMillis;
	}

	public long getThisMonthInsertedBytes() {
		return thisMonthInsertedBytes;
	}

	public long getThisMonthInsertedRows() {
		return thisMonthInsertedRows;
	}

	public long getThisMonthInsertedFailedRows() {
		return thisMonthInsertedFailedRows;
	}

	public long getThisMonthUpdatedBytes() {
		return thisMonthUpdatedBytes;
	}

	public long getThisMonthUpdatedRows() {
		return thisMonthUpdatedRows;
	}

	public long getThisMonthUpdatedFailedRows() {
		return thisMonthUpdatedFailedRows;
	}

	public long getThisMonthDurationMillis() {
		return thisMonthDurationMillis;
	}

	public long getThisMonthDownDurationMillis() {
		return thisMonthDownDurationMillis;
	}

	public long getTotalNetworkBytes() {
		return totalNetworkBytes;
	}

	public long getThisMonthNetworkBytes() {
		return thisMonthNetworkBytes;
	}

	public long getLastHeartBeatTime() {
		return lastHeartBeatTime;
	}

	public long getLastFailedTime() {
		return lastFailedTime;
	}

	public String getTableName() {
		return tableName;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	public long getMaxAgeMillis() {
		return maxAgeMillis;
	}

	public long getStatusRetentionTimeMillis() {
		return statusRetentionTimeMillis;
	}

	// -2 = disabled, -1 = failed, 1 = ok
	public int getStatusCode() {
		// Switching off wins over every timestamp: the result is -2 even when a fresh heartbeat
		// exists.
		if (!mcSyncSwitchedOn)
			return -2;
		// Example with the 70000 ms default: a heartbeat 30 s old is recent, and the code then
		// returns -1 if the last failure is later than the last successful start, or 1 otherwise;
		// a heartbeat 80 s old returns -1.
		if (lastHeartBeatTime > System.currentTimeMillis() - statusRetentionTimeMillis)
			return lastFailedTime > lastSuccessfulSynchStartTime ? -1 : 1;
		else
			return -1;
	}

	/**
	 * Any code other than 1 or -2, which here means -1, is reported as "Failed".
	 */
	public String getStatus() {
		switch (getStatusCode()) {
			case 1 :
				return "Enabled";
			case -2 :
				return "Disabled";
			default :
				return "Failed";
		}
	}

	public String getLastRunAge() {
		// With no successful start recorded, the result is empty when synching is switched on, and
		// ", full synch" when it is off.
		if (lastSuccessfulSynchStartTime == Long.MIN_VALUE)
			return mcSyncSwitchedOn ? "" : ", full synch";
		else
			return ", " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - Math.max(lastFailedTime, lastSuccessfulSynchStartTime));
	}

	/**
	 * Must be called with true before getStatusCode can report anything other than -2.
	 */
	public void setMcSynchSwitchedOn(boolean mcSyncSwitchedOn) {
		this.mcSyncSwitchedOn = mcSyncSwitchedOn;
	}

	public boolean isMcSyncSwitchedOn() {
		return mcSyncSwitchedOn;
	}

	public long getLastSuccessfulSynchStartTime() {
		return lastSuccessfulSynchStartTime;
	}
}
