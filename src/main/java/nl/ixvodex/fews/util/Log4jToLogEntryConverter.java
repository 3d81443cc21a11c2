/*
 * Turns a Log4j event into a LogEntry for the database, or returns null when the event has no
 * database event code. Fields are taken from the event and from the current thread's running task
 * run and module instance. The event code decides the sync level, and the sync level picks one of
 * two expiry periods. Until initDefaultExpiryTimes is called, the field initialisers supply those
 * periods.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.EventCodeHelper;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.function.BiFunction;

import org.apache.logging.log4j.core.LogEvent;

public class Log4jToLogEntryConverter implements BiFunction<LogEvent, LogEntry.Builder, LogEntry, Error> {
    /**
     * Expiry period in milliseconds for ordinary entries: 432000000 = 5 × 86400000.
     */
    private static long defaultExpiryDaysLogEvent = 432000000L;   //5 days

    /**
     * Expiry period used for entries at sync level 5.
     */
    private static long defaultExpiryDaysLogEventManual = 8640000000L;   //100 days

    public static void initDefaultExpiryTimes() {
        // Each property is read in days and multiplied by 86400000 milliseconds per day, as a
        // long. The result is capped at 100 times TimeUnit.YEAR's maximum millis; for example, 7
        // gives 604800000.
        defaultExpiryDaysLogEvent = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 86400000L, 100L * TimeUnit.YEAR.getMaximumMillis());
        defaultExpiryDaysLogEventManual = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 5) * 86400000L, 100L * TimeUnit.YEAR.getMaximumMillis());
    }

    @Override
    public LogEntry apply(LogEvent event, LogEntry.Builder builder) {
        // Precondition: the event has not already been converted into a LogEntry.
        assert LogEntry.getLogEntry(event) == null;
        final String eventCode = EventCodeHelper.getEventCodeForDatabase(event);
        // Events without an event code are not stored, and the caller receives null.
        if (eventCode == null) return null;

        final int syncLevel = getSyncLevel(eventCode);

        TaskRunDescriptor taskRunDescriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        String decoratedTaskRunId = null;
        boolean temporary = false;
        // Outside a real task run, the task run id stays null and temporary stays false.
        if (taskRunDescriptor != null && taskRunDescriptor != TaskRunDescriptor.NONE) {
            decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(),
                    FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
            temporary = taskRunDescriptor.getSystemActivityDescriptor().isTemporary();
        }

        String message = ExceptionUtils.getMessage(
                EventCodeHelper.getMessage(event.getMessage().getFormattedMessage()), event.getThrown());
        // Keeps the first 1000 characters and appends "...", so a stored message is at most 1003
        // characters long.
        if (message.length() > 1000) message = message.substring(0, 1000) + "...";
        final boolean hasMessageParameters = event.getMessage().getParameters() != null;
        // When the message has no parameters, doubled percent signs are collapsed to one.
        if (!hasMessageParameters) {
            message = message.replace("%%", "%");
        }

        ModuleInstanceDescriptor modInstDesc =
                FewsInstance.getCurrentThreadInfo().getRunningModuleInstanceDescriptor();

        // The module id becomes "none" for the NONE descriptor. The creation time comes from
        // virtual time when that is set, otherwise from the event.
        return builder.setDecoratedTaskRunId(decoratedTaskRunId).setTemporary(temporary)
                .setModuleInstanceId(modInstDesc == ModuleInstanceDescriptor.NONE ? "none" : modInstDesc.getId())
                .setEventCode(eventCode).setMessage(message).setSynchLevel(syncLevel).setLevel(event.getLevel())
                .setCreationTime(VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : event.getTimeMillis())
                .setExpiryTime(getDefaultExpiryTime(syncLevel)).setBuildNumber(App.getManifest().getBuildNumber()).build();
    }

    /**
     * Expiry is the current time plus the period for the level. For example, at level 1 with
     * defaults it is now + 432000000.
     */
    public static long getDefaultExpiryTime(int syncLevel) {
        return syncLevel == 5 ? System.currentTimeMillis() + defaultExpiryDaysLogEventManual : System.currentTimeMillis() + defaultExpiryDaysLogEvent;
    }

    /**
     * Returns 5 for any code containing "Manual." and for the two exact codes below. Every other
     * code, and null, gives 1.
     */
    public static int getSyncLevel(String eventCode) {
        if (eventCode == null) return 1;
        if (eventCode.contains("Manual.")) return 5;
        if (eventCode.equals("DataStore.NewCurrentRun")) return 5;
        if (eventCode.equals("CM.SaveAll")) return 5;
        return 1;
    }
}
