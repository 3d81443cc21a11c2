/*
 * Command-line entry point that starts a FEWS explorer environment for a region directory and
 * keeps it running until that environment stops. main initialises FewsInstance and relaunches the
 * process if a patch needs a restart. Otherwise it sets GMT as the default time zone and
 * constructs the shell. The constructor installs a shutdown hook, then runs init, which reads the
 * client type and sets up logging, the database, the session manager, synchronisation (operator
 * clients only) and the environment. It then logs operator clients in and starts a timer that
 * watches the environment. stop is reached from the hook, the timer and shutDown, and runs its
 * cleanup once.
 */
package nl.ixvodex.fews.system.fewsserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.swing.Timer;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.log.LoggingConfigurator;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.SessionManager;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class FewsEnvironmentShell {
	private static final Logger log = Logger.getLogger(FewsEnvironmentShell.class);

	public static final String CLIENTTYPEID_OPERATORCLIENT = "Operator Client";
	public static final String CLIENTTYPEID_STANDALONE = "Stand alone";
	private static final String FILENAME_CLIENTCONFIG = "clientConfig.xml";

	private FewsExplorerEnvironment explorerEnvironment;
	private ExtendedDataSource dataSource;
	private LocalIntIdManager localIntIdManager;
	private String clientTypeId;
	private String userId;
	private Timer timer;
	private boolean stopped;
	/**
	 * Set by main only after the constructor returns, so shutDown does nothing while startup is
	 * still running.
	 */
	private static FewsEnvironmentShell runningInstance;

	public static void main(String[] args) {
		// parse command line arguments
		if (args.length != 1 && args.length != 2) {
			printUsage();
			System.exit(-1);
		}
		String regionPathOrName = args[0];
		String binPath = (args.length == 2 ? args[1] : null);

		try {
			FewsInstance.init(regionPathOrName, binPath, false);

			// When a patch needs a restart, the application is relaunched with the resolved region
			// and bin directories, and this process returns without starting the shell.
			if (Patch.isRestartRequired()) {
				// startup application with patch
				String[] newArgs = { FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath() };
				Patch.restartApplication(FewsEnvironmentShell.class, newArgs);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		// Sets the default time zone for the whole JVM before any shell component is created.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		System.out.println("Starting fews environment shell ...");
		try {
			runningInstance = new FewsEnvironmentShell();
		} catch (FewsEnvironmentShellException e) {
			log.error("Fews environment shell could not be started", e);
			System.exit(-1);
		} catch (Exception e) {
			log.error("Fews environment shell could not be started", e);
			System.exit(-1);
		}
	}

	public FewsEnvironmentShell() throws FewsEnvironmentShellException {
		// The hook is installed before init, so a JVM exit during a partly finished initialisation
		// still runs stop, which checks each resource for null.
		installShutdownHook();
		init();
		run();
		// Every 10000 ms the timer checks the environment, and stop is called once it is no longer
		// alive. stop also stops this timer.
		timer = new Timer(10000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!explorerEnvironment.isAlive())  stop();
			}
		});
		timer.start();
	}
	
	private void installShutdownHook() {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				stop();	
			}}));
	}
	
	public static void shutDown(String[] theArgs) {
		if (runningInstance != null)
			runningInstance.stop();
	}

	private void stop() {
		// Only the check-and-set is synchronized. The first caller does the cleanup and every
		// later call returns at once.
		synchronized (this) {
			if (stopped) return;
			stopped = true;
		}
		System.out.print("Stopping FewsEnvironment");
		if (timer != null) timer.stop();
		// The environment exits before the data source and the id manager are closed. Each close
		// failure is only logged, so the remaining steps still run.
		if (explorerEnvironment != null) explorerEnvironment.exit();
		try {
			if (dataSource != null) dataSource.close();
		} catch (SQLException e) {
			log.error(e.getMessage(),e);
		}
		try {
			if (localIntIdManager != null) localIntIdManager.close();
		} catch (SQLException e) {
			log.error(e.getMessage());
		}	
	}

	private void run() {
		// Only the operator client type, compared without regard to case, tries to log in.
		if (clientTypeId.equalsIgnoreCase(CLIENTTYPEID_OPERATORCLIENT)) {
			FewsSession session = explorerEnvironment.getSessionManager().getSession();
			if (!session.isLoggedIn()) {
				try {
					// A login failure is only logged; the shell keeps running without a login.
					explorerEnvironment.login(false);
				} catch (Exception ex) {
					log.warn("FewsExplorer.Warning: login error", ex);
				}
			}
		}
	}

	private void init() throws FewsEnvironmentShellException {
		System.out.println("Starting initialization");
		userId = System.getProperty("user.name");
		// The OS user name is cut to its first 30 characters; for example, a 35-character name
		// keeps characters 0 to 29.
		if (userId.length() > 30)
			userId = userId.substring(0, 30);
		// The client type is read first because init and run both branch on it, and a missing or
		// invalid file aborts startup before logging is configured.
		clientTypeId = readClientTypeId();

		log.info("Initializing logging");
		initLogging();
		log.info("Initializing connection");
		// The later steps depend on this one: the session and synch managers receive the data
		// source, and the environment receives both the data source and localIntIdManager.
		initDatabase();
		log.info("Initializing session");
		initSessionManager();
		if (clientTypeId.equalsIgnoreCase(CLIENTTYPEID_OPERATORCLIENT)) {
			log.info("Initializing synchronzation");
			initSynchManager();
		}
		log.info("Initializing fews environment");
		initFewsEnvironment();

		log.info("Initialization finished");
		log.info("ForecastingShell.Info: " + App.getManifest());
		if (Patch.getWarningMessage() != null)
			log.warn("ForecastingShell.Warn: " + Patch.getWarningMessage());

	}

	private void initFewsEnvironment() throws FewsEnvironmentShellException {
		try {
			// PiServicePort defaults to "2001" when unset. A non-numeric value throws
			// NumberFormatException, which is wrapped in a FewsEnvironmentShellException like any
			// constructor failure.
			int piServicePort = Integer.parseInt(GlobalProperties.get("PiServicePort", "2001"));
			explorerEnvironment = new FewsExplorerEnvironment(userId, clientTypeId, dataSource,
					localIntIdManager, false, piServicePort, FewsInstance.getRegionDir().getName());
			FewsInstance.setEnvironment(explorerEnvironment);
		} catch (Exception e) {
			throw new FewsEnvironmentShellException(e.getMessage(), e);
		}
	}

	private void initDatabase() throws FewsEnvironmentShellException {
		try {
			this.dataSource = FewsInstance.createDataSource();
			FewsInstance.setLocalDatabase(this.dataSource);
			this.localIntIdManager = new LocalIntIdManager(this.dataSource);
			FewsInstance.setLocalIntIdManager(this.localIntIdManager);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void initLogging() throws FewsEnvironmentShellException {
		// Gives LoggingConfigurator a default config as a classpath resource and a path to a
		// region-specific config file.
		System.setProperty("default.log.config.file.url",
				"nl/ixvodex/fews/system/fewsserver/DefaultLog4jConfig-FewsEnvironmentShell.xml");
		System.setProperty("log.config.file.path", FewsInstance.getRegionDir().getPath()
				+ File.separator + "Log4jConfig-FewsEnvironmentShell.xml");
		LoggingConfigurator.configure();
	}

	private void initSessionManager() throws FewsEnvironmentShellException {
		try {
			File synchConfigFile = FewsInstance.getRootConfigFile("synchConfig.xml");
			// The session manager is given this host's IP address; a failure to resolve the local
			// host is wrapped like any other failure.
			SessionManager.init(synchConfigFile, dataSource, InetAddress.getLocalHost().getHostAddress());
		} catch (Exception e) {
			throw new FewsEnvironmentShellException(e.getMessage(), e);
		}
	}

	private void initSynchManager() throws FewsEnvironmentShellException {
		try {
			File channelConfigFile = FewsInstance.getRootConfigFile("synchChannels.xml");
			File profileConfigFile = FewsInstance.getRootConfigFile("synchProfiles.xml");
			SynchManagerFactory.init(channelConfigFile, profileConfigFile, dataSource);
		} catch (IllegalStateException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		} catch (SynchException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		} catch (FewsException e) {
			throw new RuntimeException("Could not initialise synchronisation.", e);
		}
	}

	private static void printUsage() {
		System.out.println("Usage: FewsEnvironmentShell <regiondir> [binPath]");
		System.out.println("    <regiondir>: Directory containing root config dir.");
		System.out.println("    <binPath>: Optional path to the bin dir of this Fews instance. ");
	}

	/**
	 * Unmarshals clientConfig.xml from the region directory with Castor and returns its client
	 * type as text. The reader is closed in finally even when unmarshalling fails. Each failure
	 * becomes a RuntimeException, which main catches, logs and turns into exit code -1.
	 */
	private static String readClientTypeId() {
		try {
			File clientConfigFile = new File(FewsInstance.getRegionDir(), FILENAME_CLIENTCONFIG);
			FileReader fileReader = new FileReader(clientConfigFile);
			try {
				ClientConfigComplexType castor = ClientConfigComplexType.unmarshalClientConfigComplexType(fileReader);
				return castor.getClientType().toString();
			} finally {
				try {
					fileReader.close();
				} catch (IOException e) {
					log.warn(e.getMessage(), e);
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Could not find file for client configuration.", e);
		} catch (MarshalException e) {
			throw new RuntimeException("Could not read file for client configuration.", e);
		} catch (ValidationException e) {
			throw new RuntimeException("File for client configuration is not valid.", e);
		}
	}
}
