/*
 * Starts up and shuts down one application process working in a region directory, holding all
 * state in static fields of a non-instantiable class. ensureSingleInstance locks the region home,
 * or hands the commands over RMI to an instance already running there and exits. init then reads
 * clientConfig.xml, picks the synch profile and client type, opens the embedded local database,
 * and optionally a server data source that wraps it. When a profile is active it downloads the
 * configuration, then builds the global properties, log appender and DataStore. shutdown, also
 * registered as a JVM shutdown hook, releases these again: synchronizer, data store, log appender,
 * user settings, data sources, temp files and lock files.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ClientConfigComplexType;
import nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence;
import nl.ixvodex.fews.castor.ClientConnectionComplexType;
import nl.ixvodex.fews.castor.ConnectionsChoice;
import nl.ixvodex.fews.castor.DatabaseServerClientConfigComplexType;
import nl.ixvodex.fews.castor.DirectSynchProfileComplexType;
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
import nl.ixvodex.fews.common.config.ResolveEnvXMLReaderAdapter;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.http.DefaultHttpHeadersProvider;
import nl.ixvodex.fews.common.http.HttpHeadersProvider;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.rollingbarrel.ProcessedDeletedRowsTable;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.Channel;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.EmbeddedDatabase201702UpgradeUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.common.util.FewsBinDirValidator;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.ExplorerRmi;
import nl.ixvodex.fews.gui.explorer.ExplorerRmiService;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.login.DirectSyncProfileComplexType;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.AutoExportedModuleDataSets;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.region.geodatum.JrcPoint;
import nl.ixvodex.fews.system.data.config.region.geodatum.KnmiRadarPoint;
import nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.externaldatasource.ExternalDataSourceHook;
import nl.ixvodex.fews.system.data.externaldatasource.importers.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobGzAndSegmentsConverter;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.permissions.SystemConfigPermissionsProvider;
import nl.ixvodex.fews.system.security.OpenArchiveOpenIdLogin;
import nl.ixvodex.fews.system.security.OpenIdConnectHttpHeadersProvider;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsTaskRunErrorAndWarningDetectorAppender;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.Log4jToLogEntryConverter;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.SQLError;
import nl.ixvodex.sql.SQLLoginCanceledByUserException;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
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
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.MonitorInputStream;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.io.auth.OpenIdData;
import nl.ixvodex.util.logging.FastLayout;
import nl.ixvodex.util.logging.RollingMemoryAppender;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configure and initialize a FEWS application.
 */
@SuppressWarnings("UnusedDeclaration")
public final class FewsInstance {
    private static final Logger log = LogManager.getLogger();

    /**
     * Computed once at class load by opening the bundled splash image resource and comparing its
     * content length with a fixed byte count. Any other length makes this true. The flag is handed
     * to FewsBinDirValidator in init and exposed by isDemoVersion.
     */
    public static final boolean DEMO_VERSION = ExceptionUtils.uncheck(() -> {
        URL url = FewsInstance.class.getResource("/nl/ixvodex/fews/gui/explorer/images/fews-splash.jpg");
        assert url != null;
        return url.openConnection().getContentLength() != 44433;
    });

    /**
     * Pool size for the remote server data source built in createServerDataSource; the local
     * embedded data sources use 10 connections instead.
     */
    private static final int DB_CONNECTION_COUNT = 4;
    /**
     * Captured during class initialization, so it keeps the zone that was the default at start-up
     * even if the default is changed later.
     */
    public static final TimeZone INITIAL_TIME_ZONE = TimeZone.getDefault();
    /**
     * Working directory at class load, before anything in this class can change it.
     */
    public static final File START_UP_DIR = FileUtils.getCurrentDir();

    /**
     * Region dir name set by init; a 64-character dir name is replaced by its parent dir's name.
     */
    private static String name = null;
    private static File regionDir = null;
    private static File cacheDir = null;
    private static File editedMapLayersDir = null;
    private static File indexDir = null;
    /**
     * Regular files found directly in regionDir, optionally narrowed by the client.config.name
     * property. Stays null until scanRootConfigFiles runs, which getRootConfigFile also triggers
     * lazily.
     */
    private static File[] rootConfigFiles = null;
    private static File localDataStoreDir = null;
    /**
     * Lock on the "running" file in the region dir taken by ensureSingleInstance. Its text is the
     * RMI port on the first line and the user display name on the second, and a second start reads
     * both back.
     */
    private static LockFile runningFile = null;
    /**
     * Only created when the session.temp.dirs system property is set; shutdown then stamps it in a
     * temp dir that could not be deleted.
     */
    private static LockFile tempDirRunningFile = null;

    /**
     * Either the local embedded database itself or a server data source whose getLocal() returns
     * that local one. The code tells the two cases apart by testing dataSource.getLocal() ==
     * dataSource.
     */
    private static ExtendedDataSource dataSource = null;
    /**
     * Set when the remote database was unreachable at start-up but a local schema already existed;
     * autoExportModuleDataSets then skips the remote-config branch.
     */
    private static boolean skipExportingModuleDataSets = false;
    /**
     * Result of FewsSqlUtils.updateDatabaseSchema. When true, index and cbin caches are cleared,
     * the deleted-rows max age becomes one day, and the full configuration is downloaded.
     */
    private static boolean newLocalDatabaseCreated = false;
    /**
     * Long.MIN_VALUE when unknown: a new local database, an empty LastDatabaseConnection table or
     * a previous session that did not record its end time.
     */
    private static long dataStoreLastCloseTme = Long.MIN_VALUE;
    private static long openLocalDatabaseTimeSpend = 0;
    private static long updateSchemaTimeSpend = 0;
    /**
     * Set only when the global row id regeneration times of server and a schema-less local
     * database differ; shutdown then deletes the whole localDataStoreDir.
     */
    private static boolean deleteDataStoreOnExit = false;
    /**
     * NONE unless initProfile's function returns a profile. A non-NONE profile means an OC that
     * synchronizes a server into a local database, and several steps assert that.
     */
    private static SynchProfile profile = SynchProfile.NONE;
    /**
     * True when any configured connection lists synch profile ids, or any profile is not a direct
     * one. It is used by getLocalDatabaseFormat and by the LocalDataStore format check in init.
     */
    private static boolean anyConnectionWithSynchronization = false;
    private static volatile Synchronizer synchronizer = null;
    /**
     * Global row ids already processed as deleted in the last day, shared by the UpsertExecutor
     * and the Synchronizer built in initSynchronizerAndDownloadConfiguration.
     */
    private static volatile RowIdSet deletedRows = null;
    private static volatile DataStore dataStore = null;
    /**
     * Only set after every step of init has completed without throwing.
     */
    private static boolean initialized = false;
    private static Level currentLogLevel = null;
    private static FewsEnvironment environment = null;
    private static ExplorerPluginLauncher explorerPluginLauncher = null;
    /**
     * Kept null for the literal "none"; shutdown uses it to mark a still RUNNING task run as
     * TERMINATED.
     */
    private static String rootDecoratedTaskRunId = null;
    /**
     * One ThreadInfo per thread, created on the first get; removeCurrentTheadInfo drops it for the
     * calling thread.
     */
    private static final ThreadLocal<ThreadInfo> THREAD_INFO_THREAD_LOCAL = ThreadLocal.withInitial(ThreadInfo::new);
    private static CachedShapesResourceFactory cachedShapesResourceFactory = null;
    private static Displays displays = null;
    private static boolean headless = false;
    private static ClientType clientType = null;
    /**
     * True for a non-typed client config with a connection whose database server uses the vjdbc
     * RMI url or server type. Such a client is run as SA but keeps its connection.
     */
    private static boolean waterCoachClient = false;
    private static boolean waterCoachReinitialization = false;
    private static boolean configMan = false;
    /**
     * One-shot hook: when set, the next shutdown call runs this listener instead of shutting down.
     */
    private static volatile Listener<FewsInstance> shutdownListener = null;
    /**
     * Guards shutdown against running twice, for example from an explicit call and the JVM
     * shutdown hook; init resets it.
     */
    private static volatile boolean shutdownExecuted = false;
    /**
     * The last error recorded while closing the data store or data sources, kept so callers can
     * inspect it after shutdown.
     */
    private static Throwable shutdownException = null;
    /**
     * ConfigFile.NONE when no clientConfig.xml root config file exists; error messages throughout
     * embed this value.
     */
    private static ConfigFile clientConfigFile = ConfigFile.NONE;
    private static ClientConfigComplexType clientComplexType = null;
    /**
     * Created by init for every mode except config manager, backed by startup.cls in the cache
     * dir; null otherwise, which the mark methods check.
     */
    private static AheadClassLoader aheadClassLoader = null;
    private static long acquireRegionHomeLockNanos = 0;
    /**
     * Empty until autoExportModuleDataSets succeeds; a failure there leaves the previous value.
     */
    private static String[] autoExportedModuleDataSetNames = Clasz.strings.emptyArray();
    /**
     * patch.jar in the region dir, set only for an OC whose other root config files do not already
     * include a jar.
     */
    private static File cmPatch = null;
    /**
     * Replaced by initializeOpenIdConnectForArchive when the archive server needs OpenID Connect;
     * disposed and set to null by shutdown.
     */
    private static HttpHeadersProvider httpHeadersProvider = new DefaultHttpHeadersProvider();

    /**
     * Full shutdown that also restores console logging and releases both lock files.
     */
    public static void shutdown() {
        shutdown(true);
    }

    /**
     * Releases resources in dependency order. The synchronizer and header provider are disposed
     * first. The DataStore is flushed and closed before the data sources it uses are closed. The
     * database log appender is removed before those data sources close, and lock files are
     * released last. Each failing close is logged and stored in shutdownException instead of
     * stopping the sequence.
     */
    public static void shutdown(boolean initConsole) {
        // Read the volatile field once and clear it before calling, so the listener runs a single
        // time and the following call performs the real shutdown.
        Listener<FewsInstance> shutdownListener = FewsInstance.shutdownListener;
        if (shutdownListener != null) {
            FewsInstance.shutdownListener = null;
            shutdownListener.performed(null);
            return;
        }

        // Makes repeated calls no-ops; because init sets the flag back to false, a re-initialized
        // instance can be shut down again.
        if (shutdownExecuted) return;
        shutdownExecuted = true;
        if (aheadClassLoader != null) aheadClassLoader.shutdown();

        // Shutdown Synchronizer
        if (synchronizer != null) {
            // Disposed before the data store closes, so synchronization is stopped before the
            // stores it uses go away.
            synchronizer.dispose();
            synchronizer = null;
        }

        if (httpHeadersProvider != null) {
            httpHeadersProvider.dispose();
            httpHeadersProvider = null;
        }

        // Closing data store to ensure flushing of memory buffered timeSeries data
        if (dataStore != null && dataStore.isOpen()) {
            // Mark a still running root task run as terminated
            log.debug("FewsInstance.Shutdown: Ensuring deletion of file user");
            // Local copy of the static field; the lookup below uses the plain task run id that
            // getTaskRunId extracts from the decorated form.
            String rootDecoratedTaskRunId = FewsInstance.rootDecoratedTaskRunId;
            if (rootDecoratedTaskRunId != null) {
                String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(rootDecoratedTaskRunId);
                TaskRunDescriptor descriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId);
                // Only a descriptor still RUNNING in the current partition is changed; a failure
                // to store TERMINATED is ignored so the rest of shutdown still runs.
                if (descriptor != null && descriptor.getStatus(FssPartitionedRun.getPartition()) == TaskRunStatus.RUNNING) {
                    try {
                        descriptor.setStatus(FssPartitionedRun.getPartition(), TaskRunStatus.TERMINATED);
                    } catch (DataStoreException ignore) {
                    }
                }
            }

            log.debug("FewsInstance.Shutdown: Close without Closing database connection");
            try {
                // Flush before close so data still buffered in memory is written while the data
                // source is open.
                dataStore.flush();
                dataStore.close();
            } catch (Exception | SQLError e) {
                // Logged and remembered in shutdownException; shutdown carries on with the
                // remaining steps.
                log.error(e);
                shutdownException = e;
            }
        }
        log.debug("FewsInstance.Shutdown: shutdown TempDirFactory");
        // Temp dir factory is shut down after the data store, which may still have used it while
        // closing.
        TempDirFactory.shutdown();

