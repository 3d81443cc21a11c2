/*
 * Holds the single process-wide web service instance, which finds the region home, reads the
 * client configuration, opens the local database and, when configured, the central one, builds the
 * data store and starts the background threads that refresh, compact, flush, synchronise with the
 * archive and upload logs. It can be loaded from a servlet context, where it owns those threads
 * and connections and releases them in stop. It can also be loaded around an existing data store,
 * where it borrows the host's environment and stop does nothing. Both loaders refuse a second load
 * until disposeInstance clears the singleton, and getInstance fails until a data store is
 * attached. Once loaded, it serves user permissions built from the user-group and permission
 * config, task dispatchers, time series import handlers and the web-services properties, which are
 * reloaded when their config file changes.
 */
package nl.ixvodex.webservice.common;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType;
import nl.ixvodex.fews.castor.PermissionComplexType;
import nl.ixvodex.fews.castor.PermissionsComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.UserGroupId;
import nl.ixvodex.fews.castor.WebServicesComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.http.DefaultHttpHeadersProvider;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.logging.LogFileSnapshotUploader;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ComponentLogSnapshotsTable;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.local.LocalTaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.remote.RemoteTaskDispatcher;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.fews.master.common.util.io.LockFile;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadDecoration;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.webservice.common.utils.WebServicesSystemConfigUtils;
import nl.ixvodex.webservice.common.utils.WebserviceConfigurationUtils;
import nl.ixvodex.webservice.common.utils.WebservicePermissionsUtils;
import nl.ixvodex.webservice.common.utils.WebserviceUserGroupsUtils;
import nl.ixvodex.webservice.data.dac.common.UserGroup;
import nl.ixvodex.webservice.fewspiservicerest.embedded.EmbeddedSystemTimeUtils;
import nl.ixvodex.webservice.fewspiservicerest.serializers.PiVersionData;

import java.text.ParseException;
import java.util.Objects;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.util.LauncherUtils;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.data.AutoExportedModuleDataSets;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.config.SvgIcon;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.LoggerContextWrapper;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.webservice.archive.ArchiveRegionConfigSynchronizer;
import nl.ixvodex.webservice.common.utils.WebserviceRequestUtils;
import org.apache.logging.log4j.spi.LoggerContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Webservice configuration and resource manager
 */
public final class WebserviceInstance {

	/**
	 * Assigned in the static block only after logging has been set up, so the logger exists with
	 * an appender from its first use.
	 */
	private static final Logger log;
	
	/**
	 * Default file name of the web-services config, looked up among the default
	 * PiServiceConfigFiles by getWebServicesProperties.
	 */
	private static final String DEFAULT_WEB_SERVICES_CONFIG_FILE = "WebServices.xml";

	/**
	 * This property can override the default client properties file name.
	 */
	private String clientConfigFileId = "FewsPiService.properties";

	/**
	 * Replaced by the servlet loader when an environment variable or context init parameter names
	 * another file.
	 */
	private String webServicesSystemConfig = DEFAULT_WEB_SERVICES_CONFIG_FILE;

	/**
	 * Set only when a custom config name was supplied; it makes getWebServicesProperties throw
	 * when that file is missing, instead of carrying on without it.
	 */
	boolean customWebServicesConfigConfigured = false;

	/**
	 * Created eagerly in the static block but not counted as loaded until it has a data store;
	 * each loadInstance replaces it and disposeInstance sets it to null.
	 */
	private static WebserviceInstance instance;
	/**
	 * The background threads are created only by init() on the servlet path; on the data-store
	 * path they stay null and stop never touches them.
	 */
	private WebserviceRefreshDatastoreThread refreshDatastoreThread = null;
	private WebserviceCompactCacheAndRemoveDeletedThread webserviceCompactCacheAndRemoveDeletedThread = null;
	private ExtendedThread updateSessionThread = null;
	private WebserviceFlushTimeSeriesThread flushTimeSeriesThread = null;
	private String regionHome = null;
	private File regionDir = null;
	/**
	 * Lock on the "running" file in the region directory, held for the instance's lifetime so a
	 * second process on the same region fails in init; released in stop.
	 */
	private LockFile lockFile = null;
	private File localDataStoreDir = null;
	/**
	 * On the servlet path this is the central database when one is configured and the region's
	 * local database otherwise; on the data-store path it comes from the store, or stays null for
	 * an in-memory test store.
	 */
	private ExtendedDataSource dataSource = null;
	/**
	 * The config files the current userGroups were built from; loadUserGroups compares them by
	 * identity with the active ones to decide whether to rebuild.
	 */
	private ConfigFile permissionsConfigFile = null;
	private ConfigFile userGroupsConfigFile = null;
	/**
	 * Replaced as a whole by loadUserGroups after the new map is fully filled, so readers in
	 * getPermissions see either the old map or the complete new one without taking the lock.
	 */
	private volatile Map<String, UserGroup> userGroups = new HashMap<>();
	private DataStore dataStore = null;
	/**
	 * NONE until createSystemActivityDescriptor runs or the host environment supplies a
	 * descriptor.
	 */
	private SystemActivityDescriptor sessionSystemActivityDescriptor = SystemActivityDescriptor.NONE;
	private String mcId = null;
	private ClientType clientType = null;
	private RemoteTaskDispatcher remoteTaskDispatcher = null;
	private LocalTaskDispatcher localTaskDispatcher = null;
	private FewsSessionsTableOC fewsSessionTable = null;
	private String archiveName = null;
	private long lastScanTime = Long.MIN_VALUE;
	private String versionInfo = null;
	/**
	 * Time of the last web-services config load; Long.MIN_VALUE means never loaded, which
	 * isClientConfigInitialized tests and the change check receives as its reference time.
	 */
	private long configCheckTime = Long.MIN_VALUE;
	/**
	 * Last loaded web-services properties; kept and returned again when the config file cannot be
	 * found during a reload.
	 */
	private Properties properties = new Properties();
	private File clientConfigFile = null;
	/**
	 * The NONE sentinel makes startSynchronizeArchiveWithRegionConfigThread return without
	 * starting its thread.
	 */
	private Archive archive = Archive.NONE;
	private ClientConfigComplexType clientConfigComplexType = null;
	private PiVersionData versionData = null;
	private Map<String, String> openApiSpecificationMap = new HashMap<>();
	/**
	 * Prefix of the environment variables read at startup; with the default, the region home is
	 * read from FEWS_WS_HOME.
	 */
	private String envPrefix = "FEWS_WS_";
	/**
	 * True on the servlet path and false after loading around an existing data store; false skips
	 * stop, while true makes initFewsEnvironment and initExplorerTimeStep return at once.
	 */
	private boolean resourcesManagedByWebService = true;
	private TimeStepComplexType explorerTimeStep = null;
	private FewsEnvironment environment = null;
	private WebServicesComplexType webServicesComplexType = null;
	private ConfigFile webServicesConfig = null;
	private HttpHeadersProvider httpHeadersProvider = null;
	private ArchiveRegionConfigSynchronizer archiveRegionConfigSynchronizerThread = null;


	static {

		// Ignore the system netcdf libraries unless configured otherwise
		if (System.getProperty("ignoreNetcdfLibs") == null) System.setProperty("ignoreNetcdfLibs", "true");
		// Console logging is set up only when nothing is initialised yet, so an already configured
		// logging setup is not replaced.
		if (!LogUtils.isInitialized()) LogUtils.initConsole();
		log = LogManager.getLogger();
		// This instance has no data store, so isInitialized stays false and both loaders may still
		// run.
		instance = new WebserviceInstance();
	}

	/**
	 * Only the static block and the loaders create instances.
	 */
	private WebserviceInstance() {
	}

	/**
	 * Checks the data store, not just the reference, because the static block always creates an
	 * instance without one.
	 */
	public static boolean isInitialized() {
		return instance != null && instance.dataStore != null;
	}
	
	public String getEnvPrefix() {
		return envPrefix;
	}

