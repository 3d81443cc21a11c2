/*
 * Immutable holder for one log entry's task run id, code, level, text, entry time, build number
 * and eventAcknowledged value, all fixed in the constructor.
 */
package nl.ixvodex.fews.master.mc.common.databaselogging;

import java.util.Date;

public class LogEntryRecord
{
	private static final int LOG_TEXT_LENGTH = 512 * 1024;
	private final String taskRunId;
	private final String code;
	private final int level;
	private final String text;
	private final Date entryTime;

	public LogEntryRecord(final String taskRunId, final String code, final int level, final String text, final Date entryTime, final int buildNumber, final Integer eventAcknowledged)
	{
		this.taskRunId = taskRunId;
		this.code = code;
		this.level = level;
		this.text = text;
		this.entryTime = entryTime;
		this.buildNumber = buildNumber;
		this.eventAcknowledged = eventAcknowledged;
	}

	private final int buildNumber;
	/**
	 * Boxed, so it may be null; getEventAcknowledged returns it unchanged.
	 */
	private final Integer eventAcknowledged;

	public Integer getEventAcknowledged()
	{
		return eventAcknowledged;
	}

	public String getCode()
	{
		return code;
	}

	public int getLevel()
	{
		return level;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it changes this record.
	 */
	public Date getEntryTime()
	{
		return entryTime;
	}

	public int getBuildNumber()
	{
		return buildNumber;
	}
}
