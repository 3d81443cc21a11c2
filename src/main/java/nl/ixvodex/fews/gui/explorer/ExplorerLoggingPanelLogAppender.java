/*
 * A log4j appender that turns events into "date level - message" lines and pushes them into an
 * ExplorerLoggingPanel through addText. Before a panel is set, it holds up to 1000 filtered events
 * and replays them when setTarget is called. It also remembers whether any event of ERROR or
 * higher passed its filter, until clearError resets that flag.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class ExplorerLoggingPanelLogAppender extends AppenderSkeleton {
    private ExplorerLoggingPanel target = null;
    /**
     * Holds events only while no target is set. Once it holds 1000 events, further ones are
     * dropped.
     */
    private List<LoggingEvent> buffer = Collections.synchronizedList(new ArrayList<LoggingEvent>());
    private Level level = Level.DEBUG;
    private boolean containsError = false;
    private static FastDateFormat dateFormat = FastDateFormat.getInstance(
            "dd.MM.yyyy HH:mm:ss",
            TimeZone.getDefault(),
            Locale.getDefault(),
            null);
    /**
     * One builder shared by all instances. formatLogEvent clears and fills it while holding the
     * lock of the current dateFormat object.
     */
    private static StringBuilder stringBuilder = new StringBuilder(100);

    public void setLevel(final Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static void setDateFormat(FastDateFormat dateFormat) {
        ExplorerLoggingPanelLogAppender.dateFormat = dateFormat;
    }

    public synchronized void setTarget(final ExplorerLoggingPanel panel) {
        target = panel;
        flush();
    }

    /**
     * Replays the events oldest first. addText prepends each one, so they end up newest first in
     * the panel. A fresh list replaces the old one before the replay starts.
     */
    private void flush() {
        if (target == null) return;
        List<LoggingEvent> buffer = this.buffer;
        if (buffer.isEmpty()) return;
        this.buffer = Collections.synchronizedList(new ArrayList<LoggingEvent>());
        for (final LoggingEvent event : buffer) {
            target.addText(formatLogEvent(event));
        }
    }

    public ExplorerLoggingPanel getTarget() {
        return target;
    }

    @Override
    protected void append(final LoggingEvent loggingEvent) {
        // An event below the threshold is dropped unless the application-wide level is DEBUG, in
        // which case every event passes. Example: with the threshold at WARN, an INFO event is
        // dropped under a global INFO level and shown under a global DEBUG level.
        if (!loggingEvent.getLevel().isGreaterOrEqual(getLevel()) &&
                FewsInstance.getCurrentLogLevel() != Level.DEBUG) {
            return;
        }
        // Only events that passed the filter can set the error flag.
        if (loggingEvent.getLevel().isGreaterOrEqual(Level.ERROR)) {
            containsError = true;
        }

        if (target == null) {
            if (buffer.size() < 1000) buffer.add(loggingEvent);
        } else {
            target.addText(formatLogEvent(loggingEvent));
        }
    }

    /**
     * Example output: "05.03.2020 14:07:09 WARN - text". When the event carries a throwable,
     * ExceptionUtils builds the message from the event's message text and the throwable.
     */
    private String formatLogEvent(LoggingEvent loggingEvent) {
        synchronized (dateFormat) {
            stringBuilder.setLength(0);
            stringBuilder.append(dateFormat.format(loggingEvent.timeStamp));
            stringBuilder.append(" ");
            stringBuilder.append(loggingEvent.getLevel());
            stringBuilder.append(" - ");
            Object message = loggingEvent.getMessage();
            ThrowableInformation ti = loggingEvent.getThrowableInformation();
            if (ti != null) {
                message = ExceptionUtils.getMessage(message == null ? null : message.toString(), ti.getThrowable());
            }
            stringBuilder.append(message);
            return stringBuilder.toString();
        }
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    public boolean containsError() {
        return containsError;
    }

    public void clearError() {
        containsError = false;
    }

    /**
     * Applies the JVM's current default time zone to the shared formatter, for use after that
     * default has changed.
     */
    public static void applyDefaultTimeZone() {
        dateFormat.setTimeZone(TimeZone.getDefault());
    }
}
