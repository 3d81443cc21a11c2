/*
 * Runs a long-lived forecasting shell server process that registers in a central database and
 * waits to be woken. Once awake it executes task runs assigned by a master controller (MC) until
 * it restarts, sleeps or exits. main checks the process environment, sets up logging and the
 * running file's pid, and calls start; start builds one ForecastingShell, calls run and turns the
 * Interruption that ends it into a status, a relaunch through launchNewInstance, or an exit. run
 * goes through fixed phases (init, wake-up wait, connect, root config, data store, index files,
 * region config) and ends in startListening, a loop that sets READY, reads MC commands from the
 * status table and executes them. Every way out of that loop is an exception. Long work runs in
 * helper threads while the main thread keeps touching the running file and writing the database
 * heartbeat; the running file's recorded modification time also gates all status updates, and zero
 * switches them off.
 */
package nl.ixvodex.fews.system.shellserver;

import com.sun.management.OperatingSystemMXBean;
import com.sun.nio.file.ExtendedOpenOption;

import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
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
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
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
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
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

import ucar.nc2.grib.collection.GribCollection;
import ucar.nc2.util.DiskCache2;

import static java.lang.Math.max;
import static java.lang.System.currentTimeMillis;
import static java.lang.Thread.currentThread;
import static nl.ixvodex.fews.common.mc.FssStatus.*;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.ensureNoMaintenanceMode;
import static nl.ixvodex.fews.common.util.LauncherUtils.getLauncherProcessHandle;
import static nl.ixvodex.fews.common.util.LauncherUtils.killOldInstance;
import static nl.ixvodex.fews.common.util.LauncherUtils.validateLoadedPatch;
import static nl.ixvodex.fews.common.util.LauncherUtils.writePid;
import static nl.ixvodex.fews.system.ClientConfigUtils.getColdStatesDir;
import static nl.ixvodex.fews.system.data.runs.FssPartitionedRun.isPartitioned;
import static nl.ixvodex.fews.system.shellserver.FssFileUtils.getShutdownFileStatus;
import static nl.ixvodex.fews.system.shellserver.FssUtils.getHostResources;
import static nl.ixvodex.util.Clasz.ints;
import static nl.ixvodex.util.CollectionUtils.extend;
import static nl.ixvodex.util.CollectionUtils.forEachWhere;
import static nl.ixvodex.util.DateUtils.roundTimeToWholeSeconds;
import static nl.ixvodex.util.ExceptionUtils.close;
import static nl.ixvodex.util.ExceptionUtils.getAllMessages;
import static nl.ixvodex.util.ExceptionUtils.ignore;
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
import static nl.ixvodex.util.FileUtils.readText;
import static nl.ixvodex.util.FileUtils.toConfigFile;
import static nl.ixvodex.util.FileUtils.touchFile;
import static nl.ixvodex.util.FileUtils.touchOrCreateFile;
import static nl.ixvodex.util.FileUtils.writeText;
import static nl.ixvodex.util.ObjectArrayUtils.anyMatch;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.ObjectArrayUtils.isTrueForAny;
import static nl.ixvodex.util.ObjectUtils.defaultIfNull;
import static nl.ixvodex.util.SystemUtils.disableSystemExitFromBinDirClassLoader;
import static nl.ixvodex.util.SystemUtils.exec;
import static nl.ixvodex.util.SystemUtils.exit;
import static nl.ixvodex.util.SystemUtils.forceTimeHighResolution;
import static nl.ixvodex.util.SystemUtils.getCurrentProcessHandle;
import static nl.ixvodex.util.SystemUtils.getEnvInt;
import static nl.ixvodex.util.SystemUtils.getExistingDirFromEnv;
import static nl.ixvodex.util.SystemUtils.getHeapMemoryUsage;
import static nl.ixvodex.util.SystemUtils.getManifest;
import static nl.ixvodex.util.SystemUtils.getProperty;
import static nl.ixvodex.util.SystemUtils.getRequiredSystemProperty;
import static nl.ixvodex.util.SystemUtils.getenv;
import static nl.ixvodex.util.SystemUtils.initTempDir;
import static nl.ixvodex.util.SystemUtils.isExiting;
import static nl.ixvodex.util.SystemUtils.isPatched;
import static nl.ixvodex.util.SystemUtils.isReleaseMode;
import static nl.ixvodex.util.SystemUtils.isUnpatched;
import static nl.ixvodex.util.SystemUtils.markExiting;
import static nl.ixvodex.util.SystemUtils.setCurrentDirectory;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.tryParseLong;
import static nl.ixvodex.util.ThreadUtils.DEAD_THREAD;
import static nl.ixvodex.util.ThreadUtils.interrupt;
import static nl.ixvodex.util.ThreadUtils.invokeInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.newThread;
import static nl.ixvodex.util.ThreadUtils.registerThread;
import static nl.ixvodex.util.ThreadUtils.runInNewThreadAndWait;
import static nl.ixvodex.util.ThreadUtils.sleep;
import static nl.ixvodex.util.ThreadUtils.stop;
import static nl.ixvodex.util.ThreadUtils.tryAcquire;
import static nl.ixvodex.util.TimeSpan.formatTimeSpanLazy;
import static nl.ixvodex.util.Timeout.EXPIRED;

/**
 * One instance per process, created in start. Its fields hold the files, tables and state shared
 * by the main thread, helper threads, the shutdown hook and the connection monitor thread.
 */
public final class ForecastingShell {
	private static final Logger log;

	static {
		// These properties are set before LogManager.getLogger at the end, so log4j 2 uses the
		// basic context selector from its first initialisation.
		System.setProperty("java.awt.headless", "true");
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");
		System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
		if (System.getProperty("os.name").startsWith("Linux")) {
			System.setProperty("java.security.egd", "file:/dev/./urandom");
		}
		// GMT is the default time zone for the whole process before any instance field is
		// initialised.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		log = LogManager.getLogger();
	}

	/**
	 * Fields are initialised in declaration order, and many depend on earlier ones; moving a line
	 * can leave a dependency null. A failure in any uncheck(...) initializer aborts construction.
	 */
	private final File homeDir = getExistingDirFromEnv("FEWS_FSS_HOME_DIR");
	private final File regionHome = uncheck(() -> ensureDirExists(getRequiredSystemProperty("region.home")));
	private final File hostLockDir = uncheck(() -> ensureDirExists(homeDir, "locks"));

	/**
	 * Copy of the environment taken before init masks the database variables; launchNewInstance
	 * restores those variables from it for the next process.
	 */
	private final Map<String, String> envBackup = new HashMap<>(getenv());
	/**
	 * The name of the region.home directory must be an integer, e.g. ".../3" gives index 3; any
	 * other name fails construction with NumberFormatException.
	 */
	private final int fssIndex = Integer.parseInt(regionHome.getName());
	private final FssEnv[] allFssEnv = uncheck(FssEnv::getFssEnv);
	private final FssEnv fssEnv = uncheck(() -> FssEnv.getEnv(allFssEnv, fssIndex));
	/**
	 * Without FEWS_FSS_SLOT_COUNT the host has one slot per known FssEnv entry.
	 */
	private final int hostSlotCount = getEnvInt("FEWS_FSS_SLOT_COUNT", allFssEnv.length);
	/**
	 * Null means no launcher, i.e. container mode. Many branches (reboot, running-file handling,
	 * base builds) depend on this.
	 */
	private final ProcessHandle launcherProcessHandle = getLauncherProcessHandle();
	/**
	 * A base build repository exists only under a launcher; in container mode the field is null.
	 */
	private final File localBaseBuildRepositoryDir = launcherProcessHandle == null ? null
			: uncheck(() -> ensureDirExists(homeDir, "localBaseBuildRepository"));
	private final ConfigFile clientConfigFile = uncheck(() -> toConfigFile(getFile(regionHome, fssEnv.getClientConfigFileName())));
	private final File tempDir = uncheck(() -> ensureDirExists(regionHome, "temp/session"));
	private final File indexDir = uncheck(() -> ensureDirExists(regionHome, "temp/index"));
	private final File cacheDir = uncheck(() -> ensureDirExists(regionHome, "temp/cache"));

	private final FssSlots slots = uncheck(() -> new FssSlots(homeDir, hostSlotCount, ints.newArrayFromMapped(allFssEnv, FssEnv::getFssIndex)));

	private final Thread mainThread = currentThread();
	private final AtomicBoolean disposed = new AtomicBoolean(false);

