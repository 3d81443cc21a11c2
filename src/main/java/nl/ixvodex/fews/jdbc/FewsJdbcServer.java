/*
 * Runs a standalone server that exposes the instance's data store over JDBC through VJdbc's RMI
 * connection server. main initialises the instance and logging, fixes the time zone, reads the
 * port and calls init. init opens the local database, logs an OC session in to the first master
 * controller when one is configured, sets up synchronisation, builds and publishes the data store,
 * and starts a once-a-day maintenance thread. run then starts synchronisation and serves two
 * connection ids, trying successive ports of the range, while each synchronisation that received
 * data triggers purges, expiry updates and a store refresh, and a shutdown hook stops
 * synchronisation and closes the session.
 */
package nl.ixvodex.fews.jdbc;

import de.simplicit.vjdbc.server.config.ConnectionConfiguration;
import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;
import de.simplicit.vjdbc.server.rmi.ConnectionServer;

import java.io.File;
import java.net.InetAddress;
import java.rmi.server.ExportException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.UpdatedExpiryTimes;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.rolling.PendingUpdateExpiryTimesTable;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.rolling.RollingBarrelException;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class FewsJdbcServer implements SynchListener {
    /**
     * Set by both constructors before anything else runs, since every method logs through it.
     */
    private Logger log = null;

    private ExtendedDataSource dataSource;

    private OCSession session = null;

    private SynchManager synchManager;

    private DataStore dataStore;

    private LocalIntIdManager localIntIdManager;

    private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;

    private String userId;

    /**
     * When the daily maintenance last finished; 0 lets the first check inside the run hour
     * succeed.
     */
    private long lastRunTime = 0;
    /**
     * 23 hours in milliseconds (23 × 3,600,000). Because it is under a day, a run late in one
     * day's window still allows the next day's run. Because it is over an hour, the one-hour
     * window yields at most one run.
     */
    private final static long INTERVAL = 82800000;

    /**
     * Created with the server but started only at the end of init. It polls every 10 seconds and,
     * whenever isRunRequired allows, runs the rolling barrel, then cache-file compaction, then
     * database compaction. An interrupt during the sleep ends the loop.
     */
    private Thread thread = new Thread("rolling barrel") {
        @Override
        public void run() {
        	while(true) {
                try {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e) {
                    return;
                }

                if (!isRunRequired())
                    continue;

                long currentTime = System.currentTimeMillis();
                runRollingBarrel(currentTime);

                compactCompactCacheFiles();

                compactLocalDatabase();
            }
        }
    };

    /**
     * Uses the default time zone, which main sets to GMT, so the window is 02:00 to 02:59 GMT
     * there. Example: with lastRunTime 0, a check at 02:00:10 returns true. After that run, later
     * checks in the same hour return false, because less than 23 hours have passed.
     */
    public boolean isRunRequired() {
        Calendar cal = new GregorianCalendar();
        if (cal.get(Calendar.HOUR_OF_DAY) == 2)
            return System.currentTimeMillis() - lastRunTime >= INTERVAL;
        else
            return false;
    }

    /**
     * With assertions enabled, this only passes on the maintenance thread.
     */
    private void runRollingBarrel(long currentTime) {
        assert Thread.currentThread() == thread;

        UpdatedExpiryTimes updatedExpiryTimes;
        try {
            updatedExpiryTimes = PendingUpdateExpiryTimesTable.getUpdatedExpiryTimes(dataStore.getDataSource());
        } catch (SQLException e) {
            // If the pending expiry updates cannot be read, an empty set is used so expired task
            // runs are still removed.
            updatedExpiryTimes = new UpdatedExpiryTimes();
            log.error("RollingBarrel.Error: Error reading updated expiry times " + ExceptionUtils.getMessage(e), e);
        }

        try {
            RollingBarrel rollingBarrel = new RollingBarrel(dataStore.getDataSource(), TaskRunDescriptor.NONE);
            rollingBarrel.run();
            // Expired task-run descriptors are removed only when the barrel ran without exception,
            // using the expiry times read above.
            dataStore.getRuns().getTaskRunDescriptors().removeExpired(currentTime, updatedExpiryTimes);
        } catch (RollingBarrelException e) {
            log.error("LocalDataStore.Error: error while running rolling barrel", e);
        }

        // Set whether or not the barrel failed, so a failed run is not repeated before the next
        // day's window.
        lastRunTime = System.currentTimeMillis();
    }

    private void compactCompactCacheFiles() {
        log.info("LocalDataStore.Info: Compacting cache files started");
        try {
            dataStore.compactCacheFiles();
        } catch (Exception e) {
            log.error("LocalDataStore.Error: error while compacting cache files");
        }
        log.info("LocalDataStore.Info: Compacting cache files finished");
    }

    private void compactLocalDatabase() {
        log.info("LocalDataStore.Info: Compacting local database started");
        try {
            // Flushing of the log-entries appender is switched off while the data source compacts,
            // and the finally restores it even when compact throws.
            LogEntriesTableLogAppender.setFlushDisabled(true);
            try {
                dataStore.getDataSource().compact();
            } finally {
                LogEntriesTableLogAppender.setFlushDisabled(false);
            }
        } catch (SQLException e) {
            log.error("LocalDataStore.Error: error while compacting local database");
        }
        log.info("LocalDataStore.Info: Compacting local database finished");
    }

	/**
	 * Does not call init; main calls it after construction. The login name is cut to its first 30
	 * characters, so a 35-character name keeps characters 0 to 29.
	 */
	public FewsJdbcServer() throws JdbcServerException {
		this.log = Logger.getLogger(FewsJdbcServer.class);

		log.info("Starting the JDBC server");

		// determine user name for this application
		userId = System.getProperty("user.name");
		if (userId.length() > 30) {
			userId = userId.substring(0, 30);
		}
	}

	/**
	 * Unlike the no-argument form, this runs the whole initialisation at once, with the given user
	 * id left uncut.
	 */
	public FewsJdbcServer(String userId) throws JdbcServerException {
		this.log = Logger.getLogger(FewsJdbcServer.class);
		this.userId = userId;
		init();
	}

	/**
	 * The order matters. The session and synchronisation use the data source from initDatabase,
	 * and synchronisation is skipped without a session. The data store must be on FewsInstance
	 * before any FewsConnection is constructed. The maintenance thread and shutdown hook start
	 * last, once everything they touch exists.
	 */
	private void init() throws JdbcServerException {
		if (log.isDebugEnabled())
			log.debug("Starting initialization");
		if (log.isDebugEnabled())
			log.debug("Initializing database");
		initDatabase();
		if (log.isDebugEnabled())
			log.debug("Initializing session");
		initSession();
		if (log.isDebugEnabled())
			log.debug("Initializing synchronzation");
		initSynchronisation();
		if (log.isDebugEnabled())
			log.debug("Initializing datastore");
		initDatastore();
		FewsInstance.setDataStore(dataStore);
		if (log.isDebugEnabled())
			log.debug("Initializing language");
		Application.getLanguage();
		System.out.println("Initialization finished");
		log.info("JdbcServer.Info: " + App.getManifest());

		if (Patch.getWarningMessage() != null)
			log.warn("JdbcServer.Warn: " + Patch.getWarningMessage());

        // One below normal priority, so the scheduler may favour the threads serving requests.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
        installShutdownHook();
    }

    /**
     * Compares the default root config selection by reference, so the same object as last time
     * means nothing changed. Otherwise it remembers the new selection and updates the region's
     * root config files unless all are current. It returns true only when files were written.
     */
    private boolean checkRootConfig() {
        ConfigFileSelection<RootConfigFileDescriptor> newRootConfigFiles =
          dataStore.getConfig().getRootConfigFiles().getDefaults();
        if (rootConfigFiles == newRootConfigFiles)
            return false;
        rootConfigFiles = newRootConfigFiles;
        RootConfigUpdater updater = new RootConfigUpdater(newRootConfigFiles, FewsInstance.getRegionDir());
        if (updater.isEveryFileUpToDate())
            return false;

        try {
            updater.updateFiles();
            return true;
        } catch (DataStoreException e) {
            log.error("LocalDataStore.Error: error while updating root config", e);
            return false;
        }
    }

    public void synchStarted(SynchEvent synchEvent) {
    }

    public void synchProgressed(SynchEvent synchEvent) {
    }

    /**
     * Only synchronisations that received data act. Purging and expiry updates run before the
     * refresh, and the root config check comes last, after the refresh.
     */
    public void synchFinished(SynchEvent synchEvent) {
        if (synchEvent.isDataReceived()) {
            // Copied into a HashSet for the contains lookups and the refresh.
            Set<String> tableNames = new HashSet<String>(synchEvent.getIncomingTableNames());

            if (tableNames.contains("RECORDSPENDINGDELETION"))
                purgeRecordsPendingDeletion();

            if (tableNames.contains("RECORDSPENDINGUPDATEEXPIRY"))
                updateExpiryTimes();

            try {
                dataStore.refresh(tableNames);
            } catch (DataStoreException e) {
                log.error("Cannot refresh datastore", e);
            }

            checkRootConfig();
        }
    }

    public void synchFailed(SynchEvent synchEvent) {
    }

    private void installShutdownHook() {
        // The hook runs close when the JVM exits, including after System.exit in main.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                close();
            }
        }));
    }

    /**
	 * Starts the synchronization, if a session is available, and the VJdbc
	 * server.
	 * 
	 * @throws JdbcServerException
	 */
    public void run() throws JdbcServerException {
        //set start if session available
        if (session != null) {
            // Without a session no synch manager was built, so the server serves stand-alone.
            try {
					synchManager.start();
            } catch (SynchException e) {
                throw new JdbcServerException("Cannot start syncmanager", e);
            }
		}

		try {
			// Two connection ids are registered, both without pooling: FewsDataStore, served by
			// FewsDriver with a one-space URL, and FewsDatabase, served by FewsDatabaseDriver.
			VJdbcConfiguration vjdbcConfig = new VJdbcConfiguration();
			
			// vjdbc connection config
			ConnectionConfiguration configFews = new ConnectionConfiguration();
			configFews.setDriver("nl.ixvodex.fews.jdbc.FewsDriver");
			configFews.setId("FewsDataStore");
			configFews.setUrl(" ");
			configFews.setConnectionPooling(false);
			vjdbcConfig.addConnection(configFews);
			
			// FewsDatabaseDriver (nl.ixvodex.sql layer) opens its connections on a data source of
			// that layer: the server hands over one on the store's local Derby database (the
			// instance's, which init opens and an explorer that runs this server has opened).
			ExtendedDataSource localDatabase = FewsInstance.getLocalDatabase();
			if (localDatabase instanceof nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource)
				FewsDatabaseDriver.setDataSource(new nl.ixvodex.sql.derby.DerbyExtendedDataSource.Builder()
						.setDir(((nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource) localDatabase).getDir()).create());
			ConnectionConfiguration configFewsDatabase = new ConnectionConfiguration();
			configFewsDatabase
					.setDriver("nl.ixvodex.fews.jdbc.FewsDatabaseDriver");
			configFewsDatabase.setId("FewsDatabase");
			configFewsDatabase.setUrl("jdbc:fewsDatabase");
			configFewsDatabase.setConnectionPooling(false);
			vjdbcConfig.addConnection(configFewsDatabase);
			
			// From here on getPort reports the registry port last tried.
			port = startJdbcPort;
			RmiConfiguration rmiConfiguration = new RmiConfiguration();
			rmiConfiguration.setRegistryPort(port);
			vjdbcConfig.setRmiConfiguration(rmiConfiguration);
			
			// The configuration is initialised once. On a port clash, only the registry port of
			// that same RmiConfiguration object is raised before the next attempt.
			VJdbcConfiguration.init(vjdbcConfig);

			// A port in use (the registry cannot be exported there): the next port of the range.
			while (true) {
				try {
					ConnectionServer server = new ConnectionServer();
					server.serve();
					break;
				} catch (ExportException e) {
					// Example: the range 2000..2002 tries 2000, 2001 and 2002, and throws only
					// when 2002 also fails to export. Exceptions other than ExportException leave
					// the loop at once.
					if (port == endJdbcPort)
						throw new JdbcServerException("Can not start VJDBC: No free port in range " + startJdbcPort + ".." + endJdbcPort);
					rmiConfiguration.setRegistryPort(++port);
				}
			}
		} catch (JdbcServerException e) {
			// Rethrown as is, so the catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new JdbcServerException(
					"Error while starting VJdbc server", e);
		}

		log.info("JDBC server started.");
	}

    /**
     * Each step has its own try, so a failure stopping synchronisation still lets the session
     * close. Errors are only logged, since this runs from the shutdown hook.
     */
    public void close() {
        log.info("Shutting down JDBC server");

        try {
            if (synchManager != null && synchManager.isStarted()) {
                log.info("Stopping synchronization");
					synchManager.stop();
            }
        } catch (Exception e) {
            log.error("Error while stopping synchronization.", e);
        }

		try {
			if (session != null) {
				log.info("Closing session");
				session.close();
			}
        } catch (Exception e) {
            log.error("Error closing session", e);
        }
    }

    /**
     * The data source is published on FewsInstance and shared by the id manager, session,
     * synchronisation and data store. Any failure becomes a JdbcServerException with the same
     * message.
     */
    private void initDatabase() throws JdbcServerException {
        try {
            dataSource = FewsInstance.createDataSource();
            FewsInstance.setLocalDatabase(dataSource);
            localIntIdManager = new LocalIntIdManager(dataSource);
            FewsInstance.setLocalIntIdManager(localIntIdManager);
        } catch (Exception e) {
            throw new JdbcServerException(e.getMessage(), e);
        }
    }

    /**
     * The region's Config directory is passed only when it exists, otherwise null. Each start also
     * registers an FS system activity on the new store.
     */
    private void initDatastore() throws JdbcServerException {
        File cacheDir = FewsInstance.getLocalDataStoreDir();
        File realConfigDir = new File(FewsInstance.getRegionDir(), "Config");
        try {
            if(realConfigDir.exists())
            	dataStore = new DataStore(realConfigDir, null, dataSource, cacheDir, localIntIdManager);
            else
            	dataStore = new DataStore(null, null, dataSource, cacheDir, localIntIdManager);
            dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.FS);
			} catch (DataStoreException e) {
            throw new JdbcServerException("Error while initializing datastore", e);
        }
    }

    /**
     * Unlike checkRootConfig, this always compares the current defaults against the files and does
     * not track the previous selection. Failures are only logged.
     */
    public void updateRootConfig() {
        RootConfigUpdater updater = new RootConfigUpdater(dataStore.getConfig().getRootConfigFiles()
          .getDefaults(), FewsInstance.getRegionDir());

        if (updater.isEveryFileUpToDate()) {
            return;
        }

		try {
			updater.updateFiles();
			log.info("Root config updated, new root config will be used for next run"
					+ (session != null ? " on  " + session.getMcId() : ""));
		} catch (Exception e) {
			log.error("Updating root config files failed");
		}
	}

	/**
	 * A null map of master controllers means stand-alone mode, with session left null. Otherwise
	 * the first key the map's iterator yields is used. An empty map makes next throw, which
	 * becomes a JdbcServerException like every other failure here.
	 */
	private void initSession() throws JdbcServerException {
		try {
			File synchConfigFile = FewsInstance
					.getRootConfigFile("synchConfig.xml");
			SessionManager.init(synchConfigFile, dataSource, InetAddress
					.getLocalHost().getHostName());
			Map mcs = SessionManager.getMasterControllers();
			if (mcs != null) {
				Iterator iter = mcs.keySet().iterator();
				String mcId = (String) iter.next();
				// create session with first mc in config
				session = SessionManager.getInstance()
						.createOCSession();
				session.login(mcId, userId);
			} else {
				log
						.warn("Session cannot be initialized, will work in stand-alone mode");
			}
		} catch (Exception e) {
			throw new JdbcServerException("Error while initializing session", e);
		}

    }

    /**
     * Needs the session from initSession. The synch manager for the default profile reports back
     * to this server through the listener methods.
     */
    private void initSynchronisation() throws JdbcServerException {
        if (session == null) {
            log.info("Synchronization will not be available because session is not initialized");
            return;
        }

        try {
            File channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
            File profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");
            SynchManagerFactory.init(channelConfigFile, profileConfigFile, dataSource);
            String profileId = SynchManagerFactory.getDefaultProfile().getProfileId();
            log.info("Starting synchronisation with profile: " + profileId);
            synchManager = SynchManagerFactory.getInstance(profileId, session);
            synchManager.addSynchListener(this);
        } catch (Exception e) {
            throw new JdbcServerException("Error while initializing synchronization", e);
        }
    }

    /**
     * Runs on the thread that delivers synchFinished. A removal failure is logged, and the refresh
     * still follows.
     */
    private void purgeRecordsPendingDeletion() {
        try {
            log.info("Start purging records marked for deletion");
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
            recordRemover.purgeRecordsMarkedForDeletion();
            log.info("Finished purging records marked for deletion");
        } catch (RecordRemoverException e) {
            log.error("Error purging records marked for deletion", e);
        }
    }

    private static void printUsage() {
        System.out.println("Usage: FewsJdbcServer <regiondir> [binPath]");
        System.out.println("    <regiondir>: Directory containing root config dir.");
        System.out.println("    <binPath>: Optional path to the bin dir of this Fews instance. ");
    }

    /**
     * Needs FewsInstance.init first, since both region paths come from it. The properties must be
     * set before configure is called.
     */
    public static void initLogging() throws JdbcServerException {
        // initialize logging
        System.setProperty("default.log.config.file.url", "nl/ixvodex/fews/jdbc/Log4jConfig.xml");

        // log config file in the region dir
        System.setProperty("log.config.file.path", FewsInstance.getRegionDir().getPath() +
          File.separator + "Log4jConfig-JdbcServer.xml");
        System.setProperty("jdbc.region.dir", FewsInstance.getRegionDir().getPath());
        LoggingConfigurator.configure();
    }

    /**
     * The instance field initialisers below read this. main must therefore set it before
     * constructing the server for the configured port to apply. By default, start and end are the
     * same single port.
     */
    private static Integer jdbcPort = 2000;

    private int startJdbcPort = jdbcPort;
    private int endJdbcPort = jdbcPort;
    private int port = -1;

    public static int getJdbcPort() {
        return jdbcPort;
    }

    /**
     * Takes effect only if called before run.
     */
    public void setPortRange(int startPortNumber, int endPortNumber) {
        this.startJdbcPort = startPortNumber;
        this.endJdbcPort = endPortNumber;
    }

    /**
     * The registry port the server runs on; -1 before run.
     */
    public int getPort() {
        return port;
    }
    
    public static void main(String[] args) {
        // One to three arguments are accepted, and the region path or name is required.
        if (args.length != 1 && args.length != 2 && args.length != 3) {
            printUsage();
            System.exit(-1);
        }

        String regionPathOrName = args[0];
        String binPath = args.length >= 2 ? args[1] : null;

        try {
            // initialize the FEWS instance
            FewsInstance.init(regionPathOrName, binPath, true);

            // check for patches, restart if needed
            if (Patch.isRestartRequired()) {

                // The restart relaunches with the resolved region dir and the bin dir, and this
                // process returns without starting the server.
                String[] newArgs = new String[]{
                        FewsInstance.getRegionDir().getPath(),
                        App.getBinDir().getPath()
                };

                Patch.restartApplication(FewsJdbcServer.class, newArgs);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }

        try {
            initLogging();
        } catch (Exception e) {
            System.out.println("Log initialisation failed: " + ExceptionUtils.getMessage(e) + ". No logging available!");
        }

        // always set the time zone to GMT
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        FewsJdbcServer fs = null;
        
        // Must come before new FewsJdbcServer(), whose field initialisers copy jdbcPort into the
        // port range; defaults to 2000.
        jdbcPort = Integer.parseInt(GlobalProperties.get("JdbcServerPort", "2000"));
        
        try {
            // The no-argument constructor leaves initialisation to the explicit init call.
            fs = new FewsJdbcServer();
            fs.init();
        } catch (FewsJdbcServer.JdbcServerException e) {
            System.err.println("JDBC server could not be started: " + ExceptionUtils.getMessage(e));
            e.printStackTrace();
            System.exit(-1);
        }

        try {
            fs.run();
        } catch (FewsJdbcServer.JdbcServerException e) {
            System.err.println("Error running JDBC server: " + ExceptionUtils.getMessage(e));
            e.printStackTrace();
            // The shutdown hook closes the server; the non-daemon threads would keep the process alive.
            System.exit(-1);
        }
    }

    /**
     * An inner, non-static class, so each instance is bound to an enclosing FewsJdbcServer; main
     * refers to it as FewsJdbcServer.JdbcServerException.
     */
    public class JdbcServerException extends Exception {
        public JdbcServerException(String message) {
            super(message);
        }

        public JdbcServerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Runs on the thread that delivers synchFinished. A failure is logged, and the refresh still
     * follows.
     */
    private void updateExpiryTimes() {
        try {
            log.info("Start updating records marked for update of expiry time");
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
            recordRemover.updateExpiryTimes();
            log.info("Finished updating records marked for update of expiry time");
        } catch (RecordRemoverException e) {
            log.error("Error updating records marked for update of expiry time", e);
        }
    }
}
