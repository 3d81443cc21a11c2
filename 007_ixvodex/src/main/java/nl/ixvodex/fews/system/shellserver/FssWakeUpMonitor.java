/*
 * Watches a group of forecasting shell region homes that share one database login and, while each
 * one is sleeping, keeps its status row in the central database current, reads commands from that
 * row and carries them out. A high-priority thread calls wakeUp in a loop whose pause grows from
 * 100 ms to 1 s to 5 s. A second thread releases the slots of sleeping shells once the master
 * controller heartbeat is more than five minutes old. The connection, the table wrappers and the
 * master controller descriptor are created on demand when the first sleeping shell is seen, and
 * are torn down when no shell stays connected. Per-shell state lives in the nested Fss holder,
 * which FssUtils updates through its updateStatus callback; most commands end by writing a marker
 * file in the region home.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are built only by createFssWakeupMonitors, one per distinct URL/user/password among
 * the monitored envs. start launches both threads, and dispose stops them and closes the
 * connection.
 */
final class FssWakeUpMonitor implements Disposable {

    public static final Clasz<FssWakeUpMonitor> clasz = Clasz.get(FssWakeUpMonitor.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Holds one entry per env, in the order given. The constructor requires at least one env,
     * which toString and ensureConnected rely on when they read index 0.
     */
    private final Fss[] forecastingShells;
    private final File homeDir;
    private final Thread thread;
    private final Thread livenessThread;
    /**
     * createFssWakeupMonitors passes the same FssSlots instance to every monitor it creates.
     */
    private final FssSlots slots;
    /**
     * This field and the table fields below stay null until ensureConnected runs. Only the wake-up
     * thread sets them, disconnect resets them to null, and dispose reads them from its own
     * thread.
     */
    private ExtendedDataSource dataSource = null;
    private MasterControllersTable masterControllersTable = null;
    private FssStatusTable fssStatusTable = null;
    private FssResourcesTable fssResourcesTable = null;
    private TasksTable tasksTable = null;
    private TaskRunsTable taskRunsTable = null;
    private McDescriptor mc = null;
    /**
     * Set by a PENDING_RESTART_FSS command and never reset in this class; callers read it through
     * isPendingRestartFss.
     */
    private volatile boolean pendingRestartFss = false;
    /**
     * Refreshed every loop round, in each pass of sleepOnError and in each poll of
     * waitWhileMaintenanceMode, so isAlive stays true during those deliberate waits.
     */
    private volatile long heartBeat = System.currentTimeMillis();
    /**
     * Starts at construction time, so the liveness thread gives the master controller five minutes
     * before its first release. It is refreshed from the database at most about once a minute.
     */
    private volatile long mcHeartBeat = System.currentTimeMillis();
    private volatile boolean disposed = false;
    /**
     * Holds the last throwable caught by the loop's generic handler; it is never cleared.
     */
    private volatile Throwable fatalException = null;

    private FssWakeUpMonitor(File homeDir, FssSlots slots, FssEnv[] envs) {
        // All envs must share one URL/user/password because a single data source, built from the
        // first env's login, serves all of them; toString needs the label.
        Arguments.require
            .notNull(homeDir)
            .notNull(slots)
            .notNullAndNotEmpty(envs)
            .allEquals(envs, FssEnv::getUrlUserPassword)
            .notNull(envs[0].getUrlUserPassword().getLabel())
            ;
        this.slots = slots;
        forecastingShells = Fss.clasz.newArrayFromMapped(envs, e -> new Fss(e, homeDir));
        this.homeDir = homeDir;
        // The thread name calls toString, which reads forecastingShells, so it must be built after
        // that field is assigned.
        thread = new Thread(this::run, "_WakeUp " + this);
        thread.setPriority(Thread.MAX_PRIORITY);
        livenessThread = new Thread(this::releaseSlotsWhenMcDeadRunnable, "_ReleaseSlots " + this);
    }

    /**
     * Calling this a second time makes Thread.start throw IllegalThreadStateException.
     */
    public void start() {
        thread.start();
        livenessThread.start();
    }

    private void run() {
        try {
            // When the firstLaunch property is "true", this call releases the slots of sleeping
            // shells. The next call appends a launcher-started line to the logs of sleeping shells
            // that are awakened by another shell.
            logNewLauncherStarted();

            releaseSlotsWhenLaunchedForTheFirstTime();

            // Wake up interval:
            // first minute: 100 ms
            // up to ten minutes: 1 s
            // after that: 5 s
            long sleepMillis = 100;
            // Sums the nominal sleeps, not wall time, so time spent in wakeUp or in sleepOnError
            // does not count. After 601 rounds of 100 ms, sleepSum is 60100 and exceeds 60000, so
            // the pause becomes 1 s. After 540 more rounds, sleepSum is 600100 and exceeds 600000,
            // so the pause becomes 5 s.
            long sleepSum = 0;
            // The resources table is written on round 0 and then every 60th round: every 6 s at
            // 100 ms, every minute at 1 s and every 5 minutes at 5 s.
            long number = 0;
            while (true) {
                if (sleepMillis == 100) {
                    if (sleepSum > 60 * 1000) {
                        sleepMillis = 1000;
                    }
                }
                if (disposed) {
                    return;
                }
                if (sleepMillis == 1000) {
                    if (sleepSum > 60 * 1000 * 10) {
                        sleepMillis = 5000;
                    }
                }
                try {
                    wakeUp();
                    long millis = System.currentTimeMillis();
                    heartBeat = millis;
                    // The master controller heartbeat is re-read only when the cached value is
                    // older than 60 s and a connection exists.
                    if (masterControllersTable != null && mcHeartBeat < millis - 60 * 1000)
                        mcHeartBeat = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
                    if (number % 60 == 0) {
                        updateResourcesTable();
                    }
                } catch (Interruption | ThreadDeath r) {
                    throw r;
                } catch (MaintenanceModeDetected r) {
                    if (disposed) {
                        return;
                    }
                    tryMarkMaintenanceModeDetected();
                } catch (OutOfMemoryError e) {
                    log.error(e.getMessage());
                    SystemUtils.exit(-1);
                } catch (Throwable t) {
                    if (disposed) {
                        return;
                    }
                    fatalException = t;
                    log.error(t.getMessage(), t);
                    ObjectArrayUtils.forEachWhere(forecastingShells, Fss::isConnected, fss -> {
                        ExceptionUtils.logOnError(() -> {
                            FssUtils.forceUpdateStatus(
                                fssStatusTable, fss.descriptor, FssStatus.SUSPENDED_AFTER_ERROR, fss::updateStatus
                            );
                        });
                    });
                    sleepOnError();
                }
                number++;
                sleepSum += sleepMillis;
                ThreadUtils.sleep(sleepMillis);
            }
        } catch (ThreadDeath death) {
            throw death;
        } catch (Interruption ignored) {
        } catch (Throwable t) {
            if (disposed) {
                return;
            }
            log.error(t.getMessage(), t);
            SystemUtils.exit(-1);
        }
    }

    /**
     * Despite its name, this releases the slots of every sleeping shell, and it does so only when
     * the launcher sets firstLaunch to "true".
     */
    private void logNewLauncherStarted() throws Exception {
        String newLauncher = SystemUtils.getProperty("firstLaunch");
        if (!"true".equals(newLauncher)) {
            return;
        }
        ObjectArrayUtils.forEachWhere(forecastingShells,
            fss -> isSleeping(fss.regionHome),
            fss -> {
                slots.releaseSlots(fss.regionHome);
            }
        );
    }

    /**
     * Despite its name, this only appends a "new launcher started" line, with the launcher PID, to
     * the log of sleeping shells whose env is awakened by another shell.
     */
    private void releaseSlotsWhenLaunchedForTheFirstTime() throws Exception {
        String newLauncher = SystemUtils.getProperty("firstLaunch");
        if (!"true".equals(newLauncher)) {
            return;
        }
        ObjectArrayUtils.forEachWhere(forecastingShells,
            fss -> isSleeping(fss.regionHome) && fss.env.isAwakenedByOther(),
            fss -> {
                File logFile = FssUtils.addLogFileIfAbsent(fss.regionHome);
                FileUtils.appendText(
                    logFile,
                    FssUtils.formatMessage(
                        "New fss launcher started with PID %s", FssUtils.getLauncherProcessHandle()
                    )
                );
            }
        );
    }

    /**
     * Builds one connection from the first env's login; the constructor guarantees that all logins
     * are equal. The field is assigned before the connection is tested, so once it is set, later
     * calls return at once, even if waitWhileMaintenanceMode threw.
     */
    private void ensureConnected() throws Exception {
        if (dataSource != null) {
            return;
        }
        ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
            "FSS Wake-up monitor",
            1,
            false,
            false,
            new FewsTableModificationTimes(),
            new FewsRemoteDatabaseServerTime(),
            new FewsSqlPreprocessor(),
            null,
            "environment variables",
            forecastingShells[0].env.getUrlUserPassword(),
            false
        );
        masterControllersTable = new MasterControllersTable(dataSource);
        fssStatusTable = new FssStatusTable(dataSource);
        fssResourcesTable = new FssResourcesTable(dataSource);
        tasksTable = new TasksTable(dataSource);
        taskRunsTable = new TaskRunsTable(dataSource);
        this.dataSource = dataSource;

        long start = System.currentTimeMillis();
        try {
            dataSource.testConnection();
            waitWhileMaintenanceMode();
            return;
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // After a failed first attempt, the test is retried every 10 s without end, and the time
        // taken is logged on success.
        for (int waitCount = 0; ; waitCount++) {
            try {
                dataSource.testConnection();
                log.info(
                    "Connection established in %s to %s",
                    TimeSpan.formatTimeSpan(System.currentTimeMillis() - start, new ArrayList<>()),
                    dataSource.getUrl()
                );
                waitWhileMaintenanceMode();
                return;
            } catch (Exception ignored) {
            }
            ThreadUtils.sleep(10000);
        }
    }

    /**
     * Waits 10 × 10 s = 100 s. heartBeat is refreshed before each 10 s sleep, so the 60 s isAlive
     * window never lapses. Snapshots that were requested are still uploaded, and failures are
     * logged at debug level only.
     */
    private void sleepOnError() {
        for (int i = 0; i < 10; i++) {
            heartBeat = System.currentTimeMillis();
            ThreadUtils.sleep(10000);
            try {
                ObjectArrayUtils.forEachWhere(forecastingShells, Fss::isConnected, fss -> {
                    fss.logFileSnapshotUploader.uploadWhenRequested();
                });
            } catch (Exception e) {
                log.debug(e.getMessage(), e);
            }
        }

    }

    /**
     * Checks once a minute. While the master controller heartbeat is more than 300000 ms old, the
     * slots of all sleeping shells are released again every minute. An Interruption ends the
     * thread, and other failures are logged without stopping the loop.
     */
    private void releaseSlotsWhenMcDeadRunnable() {
        while (true) {
            try {
                ThreadUtils.sleep(60 * 1000);

                boolean mcIsNotAlive = System.currentTimeMillis() - mcHeartBeat > 5 * 60 * 1000;
                if (!mcIsNotAlive) {
                    continue;
                }
                ObjectArrayUtils.forEachWhere(forecastingShells,
                    fss -> isSleeping(fss.regionHome),
                    fss -> {
                        slots.releaseSlots(fss.regionHome);
                    }
                );
            } catch (ThreadDeath death) {
                throw death;
            } catch (Interruption ignored) {
                return;
            } catch (Throwable t) {
                log.error(t.getMessage(), t);
            }
        }
    }

    /**
     * Polls every 100 ms at first and then once a minute, refreshing heartBeat each time so the
     * monitor still counts as alive.
     */
    private void waitWhileMaintenanceMode() throws Exception {
        if (!FewsSqlUtils.isMaintenanceMode(dataSource)) {
            return;
        }
        log.info("FSS at %s is waiting for maintenance mode to end", forecastingShells[0].regionHome);
        long sleepMillis = 100L;
        long loopCount = 0L;
        while (FewsSqlUtils.isMaintenanceMode(dataSource)) {
            // Because of the short-circuit, loopCount only advances while polling at 100 ms. The
            // switch happens on the poll where the counter was already 601, which is about 60 s
            // in.
            if (sleepMillis == 100L && loopCount++ > 600) {
                sleepMillis = 60000L;
            }
            heartBeat = System.currentTimeMillis();
            ThreadUtils.sleep(sleepMillis);
        }
    }

    /**
     * Failures other than Interruption, ThreadDeath and OutOfMemoryError are logged only, so the
     * loop continues after a maintenance signal.
     */
    private void tryMarkMaintenanceModeDetected() {
        try {
            ObjectArrayUtils.forEachWhere(forecastingShells, Fss::isConnected, fss -> {
                FssUtils.forceUpdateStatus(
                    fssStatusTable, fss.descriptor, FssStatus.MAINTENANCE_MODE_DETECTED, fss::updateStatus);
            });
        } catch (Interruption | ThreadDeath | OutOfMemoryError r) {
            throw r;
        } catch (Throwable t) {
            log.error(t.getMessage(), t);
        }
    }

    /**
     * For each shell: one that is not sleeping is disconnected. One that is sleeping has its slot
     * touched, is connected if needed, uploads any requested snapshot and picks up a command. That
     * command is then run, or else the sleeping status, heartbeat, expiry time and error
     * suspension are kept up to date.
     */
    private void wakeUp() throws Exception {
        // On the first round, and after every shell has disconnected, there is no connection yet;
        // ensureConnected does its own maintenance wait.
        if (dataSource != null) {
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
        }
        for (Fss fss : forecastingShells) {
            if (!isSleeping(fss.regionHome)) {
                disconnect(fss);
                continue;
            }
            slots.touch(fss.env.getFssIndex());
            ensureFssDescriptorAndLogFileSnapShotUploader(fss);
            fss.logFileSnapshotUploader.uploadWhenRequested();
            // While the held status is still a command, for example because running it threw, the
            // row is not re-read and the same command is validated and run again.
            if (!fss.status.isCommand()) {
                FssUtils.readCommand(fssStatusTable, fss.descriptor, fss.statusTransitionTime, fss.heartBeat, fss.status, fss::updateStatus);
            }

            if (fss.status.isCommand()) {
                validateCommand(fss);
                executeCommand(fss);
            } else {
                FssStatus statusFromSlots = computeSleepingOrErrorStatus(fss);
                updateStatus(fss, statusFromSlots);
                // The heartbeat is written once the local copy is older than 60 s by database
                // server time, or 100 ms under unit tests. The value returned becomes the new
                // local heartbeat.
                long warnDelay = SystemUtils.isUnitTestRunning() ? 100 : 60 * 1000;
                if (fss.heartBeat < dataSource.getCurrentServerTime() - warnDelay) {
                    fss.heartBeat = FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fss.descriptor, fss.status, fss.heartBeat);
                }
                // 10 * 24 * 3600 * 1000 = 864000000 ms, which is ten days. lastCheckExpiryTime is
                // set on connect, so the first check comes ten days after connecting.
                if (System.currentTimeMillis() - fss.lastCheckExpiryTime > 10 * 24 * 3600 * 1000L) {
                    FssUtils.ensureMinimalTenDaysExpiryTime(dataSource, fss.descriptor);
                    fss.heartBeat = fssStatusTable.getLocalModificationTime(fss.descriptor);
                    fss.lastCheckExpiryTime = System.currentTimeMillis();
                }
                // Clearing both the suspension time and the error file makes
                // computeSleepingOrErrorStatus return a sleeping status again, both in the next
                // round and after a reconnect.
                if (isSuspendedOnErrorExpired(fss.suspendedOnErrorTime)) {
                    fss.suspendedOnErrorTime = Long.MIN_VALUE;
                    FileUtils.deleteIfExists(FssFileUtils.getErrorFile(fss.regionHome));
                }
            }
        }
    }

