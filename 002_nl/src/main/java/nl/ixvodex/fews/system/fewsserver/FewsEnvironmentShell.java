/*
 * Runs a long-lived server process. main initialises the FEWS instance with loginAction as its
 * client-config callback, then either restarts for a patch or refreshes the data store and writes
 * a PID file. It then builds the shell and runs it, and polls every minute. The constructor
 * registers a session and starts the compaction thread and the shutdown listener. run refreshes
 * the store, starts the refresh thread for a non-embedded source and starts the PI service. The
 * static clientType, set by the login callback before construction, decides whether an OC session
 * and its update thread exist. close undoes these steps, and when restartRequired is true main
 * closes the shell and forks a new JVM with the same arguments.
 */
package nl.ixvodex.fews.system.fewsserver;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URLClassLoader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeChoice;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsSequence;
import nl.ixvodex.fews.castor.ConnectionsSequenceChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.gui.explorer.AboutUtils;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.plugin.systemmonitor.FewsSessionsTable;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.RootConfigFileDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.JavaProcess;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.log4j.Logger;

@Deprecated
public class FewsEnvironmentShell {
    /**
     * This is an instance field, so it captures the default time zone when the shell is
     * constructed, and main sets that to GMT just before. The system info text written in init is
     * therefore formatted in GMT.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
    private static final Logger log = Logger.getLogger(FewsEnvironmentShell.class);
    /**
     * Used by getPID to split the runtime name at "@".
     */
    private static final Pattern AT_PATTERN = Pattern.compile("@");

    /**
     * Set by initClientType while FewsInstance.init runs loginAction, before any instance exists.
     * init and close read it to decide whether the OC session and updateSessionThread are used.
     */
    private static ClientType clientType = null;
    private ExtendedDataSource dataSource;
    private DataStore dataStore;
    private FewsSessionsTable fewsSessionsTable;
    private ConfigFileSelection<RootConfigFileDescriptor> rootConfigFiles = null;
    /**
     * Polled once a minute by the sleep loop in main. When it is true, main closes the shell and
     * relaunches the class in a new process.
     */
    private boolean restartRequired = false;

    /**
     * Assigned in main and used by shutDown. It stays null if construction fails.
     */
    private static FewsEnvironmentShell runningInstance = null;

    /**
     * Starting at 0 means the first check during hour 2 always passes the 23-hour interval test.
     */
    private long lastRunTime = 0;
    // 23 hours
    private static final long INTERVAL = 82800000L;
    private SystemActivityDescriptor systemActivityDescriptor;
    private int piServicePort;
    /**
     * All three threads are created with the instance, but only compactIndexFilesThread is always
     * started. The session thread starts only for OC, and the refresh thread only when the data
     * source is not embedded.
     */
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");
    private Thread compactIndexFilesThread = new Thread(this::compactIndexFilesRunnable, "_compact index files thread");
    private Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_Refresh data store");

