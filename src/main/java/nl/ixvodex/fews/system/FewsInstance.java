/*
 * Sets up and holds the process-wide state for one region: its directory and name, the local
 * database, the data store, the id manager, the Spring context and per-thread run information, all
 * in static fields. init resolves the region path, may create the region from a template, applies
 * a patch jar, enforces a single running instance and registers the shutdown hook. It then reads
 * global properties, the shape cache, schema URLs, the local data store directory, the temp
 * directory and user settings, in that order. createDataSource picks a database engine, runs the
 * schema script and stamps a start time in LastDatabaseConnection. The shutdown hook stamps the
 * end time, so the next start can tell whether the previous session ended cleanly.
 */
package nl.ixvodex.fews.system;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.pi.PiSchemaLocations;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.jdbc.derby.DerbyExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.LogEntriesTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsSchemaLocations;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.geodatum.FewsGeoDatums;
import nl.ixvodex.libx.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.libx.openmap.CachedShapesResourceFactory;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.fews.master.common.util.io.LockFile;
import nl.ixvodex.util.Patch;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.SqlScript;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.exolab.castor.util.LocalConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Holder for the FEWS instance
 */
public class FewsInstance
{
    private static final Logger log = Logger.getLogger(FewsInstance.class);

    /**
     * Key of a global property holding the path of a Spring XML context file;
     * isSynchronization2Environment only checks whether the key is set.
     */
    private static final String SPRING_CONTEXT_FILE = "SPRING_CONTEXT_FILE";
    private static final String USER_SETTINGS_FILE_NAME = "user_settings.ini";

    /**
     * The last path element of the region dir, set by init; getRegionId and the pooled data store
     * directory are derived from it.
     */
    private static String name = null;
    private static File regionDir = null;
    private static File localDataStoreDir = null;
    /**
     * Created lazily by createDatabaseConnection or injected through setLocalDatabase;
     * switchToWaterCoachDataStore closes it and resets it to null.
     */
    private static ExtendedDataSource dataSource = null;
    private static ApplicationContext springContext = null;
    private static LocalIntIdManager localIntIdManager = null;
    private static DataStore dataStore = null;
    /**
     * Becomes true only after every non-GUI init step has succeeded; it stays false when init
     * returns early because a patch restart is required.
     */
    private static boolean initialized = false;
    private static Level currentLogLevel = null;

    private static FewsEnvironment environment = null;

    private static ExplorerPluginLauncher explorerPluginLauncher = null;

    /**
     * Fallback id that ThreadInfo.getRunningTaskRunId returns while its thread has no running task
     * run; it may itself be null.
     */
    private static String rootTaskRunId = null;
    private static final ThreadLocal<ThreadInfo> threadInfo = new ThreadLocal<ThreadInfo>();

    private static CachedShapesResourceFactory cachedShapesResourceFactory = null;

    /**
     * Lock on the pooled local data store slot; it is only set when localDataStorePoolDir is
     * configured and is released by the shutdown hook.
     */
    private static LockFile dataStoreLockFile = null;

    private static Displays displays;

