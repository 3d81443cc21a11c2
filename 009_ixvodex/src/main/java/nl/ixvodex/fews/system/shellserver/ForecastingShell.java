/*
 * Runs one forecasting shell process. The static initializer and main prepare the JVM, turn away a
 * stale or second launch, set up logging and call start. start builds the single ForecastingShell,
 * runs it, and turns the interruption that ends run into an exit, a container restart or a new JVM
 * launched through launchNewInstance. run walks a fixed startup sequence (temp setup, sleep wait,
 * database connect, root config, then either a base-build download or data store, index files and
 * region config) and then startListening loops over commands read from the FSS status table. Heavy
 * work runs in helper threads while the main thread, the only thread allowed to touch the running
 * file or write status, keeps the heartbeat alive through their progress callbacks.
 */
package nl.ixvodex.fews.system.shellserver;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.castor.AutoExportModuleDataSetComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequenceComplexType;
import nl.ixvodex.fews.castor.EncodedPartitionSequencesComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildFile;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.basebuilds.LocalBaseBuildsRepository;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.http.DefaultHttpHeadersProvider;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroup;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.DbSchemaVersionChecker;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.fews.common.tables.CmConfigFilesTable;
import nl.ixvodex.fews.common.tables.ConstraintValidator;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
import nl.ixvodex.fews.common.tables.VersionManagementTable;
import nl.ixvodex.fews.common.util.ExitInterruption;
import nl.ixvodex.fews.common.util.FewsBinDirValidator;
import nl.ixvodex.fews.common.util.LauncherUtils;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.system.ClientConfigUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.AutoExportedModuleDataSets;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.plugin.amalgamate.ImportAmalgamateValidator;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.SvgIcon;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

import ucar.nc2.grib.GribIndexCache;
import ucar.nc2.util.DiskCache2;

/**
 * One instance per JVM, created by start on the thread that becomes mainThread. Most instance
 * methods assert they run on that thread. State set up during connect (dataSource, tables,
 * fssDescriptor, status) must exist before any status update or heartbeat can do real work.
 */
public final class ForecastingShell {
    /**
     * Assigned at the end of the static initializer, only after the logging-related system
     * properties have been set.
     */
    private static final Logger log;

