/*
 * Holds the values of one log entry built in a creation dialog: time, level, user, template, text
 * and event code. NONE is a shared placeholder; isNone compares by identity, so another instance
 * with equal values is not NONE.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

import org.apache.logging.log4j.Level;

public class LogEntriesCreatorResult implements None
	{
	public static final Clasz<LogEntriesCreatorResult> clasz = Clasz.get(LogEntriesCreatorResult.class);
	public static final LogEntriesCreatorResult NONE = new LogEntriesCreatorResult();

	/**
	 * Package-private, so only code in this package reads these fields.
	 */
	final long time;
	final Level level;
	final String user;
	final String template;
	final String text;
	final LogEntryEventCode eventCode;

	private LogEntriesCreatorResult()
		{
		// NONE takes the current virtual time when this class is initialised, with level ALL,
		// empty strings and no event code.
		this.time = VirtualTime.currentTimeMillis();
		this.level = Level.ALL;
		this.user = "";
		this.template = "";
		this.text = "";
		this.eventCode = null;
		}

	public LogEntriesCreatorResult(final long time, final Level level, final String user, final String template, final String text,
	                               final LogEntryEventCode eventCode)
		{
		this.time = time;
		this.level = level;
		this.user = user;
		this.template = template;
		this.text = text;
		this.eventCode = eventCode;
		}

	public boolean isNone()
		{
		return this == NONE;
		}
	}