	private final File awakeFile = uncheck(() -> FssFileUtils.getAwakeFile(regionHome));
	private final File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);
	/**
	 * FEWS_FSS_LOCK_RUNNING_FILE (default false) opens the running file with no-share write and
	 * delete options of the JDK. touchRunningFile then accepts modification times it did not write
	 * itself.
	 */
	private final boolean lockRunningFile = SystemUtils.getEnvBoolean("FEWS_FSS_LOCK_RUNNING_FILE", false);
	private final OutputStream runningFileLock = lockRunningFile ? uncheck(() -> Files.newOutputStream(fssRunningFile.toPath(), StandardOpenOption.APPEND, ExtendedOpenOption.NOSHARE_WRITE, ExtendedOpenOption.NOSHARE_DELETE)) : null;
	private final File launcherRunningFile = launcherProcessHandle == null ? null : uncheck(() -> getExistingFile(FssFileUtils.getLauncherRunningFile(regionHome)));
	private final File cleanupFile = FssFileUtils.getCleanUpFile(regionHome);
	private final File errorFile = FssFileUtils.getErrorFile(regionHome);
	private final File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
	private final File fssIdFile = FssFileUtils.getFssIdFile(regionHome);
	private final File mcIdFile = FssFileUtils.getMcIdFile(regionHome);

	private final File shutdownFile = FssFileUtils.getShutdownFile(regionHome);
	private final File restartContainerFile = FssFileUtils.getRestartContainerFile(regionHome);

	/**
	 * The wake-up monitors are created with the awake state at construction time and are started
	 * later by startFssWakeUpMonitors.
	 */
	private final FssWakeUpMonitor[] fssWakeUpMonitors = FssWakeUpMonitor.createFssWakeupMonitors(allFssEnv, fssIndex, awakeFile.exists(), homeDir, slots);

	/**
	 * The launcher is shared unless FEWS_FSS_LAUNCH_INDEX is set. A shared launcher lets a
	 * sleeping shell exit instead of rebooting.
	 */
	private final boolean sharedLauncher = getenv("FEWS_FSS_LAUNCH_INDEX") == null;
	/**
	 * Set while a status update or command read runs. doHeartbeat then returns early, which breaks
	 * the loop heartbeat → connection fetch → beforeGetConnectionListener → heartbeat.
	 */
	private final AutoOff heartbeatDisabled = new AutoOff();

	private final Thread monitorDatabaseConnectionsThread = newThread(this::monitorDatabaseConnectionsRunnable, "_monitorDatabaseConnections");
	/**
	 * Flushes the extended expiry time of the running task run at most once per 900000 ms (15
	 * minutes).
	 */
	private final Scheduler flushTaskRunExpiryTimeScheduler = new Scheduler(900000L);

	private volatile ExtendedDataSource dataSource = null;
	/**
	 * Modification time this process last gave the running file. Zero means the running file or
	 * heartbeat failed: heartbeats, status updates and the query and commit listeners are then all
	 * skipped.
	 */
	private volatile long fssRunningFileModificationTime = fssRunningFile.lastModified();
	/**
	 * Time since the running file was last touched. The listeners, the shutdown hook and the
	 * monitor thread compare it against 20 s, 60 s, 180 s and 240 s limits.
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
	private CmConfigFilesTable cmConfigFilesTable = null;
	private volatile LogFileSnapshotUploader logFileSnapshotUploader = null;
	private volatile LogEntriesTableLogAppender  logEntriesTableLogAppender = null;

	private volatile FssStatus status = null;
	/**
	 * Status and its transition time as last confirmed by the status table. Both are passed back
	 * to FssUtils with the next transition request.
	 */
	private volatile long statusTransitionTime = Long.MIN_VALUE;
	private volatile FssDescriptor fssDescriptor = null;
	private volatile DataStore dataStore = null;
	/**
	 * The MC config revision written to region.home/Config, the configuration of the local data
	 * store (which keeps no revisions itself).
	 */
	private volatile String activeRevisionId = null;
	/**
	 * Task run descriptor, MC row id, workflow and worker thread of the run in progress; null when
	 * idle. Read by the main thread, the shutdown hook and the termination checks.
	 */
	private volatile QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = null;
	/**
	 * Once a command has run, onError no longer marks the shell SUSPENDED_AFTER_ERROR while the
	 * database is connected.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private volatile boolean anyCommandSuccessfullyExecuted = false;
	/**
	 * Set by the shutdown hook. The main thread reacts to it on its next heartbeat or
	 * shutdown-file check.
	 */
	private volatile boolean shutdownHookInvoked = false;
	private volatile RootConfig rootConfig = null;
	private volatile RegionConfig regionConfig = null;
	private volatile ClientConfigComplexType clientConfigComplexType = null;

	/**
	 * Starts expired, so the first doHeartbeat writes a heartbeat straight away.
	 */
	private volatile Timeout heartBeatValidTimeout = EXPIRED;

	private volatile long lastHeartBeat = Long.MIN_VALUE;
	private volatile McDescriptor mc = null;
	/**
	 * region/patch.jar, set only under a launcher when the root config names no patch jar.
	 * isCmPatchChanged compares its modification time with the database.
	 */
	private File cmPatch = null;
	/**
	 * Build list seen by the last isBaseBuildChanged call; only a different list triggers a new
	 * best-build search.
	 */
	private volatile BaseBuild[] availableBuilds = null;

	/**
	 * These exit flags are only ever set to true. start reads them in its finally block to delete
	 * the awake file and release slots.
	 */
	private volatile boolean deleteAwakeFileOnExit = false;
	private volatile boolean releaseSlotsOnExit = false;
	/**
	 * Free heap measured before the first workflow (0 = not measured yet);
	 * isRestartRequiredAfterRun compares later free heap against it.
	 */
	private volatile long initialAvailableMemoryForWorkflow = 0L;
    /**
     * Set when a run was terminated or its temp cleanup failed; forces a restart after the run.
     */
    private volatile boolean restartRequired = false;

	public static void main(String[] args) {
		forceTimeHighResolution();
		disableSystemExitFromBinDirClassLoader();
		registerThread();

		// Any command-line argument is an error, and the process exits with 1.
		if (args.length != 0) {
			log.error("Arguments are not allowed for forecasting shell");
			exit(1);
			return;
		}

		ProcessHandle launcherProcessHandle = getLauncherProcessHandle();
		final File regionHome;
		try {
			// region.home must be set. The directory is created here only when there is no
			// launcher.
			regionHome = new File(getRequiredSystemProperty("region.home")).getAbsoluteFile();
			if (launcherProcessHandle == null) ensureDirExists(regionHome);
		} catch (Exception e) {
			log.error(e);
			// Outside release mode the method returns instead of ending the JVM, here and in the
			// catch blocks below.
			if (!isReleaseMode(ForecastingShell.class)) return;
			exit(1);
			return;
		}


		try {
			// The manifest comes from the patch jar when one is loaded, otherwise from the base
			// build jar in the loaded bin dir.
			App.setManifestJarFile(defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
			nl.ixvodex.util.logging.FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(null, null, null));
			File fssRunningFile = FssFileUtils.getFssRunningFile(regionHome);

			// Logs one of three starts: container (no launcher), unpatched boot under a launcher,
			// or a patched restart under a launcher.
			if (launcherProcessHandle == null) {
				assert isPatched() || !isReleaseMode(ForecastingShell.class);
				log.info("Start container %s (%s)", BaseBuildUtils.getVersionInfo(), formatTimeSpanLazy(getUptime()));
			} else if (isUnpatched()) {
				log.info("Boot from %s %s (%s)", App.getManifest(), BaseBuildUtils.getBootBinDir(), formatTimeSpanLazy(getUptime()));
			} else {
				log.info("Restarted (%s)", formatTimeSpanLazy(getUptime()));

				int baseBuildNumber = BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir());
				if (baseBuildNumber < 82652)
					log.error("Unsupported boot build detected. Please use a boot build from Mar 20 or newer, current boot build %s #%s, ", BaseBuildUtils.getBootBinDir(), baseBuildNumber);
			}

			// Under a launcher, a missing running file (lastModified 0) ends the process with
			// status 0 before anything else is done.
			long lastModified = fssRunningFile.lastModified();
			if (lastModified == 0 && launcherProcessHandle != null) {
				exit(0);
				return;
			}
			// A JVM start that took longer than 240000 ms (4 minutes) is treated as a startup
			// error, except in unit tests.
			if (getUptime() > 240000L && !SystemUtils.isUnitTestRunning()) throw new Exception(String.format("Launching java jvm took %s", formatTimeSpanLazy(getUptime())));

			// After killing an old instance, a running file modified since it was read means
			// another process has touched it, so this one exits with 0.
			if (launcherProcessHandle != null && killOldInstance(fssRunningFile)) {
				if (lastModified != fssRunningFile.lastModified()) {
					exit(0);
					return;
				}
			}
			if (getUptime() > 240000L && !SystemUtils.isUnitTestRunning()) throw new Exception(String.format("Launching java jvm took and killing old instance took %s", formatTimeSpanLazy(getUptime())));
			// The pid is written into the running file only after the start-time and old-instance
			// checks have passed.
			writePid(fssRunningFile);

			initLogging(regionHome);
			logAndDeleteJvmErrorFiles(regionHome);

			FewsUtils.excludeLoggingForCertainThirdPartyClasses();

			// start never returns normally in release mode; it always ends in exit.
			start(regionHome);

		} catch (Interruption e) {
			// An Interruption reaching main counts as a normal end: exit status 0.
			if (!isReleaseMode(ForecastingShell.class)) return;
			exit(0);
		} catch (Throwable e) {
			// Other failures are written to both the error file and the unlogged-error file.
			// parseUnloggedErrorFile passes the latter to the database log on a later connect.
			log.error(e);
			ExceptionUtils.logOnError(() -> {
				writeText(FssFileUtils.getErrorFile(regionHome), ExceptionUtils.getMessage(e));
				writeText(FssFileUtils.getUnloggedErrorFile(regionHome), ExceptionUtils.getMessage(e));
			});
			if (!isReleaseMode(ForecastingShell.class)) return;
			exit(1);
		}
	}

	/**
	 * Uptime is now minus the process start instant. When the start instant is unknown, EPOCH is
	 * used, so the result is about the current time and exceeds the 240000 ms checks in main.
	 */
	private static long getUptime() {
		// uptime derived from the start instant of the current process
		return currentTimeMillis() - getCurrentProcessHandle().info().startInstant().orElse(Instant.EPOCH).toEpochMilli();
	}

	/**
	 * A jvm-error.txt in region home is logged and deleted. One in the parent dir is renamed
	 * first, and only a process whose rename succeeds logs and deletes it.
	 */
	private static void logAndDeleteJvmErrorFiles(File regionHome) {
		// check jvm-error.txt file in the region home
		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHome, "jvm-error.txt"));
		// check and rename jvm-error.txt when the file exists in the parent dir
		File file = new File(regionHome.getParentFile(), "jvm-error.txt");
		File renamedFile = new File(regionHome.getParentFile(), "jvm-error.txt.renamed");
		if (!file.renameTo(renamedFile)) return;
		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, renamedFile);
	}

	/**
	 * Defaults are 5 log files and no debug; the client config can override both. A parse failure
	 * is logged at debug level and the defaults are kept.
	 */
	private static void initLogging(File regionHome) {
		AtomicInteger logFileCount = new AtomicInteger(5);
		AtomicBoolean debug = new AtomicBoolean(false);
		try {
			FssEnv fssEnv = FssEnv.getEnv(FssEnv.getFssEnv(), Integer.parseInt(regionHome.getName()));
			RootConfigUtils.tryParseLogConfig(new File(regionHome, fssEnv.getClientConfigFileName()), logFileCount::set, debug::set);
		} catch (Exception e) {
			log.debug(e);
		}
		if (debug.get()) {
			LogUtils.setRootLevel(Level.DEBUG);
		}
		// At least two log files are kept, e.g. a configured count of 1 gives 2. The last argument
		// is true only in container mode.
		LogUtils.init(new File(regionHome, "log.txt"), max(2, logFileCount.get()), false, getLauncherProcessHandle() == null);
		// The task runs, workflows and modules that log through log4j 1: their events go on to the
		// log4j 2 logger of the same name, on the logging thread, so they reach log.txt and the task run's LogEntries.
		org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.toLevel(LogUtils.getRootLevel().name()));
		org.apache.log4j.Logger.getRootLogger().addAppender(new org.apache.log4j.AppenderSkeleton() {
			@Override
			protected void append(org.apache.log4j.spi.LoggingEvent event) {
				// The throwable is null when the log4j 1 event carries none. The level is
				// converted by its name, and the message is passed already rendered.
				Throwable thrown = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
				org.apache.logging.log4j.message.Message message = new org.apache.logging.log4j.message.SimpleMessage(event.getRenderedMessage());
				LogManager.getLogger(event.getLoggerName()).log(Level.toLevel(event.getLevel().toString()), message, thrown);
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				// No layout is needed because the log4j 2 logger formats the forwarded message
				// itself.
				return false;
			}
		});
	}

	private static void start(File regionHome) throws Exception {
		// An unpatched process validates its bin dir first; unit tests skip this.
		if (isUnpatched() && !SystemUtils.isUnitTestRunning()) {
			new FewsBinDirValidator().validate();
		}

		ForecastingShell forecastingShell = new ForecastingShell();
		RestartInterruption restartInterruption = null;
		try {
			// run leaves only by an exception. The catch blocks choose what happens next, and the
			// finally blocks always end in exit.
			forecastingShell.run();
		} catch (ExitInterruption e) {
		} catch (MaintenanceModeDetected e) {
			// In container mode getRebootInterruption creates the restart-container file and
			// returns an ExitInterruption, so only the launcher case yields a restart here.
			Interruption interruption = forecastingShell.getRebootInterruption();
			restartInterruption = interruption instanceof RestartInterruption ? (RestartInterruption)interruption : null;
			forecastingShell.forceUpdateStatus(MAINTENANCE_MODE_DETECTED);
		} catch (RestartInterruption e) {
			// The restart itself happens in the finally below, after dispose.
			restartInterruption = e;
		} catch (Interruption e) {
			// Any other Interruption is reported as FSS_KILLED, and the logs are uploaded in the
			// background.
			forecastingShell.forceUpdateStatus(FSS_KILLED);
			forecastingShell.uploadLogsInBackground();
		} catch (Throwable e) {
			forecastingShell.onError(e);
		} finally {
			try {
				// dispose runs first; then the awake file and the relaunch; then slots, the
				// running file and exit, each in its own finally so a failure in one step cannot
				// skip the exit.
				forecastingShell.dispose();
			} finally {
				try {
					if (forecastingShell.deleteAwakeFileOnExit) deleteIfExists(forecastingShell.awakeFile);
					if (restartInterruption != null) {
						// When restarting, the running file is touched and kept: a launched
						// process exits at once with 0 when the running file is missing.
						touchFile(forecastingShell.fssRunningFile);
						launchNewInstance(regionHome, restartInterruption, forecastingShell.envBackup);
					}
				} catch (Exception e) {
					log.error(e);
				} finally {
					// The running file is deleted only when no restart follows.
					if (forecastingShell.releaseSlotsOnExit) logOnError(() -> forecastingShell.slots.releaseSlots(regionHome));
					if (restartInterruption == null) logOnError(() ->  deleteIfExists(forecastingShell.fssRunningFile));
					// The restart-container file is consumed here, so it does not trigger again in
					// the next container.
					if (forecastingShell.launcherProcessHandle == null && forecastingShell.restartContainerFile.exists()) {
						logOnError(() -> deleteIfExists(forecastingShell.restartContainerFile));
						exit(1);// Exit with status 1 when run in container environment
					}
					exit(0);
				}
			}
		}
	}

	/**
	 * Never returns normally. Sets the status to sleeping with the available slots (woken by
	 * another fss) or to REBOOTING_FSS_TO_SLEEP, then exits or reboots. releaseSlots only ever
	 * raises the exit flag, never clears it.
	 */
	@SuppressWarnings({"BusyWait", "ResultOfMethodCallIgnored"})
	private void gotoSleep(boolean releaseSlots) throws Exception {
		assert currentThread() == mainThread;
		if (releaseSlots) releaseSlotsOnExit = true;
		updateStatus(fssEnv.isAwakenedByOther() ? getSleeping(slots.getAvailableSlots(fssEnv)) : REBOOTING_FSS_TO_SLEEP);
		deleteAwakeFileOnExit = true;
		// With a shared launcher and a wake-up by another fss, the process simply exits; otherwise
		// it restarts so it comes back sleeping.
		if (launcherProcessHandle != null && sharedLauncher && fssEnv.isAwakenedByOther()) {
			log.info(FssUtils.getSuspendMessage(homeDir, fssDescriptor));
			throw new ExitInterruption();
		} else {
			throw getRebootInterruption();
		}
	}

	private void run() throws Exception {
		assert currentThread() == mainThread;
		// A launcher that has already died ends the process before any work is done.
		if (launcherProcessHandle != null && !launcherProcessHandle.isAlive()) throw new ExitInterruption(); // check launcher just started us

		// The supplier reads the volatile fields on each use, so log lines show the data source,
		// data store and region once they exist.
		FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(dataSource, dataStore, getRegionName()));

		init();
		ensureSleepingWhenLaunchedForTheFirstTime();

		startFssWakeUpMonitors();

		// setup unpatched and patched fss slightly different

		if (isUnpatched()) { // unpatched fss needs to be booted

			// An unpatched process only prepares: downloadBaseBuild always ends with a
			// RestartInterruption or an exception. The patched process that follows takes the path
			// below.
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

		validateLoadedPatch();

		// A container waits for its wake-up here; under a launcher the unpatched boot process has
		// already waited.
		if (launcherProcessHandle == null) { // done internally before
			waitWhileSleeping();
		}
		// Cleanup of pending base build deletions is best effort; ignore swallows its failure.
		if (launcherProcessHandle != null) {
			ignore(this::deletePendingDeletionBaseBuildsForOldBootBuild);
		}
		// The patched process connects again, because the boot process's connection ended with it.
		connect();

		if (launcherProcessHandle == null) { // downloaded already if launcher != null
			downloadRootConfig();
		}
		checkPatch();
		checkHeapSize();
		checkDiskspace();
		initRootConfig();
		initDataStore();
		// Returns when a compatible snapshot exists or this fss took the job of building one; in
		// the second case the status becomes an uploading status.
		waitForIndexFilesAvailableOrLockAcquired();

		if (status.isUploadingIndexFiles()) {
			uploadIndexFiles();
		} else if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) {
			downloadIndexFiles();
		}
		downloadAutoExportedModuleDataSets();
		initRegionConfig();
		initialRefreshDataStore();
		// startListening loops until interrupted or until a command throws an Interruption.
		startListening();
	}

	private void deletePendingDeletionBaseBuildsForOldBootBuild() throws Exception {
		assert currentThread() == mainThread;
		// Only boot builds numbered up to 102742 are handled here; newer ones return at once.
		if (BaseBuildUtils.getBaseBuildManifest(BaseBuildUtils.getBootBinDir()).getBuildNumber() > 102742) {
			return;
		}
		File pendingDeletionDir = new File(localBaseBuildRepositoryDir, "pendingDeletions");
		File[] pendingDeletions = pendingDeletionDir.listFiles();
		// Nothing to do when the pendingDeletions dir is missing (listFiles null) or empty.
		if (pendingDeletions == null) return;
		if (pendingDeletions.length == 0) return;
		File baseBuildLockFile = new File(hostLockDir, "baseBuild");
		// Skipped when the host's baseBuild lock file was touched in the last 60000 ms. A missing
		// lock file has lastModified 0, so the difference is large and deletion goes ahead.
		if (System.currentTimeMillis() - baseBuildLockFile.lastModified() <= 60000L) return;
		File baseBuildLock = createLock("baseBuild");
		try {
			BaseBuildUtils.deletePendingDeletions(localBaseBuildRepositoryDir);
		} finally {
			delete(baseBuildLock);
		}
	}

	private void ensureSleepingWhenLaunchedForTheFirstTime() throws Exception {
		assert currentThread() == mainThread;
		// Runs only when the firstLaunch property is "true".
		if (!"true".equals(getProperty("firstLaunch"))) return;
		assert launcherProcessHandle != null;
		log.info("New FSS Launcher started with PID %s", launcherProcessHandle);
		// Leftovers from an earlier run (awake file or claimed slots) are cleaned on exit, and the
		// process exits or reboots, so a first launch always comes up asleep.
		if (awakeFile.exists() || slots.getClaimedCount(fssEnv)>0) {
			deleteAwakeFileOnExit = true;
			releaseSlotsOnExit = true;
			if (fssEnv.isAwakenedByOther()) throw new ExitInterruption();
			else throw getRebootInterruption();
		}
	}

	/**
	 * Exits only when all four hold: not awake, awakened by another fss, launcher present,
	 * launcher shared. Otherwise it returns and the caller goes on to wait.
	 */
	private void ensureNotSleepingAndAwakenByOtherFss() {
		assert currentThread() == mainThread;
		if (awakeFile.exists()) return;
		if (!fssEnv.isAwakenedByOther()) return;
		if (launcherProcessHandle == null) return;
		if (!sharedLauncher) return;
		log.error("Exit forecasting shell (index=%d). This forecasting shell is sleeping and awaken by another fss at this host (index = %d)", fssEnv.getFssIndex(), fssEnv.getAwakenedBy());
		throw new ExitInterruption();
	}

	private void checkDiskspace() throws Exception {
		long usableSpace = regionHome.getUsableSpace();
		// A negative usable space is ignored. Note that getUsableSpace reports 0 for a path that
		// is not on a partition, and that fails the check.
		if (usableSpace < 0L) return;
		// More than 1073741824 bytes (1 GiB) passes; anything at or below that throws.
		if (usableSpace > 1073741824L) return;
		final String message = String.format("At least one GB of free disk space should be available in %s", regionHome);
		throw new Exception(message);
	}

	private void waitForIndexFilesAvailableOrLockAcquired() throws Exception {
		assert currentThread() == mainThread;
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();

		// At most 300 attempts with a 1000 ms sleep each, so roughly five minutes plus the work in
		// each pass, before rebooting.
		for (int i = 0; i < 60 * 5; i++) { // after 5 minutes restart fss when there is no index files available
			// Table modification times are refreshed first, so the snapshot checks below see
			// current database state.
			dataSource.refreshTableModificationTimesNow();
			if (isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested()) return; // check at begin of every index lock attempt
			// A full rebuild is chosen when one is requested or when no compatible snapshot exists
			// (creation time MIN_VALUE); otherwise the existing files are compacted.
			if (indexFilesSnapshots.tryStartCreateSnapshot()) {
				updateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ? REBUILD_AND_UPLOADING_INDEX_FILES : COMPACTING_AND_UPLOADING_INDEX_FILES);
				return;
			} else {
				if (i == 0) log.info("Other FSS already started to create index files. Wait for indexing to finish");
				updateStatus(WAIT_FOR_INDEX_FILES);
				ensureLauncherAlive();
				doHeartbeatUploadLogFilesAndCheckShutdownRequested();
				// While waiting, a changed config, patch or base build reboots at once instead of
				// waiting for the other fss.
				if (isBuildOrCmPatchOrConfigChanged()) {
					if (isConfigChanged()) log.info("New configuration detected");
					if (isBaseBuildChanged()) log.info("New base build detected");
					updateStatus(getRebootStatus());
					throw getRebootInterruption();
				}
				ThreadUtils.sleep(1000L);
			}
		}
		log.info("Restart FSS after waiting for five minutes for other FSS to finish creating index files");
		updateStatus(getRebootStatus());
		throw getRebootInterruption();
	}

	/**
	 * Has side effects as soon as it is called. In container mode it creates the restart-container
	 * file, sets RESTARTING_CONTAINER and returns an ExitInterruption. Under a launcher it returns
	 * a restart into the boot bin dir with -Xmx256m and no patch, so the boot process downloads
	 * root config and base build again.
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


	private void init() throws Exception {
		assert currentThread() == mainThread;
		// Values of FEWS_*_DATABASE_* variables are masked in this process's environment;
		// envBackup keeps the originals for launchNewInstance.
		forEachWhere(envBackup.keySet(), k -> k.startsWith("FEWS_") && k.contains("_DATABASE_"),
				k -> SystemUtils.setenv(k, "*************"));

		touchRunningFile();
		// In container mode a shutdown file left from before is deleted, so it does not stop this
		// start.
		if (launcherProcessHandle == null) deleteIfExists(shutdownFile);
		// The shutdown hook is installed only in release mode.
		if (isReleaseMode(getClass())) Runtime.getRuntime().addShutdownHook(new Thread(this::shutdownHook, "_shutdown_hook"));
		initTempDir(tempDir);
		cleanTempDir();
		// The current directory becomes temp/session, so relative paths used by workflows land
		// there.
		setCurrentDirectory(tempDir);
		// The GRIB reader's disk cache is placed under the session temp dir and always used.
		System.setProperty("nj22.cache", this.tempDir+"/.unidata/cache");
		System.setProperty("nj22.cachePolicy", "true");
		DiskCache2 cache = DiskCache2.getDefault();
		cache.setAlwaysUseCache(true);
		GribCollection.setDiskCache2(cache);
		BaseBuildUtils.validateLibraryPath();
	}

	private void cleanTempDir() throws Exception {
		assert currentThread() == mainThread;
		// Cleaning runs in a helper thread while the main thread keeps touching the running file.
		runInNewThreadAndWait("clean temp dir", () -> TempDirUtils.cleanTempDir(tempDir),
				elapsed -> touchRunningFileWhenNeeded());
	}

	private void cleanup() {
		assert currentThread() == mainThread;
		// Runs only when the MC asked for it by way of the cleanup file, which
		// PENDING_CLEAN_REGION_HOME creates.
		if (!cleanupFile.exists()) return;
		log.info("Cleanup region home %s after request by MC", regionHome);
		// The cleanup file is not in the keep list of isCleanupRootFileOrDirAllowed, so this loop
		// deletes it too, as the assert checks.
		File[] files = regionHome.listFiles(this::isCleanupRootFileOrDirAllowed);
		assert files != null;
		for (File file : files) {
			logOnError(() -> delete(file));
		}
		assert !cleanupFile.exists();
		// The index and cache dirs are emptied but kept; the other entries of temp, except the
		// session dir, are deleted.
		logOnError(() -> cleanDir(indexDir));
        logOnError(() -> cleanDir(cacheDir));
        files = new File(regionHome, "temp").listFiles(candidate -> !candidate.equals(indexDir) && !candidate.equals(cacheDir) && !candidate.equals(tempDir));
        assert files != null;
		for (File file : files) {
            logOnError(() -> delete(file));
        }
	}

	/**
	 * Keeps the control files this process and the launcher rely on, the temp dir and every entry
	 * whose name starts with "log".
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
		//noinspection RedundantIfStatement
		if (file.getName().startsWith("log")) return false; // keep log files
		return true;
	}

	private void startFssWakeUpMonitors() {
		assert currentThread() == mainThread;
		forEach(fssWakeUpMonitors, FssWakeUpMonitor::start);
	}

	private void waitWhileSleeping() throws Exception {
		assert currentThread() == mainThread;
		// Returns at once when the awake file exists; the loop below ends when another process
		// creates it.
		if (awakeFile.exists()) return;
		log.info("FSS at %s is waiting for wake-up call", regionHome);
		// The monitor that covers this fss, if any. The assert allows none only in container mode
		// or with an unshared launcher.
		FssWakeUpMonitor monitor = getFirst(fssWakeUpMonitors, m -> m.contains(fssEnv));
		assert monitor != null || launcherProcessHandle == null || !sharedLauncher;

		long interval = 100L;
		// Each pass sleeps twice. At 100 ms that is 200 ms a pass, and after about 600 passes
		// (about two minutes) the interval becomes 1000 ms, so a pass takes about 2 s.
		for (long i = 0L; !awakeFile.exists(); ) {
			sleep(interval);

			if (interval == 100L && i++ > 600L) interval = 1000L; // check every second after waiting for a while
			ensureLauncherAlive();
			// A restart requested for any monitored fss reboots this one too.
			if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) throw getRebootInterruption();
			if (monitor != null && monitor.getFatalException() != null) rethrowException(monitor.getFatalException());
			// A process up for more than 86400000 ms (one day) reboots instead of waiting longer.
			if (getUptime() > 86400000L) {
				log.info("Restart FSS because it is running for more than a day");
				throw getRebootInterruption();
			}
			if (shutdownFile.exists()) {
				throw new ExitInterruption();
			}
			if (restartContainerFile.exists()) {
				throw new ExitInterruption();
			}

			// Once the monitor thread has died, the running file is no longer touched here.
			if (monitor == null || monitor.isAlive()) touchRunningFileWhenNeeded();

			sleep(interval);
		}
	}

	private void waitWhileMaintenanceMode() throws Exception {
		assert currentThread() == mainThread;
		// Returns at once when the database is not in maintenance mode.
		if (!FewsSqlUtils.isMaintenanceMode(dataSource)) return;
		log.info("FSS at %s is waiting for maintenance mode to end", regionHome);
		long interval = 100;
		for (long i = 0L; FewsSqlUtils.isMaintenanceMode(dataSource); ) {
			sleep(interval);
			// Polls every 100 ms at first and every 60000 ms after about 600 passes; each pass
			// sleeps twice. After maintenance ends, the data source's metadata cache is cleared.
			if (interval == 100L && i++ > 600L) interval = 60_000L; // check every minute after waiting for a while
			ensureLauncherAlive();
			if (shutdownFile.exists()) throw new ExitInterruption();
			if (restartContainerFile.exists()) throw new ExitInterruption();
			touchRunningFileWhenNeeded();
			sleep(interval);
		}
		((DefaultExtendedDataSource)dataSource).clearMetaDataCache();
	}

	private void initRootConfig() throws Exception {
		assert currentThread() == mainThread;
		initDeprecated();
		// The ';'-separated list comes from the otherRootConfigFileNames system property set by
		// downloadRootConfig; global.properties, the patch jar and the key stores are looked up
		// among these files.
		String[] otherRootConfigFileNames = TextUtils.split(System.getProperty("otherRootConfigFileNames"), ';');
		File globalProperties = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, "global.properties");
		if (globalProperties == null || !globalProperties.exists()) throw new Exception("Global properties not found");
		File patchJar = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".jar");
		// cmPatch is set only under a launcher and only when no patch jar is configured;
		// isCmPatchChanged then watches region/patch.jar.
		cmPatch = launcherProcessHandle != null && patchJar == null ? new File(regionHome, "patch.jar") : null;
		GlobalProperties.init(globalProperties, regionHome, fssDescriptor);
		Log4jToLogEntryConverter.initDefaultExpiryTimes();
		// A global.properties file that loads with errors stops startup.
		if (GlobalProperties.isError()) throw new Exception(String.format("Corrupt %s", globalProperties));

		// region is now initialised, read clientConfiguration
		Map<String, String> env = new HashMap<>(getenv());
		// Environment references in the client config resolve against the process environment,
		// plus REGION_HOME when it is not already set.
		env.putIfAbsent("REGION_HOME", regionHome.getPath());
		clientConfigComplexType = CastorUtils.unmarshal(new File(clientConfigFile.toString()), ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(env));
		ClientConfigUtils.initEventLogAppender(clientConfigComplexType);
		LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
		ClientConfigUtils.initProxyAutoConfigScript(clientConfigComplexType, clientConfigFile);

		// initializing the default truststore and keystore
		File trustStore = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".truststore");
		File keyStore = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".keystore");
		// Key stores are initialised only when the root config has one; connect has already
		// initialised the handler with none.
		if (trustStore != null || keyStore != null) {
			TrustStoreHandler.init(trustStore, keyStore);
		}

		MessageResourceBundle.initLocale(false);
	}

	private void downloadAutoExportedModuleDataSets() throws Exception {
		assert currentThread() == mainThread;
		AutoExportModuleDataSetComplexType[] autoExportModuleDataSets = clientConfigComplexType.getAutoExportModuleDataSet();
		// Returns without taking the lock when no auto-exported module datasets are configured.
		if (autoExportModuleDataSets == null || autoExportModuleDataSets.length == 0) return;

		// The host-wide moduleDataSets lock is touched on every heartbeat callback while the
		// download runs, and deleted afterwards.
		File moduleDataSetLock = createLock("moduleDataSets");
		try {
			updateStatus(UPDATING_MODULE_DATASETS);
			runInNewThreadAndWait("download module datasets", () -> new AutoExportedModuleDataSets(autoExportModuleDataSets, dataStore.getConfig().getModuleDataSetFiles().getDefaults(), regionHome).updateModuleDataSets(),
					elapsed -> {
						doHeartbeatUploadLogFilesAndCheckShutdownRequested();
						touchFile(moduleDataSetLock);
					});
		} finally {
			delete(moduleDataSetLock);
		}
	}

	private void connect() throws Exception {
		assert currentThread() == mainThread;

		// The database connection uses the default trust settings; initRootConfig installs
		// configured stores later.
		TrustStoreHandler.init(null, null);
		assert currentThread() == mainThread;

		// The main thread and the process get NORM_PRIORITY + 2, above the helper threads.
		mainThread.setPriority(Thread.NORM_PRIORITY + 2); // slightly higher than other threads (download index file, initialize datastore)
		SystemUtils.setPriorityProcess(getCurrentProcessHandle(), Thread.NORM_PRIORITY + 2);

		// From here on this fss counts as awake. A shell that wakes no others disposes its wake-up
		// monitors.
		ensureFileExists(awakeFile);
		if (!fssEnv.isWakingUpOthers()) {
			forEach(fssWakeUpMonitors, ExceptionUtils::dispose);
		}

		// An unpatched process opens 1 connection, a patched one 4.
		int connectionCount = isUnpatched() ? 1 : 4; // more connections for patched fss
		touchRunningFile();
		nl.ixvodex.util.ElapsedTime connectionTime = nl.ixvodex.util.ElapsedTime.start();
		dataSource = DataSourceCastorUtils.createDataSource(ClientType.FS.getName(), connectionCount, false, false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null, null, fssEnv.getUrlUserPassword(), false);
		dataSource.setLogQueryMinimalExecutionMillis(20_000L);
		// May throw a reboot interruption when no connection succeeds within five minutes.
		connectWithinFiveMinutesOrRestart();
		waitWhileMaintenanceMode();
		initTables();
		// The MC id read from the database must not be "unknown" and must exist in
		// MasterControllers; both failures abort startup.
		String id = FewsSqlUtils.getMcId(dataSource);
		if (id.equals("unknown")) {
			throw new Exception(String.format("LocalMcId not set in central database %s", dataSource));
		}
		mc = masterControllersTable.get(id);
		if (mc == null) {
			throw new Exception(String.format("%s not found in MasterControllers table", id));
		}
		log.info("%s connected in %s to %s ", dataSource, connectionTime, mc.getId());

		// Registers this fss in the database if absent; the returned descriptor identifies it in
		// every status, task run and log call.
		fssDescriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fssEnv, mc, INITIALIZING);

		// Task runs still marked running for this fss belong to an earlier instance and are closed
		// with 'R'.
		forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun -> // mark orphan task runs as terminated
				taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', "fss restarted"));
		// The status is read without the heartbeat check. A stored RUNNING status means the
		// previous instance died during a workflow.
		status = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor);
		statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fssDescriptor);
		lastHeartBeat = fssStatusTable.getHeartBeat(fssDescriptor);
		if (status == FssStatus.RUNNING) {
			log.error("Forecasting shell %s exited abruptly at %tc while running a workflow. Probably due a process exit in a dll/so library, a SIGKILL send by an external process or a JVM crash", fssDescriptor, lastHeartBeat);
		}

		assert lastHeartBeat >= statusTransitionTime;

		// Queries from this thread time out after 180000 ms (3 minutes).
		dataSource.setSqlTimeOutExceptionMillisForCurrentThread(180000L);
		// These listeners tie every main-thread connection fetch, query and commit to the
		// heartbeat and the running file.
		dataSource.addBeforeGetConnectionListener(this, this::beforeGetConnectionListener);
		dataSource.addBeforeCommitListener(this, this::beforeCommitListener);
		dataSource.addQueryFinishedListener(this, this::queryFinishedListener);

		assert awakeFile.exists();
		assert !errorFile.exists();
		updateStatus(INITIALIZING);
        logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, regionHome, fssDescriptor);
		// Log events now also go to the LogEntries table under this fss's log task run id.
		logEntriesTableLogAppender = LogUtils.addAppender(new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), fssDescriptor.getLogTaskRunId(),  new Log4jToLogEntryConverter()));
		final RollingMemoryAppender rollingMemoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
		assert rollingMemoryAppender !=null;
		// Events already held by the rolling memory appender are replayed, so the startup log also
		// reaches the database.
		forEach(rollingMemoryAppender.toArray(), logEntriesTableLogAppender::append);
		parseUnloggedErrorFile();
		monitorDatabaseConnectionsThread.start();

	}

	private static void checkHeapSize() {
		long physicalMemorySize = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
		long heapSize = getHeapMemoryUsage().getMax();
		// Only warns. Example: an 8192 MB heap on a host with 4096 MB of RAM logs -Xmx8192m
		// against 4096m.
		if (heapSize <= physicalMemorySize) return;

		log.warn("-Xmx%dm should be less than the available RAM %dm", heapSize / 1048576L, physicalMemorySize / 1048576L);
	}

	private void checkPatch() throws Exception {
		assert currentThread() == mainThread;
		String requiredDatabaseVersion = App.getManifest().getDatabaseVersion();
		assert requiredDatabaseVersion != null;
		// A matching schema version passes silently. Otherwise it only warns, and only when the
		// version table reports a version at all.
		if (new DbSchemaVersionChecker(dataSource).check(requiredDatabaseVersion)) return;
		VersionManagementTable versionManagementTable = new VersionManagementTable(dataSource);
		String actualSchemaVersion = versionManagementTable.getSchemaVersion();
		if (actualSchemaVersion == null) return;
		log.warn("Database version %s of fss patch does not match with %s", requiredDatabaseVersion, actualSchemaVersion);
	}

	/**
	 * Each connection fetch on the main thread runs doHeartbeat. Nested fetches made by the
	 * heartbeat itself return early through heartbeatDisabled. Checked exceptions are wrapped
	 * because a listener cannot throw them.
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

	private void queryFinishedListener(Thread thread) {
		if (thread != mainThread) return;
		// Other threads and a failed running file (time zero) are ignored.
		if (fssRunningFileModificationTime == 0L) return; // the fss running file is first indicator

		// More than 180000 ms without a touch aborts the query. Setting the time to zero first
		// makes this listener, doHeartbeat and status updates return early afterwards.
		if (fssRunningFileLastTouchElapsedTime.toMillis() > 180000L) {
			fssRunningFileModificationTime = 0L; // prevent recursive calls
			throw new RuntimeException(String.format("Failed to update database fss heartbeat. Database query timed out after %s", fssRunningFileLastTouchElapsedTime));
		}
		// Between 20000 and 180000 ms only a warning is logged, and the file is then touched.
		if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000L) {
			log.warn("Query in main thread took %s", fssRunningFileLastTouchElapsedTime);
		}

		try {
			touchRunningFile(); // touch file after query
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void beforeCommitListener(Thread thread) {
		if (thread != mainThread) return;
		if (fssRunningFileModificationTime == 0L) return; // the fss running file is first indicator

		// Same limits as after a query: more than 180000 ms fails the commit, and more than 20000
		// ms logs a warning.
		if (fssRunningFileLastTouchElapsedTime.toMillis() > 180000L) {
			fssRunningFileModificationTime = 0L; // prevent recursive calls
			throw new RuntimeException(String.format("Failed to update database fss heartbeat. Database commit in main thread timed out after %s", fssRunningFileLastTouchElapsedTime));
		}
		if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000L) {
			log.warn("Database commit in main thread took %s", fssRunningFileLastTouchElapsedTime);
		}

		try {
			touchRunningFile(); // touch file before commit
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Tries to connect every 10 s for at most 300000 ms, about 30 attempts; the count limit of 300
	 * is never reached first. Only the first failure is logged. A single attempt taking more than
	 * 180000 ms counts as an OS suspension and throws. When time runs out, a reboot interruption
	 * is thrown.
	 */
	@SuppressWarnings("BusyWait")
	private void connectWithinFiveMinutesOrRestart() throws Exception {
		assert currentThread() == mainThread;
		touchRunningFile();

		Timeout timeout = Timeout.start(300000L);
		nl.ixvodex.util.ElapsedTime elapsedTime = nl.ixvodex.util.ElapsedTime.start();
		int count = 0;
		while (timeout.isTimeLeft() && count < 60*5) { // after 5 minutes restart fss it is unable to connect
			nl.ixvodex.util.ElapsedTime delta = nl.ixvodex.util.ElapsedTime.start();
			try {
				dataSource.testConnection();
				if (delta.toMillis() > 180000L) throw new Exception(String.format("Forecasting shell is suspended by OS for %s", delta));
				log.info("Connection established in %s to %s", elapsedTime, dataSource);
				return;
			} catch (Exception e) {
				if (delta.toMillis() > 180000L) throw new Exception(String.format("Forecasting shell is suspended by OS for %s", delta));
				if (count == 0) log.error("Failed to connect to %s %s", dataSource, ExceptionUtils.getMessage(e));
			}
			touchRunningFile();
			count++;
			sleep(10000L);
		}

		throw getRebootInterruption();
	}

	/**
	 * The unlogged-error file is written when an error occurs without a database connection. Here
	 * it is logged, so it reaches the LogEntries table, and then deleted.
	 */
	private void parseUnloggedErrorFile() throws Exception {
		assert currentThread() == mainThread;
		File file = FssFileUtils.getUnloggedErrorFile(regionHome);
		if (!file.exists()) return;
		log.error("Error occurred at %tc could not be written to the database %s", file.lastModified(), readText(file));
		delete(file);
	}

	/**
	 * Every table object here wraps the connected data source, so this must follow a successful
	 * connect.
	 */
	private void initTables() {
		assert currentThread() == mainThread;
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

	private void downloadRootConfig() throws Exception {
		assert currentThread() == mainThread;
		assert launcherProcessHandle == null || isUnpatched();
		File patchJar = SystemUtils.getPatchJar();
		// In container mode a patch inside region home is rejected.
		if (launcherProcessHandle == null && patchJar != null && patchJar.getCanonicalPath().startsWith(regionHome.getCanonicalPath())) {
			throw new Exception(String.format("Patch should be located outside the region home dir when no launcher is used%n%s", patchJar));
		}

		rootConfig = new RootConfig(dataSource, regionHome, fssEnv.getClientConfigFileName(), ClientType.FS, launcherProcessHandle != null);
		// The root config is downloaded and applied in a helper thread while the main thread
		// heartbeats and checks for shutdown.
		runInNewThreadAndWait("download root config", () -> { rootConfig.run(); rootConfig.updateRootConfig(); },
				elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
		if (launcherProcessHandle == null) {
			if (rootConfig.isJvmOptionConfigured()) log.warn("Config.Warn: Don't configure vm options in the client config when no launcher is used");
			if (rootConfig.getPatchFile() != null) log.warn("Config.Warn: Don't configure %s in the client config when no launcher is used", rootConfig.getPatchFile().getName());
		} else {
			// Under a launcher the client config must name a patch; a container only warns about
			// patch and JVM options.
			if (rootConfig.getPatchFile() == null) throw new Exception("Patch is missing in " + fssEnv.getClientConfigFileName());
		}
		// These system properties carry the revision and the other root config file names to
		// initRootConfig, initDataStore and, through launchNewInstance, to the next process.
		System.setProperty("configRevision", rootConfig.getRevisionId());
		System.setProperty("otherRootConfigFileNames", TextUtils.join(rootConfig.getOtherRootConfigFileNames(), ';'));
	}

	private void downloadBaseBuild() throws Exception {
		assert currentThread() == mainThread;
		assert launcherProcessHandle != null;
		assert isUnpatched();
		// The search for the best build runs in a helper thread; no match stops startup.
		BaseBuild baseBuild = invokeInNewThreadAndWait("search base build", this::findBestBuild, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
		if (baseBuild == null) throw new Exception("No build found for patch " + rootConfig.getPatchManifest());
		// A build already in the local repository is used at once: the old repository is cleaned,
		// the bin dir is validated when it differs from the loaded one, and the process restarts
		// into it.
		if (baseBuild.getLocalDir() != null) { // base build already available locally
			tryCleanupBaseBuildRepository(baseBuild);
			if (!baseBuild.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir())) new FewsBinDirValidator(baseBuild.getLocalDir()).validate();
			updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			throw new RestartInterruption(baseBuild.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
		}
		// In release mode, with a heap below 943718400 bytes (900 MiB), the process first reboots
		// into the boot build with -Xmx1024m before downloading.
		if (MemoryManager.HEAP_SIZE < 943718400L && isReleaseMode(ForecastingShell.class)) { // new base build to be installed, reboot with a larger heap first
			updateStatus(REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD);
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx1024m"});
		}
		// Downloads hold the host-wide baseBuild lock and touch it on each heartbeat callback; the
		// finally always deletes it, even when the restart is thrown.
		File baseBuildLock = createLock("baseBuild");
		try {
			updateStatus(DOWNLOADING_BASE_BUILD);
			File binDir = invokeInNewThreadAndWait("download base build", () -> {
				String name = baseBuild.getName();
				BaseBuildFile[] baseBuildFiles = baseBuildFileSetsTable.geBaseBuildFiles(baseBuild.getGlobalRowId());
				LocalBaseBuildsRepository baseBuildsRepository = new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir());
				File dir = baseBuildsRepository.downloadIfNeeded(baseBuildFiles, name, baseBuildFilesTable);
				BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, dir, regionHome);
				return dir;
			}, elapsed-> {
				doHeartbeatUploadLogFilesAndCheckShutdownRequested();
				touchFile(baseBuildLock);
			});
			updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			new FewsBinDirValidator(binDir).validate();
			throw new RestartInterruption(binDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
		} finally {
			delete(baseBuildLock);
		}
	}

	private void tryCleanupBaseBuildRepository(BaseBuild baseBuild) throws Exception {
		File baseBuildLockFile = new File(hostLockDir, "baseBuild");
		// Skipped when the baseBuild lock was touched in the last 3600000 ms (one hour).
		if (System.currentTimeMillis() - baseBuildLockFile.lastModified() <= 3600000L) return;
		File baseBuildLock = createLock("baseBuild");
		try {
			runInNewThreadAndWait("cleanup base build repository", () -> BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, baseBuild.getLocalDir(), regionHome),
					elapsed -> {
						doHeartbeatUploadLogFilesAndCheckShutdownRequested();
						touchFile(baseBuildLock);
					});
		} finally {
			delete(baseBuildLock);
		}
	}

	private BaseBuild findBestBuild() throws Exception {
		return BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), localBaseBuildRepositoryDir, baseBuildFileSetsTable.getAvailableBuilds(), true);
	}

	/**
	 * Publishes the region dir and the current data store to FewsInstance; on the first call from
	 * initRootConfig the data store is still null.
	 */
	private void initDeprecated() {
		FewsInstance.setRegionDir(regionHome);
		FewsInstance.setDataStore(dataStore);
	}

	private void initDataStore() throws Exception {
		assert currentThread() == mainThread;
		assert isPatched() || launcherProcessHandle == null;
		// Any earlier data store is closed before a new one is built; several commands call this
		// again.
		if (dataStore != null) dataStore.close();
		// the local store of the region home, as WorkflowRunner opens it: the region, its global
		// properties, user settings and geo datums first
		if (!FewsInstance.isInitialized()) FewsInstance.init(regionHome.getPath(), null, true);
		// FewsInstance and UserSettings are initialised only once per process.
		if (!UserSettings.isInitialized()) UserSettings.initEmpty();
		dataStore = null;
		regionConfig = null;

		// load cache
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		// JRC and KNMI radar are registered by FewsInstance.init (FewsGeoDatums) of the local store
		CacheUtils.clearAll();

		updateStatus(INIT_DATA_STORE);
		// Built in a helper thread. The config revision is written to disk first, because the data
		// store reads its configuration from region/Config.
		runInNewThreadAndWait("initialize data store", () -> {
			String revision = System.getProperty("configRevision");
			assert revision != null;
			// the data store is the local store of the region home (as WorkflowRunner opens it),
			// its configuration the files of the MC's active config revision written to region.home/Config
			writeConfigRevision(revision);
			// defaultIfNull evaluates both arguments, so region/ColdStates is created even when
			// the client config names another cold states dir.
			File coldStatesDir = defaultIfNull(getColdStatesDir(clientConfigComplexType, clientConfigFile), ensureDirExists(regionHome, "ColdStates"));
			nl.ixvodex.fews.system.data.LocalIntIdManager localIntIdManager = FewsInstance.getLocalIntIdManager();
			// The local database and its int id manager are created only when FewsInstance does
			// not have them yet.
			if (localIntIdManager == null) {
				FewsInstance.setLocalDatabase(FewsInstance.createDataSource());
				localIntIdManager = new nl.ixvodex.fews.system.data.LocalIntIdManager(FewsInstance.getLocalDatabase());
				FewsInstance.setLocalIntIdManager(localIntIdManager);
			}
			File configDir = new File(regionHome, "Config");
			dataStore = new DataStore(configDir, configDir, coldStatesDir, FewsInstance.getLocalDatabase(), FewsInstance.getLocalDataStoreDir(), localIntIdManager,
					nl.ixvodex.fews.system.data.tables.external.ExternalTables.get(clientConfigComplexType, clientConfigFile, ClientType.FS.getName(), false));
			// The central data source is attached to the local data store, and dataStore is
			// published to FewsInstance.
			dataStore.setCentralDataSource(dataSource);
			FewsInstance.setDataStore(dataStore);
			// activeRevisionId changes only after the data store was built; isConfigChanged
			// compares it with the latest revision.
			activeRevisionId = revision;
		}, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
	}

	/**
	 * Writes the configuration files of the MC config revision to region.home/Config, where the
	 * local data store reads its configuration: per config table of the revision set the files of
	 * its version under the name they were uploaded with, text files from configXml, binary files
	 * from blob (map layers gzipped, an empty file stored as one byte -128). The root config files
	 * stay out: RootConfig downloads them to the region home itself.
	 */
	private void writeConfigRevision(String revisionId) throws Exception {
		File configDir = new File(regionHome, "Config");
		Map<nl.ixvodex.util.CompoundKey<String, String>, java.util.TreeSet<String>> revision = new nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable(dataSource).getRevision(revisionId);
		int count = 0;
		for (Map.Entry<nl.ixvodex.util.CompoundKey<String, String>, java.util.TreeSet<String>> entry : revision.entrySet()) {
			// Table names from the revision are matched case-insensitively against the known
			// config file types. Unknown types, the root config and types without a directory are
			// skipped.
			String tableName = getFirst(ConfigFileDetails.getConfigFileTypes().toArray(new String[0]), type -> type.equalsIgnoreCase(entry.getKey().getKey0()));
			if (tableName == null || tableName.equals(ConfigFileDetails.ROOT_CONFIG)) continue;
			String dirName = ConfigFileDetails.getDirectoryName(tableName);
			if (dirName == null) continue;
			String version = entry.getKey().getKey1();
			String idName = ConfigFileDetails.getIDName(tableName);
			String dataColumnName = ConfigFileDetails.getDataColumnName(tableName);
			for (String id : entry.getValue()) {
				// The same id and version parameters serve all three queries for this file.
				Consumer<nl.ixvodex.sql.ExtendedPreparedStatement, Exception> parameters = statement -> {
					statement.setString(idName, id);
					statement.setString("version", version);
				};
				String name = dataSource.parseSingleRow(String.format("SELECT name FROM %s WHERE %s=? AND version=?", tableName, idName), parameters, r -> r.getString("name"), null);
				// A file missing from its table aborts the whole write, and with it the data store
				// initialisation.
				if (name == null) throw new Exception(String.format("%s %s of config revision %s not found in %s", id, version, revisionId, tableName));
				File file = new File(new File(configDir, dirName), name);
				ensureDirExists(file.getParentFile());
				// Character tables are written as text, with null becoming an empty file; other
				// tables are read as blobs, gzipped or not.
				if (ConfigFileDetails.getLobType(tableName) == ConfigFileDetails.LOBTYPE_CHAR) {
					String text = dataSource.parseSingleRow(String.format("SELECT %s FROM %s WHERE %s=? AND version=?", dataColumnName, tableName, idName), parameters, r -> r.getString(dataColumnName), null);
					writeText(file, text == null ? "" : text);
				} else {
					byte[] bytes = dataSource.parseBlob(String.format("SELECT %s FROM %s WHERE %s=? AND version=?", dataColumnName, tableName, idName), parameters,
							blob -> nl.ixvodex.util.IOUtils.readBytes(new nl.ixvodex.util.OptionalGZIPInputStream(blob)));
					// A null blob and the one-byte -128 marker both produce an empty file.
					FileUtils.writeBytes(file, bytes == null || (bytes.length == 1 && bytes[0] == Byte.MIN_VALUE) ? new byte[0] : bytes);
				}
				count++;
			}
		}
		log.info("%d config files of config revision %s written to %s", count, revisionId, configDir);
	}

	/**
	 * Prefers the client config title, then the client config file name without extension; returns
	 * null when neither exists.
	 */
	private String getRegionName(){
		//when client config is available then use this name
		if (clientConfigComplexType != null && clientConfigComplexType.getTitle() != null) {
			return clientConfigComplexType.getTitle();
		}

		// use clientConfigFileName when available
		if (clientConfigFile != null) {
			return FileUtils.getNameWithoutExt(clientConfigFile.toString());
		}
		return null;
	}

	private void downloadIndexFiles() throws Exception {
		assert currentThread() == mainThread;
		assert isPatched() || launcherProcessHandle == null;
		assert dataStore != null;
		assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
		updateStatus(DOWNLOADING_INDEX_FILES);
		// The host-wide loadIndexFile lock is held and touched while the snapshot is unzipped.
		File indexFileLock = createLock("loadIndexFile");
		try {
			runInNewThreadAndWait("download index file snapshot", () -> dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot(),
					elapsed -> {
						doHeartbeatUploadLogFilesAndCheckShutdownRequested();
						touchFile(indexFileLock);
					});
		} finally {
			delete(indexFileLock);
		}
	}

	private void initialRefreshDataStore() throws Exception {
		assert currentThread() == mainThread;
		assert isPatched() || launcherProcessHandle == null;
		assert dataStore != null;
		// Nothing is refreshed when no compatible snapshot exists.
		if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE) return;
		updateStatus(INIT_DATA_STORE);
		// A failed first refresh is logged and retried once with a rebuilt data store, a reloaded
		// region config and a fresh unzip of the latest snapshot. A second failure propagates.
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

	private void initialRefreshDataStore(boolean unzip) throws Exception {
		assert currentThread() == mainThread;
		runInNewThreadAndWait("initial refresh data store", () -> {
			// Unzipping, the runs refresh and the rating curve import all run in one helper thread
			// under heartbeat callbacks.
			if (unzip) dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();
			dataStore.getRuns().refresh();
			dataStore.getRegionConfigRatingCurveImport().run();
			// the lookup tables, historical events and default custom colors of the region config are
			// imported into the tables of the central data store; the local store reads them from its config
		}, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
	}

	private void initRegionConfig() throws Exception {
		assert currentThread() == mainThread;
		assert GlobalProperties.get("REGION_HOME") != null;
		regionConfig = null;
		CacheUtils.clearAll();
		File regionConfigRevisionFile = new File(cacheDir, "regionConfigRevision.txt");
		// The host-wide regionConfig lock is taken only when the cached revision file is missing
		// or names another revision than activeRevisionId.
		File regionConfigLock = (!regionConfigRevisionFile.exists() || !readText(regionConfigRevisionFile).equals(activeRevisionId)) ? createLock("regionConfig") : null;
		try {
			updateStatus(LOAD_REGION_CONFIG);
			// Errors logged while unmarshalling fail the load even without an exception; the
			// revision file is then not rewritten, so the next attempt takes the lock again.
			logEntriesTableLogAppender.clearErrorLogged();
			runInNewThreadAndWait("initialize data store", () -> regionConfig = dataStore.getConfig().unmarshalRegionConfig(),
					elapsed -> {
						doHeartbeatUploadLogFilesAndCheckShutdownRequested();
						if (regionConfigLock != null) touchFile(regionConfigLock);
					});
			if (logEntriesTableLogAppender.isErrorLogged()) {
				throw new Exception("Error in region config");
			}
		} finally {
			if (regionConfigLock != null) delete(regionConfigLock);
		}
		// Recording the revision lets the next load of the same revision skip the host lock.
		writeText(regionConfigRevisionFile, activeRevisionId);
	}

	/**
	 * While waiting for the host lock, the status is WAIT_FOR_HOST_LOCK and heartbeats continue.
	 */
	private File createLock(String name) throws Exception {
		assert currentThread() == mainThread;
		return FileUtils.createLock(hostLockDir, name, () -> {
			updateStatus(WAIT_FOR_HOST_LOCK);
			doHeartbeatUploadLogFilesAndCheckShutdownRequested();
		});
	}

	private void startListening() throws Exception {
		assert currentThread() == mainThread;
		assert dataStore != null;
		anyCommandSuccessfullyExecuted = false; // ignore exception when at least one command is executed successfully
		// abort and report pending task run back to mc when there is no PendingTaskRun
		FssStatus pendingFssStatus = FssUtils.getAndClearPendingStatusFromPreviousInstance();
		// With no status left pending by a previous instance, any task run still pending for this
		// fss is unassigned. A pending partition-sequence update is unassigned and then performed;
		// any other pending status is run as a task run command.
		if (pendingFssStatus == null) {
			taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());
		} else if (pendingFssStatus == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
			taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor, getRebootStatus());
			updateEncodedPartitionSequencesWithMonitoring(false);
		} else {
			runTaskRunWithMonitoring(pendingFssStatus, false); // status previous fss instance that requested fss to update slots and start running task

		}
		// Each pass sets READY, refreshes in the background while waiting for a command, executes
		// it, then takes or refreshes the index snapshot work.
		while (!Thread.currentThread().isInterrupted()) {
			updateStatus(READY);
			refreshDatastoreWhileStatusIsReady();
			executePendingCommand(status);
			// create index files snapshot whenever required when ready
			if (isUploadingIndexFilesSnapshotRequired())  {
				// Becomes an upload only when this fss wins both the snapshot job and the status
				// transition.
				trySetStatusToUploadingIndexFiles();
				if (status.isUploadingIndexFiles()) uploadIndexFiles();
			} else downloadIndexFilesWhenNeeded(); // index files might have been created by another fss
		}
	}

	private void refreshDatastoreWhileStatusIsReady() throws Exception {
		assert currentThread() == mainThread;
		// updateEndSemaphore is released by the main thread to stop the refresh thread;
		// updateFinishedSemaphore is released by that thread when it ends.
		Semaphore updateEndSemaphore = new Semaphore(0);
		Semaphore updateFinishedSemaphore = new Semaphore(0);
		AtomicReference<Throwable> error = new AtomicReference<>();
		Thread updateThread = new Thread(() -> {
			try {
				refreshDataStoreWhileSemaphoreUnavailable(updateEndSemaphore, error);
			} finally {
				updateFinishedSemaphore.release();
			}
		}, "_refresh datastore");
		// The refresh thread runs below normal priority, under the main thread.
		updateThread.setPriority(Thread.NORM_PRIORITY - 1);
		updateThread.start();
		try {
			waitForCommandWhileReady(error); // Note: this method can throw Interruption for updated buildInfo
		} finally {
			// In every case the refresh thread is told to stop, and the main thread waits for it
			// with heartbeats before any stored refresh error is rethrown.
			updateEndSemaphore.release();
			tryAcquire(updateFinishedSemaphore, Timeout.INFINITE, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested(), BooleanSupplier.alwaysTrue());
		}
		if (error.get() != null) rethrowException(error.get());
	}

	private void waitForCommandWhileReady(AtomicReference<Throwable> error) throws Exception {
		assert currentThread() == mainThread;
		// The MC heartbeat baseline used to detect an MC that has stopped.
		long lastHeartbeat = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
		nl.ixvodex.util.ElapsedTime elapsedLastHeartBeatChanged = nl.ixvodex.util.ElapsedTime.start();
		long sleepInterval = 100L;
		// Loops while the status is ready and the refresh thread has reported no error; a command
		// stored by updateStatusCallback ends the loop.
		for (long i=0L; status.isReady() && error.get() == null; ) {
			// Polls every 100 ms for about the first 600 passes, then every 1000 ms.
			if (sleepInterval == 100L && i++ > 600L) sleepInterval = 1000L; // check every second after waiting for a while
			assert currentThread() == mainThread;
			ensureLauncherAlive();
			if (isUploadingIndexFilesSnapshotRequired()) {
				trySetStatusToUploadingIndexFiles();
			}
			if (status.isUploadingIndexFiles()) return;
			// tryUpdateStatus makes each switch below depend on the status table accepting the
			// transition, so a command set by the MC at the same moment wins.
			if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && tryUpdateStatus(DOWNLOADING_INDEX_FILES)) return;
			if (anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss) && tryUpdateStatus(getRebootStatus())) {
				log.info("Restart FSS because a restart is requested for another FSS that is waked up by this FSS when needed");
				throw getRebootInterruption();
			}
			if (ManagementFactory.getRuntimeMXBean().getUptime() > 86400000L && tryUpdateStatus(getRebootStatus())) {
				log.info("Restart FSS because it is running for more than a day");
				throw getRebootInterruption();
			}
			if (isBuildOrCmPatchOrConfigChanged() && tryUpdateStatus(getRebootStatus())) {
				log.info("Restart FSS because the build or config is changed");
				throw getRebootInterruption();
			}
			// The MC heartbeat is re-read once more than 60000 ms have passed since it last
			// changed, on every pass from then on. If it has not changed for over 120000 ms, the
			// shell goes to sleep and releases its slots.
			if (elapsedLastHeartBeatChanged.toMillis() > 60000L) {
				long lastHeartBeatChanged = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
				if (lastHeartBeatChanged != lastHeartbeat) {
					elapsedLastHeartBeatChanged = nl.ixvodex.util.ElapsedTime.start();
				}
				lastHeartbeat = lastHeartBeatChanged;
			}
			if (elapsedLastHeartBeatChanged.toMillis() > 120000L){ // MC heartbeat not changed for two minutes, go to sleep
				gotoSleep(true);
			}
			doHeartbeatUploadLogFilesAndCheckShutdownRequested();
			// Reading the command runs with heartbeats disabled; a new status arrives through
			// updateStatusCallback.
			try (AutoOff off = heartbeatDisabled.set()) {
				FssUtils.readCommand(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, this::updateStatusCallback);
			}
			sleep(sleepInterval);
		}
	}

	private FssStatus getRebootStatus() {
		return launcherProcessHandle == null ? RESTARTING_CONTAINER : RESTARTING_FSS;
	}

	/**
	 * Every 60000 ms without a stop signal the runs are refreshed, the resources table is updated
	 * and disk space is checked; the first refresh comes only after the first wait. The first
	 * failure is stored for the main thread and ends this thread; Interruption and ThreadDeath
	 * propagate.
	 */
	@SuppressWarnings("BusyWait")
	private void refreshDataStoreWhileSemaphoreUnavailable(Semaphore semaphore, AtomicReference<Throwable> error) {
		assert currentThread() != mainThread;
		while (!tryAcquire(semaphore, Timeout.start(60000L))) {
			try {
				dataStore.getRuns().refresh();
				updateResourcesTable();
				checkDiskspace();
			} catch (Interruption | ThreadDeath e) {
				throw e;
			} catch (Throwable e) {
				error.set(e);
				return;
			}
		}
	}

	private void executePendingCommand(FssStatus status) throws Exception {
		assert currentThread() == mainThread;
		// Checks the interrupt flag first; a pending interrupt ends the listen loop here.
		ThreadUtils.checkInterrupted();
		// An index upload or download status is handled first; any other status must be a command
		// allowed while ready.
		if (status.isUploadingIndexFiles()) {
			uploadIndexFiles();
			return;
		} else if (status == DOWNLOADING_INDEX_FILES) { // local index files are no longer valid, reload them
			initDataStore();
			downloadIndexFiles();
			initRegionConfig();
			initialRefreshDataStore();
			return;
		} else if (!status.isCommandAllowedWhileReady()) {
			assert status.isCommand();
			throw new Exception(String.format("Invalid command send by MC '%s' while ready", status));
		}
		// Set before the command runs, so onError treats later failures as happening while
		// commands are running.
		anyCommandSuccessfullyExecuted = true;

		// commands that require exit.
		if (status == PENDING_SHUT_DOWN_HOST) {
			// Host must prevent starting another forecasting shell on this host
			FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN); // WARN: this must happen before updating the status
			updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
			uploadLogsInBackground();
			throw new ExitInterruption();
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
			// Scaling changes the slot claim and reports it, then the loop returns to READY.
			slots.tryScale(fssDescriptor.getIndexAtHost(), status.getSlotCount(), true);
			updateResourcesTable();
			return;
		} else if (status == PENDING_SLEEP_KEEP_SLOTS) {
			gotoSleep(false);
		} else if (status == PENDING_SLEEP_RELEASE_SLOTS) {
			gotoSleep(true);
		} else if (status == PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
			updateEncodedPartitionSequencesWithMonitoring(true);
			return;
		} else if (status.isRunCommand()) {
			runTaskRunWithMonitoring(status, true);
		} else throw new RuntimeException("forgot to implement " + status);
	}

	private void updateEncodedPartitionSequencesWithMonitoring(boolean checkPatchChanged) throws Exception {
		assert currentThread() == mainThread;
		dataSource.refreshTableModificationTimesNow();
		// With checkPatchChanged, a changed build, patch or config reboots first and stores the
		// command in pending.command; launchNewInstance passes it on, so the update runs after the
		// restart.
		if (checkPatchChanged && isBuildOrCmPatchOrConfigChanged()) {
			updateStatus(getRebootStatus());
			System.setProperty("pending.command", Integer.toString(PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES.getIntId())); // execute the command again after the restart
			throw getRebootInterruption();
    	}

    	updateStatus(UPDATING_ENCODED_PARTITION_SEQUENCES);
		runInNewThreadAndWait("updating encoded partition sequences ", () -> {
			// The revision is read once, so both log lines and the stored sequences refer to the
			// same revision.
			String activeRevisionId = this.activeRevisionId;
			log.info("Start updating encoded partition sequences for revision %s", activeRevisionId);
			ActiveConfigFiles activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
			new ConfigRevisionSetsTable(dataSource).setEncodedPartitionSequences(activeRevisionId, getEncodedPartitionSequencesComplexType(activeConfigFiles));
			log.info("Finished updating encoded partition sequences for revision %s", activeRevisionId);
		}, elapsed -> doHeartbeatUploadLogFilesAndCheckShutdownRequested());
	}

	private EncodedPartitionSequencesComplexType getEncodedPartitionSequencesComplexType(ActiveConfigFiles defaultConfigFiles) {
		EncodedPartitionSequencesComplexType encodedPartitionSequencesComplexType = new EncodedPartitionSequencesComplexType();
		regionConfig.getWorkflowDescriptors().forEach(workFlowDescriptor -> {
			String encodedPartitionSequence = getEncodedPartitionSequence(workFlowDescriptor);
			// Workflows without a sequence, or that cannot be created, are left out of the result.
			if (encodedPartitionSequence == null) return;
			EncodedPartitionSequenceComplexType encodedPartitionSequenceComplexType = new EncodedPartitionSequenceComplexType();
			encodedPartitionSequenceComplexType.setWorkflowId(workFlowDescriptor.getId());
			encodedPartitionSequenceComplexType.setValue(encodedPartitionSequence);
			encodedPartitionSequencesComplexType.addEncodedPartitionSequence(encodedPartitionSequenceComplexType);
		});
		return encodedPartitionSequencesComplexType;
	}

	/**
	 * The workflow as the dispatcher of the data store creates it (for a dummy task run of the
	 * default config); null when it has no partitions or can not be created (logged for visible
	 * workflows).
	 */
	private String getEncodedPartitionSequence(WorkflowDescriptor workflowDescriptor) {
		try {
			// A dummy task run of the default config lets the dispatcher build the workflow
			// without a real run.
			TaskRunDescriptor dummy = new TaskRunDescriptor("none", dataStore.getConfig());
			return nl.ixvodex.fews.system.dispatcher.local.TaskRun.createWorkflow(dataStore, dummy, workflowDescriptor).getEncodedPartitionSequence();
		} catch (Exception e) {
			if (workflowDescriptor.isVisible()) log.error(e.getMessage());
			return null;
		}
	}

	private void runTaskRunWithMonitoring(FssStatus status, boolean executePending) throws Exception {
		assert currentThread() == mainThread;
		assert status.isRunCommand();

		// Table modification times are refreshed so the change checks just below see the latest
		// database state.
		dataSource.refreshTableModificationTimesNow();
		// Only a command from the listen loop checks for changes; a command replayed after restart
		// (executePending false) runs directly.
		if (executePending && isBuildOrCmPatchOrConfigChanged()) { // put this check just before running a task run
			if (isConfigChanged()) log.info("New configuration detected");
			if (isCmPatchChanged()) log.info("New patch detected");
			if (isBaseBuildChanged()) log.info("New base build detected");
			updateStatus(getRebootStatus());
			System.setProperty("pending.command", Integer.toString(status.getIntId())); // execute the command again after the restart
			throw getRebootInterruption();
		}
		downloadIndexFilesWhenNeeded();
		// Waits up to about a minute for the MC to mark a task run as pending for this fss.
		long taskRunRowId = waitForMcToSetPendingTaskRunId();

		updateStatus(RUNNING);
		// The memory baseline is taken once, before the first workflow of this process.
		initAvailableMemoryForWorkflow();
		nl.ixvodex.util.ElapsedTime runTime = nl.ixvodex.util.ElapsedTime.start();
		// The workflow runs in a helper thread. The main thread heartbeats, checks termination
		// through checkWorkflowTermination, and runs terminateTaskRun when the workflow must end;
		// a hook invocation under a launcher interrupts the wait.
		runInNewThreadAndWait("run workflow", () -> runTask(taskRunRowId),
				elapsed -> {
					assert currentThread() == mainThread;
					uploadLogFileSnapshotWhenRequested();
					doHeartbeat();
					if (shutdownHookInvoked && launcherProcessHandle != null) throw new Interruption();
				},
				this::checkWorkflowTermination,
				this::terminateTaskRun);
		checkShutdownAndRestartContainerFile();
		// status is the command parameter, which shadows the field. Plain PENDING_RUN goes on to
		// the restart checks. The four follow-up variants below restart the container, sleep or
		// shut down the host; any other run variant simply returns.
		if (status != PENDING_RUN) {
            if (status == PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED) {
            	updateStatus(RESTARTING_CONTAINER);
            	createFileIfAbsent(restartContainerFile);
				throw new ExitInterruption();
            } else if (status == PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED) {
                gotoSleep(false);
            } else if (status == PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED) {
                gotoSleep(true);
            } else if (status == PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED) { // store current status, but shutdown actual host
            	updateStatus(DOWN_AFTER_PENDING_SHUTDOWN);
                FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir, DOWN_AFTER_PENDING_SHUTDOWN);
                uploadLogsInBackground();
                throw new ExitInterruption();
            }
            return;
        }

		// Without a restart reason the shell stays awake for the next command.
		boolean rebooting = isRestartRequiredAfterRun(runTime.toMillis());
		if (!rebooting) return; // done running, stay awake and continue running
		// A redundant shell goes to sleep instead of restarting; it releases slots when its
		// group's release delay is 0 ms.
		if (isThisForecastingShellRedundant()) {
			gotoSleep(fssDescriptor.getGroup().getReleaseSlotsMillis() == 0L);
			assert false; // an interruption is thrown in the gotoSleep method
			return;
		}

		if (launcherProcessHandle == null) { // restart container
			createFileIfAbsent(restartContainerFile);
			updateStatus(RESTARTING_CONTAINER);
			throw new ExitInterruption();
		} else { // restart service
			// The JVM options are re-read from the client config file, so edits made since this
			// process started apply to the restart.
			String jvmOptions = FileUtils.readText(new File(clientConfigFile.toString()));
			Reader jvmOptionsReader = new StringReader(jvmOptions);
			String[] jvmOptionsList = RootConfigUtils.getJVMOptions(jvmOptionsReader, clientConfigFile, Consumer.none());
			// Options starting with -agentlib or -Dcom.sun.management.jmxremote.port restart
			// through the boot build with -Xmx256m. Any other option set restarts into the loaded
			// bin dir with the current patch.
			if (isTrueForAny(jvmOptionsList, option ->
					option.startsWith("-agentlib") || option.startsWith("-Dcom.sun.management.jmxremote.port"))) { // profiler/debugger configured, restart via boot build
				updateStatus(RESTARTING_FSS);
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[]{"-Xmx256m"});
			}
			updateStatus(RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), jvmOptionsList);
		}
	}

	private boolean isThisForecastingShellRedundant() throws Exception {
		FssGroups fssGroups = fssGroupsTable.getFssGroups(mc);
		FssDescriptors fssDescriptors = forecastingShellsTable.read(fssGroups);
		// Only shells of the same group with a heartbeat within 300000 ms (5 minutes) count as
		// awake; shells without a status entry count as NO_HEARTBEAT.
		long minimalHeartBeatTimeout = 300000L;
		Map<FssDescriptor, FssStatus> fssDescriptorFssStatusMap = fssStatusTable.getAll(fssDescriptors, minimalHeartBeatTimeout, true);
		int awakeShellCount = 0;
		boolean sleepingShell = false;
		for (int i = 0, n = fssDescriptors.size(); i < n; i++) {
			FssDescriptor fssDescriptor = fssDescriptors.get(i);
			if (!fssDescriptor.getGroup().equals(this.fssDescriptor.getGroup())) continue;
			FssStatus fssStatus = fssDescriptorFssStatusMap.getOrDefault(fssDescriptor, NO_HEARTBEAT);
			if (fssStatus.isAwake()) awakeShellCount++;
			if (fssStatus.isSleeping() && fssStatus.getSlotCount() > 0) sleepingShell = true;
		}

		FssGroup fssGroup = fssGroups.get(this.fssDescriptor.getGroup().getEntryId());
		// Example with min 2 and max 4: 2 awake shells keep this one, and 4 or more make it
		// redundant. With 3 it is redundant only when a sleeping shell of the group still holds
		// slots.
		if (awakeShellCount <= fssGroup.getMinAwakeCount()) return false;
		if (awakeShellCount >= fssGroup.getMaxAwakeCount()) return true;
		return sleepingShell;
	}

	private void initAvailableMemoryForWorkflow() {
		assert currentThread() == mainThread;
		// Measured only once: a non-zero value is never recomputed.
		if (initialAvailableMemoryForWorkflow != 0L) return;
		CacheUtils.clearAll();
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		System.gc();
		System.gc();
		// Caches are cleared and two GCs run first, so the baseline reflects memory a workflow can
		// actually use.
		initialAvailableMemoryForWorkflow = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
	}

	private boolean isRestartRequiredAfterRun(long taskRunTime) {
		// The reasons are checked in order, and any one forces a restart: configured restart after
		// every workflow, a loaded native library, an earlier request, a run over 900000 ms (15
		// minutes), a logged error, or an uptime over one day.
		if ("true".equalsIgnoreCase(getProperty("restartFssAfterEveryWorkflow"))) return true;
		if ("true".equalsIgnoreCase(getProperty("linuxPcRasterLibsLoaded"))) return true;
        if (restartRequired) return true;
		if (taskRunTime > 900000L) return true; // fail-safe
		if (FirebirdExtendedDataSource.isNativeLibLoaded()) return true;
		if (logEntriesTableLogAppender.isErrorLogged()) return true;

		if (ManagementFactory.getRuntimeMXBean().getUptime() > 86400000L)	return true;
		long currentAvailableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
		// Example with 1000 MB free at baseline: 900 MB now (90%) keeps the process. 800 MB (80%)
		// clears caches and checks again, and only a result below 85% restarts; exactly 85% also
		// keeps it.
		if (currentAvailableMemory * 100L / initialAvailableMemoryForWorkflow > 85) return false; // more than 85 percent of the initial workflow memory still available
		// flush caches and check again
		CacheUtils.clearAll();
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		System.gc();
		System.gc();
		currentAvailableMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
		return currentAvailableMemory * 100L / initialAvailableMemoryForWorkflow < 85;
	}

	private void terminateTaskRun() throws Exception {
		assert currentThread() == mainThread;
		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		// Returns when no run is in progress.
		if (running == null) return;
		updateStatus(TERMINATING_TASK_RUN);
		Thread thread = running.getValue3();
		// A terminated run always forces a restart afterwards.
		restartRequired = true;
		// The run is first asked to stop; stop then forces the worker thread down within 30000 ms
		// while heartbeats continue.
		running.getValue0().requestTerminate(); // workflows can catch ThreadDeath
		//noinspection deprecation
		stop(Timeout.start(30000L), elapsed -> {
					uploadLogFileSnapshotWhenRequested();
					doHeartbeat();
				}
				, thread);


		try {
			// Orphaned running rows are closed with 'R' and the field status text, normally
			// TERMINATING_TASK_RUN at this point.
			forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
					taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', status.toString()));
		} catch (Exception e) {
			log.error(e);
		}
		flushLogMessages();
	}

	private boolean checkWorkflowTermination() throws Exception {
		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		// Returns true to keep the run going; true also while no run is registered yet or after it
		// finished.
		if (running == null) return true;
		TaskRunDescriptor taskRunDescriptor = running.getValue0();
		// extend expiry time while running
		taskRunDescriptor.extendExpiryTimeTo(System.currentTimeMillis() + 3600000L);
		// The expiry time is pushed to one hour ahead on every check, but written at most every 15
		// minutes.
		flushTaskRunExpiryTimeScheduler.runIfDue(taskRunDescriptor::flushExtendedExpiryTime);
		if (taskRunDescriptor.isTerminateRequested()) return false;
		long taskRunRowId = running.getValue1();
		WorkflowDescriptor workflowDescriptor = running.getValue2();
		Thread thread = running.getValue3();

		// MC/OC termination, a workflow timeout and a shutdown file each request termination and
		// interrupt the worker. The first two also force a restart afterwards.
		if (taskRunsTable.isTerminateRequested(taskRunRowId)) {
			log.info("Workflow %s is terminated by MC/OC", workflowDescriptor.getId());
			taskRunDescriptor.requestTerminate();
			interrupt(thread);
			restartRequired = true;
			return false;
		}

		TaskRunTime taskRunTime = taskRunDescriptor.tryGetRunTime(); // terminate timed out workflow
		if (taskRunTime != null && taskRunTime.getTimeout().isExpired()) {
			String stackTrace = join(thread.getStackTrace(), TextUtils.LINE_SEPARATOR);
			log.info("Workflow %s timed out%nCurrently executed code block%n%s", workflowDescriptor.getId(), stackTrace);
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

	@SuppressWarnings({"BusyWait"})
	private long waitForMcToSetPendingTaskRunId() throws Exception {
		assert currentThread() == mainThread;
		updateStatus(READ_PENDING_TASK_RUN_ID);
		// Up to 600 polls with a 100 ms sleep, so about a minute plus heartbeat time. MIN_VALUE
		// means nothing is pending yet.
		for (int i = 0; i < 60 * 10; i++) {
			long taskRunRowId = taskRunsTable.getPendingRowIdForFss(fssDescriptor);
			if (taskRunRowId != Long.MIN_VALUE) return taskRunRowId;
			uploadLogFileSnapshotWhenRequested();
			doHeartbeat();
			sleep(100L);
		}
		throw new Exception(String.format("No pending task run found within a minute for %s", fssDescriptor));
	}

	private void uploadIndexFiles() throws Exception {
		assert currentThread() == mainThread;
		boolean rebuildIndexFiles, compactSucceeded;
		// A change of the schema modification time during an attempt repeats the whole attempt.
		while (true) { // repeat until no database schema changes occurred during compacting
			long indexChangeTime = FewsSqlUtils.getSchemaModificationTime(dataSource);
			// Rebuild when the status asks for it or no compatible snapshot exists; a rebuild or
			// an invalid local copy also reinitialises the data store first.
			rebuildIndexFiles = (status == REBUILD_AND_UPLOADING_INDEX_FILES || dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE);
			boolean reinitializeAndDownloadIndexFiles = !dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() || rebuildIndexFiles;
			compactSucceeded = uploadIndexFiles(reinitializeAndDownloadIndexFiles, rebuildIndexFiles);
			if (indexChangeTime != FewsSqlUtils.getSchemaModificationTime(dataSource)) continue;
			// A compaction that failed on the existing local files is retried once on files
			// downloaded again from the server.
			if (!compactSucceeded && !reinitializeAndDownloadIndexFiles) {
				log.warn("Fss.Warn: first attempt compacting index files failed, retry with re-downloaded index files from server");
				compactSucceeded = uploadIndexFiles(true, false);
			}
			if (indexChangeTime == FewsSqlUtils.getSchemaModificationTime(dataSource)) break; // make sure there are no changes anymore
		}
		assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
		// When compaction still failed, a rebuild is tried unless one was already done. A failed
		// rebuild is only logged; the method returns normally.
		if (compactSucceeded) return;

		if (!rebuildIndexFiles) {
			log.error("Fss.Warn: Compact failed, rebuild index files");
			if (uploadIndexFiles(true, true)) return;
		}
		log.error("Fss.Error: Rebuilding index files failed");
	}

	private boolean uploadIndexFiles(boolean download, boolean rebuild) throws Exception {
		assert currentThread() == mainThread;
		// The status is saved because initDataStore and initRegionConfig switch to their own
		// statuses; it is restored after each of them.
		FssStatus status = this.status;
		assert status.isUploadingIndexFiles();
		boolean removedIndexFiles;
		if (download) {
			initDataStore();
			updateStatus(status);
			if (rebuild) {
				// A rebuild deletes the local index files; otherwise the server snapshot is
				// downloaded.
				removedIndexFiles = true;
				dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
			} else {
				removedIndexFiles = false;
				downloadIndexFiles();
			}
			initRegionConfig();
			updateStatus(status);
		} else {
			removedIndexFiles = false;
		}
		// Refresh, compaction, snapshot creation, warm-state blob cleanup for this MC, key and
		// index checks and constraint validation all run in one helper thread. The callback checks
		// maintenance mode and keeps the snapshot job alive.
		return invokeInNewThreadAndWait("compact and upload index files",
				() -> {
					dataStore.getRuns().refresh();
					dataStore.getRuns().compactCacheFiles(); // the local store's index files
					boolean success = true;
					if (!success && !removedIndexFiles) { // no healing required when no local files are removed
						log.warn("Fss.Warn: missing rows detected while compacting index files. rescan database for missed rows");
						// Rebuild indices and database when required
						dataStore.getRuns().refresh();
						dataStore.getRuns().compactCacheFiles();
					}
					if (!success && !rebuild) {
						return false;
					}
					dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
					dataStore.getRuns().getWarmStates().cleanUpBlobDir(fssDescriptor.getGroup().getMc().getId());

					dataStore.getRunsStorage().checkKeysAndIndices();
					dataStore.getConfigStorage().checkKeysAndIndices();
					new ConstraintValidator(dataSource).validate();
					return success;
				},
				elapsed -> {
					assert currentThread() == mainThread;
					ensureNoMaintenanceMode(dataSource);
					dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
					doHeartbeatUploadLogFilesAndCheckShutdownRequested();
				});
	}

	private void trySetStatusToUploadingIndexFiles() throws Exception {
		assert currentThread() == mainThread;
		assert status.isReady();
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		// First claims the snapshot job. If the status table then refuses the uploading status,
		// the job is cancelled so it is not left claimed.
		if (!indexFilesSnapshots.tryStartCreateSnapshot()) return;
		if (tryUpdateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE ? REBUILD_AND_UPLOADING_INDEX_FILES : COMPACTING_AND_UPLOADING_INDEX_FILES)) return;
		indexFilesSnapshots.cancelCreateSnapshot();
	}

	private boolean isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested() throws DataStoreException {
		assert currentThread() == mainThread;
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		if (indexFilesSnapshots.isFullRebuildRequested()) return false; // defer taking index file lock
		// A compatible snapshot younger than 86400000 ms (one day) is enough. While another fss is
		// creating one, up to 25 hours is accepted. Example: a 24.5-hour-old snapshot passes only
		// while a creation is in progress.
		if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis()  - 86400000L) return true;
		if (indexFilesSnapshots.isSnapshotInProgress() &&
				indexFilesSnapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis()  - 86400000L - 3600000L) return true;
		return false;
	}

	@SuppressWarnings({"RedundantIfStatement", "MagicNumber"})
	private boolean isUploadingIndexFilesSnapshotRequired() throws DataStoreException {
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		// Never while a snapshot is in progress. Always when a full rebuild is requested. Never
		// when the snapshot is under an hour old, always at a day or older (including MIN_VALUE).
		// In between, only when the time series blobs report that their index files need
		// compacting.
		if (indexFilesSnapshots.isSnapshotInProgress()) return false;
		if (indexFilesSnapshots.isFullRebuildRequested()) return true; // triggered by MC
		long compatibleSnapshotCreationTime = indexFilesSnapshots.getCompatibleSnapshotCreationTime();
		if (compatibleSnapshotCreationTime > System.currentTimeMillis()  - 3600000L) return false;
		if (compatibleSnapshotCreationTime <= System.currentTimeMillis()  - 86400000L) return true;
		return dataStore.getRuns().getTimeSeriesBlobs().isCompactCacheFilesRequired(); // index files are about to become full
	}

	private void downloadIndexFilesWhenNeeded() throws Exception {
		assert currentThread() == mainThread;
		// A valid unzipped snapshot needs nothing. Otherwise the data store, index files, region
		// config and initial refresh are all redone.
		if (dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) return;
		assert currentThread() == mainThread;
		initDataStore();
		downloadIndexFiles();
		initRegionConfig();
		initialRefreshDataStore();
	}

	private void runTask(long taskRunRowId) throws Exception {
		assert currentThread() != mainThread;
		String decoratedTaskRunId = taskRunsTable.getDecoratedTaskRunId(taskRunRowId);
		// The MC row may have been taken over or withdrawn; the run then ends quietly with no
		// descriptor and no cleanup.
		if (!taskRunsTable.trySetRunningStatus(taskRunRowId, fssDescriptor)) {
			log.info("Task run %s no longer pending and assigned to fss %s", decoratedTaskRunId, fssDescriptor);
			return;
		}
		dataSource.refreshTableModificationTimesNow();
		dataStore.refresh();
		// The decorated id, which includes the partition, becomes the root task run id for this
		// run; partition number and count are parsed from it.
		FewsInstance.setRootTaskRunId(decoratedTaskRunId); // include partition
		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
		FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId));
		if (isPartitioned()) log.info("Start running partition %s of %s", FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());

		// Builds a local task run from the MC's task run; expiry and missing rows fail here,
		// before any status is written back.
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId);

		taskRunDescriptor.getSystemActivityDescriptor().markNew();
		// Partitioned runs scan the temporary multi-partition data before starting and remove the
		// temporary indices in the finally block.
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
			dataStore.getRuns().getTimeSeriesBlobs().scanMultiPartitionTemporary(taskRunDescriptor);
		}
		WorkflowDescriptor workflowDescriptor = getWorkflowDescriptor(taskRunDescriptor);
		// running is set before the workflow starts, so heartbeats, termination checks and the
		// shutdown hook can see it; the expiry flush schedule starts fresh.
		running = new QuadBox<>(taskRunDescriptor, taskRunRowId, workflowDescriptor, currentThread());
		flushTaskRunExpiryTimeScheduler.reset();
		try {
			nl.ixvodex.fews.system.dispatcher.local.TaskRun fssProxy = new nl.ixvodex.fews.system.dispatcher.local.TaskRun(dataStore, taskRunDescriptor);
			if (SystemUtils.isUnitTestRunning() && taskRunsTable.isTerminateRequested(taskRunRowId)) {
				sleep(60000L); // allow mc test to set terminate requested state
			}
			// the whole run logs for its task run (log entries of this thread)
			FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(taskRunDescriptor);
			fssProxy.run();
		} finally {
			// The finally block also runs when the workflow throws. It flushes the run's log
			// entries, writes the final status to the MC, and closes any rows still running if the
			// partition did not complete.
			FewsInstance.getCurrentThreadInfo().setRunningTaskRunDescriptor(TaskRunDescriptor.NONE);
			// the run's log entries are in the MC before its end
			logEntriesTableLogAppender.flushAndDelete(decoratedTaskRunId);
			// the local run's end goes to the MC's task run, where the MC sees it
			writeTaskRunStatusToMc(taskRunId, taskRunDescriptor.getStatus());
			if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) {
				try {
					forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun ->
							taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R', status.toString()));
				} catch (Exception e) {
					log.error(e);
				}
			}
			if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
				dataStore.flush();
				dataStore.getRuns().getTimeSeriesBlobs().removeAllTemporaryIndices(); // remove temporary index of partitioned runs
			}
			// The root task run id returns to the fss log id, and running is cleared before temp
			// cleanup.
			FewsInstance.setRootTaskRunId(fssDescriptor.getLogTaskRunId());
			running = null;


			ElapsedTime cleanDirsTime = ElapsedTime.start();

			// Temp dirs get 600000 ms (10 minutes) to be deleted; a timeout forces a restart after
			// the run.
			if (!TempDirFactory.deleteAll(Timeout.start(600000L))) {
				log.warn("Failed to cleanup temp in %s, restart required", cleanDirsTime);
				restartRequired = true;
			} else if (cleanDirsTime.toMillis() > 5000L) {
				log.info("Cleaning up temp dir took  %s", cleanDirsTime);
			}
		}
	}

	/**
	 * The MC's task run as a run of the local data store (which keeps its own task runs): its
	 * system activity takes the MC's task run id, its task the MC task's workflow and properties
	 * with the task run's T0.
	 */
	private TaskRunDescriptor getTaskRunDescriptor(String taskRunId) throws Exception {
		nl.ixvodex.fews.common.mc.TaskRun mcTaskRun = getFirst(taskRunsTable.getTaskRuns(new String[]{taskRunId}), r -> true);
		if (mcTaskRun == null) throw new Exception("TaskRunId '" + taskRunId + "' not found. ");
		nl.ixvodex.fews.common.mc.Task task = tasksTable.getTask(mcTaskRun.getTaskId());
		if (task == null) throw new Exception("Task '" + mcTaskRun.getTaskId() + "' of task run " + taskRunId + " not found");
		// An expiry of MIN_VALUE means none; any other expiry already in the past refuses the run.
		if (mcTaskRun.getExpiryTime() != Long.MIN_VALUE && mcTaskRun.getExpiryTime() < System.currentTimeMillis()) {
			throw new Exception("Can not start a task run that is already expired: " + task.getTaskId() + " " + task.getWorkflowId());
		}
		nl.ixvodex.fews.system.data.runs.Runs runs = dataStore.getRuns();
		// The MC's task run id becomes the id of a new FS system activity in the local runs.
		nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().add(taskRunId, nl.ixvodex.fews.system.data.runs.SystemActivityType.FS);
		nl.ixvodex.fews.system.data.runs.TaskProperties taskProperties = task.getTaskProperties() == null
				? new nl.ixvodex.fews.system.data.runs.TaskProperties(task.getWorkflowId())
				: nl.ixvodex.fews.system.data.runs.TaskProperties.createFromCastor(task.getTaskProperties(), task.getWorkflowId(), runs.getSystemActivityDescriptors());
		// a task run without its own T0 (no timeZero) keeps the T0 of the task's selection
		if (mcTaskRun.getTime0() != Long.MIN_VALUE && mcTaskRun.getTime0() != Long.MAX_VALUE) taskProperties.setTaskType(new nl.ixvodex.fews.system.data.runs.SingleTask(new java.util.Date(mcTaskRun.getTime0())));
		taskProperties.setCreationTaskRunId(systemActivityDescriptor.getId());
		nl.ixvodex.fews.system.data.runs.TaskDescriptor taskDescriptor = runs.getTaskDescriptors().add2(systemActivityDescriptor, "", taskProperties);
		// The local descriptor keeps the MC id of the MC task run.
		TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().add(systemActivityDescriptor, taskDescriptor, mcTaskRun.getMcId(), Long.MIN_VALUE);
		log.info("Task run %s of task %s (workflow %s, T0 %tc) runs as local task run %s", taskRunId, task.getTaskId(), task.getWorkflowId(), taskRunDescriptor.getTime0(), taskRunDescriptor.getId());
		return taskRunDescriptor;
	}

	/** Writes the status of the local run (the MC's status letters) to the MC's task run. */
	private void writeTaskRunStatusToMc(String taskRunId, TaskRunStatus localStatus) {
		try {
			nl.ixvodex.fews.common.mc.TaskRun mcTaskRun = getFirst(taskRunsTable.getTaskRuns(new String[]{taskRunId}), r -> true);
			if (mcTaskRun == null) return;
			// Only the first character of the local status id is written to the MC.
			char taskRunStatus = localStatus.getId().charAt(0);
			if (taskRunStatus == 'R' || taskRunStatus == 'P' || taskRunStatus == 'I') return; // not finished: the caller marks it terminated
			mcTaskRun.setTaskRunStatus(taskRunStatus);
			taskRunsTable.setTaskRunStatus(new nl.ixvodex.fews.common.mc.TaskRun[]{mcTaskRun});
			log.info("Task run %s finished with status %s", taskRunId, localStatus);
		} catch (Exception e) {
			// Failures are only logged, so an exception here cannot replace one thrown by the run
			// in runTask's finally block.
			log.error(e);
		}
	}

	private WorkflowDescriptor getWorkflowDescriptor(TaskRunDescriptor taskRunDescriptor) throws Exception {
		WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
		String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		// The workflow id of the task must exist in the loaded region config.
		WorkflowDescriptor workFlowDescriptor = workflowDescriptors.get(workflowId);
		if (workFlowDescriptor == null) throw new Exception("Can not find workflowDescriptor for workFlowId: " + workflowId);
		return workFlowDescriptor;
	}

	private void onError(Throwable e) {
		assert currentThread() == mainThread;
		assert e.getClass() != Interruption.class;
		ThreadUtils.checkInterrupted();

		// The running file is touched first. If that fails, for instance because another instance
		// modified it, that failure replaces the original error.
		try {
			touchRunningFile(); // check for error of other instance
		} catch (Exception e1) {
			e = e1;
		}
		log.error(e);

		// Treated as connected only with a data source that is not reconnecting and a registered
		// descriptor.
		boolean dbConnected = dataSource != null && !dataSource.isReconnecting() && fssDescriptor != null;
		// With a connection, an OutOfMemoryError after more than an hour of uptime is only logged,
		// and so is any error after a command has succeeded.
		if ((e instanceof OutOfMemoryError) &&
				ManagementFactory.getRuntimeMXBean().getUptime() > 3600000L && dbConnected)
			return; // out of memory errors after one hour can be ignored

		if (anyCommandSuccessfullyExecuted && dbConnected) return; // commands are running

		// Otherwise the shell is marked SUSPENDED_AFTER_ERROR when connected. The error file is
		// written, plus the unlogged-error file when not connected, and slots and the awake file
		// are freed on exit.
		if (dbConnected) logOnError(() -> forceUpdateStatus(SUSPENDED_AFTER_ERROR));
		try {
			writeText(FssFileUtils.getErrorFile(regionHome), getAllMessages(e));
			if (!dbConnected) {
				writeText(FssFileUtils.getUnloggedErrorFile(regionHome), getAllMessages(e));
			}
		} catch (Exception e1) {
			log.error(e1);
		}
		releaseSlotsOnExit = true;
		deleteAwakeFileOnExit = true;
	}

	private void shutdownHook() {
		// Runs once: markExiting makes later calls return, and nothing is done when dispose
		// already ran.
		if (isExiting()) return;
		markExiting();
		if (disposed.get()) return; // dispose is already called

		// In container mode the hook only sets the flag. The main thread sees it in
		// checkShutdownAndRestartContainerFile, reports SHUTTING_DOWN_HOST and exits, and the hook
		// waits for that before disposing.
		if (launcherProcessHandle == null) {
			shutdownHookInvoked = true;
			log.info("Fss.info: Forecasting shell at %s received SIGTERM", regionHome);
			// wait for the main thread to finish
			QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
			if (running != null) {
				log.info("Waiting for workflow %s to finish", running.getValue2().getId());
			}
			ThreadUtils.join(mainThread);
			dispose();
		} else {
			// Under a launcher, a running file untouched for more than 240000 ms is reported as an
			// OS suspension. The main thread is then stopped within 60000 ms before disposing.
			if (fssRunningFileLastTouchElapsedTime.toMillis() > 240000L) {
				log.error("Forecasting shell at %s is terminated by fss launcher because running file is not touched for %s. Forecasting shell was probably suspended by OS", regionHome, fssRunningFileLastTouchElapsedTime);
			} else {
				log.info("Forecasting shell at %s is terminated by an external process", regionHome);
			}
			shutdownHookInvoked = true;
			//noinspection deprecation
			stop(Timeout.start(60000L), mainThread);
			dispose();
		}
	}

	private void doHeartbeatUploadLogFilesAndCheckShutdownRequested() throws Exception {
		assert currentThread() == mainThread;
		// Used as the callback of the helper-thread waits. Under a launcher, a hook invocation
		// raises an Interruption in the main thread here.
		if (shutdownHookInvoked && launcherProcessHandle != null) throw new Interruption();
		uploadLogFileSnapshotWhenRequested();
		doHeartbeat();
		checkShutdownAndRestartContainerFile();
	}

	private void checkShutdownAndRestartContainerFile() throws Exception  {
		assert currentThread() == mainThread;
		boolean noLauncherAndShutdownHookInvoked = launcherProcessHandle == null && shutdownHookInvoked;

		// The status checks keep these statuses from being forced again and again. The shutdown
		// file, or a hook in container mode, leads to SHUTTING_DOWN_HOST; the restart-container
		// file leads to RESTARTING_CONTAINER.
		if ((shutdownFile.exists() || noLauncherAndShutdownHookInvoked) && status != SHUTTING_DOWN_HOST) {
			forceUpdateStatus(SHUTTING_DOWN_HOST);
			uploadLogsInBackground();
			throw new ExitInterruption();
		}
		if (restartContainerFile.exists() && status != RESTARTING_CONTAINER) {
			forceUpdateStatus(RESTARTING_CONTAINER);
			throw new ExitInterruption();
		}
	}

	private void uploadLogsInBackground() {
		assert currentThread() == mainThread;
		// The appender and the uploader are both set in connect, so checking the appender also
		// covers the uploader.
		if (logEntriesTableLogAppender != null) logFileSnapshotUploader.uploadInBackground();

		forEach(fssWakeUpMonitors, FssWakeUpMonitor::uploadLogInBackground);
	}

	private void doHeartbeat() throws Exception {
		assert currentThread() == mainThread;
		assert !status.isSleeping();

		// Skipped when the running file or heartbeat failed, and on nested calls while heartbeats
		// are disabled.
		if (fssRunningFileModificationTime == 0L) return;// the fss running file is first indicator
		if (heartbeatDisabled.isSet()) return;

		try (AutoOff off = heartbeatDisabled.set()) {
			touchRunningFileWhenNeeded();
			// The maintenance check sits between two touches, because a slow check would otherwise
			// leave the running file stale.
			ensureNoMaintenanceMode(dataSource);
			touchRunningFileWhenNeeded();
			//workflow progress information
			IntegerOutput nodeIndex = Output.of(0);
			IntegerOutput percentage = Output.of(0);
			retrieveWorkflowProgress(nodeIndex, percentage);
			
			// FssUtils writes a heartbeat only when heartBeatValidTimeout has passed. A written
			// heartbeat touches the running file; a heartbeat value of 0 means the write failed
			// and switches off further heartbeats.
			heartBeatValidTimeout = FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fssDescriptor, status, lastHeartBeat, heartBeatValidTimeout, nodeIndex.get(), percentage.get(), lastHeartbeat -> {
				touchRunningFile();
				this.lastHeartBeat = lastHeartbeat;
				if (lastHeartbeat == 0L) {
					fssRunningFileModificationTime = 0L; // heartbeat failed
				}
			});
		}
	}

	/**
	 * Progress stays 0 when no run is active or its run time cannot be read.
	 */
	private void retrieveWorkflowProgress(IntegerOutput nodeIndex, IntegerOutput percentage) {
		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		if (running == null) return;
		try {
			TaskRunTime taskRunTime = running.getValue0().getRunTime();
			nodeIndex.set(taskRunTime.getWorkflowNodeIndex());
			percentage.set(taskRunTime.getProgressPercentage());
		} catch (Exception ignore) {
			//ignore when unable to retrieve workflow progress
		}
	}

	private void uploadLogFileSnapshotWhenRequested() throws Exception {
		assert currentThread() == mainThread;
		assert !status.isSleeping();

		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		// DEAD_THREAD stands in for the worker thread when no run is active.
		Thread thread = running == null ? DEAD_THREAD : running.getValue3();
		logFileSnapshotUploader.uploadWhenRequested(thread);
	}

	private void touchRunningFileWhenNeeded() throws Exception {
		assert currentThread() == mainThread;
		if (!isTouchRunningFileRequired()) return;
		touchRunningFile();
	}

	private boolean isTouchRunningFileRequired() {
		assert currentThread() == mainThread;
		// The file is touched at most every 3000 ms, or 100 ms in unit tests.
		long minimalTimeout = SystemUtils.isUnitTestRunning() ? 100L : 3000L;
        return fssRunningFileLastTouchElapsedTime.toMillis() > minimalTimeout;
	}

	private void touchRunningFile() throws Exception {
		// Only the main thread may touch the file; any other caller is logged and ignored.
		if (currentThread() != mainThread) {
			assert false;
			log.error("Program error. Touch running file should only be called form the main thread and not from %s", currentThread());
			return;
		}

		assert currentThread() == mainThread;
		if (fssRunningFileModificationTime == 0L) return;// the fss running file is first indicator
		boolean success = false;
		try {
			// More than 240000 ms since the last touch fails as an OS suspension; more than 20000
			// ms only warns.
			if (fssRunningFileLastTouchElapsedTime.toMillis() > 240000L) throw new Exception(String.format("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime));
			if (fssRunningFileLastTouchElapsedTime.toMillis() > 20000L) log.warn("Running file not touched for %s.  Forecasting shell was probably suspended by OS", fssRunningFileLastTouchElapsedTime);
			long lastModified = fssRunningFile.lastModified();
			// Under a launcher the file must still exist; in container mode a missing file is
			// created again below.
			if (lastModified == 0L) {
				if (launcherProcessHandle != null) {
					throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");
				}
			} else if (lastModified != fssRunningFileModificationTime) {
				// A modification time this process did not write fails the check, unless the file
				// is locked through FEWS_FSS_LOCK_RUNNING_FILE.
				if (!lockRunningFile) {
					throw new Exception(fssRunningFile + " is modified by another process. Some virus scanners are touching the files. You can  set the env FEWS_FSS_LOCK_RUNNING_FILE=true to bypass this check");
				}
			}

			if (launcherProcessHandle == null) {
				fssRunningFileModificationTime = touchOrCreateFile(fssRunningFile);
			} else {
				touchFile(fssRunningFile);
				fssRunningFileModificationTime = fssRunningFile.lastModified();
			}
			fssRunningFileLastTouchElapsedTime = ElapsedTime.start();
			success = true;
		} finally {
			// Any failure zeroes both the recorded time and lastHeartBeat. From then on
			// heartbeats, status updates and the query and commit listeners do nothing.
			if (!success) {
				fssRunningFileModificationTime = 0L; // failed or exception, set to zero
				this.lastHeartBeat = 0L;
			}
		}
	}

	/**
	 * The status table calls back with the confirmed status, transition time and heartbeat;
	 * touching first keeps the running file in step with the database.
	 */
	private void updateStatusCallback(FssStatus status, long statusTransitionTime, long lastHeartBeat) throws Exception {
		assert currentThread() == mainThread;
		// running file and heartbeat are/must be updated when using this method
		touchRunningFile();
		this.status = status;
		this.statusTransitionTime = statusTransitionTime;
		this.lastHeartBeat = lastHeartBeat;
	}

	private boolean tryUpdateStatus(FssStatus toStatus) throws Exception {
		assert currentThread() == mainThread;
		// Returns false without trying when the running file has failed; returns true at once when
		// the status is already the target.
		if (fssRunningFileModificationTime == 0L) return false; // no running file, no heartbeat
		if (this.status == toStatus) return true;
		touchRunningFile();
		try (AutoOff off = heartbeatDisabled.set()) {
			FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, toStatus,this::updateStatusCallback);
		}
		// Success means the confirmed status equals the target; FssUtils passes the expected
		// current status and transition time.
		return this.status == toStatus;
	}

	private void updateStatus(FssStatus toStatus) throws Exception {
		assert currentThread() == mainThread;
		// A no-op once the running file has failed. Commands may never be set this way, and unlike
		// tryUpdateStatus the transition is expected to succeed.
		if (fssRunningFileModificationTime == 0L) return; // no running file, no heartbeat
		assert currentThread() == mainThread;
		assert !toStatus.isCommand();
		if (this.status == toStatus) return;
		touchRunningFile();
		try (AutoOff off = heartbeatDisabled.set()) {
			FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeat, status, toStatus, this::updateStatusCallback);
		}
		assert this.status == toStatus;
	}

	private void forceUpdateStatus(FssStatus toStatus) throws Exception {
		// Writes the status without checking the current one; used on the exit and error paths.
		if (fssRunningFileModificationTime == 0L) return; // no running file, no heartbeat
		assert currentThread() == mainThread;
		try (AutoOff off = heartbeatDisabled.set()) {
			FssUtils.forceUpdateStatus(fssStatusTable, fssDescriptor, toStatus, this::updateStatusCallback);
		}
	}

	/**
	 * Short-circuits on the first change found: config, then CM patch, then base build.
	 */
	private boolean isBuildOrCmPatchOrConfigChanged() throws Exception {
		if (isConfigChanged()) return true;
		if (isCmPatchChanged()) return true;
		if (isBaseBuildChanged()) return true;
		return false;
	}

	private boolean isCmPatchChanged() throws Exception {
		if (cmPatch == null) return false;
		// Both times are compared rounded to whole seconds; with no CM patch the answer is always
		// false.
		return roundTimeToWholeSeconds(cmPatch.lastModified()) != roundTimeToWholeSeconds(cmConfigFilesTable.getPatchModificationDate());
	}

	private boolean isConfigChanged() throws Exception {
		assert currentThread() == mainThread;
		return !TextUtils.equals(activeRevisionId, configRevisionSetsTable.getLatestRevision().getRevisionId());
	}

	/**
	 * Always false in container mode. A build list equal to the cached one returns false without
	 * searching, so a given list yields true at most once.
	 */
	private boolean isBaseBuildChanged() throws Exception {
		if (launcherProcessHandle == null) return false;
		assert currentThread() == mainThread;
		assert isPatched();
		BaseBuild[] availableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
		if (Arrays.equals(this.availableBuilds, availableBuilds)) return false;
		this.availableBuilds = availableBuilds;
		BaseBuild baseBuild = BaseBuildUtils.getBestBuild(SystemUtils.getPatchManifest(), localBaseBuildRepositoryDir, this.availableBuilds, true);
		if (baseBuild == null) return false;
		// Outside release mode a changed base build is never reported.
		if (!isReleaseMode(ForecastingShell.class)) return false;
		XManifest binDirManifest = getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
		assert binDirManifest != null;
		return !BaseBuildUtils.getBuildName(binDirManifest).equals(baseBuild.getName());
	}

	/**
	 * A dead launcher frees slots and the awake file on exit, sets LAUNCHER_KILLED and exits.
	 */
	private void ensureLauncherAlive() throws Exception {
		assert currentThread() == mainThread;
		if (launcherProcessHandle == null) return;
		if (launcherProcessHandle.isAlive()) return;
		releaseSlotsOnExit = true;
		deleteAwakeFileOnExit = true;
		forceUpdateStatus(LAUNCHER_KILLED);
		throw new ExitInterruption();
	}

	/**
	 * Runs on the refresh thread. The CPU weight is fixed at 4, and the slot counts and used
	 * memory are read fresh on every call.
	 */
	private void updateResourcesTable() throws Exception {
		assert currentThread() != mainThread; // called from the refresh thread
		FssHostResources hostResources = getHostResources(homeDir);
		long usedMemory = MemoryManager.getUsedMemoryAfterLastGC();
		double cpuWeight = 4d; // cpu/usage percentage is not fit for weighting model
        int claimedSlots = slots.getClaimedCount(fssEnv);
        int availableSlots = slots.getAvailableSlots(fssEnv);
        FssResources fssResources = new FssResources(fssDescriptor, claimedSlots, availableSlots, usedMemory, cpuWeight, hostResources);
		fssResourcesTable.updateResources(fssResources);
	}

	public void dispose() {
		// Idempotent: only the first call does the work; later calls from the hook or from start
		// return at once.
		if (disposed.getAndSet(true)) return;
		// The data store is closed in a helper thread under heartbeats; heartbeat errors there are
		// only logged.
		ExceptionUtils.dispose(logFileSnapshotUploader);
		// The local database is FewsInstance's: its shutdown hook records the end time and closes it.
		if (dataStore != null)
			logOnError(() -> runInNewThreadAndWait("Close datastore", () -> dataStore.closeWithoutClosingDatabaseConnection(), elapsed -> { try { doHeartbeat(); } catch (Exception e) { log.error(e.getMessage());} }));
		// A shutdown file left by another fss decides the final status.
		if (shutdownFile.exists()) {
			logOnError(() -> forceUpdateStatus(getShutdownFileStatus(shutdownFile)));
		}
		flushLogMessages();
		forEach(fssWakeUpMonitors, ExceptionUtils::dispose);
		if (logEntriesTableLogAppender != null){
			flushLogMessages();
			close(logEntriesTableLogAppender::dispose);
			LogUtils.removeAppender(logEntriesTableLogAppender);
		}
		// The monitor thread is stopped before the data source closes; the running-file lock is
		// released last.
		stop(monitorDatabaseConnectionsThread);
		if (dataSource != null) dataSource.removeTimeOutExceptionMillisForCurrentThread();
		close(dataSource);
		// The temp dir factory is shut down only in release mode; the session temp dir is always
		// cleaned.
		if (isReleaseMode(getClass())) TempDirFactory.shutdown();
		TempDirUtils.cleanTempDir(tempDir);
		close(runningFileLock);
	}

	private void flushLogMessages(){
		assert currentThread() == mainThread;
		if (logEntriesTableLogAppender == null) return;
		ElapsedTime elapsed = ElapsedTime.start();
		try {
			//noinspection InfiniteLoopStatement
            while (true){
                // Tries to flush in 1000 ms slices with a heartbeat between them. It gives up when
                // the data source is reconnecting or after 60000 ms; errors are only logged.
                boolean flush = logEntriesTableLogAppender.flush(Timeout.start(1000L));
                if (flush) return;
                if (dataSource.isReconnecting()) return;

                doHeartbeat();
                if (elapsed.toMillis() > 60000L) return; // give up after a minute
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

	@SuppressWarnings("BusyWait")
	private void monitorDatabaseConnectionsRunnable() {
		assert currentThread() != mainThread;
		try {
			assert currentThread() == monitorDatabaseConnectionsThread;
			// log connection info when the running file has not been touched for more than a minute
			while (!currentThread().isInterrupted()) {
				// Every 10000 ms: when the running file has not been touched for 60000 ms or more
				// and the database is not reconnecting, the connection usage is logged.
				if (fssRunningFileLastTouchElapsedTime.toMillis() >= 60000L) {
					ExtendedDataSource dataSource = this.dataSource;
					if (dataSource != null && !dataSource.isReconnecting()) {
						log.info("No connections available to update the heartbeat%n%s", dataSource.getIssuedAndPreAllocatedConnectionsInfo());
					}
				}
				sleep(10000L);
			}
		} catch (Interruption e) {
		} catch (ThreadDeath e) {
			// ThreadDeath is rethrown so that stop in dispose ends this thread; an Interruption
			// ends it quietly.
			throw e;
		} catch (Throwable e) {
			log.error(e);
		}
	}

	/**
	 * Restores the masked database variables so the new process inherits them, then starts the
	 * executable from the restart's bin dir with region.home, the patch, the VM options and the
	 * info additions.
	 */
	private static void launchNewInstance(File regionDir, RestartInterruption restartInterruption, Map<String, String> envBackup) throws Exception {
		// restore database environment variables
		forEachWhere(envBackup, (k, v) -> k.startsWith("FEWS_") && k.contains("_DATABASE_"), SystemUtils::setenv);
		File binDir = restartInterruption.getBinDir();
		File exe = BaseBuildUtils.getFewsExecutable(binDir, true);
		File patch = restartInterruption.getPatch();
		assert patch == null || patch.exists();

		File baseBuild = restartInterruption.getBinDir();
		Map<String, String> infoAdditions = new LinkedHashMap<>();
		try {
			// mc.id and fss.id are added only when both files can be read.
			extend(infoAdditions, "mc.id", readText(FssFileUtils.getMcIdFile(regionDir)));
			extend(infoAdditions, "fss.id", readText(FssFileUtils.getFssIdFile(regionDir)));
		} catch (Exception e) {
			//ignore
		}

		extend(infoAdditions, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
		// For a patched restart the patch build, config revision and other root config file names
		// are added, taken from the system properties set by downloadRootConfig.
		if (patch == null) {
			log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()));
		} else {
			XManifest manifest = getManifest(patch);
			if (manifest != null) extend(infoAdditions, "patch.build", BaseBuildUtils.getBuildName(manifest));
			String configRevision = System.getProperty("configRevision");
			assert configRevision != null;
			extend(infoAdditions, "configRevision", configRevision);
			String otherConfigFileNames = System.getProperty("otherRootConfigFileNames");
			assert otherConfigFileNames != null;
			extend(infoAdditions, "otherRootConfigFileNames", otherConfigFileNames);
			if (restartInterruption.getBinDir().equals(BaseBuildUtils.getBootBinDir())) {
				log.info("Restart with patch %s, base build %s #%s", manifest, restartInterruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()));
			} else {
				log.info("Restart with patch %s, base build %s #%s, boot build %s #%s", manifest, restartInterruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(restartInterruption.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));

			}
		}
		// A command stored in pending.command before a reboot is passed to the new process.
		String pendingCommand = SystemUtils.getProperty("pending.command");
		if (pendingCommand != null) extend(infoAdditions, "pending.command", pendingCommand);
		String[] args = BaseBuildUtils.getArguments(baseBuild, exe, "region.home", regionDir, patch, null, null, ForecastingShell.class, restartInterruption.getVmOptions(), null, infoAdditions);
		// On Linux the executable bit is set when missing.
		if (SystemUtils.IS_LINUX && !exe.canExecute()) {
			ObjectUtils.ignoreReturnValue(exe.setExecutable(true));
		}
		// The child runs in temp/session; only its pid is logged.
		Process process = exec(exe, args, null, ensureDirExists(new File(regionDir, "temp/session")), false, !isReleaseMode(ForecastingShell.class), true);
		log.info("New Forecasting Shell pid %s", process.pid());
	}
}
