/*
 * Holds a snapshot of rolling barrel statistics for system status reporting. The public
 * constructor copies it field by field from a RollingBarrelStatistics, together with a heartbeat
 * time and a date formatter. Counters and durations for the current month and for all time are
 * kept as plain numbers. The last start and last failed times use Long.MIN_VALUE to mean not
 * recorded. Raw getters return the stored values, and the formatted getters turn durations into
 * time span text and instants into dates with the supplied formatter. No method changes any field
 * after construction.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import nl.ixvodex.fews.common.rollingbarrel.RollingBarrelStatistics;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeSpan;

/**
 * Provides status data of rolling barrel statistics.
 */
public final class RollingBarrelStatisticsData {

	/**
	 * The time at which the Rolling Barrel last sent a heartbeat message.
	 */
	private Long rollingBarrelHeartbeatTimeMillis = Long.MIN_VALUE;
	
	/**
	 * Counters and millisecond durations for the current month and in total; both constructors
	 * assign every one of them, so these 0 initializers never survive construction.
	 */
	private int thisMonthStartedCount    = 0;
	private int thisMonthFailedCount     = 0;
	private int thisMonthFailedRunCount  = 0;
	private long thisMonthDurationMillis = 0;
	private long thisMonthDownDurationMillis = 0;
	private int thisMonthExpiredRowCount = 0;
	private int thisMonthExtendedRowCount = 0;
	private int totalStartedCount        = 0;
	private int totalFailedCount         = 0;
	private int totalSuccessCount        = 0;
	private long totalDurationMillis     = 0;
	private long totalDownDurationMillis     = 0;
	private int totalExpiredRowCount   = 0;
	private int totalExtendedRowCount     = 0;
	
	/**
	 * Used only by the formatted last start and last failed getters, which dereference it whenever
	 * the matching time is set, so it must be non-null in that case.
	 */
	private FastDateFormat fastDateFormat = null;
	
	private String lastFailedTable = null;
	/**
	 * Long.MIN_VALUE marks a time that was never recorded; the getters turn it into null, so
	 * statistics reporting Long.MIN_VALUE as last start time give null from both getLastStartTime
	 * and getLastStartTimeFormatted.
	 */
	private Long lastStartTime = Long.MIN_VALUE;
	private Long lastFailedTime = Long.MIN_VALUE;
	
	/**
	 * Constructor.
	 */
	public RollingBarrelStatisticsData(
			RollingBarrelStatistics rollingBarrelStatistics,
			FastDateFormat fastDateFormat,
			Long rollingBarrelHeartbeatTimeMillis) {
		// rollingBarrelStatistics is dereferenced at once, so a null argument throws
		// NullPointerException; the heartbeat time may be null, which the formatted heartbeat
		// getter handles.
		this.rollingBarrelHeartbeatTimeMillis = rollingBarrelHeartbeatTimeMillis;
		this.lastStartTime = rollingBarrelStatistics.getLastStartTime();
		this.lastFailedTable = rollingBarrelStatistics.getLastFailedTable();
		this.lastFailedTime = rollingBarrelStatistics.getLastFailedTime();
		this.thisMonthStartedCount = rollingBarrelStatistics.getThisMonthStartedCount();
		this.thisMonthFailedCount = rollingBarrelStatistics.getThisMonthFailedCount();
		this.thisMonthFailedRunCount = rollingBarrelStatistics.getThisMonthFailedRunCount();
		this.thisMonthDurationMillis = rollingBarrelStatistics.getThisMonthDurationMillis();
		this.thisMonthDownDurationMillis = rollingBarrelStatistics.getThisMonthDownDurationMillis();
		this.thisMonthExpiredRowCount = rollingBarrelStatistics.getThisMonthExpiredRowCount();
		this.thisMonthExtendedRowCount = rollingBarrelStatistics.getThisMonthExtendedRowCount();

		this.totalStartedCount = rollingBarrelStatistics.getTotalStartedCount();
		this.totalFailedCount = rollingBarrelStatistics.getTotalFailedCount();
		this.totalSuccessCount = rollingBarrelStatistics.getTotalSuccessCount();
		this.totalDurationMillis = rollingBarrelStatistics.getTotalDurationMillis();
		this.totalDownDurationMillis = rollingBarrelStatistics.getTotalDownDurationMillis();
		this.totalExpiredRowCount = rollingBarrelStatistics.getTotalExpiredRowCount();
		this.totalExtendedRowCount = rollingBarrelStatistics.getTotalExtendedRowCount();
		
		this.fastDateFormat = fastDateFormat;
	}

	/**
	 * Getter for the time at which the Rolling Barrel last sent a heartbeat message.
	 *
	 * @return the time at which the Rolling Barrel last sent a heartbeat message.
	 */
	public Long getRollingBarrelHeartbeatTimeMillis() {
		// Returned as stored, so it is null whenever the constructor was given null.
		return rollingBarrelHeartbeatTimeMillis;
	}

