/*
 * A log4j appender that drops every logging event and needs no layout. Its setLevel ignores the
 * level it is given.
 */
package nl.ixvodex.fews.gui.explorer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Dummy appender; all methods do nothing.
 */
@Deprecated
public class FewsExplorerAcknowladgeIconLogAppender extends AppenderSkeleton{
    public void setLevel(Level level) {
    }
    protected void append(LoggingEvent loggingEvent) {
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }
}
