/*
 * Keeps process-wide session settings and hands out a single session per process. init validates
 * its arguments, stores them in static fields, reads the optional master controller configuration
 * into an ordered id-to-controller map with an optional default, and then sets JVM-wide HTTPS key
 * store, trust store and host name checking. getInstance works only after init has succeeded; it
 * builds the one instance lazily, and that instance opens the current sessions table. The create
 * methods then make the single session on first use, return it again when it matches the request,
 * and raise SessionException when it does not.
 */
package nl.ixvodex.fews.system.session;

import java.io.File;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import nl.ixvodex.fews.castor.FewsMasterConfigComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.tables.CurrentSessionsTable;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

public class SessionManager {

    private static final Logger log = Logger.getLogger(SessionManager.class);

    private static File synchConfigFile;
    private static ExtendedDataSource dataSource;
    private static MCComplexType defaultMasterController;
    /**
     * Maps each master controller id to its configuration, in file order; it stays null when no
     * configuration file is given, which getMasterControllersCount turns into zero.
     */
    private static Map masterControllers;
    private static String clientAddress;

    private static SessionManager sessionManager;
    /**
     * Stays false while init runs and after any failure in it, so getInstance refuses a
     * half-configured manager.
     */
    private static boolean initialised;

    private CurrentSessionsTable table;
    private FewsSession session;

    public static String getClientAddress() {
        return clientAddress;
    }

    public static void setClientAddress(String clientAddress) {
        SessionManager.clientAddress = clientAddress;
    }

    public static void init(File synchConfigFile, ExtendedDataSource dataSource, String clientAddress) throws SessionException {
        // Cleared first so that an exception from any later step leaves the manager marked
        // uninitialised.
        initialised = false;
        // A null file is allowed: readConfiguration then skips parsing and no master controllers
        // are known.
        if (synchConfigFile != null && !synchConfigFile.exists())
            throw new IllegalArgumentException(synchConfigFile + " not found");
        if (dataSource == null)
            throw new IllegalArgumentException("No database connection.");
        if (clientAddress == null || clientAddress.length() == 0)
            throw new IllegalArgumentException("Illegal client address.");
        SessionManager.synchConfigFile = synchConfigFile;
        SessionManager.dataSource = dataSource;
        SessionManager.clientAddress = clientAddress;
        try {
            readConfiguration();
        } catch (SessionException e) {
            throw new SessionException("Could not read configuration.", e);
        }
        setHttpsSessionProperties();
        initialised = true;
    }

    private static void readConfiguration() throws SessionException {
        // Any parse failure, including the empty-list IllegalStateException below, is caught at
        // the end and rethrown as SessionException, which init wraps again.
        if (synchConfigFile != null && synchConfigFile.exists()) {
            try {
                FewsMasterConfigComplexType config = CastorUtils.unmarshal(synchConfigFile, FewsMasterConfigComplexType.class);
                if (config.getMcCount() == 0)
                    throw new IllegalStateException("No Master Controllers configured.");
                // With a duplicate id the later entry replaces the earlier value but keeps the
                // first entry's position.
                masterControllers = new LinkedHashMap();
                for (Enumeration e = config.enumerateMc(); e.hasMoreElements();) {
                    MCComplexType mc = (MCComplexType) e.nextElement();
                    masterControllers.put(mc.getMcId(), mc);
                }
                // An unknown default id is only logged; defaultMasterController then keeps its
                // previous value, which is null on the first call.
                if (config.getDefaultMcId() != null && config.getDefaultMcId().length() > 0) {
                    String defaultMcId = config.getDefaultMcId();
                    if (!masterControllers.containsKey(defaultMcId)) {
                        log.error("No configuration available for default Master Controller with ID " + defaultMcId);
                    } else {
                        defaultMasterController = (MCComplexType) masterControllers.get(defaultMcId);
                    }
                }
            } catch (Exception e) {
                throw new SessionException(e.getMessage(), e);
            }
        }
    }

    public static SessionManager getInstance() throws SessionException {
        if (!initialised)
            throw new IllegalStateException("The SessionManager has not been initialized.");
        // Built once and reused, so a later init with another data source does not rebuild the
        // table this instance holds.
        if (sessionManager == null)
            sessionManager = new SessionManager();
        return sessionManager;
    }

