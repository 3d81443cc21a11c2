/*
 * Watches a group of forecasting shells that share one database connection, keeps each sleeping
 * shell registered and its status current in the central database, and wakes, scales, restarts or
 * shuts down a shell when a command is read from its status row. One thread loops through wakeUp,
 * heartbeat reads and resource updates, backing off from 100 ms to 5 s between passes. A second
 * thread releases the slots of sleeping shells once the master controller's heartbeat has stopped
 * changing for five minutes. Both threads share the per-shell Fss state and the lazily opened data
 * source, which closes when the last shell disconnects and reopens on demand. dispose stops both
 * threads first and then writes the shutdown status.
 */
package nl.ixvodex.fews.system.shellserver;

import static nl.ixvodex.fews.common.mc.FssStatus.DOWN_AFTER_PENDING_SHUTDOWN;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_RELEASE_SLOTS;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_RESTART_CONTAINER;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_RESTART_FSS;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_SHUT_DOWN_HOST;
import static nl.ixvodex.fews.common.mc.FssStatus.PENDING_WAKE_UP;
import static nl.ixvodex.fews.common.mc.FssStatus.RESTARTING_CONTAINER;
import static nl.ixvodex.fews.common.mc.FssStatus.RESTARTING_FSS;
import static nl.ixvodex.fews.common.mc.FssStatus.SHUTTING_DOWN_HOST;
import static nl.ixvodex.fews.common.mc.FssStatus.SUSPENDED_AFTER_ERROR;
import static nl.ixvodex.fews.common.mc.FssStatus.WAKING_UP;
import static nl.ixvodex.fews.common.mc.FssStatus.getSleeping;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.ensureNoMaintenanceMode;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isMaintenanceMode;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.createShutdownFilesForEveryFssOnHost;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getAwakeFile;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getRegionHome;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getRestartContainerFile;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getShutdownFile;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getShutdownFileStatus;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.isLauncherAlive;
import static nl.ixvodex.fews.system.shellserver.FssUtils.addFssDescriptorIfAbsent;
import static nl.ixvodex.fews.system.shellserver.FssUtils.doHeartbeatWhenNeeded;
import static nl.ixvodex.fews.system.shellserver.FssUtils.forceUpdateStatus;
import static nl.ixvodex.fews.system.shellserver.FssUtils.getHostResources;
import static nl.ixvodex.fews.system.shellserver.FssUtils.readCommand;
import static nl.ixvodex.fews.system.shellserver.FssUtils.tryUpdateStatus;
import static nl.ixvodex.util.FileUtils.appendText;
import static nl.ixvodex.util.FileUtils.createFileIfAbsent;
import static nl.ixvodex.util.LongArrayUtils.max;
import static nl.ixvodex.util.ObjectArrayUtils.count;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.forEachWhere;
import static nl.ixvodex.util.ObjectArrayUtils.isTrueForAny;
import static nl.ixvodex.util.ThreadUtils.sleep;

import java.io.File;
import java.sql.SQLException;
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
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.util.LauncherUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Built only through createFssWakeupMonitors, which gives each instance the environments that
 * share one URL, user and password; start must be called to begin monitoring.
 */
