/*
 * Boots and runs a long-lived server process for one region directory. main2 sets up logging, temp
 * folders and database credentials. An unpatched process first pulls the root config and a base
 * build, then restarts itself by throwing RestartInterruption. Otherwise it initialises
 * FewsInstance, refreshes the data store and builds one instance. That instance opens a session,
 * starts the PI web service and background threads for session heartbeat, data store refresh and
 * nightly index compaction. The refresh thread sets restartRequired when relevant config changes;
 * main2 polls that flag, closes the instance and throws RestartInterruption, which main turns into
 * a relaunch. Static fields carry state between the boot steps, so updateRootConfig must run
 * before downloadBaseBuild.
 */
package nl.ixvodex.fews.system.fewsserver;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.Instant;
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
import nl.ixvodex.fews.gui.explorer.Application;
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
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.logging.FastLayout;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One instance is created per process, by main2, and kept in runningInstance so shutDown can reach
 * it. The constructor does all setup, so building an instance already opens a session and starts
 * threads.
 */
@Deprecated
public class FewsEnvironmentShell
{
    /**
     * Assigned in the static block, after LogUtils.initConsole, so the logger exists only once
     * console logging is configured.
     */
    private static final Logger log;

    /**
     * The default zone is read when an instance is created, which is after the static block set it
     * to GMT, so dates in the session description are formatted in GMT.
     */
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss z", TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Set by updateRootConfig to the revision just downloaded. getRestartProperties forwards it as
     * configRevision, which main2 and initialDataStoreRefresh read back from the system
     * properties.
     */
    private static String rootConfigRevisionId = null;
    /**
     * Volatile because refreshDataStoreThread writes it and the main thread reads it in its
     * one-second polling loop in main2.
     */
    private volatile boolean restartRequired;

    /**
     * Splits the runtime MXBean name at the @ sign to isolate the process id in getPID.
     */
    private static final Pattern COMPILE = Pattern.compile("@");

    private ClientType clientType = null;
    private ExtendedDataSource dataSource;
    private DataStore dataStore;
    private FewsSessionsTableOC fewsSessionsTable;

    /**
     * Runs before main, so every later default-zone calculation in this process uses GMT. This
     * includes isRunRequired's hour check and the instance dateFormat.
     */
    static
    {
        // Tells JNA not to extract its native library from the jar. The library must then be found
        // on the library path, which main2 checks through validateLibraryPath.
        System.setProperty("jna.nounpack", "true");
        TimeZone.setDefault(TimeZoneUtils.GMT);
        LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * Null until main2 creates the instance; while it is null, shutDown does nothing.
     */
    private static FewsEnvironmentShell runningInstance = null;
    private long lastRunTime = 0;
    /**
     * Uses 23 hours rather than 24 so a run still qualifies on the next day's hour-2 check despite
     * timing drift. Example: a run at 02:00:40 followed by a check at 02:00:10 the next day is
     * 23h59m30s later, which is at least 23h, so it runs; a 24h limit would skip that day.
     */
    private static final long INTERVAL = 23L * 3600L * 1000L; // Once a day

    private SystemActivityDescriptor systemActivityDescriptor;
    private int piServicePort;
    /**
     * Created with every instance but started only for OC clients in init, and stopped in close
     * under the same condition.
     */
    private final Thread updateSessionThread = new Thread(this::updateSessionRunnable, "_UpdateSession");

    /**
     * Heartbeat that marks the session row as alive once a minute. The first failure is logged and
     * ends the loop, so the session is not refreshed again for the rest of the process life.
     */
    private void updateSessionRunnable()
    {
        while (true)
        {
            ThreadUtils.sleep(60000);
            try
            {
                // systemActivityDescriptor is assigned in init before this thread is started, so
                // it is set when this line first runs.
                fewsSessionsTable.updateSession(systemActivityDescriptor.getId());
            }
            catch (Exception e)
            {
                log.error("Unable to update session in database", e);
                break;
            }
        }
    }

    /**
     * Started at the end of init with a priority one below normal, so compaction yields to request
     * handling.
     */
    private Thread compactIndexFilesThread = new Thread(this::compactIndexFilesRunnable, "_compact index files thread");

    /**
     * Wakes every minute. When more than 10 minutes have passed, it drops runs deleted elsewhere
     * from memory. When isRunRequired holds, it compacts index files. An Interruption from the
     * sleep ends the thread quietly.
     */
    private void compactIndexFilesRunnable()
    {
        long currentTime;
        // Start of the 10-minute window for deleted-run detection.
        currentTime = System.currentTimeMillis();
        try
        {
            while (true)
            {
                ThreadUtils.sleep(60 * 1000L);

                // Only checked when assertions are enabled; compaction is meant for a non-embedded
                // data store.
                assert !dataStore.getDataSource().isEmbedded();

                // detect and remove deleted runs in the local data store every 10 min.
                long x = (System.currentTimeMillis() - currentTime);
                // The test is strictly greater than 10 minutes, so detection happens at the first
                // wake-up after that span, not exactly on it.
                if (x > 10 * 60 * 1000L)
                {
                    try
                    {
                        // The timer is reset before the work, so a failed detection also waits a
                        // full 10 minutes before the next try.
                        currentTime = System.currentTimeMillis();
                        dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, false);
                        dataStore.getRuns().removeDeletedFromMemory();
                    }
                    catch (DataStoreException e)
                    {
                        log.error("Error remove deleted run from memory " + e.getMessage(), e);
                    }
                }

                if (isRunRequired())
                {
                    // lastRunTime is stamped before compaction starts, so even a failing
                    // compaction is not repeated within the same hour 2 window.
                    lastRunTime = System.currentTimeMillis();
                    compactCompactCacheFiles();
                }

            }
        }
        catch (Interruption e)
        {
            // just stop thread
        }
    }

