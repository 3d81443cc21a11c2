/*
 * Static holder for the application's process-wide state that brings the system up and tears it
 * down again. init runs a fixed sequence: it scans the region directory's root config files, reads
 * the client config, picks the client type and synch profile, opens the local and/or server data
 * source, downloads configuration through a Synchronizer when a profile is active, and then builds
 * the DataStore. Later steps read the static fields that earlier steps filled, so their order
 * inside init matters. shutdown undoes this once per init: it terminates the root task run, closes
 * the store, log appender and data sources, saves user settings, cleans temp dirs and releases
 * lock files. ensureSingleInstance separately locks the region directory and can pass startup
 * commands to an instance that is already running.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence;
import nl.ixvodex.fews.castor.ServerConnectionGroup;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType;
import nl.ixvodex.fews.castor.types.ClientTypeSimpleType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ConfigRevisionSetsTable;
import nl.ixvodex.fews.common.config.FewsSchemaLocations;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.Channel;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.EmbeddedDatabase201702UpgradeUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.FewsBinDirValidator;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.ExplorerRmi;
import nl.ixvodex.fews.gui.explorer.ExplorerRmiService;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.AutoExportedModuleDataSets;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobGzAndSegmentsConverter;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LockFile;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.NullFunctions;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;

/**
 * Controls the lifecycle of the fews system.
 */
public final class FewsInstance {
    private static final Logger log = LogManager.getLogger();

	/**
	 * Computed once at class load: the bundled splash image resource is opened and its content
	 * length is compared with a fixed byte count, and any other length makes this true. In init it
	 * switches off bin dir validation in release mode.
	 */
	public static final boolean DEMO_VERSION = ExceptionUtils.uncheck(() -> {
		URL resource = FewsInstance.class.getResource("/nl/ixvodex/fews/gui/explorer/images/fews-splash.jpg");
		assert resource != null;
		return resource.openConnection().getContentLength() != 44433;
	});
	/**
	 * Pool size for the server data source; each local embedded source is built with this plus 6,
	 * so 10 connections.
	 */
	private static final int DB_CONNECTION_COUNT = 4;

	/**
	 * Captured when the class loads, so it keeps the JVM's starting zone even if the default zone
	 * is changed later.
	 */
	public static final TimeZone INITIAL_TIME_ZONE = TimeZone.getDefault();
	public static final File START_UP_DIR = FileUtils.getCurrentDir();

	/**
	 * Set by init from the region directory's name, or from its parent's name when the directory
	 * name has 64 characters.
	 */
	private static String name = null;
	private static File regionDir = null;
	private static File cacheDir = null;
	private static File indexDir = null;

	/**
	 * Top-level files of the region directory, or of the subset named by the client config; null
	 * until the first scan, and getRootConfigFile scans on demand.
	 */
	private static File[] rootConfigFiles = null;

	private static File localDataStoreDir = null;
	/**
	 * Lock on the region's "running" file, taken in ensureSingleInstance and released by
	 * disposeRunningFile.
	 */
	private static LockFile runningFile = null;
	/**
	 * Created only when the session.temp.dirs property is set; shutdown checks that same property
	 * before touching it.
	 */
	private static LockFile tempDirRunningFile = null;

	/**
	 * Either the local embedded source itself or a server source built around it; the code detects
	 * the case with dataSource.getLocal() == dataSource.
	 */
	private static ExtendedDataSource dataSource = null;
    /**
     * Set when the remote connection fails but a local database from an earlier session exists, so
     * autoExportModuleDataSets does not try to read the remote table.
     */
    private static boolean skipExportingModuleDataSets=false;
	/**
	 * Result of the last schema update; it forces a one-day deleted-row window, adoption of the
	 * central row id generation and a full configuration download.
	 */
	private static boolean newLocalDatabaseCreated = false;
	/**
	 * Long.MIN_VALUE when the database is new, when the LastDatabaseConnection table is empty, or
	 * when the last session left no end time.
	 */
	private static long dataStoreLastCloseTme = Long.MIN_VALUE;
	private static long openLocalDatabaseTimeSpend = 0;
	private static long updateSchemaTimeSpend = 0;
	private static boolean deleteDataStoreOnExit = false;
	/**
	 * NONE means no synchronization; initProfile chooses a profile and init then widens its
	 * maximum age for deleted rows.
	 */
	private static SynchProfile profile = SynchProfile.NONE;
	/**
	 * Becomes true as soon as any connection lists a synch profile id, whether or not that
	 * connection's profiles are the ones selected.
	 */
	private static boolean anyConnectionWithSynchronization = false;
	/**
	 * The synchronizer, deleted-row set and data store are volatile because the JVM shutdown hook
	 * thread also reads them through shutdown.
	 */
	private static volatile Synchronizer synchronizer = null;
	private static volatile RowIdSet deletedRows = null;
	private static volatile DataStore dataStore = null;

	/**
	 * Becomes true only as the last step of init, so an exception anywhere in startup leaves it
	 * false.
	 */
	private static boolean initialized = false;

	private static Level currentLogLevel = null;
	private static FewsEnvironment environment = null;
	private static ExplorerPluginLauncher explorerPluginLauncher = null;
	private static String rootDecoratedTaskRunId = null;
	/**
	 * Each thread lazily gets its own ThreadInfo; removeCurrentTheadInfo discards it so the next
	 * get creates a fresh one.
	 */
	private static final ThreadLocal<ThreadInfo> THREAD_INFO_THREAD_LOCAL = ThreadLocal.withInitial(ThreadInfo::new);

	private static CachedShapesResourceFactory cachedShapesResourceFactory = null;
	private static Displays displays = null;

	private static boolean headless = false;
	private static ClientType clientType = null;
	private static boolean waterCoachClient = false;
	private static boolean waterCoachReinitialization = false;

	private static boolean configMan = false;

	/**
	 * When set, the next shutdown call hands control to this listener once and clears it instead
	 * of shutting down.
	 */
	private static volatile Listener<FewsInstance> shutdownListener = null;
	/**
	 * Reset by init and set by the first real shutdown; several delete and switch methods assert
	 * it so they run only after the store is closed.
	 */
	private static volatile boolean shutdownExecuted = false;
	/**
	 * Keeps only the last error seen during shutdown, because later failures overwrite earlier
	 * ones.
	 */
	private static Throwable shutdownException = null;
	/**
	 * NONE when the region has no clientConfig.xml; otherwise used as the context for
	 * configuration errors.
	 */
	private static ConfigFile clientConfigFile = ConfigFile.NONE;
	private static ClientConfigComplexType clientComplexType = null;
	private static AheadClassLoader aheadClassLoader = null;
	private static long acquireRegionHomeLockNanos = 0;
	/**
	 * Stays empty until autoExportModuleDataSets succeeds.
	 */
	private static String[] autoExportedModuleDataSetNames = Clasz.strings.emptyArray();
	/**
	 * Set only for ClientType.OC when the client config's other root config files contain no .jar;
	 * null otherwise.
	 */
	private static File cmPatch = null;

	/**
	 * Also resets the console and releases the running lock files.
	 */
	public static void shutdown() {
		shutdown(true);
	}

	/**
	 * Order matters: the task run is marked and the store closed while the database is still open,
	 * the database log appender goes before its data source closes, and lock files are released
	 * near the end.
	 */
	public static void shutdown(boolean resetConsole) {
		// The volatile field is read once into a local so that the null check and the call use the
		// same listener.
		Listener<FewsInstance> shutDownListener = shutdownListener;
		if (shutDownListener != null) {
			shutdownListener = null;
			shutDownListener.performed(null);
			return;
		}
		// Makes repeated calls harmless, for example an explicit shutdown followed by the JVM
		// shutdown hook.
		if (shutdownExecuted) return;
		shutdownExecuted = true;
		if (aheadClassLoader != null) aheadClassLoader.shutdown();
		if (synchronizer != null) synchronizer.dispose();

		// close data store and release data store file
		if (dataStore != null && dataStore.isOpen()) {
			// Ensure deletion of file user
			log.debug("FewsInstance.Shutdown: Ensuring deletion of file user");
			// Only the root task run is handled: if it is still RUNNING in this partition it is
			// marked TERMINATED, and a failure is ignored so the store still gets closed.
			String rootDecoratedTaskRunId = FewsInstance.rootDecoratedTaskRunId;
			if (rootDecoratedTaskRunId != null) {
				TaskRunDescriptor run = dataStore.getRuns().getTaskRunDescriptors().get(TaskRunIdDecorationUtils.getTaskRunId(rootDecoratedTaskRunId));
				if (run != null) {
					TaskRunStatus status = run.getStatus(FssPartitionedRun.getPartition());
					if (status == TaskRunStatus.RUNNING) {
						try {
							run.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
						} catch (DataStoreException ignore) {
						}
					}
				}
			}
			log.debug("FewsInstance.Shutdown: Close without Closing database connection");
			try {
				// Close errors are logged and recorded in shutdownException instead of being
				// rethrown, so the remaining shutdown steps still run.
				dataStore.close();
			} catch (Exception e) {
				log.error(e);
				shutdownException = e;
			}
		}

		log.debug("FewsInstance.Shutdown: shutdown TempDirFactory");
		TempDirFactory.shutdown();

		// Indirectly use log after this point!
		log.debug("FewsInstance.Shutdown: Closing log");
		// The database log appender writes through a LogEntriesTable on dataSource, so it is
		// removed before that source closes; from here on, debug progress goes straight to
		// System.out.
		disposeAndRemoveLogEntriesTableAppender();
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Closing log finished");
			System.out.flush();
		}

