/*
 * Log4j appender that copies formatted events from loggers under the workflow navigator package
 * into a caller-supplied StringBuffer. It also records whether an error-level event arrived. The
 * caller sets a target with setStringBufferTarget, lets logging happen, then calls
 * flushStringBufferTarget to take the text and detach the target. The error flag is kept
 * separately until clearError.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class WorkflowNavigatorLogAppender extends AbstractAppender {
	private StringBuffer stringBufferTarget = null;
	private boolean stringBufferTargetCapacityExceeded = false;
	/**
	 * Threshold for accepted events; DEBUG admits everything up to and including DEBUG.
	 */
	private Level level = Level.DEBUG;
	private boolean containsError = false;
	/**
	 * One formatter shared by all instances; applyDefaultTimeZone re-reads the JVM default time
	 * zone into it.
	 */
	private static final FastDateFormat dateFormat = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss", TimeZone
			.getDefault(), Locale.getDefault(), null);
	private final StringBuilder stringBuilder = new StringBuilder(0);

	WorkflowNavigatorLogAppender() {
		super("WorkflowNavigatorLogAppender", null, null);
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public Level getLevel() {
		return level;
	}

	void setStringBufferTarget(final StringBuffer stringBufferTarget) {
		if (stringBufferTarget == null) {
			throw new IllegalArgumentException("stringBufferTarget== null");
		}
		this.stringBufferTarget = stringBufferTarget;
	}

	String flushStringBufferTarget() {
		if (stringBufferTarget == null) {
			return "";
		} else {
			String temp = stringBufferTarget.toString();
			// Detaching the target means later events are not collected until a new target is set,
			// and the overflow notice can appear again.
			stringBufferTarget = null;
			stringBufferTargetCapacityExceeded = false;
			return temp;
		}
	}

	public void append(LogEvent event) {
		// Only log for specific logger name
		if (!event.getLoggerName().startsWith("nl.ixvodex.fews.gui.plugin.workflownavigator")) {
			return;
		}
		// Target level
		if (event.getLevel().intLevel() > level.intLevel()) {
			return;
		}

		// ERROR and FATAL events both set the flag.
		if (event.getLevel().intLevel() <= Level.ERROR.intLevel()) {
			containsError = true;
		}

		String message = formatLogEvent(event);

		if (stringBufferTarget != null) {
			// The length is checked before appending, so the buffer can pass 1000. At 990
			// characters a 200-character message still goes in (1190), and the next event adds the
			// notice once.
			if (stringBufferTarget.length() < 1000) {
				stringBufferTarget.append(message);
				stringBufferTarget.append("\n");
			}
			else {
				if (!stringBufferTargetCapacityExceeded) {
					stringBufferTarget.append("..... and more !!! See other messages in logging panel.");
					stringBufferTargetCapacityExceeded = true;
				}
			}
		}
	}

	private String formatLogEvent(final LogEvent event) {
		final String message;
		// The lock is the static formatter, so formatting is serialized across all instances, and
		// the shared builder is reset each time.
		synchronized (dateFormat) {
			stringBuilder.setLength(0);
			stringBuilder.append(dateFormat.format(event.getTimeMillis()));
			stringBuilder.append(" ");
			stringBuilder.append(event.getLevel());
			stringBuilder.append(" - ");
			stringBuilder.append(event.getMessage());
			message = stringBuilder.toString();
		}
		return message;
	}

	public void close() {
	}

	boolean containsError() {
		return containsError;
	}

	void clearError() {
		containsError = false;
	}

	static void applyDefaultTimeZone() {
		dateFormat.setTimeZone(TimeZone.getDefault());
	}

}
