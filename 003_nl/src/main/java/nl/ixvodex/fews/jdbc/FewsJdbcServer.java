/*
 * Runs a headless process that serves the data store to JDBC clients through a VJDBC RMI server.
 * main initialises the instance, then initServerShell opens the session, starts synchronisation
 * (embedded database only), starts the background threads and registers close as the shutdown
 * listener; run then configures VJDBC and binds the first free port in the range. The
 * rolling-barrel thread wakes each minute to refresh the session (non-embedded). During hour 2 it
 * also runs the daily maintenance: the rolling barrel (embedded only) and cache compaction. In
 * non-embedded mode a second thread polls runs and config. In embedded mode synchFinished reacts
 * to incoming tables instead.
 */
package nl.ixvodex.fews.jdbc;

import de.simplicit.vjdbc.server.config.ConfigurationException;
import de.simplicit.vjdbc.server.config.ConnectionConfiguration;
import de.simplicit.vjdbc.server.config.OcctConfiguration;
import de.simplicit.vjdbc.server.config.RmiConfiguration;
import de.simplicit.vjdbc.server.config.VJdbcConfiguration;
import de.simplicit.vjdbc.server.rmi.ConnectionServer;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.ExportException;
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
import nl.ixvodex.fews.system.data.RootConfigUpdater;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.rolling.RollingBarrel;
import nl.ixvodex.fews.system.session.ServiceSession;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * Standalone run class for FewsJdbcServer.
 */
@Deprecated
public class FewsJdbcServer implements SynchListener
{
	private static final Logger log = Logger.getLogger(FewsJdbcServer.class);

	private ExtendedDataSource dataSource;
	/**
	 * Stays null when SessionManager reports no master controllers; close and initSynchronisation
	 * check for that.
	 */
	private ServiceSession session = null;
	/**
	 * Set only in embedded mode and only when a session exists, so close guards it with a null
	 * check.
	 */
	private SynchManager synchManager;
	private DataStore dataStore;
	/**
	 * Last root config selection seen; checkRootConfig compares by reference, so only a new
	 * selection object triggers an update.
	 */
	private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;

	/**
	 * Starting at 0 makes the first isRunRequired check during hour 2 return true.
	 */
	private long lastRunTime = 0;
	/**
	 * 23 hours rather than 24, so a run that ended at 2:50 still qualifies the next day at 2:00
	 * (23h10m later), while a second run within the same hour is blocked.
	 */
	private static final long INTERVAL = 23 * 60 * 60 * 1000l;
	private boolean allowPlainAccessToLocalDatabase = false;

	/**
	 * Default range 2000..2000 means a single port; run never tries another.
	 */
	private int startJdbcPort = 2000;
	private int endJdbcPort = 2000;
	/**
	 * Stays -1 until run picks a port; afterwards it holds the port that was actually bound.
	 */
	private int port = -1;

	/**
	 * Lets the static shutDown reach the instance created by main.
	 */
	private static FewsJdbcServer runningInstance;

	/**
	 * Both threads are created with the object but only started in initServerShell.
	 */
	private final Thread thread = new Thread(this::rollingBarrelRunnable, "_rolling barrel");
	private final Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_Refresh data store");