    private static File regionHome;
    private static String[] rmiCommands = Clasz.strings.emptyArray();

    /**
     * Set only by updateRootConfig; downloadBaseBuild reads the patch manifest, patch file and JVM
     * options from it.
     */
    private static RootConfig rootConfig;

    /**
     * Entry point and restart driver. A RestartInterruption from main2 releases the running file
     * and launches a new instance with the bin dir, patch and VM options it carries. Any other
     * Interruption, ThreadDeath or Throwable releases the running file and exits with -1.
     */
    public static void main(final String[] args)
    {
        try
        {
            try { main2(); } catch (RestartInterruption r)
            {
                FewsInstance.disposeRunningFile();
                // The relaunched instance gets the region from the region.home system property and
                // the properties built by getRestartProperties.
                launchNewInstance(r.getBinDir(), r.getPatch(), new File(System.getProperty("region.home")),
                        getRestartProperties(), r.getVmOptions());
                // Outside release mode launchNewInstance ran main in a new thread of this JVM, so
                // the process must stay alive and does not exit.
                if (SystemUtils.isReleaseMode(Application.class)) SystemUtils.exit(0);
            }
        }
        catch (Interruption | ThreadDeath e)
        {
            FewsInstance.disposeRunningFile();
            SystemUtils.exit(-1);
        }
        catch (Throwable e)
        {
            FewsInstance.disposeRunningFile();
            log.error(e);
            SystemUtils.exit(-1);
        }
    }

    /**
     * Boot sequence whose order matters. The region dir must be valid before the single-instance
     * check and logging. Credentials are needed for the root config update. FewsInstance must be
     * initialised before the PID file and the data store refresh. It returns only by throwing: a
     * restart request, or an error when the shell is closed.
     */
    private static void main2() throws Exception
    {
        // Uses the loaded patch jar as manifest source when present, otherwise the jar in the
        // loaded bin dir. A failure here is only logged, so boot continues without a manifest.
        ExceptionUtils.logOnError(() -> App.setManifestJarFile((File) ObjectUtils.defaultIfNull( //
                SystemUtils.getPatchJar(), BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()))));

        // oldPID is put into the restart properties by getRestartProperties, so its presence means
        // this process was started by a restart.
        boolean restarted = System.getProperty("oldPID") != null;
        if (SystemUtils.isPatched()) log.info("Patch loaded");
        else if (restarted) log.info("Restarted");
        else log.info("Boot from " + BaseBuildUtils.getBootBinDir() + " " + App.getManifest());

        // Runs before ensureSingleInstance so a leftover earlier process does not block this one.
        FewsUtils.killOldFewsInstance();

        {
            // Adds a missing .xml extension case-insensitively: "clientConfig" becomes
            // "clientConfig.xml", while "Client.XML" and an unset property are left as they are.
            final String clientConfigName = SystemUtils.getProperty("client.config.name");
            if(clientConfigName != null && !TextUtils.endsWithIgnoreCase(clientConfigName, ".xml") )
            {
                System.setProperty("client.config.name", clientConfigName + ".xml");
            }

        }

