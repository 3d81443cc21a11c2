/*
 * Log4j appender that writes events to the Windows event log through a WinNTEventLogReporter
 * registered under a source name. setSource only stores the name; start, or the first append while
 * no reporter exists, disposes any current reporter and creates one for the stored source. A
 * source change therefore takes effect only after start is called. The event id comes from a
 * FewsLoggingEvent when the event is one, and is 1 otherwise.
 */
package nl.ixvodex.fews.system.log;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.WinNTEventLogReporter;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class WinNTEventLogAppender extends AbstractAppender
{
	private WinNTEventLogReporter winNTEventLogger = null;

	private String source = null;

	public WinNTEventLogAppender()
	{
		super("WinNTEventLogAppender", UnitTestAppenderFilter.create(), PatternLayout.newBuilder().withPattern("%m").build());
	}

	public void setSource(final String source)
	{
		this.source = source;
	}

	@Override
	public void stop()
	{
		// Disposing and clearing the reporter lets the next start or append register a fresh one.
		if(winNTEventLogger != null)
		{
			winNTEventLogger.dispose();
			winNTEventLogger = null;
		}
	}

	private void registerEventSource()
	{
		stop();
		winNTEventLogger = new WinNTEventLogReporter(source);
	}

	@Override
	public void start()
	{
		registerEventSource();
	}

	public static String getRenderedMessage(final LogEvent loggingEvent)
	{
		// Events without a message are rendered from their thrown exception.
		if (loggingEvent.getMessage() != null)
		{
			return loggingEvent.getMessage().getFormattedMessage();
		}
		else
		{
			return ExceptionUtils.getMessage(loggingEvent.getThrown());
		}
	}

	@Override
	public void append(final LogEvent loggingEvent)
	{
		// Registers lazily, so an appender that was never started still reports on its first
		// event.
		if(winNTEventLogger == null)
		{
			registerEventSource();
		}

		final String message = getRenderedMessage(loggingEvent);
		final int eventId;
		if(loggingEvent instanceof EventLogAppender.FewsLoggingEvent)
		{
			eventId = ((EventLogAppender.FewsLoggingEvent)loggingEvent).getEventId();
		}
		else
		{
			eventId = 1;
		}
		winNTEventLogger.report(loggingEvent.getLevel(), eventId, message);
	}
}
