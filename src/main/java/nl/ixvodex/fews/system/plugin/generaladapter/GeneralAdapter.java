/*
 * Runs a configured set of model activities as a workflow plugin. It reads the module instance's
 * configuration file, builds typed activity lists for five phases (start-up, export, execute,
 * import, shut-down) and runs them in that order, repeating the whole pass while
 * runActivitiesAgainAfterFinishingAll has been called during it. A map of tag variables (root,
 * work and temp dirs, time zero, task id, ensemble member index, time zone offset) is rebuilt
 * whenever the active ensemble changes. File names given to resolveTags and resolveFile pick up
 * the current values. Activities receive the adapter in their constructors and use it to read and
 * write time series, which share the run period, the external time shift and the list of unflushed
 * import handlers. When a model time step is set, the end of the run period is handed back to the
 * task run descriptor as an earlier overruling end time. The temp dir and variables are cleared
 * after each run.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.ExecuteActivitiesComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExportActivitiesComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterRunComplexType;
import nl.ixvodex.fews.castor.GeneralComplexType;
import nl.ixvodex.fews.castor.ImportActivitiesComplexType;
import nl.ixvodex.fews.castor.ImportTimeSeriesActivityComplexType;
import nl.ixvodex.fews.castor.ShutDownActivitiesComplexType;
import nl.ixvodex.fews.castor.StartUpActivitiesComplexType;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.dataExport.TimeSeriesExportContent;
import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandlerDelay;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class GeneralAdapter implements WorkflowPlugin {
	private final static Logger log = Logger.getLogger(GeneralAdapter.class);

	/**
	 * Read once at class load from the global properties; when true, runs on Windows warn about
	 * paths whose letter case differs from the file system (see checkFileWillExistOnLinux).
	 */
	private static final boolean CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM = GlobalProperties.getBoolean("checkFileWillExistOnCaseSensitiveFileSystem", false);
	/**
	 * When true, init sets externalTimeShift so that time zero seen by the external model falls on
	 * the year 2000 date.
	 */
	private static final boolean SHIFT_EXTERNAL_TIMES_TO_YEAR2000 = GlobalProperties.getBoolean("GA_shiftExternalTimesToYear2000", false);

	/**
	 * Tags replaced in configured texts by resolveTags; each tag is a key in variables, which
	 * buildTags fills.
	 */
	private static final String TEMP_DIR_TAG = "%TEMP_DIR%";
	private static final String ROOT_DIR_TAG = "%ROOT_DIR%";
	private static final String WORK_DIR_TAG = "%WORK_DIR%";
	/**
	 * The deprecated tags are filled with the same value as their replacements, so both spellings
	 * keep working.
	 */
	private static final String DEPRECATED_ENSEMBLE_MEMBER_INDEX_TAG = "%ENSEMBLE_MEMBER_ID%";
	private static final String ENSEMBLE_MEMBER_INDEX_TAG = "%ENSEMBLE_MEMBER_INDEX%";
	private static final String TIME0_VARIABLE = "%TIME0%";
	private static final String TASK_ID_VARIABLE = "%TASK_ID%";
	private static final String TIME_ZONE_OFFSET_SECONDS_VARIABLE = "%TIME_ZONE_OFFSET_SECONDS%";
	/**
	 * Receives time zero in milliseconds with externalTimeShift applied, while %TIME0% receives
	 * the formatted date.
	 */
	private static final String DEPRECATED_TIME0_MILLIS_VARIABLE = "#TIME0#";


	/**
	 * Set by run or parseImportExportActivitiesFromConfigFile; the latter refuses to work once
	 * this is non-null.
	 */
	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	/**
	 * ensemble is the full set being run; activeEnsemble is either that same instance or a
	 * one-member ensemble during a member loop, and buildTags tells them apart by identity.
	 */
	private Ensemble ensemble = null;
	private Ensemble activeEnsemble = null;

	private GeneralAdapterRunComplexType config = null;
	private GeneralComplexType generalSettings = null;

	private RegionConfig regionConfig = null;
	/**
	 * Default until readGeneralSettings reads the configured version.
	 */
	private PiVersion piVersion = PiVersion.VERSION_1_7;
	private IdMap exportIdMap = null;
	private IdMap importIdMap = null;
	/**
	 * Cleared and refilled from the configuration on each readGeneralSettings call.
	 */
	private final List<String> dumpDirList = new ArrayList<String>();

	/**
	 * Tag-to-value map used by resolveTags; run clears it in its finally block, so each run starts
	 * with it empty.
	 */
	private final Map<String, String> variables = new HashMap<String, String>(10);

	/**
	 * Written in place of missing values in exported content; -999 unless configured.
	 */
	private float missingValue = -999;
	private boolean convertDatum = false;
	/**
	 * GMT unless configured; configured zones that use daylight saving time are rejected.
	 */
	private TimeZone timeZone = DateUtils.GMT;
	/**
	 * Formats time zero for %TIME0%; readGeneralSettings replaces its time zone and, when
	 * configured, its pattern.
	 */
	private SimpleDateFormat time0DateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * When set, run period end times and overruling end times are moved back to a valid time of
	 * this step.
	 */
	private TimeStep modelTimeStep = null;
	/**
	 * Milliseconds applied as a delay to series read for export and as the negated delay to
	 * imported content; zero unless SHIFT_EXTERNAL_TIMES_TO_YEAR2000 is on.
	 */
	private long externalTimeShift = 0;

	/**
	 * Stays null when the configuration has no burn-in profiles.
	 */
	private BurnInProfiles burnInProfiles = null;

	private UnitConversions exportUnitConverter = null;
	private UnitConversions importUnitConverter = null;

	/**
	 * One list per phase, run in list order. Each read method clears its list before filling it,
	 * but returns early without clearing when its phase is absent from the configuration.
	 */
	private List<GeneralAdapterRunnable> startUpActivities = new ArrayList<GeneralAdapterRunnable>();
	private List<GeneralAdapterRunnable> exportActivities = new ArrayList<GeneralAdapterRunnable>();
	private List<GeneralAdapterRunnable> executeActivities = new ArrayList<GeneralAdapterRunnable>();
	private List<GeneralAdapterRunnable> importActivities = new ArrayList<GeneralAdapterRunnable>();
	private List<GeneralAdapterRunnable> shutDownActivities = new ArrayList<GeneralAdapterRunnable>();

	/**
	 * Set while reading and running activities so that error messages can name the activity that
	 * failed.
	 */
	private String currentActivityName = null;
	private int currentActivityIndex = -1;

	/**
	 * Periods of the series read for export, joined, with end times aligned to modelTimeStep; null
	 * until the first series is read.
	 */
	private Period runPeriod = null;
	/**
	 * One run period per ensemble member, indexed like ensemble.get(i), filled by the member loop
	 * in runActivity.
	 */
	private Period[] ensembleMemberRunPeriods = null;

	private ConfigFile configFile = null;
	private GeneralAdapterRunnable currentActivity = null;
	/**
	 * Set by runActivitiesAgainAfterFinishingAll() and reset at the start of each pass.
	 */
	private boolean runActivitiesAgainAfterFinishingAll = false;

	private boolean stateLoopTimeStepDefined = false;
	/**
	 * Long.MIN_VALUE stands for no state exported yet in this run; run resets it.
	 */
	private long lastExportedStateTime = Long.MIN_VALUE;

	/**
	 * Import handlers from createTimeSeriesContentHandler that runActivity flushes after each
	 * activity run, or after each member run in a member loop.
	 */
	private List<TimeSeriesImportContentHandler> unflushedContentHandlers = new ArrayList<TimeSeriesImportContentHandler>();

	/**
	 * Caches a path to its canonical path to avoid repeated file system lookups. Paths inside
	 * tempDir are stored relative to it, so entries still apply after a later run creates a
	 * different temp dir.
	 */
	private Map<String, String> canonicalPaths = new HashMap<String, String>(16);
	/**
	 * Created on first use of %TEMP_DIR% in resolveTags; deleted after the run unless debug
	 * logging is on.
	 */
	private File tempDir = null;
	/**
	 * Set once a resolved text uses the temp dir or member index tag; the activities then run
	 * without locking on the module instance descriptor.
	 */
	private boolean dirPerEnsembleMember = false;
	/**
	 * Dirs already ensured by ensureDirExists, so each is created at most once per adapter
	 * instance.
	 */
	private Set<File> existingDirs = new HashSet<File>();


	/**
	 * Validates the arguments, initializes or refreshes the adapter, aligns overruling end times
	 * to the model time step and runs all activity phases. Shared run state (run period, member
	 * periods, last exported state time) is reset before the activities start.
	 */
	@Override
	public void run(final DataStore dataStore,
					final TaskRunDescriptor taskRunDescriptor,
					final ModuleInstanceDescriptor moduleInstanceDescriptor,
					final Ensemble ensemble) throws Exception {

		if (dataStore == null) {
			throw new IllegalArgumentException("dataStore == null");
		}

		if (taskRunDescriptor == null) {
			throw new IllegalArgumentException("taskRunDescriptor == null");
		}

		if (moduleInstanceDescriptor == null) {
			throw new IllegalArgumentException("moduleInstanceDescriptor == null");
		}

		if (ensemble == null) {
			throw new IllegalArgumentException("ensemble == null");
		}

		this.dataStore = dataStore;
		this.ensemble = ensemble;
		this.activeEnsemble = ensemble;

		// The finally block of the previous run clears both, so these hold between runs of the
		// same adapter instance.
		assert tempDir == null;
		assert variables.isEmpty();

		try {

			// Compared by identity: a repeated call with the same descriptors keeps the parsed
			// configuration and activity objects and only rebuilds the tag values.
			if (this.moduleInstanceDescriptor == moduleInstanceDescriptor && this.taskRunDescriptor == taskRunDescriptor)
				buildTags(); // only build tags
			else {
				this.taskRunDescriptor = taskRunDescriptor;
				this.moduleInstanceDescriptor = moduleInstanceDescriptor;
				init();
			}

			// Done before any activity runs, so series read for export stop at a valid model time.
			setEarlierOverrulingEndTimeForModelTimeStep();
			// Runs after ensemble is set and before ensembleMemberRunPeriods is sized, so the
			// array matches a replaced ensemble.
			if (generalSettings.hasEnsembleMemberCount()) applyEnsembleMemberCountHack();

			runPeriod = null;
			ensembleMemberRunPeriods = new Period[this.ensemble.size()];
			lastExportedStateTime = Long.MIN_VALUE;

			if (log.isDebugEnabled()) logDebugOverrulingEndTimes();

			runActivitiesSynchronized();

			// The run period end is handed on to later modules only when a model time step is
			// configured.
			if (modelTimeStep != null) setEarlierOverrulingEndTimeForNextModules();

		} finally {
			// The field is cleared before deletion is queued, so the next run starts without a
			// temp dir; with debug logging on, the dir stays on disk.
			File tempDir = this.tempDir;
			this.tempDir = null;
			variables.clear();
			if (!log.isDebugEnabled() && tempDir != null) TempDirFactory.deleteTempDirInBackground(tempDir);
		}
	}

	private void logDebugOverrulingEndTimes() {
		for (int i = 0, n = ensemble.size(); i < n; i++) {
			EnsembleMember ensembleMember = ensemble.get(i);
			long overrulingEndTime = taskRunDescriptor.getOverrulingEndTime(ensembleMember);
			// Long.MAX_VALUE means no overruling end time for that member, so nothing is logged
			// for it.
			if (overrulingEndTime == Long.MAX_VALUE) continue;
			String ensembleMemberText = ensembleMember == EnsembleMember.MAIN ?
					"" : " for ensemble member " + ensembleMember;
			log.debug("Current overruling end time is " + new Date(overrulingEndTime) + ensembleMemberText);
		}
	}

	/**
	 * Builds a loop ensemble from 0 to the configured count minus one, so a count of 3 gives 0 to
	 * 2. This is done only when the workflow supplies Ensemble.ONLY_MAIN; otherwise the error is
	 * logged and the workflow ensemble is kept.
	 */
	private void applyEnsembleMemberCountHack() {
		assert generalSettings.hasEnsembleMemberCount();
		if (ensemble != Ensemble.ONLY_MAIN)
			log.error("Config.Error: Do not specify the obsolete ensembleMemberCount when ensemble configured in the workflow\n" + configFile);
		else
			ensemble = new Ensemble("general adapter loop", 0, generalSettings.getEnsembleMemberCount() - 1);
	}

	/**
	 * Order matters: the configuration is read before the settings. The settings set the time zone
	 * and time0 format that buildTags uses, and buildTags fills the variables before the activity
	 * constructors run.
	 */
	private void init() throws Exception {
		// shift by a whole number of days
		if (SHIFT_EXTERNAL_TIMES_TO_YEAR2000)
			externalTimeShift = (DateUtils.YEAR2000 - taskRunDescriptor.getTime0()) / 86400000L * 86400000L;
		readConfiguration();
		readGeneralSettings();
		readBurnInProfiles();
		buildTags();
		readActivities();
		log.info("General Adapter initialized for task - " + taskRunDescriptor);
	}

	private void readActivities() throws Exception {
		try {
			readStartUpActivities();
			readExportActivities();
			readExecuteActivities();
			readImportActivities();
			readShutDownActivities();
		} catch (Exception e) {
			// The index is reported 1-based together with the name set by startReadActivity, for
			// example "in 2:export time series activity".
			throw new Exception(ExceptionUtils.getMessage(e)
					+ " in " + (currentActivityIndex + 1) + ':' + currentActivityName + " activity", e);
		}
	}



	private void readBurnInProfiles() throws Exception {
		BurnInProfileComplexType[] profiles = config.getBurnInProfile();
		// Without profiles burnInProfiles stays null.
		if (profiles == null) return;
		burnInProfiles = BurnInProfiles.createFromCastor(profiles, regionConfig);
	}

	private void readConfiguration() throws Exception {
		configFile = taskRunDescriptor.getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
		// The module instance must have an active config file in the task run descriptor;
		// otherwise the adapter cannot run.
		if (configFile == null)
			throw new GeneralAdapterException("Could not get configuration for " + moduleInstanceDescriptor);
		config = configFile.unmarshal(GeneralAdapterRunComplexType.class, taskRunDescriptor);
		generalSettings = config.getGeneral();
		regionConfig = taskRunDescriptor.getRegionConfig();
	}


	private void readGeneralSettings() throws Exception {
		// The version is looked up through its string form.
		piVersion = PiVersion.get(generalSettings.getPiVersion().toString());
		assert piVersion != null;

		// The root dir cannot reference itself or the work dir, and the work dir cannot reference
		// itself. buildTags resolves the work dir after filling %ROOT_DIR%, and
		// containsEnsembleMemberIndexTag follows these tags recursively, so these checks keep that
		// recursion finite.
		if (generalSettings.getRootDir().contains(ROOT_DIR_TAG)) throw new GeneralAdapterException("root dir contains " + ROOT_DIR_TAG);
        if (generalSettings.getRootDir().contains(WORK_DIR_TAG)) throw new GeneralAdapterException("root dir contains " + WORK_DIR_TAG);
        if (generalSettings.getWorkDir().contains(WORK_DIR_TAG)) throw new GeneralAdapterException("work dir contains " + WORK_DIR_TAG);

		exportIdMap = this.taskRunDescriptor.getIdMap(generalSettings.getExportIdMap());
		importIdMap = this.taskRunDescriptor.getIdMap(generalSettings.getImportIdMap());

		dumpDirList.clear();
		// Copies the configured dump dirs in configuration order.
		for (int i = 0; i < generalSettings.getDumpDir().length; i++)
			dumpDirList.add(generalSettings.getDumpDir(i));

		if (generalSettings.hasMissVal()) {
			missingValue = (float) generalSettings.getMissVal();
		}

		convertDatum = generalSettings.getConvertDatum();

		if (generalSettings.getTimeZone() != null) {
            timeZone = CastorUtils.createTimeZoneFromCastor(generalSettings.getTimeZone());

            // Only the raw offset is used, for %TIME_ZONE_OFFSET_SECONDS% and the exported times,
            // so a zone with daylight saving time would give wrong times for part of the year.
            if (timeZone.useDaylightTime()) {
                throw new GeneralAdapterException("The general adapter does not support time zones with are using daylight saving time "
						+ generalSettings.getTimeZone().getTimeZoneName());
            }
        }
        // Set even when no zone is configured, so the default format writes time zero in GMT.
        time0DateFormat.setTimeZone(timeZone);
		if (generalSettings.getTime0Format() != null)
			time0DateFormat.applyPattern(generalSettings.getTime0Format());

		if (generalSettings.getModelTimeStep() != null)
			modelTimeStep = CastorUtils.createTimeStepFromCastor(generalSettings.getModelTimeStep(), taskRunDescriptor.getRegionConfig().getTimeSteps(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());

		exportUnitConverter = taskRunDescriptor.getUnitConversions(generalSettings.getExportUnitConversionsId());
		importUnitConverter = taskRunDescriptor.getUnitConversions(generalSettings.getImportUnitConversionsId());
	}

	// guess all files that needs to be read
	private void runActivitiesSynchronized() throws Exception {
		// Resolving the file names now can create tempDir and set dirPerEnsembleMember, which
		// decides below whether a lock is needed. The casts rely on the export and import lists
		// holding only ExportActivity and ImportActivity instances.
		for (int i = 0, n = exportActivities.size(); i < n; i++) {
			ExportActivity exportActivity = (ExportActivity) exportActivities.get(i);
			exportActivity.getExportFile();
		}

		for (int i = 0, n = importActivities.size(); i < n; i++) {
			ImportActivity importActivity = (ImportActivity) importActivities.get(i);
			importActivity.getImportFile();
		}

		if (dirPerEnsembleMember)
			runActivities();
		else
			// run the activities synchronized on the moduleinstancedescriptor
			synchronized (moduleInstanceDescriptor) {
				runActivities();
			}
	}

	/**
	 * Each pass runs the five phases in order. The import dirs are created after the export phase
	 * and before the execute phase, so the model can write its output into them. A failure is
	 * rethrown with the current activity and, for a non-main ensemble, the ensemble.
	 */
	private void runActivities() throws Exception {
		try {
			do {
				runActivitiesAgainAfterFinishingAll = false;
				runActivities(startUpActivities, "Performing startup activities.");
				runActivities(exportActivities, "Performing export activities.");
				ensureDirsExistsImportActivities();
				runActivities(executeActivities, "Performing execute activities.");
				runActivities(importActivities, "Performing import activities.");
				runActivities(shutDownActivities, "Performing shutdown activities.");
			} while (runActivitiesAgainAfterFinishingAll);
		} catch (Exception e) {
			String ensembleText = activeEnsemble == Ensemble.ONLY_MAIN ? "" : " for ensemble " + activeEnsemble;
			throw new Exception(ExceptionUtils.getMessage(e) + " while running " + currentActivity + ensembleText, e);
		}
	}

	/**
	 * Rebuilds all variables for the current active ensemble. The member index tag is "0" for the
	 * full ensemble and the member's index inside a member loop. %ROOT_DIR% is stored before
	 * %WORK_DIR% is resolved, so a work dir given relative to %ROOT_DIR% can resolve.
	 */
	private void buildTags() throws Exception {
		variables.clear();
		// Identity check: any one-member ensemble created by a member loop is a different instance
		// from ensemble.
		String ensembleMemberIndexTag = activeEnsemble == ensemble ? "0" :
				String.valueOf(activeEnsemble.get(0).getMemberIndex());
		if (tempDir != null)
			variables.put(TEMP_DIR_TAG, tempDir.getPath());
		variables.put(ENSEMBLE_MEMBER_INDEX_TAG, ensembleMemberIndexTag);
		variables.put(DEPRECATED_ENSEMBLE_MEMBER_INDEX_TAG, ensembleMemberIndexTag);

		variables.put(TASK_ID_VARIABLE, taskRunDescriptor.getTaskDescriptor().getId());
		// Raw offset in seconds, for example 3600000 ms gives "3600".
		variables.put(TIME_ZONE_OFFSET_SECONDS_VARIABLE, String.valueOf(timeZone.getRawOffset() / 1000L));

		String time0Text = time0DateFormat.format(new Date(taskRunDescriptor.getTime0() + externalTimeShift));
		variables.put(TIME0_VARIABLE, time0Text);
		// The lower-case spellings of both time zero tags are accepted as well.
		variables.put(TIME0_VARIABLE.toLowerCase(), time0Text);
		String time0MillisText = String.valueOf(taskRunDescriptor.getTime0() + externalTimeShift);
		variables.put(DEPRECATED_TIME0_MILLIS_VARIABLE, time0MillisText);
		variables.put(DEPRECATED_TIME0_MILLIS_VARIABLE.toLowerCase(), time0MillisText);
		variables.put(ROOT_DIR_TAG, resolveFile((File)null, generalSettings.getRootDir()).getPath());
		variables.put(WORK_DIR_TAG, resolveRootFile(generalSettings.getWorkDir()).getPath());
	}

	/**
	 * Replaces all tags in text with their current values; null gives null. The result depends on
	 * the active ensemble when this is called. The first %TEMP_DIR% found creates the temp dir,
	 * and both that tag and the member index tags mark the run as using a dir per member.
	 */
	public String resolveTags(String text) {
		if (text == null) return null;

		// define tempDir the first time we find the temp_dir tag
		if (text.contains(TEMP_DIR_TAG) && tempDir == null) {
			dirPerEnsembleMember = true;
			try {
				// The name includes the region, module instance and ensemble, so concurrent runs
				// get distinct dirs.
				tempDir = TempDirFactory.createTempDir("FEWS_" + FewsInstance.getRegionId() + '_' + moduleInstanceDescriptor.getId() + '_' + ensemble + '_', "");

				log.debug("Temp dir created " + tempDir + ", in debug mode the temp dir is not deleted till shutdown of FEWS");
				variables.put(TEMP_DIR_TAG, tempDir.getPath());
			} catch (Exception e) {
				// Rethrown unchecked because this method declares no checked exceptions.
				throw new RuntimeException(e.getMessage(), e);
			}
		}

		if (text.contains(ENSEMBLE_MEMBER_INDEX_TAG) || text.contains(DEPRECATED_ENSEMBLE_MEMBER_INDEX_TAG)) dirPerEnsembleMember = true;

		return TextUtils.replaceAll(text, variables);
	}

	public List<String> resolveTags(List<String> list) {
		// Resolves each element in order; null elements stay null, and the list itself must not be
		// null.
		List<String> res = new ArrayList<String>(list.size());
		for (int i = 0, n = list.size(); i < n; i++)
			res.add(resolveTags(list.get(i)));
		return res;
	}

	// resolve files and return canonical file instance
	public File resolveExportFile(String fileName) {
		// The export dir is itself resolved with no parent dir first, then fileName is resolved
		// relative to it.
		return resolveFile(generalSettings.getExportDir(), fileName);
	}

	// resolve files and return canonical file instance
	public File resolveImportFile(String fileName) {
		return resolveFile(generalSettings.getImportDir(), fileName);
	}

	// resolve files and return canonical file instance
	public File resolveRootFile(String fileName) {
		return resolveFile(getRootDir(), fileName);
	}

	private File resolveFile(String rootDirName, String fileName) {
		// Resolved with no parent, so a relative dir name is taken relative to the process's
		// current directory, with a warning.
		File rootDir = resolveFile((File)null, rootDirName);
		return resolveFile(rootDir, fileName);
	}

	// resolve files and return canonical file instance if it is valid anyway return original file
	public File resolveFile(File rootDir, String fileName){
		if (fileName == null) return null;
		String resolvedFileName = resolveTags(fileName);
		File res = new File(resolvedFileName);
		if (!res.isAbsolute()) {
			if (rootDir != null)
				res = new File(rootDir, resolvedFileName);
			else {
				log.warn("Config.Warn: Please specify an absolute path instead of " + resolvedFileName);
				res = res.getAbsoluteFile();
			}
		}
		checkFileWillExistOnLinux(res);
		return getCanonical(res);
	}

	private File getCanonical(File file) {
		// For example, with tempDir /tmp/FEWS_a, the file /tmp/FEWS_a/in/x.xml is cached under
		// "/in/x.xml"; a later run with tempDir /tmp/FEWS_b finds that entry and prefixes the new
		// temp dir path.
		boolean inTempDir = tempDir != null && file.getPath().startsWith(tempDir.getPath());
		String relPath = inTempDir ? file.getPath().substring(tempDir.getPath().length()) : file.getPath();
		String canonicalPath = canonicalPaths.get(relPath);
		if (canonicalPath != null)
			return  inTempDir ? new File(tempDir.getPath() + canonicalPath) : new File(canonicalPath);

		try {
			File res = file.getCanonicalFile();
			String relCanonicalPath = inTempDir ? res.getPath().substring(tempDir.getPath().length()) : res.getPath();
			canonicalPaths.put(relPath, relCanonicalPath);
			return res;
		} catch (IOException e) {
			// If the path cannot be made canonical, the file is returned unchanged and nothing is
			// cached.
			if (log.isDebugEnabled()) log.debug("Invalid characters in path name " + file);
			return file;
		}
	}

	private static void checkFileWillExistOnLinux(File res) {
		// class level property
		if (!CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM) return;

		// only check on windows
		if (!SystemUtils.IS_MS_WINDOWS) return;

		// check if file will get canonical path specified in on a linux system
		try {
			// With the drive letter in upper case, any other difference from the canonical path is
			// a letter-case mismatch that a case-sensitive file system would not resolve.
			String specifiedPath = FileUtils.driveLetterToUpperCase(res.getPath());
			String canonicalPath = res.getCanonicalPath();
			if (specifiedPath.equals(canonicalPath)) return;
			log.warn("GA.Warn:File will not exist on linux case sensitive file system." + '\n' +
					"specified: " + specifiedPath + '\n' +
					"file system: " + canonicalPath);
		} catch (IOException e) {
			// The failure is ignored at run time; this fails only when assertions are enabled.
			assert false;
		}
	}

	/**
	 * Within the phase the order is purge, make dir, unzip, zip, whatever the order in the
	 * configuration file. startReadActivity is called before each constructor so that a failure
	 * names that activity.
	 */
	private void readStartUpActivities() throws Exception {
		StartUpActivitiesComplexType activities = config.getActivities().getStartUpActivities();
		if (activities == null) return;

		startUpActivities.clear();

		int n = activities.getPurgeActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("purge", i);
			startUpActivities.add(new PurgeActivity(activities.getPurgeActivity(i), this));
		}

		n = activities.getMakeDirCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("make dir", i);
			startUpActivities.add(new MakeDirActivity(activities.getMakeDir(i), this));
		}

		n = activities.getUnzipActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("unzip", i);
			startUpActivities.add(new UnzipActivity(activities.getUnzipActivity(i), this));
		}

		n = activities.getZipActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("zip", i);
			startUpActivities.add(new ZipActivity(activities.getZipActivity(i), this));
		}
	}

	/**
	 * The fixed order is state, time series, data set, parameter, map stacks, profiles, netcdf,
	 * table, and the single run file activity last. Profiles are exported by
	 * ExportTimeSeriesActivity with their own configuration.
	 */
	private void readExportActivities() throws Exception {
		ExportActivitiesComplexType activities = config.getActivities().getExportActivities();
		if (activities == null) return;

		exportActivities.clear();

		int n = activities.getExportStateActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export state", i);
			exportActivities.add(new ExportStateActivity(activities.getExportStateActivity(i), this));
		}

		n = activities.getExportTimeSeriesActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export time series", i);
			exportActivities.add(new ExportTimeSeriesActivity(activities.getExportTimeSeriesActivity(i), this));
		}

		n = activities.getExportDataSetActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export data set", i);
			exportActivities.add(new ExportDataSetActivity(activities.getExportDataSetActivity(i), this));
		}

		n = activities.getExportParameterActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export parameter", i);
			exportActivities.add(new ExportParameterActivity(activities.getExportParameterActivity(i), this));
		}

		n = activities.getExportMapStacksActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export map stack", i);
			exportActivities.add(new ExportMapStacksActivity(activities.getExportMapStacksActivity(i), this));
		}

		n = activities.getExportProfilesActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export profile", i);
			exportActivities.add(new ExportTimeSeriesActivity(activities.getExportProfilesActivity(i), this));
		}

		n = activities.getExportNetcdfActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export net cdf", i);
			exportActivities.add(new ExportPiNetcdfActivity(activities.getExportNetcdfActivity(i), this));
		}
		n = activities.getExportTableActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("export table", i);
			exportActivities.add(new DeprecatedExportTablesActivity(activities.getExportTableActivity(i), this));
		}

		if (activities.getExportRunFileActivity() != null) {
			// The run file activity occurs at most once, so it is reported with index 0.
			startReadActivity("export run file", 0);
			exportActivities.add(new ExportRunFileActivity(activities.getExportRunFileActivity(), this));
		}
	}

	/**
	 * A command with an executable becomes an executable activity; any other command is run as a
	 * Java activity.
	 */
	private void readExecuteActivities() throws Exception {
		ExecuteActivitiesComplexType activities = config.getActivities().getExecuteActivities();
		if (activities == null) return;
		executeActivities.clear();
		int n = activities.getExecuteActivityCount();
		for (int i = 0; i < n; i++) {
			ExecuteActivityComplexType activity = activities.getExecuteActivity(i);
			if (activity.getCommand().getExecutable() != null) {
				startReadActivity("execute executable", i);
				executeActivities.add(new ExecuteExecutableActivity(activity, this));
			} else {
				assert activity.getCommand().getCommandComplexTypeSequence() != null;
				startReadActivity("execute java", i);
				ExecuteJavaActivity javaActivity = new ExecuteJavaActivity(activity, this);
				log.debug("Java activity: " + javaActivity);
				executeActivities.add(javaActivity);
			}
		}
	}

	/**
	 * The fixed order is state, time series, map stacks, profiles, netcdf, CSV module run tables.
	 */
	private void readImportActivities() throws Exception {
		ImportActivitiesComplexType activities = config.getActivities().getImportActivities();
		if (activities == null) return;
		importActivities.clear();

		int n = activities.getImportStateActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import state", i);
			importActivities.add(new ImportStateActivity(activities.getImportStateActivity(i), this));
		}

		n = activities.getImportTimeSeriesActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import time series", i);
			importActivities.add(new ImportTimeSeriesActivity(activities.getImportTimeSeriesActivity(i), this));
		}

		n = activities.getImportMapStacksActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import map stack", i);
			importActivities.add(new ImportMapStacksActivity(activities.getImportMapStacksActivity(i), this));
		}

		n = activities.getImportProfilesActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import profile", i);
			importActivities.add(new ImportProfilesActivity(activities.getImportProfilesActivity(i), this));
		}

		n = activities.getImportPiNetcdfActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import netcdf", i);
			// The netcdf import activity carries the same sequence as a time series import activity.
			ImportTimeSeriesActivityComplexType importNetcdfConfig = new ImportTimeSeriesActivityComplexType();
			importNetcdfConfig.setImportTimeSeriesActivitySequence(activities.getImportPiNetcdfActivity(i).getImportTimeSeriesActivitySequence());
			importActivities.add(new ImportPiNetcdfActivity(importNetcdfConfig, this));
		}

		n = activities.getImportCsvModuleRunTablesActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("import CSV module data", i);
			importActivities.add(new ImportCsvModuleRunTablesActivity(activities.getImportCsvModuleRunTablesActivity(i), this));
		}
	}

	/**
	 * Unlike start-up, the shut-down order is unzip, zip, purge.
	 */
	private void readShutDownActivities() throws Exception {
		ShutDownActivitiesComplexType activities = config.getActivities().getShutDownActivities();
		if (activities == null) return;
		shutDownActivities.clear();

		List<GeneralAdapterRunnable> listTarget = shutDownActivities;

		int n = activities.getUnzipActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("unzip activity", i);
			listTarget.add(new UnzipActivity(activities.getUnzipActivity(i), this));
		}

		n = activities.getZipActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("zip activity", i);
			listTarget.add(new ZipActivity(activities.getZipActivity(i), this));
		}

		n = activities.getPurgeActivityCount();
		for (int i = 0; i < n; i++) {
			startReadActivity("purge activity", i);
			listTarget.add(new PurgeActivity(activities.getPurgeActivity(i), this));
		}
	}

	private void startReadActivity(String name, int index) {
		if (log.isDebugEnabled())
			log.debug("Start reading config for " + (index + 1) + ':' + name);
		currentActivityName = name;
		currentActivityIndex = index;
	}

	/**
	 * currentActivityIndex is set to the 0-based position before each run, so error texts can
	 * report it.
	 */
	private void runActivities(List<GeneralAdapterRunnable> activities, String debugInfoMessage) throws Exception {
		if (activities == null) return;
		if (log.isDebugEnabled())
			log.debug(debugInfoMessage);

		for (int i = 0, n = activities.size(); i < n; i++) {
			currentActivityIndex = i;
            runActivity(activities.get(i));
		}
	}

	private void ensureDirsExistsImportActivities() throws Exception {
		if (importActivities == null) return;
		if (log.isDebugEnabled())
			log.debug("Ensure dirs for import activities");
		for (int i = 0, n = importActivities.size(); i < n; i++) {
			currentActivityIndex = i;
            ensureDirExistsImportActivity((ImportActivity) importActivities.get(i));
		}
	}

	/**
	 * For an activity with a member loop and more than one member, each member's import file is
	 * resolved with that member's tags, so every member's parent dir is created. The full ensemble
	 * and its tags are restored afterwards.
	 */
	private void ensureDirExistsImportActivity(ImportActivity activity) throws Exception {
		currentActivity = activity;
		if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
			for (int i = 0, n = ensemble.size(); i < n; i++) {
                activeEnsemble = new Ensemble(ensemble.get(i));
				buildTags();

				if (log.isDebugEnabled())
					log.debug("* Ensure dir for import activity   " +(currentActivityIndex + 1) + ':' + activity + " for ensemble member " + activeEnsemble.get(0));

				File importFile = activity.getImportFile();
				ensureDirExists(importFile.getParentFile());
			}
			activeEnsemble = ensemble;
			buildTags();
		} else {
			if (log.isDebugEnabled())
				log.debug("* Ensure dir for import activity  " +(currentActivityIndex + 1) + ':' + activity);
			File importFile = activity.getImportFile();
			ensureDirExists(importFile.getParentFile());
		}
	}

	/**
	 * Runs one activity, once per member when it needs a member loop and the ensemble has more
	 * than one member, and otherwise once. Each member starts from the run period outside the
	 * loop, joined with that member's earlier period.
	 */
	private void runActivity(GeneralAdapterRunnable activity) throws Exception {
		currentActivity = activity;
        if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
			Period noLoopPeriod = runPeriod;
			for (int i = 0, n = ensemble.size(); i < n; i++) {
                activeEnsemble = new Ensemble(ensemble.get(i));
				Period ensembleMemberTimeSeriesPeriod = ensembleMemberRunPeriods[i];
				// Without an outer period the member's own period is used; without a member period
				// the outer period is used; otherwise the two are joined. Both null gives null.
				runPeriod = noLoopPeriod == null ? ensembleMemberTimeSeriesPeriod : ensembleMemberTimeSeriesPeriod == null ? noLoopPeriod : ensembleMemberTimeSeriesPeriod.join(noLoopPeriod);
				buildTags();

				if (log.isDebugEnabled())
					log.debug("* Start " +(currentActivityIndex + 1) + ':' + activity + " for ensemble member " + activeEnsemble.get(0));

				activity.run();

				// Flushing per member writes what was imported under this member's active ensemble
				// before the next member's tags are built.
				flushContentHandlers();

				// Keeps the member's period, which reads during the activity may have extended
				// through updateRunPeriod.
				ensembleMemberRunPeriods[i] = runPeriod;
			}
			activeEnsemble = ensemble;
			// Restoring the outer period keeps reads made for one member out of the shared run
			// period.
			runPeriod = noLoopPeriod;
			buildTags();
		} else {
			if (log.isDebugEnabled())
				log.debug("* Start " +(currentActivityIndex + 1) + ':' + activity);

			activity.run();

			flushContentHandlers();
		}
	}

    /*
    getters and api
    */

	public boolean isConvertDatum() {
		return convertDatum;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public PiVersion getPiVersion() {
		return piVersion;
	}

	public File getDiagnosticFile() {
		// The diagnostic file name is resolved relative to the work dir with the current tags.
		return resolveFile(getWorkDir(), generalSettings.getDiagnosticFile());
	}

	public List<String> getDumpDirList() {
		// The live list is returned, not a copy.
		return dumpDirList;
	}

	public File getDumpFileDir() {
		return resolveFile(getWorkDir(), generalSettings.getDumpFileDir());
	}

	public IdMap getExportIdMap() {
		return exportIdMap;
	}

	public List<GeneralAdapterRunnable> getImportActivities() {
		return importActivities;
	}

	public List<GeneralAdapterRunnable> getExecuteActivities() {
		return executeActivities;
	}

	public List<GeneralAdapterRunnable> getExportActivities() {
		return exportActivities;
	}

	public IdMap getImportIdMap() {
		return importIdMap;
	}

	public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
		return moduleInstanceDescriptor;
	}

	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	public GeneralAdapterRunComplexType getConfig() {
		return config;
	}

	public File getRootDir() {
		// Resolved again on each call, so the result follows the current tags.
		return resolveFile((File)null, generalSettings.getRootDir());
	}

	public TaskRunDescriptor getTaskRunDescriptor() {
		return taskRunDescriptor;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public long getExternalTimeShift() {
		return externalTimeShift;
	}

	public File getWorkDir() {
		return resolveRootFile(generalSettings.getWorkDir());
	}

	public String getExportDataSetDirName() {
		return generalSettings.getExportDataSetDir();
	}

	public Ensemble getActiveEnsemble() {
		return activeEnsemble;
	}

	public Ensemble getEnsemble() {
		return ensemble;
	}

	public UnitConversions getExportUnitConverter() {
		return exportUnitConverter;
	}

	public UnitConversions getImportUnitConverter() {
		return importUnitConverter;
	}

	public Period getRunPeriod() {
		return runPeriod;
	}

	public TimeSeriesView createActiveTimeSeriesView() throws Exception {
		// Uses the active ensemble, so inside a member loop the view covers only that member.
		return dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble);
	}

	/**
	 * The handler is registered for flushing after the current activity. With a nonzero shift it
	 * is wrapped with a delay of -externalTimeShift, the inverse of the delay readTimeSeries
	 * applies on export.
	 */
	public TimeSeriesContentHandler createTimeSeriesContentHandler(TimeSeriesSets timeSeriesSets) throws Exception {
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler res = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		res.setTimeSeriesSets(timeSeriesSets);
		res.setIdMap(importIdMap);
		res.setConvertDatum(convertDatum);
		res.setDefaultEnsemble(activeEnsemble);
		res.setDefaultTimeZone(timeZone);
		res.setUnitConversions(importUnitConverter);
		res.setDefaultGeoDatum(GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
		unflushedContentHandlers.add(res);
		return externalTimeShift == 0 ? res : new TimeSeriesContentHandlerDelay(res, -externalTimeShift);
	}

	private void flushContentHandlers() {
		if (unflushedContentHandlers.isEmpty()) return;
		for (TimeSeriesImportContentHandler contentHandler : unflushedContentHandlers) {
			contentHandler.flush();
		}
		unflushedContentHandlers.clear();
	}

	/**
	 * Configured like createTimeSeriesContentHandler but without the default geo datum, without
	 * the time shift wrapper, and without registering for the automatic flush in runActivity.
	 */
	public TimeSeriesImportContentHandler createFewsHeaderFactory(TimeSeriesSets timeSeriesSets) throws Exception {
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler res = new TimeSeriesImportContentHandler(dataStore, timeSeriesView);
		res.setTimeSeriesSets(timeSeriesSets);
		res.setIdMap(importIdMap);
		res.setConvertDatum(convertDatum);
		res.setDefaultEnsemble(activeEnsemble);
		res.setDefaultTimeZone(timeZone);
		res.setUnitConversions(importUnitConverter);
		return res;
	}

	public TimeSeriesContent createTimeSeriesContent(TimeSeriesSets timeSeriesSets,
                                                     boolean omitMisVals,
                                                     boolean omitEmptyTimeSeries,
                                                     Period forecastSelectionPeriod,
                                                     boolean ignoreRunPeriod) throws Exception {

		// Convenience overload with thresholds left out and no missing value check.
		return createTimeSeriesContent(timeSeriesSets, omitMisVals, omitEmptyTimeSeries,
				forecastSelectionPeriod, ignoreRunPeriod, false, false);
	}

	public TimeSeriesContent createTimeSeriesContent(
              TimeSeriesSets timeSeriesSets,
              boolean omitMissingValues,
			  boolean omitEmptyTimeSeries,
              Period forecastSelectionPeriod,
              boolean ignoreRunPeriod,
              boolean includeThresholds,
              boolean checkMissing) throws Exception {

		// Reads the series, optionally rejects missing values, and wraps them with the export id
		// map, unit conversions, time zone and missing value. Unreliable values are written as
		// missing.
		TimeSeriesArrays timeSeriesArrays = readTimeSeries(timeSeriesSets, omitMissingValues, omitEmptyTimeSeries,
				forecastSelectionPeriod, ignoreRunPeriod, includeThresholds);
		if (checkMissing) checkForMissingValues(timeSeriesArrays);
		TimeSeriesExportContent res = new TimeSeriesExportContent(timeSeriesArrays, timeZone, null, exportUnitConverter,
                exportIdMap, missingValue, convertDatum, omitMissingValues);
		res.setUnreliablesAsMissings(true);
		return res;
	}

	/**
	 * Reads the series for the sets through the active ensemble's view. Burn-in profiles are
	 * applied when the module run exported a cold state, then the shift is applied. The run period
	 * is updated afterwards, so it holds shifted times.
	 */
	public TimeSeriesArrays readTimeSeries(TimeSeriesSets timeSeriesSets, boolean omitMissingValues,
										   boolean omitEmptyTimeSeries, Period forecastSelectionPeriod, boolean ignoreRunPeriod,
										   boolean includeThresholds) throws Exception {
		TimeSeriesView timeSeriesView = createActiveTimeSeriesView();
		timeSeriesView.setThresholdsVisible(includeThresholds);
		timeSeriesView.setUseDefaultPeriodForMissingPeriod(true);
		if (forecastSelectionPeriod != null)
			timeSeriesView.setForecastSearchPeriod(forecastSelectionPeriod);
		FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
		TimeSeriesArrays res = timeSeriesView.read(headers);
		if (taskRunDescriptor.getModuleRunInfo(moduleInstanceDescriptor).isColdStateExported())
			applyBurnInProfiles(res);
		res.applyDelay(externalTimeShift);
		if (!ignoreRunPeriod)
			updateRunPeriod(res);

		if (omitEmptyTimeSeries) {
			// With omitMissingValues only series having at least one doubtful or reliable value
			// are kept; otherwise only non-empty series are kept.
			return omitMissingValues ? res.getWithAnyDoubtfulOrReliableValue() : res.getNonEmpty();
		}
		return res;
	}

	/**
	 * Joins each array's period into runPeriod. A header view period of ANY_TIME is replaced by
	 * the array's own period, and NEVER is skipped. For example, with an hourly model step where
	 * previousTime(10:30) is 10:00, an end of 10:30 becomes 10:00, and a start of 10:15 is clamped
	 * to 10:00 so the period is not inverted.
	 */
	private void updateRunPeriod(TimeSeriesArrays arrays) {
		for (int i = 0, n = arrays.size(); i < n; i++) {
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Period viewPeriod = header.getViewPeriod();
			if (viewPeriod == Period.ANY_TIME) viewPeriod = array.getPeriod();
			if (viewPeriod == Period.NEVER) continue;
			long endTime = viewPeriod.getEndTime();
			if (modelTimeStep != null && !modelTimeStep.isValidTime(endTime))
				endTime = modelTimeStep.previousTime(endTime);
			long startTime = viewPeriod.getStartTime();
			if (startTime > endTime) startTime = endTime;
			if (runPeriod == null)
				runPeriod = new Period(startTime, endTime);
			else
				runPeriod = runPeriod.join(new Period(startTime, endTime));
		}
	}

	/**
	 * Moves each member's overruling end time that is not on a model step back to the previous
	 * step time; Long.MAX_VALUE means there is none to move.
	 */
	private void setEarlierOverrulingEndTimeForModelTimeStep() {
		if (modelTimeStep == null) return;
		for (int i = 0, n = ensemble.size(); i < n; i++) {
			EnsembleMember ensembleMember = ensemble.get(i);
			long overrulingEndTime = taskRunDescriptor.getOverrulingEndTime(ensembleMember);
			if (overrulingEndTime == Long.MAX_VALUE || modelTimeStep.isValidTime(overrulingEndTime)) continue;
			taskRunDescriptor.setOverrulableEndTime(ensembleMember, modelTimeStep.previousTime(overrulingEndTime));
		}
	}

	/**
	 * The per-member periods are passed on first, then the run period for the whole ensemble; null
	 * and NEVER periods are skipped.
	 */
	private void setEarlierOverrulingEndTimeForNextModules() {
		for (int i = 0; i < ensembleMemberRunPeriods.length; i++) {
			Period period = ensembleMemberRunPeriods[i];
			if (period == null || period == Period.NEVER) continue;
			taskRunDescriptor.setEarlierOverrulingEndTime(ensemble.get(i), period.getEndTime());
		}
		if (runPeriod == null) return;
		if (runPeriod == Period.NEVER) return;
		taskRunDescriptor.setEarlierOverrulingEndTime(ensemble, runPeriod.getEndTime());
	}

	/**
	 * Only scalar series with a profile for their parameter and location are updated.
	 */
	private void applyBurnInProfiles(TimeSeriesArrays in) throws Exception {
		for (int i = 0, n = in.size(); i < n; i++) {
			TimeSeriesArray tsa = in.get(i);
			if (!tsa.isScalar()) continue;
			TimeSeriesHeader header = tsa.getHeader();
			BurnInProfile burnInProfile = burnInProfiles.getBurnInProfile(header.getParameterId(), header.getLocationId());
			if (burnInProfile == null) continue;
			burnInProfile.updateTimeSeries(tsa);
		}
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	/**
	 * A tag in the file name decides first. An absolute name, or one anchored on the work or root
	 * dir, ignores dirName. Otherwise the dir and, through %ROOT_DIR%, the root dir setting are
	 * checked. For example, "out.xml" with dir "%ROOT_DIR%/export" and root dir
	 * "/runs/%ENSEMBLE_MEMBER_INDEX%" gives true.
	 */
	private boolean fileNameContainsEnsembleMemberIndexTag(String dirName, String fileName) {
		if (fileName == null) return false;
		if (containsEnsembleMemberIndexTag(fileName)) return true;
		if (new File(fileName).isAbsolute() || fileName.contains(WORK_DIR_TAG) || fileName.contains(ROOT_DIR_TAG)) return false;

		if (dirName == null) return false;
		if (containsEnsembleMemberIndexTag(dirName)) return true;
		if (!dirName.contains(ROOT_DIR_TAG)) return false;
		return containsEnsembleMemberIndexTag(generalSettings.getRootDir());
	}

	public boolean workDirContainsEnsembleMemberIndexTag() {
		return containsEnsembleMemberIndexTag(generalSettings.getWorkDir());
	}

	public boolean importFileContainsEnsembleMemberIndexTag(String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getImportDir(), fileName);
	}

	public boolean exportFileContainsEnsembleMemberIndexTag(String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getExportDir(), fileName);
	}

	public boolean fileContainsEnsembleMemberIndexTag(String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getRootDir(), fileName);
	}

	/**
	 * Follows %WORK_DIR% and %ROOT_DIR% into their configured settings. The checks in
	 * readGeneralSettings keep the recursion finite; a work dir containing %ROOT_DIR% recurses
	 * into the root dir setting once.
	 */
	private boolean containsEnsembleMemberIndexTag(String text) {
		if (text == null) return false;
		if (text.contains(WORK_DIR_TAG) && containsEnsembleMemberIndexTag(generalSettings.getWorkDir())) return true;
		if (text.contains(ROOT_DIR_TAG) && containsEnsembleMemberIndexTag(generalSettings.getRootDir())) return true;
		return text.contains(ENSEMBLE_MEMBER_INDEX_TAG) || text.contains(DEPRECATED_ENSEMBLE_MEMBER_INDEX_TAG);
	}

	public boolean containsEnsembleMemberIndexTag(List<String> list) {
		if (list == null) return false;
		for (int i = 0, n = list.size(); i < n; i++)
			if (containsEnsembleMemberIndexTag(list.get(i))) return true;
		return false;
	}

	/**
	 * Reads the configuration, general settings and export and import activities without building
	 * tags or running anything. Because dataStore is set, a second call is rejected.
	 */
	public void parseImportExportActivitiesFromConfigFile
			(DataStore dataStore,
			 TaskRunDescriptor taskRunDescriptor,
			 ModuleInstanceDescriptor moduleInstanceDescriptor,
			 Ensemble ensemble)
			throws Exception {

		if (this.dataStore != null)
			throw new IllegalStateException("GeneralAdapter is already initialized. You cannot use this method if GeneralAdapter is running !");
		if (dataStore == null)
			throw new IllegalArgumentException("dataStore == null.");
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("taskRunDescriptor == null.");
		if (moduleInstanceDescriptor == null)
			throw new IllegalArgumentException("moduleInstanceDescriptor == null.");
		if (ensemble == null)
			throw new IllegalArgumentException("ensemble == null");

		this.dataStore = dataStore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.ensemble = ensemble;
		this.activeEnsemble = ensemble;

		readConfiguration();
		readGeneralSettings();
		readExportActivities();
		readImportActivities();
	}

	public void runActivitiesAgainAfterFinishingAll() {
		// Requests one more full pass over all phases after the current pass ends.
		this.runActivitiesAgainAfterFinishingAll = true;
	}

	/**
	 * Stored for the activities; this class only keeps the value.
	 */
	public boolean isStateLoopTimeStepDefined() {
		return stateLoopTimeStepDefined;
	}

	public void setStateLoopTimeStepDefined(boolean stateLoopTimeStepDefined) {
		this.stateLoopTimeStepDefined = stateLoopTimeStepDefined;
	}

	public long getLastExportedStateTime() {
		// Long.MIN_VALUE until a state export is recorded in this run.
		return lastExportedStateTime;
	}

	public void setLastExportedStateTime(long lastExportedStateTime) {
		this.lastExportedStateTime = lastExportedStateTime;
	}

	public void ensureDirExists(File dir) throws IOException {
		// Cached by File equality. A dir is added only after creation succeeds, so a failed dir is
		// tried again on the next call.
		if (existingDirs.contains(dir)) return;
		FileUtils.ensureDirExists(dir);
		existingDirs.add(dir);
	}

	/**
	 * Collects every offending series before throwing, so one message lists them all. Headers that
	 * are not FewsTimeSeriesHeader, and parameters that allow missing values, are skipped.
	 */
	private static void checkForMissingValues(final TimeSeriesArrays arrays) throws GeneralAdapterException {
		StringBuilder message = new StringBuilder("Missing values not allowed but found for time series :\n");
		boolean throwException = false ;
		for (int i = 0, n = arrays.size(); i < n; i += 1) {
			final TimeSeriesArray timeSeriesArray = arrays.get(i);
			final TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
			if (FewsTimeSeriesHeader.class.isInstance(timeSeriesHeader)) {
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesHeader;
				if (!fewsHeader.getParameter().isAllowMissing()) {
					Period[] mvPeriods = TimeSeriesUtils.getMissingValuePeriods(timeSeriesArray, true);
					if (mvPeriods.length != 0) {
						message.append(fewsHeader);
						message.append(" periods: ");
						for (Period mvPeriod : mvPeriods) {
							message.append(mvPeriod);
							message.append(", ");
						}
						message.append('\n');
						throwException = true;
					}
				}
			}
		}
		if (throwException)
			throw new GeneralAdapterException(message.toString());
	}
}