final class FssWakeUpMonitor implements Disposable {
    public static final Clasz<FssWakeUpMonitor> clasz = Clasz.get(FssWakeUpMonitor.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * One entry per monitored environment, in the order given; toString reads the first and last
     * entries, so the array is never empty.
     */
    private final Fss[] forecastingShells;
    private final File homeDir;
    /**
     * Runs the wake-up loop in run.
     */
    private final Thread thread;
    /**
     * Runs releaseSlotsWhenMcDeadRunnable, independent of the database connection state of the
     * main loop.
     */
    private final Thread livenessThread;
    private final FssSlots slots;
    private final ProcessHandle launcherProcessHandle;

    /**
     * This field and the tables below are null until ensureConnected and are reset to null by
     * disconnect once no shell is connected; readMcHeartbeat, updateResourcesTable and dispose
     * test for that.
     */
    private ExtendedDataSource dataSource = null;
    private MasterControllersTable masterControllersTable = null;
    private FssStatusTable fssStatusTable = null;
    private FssResourcesTable fssResourcesTable = null;
    private TasksTable tasksTable = null;
    private TaskRunsTable taskRunsTable = null;
    private McDescriptor mc = null;
    /**
     * Throttles updateResourcesTable to the scheduler's period while the main loop polls far more
     * often.
     */
    private Scheduler updateResourcesTableScheduler = new Scheduler(60000L, 0);

    /**
     * Set by the wake-up thread when a restart command is executed and read by other threads
     * through isPendingRestartFss.
     */
    private volatile boolean pendingRestartFss = false;
    /**
     * Set first in dispose so the catch blocks in run return quietly instead of logging or exiting
     * on the exceptions that stopping the thread causes.
     */
    private volatile boolean disposed = false;
    private volatile Throwable fatalException = null;

    // liveness of the wake-up thread, see isAlive()
    private volatile Timeout monitorHeartbeatTimeout = Timeout.INFINITE;

    // liveness check to release the slots even when the connection is broken, mc is dead
    private volatile long mcHeartbeat = 0;
    /**
     * Expired at start so the first readMcHeartbeat queries the table; afterwards the table is
     * read at most once a minute.
     */
    private volatile Timeout mcHeartbeatReadValidTimeout = Timeout.EXPIRED;
    /**
     * Starts infinite, so no slots are released until a heartbeat value different from the initial
     * 0 has been read at least once.
     */
    private volatile Timeout mcHeartbeatTimeout = Timeout.INFINITE;

    /**
     * All environments must share the same URL, user and password, since one data source serves
     * them all, and its label must be non-null because toString appends it.
     */
    private FssWakeUpMonitor(final File homeDir, final FssSlots slots, final FssEnv[] envs) {
        Arguments.require.notNull(homeDir).notNull(slots).notNullAndNotEmpty(envs)
                .allEquals(envs, FssEnv::getUrlUserPassword)
                .notNull(envs[0].getUrlUserPassword().getLabel());
        this.slots = slots;
        this.forecastingShells = Fss.clasz.newArrayFromMapped(envs, env -> new Fss(env, homeDir));
        this.homeDir = homeDir;
        // Both threads are only created here; start launches them.
        this.thread = ThreadUtils.newThread(this::run, "_WakeUp " + this);
        this.livenessThread = ThreadUtils.newThread(this::releaseSlotsWhenMcDeadRunnable, "_ReleaseSlots " + this);
        launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();
    }

    public void start() {
        thread.start();
        livenessThread.start();
    }

    /**
     * Passes run in an endless loop until disposed or interrupted. Interruption and ThreadDeath
     * from a pass are rethrown, maintenance mode marks the shells and continues, and any other
     * error is recorded in fatalException, marks connected shells SUSPENDED_AFTER_ERROR and pauses
     * through sleepOnError.
     */
    private void run() {
        try {
            // Logged before the release below, because the release does not change whether a shell
            // is sleeping.
            logNewLauncherStarted();
            releaseSlotsWhenLaunchedForTheFirstTime();
            long sleepMillis = 100;
            long milliSeconds = 0;
            for (long i = 0; ; ++i) {
                // The interval rises to 1 s after the summed sleeps pass one minute and to 5 s
                // after ten minutes; for example, after 601 sleeps of 100 ms milliSeconds is
                // 60100, so the next pass sleeps 1000 ms. Time spent in sleepOnError or waiting is
                // not counted.
                if (sleepMillis == 100 && milliSeconds > 60000L) sleepMillis = 1000;
                if (disposed) return;
                if (sleepMillis == 1000 && milliSeconds > 600000L) sleepMillis = 5000;
                try {
                    wakeUp();
                    // Renewed only after a pass has completed, so isAlive turns false when a pass
                    // hangs for more than a minute.
                    monitorHeartbeatTimeout = Timeout.start(60000L);
                    readMcHeartbeat();
                    updateResourcesTableScheduler.runIfDue(this::updateResourcesTable);
                } catch (Interruption | ThreadDeath e) {
                    throw e;
                } catch (MaintenanceModeDetected exception) {
                    if (disposed) return;
                    tryMarkMaintenanceModeDetected();
                } catch (OutOfMemoryError e) {
                    log.error(e.getMessage());
                    // Memory exhaustion ends the process instead of retrying.
                    SystemUtils.exit(-1);
                } catch (Throwable e) {
                    if (disposed) return;
                    fatalException = e;
                    log.error(e);
                    // Each status write is wrapped in logOnError so one failing shell does not
                    // stop the others from being marked.
                    forEachWhere(forecastingShells, Fss::isConnected, fss -> ExceptionUtils.logOnError(() ->
                            forceUpdateStatus(fssStatusTable, fss.descriptor, FssStatus.SUSPENDED_AFTER_ERROR,
                                    fss::updateStatus)));
                    sleepOnError();
                }
                milliSeconds += sleepMillis;
                sleep(sleepMillis);
            }
        } catch (ThreadDeath e) {
            throw e;
        } catch (Interruption e) {
            // monitor interrupted: do nothing
        } catch (Throwable e) {
            // Errors outside the per-pass handling, such as in the first-launch steps, exit the
            // process unless the monitor is already being disposed.
            if (disposed) return;
            log.error(e);
            SystemUtils.exit(-1);
        }
    }

    /**
     * Reads the master controller heartbeat at most once per 60 s. Only a changed value restarts
     * the five-minute mcHeartbeatTimeout, so a controller whose heartbeat stays frozen expires it
     * even though the read succeeds.
     */
    private void readMcHeartbeat() throws SQLException {
        if (masterControllersTable == null) return; // dataSource not yet connected
        if (mcHeartbeatReadValidTimeout.isTimeLeft()) return;
        long lastHeartbeatTime = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
        mcHeartbeatReadValidTimeout = Timeout.start(60000L);
        if (lastHeartbeatTime == mcHeartbeat) return;
        mcHeartbeat = lastHeartbeatTime;
        mcHeartbeatTimeout = Timeout.start(300000L);
    }

    private void releaseSlotsWhenLaunchedForTheFirstTime() throws Exception {
        // Runs only when the firstLaunch system property is exactly "true"; slots are then
        // released for every shell that is still sleeping.
        if (!"true".equals(SystemUtils.getProperty("firstLaunch"))) return;
        forEachWhere(forecastingShells, fss -> isSleeping(fss.regionHome),
                fss -> slots.releaseSlots(fss.regionHome));
    }

    /**
     * On first launch, appends the new launcher's PID to the log file of each sleeping shell that
     * another shell awakens.
     */
    private void logNewLauncherStarted() throws Exception {
        if (!"true".equals(SystemUtils.getProperty("firstLaunch"))) return;
        forEachWhere(forecastingShells,
                (Fss fss) -> isSleeping(fss.regionHome) && fss.env.isAwakenedByOther(),
                fss -> FileUtils.appendText(FssUtils.addLogFileIfAbsent(fss.regionHome),
                        FssUtils.formatMessage("New fss launcher started with PID %s", LauncherUtils.getLauncherProcessHandle())));
    }

    /**
     * Opens the shared data source and tables once. A first failed test is logged, and later
     * attempts retry silently every 10 s until one succeeds, so this call can block indefinitely.
     */
    private void ensureConnected() throws Exception {
        if (dataSource != null) return;
        ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
                "FSS Wake-up monitor", 1, false, false,
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(),
                new FewsSqlPreprocessor(), null, null,
                forecastingShells[0].env.getUrlUserPassword(), false);
        dataSource.setLogQueryMinimalExecutionMillis(20000L);
        masterControllersTable = new MasterControllersTable(dataSource);
        fssStatusTable = new FssStatusTable(dataSource);
        fssResourcesTable = new FssResourcesTable(dataSource);
        tasksTable = new TasksTable(dataSource);
        taskRunsTable = new TaskRunsTable(dataSource);
        // Assigned before the connection test so the tables and data source are published
        // together; the method only returns once the test and the maintenance wait have passed.
        this.dataSource = dataSource;
        ElapsedTime elapsedTime = ElapsedTime.start();
        try {
            dataSource.testConnection();
            waitWhileMaintenanceMode();
            log.info("%s connected in %s", dataSource, elapsedTime);
            return;
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        for (int i = 0; ; ++i) {
            try {
                dataSource.testConnection();
                waitWhileMaintenanceMode();
                log.info("%s connected in %s", dataSource, elapsedTime);
                return;
            } catch (final Exception e) {
                sleep(10000L);
            }
        }
    }

    /**
     * Disconnects every connected shell and reconnects it so descriptors, statuses and uploaders
     * are rebuilt. It then pauses 10 × 10 s = 100 s, renewing the monitor heartbeat each round so
     * isAlive stays true.
     */
    private void sleepOnError() {
        forEachWhere(forecastingShells, Fss::isConnected, fss -> {
            try {
                disconnect(fss);
                ensureFssDescriptorAndLogFileSnapShotUploader(fss);
            } catch (Exception e) {
                log.error(e);
            }
        });
        for (int i = 0; i < 10; i++) {
            // keep the monitor heartbeat alive while sleeping
            monitorHeartbeatTimeout = Timeout.start(60000L);
            sleep(10000L);
            try {
                // in certain circumstances we can retrieve log file snapshots
                forEachWhere(forecastingShells, Fss::isConnected, fss -> fss.logFileSnapshotUploader.uploadWhenRequested());
            } catch (Exception e) {
                log.debug(e);
            }
        }
    }

    /**
     * Checks every 60 s. When the master controller heartbeat has not changed for five minutes, it
     * releases the slots of every sleeping shell and repeats this each minute until a new
     * heartbeat arrives. It needs no database access, so it still works when the connection is
     * broken.
     */
    private void releaseSlotsWhenMcDeadRunnable() {
        while (!Thread.interrupted()) {
            try {
                sleep(60000L);
                if (mcHeartbeatTimeout.isTimeLeft()) continue; // mc is alive, nothing to do
                // Only sleeping shells lose their slots; awake or shutting-down shells are skipped
                // by isSleeping.
                forEachWhere(forecastingShells, fss -> isSleeping(fss.regionHome), fss -> slots.releaseSlots(fss.regionHome));
            } catch (ThreadDeath e) {
                throw e;
            } catch (Interruption e) {
                return;
            } catch (Throwable e) {
                log.error(e);
            }
        }
    }

    /**
     * Blocks while the database reports maintenance mode, polling every 100 ms for the first 601
     * polls (about a minute) and then every 60 s. The heartbeat is renewed each poll so isAlive
     * stays true during the wait.
     */
    private void waitWhileMaintenanceMode() throws Exception {
        if (!isMaintenanceMode(dataSource)) return;
        log.info("FSS at %s is waiting for maintenance mode to end", forecastingShells[0].regionHome);
        long sleepMillis = 100;
        for (int i = 0; isMaintenanceMode(dataSource); i++) {
            if (sleepMillis == 100 && i > 600) sleepMillis = 60000L;
            // increase time to sleep and increase the monitor heartbeat timeout
            monitorHeartbeatTimeout = Timeout.start(60000L);
            sleep(sleepMillis);
        }
    }

    /**
     * Errors other than the rethrown fatal ones are only logged, so the wake-up loop keeps running
     * and retries on the next pass.
     */
    private void tryMarkMaintenanceModeDetected() {
        try {
            forEachWhere(forecastingShells, Fss::isConnected, fss ->
                    forceUpdateStatus(fssStatusTable, fss.descriptor, FssStatus.MAINTENANCE_MODE_DETECTED,
                            fss::updateStatus));
        } catch (Interruption | ThreadDeath | OutOfMemoryError e) {
            throw e;
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * ensureNoMaintenanceMode throws MaintenanceModeDetected, which run handles. A shell that is
     * no longer sleeping is disconnected so that this monitor stops writing its status. A shell
     * with a shutdown file stays connected, so dispose writes the status of that file.
     */
    private void wakeUp() throws Exception {
        if (dataSource != null) ensureNoMaintenanceMode(dataSource);
        for (Object o : forecastingShells) {
            Fss fss = (Fss) o;
            if (!isSleeping(fss.regionHome)) {
                if (!getShutdownFile(fss.regionHome).exists()) disconnect(fss);
            } else {
                slots.touch(fss.env.getFssIndex());
                ensureFssDescriptorAndLogFileSnapShotUploader(fss);
                fss.logFileSnapshotUploader.uploadWhenRequested();
                if (!fss.status.isCommand()) {
                    // Skipped when a command was already read but not yet executed, so a command
                    // that failed validation or execution is retried rather than re-read.
                    readCommand(fssStatusTable, fss.descriptor, fss.statusTransitionTime, fss.heartBeat, fss.status, fss::updateStatus);
                }
                if (fss.status.isCommand()) {
                    validateCommand(fss);
                    executeCommand(fss);
                } else {
                    updateStatus(fss, computeSleepingOrErrorStatus(fss));
                    fss.heartBeatTimeout = doHeartbeatWhenNeeded(fssStatusTable, fss.descriptor,
                            fss.status, fss.heartBeat, fss.heartBeatTimeout, 0, 0, hb -> fss.heartBeat = hb);
                    // Deleting the error file ends the suspension, so the next
                    // computeSleepingOrErrorStatus reports a sleeping status again.
                    if (isSuspendedOnErrorExpired(fss.suspendedOnErrorTime)) {
                        fss.suspendedOnErrorTime = Long.MIN_VALUE;
                        FileUtils.deleteIfExists(FssFileUtils.getErrorFile(fss.regionHome));
                    }
                }
            }
        }
    }

    /** @noinspection FieldRepeatedlyAccessedInMethod*/
    private void updateStatus(final Fss fss, final FssStatus status) throws Exception {
        if (fss.status == status) return;
        if (fss.status.isSleeping() && status.isSleeping()) {
            long heartBeat = fssStatusTable.tryUpdateSleepingSlotCount(fss.descriptor, fss.heartBeat, fss.status, status);
            // Long.MIN_VALUE means the slot count update did not happen; the local status is left
            // unchanged so the next pass tries again.
            if (heartBeat == Long.MIN_VALUE) return;
            fss.status = status;
            fss.heartBeat = heartBeat;
            return;
        }
        boolean succeeded = false;
        FssStatus oldStatus = fss.status;
        long oldTransitionTime = fss.statusTransitionTime;
        try {
            tryUpdateStatus(fssStatusTable, fss.descriptor, fss.statusTransitionTime, fss.heartBeat, fss.status,
                    status, fss::updateStatus);
            appendText(FssUtils.addLogFileIfAbsent(fss.regionHome), FssUtils.formatMessage(
                    "update status for fss %s from \"%s\" to \"%s\" after %s",
                    fss.descriptor, oldStatus, fss.status,
                    TimeSpan.formatTimeSpanWithBrokenSecondsLazy(fss.statusTransitionTime - oldTransitionTime)));
            succeeded = true;
        } finally {
            // After a failed transition the local status, transition time and heartbeat are
            // reloaded from the table so they match the stored row; the exception still
            // propagates.
            if (!succeeded) {
                fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor);
                fss.statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fss.descriptor);
                fss.heartBeat = fssStatusTable.getHeartBeat(fss.descriptor);
            }
        }
    }

    /**
     * Clearing connected makes the next ensureFssDescriptorAndLogFileSnapShotUploader register the
     * shell again. Only when the last shell disconnects are the data source closed and the master
     * controller and tables cleared, so ensureConnected opens a fresh connection.
     */
    private void disconnect(final Fss fss) {
        if (!fss.connected) return;
        fss.connected = false;
        fss.descriptor = null;
        ExceptionUtils.dispose(fss.logFileSnapshotUploader);
        fss.logFileSnapshotUploader = null;
        if (isTrueForAny(forecastingShells, Fss::isConnected)) return;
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
     * Long.MIN_VALUE means no suspension. A suspension expires after ten minutes, or earlier when
     * any listed table was modified after it began; for example, a shell suspended at T expires at
     * T+5 s if FSSGroups changed at T+3 s.
     */
    private boolean isSuspendedOnErrorExpired(final long suspendedOnErrorTime) throws Exception {
        if (suspendedOnErrorTime == Long.MIN_VALUE) return false;
        // ten minutes is long enough to not worry too much about filesystem timestamp conversion issues.
        if (suspendedOnErrorTime < System.currentTimeMillis() - 600000L) return true;
        // check if any status table relevant to fss has changed since suspend on error:
        return suspendedOnErrorTime < max(Clasz.longs.newArrayFromMapped(
                List.of("ConfigRevisionSets", "IndexFilesSnapshots", "DatabaseSchemaInfo", "LocalMcId", "FSSGroups"),
                dataSource::getTableModificationTime));
    }

    /**
     * Sleeping with the current free slot count unless a suspension time is recorded.
     */
    private FssStatus computeSleepingOrErrorStatus(final Fss fss) throws Exception {
        return fss.suspendedOnErrorTime == Long.MIN_VALUE ? getSleeping(getAvailableSlots(fss)) : SUSPENDED_AFTER_ERROR;
    }

    /**
     * Caches the free slot count per shell for 10 s so frequent passes do not query the slots each
     * time.
     */
    private int getAvailableSlots(final Fss fss) throws Exception {
        if (fss.availableSlotsTimeout.isTimeLeft()) return fss.availableSlots;
        fss.availableSlots = slots.getAvailableSlots(fss.env);
        fss.availableSlotsTimeout = Timeout.start(10000L);
        return fss.availableSlots;
    }

    /**
     * A shell is not sleeping when its launcher is dead (checked only if a launcher process handle
     * was found) or when an awake, restart-container or shutdown file exists in its region home.
     */
    private boolean isSleeping(final File regionHome) {
        if (launcherProcessHandle != null && !isLauncherAlive(regionHome)) return false;
        if (getAwakeFile(regionHome).exists()) return false;
        if (getRestartContainerFile(regionHome).exists()) return false;
        return !getShutdownFile(regionHome).exists();
    }

    /**
     * Blocks until the database has a LocalMcId other than "unknown" and that master controller is
     * registered, polling every 60 s; readMcHeartbeat and disconnect rely on mc being set.
     */
    private void ensureMcDescriptor() throws Exception {
        if (mc != null) return;
        String mcId = getMcId(dataSource);
        if (mcId.equals("unknown")) {
            log.info("Wait for LocalMcId to be set in central database %s", dataSource);
            while (mcId.equals("unknown")) {
                mcId = getMcId(dataSource);
                sleep(60000L);
            }
        }
        mc = masterControllersTable.get(mcId);
        if (mc == null) {
            log.info("Wait for mc %s is registering itself in the central database %s", mcId, dataSource);
            while (mc == null) {
                mc = masterControllersTable.get(mcId);
                sleep(60000L);
            }
        }
        log.info("%s connected to %s", dataSource, mc.getId());
    }

    /**
     * Registers a sleeping shell. It stores the error file time as the suspension (0 means no
     * file), adds the descriptor, terminates task runs still marked running and unassigns pending
     * ones. It then reconciles the stored status with the computed one. connected is set last, so
     * any exception leaves the shell disconnected and the next pass repeats the whole
     * registration.
     */
    private void ensureFssDescriptorAndLogFileSnapShotUploader(final Fss fss) throws Exception {
        ensureConnected();
        ensureMcDescriptor();
        if (fss.connected) return;
        assert mc != null;
        final long lastModified = FssFileUtils.getErrorFile(fss.regionHome).lastModified();
        fss.suspendedOnErrorTime = lastModified == 0L ? Long.MIN_VALUE : lastModified;
        final FssStatus status = computeSleepingOrErrorStatus(fss);
        fss.descriptor = addFssDescriptorIfAbsent(dataSource, homeDir, slots, fss.env, mc, status);
        log.info("Start monitoring fss %s for wake up", fss.descriptor);
        try {
            // Failures here and in the unassign step are only logged so registration still
            // completes.
            forEach(taskRunsTable.getRunningTaskRuns(fss.descriptor), tr ->
                    taskRunsTable.markTaskRunTerminated(tr, tasksTable.getTask(tr.getTaskId()),
                            'R', "fss sleeping"));
        } catch (Exception e) {
            log.error(e);
        }
        fss.status = fssStatusTable.getStatusSkipHeartbeatCheck(fss.descriptor);
        try {
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fss.descriptor, fss.status);
        } catch (Exception e) {
            log.error(e);
        }
        if (fss.status == FssStatus.STATUS_DELETED)
            throw new Exception(String.format("Other process head deleted the fss status for %s", fss.descriptor));
        fss.statusTransitionTime = fssStatusTable.getStatusTransitionTime(fss.descriptor);
        fss.heartBeat = fssStatusTable.getHeartBeat(fss.descriptor);
        // A stored command the computed status may receive is kept, and so is a sleeping or
        // suspended status; any other stored status is overwritten.
        if (!(fss.status.isCommand() && status.sendCommandAllowed(fss.status)) &&
                !fss.status.isSleepingOrSuspendedAfterError()) {
            try {
                updateStatus(fss, status);
            } catch (Exception e) {
                // If writing the computed status fails, the shell is suspended and the suspension
                // time restarts now, which also restarts the ten-minute expiry.
                updateStatus(fss, SUSPENDED_AFTER_ERROR);
                fss.suspendedOnErrorTime = System.currentTimeMillis();
                log.error(e);
            }
        }
        // A suspension kept from the table without an error file is timed from its stored
        // transition time.
        if (fss.suspendedOnErrorTime == Long.MIN_VALUE && fss.status.isSuspendedAfterError())
            fss.suspendedOnErrorTime = fss.statusTransitionTime;
        fss.logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, fss.regionHome, fss.descriptor);
        fss.connected = true;
    }

