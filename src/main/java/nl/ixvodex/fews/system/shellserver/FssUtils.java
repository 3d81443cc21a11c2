/*
 * Registers this shell's identity in the database at startup, or reuses an earlier one, and then
 * keeps its status row in step. addFssDescriptorIfAbsent reads the mc id and fss id files in the
 * region home and looks up the matching rows and their expiry times. It reuses the stored
 * descriptor only when every recorded property still matches the current environment and no row
 * expires within an hour. Otherwise it inserts fresh shell, status and resource rows, rewrites
 * both id files and retires the old id. The status helpers make compare-and-set updates keyed on
 * the expected heartbeat, turning unexpected changes into exceptions while tolerating commands
 * written by another process; host resource readings are cached in a static field.
 */
package nl.ixvodex.fews.system.shellserver;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.function.TriConsumer;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.core.impl.MutableLogEvent;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
final class FssUtils {

    private static final Logger log = LogManager.getLogger();
    /**
     * Cache of the last host resource reading, the home directory it was measured for, and the
     * timeout after which it is stale; it is replaced as a whole triple, never modified in place.
     */
    private static TripleBox<FssHostResources, File, Timeout> lastFssHostResources = null;

    private FssUtils() {
    }

    /**
     * newStatus must also be non-null even though the guard below does not check it, because both
     * the reuse path and the create path dereference it.
     */
    static FssDescriptor addFssDescriptorIfAbsent(
            final ExtendedDataSource dataSource,
            final File fewsHome,
            final FssSlots slots,
            final FssEnv env,
            final McDescriptor mcDescriptor,
            final FssStatus newStatus) throws Exception {
        Arguments.require
                .notNull(dataSource)
                .notNull(fewsHome)
                .notNull(slots)
                .notNull(env)
                .notNull(mcDescriptor);

        final FssGroupsTable fssGroupsTable = new FssGroupsTable(dataSource);
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mcDescriptor);
        final ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
        final FssResourcesTable fssResourcesTable = new FssResourcesTable(dataSource);
        final int indexAtHost = env.getFssIndex();
        final File regionHomeIdFile = FssFileUtils.getMcIdFile(FssFileUtils.getRegionHome(fewsHome, indexAtHost));
        final File fssIdFile = FssFileUtils.getFssIdFile(FssFileUtils.getRegionHome(fewsHome, indexAtHost));
        final FssStatusTable statusTable = new FssStatusTable(dataSource);
        // Out parameters filled through the setter method references below; they stay 0 when no
        // existing descriptor is found, but validation then rejects on the null descriptor before
        // reading them.
        final AtomicLong rowExpiryTime = new AtomicLong();
        final AtomicLong statusExpiryTime = new AtomicLong();
        final FssDescriptor existingFssDescriptor = getExistingFssDescriptor(fssGroups, forecastingShellsTable, regionHomeIdFile, fssIdFile, rowExpiryTime::set, fewsHome);
        // STATUS_DELETED is passed along with the lookup, and validation treats exactly that
        // status as a missing status row.
        final FssStatus existingFssStatus = existingFssDescriptor == null ? null : statusTable.getStatusSkipHeartbeatCheck(existingFssDescriptor, FssStatus.STATUS_DELETED, statusExpiryTime::set);
        // Long.MIN_VALUE stands for "no resources row", which validation also reads as a deleted
        // row.
        final long resourcesExpiryTime = existingFssDescriptor == null ? Long.MIN_VALUE : fssResourcesTable.getExpiryTime(existingFssDescriptor);

        if (validateFssRowStatusRowAndResourceRow(
                existingFssDescriptor,
                slots,
                env,
                regionHomeIdFile,
                mcDescriptor,
                rowExpiryTime.get(),
                statusExpiryTime.get(),
                resourcesExpiryTime,
                existingFssStatus,
                fewsHome)) {
            // Pushes all related rows at least ten days out, so a later restart, which rejects
            // rows expiring within an hour, can keep reusing this id.
            ensureMinimalTenDaysExpiryTime(dataSource, existingFssDescriptor);
            // A suspend note is appended to the region home log only when entering a sleeping or
            // suspended-after-error state from a different state, and only when another shell did
            // the awakening.
            if (newStatus.isSleepingOrSuspendedAfterError() && existingFssStatus != null && !existingFssStatus.isSleepingOrSuspendedAfterError()) {
                if (env.isAwakenedByOther()) {
                    final File regionHomeLogFile = addLogFileIfAbsent(FssFileUtils.getRegionHome(fewsHome, env.getFssIndex()));
                    FileUtils.appendText(regionHomeLogFile, formatMessage(getSuspendMessage(fewsHome, existingFssDescriptor)));
                }
            }
            return existingFssDescriptor; // all expiry time tests are passed continue with existing fssDescriptor
        }

