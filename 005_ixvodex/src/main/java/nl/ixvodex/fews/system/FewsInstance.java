/*
 * Holds the process-wide state of one running instance in static fields and drives its start-up
 * and shutdown. init reads the region directory's root config files and client config, then
 * decides the client type and synchronization profile. It opens a local embedded database and,
 * when a URL is given, a server data source layered over it, then builds the DataStore on
 * whichever data source results. With an active profile, a Synchronizer first copies configuration
 * from the server into the local database so the DataStore can read it from there. shutdown
 * releases these resources in dependency order and keeps the last failure in shutdownException;
 * ensureSingleInstance claims the region directory through a lock file that a console shutdown
 * releases.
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
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.common.util.RowIdSet;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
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
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;

/**
 * Class with static references to the properties of this FEWS instance.
 */
public final class FewsInstance {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Computed once when the class loads by opening the bundled splash image resource and
	 * comparing its reported content length with a fixed byte count; any other length, including
	 * -1 for an unknown length, marks the demo version. With assertions disabled, a missing
	 * resource ends in a NullPointerException during class initialization.
	 */
	public static final boolean DEMO_VERSION = ExceptionUtils.uncheck(() -> {
		URL resource = FewsInstance.class.getResource("/nl/ixvodex/fews/gui/explorer/images/fews-splash.jpg"); //NON-NLS
		assert resource != null;
		return resource.openConnection().getContentLength() != 44433;
	});

	/**
	 * Base pool size: the server data source gets exactly this many connections, while each local
	 * embedded source is built with six more, so ten.
	 */
	private static final int DB_CONNECTION_COUNT = 4;

	/**
	 * Captured at class load, so it keeps the default zone that was in effect before any later
	 * change to the JVM default.
	 */
	public static final TimeZone INITIAL_TIME_ZONE = TimeZone.getDefault();
	/**
	 * Also captured at class load, so it is the working directory the process started in.
	 */
	public static final File START_UP_DIR = FileUtils.getCurrentDir();

	/**
	 * The region directory's name, or its parent directory's name when the region directory name
	 * is 64 characters long; null until init runs.
	 */
	private static String name = null;
	private static File regionDir = null;
	private static File cacheDir = null;
	private static File indexDir = null;
	/**
	 * Plain files found directly in the region directory, excluding names that start with "copy
	 * of", and possibly narrowed by the client.config.name property; null until
	 * scanRootConfigFiles runs, which getRootConfigFile triggers lazily.
	 */
	private static File[] rootConfigFiles = null;

	private static File localDataStoreDir = null;
	/**
	 * Lock file "running" in the region directory, holding the RMI port and user display name;
	 * tempDirRunningFile exists only when the session.temp.dirs property is set.
	 */
	private static LockFile runningFile = null;
	private static LockFile tempDirRunningFile = null;

	/**
	 * Either the local embedded source itself or a server source whose getLocal() is the local
	 * source; the code tests dataSource.getLocal() != dataSource to tell the server mode from the
	 * local-only mode.
	 */
	private static ExtendedDataSource dataSource = null;
	/**
	 * Set when the remote database is unreachable at start-up but configuration already exists
	 * locally; autoExportModuleDataSets then does nothing in server mode.
	 */
	private static boolean skipExportingModuleDataSets = false;

	/**
	 * Taken from the result of FewsSqlUtils.updateDatabaseSchema; while true, init resets the
	 * schema modification time and the synchronizer downloads the full configuration.
	 */
	private static boolean newLocalDatabaseCreated = false;
	/**
	 * End time of the previous local database connection, or Long.MIN_VALUE when unknown, new, or
	 * not ended gracefully.
	 */
	private static long dataStoreLastCloseTme = Long.MIN_VALUE;
	/**
	 * Milliseconds spent creating the local data source; updateSchemaTimeSpend covers the schema
	 * update and connection time bookkeeping that follow.
	 */
	private static long openLocalDatabaseTimeSpend = 0;
	private static long updateSchemaTimeSpend = 0;

	/**
	 * Set when the server's global row id regeneration time differs from the local one and no
	 * configuration is present locally; shutdown then deletes the local data store directory and
	 * the cbin cache files.
	 */
	private static boolean deleteDataStoreOnExit = false;

	/**
	 * SynchProfile.NONE means no synchronization with a server database.
	 */
	private static SynchProfile profile = SynchProfile.NONE;
	/**
	 * True when any client connection lists a synch profile id, not only the selected one; it is
	 * set only inside getActiveSynchProfileComplexTypes and never reset.
	 */
	private static boolean anyConnectionWithSynchronization;

	/**
	 * These three are volatile because init and reopenDataStore write them, while the shutdown
	 * hook thread reads them.
	 */
	private static volatile Synchronizer synchronizer = null;
	private static volatile RowIdSet deletedRows = null;
	private static volatile DataStore dataStore = null;

	private static boolean initialized = false;
	private static Level currentLogLevel = null;

	// Explorer
	private static FewsEnvironment environment = null;
	private static ExplorerPluginLauncher explorerPluginLauncher = null;
	private static String rootDecoratedTaskRunId = null;
	/**
	 * Each thread gets its own ThreadInfo, created on the first getCurrentThreadInfo call and
	 * dropped by removeCurrentTheadInfo.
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
	 * One-shot replacement for shutdown: when set, the next shutdown call clears it and only
	 * notifies it.
	 */
	private static volatile Listener<FewsInstance> shutdownListener = null;
	/**
	 * Guards against running shutdown twice, for example an explicit call followed by the shutdown
	 * hook; init sets it back to false.
	 */
	private static volatile boolean shutdownExecuted = false;
	/**
	 * The most recent failure recorded during shutdown; later failures overwrite earlier ones.
	 */
	private static Throwable shutdownException = null;

	/**
	 * ConfigFile.NONE when the region directory has no clientConfig.xml; otherwise used as the
	 * target of configuration error messages.
	 */
	private static ConfigFile clientConfigFile = ConfigFile.NONE;
	private static ClientConfigComplexType clientComplexType = null;
	/**
	 * Created only when cacheDir holds startup.cls and the instance is not a config manager.
	 */
	private static AheadClassLoader aheadClassLoader = null;
	/**
	 * Nanoseconds ensureSingleInstance spent checking for a running instance and taking the lock.
	 */
	private static long acquireRegionHomeLockNanos = 0;

	/**
	 * Stays empty unless autoExportModuleDataSets completes without an exception.
	 */
	private static String[] autoExportedModuleDataSetNames = Clasz.strings.emptyArray();

	private FewsInstance() {
	}

	/**
	 * Closes various resources related to this fews instance i.e.
	 * - disposes synchronizer
	 * - closes dataStore and dataSource
	 * - shutdowns TempDirFactory
	 * - disposes running file
	 * - ...
	 **/
	public static void shutdown() {
		// Delegates with console set, which also reinitializes console logging and releases both
		// lock files at the end.
		shutdown(true);
	}

