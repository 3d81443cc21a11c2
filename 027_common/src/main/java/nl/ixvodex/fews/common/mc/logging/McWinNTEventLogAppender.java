/*
 * Appender that writes each event to a WinNTEventLogReporter under a source name. Setting the
 * source or activating options disposes the current reporter and opens a new one. append opens a
 * reporter when none exists and uses the event ID carried by a FewsLoggingEvent, or 2900
 * otherwise.
 */
package nl.ixvodex.fews.common.mc.logging;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.WinNTEventLogReporter;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

@SuppressWarnings("WeakerAccess")
public final class McWinNTEventLogAppender extends AbstractAppender {
	private String source = null;
	private WinNTEventLogReporter winNTEventLogger = null;

	public McWinNTEventLogAppender() {
		super("WinNTEventLogAppender", UnitTestAppenderFilter.create(), null);
	}

	public void setSource(final String source) {
		this.source = source;
		registerEventSource();
	}

	@Override
	public void stop() {
		// Sets the reporter to null after disposing it, so the next append opens a new reporter.
		if (winNTEventLogger != null) {
			winNTEventLogger.dispose();
			winNTEventLogger = null;
		}
	}

	private void registerEventSource() {
		stop();
		winNTEventLogger = new WinNTEventLogReporter(source);
	}

	public void activateOptions() {
		registerEventSource();
	}

	/**
	 * Uses the formatted message, or the throwable's message when the event has no message.
	 */
	public static String getRenderedMessage(final LogEvent logEvent) {
		if (logEvent.getMessage() != null) {
			return logEvent.getMessage().getFormattedMessage();
		}
		return ExceptionUtils.getMessage(logEvent.getThrown());
	}

	@Override
	public void append(final LogEvent logEvent) {
		if (winNTEventLogger == null) {
			registerEventSource();
		}
		final String message = getRenderedMessage(logEvent);
		int eventId = McEventIdUtils.MC_DEFAULT_EVENT_ID;
		if (logEvent instanceof McEventLogAppender.FewsLoggingEvent) {
			eventId = ((McEventLogAppender.FewsLoggingEvent) logEvent).getEventId();
		}
		winNTEventLogger.report(logEvent.getLevel(), eventId, message);
	}

}
