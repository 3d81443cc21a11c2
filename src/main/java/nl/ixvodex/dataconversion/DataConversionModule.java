/*
 * Runs a region's workflows or a configured list of activities from the command line, without a
 * user interface. main reads key=value arguments, checks the region folder and temp directory,
 * sets up logging, and can wipe the local data store. It then initialises FewsInstance with a data
 * source, id manager and DataStore, and refreshes the store. A module object gets its system time
 * and one SO session descriptor, then either reads activities from an XML config file or builds
 * one WorkflowActivity per workflow id. Activities run in list order; the process exits with -1 on
 * argument or setup errors, 1 on initialisation or run failures, and 0 otherwise.
 */
package nl.ixvodex.dataconversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.TempDirUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Run OpenFews without the gui but allow adapters to import data.
 */

public class DataConversionModule {
    /**
     * Assigned in the static block only after LogUtils.initConsole, so console logging exists
     * before the logger is obtained.
     */
    private static final Logger log;

    /**
     * Argument names as typed on the command line; getArgumentValue matches each one as the start
     * of a "name=value" argument.
     */
    private enum Arguments {
        regionpath, configfile, workflowid, importpath, exportpath, systemtime, clearonstart, loglevel
    }

    /**
     * The names of these constants are the global property keys that updateGlobalProperties fills
     * with the resolved import and export folders.
     */
    public enum GlobalPropertyKeys {
        IMPORT_FOLDER_ROOT, EXPORT_FOLDER_ROOT
    }

    static {
        LogUtils.initConsole();
        log = LogManager.getLogger();
    }

    /**
     * Null until one of the run methods or setActivities fills it; performActions iterates it as
     * it stands.
     */
    private ArrayList<Activity> activities = null;
    /**
     * Epoch milliseconds, set by initSystemTime before any activity is built; WorkflowActivity
     * uses it as the task time.
     */
    private long systemTime = 0;
    /**
     * One SO system activity, created by initLocalSession and passed as the session to every
     * WorkflowActivity built by run.
     */
    private SystemActivityDescriptor systemActivityDescriptor = null;

    protected long getSystemTime() {
        return systemTime;
    }

    protected static DataStore getDataStore() {
        return FewsInstance.getDataStore();
    }

    protected ArrayList<Activity> getActivities() {
        return activities;
    }

    protected SystemActivityDescriptor getSystemActivityDescriptor() {
        return systemActivityDescriptor;
    }