    /**
     * Publishes each connected shell's claimed and free slots with an equal share of the host: the
     * CPU share is 1 divided by the connected count, so three connected shells each get 0.333. The
     * memory figure is the used memory after the last GC divided by that same count.
     */
    private void updateResourcesTable() throws Exception {
        if (dataSource == null) return;
        int connectedCount = count(forecastingShells, Fss::isConnected);
        if (connectedCount == 0) return;
        FssHostResources hostResources = getHostResources(homeDir);
        int avgAvailableMemory = (int) (MemoryManager.getUsedMemoryAfterLastGC() / connectedCount);
        double avgAvailableCpu = 1.0 / connectedCount;
        forEachWhere(forecastingShells, Fss::isConnected, fss -> fssResourcesTable.updateResources(new FssResources(
                fss.descriptor, slots.getClaimedCount(fss.env), getAvailableSlots(fss),
                avgAvailableMemory, avgAvailableCpu, hostResources)));
    }

    /**
     * Writes the status that a shutdown file specifies for each connected shell without an awake
     * file, then starts a background log upload. Skipped with no data source or while it
     * reconnects.
     */
    private void updateStatusForShutDown() throws Exception {
        if (dataSource == null) return;
        if (dataSource.isReconnecting()) return;
        for (Fss fss : forecastingShells) {
            if (!fss.connected) continue;
            File regionHome = fss.regionHome;
            if (getAwakeFile(regionHome).exists()) continue;
            File shutdownFile = FssFileUtils.getShutdownFile(regionHome);
            if (shutdownFile.exists()) {
                forceUpdateStatus(fssStatusTable, fss.descriptor, getShutdownFileStatus(shutdownFile), fss::updateStatus);
                if (fss.logFileSnapshotUploader != null)
                    fss.logFileSnapshotUploader.uploadInBackground();
            }
        }
    }