    /**
     * Host-wide FSS home from the FEWS_FSS_HOME_DIR environment variable; it holds the shared
     * locks directory, the slot bookkeeping and the local base-build repository.
     */
    private final File homeDir = SystemUtils.getExistingDirFromEnv("FEWS_FSS_HOME_DIR");
    private final File regionHome = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(SystemUtils.getRequiredSystemProperty("region.home")));
    private final File hostLockDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "locks"));
    /**
     * Copy of the environment taken at construction, before init masks the database variables;
     * launchNewInstance puts the original database values back from it so the next JVM inherits
     * them.
     */
    private final Map<String, String> envBackup = new HashMap<>(SystemUtils.getenv());
    /**
     * The region home directory name must be an integer, for example a region home ending in "/3"
     * gives index 3; any other name makes Integer.parseInt throw during construction.
     */
    private final int fssIndex = Integer.parseInt(regionHome.getName());
    private final FssEnv[] allFssEnv = ExceptionUtils.uncheck(FssEnv::getFssEnv);
    private final FssEnv fssEnv = ExceptionUtils.uncheck(() -> FssEnv.getEnv(allFssEnv, fssIndex));
    /**
     * Defaults to the number of FssEnv entries when FEWS_FSS_SLOT_COUNT is not set.
     */
    private final int hostSlotCount = SystemUtils.getEnvInt("FEWS_FSS_SLOT_COUNT", allFssEnv.length);
    /**
     * Null when no launcher process exists, which is the container mode; many branches below use
     * this null check to choose between container behaviour and launcher behaviour.
     */
    private final ProcessHandle launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();
    /**
     * Only created when a launcher is present; the base-build download and cleanup code that reads
     * it runs only with a launcher.
     */
    private final File localBaseBuildRepositoryDir = launcherProcessHandle == null ? null : ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "localBaseBuildRepository"));
    private final ConfigFile clientConfigFile = ExceptionUtils.uncheck(() -> FileUtils.toConfigFile(FileUtils.getFile(regionHome, fssEnv.getClientConfigFileName())));
    private final File tempDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/session"));
    private final File indexDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/index"));
    private final File cacheDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/cache"));
    /**
     * Slot bookkeeping on the host, built from the host slot count and the indices of all FSS
     * entries.
     */
    private final FssSlots slots = ExceptionUtils.uncheck(() -> new FssSlots(homeDir, hostSlotCount,
            Clasz.ints.newArrayFromMapped(allFssEnv, FssEnv::getFssIndex)));
    /**
     * Captured at construction; start builds the shell on the thread that then calls run, so this
     * is the thread that runs the whole lifecycle.
     */
    private final Thread mainThread = Thread.currentThread();
    /**
     * Released by start just before the process exits; the shutdown hook waits on it so it does
     * not dispose while the main thread is still shutting down.
     */
    private final Semaphore mainThreadStoppedSemaphore = new Semaphore(0);

    /**
     * Set by the first dispose call so later calls return at once; the shutdown hook also returns
     * early once it is set.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    @SuppressWarnings("FieldCanBeLocal")
    private final File awakeFile = ExceptionUtils.uncheck(() -> FssFileUtils.getAwakeFile(regionHome));
    private final File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);
    /**
     * When this lock is null, touchRunningFile treats any change of the running file's
     * modification time by someone else as an error.
     */
    private final OutputStream runningFileLock = ExceptionUtils.uncheck(() -> LauncherUtils.createRunningFileLock(fssRunningFile));
    private final File launcherRunningFile = launcherProcessHandle == null ? null : ExceptionUtils.uncheck(() -> FileUtils.getExistingFile(FssFileUtils.getLauncherRunningFile(regionHome)));
    private final File cleanupFile = FssFileUtils.getCleanUpFile(regionHome);
    private final File errorFile = FssFileUtils.getErrorFile(regionHome);
    private final File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
    private final File fssIdFile = FssFileUtils.getFssIdFile(regionHome);
    private final File mcIdFile = FssFileUtils.getMcIdFile(regionHome);
    private final File shutdownFile = FssFileUtils.getShutdownFile(regionHome);
    private final File restartContainerFile = FssFileUtils.getRestartContainerFile(regionHome);
    /**
     * Monitors are created knowing whether the awake file existed at construction; connect later
     * disposes them unless this FSS wakes up others.
     */
    private final FssWakeUpMonitor[] fssWakeUpMonitors = FssWakeUpMonitor.createFssWakeupMonitors(allFssEnv, fssIndex, awakeFile.exists(), homeDir, slots);
    /**
     * A shared launcher is assumed when FEWS_FSS_LAUNCH_INDEX is absent; it decides whether a
     * sleeping FSS awakened by another one exits instead of rebooting.
     */
    private final boolean sharedLauncher = SystemUtils.getenv("FEWS_FSS_LAUNCH_INDEX") == null;
    /**
     * doHeartbeat skips its work while this is set; status writes and command reads run inside its
     * runOn.
     */
    private final AutoOff heartbeatDisabled = new AutoOff();

    /**
     * Runs monitorDatabaseConnectionsRunnable repeatedly on its own thread, started at the end of
     * connect and stopped in dispose.
     */
    private final ExtendedThread monitorDatabaseConnectionsThread = ThreadUtils.newThread(this::monitorDatabaseConnectionsRunnable, "_monitorDatabaseConnections");
    /**
     * Period of 15 minutes; checkWorkflowTermination uses it to flush the extended task run expiry
     * time to the database at most once per period, and runTask resets it for each run.
     */
    private final Scheduler flushTaskRunExpiryTimeScheduler = new Scheduler(15 * 60_000L);


    /**
     * Null until connect creates it; onError and the monitor thread test for null before using it.
     */
    private volatile ExtendedDataSource dataSource = null;

    /**
     * Last modification time this process wrote to the running file. Zero is a sentinel meaning
     * "heartbeat stopped": touchRunningFile, doHeartbeat and the status update methods return
     * early, and the commit and query listeners stop checking. It is set to zero on a failed
     * touch, on a stalled query or commit in the main thread, or when the heartbeat callback
     * reports zero.
     */
    private volatile long fssRunningFileModificationTime = fssRunningFile.lastModified();
    /**
     * Measures the time since the last successful touch; listeners, the shutdown hook and the
     * monitor thread compare it against 20 seconds, one minute, 3 minutes and 4 minutes.
     */
    private volatile ElapsedTime fssRunningFileLastTouchElapsedTime = ElapsedTime.start();

    private volatile FssGroupsTable fssGroupsTable = null;
    private volatile ForecastingShellsTable forecastingShellsTable = null;
    private volatile FssStatusTable fssStatusTable = null;
    private volatile FssResourcesTable fssResourcesTable = null;
    private volatile TasksTable tasksTable = null;
    private volatile TaskRunsTable taskRunsTable = null;
    private volatile BaseBuildFileSetsTable baseBuildFileSetsTable = null;
    private volatile BaseBuildFilesTable baseBuildFilesTable = null;
    private volatile ConfigRevisionSetsTable configRevisionSetsTable = null;
    private volatile MasterControllersTable masterControllersTable = null;
    /**
     * Created in initTables together with the other tables; read only by isCmPatchChanged.
     */
    private CmConfigFilesTable cmConfigFilesTable = null;
    private volatile LogFileSnapshotUploader logFileSnapshotUploader = null;
    private volatile LogEntriesTableLogAppender logEntriesTableLogAppender = null;

    /**
     * Mirror of this FSS's row in the status table, first filled by the callbacks passed to
     * addFssDescriptorIfAbsent in connect and later only through updateStatusCallback.
     */
    private volatile FssStatus status = null;
    private volatile long statusTransitionTime = Long.MIN_VALUE;
    private volatile FssDescriptor fssDescriptor = null;
    private volatile DataStore dataStore = null;
    /**
     * Task run descriptor, task runs table row id, workflow descriptor and executing thread of the
     * current run. Set in runTask after validation and cleared in its finally block. Other threads
     * copy the field to a local before reading it, since it can become null at any time.
     */
    private volatile QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = null;
    /**
     * Cleared when listening starts and set just before a command is executed; onError then leaves
     * the status unchanged and skips the error files when the database can still log the error.
     */
    private volatile boolean anyCommandSuccessfullyExecuted = false;
    private volatile boolean shutdownHookInvoked = false;

    private volatile RootConfig rootConfig = null;
    private volatile RegionConfig regionConfig = null;
    /**
     * INFINITE except while initRegionConfig unmarshals, when it is a 30 minute timeout;
     * doHeartbeat dumps all threads and throws once it has expired.
     */
    private volatile Timeout regionConfigUnmarshallTimeout = Timeout.INFINITE;
    private volatile ClientConfigComplexType clientConfigComplexType = null;
    /**
     * Passed into and returned from FssUtils.doHeartbeatWhenNeeded on each heartbeat; it starts
     * expired so the first heartbeat call is not skipped by it.
     */
    private volatile Timeout heartBeatValidTimeout = Timeout.EXPIRED;
    private volatile long lastHeartBeat = Long.MIN_VALUE;
    private volatile McDescriptor mc = null;
    /**
     * Only set when a launcher is used and no root config jar was found; otherwise
     * isCmPatchChanged reports no change.
     */
    private File cmPatch = null;
    /**
     * Last list of available builds seen by isBaseBuildChanged; the best build is only recomputed
     * when a newly read list differs from it.
     */
    private volatile BaseBuild[] availableBuilds = null;

    /**
     * This flag and releaseSlotsOnExit are read in start's finally block after dispose, to delete
     * the awake file and release the host slots.
     */
    private volatile boolean deleteAwakeFileOnExit = false;
    private volatile boolean releaseSlotsOnExit = false;
    /**
     * Free heap measured before the first workflow; zero means not yet measured, and the
     * memory-loss check returns false until it is set.
     */
    private volatile long initialAvailableMemoryForWorkflow = 0;
    /**
     * Set when a run was terminated or its temp files could not be removed;
     * isRestartRequiredAfterRun then forces a restart.
     */
    private volatile boolean restartRequired = false;
    /**
     * Reason written to the task runs table when a run is marked terminated; runTask falls back to
     * the current status text when this is null.
     */
    private volatile String workflowTerminationReason = null;

    static {
        // Runs once at class load, before main. These properties must be in place before libraries
        // that read them start up, which is why the logger is only created at the end.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        // An explicit useSystemProxies setting from the command line is left alone; only a missing
        // one defaults to true.
        if (System.getProperty("java.net.useSystemProxies") == null) System.setProperty("java.net.useSystemProxies", "true");
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        if (System.getProperty("os.name").startsWith("Linux")) System.setProperty("java.security.egd", "file:/dev/./urandom");
        // Sets the JVM-wide default time zone to GMT, so every default-zone date formatting in
        // this process uses GMT.
        TimeZone.setDefault(TimeZoneUtils.GMT);
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
        // Logger is created after the system properties are set
        log = LogManager.getLogger();
    }

    /**
     * Entry point started by a launcher or a container. It validates the launch (no arguments,
     * region home, JVM start time, old instance), writes the pid, opens log files and calls start.
     * Any failure other than an Interruption is written to the error and unlogged-error files,
     * because the database log may not exist yet.
     */
    public static void main(String[] args) {
        SystemUtils.forceTimeHighResolution();
        ThreadUtils.registerThread();

        // Any argument is rejected; all settings come from system properties and the environment.
        if (args.length != 0) {
            log.error("Arguments are not allowed for forecasting shell");
            SystemUtils.exit(1);
            return;
        }

        // Get process handle as soon as possible to be as close as possible to the real start
        ProcessHandle launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();

        // region.home is required. Without a launcher the directory is created here. On failure
        // only release mode exits with status 1; in other modes main just returns.
        File regionHomeDir;
        try {
            regionHomeDir = new File(SystemUtils.getRequiredSystemProperty("region.home")).getAbsoluteFile();
            if (launcherProcessHandle == null) FileUtils.ensureDirExists(regionHomeDir);
        } catch (Exception e) {
            log.error(e);
            if (SystemUtils.isReleaseMode(ForecastingShell.class)) SystemUtils.exit(1);
            return;
        }

        try {
            // The manifest comes from the patch jar when one is loaded, otherwise from the main
            // jar in the loaded bin dir; FastLayout adds application info to log lines.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
            FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(null, null, null));

            File fssRunningFile = FssFileUtils.getFssRunningFile(regionHomeDir);
            // Three start kinds are logged: no launcher means a container start, an unpatched JVM
            // means a boot start from the launcher, and otherwise this is a restart with a patch.
            if (launcherProcessHandle == null) {
                assert SystemUtils.isPatched() || !SystemUtils.isReleaseMode(ForecastingShell.class);
                log.info("Start container %s (%s)", BaseBuildUtils.getVersionInfo(), TimeSpan.formatTimeSpanLazy(getUptime()));
            } else if (SystemUtils.isUnpatched()) {
                log.info("Boot from %s %s (%s)", App.getManifest(), BaseBuildUtils.getBootBinDir(), TimeSpan.formatTimeSpanLazy(getUptime()));
            } else {
                log.info("Restarted (%s)", TimeSpan.formatTimeSpanLazy(getUptime()));
                int baseBuildNumber = BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir());
                // An older boot build only produces an error log line; startup continues.
                if (baseBuildNumber < 82652)
                    log.error("Unsupported boot build detected. Please use a boot build from Mar 20 or newer, current boot build %s #%s, ", BaseBuildUtils.getBootBinDir(), baseBuildNumber);
            }

            long lastModified = fssRunningFile.lastModified();

            // Exit when the running file no longer exists and a launcher is used
            if (lastModified == 0 && launcherProcessHandle != null) {
                SystemUtils.exit(0);
                return;
            }

            // A JVM that needed more than 4 minutes to reach this point is treated as a failure;
            // the exception is written to the error files by the catch below.
            if (getUptime() > 4 * 60_000L)
                throw new Exception(String.format("Launching java jvm took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // With a launcher, an old instance using the same running file is killed. If one was
            // killed and the running file's modification time differs from the value read above,
            // this process exits quietly with status 0.
            if (launcherProcessHandle != null && LauncherUtils.killOldInstance(fssRunningFile)
                    && lastModified != fssRunningFile.lastModified()) {
                SystemUtils.exit(0);
                return;
            }

            // Same 4 minute limit, now including the time spent killing the old instance, but
            // skipped under unit tests.
            if (getUptime() > 4 * 60_000L && !SystemUtils.isUnitTestRunning())
                throw new Exception(String.format("Launching java jvm took and killing old instance took %s", TimeSpan.formatTimeSpanLazy(getUptime())));

            // The pid is written before logging is set up; until initLogging runs, log output goes
            // to the console set up in the static initializer.
            LauncherUtils.writePid(fssRunningFile);
            initLogging(regionHomeDir);
            logAndDeleteJvmErrorFiles(regionHomeDir);

            FewsUtils.excludeLoggingForCertainThirdPartyClasses();
            start(regionHomeDir);
            // Outside release mode main simply returns, so a test harness keeps its JVM.
            if (SystemUtils.isReleaseMode(ForecastingShell.class)) SystemUtils.exit(0);

        } catch (ThreadDeath e) {
            throw e;
        } catch (Interruption interruption) {
            if (SystemUtils.isReleaseMode(ForecastingShell.class)) SystemUtils.exit(0);
        } catch (Throwable e) {
            log.error(e);
            ExceptionUtils.logOnError(() -> {
                FileUtils.writeText(FssFileUtils.getErrorFile(regionHomeDir), ExceptionUtils.getMessage(e));
                FileUtils.writeText(FssFileUtils.getUnloggedErrorFile(regionHomeDir), ExceptionUtils.getMessage(e));
            });
            if (SystemUtils.isReleaseMode(ForecastingShell.class)) SystemUtils.exit(1);
        }
    }

    /**
     * Milliseconds since the process start instant. When the start instant is unknown, EPOCH is
     * used, so the result equals the current time in milliseconds and exceeds every uptime limit
     * used here (4 minutes, one day).
     */
    private static long getUptime() {
        return System.currentTimeMillis() - SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
    }

    /**
     * Logs and removes JVM error files from two places: the region home, and the parent directory
     * of the region home.
     */
    private static void logAndDeleteJvmErrorFiles(File regionHomeDir) {
        // Write jvm error created due to a failure to start fews
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHomeDir, "jvm-error.txt"));

        // Write jvm error created due to a crash
        File jvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt");
        // The crash file in the parent directory is first renamed and only processed when the
        // rename succeeds; when several region homes share that parent, only the process whose
        // rename succeeds logs it.
        File renamedJvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt.renamed");
        if (!jvmErrorFile.renameTo(renamedJvmErrorFile)) return;
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, renamedJvmErrorFile);
    }

    /**
     * Reads the log file count and debug flag from the client config before log files exist.
     * Defaults are 5 files and no debug. Parse failures are only logged at debug level and the
     * defaults are kept.
     */
    private static void initLogging(File regionHomeDir) {
        // Get debug and number of files from the client config before creating the log files
        AtomicInteger logCount = new AtomicInteger(5);
        AtomicBoolean debugEnabled = new AtomicBoolean(false);
        try {
            FssEnv env = FssEnv.getEnv(FssEnv.getFssEnv(), Integer.parseInt(regionHomeDir.getName()));
            RootConfigUtils.tryParseLogConfig(new File(regionHomeDir, env.getClientConfigFileName()), logCount::set, debugEnabled::set);
        } catch (Exception e) {
            log.debug(e);
        }
        if (debugEnabled.get()) LogUtils.setRootLevel(Level.DEBUG);

        boolean consoleEnabled = LauncherUtils.getLauncherProcessHandle() == null;
        // At least 2 log files are kept, for example a configured count of 1 becomes 2; console
        // output is only enabled when no launcher is present.
        LogUtils.init(new File(regionHomeDir, "log.txt"), Math.max(2, logCount.get()), false, consoleEnabled);
    }

    /**
     * Builds the shell, runs it, and maps each way run can end to a status and an exit. Only a
     * RestartInterruption leads to a new JVM through launchNewInstance. The process always ends
     * inside the finally blocks with SystemUtils.exit.
     */
    private static void start(File regionHomeDir) throws Exception {
        // Bin dir validation and class path fixing only happen in release mode outside unit tests.
        if (!SystemUtils.isUnitTestRunning() && SystemUtils.isReleaseMode(ForecastingShell.class)) {
            FewsBinDirValidator validator = new FewsBinDirValidator();
            validator.validate();
            validator.fixClassPath();
        }

        ForecastingShell shell = new ForecastingShell();

        RestartInterruption interruption = null;
        try {
            try {
                try {
                    shell.run();
                } catch (ExitInterruption ignored) {
                    // Continue with shut down
                } catch (MaintenanceModeDetected e) {
                    // Maintenance mode reuses getRebootInterruption. With a launcher this is a
                    // RestartInterruption that is relaunched. In container mode it creates the
                    // restart-container file and returns an ExitInterruption, so interruption
                    // stays null.
                    Interruption rebootInterruption = shell.getRebootInterruption();
                    interruption = rebootInterruption instanceof RestartInterruption ? (RestartInterruption) rebootInterruption : null;
                    shell.forceUpdateStatus(FssStatus.MAINTENANCE_MODE_DETECTED);
                } catch (RestartInterruption ignored) {
                    interruption = ignored;
                } catch (Interruption ignored) {
                    // Any other Interruption is treated as the shell being killed: the status is
                    // forced to FSS_KILLED and logs are uploaded in the background.
                    shell.forceUpdateStatus(FssStatus.FSS_KILLED);
                    shell.uploadLogsInBackground();
                }
            } catch (ThreadDeath e) {
                shell.onError(e);
                throw e;
            } catch (Throwable e) {
                shell.onError(e);
            }
        } finally {
            // Dispose runs before anything else in the exit path, so the database and data store
            // are closed before a new instance is launched.
            try {
                shell.dispose();
            } finally {
                try {
                    if (shell.deleteAwakeFileOnExit) FileUtils.deleteIfExists(shell.awakeFile);
                    if (interruption != null) {
                        // The running file is touched before relaunching, because a new
                        // launcher-started instance exits at once when the running file is
                        // missing. For the same reason it is only deleted below when no relaunch
                        // happens.
                        FileUtils.touchFile(shell.fssRunningFile);
                        launchNewInstance(regionHomeDir, interruption, shell.envBackup);
                    }
                } catch (Exception e) {
                    log.error(e);
                } finally {
                    if (shell.releaseSlotsOnExit) ExceptionUtils.logOnError(() -> shell.slots.releaseSlots(regionHomeDir));
                    if (interruption == null) ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(shell.fssRunningFile));

                    // In container mode, a restart-container file turns the exit status into 1
                    // instead of 0, after the file is removed. The semaphore is released before
                    // each exit so a waiting shutdown hook can finish.
                    if (shell.launcherProcessHandle == null && shell.restartContainerFile.exists()) {
                        ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(shell.restartContainerFile));
                        shell.mainThreadStoppedSemaphore.release();
                        SystemUtils.exit(1);
                    }
                    shell.mainThreadStoppedSemaphore.release();
                    // Stop container
                    SystemUtils.exit(0);
                }
            }
        }
    }

    /**
     * Puts this FSS to sleep and always ends with an interruption. Awakened by another FSS, it
     * reports a sleeping status with its available slots; otherwise it reports
     * REBOOTING_FSS_TO_SLEEP. With a shared launcher and another FSS as waker it exits; otherwise
     * it reboots.
     */
    private void gotoSleep(boolean releaseSlots) throws Exception {
        assert Thread.currentThread() == mainThread;
        if (releaseSlots) releaseSlotsOnExit = true;
        updateStatus(fssEnv.isAwakenedByOther() ? FssStatus.getSleeping(slots.getAvailableSlots(fssEnv)) : FssStatus.REBOOTING_FSS_TO_SLEEP);
        deleteAwakeFileOnExit = true;

        // Stop when awakened by another fss with a shared launcher, otherwise reboot
        if (launcherProcessHandle != null && sharedLauncher && fssEnv.isAwakenedByOther()) {
            log.info(FssUtils.getSuspendMessage(homeDir, fssDescriptor));
            throw new ExitInterruption();
        } else throw getRebootInterruption();
    }

    /**
     * Startup sequence on the main thread. An unpatched boot JVM only gets as far as downloading
     * the root config and base build, which always throws a RestartInterruption or an exception. A
     * patched or container JVM continues to the data store, index files, region config and the
     * command loop.
     */
    private void run() throws Exception {
        // Check and reboot with patched base build if required
        assert Thread.currentThread() == mainThread;
        // A launcher that already died means nothing will supervise this process, so it exits
        // before doing any work.
        if (launcherProcessHandle != null && !launcherProcessHandle.isAlive()) throw new ExitInterruption();
        FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(dataSource, dataStore, getRegionName()));

        init();
        ensureSleepingWhenLaunchedForTheFirstTime();
        startFssWakeUpMonitors();

        // In the boot path downloadBaseBuild throws on every branch, so the assert after it can
        // only be reached if that changes.
        if (SystemUtils.isUnpatched()) {
            assert launcherProcessHandle != null;
            ensureNotSleepingAndAwakenByOtherFss();
            waitWhileSleeping();
            cleanup();
            connect();
            checkDiskspace();
            downloadRootConfig();
            downloadBaseBuild();
            assert false : "Interruption should be thrown before this point";
        }

        LauncherUtils.validateLoadedPatch();
        // With a launcher, the boot instance already waited for the wake-up call before restarting
        // into this patched JVM; in container mode there is no boot instance, so the wait happens
        // here.
        if (launcherProcessHandle == null) waitWhileSleeping();
        if (launcherProcessHandle != null) {
            ExceptionUtils.ignore(this::deletePendingDeletionBaseBuildsForOldBootBuild);
        }

        connect();
        // Container mode has no boot JVM, so the root config is downloaded here instead.
        if (launcherProcessHandle == null) downloadRootConfig();
        checkPatch();
        checkHeapSize();
        checkDiskspace();

        initRootConfig();
        initDataStore();
        waitForIndexFilesAvailableOrLockAcquired();

        // The status set by waitForIndexFilesAvailableOrLockAcquired decides the branch: this FSS
        // either builds and uploads the snapshot, or downloads one when the unzipped local
        // snapshot is not valid.
        boolean uploadingIndexFiles = status.isUploadingIndexFiles();
        // Upload index files before the potentially expensive region config import
        if (uploadingIndexFiles) uploadIndexFiles();
        else if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) downloadIndexFiles();

        downloadAutoExportedModuleDataSets();
        initRegionConfig();
        initialRefreshDataStore(uploadingIndexFiles);
        startListening();
    }

    /**
     * Only boot builds up to the build number in the check clean pending deletions here. It is
     * skipped when nothing is pending or when the baseBuild lock file was modified within the last
     * minute; a missing lock file has modification time 0, so it does not block. run calls this
     * through ExceptionUtils.ignore, so failures do not stop startup.
     */
    private void deletePendingDeletionBaseBuildsForOldBootBuild() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (BaseBuildUtils.getBaseBuildManifest(BaseBuildUtils.getBootBinDir()).getBuildNumber() > 102742)
            return;
        File[] files = new File(localBaseBuildRepositoryDir, "pendingDeletions").listFiles();
        if (files == null) return;
        if (files.length == 0) return;
        File baseBuildLock = new File(hostLockDir, "baseBuild");
        // wait until base build download is finished
        if (System.currentTimeMillis() - baseBuildLock.lastModified() <= 60_000L) return;
        File lock = createLock("baseBuild");
        try {
            BaseBuildUtils.deletePendingDeletions(localBaseBuildRepositoryDir);
        } finally {
            FileUtils.delete(lock);
        }
    }

    /**
     * Only acts when the firstLaunch property is "true". A fresh launcher makes this FSS start
     * asleep: if it is awake or still holds slots, it marks the awake file and slots for cleanup
     * on exit and then exits or reboots.
     */
    private void ensureSleepingWhenLaunchedForTheFirstTime() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (!"true".equals(SystemUtils.getProperty("firstLaunch"))) return;
        assert launcherProcessHandle != null;
        log.info("New FSS Launcher started with PID %s", launcherProcessHandle);

        // Exit if fss is already sleeping and slots are already released
        if (!awakeFile.exists() && slots.getClaimedCount(fssEnv) == 0) return;

        deleteAwakeFileOnExit = true;
        releaseSlotsOnExit = true;
        if (fssEnv.isAwakenedByOther()) throw new ExitInterruption();
        throw getRebootInterruption();
    }

    /**
     * Exits only when all four conditions hold: not awake, awakened by another FSS, launched by a
     * launcher, and that launcher is shared. In that case the waking FSS is responsible for
     * restarting it.
     */
    private void ensureNotSleepingAndAwakenByOtherFss() {
        assert Thread.currentThread() == mainThread;
        if (awakeFile.exists()) return;
        if (!fssEnv.isAwakenedByOther()) return;
        if (launcherProcessHandle == null) return;
        if (!sharedLauncher) return;
        log.error("Exit forecasting shell (index=%d). This forecasting shell is sleeping and awaken by another fss at this host (index = %d)", fssEnv.getFssIndex(), fssEnv.getAwakenedBy());
        throw new ExitInterruption();
    }

    /**
     * Called at startup and once a minute from the background refresh thread. It throws when at
     * most 1073741824 bytes (one GiB) are usable in the region home.
     */
    private void checkDiskspace() throws Exception {
        long usableSpace = regionHome.getUsableSpace();
        if (usableSpace < 0) return; // unknown
        if (usableSpace > 1073741824L) return;
        throw new Exception(String.format("At least one GB of free disk space should be available in %s", regionHome));
    }

    /**
     * Up to 300 attempts of about one second each, roughly five minutes plus work time. Each
     * attempt returns when a recent compatible snapshot exists or when this FSS wins the right to
     * create one. Otherwise it reports WAIT_FOR_INDEX_FILES, keeps the heartbeat going and reboots
     * on a build, patch or config change. After the last attempt it reboots.
     */
    private void waitForIndexFilesAvailableOrLockAcquired() throws Exception {
        assert Thread.currentThread() == mainThread;

        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        for (int attempt = 0; attempt < 300; attempt++) {
            dataSource.refreshTableModificationTimesNow();
            if (isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested()) return;
            if (indexFilesSnapshots.tryStartCreateSnapshot()) {
                // A full rebuild is chosen when one was requested or when no compatible snapshot
                // exists at all (creation time Long.MIN_VALUE); otherwise the existing files are
                // compacted and uploaded.
                updateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ? FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES : FssStatus.COMPACTING_AND_UPLOADING_INDEX_FILES);
                return;
            }
            if (attempt == 0) log.info("Other FSS already started to create index files. Wait for indexing to finish");
            updateStatus(FssStatus.WAIT_FOR_INDEX_FILES);

            ensureLauncherAlive();
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
            if (isBuildOrCmPatchOrConfigChanged()) {
                if (isConfigChanged()) log.info("New configuration detected");
                if (isBaseBuildChanged()) log.info("New base build detected");
                updateStatus(getRebootStatus());
                throw getRebootInterruption();
            }
            ThreadUtils.sleep(1000);
        }

        log.info("Restart FSS after waiting for five minutes for other FSS to finish creating index files");
        updateStatus(getRebootStatus());
        throw getRebootInterruption();
    }

    /**
     * Returns, rather than throws, the interruption that restarts this FSS. In container mode it
     * creates the restart-container file, which makes start exit with status 1. With a launcher it
     * restarts the unpatched boot bin dir with a 256 MiB heap, which repeats the root config and
     * base-build selection.
     */
    private Interruption getRebootInterruption() throws Exception {
        if (launcherProcessHandle == null) {
            FileUtils.createFileIfAbsent(restartContainerFile);
            updateStatus(FssStatus.RESTARTING_CONTAINER);
            return new ExitInterruption();
        }
        return new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
    }

    /**
     * One-time process setup on the main thread. The running file is touched first, because later
     * steps can take a while and the launcher checks the file.
     */
    private void init() throws Exception {
        assert Thread.currentThread() == mainThread;
        // Mask database environment variables
        CollectionUtils.forEachWhere(envBackup.keySet(), key -> key.startsWith("FEWS_") && key.contains("_DATABASE_"),
                key -> SystemUtils.setenv(key, "*************"));
        touchRunningFile();

        // A stale shutdown file only blocks a container start; with a launcher it is left in place
        // here.
        if (launcherProcessHandle == null) FileUtils.deleteIfExists(shutdownFile);
        SystemUtils.addShutdownHook(this::shutdownHook);

        // The temp dir is cleaned before it becomes the current directory, so relative paths used
        // later resolve inside a clean session directory.
        SystemUtils.initTempDir(tempDir);
        cleanTempDir();
        SystemUtils.setCurrentDirectory(tempDir);

        // Cache/index files will be stored in this dir
        System.setProperty("nj22.cache", tempDir + "/.unidata/cache");
        System.setProperty("nj22.cachePolicy", "true");
        // The cache properties must be set before DiskCache2.getDefault is called, since the
        // default cache is created from them.
        DiskCache2 cache = DiskCache2.getDefault();
        cache.setAlwaysUseCache(true);
        GribIndexCache.setDiskCache2(cache);

        BaseBuildUtils.validateLibraryPath();
    }

    /**
     * Cleaning can take long, so it runs on a helper thread while the main thread's progress
     * callback keeps the running file touched.
     */
    private void cleanTempDir() throws Exception {
        assert Thread.currentThread() == mainThread;
        ThreadUtils.runInNewThreadAndWait("clean temp dir", () -> TempDirUtils.cleanTempDir(tempDir, false),
                elapsedTime -> touchRunningFileWhenNeeded());
    }

    /**
     * Only runs when the cleanup file exists, which the PENDING_CLEAN_REGION_HOME command creates
     * before a reboot. Root entries accepted by isCleanupRootFileOrDirAllowed are deleted,
     * including the cleanup file itself. The index and cache dirs are emptied but kept, and other
     * entries in temp are removed except the session dir. Each deletion failure is only logged.
     */
    private void cleanup() {
        assert Thread.currentThread() == mainThread;

        if (!cleanupFile.exists()) return;
        log.info("Cleanup region home %s after request by MC", regionHome);
        File[] files = regionHome.listFiles(this::isCleanupRootFileOrDirAllowed);
        assert files != null;
        for (File file : files) {
            ExceptionUtils.logOnError(() -> FileUtils.delete(file));
        }
        assert !cleanupFile.exists();
        ExceptionUtils.logOnError(() -> FileUtils.cleanDir(indexDir));
        ExceptionUtils.logOnError(() -> FileUtils.cleanDir(cacheDir));

        File[] tempFiles = new File(regionHome, "temp").listFiles(file ->
                !file.equals(indexDir) && !file.equals(cacheDir) && !file.equals(tempDir));
        assert tempFiles != null;
        for (File file : tempFiles) {
            ExceptionUtils.logOnError(() -> FileUtils.delete(file));
        }
    }

    /**
     * Protects control files that tie this region home to its launcher, MC and status, plus the
     * temp dir and every entry whose name starts with "log", such as the log files.
     */
    private boolean isCleanupRootFileOrDirAllowed(File file) {
        if (file.equals(fssRunningFile)) return false;
        if (file.equals(launcherRunningFile)) return false;
        if (file.equals(awakeFile)) return false;
        if (file.equals(shutdownFile)) return false;
        if (file.equals(restartContainerFile)) return false;
        if (file.equals(errorFile)) return false;
        if (file.equals(unloggedErrorFile)) return false;
        if (file.equals(fssIdFile)) return false;
        if (file.equals(mcIdFile)) return false;
        if (file.equals(new File(regionHome, "temp"))) return false;
        return !file.getName().startsWith("log");
    }

    private void startFssWakeUpMonitors() {
        assert Thread.currentThread() == mainThread;
        ObjectArrayUtils.forEach(fssWakeUpMonitors, FssWakeUpMonitor::start);
    }

    /**
     * Polls until the awake file appears. Each pass sleeps twice, at 100 ms each for about the
     * first 600 passes (roughly two minutes) and then at one second each. The wait ends early by
     * interruption on a restart request from a monitor, a fatal monitor error, uptime over a day,
     * a local SIGTERM in container mode, a shutdown file or a restart-container file.
     */
    private void waitWhileSleeping() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (awakeFile.exists()) return;
        log.info("FSS at %s is waiting for wake-up call", regionHome);

        // The monitor that watches this FSS itself; it may be null only in container mode or
        // without a shared launcher.
        FssWakeUpMonitor first = ObjectArrayUtils.getFirst(fssWakeUpMonitors, monitor -> monitor.contains(fssEnv));
        assert first != null || launcherProcessHandle == null || !sharedLauncher;

        long sleepMillis = 100;
        for (long i = 0; !awakeFile.exists(); ) {
            ThreadUtils.sleep(sleepMillis);
            if (sleepMillis == 100 && i++ > 600) sleepMillis = 1000;
            ensureLauncherAlive();
            if (ObjectArrayUtils.anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss))
                throw getRebootInterruption();
            if (first != null && first.getFatalException() != null)
                ExceptionUtils.rethrowException(first.getFatalException());
            if (getUptime() > 86400000L) {
                log.info("Restart FSS because it is running for more than a day");
                throw getRebootInterruption();
            }
            if (launcherProcessHandle == null && shutdownHookInvoked) throw new ExitInterruption();
            if (shutdownFile.exists()) throw new ExitInterruption();
            if (restartContainerFile.exists()) throw new ExitInterruption();
            // When this FSS's own monitor has died, the running file is no longer touched while
            // sleeping.
            if (first == null || first.isAlive()) touchRunningFileWhenNeeded();
            ThreadUtils.sleep(sleepMillis);
        }
    }

    /**
     * Blocks while the database reports maintenance mode, with the same double sleep per pass as
     * waitWhileSleeping, but switching to 60 seconds per sleep after about 600 passes. The error
     * file reports the wait meanwhile and is removed once maintenance ends.
     */
    private void waitWhileMaintenanceMode() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (!FewsSqlUtils.isMaintenanceMode(dataSource)) return;
        log.info("FSS at %s is waiting for maintenance mode to end", regionHome);
        FileUtils.writeText(FssFileUtils.getErrorFile(regionHome), "Wait for maintenance mode");

        long sleepMillis = 100;
        for (long i = 0; FewsSqlUtils.isMaintenanceMode(dataSource); ) {
            ThreadUtils.sleep(sleepMillis);
            if (sleepMillis == 100 && i++ > 600) sleepMillis = 60_000;
            ensureLauncherAlive();
            if (launcherProcessHandle == null && shutdownHookInvoked) throw new ExitInterruption();
            if (shutdownFile.exists()) throw new ExitInterruption();
            if (restartContainerFile.exists()) throw new ExitInterruption();
            touchRunningFileWhenNeeded();
            ThreadUtils.sleep(sleepMillis);
        }
        ((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
        FileUtils.deleteIfExists(errorFile);
    }

    /**
     * Needs mc and fssDescriptor from connect, and the configRevision and otherRootConfigFileNames
     * properties set by downloadRootConfig or passed on at relaunch. It throws when
     * global.properties is missing or GlobalProperties reports an error.
     */
    private void initRootConfig() throws Exception {
        assert Thread.currentThread() == mainThread;
        initDeprecated();

        String[] otherFileNames = TextUtils.split(System.getProperty("otherRootConfigFileNames"), ';');
        File globalProperties = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherFileNames, regionHome, "global.properties");
        if (globalProperties != null && globalProperties.exists()) {
            File jarFile = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherFileNames, regionHome, ".jar");
            // The CM patch is only tracked when a launcher is used and no jar was found among the
            // root config files; it is then expected at patch.jar in the region home.
            cmPatch = launcherProcessHandle != null && jarFile == null ? new File(regionHome, "patch.jar") : null;

            GlobalProperties.init(globalProperties, regionHome, mc, fssDescriptor);
            Log4jToLogEntryConverter.initDefaultExpiryTimes();
            if (GlobalProperties.isError()) throw new Exception(String.format("Corrupt %s", globalProperties));

            HashMap<String, String> envMap = new HashMap<>(SystemUtils.getenv());
            // REGION_HOME is offered to the client config's environment placeholders without
            // overriding a real environment value of the same name.
            envMap.putIfAbsent("REGION_HOME", regionHome.getPath());
            clientConfigComplexType = CastorUtils.unmarshal(new File(clientConfigFile.toString()), ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(envMap));
            ClientConfigUtils.initEventLogAppender(clientConfigComplexType);
            LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
            ClientConfigUtils.initProxyAutoConfigScript(clientConfigComplexType, clientConfigFile);

            File truststoreFile = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherFileNames, regionHome, ".truststore");
            File keystoreFile = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherFileNames, regionHome, ".keystore");
            // The trust store is re-initialized only when a truststore or keystore file is
            // configured; connect has already initialized it without files.
            if (truststoreFile != null || keystoreFile != null) TrustStoreHandler.init(truststoreFile, keystoreFile);
            MessageResourceBundle.initLocale(false);
        } else throw new Exception("Global properties not found");
    }

    /**
     * Refreshes auto-exported module data sets from the client config, doing nothing when none are
     * configured. The host-wide "moduleDataSets" lock serializes this across the FSSs on the host,
     * and the lock file is touched during the work to show it is still active.
     */
    private void downloadAutoExportedModuleDataSets() throws Exception {
        assert Thread.currentThread() == mainThread;
        AutoExportModuleDataSetComplexType[] autoExportModuleDataSet = clientConfigComplexType.getAutoExportModuleDataSet();
        if (autoExportModuleDataSet == null || autoExportModuleDataSet.length == 0) return;
        File lock = createLock("moduleDataSets");
        try {
            updateStatus(FssStatus.UPDATING_MODULE_DATASETS);
            ThreadUtils.runInNewThreadAndWait("download module datasets", () -> new AutoExportedModuleDataSets(
                            autoExportModuleDataSet, dataStore.getConfig().getModuleDataSetFiles().getDefaults(),
                            regionHome, clientConfigFile).updateModuleDataSets(),
                    (elapsedTime) -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        FileUtils.touchFile(lock);
                    });
        } finally {
            FileUtils.delete(lock);
        }
    }

    /**
     * Opens the database and registers this FSS. The awake file is created first. Afterwards the
     * MC and descriptor are known, leftover running task runs are terminated, database logging is
     * set up and the monitor thread is started.
     */
    private void connect() throws Exception {
        assert Thread.currentThread() == mainThread;
        // Make trust store available immediately
        TrustStoreHandler.init(null, null);


        assert Thread.currentThread() == mainThread;
        mainThread.setPriority(7);
        SystemUtils.setPriorityProcess(SystemUtils.getCurrentProcessHandle(), 7);

        FileUtils.ensureFileExists(awakeFile);
        // Wake-up monitors are only kept when this FSS is responsible for waking up others.
        if (!fssEnv.isWakingUpOthers()) ObjectArrayUtils.forEach(fssWakeUpMonitors, ExceptionUtils::dispose);

        // A boot JVM only needs one connection; a patched JVM uses four.
        int connectionCount = SystemUtils.isUnpatched() ? 1 : 4;
        touchRunningFile();

        ElapsedTime openConnectionTime = ElapsedTime.start();
        dataSource = DataSourceCastorUtils.createDataSource(ClientType.FS.getName(), SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME,
                connectionCount, true, false, false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true,
                new FewsSqlPreprocessor(), null, ConfigFile.NONE, fssEnv.getUrlUserPassword(), false);
        // Queries taking 20 seconds or longer are logged.
        dataSource.setLogQueryMinimalExecutionMillis(20_000L);

        connectWithinFiveMinutesOrRestart();
        FewsSqlUtils.validateFewsSchema(dataSource);
        // Maintenance mode is waited out after the schema check and before any table is used.
        waitWhileMaintenanceMode();
        initTables();

        String mcId = FewsSqlUtils.getMcId(dataSource);
        if (mcId.equals("unknown"))
            throw new Exception(String.format("LocalMcId not set in central database %s", dataSource));
        mc = masterControllersTable.get(mcId);
        if (mc == null) throw new Exception(String.format("%s not found in MasterControllers table", mcId));

        log.info("%s connected in %s to %s ", dataSource, openConnectionTime, mc.getId());

        // The three callbacks copy the stored status, last heartbeat and transition time into the
        // fields. A status other than INITIALIZING afterwards means a previous instance left state
        // behind.
        fssDescriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fssEnv, mc, FssStatus.INITIALIZING,
                status1 -> status = status1, lastHeartBeat1 -> lastHeartBeat = lastHeartBeat1, statusTransitionTime1 -> statusTransitionTime = statusTransitionTime1);

        // Mark task runs still running at this forecasting shell as terminated
        if (status != FssStatus.INITIALIZING)
            ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), run -> taskRunsTable.markTaskRunTerminated(run, tasksTable.getTask(run.getTaskId()), 'R', "fss restarted"));
        // RUNNING as the leftover status means the previous process died during a workflow without
        // updating its status.
        if (status == FssStatus.RUNNING)
            log.error("Forecasting shell %s exited abruptly at %tc while running a workflow. Probably due a process exit in a dll/so library, a SIGKILL send by an external process or a JVM crash", fssDescriptor, lastHeartBeat);
        assert lastHeartBeat >= statusTransitionTime;

        // Main-thread SQL calls time out after 3 minutes; dispose removes this setting again.
        dataSource.setSqlTimeOutExceptionMillisForCurrentThread(3 * 60_000L);
        dataSource.addBeforeGetConnectionListener(this, this::beforeGetConnectionListener);
        dataSource.addBeforeCommitListener(this, this::beforeCommitListener);
        dataSource.addQueryFinishedListener(this, this::queryFinishedListener);
        assert awakeFile.exists();
        assert !errorFile.exists();

        updateStatus(FssStatus.INITIALIZING);
        logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, regionHome, fssDescriptor);
        // From here on log events also go to the database log table under this FSS's log task run
        // id.
        logEntriesTableLogAppender = LogUtils.addAppender(
                new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), fssDescriptor.getLogTaskRunId(),
                        new Log4jToLogEntryConverter()));

        // Transfer events logged before connection to the database
        RollingMemoryAppender appender = LogUtils.getAppender(RollingMemoryAppender.class);
        assert appender != null;
        ObjectArrayUtils.forEach(appender.toArray(), logEntriesTableLogAppender::append);

        parseUnloggedErrorFile();
        monitorDatabaseConnectionsThread.start();
    }

    /**
     * Only warns; for example a 2147483648 byte maximum heap is printed as 2048m, since 0x100000
     * is one MiB.
     */
    private static void checkHeapSize() {
        long totalPhysicalMemorySize = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
        long max = SystemUtils.getHeapMemoryUsage().getMax();
        if (max <= totalPhysicalMemorySize) return;
        log.warn("-Xmx%dm should be less than the available RAM %dm", max / 0x100000, totalPhysicalMemorySize / 0x100000);
    }

    /**
     * Compares the patch's database version with the schema; a mismatch is only logged, and
     * nothing is logged when the schema version cannot be read.
     */
    private void checkPatch() throws Exception {
        assert Thread.currentThread() == mainThread;
        String databaseVersion = App.getManifest().getDatabaseVersion();
        assert databaseVersion != null;
        if (new DbSchemaVersionChecker(dataSource).check(databaseVersion)) return;
        String schemaVersion = new VersionManagementTable(dataSource).getSchemaVersion();
        if (schemaVersion == null) return;
        log.warn("Database version %s of fss patch does not match with %s", databaseVersion, schemaVersion);
    }

    /**
     * Gives the main thread a heartbeat before each connection it takes; other threads are
     * ignored. Checked exceptions are wrapped because the listener cannot throw them.
     */
    private void beforeGetConnectionListener(Thread thread) {
        if (thread != mainThread) return;
        try {
            doHeartbeat();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Runs after each main-thread query. More than 3 minutes since the last touch stops the
     * heartbeat and fails the query's caller. More than 20 seconds only warns. Otherwise the
     * running file is touched. After the sentinel is zero, the listener does nothing.
     */
    private void queryFinishedListener(Thread thread) {
        if (thread != mainThread) return;
        if (fssRunningFileModificationTime == 0) return;
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 3 * 60_000L) {
            fssRunningFileModificationTime = 0;
            // Throw exception when query was slow or stalled
            throw new RuntimeException(String.format("Failed to update database fss heartbeat. Database query timed out after %s", fssRunningFileLastTouchElapsedTime));
        }
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 20_000)
            log.warn("Query in main thread took %s", fssRunningFileLastTouchElapsedTime);
        try {
            touchRunningFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same rule as queryFinishedListener, applied before each main-thread commit.
     */
    private void beforeCommitListener(Thread thread) {
        if (thread != mainThread) return;
        if (fssRunningFileModificationTime == 0) return;
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 3 * 60_000L) {
            fssRunningFileModificationTime = 0;
            // Throw exception when commit was slow or stalled
            throw new RuntimeException(String.format("Failed to update database fss heartbeat. Database commit in main thread timed out after %s", fssRunningFileLastTouchElapsedTime));
        }
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 20_000)
            log.warn("Database commit in main thread took %s", fssRunningFileLastTouchElapsedTime);
        try {
            touchRunningFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Retries testConnection every 10 seconds for up to 5 minutes or 300 attempts, whichever ends
     * first; with 10 second sleeps the timeout usually ends it after about 30 failures. Only the
     * first failure is logged and written to the error file. A single attempt lasting over 3
     * minutes is treated as an OS suspension and throws. When all attempts fail, the first reason
     * goes to the unlogged-error file and a reboot interruption is thrown.
     */
    private void connectWithinFiveMinutesOrRestart() throws Exception {
        assert Thread.currentThread() == mainThread;
        touchRunningFile();
        Timeout timeout = Timeout.start(5 * 60_000L);
        ElapsedTime elapsedTime = ElapsedTime.start();
        Exception reason = null;
        for (int i = 0; timeout.isTimeLeft() && i < 300; ) {
            ElapsedTime slope = ElapsedTime.start();
            try {
                dataSource.testConnection();
                if (slope.toMillis() > 3 * 60_000L)
                    throw new Exception(String.format("Forecasting shell is suspended by OS for %s", slope));
                log.info("Connection established in %s to %s", elapsedTime, dataSource);
                // A successful connection clears the error file left by earlier failed attempts.
                FileUtils.deleteIfExists(FssFileUtils.getErrorFile(regionHome));
                return;
            } catch (Exception e) { // Also note that ThreadDeath is NOT caught
                if (slope.toMillis() > 3 * 60_000L)
                    throw new Exception(String.format("Forecasting shell is suspended by OS for %s", slope));
                if (i == 0) {
                    log.error("Failed to connect to %s %s", dataSource, ExceptionUtils.getMessage(e));
                    reason = e;
                    FileUtils.writeText(FssFileUtils.getErrorFile(regionHome), ExceptionUtils.getMessage(e));
                }
                touchRunningFile();
                i++;
                ThreadUtils.sleep(10_000L);
            }
        }
        FileUtils.writeText(FssFileUtils.getUnloggedErrorFile(regionHome), ExceptionUtils.getMessage(reason));
        throw getRebootInterruption();
    }

    /**
     * An error saved to this file while the database was unreachable is logged now that database
     * logging works, then the file is deleted so it is reported only once.
     */
    private void parseUnloggedErrorFile() throws Exception {
        assert Thread.currentThread() == mainThread;
        File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
        if (!unloggedErrorFile.exists()) return;
        log.error("Error occurred at %tc could not be written to the database %s", unloggedErrorFile.lastModified(), FileUtils.readText(unloggedErrorFile));
        FileUtils.delete(unloggedErrorFile);
    }

    /**
     * All table wrappers share the single data source created in connect; they are replaced
     * whenever connect runs again.
     */
    private void initTables() {
        assert Thread.currentThread() == mainThread;
        fssGroupsTable = new FssGroupsTable(dataSource);
        forecastingShellsTable = new ForecastingShellsTable(dataSource);
        fssStatusTable = new FssStatusTable(dataSource);
        fssResourcesTable = new FssResourcesTable(dataSource);
        tasksTable = new TasksTable(dataSource);
        taskRunsTable = new TaskRunsTable(dataSource);
        configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
        masterControllersTable = new MasterControllersTable(dataSource);
        baseBuildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
        baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
        cmConfigFilesTable = new CmConfigFilesTable(dataSource);
    }

    /**
     * Downloads the root config in a helper thread and publishes its revision and extra root file
     * names as system properties for initRootConfig, initDataStore and launchNewInstance. In
     * container mode the patch must lie outside the region home, and configured JVM options or a
     * patch file only give warnings. With a launcher a missing patch is an error.
     */
    private void downloadRootConfig() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert launcherProcessHandle == null || SystemUtils.isUnpatched();

        // When no launcher, do not store patch in region home
        File patchJar = SystemUtils.getPatchJar();
        if (launcherProcessHandle == null && patchJar != null && patchJar.getCanonicalPath().startsWith(regionHome.getCanonicalPath()))
            throw new Exception(String.format("Patch should be located outside the region home dir when no launcher is used%n%s", patchJar));

        rootConfig = new RootConfig(dataSource, regionHome, fssEnv.getClientConfigFileName(), ClientType.FS, launcherProcessHandle != null);
        ThreadUtils.runInNewThreadAndWait("download root config", () -> {
            rootConfig.run();
            rootConfig.updateRootConfig();
        }, (elapsedTime) -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());

        // When no launcher, do not store patch and vm config in region home
        if (launcherProcessHandle == null) {
            if (rootConfig.isJvmOptionConfigured())
                log.warn("Config.Warn: Don't configure vm options in the client config when no launcher is used");
            if (rootConfig.getPatchFile() != null)
                log.warn("Config.Warn: Don't configure %s in the client config when no launcher is used", rootConfig.getPatchFile().getName());
        } else if (rootConfig.getPatchFile() == null)
            throw new Exception("Patch is missing in " + fssEnv.getClientConfigFileName());

        System.setProperty("configRevision", rootConfig.getRevisionId());
        System.setProperty("otherRootConfigFileNames", TextUtils.join(rootConfig.getOtherRootConfigFileNames(), ';'));
    }

    /**
     * Boot-JVM step that ends by throwing on every path. It restarts with a build from the local
     * repository when one matches. Otherwise, in release mode with a heap under 900 MiB (943718400
     * bytes), it first restarts the boot build with 1024 MiB. Otherwise it downloads under the
     * host "baseBuild" lock and restarts with the downloaded build.
     */
    private void downloadBaseBuild() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert launcherProcessHandle != null;
        assert SystemUtils.isUnpatched();

        BaseBuild build = ThreadUtils.invokeInNewThreadAndWait("search base build", this::findBestBuild,
                elapsedTime -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
        if (build == null) throw new Exception("No build found for patch " + rootConfig.getPatchManifest());

        // Use build found in repo
        if (build.getLocalDir() != null) {
            // Cleanup when not tried for more than an hour
            tryCleanupBaseBuildRepository(build);
            // Validate when not loaded
            if (!build.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir()))
                new FewsBinDirValidator(build.getLocalDir()).validate();
            // The chosen build is validated before the restart, unless it is the bin dir this JVM
            // already runs from.
            updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            throw new RestartInterruption(build.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        }

        // Reboot with more memory
        if (MemoryManager.HEAP_SIZE < 900 * 0x100000 && SystemUtils.isReleaseMode(ForecastingShell.class)) {
            updateStatus(FssStatus.REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"});
        }

        File lock = createLock("baseBuild");
        try {
            updateStatus(FssStatus.DOWNLOADING_BASE_BUILD);
            File buildDir = ThreadUtils.invokeInNewThreadAndWait("download base build", () -> {
                String name = build.getName();
                BaseBuildFile[] files = baseBuildFileSetsTable.geBaseBuildFiles(build.getGlobalRowId());
                File downloadedDir = new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir())
                        .downloadIfNeeded(files, name, baseBuildFilesTable, regionHome);
                // Other builds in the repository are cleaned up right after the download, while
                // the lock is still held.
                BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, downloadedDir, regionHome);
                return downloadedDir;
            }, (elapsedTime) -> {
                doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                FileUtils.touchFile(lock);
            });
            updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            new FewsBinDirValidator(buildDir).validate();
            throw new RestartInterruption(buildDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        } finally {
            FileUtils.delete(lock);
        }
    }

    /**
     * Skips cleanup while the baseBuild lock file was modified within the last hour. A missing
     * lock file has modification time 0 and so allows cleanup. The lock file is touched during the
     * work.
     */
    private void tryCleanupBaseBuildRepository(BaseBuild build) throws Exception {
        if (System.currentTimeMillis() - new File(hostLockDir, "baseBuild").lastModified() <= 3_600_000L)
            return;
        File lock = createLock("baseBuild");
        try {
            ThreadUtils.runInNewThreadAndWait("cleanup base build repository", () -> BaseBuildUtils.cleanupBaseBuildRepository(
                            localBaseBuildRepositoryDir, build.getLocalDir(), regionHome),
                    (elapsedTime) -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        FileUtils.touchFile(lock);
                    });
        } finally {
            FileUtils.delete(lock);
        }
    }

    /**
     * Searches the local repository and the builds listed in the database for the best match to
     * the patch manifest.
     */
    private BaseBuild findBestBuild() throws Exception {
        return BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), localBaseBuildRepositoryDir,
                baseBuildFileSetsTable.getAvailableBuilds(), true);
    }

    /**
     * initRootConfig calls this before initDataStore, so on the first startup the data store
     * passed here is still null.
     */
    private void initDeprecated() {
        //noinspection deprecation
        FewsInstance.setFssRegionDir(regionHome);
        //noinspection deprecation,deprecation
        FewsInstance.setDataStore(dataStore);
    }

    /**
     * Closes any previous data store and clears dataStore and regionConfig, so a second call
     * (retry, index file download, rebuild) starts from scratch. The new store is built in a
     * helper thread and refreshed to the revision in the configRevision property, which must
     * already be set. Callers run initRegionConfig again afterwards.
     */
    private void initDataStore() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert SystemUtils.isPatched() || launcherProcessHandle == null;
        ExceptionUtils.close(dataStore);
        if (!UserSettings.isInitialized()) UserSettings.initEmpty();

        dataStore = null;
        regionConfig = null;

        SystemUtils.load(EpsgGeoToolsGeoDatums.class);
        SystemUtils.load(JrcPoint.class);
        SystemUtils.load(KnmiRadarPoint.class);
        IconUtils.setSvgIconReader((inputStream, name) -> ExceptionUtils.uncheck(() -> new SvgIcon(inputStream, name)));

        CacheUtils.clearAll();

        updateStatus(FssStatus.INIT_DATA_STORE);
        ThreadUtils.runInNewThreadAndWait("initialize data store", () -> {
            File coldStatesDir = ClientConfigUtils.getColdStatesDir(clientConfigComplexType, clientConfigFile);
            File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfigComplexType, clientConfigFile);
            ExternalTables externalTables = ExternalTables.get(clientConfigComplexType, clientConfigFile, ClientType.FS.getName(), false);
            long timeSeriesByteCacheSize = ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType);
            dataStore = new DataStore(null, cacheDir, coldStatesDir, null, dataSource,
                    externalTables, indexDir, timeSeriesByteCacheSize, warmStatesDir);

            String configRevisionId = System.getProperty("configRevision");
            assert configRevisionId != null;
            dataStore.getConfig().refresh(configRevisionId);
        }, (elapsedTime) -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Connects the external archive to the time series blobs only when an archive is configured.
     */
    private void initExternalDataSourceHook() {
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        if (archive == Archive.NONE) return;
        OpenArchiveExternalDataSourceFactory factory = new OpenArchiveExternalDataSourceFactory(dataStore, regionConfig,
                new DefaultHttpHeadersProvider());
        ExternalDataSourceHook hook = new ExternalDataSourceHook(factory, archive.isSeamlessIntegrationIsOptional());
        dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(hook);
    }

    /**
     * Name used in log line application info: the client config title, otherwise the client config
     * file name without extension.
     */
    private String getRegionName() {
        if (clientConfigComplexType != null && clientConfigComplexType.getTitle() != null)
            return clientConfigComplexType.getTitle();
        if (clientConfigFile != null) return FileUtils.getNameWithoutExt(clientConfigFile.toString());
        return null;
    }

    /**
     * Requires a compatible snapshot on the server. It unzips the snapshot under the host-wide
     * "loadIndexFile" lock, touching the lock file while unzipping.
     */
    private void downloadIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert SystemUtils.isPatched() || launcherProcessHandle == null;

        assert dataStore != null;
        assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
        updateStatus(FssStatus.DOWNLOADING_INDEX_FILES);
        File lock = createLock("loadIndexFile");
        try {
            ThreadUtils.runInNewThreadAndWait("download index file snapshot", () -> dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot(),
                    elapsedTime -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        FileUtils.touchFile(lock);
                    });
        } finally {
            FileUtils.delete(lock);
        }
    }

    /**
     * Skipped when no compatible snapshot exists. On failure it logs, rebuilds the data store and
     * region config, and retries once with a freshly unzipped snapshot; a second failure
     * propagates.
     */
    private void initialRefreshDataStore(boolean uploadingIndexFiles) throws Exception {
        assert Thread.currentThread() == mainThread;
        assert SystemUtils.isPatched() || launcherProcessHandle == null;
        assert dataStore != null;

        if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE) return;

        updateStatus(FssStatus.INIT_DATA_STORE);
        try {
            initialRefreshDataStore(false, uploadingIndexFiles);
        } catch (Exception e) {
            log.error(e);
            log.info("Retry initial refresh datastore with latest index snapshots");
            initDataStore();
            initRegionConfig();
            initialRefreshDataStore(true, uploadingIndexFiles);
        }
    }

    /**
     * One helper-thread pass that refreshes runs and imports rating curves, lookup tables and
     * historical events from the region config. unzipSnapshot re-extracts the index snapshot
     * first; validateAmalgamate additionally validates import amalgamation for all workflows.
     */
    private void initialRefreshDataStore(boolean unzipSnapshot, boolean validateAmalgamate) throws Exception {
        assert Thread.currentThread() == mainThread;
        ThreadUtils.runInNewThreadAndWait("initial refresh data store", () -> {
            if (unzipSnapshot) dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();

            dataStore.getRuns().refresh(false);
            dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
            dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
            dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
            dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();

            if (validateAmalgamate)
                ImportAmalgamateValidator.run(dataStore, regionConfig.getWorkflowDescriptors());
        }, elapsedTime -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Unmarshals the region config. The "regionConfig" host lock is only taken when this FSS's
     * cache has no record of having loaded the active revision. Any error logged during
     * unmarshalling fails the step. The revision file is written only after success, so a failed
     * load takes the lock again next time.
     */
    private void initRegionConfig() throws Exception {
        assert Thread.currentThread() == mainThread;

        assert GlobalProperties.get("REGION_HOME") != null;
        System.setProperty("EPSG-HSQL.directory", cacheDir.getPath()); // to be set before EPSG-HSQL db startup
        regionConfig = null;
        CacheUtils.clearAll();

        // Lock while region config is loaded, unless already loaded before for the active revision
        File regionConfigRevisionFile = new File(cacheDir, "regionConfigRevision.txt");
        // Example: when regionConfigRevision.txt holds the active revision id, lock is null and no
        // host lock is taken.
        File lock = !regionConfigRevisionFile.exists() || !FileUtils.readText(regionConfigRevisionFile).equals(dataStore.getConfig().getActiveRevisionId()) ? createLock("regionConfig") : null;
        // doHeartbeat throws once this 30 minute timeout expires, so a hanging unmarshal ends the
        // startup instead of blocking forever.
        regionConfigUnmarshallTimeout = Timeout.start(30 * 60_000L);
        try {
            updateStatus(FssStatus.LOAD_REGION_CONFIG);
            logEntriesTableLogAppender.clearErrorLogged(); // Clear to detect errors in region config
            ThreadUtils.runInNewThreadAndWait("initialize data store", () -> {
                regionConfig = dataStore.getConfig().unmarshalRegionConfig();
                initExternalDataSourceHook();
            }, (elapsedTime) -> {
                doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                if (lock != null) FileUtils.touchFile(lock);
            });
            if (logEntriesTableLogAppender.isErrorLogged()) throw new Exception("Error in region config");
        } finally {
            regionConfigUnmarshallTimeout = Timeout.INFINITE;
            if (lock != null) FileUtils.delete(lock);
        }
        FileUtils.writeText(regionConfigRevisionFile, dataStore.getConfig().getActiveRevisionId());
    }

    /**
     * Host-wide lock file in the locks directory. While waiting, status is WAIT_FOR_HOST_LOCK and
     * the heartbeat continues. Callers delete the returned file in a finally block.
     */
    @SuppressWarnings({"BusyWait", "SleepWhileHoldingLock"})
    private File createLock(String name) throws Exception {
        assert Thread.currentThread() == mainThread;
        return FileUtils.createLock(hostLockDir, name, () -> {
            updateStatus(FssStatus.WAIT_FOR_HOST_LOCK);
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * First handles the status passed on by a previous instance, if any: none means pending task
     * runs assigned to this FSS are unassigned, and a pending command is executed now. Then it
     * loops until interrupted: report READY, wait for a command while refreshing in the
     * background, execute it, and afterwards upload or download index files as needed.
     */
    private void startListening() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert dataStore != null;

        anyCommandSuccessfullyExecuted = false;
        FssStatus pendingStatus = FssUtils.getAndClearPendingStatusFromPreviousInstance();
        // Set pending task runs for this forecasting shell which is reboot to unassigned
        if (pendingStatus == null) {
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());
        } else if (pendingStatus == FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());
            updateEncodedPartitionSequencesWithMonitoring(false);
        } else {
            runTaskRunWithMonitoring(pendingStatus, false);
        }
        while (!Thread.currentThread().isInterrupted()) {
            updateStatus(FssStatus.READY);
            refreshDatastoreWhileStatusIsReady();
            // The status passed here is the one that ended the ready wait: a command, an index
            // upload status or DOWNLOADING_INDEX_FILES.
            executePendingCommand(status);

            // Optionally upload index files
            if (isUploadingIndexFilesSnapshotRequired()) {
                trySetStatusToUploadingIndexFiles();
                if (status.isUploadingIndexFiles()) uploadIndexFiles();
            } else {
                downloadIndexFilesWhenNeeded();
            }
        }
    }

    /**
     * A priority-4 helper thread refreshes the data store while the main thread waits for a
     * command. stopRefresh tells the helper to stop and refreshStopped signals that it has
     * finished; the main thread keeps the heartbeat alive while joining. A failure recorded by the
     * helper is rethrown only after the helper has stopped.
     */
    private void refreshDatastoreWhileStatusIsReady() throws Exception {
        // Tries to get commands from FSS_STATUS table while refreshing datastore in background
        assert Thread.currentThread() == mainThread;
        Semaphore stopRefresh = new Semaphore(0);
        Semaphore refreshStopped = new Semaphore(0);

        AtomicReference<Throwable> failure = new AtomicReference<>();
        ExtendedThread thread = ThreadUtils.newThread(() -> {
            try {
                refreshDataStoreWhileSemaphoreUnavailable(stopRefresh, failure);
            } finally {
                refreshStopped.release();
            }
        }, "_refresh datastore");
        thread.setPriority(4);
        thread.start();
        try {
            waitForCommandWhileReady(failure);
        } finally {
            stopRefresh.release();
            ThreadUtils.tryAcquire(refreshStopped, Timeout.INFINITE, elapsedTime ->
                    doHeartbeatUploadLogFilesAndCheckShutdownRequested(), BooleanSupplier.alwaysTrue());
        }
        if (failure.get() != null) ExceptionUtils.rethrowException(failure.get());
    }

    /**
     * Polls for a command every 100 ms, and every second after about 600 passes, until the status
     * is no longer ready or the refresh thread fails. Reboots caused by memory loss, monitor
     * requests, uptime or changed build, patch or config only happen when tryUpdateStatus wins the
     * status change, so a command the MC has just sent is not overwritten.
     */
    private void waitForCommandWhileReady(AtomicReference<Throwable> failure) throws Exception {
        assert Thread.currentThread() == mainThread;
        long lastHeartbeatTimeMillis = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
        ElapsedTime elapsedTimeSinceHeartbeatTimeUpdate = ElapsedTime.start();

        long sleepMillis = 100;
        for (long i = 0; status.isReady() && failure.get() == null; ) {
            if (sleepMillis == 100 && i++ > 600) sleepMillis = 1000;
            assert Thread.currentThread() == mainThread;
            ensureLauncherAlive();

            if (isFifteenPercentOfMemoryLostSinceFirstWorkflow()) {
                log.info("Restart FSS because 15%% of memory is lost");
                throw getRebootInterruption();
            }

            if (isUploadingIndexFilesSnapshotRequired()) trySetStatusToUploadingIndexFiles();
            if (status.isUploadingIndexFiles()) break;

            // An invalid unzipped snapshot leaves the loop with status DOWNLOADING_INDEX_FILES,
            // which executePendingCommand handles.
            if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && tryUpdateStatus(FssStatus.DOWNLOADING_INDEX_FILES))
                break;

            // Restart requested for another FSSs waked up by the current FSS
            if (ObjectArrayUtils.anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) {
                if (tryUpdateStatus(getRebootStatus())) {
                    log.info("Restart FSS because a restart is requested for another FSS that is waked up by this FSS when needed");
                    throw getRebootInterruption();
                }
            }

            // Restart after a day
            if (ManagementFactory.getRuntimeMXBean().getUptime() > 86400000L) {
                if (tryUpdateStatus(getRebootStatus())) {
                    log.info("Restart FSS because it is running for more than a day");
                    throw getRebootInterruption();
                }
            }

            if (isBuildOrCmPatchOrConfigChanged()) {
                if (tryUpdateStatus(getRebootStatus())) {
                    log.info("Restart FSS because the build or config is changed");
                    throw getRebootInterruption();
                }
            }

            // Go to sleep when the MC heartbeat is not updated for two minutes
            if (elapsedTimeSinceHeartbeatTimeUpdate.toMillis() > 60_000L) {
                long updatedLastHeartbeatTimeMillis = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
                if (updatedLastHeartbeatTimeMillis != lastHeartbeatTimeMillis) elapsedTimeSinceHeartbeatTimeUpdate = ElapsedTime.start();
                lastHeartbeatTimeMillis = updatedLastHeartbeatTimeMillis;
            }

            if (elapsedTimeSinceHeartbeatTimeUpdate.toMillis() > 2 * 60_000L) gotoSleep(true);
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
            // readCommand passes any new status to updateStatusCallback, which is how the loop
            // condition sees a command.
            heartbeatDisabled.runOn(() -> FssUtils.readCommand(fssStatusTable, fssDescriptor, statusTransitionTime,
                    lastHeartBeat, status, this::updateStatusCallback));
            ThreadUtils.sleep(sleepMillis);
        }
    }

    /**
     * Container mode restarts the container, otherwise the FSS restarts through the launcher.
     */
    private FssStatus getRebootStatus() {
        return launcherProcessHandle == null ? FssStatus.RESTARTING_CONTAINER : FssStatus.RESTARTING_FSS;
    }

    /**
     * Each pass first waits up to 60 seconds for the stop permit, so the first refresh runs after
     * about one minute and later ones about once a minute. Interruption and ThreadDeath propagate;
     * any other failure is stored for the main thread and ends the loop.
     */
    private void refreshDataStoreWhileSemaphoreUnavailable(Semaphore stop, AtomicReference<Throwable> failure) {
        assert Thread.currentThread() != mainThread;
        while (!ThreadUtils.tryAcquire(stop, Timeout.start(60_000L))) {
            try {
                dataStore.getRuns().refresh(false);
                updateResourcesTable();
                checkDiskspace();
            } catch (Interruption | ThreadDeath e) {
                throw e;
            } catch (Throwable e) {
                failure.set(e);
                break;
            }
        }
    }

    /**
     * Dispatches a status read from the MC. Index upload and download statuses are handled first.
     * Then the shutdown, restart, cleanup and sleep commands, which all end in an interruption.
     * Scaling returns to the ready loop. Encoded partition sequences and run commands also return
     * after their work. Any other command status throws.
     */
    private void executePendingCommand(FssStatus status) throws Exception {
        assert Thread.currentThread() == mainThread;
        // Checks the thread's interrupted flag before starting, since the listening loop only
        // stops on interruption.
        ThreadUtils.checkInterrupted();

        if (status.isUploadingIndexFiles()) {
            uploadIndexFiles();
            return;
        }

        if (status == FssStatus.DOWNLOADING_INDEX_FILES) {
            initDataStore();
            downloadIndexFiles();
            initRegionConfig();
            // This is the single-argument overload, skipped when no compatible snapshot exists,
            // with a retry on failure.
            initialRefreshDataStore(false);
            return;
        }

        // Commands the MC may not send while the FSS is ready fail the shell with an exception.
        if (!status.isCommandAllowedWhileReady()) {
            assert status.isCommand();
            throw new Exception(String.format("Invalid command send by MC '%s' while ready", status));
        }

        // Execute command
        anyCommandSuccessfullyExecuted = true;
        if (status == FssStatus.PENDING_SHUT_DOWN_HOST) {
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, FssStatus.DOWN_AFTER_PENDING_SHUTDOWN);
            updateStatus(FssStatus.DOWN_AFTER_PENDING_SHUTDOWN);
            uploadLogsInBackground();
            throw new ExitInterruption();
        } else if (status == FssStatus.PENDING_RESTART_FSS) {
            updateStatus(getRebootStatus());
            throw getRebootInterruption();
        } else if (status == FssStatus.PENDING_RESTART_CONTAINER) {
            FileUtils.createFileIfAbsent(restartContainerFile);
            updateStatus(FssStatus.RESTARTING_CONTAINER);
            throw new ExitInterruption();
        } else if (status == FssStatus.PENDING_CLEAN_REGION_HOME) {
            FileUtils.createFileIfAbsent(cleanupFile);
            updateStatus(getRebootStatus());
            throw getRebootInterruption();
        } else if (status.isScaleCommand()) {
            // Scales this FSS's slots to the requested count and publishes the new resources right
            // away.
            slots.tryScale(fssDescriptor.getIndexAtHost(), status.getSlotCount(), true);
            updateResourcesTable();
            return;
        }


        // sleep commands
        if (status == FssStatus.PENDING_SLEEP_KEEP_SLOTS) gotoSleep(false);
        if (status == FssStatus.PENDING_SLEEP_RELEASE_SLOTS) gotoSleep(true);

        // workflow tasks commands
        if (status == FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
            updateEncodedPartitionSequencesWithMonitoring(true);
            return;
        }

        if (status.isRunCommand()) {
            runTaskRunWithMonitoring(status, true);
            return;
        }
        throw new RuntimeException("forgot to implement " + status);
    }

    /**
     * Stores the encoded partition sequence of each workflow for the active revision. When
     * checkChanges is true and a newer build, patch or config exists, it reboots first; the
     * command id is saved in pending.command so the next instance runs it, and startListening then
     * calls this method with checkChanges false.
     */
    private void updateEncodedPartitionSequencesWithMonitoring(boolean checkChanges) throws Exception {
        assert Thread.currentThread() == mainThread;
        dataSource.refreshTableModificationTimesNow();
        if (checkChanges && isBuildOrCmPatchOrConfigChanged()) {
            updateStatus(getRebootStatus());
            // Reboot fss when there is a new revision and execute the command after restart
            System.setProperty("pending.command", Integer.toString(FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId()));
            throw getRebootInterruption();
        }
        updateStatus(FssStatus.UPDATING_ENCODED_PARTITION_SEQUENCES);

        ThreadUtils.runInNewThreadAndWait("updating encoded partition sequences ", () -> {
            String configRevisionId = dataStore.getConfig().getActiveRevisionId();

            log.info("Start updating encoded partition sequences for revision %s", configRevisionId);
            ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
            new ConfigRevisionSetsTable(dataSource).setEncodedPartitionSequences(configRevisionId, getEncodedPartitionSequencesComplexType(activeConfigFiles));
            log.info("Finished updating encoded partition sequences for revision %s", configRevisionId);
        }, (elapsedTime) -> {
            assert Thread.currentThread() == mainThread;
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * Workflows whose encoded partition sequence is null get no entry.
     */
    private EncodedPartitionSequencesComplexType getEncodedPartitionSequencesComplexType(ActiveConfigFiles activeConfigFiles) {
        EncodedPartitionSequencesComplexType encodedPartitionSequencesComplexType = new EncodedPartitionSequencesComplexType();
        regionConfig.getWorkflowDescriptors().forEach(
                workflowDescriptor -> {
                    String sequence = WorkflowFactory.getEncodedPartitionSequence(regionConfig, activeConfigFiles,
                            workflowDescriptor.getId());
                    if (sequence == null) return; // skip workflows without sequence
                    EncodedPartitionSequenceComplexType encodedPartitionSequenceComplexType = new EncodedPartitionSequenceComplexType();
                    encodedPartitionSequenceComplexType.setWorkflowId(workflowDescriptor.getId());
                    encodedPartitionSequenceComplexType.setValue(sequence);
                    encodedPartitionSequencesComplexType.addEncodedPartitionSequence(encodedPartitionSequenceComplexType);
                }
        );
        return encodedPartitionSequencesComplexType;
    }

    /**
     * Runs one task run command. With checkChanges it first defers the command to a restarted
     * instance when the build, patch or config changed. It then waits for the MC to assign a task
     * run, runs it in a helper thread with the heartbeat, termination checks and termination
     * handler as callbacks, and finally applies the follow-up part of the command (restart, sleep,
     * container restart or host shutdown).
     */
    private void runTaskRunWithMonitoring(FssStatus status, boolean checkChanges) throws Exception {
        assert Thread.currentThread() == mainThread;
        assert status.isRunCommand();

        dataSource.refreshTableModificationTimesNow();
        if (checkChanges && isBuildOrCmPatchOrConfigChanged()) {
            if (isConfigChanged()) log.info("New configuration detected");
            if (isCmPatchChanged()) log.info("New patch detected");
            if (isBaseBuildChanged()) log.info("New base build detected");
            log.info("Command %s is executed after restart", status);

            updateStatus(getRebootStatus());
            // The command id travels to the next JVM as the pending.command property passed by
            // launchNewInstance.
            System.setProperty("pending.command", Integer.toString(status.getIntId()));
            throw getRebootInterruption();
        }

        downloadIndexFilesWhenNeeded();
        long pendingTaskRunId = waitForMcToSetPendingTaskRunId();

        updateStatus(FssStatus.RUNNING);
        initAvailableMemoryForWorkflow();
        ElapsedTime executionTime = ElapsedTime.start();

        // checkWorkflowTermination returns false once the run should end; terminateTaskRun stops
        // the run thread and marks the run terminated.
        ThreadUtils.runInNewThreadAndWait("run workflow", 1048576L, () -> runTask(pendingTaskRunId), elapsedTime -> {
            assert Thread.currentThread() == mainThread;
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
            if (shutdownHookInvoked && launcherProcessHandle != null) throw new Interruption();
        }, this::checkWorkflowTermination, this::terminateTaskRun);

        // A shutdown or restart-container request that arrived during the run is handled before
        // the follow-up below.
        checkShutdownAndRestartContainerFile();

        if (status == FssStatus.PENDING_RUN) {
            if (!isRestartRequiredAfterRun(executionTime.toMillis())) return;

            // A redundant FSS sleeps instead of restarting; slots are released only when its
            // group's release delay is zero.
            if (isThisForecastingShellRedundant()) {
                gotoSleep(fssDescriptor.getGroup().getReleaseSlotsMillis() == 0);
                assert false;
                return;
            }

            if (launcherProcessHandle == null) {
                FileUtils.createFileIfAbsent(restartContainerFile);
                updateStatus(FssStatus.RESTARTING_CONTAINER);
                throw new ExitInterruption();
            }

            // Only restart with patched base build when java agent is not used
            String[] vmOptions = RootConfigUtils.getJVMOptions(new StringReader(FileUtils.readText(new File(clientConfigFile.toString()))), clientConfigFile, Consumer.none());
            if (ObjectArrayUtils.isTrueForAny(vmOptions, option -> option.startsWith("-agentlib") || option.startsWith("-Dcom.sun.management.jmxremote.port"))) {
                updateStatus(FssStatus.RESTARTING_FSS);
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            } else {
                updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
                throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), vmOptions);
            }
        }

        // Restart the container gracefully after running workflow
        if (status == FssStatus.PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED) {
            updateStatus(FssStatus.RESTARTING_CONTAINER);
            FileUtils.createFileIfAbsent(restartContainerFile);
            throw new ExitInterruption();
        }

        // Go to sleep gracefully after running workflow
        if (status == FssStatus.PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED) gotoSleep(false);
        if (status == FssStatus.PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED) {
            gotoSleep(true);
        }

        // Shutdown after running workflow
        if (status == FssStatus.PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED) {
            updateStatus(FssStatus.DOWN_AFTER_PENDING_SHUTDOWN);
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, FssStatus.DOWN_AFTER_PENDING_SHUTDOWN);
            uploadLogsInBackground();
            throw new ExitInterruption();
        }
    }

    /**
     * Counts awake FSSs and sleeping FSSs that still hold slots within this FSS's group, treating
     * a missing status as NO_HEARTBEAT. Rules: awake at or below the group minimum is never
     * redundant, at or above the maximum always is, and in between only when some sleeping FSS
     * still holds slots. Example: min 1, max 3, 2 awake and one sleeper with slots gives true.
     */
    private boolean isThisForecastingShellRedundant() throws Exception {
        FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        Map<FssDescriptor, FssStatus> statusMap = fssStatusTable.getAll(fssDescriptors, 5 * 60_000L, true);

        int awake = 0;
        int sleepingWithSlots = 0;
        for (int i = 0, size = fssDescriptors.size(); i < size; i++) {
            FssDescriptor fssDescriptor = fssDescriptors.get(i);
            if (fssDescriptor.getGroup().fastEquals(this.fssDescriptor.getGroup())) {
                FssStatus fssStatus = statusMap.getOrDefault(fssDescriptor, FssStatus.NO_HEARTBEAT);
                if (fssStatus.isAwake()) awake++;
                if (fssStatus.isSleeping() && fssStatus.getSlotCount() > 0) sleepingWithSlots++;
            }
        }

        FssGroup group = (FssGroup) fssGroups.get(fssDescriptor.getGroup().getEntryId());
        if (awake <= group.getMinAwakeCount()) return false;
        if (awake >= group.getMaxAwakeCount()) return true;
        return sleepingWithSlots > 0;
    }

    /**
     * Measures free heap once, before the first workflow. Caches are cleared and GC runs twice
     * first, so the value reflects memory left after cleanup; the memory-loss check compares
     * against it.
     */
    private void initAvailableMemoryForWorkflow() {
        // Measured once, before the first workflow
        assert Thread.currentThread() == mainThread;
        if (initialAvailableMemoryForWorkflow != 0) return;
        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        //noinspection CallToSystemGC
        System.gc();
        //noinspection CallToSystemGC
        System.gc();
        initialAvailableMemoryForWorkflow = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
    }

    /**
     * Decides whether the FSS restarts after a PENDING_RUN. The checks in order: troubleshooting
     * property, loaded PCRaster libs property, restartRequired flag, a run longer than 15 minutes,
     * a loaded Firebird native library, an error logged to the database, uptime over a day, and
     * lost memory.
     */
    private boolean isRestartRequiredAfterRun(long workflowDurationMillis) {
        // Force reboot when required for troubleshooting
        if ("true".equalsIgnoreCase(SystemUtils.getProperty("restartFssAfterEveryWorkflow"))) {
            log.debug("Restarting due to restartFssAfterEveryWorkflow");
            return true;
        }

        if ("true".equalsIgnoreCase(SystemUtils.getProperty("linuxPcRasterLibsLoaded"))) {
            log.debug("Restarting due to linuxPcRasterLibsLoaded");
            return true;
        }

        if (restartRequired) return true;
        // Reboot when more than a quarter hour is required to process workflow
        if (workflowDurationMillis > 15 * 60_000L) {
            log.debug("Restarting due to runDurationMillis > 15 * MINUTE_MILLIS");
            return true;
        }

        // Always restart after using Firebird
        if (FirebirdExtendedDataSource.isNativeLibLoaded()) {
            log.debug("Restarting due to Firebird");
            return true;
        }

        // Restart after an error has occurred and this error has been logged
        if (logEntriesTableLogAppender.isErrorLogged()) {
            log.debug("Restarting due to ERROR");
            return true;
        }

        // Restart daily
        if (ManagementFactory.getRuntimeMXBean().getUptime() > 86400000L) {
            log.debug("Restarting due to uptime exceeding one day");
            return true;
        }

        // Reboot when at least 15% of the memory available for the first workflow is lost
        if (isFifteenPercentOfMemoryLostSinceFirstWorkflow()) {
            log.debug("Restarting due to at least 15% memory loss since first workflow");
            return true;
        }
        return false;
    }

    /**
     * Integer-percentage check of free heap against the first-workflow baseline. Above 85 percent
     * it returns false without cleanup. Otherwise caches are cleared, GC runs twice and the ratio
     * is recomputed. Example with a baseline of 1000 MB: 800 MB gives 80, so after GC 849 MB gives
     * 84 and true, while 850 MB gives exactly 85 and false.
     */
    private boolean isFifteenPercentOfMemoryLostSinceFirstWorkflow() {
        if (initialAvailableMemoryForWorkflow == 0) return false;

        long availableMemoryAfterGc = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
        if (availableMemoryAfterGc * 100 / initialAvailableMemoryForWorkflow > 85) return false;

        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        //noinspection CallToSystemGC
        System.gc();
        //noinspection CallToSystemGC
        System.gc();
        availableMemoryAfterGc = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
        return availableMemoryAfterGc * 100 / initialAvailableMemoryForWorkflow < 85;
    }

    /**
     * Called with the run still active when termination is needed. It reports TERMINATING_TASK_RUN
     * and forces a later restart. The run thread gets 30 seconds to stop, with the heartbeat kept
     * alive and the stop condition depending on the data source not reconnecting. Failures while
     * marking runs terminated are only logged, and logs are flushed at the end.
     */
    private void terminateTaskRun() throws Exception {
        assert Thread.currentThread() == mainThread;
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) return;

        updateStatus(FssStatus.TERMINATING_TASK_RUN);
        Thread taskRunThread = running.getValue3();

        restartRequired = true;
        running.getValue0().requestTerminate();
        ThreadUtils.stop(Timeout.start(30_000L), elapsedTime -> {
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
        }, () -> !dataSource.isReconnecting(), new Thread[]{taskRunThread});

        //noinspection ErrorNotRethrown
        try {
            ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), run -> taskRunsTable.markTaskRunTerminated(run, tasksTable.getTask(run.getTaskId()), 'R', workflowTerminationReason));
        } catch (Exception e) {
            log.error(e);
        }
        flushLogMessages();
    }

    /**
     * Progress check during a run. It returns true to continue and false once termination has been
     * requested. Each call pushes the expiry time one hour ahead of now, flushed at most every 15
     * minutes. Termination comes from the MC or OC, from the run's timeout, or from a host
     * shutdown file. Only the first two also force a restart.
     */
    private boolean checkWorkflowTermination() throws Exception {
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) return true;
        TaskRunDescriptor taskRunDescriptor = running.getValue0();
        if (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) return true;
        taskRunDescriptor.extendExpiryTimeTo(System.currentTimeMillis() + 3_600_000L);
        flushTaskRunExpiryTimeScheduler.runIfDue(taskRunDescriptor::flushExtendedExpiryTime);
        if (taskRunDescriptor.isTerminateRequested()) return false;

        long pendingTaskRunId = running.getValue1();
        WorkflowDescriptor workflowDescriptor = running.getValue2();
        Thread taskRunThread = running.getValue3();

        if (taskRunsTable.isTerminateRequested(pendingTaskRunId)) {
            log.info("Workflow %s is terminated by MC/OC", workflowDescriptor.getId());
            workflowTerminationReason = "terminated by MC/OC";
            taskRunDescriptor.requestTerminate();
            ThreadUtils.interrupt(taskRunThread);
            restartRequired = true;
            return false;
        }

        TaskRunTime runTime = taskRunDescriptor.tryGetRunTime();
        if (runTime != null && runTime.getTimeout().isExpired()) {
            // The run thread's stack is logged to show where the workflow was busy when its
            // timeout expired.
            String stackTrace = TextUtils.join(taskRunThread.getStackTrace(), System.lineSeparator());
            log.info("Workflow %s timed out after %s%nCurrently executed code block%n%s",
                    workflowDescriptor.getId(), runTime.getTimeout(), stackTrace);
            workflowTerminationReason = String.format("time out after %s", runTime.getTimeout());
            taskRunDescriptor.requestTerminate();
            ThreadUtils.interrupt(taskRunThread);
            restartRequired = true;
            return false;
        }
        if (shutdownFile.exists()) {
            log.info("Workflow %s is terminated due shutdown host request from other fss at same host", workflowDescriptor.getId());
            workflowTerminationReason = "shutdown host request from other fss at same host";
            taskRunDescriptor.requestTerminate();
            ThreadUtils.interrupt(taskRunThread);
            return false;
        }
        return true;
    }

    /**
     * Polls every 100 ms for up to 600 attempts, about one minute plus heartbeat time.
     * Long.MIN_VALUE means no pending row yet.
     */
    private long waitForMcToSetPendingTaskRunId() throws Exception {
        assert Thread.currentThread() == mainThread;
        updateStatus(FssStatus.READ_PENDING_TASK_RUN_ID);
        // Wait for an FSS_TASK_RUN to be created by MC
        for (int i = 0; i < 600; i++) {
            long pendingTaskRunId = taskRunsTable.getPendingRowIdForFss(fssDescriptor);
            if (pendingTaskRunId != Long.MIN_VALUE) return pendingTaskRunId;
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
            ThreadUtils.sleep(100);
        }
        throw new Exception(String.format("No pending task run found within a minute for %s", fssDescriptor));
    }

    /**
     * Produces and uploads an index files snapshot. Each attempt remembers the schema modification
     * time and is repeated when the schema changed meanwhile. A compact without re-download that
     * fails is retried with re-downloaded files, and a failed compact falls back to a full
     * rebuild. Example: status COMPACTING with a valid local snapshot tries (false,false), then
     * (true,false), then (true,true), and logs an error if that also fails.
     */
    private void uploadIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        while (true) {
            long transactionCount = FewsSqlUtils.getSchemaModificationTime(dataSource);
            // Create datastore and conditionally rebuild first time and after an error
            boolean rebuild = (status == FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES) || dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE;
            boolean download = !dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() || rebuild;
            boolean updated = uploadIndexFiles(download, rebuild);

            // Retry when the schema was modified in the meantime
            if (transactionCount != FewsSqlUtils.getSchemaModificationTime(dataSource)) continue;

            if (!updated && !download) {
                log.warn("Fss.Warn: first attempt compacting index files failed, retry with re-downloaded index files from server");
                updated = uploadIndexFiles(true, false);
            }

            if (transactionCount == FewsSqlUtils.getSchemaModificationTime(dataSource)) {
                assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
                if (updated) return;
                if (!rebuild) {
                    log.error("Fss.Warn: Compact failed, rebuild index files");
                    if (uploadIndexFiles(true, true)) return;
                }

                log.error("Fss.Error: Rebuilding index files failed");
                return;
            }
        }
    }

    /**
     * One attempt. With redownload the data store is rebuilt and either the local index files are
     * deleted (rebuild) or the server snapshot is downloaded; the status is restored afterwards
     * because initDataStore and initRegionConfig set their own. The compaction in a helper thread
     * rescans the database once when nothing was updated and index files were kept. A rebuild
     * creates the snapshot even without updates, and a compact creates one only when something was
     * updated.
     */
    private boolean uploadIndexFiles(boolean redownload, boolean rebuild) throws Exception {
        assert Thread.currentThread() == mainThread;
        FssStatus currentStatus = status;
        assert currentStatus.isUploadingIndexFiles();

        boolean indexFileDeleted;
        if (redownload) {
            initDataStore();
            updateStatus(currentStatus);
            if (rebuild) {
                indexFileDeleted = true;
                // Rebuild from database and upload
                dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
            } else {
                indexFileDeleted = false;
                // download and Compact and upload
                downloadIndexFiles();
            }
            initRegionConfig();
            updateStatus(currentStatus);
        } else indexFileDeleted = false;

        return ThreadUtils.invokeInNewThreadAndWait("compact and upload index files", () -> {
            dataStore.getRuns().refresh(false);
            boolean updated = dataStore.getRuns().compactIndexFiles(true, false);
            if (!updated && !indexFileDeleted) {
                log.warn("Fss.Warn: missing rows detected while compacting index files. rescan database for missed rows");
                dataStore.getRuns().refresh(true);
                updated = dataStore.getRuns().compactIndexFiles(true, false);
            }

            // Also create snapshot when databases are equal for a rebuild
            if (!updated && !rebuild) return false;
            dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
            dataStore.getRuns().getWarmStates().cleanUpBlobDir(fssDescriptor.getGroup().getMc().getId());
            dataStore.getRunsStorage().checkKeysAndIndices();
            dataStore.getConfigStorage().checkKeysAndIndices();
            new ConstraintValidator(dataSource).validate();
            if (regionConfig != null) {
                ImportAmalgamateValidator.run(dataStore, regionConfig.getWorkflowDescriptors());
            }
            return updated;
        }, (elapsedTime) -> {
            assert Thread.currentThread() == mainThread;
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
            dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * Claims snapshot creation and switches to an upload status. When the MC changed the status
     * first, the claim is cancelled so another FSS can take it.
     */
    private void trySetStatusToUploadingIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert status.isReady();

        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (!indexFilesSnapshots.tryStartCreateSnapshot()) return;

        if (tryUpdateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ? FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES : FssStatus.COMPACTING_AND_UPLOADING_INDEX_FILES))
            return;

        indexFilesSnapshots.cancelCreateSnapshot();
    }

    /**
     * A full rebuild request always needs a new snapshot. Otherwise a snapshot less than a day old
     * is enough, or less than 25 hours old while another FSS is creating one. Example: 24.5 hours
     * old counts only while a snapshot is in progress.
     */
    private boolean isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested() throws DataStoreException {
        assert Thread.currentThread() == mainThread;
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (indexFilesSnapshots.isFullRebuildRequested()) return false;

        // Snapshot less than a day old
        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000L) return true;

        // Allow one extra hour while another FSS is creating a snapshot
        return indexFilesSnapshots.isSnapshotInProgress() && indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000L - 3600000L;
    }

    /**
     * No upload while another snapshot is in progress, and always one when a full rebuild is
     * requested. Under an hour old nothing is needed, and under a day old only when compaction is
     * required. Older, or no snapshot at all (creation time Long.MIN_VALUE), means upload.
     */
    private boolean isUploadingIndexFilesSnapshotRequired() throws DataStoreException {
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (indexFilesSnapshots.isSnapshotInProgress()) return false;

        if (indexFilesSnapshots.isFullRebuildRequested()) return true;

        long compatibleSnapshotCreationTime = indexFilesSnapshots.getCompatibleSnapshotCreationTime();
        if (compatibleSnapshotCreationTime > System.currentTimeMillis() - 3600000L) return false; // less than an hour old

        // Less than a day old: upload only when compacting is required
        if (compatibleSnapshotCreationTime > System.currentTimeMillis() - 86400000L) {
            return dataStore.getRuns().getTimeSeriesBlobs().isCompactIndexFilesRequired();
        }

        return true;
    }

    /**
     * Re-creates the data store and region config around a fresh snapshot download when the
     * unzipped snapshot is no longer valid.
     */
    private void downloadIndexFilesWhenNeeded() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) return;

        // Force download
        assert Thread.currentThread() == mainThread;
        initDataStore();
        downloadIndexFiles();
        initRegionConfig();
        initialRefreshDataStore(false);
    }

    /**
     * Runs on the workflow helper thread. It returns quietly when the row could not be switched to
     * running for this FSS. Data store and table modification times are refreshed first so the
     * running status and FSS id are visible to getTaskRunDescriptor. running is only published
     * after validation, and the finally block marks unfinished runs terminated, cleans partition
     * data and temp files, and clears running.
     */
    private void runTask(long taskRunsTableRowId) throws Exception {
        assert Thread.currentThread() != mainThread;

        String decoratedTaskRunId = taskRunsTable.getDecoratedTaskRunId(taskRunsTableRowId);
        if (!taskRunsTable.trySetRunningStatus(taskRunsTableRowId, fssDescriptor)) {
            log.info("Task run %s no longer pending and assigned to fss %s", decoratedTaskRunId, fssDescriptor);
            return;
        }

        dataSource.refreshTableModificationTimesNow();

        dataStore.refresh();

        // Set the root task-run id that's used to decorate time series sets, so that
        // data imported during this task is linked to the task that imported it
        FewsInstance.setRootDecoratedTaskRunId(decoratedTaskRunId);

        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        // The partition and partition count decoded from the decorated task run id are set before
        // the descriptor is looked up, because getTaskRunDescriptor checks the descriptor against
        // them.
        FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
        FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId));
        if (FssPartitionedRun.isPartitioned()) {
            log.info("Start running partition %s of %s", FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        }

        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId);
        taskRunDescriptor.getSystemActivityDescriptor().markNew();

        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            dataStore.getRuns().getTimeSeriesBlobs().scanMultiPartitionTemporary(taskRunDescriptor);
        }
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        // A workflow missing from the region config fails the run; running is never set in that
        // case.
        if (workflowDescriptor == null) {
            taskRunDescriptor.setStatus(TaskRunStatus.FAILED);
            log.error("Workflow descriptor %s not found in config", workflowId);
            FewsInstance.setRootDecoratedTaskRunId(fssDescriptor.getLogTaskRunId());
            return;
        }
        running = new QuadBox<>(taskRunDescriptor, taskRunsTableRowId, workflowDescriptor, Thread.currentThread());

        flushTaskRunExpiryTimeScheduler.reset();
        boolean logTaskRunId = clientConfigComplexType.getLogging() != null && clientConfigComplexType.getLogging().getLogFileEntryIncludesTaskRunId();
        try {
            TaskRun taskRun = new TaskRun(dataStore, taskRunDescriptor, clientConfigFile, logTaskRunId);
            if (SystemUtils.isUnitTestRunning() && taskRunsTable.isTerminateRequested(taskRunsTableRowId))
                ThreadUtils.sleep(60_000L);
            taskRun.run();
        } finally {
            if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) {
                //noinspection ErrorNotRethrown
                try {
                    ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), run -> taskRunsTable.markTaskRunTerminated(run, tasksTable.getTask(run.getTaskId()), 'R', TextUtils.defaultIfNull(workflowTerminationReason, status.toString())));
                } catch (Exception e) {
                    log.error(e);
                }
            }

            if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
                dataStore.flush();
                dataStore.getRuns().getTimeSeriesBlobs().removeAllTemporaryIndices();
            }

            FewsInstance.setRootDecoratedTaskRunId(fssDescriptor.getLogTaskRunId());
            running = null;
            ElapsedTime elapsedTime = ElapsedTime.start();
            // Temp files of the run get 10 minutes to be removed; failure forces a restart after
            // the run, and a removal slower than 5 seconds is only logged.
            if (!TempDirFactory.deleteAll(Timeout.start(10 * 60_000L))) {
                log.warn("Failed to cleanup temp in %s, restart required", elapsedTime);
                restartRequired = true;
            } else if (elapsedTime.toMillis() > 5000) {
                log.info("Cleaning up temp dir took  %s", elapsedTime);
            }
        }
    }

    /**
     * Rejects a descriptor that is missing, differs from FssPartitionedRun in whether it is
     * partitioned, has expired, is not RUNNING for the current partition, or belongs to another
     * FSS id; an unparsable FSS id becomes -1 and so fails the last check.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId) throws Exception {
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (taskRunDescriptor == null) throw new Exception("TaskRunId '" + taskRunId + "' not found. ");
        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned())
            throw new Exception("taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()");
        if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis())
            throw new Exception("Can not start a task run that is already expired: " + taskRunDescriptor.getTaskDescriptor().getId() + " " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());

        // Running status must be already set
        if (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()) != TaskRunStatus.RUNNING)
            throw new Exception(String.format("DataStore.refresh() has not picked-up running status %s", taskRunDescriptor.getStatus(FssPartitionedRun.getPartition())));
        long fssId = TextUtils.tryParseLong(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()), -1L);
        if (fssId != fssDescriptor.getId())
            throw new Exception(String.format("DataStore.refresh() has not picked-up fss id %s != %s", fssId, fssDescriptor.getId()));
        return taskRunDescriptor;
    }

    private WorkflowDescriptor getWorkflowDescriptor(TaskRunDescriptor taskRun) throws Exception {
        return regionConfig.getWorkflowDescriptors().get(taskRun.getTaskDescriptor().getWorkflowId());
    }

    /**
     * Handles an unexpected error from run on the main thread. If touching the running file fails,
     * that exception replaces the original. Errors that the database log can hold are not written
     * to files when any command already succeeded, or for an OutOfMemoryError after an hour of
     * uptime. Otherwise the status becomes SUSPENDED_AFTER_ERROR and the awake file and slots are
     * marked for cleanup on exit.
     */
    private void onError(Throwable e1) {
        assert Thread.currentThread() == mainThread;
        assert e1.getClass() != Interruption.class;
        ThreadUtils.checkInterrupted();
        Throwable e = e1;

        try {
            touchRunningFile();
        } catch (Exception e2) {
            e = e2;
        }
        log.error(e);

        boolean isErrorLoggedToDatabase = dataSource != null && !dataSource.isReconnecting() && fssDescriptor != null;
        if (e instanceof OutOfMemoryError && ManagementFactory.getRuntimeMXBean().getUptime() > 3_600_000L && isErrorLoggedToDatabase)
            return;

        if (this.anyCommandSuccessfullyExecuted && isErrorLoggedToDatabase) return;

        if (isErrorLoggedToDatabase)
            ExceptionUtils.logOnError(() -> forceUpdateStatus(FssStatus.SUSPENDED_AFTER_ERROR));

        try {
            FileUtils.writeText(FssFileUtils.getErrorFile(regionHome), ExceptionUtils.getAllMessages(e));

            // Error could not be logged to the database
            if (!isErrorLoggedToDatabase)
                FileUtils.writeText(FssFileUtils.getUnloggedErrorFile(regionHome), ExceptionUtils.getAllMessages(e));
        } catch (Exception e3) {
            log.error(e3);
        }

        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;
    }

    /**
     * Runs on the JVM shutdown thread once per exit, and not after dispose. In container mode it
     * waits for the main thread to release mainThreadStoppedSemaphore, so a running workflow can
     * finish. With a launcher it logs the reason, interrupts the main thread, waits at most 60
     * seconds and logs the main thread's stack if it did not stop.
     */
    private void shutdownHook() {
        if (SystemUtils.isExiting()) return;
        SystemUtils.markExiting();
        if (disposed.get()) return;

        ObjectArrayUtils.forEach(fssWakeUpMonitors, FssWakeUpMonitor::markShutdownHookInvoked);
        shutdownHookInvoked = true;
        if (launcherProcessHandle == null) {
            log.info("Fss.info: Forecasting shell at %s received SIGTERM", regionHome);
            QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
            if (running != null) log.info("Waiting for workflow %s to finish", running.getValue2().getId());
            ThreadUtils.acquire(mainThreadStoppedSemaphore);
            dispose();
            return;
        }

        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        // More than 4 minutes without a touch is reported as the launcher ending a suspended
        // process rather than an external termination.
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 4 * 60_000L) {
            log.error("Forecasting shell at %s is terminated by fss launcher because running file is not touched for %s. Forecasting shell was probably suspended by OS", regionHome, fssRunningFileLastTouchElapsedTime);
        } else if (running != null) {
            log.info("TASKRUN.Terminated.%s: Forecasting shell at %s is terminated by an external process", running.getValue2().getId(), regionHome);
        } else {
            log.info("Forecasting shell at %s is terminated by an external process", regionHome);
        }

        ThreadUtils.interrupt(mainThread);
        if (!ThreadUtils.tryAcquire(mainThreadStoppedSemaphore, Timeout.start(60_000L))) {
            Exception e = new Exception("Failed stop main thread");
            e.setStackTrace(mainThread.getStackTrace());
            log.error(e);
        }
        dispose();
    }

    /**
     * Standard progress callback for long helper-thread work. After SIGTERM with a launcher it
     * throws an Interruption; otherwise it uploads requested log snapshots, sends the heartbeat
     * and acts on shutdown or restart-container requests.
     */
    private void doHeartbeatUploadLogFilesAndCheckShutdownRequested() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (shutdownHookInvoked && launcherProcessHandle != null) throw new Interruption();
        uploadLogFileSnapshotWhenRequested();
        doHeartbeat();
        checkShutdownAndRestartContainerFile();
    }

    /**
     * A shutdown file or a container SIGTERM leads to SHUTTING_DOWN_HOST and exit; a
     * restart-container file leads to RESTARTING_CONTAINER and exit. The status comparison stops
     * the check from firing again once that status is set.
     */
    private void checkShutdownAndRestartContainerFile() throws Exception {
        assert Thread.currentThread() == mainThread;
        boolean locallyShutdownRequested = launcherProcessHandle == null && shutdownHookInvoked;
        if ((shutdownFile.exists() || locallyShutdownRequested) && status != FssStatus.SHUTTING_DOWN_HOST) {
            forceUpdateStatus(FssStatus.SHUTTING_DOWN_HOST);
            uploadLogsInBackground();
            throw new ExitInterruption();
        } else if (restartContainerFile.exists() && status != FssStatus.RESTARTING_CONTAINER) {
            forceUpdateStatus(FssStatus.RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }
    }

    /**
     * The appender null check also covers the uploader, since connect assigns the uploader just
     * before the appender.
     */
    private void uploadLogsInBackground() {
        assert Thread.currentThread() == mainThread;
        if (logEntriesTableLogAppender != null) logFileSnapshotUploader.uploadInBackground();
        ObjectArrayUtils.forEach(fssWakeUpMonitors, FssWakeUpMonitor::uploadLogInBackground);
    }

    /**
     * Main-thread heartbeat, skipped after the sentinel is zero or while heartbeatDisabled is set.
     * It fails when region config unmarshalling hangs or maintenance mode starts. Otherwise it
     * passes workflow progress to FssUtils.doHeartbeatWhenNeeded with a 15 second argument; a
     * reported heartbeat of 0 stops further heartbeats.
     */
    private void doHeartbeat() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();

        if (fssRunningFileModificationTime == 0) return;

        if (heartbeatDisabled.isSet()) return;

        Timeout regionConfigUnmarshallTimeoutCopy = regionConfigUnmarshallTimeout;
        if (regionConfigUnmarshallTimeoutCopy.isExpired()) {
            log.info(ThreadUtils.dumpThreads());
            throw new Exception("Unmarshall region config hangs %s".formatted(fssDescriptor));
        }

        heartbeatDisabled.runOn(() -> {
            touchRunningFileWhenNeeded();

            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
            touchRunningFileWhenNeeded();

            IntegerOutput nodeIndexOut = Output.of(0), progressPercentageOut = Output.of(0);
            retrieveWorkflowProgress(nodeIndexOut, progressPercentageOut);
            heartBeatValidTimeout = FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fssDescriptor, status, lastHeartBeat,
                    heartBeatValidTimeout, 15_000L, nodeIndexOut.get(), progressPercentageOut.get(),
                    lastHeartBeat1 -> {
                        touchRunningFile();
                        this.lastHeartBeat = lastHeartBeat1;
                        if (lastHeartBeat1 == 0) fssRunningFileModificationTime = 0;
                    });
        });
    }

    /**
     * Leaves both outputs at 0 when nothing runs or the run time cannot be read.
     */
    private void retrieveWorkflowProgress(IntegerOutput nodeIndexOut, IntegerOutput progressPercentageOut) {
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) return;
        try {
            TaskRunTime runTime = running.getValue0().getRunTime();
            nodeIndexOut.set(runTime.getWorkflowNodeIndex());
            progressPercentageOut.set(runTime.getProgressPercentage());
        } catch (Exception ignored) {
        }
    }

    /**
     * With no run active, DEAD_THREAD is passed in place of a workflow thread.
     */
    private void uploadLogFileSnapshotWhenRequested() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> runningCopy = running;
        Thread thread = runningCopy == null ? ThreadUtils.DEAD_THREAD : runningCopy.getValue3();
        logFileSnapshotUploader.uploadWhenRequested(thread);
    }

    private void touchRunningFileWhenNeeded() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (!isTouchRunningFileRequired()) return;
        touchRunningFile();
    }

    /**
     * A touch is needed after 3 seconds without one, or after 100 ms under unit tests.
     */
    private boolean isTouchRunningFileRequired() {
        assert Thread.currentThread() == mainThread;
        long elapsedTimeAllowedMillis = SystemUtils.isUnitTestRunning() ? 100 : 3000;
        return fssRunningFileLastTouchElapsedTime.toMillis() > elapsedTimeAllowedMillis;
    }

    /**
     * Touches the running file that the launcher watches. Calls from other threads are refused.
     * More than 4 minutes since the last touch is treated as an OS suspension and fails. A deleted
     * file fails with a launcher, and an unexpected modification time fails when no file lock is
     * held. Any failure sets the sentinel and lastHeartBeat to zero, which stops touches,
     * heartbeats and status writes.
     */
    private void touchRunningFile() throws Exception {
        if (Thread.currentThread() != mainThread) {
            assert false;
            log.error("Program error. Touch running file should only be called form the main thread and not from %s", Thread.currentThread());
            return;
        }
        assert Thread.currentThread() == mainThread;

        if (fssRunningFileModificationTime == 0) return;

        boolean success = false;
        try {
            if (fssRunningFileLastTouchElapsedTime.toMillis() > 4 * 60_000L)
                throw new Exception(String.format("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime));
            if (fssRunningFileLastTouchElapsedTime.toMillis() > 20_000)
                log.warn("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime);

            long fssRunningFileTime = fssRunningFile.lastModified();
            if (fssRunningFileTime == 0) {
                if (launcherProcessHandle != null)
                    throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");
            } else if (fssRunningFileTime != fssRunningFileModificationTime && runningFileLock == null)
                throw new Exception(fssRunningFile + " is modified by another process. Some virus scanners are touching the files. You can  set the env FEWS_FSS_LOCK_RUNNING_FILE=true to bypass this check");

            if (launcherProcessHandle == null) {
                // In container mode a missing running file is recreated; with a launcher it must
                // still exist after the touch.
                fssRunningFileModificationTime = FileUtils.touchOrCreateFile(fssRunningFile);
            } else {
                FileUtils.touchFile(fssRunningFile);
                fssRunningFileTime = fssRunningFile.lastModified();
                if (fssRunningFileTime == 0)
                    throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");
                fssRunningFileModificationTime = fssRunningFileTime;
            }
            fssRunningFileLastTouchElapsedTime = ElapsedTime.start();
            success = true;
        } finally {
            if (!success) {
                // Stop touching the running file and invalidate the heartbeat
                fssRunningFileModificationTime = 0;
                lastHeartBeat = 0;
            }
        }
    }

    /**
     * Receives the values stored in the database; touching first keeps the running file current
     * even when the status change came from a slow query.
     */
    private void updateStatusCallback(FssStatus status, long statusTransitionTime, long lastHeartBeat) throws Exception {
        assert Thread.currentThread() == mainThread;
        touchRunningFile();
        this.status = status;
        this.statusTransitionTime = statusTransitionTime;
        this.lastHeartBeat = lastHeartBeat;
    }

    /**
     * Returns true when the status already matches or the database accepted the change, and false
     * when the heartbeat is stopped or the stored status differed, for example because the MC
     * wrote a command first.
     */
    private boolean tryUpdateStatus(FssStatus status) throws Exception {
        assert Thread.currentThread() == mainThread;
        if (fssRunningFileModificationTime == 0) return false;
        if (this.status == status) return true;
        touchRunningFile();
        heartbeatDisabled.runOn(() -> FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, this.status, status, this::updateStatusCallback));
        return this.status == status;
    }

    /**
     * Like tryUpdateStatus but for non-command statuses that must succeed; it returns silently
     * when the heartbeat is stopped.
     */
    private void updateStatus(FssStatus status) throws Exception {
        assert Thread.currentThread() == mainThread;
        if (fssRunningFileModificationTime == 0) return;
        assert Thread.currentThread() == mainThread;
        assert !status.isCommand();
        if (this.status == status) return;
        touchRunningFile();
        heartbeatDisabled.runOn(() ->
                FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, this.status, status, this::updateStatusCallback));
        assert this.status == status;
    }

    /**
     * Writes the status without comparing it to the stored one; used where the current status must
     * be overwritten, such as on shutdown, kill or error.
     */
    private void forceUpdateStatus(FssStatus status) throws Exception {
        if (fssRunningFileModificationTime == 0) return;
        assert Thread.currentThread() == mainThread;
        heartbeatDisabled.runOn(() -> FssUtils.forceUpdateStatus(fssStatusTable, fssDescriptor, status, this::updateStatusCallback));
    }

    /**
     * Checks are ordered config, patch, base build; the first change found short-circuits the
     * rest.
     */
    private boolean isBuildOrCmPatchOrConfigChanged() throws Exception {
        if (isConfigChanged()) return true;
        if (isCmPatchChanged()) return true;
        return isBaseBuildChanged();
    }

    /**
     * Differences that disappear after rounding both times to whole seconds are not counted as a
     * change.
     */
    private boolean isCmPatchChanged() throws Exception {
        if (cmPatch == null) return false;
        return DateUtils.roundTimeToWholeSeconds(cmPatch.lastModified()) != DateUtils.roundTimeToWholeSeconds(cmConfigFilesTable.getPatchModificationDate());
    }

    private boolean isConfigChanged() throws Exception {
        assert Thread.currentThread() == mainThread;
        return !TextUtils.equals(dataStore.getConfig().getActiveRevisionId(), configRevisionSetsTable.getLatestRevisionId());
    }

    /**
     * Always false in container mode or outside release mode. The database build list is only
     * evaluated when it differs from the cached list, and a change means the best build's name
     * differs from the loaded build's name.
     */
    private boolean isBaseBuildChanged() throws Exception {
        if (launcherProcessHandle == null) return false;
        assert Thread.currentThread() == mainThread;
        assert SystemUtils.isPatched();

        BaseBuild[] newAvailableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
        if (Arrays.equals(availableBuilds, newAvailableBuilds)) return false;
        availableBuilds = newAvailableBuilds;

        BaseBuild build = BaseBuildUtils.getBestBuild(SystemUtils.getPatchManifest(), localBaseBuildRepositoryDir, availableBuilds, true);
        if (build == null) return false;
        if (!SystemUtils.isReleaseMode(ForecastingShell.class)) return false;
        XManifest manifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
        assert manifest != null;
        return !BaseBuildUtils.getBuildName(manifest).equals(build.getName());
    }

    /**
     * A dead launcher marks the awake file and slots for cleanup and exits. A launcher pid of 1
     * gives the acknowledged variant of the status.
     */
    private void ensureLauncherAlive() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (launcherProcessHandle == null) return;
        if (launcherProcessHandle.isAlive()) return;
        // Launcher has been killed
        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;

        forceUpdateStatus(launcherProcessHandle.pid() == 1 ? FssStatus.LAUNCHER_KILLED_ACKNOWLEDGED : FssStatus.LAUNCHER_KILLED);
        throw new ExitInterruption();
    }

    /**
     * Publishes slot and memory usage for this FSS; called about once a minute from the background
     * refresh thread.
     */
    private void updateResourcesTable() throws Exception {
        assert Thread.currentThread() != mainThread;
        FssHostResources hostResources = FssUtils.getHostResources(homeDir);

        long usedMemoryAfterLastGC = MemoryManager.getUsedMemoryAfterLastGC();
        double cpuCount = 4;
        int claimedCount = slots.getClaimedCount(fssEnv);
        int availableSlots = slots.getAvailableSlots(fssEnv);
        FssResources resources = new FssResources(fssDescriptor, claimedCount, availableSlots, usedMemoryAfterLastGC, cpuCount, hostResources);
        fssResourcesTable.updateResources(resources);
    }

    /**
     * Idempotent teardown, also reachable from the shutdown hook. The data store is closed in a
     * helper thread while heartbeats continue. Exit statuses are written while the database is
     * still open, then logs are flushed and the appender removed. The data source is closed after
     * that, and the running file lock is released last.
     */
    public void dispose() {
        if (disposed.getAndSet(true)) return;

        ExceptionUtils.dispose(logFileSnapshotUploader);

        if (dataStore != null) {
            ExceptionUtils.logOnError(() -> ThreadUtils.runInNewThreadAndWait("Close datastore", () -> ExceptionUtils.close(dataStore),
                    elapsedTime -> {
                        try {
                            doHeartbeat();
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    }));
        }

        // Try to write exit status when shutdown has occurred
        if (shutdownFile.exists()) {
            // A shutdown file records which status to report; it is written before the data source
            // is closed.
            ExceptionUtils.logOnError(() -> forceUpdateStatus(FssFileUtils.getShutdownFileStatus(shutdownFile)));
        }

        // Write a new status when this fss is terminated by SIGTERM
        if (shutdownHookInvoked && launcherProcessHandle == null) {
            ExceptionUtils.logOnError(() -> forceUpdateStatus(FssStatus.FSS_KILLED_ACKNOWLEDGED));
        }

        flushLogMessages();
        ObjectArrayUtils.forEach(fssWakeUpMonitors, ExceptionUtils::dispose);

        if (logEntriesTableLogAppender != null) {
            flushLogMessages();
            ExceptionUtils.close(logEntriesTableLogAppender::dispose);
            LogUtils.removeAppender(logEntriesTableLogAppender);
        }

        ThreadUtils.stop(new Thread[]{monitorDatabaseConnectionsThread});
        if (dataSource != null) dataSource.removeTimeOutExceptionMillisForCurrentThread();
        ExceptionUtils.close(dataSource);

        if (SystemUtils.isReleaseMode(getClass())) TempDirFactory.shutdown();

        // Delete all possible files left in the temporary directory.
        TempDirUtils.cleanTempDir(tempDir, true);
        ExceptionUtils.close(runningFileLock);
    }

    /**
     * Flushes queued database log entries in one-second tries with heartbeats between them. It
     * stops on success, while the data source is reconnecting, or after about a minute; errors are
     * only logged.
     */
    private void flushLogMessages() {
        assert Thread.currentThread() == mainThread;
        if (logEntriesTableLogAppender == null) return;

        ElapsedTime elapsedTime = ElapsedTime.start();
        try {
            while (true) {
                if (logEntriesTableLogAppender.flush(Timeout.start(1000L))) return;
                if (dataSource.isReconnecting()) return;
                doHeartbeat();
                if (elapsedTime.toMillis() > 60_000L) return;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Called every 10 seconds on the monitor thread and does nothing while the main thread touched
     * the running file within the last minute. A dead main thread disposes and exits with status
     * 1. Otherwise a one-second connection probe tells whether the pool is exhausted or the main
     * thread hangs, and the result is logged.
     */
    private void monitorDatabaseConnectionsRunnable() {
        monitorDatabaseConnectionsThread.setRepeatSleepMillis(10_000);
        try {
            if (fssRunningFileLastTouchElapsedTime.toMillis() < 60_000L)
                return;
            if (!mainThread.isAlive()) {
                // Fail hard
                log.error("Main thread died unexpectedly");
                dispose();
                SystemUtils.exit(1);
                return;
            }

            ExtendedDataSource dataSource = this.dataSource;
            if (dataSource == null) return;
            if (dataSource.isReconnecting()) return;

            // Report whether no connection is available or the main thread hangs
            try (ExtendedConnection connection = dataSource.getConnection(Thread.currentThread(), Timeout.start(1000L))) {
                if (connection == null) {
                    log.info("No connections available to update the heartbeat%n%s", dataSource.getIssuedAndPreAllocatedConnectionsInfo());
                } else {
                    log.info("Main thread hangs at%n%s", TextUtils.join(mainThread.getStackTrace(), System.lineSeparator()));
                }
            }
        } catch (Throwable e) {
            log.error(e);
            ThreadUtils.sleep();
        }
    }

    /**
     * Starts the next JVM for a RestartInterruption. Database variables masked by init are first
     * restored from the backup so the child inherits them. Properties carry mc and fss ids when
     * readable, the boot build, for patched restarts also the patch build, config revision and
     * extra root config names, and any pending command. The process starts in the session temp
     * dir.
     */
    private static void launchNewInstance(File regionHomeDir, RestartInterruption restart, Map<String, String> envBackUp) throws Exception {
        CollectionUtils.forEachWhere(envBackUp,
                (key1, value) -> key1.startsWith("FEWS_") && key1.contains("_DATABASE_"),
                SystemUtils::setenv);

        File binLauncherExecutable = BaseBuildUtils.getFewsExecutable(restart.getBinDir(), true);
        File patchJar = restart.getPatch();
        assert patchJar == null || patchJar.exists();

        File binDir = restart.getBinDir();
        LinkedHashMap<String, String> properties = new LinkedHashMap<>();

        //noinspection OverlyBroadCatchBlock
        try {
            // Pass mc id and fss id on to the next instance
            CollectionUtils.extend(properties, "mc.id", FileUtils.readText(FssFileUtils.getMcIdFile(regionHomeDir)));
            // Missing or unreadable id files are ignored; the next instance then starts without
            // these properties.
            CollectionUtils.extend(properties, "fss.id", FileUtils.readText(FssFileUtils.getFssIdFile(regionHomeDir)));
        } catch (Exception ignored) {
        }

        // Add boot build
        CollectionUtils.extend(properties, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
        if (patchJar == null) {
            if ("true".equals(SystemUtils.getProperty("extendedDataSource.logUnclosedConnectionStackTrace")))
                CollectionUtils.extend(properties, "extendedDataSource.logUnclosedConnectionStackTrace", "true");
            log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(restart.getBinDir()));
        } else {
            XManifest patchJarManifest = SystemUtils.getManifest(patchJar);
            if (patchJarManifest != null)
                CollectionUtils.extend(properties, "patch.build", BaseBuildUtils.getBuildName(patchJarManifest));
            String configRevisionId = System.getProperty("configRevision");
            assert configRevisionId != null;
            CollectionUtils.extend(properties, "configRevision", configRevisionId);
            String otherRootConfigFileNames = System.getProperty("otherRootConfigFileNames");
            assert otherRootConfigFileNames != null;
            CollectionUtils.extend(properties, "otherRootConfigFileNames", otherRootConfigFileNames);
            if (restart.getBinDir().equals(BaseBuildUtils.getBootBinDir())) {
                // Do not log boot build when same as base build
                log.info("Restart with patch %s, base build %s #%s", patchJarManifest, restart.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restart.getBinDir()));
            } else {
                log.info("Restart with patch %s, base build %s #%s, boot build %s #%s", patchJarManifest, restart.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restart.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
            }
        }

        // Add the pending command which was running before the reboot
        String pendingCommand = System.getProperty("pending.command");
        if (pendingCommand != null)
            CollectionUtils.extend(properties, "pending.command", pendingCommand);

        String[] arguments = BaseBuildUtils.getArguments(binDir, binLauncherExecutable, "region.home",
                regionHomeDir, patchJar, null, null,
                ForecastingShell.class, restart.getVmOptions(),
                null, properties);
        // On Linux the launcher executable gets the execute bit if it lacks it.
        if (SystemUtils.IS_LINUX && !binLauncherExecutable.canExecute()) //noinspection ResultOfMethodCallIgnored
            binLauncherExecutable.setExecutable(true);
        Process process = SystemUtils.exec(binLauncherExecutable, arguments, null,
                FileUtils.ensureDirExists(new File(regionHomeDir, "temp/session")),
                false, !SystemUtils.isReleaseMode(ForecastingShell.class), true);
        log.info("New Forecasting Shell pid %s", process.pid());
    }
}