	/**
	 * The order matters: the synchronizer stops before the data store closes, the log-entries
	 * appender and user settings need the data source, so both are handled before it closes, and
	 * files are deleted only after everything using them is closed. Failures from most steps are
	 * logged and stored in shutdownException so later steps still run.
	 */
	public static void shutdown(boolean console) {
		// The volatile field is read once so the null check and the call use the same listener.
		Listener<FewsInstance> shutdownListener = FewsInstance.shutdownListener;
		// A registered listener takes the place of the whole shutdown: it is cleared and notified,
		// nothing is released, and shutdownExecuted stays false so the next call performs the real
		// shutdown.
		if (shutdownListener != null) {
			FewsInstance.shutdownListener = null;
			shutdownListener.performed(null);
			return;
		}
		if (shutdownExecuted) return;
		shutdownExecuted = true;
		if (aheadClassLoader != null) aheadClassLoader.shutdown();

		if (synchronizer != null)
			synchronizer.dispose();

		// A root task run still RUNNING in the current partition is marked TERMINATED before the
		// store closes; a failure to update the status is ignored.
		if (dataStore != null && dataStore.isOpen()) {
			log.debug("FewsInstance.Shutdown: Ensuring deletion of file user");
			String rootDecoratedTaskRunId = FewsInstance.rootDecoratedTaskRunId;
			if (rootDecoratedTaskRunId != null) {
				// The decorated id is reduced to the plain task run id before the descriptor
				// lookup.
				TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(TaskRunIdDecorationUtils.getTaskRunId(rootDecoratedTaskRunId));
				if (descriptor != null && descriptor.getStatus(FssPartitionedRun.getPartition()) == TaskRunStatus.RUNNING) {
					try {
						descriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
					} catch (DataStoreException ignore) {
					}
				}
			}
			log.debug("FewsInstance.Shutdown: Close without Closing database connection");
			try {
				// A failure to close is logged and recorded, and shutdown continues with the temp
				// directories and data sources.
				dataStore.close();
			} catch (Exception e) {
				log.error(e);
				shutdownException = e;
			}
		}

		log.debug("FewsInstance.Shutdown: shutdown TempDirFactory");
		TempDirFactory.shutdown();

		log.debug("FewsInstance.Shutdown: Closing log");
		// The log-entries appender writes into a table of dataSource, so it is disposed and
		// removed before the data source is closed further down.
		disposeAndRemoveLogEntriesTableAppender();
		if (log.isDebugEnabled()) {
			System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Closing log finished");
			System.out.flush();
			System.out.println("FewsInstance.Shutdown: Saving user settings");
			System.out.flush();
		}

		// User settings are saved only when they were initialized, a data source exists and saving
		// is allowed; a failure is only logged.
		if (UserSettings.isInitialized() && dataSource != null && UserSettings.isSaveAllowed()) {
			try {
				UserSettings.saveAndUploadUserSettingsIfNeeded(dataSource);
			} catch (Exception e) {
				log.error("Unable to store user settings. %s", e);
			}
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

		// The server source is closed first, then its local source when that is a separate object;
		// in local-only mode both are the same and closed once.
		if (dataSource != null) {
			closeDataSource(dataSource);
			if (dataSource.getLocal() != dataSource) {
				closeDataSource(dataSource.getLocal());
			}
		}

		// Called regardless of which local database format was used.
		FirebirdExtendedDataSource.shutdown();

		// deleteDataStore asserts shutdownExecuted, which is already true at this point.
		if (deleteDataStoreOnExit)
			deleteDataStore();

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

		// When class list dumping is enabled, the loaded class list is written to
		// explorer.lst.build in the cache directory; a failure is only logged.
		if (BaseBuildUtils.isDumpClassListEnabled())
			ExceptionUtils.logOnError(() -> FileUtils.writeText(
					new File(cacheDir, "explorer.lst.build"), //NON-NLS
					BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar())));

		File tempDir = SystemUtils.getTempDir();
		TempDirUtils.cleanTempDir(tempDir, true);
		// With session.temp.dirs set, the temp directory is deleted once it is empty; if it still
		// exists afterwards, the fews.running marker in it is created when absent and its
		// modification time is set to DateUtils.YEAR2000.
		if (SystemUtils.getProperty("session.temp.dirs") != null) { //NON-NLS
			try {
				File[] files = tempDir.listFiles();
				if (files != null && files.length == 0) FileUtils.delete(tempDir);
			} catch (Exception e) {
				log.debug(e.getMessage());
			} finally {
				if (tempDir.exists())
					try {
						FileUtils.createFileIfAbsent(tempDirRunningFile.getFile());
						FileUtils.setLastModified(tempDirRunningFile.getFile(), DateUtils.YEAR2000);
					} catch (Exception e) {
						log.debug(e.getMessage());
					}
			}
		}

		// With console false both lock files stay held, so the region directory remains claimed
		// after this call.
		if (console) {
			LogUtils.initConsole();
			disposeRunningFile();
		}

		// The system property deleteRegionHomeOnExit, compared ignoring case with "true", removes
		// the whole region directory as the final step.
		if("true".equalsIgnoreCase(System.getProperty("deleteRegionHomeOnExit"))) {
			TempDirUtils.cleanTempDir(regionDir, true);
			try {
				FileUtils.delete(regionDir);
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Records a FewsException when connections are still open, for example "2 database connections
	 * not closed", but closes the source anyway. Only embedded sources get their last connection
	 * end time written, which checkDatabaseDisconnectedLastTimeGracefully reads on the next start;
	 * each failure is logged and recorded without stopping the close.
	 */
	private static void closeDataSource(ExtendedDataSource dataSource) {
		if (dataSource.getOpenConnectionCount() != 0)
			shutdownException = new FewsException(dataSource.getOpenConnectionCount()
					+ " database connections not closed, see log file for more details");

		try {
			if (dataSource.isEmbedded())
				FewsSqlUtils.updateLastDatabaseConnectionEndTime(dataSource);
		} catch (Exception e) {
			log.error(e);
			shutdownException = e;
		}

		try {
			dataSource.close();
		} catch (Exception e) {
			log.error(e);
			shutdownException = e;
		}
	}

	/**
	 * Releases both the region lock file and the temp directory marker.
	 */
	public static void disposeRunningFile() {
		ExceptionUtils.dispose(runningFile);
		ExceptionUtils.dispose(tempDirRunningFile);
	}

	public static void setLauncher(ExplorerPluginLauncher explorerPluginLauncher) {
		FewsInstance.explorerPluginLauncher = explorerPluginLauncher;
	}

	@Deprecated
	public static ExplorerPluginLauncher getLauncher() {
		return explorerPluginLauncher;
	}

	@Deprecated
	public static void setEnvironment(FewsEnvironment environment) {
		FewsInstance.environment = environment;
	}

	@Deprecated
	public static FewsEnvironment getEnvironment() {
		return environment;
	}

	public static void setDockingDisplays(Displays displays) {
		FewsInstance.displays = displays;
	}

	public static Displays getDockingDisplays() {
		return displays;
	}

	/**
	 * Runs init headless, not as config manager, with no resolver, arguments, database URL or
	 * config revision.
	 */
	public static void initForUnitTest(File regionDir) throws Exception {
		init(regionDir, true, false, null, Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
	}

	/**
	 * Steps run in a fixed order because later ones read fields set earlier: configMan before
	 * global properties, profile before client type checks and local database choice, data source
	 * before the log appender, synchronization and configuration download before the DataStore,
	 * and the DataStore before module data set export. initialized becomes true only when every
	 * step succeeds.
	 */
	public static void init(File regionDir, boolean headless, boolean configMan, Function<SynchProfileComplexType[], SynchProfile, Exception> profileResolver, String[] args, UrlUserPassword urlUserPassword, String configRevision) throws Exception {
		// The manifest jar defaults to the patch jar, or else to the main jar of the loaded bin
		// directory.
		if (App.getManifestJarFile() == null) App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
		if (SystemUtils.getProperty("session.temp.dirs") != null) //NON-NLS
			tempDirRunningFile = new LockFile(new File(SystemUtils.getTempDir(), "fews.running"), null, false);

		// The log layout calls getInfo when it formats a message, so it reads dataSource and
		// dataStore as they are at that moment, null early in start-up.
		FastLayout.setApplicationInfo(FewsInstance::getInfo);
		FewsInstance.configMan = configMan;
		System.setProperty("jna.nounpack", "true");
		System.setProperty("jna.nosys", "false");
		if (SystemUtils.IS_LINUX)
			System.setProperty("java.security.egd", "file:/dev/./urandom");
		// Fails with a FewsException unless the Java version string starts with "11".
		checkJavaVersion();
		FewsInstance.headless = headless;
		FewsInstance.regionDir = regionDir;
		// Reset so a shutdown after a repeated init runs again.
		shutdownExecuted = false;
		// The code's own comment covers the 64-character rule; for a name of any other length the
		// region directory name is used as is.
		name = FewsInstance.regionDir.getName();
		if (name.length() == 64) // 64 character region dir name, use the name of the parent dir
			name = regionDir.getParentFile().getName();
		// Scanned early because getRootConfigFile, used below for the client config, trust store
		// and global properties, reads this list.
		scanRootConfigFiles();
		// derby.system.home is Derby's standard property for its home directory, set here to the
		// region directory.
		System.setProperty("derby.system.home", FewsInstance.regionDir.getAbsolutePath());

		if (ExplorerRmiService.getErrorMessage() != null)
			log.error("RMI service could not be started " + ExplorerRmiService.getErrorMessage());

		log.debug("bin dir: %s", BaseBuildUtils.getLoadedBinDir());
		log.debug("region dir: %s", FewsInstance.regionDir);

		// Skipped for a config manager; the configMan field must already be set, which happens
		// above.
		initGlobalProperties();
		Log4jToLogEntryConverter.initDefaultExpiryTimes();

		// The cache and index directories under temp are created when missing, before any
		// DataStore uses them.
		cacheDir = new File(FewsInstance.regionDir, "temp/cache"); //NON-NLS
		FileUtils.ensureDirExists(cacheDir);

		indexDir = new File(FewsInstance.regionDir, "temp/index"); //NON-NLS
		FileUtils.ensureDirExists(indexDir);

		SystemUtils.load(FirebirdExtendedDataSource.class);

		// A config manager must not find a client config in the same region directory. Otherwise
		// the file is unmarshalled with environment variable references resolved, REGION_HOME
		// added when the environment does not define it; without the file clientComplexType stays
		// null.
		File clientConfig = getRootConfigFile("clientConfig.xml");
		clientConfigFile = clientConfig == null ? ConfigFile.NONE : FileUtils.toConfigFile(clientConfig);
		if (clientConfigFile != ConfigFile.NONE && configMan)
			throw clientConfigFile.error("Do not share the same region home between an OC and a CM. Client config file unexpected");
		if (clientConfig == null) {
			clientComplexType = null;
		} else {
			HashMap<String, String> env = new HashMap<>(SystemUtils.getenv());
			env.putIfAbsent("REGION_HOME", regionDir.getPath());
			clientComplexType = CastorUtils.unmarshal(clientConfig, ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(env));
		}

		ClientConfigUtils.initEventLogAppender(clientComplexType);

		LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
		if (SystemUtils.isReleaseMode(FewsInstance.class))
			new FewsBinDirValidator().validate();

		// Unit tests get no hook; otherwise JVM exit marks the process as exiting and runs
		// shutdown with console set.
		if (!SystemUtils.isUnitTestRunning())
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				SystemUtils.markExiting();
				shutdown();
			}, "_Shutdown Hook"));

		// Castor is set to mixed naming and indented output with an empty parser setting, after
		// the geodatum classes are loaded.
		initCastor();
		Messages.initLocale();

		// Must run before the client type and local data source checks, because it sets profile
		// and anyConnectionWithSynchronization.
		initProfile(profileResolver, clientComplexType, urlUserPassword);

		File startupClassFile = new File(cacheDir, "startup.cls"); //NON-NLS
		if (startupClassFile.exists() && !configMan)
			aheadClassLoader = new AheadClassLoader(startupClassFile);

		initCachedShapesResourceFactory();
		initSchemaLocations();

		// Leftover JMS settings only produce a logged error.
		if (RootConfigUtils.containsObsoleteJMS(clientComplexType))
			log.error("Config.Error: Please remove JMS configuration from client config xml"); //NON-NLS
		initClientType(clientComplexType, urlUserPassword);
		// A stand-alone client type cannot run as config manager.
		if (clientType.isStandAlone() && configMan)
			throw ConfigFile.NONE.error("Config manager not supported in SA mode since 2017.02");

		// A local data store format in the client config is accepted only for stand-alone clients
		// or when some connection uses synchronization; for example an OC whose connections list
		// no synch profile ids fails here.
		if (!clientType.isStandAlone() && !anyConnectionWithSynchronization && (clientComplexType != null && clientComplexType.getLocalDataStoreFormat() != null))
			throw clientConfigFile.error("LocalDataStore format is only supported for SA and OC with synchronization");

		// Either root config file may be absent, in which case null is passed.
		TrustStoreHandler.init(getRootConfigFile(".truststore"), getRootConfigFile(".keystore"));
		// Null for a config manager, an FS, or an OC without synchronization; those run on the
		// server data source only.
		ExtendedDataSource localDataSource = initLocalDataSource(clientComplexType, headless, configMan);
		// Exit from the bin directory class loader is disabled unless the local source is Derby,
		// so also when it is null.
		if (!(localDataSource instanceof DerbyExtendedDataSource))
			SystemUtils.disableSystemExitFromBinDirClassLoader();

		// With an active profile, a local schema modification time of 0, or a global row id
		// regeneration time equal to DateUtils.YEAR2000, makes the local database be deleted and
		// recreated, and its schema time counts as now. A new database gets schema time 0 so the
		// download below treats configuration as absent. Deleted rows may then be up to the
		// schema's age plus one day old: a schema modified 3 days ago gives 4 days, 345600000 ms;
		// a recreated one gives one day.
		if (profile != SynchProfile.NONE) {
			assert localDataSource != null;
			long schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(localDataSource);
			if (schemaModificationTime == 0 || FewsSqlUtils.getGlobalRowIdRegenerationTime(localDataSource) == DateUtils.YEAR2000) {
				// delete and recreate the local database
				localDataSource.close();
				FileUtils.deleteIfExists(localDataSource.getFile());
				localDataSource = initLocalDataSource(clientComplexType, headless, configMan);
				assert localDataSource != null;
				schemaModificationTime = System.currentTimeMillis();
			}
			if (newLocalDatabaseCreated)
				FewsSqlUtils.setSchemaModificationTime(localDataSource, 0);
			profile = profile.forNewMaxAgeDeletedRows(Math.max(0, System.currentTimeMillis() - schemaModificationTime) + 86400000L);
		}

		// Without a URL the local source is the data source; otherwise the server source wraps it
		// and marks it read-only.
		if (urlUserPassword == UrlUserPassword.NONE) {
			assert localDataSource != null;
			dataSource = localDataSource;
		} else {
			dataSource = createServerDataSource(headless, ConfigFile.NONE, urlUserPassword, localDataSource);
		}
		// The connection is tested only in local-only mode or when the local database is new. The
		// validated flag closes the source on any failure, including the user's refusal below.
		if (dataSource.getLocal() == dataSource || newLocalDatabaseCreated) {
			boolean validated = false;
			try {
				dataSource.testConnection();
				// For an OC that is not a config manager, TooManyOCsProtector checks how many OCs
				// are connected and whether the current user already is; a headless run only logs
				// that warning, while in the GUI any answer but Yes cancels start-up.
				if (clientType == ClientType.OC && !configMan) {
					TooManyOCsProtector tooManyOCsProtector = new TooManyOCsProtector(dataSource);
					tooManyOCsProtector.validateNumberOfConnectedOCs();
					String msg = tooManyOCsProtector.validateCurrentUserNotAlreadyConnected();
					if (msg != null) {
						if (headless)
							log.warn(msg);
						else if (JOptionPane.showConfirmDialog(App.getMainWindow(), msg, "WARNING", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
							throw new CanceledByUserInterruption();
					}
				}
				validated = true;
			} finally {
				if (!validated) dataSource.close();
			}
		}
		// Blocks while the database is in maintenance mode, before logging to the database or
		// synchronizing.
		waitWhileMaintenanceMode();
		// Log entries collected in memory so far are replayed into the database table on this
		// first call.
		initLogEntriesTableLogAppender();
		// Configuration must be downloaded into the local database before the DataStore below
		// reads it.
		initSynchronizerAndDownloadConfiguration(configRevision);
		initLocalDataStore(clientComplexType, clientConfigFile, configMan, false, configRevision);

		logErrorsForObsoleteRootConfigFiles();
		ClientConfigUtils.initProxyAutoConfigScript(clientComplexType, clientConfigFile);
		SystemUtils.forceTimeHighResolution();

		// Needs the DataStore, so it comes after it.
		autoExportModuleDataSets(clientComplexType);

		initialized = true;
		// Java version strings containing "rc" or "beta", in any case, only produce a warning.
		if (SystemUtils.JAVA_VERSION.toLowerCase().contains("rc") || SystemUtils.JAVA_VERSION.toLowerCase().contains("beta") ) //NON-NLS
			log.warn("Java version " + SystemUtils.JAVA_VERSION + " is not meant to be used in a production environment");
	}

	/**
	 * Leaves profile at SynchProfile.NONE when the resolver is NullFunctions.ALWAYS_NULL_FUNCTION,
	 * there is no client config, no connections choice or no connection, or the selected
	 * connection yields no profiles. Only in the last case has anyConnectionWithSynchronization
	 * been updated; the earlier returns leave it unchanged. Otherwise the resolver chooses one
	 * profile from the selected ones.
	 */
	private static void initProfile(Function<SynchProfileComplexType[], SynchProfile, Exception> profileResolver, ClientConfigComplexType clientComplexType, UrlUserPassword urlUserPassword) throws Exception {
		profile = SynchProfile.NONE;
		if (profileResolver == NullFunctions.ALWAYS_NULL_FUNCTION)
			return;
		if (clientComplexType == null) return;
		ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
		if (connectionsChoice == null) return;
		ClientConnectionComplexType[] connections = connectionsChoice.getConnection();
		if (connections.length == 0) return;

		SynchProfileComplexType[] activeProfiles = getActiveSynchProfileComplexTypes(clientComplexType, urlUserPassword, connections);
		if (activeProfiles.length == 0) return;

		profile = profileResolver.apply(activeProfiles);
	}

	/**
	 * A connection without an id is numbered from one by its position, so the third one gets "3".
	 * It is selected when that id equals the label of urlUserPassword; the profiles of every
	 * connection are validated, but only those of a selected one are collected.
	 */
	private static SynchProfileComplexType[] getActiveSynchProfileComplexTypes(ClientConfigComplexType clientComplexType, UrlUserPassword urlUserPassword, ClientConnectionComplexType[] connections) throws Exception {
		Map<String, SynchProfileComplexType> profileComplexTypeMap = getSynchProfileComplexTypeMap(clientComplexType);
		List<SynchProfileComplexType> selectedProfiles = new ArrayList<SynchProfileComplexType>();
		for (int i = 0; i < connections.length; i++) {
			ClientConnectionComplexType connection = connections[i];
			if (connection.getSynchProfileIdCount() != 0) {
				anyConnectionWithSynchronization = true;
				String connectionId = ObjectUtils.defaultIfNull(connection.getId(), Integer.toString(i + 1));
				boolean selected = TextUtils.equals(connectionId, urlUserPassword.getLabel());
				collectOrValidateSynchProfileIds(profileComplexTypeMap, connectionId, connection.getSynchProfileId(), selected, selectedProfiles);
			}
		}
		return Clasz.<SynchProfileComplexType>get(SynchProfileComplexType.class).newArrayFrom(selectedProfiles);
	}

	/**
	 * A duplicate id is logged and skipped. An unknown id is logged, and it throws only when the
	 * connection is selected, nothing has been collected yet and it is the last id. For example
	 * [x, y], both unknown, logs x and throws on y; [x, a] with a known logs x and collects a; [x,
	 * x] logs both and throws nothing.
	 */
	private static void collectOrValidateSynchProfileIds(Map<String, SynchProfileComplexType> profileComplexTypeMap, String connectionId, String[] synchProfileId, boolean selected, List<SynchProfileComplexType> selectedProfiles) throws Exception {
		Set<String> addedProfileIds = new HashSet<String>();
		for (int j = 0; j < synchProfileId.length; j++) {
			String profileId = synchProfileId[j];
			if (!addedProfileIds.add(profileId))
				log.error("Config.Error: Sync profile id %s listed twice for %s\n%s", profileId, connectionId, clientConfigFile);
			else {
				SynchProfileComplexType profile = profileComplexTypeMap.get(profileId);
				if (profile != null) {
					if (selected)
						selectedProfiles.add(profile);
				} else {
					String msg = String.format("Unknown synch profile id %s defined for connection %s\n%s", profileId, connectionId, clientConfigFile);
					if (selected && selectedProfiles.isEmpty() && j == synchProfileId.length - 1) // no valid synch profiles at all and last invalid profile found
						throw clientConfigFile.error(msg);
					log.error("Config.Error:" + msg);
				}
			}
		}
	}

	/**
	 * Profiles keyed by id; a duplicate id raises DuplicateException in CollectionUtils.extend,
	 * which is logged with the client config file.
	 */
	private static HashMap<String, SynchProfileComplexType> getSynchProfileComplexTypeMap(ClientConfigComplexType clientComplexType) {
		final HashMap<String, SynchProfileComplexType> profileComplexTypeMap = new HashMap<String, SynchProfileComplexType>();
		ObjectArrayUtils.forEach(clientComplexType.getSynchProfile(), object -> {
			SynchProfileComplexType profile = (SynchProfileComplexType)object;
			try {
				CollectionUtils.extend(profileComplexTypeMap, profile.getId(), profile);
			} catch (DuplicateException e) {
				log.error("Duplicate synch profile id %s\n%s", profile.getId(), clientConfigFile);
			}
		});
		return profileComplexTypeMap;
	}

	/**
	 * Does nothing without a client config. In server mode with configuration used from the
	 * database, module data set files are read straight from the remote table at the active
	 * revision, unless the remote database was unreachable at start-up; otherwise they come from
	 * the DataStore's configuration. A failure while updating is logged and the names keep their
	 * previous value.
	 */
	private static void autoExportModuleDataSets(ClientConfigComplexType clientComplexType) throws Exception {
		if (clientComplexType == null) return;

		ConfigFiles moduleDataSetConfigFiles;
		if (dataSource.getLocal() != dataSource && dataStore.getConfig().isUsedFromDatabase()) {
			if (skipExportingModuleDataSets) return;
			ConfigTablesStorage configStorage = (ConfigTablesStorage)dataStore.getConfigStorage();
			moduleDataSetConfigFiles = new ConfigFiles(configStorage.getModuleDataSetFilesStorage().toRemoteTable());
			moduleDataSetConfigFiles.refresh(dataStore.getConfig().getActiveRevisionId());
		} else
			moduleDataSetConfigFiles = dataStore.getConfig().getModuleDataSetFiles();

		AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(clientComplexType.getAutoExportModuleDataSet(),
				moduleDataSetConfigFiles.getDefaults(), regionDir, clientConfigFile);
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

	/**
	 * Only the version prefix is tested, so any version string starting with "11" passes.
	 */
	private static void checkJavaVersion() throws Exception {
		if (!SystemUtils.JAVA_VERSION.startsWith("11")) //NON-NLS
			throw new FewsException("java " + SystemUtils.JAVA_VERSION + " is not supported, only java 11 is supported"); //NON-NLS
	}

	/**
	 * With the oldPID property set, a stale running file is deleted first. If another instance of
	 * the same user answers, the arguments are forwarded and this process exits. The code's
	 * comment explains why the RMI service starts before the file is written; the port is 0 when
	 * the build is not patched. A LockFile that cannot be created means the directory is in use
	 * and becomes a FewsException.
	 */
	public static void ensureSingleInstance(File regionDir, String[] args) throws Exception {
		File runningFile = new File(regionDir, "running"); //NON-NLS
		if (System.getProperty("oldPID") != null) //NON-NLS
			FileUtils.deleteIfExists(runningFile);
		ElapsedTime elapsedTime = ElapsedTime.start();
		tryRequestFocusExistingInstanceAndExit(runningFile, args);
		int port = SystemUtils.isPatched() ? ExplorerRmiService.startListeningOnFreePort() : 0; // start listening before writing the port to the running file
		try {
			FewsInstance.runningFile = new LockFile(runningFile, TextUtils.toString(port) + '\n' + SystemUtils.getUserDisplayName());
		} catch (IOException e) {
			throw new FewsException("FewsInstance.Startup: " + regionDir + " is in use by other FEWS instance" + '\n' + e.getMessage()); //NON-NLS
		}
		acquireRegionHomeLockNanos = elapsedTime.toNanos();
	}

	/**
	 * The first line, which ensureSingleInstance writes as the listening port, is parsed into pid,
	 * with -1 ending the attempt, and a second line naming another user also ends it. A reachable
	 * instance gets the arguments as commands, or a focus request when there are none, and this
	 * process exits with code 0. An IOException is ignored, so start-up goes on and the LockFile
	 * decides.
	 */
	private static void tryRequestFocusExistingInstanceAndExit(File runningFile, String[] args) {
		if (!runningFile.exists()) return;
		try {
			String[] lines = TextUtils.split(FileUtils.readText(runningFile), '\n');
			int pid = TextUtils.tryParseInt(lines[0], -1);
			if (pid == -1) return;
			if (lines.length > 1 && !lines[1].equals(SystemUtils.getUserDisplayName())) return;
			ExplorerRmi rmi = ExplorerRmiService.createClientStub(runningFile.getParentFile(), pid);
			if (rmi == null) return;
			if (args.length == 0)
				rmi.requestFocus();
			else
				rmi.executeCommands(args);
			System.exit(0);
		} catch (IOException ignore) {
		}
	}

	/**
	 * Runs only with an active profile, which implies an OC with a separate local source, as the
	 * asserts state. Deleted rows processed in the last 24 hours are loaded so upserts can take
	 * them into account, and a new local database only keeps one day of deleted rows. The
	 * synchronizer is created before the connection test so an offline start can still attach
	 * listeners to it.
	 */
	private static void initSynchronizerAndDownloadConfiguration(String configRevision) throws Exception {
		if (profile == SynchProfile.NONE) return;

		ExtendedDataSource local = dataSource.getLocal();
		assert local != dataSource;
		assert clientType == ClientType.OC;
		deletedRows = new ProcessedDeletedRowsTable(local).readProcessedGlobalRowIdsSince(System.currentTimeMillis() - 86400000L);
		UpsertExecutor upsertExecutor = new UpsertExecutor(local, deletedRows, true, true);
		if (newLocalDatabaseCreated) profile = profile.forNewMaxAgeDeletedRows(86400000L);
		synchronizer = new Synchronizer(dataSource, profile, upsertExecutor, deletedRows);

		// Configuration counts as present when the local database is not new and its schema
		// modification time is non-zero, which the successful download at the end of this method
		// sets.
		boolean configAlreadyPresent = !newLocalDatabaseCreated &&
				FewsSqlUtils.getSchemaModificationTime(local) != 0;

		log.info("Connect to remote database");
		try {
			dataSource.testConnection();
		} catch (SQLException e) {
			// Without local configuration an unreachable server is fatal. With it, start-up
			// continues offline: module data set export is skipped, and the mc id is copied once
			// the first synchronization channel starts, after which the listener removes itself.
			if (!configAlreadyPresent) throw e;
			skipExportingModuleDataSets = true;
			log.info("Failed to connect to " + dataSource);
			Object semaphore = new Object();
			synchronizer.addChannelStartedListener(semaphore, channel -> {
				copyMcIdToLds();
				synchronizer.removeListeners(semaphore);
			});
			return;
		}

		copyMcIdToLds();

		// If the row id regeneration times of the server and local database differ, an instance
		// with local configuration keeps using it. Without local configuration, the local data
		// store is marked for deletion on exit and a RestartInterruption carrying the bin
		// directory, patch jar and JVM options is thrown.
		if (!newLocalDatabaseCreated) {
			if (FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource) !=
					FewsSqlUtils.getGlobalRowIdRegenerationTime(local)) {
				if (configAlreadyPresent) return;
				deleteDataStoreOnExit = true;
				throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), RootConfigUtils.getJvmOptions(regionDir));
			}

			// The download is skipped when configuration is present and either no revision was
			// requested or the requested one equals the latest local revision.
			if (configAlreadyPresent && (configRevision == null || TextUtils.equals(configRevision, new ConfigRevisionSetsTable(local).getLatestRevision()))) {
				log.debug("Configuration is already downloaded");
				return;
			}
		}

		// A new local database takes over the server's regeneration time, so the comparison above
		// matches on the next start.
		if (newLocalDatabaseCreated)
			FewsSqlUtils.setGlobalRowIdRegenerationTime(local, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource));

		// Only configuration tables are synchronized here; start blocks on the semaphore, which
		// the synch-finished listener releases, and the finally removes the three listeners even
		// when start fails. Progress is rows done times 100 over target rows, so 250 of 1000 logs
		// 25%.
		synchronizer.setOnlySynchronizeConfiguration(true);
		Semaphore semaphore = new Semaphore(0);
		synchronizer.addChannelStartedListener(semaphore, channel -> log.info("Download " + channel.getFilter().getTable()));
		synchronizer.addChunkFinishedListener(semaphore, channel -> log.info("Download " + channel.getFilter().getTable() + " " + channel.getProgressRows() * 100L / channel.getTargetRows() + "%"));
		synchronizer.addSynchFinishedListener(semaphore, value -> semaphore.release());
		try {
			synchronizer.start();
			ThreadUtils.acquire(semaphore);
		} finally {
			synchronizer.removeListeners(semaphore);
		}
		log.info("Download configuration finished");

		// Setting the schema time now makes configAlreadyPresent true on the next start.
		if (newLocalDatabaseCreated)
			FewsSqlUtils.setSchemaModificationTime(local, System.currentTimeMillis());

		// After the download, synchronization covers all tables again.
		synchronizer.setOnlySynchronizeConfiguration(false);
	}

