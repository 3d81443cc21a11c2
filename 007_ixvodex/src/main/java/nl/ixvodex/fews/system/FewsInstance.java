/*
 * Holds the whole running instance as static state and drives its start-up and shutdown. `init`
 * first scans the root config files of the region directory and reads the optional
 * `clientConfig.xml`. From these it picks the synch profile and client type, opens a local
 * embedded database and/or a server data source, optionally downloads configuration through a
 * `Synchronizer`, and finally builds the `DataStore`. `ensureSingleInstance` guards the region
 * directory with a `running` lock file and can hand commands to an instance that is already
 * running over RMI. `shutdown`, also registered as a JVM shutdown hook, closes the synchronizer,
 * data store and data sources, saves user settings and removes temporary files; most getters
 * return the fields that `init` fills, so they give null or defaults before it has run.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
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
import nl.ixvodex.fews.system.data.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.util.FewsBinDirValidator;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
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
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;

/**
 * All members are static and the constructor is private, so the class works as one process-wide
 * holder. The `FewsInstance` type argument of the shutdown `Listener` is only a marker, because
 * `shutdown` passes null to it.
 */
public final class FewsInstance {
    private static final Logger log = LogManager.getLogger();
    /**
     * Connection pool size handed only to `createServerDataSource`; the local embedded data
     * sources are built with their own count of 10.
     */
    private static final int DB_CONNECTION_COUNT = 4;

    /**
     * Captured once when the class is loaded, so it keeps the JVM default zone of that moment even
     * if the default is changed later.
     */
    public static final TimeZone INITIAL_TIME_ZONE = TimeZone.getDefault();
    /**
     * Captured once at class load, so later changes of the working directory do not affect it.
     */
    public static final File START_UP_DIR = FileUtils.getCurrentDir();

    // variables instantiated in FewsInstance.init
    private static String name = null;
    private static File regionDir = null;
    private static File cacheDir = null;
    private static File indexDir = null;
    private static File[] rootConfigFiles = null;
    private static File localDataStoreDir = null;
    private static LockFile runningFile = null;
    private static LockFile tempDirRunningFile = null;
    /**
     * Either the local embedded data source itself or a server data source whose `getLocal()`
     * returns the local one. Several places test `dataSource.getLocal() == dataSource` to tell
     * these two cases apart.
     */
    private static ExtendedDataSource dataSource = null;
    private static boolean skipExportingModuleDataSets = false;
    /**
     * Holds the result of `FewsSqlUtils.updateDatabaseSchema`. Later steps read it to decide
     * whether to seed the schema and row id regeneration times and whether configuration must be
     * downloaded before the data store opens.
     */
    private static boolean newLocalDatabaseCreated = false;
    /**
     * Stays `Long.MIN_VALUE` for a newly created database, for an empty `LastDatabaseConnection`
     * table, or when the previous session left no end time; otherwise it holds that stored end
     * time in milliseconds.
     */
    private static long dataStoreLastCloseTme = Long.MIN_VALUE;
    /**
     * When true, `shutdown` deletes the whole local data store directory and every `.cbin` file in
     * the index and cache directories.
     */
    private static boolean deleteDataStoreOnExit = false;
    private static SynchProfile profile = SynchProfile.NONE;
    /**
     * Set by `initProfile` when any configured connection lists a synch profile id, even if
     * another connection was selected. It later decides whether an OC without a profile may keep a
     * local data store.
     */
    private static boolean anyConnectionWithSynchronization = false;
    /**
     * The volatile fields are also read from the shutdown hook thread and through getters from
     * other threads, so writes made during start-up must be visible there.
     */
    private static volatile Synchronizer synchronizer = null;
    private static volatile RowIdSet deletedRows = null;
    private static volatile DataStore dataStore = null;
    /**
     * Becomes true only as the last step of a successful `init`; an exception anywhere earlier
     * leaves it false.
     */
    private static boolean initialized = false;
    private static Level currentLogLevel = null;
    private static FewsEnvironment environment = null;
    private static ExplorerPluginLauncher explorerPluginLauncher = null;
    /**
     * Null when unset or when set to the literal `none`. At shutdown, a task run still marked
     * RUNNING under this id is set to TERMINATED.
     */
    private static String rootDecoratedTaskRunId = null;

    /**
     * Each thread lazily gets its own `ThreadInfo` on its first `getCurrentThreadInfo` call.
     */
    private final static ThreadLocal<ThreadInfo> THREAD_INFO_THREAD_LOCAL = ThreadLocal.withInitial(ThreadInfo::new);
    private static CachedShapesResourceFactory cachedShapesResourceFactory = null;

    private static final LockFile dataStoreLockFile = null;

    private static Displays displays = null;

    private static boolean headless = false;
    private static ClientType clientType = null;
    private static boolean waterCoachClient = false;
    private static boolean waterCoachReinitialization = false;
    private static boolean configMan = false;
    /**
     * Invoked from `shutdown` with a null argument, before the synchronizer, data store and data
     * sources are closed.
     */
    private static volatile Listener<FewsInstance> shutdownListener = null;
    private static boolean demoVersion = false;
    /**
     * Set at the start of `shutdown`, so a second call returns at once. For example,
     * `updateDatabaseSchema` calls `shutdown` and then `System.exit`, which runs the hook again.
     */
    private static volatile boolean shutdownExecuted = false;
    /**
     * Keeps only the most recent failure seen during shutdown or while closing a data source; each
     * later failure overwrites the earlier one.
     */
    private static Throwable shutdownException = null;
    private static File clientConfigFile = null;
    private static AheadClassLoader aheadClassLoader = null;
    /**
     * Time spent in `ensureSingleInstance`, including the attempt to contact a running instance
     * and starting the RMI listener.
     */
    private static long acquireRegionHomeLockNanos = 0;
    /**
     * Starts as an empty array and is replaced only when `autoExportModuleDataSets` completes
     * without an exception.
     */
    private static String[] autoExportedModuleDataSetNames = Clasz.strings.emptyArray();

    /**
     * One `Thread` object is kept, so the same instance is registered in `init` and removed in
     * `removeShutdownHook`; `Runtime` matches hooks by identity.
     */
    private static final Thread shutdownThread = new Thread(FewsInstance::shutdown, "_Shutdown Hook");

    public static void removeShutdownHook()
    {
        // `Runtime` returns false without error when the hook was never added, as in unit tests.
        // It throws `IllegalStateException` if the JVM is already shutting down.
        Runtime.getRuntime().removeShutdownHook(shutdownThread);
    }