		if (log.isDebugEnabled()) {
			System.out.println("FewsInstance.Shutdown: Saving user settings");
			System.out.flush();
		}
		// Settings are saved only when they were initialized, a data source exists and saving is
		// allowed; a failure is logged and shutdown continues.
		if (UserSettings.isInitialized() && dataSource != null && UserSettings.isSaveAllowed())
			try {
				UserSettings.saveAndUploadUserSettingsIfNeeded(dataSource);
			} catch (Exception e) {
				log.error("Unable to store user settings. %s", e);
			}

		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Saving user settings finished");
			System.out.println("FewsInstance.Shutdown: Update last database connection end time");
			System.out.flush();
		}
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Update last database connection end time finished");
			System.out.println("FewsInstance.Shutdown: Closing data source");
			System.out.flush();
		}
		// With a server source both it and its local source are closed; in the stand-alone case
		// getLocal() returns the same object, so it is closed just once.
		if (dataSource != null) {
			closeDataSource(dataSource);
			if (dataSource.getLocal() != dataSource) closeDataSource(dataSource.getLocal());
		}

		FirebirdExtendedDataSource.shutdown();

		// deleteDataStoreOnExit is set when the central and local row id generations differ, and
		// the files can only be removed after their source has been closed above.
		if (deleteDataStoreOnExit) deleteDataStore();

		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + " FewsInstance.shutdown: Closing data source finished");
			System.out.println("FewsInstance.Shutdown: Disposing dataStoreLockFile");
			System.out.flush();
		}

		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Disposing dataStoreLockFile finished");
			System.out.println("FewsInstance.Shutdown: Finished shutdown hook. ");
			System.out.flush();
		}

		// When class list dumping is enabled, the build text for the loaded classes is written to
		// explorer.lst.build in the cache dir, and errors are only logged.
		if (BaseBuildUtils.isDumpClassListEnabled())
			ExceptionUtils.logOnError(() -> FileUtils.writeText(
				new File(cacheDir, "explorer.lst.build"),
				BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar())
			));

		File tempDir = SystemUtils.getTempDir();
		// Cleans the session temp directory first, so the empty-directory check below can succeed.
		TempDirUtils.cleanTempDir(tempDir, true);

		// With per-session temp dirs, the temp dir is deleted only when it is empty; if it still
		// exists afterwards, its fews.running file is recreated and its modification time set to
		// the DateUtils.YEAR2000 constant.
		if (SystemUtils.getProperty("session.temp.dirs") != null) {
			try {
				File[] files = tempDir.listFiles();
				if (files != null && files.length == 0) FileUtils.delete(tempDir);
			} catch (Exception e) {
				log.debug(e.getMessage());
			} finally {
				if (tempDir.exists()) {
					try {
						FileUtils.createFileIfAbsent(tempDirRunningFile.getFile());
						FileUtils.setLastModified(tempDirRunningFile.getFile(), DateUtils.YEAR2000);
					} catch (Exception e) {
						log.debug(e.getMessage());
					}
				}
			}
		}

		// With resetConsole false the region and temp lock files are kept; only a resetting
		// shutdown releases them.
		if (resetConsole) {
            LogUtils.initConsole();
            disposeRunningFile();
        }

		// The region directory is deleted only when the deleteRegionHomeOnExit system property is
		// "true" (case-insensitive); it is emptied first and a delete error is only logged.
		if ("true".equalsIgnoreCase(System.getProperty("deleteRegionHomeOnExit"))) {
			TempDirUtils.cleanTempDir(regionDir, true);
			try {
				FileUtils.delete(regionDir);
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
    }

	/**
	 * The count of still-open connections is read before closing and stored as an error when it is
	 * not zero. For embedded sources the connection end time is written, which
	 * checkDatabaseDisconnectedLastTimeGracefully reads on the next start. Each failure is
	 * recorded, and the close is still attempted.
	 */
	private static void closeDataSource(ExtendedDataSource s) {
		if (s.getOpenConnectionCount() != 0)
			shutdownException = new FewsException(s.getOpenConnectionCount() + " database connections not closed, see log file for more details");
        try {
            if (s.isEmbedded()) FewsSqlUtils.updateLastDatabaseConnectionEndTime(s);
		} catch (Exception e) {
			log.error(e);
			shutdownException = e;
        }
		try {
			s.close();
		} catch (Exception e) {
			log.error(e);
			shutdownException = e;
        }
	}

	/**
	 * Disposes both lock files; dispose goes through ExceptionUtils, so a lock that was never
	 * created is passed in as null.
	 */
	public static void disposeRunningFile() {
		ExceptionUtils.dispose(runningFile);
		ExceptionUtils.dispose(tempDirRunningFile);
	}

	/**
	 * Only static members exist; the class is never instantiated.
	 */
	private FewsInstance() {
	}

	public static void setLauncher(ExplorerPluginLauncher explorerPluginLauncher) {
		FewsInstance.explorerPluginLauncher = explorerPluginLauncher;
	}

	@Deprecated public static ExplorerPluginLauncher getLauncher() {
		return explorerPluginLauncher;
	}

    @Deprecated public static void setEnvironment(FewsEnvironment environment) {
        FewsInstance.environment = environment;
    }

	@Deprecated public static FewsEnvironment getEnvironment() {
		return environment;
	}

	public static void setDockingDisplays(Displays displays) {
		FewsInstance.displays = displays;
	}

	public static Displays getDockingDisplays() {
		return displays;
	}

	/**
	 * Runs the full init as a headless stand-alone client: not a config manager, no profile
	 * function, no startup commands, no password (so the local database becomes the data source)
	 * and no config revision.
	 */
	public static void initForUnitTest(File regionDir) throws Exception {
		init(regionDir, true, false, null, Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
	}

	/**
	 * Call order inside matters: root config files are scanned before any lookup, global
	 * properties are read before the settings that depend on them, the client type is set before
	 * the local data source is opened, and the data source is ready before logging to the
	 * database, synchronization and DataStore creation. startupCommands is accepted but not used
	 * here.
	 */
	public static void init(File regionDir, boolean headless, boolean configMan, Function<SynchProfileComplexType[], SynchProfile, Exception> profileFunction, String[] startupCommands, UrlUserPassword password, String configRevision) throws Exception {
		// The manifest jar is set only when none is set yet, and the patch jar wins over the jar
		// in the loaded bin dir.
		if (App.getManifestJarFile() == null)
			App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));

		if (SystemUtils.getProperty("session.temp.dirs") != null) {
			tempDirRunningFile = new LockFile(new File(SystemUtils.getTempDir(), "fews.running"), null, false);
		}

		// FastLayout receives a supplier, so getInfo is evaluated when a log line is formatted,
		// not now.
		FastLayout.setApplicationInfo(FewsInstance::getInfo);

		FewsInstance.configMan = configMan;
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");

		// On Linux, SecureRandom is pointed at /dev/./urandom as its entropy source.
		if (SystemUtils.IS_LINUX) System.setProperty("java.security.egd", "file:/dev/./urandom");

		// Fails early, before any region state is set, when the Java version string does not start
		// with "11".
		checkJavaVersion();

		// headless
		FewsInstance.headless = headless;

		// Region home directory
		FewsInstance.regionDir = regionDir;
		// Reset so that a process that runs init again after a shutdown can shut down again.
		shutdownExecuted = false;
        name = FewsInstance.regionDir.getName();

		// For example, a region dir ".../MyRegion/<64-character name>" gives the name "MyRegion".
		if (name.length() == 64) { // platform release dir
			name = regionDir.getParentFile().getName();
		}

		// Must come before getRootConfigFile is used below; a later getRootConfigFile call would
		// otherwise trigger its own scan.
		scanRootConfigFiles();

		// set some globals
		System.setProperty("derby.system.home", FewsInstance.regionDir.getAbsolutePath());

		if (ExplorerRmiService.getErrorMessage() != null)
			log.error("RMI service could not be started " + ExplorerRmiService.getErrorMessage());

		log.debug("bin dir: %s", BaseBuildUtils.getLoadedBinDir());
		log.debug("region dir: %s", FewsInstance.regionDir);

		// Global properties are read before the shapes cache, schema locations and local format
		// lookups, which all query GlobalProperties.
		initGlobalProperties();
		Log4jToLogEntryConverter.initDefaultExpiryTimes();

		// The cache and index dirs are created up front; the cbin cleanup methods and DataStore
		// both use them.
		cacheDir = new File(FewsInstance.regionDir, "temp/cache");
		FileUtils.ensureDirExists(cacheDir);

		indexDir = new File(FewsInstance.regionDir, "temp/index");
		FileUtils.ensureDirExists(indexDir);

		// Before any connection to firebird
		SystemUtils.load(FirebirdExtendedDataSource.class);

		// The lookup ignores case, so "ClientConfig.XML" is found as well.
		File rootConfigFile = getRootConfigFile("clientConfig.xml");
		clientConfigFile = rootConfigFile == null ? ConfigFile.NONE : FileUtils.toConfigFile(rootConfigFile);
		// A config manager must not find a client config in its region directory, so one that is
		// present is a configuration error.
		if (clientConfigFile != ConfigFile.NONE && configMan) {
			throw clientConfigFile.error("Do not share the same region home between an OC and a CM. " +
					"Client config file unexpected");
		}
		if (rootConfigFile == null) {
			clientComplexType = null;
		} else {
			// Environment variables are copied, and REGION_HOME is added only when the environment
			// lacks it, so the XML reader adapter can resolve it while the client config is
			// unmarshalled.
			Map<String, String> env = new HashMap<>(SystemUtils.getenv());
			env.putIfAbsent("REGION_HOME", regionDir.getPath());
			clientComplexType = CastorUtils.unmarshal(rootConfigFile, ClientConfigComplexType.class,
				new ResolveEnvXMLReaderAdapter(env));
		}

		ClientConfigUtils.initEventLogAppender(clientComplexType);		// "facade" for event log must be installed early
		LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());

        // Bin dir validation runs only in release mode and is skipped when DEMO_VERSION is true.
        if (SystemUtils.isReleaseMode(FewsInstance.class) && !DEMO_VERSION)
            new FewsBinDirValidator().validate();

        // Unit tests register no hook; in a normal run the JVM runs it on exit, including the
        // System.exit calls in this class, and it first marks the process as exiting.
        if (!SystemUtils.isUnitTestRunning()) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                SystemUtils.markExiting();
                shutdown();
            }, "_Shutdown Hook"));
        }

		// Castor settings are changed only after the client config has already been unmarshalled
		// above, so they apply to later unmarshalling.
		initCastor();

		// The locale flag is true only for client type VALUE_3, which initClientType maps to
		// ClientType.CF.
		MessageResourceBundle.initLocale(clientComplexType != null && clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_3);

		// Runs before initClientType because it sets anyConnectionWithSynchronization, which the
		// checks below and initLocalDataSource read.
		initProfile(profileFunction, clientComplexType, password);

		// Ahead class loading
		File startupCacheFile = new File(cacheDir, "startup.cls");
		// Ahead class loading is used only when a startup.cls cache exists and this is not a
		// config manager; it is stopped in shutdown or in shutdownAheadClassLoader.
		if (startupCacheFile.exists() && !configMan) aheadClassLoader = new AheadClassLoader(startupCacheFile);

		initCachedShapesResourceFactory();

		initSchemaLocations();

		// Obsolete JMS configuration is only logged and does not stop startup.
		if (RootConfigUtils.containsObsoleteJMS(clientComplexType)) log.error("Config.Error: Please remove JMS configuration from client config xml");

		initClientType(clientComplexType, password);
		// A config manager is refused when the client type is stand-alone, and a local data store
		// format is accepted only for stand-alone clients or for clients whose connections use
		// synchronization.
		if (clientType.isStandAlone() && configMan) throw ConfigFile.NONE.error("Config manager not supported in SA mode since 2017.02");
		if (!clientType.isStandAlone() && !anyConnectionWithSynchronization && clientComplexType != null && clientComplexType.getLocalDataStoreFormat() != null)
			throw clientConfigFile.error("LocalDataStore format is only supported for SA and OC with synchronization");

		// SSL
		TrustStoreHandler.init(getRootConfigFile(".truststore"), getRootConfigFile(".keystore"));

		// init  data source
		ExtendedDataSource localDataSource = initLocalDataSource(clientComplexType, headless, configMan);
		// Any result that is not a Derby source, null included, disables System.exit from the bin
		// dir class loader.
		if (!(localDataSource instanceof DerbyExtendedDataSource))
			SystemUtils.disableSystemExitFromBinDirClassLoader();

		// Always create empty database when writing using synchronization
		if (profile != SynchProfile.NONE) {
			assert localDataSource != null;
			// A schema time of 0 or a regeneration time equal to DateUtils.YEAR2000 makes the
			// local file get deleted and reopened empty, after which the schema time is taken as
			// now.
			long localSchemaModificationTime = FewsSqlUtils.getSchemaModificationTime(localDataSource);
			if (localSchemaModificationTime == 0 || FewsSqlUtils.getGlobalRowIdRegenerationTime(localDataSource) == DateUtils.YEAR2000) {
				localDataSource.close();
				FileUtils.deleteIfExists(localDataSource.getFile());
				localDataSource = initLocalDataSource(clientComplexType, headless, configMan);
				assert localDataSource != null;
				localSchemaModificationTime = System.currentTimeMillis();
			}
			// A new database gets schema time 0 until initSynchronizerAndDownloadConfiguration
			// sets it to the current time after a complete download, so an interrupted download is
			// recreated by the check above on the next start.
			if (newLocalDatabaseCreated) FewsSqlUtils.setSchemaModificationTime(localDataSource, 0);
			// Example: a local schema modified 3 days ago gives 259200000 + 86400000 = 345600000
			// ms, so deleted rows up to four days old are kept.
			long ageDeletedRows = Math.max(0, System.currentTimeMillis() - localSchemaModificationTime) + 86400000L; // plus one day
			profile = profile.forNewMaxAgeDeletedRows(ageDeletedRows);
		}

		// Without a password the local source serves everything; with one, a server source is
		// created around the local source, which becomes read-only.
		if (password == UrlUserPassword.NONE) {
			assert localDataSource != null;
			dataSource = localDataSource;
		} else {
			dataSource = createServerDataSource(headless, ConfigFile.NONE, password, localDataSource);
		}

		// The connection test and the concurrent-client checks run only when there is no separate
		// server source or a new local database was created.
		if (dataSource.getLocal() == dataSource || newLocalDatabaseCreated) {
			// Starts as true so that any exception or cancel in the block closes the data source;
			// it is cleared just before the block ends normally.
			boolean dataSourceClosed = true;
			try {
                dataSource.testConnection();

				// Check nof OC windows
				if (clientType == ClientType.OC && !configMan) {
					TooManyOCsProtector tooManyOCsProtector = new TooManyOCsProtector(dataSource);
					tooManyOCsProtector.validateNumberOfConnectedOCs();
					// A non-null result is a message asking for confirmation; headless clients
					// only log it, and in the GUI any answer other than Yes cancels startup.
					String confirmationNeeded = tooManyOCsProtector.validateCurrentUserNotAlreadyConnected();
					if (confirmationNeeded != null) {
						if (headless) {
							log.warn(confirmationNeeded);
						} else {
							if (JOptionPane.showConfirmDialog(App.getMainWindow(), confirmationNeeded, "WARNING",
									JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                throw new CanceledByUserInterruption();
                            }
						}
					}
				}
				dataSourceClosed = false;
			} finally {
				if (dataSourceClosed) {
					dataSource.close();
                }
			}
		}

		// Runs after the connection test and before logging to the database, synchronization or
		// store creation.
		waitWhileMaintenanceMode();

		// Database logging and FSS local database
		initLogEntriesTableLogAppender(); // Before Synchronizer initialization
		// Configuration is downloaded into the local database before DataStore reads it in
		// initLocalDataStore.
		initSynchronizerAndDownloadConfiguration(configRevision);
		initLocalDataStore(clientComplexType, clientConfigFile, configMan, false, configRevision);
		// Needs the DataStore because it compares root config files with those held in the
		// configuration database.
		logErrorsForObsoleteRootConfigFiles();
		ClientConfigUtils.initProxyAutoConfigScript(clientComplexType, clientConfigFile);
        SystemUtils.forceTimeHighResolution(); // should always be executed after initialization of dataSources to ensure time is synched with remote database(s) clock
		// True when any name in the client config's other root config files ends in .jar, ignoring
		// case; that prevents cmPatch from being set.
		boolean otherRootConfigFilesIncludeJar = clientComplexType != null &&
			clientComplexType.getOtherRootConfigFiles() != null &&
			ObjectArrayUtils.isTrueForAny(clientComplexType.getOtherRootConfigFiles().getName(),
				file -> TextUtils.endsWithIgnoreCase(file, ".jar"));
		cmPatch = clientType == ClientType.OC && !otherRootConfigFilesIncludeJar ? new File(regionDir, "patch.jar") : null;
        // Needs both dataSource and dataStore, so it runs after the store exists.
        autoExportModuleDataSets(clientComplexType);
        // Reached only when every step above finished without throwing.
        initialized = true;

        // Warn using RC version or beta
        if (SystemUtils.JAVA_VERSION.toLowerCase().contains("rc") || SystemUtils.JAVA_VERSION.toLowerCase().contains("beta"))
            log.warn("Java version " + SystemUtils.JAVA_VERSION + " is not meant to be used in a production environment");
    }

	/**
	 * The profile is reset to NONE first, so every early return leaves synchronization off.
	 * Passing NullFunctions.ALWAYS_NULL_FUNCTION returns before any connection is inspected, so
	 * anyConnectionWithSynchronization also stays false. Otherwise the function chooses among the
	 * profiles of the connection that matches the password label, and it is called only when at
	 * least one such profile exists.
	 */
	private static void initProfile(Function<SynchProfileComplexType[], SynchProfile, Exception> profileFunction, ClientConfigComplexType clientComplexType, UrlUserPassword password) throws Exception {
		profile = SynchProfile.NONE;
		if (profileFunction == NullFunctions.ALWAYS_NULL_FUNCTION) return;
		if (clientComplexType == null) return;
		ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
		if (connectionsChoice == null) return;
		ClientConnectionComplexType[] connections = connectionsChoice.getConnection();
		if (connections.length == 0) return;
		SynchProfileComplexType[] profiles = getActiveSynchProfileComplexTypes(clientComplexType, password, connections);
		if (profiles.length == 0) return;
		profile = profileFunction.apply(profiles);
	}

	/**
	 * Each connection that lists any synch profile id sets anyConnectionWithSynchronization. A
	 * connection without an id is named by its 1-based position, for example "3" for the third
	 * one, and only the connection whose id equals the password's label contributes profiles; the
	 * others are only validated.
	 */
	private static SynchProfileComplexType[] getActiveSynchProfileComplexTypes(ClientConfigComplexType clientComplexType, UrlUserPassword password, ClientConnectionComplexType[] connections) throws Exception {
		Map<String, SynchProfileComplexType> profileComplexTypeMap = getSynchProfileComplexTypeMap(clientComplexType);
		List<SynchProfileComplexType> profiles = new ArrayList<>();
		for (int i = 0; i < connections.length; i++) {
			ClientConnectionComplexType connection = connections[i];
			if (connection.getSynchProfileIdCount() == 0) continue;
			anyConnectionWithSynchronization = true;
			String connectionId = ObjectUtils.defaultIfNull(connection.getId(), Integer.toString(i + 1));
			boolean connectionWithCms = TextUtils.equals(connectionId, password.getLabel());
			collectOrValidateSynchProfileIds(profileComplexTypeMap, connectionId, connection.getSynchProfileId(), connectionWithCms, profiles);
		}
		return Clasz.get(SynchProfileComplexType.class).newArrayFrom(profiles);
	}

	/**
	 * A duplicate id in one connection is logged and skipped. An unknown id is logged, except that
	 * it throws for the selected connection when it is the last id and no valid profile was
	 * collected yet. Example: ids [A, B] with both unknown log A and throw on B; with A known, an
	 * unknown B is only logged.
	 */
	private static void collectOrValidateSynchProfileIds(Map<String, SynchProfileComplexType> profileComplexTypeMap, String connectionId, String[] synchProfileIds, boolean connectionWithCms, List<SynchProfileComplexType> profiles) throws Exception {
		Set<String> set = new HashSet<>();
		for (int i = 0; i < synchProfileIds.length; i++) {
			String synchProfileId = synchProfileIds[i];
			if (!set.add(synchProfileId)) {
				log.error("Config.Error: Sync profile id %s listed twice for %s\n%s", synchProfileId, connectionId, clientConfigFile);
				continue;
			}
			SynchProfileComplexType profile = profileComplexTypeMap.get(synchProfileId);
			if (profile != null) {
				if (connectionWithCms) profiles.add(profile);
			} else {
				String message = String.format("Unknown synch profile id %s defined for connection %s\n%s", synchProfileId, connectionId, clientConfigFile);
				// Last broken synch profile reference and no valid previously
				if (connectionWithCms && profiles.isEmpty() && i == synchProfileIds.length - 1)
					throw clientConfigFile.error(message);
				log.error("Config.Error:" + message);
			}
		}
	}

	/**
	 * Profiles are keyed by id; a duplicate id is reported as a configuration error instead of
	 * stopping startup.
	 */
	private static HashMap<String, SynchProfileComplexType> getSynchProfileComplexTypeMap(ClientConfigComplexType clientComplexType) {
		HashMap<String, SynchProfileComplexType> synchProfileComplexTypeMap = new HashMap<>();
		ObjectArrayUtils.forEach(clientComplexType.getSynchProfile(), profile -> {
			try {
				CollectionUtils.extend(synchProfileComplexTypeMap, profile.getId(), profile);
			} catch (DuplicateException e) {
				log.error("Duplicate synch profile id %s\n%s", profile.getId(), clientConfigFile);
			}
		});
		return synchProfileComplexTypeMap;
	}

	/**
	 * Does nothing without a client config. When a server source exists and configuration comes
	 * from the database, the module data set files are read directly from the remote table at the
	 * active revision. This is skipped after a failed remote connection, and otherwise the store's
	 * own files are used. A failed update is logged and leaves the earlier names in place.
	 */
	private static void autoExportModuleDataSets(ClientConfigComplexType clientComplexType) throws Exception {
        if (clientComplexType == null) return;

		ConfigFiles moduleDataSetFiles;
		if (dataSource.getLocal() != dataSource && dataStore.getConfig().isUsedFromDatabase()) {
            if (skipExportingModuleDataSets) return;
			ConfigTablesStorage storage = (ConfigTablesStorage) dataStore.getConfigStorage();
			moduleDataSetFiles = new ConfigFiles(storage.getModuleDataSetFilesStorage().toRemoteTable());
			moduleDataSetFiles.refresh(dataStore.getConfig().getActiveRevisionId());
		} else moduleDataSetFiles = dataStore.getConfig().getModuleDataSetFiles();

		AutoExportedModuleDataSets autoExportedModuleDataSets =
			new AutoExportedModuleDataSets(clientComplexType.getAutoExportModuleDataSet(),
				moduleDataSetFiles.getDefaults(), regionDir, clientConfigFile);

		try {
			autoExportedModuleDataSets.updateModuleDataSets();
			autoExportedModuleDataSetNames = autoExportedModuleDataSets.getModuleDataSetNames();
		} catch (Exception e) {
			log.error(e);
		}
	}

	public static String[] getAutoExportedModuleDataSetNames() {
		return autoExportedModuleDataSetNames;
	}

	public static File getCmPatch() {
		return cmPatch;
	}

	/**
	 * A prefix check: "11.0.2" passes and "17.0.1" is rejected.
	 */
	private static void checkJavaVersion() throws Exception {
        if (!SystemUtils.JAVA_VERSION.startsWith("11")) throw new FewsException("java " + SystemUtils.JAVA_VERSION + " is not supported, only java 11 is supported");
	}

	/**
	 * The "running" file in the region dir holds the lock. A restart carrying the oldPID property
	 * deletes the leftover file first. Before locking, an existing instance of the same user may
	 * be asked to take over, which ends this process. The file stores the RMI port (0 unless the
	 * build is patched) and the user display name, and failing to get the lock means the region is
	 * in use.
	 */
	public static void ensureSingleInstance(File regionDir, String[] startupCommands) throws Exception {
		File file = new File(regionDir, "running");

		// Delete lock file when re-starting due to upgrade
		if (System.getProperty("oldPID") != null) FileUtils.deleteIfExists(file);

		ElapsedTime et = ElapsedTime.start();
		tryRequestFocusExistingInstanceAndExit(file, startupCommands);

		int rmiPort = 0;
		if (SystemUtils.isPatched()) rmiPort = ExplorerRmiService.startListeningOnFreePort();

		try {
			runningFile = new LockFile(file, TextUtils.toString(rmiPort) + "\n" + SystemUtils.getUserDisplayName());
		} catch (IOException e) {
			throw new FewsException("FewsInstance.Startup: " + regionDir + " is in use by other FEWS instance\n" + e.getMessage());
		}
		// The recorded time also includes the attempt to reach an existing instance.
		acquireRegionHomeLockNanos = et.toNanos();
	}

	/**
	 * Returns quietly and lets startup continue when there is no file, when the first line is not
	 * a number, when the file names a different user, or when no RMI stub can be created.
	 * Otherwise the existing instance is focused, or given the startup commands, and this process
	 * exits with 0. Read or RMI IOExceptions are ignored, so acquiring the lock decides the
	 * outcome.
	 */
	private static void tryRequestFocusExistingInstanceAndExit(File runningFile, String[] startupCommands) {
		if (!runningFile.exists()) return; // no running instance fews
		try {
			// running FEWS - get info
			String[] lines = TextUtils.split(FileUtils.readText(runningFile), '\n');
			int otherPid = TextUtils.tryParseInt(lines[0], -1);
			if (otherPid == -1) return;
			if (lines.length > 1 && !lines[1].equals(SystemUtils.getUserDisplayName())) return;
            ExplorerRmi explorerRmi = ExplorerRmiService.createClientStub(runningFile.getParentFile(), otherPid);
            if (explorerRmi == null) return; // no running instance fews
            if (startupCommands.length == 0) explorerRmi.requestFocus();
            else explorerRmi.executeCommands(startupCommands);
            System.exit(0); // OK to exit
        } catch (IOException ignore) {
        }
    }

    /**
     * Runs only with a synch profile, so dataSource is then a server source around a separate
     * local one. Deleted rows processed in the last day are loaded for the upsert executor, and a
     * new database narrows the deleted-row window to one day. Any earlier synchronizer is disposed
     * because reopenDataStore calls this again.
     */
    private static void initSynchronizerAndDownloadConfiguration(String configRevision) throws Exception {
		if (profile == SynchProfile.NONE) return;
		ExtendedDataSource localDataSource = dataSource.getLocal();
		assert localDataSource != dataSource;

		assert clientType == ClientType.OC;

		deletedRows = new ProcessedDeletedRowsTable(localDataSource).readProcessedGlobalRowIdsSince(System.currentTimeMillis() - 86400000L); // last day
		UpsertExecutor upsertExecutor = new UpsertExecutor(localDataSource, deletedRows, true, true);
		if (newLocalDatabaseCreated) profile = profile.forNewMaxAgeDeletedRows(86400000L); // one day
		if (synchronizer != null) synchronizer.dispose();
		synchronizer = new Synchronizer(dataSource, profile, upsertExecutor, deletedRows);

		// True only for a database kept from an earlier session that finished at least one
		// configuration download (nonzero schema time).
		boolean localDatabaseExisted = !newLocalDatabaseCreated && FewsSqlUtils.getSchemaModificationTime(localDataSource) != 0;

		// Initialize synchronizer and database connections:
		log.info("Connect to remote database");
		try {
			dataSource.testConnection();
		} catch (SQLException e) {
			// With a usable local database the client keeps working offline, and the mc id is
			// copied by a listener that removes itself once a channel starts; without one the
			// connection error is rethrown.
			if (localDatabaseExisted) {
				// Connection failed but local database from previous sessions exists
                skipExportingModuleDataSets=true;
				log.info("Failed to connect to " + dataSource);
				Object listenerKey = new Object();
				synchronizer.addChannelStartedListener(listenerKey, channel -> {
					copyMcIdToLds();
					synchronizer.removeListeners(listenerKey);
				});
				return;
			}
			// No local database available and unable to create one
			throw e;
		}
		copyMcIdToLds();


		// Determine whether profile was changed and new local database was recreated
		if (!newLocalDatabaseCreated) {
			// A mismatch in row id generation between central and local databases is tolerated for
			// a database kept from an earlier session. Otherwise the store is flagged for deletion
			// at exit and a RestartInterruption carries the bin dir, patch jar and JVM options
			// needed to start again.
			long centralGeneration = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
			long lastSynchronizedGeneration = FewsSqlUtils.getGlobalRowIdRegenerationTime(localDataSource);
			if (centralGeneration != lastSynchronizedGeneration) {
				if (localDatabaseExisted) return;
				deleteDataStoreOnExit = true;
                throw new RestartInterruption(
                    BaseBuildUtils.getLoadedBinDir(),
                    SystemUtils.getPatchJar(),
                    RootConfigUtils.getJvmOptions(regionDir)
                );
			}
			// Check already downloaded configuration from previous session
			if (localDatabaseExisted) {
				// Download configuration only for the requested configuration revision
				if (configRevision == null || TextUtils.equals(configRevision, new ConfigRevisionSetsTable(localDataSource).getLatestRevision())) {
					log.debug("Configuration is already downloaded");
					return;
				}
			}
		}

		// A new local database takes over the central generation, so the comparison above matches
		// on the next start.
		if (newLocalDatabaseCreated)
			FewsSqlUtils.setGlobalRowIdRegenerationTime(localDataSource, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource));

		// Download (without forwarding local changes)
		synchronizer.setOnlySynchronizeConfiguration(true);
		// The semaphore starts with no permits, so the acquire below blocks until the
		// synch-finished listener releases one; it also serves as the listener key, so the finally
		// block removes all three listeners.
		Semaphore synchFinished = new Semaphore(0);
		synchronizer.addChannelStartedListener(synchFinished, c -> log.info("Download " + ((Channel) c).getFilter().getTable()));
		synchronizer.addChunkFinishedListener(synchFinished, c -> {
			Channel channel = (Channel) c;
			// The percentage uses long arithmetic: 2500 of 10000 target rows logs 100 * 2500 /
			// 10000 = 25%.
			log.info("Download " + channel.getFilter().getTable() + " " + (100L * channel.getProgressRows() / channel.getTargetRows()) + "%");
		});
		synchronizer.addSynchFinishedListener(synchFinished, s -> synchFinished.release());
		try {
			synchronizer.start();
			ThreadUtils.acquire(synchFinished);
		} finally {
			synchronizer.removeListeners(synchFinished);
		}

		log.info("Download configuration finished");
		// A nonzero schema time marks the download as complete; see the reset to 0 in init for new
		// databases.
		if (newLocalDatabaseCreated)
			FewsSqlUtils.setSchemaModificationTime(localDataSource, System.currentTimeMillis()); // indicate completed configuration download
		// Only after the configuration download do local changes get forwarded again.
		synchronizer.setOnlySynchronizeConfiguration(false);
    }

    /**
     * The mc id from the server source is copied into the local database, except when it is null
     * or "unknown". The local source is marked read-only when a server source is created, so the
     * connection is made writable for this write, and SQL errors are only logged.
     */
    private static void copyMcIdToLds() {
        try {
            String mcId = FewsSqlUtils.getMcId(dataSource);
            if (mcId == null) return;
            if (mcId.equals("unknown")) return;
            dataSource.getLocal().execute(c -> {
                ((DefaultExtendedConnection) c).makeWritableDespiteMarkedReadOnly();
                FewsSqlUtils.setMcId(c, mcId);
            });
        } catch (SQLException e) {
            log.error(e);
        }
    }

    private static void scanRootConfigFiles() throws Exception {
        // A depth of 1 keeps only regular files directly in the region dir, and any name starting
        // with "copy of" is skipped.
        rootConfigFiles = FileUtils.walkFileTree(regionDir, 1,
                (file, attrs) -> !attrs.isDirectory() && !file.getName().startsWith("copy of"));

		// reduce root config files to relevant ones
		String clientConfigName = System.getProperty("client.config.name");
		// When the client.config.name property is set, the list is reduced to that file plus the
		// root config names it lists, both compared case-insensitively; for example, a listed
		// "global.properties" keeps a file named "Global.Properties".
		if (clientConfigName == null) return;
        String clientConfigText = FileUtils.readText(new File(regionDir, clientConfigName));
        String[] names = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigText), clientConfigName);
		StringArrayUtils.toUpperCase(names);
		rootConfigFiles = Clasz.files.newArrayFromWhere(rootConfigFiles,
                file -> file.getName().equalsIgnoreCase(clientConfigName) || ObjectArrayUtils.contains(names, file.getName().toUpperCase()));
    }

	private static void initCastor() {
		// load geo data classes before castor uses them
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		SystemUtils.load(JrcPoint.class);
		SystemUtils.load(KnmiRadarPoint.class);

		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");

		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent",
				"true");

		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming",
				"mixed");
	}

    /**
     * Any existing database appender is replaced by one writing to a LogEntriesTable on the
     * current dataSource. Only when none was installed before are the rolling memory appender's
     * entries replayed, so log lines from before the database was available also reach the table
     * once.
     */
    private static void initLogEntriesTableLogAppender() {
		boolean alreadyInstalled = disposeAndRemoveLogEntriesTableAppender();
        LogEntriesTableLogAppender appender =
            new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), null, new Log4jToLogEntryConverter());
        LogUtils.addAppender(appender);

		// Populate with rolling memory appender when log is used before
		RollingMemoryAppender memoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
		if (!alreadyInstalled) ObjectArrayUtils.forEach(memoryAppender.toArray(), appender::append);
	}

	/**
	 * Returns whether an appender was found; an error in dispose is logged and the appender is
	 * still removed.
	 */
	private static boolean disposeAndRemoveLogEntriesTableAppender() {
		LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		if (appender == null) return false;
		ExceptionUtils.logOnError(appender::dispose);
		LogUtils.removeAppender(appender);
		return true;
	}

	/**
	 * The cold states dir falls back to ColdStates under the region dir, and it and the icons dir
	 * are passed as null when missing. The DataStore is refreshed to the requested revision and
	 * may be reopened on an OC config dir. A config manager stops before the archive hook is
	 * installed.
	 */
	private static void initLocalDataStore(ClientConfigComplexType clientConfigComplexType, ConfigFile clientConfigFile, boolean configMan, boolean checkOcConfigDirPermission, String configRevision) throws Exception {
		validateGBinFile();
		File configDir = getConfigDir(configMan, checkOcConfigDirPermission);

		File coldStatesDir = ClientConfigUtils.getColdStatesDir(clientConfigComplexType, clientConfigFile);
		if (coldStatesDir == null) coldStatesDir = new File(regionDir, "ColdStates");
		if (!coldStatesDir.exists()) coldStatesDir = null;

		File iconsDir = new File(regionDir, "Icons");
		if (!iconsDir.exists()) iconsDir = null;
		File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfigComplexType, clientConfigFile);

		// Create datastore
		ExternalTables externalTables = ExternalTables.get(clientConfigComplexType, clientConfigFile, clientType.getName(), clientType != ClientType.FS);
		dataStore = new DataStore(configDir, cacheDir, coldStatesDir, iconsDir, dataSource, externalTables,
			indexDir, ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType), warmStatesDir);
		dataStore.getConfig().refresh(configRevision);
		switchToOcConfigDirWhenApplicable();

		// Config manager without registering external data handler
		if (configMan) return;

		// Setup external data integration
		Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		// Only with a configured archive do time series blob reads go through the external data
		// hook built from the open archive factory.
		if (archive != Archive.NONE) {
			OpenArchiveExternalDataSourceFactory openArchiveExternalDataSourceFactory = new OpenArchiveExternalDataSourceFactory(dataStore);
			ExternalDataSourceHook externalDataSourceHook = new ExternalDataSourceHook(openArchiveExternalDataSourceFactory, archive.isSeamlessIntegrationIsOptional());
			dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(externalDataSourceHook);
		}
	}

	/**
	 * Runs only for embedded sources with upgrades enabled and a recorded grid bin file other than
	 * "*missing*". The header is validated in a loop: the user may enter another path or URL, and
	 * a failed update asks again. Cancelling the input asks whether to continue without grids, and
	 * answering anything but Yes throws CanceledByUserInterruption.
	 */
	private static void validateGBinFile() throws Exception {
        if (!dataSource.isEmbedded()) return;
        if ("true".equals(System.getProperty("database.upgrade.disabled"))) return;
        String gBinFile = TimeSeriesTable.getGridBinFile(dataSource);
        if (gBinFile == null) return;
        if (TextUtils.equals(gBinFile, "*missing*")) return;
		long gBinFileCreationTime = TimeSeriesTable.getGridBinFileCreationTime(dataSource);
		while (true) {
			try {
				TimeSeriesTable.validateGBinHeader(gBinFile, gBinFileCreationTime);
				break;
			} catch (Exception e) {
				gBinFile = JOptionPane.showInputDialog("Invalid GBIN file " + e.getMessage() + ", specify path or url to the correct one", gBinFile);
				if (gBinFile == null) {
					if (JOptionPane.showConfirmDialog(App.getMainWindow(), "Do you want to continue without grids?", "Delft-FEWS", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                        throw new CanceledByUserInterruption();
					break;
				}
				try {
					TimeSeriesTable.updateGridBinFile(dataSource, gBinFile, gBinFileCreationTime);
					break;
				} catch (Exception ignore) {
				}
			}
		}
    }

	/**
	 * Applies only to a non-config-manager OC whose configuration comes from the database and
	 * whose region has a Config dir. Without the permission an error dialog is shown and nothing
	 * changes. When region config files are already present the user must confirm, and then the
	 * store is reopened with the permission flag so getConfigDir returns that dir.
	 */
	private static void switchToOcConfigDirWhenApplicable() throws Exception {
		if (clientType != ClientType.OC) return;
		if (configMan) return;
		if (!dataStore.getConfig().isUsedFromDatabase()) return;
		if (getConfigDir(false, true) == null) return;

		// Check if OC in used by a user that is associated with a permission entry that has ocConfigDirPermission defined
		if (!hasOcConfigDirPermission()) {
			JOptionPane.showMessageDialog(App.getMainWindow(), "You don't have the permission to use an OC config dir", Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!dataStore.getConfig().getRegionConfigFiles().isEmpty()) {
			if (JOptionPane.showConfirmDialog(App.getMainWindow(), "Config dir detected for OC.\nDo you want to use this config dir?", "Config Dir", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}

		reopenDataStore(true, null);
	}

	/**
	 * Returns true when there is no explorer system config, when no permission name is configured,
	 * or when any exception occurs. Otherwise a SystemConfigPermissionsProvider is built on the
	 * store before Permissions.getInstance() is asked about the named permission.
	 */
	private static boolean hasOcConfigDirPermission() {
		try {
			nl.ixvodex.fews.system.data.config.files.ConfigFile systemConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			if (systemConfigFile == null) return true;
			ExplorerComplexType complexType = systemConfigFile.unmarshal(ExplorerComplexType.class);
			String ocConfigDirPermission = complexType.getOcConfigDirPermission();
			if (ocConfigDirPermission == null) return true;
			new SystemConfigPermissionsProvider(dataStore);
			return Permissions.getInstance().hasPermission(ocConfigDirPermission);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * The store is closed, synchronization runs again (a no-op without a profile),
	 * clientConfig.xml is read again from the root config files, and the store is rebuilt as a
	 * non-config-manager.
	 */
	private static void reopenDataStore(boolean checkOcConfigDirPermission, String configRevision) throws Exception {
		dataStore.close();
		initSynchronizerAndDownloadConfiguration(configRevision);
		File clientConfigFile = getRootConfigFile("clientConfig.xml");
		FewsInstance.initLocalDataStore(
			clientConfigFile == null ? null : CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class),
			FileUtils.toConfigFile(clientConfigFile), false, checkOcConfigDirPermission, configRevision);
	}

	/**
	 * Does nothing unless the local source is embedded.
	 */
	public static void deleteIndexFileSnapShots() throws Exception {
		if (!dataSource.getLocal().isEmbedded()) return;
		dataStore.getRuns().getIndexFilesSnapshots().deleteAll();
	}

	/**
	 * Only cbin files directly in the index and cache dirs are deleted, and the first failure
	 * propagates.
	 */
	public static void deleteIndexFilesAndCachesDataStore() throws Exception {
        assert shutdownExecuted;
        ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
        ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
    }

	/**
	 * Each of the three deletions is wrapped separately, so a failure is logged and the following
	 * steps still run.
	 */
	public static void deleteDataStore() {
		assert shutdownExecuted;
		ExceptionUtils.logOnError(() -> FileUtils.delete(localDataStoreDir));
		ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete));
		ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete));
	}

	/**
	 * Config.tmp.zip replaces Config.zip in the store's config dir; a failed move is logged and
	 * the old zip stays.
	 */
	public static void switchToDownloadedConfigZip() throws Exception {
		assert shutdownExecuted;
		File tmpZipFile = new File(dataStore.getConfigDir(), "Config.tmp.zip");
		File zipFile = new File(dataStore.getConfigDir(), "Config.zip");
		try { FileUtils.move(tmpZipFile, zipFile, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(e);
		}
	}

	/**
	 * The data source file is swapped for its sibling with the tmp extension after the store and
	 * source are closed. The cbin files in the index and cache dirs are then removed, since they
	 * belong to the replaced database.
	 */
	public static void switchToWaterCoachDataStore() throws Exception {
		assert shutdownExecuted;
		File file = dataSource.getFile();
		dataStore.close();
		dataSource.close();
		File tmpFile = FileUtils.getFileWithOtherExtension(file, "tmp");
		log.info("Replace " + file.toPath() + " (size="+file.length()+"  can write="+file.canWrite()+")" +
			"\n   with  " + tmpFile.toPath() + " (size="+tmpFile.length()+"  can write="+tmpFile.canWrite()+")");
		FileUtils.move(tmpFile, file, StandardCopyOption.REPLACE_EXISTING);
		ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
		ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
	}

	/**
	 * Null for a config manager, and for OC unless the permission check path asks for it;
	 * otherwise the region's Config dir, or null when it does not exist.
	 */
	private static File getConfigDir(boolean configMan, boolean checkOcConfigPermission) {
		if (configMan) return null;
		if (clientType == ClientType.OC && !checkOcConfigPermission) return null;
		File dir = new File(regionDir, "Config");
		if (!dir.exists()) return null;
		return dir;
	}

	/**
	 * A config manager skips global properties; any init failure is rethrown as a configuration
	 * error tied to the global.properties file.
	 */
	private static void initGlobalProperties() throws Exception {
        if (configMan) return;
		File globalPropertiesFile = getGlobalPropertiesFile();
		try {
			GlobalProperties.init(globalPropertiesFile, regionDir, null);
		} catch (Exception e) {
			throw FileUtils.toConfigFile(globalPropertiesFile).error("Could not initialize global variables %s", e.getMessage());
		}
	}

	private static void initCachedShapesResourceFactory() {
		// Without the mapLayersCacheDir property the factory stays null.
		File mapLayersCacheDir = GlobalProperties.getFile("mapLayersCacheDir");
		if (mapLayersCacheDir == null) return;
		cachedShapesResourceFactory = new CachedShapesResourceFactory(mapLayersCacheDir);
	}

	private static void initSchemaLocations() {
		// Schema location URLs are overridden only when their properties are set, and lenient PI
		// time series parsing defaults to false.
		String value = GlobalProperties.get("SCHEMALOCATION");
		if (value != null) FewsSchemaLocations.setUrl(value);
		value = GlobalProperties.get("PI_SCHEMALOCATION");
		if (value != null) PiSchemaLocations.setUrl(value);
		PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false));
	}

	@Deprecated public static ExtendedDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Milliseconds spent updating the schema, checking the last disconnect and writing the start
	 * time in initLocalDataSource.
	 */
	public static long getUpdateSchemaTimeSpend() {
		return updateSchemaTimeSpend;
	}

	/**
	 * Milliseconds spent creating the local data source in initLocalDataSource.
	 */
	public static long getOpenLocalDatabaseTimeSpend() {
		return openLocalDatabaseTimeSpend;
	}

	@Deprecated public static DataStore getDataStore() {
		return dataStore;
	}

	@Deprecated public static Synchronizer getSynchronizer() {
		return synchronizer;
	}

	public static RowIdSet getDeletedRows() {
		return deletedRows;
	}

	@Deprecated public static void setDataStore(DataStore dataStore) {
		FewsInstance.dataStore = dataStore;
	}

	public static File getLocalDataStoreDir() {
		return localDataStoreDir;
	}

	/**
	 * Only the field changes; root config files that were already scanned are not scanned again.
	 */
	public static void setFssRegionDir(File regionDir) {
		FewsInstance.regionDir = regionDir;
	}

	public static void setRegionDirForUnitTest(File regionDir) {
		FewsInstance.regionDir = regionDir;
	}

	@Deprecated public static File getRegionDir() {
		return regionDir;
	}

	public static String getName() {
		return name;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isWaterCoachReinitialization() {
		return waterCoachReinitialization;
	}

	/**
	 * The value "none" clears the id. The manual id is always passed to the appender, and the
	 * default id only for clients that are neither OC nor water coach. Without an installed
	 * appender this fails the assertion when assertions are on and otherwise returns silently.
	 */
	public static void setRootDecoratedTaskRunId(String rootDecoratedTaskRunId) {
		FewsInstance.rootDecoratedTaskRunId = TextUtils.equals(rootDecoratedTaskRunId, "none") ? null : rootDecoratedTaskRunId;
		LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		if (appender == null) {
			assert false;
			return;
		}
		if (clientType != ClientType.OC && !waterCoachClient)
			appender.setDefaultDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
		appender.setManualDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
	}

	public static ThreadInfo getCurrentThreadInfo() {
		return THREAD_INFO_THREAD_LOCAL.get();
	}

	/** Removes the thread info of the current thread */
	public static void removeCurrentTheadInfo() {
		THREAD_INFO_THREAD_LOCAL.remove();
	}

	/**
	 * Requires init to have set regionDir, scans lazily, matches the name regardless of case, and
	 * returns null when no such file exists; callers check for null.
	 */
	public static File getRootConfigFile(String fileNameWhichMayDiffersInCase) throws Exception {
		if (regionDir == null) throw new IllegalStateException("rootConfigFiles is null, FewsInstance.init() not called");
		if (rootConfigFiles == null) scanRootConfigFiles();
		return RootConfigUtils.getSingleRootConfigFile(rootConfigFiles, fileNameWhichMayDiffersInCase);
	}

	private static File getGlobalPropertiesFile() throws Exception {
		return getRootConfigFile("global.properties");
	}

	/**
	 * The local data store dir is set up first. An .mdb store is rejected, and an .fdb store is
	 * refused outside Windows and Linux. Config managers, FS, and OC or water coach clients
	 * without a profile get null after existing stores are reported. The format comes from the
	 * client config, then the localDatastoreFormat property, and defaults to "derby".
	 */
	private static ExtendedDataSource initLocalDataSource(ClientConfigComplexType clientConfigComplexType, boolean headless, boolean configMan) throws Exception {
		initLocalDataStoreDir();
		File mdbFile = new File(localDataStoreDir, "local.mdb");
		if (mdbFile.exists()) throw ConfigFile.NONE.error("Remove ms access local data store, no longer supported\n%s", mdbFile);

		File fdbFile = new File(localDataStoreDir, "local.fdb");
		if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX && fdbFile.exists()) throw ConfigFile.NONE.error("Remove firebird local data store, only allowed for windows and linux\n%s", fdbFile);


		File derbyDir = new File(localDataStoreDir, "local.derby");
		File hsqldbDir = new File(localDataStoreDir, "local.hsqldb");

		boolean allowEventDispatchThreadConnection = !headless;
		if (configMan) {
			logErrorWhenLocalDataStoreExists(mdbFile, fdbFile, derbyDir, hsqldbDir);
			return null; // never create a local data store for cm
		}
		if (clientType == ClientType.FS) {
			if (clientConfigComplexType.getLocalDataStoreFormat() != null)
				log.error("Don't configure a local data store format in the clientConfig.xml of a FS");
			logErrorWhenLocalDataStoreExists(mdbFile, fdbFile, derbyDir, hsqldbDir);
			return null; // local not needed in FSS
		}
		if ((clientType == ClientType.OC || waterCoachClient) && profile == SynchProfile.NONE) {
			// A connection with synchronization whose profile was not selected gets no local store
			// and no warnings; the configRevision property suppresses the warnings about existing
			// stores.
			if (anyConnectionWithSynchronization) return null;
			if (clientConfigComplexType.getLocalDataStoreFormat() != null)
				log.error("Config.Error: Don't configure a local data store format in the clientConfig.xml when using DDA");
			if (System.getProperty("configRevision") == null) logErrorWhenLocalDataStoreExists(mdbFile, fdbFile, derbyDir, hsqldbDir);
			return null;
		}

		String localFormat = null;
		if (clientConfigComplexType != null && clientConfigComplexType.getLocalDataStoreFormat() != null)
			localFormat = clientConfigComplexType.getLocalDataStoreFormat().toString();
		if (localFormat == null) localFormat = GlobalProperties.get("localDatastoreFormat", "derby");
		// Firebird outside Windows and Linux is logged and replaced by derby, while MS-Access
		// stops startup.
		if (localFormat.equals("firebird") && !SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
			log.error("Config.Error: localDatastoreFormat firebird only allowed for windows and linux remove from %s and client config", GlobalProperties.getConfigFile());
			localFormat = "derby";
		}
		if (localFormat.equals("MS-Access"))
			throw ConfigFile.NONE.error("localDatastoreFormat MS-Access is no longer supported since 2017.01, remove from %s and client config", GlobalProperties.getConfigFile());

		try {
			ElapsedTime et = ElapsedTime.start();
			ExtendedDataSource localDataSource = createLocalDataSource(mdbFile, fdbFile, derbyDir, hsqldbDir, allowEventDispatchThreadConnection, localFormat);
			openLocalDatabaseTimeSpend = et.toMillis();

			et = ElapsedTime.start();
			updateDatabaseSchema(localDataSource, true);
 			// A new database has no previous session, so the check is skipped and the value is
 			// Long.MIN_VALUE.
 			dataStoreLastCloseTme = newLocalDatabaseCreated ? Long.MIN_VALUE : checkDatabaseDisconnectedLastTimeGracefully(localDataSource);
			FewsSqlUtils.updateLastDatabaseConnectionStartTime(localDataSource);
			updateSchemaTimeSpend = et.toMillis();
			return localDataSource;
		} catch (Exception e) {
			// Errors saying the file must be on a local disk are rethrown unchanged; every other
			// error is wrapped with a hint about disk space.
			if (e.getMessage() != null && e.getMessage().contains("File should be located on a local disk"))
				throw e;

			throw new RuntimeException("Error creating database connection. " + ExceptionUtils.getMessage(e) + " If the exception is unclear, consider checking whether your system is running out of disk space\n", e);
		}
	}

	/**
	 * Chooses the engine from what exists on disk and the format name. HSQLDB is used when its dir
	 * exists or the format starts with hsqldb or HyperSQL. Derby is used when its dir exists, the
	 * format starts with Derby, or the OS is neither Windows nor Linux, but only when no .fdb file
	 * exists. Otherwise Firebird is used. For example, the default "derby" with an existing
	 * local.fdb on Windows opens Firebird.
	 */
	private static ExtendedDataSource createLocalDataSource(File mdbFile, File fdbFile, File derbyDir, File hsqldbDir, boolean allowEventDispatchThreadConnection, String localFormat) throws Exception {
		FileUtils.ensureDirExists(localDataStoreDir);
		if (mdbFile.exists() && !fdbFile.exists() && !derbyDir.exists()) {
			if (clientType == ClientType.OC)
				throw ConfigFile.NONE.error("MS-Access datastore is no longer supported. Please delete the database");
			throw ConfigFile.NONE.error("MS-Access datastore is no longer supported. Please replicate the database to firebird/derby with 2017.01");
		}
		if (hsqldbDir.exists() || TextUtils.startsWithIgnoreCase(localFormat, "hsqldb") ||
			TextUtils.startsWithIgnoreCase(localFormat, "HyperSQL"))
			return ObjectUtils.ignoreCloseable(
				new HyperExtendedDataSource.Builder()
					.setDir(hsqldbDir)
					.setConnectionCount(DB_CONNECTION_COUNT + 6)
					.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create());
		if ((derbyDir.exists() || TextUtils.startsWithIgnoreCase(localFormat, "Derby") ||
			!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) && !fdbFile.exists()) {
			// AutoCloseOnFailure closes the new source if anything throws before markSuccessful,
			// so a failed start does not leave the pool open.
			try (AutoCloseOnFailure acof = new AutoCloseOnFailure(
				new DerbyExtendedDataSource.Builder()
					.setDir(derbyDir)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.setConnectionCount(DB_CONNECTION_COUNT + 6)
					.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create()
			)) {
				((DerbyExtendedDataSource) acof.get()).execute(c -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(c));
				return (ExtendedDataSource) acof.markSuccessful();
			}
		}
		// Timestamps are stored as longs only for the format "FirebirdTimestampAsBigInt", compared
		// ignoring case.
		try (AutoCloseOnFailure acof = new AutoCloseOnFailure(
			new FirebirdExtendedDataSource.Builder()
				.setFdb(fdbFile)
				.setTimestampsAsLongs(localFormat.equalsIgnoreCase("FirebirdTimestampAsBigInt"))
				.setConnectionCount(DB_CONNECTION_COUNT + 6)
				.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
				.setTableModificationTimes(new FewsTableModificationTimes())
				.setSqlPreprocessor(new FewsSqlPreprocessor())
				.setCreateIfNotExist(true)
				.create()
		)) {
			FirebirdExtendedDataSource dataSource = (FirebirdExtendedDataSource) acof.get();
			// check if database is real firebird database
			try {
				FirebirdExtendedDataSource firebird = (FirebirdExtendedDataSource) dataSource;
				DefaultExtendedConnection c = firebird.getConnection();
				if (c != null) c.close();
			} catch (Exception e) {
				// A test connection detects a damaged file. Only the matched checksum error texts
				// in a GUI session lead to the repair offer; any other error, or a headless run,
				// is rethrown. Declining throws SQLLoginCanceledByUserException, and accepting
				// repairs, compacts and defragments before the source is returned.
				if (!ExceptionUtils.messageContainsAnyOf(e, "checksum error", "GDS Exception. 335544344") || headless)
					throw e;
				log.error(e);
				if (JOptionPane.showConfirmDialog(App.getMainWindow(),
					"Do want run 'compact and repair' in an attempt to repair the database\n" + e.getMessage(),
					"Corrupt firebird database", JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
					throw new SQLLoginCanceledByUserException("no pressed");

				((FirebirdExtendedDataSource) acof.get()).repairCompactAndDefrag();
			}
			return (ExtendedDataSource) acof.markSuccessful();
		}
	}

	/**
	 * Each existing store kind is logged separately, so a region holding two kinds produces two
	 * errors.
	 */
	private static void logErrorWhenLocalDataStoreExists(File mdbFile, File fdbFile, File derbyDir, File hsqldbDir) {
		if (fdbFile.exists()) log.error("Remove firebird local data store to connect to central database\n" + fdbFile + "\n" + clientConfigFile);
		if (mdbFile.exists()) log.error("Remove ms access local data store to connect to central database\n" + mdbFile + "\n" + clientConfigFile);
		if (derbyDir.exists()) log.error("Remove derby local data store to connect to central database\n" + derbyDir + "\n" + clientConfigFile);
		if (hsqldbDir.exists()) log.error("Remove hsqldb local data store to connect to central database\n" + hsqldbDir + "\n" + clientConfigFile);
	}

	private static ExtendedDataSource createServerDataSource(boolean headless, ConfigFile clientConfigFile, UrlUserPassword password, ExtendedDataSource local) throws Exception {
		// Named "Config Manager" or after the client type and sized with DB_CONNECTION_COUNT
		// connections. The local source, when present, is made read-only, which copyMcIdToLds
		// overrides for its own write.
		ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
			configMan ? "Config Manager" : clientType.getName(), DB_CONNECTION_COUNT, !headless, !headless,
			new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), local,
			clientConfigFile, password, false);
		if (dataSource instanceof DerbyExtendedDataSource)
			dataSource.execute(c -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(c));
		if (local != null) ((DefaultExtendedDataSource) local).setReadOnly(true);
		return dataSource;
	}


    /**
     * Requires a non-null, writable, embedded source. When the store fails the newer format check
     * and upgrades are not disabled: with a synch profile, stores that also fail the older check
     * are rejected with a message and the process exits with -1, and others are updated silently.
     * Without a profile the user is asked through in2019_02Update.
     */
    public static void updateDatabaseSchema(ExtendedDataSource localDataSource, boolean printToLog) throws Exception {
        Arguments.require.notNull(localDataSource).not(localDataSource.isReadOnly()).isTrue(localDataSource.isEmbedded());

        if (!FewsSqlUtils.is201902OrNewerDatabase(localDataSource) && !"true".equals(System.getProperty("database.upgrade.disabled"))) {
			if (profile != SynchProfile.NONE) {
				if (!FewsSqlUtils.is201702OrNewerDatabase(localDataSource)) {
					JOptionPane.showMessageDialog(App.getMainWindow(), "Please delete pre 2017.02 local data store when using synchronization");
					shutdown();
					System.exit(-1);
				}
				newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(localDataSource, printToLog);
				TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(localDataSource);
				return;
			}
            in2019_02Update(localDataSource, printToLog);
        } else {
            newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(localDataSource, printToLog);
        }
    }

	private static void in2019_02Update(ExtendedDataSource localDataSource, boolean printToLog) throws Exception {
		// The size is only used for the warning text: a store of 2 GiB (2147483648 bytes) or more,
		// for example 3 GiB, gets the note about a long upgrade.
		long localDatabaseSize = localDataSource.getSize();

		int selectedOption;
        if (FewsSqlUtils.is201702OrNewerDatabase(localDataSource)) {
            selectedOption = JOptionPane.showConfirmDialog(App.getMainWindow(),
                "Do you want to UPGRADE the data store to the 2019.02 format?\n" +
                    "When you press NO you can still open the data store in 2018.02 for testing. \n" +
                    "This stand-alone will be fully functional without upgrading\n" +
                    "Conversion of the time series blobs is done in the background\n" +
                    "You can exit FEWS while converting, the conversion will continue after restart.\n" +
                    "During the conversion process FEWS will be fully functional.");
        } else {
            String databaseWarning = localDatabaseSize < 2147483648L ? "" : (
                "Because the current database is very large (" + ByteSize.toString(localDatabaseSize) +
                    ") the upgrade can take up to one hour.\n" +
                    "It depends on the disk speed of the drive where the lds is located");

            selectedOption = JOptionPane.showConfirmDialog(App.getMainWindow(),
                "Do you want to UPGRADE the data store to the 2019.02 format?\n" +
                    "When you press NO you can still open the data store in 2017.01/2017.02/2018.02 for testing. \n" +
                    "Apart from the rolling barrel you can continue to use a 2017.01 database in the 2019.02\n" +
                    databaseWarning);
        }
		// The dialog offers Yes, No and Cancel; Cancel or closing it shuts down and exits with 0.
		if (selectedOption == JOptionPane.CANCEL_OPTION || selectedOption == JOptionPane.CLOSED_OPTION) {
			FewsInstance.shutdown();
			System.exit(0);
		}

		// The schema update runs for both Yes and No; only Yes continues to the format conversion.
		newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(localDataSource, printToLog);
		if (selectedOption == JOptionPane.NO_OPTION) return; // user declined the upgrade

        // Yes first brings stores that fail the older check up to that format, then adds the AZ
        // columns and the converting column.
        if (!FewsSqlUtils.is201702OrNewerDatabase(localDataSource))
            EmbeddedDatabase201702UpgradeUtils.upgradeTo201702(localDataSource);
        assert !FewsSqlUtils.is201902OrNewerDatabase(localDataSource);

        TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(localDataSource);
        TimeSeriesBlobGzAndSegmentsConverter.addAzConvertingColumn(localDataSource);

        // The schema info is rewritten as a single row stamped with the later last-modified time
        // of create_iso.sql and update_iso.sql; a missing resource throws from requireNonNull.
        localDataSource.commit("DELETE FROM DatabaseSchemaInfo");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        FewsSqlUtils.createSchemaInfoRow(localDataSource, Math.max(
            Objects.requireNonNull(loader.getResource("create_iso.sql")).openConnection().getLastModified(),
            Objects.requireNonNull(loader.getResource("update_iso.sql")).openConnection().getLastModified()
        ));
    }

    /**
     * Reads the single LastDatabaseConnection row. The result is the end time when one is stored,
     * and Long.MIN_VALUE otherwise. An empty table gives a warning. A start time without an end
     * time is logged as an ungraceful disconnect, for example a start at 10:00 with no end. A
     * second row, or a BIGINT column on a Firebird source without timestamps as longs, throws.
     */
    public static long checkDatabaseDisconnectedLastTimeGracefully(ExtendedDataSource localDataSource) throws SQLException {
        assert localDataSource != null;
        assert localDataSource.getLocal().isEmbedded();
        return localDataSource.getLocal().parse("SELECT startTime, endTime FROM LastDatabaseConnection", resultSet -> {
            if (!resultSet.next()) {
                log.warn("Empty table LastDatabaseConnection detected, skipping check for graceful disconnect");
                return Long.MIN_VALUE;
            } else if (localDataSource instanceof FirebirdExtendedDataSource && !((FirebirdExtendedDataSource) localDataSource).isTimestampsAsLongs() && resultSet.getMetaData().getColumnType(1) == Types.BIGINT) {
                throw new SQLException("Wrong database format specified. localDatastoreFormat FirebirdTimestampAsBigInt should be used or " +
                        "datastore should be deleted\n" + localDataSource);
            } else {
                long startTime = resultSet.getTimeStampAsMillis("startTime", Long.MIN_VALUE);
                long endTime4rmOldDataStore = resultSet.getTimeStampAsMillis("endTime", Long.MIN_VALUE);
                if (resultSet.next()) { throw new SQLException("LastDatabaseConnection should contain single row"); }
                if (startTime == Long.MIN_VALUE && endTime4rmOldDataStore == Long.MIN_VALUE) { return Long.MIN_VALUE; }
                if (endTime4rmOldDataStore != Long.MIN_VALUE) { return endTime4rmOldDataStore; }
                if (startTime != Long.MIN_VALUE) {
                    log.error("Local data store not disconnected gracefully from connection established at " + new Date(startTime) + "\n" + localDataSource.getUrl());
                }
                return Long.MIN_VALUE;
            }
        });
    }

	/**
	 * The store dir is always localDataStore under the region dir, and the localDataStorePoolDir
	 * property is only reported. Needs clientType to be set already. Stand-alone clients,
	 * synchronizing connections and the client.config.name property skip the check; otherwise any
	 * existing store is a configuration error.
	 */
	private static void initLocalDataStoreDir() throws Exception {
		File dir = GlobalProperties.getFile("localDataStorePoolDir");
		if (dir != null) log.error("Config.Error: localDataStorePoolDir is no longer supported since 2017.02");

		localDataStoreDir = new File(regionDir, "localDataStore");
		log.debug("datastore dir: %s", localDataStoreDir);

		if (clientType.isStandAlone()) return;
		if (anyConnectionWithSynchronization) return;
		if (System.getProperty("client.config.name") != null) return;

		File file = getExistingLocalDataStoreFile();
		if (file != null) throw ConfigFile.NONE.error("Local data store is not allowed for OC without synchronization\n%s", file);
	}

	/**
	 * The candidates are checked in the order mdb, fdb, derby, hsqldb, and the first that exists
	 * is returned.
	 */
	private static File getExistingLocalDataStoreFile() {
		File mdbFile = new File(localDataStoreDir, "local.mdb");
		File fdbFile = new File(localDataStoreDir, "local.fdb");
		File derbyDir = new File(localDataStoreDir, "local.derby");
		File hsqldbDir = new File(localDataStoreDir, "local.hsqldb");
		if (mdbFile.exists()) return mdbFile;
		if (fdbFile.exists()) return fdbFile;
		if (derbyDir.exists()) return derbyDir;
		if (hsqldbDir.exists()) return hsqldbDir;
		return null;
	}

	public static void setCurrentLogLevel(Level currentLogLevel) {
		FewsInstance.currentLogLevel = currentLogLevel;
	}

	public static Level getCurrentLogLevel() {
		return currentLogLevel;
	}

	public static CachedShapesResourceFactory getCachedShapesResourceFactory() {
		return cachedShapesResourceFactory;
	}

	/**
	 * A config manager gets ClientType.OC. Without a client config, or with VALUE_2, the client is
	 * SA and a password is an error. VALUE_0 throws, VALUE_1 becomes OC and needs a password, and
	 * VALUE_3 becomes CF and rejects one. Any other value is SA without a password; with one it is
	 * SA when water coach participation is detected, and OC otherwise.
	 */
	private static void initClientType(ClientConfigComplexType clientComplexType, UrlUserPassword password) throws Exception {
		if (configMan) {
			clientType = ClientType.OC; // dummy
		} else if (clientComplexType == null) {
			if (password != UrlUserPassword.NONE)
				throw clientConfigFile.error("Database connection not allowed for SA in lnk file, recreate shortcut");
			clientType = ClientType.SA;
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_0) {
			throw new IllegalStateException("FewsInstance should not be used for FSS");
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_1) {
			if (password == UrlUserPassword.NONE) throw clientConfigFile.error("No OC database URL available in lnk or clientConfig ");
			clientType = ClientType.OC;
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_2) {
			if (password != UrlUserPassword.NONE)
				throw clientConfigFile.error("Database connection not allowed for SA in lnk or client config");
			clientType = ClientType.SA;
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_3) {
			if (password != UrlUserPassword.NONE)
				throw clientConfigFile.error("Database connection not allowed for CF in lnk or client config");
			clientType = ClientType.CF;
		} else {
			if (password == UrlUserPassword.NONE) clientType = ClientType.SA;
			else {
				waterCoachClient = isWaterCoachParticipationMode(clientComplexType, configMan);
				clientType = waterCoachClient ? ClientType.SA : ClientType.OC;
			}
		}
	}

	private static void logErrorsForObsoleteRootConfigFiles() throws Exception {
		// Each of these files is checked on its own, so every one still present is reported.
		logErrorForObsoleteRootConfigFile("synchConfig.xml");
		logErrorForObsoleteRootConfigFile("synchProfiles.xml");
		logErrorForObsoleteRootConfigFile("synchChannels.xml");
		logErrorForObsoleteRootConfigFile("Log4jConfig-ConfigurationManager.xml");
		logErrorForObsoleteRootConfigFile("Log4jConfig.xml");
	}

	/**
	 * Reports a root config file that is present, unless configuration comes from the database and
	 * the database's root config defaults do not list that name.
	 */
	private static void logErrorForObsoleteRootConfigFile(String fileName) throws Exception {
		File rootConfigFile = getRootConfigFile(fileName);
		if (rootConfigFile == null) return;
		Config config = dataStore.getConfig();
		if (config.isUsedFromDatabase() && config.getRootConfigFiles().getDefaults().get(rootConfigFile.getName()) == null)
			return;
		log.error("Config.Error: Please delete obsolete " + rootConfigFile.getName());
	}

	/**
	 * Detection uses only the server connection group's database server: an obsolete sequence
	 * decides by its server type being VJDBC, and otherwise the URL must start with
	 * "jdbc:vjdbc:rmi".
	 */
	private static boolean isWaterCoachParticipationMode(ClientConfigComplexType clientComplexType, boolean configMan) {
		if (configMan) return false;
		if (clientComplexType == null) return false;
		ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
		if (connectionsChoice == null) return false;
		ServerConnectionGroup serverConnectionGroup = connectionsChoice.getServerConnectionGroup();
		if (serverConnectionGroup == null) return false;
		DatabaseServerClientConfigComplexType dbServer = serverConnectionGroup.getDatabaseServer();
		if (dbServer == null) return false;
		ObsoleteDatabaseServerSequence sequence = dbServer.getObsoleteDatabaseServerSequence();
		if (sequence != null)
			return sequence.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC;
		return dbServer.getDatabaseServerSequence().getUrl().startsWith("jdbc:vjdbc:rmi");
	}

	public static ClientType getClientType() {
		return clientType;
	}

	public static ConfigFile getClientConfigFile() {
		return clientConfigFile;
	}

	public static ClientConfigComplexType getClientComplexType() {
		return clientComplexType;
	}

	public static File getCacheDir() {
		return cacheDir;
	}

	public static boolean isHeadless() {
		return headless;
	}

	public static boolean isConfigMan() {
		return configMan;
	}

	/**
	 * Supplied to FastLayout in init, so it reflects the current data source and store each time
	 * it is called.
	 */
	public static String getInfo() {
		return FewsUtils.getInfo(dataSource, dataStore, name);
	}

	public static boolean isDemoVersion() {
		return DEMO_VERSION;
	}

	public static void setShutdownListener(Listener<FewsInstance> shutdownListener) {
		FewsInstance.shutdownListener = shutdownListener;
	}

	public static Throwable getShutdownException() {
		return shutdownException;
	}

	/**
	 * The field is cleared, so a later shutdown does not stop the loader again.
	 */
	public static void shutdownAheadClassLoader() {
		if (aheadClassLoader == null) return;
		aheadClassLoader.shutdown();
		aheadClassLoader = null;
	}

	public static long getAcquireRegionHomeLockNanos() {
		return acquireRegionHomeLockNanos;
	}

	// Blocks while the MC maintenance mode is active; a non headless client can cancel the wait, which exits the application
	public static void waitWhileMaintenanceMode() {
		// SQL errors while checking are logged and startup continues.
		try {
			if (headless) {
				FewsSqlUtils.waitWhileMaintenanceMode(dataSource.getLocal(), clientType.getName());
			} else if (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())) {
				ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(),
					"Wait for MC maintenance mode to end");
				try {
					progressMonitor.setModal(false);
					progressMonitor.setBlock(false);
					progressMonitor.setCancelable(true);
					progressMonitor.setIndeterminate(true);
					progressMonitor.show();
					while (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()) && progressMonitor.isVisible())
						ThreadUtils.sleep(1000);
					if (progressMonitor.isCanceled()) {
						shutdown();
						System.exit(-1);
					}
				} finally {
					progressMonitor.close();
				}
			}
		} catch (SQLException e) {
			log.error(e);
		}
	}

	/**
	 * Long.MIN_VALUE means no usable end time from the previous session, see
	 * checkDatabaseDisconnectedLastTimeGracefully.
	 */
	public static long getDataStoreLastCloseTme() {
		return dataStoreLastCloseTme;
	}

	public static File getIndexDir() {
		return indexDir;
	}
}