    private SessionManager() throws SessionException {
        try {
            table = new CurrentSessionsTable(dataSource);
        } catch (SQLException e) {
            throw new SessionException("Could not instantiate SessionManager due to database problems.", e);
        }
    }

    public LocalSession createLocalSession(String sessionTaskRunId) throws SessionException {
        // Task run ids match ignoring case. With a LocalSession for "A", a request for "a" returns
        // it. A request for "B" creates a new LocalSession that replaces the held session, even if
        // that was another type. Only a same-id session of another type causes an error.
        if (session == null || !session.getSessionTaskRunId().equalsIgnoreCase(sessionTaskRunId)) {
            session = new LocalSession(sessionTaskRunId);
        } else {
            if (!(session instanceof LocalSession))
                throw new SessionException("A session of another type has already been created.");
        }
        return (LocalSession) session;
    }

    public OCSession createOCSession() throws SessionException {
        // No arguments are compared here, so any existing OCSession is returned as it is.
        if (session == null) {
            session = new OCSession(synchConfigFile, dataSource, clientAddress);
        } else {
            if (!(session instanceof OCSession))
                throw new SessionException("A session of another type has already been created.");
        }
        return (OCSession) session;
    }

    public FSSession createFSSession(String mcId, String taskRunId) throws SessionException {
        if (session == null) {
            session = new FSSession(synchConfigFile, dataSource, mcId, taskRunId);
        } else {
            // The existing session must be an FSSession with the same task run id, ignoring case;
            // its mcId is not compared.
            if (!(session instanceof FSSession && session.getSessionTaskRunId().equalsIgnoreCase(taskRunId)))
                throw new SessionException("A session of another type has already been created.");
        }
        return (FSSession) session;
    }

    public static ExtendedDataSource getDataSource() {
        return dataSource;
    }

    public static int getMasterControllersCount() {
        if (masterControllers == null) return 0;
        return masterControllers.size();
    }

    public static Map getMasterControllers() {
        return masterControllers;
    }

    public static MCComplexType getDefaultMasterController() {
        return defaultMasterController;
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public FewsSession getSession() {
        return session;
    }

    private static void setHttpsSessionProperties() throws SessionException {
        // If either root config file is absent, the method returns before setting any property,
        // and the default host name verifier is left unchanged.
        File clientKeyStore = null, clientTrustStore = null;
        try {
            clientKeyStore = FewsInstance.getRootConfigFile("client.keystore");
            clientTrustStore = FewsInstance.getRootConfigFile("client.truststore");
        }
        catch (FewsException e) {
            throw new SessionException(e.getMessage(), e);
        }

        if (clientKeyStore == null) {
            if (log.isDebugEnabled()) log.debug("client.keystore root config file not found, so not setting system properties for https session.");
            return;
        }

        if (clientTrustStore == null) {
            if (log.isDebugEnabled()) log.debug("client.truststore root config file not found, so not setting system properties for https session.");
            return;
        }

        if (log.isDebugEnabled()) log.debug("Using client.keystore file " + clientKeyStore.getAbsolutePath());
        // These system properties are process-wide, so they apply to every SSL connection in the
        // JVM that reads them, not only to sessions.
        System.setProperty("javax.net.ssl.keyStore", clientKeyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.keyStorePassword", "KEYSTORE_PASSWORD");

        if (log.isDebugEnabled()) log.debug("Using client.truststore file " + clientTrustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStore", clientTrustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "KEYSTORE_PASSWORD");

        // Host name mismatches are logged and rejected unless the default verifier accepts them
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String urlHostName, SSLSession session) {
                // The platform's previous verifier decides first; this wrapper only adds a warning
                // before rejecting.
                if (defaultVerifier.verify(urlHostName, session))
                    return true;
                log.warn("The host name in the https URL (" + urlHostName + ") does not match the one from the https session (" + session.getPeerHost() + "); the connection is rejected.");
                return false;
            }
        };

        // Replaces the default for HttpsURLConnection instances created after this point, and init
        // calls it again on each successful run.
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

}
