/*
 * Runs one forecasting shell process for a single region home directory. main checks the start
 * conditions, takes over the running file, sets up logging and calls start, which builds one
 * instance, runs it, disposes it and relaunches the JVM when a RestartInterruption ended the run.
 * On an unpatched boot build, run waits to be woken, connects to the central database, downloads
 * the root config and a base build and then always restarts into the patched build. On a patched
 * build it loads config, data store, index files and region config and then loops over commands
 * read from its status row. Control leaves that loop only through exceptions (ExitInterruption,
 * RestartInterruption, other Interruptions or errors), and long work runs in helper threads whose
 * progress callbacks keep heartbeats, lock files and shutdown checks going on the main thread.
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
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.util.CacheUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LogEvent;

public final class ForecastingShell {

	/**
	 * Assigned in the static initializer only after LogUtils.initConsole, so the logger is created
	 * once console logging is in place.
	 */
	private static final Logger log;

	/**
	 * Process start time. It drives the one-day restart checks, the connection-established log
	 * message and the one-hour uptime rule for OutOfMemoryError in onError.
	 */
	private final long startTime = System.currentTimeMillis();

	/**
	 * Field initializers run top to bottom and each may use those above it: homeDir comes from the
	 * FEWS_FSS_HOME_DIR environment variable and regionHome from the region.home property.
	 * ExceptionUtils.uncheck lets checked failures escape the constructor. Because start builds
	 * the instance outside its try block, such a failure skips dispose and reaches main's
	 * Throwable handler, which writes the error files.
	 */
	private final File homeDir = ExceptionUtils.uncheck(() -> SystemUtils.getExistingDirFromEnv("FEWS_FSS_HOME_DIR"));
	private final File regionHome = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(SystemUtils.getRequiredSystemProperty("region.home")));
	private final File hostLockDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "locks"));
	/**
	 * The region home directory name must be an integer: a region home ending in "3" gives
	 * fssIndex 3, while a non-numeric name fails construction with a NumberFormatException.
	 */
	private final int fssIndex = ExceptionUtils.uncheck(() -> Integer.parseInt(regionHome.getName()));
	private final FssEnv[] allFssEnv = ExceptionUtils.uncheck(FssEnv::getFssEnv);
	private final FssEnv fssEnv = ExceptionUtils.uncheck(() -> FssEnv.getEnv(allFssEnv, fssIndex));
	/**
	 * Falls back to the number of FssEnv entries when FEWS_FSS_SLOT_COUNT is not set. With three
	 * entries and no variable, for example, hostSlotCount is 3.
	 */
	private final int hostSlotCount = ExceptionUtils.uncheck(() -> SystemUtils.getEnvInt("FEWS_FSS_SLOT_COUNT", allFssEnv.length));
	private final File localBaseBuildRepositoryDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(homeDir, "localBaseBuildRepository"));
	private final File clientConfigFile = ExceptionUtils.uncheck(() -> FileUtils.getFile(regionHome, fssEnv.getClientConfigFileName()));
	private final File tempDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/session"));
	private final File indexDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/index"));
	private final File cacheDir = ExceptionUtils.uncheck(() -> FileUtils.ensureDirExists(regionHome, "temp/cache"));
	/**
	 * The slot bookkeeping lives under the shared home dir, so every shell on the host sees the
	 * same claims. It is built from the host slot count and the index of every FssEnv entry.
	 */
	private final FssSlots slots = ExceptionUtils.uncheck(() -> new FssSlots(homeDir, hostSlotCount, Clasz.ints.newArrayFromMapped(allFssEnv, FssEnv::getFssIndex)));

	/**
	 * Captured at construction on the thread that calls start. Many methods and progress callbacks
	 * assert that they run on this thread, and the shutdown hook stops it.
	 */
	private final Thread mainThread = Thread.currentThread();
	/**
	 * Set once by dispose. It keeps the main path and the shutdown hook from disposing twice, and
	 * it tells the hook that the main thread is already exiting.
	 */
	private final AtomicBoolean disposed = new AtomicBoolean(false);

	private final File awakeFile = ExceptionUtils.uncheck(() -> FssFileUtils.getAwakeFile(regionHome));
	/**
	 * Unlike the other marker files, these two are resolved through getExistingFile. The
	 * modification time read from fssRunningFile below becomes the baseline for touchRunningFile.
	 */
	private final File fssRunningFile = ExceptionUtils.uncheck(() -> FileUtils.getExistingFile(FssFileUtils.getFssRunningFile(regionHome)));
	private final File launcherRunningFile = ExceptionUtils.uncheck(() -> FileUtils.getExistingFile(FssFileUtils.getLauncherRunningFile(regionHome)));
	private final File cleanupFile = ExceptionUtils.uncheck(() -> FssFileUtils.getCleanUpFile(regionHome));
	private final File errorFile = ExceptionUtils.uncheck(() -> FssFileUtils.getErrorFile(regionHome));
	private final File unloggedErrorFile = ExceptionUtils.uncheck(() -> FssFileUtils.getUnloggedErrorFile(regionHome));
	private final File fssIdFile = ExceptionUtils.uncheck(() -> FssFileUtils.getFssIdFile(regionHome));
	private final File mcIdFile = ExceptionUtils.uncheck(() -> FssFileUtils.getMcIdFile(regionHome));
	private final File shutdownFile = ExceptionUtils.uncheck(() -> FssFileUtils.getShutdownFile(regionHome));
	private final File restartContainerFile = ExceptionUtils.uncheck(() -> FssFileUtils.getRestartContainerFile(regionHome));
	/**
	 * Whether the awake file exists at construction time is passed to the monitors, so they start
	 * from the shell's state before connect creates that file.
	 */
	private final FssWakeUpMonitor[] fssWakeUpMonitors = ExceptionUtils.uncheck(() -> FssWakeUpMonitor.createFssWakeupMonitors(allFssEnv, fssIndex, awakeFile.exists(), homeDir, slots));
	/**
	 * May be null. run then exits at once, and ensureLauncherAlive treats null the same as a dead
	 * launcher.
	 */
	private final ProcessHandle launcherProcessHandle = FssUtils.getLauncherProcessHandle();

	/**
	 * The fields from here on start empty and are filled on the main thread by connect and the
	 * init methods. They are volatile because helper threads, the background refresh thread, the
	 * log layout lambda and the shutdown hook read them.
	 */
	private volatile ExtendedDataSource dataSource = null;
	/**
	 * Baseline for touchRunningFile. Zero turns touching off: the file had no modification time at
	 * construction, or an earlier touch failed.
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
	 * status, statusTransitionTime and lastHeartBeatUpdate mirror this shell's status row. They
	 * are read in connect and after that changed only through updateStatusCallback and
	 * doHeartbeat.
	 */
	private volatile FssStatus status = null;
	private volatile long statusTransitionTime = Long.MIN_VALUE;
	/**
	 * Starts at construction time, so the first expiry extension in doHeartbeat happens ten days
	 * after start.
	 */
	private volatile long lastCheckExpiryTime = System.currentTimeMillis();
	private volatile FssDescriptor fssDescriptor = null;
	private volatile DataStore dataStore = null;
	/**
	 * Holds the task run descriptor, its row id, the workflow descriptor and the workflow thread.
	 * It is set only while runTask executes a workflow and is read from the main thread by
	 * checkWorkflowTermination and terminateTaskRun.
	 */
	private volatile QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = null;
	/**
	 * Once a command has run in this process, onError stops marking the shell suspended for errors
	 * that happen while connected.
	 */
	private volatile boolean anyCommandSuccessfullyExecuted = false;
	private volatile boolean shutdownHookInvoked = false;
	private volatile RootConfig rootConfig = null;
	private volatile RegionConfig regionConfig = null;
	private volatile ClientConfigComplexType clientConfigComplexType = null;
	private volatile long lastHeartBeatUpdate = Long.MIN_VALUE;
	private volatile McDescriptor mc = null;
	/**
	 * Last build list read from the base build table. isBaseBuildChanged compares against it so
	 * that the best build is only recomputed when the list changes.
	 */
	private volatile BaseBuild[] availableBuilds = null;
	/**
	 * These two exit flags are consumed in start's finally, after dispose. One deletes the awake
	 * file so the next launch sleeps; the other releases this shell's host slots.
	 */
	private volatile boolean deleteAwakeFileOnExit = false;
	private volatile boolean releaseSlotsOnExit = false;
	/**
	 * Heap free after caches are cleared, measured once by initAvailableMemoryForWorkflow. Zero
	 * means not measured yet.
	 */
	private volatile long initialAvailableMemoryForWorkflow = 0;
	/**
	 * Set when a workflow is terminated by request or times out, which forces a restart after the
	 * run in isRestartRequiredAfterRun.
	 */
	private volatile boolean restartRequired = false;

	static {
		System.setProperty("java.awt.headless", "true");
		System.setProperty("jna.nounpack", "true");
		if (System.getProperty("os.name").startsWith("Linux")) {
			// On Linux the JVM's secure random seed source is pointed at the /dev/./urandom path.
			System.setProperty("java.security.egd", "file:/dev/./urandom");
		}
		// All date handling in this JVM uses GMT from here on, including log timestamps and the
		// DateUtils output in parseUnloggedErrorFile.
		TimeZone.setDefault(TimeZoneUtils.GMT);
		LogUtils.initConsole(); // log errors to console before starting forecasting shell
		log = LogManager.getLogger();
	}

	/**
	 * Exit codes: 0 after a normal end, after an Interruption, or when the running file is missing
	 * or owned by another live instance; 1 for arguments, a missing region.home or any other
	 * failure. Outside release mode it returns instead of exiting, so a test JVM that hosts shells
	 * in threads survives.
	 */
	public static void main(String[] args) {
		SystemUtils.forceTimeHighResolution();

		// Settings for a relaunch come as system properties built in launchNewInstance, never as
		// program arguments.
		if (args.length != 0) {
			log.error("Arguments are not allowed for forecasting shell");
			SystemUtils.exit(1);
			return;
		}

		File regionHomeDir;
		try {
			regionHomeDir = new File(SystemUtils.getRequiredSystemProperty("region.home")).getAbsoluteFile();
		} catch (Exception e) {
			log.error(e);
			if (!SystemUtils.isReleaseMode(ForecastingShell.class)) {
				return;
			}

			SystemUtils.exit(1);
			return;
		}
		try {
			// The manifest jar is the patch jar when one is loaded, otherwise the main jar of the
			// loaded bin dir.
			App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
			FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(null, null, null));
			// Unpatched means the JVM runs the boot build. Otherwise this process is a relaunch
			// into a patch made by launchNewInstance.
			if (SystemUtils.isUnpatched()) {
				log.info("Boot from %s %s", App.getManifest(), BaseBuildUtils.getBootBinDir());
			} else {
				log.info("Restarted");
				int baseBuildNumber = BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir());
				// A boot build number below 82652 only logs an error; startup goes on.
				if (baseBuildNumber < 82652) {
					log.error("Unsupported boot build detected. Please use a boot build from Mar 20 or newer, current boot build %s #%s, ", BaseBuildUtils.getBootBinDir(),
							baseBuildNumber);
				}
			}
			File fssRunningFile = FssFileUtils.getFssRunningFile(regionHomeDir);
			long lastModified = fssRunningFile.lastModified();
			// File.lastModified returns 0 for a missing file, so a missing running file ends the
			// process quietly with exit code 0.
			if (lastModified == 0) {
				SystemUtils.exit(0);
				return;
			}
			// Both conditions must hold to exit: killOldInstance returns true, and the file's
			// modification time has moved since it was read just above.
			if (FssUtils.killOldInstance(fssRunningFile) && lastModified != fssRunningFile.lastModified()) {
				//only exit if a different instance already running, not when just another call to launchNewInstance in this instance
				SystemUtils.exit(0);
				return;
			}
			// The pid is written before logging is set up. From here on, this process owns the
			// running file that touchRunningFile keeps fresh.
			FssUtils.writePid(fssRunningFile);
			initLogging(regionHomeDir);
			// Crash reports of earlier JVMs are logged only once file logging is initialised, so
			// they land in log.txt.
			logAndDeleteJvmErrorFiles(regionHomeDir);
			FewsUtils.excludeLoggingForCertainThirdPartyClasses();
			start(regionHomeDir);
			if (!SystemUtils.isReleaseMode(ForecastingShell.class)) {
				return;
			}

			SystemUtils.exit(0);
		} catch (Interruption interruption) {
			if (!SystemUtils.isReleaseMode(ForecastingShell.class)) {
				return;
			}

			SystemUtils.exit(0);
		} catch (Throwable e) {
			// The message goes to both the error file and the unlogged error file.
			// parseUnloggedErrorFile logs the latter to the database after the next successful
			// connect and then deletes it. A failure while writing these files is only logged.
			log.error(e);
			ExceptionUtils.logOnError(() -> {
				FileUtils.writeText(FssFileUtils.getErrorFile(regionHomeDir), ExceptionUtils.getMessage(e));
				FileUtils.writeText(FssFileUtils.getUnloggedErrorFile(regionHomeDir), ExceptionUtils.getMessage(e));
			});
			if (!SystemUtils.isReleaseMode(ForecastingShell.class)) {
				return;
			}

			SystemUtils.exit(1);
		}
	}

	/**
	 * Logs and deletes the JVM error file of this region home and the one in its parent dir.
	 */
	private static void logAndDeleteJvmErrorFiles(File regionHomeDir) {
		// Each shell removes the report in its own region home. The one in the shared parent
		// directory is claimed through the rename below.
		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHomeDir, "jvm-error.txt"));
		
		File jvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt");
		File renamedJvmErrorFile = new File(regionHomeDir.getParentFile(), "jvm-error.txt.renamed");
		// Renaming is how a shell claims the report in the shared parent directory. Only the shell
		// whose rename succeeds logs and deletes it. A missing file also makes renameTo return
		// false, so nothing further happens then.
		if (!jvmErrorFile.renameTo(renamedJvmErrorFile)) {
			// when failed to rename, just leave the file to be processed by one of the currently running forecasting shells
			return;		
		}
		
		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, renamedJvmErrorFile);
	}
	

	private static void initLogging(File regionHomeDir) throws Exception {
		// Defaults are 5 log files and debug off. They stay in place when the client config cannot
		// be read, because that failure is only logged at debug level.
		AtomicInteger maxLogFiles = new AtomicInteger(5);
		AtomicBoolean debugEnabled = new AtomicBoolean(false);
		try {
			FssEnv[] fssEnv = FssEnv.getFssEnv();
			FssEnv env = FssEnv.getEnv(fssEnv, Integer.parseInt(regionHomeDir.getName()));
			File clientConfigFile = new File(regionHomeDir, env.getClientConfigFileName());
			RootConfigUtils.tryParseLogConfig(clientConfigFile, maxLogFiles::set, debugEnabled::set);
		} catch (Exception e) {
			log.debug(e);
		}
		if (debugEnabled.get()) {
			LogUtils.setRootLevel(Level.DEBUG);
		}
		// In unit tests, or outside release mode with more than one FssEnv entry, file logging is
		// not set up; a debug root level chosen above still applies.
		if ((SystemUtils.isUnitTestRunning() || !SystemUtils.isReleaseMode(ForecastingShell.class)) && FssEnv.getFssEnv().length > 1) {
			return;
		}
		LogUtils.init(new File(regionHomeDir, "log.txt"), maxLogFiles.get());
	}


	private static void start(File regionHomeDir) throws Exception {
		if (SystemUtils.isUnpatched()) {
			// The bin dir is validated only when running the boot build; patched builds are
			// validated in downloadBaseBuild before the restart into them.
			new FewsBinDirValidator().validate();
		}
		// Construction happens before the try, so a failing field initializer skips dispose and
		// goes to main's error handler.
		ForecastingShell shell = new ForecastingShell();
		RestartInterruption interruption = null;
		try {
			// The inner catches sort interruptions. An ExitInterruption just ends. Maintenance
			// mode forces a status and restarts into the boot build with a 256 MB heap. A
			// RestartInterruption is kept for relaunch. Any other Interruption counts, in release
			// mode, as a kill from the shutdown hook. Everything else goes to onError through the
			// outer catch.
			try {
				shell.run();
			} catch (ExitInterruption ignore) {
			} catch (MaintenanceModeDetected maintenanceModeDetected) {
				shell.forceUpdateStatus(FssStatus.MAINTENANCE_MODE_DETECTED);
				interruption = new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			} catch (RestartInterruption restartInterruption) {
				interruption = restartInterruption;
			} catch (Interruption stop) {
				if (SystemUtils.isReleaseMode(ForecastingShell.class) && !SystemUtils.isUnitTestRunning()) {
					// In release mode other Interruptions are expected to come from
					// doHeartbeatAndCheckShutdownRequested or the workflow progress callback after
					// the shutdown hook set its flag.
					assert shell.shutdownHookInvoked;
					shell.forceUpdateStatus(FssStatus.FSS_KILLED);
					shell.uploadLogsInBackground();
				}
			}
		} catch (Throwable e) {
			shell.onError(e);
		} finally {
			try {
				// dispose runs first so the data store, log appender and data source are closed
				// before a new instance starts. The nested finally blocks still release slots,
				// handle the running file and exit if the relaunch fails.
				shell.dispose();
			} finally {
				try {
					if (shell.deleteAwakeFileOnExit) {
						FileUtils.deleteIfExists(shell.awakeFile);
					}

					if (interruption != null) {
						// Relaunches with the bin dir, patch and JVM options that the
						// RestartInterruption carries.
						launchNewInstance(regionHomeDir, interruption);
					}
				} finally {
					if (shell.releaseSlotsOnExit) {
						shell.slots.releaseSlots(regionHomeDir);
					}

					// On restart the running file is kept, because the relaunched main exits with
					// code 0 when it finds no running file.
					if (interruption == null) {
						FileUtils.deleteIfExists(shell.fssRunningFile);
					}

					if (SystemUtils.isReleaseMode(ForecastingShell.class) && !SystemUtils.isUnitTestRunning()) {
						System.exit(0);
					}
				}
			}
		}
	}

	/**
	 * releaseSlots only sets a flag; the slots are freed in start's finally after dispose.
	 */
	private void gotoSleep(boolean releaseSlots) throws Exception {
		if (releaseSlots) {
			releaseSlotsOnExit = true;
		}

		// A shell woken by another shell reports sleeping together with the slots still available.
		// Any other shell reports that it reboots to sleep. In both cases the awake file is
		// deleted on exit.
		updateStatus(fssEnv.isAwakenedByOther() ? FssStatus.getSleeping(slots.getAvailableSlots(fssEnv)) : FssStatus.REBOOTING_FSS_TO_SLEEP);
		deleteAwakeFileOnExit = true;

		// A shell woken by another one exits outright. Others restart into the boot build, where
		// waitWhileSleeping holds them because the awake file is gone.
		if (fssEnv.isAwakenedByOther()) {
			log.info(FssUtils.getSuspendMessage(homeDir, fssDescriptor));
			throw new ExitInterruption();
		}

		throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
	}

	private void run() throws Exception {
		if (launcherProcessHandle == null) {
			throw new ExitInterruption(); // because launcher has been stopped already
		}
		// The lambda reads the volatile fields each time it is called, so log lines carry data
		// source, data store and region name as soon as they are set.
		FastLayout.setApplicationInfo(() -> FewsUtils.getInfo(dataSource, dataStore, getRegionName()));

		init();
		// The first-launch check must come before the monitors start and before waitWhileSleeping,
		// because it may throw to reset a leftover awake file or claimed slots.
		ensureSleepingWhenLaunchedForTheFirstTime();
		startFssWakeUpMonitors();
		// On the boot build every path through downloadBaseBuild throws, either a
		// RestartInterruption into the patched build or an exception.
		if (SystemUtils.isUnpatched()) {
			// We are on a boot version. This fss will only download the required patch and base build version.
			ensureNotSleepingAndAwakenByOtherFss();
			waitWhileSleeping();
			cleanup();
			connect();
			checkDiskspace();
			downloadRootConfig();
			downloadBaseBuild();
			assert false : "Interruption should be thrown before this point";
		}

		// At this point we are on a patched version
		connect();
		checkDiskspace();
		initRootConfig();
		initDataStore();
		waitForIndexFilesAvailableOrLockAcquired();
		// An uploading status means this shell won the snapshot creation in
		// waitForIndexFilesAvailableOrLockAcquired. Otherwise index files are downloaded only when
		// the local unzipped snapshot does not validate.
		if (status.isUploadingIndexFiles()) {
			uploadIndexFiles();
		} else if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) {
			downloadIndexFiles();
		}
		downloadAutoExportedModuleDataSets();
		initRegionConfig();
		initialRefreshDataStore();
		startListening();
	}

	private void ensureSleepingWhenLaunchedForTheFirstTime() {
		// Only a launch that has the firstLaunch system property set to "true" is checked.
		String firstLaunch = SystemUtils.getProperty("firstLaunch");
		if (!"true".equals(firstLaunch)) {
			return;
		}
		log.info("New FSS Launcher started with PID %s", launcherProcessHandle);
		// A leftover awake file or claimed slots from an earlier launcher are cleared through the
		// exit flags. The shell then exits (when woken by another) or restarts into the boot
		// build, so it starts out sleeping.
		if (awakeFile.exists() || slots.getClaimedCount(fssEnv) != 0) {
			deleteAwakeFileOnExit = true;
			releaseSlotsOnExit = true;
			if (fssEnv.isAwakenedByOther()) {
				throw new ExitInterruption();
			}
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
		}
	}

	private void ensureNotSleepingAndAwakenByOtherFss() {
		// An awake shell carries on. A sleeping shell that is woken by another shell exits here
		// instead of waiting, while a shell that wakes itself goes on to waitWhileSleeping.
		if (awakeFile.exists()) {
			return;
		}

		if (!fssEnv.isAwakenedByOther()) {
			return;
		}

		log.error("Exit forecasting shell (index=%d). This forecasting shell is sleeping and awaken by another fss at this host (index = %d)", fssEnv.getFssIndex(), fssEnv.getAwakenedBy());
		throw new ExitInterruption();
	}

	private void checkDiskspace() throws Exception {
		// 1L << 30 is 1073741824 bytes. 2 GiB free passes, 512 MiB free throws, and exactly
		// 1073741824 bytes also throws because the test is strictly greater.
		long usableSpace = regionHome.getUsableSpace();
		if (usableSpace < 0) {
			return; // Usable space not supported
		}
		if (usableSpace > (1L << 30)) {
			return;
		}
		throw new Exception(String.format("At least one GB of free disk space should be available in %s", regionHome));
	}

	private void waitForIndexFilesAvailableOrLockAcquired() throws Exception {
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		int i = 0;
		// Up to 300 rounds with a one-second sleep each, about five minutes plus the time the
		// checks take. Modification times are refreshed first so the snapshot checks see current
		// database state.
		for (; i < 60 * 5; i++) {
			dataSource.refreshTableModificationTimesNow();
			if (isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested()) {
				return;
			}
			// Winning the snapshot creation picks the status. A requested full rebuild, or no
			// compatible snapshot at all (Long.MIN_VALUE), gives a rebuild; otherwise the index
			// files are compacted.
			if (indexFilesSnapshots.tryStartCreateSnapshot()) {
				updateStatus(indexFilesSnapshots.isFullRebuildRequested()
						|| indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE
						? FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES
						: FssStatus.COMPACTING_AND_UPLOADING_INDEX_FILES);
				return;
			}
			if (i == 0) {
				log.info("Other FSS already started to create index files. Wait for indexing to finish");
			}
			updateStatus(FssStatus.WAIT_FOR_INDEX_FILES);
			// While another shell builds the index files, this one keeps its launcher check,
			// heartbeat and shutdown checks going, and restarts if a new build or config appears
			// meanwhile.
			ensureLauncherAlive();
			doHeartbeatAndCheckShutdownRequested();
			if (isBuildOrConfigChanged()) {
				if (isConfigChanged()) {
					log.info("New configuration detected");
				}
				if (isBaseBuildChanged()) {
					log.info("New base build detected");
				}
				updateStatus(FssStatus.RESTARTING_FSS);
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			ThreadUtils.sleep(1000);
		}
		log.info("Restart FSS after waiting for five minutes for other FSS to finish creating index files");
		updateStatus(FssStatus.RESTARTING_FSS);
		throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
	}

	private void init() throws Exception {
		if (SystemUtils.isReleaseMode(getClass()) && !SystemUtils.isUnitTestRunning()) {
			// The shutdown hook is registered only in release mode outside unit tests.
			Runtime.getRuntime().addShutdownHook(new Thread(this::shutdownHook, "_shutdown_hook"));
		}
		// The temp dir is set before it is cleaned, so the cleaning acts on this shell's
		// temp/session directory. The working directory and the nj22.cache property then point
		// into it.
		SystemUtils.initTempDir(tempDir);
		if (SystemUtils.isReleaseMode(getClass()) && !SystemUtils.isUnitTestRunning()) {
			TempDirUtils.cleanTempDir(SystemUtils.getTempDir());
		}
		SystemUtils.setCurrentDirectory(tempDir);
		System.setProperty("nj22.cache", tempDir + "/.unidata/cache");

		BaseBuildUtils.validateLibraryPath();
	}

	private void cleanup() {
		// The cleanup file is created by the PENDING_CLEAN_REGION_HOME command just before a
		// restart, so this runs early in the next boot instance.
		if (!cleanupFile.exists()) {
			return;
		}
		log.info("Cleanup region home %s after request by MC", regionHome);
		// cleanupFile is not in the keep list of isCleanupRootFileOrDirAllowed, so this loop
		// deletes it too, which the assert after the loop checks. A file that cannot be deleted is
		// only logged.
		File[] files = regionHome.listFiles(this::isCleanupRootFileOrDirAllowed);
		assert files != null;
		for (File file : files) {
			ExceptionUtils.logOnError(() -> FileUtils.delete(file));
		}
		assert !cleanupFile.exists();
		// The index and cache directories are emptied but kept. Other entries under temp are
		// removed, except the session directory that is in use as temp dir.
		ExceptionUtils.logOnError(() -> FileUtils.cleanDir(indexDir));
		ExceptionUtils.logOnError(() -> FileUtils.cleanDir(cacheDir));
		File[] tempFiles = new File(regionHome, "temp").listFiles(tempFile -> !tempFile.equals(indexDir) && !tempFile.equals(cacheDir) && !tempFile.equals(tempDir));
		assert tempFiles != null;
		for (File file : tempFiles) {
			ExceptionUtils.logOnError(() -> FileUtils.delete(file));
		}
	}

	private boolean isCleanupRootFileOrDirAllowed(File file) {
		// Keeps the marker and id files this shell and its launcher depend on, the temp directory
		// (handled separately by cleanup) and any entry whose name starts with log, such as
		// log.txt.
		if (file.equals(fssRunningFile)) {
			return false;
		}

		if (file.equals(launcherRunningFile)) {
			return false;
		}

		if (file.equals(awakeFile)) {
			return false;
		}

		if (file.equals(shutdownFile)) {
			return false;
		}

		if (file.equals(restartContainerFile)) {
			return false;
		}

		if (file.equals(errorFile)) {
			return false;
		}

		if (file.equals(unloggedErrorFile)) {
			return false;
		}

		if (file.equals(fssIdFile)) {
			return false;
		}

		if (file.equals(mcIdFile)) {
			return false;
		}

		if (file.equals(new File(regionHome, "temp"))) {
			return false;
		}

		if (file.getName().startsWith("log")) {
			return false;
		}

		return true;
	}

	private void startFssWakeUpMonitors() {
		ObjectArrayUtils.forEach(fssWakeUpMonitors, fssWakeUpMonitor -> fssWakeUpMonitor.start());
	}

	private void waitWhileSleeping() throws Exception {
		if (awakeFile.exists()) {
			return;
		}

		log.info("FSS at %s is waiting for wake-up call", regionHome);

		// The monitor watching this shell's own FssEnv supplies the fatal-exception and liveness
		// checks below.
		FssWakeUpMonitor monitor = ObjectArrayUtils.getFirst(fssWakeUpMonitors, fssWakeUpMonitor -> fssWakeUpMonitor.contains(fssEnv));
		assert monitor != null;
		long t = 100; // milli seconds
		long i = 0;
		while (!awakeFile.exists()) {
			// Each round sleeps t twice, at the start and at the end. With t at 100 ms a round
			// takes about 200 ms; the switch comes when i passes 600, after roughly two minutes,
			// and from then on a round takes about two seconds.
			ThreadUtils.sleep(t);
			if (t == 100 && i++ > 10 * 60) { // After 600 iterations, sleep 1000 milli seconds
				t = 1000;
			}
			ensureLauncherAlive();
			// A restart pending on any watched shell restarts this one too. The own monitor's
			// fatal exception is rethrown, uptime beyond 24 hours forces a restart, and the
			// shutdown and restart-container markers end the process.
			if (ObjectArrayUtils.anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss)) {
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			if (monitor.getFatalException() != null) {
				ExceptionUtils.rethrowException(monitor.getFatalException());
			}
			if (System.currentTimeMillis() - startTime > 24 * 60 * 60 * 1000) {
				log.info("Restart FSS because it is running for more than a day");
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			if (shutdownFile.exists()) {
				throw new ExitInterruption();
			}
			if (restartContainerFile.exists()) {
				throw new ExitInterruption();
			}
			// The running file is touched only while the monitor thread is alive.
			if (monitor.isAlive()) {
				touchRunningFile();
			}
			ThreadUtils.sleep(t);
		}
	}

	private void waitWhileMaintenanceMode() throws Exception {
		if (!FewsSqlUtils.isMaintenanceMode(dataSource)) {
			return;
		}

		log.info("FSS at %s is waiting for maintenance mode to end", regionHome);

		long t = 100; // milli seconds
		long i = 0;
		while (FewsSqlUtils.isMaintenanceMode(dataSource)) {
			ThreadUtils.sleep(t);
			// As in waitWhileSleeping each round sleeps twice, but after about 600 rounds t
			// becomes one minute, so the database is polled roughly every two minutes.
			if (t == 100 && i++ > 10 * 60) { // After 600 iterations, sleep one minute
				t = 60 * 1000;
			}
			ensureLauncherAlive();
			if (shutdownFile.exists()) {
				throw new ExitInterruption();
			}
			if (restartContainerFile.exists()) {
				throw new ExitInterruption();
			}
			touchRunningFile();
			ThreadUtils.sleep(t);
		}
		((DefaultExtendedDataSource) dataSource).clearMetaDataCache();
	}

	private void initRootConfig() throws Exception {
		// initDeprecated sets the static region dir and data store reference; run calls this
		// before initDataStore.
		initDeprecated();
		String fileNames = System.getProperty("otherRootConfigFileNames");
		// The property is set by downloadRootConfig in the boot instance and passed to this JVM by
		// launchNewInstance; entries are separated by ';'.
		String[] otherRootConfigFileNames = TextUtils.split(fileNames, ';');
		File file = RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, "global.properties");
		if (file == null || !file.exists()) {
			throw new Exception("Global properties not found");
		}
		GlobalProperties.init(file, regionHome, fssDescriptor);
		// The parsed client config is used later by getRegionName, initDataStore and
		// downloadAutoExportedModuleDataSets.
		clientConfigComplexType = CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
		ClientConfigUtils.initEventLogAppender(clientConfigComplexType);
		LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
		ClientConfigUtils.initProxyAutoConfigScript(clientConfigComplexType, clientConfigFile);
		TrustStoreHandler.init(
				RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".truststore"),
				RootConfigUtils.getFile(fssEnv.getClientConfigFileName(), otherRootConfigFileNames, regionHome, ".keystore"));
		Messages.initLocale();
	}

	private void downloadAutoExportedModuleDataSets() throws Exception {
		AutoExportModuleDataSetComplexType[] autoExportModuleDataSetComplexTypes = clientConfigComplexType.getAutoExportModuleDataSet();
		// Nothing to do when the client config lists no auto-export entries.
		if (autoExportModuleDataSetComplexTypes == null || autoExportModuleDataSetComplexTypes.length == 0) {
			return;
		}
		// The host lock under homeDir/locks lets only one shell on the host update the module
		// datasets at a time. The progress callback touches the lock file during the work, and
		// finally removes it even on failure.
		File lock = createLock("moduleDataSets");
		try {
			updateStatus(FssStatus.UPDATING_MODULE_DATASETS);
			ThreadUtils.runInNewThreadAndWait("download module datasets", () -> {
				AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(
						autoExportModuleDataSetComplexTypes, dataStore.getConfig().getModuleDataSetFiles().getDefaults(), regionHome);
				autoExportedModuleDataSets.updateModuleDataSets();
			}, progress -> {
				doHeartbeatAndCheckShutdownRequested();
				FileUtils.touchFile(lock);
			});
		} finally {
			FileUtils.delete(lock);
		}
	}

	private void connect() throws Exception {
		// Creating the awake file marks this shell as awake before it registers in the database.
		FileUtils.ensureFileExists(awakeFile);
		if (!fssEnv.isWakingUpOthers()) { // Wake-up monitors are only needed when this fss wakes up others
			ObjectArrayUtils.forEach(fssWakeUpMonitors, ExceptionUtils::dispose);
		}
		// The boot build opens one connection because it only downloads config and a build; the
		// patched build opens four.
		int connections = SystemUtils.isUnpatched() ? 1 : 4;
		dataSource = DataSourceCastorUtils.createDataSource(ClientType.FS.getName(), connections, false, false,
				new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null, null, fssEnv.getUrlUserPassword(),
				false);
		connectWithinFiveMinutesOrRestart();
		waitWhileMaintenanceMode();
		initTables();
		// "unknown" is the value this code treats as "no local MC id configured in the database".
		String mcId = FewsSqlUtils.getMcId(dataSource);
		if (mcId.equals("unknown")) {
			throw new Exception(String.format("LocalMcId not set in central database %s", dataSource));
		}
		mc = masterControllersTable.get(mcId);
		if (mc == null) {
			throw new Exception(String.format("%s not found in MasterControllers table", mcId));
		}
		log.info("%s connected to %s", dataSource, mc.getId());
		// Registers this shell in the database if needed. Task runs still marked running for this
		// descriptor come from an earlier process, so they are marked terminated with 'R'.
		fssDescriptor = FssUtils.addFssDescriptorIfAbsent(dataSource, homeDir, slots, fssEnv, mc, FssStatus.INITIALIZING);

		ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun -> {
			taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R');
		});

		// Status is read from the database without a heartbeat check, defaulting to DOWN. The
		// transition and heartbeat times read with it are what later conditional status updates
		// compare against.
		status = fssStatusTable.getStatusSkipHeartbeatCheck(fssDescriptor, FssStatus.DOWN);
		statusTransitionTime = fssStatusTable.getLastFssStatusTransitionTime(fssDescriptor);
		lastHeartBeatUpdate = fssStatusTable.getLocalModificationTime(fssDescriptor);
		assert lastHeartBeatUpdate >= statusTransitionTime;

		assert awakeFile.exists();
		assert !errorFile.exists();
		updateStatus(FssStatus.INITIALIZING);
		// The uploader and the table appender are created together here. uploadLogsInBackground
		// and dispose check the appender for null to know whether both exist.
		logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, regionHome, fssDescriptor);
		logEntriesTableLogAppender = LogUtils.addAppender(
				new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), fssDescriptor.getLogTaskRunId(), new Log4jToLogEntryConverter()));
		if (SystemUtils.isUnitTestRunning()) {
			logEntriesTableLogAppender.setOnlyLogMessageForDecoratedTaskRunId(fssDescriptor.getLogTaskRunId());
		}
		// Log events buffered in the rolling memory appender before the database was reachable are
		// replayed into the log table, so startup messages reach it.
		RollingMemoryAppender appender = LogUtils.getAppender(RollingMemoryAppender.class);
		assert appender != null;
		LogEvent[] events = appender.toArray();
		ObjectArrayUtils.forEach(events, logEntriesTableLogAppender::append);
		parseUnloggedErrorFile();
	}

	private void connectWithinFiveMinutesOrRestart() {
		try {
			// A first failure starts a retry loop of one test every 10 seconds, bounded by five
			// minutes or 300 failures. With the 10-second sleep the time bound ends it after about
			// 30 attempts, and then the shell restarts into the boot build.
			dataSource.testConnection();
		} catch (Exception e) {
			log.error("Failed to connect to %s %s", dataSource.getUrl(), ExceptionUtils.getMessage(e));
			long startTime = System.currentTimeMillis();
			int count = 0;
			while (System.currentTimeMillis() - startTime < 5 * 60 * 1000 && count < 60 * 5) {
				try {
					dataSource.testConnection();
					// The reported duration counts from process start (this.startTime), not from
					// the first failed attempt.
					log.info("Connection established in %s to %s", TimeSpan.formatTimeSpan(System.currentTimeMillis() - this.startTime, new ArrayList<>()), dataSource.getUrl());
					return;
				} catch (Exception ee) { // Ignore
					count++;
				}
				ThreadUtils.sleep(10 * 1000);
			}
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
		}
	}

	private void parseUnloggedErrorFile() throws Exception {
		File unloggedErrorFile = FssFileUtils.getUnloggedErrorFile(regionHome);
		// The file is written when an error happened while not connected. Logging it now sends the
		// message through the table appender added in connect, and then the file is deleted.
		if (!unloggedErrorFile.exists()) {
			return;
		}
		log.error("Error occured at %s could not be written to the database %s", DateUtils.toString(unloggedErrorFile.lastModified()), FileUtils.readText(unloggedErrorFile));
		FileUtils.delete(unloggedErrorFile);
	}

	private void initTables() {
		// Every table wraps the same data source. They must exist before connect looks up the MC
		// and registers the descriptor.
		fssStatusTable = new FssStatusTable(dataSource);
		fssResourcesTable = new FssResourcesTable(dataSource);
		tasksTable = new TasksTable(dataSource);
		taskRunsTable = new TaskRunsTable(dataSource);
		configRevisionSetsTable = new ConfigRevisionSetsTable(dataSource);
		masterControllersTable = new MasterControllersTable(dataSource);
		baseBuildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
		baseBuildFilesTable = new BaseBuildFilesTable(dataSource);
	}

	private void downloadRootConfig() throws Exception {
		assert SystemUtils.isUnpatched();
		// Boot path only. The download runs in a helper thread and the progress callback keeps the
		// heartbeat and shutdown checks going.
		rootConfig = new RootConfig(dataSource, regionHome, fssEnv.getClientConfigFileName(), ClientType.FS);
		ThreadUtils.runInNewThreadAndWait("download root config", () -> {
			rootConfig.run();
			rootConfig.updateRootConfig();
		}, progress -> {
			doHeartbeatAndCheckShutdownRequested();
		});
		if (rootConfig.getPatchFile() == null) {
			throw new Exception("Patch is missing in " + fssEnv.getClientConfigFileName());
		}
		// These properties are copied by launchNewInstance into the relaunch arguments; the
		// patched instance reads them in initRootConfig and initDataStore.
		System.setProperty("configRevision", rootConfig.getRevisionId());
		System.setProperty("otherRootConfigFileNames", TextUtils.join(rootConfig.getOtherRootConfigFileNames(), ';'));
	}

	private void downloadBaseBuild() throws Exception {
		assert SystemUtils.isUnpatched();
		// Every branch below ends in an exception. No build means an error in release mode,
		// otherwise a restart on the loaded bin dir with the patch. A locally available build
		// means cleanup and a restart into it. A heap below 900 MiB (943718400 bytes) means a
		// reboot with a 1024 MB heap first. Anything else downloads the build under a host lock.
		BaseBuild build = ThreadUtils.invokeInNewThreadAndWait("search base build", this::findBestBuild, progress -> doHeartbeatAndCheckShutdownRequested());
		if (build == null) {
			if (SystemUtils.isReleaseMode(ForecastingShell.class) && !SystemUtils.isUnitTestRunning()) {
				throw new Exception("No build found for patch " + rootConfig.getPatchManifest());
			}
			updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
		} else if (build.getLocalDir() != null) {
			BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, build.getLocalDir(), regionHome);
			updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			// A build directory other than the one already loaded is validated before the restart
			// into it.
			if (!build.getLocalDir().equals(BaseBuildUtils.getLoadedBinDir())) {
				new FewsBinDirValidator(build.getLocalDir()).validate(); // Validate
			}
			throw new RestartInterruption(build.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
		} else if (MemoryManager.HEAP_SIZE < 900L << 20 && SystemUtils.isReleaseMode(ForecastingShell.class) && !SystemUtils.isUnitTestRunning()) {
			updateStatus(FssStatus.REBOOTING_FSS_TO_DOWNLOAD_NEW_BASE_BUILD);
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx1024m" });
		}
		File lock = createLock("baseBuild");
		try {
			updateStatus(FssStatus.DOWNLOADING_BASE_BUILD);
			// The download runs in a helper thread. The progress callback keeps the heartbeat
			// going and touches the lock so it stays fresh.
			File downloadedDir = ThreadUtils.invokeInNewThreadAndWait("download base build", () -> {
				String buildName = build.getName();
				BaseBuildFile[] files = baseBuildFileSetsTable.geBaseBuildFiles(build.getGlobalRowId());
				LocalBaseBuildsRepository localBaseBuildsRepository = new LocalBaseBuildsRepository(localBaseBuildRepositoryDir, BaseBuildUtils.getBootBinDir());
				return localBaseBuildsRepository.downloadIfNeeded(files, buildName, baseBuildFilesTable);
			}, progress -> {
				doHeartbeatAndCheckShutdownRequested();
				FileUtils.touchFile(lock);
			});
			updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			// The repository is cleaned up keeping the new build, and the build is validated
			// before the restart into it.
			BaseBuildUtils.cleanupBaseBuildRepository(localBaseBuildRepositoryDir, downloadedDir, regionHome);
			new FewsBinDirValidator(downloadedDir).validate(); // validate
			throw new RestartInterruption(downloadedDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
		} finally {
			FileUtils.delete(lock);
		}
	}

	private BaseBuild findBestBuild() throws Exception {
		// Called in a helper thread from downloadBaseBuild; it weighs the patch manifest against
		// local builds and the builds listed in the database.
		return BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), localBaseBuildRepositoryDir, baseBuildFileSetsTable.getAvailableBuilds(), true);
	}


	private void initDeprecated() {
		FewsInstance.setFssRegionDir(regionHome);
		FewsInstance.setDataStore(dataStore);
	}

	private void initDataStore() throws Exception {
		assert SystemUtils.isPatched();
		// The previous data store is closed and regionConfig cleared because it belongs to that
		// store, so callers must run initRegionConfig again before running workflows.
		ExceptionUtils.close(dataStore);
		UserSettings.initEmpty();
		dataStore = null;
		regionConfig = null;
		// Init datums
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		SystemUtils.load(JrcPoint.class);
		SystemUtils.load(KnmiRadarPoint.class);
		CacheUtils.clearAll();
		updateStatus(FssStatus.INIT_DATA_STORE);
		// The store is created in a helper thread. Its config is refreshed to the configRevision
		// property, which the boot instance passed at relaunch.
		ThreadUtils.runInNewThreadAndWait("initialize data store", () -> {
			File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfigComplexType, clientConfigFile);
			ExternalTables external = ExternalTables.get(clientConfigComplexType, clientConfigFile, ClientType.FS.getName(), false);
			long timeSeriesByteCacheSize = ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType);
			dataStore = new DataStore(null, cacheDir, null, null, dataSource, external, indexDir, timeSeriesByteCacheSize, warmStatesDir);
			String revisionId = System.getProperty("configRevision");
			assert revisionId != null;
			dataStore.getConfig().refresh(revisionId);
		}, progress -> {
			doHeartbeatAndCheckShutdownRequested();
		});
	}

	private String getRegionName() {
		// The layout lambda may call this before the client config is parsed, so it falls back to
		// the config file name without extension, and to null.
		if (clientConfigComplexType != null && clientConfigComplexType.getTitle() != null) {
			return clientConfigComplexType.getTitle();
		}
		if (clientConfigFile != null) {
			return FileUtils.getNameWithoutExt(clientConfigFile);
		}
		return null;
	}

	private void downloadIndexFiles() throws Exception {
		assert SystemUtils.isPatched();
		assert dataStore != null;
		// Downloading needs a compatible snapshot on the server. The unzip holds the host lock
		// "loadIndexFile", touched by the progress callback.
		assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
		updateStatus(FssStatus.DOWNLOADING_INDEX_FILES);
		File lock = createLock("loadIndexFile");
		try {
			ThreadUtils.runInNewThreadAndWait("download index file snapshot", () -> dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot(), progress -> {
				doHeartbeatAndCheckShutdownRequested();
				FileUtils.touchFile(lock);
			});
		} finally {
			FileUtils.delete(lock);
		}
	}

	private void initialRefreshDataStore() throws Exception {
		assert SystemUtils.isPatched();
		assert dataStore != null;
		// With no compatible snapshot there is nothing to refresh from, so the step is skipped.
		if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE) {
			return;
		}
		updateStatus(FssStatus.INIT_DATA_STORE);
		try {
			// The first attempt uses the index files already on disk. On any failure the data
			// store and region config are rebuilt and the refresh is retried with a freshly
			// unzipped snapshot; a second failure propagates.
			initialRefreshDataStore(false);
		} catch (Exception e) {
			log.error(e);
			log.info("Retry initial refresh datastore with latest index snapshots");
			initDataStore();
			initRegionConfig();
			initialRefreshDataStore(true);
		}
	}

	private void initialRefreshDataStore(boolean unzipSnapshot) throws Exception {
		ThreadUtils.runInNewThreadAndWait("initial refresh data store", () -> {
			if (unzipSnapshot) {
				dataStore.getRuns().getIndexFilesSnapshots().unzipSnapshot();
			}
			dataStore.getRuns().refresh(false);
			// These imports use regionConfig, so initRegionConfig must have run before this
			// refresh.
			dataStore.getRegionConfigRatingCurveImport().run(regionConfig);
			dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
			dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
			dataStore.getConfig().getSystemConfig().applyDefaultCustomColors();
		}, progress -> {
			doHeartbeatAndCheckShutdownRequested();
		});
	}

	private void initRegionConfig() throws Exception {
		assert GlobalProperties.get("REGION_HOME") != null;
		regionConfig = null;
		CacheUtils.clearAll();
		// The revision file records the last config revision loaded on this host. When it matches
		// the active revision, for example both "A", no lock is taken; otherwise the host lock
		// "regionConfig" serialises loading.
		File file = new File(cacheDir, "regionConfigRevision.txt");
		// Only lock when the region config revision differs from the last loaded one
		File revisionLock = file.exists() && FileUtils.readText(file).equals(dataStore.getConfig().getActiveRevisionId()) ? null : createLock("regionConfig");
		try {
			updateStatus(FssStatus.LOAD_REGION_CONFIG);
			// The error flag is cleared first, so any error logged while the region config is
			// parsed makes this method fail.
			logEntriesTableLogAppender.clearErrorLogged();
			ThreadUtils.runInNewThreadAndWait("initialize data store", () -> {
				regionConfig = dataStore.getConfig().unmarshalRegionConfig();
			}, progress -> {
				doHeartbeatAndCheckShutdownRequested();
				if (revisionLock != null) {
					FileUtils.touchFile(revisionLock);
				}
			});
			if (logEntriesTableLogAppender.isErrorLogged()) {
				throw new Exception("Error in region config");
			}
		} finally {
			if (revisionLock != null) {
				FileUtils.delete(revisionLock);
			}
		}
		// The revision is written only after a successful load, so a failed load takes the lock
		// again next time.
		FileUtils.writeText(file, dataStore.getConfig().getActiveRevisionId());
	}

	private File createLock(String name) throws Exception {
		// Locks live in the host-wide locks dir, so they only contend among shells on this host.
		// The callback passed to createLock sets WAIT_FOR_HOST_LOCK and keeps the heartbeat and
		// shutdown checks going.
		return FileUtils.createLock(hostLockDir, name, () -> {
			updateStatus(FssStatus.WAIT_FOR_HOST_LOCK);
			doHeartbeatAndCheckShutdownRequested();
		});
	}

	private void startListening() throws Exception {
		assert dataStore != null;
		anyCommandSuccessfullyExecuted = false;
		// A command saved before a restart through the pending.command property is executed first.
		// Otherwise pending task runs assigned to this shell are unassigned and the shell becomes
		// READY.
		FssStatus pendingCommand = FssUtils.getAndClearPendingStatusFromPreviousInstance();
		if (pendingCommand == null) {
			taskRunsTable.unassignPendingTaskRunFromNoLongerPendingForecastingShell(fssDescriptor);
			updateStatus(FssStatus.READY);
		} else {
			runTaskRunWithMonitoring(pendingCommand);
		}
		// Each round: wait in READY while a background thread refreshes; carry out whatever status
		// the wait ended with; upload or download index files as needed; then back to READY. The
		// loop ends only through an exception.
		while (true) {
			refreshDatastoreWhileStatusIsReady();
			executePendingCommand(status);
			if (isUploadingIndexFilesSnapshotRequired()) {
				trySetStatusToUploadingIndexFiles();
				if (status.isUploadingIndexFiles()) {
					uploadIndexFiles();
				}
			} else {
				downloadIndexFilesWhenNeeded();
			}
			updateStatus(FssStatus.READY);
		}
	}

	private void refreshDatastoreWhileStatusIsReady() throws Exception {
		// The semaphore starts with no permits, so the refresh thread keeps working until the main
		// thread releases it. Releasing and joining in finally means no background refresh
		// overlaps command execution.
		Semaphore semaphore = new Semaphore(0);
		AtomicReference<Throwable> exception = new AtomicReference<>();
		Thread thread = new Thread(() -> refreshDataStoreWhileSemaphoreUnavailable(semaphore, exception), "_refresh datastore");
		thread.start();
		try {
			waitForCommandWhileReady(exception);
		} finally {
			semaphore.release();
			ThreadUtils.join(thread);
		}
		if (exception.get() != null) {
			ExceptionUtils.rethrowException(exception.get());
		}
	}

	private void waitForCommandWhileReady(AtomicReference<Throwable> exception) throws Exception {
		long lastCheckOtherFssTime = System.currentTimeMillis();
		long t = 100; // milli seconds
		long i = 0;
		// The loop runs while the status is READY and the background thread has not failed. A
		// command read through readCommand changes status through the callback and ends it.
		while (status.isReady() && exception.get() == null) {
			// One sleep per round here: 100 ms rounds for about a minute, then one second.
			if (t == 100 && i++ > 10 * 60) { // After 10 * 60 * 100 milli seconds = 1 minute, sleep 1000 milli seconds
				t = 1000;
			}
			assert Thread.currentThread() == mainThread;
			ensureLauncherAlive();
			if (isUploadingIndexFilesSnapshotRequired()) {
				trySetStatusToUploadingIndexFiles();
			}
			if (status.isUploadingIndexFiles()) {
				return;
			}
			// Downloading starts only when the local snapshot does not validate and the database
			// accepted the status change. A false from tryUpdateStatus means something else, such
			// as a command, changed the status first.
			if (!dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && tryUpdateStatus(FssStatus.DOWNLOADING_INDEX_FILES)) {
				return;
			}
			if (ObjectArrayUtils.anyMatch(fssWakeUpMonitors, FssWakeUpMonitor::isPendingRestartFss) && tryUpdateStatus(FssStatus.RESTARTING_FSS)) {
				log.info("Restart FSS because a restart is requested for another FSS that is waked up by this FSS when needed");
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			if (System.currentTimeMillis() - startTime > 24 * 60 * 60 * 1000 && tryUpdateStatus(FssStatus.RESTARTING_FSS)) {
				log.info("Restart FSS because it is running for more than a day");
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			if (isBuildOrConfigChanged() && tryUpdateStatus(FssStatus.RESTARTING_FSS)) {
				log.info("Restart FSS because the build or config is changed");
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			}
			// lastCheckOtherFssTime is replaced at most once a minute by the MC's last heartbeat
			// time. If that heartbeat is more than two minutes old, for example 150 seconds, the
			// shell goes to sleep and releases its slots.
			if (lastCheckOtherFssTime < System.currentTimeMillis() - 60 * 1000) {
				lastCheckOtherFssTime = masterControllersTable.getMcStatus(mc).getLastHeartbeatTime();
			}
			if (lastCheckOtherFssTime < System.currentTimeMillis() - 2 * 60 * 1000) {
				gotoSleep(true);
			}
			doHeartbeatAndCheckShutdownRequested();
			FssUtils.readCommand(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeatUpdate, status, this::updateStatusCallback);
			ThreadUtils.sleep(t);
		}
	}


	private void refreshDataStoreWhileSemaphoreUnavailable(Semaphore semaphore, AtomicReference<Throwable> exception) {
		// tryAcquire waits up to 60 seconds. It returns true once the main thread releases the
		// permit, which ends the loop; after each timeout the data store is refreshed, the
		// resources row updated and disk space checked.
		while (!ThreadUtils.tryAcquire(semaphore, 60 * 1000)) {
			try {
				dataStore.getRuns().refresh(false);
				updateResourcesTable();
				checkDiskspace();
			} catch (Interruption | ThreadDeath e) {
				throw e;
			} catch (Throwable e) {
				exception.set(e);
				return;
			}
		}
	}

	/**
	 * status is the value the READY wait ended with. Commands that return here continue in
	 * startListening, which sets READY again; the others end the process or put the shell to sleep
	 * through an exception.
	 */
	private void executePendingCommand(FssStatus status) throws Exception {
		ThreadUtils.checkInterrupted();
		if (status.isUploadingIndexFiles()) {
			uploadIndexFiles();
		} else if (status == FssStatus.DOWNLOADING_INDEX_FILES) {
			initDataStore();
			downloadIndexFiles();
			initRegionConfig();
			initialRefreshDataStore();
		} else if (!status.isCommandAllowedWhileReady()) {
			log.error("Invalid command while ready " + status);
		} else {
			// Set before the command runs, so onError no longer suspends the shell for a later
			// error while connected.
			anyCommandSuccessfullyExecuted = true;
			if (status == FssStatus.PENDING_SHUT_DOWN_HOST) {
				// Marker files for every shell on the host make the other shells exit through
				// their shutdown checks.
				FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir); // Shutdown this and other watching fss.
				updateStatus(FssStatus.DOWN);
				uploadLogsInBackground();
				throw new ExitInterruption();
			} else if (status == FssStatus.PENDING_RESTART_FSS) {
				updateStatus(FssStatus.RESTARTING_FSS);
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			} else if (status == FssStatus.PENDING_RESTART_CONTAINER) {
				FileUtils.createFileIfAbsent(restartContainerFile);
				updateStatus(FssStatus.RESTARTING_CONTAINER);
				throw new ExitInterruption();
			} else if (status == FssStatus.PENDING_CLEAN_REGION_HOME) {
				FileUtils.createFileIfAbsent(cleanupFile);
				updateStatus(FssStatus.RESTARTING_FSS);
				throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
			} else if (status.isScaleCommand()) {
				// Scaling changes the claimed slot count for this shell's index at host and
				// reports the new figures right away.
				slots.tryScale(fssDescriptor.getIndexAtHost(), status.getSlotCount(), true);
				updateResourcesTable();
				return; // Continue transition to ready status
			} else if (status == FssStatus.PENDING_SLEEP_KEEP_SLOTS) {
				gotoSleep(false);
			} else if (status == FssStatus.PENDING_SLEEP_RELEASE_SLOTS) {
				gotoSleep(true);
			} else if (status == FssStatus.PENDING_UPDATE_ENCODED_PARTITION_SEQUENCES) {
				updateEncodedPartitionSequencesWithMonitoring();
				return; // Continue transition to ready status
			} else if (status.isRunCommand()) {
				runTaskRunWithMonitoring(status);
				return; // Continue transition to ready status
			} else {
				throw new RuntimeException("forgot to implement " + status);
			}
		}
	}

	private void updateEncodedPartitionSequencesWithMonitoring() throws Exception {
		assert Thread.currentThread() == mainThread;
		if (isBuildOrConfigChanged()) {
			updateStatus(FssStatus.RESTARTING_FSS);
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
		}
		updateStatus(FssStatus.UPDATING_ENCODED_PARTITION_SEQUENCES);
		ThreadUtils.runInNewThreadAndWait("updating encoded partition sequences ", () -> {
			ActiveConfigFiles defaultConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
			dataStore.getRuns().getTaskDescriptors().updateEncodedPartitionSequences(
					sequence -> WorkflowFactory.getEncodedPartitionSequence(regionConfig, defaultConfigFiles, sequence, Properties.NONE));
		}, progress -> {
			assert Thread.currentThread() == mainThread;
			FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
			doHeartbeatAndCheckShutdownRequested();
			logFileSnapshotUploader.uploadWhenRequested();
		});
		updateStatus(FssStatus.READY);
	}

	private void runTaskRunWithMonitoring(FssStatus status) throws Exception {
		assert Thread.currentThread() == mainThread;
		assert (status.isRunCommand());
		if (isBuildOrConfigChanged()) {
			if (isConfigChanged()) {
				log.info("New configuration detected");
			}
			if (isBaseBuildChanged()) {
				log.info("New base build detected");
			}
			updateStatus(FssStatus.RESTARTING_FSS);
			// Before restarting for a new build or config, the command id is kept in
			// pending.command. launchNewInstance passes it on, and startListening in the next
			// instance runs it first.
			System.setProperty("pending.command", Integer.toString(status.getIntId()));
			throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx256m" });
		}
		downloadIndexFilesWhenNeeded();
		// Waits up to about a minute for the MC to assign a task run row to this shell.
		long taskRunRowId = waitForMcToSetPendingTaskRunId();
		updateStatus(FssStatus.RUNNING);
		initAvailableMemoryForWorkflow();
		long startTime = System.currentTimeMillis();
		// The workflow runs in a helper thread. The progress callback fails on maintenance mode
		// and beats the heartbeat without the shutdown-file check; shutdown files are seen by
		// checkWorkflowTermination instead, which together with terminateTaskRun is passed as the
		// termination check and terminator.
		ThreadUtils.runInNewThreadAndWait("run workflow", () -> runTask(taskRunRowId), progress -> {
			assert Thread.currentThread() == mainThread;
			FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
			doHeartbeat();
			if (shutdownHookInvoked) {
				throw new Interruption(); // Shutdown hook timed out, stop working immediately
			}
			logFileSnapshotUploader.uploadWhenRequested();
		}, this::checkWorkflowTermination, this::terminateTaskRun);
		// Shutdown or restart-container markers set during the run end the process before any
		// post-run action.
		checkShutdownAndRestartContainerFile();
		if (status == FssStatus.PENDING_RUN_RESTART_FSS_WHEN_FINISHED) {
			if (!isRestartRequiredAfterRun(System.currentTimeMillis() - startTime)) {
				return; // Continue transition to ready status
			}

			updateStatus(FssStatus.RESTARTING_TO_USE_PATCHED_BASE_BUILD);
			// The restart keeps the loaded bin dir and the current patch jar, skipping the boot
			// build, with JVM options read again from the client config file.
			String[] vmOptions = RootConfigUtils.getJVMOptions(new StringReader(FileUtils.readText(clientConfigFile)), clientConfigFile.getName());
			throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), vmOptions);
		}
		if (status == FssStatus.PENDING_RUN_RESTART_CONTAINER_WHEN_FINISHED) {
			updateStatus(FssStatus.RESTARTING_CONTAINER);
			FileUtils.createFileIfAbsent(restartContainerFile);
			throw new ExitInterruption();
		}
		if (status == FssStatus.PENDING_RUN_GOTO_SLEEP_KEEP_SLOTS_WHEN_FINISHED) {
			gotoSleep(false);
		}
		if (status == FssStatus.PENDING_RUN_GOTO_SLEEP_RELEASE_SLOTS_WHEN_FINISHED) {
			gotoSleep(true);
		}
		if (status == FssStatus.PENDING_RUN_SHUTDOWN_HOST_WHEN_FINISHED) {
			updateStatus(FssStatus.DOWN);
			FssFileUtils.createShutdownFilesForEveryFssOnHost(homeDir);
			uploadLogsInBackground();
			throw new ExitInterruption();
		}
	}

	/**
	 * When <code>restartFssAfterEveryWorkflow</code> is set to <code>false</code>
	 * this determines the available heap after a run cleared all caches.
	 */
	private void initAvailableMemoryForWorkflow() {
		// restartFssAfterEveryWorkflow defaults to "true" when absent. The baseline is measured
		// only when it is set to something else, and only once, before the first run, after caches
		// are cleared and two GCs.
		String restartFssAfterEveryWorkflow = ObjectUtils.defaultIfNull(SystemUtils.getProperty("restartFssAfterEveryWorkflow"), "true");
		if (restartFssAfterEveryWorkflow.equalsIgnoreCase("true")) {
			// restart fss after every workflow
			return;
		}
		if (initialAvailableMemoryForWorkflow != 0) {
			// already determined
			return;
		}
		// The first run determines the available heap after run when
		// all caches are cleared
		CacheUtils.clearAll();
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		System.gc();
		System.gc();
		initialAvailableMemoryForWorkflow = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
	}

	private boolean isRestartRequiredAfterRun(long timeSpan) {
		String restartFssAfterEveryWorkflow = ObjectUtils.defaultIfNull(SystemUtils.getProperty("restartFssAfterEveryWorkflow"), "true");
		//restart fss after every workflow
		if (restartFssAfterEveryWorkflow.equalsIgnoreCase("true")) {
			// Checks run in order and the first match wins. With the property absent (default
			// "true") every run restarts.
			return true;
		}
		if (restartRequired) {
			// restart fss when a run is terminated
			return true;
		}
		if (TempDirFactory.isDeletionPending()) {
			// restart required for cleanup
			return true;
		}
		if (timeSpan > 15 * 60 * 1000L) {
			// when a run took more than 15 minutes
			return true;
		}
		if (logEntriesTableLogAppender.isErrorLogged()) {
			// when error was logged
			return true;
		}
		if (System.currentTimeMillis() - startTime > 24 * 60 * 60 * 1000) {
			// FSS has been running longer than one day
			return true;
		}
		// Example: baseline 800 MB and 720 MB free now is 90%, so no restart. At 600 MB (75%)
		// caches are cleared, GC runs and the ratio is computed again; a restart follows only if
		// it stays below 85. Exactly 85 passes the first test and gives false on the second.
		if (((MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC()) * 100) / initialAvailableMemoryForWorkflow > 85) {
			// more than 85% of the initially available heap is still available
			return false;
		}
		// First clear caches to determine usage rate
		CacheUtils.clearAll();
		dataStore.getRuns().getTimeSeriesBlobs().clearCaches();
		System.gc();
		System.gc();
		return ((MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC()) * 100) / initialAvailableMemoryForWorkflow < 85;
	}

	private void terminateTaskRun() throws Exception {
		assert Thread.currentThread() == mainThread;
		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		if (running == null) {
			return;
		}
		// Termination is requested both on the descriptor and by interrupting the workflow thread.
		updateStatus(FssStatus.TERMINATING_TASK_RUN);
		Thread thread = running.getValue3();
		running.getValue0().requestTerminate();
		thread.interrupt();
		try {

			// Wait at most 10 times 3 seconds for the workflow thread to end, meanwhile keep the heartbeat going
			for (int i = 0; i < 10 && thread.isAlive(); i++) {
				thread.join(3 * 1000);
				FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
				try {
					doHeartbeat();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				logFileSnapshotUploader.uploadWhenRequested();
			}
		} finally {
			// A thread still alive after the wait is stopped, and every task run still marked
			// running for this shell is marked terminated with 'R'; failures there are only
			// logged.
			if (thread.isAlive()) {
				thread.stop();
			}
			try {
				ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun -> taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R'));
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	private boolean checkWorkflowTermination() throws Exception {
		QuadBox<TaskRunDescriptor, Long, WorkflowDescriptor, Thread> running = this.running;
		// Returns true to let the workflow continue. Without a running workflow (not started yet
		// or already finished) there is nothing to stop.
		if (running == null) {
			return true;
		}
		TaskRunDescriptor descriptor = running.getValue0();
		if (descriptor.isTerminateRequested()) {
			return false;
		}
		long taskRunRowId = running.getValue1();
		WorkflowDescriptor workflowDescriptor = running.getValue2();
		// A termination requested in the task runs table or a timeout also sets restartRequired,
		// so isRestartRequiredAfterRun restarts the shell.
		if (taskRunsTable.isTerminateRequested(taskRunRowId)) {
			log.info("Workflow %s is terminated by MC/OC", workflowDescriptor.getId());
			descriptor.requestTerminate();
			this.restartRequired = true;
			return false;
		}
		TaskRunTime time = descriptor.tryGetRunTime();
		// Example: a workflow with a 1,800,000 ms time-out that started at time t is terminated at
		// the first check after t + 1,800,000 ms. Before the workflow reports a start time it
		// cannot time out.
		if (time != null && System.currentTimeMillis() - time.getStartTime() > workflowDescriptor.getTimeOutMillis()) {
			log.info("Workflow %s timed out", workflowDescriptor.getId());
			descriptor.requestTerminate();
			this.restartRequired = true;
			return false;
		}
		// This path does not set restartRequired, because checkShutdownAndRestartContainerFile
		// ends the process after the run anyway.
		if (shutdownFile.exists()) { // Shut down host request by any other fss at this host
			log.info("Workflow %s is terminated due shutdown host request from other fss at same host", workflowDescriptor.getId());
			descriptor.requestTerminate();
			return false;
		}
		return true;
	}

	private long waitForMcToSetPendingTaskRunId() throws Exception {
		updateStatus(FssStatus.READ_PENDING_TASK_RUN_ID);
		// 600 polls with 100 ms sleeps, about a minute plus call time. Long.MIN_VALUE means no row
		// assigned yet.
		for (int i = 0; i < 60 * 10; i++) {
			long taskRunRowId = taskRunsTable.getPendingRowIdForFss(fssDescriptor);
			if (taskRunRowId != Long.MIN_VALUE) {
				return taskRunRowId;
			}
			FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
			logFileSnapshotUploader.uploadWhenRequested();
			doHeartbeatAndCheckShutdownRequested();
			ThreadUtils.sleep(100);
		}
		throw new Exception(String.format("No pending task run found within a minute for %s", fssDescriptor));
	}

	private void uploadIndexFiles() throws Exception {
		boolean uploaded;
		while (true) {
			// Ensure the schema modification time is the same before the validation checks and after the upload.
			long modificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource);

			// First try to use any downloaded snapshot. Validate if the snapshot can be used as a basis for the index files
			boolean incrementalUpdate = dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot() && status != FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES;

			// Create index files
			uploaded = uploadIndexFiles(incrementalUpdate);

			if (modificationTime != FewsSqlUtils.getSchemaModificationTime(dataSource)) {
				continue;
			}

			// When the incremental update failed, try to download a new set of index files and use it as basis to fix the index files
			if (!uploaded && incrementalUpdate) {
				log.warn("fss.warn: first attempt compacting index files failed, retry with re-downloaded index files from server");
				uploaded = uploadIndexFiles(false);
			}
			if (modificationTime == FewsSqlUtils.getSchemaModificationTime(dataSource)) {
				break;
			}
		}
		if (uploaded) {
			return;
		}

		log.error("fss.error: %s", status == FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES ? "error building index files" : "error compacting index files");
	}

	private boolean uploadIndexFiles(boolean incrementalUpdate) throws Exception {
		FssStatus status = this.status;
		assert status.isUploadingIndexFiles();

		boolean rebuilt;
		if (incrementalUpdate) {
			rebuilt = false;
		} else {
			// initDataStore and the later steps set their own statuses, so the uploading status is
			// restored after each of them.
			initDataStore();
			updateStatus(status);
			// With no compatible snapshot, or a rebuild requested, local index files are deleted
			// and rebuilt from the database; otherwise the server snapshot is downloaded as the
			// base.
			if (dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() == Long.MIN_VALUE || status == FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES) {
				rebuilt = true;
				dataStore.getRuns().getIndexFilesSnapshots().deleteLocalIndexFiles();
			} else {
				rebuilt = false;
				downloadIndexFiles();
			}
			initRegionConfig();
			updateStatus(status);
		}
		if (!ThreadUtils.invokeInNewThreadAndWait("compact and upload index files", () -> {
			dataStore.getRuns().refresh(false);
			boolean compacted = dataStore.getRuns().compactIndexFiles(true, false);
			// A failed compaction on a non-rebuilt base triggers a full rescan for missed rows and
			// one more compaction. If an incremental update still fails, false lets the caller
			// retry from a fresh base without creating a snapshot.
			if (!compacted && !rebuilt) {
				log.warn("fss.error: missing rows detected while compacting index files. rescan database for missed rows");
				dataStore.getRuns().refresh(true);
				compacted = dataStore.getRuns().compactIndexFiles(true, false);
			}
			if (!compacted && incrementalUpdate) {
				return false;
			}
			// A snapshot is created even when compaction failed on a non-incremental base, but the
			// false result makes the caller log an error.
			dataStore.getRuns().getIndexFilesSnapshots().createSnapshot();
			dataStore.getRuns().getWarmStates().cleanUpBlobDir(fssDescriptor.getGroup().getMc().getId());
			dataStore.getRunsStorage().checkKeysAndIndices();
			dataStore.getConfigStorage().checkKeysAndIndices();
			new ConstraintValidator(dataSource).validate();
			return compacted;
		}, progress -> {
			assert Thread.currentThread() == mainThread;
			FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
			// The snapshot heartbeat runs on each progress call so other shells see the creation
			// as in progress.
			dataStore.getRuns().getIndexFilesSnapshots().doCreateSnapshotHeartbeat();
			doHeartbeatAndCheckShutdownRequested();
			logFileSnapshotUploader.uploadWhenRequested();
		})) {
			return false;
		}

		assert dataStore.getRuns().getIndexFilesSnapshots().getCompatibleSnapshotCreationTime() != Long.MIN_VALUE;
		return true;
	}

	private void trySetStatusToUploadingIndexFiles() throws Exception {
		assert Thread.currentThread() == mainThread;
		assert status.isReady();
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		// Only the shell that wins the snapshot creation proceeds. If the database then refuses
		// the status change, for example because a command arrived, the claim is cancelled so
		// another shell can take it.
		if (!indexFilesSnapshots.tryStartCreateSnapshot()) {
			return;
		}
		if (tryUpdateStatus(indexFilesSnapshots.isFullRebuildRequested() || indexFilesSnapshots.getCompatibleSnapshotCreationTime() == Long.MIN_VALUE
				? FssStatus.REBUILD_AND_UPLOADING_INDEX_FILES
				: FssStatus.COMPACTING_AND_UPLOADING_INDEX_FILES)) {
			return;
		}
		indexFilesSnapshots.cancelCreateSnapshot();
	}

	private boolean isCompatibleIndexFilesSnapshotAvailableAndNoRebuildRequested() throws DataStoreException {
		IndexFilesSnapshots snapshots = dataStore.getRuns().getIndexFilesSnapshots();
		if (snapshots.isFullRebuildRequested()) {
			return false;
		}
		// 86400000 ms is 24 hours. A snapshot 23 hours old is accepted, and one 24.5 hours old is
		// accepted only while another shell is building a new one (up to 25 hours). Without a
		// snapshot the time is Long.MIN_VALUE and both tests fail.
		if (snapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000) {
			return true;
		}
		// When a snapshot is in progress, wait for it when the compatible snapshot is at most one hour older than a day
		return snapshots.isSnapshotInProgress() && snapshots.getCompatibleSnapshotCreationTime() >= System.currentTimeMillis() - 86400000 - 60 * 60 * 1000;
	}

	private boolean isUploadingIndexFilesSnapshotRequired() throws DataStoreException {
		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		if (indexFilesSnapshots.isSnapshotInProgress()) {
			return false;
		}
		if (indexFilesSnapshots.isFullRebuildRequested()) {
			return true;
		}
		long t = indexFilesSnapshots.getCompatibleSnapshotCreationTime();
		// Examples: a snapshot 30 minutes old needs no upload. One 2 hours old is uploaded only if
		// the blob store asks for compaction. One 25 hours old, or none at all (Long.MIN_VALUE),
		// is always uploaded.
		if (t > System.currentTimeMillis() - 60 * 60 * 1000) { // Only upload compacted index files every hour
			return false;
		}
		if (t <= System.currentTimeMillis() - 24 * 60 * 60 * 1000) { // But upload rebuilt index files once per day
			return true;
		}
		return dataStore.getRuns().getTimeSeriesBlobs().isCompactIndexFilesRequired();
	}

	private void downloadIndexFilesWhenNeeded() throws Exception {
		if (dataStore.getRuns().getIndexFilesSnapshots().validateUnzippedSnapshot()) {
			return;
		}
		assert Thread.currentThread() == mainThread;
		// Same full reload as the DOWNLOADING_INDEX_FILES command: new data store, snapshot,
		// region config and initial refresh.
		initDataStore();
		downloadIndexFiles();
		initRegionConfig();
		initialRefreshDataStore();
	}

	private void runTask(long taskRunRowId) throws Exception {
		assert Thread.currentThread() != mainThread;

		String decoratedTaskRunId = taskRunsTable.getDecoratedTaskRunId(taskRunRowId);
		// Claiming the run can fail when it is no longer pending for this shell; the method then
		// returns and the shell goes back to READY.
		if (!taskRunsTable.trySetRunningStatus(taskRunRowId, fssDescriptor)) {
			log.info("Task run %s no longer pending and assigned to fss %s", decoratedTaskRunId, fssDescriptor);
			return;
		}
		dataSource.refreshTableModificationTimesNow();
		// The refresh makes the data store see the RUNNING status and the shell id that
		// getTaskRunDescriptor checks.
		dataStore.refresh();
		FewsInstance.setRootDecoratedTaskRunId(decoratedTaskRunId);
		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		// Partition number and count come from the decorated task run id and select which
		// partition's status and shell id are checked below.
		FssPartitionedRun.setPartition(TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId));
		FssPartitionedRun.setPartitionCount(TaskRunIdDecorationUtils.getPartitionCount(decoratedTaskRunId, taskRunId));
		if (FssPartitionedRun.isPartitioned()) {
			log.info("Start running partition %s of %s", FssPartitionedRun.getPartition(), FssPartitionedRun.getPartitionCount());
		}
		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(taskRunId);
		WorkflowDescriptor workflowDescriptor = getWorkflowDescriptor(taskRunDescriptor);
		// running is published before the workflow starts so the termination checks can reach it,
		// and it is cleared in finally. A run that did not complete for its partition leaves its
		// task runs marked terminated.
		this.running = new QuadBox<>(taskRunDescriptor, taskRunRowId, workflowDescriptor, Thread.currentThread());
		try {
			nl.ixvodex.fews.system.dispatcher.local.TaskRun taskRun = new nl.ixvodex.fews.system.dispatcher.local.TaskRun(dataStore, taskRunDescriptor, clientConfigFile);
			if(SystemUtils.isUnitTestRunning() && taskRunsTable.isTerminateRequested(taskRunRowId)) {
				ThreadUtils.sleep(60000); // will throw interruption during next heartbeat
			}
			taskRun.run();
		} finally {
			if (!taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()).isCompleted()) {
				try {
					ObjectArrayUtils.forEach(taskRunsTable.getRunningTaskRuns(fssDescriptor), taskRun -> taskRunsTable.markTaskRunTerminated(taskRun, tasksTable.getTask(taskRun.getTaskId()), 'R'));
				} catch (Exception e) {
					log.error(e);
				}
			}
			this.running = null;
		}
	}

	private TaskRunDescriptor getTaskRunDescriptor(String taskRunId) throws Exception {
		TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
		if (taskRunDescriptor == null) {
			throw new Exception("TaskRunId '" + taskRunId + "' not found. ");
		}
		// The task run must be partitioned exactly when the decorated id carries a partition, must
		// not be expired, must show RUNNING, and must name this shell. An unparsable shell id
		// becomes -1 and fails the last check.
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()) {
			throw new Exception("taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() != FssPartitionedRun.isPartitioned()");
		}
		if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()) {
			throw new Exception("Can not start a task run that is already expired: " + taskRunDescriptor.getTaskDescriptor().getId() + " " + taskRunDescriptor.getTaskDescriptor().getWorkflowId());
		}
		if (taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()) != TaskRunStatus.RUNNING) {
			throw new Exception(String.format("DataStore.refresh() has not picked-up running status %s", taskRunDescriptor.getStatus(FssPartitionedRun.getPartition())));
		}
		long pickup = TextUtils.tryParseLong(taskRunDescriptor.getForecastingShellId(FssPartitionedRun.getPartition()), -1L);
		if (pickup != fssDescriptor.getId()) {
			throw new Exception(String.format("DataStore.refresh() has not picked-up fss id %s != %s", pickup, fssDescriptor.getId()));
		}
		return taskRunDescriptor;
	}

	private WorkflowDescriptor getWorkflowDescriptor(TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Needs regionConfig, so initRegionConfig must have run after the last initDataStore.
		WorkflowDescriptors workflowDescriptors = regionConfig.getWorkflowDescriptors();
		String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workFlowId);
		if (workflowDescriptor == null) {
			throw new Exception("Can not find workflowDescriptor for workFlowId: " + workFlowId);
		}
		return workflowDescriptor;
	}

	private void onError(Throwable e) {
		assert !ExceptionUtils.isInterruption(e);
		log.error(e.getMessage(), e);
		// Connected means a data source that is not reconnecting and a registered descriptor, so
		// the status row can be written.
		boolean connected = dataSource != null && !dataSource.isReconnecting() && fssDescriptor != null;
		if (e instanceof OutOfMemoryError) {
			// ignore out of memory errors after 1 hour uptime when connected
			if (System.currentTimeMillis() - startTime > 60 * 60 * 1000 && connected) {
				return;
			}
		}
		if (anyCommandSuccessfullyExecuted && connected) { // Ignore error when received pending command
			return;
		}
		if (connected) {
			// Otherwise the shell is marked suspended when possible, the error file is written
			// (plus the unlogged error file when not connected), and slots and awake file are
			// released on exit.
			ExceptionUtils.logOnError(() -> forceUpdateStatus(FssStatus.SUSPENDED_AFTER_ERROR));
		}
		try {
			FileUtils.writeText(FssFileUtils.getErrorFile(regionHome), ExceptionUtils.getAllMessages(e));
			if (!connected) {
				FileUtils.writeText(FssFileUtils.getUnloggedErrorFile(regionHome), ExceptionUtils.getAllMessages(e));
			}
		} catch (Exception ee) {
			log.error(ee.getMessage(), ee);
		}
		releaseSlotsOnExit = true;
		deleteAwakeFileOnExit = true;
	}

	private void shutdownHook() {
		SystemUtils.markExiting();

		// When the main thread is already exiting, we do not call dispose again
		if (disposed.get()) {
			return;
		}
		// The flag makes doHeartbeatAndCheckShutdownRequested and the workflow progress callback
		// throw an Interruption, which start reports as FSS_KILLED.
		shutdownHookInvoked = true;

		// When the main fss thread is still running we give it one minute to detect the shutdownHookInvoked flag, otherwise we stop
		ThreadUtils.stop(1000 * 60, mainThread);
		dispose();
	}

	private void doHeartbeatAndCheckShutdownRequested() throws Exception {
		// Order: shutdown-hook flag, maintenance mode, heartbeat, then the shutdown and
		// restart-container marker files.
		if (shutdownHookInvoked) {
			throw new Interruption();
		}
		FewsSqlUtils.ensureNoMaintenanceMode(dataSource);
		doHeartbeat();
		checkShutdownAndRestartContainerFile();
	}

	private void checkShutdownAndRestartContainerFile() throws Exception {
		assert Thread.currentThread() == mainThread;
		// The marker files stay in place, so the other shells and the wait loops on this host see
		// them too.
		if (shutdownFile.exists()) {
			forceUpdateStatus(FssStatus.DOWN);
			uploadLogsInBackground();
			throw new ExitInterruption();
		}
		if (restartContainerFile.exists()) {
			forceUpdateStatus(FssStatus.RESTARTING_CONTAINER);
			throw new ExitInterruption();
		}
	}

	private void uploadLogsInBackground() {
		// The uploader and appender are created together in connect, so a non-null appender means
		// the uploader exists.
		if (logEntriesTableLogAppender != null) {
			logFileSnapshotUploader.uploadInBackground();
		}
		ObjectArrayUtils.forEach(fssWakeUpMonitors, monitor -> monitor.uploadLogInBackground());
	}

	private void doHeartbeat() throws Exception {
		assert Thread.currentThread() == mainThread;
		assert !status.isSleeping();
		logFileSnapshotUploader.uploadWhenRequested();
		touchRunningFile();
		// Every ten days the descriptor's expiry is extended. lastHeartBeatUpdate is then read
		// back from the table because that update changes the row's modification time.
		if (System.currentTimeMillis() - lastCheckExpiryTime > 10L * 24 * 60 * 60 * 1000) {
			FssUtils.ensureMinimalTenDaysExpiryTime(dataSource, fssDescriptor);
			lastHeartBeatUpdate = fssStatusTable.getLocalModificationTime(fssDescriptor);
			lastCheckExpiryTime = System.currentTimeMillis();
		}
		// doHeartbeatWhenNeeded returns the heartbeat time to keep, which the next heartbeat and
		// status updates compare against.
		lastHeartBeatUpdate = FssUtils.doHeartbeatWhenNeeded(fssStatusTable, fssDescriptor, status, lastHeartBeatUpdate);
	}

	private void touchRunningFile() throws Exception {
		assert Thread.currentThread() == mainThread;
		if (fssRunningFileModificationTime == 0) {
			return;
		}

		// Touches at most every 3 seconds (100 ms in unit tests). Example: last touch at t, a call
		// at t + 2 s does nothing, at t + 5 s touches, at t + 250 s throws because more than 240
		// seconds passed.
		long runningFileIntervalMillis = SystemUtils.isUnitTestRunning() ? 100 : 3000;
		if (System.currentTimeMillis() - fssRunningFileModificationTime < runningFileIntervalMillis) {
			return;
		}

		boolean success = false;
		try {
			if (System.currentTimeMillis() - fssRunningFileModificationTime > 240000) {
				throw new Exception("touchRunningFile should be called at least every 4 minutes.  Forecasting shell was probably suspended by OS");
			}
			// The file must still have exactly the time this shell wrote last; a missing or
			// foreign-modified file is an error.
			long actualModificationTime = fssRunningFile.lastModified();
			if (actualModificationTime == 0) {
				throw new Exception(fssRunningFile + " is deleted by another process, this is not allowed");
			}
			if (actualModificationTime != fssRunningFileModificationTime) {
				throw new Exception(fssRunningFile + " is modified by another process, this is not allowed");
			}

			FileUtils.touchFile(fssRunningFile);
			fssRunningFileModificationTime = fssRunningFile.lastModified();
			if (fssRunningFileModificationTime == actualModificationTime) {
				throw new Exception("Failed to touch " + fssRunningFile);
			}
			success = true;
		} finally {
			// Any failure sets the baseline to zero, which turns further touching off, and the
			// exception still propagates.
			if (!success) {
				fssRunningFileModificationTime = 0;
			}
		}
	}

	private void updateStatusCallback(FssStatus status, long statusTransitionTime) {
		// Single place where the local status copy follows the database. A status change also
		// counts as a heartbeat, so the transition time becomes the heartbeat time.
		this.status = status;
		this.statusTransitionTime = statusTransitionTime;
		this.lastHeartBeatUpdate = statusTransitionTime; // Update status also updates the heartbeat timestamp
	}

	private boolean tryUpdateStatus(FssStatus newStatus) throws Exception {
		assert Thread.currentThread() == mainThread;
		touchRunningFile();
		// The database update is conditional on the transition and heartbeat times this shell last
		// saw, so a command written meanwhile makes it fail. The result is whether the local
		// status now equals the wanted one.
		FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeatUpdate, status, newStatus, this::updateStatusCallback);
		return status == newStatus;
	}

	private void updateStatus(FssStatus newStatus) throws Exception {
		assert Thread.currentThread() == mainThread;
		// Only for transitions this shell alone drives. It is a no-op when the status is unchanged
		// and is expected to succeed otherwise.
		assert !status.isReady();
		assert !newStatus.isCommand();

		if (status == newStatus) {
			return;
		}
		touchRunningFile();
		FssUtils.tryUpdateStatus(fssStatusTable, fssDescriptor, statusTransitionTime, lastHeartBeatUpdate, status, newStatus, this::updateStatusCallback);
		assert status == newStatus;
	}

	private void forceUpdateStatus(FssStatus newStatus) throws Exception {
		assert Thread.currentThread() == mainThread;
		// Writes without the conditional check, for exit and error paths where the status must
		// change whatever was there.
		FssUtils.forceUpdateStatus(fssStatusTable, fssDescriptor, newStatus, this::updateStatusCallback);
	}

	private boolean isBuildOrConfigChanged() throws Exception {
		if (isConfigChanged()) {
			return true;
		}
		return isBaseBuildChanged();
	}

	private boolean isConfigChanged() throws Exception {
		// True when the active config revision differs from the latest revision in the database.
		return !TextUtils.equals(dataStore.getConfig().getActiveRevisionId(), configRevisionSetsTable.getLatestRevision());
	}

	private boolean isBaseBuildChanged() throws Exception {
		assert SystemUtils.isPatched();
		BaseBuild[] availableBuilds = baseBuildFileSetsTable.getAvailableBuilds();
		// The build list is cached, so a new list is reported as changed at most once; a later
		// call with the same list returns false.
		if (Arrays.equals(this.availableBuilds, availableBuilds)) {
			return false;
		}
		this.availableBuilds = availableBuilds;
		BaseBuild bestBuild = BaseBuildUtils.getBestBuild(SystemUtils.getPatchManifest(), localBaseBuildRepositoryDir, this.availableBuilds, true);
		if (bestBuild == null) {
			return false; // There is no full or patch build that is compatible with the current patch
		} else if (SystemUtils.isUnitTestRunning()) {
			return false;
		} else if (!SystemUtils.isReleaseMode(ForecastingShell.class)) {
			return false;
		}
		XManifest xManifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));
		assert xManifest != null;
		String runningBuild = BaseBuildUtils.getBuildName(xManifest);
		// In release mode outside tests, a change means the best build for the current patch
		// manifest has a different name than the running build.
		return !runningBuild.equals(bestBuild.getName());
	}

	private void ensureLauncherAlive() throws Exception {
		// A null or dead launcher releases slots, deletes the awake file on exit, forces the
		// status and exits.
		if (launcherProcessHandle != null && launcherProcessHandle.isAlive()) {
			return;
		}

		releaseSlotsOnExit = true;
		deleteAwakeFileOnExit = true;
		forceUpdateStatus(FssStatus.LAUNCHER_KILLED_OR_RESTARTED);
		throw new ExitInterruption();
	}

	private void updateResourcesTable() throws Exception {
		FssHostResources hostResources = FssUtils.getHostResources(homeDir);
		// Memory requirement is the heap in use after the last GC; slot figures come from the
		// shared host slot bookkeeping.
		long memoryRequirement = MemoryManager.getUsedMemoryAfterLastGC();
		double instanceCount = 4;
		int slotCount = slots.getClaimedCount(fssEnv);
		int availableSlotCount = slots.getAvailableSlots(fssEnv);
		fssResourcesTable.updateResources(new FssResources(fssDescriptor, slotCount, availableSlotCount, memoryRequirement, instanceCount, hostResources));
	}

	public void dispose() {
		// getAndSet makes only the first caller run the cleanup, whether the main thread or the
		// shutdown hook.
		if (disposed.getAndSet(true)) {
			// prevent double invocation in case shutdown hook times out and stop is invoked
			return;
		}

		ExceptionUtils.dispose(logFileSnapshotUploader);
		if (dataStore != null) {
			// The data store is closed in a helper thread with heartbeats during the close;
			// failures there are only logged so the rest of the cleanup still runs.
			ExceptionUtils.logOnError(() -> ThreadUtils.runInNewThreadAndWait("Close datastore", () -> ExceptionUtils.close(dataStore), progress -> {
				try {
					doHeartbeat();
				} catch (Exception e) {
					log.error(e.getMessage());
				}
			}));
		}
		if (logEntriesTableLogAppender != null) { // Can be missing on missing central db
			ExceptionUtils.close(logEntriesTableLogAppender::dispose);
			LogUtils.removeAppender(logEntriesTableLogAppender);
		}
		ExceptionUtils.close(dataSource);

		if (SystemUtils.isReleaseMode(getClass())) {
			TempDirFactory.shutdown();
		}
		ObjectArrayUtils.forEach(fssWakeUpMonitors, ExceptionUtils::dispose);
		// The temp dir is cleaned only if it is still this shell's session directory.
		if (SystemUtils.isReleaseMode(getClass()) && !SystemUtils.isUnitTestRunning() && SystemUtils.getTempDir().equals(tempDir)) {
			TempDirUtils.cleanTempDir(SystemUtils.getTempDir());
		}
	}

	private static void launchNewInstance(File regionHomeDir, RestartInterruption interruption) throws Exception {
		boolean validate = true;
		File fewsExecutable = BaseBuildUtils.getFewsExecutable(interruption.getBinDir(), validate);
		File patch = interruption.getPatch();
		assert patch == null || patch.exists();
		File binDir = interruption.getBinDir();
		LinkedHashMap<String, String> properties = new LinkedHashMap<>();
		try {
			// The MC and shell ids are passed on when their files can be read; a read failure just
			// leaves them out.
			CollectionUtils.extend(properties, "mc.id", FileUtils.readText(FssFileUtils.getMcIdFile(regionHomeDir)));
			CollectionUtils.extend(properties, "fss.id", FileUtils.readText(FssFileUtils.getFssIdFile(regionHomeDir)));
		} catch (Exception e) {
		}
		CollectionUtils.extend(properties, "boot.build", BaseBuildUtils.getBuildName(BaseBuildUtils.getBootBinDir()));
		if (patch == null) {
			log.info("Restart with unpatched boot build %s", BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
		} else {
			XManifest xManifest = SystemUtils.getManifest(patch);
			if (xManifest != null) {
				CollectionUtils.extend(properties, "patch.build", BaseBuildUtils.getBuildName(xManifest));
			}
			// With a patch, configRevision and otherRootConfigFileNames must already be set,
			// either by downloadRootConfig or by the previous launch.
			String configRevision = System.getProperty("configRevision");
			assert configRevision != null;
			CollectionUtils.extend(properties, "configRevision", configRevision);
			String otherRootConfigFileNames = System.getProperty("otherRootConfigFileNames");
			assert otherRootConfigFileNames != null;
			CollectionUtils.extend(properties, "otherRootConfigFileNames", otherRootConfigFileNames);
			if (interruption.getBinDir().equals(BaseBuildUtils.getBootBinDir()) ) {
				log.info("Restart with patch %s, base build %s #%s", xManifest, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()));
			} else {
				log.info("Restart with patch %s, base build %s #%s, boot build %s #%s", xManifest, interruption.getBinDir(), BaseBuildUtils.getBaseBuildNumber(interruption.getBinDir()), BaseBuildUtils.getBootBinDir(), BaseBuildUtils.getBaseBuildNumber(BaseBuildUtils.getBootBinDir()));
			}
		}
		// A command saved by runTaskRunWithMonitoring before the restart is passed on so the next
		// instance runs it first.
		String pendingCommand = SystemUtils.getProperty("pending.command");
		if (pendingCommand != null) {
			CollectionUtils.extend(properties, "pending.command", pendingCommand);
		}

		String[] arguments = BaseBuildUtils.getArguments(binDir, fewsExecutable, regionHomeDir, patch, null, null, ForecastingShell.class, interruption.getVmOptions(), null, properties);
		// Outside release mode, or in unit tests, the new shell runs main in a new thread and
		// thread group inside this JVM, with the arguments turned into system properties.
		if (!SystemUtils.isReleaseMode(ForecastingShell.class) || SystemUtils.isUnitTestRunning()) {
			ThreadGroup threadGroup = new ThreadGroup("patched");
			SystemUtils.setUnitTestSystemProperties(threadGroup, arguments);
			String threadName = (patch == null ? "_fss_restarted " : "_fss_patched ") + regionHomeDir;
			new Thread(threadGroup, () -> {
				try {
					ForecastingShell.main(Clasz.strings.emptyArray());
				} catch (Interruption ignored) {
				} catch (Throwable e) {
					log.catching(e);
				}
			}, threadName).start();
		} else {
			if (SystemUtils.IS_LINUX && !fewsExecutable.canExecute()) {
				fewsExecutable.setExecutable(true);
			}
			// In release mode logging is shut down before the new process starts; start's finally
			// then exits this JVM.
			LogManager.shutdown(); // logging is continued in new instance
			File workDir = FileUtils.ensureDirExists(new File(regionHomeDir, "temp/session"));
			SystemUtils.exec(fewsExecutable, arguments, null, workDir, false);
		}
	}
}