	/**
	 * Fails before a loader has attached a data store, and again after stop has cleared it while
	 * closing the store.
	 */
	public static WebserviceInstance getInstance() {
		if (!isInitialized()) {
			throw new IllegalStateException("Web service not loaded! Run loadInstance() first!");
		}
		return instance;
	}

	/**
	 * Builds the archive server from the URLs of the active system config's archive and the loaded
	 * instance's HTTP headers provider, so it requires a loaded instance.
	 */
	public static ArchiveServer getArchiveServer() throws IOException {

		Archives archives = getInstance().getDataStore().getConfig().getSystemConfig().getArchives();
		Archive archive = archives.getArchive();

		return ArchiveServer.getArchiveServer(
				archive.getElasticSearchURL(),
				archive.getBaseUrlServer(),
				archive.getFileServerURL(),
				archives.hasExternalNetcdfSorages(),
				getInstance().httpHeadersProvider);
	}

	/**
	 * Throws rather than returning null, which also covers the time after
	 * tryClosingDatabaseConnection has cleared the field.
	 */
	public DataStore getDataStore() {
		if (dataStore == null) {
			throw new IllegalStateException("DataStore is not loaded! Please check log files find more detail regarding exact cause of the failure.");
		}
		return dataStore;
	}
	
	/**
	 * The cast assumes the log4j context is wrapped in a LoggerContextWrapper; any other context
	 * type would raise a ClassCastException here.
	 */
	private static void initLogFilter() {
		LoggerContext loggerContextWrapper = LogManager.getContext(false);
		org.apache.logging.log4j.core.LoggerContext loggerContext =
		(org.apache.logging.log4j.core.LoggerContext) (Object) ((LoggerContextWrapper) loggerContextWrapper).getContext();

		FalseWarningLogsFilter.addFilterToAllLoggers(loggerContext.getConfiguration());
	}

	/**
	 * Loads around a data store owned by the host: version data comes from the application
	 * manifest, the client type and dispatcher from the host environment, and no threads, lock
	 * file or database connections are created here.
	 */
	public static WebserviceInstance loadInstance(DataStore dataStore) throws Exception {
		if (isInitialized()) {
			throw new IllegalStateException("Web service already loaded!");
		}

		// Replaces the eagerly created singleton, so all the following steps fill a fresh
		// instance.
		instance = new WebserviceInstance();
		XManifest manifest = App.getManifest();
		instance.versionData = new PiVersionData(manifest.getImplementationVersion(), manifest.getBuildType(), manifest.getBuildNumber(), manifest.getBuildTime());
		instance.openApiSpecificationMap = new HashMap<>();

		// Without a host environment clientType stays null; createSystemActivityDescriptor then
		// takes its stand-alone branch and getTaskDispatcher builds a local dispatcher.
		if (FewsInstance.getEnvironment() != null) {
			instance.clientType = ClientType.getByName(FewsInstance.getEnvironment().getClientTypeId());
			TaskDispatcher taskDispatcher = FewsInstance.getEnvironment().getTaskDispatcher();
			// Either dispatcher found is reused by getTaskDispatcher instead of creating a new
			// one.
			if (taskDispatcher instanceof RemoteTaskDispatcher remoteTaskDispatcher) {
				instance.remoteTaskDispatcher = remoteTaskDispatcher;
			} else if (taskDispatcher instanceof LocalTaskDispatcher localTaskDispatcher){
				instance.localTaskDispatcher = localTaskDispatcher;
			}
		}
		instance.httpHeadersProvider = new DefaultHttpHeadersProvider();
		// Only stores the data store and its data source; none of the servlet path's startup steps
		// run.
		instance.init(dataStore);
		// Must be set before the two calls below, which return at once while the flag is still
		// true.
		instance.resourcesManagedByWebService = false;
		instance.initFewsEnvironment();
		instance.initExplorerTimeStep();
		initLogFilter();
		// Runs last because it reads the archive from the config of the store attached above.
		instance.initArchive();

		return instance;
	}

	/**
	 * Servlet path: resolves the region home and config names, sets up logging, checks the memory
	 * limit and then runs the full init(), which starts the background threads.
	 */
	public static WebserviceInstance loadInstance(ServletContext context, String envPrefix) throws Exception {
		if (isInitialized()) {
			throw new IllegalStateException("Web service already loaded!");
		}

		instance = new WebserviceInstance();
		instance.resourcesManagedByWebService = true;
		instance.envPrefix = envPrefix;
		instance.versionData = WebserviceRequestUtils.getVersionData(context);
		instance.openApiSpecificationMap = WebserviceRequestUtils.getOpenApiSpecifications(context);

		// Determine FEWS region home from the environment, the context init parameter or the context temp dir
		String regionHome = SystemUtils.getenv(instance.envPrefix + "HOME");
		if (regionHome == null) regionHome = context.getInitParameter("regionHome");
		if (regionHome == null) {
			File tempDir = (File)context.getAttribute("jakarta.servlet.context.tempdir");
			regionHome = new File(tempDir, context.getServletContextName()).getCanonicalPath();
		}

		// The environment variable wins over the init parameter of the same name; either one marks
		// the config name as custom.
		String customWebServicesSystemConfig = SystemUtils.getenv(envPrefix + "WEB_SERVICES_CONFIG_FILE_NAME");
		if(customWebServicesSystemConfig == null) customWebServicesSystemConfig = context.getInitParameter("WEB_SERVICES_CONFIG_FILE_NAME");
		if (customWebServicesSystemConfig != null) {
			instance.webServicesSystemConfig = customWebServicesSystemConfig;
			instance.customWebServicesConfigConfigured = true;
			log.info("Using configured web services configuration file %s", instance.webServicesSystemConfig);
		}

		// Looked up in the environment, then the init parameter, and only when both are absent as
		// a JVM system property.
		String customClientConfigFileId = SystemUtils.getenv(envPrefix + "clientConfigFileId");
		if(customClientConfigFileId == null) customClientConfigFileId = context.getInitParameter("clientConfigFileId");
		if (customClientConfigFileId != null) {
			instance.clientConfigFileId = customClientConfigFileId;
			log.info("FewsPiService.Info: Using client configuration file %s", instance.clientConfigFileId);
		}
		if (customClientConfigFileId == null) {
			customClientConfigFileId = System.getProperty("clientConfigFileId");
			if (customClientConfigFileId != null) {
				instance.clientConfigFileId = customClientConfigFileId;
				log.info("FewsPiService.Info: Using client configuration file %s", instance.clientConfigFileId);
			}
		}

		// The client config id checked here may also have come from the system property, so
		// setting that property together with a custom web-services config also stops startup.
		if (customWebServicesSystemConfig != null && customClientConfigFileId != null) {
			throw new IllegalStateException("The Delft-FEWS WebServices cannot have both a FewsPiService.properties and a WebServices Configuration file. The FewsPiService.properties file will be ignored.");
		}
		// A client config id alone is still accepted, but a migration warning is logged.
		if (customWebServicesSystemConfig == null && customClientConfigFileId != null) {
			log.warn("Config.warn: Migrate the PiClientConfigFiles/FewsPiService.properties to the PiServiceConfigFiles/WebServices.xml Configuration.");
		}

		// Logging is set up before the memory check so its error already goes to the log file in
		// the region home.
		initLogging(new File(regionHome));
		FewsUtils.excludeLoggingForCertainThirdPartyClasses();
		
		// Maximum heap in megabytes; for example -Xmx512m gives about 512, below 1000, so startup
		// fails unless the system property fews.web.services.unit.test is "true".
		long maxJvmMemorySizeMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		if (maxJvmMemorySizeMb < 1000 && !"true".equals(System.getProperty("fews.web.services.unit.test", "false"))) {
			log.error("The Delft-FEWS WebServices cannot startup because the available memory should be at least 1GByte. It is currently set to %s MB. Configure tomcat with a setting of at least 1 GByte. Use the -Xmx jvm parameter to increase the available memory. For example: -Xmx1024m ", maxJvmMemorySizeMb);
			throw new IllegalStateException("The Delft-FEWS WebServices cannot startup because the available memory should be at least 1GByte. It is currently set to " + maxJvmMemorySizeMb + "MB. Configure tomcat with a setting of at least 1 GByte. Use the -Xmx jvm parameter to increase the available memory. For example: -Xmx1024m ");
		}
        log.info("Start Web Service");

		// Stored before init(), which throws when the region home is null and then resolves the
		// placeholders in it.
		instance.regionHome = regionHome;
		instance.versionInfo = WebserviceRequestUtils.getVersionInfo(context);
		// Set application info on the formatting logger.
		FastLayout.setApplicationInfo(() -> instance.versionInfo);
		instance.httpHeadersProvider = new DefaultHttpHeadersProvider();
		instance.init();
		// Sets up empty user settings when none exist yet.
		if (!UserSettings.isInitialized()) UserSettings.initEmpty();
		initLogFilter();
		return instance;
	}

