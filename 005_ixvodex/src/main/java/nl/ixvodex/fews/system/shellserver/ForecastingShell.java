/*
 * Runs a forecasting shell in a numbered region home: main checks the launch, start creates the
 * instance, and run takes it through boot, database connection, config and base build download,
 * data store and index file setup, and the command loop of startListening. Marker files and host
 * lock files coordinate it with a launcher process and other instances on the host; database
 * tables carry its status and commands. Long work runs in helper threads whose progress callbacks
 * keep the main thread touching the running file and writing heartbeats. Interruption subclasses
 * end a run, and start maps them to an exit, a relaunch or a final status before dispose.
 */
package nl.ixvodex.fews.system.shellserver;

import com.sun.management.OperatingSystemMXBean;
import com.sun.nio.file.ExtendedOpenOption;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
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
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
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
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.XManifest;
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

import static java.lang.Math.min;
import static java.lang.String.format;
import static java.lang.Thread.MAX_PRIORITY;
import static java.lang.Thread.NORM_PRIORITY;
import static java.lang.Thread.currentThread;
import static nl.ixvodex.fews.common.mc.FssStatus.*;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.ExceptionUtils.close;
import static nl.ixvodex.util.ExceptionUtils.getAllMessages;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.ignore;
import static nl.ixvodex.util.ExceptionUtils.logOnError;
import static nl.ixvodex.util.ExceptionUtils.rethrowException;
import static nl.ixvodex.util.ExceptionUtils.uncheck;
import static nl.ixvodex.util.FileUtils.createFileIfAbsent;
import static nl.ixvodex.util.FileUtils.delete;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.getExistingFile;
import static nl.ixvodex.util.FileUtils.readText;
import static nl.ixvodex.util.FileUtils.touchFile;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.LogUtils.logAndDeleteJvmErrorFileWhenExists;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.exec;
import static nl.ixvodex.util.SystemUtils.getPatchManifest;
import static nl.ixvodex.util.SystemUtils.initTempDir;
import static nl.ixvodex.util.SystemUtils.isExiting;
import static nl.ixvodex.util.SystemUtils.isPatched;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.SystemUtils.isUnitTestRunning;
import static nl.ixvodex.util.SystemUtils.isUnpatched;
import static nl.ixvodex.util.SystemUtils.load;
import static nl.ixvodex.util.SystemUtils.markExiting;
import static nl.ixvodex.util.SystemUtils.setCurrentDirectory;
import static nl.ixvodex.util.SystemUtils.setenv;
import static nl.ixvodex.util.ThreadUtils.checkInterrupted;
import static nl.ixvodex.util.ThreadUtils.interrupt;
import static nl.ixvodex.util.ThreadUtils.join;
import static nl.ixvodex.util.ThreadUtils.runInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;

/**
 * Created once per process by start. Every field initializer reads environment variables, system
 * properties or files, so a missing variable or directory fails construction, with checked
 * exceptions rethrown unchecked by uncheck. Fields shared with the helper, hook and monitor
 * threads are volatile, and the database table fields stay null until connect calls initTables.
 */
public final class ForecastingShell {

    /**
     * Assigned in the static block only after the context selector property is set and the console
     * is initialised, because log4j reads Log4jContextSelector when it first creates a logger.
     */
    private static final Logger log;

    /**
     * Host-wide directory shared by all slots: it holds the locks directory, the local base build
     * repository and the slot state passed to FssSlots.
     */
    private final File homeDir = SystemUtils.getExistingDirFromEnv("FEWS_FSS_HOME_DIR");
    private final File regionHome = uncheck(() -> ensureDirExists(SystemUtils.getRequiredSystemProperty("region.home")));
    private final File hostLockDir = uncheck(() -> ensureDirExists(homeDir, "locks"));

    /**
     * Copy of the environment taken before init overwrites the database variables, so
     * launchNewInstance can restore the real values for the child process.
     */
    private final Map<String, String> envBackup = new HashMap<>(SystemUtils.getenv());
    /**
     * The region home directory name must be an integer: a region home ending in /3 gives index 3,
     * and any other name fails construction with a NumberFormatException. The index selects this
     * instance's entry in allFssEnv.
     */
    private final int fssIndex = Integer.parseInt(regionHome.getName());
    private final FssEnv[] allFssEnv = uncheck(FssEnv::getFssEnv);
    private final FssEnv fssEnv = uncheck(() -> FssEnv.getEnv(allFssEnv, fssIndex));
    /**
     * Defaults to the number of environment entries when FEWS_FSS_SLOT_COUNT is not set.
     */
    private final int hostSlotCount = SystemUtils.getEnvInt("FEWS_FSS_SLOT_COUNT", allFssEnv.length);
    /**
     * Null when no launcher process started this JVM. Many branches use that to choose between
     * writing restartContainerFile with an ExitInterruption and relaunching through a
     * RestartInterruption.
     */
    private final ProcessHandle launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();
    /**
     * Only created when a launcher exists; base build download, cleanup and pending deletions use
     * it, and they run only on launcher paths.
     */
    private final File localBaseBuildRepositoryDir = launcherProcessHandle == null ? null : uncheck(() -> ensureDirExists(homeDir, "localBaseBuildRepository"));
    private final ConfigFile clientConfigFile = uncheck(() -> FileUtils.toConfigFile(FileUtils.getFile(regionHome, fssEnv.getClientConfigFileName())));
    /**
     * The session, index and cache directories under temp are the only temp entries cleanup keeps;
     * the session directory also becomes the working directory in init.
     */
    private final File tempDir = uncheck(() -> ensureDirExists(regionHome, "temp/session"));
    private final File indexDir = uncheck(() -> ensureDirExists(regionHome, "temp/index"));
    private final File cacheDir = uncheck(() -> ensureDirExists(regionHome, "temp/cache"));
    /**
     * Built from the host directory, the host slot count and the index of every environment entry,
     * so slot claims and releases see all instances on the host.
     */
    private final FssSlots slots = uncheck(() -> new FssSlots(homeDir, hostSlotCount, Clasz.ints.newArrayFromMapped(allFssEnv, FssEnv::getFssIndex)));

    /**
     * Thread that constructed the shell. Heartbeat, status and running-file methods assert it, and
     * the database listeners ignore calls from any other thread.
     */
    private final Thread mainThread = Thread.currentThread();

    /**
     * Set by the first dispose call so later calls return at once, and read by shutdownHook to
     * tell a normal exit from an external kill.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    private final File awakeFile = uncheck(() -> FssFileUtils.getAwakeFile(regionHome));
    private final File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);
    private final boolean lockRunningFile = SystemUtils.getEnvBoolean("FEWS_FSS_LOCK_RUNNING_FILE", false);
    /**
     * Opened only when FEWS_FSS_LOCK_RUNNING_FILE is true, with options that refuse writes and
     * deletes through other handles; with it set, touchRunningFile skips the
     * modified-by-another-process check. Closed as the last step of dispose.
     */
    private final OutputStream runningFileLock = !lockRunningFile ? null : uncheck(() -> Files.newOutputStream(fssRunningFile.toPath(), StandardOpenOption.APPEND, ExtendedOpenOption.NOSHARE_WRITE, ExtendedOpenOption.NOSHARE_DELETE));
    /**
     * Must already exist when a launcher is present, otherwise construction fails; cleanup keeps
     * it.
     */
    private final File launcherRunningFile = launcherProcessHandle == null ? null : uncheck(() -> getExistingFile(FssFileUtils.getLauncherRunningFile(regionHome)));
    private final File cleanupFile = FssFileUtils.getCleanUpFile(regionHome);
    private final File errorFile = FssFileUtils.getErrorFile(regionHome);
    private final File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
    private final File fssIdFile = FssFileUtils.getFssIdFile(regionHome);
    private final File mcIdFile = FssFileUtils.getMcIdFile(regionHome);
    private final File shutdownFile = FssFileUtils.getShutdownFile(regionHome);
    private final File restartContainerFile = FssFileUtils.getRestartContainerFile(regionHome);

    /**
     * Built from all environment entries, this index and whether this instance was already awake.
     * Started in run, disposed in connect when this instance wakes no others, and disposed again
     * in dispose.
     */
    private final FssWakeUpMonitor[] fssWakeUpMonitors = FssWakeUpMonitor.createFssWakeupMonitors(allFssEnv, fssIndex, awakeFile.exists(), homeDir, slots);
    /**
     * True when FEWS_FSS_LAUNCH_INDEX is absent; gotoSleep and the sleep checks use it to choose
     * between exiting and rebooting.
     */
    private final boolean sharedLauncher = SystemUtils.getenv("FEWS_FSS_LAUNCH_INDEX") == null;

    /**
     * Guard held while a status write or heartbeat runs through runOn. doHeartbeat returns when it
     * is set, so a database listener that fires during that write does not start a nested
     * heartbeat.
     */
    private final AutoOff heartbeatDisabled = new AutoOff();
    private final Thread monitorDatabaseConnectionsThread = ThreadUtils.newThread(this::monitorDatabaseConnectionsRunnable, "_monitorDatabaseConnections");
    /**
     * Period of 900000 ms, fifteen minutes, for flushing the extended task run expiry time in
     * checkWorkflowTermination; runTask resets it at the start of every run.
     */
    private final Scheduler flushTaskRunExpiryTimeScheduler = new Scheduler(1000 * 60 * 15);

    private volatile ExtendedDataSource dataSource = null;
    /**
     * Last modification time written by touchRunningFile. Zero is a sentinel for uninitialised or
     * lost heartbeat: touchRunningFile, doHeartbeat and the status updates then do nothing. A
     * failed touch, a listener timeout or a heartbeat callback with zero sets it back to zero.
     */
    private volatile long fssRunningFileModificationTime = fssRunningFile.lastModified();
    /**
     * Time since the last successful touch; the monitor thread and the shutdown hook read it as
     * well as the main thread.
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
    private volatile LogFileSnapshotUploader logFileSnapshotUploader = null;
    private volatile LogEntriesTableLogAppender logEntriesTableLogAppender = null;

    /**
     * Local copy of this instance's row in fssStatusTable. Only connect and updateStatusCallback
     * assign it, so it follows the database after every status write or command read.
     */
    private volatile FssStatus status = null;
    private volatile long statusTransitionTime = Long.MIN_VALUE;

    private volatile FssDescriptor fssDescriptor = null;

    private volatile DataStore dataStore = null;
    /**
     * Task run descriptor, pending row id, workflow descriptor and worker thread of the run in
     * progress. runTask sets it before running and clears it in its finally; the main thread reads
     * it to report progress, check termination and stop the thread.
     */
    private volatile QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = null;
    /**
     * Reset at the start of startListening and set when a command allowed while ready is accepted;
     * when connected, onError then returns before writing a suspended status or error files.
     */
    private volatile boolean anyCommandSuccessfullyExecuted = false;
    private volatile boolean shutdownHookInvoked = false;

    private volatile RootConfig rootConfig = null;
    private volatile RegionConfig regionConfig = null;
    private volatile ClientConfigComplexType clientConfigComplexType = null;

    /**
     * Round-tripped through FssUtils.doHeartbeatWhenNeeded on each heartbeat; it starts expired.
     */
    private volatile Timeout heartBeatValidTimeout = Timeout.EXPIRED;
    private volatile long lastHeartBeat = Long.MIN_VALUE;
    private volatile McDescriptor mc = null;
    /**
     * Last list of available base builds seen by isBaseBuildChanged; an unchanged list skips the
     * best-build search.
     */
    private volatile BaseBuild[] availableBuilds = null;

    /**
     * Exit flags read by start after dispose: the sleep, first-launch, launcher-loss and error
     * paths set them to delete the awake file and release the claimed slots.
     */
    private volatile boolean deleteAwakeFileOnExit = false;
    private volatile boolean releaseSlotsOnExit = false;
    /**
     * Free heap measured once before the first workflow; isRestartRequiredAfterRun compares later
     * free heap against it. Zero means not measured yet.
     */
    private volatile long initialAvailableMemoryForWorkflow = 0;
    /**
     * Set when a workflow was terminated or timed out or temp cleanup failed, forcing a restart
     * after the current run.
     */
    private volatile boolean restartRequired = false;

    static {
        // JVM-wide settings made before any logger or AWT class is used: headless mode, JNA
        // loading options, the basic log4j context selector, the urandom entropy source on Linux
        // and GMT as default time zone.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");

        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        if (System.getProperty("os.name").startsWith("Linux")) {
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }

        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * Entry point, run without arguments. It aborts when JVM start, or JVM start plus killing an
     * old instance, took over 240000 ms (four minutes), exits quietly when the running file shows
     * the instance was already ended, then writes the pid, sets up logging and hands over to
     * start. Exit calls happen only in release mode, so tests can call main and get control back.
     */
    public static void main(final String[] args) {
        SystemUtils.forceTimeHighResolution();
        SystemUtils.disableSystemExitFromBinDirClassLoader();
        ThreadUtils.registerThread();

        if (args.length != 0) {
            log.error("Arguments are not allowed for forecasting shell");
            SystemUtils.exit(1);
            return;
        }

        final ProcessHandle launcherProcessHandle = LauncherUtils.getLauncherProcessHandle();

        final File regionHome;
        try {
            // Made absolute before use; it is only created here when there is no launcher.
            regionHome = new File(SystemUtils.getRequiredSystemProperty("region.home")).getAbsoluteFile();
            if (launcherProcessHandle == null) {
                ensureDirExists(regionHome);
            }
        } catch (Exception e) {
            log.error(e);
            if (isReleaseMode(ForecastingShell.class)) {
                SystemUtils.exit(1);
            }
            return;
        }

        try {
            // The manifest comes from the patch jar when one is loaded, otherwise from the main
            // jar of the loaded bin directory.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
            FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(null, null, null));
            File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);

            if (launcherProcessHandle == null) {
                assert SystemUtils.isPatched() || !SystemUtils.isReleaseMode(ForecastingShell.class);
                log.info("Start container %s", BaseBuildUtils.getVersionInfo());
            } else if (SystemUtils.isUnpatched()) {
                log.info("Boot from %s %s", App.getManifest(), BaseBuildUtils.getBootBinDir());
            } else {
                log.info("Restarted");
                final int baseBuildNumber = BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir());
                // Boot builds with a lower build number are reported as unsupported, but startup
                // continues.
                if (baseBuildNumber < 82652) {
                    log.error("Unsupported boot build detected. Please use a boot build from Mar 20 or newer, current boot build %s #%s, ", BaseBuildUtils.getBootBinDir(), baseBuildNumber);
                }
            }