    public static void main(final String[] args) {
        String regionPath = getArgumentValue(Arguments.regionpath.toString(), args);
        if (regionPath == null) {
            System.out.println("Argument 'regionpath' not available!");
            printUsage();
            System.exit(-1);
        }
        // Set before FewsUtils.validateRegionDir runs further down, which is called with no
        // argument.
        System.setProperty("region.home", regionPath);

        //check setup:
        boolean launchedByFewsInt = SystemUtils.getJarFile(FewsInstance.class) != null; // do not print in IDE
        // The patch jar check applies only when FewsInstance was loaded from a jar, so runs from
        // class folders skip it.
        if (launchedByFewsInt && SystemUtils.getPatchJar() == null) {
            System.out.println("class path should start with patch.jar");
            System.exit(-1);
        }

        String configFileArgument = getArgumentValue(Arguments.configfile.toString(), args);
        String workFlowIds = null;
        // configfile takes precedence: workflowid is not even read when a config file is given, so
        // passing both runs only the config file.
        if (configFileArgument == null) workFlowIds = getArgumentValue(Arguments.workflowid.toString(), args);
        if (configFileArgument == null && workFlowIds == null) {
            System.out.println("Both 'configfile' and 'workflowid' missing! Require one of these two arguments.");
            printUsage();
            System.exit(-1);
        }

        String loglevel = getArgumentValue(Arguments.loglevel.toString(), args);

        File regionHomeDir = null;
        try {
            regionHomeDir = FewsUtils.validateRegionDir();
            // Session temp files go under the region's temp/session folder, which is created if
            // needed, registered as the temp root and emptied at every start.
            File tmpDir = new File(regionHomeDir, "temp/session");
            tmpDir.mkdirs();
            TempDirFactory.setRootTempDir(tmpDir);
            TempDirUtils.cleanTempDir(tmpDir);
        }
        catch (Exception e) {
            System.out.println("Invalid RegionDir: " + e.getMessage());
            System.exit(-1);
        }

        File configFile = null;
        if (configFileArgument != null) {
            configFile = new File(configFileArgument);
            // A relative config path is taken against the region folder, not the working
            // directory; if that file is missing, run(File) later falls back to a lookup by name.
            if (!configFile.isAbsolute()) configFile = new File(regionHomeDir, configFileArgument);
        }

        // init logging
        boolean append = false;
        initLogging(append, regionHomeDir, loglevel);

        LogUtils.logAndDeleteJvmErrorFileWhenExists(log, new File(regionHomeDir, "jvm-error.txt"));

        FewsUtils.excludeLoggingForCertainThirdPartyClasses();

        // Defaults to true, so without clearonstart=false every run starts from an empty local
        // data store; any value other than "true" (ignoring case) parses as false.
        boolean clearOnStart = true;
        String clearOnStartArgument = getArgumentValue(Arguments.clearonstart.toString(), args);
        if (clearOnStartArgument != null) {
            clearOnStart = Boolean.parseBoolean(clearOnStartArgument);
        }
        try {
            if (clearOnStart) {
                File localDataStorageDir = new File(regionHomeDir, "localDataStore");
                if (localDataStorageDir.exists())
                    FileUtils.delete(localDataStorageDir);
            }

            // FewsInstance is initialised first; the one data source is then shared by the id
            // manager and the DataStore, so both work on the same local database.
            FewsInstance.init(regionHomeDir.getPath(), null, true);
            // as the forecasting shell does after its start: message bundles (chart and display texts of the modules) need it
            MessageResourceBundle.initLocale(false);
            ExtendedDataSource dataSource = FewsInstance.createDataSource();
            FewsInstance.setLocalDatabase(dataSource);
            LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
            FewsInstance.setLocalIntIdManager(localIntIdManager);
            FewsInstance.setDataStore(new DataStore(new File(regionHomeDir, "Config"), new File(regionHomeDir, "ColdStates"),
                    dataSource, FewsInstance.getLocalDataStoreDir(), localIntIdManager));
        }
        catch (Exception e) {
            log.error("Error occurred during initialization of FewsInstance: " + e.getMessage());
            System.exit(1);
        }

        try {
            // The store is refreshed before the session is created and before any activity runs; a
            // failure ends the process with code 1.
            getDataStore().refresh();
        }
        catch (Exception e) {
            log.error("Refresh datastore failed: " + e.getMessage(), e);
            System.exit(1);
        }

        //init sesion
        String systemTimeArgument = getArgumentValue(Arguments.systemtime.toString(), args);
        DataConversionModule module = new DataConversionModule();
        try {
            // The system time must be set before initLocalSession and run, because a
            // WorkflowActivity copies the time and the session descriptor when it is built.
            initSystemTime(systemTimeArgument, module);

            initLocalSession(module);
            if (configFile != null)
                module.run(configFile);
            else {
                String importPath = getArgumentValue(Arguments.importpath.toString(), args);
                String exportPath = getArgumentValue(Arguments.exportpath.toString(), args);
                // importpath and exportpath are read only on the workflow path; with a config file
                // they are ignored.
                module.run(workFlowIds, importPath, exportPath);
            }
        }
        catch (Exception t) {
            log.error("Error occurred during data dataconversion run: " + ExceptionUtils.getMessage(t), t);
            System.exit(1);
        }
        // FewsInstance closes the data store and the database in its shutdown hook at System.exit.
        System.exit(0);
    }

    private static void initLogging(boolean append, File regionHomeDir, String loglevel) {
        AtomicInteger counter = new AtomicInteger(1);
        // With no level argument INFO is used; a given name is upper-cased first, so "debug"
        // selects DEBUG, and the log goes to log.txt in the region folder.
        Level logLevel = loglevel == null ? Level.INFO : Level.valueOf(loglevel.toUpperCase());
        LogUtils.setRootLevel(logLevel);
        LogUtils.init(new File(regionHomeDir, "log.txt"), counter.get(), append, BaseBuildUtils.isDelftFewsConsoleExeUsed());
    }

    /**
     * Parses systemtime with the pattern yyyy-MM-dd HH:mm:ssZ, where Z takes a numeric zone such
     * as +0100. A parse failure becomes an IllegalArgumentException, which main logs before
     * exiting with 1. Without the argument the current clock time is used.
     */
    private static void initSystemTime(String systemTimeArgument, DataConversionModule module) {
        if (systemTimeArgument != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
            try {
                module.systemTime = simpleDateFormat.parse(systemTimeArgument).getTime();

            }
            catch (ParseException e) {
                throw new IllegalArgumentException(String.format(
                        "Error parsing systemTime argument %s! Expected format 'yyyy-MM-dd HH:mm:ssZ'.",
                        systemTimeArgument));
            }
        } else module.systemTime = System.currentTimeMillis();
    }

    private static void printUsage() {
        System.out.println(
                "Usage: DataConversionModule regionpath=<path or name of region folder> [configfile=<config file>] [workflowid=<workflow id or comma separated list of workflow ids; id0,id2,...>]\n" +
                        "[systemtime=<system time (yyyy-MM-dd HH:mm:ssZ)>] [importpath=<path to import folder>] [exportpath=<path to export folder>] " +
                        "[clearonstart=<true or false>] [loglevel=<debug, info, warn, error>]");
    }