	public ClientType getClientType() {
		return clientType;
	}

	/**
	 * Starts with 5 rolling files and debug off; settings in the client config override them
	 * through the callbacks, and a parse failure is logged at debug level and leaves the defaults.
	 */
	private static void initLogging(File regionHome) {
		AtomicInteger rollingLogFileCount = new AtomicInteger(5);
		AtomicBoolean debugLogEnabled = new AtomicBoolean(false);

		try {
			RootConfigUtils.tryParseLogConfig(FewsUtils.getClientConfigFile(regionHome), rollingLogFileCount::set, debugLogEnabled::set);
		} catch (Exception e) {
			log.debug(e);
		}

		if (debugLogEnabled.get()) LogUtils.setRootLevel(Level.DEBUG);
		// Math.max keeps at least two rolled files, so a configured count of 0 or 1 becomes 2.
		LogUtils.init(new File(regionHome, "WebServicesLog.txt"), Math.max(2, rollingLogFileCount.get()), false, true);
	}

	/**
	 * Initializes WebserviceInstance with an existing data store
	 */
	private void init(DataStore dataStore) {
		// Only references are stored here; the lock, threads and connections stay with the host
		// and stop leaves them alone.
		this.dataStore = dataStore;
		// An in-memory test data store has no data source, and a store on the util.sql layer (the
		// explorer's local store) none of this class's sql layer, so dataSource stays null.
		this.dataSource = dataStore.isInMemoryTestDataStore() ? null : dataStore.getSqlDataSource();
	}

	/**
	 * Servlet-path startup; each step depends on the ones before, for example the log appender
	 * needs the data source, the data store needs the local database published by initDataSource,
	 * and the threads need the store, session descriptor and archive.
	 */
	private void init() throws Exception {
		// Preload these classes before the worker threads are started.
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		// JRC and KNMI radar are registered by FewsInstance.init (FewsGeoDatums) of the local store
		IconUtils.setSvgIconReader((inputStream, name) -> ExceptionUtils.uncheck(() -> new SvgIcon(inputStream, name)));

		if (regionHome == null) throw new IllegalStateException("Region Home directory not set!");
		// Compared as strings, character by character and not numerically, so "17.0.2" passes
		// because '7' sorts after '.'.
		final String requiredJavaVersion = "1.17.0_01";
		if (SystemUtils.JAVA_VERSION.compareTo(requiredJavaVersion) < 0) {
			String logMessage = "jre " + SystemUtils.JAVA_VERSION + " is not supported, at least " + requiredJavaVersion + " is required";
			log.error(logMessage);
			throw new InstantiationException(logMessage);
		}
		// "$USER_HOME$/region" becomes the user's home directory followed by "/region".
		regionHome = TextUtils.replaceAll(regionHome, "$USER_HOME$", System.getProperty("user.home"));
		
		// Unknown variables throw instead of being replaced by an empty string, so a region home
		// such as "%DATA%/region" with DATA unset aborts startup.
		Translator envTranslator = text -> {
			String res = SystemUtils.getenv(text);
			if (res == null) throw new ParseException("Can not find environment variable " + text, 0);
			return res;
		};
		regionHome = TextUtils.replaceTags(regionHome, '%', '%', envTranslator);
		regionDir = new File(regionHome);
		// InstantiationError is an Error, so handlers that only catch Exception do not stop it.
		if (!regionDir.exists() || !regionDir.isDirectory()) {
			String logMessage = "Region dir not found " + regionDir;
			log.error(logMessage);
			throw new InstantiationError(logMessage);
		}
		// Made canonical after the existence check, so the lock file and all later paths use the
		// resolved directory.
		regionDir = regionDir.getCanonicalFile();

		// Published before initDataSource, which passes this directory to FewsInstance.init.
		FewsInstance.setRegionDir(regionDir);

		// create running lock file
		File runningFile = new File(regionDir, "running");
		// Creating the lock fails with an IOException when another process holds the region; that
		// becomes an InstantiationException and startup stops before any database is opened.
		try {
			lockFile = new LockFile(runningFile);
		} catch (IOException e) {
			String logMessage = regionDir + " is in use by other FEWS instance\n" + e.getMessage();
			log.error(logMessage);
			throw new InstantiationException(logMessage);
		}

		initLocalDataStoreDir();
		FewsSqlUtils.initJdbc();
		// Reads the client config, sets clientType and creates dataSource, which the following
		// steps use.
		initConnectionInfo(envPrefix);
		initLogEntriesTableAppender();

		// Built on the data source just created and on the name of the client config file that was
		// found.
		RootConfig rootConfig = new RootConfig(dataSource, regionDir, clientConfigFile.getName(), null, false);
		rootConfig.updateRootConfig();

		// Must come before validateLocalDataStoreFormat, which reads the localDatastoreFormat
		// global property.
		initGlobalProperties();
		validateLocalDataStoreFormat();
		initLocalDataStore();
		// When root property files change, this closes and rebuilds the data source, log appender
		// and data store.
		updateRootConfigProperties();
		addExternalDataIntegrationHook();

		initRegionId();
		checkDbTime();
		createSystemActivityDescriptor();
		initPermissions();
		initMcId();
		initArchive();

		// The threads start only after the store, session descriptor and archive settings exist.
		startCompactCacheThread();
		startRefreshDatastoreThread();
		startFlushTimeSeriesThread();

		startUploadLogsThread();

		startSynchronizeArchiveWithRegionConfigThread();
		log.debug("Debug: Finished initialization.");
	}

	/**
	 * Only used on the data-store path; without an active Explorer.xml a warning is logged and
	 * explorerTimeStep stays null.
	 */
	private void initExplorerTimeStep() {
		if (resourcesManagedByWebService) return;
		ConfigFileSelection<SystemConfigType> activeSystemConfigFiles = dataStore.getConfig().getSystemConfigFiles().getDefaults();
		ConfigFile explorerConfigFile = activeSystemConfigFiles.get(SystemConfigType.EXPLORER);

		if (explorerConfigFile == null) {
			log.warn("Can not find active Explorer.xml in system config. Setting cardinal timeStep to 1 HOUR.");
			return;
		}

		try {
			// The result is not kept; the call makes an unreadable Explorer.xml fail here as a
			// RuntimeException.
			explorerConfigFile.unmarshal(ExplorerComplexType.class);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}

		ExplorerDateTimeSettingsComplexType dateTimeSettingsComplexType = EmbeddedSystemTimeUtils.initExplorerTimeStep(dataStore);
		// The time step is taken only when settings were returned; otherwise the field stays null.
		if (dateTimeSettingsComplexType != null) {
			explorerTimeStep = dateTimeSettingsComplexType.getCardinalTimeStep();
		}
	}

	/**
	 * Only used on the data-store path; the session descriptor of a running host environment is
	 * reused, otherwise a new one is created, a stand-alone session while clientType is null.
	 */
	private void initFewsEnvironment() throws DataStoreException {
		if (resourcesManagedByWebService) return;
		environment = FewsInstance.getEnvironment();
		if (environment != null) {
			instance.sessionSystemActivityDescriptor = environment.getSystemActivityDescriptor();
		} else {
			instance.createSystemActivityDescriptor();
		}
	}