    /**
     * Skipped under the same conditions as updateStatusForShutDown; shells without an uploader are
     * passed over.
     */
    void uploadLogInBackground() {
        if (dataSource == null) return;
        if (dataSource.isReconnecting()) return;
        for (Fss fss : forecastingShells) if (fss.logFileSnapshotUploader != null) fss.logFileSnapshotUploader.uploadInBackground();
    }

    @Override
    public void dispose() {
        // Flagged before stopping the threads so their error handling returns quietly. The threads
        // are stopped before the shutdown status is written, so the data source is not used by two
        // threads at once.
        disposed = true;
        ThreadUtils.stop(new Thread[]{thread, livenessThread});
        ExceptionUtils.logOnError(this::updateStatusForShutDown);
        forEach(forecastingShells, fss -> ExceptionUtils.dispose(fss.logFileSnapshotUploader));
        ExceptionUtils.close(dataSource);
    }

    /**
     * A suspended shell accepts only commands allowed while suspended, any other only those
     * allowed while sleeping; a rejected command throws into run's generic error handling.
     */
    private static void validateCommand(final Fss fss) throws Exception {
        if (fss.suspendedOnErrorTime != Long.MIN_VALUE) {
            if (fss.status.isCommandAllowedWhileSuspendedOnError()) return;
            throw new Exception("Invalid command while suspended after error " + fss.status);
        } else {
            if (fss.status.isCommandAllowedWhileSleeping()) return;
            throw new Exception("Invalid command while sleeping " + fss.status);
        }
    }

