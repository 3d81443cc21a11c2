/*
 * Wraps one LocalSynchTimesStatistics row for display. It copies the remote id, last table, synch
 * level, max age, the last heartbeat, success and failure times, and the monthly and total
 * counters for bytes, rows, failed rows and durations. Long.MIN_VALUE marks "no value" for the
 * time and max-age fields: each raw getter turns it into null, and each formatted getter returns
 * null instead of formatting it. Byte counts are formatted by ByteSize, durations by
 * TimeSpan.formatTimeSpan, and timestamps by the FastDateFormat passed in. Nothing changes the
 * fields after construction, even though they are not final.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import nl.ixvodex.fews.common.tables.LocalSynchTimesStatistics;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeSpan;

public final class LocalSynchTimesStatisticsData {

	/**
	 * Both constructors overwrite these field initializers, so the initial values never reach a
	 * getter.
	 */
	private String remoteMcId = null;
	private Long lastHeartBeatTime = Long.MIN_VALUE;
	private Long lastSuccessfulSynchStartTime = Long.MIN_VALUE;
	private Long lastFailedTime = Long.MIN_VALUE;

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

	private String lastTable = null;
	private String lastSynchLevel = null;
	private Long lastMaxAgeMillis = Long.MIN_VALUE;

	/**
	 * Only the three timestamp-formatting getters use this. It must be non-null whenever one of
	 * those timestamps holds a real value rather than the Long.MIN_VALUE marker.
	 */
	private FastDateFormat fastDateFormat = null;

	/**
	 * Copies the values out of the row at construction time and does not keep the row, so later
	 * changes to the row are not seen here.
	 */
	public LocalSynchTimesStatisticsData(LocalSynchTimesStatistics localSynchTimesStatistics, FastDateFormat fastDateFormat) {
		this.remoteMcId = localSynchTimesStatistics.getRemoteMcId();
		this.lastHeartBeatTime = localSynchTimesStatistics.getLastHeartBeatTime();
		this.lastTable = localSynchTimesStatistics.getTableName();
		// The synch level is kept as text, produced by String.valueOf.
		this.lastSynchLevel = String.valueOf(localSynchTimesStatistics.getSynchLevel());
		this.lastMaxAgeMillis = localSynchTimesStatistics.getMaxAgeMillis();
		this.lastSuccessfulSynchStartTime = localSynchTimesStatistics.getLastSuccessfulSynchStartTime();
		this.lastFailedTime = localSynchTimesStatistics.getLastFailedTime();
		this.thisMonthInsertedBytes = localSynchTimesStatistics.getThisMonthInsertedBytes();
		this.thisMonthUpdatedBytes = localSynchTimesStatistics.getThisMonthUpdatedBytes();
		this.thisMonthInsertedRows = localSynchTimesStatistics.getThisMonthInsertedRows();
		this.thisMonthUpdatedRows = localSynchTimesStatistics.getThisMonthUpdatedRows();
		this.thisMonthUpdatedFailedRows = localSynchTimesStatistics.getThisMonthUpdatedFailedRows();
		this.thisMonthInsertedFailedRows = localSynchTimesStatistics.getThisMonthInsertedFailedRows();
		this.thisMonthDurationMillis = localSynchTimesStatistics.getThisMonthDurationMillis();
		this.thisMonthDownDurationMillis = localSynchTimesStatistics.getThisMonthDownDurationMillis();
		this.totalInsertedBytes = localSynchTimesStatistics.getTotalInsertedBytes();
		this.totalInsertedRows = localSynchTimesStatistics.getTotalInsertedRows();
		this.totalInsertedFailedRows = localSynchTimesStatistics.getTotalInsertedFailedRows();
		this.totalUpdatedBytes = localSynchTimesStatistics.getTotalUpdatedBytes();
		this.totalUpdatedRows = localSynchTimesStatistics.getTotalUpdatedRows();
		this.totalUpdatedFailedRows = localSynchTimesStatistics.getTotalUpdatedFailedRows();
		this.totalDurationMillis = localSynchTimesStatistics.getTotalDurationMillis();
		this.totalDownDurationMillis = localSynchTimesStatistics.getTotalDownDurationMillis();
		this.fastDateFormat = fastDateFormat;
	}

	/**
	 * Reachable only from inside this class or by reflection; it sets the object fields to null
	 * and every counter to zero.
	 */
	private LocalSynchTimesStatisticsData() {
		this.remoteMcId = null;
		this.lastHeartBeatTime = null;
		this.lastTable = null;
		this.lastSynchLevel = null;
		this.lastMaxAgeMillis = null;
		this.lastSuccessfulSynchStartTime = null;
		this.lastFailedTime = null;
		this.thisMonthInsertedBytes = 0;
		this.thisMonthUpdatedBytes = 0;
		this.thisMonthInsertedRows = 0;
		this.thisMonthInsertedFailedRows = 0;
		this.thisMonthUpdatedRows = 0;
		this.thisMonthUpdatedFailedRows = 0;
		this.thisMonthDurationMillis = 0;
		this.thisMonthDownDurationMillis = 0;
		this.totalInsertedBytes = 0;
		this.totalInsertedRows = 0;
		this.totalInsertedFailedRows = 0;
		this.totalUpdatedBytes = 0;
		this.totalUpdatedRows = 0;
		this.totalUpdatedFailedRows = 0;
		this.totalDurationMillis = 0;
		this.totalDownDurationMillis = 0;
		this.fastDateFormat = null;
	}

	public String getRemoteMcId() {
		return remoteMcId;
	}

	public Long getLastHeartBeatTime() {
		// The comparison unboxes and compares by value: a stored Long.MIN_VALUE yields null, while
		// a stored 0 is returned as 0.
		return lastHeartBeatTime == Long.MIN_VALUE ? null : lastHeartBeatTime;
	}

	public String getLastHeartBeatTimeFormatted() {
		// The marker is checked before formatting, so the sentinel is never rendered as a date.
		return lastHeartBeatTime == Long.MIN_VALUE ? null : fastDateFormat.format(lastHeartBeatTime);
	}

	public Long getLastSuccessfulSynchStartTime() {
		return lastSuccessfulSynchStartTime == Long.MIN_VALUE ? null : lastSuccessfulSynchStartTime;
	}

	public String getLastSuccessfulSynchStartTimeFormatted() {
		return lastSuccessfulSynchStartTime == Long.MIN_VALUE ? null : fastDateFormat.format(lastSuccessfulSynchStartTime);
	}

	public Long getLastFailedTime() {
		return lastFailedTime == Long.MIN_VALUE ? null : lastFailedTime;
	}

	public String getLastFailedTimeFormatted() {
		return lastFailedTime == Long.MIN_VALUE ? null : fastDateFormat.format(lastFailedTime);
	}

	public long getTotalInsertedBytes() {
		return totalInsertedBytes;
	}

	public String getTotalInsertedBytesFormatted() {
		// ByteSize produces the readable text, while the plain getter above still returns the raw
		// count.
		return ByteSize.toString(totalInsertedBytes);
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

	public String getTotalUpdatedBytesFormatted() {
		return ByteSize.toString(totalUpdatedBytes);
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

	public String getTotalDurationFormatted() {
		// The millisecond total is turned into duration text by TimeSpan.formatTimeSpan; the
		// down-time and monthly variants below work the same way.
		return TimeSpan.formatTimeSpan(totalDurationMillis);
	}

	public long getTotalDownDurationMillis() { return totalDownDurationMillis; }

	public String getTotalDownDurationFormatted() {
		return TimeSpan.formatTimeSpan(totalDownDurationMillis);
	}

	/**
	 * The monthly counters are copied as the row reports them; no month boundary or rollover is
	 * computed in this class.
	 */
	public long getThisMonthInsertedBytes() {
		return thisMonthInsertedBytes;
	}

	public String getThisMonthInsertedBytesFormatted() {
		return ByteSize.toString(thisMonthInsertedBytes);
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

	public String getThisMonthUpdatedBytesFormatted() {
		return ByteSize.toString(thisMonthUpdatedBytes);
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

	public String getThisMonthDurationFormatted() {
		return TimeSpan.formatTimeSpan(thisMonthDurationMillis);
	}

	public long getThisMonthDownDurationMillis() {
		return thisMonthDownDurationMillis;
	}

	public String getThisMonthDownDurationFormatted() {
		return TimeSpan.formatTimeSpan(thisMonthDownDurationMillis);
	}

	public String getLastTable() {
		return lastTable;
	}

	public String getLastSynchLevel() {
		return lastSynchLevel;
	}

	public Long getLastMaxAgeMillis() {
		// Max age uses the same Long.MIN_VALUE marker as the timestamps, so null here means the
		// row gave no max age.
		return lastMaxAgeMillis == Long.MIN_VALUE ? null : lastMaxAgeMillis;
	}

	public String getLastMaxAgeFormatted() {
		// Formatted as a time span rather than through fastDateFormat, because the value is a
		// duration and not a point in time.
		return lastMaxAgeMillis == Long.MIN_VALUE ? null : TimeSpan.formatTimeSpan(lastMaxAgeMillis);
	}
}
