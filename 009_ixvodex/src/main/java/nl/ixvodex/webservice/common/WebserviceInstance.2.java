package nl.ixvodex.webservice.common;

import jakarta.servlet.ServletContext;
import java.text.ParseException;
import java.util.Objects;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.util.LauncherUtils;
import nl.ixvodex.fews.system.ClientConfigUtils;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.data.AutoExportedModuleDataSets;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalDataSourceFactory;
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
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.webservice.archive.ArchiveRegionConfigSynchronizer;
import nl.ixvodex.webservice.common.utils.WebserviceRequestUtils;
import org.apache.logging.log4j.spi.LoggerContext;

public final class WebserviceInstance {

	private ArchiveRegionConfigSynchronizer archiveRegionConfigSynchronizerThread = null;

	private static void initLogFilter() {
		LoggerContext loggerContextWrapper = LogManager.getContext(false);
		org.apache.logging.log4j.core.LoggerContext loggerContext =
		(org.apache.logging.log4j.core.LoggerContext)loggerContextWrapper.getExternalContext();

		FalseWarningLogsFilter.addFilterToAllLoggers(loggerContext.getConfiguration());
	}

	public static WebserviceInstance loadInstance(DataStore dataStore) throws Exception {
		...
		instance.initExplorerTimeStep();
		initLogFilter();
		...
	}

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

		String customWebServicesSystemConfig = SystemUtils.getenv(envPrefix + "WEB_SERVICES_CONFIG_FILE_NAME");
		if(customWebServicesSystemConfig == null) customWebServicesSystemConfig = context.getInitParameter("WEB_SERVICES_CONFIG_FILE_NAME");
		if (customWebServicesSystemConfig != null) {
			instance.webServicesSystemConfig = customWebServicesSystemConfig;
			instance.customWebServicesConfigConfigured = true;
			log.info("Using configured web services configuration file %s", instance.webServicesSystemConfig);
		}

		// Lookup order: environment, then context init parameter, then a system property.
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

		// Naming both a web services config file and a client config file makes startup fail.
		if (customWebServicesSystemConfig != null && customClientConfigFileId != null) {
			throw new IllegalStateException("The Delft-FEWS WebServices cannot have both a FewsPiService.properties and a WebServices Configuration file. The FewsPiService.properties file will be ignored.");
		}
		if (customWebServicesSystemConfig == null && customClientConfigFileId != null) {
			log.warn("Config.warn: Migrate the PiClientConfigFiles/FewsPiService.properties to the PiServiceConfigFiles/WebServices.xml Configuration.");
		}

		// Logging is set up before the memory check, so its error reaches the region log file.
		initLogging(new File(regionHome));
		FewsUtils.excludeLoggingForCertainThirdPartyClasses();
		
		// Example: -Xmx1024m gives about 1024 MB and passes; below 1000 MB fails unless the
		// unit-test property is "true".
		long maxJvmMemorySizeMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		if (maxJvmMemorySizeMb < 1000 && !"true".equals(System.getProperty("fews.web.services.unit.test", "false"))) {
			log.error("The Delft-FEWS WebServices cannot startup because the available memory should be at least 1GByte. It is currently set to %s MB. Configure tomcat with a setting of at least 1 GByte. Use the -Xmx jvm parameter to increase the available memory. For example: -Xmx1024m ", maxJvmMemorySizeMb);
			throw new IllegalStateException("The Delft-FEWS WebServices cannot startup because the available memory should be at least 1GByte. It is currently set to " + maxJvmMemorySizeMb + "MB. Configure tomcat with a setting of at least 1 GByte. Use the -Xmx jvm parameter to increase the available memory. For example: -Xmx1024m ");
		}
        log.info("Start Web Service");