    /**
     * Each branch ends by moving the status away from the command so it is not executed again.
     * Wake-up branches disconnect the shell before creating its awake file, after which isSleeping
     * reports it as awake. A host shutdown writes shutdown files for every shell on the host and
     * then throws Interruption to end the wake-up loop.
     */
    private void executeCommand(final Fss fss) throws Exception {
        if (fss.status.isScaleCommand()) {
            slots.tryScale(fss.descriptor.getIndexAtHost(), fss.status.getSlotCount(), true);
            updateResourcesTable();
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
        } else if (fss.status == PENDING_RESTART_FSS) {
            pendingRestartFss = true;
            updateStatus(fss, RESTARTING_FSS);
        } else if (fss.status == FssStatus.PENDING_CLEAN_REGION_HOME) {
            FileUtils.createFileIfAbsent(FssFileUtils.getCleanUpFile(fss.regionHome));
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
        } else if (fss.status == PENDING_RESTART_CONTAINER) {
            createFileIfAbsent(getRestartContainerFile(fss.regionHome));
            updateStatus(fss, RESTARTING_CONTAINER);
        } else if (fss.status == PENDING_SHUT_DOWN_HOST) {
            createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
            updateStatus(fss, SHUTTING_DOWN_HOST);
            throw new Interruption();
        } else if (fss.status == PENDING_RELEASE_SLOTS) {
            slots.releaseSlots(fss.regionHome);
            updateResourcesTable();
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
        } else if (fss.status == PENDING_WAKE_UP) {
            // A plain wake-up with no claimed slots is refused and the shell returns to its
            // sleeping or error status.
            if (slots.getClaimedCount(fss.env) == 0) {
                log.error("First claim slots before sending PENDING_WAKE_UP or use TRY_WAKE_UP*");
                updateStatus(fss, computeSleepingOrErrorStatus(fss));
                return;
            }
            updateStatus(fss, WAKING_UP);
            disconnect(fss);
            FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
        } else if (fss.status.isTryWakeUpCommand()) {
            // When the requested slots cannot be obtained, the shell stays asleep.
            if (!slots.tryScale(fss.descriptor.getIndexAtHost(), fss.status.getSlotCount(), true)) {
                updateStatus(fss, computeSleepingOrErrorStatus(fss));
                return;
            }
            updateStatus(fss, WAKING_UP);
            disconnect(fss);
            FileUtils.createFileIfAbsent(FssFileUtils.getAwakeFile(fss.regionHome));
        } else {
            log.error("Command %s not implemented", fss.status);
            updateStatus(fss, computeSleepingOrErrorStatus(fss));
        }
    }

