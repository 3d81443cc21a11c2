/*
 * Maps an event code and log4j level to a numeric event ID, using a properties bundle loaded once,
 * when the class initializes, from the resource eventCodeIds.properties beside this class. Any
 * code that can't be resolved to an integer falls back to 2900.
 */
package nl.ixvodex.fews.common.mc.logging;

import java.util.MissingResourceException;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.Level;

public final class McEventIdUtils {
	public static final int MC_DEFAULT_EVENT_ID = 2900;

	private McEventIdUtils() {
	}

	private static final ResourceBundle EVENT_CODE_EVENT_IDS = ExceptionUtils.uncheck(() ->
			new PropertyResourceBundle(FastBufferedInputStream.create(
					Objects.requireNonNull(McEventIdUtils.class.getResource("eventCodeIds.properties")))));

	/**
	 * Builds the bundle key: codes with one of five workflow prefixes collapse to a fixed template
	 * with no level, so "TASKRUN.Failed.wf1" at any level becomes "TASKRUN.Failed.<workflowId>".
	 * Any other code gets the level in front, so ERROR with "X.Y" becomes "ERROR_X.Y".
	 */
	private static String preprocessEventCode(final String eventCode, final Level level) {
		final String fullEventCode = level + "_" + eventCode;
		if (eventCode.startsWith("TASKRUN.Complete.")) {
			return "TASKRUN.Complete.<workflowId>";
		} else if (eventCode.startsWith("TASKRUN.Terminated.")) {
			return "TASKRUN.Terminated.<workflowId>";
		} else if (eventCode.startsWith("TASKRUN.Failed.")) {
			return "TASKRUN.Failed.<workflowId>";
		} else if (eventCode.startsWith("AllTaskRunsCompleted.")) {
			return "AllTaskRunsCompleted.<workflowId>";
		} else if (eventCode.startsWith("AllTaskRunsDoneWithErrors.")) {
			return "AllTaskRunsDoneWithErrors.<workflowId>";
		} else {
			return fullEventCode;
		}
	}

	@SuppressWarnings("SameParameterValue")
	public static int getMCEventId(final String eventCode, final Level level) {
		if (EVENT_CODE_EVENT_IDS == null)
			return MC_DEFAULT_EVENT_ID;
		final String processedEventCode = preprocessEventCode(eventCode, level);
		// A missing key, a null value or a value that is not an integer all yield the default ID
		// rather than an exception.
		try {
			final String eventIdString = EVENT_CODE_EVENT_IDS.getString(processedEventCode);
			if (eventIdString == null)
				return MC_DEFAULT_EVENT_ID;
			try {
				return Integer.parseInt(eventIdString);
			} catch (NumberFormatException e) {
				return MC_DEFAULT_EVENT_ID;
			}
		} catch (MissingResourceException e) {
			return MC_DEFAULT_EVENT_ID;
		}
	}
}
