package nl.ixvodex.fews.system.session;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoiceSequenceChoice;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ClientConnectionGroup;
import nl.ixvodex.fews.castor.FewsMasterConfigComplexType;
import nl.ixvodex.fews.castor.JMSServerInstallComplexType;
import nl.ixvodex.fews.castor.JNDIContextComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.QueueComplexType;
import nl.ixvodex.fews.castor.RootComplexType;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.util.jrestart.MCRestarter;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.synch.CurrentSessionsTable;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/** Creates and holds the single session (local, OC, FS or service) of this process. */
public class SessionManager {
	private static final Logger log = Logger.getLogger(SessionManager.class);

	/** Default key store and trust store file names, looked up in the root config directory */
	private static final String DEFAULT_CLIENT_KEY_STORE_FILE_NAME = "client.keystore";
	private static final String DEFAULT_CLIENT_TRUST_STORE_FILE_NAME = "client.truststore";

	/** Initialised in init. */
	private static File clientConfigFile;
	private static File synchConfigFile;
	private static ExtendedDataSource dataSource;
	private static MCComplexType defaultMasterController;
	private static String defaultJNDIConnectionFactory;
	private static Map<String, MCComplexType> masterControllers;
	private static String clientAddress;
	/** The static singleton session manager. */
	private static SessionManager sessionManager;
	/** Initialised when getInstance is invoked for the first time. */
	private CurrentSessionsTable table;
	/** The session, only one is allowed. Initialised when one of the create methods is called. */
	private FewsSession session;
	private static boolean initialised;

	public static String getClientAddress() {
		return clientAddress;
	}

	/**
	 * Skips the non-null and non-empty check that init applies to the client address.
	 */
	public static void setClientAddress(String clientAddress) {
		SessionManager.clientAddress = clientAddress;
	}

	/** Initialises the stand alone singleton (Session) session manager.
	 * @param dataSource the JDBC data source
	 * @throws SessionException if the trust store configuration cannot be resolved
	 */
	public static void initSA(ExtendedDataSource dataSource) throws SessionException {
		// Marked initialised before the trust store is resolved, so a SessionException from there
		// still leaves getInstance usable; no client or synch config is read here.
		initialised = true;
		SessionManager.dataSource = dataSource;
		// Initialize the system properties to the https properties if required, using the regions trustore
		setHttpsSessionPropertiesTrustStoreOnly();
	}

	/** Initialises the singleton session manager.
	 * @param clientConfigFile clientConfig.xml file, null indicates in memory data exchange
	 * @param synchConfigFile synchConfig.xml file, null indicates in memory data exchange
	 * @param dataSource the JDBC data source
	 * @param clientAddress the clients host name, must not be null or empty
	 * @throws SessionException if the configuration cannot be read
	 */
	public static void init(File clientConfigFile, File synchConfigFile, ExtendedDataSource dataSource, String clientAddress) throws SessionException {
		init(clientConfigFile, synchConfigFile, dataSource, clientAddress, null);
	}

	/** Initialises the singleton session manager.
	 * @param clientConfigFile clientConfig.xml file, null indicates in memory data exchange
	 * @param synchConfigFile synchConfig.xml file, null indicates in memory data exchange
	 * @param dataSource the JDBC data source
	 * @param clientAddress the clients hostname
	 * @param mcComplexType the MCComplexType if the SessionManager should be initialized with this MC overwriting the MCs
	 * in the clientConfig.xml
	 * @throws SessionException if the configuration cannot be read
	 */
	public static void init(File clientConfigFile, File synchConfigFile, ExtendedDataSource dataSource, String clientAddress, MCComplexType mcComplexType) throws SessionException {
		// Cleared first and set again only on the last line, so a failed check or config read
		// leaves the manager uninitialised and getInstance throws.
		initialised = false;
		// check parameters
		if (clientConfigFile != null && !clientConfigFile.exists()) throw new IllegalArgumentException(clientConfigFile + " not found");
		if (synchConfigFile != null && !synchConfigFile.exists()) throw new IllegalArgumentException(synchConfigFile + " not found");
		if (dataSource == null) throw new IllegalArgumentException("No database connection.");
		if (clientAddress == null || clientAddress.length() == 0) throw new IllegalArgumentException("Illegal client address.");
		// init session management
		SessionManager.clientConfigFile = clientConfigFile;
		SessionManager.synchConfigFile = synchConfigFile;
		SessionManager.dataSource = dataSource;
		SessionManager.clientAddress = clientAddress;

		// Read the configuration from the clientConfig or synchConfig file
		try {
			readConfiguration(mcComplexType);
		} catch (SessionException e) {
			throw new SessionException("Could not read configuration.", e);
		}

		// Try and set the region directory as it would be used in batch runs
		// this is only needed for the unit tests
		if (FewsInstance.getRegionDir() == null) {
   		    // The config file's parent directory is used as the region directory, with the
   		    // clientConfig preferred over the synchConfig.
   		    if (clientConfigFile != null)
				FewsInstance.setRegionDirForUnitTest(clientConfigFile.getParentFile());
			else if (synchConfigFile != null) 
				FewsInstance.setRegionDirForUnitTest(synchConfigFile.getParentFile());
		}

		// Initialize the system properties to the https properties if required , using the regions keystore and truststore 
		setHttpsSessionProperties();
		
		initialised = true;	// do this the last after all is fine
	}