    /**
     * Keeps only the monitored environments and creates one monitor per distinct URL, user and
     * password, so each monitor needs a single data source; no matching environment gives an empty
     * array.
     */
    static FssWakeUpMonitor[] createFssWakeupMonitors(FssEnv[] fssEnvs, final int awakenerIndex,
                                                      final boolean excludeOwnIndex, final File homeDir,
                                                      final FssSlots slots) {
        final ArrayBuilder<FssWakeUpMonitor> builder = clasz.newArrayBuilder();
        fssEnvs = FssEnv.clasz.newArrayFromWhere(fssEnvs, env -> isMonitored(awakenerIndex, excludeOwnIndex, env));
        if (fssEnvs.length == 0) return clasz.emptyArray();
        FssEnv.clasz.groupBy(fssEnvs, FssEnv::getUrlUserPassword, fssEnvs1 -> builder.add(new FssWakeUpMonitor(homeDir,
                slots, fssEnvs1)));
        return builder.build();
    }

    /**
     * An environment is monitored when awakenerIndex awakens it. Its own index is included only
     * when excludeOwnIndex is false; for example, with awakenerIndex 2, an environment with index
     * 2 awakened by 2 is dropped when excludeOwnIndex is true.
     */
    private static boolean isMonitored(final int awakenerIndex, final boolean excludeOwnIndex, final FssEnv env) {
        if (env.getAwakenedBy() != awakenerIndex) return false;
        if (env.getFssIndex() != awakenerIndex) return true;
        return !excludeOwnIndex;
    }

