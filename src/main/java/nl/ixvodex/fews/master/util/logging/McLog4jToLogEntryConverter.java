/*
 * Turns log4j events into database LogEntry records. The constructor fixes the task run id, an
 * expiry offset and the manifest build number (0 when there is no manifest) once. apply then
 * filters each event and fills the builder the caller supplies. It returns null for events that
 * have no database event code or whose message is blank, so those events are not stored.
 */
package nl.ixvodex.fews.master.util.logging;

import nl.ixvodex.fews.common.logging.EventCodeHelper;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.master.mastercontroller.McUtils;
import nl.ixvodex.fews.master.mc.common.util.MCManifest;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.core.LogEvent;

public class McLog4jToLogEntryConverter implements BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> {

    private final String taskRunId;
    private final long expiryTime;
    private final int buildNumber;

    public McLog4jToLogEntryConverter(final String taskRunId, final long expiryTime) {
        Arguments.require.notNull(taskRunId);
        this.taskRunId = taskRunId;
        this.expiryTime = expiryTime;
        final MCManifest manifest = McUtils.getManifest();
        this.buildNumber = manifest == null ? 0 : manifest.getBuildNumber();
    }

    @Override
    public LogEntry apply(final LogEvent event, final LogEntry.Builder builder) {

        // Checked only when assertions are enabled: the first message parameter, if any, must not
        // already be a LogEntry.
        assert event.getMessage().getParameters() == null || event.getMessage().getParameters().length == 0 || !(event.getMessage().getParameters()[0] instanceof LogEntry);

        final String eventCodeForDatabase = EventCodeHelper.getEventCodeForDatabase(event);
        // Events without a database event code are dropped.
        if (eventCodeForDatabase == null) return null;

        // The message comes from the formatted log message, run through EventCodeHelper, with any
        // attached throwable folded in by ExceptionUtils.
        String message = ExceptionUtils.getMessage(EventCodeHelper.getMessage(event.getMessage().getFormattedMessage()),
                event.getThrown());
        if (TextUtils.trimToNull(message) == null) return null;
        // Example: a 1500-character message keeps its first 1000 characters plus "...", giving
        // 1003 characters.
        if (message.length() > 1000) message = message.substring(0, 1000) + "...";

        // Creation and expiry times read the clock in separate calls, so expiry equals creation
        // plus expiryTime only to within a few milliseconds.
        return builder
                .setDecoratedTaskRunId(this.taskRunId)
                .setEventCode(eventCodeForDatabase)
                .setMessage(message)
                .setSynchLevel(0)
                .setLevel(event.getLevel())
                .setCreationTime(System.currentTimeMillis())
                .setExpiryTime(System.currentTimeMillis() + this.expiryTime)
                .setBuildNumber(this.buildNumber)
                .build();
    }
}
