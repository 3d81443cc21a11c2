/*
 * A log4j appender that passes the rendered message of each event at or above its level (DEBUG by
 * default) to one static splash target. Events are dropped while no target is set. It needs no
 * layout, and close does nothing.
 */
package nl.ixvodex.fews.gui.explorer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class LoggingSplashScreenLogAppender extends AppenderSkeleton {
    /**
     * Static, so every instance of this appender feeds the same window; LoggingSplashScreen sets
     * it on construction and clears it on dispose.
     */
    private static LoggingSplashScreen target;
    private Level level = Level.DEBUG;

    public void setLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static void setTarget(LoggingSplashScreen target) {
        LoggingSplashScreenLogAppender.target = target;
    }

    public static LoggingSplashScreen getTarget() {
        return target;
    }

    protected final void append(LoggingEvent loggingEvent) {
        if (!loggingEvent.getLevel().isGreaterOrEqual(getLevel()))
            return;
        if (target == null) return;
        target.setMessage(loggingEvent.getRenderedMessage());
    }

    public final void close() {
    }

    public final boolean requiresLayout() {
        return false;
    }
}