    boolean isPendingRestartFss() {
        return pendingRestartFss;
    }

    Throwable getFatalException() {
        return fatalException;
    }

    boolean contains(final FssEnv env) {
        return isTrueForAny(forecastingShells, fss -> fss.env == env);
    }

    /**
     * True before the first pass, since the timeout starts infinite. Afterwards it is false once a
     * minute passes without a completed pass or a wait renewing the heartbeat.
     */
    public boolean isAlive() {
        return monitorHeartbeatTimeout.isTimeLeft();
    }

    @Override
    public String toString() {
        // Prints the first and last shell index and the connection label, for example
        // "3..5_label"; it names both threads.
        return forecastingShells[0].env.getFssIndex() + ".." + forecastingShells[forecastingShells.length - 1].env.getFssIndex() +
                '_' + forecastingShells[0].env.getUrlUserPassword().getLabel();
    }

    /**
     * Mutable per-shell state used by the wake-up thread and, after it is stopped, by dispose; env
     * and regionHome are fixed at construction.
     */
    private static final class Fss {
        public static final Clasz<Fss> clasz = Clasz.get(Fss.class);

        private final FssEnv env;
        private final File regionHome;

        private Fss(final FssEnv env, final File homeDir) {
            this.env = env;
            regionHome = getRegionHome(homeDir, this.env.getFssIndex());
        }