        regionHome = FewsUtils.validateRegionDir();
        FewsInstance.ensureSingleInstance(regionHome, Clasz.strings.emptyArray());
        initLogging(restarted, regionHome);

        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHome, "jvm-error.txt"));
        FewsUtils.excludeLoggingForCertainThirdPartyClasses();
        BaseBuildUtils.validateLibraryPath();

        // The cache folder is created next to the session folder; the session folder becomes the
        // temp dir and working directory and is emptied at each start.
        FileUtils.ensureDirExists(new File(regionHome, "temp/cache"));
        File tempSessionDir = new File(regionHome, "temp/session");
        SystemUtils.initTempDir(tempSessionDir);
        SystemUtils.setCurrentDirectory(tempSessionDir);
        TempDirUtils.cleanTempDir(SystemUtils.getTempDir());

        // Points the nj22.cache property at a folder under the cleaned session temp dir.
        System.setProperty("nj22.cache", SystemUtils.getTempDir() + "/.unidata/cache");

        TrustStoreHandler.initOnlyTrustedHostNames();
        FastLayout.setApplicationInfo(FewsInstance::getInfo);

        // Resolved before the patched check because both the unpatched root config update and
        // FewsInstance.init need the credentials.
        UrlUserPassword databaseUrlUserPassword = getDatabaseUrlsUsersPassword(regionHome);
        // An unpatched process never reaches FewsInstance.init: downloadBaseBuild ends on every
        // path by throwing RestartInterruption or an Exception, so main relaunches with the chosen
        // build and patch.
        if (SystemUtils.isUnpatched())
        {
            updateRootConfig(regionHome, databaseUrlUserPassword, nl.ixvodex.util.function.Runnable.NONE, Consumer.NONE);
            downloadBaseBuild(databaseUrlUserPassword);
        }
        // The config revision may be null when the process was not started by a restart with a
        // known revision.
        FewsInstance.init(regionHome, true, false, Function.NONE, Clasz.strings.emptyArray(), databaseUrlUserPassword,
                System.getProperty("configRevision"));

        // Must follow FewsInstance.init because writePIDFile and deletePIDFile read
        // FewsInstance.getRegionDir.
        writePIDFile();

        initialDataStoreRefresh(FewsInstance.getDataStore());

        runningInstance = new FewsEnvironmentShell();
        runningInstance.run();

        while (!runningInstance.restartRequired) ThreadUtils.sleep(1000);

        log.info("Restarting FewsEnvironmentShell...");
        runningInstance.close();
        // The relaunch starts again from the boot bin dir with no patch and a 512 MB heap. main
        // catches this and calls launchNewInstance.
        throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), null, new String[] { "-Xmx512m" });
    }

    // Get database urls and users based on database url property or information in client config
    private static UrlUserPassword getDatabaseUrlsUsersPassword(File regionHome) throws Exception
    {
        // An explicit database.url property takes precedence over the client config. From the
        // client config only the first entry is used, and an empty list yields
        // UrlUserPassword.NONE, meaning no database.
        String databaseUrl = FewsSqlUtils.getDatabaseUrlProperty();
        if (databaseUrl != null) return SqlUtils.parse(databaseUrl).withLabel("database.url property");

        File clientConfigFile = FewsUtils.getClientConfigFile(regionHome);
        if (clientConfigFile == null) throw new Exception("No client config file found in " + regionHome);

        UrlUserPassword[] databaseUrlsUsersPassword = XmlUtils.parse(clientConfigFile, reader ->
                DataSourceCastorUtils.parseDatabaseUrlUserPasswords(reader, clientConfigFile.getPath()));
        return databaseUrlsUsersPassword.length == 0 ? UrlUserPassword.NONE : databaseUrlsUsersPassword[0];
    }

    /**
     * On a non-embedded source the index file snapshot is unzipped first. If the revision-specific
     * refresh fails, the snapshot is unzipped again and only the runs are refreshed, and the error
     * is swallowed. A plain refresh then runs in every case, followed by dropping runs deleted
     * elsewhere.
     */
    public static void initialDataStoreRefresh(final DataStore dataStore) throws Exception
    {
        ExtendedDataSource dataSource = dataStore.getDataSource();
        if (!dataSource.isEmbedded()) unzipIndexFiles(dataStore);
        try
        {
            dataStore.refresh(false, System.getProperty("configRevision"));
        }
        catch (final Exception e)
        {
            // Unzip the index files again and refresh the runs.
            if (!dataSource.isEmbedded())
            {
                unzipIndexFiles(dataStore);
                dataStore.getRuns().refresh(false);
            }
        }
        dataStore.refresh();
        dataStore.getRuns().getTaskRunDescriptors().detectDeleted(false, false, false);
        dataStore.getRuns().removeDeletedFromMemory();
    }

    /**
     * Without a readable client config, logging falls back to a rolling count of 1 and no debug
     * level. The atomic holders serve only as mutable targets for the parser's setter callbacks.
     */
    private static void initLogging(boolean restarted, File regionHome)
    {
        AtomicInteger rollingCount = new AtomicInteger(1);
        AtomicBoolean debug = new AtomicBoolean(false);
        try
        {
            RootConfigUtils.tryParseLogConfig(FewsUtils.getClientConfigFile(regionHome), rollingCount::set, debug::set);
        }
        catch (Exception e)
        {
            // No rolling barrel knowledge available
            log.debug(e);
        }
        // The debug level is set before LogUtils.init so debug output applies from the first file
        // log line.
        if (debug.get()) LogUtils.setRootLevel(Level.DEBUG);

        LogUtils.init(new File(regionHome, "log.txt"), rollingCount.get(), restarted, BaseBuildUtils.isDelftFewsConsoleExeUsed());
    }

    /**
     * Downloads the root config through a temporary data source that is closed on exit. If no
     * database is configured it returns at once. A connection failure is tolerated only when the
     * client config says that connection uses synchronization; otherwise it is rethrown. Once
     * connected, a download failure is only logged when the client config exists.
     */
    private static void updateRootConfig(File regionHome, UrlUserPassword databaseUrlUserPassword, nl.ixvodex.util.function.Runnable<Error> onChanged,
                                         Consumer<BaseBuild[], Error> onDownloaded) throws Exception
    {
        if (databaseUrlUserPassword == UrlUserPassword.NONE) return;

        File clientConfigFile = FewsUtils.getClientConfigFile(regionHome);
        if (clientConfigFile == null) throw new Exception("No client config file found in " + regionHome);

        log.info("Update root config");
        // Cleared first so a failed update does not forward an older revision id through the
        // restart properties.
        rootConfigRevisionId = null;
        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(), 1, false, false, //
                new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(),
                null, "no clientConfig", databaseUrlUserPassword, false))
        {
            try
            {
                dataSource.testConnection();
            }
            catch (final Exception e)
            {
                // Unlike the connection failure handling below, this check runs only if the client
                // config file exists, which getClientConfigFile already returned non-null.
                if (!clientConfigFile.exists()) throw e;
                boolean usingSynchronization = XmlUtils.parse(clientConfigFile, reader ->
                        DataSourceCastorUtils.isConnectionUsingSynchronization(reader, databaseUrlUserPassword.getLabel()));
                if (usingSynchronization)
                {
                    log.info("Can not connect to %s", databaseUrlUserPassword);
                    return;
                }
                throw e;
            }
            rootConfig = new RootConfig(dataSource, regionHome, clientConfigFile.getName(), ClientType.OC);
            try
            {

                rootConfig.run();
                rootConfig.updateRootConfig();

                // onChanged and onDownloaded are callbacks; main2 passes NONE for both, so from
                // there this method only updates the root config and revision id.
                if (rootConfig.isFileChanged()) onChanged.run();
                rootConfigRevisionId = rootConfig.getRevisionId();

                BaseBuildFileSetsTable buildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
                onDownloaded.accept(buildFileSetsTable.getAvailableBuilds());
            }
            catch (final Exception e)
            {
                if (!clientConfigFile.exists()) throw e;
                // Client config file exists but no root config can be updated.
                log.error("Failed to download root config\n" + e.getMessage(), e);
            }
        }
    }

    /**
     * Chooses the build to restart with and ends on every path by throwing. Without a database a
     * patch.jar in region home is required. With a database the best matching base build is taken
     * from the local repository when already present, otherwise downloaded first. Obsolete builds
     * are cleaned up and a RestartInterruption carries the build dir, patch file and JVM options.
     */
    private static void downloadBaseBuild(UrlUserPassword databaseUrlUserPassword) throws Exception
    {
        // Without database a patch.jar file must be present in region home
        if (databaseUrlUserPassword == UrlUserPassword.NONE)
        {
            File patchJar = RootConfigUtils.getSingleRootConfigFile(regionHome.listFiles(), "patch.jar");
            if (patchJar == null) throw new Exception("*patch.jar not found");
            String[] jvmOptions = RootConfigUtils.getJvmOptions(regionHome);
            throw new RestartInterruption(BaseBuildUtils.getBootBinDir(), patchJar, jvmOptions);
        }

        assert SystemUtils.isUnpatched();
        // Base builds are cached under the application data folder, so several regions on one
        // machine can reuse a download.
        File baseBuildsRepository = new File(BaseBuildUtils.getFewsOCAppData(), "localBaseBuildRepository");

        BaseBuild download;
        try (ExtendedDataSource dataSource = DataSourceCastorUtils.createDataSource(ClientType.OC.getName(), 1, false,
                false, new FewsTableModificationTimes(), new FewsRemoteDatabaseServerTime(), new FewsSqlPreprocessor(),
                null, "no clientConfig", databaseUrlUserPassword, false))
        {
            BaseBuildFileSetsTable buildFileSetsTable = new BaseBuildFileSetsTable(dataSource);
            // Only builds with the same build number as the patch manifest are accepted.
            boolean requireSameBuildNumber = true;

            download = BaseBuildUtils.getBestBuild(rootConfig.getPatchManifest(), baseBuildsRepository,
                    buildFileSetsTable.getAvailableBuilds(), requireSameBuildNumber);
            if (download == null) throw new Exception("No build found for patch " + rootConfig.getPatchManifest());
            // A non-null local dir means the chosen build is already in the local repository, so
            // no download is needed.
            if (download.getLocalDir() != null)
            {
                BaseBuildUtils.cleanupBaseBuildRepository(baseBuildsRepository, download.getLocalDir(), regionHome);

                throw new RestartInterruption(download.getLocalDir(), rootConfig.getPatchFile(), rootConfig.getJvmOptions());
            }

            String baseBuildName = download.getName();
            BaseBuildFile[] zipFiles = buildFileSetsTable.geBaseBuildFiles(download.getGlobalRowId());
            // Fetches the build's zip files only if the named build is not yet present, using the
            // boot bin dir as reference.
            File baseBuildDir = new LocalBaseBuildsRepository(baseBuildsRepository, BaseBuildUtils.getBootBinDir())
                    .downloadIfNeeded(zipFiles, baseBuildName, new BaseBuildFilesTable(dataSource));
            BaseBuildUtils.cleanupBaseBuildRepository(baseBuildsRepository, baseBuildDir, regionHome);
            throw new RestartInterruption(baseBuildDir, rootConfig.getPatchFile(), rootConfig.getJvmOptions());
        }
    }

    /**
     * Starts the next instance. In release mode it runs the platform executable as a child process
     * in the region's temp/session folder. Otherwise it runs main in a new thread group of this
     * JVM with unit-test system properties built from the same arguments. The log line says Reboot
     * when there is no patch, and Start or Restart with a patch.
     */
    public static void launchNewInstance(File baseBuildDir, File patchFile, File regionDir,
                                         LinkedHashMap<String, String> restartProperties, String... vmOptions) throws Exception
    {
        if (patchFile == null) log.info("Reboot from " + baseBuildDir + " " + BaseBuildUtils.getBaseBuildManifest(baseBuildDir));
        else
        {
            // The presence of a deleteRegionHomeOnExit restart property marks a first start rather
            // than a restart.
            String status = restartProperties.get("deleteRegionHomeOnExit") == null ? "Restart" : "Start";
            log.info(status + " with patch " + SystemUtils.getManifest(patchFile) + " and base build " + baseBuildDir + " " + BaseBuildUtils.getBaseBuildManifest(baseBuildDir));
        }

        File executable = BaseBuildUtils.getFewsExecutable(baseBuildDir, true, patchFile != null);
        String[] args = BaseBuildUtils.getArguments(baseBuildDir, executable, regionDir, patchFile, null, null,
                FewsEnvironmentShell.class, vmOptions, null, restartProperties);

        String[] envp = getEnvp(baseBuildDir);
        LogUtils.initConsole();

        if (SystemUtils.isReleaseMode(Application.class))
        {
            // Log4j is shut down before the child starts so pending log output is written and the
            // log file is released for the new process.
            LogManager.shutdown();
            Process process = SystemUtils.exec(executable, args, envp, FileUtils.ensureDirExists(new File(regionDir, "temp/session")), LogUtils.getRootLevel() == Level.DEBUG);
            // On Linux the parent exits right after spawning. Elsewhere it waits for the child to
            // end before main exits with 0.
            if (SystemUtils.IS_LINUX) System.exit(0);
            process.waitFor();
        }
        else
        {
            ThreadGroup group = new ThreadGroup("patch " + patchFile);
            SystemUtils.setUnitTestSystemProperties(group, args);
            Thread thread = new Thread(group, () -> FewsEnvironmentShell.main(Clasz.strings.emptyArray()), "main_restarted");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so the restarted instance runs at
            // reduced priority in test mode.
            thread.setPriority(3);
            thread.start();
        }
    }

    /**
     * Only on Linux, and only when LD_LIBRARY_PATH is set and does not already start with the
     * build's native library dir, it returns one entry that prepends that dir. Example: native dir
     * /b/lib and LD_LIBRARY_PATH=/usr/lib give LD_LIBRARY_PATH=/b/lib:/usr/lib. Every other case
     * yields an empty array.
     */
    private static String[] getEnvp(File baseBuildDir)
    {
        if (!SystemUtils.IS_LINUX) return Clasz.strings.emptyArray();
        String libraryPath = SystemUtils.getenv("LD_LIBRARY_PATH");
        if (libraryPath == null) return Clasz.strings.emptyArray();
        if (libraryPath.startsWith(BaseBuildUtils.getNativeLibraryDir(baseBuildDir).getPath())) return Clasz.strings.emptyArray();
        return new String[] { "LD_LIBRARY_PATH=" +
                BaseBuildUtils.getNativeLibraryDir(baseBuildDir) + ":" + libraryPath };
    }

    /**
     * Insertion order is kept by LinkedHashMap. oldPID combines pid and process start millis, for
     * example pid 4321 started at 1234 ms gives "4321_1234"; start millis fall back to 0 when
     * unknown. log.debug, autoRollingBarrel, client.config.name and the database URL are copied
     * only when set.
     */
    private static LinkedHashMap<String, String> getRestartProperties()
    {
        LinkedHashMap<String, String> restartProperties = new LinkedHashMap<>();
        ProcessHandle processHandle = ProcessHandle.current();
        CollectionUtils.extend(restartProperties, "oldPID", processHandle.pid() +
                "_" + processHandle.info().startInstant().orElse(Instant.EPOCH).toEpochMilli());
        BaseBuildUtils.copyPropertyIfExists("log.debug", restartProperties);
        BaseBuildUtils.copyPropertyIfExists("autoRollingBarrel", restartProperties);
        if (rootConfigRevisionId != null) CollectionUtils.extend(restartProperties, "configRevision", rootConfigRevisionId);
        CollectionUtils.extend(restartProperties, "start.time", Long.toString(getApplicationStartTime()));
        BaseBuildUtils.copyPropertyIfExists("client.config.name", restartProperties);
        BaseBuildUtils.copyDatabaseUrlProperty(restartProperties);
        return restartProperties;
    }

    /**
     * Removes every file ending in pid from the region dir before writing a new one named after
     * the process id and containing it, for example 12345.pid. Failures to find the id or write
     * the file are logged as warnings and do not stop boot.
     */
    private static void writePIDFile()
    {
        deletePIDFile();
        String pid = null;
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
        File file = new File(regionDir, pid + ".pid");
        log.info("Writing process id file " + file.getAbsolutePath());
        try (final FileWriter fileWriter = new FileWriter(file))
        {
            fileWriter.write(pid);
            fileWriter.close();

        }
        catch (IOException e)
        {
            log.warn("Failed to write PID file for FewsEnvironmentShell: " + e.getMessage());
        }
    }

    /**
     * The runtime MXBean name usually has the form pid@host, so "12345@host" yields "12345", and a
     * name without @ is returned whole. Because split drops trailing empty strings, the exception
     * is reached only when the name consists solely of @ characters.
     */
    private static String getPID() throws IOException
    {
        final String RUNTIME = ManagementFactory.getRuntimeMXBean().getName();
        if (log.isDebugEnabled())
        {
            log.debug("ManagementFactory.getRuntimeMXBean().getName() returned as PID" + RUNTIME);
        }
        final String[] STRINGS = COMPILE.split(RUNTIME);
        if (STRINGS.length > 0)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Found PID = " + STRINGS[0]);
            }
            return STRINGS[0];
        }
        else
        {
            throw new IOException("No PID found in Name string " + RUNTIME);
        }
    }

    public FewsEnvironmentShell() throws FewsEnvironmentShellException
    {
        init();
    }

    /**
     * The config listener is registered under this instance as key so stopPiService can remove it
     * with removeListeners(this).
     */
    private void startPiService() throws FewsEnvironmentShellException
    {
        try
        {
            FewsPiServiceRunner.run(dataStore, systemActivityDescriptor,
                    FewsInstance.getRegionDir().getName(), piServicePort);
            dataStore.getConfig().addChangeListener(this, config -> FewsPiServiceRunner.fireConfigChanged());
        }
        catch (Exception e)
        {
            throw new FewsEnvironmentShellException("Error starting FewsPiService: " + e.getMessage());
        }
    }

    /**
     * Listeners are removed even when the service never started. The session row is closed before
     * the service stops, and a failure to close it is ignored so the service still stops.
     */
    private void stopPiService()
    {
        dataStore.removeListeners(this);

        if (!FewsPiServiceRunner.isStarted()) return;
        try
        {
            fewsSessionsTable.closeSession(systemActivityDescriptor.getId());
        }
        catch (Exception e)
        {
            // ignore
        }

        FewsPiServiceRunner.stop();
    }

    /**
     * The port comes from the PiServicePort global property, default 2001; a non-numeric value
     * throws NumberFormatException. OC clients get a session row that expires one maximum-length
     * year after the database server time, plus a heartbeat thread; other clients get an SA
     * session. Compaction and the shutdown hook start only after the session exists.
     */
    private void init() throws FewsEnvironmentShellException
    {
        if (log.isDebugEnabled()) log.debug("Starting initialization");
        piServicePort = Integer.parseInt(GlobalProperties.get("PiServicePort", "2001"));

        clientType = FewsInstance.getClientType();
        dataSource = FewsInstance.getDataSource();
        dataStore = FewsInstance.getDataStore();
        fewsSessionsTable = new FewsSessionsTableOC(dataSource);

        if (log.isDebugEnabled()) log.debug("Initializing session");
        try
        {
            if (clientType == ClientType.OC)
            {
                // Server time rather than local time keeps the end time consistent with the
                // database clock.
                long endTime = dataSource.getCurrentServerTime() + TimeUnit.YEAR.getMaximumMillis();
                systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addOCSession(endTime);
                String controller = AboutUtils.getVersionInfo(dataStore) + "\n" + AboutUtils.getSystemInfo(dataStore, 0L, dateFormat, dataSource.getCurrentServerTime());
                fewsSessionsTable.insertIntoFewsSessions(systemActivityDescriptor.getId(), "FewsEnvironmentShell - " + controller, 3, "Embedded Webservice", endTime);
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

        if (log.isDebugEnabled()) log.debug("Initializing language");
        log.info("Initialization finished");

        log.info("ForecastingShell.Info: " + FewsInstance.getInfo());

        compactIndexFilesThread.setPriority(Thread.NORM_PRIORITY - 1);
        compactIndexFilesThread.start();
        installShutdownHook();
    }

    private void installShutdownHook()
    {
        FewsInstance.setShutdownListener(instance -> close());
    }

    /**
     * Entry used to stop the running instance from outside; does nothing before main2 has created
     * it.
     */
    public static void shutDown(final String[] args)
    {
        if (runningInstance != null)
        {
            runningInstance.close();
        }
    }

    /**
     * Stops the PI service and closes the session first, then each background thread with a
     * 10-second limit. The refresh and heartbeat threads are stopped under the same conditions
     * that started them. The PID file is deleted before the compaction thread is stopped.
     */
    public void close()
    {
        log.info("Shutting down FewsEnvironment shell");
        stopPiService();
        if (!dataSource.isEmbedded()) ThreadUtils.stop(10 * 1000L, new Thread[] { refreshDataStoreThread });
        if (clientType == ClientType.OC) ThreadUtils.stop(10 * 1000L, new Thread[] { updateSessionThread });
        deletePIDFile();
        ThreadUtils.stop(10 * 1000L, new Thread[] { compactIndexFilesThread });
    }

    /**
     * The filter matches any file name ending in pid, with or without a dot before it.
     */
    private static void deletePIDFile()
    {
        File regionDir = FewsInstance.getRegionDir();
        final String[] files = regionDir.list(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith("pid");
            }
        });
        for (String file : files)
        {
            try
            {
                FileUtils.deleteIfExists(new File(regionDir, file));
            }
            catch (IOException e)
            {
                log.warn(String.format("Failed to delete old PID file %s: %s", file, e.getMessage()));
            }
        }
    }

    /**
     * The data store is refreshed before the background refresh thread and the PI service start,
     * so the service begins with current data; a refresh failure aborts startup before either is
     * started.
     */
    public void run() throws FewsEnvironmentShellException
    {
        try
        {
            dataStore.refresh();
        }
        catch (final Exception e)
        {
            throw new FewsEnvironmentShellException(e.getMessage(), e);
        }
        if (!dataSource.isEmbedded()) refreshDataStoreThread.start();
        startPiService();
    }

    /**
     * The overrulingApplicationStartTime property, in epoch milliseconds, takes precedence over
     * the JVM start time; a non-numeric value throws NumberFormatException.
     */
    static long getApplicationStartTime()
    {
        String overrulingStartTime = System.getProperty("overrulingApplicationStartTime");
        if (overrulingStartTime != null) return Long.parseLong(overrulingStartTime);
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }


    private Thread refreshDataStoreThread = new Thread(this::refreshDataStoreRunnable, "_Refresh data store");

    /**
     * Runs every 5 seconds. count is 0 on the first cycle and is reset to 0 and then incremented
     * after each config check, so the config check runs once every 12 cycles, about once a minute;
     * the other 11 cycles refresh only the runs. Any refresh exception is logged and ends the
     * thread for good.
     */
    private void refreshDataStoreRunnable()
    {
        assert !dataStore.getDataSource().isEmbedded();

        int count = 0;
        while (true)
        {
            // An Interruption during the sleep is the normal way this thread ends.
            try { ThreadUtils.sleep(5000); }
            catch (Interruption e) { return; }

            assert !dataSource.isRepairCompactAndDefragRunning();

            try
            {
                // Every 12th cycle check for changes in the root config or auto exported module data sets
                // and refresh the config, otherwise refresh the runs
                if ((count % 12) == 0)
                {
                    count = 0;
                    // Setting restartRequired does not stop this loop; main2 sees the flag within
                    // a second and closes the shell.
                    if (isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate()) restartRequired = true;
                    else dataStore.getConfig().refresh();
                }
                else dataStore.getRuns().refresh(false);
            }
            catch (final Exception e)
            {
                log.error("Datastore refresh stopped, restart JDBC service\n" + e.getMessage(), e);
                break;
            }
            count++;
        }
    }

    /**
     * Makes local index files available before the first refresh. It first waits while a full
     * rebuild is requested and keeps an already valid unzipped snapshot. A compatible snapshot
     * newer than the limit is unzipped. Failing that, local files are deleted, and on a
     * non-embedded local store it waits for fresh snapshots and unzips one.
     */
    private static void unzipIndexFiles(DataStore dataStore) throws Exception
    {
        IndexFilesSnapshots indexFilesSnapshots = dataStore.getRuns().getIndexFilesSnapshots();

        for (int count = 0; indexFilesSnapshots.isFullRebuildRequested(); count++)
        {
            if (count == 0) log.info("Wait for any FSS to rebuild index files after request in AI");
            ThreadUtils.sleep(1000);
        }

        if (indexFilesSnapshots.validateUnzippedSnapshot()) return;
        ExtendedDataSource dataSource = dataStore.getDataSource();
        // For an embedded local store any snapshot after DateUtils.YEAR2000 counts as valid.
        // Otherwise a snapshot must be under 2 days old: 2 * 24 * 3600 * 1000 = 172,800,000 ms
        // before now.
        long validSnapshotCreationTimeLimit = dataSource.getLocal().isEmbedded() ? DateUtils.YEAR2000 : System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() > validSnapshotCreationTimeLimit) try
        {
            indexFilesSnapshots.unzipSnapshot();
            return;
        }
        catch (final Exception e)
        {
            // An unzip failure is fatal only for a non-embedded local store; with an embedded one
            // it is logged at debug level and the method falls through to deleting local index
            // files.
            if (!dataSource.getLocal().isEmbedded()) throw e;
            log.debug(e.getMessage(), e);
        }
        // no usable snapshot unzipped, remove files and wait for a snapshot

        indexFilesSnapshots.deleteLocalIndexFiles();
        if (dataSource.getLocal().isEmbedded()) return;

        // First waits, polling every 10 seconds, for any recent snapshot, then for one compatible
        // with this build, so it can block indefinitely while no shell produces snapshots.
        if (indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible() < validSnapshotCreationTimeLimit)
        {
            log.error("No index files available in central database, all forecasting shells are down");
            log.info("Waiting for FSS to become alive");
            while (indexFilesSnapshots.getLastSnapshotCreationTimeIncludingIncompatible() < validSnapshotCreationTimeLimit)
                ThreadUtils.sleep(10 * 1000);
        }
        if (indexFilesSnapshots.getCompatibleSnapshotCreationTime() < validSnapshotCreationTimeLimit)
        {
            log.warn("Waiting for FSS to become alive that runs the same build as this OC (%d)", App.getManifest().getBuildNumber());
            while (indexFilesSnapshots.getCompatibleSnapshotCreationTime() < validSnapshotCreationTimeLimit)
                ThreadUtils.sleep(10 * 1000);
        }
        indexFilesSnapshots.unzipSnapshot();
    }

    /**
     * Decides whether the process must restart. SA clients and configs not read from the database
     * never trigger it. Otherwise the active and latest revisions are compared. A changed root
     * config file counts only if a file of that name exists in the region dir, and a changed
     * module data set counts only if it is auto-exported.
     */
    private boolean isRootConfigOutOfDateOrAutoExportedModuleDataSetsConfigOutOfDate() throws Exception
    {
        if (clientType == ClientType.SA) return false;

        if (!dataStore.getConfig().isUsedFromDatabase()) return false;

        ConfigTablesStorage configStorage = (ConfigTablesStorage) dataStore.getConfigStorage();
        ConfigRevisionSetsTable configRevisionSetsTable = configStorage.getConfigRevisionSetsTable();

        String oldRevisionId = dataStore.getConfig().getActiveRevisionId();
        String newRevisionId = dataStore.getConfig().getLatestRevisionId();

        Map oldRevision = configRevisionSetsTable.getRevision(oldRevisionId);
        Map newRevision = configRevisionSetsTable.getRevision(newRevisionId);

        Set<String> rootConfigChanges = ConfigRevisionSetsTable.getChangedConfigFileNames(
                configStorage.getRootConfigFilesStorage().getName(), oldRevision, newRevision);
        Set<String> moduleDataSetChanges = ConfigRevisionSetsTable.getChangedConfigFileNames(
                configStorage.getModuleDataSetFilesStorage().getName(), oldRevision, newRevision);

        // check on changed files in root config dir
        if (CollectionUtils.isTrueForAny(rootConfigChanges, name -> new File(FewsInstance.getRegionDir(), name).exists())) return true;

        // Check if one of he changed module datasets in set of auto exported module datasets
        String[] autoExportedModuleDataSetNames = FewsInstance.getAutoExportedModuleDataSetNames();
        return CollectionUtils.isTrueForAny(moduleDataSetChanges, name -> StringArrayUtils.contains(autoExportedModuleDataSetNames, name));
    }

    /**
     * Both conditions must hold: the GMT hour, GMT being the default zone set in the static block,
     * is 2, and at least 23 hours have passed since the last run. With lastRunTime 0 the first
     * check in hour 2 qualifies.
     */
    private boolean isRunRequired()
    {
        return new GregorianCalendar().get(GregorianCalendar.HOUR_OF_DAY) == 2 && (System.currentTimeMillis() - lastRunTime) >= INTERVAL;
    }

    /**
     * Runs are flushed before compaction so in-memory changes are included. When compaction
     * reports failure, a full runs refresh with repair is done instead. Errors are logged and
     * never stop the calling thread, and the finish message is logged in every case.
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
        catch (final Exception e)
        {
            log.error("LocalDataStore.Error: error while compacting index files:" + e.getMessage(), e);
        }
        log.info("LocalDataStore.Info: Compacting index files finished");
    }
}