	private static void readConfiguration(MCComplexType mcComplexType) throws SessionException {
		if (clientConfigFile == null && synchConfigFile == null) return;	// no config
		if(System.getProperty("snapshotDir") != null) return;	// running in snapshot mode
		try {
			// When both files are given, the synchConfig wins and the clientConfig is not read.
			if (synchConfigFile == null) {
				ClientConfigComplexType config = (ClientConfigComplexType)
					CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
				ClientConfigComplexTypeChoiceSequence choiceSequence =
					config.getClientConfigComplexTypeChoice().getClientConfigComplexTypeChoiceSequence();
				if (choiceSequence == null) return; // no config
				// Create the master controller with the given mcComplexType
				if(mcComplexType != null) {
					masterControllers = new LinkedHashMap<String, MCComplexType>();
					// A given controller replaces all controllers from the clientConfig and is
					// stored under the fixed id "MC".
					masterControllers.put("MC", mcComplexType);
					defaultMasterController = mcComplexType;
				} else {
					// Get jms server
					JMSServerInstallComplexType jmsServer = getJmsServer(choiceSequence);
					// With no JMS server the controller map and default are not assigned.
					if (jmsServer == null) return;
					masterControllers = new LinkedHashMap<String, MCComplexType>();
					// Create the Master Controller Config
					MCComplexType complexType = new MCComplexType();
					complexType.setId("MC");
					complexType.setJndicontext(getJNDIContext(jmsServer));
					QueueComplexType queue = new QueueComplexType();
					RootComplexType root = new RootComplexType();
					root.setJndi(jmsServer.getRootJNDI());
					queue.setRoot(root);
					complexType.setQueue(queue);
					// Put the master controller
					masterControllers.put("MC", complexType);
					defaultMasterController = complexType;
				}
			} else {
				FewsMasterConfigComplexType config = (FewsMasterConfigComplexType)
						CastorUtils.unmarshal(synchConfigFile, FewsMasterConfigComplexType.class);
				if (config.getMcCount() == 0)
					throw new IllegalStateException("No Master Controllers configured.");

				// The LinkedHashMap keeps the configured order of master controllers; a repeated
				// id replaces the earlier entry under that key.
				masterControllers = new LinkedHashMap<String, MCComplexType>();
				for (Enumeration<MCComplexType> e = config.enumerateMc(); e.hasMoreElements();) {
					MCComplexType mc = e.nextElement();
					masterControllers.put(mc.getId(), mc);
				}

				// set default master controller
				if (config.getDefaultMcId() != null && !config.getDefaultMcId().isEmpty()) {
					String defaultMcId = config.getDefaultMcId();
					// An unknown default id is only logged, so defaultMasterController is not
					// assigned here.
					if (!masterControllers.containsKey(defaultMcId)) {
						log.error("No configuration available for default Master Controller with ID " + defaultMcId);
					} else {
						defaultMasterController = masterControllers.get(defaultMcId);
					}
				}
			}
		} catch (Exception e) {
			// Every failure, including unmarshalling and the IllegalStateException for zero
			// controllers, leaves here as a SessionException.
			throw new SessionException(e.getMessage(),e);
		}
	}

