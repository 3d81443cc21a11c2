/*
 * Runs a long-lived controller process that keeps a database row, a heartbeat and a set of worker
 * processes alive, and restarts itself into newer builds. main checks the launch conditions and
 * the running file, then start drives a fixed sequence: wait after a recent error, connect and
 * claim the controller row, and in an unpatched boot download a patch and base build and restart
 * into them. Only in a patched build does start go on to load the configuration, start the worker
 * processes and loop in run. Control leaves that sequence only by exceptions: a
 * RestartInterruption makes start launch a new JVM with the interruption's bin dir, patch and VM
 * options, an ExitInterruption ends quietly, and other failures go through onError. The running
 * file in the mc dir is state shared with the launcher: it must exist at startup, is touched from
 * the main thread while waiting or running, and is deleted on final exit unless a new instance is
 * launched.
 */
package nl.ixvodex.fews.master.mastercontroller;

import com.sun.nio.file.ExtendedOpenOption;

import java.io.File;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildFile;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.basebuilds.LocalBaseBuildsRepository;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.mc.exceptions.McConfigUnavailableException;
import nl.ixvodex.fews.common.sql.DbSchemaVersionChecker;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.McConfigFilesTable;
import nl.ixvodex.fews.common.tables.SequencesValidater;
import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.common.tables.VersionManagementTable;
import nl.ixvodex.fews.common.tables.VersionRunningTable;
import nl.ixvodex.fews.common.util.ExitInterruption;
import nl.ixvodex.fews.common.util.FewsBinDirValidator;
import nl.ixvodex.fews.common.util.JVMMemory;
import nl.ixvodex.fews.common.util.LauncherUtils;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.common.logging.McEventLogAppender;
import nl.ixvodex.fews.master.mastercontroller.mcsynchronization.McRollingBarrel;
import nl.ixvodex.fews.master.mastercontroller.mcsynchronization.McSynchronizer;
import nl.ixvodex.fews.master.mastercontroller.processes.healthchecker.SystemHealthChecker;
import nl.ixvodex.fews.master.mastercontroller.processes.logcollector.LogCollector;
import nl.ixvodex.fews.master.mastercontroller.processes.logeventprocessor.LogEventProcessor;
import nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.SystemAlerterProcessor;
import nl.ixvodex.fews.master.mastercontroller.processes.taskrundispatcher.TaskRunDispatcher;
import nl.ixvodex.fews.master.util.logging.McLog4jToLogEntryConverter;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

/**
 * One instance is created per JVM, by start. Its fields are filled in the order connect, then
 * init, then startProcesses, so most nullable fields stay null when an earlier step fails. dispose
 * must therefore tolerate any of them being null.
 */
public class MasterController implements Disposable {
    static {
        // Runs before main and before any instance field initialiser. This puts the GMT default
        // time zone, the log4j context selector, console logging and the JDBC setup in place for
        // every later log line and query. Dates formatted with %tc are therefore rendered in GMT.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true"); //don't ever unpack dlls
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        LogUtils.initConsole();
        FewsSqlUtils.initJdbc();
    }