        // Creating the group row if needed comes first, because the new shell row refers to the
        // group it returns.
        final FssDescriptor fssDescriptor = forecastingShellsTable.add(fssGroupsTable.addIfAbsent(mcDescriptor, env.getFssGroup()), SystemUtils.HOST_NAME, slots.getCount(), fewsHome, indexAtHost, env.getAwakenedBy());
        statusTable.addInitialStatus(fssDescriptor, newStatus);
        // A sleeping shell gets CPU weight 1.0; any other initial status gets 4.0.
        final double cpuWeight = newStatus.isSleeping() ? 1.0 : 4.0;
        fssResourcesTable.insertInitialRow(new FssResources(fssDescriptor, slots.getClaimedCount(env), slots.getAvailableSlots(env), MemoryManager.getUsedMemoryAfterLastGC(), cpuWeight, getHostResources(fewsHome)));
        // The id files are written only after the rows exist, so if an insert throws, the files
        // still point at the old id and the next start retries the replacement.
        FileUtils.writeText(regionHomeIdFile, mcDescriptor.getId());
        FileUtils.writeText(fssIdFile, Long.toString(fssDescriptor.getId()));

        // FSS_ID_REPLACED on the old id means another shell already took it over, so its task runs
        // and status are left alone and only an error is logged.
        if (existingFssStatus == FssStatus.FSS_ID_REPLACED) {
            log.error("Someone or some process has copied the fss.txt to another region home, this is not allowed");
        } else if (existingFssDescriptor != null) {
            final TasksTable tasksTable = new TasksTable(dataSource);
            final TaskRunsTable taskRunsTable = new TaskRunsTable(dataSource);
            ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(existingFssDescriptor), run -> taskRunsTable.markTaskRunTerminated(run, tasksTable.getTask(run.getTaskId()), 'R', "fss restarted"));
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(existingFssDescriptor, FssStatus.FSS_ID_REPLACED);
            if (existingFssStatus != null)
                statusTable.setStatus(existingFssDescriptor, FssStatus.FSS_ID_REPLACED);
        }

        log.info("New fss id %d generated with initial status \"%s\"", fssDescriptor.getId(), newStatus);
        if (env.isAwakenedByOther()) {
            final String message = formatMessage("New fss id %d generated with initial status \"%s\"", fssDescriptor.getId(), newStatus) + getSuspendMessage(fewsHome, fssDescriptor);
            final File regionHomeLogFile = addLogFileIfAbsent(FssFileUtils.getRegionHome(fewsHome, env.getFssIndex()));
            FileUtils.appendText(regionHomeLogFile, message);
        }
        return fssDescriptor;
    }

    /**
     * Returns the region home log file with the highest number taken from its name, e.g.
     * log.12.txt wins over log.1.txt, and creates log.1.txt only when no matching file exists.
     */
    static File addLogFileIfAbsent(final File regionHomeFile) throws Exception {
        final File[] logFiles = regionHomeFile.listFiles((dir, name) -> name.startsWith("log") && name.endsWith(".txt"));
        assert logFiles != null;
        File latestLogFile = null;
        long latestLogNumber = -1;
        for (final File logFile : logFiles) {
            final String logNumberText = TextUtils.getTextBetween(logFile.getName(), ".", ".");
            if (logNumberText != null) {
                final long logNumber = TextUtils.tryParseLong(logNumberText, -1L);
                // Because the start value is -1 and the test is >=, a name whose number fails to
                // parse (it parses as -1) can still be chosen when no numbered file is found; on
                // equal numbers the file listed later wins.
                if (logNumber >= latestLogNumber) {
                    latestLogNumber = logNumber;
                    latestLogFile = logFile;
                }
            }
        }
        if (latestLogFile != null)
            return latestLogFile;

        final File regionHomeLogFile = new File(regionHomeFile, "log.1.txt");
        FileUtils.createFileIfAbsent(regionHomeLogFile);
        return regionHomeLogFile;
    }

    /**
     * Builds the suspend note from the waking shell's region home id files; if either read throws,
     * the shorter message without its region name and fss id is returned instead.
     */
    static String getSuspendMessage(final File fewsHome, final FssDescriptor fssDescriptor) {
        // A descriptor without a group reports its region as "unknown".
        final String regionName = fssDescriptor.getGroup() == null ? "unknown" : fssDescriptor.getGroup().getMc().getId();
        try {
            final File regionHome = FssFileUtils.getRegionHome(fewsHome, fssDescriptor.getAwakenedByIndexAtHost());
            final String awakenedByregionName = FileUtils.readText(FssFileUtils.getMcIdFile(regionHome));
            final String awakenedByfssId = FileUtils.readText(FssFileUtils.getFssIdFile(regionHome));
            return String.format("Suspend fss index %d (%s %d) till it is waked up by fss index %d (%s %s)", fssDescriptor.getIndexAtHost(), regionName, fssDescriptor.getId(), fssDescriptor.getAwakenedByIndexAtHost(), awakenedByregionName, awakenedByfssId);
        } catch (final Exception e) {
            return String.format("Suspend fss index %d (%s %d) till it is waked up by fss index %d", fssDescriptor.getIndexAtHost(), regionName, fssDescriptor.getId(), fssDescriptor.getAwakenedByIndexAtHost());
        }
    }

    /**
     * Formats the text with String.format and runs it through the same layout as log events at
     * INFO level, so lines appended directly to the region home log look like ordinary log lines.
     */
    static String formatMessage(final String format, final Object... args) {
        final FastLayout layout = new FastLayout(true);
        final MutableLogEvent event = new MutableLogEvent(new StringBuilder(String.format(format, args)), Clasz.objects.emptyArray());
        return layout.toSerializable(new Log4jLogEvent("", null, "", Level.INFO, event, null, null));
    }

    /**
     * Returns null when either id file is missing or when the database has no row for the stored
     * pair; the row's expiry time is reported through rowExpiryTimeSetter.
     */
    private static FssDescriptor getExistingFssDescriptor(final FssGroups fssGroups,
                                                          final ForecastingShellsTable forecastingShellsTable,
                                                          final File mcIdFile,
                                                          final File fssIdFile,
                                                          final LongConsumer<Exception> rowExpiryTimeSetter,
                                                          final File fewsHome) throws Exception {
        if (!fssIdFile.exists())
            return null;
        if (!mcIdFile.exists())
            return null;

        final String mcId = FileUtils.readText(mcIdFile);
        // A malformed fss id file becomes -1 instead of throwing.
        final long fssId = TextUtils.tryParseLong(FileUtils.readText(fssIdFile), -1L);
        final FssDescriptor existingFssDescriptor = forecastingShellsTable.read(mcId, fssId, fssGroups, rowExpiryTimeSetter, fewsHome);
        if (existingFssDescriptor != null)
            return existingFssDescriptor;
        log.info("Replace old fss id %s because it no longer exists the database", fssId);
        return null;
    }


    /**
     * Identity checks come first, then expiry and status checks; the first failure logs its reason
     * and returns false, forcing a new id. Each of the three expiry times must lie more than one
     * hour (3,600,000 ms) after now: a status row expiring in 30 minutes is rejected, one expiring
     * in two hours passes.
     */
    private static boolean validateFssRowStatusRowAndResourceRow(final FssDescriptor fssDescriptor,
                                                                 final FssSlots fssSlots,
                                                                 final FssEnv fssEnv,
                                                                 final File mcIdFile,
                                                                 final McDescriptor mcDescriptor,
                                                                 final long rowExpiryTime,
                                                                 final long activeExpiryTime,
                                                                 final long resourceExpiryTime,
                                                                 final FssStatus fssStatus,
                                                                 final File fewsHome) {
        if (fssDescriptor == null)
            return false;

        assert fssStatus != null;
        String possibleChangedRegionId;
        try {
            // Without a group the region id comes from the mc id file; if that read fails,
            // "unknown" is compared against the current mc id instead.
            possibleChangedRegionId = fssDescriptor.getGroup() == null ? FileUtils.readText(mcIdFile) : fssDescriptor.getGroup().getMc().getId();
        } catch (final IOException e) {
            possibleChangedRegionId = "unknown";
        }
        if (isChanged(fssDescriptor.getId(), "mc id ", possibleChangedRegionId, mcDescriptor.getId()))
            return false;
        if (isChanged(fssDescriptor.getId(), "host slot count", fssDescriptor.getHostSlotCount(), fssSlots.getCount()))
            return false;
        if (isChangedIgnoreCase(fssDescriptor.getId(), "host name", fssDescriptor.getHostName(), SystemUtils.HOST_NAME))
            return false;
        if (isChanged(fssDescriptor.getId(), "index at host", fssDescriptor.getIndexAtHost(), fssEnv.getFssIndex()))
            return false;
        if (isChanged(fssDescriptor.getId(), "group", fssDescriptor.getGroup() == null ? null : fssDescriptor.getGroup().getId(), fssEnv.getFssGroup()))
            return false;
        // Only the last two decimal digits of the row id are compared, e.g. row id 123407 gives 7.
        if (isChanged(fssDescriptor.getId(), "database int id", (int) (fssDescriptor.getRowId() % 100L), mcDescriptor.getDatabaseIntId()))
            return false;
        if (isChanged(fssDescriptor.getId(), "awakened by ", fssEnv.getAwakenedBy(), fssDescriptor.getAwakenedByIndexAtHost()))
            return false;
        // Compared as path strings, so the same directory spelled differently counts as changed.
        if (isChanged(fssDescriptor.getId(), "fews home ", fewsHome.getAbsolutePath(), fssDescriptor.getFewsHome()))
            return false;
        // A row expiry that was never reported stays 0 and is rejected here as expiring.
        if (rowExpiryTime < System.currentTimeMillis() + 3600000L) {
            log.info("Replace old fss id %d because it is not used for along time (expiring soon)", fssDescriptor.getId());
            return false;
        }

        if (fssStatus == FssStatus.STATUS_DELETED) {
            log.info("Replace old fss id %d because the status row is deleted from the database", fssDescriptor.getId());
            return false;
        }
        if (fssStatus == FssStatus.FSS_ID_REPLACED) {
            log.info("Replace old fss id %d because the old fss id is in use by other fss", fssDescriptor.getId());
            return false;
        }
        if (activeExpiryTime < System.currentTimeMillis() + 3600000L) {
            log.info("Replace old fss id %d because status row is expiring soon", fssDescriptor.getId());
            return false;
        }

        if (resourceExpiryTime == Long.MIN_VALUE) {
            log.info("Replace old fss id %d because fss resources row is deleted from the database", fssDescriptor.getId());
            return false;
        }
        if (resourceExpiryTime < System.currentTimeMillis() + 3600000L) {
            log.info("Replace old fss id %d  because fss resources row is expiring soon", fssDescriptor.getId());
            return false;
        }

        return true;
    }

    /**
     * Null-aware equality on boxed values; a null old or new value counts as changed unless both
     * are null.
     */
    private static boolean isChanged(final long fssId, final String name, final Object oldValue, final Object newValue) {
        if (ObjectUtils.equals(oldValue, newValue))
            return false;
        log.info("Replace old fss id %d because %s is changed from %s to %s", fssId, name, oldValue, newValue);
        return true;
    }

    private static boolean isChangedIgnoreCase(final long fssId, final String name, final String oldValue, final String newValue) {
        if (TextUtils.equalsIgnoreCase(oldValue, newValue))
            return false;
        log.info("Replace old fss id %d because %s is changed from %s to %s", fssId, name, oldValue, newValue);
        return true;
    }

    /**
     * Ten days is 864,000,000 ms (10 x 24 x 3,600,000), measured from the database server's clock
     * rather than the local one. The log snapshot and system activity rows are keyed by the
     * descriptor's log task run id, not by the descriptor itself.
     */
    static void ensureMinimalTenDaysExpiryTime(final ExtendedDataSource dataSource, final FssDescriptor fssDescriptor) throws SQLException {
        final ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
        final FssStatusTable fssStatusTable = new FssStatusTable(dataSource);
        final SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
        final ComponentLogSnapshotsTable componentLogSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
        final FssResourcesTable fssResourcesTable = new FssResourcesTable(dataSource);
        long expiryTime = dataSource.getCurrentServerTime() + 864000000L; // ten days
        forecastingShellsTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
        fssStatusTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
        fssResourcesTable.ensureMinimalExpiryTime(fssDescriptor, expiryTime);
        componentLogSnapshotsTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), expiryTime);
        systemActivitiesTable.ensureMinimalExpiryTime(fssDescriptor.getLogTaskRunId(), expiryTime);
    }

    /**
     * Returns the cached reading when it was taken for an equal home directory less than ten
     * seconds ago; otherwise it queries the operating system and replaces the cache.
     */
    static FssHostResources getHostResources(final File fewsHome) {
        // Reads the field once so all checks and the returned value come from the same triple,
        // even if another call replaces the field meanwhile.
        final TripleBox<FssHostResources, File, Timeout> lastResult = lastFssHostResources;
        if (lastResult != null && lastResult.getValue1().equals(fewsHome) && lastResult.getValue2().isTimeLeft())
            return lastResult.getValue0();

        // The cast to the com.sun.management interface gives access to physical memory and system
        // CPU load, which the standard interface lacks.
        final OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        final long hostTotalMemory = osBean.getTotalPhysicalMemorySize();
        final long hostUsedMemory = hostTotalMemory - osBean.getFreePhysicalMemorySize();
        final int hostVcpuCount = osBean.getAvailableProcessors();
        // The load fraction is scaled to busy cores, e.g. 0.25 load on 8 vCPUs gives 2.0; the bean
        // reports a negative load when it is unavailable, which then yields a negative usage.
        final double hostCpuUsage = osBean.getSystemCpuLoad() * hostVcpuCount;
        // Disk figures describe the partition that holds the home directory.
        final long hostTotalDiskSpace = fewsHome.getTotalSpace();
        final long hostUsedDiskSpace = hostTotalDiskSpace - fewsHome.getFreeSpace();
        final FssHostResources hostResources = new FssHostResources(hostTotalMemory, hostUsedMemory, hostTotalDiskSpace, hostUsedDiskSpace, hostVcpuCount, hostCpuUsage);
        lastFssHostResources = new TripleBox<>(hostResources, fewsHome, Timeout.start(10000L));
        return hostResources;
    }

    /**
     * Preconditions: the expected heartbeat is neither Long.MIN_VALUE nor Long.MAX_VALUE, the two
     * statuses differ, and they are not both sleeping. On success the consumer receives the new
     * status, its transition time and heartbeat, and the log shows the time since
     * startProcessTime.
     */
    static void tryUpdateStatus(final FssStatusTable fssStatusTable, final FssDescriptor fssDescriptor, final long startProcessTime, final long expectedHeartBeat, final FssStatus oldStatus, final FssStatus newStatus, final TriConsumer<FssStatus, Long, Long, Exception> validConsumer) throws Exception {
        Arguments.require
                .notNull(fssStatusTable)
                .notNull(fssDescriptor)
                .notEqualsMinMax(expectedHeartBeat)
                .notSame(oldStatus, newStatus)
                .not(oldStatus.isSleeping() && newStatus.isSleeping());

        final AtomicLong newStatusTransitionTime = new AtomicLong();
        final AtomicLong newHeartBeat = new AtomicLong();
        if (fssStatusTable.tryUpdateStatus(fssDescriptor, expectedHeartBeat, oldStatus, newStatus, newStatusTransitionTime::set, newHeartBeat::set)) {
            assert newHeartBeat.get() >= newStatusTransitionTime.get();
            log.info("update status for fss %s from \"%s\" to \"%s\" after %s", fssDescriptor, oldStatus, newStatus, TimeSpan.formatTimeSpanWithBrokenSecondsLazy(newStatusTransitionTime.get() - startProcessTime));
            validConsumer.accept(newStatus, newStatusTransitionTime.get(), newHeartBeat.get());
            return;
        }

        // The update was refused, so the actual status is re-read to classify the cause; the order
        // of the checks below decides which explanation is reported.
        final FssStatus actualStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        if (actualStatus == FssStatus.STATUS_DELETED)
            throw new Exception(String.format("Some process has deleted the fss status of %s", fssDescriptor));
        // A command arriving while this shell was ready, sleeping or suspended is expected: the
        // method returns without calling the consumer, so the caller keeps its old status and can
        // pick up the command later, e.g. through readCommand.
        if (oldStatus.isReadySleepingOrSuspendedAfterError() && actualStatus.isCommand())
            return;
        if (actualStatus == FssStatus.FSS_ID_REPLACED)
            throw new Exception("Someone or some process has copied the fss.txt to another region home, this is not allowed");
        // The status is still the old one, so only the heartbeat can have been changed by someone
        // else.
        if (actualStatus == oldStatus)
            throw new Exception(String.format("Other process has updated the fss %s heartbeat while status was %s, this should never happen", fssDescriptor, oldStatus));
        // A heartbeat different from the expected one means another process changed both status
        // and heartbeat; an unchanged heartbeat means the status changed without it.
        if (expectedHeartBeat != fssStatusTable.getHeartBeat(fssDescriptor))
            throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen", fssDescriptor, oldStatus, actualStatus));
        throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen. Probably outside FEWS because the localModification time is unchanged", fssDescriptor, oldStatus, actualStatus));
    }

    /**
     * Accepts only a ready, sleeping or suspended-after-error old status. An unchanged status is a
     * no-op, a command status is handed to the consumer with its transition time and heartbeat,
     * and any other status throws.
     */
    static void readCommand(final FssStatusTable fssStatusTable, final FssDescriptor fssDescriptor, final long startProcessTime, final long expectedHeartBeat, final FssStatus oldStatus, final TriConsumer<FssStatus, Long, Long, Exception> validConsumer) throws Exception {
        Arguments.require
                .notNull(fssStatusTable)
                .notNull(fssDescriptor)
                .notEqualsMinMax(expectedHeartBeat)
                .isTrue(FssStatus::isReadySleepingOrSuspendedAfterError, oldStatus);

        final FssStatus fssStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        if (fssStatus == oldStatus)
            return;  // the status is not changed
        if (fssStatus == FssStatus.STATUS_DELETED)
            throw new Exception(String.format("Some process has deleted the fss status of %s", fssDescriptor));

        final long commandTranisitionTime = fssStatusTable.getStatusTransitionTime(fssDescriptor);
        final long commandHeartBeat = fssStatusTable.getHeartBeat(fssDescriptor);
        if (fssStatus.isCommand()) {
            validConsumer.accept(fssStatus, commandTranisitionTime, commandHeartBeat);
            log.info("mc updated status for fss %s from \"%s\" to \"%s\" after %s", fssDescriptor, oldStatus, fssStatus, TimeSpan.formatTimeSpanWithBrokenSecondsLazy(commandTranisitionTime - startProcessTime));
            return;
        }

        // Before throwing, the consumer is reset to the old status with zero times, so the caller
        // does not keep stale command data.
        validConsumer.accept(oldStatus, 0L, 0L);
        if (expectedHeartBeat != commandHeartBeat)
            throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen", fssDescriptor, oldStatus, fssStatus));
        throw new Exception(String.format("Other process has updated the fss %s status from %s to %s, this should never happen. Probably outside FEWS because the localModification time is unchanged", fssDescriptor, oldStatus, fssStatus));
    }


    /**
     * Sets the status unconditionally, without comparing heartbeats; a null table makes it a
     * no-op.
     */
    static void forceUpdateStatus(final FssStatusTable fssStatusTable, final FssDescriptor fssDescriptor, final FssStatus newStatus, final TriConsumer<FssStatus, Long, Long, Exception> consumer) throws Exception {
        if (fssStatusTable == null)
            return;  // FSS table is not created yet

        final FssStatus oldStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        final long oldTransitionTime = fssStatusTable.getStatusTransitionTime(fssDescriptor);
        final long newTransitionTime = fssStatusTable.setStatus(fssDescriptor, newStatus);
        // Long.MIN_VALUE means no status was set, so the consumer is not called and nothing is
        // logged.
        if (newTransitionTime == Long.MIN_VALUE)
            return;

        consumer.accept(newStatus, newTransitionTime, fssStatusTable.getHeartBeat(fssDescriptor));
        // The logged duration is the time between the previous and the new transition.
        log.info("update status for fss %s from \"%s\" to \"%s\" after %s", fssDescriptor, oldStatus, newStatus, TimeSpan.formatTimeSpanWithBrokenSecondsLazy(newTransitionTime - oldTransitionTime));
    }

    /**
     * Returns the FssStatus whose integer code is in the "pending.command" system property, at
     * most once: the property is cleared before parsing, so an invalid value is also consumed,
     * logged and reported as null.
     */
    static FssStatus getAndClearPendingStatusFromPreviousInstance() {
        final String pendingStatusStr = SystemUtils.getProperty("pending.command");
        if (pendingStatusStr == null)
            return null;
        System.clearProperty("pending.command");
        try {
            return FssStatus.get(Integer.parseInt(pendingStatusStr));
        } catch (final Exception e) {
            log.error("Invalid pending.command %s", pendingStatusStr);
            return null;
        }
    }

    /**
     * An expected heartbeat of 0 disables heartbeats and returns an infinite timeout. While
     * heartbeatTimeout has time left it is returned unchanged without touching the database;
     * otherwise a heartbeat is written and a new 15 s timeout (100 ms under unit tests) is
     * returned.
     */
    static Timeout doHeartbeatWhenNeeded(final FssStatusTable fssStatusTable, final FssDescriptor fssDescriptor, final FssStatus fssStatus, final long expectedHeartBeat, final Timeout heartbeatTimeout, final int lastReplanFssSlotId, final int claimedSlotCount, final LongConsumer<Exception> statusTransitionTimeConsumer) throws Exception {
        if (expectedHeartBeat == 0)
            return Timeout.INFINITE;
        Arguments.require
                .notEqualsMinMax(expectedHeartBeat)
                .notEquals(0L, expectedHeartBeat);

        if (heartbeatTimeout.isTimeLeft())
            return heartbeatTimeout;   // no need for an heartbeat update
        final long heartBeat = fssStatusTable.doHeartbeat(fssDescriptor, expectedHeartBeat, lastReplanFssSlotId, claimedSlotCount);
        if (heartBeat != Long.MIN_VALUE) {
            // The consumer receives the new heartbeat so the caller can expect it on the next
            // call.
            statusTransitionTimeConsumer.accept(heartBeat);
            return Timeout.start(SystemUtils.isUnitTestRunning() ? 100L : 15000L);
        }

        // If we reach this code the heart beat is not accepted, because the status was updated or deleted from the database by another process
        final FssStatus actualStatus = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        final long actualHeartBeat = fssStatusTable.getHeartBeat(fssDescriptor);
        // A command written by another process explains the rejection; the caller continues with
        // the command's heartbeat as its new expected value.
        if (actualStatus.isCommand()) {
            statusTransitionTimeConsumer.accept(actualHeartBeat);
            return Timeout.start(SystemUtils.isUnitTestRunning() ? 100L : 15000L);
        }

        // Any other cause is an error: the consumer gets 0 first, which also makes the next call
        // skip heartbeats, and the exception then says whether the status was deleted, changed, or
        // only the heartbeat was overwritten.
        statusTransitionTimeConsumer.accept(0L); // signal the unexpected result
        if (actualStatus == FssStatus.STATUS_DELETED)
            throw new Exception(String.format("Other process has deleted the status for fss %s, this is never allowed", fssDescriptor));
        if (fssStatus != actualStatus)
            throw new Exception(String.format("Other process has updated the status for fss %s, this is never allowed", fssDescriptor));
        assert expectedHeartBeat != actualHeartBeat;
        throw new Exception(String.format("Other process has updated the heartbeat for fss %s from %s to %s, this is never allowed. Forecasting will be suspended for 15 minutes. No action required when this problem is not reoccurring.", fssDescriptor, DateUtils.toString(expectedHeartBeat), DateUtils.toString(actualHeartBeat)));
    }
}