	/**
	 * An mc id that is null or "unknown" is not copied. The local source was marked read-only by
	 * createServerDataSource, so the connection is made writable explicitly before the write; SQL
	 * errors are only logged.
	 */
	private static void copyMcIdToLds() {
		try {
			String mcId = FewsSqlUtils.getMcId(dataSource);
			if (mcId == null) return;
			if (mcId.equals("unknown")) return;

			dataSource.getLocal().execute(connection -> {
				((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
				FewsSqlUtils.setMcId(connection, mcId);
			});
		} catch (SQLException e) {
			log.error(e);
		}
	}

	/**
	 * Only files at depth one are kept. With client.config.name set, the list is narrowed to that
	 * file plus the root config names it lists, compared ignoring case; for example a.xml listing
	 * global.properties keeps a.xml and a file named GLOBAL.PROPERTIES.
	 */
	private static void scanRootConfigFiles() throws Exception {
		rootConfigFiles = FileUtils.walkFileTree(regionDir, 1, (path, attributes) -> {
			return !attributes.isDirectory()
					&& !path.getName().startsWith("copy of");
		});
		String configName = System.getProperty("client.config.name"); //NON-NLS
		if (configName == null) return;
		String xml = FileUtils.readText(new File(regionDir, configName));
		String[] rootConfigNames = RootConfigUtils.getRootConfigFileNames(new StringReader(xml), configName);
		StringArrayUtils.toUpperCase(rootConfigNames);
		rootConfigFiles = Clasz.files.newArrayFromWhere(rootConfigFiles,
				file -> file.getName().equalsIgnoreCase(configName) ||
				ObjectArrayUtils.contains(rootConfigNames, file.getName().toUpperCase()));
	}

	private static void initCastor() {
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		SystemUtils.load(JrcPoint.class);
		SystemUtils.load(KnmiRadarPoint.class);
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
		LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
	}

	/**
	 * The rolling memory buffer is replayed into the new appender only when no earlier appender
	 * was removed. The first start thus gets the start-up log written to the database once, and a
	 * later reinitialization does not write it twice.
	 */
	private static void initLogEntriesTableLogAppender() {
		boolean deleteLogBuffer = disposeAndRemoveLogEntriesTableAppender();

		LogEntriesTableLogAppender logAppender = new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), null, new Log4jToLogEntryConverter());
		LogUtils.addAppender(logAppender);

		RollingMemoryAppender rollingMemoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
		if (!deleteLogBuffer)
			ObjectArrayUtils.forEach(rollingMemoryAppender.toArray(), logAppender::append);
	}

