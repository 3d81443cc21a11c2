/*
 * log4j appender that forwards each event at or above its level, by default DEBUG, to whichever
 * SynchLogPanel is registered as the static target. Each event becomes one line of time stamp,
 * level and message. Events are dropped while no panel is registered.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class SynchLogPanelLogAppender  extends AppenderSkeleton
{
	/**
	 * Static, so every instance of this appender writes to the same panel.
	 */
	private static SynchLogPanel target;
	private Level level = Level.DEBUG;

	public void setLevel(Level level)
	{
		this.level = level;
	}

	public Level getLevel()
	{
		return level;
	}

	public static void setTarget(SynchLogPanel target)
	{
		SynchLogPanelLogAppender.target = target;
	}

	public static SynchLogPanel getTarget()
	{
		return target;
	}

	protected void append(LoggingEvent loggingEvent)
	{
		if (!loggingEvent.getLevel().isGreaterOrEqual(getLevel()))
		{
			return;
		}
		// Copying the field into a local means a setTarget(null) from another thread between the
		// check and the call cannot cause a NullPointerException.
		SynchLogPanel panel = target;
		if (panel != null)
		{
			// create string to add
			StringBuffer sb = new StringBuffer();
			// A new formatter is made for each event, since SimpleDateFormat instances are not
			// thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			sb.append(format.format(new Date(loggingEvent.timeStamp)));
			sb.append(" ");
			sb.append(loggingEvent.getLevel());
			sb.append(" - ");
			sb.append(loggingEvent.getMessage());

			panel.addNewMessage(sb.toString());
		}
	}

	public void close()
	{
	}

	public boolean requiresLayout()
	{
		// No layout is needed because append builds the text itself.
		return false;
	}
}
