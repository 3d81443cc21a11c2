/*
 * Runs a command-line data conversion for one region. main reads name=value arguments, checks the
 * region directory, resets a session temp directory and sets up logging. It then optionally
 * deletes the local data store, starts the global FewsInstance and refreshes its data store. Next
 * it builds a module that fills its activity list either from an XML config file or with one
 * WorkflowActivity per workflow id. performActions runs the activities in list order, putting a
 * rolling barrel activity first when the store was kept. Shutdown runs on a separate thread with a
 * 10 second bound, and the process then exits.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.selector.BasicContextSelector;

public class DataConversionModule {
    private static final Logger log;
    static {
        // This property is set before the first LogManager call in the same static block, so the
        // logger created below uses this selector.
        System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
        LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * main sets this to !clearOnStart, so the rolling barrel only runs on an existing local data
     * store.
     */
    private boolean runRollingBarrel = false;
    private boolean compactDataStore = false;
    /**
     * Null until run(workflowId, ...) builds it or setActivities is called; performActions
     * dereferences it and may insert into it.
     */
    private ArrayList<Activity> activities = null;
    /**
     * Milliseconds since the epoch, set by initSystemTime and passed to every WorkflowActivity
     * created by run(workflowId, ...).
     */
    private long systemTime = 0;
    /**
     * Session descriptor created by initLocalSession, which main calls before either run method so
     * that activities receive a non-null value.
     */
    private SystemActivityDescriptor systemActivityDescriptor = null;

    protected long getSystemTime() {
        return systemTime;
    }

    /**
     * Delegates to the global instance, so it is only usable after FewsInstance.init in main has
     * succeeded.
     */
    protected static DataStore getDataStore() {
        return FewsInstance.getDataStore();
    }

    protected ArrayList<Activity> getActivities() {
        return activities;
    }

    protected SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }

    public static void main(String[] args) {
        // Arguments are matched by case-insensitive prefix, so "RegionPath=myRegion" yields
        // "myRegion".
        String regionPathValue = getArgumentValue(Arguments.regionpath.toString(), args);
        if (regionPathValue == null) {
            System.out.println("Argument 'regionpath' not available!");
            printUsage();
            SystemUtils.exit(-1);
        }

        // make regionHomeDir available as system property
        System.setProperty("region.home", regionPathValue);

        // when running from a jar, patch.jar must be on the class path
        boolean deltaShellUsed = SystemUtils.getJarFile(FewsInstance.class) != null;
        if (deltaShellUsed && !SystemUtils.isUnitTestRunning() && SystemUtils.getPatchJar() == null) {
            System.out.println("class path should start with patch.jar");
            SystemUtils.exit(-1);
        }

        String configFileValue = getArgumentValue(Arguments.configfile.toString(), args);
        String workflowId = null;
        // configfile takes precedence: workflowid is only read when configfile is absent, so it is
        // ignored when both are given.
        if (configFileValue == null) {
            workflowId = getArgumentValue(Arguments.workflowid.toString(), args);
        }

        if (configFileValue == null && workflowId == null) {
            System.out.println("Both 'configfile' and 'workflowid' missing! Require one of these two arguments.");
            printUsage();
            SystemUtils.exit(-1);
        }

        String logLevelValue = getArgumentValue(Arguments.loglevel.toString(), args);

        File regionDir = null;
        try {
            regionDir = FewsUtils.validateRegionDir();

            // Set tempdir for current session
            File tempDir = new File(regionDir, "temp/session");
            // The session temp directory is regionDir/temp/session and is emptied at every start.
            SystemUtils.initTempDir(tempDir);
            TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);
        }
        catch (Exception e) {
            System.out.println("Invalid RegionDir: " + e.getMessage());
            SystemUtils.exit(-1);
        }

        File configFile = null;
        if (configFileValue != null) {
            configFile = new File(configFileValue);
            // A relative config path is resolved against the region directory, e.g. "cfg/conv.xml"
            // becomes regionDir/cfg/conv.xml.
            if (!configFile.isAbsolute())
                configFile = new File(regionDir, configFileValue);
        }

        // Logging is set up only once the region directory is known, because the log file is
        // regionDir/log.txt; earlier failures are printed to the console.
        initLogging(false, regionDir, logLevelValue);

        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionDir, "jvm-error.txt"));
        FewsUtils.excludeLoggingForCertainThirdPartyClasses();

        boolean compact = false;
        String compactValue = getArgumentValue(Arguments.compact.toString(), args);
        if (compactValue != null) {
            // Boolean.parseBoolean returns true only for "true" in any case, so any other value
            // disables compaction.
            compact = Boolean.parseBoolean(compactValue);
        }

        // Defaults to true, so the local data store is deleted unless clearonstart is given with a
        // value other than "true".
        boolean clearOnStart = true;
        String clearOnStartValue = getArgumentValue(Arguments.clearonstart.toString(), args);
        if (clearOnStartValue != null) {
            clearOnStart = Boolean.parseBoolean(clearOnStartValue);
        }

        // Initialise Fews Instance
        try {
            // delete localDataStore dir when conversion run starts
            if (clearOnStart) {
                // The directory is deleted before FewsInstance.init, so the instance starts on an
                // empty local data store.
                File localDataStoreDir = new File(regionDir, "localDataStore");
                if (localDataStoreDir.exists()) {
                    FileUtils.delete(localDataStoreDir);
                }
            }
            FewsInstance.init(regionDir, true, false, Function.alwaysNull(), Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
            log.info(FewsInstance.getInfo());
        } catch (Exception e) {
            log.error("Error occurred during initialization of FewsInstance: " + e.getMessage());
            FewsInstance.shutdown();
            SystemUtils.exit(1);
        }
        // Refresh the datastore
        try {
            getDataStore().refresh();
        } catch (Exception e) {
            log.error("Refresh datastore failed: %s", e);
            FewsInstance.shutdown();
            SystemUtils.exit(1);
        }

        String systemTimeValue = getArgumentValue(Arguments.systemtime.toString(), args);

        DataConversionModule module = new DataConversionModule();

        try
        {
            // initializations that are mandatory for both configfile and workflowid (commandline option)
            initSystemTime(systemTimeValue, module);
            initLocalSession(module);
            // Rolling barrel and compaction only apply to a kept store: clearonstart=false with
            // compact=true enables both, while the default clearonstart enables neither.
            module.setRollingBarrel(!clearOnStart);
            module.setCompactDataStore(!clearOnStart && compact);
            if (configFile != null)
                module.run(configFile);
            else
                module.run(workflowId, getArgumentValue(Arguments.importpath.toString(), args), getArgumentValue(Arguments.exportpath.toString(), args));
        } catch (Exception e) {
            // An exception from either run path is only logged; the process still reaches exit(0)
            // below.
            log.error("Error occurred during data dataconversion run: %s", e);
        } finally {
            // Shutdown
            Thread thread = new Thread(FewsInstance::shutdown, "ShutdownFewsInstance");
            // Shutdown runs on its own thread so that exit is delayed by at most 10000 ms if
            // shutdown hangs.
            thread.start();
            ThreadUtils.join(thread, Timeout.start(10000L));
        }
        SystemUtils.exit(0);
    }

    private static void initLogging(boolean append, File regionDir, String logLevelValue) {
        AtomicInteger counter = new AtomicInteger(1);
        // The level name is upper-cased before lookup, so "debug" selects DEBUG; without the
        // argument the root level is INFO.
        LogUtils.setRootLevel(logLevelValue == null ? Level.INFO : Level.valueOf(logLevelValue.toUpperCase()));
        LogUtils.init(new File(regionDir, "log.txt"), counter.get(), append, BaseBuildUtils.isDelftFewsConsoleExeUsed());
    }

    private static void initSystemTime(String systemTimeValue, DataConversionModule module) {
        if (systemTimeValue != null)
        {
            // Only a pair of surrounding double quotes is removed, e.g. a value of length n
            // becomes characters 1 to n-2; an unquoted value is kept as it is.
            if (systemTimeValue.startsWith("\"") && systemTimeValue.endsWith("\"")) {
                systemTimeValue = systemTimeValue.substring(1, systemTimeValue.length() - 1);
            }

            // The pattern has a space between date and time, so the value arrives quoted when the
            // shell would split it. X reads an ISO offset, and GMT is the zone passed to the
            // formatter.
            FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ssX", TimeZoneUtils.GMT, Locale.US,null);
            log.info("Setting systemTime (T0) to '%s'", systemTimeValue);
            try
            {
                module.systemTime = format.parse(systemTimeValue).getTime();
            }
            catch (ParseException e)
            {
                // The ParseException is replaced by an IllegalArgumentException, which reaches the
                // catch in main and is logged there.
                throw new IllegalArgumentException(String.format(
                        "Error parsing systemTime argument '%s' ! Expected format 'yyyy-MM-dd HH:mm:ssZ'.", systemTimeValue));
            }
        }
        else
        { // using current date
            // Without the argument, T0 is the wall-clock time when this call runs.
            module.systemTime = System.currentTimeMillis();
        }
    }

    private static void printUsage() {
        System.out.println("Usage: DataConversionModule regionpath=<path or name of region folder> [configfile=<config file>] [workflowid=<workflow id or comma separated list of workflow ids; id0,id2,...>]\n" +
                "[systemtime=<system time (yyyy-MM-dd HH:mm:ssZ)>] [importpath=<path to import folder>] [exportpath=<path to export folder>] [clearonstart=<true or false>] [loglevel=<debug, info, warn, error>]");
    }

    /**
     * Returns the first argument whose lower-cased text starts with the name. It skips exactly one
     * separator character after the name, so "loglevel=warn" gives "warn", and a blank value gives
     * null.
     */
    private static String getArgumentValue(String name, String[] args)
    {
        String prefix = name.toLowerCase();
        for (String arg : args)
            if (arg.toLowerCase().startsWith(prefix))
                return TextUtils.trimToNull(arg.substring(prefix.length() + 1));
        return null;
    }

    private void run(String workflowId, String importPath, String exportPath) throws Exception
    {
        // The import and export roots are overruled before any activity is created.
        updateGlobalProperties(importPath, exportPath);
        String[] workflowIds = TextUtils.split(workflowId, ',', '"'); // split on single comma, and respect double quotes
        activities = new ArrayList<>(workflowIds.length);
        for (String s : workflowIds)
        {
            // Entries that are blank after trimming are skipped, so the list can be shorter than
            // workflowIds.
            s = TextUtils.trimToNull(s);
            if (s == null)
                continue;
            WorkflowActivity activity = new WorkflowActivity(getDataStore(), s, systemTime,systemActivityDescriptor);
            activities.add(activity);
        }
        // Each id becomes one activity; they run in the order given on the command line.
        performActions();
    }

    /**
     * A null path leaves the matching property unchanged; either way, the effective value is
     * logged.
     */
    private static void updateGlobalProperties(String importPath, String exportPath) throws FewsException, IOException, DataStoreException, ParseException {
        // resolve tags and convert relative <import/export path> to an absolute path
        String currentImportPath = resolvePath(importPath);
        String currentExportPath = resolvePath(exportPath);

        // overrule global properties
        if (currentImportPath != null)
            GlobalProperties.overruleGlobalPropertyForDACAndUnitTest(GlobalPropertyKeys.IMPORT_FOLDER_ROOT.toString(), currentImportPath.trim());
        if (currentExportPath != null)
            GlobalProperties.overruleGlobalPropertyForDACAndUnitTest(GlobalPropertyKeys.EXPORT_FOLDER_ROOT.toString(), currentExportPath.trim());

        // log how the global property is used by the dataconversion
        log.info("%s=%s", GlobalPropertyKeys.IMPORT_FOLDER_ROOT, GlobalProperties.get(GlobalPropertyKeys.IMPORT_FOLDER_ROOT.toString()));
        log.info("%s=%s", GlobalPropertyKeys.EXPORT_FOLDER_ROOT, GlobalProperties.get(GlobalPropertyKeys.EXPORT_FOLDER_ROOT.toString()));
    }


    /**
     * Interpret the tags/place holders in the path and make it absolute
     * @param path the argument which is given by the user
     * @return When path is
     *      null, return null
     *      not null and path relative -> absolute path
     *      not null and path absolute -> path
     * @throws ParseException when the tags/place holders in the path are not as expected
     */
    private static String resolvePath(String path) throws ParseException
    {
        if (path != null)
        {   // resolve first the tags
            // Tags are resolved before the absolute check, because a tag may expand to an absolute
            // path. A relative result is made absolute against the process working directory, not
            // the region directory.
            path = GlobalProperties.resolvePropertyTags(path);

            // make the resolved path absolute
            File f = new File(path);
            if (!f.isAbsolute())
                path = f.getAbsolutePath();
        }
        return path;
    }

    private void run(File file) throws Exception {
        if (!file.exists()) {
            // Only the file name is used for the fallback, so any directory part of a missing path
            // is dropped.
            File rootConfigFile = FewsInstance.getRootConfigFile(file.getName());
            if (rootConfigFile == null || !rootConfigFile.exists())
                throw new IllegalArgumentException(String.format("Can not find config file %s in either Region_Home or as absolute file.", file));
            file = rootConfigFile;
        }
        log.info("Start data conversion with config file: " + file);
        if (!file.isAbsolute())
            file = file.getAbsoluteFile();
        readConfiguration(file);
        performActions();
    }

    private static void initLocalSession(DataConversionModule module) throws DataStoreException {
        // Requires an initialised and refreshed data store; main calls this after both.
        module.systemActivityDescriptor = getDataStore().getRuns().getSystemActivityDescriptors().addSASession();
    }

    private void performActions() throws SQLException {
        if (runRollingBarrel)
            activities.add(0, new RollingBarrelActivity(getDataStore(), compactDataStore));
        // Failures are isolated per activity: an exception is logged and the loop goes on with the
        // next activity.
        for (Activity activity : activities)
            try {
                log.info("Starting activity %s", activity.getId());
                activity.run();
            } catch (Exception e) {
                log.error("Error running activity %s: %s", activity.getId(), e);
            }
    }

    private void readConfiguration(File file) throws Exception {
        try (InputStream stream = FileUtils.newInputStream(file)) {
            AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(stream, "config.xml");
            // The parser receives this module so that it can store parsed settings on it;
            // performActions runs only after parsing returns.
            new DataConversionConfigParser().parse(reader, "config.xml", this);
        }
    }

    public void setActivities(ArrayList<Activity> activities) {
        // The reference is stored as given, so performActions may later add to the caller's list.
        this.activities = activities;
    }

    public void setRollingBarrel(boolean runRollingBarrel) {
        this.runRollingBarrel = runRollingBarrel;
    }

    public void setCompactDataStore(boolean compactDataStore) {
        this.compactDataStore = compactDataStore;
    }
}
