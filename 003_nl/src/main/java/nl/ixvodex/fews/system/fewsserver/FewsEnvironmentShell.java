/*
 * Runs a long-lived server process over one region directory. main validates the region, sets up
 * logging, the session temp dir and the netCDF/GRIB disk cache. In a process that is not yet
 * patched it fetches root config and a base build from the shell database and restarts into them.
 * Otherwise it initialises FewsInstance, writes a PID file, refreshes the data store, then builds
 * and runs the shell. The instance shares one data store with up to three worker threads: a
 * session keep-alive, a five-second refresher that sets restartRequired when config changes need a
 * new process, and an index-file compactor. main2 polls restartRequired, shuts everything down and
 * throws RestartInterruption, which main turns into a new process launch.
 */
package nl.ixvodex.fews.system.fewsserver;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import nl.ixvodex.fews.common.basebuilds.BaseBuild;
import nl.ixvodex.fews.common.basebuilds.BaseBuildFile;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.basebuilds.LocalBaseBuildsRepository;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.config.ResolveEnvXMLStreamReaderWrapper;
import nl.ixvodex.fews.common.security.truststore.TrustStoreHandler;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.common.sql.FewsRemoteDatabaseServerTime;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.FewsTableModificationTimes;
import nl.ixvodex.fews.common.tables.BaseBuildFileSetsTable;
import nl.ixvodex.fews.common.tables.BaseBuildFilesTable;
import nl.ixvodex.fews.common.tables.FewsSessionsTableOC;
import nl.ixvodex.fews.common.util.RestartInterruption;
import nl.ixvodex.fews.gui.explorer.AboutUtils;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.RootConfig;
import nl.ixvodex.fews.system.RootConfigUtils;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.IndexFilesSnapshots;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.tables.ConfigRevisionSetsTable;
import nl.ixvodex.fews.system.data.tables.ConfigTablesStorage;
import nl.ixvodex.fews.system.webservice.FewsPiServiceRunner;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.grib.GribIndexCache;
import ucar.nc2.util.DiskCache2;

@Deprecated
public class FewsEnvironmentShell
{
    /**
     * Runs once at class load, before main or any field initialiser. Making GMT the default zone
     * means dateFormat and the hour check in isRunRequired both work in GMT. The JNA flags stop
     * JNA from unpacking its native library and let it load one installed on the system.
     */
    static
    {
        System.setProperty("jna.nounpack", "true");
        System.setProperty("jna.nosys", "false");
        TimeZone.setDefault(TimeZoneUtils.GMT);
        LogUtils.initConsole();
        XmlUtils.setFactoryProperties();
    }

    private static final Logger log = LogManager.getLogger();

    /**
     * Created after the static block has set the default zone, so times are formatted in GMT; init
     * uses it for the system info written to the session row.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(),null);

    /**
     * Set only after updateRootConfig downloads root config successfully, and cleared at the start
     * of each attempt. getRestartProperties forwards it as configRevision, which the next process
     * passes to FewsInstance.init.
     */
    private static String rootConfigRevisionId = null;

    private ClientType clientType = null;
    private ExtendedDataSource dataSource;
    private DataStore dataStore;
    private FewsSessionsTableOC fewsSessionsTable;
    /**
     * Written by the refresh thread and polled once a second by the main thread in main2, so it
     * must be volatile for the main thread to see the change.
     */
    private volatile boolean restartRequired = false;
    /**
     * Assigned in main2 before run; shutDown and the restart path in main2 go through it, and
     * shutDown does nothing while it is still null.
     */
    private static FewsEnvironmentShell runningInstance = null;
    /**
     * Zero until the first compaction, so the first check inside the qualifying hour always passes
     * the interval test.
     */
    private long lastRunTime = 0;
    /**
     * 23 hours, which is 82,800,000 ms. Because it is shorter than a day, the next day's
     * qualifying hour still passes, while a second pass within the same hour is blocked.
     */
    private static final long INTERVAL = 23 * 60 * 60 * 1000;
    private SystemActivityDescriptor systemActivityDescriptor;
    private int piServicePort;

    /**
     * Threads are created with the instance but started elsewhere. init starts this one only for
     * ClientType.OC and always starts the compactor; run starts the refresher only for a
     * non-embedded database. close stops them under the same conditions.
     */
    private final Thread updateSessionThread = ThreadUtils.newThread(this::updateSessionRunnable, "_UpdateSession");
    private Thread compactIndexFilesThread =  ThreadUtils.newThread(this::compactIndexFilesRunnable, "_compact index files thread");

    private static File regionHome;
    private static String[] rmiCommands = Clasz.strings.emptyArray();

    private static RootConfig rootConfig;

    private Thread refreshDataStoreThread = ThreadUtils.newThread(this::refreshDataStoreRunnable, "_Refresh data store");