    /**
     * Sleeping-to-sleeping changes, which differ only in slot count, take a lighter path without a
     * log line. A result of Long.MIN_VALUE means the row was not changed, so the local status is
     * kept and the change is retried in the next round.
     */
    private void updateStatus(Fss fss, FssStatus newStatus) throws Exception {
        if (fss.status == newStatus) {
            return;
        }
        if (fss.status.isSleeping() && newStatus.isSleeping()) {
            long newHeartBeat = fssStatusTable.tryUpdateSleepingSlotCount(fss.descriptor, fss.heartBeat, fss.status, newStatus);
            if (newHeartBeat == Long.MIN_VALUE) {
                return;
            }
            fss.status = newStatus;
            fss.heartBeat = newHeartBeat;
            return;
        }
        // A flag is used instead of a catch, so a failure propagates unchanged while the finally
        // block still resynchronises the local copy.
        boolean logged = false;
        FssStatus oldStatus = fss.status;
        long oldTransitionTime = fss.statusTransitionTime;
        try {
            // On success, FssUtils calls fss::updateStatus, which sets the new status, the
            // transition time and the heartbeat.
            FssUtils.tryUpdateStatus(
                fssStatusTable,
                fss.descriptor,
                fss.statusTransitionTime,
                fss.heartBeat,
                fss.status,
                newStatus,
                fss::updateStatus
            );
            File logFile = FssUtils.addLogFileIfAbsent(fss.regionHome);
            FileUtils.appendText(
                logFile,
                FssUtils.formatMessage(
                    "update status for fss %s from \"%s\" to \"%s\" after %s",
                    fss.descriptor,
                    oldStatus,
                    fss.status,
                    TimeSpan.formatTimeSpanWithBrokenSeconds(fss.statusTransitionTime - oldTransitionTime, new ArrayList<>())
                )
            );
            logged = true;
        } finally {
            // After any failure, status (DOWN if the row gives none), transition time and
            // heartbeat are reloaded from the table, so the next round starts from what the
            // database holds.
            if (!logged) {
                fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor, FssStatus.DOWN);
                fss.statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fss.descriptor);
                fss.heartBeat = fssStatusTable.getLocalModificationTime(fss.descriptor);
            }
        }
    }

    /**
     * Drops this shell's descriptor and uploader. When the last connected shell drops, the data
     * source is closed and every table and the master controller descriptor are cleared, so the
     * next sleeping shell reconnects from scratch.
     */
    private void disconnect(Fss fss) {
        if (!fss.connected) {
            return;
        }
        fss.connected = false;
        fss.descriptor = null;
        ExceptionUtils.dispose(fss.logFileSnapshotUploader);
        fss.logFileSnapshotUploader = null;
        if (ObjectArrayUtils.isTrueForAny(forecastingShells, Fss::isConnected)) {
            return;
        }
        log.info("%s disconnected from %s", dataSource, mc.getId());
        dataSource.close();
        dataSource = null;
        mc = null;
        masterControllersTable = null;
        fssStatusTable = null;
        fssResourcesTable = null;
        tasksTable = null;
        taskRunsTable = null;
    }

    /**
     * Long.MIN_VALUE means not suspended. A suspension expires after 10 minutes, or sooner once
     * any of the five listed tables was modified after it began. For example, if the suspension
     * began at T and ConfigRevisionSets changed at T+2 min, the maximum exceeds T and the
     * suspension expires at the next round.
     */
    private boolean isSuspendedOnErrorExpired(long suspendedOnErrorTime) throws Exception {
        if (suspendedOnErrorTime == Long.MIN_VALUE) {
            return false;
        }
        // minimal 10 minute wait
        if (suspendedOnErrorTime < System.currentTimeMillis() - 10 * 60 * 1000) {
            return true;
        }
        // wait until needed database updates are applied
        return suspendedOnErrorTime < LongArrayUtils.max(Clasz.longs.newArrayFromMapped(
            List.of(
                "ConfigRevisionSets",
                "IndexFilesSnapshots",
                "DatabaseSchemaInfo",
                "LocalMcId",
                "FSSGroups"),
            dataSource::getTableModificationTime));
    }

    /**
     * Gives the sleeping status that carries this env's available slot count, or
     * SUSPENDED_AFTER_ERROR while a suspension time is set.
     */
    private FssStatus computeSleepingOrErrorStatus(Fss fss) throws Exception {
        return fss.suspendedOnErrorTime == Long.MIN_VALUE ?
            FssStatus.getSleeping(slots.getAvailableSlots(fss.env)) : FssStatus.SUSPENDED_AFTER_ERROR;
    }

    /**
     * Reads only the file system: a shell is sleeping when its launcher is alive and none of the
     * awake, restart-container or shutdown marker files exists.
     */
    private static boolean isSleeping(File region) {
        if (!FssFileUtils.isLauncherAlive(region)) {
            return false;
        }
        if (FssFileUtils.getAwakeFile(region).exists()) {
            return false;
        }
        if (FssFileUtils.getRestartContainerFile(region).exists()) {
            return false;
        }
        return !FssFileUtils.getShutdownFile(region).exists();
    }

    /**
     * Blocks until LocalMcId is no longer "unknown" and then until the master controller row
     * exists, checking once a minute. A 60 s sleep follows even the read that succeeds. heartBeat
     * is not refreshed here, so isAlive turns false during long waits.
     */
    private void ensureMcDescriptor() throws Exception {
        if (mc != null) {
            return;
        }
        String id = FewsSqlUtils.getMcId(dataSource);
        if (id.equals("unknown")) {
            log.info("Wait for LocalMcId to be set in central database %s", dataSource);
            while (id.equals("unknown")) {
                id = FewsSqlUtils.getMcId(dataSource);
                ThreadUtils.sleep(60000);
            }
        }
        mc = masterControllersTable.get(id);
        if (mc == null) {
            log.info("Wait for mc %s is registering itself in the central database %s", id, dataSource);
            while (mc == null) {
                mc = masterControllersTable.get(id);
                ThreadUtils.sleep(60000);
            }
        }
        log.info("%s connected to %s", dataSource, mc.getId());
    }

    /**
     * Connects the database and the master controller descriptor first; both calls do nothing once
     * they are done. The rest runs once per connection of a shell and registers it with a default
     * status.
     */
    private void ensureFssDescriptorAndLogFileSnapShotUploader(Fss fss) throws Exception {
        ensureConnected();
        ensureMcDescriptor();
        if (fss.connected) {
            return;
        }
        assert mc != null;
        final long lastModified = FssFileUtils.getErrorFile(fss.regionHome).lastModified();
        // File.lastModified returns 0 when the error file is absent, which maps to "not
        // suspended".
        fss.suspendedOnErrorTime = lastModified == 0L ? Long.MIN_VALUE : lastModified;
        FssStatus defaultStatus = computeSleepingOrErrorStatus(fss);
        fss.descriptor = FssUtils.addFssDescriptorIfAbsent(
            dataSource, homeDir, slots, fss.env, mc, defaultStatus
        );
        log.info("Start monitoring fss %s for wake up", fss.descriptor);
        // Task runs still recorded as running for this shell are closed with 'R', and pending runs
        // assigned to it are released. Failures in these two steps are logged only, so
        // registration still goes ahead.
        try {
            ObjectArrayUtils.forEach(
                taskRunsTable.getRunningTaskRuns(fss.descriptor),
                r -> taskRunsTable.markTaskRunTerminated(r, tasksTable.getTask(r.getTaskId()), 'R'));
        } catch (Exception e) {
            log.error(e);
        }
        try {
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fss.descriptor);
        } catch (Exception e) {
            log.error(e);
        }
        fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor, null);
        // A missing row ends in an exception, which run's generic handler turns into a suspension
        // and a pause.
        if (fss.status == null) { // other processes head deleted the fss status
            throw new Exception(String.format("Other process head deleted the fss status for %s", fss.descriptor));
        }
        fss.statusTransitionTime = fssStatusTable.getStatusTransitionTime(fss.descriptor);
        fss.heartBeat = fssStatusTable.getLocalModificationTime(fss.descriptor);
        // The stored status is kept when it is a command the default status allows, or when it is
        // already sleeping or suspended. Otherwise the default is written, and if that write fails
        // the shell is suspended after error.
        if ((fss.status.isCommand() && defaultStatus.sendCommandAllowed(fss.status)) || fss.status.isSleepingOrSuspendedAfterError()) {
        } else {
            try {
                updateStatus(fss, defaultStatus);
            } catch (Exception e) {
                updateStatus(fss, FssStatus.SUSPENDED_AFTER_ERROR);
                fss.suspendedOnErrorTime = System.currentTimeMillis();
                log.error(e.getMessage(), e);
            }
        }
        // When the database says suspended but no error file exists, the 10 minute expiry counts
        // from the stored transition time.
        if (fss.suspendedOnErrorTime == Long.MIN_VALUE && fss.status.isSuspendedAfterError()) {
            fss.suspendedOnErrorTime = fss.statusTransitionTime;
        }
        fss.logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, fss.regionHome, fss.descriptor);
        fss.lastCheckExpiryTime = System.currentTimeMillis();
        // Marked connected only at the end, so a failure earlier means the whole setup is repeated
        // in the next round.
        fss.connected = true;
    }

    /**
     * Splits the memory used after the last GC, and a CPU fraction, evenly over the connected
     * shells. With 3 connected and 900000000 used, each row gets 300000000 and a CPU share of 1.0
     * / 3 ≈ 0.333.
     */
    private void updateResourcesTable() throws Exception {
        if (dataSource == null) {
            return;
        }
        int numberConnected = ObjectArrayUtils.count(forecastingShells, Fss::isConnected);
        if (numberConnected == 0) {
            return;
        }
        FssHostResources r = FssUtils.getHostResources(homeDir);
        int memoryPerFss = (int) (MemoryManager.getUsedMemoryAfterLastGC() / numberConnected);
        double cpuPerFss = 1.0 / numberConnected;
        ObjectArrayUtils.forEachWhere(forecastingShells, Fss::isConnected, fss -> {
            FssResources resources = new FssResources(
                fss.descriptor,
                slots.getClaimedCount(fss.env),
                slots.getAvailableSlots(fss.env),
                memoryPerFss,
                cpuPerFss,
                r
            );
            fssResourcesTable.updateResources(resources);
        });
    }

    /**
     * Runs from dispose. Only connected shells that have a shutdown file and no awake file are
     * marked DOWN and start a background log upload.
     */
    private void updateStatusForShutDown() throws Exception {
        if (dataSource == null) {
            return;
        }
        if (dataSource.isReconnecting()) {
            return;
        }
        for (Fss fss : forecastingShells) {
            if (!fss.connected) {
                continue;
            }
            if (FssFileUtils.getAwakeFile(fss.regionHome).exists()) {
                continue;
            }
            if (!FssFileUtils.getShutdownFile(fss.regionHome).exists()) {
                continue;
            }
            FssUtils.forceUpdateStatus(fssStatusTable, fss.descriptor, FssStatus.DOWN, fss::updateStatus);
            if (fss.logFileSnapshotUploader != null) {
                fss.logFileSnapshotUploader.uploadInBackground();
            }
        }
    }

    /**
     * Skipped when there is no connection or when the data source is reconnecting; otherwise every
     * shell that has an uploader starts a background upload.
     */
    void uploadLogInBackground() {
        if (dataSource == null) {
            return;
        }
        if (dataSource.isReconnecting()) {
            return;
        }
        for (Fss fss : forecastingShells) {
            if (fss.logFileSnapshotUploader != null) {
                fss.logFileSnapshotUploader.uploadInBackground();
            }
        }
    }

    @Override
    public void dispose() {
        // Setting disposed first makes the threads' error handlers return instead of exiting the
        // process while they are being stopped.
        disposed = true;
        ThreadUtils.stop(new Thread[]{thread, livenessThread});
        ExceptionUtils.logOnError(this::updateStatusForShutDown);
        ObjectArrayUtils.forEach(forecastingShells, fss -> ExceptionUtils.dispose(fss.logFileSnapshotUploader));
        ExceptionUtils.close(dataSource);
    }

    /**
     * A suspended shell accepts only commands allowed while suspended after error; any other shell
     * accepts only commands allowed while sleeping. A rejection throws, which makes the loop
     * suspend the shell after error.
     */
    private static void validateCommand(Fss fss) throws Exception {
        if (fss.suspendedOnErrorTime != Long.MIN_VALUE) {
            if (fss.status.isCommandAllowedWhileSuspendedOnError()) {
                return;
            }
            throw new Exception("Invalid command while suspended after error " + fss.status);
        }
        if (fss.status.isCommandAllowedWhileSleeping()) {
            return;
        }
        throw new Exception("Invalid command while sleeping " + fss.status);
    }

    private void executeCommand(Fss fss) throws Exception {
        if (fss.status.isScaleCommand()) {
            // The result of tryScale is ignored here. The resources table is refreshed so the new
            // counts show, and the status returns to sleeping with the new available count.
            slots.tryScale(fss.descriptor.getIndexAtHost(), fss.status.getSlotCount(), true);
            updateResourcesTable();
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
            return;
        }
        if (fss.status == FssStatus.PENDING_RESTART_FSS) {
            pendingRestartFss = true;
            updateStatus(fss, FssStatus.RESTARTING_FSS);
            return;
        }
        if (fss.status == FssStatus.PENDING_CLEAN_REGION_HOME) {
            FileUtils.createFileIfAbsent(FssFileUtils.getCleanUpFile(fss.regionHome));
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
            return;
        }
        if (fss.status == FssStatus.PENDING_RESTART_CONTAINER) {
            FileUtils.createFileIfAbsent(FssFileUtils.getRestartContainerFile(fss.regionHome));
            updateStatus(fss, FssStatus.RESTARTING_CONTAINER);
            return;
        }
        if (fss.status == FssStatus.PENDING_SHUT_DOWN_HOST) {
            // Throwing Interruption ends the run loop quietly through its outer handler, so this
            // thread stops after marking SHUTTING_DOWN_HOST.
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir);
            updateStatus(fss, FssStatus.SHUTTING_DOWN_HOST);
            throw new Interruption();
        }
        if (fss.status == FssStatus.PENDING_RELEASE_SLOTS) {
            slots.releaseSlots(fss.regionHome);
            updateResourcesTable();
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
            return;
        }
        if (fss.status == FssStatus.PENDING_WAKE_UP) {
            // A plain wake-up needs claimed slots. Without them the command is logged and dropped
            // by returning to the sleeping status.
            if (slots.getClaimedCount(fss.env) == 0) {
                log.error("First claim slots before sending PENDING_WAKE_UP or use TRY_WAKE_UP*");
                updateStatus(fss, computeSleepingOrErrorStatus(fss));
                return;
            }
            // WAKING_UP is written before disconnect, which clears the descriptor the update
            // needs, and before the awake file, after which isSleeping returns false.
            updateStatus(fss, FssStatus.WAKING_UP);
            disconnect(fss);
            FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
            return;
        }
        if (fss.status.isTryWakeUpCommand()) {
            // When scaling fails, the wake-up is abandoned and the shell goes back to its sleeping
            // or suspended status.
            if (!slots.tryScale(
                fss.descriptor.getIndexAtHost(),
                fss.status.getSlotCount(),
                true)) {
                updateStatus(fss, computeSleepingOrErrorStatus(fss));
                return;
            }
            updateStatus(fss, FssStatus.WAKING_UP);
            disconnect(fss);
            FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
            return;
        }
        // An unknown command is logged and replaced by the sleeping status, so it is not run again
        // in every round.
        log.error("Command %s not implemented", fss.status);
        updateStatus(fss, computeSleepingOrErrorStatus(fss));
    }

    /**
     * Keeps only the envs that this home is meant to monitor and builds one monitor per distinct
     * login. All the monitors share homeDir and slots, and an empty array is returned when no env
     * qualifies.
     */
    static FssWakeUpMonitor[] createFssWakeupMonitors(
        FssEnv[] envs,
        int homeIndexAtHost,
        boolean skipAwakenedByAll,
        File homeDir,
        FssSlots slots) {
        ArrayBuilder builder = FssWakeUpMonitor.clasz.newArrayBuilder();
        envs = FssEnv.clasz.newArrayFromWhere(envs, e -> isMonitored(homeIndexAtHost, skipAwakenedByAll, e));
        if (envs.length == 0) {
            return FssWakeUpMonitor.clasz.emptyArray();
        }
        FssEnv.clasz.groupBy(envs, FssEnv::getUrlUserPassword, g -> {
            builder.add(new FssWakeUpMonitor(homeDir, slots, g));
        });
        return (FssWakeUpMonitor[]) builder.build();
    }

    /**
     * Example: for home index 2 with skipAwakenedByAll true, env 5 awakened by 2 is monitored, env
     * 2 awakened by 2 is not, and env 5 awakened by 3 is not.
     */
    private static boolean isMonitored(int homeIndexAtHost, boolean skipAwakenedByAll, FssEnv e) {
        if (e.getAwakenedBy() != homeIndexAtHost) {
            return false;
        }
        return e.getFssIndex() != homeIndexAtHost || !skipAwakenedByAll;
    }

    boolean isPendingRestartFss() {
        return pendingRestartFss;
    }

    Throwable getFatalException() {
        return fatalException;
    }

    /**
     * Compares by reference, so only the same FssEnv instance matches.
     */
    boolean contains(FssEnv fssEnv) {
        return ObjectArrayUtils.isTrueForAny(forecastingShells, f -> f.env == fssEnv);
    }

    /**
     * True when the wake-up thread has refreshed heartBeat within the last 60000 ms.
     */
    public boolean isAlive() {
        return heartBeat > System.currentTimeMillis() - 60000;
    }

    @Override
    public String toString() {
        // Formats as first index, "..", last index, "_", label; envs 3 to 5 give "3..5_" followed
        // by the label.
        return forecastingShells[0].env.getFssIndex() + ".." +
            forecastingShells[forecastingShells.length - 1].env.getFssIndex() + "_" +
            forecastingShells[0].env.getUrlUserPassword().getLabel();
    }

    /**
     * Mutable state for one shell, used mainly by the wake-up thread; dispose and the liveness
     * thread also read its fields.
     */
    private static final class Fss {

        public static final Clasz<Fss> clasz = Clasz.get(Fss.class);

        private final FssEnv env;
        private final File regionHome;

        private Fss(FssEnv env, File envParentFile) {
            this.env = env;
            this.regionHome = FssFileUtils.getRegionHome(envParentFile, this.env.getFssIndex());
        }

        // status
        private boolean connected = false; // false while not sleeping or not yet connected
        private FssDescriptor descriptor = null;
        private LogFileSnapshotUploader logFileSnapshotUploader = null;
        private FssStatus status = null;
        /**
         * Long.MIN_VALUE serves as "not yet known" for these times; for suspendedOnErrorTime it
         * means "not suspended".
         */
        private long heartBeat = Long.MIN_VALUE;
        private long lastCheckExpiryTime = Long.MIN_VALUE;
        private long statusTransitionTime = Long.MIN_VALUE;
        private long suspendedOnErrorTime = Long.MIN_VALUE;

        /**
         * Used as the FssUtils callback. The heartbeat is set to the transition time, and
         * SUSPENDED_AFTER_ERROR also starts the suspension clock that isSuspendedOnErrorExpired
         * checks.
         */
        private void updateStatus(FssStatus newStatus, long newStatusTransitionTime) {
            status = newStatus;
            statusTransitionTime = newStatusTransitionTime;
            heartBeat = newStatusTransitionTime;
            if (newStatus == FssStatus.SUSPENDED_AFTER_ERROR) {
                suspendedOnErrorTime = newStatusTransitionTime;
            }
        }

        private boolean isConnected() {
            return connected;
        }
    }
}
