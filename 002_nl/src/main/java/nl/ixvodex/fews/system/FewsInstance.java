/*
 * Holds the process-wide state of one running client for one region directory, and drives its
 * startup and shutdown through static methods only. init resolves the region dir, may load a patch
 * jar, and takes a lock file so a second launch hands over to the running instance; snapshot runs
 * skip this step. It then sets up logging, global properties and the temp dir, picks the client
 * type from clientConfig.xml, and opens a local embedded database, a remote server connection, or
 * both. With a synchronization profile, a Synchronizer first downloads configuration into the
 * read-only local copy, and the DataStore is then built over the chosen data source. Other code
 * reads the static fields through getters; reopenDataStore, deleteDataStore and the switch methods
 * rebuild the DataStore in place, and shutdown releases it all again.
 */
package nl.ixvodex.fews.system;

import com.btr.proxy.selector.pac.JavaxPacScriptParser;
import com.btr.proxy.selector.pac.PacScriptSource;
import com.btr.proxy.selector.pac.UrlPacScriptSource;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.ConnectionsSequenceChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.LoggingComplexType;
import nl.ixvodex.fews.castor.ObsoleteDatabaseServerSequence;
import nl.ixvodex.fews.castor.ProxyAutoConfigChoice;
import nl.ixvodex.fews.castor.ServerConnectionGroup;
import nl.ixvodex.fews.castor.types.ClientConfigDbServerEnumStringType;
import nl.ixvodex.fews.castor.types.ClientTypeSimpleType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.FewsSchemaLocations;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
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
import nl.ixvodex.fews.common.synchronization.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.ExplorerRmi;
import nl.ixvodex.fews.gui.explorer.ExplorerRmiService;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.LoggingSplashScreen;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.util.FewsBinDirValidator;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.ProxyAutoConfigScriptUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LockFile;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.MonitorSocketFactory;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * All members are static and the private constructor blocks instances, so the class acts as one
 * global holder per JVM.
 */
public final class FewsInstance {
	private static final Logger log = Logger.getLogger(FewsInstance.class);
	/**
	 * Pool size used only for the remote database server connection; the embedded local data
	 * sources are built with 10 connections each.
	 */
	public static final int DB_CONNECTION_COUNT = 4;
	private static final String USER_SETTINGS_FILE_NAME = "user_settings.ini";

	private static String name = null;
	private static File regionDir = null;
	private static File[] rootConfigFiles = null;
	private static File localDataStoreDir = null;
	/**
	 * Lock on the file "running" in the region dir; its text is the RMI port and the user display
	 * name on two lines, which a later launch reads to find this instance.
	 */
	private static LockFile runningFile = null;
	private static ExtendedDataSource dataSource = null;
	/**
	 * Holds the result of the last FewsSqlUtils.updateDatabaseSchema call; when true, init resets
	 * the schema modification time, the configuration download is forced and the
	 * graceful-disconnect check is skipped.
	 */
	private static boolean newLocalDatabaseCreated = false;
	/**
	 * Set from the clientStoreReader result in init; NONE means no synchronizer is created and the
	 * local database is not kept read-only behind a server connection.
	 */
	private static SynchProfile profile = SynchProfile.NONE;
	/**
	 * The volatile fields are written during init or reopen and read from other threads, including
	 * the shutdown hook thread.
	 */
	private static volatile Synchronizer synchronizer = null;
	/**
	 * Global row ids of deleted rows processed in the last day; the same set is handed to both the
	 * UpsertExecutor and the Synchronizer.
	 */
	private static volatile RowIdSet synchDisabledRows = null;
	private static volatile DataStore dataStore = null;
	private static boolean initialized = false;
	private static Level currentLogLevel = null;
	private static FewsEnvironment environment = null;
	private static ExplorerPluginLauncher explorerPluginLauncher = null;
	private static String rootDecoratedTaskRunId = null;
	/**
	 * Each thread gets its own ThreadInfo on first access, so the task, module, ensemble member
	 * and location one thread records are not seen by others.
	 */
	private static final ThreadLocal<ThreadInfo> THREAD_INFO_THREAD_LOCAL = ThreadLocal.withInitial(ThreadInfo::new);
	private static CachedShapesResourceFactory cachedShapesResourceFactory = null;
	private static final LockFile dataStoreLockFile = null;
	private static Displays displays = null;
	private static boolean headless = false;
	private static ClientType clientType = null;
	private static boolean waterCoachClient = false;
	private static String fsId = null;
	private static boolean configMan = false;
	private static volatile Listener<FewsInstance> shutdownListener = null;
	private static boolean demoVersion = false;
	/**
	 * Set at the start of shutdown so that repeated calls (hook, explicit call, maintenance-mode
	 * cancel) return at once.
	 */
	private static volatile boolean shutdownExecuted = false;
	/**
	 * Last error met during shutdown; each later failure overwrites the earlier one, and shutdown
	 * never throws it.
	 */
	private static Throwable shutdownException = null;
	private static File clientConfigFile = null;
	private static AheadClassLoader aheadClassLoader = null;
	private static boolean unitTestRunning = false;
	/**
	 * Time spent in ensureSingleInstance, from reading the running file until the lock is held.
	 */
	private static long acquireRegionHomeLockNanos = 0;

	/**
	 * Registered as a JVM shutdown hook in init, except in unit tests, so shutdown also runs on a
	 * normal exit or System.exit.
	 */
	private static final Thread shutdownThread = new Thread(FewsInstance::shutdown, "_Shutdown Hook");

	/**
	 * Installed on Windows only for TERM, INT and ABRT; exiting with -5 starts the registered
	 * shutdown hook, which does the cleanup.
	 */
	private static final SignalHandler signalHandler = signal -> {
		log.info("FEWS TERMINATED BY SIGNAL " + signal.getName());
		System.exit(-5);
	};

	/**
	 * Releases resources in a fixed order: the ahead class loader and listener, the synchronizer
	 * so it stops writing, the DataStore, temp dirs, the log table appender, the data sources,
	 * user settings, snapshot and overruling config dirs, and the running lock last, so a new
	 * instance cannot lock the region before cleanup ends. Errors are logged and kept in
	 * shutdownException instead of thrown, so later steps still run.
	 */
	public static void shutdown() {
		if (shutdownExecuted)
			return;
		shutdownExecuted = true;

		if (aheadClassLoader != null)
			aheadClassLoader.shutdown();
		// Read once into a local so a concurrent setShutdownListener(null) between the null check
		// and the call cannot cause a NullPointerException.
		final Listener<FewsInstance> shutdownListener = FewsInstance.shutdownListener;
		if (shutdownListener != null)
			shutdownListener.performed(null);
		if (synchronizer != null)
			synchronizer.dispose();
		if (dataStore != null && dataStore.isOpen()) {
			if (log.isDebugEnabled())
				log.debug("FewsInstance.Shutdown: Ensuring deletion of file user");

			// Copied to a local for the same reason as the listener: the field may be reset by
			// setRootDecoratedTaskRunId on another thread.
			final String rootDecoratedTaskRunId = FewsInstance.rootDecoratedTaskRunId;
			if (rootDecoratedTaskRunId != null) {
				final TaskRunDescriptor descriptor = dataStore
						.getRuns()
						.getTaskRunDescriptors()
						.get(TaskRunIdDecorationUtils.getTaskRunId(rootDecoratedTaskRunId));
				// A root task run still RUNNING in the current partition is marked TERMINATED; a
				// failure to write that status is ignored so shutdown continues.
				if (descriptor != null &&
						descriptor.getStatus(FssPartitionedRun.getPartition()) == TaskRunStatus.RUNNING)
					try {
						descriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
					} catch (DataStoreException ignored) {
					}
			}

			// user file can be assumed to be there indefinitely if there is a modifier descriptor with synchlevel 98
			if (dataStore.getRuns().getModifierDescriptors().getBySynchLevel(98).length == 0) {
				final File file = new File(localDataStoreDir, "user");
				try {
					FileUtils.deleteIfExists(file);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					shutdownException = e;
				}
			}

			if (log.isDebugEnabled())
				log.debug("FewsInstance.Shutdown: Close without Closing database connection");

			// Closing the DataStore does not close the data source; that happens further down,
			// after the last connection end time is written.
			try {
				dataStore.close();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				shutdownException = e;
			}
		}

		if (log.isDebugEnabled())
			log.debug("FewsInstance.Shutdown: shutdown TempDirFactory");

		TempDirFactory.shutdown();

		if (log.isDebugEnabled())
			log.debug("FewsInstance.Shutdown: Closing log");

		try {
			// Disposed only after the DataStore is closed, so messages logged while closing still
			// reach the log table; failures here go to standard error.
			LogEntriesTableLogAppender.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// From here on, progress is printed to standard output, still gated on the debug level of
		// this logger.
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Closing log finished");
			System.out.flush();
		}

		if (log.isDebugEnabled()) {
			System.out.println("FewsInstance.Shutdown: Update last database connection end time");
			System.out.flush();
		}

		// Only an embedded local database records the end time; at the next start
		// checkDatabaseDisconnectedLastTimeGracefully reads it, and a missing end time there logs
		// the not-disconnected-gracefully error.
		if (dataSource != null && dataSource.getLocal().isEmbedded()) {
			try {
				FewsSqlUtils.updateLastDatabaseConnectionEndTime(dataSource.getLocal());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				shutdownException = e;
			}
		}
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Update last database connection end time finished");

			System.out.println("FewsInstance.Shutdown: Closing data source");
			System.out.flush();
		}

		// The main source is closed first; when a separate local source exists (getLocal returns
		// another object) it is closed as well.
		if (dataSource != null) {
			closeDataSource(dataSource);
			if (dataSource.getLocal() != dataSource)
				closeDataSource(dataSource.getLocal());
		}

