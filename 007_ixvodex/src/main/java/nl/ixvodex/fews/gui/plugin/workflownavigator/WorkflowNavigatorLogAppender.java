/*
 * Collects log messages from the workflow navigator's own loggers into a caller-supplied
 * StringBuffer and records whether any error was logged. A caller sets a target with
 * setStringBufferTarget, runs the work, then takes the text with flushStringBufferTarget, which
 * detaches the target. Flushing leaves the error flag set; it is cleared only through clearError.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class WorkflowNavigatorLogAppender extends AbstractAppender
{
    /**
     * Null until setStringBufferTarget is called, and null again after each flush. While it is
     * null, events still set the error flag but their text is discarded.
     */
    private StringBuffer stringBufferTarget = null;
    private boolean stringBufferTargetCapacityExceeded = false;
    private Level level = Level.DEBUG;
    private boolean containsError = false;
    /**
     * Shared by all instances. It captures the default time zone when the class loads, so
     * applyDefaultTimeZone must be called after that default changes.
     */
    private static FastDateFormat dateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null);
    private StringBuilder stringBuilder=new StringBuilder();


    public WorkflowNavigatorLogAppender()
    {
        super("WorkflowNavigatorLogAppender",null,null);
    }

    public void setLevel(final Level level)
    {
        this.level =  level;
    }
    public Level getLevel()
    {
        return level;
    }

    public void setStringBufferTarget(final StringBuffer stringBufferTarget)
    {
        if (stringBufferTarget == null) throw new IllegalArgumentException("stringBufferTarget== null");
        this.stringBufferTarget = stringBufferTarget;
    }

    public String flushStringBufferTarget()
    {
        if (stringBufferTarget==null) return "";
        final String result = stringBufferTarget.toString();
        stringBufferTarget = null;
        stringBufferTargetCapacityExceeded = false;
        return result;
    }

    @Override
    public void append (final LogEvent event)
    {
        if (!event.getLoggerName().startsWith("nl.ixvodex.fews.gui.plugin.workflownavigator")) return;
        // Log4j gives more severe levels smaller intLevel values, so this drops events at the
        // configured level or milder. With the default DEBUG (500), INFO (400) and more severe
        // events are kept, while DEBUG events are dropped.
        if (event.getLevel().intLevel() >= level.intLevel()) return;
        if (event.getLevel().intLevel() <= Level.ERROR.intLevel())
        {
            containsError = true;
        }

        final String formatted = formatLogEvent(event);

        if (stringBufferTarget!=null)
        {
            // The length is checked before appending, so the buffer can pass 1000 characters by
            // one message. After that, a single marker line is added once, until the next flush
            // resets the flag.
            if (stringBufferTarget.length() < 1000)
            {
                stringBufferTarget.append(formatted);
                stringBufferTarget.append("\n");
            }
            else if (!stringBufferTargetCapacityExceeded)
            {
                stringBufferTarget.append("..... and more !!! See other messages in logging panel.");
                stringBufferTargetCapacityExceeded = true;
            }
        }
    }

    private String formatLogEvent(LogEvent event)
    {
        synchronized (dateFormat)
        {
            stringBuilder.setLength(0);
            stringBuilder.append(dateFormat.format(event.getTimeMillis()));
            stringBuilder.append(" ");
            stringBuilder.append(event.getLevel());
            stringBuilder.append(" - ");
            stringBuilder.append(event.getMessage().getFormattedMessage());
            return stringBuilder.toString();
        }
    }

    public void close ()
    {
    }


    public boolean containsError()
    {
        return containsError;
    }

    public void clearError()
    {
        containsError = false;
    }

    public static void applyDefaultTimeZone()
    {
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

}