            long lastModified = fssRunningFile.lastModified();
            if (lastModified == 0 && launcherProcessHandle != null) {
                //previous instance of the fss launcher has been terminated, it going to shutdown
                SystemUtils.exit(0);
                return;
            }

            // Uptime counts from the OS process start, so a slow JVM start aborts the launch
            // instead of running late.
            if (getUptime() > 240000 && !SystemUtils.isUnitTestRunning()) {
                throw new Exception(format("Launching java jvm took %s", TimeSpan.formatTimeSpanLazy(getUptime())));
            }

            // Both conditions are needed: killOldInstance reports it ended an old process, and the
            // running file no longer has the modification time read before the kill.
            if (launcherProcessHandle != null && LauncherUtils.killOldInstance(fssRunningFile) && lastModified != fssRunningFile.lastModified()) {
                //boot instance of the fss has been terminated, it going to shutdown
                SystemUtils.exit(0);
                return;
            }

            if (getUptime() > 240000 && !SystemUtils.isUnitTestRunning()) {
                throw new Exception(format("Launching java jvm took and killing old instance took %s", TimeSpan.formatTimeSpanLazy(getUptime())));
            }

            // The pid is written before the shell is constructed, so the running file exists and
            // its modification time seeds fssRunningFileModificationTime with a non-zero value.
            LauncherUtils.writePid(fssRunningFile);
            initLogging(regionHome);
            logAndDeleteJvmErrorFiles(regionHome);
            FewsUtils.excludeLoggingForCertainThirdPartyClasses();
            start(regionHome);
            if (isReleaseMode(ForecastingShell.class)) {
                SystemUtils.exit(0);
            }
        } catch (Interruption e) {
            if (isReleaseMode(ForecastingShell.class)) {
                SystemUtils.exit(0);
            }
        } catch (Throwable e) {
            log.error(e);
            logOnError(() -> {
                writeText(FssFileUtils.getErrorFile(regionHome), getMessage(e));
                writeText(FssFileUtils.getUnloggedErrorFile(regionHome), getMessage(e));
            });

            if (isReleaseMode(ForecastingShell.class)) {
                SystemUtils.exit(1);
            }
        }
    }

    /**
     * Milliseconds since the OS process started. When the start instant is unknown it counts from
     * the epoch, so the four-minute checks in main then fail.
     */
    private static long getUptime() {
        return System.currentTimeMillis() - SystemUtils.getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
    }

    /**
     * Logs and deletes the JVM error file in the region home, then one in the parent directory.
     * Every instance sharing that parent can see the second file, so it is renamed first and only
     * the instance whose rename succeeds logs and deletes it.
     */
    private static void logAndDeleteJvmErrorFiles(final File regionHome) {
        logAndDeleteJvmErrorFileWhenExists(log, new File(regionHome, "jvm-error.txt"));

        //rename the error file in the parent dir before logging and deleting it
        final File unknown = new File(regionHome.getParentFile(), "jvm-error.txt");
        final File waitingToBeDeleted = new File(regionHome.getParentFile(), "jvm-error.txt.renamed");
        if (!unknown.renameTo(waitingToBeDeleted)) {
            return;
        }
        logAndDeleteJvmErrorFileWhenExists(log, waitingToBeDeleted);
    }

    /**
     * Initializes the log file with the log level configured in the client config, level 5 when it can not be parsed.
     */
    private static void initLogging(final File regionHome) {
        // Starts from level 5 with debug off; tryParseLogConfig overwrites both from the client
        // config when it can be read, otherwise the exception is logged at debug and the defaults
        // stay. The level passed on is at least 2, so a configured 1 becomes 2.
        final AtomicInteger rootLevel = new AtomicInteger(5);
        final AtomicBoolean debug = new AtomicBoolean(false);
        try {
            final FssEnv[] fssEnv = FssEnv.getFssEnv();
            final int fssIndex = Integer.parseInt(regionHome.getName());
            final FssEnv env = FssEnv.getEnv(fssEnv, fssIndex);
            RootConfigUtils.tryParseLogConfig(new File(regionHome, env.getClientConfigFileName()), rootLevel::set, debug::set);
        } catch (Exception e) {
            log.debug(e);
        }

        if (debug.get()) {
            LogUtils.setRootLevel(Level.DEBUG);
        }

        // Console output only without a launcher.
        final boolean logToConsole = LauncherUtils.getLauncherProcessHandle() == null;
        LogUtils.init(new File(regionHome, "log.txt"), Math.max(2, rootLevel.get()), false, logToConsole);
    }

    /**
     * Runs the shell and maps how it ended: ExitInterruption is a normal end,
     * MaintenanceModeDetected and RestartInterruption can lead to a relaunch, any other
     * Interruption records FSS_KILLED and uploads logs, and other throwables go to onError. The
     * nested finally blocks then dispose, delete the awake file, relaunch, release slots, remove
     * the running file and exit, so a failure in an earlier step cannot skip the exit.
     */
    private static void start(final File regionHome) throws Exception {
        if (isUnpatched() && !SystemUtils.isUnitTestRunning()) {
            new FewsBinDirValidator().validate();
        }
        final ForecastingShell shell = new ForecastingShell();
        RestartInterruption restartInterruption = null;
        try {
            try {
                shell.run();
            } catch (ExitInterruption e) {
                // terminate normal
            } catch (MaintenanceModeDetected e) {
                // With a launcher getRebootInterruption gives a RestartInterruption; without one
                // it writes restartContainerFile and gives an ExitInterruption, which leaves
                // restartInterruption null.
                final Interruption rebootInterruption = shell.getRebootInterruption();
                restartInterruption = rebootInterruption instanceof RestartInterruption ? (RestartInterruption) rebootInterruption : null;
                shell.forceUpdateStatus(MAINTENANCE_MODE_DETECTED);
            } catch (RestartInterruption e) {
                restartInterruption = e;
            } catch (Interruption e) {
                shell.forceUpdateStatus(FSS_KILLED);
                shell.uploadLogsInBackground();
            }
        } catch (Throwable e) {
            shell.onError(e);
        } finally {
            try {
                shell.dispose();
            } finally {
                try {
                    if (shell.deleteAwakeFileOnExit) {
                        deleteIfExists(shell.awakeFile);
                    }

                    if (restartInterruption != null) {
                        touchFile(shell.fssRunningFile); //prevent other fss launcher to start a new fss while new fss instance is starting
                        // The relaunch comes after dispose, so the new process starts once this
                        // one has closed its data store and data source.
                        launchNewInstance(regionHome, restartInterruption, shell.envBackup);
                    }
                } catch (Exception e) {
                    log.error(e);
                } finally {
                    if (shell.releaseSlotsOnExit) {
                        logOnError(() -> shell.slots.releaseSlots(regionHome));
                    }

                    // On a relaunch the touched running file is kept; on a final exit it is
                    // removed.
                    if (restartInterruption == null) {
                        logOnError(() -> deleteIfExists(shell.fssRunningFile));
                    }

                    // Without a launcher, a remaining restartContainerFile is deleted and the
                    // process ends with status 1 instead of the normal 0.
                    if (shell.launcherProcessHandle == null && shell.restartContainerFile.exists()) {
                        logOnError(() -> deleteIfExists(shell.restartContainerFile));
                        SystemUtils.exit(1);
                    }

                    SystemUtils.exit(0);
                }
            }
        }
    }

    /**
     * Always ends in an exception: it records the sleep status, marks the awake file for deletion
     * and throws a reboot interruption, or an ExitInterruption when a shared launcher exists and
     * another instance wakes this one. releaseSlots only adds slot release; false leaves an
     * earlier true setting in place.
     */
    private void gotoSleep(boolean releaseSlots) throws Exception {
        assert Thread.currentThread() == mainThread;

        if (releaseSlots) {
            releaseSlotsOnExit = true;
        }

        // An instance that no other instance wakes reboots into sleep; one woken by another shows
        // a sleeping status with the slots still available to it.
        updateStatus(!fssEnv.isAwakenedByOther() ? REBOOTING_FSS_TO_SLEEP : FssStatus.getSleeping(slots.getAvailableSlots(fssEnv)));
        deleteAwakeFileOnExit = true;
        if (launcherProcessHandle == null || !sharedLauncher || !fssEnv.isAwakenedByOther()) {
            throw getRebootInterruption();
        } else {
            log.info(FssUtils.getSuspendMessage(homeDir, fssDescriptor));
            throw new ExitInterruption();
        }
    }

    /**
     * Startup sequence of the main thread. An unpatched process, a boot build under a launcher,
     * only waits to be woken, prepares the database and root config and ends in the restart thrown
     * by downloadBaseBuild. A patched process connects, checks versions and disk, builds root
     * config and data store, gets index files by uploading or downloading them, loads module data
     * sets and region config, and then stays in startListening until an Interruption.
     */
    private void run() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (launcherProcessHandle != null && !launcherProcessHandle.isAlive()) {
            //fss is terminated directly after being started by the launcher
            throw new ExitInterruption();
        }

        // From here the log layout includes data source, data store and region name, read from the
        // fields each time as they are filled.
        FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(dataSource, dataStore, getRegionName()));
        init();
        ensureSleepingWhenLaunchedForTheFirstTime();

        startFssWakeUpMonitors();

        if (isUnpatched()) {
            assert launcherProcessHandle != null;
            ensureNotSleepingAndAwakenByOtherFss();
            waitWhileSleeping(); //wait until awake file has been created by another fss using the current boot build version
            cleanup();
            connect();
            checkDiskspace();
            downloadRootConfig();
            downloadBaseBuild(); //will not return until FSS is restarted using a patched version
            assert false : "Interruption should be thrown before this point";
        }

        LauncherUtils.validateLoadedPatch();

        if (launcherProcessHandle == null) {
            waitWhileSleeping();
        }

        if (launcherProcessHandle != null) {
            // Pending deletions are best effort; ignore swallows any failure.
            ignore(this::deletePendingDeletionBaseBuildsForOldBootBuild);
        }

        connect();

        if (launcherProcessHandle == null) {
            downloadRootConfig();
        }

        checkPatch();
        checkHeapSize();
        checkDiskspace();
        initRootConfig();
        initDataStore();

        waitForIndexFilesAvailableOrLockAcquired();

        // The status set in waitForIndexFilesAvailableOrLockAcquired decides: this instance builds
        // and uploads the snapshot, or it downloads the snapshot when the local unzipped copy does
        // not validate.
        if (status.isUploadingIndexFiles()) {
            uploadIndexFiles();
        } else if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) {
            downloadIndexFiles();
        }

        downloadAutoExportedModuleDataSets();
        initRegionConfig();
        initialRefreshDataStore();
        startListening(); //regular loop, returns with an Interruption
    }

    /**
     * Deletes the pending deletion base builds when running from a boot build with build number 102742 or older
     * and the base build lock has not been used during the last minute.
     */
    private void deletePendingDeletionBaseBuildsForOldBootBuild() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (BaseBuildUtils.getBaseBuildManifest(BaseBuildUtils.getBootBinDir()).getBuildNumber() > 102742) {
            return;
        }

        // A missing or empty pendingDeletions directory means nothing to do, checked before the
        // host lock is taken.
        File pendingDeletions = new File(localBaseBuildRepositoryDir, "pendingDeletions");
        File[] files = pendingDeletions.listFiles();
        if (files == null) {
            return; // files is null when directory does not exist
        }
        if (files.length == 0) {
            return;
        }

        File baseBuildLockFile = new File(hostLockDir, "baseBuild");
        if (System.currentTimeMillis() - baseBuildLockFile.lastModified() <= 1000 * 60) {
            return; // base build is recently locked, try again next time (avoid locking the base build lock file continuously when deleting is not possible)
        }

        // createLock waits while another instance holds baseBuild; the lock file is deleted even
        // when the deletion of pending builds fails.
        File lockFile = createLock("baseBuild");
        try {
            BaseBuildUtils.deletePendingDeletions(localBaseBuildRepositoryDir);
        } finally {
            delete(lockFile);
        }
    }

    /**
     * On a launch marked firstLaunch, an awake file or slot claims left from an earlier run are
     * scheduled for removal and the instance restarts or exits, so it begins asleep.
     */
    private void ensureSleepingWhenLaunchedForTheFirstTime() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (!"true".equals(SystemUtils.getProperty("firstLaunch"))) {
            return;
        }

        //startup procedure
        assert launcherProcessHandle != null;
        log.info("New FSS Launcher started with PID %s", launcherProcessHandle);
        if (awakeFile.exists() || slots.getClaimedCount(fssEnv) != 0) {
            deleteAwakeFileOnExit = true;
            releaseSlotsOnExit = true;
            if (!fssEnv.isAwakenedByOther()) {
                throw getRebootInterruption();
            } else {
                throw new ExitInterruption();
            }
        }
    }

    /**
     * Exits only when there is no awake file, another instance is the one that wakes this one, a
     * launcher exists and it is shared; every other combination returns and run goes on to
     * waitWhileSleeping.
     */
    private void ensureNotSleepingAndAwakenByOtherFss() {
        assert Thread.currentThread() == mainThread;
        if (awakeFile.exists()) {
            return;
        }

        if (!fssEnv.isAwakenedByOther() || launcherProcessHandle == null || !sharedLauncher) {
            return;
        }

        log.error("Exit forecasting shell (index=%d). This forecasting shell is sleeping and awaken by another fss at this host (index = %d)", fssEnv.getFssIndex(), fssEnv.getAwakenedBy());
        throw new ExitInterruption();
    }

    /**
     * Requires more than 1073741824 bytes (one GiB) usable in the region home; a negative value
     * skips the check. It also runs every minute on the data store refresh thread, where the
     * exception ends the ready wait.
     */
    private void checkDiskspace() throws Exception {
        final long usableSpace = regionHome.getUsableSpace();
        if (usableSpace < 0) {
            //not supported
        } else if (usableSpace > 1024 * 1024 * 1024) {
            //ok
        } else {
            throw new Exception(format("At least one GB of free disk space should be available in %s", regionHome));
        }
    }

    /**
     * Decides who builds index files at startup. A recent compatible snapshot with no full rebuild
     * requested returns at once; winning tryStartCreateSnapshot sets a rebuild or
     * compact-and-upload status; otherwise the instance waits with WAIT_FOR_INDEX_FILES. Up to 300
     * rounds with one-second sleeps give about five minutes before a reboot.
     */
    private void waitForIndexFilesAvailableOrLockAcquired() throws Exception {
        assert Thread.currentThread() == mainThread;
        final IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();

        for (int i = 0; i < 60 * 5; i++) {
            // Table modification times are refreshed first, so the snapshot checks below see other
            // instances' latest writes.
            dataSource.refreshTableModificationTimesNow();

            if (isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested()) {
                return; //new snapshot already available no need to update or a snapshot update is now in progress
            }

            if (indexFilesSnapshots.tryStartCreateSnapshot()) {
                // A full rebuild is chosen when requested or when no compatible snapshot exists
                // (creation time Long.MIN_VALUE); otherwise the existing snapshot is compacted.
                updateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ? REBUILD_AND_UPLOADING_INDEX_FILES : COMPACTING_AND_UPLOADING_INDEX_FILES);
                return;
            } else {
                if(i == 0) {
                    log.info("Other FSS already started to create index files. Wait for indexing to finish");
                }
                updateStatus(WAIT_FOR_INDEX_FILES);

                ensureLauncherAlive();
                doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                // While waiting, a new config revision or base build ends the wait with a reboot;
                // otherwise the loop sleeps a second and polls again.
                if (!isBuildOrConfigChanged()) {
                    sleep(1000);
                    continue;
                }

                if (isConfigChanged()) {
                    log.info("New configuration detected");
                }
                if (isBaseBuildChanged()) {
                    log.info("New base build detected");
                }

                //config or build changed but index files are not created then it makes no sense to wait for it completing since the same changes will cause reboot when created
                //Note that using new build on old config or old config is not allowed
                updateStatus(getRebootStatus());
                throw getRebootInterruption();
            }
        }

        //do not continue with possibly outdated index files but restart fss wait until it is ready
        log.info("Restart FSS after waiting for five minutes for other FSS to finish creating index files");
        updateStatus(getRebootStatus());
        throw getRebootInterruption();
    }

    /**
     * Callers throw the result, and start also uses it for MaintenanceModeDetected. Without a
     * launcher it already writes restartContainerFile and sets RESTARTING_CONTAINER; with one it
     * targets the boot bin directory with no patch and a 256 MB heap, so the relaunched process
     * takes the unpatched path of run.
     */
    private Interruption getRebootInterruption() throws Exception {
        if (launcherProcessHandle == null) {
            createFileIfAbsent(restartContainerFile);
            updateStatus(RESTARTING_CONTAINER);
            return new ExitInterruption();
        } else {
            return new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
        }
    }

    /**
     * Masks the database environment variables, makes the first touch of the running file,
     * registers the shutdown hook in release mode only and prepares the session temp directory,
     * which also becomes the working directory and the base of the nj22.cache property.
     */
    private void init() throws Exception {
        assert Thread.currentThread() == mainThread;
        // Every FEWS_ variable containing _DATABASE_ is overwritten with a fixed masking string;
        // envBackup keeps the originals for launchNewInstance.
        Arrays.stream(envBackup.keySet().toArray(new String[0])).filter(s -> s.startsWith("FEWS_") && s.contains("_DATABASE_")).forEach(s -> setenv(s, "*************"));
        touchRunningFile();
        if (launcherProcessHandle == null) {
            FileUtils.deleteIfExists(shutdownFile); //stale shutdown file may exists in case of dev mode
        }

        if (isReleaseMode(getClass())) {
            Runtime.getRuntime().addShutdownHook(new Thread(this::shutdownHook, "_shutdown_hook"));
        }

        initTempDir(tempDir);
        cleanTempDir();
        setCurrentDirectory(tempDir);
        System.setProperty("nj22.cache", tempDir + "/.unidata/cache");
        BaseBuildUtils.validateLibraryPath();
    }

    /**
     * Cleans the session temp directory in a helper thread while the main thread touches the
     * running file when it is due.
     */
    private void cleanTempDir() throws Exception {
        assert Thread.currentThread() == mainThread;

        ThreadUtils.runInNewThreadAndWait("clean temp dir",
                () -> TempDirUtils.cleanTempDir(tempDir, false),
                elapsed -> touchRunningFileWhenNeeded());
    }

    /**
     * Runs only when cleanupFile exists, which executePendingCommand creates before a reboot.
     * Deletes every root entry not protected by isCleanupRootFileOrDirAllowed, cleanupFile
     * included, then empties the index and cache directories and removes every other entry under
     * temp except session. Each failed deletion is logged and the rest continue.
     */
    private void cleanup() {
        assert Thread.currentThread() == mainThread;

        if (!cleanupFile.exists()) {
            return;
        }

        log.info("Cleanup region home %s after request by MC", regionHome);

        final File[] files = regionHome.listFiles(this::isCleanupRootFileOrDirAllowed);
        assert files != null;
        for (File file : files) {
            logOnError(() -> FileUtils.delete(file));
        }
        assert !cleanupFile.exists();

        logOnError(() -> FileUtils.cleanDir(indexDir));
        logOnError(() -> FileUtils.cleanDir(cacheDir));

        final File[] tempDirFiles = new File(regionHome, "temp").listFiles(f -> !f.equals(indexDir) && !f.equals(cacheDir) && !f.equals(tempDir));
        assert tempDirFiles != null;
        for (File file : tempDirFiles) {
            logOnError(() -> FileUtils.delete(file));
        }
    }

    /**
     * Filter for cleanup: keeps the marker files shared with the launcher and other instances, the
     * id files, the temp directory and any entry whose name starts with log, such as log.txt.
     */
    private boolean isCleanupRootFileOrDirAllowed(final File f) {
        if (f.equals(fssRunningFile)) {
            return false;
        }
        if (f.equals(launcherRunningFile)) {
            return false;
        }
        if (f.equals(awakeFile)) {
            return false;
        }
        if (f.equals(shutdownFile)) {
            return false;
        }
        if (f.equals(restartContainerFile)) {
            return false;
        }
        if (f.equals(errorFile)) {
            return false;
        }
        if (f.equals(unloggedErrorFile)) {
            return false;
        }
        if (f.equals(fssIdFile)) {
            return false;
        }
        if (f.equals(mcIdFile)) {
            return false;
        }
        if (f.equals(new File(regionHome, "temp"))) {
            return false;
        }
        if (f.getName().startsWith("log")) {
            return false;
        }

        return true;
    }

    private void startFssWakeUpMonitors() {
        assert Thread.currentThread() == mainThread;
        forEach(fssWakeUpMonitors, FssWakeUpMonitor::start);
    }

    /**
     * Polls until the awake file appears, sleeping twice per round: 100 ms each for about the
     * first 600 rounds, 1000 ms each after that. Each round checks, in order, launcher liveness,
     * restart requests seen by the monitors, a fatal monitor exception, an uptime over 86400000 ms
     * (one day), and the shutdown and restart-container files.
     */
    private void waitWhileSleeping() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (awakeFile.exists()) {
            return;
        }
        log.info("FSS at %s is waiting for wake-up call", regionHome);

        final FssWakeUpMonitor fssWakeUpMonitor = getFirst(fssWakeUpMonitors, monitor -> monitor.contains(fssEnv));
        assert fssWakeUpMonitor != null || launcherProcessHandle == null || !sharedLauncher;
        long s = 100;
        long i = 0;
        while (!awakeFile.exists()) {
            sleep(s);

            if (s == 100 && i++ > 10 * 60) {
                s = 1000;
            }
            ensureLauncherAlive();

            if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) {
                throw getRebootInterruption();
            }

            if (fssWakeUpMonitor != null && fssWakeUpMonitor.getFatalException() != null) {
                rethrowException(fssWakeUpMonitor.getFatalException());
            }

            if (getUptime() > 24 * 60 * 60 * 1000) {
                log.info("Restart FSS because it is running for more than a day");
                throw getRebootInterruption();
            }

            if (shutdownFile.exists()) {
                throw new ExitInterruption();
            }

            if (restartContainerFile.exists()) {
                throw new ExitInterruption();
            }

            if (fssWakeUpMonitor == null || fssWakeUpMonitor.isAlive()) {
                //touch the running file unless the wake-up monitor has died
                touchRunningFileWhenNeeded();
            }
            sleep(s);
        }
    }

    /**
     * Same polling pattern as waitWhileSleeping, but after about 600 rounds each of the two sleeps
     * lasts 60000 ms, so the check slows to once every two minutes. Returns at once when
     * maintenance mode is off, and afterwards clears the data source's cached metadata.
     */
    private void waitWhileMaintenanceMode() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (!FewsSqlUtils.isMaintenanceMode(dataSource)) {
            return;
        }
        log.info("FSS at %s is waiting for maintenance mode to end", regionHome);

        long s = 100;
        long i = 0;
        while (FewsSqlUtils.isMaintenanceMode(dataSource)) {
            sleep(s);

            if (s == 100 && i++ > 10 * 60) {
                s = 1000 * 60;
            }
            ensureLauncherAlive();

            if (shutdownFile.exists()) {
                throw new ExitInterruption();
            }

            if (restartContainerFile.exists()) {
                throw new ExitInterruption();
            }

            touchRunningFileWhenNeeded();
            sleep(s);
        }
        ((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
    }

    /**
     * Sets up global properties, client config, log appenders, proxy script, trust and key stores
     * and locale from files found through the client config name and the otherRootConfigFileNames
     * property, which downloadRootConfig sets or launchNewInstance passes to a relaunched process.
     * Missing global properties and a corrupt file both abort the start.
     */
    private void initRootConfig() throws Exception {
        assert Thread.currentThread() == mainThread;

        initDeprecated();

        final String[] otherRootConfigFileNames = TextUtils.split(System.getProperty("otherRootConfigFileNames"), ';');
        final File globalPropertiesFile = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, "global.properties");
        if (globalPropertiesFile == null || !globalPropertiesFile.exists()) {
            throw new Exception("Global properties not found");
        }
        GlobalProperties.init(globalPropertiesFile, regionHome, fssDescriptor);
        Log4jToLogEntryConverter.initDefaultExpiryTimes();
        if (GlobalProperties.isError()) {
            throw new Exception(format("Corrupt %s", globalPropertiesFile));
        }
        clientConfigComplexType = CastorUtils.unmarshal(new File(clientConfigFile.toString()), ClientConfigComplexType.class);
        ClientConfigUtils.initEventLogAppender(clientConfigComplexType);
        LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
        ClientConfigUtils.initProxyAutoConfigScript(clientConfigComplexType, clientConfigFile);

        final File trustStore = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".truststore");
        final File keyStore = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".keystore");
        // TrustStoreHandler runs again here only when one of the two files was found; connect
        // already initialised it with neither.
        if (trustStore != null || keyStore != null) {
            TrustStoreHandler.init(trustStore, keyStore);
        }
        Messages.initLocale();
    }

    /**
     * Returns early when the client config lists no auto-export module data sets. Otherwise the
     * moduleDataSets host lock lets one instance at a time update them, and the callback touches
     * the lock so its modification time stays current while the update runs.
     */
    private void downloadAutoExportedModuleDataSets() throws Exception {
        assert Thread.currentThread() == mainThread;
        final AutoExportModuleDataSetComplexType[] autoExportModuleDataSets = this.clientConfigComplexType.getAutoExportModuleDataSet();
        if (autoExportModuleDataSets == null || autoExportModuleDataSets.length == 0) {
            return;
        }

        final File moduleDataSetsLock = createLock("moduleDataSets");
        try {
            updateStatus(FssStatus.UPDATING_MODULE_DATASETS);
            ThreadUtils.runInNewThreadAndWait("download module datasets",
                    () -> new AutoExportedModuleDataSets(autoExportModuleDataSets, dataStore.getConfig().getModuleDataSetFiles().getDefaults(), regionHome, clientConfigFile).updateModuleDataSets(),
                    elapsed -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        touchFile(moduleDataSetsLock);
                    });
        } finally {
            delete(moduleDataSetsLock);
        }
    }

    /**
     * Opens the database and registers this instance. The awake file is written before the row
     * exists; the connection test, maintenance wait and table setup precede the mc lookup. Task
     * runs left running by this instance are marked terminated, the stored status is read,
     * listeners are hooked in, buffered log entries are replayed to the database, and the
     * connection monitor starts.
     */
    private void connect() throws Exception {
        assert Thread.currentThread() == mainThread;

        TrustStoreHandler.init(null, null);
        assert Thread.currentThread() == mainThread;
        // Main thread priority NORM_PRIORITY + 2, which is 7, capped at MAX_PRIORITY; the process
        // priority is raised with the same value.
        mainThread.setPriority(min(MAX_PRIORITY, NORM_PRIORITY + 2));
        SystemUtils.setPriorityProcess(SystemUtils.getCurrentProcessHandle(), NORM_PRIORITY + 2);

        FileUtils.ensureFileExists(awakeFile); //set awake ahead to prevent other fss launcher / non-sharing-mode fss to start a new fss while fss row has not been created in database yet
        if (!fssEnv.isWakingUpOthers()) {
            forEach(fssWakeUpMonitors, ExceptionUtils::dispose);
        }
        // One pooled connection on the unpatched path, four otherwise.
        int poolSize = isUnpatched() ? 1 : 4;
        touchRunningFile();
        final ElapsedTime t = ElapsedTime.start();
        dataSource = DataSourceCastorUtils.createDataSource(ClientType.FS.getName(), poolSize, false, false,
                new FewsTableModificationTimes(),
                new FewsRemoteDatabaseServerTime(), true,
                new FewsSqlPreprocessor(), null, null, fssEnv.getUrlUserPassword(), false);
        // Queries running 20000 ms or more get logged.
        dataSource.setLogQueryMinimalExecutionMillis(20000);
        connectWithinFiveMinutesOrRestart();
        waitWhileMaintenanceMode();
        initTables();

        final String mcId = FewsSqlUtils.getMcId(dataSource);
        // The literal unknown from getMcId means the central database has no local id configured.
        if (mcId.equals("unknown")) {
            throw new Exception(format("LocalMcId not set in central database %s", dataSource));
        }
        mc = masterControllersTable.get(mcId);
        if (mc == null) {
            throw new Exception(format("%s not found in MasterControllers table", mcId));
        }
        log.info("%s connected in %s to %s ", dataSource, t, mc.getId());

        // Creates the row for this instance when needed, with INITIALIZING as its starting status.
        fssDescriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fssEnv, mc, INITIALIZING);

        // Mark task runs that are still running for this fss as terminated
        ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
                taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', "fss restarted"));

        // The stored status must be read before the listeners are added below, because the
        // connection listener calls doHeartbeat, which uses status.
        status = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fssDescriptor);
        lastHeartBeat = fssStatusTable.getHeartBeat(fssDescriptor);
        if (status == RUNNING) {
            log.error("Forecasting shell %s exited abruptly at %tc while running a workflow. Probably due a process exit in a dll/so library, a SIGKILL send by an external process or a JVM crash", fssDescriptor, lastHeartBeat);
        }
        assert lastHeartBeat >= statusTransitionTime;

        // SQL calls from the main thread time out after 180000 ms, three minutes.
        dataSource.setSqlTimeOutExceptionMillisForCurrentThread(1000 * 60 * 3);
        dataSource.addBeforeGetConnectionListener(this, this::beforeGetConnectionListener);
        dataSource.addBeforeCommitListener(this, this::beforeCommitListener);  //may update fssStatusTable or fssResourcesTable
        dataSource.addQueryFinishedListener(this, this::queryFinishedListener);

        assert awakeFile.exists();
        assert !errorFile.exists();

        updateStatus(INITIALIZING);
        logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, regionHome, fssDescriptor);
        logEntriesTableLogAppender = LogUtils.addAppender(new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), fssDescriptor.getLogTaskRunId(), new Log4jToLogEntryConverter()));
        final RollingMemoryAppender memoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
        assert memoryAppender != null;
        // Log entries held by the rolling memory appender from before the database was reachable
        // are replayed into the database appender.
        forEach(memoryAppender.toArray(), logEntriesTableLogAppender::append);

        parseUnloggedErrorFile();
        monitorDatabaseConnectionsThread.start();
    }

    /**
     * Only warns when the maximum heap exceeds total physical memory; startup continues.
     */
    private static void checkHeapSize() {
        OperatingSystemMXBean osBean = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean());
        long availablePhysicalMemory = osBean.getTotalPhysicalMemorySize();
        long heapMax = SystemUtils.getHeapMemoryUsage().getMax();

        if (heapMax <= availablePhysicalMemory) {
            return;
        }

        log.warn("-Xmx%dm should be less than the available RAM %dm", heapMax / 1024 / 1024, availablePhysicalMemory / 1024 / 1024);
    }

    /**
     * A failed schema check is only a warning, and no warning at all when the database has no
     * version management table yet.
     */
    private void checkPatch() throws Exception {
        assert Thread.currentThread() == mainThread;

        final String databaseVersion = App.getManifest().getDatabaseVersion();
        assert databaseVersion != null;
        final boolean successful = new DbSchemaVersionChecker(dataSource).check(databaseVersion);
        if (successful) {
            return;
        }
        final String schemaVersion = new VersionManagementTable(dataSource).getSchemaVersion();
        if (schemaVersion == null) {
            return; //no version management table yet
        }

        log.warn("Database version %s of fss patch does not match with %s", databaseVersion, schemaVersion);
    }

    /**
     * Runs a heartbeat before the main thread takes a connection, so long sequences of queries
     * keep the heartbeat current. Checked exceptions are wrapped because the listener cannot throw
     * them; runtime exceptions pass unchanged.
     */
    private void beforeGetConnectionListener(final Thread thread) {
        if (thread != mainThread) {
            return;
        }
        try {
            doHeartbeat();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * After each main-thread query, a gap of over 180000 ms since the last touch means the
     * heartbeat may have lapsed: the sentinel drops to zero, so later status updates and touches
     * stop, and the query fails. A gap over 20000 ms only warns; otherwise the running file is
     * touched.
     */
    private void queryFinishedListener(final Thread thread) {
        if (thread != mainThread) {
            return;
        }
        if (fssRunningFileModificationTime == 0) {
            return; //initialising
        }
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 1000 * 60 * 3) {
            fssRunningFileModificationTime = 0;
            throw new RuntimeException(format("Failed to update database fss heartbeat. Database query timed out after %s", fssRunningFileLastTouchElapsedTime));
        }
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000) {
            log.warn("Query in main thread took %s", fssRunningFileLastTouchElapsedTime);
        }

        try {
            touchRunningFile();
        } catch (Exception e) {
            //this exception handler is probably called by event.finished of the database so it will lead to an database exception
            //However internally the events are not handler in the same try-catch block,so we throw a RuntimeException instead so we can distinguish it
            throw new RuntimeException(e);
        }
    }

    /**
     * Same checks as queryFinishedListener, applied before each main-thread commit, so a commit
     * after a three-minute stall fails instead of being written.
     */
    private void beforeCommitListener(final Thread thread) {
        if (thread != mainThread) {
            return;
        }
        if (fssRunningFileModificationTime == 0) {
            return; //initialising
        }

        if (fssRunningFileLastTouchElapsedTime.toMillis() > 1000 * 60 * 3) {
            fssRunningFileModificationTime = 0;
            throw new RuntimeException(format("Failed to update database fss heartbeat. Database commit in main thread timed out after %s", fssRunningFileLastTouchElapsedTime));
        }

        if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000) {
            log.warn("Database commit in main thread took %s", fssRunningFileLastTouchElapsedTime);
        }

        try {
            touchRunningFile();
        } catch (Exception e) {
            //this exception handler is probably called by event.finished of the database so it will lead to an database exception
            //However internally the events are not handler in the same try-catch block,so we throw a RuntimeException instead so we can distinguish it
            throw new RuntimeException(e);
        }
    }

    /**
     * Tests the connection within a five-minute timeout and at most 300 attempts, sleeping 10 s
     * after a failure, so about 30 attempts fit. A test or failure taking over 180000 ms counts as
     * the process having been suspended and aborts; running out of time gives the reboot
     * interruption.
     */
    private void connectWithinFiveMinutesOrRestart() throws Exception {
        assert Thread.currentThread() == mainThread;

        touchRunningFile();
        Timeout timeout = Timeout.start(1000L * 60 * 5);
        ElapsedTime statusTime = ElapsedTime.start();
        for (int i = 0; timeout.isTimeLeft() && i < 60 * 5; i++) {
            ElapsedTime connectionTime = ElapsedTime.start();
            try {
                dataSource.testConnection();
                if (connectionTime.toMillis() > 1000 * 60 * 3) {
                    throw new Exception(format("Forecasting shell is suspended by OS for %s", connectionTime));
                }
                log.info("Connection established in %s to %s", statusTime, dataSource);
                return; //connection test successful
            } catch (Exception e) {
                if (connectionTime.toMillis() > 1000 * 60 * 3) {
                    //fss process has been suspended (sleep/hybernate) by os
                    throw new Exception(format("Forecasting shell is suspended by OS for %s", connectionTime));
                } else {
                    if (i == 0) {
                        log.error("Failed to connect to %s %s", dataSource, getMessage(e));
                    }

                    touchRunningFile();
                    //during boot or startup upgrade other transactions might be active using the tables
                    //also maintenance mode might not be activated yet by MC
                    //therefore connecting may be blocked until maintenance mode is finished or other transactions have finished or timed out
                    //therefore wait here until there is no more active transactions.
                    sleep(1000 * 10);
                }
            }
        }

        //timed out during waiting to the first connection.
        throw getRebootInterruption();
    }

    /**
     * Reports an error that could not reach the database on an earlier run, with its file time,
     * and deletes the file so it is reported once.
     */
    private void parseUnloggedErrorFile() throws Exception {
        assert Thread.currentThread() == mainThread;

        File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
        if (!unloggedErrorFile.exists()) {
            return;
        }

        log.error("Error occurred at %tc could not be written to the database %s", unloggedErrorFile.lastModified(), FileUtils.readText(unloggedErrorFile));
        delete(unloggedErrorFile);
    }

    /**
     * All table wrappers share the one data source; connect calls this after maintenance mode has
     * ended.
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
    }

    /**
     * Runs only without a launcher or on the unpatched path, and without a launcher a patch jar
     * under the region home is rejected. The root config is fetched in a helper thread; afterwards
     * a launcher requires a patch in the config, while launcher-less use only warns about a patch
     * or JVM options. Revision and other root config names go into system properties for
     * initRootConfig, initDataStore and launchNewInstance.
     */
    private void downloadRootConfig() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert launcherProcessHandle == null || isUnpatched();

        //TODO eliminate SystemUtils.getPatchJar, in favour of patch in rootConfig
        final File patchJar = SystemUtils.getPatchJar();
        if (launcherProcessHandle == null && patchJar != null && patchJar.getCanonicalPath().startsWith(regionHome.getCanonicalPath())) {
            throw new Exception(format("Patch should be located outside the region home dir when no launcher is used%n%s", patchJar));
        }

        rootConfig = new RootConfig(dataSource, regionHome, fssEnv.getClientConfigFileName(), ClientType.FS, launcherProcessHandle != null);
        ThreadUtils.runInNewThreadAndWait("download root config", () -> {
                    rootConfig.run();
                    rootConfig.updateRootConfig();
                },
                elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());

        if (launcherProcessHandle == null) {
            if (rootConfig.isJvmOptionConfigured()) {
                log.warn("Config.Warn: Don't configure vm options in the client config when no launcher is used");
            }
            if (rootConfig.getPatchFile() != null) {
                log.warn("Config.Warn: Don't configure %s in the client config when no launcher is used", rootConfig.getPatchFile().getName());
            }
        } else {
            if (rootConfig.getPatchFile() == null) {
                throw new Exception("Patch is missing in " + fssEnv.getClientConfigFileName());
            }
        }
        System.setProperty("configRevision", rootConfig.getRevisionId());
        System.setProperty("otherRootConfigFileNames", TextUtils.join(rootConfig.getOtherRootConfigFileNames(), ';'));
    }

    /**
     * Ends in a RestartInterruption onto the chosen build, or an exception when no build matches
     * the patch. A build already in the local repository is validated and used directly; otherwise
     * a heap below 943718400 bytes (900 MiB) in release mode first restarts the boot build with a
     * 1024 MB heap, and the download runs under the baseBuild host lock.
     */
    private void downloadBaseBuild() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert launcherProcessHandle != null;
        assert isUnpatched();

        final BaseBuild best = ThreadUtils.invokeInNewThreadAndWait("search base build", this::findBestBuild, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
        if (best == null) {
            throw new Exception("No build found for patch " + rootConfig.getPatchManifest());
        }

        if (best.getLocalDir() != null) {
            tryCleanupBaseBuildRepository(best);

            if (!best.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir())) {
                new FewsBinDirValidator(best.getLocalDir()).validate();
            }
            updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            throw new RestartInterruption(best.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        } else {
            if ((MemoryManager.HEAP_SIZE < 900 * 1024 * 1024) && isReleaseMode(ForecastingShell.class)) {
                updateStatus(REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD);
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"});         //updating basebuild requires a heapsize of 900mb
            }

            final File lock = createLock("baseBuild");
            try {
                updateStatus(DOWNLOADING_BASE_BUILD);
                File binDir = ThreadUtils.invokeInNewThreadAndWait("download base build",
                        () -> {
                            final String name = best.getName();
                            // Reads the file list of the chosen build, downloads what the local
                            // repository lacks, then cleans the repository while keeping the new
                            // bin directory.
                            final BaseBuildFile[] files = baseBuildFileSetsTable.geBaseBuildFiles(best.getGlobalRowId());
                            final File binDir_ = new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir()).downloadIfNeeded(files, name, baseBuildFilesTable, regionHome);
                            BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, binDir_, regionHome); //delete build in pending folder
                            return binDir_;
                        },
                        elapsed -> {
                            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                            touchFile(lock);
                        });
                updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
                new FewsBinDirValidator(binDir).validate();
                throw new RestartInterruption(binDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
            } finally {
                delete(lock);
            }
        }
    }

    /**
     * Uses the baseBuild lock file modification time as a host-wide timestamp: when the file was
     * modified within 3600000 ms (one hour), no cleanup happens.
     */
    private void tryCleanupBaseBuildRepository(final BaseBuild build) throws Exception {
        final long baseBuildLockLastModified = new File(hostLockDir, "baseBuild").lastModified();
        if (System.currentTimeMillis() - baseBuildLockLastModified <= 1000 * 60 * 60) {
            return; //only cleanup base build repository every hour
        }
        final File lock = createLock("baseBuild");
        try {
            ThreadUtils.runInNewThreadAndWait("cleanup base build repository",
                    () -> BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, build.getLocalDir(), regionHome), //base build repository needs to be cleaned regularly when many new patches are downloaded
                    elapsed -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        touchFile(lock);
                    });
        } finally {
            delete(lock);
        }
    }

    /**
     * Picks the best build for the patch manifest from the local repository and the builds listed
     * in the database.
     */
    private BaseBuild findBestBuild() throws Exception {
        return BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), localBaseBuildRepositoryDir, baseBuildFileSetsTable.getAvailableBuilds(), true);
    }

    /**
     * Hands the region directory and the current dataStore value to the static FewsInstance
     * holder.
     */
    private void initDeprecated() {
        FewsInstance.setFssRegionDir(regionHome);
        FewsInstance.setDataStore(dataStore);
    }

    /**
     * Replaces the data store: closes the old one, clears region config and caches, preloads the
     * geodatum classes and builds a new DataStore in a helper thread, then refreshes its config to
     * the configRevision system property. Called again whenever index files are reloaded.
     */
    private void initDataStore() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert isPatched() || launcherProcessHandle == null;

        close(dataStore);
        if (!UserSettings.isInitialized()) { //initialise UserSettings to avoid contention (and wrong timestamps of index files) between threads while creating index files
            UserSettings.initEmpty();
        }
        dataStore = null;
        regionConfig = null;

        load(EpsgGeoToolsGeoDatums.class);
        load(JrcPoint.class);
        load(KnmiRadarPoint.class);
        CacheUtils.clearAll();

        updateStatus(INIT_DATA_STORE);
        ThreadUtils.runInNewThreadAndWait("initialize data store",
                () -> {
                    final File coldStatesDir = ClientConfigUtils.getColdStatesDir(clientConfigComplexType, clientConfigFile);
                    final File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfigComplexType, clientConfigFile);
                    final ExternalTables externalTables = ExternalTables.get(clientConfigComplexType, clientConfigFile, ClientType.FS.getName(), false);
                    final long timeSeriesByteCacheSize = ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType);
                    dataStore = new DataStore(null, cacheDir, coldStatesDir, null,
                            dataSource, externalTables,
                            indexDir, timeSeriesByteCacheSize, warmStatesDir);

                    final String configRevision = System.getProperty("configRevision");
                    assert configRevision != null;
                    dataStore.getConfig().refresh(configRevision);
                },
                elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Region title from the client config; falls back to the client config file name without
     * extension, or null.
     */
    private String getRegionName() {
        final String title = clientConfigComplexType != null ? clientConfigComplexType.getTitle() : null;
        if (title != null) {
            return clientConfigComplexType.getTitle();
        }
        if (clientConfigFile != null) {
            return FileUtils.getNameWithoutExt(clientConfigFile.toString());
        }
        return null;
    }

    /**
     * Unzips the compatible snapshot in a helper thread under the loadIndexFile host lock, so one
     * instance on the host unpacks at a time.
     */
    private void downloadIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert isPatched() || launcherProcessHandle == null;
        assert dataStore != null;
        assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;

        updateStatus(DOWNLOADING_INDEX_FILES);
        final File lock = createLock("loadIndexFile");
        try {
            ThreadUtils.runInNewThreadAndWait("download index file snapshot",
                    () -> {
                        dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();
                    },
                    elapsed -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        touchFile(lock);
                    });
        } finally {
            delete(lock);
        }
    }

    /**
     * Skips when no compatible snapshot exists. A failure of the first refresh is logged and
     * retried once with a new data store, a new region config and a freshly unzipped snapshot; a
     * second failure propagates.
     */
    private void initialRefreshDataStore() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert isPatched() || launcherProcessHandle == null;
        assert dataStore != null;

        if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE) {
            return; //nothing to refresh or load
        }
        updateStatus(INIT_DATA_STORE);
        try {
            initialRefreshDataStore(false);
        } catch (Exception e) {
            log.error(e);
            log.info("Retry initial refresh datastore with latest index snapshots");
            initDataStore();
            initRegionConfig();
            initialRefreshDataStore(true);
        }
    }

    /**
     * Refreshes runs and imports rating curves, lookup tables and historical events into the
     * region config, unzipping the snapshot first when asked.
     */
    private void initialRefreshDataStore(final boolean unzipSnapshot) throws Exception {
        assert Thread.currentThread() == mainThread;
        ThreadUtils.runInNewThreadAndWait("initial refresh data store",
                () -> {
                    if (unzipSnapshot) {
                        dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();
                    }

                    dataStore.getRuns().refresh(false);

                    dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
                    dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
                    dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
                    dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();
                },
                elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Unmarshals the region config in a helper thread. The regionConfig host lock is taken only
     * when the cached revision file is missing or differs from the active revision, and after a
     * load with no logged errors the active revision is written there. An error logged during the
     * load, tracked through the database appender, aborts with an exception.
     */
    private void initRegionConfig() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert GlobalProperties.get("REGION_HOME") != null;

        regionConfig = null;
        CacheUtils.clearAll();
        final File cachedRegionConfigRevision = new File(cacheDir, "regionConfigRevision.txt");
        final File lock = !cachedRegionConfigRevision.exists() || !readText(cachedRegionConfigRevision).equals(dataStore.getConfig().getActiveRevisionId()) ? createLock("regionConfig") : null;
        try {
            updateStatus(LOAD_REGION_CONFIG);
            logEntriesTableLogAppender.clearErrorLogged();
            ThreadUtils.runInNewThreadAndWait("initialize data store",
                    () -> regionConfig = dataStore.getConfig().unmarshalRegionConfig(),
                    elapsed -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        if (lock != null) {
                            touchFile(lock);
                        }
                    });
            if (logEntriesTableLogAppender.isErrorLogged()) {
                throw new Exception("Error in region config");
            }
        } finally {
            if (lock != null) {
                delete(lock);
            }
        }

        writeText(cachedRegionConfigRevision, dataStore.getConfig().getActiveRevisionId());
    }

    /**
     * Creates a lock file in the host lock directory; while waiting it sets WAIT_FOR_HOST_LOCK and
     * keeps heartbeats and shutdown checks going.
     */
    private File createLock(final String lockName) throws Exception {
        assert Thread.currentThread() == mainThread;

        return FileUtils.createLock(hostLockDir, lockName, () -> {
            updateStatus(WAIT_FOR_HOST_LOCK);
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * Command loop. A command saved by a previous instance runs first; without one, task runs
     * still assigned to this instance while pending are unassigned. Each round sets READY, waits
     * for a command while the data store refreshes, executes it, then uploads or downloads index
     * files as needed. It leaves only through exceptions or an interrupt.
     */
    private void startListening() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert dataStore != null;

        anyCommandSuccessfullyExecuted = false;

        FssStatus pendingCommandSendByPreviousInstance = FssUtils.getAndClearPendingStatusFromPreviousInstance();
        if (pendingCommandSendByPreviousInstance == null) {
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());  //note that assigned but pending test can also be caused by constraint violation
        } else {
            if (pendingCommandSendByPreviousInstance == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
                taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());
                updateEncodedPartitionSequencesWithMonitoring(false);
            } else {
                runTaskRunWithMonitoring(pendingCommandSendByPreviousInstance, false);
            }
        }

        while (!currentThread().isInterrupted()) {
            updateStatus(READY);
            refreshDatastoreWhileStatusIsReady();
            executePendingCommand(status);

            // After each command the snapshot is uploaded when one is due and this instance wins
            // the claim; otherwise the local index files are checked and reloaded if invalid.
            if (isUploadingIndexFilesSnapshotRequired()) {
                trySetStatusToUploadingIndexFiles();
                if (status.isUploadingIndexFiles()) {
                    uploadIndexFiles();
                }
            } else {
                downloadIndexFilesWhenNeeded();
            }
        }
    }

    /**
     * Runs a low-priority refresh thread while the main thread waits for a command. Releasing
     * runningNormal stops the refresh loop, the main thread then waits on finished while sending
     * heartbeats, and an error from the refresh thread is rethrown afterwards.
     */
    private void refreshDatastoreWhileStatusIsReady() throws Exception {
        assert Thread.currentThread() == mainThread;

        final Semaphore runningNormal = new Semaphore(0);
        final Semaphore finished = new Semaphore(0);
        final AtomicReference<Throwable> exception = new AtomicReference<>();
        Thread dataStoreRefreshThread = new Thread(() -> {
            try {
                refreshDataStoreWhileSemaphoreUnavailable(runningNormal, exception);
            } finally {
                finished.release();
            }
        }, "_refresh datastore");
        // NORM_PRIORITY - 1, which is 4, below the main thread.
        dataStoreRefreshThread.setPriority(NORM_PRIORITY - 1);
        dataStoreRefreshThread.start();

        try {
            waitForCommandWhileReady(exception);
        } finally {
            runningNormal.release();
            tryAcquire(finished, Timeout.INFINITE, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested(), BooleanSupplier.alwaysTrue());
        }

        if (exception.get() != null) {
            rethrowException(exception.get());
        }
    }

    /**
     * Polls while status stays ready and the refresh thread has no error: 100 ms sleeps for the
     * first 600 rounds, then 1000 ms. A round may switch to uploading or downloading index files,
     * reboot on monitor restart requests, a day of JVM uptime or a build or config change, or go
     * to sleep on a stalled mc heartbeat. It then sends a heartbeat and reads a command, which
     * updates status through updateStatusCallback.
     */
    private void waitForCommandWhileReady(AtomicReference<Throwable> exception) throws Exception {
        assert Thread.currentThread() == mainThread;
        long lastHeartbeatTime = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
        ElapsedTime mcHeartbeatTime = ElapsedTime.start();
        long s = 100; //sleep time
        for (long i = 0; status.isReady() && exception.get() == null; i++) {
            if (s == 100 && i > 10 * 60) {
                s = 1000;
            }

            assert Thread.currentThread() == mainThread;
            ensureLauncherAlive();

            if (isUploadingIndexFilesSnapshotRequired()) {
                trySetStatusToUploadingIndexFiles();
            }
            if (status.isUploadingIndexFiles()) {
                break;
            }

            // Reporting DOWNLOADING_INDEX_FILES returns so executePendingCommand reloads the data
            // store from the snapshot.
            if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && tryUpdateStatus(DOWNLOADING_INDEX_FILES)) {
                return;
            }

            if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss) && tryUpdateStatus(getRebootStatus())) { //TODO make some test involving restarting another fss
                log.info("Restart FSS because a restart is requested for another FSS that is waked up by this FSS when needed");
                throw getRebootInterruption();
            }

            if (ManagementFactory.getRuntimeMXBean().getUptime() > 24 * 60 * 60 * 1000 && tryUpdateStatus(getRebootStatus())) {
                log.info("Restart FSS because it is running for more than a day");
                throw getRebootInterruption();
            }

            if (isBuildOrConfigChanged() && tryUpdateStatus(getRebootStatus())) {
                log.info("Restart FSS because the build or config is changed");
                throw getRebootInterruption();
            }

            // The mc heartbeat is read only once the timer passes 60000 ms, and a changed value
            // restarts the timer. With no change at any read, the timer passes 120000 ms after
            // about two minutes and gotoSleep(true) runs.
            if (mcHeartbeatTime.toMillis() > 60 * 1000) {
                final long currentMcHeartbeat = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
                if (currentMcHeartbeat != lastHeartbeatTime) {
                    mcHeartbeatTime = ElapsedTime.start();
                }
                lastHeartbeatTime = currentMcHeartbeat;
            }

            if (mcHeartbeatTime.toMillis() > 1000 * 60 * 2) {
                gotoSleep(true); //MC heartbeat has not been updated for two minutes, go to sleep and release the slots
            }

            doHeartbeatUploadLogFilesAndCheckShutdownRequested();

            heartbeatDisabled.runOn(() -> FssUtils.readCommand(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, this::updateStatusCallback));

            sleep(s);
        }
    }

    /**
     * Reboot status matching getRebootInterruption: a container restart without a launcher, an FSS
     * restart with one.
     */
    private FssStatus getRebootStatus() {
        return launcherProcessHandle == null ? FssStatus.RESTARTING_CONTAINER : RESTARTING_FSS;
    }

    /**
     * Runs on the refresh thread: each time a 60000 ms wait for the permit times out, it refreshes
     * runs, updates the resources table and checks disk space, until the main thread releases the
     * permit. Interruption and ThreadDeath propagate; any other error is stored for the main
     * thread and ends the loop.
     */
    private void refreshDataStoreWhileSemaphoreUnavailable(final Semaphore runningNormal, final AtomicReference<Throwable> exception) {
        assert Thread.currentThread() != mainThread;
        while (!tryAcquire(runningNormal, Timeout.start(60 * 1000))) {
            try {
                dataStore.getRuns().refresh(false);
                updateResourcesTable();
                checkDiskspace();
            } catch (Interruption | ThreadDeath e) {
                throw e; //propagate interrupt or thread death
            } catch (Throwable e) {
                exception.set(e);
                return;
            }
        }
    }

    /**
     * Acts on the status read from the database. Host shutdown, restart, container restart and
     * region cleanup end in an interruption; scaling changes claimed slots and reports resources;
     * sleep commands end in gotoSleep; partition sequence updates and run commands are executed
     * and return to the loop. A command not allowed while ready is an error.
     */
    private void executePendingCommand(FssStatus status) throws Exception {
        assert Thread.currentThread() == mainThread;
        checkInterrupted();
        if (status.isUploadingIndexFiles()) {
            uploadIndexFiles();
        } else if (status == DOWNLOADING_INDEX_FILES) {
            initDataStore();
            downloadIndexFiles();
            initRegionConfig();
            initialRefreshDataStore();
        } else if (!status.isCommandAllowedWhileReady()) {
            //restart/termination command or reboot interruption
            assert status.isCommand();
            throw new Exception(format("Invalid command send by MC '%s' while ready", status));
        } else {
            anyCommandSuccessfullyExecuted = true;
            if (status == PENDING_SHUT_DOWN_HOST) {
                FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
                updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
                uploadLogsInBackground();
                throw new ExitInterruption();  //do not cleanup the shutdown file because other fss are reading it
            } else if (status == PENDING_RESTART_FSS) {
                updateStatus(getRebootStatus());
                throw getRebootInterruption();
            } else if (status == PENDING_RESTART_CONTAINER) {
                createFileIfAbsent(restartContainerFile);
                updateStatus(RESTARTING_CONTAINER);
                throw new ExitInterruption();
            } else if (status == PENDING_CLEAN_REGION_HOME) {
                createFileIfAbsent(cleanupFile);
                updateStatus(getRebootStatus());
                throw getRebootInterruption();
            } else if (status.isScaleCommand()) {
                // Scales this instance's slots to the count carried by the command, then reports
                // the new resources.
                slots.tryScale(fssDescriptor.getIndexAtHost(), status.getSlotCount(), true);
                updateResourcesTable();
            } else {
                if (status == PENDING_SLEEP_KEEP_SLOTS) {
                    gotoSleep(false);
                }

                if (status == PENDING_SLEEP_RELEASE_SLOTS) {
                    gotoSleep(true);
                }

                if (status == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
                    updateEncodedPartitionSequencesWithMonitoring(true);
                } else {
                    if (status.isRunCommand()) {
                        runTaskRunWithMonitoring(status, true);
                    } else {
                        //noinspection ConstantConditions
                        throw new RuntimeException("forgot to implement " + status);
                    }
                }
            }
        }
    }

    /**
     * When asked to check and the build or config changed, the command is stored in the
     * pending.command system property before rebooting, so launchNewInstance passes it to the new
     * process. Otherwise the encoded partition sequences of every workflow are written for the
     * active revision in a helper thread.
     */
    private void updateEncodedPartitionSequencesWithMonitoring(final boolean checkBuildOrConfigChanged) throws Exception {
        assert Thread.currentThread() == mainThread;
        dataSource.refreshTableModificationTimesNow();
        if (checkBuildOrConfigChanged && isBuildOrConfigChanged()) {
            updateStatus(getRebootStatus());
            System.setProperty("pending.command", Integer.toString(PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId()));
            throw getRebootInterruption();
        }

        updateStatus(FssStatus.UPDATING_ENCODED_PARTITION_SEQUENCES);
        ThreadUtils.runInNewThreadAndWait("updating encoded partition sequences ",
                () -> {
                    final String revisionId = dataStore.getConfig().getActiveRevisionId();
                    log.info("Start updating encoded partition sequences for revision %s", revisionId);
                    final ActiveConfigFiles defaultConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
                    new ConfigRevisionSetsTable(dataSource).setEncodedPartitionSequences(revisionId, getEncodedPartitionSequencesComplexType(defaultConfigFiles));
                    log.info("Finished updating encoded partition sequences for revision %s", revisionId);
                },
                elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Workflows without an encoded partition sequence are left out of the result.
     */
    private EncodedPartitionSequencesComplexType getEncodedPartitionSequencesComplexType(ActiveConfigFiles configFiles) {
        EncodedPartitionSequencesComplexType complexType = new EncodedPartitionSequencesComplexType();
        regionConfig.getWorkflowDescriptors().forEach(w -> {
            final String encodedPartitionSequence = WorkflowFactory.getEncodedPartitionSequence(regionConfig, configFiles, w.getId(), Properties.NONE);
            if (encodedPartitionSequence != null) {
                EncodedPartitionSequenceComplexType encodedPartitionSequenceComplexType = new EncodedPartitionSequenceComplexType();
                encodedPartitionSequenceComplexType.setWorkflowId(w.getId());
                encodedPartitionSequenceComplexType.setValue(encodedPartitionSequence);
                complexType.addEncodedPartitionSequence(encodedPartitionSequenceComplexType);
            }
        });
        return complexType;
    }

    /**
     * Runs one task run in a helper thread while the main thread keeps heartbeats, uploads
     * requested log snapshots and polls for termination. A build or config change before the run
     * reboots with the command saved. After the run, plain PENDING_RUN may restart or sleep
     * depending on memory, errors and redundancy; the other run commands carry their own
     * follow-up: container restart, sleep keeping or releasing slots, or host shutdown.
     */
    private void runTaskRunWithMonitoring(final FssStatus pendingStatus, boolean fromPendingCommand) throws Exception {
        assert Thread.currentThread() == mainThread;
        assert pendingStatus.isRunCommand();

        dataSource.refreshTableModificationTimesNow();
        if (isBuildOrConfigChanged()) {
            if (isConfigChanged()) {
                log.info("New configuration detected");
            }
            if (isBaseBuildChanged()) {
                log.info("New base build detected");
            }

            updateStatus(getRebootStatus());
            System.setProperty("pending.command", Integer.toString(pendingStatus.getIntId()));
            throw getRebootInterruption();
        }

        downloadIndexFilesWhenNeeded();
        // The row id the mc assigned must appear within about a minute; it is passed to runTask.
        final long t = waitForMcToSetPendingTaskRunId();
        updateStatus(RUNNING);
        initAvailableMemoryForWorkflow();
        ElapsedTime elapsedTime = ElapsedTime.start();
        runInNewThreadAndWait("run workflow",
                1024 * 1024,
                () -> runTask(t),
                elapsed -> {
                    uploadLogFileSnapshotWhenRequested();
                    doHeartbeat();
                    if (shutdownHookInvoked && launcherProcessHandle != null) {
                        throw new Interruption();
                    }
                },
                this::checkWorkflowTermination,
                this::terminateTaskRun);
        // The shutdown and restart-container files are checked again after the run.
        checkShutdownAndRestartContainerFile();
        if (pendingStatus == PENDING_RUN) {
            if (!isRestartRequiredAfterRun(elapsedTime.toMillis())) {
                return;
            }

            // A redundant instance goes to sleep instead of restarting, releasing its slots only
            // when its group's release delay is zero.
            if (isThisForecastingShellRedundant()) {
                gotoSleep(fssDescriptor.getGroup().getReleaseSlotsMillis() == 0);
                assert false;
                return;
            }

            if (launcherProcessHandle == null) {
                createFileIfAbsent(restartContainerFile);
                updateStatus(RESTARTING_CONTAINER);
                throw new ExitInterruption();
            } else {
                updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
                // The JVM options are read again from the client config file, so the relaunch uses
                // the current options with the same bin directory and patch.
                final String[] jvmOptions = RootConfigUtils.getJVMOptions(new StringReader(readText(new File(clientConfigFile.toString()))), clientConfigFile, Consumer.none());
                throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), jvmOptions);
            }
        }

        if (pendingStatus == PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED) {
            updateStatus(RESTARTING_CONTAINER);
            createFileIfAbsent(restartContainerFile);
            throw new ExitInterruption();
        } else if (pendingStatus == PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED) {
            gotoSleep(false);
        } else if (pendingStatus == PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED) {
            gotoSleep(true);
        } else if (pendingStatus == PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED) {
            updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
            uploadLogsInBackground();
            throw new ExitInterruption();  //do not cleanup the shutdown file because other fss are reading it
        }
    }

    /**
     * Counts awake instances and sleeping instances with slots in this instance's group; instances
     * without a status count as NO_HEARTBEAT. Example: minimum 2, maximum 5, three awake and one
     * sleeping with slots gives true; two awake gives false; five awake gives true even with none
     * sleeping.
     */
    private boolean isThisForecastingShellRedundant() throws Exception {
        final FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
        final FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
        Map<FssDescriptor, FssStatus> fssStatusList = fssStatusTable.getAll(fssDescriptors, 1000 * 60 * 5, true);

        int awakeCount = 0;
        boolean sleepingWithSlots = false;
        for (int i = 0, n = fssDescriptors.size(); i < n; i++) {
            FssDescriptor f = fssDescriptors.get(i);
            if (f.getGroup().equals(fssDescriptor.getGroup())) {
                final FssStatus status = fssStatusList.getOrDefault(f, NO_HEARTBEAT);
                if (status.isAwake()) {
                    awakeCount++;
                }
                if (status.isSleeping() && status.getSlotCount() > 0) {
                    sleepingWithSlots = true;
                }
            }
        }

        final FssGroup fssGroup = fssGroups.get(fssDescriptor.getGroup().getEntryId());

        if (awakeCount <= fssGroup.getMinAwakeCount()) {
            return false; //prevent entire region to dip below minAwakeCount
        }

        if (awakeCount >= fssGroup.getMaxAwakeCount()) {
            return true; //prevent too many fss wake ups for monitoring fss group
        }

        return sleepingWithSlots; //only restart/sleep when an instance is ready to take over (sleeping with slots)
    }

    /**
     * Measured once per process, before the first workflow: caches are cleared, garbage is
     * collected twice, and free heap is heap size minus memory used after the last collection.
     */
    private void initAvailableMemoryForWorkflow() {
        assert Thread.currentThread() == mainThread;
        if (initialAvailableMemoryForWorkflow != 0) {
            return;
        }

        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        System.gc();
        System.gc();
        initialAvailableMemoryForWorkflow = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
    }

    /**
     * Checks if the fss should be restarted after a run, e.g. after a long run, logged errors, a long uptime
     * or when the memory available for workflows has dropped.
     */
    private boolean isRestartRequiredAfterRun(long durationOfPreviousWorkflow) {
        if ("true".equalsIgnoreCase(SystemUtils.getProperty("restartFssAfterEveryWorkflow"))) {
            return true;
        }

        if (restartRequired || durationOfPreviousWorkflow > 1000 * 60 * 15) {
            return true;
        }

        // When FirebirdExtendedDataSource reports its native library loaded, every run ends in a
        // restart.
        if (FirebirdExtendedDataSource.isNativeLibLoaded()) {
            return true;
        }
        if (logEntriesTableLogAppender.isErrorLogged()) {
            return true;
        }
        if (ManagementFactory.getRuntimeMXBean().getUptime() > 24 * 60 * 60 * 1000) {
            return true;
        }

        // Free heap above 85 percent of the initial value means no restart. Example: initial 1000
        // MB and 900 MB free gives 90, so false; 800 MB gives 80, so caches are cleared, garbage
        // is collected twice and the ratio recomputed, and a result still below 85 returns true.
        long availableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
        if (availableMemory * 100 / initialAvailableMemoryForWorkflow > 85) {
            return false;
        }

        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        System.gc();
        System.gc();
        availableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
        return availableMemory * 100 / initialAvailableMemoryForWorkflow < 85;
    }

    /**
     * Stop action for a running workflow: sets TERMINATING_TASK_RUN, marks a restart as required,
     * requests termination and stops the worker thread within 30000 ms while keeping heartbeats.
     * Remaining running task runs of this instance are then marked terminated with the current
     * status as reason, and log messages are flushed.
     */
    private void terminateTaskRun() throws Exception {
        assert Thread.currentThread() == mainThread;
        final QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) {
            return;
        }
        updateStatus(TERMINATING_TASK_RUN);
        final Thread thread = running.getValue3();
        restartRequired = true; //classes loaded by the terminated workflow may not be released
        running.getValue0().requestTerminate();
        ThreadUtils.stop(Timeout.start(1000 * 30), elapsed -> {
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
        }, thread);

        // Force mark all running task runs as terminated in the database
        try {
            ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
                    taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', status.toString()));
        } catch (Exception e) {
            log.error(e);
        }

        flushLogMessages();
    }

    /**
     * Polled by the main thread during a run; false ends it. Each call moves the expiry time one
     * hour ahead and flushes it at most every fifteen minutes. Termination follows, in order, an
     * earlier request, a request in the task runs table, an expired run timeout with the worker's
     * stack logged, or a shutdown file; the table request and the timeout also set
     * restartRequired.
     */
    private boolean checkWorkflowTermination() throws Exception {
        final QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) {
            return true;
        }

        final TaskRunDescriptor taskRunDescriptor = running.getValue0();
        taskRunDescriptor.extendExpiryTimeTo(System.currentTimeMillis() + 1000 * 60 * 60);
        flushTaskRunExpiryTimeScheduler.runIfDue(taskRunDescriptor::flushExtendedExpiryTime);

        if (taskRunDescriptor.isTerminateRequested()) {
            return false;
        }

        long rowId = running.getValue1();
        WorkflowDescriptor workflowDescriptor = running.getValue2();
        Thread thread = running.getValue3();
        if (taskRunsTable.isTerminateRequested(rowId)) {
            log.info("Workflow %s is terminated by MC/OC", workflowDescriptor.getId());
            taskRunDescriptor.requestTerminate();
            interrupt(thread);
            restartRequired = true;
            return false;
        }

        TaskRunTime taskRunTime = taskRunDescriptor.tryGetRunTime();
        if (taskRunTime != null && taskRunTime.getTimeout().isExpired()) {
            String thisThreadStackTrace = TextUtils.join(thread.getStackTrace(), TextUtils.LINE_SEPARATOR);
            log.info("Workflow %s timed out%nCurrently executed code block%n%s", workflowDescriptor.getId(), thisThreadStackTrace);
            taskRunDescriptor.requestTerminate();
            interrupt(thread);
            restartRequired = true;
            return false;
        }

        if (shutdownFile.exists()) {
            log.info("Workflow %s is terminated due shutdown host request from other fss at same host", workflowDescriptor.getId());
            taskRunDescriptor.requestTerminate();
            interrupt(thread);
            return false;
        }
        return true;
    }

    /**
     * Polls up to 600 times with 100 ms sleeps and a heartbeat each, about a minute, for the row
     * id assigned to this instance; Long.MIN_VALUE means none yet.
     */
    private long waitForMcToSetPendingTaskRunId() throws Exception {
        assert Thread.currentThread() == mainThread;

        updateStatus(READ_PENDING_TASK_RUN_ID);
        for (int i = 0; i < 60 * 10; i++) {
            long rowId = taskRunsTable.getPendingRowIdForFss(fssDescriptor);
            if (rowId != Long.MIN_VALUE) {
                return rowId;
            }
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
            sleep(100);
        }

        throw new Exception(format("No pending task run found within a minute for %s", fssDescriptor));
    }

    /**
     * Repeats the upload while the database schema modification time changes during it, so the
     * snapshot reflects the latest committed state. Within a round, a failed compact on unreloaded
     * local files is retried once with downloaded files. A final failure without a prior rebuild
     * triggers a full rebuild; when that also fails an error is logged and the method returns
     * normally.
     */
    private void uploadIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        boolean deleteIndexFileFirst;
        boolean successfulUpload;
        while (true) {
            long oldModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource);

            // A rebuild from scratch when the status asks for it or no compatible snapshot exists;
            // local files are reloaded when they do not validate or are to be deleted.
            deleteIndexFileFirst = this.status == REBUILD_AND_UPLOADING_INDEX_FILES || dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE;
            final boolean refreshDataStore = !dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() || deleteIndexFileFirst;

            successfulUpload = uploadIndexFiles(refreshDataStore, deleteIndexFileFirst);

            if (oldModificationTime != FewsSqlUtils.getSchemaModificationTime(dataSource)) {
                continue; //try again with latest values, e.g. new config has been committed
            }

            if (!successfulUpload && !refreshDataStore) {
                log.warn("Fss.Warn: first attempt compacting index files failed, retry with re-downloaded index files from server");
                successfulUpload = uploadIndexFiles(true, false);
            }

            if (oldModificationTime == FewsSqlUtils.getSchemaModificationTime(dataSource)) {
                break;
            }
        }

        assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
        if (successfulUpload) {
            return;
        }

        if (!deleteIndexFileFirst) {
            log.error("Fss.Warn: Compact failed, rebuild index files");
            successfulUpload = uploadIndexFiles(true, true);
            if (successfulUpload) {
                return; //successful no error logged
            }
        }

        log.error("Fss.Error: Rebuilding index files failed");
    }

    /**
     * With reloadIndexFiles the data store and region config are rebuilt, either deleting local
     * index files or downloading the snapshot, and the upload status is written back after each
     * step. The helper thread refreshes runs and compacts, retrying after a full rescan unless
     * files were deleted. On success, or after a deleting rebuild, it creates the snapshot, cleans
     * warm state blobs and validates keys, indices and constraints.
     */
    private boolean uploadIndexFiles(final boolean reloadIndexFiles, final boolean deleteLocalIndexFilesBeforeReload) throws Exception {
        assert Thread.currentThread() == mainThread;
        final FssStatus fssStatus = this.status;
        assert fssStatus.isUploadingIndexFiles();

        final boolean deleteIndexFiles;
        if (reloadIndexFiles) {
            initDataStore();
            updateStatus(fssStatus); //initDataStore sets Status && updates TaskRunMonitor
            if (deleteLocalIndexFilesBeforeReload) {
                deleteIndexFiles = true;
                dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
            } else {
                deleteIndexFiles = false;
                downloadIndexFiles();
            }

            initRegionConfig();
            updateStatus(fssStatus); //initDataStore sets Status && updates TaskRunMonitor
        } else {
            deleteIndexFiles = false;
        }

        return (Boolean) ThreadUtils.invokeInNewThreadAndWait("compact and upload index files",
                () -> {
                    dataStore.getRuns().refresh(false);
                    boolean successful = dataStore.getRuns().compactIndexFiles(true, false); //create index files for today for faster startup of other fss

                    if (!successful && !deleteIndexFiles) { //if delete all, then no need to reload and repeat
                        log.warn("Fss.Warn: missing rows detected while compacting index files. rescan database for missed rows");
                        dataStore.getRuns().refresh(true);
                        successful = dataStore.getRuns().compactIndexFiles(true, false); //create index files for today for faster startup of other fss
                    }

                    if (successful || deleteLocalIndexFilesBeforeReload) {
                        dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
                        dataStore.getRuns().getWarmStates().cleanUpBlobDir(fssDescriptor.getGroup().getMc().getId());
                        dataStore.getRunsStorage().checkKeysAndIndices();
                        dataStore.getConfigStorage().checkKeysAndIndices();
                        new ConstraintValidator(dataSource).validate();
                        return successful;
                    } else {
                        return false;
                    }
                },
                elapsed -> {
                    // While the upload runs the main thread checks maintenance mode, marks
                    // snapshot creation as still alive and keeps the heartbeat.
                    FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
                    dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
                    doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                });
    }

    /**
     * Claims snapshot creation, then tries to set the matching upload status; when the status
     * write does not take, the claim is cancelled.
     */
    private void trySetStatusToUploadingIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert this.status.isReady();

        final IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (!indexFilesSnapshots.tryStartCreateSnapshot()) {
            return;
        }
        if (tryUpdateStatus(!indexFilesSnapshots.isFullRebuildRequested() && indexFilesSnapshots.getCompatibleSnapshotCreationTime() != Long.MIN_VALUE ? COMPACTING_AND_UPLOADING_INDEX_FILES : REBUILD_AND_UPLOADING_INDEX_FILES)) {
            return;
        }
        indexFilesSnapshots.cancelCreateSnapshot();
    }

    /**
     * True when no full rebuild is requested and the compatible snapshot is under 86400000 ms (one
     * day) old, or when a creation is in progress and the snapshot is under 90000000 ms (25 hours)
     * old. Example: a snapshot 24.5 hours old counts only while a new one is being made.
     */
    private boolean isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested() throws DataStoreException {
        assert Thread.currentThread() == mainThread;
        final IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (indexFilesSnapshots.isFullRebuildRequested()) {
            return false;
        }

        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 1000 * 60 * 60 * 24) { //compatible snapshot is less than a day old
            return true;
        }
        return indexFilesSnapshots.isSnapshotInProgress() && indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 1000 * 60 * 60 * 24 - 1000 * 60 * 60; //wait for index files such that newly started fss does not create it's own snapshot while other fss are creating index files
    }

    /**
     * False while a snapshot is being made; true on a full rebuild request; false when the
     * snapshot is under an hour old; true when it is missing (Long.MIN_VALUE) or a day or older;
     * otherwise the time series blobs decide whether compaction is needed.
     */
    private boolean isUploadingIndexFilesSnapshotRequired() throws DataStoreException {
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (indexFilesSnapshots.isSnapshotInProgress()) {
            return false;
        }

        if (indexFilesSnapshots.isFullRebuildRequested()) {
            return true;
        }

        long compatibleSnapshotCreationTime = indexFilesSnapshots.getCompatibleSnapshotCreationTime();
        if (compatibleSnapshotCreationTime > System.currentTimeMillis() - 1000 * 60 * 60) {    //updated at most once an hour
            return false;
        }

        if (compatibleSnapshotCreationTime <= System.currentTimeMillis() - 1000 * 60 * 60 * 24) {   //if not existing or older than 24 hours precreate incompatible index file for faster startup of other fss
            return true;
        }

        return dataStore.getRuns().getTimeSeriesBlobs().isCompactIndexFilesRequired();
    }

    /**
     * Rebuilds the data store from a freshly downloaded snapshot when the local unzipped copy does
     * not validate.
     */
    private void downloadIndexFilesWhenNeeded() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) {
            return;
        }

        assert Thread.currentThread() == mainThread;
        initDataStore();
        downloadIndexFiles();
        initRegionConfig();
        initialRefreshDataStore();
    }

    /**
     * Runs on the workflow thread. Claims the pending row and skips the run when it is no longer
     * pending for this instance; then refreshes the data store, sets the partition, checks
     * descriptor and workflow, publishes them in running and runs the task. The finally block
     * marks leftover running task runs terminated when the run did not complete, clears partition
     * indices, clears running and removes temp files within 600000 ms, requiring a restart when
     * that fails.
     */
    private void runTask(final long pendingTaskRunRowId) throws Exception {
        assert Thread.currentThread() != mainThread;
        final String decoratedTaskRunId = taskRunsTable.getDecoratedTaskRunId(pendingTaskRunRowId);

        if (!taskRunsTable.trySetRunningStatus(pendingTaskRunRowId, fssDescriptor)) {
            log.info("Task run %s no longer pending and assigned to fss %s", decoratedTaskRunId, fssDescriptor);
            return;
        }

        dataSource.refreshTableModificationTimesNow();
        // The refresh must pick up the running status and fss id just written, which
        // getTaskRunDescriptor then checks.
        dataStore.refresh();

        FewsInstance.setRootDecoratedTaskRunId(decoratedTaskRunId);
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
        FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId));

        if (FssPartitionedRun.isPartitioned()) {
            log.info("Start running partition %s of %s", FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
        }

        final TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId);
        taskRunDescriptor.getSystemActivityDescriptor().markNew();

        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            dataStore.getRuns().getTimeSeriesBlobs().scanMultiPartitionTemporary(taskRunDescriptor);
        }
        final WorkflowDescriptor workflowDescriptor = getWorkflowDescriptor(taskRunDescriptor);

        // From here the main thread can see, report and stop this run.
        running = new QuadBox<>(taskRunDescriptor, pendingTaskRunRowId, workflowDescriptor, Thread.currentThread());

        flushTaskRunExpiryTimeScheduler.reset();
        boolean logTaskRunIdInLogFileEntry = clientConfigComplexType.getLogging() != null && clientConfigComplexType.getLogging().getLogFileEntryIncludesTaskRunId();
        try {
            TaskRun taskRun = new TaskRun(dataStore, taskRunDescriptor, clientConfigFile, logTaskRunIdInLogFileEntry);
            if (isUnitTestRunning() && taskRunsTable.isTerminateRequested(pendingTaskRunRowId)) {
                sleep(1000 * 60);
            }
            taskRun.run();
        } finally {
            if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) {
                // Main thread will not be showing running jobs, so do it here.
                try {
                    // Force mark all running task runs as terminated in the database
                    ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
                            taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', status.toString()));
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
            final ElapsedTime time = ElapsedTime.start();
            if (!TempDirFactory.deleteAll(Timeout.start(1000L * 60 * 10))) { //prevent OOM warning, cleanup is done again after exit
                log.warn("Failed to cleanup temp in %s, restart required", time);
                restartRequired = true;
            } else if (time.toMillis() > 1000 * 5) {
                log.info("Cleaning up temp dir took  %s", time);
            }
        }
    }

    /**
     * Rejects an unknown id, a partitioned flag that disagrees with the run, an expired run, a
     * status other than RUNNING and a stored fss id that differs from this instance; an unparsable
     * id becomes -1 and fails the match.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId) throws Exception {
        final TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);

        if (taskRunDescriptor == null) {
            throw new Exception("TaskRunId '" + taskRunId + "' not found. ");
        }

        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()) {
            throw new Exception("taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()");
        }

        //check if workflow is expired
        if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()) {
            throw new Exception("Can not start a task run that is already expired: " + taskRunDescriptor.getTaskDescriptor().getId() + " " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        }

        final TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus(FssPartitionedRun.getPartition());
        if (taskRunStatus != TaskRunStatus.RUNNING) {
            throw new Exception(format("DataStore.refresh() has not picked-up running status %s", taskRunStatus));
        }

        final String fssIdString = taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition());
        final long fssId = TextUtils.tryParseLong(fssIdString, -1);
        if (fssId != fssDescriptor.getId()) {
            throw new Exception(format("DataStore.refresh() has not picked-up fss id %s != %s", fssId, fssDescriptor.getId()));
        }
        return taskRunDescriptor;
    }

    /**
     * Looks up the workflow in the region config loaded by initRegionConfig; a missing id is an
     * error.
     */
    private WorkflowDescriptor getWorkflowDescriptor(TaskRunDescriptor taskRunDescriptor) throws Exception {
        final WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        final String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workFlowId);

        if (workflowDescriptor == null) {
            throw new Exception("Can not find workflowDescriptor for workFlowId: " + workFlowId);
        }
        return workflowDescriptor;
    }

    /**
     * Handles unexpected errors from run. A failed touch replaces the error being reported. When
     * connected it returns early after an out-of-memory error with over an hour of uptime, or
     * after any accepted command; otherwise it records SUSPENDED_AFTER_ERROR when connected,
     * writes the error file, adds the unlogged error file when not connected, and marks slots and
     * awake file for cleanup.
     */
    private void onError(Throwable e) {
        assert Thread.currentThread() == mainThread;
        assert e.getClass() != Interruption.class;
        checkInterrupted();

        try {
            touchRunningFile();
        } catch (Exception p) {
            e = p;
        }

        log.error(e);
        // Connected means a data source that is not reconnecting and a registered row for this
        // instance.
        boolean connected = dataSource != null && !dataSource.isReconnecting() && fssDescriptor != null;
        if (e instanceof OutOfMemoryError && ManagementFactory.getRuntimeMXBean().getUptime() > 1000 * 60 * 60 && connected) {
            return; //fss has been running some time, restart is likely the best solution
        } else if (anyCommandSuccessfullyExecuted && connected) {
            return; //fss has been running some time, restart is likely the best solution for unexpected exceptions
        } else if (connected) {
            logOnError(() -> forceUpdateStatus(SUSPENDED_AFTER_ERROR));
        }

        try {
            writeText(FssFileUtils.getErrorFile(regionHome), getAllMessages(e));
            if (!connected) {
                writeText(FssFileUtils.getUnloggedErrorFile(regionHome), getAllMessages(e));
            }
        } catch (Exception ee) {
            log.error(ee);
        }

        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;
    }

    /**
     * Without launcher waits for the main thread to finish, otherwise stops the main thread, then disposes.
     */
    private void shutdownHook() {
        if (isExiting()) {
            // App.exit has been called, maybe exit was called from a shutdown hook itself
            // In this case DO NOT cancel/interrupt the mainThread but wait for it to exit normally
            return;
        }

        markExiting();
        if (disposed.get()) {
            return; //normal shutdown, not by kill
        }
        // Without a launcher the hook only flags the request, which the main thread notices in
        // checkShutdownAndRestartContainerFile, and waits for the main thread before disposing.
        if (launcherProcessHandle == null) {
            shutdownHookInvoked = true;

            log.info("Fss.info: Forecasting shell at %s received SIGTERM", regionHome);
            final QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
            if (running != null) {
                log.info("Waiting for workflow %s to finish", running.getValue2().getId());
            }
            join(mainThread);
            dispose();
            return;
        }

        // With a launcher the main thread is stopped within 60000 ms before dispose; the log line
        // depends on whether the running file went untouched for over 240000 ms.
        if (fssRunningFileLastTouchElapsedTime.toMillis() > 1000 * 60 * 4) {
            log.error("Forecasting shell at %s is terminated by fss launcher because running file is not touched for %s. Forecasting shell was probably suspended by OS",
                    regionHome, fssRunningFileLastTouchElapsedTime);
        } else {
            log.info("Forecasting shell at %s is terminated by an external process", regionHome);
        }

        shutdownHookInvoked = true;
        ThreadUtils.stop(Timeout.start(1000 * 60), mainThread);
        dispose();
    }

    /**
     * Progress callback for helper-thread work: with a launcher a shutdown hook call ends the
     * work; then requested log snapshots are uploaded, a heartbeat is sent and shutdown or
     * restart-container requests are checked.
     */
    private void doHeartbeatUploadLogFilesAndCheckShutdownRequested() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (shutdownHookInvoked && launcherProcessHandle != null) {
            throw new Interruption();
        }

        uploadLogFileSnapshotWhenRequested();
        doHeartbeat();
        checkShutdownAndRestartContainerFile();
    }

    /**
     * A shutdown file, or a shutdown hook call without a launcher, forces SHUTTING_DOWN_HOST and
     * exits; a restart-container file forces RESTARTING_CONTAINER and exits. Once the status
     * already holds that value, no second write or exit happens.
     */
    private void checkShutdownAndRestartContainerFile() throws Exception {
        assert Thread.currentThread() == mainThread;
        final boolean shutdownHook = launcherProcessHandle == null && shutdownHookInvoked;
        if ((shutdownFile.exists() || shutdownHook) && status != SHUTTING_DOWN_HOST) {
            forceUpdateStatus(SHUTTING_DOWN_HOST);
            uploadLogsInBackground();
            throw new ExitInterruption(); //do not cleanup the shutdown file because other fss are reading it
        }

        if (restartContainerFile.exists() && status != RESTARTING_CONTAINER) {
            forceUpdateStatus(RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }
    }

    /**
     * Starts background log uploads for this instance and for each wake-up monitor before the
     * process ends.
     */
    private void uploadLogsInBackground() {
        assert Thread.currentThread() == mainThread;
        if (logEntriesTableLogAppender != null) {
            logFileSnapshotUploader.uploadInBackground();
        }
        forEach(fssWakeUpMonitors, FssWakeUpMonitor::uploadLogInBackground);
    }

    /**
     * Skips while uninitialised or already inside a guarded database call. Inside the guard it
     * touches the running file around the maintenance mode check, reads workflow progress and lets
     * FssUtils write the heartbeat when due; the callback touches the running file and stores the
     * new heartbeat time, where zero drops the sentinel so later database writes are skipped.
     */
    private void doHeartbeat() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();
        if (fssRunningFileModificationTime == 0) {
            return; //initialising
        }
        if (heartbeatDisabled.isSet()) {
            return; //no heartbeat within heartbeat
        }

        heartbeatDisabled.runOn(() -> {
            touchRunningFileWhenNeeded();
            FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
            touchRunningFileWhenNeeded();

            IntegerOutput workflowNodeIndex = Output.of(0);
            IntegerOutput proggressPercentage = Output.of(0);
            retrieveWorkflowProgress(workflowNodeIndex, proggressPercentage);

            heartBeatValidTimeout = FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fssDescriptor, status, lastHeartBeat, heartBeatValidTimeout, workflowNodeIndex.get(), proggressPercentage.get(), lastHeartBeat -> {
                touchRunningFile();
                this.lastHeartBeat = lastHeartBeat;
                if (lastHeartBeat == 0)  {
                    fssRunningFileModificationTime = 0; //heartbeat timeout has passed, further database updates (e.g. writing errors) are not guaranteed to succeed
                }
            });
        });
    }

    /**
     * Leaves both outputs at zero when no run is active or reading its run time fails.
     */
    private void retrieveWorkflowProgress(IntegerOutput workflowNodeIndex, IntegerOutput proggressPercentage) {
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        if (running == null) {
            return;
        }

        try {
            TaskRunDescriptor taskRunDescriptor = running.getValue0();
            TaskRunTime taskRunTime = taskRunDescriptor.getRunTime(); //can be slow for multiple fss even timeout
            workflowNodeIndex.set(taskRunTime.getWorkflowNodeIndex());
            proggressPercentage.set(taskRunTime.getProgressPercentage());
        } catch (Exception ignored) {
        }
    }

    private void uploadLogFileSnapshotWhenRequested() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();

        final QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
        // With no run, ThreadUtils.DEAD_THREAD is passed as the workflow thread.
        final Thread thread = running == null ? ThreadUtils.DEAD_THREAD : running.getValue3();
        logFileSnapshotUploader.uploadWhenRequested(thread);
    }

    private void touchRunningFileWhenNeeded() throws Exception {
        assert Thread.currentThread() == mainThread;

        if (!isTouchRunningFileRequired()) {
            return;
        }
        touchRunningFile();
    }

    /**
     * A touch is due after 3000 ms without one, or after 100 ms during unit tests.
     */
    private boolean isTouchRunningFileRequired() {
        assert Thread.currentThread() == mainThread;
        final long maxMillisNotUpdated = isUnitTestRunning() ? 100 : 3000;
        return fssRunningFileLastTouchElapsedTime.toMillis() > maxMillisNotUpdated;
    }

    /**
     * Proves the main thread is alive by touching the running file; calls from other threads are
     * refused. A gap over 240000 ms fails and over 20000 ms warns. A missing file is an error with
     * a launcher, and a modification time differing from the last one written counts as another
     * process touching it unless the file is locked. Any failure zeroes the sentinel and
     * lastHeartBeat, stopping later status and heartbeat writes.
     */
    private void touchRunningFile() throws Exception {
        if (Thread.currentThread() != mainThread) {
            assert false;
            log.error("Program error. Touch running file should only be called form the main thread and not from %s", currentThread());
            return;
        }
        assert Thread.currentThread() == mainThread;
        if (fssRunningFileModificationTime == 0) {
            return; //initialising, db not yet initialised
        }

        boolean touched = false;
        try {
            if (fssRunningFileLastTouchElapsedTime.toMillis() > 1000 * 60 * 4) {
                throw new Exception(format("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime));
            } else if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000) {
                log.warn("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime);
            }

            final long lastModified = fssRunningFile.lastModified();
            if (lastModified == 0) {
                if (launcherProcessHandle != null) {
                    //another process removed the running file it is an error
                    throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");
                }
                //file may be deleted  in case of dev mode
            } else if (lastModified != fssRunningFileModificationTime && !lockRunningFile) {
                throw new Exception(fssRunningFile + " is modified by another process. Some virus scanners are touching the files. You can  set the env FEWS_FSS_LOCK_RUNNING_FILE=true to bypass this check");
            }

            if (launcherProcessHandle == null) {
                // Without a launcher the file is created again when absent.
                fssRunningFileModificationTime = FileUtils.touchOrCreateFile(fssRunningFile);
            } else {
                touchFile(fssRunningFile);
                fssRunningFileModificationTime = fssRunningFile.lastModified();
            }
            fssRunningFileLastTouchElapsedTime = ElapsedTime.start();
            touched = true;
        } finally {
            if (!touched) {
                fssRunningFileModificationTime = 0;
                lastHeartBeat = 0;
            }
        }
    }

    /**
     * Applies a status change reported by FssUtils after a database write or command read,
     * touching the running file first.
     */
    private void updateStatusCallback(FssStatus newStatus, long dbStatusTransition, long dbHeartbeat) throws Exception {
        assert Thread.currentThread() == mainThread;

        touchRunningFile();
        status = newStatus;
        statusTransitionTime = dbStatusTransition;
        lastHeartBeat = dbHeartbeat;
    }

    /**
     * Returns false while uninitialised, or when status as set by the callback after
     * FssUtils.tryUpdateStatus differs from newStatus; callers act only when the switch took
     * effect.
     */
    private boolean tryUpdateStatus(final FssStatus newStatus) throws Exception {
        assert Thread.currentThread() == mainThread;
        if (fssRunningFileModificationTime == 0) {
            return false; //not (yet) initialised
        }
        if (this.status == newStatus) {
            return true;
        }
        touchRunningFile();
        heartbeatDisabled.runOn(() -> FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, newStatus, this::updateStatusCallback));
        return this.status == newStatus;
    }

    /**
     * Same write as tryUpdateStatus, for non-command statuses whose switch is expected to succeed;
     * assertions check both.
     */
    private void updateStatus(FssStatus newStatus) throws Exception {
        assert Thread.currentThread() == mainThread;

        if (fssRunningFileModificationTime == 0) {
            return; //not (yet) initialised
        }
        assert Thread.currentThread() == mainThread;
        assert !newStatus.isCommand();
        if (this.status == newStatus) {
            return;
        }
        touchRunningFile();
        heartbeatDisabled.runOn(() -> FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, newStatus, this::updateStatusCallback));
        assert this.status == newStatus;
    }

    /**
     * Writes the status without comparing it to the current one, used on exit and error paths;
     * still skipped while uninitialised.
     */
    private void forceUpdateStatus(FssStatus newStatus) throws Exception {
        if (fssRunningFileModificationTime == 0) {
            return; //not (yet) initialised
        }
        assert Thread.currentThread() == mainThread;

        heartbeatDisabled.runOn(() -> FssUtils.forceUpdateStatus(fssStatusTable, fssDescriptor, newStatus, this::updateStatusCallback));
    }

    private boolean isBuildOrConfigChanged() throws Exception {
        if (isConfigChanged()) {
            return true;
        }
        return isBaseBuildChanged();
    }

    /**
     * Compares the revision loaded in the data store with the latest revision in the database.
     */
    private boolean isConfigChanged() throws Exception {
        assert Thread.currentThread() == mainThread;
        return !TextUtils.equals(dataStore.getConfig().getActiveRevisionId(), configRevisionSetsTable.getLatestRevision());
    }

    /**
     * Without a launcher a base build change is not reported. The best-build search runs only when
     * the database list differs from the last one seen, and a change counts only in release mode
     * and only when the best build name differs from the loaded jar's manifest.
     */
    private boolean isBaseBuildChanged() throws Exception {
        if (launcherProcessHandle == null) {
            return false;
        }
        assert Thread.currentThread() == mainThread;
        assert isPatched();

        final BaseBuild[] builds = baseBuildFileSetsTable.getAvailableBuilds();
        if (Arrays.equals(availableBuilds, builds)) {
            return false;
        }
        availableBuilds = builds;
        final BaseBuild best = BaseBuildUtils.getBestBuild(getPatchManifest(), localBaseBuildRepositoryDir, availableBuilds, true);
        if (best == null) {
            return false;
        }

        if (!isReleaseMode(ForecastingShell.class)) {
            return false; //dev mode: manually start when base build should be used
        } else {
            final XManifest manifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
            assert manifest != null;
            return !BaseBuildUtils.getBuildName(manifest).equals(best.getName());
        }
    }

    /**
     * Without a launcher nothing is checked. A dead launcher marks slots and awake file for
     * cleanup, records LAUNCHER_KILLED and exits.
     */
    private void ensureLauncherAlive() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (launcherProcessHandle == null) {
            return;
        }
        if (launcherProcessHandle.isAlive()) {
            return;
        }

        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;
        forceUpdateStatus(FssStatus.LAUNCHER_KILLED);
        throw new ExitInterruption();
    }

    /**
     * Runs on the refresh thread. Reports host resources, heap used after the last collection and
     * claimed and available slots, with a resource factor of 4.
     */
    private void updateResourcesTable() throws Exception {
        assert Thread.currentThread() != mainThread;

        final FssHostResources hostResources = FssUtils.getHostResources(homeDir);
        final long heapMemoryReserved = MemoryManager.getUsedMemoryAfterLastGC();
        final double resourceFactor = 4; //slight overhead to prevent some loss of work due to oom after scaling down;
        final int claimedSlots = slots.getClaimedCount(fssEnv);
        final int availableSlots = slots.getAvailableSlots(fssEnv);
        fssResourcesTable.updateResources(new FssResources(fssDescriptor, claimedSlots, availableSlots, heapMemoryReserved, resourceFactor, hostResources));
    }

    /**
     * Runs once; later calls return. Order: stop log snapshot uploads, close the data store in a
     * helper thread while sending heartbeats, record the shutdown file status, flush logs, dispose
     * wake-up monitors, flush and remove the database appender, stop the monitor thread, close the
     * data source, clean the session temp directory and release the running file lock.
     */
    public void dispose() {
        if (disposed.getAndSet(true)) {
            return;
        }

        ExceptionUtils.dispose(logFileSnapshotUploader);
        if (dataStore != null) {
            logOnError(() -> runInNewThreadAndWait("Close datastore",
                    () -> close(dataStore),
                    elapsed -> {
                        try {
                            doHeartbeat(); //keep sending heartbeats while closing datastore
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    }));
        }
        if (shutdownFile.exists()) {
            logOnError(() -> forceUpdateStatus(FssFileUtils.getShutdownFileStatus(shutdownFile)));
        }
        flushLogMessages();

        forEach(fssWakeUpMonitors, ExceptionUtils::dispose);

        if (logEntriesTableLogAppender != null) {
            flushLogMessages();
            close(logEntriesTableLogAppender::dispose);
            LogUtils.removeAppender(logEntriesTableLogAppender);
        }
        stop(monitorDatabaseConnectionsThread);
        close(dataSource);
        if (isReleaseMode(getClass())) {
            TempDirFactory.shutdown();
        }

        TempDirUtils.cleanTempDir(tempDir, false);
        close(runningFileLock);
    }

    /**
     * Flushes in one-second attempts with a heartbeat between them, stopping after 60000 ms or
     * when the data source is reconnecting; errors are logged, not thrown.
     */
    private void flushLogMessages() {
        assert Thread.currentThread() == mainThread;
        if (logEntriesTableLogAppender == null) {
            return;
        }
        ElapsedTime t = ElapsedTime.start();
        try {
            while (!logEntriesTableLogAppender.flush(Timeout.start(1000))) {
                if (dataSource.isReconnecting()) {
                    break; //avoid long transaction
                } else {
                    doHeartbeat();
                }
                if (t.toMillis() > 1000 * 60) {
                    break;
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Monitor thread: every 10 s, when the running file has gone at least 60000 ms without a touch
     * and the data source exists and is not reconnecting, it logs the connection pool state.
     * Interruption ends the loop quietly, ThreadDeath is rethrown, and other errors are logged and
     * end it.
     */
    private void monitorDatabaseConnectionsRunnable() {
        assert Thread.currentThread() != mainThread;
        try {
            assert Thread.currentThread() == monitorDatabaseConnectionsThread;
            while (!currentThread().isInterrupted()) {
                if (fssRunningFileLastTouchElapsedTime.toMillis() < 1000 * 60) {
                    sleep(1000 * 10);
                    continue;
                }

                ExtendedDataSource ds = dataSource;
                if (ds == null || ds.isReconnecting()) {
                    sleep(1000 * 10);
                    continue;
                }

                //normally this error/warning will not occur because during a failure within the main thread the database connections will recover
                //but this message is still included to catch unexpected bugs
                log.info("No connections available to update the heartbeat%n%s", ds.getIssuedAndPreAllocatedConnectionsInfo());
                sleep(1000 * 10);
            }
        } catch (Interruption ignore) {
            //gracefully end the monitor connections loop
        } catch (ThreadDeath e) {
            throw e; //propagate interrupt or thread death
        } catch (Throwable e) {
            log.error(e);
        }
    }

    /**
     * Starts the next process after a RestartInterruption. Database environment variables are
     * restored from envBackup first, because init overwrote them. The arguments carry region home,
     * patch, JVM options and properties: mc and fss ids when their files can be read, the boot
     * build, patch build, config revision and other root config names when patched, and any
     * pending command.
     */
    private static void launchNewInstance(final File regionHome, final RestartInterruption e, Map<String, String> envBackup) throws Exception {
        CollectionUtils.forEachWhere(envBackup, (name, value) -> name.startsWith("FEWS_") && name.contains("_DATABASE_"), SystemUtils::setenv);

        final File fewsExecutable = BaseBuildUtils.getFewsExecutable(e.getBinDir(), true);
        final File patch = e.getPatch();
        assert patch == null || patch.exists();
        final File newWorkDir = e.getBinDir();
        final LinkedHashMap<String, String> properties = new LinkedHashMap<>();
        try {
            extend(properties, "mc.id", readText(FssFileUtils.getMcIdFile(regionHome)));
            extend(properties, "fss.id", readText(FssFileUtils.getFssIdFile(regionHome)));

        } catch (Exception exception) {
            //MC ID and FSS IDs can not be read because database is not initialized yet.
        }
        extend(properties, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
        if (patch == null) {
            log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(e.getBinDir()));
        } else {
            final XManifest patchManifest = SystemUtils.getManifest(patch);
            if (patchManifest != null) {
                extend(properties, "patch.build", BaseBuildUtils.getBuildName(patchManifest));
            }

            final String configRevision = System.getProperty("configRevision");
            assert configRevision != null;
            extend(properties, "configRevision", configRevision);

            final String otherRootConfigFileNames = System.getProperty("otherRootConfigFileNames");
            assert otherRootConfigFileNames != null;
            extend(properties, "otherRootConfigFileNames", otherRootConfigFileNames);

            if (e.getBinDir().equals(BaseBuildUtils.getBootBinDir())) {
                log.info("Restart with patch %s, base build %s #%s", patchManifest, e.getBinDir(), BaseBuildUtils.getBaseBuildNumber(e.getBinDir()));
            } else {
                log.info("Restart with patch %s, base build %s #%s, boot build %s #%s",
                        patchManifest, e.getBinDir(), BaseBuildUtils.getBaseBuildNumber(e.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
            }
        }

        String pendingCommand = SystemUtils.getProperty("pending.command");
        if (pendingCommand != null) {
            extend(properties, "pending.command", pendingCommand);
        }
        final String[] arguments = BaseBuildUtils.getArguments(newWorkDir, fewsExecutable, "region.home", regionHome, patch, null, null, ForecastingShell.class, e.getVmOptions(), null, properties);
        // On Linux the executable bit is set when missing.
        if (IS_LINUX && !fewsExecutable.canExecute()) {
            ObjectUtils.ignoreReturnValue(fewsExecutable.setExecutable(true));
        }
        // The child starts in the session temp directory.
        final Process process = exec(fewsExecutable, arguments, null, ensureDirExists(new File(regionHome, "temp/session")), false, !isReleaseMode(ForecastingShell.class), true);
        log.info("New Forecasting Shell pid %s", process.pid());
    }
}