	/**
	 * Returns true when an appender was found and removed; a dispose failure is logged and removal
	 * still happens.
	 */
	private static boolean disposeAndRemoveLogEntriesTableAppender() {
		LogEntriesTableLogAppender logEntriesTableAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		if (logEntriesTableAppender == null) return false;
		ExceptionUtils.logOnError(logEntriesTableAppender::dispose);
		LogUtils.removeAppender(logEntriesTableAppender);
		return true;
	}

	/**
	 * Cold states come from the client config or default to ColdStates in the region directory,
	 * and cold states and Icons become null when the directory is missing. The DataStore is
	 * refreshed to the requested revision, then an OC may switch to a config directory, which
	 * replaces the dataStore field. A config manager stops there; otherwise an archive configured
	 * in the system config installs an external data hook on the time series blobs.
	 */
	private static void initLocalDataStore(ClientConfigComplexType clientComplexType, ConfigFile clientConfigFile, boolean configMan, boolean ocConfigDir, String configRevision) throws Exception {
		validateGBinFile();
		File configDir = getConfigDir(configMan, ocConfigDir);
		File coldStateDir = ClientConfigUtils.getColdStatesDir(clientComplexType, clientConfigFile);
		if (coldStateDir == null)
			coldStateDir = new File(regionDir, "ColdStates"); //NON-NLS
		if (!coldStateDir.exists()) coldStateDir = null;

		File iconsDir = new File(regionDir, "Icons"); //NON-NLS
		if (!iconsDir.exists()) iconsDir = null;
		File warmStateDirDefaultOrConfigured = ClientConfigUtils.getWarmStatesDir(clientComplexType, clientConfigFile);
		ExternalTables externalTables = ExternalTables.get(clientComplexType, clientConfigFile, clientType.getName(), clientType != ClientType.FS);
		dataStore = new DataStore(configDir, cacheDir, coldStateDir, iconsDir, dataSource, externalTables, indexDir, ClientConfigUtils.getTimeSeriesByteCacheSize(clientComplexType), warmStateDirDefaultOrConfigured);
		dataStore.getConfig().refresh(configRevision);
		switchToOcConfigDirWhenApplicable();
		if (configMan) return;

		Archive archiveConfig = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		if (archiveConfig != Archive.NONE) {
			OpenArchiveExternalDataSourceFactory openArchiveDataSourceFactory = new OpenArchiveExternalDataSourceFactory(dataStore);
			ExternalDataSourceHook externalDataSourceHook = new ExternalDataSourceHook(openArchiveDataSourceFactory, archiveConfig.isSeamlessIntegrationIsOptional());
			dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(externalDataSourceHook);
		}
	}

