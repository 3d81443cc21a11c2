/*
 * Runs one forecasting shell for a region home directory. It starts unpatched, connects to the
 * central database, downloads the root configuration and a matching base build, and restarts
 * itself patched. Once patched it initialises the data store, index files and region
 * configuration, then loops executing commands the master controller writes into the FSS status
 * table. Almost every phase ends by exception: ExitInterruption ends the process,
 * RestartInterruption makes start launch a new JVM with the given bin dir, patch and JVM options,
 * and MaintenanceModeDetected restarts with a small heap. Long work runs in helper threads while
 * the main thread keeps the heartbeat, touches the running file and watches the shutdown and
 * restart-container marker files. Fields are shared between the main, refresh and workflow threads
 * and the shutdown hook; a zero fssRunningFileModificationTime stops further touches, heartbeats
 * and status writes.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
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
import nl.ixvodex.fews.common.mc.FssHostResources;
import nl.ixvodex.fews.common.mc.FssResources;
import nl.ixvodex.fews.common.mc.FssStatus;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.MaintenanceModeDetected;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.fews.common.tables.ConstraintValidator;
import nl.ixvodex.fews.common.tables.FssResourcesTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.common.tables.TasksTable;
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
import nl.ixvodex.fews.util.FewsBinDirValidator;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.function.BooleanSupplier;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Integer.parseInt;
import static java.lang.String.format;
import static java.lang.System.currentTimeMillis;
import static java.lang.Thread.currentThread;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getBootBinDir;
import static nl.ixvodex.fews.common.basebuilds.BaseBuildUtils.getBuildName;
import static nl.ixvodex.fews.common.mc.FssStatus.*;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.ensureNoMaintenanceMode;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getSchemaModificationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isMaintenanceMode;
import static nl.ixvodex.fews.system.shellserver.FssEnv.getEnv;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getErrorFile;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getUnloggedErrorFile;
import static nl.ixvodex.fews.system.shellserver.FssUtils.doHeartbeatWhenNeeded;
import static nl.ixvodex.fews.system.shellserver.FssUtils.getSuspendMessage;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.ExceptionUtils.close;
import static nl.ixvodex.util.ExceptionUtils.getAllMessages;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ExceptionUtils.isInterruption;
import static nl.ixvodex.util.ExceptionUtils.logOnError;
import static nl.ixvodex.util.ExceptionUtils.rethrowException;
import static nl.ixvodex.util.ExceptionUtils.uncheck;
import static nl.ixvodex.util.FileUtils.cleanDir;
import static nl.ixvodex.util.FileUtils.createFileIfAbsent;
import static nl.ixvodex.util.FileUtils.delete;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.ensureDirExists;
import static nl.ixvodex.util.FileUtils.ensureFileExists;
import static nl.ixvodex.util.FileUtils.getExistingFile;
import static nl.ixvodex.util.FileUtils.getFile;
import static nl.ixvodex.util.FileUtils.getNameWithoutExt;
import static nl.ixvodex.util.FileUtils.readText;
import static nl.ixvodex.util.FileUtils.touchFile;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.LogUtils.addAppender;
import static nl.ixvodex.util.LogUtils.getAppender;
import static nl.ixvodex.util.LogUtils.logAndDeleteJvmErrorFileWhenExists;
import static nl.ixvodex.util.LogUtils.removeAppender;
import static nl.ixvodex.util.MemoryManager.HEAP_SIZE;
import static nl.ixvodex.util.MemoryManager.getUsedMemoryAfterLastGC;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.SystemUtils.IS_LINUX;
import static nl.ixvodex.util.SystemUtils.exec;
import static nl.ixvodex.util.SystemUtils.exit;
import static nl.ixvodex.util.SystemUtils.getEnvInt;
import static nl.ixvodex.util.SystemUtils.getExistingDirFromEnv;
import static nl.ixvodex.util.SystemUtils.getPatchManifest;
import static nl.ixvodex.util.SystemUtils.getProperty;
import static nl.ixvodex.util.SystemUtils.getRequiredSystemProperty;
import static nl.ixvodex.util.SystemUtils.getTempDir;
import static nl.ixvodex.util.SystemUtils.initTempDir;
import static nl.ixvodex.util.SystemUtils.isPatched;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.SystemUtils.isUnitTestRunning;
import static nl.ixvodex.util.SystemUtils.isUnpatched;
import static nl.ixvodex.util.SystemUtils.markExiting;
import static nl.ixvodex.util.SystemUtils.setCurrentDirectory;
import static nl.ixvodex.util.SystemUtils.setUnitTestSystemProperties;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.split;
import static nl.ixvodex.util.TextUtils.tryParseLong;
import static nl.ixvodex.util.ThreadUtils.DEAD_THREAD;
import static nl.ixvodex.util.ThreadUtils.invokeInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.runInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;
import static nl.ixvodex.util.TimeSpan.formatTimeSpan;
import static org.apache.logging.log4j.LogManager.getLogger;

/**
 * Instances are created only in start. The fields below are initialised in declaration order on
 * the calling thread, so each initialiser may use those declared before it. A failure in any of
 * them, wrapped by uncheck, escapes from the constructor call in start, which comes before the try
 * block that would dispose the shell.
 */
public final class ForecastingShell {

    static {
        //*** BEGIN: This code should be the first to be executed ***
        System.setProperty("java.awt.headless", "true");
        System.setProperty("jna.nounpack", "true");
        // On Linux the JVM's secure random seed source is pointed at urandom, so seeding does not
        // block waiting for entropy.
        if (System.getProperty("os.name").startsWith("Linux"))
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        // Forcing GMT as the default zone makes date formatting and parsing in this process
        // independent of the host's zone setting.
        TimeZone.setDefault(TimeZoneUtils.GMT);
        LogUtils.initConsole();
        //*** END: This code should be the first to be executed ***
    }
    private static final Logger log = getLogger();
    private final long startTime = System.currentTimeMillis();
    /**
     * Host-wide home shared by the shells on this host; the lock directory, the slot bookkeeping
     * and the local base build repository are all placed under it.
     */
    private final File homeDir = uncheck(() -> getExistingDirFromEnv("FEWS_FSS_HOME_DIR"));
    /**
     * Region home of this shell, taken from the required region.home system property and created
     * when absent; the per-shell marker files below are resolved inside it.
     */
    private final File regionHome = uncheck(() -> ensureDirExists(getRequiredSystemProperty("region.home")));
    private final File hostLockDir = uncheck(() -> ensureDirExists(homeDir, "locks"));
    /**
     * The region home directory name must be an integer. It is this shell's index among the host's
     * FSS environments and selects the matching FssEnv below.
     */
    private final int fssIndex = uncheck(() -> parseInt(regionHome.getName()));
    private final FssEnv[] allFssEnv = uncheck(FssEnv::getFssEnv);
    private final FssEnv fssEnv = uncheck(() -> getEnv(allFssEnv, fssIndex));
    /**
     * Host slot count; when FEWS_FSS_SLOT_COUNT is not set it defaults to the number of FSS
     * environments found.
     */
    private final int hostSlotCount = uncheck(() -> getEnvInt("FEWS_FSS_SLOT_COUNT", allFssEnv.length));
    private final File localBaseBuildRepositoryDir = uncheck(() -> ensureDirExists(homeDir, "localBaseBuildRepository"));
    private final File clientConfigFile = uncheck(() -> getFile(regionHome, fssEnv.getClientConfigFileName()));
    private final File tempDir = uncheck(() -> ensureDirExists(regionHome, "temp/session"));
    private final File indexDir = uncheck(() -> ensureDirExists(regionHome, "temp/index"));
    private final File cacheDir = uncheck(() -> ensureDirExists(regionHome, "temp/cache"));
    /**
     * Slot bookkeeping for the whole host, built from the host slot count and the FSS index of
     * every environment. It is queried for claimed and available slots per environment and
     * released in start's finally block when releaseSlotsOnExit is set.
     */
    private final FssSlots slots = uncheck(() -> new FssSlots(homeDir, hostSlotCount, Clasz.ints.newArrayFromMapped(allFssEnv, FssEnv::getFssIndex)));
    /**
     * Captured on the thread that constructs the shell, which is also the thread that calls run;
     * the many asserts on mainThread compare against it, and the shutdown hook stops it.
     */
    private final Thread mainThread = currentThread();
    /**
     * Set by the first dispose call; shutdownHook also reads it, so a hook that fires after a
     * normal dispose does nothing but mark the JVM as exiting.
     */
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Marker files in region home. The two running files must already exist, as getExistingFile is
     * used for them, while the others are only resolved here; their presence is tested later to
     * decide on sleeping, shutdown, container restart, cleanup or error reporting.
     */
    private final File awakeFile = uncheck(() -> FssFileUtils.getAwakeFile(regionHome));
    private final File fssRunningFile = uncheck(() -> getExistingFile(FssFileUtils.getFssRunningFile(regionHome)));
    private final File launcherRunningFile = uncheck(() -> getExistingFile(FssFileUtils.getLauncherRunningFile(regionHome)));
    private final File cleanupFile = uncheck(() -> FssFileUtils.getCleanUpFile(regionHome));
    private final File errorFile = uncheck(() -> FssFileUtils.getErrorFile(regionHome));
    private final File unloggedErrorFile = uncheck(() -> FssFileUtils.getUnloggedErrorFile(regionHome));
    private final File fssIdFile = uncheck(() -> FssFileUtils.getFssIdFile(regionHome));
    private final File mcIdFile = uncheck(() -> FssFileUtils.getMcIdFile(regionHome));
    private final File shutdownFile = uncheck(() -> FssFileUtils.getShutdownFile(regionHome));
    private final File restartContainerFile = uncheck(() -> FssFileUtils.getRestartContainerFile(regionHome));
    /**
     * Wake-up monitors for the environments of this host, created with whether this shell was
     * awake at construction; waitWhileSleeping polls them, and connect disposes them when this
     * environment does not wake others.
     */
    private final FssWakeUpMonitor[] fssWakeUpMonitors = uncheck(() -> FssWakeUpMonitor.createFssWakeupMonitors(allFssEnv, fssIndex, awakeFile.exists(), homeDir, slots));
    /**
     * Handle of the launcher process; when it is null, run exits at once, and ensureLauncherAlive
     * treats null like a dead launcher.
     */
    private final ProcessHandle launcherProcessHandle = FssUtils.getLauncherProcessHandle();
    /**
     * Guard wrapped around every status and heartbeat database call via runOn. doHeartbeat returns
     * early while it is set, so the before-connection listener, which calls doHeartbeat on the
     * main thread, cannot start a nested heartbeat inside one of those calls.
     */
    private final AutoOff heartbeatDisabled = new AutoOff();
    /**
     * Cleared at the start of each task run and registered with ThreadUtils for the workflow
     * thread; terminateTaskRun sets it when a run is forcibly stopped.
     */
    private final AtomicBoolean workflowInterrupted = new AtomicBoolean();

    /**
     * Database-bound state is filled in by connect and initTables. It stays null while an
     * unpatched shell sleeps, which is why onError and flushLogMessages check the values they use
     * before touching the database.
     */
    private volatile ExtendedDataSource dataSource = null;
    /**
     * Last modification time this shell wrote to the running file. Zero means the running file was
     * missing or a touch failed; then touches, heartbeats and status updates are all skipped until
     * the process ends.
     */
    private volatile long fssRunningFileModificationTime = fssRunningFile.lastModified();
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
     * Status as last read from or written to the FSS status table; set once in connect, afterwards
     * changed only through updateStatusCallback.
     */
    private volatile FssStatus status = null;
    /**
     * Transition time and last heartbeat time of the stored status row; both are passed to the
     * FssUtils status calls so those calls can compare against what this shell last saw.
     */
    private volatile long statusTransitionTime = Long.MIN_VALUE;
    private volatile FssDescriptor fssDescriptor = null;
    private volatile DataStore dataStore = null;
    /**
     * Task run descriptor, task run row id, workflow descriptor and the thread executing the run;
     * non-null only while runTask is inside its try block, and read by the monitoring callbacks on
     * the main thread.
     */
    private volatile QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = null;
    /**
     * Set once a command other than index file work is accepted in executePendingCommand; onError
     * then skips writing error files and releasing slots while still connected.
     */
    private volatile boolean anyCommandSuccessfullyExecuted = false;
    /**
     * Set by the shutdown hook; heartbeat paths throw Interruption once it is true, so the main
     * thread unwinds while the hook waits for it.
     */
    private volatile boolean shutdownHookInvoked = false;
    private volatile RootConfig rootConfig = null;
    private volatile RegionConfig regionConfig = null;
    private volatile ClientConfigComplexType clientConfigComplexType = null;
    private volatile long lastHeartBeatUpdate = Long.MIN_VALUE;
    private volatile McDescriptor mc = null;
    /**
     * Base build list last seen by isBaseBuildChanged; the best build is recomputed only when a
     * freshly read list differs from it.
     */
    private volatile BaseBuild[] availableBuilds = null;
    /**
     * This flag and releaseSlotsOnExit below are acted on in start's finally block, after dispose,
     * to delete the awake file and release the host slots.
     */
    private volatile boolean deleteAwakeFileOnExit = false;
    private volatile boolean releaseSlotsOnExit = false;
    /**
     * Free heap measured once before the first workflow; isRestartRequiredAfterRun divides by it,
     * so it must be set before that method runs.
     */
    private volatile long initialAvailableMemoryForWorkflow = 0;
    /**
     * Set when a running workflow is terminated or times out, forcing a restart after the run.
     */
    private volatile boolean restartRequired = false;

