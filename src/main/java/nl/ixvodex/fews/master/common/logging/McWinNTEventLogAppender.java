/*
 * Writes log events to the Windows NT event log through a WinNTEventLogReporter registered under
 * the current source name. setSource and activateOptions each dispose any existing reporter and
 * create a new one, append does the same when none is registered yet, and stop disposes it. append
 * reports the event's level, id and rendered text. The id comes from a
 * McEventLogAppender.FewsLoggingEvent; for any other event it is 2900, the same value as
 * McEventIdUtils.MC_DEFAULT_EVENT_ID.
 */
package nl.ixvodex.fews.master.common.logging;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.WinNTEventLogReporter;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class McWinNTEventLogAppender extends AbstractAppender {
    private String source = null;
    private WinNTEventLogReporter winNTEventLogger = null;

    public McWinNTEventLogAppender() {
        super("WinNTEventLogAppender", UnitTestAppenderFilter.create(), null);
    }


    public void setSource(String source) {
        this.source = source;
        registerEventSource();
    }

    public void stop() {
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
     * Uses the formatted message, or the throwable's message when the event has no message object.
     */
    public static String getRenderedMessage(LogEvent loggingEvent) {
        return (loggingEvent.getMessage() != null) ? loggingEvent.getMessage().getFormattedMessage()
            : ExceptionUtils.getMessage(loggingEvent.getThrown());
    }


    public void append(LogEvent loggingEvent) {
        if (winNTEventLogger == null) {
            registerEventSource();
        }
        final String message = getRenderedMessage(loggingEvent);
        int eventId = 2900;
        
        if (loggingEvent instanceof McEventLogAppender.FewsLoggingEvent) {
            McEventLogAppender.FewsLoggingEvent fewsLoggingEvent = (McEventLogAppender.FewsLoggingEvent) loggingEvent;
            eventId = fewsLoggingEvent.getEventId();
        }
        winNTEventLogger.report(loggingEvent.getLevel(), eventId, message);
    }
}