	/**
	 * Runs only for an embedded source and when database upgrade is not disabled, and does nothing
	 * when no grid bin file is recorded or it is "*missing*". On an invalid header the user is
	 * asked for a new path; cancelling asks whether to go on without grids, and No throws
	 * CanceledByUserInterruption. A path that cannot be stored brings back the prompt on the next
	 * loop pass.
	 */
	private static void validateGBinFile() throws Exception {
		if (!dataSource.isEmbedded()) return; // we cannot access gbin file

		if ("true".equals(System.getProperty("database.upgrade.disabled"))) return; //NON-NLS
		String gBinFile = TimeSeriesTable.getGridBinFile(dataSource);
		if (gBinFile == null) return;
		if (TextUtils.equals(gBinFile, "*missing*")) return;
		long gBinFileLastModified = TimeSeriesTable.getGridBinFileCreationTime(dataSource);
		while (true) {
			try {
				TimeSeriesTable.validateGBinHeader(gBinFile, gBinFileLastModified);
				break; // we have valid gbin file
			} catch (Exception e) {
				gBinFile = JOptionPane.showInputDialog(String.format("Invalid GBIN file %s, specify path or url to the correct one", e.getMessage()), gBinFile); //NON-NLS
				if (gBinFile == null) {
					if (JOptionPane.showConfirmDialog(App.getMainWindow(), "Do you want to continue without grids?",
							"Delft-FEWS", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
						throw new CanceledByUserInterruption();
					break;
				}
				try {
					TimeSeriesTable.updateGridBinFile(dataSource, gBinFile, gBinFileLastModified);
					break; // we have new valid path to gbin in lds
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * Applies only to an OC, not a config manager, using configuration from the database, whose
	 * region directory holds a Config directory. Without permission an error is shown and database
	 * configuration stays. When region config files are already loaded the user is asked, and any
	 * answer other than Yes keeps them; with none loaded the switch happens without a question.
	 */
	private static void switchToOcConfigDirWhenApplicable() throws Exception {
		if (clientType != ClientType.OC) return;
		if (configMan) return;
		if (!dataStore.getConfig().isUsedFromDatabase()) return;
		if (getConfigDir(false, true) == null) return;
		if (!hasOcConfigDirPermission()) {
			JOptionPane.showMessageDialog(App.getMainWindow(), "You don't have the permission to use an OC config dir",
					Messages.getGlobal().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!dataStore.getConfig().getRegionConfigFiles().isEmpty() &&
				JOptionPane.showConfirmDialog(App.getMainWindow(), "Config dir detected for OC.\nDo you want to use this config dir?",
				"Config Dir", JOptionPane.YES_NO_OPTION) != 0)
			return;

		reopenDataStore(true, null);
	}

	/**
	 * Missing explorer config, missing permission setting, or any exception all grant the
	 * permission.
	 */
	private static boolean hasOcConfigDirPermission() {
		try {
			nl.ixvodex.fews.system.data.config.files.ConfigFile explorerFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			if (explorerFile == null) return true;

			String permission = explorerFile.unmarshal(ExplorerComplexType.class).getOcConfigDirPermission();
			if (permission == null) return true;

			new SystemConfigPermissionsProvider(dataStore);
			return Permissions.getInstance().hasPermission(permission);
		} catch (Exception ignore) {
			return true;
		}
	}

	/**
	 * Closes the store and disposes the synchronizer, then repeats the download and store creation
	 * with ocConfigDir set. The client config is unmarshalled here without the environment
	 * variable resolution used in init.
	 */
	private static void reopenDataStore(boolean ocConfigDir, String configRevision) throws Exception {
		dataStore.close();
		if (synchronizer != null)
			synchronizer.dispose();
		initSynchronizerAndDownloadConfiguration(configRevision);
		File clientConfig = getRootConfigFile("clientConfig.xml");
		initLocalDataStore(clientConfig == null ? null : CastorUtils.unmarshal(clientConfig, ClientConfigComplexType.class),
				FileUtils.toConfigFile(clientConfig), false, ocConfigDir, configRevision);
	}

	/**
	 * Snapshots are deleted only when the local source is embedded.
	 */
	public static void deleteIndexFileSnapShots() throws Exception {
		if (dataSource.getLocal().isEmbedded())
			dataStore.getRuns().getIndexFilesSnapshots().deleteAll();
	}

	/** Called after shutdown */
	public static void deleteIndexFilesAndCachesDataStore() throws Exception {
		// Deletes cbin files in the index and cache directories; expected only after shutdown, as
		// the assert states.
		assert shutdownExecuted;
		ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete); //NON-NLS
		ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete); //NON-NLS
	}

	/**
	 * Each deletion is guarded separately, so a failure in one is logged and the others still run.
	 */
	public static void deleteDataStore() {
		assert shutdownExecuted;
		ExceptionUtils.logOnError(() -> FileUtils.delete(localDataStoreDir));
		ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete)); //NON-NLS
		ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete)); //NON-NLS
	}

	/**
	 * Replaces Config.zip with Config.tmp.zip in the data store's config directory; dataStore is
	 * still set after shutdown, which does not clear it. A failed move is only logged.
	 */
	public static void switchToDownloadedConfigZip() throws Exception {
		assert shutdownExecuted;
		File tempFile = new File(dataStore.getConfigDir(), "Config.tmp.zip"); //NON-NLS
		File file = new File(dataStore.getConfigDir(), "Config.zip"); //NON-NLS
		try {
			FileUtils.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * The database file is replaced with its sibling carrying the tmp extension after the store
	 * and data source close, and cbin caches are deleted so they are rebuilt from the new
	 * database.
	 */
	public static void switchToWaterCoachDataStore() throws Exception {
		assert shutdownExecuted;
		File jarDbFile = dataSource.getFile();
		dataStore.close();
		dataSource.close();
		File tmpFile = FileUtils.getFileWithOtherExtension(jarDbFile, "tmp"); //NON-NLS
		log.info("Replace " + jarDbFile.toPath() + " (size=" + jarDbFile.length() + "  can write=" + jarDbFile.canWrite() + ")\n   with  " + tmpFile.toPath() + " (size=" + tmpFile.length() + "  can write=" + tmpFile.canWrite() + ")");
		FileUtils.move(tmpFile, jarDbFile, StandardCopyOption.REPLACE_EXISTING);
		ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete); //NON-NLS
		ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete); //NON-NLS
	}

	/**
	 * Null for a config manager, and for an OC unless ocConfigDir is set; otherwise Config in the
	 * region directory when it exists.
	 */
	private static File getConfigDir(boolean configMan, boolean ocConfigDir) {
		if (configMan) return null;
		if (clientType == ClientType.OC && !ocConfigDir) return null;
		File configDir = new File(regionDir, "Config"); //NON-NLS
		return configDir.exists() ? configDir : null;
	}

	public static void setRootDecoratedTaskRunId(String decoratedTaskRunId) {
		// The text "none" clears the root id.
		rootDecoratedTaskRunId = TextUtils.equals(decoratedTaskRunId, "none") ? null : decoratedTaskRunId;
		LogEntriesTableLogAppender logAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
		assert logAppender != null : "LogEntriesTableLogAppender not available";
		if (logAppender == null) return;
		// The default id is set only for clients that are neither OC nor water coach clients; the
		// manual id is set for all. Without assertions a missing appender makes this return
		// quietly.
		if (clientType != ClientType.OC && !waterCoachClient)
			logAppender.setDefaultDecoratedTaskRunId(rootDecoratedTaskRunId);
		logAppender.setManualDecoratedTaskRunId(rootDecoratedTaskRunId);
	}

	/**
	 * Skipped for a config manager; any failure becomes a configuration error on the properties
	 * file.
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

	/**
	 * Without a mapLayersCacheDir global property no factory is created and the getter returns
	 * null.
	 */
	private static void initCachedShapesResourceFactory() {
		File mapLayersCacheDir = GlobalProperties.getFile("mapLayersCacheDir"); //NON-NLS
		if (mapLayersCacheDir == null) return;

		cachedShapesResourceFactory = new CachedShapesResourceFactory(mapLayersCacheDir);
	}

	/**
	 * Schema location URLs are overridden only when the global properties define them; lenient PI
	 * time series parsing defaults to false.
	 */
	private static void initSchemaLocations() {
		String schemaLocationUrl = GlobalProperties.get("SCHEMALOCATION"); //NON-NLS
		if (schemaLocationUrl != null)
			FewsSchemaLocations.setUrl(schemaLocationUrl);
		String piSchemaLocationUrl = GlobalProperties.get("PI_SCHEMALOCATION"); //NON-NLS
		if (piSchemaLocationUrl != null)
			PiSchemaLocations.setUrl(piSchemaLocationUrl);
		PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false)); //NON-NLS
	}

	@Deprecated
	public static ExtendedDataSource getDataSource() {
		return dataSource;
	}

	public static long getUpdateSchemaTimeSpend() {
		return updateSchemaTimeSpend;
	}

	public static long getOpenLocalDatabaseTimeSpend() {
		return openLocalDatabaseTimeSpend;
	}

	@Deprecated
	public static DataStore getDataStore() {
		return dataStore;
	}

	@Deprecated
	public static Synchronizer getSynchronizer() {
		return synchronizer;
	}

	public static RowIdSet getDeletedRows() {
		return deletedRows;
	}

	@Deprecated
	public static void setDataStore(DataStore dataStore) {
		FewsInstance.dataStore = dataStore;
	}

	public static File getLocalDataStoreDir() {
		return localDataStoreDir;
	}

	public static void setFssRegionDir(File regionDir) {
		FewsInstance.regionDir = regionDir;
	}

	public static void setRegionDirForUnitTest(File regionDir) {
		FewsInstance.regionDir = regionDir;
	}

	@Deprecated
	public static File getRegionDir() {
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

	public static ThreadInfo getCurrentThreadInfo() {
		return THREAD_INFO_THREAD_LOCAL.get();
	}

	public static void removeCurrentTheadInfo() {
		THREAD_INFO_THREAD_LOCAL.remove();
	}

	/**
	 * Fails with IllegalStateException before regionDir is set and scans lazily when needed.
	 * Callers treat null as an absent file.
	 */
	public static File getRootConfigFile(String type) throws Exception {
		if (regionDir == null)
			throw new IllegalStateException("rootConfigFiles is null, FewsInstance.init() not called"); //NON-NLS
		if (rootConfigFiles == null)
			scanRootConfigFiles();
		return RootConfigUtils.getSingleRootConfigFile(rootConfigFiles, type);
	}

	private static File getGlobalPropertiesFile() throws Exception {
		return getRootConfigFile("global.properties"); //NON-NLS
	}

	/**
	 * Returns null for a config manager, an FS, and an OC or water coach client without an active
	 * profile, logging leftover local stores. All other clients open a local database whose format
	 * comes from the client config, then the localDatastoreFormat global property, then "derby".
	 * Opening and schema errors are wrapped in a RuntimeException, except the message about a
	 * local disk.
	 */
	private static ExtendedDataSource initLocalDataSource(ClientConfigComplexType clientComplexType, boolean headless, boolean configMan) throws Exception {
		initLocalDataStoreDir();
		File accessFile = new File(localDataStoreDir, "local.mdb"); //NON-NLS
		if (accessFile.exists())
			throw ConfigFile.NONE.error("Remove ms access local data store, no longer supported\n%s", accessFile);

		File fbFile = new File(localDataStoreDir, "local.fdb"); //NON-NLS
		if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX && fbFile.exists())
			throw ConfigFile.NONE.error("Remove firebird local data store, only allowed for windows and linux\n%s", fbFile);
		File derbyDir = new File(localDataStoreDir, "local.derby"); //NON-NLS
		File hyperDir = new File(localDataStoreDir, "local.hsqldb"); //NON-NLS
		boolean allowEventDispatchAccess = !headless;

		if (configMan) {
			logErrorWhenLocalDataStoreExists(accessFile, fbFile, derbyDir, hyperDir);
			return null;
		} else if (clientType == ClientType.FS) {
			if (clientComplexType.getLocalDataStoreFormat() != null)
				log.error("Don't configure a local data store format in the clientConfig.xml of a FS");
			logErrorWhenLocalDataStoreExists(accessFile, fbFile, derbyDir, hyperDir);
			return null;
		} else if (!(clientType == ClientType.OC || waterCoachClient) || profile != SynchProfile.NONE) {

			String format = null;
			if (clientComplexType != null && clientComplexType.getLocalDataStoreFormat() != null)
				format = clientComplexType.getLocalDataStoreFormat().toString();
			if (format == null)
				// legacy global property
				format = GlobalProperties.get("localDatastoreFormat", "derby"); //NON-NLS
			// Firebird is accepted only on Windows and Linux; elsewhere the error is logged and
			// Derby is used.
			if (format.equals("firebird") && !SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
				log.error("Config.Error: localDatastoreFormat firebird only allowed for windows and linux remove from %s and client config", GlobalProperties.getConfigFile()); //NON-NLS
				format = "derby";
			}
			if (format.equals("MS-Access"))
				throw ConfigFile.NONE.error("localDatastoreFormat MS-Access is no longer supported since 2017.01, remove from %s and client config", GlobalProperties.getConfigFile());

			try {
				ElapsedTime openDatabaseTime = ElapsedTime.start();
				ExtendedDataSource localDataSource = createLocalDataSource(accessFile, fbFile, derbyDir, hyperDir, allowEventDispatchAccess, format);
				openLocalDatabaseTimeSpend = openDatabaseTime.toMillis();
				ElapsedTime updateSchemaTime = ElapsedTime.start();
				updateDatabaseSchema(localDataSource, true);
				// A new database has no previous connection to check, so its last close time stays
				// Long.MIN_VALUE.
				dataStoreLastCloseTme = newLocalDatabaseCreated ? Long.MIN_VALUE :
						checkDatabaseDisconnectedLastTimeGracefully(localDataSource);
				FewsSqlUtils.updateLastDatabaseConnectionStartTime(localDataSource);
				updateSchemaTimeSpend = updateSchemaTime.toMillis();
				return localDataSource;
			} catch (Exception e) {
				if (e.getMessage() != null && e.getMessage().contains("File should be located on a local disk"))
					throw e;
				throw new RuntimeException("Error creating database connection. " + ExceptionUtils.getMessage(e) + " If the exception is unclear, consider checking whether your system is running out of disk space\n", e);
			}
		} else {
			// An OC with synchronization on some other connection keeps any local store without
			// logging.
			if (anyConnectionWithSynchronization)
				return null;

			if (clientComplexType.getLocalDataStoreFormat() != null)
				log.error("Config.Error: Don't configure a local data store format in the clientConfig.xml when using DDA");
			// With the configRevision property set, leftover local stores are not reported.
			if (System.getProperty("configRevision") == null)
				logErrorWhenLocalDataStoreExists(accessFile, fbFile, derbyDir, hyperDir);
			return null;
		}
	}

	/**
	 * Existing files win over the configured format: a lone local.mdb is an error; a local.hsqldb
	 * directory or an hsqldb/HyperSQL format gives HyperSQL; otherwise Derby when its directory
	 * exists, the format starts with Derby, or the OS is neither Windows nor Linux, provided no
	 * local.fdb exists; else Firebird. So format "derby" with an existing local.fdb opens
	 * Firebird.
	 */
	private static ExtendedDataSource createLocalDataSource(File accessFile, File fbFile, File derbyDir, File hyperDir, boolean allowEventDispatchAccess, String format) throws Exception {
		FileUtils.ensureDirExists(localDataStoreDir);
		if (accessFile.exists() && !fbFile.exists() && !derbyDir.exists()) {
			if (clientType == ClientType.OC)
				throw ConfigFile.NONE.error("MS-Access datastore is no longer supported. Please delete the database");
			else
				throw ConfigFile.NONE.error("MS-Access datastore is no longer supported. Please replicate the database to firebird/derby with 2017.01");
		} else if (hyperDir.exists() || TextUtils.startsWithIgnoreCase(format, "hsqldb") || TextUtils.startsWithIgnoreCase(format, "HyperSQL")) //NON-NLS
			return new HyperExtendedDataSource.Builder()
					.setDir(hyperDir)
					.setConnectionCount(DB_CONNECTION_COUNT + 6)
					.setAllowEventDispatchThreadConnection(allowEventDispatchAccess)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create();
		else if ((derbyDir.exists() || TextUtils.startsWithIgnoreCase(format, "Derby") || !((SystemUtils.IS_MS_WINDOWS || SystemUtils.IS_LINUX))) && !fbFile.exists()) { //NON-NLS
			ExtendedDataSource localDataSource = new DerbyExtendedDataSource.Builder()
					.setDir(derbyDir)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.setConnectionCount(DB_CONNECTION_COUNT + 6)
					.setAllowEventDispatchThreadConnection(allowEventDispatchAccess)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.create();
			// Derby needs the ensure-later SQL function registered on each new database before the
			// preprocessed SQL uses it; the server source does the same for Derby.
			localDataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));
			return localDataSource;
		} else {
			FirebirdExtendedDataSource firebirdExtendedDataSource = new FirebirdExtendedDataSource.Builder()
					.setFdb(fbFile)
					.setTimestampsAsLongs(format.equalsIgnoreCase("FirebirdTimestampAsBigInt"))
					.setConnectionCount(DB_CONNECTION_COUNT + 6)
					.setAllowEventDispatchThreadConnection(allowEventDispatchAccess)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor())
					.setCreateIfNotExist(true)
					.create();
			// A test connection detects a corrupt Firebird database by the listed message
			// fragments. In the GUI the user may run compact and repair, No throws
			// SQLLoginCanceledByUserException; headless runs and other errors rethrow.
			try {
				DefaultExtendedConnection connection = firebirdExtendedDataSource.getConnection();
				if (connection != null) connection.close();
			} catch (Exception e) {
				if (!ExceptionUtils.messageContainsAnyOf(e, "checksum error", "GDS Exception. 335544344")
						|| headless) throw e;
				log.error(e);
				if (JOptionPane.showConfirmDialog(App.getMainWindow(), "Do want run 'compact and repair' in an attempt to repair the database\n" + e.getMessage(), //NON-NLS
						"Corrupt firebird database", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					throw new SQLLoginCanceledByUserException("no pressed"); //NON-NLS
				firebirdExtendedDataSource.repairCompactAndDefrag();
			}
			return firebirdExtendedDataSource;
		}
	}

	/**
	 * Only logs; nothing is deleted.
	 */
	private static void logErrorWhenLocalDataStoreExists(File accessFile, File fbFile, File derbyDir, File hyperDir) {
		if (fbFile.exists())
			log.error("Remove firebird local data store to connect to central database\n" + fbFile + '\n' + clientConfigFile);
		if (accessFile.exists())
			log.error("Remove ms access local data store to connect to central database\n" + accessFile + '\n' + clientConfigFile);
		if (derbyDir.exists())
			log.error("Remove derby local data store to connect to central database\n" + derbyDir + '\n' + clientConfigFile);
		if (hyperDir.exists())
			log.error("Remove hsqldb local data store to connect to central database\n" + hyperDir + '\n' + clientConfigFile);

	}

	/**
	 * The pool is named after the client type, or "Config Manager", and sized DB_CONNECTION_COUNT.
	 * The local source is marked read-only afterwards, so local writes must go through the
	 * synchronizer or an explicitly writable connection.
	 */
	private static ExtendedDataSource createServerDataSource(boolean headless, ConfigFile clientConfigFile, UrlUserPassword urlUserPassword, ExtendedDataSource localDataSource) throws Exception {
		boolean allowEventDispatchAccess = !headless;
		ExtendedDataSource serverSource = DataSourceCastorUtils.createDataSource(configMan ? "Config Manager" :
						clientType.getName(), DB_CONNECTION_COUNT, allowEventDispatchAccess, allowEventDispatchAccess,
				new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(),
				localDataSource, clientConfigFile, urlUserPassword, false);
		if (serverSource instanceof DerbyExtendedDataSource)
			serverSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(connection));
		if (localDataSource != null)
			((DefaultExtendedDataSource)localDataSource).setReadOnly(true);
		return serverSource;
	}

	/**
	 * Requires a writable embedded source. A database where is201902OrNewerDatabase holds, or
	 * upgrade disabled, only gets the regular schema update. With a profile, an
	 * is201702OrNewerDatabase database gets the update plus AZ columns, while an older one ends
	 * the process with exit code -1.
	 */
	public static void updateDatabaseSchema(ExtendedDataSource dataSource, boolean showProgressIfNeeded) throws Exception {
		Arguments.require.notNull(dataSource).not(dataSource.isReadOnly()).isTrue(dataSource.isEmbedded());
		if (!FewsSqlUtils.is201902OrNewerDatabase(dataSource)
				&& !"true".equals(System.getProperty("database.upgrade.disabled"))) { //NON-NLS
			if (profile != SynchProfile.NONE) {
				if (FewsSqlUtils.is201702OrNewerDatabase(dataSource)) {
					newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, showProgressIfNeeded);
					TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(dataSource);
					return;
				} else {
					JOptionPane.showMessageDialog(App.getMainWindow(), "Please delete pre 2017.02 local data store when using synchronization");
					shutdown();
					System.exit(-1);
				}
			}

			// Stand-alone databases ask the user; the note about a long upgrade appears from
			// 2147483648 bytes, 2 GiB, upward.
			long dbSize = dataSource.getSize();
			int result;
			if (FewsSqlUtils.is201702OrNewerDatabase(dataSource)) {
				result = JOptionPane.showConfirmDialog(App.getMainWindow(), "Do you want to UPGRADE the data store to the 2019.02 format?" + '\n' +
						"When you press NO you can still open the data store in 2018.02 for testing. " + '\n' +
						"This stand-alone will be fully functional without upgrading" + '\n' +
						"Conversion of the time series blobs is done in the background" + '\n' +
						"You can exit FEWS while converting, the conversion will continue after restart." + '\n' +
						"During the conversion process FEWS will be fully functional.");
			} else {
				String note = dbSize < 2147483648L ? "" :
						"Because the current database is very large (" + ByteSize.toString(dbSize) + ") the upgrade can take up to one hour." + '\n' +
								"It depends on the disk speed of the drive where the lds is located";
				result = JOptionPane.showConfirmDialog(App.getMainWindow(), "Do you want to UPGRADE the data store to the 2019.02 format?" + '\n' +
						"When you press NO you can still open the data store in 2017.01/2017.02/2018.02 for testing. " + '\n' +
						"Apart from the rolling barrel you can continue to use a 2017.01 database in the 2019.02" + '\n' + note);
			}

			// The dialogs default to Yes/No/Cancel; Cancel or closing the dialog shuts down and
			// exits with code 0.
			if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
				shutdown();
				System.exit(0);
			}

			newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, showProgressIfNeeded);
			// No keeps the current format after the regular schema update; Yes goes on to the
			// format conversion.
			if (result == JOptionPane.NO_OPTION) return;
			if (!FewsSqlUtils.is201702OrNewerDatabase(dataSource))
				EmbeddedDatabase201702UpgradeUtils.upgradeTo201702(dataSource);
			assert !FewsSqlUtils.is201902OrNewerDatabase(dataSource);
			TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(dataSource);
			TimeSeriesBlobGzAndSegmentsConverter.addAzConvertingColumn(dataSource);
			// The schema info table is cleared and refilled with one row stamped with the later of
			// the last-modified times of create_iso.sql and update_iso.sql.
			dataSource.commit("DELETE FROM DatabaseSchemaInfo");

			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			FewsSqlUtils.createSchemaInfoRow(dataSource, Math.max(
					Objects.requireNonNull(loader.getResource("create_iso.sql")).openConnection().getLastModified(), //NON-NLS
					Objects.requireNonNull(loader.getResource("update_iso.sql")).openConnection().getLastModified())); //NON-NLS

		} else
			newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, showProgressIfNeeded);
	}

	/**
	 * Reads the single LastDatabaseConnection row. An empty table or no recorded times yields
	 * Long.MIN_VALUE, and so does a start time without an end time, which logs that the previous
	 * session did not close gracefully; otherwise the end time is returned. A second row, or a
	 * BIGINT column on Firebird not set to timestamps as longs, throws SQLException.
	 */
	public static long checkDatabaseDisconnectedLastTimeGracefully(final ExtendedDataSource dataSource) throws SQLException {
		assert dataSource != null;
		assert dataSource.getLocal().isEmbedded();
		return dataSource.getLocal().parse("SELECT startTime, endTime FROM LastDatabaseConnection", resultSet -> { //NON-NLS
			ExtendedResultSet results = (ExtendedResultSet)resultSet;
			if (!results.next()) {
				log.warn("Empty table LastDatabaseConnection detected, skipping check for graceful disconnect"); //NON-NLS
				return Long.MIN_VALUE;
			}
			if (dataSource instanceof FirebirdExtendedDataSource && !((FirebirdExtendedDataSource)dataSource).isTimestampsAsLongs() &&
					results.getMetaData().getColumnType(1) == Types.BIGINT)
				throw new SQLException("Wrong database format specified. localDatastoreFormat FirebirdTimestampAsBigInt should be used or datastore should be deleted" + '\n' + dataSource);

			long startTime = results.getTimeStampAsMillis("startTime", Long.MIN_VALUE); //NON-NLS
			long endTime = results.getTimeStampAsMillis("endTime", Long.MIN_VALUE); //NON-NLS
			if (results.next()) throw new SQLException("LastDatabaseConnection should contain single row"); //NON-NLS
			if (startTime == Long.MIN_VALUE && endTime == Long.MIN_VALUE) { // no connection times recorded
				return Long.MIN_VALUE;
			}

			if (endTime != Long.MIN_VALUE) return endTime;
			log.error("Local data store not disconnected gracefully from connection established at " + new Date(startTime) + '\n' + dataSource.getUrl());
			return Long.MIN_VALUE;
		});
	}

	/**
	 * Stand-alone clients, clients with synchronization, and runs with client.config.name set may
	 * keep a local store; for any other client an existing one is a configuration error.
	 */
	private static void initLocalDataStoreDir() throws Exception {
		if (GlobalProperties.getFile("localDataStorePoolDir") != null) //NON-NLS
			log.error("Config.Error: localDataStorePoolDir is no longer supported since 2017.02");
		localDataStoreDir = new File(regionDir, "localDataStore"); //NON-NLS
		log.debug("datastore dir: %s", localDataStoreDir);
		if (clientType.isStandAlone()) return;
		if (anyConnectionWithSynchronization) return;
		if (System.getProperty("client.config.name") != null) return; //NON-NLS
		File existing = getExistingLocalDataStoreFile();
		if (existing != null)
			throw ConfigFile.NONE.error("Local data store is not allowed for OC without synchronization\n%s", existing);
	}

	/**
	 * Checked in this order, so only the first existing store is reported.
	 */
	private static File getExistingLocalDataStoreFile() {
		File accessFile = new File(localDataStoreDir, "local.mdb"); //NON-NLS
		File fbFile = new File(localDataStoreDir, "local.fdb"); //NON-NLS
		File derbyDir = new File(localDataStoreDir, "local.derby"); //NON-NLS
		File hyperDir = new File(localDataStoreDir, "local.hsqldb"); //NON-NLS
		if (accessFile.exists()) return accessFile;
		if (fbFile.exists()) return fbFile;
		if (derbyDir.exists()) return derbyDir;
		if (hyperDir.exists()) return hyperDir;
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
	 * A config manager is always an OC and no client config means SA. ClientTypeSimpleType.VALUE_0
	 * is rejected; VALUE_1 needs a URL and gives OC; VALUE_2 forbids one and gives SA. Any other
	 * value gives SA without a URL, and with one OC, or SA when water coach participation mode is
	 * detected.
	 */
	private static void initClientType(ClientConfigComplexType clientComplexType, UrlUserPassword urlUserPassword) throws Exception {
		if (configMan) {
			clientType = ClientType.OC;
		} else if (clientComplexType == null) {
			if (urlUserPassword != UrlUserPassword.NONE)
				throw clientConfigFile.error("Database connection not allowed for SA in lnk file, recreate shortcut");
			clientType = ClientType.SA;
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_0)
			throw new IllegalStateException("FewsInstance should not be used for FSS");
		else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_1) {
			if (urlUserPassword == UrlUserPassword.NONE)
				throw clientConfigFile.error("No OC database URL available in lnk or clientConfig ");
			clientType = ClientType.OC;
		} else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_2) {
			if (urlUserPassword != UrlUserPassword.NONE)
				throw clientConfigFile.error("Database connection not allowed for SA in lnk or client config");
			clientType = ClientType.SA;
		} else if (urlUserPassword == UrlUserPassword.NONE)
			clientType = ClientType.SA;
		else {
			waterCoachClient = isWaterCoachParticipationMode(clientComplexType, configMan);
			clientType = waterCoachClient ? ClientType.SA : ClientType.OC;
		}
	}

	private static void logErrorsForObsoleteRootConfigFiles() throws Exception {
		logErrorForObsoleteRootConfigFile("synchConfig.xml"); //NON-NLS
		logErrorForObsoleteRootConfigFile("synchProfiles.xml"); //NON-NLS
		logErrorForObsoleteRootConfigFile("synchChannels.xml"); //NON-NLS
		logErrorForObsoleteRootConfigFile("Log4jConfig-ConfigurationManager.xml"); //NON-NLS
		logErrorForObsoleteRootConfigFile("Log4jConfig.xml"); //NON-NLS
	}

	/**
	 * Logged unless configuration comes from the database and the database's root config defaults
	 * have no file of that name; missing files are skipped.
	 */
	private static void logErrorForObsoleteRootConfigFile(String name) throws Exception {
		File file = getRootConfigFile(name);
		if (file == null) return;
		Config config = dataStore.getConfig();
		if (config.isUsedFromDatabase() && config.getRootConfigFiles().getDefaults().get(file.getName()) == null) return;
		log.error("Config.Error: Please delete obsolete " + file.getName());
	}

	/**
	 * True only for a server connection group whose database server uses the obsolete VJDBC server
	 * type, or whose URL starts with jdbc:vjdbc:rmi.
	 */
	private static boolean isWaterCoachParticipationMode(ClientConfigComplexType clientComplexType, boolean configMan) {
		if (configMan) return false;
		if (clientComplexType == null) return false;
		ConnectionsChoice choice = clientComplexType.getConnectionsChoice();
		if (choice == null) return false;
		ServerConnectionGroup serverConnection = choice.getServerConnectionGroup();
		if (serverConnection == null) return false;
		DatabaseServerClientConfigComplexType databaseServer = serverConnection.getDatabaseServer();
		if (databaseServer == null) return false;
		ObsoleteDatabaseServerSequence obsoleteDatabaseServer = databaseServer.getObsoleteDatabaseServerSequence();
		if (obsoleteDatabaseServer != null)
			//noinspection deprecation
			return obsoleteDatabaseServer.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC;
		else
			return databaseServer.getDatabaseServerSequence().getUrl().startsWith("jdbc:vjdbc:rmi"); //NON-NLS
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

	public static boolean isConfigMan(){
		return configMan;
	}

	/**
	 * Also used by the log layout, so it may run while dataSource and dataStore are still null.
	 */
	public static String getInfo() {
		return FewsUtils.getInfo(dataSource,dataStore,name);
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
	 * Clearing the field makes shutdown skip the loader later.
	 */
	public static void shutdownAheadClassLoader() {
		if (aheadClassLoader == null) return;
		aheadClassLoader.shutdown();
		aheadClassLoader = null;
	}

	public static long getAcquireRegionHomeLockNanos() {
		return acquireRegionHomeLockNanos;
	}

	/**
	 * Headless runs delegate the whole wait to FewsSqlUtils. In the GUI a non-modal, cancelable
	 * progress dialog polls every second until maintenance ends or the dialog is hidden;
	 * cancelling shuts down and exits with code -1. SQL errors are logged and start-up continues.
	 */
	public static void waitWhileMaintenanceMode() {
		try {
			if (headless) {
				FewsSqlUtils.waitWhileMaintenanceMode(dataSource.getLocal(), clientType.getName());
				return;
			}
			if (!FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())) return;

			ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Wait for MC maintenance mode to end"); //NON-NLS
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
		} catch (SQLException e) {
			log.error(e);
		}
	}

	/**
	 * Long.MIN_VALUE when the previous end time is unknown, the database is new, or the last
	 * session did not end gracefully.
	 */
	public static long getDataStoreLastCloseTme() {
		return dataStoreLastCloseTme;
	}

	public static File getIndexDir() {
		return indexDir;
	}
}
