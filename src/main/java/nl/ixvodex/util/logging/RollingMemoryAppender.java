package nl.ixvodex.util.logging;

import java.util.ArrayDeque;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Keeps the last events in memory (at most MAX_EVENTS, the oldest are dropped), so they can be
 * shown in a logging panel or replayed into a log file that is opened later.
 */
public final class RollingMemoryAppender extends AbstractAppender {
    public static final String NAME = "RollingMemoryAppender";
    public static final int MAX_EVENTS = 1000;

    private final ArrayDeque<LogEvent> events = new ArrayDeque<>(MAX_EVENTS);

    public RollingMemoryAppender() {
        super(NAME, null, null, true, Property.EMPTY_ARRAY);
    }

    @Override
    public synchronized void append(LogEvent event) {
        if (events.size() == MAX_EVENTS) events.removeFirst();
        events.addLast(event.toImmutable());
    }

    /**
     * The kept events, oldest first.
     */
    public synchronized LogEvent[] toArray() {
        return events.toArray(new LogEvent[events.size()]);
    }
}
