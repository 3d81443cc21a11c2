/*
 * Runs one master controller process from JVM start to exit. main checks the start conditions, may
 * kill an older instance, writes its pid into the running file and calls start. start drives one
 * instance through connect, an optional patch and base build download when unpatched under the
 * launcher, init, startProcesses and the run loop. Control leaves that sequence only through
 * exceptions: a RestartInterruption makes start spawn a new JVM after dispose, while an
 * ExitInterruption or any other failure ends the process. Liveness is shared two ways: the running
 * file, touched only from the main thread, and the status and heartbeat in the MasterControllers
 * table.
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
import nl.ixvodex.fews.master.mastercontroller.processes.ocmessaging.OcMessageListeners;
import nl.ixvodex.fews.master.mastercontroller.processes.taskwebservice.TaskWebService;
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
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.cleanupBaseBuildRepository;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getArguments;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getBootBinDir;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getDelftFewsJar;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getLoadedBinDir;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getVersionInfo;
import static nl.ixvodex.fews.common.mc.McStatus.DOWNLOADING_BASE_BUILD;
import static nl.ixvodex.fews.common.mc.McStatus.DOWNLOADING_PATCH;
import static nl.ixvodex.fews.common.mc.McStatus.LAUNCHER_KILLED;
import static nl.ixvodex.fews.common.mc.McStatus.MAINTENANCE_MODE_DETECTED;
import static nl.ixvodex.fews.common.mc.McStatus.MC_KILLED;
import static nl.ixvodex.fews.common.mc.McStatus.NO_HEARTBEAT;
import static nl.ixvodex.fews.common.mc.McStatus.PENDING_RESTART;
import static nl.ixvodex.fews.common.mc.McStatus.PENDING_RESTART_CONTAINER;
import static nl.ixvodex.fews.common.mc.McStatus.PENDING_SHUTDOWN;
import static nl.ixvodex.fews.common.mc.McStatus.RESTARTING;
import static nl.ixvodex.fews.common.mc.McStatus.RESTARTING_CONTAINER;
import static nl.ixvodex.fews.common.mc.McStatus.RESTARTING_PATCHED_BASE_BUILD;
import static nl.ixvodex.fews.common.mc.McStatus.RUNNING;
import static nl.ixvodex.fews.common.mc.McStatus.STOPPED;
import static nl.ixvodex.fews.common.mc.McStatus.SUSPENDED_AFTER_ERROR;
import static nl.ixvodex.fews.common.mc.McStatus.WAITING_FOR_BASE_BUILD;
import static nl.ixvodex.fews.common.mc.McStatus.WAITING_FOR_PATCH;
import static nl.ixvodex.fews.common.util.LauncherUtils.getLauncherProcessHandle;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.createRemoteMcSynchronizers;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getErrorFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getMcIdFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getMcRunningFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getRestartContainerFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getShutdownFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.getUnloggedErrorFile;
import static nl.ixvodex.fews.master.mastercontroller.McUtils.initSecurity;
import static nl.ixvodex.util.ExceptionUtils.close;
import static nl.ixvodex.util.ExceptionUtils.getAllMessages;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.uncheck;
import static nl.ixvodex.util.FileUtils.createLock;
import static nl.ixvodex.util.FileUtils.delete;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.readText;
import static nl.ixvodex.util.FileUtils.touchFile;
import static nl.ixvodex.util.FileUtils.touchOrCreateFile;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.SystemUtils.HOST_NAME;
import static nl.ixvodex.util.SystemUtils.forceTimeHighResolution;
import static nl.ixvodex.util.SystemUtils.getCurrentProcessHandle;
import static nl.ixvodex.util.SystemUtils.getExistingDirFromEnv;
import static nl.ixvodex.util.SystemUtils.getRequiredSystemProperty;
import static nl.ixvodex.util.SystemUtils.getenv;
import static nl.ixvodex.util.SystemUtils.isExiting;
import static nl.ixvodex.util.SystemUtils.isPatched;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.SystemUtils.isUnitTestRunning;
import static nl.ixvodex.util.SystemUtils.isUnpatched;
import static nl.ixvodex.util.SystemUtils.markExiting;
import static nl.ixvodex.util.ThreadUtils.invokeInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;

/**
 * One instance per JVM. Field initialisers run in declaration order, so homeDir, mcDir and
 * launcherProcessHandle must stay above the fields derived from them.
 */
public class MasterController implements Disposable {
    /**
     * Assigned only at the end of the static block, after the Log4j context selector property is
     * set.
     */
    private static final Logger log;

    /**
     * Started in connect and stopped in dispose; the constructor argument is one day in
     * milliseconds (86,400,000).
     */
    private final JVMMemory jvmMemory = new JVMMemory(1000L * 60 * 60 * 24);
    /**
     * Parent of the host-wide locks directory and the local base build repository.
     */
    private final File homeDir = getExistingDirFromEnv("FEWS_MC_HOME_DIR");
    /**
     * The required mc.dir system property; the directory is created when missing, and uncheck
     * rethrows any checked exception from that.
     */
    private final File mcDir = uncheck(() -> ensureDirExists(getRequiredSystemProperty("mc.dir")));
    /**
     * Null when no mc launcher process is present, as in a container. Many branches below choose
     * between exiting for a container restart and relaunching a JVM based on this value.
     */
    private final ProcessHandle launcherProcessHandle = getLauncherProcessHandle();
    /**
     * Only set under the launcher. downloadPatch writes this jar, and isPatchChanged compares its
     * timestamp with the database.
     */
    private final File patch = launcherProcessHandle == null ? null : new File(mcDir, "patch.jar");
    /**
     * For example, an mcDir named mc00 gives "FEWS_MC_mc00_". The prefix is passed to every data
     * source and used to read TASK_WEB_SERVICE_PORT.
     */
    private final String envPrefix = String.format("FEWS_MC_%s_", mcDir.getName());

    private final File hostLockDir = uncheck(() -> ensureDirExists(homeDir, "locks"));
    /**
     * Only needed under the launcher, because base builds are downloaded only in that mode.
     */
    private final File localBaseBuildRepositoryDir = launcherProcessHandle == null ? null : uncheck(() -> ensureDirExists(homeDir, "localBaseBuildRepository"));

    /**
     * Read in init before the config is downloaded. The run loop compares it with the table to
     * detect a changed config.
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
     * Shared by the synchronization UpsertExecutor and McRollingBarrel, so both work on the same
     * set of row ids.
     */
    private final RowIdSet deletedRows = new RowIdSet();

    private McDescriptor mc = null;
    /**
     * Null until init, which is why dispose checks it before closing.
     */
    private McProcess[] processes = null;
    /**
     * Captured on the thread that constructs the controller. touchRunningFile refuses other
     * threads, and the shutdown hook stops this thread.
     */
    private final Thread mainThread = Thread.currentThread();
    private LogEntriesTableLogAppender logEntriesTableLogAppender = null;
    /**
     * Read in connect, where a value of 0 aborts startup; later passed to the remote
     * synchronizers.
     */
    private long globalRowIdRegenerationTime = 0;

