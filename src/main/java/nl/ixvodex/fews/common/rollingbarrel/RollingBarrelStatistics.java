/*
 * Mutable holder for rolling barrel statistics: the last start, heartbeat and failure times, the
 * last failed table, and counters and durations both for all time and for the current month.
 * RollingBarrel reads an instance through the times table, changes fields with the setters and
 * saves it back. getSummary turns the fields into multi-line text for display. Time stamps default
 * to DateUtils.YEAR2000, counters and durations to zero.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;

public final class RollingBarrelStatistics {
	/**
	 * RollingBarrel.run treats this YEAR2000 default as not set and moves it one day later before
	 * saving.
	 */
	private long lastStartTime = DateUtils.YEAR2000;
	private long lastHeartbeatTime = DateUtils.YEAR2000;
	private long lastFailedTime = DateUtils.YEAR2000;
	/**
	 * The empty default makes getSummary leave out the failure lines.
	 */
	private String lastFailedTable = "";
	/**
	 * All-time counters and durations, in milliseconds; RollingBarrel adds to them by a get
	 * followed by a set, with no synchronization.
	 */
	private int totalStartedCount = 0;
	private int totalFailedCount = 0;
	private int totalSuccessCount = 0;
	private long totalDurationMillis = 0;
	private long totalDownDurationMillis = 0;
	private int totalExpiredRowCount = 0;
	private int totalExtendedRowCount = 0;

	/**
	 * Current-month values. RollingBarrel resets only started count, failed count, duration and
	 * down duration when the month changes; the failed run, expired and extended counts are not
	 * reset there.
	 */
	private int thisMonthStartedCount = 0;
	private int thisMonthFailedCount = 0;
	private int thisMonthFailedRunCount = 0;
	private long thisMonthDurationMillis = 0;
	private long thisMonthDownDurationMillis = 0;
	private int thisMonthExpiredRowCount = 0;
	private int thisMonthExtendedRowCount = 0;

	public RollingBarrelStatistics() {
	}

	/**
	 * Arguments follow the field order. Many of them share the type int or long, so the compiler
	 * does not catch arguments given in the wrong order.
	 */
	public RollingBarrelStatistics(long lastStartTime, long lastHeartbeatTime, long lastFailedTime,
			String lastFailedTable, int totalStartedCount, int totalFailedCount, int totalSuccessCount,
			long totalDurationMillis, long totalDownDurationMillis, int totalExpiredRowCount,
			int totalExtendedRowCount, int thisMonthStartedCount, int thisMonthFailedCount, int thisMonthFailedRunCount,
			long thisMonthDurationMillis, long thisMonthDownDurationMillis, int thisMonthExpiredRowCount,
			int thisMonthExtendedRowCount) {
		this.lastStartTime = lastStartTime;
		this.lastHeartbeatTime = lastHeartbeatTime;
		this.lastFailedTime = lastFailedTime;
		this.lastFailedTable = lastFailedTable;
		this.totalStartedCount = totalStartedCount;
		this.totalFailedCount = totalFailedCount;
		this.totalSuccessCount = totalSuccessCount;
		this.totalDurationMillis = totalDurationMillis;
		this.totalDownDurationMillis = totalDownDurationMillis;
		this.totalExpiredRowCount = totalExpiredRowCount;
		this.totalExtendedRowCount = totalExtendedRowCount;
		this.thisMonthStartedCount = thisMonthStartedCount;
		this.thisMonthFailedCount = thisMonthFailedCount;
		this.thisMonthFailedRunCount = thisMonthFailedRunCount;
		this.thisMonthDurationMillis = thisMonthDurationMillis;
		this.thisMonthDownDurationMillis = thisMonthDownDurationMillis;
		this.thisMonthExpiredRowCount = thisMonthExpiredRowCount;
		this.thisMonthExtendedRowCount = thisMonthExtendedRowCount;
	}

	/**
	 * Built by plain string concatenation. A time of Long.MIN_VALUE prints as "never".
	 * lastHeartbeatTime does not appear in the text.
	 */
	public String getSummary() {
		String sb = "last successful rolling barrel start time=" + (lastStartTime == Long.MIN_VALUE ? "never"
				: DateUtils.toString(lastStartTime));

		// trimToNull turns a blank name into null, so a table of "  " leaves out both failure
		// lines just like "".
		if (TextUtils.trimToNull(lastFailedTable) != null) {
			sb += "\nlast failed time= " + (lastFailedTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastFailedTime));
			sb += "\nlast failed table= " + lastFailedTable;
		}
		sb += "\nthis month:";
		sb += "\nstartedCount=" + thisMonthStartedCount;
		sb += "\nfailed=" + thisMonthFailedCount;
		sb += "\nfailed run=" + thisMonthFailedRunCount;
		// Durations are held in milliseconds and formatted by TimeSpan.formatTimeSpan.
		sb += "\nduration=" + TimeSpan.formatTimeSpan(thisMonthDurationMillis);
		sb += "\ndown duration=" + TimeSpan.formatTimeSpan(thisMonthDownDurationMillis);
		sb += "\nexpired=" + thisMonthExpiredRowCount;
		sb += "\nextended=" + thisMonthExtendedRowCount;

		// The total header is followed on the same line by " started=", unlike the this-month
		// block where each value starts a new line.
		sb += "\ntotal:";
		sb += " started=" + totalStartedCount;
		sb += "\nfailed=" + totalFailedCount;
		sb += "\nsuccess=" + totalSuccessCount;
		sb += "\nduration=" + TimeSpan.formatTimeSpan(totalDurationMillis);
		sb += "\ndown duration=" + TimeSpan.formatTimeSpan(totalDownDurationMillis);
		sb += "\nexpired=" + totalExpiredRowCount;
		sb += "\nextended=" + totalExtendedRowCount;
		return sb;
	}

	public long getLastStartTime() {
		return lastStartTime;
	}

	/**
	 * No check is made; RollingBarrel stores the run start time here, including after failed runs.
	 */
	public void setLastStartTime(long lastStartTime) {
		this.lastStartTime = lastStartTime;
	}

	public long getLastHeartbeatTime() {
		return lastHeartbeatTime;
	}

	public void setLastHeartbeatTime(long lastHeartbeatTime) {
		this.lastHeartbeatTime = lastHeartbeatTime;
	}

	public long getLastFailedTime() {
		return lastFailedTime;
	}

	public void setLastFailedTime(long lastFailedTime) {
		this.lastFailedTime = lastFailedTime;
	}

	public String getLastFailedTable() {
		return lastFailedTable;
	}

	/**
	 * Accepts any string; getSummary shows it only when it is not blank.
	 */
	public void setLastFailedTable(String lastFailedTable) {
		this.lastFailedTable = lastFailedTable;
	}

	public int getTotalStartedCount() {
		return totalStartedCount;
	}

	public void setTotalStartedCount(int totalStartedCount) {
		this.totalStartedCount = totalStartedCount;
	}

	public int getTotalFailedCount() {
		return totalFailedCount;
	}

	public void setTotalFailedCount(int totalFailedCount) {
		this.totalFailedCount = totalFailedCount;
	}

	public int getTotalSuccessCount() {
		return totalSuccessCount;
	}

	public void setTotalSuccessCount(int totalSuccessCount) {
		this.totalSuccessCount = totalSuccessCount;
	}

	public long getTotalDurationMillis() {
		return totalDurationMillis;
	}

	public void setTotalDurationMillis(long totalDurationMillis) {
		this.totalDurationMillis = totalDurationMillis;
	}

	public long getTotalDownDurationMillis() {
		return totalDownDurationMillis;
	}

	public void setTotalDownDurationMillis(long totalDownDurationMillis) {
		this.totalDownDurationMillis = totalDownDurationMillis;
	}

	public int getTotalExpiredRowCount() {
		return totalExpiredRowCount;
	}

	public void setTotalExpiredRowCount(int totalExpiredRowCount) {
		this.totalExpiredRowCount = totalExpiredRowCount;
	}

	public int getTotalExtendedRowCount() {
		return totalExtendedRowCount;
	}

	public void setTotalExtendedRowCount(int totalExtendedRowCount) {
		this.totalExtendedRowCount = totalExtendedRowCount;
	}

	public int getThisMonthStartedCount() {
		return thisMonthStartedCount;
	}

	/**
	 * RollingBarrel resets this to zero when a new month starts and then adds one for the current
	 * run.
	 */
	public void setThisMonthStartedCount(int thisMonthStartedCount) {
		this.thisMonthStartedCount = thisMonthStartedCount;
	}

	public int getThisMonthFailedCount() {
		return thisMonthFailedCount;
	}

	public void setThisMonthFailedCount(int thisMonthFailedCount) {
		this.thisMonthFailedCount = thisMonthFailedCount;
	}

	public int getThisMonthFailedRunCount() {
		return thisMonthFailedRunCount;
	}

	/**
	 * Only this setter, the constructor and getSummary touch this value; it is not reset when the
	 * month changes.
	 */
	public void setThisMonthFailedRunCount(int thisMonthFailedRunCount) {
		this.thisMonthFailedRunCount = thisMonthFailedRunCount;
	}

	public long getThisMonthDurationMillis() {
		return thisMonthDurationMillis;
	}

	public void setThisMonthDurationMillis(long thisMonthDurationMillis) {
		this.thisMonthDurationMillis = thisMonthDurationMillis;
	}

	public long getThisMonthDownDurationMillis() {
		return thisMonthDownDurationMillis;
	}

	/**
	 * RollingBarrel adds the delete duration of a failed run here only when deleted rows info
	 * exists.
	 */
	public void setThisMonthDownDurationMillis(long thisMonthDownDurationMillis) {
		this.thisMonthDownDurationMillis = thisMonthDownDurationMillis;
	}

	public int getThisMonthExpiredRowCount() {
		return thisMonthExpiredRowCount;
	}

	public void setThisMonthExpiredRowCount(int thisMonthExpiredRowCount) {
		this.thisMonthExpiredRowCount = thisMonthExpiredRowCount;
	}

	public int getThisMonthExtendedRowCount() {
		return thisMonthExtendedRowCount;
	}

	public void setThisMonthExtendedRowCount(int thisMonthExtendedRowCount) {
		this.thisMonthExtendedRowCount = thisMonthExtendedRowCount;
	}
}
