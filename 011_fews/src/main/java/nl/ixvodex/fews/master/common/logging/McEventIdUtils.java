/*
 * Turns a log event code and level into a numeric event id, using a properties resource that sits
 * next to this class and is loaded once when the class is first used. The lookup key is the level
 * and the code joined by '_', except for a few workflow-specific code families, whose workflow
 * part is replaced by a fixed placeholder. The default id 2900 is returned when the resource could
 * not be read, the key is absent, or its value is not an integer.
 */
package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;

/** Retrieves an appropriate event Id for a specified event code and level. */
public class McEventIdUtils {

	public static final int MC_DEFAULT_EVENT_ID = 2900;

	/**
	 * Null when reading the resource threw an IOException; getMCEventId then always returns the
	 * default.
	 */
	private static final ResourceBundle EVENT_CODE_EVENT_IDS = getEventCodeIdsResourceBundle();

	private static ResourceBundle getEventCodeIdsResourceBundle() {
		try {
			try (InputStream is = McEventIdUtils.class.getResource("eventCodeIds.properties").openStream(); BufferedInputStream bis = new BufferedInputStream(is)) {
				return new PropertyResourceBundle(bis);
			}
		} catch (IOException e) {
			return null;
		}
	}

	private McEventIdUtils() {
	}

	/**
	 * Builds the key: level ERROR with code "DB.Conn" gives "ERROR_DB.Conn". "TASKRUN.Failed.wf1"
	 * gives "TASKRUN.Failed.<workflowId>", with no level prefix, so every workflow and level
	 * shares one entry.
	 */
	private static String preprocessEventCode(final String eventCode, final Level level) {
		final String id = level + "_" + eventCode;
		// preprocess multi named event codes
		if (eventCode.startsWith("TASKRUN.Complete.")) return "TASKRUN.Complete.<workflowId>";
		if (eventCode.startsWith("TASKRUN.Terminated.")) return "TASKRUN.Terminated.<workflowId>";
		if (eventCode.startsWith("TASKRUN.Failed.")) return "TASKRUN.Failed.<workflowId>";
		if (eventCode.startsWith("AllTaskRunsCompleted.")) return "AllTaskRunsCompleted.<workflowId>";
		if (eventCode.startsWith("AllTaskRunsDoneWithErrors.")) return "AllTaskRunsDoneWithErrors.<workflowId>";
		return id;
	}

	public static int getMCEventId(final String eventCode, final Level level) {
		if (EVENT_CODE_EVENT_IDS == null) {
			return MC_DEFAULT_EVENT_ID;
		}

		final String id = preprocessEventCode(eventCode, level);
		// getString throws MissingResourceException for a key that is not in the bundle; that case
		// also maps to the default.
		try {
			final String eventId = EVENT_CODE_EVENT_IDS.getString(id);
			if (eventId == null) {
				return MC_DEFAULT_EVENT_ID;
			}

			try {
				return Integer.parseInt(eventId);
			} catch (NumberFormatException ignored) {
				// fall back to the default event id
			}
			return MC_DEFAULT_EVENT_ID;
		} catch (java.util.MissingResourceException e) {
			return MC_DEFAULT_EVENT_ID;
		}
	}
}