    /**
     * Each resource is released in its own try block, so one failure does not skip the later
     * steps. The data store is closed without its connection because the data source is closed
     * separately further down. The end time is written before dataSource.close because the update
     * needs an open data source. The lock file is released only after the database is closed. The
     * hook is only registered by init, after the patch check.
     */
    private static final Thread shutdownThread =
        new Thread(new Runnable()
        {
            public void run()
            {
                TempDirFactory.shutdown();
                if (dataStore != null && dataStore.isOpen())
                    try
                    {
                        dataStore.closeWithoutClosingDatabaseConnection();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                if (localIntIdManager != null)
                    try
                    {
                        localIntIdManager.close();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                try
                {
                    LogEntriesTableLogAppender.dispose();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    updateLastDatabaseConnectionEndTime();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }

                if (dataSource != null)
                    try
                    {
                        dataSource.close();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                if (dataStoreLockFile != null)
                    try
                    {
                        dataStoreLockFile.dispose();
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }

                UserSettings.save();
            }
        }, "Shutdown Hook");

    /**
     * All members are static, so the class is never instantiated.
     */
    private FewsInstance()
    {}

    public static void setLauncher(final ExplorerPluginLauncher launcher)
    {
        explorerPluginLauncher = launcher;
    }
    public static ExplorerPluginLauncher getLauncher()
    {
        return explorerPluginLauncher;
    }

    public static void setEnvironment(final FewsEnvironment fewsEnvironment)
    {
        environment = fewsEnvironment;
    }
    public static FewsEnvironment getEnvironment()
    {
        return environment;
    }
    
    
    public static void setDockingDisplays(final Displays displays)
    {
        FewsInstance.displays = displays;
    }
    public static Displays getDockingDisplays()
    {
        return displays;
    }

    /**
     * Per-thread record of the running task run, module instance id and module id; the module id
     * starts as "default" and the other two fields start as null.
     */
    public static class ThreadInfo extends nl.ixvodex.fews.system.ThreadInfo
    {
        private TaskRunDescriptor runningTaskRunDescriptor = null;
        private String runningModuleInstanceId = null;
        private String runningModuleId = "default";

        @Override
        public TaskRunDescriptor getRunningTaskRunDescriptor()
        {
            return runningTaskRunDescriptor;
        }

        @Override
        public void setRunningTaskRunDescriptor(final TaskRunDescriptor runningTaskRunDescriptor)
        {
            this.runningTaskRunDescriptor = runningTaskRunDescriptor;
            // the base class counts logging time against the running task run; it takes NONE for none
            super.setRunningTaskRunDescriptor(runningTaskRunDescriptor == null ? TaskRunDescriptor.NONE : runningTaskRunDescriptor);
        }

        /**
         * Reads the field once into a local. A thread without a task run reports the process-wide
         * rootTaskRunId; otherwise it reports the id of the task run's system activity.
         */
        public String getRunningTaskRunId()
        {
            final TaskRunDescriptor descriptor = runningTaskRunDescriptor;
            if (descriptor == null)
                return rootTaskRunId;
            return descriptor.getSystemActivityDescriptor().getId();
        }

        public String getRunningModuleInstanceId()
        {
            return runningModuleInstanceId;
        }

        public void setRunningModuleInstanceId(final String runningModuleInstanceId)
        {
            this.runningModuleInstanceId = runningModuleInstanceId;
        }

        public String getRunningModuleId()
        {
            return runningModuleId;
        }

        public void setRunningModuleId(final String defaulfEventCodeId)
        {
            runningModuleId = defaulfEventCodeId;
        }
    }

    /**
     * Headless start with the default bin dir. A FewsException is wrapped in a RuntimeException,
     * while an IOException passes through unchanged.
     */
    public static void init(final File regionDir) throws IOException
    {
        try
        {
            init(regionDir.getPath(), null, true);
        }
        catch (final FewsException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void init(String regionNameOrPath, final String binPath, final boolean headless) throws FewsException, IOException
    {
        // check java version
        final String requiredJavaVersion = "1.6.0_01";
        // The version check is a plain String comparison; for example "1.6.0_20" compares greater
        // than "1.6.0_01" and passes.
        if (SystemUtils.JAVA_VERSION.compareTo(requiredJavaVersion) < 0)
            throw new FewsException("jre " + SystemUtils.JAVA_VERSION + " is not supported, at least " + requiredJavaVersion + " is required");

        // A null or blank binPath lets App derive its directories from the Application class; a
        // given bin dir must already exist.
        if (binPath == null || binPath.trim().length() == 0)
            App.init(Application.class);
        else
        {
            final File binDir = new File(binPath);
            if (!binDir.exists())
                throw new FewsException("Specified bin dir not found " + binDir);
            App.init(binDir);
        }
        try
        {
            // This is only a warning printed to stdout; an IOException while canonicalising either
            // path is ignored.
            if (!new File(".").getAbsoluteFile().getCanonicalPath().equals(App.getBinDir().getCanonicalPath()))
                System.out.println("ERROR: The working dir should be the bin dir, some (dependencies from) dll-s will not be found");
        }
        catch (IOException e)
        {
            // ignore
        }

        // parse region home
        regionNameOrPath = TextUtils.replaceAll(regionNameOrPath, "$USER_HOME$", System.getProperty("user.home"));
        // Resolves each %NAME% tag to an environment variable; a variable that is not set becomes
        // a ParseException, reported as a FewsException below. For example, "%DATA%/rhine" with
        // DATA=/srv becomes "/srv/rhine".
        Translator envTranslator = new Translator()
        {
            public String translate(final String text) throws ParseException
            {
                final String res = System.getenv(text);
                if (res == null)
                    throw new ParseException("Can not find environment variable " + text, 0);
                return res;
            }
        };
        try
        {
            regionNameOrPath = TextUtils.replaceTags(regionNameOrPath, '%', '%', envTranslator);
        }
        catch (final ParseException e)
        {
            throw new FewsException("Can not parse " + regionNameOrPath + ' ' + ExceptionUtils.getMessage(e), e);
        }

        // A value without any slash or backslash is a bare region name under App.getDir(). For
        // example, "rhine" becomes <appDir>/rhine, while "d:/x/rhine" is taken as a path; in both
        // cases name is "rhine".
        final boolean onlyName = regionNameOrPath.indexOf('\\') == -1 && regionNameOrPath.indexOf('/') == -1;
        regionDir = onlyName ? new File(App.getDir(), regionNameOrPath) : new File(regionNameOrPath).getAbsoluteFile();
        name = regionDir.getName();

        // if no dir found then check if the template is name
        if (!onlyName && !regionDir.exists())
            createRegionDir();

        // This also rejects a region path that exists but is a plain file.
        if (!regionDir.exists() || !regionDir.isDirectory())
            throw new FewsException("Region dir not found " + regionDir);

        final File mainJarFile = new File(App.getBinDir(), "Delft_FEWS.jar");

        // The patch is the single *.jar in the region dir, used through its "copy of" duplicate;
        // more than one jar throws a FewsException.
        final File patchJarFile = getCopyOfRootConfigFile(".jar");
        // Release mode holds only when this class was loaded from a jar file; otherwise no patch
        // is applied.
        final boolean releaseMode = SystemUtils.getJarFile(FewsInstance.class) != null;
        // A process started with its patch first on the class path (a patched forecasting shell) has it loaded already.
        if (releaseMode && patchJarFile != null && SystemUtils.isUnpatched())
            Patch.init(patchJarFile, mainJarFile);

        // The "running" file guards against a second instance on the same region, but only when no
        // patch is loaded.
        if (!Patch.isLoaded())
        {
            // single instance check just after patching
            final File runningFile = new File(regionDir, "running");
            try
            {
                App.ensureSingleInstance(runningFile);
            }
            catch (final IOException e)
            {
                throw new FewsException(regionDir + " is in use by other FEWS instance\n" + e.getMessage());
            }
        }

        // The process must restart with the patch, so init returns before the shutdown hook and
        // the remaining setup; initialized stays false.
        if (Patch.isRestartRequired())
            return;

        // add after patch
        Runtime.getRuntime().addShutdownHook(shutdownThread);

        // App reads its manifest from the patch jar when one is loaded, otherwise from the main
        // jar in the bin dir.
        if (Patch.isLoaded())
            App.setManifestJarFile(patchJarFile);
        else
            App.setManifestJarFile(mainJarFile);

        // These Castor settings are process-wide: an empty parser class, indented output and the
        // mixed XML naming style.
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.parser", "");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.indent", "true");
        LocalConfiguration.getInstance().getProperties().setProperty("org.exolab.castor.xml.naming", "mixed");

        // Global properties come first because the steps that follow read GlobalProperties.
        // initLocalDataStoreDir also uses name, which is set above.
        initGlobalProperties();
        initCachedShapesResourceFactory();
        initSchemaLocations();
        initLocalDataStoreDir();

        // set temp dir
        final File tempDir = GlobalProperties.getFile("tempDir");
        // The temp dir is made writable for all users. Only a missing dir after mkdirs is treated
        // as an error.
        if (tempDir != null)
        {
            TempDirFactory.setRootTempDir(tempDir);
            tempDir.mkdirs();
            tempDir.setWritable(true, false);
            if (!tempDir.exists())
                throw new FewsException("Can not create temp dir " + tempDir);
        }
        // Both engine home properties are set here, before any data source is created. Firebird
        // embeds in the local data store dir, and Derby in the region dir.
        System.setProperty("firebird.embed.home", localDataStoreDir.getPath());
        System.setProperty("derby.system.home", regionDir.getAbsolutePath());
        FewsGeoDatums.register();
        // Location.NONE and Attributes.NONE (through ModuleInstanceDescriptor.NONE, which the log appender's ThreadInfo
        // reads) construct each other: initialised here, before the logging threads start, so that no other thread can
        // begin with Attributes while the region configuration is in Location (a class initialisation deadlock)
        ModuleInstanceDescriptor.NONE.getClass();
        initUserSettings();

        initialized = true;

        // Headless callers stop here, before the Swing look and feel is touched.
        if (headless)
            return;

        if (Patch.isLoaded() && !Patch.isLoadedOnEventDispatchThread())
            throw new RuntimeException("PROGRAM ERROR. Do not do anything with AWT/Swing/Events before restarting with patch");

        SystemUtils.initLookAndFeelManager();
    }

    /**
     * The defaults supply REGION_HOME, FEWSDIR, APP_HOME, BIN_DIR and USER_HOME to the properties
     * file. A FewsException from locating the file propagates as is, while any failure inside the
     * try is wrapped.
     */
    private static void initGlobalProperties() throws FewsException
    {
        final File configFile = getGlobalPropertiesFile();
        try
        {
            final Map<String, String> defaults = new HashMap<String, String>();
            defaults.put("REGION_HOME", regionDir.getAbsolutePath());
            defaults.put("FEWSDIR", regionDir.getAbsolutePath());
            defaults.put("APP_HOME", App.getDir().getAbsolutePath());
            defaults.put("BIN_DIR", App.getBinDir().getAbsolutePath());
            defaults.put("USER_HOME", System.getProperty("user.home"));
            GlobalProperties.init(configFile, defaults);

            // An existing log.file.path system property wins; otherwise the log goes to log.txt in
            // the region dir.
            if (System.getProperty("log.file.path") == null)
                System.setProperty("log.file.path", regionDir.getPath() + File.separator + "log.txt");
        }
        catch (final Exception e)
        {
            throw new FewsException("Could not initialize global variables.", e);
        }
    }

    /**
     * The user settings file lives in the region dir and is written back by UserSettings.save in
     * the shutdown hook.
     */
    private static void initUserSettings() throws FewsException
    {
        final File userSettingsFile = new File(regionDir, USER_SETTINGS_FILE_NAME);
        try
        {
            UserSettings.init(userSettingsFile);
        }
        catch (final Exception e)
        {
            throw new FewsException("Could not initialize user settings.", e);
        }
    }

    /**
     * The factory is only created when mapLayersCacheDir is configured, so
     * getCachedShapesResourceFactory otherwise returns null.
     */
    private static void initCachedShapesResourceFactory() throws FewsException
    {
        final File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
        if (cacheDir == null)
            return;
        cachedShapesResourceFactory = new CachedShapesResourceFactory(cacheDir);
    }

    /**
     * Schema URLs are only overridden when configured. The lenient PI time series parsing defaults
     * to false.
     */
    private static void initSchemaLocations()
    {
        final String fewsSchemaLocation = GlobalProperties.get("SCHEMALOCATION");
        if (fewsSchemaLocation != null)
            FewsSchemaLocations.setUrl(fewsSchemaLocation);

        final String piSchemaLocation = GlobalProperties.get("PI_SCHEMALOCATION");
        if (piSchemaLocation != null)
            PiSchemaLocations.setUrl(piSchemaLocation);
        PiTimeSeriesParser.setLenient(GlobalProperties.getBoolean("UseLenientPiTimeSeriesParser", false));
    }

    public static ExtendedDataSource getLocalDatabase()
    {
        return dataSource;
    }

    /**
     * The first call creates and caches the data source, including the schema script and the
     * start-time stamp. Later calls only open a new connection from it.
     */
    public static ExtendedConnection createDatabaseConnection() throws SQLException, IOException
    {
        if (dataSource == null) dataSource = createDataSource();
        return dataSource.getConnection();
    }

    /**
     * Also points the log appender at a LogEntriesTable over this source. A SQLException there is
     * only printed, and the data source stays set.
     */
    public static void setLocalDatabase(final ExtendedDataSource dataSource)
    {
        FewsInstance.dataSource = dataSource;
        try
        {
            LogEntriesTableLogAppender.setLogTable(new LogEntriesTable(dataSource));
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static LocalIntIdManager getLocalIntIdManager()
    {
        return localIntIdManager;
    }

    public static void setLocalIntIdManager(final LocalIntIdManager localIntIdManager)
    {
        FewsInstance.localIntIdManager = localIntIdManager;
    }

    public static DataStore getDataStore()
    {
        return dataStore;
    }

    public static File getLocalDataStoreDir()
    {
        return localDataStoreDir;
    }

    public static void setDataStore(final DataStore dataStore)
    {
        FewsInstance.dataStore = dataStore;
    }

    public static void setRegionDir(final File dir)
    {
        regionDir = dir;
    }

    public static File getRegionDir()
    {
        return regionDir;
    }

    public static String getName()
    {
        return name;
    }

    /**
     * Built on first use; when no context file is configured or the file does not exist, it stays
     * null and is retried on every call.
     */
    public static ApplicationContext getSpringContext()
    {
        if (springContext == null)
            initSpringContext();

        return springContext;
    }

    public static boolean isSynchronization2Environment()
    {
        return GlobalProperties.get(SPRING_CONTEXT_FILE) != null;
    }

    private static void initSpringContext()
    {
        final File contextFile = GlobalProperties.getFile(SPRING_CONTEXT_FILE);
        if (contextFile == null)
            return;
        if (!contextFile.exists())
            return;
        setSpringContext(new FileSystemXmlApplicationContext(contextFile.getPath()));
    }

    private static void setSpringContext(final FileSystemXmlApplicationContext context)
    {
        springContext = context;
    }

    /**
     * Returns the upper-cased region name up to its first underscore, or null before init. For
     * example, "rhine_test" gives "RHINE" and "meuse" gives "MEUSE". "_x" gives "_X" because the
     * pattern needs at least one character before the underscore.
     */
    public static String getRegionId()
    {
        if (name == null)
            return null;
        String regionId = name.toUpperCase();
        final Pattern pattern = Pattern.compile("([^_]+)_.*");
        final Matcher matcher = pattern.matcher(regionId);
        if (matcher.matches())
            regionId = matcher.replaceAll("$1");
        return regionId;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static void setRootTaskRunId(final String rootTaskRunId)
    {
        FewsInstance.rootTaskRunId = rootTaskRunId;
    }

    /**
     * Drops the information of the current thread, e.g. when a pooled thread finishes a task; the
     * next getCurrentThreadInfo creates a new one.
     */
    public static void removeCurrentTheadInfo()
    {
        threadInfo.remove();
    }

    /**
     * Returns information corresponding to the current thread.
     *
     * @return {@link ThreadInfo} corresponding to the current thread.
     */
    public static ThreadInfo getCurrentThreadInfo()
    {
        // A ThreadInfo is created on first use per thread and kept until removeCurrentTheadInfo.
        ThreadInfo res = threadInfo.get();
        if (res == null)
        {
            res = new ThreadInfo();
            threadInfo.set(res);
        }
        return res;
    }

    /**
     * The duplicate is named "copy of " plus the file name and is reused while its modification
     * time equals the source's; otherwise it is copied again. getRootConfigFile ignores such
     * copies, so the duplicate never counts as a second root file.
     */
    public static File getCopyOfRootConfigFile(final String postFix) throws FewsException
    {
        final File file = getRootConfigFile(postFix);
        if (file == null)
            return null;
        final File res = new File(file.getParentFile(), "copy of " + file.getName());
        if (res.exists() && res.lastModified() == file.lastModified())
            return res;
        try
        {
            FileUtils.copy(file, res);
            return res;
        }
        catch (final IOException e)
        {
            throw new FewsException("Can not create " + res, e);
        }
    }

    /**
     * The region's clientConfig.xml (root config file); null when there is none or more than one.
     */
    public static File getClientConfigFile()
    {
        // Collapses the "more than one file" error to null as well, so callers cannot tell it
        // apart from a missing file.
        try {
            return getRootConfigFile("clientConfig.xml");
        } catch (FewsException e) {
            return null;
        }
    }

    /**
     * Matches plain files in the region dir by a case-insensitive suffix, skipping directories and
     * "copy of" files. It returns null for no match and throws a FewsException listing the names
     * when there is more than one.
     */
    public static File getRootConfigFile(final String postFix) throws FewsException
    {
        final FileFilter fileFilter = new FileFilter()
        {
            public boolean accept(final File f)
            {
                if (f.isDirectory())
                    return false;
                final String name = f.getName();
                if (name.startsWith("copy of"))
                    return false;
                return TextUtils.endsWithIgnoreCase(name, postFix);
            }
        };
        final File[] files = regionDir.listFiles(fileFilter);

        // max 1 root config + 1 backup
        if (files.length == 0)
            return null;
        if (files.length > 1)
            throw new FewsException("Only one root config file allowed with the name  *" + postFix + '\n' + TextUtils.join(files, '\n'));

        return files[0];
    }

    public static File getGlobalPropertiesFile() throws FewsException
    {
        return getRootConfigFile("global.properties");
    }

    public static File getSynchConfigFile() throws FewsException
    {
        return getRootConfigFile("synchConfig.xml");
    }

    /**
     * Needs a data source to be set already, through createDatabaseConnection or setLocalDatabase.
     */
    public static String getDatabaseTypeName()
    {
        return dataSource.getDatabaseTypeName();
    }

    /**
     * The template is the directory with the same name under App.getDir(). Only its top-level
     * files are copied; subdirectories are skipped.
     */
    private static void createRegionDir() throws FewsException
    {
        final File templateDir = new File(App.getDir(), name);
        if (!templateDir.exists())
            throw new FewsException("Can not create region because template dir is missing " + templateDir);
        final boolean successful = regionDir.mkdirs();
        if (!successful)
            throw new FewsException("Can not create region dir " + regionDir);
        // copy all root config files from template
        final File[] rootConfigFiles = templateDir.listFiles();
        for (int i = 0; i < rootConfigFiles.length; i++)
        {
            final File srcFile = rootConfigFiles[i];
            if (srcFile.isDirectory())
                continue;
            final File dstFile = new File(regionDir, srcFile.getName());
            try
            {
                FileUtils.copy(srcFile, dstFile);
            }
            catch (final IOException e)
            {
                throw new FewsException(e);
            }
        }
    }

    /**
     * An existing local.hsqldb dir or a localDatastoreFormat starting with hsqldb selects HSQLDB.
     * Next, an existing local.derby dir, a format starting with Derby or an OS other than Windows
     * and Linux selects Derby, unless local.fdb exists. Otherwise an existing local.fdb selects
     * Firebird, and the format picks Firebird only when no local.mdb exists. For example, format
     * Firebird with only local.mdb present still opens MS Access. The SQL script runs on every
     * call. Any failure is rethrown as a RuntimeException.
     */
    public static ExtendedDataSource createDataSource() throws IOException
    {
        if (!localDataStoreDir.exists())
        {
            final boolean success = localDataStoreDir.mkdir();
            assert success;
        }

        final File mdbFile = new File(localDataStoreDir, "local.mdb");
        final File fdbFile = new File(localDataStoreDir, "local.fdb");
        final File derbyDir = new File(localDataStoreDir, "local.derby");
        final File hsqldbDir = new File(localDataStoreDir, "local.hsqldb");

        ExtendedDataSource dataSource;
        // Without a localDatastoreFormat property the format is MsAccess, which the branches below
        // only reach when no other store exists.
        final String localDataStoreFormat = GlobalProperties.get("localDatastoreFormat", "MsAccess");
        try
        {
            if (hsqldbDir.exists() || TextUtils.startsWithIgnoreCase(localDataStoreFormat, "hsqldb"))
                dataSource = new HyperExtendedDataSource.Builder().setDir(hsqldbDir).setCreateIfNotExist(true).create();
            else if ((derbyDir.exists() || TextUtils.startsWithIgnoreCase(localDataStoreFormat, "Derby") || (!SystemUtils.IS_MS_WINDOWS && !SystemUtils.IS_LINUX)) && !fdbFile.exists())
                dataSource = new DerbyExtendedDataSource.Builder().setDir(derbyDir).setCreateIfNotExist(true).create();
            else if (fdbFile.exists() || ("Firebird".equalsIgnoreCase(localDataStoreFormat) && !mdbFile.exists()))
                dataSource = new FirebirdExtendedDataSource(fdbFile, DateUtils.GMT);
            else
                dataSource = new MsAccessExtendedDataSource(mdbFile, DateUtils.GMT);

            // A new database is created when the chosen store is absent, before the schema script
            // runs against it.
            if (!dataSource.exists())
                dataSource.createDatabase();

            final ExtendedConnection connection = dataSource.getConnection();
            try
            {
                final SqlScript script = new SqlScript("local_master_datastore_isosql99.sql");
                //noinspection ConstantConditions
                script.execute(connection); // the script takes the database type from the connection
            }
            finally
            {
                connection.close();
            }

            // The previous end time is checked before the start-time update below resets it to
            // NULL; the reverse order would always report an unclean disconnect.
            checkDatabaseDisconnectedLastTimeGracefully(dataSource);

            updateLastDatabaseConnectionStartTime(dataSource);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Error creating database connection. Please check if your system is running out of disk space" + '\n'
                + ExceptionUtils.getMessage(e), e);
        }
        return dataSource;
    }

    /**
     * Expects exactly one row; an empty table or extra rows raise a SQLException, which
     * createDataSource wraps. Both times null means the store has never been used, and a set end
     * time means a clean exit. A start time without an end time only logs an error naming that
     * start time.
     */
    private static void checkDatabaseDisconnectedLastTimeGracefully(final ExtendedDataSource dataSource) throws SQLException
    {
        assert dataSource != null;
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT startTime, endTime FROM LastDatabaseConnection");
            try
            {
                final ExtendedResultSet resultSet = statement.executeQuery();
                final boolean successful = resultSet.next();
                if (!successful)
                    throw new SQLException("LastDatabaseConnection table empty");
                final long startTime = resultSet.getTimeStampAsMillis("startTime", Long.MIN_VALUE);
                final long endTime = resultSet.getTimeStampAsMillis("endTime", Long.MIN_VALUE);
                if (resultSet.next())
                    throw new SQLException("LastDatabaseConnection should contain single row");
                if (startTime == Long.MIN_VALUE && endTime == Long.MIN_VALUE)
                    return;
                if (endTime != Long.MIN_VALUE)
                    return;
                log.error("Local data store not disconnected gracefully from connection established at " + new Date(startTime) + '\n' + dataSource.getUrl());
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    private static void updateLastDatabaseConnectionStartTime(final ExtendedDataSource dataSource) throws SQLException
    {
        assert dataSource != null;
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
            // Marks the session as open. Only the shutdown hook or switchToWaterCoachDataStore
            // writes endTime again.
            final ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE LastDatabaseConnection SET startTime=?, endTime=NULL");
            try
            {
                statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * Does nothing without a data source. The update has no WHERE clause and so stamps every row
     * of the table.
     */
    private static void updateLastDatabaseConnectionEndTime() throws SQLException
    {
        if (dataSource == null)
            return;
        final ExtendedConnection connection =
            dataSource.getConnection();
        try
        {
            final ExtendedPreparedStatement statement =
                connection.prepareStatement("UPDATE LastDatabaseConnection SET endTime=?");
            try
            {
                statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * Callable only after the explorer has shut down: closes the data store and the local database,
     * puts the water coach scenario's store that WaterCoachUpdater copied beside it (local.tmp) in
     * its place and deletes the .cbin caches, which describe the old store. The shutdown hook finds
     * nothing left to close.
     */
    public static void switchToWaterCoachDataStore() throws Exception
    {
        // Everything using the database is closed before the data source itself, mirroring the
        // order of the shutdown hook.
        LogEntriesTableLogAppender.dispose();
        if (dataStore.isOpen())
            dataStore.closeWithoutClosingDatabaseConnection();
        localIntIdManager.close();
        localIntIdManager = null;
        updateLastDatabaseConnectionEndTime();
        // The store's file or directory must be determined before close and the null reset. Derby
        // reports its own dir, while the other engines use the fixed names from createDataSource.
        final File dataSourceFile = dataSource instanceof DerbyExtendedDataSource ? ((DerbyExtendedDataSource) dataSource).getDir()
            : dataSource instanceof HyperExtendedDataSource ? new File(localDataStoreDir, "local.hsqldb")
            : new File(localDataStoreDir, dataSource instanceof FirebirdExtendedDataSource ? "local.fdb" : "local.mdb");
        dataSource.close();
        dataSource = null;

        // The replacement is the sibling with the extension replaced by "tmp". For example,
        // localDataStore/local.mdb is replaced by localDataStore/local.tmp, which is moved into
        // its place.
        final File newFile = FileUtils.getFileWithOtherExtension(dataSourceFile, "tmp");
        log.info("Replace " + dataSourceFile.toPath() + "\n   with  " + newFile.toPath());
        FileUtils.delete(dataSourceFile);
        FileUtils.move(newFile, dataSourceFile, StandardCopyOption.REPLACE_EXISTING);
        FileUtils.delete(localDataStoreDir.listFiles(FileUtils.getExtFilter("cbin")));
    }

    /**
     * Without localDataStorePoolDir, the store is the region's localDataStore dir and no lock is
     * taken. With a pool, a free slot is searched under <pool>/<name>.
     */
    private static void initLocalDataStoreDir() throws IOException
    {
        final File poolDir = GlobalProperties.getFile("localDataStorePoolDir");
        if (poolDir == null)
        {
            localDataStoreDir = new File(getRegionDir(), "localDataStore");
            localDataStoreDir.setWritable(true, false);
            return;
        }

        if (!poolDir.exists())
        {
            final boolean successful = poolDir.mkdirs();
            poolDir.setWritable(true, false);
            if (!successful && !poolDir.exists())
                throw new FileNotFoundException("Can not find or create " + poolDir);
        }
        final File regionPoolDir = new File(poolDir, name);
        if (!regionPoolDir.exists())
        {
            final boolean successful = regionPoolDir.mkdir();
            //noinspection ConstantConditions
            if (!successful && !regionPoolDir.exists())
                throw new IOException("Can not create " + regionPoolDir);
            regionPoolDir.setWritable(true, false);
        }

        // Tries slots localDataStore0 to localDataStore9 in order. A LockException moves on to the
        // next slot, and an IOException is remembered and rethrown only if no slot is found.
        IOException lastException = null;
        for (int i = 0; i < 10; i++)
        {
            try
            {
                // A missing lock file has lastModified 0, so the difference from now is far above
                // 10 minutes and the slot is tried. A lock touched within the last 10 minutes, in
                // either direction, skips the slot.
                final File dir = new File(regionPoolDir, "localDataStore" + i);
                if (!dir.exists())
                {
                    //noinspection ResultOfMethodCallIgnored
                    dir.mkdir();
                    dir.setWritable(true, false);
                }

                // try to grab lock file
                final File lockFile = new File(dir, "lock");

                // check modification date of existing lock file
                // last modification < 10 min ago, then skip
                if (Math.abs(lockFile.lastModified() - System.currentTimeMillis()) < 10 * 60 * 1000)
                    continue;

                // try to create new lock file
                localDataStoreDir = dir;
                // Holding this lock claims the slot for this process until the shutdown hook
                // disposes it.
                dataStoreLockFile = new LockFile(lockFile);
                return;
            }
            catch (final LockFile.LockException e)
            {
                //pass
            }
            catch (final IOException e)
            {
                lastException = e;
            }
        }

        if (lastException != null)
            throw lastException;

        // Reached when all 10 slots were skipped because of recent lock files or failed locks, and
        // no IOException occurred.
        throw new IOException("More than 10 users logged in to this machine, no free local data store available" + '\n' + regionPoolDir);
    }

    public static void setCurrentLogLevel(final Level level)
    {
        currentLogLevel = level;
    }

    public static Level getCurrentLogLevel()
    {
        return currentLogLevel;
    }

    public static CachedShapesResourceFactory getCachedShapesResourceFactory()
    {
        return cachedShapesResourceFactory;
    }

}
