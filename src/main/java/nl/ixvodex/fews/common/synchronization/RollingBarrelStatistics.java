/*
 * Holds counters and timestamps for rolling barrel runs, kept in two sets, one for all time and
 * one for the current month, plus the time and table of the last failure. The values are set by
 * the all-argument constructor or by the setters. Nothing in the class updates them itself or
 * resets the month counters. getSummary turns them into one line of text.
 */
package nl.ixvodex.fews.common.synchronization;

import java.util.ArrayList;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;

public class RollingBarrelStatistics
{
	/**
	 * The three timestamps start at DateUtils.YEAR2000, not zero or Long.MIN_VALUE.
	 */
	private long lastStartTime = DateUtils.YEAR2000;
	private long lastHeartbeatTime = DateUtils.YEAR2000;
	private long lastFailedTime = DateUtils.YEAR2000;
	/**
	 * Empty until a failure is recorded. getSummary leaves out the failure details while this
	 * stays blank.
	 */
	private String lastFailedTable = "";

	/**
	 * All-time counters. The success count and the failed count are stored separately and are not
	 * derived from each other.
	 */
	private int totalStartedCount = 0;
	private int totalFailedCount = 0;
	private int totalSuccessCount = 0;
	private long totalDurationMillis = 0L;
	private long totalDownDurationMillis = 0L;
	private int totalExpiredRowCount = 0;
	private int totalExtendedRowCount = 0;

	/**
	 * Current-month counters. These hold a failed-run count with no all-time counterpart, and no
	 * monthly success count.
	 */
	private int thisMonthStartedCount = 0;
	private int thisMonthFailedCount = 0;
	private int thisMonthFailedRunCount = 0;
	private long thisMonthDurationMillis = 0L;
	private long thisMonthDownDurationMillis = 0L;
	private int thisMonthExpiredRowCount = 0;
	private int thisMonthExtendedRowCount = 0;

	/**
	 * Starts from the defaults above: every count and duration is zero and every time is YEAR2000.
	 */
	public RollingBarrelStatistics()
	{
	}

	/**
	 * Copies every value as given, with no checks, so callers must pass arguments in this exact
	 * order.
	 */
	public RollingBarrelStatistics( final long lastStartTime, final long lastHeartbeatTime, final long lastFailedTime,
	                                final String lastFailedTable, final int totalStartedCount, final int totalFailedCount, final int totalSuccessCount,
	                                final long totalDurationMillis, final long totalDownDurationMillis, final int totalExpiredRowCount,
	                                final int totalExtendedRowCount, final int thisMonthStartedCount, final int thisMonthFailedCount,
	                                final int thisMonthFailedRunCount, final long thisMonthDurationMillis, final long thisMonthDownDurationMillis,
	                                final int thisMonthExpiredRowCount, final int thisMonthExtendedRowCount )
	{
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

	public String getSummary()
	{
		// Prints "never" only when the time equals Long.MIN_VALUE. Any other value, including the
		// YEAR2000 default, is printed as a date.
		String summary = "last successful rolling barrel start time=" + (lastStartTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastStartTime));
		// The failure time and table appear only when lastFailedTable is not blank after trimming.
		// A whitespace-only name is treated like empty.
		if( TextUtils.trimToNull(lastFailedTable) != null )
		{
			summary += ", last failed time= " + (lastFailedTime == Long.MIN_VALUE ? "never" : DateUtils.toString(lastFailedTime));
			summary += ", last failed table= " + lastFailedTable;
		}
		summary += ", this month: startedCount=" + thisMonthStartedCount;
		summary += ", failed=" + thisMonthFailedCount;
		summary += ", failed run=" + thisMonthFailedRunCount;
		// Durations are kept in milliseconds and shown in the format TimeSpan.formatTimeSpan
		// produces.
		summary += ", duration=" + TimeSpan.formatTimeSpan(thisMonthDurationMillis, new ArrayList<>());
		summary += ", down duration=" + TimeSpan.formatTimeSpan(thisMonthDownDurationMillis, new ArrayList<>());
		summary += ", expired=" + thisMonthExpiredRowCount;
		summary += ", extended=" + thisMonthExtendedRowCount;
		// The all-time part follows the monthly part. lastHeartbeatTime never appears in the
		// summary.
		summary += ", total: started=" + totalStartedCount;
		summary += ", failed=" + totalFailedCount;
		summary += ", success=" + totalSuccessCount;
		summary += ", duration=" + TimeSpan.formatTimeSpan(totalDurationMillis, new ArrayList<>());
		summary += ", down duration=" + TimeSpan.formatTimeSpan(totalDownDurationMillis, new ArrayList<>());
		summary += ", expired=" + totalExpiredRowCount;
		summary += ", extended=" + totalExtendedRowCount;
		return summary;
	}

	public long getLastStartTime()
	{
		return lastStartTime;
	}