    /**
     * Wakes every minute. More than 10 minutes after the previous sweep it updates expiry times
     * and drops deleted runs from memory, then compacts the index files once a night when
     * isRunRequired allows. A DataStoreException in the sweep is only logged, and the loop ends
     * when ThreadUtils.sleep throws Interruption.
     */
    private void compactIndexFilesRunnable() {
        // The clock starts when the thread starts, so the first sweep happens roughly ten minutes
        // after init.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            while (true) {
                ThreadUtils.sleep(60000L);

                assert !dataStore.getDataSource().isEmbedded();

                // every 10 minutes
                if (System.currentTimeMillis() - currentTimeMillis > 600000L) {
                    try {
                        currentTimeMillis = System.currentTimeMillis();
                        dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndDetectDeleted(false, false, false);
                        dataStore.getRuns().removeDeletedFromMemory();
                    } catch (DataStoreException e) {
                        log.error("Error remove deleted run from memory " + e.getMessage(), e);
                    }
                }

                // lastRunTime is stamped before compacting, so a failing compaction is not retried
                // every minute for the rest of that hour.
                if (isRunRequired()) {
                    lastRunTime = System.currentTimeMillis();
                    compactCompactCacheFiles();
                }
            }
        } catch (Interruption interruption) {
            return;
        }
    }

    /**
     * Wakes every 5 seconds. With counter values 0, 12, 24… the config is refreshed, and on the
     * other eleven cycles only the runs are refreshed. So the config refreshes about once a minute
     * (12 × 5 s). Any exception is logged and ends the thread for good; only close's stop or an
     * Interruption from sleep ends it otherwise.
     */
    private void refreshDataStoreRunnable() {
        assert !dataStore.getDataSource().isEmbedded();
        int refreshCount = 0;
        while (true) {
            try {
                ThreadUtils.sleep(5000L);
            } catch (Interruption interruption) {
                return;
            }
            assert !dataSource.isRepairCompactAndDefragRunning();
            try {
                // config every 12th cycle, runs otherwise
                if (refreshCount % 12 == 0) {
                    // Resetting to 0 keeps the counter from ever growing large. The increment
                    // below then makes the next cycle 1.
                    refreshCount = 0;
                    dataStore.getConfig().refresh();
                } else {
                    dataStore.getRuns().refresh(false);
                }
            } catch (Exception e) {
                log.error("Datastore refresh stopped, restart JDBC service\n"+e.getMessage(), e);
                return;
            }
            refreshCount++;
        }
    }

    private void purgeRecordsPendingDeletion() {
    }

    private void updateExpiryTimes() {
    }

    /**
     * True only during hour 2 of the default time zone (GMT once main has run) and at least 23
     * hours after the last run. Example: a run at 02:00 makes 02:01–02:59 fail the interval test,
     * and the next day at 02:00, 24 hours later, passes. The 23-hour gap allows the next night and
     * blocks a second run in the same hour.
     */
    private boolean isRunRequired() {
        return (new GregorianCalendar().get(Calendar.HOUR_OF_DAY) == 2 &&
                System.currentTimeMillis() - lastRunTime >= INTERVAL);
    }

    /**
     * Flushes runs first so pending changes are on disk before compaction. A false result from
     * compactIndexFiles triggers a full refresh(true) as repair. Errors are logged and "finished"
     * is logged in every case.
     */
    private void compactCompactCacheFiles() {
        log.info("LocalDataStore.Info: Compacting index files started");
        try {
            Runs runs = dataStore.getRuns();
            runs.flush();
            if (!runs.compactIndexFiles(false, false)){
                log.info("Repair datastore index files");
                runs.refresh(true);
            }
        }
        catch (Exception e) {
            log.error("LocalDataStore.Error: error while compacting index files:" + e.getMessage(), e);
        }
        log.info("LocalDataStore.Info: Compacting index files finished");
    }

    /**
     * Registers close as the listener given to FewsInstance; the server argument passed to it is
     * ignored.
     */
    private void installShutdownHook() {
        FewsInstance.setShutdownListener(fewsServer -> close());
    }

    /**
     * Arguments are ignored. Does nothing when main has not yet stored an instance.
     */
    public static void shutDown(String[] args) {
        if (runningInstance != null)
            runningInstance.close();
    }

    /**
     * Stops the PI service first, which also removes the config listener and closes the session.
     * It then stops each thread only if it was started under the same conditions as in init and
     * run, and removes PID files. It can run twice: from the shutdown listener and from main's
     * restart path.
     */
    public void close() {
        log.info("Shutting down FewsEnvironment shell");
        stopPiService();
        if (!dataSource.isEmbedded())
            ThreadUtils.stop(10000, refreshDataStoreThread);
        if (clientType == ClientType.OC)
            ThreadUtils.stop(10000, updateSessionThread);
        deletePIDFile();
        ThreadUtils.stop(10000, compactIndexFilesThread);
    }

    /**
     * Deletes every file in the region dir whose name ends in "pid", not only this process's. A
     * failed delete is logged as a warning and the loop goes on.
     */
    private static void deletePIDFile() {
        File regionDir = FewsInstance.getRegionDir();
        for (String fileName : regionDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith("pid");
            }
        })) {
            try {
                FileUtils.deleteIfExists(new File(regionDir, fileName));
            } catch (IOException e) {
                log.warn(String.format("Failed to delete old PID file %s: %s", fileName, e.getMessage()));
            }
        }
    }

    /**
     * Expects the region dir and an optional bin dir; any other argument count prints usage and
     * exits with -1.
     */
    public static void main(String[] args) {
        if ((args.length != 1) && (args.length != 2)) {
            printUsage();
            System.exit(-1);
        }
        final String regionDirPath = args[0];
        final String binDirPath = (args.length == 2) ? args[1] : null;
        try {
            // loginAction is the callback that validates clientConfig and sets clientType, so
            // clientType is known before the constructor reads it.
            FewsInstance.init(regionDirPath, binDirPath, true,
                    null, false, "Log4jConfig-FewsEnvironmentShell.xml",
                    "nl/ixvodex/fews/system/fewsserver/DefaultLog4jConfig-FewsEnvironmentShell.xml",
                    FewsEnvironmentShell::loginAction, Clasz.strings.emptyArray());

            // A pending patch relaunches the class with the region and bin dir paths and returns.
            // No PID file is written and no shell is created in this process.
            if (Patch.isRestartRequired()) {
                final String[] ARGS = {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
                Patch.restartApplication(FewsEnvironmentShell.class, ARGS);
                return;
            } else {
                // Loads the store and removes expired or deleted runs from memory before the shell
                // starts its own threads.
                final DataStore dataStore = FewsInstance.getDataStore();
                dataStore.refresh();
                dataStore.getRuns().getTaskRunDescriptors().updateExpiryTimesAndDetectDeleted(false, false, false);
                dataStore.getRuns().removeDeletedFromMemory();
            }

        } catch (Interruption interruption) {
            System.exit(-1);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            System.exit(-1);
        }
        // Reached only when init succeeded, because every failure above exits.
        writePIDFile();

//        Use GMT as the default time zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        System.out.println("Starting fews environment shell ...");

        try {
            // Must follow the time zone change, so dateFormat and the hour check in isRunRequired
            // use GMT.
            runningInstance = new FewsEnvironmentShell();
            runningInstance.run();
        } catch (Exception e) {
            log.error("Fews environment shell could not be started", e);
            System.exit(-1);
        }

        // go to sleep till the application needs a restart
        // - or till force closed
        while (!runningInstance.restartRequired) {
            try {
                ThreadUtils.sleep(60000);
            } catch (Interruption interruption) {
                log.error(interruption.getMessage(), interruption);
                interruption.printStackTrace();
                break;
            }
        }

        // Also false after an Interruption broke the loop; main then just returns.
        if (runningInstance.restartRequired) {
            log.info("Restarting FewsEnvironmentShell...");
            runningInstance.close();
            FewsInstance.shutdown();

            // fork the process and return the underlying java process
            final String[] ARGS = {FewsInstance.getRegionDir().getPath(), App.getBinDir().getPath()};
            try {
                // The child gets the same region and bin dir arguments as a patch restart.
                JavaProcess process = JavaProcess.exec(ClassLoader.getSystemClassLoader(),
                        FewsEnvironmentShell.class.getName(), ARGS, 5);
                // With a patch loaded, the class loader is cast to URLClassLoader and closed. A
                // ClassCastException here falls to the outer catch and exits with -1.
                if (Patch.isLoaded()) {
                    URLClassLoader classLoader = (URLClassLoader)FewsEnvironmentShell.class.getClassLoader();
                    try {
                        classLoader.close();
                    } catch (IOException e) {
                        log.error("Error closing classloader: "+e.getMessage(), e);
                    }
                }
                // Waits for the child, rethrows any exception it recorded into the outer catch,
                // and always destroys the handle.
                try {
                    process.waitFor();
                    Exception exception = process.getException();
                    if (exception != null)
                        throw exception;
                } finally {
                    process.destroy();
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                e.printStackTrace();
                System.exit(-1);
            }
        }
    }

    /**
     * With a local data store format, the type is SA when the root config file synchConfig.xml is
     * absent and OC when it is present. Otherwise a reachable database server means OC. Failing
     * both, the configured client type name is looked up, and an unknown name throws.
     */
    private static void initClientType(ClientConfigComplexType type) {
        ClientConfigComplexTypeChoice clientConfigType = type.getClientConfigComplexTypeChoice();
        if (type.getLocalDataStoreFormat() != null) {
            try {
                clientType = FewsInstance.getRootConfigFile("synchConfig.xml") == null ? ClientType.SA : ClientType.OC;
            } catch (FewsException e) {
                throw new RuntimeException("Error getting synchConfig.xml :" + e.getLocalizedMessage(), e);
            }

        } else if (getDatabaseServer(clientConfigType) != null)
            clientType = ClientType.OC;
        else {
            String s = clientConfigType.getClientType().toString();

            clientType = ClientType.getByName(s);
            if (clientType == null)
                throw new RuntimeException("Unknown client type " + s);
        }
    }

    /**
     * Prefers the server connection group on the choice itself, then the first connection's group.
     * Returns null when there is no connections sequence or no connection.
     */
    private static DatabaseServerClientConfigComplexType getDatabaseServer(ClientConfigComplexTypeChoice choice) {
        ConnectionsSequence connectionsSequence = choice.getConnectionsSequence();
        if (connectionsSequence != null && connectionsSequence.getConnectionsSequenceChoice().getServerConnectionGroup() != null)
            return connectionsSequence.getConnectionsSequenceChoice().getServerConnectionGroup().getDatabaseServer();
        if (connectionsSequence != null && connectionsSequence.getConnectionsSequenceChoice().getConnectionCount() > 0)
            return connectionsSequence.getConnectionsSequenceChoice().getConnection(0).getServerConnectionGroup().getDatabaseServer();

        return null;
    }

    /**
     * Sets clientType first, then validates the config. A direct server connection group is
     * returned at once, even if synch profiles are configured. Otherwise it rejects more than one
     * connection and any synch profile. Every successful path pairs the database server with
     * SynchProfile.NONE.
     */
    private static Box<DatabaseServerClientConfigComplexType, SynchProfile> loginAction(ClientConfigComplexType type) {
        if (type == null)
            throw new RuntimeException("Config.Error. clientConfig.xml missing");

        initClientType(type);

        ClientConfigComplexTypeChoice complexTypeChoice = type.getClientConfigComplexTypeChoice();
        if (complexTypeChoice == null)
            throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");

        ConnectionsSequence connectionsSequence = complexTypeChoice.getConnectionsSequence();
        if (connectionsSequence == null)
            throw new RuntimeException("Config.Error: No connection found in clientConfig.xml");

        ConnectionsSequenceChoice connectionsSequenceChoice = connectionsSequence.getConnectionsSequenceChoice();
        if (connectionsSequenceChoice.getServerConnectionGroup() != null)
            return new Box<>(connectionsSequenceChoice.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);

        if (connectionsSequenceChoice.getConnectionCount() > 1)
            throw new RuntimeException("Config.Error: Only configure one connection in clientConfig.xml");
        ClientConnectionComplexType connectionType = connectionsSequenceChoice.getConnection(0);

        if (connectionsSequenceChoice.getConnectionCount() > 1)
            throw new RuntimeException("Config.Error: Only configure one connection in clientConfig.xml");
        if (connectionType.getSynchProfileIdCount() > 0 || type.getSynchProfileCount() > 0)
            throw new RuntimeException("Config.Error: Don't configure synch profiles in clientConfig.xml");
        return new Box<>(connectionType.getServerConnectionGroup().getDatabaseServer(), SynchProfile.NONE);
    }

    /**
     * Old PID files are removed before the new one is written. If the PID cannot be read, nothing
     * is written and only a warning is logged.
     */
    private static void writePIDFile() {
//        Removes old PID files in the region dir and writes a new one for this process
        deletePIDFile();
        String pid = null;
        try {
            pid = getPID();
        } catch (IOException e) {
            log.warn("Failed to get PID for FewsEnvironmentShell: " + e.getMessage());
            return;
        }
        File regionDir = FewsInstance.getRegionDir();
        // For a runtime name like "1234@host" the file is "1234.pid" and holds the text "1234".
        File file = new File(regionDir, pid + ".pid");
        log.info("Writing process id file " + file.getAbsolutePath());
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(pid);
        } catch (IOException e) {
            log.warn("Failed to write PID file for FewsEnvironmentShell: " + e.getMessage());
        }
    }

    /**
     * Pattern.split returns the whole name when it has no "@", so the first field is returned in
     * that case too. An empty array, and so the IOException, only occurs when the name is nothing
     * but "@" characters.
     */
    private static String getPID() throws IOException {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        if (log.isDebugEnabled())
            log.debug("ManagementFactory.getRuntimeMXBean().getName() returned as PID" + name);

        // Expecting a name like PID@host (where PID is a positive integer number)
        String[] fields = AT_PATTERN.split(name);
        if (fields.length > 0) {
            if (log.isDebugEnabled())
                log.debug("Found PID = " + fields[0]);
            return fields[0];
        } else {
            throw new IOException("No PID found in Name string " + name);
        }
    }

    /**
     * Must be called after FewsInstance.init, because init reads its data source, data store and
     * the static clientType.
     */
    public FewsEnvironmentShell() throws FewsEnvironmentShellException {
        init();
    }

    /**
     * Registers the config listener under this, so that stopPiService's removeListeners(this)
     * removes it again. Any failure is rethrown with its message only.
     */
    private void startPiService() throws FewsEnvironmentShellException {
        try {
            FewsPiServiceRunner.run(dataStore, systemActivityDescriptor, FewsInstance.getRegionDir().getName(), piServicePort);
            dataStore.getConfig().addChangeListener(this, config -> FewsPiServiceRunner.fireConfigChanged());
        } catch (Exception e) {
            throw new FewsEnvironmentShellException("Error starting FewsPiService: " + e.getMessage());
        }
    }

    /**
     * Listeners are removed even when the service never started. A failure closing the session is
     * ignored so that the service is still stopped.
     */
    private void stopPiService() {
        dataStore.removeListeners(this);
        if (!FewsPiServiceRunner.isStarted())
            return;

        try {
            fewsSessionsTable.closeSession(systemActivityDescriptor);
        }
        catch (Exception e)
        {
            // just eat the error
        }
        FewsPiServiceRunner.stop();
    }

    private void init() throws FewsEnvironmentShellException {
        if (log.isDebugEnabled())
            log.debug("Starting initialization");
        // A non-numeric PiServicePort throws NumberFormatException out of the constructor, which
        // main catches and exits with -1.
        piServicePort = Integer.parseInt(GlobalProperties.get("PiServicePort", "2001"));

        dataSource = FewsInstance.getDataSource();
        dataStore = FewsInstance.getDataStore();
        fewsSessionsTable = new FewsSessionsTable(dataSource);

        if (log.isDebugEnabled())
            log.debug("Initializing session");
        try {
            // An OC session expires one year after the server time. It is inserted into the
            // sessions table with the version and system info as login message and application id
            // 3, and updateSessionThread then refreshes it every minute. SA only adds a session to
            // the data store.
            if (clientType == ClientType.OC) {
                long expiryTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addOCSession(expiryTime);
                String info = AboutUtils.getVersionInfo(dataStore) + '\n' +
                        AboutUtils.getSystemInfo(dataStore, 0, dateFormat, dataSource.getCurrentServerTime());
                fewsSessionsTable.insertIntoFewsSessions(systemActivityDescriptor,
                        "FewsEnvironmentShell - " + info, // login message
                        3, // application id
                        expiryTime);
                updateSessionThread.start();
            } else
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSASession();

        } catch (Exception e) {
            throw new FewsEnvironmentShellException("Error while getting SystemActivityDescriptor!", e);
        }
        if (log.isDebugEnabled())
            log.debug("Initializing language");

        Application.getLanguage();
        log.info("Initialization finished");
        log.info("ForecastingShell.Info: " + FewsInstance.getInfo());
        if (Patch.getWarningMessage() != null)
            log.warn("ForecastingShell.Warn: " + Patch.getWarningMessage());

        // Priority 4 is one below Thread.NORM_PRIORITY, so compaction yields to normal work.
        compactIndexFilesThread.setPriority(4);
        compactIndexFilesThread.start();

        installShutdownHook();
    }

    /**
     * Call once: a second call would start the same Thread object again, which throws
     * IllegalThreadStateException.
     */
    public void run() throws FewsEnvironmentShellException {
        try {
            dataStore.refresh();
        } catch (Exception e) {
            throw new FewsEnvironmentShellException(e.getMessage(), e);
        }
        if (!dataSource.isEmbedded())
            refreshDataStoreThread.start();
        startPiService();
    }

    private static void printUsage() {
        System.out.println("Usage: FewsEnvironmentShell <regiondir> [binPath]");
        System.out.println("    <regiondir>: Directory containing root config dir.");
        System.out.println("    <binPath>: Optional path to the bin dir of this Fews instance. ");
    }

    /**
     * The system property, when set, must be a number of milliseconds, or parseLong throws.
     * Without it the JVM start time is used.
     */
    static long getApplicationStartTime() {
        final String value = System.getProperty("overrulingApplicationStartTime");
        return value != null ? Long.parseLong(value) : ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    /**
     * Updates the session row every minute; the first failure is logged and ends the thread. An
     * Interruption from sleep is not caught here, so it also ends the thread.
     */
    private void updateSessionRunnable() {
        while (true) {
            ThreadUtils.sleep(60000L);
            try {
                fewsSessionsTable.updateSession(systemActivityDescriptor);
            } catch (Exception e) {
                log.error("Unable to update session in database", e);
                return;
            }
        }
    }
}