	private static JMSServerInstallComplexType getJmsServer(ClientConfigComplexTypeChoiceSequence choiceSequence) {
		ClientConfigComplexTypeChoiceSequenceChoice choice =
			choiceSequence.getClientConfigComplexTypeChoiceSequenceChoice();
		ClientConnectionGroup clientConnectionGroup;
		// Only the first connection is used; without connections the choice's own connection group
		// is used, and null is returned if there is none.
		if (choice.getConnectionCount() > 0) {
			ClientConnectionComplexType connection = choice.getConnection(0);
			clientConnectionGroup = connection.getClientConnectionGroup();
		} else
			clientConnectionGroup = choice.getClientConnectionGroup();

		if (clientConnectionGroup != null) {
			return clientConnectionGroup.getJmsServer();
		}
		return null;
	}

	/**
	 * The instance and its CurrentSessionsTable are built only on the first call; a later init
	 * with another data source does not rebuild them.
	 */
	public static SessionManager getInstance() throws SessionException {
		if (!initialised) throw new IllegalStateException("The SessionManager has not been initialized.");
		if (sessionManager == null)
			sessionManager = new SessionManager();
		return sessionManager;
	}

	private SessionManager() throws SessionException {
		this.table = new CurrentSessionsTable(dataSource);
	}

	/**
	 * Unlike the other create methods, a different task run id (compared ignoring case) replaces
	 * the current session whatever its type. The same id returns it only if it is already a
	 * LocalSession.
	 */
	public LocalSession createLocalSession(String sessionTaskRunId) throws SessionException {
		if (session != null && session.getSessionTaskRunId().equalsIgnoreCase(sessionTaskRunId)) {
			if (session instanceof LocalSession) return (LocalSession) session;
			throw new SessionException("A session of another type has already been created.");
		} else {
			session = new LocalSession(sessionTaskRunId);
			return (LocalSession) session;
		}
	}

	public OCSession createOCSession() throws SessionException {
		if (session != null) {
			if (session instanceof OCSession) return (OCSession) session;
			throw new SessionException("A session of another type has already been created.");
		}
		session = new OCSession(synchConfigFile, dataSource, clientAddress,getPID());
		return (OCSession) session;
	}

	public FSSession createFSSession(String mcId, String taskRunId) throws SessionException {
		// Any existing session causes an exception unless it is an FSSession with the same task
		// run id, ignoring case; the message says "another type" even when only the id differs.
		if (session != null) {
			if (session instanceof FSSession && session.getSessionTaskRunId().equalsIgnoreCase(taskRunId))
				return (FSSession) session;
			throw new SessionException("A session of another type has already been created.");
		}
		session = new FSSession(synchConfigFile, dataSource, taskRunId);
		return (FSSession) session;
	}

	public ServiceSession createServiceSession() throws SessionException {
		if (session != null) {
			if (session instanceof ServiceSession) return (ServiceSession) session;
			throw new SessionException("A session of another type has already been created, " + session);
		}
		session = new ServiceSession(synchConfigFile, dataSource, clientAddress,getPID());
		return (ServiceSession) session;
	}

	public static ExtendedDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Returns 0 when no controllers were ever configured, whereas getMasterControllers returns
	 * null in that case.
	 */
	public static int getMasterControllersCount() {
		if (masterControllers == null) return 0;
		return masterControllers.size();
	}

	public static Map<String, MCComplexType> getMasterControllers() {
		return masterControllers;
	}

	public static MCComplexType getDefaultMasterController() {
		return defaultMasterController;
	}

	public static String getDefaultJNDIConnectionFactory() {
		return defaultJNDIConnectionFactory;
	}

	public static boolean isInitialised() {
		return initialised;
	}

	public FewsSession getSession() {
		return session;
	}

	private static void setHttpsSessionPropertiesTrustStoreOnly() throws   SessionException {
		//use default if not defined
		File clientTrustStore = null;
		try {
			clientTrustStore = FewsInstance.getRootConfigFile(DEFAULT_CLIENT_TRUST_STORE_FILE_NAME);
		}catch (FewsException ex) {
			throw new SessionException(ex.getMessage(),ex);
		}

		ProcessContext.setHttpsSessionPropertiesTrustStoreOnly(clientTrustStore);

		//Also set jaas configuration specified if needed
		setJaasLoginConfigurationProperties();
	}
	private static void setHttpsSessionProperties() throws   SessionException {
		//use default if not defined
		File clientKeyStore = null;
		File clientTrustStore = null;
		try {
			clientKeyStore = FewsInstance.getRootConfigFile(DEFAULT_CLIENT_KEY_STORE_FILE_NAME);

			//If not found try default trust store only
			if((clientKeyStore == null) || (!clientKeyStore.exists())) {
				setHttpsSessionPropertiesTrustStoreOnly();
				return;
			}
			clientTrustStore = FewsInstance.getRootConfigFile(DEFAULT_CLIENT_TRUST_STORE_FILE_NAME);
		}catch (FewsException ex) {
			throw new SessionException(ex.getMessage(),ex);
		}

		ProcessContext.setHttpsSessionProperties(clientKeyStore,clientTrustStore);

		//Also set jaas configuration specified if needed
		setJaasLoginConfigurationProperties();
	}