        /**
         * descriptor and logFileSnapshotUploader are non-null only while connected is true.
         */
        private boolean connected = false;
        private FssDescriptor descriptor = null;
        private LogFileSnapshotUploader logFileSnapshotUploader = null;
        private FssStatus status = null;
        private Timeout heartBeatTimeout = Timeout.EXPIRED;
        /**
         * Long.MIN_VALUE marks values not yet read from the status table, as do
         * statusTransitionTime and suspendedOnErrorTime; for suspendedOnErrorTime it also means
         * not suspended.
         */
        private long heartBeat = Long.MIN_VALUE;
        private Timeout availableSlotsTimeout = Timeout.EXPIRED;
        /**
         * -1 until the first read; the expired timeout forces that read.
         */
        private int availableSlots = -1;
        private long statusTransitionTime = Long.MIN_VALUE;
        private long suspendedOnErrorTime = Long.MIN_VALUE;

        /**
         * Callback through which the status table helpers store the new status, transition time
         * and heartbeat. Reaching SUSPENDED_AFTER_ERROR also starts the suspension at the
         * transition time.
         */
        private void updateStatus(final FssStatus status, final long statusTransitionTime, final long heartBeat) {
            this.status = status;
            this.statusTransitionTime = statusTransitionTime;
            this.heartBeat = heartBeat;
            if (status == SUSPENDED_AFTER_ERROR) this.suspendedOnErrorTime = statusTransitionTime;
        }

        private boolean isConnected() {
            return connected;
        }
    }
}