    /**
     * Exits with 1 on bad arguments or setup errors, with 0 when the running file is missing or
     * another process touched it during the kill step, and otherwise with the outcome of start.
     * The exits inside the catch blocks only happen in release mode, so outside release mode a
     * failure just logs and returns.
     */
    public static void main(String[] args) {
        SystemUtils.forceTimeHighResolution();
        FastLayout.setApplicationInfo(McUtils::getMCRuntimeInformation);
        McEventLogAppender.setLoggingComponent("MasterController");
        ThreadUtils.registerThread();
        // All configuration comes from the mc.dir system property and environment variables, so
        // any command line argument is refused.
        if (args.length != 0) {
            log.error("Arguments are not allowed for Master Controller");
            SystemUtils.exit(1);
            return;
        }


        File mcDir;
        try {
            // init log file in the mc dir, the jvm-error files are logged to it
            mcDir = new File(SystemUtils.getRequiredSystemProperty("mc.dir")).getAbsoluteFile();
            // The log file is initialised before the JVM error files are handled, so their
            // contents end up in log.txt.
            LogUtils.init(new File(mcDir, "log.txt"), 100, true, true);

            // Reads, logs and deletes crash reports left by an earlier JVM in this dir and in its
            // parent dir.
            logAndDeleteJvmErrorFiles(mcDir);
        } catch (Exception e) {
            log.error(e);
            // Outside release mode the JVM is left running after the failure, so a test calling
            // main is not terminated.
            if (SystemUtils.isReleaseMode(MasterController.class)) SystemUtils.exit(1);
            return;
        }

        try {
            // The manifest comes from the patch jar when this JVM was started with one, and
            // otherwise from the jar in the loaded bin dir.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
            // An unpatched JVM is a fresh boot from the boot build. A patched one was started by
            // launchNewInstance after a RestartInterruption.
            if (SystemUtils.isUnpatched())
                log.info("Boot from %s %s", App.getManifest(), BaseBuildUtils.getBootBinDir());
            else
                log.info("Restarted");

            File file = McUtils.getMcRunningFile(mcDir);
            long modificationTime = file.lastModified();
            // File.lastModified returns 0 for a missing file. So a running file that is absent
            // means no instance should run, and this one leaves with exit code 0.
            if (modificationTime == 0) {  //running file missing
                SystemUtils.exit(0);
                return;
            }

            //abort when launching took more than 4 minutes
            if (getUptime() > 240000)
                throw new Exception(String.format("Launching java jvm took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // When killOldInstance returns true and the running file's timestamp differs from the
            // value read above, another process touched the file in the meantime. This instance
            // then steps aside with exit code 0.
            if (LauncherUtils.killOldInstance(file) && modificationTime != file.lastModified()) {
                SystemUtils.exit(0);
                return;
            }

            // Repeats the four minute limit so that the time spent killing an old instance is
            // counted as well.
            if (getUptime() > 240000)
                throw new Exception(String.format("Launching java jvm took and killing old instance took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // The pid is written only after the old instance has been handled and both uptime
            // checks have passed.
            LauncherUtils.writePid(file);
            start(mcDir);

            if (SystemUtils.isReleaseMode(MasterController.class)) SystemUtils.exit(0);
        } catch (Interruption ignore) {
            if (SystemUtils.isReleaseMode(MasterController.class)) SystemUtils.exit(0);
        } catch (Throwable e) {
            log.error(e);
            // Both files receive the message. The error file makes the next start wait in
            // waitFiveMinutesOnPreviousError. The unlogged error file is logged to the database by
            // parseUnloggedErrorFile during the next init and then deleted.
            ExceptionUtils.logOnError(() -> {
                FileUtils.writeText(McUtils.getErrorFile(mcDir), ExceptionUtils.getMessage(e));
                FileUtils.writeText(McUtils.getUnloggedErrorFile(mcDir), ExceptionUtils.getMessage(e));
            });
            if (SystemUtils.isReleaseMode(MasterController.class)) SystemUtils.exit(1);
        }
    }

    /**
     * Drives one controller lifetime. Every way out ends in the finally block, which disposes the
     * instance, launches a replacement when a RestartInterruption was caught, and exits with 0.
     * Without a replacement it deletes the running file and, unless a container restart was
     * requested, creates the shutdown file.
     */
    public static void start(File mcDir) throws Exception {
        RestartInterruption interruption = null;
        MasterController mc = new MasterController();
        try {
            try {
                // Waits only when the error file was written less than five minutes ago. This
                // spaces out restart loops after a crash.
                mc.waitFiveMinutesOnPreviousError();

                // Everything that needs the database depends on this call: it creates the main
                // data source, claims the mc row and starts the log appender.
                mc.connect();

                // In an unpatched JVM this call either keeps waiting or throws a
                // RestartInterruption, so init and run only ever execute in a patched build.
                if (SystemUtils.isUnpatched()) mc.downloadPatchAndBaseBuildAndRestart();

                mc.init();
                mc.startProcesses();
                mc.run();
            } catch (ExitInterruption ignore) {
                //Master Controller stopped;
            } catch (MaintenanceModeDetected e) {
                //Maintenance mode detected, restart in the unpatched boot build
                mc.updateStatus(McStatus.MAINTENANCE_MODE_DETECTED);
                // The restart goes to the boot bin dir with no patch and a 256 MB heap. The new
                // JVM therefore starts unpatched and downloads the patch again once maintenance
                // mode is off.
                interruption = new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
            } catch (RestartInterruption e) {
                // A restarting status written before the throw, such as
                // RESTARTING_PATCHED_BASE_BUILD, is kept. Any other status is replaced by
                // RESTARTING.
                if (!mc.getStatus().isRestarting()) mc.updateStatus(McStatus.RESTARTING);
                interruption = e;
            } catch (Interruption e) {
                // can happen when instance is killed from outside through destroy signal
                if (SystemUtils.isReleaseMode(MasterController.class) && !SystemUtils.isUnitTestRunning()) {
                    // Outside release mode, or during unit tests, such an Interruption passes
                    // without any status change.
                    assert mc.shutdownHookInvoked; // when there is no shutdown hook then an unintended Interruption exit can not end up here
                    mc.updateStatus(McStatus.LAUNCHER_KILLED);
                }
            }
        } catch (Throwable e) {
            // an Interruption or ThreadDeath means the mc was stopped
            boolean killedFromOutside = e instanceof Interruption || e instanceof ThreadDeath;
            // This catch also receives errors thrown from the catch blocks above and the Error
            // thrown by doHeartbeat when another instance took over the heartbeat. When connect
            // failed before the row was claimed, mc is null and the prefix reads SYSLOG.MC.null.
            String msg = "SYSLOG.MC." + mc.mc;
            msg = killedFromOutside ? msg + ": MC Stopped" : msg + ": MC exited unexpectedly " + McUtils.getErrorMessage(e);
            log.error(msg);

            // onError writes the error files and, when connected, sets SUSPENDED_AFTER_ERROR. No
            // interruption is kept, so the finally block deletes the running file instead of
            // launching a new JVM.
            mc.onError(e);
        } finally {
            try {
                // Processes and connections are closed before a replacement JVM is started, so the
                // two instances never hold them at the same time.
                mc.dispose();
            } finally {
                try {
                    if (interruption != null) {
                        //launch new instance
                        FileUtils.touchFile(mc.mcRunningFile); //avoid kill new instance!
                        // The new JVM runs from the bin dir carried by the interruption,
                        // optionally with its patch. If launching fails, the error is only logged,
                        // the running file is kept and the exit below still happens.
                        launchNewInstance(mcDir, interruption);
                    }
                } catch (Exception e) {
                    log.error(e);
                } finally {
                    //when there is a new instance then that instance will delete the running file
                    if (interruption == null) {
                        //delete running file so immediate restarts possible
                        ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(mc.mcRunningFile));

                        //unless a container restart was requested
                        if (!mc.restartContainerFile.exists()) {
                            //this mc must no longer be restarted
                            ExceptionUtils.logOnError(() -> FileUtils.createFileIfAbsent(mc.shutdownFile));
                        }
                    }

                    // Reached on every path, including failures, so this JVM always exits with 0
                    // here. Unlike the exits in main, this one does not depend on release mode.
                    SystemUtils.exit(0);
                }
            }
        }
    }

    /**
     * Started in connect and stopped in dispose through ThreadUtils.stop.
     */
    private final JVMMemory jvmMemory = new JVMMemory(86400000L);
    /**
     * FEWS_MC_HOME_DIR must name an existing directory. Its total space is stored with the mc row,
     * and it holds the lock and local base build repository dirs.
     */
    private final File homeDir = ExceptionUtils.uncheck(() -> SystemUtils.getExistingDirFromEnv("FEWS_MC_HOME_DIR"));
    /**
     * Same mc.dir property that main reads. The directory is created when absent.
     */
    private final File mcDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(SystemUtils.getRequiredSystemProperty("mc.dir")));
    /**
     * Written by downloadPatch in unpatched mode. Its timestamp is compared with the database in
     * isPatchChanged.
     */
    private final File patch = new File(mcDir, "patch.jar");
    /**
     * For example, an mc dir named mc00 gives FEWS_MC_mc00_. The main data source is then
     * configured from variables starting with FEWS_MC_mc00_MC.
     */
    private final String envPrefix = String.format("FEWS_MC_%s_", mcDir.getName());
    private final File hostLockDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "locks"));
    private final File localBaseBuildRepositoryDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "localBaseBuildRepository"));
    /**
     * Set in init from the database. run restarts the controller as soon as the database value
     * differs from it.
     */
    private long mcConfigModificationTime = Long.MIN_VALUE;
    private McConfig mcConfig = null;
    private ExtendedDataSource dataSource = null;
    private ExtendedDataSource logAppenderDataSource = null;
    private ExtendedDataSource synchDstDataSource = null;
    private MasterControllersTable masterControllersTable = null;
    private CmConfigFilesTable cmConfigFilesTable = null;
    private BaseBuildFileSetsTable baseBuildFileSetsTable = null;
    private BaseBuildFilesTable baseBuildFilesTable = null;
    private McConfigFilesTable mcConfigFilesTable = null;
    /**
     * Shared by the UpsertExecutor, the remote synchronizers and the rolling barrel, so all three
     * see the same set of deleted rows.
     */
    private final RowIdSet deletedRows = new RowIdSet();
    /**
     * Null until connect claims the row. updateStatus silently does nothing while it is null.
     */
    private McDescriptor mc = null;
    private McProcess[] processes = null;
    /**
     * The instance is built on the thread that calls start. touchRunningFile refuses any other
     * thread, and the shutdown hook stops this thread.
     */
    private final Thread mainThread = Thread.currentThread();
    private LogEntriesTableLogAppender logEntriesTableLogAppender = null;
    /**
     * Read in connect, which requires it to be non-zero. Passed to the remote synchronizers.
     */
    private long globalRowIdRegenerationTime = 0L;

    /**
     * run ends the controller with LAUNCHER_KILLED when this handle is null or the process it
     * names is no longer alive.
     */
    private final ProcessHandle launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();
    /**
     * Resolved when the instance is built. main has already confirmed that the file exists.
     */
    private final File mcRunningFile = ExceptionUtils.uncheck(() -> FileUtils.getExistingFile(McUtils.getMcRunningFile(mcDir)));
    private final boolean lockRunningFile = SystemUtils.getEnvBoolean("FEWS_FSS_LOCK_RUNNING_FILE", false);	// only lock when driven by FSS
    /**
     * Only with FEWS_FSS_LOCK_RUNNING_FILE=true is the running file held open in append mode with
     * the NOSHARE_WRITE and NOSHARE_DELETE options, so other processes cannot write or delete it.
     * In that mode touchRunningFile skips its foreign modification check. The stream is closed at
     * the very end of dispose.
     */
    private final OutputStream runningFileLock = lockRunningFile ? ExceptionUtils.uncheck(() -> Files.newOutputStream(mcRunningFile.toPath(), StandardOpenOption.APPEND, ExtendedOpenOption.NOSHARE_WRITE, ExtendedOpenOption.NOSHARE_DELETE)) : null;
    /**
     * Throttles the patch, base build and mc config checks inside run, which otherwise loops about
     * every ten seconds.
     */
    private final Scheduler checkForNewPatchOrBaseBuildScheduler = new Scheduler(15000, 00000);
    /**
     * Created on a PENDING_RESTART_CONTAINER command. Its presence stops start's finally block
     * from creating the shutdown file.
     */
    private final File restartContainerFile = ExceptionUtils.uncheck(() -> McUtils.getRestartContainerFile(mcDir));
    /**
     * Created on shutdown commands, by the shutdown hook, and on final exit. It marks that this
     * controller must not be restarted.
     */
    private final File shutdownFile = ExceptionUtils.uncheck(() -> McUtils.getShutdownFile(mcDir));
    /**
     * Starts as null, and Arrays.equals(null, nonNull) is false, so the first isBaseBuildChanged
     * call always evaluates the list.
     */
    private BaseBuild[] availableBuilds = null;


    /**
     * Zero means touching is disabled, either because the file was missing at construction or
     * because a touch check failed. touchRunningFile then returns immediately.
     */
    private volatile long mcRunningFileModificationTime = mcRunningFile.lastModified();
    private volatile ElapsedTime mcRunningFileLastTouchElapsedTime = ElapsedTime.start();
    private volatile boolean disposed = false;
    /**
     * Long.MIN_VALUE means the heartbeat has not been read yet, and doHeartbeat does nothing until
     * connect reads it.
     */
    private long lastHeartbeat = Long.MIN_VALUE;
    /**
     * Set on the shutdown hook thread and read by start on the main thread, hence volatile.
     */
    private volatile boolean shutdownHookInvoked = false;

    /**
     * Falls back to the McNone default when the database holds no config for this mc. Validation
     * runs on whichever config is used and throws when the data source does not fit the configured
     * controller type.
     */
    private McConfig downloadMCConfig(ExtendedDataSource dataSource, String mcId, int databaseIntId) throws Exception {
        McConfig mcConfig = McConfig.getMcNone(mcId, databaseIntId);
        try {
            mcConfig = mcConfigFilesTable.getMcConfig(mcId, databaseIntId);
        } catch (McConfigUnavailableException e) { // if no config is available, the default config will be used
            log.warn("No McConfig file found in the database. The default McConfig is used.");
        }

        McConfigUtils.validateDataSource(mcConfig.newBuilder().getMcComplexType(), dataSource, mcId, null);
        return mcConfig;
    }

    // if an error has just occurred, wait for 5 minutes
    // do not just sleep but regularly touch the running file
    private void waitFiveMinutesOnPreviousError() throws Exception {
        // A missing error file has lastModified 0, so the elapsed time is huge and no wait
        // happens.
        File errorFile = McUtils.getErrorFile(mcDir);
        long errorFileTimeOfLastModification = errorFile.lastModified();
        long errorTimeElapsed = System.currentTimeMillis() - errorFileTimeOfLastModification;
        // For example, an error written two minutes ago still causes the full five one-minute
        // waits, not only the three remaining minutes.
        if (errorTimeElapsed >= 5 * 60 * 1000L) return; // proceed without any waiting

        for (int minute = 0; minute < 5; minute++) {
            // The running file is touched before each sleep. Sixty seconds stays below the 240
            // second limit in touchRunningFile, though above its 20 second warning.
            touchRunningFile();
            ThreadUtils.sleep(60_000);
        }
    }

    /**
     * The order matters: the maintenance check comes before any table object is built, the mc row
     * is claimed before its heartbeat is compared, and the log appender is created only once mc is
     * known.
     */
    public void connect() throws Exception {
        jvmMemory.start();
        String firstLaunch = SystemUtils.getProperty("firstLaunch");
        if ("true".equals(firstLaunch)) {
            log.info("New MC Launcher started with PID %s", launcherProcessHandle);
        }

        McUtils.initSecurity();

        ElapsedTime elapsedTime = ElapsedTime.start();
        // Main data source, named with the env prefix plus MC and configured from the prefixed
        // environment variables.
        dataSource = McConfigUtils.createDataSource(envPrefix + "MC", 1, Long.MIN_VALUE, envPrefix);
        // Either returns at once or throws a RestartInterruption after maintenance ends. The
        // tables below are therefore never built while maintenance mode is on.
        waitForMaintenanceMode();
        masterControllersTable = new MasterControllersTable(dataSource);
        baseBuildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
        baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
        cmConfigFilesTable = new CmConfigFilesTable(dataSource);
        mcConfigFilesTable = new McConfigFilesTable(dataSource);

        String mcId = new LocalMcIdTable(dataSource).getMcId();
        // Creates the mc row on the first start of this mc id and stores the home dir's total
        // space with it.
        mc = masterControllersTable.addIfAbsent(mcId, homeDir.getTotalSpace());
        log.info("Connected to mc %s in %s", dataSource, elapsedTime);

        // launchNewInstance reads this file to pass mc.id to the next JVM.
        FileUtils.writeText(McUtils.getMcIdFile(mcDir), mc.getId());


        // The stored heartbeat is read before waiting, so the wait can tell whether an instance on
        // another host is still writing it.
        lastHeartbeat = masterControllersTable.getHeartBeat(mc);
        waitForInstanceOnOtherHostToShutdownOrStopHeartbeat();
        masterControllersTable.updateHostNameAndResourcesWhenNeeded(mc, homeDir.getTotalSpace());

        // Read again because the other instance may have written its heartbeat during the wait.
        // doHeartbeat compares against this value.
        lastHeartbeat = masterControllersTable.getHeartBeat(mc);

        globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        // Zero means the database was never initialised.
        if (globalRowIdRegenerationTime == 0L) {
            throw new IllegalStateException("GlobalRowIdRegenerationTime time hasn't been " +
                    "set in the DatabaseSchemaInfo table, first run the DatabaseInitialization tool!");
        }
        int databaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);
        // Guards against pointing an mc row at a database whose global row id offset differs from
        // the one recorded for this mc.
        if (mc.getDatabaseIntId() != databaseIntId)
            throw new RuntimeException("GlobalRowId offset " + databaseIntId +
                    " does not match databaseIntId " + mc.getDatabaseIntId() +
                    " in MasterControllers table");
        // The logging uses its own data source, so log writes do not share connections with the
        // controller's own queries.
        logAppenderDataSource = McConfigUtils.createDataSource("MCLogAppender", 1, Long.MAX_VALUE, envPrefix);
        // On this first call mcConfig is still null, so log entries expire after the default
        // 864000000 ms, which is ten days.
        initLogAppender();

        McStatus status = masterControllersTable.getStatus(mc);
        // Any status other than not initialized, unknown, down or restarting means the previous
        // instance never reached a final status update.
        if (status != McStatus.NOT_INITIALIZED && status != McStatus.UNKNOWN_STATUS_CODE && !status.isDown() && !status.isRestarting())
            log.error("Master Controller %s exited abruptly while %s at %tc. " +
                    "Probably due a process exit in a dll/so library, a SIGKILL send " +
                    "by an external process or a JVM crash", mc, status, lastHeartbeat);
    }

    /**
     * Returns at once when the row's host name matches this host.
     */
    private void waitForInstanceOnOtherHostToShutdownOrStopHeartbeat() throws SQLException {
        if (TextUtils.equals(mc.getHostName(), SystemUtils.HOST_NAME)) return;    // mc host and current host name are the same

        McStatus status = masterControllersTable.getStatus(mc);
        long heartbeatTimeout = 30000L;
        // With a 30 second timeout, a heartbeat older than 60 seconds counts as a dead instance.
        if (status.isDownOrErrorMode() || (System.currentTimeMillis() - lastHeartbeat) > heartbeatTimeout * 2)
            return; // instance on other host is down anyway

        // check the mc heartbeat and status every 10 seconds until the other instance is down or the timeout expires
        log.info("Wait for other MC instance %s to shutdown", mc.getId());
        Timeout timeout = Timeout.start(heartbeatTimeout);
        // Polls every ten seconds. The timeout restarts whenever the heartbeat changes, so the
        // loop ends only when the other instance reports a down or error status, or its heartbeat
        // stays unchanged for about 30 seconds.
        while (timeout.isTimeLeft() && !status.isDownOrErrorMode()) {
            long heartbeat = masterControllersTable.getHeartBeat(mc);
            if (heartbeat != lastHeartbeat) timeout = Timeout.start(heartbeatTimeout);
            lastHeartbeat = heartbeat;
            status = masterControllersTable.getStatus(mc);
            ThreadUtils.sleep(10_000);
        }
    }

    /**
     * Called only in a patched JVM after connect. It may still throw a RestartInterruption when
     * the config requires VM options that this JVM was not started with.
     */
    public void init() throws Exception {
        updateStatus(McStatus.INITIALIZING);
        int databaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);
        mcConfigModificationTime = mcConfigFilesTable.getMcConfigModificationTime(mc.getId());
        mcConfig = downloadMCConfig(dataSource, mc.getId(), databaseIntId);
        // The restarted JVM gets -DcustomVmOptions=true, so its init passes this check and a
        // restart loop is avoided.
        if (mcConfig.getVmOptions().length > 0 && SystemUtils.getProperty("customVmOptions") == null) {
            log.info("Custom vm options detected in mc configuration. Restart to apply configured vm options");
            updateStatus(McStatus.RESTARTING);
            throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), Clasz.strings.join(mcConfig.getVmOptions(), "-DcustomVmOptions=true"));
        }
        long queryMinimalExecutionMillis = mcConfig.getQueryMinimalExecutionMillis();
        // Long.MIN_VALUE means the config leaves the query logging threshold unset.
        if (queryMinimalExecutionMillis != Long.MIN_VALUE) {
            dataSource.setLogQueryMinimalExecutionMillis(queryMinimalExecutionMillis);
            logAppenderDataSource.setLogQueryMinimalExecutionMillis(mcConfig.getQueryMinimalExecutionMillis());
        }

        // The old appender is flushed and disposed before logging is reinitialised, which
        // satisfies the terminated assertion in initLogAppender.
        logEntriesTableLogAppender.flush();
        ExceptionUtils.close(logEntriesTableLogAppender::dispose);
        boolean debugEnabled = mcConfig.isLogDebugEnabled()
                || "true".equalsIgnoreCase(System.getProperty("log.debug"))
                || "true".equalsIgnoreCase(System.getenv("LOG4J_DEBUG"));
        if (debugEnabled) LogUtils.setRootLevel(Level.DEBUG);

        // Reinitialises the log file with the configured rolling size, where main used 100.
        LogUtils.init(new File(mcDir, "log.txt"), mcConfig.getLoggingRollingTotalSizeMb(), true, true);

        McUtils.initLogging(mcConfig);
        initLogAppender(); // log appender needs to be created again now that the logging is initialized
        McEventLogAppender.setMcId(mc.getId());
        McEventLogAppender.setLoggingComponent("MasterController." + mc.getId());

        if (!SystemUtils.isUnitTestRunning()) {
            // Skipped during unit tests.
            new SequencesValidater(false, mc.getId(), databaseIntId, dataSource).run();
        }

        new SystemActivitiesTable(dataSource).addSource(Source.newMCSource(mc.getId(), "MC", mc.getLogTaskRunId(), databaseIntId));
        // Writes this build's software version to the VersionRunning table.
        stampVersionToDB();

        // A single-mc configuration has no synchronisation target, so both the McSynch data source
        // and the UpsertExecutor stay null.
        synchDstDataSource = mcConfig.isSingleMc() ? null : McConfigUtils.createDataSource("McSynch", 1, queryMinimalExecutionMillis, envPrefix);
        processes = createProcesses(mcConfig.isSingleMc() ? null : new UpsertExecutor(synchDstDataSource, deletedRows, true, true));
        // Runs after the database appender is back, so the earlier error reaches the database.
        parseUnloggedErrorFile();

        // Registered only in release mode.
        if (SystemUtils.isReleaseMode(getClass()))
            Runtime.getRuntime().addShutdownHook(new Thread(this::shutDownHookRunnable, "_MCShutdown Hook"));
    }

    private boolean isPatchChanged() throws SQLException {
        // Both times pass through the same whole-second rounding. Any remaining difference, older
        // or newer, counts as a change, and a missing local patch has lastModified 0.
        long roundedLocalModificationTime = DateUtils.roundTimeToWholeSeconds(patch.lastModified());
        long roundedDbModificationTime = DateUtils.roundTimeToWholeSeconds(cmConfigFilesTable.getPatchModificationDate());
        return roundedLocalModificationTime != roundedDbModificationTime;
    }

    /**
     * Returns true only when the list of builds changed, a best build exists for the current
     * patch, the JVM is in release mode outside unit tests, and that build's name differs from the
     * loaded build.
     */
    private boolean isBaseBuildChanged() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert SystemUtils.isPatched();
        BaseBuild[] newAvailableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
        if (Arrays.equals(availableBuilds, newAvailableBuilds)) return false;
        availableBuilds = newAvailableBuilds;

        //new build available that matches the current patch?
        BaseBuild bestBuild = BaseBuildUtils.getBestBuild(SystemUtils.getPatchManifest(), localBaseBuildRepositoryDir, availableBuilds, true);
        if (bestBuild == null) return false; //no

        if (SystemUtils.isUnitTestRunning()) return false; //do not restart during unit test runs
        if (!SystemUtils.isReleaseMode(MasterController.class)) return false; //do not restart when not in release mode

        //is new build different from current build?
        XManifest loadedBinDirManifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
        assert loadedBinDirManifest != null;
        return !BaseBuildUtils.getBuildName(loadedBinDirManifest).equals(bestBuild.getName());
    }

    /**
     * Called twice: once from connect with the default expiry, and again from init after logging
     * has been reconfigured.
     */
    private void initLogAppender() {
        assert logEntriesTableLogAppender == null || logEntriesTableLogAppender.isTerminated();

        boolean appenderOld = logEntriesTableLogAppender != null;
        long logEntriesExpiryTime = mcConfig == null ? 864000000L : mcConfig.getLogEntriesExpiryTime();
        logEntriesTableLogAppender = LogUtils.addAppender(new LogEntriesTableLogAppender(
                new LogEntriesTable(logAppenderDataSource),
                mc.getLogTaskRunId(),
                new McLog4jToLogEntryConverter(mc.getLogTaskRunId(), logEntriesExpiryTime)));

        RollingMemoryAppender rollingAppender = LogUtils.getAppender(RollingMemoryAppender.class);
        assert rollingAppender != null;
        // Only the first appender replays the events buffered in the rolling memory appender, so
        // startup messages are not written twice.
        if (!appenderOld) //append old events only on first startup, not on restarts
            ObjectArrayUtils.forEach(rollingAppender.toArray(), logEntriesTableLogAppender::append);
    }

    /**
     * Each data source is added to the housekeeper list, so createProcesses can close all of them
     * when a later step fails.
     */
    private ExtendedDataSource createDataSource(ArrayBuilder<ExtendedDataSource> houseKeeper, String name) throws Exception {
        ExtendedDataSource dataSource = McConfigUtils.createDataSource(name, 1,
                mcConfig.getQueryMinimalExecutionMillis(), envPrefix);
        houseKeeper.add(dataSource);
        return dataSource;
    }


    private McProcess[] createProcesses(UpsertExecutor upsertExecutor) throws Exception {
        ArrayBuilder<ExtendedDataSource> dataSources = Clasz.get(ExtendedDataSource.class).newArrayBuilder();
        // The flag is set only after every process is built. Any exception therefore closes all
        // data sources created so far.
        boolean success = false;
        try {
            ArrayBuilder<McProcess> processes = Clasz.get(McProcess.class).newArrayBuilder();

            // One provider object is shared by the dispatcher, the log event processor and the
            // health checker.
            FailoverStatusProvider fakeFailoverStatusProvider = new FailoverStatusProvider();
            final int databaseIntId = mc.getDatabaseIntId();
            // Each process gets its own data source, named with the databaseIntId appended, for
            // example TaskRunDispatcher3 for id 3.
            processes.add(new TaskRunDispatcher(mc, createDataSource(dataSources, "TaskRunDispatcher" + databaseIntId), mcConfig.getTaskRunMaxLateTime(), fakeFailoverStatusProvider));
            processes.add(new LogEventProcessor(mc, createDataSource(dataSources, "LogEventProcessor" + databaseIntId), fakeFailoverStatusProvider));
            processes.add(new SystemAlerterProcessor(mc, createDataSource(dataSources, "SystemAlerter" + databaseIntId)));
            processes.add(new SystemHealthChecker(mc, createDataSource(dataSources, "SystemHealthChecker" + databaseIntId),
                    mcConfig.getSystemStatusRetentionTime(), mcConfig.getRemoteMcIds(), fakeFailoverStatusProvider));
            processes.add(new LogCollector(mc, createDataSource(dataSources, "LogCollector" + databaseIntId), mcDir));

            // The synchronizers are created from the mc config and share the deletedRows set and
            // the upsert executor, which is null for a single mc.
            McSynchronizer[] mcSynchronizers = McUtils.createRemoteMcSynchronizers(mcConfig, dataSources, upsertExecutor, deletedRows, globalRowIdRegenerationTime);
            for (McSynchronizer mcSynchronizer : mcSynchronizers)
                processes.add(mcSynchronizer);
            // The rolling barrel asks on each call whether any synchronizer requires it to
            // suspend.
            processes.add(new McRollingBarrel(mc, createDataSource(dataSources, "McRollingBarrel" + databaseIntId),
                    deletedRows, () -> ObjectArrayUtils.isTrueForAny(mcSynchronizers, McSynchronizer::isRollingBarrelSuspendRequired)));
            success = true;
            return processes.build();
        } finally {
            if (!success)
                for (ExtendedDataSource connector : dataSources.build())
                    connector.close();
        }
    }

    /**
     * Records the running software version in the database each time init runs.
     */
    private void stampVersionToDB() throws Exception {
        VersionRunningTable versionRunningTable = new VersionRunningTable(dataSource);
        String version = McUtils.getVersion();
        log.debug("Setting software version to %s", version);
        versionRunningTable.setSoftwareVersion(version);
    }

    public void startProcesses() throws Exception {
        // A maintenance flag set after init makes this throw MaintenanceModeDetected before any
        // process starts.
        FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
        updateStatus(McStatus.INITIALIZING);
        for (McProcess process : processes) {
            // A process that fails to start leaves the others to be closed in dispose.
            process.start(); // started processes are closed in MasterController.dispose
        }
    }

    public boolean doHeartbeat() throws Exception {
        // Does nothing until connect has read the heartbeat.
        if (lastHeartbeat == Long.MIN_VALUE) return true;

        lastHeartbeat = masterControllersTable.doHeartbeat(mc, lastHeartbeat);
        // The table signals a foreign heartbeat by returning Long.MIN_VALUE. Throwing an Error
        // bypasses the Exception-based restart handling and ends in start's Throwable catch.
        if (lastHeartbeat == Long.MIN_VALUE) throw new Error("Other instance has updated the mc heartbeat");

        return true;
    }

    private void executePendingCommand() throws Exception {
        // Reads the status without the heartbeat check, so commands set by others are seen.
        McStatus status = masterControllersTable.getStatusSkipHeartbeatCheck(mc);
        if (status == McStatus.PENDING_RESTART) {
            //restart without fetching patches
            updateStatus(McStatus.RESTARTING);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
        }
        if (status == McStatus.PENDING_RESTART_CONTAINER) {
            // The marker file makes start's finally block skip the shutdown file, so the
            // controller can be started again after the container restart.
            FileUtils.createFileIfAbsent(restartContainerFile);
            updateStatus(McStatus.RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }
        if (status == McStatus.PENDING_SHUTDOWN) {
            FileUtils.createFileIfAbsent(shutdownFile);
            updateStatus(McStatus.STOPPED);
            throw new ExitInterruption();
        }
    }

    /**
     * Returns UNKNOWN_STATUS_CODE before connect has built the table.
     */
    private McStatus getStatus() throws Exception {
        return masterControllersTable == null ? McStatus.UNKNOWN_STATUS_CODE : masterControllersTable.getStatus(mc);
    }

    /**
     * Does nothing before connect has built the table and claimed the mc row, so early failures
     * leave the database status untouched.
     */
    private void updateStatus(McStatus status) throws Exception {
        if (masterControllersTable == null) return;
        if (mc == null) return;
        log.info("update status for mc %s to \"%s\"", mc.getId(), status);
        masterControllersTable.setStatus(mc, status);
    }

    /**
     * Processes are checked in array order. A shut down process stops the whole controller for
     * good, while a dead one triggers a restart from the boot bin dir.
     */
    void checkRunningProcesses() throws Exception {
        for (McProcess process : processes) {
            if (process.isShutdown()) {
                updateStatus(McStatus.STOPPED);
                throw new ExitInterruption();
            }

            if (!process.isAlive()) {
                log.error("At least one process (%s) has died. " +
                        "Check mastercontroller_log.txt for more details!", process.getName());
                updateStatus(McStatus.RESTARTING);
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
            }
        }
    }

    /**
     * Each pass checks maintenance mode, the launcher, pending commands, the throttled patch,
     * build and config checks, process health, the heartbeat and the running file, in that order.
     * The loop ends only through an exception or a thread interrupt.
     */
    public void run() throws Exception {
        updateStatus(McStatus.RUNNING);
        log.info(McUtils.getMCRuntimeInformation());
        while (!Thread.currentThread().isInterrupted()) {
            // Throws MaintenanceModeDetected, which start turns into a restart in the unpatched
            // boot build.
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);

            // abort mc when launcher has been killed
            if (launcherProcessHandle == null || !launcherProcessHandle.isAlive()) {
                updateStatus(McStatus.LAUNCHER_KILLED);
                throw new ExitInterruption();
            }

            // handle pending shutdown and restart commands
            // note: this happens after the launcherProcessHandle check
            executePendingCommand();

            // auto restart when patch, applicable base build or mc config has changed
            checkForNewPatchOrBaseBuildScheduler.runIfDue(() -> {
                // The patch is checked before the base build, so a changed patch restarts without
                // looking at builds.
                if (isPatchChanged()) {
                    log.info("SYSLOG.MC.Info: New patch detected");
                    updateStatus(McStatus.RESTARTING);
                    throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
                }

                if (isBaseBuildChanged()) {
                    log.info("SYSLOG.MC.Info: New base build detected");
                    updateStatus(McStatus.RESTARTING);
                    throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
                }

                // Any change of the stored modification time, not only a newer one, restarts the
                // controller to load the new config.
                if (mcConfigModificationTime != mcConfigFilesTable.getMcConfigModificationTime(mc.getId())) {
                    log.info("SYSLOG.MC.Info: New mc config detected");
                    updateStatus(McStatus.RESTARTING);
                    throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
                }
            });

            // restart when one of the processes has died
            checkRunningProcesses();

            //update the heartbeat in the database
            doHeartbeat();

            //verify that the running file has not been tampered with and touch it
            touchRunningFile();
            // The ten second sleep keeps the interval between touches well below the 240 second
            // limit in touchRunningFile.
            ThreadUtils.sleep(SystemUtils.isUnitTestRunning() ? 100 : 10_000);
        }
    }

    /**
     * Returns true when no data source was created. Otherwise the data source decides and logs the
     * reason when a restart is not possible.
     */
    public boolean isRestartPossible() {
        if (dataSource == null) return true;
        return dataSource.isRestartPossible(e -> log.warn("No restart possible due to " + e.getMessage(), e));
    }

    /**
     * Idempotent. The disposed flag is set before anything is closed, so the shutdown hook returns
     * early once dispose has begun.
     */
    @Override
    public void dispose() {
        if (disposed) return;
        ThreadUtils.stop(jvmMemory);
        disposed = true;
        try {
            if (processes != null) {
                for (McProcess process : processes) {
                    // A process that is not restartable is logged as fatal. Closing goes on for
                    // every process until one close throws, and then the remaining ones are
                    // skipped.
                    if (!process.isRestartPossible())
                        log.error("SYSLOG.MC." + mc.getId() + ": " +
                                "Fatal exception in " + process.getName() + ", disabling automatic restart by using exit code 0");
                    log.info("Closing process: " + process.getName());
                    process.close();
                }
            }
        } catch (Exception e) {
            // something went wrong in shutting down of the McProcess instances so log it
            log.error("Error shutting down MasterController processes: " + e.getMessage(), e);
        }


        if (synchDstDataSource != null) {
            log.info("Closing McSynch dataSource " + dataSource);
            try {
                synchDstDataSource.close();
            } catch (Exception e) {
                // bring it in the mc log
                log.error(e);
            }
        }

        if (dataSource != null) {
            log.info("Shutting down MasterController, closing datasource " + dataSource);
            try {
                dataSource.close();
            } catch (Exception e) {
                // bring it in the mc log
                log.error(e);
            }
        }
        log.info("Shutdown complete");

        // The database log appender is closed after everything else has logged, so the shutdown
        // messages still reach the log table before its data source closes.
        if (logEntriesTableLogAppender != null) {
            ExceptionUtils.logOnError(logEntriesTableLogAppender::flush);
            ExceptionUtils.close(logEntriesTableLogAppender::dispose);
            LogUtils.removeAppender(logEntriesTableLogAppender);
        }

        if (logAppenderDataSource != null) logAppenderDataSource.close();

        ThreadUtils.stop(jvmMemory);


        // The running file lock is released last, after all other resources.
        ExceptionUtils.close(runningFileLock);
    }

    private static long getUptime() {
        // When the start instant is unknown, EPOCH is used. The uptime then looks huge, so the
        // four minute checks in main fail.
        return System.currentTimeMillis() - SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
    }


    private static final Logger log = LogManager.getLogger();

    // wait for maintenance mode to be turned off before doing further action on the dataSource
    private void waitForMaintenanceMode() throws Exception {
        // Returns at once when maintenance mode is off.
        if (!FewsSqlUtils.isMaintenanceMode(dataSource)) return;

        boolean maintenenceMode;
        do {
            // The running file is touched each pass, so a long maintenance window does not trigger
            // the 240 second limit.
            ThreadUtils.sleep(SystemUtils.isUnitTestRunning() ? 100 : 10_000);
            touchRunningFile();
            maintenenceMode = FewsSqlUtils.isMaintenanceMode(dataSource);
        } while (maintenenceMode);
        updateStatus(McStatus.RESTARTING);
        // Always restarts in the boot build once maintenance ends, even though the data source is
        // still usable.
        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
    }

    private void parseUnloggedErrorFile() throws Exception {
        File unloggedErrorFile = McUtils.getUnloggedErrorFile(mcDir);
        // Written only when an error happened before a database connection was available.
        if (!unloggedErrorFile.exists()) return;

        String lastErrorMessage = FileUtils.readText(unloggedErrorFile);
        // Logged now through the database appender, then deleted so it is reported once.
        log.error("Error occurred at %tc could not be written to the database %s", unloggedErrorFile.lastModified(), lastErrorMessage);
        FileUtils.delete(unloggedErrorFile);
    }

    private static void logAndDeleteJvmErrorFiles(File mcDir) {
        // The file in the mc dir itself is logged and deleted directly.
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(mcDir, "jvm-error.txt"));

        // the jvm error file in the parent dir is renamed first and only logged when the rename succeeded
        File parentErrorFile = new File(mcDir.getParentFile(), "jvm-error.txt");
        File renamedErrorFile = new File(mcDir.getParentFile(), "jvm-error.txt.renamed");
        // renameTo fails when the file is absent or cannot be moved, and then the parent file is
        // left alone.
        if (!parentErrorFile.renameTo(renamedErrorFile)) return;
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, renamedErrorFile);
    }


    /**
     * Runs on a separate thread at JVM shutdown. It returns when this program is already exiting
     * itself or when dispose has already run.
     */
    private void shutDownHookRunnable() {
        if (SystemUtils.isExiting()) return;
        SystemUtils.markExiting();

        if (disposed) return;
        shutdownHookInvoked = true;
        // The main thread is stopped first, so the run loop does not keep using resources while
        // they are being disposed.
        ThreadUtils.stop(mainThread);

        // The shutdown file keeps this controller from being restarted after an external kill.
        ExceptionUtils.logOnError(() -> FileUtils.createFileIfAbsent(shutdownFile));

        // When the main thread has already ended, start's finally block has done the cleanup and
        // exit.
        if (!mainThread.isAlive()) return; // main thread already ended

        dispose();
        SystemUtils.exit(-1);
    }

    /**
     * Never returns normally: downloadPatch blocks until a valid patch exists, and
     * downloadBaseBuild always ends by throwing.
     */
    private void downloadPatchAndBaseBuildAndRestart() throws Exception {
        assert SystemUtils.isUnpatched();
        downloadPatch(patch);
        downloadBaseBuild(patch);

        assert false : "Interruption should be thrown before this point";
    }

    /**
     * Returns false, logging only when asked, for a patch without a database version or one that
     * does not match the schema. It throws when the manifest or the central schema version is
     * missing.
     */
    private boolean validatePatch(File patchFile, boolean logMessages) throws Exception {
        XManifest manifest = SystemUtils.getManifest(patchFile);
        if (manifest == null) throw new Exception("Manifest missing in uploaded patch.jar");

        String dbVersion = manifest.getDatabaseVersion();
        if (dbVersion == null) {
            if (logMessages)
                log.error("Not a suitable mc patch. Database version missing in manifest of uploaded patch");
            return false;
        }

        DbSchemaVersionChecker validator = new DbSchemaVersionChecker(dataSource);
        if (validator.check(dbVersion)) return true;

        String schemaVersion = new VersionManagementTable(dataSource).getSchemaVersion();
        if (schemaVersion == null) throw new Exception("Schema version missing in central database");
        if (logMessages)
            log.error("Database version %s of uploaded patch does not match with %s", dbVersion, schemaVersion);

        return false;
    }

    private void downloadPatch(File patchFile) throws Exception {
        assert SystemUtils.isUnpatched();
        updateStatus(McStatus.DOWNLOADING_PATCH);
        for (int iteration = 0; ; iteration++) {
            // Loops until a downloaded patch validates. Errors are logged on every 60th iteration,
            // which is every ten minutes with ten second sleeps.
            if (cmConfigFilesTable.downloadPatch(patchFile) && validatePatch(patchFile, iteration % 60 == 0)) break;

            doHeartbeat();
            // Shutdown and restart commands are still honoured while waiting for an upload.
            executePendingCommand();

            if (iteration == 0) log.warn("SYSLOG.MC.Info: Waiting until the patch is uploaded in the admin interface");
            if (iteration % 60 == 0) updateStatus(McStatus.WAITING_FOR_PATCH);
            touchRunningFile();
            ThreadUtils.sleep(SystemUtils.isUnitTestRunning() ? 100 : 10_000);
        }
    }

    /**
     * Always ends by throwing a RestartInterruption, either into an existing local build, into a
     * bigger heap, or into a freshly downloaded build.
     */
    private void downloadBaseBuild(File patchFile) throws Exception {
        assert SystemUtils.isUnpatched();
        assert EnumSet.of(McStatus.DOWNLOADING_PATCH, McStatus.NO_HEARTBEAT).contains(masterControllersTable.getStatus(mc));
        updateStatus(McStatus.DOWNLOADING_BASE_BUILD);

        XManifest patchManifest = SystemUtils.getManifest(patchFile);
        BaseBuild baseBuild = getBestBuild(patchManifest);

        if (baseBuild.getLocalDir() != null) { //already on disk, just go there
            // do not cleanup every time a restart is done
            File baseBuildLockFile = new File(hostLockDir, "baseBuild");
            // A missing lock file has lastModified 0, so the repository is cleaned up. Cleanup is
            // skipped while another download touched the lock within the last minute.
            long lastBaseBuildUseTime = System.currentTimeMillis() - baseBuildLockFile.lastModified();
            if (lastBaseBuildUseTime > 60000L)
                BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, baseBuild.getLocalDir(), mcDir);

            // A bin dir other than the one already running is validated before the JVM restarts
            // into it.
            if (!baseBuild.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir()))
                new FewsBinDirValidator(baseBuild.getLocalDir()).validate();

            updateStatus(McStatus.RESTARTING_PATCHED_BASE_BUILD);
            throw new RestartInterruption(baseBuild.getLocalDir(), patchFile, "-Xmx1024m");
        }

        //restart with a bigger heap before downloading
        if (MemoryManager.HEAP_SIZE < 943718400L && SystemUtils.isReleaseMode(MasterController.class)) {
            updateStatus(McStatus.RESTARTING);
            log.info("Restart to increase heap size while downloading base build");
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx1024m");
        }

        // The lock file marks an ongoing download in the host lock dir and is deleted in the
        // finally block, whatever the outcome.
        File lock = FileUtils.createLock(hostLockDir, "baseBuild", () -> { });

        //first download the build
        //and only then restart in the newly downloaded base build
        try {
            updateStatus(McStatus.DOWNLOADING_BASE_BUILD);
            // The download runs on a helper thread. Meanwhile the callback keeps the lock file,
            // the running file and the heartbeat fresh from the waiting main thread.
            File baseBuildDir = ThreadUtils.invokeInNewThreadAndWait("download base build", () -> {
                String baseBuildName = baseBuild.getName();
                BaseBuildFile[] baseBuildFiles = baseBuildFileSetsTable.geBaseBuildFiles(baseBuild.getGlobalRowId());
                return new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir())
                        .downloadIfNeeded(baseBuildFiles, baseBuildName, baseBuildFilesTable, mcDir);
            }, elapsedTime -> {
                FileUtils.touchFile(lock);
                FileUtils.touchFile(mcRunningFile);
                lastHeartbeat = masterControllersTable.doHeartbeat(mc, lastHeartbeat);
            });
            updateStatus(McStatus.RESTARTING_PATCHED_BASE_BUILD);
            // The new JVM runs from the downloaded base build with the same patch.
            throw new RestartInterruption(baseBuildDir, patchFile, "-Xmx1024m");
        } finally {
            FileUtils.delete(lock);
        }
    }

    private BaseBuild getBestBuild(XManifest patchManifest) throws Exception {
        // Polls until a build suitable for the patch is available. The status is refreshed every
        // 600 iterations, about 100 minutes.
        for (int iteration = 0; ; iteration++) {
            BaseBuild baseBuild = BaseBuildUtils.getBestBuild(patchManifest, localBaseBuildRepositoryDir, baseBuildFileSetsTable.getAvailableBuilds(), true);
            if (baseBuild != null) return baseBuild;

            executePendingCommand(); // in case a terminate is issued
            doHeartbeat();
            touchRunningFile();

            if (iteration == 0)
                log.warn("SYSLOG.MC.Warn: Waiting until a suitable boot build and patch combination is uploaded");
            if (iteration % 600 == 0) updateStatus(McStatus.WAITING_FOR_BASE_BUILD);
            // A patch replaced during the wait restarts in the boot build, because the best build
            // depends on the patch.
            if (isPatchChanged()) {
                log.info("SYSLOG.MC.Info: New patch detected");
                updateStatus(McStatus.RESTARTING);
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx256m");
            }
            ThreadUtils.sleep(SystemUtils.isUnitTestRunning() ? 100 : 10_000);
        }
    }

    /**
     * Must run on the main thread. Any failed check throws after setting the stored modification
     * time to 0, which disables later touches, and after resetting lastHeartbeat to 0.
     */
    private void touchRunningFile() throws Exception {
        // are we on the main thread of this process?
        if (Thread.currentThread() != mainThread) {
            assert false;
            log.error("Program error. Touch running file should only be called form the main thread and not from %s", Thread.currentThread());
            return;
        }

        // Zero means touching was disabled by an earlier failure or a missing file.
        if (mcRunningFileModificationTime == 0) return;

        boolean correctRunningFileModificationTime = false;
        try {
            long runningFileTouchExpiredTime = 240000L;
            // More than 240000 ms, or four minutes, since the last touch is fatal. More than 20000
            // ms only logs a warning.
            if (mcRunningFileLastTouchElapsedTime.toMillis() > runningFileTouchExpiredTime)
                throw new Exception(String.format("Running file not touched for %s.  Master Controller was probably suspended by OS", mcRunningFileLastTouchElapsedTime));
            if (mcRunningFileLastTouchElapsedTime.toMillis() > 20000)
                log.warn("Running file not touched for %s.  Master Controller was probably suspended by OS", mcRunningFileLastTouchElapsedTime);

            long lastModified = mcRunningFile.lastModified();
            if (lastModified == 0) throw new Exception(mcRunningFile + " is deleted by another process, this is not allowed");
            // A timestamp that differs from the one stored after the last touch means another
            // process touched the file. This is fatal unless the file is locked.
            if (lastModified != mcRunningFileModificationTime && !lockRunningFile)
                throw new Exception(mcRunningFile + " is modified by another process." +
                        " Some virus scanners are touching the files. " +
                        "You can  set the env FEWS_MC_LOCK_RUNNING_FILE=true to bypass this check");
            FileUtils.touchFile(mcRunningFile);
            // The file's actual timestamp is stored, so the next comparison matches the file
            // system's precision.
            mcRunningFileModificationTime = mcRunningFile.lastModified();
            mcRunningFileLastTouchElapsedTime = ElapsedTime.start();
            correctRunningFileModificationTime = true;
        } finally {
            if (!correctRunningFileModificationTime) {
                mcRunningFileModificationTime = 0;
                lastHeartbeat = 0;
            }
        }
    }

    /**
     * Never receives a RestartInterruption or ExitInterruption, because start handles those
     * earlier.
     */
    private void onError(Throwable e) {
        assert !ExceptionUtils.isInterruption(e);

        try {
            // When the running file check itself fails, its exception replaces the original one
            // for logging and the error files.
            touchRunningFile();
        } catch (Exception tuchError) {
            e = tuchError;
        }

        log.error(e);

        // Connected means a data source that is not reconnecting and a claimed mc row.
        boolean hasConnected = dataSource != null && !dataSource.isReconnecting() && mc != null;

        //out of memory after running for more than an hour while connected: no status update and no error files
        if (e instanceof OutOfMemoryError && ManagementFactory.getRuntimeMXBean().getUptime() > 3600000L && hasConnected)
            return;

        if (hasConnected)
            ExceptionUtils.logOnError(() -> updateStatus(McStatus.SUSPENDED_AFTER_ERROR));
        try {
            FileUtils.writeText(McUtils.getErrorFile(mcDir), ExceptionUtils.getAllMessages(e));
            // Without a connection the error could not reach the database, so it is also kept for
            // parseUnloggedErrorFile.
            if (!hasConnected) FileUtils.writeText(McUtils.getUnloggedErrorFile(mcDir), ExceptionUtils.getAllMessages(e));
        } catch (Exception onErrorException) {
            log.error(onErrorException);
        }
    }

    /**
     * Builds the command for the executable in the interruption's bin dir and passes mc.id,
     * boot.build and, when a patch is given, patch.build as properties.
     */
    private static void launchNewInstance(File mcDirectory, RestartInterruption interruption) throws Exception {
        File java = BaseBuildUtils.getFewsExecutable(interruption.getBinDir(), true);
        File baseBuild = interruption.getPatch();
        assert baseBuild == null || baseBuild.exists();
        File binDir = interruption.getBinDir();


        LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        try {
            // A missing mc id file only drops the mc.id property. The launch still happens.
            CollectionUtils.extend(properties, "mc.id", FileUtils.readText(McUtils.getMcIdFile(mcDirectory)));
        } catch (Exception e) {
            //ignore
        }
        CollectionUtils.extend(properties, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
        if (baseBuild == null)
            log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
        else {
            XManifest patch = SystemUtils.getManifest(baseBuild);
            if (patch != null)
                CollectionUtils.extend(properties, "patch.build", BaseBuildUtils.getBuildName(patch));

            // don't print base build details when it matches with the boot build
            if(interruption.getBinDir().equals(BaseBuildUtils.getBootBinDir()))
                log.info("Restart with patch %s, base build %s #%s", patch, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
            else
                log.info("Restart with patch %s, base build %s #%s, boot build %s #%s", patch, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
        }

        String[] arguments = BaseBuildUtils.getArguments(binDir, java, "mc.dir", mcDirectory, baseBuild, null, null, MasterController.class, interruption.getVmOptions(), null, properties);
        // On Linux the executable bit is set when it is missing.
        if (SystemUtils.IS_LINUX && !java.canExecute())
            java.setExecutable(true);
        // The new process runs in temp/session under the mc dir, which is created when absent.
        long pid = SystemUtils.exec(java, arguments, null, FileUtils.ensureDirExists(new File(mcDirectory, "temp/session")), false, !SystemUtils.isReleaseMode(MasterController.class), true).pid();
        log.info("exec %s %s", java, TextUtils.join(arguments));
        log.info("New Master Controller pid %s", pid);
    }
}