    /**
     * Wakes once a minute. After more than ten minutes since the last purge, it drops deleted runs
     * from memory, and compacts index files only when isRunRequired allows. An Interruption or an
     * interrupt flag ends the loop.
     */
    private void compactIndexFilesRunnable()
    {
        long lastAutoPurgeRuns = System.currentTimeMillis();
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                ThreadUtils.sleep(60 * 1000);
                // Checked only when assertions are enabled; the loop expects a non-embedded
                // database.
                assert !dataStore.getDataSource().isEmbedded();

                // purge old runs from memory
                if (System.currentTimeMillis() - lastAutoPurgeRuns > 10 * 60 * 1000)
                {
                    try
                    {
                        // Stamped before the purge, so a failing purge is retried ten minutes
                        // later rather than every minute.
                        lastAutoPurgeRuns = System.currentTimeMillis();
                        dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, false); // fire remove events to delete file that are no longer required
                        // Relies on detectDeleted on the line above having marked the removed runs
                        // first.
                        dataStore.getRuns().removeDeletedFromMemory();
                    }
                    catch (DataStoreException e)
                    {
                        log.error("Error remove deleted run from memory %s", e);
                    }
                }

                // On almost every pass the loop stops here, so the purge above is the only work
                // done.
                if (!isRunRequired())
                {
                    continue;
                }

