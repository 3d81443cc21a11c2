/*
 * Checks that EventIdUtils falls back to its default id when no id table is found. Also checks
 * that the text EventLogAppender.FewsLoggingEvent builds around a Log4j ERROR event carries the
 * given event id and a timestamp with the time of day.
 */
package nl.ixvodex.fews.system.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.ReusableSimpleMessage;
import org.junit.jupiter.api.Test;

/**
 * The event log text and id that the appender hands to syslog or the Windows event log.
 */
class EventLogAppenderTest {

    @Test
    void eventIdFallsBackToDefaultWithoutPropertiesFile() {
        // No clientEventCodeIds.properties resource lies next to EventIdUtils.
        assertEquals(EventIdUtils.CLIENT_DEFAULT_EVENT_ID, EventIdUtils.getClientEventId("Login.ok", Level.ERROR));
    }

    @Test
    void forwardedMessageHoldsBuiltText() {
        ReusableSimpleMessage message = new ReusableSimpleMessage();
        message.set("Login.failed: wrong password");
        Log4jLogEvent event = Log4jLogEvent.newBuilder().setLevel(Level.ERROR).setMessage(message).build();
        // The wrapper takes the id first and the original event second, and the text must show
        // that id in braces after EventId:.
        String text = new EventLogAppender.FewsLoggingEvent(7, event).getMessage().getFormattedMessage();
        assertTrue(text.contains("EventId: {7}"), text);
    }

    @Test
    void timestampKeepsTimeOfDay() {
        ReusableSimpleMessage message = new ReusableSimpleMessage();
        message.set("Login.failed: wrong password");
        Log4jLogEvent event = Log4jLogEvent.newBuilder().setLevel(Level.ERROR).setMessage(message).build();
        String text = new EventLogAppender.FewsLoggingEvent(7, event).getMessage().getFormattedMessage();
        // The regex wants a Timestamp field in braces holding an hh:mm:ss run of digits, such as
        // {12:34:56}; (?s) lets .* cross line breaks should the text span several lines.
        assertTrue(text.matches("(?s).*Timestamp: \\{[^}]*\\d\\d:\\d\\d:\\d\\d[^}]*\\}.*"), text);
    }
}
