/*
 * Turns a Log4j event into a LogEntry for the log table. It fills the given builder with the
 * running task run, module instance, event code, trimmed message, sync level and expiry time,
 * taken from the current thread and from global settings. Events without a database event code
 * yield null, and no entry is made. The expiry durations are static and keep built-in defaults
 * until initDefaultExpiryTimes reads them from the global properties.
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
     * These are durations in milliseconds: 432,000,000 is 5 days and 8,640,000,000 is 100 days,
     * the latter used for sync level 5.
     */
    private static long defaultExpiryDaysLogEvent = 432000000L;
    private static long defaultExpiryDaysLogEventManual = 8640000000L;

    public static void initDefaultExpiryTimes() {
        // Days are multiplied by a long, so the product cannot overflow int, and the result is
        // capped at 100 years; for example, a setting of 7 gives 604,800,000 ms. Both settings
        // default to 5 days.
        defaultExpiryDaysLogEvent = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 86400000L, 100L * TimeUnit.YEAR.getMaximumMillis());
        defaultExpiryDaysLogEventManual = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 5) * 86400000L, 100L * TimeUnit.YEAR.getMaximumMillis());
    }

    @Override
    public LogEntry apply(LogEvent event, LogEntry.Builder builder) {
        assert LogEntry.getLogEntry(event) == null;
        String eventCode = EventCodeHelper.getEventCodeForDatabase(event);
        if (eventCode == null) {
            return null;
        }
        int syncLevel = getSyncLevel(eventCode);
        TaskRunDescriptor taskRunDescriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        // A decorated task run id combines the run id with the partition number and the partition
        // count; with no running task run, the id stays null.
        String taskRunId = taskRunDescriptor == TaskRunDescriptor.NONE ? null : TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        boolean temp = taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor().isTemporary();
        String message = ExceptionUtils.getMessage(EventCodeHelper.getMessage(event.getMessage().getFormattedMessage()), event.getThrown());
        // Messages over 1000 characters are cut to 1000 plus "...", so a stored message is at most
        // 1003 characters long.
        if (message.length() > 1000) message = message.substring(0, 1000) + "...";
        ModuleInstanceDescriptor moduleInstanceDescriptor = FewsInstance.getCurrentThreadInfo().getRunningModuleInstanceDescriptor();

        // Creation time follows the virtual clock when it is set, and otherwise the event's own
        // time; expiry is counted from the current wall-clock time.
        return builder
                .setDecoratedTaskRunId(taskRunId)
                .setTemporary(temp)
                .setModuleInstanceId(moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? "none" : moduleInstanceDescriptor.getId())
                .setEventCode(eventCode)
                .setMessage(message)
                .setSynchLevel(syncLevel)
                .setLevel(event.getLevel())
                .setCreationTime(VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : event.getTimeMillis())
                .setExpiryTime(getDefaultExpiryTime(syncLevel))
                .setBuildNumber(App.getManifest().getBuildNumber())
                .build();
    }

    public static long getDefaultExpiryTime(int syncLevel) {
        // Sync level 5 expires after the manual duration and any other level after the normal one,
        // both counted from now.
        return syncLevel == 5 ? System.currentTimeMillis() + defaultExpiryDaysLogEventManual : System.currentTimeMillis() + defaultExpiryDaysLogEvent;
    }

    /**
     * Event codes containing "Manual." or equal to "DataStore.NewCurrentRun" get level 5; null and
     * all other codes get level 1.
     */
    public static int getSyncLevel(String eventCode) {
        if (eventCode == null) {
            return 1;
        } else if (eventCode.contains("Manual.")) {
            return 5;
        } else if (eventCode.equals("DataStore.NewCurrentRun")) {
            return 5;
        }
        return 1;
    }

}