	/**
	 * A login config already given as a system property is kept; auth.conf from the root config
	 * directory is used only if none is set. Proxy authentication is applied in both cases.
	 */
	private static void setJaasLoginConfigurationProperties() throws SessionException {
		//If jaas is not set, try default location
		if(System.getProperty("java.security.auth.login.config") == null) {
			//use default if not defined
			File jaasAuthFile = null;
			try {
				jaasAuthFile = FewsInstance.getRootConfigFile("auth.conf");
				//Set default auth.conf config if found
				if(jaasAuthFile != null)
					System.setProperty("java.security.auth.login.config", jaasAuthFile.getCanonicalPath());
			} catch (FewsException ex) {
				throw new SessionException(ex.getMessage(), ex);
			} catch (IOException e) {
				throw new SessionException(e.getMessage(), e);
			}
		}
		ProcessContext.setHttpProxyAuthentication();
	}

	/**
	 * A value that is not a number, including null, becomes a SessionException that carries the
	 * raw string.
	 */
	private static int getPID() throws SessionException {
		String pidString = null;
		try {
			pidString = MCRestarter.getPID();
			return Integer.parseInt(pidString);
		} catch (NumberFormatException e) {
			throw new SessionException("Could not parse PID id "+pidString);
		} catch (IOException e) {
			throw new SessionException("Error getting PID for OCSession "+e.getMessage());
		}
	}

	/**
	 * Also sets defaultJNDIConnectionFactory as a side effect, so the last call decides what
	 * getDefaultJNDIConnectionFactory returns.
	 */
	public static JNDIContextComplexType getJNDIContext(JMSServerInstallComplexType castor) {
		JNDIContextComplexType res = new JNDIContextComplexType();
		
		int serverPort= castor.getAppServerPort();
		String hostName=castor.getAppServerName();
		
		// Depending on specified type we set the jndicontext
		// also add the default port for each type if not set
		switch(castor.getAppServerType().getType()){
			case 0:
			case 1:
			case 2:
				res.setFactory("org.jnp.interfaces.NamingContextFactory");
				res.setPrefixes("org.jboss.naming:org.jboss.interfaces");
				if(serverPort == 0 )
					serverPort = 1099;
				res.setProvider("jnp://" + hostName + ':' +  serverPort);
				defaultJNDIConnectionFactory = "ConnectionFactory";
				break;
			case 3:
				res.setFactory("org.jboss.naming.remote.client.InitialContextFactory");
				res.setPrefixes("");
				if(serverPort == 0 )
					serverPort = 4447;
				defaultJNDIConnectionFactory = "RemoteConnectionFactory";
				res.setProvider("remote://" + hostName + ':' +  serverPort);
				break;
			case 4:
				res.setFactory("weblogic.jndi.WLInitialContextFactory");
				res.setPrefixes("");
				serverPort = castor.getAppServerPort();
				if(serverPort == 0 )
					serverPort = 1099;
				res.setProvider("t3://" + hostName + ':' +  serverPort);
				defaultJNDIConnectionFactory = "javax/jms/QueueConnectionFactory";
				break;
			case 5:
				res.setFactory("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
				res.setPrefixes("");
				serverPort = castor.getAppServerPort();
				if(serverPort == 0 )
					serverPort = 61616;
				res.setProvider("tcp://" + hostName + ':' +  serverPort + "?wireFormat.maxInactivityDuration=600000");
				defaultJNDIConnectionFactory = "ConnectionFactory";
				break;			
			default:
				// Any type outside 0 to 5 ends here as an unchecked exception.
				throw new RuntimeException("First validate xml against xsd");
		}
		return res;
	}
}
