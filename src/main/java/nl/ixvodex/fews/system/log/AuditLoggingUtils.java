package nl.ixvodex.fews.system.log;

import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.App;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Audit logging utility class providing convenience methods to log audit events.
 */
public final class AuditLoggingUtils
{

    private static final Logger log= LogManager.getLogger();

    private AuditLoggingUtils()
    {
    }

    /**
     * Log the specified message.
     *
     * @param environment the FEWS environment
     * @param eventCode the audit specific event code.
     * @param message the message to log.
     */
    public static void logAuditMessage(FewsEnvironment environment, String eventCode, String message)
    {
        // Expiry is 961 days after the current wall-clock time. The creation time below uses
        // VirtualTime, so the two need not share a clock.
        final long expiryTime = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(961);
        // The session id becomes the task run id, so the environment and its session must be
        // non-null.
        final LogEntry.Builder builder = new LogEntry.Builder()
            .setDecoratedTaskRunId(environment.getSessionManager().getSession().getSessionTaskRunId())
            .setSynchLevel(0).setEventCode(eventCode).setCreationTime(VirtualTime.currentTimeMillis()).setMessage(message)
            .setBuildNumber(App.getManifest().getBuildNumber()).setExpiryTime(expiryTime).setLevel(Level.INFO);
        log.info(builder.build());
    }

    /**
     * Returns an event code log message including the current user name. Puts it in the form {@code jdoe - EventCode}.
     *
     * @param eventCode the event code to log.
     * @return the composed message.
     */
    public static String getEventCodeLogMessage(String eventCode)
    {
        // If user.name is unset, the result starts with " - ", as in " - EventCode".
        return System.getProperty("user.name", "") + " - " + eventCode;
    }
}
