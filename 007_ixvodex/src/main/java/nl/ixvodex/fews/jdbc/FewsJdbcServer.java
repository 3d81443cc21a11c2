/*
 * A headless server that publishes the local data store over VJDBC/RMI, and can optionally also
 * publish the underlying database. main validates its arguments and initializes the instance from
 * the region directory, using database credentials from clientConfig.xml. It then calls
 * setDataStore, initServerShell and run, in that order: initServerShell reads dataSource and run
 * requires dataStore. For a non-embedded data source, two background threads run. One refreshes
 * the data store every 5 seconds, and the other compacts index files once a day during hour 2.
 * close stops both threads and is wired to the instance shutdown listener and to the static
 * shutDown.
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
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main JDBC Server class
 * <p/>
 *
 */

@SuppressWarnings({"HardcodedLineSeparator"})
public class FewsJdbcServer {

    private static final Logger log = LogManager.getLogger();

    //start jdbc server on port
    private int startJdbcPort = 2000;

    //end range to wich jdbc will try to connect(if startPort is taken)
    private int endJdbcPort = 2000;

    // Stays -1 until run assigns it, so getPort returns -1 before run. After run it holds the port
    // the server actually bound.
    private int port = -1;

    // Set only by main; shutDown does nothing when it is null.
    private static FewsJdbcServer runningInstance;

    // Both threads are created with the object but started at most once, in initServerShell, and
    // only for a non-embedded source. A Thread cannot be started twice, so initServerShell is
    // single-use.
    private final Thread thread = new Thread(this::rollingBarrelRunnable, "_rolling barrel");

    private final Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_Refresh data store");

    // Null until setDataStore. initServerShell and close dereference dataSource, so calling either
    // one first throws a NullPointerException.
    private ExtendedDataSource dataSource;
    private DataStore dataStore;
    private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;

    // Polls once a minute, and an interrupt during the sleep ends the loop. lastRunTime records
    // the start time, not the finish time, so the 23-hour gap counts from when compaction began.
    private void rollingBarrelRunnable() {
        while (true) {
            //noinspection BusyWait
            try {
                Thread.sleep(60000L);
            } catch (final InterruptedException ignored) {
                break;
            }
            if (isRunRequired()) {
                final long startTime = System.currentTimeMillis();
                assert !dataSource.isEmbedded();
                // Compaction logs its own exceptions, so lastRunTime is updated even after a
                // failed run and no retry happens that day.
                compactCompactCacheFiles();
                lastRunTime = startTime;
            }
        }
    }

    // Every 12th pass does a full config refresh: passes 0, 12, 24 and so on, which at 5 s each is
    // once a minute. The other passes refresh only the runs. The first pass is a full refresh. Any
    // exception logs an error and ends the thread for good, leaving the server without refreshes
    // until it is restarted.
    private void refreshDataStoreRunnable() {
        assert !dataStore.getDataSource().getLocal().isEmbedded();
        int numberOfRefreshes = 0;
        while (true) {
            try {
                Thread.sleep(5000L);
            } catch (final InterruptedException ignored) {
                break;
            }
            assert !dataSource.isRepairCompactAndDefragRunning();
            try {
                // Because we cannot detect all changes make sure that all module configs are reloaded after 1 minute
                if (numberOfRefreshes % 12 == 0) dataStore.getConfig().refresh();
                else dataStore.getRuns().refresh(false);
            } catch (final Exception e) {
                log.error("Datastore refresh stopped, restart JDBC service\n" + e.getMessage(), e);
                break;
            }
            ++numberOfRefreshes;
        }
    }