    public static void main(String[] args) {
        SystemUtils.forceTimeHighResolution();
        // The shell is configured only through system properties and environment variables; any
        // argument fails with exit code 1.
        if (args.length != 0) {
            log.error("Arguments are not allowed for forecasting shell");
            exit(1);
            return;
        }

        File regionHomeDir;
        // Without a region home no error file can be written, so a failure here is only logged;
        // outside release mode the method returns instead of exiting the JVM.
        try {
            regionHomeDir = new File(getRequiredSystemProperty("region.home")).getAbsoluteFile();
        } catch (Exception e) {
            log.error(e);
            if (isReleaseMode(ForecastingShell.class))
                exit(1);
            return;
        }
        try {
            // The manifest jar is the patch jar when one is loaded, otherwise the jar returned by
            // getDelftFewsJar for the loaded bin dir.
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));

            FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(null, null, null));
            // An unpatched process is a first boot; a patched one exists only because an earlier
            // instance restarted into it.
            if (SystemUtils.isUnpatched()) {
                log.info("Boot from %s %s", App.getManifest(), BaseBuildUtils.getBootBinDir());
            } else {
                log.info("Restarted");
                int baseBuildNumber = BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir());
                // A boot build number below this fixed minimum only logs an error; startup
                // continues.
                if (baseBuildNumber < 82652)
                    log.error("Unsupported boot build detected. Please use a boot build from Mar 20 or newer, current boot build %s #%s, ", BaseBuildUtils.getBootBinDir(), baseBuildNumber);
            }

            File fssRunningFile = FssFileUtils.getFssRunningFile(regionHomeDir);

            long lastModified = fssRunningFile.lastModified();
            // A zero modification time means the running file is absent; the process then exits
            // normally without starting a shell.
            if (lastModified == 0) {
                exit(0);
                return;
            }
            long launchDuration = currentTimeMillis() - lastModified;
            // 240000 ms is four minutes, counted from the running file's last modification to now;
            // a slower JVM launch is treated as an error.
            if (launchDuration > 240000) // limit to 4 minutes
                throw new Exception(format("Launching java jvm took %s", formatTimeSpan(launchDuration, new ArrayList<>())));

            // When an old instance was killed and the running file was touched after this JVM
            // started, this process exits normally without starting a shell.
            if (FssUtils.killOldInstance(fssRunningFile) && lastModified != fssRunningFile.lastModified()) {
                exit(0);
                return;
            }

            // Measured from the same modification time, so this four-minute limit covers both the
            // JVM launch and killing the old instance.
            long killDuration = currentTimeMillis() - lastModified;
            if (killDuration > 240000) // limit to 4 minutes
                throw new Exception(format("Launching java jvm took and killing old instance took %s",
                        formatTimeSpan(killDuration, new ArrayList<>())));

            // Writing the pid changes the running file's modification time; the constructor reads
            // that time as its starting value, and touchRunningFile later requires the file to
            // still match it.
            FssUtils.writePid(fssRunningFile);

            initLogging(regionHomeDir);
            // Any JVM crash report from a previous process is logged before the shell starts, so
            // it reaches the log that initLogging has just set up.
            logAndDeleteJvmErrorFiles(regionHomeDir);

            FewsUtils.excludeLoggingForCertainThirdPartyClasses();
            start(regionHomeDir);

            if (isReleaseMode(ForecastingShell.class))
                exit(0);
        } catch (nl.ixvodex.util.Interruption e) {
            if (isReleaseMode(ForecastingShell.class))
                exit(0);
        } catch (Throwable e) {
            // The message goes both to the error file and to the unlogged error file, which the
            // next connected instance logs to the database in parseUnloggedErrorFile; logOnError
            // keeps a failing write from hiding the original error.
            log.error(e);
            logOnError(() -> {
                writeText(getErrorFile(regionHomeDir), getMessage(e));
                writeText(getUnloggedErrorFile(regionHomeDir), getMessage(e));
            });
            if (isReleaseMode(ForecastingShell.class))
                exit(1);
        }
    }

    /**
     * Reports JVM crash files left in region home and in its parent directory, then removes them.
     */
    private static void logAndDeleteJvmErrorFiles(File regionHomeDir) {
        logAndDeleteJvmErrorFileWhenExists(log, new File(regionHomeDir, "jvm-error.txt"));
        // The parent directory is shared by the shells of the host. The file is renamed before
        // logging, so only the shell whose rename succeeds reports it; a failed rename, including
        // when the file is absent, skips it.
        File jvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt");
        File renamedJvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt.renamed");
        if (!jvmErrorFile.renameTo(renamedJvmErrorFile))
            return; // File could not be renamed, just skip
        logAndDeleteJvmErrorFileWhenExists(log, renamedJvmErrorFile);
    }

    /**
     * Sets up file logging from the logging settings in the client config; when that file cannot
     * be parsed, the defaults of five log files and no debug level are kept.
     */
    private static void initLogging(File regionHomeDir) throws Exception {
        AtomicInteger logFileCount = new AtomicInteger(5);
        AtomicBoolean debugEnabled = new AtomicBoolean(false);
        try {
            FssEnv[] fssEnv = FssEnv.getFssEnv();
            FssEnv env = FssEnv.getEnv(fssEnv, parseInt(regionHomeDir.getName()));
            RootConfigUtils.tryParseLogConfig(new File(regionHomeDir, env.getClientConfigFileName()), logFileCount::set, debugEnabled::set);
        } catch (Exception e) {
            log.debug(e);
        }

        if (debugEnabled.get())
            LogUtils.setRootLevel(Level.DEBUG);

        // Under unit tests, or outside release mode with several FSS environments, logging stays
        // on the console; otherwise the shells would share one process and their log files.
        if ((isUnitTestRunning() || !isReleaseMode(ForecastingShell.class)) && FssEnv.getFssEnv().length > 1)
            return; // Debug

        LogUtils.init(new File(regionHomeDir, "log.txt"), logFileCount.get());
    }

    /**
     * Runs one shell and turns its outcome into process actions. ExitInterruption ends with no
     * restart. MaintenanceModeDetected records the status and restarts the boot build with a 256
     * MB heap. RestartInterruption is kept for relaunch. Any other Interruption in release mode
     * records FSS_KILLED. Other throwables go to onError.
     */
    private static void start(File regionHomeDir) throws Exception {
        // The bin directory is validated only on an unpatched boot; downloadBaseBuild validates
        // the bin directories it restarts into.
        if(SystemUtils.isUnpatched()) {
            new FewsBinDirValidator().validate();
        }
        ForecastingShell shell = new ForecastingShell();
        RestartInterruption interruption = null;
        try {
            try {
                shell.run();
            } catch (ExitInterruption ignored) {
            } catch (MaintenanceModeDetected ignored) {
                shell.forceUpdateStatus(FssStatus.MAINTENANCE_MODE_DETECTED);
                interruption = new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            } catch (RestartInterruption e) {
                interruption = e;
            } catch (nl.ixvodex.util.Interruption e) {
                if (isReleaseMode(ForecastingShell.class) && !isUnitTestRunning()) {
                    assert shell.shutdownHookInvoked; // By shutdownHook thread
                    shell.forceUpdateStatus(FssStatus.FSS_KILLED);
                    shell.uploadLogsInBackground();
                }
            }
        } catch (Throwable e) {
            shell.onError(e);
        } finally {
            try {
                // dispose runs first so the database and log appenders are closed before the
                // process is relaunched or exits.
                shell.dispose();
            } finally {
                try {
                    if (shell.deleteAwakeFileOnExit)
                        deleteIfExists(shell.awakeFile);
                    // The running file is touched before relaunch because the new process's main
                    // measures its launch time from that file's modification time and exits when
                    // the file is gone.
                    if (interruption != null) {
                        touchFile(shell.fssRunningFile);
                        launchNewInstance(regionHomeDir, interruption);
                    }
                } finally {
                    // Slots are released and the running file is deleted in an inner finally, so
                    // this happens even when relaunching fails; the running file is kept only when
                    // a restart was requested.
                    if (shell.releaseSlotsOnExit)
                        shell.slots.releaseSlots(regionHomeDir);
                    if (interruption == null)
                        deleteIfExists(shell.fssRunningFile);

                    if (isReleaseMode(ForecastingShell.class) && !isUnitTestRunning())
                        System.exit(0);
                }
            }
        }
    }

    /**
     * Puts the shell to sleep and never returns normally. A shell that another FSS wakes records a
     * sleeping status with its available slots and exits, since the other shell relaunches it;
     * otherwise it restarts the boot build with a 256 MB heap to wait for a wake-up call.
     */
    private void gotoSleep(boolean releaseSlots) throws Exception {
        if (releaseSlots)
            releaseSlotsOnExit = true;

        updateStatus(fssEnv.isAwakenedByOther() ? FssStatus.getSleeping(slots.getAvailableSlots(fssEnv)) :
                FssStatus.REBOOTING_FSS_TO_SLEEP);

        deleteAwakeFileOnExit = true;

        if (fssEnv.isAwakenedByOther()) {
            log.info(getSuspendMessage(homeDir, fssDescriptor));
            throw new ExitInterruption();
        }

        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
    }

    /**
     * Runs the whole shell lifecycle on the main thread. An unpatched process always leaves
     * through an exception thrown while downloading the root config or base build. A patched
     * process connects again, prepares index files, region config and data store, then listens for
     * commands until an exception ends it.
     */
    private void run() throws Exception {
        if (launcherProcessHandle == null) throw new ExitInterruption(); // Launcher then can't be alive

        // From here the log layout also includes the data source, data store and region name,
        // which fill in as the phases below complete.
        FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(dataSource, dataStore, getRegionName()));

        // Do as much as possible without a connection to the db
        init();

        // Checked before the wake-up monitors start, so a first launch with an awake file or
        // claimed slots restarts or exits before doing anything else.
        ensureSleepingWhenLaunchedForTheFirstTime();

        startFssWakeUpMonitors();

        if (isUnpatched()) {
            // Sleeping and waiting apply only to the unpatched boot; a patched process exists
            // because an awake shell restarted into it.
            ensureNotSleepingAndAwakenByOtherFss();
            waitWhileSleeping();

            cleanup();

            connect();

            checkDiskspace();

            downloadRootConfig();
            downloadBaseBuild();
            // downloadBaseBuild ends every path with an exception, so this assertion is never
            // reached.
            assert false : "Interruption should be thrown before this point";
        }

        // At this point the patch is known and this fss is patched

        connect();

        checkDiskspace();

        initRootConfig();
        initDataStore();
        waitForIndexFilesAvailableOrLockAcquired();
        // The status chosen in waitForIndexFilesAvailableOrLockAcquired decides whether this shell
        // builds and uploads index files or uses a snapshot, downloading it when the local copy
        // does not validate.
        if (status.isUploadingIndexFiles())
            uploadIndexFiles();
        else if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot())
            downloadIndexFiles();
        downloadAutoExportedModuleDataSets(); // depend on local or downloaded index files
        initRegionConfig(); // depend on local or downloaded index files
        initialRefreshDataStore();
        startListening();
    }

    /**
     * Only a first launch by a new launcher that finds an awake file or claimed slots is sent to
     * sleep, by exiting or restarting like gotoSleep but without a status update.
     */
    private void ensureSleepingWhenLaunchedForTheFirstTime() {
        // Only on the first launch by a new launcher the fss is sent to sleep
        if (!"true".equals(getProperty("firstLaunch")))
            return;

        log.info("New FSS Launcher started with PID %s", launcherProcessHandle);
        if (!awakeFile.exists() && slots.getClaimedCount(fssEnv) == 0)
            return;

        deleteAwakeFileOnExit = true;
        releaseSlotsOnExit = true;
        if (fssEnv.isAwakenedByOther())
            throw new ExitInterruption();
        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
    }

    /**
     * Exits when this shell has no awake file and another FSS is responsible for waking it.
     */
    private void ensureNotSleepingAndAwakenByOtherFss() {
        if (awakeFile.exists())
            return;
        if (!fssEnv.isAwakenedByOther())
            return;

        log.error("Exit forecasting shell (index=%d). " +
                "This forecasting shell is sleeping and awaken by another fss at this host (index = %d)",
                fssEnv.getFssIndex(), fssEnv.getAwakenedBy());
        throw new ExitInterruption();
    }

    /**
     * Fails startup when region home has at most 1 GiB, 1073741824 bytes, usable; for example 900
     * MB usable throws, 2 GB passes. The refresh thread repeats this check every minute while the
     * shell is ready.
     */
    private void checkDiskspace() throws Exception {
        long usableSpace = regionHome.getUsableSpace();
        if (usableSpace < 0)
            return; // Not supported
        if (usableSpace > 1024L * 1024 * 1024)
            return;

        throw new Exception(String.format("At least one GB of free disk space should be available in %s", regionHome));
    }

    /**
     * Waits up to 300 rounds of about a second for a recent compatible snapshot or for the right
     * to create one. Winning the right selects compacting when no full rebuild is requested and a
     * compatible snapshot exists, otherwise rebuilding. Meanwhile it heartbeats and restarts on
     * launcher loss, a build or config change, or when the rounds run out.
     */
    private void waitForIndexFilesAvailableOrLockAcquired() throws Exception {
        assert Thread.currentThread() == mainThread;
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        for (int i = 0; i < 5 * 60; i++) {
            // Table modification times are read fresh each round so the snapshot state reflects
            // other shells' progress.
            dataSource.refreshTableModificationTimesNow(); // Force reading table modification time
            if (isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested())
                return;
            if (indexFilesSnapshots.tryStartCreateSnapshot()) {
                updateStatus(!indexFilesSnapshots.isFullRebuildRequested() &&
                        indexFilesSnapshots.getCompatibleSnapshotCreationTime() != Long.MIN_VALUE ?
                        COMPACTING_AND_UPLOADING_INDEX_FILES :
                        REBUILD_AND_UPLOADING_INDEX_FILES);
                return;
            }
            if (i == 0)
                log.info("Other FSS already started to create index files. Wait for indexing to finish");

            updateStatus(WAIT_FOR_INDEX_FILES);

            ensureLauncherAlive();

            doHeartbeatUploadLogFilesAndCheckShutdownRequested();

            if (isBuildOrConfigChanged()) {
                if (isConfigChanged())
                    log.info("New configuration detected");
                if (isBaseBuildChanged())
                    log.info("New base build detected");
                updateStatus(RESTARTING_FSS);
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            }

            ThreadUtils.sleep(1000);
        }

        log.info("Restart FSS after waiting for five minutes for other FSS to finish creating index files");
        updateStatus(RESTARTING_FSS);
        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
    }

    /**
     * Process-wide setup that needs no database: shutdown hook, temp directory, working directory
     * and the library path check.
     */
    private void init() throws Exception {
        if (isReleaseMode(getClass()) && !isUnitTestRunning())
            Runtime.getRuntime().addShutdownHook(new Thread(this::shutdownHook, "_shutdown_hook"));
        initTempDir(tempDir);
        if (isReleaseMode(getClass()) && !isUnitTestRunning())
            TempDirUtils.cleanTempDir(getTempDir());
        setCurrentDirectory(tempDir);
        // Points this system property's cache under the session temp directory of this region
        // home.
        System.setProperty("nj22.cache", tempDir + "/.unidata/cache");
        BaseBuildUtils.validateLibraryPath();
    }

    /**
     * Runs only when the MC requested a cleanup, which PENDING_CLEAN_REGION_HOME records as
     * cleanupFile before restarting. Deletes the top-level entries the filter allows, empties the
     * index and cache directories, and deletes the remaining children of temp except the index,
     * cache and session directories.
     */
    private void cleanup() {
        if (!cleanupFile.exists())
            return;
        log.info("Cleanup region home %s after request by MC", regionHome);

        // Clean region-home, but leave special files/dirs such as fss lock files that are needed by other components
        File[] topLevelFiles = regionHome.listFiles(this::isCleanupRootFileOrDirAllowed);
        // The cleanup file itself passes the filter, so it is deleted with the rest and the next
        // start does not clean again.
        assert topLevelFiles != null;
        for (File file : topLevelFiles)
            logOnError(() -> delete(file));
        assert !cleanupFile.exists();

        logOnError(() -> cleanDir(indexDir));
        logOnError(() -> cleanDir(cacheDir));

        // Delete all remaining files in temp (except if dir is used by system, such as index dir)
        File[] tempFiles = new File(regionHome, "temp")
                .listFiles(f -> !f.equals(indexDir) && !f.equals(cacheDir) && !f.equals(tempDir));
        assert tempFiles != null;
        for (File f : tempFiles) {
            logOnError(() -> delete(f));
        }
    }

    // Note, this call should pass quickly. No disk or database access allowed
    private boolean isCleanupRootFileOrDirAllowed(File f) {
        if (f.equals(fssRunningFile))
            return false;
        if (f.equals(launcherRunningFile))
            return false;
        if (f.equals(awakeFile))
            return false;
        if (f.equals(shutdownFile))
            return false;
        if (f.equals(restartContainerFile))return false;
        if (f.equals(errorFile))
            return false;
        if (f.equals(unloggedErrorFile))
            return false;
        if (f.equals(fssIdFile))
            return false;
        if (f.equals(mcIdFile))
            return false;

        if (f.equals(new File(regionHome, "temp")))
            return false;
        if (f.getName().startsWith("log"))
            return false;
        return true;
    }

    /**
     * Each monitor runs on its own, so waitWhileSleeping can poll their state.
     */
    private void startFssWakeUpMonitors() {
        forEach(fssWakeUpMonitors, FssWakeUpMonitor::start);
    }

    /**
     * Polls until the awake file appears. Each round sleeps twice, so rounds start about 200 ms
     * apart; once the counter passes 600, after roughly two minutes, the sleep becomes one second.
     * Each round checks the launcher, restart requests from monitors, a fatal monitor error, a
     * day-long uptime (86400000 ms) and the shutdown and restart-container files.
     */
    private void waitWhileSleeping() throws Exception {
        if (awakeFile.exists())
            return;

        log.info("FSS at %s is waiting for wake-up call", regionHome);
        // Of the monitors, only the one that covers this shell's environment is checked for a
        // fatal exception and liveness.
        final FssWakeUpMonitor first = getFirst(fssWakeUpMonitors, f -> f.contains(fssEnv));
        assert first != null;

        long sleepMillis = 100L;
        for (long l = 0; !awakeFile.exists(); ) {
            ThreadUtils.sleep(sleepMillis);

            if (sleepMillis == 100 && l++ > 600)
                sleepMillis = 1000;

            ensureLauncherAlive();

            if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) {
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            }

            if (first.getFatalException() != null)
                rethrowException(first.getFatalException());

            if (System.currentTimeMillis() - startTime > 86400000L) {
                log.info("Restart FSS because it is running for more than a day");
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            }

            if (shutdownFile.exists())
                throw new ExitInterruption();

            if (restartContainerFile.exists())throw new ExitInterruption();

            // The running file is touched only while that monitor is alive, so the launcher
            // watchdog can detect a dead monitor.
            if (first.isAlive())
                touchRunningFileWhenNeeded();
            ThreadUtils.sleep(sleepMillis);
        }

    }

    /**
     * Blocks while the database reports maintenance mode, using the same polling scheme as
     * waitWhileSleeping. After the first 600 short rounds each sleep becomes 60 s, so checks occur
     * about two minutes apart.
     */
    private void waitWhileMaintenanceMode() throws Exception {
        if (!isMaintenanceMode(dataSource))
            return;

        log.info("FSS at %s is waiting for maintenance mode to end", regionHome);
        long sleepMillis = 100L;

        for (long l = 0; isMaintenanceMode(dataSource); ) {
            ThreadUtils.sleep(sleepMillis);

            if (sleepMillis == 100 && l++ > 600)
                sleepMillis = 60000L;

            ensureLauncherAlive();

            if (shutdownFile.exists())
                throw new ExitInterruption();
            if (restartContainerFile.exists())throw new ExitInterruption();

            touchRunningFileWhenNeeded();

            ThreadUtils.sleep(sleepMillis);
        }

        ((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
    }

    /**
     * Loads global properties, the client config and the subsystems that depend on them. The other
     * root config file names come from the system property that downloadRootConfig set and
     * launchNewInstance passed on to this patched process.
     */
    private void initRootConfig() throws Exception {
        initDeprecated();

        String[] otherRootConfigFileNames = split(System.getProperty("otherRootConfigFileNames"), ';');

        // Load global properties
        File file = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, "global.properties");
        // A null result or a missing file both mean no global properties could be found, which
        // ends startup.
        if (file == null || !file.exists())
            throw new Exception("Global properties not found");

        GlobalProperties.init(file, regionHome, fssDescriptor);

        // Init client config file and associated subsystems
        clientConfigComplexType = CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
        ClientConfigUtils.initEventLogAppender(clientConfigComplexType);
        LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
        ClientConfigUtils.initProxyAutoConfigScript(clientConfigComplexType, clientConfigFile);
        TrustStoreHandler.init(RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".truststore"),
                RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".keystore"));
        Messages.initLocale();
    }

    /**
     * Updates the module data sets listed in the client config, doing nothing when none are
     * listed. The host lock keeps shells on the same host from updating together and is touched in
     * each heartbeat while the download runs.
     */
    private void downloadAutoExportedModuleDataSets() throws Exception {
        AutoExportModuleDataSetComplexType[] autoExportedModuleDataSets = clientConfigComplexType.getAutoExportModuleDataSet();
        if (autoExportedModuleDataSets == null || autoExportedModuleDataSets.length == 0)
            return;

        File lock = createLock("moduleDataSets");
        try {
            updateStatus(UPDATING_MODULE_DATASETS);
            runInNewThreadAndWait("download module datasets", () ->
                new AutoExportedModuleDataSets(autoExportedModuleDataSets,
                    dataStore.getConfig().getModuleDataSetFiles().getDefaults(), regionHome).
                updateModuleDataSets(), heartbeat -> {
                doHeartbeatUploadLogFilesAndCheckShutdownRequested(); // HeartBeat keeps fss assigned to this job
                touchFile(lock);
            });
        } finally {
            delete(lock);
        }
    }

    /**
     * Opens the database and registers this shell. It raises priority, marks the shell awake and
     * creates a data source with one connection unpatched or four patched. It then connects with
     * retries, waits out maintenance mode, locates the MC and adds or finds this shell's
     * descriptor with status INITIALIZING. Finally it marks left-over running task runs
     * terminated, loads the stored status times and attaches listeners and database log appenders.
     */
    private void connect() throws Exception {
        assert Thread.currentThread() == mainThread;
        mainThread.setPriority(7);
        SystemUtils.setPriorityProcess(ProcessHandle.current().pid(), 7);
        ensureFileExists(awakeFile);

        // Monitors are needed only by a shell that wakes others; the rest dispose them once awake.
        if (!fssEnv.isWakingUpOthers())
            forEach(fssWakeUpMonitors, ExceptionUtils::dispose);

        int poolSize = isUnpatched() ? 1 : 4;

        // touch running file before connecting, as connecting can take a while
        touchRunningFile();
        long t = currentTimeMillis();
        dataSource = DataSourceCastorUtils.createDataSource(ClientType.FS.getName(), poolSize, false,
                false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(),
                new FewsSqlPreprocessor(), null, null, fssEnv.getUrlUserPassword(), false);
        // Queries lasting 20 s or more are logged.
        dataSource.setLogQueryMinimalExecutionMillis(20000);
        connectWithinFiveMinutesOrRestart();
        waitWhileMaintenanceMode();
        initTables();

        //Finds MC
        String mcId = getMcId(dataSource);
        if (mcId.equals("unknown")) {
            throw new Exception(format("LocalMcId not set in central database %s", dataSource));
        }

        mc = masterControllersTable.get(mcId);
        if (mc == null) {
            throw new Exception(format("%s not found in MasterControllers table", mcId));
        }

        // MC is known, now add fss to Fss table
        log.info("%s connected in %s to %s ",dataSource, formatTimeSpan(currentTimeMillis() - t, new ArrayList<>()), mc.getId());
        fssDescriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fssEnv, mc, INITIALIZING);

        // Terminate possible running task runs from previous instance of this fss
        forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
                taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R',
                        "fss restarted"));

        status = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
        statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fssDescriptor);
        lastHeartBeatUpdate = fssStatusTable.getLocalModificationTime(fssDescriptor);
        // The stored heartbeat is never older than the stored transition; later status calls rely
        // on both values.
        assert lastHeartBeatUpdate >= statusTransitionTime;

        // A main-thread query or commit running longer than three minutes raises a timeout,
        // matching the three-minute limit in the listeners below.
        dataSource.setSqlTimeOutExceptionMillisForCurrentThread(3 * 60 * 1000); // 3 minutes

        // Register all listeners after fssDescriptor and fssStatus are initialized
        dataSource.addBeforeGetConnectionListener(this, this::beforeGetConnectionListener);
        dataSource.addBeforeCommitListener(this, this::beforeCommitListener);
        dataSource.addQueryFinishedListener(this, this::queryFinishedListener);

        assert awakeFile.exists();
        assert !errorFile.exists();
        updateStatus(INITIALIZING);

        // Log appender to upload (error) log entries to logFilesTable if enabled
        logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, regionHome, fssDescriptor);
        logEntriesTableLogAppender = addAppender(new LogEntriesTableLogAppender(
                new LogEntriesTable(dataSource), fssDescriptor.getLogTaskRunId(), new Log4jToLogEntryConverter()));
        if (isUnitTestRunning())
            logEntriesTableLogAppender.setOnlyLogMessageForDecoratedTaskRunId(fssDescriptor.getLogTaskRunId());

        // Upload bootstrap log statements
        RollingMemoryAppender rollingMemoryAppender = getAppender(RollingMemoryAppender.class);
        assert rollingMemoryAppender != null;
        // Log entries buffered in memory before the database was reachable are replayed to the
        // database appender.
        forEach(rollingMemoryAppender.toArray(), logEntriesTableLogAppender::append);

        // Log error if error file remains from previous instance
        parseUnloggedErrorFile();
    }

    /**
     * Heartbeats before each connection the main thread takes, so long sequences of queries still
     * keep the status row fresh. The listener cannot throw checked exceptions, so they are
     * wrapped.
     */
    private void beforeGetConnectionListener(Thread thread) {
        if (thread != mainThread)
            return;
        try {
            doHeartbeat();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * After a main-thread query, compares now with the last running-file touch. Over three minutes
     * it sets the touch time to zero, disabling further touches, heartbeats and status writes, and
     * throws. Over 20 s it logs a warning and touches; for example a 25 s gap warns, then touches.
     */
    private void queryFinishedListener(Thread thread) {
        if (thread != mainThread) return;
        if (fssRunningFileModificationTime == 0) return;
        long elapsed = currentTimeMillis() - fssRunningFileModificationTime;
        if (elapsed > 3 * 60 * 1000) {
            fssRunningFileModificationTime = 0;
            throw new RuntimeException(format("Failed to update database fss heartbeat. Database query timed out after %s",
                    formatTimeSpan(elapsed, new ArrayList<>())));
        }
        if (elapsed > 20000)
            log.warn("Query in main thread took %s", formatTimeSpan(elapsed, new ArrayList<>()));
        try {
            touchRunningFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same timing rules as queryFinishedListener, applied before each main-thread commit.
     */
    private void beforeCommitListener(Thread thread) {
        if (thread != mainThread) return;
        if (fssRunningFileModificationTime == 0) return;
        long elapsed = System.currentTimeMillis() - fssRunningFileModificationTime;
        if (elapsed > 3 * 60 * 1000) {
            fssRunningFileModificationTime = 0;
            throw new RuntimeException(format("Failed to update database fss heartbeat. Database commit in main thread timed out after %s",
                    formatTimeSpan(elapsed, new ArrayList<>())));
        }
        if (elapsed > 20000)
            log.warn("Database commit in main thread took %s", formatTimeSpan(elapsed, new ArrayList<>()));

        try {
            touchRunningFile();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Initial connection to db with retry limit. It lasts five minutes and at maximum 300 attempts
    private void connectWithinFiveMinutesOrRestart() throws Exception {
        touchRunningFile();
        long startTime = System.currentTimeMillis();
        for (int i = 0; System.currentTimeMillis() - startTime < 5 * 60 * 1000 && i < 300; ) {
            long start = System.currentTimeMillis();
            try {
                dataSource.testConnection();
                long duration = System.currentTimeMillis() - start;
                if (duration > 3 * 60 * 1000) {
                    throw new Exception(format("Forecasting shell is suspended by OS for %s", formatTimeSpan(duration, new ArrayList<>())));
                }
                log.info("Connection established in %s to %s", formatTimeSpan(System.currentTimeMillis() - this.startTime, new ArrayList<>()), dataSource.getUrl());
                return;
            } catch (Exception e) {
                long duration = System.currentTimeMillis() - start;
                if (duration > 3 * 60 * 1000) {
                    throw new Exception(format("Forecasting shell is suspended by OS for %s", formatTimeSpan(duration, new ArrayList<>())));
                }
                if (i == 0)
                    log.error("Failed to connect to %s %s", dataSource.getUrl(), getMessage(e));
                touchRunningFile();
                i++;
                ThreadUtils.sleep(10 * 1000);
            }
        }

        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
    }

    /**
     * Reports an error that an earlier process wrote while it had no database connection, then
     * removes the file so it is reported only once.
     */
    private void parseUnloggedErrorFile() throws Exception {
        File logErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
        if (!logErrorFile.exists())
            return;
        log.error("Error occured at %s could not be written to the database %s", DateUtils.toString(logErrorFile.lastModified()),
                readText(logErrorFile));
        delete(logErrorFile);
    }

    /**
     * All tables share the one data source; they must exist before getMcId and the status calls in
     * connect.
     */
    private void initTables() {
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
     * Runs only unpatched. Downloads and applies the root configuration in a helper thread while
     * heartbeating. It stores the config revision and the other root config file names as system
     * properties, which launchNewInstance passes to the patched process.
     */
    private void downloadRootConfig() throws Exception {
        assert isUnpatched();

        rootConfig = new RootConfig(dataSource, regionHome, fssEnv.getClientConfigFileName(), ClientType.FS);
        runInNewThreadAndWait("download root config", () -> {
            rootConfig.run();
            rootConfig.updateRootConfig();
        }, heartbeat -> doHeartbeatUploadLogFilesAndCheckShutdownRequested()); // Heartbeat keeps fss assigned to this job

        if (rootConfig.getPatchFile() == null)
            throw new Exception("Patch is missing in " + fssEnv.getClientConfigFileName());
        System.setProperty("configRevision", rootConfig.getRevisionId());
        System.setProperty("otherRootConfigFileNames", join(rootConfig.getOtherRootConfigFileNames(), ';'));
    }

    /**
     * Runs only unpatched and always ends with an exception. Without a best build, release mode
     * fails; otherwise it restarts the loaded bin dir with the patch. A locally present build is
     * kept in the repository and restarted into. Otherwise a heap under 900 MiB first restarts
     * with 1024 MB, then the build is downloaded under a host lock and restarted into.
     */
    private void downloadBaseBuild() throws Exception {
        assert isUnpatched();

        BaseBuild bestBuild = invokeInNewThreadAndWait("search base build", this::findBestBuild,
                heartbeat -> doHeartbeatUploadLogFilesAndCheckShutdownRequested()); // Heartbeat keeps fss assigned to this job
        if (bestBuild == null) {
            if (isReleaseMode(ForecastingShell.class) && !isUnitTestRunning())
                throw new Exception("No build found for patch " + rootConfig.getPatchManifest());

            updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        }
        // Base build is available locally: restart with it
        if (bestBuild.getLocalDir() != null) {
            BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, bestBuild.getLocalDir(), regionHome);
            updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            // Validation is skipped when the chosen build is the one already running.
            if (!bestBuild.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir())) {
                new FewsBinDirValidator(bestBuild.getLocalDir()).validate();
            }
            throw new RestartInterruption(bestBuild.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        }

        // A download of a new build needs more heap, so restart with a larger heap first
        if (HEAP_SIZE < 900 * 1024 * 1024 && isReleaseMode(ForecastingShell.class) && !isUnitTestRunning()) {
            updateStatus(REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD);

            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m" /* To change the heap size */});
        }

        File lock = createLock("baseBuild");
        try {
            updateStatus(DOWNLOADING_BASE_BUILD);
            // The download runs in a helper thread while the main thread heartbeats and touches
            // the host lock, so the host lock stays fresh during a long download.
            File baseBuildDir = invokeInNewThreadAndWait("download base build", () -> {
                String buildName = bestBuild.getName();
                BaseBuildFile[] baseBuildFiles = baseBuildFileSetsTable.geBaseBuildFiles(bestBuild.getGlobalRowId());
                LocalBaseBuildsRepository repository = new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir());
                return repository.downloadIfNeeded(baseBuildFiles, buildName, baseBuildFilesTable);
            }, heartbeat -> {
                doHeartbeatUploadLogFilesAndCheckShutdownRequested(); // Heartbeat keeps fss assigned to this job
                touchFile(lock);
            });
            updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
            BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, baseBuildDir, regionHome);
            new FewsBinDirValidator(baseBuildDir).validate();
            throw new RestartInterruption(baseBuildDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        } finally {
            delete(lock);
        }

    }

    /**
     * Chooses among the builds in the database and the local repository the best match for the
     * patch manifest.
     */
    private BaseBuild findBestBuild() throws Exception {
        return BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), localBaseBuildRepositoryDir,
                baseBuildFileSetsTable.getAvailableBuilds(), true);
    }

    // todo refactor all static fields to solve this problem
    // Initializes static fields of FewsInstance that are still used elsewhere
    private void initDeprecated() {
        FewsInstance.setFssRegionDir(regionHome);
        FewsInstance.setDataStore(dataStore); // Its values are set in method initDataStore
    }

    /**
     * Replaces the data store from scratch. It closes the old one, resets user settings and region
     * config, clears caches, and builds the new store in a helper thread, refreshed to the
     * revision that downloadRootConfig stored. Callers that need region config must call
     * initRegionConfig afterwards.
     */
    private void initDataStore() throws Exception {
        assert isPatched();
        close(dataStore);
        UserSettings.initEmpty();
        dataStore = null;
        regionConfig = null;

        // Ensure these classes are loaded before clearing the caches
        SystemUtils.load(EpsgGeoToolsGeoDatums.class);
        SystemUtils.load(JrcPoint.class);
        SystemUtils.load(KnmiRadarPoint.class);
        CacheUtils.clearAll();

        updateStatus(INIT_DATA_STORE);
        runInNewThreadAndWait("initialize data store", () -> {
            File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfigComplexType, clientConfigFile);
            ExternalTables externalTables = ExternalTables.get(clientConfigComplexType, clientConfigFile, ClientType.FS.getName(), false);
            long timeSeriesByteCacheSize = ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType);

            dataStore = new DataStore(null, cacheDir, null, null,
                    dataSource, externalTables, indexDir, timeSeriesByteCacheSize, warmStatesDir);

            // configRevision is set by downloadRootConfig()
            String configRevision = System.getProperty("configRevision");
            assert configRevision != null;
            dataStore.getConfig().refresh(configRevision);
        }, heartbeat -> doHeartbeatUploadLogFilesAndCheckShutdownRequested()); // Heartbeat keeps fss assigned to this job
    }

    /**
     * The client config title when present, otherwise the client config file name without
     * extension; used in the log layout even before the config is parsed.
     */
    private String getRegionName() {
        if (clientConfigComplexType != null && clientConfigComplexType.getTitle() != null)
            return clientConfigComplexType.getTitle();
        if (clientConfigFile != null)
            return getNameWithoutExt(clientConfigFile);
        return null;
    }

    /**
     * Unzips the compatible snapshot into the index directory under a host lock. Callers must
     * ensure such a snapshot exists, and follow with initRegionConfig.
     */
    private void downloadIndexFiles() throws Exception {
        assert SystemUtils.isPatched();
        assert dataStore != null;
        // Only download/unzip snapshot if a compatible one exits
        assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;

        updateStatus(DOWNLOADING_INDEX_FILES);
        File lock = createLock("loadIndexFile");
        try {
            runInNewThreadAndWait("download index file snapshot",
                    () -> dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot(),
                    heartbeat -> {
                        doHeartbeatUploadLogFilesAndCheckShutdownRequested();
                        touchFile(lock);
                    });
        } finally {
            delete(lock);
        }
    }

    /**
     * Loads runs and region-derived tables into the data store. When this fails with the local
     * index files, the data store and region config are rebuilt and the refresh is retried after
     * unzipping the latest snapshot; a second failure propagates.
     */
    private void initialRefreshDataStore() throws Exception {
        assert SystemUtils.isPatched();
        assert dataStore != null;

        // No need to refresh when no compatible snapshot exists
        if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE)
            return;

        updateStatus(INIT_DATA_STORE);
        // First attempt with the local index files, on failure retry with the latest snapshot
        try {
            initialRefreshDataStore(false);
        } catch (Exception e) {
            log.error(e);
            log.info("Retry initial refresh datastore with latest index snapshots");

            initDataStore();
            initRegionConfig(); // depend on local or downloaded index files
            initialRefreshDataStore(true);
        }
    }

    /**
     * Refreshes runs and imports rating curves, lookup tables and historical events from the
     * region config, optionally unzipping the snapshot first, in a helper thread while the main
     * thread heartbeats.
     */
    private void initialRefreshDataStore(boolean unzipSnapshot) throws Exception {
        runInNewThreadAndWait("initial refresh data store", () -> {
            if (unzipSnapshot)
                dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();
            dataStore.getRuns().refresh(false);
            dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
            dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
            dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
            dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();
        }, heartbeat -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
    }

    /**
     * Unmarshals the region config. The revision file in the cache directory records the revision
     * of the last successful load, and the host lock is taken only when it differs from the active
     * revision, for example when the file is missing.
     */
    private void initRegionConfig() throws Exception {
        assert GlobalProperties.get("REGION_HOME") != null;

        regionConfig = null;
        CacheUtils.clearAll();

        File revisionFile = new File(cacheDir, "regionConfigRevision.txt");
        boolean revisionOutOfDate = !revisionFile.exists() ||
                !readText(revisionFile).equals(dataStore.getConfig().getActiveRevisionId());

        File regionConfciLock = revisionOutOfDate ? createLock("regionConfig") : null;

        try {
            updateStatus(FssStatus.LOAD_REGION_CONFIG);
            // Errors logged during unmarshalling fail the load, even when unmarshalling itself
            // returns normally.
            logEntriesTableLogAppender.clearErrorLogged();
            runInNewThreadAndWait("initialize data store", () -> regionConfig = dataStore.getConfig().unmarshalRegionConfig(), heartbeat -> {
                doHeartbeatUploadLogFilesAndCheckShutdownRequested(); // Heartbeat keeps fss assigned to this job
                if (regionConfciLock != null)
                    touchFile(regionConfciLock);
            });
            if (logEntriesTableLogAppender.isErrorLogged())
                throw new Exception("Error in region config");
        } finally {
            if (regionConfciLock != null)
                delete(regionConfciLock);
        }

        // Only change revision file when successfully unmarshalled
        writeText(revisionFile, dataStore.getConfig().getActiveRevisionId());
    }

    /**
     * Creates a named lock file in the host lock directory. While another shell holds it, the
     * callback sets WAIT_FOR_HOST_LOCK and heartbeats, so a shell waiting on a lock stays alive
     * and can still notice shutdown.
     */
    private File createLock(String name) throws Exception {
        return FileUtils.createLock(hostLockDir, name, () -> {
            updateStatus(WAIT_FOR_HOST_LOCK);
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * Command loop of a patched shell. A pending command from the previous instance, carried over
     * by the pending.command property, is resumed first. Each round waits in READY with a
     * background refresh, executes the received status, then starts an index upload when required
     * or downloads index files when the local copy is invalid.
     */
    private void startListening() throws Exception {
        assert dataStore != null;
        anyCommandSuccessfullyExecuted = false;

        FssStatus pendingStatus = FssUtils.getAndClearPendingStatusFromPreviousInstance();
        if (pendingStatus == null) {
            // A task run still pending on this shell from the previous instance is unassigned
            // before reporting READY.
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, RESTARTING_FSS);
            updateStatus(READY);
        } else if (pendingStatus == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
            // unassign possibly set pending task run if there is one
            taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, RESTARTING_FSS);
            updateEncodedPartitionSequencesWithMonitoring(false);
        } else {
            runTaskRunWithMonitoring(pendingStatus, false);
        }

        while (true) {
            refreshDatastoreWhileStatusIsReady();

            executePendingCommand(status);

            if (isUploadingIndexFilesSnapshotRequired()) {
                trySetStatusToUploadingIndexFiles();
                if (status.isUploadingIndexFiles())
                    uploadIndexFiles();
            } else
                downloadIndexFilesWhenNeeded();

            updateStatus(READY);
        }
    }

    /**
     * Refreshes the data store in a background thread while waiting in status ready for a command.
     */
    private void refreshDatastoreWhileStatusIsReady() throws Exception {

        // Semaphores to stop the refresh thread and to wait until it has stopped
        Semaphore stopRefresh = new Semaphore(0);
        // stopRefresh ends the refresh loop; refreshStopped is released in the thread's finally,
        // so the main thread can wait for the thread to end even when it failed.
        Semaphore refreshStopped = new Semaphore(0);
        AtomicReference<Throwable> refreshError = new AtomicReference<>();

        Thread refreshThread = new Thread(() -> {
            try {
                refreshDataStoreWhileSemaphoreUnavailable(stopRefresh, refreshError);
            } finally {
                refreshStopped.release();
            }
        }, "_refresh datastore");
        // Thread.MIN_PRIORITY plus 3 is priority 4, below the main thread's 7 set in connect.
        refreshThread.setPriority(Thread.MIN_PRIORITY + 3);
        refreshThread.start();

        try {
            waitForCommandWhileReady(refreshError);
        } finally {
            // The refresh thread is always stopped and awaited before the main thread acts on a
            // command, so the two never use the data store together while a command runs. The wait
            // has no time limit but keeps heartbeating.
            stopRefresh.release();
            tryAcquire(refreshStopped, Long.MAX_VALUE, heartbeat -> doHeartbeatUploadLogFilesAndCheckShutdownRequested(),
                    BooleanSupplier.TRUE);
        }
        if (refreshError.get() != null)
            rethrowException(refreshError.get());
    }

    /**
     * Polls while READY and the refresh thread has not failed. It returns to the caller for index
     * upload or download, restarts on monitor requests, a day-long uptime or a build or config
     * change, and sleeps when the MC's heartbeat is older than two minutes. Otherwise it
     * heartbeats and reads a new command from the status table.
     */
    private void waitForCommandWhileReady(AtomicReference<Throwable> refreshError) throws Exception {
        assert Thread.currentThread() == mainThread;

        // Last known heartbeat time of the MC
        long lastFssResourcesTableUpdateTime = System.currentTimeMillis();
        long sleepMillis = 100L;
        for (long l = 0; status.isReady() && refreshError.get() == null; ) {
            // Like waitWhileSleeping, polling starts at 100 ms and becomes one second after 600
            // rounds.
            if (sleepMillis == 100 && l++ > 600)
                sleepMillis = 1000;

            assert Thread.currentThread() == mainThread;

            ensureLauncherAlive();

            if (isUploadingIndexFilesSnapshotRequired())
                trySetStatusToUploadingIndexFiles();
            if (status.isUploadingIndexFiles())
                return;

            // An invalid local snapshot moves the shell to DOWNLOADING_INDEX_FILES, which
            // executePendingCommand then handles; if the status write fails, waiting continues.
            if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && tryUpdateStatus(DOWNLOADING_INDEX_FILES)) {
                return;
            }

            if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) {
                if (tryUpdateStatus(RESTARTING_FSS)) {
                    log.info("Restart FSS because a restart is requested for another FSS that is waked up by this FSS when needed");
                    throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
                }
            }

            if (System.currentTimeMillis() - startTime > 86400000L && tryUpdateStatus(RESTARTING_FSS)) {
                log.info("Restart FSS because it is running for more than a day");
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            }

            if (isBuildOrConfigChanged() && tryUpdateStatus(RESTARTING_FSS)) {
                log.info("Restart FSS because the build or config is changed");
                throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
            }

            // The MC heartbeat is read at most once a minute. For example, if after 60 s the MC's
            // last heartbeat is 3 minutes old, the next check sees it older than 120000 ms and the
            // shell goes to sleep, releasing its slots.
            if (lastFssResourcesTableUpdateTime < System.currentTimeMillis() - 60000)
                lastFssResourcesTableUpdateTime = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();

            if (lastFssResourcesTableUpdateTime < System.currentTimeMillis() - 120000) {
                // MC not seen for 2 minutes, go to sleep
                gotoSleep(true);
            }

            doHeartbeatUploadLogFilesAndCheckShutdownRequested();

            // readCommand moves status to a new command through updateStatusCallback, which ends
            // this loop because status is no longer ready.
            heartbeatDisabled.runOn(() -> FssUtils.readCommand(fssStatusTable, fssDescriptor,
                    statusTransitionTime, lastHeartBeatUpdate, status, this::updateStatusCallback));
            ThreadUtils.sleep(sleepMillis);
        }
    }

    /**
     * Every 60 s until stopped, refreshes runs, updates the resources row and checks disk space.
     * Interruption and ThreadDeath propagate so the thread ends at once; any other failure is
     * recorded for the main thread and ends the loop.
     */
    private void refreshDataStoreWhileSemaphoreUnavailable(Semaphore stopRefresh, AtomicReference<Throwable> refreshError) {
        while (!tryAcquire(stopRefresh, 60 * 1000)) {
            try {
                dataStore.getRuns().refresh(false);
                updateResourcesTable();
                checkDiskspace();
            } catch (Interruption | ThreadDeath e) {
                throw e;
            } catch (Throwable e) {
                refreshError.set(e);
                return;
            }
        }
    }

    /**
     * Acts on the status left after waiting. Index upload and download are handled first; any
     * other command must be one that is allowed while ready. Host shutdown, container restart,
     * region cleanup, restarts and sleep end the shell through exceptions, while scaling,
     * partition sequence updates and task runs return to the loop.
     */
    private void executePendingCommand(FssStatus status) throws Exception {
        ThreadUtils.checkInterrupted();
        if (status.isUploadingIndexFiles()) {
            uploadIndexFiles();
            return;
        }

        if (status == DOWNLOADING_INDEX_FILES) {
            initDataStore();
            downloadIndexFiles();
            initRegionConfig();
            initialRefreshDataStore();
            return;
        }

        if (!status.isCommandAllowedWhileReady()) {
            assert status.isCommand();
            throw new Exception(format("Invalid command send by MC '%s' while ready", status));
        }
        anyCommandSuccessfullyExecuted = true;

        if (status == PENDING_SHUT_DOWN_HOST) {
            // Shutdown files are written for every shell on the host; the others notice them in
            // checkShutdownAndRestartContainerFile or while running a workflow.
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
            updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
            uploadLogsInBackground(); // Ensure last log file version is uploaded
            throw new ExitInterruption();
        }

        if (status == PENDING_RESTART_FSS) {
            updateStatus(RESTARTING_FSS);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
        }
        if (status == PENDING_RESTART_CONTAINER) {
            createFileIfAbsent(restartContainerFile);
            updateStatus(FssStatus.RESTARTING_CONTAINER);
            throw new ExitInterruption();
        }

        if (status == PENDING_CLEAN_REGION_HOME) {
            createFileIfAbsent(cleanupFile); // Region home is cleaned after the restart
            updateStatus(RESTARTING_FSS);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
        }

        if (status.isScaleCommand()) {
            // Rescales this shell's slots to the slot count the command carries, then reports the
            // new resources.
            slots.tryScale(fssDescriptor.getIndexAtHost(), status.getSlotCount(), true);
            updateResourcesTable();
            return;
        }

        // gotoSleep always throws, so the checks below are not reached after it.
        if (status == PENDING_SLEEP_KEEP_SLOTS) {
            gotoSleep(false);
        }

        if (status == PENDING_SLEEP_RELEASE_SLOTS) {
            gotoSleep(true);
        }

        if (status == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
            updateEncodedPartitionSequencesWithMonitoring(true);
            return;
        }

        if (status.isRunCommand()) {
            runTaskRunWithMonitoring(status, true);
            return;
        }

        // Reached only for a command status that none of the branches above handles.
        throw new RuntimeException("forgot to implement " + status);
    }

    /**
     * Writes an encoded partition sequence per workflow for the active config revision. When a
     * build or config change is detected, the command is saved in pending.command and the shell
     * restarts, so the new instance resumes it from startListening with the new revision.
     */
    private void updateEncodedPartitionSequencesWithMonitoring(boolean checkIfRestartRequired) throws Exception {
        assert Thread.currentThread() == mainThread;

        // Ensure that tableModificationTimes are read before updateEncodedPartitionSequences is invoked.
        dataSource.refreshTableModificationTimesNow();

        if (checkIfRestartRequired && isBuildOrConfigChanged()) {
            updateStatus(RESTARTING_FSS);
            System.setProperty("pending.command", Integer.toString(PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId()));
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
        }

        updateStatus(UPDATING_ENCODED_PARTITION_SEQUENCES);
        runInNewThreadAndWait("updating encoded partition sequences ", () -> {
            String configRevisionId = dataStore.getConfig().getActiveRevisionId();
            log.info("Start updating encoded partition sequences for revision %s", configRevisionId);
            ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
            new ConfigRevisionSetsTable(dataSource).setEncodedPartitionSequences(
                    configRevisionId, getEncodedPartitionSequencesComplexType(activeConfigFiles));
            log.info("Finished updating encoded partition sequences for revision %s", configRevisionId);
        }, heartbeat -> {
            assert Thread.currentThread() == mainThread;
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });

        updateStatus(READY);
    }

    /**
     * Workflows for which WorkflowFactory yields no encoded partition sequence are left out of the
     * result.
     */
    private EncodedPartitionSequencesComplexType getEncodedPartitionSequencesComplexType(ActiveConfigFiles activeConfigFiles) {
        EncodedPartitionSequencesComplexType encodedPartitionSequencesComplexType = new EncodedPartitionSequencesComplexType();

        regionConfig.getWorkflowDescriptors().forEach(w -> {
            String encodedPartitionSequence = WorkflowFactory.getEncodedPartitionSequence(
                    regionConfig, activeConfigFiles, w.getId(), Properties.NONE);

            if (encodedPartitionSequence == null)
                return;

            EncodedPartitionSequenceComplexType complexType = new EncodedPartitionSequenceComplexType();
            complexType.setWorkflowId(w.getId());
            complexType.setValue(encodedPartitionSequence);
            encodedPartitionSequencesComplexType.addEncodedPartitionSequence(complexType);
        });

        return encodedPartitionSequencesComplexType;
    }

    /**
     * Runs one task run. On a build or config change it restarts with the command saved in
     * pending.command. Otherwise it ensures valid index files, waits for the MC to assign a task
     * run row, and runs the workflow in a helper thread. The main thread heartbeats, uploads
     * requested log snapshots and passes the termination check and terminate callbacks. Afterwards
     * the command decides between restart, container restart, sleep or host shutdown.
     */
    private void runTaskRunWithMonitoring(FssStatus status, boolean checkIfRestartRequired) throws Exception {
        assert Thread.currentThread() == mainThread;
        assert status.isRunCommand();

        // Ensure that tableModificationTimes are read before downloadIndexFiles is called.
        dataSource.refreshTableModificationTimesNow();

        if (checkIfRestartRequired && isBuildOrConfigChanged()) {
            if (isConfigChanged())
                log.info("New configuration detected");
            if (isBaseBuildChanged())
                log.info("New base build detected");
            updateStatus(RESTARTING_FSS);
            System.setProperty("pending.command", Integer.toString(status.getIntId()));
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
        }

        downloadIndexFilesWhenNeeded();

        long rowId = waitForMcToSetPendingTaskRunId();
        updateStatus(RUNNING);
        initAvailableMemoryForWorkflow();

        long t = currentTimeMillis();
        runInNewThreadAndWait("run workflow",
                () -> runTask(rowId),
                heartbeat -> {
                    assert Thread.currentThread() == mainThread;
                    uploadLogFileSnapshotWhenRequested();
                    doHeartbeat();
                    // Once the shutdown hook has fired, the next heartbeat throws, which stops
                    // waiting for the workflow.
                    if (shutdownHookInvoked) throw new Interruption();
                },
                this::checkWorkflowTermination,
                this::terminateTaskRun
        );
        checkShutdownAndRestartContainerFile();

        if (status == PENDING_RUN) {
            // Only a plain PENDING_RUN may continue in this JVM; the restart uses the loaded bin
            // dir and patch with JVM options read again from the client config.
            if (isRestartRequiredAfterRun(currentTimeMillis() - t)) {
                updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
                String[] jvmOptions = RootConfigUtils.getJVMOptions(new StringReader(readText(clientConfigFile)),
                        clientConfigFile.getName());
                throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), jvmOptions);
            }
            return;
        }

        if (status == PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED) {
            updateStatus(FssStatus.RESTARTING_CONTAINER);
            createFileIfAbsent(restartContainerFile);
            throw new ExitInterruption();
        }

        if (status == PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED)
            gotoSleep(false);

        if (status == PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED)
            gotoSleep(true);

        if (status == PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED) {
            updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
            FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
            uploadLogsInBackground(); // Ensure last log file version is uploaded
            throw new ExitInterruption();
        }
    }

    /**
     * Measures once, before the first workflow, the heap left free after clearing caches and two
     * garbage collections; later runs compare against this baseline.
     */
    private void initAvailableMemoryForWorkflow() {
        if (initialAvailableMemoryForWorkflow != 0)
            return; // Already initialized

        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
        System.gc();
        System.gc();
        initialAvailableMemoryForWorkflow = HEAP_SIZE - getUsedMemoryAfterLastGC();
    }

    /**
     * After a workflow has ended it is possible that significant number of objects stay in memory,
     * so restarting the fss becomes desired
     *
     * @return true when a restart is required
     */
    private boolean isRestartRequiredAfterRun(long runDuration) {
        if (restartRequired)
            return true;

        if (TempDirFactory.isDeletionPending()) {
            return true;
        }

        if (runDuration > 15 * 60 * 1000) {
            return true;
        }

        if (logEntriesTableLogAppender.isErrorLogged()) {
            return true;
        }

        if (System.currentTimeMillis() - startTime > 86400000L) {
            return true; // Limit the max runtime of an FSS to a day
        }

        if ((HEAP_SIZE - getUsedMemoryAfterLastGC()) * 100 / initialAvailableMemoryForWorkflow > 85)
            return false;

        // Only when available memory drops below 85% the caches are unloaded
        CacheUtils.clearAll();
        dataStore.getRuns().getTimeSeriesBlobs().clearCaches();

        System.gc();
        System.gc();
        return (HEAP_SIZE - getUsedMemoryAfterLastGC()) * 100 / initialAvailableMemoryForWorkflow < 85;
    }

    /**
     * Stops the workflow thread when the run must end. It requests termination on the descriptor,
     * stops the thread within 30 s while heartbeating, marks this shell's running task runs
     * terminated and flushes log messages. It does nothing when no run is active.
     */
    private void terminateTaskRun() throws Exception {
        assert Thread.currentThread() == mainThread;
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> qb = running;
        if (qb == null) return;
        updateStatus(TERMINATING_TASK_RUN);
        Thread runThread = qb.getValue3();

        workflowInterrupted.set(true);
        //when terminated we always restart
        restartRequired = true;

        qb.getValue0().requestTerminate();
        ThreadUtils.stop(30000, heartbeat -> {
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();
        }, runThread);

        try {
            forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), rt ->
                    taskRunsTable.markTaskRunTerminated(rt, tasksTable.getTask(rt.getTaskId()), 'R', status.toString()));
        } catch (Exception e) {
            log.error(e);
        }
        flushLogMessages();
    }

    /**
     * Polled while a workflow runs; true means keep running. It returns false once termination has
     * been requested, either earlier or now because the MC or OC requested it, the workflow timed
     * out or a shutdown file appeared. The first two also force a restart after the run; the
     * shutdown case does not.
     */
    private boolean checkWorkflowTermination() throws Exception {
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> qb = running;
        if (qb == null) return true; // Completed
        TaskRunDescriptor taskRunDescriptor = qb.getValue0();
        if (taskRunDescriptor.isTerminateRequested()) {
            return false; // No need to request termination again
        }

        long rowId = qb.getValue1();
        WorkflowDescriptor workflowDescriptor = qb.getValue2();
        if (taskRunsTable.isTerminateRequested(rowId)) {
            log.info("Workflow %s is terminated by MC/OC", workflowDescriptor.getId());
            taskRunDescriptor.requestTerminate();
            qb.getValue3().interrupt();
            restartRequired = true;
            return false;
        }

        TaskRunTime runTime = taskRunDescriptor.tryGetRunTime();
        if (runTime != null) {
            // The timeout counts from the run's recorded start time; runs without one are not
            // timed out here.
            if (currentTimeMillis() - runTime.getStartTime() > workflowDescriptor.getTimeOutMillis()) {
                log.info("Workflow %s timed out", workflowDescriptor.getId());
                taskRunDescriptor.requestTerminate();
                qb.getValue3().interrupt();
                restartRequired = true;
                return false;
            }
        }

        if (shutdownFile.exists()) {
            log.info("Workflow %s is terminated due shutdown host request from other fss at same host",
                    workflowDescriptor.getId());
            taskRunDescriptor.requestTerminate();
            qb.getValue3().interrupt();
            return false;
        }

        return true;
    }

    /**
     * Polls every 100 ms, 600 times, about one minute, for the row id the MC assigns to this
     * shell, heartbeating meanwhile; Long.MIN_VALUE means none yet.
     */
    private long waitForMcToSetPendingTaskRunId() throws Exception {
        assert Thread.currentThread() == mainThread;

        updateStatus(READ_PENDING_TASK_RUN_ID);
        for (int i = 0; i < 10 * 60; i++) {
            long rowId = taskRunsTable.getPendingRowIdForFss(fssDescriptor);
            if (rowId != Long.MIN_VALUE)
                return rowId;
            uploadLogFileSnapshotWhenRequested();
            doHeartbeat();

            ThreadUtils.sleep(100);
        }

        throw new Exception(format("No pending task run found within a minute for %s", fssDescriptor));
    }

    /**
     * Builds and uploads an index snapshot with fallbacks. The database schema modification time
     * is read before and after each attempt, and the attempt is repeated whenever it changed. A
     * failed compaction on unchanged local files is retried with downloaded files, then as a full
     * rebuild; if the rebuild fails too, only an error is logged.
     */
    private void uploadIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        boolean needRebuild;
        boolean compactAndUploadSuccess;
        for (; ; ) {
            long schemaModificationTime = getSchemaModificationTime(dataSource);

            needRebuild = status == REBUILD_AND_UPLOADING_INDEX_FILES ||
                    dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE;
            boolean needReInitialization = !dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() ||
                    needRebuild;

            // If compaction with the local index files fails, retry with re-downloaded index files before doing a rebuild
            compactAndUploadSuccess = uploadIndexFiles(needReInitialization, needRebuild);
            if (schemaModificationTime != getSchemaModificationTime(dataSource))
                continue;

            if (!compactAndUploadSuccess && !needReInitialization) {
                log.warn("Fss.Warn: first attempt compacting index files failed, retry with re-downloaded index files from server");
                compactAndUploadSuccess = uploadIndexFiles(true, false);
            }

            if (schemaModificationTime == getSchemaModificationTime(dataSource))
                break;
        }

        assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
        if (compactAndUploadSuccess) return;

        if (!needRebuild) {
            log.error("Fss.Warn: Compact failed, rebuild index files");
            compactAndUploadSuccess = uploadIndexFiles(true, true);
            if (compactAndUploadSuccess) return;
        }

        log.error("Fss.Error: Rebuilding index files failed");
    }

    /**
     * One attempt. With reinitialisation, the data store is rebuilt and the index files are either
     * deleted for a rebuild or downloaded, with the upload status restored after each step. The
     * helper thread then refreshes and compacts, rescanning missed rows once unless this is a
     * rebuild, creates and uploads the snapshot, cleans warm-state blobs and validates keys and
     * constraints.
     */
    private boolean uploadIndexFiles(boolean needReInitialization, boolean needRebuild) throws Exception {
        assert Thread.currentThread() == mainThread;

        FssStatus desired = status;
        assert desired.isUploadingIndexFiles();
        boolean secondFailedCompactAttempt;
        if (needReInitialization) {
            initDataStore();

            // Restore status, initDataStore changes it
            updateStatus(desired);

            if (needRebuild) {
                secondFailedCompactAttempt = true;
                dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
            } else {
                secondFailedCompactAttempt = false;
                downloadIndexFiles();
            }

            initRegionConfig(); // depend on local or downloaded index files

            updateStatus(desired);
        } else {
            secondFailedCompactAttempt = false;
        }

        return invokeInNewThreadAndWait("compact and upload index files", () -> {
            dataStore.getRuns().refresh(false);

            // Start index file compaction and upload
            boolean result = dataStore.getRuns().compactIndexFiles(true, false);
            if (!result && !secondFailedCompactAttempt) {
                log.warn("Fss.Warn: missing rows detected while compacting index files. rescan database for missed rows");
                dataStore.getRuns().refresh(true);
                result = dataStore.getRuns().compactIndexFiles(true, false);
            }
            // A failed compaction returns false for the caller to retry, except in a rebuild,
            // where the snapshot is still created from what was built.
            if (!result && !needRebuild) return false;

            dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
            // Clean up unused blobs after compaction of index files
            dataStore.getRuns().getWarmStates().cleanUpBlobDir(fssDescriptor.getGroup().getMc().getId());

            dataStore.getRunsStorage().checkKeysAndIndices();
            dataStore.getConfigStorage().checkKeysAndIndices();
            new ConstraintValidator(dataSource).validate();
            return result;
        }, heartbeat -> {
            assert Thread.currentThread() == mainThread;
            ensureNoMaintenanceMode(dataSource);
            dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
            doHeartbeatUploadLogFilesAndCheckShutdownRequested();
        });
    }

    /**
     * Claims the snapshot creation and moves from READY to rebuild or compact; when the status
     * write loses to a concurrent change, the claim is cancelled so another shell can take it.
     */
    private void trySetStatusToUploadingIndexFiles() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert status.isReady();

        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (!indexFilesSnapshots.tryStartCreateSnapshot()) {
            return;
        }

        if (tryUpdateStatus(indexFilesSnapshots.isFullRebuildRequested() ||
                indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ?
                REBUILD_AND_UPLOADING_INDEX_FILES : COMPACTING_AND_UPLOADING_INDEX_FILES)) {
            return;
        }
        indexFilesSnapshots.cancelCreateSnapshot();
    }

    /**
     * A snapshot created within the last 24 hours counts as available; while another shell is
     * creating a new one, a snapshot up to 25 hours old is accepted, unless a full rebuild has
     * been requested.
     */
    private boolean isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested() throws DataStoreException {
        assert Thread.currentThread() == mainThread;
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
        if (indexFilesSnapshots.isFullRebuildRequested()) return false;

        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000L)
            return true;

        // We wait no more than one hour extra when snapshot in progress
        return indexFilesSnapshots.isSnapshotInProgress() &&
                indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000L - 3600000L;
    }

    /**
     * Decides whether this shell should start a new snapshot. None while one is in progress;
     * always on a full rebuild request. With a snapshot 30 minutes old, no; 30 hours old, yes; 5
     * hours old, the time series blobs decide.
     */
    private boolean isUploadingIndexFilesSnapshotRequired() throws DataStoreException {
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();

        if (indexFilesSnapshots.isSnapshotInProgress()) return false;

        if (indexFilesSnapshots.isFullRebuildRequested())
            return true;

        long snapshotModificationTime = indexFilesSnapshots.getCompatibleSnapshotCreationTime();
        if (snapshotModificationTime > System.currentTimeMillis() - 3600000L) {
            // don't compact more than once an hour
            return false;
        }

        if (snapshotModificationTime <= System.currentTimeMillis() - 86400000L)
            return true;

        return dataStore.getRuns().getTimeSeriesBlobs().isCompactIndexFilesRequired();
    }

    /**
     * When the local snapshot does not validate, rebuilds the data store from a downloaded
     * snapshot in the same order as startup: data store, index files, region config, refresh.
     */
    private void downloadIndexFilesWhenNeeded() throws Exception {
        if (dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot())
            return;

        assert Thread.currentThread() == mainThread;
        initDataStore();
        downloadIndexFiles();
        initRegionConfig(); // depend on index files
        initialRefreshDataStore();
    }

    /**
     * Runs on the workflow thread. It claims the row, returning quietly when it is no longer
     * pending for this shell, refreshes the data store and sets the partition from the decorated
     * task run id. It looks up and checks the descriptors, publishes running, then executes the
     * task run. On exit it marks this shell's running task runs terminated unless this partition
     * completed, and resets the root task run id and running.
     */
    private void runTask(long rowId) throws Exception {
        assert Thread.currentThread() != mainThread;

        String decoratedTaskRunId = taskRunsTable.getDecoratedTaskRunId(rowId);

        if (!taskRunsTable.trySetRunningStatus(rowId, fssDescriptor)) {
            log.info("Task run %s no longer pending and assigned to fss %s", decoratedTaskRunId, fssDescriptor);
            return;
        }

        // Ensure that tableModificationTimes are read before datastore.refresh is called.
        dataSource.refreshTableModificationTimesNow();

        // Table modification times were read just before, so this refresh sees the running status
        // just written.
        dataStore.refresh();

        FewsInstance.setRootDecoratedTaskRunId(decoratedTaskRunId);

        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
        FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId));
        if (FssPartitionedRun.isPartitioned())
            log.info("Start running partition %s of %s", FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());

        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId);
        WorkflowDescriptor workflowDescriptor = getWorkflowDescriptor(taskRunDescriptor);
        running = new QuadBox<>(taskRunDescriptor, rowId, workflowDescriptor, currentThread());
        workflowInterrupted.set(false);
        ThreadUtils.setInterruptedAtomicBoolean(workflowInterrupted);

        boolean logTaskRunIdEntries = clientConfigComplexType.getLogging() != null &&
                clientConfigComplexType.getLogging().getLogFileEntryIncludesTaskRunId();

        try {
            TaskRun taskRun = new TaskRun(dataStore, taskRunDescriptor, clientConfigFile, logTaskRunIdEntries);
            if (isUnitTestRunning() && taskRunsTable.isTerminateRequested(rowId))
                ThreadUtils.sleep(60000);
            taskRun.run();
        } finally {
            if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) {
                try {
                    forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor),
                            it -> taskRunsTable.markTaskRunTerminated(it, tasksTable.getTask(it.getTaskId()), 'R', status.toString()));
                } catch (Exception e) {
                    log.error(e);
                }
            }
            // Revert to the default decorated root task run id
            FewsInstance.setRootDecoratedTaskRunId(fssDescriptor.getLogTaskRunId());
            running = null;
        }
    }

    /**
     * Looks up the task run and fails unless its partitioned flag matches the current
     * partitioning, it has not expired, and the refresh shows this partition RUNNING on this
     * shell. A forecasting shell id that does not parse becomes -1 and fails the last check.
     */
    private TaskRunDescriptor getTaskRunDescriptor(String taskRunId) throws Exception {
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
        if (taskRunDescriptor == null)
            throw new Exception("TaskRunId '" + taskRunId + "' not found. ");

        if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() !=
                FssPartitionedRun.isPartitioned())
            throw new Exception("taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()");

        // Make sure we are not running an expired task run
        if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis())
            throw new Exception("Can not start a task run that is already expired: " +
                    taskRunDescriptor.getTaskDescriptor().getId() + " " +
                    taskRunDescriptor.getTaskDescriptor().getWorkflowId());

        if (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()) != TaskRunStatus.RUNNING)
            throw new Exception(format("DataStore.refresh() has not picked-up running status %s",
                    taskRunDescriptor.getStatus(FssPartitionedRun.getPartition())));

        //Make sure that DataStore.refresh() has picked-up assigned forecasting shell
        long fssId = tryParseLong(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()), -1);
        if (fssId != fssDescriptor.getId())
            throw new Exception(format("DataStore.refresh() has not picked-up fss id %s != %s", fssId, fssDescriptor.getId()));
        return taskRunDescriptor;
    }

    /**
     * Resolves the task's workflow in the current region config; a workflow missing from it fails
     * the run.
     */
    private WorkflowDescriptor getWorkflowDescriptor(TaskRunDescriptor taskRunDescriptor) throws Exception {
        WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
        if (workflowDescriptor == null)
            throw new Exception("Can not find workflowDescriptor for workFlowId: " + workflowId);
        return workflowDescriptor;
    }

    /**
     * Handles a non-interruption failure of run. A failure to touch the running file replaces the
     * reported error. Connected shells that ran out of memory after an hour, or had executed a
     * command, only log. Otherwise a connected shell records SUSPENDED_AFTER_ERROR, the message
     * goes to the error file, and the slots and awake file are cleared on exit.
     */
    private void onError(Throwable e) {
        assert !isInterruption(e);

        try {
            touchRunningFile();
        } catch (Exception e2) {
            e = e2;
        }
        log.error(e.getMessage(), e);

        boolean connected = dataSource != null && !dataSource.isReconnecting() && this.fssDescriptor != null;

        if (e instanceof OutOfMemoryError && System.currentTimeMillis() - startTime > 3600000L && connected)
            return;

        if (anyCommandSuccessfullyExecuted && connected)
            return;

        if (connected) {
            logOnError(() -> forceUpdateStatus(SUSPENDED_AFTER_ERROR));
        }

        try {
            writeText(getErrorFile(regionHome), getAllMessages(e));
            // When connected the error is already stored in the database, so only a disconnected
            // shell leaves the unlogged error file for the next instance.
            if (!connected) // otherwise the error is stored in the database
                writeText(getUnloggedErrorFile(regionHome), getAllMessages(e));
        } catch (Exception e2) {
            log.error(e); // Original is more interesting
        }

        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;
    }

    /**
     * Runs when the JVM is terminated from outside. It flags the shell so heartbeats throw
     * Interruption, gives the main thread up to 60 s to stop, then disposes.
     */
    private void shutdownHook() {
        markExiting();
        if (disposed.get())
            return;

        shutdownHookInvoked = true;
        log.info("Forecasting shell at %s is terminated by an external process", regionHome);
        ThreadUtils.stop(60000L, mainThread);
        dispose();
    }

    /**
     * Combined check used during long waits: throws once the shutdown hook fired, uploads
     * requested log snapshots, heartbeats, then checks the shutdown and restart-container marker
     * files.
     */
    private void doHeartbeatUploadLogFilesAndCheckShutdownRequested() throws Exception {
        if (shutdownHookInvoked)throw new Interruption();

        uploadLogFileSnapshotWhenRequested();
        doHeartbeat();
        checkShutdownAndRestartContainerFile();
    }

    /**
     * Leaves when another shell asked for a host shutdown or the container must restart; the
     * status comparisons make each status be written only once even if these files stay present.
     */
    private void checkShutdownAndRestartContainerFile() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (shutdownFile.exists() && status != SHUTTING_DOWN_HOST) {
            forceUpdateStatus(SHUTTING_DOWN_HOST);
            uploadLogsInBackground(); // Ensure last log file version is uploaded

            throw new ExitInterruption();
        }

        if (restartContainerFile.exists() && status != RESTARTING_CONTAINER) {
            forceUpdateStatus(RESTARTING_CONTAINER);

            throw new ExitInterruption();
        }
    }

    /**
     * Uploads the latest log versions without waiting; the wake-up monitors upload theirs as well.
     */
    private void uploadLogsInBackground() {
        if (logEntriesTableLogAppender != null)
            logFileSnapshotUploader.uploadInBackground();
        forEach(fssWakeUpMonitors, FssWakeUpMonitor::uploadLogInBackground);
    }

    /**
     * Touches the running file around the maintenance check and lets FssUtils write a heartbeat
     * row when due. When that write reports heartbeat zero, the touch time is also zeroed, which
     * stops later touches, heartbeats and status writes.
     */
    private void doHeartbeat() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();

        // Heartbeat not possible anymore after touching the running file failed
        if (fssRunningFileModificationTime == 0)
            return;

        if (heartbeatDisabled.isSet())
            return;

        heartbeatDisabled.runOn(() -> {
            touchRunningFileWhenNeeded();
            ensureNoMaintenanceMode(dataSource);
            touchRunningFileWhenNeeded();

            doHeartbeatWhenNeeded(fssStatusTable, fssDescriptor, status, lastHeartBeatUpdate, newHeartbeat -> {
                touchRunningFile();
                lastHeartBeatUpdate = newHeartbeat;
                if (newHeartbeat == 0) {
                    fssRunningFileModificationTime = 0;
                }
            });
        });
    }

    /**
     * Uploads a log snapshot when one has been requested, passing the workflow thread, or
     * DEAD_THREAD when no run is active.
     */
    private void uploadLogFileSnapshotWhenRequested() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert !status.isSleeping();
        QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> qb = running;
        Thread runThread = qb == null ? DEAD_THREAD : qb.getValue3();
        logFileSnapshotUploader.uploadWhenRequested(runThread);
    }

    /**
     * Touches only when the last touch is older than the threshold below, limiting file system
     * access during tight loops.
     */
    private void touchRunningFileWhenNeeded() throws Exception {
        assert Thread.currentThread() == mainThread;
        if (!isTouchRunningFileRequired())return;
        touchRunningFile();
    }

    // Timeout is set to 3 seconds
    private boolean isTouchRunningFileRequired() {
        assert Thread.currentThread() == mainThread;
        long timeout = isUnitTestRunning() ? 100 : 3000;
        return System.currentTimeMillis() - fssRunningFileModificationTime > timeout;
    }

    /**
     * A touch is needed for detection of a dead fss by the fss launcher watchDog.
     */
    private void touchRunningFile() throws Exception {
        assert Thread.currentThread() == mainThread;

        // Touch after a failed touch is never allowed
        if (fssRunningFileModificationTime == 0)
            return;

        boolean success = false;
        try {
            long duration = currentTimeMillis() - fssRunningFileModificationTime;
            if (duration > 240000) {
                throw new Exception(format("Running file not touched for %s.  Forecasting shell was probably suspended by OS",
                        formatTimeSpan(duration, new ArrayList<>())));
            }
            if (duration > 20000)
                log.warn("Running file not touched for %s.  Forecasting shell was probably suspended by OS",
                        formatTimeSpan(duration, new ArrayList<>()));

            long modificationTime = fssRunningFile.lastModified();
            if (modificationTime == 0)
                throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");

            if (modificationTime != fssRunningFileModificationTime)
                throw new Exception(fssRunningFile + " is modified by another process, this is not allowed");
            touchFile(fssRunningFile);
            fssRunningFileModificationTime = fssRunningFile.lastModified();
            success = true;
        } finally {
            if (!success) {
                fssRunningFileModificationTime = 0;
                lastHeartBeatUpdate = 0;
            }
        }
    }

    /**
     * Called by FssUtils after a successful status write; the new update time serves as both
     * transition and heartbeat time.
     */
    private void updateStatusCallback(FssStatus newStatus, long newStatusUpdateTime) throws Exception {
        assert Thread.currentThread() == mainThread;
        touchRunningFile();

        status = newStatus;
        statusTransitionTime = newStatusUpdateTime;
        lastHeartBeatUpdate = newStatusUpdateTime;
    }

    /**
     * Attempts a status change that the MC may race; returns whether status is now the expected
     * one. It returns false without trying once touching has failed.
     */
    private boolean tryUpdateStatus(FssStatus expectedStatus) throws Exception {
        if (fssRunningFileModificationTime == 0)
            return false;

        assert Thread.currentThread() == mainThread;
        touchRunningFile(); // Touch before database operation, else launcher watchdog kills java process

        heartbeatDisabled.runOn(() ->
                FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeatUpdate, status, expectedStatus, this::updateStatusCallback));
        return status == expectedStatus;
    }

    /**
     * Sets a non-command status owned by this shell, doing nothing when already set; it asserts
     * success, as the MC is not expected to change such a status concurrently.
     */
    private void updateStatus(FssStatus expectedStatus) throws Exception {
        if (fssRunningFileModificationTime == 0) return;

        assert Thread.currentThread() == mainThread;
        assert !expectedStatus.isCommand();

        if (status == expectedStatus)
            return;

        touchRunningFile(); // Touch before database operation, else launcher watchdog kills java process

        heartbeatDisabled.runOn(() ->
                FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor,
                        statusTransitionTime, lastHeartBeatUpdate,
                        status, expectedStatus, this::updateStatusCallback));
        assert status == expectedStatus;
    }

    @SuppressWarnings("SameParameterValue")
    private void forceUpdateStatus(FssStatus fssStatus) throws Exception {
        if (fssRunningFileModificationTime == 0) return;
        assert Thread.currentThread() == mainThread;
        heartbeatDisabled.runOn(() -> FssUtils.forceUpdateStatus(fssStatusTable, fssDescriptor, fssStatus, this::updateStatusCallback));
    }

    /**
     * Config is checked first; the base build check reads the builds table only when the config is
     * unchanged.
     */
    private boolean isBuildOrConfigChanged() throws Exception {
        if (isConfigChanged())
            return true;
        return isBaseBuildChanged();
    }

    /**
     * Compares the data store's active revision with the latest revision in the database.
     */
    private boolean isConfigChanged() throws Exception {
        assert Thread.currentThread() == mainThread;
        return !TextUtils.equals(dataStore.getConfig().getActiveRevisionId(), configRevisionSetsTable.getLatestRevision());
    }

    /**
     * Reports a change only when the list of available builds differs from the one seen last time
     * and the best build for the patch has a different name than the loaded build. A null best
     * build, unit tests and non-release mode all report no change, but the new list is still
     * remembered.
     */
    private boolean isBaseBuildChanged() throws Exception {
        assert Thread.currentThread() == mainThread;
        assert isPatched();
        BaseBuild[] newAvailableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
        if (Arrays.equals(availableBuilds, newAvailableBuilds))
            return false;
        availableBuilds = newAvailableBuilds;

        BaseBuild newBestBuild = BaseBuildUtils.getBestBuild(getPatchManifest(),
                localBaseBuildRepositoryDir, availableBuilds, true);
        if (newBestBuild == null)
            return false;
        if (isUnitTestRunning())
            return false;
        if (!isReleaseMode(ForecastingShell.class))
            return false; // Don't check build when debugging

        XManifest manifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
        assert manifest != null;
        return !BaseBuildUtils.getBuildName(manifest).equals(newBestBuild.getName());
    }

    /**
     * Without a live launcher the shell records LAUNCHER_KILLED, releases its slots and awake file
     * on exit, and exits.
     */
    private void ensureLauncherAlive() throws Exception {
        if (launcherProcessHandle != null && launcherProcessHandle.isAlive())
            return;
        releaseSlotsOnExit = true;
        deleteAwakeFileOnExit = true;
        forceUpdateStatus(FssStatus.LAUNCHER_KILLED);
        throw new ExitInterruption();
    }

    /**
     * Reports heap use after the last GC, the claimed slot count as the thread estimate, the
     * available slots and the host resources.
     */
    private void updateResourcesTable() throws Exception {
        FssHostResources fssHostResources = FssUtils.getHostResources(homeDir);
        long heapMemory = getUsedMemoryAfterLastGC();
        double systemLoad = 4.0;
        int threads = slots.getClaimedCount(fssEnv); // estimated number of threads = claimedCount
        int availableSlots = slots.getAvailableSlots(fssEnv);
        fssResourcesTable.updateResources(new FssResources(fssDescriptor, threads,
                availableSlots, heapMemory, systemLoad, fssHostResources));
    }

    @SuppressWarnings("WeakerAccess")
    public void dispose() {
        if (disposed.getAndSet(true))
            return; // Protect against calling dispose twice

        ExceptionUtils.dispose(logFileSnapshotUploader);

        if (dataStore != null) {
            logOnError(() -> {
                runInNewThreadAndWait("Close datastore", () -> close(dataStore),
                        heartbeat -> {
                            try {
                                doHeartbeat();
                            } catch (Exception e) {
                                log.error(e.getMessage());
                            }
                        });
            });
        }

        if (shutdownFile.exists())
            logOnError(() -> forceUpdateStatus(FssFileUtils.getShutdownFileStatus(shutdownFile)));

        flushLogMessages();
        forEach(fssWakeUpMonitors, ExceptionUtils::dispose);

        if (logEntriesTableLogAppender != null) {
            // Flushed again right before disposal, because closing the data store and writing the
            // status above may have logged new entries.
            flushLogMessages();
            close(logEntriesTableLogAppender::dispose);
            removeAppender(logEntriesTableLogAppender);
        }

        close(dataSource);

        if (SystemUtils.isReleaseMode(getClass()))
            TempDirFactory.shutdown();

        // Only the session temp directory this shell set up is cleaned; other temp dirs are left.
        if (SystemUtils.isReleaseMode(getClass()) && !SystemUtils.isUnitTestRunning() && SystemUtils.getTempDir().equals(tempDir)) {
            TempDirUtils.cleanTempDir(SystemUtils.getTempDir()); // Specified temp dirs by admintool and tests are not cleaned
        }
    }

    /**
     * Flushes buffered database log entries in one-second steps, heartbeating between them. It
     * stops when everything is flushed, the data source is reconnecting, a minute has passed, or
     * an error occurs, which is only logged.
     */
    private void flushLogMessages() {
        assert Thread.currentThread() == mainThread;
        if(logEntriesTableLogAppender==null)return; // fss failed before database connection created
        long t = currentTimeMillis();
        for (; ; ) {
            try {
                if (logEntriesTableLogAppender.flush(1000))
                    return;
                if (dataSource.isReconnecting())
                    return;
                doHeartbeat();
                // Flush shouldn't take longer than a minute
                if (System.currentTimeMillis() - t > 60000)
                    return;
            } catch (Exception e) {
                log.error(e.getMessage());
                return;
            }
        }
    }

    // STATIC METHODS

    private static void launchNewInstance(File regionHomeDir, RestartInterruption interruption) throws Exception {
        File fewsExecutable = BaseBuildUtils.getFewsExecutable(interruption.getBinDir(), true);
        File patch = interruption.getPatch();
        // A restart without a patch relaunches the given bin dir unpatched, which makes the new
        // process go through the full unpatched boot again.
        assert patch == null || patch.exists();
        File binDir = interruption.getBinDir();

        LinkedHashMap<String, String> systemProperties = new LinkedHashMap<>();
        try {
            //Get mc id and fss id from mcId.txt and fssId.txt files
            extend(systemProperties, "mc.id", readText(FssFileUtils.getMcIdFile(regionHomeDir)));
            extend(systemProperties, "fss.id", readText(FssFileUtils.getFssIdFile(regionHomeDir)));
        } catch (Exception ignore) {
        }

        extend(systemProperties, "boot.build", getBuildName(getBootBinDir()));
        if (patch == null) {
            log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
        } else {
            XManifest patchManifest = SystemUtils.getManifest(patch);
            if (patchManifest != null)
                extend(systemProperties, "patch.build", getBuildName(patchManifest));

            String configRevision = System.getProperty("configRevision");
            assert configRevision != null;
            extend(systemProperties, "configRevision", configRevision);

            String otherRootConfigFileNames = System.getProperty("otherRootConfigFileNames");
            assert otherRootConfigFileNames != null;
            extend(systemProperties, "otherRootConfigFileNames", otherRootConfigFileNames);

            if (interruption.getBinDir().equals(BaseBuildUtils.getBootBinDir()))
                log.info("Restart with patch %s, base build %s #%s",
                        patchManifest, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
            else
                log.info("Restart with patch %s, base build %s #%s, boot build %s #%s",
                        patchManifest, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()),
                        BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
        }

        String pendingCommand = getProperty("pending.command");
        if (pendingCommand != null)
            extend(systemProperties, "pending.command", pendingCommand);

        String[] arguments = BaseBuildUtils.getArguments(binDir, fewsExecutable, regionHomeDir,
                patch, null, null, ForecastingShell.class, interruption.getVmOptions(),
                null, systemProperties);

        if (isReleaseMode(ForecastingShell.class) && !isUnitTestRunning()) {
            if (IS_LINUX && !fewsExecutable.canExecute())
                fewsExecutable.setExecutable(true);
            // Logging is shut down to flush it before the new process starts.
            LogManager.shutdown(); // Flush
            exec(fewsExecutable, arguments, null, ensureDirExists(new File(regionHomeDir, "temp/session")), false);
        } else {
            // In test mode start main within a thread within the same jvm
            ThreadGroup threadGroup = new ThreadGroup("patched");
            // Test runs get the launch arguments as system properties for the new thread group,
            // standing in for a separate JVM.
            setUnitTestSystemProperties(threadGroup, arguments);
            String name = "_fss_" + (patch == null ? "restarted " : "patched ") + regionHomeDir;
            new Thread(threadGroup, () -> {
                try {
                    ForecastingShell.main(Clasz.strings.emptyArray());
                } catch (nl.ixvodex.util.Interruption ignored) {
                } catch (Throwable e) {
                    log.catching(e);
                }
            }, name).start();
        }
    }
}