		FirebirdExtendedDataSource.shutdown();

		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + " FewsInstance.shutdown: Closing data source finished");

			System.out.println("FewsInstance.Shutdown: Disposing dataStoreLockFile");
			System.out.flush();
		}

		if (dataStoreLockFile != null)
			try {
				dataStoreLockFile.dispose();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				shutdownException = e;
			}
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Disposing dataStoreLockFile finished");

			System.out.println("FewsInstance.Shutdown: Saving user settings");
			System.out.flush();
		}

		// User settings are saved except for forecasting shells and snapshot runs.
		if (clientType != ClientType.FS && UserSettings.isInitialized() && System.getProperty("snapshotDir") == null)
			UserSettings.save();
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Saving user settings finished");

			System.out.println("FewsInstance.Shutdown: Finished shutdown hook. ");
			System.out.flush();
		}

		// A snapshot run uses the snapshot dir as localDataStoreDir (set in initLocalDataSource),
		// so that directory is emptied and removed on exit.
		if (System.getProperty("snapshotDir") != null) {
			if (localDataStoreDir.exists()) {
				try{
					org.apache.commons.io.FileUtils.cleanDirectory(localDataStoreDir);
					org.apache.commons.io.FileUtils.deleteDirectory(localDataStoreDir);
				} catch(IOException e) {
					log.warn("Could not delete snapshot directory " + localDataStoreDir.getAbsolutePath());
				}
			}
		}

		// The overruling config dir is removed on exit as well; getConfigDir only accepts it
		// together with a snapshot dir.
		if (System.getProperty("overrulingTempConfigDir") != null) {
			String filePath = System.getProperty("overrulingTempConfigDir");
			final File tempConfigDir = new File(filePath);
			if (tempConfigDir.exists()) {
				try{
					org.apache.commons.io.FileUtils.cleanDirectory(tempConfigDir);
					org.apache.commons.io.FileUtils.deleteDirectory(tempConfigDir);
				} catch(IOException e) {
					log.warn("Could not delete overruling temporary config directory " + tempConfigDir.getAbsolutePath());
				}
			}
		}

		// Released last, so the region stays locked until every other step above has finished.
		if (runningFile != null)
			runningFile.dispose();
	}

	/**
	 * Records a message exception when connections are still open, then closes anyway; a failing
	 * close overwrites that message with its own exception.
	 */
	private static void closeDataSource(final ExtendedDataSource source) {
		if (source.getOpenConnectionCount() != 0)
			shutdownException = new Exception(source.getOpenConnectionCount() + " database connections not closed, see log file for more details");

		try {
			source.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			shutdownException = e;
		}
	}

	private FewsInstance() {
	}

	/**
	 * @param explorerPluginLauncher
	 *            The explorerPluginLauncher to set.
	 */
	@SuppressWarnings("SameParameterValue")
	public static void setLauncher(final ExplorerPluginLauncher explorerPluginLauncher) {
		FewsInstance.explorerPluginLauncher = explorerPluginLauncher;
	}

	/**
	 * @deprecated replace by static access in direct caller
	 */
	@Deprecated
	public static ExplorerPluginLauncher getLauncher() {
		return explorerPluginLauncher;
	}

	@Deprecated
	public static void setEnvironment(final FewsEnvironment environment) {
		FewsInstance.environment = environment;
	}

	@Deprecated
	public static FewsEnvironment getEnvironment() {
		return environment;
	}

	@SuppressWarnings("UnusedDeclaration")
	public static void setDockingDisplays(final Displays displays) {
		FewsInstance.displays = displays;
	}

	public static Displays getDockingDisplays() {
		return displays;
	}

	/**
	 * Sets unitTestRunning before init, which skips patching, the shutdown hook and the temp-file
	 * order check; with no clientStoreReader, profile stays NONE and no database server is used.
	 */
	public static void initForUnitTest(final File regionDir) throws Exception {
		unitTestRunning = true;
		init(regionDir.getPath(), null, true, null, "Log4jConfig.xml", null, null);
	}

	/**
	 * Convenience overload: no client store reader, not config manager and no command arguments.
	 */
	public static void init(final String regionDirName,
							final String binDirPath,
							final boolean headless,
							final String fsId,
							final String logConfigFilePath,
							final String defaultLogConfigUrl) throws Exception {
		init(regionDirName, binDirPath, headless, fsId, false, logConfigFilePath, defaultLogConfigUrl, null, Clasz.strings.emptyArray());
	}

	public static void init(final String regionDirName,
							final String binDirPath,
							final boolean headless,
							final String fsId,
							final String logConfigFilePath,
							final String defaultLogConfigUrl,
							final Function<ClientConfigComplexType,
									Box<DatabaseServerClientConfigComplexType, SynchProfile>> clientStoreReader
	) throws Exception {
		init(regionDirName,
				binDirPath,
				headless,
				fsId,
				false,
				logConfigFilePath,
				defaultLogConfigUrl,
				clientStoreReader,
				Clasz.strings.emptyArray());
	}

	/**
	 * Order matters here: the bin dir is needed to resolve a relative region dir, global
	 * properties before the temp dir, the temp dir before any temp file is created
	 * (validateTempDir checks this), the client type before the local data source, and the data
	 * source before the log table appender and the DataStore.
	 */
	public static void init(final String regionDirName,
							final String binDirPath,
							final boolean headless,
							final String fsId,
							final boolean configMan,
							final String logConfigFilePath,
							final String defaultLogConfigUrl,
							final Function<ClientConfigComplexType, Box<DatabaseServerClientConfigComplexType, SynchProfile>> clientStoreReader,
							final String[] commandArgs) throws Exception {

		FewsInstance.fsId = fsId;
		FewsInstance.configMan = configMan;

		// Set before any JNA class is touched; initJna sets the same property again together with
		// the library path.
		System.setProperty("jna.nounpack", "true");
		if (SystemUtils.IS_LINUX)
			System.setProperty("java.security.egd", "file:/dev/./urandom"); // /dev/./urandom seems to be faster than global Properties: securerandom.source=file:/dev/urandom
		if (SystemUtils.IS_64_BIT && SystemUtils.IS_MS_WINDOWS)
			System.setProperty("ntlmauth_x64", "true");
		// Linux is only supported with a 64-bit JRE; init stops here otherwise.
		if (SystemUtils.IS_LINUX && !SystemUtils.IS_64_BIT)
			throw new FewsException("Use 64 bits JRE for " + System.getProperty("java.home"));

		// INFO until LoggingConfigurator.configure loads the real log configuration.
		Logger.getRootLogger().setLevel(Level.INFO);

		checkJavaVersion();

		FewsInstance.headless = headless;
		// Without a bin dir the application locates itself from the Application class; an explicit
		// bin dir must exist and be absolute.
		if (TextUtils.trimToNull(binDirPath) == null)
			App.init(Application.class);
		else {
			final File file = new File(binDirPath);
			if (!file.exists())
				throw new FewsException("Specified bin dir not found " + file);
			if (!file.isAbsolute())
				throw new FewsException("Absolute path required for bin dir " + file);
			App.init(file);
		}

		initJna();
		updateAndValidateRegionDir(regionDirName);
		name = regionDir.getName();
		scanRootConfigFiles();
		// getPatch picks at most one patch jar among the root config files, and getCopy returns a
		// "copy of" file next to it; scanRootConfigFiles skips such copies.
		final File file = new File(App.getBinDir(), "Delft_FEWS.jar");
		final File copy = getCopy(getPatch(file));

		// Init patch early as possible, but not when unit testing
		// since this can disrupt file/class operations
		final int jarFileFound = SystemUtils.getJarFile(FewsInstance.class) == null ? 0 : 1;
		if (!unitTestRunning)
			Patch.init(jarFileFound != 0 ? copy : null, file);
		// Shutdown so the updated temp file is not locked for the updater
		if (!unitTestRunning && Patch.isRestartRequired())
			return;

		// A forecasting shell launch (fsId set) never hands over to an existing instance, but
		// still takes the lock.
		ensureSingleInstance(fsId != null, commandArgs);

		try {
			// The JVM lets the socket factory be set only once; a second init in the same JVM gets
			// a SocketException, which is only logged.
			Socket.setSocketImplFactory(new MonitorSocketFactory());
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
		}

		// These system properties are set before LoggingConfigurator.configure runs below.
		if (logConfigFilePath != null)
			System.setProperty("log.config.file.path", regionDir.getPath() + File.separator + logConfigFilePath);

		System.setProperty("derby.system.home", regionDir.getAbsolutePath());
		if (defaultLogConfigUrl != null)
			System.setProperty("default.log.config.file.url", defaultLogConfigUrl);

		// An explicit log.file.path property is kept; otherwise the log goes to log.txt in the
		// region dir.
		if (System.getProperty("log.file.path") == null)
			System.setProperty("log.file.path", regionDir.getPath() + File.separator + "log.txt");

		LoggingConfigurator.configure();

		// The RMI service was started in ensureSingleInstance; its error can only be logged now
		// that logging is configured.
		if (ExplorerRmiService.getErrorMessage() != null)
			log.error("RMI service could not be started " + ExplorerRmiService.getErrorMessage());

		if (log.isDebugEnabled())
			log.debug("bin dir: " + App.getBinDir());
		if (log.isDebugEnabled())
			log.debug("app dir: " + App.getDir());
		if (log.isDebugEnabled())
			log.debug("region dir: " + regionDir);

		initGlobalProperties();
		Log4jToLogEntryConverter.initDefaultExpiryTimes();
		initTempDir();
		// Places the cache named by the nj22.cache property under the root temp dir, which
		// initTempDir has just set.
		System.setProperty("nj22.cache", TempDirFactory.getRootTempDir() + "/.unidata/cache");
		SystemUtils.load(FirebirdExtendedDataSource.class);
		clientConfigFile = getRootConfigFile("clientConfig.xml");
		// Null when the region has no clientConfig.xml; the methods below treat a null config as a
		// standalone client.
		final ClientConfigComplexType clientConfig = clientConfigFile == null
				? null : CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);

		initEventLogAppender(clientConfig);
		Logger.getRootLogger().addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());

		//Validate bin dir
		new FewsBinDirValidator(App.getBinDir()).validate();

		// Skipped in unit tests so test JVMs do not run this cleanup on exit.
		if (!unitTestRunning)
			Runtime.getRuntime().addShutdownHook(shutdownThread);

		if (SystemUtils.IS_MS_WINDOWS) {
			Signal.handle(new Signal("TERM"), signalHandler);
			Signal.handle(new Signal("INT"), signalHandler);
			Signal.handle(new Signal("ABRT"), signalHandler);
		}

		// With a patch loaded the manifest is read from the patch copy, so version information
		// reflects the patch.
		if (Patch.isLoaded())
			App.setManifestJarFile(copy);
		else
			App.setManifestJarFile(file);

		initCastor();
		initLocale();
		if (!headless) {
			SystemUtils.getEventDispatchThread().setContextClassLoader(FewsInstance.class.getClassLoader());
			SystemUtils.initLookAndFeelManager();
		}

		final DatabaseServerClientConfigComplexType databaseServer;
		// The reader returns a pair: the database server settings, null for none, and the
		// synchronization profile.
		if (clientStoreReader != null) {
			final Box<DatabaseServerClientConfigComplexType, SynchProfile> box = clientStoreReader.apply(clientConfig);
			databaseServer = box.getObject0();
			profile = box.getObject1();
		} else {
			databaseServer = null;
			profile = SynchProfile.NONE;
		}
		if (!headless) {
			final LoggingSplashScreen splashScreen = new LoggingSplashScreen(getSplashImage());
			App.setMainWindow(splashScreen);
			splashScreen.setVisible(true);
		}

		// The class preload file is only used when the temp dir lies inside the region dir, it
		// exists and this is not a config manager run.
		final File startupClsFile = new File(TempDirFactory.getRootTempDir(), "startup.cls");
		if (startupClsFile.getPath().startsWith(regionDir.getPath()) && startupClsFile.exists() && !configMan)
			aheadClassLoader = new AheadClassLoader(startupClsFile);

		initCachedShapesResourceFactory();
		initSchemaLocations();
		initClientType(clientConfig, fsId);
		if (clientType == ClientType.SA && configMan)
			throw new Exception("Config manager not supported in SA mode since 2017.02");

		// A local data store format in clientConfig.xml is only valid for SA, or for OC with a
		// synchronization profile.
		if (clientType != ClientType.SA && profile == SynchProfile.NONE && clientConfig != null && clientConfig.getLocalDataStoreFormat() != null)
			throw new Exception("LocalDataStore format is only supported for SA and OC with synchronization\n" + clientConfigFile);

		initLocalDataStoreDir();
		if (log.isDebugEnabled())
			log.debug("datastore dir: " + localDataStoreDir);

		// Null for a forecasting shell and for OC without synchronization profiles; then the
		// server source below is the only one.
		ExtendedDataSource localDataSource = initLocalDataSource(clientConfig, headless, configMan, false);

		// A schema modification time of 0 marks a local copy whose configuration download never
		// completed, so it is deleted and recreated; a new copy gets 0, which makes
		// initSynchronizerAndDownloadConfiguration download configuration.
		if (profile != SynchProfile.NONE) {
			assert localDataSource != null;
			if (FewsSqlUtils.getSchemaModificationTime(localDataSource) == 0) {
				localDataSource.close();
				FileUtils.deleteIfExists(localDataSource.getFile());
				localDataSource = initLocalDataSource(clientConfig, headless, configMan, false);
				assert localDataSource != null;
			}
			if (newLocalDatabaseCreated)
				FewsSqlUtils.setSchemaModificationTime(localDataSource, 0L);
		}

		// Without server settings the local source is the only data source; otherwise the server
		// source is built over the local one, which connectToDatabaseServer makes read-only.
		if (databaseServer == null) {
			assert localDataSource != null;
			dataSource = localDataSource;
		} else
			dataSource = connectToDatabaseServer(headless, clientConfigFile, databaseServer, localDataSource);

		// Connection and OC-count checks run when there is no separate server source (getLocal is
		// the source itself) or a new local database was created; if any check throws, or the user
		// declines the warning, the source is closed before the exception leaves init.
		if (dataSource.getLocal() == dataSource || newLocalDatabaseCreated) {
			boolean ok = false;
			try {
				dataSource.testConnection();

				if (clientType == ClientType.OC) {
					final TooManyOCsProtector oc = new TooManyOCsProtector(dataSource);
					oc.validateNumberOfConnectedOCs();
					final String warning = oc.validateCurrentUserNotAlreadyConnected();
					if (warning != null) {
						if (headless)
							log.warn(warning);
						else if (JOptionPane.showConfirmDialog(App.getMainWindow(), warning, "WARNING", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
							throw new Exception();
					}
				}
				ok = true;
			} finally {
				if (!ok)
					dataSource.close();
			}
		}

		// Runs before the log table and DataStore are set up, so nothing is written while the
		// database is in maintenance mode.
		waitWhileMaintenanceMode();

		initLogEntriesTableLogAppender(headless);
		// Configuration must be downloaded before the DataStore is built over it, and the
		// obsolete-file check needs the DataStore's config.
		initSynchronizerAndDownloadConfiguration();
		initLocalDataStore(clientConfig, clientConfigFile, configMan, false);
		logErrorsForObsoleteRootConfigFiles();
		initUserSettings();
		initClientStore(clientConfig);
		initProxyAutoConfigScript(clientConfig);

		SystemUtils.forceTimeHighResolution();
		// Only set after every step succeeded; a failing step leaves isInitialized false.
		initialized = true;

		if (SystemUtils.JAVA_VERSION.toLowerCase().contains("rc")
				|| SystemUtils.JAVA_VERSION.toLowerCase().contains("beta"))
			log.warn("Java version " + SystemUtils.JAVA_VERSION + " is not meant to be used in a production environment");
	}

	/**
	 * Versions are compared as strings. Example "1.8.0_181": below "1.9.0_00", prefix "1.8.0" is
	 * not greater than "1.8.0", no '-', update 181 is at least 172, so it passes; "1.8.0_161-b12"
	 * parses 161 and is rejected.
	 */
	private static void checkJavaVersion() throws FewsException {
		if (SystemUtils.JAVA_VERSION.compareTo("1.9.0_00") >= 0)
			throw new FewsException("java 9 is not supported, only java 8 supported");
		int end = SystemUtils.JAVA_VERSION.indexOf('_');
		if (SystemUtils.JAVA_VERSION.substring(0, end).compareTo("1.8.0") > 0)
			return;
		final int minor = SystemUtils.JAVA_VERSION.indexOf('-');
		if (Integer.parseInt(minor == -1 ? SystemUtils.JAVA_VERSION.substring(end + 1) : SystemUtils.JAVA_VERSION.substring(end + 1, minor)) < 172)
			throw new FewsException("jre " + SystemUtils.JAVA_VERSION + " is not supported, please use at least 1.8.0_172");
	}

	/**
	 * Skipped for snapshot runs. A second launch by the same user may hand focus or its arguments
	 * to the running instance and exit; otherwise an RMI listener starts on a free port and the
	 * port and user name are written into the lock file. A LockFile failure means another instance
	 * holds the region.
	 */
	private static void ensureSingleInstance(final boolean fsIdPresent, final String[] commandArgs) throws FewsException {
		if (System.getProperty("snapshotDir") != null)
			return;

		final long t1 = System.nanoTime();
		final File file = new File(regionDir, "running");
		tryRequestFocusExistingInstanceAndExit(fsIdPresent, file, commandArgs);
		final int rmiPort = ExplorerRmiService.startListeningOnFreePort();

		try {
			runningFile = new LockFile(file, TextUtils.toString(rmiPort) + '\n' + SystemUtils.getUserDisplayName());
		} catch (final IOException e) {
			throw new FewsException("FewsInstance.Startup: " + regionDir + " is in use by other FEWS instance\n" + e.getMessage());
		}
		acquireRegionHomeLockNanos = System.nanoTime() - t1;
	}

	/**
	 * Returns quietly on any doubt: no file, a forecasting shell launch, an unparsable port, a
	 * different user on the second line, or no stub. Example: file text "5123" plus this user's
	 * name, and no arguments, asks that instance for focus and exits this JVM with 0. IOExceptions
	 * fall through, so startup goes on to the lock attempt.
	 */
	private static void tryRequestFocusExistingInstanceAndExit(final boolean fsIdPresent, final File file, final String[] commandArgs) {
		if (!file.exists())
			return;

		if (fsIdPresent)
			return;

		try {
			final String[] lines = TextUtils.split(FileUtils.readText(file), '\n');
			final int port = TextUtils.tryParseInt(lines[0], -1);
			if (port == -1)
				return;
			if (lines.length > 1)
				if (!lines[1].equals(SystemUtils.getUserDisplayName()))
					return;
			final ExplorerRmi rmi = ExplorerRmiService.createClientStub(port);
			if (rmi == null)
				return;

			if (commandArgs.length == 0)
				rmi.requestFocus();
			else
				rmi.executeCommands(commandArgs);
			System.exit(0);
		} catch (final IOException ignore) {
		}
	}

	/**
	 * Only when loaded by the system class loader: the native dispatch library is loaded (the x64
	 * name on 64-bit Windows) and JNA is pointed at its directory and name instead of unpacking
	 * its own copy.
	 */
	private static void initJna() {
		if (FewsInstance.class.getClassLoader() != ClassLoader.getSystemClassLoader())
			return;

		final String dispatch = SystemUtils.IS_MS_WINDOWS && SystemUtils.IS_64_BIT ? "jnidispatch_x64" : "jnidispatch";
		final File file = new File(SystemUtils.loadLibrary(ClassLoader.getSystemClassLoader(), dispatch));
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.boot.library.path", file.getParent());
		System.setProperty("jna.boot.library.name", dispatch);
	}

	/**
	 * Only for synchronizing clients, which are expected to be OC with a separate local database.
	 * Builds the synchronizer, then on a new or incomplete local copy runs a configuration-only
	 * synchronization and waits for it to finish.
	 */
	private static void initSynchronizerAndDownloadConfiguration() throws Exception {
		if (profile == SynchProfile.NONE)
			return;

		final ExtendedDataSource local = dataSource.getLocal();
		assert local != dataSource;
		assert clientType == ClientType.OC;

		// 24L * 60 * 60 * 1000 = 86,400,000 ms, so deletions processed in the last day are read
		// back.
		synchDisabledRows = new ProcessedDeletedRowsTable(local).readProcessedGlobalRowIdsSince(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
		final UpsertExecutor updater = new UpsertExecutor(local, synchDisabledRows, true);
		synchronizer = new Synchronizer(dataSource, profile, updater, synchDisabledRows);

		// An existing copy with time 0 is emptied and rebuilt; it is made writable for that, since
		// connectToDatabaseServer left it read-only.
		if (newLocalDatabaseCreated || FewsSqlUtils.getSchemaModificationTime(local) == 0) {
			log.info("Connect to remote database");
			if (!newLocalDatabaseCreated) {
				final DefaultExtendedDataSource source = (DefaultExtendedDataSource) local;
				source.setReadOnly(false);
				local.dropAll();

				// The Derby helper function is registered again after dropAll and before the
				// schema rebuild, in the same order as in createLocalDataSource.
				if (local instanceof DerbyExtendedDataSource)
					source.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));

				updateDatabaseSchema(local, true, false);
				source.setReadOnly(true);
			}
			FewsSqlUtils.setGlobalRowIdRegenerationTime(local, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource));
			synchronizer.setOnlySynchronizeConfiguration(true);
			// The semaphore starts at zero and is released by the synch-finished listener, so
			// acquire blocks this thread until the pass completes; it is also the key under which
			// all three listeners are removed afterwards.
			final Semaphore completion = new Semaphore(0);
			synchronizer.addChannelStartedListener(completion, channel -> log.info("Download " + channel.getFilter().getTable()));
			// Progress in whole percent with long arithmetic: 250 of 1,000 rows logs 25%.
			synchronizer.addChunkFinishedListener(completion, channel -> log.info("Download " + channel.getFilter().getTable() + ' ' + channel.getProgressRows() * 100L / channel.getTargetRows() + '%'));
			synchronizer.addSynchFinishedListener(completion, ignored -> completion.release());
			try {
				synchronizer.start();
				completion.acquire();
			} catch (final InterruptedException e) {
				// Turns the checked interrupt into the unchecked Interruption; the finally block
				// still removes the listeners.
				throw new Interruption();
			} finally {
				synchronizer.removeListeners(completion);
			}
			log.info("Download configuration finished");
			// A nonzero time marks the download complete, so later starts and reopens skip it.
			FewsSqlUtils.setSchemaModificationTime(local, System.currentTimeMillis());
			final String mcId = FewsSqlUtils.getMcId(dataSource);
			// The id is copied unless null or "unknown"; the connection must override the
			// read-only mark to write it.
			if (mcId != null && !mcId.equals("unknown"))
				local.execute(c -> {
					((DefaultExtendedConnection) c).makeWritableDespiteMarkedReadOnly();
					FewsSqlUtils.setMcId(c, mcId);
				});
			synchronizer.setOnlySynchronizeConfiguration(false);
		} else
			log.debug("Configuration is already downloaded");
	}

	/**
	 * Only plain files directly in the region dir count; names starting with "copy of" are
	 * skipped, so patch copies made by getCopy are never seen as root config files.
	 */
	private static void scanRootConfigFiles() throws FewsException {
		try {
			rootConfigFiles = FileUtils.walkFileTree(regionDir, 1, (final File file, final BasicFileAttributes attributes) -> !attributes.isDirectory() && !file.getName().startsWith("copy of"));
		} catch (final IOException e) {
			throw new FewsException(e.getMessage(), e);
		}
	}

	/**
	 * The three geodatum classes are loaded before the Castor properties are set; indentation is
	 * switched on and mixed naming is used.
	 */
	private static void initCastor() {
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		SystemUtils.load(JrcPoint.class);
		SystemUtils.load(KnmiRadarPoint.class);
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
	}

	/**
	 * Uses tempDir from global.properties or region/temp, canonicalized, and makes it
	 * java.io.tmpdir, the TempDirFactory root and the current directory; then checks it is
	 * writable, cleans it while keeping cache files, and on Windows sets TEMP and TMP.
	 */
	private static void initTempDir() throws FewsException {
		File box = GlobalProperties.getFile("tempDir");
		if (box == null)
			box = new File(regionDir, "temp");

		final File tempDir;
		try {
			tempDir = box.getAbsoluteFile().getCanonicalFile();
		} catch (final IOException e) {
			throw new FewsException("Invalid path specified for temp dir " + box);
		}
		try {
			FileUtils.ensureDirExists(tempDir);
		} catch (final IOException e) {
			throw new FewsException("Can not create temp dir " + tempDir);
		}
		System.setProperty("java.io.tmpdir", tempDir.getPath());
		TempDirFactory.setRootTempDir(tempDir);
		SystemUtils.setCurrentDirectory(tempDir);

		validateTempDir();
		cleanRegionHomeTempDir(true);
		initTempEnvironmentVariable();
	}

	private static void initTempEnvironmentVariable() {
		if (!SystemUtils.IS_MS_WINDOWS)
			return;
		SystemUtils.setEnvironmentVariable("TEMP", TempDirFactory.getRootTempDir().getPath());
		SystemUtils.setEnvironmentVariable("TMP", TempDirFactory.getRootTempDir().getPath());
	}

	/**
	 * Only cleans a temp dir inside the region dir, so a configured temp dir elsewhere is never
	 * emptied. When the "restarted" environment variable is "true", failed file deletions are not
	 * logged.
	 */
	public static void cleanRegionHomeTempDir(final boolean keepCacheFiles) {
		final File tempDir = TempDirFactory.getRootTempDir();
		if (!tempDir.getPath().startsWith(regionDir.getPath()))
			return;
		final boolean restarted = TextUtils.equals(System.getenv("restarted"), "true");
		final SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(final Path path, final BasicFileAttributes attributes) {
				final File file = path.toFile();
				// These cache files survive the startup clean; callers pass false to remove them
				// too.
				if (keepCacheFiles &&
						(file.getName().equalsIgnoreCase("timeSeries_bytesCache.cbin") ||
								file.getName().equalsIgnoreCase("timeSeries_bytesIndex.cbin") ||
								file.getName().equalsIgnoreCase("startup.cls") ||
								file.getName().equalsIgnoreCase("explorerShutdownTimeSeriesInfoSnapshot.cbin")))
					return FileVisitResult.CONTINUE;
				// JVM performance data files of the current user are left alone.
				if (file.getParentFile().getName().equals("hsperfdata_" + SystemUtils.USER_NAME))
					return FileVisitResult.CONTINUE;
				try {
					// Access denied is retried through deleteReadonlyFiles; other IO failures are
					// only logged.
					try {
						Files.delete(path);
					} catch (final AccessDeniedException e) {
						FileUtils.deleteReadonlyFiles(path, attributes);
						return FileVisitResult.CONTINUE;
					}
				} catch (final IOException ignored) {
					if (!restarted)
						log.error("Failed to delete " + file);
				}

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(final Path path, final IOException exc) {
				// The root temp dir itself is kept; a subdirectory that cannot be deleted is only
				// reported when it is already empty.
				if (!tempDir.toPath().equals(path))
					try {
						Files.delete(path);
					} catch (final Exception exc2) {
						if (path.toFile().listFiles().length == 0)
							log.error("Failed to clean temp directory " + path);
					}

				return FileVisitResult.CONTINUE;
			}
		};

		try {
			Files.walkFileTree(tempDir.toPath(), visitor);
		} catch (final IOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Creates and deletes a probe file through File.createTempFile. java.io.File reads
	 * java.io.tmpdir once on first use, so a temp file made earlier in this JVM puts the probe in
	 * the old directory; outside unit tests and when running from a jar that is an error.
	 */
	private static void validateTempDir() throws FewsException {
		final File file;
		try {
			file = File.createTempFile("test", "");
			FileUtils.deleteIfExists(file);
		} catch (final IOException e) {
			if (GlobalProperties.getFile("tempDir") != null)
				throw new FewsException("Temp dir configured in global.properties is not writable\n" + System.getProperty("java.io.tmpdir") + '\n' + GlobalProperties.getConfigFile());
			throw new FewsException("Temp dir is not writable\n" + System.getProperty("java.io.tmpdir"));
		}
		if (!unitTestRunning && !TempDirFactory.getRootTempDir().getPath().equals(file.getParentFile().getPath()))
			if (SystemUtils.getJarFile(FewsInstance.class) != null)
				throw new FewsException("Temp file created before initialization temp dir");
	}

	/**
	 * The event log appender is added on Windows when enabled, or on Linux when a syslog facility
	 * is set; no logging element means no appender.
	 */
	private static void initEventLogAppender(final ClientConfigComplexType clientConfig) {
		if (clientConfig == null)
			return;
		final LoggingComplexType windowsEventLog = clientConfig.getLogging();
		if (windowsEventLog == null)
			return;

		if (SystemUtils.IS_MS_WINDOWS && windowsEventLog.getWindowsEventLogEnabled())
			LoggingConfigurator.addEventLogAppender();
		else if (SystemUtils.IS_LINUX && windowsEventLog.getLinuxSyslogFacility() != null)
			LoggingConfigurator.addEventLogAppender();
	}

	/**
	 * Log entries go to a table in the active data source, which is the server database when one
	 * is configured.
	 */
	private static void initLogEntriesTableLogAppender(final boolean headless) {
		// Disable flushing of the log table for a forecasting shell
		if (clientType == ClientType.FS)
			LogEntriesTableLogAppender.setFlushDisabled(true);
		LogEntriesTableLogAppender.setLogTable(new LogEntriesTable(dataSource));
	}

	/**
	 * ignoreConfigDir is true for config manager runs. Config files are cached in
	 * localDataStoreDir unless a config dir exists; ColdStates and Icons dirs are used only when
	 * present, and a configured warm states dir must exist. Read-ahead is enabled when the temp
	 * dir lies inside the region dir.
	 */
	private static void initLocalDataStore(final ClientConfigComplexType clientConfig,
										   final File clientConfigFile,
										   final boolean ignoreConfigDir,
										   final boolean includeOcConfigDir
	) throws Exception {
		final File configDir = getConfigDir(ignoreConfigDir, includeOcConfigDir);
		File snapshotColdStateDirectory = new File(regionDir, "ColdStates");
		if (!snapshotColdStateDirectory.exists())
			snapshotColdStateDirectory = null;
		File snapshotIconDirectory = new File(regionDir, "Icons");
		if (!snapshotIconDirectory.exists())
			snapshotIconDirectory = null;
		final File configCacheDir = configDir == null ? localDataStoreDir : configDir;
		final File warmStateCacheDir = clientConfig == null || clientConfig.getWarmStatesDirectory() == null
				? null : new File(clientConfig.getWarmStatesDirectory());
		if (warmStateCacheDir != null && !warmStateCacheDir.exists())
			throw new Exception("Can not find warm states dir " + warmStateCacheDir + ' ' + clientConfigFile);

		final boolean memoryReadAhead = TempDirFactory.getRootTempDir().getPath().startsWith(regionDir.getPath());
		dataStore = new DataStore(
				configDir,
				configCacheDir,
				snapshotColdStateDirectory,
				snapshotIconDirectory,
				dataSource,
				getExternalTables(clientConfig, clientConfigFile),
				localDataStoreDir,
				getTimeSeriesByteCacheSize(clientConfig),
				warmStateCacheDir,
				memoryReadAhead);
		dataStore.getConfig().refresh();
		switchToOcConfigDirWhenApplicable();
		// Only a configured archive gets the external data hook on the time series blobs.
		if(dataStore.getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			final OpenArchiveExternalDataSourceFactory factory = new OpenArchiveExternalDataSourceFactory(dataStore);
			final ExternalDataSourceHook hook = new ExternalDataSourceHook(factory);
			dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(hook);
		}
	}

	/**
	 * Applies to an OC that is not config manager, reads config from the database and has a Config
	 * dir. Without permission it only shows an error; with no region config files in the database
	 * it switches without asking, otherwise after the user confirms.
	 */
	private static void switchToOcConfigDirWhenApplicable() throws Exception {
		if (clientType != ClientType.OC)
			return;
		if (configMan)
			return;
		if (!dataStore.getConfig().isUsedFromDatabase())
			return;
		if (getConfigDir(false, true) == null)
			return;
		if (!hasOcConfigDirPermission()) {
			JOptionPane.showMessageDialog(App.getMainWindow(),
					"You don't have the permission to use an OC config dir",
					Application.getLanguage().getString("Global.Error"),
					JOptionPane.ERROR_MESSAGE
			);
			return;
		}
		if (dataStore.getConfig().getRegionConfigFiles().isEmpty() ||
				JOptionPane.showConfirmDialog(App.getMainWindow(),
						"Config dir detected for OC.\nDo you want to use this config dir?",
						"Config Dir",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			reopenDataStore(true);
		}
	}

	/**
	 * Grants access when there is no explorer config, no permission attribute, or any error while
	 * reading them.
	 */
	private static boolean hasOcConfigDirPermission() {
		try {
			final ConfigFile systemConfigFile = dataStore.getConfig()
					.getSystemConfigFiles()
					.getDefaults()
					.get(SystemConfigType.EXPLORER);
			if (systemConfigFile == null)
				return true;
			final ExplorerComplexType explorer = systemConfigFile.unmarshal(ExplorerComplexType.class);
			final String permission = explorer.getOcConfigDirPermission();
			if (permission == null)
				return true;
			// create permissions
			new SystemConfigPermissionsProvider(dataStore.getConfig());
			return Permissions.getInstance().hasPermission(permission);
		} catch (final Exception e) {
			return true;
		}
	}

	/**
	 * The synchronizer step is a no-op without a profile or once the download is complete;
	 * clientConfig.xml is read again from disk.
	 */
	public static void reopenDataStore(final boolean includeOcConfigDir) throws Exception {
		dataStore.close();
		initSynchronizerAndDownloadConfiguration();
		final File clientConfigFile = getRootConfigFile("clientConfig.xml");
		initLocalDataStore(
				clientConfigFile == null ? null
						: CastorUtils.unmarshal(clientConfigFile,
						ClientConfigComplexType.class),
				clientConfigFile,
				false,
				includeOcConfigDir);
	}

	/**
	 * Disposes the synchronizer and makes the local database writable, empties it and the cbin
	 * caches, and rebuilds the schema. With synchronization the time is set to 0, so
	 * reopenDataStore downloads configuration again, and the copy is made read-only afterwards.
	 * The field keeps its disposed synchronizer until reopen replaces it.
	 */
	public static void deleteDataStore() throws Exception {
		dataStore.close();
		final DefaultExtendedDataSource local = (DefaultExtendedDataSource) dataStore.getDataSource().getLocal();
		if (synchronizer != null) {
			synchronizer.dispose();
			local.setReadOnly(false);
		}
		local.dropAll();

		if ((Object) local instanceof DerbyExtendedDataSource)
			local.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));

		FileUtils.delete(dataStore.getConfigCacheDir().listFiles(FileUtils.getExtFilter("cbin")));
		FileUtils.delete(dataStore.getIndexFilesDir().listFiles(FileUtils.getExtFilter("cbin")));
		cleanRegionHomeTempDir(false);
		updateDatabaseSchema(local, true, false);
		if (synchronizer != null) {
			FewsSqlUtils.setSchemaModificationTime(local, 0L);
		}
		FewsSqlUtils.updateLastDatabaseConnectionStartTime(local);
		// true when config did not come from the database, so a Config dir is included on reopen.
		reopenDataStore(!dataStore.getConfig().isUsedFromDatabase());
		if (synchronizer != null) {
			local.setReadOnly(true);
		}
	}

	public static void deleteIndexFilesAndCachedDataStore() throws Exception {
		dataStore.close();
		FileUtils.delete(dataStore.getConfigCacheDir().listFiles(FileUtils.getExtFilter("cbin")));
		FileUtils.delete(dataStore.getIndexFilesDir().listFiles(FileUtils.getExtFilter("cbin")));
		cleanRegionHomeTempDir(false);
		reopenDataStore(!dataStore.getConfig().isUsedFromDatabase());
	}

	/**
	 * Replaces Config.zip with Config.tmp.zip and reopens with the Config dir included; a failed
	 * move is only logged, so the store reopens on the previous zip.
	 */
	public static void switchToDownloadedConfigZip() throws Exception {
		final File temp = new File(dataStore.getConfigDir(), "Config.tmp.zip");
		final File p = new File(dataStore.getConfigDir(), "Config.zip");

		dataStore.close();
		try {
			FileUtils.move(temp, p, StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			log.error(e.getMessage(), e);
		}

		final File clientConfigFile = getRootConfigFile("clientConfig.xml");
		initLocalDataStore(
				clientConfigFile == null ? null
						: CastorUtils.unmarshal(clientConfigFile,
						ClientConfigComplexType.class),
				clientConfigFile,
				false,
				true);
	}

	/**
	 * Swaps the local database file for its ".tmp" sibling. The finally block runs even when the
	 * move fails, reopening on whatever file is in place, with skipUpgrade true so no upgrade
	 * dialog appears; the log appender is detached first and attached to the new source at the
	 * end.
	 */
	public static void switchToWaterCoachDataStore() throws Exception {
		LogEntriesTableLogAppender.dispose();
		try {
			final File p = dataSource.getFile();
			dataStore.close();
			dataSource.close();

			final File temp = FileUtils.getFileWithOtherExtension(p, "tmp");
			log.info("Replace " + p.toPath() + " (size=" + p.length() + "  can write=" + p.canWrite() + ")\n   with  " + temp.toPath() + " (size=" + temp.length() + "  can write=" + temp.canWrite() + ")");
			FileUtils.move(temp, p, StandardCopyOption.REPLACE_EXISTING);
			FileUtils.delete(dataStore.getIndexFilesDir().listFiles(FileUtils.getExtFilter("cbin")));
		} finally {
			dataSource = initLocalDataSource(clientConfigFile == null ? null
							: CastorUtils.unmarshal(clientConfigFile,
							ClientConfigComplexType.class),
					headless,
					configMan,
					true);
			cleanRegionHomeTempDir(false);
			updateDatabaseSchema(dataSource, true, true);
			FewsSqlUtils.updateLastDatabaseConnectionStartTime(dataSource);
			reopenDataStore(!dataStore.getConfig().isUsedFromDatabase());
			LogEntriesTableLogAppender.setLogTable(new LogEntriesTable(dataSource));
			LogEntriesTableLogAppender.setFlushDisabled(false);
		}
	}

	/**
	 * null when ignored, for an OC without includeOcConfigDir, or when region/Config is missing.
	 * The overruling property wins, but its dir must exist and a snapshot dir must also be set.
	 */
	public static File getConfigDir(final boolean ignoreConfigDir, final boolean includeOcConfigDir) {
		if (ignoreConfigDir)
			return null;
		if (clientType == ClientType.OC && !includeOcConfigDir)
			return null;

		final String filePath = System.getProperty("overrulingTempConfigDir");
		if (filePath != null) {
			final File tempConfigDir = new File(filePath);
			if (!tempConfigDir.exists())
				throw new RuntimeException("Overruling temporary config directory from system property does not exist: "
						+ filePath);
			if (System.getProperty("snapshotDir") == null)
				throw new IllegalStateException("Also specify a snapshot directory in system properties when using overruling config directory.");
			return tempConfigDir;
		}

		File configDir = new File(regionDir, "Config");
		return !configDir.exists() ? null : configDir;
	}

	/**
	 * null without the snapshotDir property; a named dir that does not exist is an error.
	 */
	private static File getSnapshotDir() {
		String snapshotDir = System.getProperty("snapshotDir");
		File snapshotDirFile = null;
		if (snapshotDir != null) {
			snapshotDirFile = new File(snapshotDir);
			if (!snapshotDirFile.exists())
				throw new RuntimeException("Snapshot directory does not exist: " + snapshotDir);
		}
		return snapshotDirFile;
	}

	private static ExternalTables getExternalTables(final ClientConfigComplexType clientConfig, final File clientConfigFile) throws Exception {
		if (clientConfig == null)
			return ExternalTables.NONE;
		if (clientConfig.getExternalTables() == null)
			return ExternalTables.NONE;
		return new ExternalTables(
				clientConfig.getExternalTables(),
				clientType.getName(),
				clientConfigFile,
				clientType != ClientType.FS);
	}

	/**
	 * Defaults to 512 MiB (536,870,912 bytes) when any level is missing; otherwise
	 * localCacheSizeMB times 1024 * 1024 in long arithmetic, so 1024 gives 1,073,741,824 bytes.
	 */
	private static long getTimeSeriesByteCacheSize(final ClientConfigComplexType clientConfig) {
		if (clientConfig == null)
			return 512L * 1024 * 1024;
		final ClientConfigComplexTypeChoice clientConfigComplexTypeChoice = clientConfig.getClientConfigComplexTypeChoice();
		if (clientConfigComplexTypeChoice == null)
			return 512L * 1024 * 1024;
		final ConnectionsSequence connectionsSequence = clientConfigComplexTypeChoice.getConnectionsSequence();
		if (connectionsSequence == null)
			return 512L * 1024 * 1024;
		if (!connectionsSequence.hasLocalCacheSizeMB())
			return 512L * 1024 * 1024;
		return connectionsSequence.getLocalCacheSizeMB() * 1024L * 1024L;
	}

	/**
	 * GlobalProperties.init gets two variable maps: the first with six entries including bin dir,
	 * user home and Java home, the second with only the two region dir keys and APP_HOME.
	 */
	private static void initGlobalProperties() throws FewsException {
		final File file = getGlobalPropertiesFile();
		try {
			final Map<String, String> map1 = new HashMap<>();
			CollectionUtils.extend(map1, "REGION_HOME", regionDir.getAbsolutePath());
			CollectionUtils.extend(map1, "FEWSDIR", regionDir.getAbsolutePath());
			CollectionUtils.extend(map1, "APP_HOME", App.getDir().getAbsolutePath());
			CollectionUtils.extend(map1, "BIN_DIR", App.getBinDir().getAbsolutePath());
			CollectionUtils.extend(map1, "USER_HOME", System.getProperty("user.home"));
			CollectionUtils.extend(map1, "JAVA_HOME", System.getProperty("java.home"));

			final Map<String, String> map2 = new HashMap<>();
			CollectionUtils.extend(map2, "REGION_HOME", regionDir.getAbsolutePath());
			CollectionUtils.extend(map2, "FEWSDIR", regionDir.getAbsolutePath());
			CollectionUtils.extend(map2, "APP_HOME", App.getDir().getAbsolutePath());

			GlobalProperties.init(file, map1, map2);
		} catch (final Exception e) {
			throw new FewsException("Could not initialize global variables.", e);
		}
	}

	/**
	 * "REGIONAL" takes the JVM default language, for example "nl" on a Dutch system; LANGUAGE
	 * defaults to "en" and COUNTRY and VARIANT to empty.
	 */
	private static void initLocale() {
		String lang = GlobalProperties.get("LANGUAGE", "en");
		if (lang.equalsIgnoreCase("REGIONAL"))
			lang = Locale.getDefault().getLanguage();
		// vn is accepted as an alias of the language code vi
		if (lang.equalsIgnoreCase("vn"))
			lang = "vi";
		final String country = GlobalProperties.get("COUNTRY", "");
		final String variant = GlobalProperties.get("VARIANT", "");
		Locale.setDefault(new Locale(lang, country, variant));
	}

	private static void initUserSettings() throws FewsException {
		final File systemConfigDir = new File(regionDir, USER_SETTINGS_FILE_NAME);
		try {
			UserSettings.init(systemConfigDir);
		} catch (final Exception e) {
			throw new FewsException("Could not initialize user settings.", e);
		}
	}

	/**
	 * A clientStore element is only reported as an error; optional client.truststore and
	 * client.keystore files are passed as null when absent.
	 */
	private static void initClientStore(final ClientConfigComplexType clientConfig) throws FewsException {
		if (clientConfig != null && clientConfig.getClientStore() != null)
			log.error("Config.Error:  validation exception. clientStore element is not allowed according to clientConfig.xsd\n" + clientConfigFile);

		final File trustStore = getRootConfigFile("client.truststore");
		final File keyStore = getRootConfigFile("client.keystore");
		TrustStoreHandler.init(trustStore, keyStore);
	}

	/**
	 * Replaces the JVM-wide default ProxySelector only when a valid script is found; failed
	 * connections are just logged at debug level.
	 */
	private static void initProxyAutoConfigScript(final ClientConfigComplexType clientConfig) {
		final PacScriptSource pacScriptSource = getPacScriptSource(clientConfig);
		if (pacScriptSource == null)
			return;
		final JavaxPacScriptParser parser = ProxyAutoConfigScriptUtils.getScriptParser(pacScriptSource);
		if (parser == null)
			return;
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(final URI url) {
				return ProxyAutoConfigScriptUtils.findProxies(url, parser);
			}

			@Override
			public void connectFailed(final URI url, final SocketAddress socketAddress, final IOException e) {
				log.debug("Connection failed:"
						+ "url " + url
						+ " socket " + socketAddress
						+ ' ' + e.getMessage());
			}
		});
	}

	/**
	 * A URL in clientConfig.xml overrides the deprecated one in global.properties; inline script
	 * content is used only when neither gives a URL. A script that fails validation or cannot be
	 * read yields null, leaving the default proxy selector in place.
	 */
	private static PacScriptSource getPacScriptSource(final ClientConfigComplexType clientConfig) {
		String proxyAutoConfigScriptUrl = GlobalProperties.get("proxyAutoConfigScriptUrl");
		if (proxyAutoConfigScriptUrl != null) {
			log.warn("Config.Warn. proxyAutoConfigScriptUrl is deprecated. proxyAutoConfigScriptUrl should be configured in clientConfig.xml");
		}
		final ProxyAutoConfigChoice proxyAutoConfigChoice = clientConfig == null
				? null
				: clientConfig.getProxyAutoConfigChoice();
		if (proxyAutoConfigChoice != null && proxyAutoConfigChoice.getProxyAutoConfigScriptUrl() != null)
			proxyAutoConfigScriptUrl = proxyAutoConfigChoice.getProxyAutoConfigScriptUrl();
		if (proxyAutoConfigScriptUrl == null && proxyAutoConfigChoice == null)
			return null;

		final PacScriptSource pacScriptSource = proxyAutoConfigScriptUrl == null
				? ProxyAutoConfigScriptUtils.createPacScriptSource(proxyAutoConfigChoice.getProxyAutoConfigScriptContent())
				: new UrlPacScriptSource(proxyAutoConfigScriptUrl);
		try {
			return ProxyAutoConfigScriptUtils.validateScript(pacScriptSource.getScriptContent(),
					TextUtils.defaultIfNull(proxyAutoConfigScriptUrl, String.valueOf(clientConfigFile)))
					? pacScriptSource
					: null;
		} catch (final IOException e) {
			log.error("Pac script error " + proxyAutoConfigScriptUrl + ' ' + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Shape caching is off unless mapLayersCacheDir is set in global.properties.
	 */
	private static void initCachedShapesResourceFactory() {
		final File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
		if (cacheDir == null)
			return;

		cachedShapesResourceFactory = new CachedShapesResourceFactory(cacheDir);
	}

	private static void initSchemaLocations() {
		final String schemaLocations = GlobalProperties.get("SCHEMALOCATION");
		if (schemaLocations != null)
			FewsSchemaLocations.setUrl(schemaLocations);

		final String piSchemaLocations = GlobalProperties.get("PI_SCHEMALOCATION");
		if (piSchemaLocations != null)
			PiSchemaLocations.setUrl(piSchemaLocations);

		PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false));
	}

	/**
	 * @deprecated use DataStore::getDataSource
	 */
	@Deprecated
	public static ExtendedDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @deprecated replace by static accessed in direct caller
	 */
	@Deprecated
	public static DataStore getDataStore() {
		return dataStore;
	}

	/**
	 * @deprecated replace by static accessed in direct caller
	 */
	@Deprecated
	public static Synchronizer getSynchronizer() {
		return synchronizer;
	}

	public static RowIdSet getSynchDisabledRows() {
		return synchDisabledRows;
	}

	/**
	 * @deprecated replace by static accessed in direct caller
	 */
	@SuppressWarnings("UnusedDeclaration")
	@Deprecated
	public static void setDataStore(final DataStore dataStore) {
		FewsInstance.dataStore = dataStore;
	}

	public static File getLocalDataStoreDir() {
		return localDataStoreDir;
	}

	public static void setRegionDirForUnitTest(final File regionDir) {
		FewsInstance.regionDir = regionDir;
	}

	public static File getRegionDir() {
		return regionDir;
	}

	public static String getName() {
		return name;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * "none" clears the id. The default id for new log entries is set only for clients other than
	 * OC and the water coach client; the manual id is always set.
	 */
	public static void setRootDecoratedTaskRunId(final String decoratedTaskRunId) {
		rootDecoratedTaskRunId = TextUtils.equals(decoratedTaskRunId, "none") ? null : decoratedTaskRunId;
		if (clientType != ClientType.OC && !waterCoachClient)
			LogEntriesTableLogAppender.setDefaultDecoratedTaskRunId(rootDecoratedTaskRunId);
		LogEntriesTableLogAppender.setManualDecoratedTaskRunId(rootDecoratedTaskRunId);
	}

	public static ThreadInfo getCurrentThreadInfo() {
		return THREAD_INFO_THREAD_LOCAL.get();
	}

	/**
	 * An existing copy with the same modification time as the jar is reused; otherwise the jar is
	 * copied again.
	 */
	private static File getCopy(final File jarFile) throws FewsException {
		if (jarFile == null)
			return null;
		final File temp = new File(jarFile.getParentFile(), "copy of " + jarFile.getName());
		if (temp.exists() && temp.lastModified() == jarFile.lastModified())
			return temp;
		try {
			FileUtils.copy(jarFile, temp);
		} catch (final IOException e) {
			throw new FewsException("Can not create " + temp, e);
		}
		return temp;
	}

	/**
	 * No jar gives null and one jar gives that jar. With several, those matching the bin jar's
	 * version and build type are counted, and exactly one match wins; otherwise
	 * getRootConfigFile(".jar") always throws, since at least two root files end in ".jar".
	 */
	private static File getPatch(final File binDirJar) throws Exception {
		if (rootConfigFiles == null)
			scanRootConfigFiles();

		File patchJar = null;
		int patchJarCount = 0;
		for (final File file : rootConfigFiles)
			if (TextUtils.endsWithIgnoreCase(file.getName(), ".jar")) {
				patchJar = file;
				patchJarCount++;
			}
		if (patchJarCount <= 1)
			return patchJar;

		final XManifest binDirManifest = SystemUtils.getManifest(binDirJar);
		assert binDirManifest != null;
		patchJarCount = 0;
		for (final File file : rootConfigFiles)
			if (TextUtils.endsWithIgnoreCase(file.getName(), ".jar") && Patch.implementationVersionAndTypeEquals(file, binDirManifest.getImplementationVersion(), binDirManifest.getBuildType())) {
				patchJar = file;
				patchJarCount++;
			}
		if (patchJarCount == 1)
			return patchJar;

		return getRootConfigFile(".jar");
	}

	/**
	 * Matches by case-insensitive name suffix, so "clientConfig.xml" also matches
	 * "old_clientConfig.xml"; two matches throw, none gives null. Rescans when no scan has run
	 * yet.
	 */
	public static File getRootConfigFile(final String name) throws FewsException {
		if (regionDir == null)
			throw new IllegalStateException("rootConfigFiles is null, FewsInstance.init() not called");

		if (rootConfigFiles == null)
			scanRootConfigFiles();

		File box = null;
		for (final File file : rootConfigFiles)
			if (TextUtils.endsWithIgnoreCase(file.getName(), name))
				if (box != null)
					throw new FewsException("Only one root config file allowed with the name  *" + name + '\n' + box + '\n' + file);
				else
					box = file;

		return box;
	}

	public static File getGlobalPropertiesFile() throws FewsException {
		return getRootConfigFile("global.properties");
	}

	/**
	 * A name without separators is resolved under the application dir, and canonicalized when
	 * possible. When the application dir holds a different directory with the same name, that one
	 * serves as a template: the region dir is created and missing top-level files are copied in;
	 * otherwise the region dir must already exist.
	 */
	private static void updateAndValidateRegionDir(final String rawRegionDir) throws FewsException {
		final String replaced = replaceVariables(rawRegionDir);
		regionDir = replaced.indexOf('\\') == -1 && replaced.indexOf('/') == -1
				? new File(App.getDir(), replaced)
				: new File(replaced).getAbsoluteFile();
		try {
			regionDir = regionDir.getCanonicalFile();
		} catch (final IOException ignore) {
		}
		final File templatesRegionDir = new File(App.getDir(), regionDir.getName());
		if (templatesRegionDir.equals(regionDir) || !templatesRegionDir.isDirectory()) {
			if (!regionDir.isDirectory())
				throw new FewsException("Region dir is missing " + regionDir);
			return;
		}

		try {
			FileUtils.ensureDirExists(regionDir);
		} catch (final IOException e) {
			throw new FewsException("Can not create region dir " + regionDir);
		}

		copyMissingRootConfigFilesFromTemplateDir(templatesRegionDir);
	}

	/**
	 * Subdirectories are not copied and existing files are never overwritten.
	 */
	private static void copyMissingRootConfigFilesFromTemplateDir(final File templatesRegionDir) throws FewsException {
		final File[] files = templatesRegionDir.listFiles();
		assert files != null;
		for (final File templateFile : files)
			if (!templateFile.isDirectory()) {
				final File destinationFile = new File(regionDir, templateFile.getName());
				if (!destinationFile.exists())
					try {
						FileUtils.copy(templateFile, destinationFile);
					} catch (final IOException e) {
						throw new FewsException(e);
					}
			}
	}

	/**
	 * "$USER_HOME$" becomes the user.home property, then each %NAME% becomes that environment
	 * variable: "%DATA_ROOT%/Region" with DATA_ROOT=/srv gives "/srv/Region". An unset variable
	 * stops init with a FewsException.
	 */
	private static String replaceVariables(final String regionDirName) throws FewsException {
		String replaced = TextUtils.replaceAll(regionDirName, "$USER_HOME$", System.getProperty("user.home"));

		final Translator translator = (final String key) -> {
			final String replacement = System.getenv(key);
			if (replacement == null)
				throw new ParseException("Can not find environment variable " + key, 0);
			return replacement;
		};
		try {
			replaced = TextUtils.replaceTags(replaced, '%', '%', translator);
		} catch (final ParseException e) {
			throw new FewsException("Can not parse " + replaced + ' ' + ExceptionUtils.getMessage(e), e);
		}
		return replaced;
	}

	/**
	 * A snapshot dir replaces localDataStoreDir. Forecasting shells, and OC or water coach clients
	 * without synchronization profiles, get null. The format comes from clientConfig.xml, then
	 * global.properties, defaulting to "derby". Errors are wrapped with a disk-space hint, except
	 * the local-disk message.
	 */
	private static ExtendedDataSource initLocalDataSource(final ClientConfigComplexType clientConfig,
														  final boolean headless,
														  final boolean configMan,
														  final boolean skipUpgrade
	) throws Exception {

		final File snapshotDir = getSnapshotDir();
		if (snapshotDir != null) {
			log.info("Using snapshot directory: " + snapshotDir.getAbsolutePath());
			localDataStoreDir = snapshotDir;
		}
		System.setProperty("firebird.embed.home", localDataStoreDir.getPath());
		final File mdb = new File(localDataStoreDir, "local.mdb");
		// An MS Access file is only tolerated for SA on 32-bit Windows; 64-bit Windows SA with
		// local.mdb stops here.
		if (clientType != ClientType.SA || !SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_64_BIT) {
			if (mdb.exists())
				throw new Exception("Remove ms access local data store, only allowed in windows SA 32 bit\n" + mdb);
		}

		final File fdb = new File(localDataStoreDir, "local.fdb");
		if ((!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) && fdb.exists())
			throw new Exception("Remove firebird local data store, only allowed for windows and linux\n" + fdb);
		final File derby = new File(localDataStoreDir, "local.derby");
		final File hsqldb = new File(localDataStoreDir, "local.hsqldb");
		final boolean allowEventDispatchThreadConnection = !headless;

		if (configMan && clientConfig.getLocalDataStoreFormat() != null)
			throw new RuntimeException("Config.Error: It is not possible to use config manager with synchronisation, please remove local data store format in the clientConfig.xml");

		if (clientType == ClientType.FS) {
			if (clientConfig != null && clientConfig.getLocalDataStoreFormat() != null)
				log.error("Don't configure a local data store format in the clientConfig.xml of a FS");
			logErrorWhenLocalDataStoreExists(mdb, fdb, derby, hsqldb);
			return null;
		}

		if ((clientType == ClientType.OC || waterCoachClient) && clientConfig.getSynchProfileCount() == 0) {
			if (clientConfig.getLocalDataStoreFormat() != null)
				log.error("Don't configure a local data store format in the clientConfig.xml when using DDA");
			logErrorWhenLocalDataStoreExists(mdb, fdb, derby, hsqldb);
			return null;
		}

		String localDatastoreFormatName = null;
		if (clientConfig != null && clientConfig.getLocalDataStoreFormat() != null)
			localDatastoreFormatName = clientConfig.getLocalDataStoreFormat().toString();
		if (localDatastoreFormatName == null)
			localDatastoreFormatName = GlobalProperties.get("localDatastoreFormat", "derby");

		// Firebird is only accepted on Windows and Linux; elsewhere the format falls back to Derby
		// after logging.
		if (localDatastoreFormatName.equals("firebird") && !SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
			log.error("Config.Error: localDatastoreFormat firebird only allowed for windows and linux remove from global.properties and client config");
			localDatastoreFormatName = "derby";
		}

		if (localDatastoreFormatName.equals("MS-Access"))
			throw new Exception("Config.Error: localDatastoreFormat MS-Access is no longer supported since 2017.01, remove from global.properties and client config");

		try {
			final ExtendedDataSource dataSource = createLocalDataSource(mdb,
					fdb,
					derby,
					hsqldb,
					allowEventDispatchThreadConnection,
					localDatastoreFormatName);
			updateDatabaseSchema(dataSource, true, skipUpgrade);
			if (!newLocalDatabaseCreated)
				checkDatabaseDisconnectedLastTimeGracefully(dataSource);
			FewsSqlUtils.updateLastDatabaseConnectionStartTime(dataSource);
			return dataSource;
		} catch (final Exception e) {
			if (e.getMessage() != null &&
					e.getMessage().contains("File should be located on a local disk"))
				throw e;

			throw new RuntimeException("Error creating database connection. " +
					ExceptionUtils.getMessage(e) +
					" If the exception is unclear, consider checking whether your system is running out of disk space\n", e);
		}
	}

	/**
	 * Existing files win over the configured format: an HSQLDB file or format gives HSQLDB; a
	 * Derby file, a Derby format or another OS gives Derby unless local.fdb exists; everything
	 * else is Firebird. Example: format "derby" with local.fdb present opens Firebird.
	 */
	private static ExtendedDataSource createLocalDataSource(final File mdb,
															final File fdb,
															final File derby,
															final File hsqldb,
															final boolean allowEventDispatchThreadConnection,
															final String localDatastoreFormatName) throws Exception {
		if (mdb.exists() && !fdb.exists() && !derby.exists()) {
			if (clientType == ClientType.OC)
				throw new Exception("MS-Access datastore is no longer supported. Please delete the database");
			throw new Exception("MS-Access datastore is no longer supported. Please replicate the database to firebird/derby with 2017.01");
		}

		if (hsqldb.exists() || TextUtils.startsWithIgnoreCase(localDatastoreFormatName, "hsqldb"))
			return new HyperExtendedDataSource.Builder()
					.setDir(hsqldb)
					.setConnectionCount(10)
					.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create();

		if ((derby.exists() || TextUtils.startsWithIgnoreCase(localDatastoreFormatName, "Derby") || (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX)) && !fdb.exists()) {
			final ExtendedDataSource source = new DerbyExtendedDataSource.Builder()
					.setDir(derby)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.setConnectionCount(10)
					.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create();
			source.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));
			return source;
		}
		return new FirebirdExtendedDataSource.Builder()
				.setFdb(fdb)
				.setTimestampsAsLongs(localDatastoreFormatName.equalsIgnoreCase("FirebirdTimestampAsBigInt"))
				.setConnectionCount(10)
				.setAllowEventDispatchThreadConnection(allowEventDispatchThreadConnection)
				.setTableModificationTimes(new FewsTableModificationTimes())
				.setSqlPreprocessor(new FewsSqlPreprocessor())
				.setCreateIfNotExist(true)
				.create();
	}

	private static void logErrorWhenLocalDataStoreExists(final File mdb, final File fdb, final File derby, final File hsqldb) {
		if (fdb.exists())
			log.error("Remove firebird local data store to connect to central database\n" + fdb + '\n' + clientConfigFile);
		if (mdb.exists())
			log.error("Remove ms access local data store to connect to central database\n" + mdb + '\n' + clientConfigFile);
		if (derby.exists())
			log.error("Remove derby local data store to connect to central database\n" + derby + '\n' + clientConfigFile);
		if (hsqldb.exists())
			log.error("Remove hsqldb local data store to connect to central database\n" + hsqldb + '\n' + clientConfigFile);
	}

	/**
	 * The pool allows event-dispatch-thread connections unless headless. The PostgreSQL version
	 * check is skipped while reconnecting, and only logs. The local source becomes read-only, so
	 * writes go to the server.
	 */
	private static ExtendedDataSource connectToDatabaseServer(
			final boolean headless,
			final File clientConfigFile,
			final DatabaseServerClientConfigComplexType databaseServer,
			final ExtendedDataSource localDataSource) throws Exception {
		final ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(
				databaseServer,
				clientType.getName(),
				DB_CONNECTION_COUNT,
				!headless,
				new FewsTableModificationTimes(),
				new FewsRemoteDatabaseServerTime(),
				new FewsSqlPreprocessor(),
				localDataSource,
				clientConfigFile.getPath());

		if (dataSource instanceof DerbyExtendedDataSource)
			dataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));

		if (!dataSource.isReconnecting())
			if (dataSource instanceof PostgreSqlExtendedDataSource
					&& !dataSource.hasAtLeastVersion(9, 3))
				log.error("This system is not correctly upgraded to FEWS 2015.02. PostgreSql " +
						dataSource.getDatabaseProductVersion() +
						" is no longer supported. PostgreSql 9.3 or higher is required.");

		if (localDataSource != null)
			((DefaultExtendedDataSource) localDataSource).setReadOnly(true);

		return dataSource;
	}

	/**
	 * Requires a writable embedded source. A 2017.02-format database is just updated. An older one
	 * stops the program with synchronization; otherwise the user chooses Yes (upgrade), No (schema
	 * update only) or Cancel/close (exit), with skipUpgrade acting as No. At 2 GiB (2,147,483,648
	 * bytes) or more a duration warning is added.
	 */
	public static void updateDatabaseSchema(final ExtendedDataSource source,
											final boolean refresh,
											final boolean skipUpgrade) throws Exception {
		Arguments.require.notNull(source).not(source.isReadOnly()).isTrue(source.isEmbedded());
		assert clientType != ClientType.FS;

		if (FewsSqlUtils.is201702Database(source)) {
			newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(source, refresh);
			return;
		}

		if (profile != SynchProfile.NONE) {
			JOptionPane.showMessageDialog(App.getMainWindow(),
					"Please delete pre 2017.02 local data store when using synchronization");
			shutdown();
			System.exit(-1);
		}

		final long size = source.getSize();
		final String warning = size < 2L * 1024 * 1024 * 1024
				? ""
				: "Because the current database is very large (" + ByteSize.toString(size) + ") the upgrade can take up to one hour.\nIt depends on the disk speed of the drive where the lds is located";

		final int upgradeAnswer = skipUpgrade ? JOptionPane.NO_OPTION : JOptionPane.showConfirmDialog(App.getMainWindow(),
				"Do you want to UPGRADE the data store to the 2017.02 format?\n" +
						"When you press NO you can still open the data store in 2017.01 or older for testing. \n" +
						"Apart from the rolling barrel you can continue to use a non upgraded local datastore in the 2017.02\n" +
						warning);
		if (upgradeAnswer == JOptionPane.CANCEL_OPTION || upgradeAnswer == -1) {
			shutdown();
			System.exit(0);
		}
		newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(source, refresh);
		if (upgradeAnswer == JOptionPane.NO_OPTION)
			return;

		EmbeddedDatabase201702UpgradeUtils.upgradeTo201702(source);
		source.commit("DELETE FROM DatabaseSchemaInfo");
		FewsSqlUtils.createSchemaInfoRow(source);
	}

	/**
	 * The table must hold one row; Long.MIN_VALUE stands for a null time. Both null means an empty
	 * database and an end time means a clean disconnect; a start time without an end time logs an
	 * error with that start date. A Firebird source with BIGINT columns requires the
	 * timestamps-as-longs format.
	 */
	public static void checkDatabaseDisconnectedLastTimeGracefully(final ExtendedDataSource source) throws SQLException {
		assert source != null;
		assert source.getLocal().isEmbedded();

		source.getLocal().executeQuery("SELECT startTime, endTime FROM LastDatabaseConnection", resultSet -> {
			if (!resultSet.next()) {
				log.warn("Empty table LastDatabaseConnection detected, skipping check for graceful disconnect");
				return;
			}

			if (source instanceof FirebirdExtendedDataSource
					&& !((FirebirdExtendedDataSource) source).isTimestampsAsLongs()
					&& resultSet.getMetaData().getColumnType(1) == Types.BIGINT)
				throw new SQLException("Wrong database format specified. " +
						"localDatastoreFormat " +
						"FirebirdTimestampAsBigInt" +
						" should be used or datastore should be deleted\n" +
						source);

			final long startTime = resultSet.getTimeStampAsMillis("startTime", Long.MIN_VALUE);
			final long endTime = resultSet.getTimeStampAsMillis("endTime", Long.MIN_VALUE);
			if (resultSet.next())
				throw new SQLException("LastDatabaseConnection should contain single row");

			// The database is empty
			if (startTime == Long.MIN_VALUE
					&& endTime == Long.MIN_VALUE)
				return;

			// Ended gracefully, no warning
			if (endTime != Long.MIN_VALUE)
				return;

			final Date lastTime = new Date(startTime);
			log.error("Local data store not disconnected gracefully from connection established at " + lastTime + '\n' + source.getUrl());
		});
	}

	/**
	 * The directory is always created. SA clients and synchronizing clients may keep a local
	 * database file there; any other client with one stops init.
	 */
	private static void initLocalDataStoreDir() throws Exception {
		final File dir = GlobalProperties.getFile("localDataStorePoolDir");
		if (dir != null)
			log.error("Config.Error: localDataStorePoolDir is no longer supported since 2017.02");

		localDataStoreDir = new File(regionDir, "localDataStore");

		FileUtils.ensureDirExists(localDataStoreDir);
		if (clientType == ClientType.SA || profile != SynchProfile.NONE)
			return;

		final File lds = getExistingLocalDataStoreFile();
		if (lds != null)
			throw new Exception("Local data store is not allowed for OC without synchronization\n" + lds);
	}

	/**
	 * Checked in the order MS Access, Firebird, Derby, HSQLDB; the first existing file is
	 * returned.
	 */
	private static File getExistingLocalDataStoreFile() {
		final File mdb = new File(localDataStoreDir, "local.mdb");
		final File fdb = new File(localDataStoreDir, "local.fdb");
		final File derby = new File(localDataStoreDir, "local.derby");
		final File hsqldb = new File(localDataStoreDir, "local.hsqldb");
		if (mdb.exists())
			return mdb;
		if (fdb.exists())
			return fdb;
		if (derby.exists())
			return derby;
		if (hsqldb.exists())
			return hsqldb;
		return null;
	}

	public static void setCurrentLogLevel(final Level currentLogLevel) {
		FewsInstance.currentLogLevel = currentLogLevel;
	}

	public static Level getCurrentLogLevel() {
		return currentLogLevel;
	}

	public static CachedShapesResourceFactory getCachedShapesResourceFactory() {
		return cachedShapesResourceFactory;
	}

	/**
	 * fsId gives FS; no config or no choice gives SA; an explicit client type gives SA unless it
	 * is ClientTypeSimpleType.VALUE_0, which is rejected. Otherwise a server connection makes the
	 * client OC, or SA with waterCoachClient set when isWaterCoachParticipationMode holds.
	 */
	private static void initClientType(final ClientConfigComplexType clientConfig, final String fsId) throws Exception {
		if (fsId != null)
			clientType = ClientType.FS;
		else if (clientConfig == null)
			clientType = ClientType.SA;
		else if (clientConfig.getClientConfigComplexTypeChoice() == null)
			clientType = ClientType.SA;
		else if (clientConfig.getClientConfigComplexTypeChoice().getClientType() != null) {
			if (clientConfig.getClientConfigComplexTypeChoice().getClientType() == ClientTypeSimpleType.VALUE_0)
				throw new Exception("Please specify the database server connection in the clientConfig.xml for an OC");
			clientType = ClientType.SA;
		} else {
			waterCoachClient = isWaterCoachParticipationMode(clientConfig, configMan);
			clientType = waterCoachClient ? ClientType.SA : ClientType.OC;
			if (containsObsoleteJMS(clientConfig.getClientConfigComplexTypeChoice().getConnectionsSequence()))
				log.error("Config.Error: Please remove JMS configuration from client config xml");
		}
	}

	private static void logErrorsForObsoleteRootConfigFiles() throws FewsException {
		logErrorForObsoleteRootConfigFile("synchConfig.xml");
		logErrorForObsoleteRootConfigFile("synchProfiles.xml");
		logErrorForObsoleteRootConfigFile("synchChannels.xml");
	}

	/**
	 * Reported when config is not used from the database, or when the database's root config
	 * defaults also hold a file with that name.
	 */
	private static void logErrorForObsoleteRootConfigFile(final String fileName) throws FewsException {
		final File file = getRootConfigFile(fileName);
		if (file == null)
			return;

		final Config config = dataStore.getConfig();
		if (config.isUsedFromDatabase() &&
				dataStore.getConfig().getRootConfigFiles().getDefaults().get(file.getName()) == null)
			return;

		log.error("Config.Error: Please delete obsolete " + file.getName());
	}

	/**
	 * A single server group decides; otherwise the first connection that has a group decides, and
	 * the remaining connections are not checked.
	 */
	private static boolean containsObsoleteJMS(final ConnectionsSequence connections) {
		if (connections == null)
			return false;
		final ConnectionsSequenceChoice connectionsSequenceChoice = connections.getConnectionsSequenceChoice();
		final ServerConnectionGroup group = connectionsSequenceChoice.getServerConnectionGroup();
		if (group != null)
			return group.getJmsServer() != null;
		final int connectionCount = connectionsSequenceChoice.getConnectionCount();
		for (int i = 0; i < connectionCount; i++) {
			final ServerConnectionGroup group2 = connectionsSequenceChoice.getConnection(i).getServerConnectionGroup();
			if (group2 != null)
				return group2.getJmsServer() != null;
		}
		return false;
	}

	/**
	 * Never for config manager runs. True when the single server connection is VJDBC, either by
	 * the obsolete server type or by a URL starting with "jdbc:vjdbc".
	 */
	private static boolean isWaterCoachParticipationMode(final ClientConfigComplexType clientConfig, final boolean configMan) {
		if (configMan)
			return false;
		if (clientConfig == null)
			return false;

		final ClientConfigComplexTypeChoice clientConfigComplexTypeChoice = clientConfig.getClientConfigComplexTypeChoice();
		if (clientConfigComplexTypeChoice == null)
			return false;

		final ConnectionsSequence connectionsSequence = clientConfigComplexTypeChoice.getConnectionsSequence();
		if (connectionsSequence == null)
			return false;

		final ServerConnectionGroup serverConnectionGroup = connectionsSequence.getConnectionsSequenceChoice().getServerConnectionGroup();
		if (serverConnectionGroup == null)
			return false;
		final DatabaseServerClientConfigComplexType databaseServer = serverConnectionGroup.getDatabaseServer();
		if (databaseServer == null)
			return false;
		final ObsoleteDatabaseServerSequence obsoleteSequence = databaseServer.getObsoleteDatabaseServerSequence();
		if (obsoleteSequence != null)
			return obsoleteSequence.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC;
		return databaseServer.getDatabaseServerSequence().getUrl().startsWith("jdbc:vjdbc");
	}

	public static ClientType getClientType() {
		return clientType;
	}

	public static boolean isHeadless() {
		return headless;
	}

	/**
	 * demoVersion is set when the bundled splash resource's length differs from a fixed byte
	 * count, and then that bundled image is used. Otherwise a root splash.jpg, then
	 * Icons/fews-splash.jpg, then Images/fews-splash.jpg is tried; null if none exists.
	 */
	public static ImageIcon getSplashImage() throws IOException {
		final URL resource = FewsInstance.class
				.getResource("/nl/ixvodex/fews/gui/explorer/images/fews-splash.png");
		assert resource != null;
		final URLConnection connection = resource
				.openConnection();
		demoVersion = connection.getContentLength() != 206056;
		if (demoVersion)
			return new BufferedImageIcon(resource, "splash");

		File file;
		try {
			file = getRootConfigFile("splash.jpg");
		} catch (final FewsException ignore) {
			file = null;
		}
		if (file == null || !file.exists())
			file = new File(regionDir + "/Icons/fews-splash.jpg");
		if (!file.exists())
			file = new File(regionDir + "/Images/fews-splash.jpg");
		if (!file.exists())
			return null;
		return new BufferedImageIcon(file);
	}

	/**
	 * The database part is the embedded type name, the server and local type names, or the server
	 * type and product version. Heap size is shown in decimal megabytes: 4,294,967,296 bytes gives
	 * "4294m".
	 */
	public static String getInfo() {
		final String correctedVersion;
		if (Patch.isLoaded()) {
			final XManifest manifest = SystemUtils.getManifest(new File(App.getBinDir(), "Delft_FEWS.jar"));
			assert manifest != null;
			correctedVersion = " (patched from " + manifest.getSourcesVersion() + ") ";
		} else
			correctedVersion = " ";
		final String databaseVersion;
		if (dataSource == null)
			databaseVersion = "";
		else if (dataSource.isEmbedded())
			databaseVersion = dataSource.getTypeName();
		else if (dataSource.getLocal() != dataSource)
			databaseVersion = dataSource.getTypeName() + ", ldb:" + dataSource.getLocal().getTypeName();
		else
			databaseVersion = dataSource.getTypeName() + ' ' + dataSource.getDatabaseProductVersion();
		final XManifest manifest = App.getManifest();
		final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

		final String cpuArchitecture = SystemUtils.IS_64_BIT ? "x64" : "x86";
		final String revisionInfo = dataStore != null && dataStore.getConfig().getActiveRevisionId() != null
				? ", config revision:" + dataStore.getConfig().getActiveRevisionId()
				: "";
		return "version: " + manifest.getImplementationVersion() +
				", build: " + manifest.getBuildNumber() +
				correctedVersion +
				dateFormat.format(manifest.getBuildTime()) +
				revisionInfo +
				", type: " + manifest.getBuildType() +
				", jre: " + SystemUtils.JAVA_VERSION + ' ' + cpuArchitecture +
				", os:" + SystemUtils.OS_NAME +
				", user:" + SystemUtils.getUserDisplayName() +
				", mx: " + MemoryManager.HEAP_SIZE / (1000 * 1000) + "m" +
				", db: " + databaseVersion +
				", region: " + name;
	}

	public static boolean isDemoVersion() {
		return demoVersion;
	}

	public static void setShutdownListener(final Listener<FewsInstance> listener) {
		FewsInstance.shutdownListener = listener;
	}

	public static Throwable getShutdownException() {
		return shutdownException;
	}

	/**
	 * Cleared after shutdown, so a later shutdown does not call it again.
	 */
	public static void shutdownAheadClassLoader() {
		if (aheadClassLoader == null)
			return;
		aheadClassLoader.shutdown();
		aheadClassLoader = null;
	}

	public static long getAcquireRegionHomeLockNanos() {
		return acquireRegionHomeLockNanos;
	}

	/**
	 * Headless runs block inside FewsSqlUtils.waitWhileMaintenanceMode. The GUI polls once a
	 * second behind a cancelable dialog; cancelling shuts down and exits with -1. A SQLException
	 * is only logged and startup continues.
	 */
	public static void waitWhileMaintenanceMode() {
		try {

			if (headless) {
				FewsSqlUtils.waitWhileMaintenanceMode(dataSource.getLocal(), fsId);
				return;
			}

			if (!FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()))
				return;

			final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Wait for MC maintenance mode to end");
			try {
				progressMonitor.setModal(false);
				progressMonitor.setBlock(false);
				progressMonitor.setCancelable(true);
				progressMonitor.setIndeterminate(true);
				progressMonitor.show();
				while (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()) && progressMonitor.isVisible())
					ThreadUtils.sleep(1000L);
				if (progressMonitor.isCanceled()) {
					shutdown();
					System.exit(-1);
				}

			} finally {
				progressMonitor.close();
			}
		} catch (final SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	/*******************************************************************************************************************
	 * Support for multi treaded implementation
	 */

	public static class ThreadInfo {
		private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
		private ModuleInstanceDescriptor runningModuleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
		private EnsembleMember runningEnsembleMember = EnsembleMember.MAIN;
		private Location runningLocation = Location.NONE;

		public TaskRunDescriptor getRunningTaskRunDescriptor() {
			return runningTaskRunDescriptor;
		}

		public void setRunningTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
			Arguments.require.notNull(taskRunDescriptor);
			this.runningTaskRunDescriptor = taskRunDescriptor;
		}

		public ModuleInstanceDescriptor getRunningModuleInstanceDescriptor() {
			return runningModuleInstanceDescriptor;
		}

		public void setRunningModuleInstanceDescriptor(final ModuleInstanceDescriptor moduleInstanceDescriptor) {
			Arguments.require.notNull(moduleInstanceDescriptor);
			this.runningModuleInstanceDescriptor = moduleInstanceDescriptor;
		}

		public EnsembleMember getRunningEnsembleMember() {
			return runningEnsembleMember;
		}

		public void setRunningEnsembleMember(final EnsembleMember ensembleMember) {
			Arguments.require.notNull(ensembleMember);
			this.runningEnsembleMember = ensembleMember;
		}

		public Location getRunningLocation() {
			return runningLocation;
		}

		public void setRunningLocation(final Location location) {
			Arguments.require.notNull(location);
			this.runningLocation = location;
		}
	}
}