	/**
	 * Accepts any value. Long.MIN_VALUE makes getSummary print "never" for the last start.
	 */
	public void setLastStartTime( final long lastStartTime )
	{
		this.lastStartTime = lastStartTime;
	}

	public long getLastHeartbeatTime()
	{
		return lastHeartbeatTime;
	}

	public void setLastHeartbeatTime( final long lastHeartbeatTime )
	{
		this.lastHeartbeatTime = lastHeartbeatTime;
	}

	public long getLastFailedTime()
	{
		return lastFailedTime;
	}

	public void setLastFailedTime( final long lastFailedTime )
	{
		this.lastFailedTime = lastFailedTime;
	}

	public String getLastFailedTable()
	{
		return lastFailedTable;
	}

	/**
	 * A blank or empty value hides the failure section of getSummary.
	 */
	public void setLastFailedTable( final String lastFailedTable )
	{
		this.lastFailedTable = lastFailedTable;
	}

	public int getTotalStartedCount()
	{
		return totalStartedCount;
	}

	/**
	 * The setters only replace values. Incrementing is left to callers, for example
	 * setTotalStartedCount(getTotalStartedCount() + 1).
	 */
	public void setTotalStartedCount( final int totalStartedCount )
	{
		this.totalStartedCount = totalStartedCount;
	}

	public int getTotalFailedCount()
	{
		return totalFailedCount;
	}

	public void setTotalFailedCount( final int totalFailedCount )
	{
		this.totalFailedCount = totalFailedCount;
	}

	public int getTotalSuccessCount()
	{
		return totalSuccessCount;
	}

	public void setTotalSuccessCount( final int totalSuccessCount )
	{
		this.totalSuccessCount = totalSuccessCount;
	}

	public long getTotalDurationMillis()
	{
		return totalDurationMillis;
	}

	public void setTotalDurationMillis( final long totalDurationMillis )
	{
		this.totalDurationMillis = totalDurationMillis;
	}

	public long getTotalDownDurationMillis()
	{
		return totalDownDurationMillis;
	}

	public void setTotalDownDurationMillis( final long totalDownDurationMillis )
	{
		this.totalDownDurationMillis = totalDownDurationMillis;
	}

	public int getTotalExpiredRowCount()
	{
		return totalExpiredRowCount;
	}

	public void setTotalExpiredRowCount( final int totalExpiredRowCount )
	{
		this.totalExpiredRowCount = totalExpiredRowCount;
	}

	public int getTotalExtendedRowCount()
	{
		return totalExtendedRowCount;
	}

	public void setTotalExtendedRowCount( final int totalExtendedRowCount )
	{
		this.totalExtendedRowCount = totalExtendedRowCount;
	}

	public int getThisMonthStartedCount()
	{
		return thisMonthStartedCount;
	}

	/**
	 * The month counters are never reset by this class. Callers must set them back to zero when a
	 * new month begins.
	 */
	public void setThisMonthStartedCount( final int thisMonthStartedCount )
	{
		this.thisMonthStartedCount = thisMonthStartedCount;
	}

	public int getThisMonthFailedCount()
	{
		return thisMonthFailedCount;
	}

	public void setThisMonthFailedCount( final int thisMonthFailedCount )
	{
		this.thisMonthFailedCount = thisMonthFailedCount;
	}

	public int getThisMonthFailedRunCount()
	{
		return thisMonthFailedRunCount;
	}

	public void setThisMonthFailedRunCount( final int thisMonthFailedRunCount )
	{
		this.thisMonthFailedRunCount = thisMonthFailedRunCount;
	}

	public long getThisMonthDurationMillis()
	{
		return thisMonthDurationMillis;
	}

	public void setThisMonthDurationMillis( final long thisMonthDurationMillis )
	{
		// Durations are in milliseconds, like totalDurationMillis.
		this.thisMonthDurationMillis = thisMonthDurationMillis;
	}

	public long getThisMonthDownDurationMillis()
	{
		return thisMonthDownDurationMillis;
	}

	public void setThisMonthDownDurationMillis( final long thisMonthDownDurationMillis )
	{
		this.thisMonthDownDurationMillis = thisMonthDownDurationMillis;
	}

	public int getThisMonthExpiredRowCount()
	{
		return thisMonthExpiredRowCount;
	}

	public void setThisMonthExpiredRowCount( final int thisMonthExpiredRowCount )
	{
		this.thisMonthExpiredRowCount = thisMonthExpiredRowCount;
	}

	public int getThisMonthExtendedRowCount()
	{
		return thisMonthExtendedRowCount;
	}

	/**
	 * Like the other counters, this is an int, unlike the long duration fields.
	 */
	public void setThisMonthExtendedRowCount( final int thisMonthExtendedRowCount )
	{
		this.thisMonthExtendedRowCount = thisMonthExtendedRowCount;
	}
}