    /**
     * Returns the text after the first argument that starts with the given name, skipping the one
     * character that follows the name. For "loglevel=debug" the result is "debug". An argument
     * equal to the bare name, a value that trims to nothing, or no match gives null.
     */
    private static String getArgumentValue(String argument, String[] args) {
        for (String arg : args) {
            if (arg.startsWith(argument)) {
                if (arg.length() <= argument.length()) return null;
                return TextUtils.trimToNull(arg.substring(argument.length() + 1));
            }
        }
        return null;
    }

    /**
     * On the workflow path the import and export folders go into the global properties first. Each
     * id from the comma-separated list is then trimmed; empty ids are skipped, and every other id
     * becomes a WorkflowActivity in list order.
     */
    private void run(final String workFlowIds, String importPath, String exportPath) throws Exception {
        updateGlobalProperties(importPath, exportPath);
        String[] safIds = TextUtils.split(workFlowIds, ',', '"');
        activities = new ArrayList<>(safIds.length);
        for (String id : safIds) {
            String sid = TextUtils.trimToNull(id);
            if (sid != null) {
                Activity activity = new WorkflowActivity(getDataStore(), sid, systemTime, systemActivityDescriptor);
                activities.add(activity);
            }
        }

        performActions();
    }

    /**
     * Only the paths that are given override the default global properties, and the whole map is
     * then passed to GlobalProperties.init with the properties file.
     */
    private static void updateGlobalProperties(String importPath, String exportPath) throws FewsException, IOException, DataStoreException, ParseException {
        importPath = resolvePath(importPath);
        exportPath = resolvePath(exportPath);
        Map<String, String> globalProperties = GlobalProperties.getDefaultGlobalProperties();
        if (importPath != null) globalProperties.put(GlobalPropertyKeys.IMPORT_FOLDER_ROOT.toString(), importPath.trim());
        if (exportPath != null) globalProperties.put(GlobalPropertyKeys.EXPORT_FOLDER_ROOT.toString(), exportPath.trim());
        GlobalProperties.init(FewsInstance.getGlobalPropertiesFile(), globalProperties);
    }

    /**
     * Property tags are resolved first; a result that is still relative is made absolute against
     * the process working directory.
     */
    private static String resolvePath(String path) throws ParseException {
        if (path != null) {
            path = DynamicGlobalProperties.resolvePropertyTags(path);
            File file = new File(path);
            if (!file.isAbsolute())
                path = file.getAbsolutePath();
        }
        return path;
    }

    /**
     * A missing config file is retried by its name through FewsInstance.getRootConfigFile; if that
     * also fails, an IllegalArgumentException stops the run.
     */
    private void run(File configFile) throws Exception {
        if (!configFile.exists()) {
            File rootConfigFile = FewsInstance.getRootConfigFile(configFile.getName());
            if (rootConfigFile == null || !rootConfigFile.exists())
                throw new IllegalArgumentException(String.format("Can not find config file %s in either Region_Home or as absolute file.", configFile));
            configFile = rootConfigFile;
        }
        log.info("Start data conversion with config file: " + configFile);

        if (!configFile.isAbsolute()) configFile = configFile.getAbsoluteFile();

        readConfiguration(configFile);

        performActions();
    }


    /**
     * Adds one SO system activity descriptor to the data store's runs; on the workflow path it
     * becomes the session of every workflow task in this process.
     */
    private static void initLocalSession(DataConversionModule module) throws DataStoreException {

        DataStore dataStore = getDataStore();

        module.systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
    }

    /**
     * Runs the activities in list order. An exception is logged and the next activity still runs,
     * so a failing activity does not change the exit code.
     */
    private void performActions() {
        for (Activity activity : activities) {
            try {
                log.info(String.format("Starting activity %s", activity.getId()));
                activity.run();
            }
            catch (Exception e) {
                log.error(String.format("Error running activiy %s: %s", activity.getId(), e.getMessage()), e);
            }
        }
    }

    /**
     * The stream is closed by try-with-resources; the parser is given this module itself, under
     * the label "config.xml" whatever the real file name is.
     */
    private void readConfiguration(File configFile) throws Exception {

        try (InputStream inputStream = FileUtils.newInputStream(configFile)) {
            XMLStreamReader xmlStreamReader = XmlUtils.createStreamReader(inputStream, "config.xml");
            DataConversionConfigParser parser = new DataConversionConfigParser();
            parser.parse(xmlStreamReader, "config.xml", this);
        }
    }

    public void setActivities(ArrayList<Activity> activities) {
        this.activities = activities;
    }
}
