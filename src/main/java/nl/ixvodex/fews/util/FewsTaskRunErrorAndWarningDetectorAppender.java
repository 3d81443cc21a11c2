package nl.ixvodex.fews.util;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.logging.UnitTestAppenderFilter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * An Appender for logging service that detects if an error or warning has been
 * logged during a task run. If true status notes are marked accordingly.
 */
public class FewsTaskRunErrorAndWarningDetectorAppender extends AbstractAppender {
    /**
     * Log events reach this appender only after they pass UnitTestAppenderFilter. No layout is
     * given, because the appender never writes any text.
     */
    public FewsTaskRunErrorAndWarningDetectorAppender() {
        super("FewsTaskRunErrorAndWarningDetectorAppender", UnitTestAppenderFilter.create(), null);
    }

    public void append(LogEvent event) {
        // In log4j2 a lower intLevel means a more severe level, so FATAL also counts as an error
        // here. WARN is matched exactly, so levels below ERROR other than WARN are ignored.
        final boolean error = event.getLevel().intLevel() <= Level.ERROR.intLevel();
        final boolean warning = event.getLevel() == Level.WARN;

        if (!(error || warning))
            return;

        final TaskRunDescriptor taskRunDescriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();

        // Events logged outside a running task run have no run to mark.
        if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE)
            return;

        // An IllegalStateException from marking is swallowed so that it never escapes the logging
        // call.
        try {
            if (error)
                taskRunDescriptor.getRunTime().markErrorLogged();
            else
                taskRunDescriptor.getRunTime().markWarningLogged();
        } catch (IllegalStateException e) {
            // ignore
        }
    }
}