    private final File mcRunningFile = getMcRunningFile(mcDir);
    private final boolean lockRunningFile = SystemUtils.getEnvBoolean("FEWS_FSS_LOCK_RUNNING_FILE", false);
    /**
     * When the env flag is true, the running file is held open with NOSHARE_WRITE and
     * NOSHARE_DELETE so other processes cannot write or delete it. touchRunningFile then skips its
     * foreign-modification check. The stream is closed as the last step of dispose.
     */
    private final OutputStream runningFileLock = lockRunningFile ? uncheck(() -> Files.newOutputStream(mcRunningFile.toPath(), StandardOpenOption.APPEND, ExtendedOpenOption.NOSHARE_WRITE, ExtendedOpenOption.NOSHARE_DELETE)) : null;
    /**
     * Built with 15000 ms. The patch, base build and config checks in run go through runIfDue on
     * this scheduler instead of running on every 10-second loop pass.
     */
    private final Scheduler checkForNewPatchOrBaseBuildOrConfigScheduler = new Scheduler(15000, 0);

    /**
     * Its existence makes start exit with code 1 when there is no launcher. It also stops start
     * from creating the shutdown file.
     */
    private final File restartContainerFile = getRestartContainerFile(mcDir);
    private final File shutdownFile = getShutdownFile(mcDir);
    /**
     * Last list read by isBaseBuildChanged. It starts as null, so the first non-null list always
     * counts as different and gets evaluated.
     */
    private BaseBuild[] availableBuilds = null;
    /**
     * Timestamp of the running file at the last touch. 0 means a touch failed or shutdown has
     * begun, and after that touchRunningFile does nothing.
     */
    private volatile long mcRunningFileModificationTime = mcRunningFile.lastModified();
    private volatile ElapsedTime mcRunningFileLastTouchElapsedTime = ElapsedTime.start();
    private volatile boolean disposed = false;
    /**
     * Long.MIN_VALUE means no heartbeat has been read yet, so doHeartbeat skips the database. It
     * is set to 0 when touching the running file fails.
     */
    private long lastHeartbeat = Long.MIN_VALUE;
    /**
     * Set only by the shutdown hook; start asserts it when a plain Interruption reaches it in
     * release mode.
     */
    private volatile boolean shutdownHookInvoked = false;

    static {
        // These process-wide settings must be in place before any class that reads them is loaded,
        // which is why they sit in the static initializer.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        // Must be set before LogManager.getLogger below, otherwise Log4j picks its default
        // selector.
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        // With GMT as the default, timestamps formatted with %tc in the log messages below are in
        // GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT")); // Fix the timezone
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
        FewsSqlUtils.initJdbc();
        // the logger is created after the log4j context selector has been configured
        log = LogManager.getLogger();
    }

    /**
     * Starts from the default config for this mc and database id, and keeps it when the table
     * throws McConfigUnavailableException. Either the stored or the default config is then
     * validated against the data source, so a validation failure propagates out of init.
     */
    private McConfig downloadMCConfig(ExtendedDataSource dataSource, String mcId, int databaseIntId) throws Exception {
        McConfig mcConfig = McConfig.getMcNone(mcId, databaseIntId);
        try {
            mcConfig = mcConfigFilesTable.getMcConfig(mcId, databaseIntId);
        } catch (McConfigUnavailableException e) {
            log.warn("No McConfig file found in the database. The default McConfig is used.");
        }

        //parsing and validation
        McConfigUtils.validateDataSource(mcConfig.newBuilder().getMcComplexType(), dataSource, mcId, null);
        return mcConfig;
    }

    /**
     * If the error file was written less than five minutes ago, blocks for five one-minute sleeps,
     * touching the running file before each so the launcher keeps seeing activity. A missing error
     * file has lastModified 0, so the difference is huge and it returns at once. An error two
     * minutes ago still waits the full five minutes, not the remaining three.
     */
    private void waitFiveMinutesOnPreviousError() throws Exception {
        long previousErrorTime = System.currentTimeMillis() - getErrorFile(mcDir).lastModified();
        if (previousErrorTime >= 5 * 60 * 1000) {
            return;
        }
        for (int i = 0; i < 5; ++i) {
            touchRunningFile();
            sleep(60000);
        }
    }

    /**
     * Step order matters. The maintenance check runs before any table is used, the mc row is
     * registered before its heartbeat is read, and the log appender is created only once mc is
     * known.
     */
    public void connect() throws Exception {
        jvmMemory.start();
        if ("true".equals(SystemUtils.getProperty("firstLaunch"))) {
            log.info("New MC Launcher started with PID %s", launcherProcessHandle);
        }

        // connect to database
        initSecurity();

        // Times the connection and registration for the log line below.
        ElapsedTime elapsedTime = ElapsedTime.start();
        // Shared by all tables created in this class and closed in dispose.
        dataSource = McConfigUtils.createDataSource(envPrefix + "MC", 1, Long.MIN_VALUE, envPrefix);
        // Runs before masterControllersTable is assigned, so any status update on this path is
        // skipped by updateStatus.
        waitForMaintenanceMode();

        masterControllersTable = new MasterControllersTable(dataSource);
        baseBuildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
        baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
        cmConfigFilesTable = new CmConfigFilesTable(dataSource);
        mcConfigFilesTable = new McConfigFilesTable(dataSource);
        String mcId = new LocalMcIdTable(dataSource).getMcId();
        // Creates the mc row when absent and returns its descriptor, storing the total space of
        // homeDir.
        mc = masterControllersTable.addIfAbsent(mcId, homeDir.getTotalSpace());
        log.info("Connected to mc %s in %s", dataSource, elapsedTime);
        // launchNewInstance reads this file to pass mc.id to the next JVM; it ignores a read
        // failure.
        writeText(getMcIdFile(mcDir), mc.getId());

        // This first read lets the next call decide whether another host is still beating for the
        // same mc.
        lastHeartbeat = masterControllersTable.getHeartBeat(mc);
        waitForInstanceOnOtherHostToShutdownOrStopHeartbeat();

        masterControllersTable.updateHostNameAndResourcesWhenNeeded(mc, homeDir.getTotalSpace());
        lastHeartbeat = masterControllersTable.getHeartBeat(mc); // get updated heartbeat

        globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        // 0 means the value was never set, and startup stops here.
        if (globalRowIdRegenerationTime == 0L) {
            throw new IllegalStateException("GlobalRowIdRegenerationTime time hasn't been set in the " +
                    "DatabaseSchemaInfo table, first run the DatabaseInitialization tool!");
        }
        int databaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);
        // The database int id must match the one stored in the mc row; otherwise startup fails.
        if (mc.getDatabaseIntId() != databaseIntId) {
            throw new RuntimeException("GlobalRowId offset " + databaseIntId + " does not match databaseIntId " + mc.getDatabaseIntId() +
                    " in MasterControllers table");
        }

        // The log appender gets its own data source, separate from the main one. dispose closes it
        // only after the appender has been flushed.
        logAppenderDataSource= McConfigUtils.createDataSource("MCLogAppender", 1, Long.MAX_VALUE, envPrefix);
        // This first call happens before mcConfig exists, so it uses the 10-day default expiry and
        // replays the memory appender.
        initLogAppender();