	/**
	 * Getter for the formatted time at which the Rolling Barrel last sent a heartbeat message.
	 *
	 * @return the time at which the Rolling Barrel last sent a heartbeat message.
	 */
	public String getRollingBarrelHeartbeatTimeFormatted() {
		// Milliseconds are scaled to nanoseconds before formatting, e.g. 1,500 ms becomes
		// 1,500,000,000 ns. An unset (null) value yields null instead of failing to unbox.
		return rollingBarrelHeartbeatTimeMillis == null ? null : DateUtils.formatTimeSpanNanos(rollingBarrelHeartbeatTimeMillis * 1_000_000L);
	}
	
	public int getThisMonthStartedCount() {
		return thisMonthStartedCount;
	}

	public int getThisMonthFailedCount() {
		return thisMonthFailedCount;
	}

	public int getThisMonthFailedRunCount() {
		return thisMonthFailedRunCount;
	}

	/**
	 * The primitive field is boxed into a Long on return, so this never returns null.
	 */
	public Long getThisMonthDurationMillis() {
		return thisMonthDurationMillis;
	}
	
	/**
	 * Formats the stored millisecond total through TimeSpan; no null case exists because the field
	 * is primitive.
	 */
	public String getThisMonthDurationFormatted() {
		return TimeSpan.formatTimeSpan(thisMonthDurationMillis);
	}

	public Long getThisMonthDownDurationMillis() {
		return thisMonthDownDurationMillis;
	}
	
	public String getThisMonthDownDurationFormatted() {
		return TimeSpan.formatTimeSpan(thisMonthDownDurationMillis);
	}
	
	public int getThisMonthExpiredRowCount() {
		return thisMonthExpiredRowCount;
	}
	
	public int getThisMonthExtendedRowCount() {
		return thisMonthExtendedRowCount;
	}

	public int getTotalStartedCount() {
		return totalStartedCount;
	}

	public int getTotalFailedCount() {
		return totalFailedCount;
	}

	public int getTotalSuccessCount() {
		return totalSuccessCount;
	}
	
	public long getTotalDurationMillis() {
		return totalDurationMillis;
	}
	
	public String getTotalDurationFormatted() {
		return TimeSpan.formatTimeSpan(totalDurationMillis);
	}
	
	public long getTotalDownDurationMillis() {
		return totalDownDurationMillis;
	}
	
	public String getTotalDownDurationFormatted() {
		return TimeSpan.formatTimeSpan(totalDownDurationMillis);
	}
	
	public int getTotalExpiredRowCount() {
		return this.totalExpiredRowCount;
	}
	public int getTotalExtendedRowCount() {
		return this.totalExtendedRowCount;
	}	
	
	public String getLastFailedTable() {
		return lastFailedTable;
	}

	public Long getLastStartTime(){
		// The Long is unboxed for the comparison with the sentinel, so the check is by value
		// rather than by object identity.
		return lastStartTime==Long.MIN_VALUE?null:lastStartTime;
	}
	
	public String getLastStartTimeFormatted(){
		// The formatter is reached only when a real time is stored; with Long.MIN_VALUE the method
		// returns null without touching fastDateFormat.
		return lastStartTime==Long.MIN_VALUE?null:fastDateFormat.format(lastStartTime);
	}
	
	public Long getLastFailedTime(){
		return lastFailedTime==Long.MIN_VALUE?null:lastFailedTime;
	}

	public String getLastFailedTimeFormatted(){
		return lastFailedTime==Long.MIN_VALUE?null:fastDateFormat.format(lastFailedTime);
	}
	
	/**
	 * Leaves every reference field null and sets the four duration fields to Long.MIN_VALUE
	 * instead of 0, while all counters are set to 0.
	 */
	private RollingBarrelStatisticsData() {
		rollingBarrelHeartbeatTimeMillis = null;
		lastStartTime = null;
		lastFailedTable = null;
		lastFailedTime = null;
		thisMonthStartedCount = 0;
		thisMonthFailedCount = 0;
		thisMonthFailedRunCount = 0;
		thisMonthDurationMillis = Long.MIN_VALUE;
		thisMonthDownDurationMillis = Long.MIN_VALUE;
		thisMonthExpiredRowCount = 0;
		thisMonthExtendedRowCount = 0;
		totalStartedCount = 0;
		totalFailedCount = 0;
		totalSuccessCount = 0;
		totalDurationMillis = Long.MIN_VALUE;
		totalDownDurationMillis = Long.MIN_VALUE;
		totalExpiredRowCount = 0;
		totalExtendedRowCount = 0;
		fastDateFormat = null;
	}
}
