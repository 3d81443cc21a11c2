/*
 * Command-line entry point that runs a batch of data conversion activities against a region
 * directory. main reads name=value arguments, validates the region and its temp folder, sets up
 * logging, optionally deletes the local data store, then initialises FewsInstance and refreshes
 * its data store. It then builds one DataConversionModule and gives it a system time and a session
 * descriptor. Its activity list comes either from an XML config file, through
 * DataConversionConfigParser, or from a comma-separated list of workflow ids. performActions
 * optionally prepends a rolling barrel activity and runs each activity in order, and main then
 * shuts FewsInstance down and exits with 0 or 1.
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
		// log4j reads this property when its logging context is first set up, so it must be set
		// before LogManager.getLogger is called at the end of this block.
		System.setProperty("Log4jContextSelector", BasicContextSelector.class.getName());
		LogUtils.initConsole();
		XmlUtils.setFactoryProperties();
		log = LogManager.getLogger();
	}

	/**
	 * Argument names used as lower-case prefixes of name=value command-line arguments;
	 * getArgumentValue matches them without regard to case.
	 */
	private enum Arguments {
		/** Required: File path to the Fews region. */
		regionpath,
		/** Optional: Root data conversion config file. Can be a path relative to the region folder,
		 * a file name of a root config file or an absolute file path. */
		configfile,
		/** Optional:  The ids of the workflows to be run comma separated (id0,id1,id2). */
		workflowid,
		/** Optional: Import path to be used during workflow run. */
		importpath,
		/** Optional: Export path to be used during workflow run. */
		exportpath,
		/** Optional: Time value of datetime format 'yyyy-MM-dd HH:mm:ssZ' to be used as system time. */
		systemtime,
		/** Optional: Delete database. Default true. */
		clearonstart,
		/** Optional: compact datestore*/
		compact,
		/** Set the log4j log level (debug|info|warn|error) */
		loglevel
	}

	/**
	 * The toString values of these constants are the global property keys that
	 * updateGlobalProperties overrules with the import and export paths.
	 */
	public enum GlobalPropertyKeys {
		/** Global property key for importFolderRoot */
		IMPORT_FOLDER_ROOT,
		/** Global property key for exportFolderRoot */
		EXPORT_FOLDER_ROOT
	}

	/**
	 * Activities run in list order. The list is filled either by run(workflowIds, ...) or by the
	 * config parser through setActivities, and performActions may insert a rolling barrel activity
	 * at index 0.
	 */
	private ArrayList<Activity> activities = null;
	/**
	 * T0 in epoch milliseconds, set by initSystemTime before any activity is created; workflow
	 * activities and dateFormatString name additions read it.
	 */
	private long systemTime = 0;
	/**
	 * Session created by initLocalSession and handed to every WorkflowActivity.
	 */
	private SystemActivityDescriptor systemActivityDescriptor = null;
	/**
	 * main sets both flags: the rolling barrel is enabled only when the data store was not cleared
	 * at startup, and compaction additionally needs compact=true.
	 */
	private boolean runRollingBarrel = false;
	private boolean compactDataStore = false;

	protected long getSystemTime() {
		return systemTime;
	}

	/**
	 * Static so the config parser can reach the data store without a module reference; it returns
	 * whatever FewsInstance holds, so FewsInstance.init must have run first.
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

    public static void main(final String[] args) {
		// #1 Check arguments and region environment
		// ---------------------------------------------------------------------------------------------------
		final String regionDirPath = getArgumentValue(Arguments.regionpath.toString(), args);
		if (regionDirPath == null) {
			System.out.println("Argument 'regionpath' not available!");
			printUsage();
			SystemUtils.exit(-1);
		}
		// Stored as the region.home system property before the region is validated below.
		System.setProperty("region.home", regionDirPath);
		final boolean startedFromJar = SystemUtils.getJarFile(FewsInstance.class) != null;
		// Normal mode means the classes were loaded from a jar and no unit test is running; only
		// then must patch.jar be on the class path.
		final boolean normalMode = startedFromJar && SystemUtils.isUnitTestRunning() == false;
		if (normalMode && SystemUtils.getPatchJar() == null) {
			System.out.println("class path should start with patch.jar");
			SystemUtils.exit(-1);
		}
		final String configPath = getArgumentValue(Arguments.configfile.toString(), args);
		String workflowIds = null;
		// workflowid is read only when no configfile is given, so configfile wins when both are
		// present; for example, configfile=a.xml workflowid=w1 runs only the config file.
		if (configPath == null) workflowIds = getArgumentValue(Arguments.workflowid.toString(), args);
		if (configPath == null && workflowIds == null) {
			System.out.println("Both 'configfile' and 'workflowid' missing! Require one of these two arguments.");
			printUsage();
			SystemUtils.exit(-1);
		}
		final String logLevel = getArgumentValue(Arguments.loglevel.toString(), args);

		// Validate region directory
		File regionDir = null;
		try {
			regionDir = FewsUtils.validateRegionDir();
			// Session temp files live under <region>/temp/session, and the temp directory is
			// cleaned at each start.
			final File tempDir = new File(regionDir, "temp/session");
			SystemUtils.initTempDir(tempDir);
			TempDirUtils.cleanTempDir(SystemUtils.getTempDir(), false);
		} catch (final Exception e) {
			System.out.println("Invalid RegionDir: " + e.getMessage());
			SystemUtils.exit(-1);
		}
		File configFile = null;
		// A relative configfile such as config/dc.xml becomes <region>/config/dc.xml; if that file
		// does not exist, run(File) looks up a root config file by its name instead.
		if (configPath != null) {
			configFile = new File(configPath);
			// Relative paths are resolved against the region directory
			if (!configFile.isAbsolute()) configFile = new File(regionDir, configPath);
		}
		// Logging is set up only once the region is known, because the log file is
		// <region>/log.txt.
		initLogging(false, regionDir, logLevel);

		final File jvmlog = new File(regionDir, "jvm-error.txt");
		LogUtils.logAndDeleteJvmErrorFileWhenExists(log, jvmlog);
		FewsUtils.excludeLoggingForCertainThirdPartyClasses();

		// #2 Set some general properties
		// ---------------------------------------------------------------------------------------------------
		final boolean runRollingBarrelInFuture = true;
		boolean compact = false;
		// Boolean.parseBoolean treats any value other than a case-insensitive "true" as false;
		// compact defaults to false, while clearonstart below defaults to true when absent.
		final String compactDataStoreString = getArgumentValue(Arguments.compact.toString(), args);
		if (compactDataStoreString != null) {
			compact = Boolean.parseBoolean(compactDataStoreString);
		}
		boolean clearDatabaseStart = true;
		final String clearDatabaseStartString = getArgumentValue(Arguments.clearonstart.toString(), args);
		if (clearDatabaseStartString != null) {
			clearDatabaseStart = Boolean.parseBoolean(clearDatabaseStartString);
		}

		// #3 Initialize FewsInstance and access to datastore
		// ---------------------------------------------------------------------------------------------------
		try {
			// With clearonstart true (the default), the localDataStore folder is deleted before
			// FewsInstance.init, so the data store is rebuilt from scratch.
			if (clearDatabaseStart) {
				final File localDataStoreDir = new File(regionDir, "localDataStore");
				if (localDataStoreDir.exists()) {
					FileUtils.delete(localDataStoreDir);
				}
			}
			FewsInstance.init(regionDir, true, false, Function.alwaysNull(), Clasz.strings.emptyArray(), UrlUserPassword.NONE, null);
			log.info(FewsInstance.getInfo());
		} catch (final Exception e) {
			// A failed init shuts down whatever was started and exits with status 1, since no
			// activity can run without a data store.
			String message = "Error occurred during initialization of FewsInstance: " + e.getMessage();
			log.error(message);
			// No use to continue when there is no db available
			FewsInstance.shutdown();
			SystemUtils.exit(1);
		}
		try {
			FewsInstance.getDataStore().refresh();
		} catch (final Exception e) {
			log.error("Refresh datastore failed: %s", e);
			FewsInstance.shutdown();
			SystemUtils.exit(1);
		}
		// #5 Setup instance specific properties
		// ---------------------------------------------------------------------------------------------------
		final String systemTimeString = getArgumentValue(Arguments.systemtime.toString(), args);
		final DataConversionModule dataConversionModule = new DataConversionModule();
		int exitStatus = 0;
		try {
			initSystemTime(systemTimeString, dataConversionModule);
			initLocalSession(dataConversionModule);
			// With the default clearonstart=true, both the rolling barrel and compaction are off;
			// clearonstart=false with compact=true turns both on.
			dataConversionModule.setRollingBarrel(runRollingBarrelInFuture && clearDatabaseStart == false); // clearDatabaseStart == rebuild data store
			dataConversionModule.setCompactDataStore(clearDatabaseStart == false && compact == true);
			// #6 run the data import
			// ---------------------------------------------------------------------------------------------------
			if (configFile != null)
				dataConversionModule.run(configFile);
			else {
				final String importPath = getArgumentValue(Arguments.importpath.toString(), args);
				final String exportPath = getArgumentValue(Arguments.exportpath.toString(), args);
				dataConversionModule.run(workflowIds, importPath, exportPath);
			}
		} catch (final Exception e) {
			// A failed run is logged and the process exits with a non-zero status below.
			log.error("Error occurred during data dataconversion run: %s", e);
			exitStatus = 1;
		} finally {
			// #10 shutdown FewsInstance
			// ---------------------------------------------------------------------------------------------------
			final Thread shutdownThread = new Thread(FewsInstance::shutdown, "ShutdownFewsInstance");
			shutdownThread.start();
			ThreadUtils.join(shutdownThread, Timeout.start(10000)); // wait for 10s
		}
		
		// The status is 0 when the run returned and 1 when it threw; failures inside single
		// activities are caught in performActions and do not change it.
		SystemUtils.exit(exitStatus);
	}

	/**
	 * The root level is set before LogUtils.init. loglevel is upper-cased for Level.valueOf, so
	 * "debug" becomes DEBUG, and without loglevel the level is INFO; a backup count of 1 is passed
	 * to the log setup.
	 */
	private static void initLogging(final boolean runAsServer, final File baseDir, final String logLevel) {
		final AtomicInteger backupCount = new AtomicInteger(1);
		if (logLevel == null) LogUtils.setRootLevel(Level.INFO);
		else {
			final Level level = Level.valueOf(logLevel.toUpperCase());
			LogUtils.setRootLevel(level);
		}
		final File logFile = new File(baseDir, "log.txt");
		LogUtils.init(logFile, backupCount.get(), runAsServer, BaseBuildUtils.isDelftFewsConsoleExeUsed());
	}

	/**
	 * Without the option, T0 is the current wall-clock time. With it, one pair of surrounding
	 * double quotes is removed and the rest is parsed with the pattern yyyy-MM-dd HH:mm:ssX in
	 * GMT, and a parse failure becomes an IllegalArgumentException.
	 */
	private static void initSystemTime(final String systemTimeOption, final DataConversionModule dataConversionModule) {
		// #1 determine systemTime (t0)
		if (systemTimeOption != null) {
			String value = systemTimeOption;
			if (value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            final FastDateFormat dateFormat =
                    FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ssX", TimeZoneUtils.GMT, Locale.US, null);
			log.info("Setting systemTime (T0) to '%s'", value);
			try {
				dataConversionModule.systemTime = dateFormat.parse(value).getTime();
			} catch (final ParseException e) {
				throw new IllegalArgumentException(String.format(
						"Error parsing systemTime argument '%s' ! Expected format 'yyyy-MM-dd HH:mm:ssZ'.", value));
			}
		} else
			dataConversionModule.systemTime = System.currentTimeMillis();
	}

	private static void printUsage() {
		System.out.println("Usage: DataConversionModule regionpath=<path or name of region folder> " +
				"[configfile=<config file>] " +
				"[workflowid=<workflow id or comma separated list of workflow ids; id0,id2,...>]\n" +
				"[systemtime=<system time (yyyy-MM-dd HH:mm:ssZ)>] " +
				"[importpath=<path to import folder>] [exportpath=<path to export folder>] " +
				"[clearonstart=<true or false>] [loglevel=<debug, info, warn, error>]");
	}

	/**
	 * Returns the value of the first argument that starts with the name, ignoring case. The single
	 * character after the name, the '=', is dropped and the rest trimmed, so "RegionPath= C:/r "
	 * gives "C:/r" and "loglevel=" gives null.
	 */
	private static String getArgumentValue(final String name, final String[] args) {
		final String prefix = name.toLowerCase();
		for (final String arg : args) {
			if (arg.toLowerCase().startsWith(prefix)) return TextUtils.trimToNull(arg.substring(prefix.length() + 1));
		}
		return null;
	}

	/**
	 * Builds one WorkflowActivity per id, all sharing T0 and the session descriptor; the global
	 * import/export paths are overruled first so the workflows see them.
	 */
	private void run(final String workflowIds, final String importPath, final String exportPath) throws Exception {
		// #1 Add import/export paths to system properties
		// ---------------------------------------------------------------------------------------------------
		updateGlobalProperties(importPath, exportPath);

		// #2 Add workflow activities to run
		// ---------------------------------------------------------------------------------------------------
		final String[] workflowIdArray = TextUtils.split(workflowIds, ',', '"');
		activities = new ArrayList<>(workflowIdArray.length);
		for (final String workflowId : workflowIdArray) {
			final String id = TextUtils.trimToNull(workflowId);
			// Blank entries are skipped, so "a,,b" yields two activities.
			if (id == null) continue;
			final WorkflowActivity workflowActivity = new WorkflowActivity(getDataStore(), id, systemTime,
					systemActivityDescriptor);
			activities.add(workflowActivity);
		}

		// #3 Continue with performing actions
		// ---------------------------------------------------------------------------------------------------
		performActions();
	}

    private static void updateGlobalProperties(String importPath, String exportPath)
			throws FewsException, IOException, DataStoreException, ParseException {

		// Both paths are resolved before the null checks; only non-null ones overrule a global
		// property, but both current values are logged either way.
		importPath = resolvePath(importPath);
		exportPath = resolvePath(exportPath);

		if (importPath != null) GlobalProperties.overruleGlobalPropertyForDACAndUnitTest(
				GlobalPropertyKeys.IMPORT_FOLDER_ROOT.toString(), importPath.trim());
		if (exportPath != null) GlobalProperties.overruleGlobalPropertyForDACAndUnitTest(
				GlobalPropertyKeys.EXPORT_FOLDER_ROOT.toString(), exportPath.trim());
		// #3. Log global properties context
		log.info("%s=%s", GlobalPropertyKeys.IMPORT_FOLDER_ROOT,
				GlobalProperties.get(GlobalPropertyKeys.IMPORT_FOLDER_ROOT.toString()));
		log.info("%s=%s", GlobalPropertyKeys.EXPORT_FOLDER_ROOT,
				GlobalProperties.get(GlobalPropertyKeys.EXPORT_FOLDER_ROOT.toString()));
	}

	/**
	 * Expands property tags first, then makes a relative result absolute against the working
	 * directory of the process, not the region directory; null passes through unchanged.
	 */
	private static String resolvePath(String path) throws ParseException {
		if (path != null) {
			path = GlobalProperties.resolvePropertyTags(path);
			final File folderFile = new File(path);
			if (!folderFile.isAbsolute()) path = folderFile.getAbsolutePath();
		}
		return path;
	}

	private void run(File configFile) throws Exception {
		// #1 check if file exists
		// ---------------------------------------------------------------------------------------------------
		// If file does not exist, check if the config file can be found in REGION_HOME
		if (!configFile.exists()) {
			File file = FewsInstance.getRootConfigFile(configFile.getName());
			if (file == null || !file.exists()) throw new IllegalArgumentException(
					String.format("Can not find config file %s in either Region_Home or as absolute file.", configFile));
			configFile = file;
		}
		log.info("Start data conversion with config file: " + configFile);
		
		// #2 read the configuration
		// ---------------------------------------------------------------------------------------------------
		if (configFile.isAbsolute() == false) configFile = configFile.getAbsoluteFile();
		readConfiguration(configFile);

		// #3 continue with performing actions
		// ---------------------------------------------------------------------------------------------------
		performActions();
	}

    /** Creates a local system activity session.
	 * @throws DataStoreException */
	private static void initLocalSession(final DataConversionModule module) throws DataStoreException {
		// Adds a new session through the data store's run records, so FewsInstance.init and the
		// refresh in main must already have succeeded.
		module.systemActivityDescriptor = getDataStore().getRuns().getSystemActivityDescriptors().addSASession();
	}
	
	/**
	 * The rolling barrel, when enabled, is inserted at index 0 so it runs before every configured
	 * activity. An exception from one activity is logged and the loop goes on with the next, and
	 * activities must already be set by one of the run methods.
	 */
	private void performActions() throws SQLException {
		if (runRollingBarrel) {
			activities.add(0, new RollingBarrelActivity(getDataStore(), compactDataStore));
		}
		for (final Activity activity : activities) {
			try {
				log.info("Starting activity %s", activity.getId());
				activity.run();
			} catch (final Exception e) {
				log.error("Error running activity %s: %s", activity.getId(), e);
			}
		}
	}

	private void readConfiguration(final File configFile) throws Exception {
		// try-with-resources closes the reader and then the stream, whether parsing ends normally
		// or fails; "config.xml" is the name passed along, not the real file name.
		try (InputStream is = FileUtils.newInputStream(configFile);
			 AutoCloseableXMLStreamReader reader = XmlUtils.createStreamReader(is, "config.xml")) {
			final DataConversionConfigParser configParser = new DataConversionConfigParser();
			configParser.parse(reader, "config.xml", this);
		}
	}

	/**
	 * Called by DataConversionConfigParser.parse; the given list is used as is, and performActions
	 * later inserts into it when the rolling barrel is enabled.
	 */
	public void setActivities(final ArrayList<Activity> activities) {
		this.activities = activities;
	}
	
	public void setRollingBarrel(final boolean value) {
		runRollingBarrel = value;
	}
	
	public void setCompactDataStore(final boolean value) {
		compactDataStore = value;
	}
}