		instance.regionHome = regionHome;
		instance.versionInfo = WebserviceRequestUtils.getVersionInfo(context);
		// Set application info on the formatting logger.
		FastLayout.setApplicationInfo(() -> instance.versionInfo);
		instance.httpHeadersProvider = new DefaultHttpHeadersProvider();
		instance.init();
		UserSettings.initEmpty();
		initLogFilter();
		return instance;
	}

	private void init() throws Exception {
		// Preload these classes before the worker threads are started.
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
		SystemUtils.load(JrcPoint.class);
		SystemUtils.load(KnmiRadarPoint.class);
		IconUtils.setSvgIconReader((inputStream, name) -> ExceptionUtils.uncheck(() -> new SvgIcon(inputStream, name)));

		if (regionHome == null) throw new IllegalStateException("Region Home directory not set!");
		// This is a string comparison, done character by character and not numerically. For
		// example, "17.0.2" passes because '7' sorts after '.'.
		final String requiredJavaVersion = "1.17.0_01";
		if (SystemUtils.JAVA_VERSION.compareTo(requiredJavaVersion) < 0) {
			String logMessage = "jre " + SystemUtils.JAVA_VERSION + " is not supported, at least " + requiredJavaVersion + " is required";
			log.error(logMessage);
			throw new InstantiationException(logMessage);
		}
		// $USER_HOME$ is replaced first, then each %NAME% tag from the environment. An undefined
		// variable makes the translator throw a ParseException.
		regionHome = TextUtils.replaceAll(regionHome, "$USER_HOME$", System.getProperty("user.home"));
		
		Translator envTranslator = text -> {
			String res = SystemUtils.getenv(text);
			if (res == null) throw new ParseException("Can not find environment variable " + text, 0);
			return res;
		};
		regionHome = TextUtils.replaceTags(regionHome, '%', '%', envTranslator);
		regionDir = new File(regionHome);
		if (!regionDir.exists() || !regionDir.isDirectory()) {
			String logMessage = "Region dir not found " + regionDir;
			log.error(logMessage);
			// This is an Error, not an Exception, so catch (Exception) blocks do not catch it.
			throw new InstantiationError(logMessage);
		}
		regionDir = regionDir.getCanonicalFile();

		FewsInstance.setRegionDir(regionDir);

		// create running lock file
		File runningFile = new File(regionDir, "running");
		try {
			lockFile = new LockFile(runningFile);
		} catch (IOException e) {
			String logMessage = regionDir + " is in use by other FEWS instance\n" + e.getMessage();
			log.error(logMessage);
			throw new InstantiationException(logMessage);
		}

		// The order is required. The local store dir must exist before the Derby dir inside it is
		// opened. initConnectionInfo sets clientConfigFile, clientType and dataSource, which the
		// appender, RootConfig and the data store all use. Global properties must be loaded before
		// the store format is validated.
		initLocalDataStoreDir();
		FewsSqlUtils.initJdbc();
		initConnectionInfo(envPrefix);
		initLogEntriesTableAppender();

		RootConfig rootConfig = new RootConfig(dataSource, regionDir, clientConfigFile.getName(), null, false);
		rootConfig.updateRootConfig();

		initGlobalProperties();
		validateLocalDataStoreFormat();
		initLocalDataStore();
		updateRootConfigProperties();
		addExternalDataIntegrationHook();

		// The session descriptor must exist before the threads below start; the upload thread
		// writes to the session row through it.
		initRegionId();
		checkDbTime();
		createSystemActivityDescriptor();
		initPermissions();
		initMcId();
		initArchive();

		startCompactCacheThread();
		startRefreshDatastoreThread();
		startFlushTimeSeriesThread();

		startUploadLogsThread();

		startSynchronizeArchiveWithRegionConfigThread();
		log.debug("Debug: Finished initialization.");
	}

	private void createSystemActivityDescriptor() throws DataStoreException {
		// OC and WS clients register a service session row in the shared database. Its expiry is
		// taken from the database server clock, one year ahead. Any other client type gets a
		// stand-alone session and no session table, so stop() skips closeSession.
		if (clientType == ClientType.OC || clientType == ClientType.WS) {
			fewsSessionTable = new FewsSessionsTableOC(dataSource);
			try {
				long expiryTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
				sessionSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addServiceSession(expiryTime);
				fewsSessionTable.insertIntoFewsSessions(sessionSystemActivityDescriptor.getId(), instance.versionInfo, 3, "Delft-FEWS Web Services", expiryTime);
				ComponentLogSnapshotsTable logSnapshotsTable = new ComponentLogSnapshotsTable(dataSource);
				logSnapshotsTable.addEmptyRow(sessionSystemActivityDescriptor.getId(), DateUtils.YEAR2100); // long expiry date

			} catch (Exception e) {
				throw new DataStoreException("Error inserting FewsSessions : " + e.getMessage(), e);
			}
		} else {
			...
		}
	}

	private void initConnectionInfo(String envPrefix) throws Exception {
		WebserviceConfigurationUtils.validateEnvVariables(envPrefix);

		// When set, the root config is first downloaded into region home through a
		// single-connection data source, which is closed right after. That name is then looked up
		// instead of clientConfig.xml.
		String clientConfigEnv = SystemUtils.getenv(envPrefix + "CLIENT_CONFIG_FILE_NAME");

		if (clientConfigEnv != null) {
			try (ExtendedDataSource rootConfigDataSource = LauncherUtils.createDataSource("Delft-FEWS Web Services", 1, Long.MIN_VALUE, envPrefix)) {
				WebserviceConfigurationUtils.downloadRootConfig(clientConfigEnv, rootConfigDataSource, new File(regionHome));
			}
		}

		// Any failure here, including a missing file, surfaces as "Error initializing connection
		// info" with the cause attached.
		try {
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
			// Real environment variables win. The defaults only fill placeholders the client
			// config may reference, so the file still resolves outside an FSS setup.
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

			clientConfigComplexType = CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(map));
			initClientType(clientConfigComplexType);
			initDataSource(envPrefix, clientConfigComplexType, clientConfigFile);
		} catch (Exception e) {
			log.error("Connection error %s", e);
			throw new IllegalStateException(String.format("Error unmarshalling client config %s: %s", clientConfigFile.getAbsolutePath(), e.getMessage()));
		}
	}

	private void startSynchronizeArchiveWithRegionConfigThread() {
		// Without an archive, or with a default filter configured, no synchronizer thread runs.
		if (archive == Archive.NONE) return;

		properties = getWebServicesProperties();
		if (FilterUtils.isDefaultFilterConfigured(dataStore, properties)) return;

		// The frequency is in seconds; it defaults to 600, and unparsable text also gives 600.
		// Example: "600" gives 600,000 ms, i.e. 10 minutes.
		String updateFrequencyArchiveSynchronizer = properties.getProperty(DacUtils.ConfigProperties.UPDATE_FREQUENCY_ARCHIVE_SYNCHRONIZER.name(), "600");
		long refreshTimeMillis = TextUtils.tryParseLong(updateFrequencyArchiveSynchronizer, 600) * 1000;
		archiveRegionConfigSynchronizerThread = new ArchiveRegionConfigSynchronizer(getDataStore(), refreshTimeMillis, httpHeadersProvider);
		archiveRegionConfigSynchronizerThread.start();

	}

	private void addExternalDataIntegrationHook() {
		OpenArchiveExternalDataSourceFactory openArchiveExternalDataSourceFactory = new OpenArchiveExternalDataSourceFactory(
				dataStore, dataStore.getConfig().unmarshalRegionConfig(), true, httpHeadersProvider);
		TimeSeriesBlobs.ExternalDataIntegrationHook externalDataIntegrationHook = new ExternalDataSourceHook(openArchiveExternalDataSourceFactory);
		dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(externalDataIntegrationHook);
	}

	public void stop() {
		...
			ExceptionUtils.dispose(archiveRegionConfigSynchronizerThread);
		...
	}

	private void initDataSource(String prefix,
								final ClientConfigComplexType complexType,
								final File clientConfigFile) throws Exception {
		log.debug("Initializing datasource.");

		File fdbFile = new File(localDataStoreDir, "local.fdb");
		File derbyDir = new File(localDataStoreDir, "local.derby");

		ConnectionsChoice choice = complexType.getConnectionsChoice();
		// A central database is used when the client config names a database server, or when the
		// environment supplies a client config file name. Existing local Firebird or Derby stores
		// are only reported; they are not removed or used.
		if (choice != null || SystemUtils.getenv(prefix + "CLIENT_CONFIG_FILE_NAME") != null) {
			DatabaseServerClientConfigComplexType databaseServer = null;
			if (choice != null)
				databaseServer = getDatabaseServer(choice);

			if (databaseServer != null || SystemUtils.getenv(prefix + "CLIENT_CONFIG_FILE_NAME") != null) {
				if (fdbFile.exists()) {
					log.error("Remove firebird local data store to connect to central database\n %s \n %s", fdbFile, clientConfigFile);
				}

				if (derbyDir.exists()) {
					log.error("Remove derby local data store to connect to central database\n %s \n %s", derbyDir, clientConfigFile);
				}

				UrlUserPassword urlUserPassword = null;
				if (databaseServer != null) {
					urlUserPassword = DataSourceCastorUtils.getDatabaseUrlUserPassword(databaseServer, clientConfigFile.getName(), FileUtils.toConfigFile(clientConfigFile));
				} else {
					// No database server in the client config: read the connection from the environment variables
					urlUserPassword = Objects.requireNonNull(LauncherUtils.getDatabaseUrlUserPassword(prefix, true));
				}

				dataSource = DataSourceCastorUtils.createDataSource(
								"Delft-FEWS Web Services", SystemUtils.getUserDisplayName(), SystemUtils.HOST_NAME, 5, true, false, false,
								new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), null,
								FileUtils.toConfigFile(clientConfigFile), urlUserPassword, false);
				return;
			}
		}

		// Stand-alone clients get 5 pooled connections, others 10.
		int connectionCount = clientType.isStandAlone() ? 5 : 10;

		try {
			// HSQLDB is used only under unit tests when no local store exists yet. Otherwise a
			// Derby store under local.derby is opened, and created if missing.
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
			FewsInstance.updateDatabaseSchema(dataSource, true);

			if (dataSource instanceof DerbyExtendedDataSource) {
				dataSource.execute(conn -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction(conn));
			}
			// Checks how the previous run disconnected before recording the new start time; stop()
			// records the matching end time for embedded databases.
			FewsInstance.checkDatabaseDisconnectedLastTimeGracefully(dataSource);
			FewsSqlUtils.updateLastDatabaseConnectionStartTime(dataSource);

		} catch (Exception e) {
			throw new IllegalStateException(String.format(
					"Error creating database connection. %s " +
							"If the exception is unclear, consider checking whether your system is running " +
							"out of disk space%n", ExceptionUtils.getMessage(e)), e);
		}
	}

	private void initLocalDataStore() throws Exception {
		log.debug("Initializing localDataStore.");

		File configDir = new File(regionDir, "Config");
		if (!configDir.exists())
			configDir = null;

		File obsoleteExternalColdStatesDir = new File(regionDir, "ColdStates");
		if (!obsoleteExternalColdStatesDir.exists())
			obsoleteExternalColdStatesDir = null;

		// Without a Config dir, the config cache is kept in the local data store dir.
		File configCacheDir = configDir == null ? localDataStoreDir : configDir;
		// Without a client config the time series cache is 512 MiB (536,870,912 bytes).
		long cacheSize = clientConfigComplexType == null
			? 512L * 1024 * 1024
			: ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfigComplexType);
		dataStore = new DataStore(configDir, //
									configCacheDir, //
									obsoleteExternalColdStatesDir, //
									null, //
									dataSource, //
									ExternalTables.NONE, //
									localDataStoreDir, //
									cacheSize, //
									null);
		// Config must be refreshed before index files, auto-export module data sets and region
		// config imports read it. Runs are refreshed only after the module data sets are updated.
		dataStore.getConfig().refresh(null);
		unzipIndexFiles();
		if(clientConfigComplexType != null) {
			if (clientConfigComplexType.getAutoExportModuleDataSetCount() > 0) {
				log.info("Update auto export module data sets");
				AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(
						clientConfigComplexType.getAutoExportModuleDataSet(),
						dataStore.getConfig().getModuleDataSetFiles().getDefaults(),
						regionDir,
						FileUtils.toConfigFile(clientConfigFile));
				autoExportedModuleDataSets.updateModuleDataSets();
			}
		}
		dataStore.getRuns().refresh();
		RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		dataStore.getRegionConfigRatingCurveImport().run();
		dataStore.getRegionConfigLookupTablesImport().run(regionConfig);
		dataStore.getRegionConfigHistoricalEventImport().run(regionConfig);
		dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, false);
	}

	public TaskDispatcher getTaskDispatcher(boolean runLocallyAndPromote) {
		if ((clientType == ClientType.OC || clientType == ClientType.WS) && !runLocallyAndPromote) {
			...
			remoteTaskDispatcher = new RemoteTaskDispatcher(dataStore);
			remoteTaskDispatcher.setSessionSystemActivityDescriptor(sessionSystemActivityDescriptor);
			return remoteTaskDispatcher;
		}
		...
	}

	/**
	 * If the property files changed, every resource built from them is rebuilt in dependency
	 * order. The log appender holding the old data source is removed before that source is closed,
	 * and added again after reconnecting.
	 */
	private void updateRootConfigProperties() throws Exception {
		boolean updated = WebserviceConfigurationUtils.updatePropertyFiles(dataStore.getConfig().getRootConfigFiles().getDefaults(), regionDir);
		if (updated) {
			GlobalProperties.refresh();
			dataStore.close();
			LogUtils.removeAppender(LogEntriesTableLogAppender.class);
			dataSource.close();
			initConnectionInfo(envPrefix);
			initLogEntriesTableAppender();
			initLocalDataStore();
		}
	}
}