        log.debug("FewsInstance.Shutdown: Closing log");
        // The database log appender is removed before the data sources close, so later log output
        // no longer targets the LogEntries table.
        FewsInstance.disposeAndRemoveLogEntriesTableAppender();

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Closing log finished");
            System.out.flush();
            System.out.println("FewsInstance.Shutdown: Saving user settings");
            System.out.flush();
        }

        // Store user settings when running Explorer (when running configuration manager no settings are read or stored)
        if (UserSettings.isInitialized() && dataSource != null && UserSettings.isSaveAllowed()) {
            // Runs only when user settings were initialized, saving is allowed and a data source
            // exists, because the upload needs dataSource.
            try {
                // The file chooser history is stored under a key that includes the OS name, joined
                // with the platform path separator.
                UserSettings.setString("FileChooser", "history" + SystemUtils.OS_NAME, TextUtils.join(FastFileChooser.getHistory(), File.pathSeparatorChar));
                UserSettings.saveAndUploadUserSettingsIfNeeded(dataSource);
            } catch (Exception | SQLError e) {
                log.error("Unable to store user settings. %s", e);
            }
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Saving user settings finished");
            System.out.println("FewsInstance.Shutdown: Update last database connection end time");
            System.out.flush();
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Update last database connection end time finished");
            System.out.println("FewsInstance.Shutdown: Closing data source");
            System.out.flush();
        }

        // The server data source is closed first, then the local one when it is a separate object;
        // both go through closeDataSource so open connections are reported.
        if (dataSource != null) {
            FewsInstance.closeDataSource(dataSource);
            if (dataSource.getLocal() != dataSource) FewsInstance.closeDataSource(dataSource.getLocal());
        }
        // Mirrors the Firebird class load that init does on Linux only.
        if (SystemUtils.IS_LINUX) FirebirdExtendedDataSource.shutdown();

        // Runs after the data sources are closed, so the local database files are no longer open
        // when localDataStoreDir is deleted.
        if (deleteDataStoreOnExit) deleteDataStore();

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + " FewsInstance.shutdown: Closing data source finished");
            System.out.println("FewsInstance.Shutdown: Disposing dataStoreLockFile");
            System.out.flush();
        }

        if (log.isDebugEnabled()) {
            System.out.println(DateUtils.toString(System.currentTimeMillis()) + ":FewsInstance.Shutdown: Disposing dataStoreLockFile finished");
            System.out.println("FewsInstance.Shutdown: Finished shutdown hook. ");
            System.out.flush();
        }

        // When class list dumping is enabled, the loaded classes are written to explorer.lst.build
        // in the cache dir.
        if (BaseBuildUtils.isDumpClassListEnabled()) {
            ExceptionUtils.logOnError(() -> {
                FileUtils.writeText(new File(cacheDir, "explorer.lst.build"), BaseBuildUtils.getClassArchiveFileBuildText(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar()));
            });
        }

        // The temp dir is cleaned on every shutdown; with session.temp.dirs it is also deleted
        // when left empty.
        File tempDir = SystemUtils.getTempDir();
        TempDirUtils.cleanTempDir(tempDir, true);
        if (SystemUtils.getProperty("session.temp.dirs") != null) {
            try {
                File[] files = tempDir.listFiles();
                if (files != null && files.length == 0) FileUtils.delete(tempDir);
            } catch (Exception e) {
                log.debug(e.getMessage());
            } finally {
                // If the temp dir survives, the fews.running marker is created there and its
                // modification time set to DateUtils.YEAR2000.
                if (tempDir.exists()) {
                    try {
                        FileUtils.createFileIfAbsent(tempDirRunningFile.getFile());
                        FileUtils.setLastModified(tempDirRunningFile.getFile(), DateUtils.YEAR2000);
                    } catch (Exception e) {
                        log.debug(e.getMessage());
                    }
                }
            }
        }

        // Passing false leaves console logging and both lock files untouched.
        if (initConsole) {
            LogUtils.initConsole();
            disposeRunningFile();
        }
        // With -DdeleteRegionHomeOnExit=true the whole region dir is cleaned and deleted; an
        // IOException is only logged.
        if ("true".equalsIgnoreCase(System.getProperty("deleteRegionHomeOnExit"))) {
            TempDirUtils.cleanTempDir(regionDir, true);
            try {
                FileUtils.delete(regionDir);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }


    /**
     * Records an error when connections are still open but still closes the source. For an
     * embedded database it first stores the connection end time that
     * checkDatabaseDisconnectedLastTimeGracefully reads at the next start. Every failure is logged
     * and stored in shutdownException.
     */
    private static void closeDataSource(ExtendedDataSource dataSource) {
        if (dataSource.getOpenConnectionCount() != 0)
            shutdownException = new FewsException(dataSource.getOpenConnectionCount() + " database connections not closed, see log file for more details");

        try {
            if (dataSource.isEmbedded()) FewsSqlUtils.updateLastDatabaseConnectionEndTime(dataSource);
        } catch (Exception | SQLError e) {
            log.error(e);
            shutdownException = e;
        }
        try {
            dataSource.close();
        } catch (Exception | SQLError e) {
            log.error(e);
            shutdownException = e;
        }
    }

    /**
     * Releases the region home lock and the temp dir marker lock; shutdown(true) calls this at its
     * end.
     */
    public static void disposeRunningFile() {
        ExceptionUtils.dispose(runningFile);
        ExceptionUtils.dispose(tempDirRunningFile);
    }

    /**
     * Only static members; no instances are created.
     */
    private FewsInstance() {
    }

    public static void setLauncher(ExplorerPluginLauncher explorerPluginLauncher) {
        FewsInstance.explorerPluginLauncher = explorerPluginLauncher;
    }

    /**
     * @return a reference to the <code>ExplorerPluginLauncher</code>
     */
    @Deprecated
    public static ExplorerPluginLauncher getLauncher() {
        return explorerPluginLauncher;
    }

    @Deprecated
    public static void setEnvironment(FewsEnvironment environment) {
        FewsInstance.environment = environment;
    }

    @Deprecated
    public static FewsEnvironment getEnvironment() {
        return environment;
    }

    public static void setDockingDisplays(Displays displays) {
        FewsInstance.displays = displays;
    }

    public static Displays getDockingDisplays() {
        return displays;
    }

    /**
     * Runs init headless, not as config manager, with a null profile function, no commands, no
     * connection and no revision.
     */
    public static void initForUnitTest(File regionDir) throws Exception {
        init(regionDir, true, false, null, Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
    }

    /**
     * Steps must run in this order. Profile and client type are set before the local data source
     * is chosen. The local database is opened before the server data source that wraps it. The
     * configuration is downloaded before global properties read the MC descriptor. The DataStore
     * is built last. A function equal to Function.alwaysNull() disables synchronization, and
     * UrlUserPassword.NONE means no server connection.
     */
    public static void init(File regionDir, boolean headless, boolean configMan, Function<SynchProfileComplexType[], SynchProfile, Exception> function, String[] commands, UrlUserPassword connection, String revisionId) throws Exception {
        // The manifest jar defaults to the patch jar when there is one, else the application jar
        // BaseBuildUtils finds in the loaded bin dir.
        if (App.getManifestJarFile() == null)
            App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir())));

        // Per-session temp dirs get a marker lock so shutdown can flag a temp dir it could not
        // delete.
        if (SystemUtils.getProperty("session.temp.dirs") != null) {
            tempDirRunningFile = new LockFile(new File(SystemUtils.getTempDir(), "fews.running"), null, false, ExtendedThreadGroup.SYSTEM);
        }

        // Log lines produced by FastLayout pull their application info from getInfo, which reads
        // dataSource, dataStore and name.
        FastLayout.setApplicationInfo(FewsInstance::getInfo);
        FewsInstance.configMan = configMan;

        // JNA properties are set before any native library can be loaded; Linux also gets
        // /dev/./urandom as entropy source.
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        if (SystemUtils.IS_LINUX) {
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }
        checkJavaVersion();

        FewsInstance.headless = headless;
        FewsInstance.regionDir = regionDir;
        shutdownExecuted = false;
        // Example: region dir /data/MyRegion gives name "MyRegion"; a 64-character dir name
        // instead takes the parent dir's name.
        name = FewsInstance.regionDir.getName();
        if (name.length() == 64) name = regionDir.getParentFile().getName();

        // Must precede readClientConfig, which finds clientConfig.xml through getRootConfigFile
        // and the scanned list.
        scanRootConfigFiles();
        System.setProperty("derby.system.home", FewsInstance.regionDir.getAbsolutePath());

        if (ExplorerRmiService.getErrorMessage() != null) {
            log.error("RMI service could not be started " + ExplorerRmiService.getErrorMessage());
        }

        log.debug("bin dir: %s", BaseBuildUtils.getLoadedBinDir());
        log.debug("region dir: %s", FewsInstance.regionDir);

        // Created here because readClientConfig writes its validation timestamp file into
        // temp/cache; the index dir is created too, the edited map layers dir is not.
        cacheDir = new File(FewsInstance.regionDir, "temp/cache");
        FileUtils.ensureDirExists(cacheDir);
        System.setProperty("EPSG-HSQL.directory", cacheDir.getPath());
        editedMapLayersDir = new File(FewsInstance.regionDir, "temp/editedMapLayers");
        indexDir = new File(FewsInstance.regionDir, "temp/index");
        FileUtils.ensureDirExists(indexDir);

        if (SystemUtils.IS_LINUX)
            SystemUtils.load(FirebirdExtendedDataSource.class);

        // Fills clientConfigFile and clientComplexType, which the event log appender and every
        // later step read.
        readClientConfig(regionDir, configMan);
        ClientConfigUtils.initEventLogAppender(clientComplexType);

        LogUtils.addAppender(new FewsTaskRunErrorAndWarningDetectorAppender());

        // Verify bin dir
        if (SystemUtils.isReleaseMode(FewsInstance.class)) {
            // In release mode the bin dir is validated, with the demo flag passed in, and the
            // class path adjusted.
            FewsBinDirValidator validator = new FewsBinDirValidator();
            validator.setDemoVersion(DEMO_VERSION);
            validator.validate();
            validator.fixClassPath();
        }
        // The hook marks the JVM as exiting before calling shutdown; if shutdown already ran,
        // shutdownExecuted makes this a no-op.
        SystemUtils.addShutdownHook(() -> {
            SystemUtils.markExiting();
            FewsInstance.shutdown();
        });

        // XML/Castor
        initCastor();

        // Sets profile and anyConnectionWithSynchronization, which initClientType checks and
        // getLocalDatabaseFormat needs.
        initProfile(function, clientComplexType, connection);
        if (RootConfigUtils.containsObsoleteJMS(FewsInstance.clientComplexType)) {
            log.error("Config.Error: Please remove JMS configuration from client config xml");
        }

        // Rejects config manager in stand-alone mode. A LocalDataStore format is only accepted for
        // SA or for a client with a synchronizing connection, so an OC without any synch profile
        // that sets the format fails here.
        initClientType(clientComplexType, connection);
        if (clientType.isStandAlone() && configMan) throw ConfigFile.NONE.error("Config manager not supported in SA mode since 2017.02");
        if (!clientType.isStandAlone() && !anyConnectionWithSynchronization && clientComplexType != null && clientComplexType.getLocalDataStoreFormat() != null) {
            throw clientConfigFile.error("LocalDataStore format is only supported for SA and OC with synchronization");
        }

        // Either argument may be null when the region dir has no .truststore or .keystore root
        // config file.
        TrustStoreHandler.init(getRootConfigFile(".truststore"),getRootConfigFile(".keystore"));

        // Local server database
        ExtendedDataSource local = initLocalDataSource(clientComplexType, headless, configMan);
        // With a profile, a local schema modification time of 0 or a global row id regeneration
        // time of DateUtils.YEAR2000 makes the local database be deleted and built again.
        if (!profile.isNone()){
            assert local != null;
            long lastModifiedTime = FewsSqlUtils.getSchemaModificationTime(local);
            if (lastModifiedTime == 0 || FewsSqlUtils.getGlobalRowIdRegenerationTime(local) == DateUtils.YEAR2000) {
                local.close();
                FileUtils.deleteIfExists(local.getFile());
                local = initLocalDataSource(clientComplexType, headless, configMan);
                assert local != null;
                lastModifiedTime = System.currentTimeMillis();
            }
            // A new database gets modification time 0 until the configuration download completes.
            // If start-up stops before that, the next init sees 0 above and recreates it.
            if (FewsInstance.newLocalDatabaseCreated) FewsSqlUtils.setSchemaModificationTime(local, 0);
            long timePassedSinceModification = Math.max(0, System.currentTimeMillis() - lastModifiedTime);
            // The deleted-rows max age is the time since the schema changed plus one day. Example:
            // last modified three days ago gives a max age of four days. Math.max keeps a clock
            // set backwards from producing a negative age.
            profile = profile.forNewMaxAgeDeletedRows(timePassedSinceModification + 86400000L);
        }

        // Remote server database
        if (connection.isNone()) {
            assert local != null;
            // Without a server connection the local database is the only data source.
            dataSource = local;
        } else {
            // The server data source gets local as its master; createServerDataSource marks that
            // local database read-only.
            dataSource = createServerDataSource(headless, ConfigFile.NONE, connection, local);
        }
        // Connection test and OC checks run when the data source is the local one or a new local
        // database was created. Any exception closes the data source in the finally block before
        // it propagates.
        if (dataSource.getLocal() == dataSource || newLocalDatabaseCreated) {
            boolean ok = false;
            try {
                dataSource.testConnection();
                // For an OC outside config manager, too many connected OCs throws. A second login
                // of the same user yields a question: headless it is only logged, in the GUI
                // anything but YES cancels start-up.
                if (clientType == ClientType.OC && !configMan) {
                    TooManyOCsProtector protector = new TooManyOCsProtector(dataSource);
                    protector.validateNumberOfConnectedOCs();
                    String ocConnectedQuestion = protector.validateCurrentUserNotAlreadyConnected();
                    if (ocConnectedQuestion != null) {
                        if (headless) {
                            log.warn(ocConnectedQuestion);
                        } else {
                            int i = JOptionPane.showConfirmDialog(App.getMainWindow(), ocConnectedQuestion, "WARNING", JOptionPane.YES_NO_OPTION);
                            if (i != JOptionPane.YES_OPTION) throw new CanceledByUserInterruption();
                        }
                    }
                }
                ok = true;
            } finally {
                if (!ok) dataSource.close();
            }
        }
        // Blocks while the local database reports maintenance mode, before the synchronizer
        // starts.
        FewsInstance.waitWhileMaintenanceMode();
        // The configuration must be in the local database before global properties, shapes cache,
        // schema locations and the DataStore are initialized from it.
        initSynchronizerAndDownloadConfiguration(revisionId);
        initGlobalProperties();
        // No AheadClassLoader for the config manager, which makes markInitDataStoreCompleted and
        // markStartupCompleted no-ops there.
        if (!configMan) aheadClassLoader = new AheadClassLoader(new File(cacheDir, "startup.cls"));
        Log4jToLogEntryConverter.initDefaultExpiryTimes();
        initLogEntriesTableLogAppender();
        // The locale flag is true only for the client type VALUE_3, the one initClientType maps to
        // CF.
        MessageResourceBundle.initLocale(clientComplexType != null && clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_3);
        initCachedShapesResourceFactory();
        initSchemaLocations();
        // Built last; uses the data source, cache and index dirs, and the newLocalDatabaseCreated
        // flag set above.
        initLocalDataStore(clientComplexType, clientConfigFile, configMan, false, revisionId);

        // Needs the DataStore, because its config decides whether an obsolete file is still in
        // use.
        logErrorsForObsoleteRootConfigFiles();

        ClientConfigUtils.initProxyAutoConfigScript(clientComplexType, clientConfigFile);
        SystemUtils.forceTimeHighResolution();

        // True when any other root config file name ends with .jar, case-insensitive, for example
        // "Patch.JAR".
        boolean otherRootConfigFilesIsPatchJar = clientComplexType != null && clientComplexType.getOtherRootConfigFiles() != null && ObjectArrayUtils.isTrueForAny(clientComplexType.getOtherRootConfigFiles().getName(), t -> TextUtils.endsWithIgnoreCase(t, ".jar"));
        // cmPatch stays null for non-OC clients and for OCs that already list a jar among their
        // other root config files.
        cmPatch = clientType != ClientType.OC || otherRootConfigFilesIsPatchJar ? null : new File(regionDir, "patch.jar");

        autoExportModuleDataSets(clientComplexType);
        initialized = true;
        // Versions containing "rc" or "beta" only produce a warning.
        if (SystemUtils.JAVA_VERSION.toLowerCase().contains("rc") || SystemUtils.JAVA_VERSION.toLowerCase().contains("beta"))
            log.warn("Java version " + SystemUtils.JAVA_VERSION + " is not meant to be used in a production environment");
    }

    /**
     * The file is read into memory once, in 8192-byte chunks, and the same chunks feed up to three
     * passes. Schema validation runs only when the timestamp file's modification time differs from
     * the config's. Parsing resolves environment variables plus REGION_HOME in the XML text.
     */
    private static void readClientConfig(File regionDir, boolean configMan) throws Exception {
        File clientConfig = getRootConfigFile("clientConfig.xml");
        clientConfigFile = clientConfig == null ? ConfigFile.NONE : FileUtils.toConfigFile(clientConfig);
        // A config manager must not find a clientConfig.xml in its region home.
        if (!clientConfigFile.isNone() && configMan)
            throw clientConfigFile.error("Do not share the same region home between an OC and a CM. Client config file unexpected");
        if (clientConfig == null) {
            clientComplexType = null;
            return;
        }

        HashMap<String, String> variables = new HashMap<>(SystemUtils.getenv());
        // putIfAbsent lets an environment variable REGION_HOME win over the region dir path.
        variables.putIfAbsent("REGION_HOME", regionDir.getPath());

        byte[][] chunks = FileUtils.readChunks(clientConfig, 8192);

        File validatedCheckFile = new File(regionDir, "temp/cache/clientConfigTimeStamp");
        try {
            // Validate only when the client config changed since the last validation
            if (validatedCheckFile.lastModified() != clientConfig.lastModified()) {
                try (LineReader reader = new LineReader(new ChunkedByteArrayInputStream(chunks, clientConfig))) {
                    CharSequence documentBuilder = reader.readAll();
                    String systemId = clientConfig.getPath();
                    XmlUtils.validate(systemId, documentBuilder, CastorUtils.SCHEMA_FACTORY);
                }
                // Copying the config's modification time onto the timestamp file records that this
                // version passed validation.
                FileUtils.createFileIfAbsent(validatedCheckFile);
                ObjectUtils.ignoreResult(validatedCheckFile.setLastModified(clientConfig.lastModified()));
            }
            try (LineReader reader = new LineReader(new ChunkedByteArrayInputStream(chunks, clientConfig))) {
                clientComplexType = CastorUtils.unmarshallSkipValidation(reader, clientConfig.getPath(), ClientConfigComplexType.class, new ResolveEnvXMLReaderAdapter(variables));
            }
        } catch (Exception e) {
            // On a parse failure the schema is validated again to report schema errors. Only if
            // validation passes is the timestamp updated and the original exception rethrown; a
            // validation error thrown here replaces it.
            try (LineReader reader = new LineReader(new ChunkedByteArrayInputStream(chunks, clientConfig))) {
                CharSequence documentBuilder = reader.readAll();
                String systemId = clientConfig.getPath();
                XmlUtils.validate(systemId, documentBuilder, CastorUtils.SCHEMA_FACTORY);
            }
            FileUtils.createFileIfAbsent(validatedCheckFile);
            ObjectUtils.ignoreResult(validatedCheckFile.setLastModified(clientConfig.lastModified()));
            throw e;
        }
    }

    /**
     * Resets profile to NONE and returns early when disabled, when no client config exists or when
     * no candidates are found. Without a connections choice every configured profile is a
     * candidate. Otherwise only the profiles of the connection whose id equals
     * connection.getLabel() are. The function picks the profile from the candidates.
     */
    private static void initProfile(Function<SynchProfileComplexType[], SynchProfile, Exception> function, ClientConfigComplexType clientComplexType, UrlUserPassword connection) throws Exception {
        profile = SynchProfile.NONE;
        // Identity comparison: only the exact Function.alwaysNull() instance disables profile
        // selection.
        if (ObjectUtils.same(function, Function.alwaysNull())) return;
        if (clientComplexType == null) return;
        ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
        if (connectionsChoice == null) {
            Map<String, SynchProfileComplexType> typeMap = getSynchProfileComplexTypeMap(clientComplexType);
            if (typeMap.isEmpty()) return;
            SynchProfileComplexType[] types = Clasz.get(SynchProfileComplexType.class).newArrayFrom(typeMap.values());
            // The flag turns true as soon as one candidate is not a DirectSyncProfileComplexType.
            anyConnectionWithSynchronization = ObjectArrayUtils.isTrueForAny(types, t -> !(t instanceof DirectSyncProfileComplexType));
            profile = function.apply(types);
            return;
        }


        ClientConnectionComplexType[] clientConnections = connectionsChoice.getConnection();
        // An empty connection list leaves the profile NONE.
        if (clientConnections.length == 0) return;

        SynchProfileComplexType[] activeSynchProfileComplexTypes = getActiveSynchProfileComplexTypes(clientComplexType, connection, clientConnections);
        if (activeSynchProfileComplexTypes.length == 0) return;

        profile = function.apply(activeSynchProfileComplexTypes);

    }

    /**
     * Any connection with synch profile ids sets anyConnectionWithSynchronization, whether active
     * or not. Profile ids of inactive connections are validated but not collected.
     */
    private static SynchProfileComplexType[] getActiveSynchProfileComplexTypes(ClientConfigComplexType clientComplexType, UrlUserPassword connection, ClientConnectionComplexType[] clientConnections) throws Exception {
        Map<String, SynchProfileComplexType> typeMap = getSynchProfileComplexTypeMap(clientComplexType);
        ArrayBuilder<SynchProfileComplexType> synchProfileComplexTypes = Clasz.get(SynchProfileComplexType.class).newArrayBuilder();
        for (int i = 0, n = clientConnections.length; i < n; i++) {
            ClientConnectionComplexType clientConnection = clientConnections[i];
            int synchIdCount = clientConnection.getSynchProfileIdCount();
            if (synchIdCount != 0) {
                anyConnectionWithSynchronization = true;
                // A connection without id gets its 1-based position, so the third connection is
                // matched by label "3".
                String id = ObjectUtils.defaultIfNull(clientConnection.getId(), Integer.toString(i + 1));
                boolean active = TextUtils.equals(id, connection.getLabel());
                collectOrValidateSynchProfileIds(typeMap, id, clientConnection.getSynchProfileId(), active, synchProfileComplexTypes);
            }
        }

        return synchProfileComplexTypes.build();
    }


    /**
     * Duplicate ids within one connection are logged and skipped, and unknown ids are logged. Only
     * the active connection's known profiles are added to the builder.
     */
    private static void collectOrValidateSynchProfileIds(Map<String, SynchProfileComplexType> typeMap, String id, String[] synchProfileIds, boolean active, ArrayBuilder<SynchProfileComplexType> synchProfileComplexTypes) throws Exception {
        HashSet<String> distinctProfileIds = new HashSet<>();
        for (int j = 0, m = synchProfileIds.length; j < m; j++) {
            String profileId = synchProfileIds[j];
            if (!distinctProfileIds.add(profileId)) {
                log.error("Config.Error: Sync profile id %s listed twice for %s\n%s", profileId, id, clientConfigFile);
                continue;
            }
            SynchProfileComplexType synchType = typeMap.get(profileId);
            if (synchType != null) {
                if (active) synchProfileComplexTypes.add(synchType);
            } else {
                String message = String.format("Unknown synch profile id %s defined for connection %s\n%s", profileId, id, clientConfigFile);
                // Fatal only when the active connection has collected nothing and this is its last
                // id. Example: ids [a, b] both unknown logs a and throws on b; if a is known, an
                // unknown b is only logged.
                if (active && synchProfileComplexTypes.isEmpty() && j == m - 1)
                    throw clientConfigFile.error(message);
                log.error("Config.Error:" + message);
            }
        }
    }

    /**
     * Builds an insertion-ordered map from profile id to type, putting the direct synch profile
     * first. A duplicate id is logged rather than failing. An absent sequence yields an empty map.
     */
    public static Map<String, SynchProfileComplexType> getSynchProfileComplexTypeMap(ClientConfigComplexType clientComplexType) {
        ClientConfigComplexTypeSequence clientConfigComplexTypeSequence = clientComplexType.getClientConfigComplexTypeSequence();
        if (clientConfigComplexTypeSequence == null) return Collections.emptyMap();
        LinkedHashMap<String, SynchProfileComplexType> map = new LinkedHashMap<>();
        // The direct profile is copied into a DirectSyncProfileComplexType, which lets initProfile
        // recognise it with instanceof.
        DirectSynchProfileComplexType directSynchProfile = clientConfigComplexTypeSequence.getDirectSynchProfile();
        if (directSynchProfile != null) {
            try {
                DirectSyncProfileComplexType type = new DirectSyncProfileComplexType();
                type.setId(directSynchProfile.getId());
                type.setName(directSynchProfile.getName());
                type.setDescription(directSynchProfile.getDescription());
                CollectionUtils.extend(map, directSynchProfile.getId(), type);
            } catch (DuplicateException ignored) {
                log.error("Duplicate synch profile id %s\n%s", directSynchProfile.getId(), clientConfigFile);
            }
        }
        ObjectArrayUtils.forEach(clientConfigComplexTypeSequence.getSynchProfile(), type -> {
            try {
                CollectionUtils.extend(map, type.getId(), type);
            } catch (DuplicateException ignored) {
                log.error("Duplicate synch profile id %s\n%s", type.getId(), clientConfigFile);
            }
        });
        return map;
    }


    /**
     * For a stand-alone data source or a config read from files, the DataStore's module data set
     * files are used. Otherwise the remote config table is read at the active revision, unless the
     * remote was unreachable at start-up. Update failures are logged, and the exported names keep
     * their previous value.
     */
    private static void autoExportModuleDataSets(ClientConfigComplexType clientComplexType) throws Exception {
        if (clientComplexType == null) return;

        final ConfigFiles moduleDataSetConfigFiles;
        if (dataSource.getLocal() == dataSource || !dataStore.getConfig().isUsedFromDatabase()) {
            moduleDataSetConfigFiles = dataStore.getConfig().getModuleDataSetFiles();
        } else {
            if (skipExportingModuleDataSets) return;
            ConfigTablesStorage configStorage = (ConfigTablesStorage) dataStore.getConfigStorage();
            moduleDataSetConfigFiles = new ConfigFiles(configStorage.getModuleDataSetFilesStorage().toRemoteTable());
            moduleDataSetConfigFiles.refresh(dataStore.getConfig().getActiveRevisionId());
        }
        AutoExportedModuleDataSets autoExportedModuleDataSets = new AutoExportedModuleDataSets(clientComplexType.getAutoExportModuleDataSet(), moduleDataSetConfigFiles.getDefaults(), regionDir, clientConfigFile);
        try {
            autoExportedModuleDataSets.updateModuleDataSets();
            autoExportedModuleDataSetNames = autoExportedModuleDataSets.getModuleDataSetNames();
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static String[] getAutoExportedModuleDataSetNames() {
        return autoExportedModuleDataSetNames;
    }

    public static File getCmPatch() {
        return cmPatch;
    }

    private static void checkJavaVersion() throws Exception {
    }

    /**
     * May not return: tryRequestFocusExistingInstanceAndExit exits the JVM when it can reach a
     * running instance of the same user. With the oldPID property set, the running file is deleted
     * first so the lock can be taken. A lock failure becomes a FewsException naming the region
     * dir, and the time spent is stored in acquireRegionHomeLockNanos.
     */
    public static void ensureSingleInstance(File regionDir, String[] commands) throws Exception {
        File runningJvmFile = new File(regionDir, "running");
        if (System.getProperty("oldPID") != null) {
            FileUtils.deleteIfExists(runningJvmFile);
        }

        ElapsedTime elapsedTime = ElapsedTime.start();
        tryRequestFocusExistingInstanceAndExit(runningJvmFile, commands);

        // Only a patched build listens for RMI; otherwise port 0 is written into the lock file.
        int rmiPort = SystemUtils.isPatched() ? ExplorerRmiService.startListeningOnFreePort() : 0;

        try {
            // The lock file text is the RMI port, a newline, then the user display name, matching
            // what the reader below parses.
            runningFile = new LockFile(runningJvmFile, TextUtils.toString(rmiPort) + "\n" + SystemUtils.getUserDisplayName(), ExtendedThreadGroup.SYSTEM);
        } catch (IOException exception) {
            throw new FewsException("FewsInstance.Startup: " + regionDir + " is in use by other FEWS instance\n" + exception.getMessage());
        }
        acquireRegionHomeLockNanos = elapsedTime.toNanos();
    }


    /**
     * Reads port and user from the lock file. An unparsable port (-1), another user's name or no
     * client stub makes it return and start-up continue. Otherwise the running instance either
     * gets focus when there are no commands or runs them, and this JVM exits with status 0.
     * IOExceptions are ignored.
     */
    private static void tryRequestFocusExistingInstanceAndExit(File runningFilePath, String[] commands) {
        if (!runningFilePath.exists()) return;
        try {
            String text = FileUtils.readText(runningFilePath);
            String[] strings = TextUtils.split(text, '\n');
            int port = TextUtils.tryParseInt(strings[0], -1);
            if (port == -1) return;
            // Another user's running instance is left alone; a file with only a port line skips
            // this check.
            if (strings.length > 1 && !strings[1].equals(SystemUtils.getUserDisplayName())) return;
            ExplorerRmi explorerRmi = ExplorerRmiService.createClientStub(runningFilePath.getParentFile(), port);
            if (explorerRmi == null) return;
            if (commands.length == 0) {
                explorerRmi.requestFocus();
                System.exit(0);
                return;
            }
            explorerRmi.executeCommands(commands);
            System.exit(0);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * No-op without a profile, and then runs only for an OC with a separate local database. It
     * builds the Synchronizer and downloads the configuration into the local database, blocking
     * until that download is done. Several outcomes skip the download and keep the existing local
     * data.
     */
    private static void initSynchronizerAndDownloadConfiguration(String revisionId) throws Exception {
        if (profile.isNone()) return;
        ExtendedDataSource local = dataSource.getLocal();
        assert local != dataSource;
        assert clientType == ClientType.OC;
        // Rows already processed as deleted during the last 24 hours are read from the local
        // database.
        deletedRows = new ProcessedDeletedRowsTable(local).readProcessedGlobalRowIdsSince(System.currentTimeMillis() - 86400000L);
        UpsertExecutor upsertExecutor = new UpsertExecutor(local, deletedRows, true, true);
        // A new local database gets a deleted-rows max age of one day, overriding the one init
        // derived from the modification time.
        if (newLocalDatabaseCreated) profile = profile.forNewMaxAgeDeletedRows(86400000L);
        synchronizer = new Synchronizer(dataSource, profile, upsertExecutor, deletedRows);
        // A local schema counts as present when the database is not new and its modification time
        // is not 0, which marks a completed earlier download.
        boolean schemaExists = !newLocalDatabaseCreated && FewsSqlUtils.getSchemaModificationTime(local) != 0;
        log.info("Connect to remote database");
        try {
            dataSource.testConnection();
        } catch (SQLException e) {
            // Unreachable remote: with an existing schema the client starts offline, skips module
            // data set export and copies the MC id once the first channel starts. Without a schema
            // there is nothing to run on, so the exception propagates.
            if (!schemaExists) throw e;
            skipExportingModuleDataSets = true;
            log.info("Failed to connect to " + dataSource);
            Object callback = new Object();
            synchronizer.addChannelStartedListener(callback, t -> {
                copyMcIdToLds();
                synchronizer.removeListeners(callback);
            });
            return;
        }
        copyMcIdToLds();
        if (!newLocalDatabaseCreated) {
            if (FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource) != FewsSqlUtils.getGlobalRowIdRegenerationTime(local)) {
                // When regeneration times differ, an existing schema keeps the local data as is.
                // Without one, the data store is deleted at exit and a RestartInterruption is
                // thrown with bin dir, patch jar and JVM options.
                if (schemaExists) return;
                deleteDataStoreOnExit = true;
                throw new RestartInterruption(BaseBuildUtils.getLoadedBinDir(), SystemUtils.getPatchJar(), RootConfigUtils.getJvmOptions(FewsInstance.regionDir));
            }
            if (schemaExists) {
                // No download when no revision was requested or the requested one equals the
                // latest local revision.
                if (revisionId == null || TextUtils.equals(revisionId, new ConfigRevisionSetsTable(local).getLatestRevisionId())) {
                    log.debug("Configuration is already downloaded");
                    return;
                }
            }
        }
        // A new database copies the server's regeneration time, so the comparison above matches on
        // the next start.
        if (newLocalDatabaseCreated)
            FewsSqlUtils.setGlobalRowIdRegenerationTime(local, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource));

        // Only configuration is synchronized here. The semaphore starts at 0, so acquire blocks
        // until the synch-finished listener releases it.
        synchronizer.setOnlySynchronizeConfiguration(true);
        Semaphore waitForSynchOk = new Semaphore(0);
        synchronizer.addChannelStartedListener(waitForSynchOk, o -> log.info("Download " + ((Channel) o).getFilter().getTable()));
        synchronizer.addChunkFinishedListener(waitForSynchOk, o -> {
            Channel channel = (Channel) o;
            // Progress is rows done times 100 over target rows; for example 250 of 1000 rows logs
            // 25%.
            log.info("Download " + channel.getFilter().getTable() + " " + channel.getProgressRows() * 100L / channel.getTargetRows() + "%");
        });
        synchronizer.addSynchFinishedListener(waitForSynchOk, o -> waitForSynchOk.release());
        try {
            synchronizer.start();
            ThreadUtils.acquire(waitForSynchOk);
        } finally {
            // All three listeners were registered with the semaphore as key, so they are removed
            // together even when start or acquire throws.
            synchronizer.removeListeners(waitForSynchOk);
        }
        log.info("Download configuration finished");
        // Setting the modification time now marks the download complete; until then a new database
        // stays at 0 and is recreated on the next start.
        if (FewsInstance.newLocalDatabaseCreated) FewsSqlUtils.setSchemaModificationTime(local, System.currentTimeMillis());
        // Switches back to full synchronization for normal running.
        synchronizer.setOnlySynchronizeConfiguration(false);
    }

    /**
     * Copies the MC id from the server data source into the local database. A null or "unknown" id
     * is not copied, and SQL errors are only logged.
     */
    private static void copyMcIdToLds() {
        String mcId;
        try {
            mcId = FewsSqlUtils.getMcId(FewsInstance.dataSource);
        } catch (SQLException e) {
            log.error(e);
            return;
        }
        if (mcId == null) return;
        if (mcId.equals("unknown")) return;
        try {
            // The local database was marked read-only by createServerDataSource, so this
            // connection is made writable for the single update.
            dataSource.getLocal().execute(c -> {
                // Make connection writable despite being marked read-only
                ((DefaultExtendedConnection) c).makeWritableDespiteMarkedReadOnly();
                FewsSqlUtils.setMcId(c, mcId);
            });
        } catch (SQLException e) {
            log.error(e);
        }
    }

    /**
     * Lists regular files one level deep in the region dir, skipping names starting with "copy of"
     * (case-sensitive). When -Dclient.config.name is set, only that file and the root config names
     * it lists are kept, compared case-insensitively. Example: client.config.name=oc.xml listing
     * global.properties keeps oc.xml and GLOBAL.PROPERTIES but drops clientConfig.xml.
     */
    private static void scanRootConfigFiles() throws Exception {
        rootConfigFiles = FileUtils.walkFileTree(regionDir, 1, (f, a) -> !a.isDirectory() && !f.getName().startsWith("copy of"));
        String clientConfigName = System.getProperty("client.config.name");
        if (clientConfigName == null) return;
        String clientConfigXmlText = FileUtils.readText(new File(regionDir, clientConfigName));
        String[] allowedRootConfigFileNames = RootConfigUtils.getRootConfigFileNames(new StringReader(clientConfigXmlText), clientConfigName);
        // Upper-casing both sides turns the contains check below into a case-insensitive name
        // match.
        StringArrayUtils.toUpperCase(allowedRootConfigFileNames);
        rootConfigFiles = Clasz.files.newArrayFromWhere(FewsInstance.rootConfigFiles, f -> {
            File file = (File) f;
            return file.getName().equalsIgnoreCase(clientConfigName)
                    || ObjectArrayUtils.contains(allowedRootConfigFileNames, file.getName().toUpperCase());
        });
    }

    /**
     * Loads three geodatum classes, then applies the Castor configuration.
     */
    private static void initCastor() {
        SystemUtils.load(EpsgGeoToolsGeoDatums.class);
        SystemUtils.load(JrcPoint.class);
        SystemUtils.load(KnmiRadarPoint.class);
        // Set castor properties before first marshalling or unmarshalling
        CastorUtils.initCastorConfig();
    }

    ///////////////////////////////////////////////////////////////////////
    // LOG
    ///////////////////////////////////////////////////////////////////////


    private static void initLogEntriesTableLogAppender() {
        // Replaces any existing LogEntries appender with one writing through the current
        // dataSource. Only on first install are the RollingMemoryAppender's buffered events
        // replayed into it. A re-install skips the replay, so those events are not written twice.
        boolean hadAppender = FewsInstance.disposeAndRemoveLogEntriesTableAppender();
        LogEntriesTableLogAppender logEntriesTableLogAppender = new LogEntriesTableLogAppender(
                new LogEntriesTable(dataSource), null, new Log4jToLogEntryConverter());
        LogUtils.addAppender(logEntriesTableLogAppender);
        RollingMemoryAppender rollingMemoryAppender = LogUtils.getAppender(RollingMemoryAppender.class);
        if (!hadAppender) ObjectArrayUtils.forEach(rollingMemoryAppender.toArray(), logEntriesTableLogAppender::append);
    }


    /**
     * Returns true when an appender was found; a dispose failure is logged, and the appender is
     * removed from logging either way.
     */
    private static boolean disposeAndRemoveLogEntriesTableAppender() {
        LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        if (logEntriesTableLogAppender == null) return false;
        ExceptionUtils.logOnError(logEntriesTableLogAppender::dispose);
        LogUtils.removeAppender(logEntriesTableLogAppender);
        return true;
    }

    //////////////////////////////////////////////////////////////////////
    // DataStore
    //////////////////////////////////////////////////////////////////////

    private static void initLocalDataStore(ClientConfigComplexType clientConfig, ConfigFile clientConfigXmlFile, boolean configMan, boolean copyCurrentConfig, String revisionId) throws Exception {
        // Validates the grid bin file, resolves optional dirs and clears caches when the local
        // database is new. It then builds and refreshes the DataStore, possibly reopening it on an
        // OC config dir. Outside config manager it also sets up OpenID for a reachable archive
        // server.
        validateGBinFile();
        // Null for config manager, for an OC that is not copying its current config, and when
        // regionDir/Config does not exist.
        File configDir = getConfigDir(configMan, copyCurrentConfig);

        // Falls back to regionDir/ColdStates; a dir that does not exist is passed as null.
        File coldStatesDir = ClientConfigUtils.getColdStatesDir(clientConfig, clientConfigXmlFile);
        if (coldStatesDir == null) coldStatesDir = new File(regionDir, "ColdStates");
        if (!coldStatesDir.exists()) coldStatesDir = null;

        File iconsDir = new File(regionDir, "Icons");
        if (!iconsDir.exists()) iconsDir = null;

        // A new local database invalidates the index files and the time series byte cache files.
        if (newLocalDatabaseCreated) {
            FileUtils.cleanDir(indexDir);
            FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesIndex.cbin"));
            FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesCache.cbin"));
        }
        File warmStates = ClientConfigUtils.getWarmStatesDir(clientConfig, clientConfigXmlFile);

        // The last argument is true for every client type except FS.
        ExternalTables externalTables = ExternalTables.get(clientConfig, clientConfigXmlFile, clientType.getName(), clientType != ClientType.FS);

        dataStore = new DataStore(configDir, editedMapLayersDir, cacheDir, coldStatesDir, iconsDir, dataSource, externalTables, indexDir, ClientConfigUtils.getTimeSeriesByteCacheSize(clientConfig), warmStates);
        dataStore.getConfig().refresh(revisionId);
        // May close and reopen dataStore, so later code must read the static field again rather
        // than a saved reference.
        switchToOcConfigDirWhenApplicable();
        if (configMan) return;

        // An archive URL is built from the archive's base server URL; the OpenID step runs only
        // when that server answers.
        if (dataStore.getConfig().getSystemConfig().getArchives() != Archives.NONE) {
            String archiveBaseUrl = getPrimaryArchiveUrl();
            String archiveServerUrl = String.format("%s/deltares-archive-server/", archiveBaseUrl);
            if (isArchiveServerAlive(archiveServerUrl)) initializeOpenIdConnectForArchive(archiveServerUrl);
        }
    }

    /**
     * Null when the archives config has no archive.
     */
    private static String getPrimaryArchiveUrl() {
        if (dataStore.getConfig().getSystemConfig().getArchives().getArchive().isNone()) return null;
        return dataStore.getConfig().getSystemConfig().getArchives().getArchive().getBaseUrlServer();
    }

    /**
     * The full URL is only logged when debug logging is enabled; otherwise a generic warning is
     * logged.
     */
    private static boolean isArchiveServerAlive(String archiveServerUrl) {
        try {
            HttpUtils.ensureServerIsAlive(archiveServerUrl);
        } catch (Exception e) {
            if (log.isDebugEnabled()) log.error(String.format("No archive server detected at %s", archiveServerUrl));
            else log.warn("No archive server detected at the specified address");
            return false;
        }
        return true;
    }

    /**
     * Always starts from a fresh DefaultHttpHeadersProvider after disposing the old one. If the
     * archive uses OpenID Connect, the user is asked to log in and an
     * OpenIdConnectHttpHeadersProvider is refreshed once. A canceled login yields
     * DefaultHttpHeadersProvider(true).
     */
    private static void initializeOpenIdConnectForArchive(String archiveServerUrl) throws Exception {
        OpenIdData openIdData = null;
        if (httpHeadersProvider != null) httpHeadersProvider.dispose();
        httpHeadersProvider = new DefaultHttpHeadersProvider();
        if (OpenArchiveOpenIdLogin.isArchiveOpenIdConnectEnabled(archiveServerUrl)) {
            try {
                openIdData = OpenArchiveOpenIdLogin.askArchiveOpenIdLogin(dataStore);
                httpHeadersProvider = new OpenIdConnectHttpHeadersProvider(openIdData, archiveServerUrl);
                httpHeadersProvider.refresh();
            } catch (SQLLoginCanceledByUserException e) {
                log.info("Login to archive was canceled");
                httpHeadersProvider = new DefaultHttpHeadersProvider(true);
            }
        }
    }

    /**
     * Needs the DataStore, and the provider chosen in initLocalDataStore. Without an archive no
     * hook is installed; otherwise time series blobs get a hook backed by the open archive.
     */
    public static void initArchiveHook(RegionConfig regionConfig) {
        Archive archive = dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        if (archive.isNone())
            return;

        OpenArchiveExternalDataSourceFactory factory = new OpenArchiveExternalDataSourceFactory(dataStore, regionConfig, httpHeadersProvider);
        ExternalDataSourceHook hook = new ExternalDataSourceHook(factory, archive.isSeamlessIntegrationIsOptional());

        dataStore.getRuns().getTimeSeriesBlobs().setExternalDataIntegrationHook(hook);
    }

    /**
     * Only for an embedded database with upgrades not disabled, and only when a grid bin file is
     * recorded and not "*missing*". The user is asked for a new path until the header validates or
     * a new path is stored. Canceling offers to continue without grids, and answering no throws
     * CanceledByUserInterruption.
     */
    private static void validateGBinFile() throws Exception {
        if (!dataSource.isEmbedded()) return;
        if ("true".equals(System.getProperty("database.upgrade.disabled"))) return;

        String gbinfile = TimeSeriesTable.getGridBinFile(dataSource);
        if (gbinfile == null) return;
        if (TextUtils.equals(gbinfile, "*missing*")) return;

        long firstGbinNull = TimeSeriesTable.getGridBinFileCreationTime(dataSource);

        while (true) {
            try {
                TimeSeriesTable.validateGBinHeader(gbinfile, firstGbinNull);
                return;
            } catch (Exception e) {
                gbinfile = JOptionPane.showInputDialog(String.format("Invalid GBIN file %s, specify path or url to the correct one", e.getMessage()), gbinfile);
                if (gbinfile == null) {
                    int status = JOptionPane.showConfirmDialog(App.getMainWindow(), "Do you want to continue without grids?", "Delft-FEWS", JOptionPane.YES_NO_OPTION);
                    if (status == JOptionPane.YES_OPTION) return;
                    else throw new CanceledByUserInterruption();
                }
                // A new path is stored in the database; if storing fails the loop validates the
                // newly entered path again.
                try {
                    TimeSeriesTable.updateGridBinFile(dataSource, gbinfile, firstGbinNull);
                    return;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Applies to an OC outside config manager whose config comes from the database and whose
     * region dir has a Config dir. Without permission an error dialog is shown and nothing
     * changes.
     */
    private static void switchToOcConfigDirWhenApplicable() throws Exception {
        if (clientType != ClientType.OC) return;
        if (configMan) return;
        if (!dataStore.getConfig().isUsedFromDatabase()) return;
        File ocConfig = getConfigDir(false, true);
        if (ocConfig == null) return;
        if (!hasOcConfigDirPermission()) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "You don't have the permission to use an OC config dir", Messages.get("Global.Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The confirmation is only asked when the current config already has region config files.
        if (!dataStore.getConfig().getRegionConfigFiles().isEmpty()) {
            int result = JOptionPane.showConfirmDialog(App.getMainWindow(), "Config dir detected for OC.\nDo you want to use this config dir?", "Config Dir", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) return;
        }
        // copyCurrentConfig true makes getConfigDir return the region's Config dir for the OC.
        reopenDataStore(true, null);
    }

    /**
     * Missing explorer config, a missing permission name or any exception all yield true.
     */
    private static boolean hasOcConfigDirPermission() {
        try {
            nl.ixvodex.fews.system.data.config.files.ConfigFile explorerConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
            if (explorerConfigFile == null) return true;
            ExplorerComplexType explorer = (ExplorerComplexType) explorerConfigFile.unmarshal(ExplorerComplexType.class);
            String permission = explorer.getOcConfigDirPermission();
            if (permission == null) return true;
            // The provider is built from the DataStore before Permissions.getInstance() is
            // queried; the new object is not kept here.
            new SystemConfigPermissionsProvider(dataStore, clientType.isStandAlone());
            return Permissions.getInstance().hasPermission(permission);
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Disposes the synchronizer and closes the store first. The download step then builds a new
     * synchronizer when a profile is active.
     */
    private static void reopenDataStore(boolean copyCurrentConfig, String revisionId) throws Exception {
        if (synchronizer != null) {
            synchronizer.dispose();
            synchronizer = null;
        }
        dataStore.close();
        initSynchronizerAndDownloadConfiguration(revisionId);
        File clientConfig = getRootConfigFile("clientConfig.xml");
        // This reads clientConfig.xml with a plain unmarshal, without the environment variable
        // resolution and timestamp-based validation of readClientConfig.
        ClientConfigComplexType clientComplexType = clientConfig == null ? null : (ClientConfigComplexType) CastorUtils.unmarshal(clientConfig, ClientConfigComplexType.class);
        ConfigFile clientConfigXmlFile = FileUtils.toConfigFile(clientConfig);
        initLocalDataStore(clientComplexType, clientConfigXmlFile, false, copyCurrentConfig, revisionId);
    }

    /**
     * Snapshots only exist for an embedded local database.
     */
    public static void deleteIndexFileSnapShots() throws Exception {
        if (dataSource.getLocal().isEmbedded()) dataStore.getRuns().getIndexFilesSnapshots().deleteAll();
    }

    /**
     * Deletes the cbin files in the index dir and the cache dir
     */
    public static void deleteIndexFilesAndCachesDataStore() throws Exception {
        // Asserts that shutdown already ran, so no open DataStore still uses these cbin files.
        assert shutdownExecuted;
        // Cleanup index and cache dir
        ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
        ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
    }


    public static void deleteDataStore() {
        assert shutdownExecuted;
        // Cleanup of complete data store
        ExceptionUtils.logOnError(() -> FileUtils.delete(FewsInstance.localDataStoreDir));
        // Cleanup index and cache dir
        ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete));
        // Each of the three deletions is wrapped on its own, so one failure is logged and the
        // others still run.
        ExceptionUtils.logOnError(() -> ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete));
    }

    public static void switchToDownloadedConfigZip() throws Exception {
        // After shutdown, Config.tmp.zip in the config dir replaces Config.zip; a move failure is
        // only logged.
        assert shutdownExecuted;
        File tempConfigZip = new File(dataStore.getConfigDir(), "Config.tmp.zip");
        File configZip = new File(dataStore.getConfigDir(), "Config.zip");
        try {
            FileUtils.move(tempConfigZip, configZip, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(e);
        }
    }

    public static void switchToWaterCoachDataStore() throws Exception {
        // After shutdown, the local database file is replaced by the file of the same name with
        // extension tmp. Example: local.fdb is overwritten by local.tmp, after which all cbin
        // caches are deleted.
        assert shutdownExecuted;
        File dataSourceFile = dataSource.getFile();
        //close data store and close data source
        dataStore.close();
        dataSource.close();

        File newFile = FileUtils.getFileWithOtherExtension(dataSourceFile, "tmp");
        log.info("Replace " + dataSourceFile.toPath() + " (size=" + dataSourceFile.length() + "  can write=" + dataSourceFile.canWrite() + ")\n" +
                "   with  " + newFile.toPath() + " (size=" + newFile.length() + "  can write=" + newFile.canWrite() + ")");
        FileUtils.move(newFile, dataSourceFile, StandardCopyOption.REPLACE_EXISTING);
        ObjectArrayUtils.forEach(FileUtils.listFiles(indexDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
        ObjectArrayUtils.forEach(FileUtils.listFiles(cacheDir, FileUtils.getExtFilter("cbin")), FileUtils::delete);
    }


    /**
     * An OC normally reads its config from the database, so it only gets the Config dir when
     * copyCurrentConfig is true.
     */
    private static File getConfigDir(boolean configMan, boolean copyCurrentConfig) {
        if (configMan) return null;
        if (clientType == ClientType.OC && !copyCurrentConfig) return null;
        File configDir = new File(regionDir, "Config");
        if (!configDir.exists()) return null;
        return configDir;
    }

    /**
     * Skipped for config manager. Any failure from GlobalProperties.init is reported as a config
     * error of global.properties.
     */
    private static void initGlobalProperties() throws Exception {
        if (configMan) return;
        McDescriptor mcDescriptor = FewsInstance.getMcDescriptor();
        File globalPropertiesFile = getGlobalPropertiesFile();
        try {
            GlobalProperties.init(globalPropertiesFile, regionDir, mcDescriptor, null);
        } catch (Exception e) {
            throw FileUtils.toConfigFile(globalPropertiesFile).error("Could not initialize global variables %s", e.getMessage());
        }
    }

    private static McDescriptor getMcDescriptor() throws Exception {
        // Uses the server when one native connection to it succeeded, otherwise the local
        // database, so an offline OC still finds its MC.
        if (dataSource.isOneNativeConnectionSuccessfullyCreated())
            return getMcDescriptor(dataSource);
        else
            return getMcDescriptor(dataSource.getLocal());
    }

    /**
     * The MC id stored in the database selects the row of the MasterControllers table.
     */
    private static McDescriptor getMcDescriptor(ExtendedDataSource dataSource) throws Exception {
        String mcId = FewsSqlUtils.getMcId(dataSource);
        MasterControllersTable masterControllersTable = new MasterControllersTable(dataSource);
        McDescriptor mcDescriptor = masterControllersTable.get(mcId);
        return mcDescriptor;
    }

    private static void initCachedShapesResourceFactory() {
        // Without the mapLayersCacheDir global property the factory stays null.
        File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
        if (cacheDir == null) return;
        cachedShapesResourceFactory = new CachedShapesResourceFactory(cacheDir);
    }

    private static void initSchemaLocations() {
        // Schema location overrides only apply when the global properties define them; the lenient
        // PI parser defaults to off.
        String schemaLocation = GlobalProperties.get("SCHEMALOCATION");
        if (schemaLocation != null) FewsSchemaLocations.setUrl(schemaLocation);
        String piSchemaLocation = GlobalProperties.get("PI_SCHEMALOCATION");
        if (piSchemaLocation != null) PiSchemaLocations.setUrl(piSchemaLocation);
        PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false));
    }

    //////////////////////////////////////////////////////////////////////
    // Getters & Setters
    //////////////////////////////////////////////////////////////////////

    @Deprecated
    public static ExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * @return time spend by  {@code updateDatabaseSchema(..)}
     */
    public static long getUpdateSchemaTimeSpend() {
        return updateSchemaTimeSpend;
    }

    /**
     * @return time spend by  {@code createLocalDataSource(..)}
     */
    public static long getOpenLocalDatabaseTimeSpend() {
        return openLocalDatabaseTimeSpend;
    }

    @Deprecated
    public static DataStore getDataStore() {
        return dataStore;
    }

    @Deprecated
    public static Synchronizer getSynchronizer() {
        return synchronizer;
    }

    public static RowIdSet getDeletedRows() {
        return deletedRows;
    }

    @Deprecated
    public static void setDataStore(DataStore dataStore) {
        FewsInstance.dataStore = dataStore;
    }

    public static File getLocalDataStoreDir() {
        return localDataStoreDir;
    }

    public static void setFssRegionDir(File regionDir) {
        FewsInstance.regionDir = regionDir;
    }

    public static void setRegionDirForUnitTest(File regionDir) {
        FewsInstance.regionDir = regionDir;
    }

    @Deprecated
    public static File getRegionDir() {
        return regionDir;
    }

    public static String getName() {
        return name;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isWaterCoachReinitialization() {
        return waterCoachReinitialization;
    }

    public static void setRootDecoratedTaskRunId(String rootDecoratedTaskRunId) {
        // "none" clears the root id. If the LogEntries appender is missing, an assertion fires
        // when assertions are on and the method returns.
        FewsInstance.rootDecoratedTaskRunId = TextUtils.equals(rootDecoratedTaskRunId, "none") ? null : rootDecoratedTaskRunId;
        LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        if (logEntriesTableLogAppender == null) {
            assert false;
            return;
        }
        // Only SA and other non-OC, non-water-coach clients tag log entries by default; the manual
        // id is set for every client type.
        if (clientType != ClientType.OC && !waterCoachClient) {
            logEntriesTableLogAppender.setDefaultDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
        }
        logEntriesTableLogAppender.setManualDecoratedTaskRunId(FewsInstance.rootDecoratedTaskRunId);
    }

    public static ThreadInfo getCurrentThreadInfo() {
        return THREAD_INFO_THREAD_LOCAL.get();
    }

    public static void removeCurrentTheadInfo() {
        THREAD_INFO_THREAD_LOCAL.remove();
    }

    /**
     * Root config file matching the specified path or name.
     */
    public static File getRootConfigFile(String fileName) throws Exception {
        // Requires regionDir from init or a setter; the scan runs lazily if it has not happened
        // yet.
        if (regionDir == null) throw new IllegalStateException("rootConfigFiles is null, FewsInstance.init() not called");
        if (FewsInstance.rootConfigFiles == null) scanRootConfigFiles();
        return RootConfigUtils.getSingleRootConfigFile(FewsInstance.rootConfigFiles, fileName);
    }

    public static File getGlobalPropertiesFile() throws Exception {
        return getRootConfigFile("global.properties");
    }

    public static HttpHeadersProvider getHttpHeadersProvider() {
        return httpHeadersProvider;
    }

    //////////////////////////////////////////////////////////////////////
    // DataSources
    //////////////////////////////////////////////////////////////////////
    private static ExtendedDataSource initLocalDataSource(ClientConfigComplexType clientConfig, boolean headless, boolean configMan) throws Exception {
        // initialize localDatastore
        FewsInstance.localDataStoreDir = new File(FewsInstance.regionDir, "localDataStore");
        // localDataStoreDir was set before the format lookup because getExistingDatabaseType reads
        // it; it stays set even when no local database is opened, so deleteDataStore can use it.
        log.debug("datastore dir: %s", FewsInstance.localDataStoreDir);
        DatabaseType format = getLocalDatabaseFormat(clientConfig, headless, configMan);
        // Null when this client type uses no local database.
        if (format == null) return null;
        try {
            ElapsedTime elapsedTime = ElapsedTime.start();
            final ExtendedDataSource local = createLocalDataSource(format, headless);
            FewsInstance.openLocalDatabaseTimeSpend = elapsedTime.toMillis();
            ElapsedTime time = ElapsedTime.start();
            updateDatabaseSchema(local, true);
            // The previous session's record is read before the new start time is written,
            // otherwise the check would see the current session.
            FewsInstance.dataStoreLastCloseTme = FewsInstance.newLocalDatabaseCreated ? Long.MIN_VALUE : checkDatabaseDisconnectedLastTimeGracefully(local);
            FewsSqlUtils.updateLastDatabaseConnectionStartTime(local);
            updateSchemaTimeSpend = time.toMillis();
            return local;
        } catch (Exception exception) {
            // A null message or a "local disk" message is rethrown unchanged. A missing
            // conglomerate message is reported as a corrupted Derby database. Everything else is
            // wrapped with a hint about disk space.
            String exceptionMassage = exception.getMessage();
            if (exceptionMassage == null) {
                throw exception;
            } else if (exceptionMassage.contains("File should be located on a local disk")) {
                throw exception;
            } else if (exceptionMassage.contains("The conglomerate") && exceptionMassage.contains("requested does not exist")) {
                throw new RuntimeException("Error creating database connection. The derby database is likely to be corrupted during compression and a new one should be build.");
            } else {
                throw new RuntimeException("Error creating database connection. " + ExceptionUtils.getMessage(exception) + " If the exception is unclear, consider checking whether your system is running out of disk space\n", exception);
            }
        }
    }

    private static DatabaseType getLocalDatabaseFormat(ClientConfigComplexType clientConfig, boolean headless, boolean configMan) throws Exception {
        // Config manager and FS get no local database, and an existing one is only reported.
        DatabaseType existing = getExistingDatabaseType();
        if (configMan) {
            logErrorWhenLocalDataStoreExists(existing);
            return null;
        }
        if (clientType == ClientType.FS) {
            if (clientConfig.getLocalDataStoreFormat() != null)
                log.error("Don't configure a local data store format in the clientConfig.xml of a FS");
            logErrorWhenLocalDataStoreExists(existing);
            return null;
        }
        // An OC or water coach client without a profile works directly on the server. With a
        // synchronizing connection configured, it returns null without logging.
        if ((clientType == ClientType.OC || waterCoachClient) && profile.isNone()) {
            if (anyConnectionWithSynchronization) return null;
            if (clientConfig.getLocalDataStoreFormat() != null)
                log.error("Config.Error: Don't configure a local data store format in the clientConfig.xml when using DDA");
            if (System.getProperty("configRevision") == null) {
                logErrorWhenLocalDataStoreExists(existing);
            }
            return null;
        }
        // An existing local database decides the format over any configured one.
        if (existing != null) return existing;
        return getConfiguredLocalDataStoreFormat(clientConfig);
    }

    private static DatabaseType getConfiguredLocalDataStoreFormat(ClientConfigComplexType clientConfig) throws Exception {
        // The client config's format wins. Without one, localDatastoreFormat in global.properties
        // is matched by case-insensitive prefix: "hsqldb2" and "HyperSQL" give HSQLDB, and any
        // other value, even "xyz", gives FIREBIRD. A missing file or property gives DERBY.
        if (clientConfig != null && clientConfig.getLocalDataStoreFormat() != null) {
            return DatabaseType.get(clientConfig.getLocalDataStoreFormat().toString());
        }
        File globalPropertiesFile = getGlobalPropertiesFile();
        if (globalPropertiesFile == null) return DatabaseType.DERBY;
        try (MonitorInputStream inputStream = FileUtils.newInputStream(globalPropertiesFile)) {
            Properties props = new Properties();
            props.load(inputStream);
            String localDataStoreFormat = props.getProperty("localDatastoreFormat", "derby");
            if (TextUtils.startsWithIgnoreCase(localDataStoreFormat, "derby")) {
                return DatabaseType.DERBY;
            } else if (TextUtils.startsWithIgnoreCase(localDataStoreFormat, "hsqldb")) {
                return DatabaseType.HSQLDB;
            } else if (TextUtils.startsWithIgnoreCase(localDataStoreFormat, "HyperSQL")) {
                return DatabaseType.HSQLDB;
            } else {
                return DatabaseType.FIREBIRD;
            }
        }
    }

    private static DatabaseType getExistingDatabaseType() throws ConfigException {
        // Checked in this order, so when several files exist Firebird wins over Derby and Derby
        // over HSQLDB.
        if (new File(localDataStoreDir, "local.fdb").exists()) {
            return DatabaseType.FIREBIRD;
        } else if (new File(localDataStoreDir, "local.derby").exists()) {
            return DatabaseType.DERBY;
        } else if (new File(localDataStoreDir, "local.hsqldb").exists()) {
            return DatabaseType.HSQLDB;
        } else {
            // An old .mdb store stops start-up with a config error.
            File file = new File(localDataStoreDir, "local.mdb");
            if (file.exists()) {
                throw ConfigFile.NONE.error("Remove ms access local data store, no longer supported\n%s", file);
            }
        }
        return null;
    }

    private static ExtendedDataSource createLocalDataSource(DatabaseType dbType, boolean headless) throws Exception {
        // Each builder uses 10 connections, allows event dispatch thread connections only with a
        // GUI, and creates the database when absent.
        FileUtils.ensureDirExists(localDataStoreDir);
        if (dbType == DatabaseType.HSQLDB) {
            return ObjectUtils.ignoreCloseable(new HyperExtendedDataSource.Builder()
                    .setDir(new File(localDataStoreDir, "local.hsqldb"))
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(!headless)
                    .setCreateIfNotExist(true)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .create());
        }
        if (dbType == DatabaseType.DERBY) {
            // AutoCloseOnFailure closes the Derby data source if registering the function fails;
            // markSuccessful hands it to the caller.
            try (AutoCloseOnFailure<ExtendedDataSource> autoClose = new AutoCloseOnFailure(new DerbyExtendedDataSource.Builder()
                    .setDir(new File(localDataStoreDir, "local.derby"))
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(!headless)
                    .setCreateIfNotExist(true)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .create())) {
                ((DerbyExtendedDataSource) autoClose.get()).execute(c -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) c));
                return autoClose.markSuccessful();
            }
        } else {
            // A connection and a TimeSeries metadata read are forced so a corrupt Firebird file is
            // found at start-up.
            try (AutoCloseOnFailure<ExtendedDataSource> autoClose = new AutoCloseOnFailure(new FirebirdExtendedDataSource.Builder()
                    .setFdb(new File(localDataStoreDir, "local.fdb"))
                    .setConnectionCount(10)
                    .setAllowEventDispatchThreadConnection(!headless)
                    .setTableModificationTimes(new FewsTableModificationTimes())
                    .setSqlPreprocessor(new FewsSqlPreprocessor())
                    .setCreateIfNotExist(true)
                    .create())) {
                //force a connection to detect a possible corrupted database
                //for this we read some metadata from the TimeSeries table
                try {
                    DefaultExtendedConnection connection = (DefaultExtendedConnection) ((FirebirdExtendedDataSource) autoClose.get()).getConnection();
                    if (connection != null) connection.close();
                    if (((FirebirdExtendedDataSource) autoClose.get()).tableExists("TimeSeries")) {
                        ((FirebirdExtendedDataSource) autoClose.get()).getTableMetaData("TimeSeries");
                    }
                } catch (Exception exception) {
                    // Only known corruption messages in GUI mode lead to the repair question; any
                    // other error, or headless mode, rethrows.
                    if (!ExceptionUtils.messageContainsAnyOf(exception, "checksum error", "GDS Exception. 335544344", "database file appears corrupt", "335544323") || headless)
                        throw exception;
                    log.error(exception);
                    int result = JOptionPane.showConfirmDialog(App.getMainWindow(), "Do want run 'compact and repair' in an attempt to repair the database\n" + exception.getMessage(), "Corrupt firebird database", JOptionPane.YES_NO_OPTION);
                    // Declining the repair aborts start-up with SQLLoginCanceledByUserException.
                    if (result != JOptionPane.YES_OPTION)
                        throw new SQLLoginCanceledByUserException("no pressed");
                    ((FirebirdExtendedDataSource) autoClose.get()).repairCompactAndDefrag();
                }

                return autoClose.markSuccessful();
            }

        }
    }

    private static void logErrorWhenLocalDataStoreExists(DatabaseType dataType) {
        if (dataType == null) return;
        log.error("Remove local data store to connect to central database\n%s\n%s", localDataStoreDir, clientConfigFile);
    }

    private static ExtendedDataSource createServerDataSource(boolean headless, ConfigFile clientDatabaseFile, UrlUserPassword connection, ExtendedDataSource master) throws Exception {
        // Named after the config manager or the client type, with user and host name and the pool
        // size above. The local master is set read-only, so writes to it need
        // makeWritableDespiteMarkedReadOnly as in copyMcIdToLds.
        boolean allowGui = !headless;
        ExtendedDataSource serverDs = DataSourceCastorUtils.createDataSource(configMan ? "Config Manager" : clientType.getName(), SystemUtils.getUserDisplayName(),
                SystemUtils.HOST_NAME, DB_CONNECTION_COUNT, true, allowGui, allowGui, new FewsTableModificationTimes(),
                new FewsRemoteDatabaseServerTime(), true, new FewsSqlPreprocessor(), master, clientDatabaseFile, connection, false);
        if (serverDs instanceof DerbyExtendedDataSource)
            serverDs.execute(c -> FewsSqlPreprocessor.registerDerbyEnsureLaterFunction((ExtendedConnection) c));
        if (master != null) ((DefaultExtendedDataSource) master).setReadOnly(true);
        return serverDs;
    }


    public static void updateDatabaseSchema(final ExtendedDataSource dataSource, boolean optionalConfirmation) throws Exception {
        // Requires a non-null, writable, embedded data source.
        Arguments.require.notNull(dataSource).not(dataSource.isReadOnly()).isTrue(dataSource.isEmbedded());
        // Upgrades are only needed when is201902OrNewerDatabase is false and
        // -Ddatabase.upgrade.disabled=true is not set; otherwise the schema is simply updated.
        if (!FewsSqlUtils.is201902OrNewerDatabase(dataSource) && !"true".equals(System.getProperty("database.upgrade.disabled"))) {
            // No 2019.02 database, so db upgrade is necessary.

            if (!profile.isNone()) {
                // With synchronization the schema is updated without asking, when
                // is201702OrNewerDatabase holds. Any older store stops the JVM with status -1
                // after a message and shutdown.
                if (FewsSqlUtils.is201702OrNewerDatabase(dataSource)) {
                    newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, optionalConfirmation);
                    TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(dataSource);
                    return;
                }
                JOptionPane.showMessageDialog(App.getMainWindow(), "Please delete pre 2017.02 local data store when using synchronization");
                shutdown();
                System.exit(-1);
            }

            long localDatastoreSize = dataSource.getSize();

            // 2019.02 db upgrade required to continue.
            int option;
            if (FewsSqlUtils.is201702OrNewerDatabase(dataSource)) {
                option = JOptionPane.showConfirmDialog(App.getMainWindow(),
                        "Do you want to UPGRADE the data store to the 2019.02 format?\n"
                                + "When you press NO you can still open the data store in 2018.02 for testing. \n"
                                + "This stand-alone will be fully functional without upgrading\n"
                                + "Conversion of the time series blobs is done in the background\n"
                                + "You can exit FEWS while converting, the conversion will continue after restart.\n"
                                + "During the conversion process FEWS will be fully functional.");

            } else {
                String sizeWarning = "";
                // 1L << 31 is 2147483648 bytes, so a store of 2 GiB or more gets the long-duration
                // warning.
                if (localDatastoreSize >= (1L << 31L)) {
                    sizeWarning = "Because the current database is very large (" + ByteSize.toString(localDatastoreSize) + ") the upgrade can take up to one hour.\n" +
                            "It depends on the disk speed of the drive where the lds is located";
                }
                option = JOptionPane.showConfirmDialog(App.getMainWindow(),
                        "Do you want to UPGRADE the data store to the 2019.02 format?\n" +
                                "When you press NO you can still open the data store in 2017.01/2017.02/2018.02 for testing. \n" +
                                "Apart from the rolling barrel you can continue to use a 2017.01 database in the 2019.02\n" +
                                sizeWarning);
            }
            // Cancel or closing the dialog ends the JVM with status 0 after shutdown.
            if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                shutdown();
                System.exit(0);
            }
            newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, optionalConfirmation);
            // NO keeps the data store in its current format after the schema update, without the
            // conversion steps below.
            if (option == JOptionPane.NO_OPTION) return;

            // Handle old FEWS local data stores that FEWS doesn't support anymore.
            if (!FewsSqlUtils.is201702OrNewerDatabase(dataSource))
                EmbeddedDatabase201702UpgradeUtils.upgradeTo201702(dataSource);
            // The upgrade steps below run only while is201902OrNewerDatabase still reports false.
            assert !FewsSqlUtils.is201902OrNewerDatabase(dataSource);
            // Create AZ Columns in Time series table
            TimeSeriesBlobGzAndSegmentsConverter.createAZColumns(dataSource);
            // Adds the AZ columns and a converting column; the blobs themselves are converted
            // later.
            TimeSeriesBlobGzAndSegmentsConverter.addAzConvertingColumn(dataSource);
            // Deleting the schema info row and writing a new one stamps the database with the
            // newer modification time of create_iso.sql and update_iso.sql.
            dataSource.commit("DELETE FROM DatabaseSchemaInfo");
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            long lastModified1 = Objects.requireNonNull(classLoader.getResource("create_iso.sql")).openConnection().getLastModified();
            long lastModified2 = Objects.requireNonNull(classLoader.getResource("update_iso.sql")).openConnection().getLastModified();
            FewsSqlUtils.createSchemaInfoRow(dataSource, Math.max(lastModified1, lastModified2));
        } else newLocalDatabaseCreated = FewsSqlUtils.updateDatabaseSchema(dataSource, optionalConfirmation);
    }

    /**
     * Checks if the end time in the LastDatabaseConnection table has been set at previous application shutdown
     *
     * @param source database
     * @return Long.MIN_VALUE or time when database was gracefully disconnected
     */
    public static long checkDatabaseDisconnectedLastTimeGracefully(ExtendedDataSource source) throws SQLException {
        // Expects exactly one LastDatabaseConnection row. A second row throws SQLException, and an
        // empty table is warned about and gives Long.MIN_VALUE.
        assert source != null;
        assert source.getLocal().isEmbedded();
        @SuppressWarnings("StringConstantsCanBeSubstituted")
        final String sql = "SELECT startTime, endTime FROM LastDatabaseConnection";
        return source.getLocal().parse(sql, statement -> ((ExtendedPreparedStatement) statement).setFetchSize(0), resultSet -> {
            if (!((ExtendedResultSet) resultSet).next()) {
                log.warn("Empty table LastDatabaseConnection detected, skipping check for graceful disconnect");
                return Long.MIN_VALUE;
            }
            long startTime = ((ExtendedResultSet) resultSet).getTimeStampAsMillis("startTime", Long.MIN_VALUE);
            long endTime = ((ExtendedResultSet) resultSet).getTimeStampAsMillis("endTime", Long.MIN_VALUE);
            if (((ExtendedResultSet) resultSet).next())
                throw new SQLException("LastDatabaseConnection should contain single row");
            // Both timestamps missing gives Long.MIN_VALUE without an error.
            if (startTime == Long.MIN_VALUE && endTime == Long.MIN_VALUE) return Long.MIN_VALUE;
            // Example: start and end both set returns the end time. A start without an end logs
            // that the previous session did not disconnect gracefully and returns Long.MIN_VALUE.
            if (endTime != Long.MIN_VALUE) return endTime;
            log.error("Local data store not disconnected gracefully from connection established at " + new Date(startTime) + "\n" + source.getUrl());
            return Long.MIN_VALUE;
        });
    }

    public static void setCurrentLogLevel(Level logLevel) {
        currentLogLevel = logLevel;
    }

    public static Level getCurrentLogLevel() {
        return currentLogLevel;
    }

    public static CachedShapesResourceFactory getCachedShapesResourceFactory() {
        return cachedShapesResourceFactory;
    }

    private static void initClientType(ClientConfigComplexType clientComplexType, UrlUserPassword connection) throws Exception {
        // Config manager is always OC. No client config means SA and forbids a connection. VALUE_0
        // is rejected, VALUE_1 is OC and needs a connection, VALUE_2 is SA and needs a water coach
        // database when a connection is given. VALUE_3 is CF and forbids a connection. Any other
        // type is SA without a connection, otherwise OC or water coach SA.
        if (configMan) {
            clientType = ClientType.OC;
        } else if (clientComplexType == null) {
            if (!connection.isNone()) throw clientConfigFile.error("Database connection not allowed for SA in lnk file, recreate shortcut");
            clientType = ClientType.SA;
        } else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_0) {
            throw new IllegalStateException("FewsInstance should not be used for FSS");
        } else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_1) {
            if (connection.isNone()) throw clientConfigFile.error("No OC database URL available in lnk or clientConfig ");
            clientType = ClientType.OC;
        } else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_2) {
            if (!connection.isNone() && !isWaterCoachParticipationMode(clientComplexType, configMan)) {
                throw clientConfigFile.error("Database connection not allowed for SA in lnk or client config");
            }
            clientType = ClientType.SA;
        } else if (clientComplexType.getClientType() == ClientTypeSimpleType.VALUE_3) {
            if (!connection.isNone()) throw clientConfigFile.error("Database connection not allowed for CF in lnk or client config");
            clientType = ClientType.CF;
        } else if (connection.isNone()) {
            // Standalone
            clientType = ClientType.SA;
        } else {
            // waterCoachClient is only assigned in this branch, so a water coach client always has
            // a connection.
            waterCoachClient = isWaterCoachParticipationMode(clientComplexType, configMan);
            clientType = waterCoachClient ? ClientType.SA : ClientType.OC;
        }
    }

    private static void logErrorsForObsoleteRootConfigFiles() throws Exception {
        // Each listed file found among the root config files is reported.
        logErrorForObsoleteRootConfigFile("synchConfig.xml");
        logErrorForObsoleteRootConfigFile("synchProfiles.xml");
        logErrorForObsoleteRootConfigFile("synchChannels.xml");
        logErrorForObsoleteRootConfigFile("Log4jConfig-ConfigurationManager.xml");
        logErrorForObsoleteRootConfigFile("Log4jConfig.xml");
    }

    private static void logErrorForObsoleteRootConfigFile(String errorFileName) throws Exception {
        File obsoleteRootConfigFile = getRootConfigFile(errorFileName);
        if (obsoleteRootConfigFile == null) return;
        Config config = dataStore.getConfig();
        // Reported when config comes from files, or when the database config's root config
        // defaults contain a file of that name.
        if (!config.isUsedFromDatabase() || config.getRootConfigFiles().getDefaults().get(obsoleteRootConfigFile.getName()) != null) {
            log.error("Config.Error: Please delete obsolete " + obsoleteRootConfigFile.getName());
        }
    }

    private static boolean isWaterCoachParticipationMode(ClientConfigComplexType clientComplexType, boolean configMan) {
        // Any missing link in the connections choice, server group or database server returns
        // false.
        if (configMan) return false;
        if (clientComplexType == null) return false;
        ConnectionsChoice connectionsChoice = clientComplexType.getConnectionsChoice();
        if (connectionsChoice == null) return false;
        ServerConnectionGroup serverConnectionGroup = connectionsChoice.getServerConnectionGroup();
        if (serverConnectionGroup == null) return false;
        DatabaseServerClientConfigComplexType databaseServer = serverConnectionGroup.getDatabaseServer();
        if (databaseServer == null) return false;
        ObsoleteDatabaseServerSequence obsoleteDatabaseServerSequence = databaseServer.getObsoleteDatabaseServerSequence();
        // The obsolete server element decides by server type VJDBC; the current one by a url
        // starting with "jdbc:vjdbc:rmi".
        if (obsoleteDatabaseServerSequence != null) {
            return obsoleteDatabaseServerSequence.getDbServerType() == ClientConfigDbServerEnumStringType.VJDBC;
        } else {
            return databaseServer.getDatabaseServerSequence().getUrl().startsWith("jdbc:vjdbc:rmi");
        }
    }

    public static ClientType getClientType() {
        return clientType;
    }

    public static ConfigFile getClientConfigFile() {
        return clientConfigFile;
    }

    public static ClientConfigComplexType getClientComplexType() {
        return clientComplexType;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static boolean isHeadless() {
        return headless;
    }

    public static boolean isConfigMan() {
        return configMan;
    }

    public static String getInfo() {
        // Used by FastLayout for each log line; dataSource and dataStore may still be null early
        // in init.
        return FewsUtils.getInfo(dataSource, dataStore, name);
    }

    public static boolean isDemoVersion() {
        return DEMO_VERSION;
    }

    public static void setShutdownListener(Listener<FewsInstance> shutdownListener) {
        // One-shot: the next shutdown call runs this listener instead of shutting down.
        FewsInstance.shutdownListener = shutdownListener;
    }

    public static Throwable getShutdownException() {
        // Null unless closing the data store or a data source failed during shutdown.
        return shutdownException;
    }

    public static void markInitDataStoreCompleted() {
        // No-op for config manager, where no AheadClassLoader is created.
        if (aheadClassLoader == null) return;
        aheadClassLoader.markInitDataStoreCompleted();
    }

    public static void markStartupCompleted() {
        if (aheadClassLoader == null) return;
        aheadClassLoader.markStartupCompleted();
    }

    public static long getAcquireRegionHomeLockNanos() {
        return acquireRegionHomeLockNanos;
    }

    public static void waitWhileMaintenanceMode() {
        try {
            // Headless mode blocks in FewsSqlUtils until maintenance ends. The GUI shows a
            // non-modal cancelable progress monitor and polls the local database once per second.
            if (headless) {
                FewsSqlUtils.waitWhileMaintenanceMode(dataSource.getLocal(), clientType.getName());
                return;
            }
            if (!FewsSqlUtils.isMaintenanceMode(dataSource.getLocal())) return;
            ProgressMonitorPlus monitor = new ProgressMonitorPlus(WindowUtils.findTopWindow(), "Wait for MC maintenance mode to end");
            try {
                monitor.setModal(false);
                monitor.setBlock(false);
                monitor.setCancelable(true);
                monitor.setIndeterminate(true);
                monitor.show();
                while (FewsSqlUtils.isMaintenanceMode(dataSource.getLocal()) && monitor.isVisible()) ThreadUtils.sleep(1000);
                // Canceling the monitor shuts down and exits with status -1; the loop also ends
                // when the monitor is no longer visible.
                if (monitor.isCanceled()) {
                    FewsInstance.shutdown();
                    System.exit(-1);
                }
            } finally {
                monitor.close();
            }

        } catch (SQLException e) {
            // A database error while checking maintenance mode is only logged, and start-up
            // continues.
            log.error(e);
        }
    }

    public static long getDataStoreLastCloseTme() {
        // Long.MIN_VALUE when no graceful close time of the local database is known.
        return dataStoreLastCloseTme;
    }

    public static File getIndexDir() {
        return indexDir;
    }
}