    // Uses the default time zone, which main sets to GMT. Example: compaction starts at 02:00:30
    // on day one, and the poll at 02:01:30 sees only 60 s elapsed, far below the interval, so it
    // returns false. The next day's 02:00:xx poll sees about 24 h elapsed and returns true.
    // Because lastRunTime starts at 0, the first hour-2 poll always qualifies.
    public boolean isRunRequired() {
        return new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) == 2 && System.currentTimeMillis() - lastRunTime >= INTERVAL;
    }

    private void compactCompactCacheFiles() {
        final StringBuilder sb;
        log.info("LocalDataStore.Info: Compacting index files started");
        try {

            // Pending run data is flushed first so compaction works on current index files. A
            // false result from compaction triggers a repairing refresh(true).
            final Runs runs = dataStore.getRuns();
            runs.flush();

            final boolean success = runs.compactIndexFiles(false, false);
            if (!success) {
                log.info("Repair datastore index files");
                runs.refresh(true);
            }
        }
        catch (Exception e) {
            sb = new StringBuilder("LocalDataStore.Error: error while compacting index files:");
            sb.append(e.getMessage());
            log.error(sb.toString(), e);
        }
        log.info("LocalDataStore.Info: Compacting index files finished");
    }    

    /**
     * Default constructor.
     */
    public FewsJdbcServer() {
    }

    /**
     * Sets the data store
     */
    @SuppressWarnings({"TypeMayBeWeakened"})
    public void setDataStore(final DataStore dataStore) {
        // The data source is taken from the store, so passing null throws a NullPointerException
        // here.
        dataSource = dataStore.getDataSource();
        this.dataStore = dataStore;
    }

    private void initServerShell() throws JdbcServerException {
        // Throws an unchecked IllegalStateException, not JdbcServerException, when the instance is
        // not headless.
        if (!FewsInstance.isHeadless()) throw new IllegalStateException("!FewsInstance.isHeadless()");

        if (log.isDebugEnabled()) log.debug("Starting initialization");

        if (log.isDebugEnabled()) log.debug("Initializing session");
        if (log.isDebugEnabled()) log.debug("Initializing language");
        System.out.println("Initialization finished");
        log.info("JdbcServer.Info: " + FewsInstance.getInfo());

        // Must happen before start; the compaction thread runs one step below normal priority.
        thread.setPriority(Thread.NORM_PRIORITY - 1);

        // The refresh and rolling barrel runnables and close all assume a non-embedded source, so
        // the threads start under the same condition.
        if (!dataSource.getLocal().isEmbedded()) {
            thread.start();
            refreshDataStoreThread.start();
        }

        installShutdownHook();
    }

    private void installShutdownHook() {
        // Any shutdown of the instance routes through close, which stops the background threads.
        FewsInstance.setShutdownListener(instance -> close());
    }

    @SuppressWarnings({"UnusedParameters", "AssignmentOrMethodInvocationParameterFromCatchBlock"})
    public static void shutDown(final String[] ignored) {
        if (runningInstance != null) {
            runningInstance.close();
        }
    }

    @SuppressWarnings({"UseOfSystemOutOrSystemErr"})
    public void run() throws JdbcServerException {
        RmiConfiguration rmiConfiguration;


        if (dataStore == null) throw new IllegalStateException("dataStore == null");


        port = startJdbcPort;
        final VJdbcConfiguration configuration = new VJdbcConfiguration();
        try {
            final ConnectionConfiguration connConfig = new ConnectionConfiguration();
            connConfig.setDriver(FewsDriver.class.getName());
            connConfig.setId("FewsDataStore");
            connConfig.setUrl("jdbc:fewsDataStore");

            connConfig.setConnectionPooling(false);

            configuration.addConnection(connConfig);

            // The static data source is handed to FewsDatabaseDriver before its connection is
            // registered, and embedded modification-time fetching is switched on for this mode.
            if (allowPlainAccessToLocalDatabase) {
                FewsTableModificationTimes.setFetchWhenEmbedded(true);

                final ConnectionConfiguration dbConnConfig = new ConnectionConfiguration();

                FewsDatabaseDriver.setDataSource(dataSource);

                dbConnConfig.setDriver(FewsDatabaseDriver.class.getName());
                dbConnConfig.setId("FewsDatabase");
                dbConnConfig.setUrl("jdbc:fewsDatabase");
                dbConnConfig.setConnectionPooling(false);

                configuration.addConnection(dbConnConfig);
            }

            rmiConfiguration = new RmiConfiguration();
            rmiConfiguration.setRegistryPort(port);
            configuration.setRmiConfiguration(rmiConfiguration);

            final OcctConfiguration occtConfiguration = new OcctConfiguration();
            // Outside plain-access mode no OCCT configuration is set.
            if (allowPlainAccessToLocalDatabase) {
                // ten days
                occtConfiguration.setCheckingPeriodInMillis(864000000L);
                occtConfiguration.setTimeoutInMillis(864000000L);
                configuration.setOcctConfiguration(occtConfiguration);
            }

            VJdbcConfiguration.init(configuration);
        } catch (final ConfigurationException ex) {
            throw new JdbcServerException(this, "Error while starting VJdbc server",
                    ex);
        }

        // Each ExportException moves to the next port and retries with a new ConnectionServer.
        // Example: for range 2000..2002 with 2000 and 2001 busy, the third attempt uses 2002. If
        // 2002 is busy too, a JdbcServerException names the range. main passes the same start and
        // end, so only one port is tried.
        while (true) {
            try {
                final ConnectionServer cncServer = new ConnectionServer();
                cncServer.serve();
                break;
            } catch (final ExportException ignored) {
            	if (port == endJdbcPort)
            		throw new JdbcServerException(this, "Can not start VJDBC: No free port in range " + startJdbcPort + ".." + endJdbcPort);
                port++;
                rmiConfiguration.setRegistryPort(port);
                continue;
            } catch (final Exception e) {
                throw new JdbcServerException(this, "Error while starting VJdbc server", e);
            }

        }

        String hostName;
        try {
            // Used only for the log line; an unresolvable host is logged as "localhost".
            hostName = InetAddress.getLocalHost().getHostAddress();
        } catch (final UnknownHostException e) {
            hostName = "localhost";
        }
        log.info("JDBC server started at " + hostName + ":" + port);
    }

    // May be reached more than once, from shutDown, the shutdown listener and a failed run in
    // main. For an embedded source it only logs, because the threads were never started.
    public void close() {
        log.info("Shutting down JDBC server");
        if (!dataSource.getLocal().isEmbedded()) {
            // Waits up to 10,000 ms for the refresh and rolling barrel threads.
            ThreadUtils.stop(10000L, new Thread[]{refreshDataStoreThread, thread});
        }
    }


    private void purgeRecordsPendingDeletion() {
    }

    private static void printUsage() {
        System.out.println("Usage: " + "FewsJdbcServer <regiondir> [binPath]");
        System.out.println("    <regiondir>: Directory containing root config dir.");
        System.out.println("    <binPath>: Optional path to the bin dir of this Fews instance. ");

    }

    @SuppressWarnings({"AccessStaticViaInstance", "AssignmentOrMethodInvocationParameterFromCatchBlock"})
    public static void main(final String[] args) {
        if (args.length != 1 && args.length != 2 && args.length != 3) {
            printUsage();
            System.exit(-1);
        }

        final File jarFile = SystemUtils.getJarFile(FewsInstance.class);
        if (jarFile == null && SystemUtils.getPatchJar() == null) {
            System.out.println("class path should start with patch.jar");
            System.exit(-1);
        }

        final File regionDir = new File(args[0]);

        try {
            // Without clientConfig.xml, or when it yields no entries, UrlUserPassword.NONE is used
            // as the database credentials.
            final File configFile = RootConfigUtils.getSingleRootConfigFile(FileUtils.listFiles(regionDir), "clientConfig.xml");
            final UrlUserPassword urlUserPassword = ObjectArrayUtils.first(configFile == null
                    ? UrlUserPassword.clasz.emptyArray()
                    : XmlUtils.parse(configFile, streamReader -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(streamReader, "test"))
                    , UrlUserPassword.NONE);
            FewsInstance.init(regionDir, false, false, Function.NONE, Clasz.strings.emptyArray(), urlUserPassword, null);
            FewsInstance.getDataStore().refresh();
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
            System.exit(-1);
        }
        // Set after initialization and before the threads start, so the hour-2 check in
        // isRunRequired is evaluated in GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        String rmiPort = GlobalProperties.get("JdbcServerPort", "2000");
        // A non-numeric JdbcServerPort value throws an uncaught NumberFormatException here.
        int port = Integer.parseInt(rmiPort);
        try {
            runningInstance = new FewsJdbcServer();
            // Start and end are equal, so run tries exactly one port.
            runningInstance.setPortRange(port, port);

            runningInstance.setDataStore(FewsInstance.getDataStore());
            runningInstance.initServerShell();
        }
        catch (JdbcServerException e) {
            log.error( e.getMessage(), e );
            System.err.println( "JDBC server could not be started: " + ExceptionUtils.getMessage( e ) );
            e.printStackTrace();
            System.exit(-1);
        }

        try {
            runningInstance.run();
        } catch (JdbcServerException e) {
            log.error(e.getMessage(), e);
            System.err.println("Error running JDBC server: " + ExceptionUtils.getMessage(e));
            e.printStackTrace();
            // A failed run stops the background threads but does not call System.exit, unlike the
            // failures above.
            runningInstance.close();
        }
    }

    // Both bounds are inclusive, and run expects start to be no greater than end.
    public void setPortRange(final int startJdbcPort, final int endJdbcPort) {
        this.startJdbcPort = startJdbcPort;
        this.endJdbcPort = endJdbcPort;
    }

    public int getPort() {
        return port;
    }

    public boolean isAllowPlainAccessToLocalDatabase() {
        return allowPlainAccessToLocalDatabase;
    }

    public void setAllowPlainAccessToLocalDatabase(final boolean allowPlainAccessToLocalDatabase) {
        this.allowPlainAccessToLocalDatabase = allowPlainAccessToLocalDatabase;
    }

    private void updateExpiryTimes() {
    }

    // Starting at 0 makes the first hour-2 window qualify. At 23 h the interval exceeds the
    // one-hour window, so compaction runs at most once per window, yet it stays under a day, so
    // the next day's window is not missed.
    private long lastRunTime = 0;
    // 23 hours
    private static final long INTERVAL = 82800000L;
    // Defaults to false and must be set before run, which is the only place it is read.
    private boolean allowPlainAccessToLocalDatabase;

}