    public static void shutdown()
    {
        if (FewsInstance.shutdownExecuted) {
            return;
        }
        FewsInstance.shutdownExecuted = true;

        // The ahead class loader is stopped before the listener runs and before any database work.
        if (aheadClassLoader != null) {
            aheadClassLoader.shutdown();
        }

        // Copied to a local variable, so a concurrent `setShutdownListener` cannot swap the
        // listener between the null check and the call.
        final Listener<FewsInstance> shutdownListener = FewsInstance.shutdownListener;
        if (shutdownListener != null) {
            shutdownListener.performed(null);
        }

        // The synchronizer is disposed first, before the data store and the data sources it was
        // built on are closed further down.
        if (synchronizer != null) {
            synchronizer.dispose();
        }
        // Data store cleanup runs only when a store exists and is still open; a store that is
        // already closed is skipped entirely.
        if (FewsInstance.dataStore != null && FewsInstance.dataStore.isOpen()) {
            if (log.isDebugEnabled()) {
                log.debug("FewsInstance.Shutdown: Ensuring deletion of file user");
            }

            String rootDecoratedTaskRunId = FewsInstance.rootDecoratedTaskRunId;
            if (rootDecoratedTaskRunId != null) {
                // The decorated id is reduced to the plain task run id before the lookup; a
                // descriptor that is not found is ignored.
                TaskRunDescriptor descriptor = FewsInstance.dataStore.getRuns().getTaskRunDescriptors()
                    .get(TaskRunIdDecorationUtils.getTaskRunId(rootDecoratedTaskRunId));

                // Only the status for this process's partition is read and changed. A
                // `DataStoreException` while setting it is swallowed, so shutdown continues.
                if (descriptor != null && descriptor.getStatus(FssPartitionedRun.getPartition()) == TaskRunStatus.RUNNING) {
                    try {
                        // If it is still running, it must have crashed, mark it as terminated, since that is the best we can do.
                        descriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
                    } catch (final DataStoreException ignore) {
                    }
                }
            }

            // The `user` file in the local data store directory is deleted only when no modifier
            // descriptor has synch level 98. A delete failure is logged and kept as
            // `shutdownException`.
            if (FewsInstance.dataStore.getRuns().getModifierDescriptors().getBySynchLevel(98).length == 0) {
                File file = new File(FewsInstance.localDataStoreDir, "user");
                try {
                    FileUtils.deleteIfExists(file);
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                    shutdownException = e;
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("FewsInstance.Shutdown: Close without Closing database connection");
            }

            // A close failure is logged and recorded, but the remaining shutdown steps still run.
            try {
                FewsInstance.dataStore.close();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                shutdownException = e;
            }

        }

        if (log.isDebugEnabled()) {
            log.debug("FewsInstance.Shutdown: shutdown TempDirFactory");
        }
        TempDirFactory.shutdown();

        if (log.isDebugEnabled()) {
            log.debug("FewsInstance.Shutdown: Closing log");
        }

        // The log-entries appender writes through `LogEntriesTable` on the current data source, so
        // it is disposed and removed before that data source is closed below.
        disposeAndRemoveLogEntriesTableAppender();
        if (log.isDebugEnabled()) {
            // From here on, progress is printed to `System.out` instead of the logger, still only
            // at debug level, and flushed each time so the text appears even if the JVM stops
            // right after.
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Closing log finished");
            System.out.flush();
            System.out.println("FewsInstance.Shutdown: Saving user settings");
            System.out.flush();
        }

        // Settings are saved only when `UserSettings` was initialized, saving is allowed and a
        // data source exists. A failure is logged but is not stored in `shutdownException`.
        if (UserSettings.isInitialized() && FewsInstance.dataSource != null && UserSettings.isSaveAllowed()) {
            try {
                UserSettings.saveAndUploadUserSettingsIfNeeded(FewsInstance.dataSource);
            } catch (final Exception e) {
                log.error("Unable to store user settings.", e);
            }
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Saving user settings finished");
            System.out.println("FewsInstance.Shutdown: Update last database connection end time");
            System.out.flush();
        }

        // The last-connection end time announced above is written inside `closeDataSource`, and
        // only for embedded data sources.
        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Update last database connection end time finished");
            System.out.println("FewsInstance.Shutdown: Closing data source");
            System.out.flush();
        }

        // The active data source is closed first, then the local one when the active one is a
        // server source wrapping it. When both are the same object it is closed only once.
        if (FewsInstance.dataSource != null) {
            closeDataSource(FewsInstance.dataSource);
            if (FewsInstance.dataSource.getLocal() != FewsInstance.dataSource) {
                closeDataSource(FewsInstance.dataSource.getLocal());
            }
        }

        // Called whether or not a Firebird data source was in use.
        FirebirdExtendedDataSource.shutdown();

        // Each deletion is wrapped in `logOnError`, so one failure does not stop the others. Only
        // files with the `cbin` extension are removed from the index and cache directories.
        if (FewsInstance.deleteDataStoreOnExit) {
            ExceptionUtils.logOnError(() -> FileUtils.delete(FewsInstance.localDataStoreDir));
            ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(FewsInstance.indexDir,
                FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f)));
            ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(FewsInstance.cacheDir,
                FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f)));
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + " FewsInstance.shutdown: Closing data source finished");
            System.out.println("FewsInstance.Shutdown: Disposing dataStoreLockFile");
            System.out.flush();
        }

        if (dataStoreLockFile != null) {
            try {
                dataStoreLockFile.dispose();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                shutdownException = e;
            }
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Disposing dataStoreLockFile finished");
            System.out.println("FewsInstance.Shutdown: Finished shutdown hook. ");
            System.out.flush();
        }

        // When class-list dumping is enabled, `explorer.lst.build` is written into the cache
        // directory from the loaded bin directory and patch jar; errors are only logged.
        if (BaseBuildUtils.isDumpClassListEnabled()) {
            ExceptionUtils.logOnError(() -> FileUtils.writeText(new File(FewsInstance.cacheDir, "explorer.lst.build"),
                    BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar())));
        }
        LogUtils.initConsole();
        // The running lock files are released only after all database and data store work above,
        // so another instance cannot take the region while databases are still open.
        disposeRunningFile();
        File tempDir = SystemUtils.getTempDir();
        TempDirUtils.cleanTempDir(tempDir);
        // With `session.temp.dirs` set, the session temp directory is removed once cleaning left
        // it empty. If it still exists, `fews.running` is recreated in it with its modification
        // time set to `DateUtils.YEAR2000`.
        if (SystemUtils.getProperty("session.temp.dirs") != null) {
            try {
                File[] files = tempDir.listFiles();
                // `listFiles` returns null on an I/O error or when the path is not a directory,
                // and then nothing is deleted.
                if (files != null && files.length == 0)
                    FileUtils.delete(tempDir);
            }
            catch (Exception ex) {
                log.debug(ex.getMessage());
            }
            finally {
                if (tempDir.exists()) {
                    try {
                        FileUtils.createFileIfAbsent(tempDirRunningFile.getFile());
                        FileUtils.setLastModified(tempDirRunningFile.getFile(), DateUtils.YEAR2000);
                    }
                    catch (Exception ex) {
                        log.debug(ex.getMessage());
                    }
                }
            }
        }
        // Only the value `true`, in any letter case, enables this step. The region directory is
        // cleaned first and then deleted; a failure logs only the message.
        if ("true".equalsIgnoreCase(System.getProperty("deleteRegionHomeOnExit"))) {
            TempDirUtils.cleanTempDir(regionDir);
            try {
                FileUtils.delete(regionDir);
            }
            catch (IOException ex) {
                log.error(ex.getMessage());
            }
        }
    }

    /**
     * Problems are recorded, not prevented: with 2 connections still open, `shutdownException`
     * reads "2 database connections not closed…", yet the source is still closed. For embedded
     * sources the end time is written first; `checkDatabaseDisconnectedLastTimeGracefully` reads
     * it on the next start.
     */
    private static void closeDataSource(ExtendedDataSource dataSource) {
        if (dataSource.getOpenConnectionCount() != 0) {
            shutdownException = new Exception(dataSource.getOpenConnectionCount()
                + " database connections not closed, see log file for more details");
        }

        try {
            if (dataSource.isEmbedded()) {
                FewsSqlUtils.updateLastDatabaseConnectionEndTime(dataSource);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            shutdownException = e;
        }

        try {
            dataSource.close();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            shutdownException = e;
        }
    }

    /**
     * Disposes both lock files through `ExceptionUtils.dispose`. `tempDirRunningFile` is only
     * created in `init` when `session.temp.dirs` is set.
     */
    public static void disposeRunningFile()
    {
        ExceptionUtils.dispose(FewsInstance.runningFile);
        ExceptionUtils.dispose(tempDirRunningFile);
    }

    private FewsInstance() {
    }

    public static void setLauncher(ExplorerPluginLauncher explorerPluginLauncher)
    {
        FewsInstance.explorerPluginLauncher = explorerPluginLauncher;
    }

    public static @Deprecated ExplorerPluginLauncher getLauncher()
    {
        return explorerPluginLauncher;
    }

    public static @Deprecated void setEnvironment(FewsEnvironment environment)
    {
        FewsInstance.environment = environment;
    }

    public static @Deprecated FewsEnvironment getEnvironment()
    {
        return environment;
    }

    public static void setDockingDisplays(Displays displays)
    {
        FewsInstance.displays = displays;
    }

    public static Displays getDockingDisplays()
    {
        return displays;
    }

    /**
     * Runs the full `init` headless, not as config manager, with no commands, no revision and
     * `UrlUserPassword.NONE`. With no server URL, `initClientType` accepts only client types that
     * need none, so the data source ends up local.
     */
    public static void initForUnitTest(File regionHome) throws Exception
    {
        init(regionHome, true, false, null, Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
    }

    /**
     * Call before any data source or data store is loaded
     */
    public static void init(
        File regionDir,
        boolean headless,
        boolean configMan,
        Function<SynchProfileComplexType[], SynchProfile, Exception> selectSynchProfile,
        String[] commands,
        UrlUserPassword selectedUrl,
        String revisionId) throws Exception
    {
        // Keeps a manifest jar that was set earlier; otherwise it uses the patch jar when there is
        // one, else the main jar of the loaded bin directory.
        if (App.getManifestJarFile() == null) {
            App.setManifestJarFile(ObjectUtils.defaultIfNull(
                SystemUtils.getPatchJar(),
                BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));
        }
        // With `session.temp.dirs` set, a lock file named `fews.running` is held in the session
        // temp directory until `disposeRunningFile`.
        if (SystemUtils.getProperty("session.temp.dirs") != null) {
            tempDirRunningFile = new LockFile(new File(SystemUtils.getTempDir(), "fews.running"), null, false);
        }
        // The log layout receives a callback rather than a fixed string, so every line reflects
        // `dataSource`, `dataStore` and `name` as they are at logging time.
        FastLayout.setApplicationInfo(FewsInstance::getInfo);

        FewsInstance.configMan = configMan;

        // These system properties are set before any native library or database is loaded. On
        // Linux, `SecureRandom` seeding is pointed at urandom so start-up does not wait for
        // entropy.
        System.setProperty("jna.nounpack", "true");
        if (SystemUtils.IS_LINUX) {
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }

        // The Java version is checked before any region state is set, so an unsupported runtime
        // fails with nothing opened.
        checkJavaVersion();
        FewsInstance.headless = headless;
        FewsInstance.regionDir = regionDir;
        FewsInstance.name = FewsInstance.regionDir.getName();
        // Example: for a region directory `/data/abc/` followed by a 64-character folder, the name
        // becomes `abc`.
        if (FewsInstance.name.length() == 64) {
            // A 64 character dir name does not make a good name, use the parent dir name instead
            FewsInstance.name = regionDir.getParentFile().getName();
        }
        // The root config files must be scanned before global properties and `clientConfig.xml`
        // are looked up below. Derby then gets the region directory as its system home before any
        // Derby source is created.
        FewsInstance.scanRootConfigFiles();
        System.setProperty("derby.system.home", FewsInstance.regionDir.getAbsolutePath());

        if (ExplorerRmiService.getErrorMessage() != null) {
            log.error("RMI service could not be started " + ExplorerRmiService.getErrorMessage());
        }
        if (log.isDebugEnabled()) {
            log.debug("bin dir: " + BaseBuildUtils.getLoadedBinDir());
        }
        if (log.isDebugEnabled()) {
            log.debug("region dir: " + FewsInstance.regionDir);
        }

        // Global properties must be loaded before the shape cache, schema locations and local data
        // store format are read from them; for a config manager this step is skipped.
        FewsInstance.initGlobalProperties();
        Log4jToLogEntryConverter.initDefaultExpiryTimes();
        // Cache and index directories are fixed subfolders of `temp` in the region and are created
        // when missing; their `.cbin` files are deleted by the cleanup methods.
        FewsInstance.cacheDir = new File(FewsInstance.regionDir, "temp/cache");
        FileUtils.ensureDirExists(FewsInstance.cacheDir);

        FewsInstance.indexDir = new File(FewsInstance.regionDir, "temp/index");
        FileUtils.ensureDirExists(FewsInstance.indexDir);

        SystemUtils.load(FirebirdExtendedDataSource.class);

        // An OC and a config manager must not share a region directory: a config manager start
        // fails as soon as `clientConfig.xml` is present.
        FewsInstance.clientConfigFile = FewsInstance.getRootConfigFile("clientConfig.xml");
        if (FewsInstance.clientConfigFile != null && configMan) {
            throw new Exception("Do not share the same region home between an OC and a CM. Client config file unexpected\n" +
                FewsInstance.clientConfigFile);
        }

        // `clientConfig` stays null when the file is absent; later steps then treat the instance
        // as a setup without configured connections.
        ClientConfigComplexType clientConfig = FewsInstance.clientConfigFile == null ? null :
            CastorUtils.unmarshal(FewsInstance.clientConfigFile, ClientConfigComplexType.class);

        ClientConfigUtils.initEventLogAppender(clientConfig);

        LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());
        new FewsBinDirValidator().validate();

        // The hook is not registered while unit tests run, so test processes exit without running
        // `shutdown` automatically.
        if (!SystemUtils.isUnitTestRunning()) {
            Runtime.getRuntime().addShutdownHook(shutdownThread);
        }

        // Castor's settings are process-wide and apply to unmarshalling done from here on;
        // `clientConfig.xml` was already read above.
        initCastor();

        Messages.initLocale();

        // Must run before the client type checks and `initLocalDataSource`, because those read
        // `profile` and `anyConnectionWithSynchronization`.
        initProfile(selectSynchProfile, clientConfig, selectedUrl);

        // The ahead class loader is used only when `startup.cls` exists in the cache directory and
        // this is not a config manager.
        File aheadClassLoaderFile = new File(FewsInstance.cacheDir, "startup.cls");
        if (aheadClassLoaderFile.exists() && !configMan) {
            FewsInstance.aheadClassLoader = new AheadClassLoader(aheadClassLoaderFile);
        }
        initCachedShapesResourceFactory();
        initSchemaLocations();
        if (RootConfigUtils.containsObsoleteJMS(clientConfig)) {
            FewsInstance.log.error("Config.Error: Please remove JMS configuration from client config xml");
        }

        FewsInstance.initClientType(clientConfig, selectedUrl);
        // Example of the check below: an OC with no synchronizing connection and a
        // `localDataStoreFormat` in its client config fails start-up, while an SA with the same
        // setting passes.
        if (clientType == ClientType.SA && configMan) {
            throw new Exception("Config manager not supported in SA mode since 2017.02");
        }
        if (clientType != ClientType.SA && !anyConnectionWithSynchronization && clientConfig != null && clientConfig.getLocalDataStoreFormat() != null) {
            throw new Exception("LocalDataStore format is only supported for SA and OC with synchronization\n" + clientConfigFile);
        }

        // The trust and key stores come from the root config files and are set up before any
        // database connection is opened.
        TrustStoreHandler.init(FewsInstance.getRootConfigFile(".truststore"), FewsInstance.getRootConfigFile(".keystore"));
        ExtendedDataSource localDataSource = FewsInstance.initLocalDataSource(clientConfig, headless, configMan);
        // With synchronization, a local database whose schema modification time is 0, or whose row
        // id regeneration time equals `YEAR2000`, is closed, deleted and created again. A newly
        // created one then gets time 0, which stays until its configuration download completes.
        if (profile != SynchProfile.NONE) {
            assert localDataSource != null;
            if (FewsSqlUtils.getSchemaModificationTime(localDataSource) == 0 || FewsSqlUtils.getGlobalRowIdRegenerationTime(localDataSource) == DateUtils.YEAR2000) {
                localDataSource.close();
                FileUtils.deleteIfExists(localDataSource.getFile());
                localDataSource = initLocalDataSource(clientConfig, headless, configMan);
                assert localDataSource != null;
            }
            if (newLocalDatabaseCreated) {
                FewsSqlUtils.setSchemaModificationTime(localDataSource, 0);
            }
        }

        // Without a server URL the local database is the only data source; otherwise a server
        // source is built around the local one.
        if (selectedUrl == UrlUserPassword.NONE) {
            assert localDataSource != null;
            dataSource = localDataSource;
        } else {
            dataSource = FewsInstance.createServerDataSource(headless, clientConfigFile, selectedUrl, localDataSource);
        }

        // Runs when only the local database is used, or when a new local database was just
        // created. For an OC, the protector may throw on too many connected OCs; a duplicate-user
        // message is logged when headless and otherwise asked in a Yes/No dialog, where any answer
        // but Yes cancels start-up.
        if (dataSource.getLocal() == dataSource || newLocalDatabaseCreated) {
            boolean ok = false;
            try {
                dataSource.testConnection();

                if (clientType == ClientType.OC) {
                    final TooManyOCsProtector protector = new TooManyOCsProtector(dataSource);
                    protector.validateNumberOfConnectedOCs();
                    final String validationMessage = protector.validateCurrentUserNotAlreadyConnected();
                    if (validationMessage != null) {
                        if (headless) {
                            log.warn(validationMessage);
                        } else {
                            if (JOptionPane.showConfirmDialog(App.getMainWindow(), validationMessage, "WARNING",
                                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                throw new CanceledByUserInterruption();
                            }
                        }
                    }
                }
                ok = true;
            } finally {
                // `ok` stays false on any exception, including `CanceledByUserInterruption`, so
                // the data source is closed before the exception leaves `init`.
                if (!ok) {
                    dataSource.close();
                }
            }
        }

        // Start-up blocks here while the central database is in maintenance mode, before logging
        // to the database or synchronizing.
        FewsInstance.waitWhileMaintenanceMode();

        // Installed only now, because the appender writes to `dataSource`, which was just chosen
        // and tested.
        initLogEntriesTableLogAppender();

        // Configuration must be downloaded into the local database before the `DataStore` is built
        // on it in the next step.
        FewsInstance.initSynchronizerAndDownloadConfiguration(revisionId);
        FewsInstance.initLocalDataStore(clientConfig, clientConfigFile, configMan, false, revisionId);

        FewsInstance.logErrorsForObsoleteRootConfigFiles();

        ClientConfigUtils.initProxyAutoConfigScript(clientConfig, clientConfigFile);
        SystemUtils.forceTimeHighResolution();
        // Needs the data store built above, since module data set defaults are read from its
        // configuration.
        autoExportModuleDataSets(clientConfig);

        FewsInstance.initialized = true;

        // Java versions whose string contains `rc` or `beta`, ignoring case, still start, with
        // only a warning.
        if (SystemUtils.JAVA_VERSION.toLowerCase().contains("rc") ||
            SystemUtils.JAVA_VERSION.toLowerCase().contains("beta")) {
            FewsInstance.log.warn("Java version " + SystemUtils.JAVA_VERSION + " is not meant to be used in a production environment");
        }
    }

    private static void initProfile(Function<SynchProfileComplexType[],
        SynchProfile, Exception> selectSynchProfile, ClientConfigComplexType clientConfig, UrlUserPassword url)
        throws Exception
    {
        // Reset first, so every early return leaves no synchronization profile.
        FewsInstance.profile = SynchProfile.NONE;
        // `Function.NONE` is compared by identity: only that exact constant turns synchronization
        // selection off.
        if (selectSynchProfile == Function.NONE) return;
        if (clientConfig == null) return;
        ConnectionsChoice connectionsChoice = clientConfig.getConnectionsChoice();
        if (connectionsChoice == null) return;
        ClientConnectionComplexType[] connections = connectionsChoice.getConnection();
        if (connections.length == 0) return;
        final HashSet<String> synchProfileId = new HashSet<>();
        for (int i = 0; i < connections.length; i++) {
            final ClientConnectionComplexType connection = connections[i];
            if (connection.getSynchProfileIdCount() > 0) {
                FewsInstance.anyConnectionWithSynchronization = true;
            }
            // A connection without an id is matched by its 1-based position. For example, the
            // third connection matches the selected URL label `3`.
            if (TextUtils.equals((String)ObjectUtils.defaultIfNull(connection.getId(), Integer.toString(i + 1)), url.getLabel()))
            {
                // Ids from every matching connection are collected in a `HashSet`, so a profile id
                // listed twice counts once.
                CollectionUtils.addAll(synchProfileId, connection.getSynchProfileId());
            }
        }
        // When no matching connection lists a profile, the result stays NONE, though
        // `anyConnectionWithSynchronization` may already be true.
        if (synchProfileId.isEmpty()) return;

        final SynchProfileComplexType[] allProfiles = clientConfig.getSynchProfile();
        final ArrayBuilder<SynchProfileComplexType> profiles =
            Clasz.get(SynchProfileComplexType.class).newArrayBuilder();
        // Keeps the profiles whose id was collected, in their `clientConfig` order.
        ObjectArrayUtils.forEachWhere(allProfiles, p -> synchProfileId.contains(p.getId()), profiles::add);
        SynchProfileComplexType[] synchProfile = profiles.build();
        if (synchProfile == null) {
            throw new RuntimeException("Config.Error No valid synchProfileIds detected in SynchProfile " + FewsInstance.profile.getId());
        }
        // The caller's function chooses one of the matching profiles; any exception it throws
        // leaves `init`.
        FewsInstance.profile = selectSynchProfile.apply(synchProfile);
    }

    private static void autoExportModuleDataSets(ClientConfigComplexType clientConfig) throws Exception {
        if (clientConfig == null) {
            return;
        }

        ConfigFiles defaults;
        // On a server connection with configuration from the database, defaults come from the
        // remote module data set table at the active revision. After a failed remote connection,
        // `skipExportingModuleDataSets` makes this return without exporting.
        if (FewsInstance.dataSource.getLocal() != FewsInstance.dataSource && FewsInstance.dataStore.getConfig().isUsedFromDatabase()) {
            if (skipExportingModuleDataSets) {
                return;
            }
            final ConfigTablesStorage configStorage = (ConfigTablesStorage) FewsInstance.dataStore.getConfigStorage();
            defaults = new ConfigFiles<>(configStorage.getModuleDataSetFilesStorage().toRemoteTable());
            defaults.refresh(FewsInstance.dataStore.getConfig().getActiveRevisionId());
        } else {
            defaults = FewsInstance.dataStore.getConfig().getModuleDataSetFiles();
        }

        AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(
            clientConfig.getAutoExportModuleDataSet(),
            defaults.getDefaults(),
            regionDir);

        // Export failures are only logged; the exported names then keep their previous value.
        try {
            autoExportedModuleDataSets.updateModuleDataSets();
            autoExportedModuleDataSetNames = autoExportedModuleDataSets.getModuleDataSetNames();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public static String[] getAutoExportedModuleDataSetNames() {
        return autoExportedModuleDataSetNames;
    }

    /**
     * A simple prefix test: `11.0.2` passes, while `17.0.1` and `1.8.0` fail.
     */
    private static void checkJavaVersion() throws Exception {
        if (!SystemUtils.JAVA_VERSION.startsWith("11")) {
            throw new Exception("java " + SystemUtils.JAVA_VERSION + " is not supported, only java 11 is supported");
        }
    }

    public static void ensureSingleInstance(File regionDir, String[] commands) throws Exception
    {
        File running = new File(regionDir, "running");

        // A restarted process clears the marker before the handoff attempt, so it does not try to
        // focus the process that restarted it.
        if (System.getProperty("oldPID") != null) {
            // If the "oldPID" property is set, this is a restarted application: clear the 'running' marker.
            FileUtils.deleteIfExists(running);
        }

        final long t0 = System.nanoTime();
        tryRequestFocusExistingInstanceAndExit(running, commands);

        // Only start the rmi service in patched environments
        int focusServerPort = SystemUtils.isPatched() ? ExplorerRmiService.startListeningOnFreePort() : 0;

        // The RMI listener is started only in patched environments; otherwise the port written to
        // the lock file is 0.
        try {
            // The lock file holds the port, a newline and the user display name, for example
            // `5123` followed by the user's name. This is the text
            // `tryRequestFocusExistingInstanceAndExit` parses; failing to create it means another
            // instance holds the region.
            runningFile = new LockFile(running,
                TextUtils.toString(focusServerPort) + "\n" + SystemUtils.getUserDisplayName());
        } catch (IOException e) {
            throw new Exception("FewsInstance.Startup: " + regionDir + " is in use by other FEWS instance\n" + e.getMessage());
        }
        acquireRegionHomeLockNanos = System.nanoTime() - t0;
    }

    private static void tryRequestFocusExistingInstanceAndExit(File running, String[] commands)
    {
        if (!running.exists()) {
            return;
        }
        try {
            // Line one is the port and line two the user. An unparsable port gives -1 and ends the
            // attempt without contacting anyone.
            final String[] text = TextUtils.split(FileUtils.readText(running), '\n');
            final int port = TextUtils.tryParseInt(text[0], -1);
            if (port == -1) {
                return;
            }
            // An instance of another user is never contacted; this process then goes on to try the
            // lock itself.
            if (text.length > 1 && !text[1].equals(SystemUtils.getUserDisplayName())) {
                return;
            }
            final ExplorerRmi explorerRmi = ExplorerRmiService.createClientStub(running.getParentFile(), port);
            if (explorerRmi == null) {
                return;
            }
            // With no commands the running instance is only asked to take focus; otherwise the
            // commands run there. Either way this process exits with status 0.
            if (commands.length == 0) {
                explorerRmi.requestFocus();
            } else {
                explorerRmi.executeCommands(commands);
            }
            System.exit(0);
        } catch (IOException ignore) {
        }
    }

    private static void initSynchronizerAndDownloadConfiguration(String revisionId) throws Exception {
        // Runs only with a synchronization profile; the asserts state that the data source is then
        // a server source over a separate local one, and the client is an OC.
        if (FewsInstance.profile == SynchProfile.NONE) return;
        final ExtendedDataSource localDataSource = dataSource.getLocal();
        assert localDataSource != dataSource;
        assert clientType == ClientType.OC;

        // Loads row ids processed as deleted in the last 24 hours (86400000 ms). The same set is
        // shared by the `UpsertExecutor` and the `Synchronizer`.
        deletedRows = new ProcessedDeletedRowsTable(localDataSource)
            .readProcessedGlobalRowIdsSince(System.currentTimeMillis() - 86400000L);
        final UpsertExecutor upsertExecutor = new UpsertExecutor(localDataSource, deletedRows, true);
        FewsInstance.synchronizer = new Synchronizer(dataSource, profile, upsertExecutor, deletedRows);

        // True only for an existing local database whose configuration was downloaded before,
        // meaning its schema modification time is no longer 0.
        boolean haveLocalDataStore = !newLocalDatabaseCreated && FewsSqlUtils.getSchemaModificationTime(localDataSource) != 0;
        FewsInstance.log.info("Connect to remote database");

        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            // An unreachable server is tolerated only when a usable local store exists. Module
            // data set export is then skipped, and the id copy waits for the first channel start;
            // its listener removes itself through `listenerId`.
            if (!haveLocalDataStore) throw e;
            FewsInstance.skipExportingModuleDataSets = true;
            FewsInstance.log.info("Failed to connect to " + dataSource);
            Object listenerId = new Object();
            synchronizer.addChannelStartedListener(listenerId, channel -> {
                copyMcIdToLds();
                synchronizer.removeListeners(listenerId);
            });
            return;
        }

        copyMcIdToLds();

        // If the server and local row id regeneration times differ, a usable local store is kept
        // without downloading. Otherwise the store is marked for deletion at exit and the process
        // restarts.
        if (!newLocalDatabaseCreated) {
            if (FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource) !=
                FewsSqlUtils.getGlobalRowIdRegenerationTime(localDataSource)) {
                if (haveLocalDataStore) return;
                FewsInstance.deleteDataStoreOnExit = true;
                // Restart the process, the local data store is deleted on exit
                throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(),
                    RootConfigUtils.getJvmOptions(regionDir));
            }

            // The download is skipped when a local store exists and no revision was requested, or
            // the requested one equals the latest local revision.
            if (haveLocalDataStore && (
                revisionId == null || TextUtils.equals(revisionId, new ConfigRevisionSetsTable(localDataSource).getLatestRevision()))
            ) {
                FewsInstance.log.debug("Configuration is already downloaded");
                return;
            }
        }

        // A new database takes over the server's regeneration time, so the comparison above
        // matches on the next start.
        if (newLocalDatabaseCreated) {
            FewsSqlUtils.setGlobalRowIdRegenerationTime(localDataSource, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource));
        }
        FewsInstance.synchronizer.setOnlySynchronizeConfiguration(true);
        // The semaphore starts with 0 permits, so `acquire` blocks until the synch-finished
        // listener releases it. It also serves as the key for removing all three listeners.
        final Semaphore synch = new Semaphore(0);
        synchronizer.addChannelStartedListener(synch, channel ->
            log.info("Download " + channel.getFilter().getTable()));
        // Progress is in whole percent: 250 of 1000 rows logs 25%.
        synchronizer.addChunkFinishedListener(synch, channel ->
            log.info("Download " + channel.getFilter().getTable() + " " + (channel.getProgressRows() * 100L/channel.getTargetRows()) + "%"));
        synchronizer.addSynchFinishedListener(synch, s -> synch.release());
        try {
            synchronizer.start();
            synch.acquire();
        } catch (InterruptedException ignore) {
            // Interrupting the wait ends start-up with an `Interruption`; the listeners are still
            // removed in `finally`.
            throw new Interruption();
        } finally {
            synchronizer.removeListeners(synch);
        }
        FewsInstance.log.info("Download configuration finished");

        // A new database gets the current time as its schema modification time only after the
        // download completes; next start, `haveLocalDataStore` is then true.
        if (newLocalDatabaseCreated) {
            FewsSqlUtils.setSchemaModificationTime(localDataSource, System.currentTimeMillis());
        }
        // After configuration, the synchronizer returns to synchronizing all data.
        FewsInstance.synchronizer.setOnlySynchronizeConfiguration(false);
    }

    /**
     * Copies the server's mcId into the local database, skipping null and `unknown`. The
     * connection is made writable first because `createServerDataSource` marked the local source
     * read-only; SQL errors are only logged.
     */
    private static void copyMcIdToLds() {
        try {
            final String mcId = FewsSqlUtils.getMcId(dataSource);
            if (mcId == null) {
                return;
            }
            if (mcId.equals("unknown")) {
                return;
            }
            dataSource.getLocal().execute(connection -> {
                ((DefaultExtendedConnection)connection).makeWritableDespiteMarkedReadOnly();
                FewsSqlUtils.setMcId(connection, mcId);
            });
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        }
    }

    private static void scanRootConfigFiles() throws Exception {
        // Depth 1 lists only files directly in the region directory; subdirectories and names
        // starting with lowercase `copy of` are excluded.
        FewsInstance.rootConfigFiles =
            FileUtils.walkFileTree(FewsInstance.getRegionDir(), 1, (file, attributes) -> !attributes.isDirectory()
                && !file.getName().startsWith("copy of"));
        // Used when root config files are filtered.
        final String clientConfigName = System.getProperty("client.config.name");
        // With `client.config.name` set, only that file and the files it names are kept, compared
        // case-insensitively. For example, `clientConfigB.xml` naming `global.properties` keeps
        // just those two.
        if (clientConfigName == null) {
            return;
        }
        final String clientConfigContent = FileUtils.readText(new File(FewsInstance.getRegionDir(), clientConfigName));
        final String[] rootConfigNames = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigContent), clientConfigName);
        StringArrayUtils.toUpperCase(rootConfigNames);
        FewsInstance.rootConfigFiles = Clasz.files.newArrayFromWhere(FewsInstance.rootConfigFiles,
            f -> f.getName().equalsIgnoreCase(clientConfigName) || ObjectArrayUtils.contains(rootConfigNames, f.getName().toUpperCase()));
    }

    /**
     * Loads the geodatum classes before any Castor work. The settings are process-wide: marshalled
     * output is indented and uses mixed-case naming.
     */
    private static void initCastor() {
        SystemUtils.load(EpsgGeoToolsGeoDatums.class);
        SystemUtils.load(JrcPoint.class);
        SystemUtils.load(KnmiRadarPoint.class);
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");
    }

    private static void initLogEntriesTableLogAppender() {
        // Any earlier appender of this class is disposed and removed first, so exactly one
        // appender writes to the current data source.
        disposeAndRemoveLogEntriesTableAppender();
        LogUtils.removeAppender(LogEntriesTableLogAppender.class);
        LogUtils.addAppender(new LogEntriesTableLogAppender(
            new LogEntriesTable(FewsInstance.dataSource),
            null,
            new Log4jToLogEntryConverter()));
    }

    private static void disposeAndRemoveLogEntriesTableAppender() {
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        // With no appender this does nothing. A dispose failure is logged, and the appender is
        // still removed.
        if (appender == null) {
            return;
        }
        ExceptionUtils.logOnError(appender::dispose);
        LogUtils.removeAppender(appender);
    }

    private static void initLocalDataStore(ClientConfigComplexType clientConfig, File clientConfigFile, boolean configMan, boolean useConfigOcDir, String configRevision) throws Exception {
        // The optional directories become null when they do not exist, so the data store can tell
        // "absent" from an empty directory.
        File configDir = getConfigDir(configMan, useConfigOcDir);
        File coldStatesDir = new File(FewsInstance.getRegionDir(), "ColdStates");
        if (!coldStatesDir.exists()) {
            coldStatesDir = null;
        }
        File iconsDir = new File(FewsInstance.getRegionDir(), "Icons");
        if (!iconsDir.exists()) {
            iconsDir = null;
        }
        File warmStatesDir = ClientConfigUtils.getWarmStatesDir(clientConfig, clientConfigFile);
        // External tables are set up with the client type name; the last argument is true for
        // every client type except FS.
        ExternalTables externalTables = ExternalTables.get(clientConfig, clientConfigFile, clientType.getName(), clientType != ClientType.FS);
        dataStore = new DataStore(configDir, cacheDir, coldStatesDir, iconsDir, dataSource, externalTables,
            indexDir, ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfig), warmStatesDir);

        // The configuration is refreshed to the given revision. The OC config dir switch may then
        // close this store and build a new one through `reopenDataStore`.
        dataStore.getConfig().refresh(configRevision);
        switchToOcConfigDirWhenApplicable();

        // The archive integration hook is attached only when this is not a config manager and the
        // system config names an archive.
        if (!configMan) {
            if (dataStore.getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
                OpenArchiveExternalDataSourceFactory openArchiveExternalDataSourceFactory =
                    new OpenArchiveExternalDataSourceFactory(dataStore);
                ExternalDataSourceHook externalDataSourceHook = new ExternalDataSourceHook(
                    openArchiveExternalDataSourceFactory);

                dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(externalDataSourceHook);
            }
        }
    }

    private static void switchToOcConfigDirWhenApplicable() throws Exception {
        // The switch applies only to an OC that is not a config manager, reads its configuration
        // from the database, and has a `Config` directory in the region.
        if (clientType != ClientType.OC) return;
        if (configMan) return;
        if (!dataStore.getConfig().isUsedFromDatabase()) return;
        if (getConfigDir(false, true) == null) return;

        if (!hasOcConfigDirPermission()) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "You don't have the permission to use an OC config dir",
                Messages.getGlobal().getString("Global.Error"),
                JOptionPane.ERROR_MESSAGE);
            return;
        }

        // When the region already has config files, the user is asked; any answer but Yes keeps
        // the database configuration. With none, the switch happens without asking.
        if (!dataStore.getConfig().getRegionConfigFiles().isEmpty() && JOptionPane.showConfirmDialog(App.getMainWindow(),
            "Config dir detected for OC.\nDo you want to use this config dir?", "Config Dir",
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        reopenDataStore(true, null);
    }

    /**
     * Grants permission when there is no explorer config file, no permission name is configured,
     * or any exception occurs. Only a configured permission name is actually checked.
     */
    private static boolean hasOcConfigDirPermission() {
        try {
            ConfigFile explorerFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
            if (explorerFile == null) {
                return true;
            }
            ExplorerComplexType explorer = explorerFile.unmarshal(ExplorerComplexType.class);
            String permissionName = explorer.getOcConfigDirPermission();
            if (permissionName == null) {
                return true;
            }

            new SystemConfigPermissionsProvider(dataStore);
            return Permissions.getInstance().hasPermission(permissionName);
        } catch (Exception e) {
            return true;
        }
    }


    private static void reopenDataStore(boolean useConfigOcDir, String configRevision) throws Exception {
        // Closes the current store, starts synchronization if it has not been set up, rereads
        // `clientConfig.xml` and rebuilds the store; the rebuilt store is never a config
        // manager's.
        dataStore.close();
        if (synchronizer == null) {
            initSynchronizerAndDownloadConfiguration(configRevision);
        }
        File clientConfigFile = getRootConfigFile("clientConfig.xml");
        ClientConfigComplexType clientConfig = clientConfigFile == null ? null :
            CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
        initLocalDataStore(clientConfig, clientConfigFile, false, useConfigOcDir, configRevision);
    }

    public static void deleteIndexFilesAndCachesDataStore() throws Exception {
        // Index snapshots are removed only for an embedded local database, and while the store is
        // still open. The store stays closed afterwards, so the caller must reopen it or exit.
        if (dataSource.getLocal().isEmbedded()) {
            dataStore.getRuns().getIndexFilesSnapshots().deleteAll();
        }
        dataStore.close();
        ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f));
        ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f));
    }

    public static void deleteDataStoreOnExit() {
        deleteDataStoreOnExit = true;
    }

    public static void switchToDownloadedConfigZip() throws Exception {

        // The downloaded `Config.tmp.zip` replaces `Config.zip` while the store is closed. A
        // failed move is only logged, and the store reopens on the old zip, using the OC config
        // dir at the latest revision.
        File file = new File(dataStore.getConfigDir(), "Config.tmp.zip");
        File zip = new File(dataStore.getConfigDir(), "Config.zip");

        dataStore.close();
        try {
            FileUtils.move(file, zip, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        File clientConfigFile = getRootConfigFile("clientConfig.xml");
        ClientConfigComplexType clientConfig = clientConfigFile == null ? null :
            CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
        initLocalDataStore(clientConfig, clientConfigFile, false, true, null);
    }

    public static void switchToWaterCoachDataStore() throws Exception {
        // The database appender is removed first because the database file is replaced underneath
        // it. Indexes, caches and the temp directory are cleared with it.
        disposeAndRemoveLogEntriesTableAppender();
        try {
            File dbFile = dataSource.getFile();
            dataStore.close();
            dataSource.close();
            File tmpFile = FileUtils.getFileWithOtherExtension(dbFile, "tmp");
            log.info("Replace " + dbFile.toPath() + " (size=" + dbFile.length() + "  can write=" + dbFile.canWrite() + ")\n" +
                "   with  " + tmpFile.toPath() + " (size=" + tmpFile.length() + "  can write=" + tmpFile.canWrite() + ")");
            FileUtils.move(tmpFile, dbFile, StandardCopyOption.REPLACE_EXISTING);
            TempDirUtils.cleanTempDir(SystemUtils.getTempDir());
            ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f));
            ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), f -> FileUtils.delete(f));
        } finally {
            // Runs whether the swap succeeded or threw. It reopens the local data source, updates
            // its schema, records a new start time, rebuilds the store with its previous config
            // source and revision, and adds a database log appender again.
            ClientConfigComplexType clientConfig = clientConfigFile == null ? null :
                CastorUtils.unmarshal(clientConfigFile, ClientConfigComplexType.class);
            dataSource = initLocalDataSource(clientConfig, headless, configMan);
            updateDatabaseSchema(dataSource, true);
            FewsSqlUtils.updateLastDatabaseConnectionStartTime(dataSource);
            reopenDataStore(!dataStore.getConfig().isUsedFromDatabase(), dataStore.getConfig().getActiveRevisionId());
            LogUtils.addAppender(new LogEntriesTableLogAppender(
                new LogEntriesTable(dataSource),
                null,
                new Log4jToLogEntryConverter()));
        }
    }

    private static File getConfigDir(boolean configMan, boolean useConfigOcDir)
    {
        // Returns null for a config manager, for an OC unless `useConfigOcDir` is true, and when
        // the region has no `Config` directory.
        if (configMan) return null;
        // An OC only uses the config dir when explicitly requested
        if (clientType == ClientType.OC && !useConfigOcDir)
            return null;
        File file = new File(FewsInstance.getRegionDir(), "Config");
        if (!file.exists()) return null;
        return file;
    }

    private static void initGlobalProperties() throws Exception
    {
        // A config manager never loads global properties. Any failure is rethrown with a fixed
        // message that wraps the original cause.
        if (configMan) return;
        File globalPropertiesFile = FewsInstance.getGlobalPropertiesFile();
        try {
            GlobalProperties.init(globalPropertiesFile, FewsInstance.regionDir, null);
        } catch (Exception e) {
            throw new Exception("Could not initialize global variables.", e);
        }
    }

    private static void initCachedShapesResourceFactory()
    {
        // The shape cache factory is created only when `mapLayersCacheDir` is set, so its getter
        // can return null.
        final File cacheDirectory = GlobalProperties.getFile("mapLayersCacheDir");
        if (cacheDirectory == null) return;
        cachedShapesResourceFactory = new CachedShapesResourceFactory(cacheDirectory);
    }

    private static void initSchemaLocations() {
        // Schema URLs are replaced only when set in global properties; the lenient PI parser is
        // off unless configured.
        String schemaLocationsUrl = GlobalProperties.get("SCHEMALOCATION");
        if (schemaLocationsUrl != null) {
            FewsSchemaLocations.setUrl(schemaLocationsUrl);
        }

        String piSchemaLocationsUrl = GlobalProperties.get("PI_SCHEMALOCATION");
        if (piSchemaLocationsUrl != null) {
            PiSchemaLocations.setUrl(piSchemaLocationsUrl);
        }
        PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false));
    }

    public static @Deprecated ExtendedDataSource getDataSource() {
        return dataSource;
    }

    public static @Deprecated DataStore getDataStore() {
        return dataStore;
    }

    public static @Deprecated Synchronizer getSynchronizer() {
        return synchronizer;
    }

    public static RowIdSet getDeletedRows() {
        return deletedRows;
    }

    public static @Deprecated void setDataStore(DataStore ds) {
        FewsInstance.dataStore = ds;
    }

    public static File getLocalDataStoreDir() {
        return FewsInstance.localDataStoreDir;
    }

    public static void setFssRegionDir(File regionDir) {
        // Changes only the region directory; name, cache and index directories, and root config
        // files scanned earlier are left as they were.
        FewsInstance.regionDir = regionDir;
    }

    public static void setRegionDirForUnitTest(File regionDir)
    {
        FewsInstance.regionDir = regionDir;
    }

    public static @Deprecated File getRegionDir() {
        return FewsInstance.regionDir;
    }

    public static String getName() {
        return FewsInstance.name;
    }

    public static boolean isInitialized() {
        return FewsInstance.initialized;
    }

    public static boolean isWaterCoachReinitialization() {
        return FewsInstance.waterCoachReinitialization;
    }

    public static void setRootDecoratedTaskRunId(String rootDecoratedTaskRunId) {
        // The text `none` clears the id. Only clients other than an OC, and not water coach
        // clients, also get it as the default id; every client with an appender gets it as the
        // manual id.
        FewsInstance.rootDecoratedTaskRunId = TextUtils.equals(rootDecoratedTaskRunId, "none") ? null : rootDecoratedTaskRunId;
        LogEntriesTableLogAppender appender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        if (appender == null) {
            // With no database appender the call only stores the id; the assert states this is
            // expected only for client types other than OC and SA.
            assert clientType != ClientType.OC && clientType != ClientType.SA &&
                (!SystemUtils.isReleaseMode(FewsInstance.class) || SystemUtils.isUnitTestRunning());
            return;
        }
        if (clientType != ClientType.OC && !waterCoachClient) {
            appender.setDefaultDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
        }
        appender.setManualDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
    }

    public static ThreadInfo getCurrentThreadInfo() {
        return THREAD_INFO_THREAD_LOCAL.get();
    }

    public static File getRootConfigFile(String fileName) throws Exception {
        // Requires a region directory. Root config files are scanned lazily here if needed, and
        // the single match for the name is chosen by `RootConfigUtils`.
        if (FewsInstance.regionDir == null) {
            throw new IllegalStateException("rootConfigFiles is null, FewsInstance.init() not called");
        }
        if (FewsInstance.rootConfigFiles == null) {
            scanRootConfigFiles();
        }
        return RootConfigUtils.getSingleRootConfigFile(FewsInstance.rootConfigFiles, fileName);
    }

    private static File getGlobalPropertiesFile() throws Exception {
        return FewsInstance.getRootConfigFile("global.properties");
    }

    private static ExtendedDataSource initLocalDataSource(ClientConfigComplexType clientConfig, boolean headless, boolean configMan) throws Exception {

        initLocalDataStoreDir();

        // Checks run in this order: an existing `local.mdb` always fails, and a `local.fdb` fails
        // on systems other than Windows and Linux.
        File MsAccessFile = new File(localDataStoreDir, "local.mdb");
        if (MsAccessFile.exists()) {
            throw new Exception("Remove ms access local data store, no longer supported\n" + MsAccessFile);
        }
        File firebirdFile = new File(localDataStoreDir, "local.fdb");
        if (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX && firebirdFile.exists()) {
            throw new Exception("Remove firebird local data store, only allowed for windows and linux\n" + firebirdFile);
        }
        File derbyFile = new File(localDataStoreDir, "local.derby");
        File hsqldbFile = new File(localDataStoreDir, "local.hsqldb");

        // use non EDT connection in headless mode for background threads
        boolean useEventDispatchThreadConnection = !headless;

        // Config managers, FS clients, and OC or water coach clients without a profile get no
        // local database; existing local files are only reported in the log.
        if (configMan) {
            logErrorWhenLocalDataStoreExists(MsAccessFile, firebirdFile, derbyFile, hsqldbFile);
            return null;
        }

        if (clientType == ClientType.FS) {
            if (clientConfig.getLocalDataStoreFormat() != null) {
                log.error("Don't configure a local data store format in the clientConfig.xml of a FS");
            }
            logErrorWhenLocalDataStoreExists(MsAccessFile, firebirdFile, derbyFile, hsqldbFile);
            return null;
        }
        if ((clientType == ClientType.OC || waterCoachClient) && profile == SynchProfile.NONE) {
            // An OC with synchronizing connections but none selected returns null at once, without
            // logging about leftover files.
            if (anyConnectionWithSynchronization) {
                return null;
            }
            if (clientConfig.getLocalDataStoreFormat() != null) {
                log.error("Config.Error: Don't configure a local data store format in the clientConfig.xml when using DDA");
            }
            if (System.getProperty("configRevision") == null) {
                logErrorWhenLocalDataStoreExists(MsAccessFile, firebirdFile, derbyFile, hsqldbFile);
            }
            return null;
        }

        // The format comes from `clientConfig` first, then the `localDatastoreFormat` global
        // property, and defaults to `derby`.
        String localDatastoreFormat = null;
        if (clientConfig != null && clientConfig.getLocalDataStoreFormat() != null) {
            localDatastoreFormat = clientConfig.getLocalDataStoreFormat().toString();
        }
        if (localDatastoreFormat == null) {
            localDatastoreFormat = GlobalProperties.get("localDatastoreFormat", "derby");
        }
        if (localDatastoreFormat.equals("firebird") && !SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) {
            // do not throw an exception for the case the global.properties has been updated
            log.error("Config.Error: localDatastoreFormat firebird only allowed for windows and linux " +
                "remove from global.properties and client config");
            // Firebird on other systems is downgraded to Derby with an error log rather than a
            // failure, so an updated global property does not block start-up.
            localDatastoreFormat = "derby";
        }

        if (localDatastoreFormat.equals("MS-Access")) {
            throw new Exception("Config.Error: localDatastoreFormat MS-Access is no longer supported since 2017.01, " +
                "remove from global.properties and client config");
        }

        try {
            ExtendedDataSource localDataSource = createLocalDataSource(MsAccessFile, firebirdFile, derbyFile, hsqldbFile,
                useEventDispatchThreadConnection, localDatastoreFormat);
            // The previous end time is read before the new start time is written, so the
            // graceful-disconnect check sees the last session's values.
            updateDatabaseSchema(localDataSource, true);
            FewsInstance.dataStoreLastCloseTme = FewsInstance.newLocalDatabaseCreated ?
                Long.MIN_VALUE : checkDatabaseDisconnectedLastTimeGracefully(localDataSource);
            FewsSqlUtils.updateLastDatabaseConnectionStartTime(localDataSource);
            return localDataSource;
        } catch (Exception e) {
            // A local-disk error keeps its own message; any other failure is wrapped with a hint
            // about disk space.
            if (e.getMessage() != null && e.getMessage().contains("File should be located on a local disk")) {
                throw e;
            }
            throw new RuntimeException("Error creating database connection. " + ExceptionUtils.getMessage(e) +
                " If the exception is unclear, consider checking whether your system is running out of disk space\n", e);
        }
    }

    private static ExtendedDataSource createLocalDataSource(File msAccessFile, File firebirdFile, File derbyFile, File hsqldbFile, boolean useEventDispatchThreadConnection, String localDatastoreFormat) throws Exception {

        FileUtils.ensureDirExists(localDataStoreDir);
        // An MS-Access file with no Firebird or Derby file beside it fails, with a message that
        // depends on whether the client is an OC.
        if (msAccessFile.exists() && !firebirdFile.exists() && !derbyFile.exists()) {
            if (clientType == ClientType.OC) {
                throw new Exception("MS-Access datastore is no longer supported. Please delete the database");
            }
            throw new Exception("MS-Access datastore is no longer supported. Please replicate the database to firebird/derby with 2017.01");
        }

        // HSQLDB wins when its directory exists or the format starts with `hsqldb`, in any letter
        // case, regardless of the other files present.
        if (hsqldbFile.exists() || TextUtils.startsWithIgnoreCase(localDatastoreFormat, "hsqldb")) {
            return new HyperExtendedDataSource.Builder()
                .setDir(hsqldbFile)
                .setConnectionCount(10)
                .setAllowEventDispatchThreadConnection(useEventDispatchThreadConnection)
                .setCreateIfNotExist(true)
                .setTableModificationTimes(new FewsTableModificationTimes())
                .setSqlPreprocessor(new FewsSqlPreprocessor()).create();
        }

        // Derby when configured, already present or on other operating systems than windows and linux, unless an fdb file exists
        if ((derbyFile.exists() || TextUtils.startsWithIgnoreCase(localDatastoreFormat, "Derby") ||
            !SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX) && !firebirdFile.exists()) {

            // Derby is chosen when its file exists, the format starts with `Derby`, or the system
            // is neither Windows nor Linux, but never when a `.fdb` file exists. For example, on
            // Windows with format `derby` and an existing `local.fdb`, Firebird is used.
            ExtendedDataSource derbyExtendedDataSource = new DerbyExtendedDataSource.Builder()
                .setDir(derbyFile)
                .setTableModificationTimes(new FewsTableModificationTimes())
                .setSqlPreprocessor(new FewsSqlPreprocessor())
                .setConnectionCount(10)
                .setAllowEventDispatchThreadConnection(useEventDispatchThreadConnection)
                .setCreateIfNotExist(true)
                .setTableModificationTimes(new FewsTableModificationTimes())
                .setSqlPreprocessor(new FewsSqlPreprocessor()).create();

            // Each new Derby source registers the `ensureLater` SQL function through
            // `FewsSqlPreprocessor`.
            derbyExtendedDataSource.execute(connect -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connect));
            return derbyExtendedDataSource;
        }
        // FB local embedded only allowed for linux and windows or if already an fdb file exists
        System.setProperty("firebird.embed.home", localDataStoreDir.getPath());
        // Firebird is the fallback and runs embedded from the local data store directory.
        // Timestamps are stored as longs only for the exact format `FirebirdTimestampAsBigInt`,
        // ignoring case.
        return new FirebirdExtendedDataSource.Builder()
            .setFdb(firebirdFile)
            .setTimestampsAsLongs(localDatastoreFormat.equalsIgnoreCase("FirebirdTimestampAsBigInt"))
            .setConnectionCount(10)
            .setAllowEventDispatchThreadConnection(useEventDispatchThreadConnection)
            .setTableModificationTimes(new FewsTableModificationTimes())
            .setSqlPreprocessor(new FewsSqlPreprocessor())
            .setCreateIfNotExist(true)
            .create();

    }

    /**
     * Reports each existing local database file together with the client config path; nothing is
     * deleted.
     */
    private static void logErrorWhenLocalDataStoreExists(File MsAccessFile, File firebirdFile, File derbyFile, File hsqldbFile) {
        if (firebirdFile.exists()) {
            log.error("Remove firebird local data store to connect to central database\n" + firebirdFile + "\n" + clientConfigFile);
        }
        if (MsAccessFile.exists()) {
            log.error("Remove ms access local data store to connect to central database\n" + MsAccessFile + "\n" + clientConfigFile);
        }
        if (derbyFile.exists()) {
            log.error("Remove derby local data store to connect to central database\n" + derbyFile + "\n" + clientConfigFile);
        }
        if (hsqldbFile.exists()) {
            log.error("Remove hsqldb local data store to connect to central database\n" + hsqldbFile + "\n" + clientConfigFile);
        }

    }

    private static ExtendedDataSource createServerDataSource(
        boolean headless, File clientConfigFile, UrlUserPassword preselectedUrl, ExtendedDataSource localDataSource)
        throws Exception {
        // Retry prompts are allowed only with a GUI. The source is labeled `Config Manager` or
        // with the client type name.
        boolean allowRetry = !headless;

        ExtendedDataSource serverDataSource = DataSourceCastorUtils.createDataSource(
            configMan ? "Config Manager" : clientType.getName(),
            DB_CONNECTION_COUNT,
            allowRetry,
            allowRetry,
            new FewsTableModificationTimes(),
            new FewsRemoteDatabaseServerTime(),
            new FewsSqlPreprocessor(),
            localDataSource,
            "no clientConfig",
            preselectedUrl,
            false);

        if (serverDataSource instanceof DerbyExtendedDataSource) {
            serverDataSource.execute(connection -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) connection));
        }
        // Once the server source exists, the local source becomes read-only; `copyMcIdToLds` must
        // explicitly make its connection writable.
        if (localDataSource != null) {
            // Once the server data source is created the local data source is made read only
            ((DefaultExtendedDataSource) localDataSource).setReadOnly(true);
        }
        return serverDataSource;
    }

    public static void updateDatabaseSchema(ExtendedDataSource dataSource, boolean allowUpgrade) throws Exception {
        // Requires a writable embedded data source; any other source fails this argument check.
        Arguments.require.notNull(dataSource).not(dataSource.isReadOnly()).isTrue(dataSource.isEmbedded());

        // A 2019.02 database, or a pre-2017.02 database while synchronization is active, ends the
        // process with status -1 after a message dialog.
        if (FewsSqlUtils.is201902Database(dataSource)) {
            JOptionPane.showMessageDialog(App.getMainWindow(),
                "It is not possible to open a 2019.02 local data store");
            shutdown();
            System.exit(-1);
        }
        if (!FewsSqlUtils.is201702Database(dataSource) && !"true".equals(System.getProperty("database.upgrade.disabled"))) {

            if (profile != SynchProfile.NONE) {
                JOptionPane.showMessageDialog(App.getMainWindow(),
                    "Please delete pre 2017.02 local data store when using synchronization");
                shutdown();
                System.exit(-1);
            }
            final long localDatabaseFileSizeBytes = dataSource.getSize();
            // Databases of 2 GiB (2147483648 bytes) or more get an extra warning that the upgrade
            // may take up to an hour.
            final String upgradeWarning = localDatabaseFileSizeBytes < 2147483648L ? "" :
                "Because the current database is very large (" + ByteSize.toString(localDatabaseFileSizeBytes) +
                    ") the upgrade can take up to one hour.\nIt depends on the disk speed of the drive where the lds is located";
            final int answer = JOptionPane.showConfirmDialog(App.getMainWindow(),
                "Do you want to UPGRADE the data store to the 2017.02 format?\n" +
                    "When you press NO you can still open the data store in 2017.01 or older for testing. \n" +
                    "Apart from the rolling barrel you can continue to use a non upgraded local datastore in the 2017.02\n" +
                    upgradeWarning);

            // Cancel or closing the dialog exits with status 0. No updates the schema but skips
            // the 2017.02 upgrade. Yes upgrades and then replaces all `DatabaseSchemaInfo` rows
            // with a new one.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                shutdown();
                System.exit(0);
            }

            FewsInstance.newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, allowUpgrade);
            // leave older databases unmodified
            if (answer == JOptionPane.NO_OPTION) {
                return;
            }

            EmbeddedDatabase201702UpgradeUtils.upgradeTo201702(dataSource);
            dataSource.commit("DELETE FROM DatabaseSchemaInfo");
            FewsSqlUtils.createSchemaInfoRow(dataSource);
        } else {
            FewsInstance.newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, allowUpgrade);
        }
    }

    public static long checkDatabaseDisconnectedLastTimeGracefully(ExtendedDataSource dataSource) throws SQLException {
        assert dataSource != null;
        assert dataSource.getLocal().isEmbedded();

        // No row returns `MIN_VALUE` with a warning. More than one row, or a Firebird
        // long-timestamp column read in the non-long format, raises `SQLException`. Both times
        // null gives `MIN_VALUE`, and a stored end time is returned as is.
        return dataSource.getLocal().parse("SELECT startTime, endTime FROM LastDatabaseConnection", resultSet -> {
            if (!resultSet.next()) {
                log.warn("Empty table LastDatabaseConnection detected, skipping check for graceful disconnect");
                return Long.MIN_VALUE;
            }
            if (dataSource instanceof FirebirdExtendedDataSource &&
                    !((FirebirdExtendedDataSource) dataSource).isTimestampsAsLongs() &&
                    resultSet.getMetaData().getColumnType(1) == Types.BIGINT) {
                throw new SQLException("Wrong database format specified. localDatastoreFormat FirebirdTimestampAsBigInt should be used or datastore should be deleted\n" + dataSource);
            }

            long startTimeValue = resultSet.getTimeStampAsMillis("startTime", Long.MIN_VALUE);
            long endTimeValue = resultSet.getTimeStampAsMillis("endTime", Long.MIN_VALUE);

            if (resultSet.next()) {
                throw new SQLException("LastDatabaseConnection should contain single row");
            }
            if (startTimeValue == Long.MIN_VALUE &&
                    endTimeValue == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }

            if (endTimeValue != Long.MIN_VALUE) {
                return endTimeValue;
            }

            // A start time with no end time means the last session ended without closing the
            // database; this is logged, and `MIN_VALUE` is returned.
            log.error("Local data store not disconnected gracefully from connection established at " + new Date(startTimeValue) + "\n" + dataSource.getUrl());
            return Long.MIN_VALUE;
        });
    }

    private static void initLocalDataStoreDir() throws Exception
    {
        if (GlobalProperties.getFile("localDataStorePoolDir") != null) {
            log.error("Config.Error: localDataStorePoolDir is no longer supported since 2017.02");
        }

        // The directory is always set, but for an OC without synchronization and without
        // `client.config.name`, any existing local database file fails start-up.
        FewsInstance.localDataStoreDir = new File(FewsInstance.getRegionDir(), "localDataStore");
        if (log.isDebugEnabled()) {
            log.debug("datastore dir: " + FewsInstance.localDataStoreDir);
        }
        if (clientType == ClientType.SA) return;
        if (anyConnectionWithSynchronization) return;
        if (System.getProperty("client.config.name") != null) return;

        // OC without synchronization
        File existingLocalDataStoreFile = getExistingLocalDataStoreFile();
        if (existingLocalDataStoreFile != null) {
            throw new Exception("Local data store is not allowed for OC without synchronization\n" + existingLocalDataStoreFile);
        }
    }

    /**
     * Returns the first existing file in the order mdb, fdb, derby, hsqldb, or null.
     */
    private static File getExistingLocalDataStoreFile() {
        File MsAccessFile = new File(localDataStoreDir, "local.mdb");
        File firebirdFile = new File(localDataStoreDir, "local.fdb");
        File derbyFile = new File(localDataStoreDir, "local.derby");
        File hsqldbFile = new File(localDataStoreDir, "local.hsqldb");

        if (MsAccessFile.exists()) return MsAccessFile;
        if (firebirdFile.exists()) return firebirdFile;
        if (derbyFile.exists()) return derbyFile;
        if (hsqldbFile.exists()) return hsqldbFile;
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

    private static void initClientType(ClientConfigComplexType clientConfig, UrlUserPassword selectedUrl) throws Exception {
        // A config manager is always OC. Without `clientConfig`, and with type `VALUE_2`, a URL is
        // rejected and the type is SA. `VALUE_0` fails, and `VALUE_1` needs a URL and becomes OC.
        // Any other type is SA without a URL, and with one it is SA for water coach participation,
        // otherwise OC.
        if (configMan) {
            FewsInstance.clientType = ClientType.OC;
            return;
        }
        if (clientConfig == null) {
            if (selectedUrl != UrlUserPassword.NONE) {
                throw new Exception("Database connection not allowed for SA in lnk file, recreate shortcut");
            }
            FewsInstance.clientType = ClientType.SA;
        } else if (clientConfig.getClientType() == ClientTypeSimpleType.VALUE_0) {
            throw new Exception("FewsInstance should not be used for FSS");
        } else if (clientConfig.getClientType() == ClientTypeSimpleType.VALUE_1) {// OC
            if (selectedUrl == UrlUserPassword.NONE) {
                throw new Exception("No OC database URL available in lnk or " + clientConfigFile);
            }
            FewsInstance.clientType = ClientType.OC;
        } else if (clientConfig.getClientType() == ClientTypeSimpleType.VALUE_2) {// SA
            if (selectedUrl != UrlUserPassword.NONE) {
                throw new Exception("Database connection not allowed for SA in lnk or " + clientConfigFile);
            }
            FewsInstance.clientType = ClientType.SA;
        } else if (selectedUrl == UrlUserPassword.NONE) {
            FewsInstance.clientType = ClientType.SA;
        } else { // OC or Water Coach
            FewsInstance.waterCoachClient = isWaterCoachParticipationMode(clientConfig, configMan);
            FewsInstance.clientType = waterCoachClient ? ClientType.SA : ClientType.OC;
        }
    }

    private static void logErrorsForObsoleteRootConfigFiles() throws Exception {
        // Needs the data store, so this runs after `initLocalDataStore`; each listed file is
        // checked separately.
        logErrorForObsoleteRootConfigFile("synchConfig.xml");
        logErrorForObsoleteRootConfigFile("synchProfiles.xml");
        logErrorForObsoleteRootConfigFile("synchChannels.xml");
        logErrorForObsoleteRootConfigFile("Log4jConfig-ConfigurationManager.xml");
        logErrorForObsoleteRootConfigFile("Log4jConfig.xml");
    }

    private static void logErrorForObsoleteRootConfigFile(String configFileName) throws Exception {
        File file = getRootConfigFile(configFileName);
        if (file == null) {
            return;
        }

        Config config = dataStore.getConfig();
        // Logged when configuration does not come from the database, or when the database root
        // config files also contain a file with this name.
        if (!config.isUsedFromDatabase() || config.getRootConfigFiles().getDefaults().get(file.getName()) != null) {
            log.error("Config.Error: Please delete obsolete " + file.getName());
        }
    }

    /**
     * The obsolete server sequence decides by server type; otherwise the connection URL must start
     * with `jdbc:vjdbc:rmi`.
     */
    private static boolean isWaterCoachParticipationMode(ClientConfigComplexType clientConfig, boolean configMan) {
        if (configMan) return false;
        if (clientConfig == null) return false;
        final ConnectionsChoice connectionsChoice = clientConfig.getConnectionsChoice();
        if (connectionsChoice == null) return false;
        final ServerConnectionGroup serverConnectionGroup = connectionsChoice.getServerConnectionGroup();
        if (serverConnectionGroup == null) return false;
        DatabaseServerClientConfigComplexType databaseServer = serverConnectionGroup.getDatabaseServer();
        if (databaseServer == null) return false;
        final ObsoleteDatabaseServerSequence obsoleteDatabaseServerSequence = databaseServer.getObsoleteDatabaseServerSequence();
        if (obsoleteDatabaseServerSequence != null)
            return obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC;
        return databaseServer.getDatabaseServerSequence().getUrl().startsWith("jdbc:vjdbc:rmi");
    }

    public static ClientType getClientType() {
        return clientType;
    }

    public static File getClientConfigFile() {
        return clientConfigFile;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static boolean isHeadless() {
        return headless;
    }

    public static String getInfo() {
        // Also called by the log layout, possibly before `init` has set these fields.
        return FewsUtils.getInfo(dataSource, dataStore, name);
    }

    public static boolean isDemoVersion() {
        return demoVersion;
    }

    public static void setShutdownListener(Listener<FewsInstance> shutdownListener) {
        FewsInstance.shutdownListener = shutdownListener;
    }

    public static Throwable getShutdownException() {
        return shutdownException;
    }

    public static void shutdownAheadClassLoader()
    {
        if (aheadClassLoader == null) return;
        aheadClassLoader.shutdown();
        // Cleared after stopping, so `shutdown` does not stop it a second time.
        aheadClassLoader = null;
    }

    public static long getAcquireRegionHomeLockNanos() {
        return acquireRegionHomeLockNanos;
    }

    public static void waitWhileMaintenanceMode() {
        try {
            // Headless clients block in `FewsSqlUtils` on the local source. A GUI shows a
            // cancelable monitor and polls once per second until maintenance ends or the monitor
            // is hidden; cancel exits with -1.
            if (FewsInstance.headless) {
                FewsSqlUtils.waitWhileMaintenanceMode(FewsInstance.dataSource.getLocal(), clientType.getName());
                return;
            }
            if (!FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())) {
                return;
            }

            ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Wait for MC maintenance mode to end");
            try {
                progressMonitor.setModal(false);
                progressMonitor.setBlock(false);
                progressMonitor.setCancelable(true);
                progressMonitor.setIndeterminate(true);
                progressMonitor.show();

                while (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())) {
                    if (!progressMonitor.isVisible()) {
                        break;
                    }
                    ThreadUtils.sleep(1000);
                }

                if (progressMonitor.isCanceled()) {
                    FewsInstance.shutdown();
                    System.exit(-1);
                }
            } finally {
                progressMonitor.close();
            }
        } catch (SQLException e) {
            FewsInstance.log.error(e.getMessage(), e);
        }
    }

    public static long getDataStoreLastCloseTme() {
        return dataStoreLastCloseTme;
    }

    public static File getIndexDir() {
        return indexDir;
    }
}