                // Stamped before compacting, so a failed compaction is not retried on each
                // remaining minute of the same hour.
                lastRunTime = System.currentTimeMillis();
                compactCompactCacheFiles();
            }
            catch (Interruption e)
            {
                break;
            }
        }
    }

    /**
     * Sleeps five seconds per pass. count runs 0 to 11 and resets at 12, so passes 0, 12, 24 and
     * so on (about once a minute) check config and the other eleven refresh runs. When a restart
     * is needed, config is not refreshed and restartRequired is set for main2 to act on. Any
     * exception ends the thread for good, and runs are no longer refreshed.
     */
    private void refreshDataStoreRunnable()
    {
        assert !dataStore.getDataSource().isEmbedded();
        int count = 0;
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                ThreadUtils.sleep(5000);
            }
            catch (Interruption interruption)
            {
                break;
            }

            // Expects no repair, compact or defrag to be running on the data source while
            // refreshing; checked only with assertions enabled.
            assert !dataSource.isRepairCompactAndDefragRunning();
            try
            {
                if (count % 12 == 0)
                {
                    count = 0;
                    if (isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate())
                        restartRequired = true;
                    else
                        dataStore.getConfig().refresh();
                }
                else
                {
                    dataStore.getRuns().refresh(false);
                }
                // purging runs from out of memory in now done by compactIndexFilesThread
            }
            catch (Exception e)
            {
                log.error("Datastore refresh stopped, restart JDBC service\n%s", e);
                break;
            }
            count++;
        }
    }

    /**
     * Both conditions must hold: the hour in the default zone (GMT, from the static block) is 2,
     * and at least INTERVAL has passed. Example: a compaction at 02:00:30 blocks the rest of that
     * hour, and at 02:00 the next day 23h59m30s have passed, so it runs again.
     */
    private boolean isRunRequired()
    {
        return new GregorianCalendar().get(Calendar.HOUR_OF_DAY) == 2 &&
            System.currentTimeMillis() - lastRunTime >= INTERVAL; // Compaction must run at the same hour but not before INTERVAL elapsed
    }

    /**
     * Flushes pending run data so the compaction sees it. If compactIndexFiles reports failure, a
     * refresh with true is done, logged as a repair. Exceptions are only logged, so the calling
     * thread keeps looping.
     */
    private void compactCompactCacheFiles()
    {
        log.info("LocalDataStore.Info: Compacting index files started");
        try
        {
            Runs runs = dataStore.getRuns();
            runs.flush();
            boolean success = runs.compactIndexFiles(false, false);
            if (!success)
            {
                log.info("Repair datastore index files");
                runs.refresh(true);
            }
        }
        catch (Exception e)
        {
            log.error("LocalDataStore.Error: error while compacting index files:%s", e);
        }
        log.info("LocalDataStore.Info: Compacting index files finished");
    }

    /**
     * Registered at the end of init, so close runs on FewsInstance shutdown only once the session
     * and threads exist.
     */
    private void installShutdownHook()
    {
        FewsInstance.setShutdownListener(fewsInstance -> close());
    }

    /**
     * Static entry point for stopping the running shell; args is not used, and before main2 has
     * built the instance the call does nothing.
     */
    public static void shutDown(String[] args)
    {

        if (runningInstance != null)
        {
            runningInstance.close();
        }
    }

    /**
     * Stops the PI service first, which also closes the session row, then stops each thread with a
     * ten-second limit, matching the conditions under which each was started. Deletes the PID file
     * before the compactor is stopped last.
     */
    public void close()
    {
        log.info("Shutting down FewsEnvironment shell");
        stopPiService();

        if (!dataSource.isEmbedded())
        {
            ThreadUtils.stop(Timeout.start(10000), refreshDataStoreThread);
        }

        if (clientType == ClientType.OC)
        {
            ThreadUtils.stop(Timeout.start(10000), updateSessionThread);
        }
        deletePIDFile();
        ThreadUtils.stop(Timeout.start(10000), compactIndexFilesThread);
    }

    /**
     * Removes every file in the region dir whose name ends in "pid", including files left by
     * earlier processes. A failed delete is logged and the loop goes on to the next file.
     */
    private static void deletePIDFile()
    {
        File regionDir = FewsInstance.getRegionDir();
        for (String s : regionDir.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File file, String s)
            {
                return s.endsWith("pid");
            }
        }))
        {
            try
            {
                FileUtils.deleteIfExists(new File(regionDir, s));
            }
            catch (IOException e)
            {
                log.warn("Failed to delete old PID file %s: %s", s, e.getMessage());
            }
        }
    }


    /**
     * Any RestartInterruption from main2 becomes a new process launch using the bin dir, patch and
     * JVM options it carries. Outside release mode main returns instead of exiting. Errors from
     * launchNewInstance itself reach the outer catch, which logs them and exits with -1. The
     * running file is disposed on every exit path.
     */
    public static void main(String[] args)
    {
        ThreadUtils.registerThread();

        try
        {
            try
            {
                main2();
            }
            catch (RestartInterruption e)
            {
                FewsInstance.disposeRunningFile();
                // Properties such as oldPID and configRevision go to the child; its oldPID is what
                // makes main2 in the child log "Restarted".
                launchNewInstance(e.getBinDir(), e.getPatch(), new File(System.getProperty("region.home")), getRestartProperties(), e.getVmOptions());
                if (!SystemUtils.isReleaseMode(FewsEnvironmentShell.class))
                    return;
                SystemUtils.exit(0);
            }
        }
        catch (Interruption | ThreadDeath e)
        {
            FewsInstance.disposeRunningFile();
            SystemUtils.exit(-1);
        }
        catch (Throwable t)
        {
            FewsInstance.disposeRunningFile();
            log.error(t);
            SystemUtils.exit(-1);
        }
    }

    private static void main2() throws Exception
    {
        // Uses the loaded patch jar when there is one, otherwise the jar in the loaded bin dir; a
        // failure here is logged and start-up continues.
        ExceptionUtils.logOnError(() -> App.setManifestJarFile(ObjectUtils.defaultIfNull(SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()))));
        // Only getRestartProperties sets oldPID, so this is true exactly for a process launched by
        // the restart path.
        boolean restarted = System.getProperty("oldPID") != null;

        if (SystemUtils.isPatched()) log.info("Patch loaded");
        else if (restarted) log.info("Restarted");
        else log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());

        FewsUtils.killOldFewsInstance();

        String clientConfigName = SystemUtils.getProperty("client.config.name");
        // Adds the extension when it is missing, e.g. "Client" becomes "Client.xml", while
        // "client.XML" is kept because the test ignores case.
        if (clientConfigName != null && !TextUtils.endsWithIgnoreCase(clientConfigName, ".xml"))
            System.setProperty("client.config.name", clientConfigName + ".xml");

        // Stored in the static field because downloadBaseBuild reads regionHome rather than taking
        // it as a parameter.
        regionHome = FewsUtils.validateRegionDir();

        FewsInstance.ensureSingleInstance(regionHome, Clasz.strings.emptyArray());

        // Needs regionHome for log.txt, so it must follow validation; the restarted flag is handed
        // to LogUtils.init.
        initLogging(restarted, regionHome);
        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHome, "jvm-error.txt"));
        FewsUtils.excludeLoggingForCertainThirdPartyClasses();
        BaseBuildUtils.validateLibraryPath();

        FileUtils.ensureDirExists(new File(regionHome, "temp/cache"));

        // temp/session becomes both the JVM temp dir and the working directory. It is cleaned
        // after initTempDir so the clean acts on the dir just set.
        File tempDir = new File(regionHome, "temp/session");
        SystemUtils.initTempDir(tempDir);
        SystemUtils.setCurrentDirectory(tempDir);
        TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);

        // Set before DiskCache2.getDefault() reads them, so the default netCDF-Java cache lives
        // under the session temp dir. alwaysUseCache makes GRIB index files go to that cache
        // rather than next to the data files.
        System.setProperty("nj22.cache", SystemUtils.getTempDir() + "/.unidata/cache");
        System.setProperty("nj22.cachePolicy", "true");
        DiskCache2 diskCache2 = DiskCache2.getDefault();
        diskCache2.setAlwaysUseCache(true);
        GribIndexCache.setDiskCache2(diskCache2);
        TrustStoreHandler.initOnlyTrustedHostNames();
        FastLayout.setApplicationInfo(FewsInstance::getInfo);

        // Taken from the database.url property when set, otherwise from the first entry in the
        // client config; it is UrlUserPassword.NONE when the config lists none.
        UrlUserPassword shellDatabase = getDatabaseUrlsUsersPassword(regionHome);

        // downloadBaseBuild never returns normally: each path ends in a throw, usually a
        // RestartInterruption into a build and patch. The steps after this block therefore run
        // only in a patched process.
        if (SystemUtils.isUnpatched())
        {
            // No-op callbacks are passed, so a changed root config file and the list of available
            // builds are not acted on here.
            updateRootConfig(regionHome, shellDatabase, nl.ixvodex.util.function.Runnable.none(), Consumer.none());
            downloadBaseBuild(shellDatabase);
        }

        // configRevision comes from the restart properties of the process that launched this one,
        // or is null on a first boot.
        FewsInstance.init(regionHome, true, false, Function.alwaysNull(), Clasz.strings.emptyArray(), shellDatabase, System.getProperty("configRevision"));
        // Written after FewsInstance.init because writePIDFile asks FewsInstance for the region
        // dir.
        writePIDFile();

        initialDataStoreRefresh(FewsInstance.getDataStore());

        // The constructor creates the session and starts the compactor; run then refreshes, starts
        // the refresher and starts the PI service, in that order.
        runningInstance = new FewsEnvironmentShell();
        runningInstance.run();

        // Only refreshDataStoreRunnable sets restartRequired; until then the main thread just
        // waits here.
        while (!runningInstance.restartRequired)
        {
            ThreadUtils.sleep(1000);
        }
        log.info("Restarting FewsEnvironmentShell...");
        try
        {
            // Shutdown is limited to 30 seconds. Any failure or timeout is printed and the restart
            // goes ahead anyway.
            ThreadUtils.runWithinTime("shutdown", Timeout.start(30000), () ->
            {
                runningInstance.close();
                FewsInstance.shutdown();
                return true;
            });
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // Restarts from the boot bin dir without a patch, so the new process is unpatched and
        // again fetches root config and a base build before starting.
        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, "-Xmx512m");
    }

    /**
     * The database.url property takes precedence over the client config. The config is parsed with
     * environment references resolved, and only its first URL is used. A missing client config
     * file ends in an exception from requireNonNull.
     */
    private static UrlUserPassword getDatabaseUrlsUsersPassword(File regionHome) throws Exception
    {
        String str = FewsSqlUtils.getDatabaseUrlProperty();
        if (str != null)
            return SqlUtils.parse(str).withLabel("database.url property");
        File clientConfigFile = ObjectUtils.requireNonNull(FewsUtils.getClientConfigFile(regionHome), ConfigFile.NONE.message("No client config file found in %s", regionHome));
        UrlUserPassword[] parseResults = XmlUtils.parse(clientConfigFile,
            reader -> DataSourceCastorUtils.parseDatabaseUrlUserPasswords(new ResolveEnvXMLStreamReaderWrapper(reader), FileUtils.toConfigFile(clientConfigFile)));
        return parseResults.length == 0 ? UrlUserPassword.NONE : parseResults[0];
    }

    /**
     * For a non-embedded database, index file snapshots are unpacked before the first refresh. If
     * that refresh fails, a non-embedded store unpacks again and refreshes runs only, while an
     * embedded store silently goes on. The full refresh and the purge of deleted runs that follow
     * run in both cases.
     */
    public static void initialDataStoreRefresh(DataStore dataStore) throws Exception
    {
        ExtendedDataSource dataSource = dataStore.getDataSource();
        if (!dataSource.isEmbedded())
            unzipIndexFiles(dataStore);
        try
        {
            dataStore.refresh(false, System.getProperty("configRevision"));
        }
        catch (Exception e)
        {
            if (!dataSource.isEmbedded())
            {
                unzipIndexFiles(dataStore);
                dataStore.getRuns().refresh(false);
            }
        }

        dataStore.refresh();
        dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, false); // fire remove events to delete file that are no longer required
        dataStore.getRuns().removeDeletedFromMemory();
    }

    /**
     * Defaults to a barrel interval of 1 with debug off when the client config is missing or
     * unreadable. The parse error is logged at debug level only, because logging is not set up
     * yet.
     */
    private static void initLogging(boolean restarted, File regionHome)
    {
        AtomicInteger barrelInterval = new AtomicInteger(1);
        AtomicBoolean debug = new AtomicBoolean(false);

        try
        {
            RootConfigUtils.tryParseLogConfig(FewsUtils.getClientConfigFile(regionHome),
                barrelInterval::set, debug::set);
        }
        catch (Exception e)
        {
            log.debug(e);
        }

        // Must come before LogUtils.init so the debug level applies from the first line written to
        // log.txt.
        if (debug.get()) LogUtils.setRootLevel(Level.DEBUG);

        LogUtils.init(new File(regionHome, "log.txt"), barrelInterval.get(), restarted, BaseBuildUtils.isDelftFewsConsoleExeUsed());
    }

    /**
     * Opens a short-lived ClientType.OC data source, closed by try-with-resources, and returns at
     * once when no shell database is configured. If the connection test fails, the error is
     * rethrown unless the client config file exists and marks this connection as using
     * synchronization; in that case it logs and returns, leaving rootConfigRevisionId null.
     */
    private static void updateRootConfig(File regionHome, UrlUserPassword shellDatabaseUrlUserPassword,
                                         nl.ixvodex.util.function.Runnable<Error> restart, Consumer<BaseBuild[], Error> availableBuildsConsumer) throws Exception
    {
        if (shellDatabaseUrlUserPassword == UrlUserPassword.NONE)
            return;

        File clientConfigFile = ObjectUtils.requireNonNull(FewsUtils.getClientConfigFile(regionHome),ConfigFile.NONE.message("No client config file found in %s", regionHome));

        log.info("Update root config");
        // Cleared first so a failed download does not leave an older id to be passed on to the
        // next process.
        rootConfigRevisionId = null;

        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(),
            1, false, false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true,
            new FewsSqlPreprocessor(), null, ConfigFile.NONE, shellDatabaseUrlUserPassword,false))
        {
            try
            {
                dataSource.testConnection();
            }
            catch (Exception e)
            {
                if (!clientConfigFile.exists())
                    throw e;

                boolean isUsingSynchronization = XmlUtils.parse(clientConfigFile, reader ->
                    DataSourceCastorUtils.isConnectionUsingSynchronization(new ResolveEnvXMLStreamReaderWrapper(reader), shellDatabaseUrlUserPassword.getLabel()));

                if (!isUsingSynchronization)
                    throw e;

                log.info("Can not connect to %s", shellDatabaseUrlUserPassword);
                return;
            }

            // Kept in the static field because downloadBaseBuild reads its patch manifest, patch
            // file and JVM options afterwards.
            rootConfig = new RootConfig(dataSource, regionHome, clientConfigFile.getName(), ClientType.OC, true);

            try
            {
                // The revision id is recorded only after the root config is downloaded and
                // written; restart is called when a root config file changed.
                rootConfig.run();
                rootConfig.updateRootConfig();
                if (rootConfig.isFileChanged())
                {
                    restart.run();
                }

                rootConfigRevisionId = rootConfig.getRevisionId();
                availableBuildsConsumer.accept(new BaseBuildFileSetsTable(dataSource).getAvailableBuilds());
            }
            catch (Exception e)
            {
                // Without a client config file there is nothing on disk to fall back on, so the
                // error is rethrown; otherwise it is logged and start-up goes on with the local
                // files.
                if (!clientConfigFile.exists())
                    throw e;
                log.error("Failed to download root config\n%s", e);
            }
        }
    }

    /**
     * Every path ends in a throw. With no shell database it restarts with the single patch.jar
     * found among region home files and the JVM options from region home. Otherwise it picks the
     * build that best matches the root config patch manifest and restarts into it.
     */
    private static void downloadBaseBuild(UrlUserPassword shellDatabaseUrlUserPassword) throws Exception
    {
        // restart boot with patch
        if (shellDatabaseUrlUserPassword == UrlUserPassword.NONE)
        {
            File patch = ObjectUtils.requireNonNull(RootConfigUtils.getSingleRootConfigFile(regionHome.listFiles(), "patch.jar"), ConfigFile.NONE.message("*patch.jar not found"));
            String[] vmOptions = RootConfigUtils.getJvmOptions(regionHome);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), patch, vmOptions);
        }

        assert SystemUtils.isUnpatched();
        // Builds are cached under the app data dir so later boots can reuse a build instead of
        // downloading it again.
        File cacheDir = new File(BaseBuildUtils.getFewsOCAppData(), "localBaseBuildRepository");
        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(),
            1, false, false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), true,
            new FewsSqlPreprocessor(), null, ConfigFile.NONE, shellDatabaseUrlUserPassword, false))
        {
            BaseBuildFileSetsTable baseBuildFileSetsTable = new BaseBuildFileSetsTable(dataSource);

            BaseBuild baseBuild = ObjectUtils.requireNonNull(BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(),
                cacheDir, baseBuildFileSetsTable.getAvailableBuilds(),true),
                ConfigFile.NONE.message("No build found for patch %s", rootConfig.getPatchManifest()));

            // A chosen build with a local dir is used as is. The cleanup runs before the restart
            // and gets the kept dir, and the same is done for a downloaded build below.
            if (baseBuild.getLocalDir() != null)
            {
                BaseBuildUtils.cleanupBaseBuildRepository(cacheDir, baseBuild.getLocalDir(), regionHome);
                throw new RestartInterruption(baseBuild.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
            }

            String baseBuildFileSetName = baseBuild.getName();
            BaseBuildFile[] buildFiles = baseBuildFileSetsTable.geBaseBuildFiles(baseBuild.getGlobalRowId());
            LocalBaseBuildsRepository localBaseBuildRepository = new LocalBaseBuildsRepository(cacheDir, BaseBuildUtils.getBootBinDir());
            // downloadIfNeeded fills the local repository from the build files table and returns
            // the bin dir to restart into.
            File newBinDir = localBaseBuildRepository.downloadIfNeeded(buildFiles, baseBuildFileSetName, new BaseBuildFilesTable(dataSource), regionHome);

            BaseBuildUtils.cleanupBaseBuildRepository(cacheDir, newBinDir, regionHome);
            throw new RestartInterruption(newBinDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        }
    }

    /**
     * Logs "Start" when the properties hold deleteRegionHomeOnExit and "Restart" otherwise, and
     * logs no patch line when patch is null. The child runs from temp/session in region home. On
     * Linux this process exits as soon as the child is spawned. In release mode it waits for the
     * child to end; otherwise it returns at once.
     */
    public static void launchNewInstance(File binDir, File patch, File regionHome, LinkedHashMap<String, String> restartPropertyFile, String... vmOptions) throws Exception
    {
        if (patch == null)
            log.info("Reboot from " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));
        else
        {
            String description = restartPropertyFile.get("deleteRegionHomeOnExit") == null ? "Restart" : "Start";
            log.info(description + " with patch " + SystemUtils.getManifest(patch) + " and base build " + binDir + " " + BaseBuildUtils.getBaseBuildManifest(binDir));
        }

        File fewsExecutable = BaseBuildUtils.getFewsExecutable(binDir, true, patch != null);
        String[] args = BaseBuildUtils.getArguments(binDir, fewsExecutable, "region.home", regionHome, patch, null, null,
            FewsEnvironmentShell.class, vmOptions, null, restartPropertyFile);
        String[] envs = getEnvp(binDir);

        LogUtils.initConsole();
        File tempDir = FileUtils.ensureDirExists(new File(regionHome, "temp/session"));
        boolean releaseMode = SystemUtils.isReleaseMode(FewsEnvironmentShell.class);
        Process process = SystemUtils.exec(fewsExecutable, args, envs, tempDir,
            LogUtils.getRootLevel() == Level.DEBUG, !releaseMode, true);
        if (SystemUtils.IS_LINUX)
            System.exit(0);
        if (releaseMode)
            ThreadUtils.waitFor(process);
    }

    /**
     * Only on Linux, and only when LD_LIBRARY_PATH is set but does not yet start with the build's
     * native library dir, it returns that dir prepended. Example: "/usr/lib" with native dir
     * "/opt/b/lib" gives "LD_LIBRARY_PATH=/opt/b/lib:/usr/lib". In every other case the array is
     * empty.
     */
    private static String[] getEnvp(File binDir)
    {
        if (!SystemUtils.IS_LINUX) return Clasz.strings.emptyArray();

        String libraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
        if (libraryPath == null)
            return Clasz.strings.emptyArray();
        else if (libraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(binDir).getPath()))
            return Clasz.strings.emptyArray();
        else
            return new String[] {"LD_LIBRARY_PATH=" + BaseBuildUtils.getNativeLibraryDir(binDir) + ":" + libraryPath};
    }

    /**
     * The insertion-ordered map becomes system properties of the child process. oldPID joins the
     * pid and the process start in epoch millis, e.g. "4321_0" when the start instant is unknown;
     * its presence is what main2 in the child reads as a restart. configRevision is added only
     * when root config was downloaded in this process.
     */
    private static LinkedHashMap<String, String> getRestartProperties()
    {
        LinkedHashMap<String, String> restartPropertyFile = new LinkedHashMap<>();
        ProcessHandle processHandle = SystemUtils.getCurrentProcessHandle();
        CollectionUtils.extend(restartPropertyFile, "oldPID", processHandle.pid() + "_" + processHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
        BaseBuildUtils.copyPropertyIfExists("log.debug", restartPropertyFile);
        BaseBuildUtils.copyPropertyIfExists("autoRollingBarrel", restartPropertyFile);

        if (rootConfigRevisionId != null)
        {
            CollectionUtils.extend(restartPropertyFile, "configRevision", rootConfigRevisionId);
        }
        // Passes on this process's start time, or its overruled value, rather than letting the
        // child report its own launch time.
        CollectionUtils.extend(restartPropertyFile, "start.time", Long.toString(getApplicationStartTime()));

        BaseBuildUtils.copyPropertyIfExists("client.config.name", restartPropertyFile);
        BaseBuildUtils.copyDatabaseUrlProperty(restartPropertyFile);
        return restartPropertyFile;
    }

    /**
     * Clears any older pid files first, then writes "<pid>.pid" in the region dir holding the pid.
     * Every failure is logged as a warning, and start-up is not stopped.
     */
    private static void writePIDFile()
    {
        deletePIDFile(); // Remove previous PID file if any
        String pid;
        File pidFile = null;
        try
        {
            pid = getPID();
        }
        catch (IOException e)
        {
            log.warn("Failed to get PID for FewsEnvironmentShell: " + e.getMessage());
            return;
        }

        File regionDir = FewsInstance.getRegionDir();
        pidFile = new File(regionDir, pid + ".pid");
        log.info("Writing process id file " + pidFile.getAbsolutePath());
        try(FileWriter fw = new FileWriter(pidFile))
        {
            fw.write(pid);
            fw.close();
        }
        catch (IOException e)
        {
            log.warn("Failed to write PID file for FewsEnvironmentShell: " + e.getMessage());
        }
    }

    /**
     * Splits the runtime MXBean name, which on common JVMs has the form "pid@host".
     */
    private static final Pattern COMPILE = Pattern.compile("@");

    /**
     * Takes the text before the first "@", e.g. "4321@server" gives "4321"; a name with no "@" is
     * returned whole.
     */
    private static String getPID() throws IOException
    {
        String pid;

        String s = ManagementFactory.getRuntimeMXBean().getName();
        if (log.isDebugEnabled())
        {
            log.debug("ManagementFactory.getRuntimeMXBean().getName() returned as PID" + s);
        }

        String[] pids = COMPILE.split(s);

        if (pids.length > 0)
        {
            pid = pids[0];
            if (log.isDebugEnabled())
            {
                log.debug("Found PID = " + pid);
            }
        }
        else
        {
            throw new IOException("No PID found in Name string " + s);
        }
        return pid;
    }

    /**
     * All setup happens in init, so FewsInstance.init must already have run; a failure to register
     * the session surfaces as FewsEnvironmentShellException.
     */
    public FewsEnvironmentShell() throws FewsEnvironmentShellException
    {
        init();
    }

    /**
     * Serves the data store on piServicePort under the region dir's name. The config change
     * listener is keyed by this, so stopPiService can remove it. Failures are rethrown with only
     * their message kept.
     */
    private void startPiService() throws FewsEnvironmentShellException
    {
        try
        {
            FewsPiServiceRunner.run(dataStore, systemActivityDescriptor, FewsInstance.getRegionDir().getName(), piServicePort);
            dataStore.getConfig().addChangeListener(this, config -> FewsPiServiceRunner.fireConfigChanged());
        }
        catch (Exception e)
        {
            throw new FewsEnvironmentShellException("Error starting FewsPiService: " + e.getMessage());
        }
    }

    /**
     * Listeners are removed even when the service never started; the session is closed before the
     * service stops, and errors while closing it are ignored.
     */
    private void stopPiService()
    {
        dataStore.removeListeners(this);
        if (!FewsPiServiceRunner.isStarted())
            return;

        try
        {
            fewsSessionsTable.closeSession(systemActivityDescriptor.getId());
        }
        catch (Exception e)
        {
        }
        FewsPiServiceRunner.stop();
    }

    /**
     * Takes the shared data source and store from FewsInstance. A non-numeric PiServicePort
     * property throws NumberFormatException; when it is absent the port defaults to 2001.
     * ClientType.OC gets a database session row and a keep-alive thread; other types only get a
     * session descriptor. The compactor and shutdown listener are set up for every type.
     */
    private void init() throws FewsEnvironmentShellException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Starting initialization");
        }

        piServicePort = Integer.parseInt(GlobalProperties.get("PiServicePort", "2001"));
        clientType = FewsInstance.getClientType();
        dataSource = FewsInstance.getDataSource();
        dataStore = FewsInstance.getDataStore();

        fewsSessionsTable = new FewsSessionsTableOC(dataSource);

        if (log.isDebugEnabled())
        {
            log.debug("Initializing session");
        }

        try
        {
            if (clientType == ClientType.OC)
            {
                // The session ends about a year after the database server's current time;
                // updateSessionRunnable renews it and stopPiService closes it.
                long sessionEnd = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addOCSession(sessionEnd);
                String serverStartDateAsString = AboutUtils.getVersionInfo(dataStore) + "\n" + AboutUtils.getSystemInfo(dataStore, 0, dateFormat, dataSource.getCurrentServerTime());
                fewsSessionsTable.insertIntoFewsSessions(
                    systemActivityDescriptor.getId(), "FewsEnvironmentShell - " + serverStartDateAsString, 3, "Embedded Webservice", sessionEnd);

                updateSessionThread.start();
            }
            else
            {
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSASession();
            }
        }
        catch (Exception e)
        {
            throw new FewsEnvironmentShellException("Error while getting SystemActivityDescriptor!", e);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Initializing language");
        }

        log.info("Initialization finished");
        log.info("ForecastingShell.Info: " + FewsInstance.getInfo());

        // Started for every client type, even though the loop asserts a non-embedded database.
        compactIndexFilesThread.start();

        installShutdownHook();
    }

    /**
     * Must be called once: a second call would start the same refresh thread again, and
     * Thread.start then throws IllegalThreadStateException. A refresh failure is wrapped and stops
     * run before any thread or service starts.
     */
    public void run() throws FewsEnvironmentShellException
    {
        try
        {
            dataStore.refresh();
        }
        catch (Exception e)
        {
            throw new FewsEnvironmentShellException(e.getMessage(),e);
        }

        if (!dataSource.isEmbedded())
        {
            refreshDataStoreThread.start();
        }
        startPiService();
    }

    /**
     * The overrulingApplicationStartTime property, in epoch millis, wins over the JVM's own start
     * time; a non-numeric value throws NumberFormatException.
     */
    static long getApplicationStartTime()
    {
        String property = System.getProperty("overrulingApplicationStartTime");
        if (property != null)
            return Long.parseLong(property);

        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    /**
     * Updates the session row once a minute; the first failure ends the thread, after which the
     * row is no longer renewed.
     */
    private void updateSessionRunnable()
    {
        // Keep the session alive by updating it every minute
        while (!Thread.currentThread().isInterrupted())
        {
            ThreadUtils.sleep(60 * 1000);
            try
            {
                fewsSessionsTable.updateSession(systemActivityDescriptor.getId());
            }
            catch (Exception e)
            {
                log.error("Unable to update session in database %s", e);
                break;
            }
        }
    }

    /**
     * First waits, logging once, while a full index rebuild is requested. A valid unpacked
     * snapshot needs nothing more. Otherwise the cut-off is the year 2000 for an embedded local
     * database, else now minus two days (172,800,000 ms). A compatible snapshot newer than the
     * cut-off is unpacked; if not, local index files are deleted, and a non-embedded local
     * database waits at ten-second steps for a fresh snapshot, then for a compatible one.
     */
    private static void unzipIndexFiles(DataStore dataStore) throws Exception
    {
        IndexFilesSnapshots snapshots = dataStore.getRuns().getIndexFilesSnapshots();
        boolean loggedWaitingMessage = false;
        while (snapshots.isFullRebuildRequested())
        {
            if (!loggedWaitingMessage)
            {
                loggedWaitingMessage = true;
                log.info("Wait for any FSS to rebuild index files after request in AI");
            }
            ThreadUtils.sleep(1000);
        }

        if (!snapshots.validateUnzippedSnapshot())
        {
            ExtendedDataSource dataSource = dataStore.getDataSource();
            // Example: a compatible snapshot made three days ago is older than now minus two days,
            // so it is not unpacked, and the code below waits for a newer one.
            long min = dataSource.getLocal().isEmbedded() ? DateUtils.YEAR2000 : System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
            if (snapshots.getCompatibleSnapshotCreationTime() > min)
            {
                try
                {
                    snapshots.unzipSnapshot();
                    return;
                }
                catch (Exception e)
                {
                    // Only an embedded local database falls back to deleting the index files
                    // below; any other failure is rethrown to the caller.
                    if (!dataSource.getLocal().isEmbedded())
                        throw e;
                    log.debug(e);
                }
            }
            snapshots.deleteLocalIndexFiles();

            if (dataSource.getLocal().isEmbedded()) return;

            if (snapshots.getLastSnapshotCreationTimeIncludingIncompatible() < min)
            {
                log.error("No index files available in central database, all forecasting shells are down");
                log.info("Waiting for FSS to become alive");
                while (snapshots.getLastSnapshotCreationTimeIncludingIncompatible() < min)
                {
                    ThreadUtils.sleep(10 * 1000);
                }
            }

            if (snapshots.getCompatibleSnapshotCreationTime() < min)
            {
                log.warn("Waiting for FSS to become alive that runs the same build as this OC (%d)", App.getManifest().getBuildNumber());
                while (snapshots.getCompatibleSnapshotCreationTime() < min)
                {
                    ThreadUtils.sleep(10 * 1000);
                }
            }
            snapshots.unzipSnapshot();
        }
    }

    /**
     * Returns false for stand-alone client types and when config is not read from the database.
     * Otherwise it compares the active and latest revisions and asks for a restart when a changed
     * root config file exists in the region dir, or a changed module data set is one of the
     * auto-exported ones. A false result lets the caller refresh config in place.
     */
    private boolean isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate() throws Exception
    {
        if (clientType.isStandAlone())
            return false; // ignore in case using local client config files
        if (!dataStore.getConfig().isUsedFromDatabase())
            return false; // ignore when not used from database

        ConfigTablesStorage configStorage = (ConfigTablesStorage)dataStore.getConfigStorage();
        ConfigRevisionSetsTable revisionSetsTable = configStorage.getConfigRevisionSetsTable();
        String activeRevisionId = dataStore.getConfig().getActiveRevisionId();
        String latestRevisionId = dataStore.getConfig().getLatestRevisionId();
        Map<String, Long> activeRevisionMap = revisionSetsTable.getRevision(activeRevisionId);
        Map<String, Long> latestRevisionMap = revisionSetsTable.getRevision(latestRevisionId);

        String rootConfigFilesStorageName = configStorage.getRootConfigFilesStorage().getName();
        Set<String> changedRootConfigFileNames = ConfigRevisionSetsTable.getChangedConfigFileNames(rootConfigFilesStorageName, activeRevisionMap, latestRevisionMap);
        String moduleDataSetFilesStorageName = configStorage.getModuleDataSetFilesStorage().getName();
        Set<String> changedModuleDataSetFileNames = ConfigRevisionSetsTable.getChangedConfigFileNames(moduleDataSetFilesStorageName, activeRevisionMap, latestRevisionMap);
        if (CollectionUtils.isTrueForAny(changedRootConfigFileNames, name -> new File(FewsInstance.getRegionDir(), name).exists()))
            return true; // extra Root config files

        String[] autoExportedModuleDataSetNames = FewsInstance.getAutoExportedModuleDataSetNames();
        return CollectionUtils.isTrueForAny(changedModuleDataSetFileNames, name -> StringArrayUtils.contains(autoExportedModuleDataSetNames, name)); // extra auto exported module data set files
    }

}
