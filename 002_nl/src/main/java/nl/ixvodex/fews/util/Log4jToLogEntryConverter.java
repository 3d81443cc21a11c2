/*
 * Converts a log4j event into a database LogEntry tagged with the current thread's task run,
 * module instance, partition and build number. Events without an event code give null and no
 * entry. The event code sets the sync level, and the sync level chooses which of two expiry
 * periods applies. Both periods start from built-in values, and initDefaultExpiryTimes can replace
 * them from global properties.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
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

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class Log4jToLogEntryConverter implements BiFunction<LoggingEvent, LogEntry.Builder, LogEntry, Error> {

    public static void initDefaultExpiryTimes() {
        // Days are converted to milliseconds and capped at 100 maximum-length years; for example 5
        // days gives 5 * 86400000 = 432000000. The long literal makes the multiplication run in
        // long, so large day counts do not overflow int.
        defaultExpiryDaysLogEvent = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 86400000L, 100 * TimeUnit.YEAR.getMaximumMillis());
        defaultExpiryDaysLogEventManual = Math.min(GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 5) * 86400000L, 100 * TimeUnit.YEAR.getMaximumMillis());
    }

    // 5 days in milliseconds
    private static long defaultExpiryDaysLogEvent = 432000000L;

    // 100 days in milliseconds
    private static long defaultExpiryDaysLogEventManual = 8640000000L;

    @Override
    public LogEntry apply(LoggingEvent event, LogEntry.Builder builder) {
        assert !(event.getMessage() instanceof LogEntry);

        // A null event code means no entry is built and null is returned.
        final String eventCodeStr = EventCodeHelper.getEventCodeForDatabase(event);
        if (eventCodeStr == null)
            return null;

        final int synchLevel = getSyncLevel(eventCodeStr);
        final TaskRunDescriptor descriptor = FewsInstance.getCurrentThreadInfo().getRunningTaskRunDescriptor();
        // The task run id is decorated with this process's partition index and partition count.
        // Outside a task run it stays null and temporary is false.
        final String taskRunId = descriptor == TaskRunDescriptor.NONE ? null : TaskRunIdDecorationUtils.decorate(descriptor.getId(),
                FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        final boolean temporary = descriptor == TaskRunDescriptor.NONE ? false : descriptor.getSystemActivityDescriptor().isTemporary();
        String message = EventCodeHelper.getMessage(event.getRenderedMessage());
        if (message == null)
            message = "<empty>";
        // A throwable's message is merged into the text before truncation, so the 1000-character
        // cap covers both.
        final ThrowableInformation throwableInformation = event.getThrowableInformation();
        if (throwableInformation != null) {
            message = ExceptionUtils.getMessage(throwableInformation.getThrowable(), message);
        }
        // Longer text keeps its first 1000 characters plus "...", which makes 1003 characters.
        if (message.length() > 1000) {
            message = message.substring(0, 1000) + "...";
        }
        final ModuleInstanceDescriptor moduleInstanceDescriptor = FewsInstance.getCurrentThreadInfo().getRunningModuleInstanceDescriptor();

        // Creation time uses the virtual clock when one is set, else the event's own timestamp.
        // Expiry always counts from the real wall clock.
        return builder.setDecoratedTaskRunId(taskRunId)
                .setTemporary(temporary)
                .setPartition(FssPartitionedRun.getPartition())
                .setModuleInstanceId(moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? "none" : moduleInstanceDescriptor.getId())
                .setEventCode(eventCodeStr)
                .setMessage(message)
                .setSynchLevel(synchLevel)
                .setLevel(event.getLevel().toInt())
                .setCreationTime(VirtualTime.isWaterCoachTimeSet() ? VirtualTime.currentTimeMillis() : event.timeStamp)
                .setExpiryTime(getDefaultExpiryTime(synchLevel))
                .setBuildNumber(App.getManifest().getBuildNumber()).build();
    }

    public static long getDefaultExpiryTime(int synchLevel) {
        return synchLevel == 5 ? System.currentTimeMillis() + defaultExpiryDaysLogEventManual : System.currentTimeMillis() + defaultExpiryDaysLogEvent;
    }

    /**
     * Codes containing "Manual." or equal to "DataStore.NewCurrentRun" get level 5; null and all
     * other codes get 1. For example "DataStore.NewCurrentRun" gives 5, which selects the manual
     * expiry period.
     */
    public static int getSyncLevel(String eventCodeStr) {
        if (eventCodeStr == null) {
            return 1;
        } else if (eventCodeStr.contains("Manual.")) {
            return 5;
        } else if (eventCodeStr.equals("DataStore.NewCurrentRun")) {
            return 5;
        } else {
            return 1;
        }
    }


}
