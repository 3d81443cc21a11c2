/*
 * Maps a master controller log event code and its level to a numeric event id, read from the
 * eventCodeIds.properties resource next to this class. The bundle is loaded once, when the class
 * initialises. If the resource is absent or cannot be read, the bundle stays null and every lookup
 * returns the default id. A lookup builds a key from the code, reads its value and parses it as an
 * int. A missing key or a non-numeric value also gives the default.
 */
package nl.ixvodex.fews.master.common.logging;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.Level;

/**
 * Looks up the event IDs for the FEWS master controller log event codes in the
 * eventCodeIds.properties resource bundle.
 */
public final class McEventIdUtils {
    /**
     * Fallback id returned whenever no numeric id can be found for an event code.
     */
    public static final int MC_DEFAULT_EVENT_ID = 2900;
    private static final ResourceBundle EVENT_CODE_EVENT_IDS = getEventCodeIdsResourceBundle();

    private static ResourceBundle getEventCodeIdsResourceBundle() {
        if (McEventIdUtils.class.getResource("eventCodeIds.properties") == null) {
            return null;
        }
        try (InputStream is = McEventIdUtils.class.getResource("eventCodeIds.properties").openStream();
             BufferedInputStream bis = new BufferedInputStream(is)) {
            return new PropertyResourceBundle(bis);
        } catch (IOException ex) {
            return null;
        }
    }

    private McEventIdUtils() {
    }

    /**
     * Workflow-specific codes collapse to one key with a <workflowId> placeholder and no level, so
     * "TASKRUN.Failed.wf7" at any level looks up "TASKRUN.Failed.<workflowId>". Every other code
     * gets the Log4j level name prefixed: ERROR with "DB.Down" gives "ERROR_DB.Down".
     */
    private static String preprocessEventCode(String eventCode, Level level) {
        String key = level + "_" + eventCode;

        if (eventCode.startsWith("TASKRUN.Complete.")) {
            return "TASKRUN.Complete.<workflowId>";
        }
        if (eventCode.startsWith("TASKRUN.Terminated.")) {
            return "TASKRUN.Terminated.<workflowId>";
        }
        if (eventCode.startsWith("TASKRUN.Failed.")) {
            return "TASKRUN.Failed.<workflowId>";
        }
        if (eventCode.startsWith("AllTaskRunsCompleted.")) {
            return "AllTaskRunsCompleted.<workflowId>";
        }
        if (eventCode.startsWith("AllTaskRunsDoneWithErrors.")) {
            return "AllTaskRunsDoneWithErrors.<workflowId>";
        }
        return key;
    }

    public static int getMCEventId(String eventCode, Level level) {
        if (EVENT_CODE_EVENT_IDS == null) {
            return MC_DEFAULT_EVENT_ID;
        }

        String key = preprocessEventCode(eventCode, level);

        try {
            String eventId = EVENT_CODE_EVENT_IDS.getString(key);
            if (eventId == null) {
                return MC_DEFAULT_EVENT_ID;
            }
            try {
                return Integer.parseInt(eventId);
            } catch (NumberFormatException nfe) {
                return MC_DEFAULT_EVENT_ID;
            }
        } catch (MissingResourceException ex) {
            return MC_DEFAULT_EVENT_ID;
        }
    }
}