	/**
	 * The global property defaults to "Derby" and matches by case-insensitive prefix, so
	 * "derbyNative" passes and any other format throws.
	 */
	private static void validateLocalDataStoreFormat() {
		String localDataStoreFormat = GlobalProperties.get("localDatastoreFormat", "Derby");
		if (!TextUtils.startsWithIgnoreCase(localDataStoreFormat, "Derby")) {
			throw new IllegalStateException(String.format(
					"Invalid dataStore format: '%s'. Delft-FEWS Web Services only support Derby as localDatastore.",
					localDataStoreFormat
			));
		}
	}

	/**
	 * For OC and WS clients a session row is written to the sessions table, expiring one maximum
	 * year after the database server's current time, plus an empty log snapshot row with a
	 * far-future expiry; any failure there becomes a DataStoreException. Any other client type,
	 * null included, gets a stand-alone session.
	 */
	private void createSystemActivityDescriptor() throws DataStoreException {
		if (clientType == ClientType.OC || clientType == ClientType.WS) {
			fewsSessionTable = new FewsSessionsTableOC(dataSource);
			try {
				long expiryTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
				sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.OC);
				fewsSessionTable.insertIntoFewsSessions(sessionSystemActivityDescriptor.getId(), instance.versionInfo, 3, "Delft-FEWS Web Services", expiryTime);
				ComponentLogSnapshotsTable logSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
				logSnapshotsTable.addEmptyRow(sessionSystemActivityDescriptor.getId(), DateUtils.YEAR2100); // long expiry date

			} catch (Exception e) {
				throw new DataStoreException("Error inserting FewsSessions : " + e.getMessage(), e);
			}
		} else {
			// stand alone

			sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
		}
	}

	/**
	 * When the environment names a client config file, the root config is first downloaded into
	 * the region home through a short-lived data source built from the environment and closed by
	 * try-with-resources.
	 */
	private void initConnectionInfo(String envPrefix) throws Exception {
		String clientConfigEnv = SystemUtils.getenv(envPrefix + "CLIENT_CONFIG_FILE_NAME");

		if (clientConfigEnv != null) {
			try (ExtendedDataSource rootConfigDataSource = LauncherUtils.createDataSource("Delft-FEWS Web Services", 1, Long.MIN_VALUE, envPrefix)) {
				WebserviceConfigurationUtils.downloadRootConfig(clientConfigEnv, rootConfigDataSource, new File(regionHome));
			}
		}

		try {
			// Without that variable the root file ending in "clientConfig.xml" is used; matching
			// is by suffix, so "myClientConfig.xml" qualifies too.
			clientConfigFile = getRootConfigFile(clientConfigEnv == null ? "clientConfig.xml" : clientConfigEnv);
			if (clientConfigFile == null) {
				String message = "No 'clientConfig.xml' found in FEWS RegionHome directory";
				log.error(message);
				throw new IllegalStateException(message);
			}
		} catch (Exception e) {
			String message = "Error initializing connection info";
			log.error(message);
			throw new IllegalStateException(message, e);
		}

		log.info("Initializing client config file: %s", clientConfigFile.getAbsolutePath());

		try {
			// Copy of the process environment used to resolve variables in the client config;
			// putIfAbsent lets real environment values win over these defaults.
			Map<String, String> map = new HashMap<>(SystemUtils.getenv());
			map.putIfAbsent("REGION_HOME", regionDir.getPath());
			map.putIfAbsent("FEWSDIR", regionDir.getPath());
			map.putIfAbsent("USER_HOME", System.getProperty("user.home"));
			map.putIfAbsent("USER_NAME", SystemUtils.getUserName());
			map.putIfAbsent("HOST_NAME", SystemUtils.HOST_NAME);
			map.putIfAbsent("FSS_ID", "none");
			map.putIfAbsent("FSS_INDEX_AT_HOST", "0");
			map.putIfAbsent("FSS_GROUP_ID", "none");
			map.putIfAbsent("MC_ID", "none");
			map.putIfAbsent("MC_NAME", "none");

			// read as the explorer reads it, without a schema location in the file
			try (LineReader reader = new LineReader(new FileReader(clientConfigFile), clientConfigFile.getPath())) {
				clientConfigComplexType = CastorUtils.unmarshallSkipValidation(reader, clientConfigFile.getPath(), ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(map));
			}
			// The client type is set before initDataSource because that method sizes the local
			// connection pool by it.
			initClientType(clientConfigComplexType);
			initDataSource(envPrefix, clientConfigComplexType, clientConfigFile);
		} catch (Exception e) {
			// Only the original exception's message is carried into the new exception below.
			log.error("Connection error %s", e);
			throw new IllegalStateException(String.format("Error unmarshalling client config %s: %s", clientConfigFile.getAbsolutePath(), e.getMessage()));
		}
	}

	/**
	 * Starts the archive synchronizer only when an archive is configured and no default filter is
	 * set; the update frequency is read in seconds.
	 */
	private void startSynchronizeArchiveWithRegionConfigThread() {
		if (archive == Archive.NONE) return;

		// Reloads the web-services properties and stores them in the properties field as well.
		properties = getWebServicesProperties();
		if (FilterUtils.isDefaultFilterConfigured(dataStore, properties)) return;

		String updateFrequencyArchiveSynchronizer = properties.getProperty(DacUtils.ConfigProperties.UPDATE_FREQUENCY_ARCHIVE_SYNCHRONIZER.name(), "600");
		// A value of "300" gives 300000 ms; a missing or unparsable value falls back to 600
		// seconds.
		long refreshTimeMillis = TextUtils.tryParseLong(updateFrequencyArchiveSynchronizer, 600) * 1000;
		archiveRegionConfigSynchronizerThread = new ArchiveRegionConfigSynchronizer(getDataStore(), refreshTimeMillis, httpHeadersProvider);
		archiveRegionConfigSynchronizerThread.start();

	}

	/**
	 * Installs a hook on the time series blobs that reads external data through a factory over
	 * this store; stop disposes it while the store is still open.
	 */
	private void addExternalDataIntegrationHook() {
		OpenArchiveExternalDataSourceFactory openArchiveExternalDataSourceFactory = new OpenArchiveExternalDataSourceFactory(dataStore);
		TimeSeriesBlobs.ExternalDataIntegrationHook externalDataIntegrationHook = new ExternalDataSourceHook(openArchiveExternalDataSourceFactory);
		dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(externalDataIntegrationHook);
	}

	private void startUploadLogsThread() {

		// Stand-alone clients have no session row to keep alive and no central database to upload
		// to.
		if (clientType.isStandAlone()) return;

		ThreadUtils.checkInterrupted();
		// Uploads once at start and then every 60 seconds refreshes the session row and uploads
		// again; any exception ends the loop and the thread after a warning.
		updateSessionThread = ThreadUtils.newThread(() -> {
			try {
				uploadWebServicesLogFiles();
				while (!Thread.currentThread().isInterrupted()) {
					ThreadUtils.sleep(60000L);
					fewsSessionTable.updateSession(sessionSystemActivityDescriptor.getId());
					uploadWebServicesLogFiles();
				}

			} catch (Exception e) {
				log.warn("Unable to upload log files into the database %s", e);
			}

		}, "_Update Session");

		// stop waits up to 10 seconds for this thread to end.
		updateSessionThread.start();

	}

	private void uploadWebServicesLogFiles() throws Exception
	{
		// The session's task run id, with ':' replaced by '_' for the uploader's naming, so "a:b"
		// becomes "a_b".
		String logTaskRunId = sessionSystemActivityDescriptor.getId();
		String normalizedTaskRunId = logTaskRunId.replaceAll(":", "_");
		LogFileSnapshotUploader logFileSnapshotUploader = new LogFileSnapshotUploader(dataSource, new File(regionHome), "WebServicesLog.%i.txt", "ws", normalizedTaskRunId, logTaskRunId);
		String[] webServicesLogs = new String[]{logTaskRunId};
		ComponentLogSnapshotsTable table = new ComponentLogSnapshotsTable(dataSource);
		// Requests a snapshot for this session's id only, then lets the uploader send the log
		// files if a snapshot has been requested.
		table.requestSnapshots(webServicesLogs);
		logFileSnapshotUploader.uploadWhenRequested();
	}

	private void startFlushTimeSeriesThread() {

		ThreadUtils.checkInterrupted();
		flushTimeSeriesThread = new WebserviceFlushTimeSeriesThread(dataStore);
		flushTimeSeriesThread.start();
	}

	private void startRefreshDatastoreThread() {
		refreshDatastoreThread = new WebserviceRefreshDatastoreThread(dataStore);
		refreshDatastoreThread.start();
	}

	public long getLastRefreshTime() {
		// Long.MIN_VALUE on the data-store path, where no refresh thread is started.
		if (refreshDatastoreThread == null) return Long.MIN_VALUE;
		return refreshDatastoreThread.getLastRefreshTime();
	}

	private void startCompactCacheThread() {
		webserviceCompactCacheAndRemoveDeletedThread = new WebserviceCompactCacheAndRemoveDeletedThread(dataStore, dataSource, clientType);
		webserviceCompactCacheAndRemoveDeletedThread.start();
	}

	private void initLogEntriesTableAppender() {
		// The old appender is removed first, so a rerun from updateRootConfigProperties does not
		// leave two appenders writing log entries.
		LogUtils.removeAppender(LogEntriesTableLogAppender.class);
		LogUtils.addAppender(new LogEntriesTableLogAppender(new LogEntriesTable(dataSource), null, new Log4jToLogEntryConverter()));
	}

	private void checkDbTime() {
		// An embedded database shares the process clock, so only a remote server is checked.
		if (dataSource.isEmbedded()) return;

		log.debug("Checking Database time.");

		// Local times taken before and after the query bound the moment the server time was read;
		// a server time inside that window counts as no discrepancy.
		long before = System.currentTimeMillis();
		Date databaseDate;
		try {
			databaseDate = new Date(dataSource.getCurrentServerTime());
		} catch (Exception e) {
			// A failed query only logs an error; startup continues.
			log.error("Error creating DatabaseConnection instance: %s", e);
			return;
		}
		long dbTime = databaseDate.getTime();
		long after = System.currentTimeMillis();
		long discrepancy = 0;
		if (dbTime < before) {
			discrepancy = before - dbTime;
		} else {
			if (dbTime > after) {
				discrepancy = dbTime - after;
			}
		}

		// Example: before=1000, after=1200 and server time 30000 give a discrepancy of 28800 ms,
		// at least 10000, so an error reporting 28 seconds is logged.
		long tolerance = 10000;
		if (discrepancy < tolerance) {
			return;
		}

		log.error("Starting FewsWebservice time out of synch with DB time by approx {} secs. This may result in data request and insertion problems.", (int)(discrepancy / 1000));
	}

	/**
	 * The region id is taken from the active Explorer config when it has one; otherwise it comes
	 * from the region directory name and is only logged.
	 */
	private void initRegionId() {

		log.debug("Initializing RegionId.");
		
		Config config = dataStore.getConfig();
		
		ConfigFile explorerConfigFile = config.getSystemConfigFiles().getActive(SystemConfigType.EXPLORER);
		if (explorerConfigFile != null) {
			final String regionId = DataStoreCastorUtils.getRegionIdFromExplorerConfig(explorerConfigFile);
			if (regionId != null) {
				log.info("RegionId={}", regionId);
				return;
			}
		}
		
		// For example "rhine_test" becomes "RHINE_TEST" and then "RHINE"; a name without an
		// underscore, or starting with one, is kept whole.
		String regionId = regionDir.getName().toUpperCase();
		Matcher matcher = Pattern.compile("([^_]+)_.*").matcher(regionId);
		if (matcher.matches()) {
			regionId = matcher.replaceAll("$1");
		}

		log.info("RegionId={}", regionId);
	}
	/**
	 * Used by both loaders; the archive name is the URL of the archive's search server.
	 */
	private void initArchive() {
		archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
		archiveName = archive.getElasticSearchURL();
	}

	private void initMcId() throws SQLException {
		// Read from the local side of the data source.
		mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
	}

	/**
	 * Does nothing on the data-store path. Threads are disposed first so none of them uses the
	 * store or database while those close; any exception stops the remaining steps and is logged.
	 */
	public void stop() {
		try {
			if (!resourcesManagedByWebService) return;

			log.info("Stopping WebServiceInstance.");

			ExceptionUtils.dispose(webserviceCompactCacheAndRemoveDeletedThread);
			ExceptionUtils.dispose(flushTimeSeriesThread);
			ExceptionUtils.dispose(refreshDatastoreThread);
			ExceptionUtils.dispose(archiveRegionConfigSynchronizerThread);

			ThreadUtils.stop(Timeout.start(10000), updateSessionThread);

			if (localTaskDispatcher != null) {
				localTaskDispatcher.dispose();
			}

			if (fewsSessionTable != null) {
				// Marks this session as closed in the sessions table before the data source it
				// writes through is closed.
				fewsSessionTable.closeSession(sessionSystemActivityDescriptor.getId());
			}

			// The local store's log entries are flushed and their thread ended before the store
			// closes, as the region's shutdown does.
			nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender.dispose();
			// The external data hook is disposed only while the store is still open, before
			// tryClosingDatabaseConnection clears dataStore.
			if (dataStore != null && dataStore.isOpen() && dataStore.getRuns().getTimeSeriesBlobs().getExternalDataIntegrationHook() != null) {
				dataStore.getRuns().getTimeSeriesBlobs().getExternalDataIntegrationHook().dispose();
			}
			if (dataStore != null && dataStore.isOpen()) tryClosingDatabaseConnection();
			if (dataSource != null) tryCloseDataSource();
			// The region lock is released after the databases are closed, so no other process can
			// take the region while they are still open.
			if (lockFile != null) tryDisposingLockFile();

			log.info("Shutdown TempDirFactory");
			TempDirFactory.shutdown();

			log.info("Shutdown Logs");
			// A missing appender here is logged as an error but does not stop shutdown.
			LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
			if (appender == null) {
				log.error("Invalid state. LogEntriesTableAppender is null.");
			} else {
				ExceptionUtils.close(appender::dispose);
				LogUtils.removeAppender(appender);
			}

			log.info("Successfully stopped WebServiceInstance");

		} catch (Exception e) {
			log.error("Unexpected error occurred during shutdown of WebServiceInstance: %s", e);
		}
	}

	private void tryClosingDatabaseConnection() {
		// The field is cleared before closing, so isInitialized and getDataStore report the store
		// as gone even when closing fails.
		DataStore ds = dataStore;
		dataStore = null;
		log.info("Closing database connection");
		try {
			// The local store is the region's (FewsInstance): its shutdown hook records the end time and closes it.
			ds.closeWithoutClosingDatabaseConnection();
		} catch (DataStoreException e) {
			log.error("Error closing dataStore: %s", e);
		}
	}

	private void tryDisposingLockFile() {
		log.info("Disposing dataStoreLockFile");
		try {
			lockFile.dispose();
		} catch (Exception e) {
			log.error("Error disposing lockfile: %s", e);
		}
	}

	private void tryCloseDataSource() {
		try {
			dataSource.close();
		} catch (Exception e) {
			log.warn("Error closing dataSource: %s", e);
		}
	}

	/**
	 * Creates the central data source when the client config names a database server, or when the
	 * client config file name comes from the environment; otherwise opens a local Derby store, or
	 * a data source from the hsqldb package under unit tests with no local store present.
	 */
	private void initDataSource(String prefix,
								final ClientConfigComplexType complexType,
								final File clientConfigFile) throws Exception {
		log.debug("Initializing datasource.");

		File fdbFile = new File(localDataStoreDir, "local.fdb");
		File derbyDir = new File(localDataStoreDir, "local.derby");

		ConnectionsChoice choice = complexType.getConnectionsChoice();
		// A connections choice without a database server and without the environment variable
		// falls through to the local branch.
		if (choice != null || SystemUtils.getenv(prefix + "CLIENT_CONFIG_FILE_NAME") != null) {
			DatabaseServerClientConfigComplexType databaseServer = null;
			if (choice != null)
				databaseServer = getDatabaseServer(choice);

			if (databaseServer != null || SystemUtils.getenv(prefix + "CLIENT_CONFIG_FILE_NAME") != null) {
				// A leftover local store is only reported; the connection to the central database
				// goes ahead.
				if (fdbFile.exists()) {
					log.error("Remove firebird local data store to connect to central database\n %s \n %s", fdbFile, clientConfigFile);
				}

				if (derbyDir.exists()) {
					log.error("Remove derby local data store to connect to central database\n %s \n %s", derbyDir, clientConfigFile);
				}

				UrlUserPassword urlUserPassword = null;
				if (databaseServer != null) {
					urlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(databaseServer, clientConfigFile.getName(), clientConfigFile.getPath());
				} else {
					// No database server in the client config: read the connection from the environment variables
					urlUserPassword = Objects.requireNonNull(LauncherUtils.getDatabaseUrlUserPassword(prefix, true));
				}

				// A pool of 5 connections to the central database.
				dataSource = DataSourceCastorUtils.createDataSource(
								"Delft-FEWS Web Services", 5, true, false,
								new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(), null,
								clientConfigFile.getName(), urlUserPassword, false);
				// the local store beside the central database, as the forecasting shell opens it
				if (!FewsInstance.isInitialized()) FewsInstance.init(regionDir.getPath(), null, true);
				// The region's local store is opened beside the central database, and
				// initLocalDataStore builds the data store on it.
				FewsInstance.setLocalDatabase(FewsInstance.createDataSource());
				return;
			}
		}

		// Stand-alone clients get 5 local connections, all other types 10.
		int connectionCount = clientType.isStandAlone() ? 5 : 10;

		try {
			// The local store of the region home, opened as the explorer and the forecasting shell open it (its
			// schema, the check of the last disconnect and the new start time); the data store is built on it.
			if (!FewsInstance.isInitialized()) FewsInstance.init(regionDir.getPath(), null, true);
			FewsInstance.setLocalDatabase(FewsInstance.createDataSource());
			// The unit-test data source is used only when neither local store exists yet in the
			// local data store directory.
			if (SystemUtils.isUnitTestRunning() && !derbyDir.exists() && !fdbFile.exists()) {

				dataSource = new HyperExtendedDataSource.Builder().setConnectionCount(connectionCount)
					.setCreateIfNotExist(true)
					.setTableModificationTimes(new FewsTableModificationTimes())
					.setSqlPreprocessor(new FewsSqlPreprocessor()).create();
			} else {

				dataSource = new DerbyExtendedDataSource.Builder().setDir(derbyDir).setConnectionCount(connectionCount)
										.setCreateIfNotExist(true).setTableModificationTimes(new FewsTableModificationTimes())
										.setSqlPreprocessor(new FewsSqlPreprocessor()).create();
				dataSource.execute(conn -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(conn));

			}
			if (dataSource instanceof DerbyExtendedDataSource) {
				dataSource.execute(conn -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(conn));
			}

		} catch (Exception e) {
			// Every failure opening the local database ends up here, with the original message and
			// cause kept.
			throw new IllegalStateException(String.format(
					"Error creating database connection. %s " +
							"If the exception is unclear, consider checking whether your system is running " +
							"out of disk space%n", ExceptionUtils.getMessage(e)), e);
		}
	}

	/**
	 * Builds the data store on the local database published by initDataSource, with the central
	 * data source attached, then refreshes config and runs and imports the region's rating curves.
	 */
	private void initLocalDataStore() throws Exception {
		log.debug("Initializing localDataStore.");

		File configDir = new File(regionDir, "Config");
		// The Config directory is optional; when it is missing the config cache goes to the local
		// data store directory instead.
		if (!configDir.exists())
			configDir = null;

		File obsoleteExternalColdStatesDir = new File(regionDir, "ColdStates");
		if (!obsoleteExternalColdStatesDir.exists())
			obsoleteExternalColdStatesDir = null;

		File configCacheDir = configDir == null ? localDataStoreDir : configDir;
		// On the local store, with the central database beside it, as the forecasting shell builds its data store.
		LocalIntIdManager localIntIdManager = new LocalIntIdManager(FewsInstance.getLocalDatabase());
		FewsInstance.setLocalIntIdManager(localIntIdManager);
		dataStore = new DataStore(configDir, //
									configCacheDir, //
									obsoleteExternalColdStatesDir, //
									FewsInstance.getLocalDatabase(), //
									localDataStoreDir, //
									localIntIdManager, //
									ExternalTables.NONE);
		dataStore.setCentralDataSource(dataSource);
		dataStore.getConfig().refresh(null);
		// Can block startup when a central database is used, see unzipIndexFiles.
		unzipIndexFiles();
		if(clientConfigComplexType != null) {
			// Auto-export module data sets are updated only when the client config declares at
			// least one.
			if (clientConfigComplexType.getAutoExportModuleDataSetCount() > 0) {
				log.info("Update auto export module data sets");
				AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(
						clientConfigComplexType.getAutoExportModuleDataSet(),
						dataStore.getConfig().getModuleDataSetFiles().getDefaults(),
						regionDir);
				autoExportedModuleDataSets.updateModuleDataSets();
			}
		}
		dataStore.getRuns().refresh();
		dataStore.getRegionConfigRatingCurveImport().run();
	}

	private void initPermissions() {
		new SystemConfigPermissionsProvider(dataStore.getConfig());
	}

	/**
	 * Loads an optional global.properties root file; REGION_HOME and USER_HOME are always
	 * overwritten in the defaults, while the other entries are only added when missing.
	 */
	private void initGlobalProperties() throws Exception {
		File configFile = getRootConfigFile("global.properties");

		if (configFile != null) {
			log.info("Loading global properties: {}", configFile.getAbsolutePath());
		} else {
			log.info("No global properties file available.");
		}
		try {

			Map<String, String> defaults = GlobalProperties.getDefaultGlobalProperties();
			defaults.put("REGION_HOME", regionDir.getAbsolutePath());
			defaults.put("USER_HOME", System.getProperty("user.home"));
			defaults.putIfAbsent("FEWSDIR", regionDir.getPath());
			defaults.putIfAbsent("USER_NAME", SystemUtils.getUserName());
			defaults.putIfAbsent("HOST_NAME", SystemUtils.HOST_NAME);
			defaults.putIfAbsent("FSS_ID", "none");
			defaults.putIfAbsent("FSS_INDEX_AT_HOST", "0");
			defaults.putIfAbsent("FSS_GROUP_ID", "none");
			defaults.putIfAbsent("MC_ID", "none");
			defaults.putIfAbsent("MC_NAME", "none");

			// The environment prefix is set before init, so the properties are initialised with
			// this instance's prefix.
			GlobalProperties.setEnvPrefix(envPrefix);
			GlobalProperties.init(configFile, defaults);

			MessageResourceBundle.initLocale(false);
		} catch (Exception e) {
			// Any failure becomes an InstantiationException whose message starts with the region
			// home.
			throw new InstantiationException(
				String.format("%s: Could not initialize global variables: %s", regionHome, e.getMessage()));
		}
	}

	private void initLocalDataStoreDir() throws IOException {
		localDataStoreDir = new File(regionDir, "localDataStore");
		log.debug("Initializing datastore dir: {}", localDataStoreDir.getAbsolutePath());
		// Creates the directory when missing, so initDataSource can place the local Derby store in
		// it.
		FileUtils.ensureDirExists(localDataStoreDir);
	}

	private void unzipIndexFiles() throws Exception{
		// Only a central database has index file snapshots to unzip.
		if (dataSource.isEmbedded()) return;

		IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();
		if (indexFilesSnapshots.validateUnzippedSnapshot()) return;

		boolean developmentBuild = versionInfo != null && versionInfo.contains("type: development");
		// Snapshots may be up to 2 days old, or 10 on development builds, detected by "type:
		// development" in the version info; with 2 days minTime is now minus 172800000 ms.
		int days = (developmentBuild ? 10 : 2);
		long minTime = System.currentTimeMillis() - (days * 86400000L);

		// Polls once a second with no upper bound until a compatible snapshot newer than that
		// fixed minTime exists, logging only on the first pass.
		for (int i = 0; indexFilesSnapshots.getCompatibleSnapshotCreationTime() < minTime; i++) {
			if (i == 0) log.info("No index files available. All FSS are down. Waiting for any FSS to become alive");
			Thread.sleep(1000);
		}

		indexFilesSnapshots.unzipSnapshot();
	}

	/**
	 * Searches only the region directory itself, skipping directories and names starting with
	 * "copy of"; the suffix match ignores case, returns null when nothing matches and throws when,
	 * for example, both "clientConfig.xml" and "oldclientConfig.xml" exist.
	 */
	private File getRootConfigFile(String postFix) throws Exception {
		FileFilter fileFilter = f -> {
			if (f.isDirectory())
				return false;
			String fileName = f.getName();
			return !fileName.startsWith("copy of") && TextUtils.endsWithIgnoreCase(fileName, postFix);
		};
		File[] files = regionDir.listFiles(fileFilter);
		if (files == null || files.length == 0)
			return null;
		if (files.length > 1) {
			throw ConfigFile.NONE.error("Only one root config file allowed with the name  *%s%n%s", postFix, TextUtils.join(files, '\n'));
		}

		return files[0];
	}

	/**
	 * A missing config or a configured local data store format means stand-alone, a database
	 * server means OC, otherwise the configured client type name decides and an unknown name
	 * throws.
	 */
	private void initClientType(ClientConfigComplexType clientComplexType) {
		if (clientComplexType == null) {
			clientType = ClientType.SA;

		} else {
			ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
			if (clientComplexType.getLocalDataStoreFormat() != null) {
				clientType = ClientType.SA;

			} else if (getDatabaseServer(connectionsChoice) != null) {
				clientType = ClientType.OC;

			} else {
				String clientTypeName = clientComplexType.getClientType().toString();
				clientType = ClientType.getByName(clientTypeName);
				if (clientType == null) {
					throw new IllegalStateException("Unknown client type " + clientTypeName);
				}
			}
		}

		// A stand-alone web service reads its config from files, so the Config folder in the
		// region home must exist.
		if (clientType.isStandAlone()) {
			File configFolder = new File(regionDir, "Config");
			if (!configFolder.exists()) {
				String errorMessage = String.format("Cannot initialize standalone webservice. Config folder expected in region home folder: %s", configFolder.getAbsolutePath());
				log.error(errorMessage);
				throw new IllegalStateException(errorMessage);
			}
		}
	}

	/**
	 * Prefers the server group placed directly in the choice and falls back to the first
	 * connection's group; null when there is neither.
	 */
	private static DatabaseServerClientConfigComplexType getDatabaseServer(ConnectionsChoice choice) {
		if (choice != null && choice.getServerConnectionGroup() != null) {
			return choice.getServerConnectionGroup().getDatabaseServer();
		}
		if (choice != null && choice.getConnectionCount() > 0) {
			return choice.getConnection(0).getServerConnectionGroup().getDatabaseServer();
		}
		return null;
	}

	public boolean createFewsConfigFromArchive() {
		return dataStore.getConfig().getSystemConfig().getArchives().getArchive().isCreateFewsConfigFromArchive();
	}

	public Permissions getPermissions(HttpServletRequest request, String defaultUser) {
		// A null request is rejected here rather than being passed to the principal lookup.
		if (request == null) throw new IllegalArgumentException("request == null");
		return getPermissions((Object) request, defaultUser);
	}

	/**
	 * The user is the authenticated principal's name, replaced by defaultUser whenever that is not
	 * null; group permissions are then added from the user groups, reloaded first if their config
	 * changed.
	 */
	public Permissions getPermissions(Object context, String defaultUser) {
		Principal userPrincipal = WebservicePermissionsUtils.getUserPrincipal(context);

		String user = null;
		if (userPrincipal != null) {
			user = userPrincipal.getName();
		}
		if (defaultUser != null) user = defaultUser;

		Permissions permissions = Permissions.getPermissionsForUser(user);
		// create permissions for externally authenticated user or default user (method argument) 
		loadUserGroups();
		// The for-each reads the volatile map once, so a concurrent reload does not change the
		// groups during this loop.
		for (UserGroup userGroup : userGroups.values()) {
			WebservicePermissionsUtils.addPermissionsForUsers(user, permissions, userGroup);
			WebservicePermissionsUtils.addPermissionsForSystemUsers(context, user, permissions, userGroup);
		}

		return permissions;
	}

	/**
	 * Synchronized so only one thread rebuilds at a time; nothing is rebuilt while both active
	 * config files are the same objects as last time.
	 */
	private synchronized void loadUserGroups() {
		ConfigFile groupConfigFile = getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.USER_GROUPS);
		ConfigFile permissionConfigFile = getDataStore().getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.PERMISSIONS);

		if (userGroupsConfigFile != groupConfigFile || permissionsConfigFile != permissionConfigFile) {
			// The references are updated before parsing, so after a failure the empty map stays in
			// place until one of the files changes again.
			userGroupsConfigFile = groupConfigFile;
			permissionsConfigFile = permissionConfigFile;

			Map<String, UserGroup> groups;
			try {
				groups = WebserviceUserGroupsUtils.createUserGroups(userGroupsConfigFile);
			} catch (IOException e) {
				log.error("Error creating user groups: %s", e);
				userGroups = new HashMap<>();
				return;
			}

			PermissionsComplexType castorAuthorisation;
			try {
				castorAuthorisation = permissionConfigFile.unmarshal(PermissionsComplexType.class);
			} catch (DataStoreException e) {
				log.error("Error unmarshalling user permissions: %s", e);
				userGroups = new HashMap<>();
				return;
			}
			// Each permission id is added to every group it names; ids of groups missing from the
			// user-groups config are logged and skipped.
			int n = castorAuthorisation.getPermissionCount();
			for (int i = 0; i < n; i++) {
				PermissionComplexType permission = castorAuthorisation.getPermission(i);
				for (UserGroupId userGroupId : permission.getUserGroup()) {
					UserGroup userGroup = groups.get(userGroupId.getId());
					if (userGroup == null) {
						log.error("UserGroup id {}, configured in Permissions.xml does not exist!", userGroupId.getId());
					} else {
						userGroup.addPermission(permission.getId());
					}
				}
			}
			userGroups = groups;
		}
	}

	public SystemActivityDescriptor getSessionSystemActivityDescriptor() {
		return sessionSystemActivityDescriptor;
	}

	/**
	 * OC and WS clients get a remote dispatcher unless runLocallyAndPromote is set; both kinds are
	 * created on first use and reused afterwards.
	 */
	public TaskDispatcher getTaskDispatcher(boolean runLocallyAndPromote) {
		if ((clientType == ClientType.OC || clientType == ClientType.WS) && !runLocallyAndPromote) {
			if (remoteTaskDispatcher != null) {
				return remoteTaskDispatcher;
			}
			// the tasks go through an OC session, created as the explorer creates its session
			try {
				// Created over a new OC session; any failure becomes an IllegalStateException.
				remoteTaskDispatcher = new RemoteTaskDispatcher(SessionManager.getInstance().createOCSession(), dataStore);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return remoteTaskDispatcher;
		}

		if (localTaskDispatcher != null) return localTaskDispatcher;

		// The local dispatcher runs tasks under this instance's session descriptor.
		localTaskDispatcher = new LocalTaskDispatcher(dataStore, FewsInstance.getClientConfigFile());
		localTaskDispatcher.setSessionSystemActivityDescriptor(sessionSystemActivityDescriptor);
		return localTaskDispatcher;
	}

	/**
	 * Uses the store passed in, not the field; the view is built at the current time under the
	 * session descriptor, and the id map and unit conversion ids come from the given properties,
	 * null when absent.
	 */
	public TimeSeriesImportContentHandler getImportContentHandler(DataStore dataStore,
																  TimeSeriesSets sets,
																  boolean convertDatum,
																  Properties properties,
																  TimeZone timeZone) throws DataStoreException {
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(sessionSystemActivityDescriptor, dataStore.getConfig().unmarshalRegionConfig(), System.currentTimeMillis());
		String importIdMapId = properties.getProperty(DacUtils.ConfigProperties.IMPORT_IDMAP_ID.toString(), null);
		IdMap importIdMap = DacUtils.getIdMap(dataStore, importIdMapId);
		String importUnitConversionId = properties.getProperty(DacUtils.ConfigProperties.IMPORT_UNITCONVERSION_ID.toString(), null);
		UnitConversions unitConversions = DacUtils.getUnitConversions(dataStore, importUnitConversionId);

		TimeSeriesImportContentHandler timeSeriesImportContentHandler = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		// A view period of NEVER keeps imported values from being cut to the sets' view periods.
		TimeSeriesSets viewSets = sets.createWithViewPeriod(RelativePeriod.NEVER); // remove the view period from the sets
		timeSeriesImportContentHandler.setTimeSeriesSets(viewSets);
		timeSeriesImportContentHandler.setConvertDatum(convertDatum);
		// no IMPORT_IDMAP_ID: one to one over the region (as a task run's id map without id); the handler takes no null map
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		timeSeriesImportContentHandler.setIdMap(importIdMap != null ? importIdMap : new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers()));
		timeSeriesImportContentHandler.setUnitConversions(unitConversions);
		timeSeriesImportContentHandler.setDefaultTimeZone(timeZone);
		timeSeriesImportContentHandler.setLogWarningsForUnmappableLocations(true);
		timeSeriesImportContentHandler.setLogWarningsForUnmappableTimeSeries(true);
		timeSeriesImportContentHandler.setLogInfoForSuccessfullyImportedTimeSeries(true);
		return timeSeriesImportContentHandler;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
	}

	public void setRegionHome(String regionHome) {
		this.regionHome = regionHome;
	}

	public String getRegionHome() {
		return regionHome;
	}

	/**
	 * Also clears the singleton on the data-store path, where stop does nothing, so a new load is
	 * allowed.
	 */
	public static void disposeInstance() {
		if (instance == null) return;
		instance.stop();
		instance = null;
	}

	public String getMcId() {
		return mcId;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public long getLastScanTime() {
		return lastScanTime;
	}

	public boolean isClientConfigInitialized() {
		// True once the web-services config has been loaded at least once.
		return configCheckTime != Long.MIN_VALUE;
	}

	public WebServicesComplexType getWebServicesConfiguration() {
		return webServicesComplexType;
	}

	/**
	 * Finds the web-services config among the default PiServiceConfigFiles; a missing custom file
	 * throws, and a missing default file throws only when a file of that name sits in the legacy
	 * PiClientConfigFiles folder.
	 */
	public Properties getWebServicesProperties() {
		try (ThreadDecoration td = ThreadUtils.registerThread()) {
			ConfigFile webServicesConfigFile = dataStore.getConfig()
					.getPiServiceConfigFiles().getDefaults().get(WebserviceConfigurationUtils.getPlainWebServicesConfigFileName(webServicesSystemConfig));

			// check if something has been configured that cannot be found in the PiServiceConfigFiles folder.
			if (customWebServicesConfigConfigured && webServicesConfigFile == null) {
				throw new IllegalStateException(String.format("Configured webServices configuration file %s could not be found in the PiServiceConfigFiles folder of the Delft-FEWS configuration",
						webServicesSystemConfig));
			}
			if (webServicesConfigFile == null) {
				// Legacy check for a webServices configuration file placed in the PiClientConfigFiles folder.
				ConfigFileSelection<PiClientDescriptor> piClientDescriptorConfigFileSelection = dataStore.getConfig().getPiClientConfigFiles().getDefaults();
				for (int i = 0; i < piClientDescriptorConfigFileSelection.size(); i++) {
					if (piClientDescriptorConfigFileSelection.get(i).getName().equals(webServicesSystemConfig)) {
						// found migration issue
						throw new IllegalStateException(String.format("Config.Error: webServices configuration file %s found in PiCLientConfigFiles folder. Has to be in the PiServiceConfigFiles folder of the Delft-FEWS configuration",
								webServicesSystemConfig));
					}
				}
			}

			// May store null when no file was found; the properties then come from the last load
			// or stay empty.
			webServicesConfig = webServicesConfigFile;

			return getWebServiceSystemConfigFileProperties();
		}
	}

	/**
	 * Reloads only when the config changed since configCheckTime; the first call always compares
	 * against Long.MIN_VALUE. Errors reading the config become an IllegalStateException.
	 */
	public Properties getWebServiceSystemConfigFileProperties() {
		try {
			try (ThreadDecoration td = ThreadUtils.registerThread()) {
				if (DacUtils.isWebServiceSysteConfigUpdated(dataStore, WebserviceConfigurationUtils.getPlainWebServicesConfigFileName(webServicesSystemConfig), configCheckTime)) {
					log.info("Successfully loaded webServices configuration file %s", webServicesSystemConfig);
					// The check time is set before the file is fetched, so a missing file still
					// counts as checked and the previous properties are returned.
					configCheckTime = System.currentTimeMillis();

					if (webServicesSystemConfig != null) {
						ConfigFile configFile = dataStore.getConfig()
								.getPiServiceConfigFiles().getDefaults().get(WebserviceConfigurationUtils.getPlainWebServicesConfigFileName(webServicesSystemConfig));
						if (configFile == null) return ObjectUtils.unsafe(properties);
						webServicesConfig = configFile;
						webServicesComplexType = configFile.unmarshal(WebServicesComplexType.class);
						properties = WebServicesSystemConfigUtils.loadWebServicesSystemConfigFile(webServicesComplexType, configFile);
						configCheckTime = System.currentTimeMillis();
					}
				}
			}
		} catch (DataStoreException dataStoreException) {
			throw new IllegalStateException("Failed to read webServices configuration", dataStoreException);
		}

		return ObjectUtils.unsafe(properties);
	}

	public String getClientConfigFileId() {
		return clientConfigFileId;
	}

	public void setClientConfigFileId(String clientConfigFileId) {
		this.clientConfigFileId = clientConfigFileId;
	}

	public Archive getArchive() {
		return archive;
	}

	public PiVersionData getVersionData() {
		return versionData;
	}

	public String getOpenApiSpecification(String name) {
		return openApiSpecificationMap.get(name);
	}

	public TimeStepComplexType getExplorerTimeStep() {
		return explorerTimeStep;
	}

	public FewsEnvironment getEnvironment() {
		return environment;
	}

	public ConfigFile getWebServicesConfig() {
		return webServicesConfig;
	}

	public boolean isResourcesManagedByWebService() {
		return resourcesManagedByWebService;
	}

	/**
	 * When the root property files were updated, global properties are refreshed and the store,
	 * log appender and data source are closed and rebuilt in the same order as init; the region
	 * lock and the FewsInstance settings are kept.
	 */
	private void updateRootConfigProperties() throws Exception {
		boolean updated = WebserviceConfigurationUtils.updatePropertyFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(), regionDir);
		if (updated) {
			GlobalProperties.refresh();
			dataStore.close();
			ExceptionUtils.close(LogUtils.getAppender(LogEntriesTableLogAppender.class)::dispose);
			LogUtils.removeAppender(LogEntriesTableLogAppender.class);
			dataSource.close();
			initConnectionInfo(envPrefix);
			initLogEntriesTableAppender();
			initLocalDataStore();
		}
	}
}
