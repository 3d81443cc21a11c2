/*
 * Log4j appender that forwards formatted events at or above its own level to a
 * WorkflowNavigatorLoggingPanel. Until setTarget supplies a panel, up to 1000 events are held in a
 * buffer, and setTarget flushes them. While a StringBuffer target is set, live messages are also
 * copied into it up to a size limit; flushStringBufferTarget returns that text and detaches the
 * buffer. A flag records whether any ERROR or higher event arrived until clearError resets it.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class WorkflowNavigatorLogAppender extends AppenderSkeleton {
    private WorkflowNavigatorLoggingPanel target = null;
    private StringBuffer stringBufferTarget = null;
    private boolean stringBufferTargetCapacityExceeded = false;
    private List<LoggingEvent> buffer = Collections.synchronizedList(new ArrayList<LoggingEvent>());
    /**
     * This is a separate level from AppenderSkeleton's threshold; append filters on it itself, and
     * it defaults to DEBUG.
     */
    private Level level = Level.DEBUG;
    /**
     * This is set in append before the target check, so errors that are still only buffered count
     * too.
     */
    private boolean containsError = false;

    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss",
            TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * This is one builder reused for every message; it is guarded by the dateFormat lock in
     * formatLogEvent.
     */
    private StringBuilder stringBuilder = new StringBuilder();


    public void setLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public synchronized void setTarget(WorkflowNavigatorLoggingPanel target) {
        this.target = target;
        // Flushing right away delivers the events collected while no panel was attached.
        flush();
    }

    public void setStringBufferTarget(StringBuffer stringBufferTarget) {
        if (stringBufferTarget == null) throw new IllegalArgumentException("stringBufferTarget== null");

        this.stringBufferTarget = stringBufferTarget;
    }

    /**
     * Returns the collected text and detaches the buffer, so later messages are not copied
     * anywhere until a new buffer is set. Without a buffer, this returns the empty string.
     */
    public String flushStringBufferTarget() {
        if (stringBufferTarget == null) return "";
        final String content = stringBufferTarget.toString();
        stringBufferTarget = null;
        stringBufferTargetCapacityExceeded = false;
        return content;
    }

    private void flush() {
        // With no panel the events stay buffered; flush is called again by setTarget.
        if (target == null) return;

        List<LoggingEvent> buffer = this.buffer;
        if (buffer.isEmpty()) return;
        // The full list is swapped for a new one before delivery, so the old list is emptied
        // exactly once. Events delivered this way are not copied into the StringBuffer target.
        this.buffer = Collections.synchronizedList(new ArrayList<LoggingEvent>());
        for (LoggingEvent event : buffer) {
            target.addText(formatLogEvent(event));
        }
    }

    public WorkflowNavigatorLoggingPanel getTarget() {
        return target;
    }

    protected void append(LoggingEvent loggingEvent) {

        if (!loggingEvent.getLevel().isGreaterOrEqual(getLevel())) return;
        if (loggingEvent.getLevel().isGreaterOrEqual(Level.ERROR)) {
            containsError = true;
        }


        if (target == null) {
            // Events beyond 1000 while no panel is attached are dropped, which bounds memory
            // before a target is set.
            if (this.buffer.size() < 1000) buffer.add(loggingEvent);
        } else {
            String message = formatLogEvent(loggingEvent);
            if (stringBufferTarget != null) {
                // The limit is checked before appending, so the text can pass 1000 characters by
                // one message, e.g. length 990 plus a 200-character message gives 1191 including
                // the newline. The overflow note is written only once per buffer.
                if (stringBufferTarget.length() < 1000) {
                    stringBufferTarget.append(message);
                    stringBufferTarget.append("\n");
                }else if (!stringBufferTargetCapacityExceeded){
                    stringBufferTarget.append("..... and more !!! See other messages in logging panel.");
                    stringBufferTargetCapacityExceeded = true;
                }
            }
            target.addText(message);
        }
    }

    private String formatLogEvent(LoggingEvent loggingEvent) {
        synchronized (dateFormat) { // must be in sync block,
            // dateFormat.format is not threadsafe !
            stringBuilder.setLength(0);
            // Produces lines like "dd.MM.yyyy HH:mm:ss LEVEL - message" in the default time zone
            // and locale.
            stringBuilder.append(dateFormat.format(loggingEvent.timeStamp));
            stringBuilder.append(" ");
            stringBuilder.append(loggingEvent.getLevel());
            stringBuilder.append(" - ");
            stringBuilder.append(loggingEvent.getMessage());
            return stringBuilder.toString();
        }
    }

    public void close() {
        //nothing to close
    }

    /**
     * No log4j layout is needed because formatLogEvent builds the text itself.
     */
    public boolean requiresLayout() {
        return false;
    }

    public boolean containsError() {
        return containsError;
    }

    public void clearError() {
        containsError = false;
    }
}