	private void rollingBarrelRunnable()
	{
		while (true)
		{
			try
			{
				// An interrupt ends the thread instead of being swallowed.
				Thread.sleep(60000); //1 min
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (!dataSource.isEmbedded())
			{
				try
				{
					session.updateSession();
				}
				catch (Exception e)
				{
					// Errors are only logged, so one failed session update does not stop the
					// maintenance loop.
					log.error(e.getMessage(), e);
				}
			}
			if (!isRunRequired()) continue;

			long currentTime = System.currentTimeMillis();
			// The rolling barrel is limited to the embedded database, but cache compaction runs in
			// both modes.
			if (dataSource.isEmbedded())
				runRollingBarrel(currentTime);
			compactCompactCacheFiles();
			// Set after compaction as well, so lastRunTime also advances in non-embedded mode,
			// where runRollingBarrel never runs.
			lastRunTime = System.currentTimeMillis();
		}
	}

	private void refreshDataStoreRunnable()
	{
		// This thread is only started when the database is not embedded.
		assert !dataStore.getDataSource().isEmbedded();
		// Counts 5-second ticks: i % 12 == 0 picks every twelfth tick (one minute), and i = 0
		// makes the first tick refresh config rather than runs.
		int i = 0;
		while (true)
		{
			try
			{
				Thread.sleep(5000); // 5 seconds
			}
			catch (InterruptedException e)
			{
				return;
			}

			assert !dataSource.isRepairCompactAndDefragRunning();

			try
			{
				if (i % 12 == 0) // config every minute
					dataStore.getConfig().refresh(null);
				else // runs every 5 seconds
					dataStore.getRuns().refresh(Long.MAX_VALUE);
			}
			catch (Exception e)
			{
				// Any refresh failure ends this thread for good; nothing restarts it short of
				// restarting the service.
				log.error("Datastore refresh stopped, restart JDBC service\n" + e.getMessage(), e);
				return;
			}
			i++;
		}
	}

	public boolean isRunRequired()
	{
		// Uses the default time zone, which main sets to GMT, so the hour-2 window is 2:00–2:59
		// GMT when started through main.
		Calendar cal = new GregorianCalendar();
		if (cal.get(Calendar.HOUR_OF_DAY) == 2) //only between 2:00 and 2:59 AM
		{
			return System.currentTimeMillis() - lastRunTime >= INTERVAL;
		}

		return false;
	}

	private void runRollingBarrel(long currentTime)
	{
		assert Thread.currentThread() == thread;
		try
		{
			RollingBarrel rollingBarrel = new RollingBarrel(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			rollingBarrel.run();
			dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndRemoveDeletedFromMemory();
		}
		catch (Exception e)
		{
			log.error("LocalDataStore.Error: error while running rolling barrel", e);
		}
		// Also set after a failed run, so a failure is not retried until the next day's window.
		lastRunTime = System.currentTimeMillis();
	}

	private void compactCompactCacheFiles()
	{
		log.info("LocalDataStore.Info: Compacting cache files started");
		try
		{
			Runs runs = dataStore.getRuns();
			// Flushed first so pending run data is written before the cache files are compacted.
			runs.flush();
			runs.compactCacheFiles();
		}
		catch (Exception e)
		{
			log.error("LocalDataStore.Error: error while compacting cache files:" + e.getMessage(), e);
		}
		log.info("LocalDataStore.Info: Compacting cache files finished");
	}

	private void initServerShell() throws JdbcServerException
	{
		// The server only runs without a GUI; any other mode is rejected before anything is
		// initialised.
		if (!FewsInstance.isHeadless()) throw new IllegalStateException("!FewsInstance.isHeadless()");

		if (log.isDebugEnabled())
			log.debug("Starting initialization");

		// Initialize the data source
		dataSource = FewsInstance.getDataSource();
		dataStore = FewsInstance.getDataStore();

		// Initialize session
		if (log.isDebugEnabled())
			log.debug("Initializing session");
		// The session must exist before initSynchronisation, which needs it and skips
		// synchronisation when it is null.
		initSession();

		if (dataSource.isEmbedded())
		{
			// Initialize synchronisation only if database is running embedded
			if (log.isDebugEnabled())
				log.debug("Initializing synchronization");
			initSynchronisation();
		}

		if (log.isDebugEnabled())
			log.debug("Initializing language");

		Application.getLanguage(); // make sure language is initialized

		System.out.println("Initialization finished");
		log.info("JdbcServer.Info: " + FewsInstance.getInfo());

		if (Patch.getWarningMessage() != null) log.warn("JdbcServer.Warn: " + Patch.getWarningMessage());

		// Below normal priority so daily maintenance yields to serving clients.
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
		// In embedded mode no polling thread is started; updates arrive through synchFinished
		// instead.
		if (!dataSource.isEmbedded()) refreshDataStoreThread.start();

		installShutdownHook();
	}

	private boolean checkRootConfig()
	{
		//if the root config has changed  update the runtime config dir.
		final ConfigFileSelection<RootConfigFileDescriptor> newRootConfigFiles = dataStore.getConfig().getRootConfigFiles().getDefaults();
		// Reference comparison: an unchanged selection object means nothing to update.
		if (rootConfigFiles == newRootConfigFiles) return false;

		rootConfigFiles = newRootConfigFiles;
		final RootConfigUpdater updater = new RootConfigUpdater(newRootConfigFiles, FewsInstance.getRegionDir());
		// updateFiles is called only when some file is out of date; synchFinished ignores the
		// result.
		return !updater.isEveryFileUpToDate() && updater.updateFiles();
	}

	public void synchStarted(SynchEvent synchEvent)
	{
	}

	public void synchProgressed(SynchEvent synchEvent)
	{
	}

	public void synchFinished(SynchEvent synchEvent)
	{
		if (synchEvent.isDataReceived())
		{
			// Copied into a HashSet for the contains lookups below.
			Set<String> tableNames = new HashSet<>(synchEvent.getIncomingTableNames());

			// Purge all records marked for deletion
			if (tableNames.contains("RECORDSPENDINGDELETION"))
				purgeRecordsPendingDeletion();
			if (tableNames.contains("RECORDSPENDINGUPDATEEXPIRY"))
				updateExpiryTimes();

			try
			{
				// A refresh error is logged, not rethrown, so checkRootConfig still runs.
				dataStore.refresh(tableNames, Long.MAX_VALUE);
			}
			catch (Exception e)
			{
				log.error("Cannot refresh datastore", e);
			}

			checkRootConfig();
		}
	}

	public void synchFailed(SynchEvent synchEvent)
	{
	}

	public void synchQueueEmpty(SynchEvent synchEvent)
	{
	}

	private void installShutdownHook()
	{
		FewsInstance.setShutdownListener(instance -> close());
	}

	/**
	 * Static entry point for an external stop; the arguments are ignored, and it does nothing if
	 * main never created an instance.
	 */
	public static void shutDown(String[] theArgs)
	{
		if (runningInstance != null)
			runningInstance.close();
	}

	public void run() throws JdbcServerException
	{
		port = startJdbcPort;
		VJdbcConfiguration config = new VJdbcConfiguration();
		final RmiConfiguration rmiConfiguration;
		try
		{
			// Add a connection configuration
			ConnectionConfiguration configFews = new ConnectionConfiguration();
			// Always exposes the data store connection; the plain database connection below is
			// added only when allowed.
			configFews.setDriver(FewsDriver.class.getName());
			configFews.setId("FewsDataStore");
			configFews.setUrl("jdbc:fewsDataStore");
			configFews.setConnectionPooling(false);
			config.addConnection(configFews);

			if (allowPlainAccessToLocalDatabase)
			{
				ConnectionConfiguration configFewsDatabase = new ConnectionConfiguration();
				configFewsDatabase.setDriver(FewsDatabaseDriver.class.getName());
				configFewsDatabase.setId("FewsDatabase");
				configFewsDatabase.setUrl("jdbc:fewsDatabase");
				configFewsDatabase.setConnectionPooling(false);
				config.addConnection(configFewsDatabase);
			}

			// Start the RmiServer
			rmiConfiguration = new RmiConfiguration();
			rmiConfiguration.setRegistryPort(port);
			config.setRmiConfiguration(rmiConfiguration);

			OcctConfiguration occtConfiguration = new OcctConfiguration();
			if (allowPlainAccessToLocalDatabase)
			{
				// Period and timeout of 240 hours are set only for plain database access;
				// otherwise no OcctConfiguration is passed to VJDBC.
				occtConfiguration.setCheckingPeriodInMillis(240 * 60 * 60 * 1000l);
				occtConfiguration.setTimeoutInMillis(240 * 60 * 60 * 1000l); //we need a long timeout for creation of large reports
				config.setOcctConfiguration(occtConfiguration);
			}

			// Init the configuration
			VJdbcConfiguration.init(config);
		}
		catch (ConfigurationException e)
		{
			throw new JdbcServerException(this, "Error while starting VJdbc server", e);
		}

		// An ExportException moves to the next port until endJdbcPort is reached. For example,
		// with the range 2000..2002 it tries 2000, 2001 and 2002, then throws. Any other exception
		// fails at once.
		while (true)
		{
			try
			{
				// Start the connection server
				ConnectionServer connectionServer = new ConnectionServer();
				connectionServer.serve();
			}
			catch (ExportException e)
			{
				if (port == endJdbcPort)
					throw new JdbcServerException(this, "Can not start VJDBC: No free port in range " + startJdbcPort + ".." + endJdbcPort);
				rmiConfiguration.setRegistryPort(++port);
				continue;
			}
			catch (Exception e)
			{
				throw new JdbcServerException(this, "Error while starting VJdbc server", e);
			}
			break;
		}

		String hostAddress;
		try
		{
			// The address is used only in the log line; an unresolvable host falls back to
			// "localhost".
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e)
		{
			hostAddress = "localhost";
		}
		log.info("JDBC server started at " + hostAddress + ':'+ port);
	}

	public void close()
	{
		log.info("Shutting down JDBC server");

		// Embedded mode stops synchronisation before closing the session that synchronisation
		// uses.
		if (dataSource.isEmbedded())
		{
			// Release the service
			try
			{
				if (synchManager != null && synchManager.isStarted())
				{
					log.info("Stopping synchronization");
					synchManager.stop();
				}
			}
			catch (Exception e)
			{
				log.error("Error while stopping synchronization.", e);
			}

			// Close the session
			try
			{
				if (session != null)
				{
					log.info("Closing session");
					session.close();
				}
			}
			catch (Exception e)
			{
				log.error("Error closing session", e);
			}
		}
		else
		{
			// Only non-embedded mode starts the refresh thread, so only this branch stops it
			// before closing the session.
			ThreadUtils.stop(10000, refreshDataStoreThread);

			// Close the session
			try
			{
				if (session != null)
				{
					log.info("Closing session");
					session.close();
				}
			}
			catch (Exception e)
			{
				log.error("Error closing session", e);
			}
		}
	}

	private void initSession() throws JdbcServerException
	{
		try
		{
			// Create new session
			File clientConfigFile = FewsInstance.getRootConfigFile("clientConfig.xml");
			// The synch config is read only for an embedded database, matching
			// initSynchronisation.
			File synchConfigFile = dataSource.isEmbedded() ? FewsInstance.getRootConfigFile("synchConfig.xml") : null;
			SessionManager.init(clientConfigFile, synchConfigFile, dataSource, InetAddress.getLocalHost().getHostName());

			// Login
			Map mcs = SessionManager.getMasterControllers();
			if (mcs != null)
			{
				// Logs in to the first master controller in the map's iteration order; an empty
				// map makes next() throw, which the catch wraps in JdbcServerException.
				Iterator iter = mcs.keySet().iterator();
				String mcId = (String)iter.next();
				session = SessionManager.getInstance().createServiceSession();
				// Registers startJdbcPort, because run, which may move to a higher port, has not
				// been called yet.
				session.registerService(FewsJdbcServer.class.getSimpleName(), startJdbcPort);
				session.login(mcId, "FewsJdbcServer");
			}
			else
			{
				log.warn("Session cannot be initialized, will work in stand-alone mode");
			}
		}
		catch (Exception e)
		{
			throw new JdbcServerException(this, "Error while initializing session", e);
		}
	}


	private void initSynchronisation() throws JdbcServerException
	{
		assert dataSource.isEmbedded();

		// Return if session is not initialized
		if (session == null)
		{
			log.info("Synchronization will not be available because session is not initialized");
			return;
		}

		try
		{
			// Get configuration files
			File channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
			File profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");

			// Create synch manager
			SynchManagerFactory.init(channelConfigFile, profileConfigFile, dataSource);
			String profileId = SynchManagerFactory.getDefaultProfile().getProfileId();
			log.info("Starting synchronisation with profile: " + profileId);
			synchManager = SynchManagerFactory.getInstance(profileId, session);
			// The listener is added before start, so events from the first synchronisation reach
			// synchFinished.
			synchManager.addSynchListener(this);
			synchManager.start();
		}
		catch (Exception e)
		{
			throw new JdbcServerException(this, "Error while initializing synchronization", e);
		}
	}

	private void purgeRecordsPendingDeletion()
	{
		try
		{
			log.info("Start purging records marked for deletion");
			// Builds a fresh RecordRemover on each call; errors are logged so synchFinished
			// carries on with the refresh.
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			recordRemover.purgeRecordsMarkedForDeletion();
			log.info("Finished purging records marked for deletion");
		}
		catch (RecordRemoverException e)
		{
			log.error("Error purging records marked for deletion", e);
		}
	}

	private void updateExpiryTimes()
	{
		try
		{
			log.info("Start updating records marked for update of expiry time");
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			recordRemover.updateExpiryTimes();
			log.info("Finished updating records marked for update of expiry time");
		}
		catch (RecordRemoverException e)
		{
			log.error("Error updating records marked for update of expiry time", e);
		}
	}

	private static void printUsage()
	{
		System.out.println("Usage: FewsJdbcServer <regiondir> [binPath]");
		System.out.println("    <regiondir>: Directory containing root config dir.");
		System.out.println("    <binPath>: Optional path to the bin dir of this Fews instance. ");
	}

	public static void main(String[] args)
	{
		// Check number of arguments
		if ((args.length != 1) && (args.length != 2) && (args.length != 3))
		{
			printUsage();
			System.exit(-1);
		}

		// Get arguments
		String regionPathOrName = args[0];
		String binPath = (args.length >= 2) ? args[1] : null;

		// Initialize fews core
		try
		{
			FewsInstance.init(regionPathOrName, binPath, true, false, "Log4jConfig-JdbcServer.xml", "nl/ixvodex/fews/jdbc/Log4jConfig.xml");
			if (Patch.isRestartRequired())
			{
				// The restart passes the resolved region dir and bin dir, not the raw arguments.
				String[] newArgs = new String[]{FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
				Patch.restartApplication(FewsJdbcServer.class, newArgs);
				return;
			}
			FewsInstance.getDataStore().refresh();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			System.exit(-1);
		}

		// Sets GMT as the default zone, which fixes the hour that isRunRequired compares.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		// reading default jdbcPort from globalproperties.xml
		final int port = Integer.parseInt(GlobalProperties.get("JdbcServerPort", "2000"));
		// Start the server
		try
		{
			runningInstance = new FewsJdbcServer();
			// Start and end are the same port, so a busy port ends startup with an error instead
			// of a fallback.
			runningInstance.setPortRange(port, port);
			// initServerShell must come before run: close, called from the shutdown listener,
			// reads the dataSource it sets.
			runningInstance.initServerShell();
		}
		catch (JdbcServerException e)
		{
			log.error(e.getMessage(), e);
			System.err.println("JDBC server could not be started: " + ExceptionUtils.getMessage(e));
			e.printStackTrace();
			System.exit(-1);
		}

		try
		{
			runningInstance.run();
		}
		catch (JdbcServerException e)
		{
			log.error(e.getMessage(), e);
			System.err.println("Error running JDBC server: " + ExceptionUtils.getMessage(e));
			e.printStackTrace();
		}
	}

	public void setPortRange(int startPortNumber, int endPortNumber)
	{
		this.startJdbcPort = startPortNumber;
		this.endJdbcPort = endPortNumber;
	}

	public int getPort()
	{
		return port;
	}

	public boolean isAllowPlainAccessToLocalDatabase()
	{
		return allowPlainAccessToLocalDatabase;
	}

	public void setAllowPlainAccessToLocalDatabase(boolean allowPlainAccessToLocalDatabase)
	{
		this.allowPlainAccessToLocalDatabase = allowPlainAccessToLocalDatabase;
	}
}