        //check if the MC did crash and report a message in the logs.
        McStatus status = masterControllersTable.getStatus(mc);
        if (status != McStatus.NOT_INITIALIZED && status != McStatus.UNKNOWN_STATUS_CODE &&
                !status.isDown() && !status.isRestarting()) {
            log.error("Master Controller %s exited abruptly while %s at %tc. Probably due a process exit in a dll/so library, " +
                    "a SIGKILL send by an external process or a JVM crash", mc, status, lastHeartbeat);
        }
    }

    /**
     * Returns at once when the mc row names this host, when the status is down or in error mode,
     * or when the last heartbeat is more than 60 s old. Otherwise it polls every 10 s. Each change
     * of heartbeat restarts the 30 s timeout, so it keeps waiting while the other instance beats
     * and stops about 30 to 40 s after the beats stop.
     */
    private void waitForInstanceOnOtherHostToShutdownOrStopHeartbeat() throws SQLException {
        if (TextUtils.equals(mc.getHostName(), HOST_NAME)) return;
        McStatus status = masterControllersTable.getStatus(mc);
        if (status.isDownOrErrorMode() || System.currentTimeMillis() - lastHeartbeat > 60 * 1000) return;
        log.info("Wait for other MC instance %s to shutdown", mc.getId());
        Timeout timeout = Timeout.start(30 * 1000);
        while (timeout.isTimeLeft() && !status.isDownOrErrorMode()) {
            long lastHeartbeat = masterControllersTable.getHeartBeat(mc);
            if (lastHeartbeat != this.lastHeartbeat)
                timeout = Timeout.start(30 * 1000);
            this.lastHeartbeat = lastHeartbeat;
            status = masterControllersTable.getStatus(mc);
            sleep(10000);
        }
    }

    /**
     * Expects connect to have run. The config modification time is read before the config itself,
     * so a change in between shows up as a difference in run and triggers a restart instead of
     * being missed.
     */
    public void init() throws Exception {
        LauncherUtils.validateLoadedPatch();

        updateStatus(McStatus.INITIALIZING);
        final int databaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);

        mcConfigModificationTime = mcConfigFilesTable.getMcConfigModificationTime(mc.getId());
        mcConfig = downloadMCConfig(dataSource, mc.getId(), databaseIntId);
        // May throw a RestartInterruption, in which case nothing below runs.
        restartOnCustomVmOptions();
        final long queryMinimalExecutionMillis = mcConfig.getQueryMinimalExecutionMillis();
        // Long.MIN_VALUE means the config sets no threshold, and the data sources keep their own.
        if (queryMinimalExecutionMillis != Long.MIN_VALUE) {
            dataSource.setLogQueryMinimalExecutionMillis(queryMinimalExecutionMillis);
            logAppenderDataSource.setLogQueryMinimalExecutionMillis(mcConfig.getQueryMinimalExecutionMillis());
        }

        // The appender must be flushed and disposed here because initLogAppender asserts that the
        // previous one is terminated.
        logEntriesTableLogAppender.flush();
        close(logEntriesTableLogAppender::dispose);

        // Any one of the system property, the environment variable or the config enables debug
        // logging.
        boolean logDebugEnabled = "true".equalsIgnoreCase(System.getProperty("log.debug")) ||
                "true".equalsIgnoreCase(getenv("LOG4J_DEBUG")) ||
                mcConfig.isLogDebugEnabled();
        if (logDebugEnabled) {
            LogUtils.setRootLevel(Level.DEBUG);
        }
        // Replaces the file logging set up in main, which used 100, with the configured rolling
        // total size.
        LogUtils.init(new File(mcDir, "log.txt"), mcConfig.getLoggingRollingTotalSizeMb(), true, true);
        McUtils.initLogging(mcConfig);

        // The second call swaps in the configured expiry without replaying the memory appender
        // again, so earlier messages are not written twice.
        initLogAppender();
        McEventLogAppender.setMcId(mc.getId());
        McEventLogAppender.setLoggingComponent("MasterController." + mc.getId());

        // Skipped in unit tests.
        if (!isUnitTestRunning()) {
            new SequencesValidater(false, mc.getId(), databaseIntId, dataSource).run();
        }

        final SystemActivitiesTable systemActivitiesTable = new SystemActivitiesTable(dataSource);
        systemActivitiesTable.addSource(Source.newMCSource(mc.getId(), "MC", mc.getLogTaskRunId(), databaseIntId));

        stampVersionToDB();

        // A single mc needs no synchronization, so it gets no McSynch data source and
        // createProcesses receives a null UpsertExecutor.
        synchDstDataSource = mcConfig.isSingleMc() ? null : McConfigUtils.createDataSource("McSynch", 1, queryMinimalExecutionMillis, envPrefix);
        processes = createProcesses(mcConfig.isSingleMc() ? null : new UpsertExecutor(synchDstDataSource, deletedRows, true, true));

        // Check for errors that occured after previous run
        parseUnloggedErrorFile();

        // Install shutdown hook
        if (isReleaseMode(getClass())) Runtime.getRuntime().addShutdownHook(new Thread(this::shutDownHookRunnable, "_MCShutdown Hook"));
    }

    /**
     * Restarts at most once. The extra -DcustomVmOptions=true makes the relaunched JVM return at
     * the second check, so it does not restart again. Without the launcher the options are only
     * reported.
     */
    private void restartOnCustomVmOptions() throws Exception {
        if (mcConfig.getVmOptions().length == 0) return;
        if (SystemUtils.getProperty("customVmOptions") != null) return;
        if (launcherProcessHandle == null) {
            log.warn("Custom vm options detected in mc configuration but ignored when not using the mcLauncher");
            return;
        }
        log.info("Custom vm options detected in mc configuration. Restart to apply configured vm options");
        updateStatus(McStatus.RESTARTING);
        throw new RestartInterruption(getLoadedBinDir(), SystemUtils.getPatchJar(), Clasz.strings.join(mcConfig.getVmOptions(), new String[]{"-DcustomVmOptions=true"}));
    }

    /**
     * Both timestamps pass through roundTimeToWholeSeconds before the comparison, so only
     * differences that survive that rounding count as a new patch.
     */
    private boolean isPatchChanged() throws Exception {
        if (launcherProcessHandle == null) return false;
        return DateUtils.roundTimeToWholeSeconds(patch.lastModified()) != DateUtils.roundTimeToWholeSeconds(cmConfigFilesTable.getPatchModificationDate());
    }

    /**
     * Works only on the main thread in a patched JVM. The cached list is replaced before the best
     * build is computed, so an unchanged list is never evaluated twice. It returns true only in
     * release mode when the loaded delft fews jar's build name differs from the best build's name.
     */
    private boolean isBaseBuildChanged() throws Exception {
        if (launcherProcessHandle == null) return false;
        assert Thread.currentThread() == mainThread;
        assert isPatched();
        //Check if something changed on the availableBuilds
        final BaseBuild[] availableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
        if (Arrays.equals(this.availableBuilds, availableBuilds)) return false;
        this.availableBuilds = availableBuilds;
        BaseBuild bestBuild = BaseBuildUtils.getBestBuild(SystemUtils.getPatchManifest(), localBaseBuildRepositoryDir, this.availableBuilds, true);
        if (bestBuild == null) return false; // best build is unknown, ignore this
        if(isUnitTestRunning()) return false;
        if (!isReleaseMode(MasterController.class)) return false;
        XManifest manifest = SystemUtils.getManifest(getDelftFewsJar(getLoadedBinDir()));
        assert manifest != null;
        return !BaseBuildUtils.getBuildName(manifest).equals(bestBuild.getName());
    }

    /**
     * The first call, from connect, falls back to 10 days (864,000,000 ms) because mcConfig is
     * still null. Only that first call copies the buffered RollingMemoryAppender entries into the
     * database appender.
     */
    private void initLogAppender() {
        assert logEntriesTableLogAppender == null || logEntriesTableLogAppender.isTerminated();
        final boolean previousAppenderWasInitialized = logEntriesTableLogAppender != null;
        long logEntriesExpiryTime = mcConfig == null? 1000L * 60 * 60 * 24 * 10 : mcConfig.getLogEntriesExpiryTime();
        logEntriesTableLogAppender = LogUtils.addAppender(new LogEntriesTableLogAppender(new LogEntriesTable(logAppenderDataSource),
                mc.getLogTaskRunId(), new McLog4jToLogEntryConverter(mc.getLogTaskRunId(), logEntriesExpiryTime)));
        //Copy all messages in the memory appender when it is creating the LogEntriesTableLogAppender for the first time.  All following
        //initLogAppender calls are for changing the data source or log entries expiry time
        RollingMemoryAppender rollingMemoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
        assert rollingMemoryAppender != null;
        if (!previousAppenderWasInitialized) ObjectArrayUtils.forEach(rollingMemoryAppender.toArray(), logEntriesTableLogAppender::append);
    }

    /**
     * Adds each data source to the builder so createProcesses can close all of them if a later
     * step fails.
     */
    private ExtendedDataSource createDataSource(ArrayBuilder<ExtendedDataSource> dataSources, String label) throws Exception {
        ExtendedDataSource dataSource = McConfigUtils.createDataSource(label, 1, mcConfig.getQueryMinimalExecutionMillis(), envPrefix);
        dataSources.add(dataSource);
        return dataSource;
    }

    /**
     * Each process gets its own data source, labelled with its name plus the database int id, such
     * as TaskRunDispatcher3 for id 3. The ok flag stays false on any exception, such as a
     * NumberFormatException from the port, and the finally block then closes every data source
     * created so far. On success, ownership passes to the processes, which dispose closes.
     */
    private McProcess[] createProcesses(UpsertExecutor upsertExecutor) throws Exception {
        final ArrayBuilder<ExtendedDataSource> dataSources = Clasz.get(ExtendedDataSource.class).newArrayBuilder();
        boolean ok = false;
        try {
            final ArrayBuilder<McProcess> processes = Clasz.get(McProcess.class).newArrayBuilder();
            // One provider shared by the dispatcher, the log event processor and the health
            // checker.
            final FailoverStatusProvider failoverStatusProvider = new FailoverStatusProvider();
            final int databaseIntId = mc.getDatabaseIntId();
            processes.add(new TaskRunDispatcher(mc, createDataSource(dataSources,"TaskRunDispatcher" + databaseIntId), mcConfig.getTaskRunMaxLateTime(), failoverStatusProvider));
            processes.add(new LogEventProcessor(mc, createDataSource(dataSources,"LogEventProcessor" + databaseIntId), failoverStatusProvider));
            processes.add(new SystemAlerterProcessor(mc, createDataSource(dataSources,"SystemAlerter" + databaseIntId)));
            processes.add(new SystemHealthChecker(mc, createDataSource(dataSources,"SystemHealthChecker" + databaseIntId), mcConfig.getSystemStatusRetentionTime(), mcConfig.getRemoteMcIds(), failoverStatusProvider));
            processes.add(new LogCollector(mc, createDataSource(dataSources,"LogCollector" + databaseIntId), mcDir));
            // the task web service that FewsWebServiceRunner creates and runs its tasks at, on the port the environment names
            final String taskWebServicePort = SystemUtils.getenv(envPrefix + "TASK_WEB_SERVICE_PORT");
            if (taskWebServicePort != null) processes.add(new TaskWebService(mc, createDataSource(dataSources, "TaskWebService" + databaseIntId), Integer.parseInt(taskWebServicePort)));
            // the operator clients' JMS requests, when the mc dir holds the JMS side's fews.master.mc.conf
            final File ocMessagingConfig = new File(mcDir, OcMessageListeners.CONFIG_FILE_NAME);
            if (ocMessagingConfig.exists()) processes.add(new OcMessageListeners(mc, createDataSource(dataSources, "OcMessageListeners" + databaseIntId), ocMessagingConfig));
            // Returns an array whose entries are all added as processes.
            final McSynchronizer[] mcSynchronizers = createRemoteMcSynchronizers(mcConfig, dataSources, upsertExecutor, deletedRows, globalRowIdRegenerationTime);
            for (McSynchronizer mcSynchronizer : mcSynchronizers) {
                processes.add(mcSynchronizer);
            }
            // McRollingBarrel is created last because its suspend check reads the synchronizer
            // array built just above.
            processes.add(new McRollingBarrel(mc, createDataSource(dataSources,"McRollingBarrel" + databaseIntId), deletedRows, () -> ObjectArrayUtils.isTrueForAny(mcSynchronizers, McSynchronizer::isRollingBarrelSuspendRequired)));
            ok = true;
            return processes.build();
        } finally {
            if (!ok) for (ExtendedDataSource dataSource : dataSources.build()) dataSource.close();
        }
    }

    /**
     * Writes the running software version from McUtils into the version table.
     */
    private void stampVersionToDB() throws Exception {
        final VersionRunningTable versionRunning = new VersionRunningTable(dataSource);
        String version = McUtils.getVersion();
        log.debug("Setting software version to %s", version);
        versionRunning.setSoftwareVersion(version);
    }

    /**
     * Runs after init. A maintenance mode found here makes start relaunch the JVM; the status
     * stays INITIALIZING until run sets RUNNING.
     */
    public void startProcesses() throws Exception {
        FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
        updateStatus(McStatus.INITIALIZING);
        for (McProcess process : processes) process.start();
    }

    /**
     * Before any heartbeat is read it returns true without touching the database. The table
     * returns Long.MIN_VALUE when the heartbeat cannot be advanced from the expected value, and
     * this is thrown as an Error, so start handles it in its Throwable branch through onError.
     */
    public boolean doHeartbeat() throws Exception {
        // no heartbeat known yet
        if (lastHeartbeat == Long.MIN_VALUE) return true;

        lastHeartbeat = masterControllersTable.doHeartbeat(mc, lastHeartbeat);
        if (lastHeartbeat != Long.MIN_VALUE) return true;

        throw new Error("Other instance has updated the mc heartbeat");
    }

    /**
     * Reads the pending command while skipping the heartbeat check. Because && binds before ||,
     * PENDING_RESTART_CONTAINER always takes the container exit, and PENDING_RESTART does so only
     * without a launcher. PENDING_RESTART with a launcher relaunches from the boot bin dir with
     * -Xmx256m.
     */
    private void executePendingCommand() throws Exception {
        final McStatus status = masterControllersTable.getStatusSkipHeartbeatCheck(mc);
        if (status == PENDING_RESTART_CONTAINER || launcherProcessHandle == null && status == PENDING_RESTART) {
            FileUtils.createFileIfAbsent(restartContainerFile);
            updateStatus(RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }
        if (status == PENDING_RESTART) {
            updateStatus(McStatus.RESTARTING);
            throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
        }
        if (status == PENDING_SHUTDOWN){
            FileUtils.createFileIfAbsent(shutdownFile);
            updateStatus(STOPPED);
            throw new ExitInterruption();
        }
    }

    /**
     * Returns UNKNOWN_STATUS_CODE before connect has created the table, so start's catch blocks
     * can call it at any stage.
     */
    private McStatus getStatus() throws Exception {return masterControllersTable == null? McStatus.UNKNOWN_STATUS_CODE : masterControllersTable.getStatus(mc);}
    /**
     * A silent no-op until connect has set both the table and mc, so early failures do not touch
     * the database.
     */
    private void updateStatus(McStatus status) throws Exception {
        if (masterControllersTable == null) return;
        if (mc == null) return;
        log.info("update status for mc %s to \"%s\"", mc.getId(), status);
        masterControllersTable.setStatus(mc, status);
    }

    /**
     * Checks processes in array order and acts only on the first that is shut down or dead. A
     * shutdown process stops the controller; a dead one triggers a container exit or a relaunch.
     */
    void checkRunningProcesses() throws Exception {
        for (McProcess process : processes) {
            if (process.isShutdown()) {
                updateStatus(STOPPED);
                throw new ExitInterruption();
            }
            if (process.isAlive()) continue;

            log.error("At least one process (%s) has died. Check mastercontroller_log.txt for more details!", process.getName());
            if (launcherProcessHandle == null) {
                FileUtils.createFileIfAbsent(restartContainerFile);
                updateStatus(RESTARTING_CONTAINER);
                throw new ExitInterruption();
            }
            updateStatus(RESTARTING);
            throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
        }
    }

    /**
     * Returns normally only when the thread is interrupted, and start then treats that as an
     * ordinary stop. Each pass runs these steps in order: maintenance check, launcher liveness,
     * pending commands, the scheduled change checks, process health, heartbeat, running file
     * touch, and a 10 s sleep (100 ms in tests).
     */
    public void run() throws Exception {
        updateStatus(RUNNING);
        log.info(McUtils.getMCRuntimeInformation());

        while (!Thread.currentThread().isInterrupted()) {
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
            if (launcherProcessHandle != null && !launcherProcessHandle.isAlive()) {
                updateStatus(LAUNCHER_KILLED);
                throw new ExitInterruption();
            }
            executePendingCommand();
            checkForNewPatchOrBaseBuildOrConfigScheduler.runIfDue(() -> {
               if (isPatchChanged()) {
                    log.info("SYSLOG.MC.Info: New patch detected");
                    updateStatus(RESTARTING);
                    throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
                }

                // check if base build changed
                if (isBaseBuildChanged()) {
                    log.info("SYSLOG.MC.Info: New base build detected");
                    updateStatus(RESTARTING);
                    throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
                }

                // check if mc config changed
                if (mcConfigModificationTime != mcConfigFilesTable.getMcConfigModificationTime(mc.getId())) {
                    log.info("SYSLOG.MC.Info: New mc config detected");
                    if (launcherProcessHandle == null) {
                        FileUtils.createFileIfAbsent(restartContainerFile);
                        updateStatus(RESTARTING_CONTAINER);
                        throw new ExitInterruption();
                    }
                    updateStatus(RESTARTING);
                    throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
                }

            });
            checkRunningProcesses();
            doHeartbeat();
            touchRunningFile();
            sleep(isUnitTestRunning()? 100: 10000);

        }
    }

    /**
     * Without a data source nothing blocks a restart; otherwise the data source decides, and any
     * reason is logged as a warning.
     */
    public boolean isRestartPossible() {
        if(dataSource == null) return true;
        return dataSource.isRestartPossible(e -> log.warn("No restart possible due to " + e.getMessage(), e));
    }

    /**
     * Runs only once because of the disposed flag. It closes the processes, then the McSynch and
     * main data sources, then flushes and removes the database log appender before closing its
     * data source, so "Shutdown complete" can still reach the database. The running file lock is
     * released last.
     */
    public void dispose() {
        if (disposed) return;
        stop(jvmMemory);
        disposed = true;
        try {
            // processes is only non-null after init, so mc is set here.
            if (processes != null) for (McProcess process : processes) {
                if (!process.isRestartPossible()) {
                    log.error("SYSLOG.MC."+mc.getId()+": Fatal exception in "+process.getName()+", disabling automatic restart by using exit code 0");
                }
                log.info("Closing process: " + process.getName());
                process.close();
            }
        } catch (Exception e) {
            log.error("Error shutting down MasterController processes: " + e.getMessage(), e);
        }
        if (synchDstDataSource != null){
            log.info("Closing McSynch dataSource " + synchDstDataSource);
            try {
                synchDstDataSource.close();
            } catch (Exception e) {
                log.error(e);
            }
        }
        if (dataSource != null){
            log.info("Shutting down MasterController, closing datasource " + dataSource);
            try {
                dataSource.close();
            } catch (Exception e) {
                log.error(e);
            }
        }
        log.info("Shutdown complete");
        if (logEntriesTableLogAppender != null) {
            ExceptionUtils.logOnError(logEntriesTableLogAppender::flush);
            close(logEntriesTableLogAppender::dispose);
            LogUtils.removeAppender(logEntriesTableLogAppender);
        }
        if (logAppenderDataSource != null) {
            logAppenderDataSource.close();
        }
        stop(jvmMemory);
        close(runningFileLock);
    }

    /**
     * Only the process started with the mc.dir property and no arguments runs. Startup failures
     * are logged, written to the error files and end with exit 1 in release mode.
     */
    public static void main(String[] args) {
        forceTimeHighResolution();
        FastLayout.setApplicationInfo(McUtils::getMCRuntimeInformation);
        McEventLogAppender.setLoggingComponent("MasterController");
        ThreadUtils.registerThread();
        if (args.length != 0) {
            log.error("Arguments are not allowed for Master Controller");
            SystemUtils.exit(1);
            return;
        }

        File mcDir;
        final ProcessHandle launcherProcessHandle = getLauncherProcessHandle();
        try {
            // Without the launcher the directory may not exist yet and is created; under the
            // launcher it is left as found.
            mcDir = new File(getRequiredSystemProperty("mc.dir")).getAbsoluteFile();
            if (launcherProcessHandle == null) ensureDirExists(mcDir);
            // Early file logging with a total size of 100; init replaces it with the configured
            // size.
            LogUtils.init(new File(mcDir, "log.txt"), 100, true, true);
            logAndDeleteJvmErrorFiles(mcDir);
        } catch (Exception initException) {
            log.error(initException);
            if (isReleaseMode(MasterController.class)) SystemUtils.exit(1);
            return;
        }
        try {
            File mcRunningFile = getMcRunningFile(mcDir);
            // The patch jar is the manifest source when one is loaded; otherwise the delft fews
            // jar in the loaded bin dir is used.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), getDelftFewsJar(getLoadedBinDir())));
            if (launcherProcessHandle == null) { //mcLauncher not present and using configured bin directory
                assert isPatched() || !isReleaseMode(MasterController.class);
                // Stale marker files from a previous container run are removed, so the exit
                // decisions in start reflect only this run.
                deleteIfExists(getShutdownFile(mcDir));
                deleteIfExists(getRestartContainerFile(mcDir));
                log.info("Start container %s", getVersionInfo());
            } else if (isUnpatched()) {
                log.info("Boot from %s %s", App.getManifest(), getBootBinDir());
            } else {
                log.info("Restarted");
            }

            // lastModified returns 0 for a missing file, so under the launcher a missing running
            // file makes this instance quit at once.
            long lastRunningFileTouch = mcRunningFile.lastModified();
            if (lastRunningFileTouch == 0 && launcherProcessHandle != null) {
                SystemUtils.exit(0); // running file is deleted while mc launcher is running
                return;
            }

            // 4 minutes is 240,000 ms, the same limit touchRunningFile uses before it treats the
            // process as suspended.
            if (getUptime() > 4 * 60 * 1000) throw new Exception(String.format("Launching java jvm took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // killOldInstance runs only under the launcher; a true result makes the running file
            // timestamp check below apply.
            boolean processLaunched = launcherProcessHandle != null && LauncherUtils.killOldInstance(mcRunningFile);

            // running file was modified while killing the old instance, hence this instance of the mc should exit.
            if (processLaunched && lastRunningFileTouch != mcRunningFile.lastModified()) {
                SystemUtils.exit(0);
                return;
            }

            if (getUptime() > 4 * 60 * 1000) throw new Exception(String.format("Launching java jvm took and killing old instance took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // The pid goes into the running file before start takes over.
            LauncherUtils.writePid(mcRunningFile);
            start(mcDir);
            if(isReleaseMode(MasterController.class)) SystemUtils.exit(0);
        } catch (Interruption interruption) {
            if(isReleaseMode(MasterController.class)) SystemUtils.exit(0);

        } catch (Throwable startFailure) {
            log.error(startFailure);
            ExceptionUtils.logOnError(() -> {
                // The error file delays the next start through waitFiveMinutesOnPreviousError. The
                // unlogged error file is reported to the database log by the next init.
                writeText(getErrorFile(mcDir), getMessage(startFailure));
                writeText(getUnloggedErrorFile(mcDir), getMessage(startFailure));
            });
            if(isReleaseMode(MasterController.class)) SystemUtils.exit(1);
        }
    }

    /**
     * intMcDir is used only to relaunch. The finally chain always disposes first, then relaunches
     * or writes the shutdown markers, and always ends in SystemUtils.exit.
     */
    public static void start(File intMcDir) throws Exception {

        final MasterController mc = new MasterController();
        RestartInterruption restartInterruption = null;

        try {
            mc.waitFiveMinutesOnPreviousError();
            mc.connect();

            // An unpatched JVM under the launcher always leaves through a RestartInterruption from
            // the download step, so init is never reached in that case.
            if (mc.launcherProcessHandle != null && isUnpatched()) {
                // download and restart with patch.jar when running in the mc launcher
                mc.downloadPatchAndBaseBuildAndRestart();
            }

            mc.init();
            mc.startProcesses();
            mc.run();
        } catch (ExitInterruption exitInterruption){
            // used to exit the program gracefully (without making sure that it can be restarted)
        } catch (MaintenanceModeDetected e) {
            mc.updateStatus(MAINTENANCE_MODE_DETECTED);
            // After a maintenance mode, the JVM is relaunched from the boot bin dir.
            restartInterruption = new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
        } catch (RestartInterruption exception){
            // A restarting status already set by the thrower, such as
            // RESTARTING_PATCHED_BASE_BUILD, is kept.
            if (!mc.getStatus().isRestarting()) mc.updateStatus(RESTARTING);
            restartInterruption = exception;
        } catch (Interruption shutDown) {
            if (isReleaseMode(MasterController.class) && !isUnitTestRunning()) {
                assert mc.shutdownHookInvoked;
                // Reached when the shutdown hook stopped the main thread. The status records
                // whether the mc itself or its launcher was killed.
                mc.updateStatus(LauncherUtils.getLauncherProcessHandle() == null ? MC_KILLED: LAUNCHER_KILLED);
            }
        } catch (Throwable t) {
            boolean canRestart = t instanceof Interruption || t instanceof ThreadDeath;
            // mc.mc is the descriptor and may still be null if connect failed early.
            String msg = "SYSLOG.MC."+mc.mc;
            if (canRestart) msg+= ": MC Stopped";
            else msg+= ": MC exited unexpectedly "+ McUtils.getErrorMessage(t);
            log.error(msg);
            mc.onError(t);
        } finally {
            try {
                mc.dispose();
            } finally {
                try {
                    if (restartInterruption != null) {
                        // The running file is touched just before the new JVM is spawned, so its
                        // timestamp is fresh when the next instance reads it.
                        touchFile(mc.mcRunningFile);
                        launchNewInstance(intMcDir, restartInterruption);
                    }
                } catch (Exception newInstanceException){
                    log.error(newInstanceException);
                } finally {
                    if (restartInterruption == null) {
                        // On a final stop the running file is deleted, and the shutdown file is
                        // created unless a container restart was requested.
                        ExceptionUtils.logOnError(() -> deleteIfExists(mc.mcRunningFile));

                        // create the shutdown file when no restartContainerFile was written
                        if (!mc.restartContainerFile.exists()) {
                            ExceptionUtils.logOnError(() -> FileUtils.createFileIfAbsent(mc.shutdownFile));
                        }
                    }

                    // when running without the mc launcher (e.g. in a container),
                    // exit with return code 1 so that it can be restarted
                    if (mc.launcherProcessHandle == null && mc.restartContainerFile.exists()) {
                        // The marker file is consumed here, so a leftover file cannot cause a
                        // later exit code 1.
                        FileUtils.deleteIfExists(mc.restartContainerFile);
                        SystemUtils.exit(1);
                    }

                    // exit when ordinarily exiting the mc
                    SystemUtils.exit(0);
                }
            }
        }
    }

    /**
     * Returns at once when the database is not in maintenance mode. Otherwise it polls every 10 s
     * (100 ms in tests) while touching the running file, and once maintenance ends it never
     * continues: it exits for a container restart or relaunches the JVM.
     */
    private void waitForMaintenanceMode() throws Exception {
        if (!FewsSqlUtils.isMaintenanceMode(dataSource)) return;
        while (FewsSqlUtils.isMaintenanceMode(dataSource)) {
            sleep(isUnitTestRunning() ? 100 : 10000);
            touchRunningFile();
        }
        if (launcherProcessHandle == null) {
            FileUtils.createFileIfAbsent(restartContainerFile);
            updateStatus(RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }
        updateStatus(RESTARTING);
        throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
    }

    /**
     * Does nothing if the process is already marked as exiting or disposed. Otherwise it stops the
     * main thread and writes the shutdown file. If the main thread has already ended, start's
     * finally does the cleanup; if it is still alive, the hook disposes and exits with -1.
     */
    private void shutDownHookRunnable() {
        if (isExiting()) return;
        markExiting();
        if (disposed) return;
        shutdownHookInvoked = true;

        stop(mainThread);
        ExceptionUtils.logOnError(() -> FileUtils.createFileIfAbsent(shutdownFile));

        if (!mainThread.isAlive()) return;
        dispose();
        SystemUtils.exit(-1);
    }

    /**
     * downloadPatch returns normally, and downloadBaseBuild then throws on every path, which the
     * assert documents.
     */
    private void downloadPatchAndBaseBuildAndRestart() throws Exception {
        assert SystemUtils.isUnpatched();
        downloadPatch(patch);
        downloadBaseBuild(patch);
        assert false: "Interruption should be thrown before this point";
    }

    /**
     * Throws when the manifest is missing, or when the versions differ and the database has no
     * schema version. The boolean only controls whether a mismatch is logged as an error. It
     * returns true only when the patch's database version passes DbSchemaVersionChecker.
     */
    private boolean validatePatch(File intPatch, boolean throwExceptionOnNullDbVersion) throws Exception {
        final XManifest patchManifest = SystemUtils.getManifest(intPatch);
        if (patchManifest == null) throw new Exception("Manifest missing in uploaded patch.jar");
        final String patchDatabaseVersion = patchManifest.getDatabaseVersion();
        if (patchDatabaseVersion == null) {
            if (throwExceptionOnNullDbVersion) log.error("Not a suitable mc patch. Database version missing in manifest of uploaded patch");
            return false;
        }

        //If the patch does not match don't restart and wait for admin to use the correct patch

        if (new DbSchemaVersionChecker(dataSource).check(patchDatabaseVersion)) return true;
        final VersionManagementTable versionManagementTable = new VersionManagementTable(dataSource);
        String dbSchemaVersion = versionManagementTable.getSchemaVersion();
        if (dbSchemaVersion==null) throw new Exception("Schema version missing in central database");
        if (throwExceptionOnNullDbVersion) log.error("Database version %s of uploaded patch does not match with %s", patchDatabaseVersion, dbSchemaVersion);
        return false;
    }

    private void downloadPatch(File intPatch) throws Exception {
        assert SystemUtils.isUnpatched();
        updateStatus(DOWNLOADING_PATCH);
        // Validation runs only after a successful download because of ||. With 10 s sleeps, count
        // % 60 == 0 holds at counts 0, 60, 120 and so on, about every 10 minutes. At those counts
        // the mismatch is logged and WAITING_FOR_PATCH is set.
        for (int count = 0; !cmConfigFilesTable.downloadPatch(intPatch) || !validatePatch(intPatch, count % 60 == 0); count++) {
            // The heartbeat and pending commands are still handled while waiting, so an admin can
            // restart or shut down a waiting mc.
            doHeartbeat();
            executePendingCommand();
            if (count == 0 )  log.warn("SYSLOG.MC.Info: Waiting until the patch is uploaded in the admin interface");

            if (count % 60 == 0) updateStatus(WAITING_FOR_PATCH);  //provide some progress update in the admin manager
            touchRunningFile();
            sleep(isUnitTestRunning() ? 100 : 10000);
        }
    }

    /**
     * Ends with a RestartInterruption on every path. The running JVM is first restarted with a
     * larger heap if needed, and is then replaced by the patched base build.
     */
    private void downloadBaseBuild(File patch) throws Exception {
        assert launcherProcessHandle != null;
        assert SystemUtils.isUnpatched();
        assert EnumSet.of(DOWNLOADING_PATCH, NO_HEARTBEAT).contains(masterControllersTable.getStatus(mc));
        updateStatus(DOWNLOADING_BASE_BUILD);
        final XManifest patchManifest = SystemUtils.getManifest(patch);
        final BaseBuild bestBuild = getBestBuild(patchManifest);
        if (bestBuild.getLocalDir() != null) {
            // Build is already available as local build
            final File baseBuildLock = new File(hostLockDir, "baseBuild");
            // A lock touched within the last minute means a download on this host is in progress,
            // so cleanup is skipped. A missing lock has lastModified 0, which always allows
            // cleanup.
            if (System.currentTimeMillis() - baseBuildLock.lastModified() > 60*1000) cleanupBaseBuildRepository(localBaseBuildRepositoryDir, bestBuild.getLocalDir(), mcDir);
            // The bin dir loaded now needs no validation; any other local build is validated
            // before it is used.
            if (!bestBuild.getLocalDir().equals(getLoadedBinDir())) new FewsBinDirValidator(bestBuild.getLocalDir()).validate();
            updateStatus(RESTARTING_PATCHED_BASE_BUILD);
            throw new RestartInterruption(bestBuild.getLocalDir(), patch, "-Xmx1024m");
        }
        // restart to increase heap size while downloading
        if (MemoryManager.HEAP_SIZE < 900L * 1024 * 1024 && isReleaseMode(MasterController.class)) {
            updateStatus(RESTARTING);
            log.info("Restart to increase heap size while downloading base build");
            throw new RestartInterruption(getBootBinDir(), null, "-Xmx1024m");
        }
        File lock = createLock(hostLockDir, "baseBuild", () -> {});
        try {
            updateStatus(DOWNLOADING_BASE_BUILD);
            // The download runs on its own thread. The callback keeps the lock, the running file
            // and the database heartbeat fresh so neither other hosts' mcs nor the launcher treat
            // this one as idle.
            final File binDir = invokeInNewThreadAndWait("download base build", () -> {
                String baseBuildName = bestBuild.getName();
                final BaseBuildFile[] files = baseBuildFileSetsTable.geBaseBuildFiles(bestBuild.getGlobalRowId());
                return new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir()).downloadIfNeeded(files, baseBuildName, baseBuildFilesTable);
            }, time -> {
                FileUtils.touchFile(lock); //update base build lock
                FileUtils.touchFile(mcRunningFile); //update heartbeat for mc launcher
                lastHeartbeat = masterControllersTable.doHeartbeat(mc, lastHeartbeat); //update heartbeat for the admin gui
            });
            updateStatus(RESTARTING_PATCHED_BASE_BUILD);
            throw new RestartInterruption(binDir, patch, "-Xmx1024m");
        } finally {
            // The lock is deleted even when the RestartInterruption above is thrown.
            delete(lock);
        }
    }

    /**
     * Polls every 10 s until a suitable build exists. count % 600 == 0 refreshes
     * WAITING_FOR_BASE_BUILD about every 100 minutes, and a newly uploaded patch ends the wait
     * with a relaunch.
     */
    private BaseBuild getBestBuild(XManifest patchManifest) throws Exception {
        for (int count = 0; true; count++) {
            BaseBuild baseBuild = BaseBuildUtils.getBestBuild(patchManifest, localBaseBuildRepositoryDir, baseBuildFileSetsTable.getAvailableBuilds(), true);

            if (baseBuild != null) return baseBuild;
            executePendingCommand();
            doHeartbeat();
            touchRunningFile();  //indicate to the mc launcher that the mc is still running (while waiting for a compatible base build)
            if (count == 0) log.warn("SYSLOG.MC.Warn: Waiting until a suitable boot build and patch combination is uploaded");
            if (count % (600) == 0) updateStatus(WAITING_FOR_BASE_BUILD);
            if (isPatchChanged()) {
                log.info("SYSLOG.MC.Info: New patch detected");
                updateStatus(RESTARTING);
                throw new RestartInterruption(getBootBinDir(), null, "-Xmx256m");
            }
            sleep(isUnitTestRunning() ? 100 : 10000);
        }
    }

    /**
     * An unknown start instant falls back to the epoch, which makes the uptime equal to the
     * current time in milliseconds, so main's 4-minute checks then fail.
     */
    private static long getUptime() {
        return System.currentTimeMillis()-getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
    }

    /**
     * Called in init once the database log appender is active, so the logged message reaches the
     * database. The file is deleted afterwards so it is reported only once.
     */
    private void parseUnloggedErrorFile() throws Exception {
        File unloggedErrorFile = McUtils.getUnloggedErrorFile(mcDir);
        if (!unloggedErrorFile.exists()) return;
        String unloggedErrorMessage = readText(unloggedErrorFile);
        log.error("Error occurred at %tc could not be written to the database %s",
                unloggedErrorFile.lastModified(), unloggedErrorMessage);
        FileUtils.delete(unloggedErrorFile);
    }

    private static void logAndDeleteJvmErrorFiles(File mcDir) {
        File errorFilesDir = mcDir;
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(errorFilesDir, "jvm-error.txt"));
        // the error file in the parent dir is only logged when it could be renamed first
        File parentErrorFile = new File(errorFilesDir.getParentFile(), "jvm-error.txt");
        File renamedParentErrorFile = new File(errorFilesDir.getParentFile(), "jvm-error.txt.renamed");
        // renameTo returns false when the file is missing or cannot be moved, and then nothing
        // from the parent directory is logged.
        if (!parentErrorFile.renameTo(renamedParentErrorFile)) return;
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, renamedParentErrorFile);
    }

    /**
     * Only the main thread may touch the running file. Any failure sets the stored timestamp and
     * lastHeartbeat to 0, so all later calls return at once. For example, a gap of 30 s only logs
     * a warning, but a gap of 5 minutes throws, because the limits are 20 s and 240 s.
     */
    private void touchRunningFile() throws Exception {
        if (Thread.currentThread() != mainThread) {
            assert false;
            log.error("Program error. Touch running file should only be called form the main thread and not from %s", Thread.currentThread());
            return;
        }
        if (mcRunningFileModificationTime == 0) return; //already shutting down
        boolean ok = false;
        try {
            if (mcRunningFileLastTouchElapsedTime.toMillis() > 4 * 60 * 1000)
                throw new Exception(String.format("Running file not touched for %s.  Master Controller was probably suspended by OS", mcRunningFileLastTouchElapsedTime));

            if (mcRunningFileLastTouchElapsedTime.toMillis() > 20 * 1000)
                log.warn("Running file not touched for %s.  Master Controller was probably suspended by OS", mcRunningFileLastTouchElapsedTime);
            long modificationTime = mcRunningFile.lastModified();
            // A deleted file is an error under the launcher. Without the launcher it is recreated
            // below.
            if (modificationTime == 0) {
                if (launcherProcessHandle != null) throw new Exception(mcRunningFile + " is deleted by another process, this is not allowed");
            } else if (modificationTime != mcRunningFileModificationTime && !lockRunningFile)
                throw new Exception(mcRunningFile + " is modified by another process. Some virus scanners are touching the files. You can  set the env FEWS_MC_LOCK_RUNNING_FILE=true to bypass this check");
            // touchOrCreateFile returns the new timestamp directly; under the launcher the file
            // must already exist and its timestamp is read back after the touch.
            if (launcherProcessHandle == null) {
                mcRunningFileModificationTime = touchOrCreateFile(mcRunningFile);
            } else {
                FileUtils.touchFile(mcRunningFile);
                mcRunningFileModificationTime = mcRunningFile.lastModified();
            }
            mcRunningFileLastTouchElapsedTime = ElapsedTime.start();
            ok = true;
        } finally {
            if (!ok) {
                mcRunningFileModificationTime = 0;
                lastHeartbeat = 0;
            }
        }
    }

    /**
     * A failure to touch the running file replaces the original error in everything reported
     * below. An OutOfMemoryError after more than one hour of uptime, with the database reachable,
     * leaves no status and no error files. In other cases the error file is written, and without
     * the database the unlogged file is written for the next start.
     */
    private void onError(Throwable e) {
        ThreadUtils.checkInterrupted();
        try {
            touchRunningFile();
        } catch (Exception touchException) {
            e = touchException;
        }
        log.error(e);
        // The database counts as reachable only with a data source that is not reconnecting and a
        // known mc.
        final boolean databaseReachable = dataSource != null && !dataSource.isReconnecting() && mc != null;

        // After one hour uptime an outOfMemoryError does not set the SUSPENDED_AFTER_ERROR status
        if(e instanceof OutOfMemoryError && ManagementFactory.getRuntimeMXBean().getUptime() > 60 * 60 * 1000L && databaseReachable) return;

        if (databaseReachable) ExceptionUtils.logOnError(() -> updateStatus(SUSPENDED_AFTER_ERROR));
        try {
            File errorFile = getErrorFile(mcDir);
            writeText(errorFile, getAllMessages(e));
            if (!databaseReachable) {
                //no status info is known, message is logged when connecting next time
                writeText(getUnloggedErrorFile(mcDir), getAllMessages(e));
            }
        } catch (Exception errorFileException) {
            log.error(errorFileException);
        }
    }

    /**
     * Builds the next JVM's command line from the interruption's bin dir, patch and vm options.
     * mc.id, boot.build and patch.build are added as start properties when available, and the
     * process starts in mcDir/temp/session.
     */
    private static void launchNewInstance(File intMcDir, RestartInterruption restartInterruption) throws Exception {
        final File perfectJvmExecutable = BaseBuildUtils.getFewsExecutable(restartInterruption.getBinDir(), true);
        final File patch = restartInterruption.getPatch();
        assert patch == null || patch.exists();
        final File binDir = restartInterruption.getBinDir();
        final LinkedHashMap<String, String> startProperties = new LinkedHashMap<>();
        try {
            // The mc id file may be absent when connect failed early, and then mc.id is omitted.
            CollectionUtils.extend(startProperties, "mc.id", readText(getMcIdFile(intMcDir)));
        } catch (Exception ignored){
        }
        CollectionUtils.extend(startProperties, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
        if (patch==null) {
            log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()));
        } else {
            XManifest patchManifest = SystemUtils.getManifest(patch);
            if (patchManifest != null) CollectionUtils.extend(startProperties, "patch.build", BaseBuildUtils.getBuildName(patchManifest));
            if (restartInterruption.getBinDir().equals(getBootBinDir())) log.info("Restart with patch %s, base build %s #%s", patchManifest, restartInterruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()));
            else log.info("Restart with patch %s, base build %s #%s, boot build %s #%s", patchManifest, restartInterruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
        }
        final String[] arguments = getArguments(binDir, perfectJvmExecutable, "mc.dir", intMcDir, patch, null, null, MasterController.class,restartInterruption.getVmOptions(), null, startProperties);
        // if possible restore a missing execute file attribute, otherwise ignore
        if (SystemUtils.IS_LINUX && !perfectJvmExecutable.canExecute()) ObjectUtils.ignoreReturnValue(perfectJvmExecutable.setExecutable(true));
        Process newInstance = SystemUtils.exec(perfectJvmExecutable, arguments, null, FileUtils.ensureDirExists(new File(intMcDir, "temp/session")), false, !isReleaseMode(MasterController.class), true);
        log.info("exec %s %s", perfectJvmExecutable, TextUtils.join(arguments));
        log.info("New Master Controller pid %s", newInstance.pid());
    }
}
