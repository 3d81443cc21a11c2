/*
 * Log4j appender that outputs nothing. Each event at ERROR or above, or exactly WARN, logged on a
 * thread that is running a task run marks that run's runtime as having logged an error or a
 * warning.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class FewsTaskRunErrorAndWarningDetectorAppender extends AppenderSkeleton {

	protected void append(final LoggingEvent event) {
		final boolean error = event.getLevel().isGreaterOrEqual(Level.ERROR);
		final boolean warning = event.getLevel() == Level.WARN;
		if (!error && !warning)
			return;

		final TaskRunDescriptor taskRunDescriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
		if (taskRunDescriptor == TaskRunDescriptor.NONE)
			return;

		// An IllegalStateException from marking the runtime is swallowed, so the logging call does
		// not fail on it.
		try {
			if (error)
				taskRunDescriptor.getRunTime().markErrorLogged();
			else
				taskRunDescriptor.getRunTime().markWarningLogged();
		} catch (final IllegalStateException e) {
			// ignored
		}
	}

	public boolean requiresLayout() {
		return false;
	}

	public void close() {

	}
}
