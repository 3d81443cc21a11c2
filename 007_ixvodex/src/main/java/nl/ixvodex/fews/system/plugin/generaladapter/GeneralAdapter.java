package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.BurnInProfileComplexType;
import nl.ixvodex.fews.castor.CommandComplexType;
import nl.ixvodex.fews.castor.ExecuteActivitiesComplexType;
import nl.ixvodex.fews.castor.ExecuteActivityComplexType;
import nl.ixvodex.fews.castor.ExportActivitiesComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterDateFormatComplexType;
import nl.ixvodex.fews.castor.GeneralAdapterRunComplexType;
import nl.ixvodex.fews.castor.GeneralComplexType;
import nl.ixvodex.fews.castor.ImportActivitiesComplexType;
import nl.ixvodex.fews.castor.ShutDownActivitiesComplexType;
import nl.ixvodex.fews.castor.ShutDownActivitiesComplexTypeItem;
import nl.ixvodex.fews.castor.StartUpActivitiesComplexType;
import nl.ixvodex.fews.castor.WaitActivitiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.workflow.RestartWorkflow;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinDirClassLoader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandlerDelay;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plugin that performs interface activities with external systems.
 * These activities typically comprise export of data in a specified format, running of external software and import of that external software's output.
 */
public class GeneralAdapter implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	private static final boolean CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM = GlobalProperties.getBoolean("checkFileWillExistOnCaseSensitiveFileSystem", false);
	private static final boolean SHIFT_EXTERNAL_TIMES_TO_YEAR2000 = GlobalProperties.getBoolean("GA_shiftExternalTimesToYear2000", false);

	private static final AutoLock SHARED_DIR_LOCK = new AutoLock();

	private DataStore dataStore = null;
	private TaskRunDescriptor taskRunDescriptor = null;
	private ModuleInstanceDescriptor moduleInstanceDescriptor = null;
	private Ensemble ensemble = null;
	private Ensemble activeEnsemble = null;
	private GeneralAdapterRunComplexType config = null;
	private GeneralComplexType generalSettings = null;
	private RegionConfig regionConfig = null;
	private PiVersion piVersion = PiVersion.VERSION_1_7;
	private IdMap exportIdMap = null;
	private IdMap importIdMap = null;
	private final List<String> dumpDirList = new ArrayList<>();
	private float missingValue = -999;
	private boolean convertDatum = false;
	private TimeZone timeZone = TimeZoneUtils.GMT;
	private final SimpleDateFormat time0DateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	private final SimpleDateFormat startTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	private final SimpleDateFormat endTimeDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	private final Map<String, SimpleDateFormat> overrulingDateFormats = new HashMap<>(10);
	private TimeStep modelTimeStep = null;
	private long externalTimeShift = 0;
	private BurnInProfiles burnInProfiles = null;
	private UnitConversions exportUnitConverter = null;
	private UnitConversions importUnitConverter = null;

	/**
	 * List of startup-activities.
	 */
	private final List<GeneralAdapterRunnable> startUpActivities =  new ArrayList<>();

	/**
	 * List of export-activities, these activities export data to external systems.
	 */
	private final List<GeneralAdapterRunnable> exportActivities = new ArrayList<>();

	/**
	 * List of wait-activities, these activities wait for a certain event, like the existence of a file.
	 */
	private final List<GeneralAdapterRunnable> waitActivities = new ArrayList<>();

	/**
	 * List of execute-activities. These activities start external systems.
	 */
	private final List<GeneralAdapterRunnable> executeActivities = new ArrayList<>();

	/**
	 * List of import-activities. The main role of this activities is importing external data to FEWS.
	 */
	private final List<GeneralAdapterRunnable> importActivities = new ArrayList<>();

	/**
	 * List of shutdown-activities.
	 */
	private final List<GeneralAdapterRunnable> shutDownActivities = new ArrayList<>();

	protected List<ImportActivity> importActivitiesThatRunDuringExecuteActivities = new ArrayList<>();

	private String currentActivityName = null;
	private int currentActivityIndex = -1;
	private Period runPeriod = null;
	private Period[] ensembleMemberRunPeriods = null;
	private ConfigFile configFile = null;
	private GeneralAdapterRunnable currentActivity = null;
	private boolean runActivitiesAgainAfterFinishingAll = false;
	private boolean stateLoopDefined = false;
	private long overrulingStartTime = Long.MIN_VALUE;
	private long lastExportedStateTime = Long.MIN_VALUE;
	private long nextImportedLoopStateTime = Long.MAX_VALUE;
	private long nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
	private boolean coldStatedExported = false;

	private final Map<GeneralAdapterRunnable, TimeSeriesImportContentHandler> unclosedContentHandlers = Collections.synchronizedMap(new HashMap<>());

	private final Map<String, String> canonicalPaths = new java.util.HashMap<>(16);

	private File tempDir = null;
	private boolean dirPerEnsembleMember = false;
	private final Set<File> existingDirs = new HashSet<>();

	private static final String IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES_THREAD_GROUP_NAME = "_run import activities during execute activities";
	private static final String IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES_THREAD_NAME_PREFIX = "_run import activities during execute activities-";
	private static final long DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES = 1000;

	private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(
			ThreadUtils.createThreadFactory(
					new ThreadGroup(IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES_THREAD_GROUP_NAME),
					Thread.NORM_PRIORITY,
					IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES_THREAD_NAME_PREFIX
			)
	);
	private ScheduledFuture<?> scheduledFutureForImportActivitiesThatRunDuringExecuteActivities = null;

	private boolean executeImportActivitiesOnError = false;

	private final Runnable runImportActivitiesDuringExecuteActivitiesTask = () -> {
		try {
			runImportActivitiesDuringExecuteActivities();
		}
		catch (Exception e) {
			log.warn("Exception while running import activities during execute activities. Message was: " + e.getMessage(), e);
		}
	};

	private final Translator tagTranslator = tag -> {
		String simpleTag = getSimpleTag(tag);
		if (simpleTag != null) return simpleTag;
		String dateTime;
		try {
			dateTime = getDateTime(tag);
		}
		catch (GeneralAdapterException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		if (dateTime == null) return "%" + tag + "%";
		return dateTime;
	};

	@Override
	public void run(final DataStore dataStore, final TaskRunDescriptor descriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final ConfigFile configFile) throws Exception {
		Arguments.require.notNull(dataStore)
				.notNull(descriptor)
				.notNull(moduleInstanceDescriptor)
				.notNull(ensemble)
				.notNull(configFile);

		if (ensemble != Ensemble.ONLY_MAIN && log.isDebugEnabled()) {
			log.debug("Run GA " + moduleInstanceDescriptor + " for ensemble " + ensemble);
		}

		this.dataStore = dataStore;
		this.ensemble = ensemble;
		this.activeEnsemble = ensemble;
		this.configFile = configFile;
		assert tempDir == null;

		try {
			if (this.moduleInstanceDescriptor != moduleInstanceDescriptor
					|| this.taskRunDescriptor != descriptor
					|| descriptor.getRunTime().isRunningInLocationLoop()) {
				this.taskRunDescriptor = descriptor;
				this.moduleInstanceDescriptor = moduleInstanceDescriptor;
				init();
			}
			setEarlierOverrulingEndTimeForModelTimeStep();
			if (generalSettings.hasEnsembleMemberCount()) {
				applyEnsembleMemberCountHack();
			}
			runPeriod = null;
			ensembleMemberRunPeriods = new Period[this.ensemble.size()];
			overrulingStartTime = Long.MIN_VALUE;
			lastExportedStateTime = Long.MIN_VALUE;
			nextImportedLoopStateTime = Long.MAX_VALUE;
			nextImportedStateExpiryTimeMillis = Long.MAX_VALUE;
			coldStatedExported = false;
			logDebugOverrulingEndTimes();
			runActivitiesSynchronized();
			if (modelTimeStep != null) {
				setEarlierOverrulingEndTimeForNextModules();
			}
		}

		finally {
			File tempDir = this.tempDir;
			this.tempDir = null;
			if (tempDir != null) if (log.isDebugEnabled()) {
				log.debug("Temp dir not deleted debug mode");
			}
			else if (ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1) {
				TempDirFactory.addTempDirToRecycleBin(tempDir);
			}
			else {
				TempDirFactory.deleteTempDirInBackground(tempDir);
			}
		}
	}

	private void logDebugOverrulingEndTimes() {
		int size = ensemble.size();
		for (int i = 0; i < size; i++) {
			if (log.isDebugEnabled()) {
				EnsembleMember member = ensemble.get(i);
				long overrulingEndTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(member);
				if (overrulingEndTime != Long.MAX_VALUE) {
					String s = member == EnsembleMember.MAIN ? "" : " for ensemble member " + member;
					log.debug("Current overruling end time is " + new Date(overrulingEndTime) + s);
				}
			}
		}
	}

	private void applyEnsembleMemberCountHack() {
		assert generalSettings.hasEnsembleMemberCount();
		if (ensemble != Ensemble.ONLY_MAIN) {
			log.error("Config.Error: Do not specify the obsolete ensembleMemberCount when ensemble configured in the workflow\n" + configFile);
			return;
		}
		ensemble = new Ensemble("general adapter loop", 0, generalSettings.getEnsembleMemberCount() - 1);
	}

	private void init() throws Exception {
		if (SHIFT_EXTERNAL_TIMES_TO_YEAR2000) externalTimeShift = (DateUtils.YEAR2000 - taskRunDescriptor.getTime0()) / 86400000L * 86400000L;
		readConfiguration();
		readGeneralSettings();
		readBurnInProfiles();
		readActivities();
		if (log.isInfoEnabled()) log.info("General Adapter initialized for task - " + taskRunDescriptor);
	}

	private void readActivities() throws Exception {
		try {
			readStartUpActivities();
			readExportActivities();
			readWaitActivities();
			readExecuteActivities();
			readImportActivities();
			readShutDownActivities();
		}
		catch (Exception e) {
			throw new Exception(ExceptionUtils.getMessage(e) + " in " + (currentActivityIndex + 1) + ":" + currentActivityName + " activity", e);
		}
	}

	private void readBurnInProfiles() throws Exception {
		BurnInProfileComplexType[] burnInProfile = config.getBurnInProfile();
		if (burnInProfile == null) return;
		this.burnInProfiles = BurnInProfiles.createFromCastor(burnInProfile, regionConfig, taskRunDescriptor.getTime0());
	}

	private void readConfiguration() throws Exception {
		this.config = configFile.unmarshal(GeneralAdapterRunComplexType.class, taskRunDescriptor);
		this.generalSettings = config.getGeneral();
		this.regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
	}

	private void readGeneralSettings() throws Exception {
		this.piVersion = PiVersion.get(generalSettings.getPiVersion().toString());
		assert this.piVersion != null;
		if (generalSettings.getRootDir().contains("%ROOT_DIR%")) throw new GeneralAdapterException("root dir contains %ROOT_DIR%");
		if (generalSettings.getRootDir().contains("%WORK_DIR%")) throw new GeneralAdapterException("root dir contains %WORK_DIR%");
		if (generalSettings.getWorkDir().contains("%WORK_DIR%")) throw new GeneralAdapterException("work dir contains %WORK_DIR%");

		TaskRunTime runTime = taskRunDescriptor.getRunTime();
		this.exportIdMap = runTime.getIdMap(generalSettings.getExportIdMap());
		this.importIdMap = runTime.getIdMap(generalSettings.getImportIdMap());
		int dumpDirCount = generalSettings.getDumpDirCount();
		for (int i = 0; i < dumpDirCount; i++)
			dumpDirList.add(generalSettings.getDumpDir(i));
		if (generalSettings.hasMissVal()) this.missingValue = (float) generalSettings.getMissVal();
		this.convertDatum = generalSettings.getConvertDatum();
		if (generalSettings.getTimeZone() != null) this.timeZone = CastorUtils.createTimeZoneFromCastor(generalSettings.getTimeZone());
		time0DateFormat.setTimeZone(timeZone);
		if (generalSettings.getTime0Format() != null) time0DateFormat.applyPattern(generalSettings.getTime0Format());
		startTimeDateFormat.setTimeZone(timeZone);
		if (generalSettings.getStartDateTimeFormat() != null) startTimeDateFormat.applyPattern(generalSettings.getStartDateTimeFormat());
		endTimeDateFormat.setTimeZone(timeZone);
		if (generalSettings.getEndDateTimeFormat() != null) endTimeDateFormat.applyPattern(generalSettings.getEndDateTimeFormat());
		if (generalSettings.getDateTimeFormatCount() > 0) {
			for (int i = 0; i < generalSettings.getDateTimeFormatCount(); i++) {
				GeneralAdapterDateFormatComplexType dateTimeFormat = generalSettings.getDateTimeFormat(i);
				SimpleDateFormat format = new SimpleDateFormat(dateTimeFormat.getDateTimePattern());
				format.setTimeZone(timeZone);
				overrulingDateFormats.put(dateTimeFormat.getId(), format);
			}
		}
		if (generalSettings.getModelTimeStep() != null) this.modelTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(generalSettings.getModelTimeStep(), runTime.getRegionConfig().getTimeSteps(), runTime.getWorkflowDescriptor().getTimeZone());
		this.exportUnitConverter = runTime.getUnitConversions(generalSettings.getExportUnitConversionsId());
		this.importUnitConverter = runTime.getUnitConversions(generalSettings.getImportUnitConversionsId());
	}

	private void runActivitiesSynchronized() throws Exception {
		int size = exportActivities.size();
		for (int i = 0; i < size; i++) {
			ExportActivity activity = (ExportActivity) exportActivities.get(i);
			activity.getExportFile();
		}
		size = importActivities.size();
		for (int i = 0; i < size; i++) {
			ImportActivity activity = (ImportActivity) importActivities.get(i);
			File importFile = activity.getImportFile();
			if (activity instanceof ImportStateActivity && importFile == null) ((ImportStateActivity) activity).getImportStateFiles();
		}
		if (dirPerEnsembleMember || ensemble == Ensemble.ONLY_MAIN || taskRunDescriptor.getRunTime().getCurrentThreadCount() <= 1) {
			runActivities();
		}
		else {
			if (log.isDebugEnabled()) log.debug("Config.Debug: Parallel general adapter run disabled. When using runInLoopParallelProcessorCount use %TEMP_DIR% or %ENSEMBLE_MEMBER_ID% tags in your general adapter configuration to ensure every thread uses it's own directory\n" + configFile);
			long nanoTime = System.nanoTime();
			try (AutoLock autoLock = SHARED_DIR_LOCK.lockInterruptibly()) {
				taskRunDescriptor.getRunTime().incrementExecutableRuntime("Waiting for  " + getWorkDir(), System.nanoTime() - nanoTime);
				runActivities();
			}
		}
	}

	private void checkExportDataSetActivities() {
		// When any data set has to be exported, release class loaders on the export data set dir and optionally purge it
		boolean runRequired = false;
		for (GeneralAdapterRunnable activity : exportActivities) {
			if (activity instanceof ExportDataSetActivity && ((ExportDataSetActivity) activity).isRunRequired()) {
				runRequired = true;
				break;
			}
		}
		if (runRequired) {
			File file = resolveRootFile(getExportDataSetDirName());

			try {
				BinDirClassLoader.close(file);
			}
			catch (IOException e) {
				log.error("Error checking export dataset activities! Exception thrown closing class loaders for directory: " + file.getAbsolutePath(), e);
			}

			if (generalSettings.getPurgeExportDataSetDirOnUpdate()) try {
				FileUtils.deleteIfExists(file);
			}
			catch (IOException e) {
				log.error("Error checking export dataset activities! Exception thrown purging export dataset directory: " + file.getAbsolutePath(), e);
			}
		}
	}

	private void runActivities() throws Exception {
		File dumpFileDir = getDumpFileDir();
		try {
			do {
				runActivitiesAgainAfterFinishingAll = false;
		 		runActivities(startUpActivities, "Performing startup activities.");
		 		runExportActivities(exportActivities, "Performing export activities.");
		 		runActivities(waitActivities, "Performing wait activities.");
		 		ensureDirsExistsImportActivities();
		 		removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities();
		 		exportPlaceholderFileImportActivities();
		 		try {
		 			startImportActivitiesThatRunDuringExecuteActivities();
					try {
						runActivities(executeActivities, "Performing execute activities.");
					}
					catch (GeneralAdapterException e) {
						if (executeImportActivitiesOnError) {
							GeneralAdapterRunnable activity = currentActivity;
							stopImportActivitiesThatRunDuringExecuteActivities();
							runActivities(importActivities, "Performing import activities.");
							currentActivity = activity;
						}
						throw e;
					}
					stopImportActivitiesThatRunDuringExecuteActivities();
					runActivities(importActivities, "Performing import activities.");
					zipDumpDirectory(dumpFileDir, false);
				}
		 		catch (Exception | RestartWorkflow e) {
		 			stopImportActivitiesThatRunDuringExecuteActivities();
		 			zipDumpDirectory(dumpFileDir, true);
		 			throw e;
		 		}
		 		runActivities(shutDownActivities, "Performing shutdown activities.");
			} while (runActivitiesAgainAfterFinishingAll);
		}
		catch (Exception e) {
			String s = activeEnsemble == Ensemble.ONLY_MAIN ? "" : " for ensemble " + activeEnsemble;
			throw new Exception(ExceptionUtils.getMessage(e) + " while running " + currentActivity + s, e);
		}
	}

	private void removeImportFilesFromPreviousRunForImportActivitiesThatRunDuringExecuteActivities() {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) return;
		Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator();
		while (iterator.hasNext()) {
			ImportActivity activity = iterator.next();
			File importFile = activity.getImportFile();
			if (!importFile.exists()) continue;
			if (log.isInfoEnabled()) {
				log.info("Deleting import file from previous run: " + importFile.getAbsolutePath());
			}
			if (importFile.delete()) continue;
			log.warn("Cannot delete import file from previous run " + importFile.getAbsolutePath() + " for activity " + activity + " This activity will not run during execute activities. Please make sure import files from previous runs are not present.");
			iterator.remove();
		}
	}

	private void startImportActivitiesThatRunDuringExecuteActivities() throws Exception {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty() || executeActivities.isEmpty()) return;
		if (log.isInfoEnabled()) {
			log.info("Starting import activities that run during execute activities.");
		}
		scheduledFutureForImportActivitiesThatRunDuringExecuteActivities = SCHEDULED_EXECUTOR_SERVICE.scheduleWithFixedDelay(
				runImportActivitiesDuringExecuteActivitiesTask,
				DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES,
				DELAY_IN_MILLIS_FOR_IMPORT_ACTIVITIES_THAT_RUN_DURING_EXECUTE_ACTIVITIES,
				TimeUnit.MILLISECONDS
		);
	}

	private void runImportActivitiesDuringExecuteActivities() throws Exception {
		if (importActivitiesThatRunDuringExecuteActivities.isEmpty()) return;
		if (log.isDebugEnabled()) {
			log.debug("Performing import activities that run during execute activities.");
		}
		for (Iterator<ImportActivity> iterator = importActivitiesThatRunDuringExecuteActivities.iterator(); iterator.hasNext(); ) {
			ThreadUtils.checkInterrupted();
			ImportActivity activity = iterator.next();
			if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
				log.warn("Running import activity with ensemble during execute activities is not supported. Activity " + activity + " will not run during execute activities. Please change configuration for this activity.");
				iterator.remove();
				continue;
			}
			runImportActivityDuringExecuteActivities(activity);
		}
		dataStore.flush();
	}

	private void runImportActivityDuringExecuteActivities(ImportActivity activity) {
	 	if (!activity.getImportFile().exists()) return;
	 	try {
			activity.run();
		}
		catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("Exception while running import activity " + activity + " during execute activities. Message was: " + e.getMessage(), e);
			}
		}
		closeContentHandlers(activity);
	}

	private void stopImportActivitiesThatRunDuringExecuteActivities() {
		if (scheduledFutureForImportActivitiesThatRunDuringExecuteActivities == null) return;
		if (log.isInfoEnabled()) {
			log.info("Stopping import activities that run during execute activities.");
		}
		scheduledFutureForImportActivitiesThatRunDuringExecuteActivities.cancel(true);
	}

	public String resolveTags(String s) {
		if (s == null) return null;
		try {
			s = TextUtils.replaceTags(s,'%','%',tagTranslator);
			if (!TextUtils.containsIgnoreCase(s,"#TIME0#")) return s;
			return TextUtils.replaceAllIgnoreCase(s, "#TIME0#", Long.toString(taskRunDescriptor.getTime0() + externalTimeShift));
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	private String getSimpleTag(String tag) {
		switch (tag) {
			case "TEMP_DIR":	if (tempDir == null) {
				dirPerEnsembleMember = true;
				try {
					tempDir = TempDirFactory.createTempDir(FileUtils.replaceInvalidFileNameChars("FEWS_" + FewsInstance.getName() + "_" + moduleInstanceDescriptor.getId() + "_" + ensemble + "_", '_'),"");
					if (log.isDebugEnabled()) log.debug("Temp dir created " + tempDir + ", in debug mode the temp dir is not deleted till shutdown of FEWS");
				}
				catch (Exception e) {
					throw new RuntimeException(e.getMessage(), e);
				}
			} return tempDir.getPath();
			case "ENSEMBLE_MEMBER_INDEX":
				dirPerEnsembleMember = true;
				return Integer.toString(activeEnsemble.get(0).getIntId());
			case "ENSEMBLE_MEMBER_ID":
				dirPerEnsembleMember = true;
				return activeEnsemble.get(0).getId();
			case "TASK_ID":
				return taskRunDescriptor.getTaskDescriptor().getId();
			case "TASK_RUN_ID":
				return taskRunDescriptor.getId();
			case "TASK_RUN_ID_FOR_PATH":
				return FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(),'_');
			case "TASK_DESCRIPTION":
				return taskRunDescriptor.getTaskDescriptor().getDescription();
			case "TASK_USER_ID":
				return taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId();
			case "WHAT_IF_ID":
				return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getUserDefinedId(), "none");
			case "WHAT_IF_NAME":
				return TextUtils.defaultIfNull(taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().getName(),"none");
			case "TIME_ZONE_OFFSET_SECONDS":
				return String.valueOf(timeZone.getRawOffset() / 1000L);
			case "ROOT_DIR":
				return resolveFile((File)null,generalSettings.getRootDir()).getPath();
			case "WORK_DIR":
				return resolveRootFile(generalSettings.getWorkDir()).getPath();
			default: return null;
		}
	}

	private String getDateTime(String tag) throws ParseException, GeneralAdapterException {
		if (tag.startsWith("TIME0") || tag.startsWith("time0")) return format(tag, time0DateFormat, taskRunDescriptor.getTime0());
		if (tag.startsWith("START_DATE_TIME")) return format(tag, startTimeDateFormat, GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0()).getStartTime());
		if (tag.startsWith("END_DATE_TIME")) return format(tag, endTimeDateFormat, GeneralAdapterUtils.determineRunPeriod(this, taskRunDescriptor.getTime0()).getEndTime());
		if (tag.startsWith("CURRENT_TIME")) return format(tag, time0DateFormat, System.currentTimeMillis());
		return null;
	}

	private String format(String tag, SimpleDateFormat dateFormat, long time) throws ParseException {
		return getDateFormat(tag, dateFormat).format(new Date(time + externalTimeShift));
	}

	private SimpleDateFormat getDateFormat(String tag, SimpleDateFormat dateFormat) throws ParseException {
		String argumentString = getArgumentString(tag);
		if (argumentString == null) return dateFormat;
		SimpleDateFormat overrulingFormat = overrulingDateFormats.get(argumentString);
		if (overrulingFormat != null) return overrulingFormat;
		throw new ParseException("Date format with id '" + argumentString + "' not defined in general adapter config file.", 0);
	}

	private static String getArgumentString(String tag) throws ParseException {
		int indexOf = tag.indexOf('(');
		if (indexOf == -1) return null;
		int lastIndexOf = tag.lastIndexOf(')');
		if (lastIndexOf == -1 || lastIndexOf < indexOf) {
			throw new ParseException( "Incorrect brackets in tag " + tag, 0);
		}
		return TextUtils.trimToNull(tag.substring(indexOf+1, lastIndexOf));
	}

	public List<String> resolveTags(final List<String> args) {
		List<String> resolved = new ArrayList<String>(args.size());
		int size = args.size();
		for (int i = 0; i < size; i++) {
			resolved.add(resolveTags(args.get(i)));
		}
		return resolved;
	}

	public File resolveExportFile(String name) {
		return resolveFile(generalSettings.getExportDir(),name);
	}

	public File resolveImportFile(String name) {
		return resolveFile(generalSettings.getImportDir(), name);
	}

	public File resolveRootFile(String name) {
		return resolveFile(getRootDir(), name);
	}

	private File resolveFile(final String root, final String name) {
		return resolveFile(resolveFile((File)null,root), name);
	}

	public File resolveFile(final File parent, final String name) {
		if (name == null) return null;
		String resolvedName = resolveTags(name);
		File file = new File(resolvedName);
		if (!file.isAbsolute()) if (parent != null) {
			file = new File(parent, resolvedName);
		}
		else {
			log.warn("Config.Warn: Please specify an absolute path instead of " + resolvedName);
			file = file.getAbsoluteFile();
		}
		File canonical = GeneralAdapterUtils.getCanonical(file,tempDir,canonicalPaths,taskRunDescriptor);
		checkFileWillExistOnLinux(file,canonical);
		return canonical;
	}

	private static void checkFileWillExistOnLinux(final File file, final File canonical) {
		if (!CHECK_FILE_WILL_EXIST_ON_CASE_SENSITIVE_FILE_SYSTEM) return;
		if (!SystemUtils.IS_MS_WINDOWS) return;
		String specifiedPath = FileUtils.driveLetterToUpperCase(file.getPath());
		String canonicalPath = FileUtils.driveLetterToUpperCase(canonical.getPath());
		if (specifiedPath.equals(canonicalPath)) return;
		log.warn("GA.Warn:File will not exist on linux case sensitive file system.\nspecified: " + specifiedPath + "\nfile system: " + canonicalPath);
	}

	private void readStartUpActivities() throws Exception {
		StartUpActivitiesComplexType startUpActivitiesComplexType = config.getActivities().getStartUpActivities();
		if (startUpActivitiesComplexType == null) return;
		this.startUpActivities.clear();
		int purgeActivityCount = startUpActivitiesComplexType.getPurgeActivityCount();
		for (int i = 0; i < purgeActivityCount; i++) {
			startReadActivity("purge", i);
			this.startUpActivities.add(new PurgeActivity(startUpActivitiesComplexType.getPurgeActivity(i), this));
		}
		int makeDirCount = startUpActivitiesComplexType.getMakeDirCount();
		for (int i = 0; i < makeDirCount; i++) {
			startReadActivity("make dir", i);
			this.startUpActivities.add(new MakeDirActivity(startUpActivitiesComplexType.getMakeDir(i), this));
		}
		int unzipActivityCount = startUpActivitiesComplexType.getUnzipActivityCount();
		for (int i = 0; i < unzipActivityCount; i++) {
			startReadActivity("unzip", i);
			this.startUpActivities.add(new UnzipActivity(startUpActivitiesComplexType.getUnzipActivity(i), this));
		}
		int zipActivityCount = startUpActivitiesComplexType.getZipActivityCount();
		for (int i = 0; i < zipActivityCount; i++) {
			startReadActivity("zip", i);
			this.startUpActivities.add(new ZipActivity(startUpActivitiesComplexType.getZipActivity(i), this));
		}
	}

	private void readExportActivities() throws Exception {
		ExportActivitiesComplexType exportActivitiesComplexType = config.getActivities().getExportActivities();
		if (exportActivitiesComplexType == null) return;
		this.exportActivities.clear();
		int exportStateActivityCount = exportActivitiesComplexType.getExportStateActivityCount();
		for (int i = 0; i < exportStateActivityCount; i++) {
			startReadActivity("export state", i);
			this.exportActivities.add(new ExportStateActivity(exportActivitiesComplexType.getExportStateActivity(i), this));
		}
		int exportTimeSeriesActivityCount = exportActivitiesComplexType.getExportTimeSeriesActivityCount();
		for (int i = 0; i < exportTimeSeriesActivityCount; i++) {
			startReadActivity("export time series", i);
			this.exportActivities.add(new ExportTimeSeriesActivity(exportActivitiesComplexType.getExportTimeSeriesActivity(i), this));
		}
		int exportDataSetActivityCount = exportActivitiesComplexType.getExportDataSetActivityCount();
		for (int i = 0; i < exportDataSetActivityCount; i++) {
			startReadActivity("export data set", i);
			this.exportActivities.add(new ExportDataSetActivity(exportActivitiesComplexType.getExportDataSetActivity(i), this));
		}
		int exportParameterActivityCount = exportActivitiesComplexType.getExportParameterActivityCount();
		for (int i = 0; i < exportParameterActivityCount; i++) {
			startReadActivity("export parameter", i);
			this.exportActivities.add(new ExportParameterActivity(exportActivitiesComplexType.getExportParameterActivity(i), this));
		}
		int exportMapStacksActivityCount = exportActivitiesComplexType.getExportMapStacksActivityCount();
		for (int i = 0; i < exportMapStacksActivityCount; i++) {
			startReadActivity("export map stack", i);
			this.exportActivities.add(new ExportMapStacksActivity(exportActivitiesComplexType.getExportMapStacksActivity(i), this));
		}
		if (exportActivitiesComplexType.getExportAreaSelectionActivity() != null) {
			startReadActivity("export area selection", 0);
			this.exportActivities.add(new ExportAreaSelectionActivity(exportActivitiesComplexType.getExportAreaSelectionActivity(), this));
		}
		if (exportActivitiesComplexType.getExportLocationAreaActivity() != null) {
			startReadActivity("export location area", 0);
			this.exportActivities.add(new ExportLocationAreaActivity(exportActivitiesComplexType.getExportLocationAreaActivity(), this));
		}
		int exportProfilesActivityCount = exportActivitiesComplexType.getExportProfilesActivityCount();
		for (int i = 0; i < exportProfilesActivityCount; i++) {
			startReadActivity("export profile", i);
			this.exportActivities.add(new ExportTimeSeriesActivity(exportActivitiesComplexType.getExportProfilesActivity(i), this));
		}
		int exportNetcdfActivityCount = exportActivitiesComplexType.getExportNetcdfActivityCount();
		for (int i = 0; i < exportNetcdfActivityCount; i++) {
			startReadActivity("export net cdf", i);
			this.exportActivities.add(new ExportNetcdfActivity(exportActivitiesComplexType.getExportNetcdfActivity(i), this));
		}
		int exportCustomFormatTimeSeriesActivityCount = exportActivitiesComplexType.getExportCustomFormatTimeSeriesActivityCount();
		for (int i = 0; i < exportCustomFormatTimeSeriesActivityCount; i++) {
			startReadActivity("export custom format time series", i);
			this.exportActivities.add(new ExportCustomFormatTimeSeriesActivity(exportActivitiesComplexType.getExportCustomFormatTimeSeriesActivity(i), this));
		}
		int exportRatingCurveActivityCount = exportActivitiesComplexType.getExportRatingCurveActivityCount();
		for (int i = 0; i < exportRatingCurveActivityCount; i++) {
			startReadActivity("export rating curve", i);
			this.exportActivities.add(new ExportRatingCurveActivity(exportActivitiesComplexType.getExportRatingCurveActivity(i), this));
		}
		int exportPiTablesActivityCount = exportActivitiesComplexType.getExportPiTablesActivityCount();
		for (int i = 0; i < exportPiTablesActivityCount; i++) {
			startReadActivity("export pi_tables", i);
			this.exportActivities.add(new ExportPiTablesActivity(exportActivitiesComplexType.getExportPiTablesActivity(i), this));
		}
		int exportTableActivityCount = exportActivitiesComplexType.getExportTableActivityCount();
		for (int i = 0; i < exportTableActivityCount; i++) {
			startReadActivity("export table", i);
			this.exportActivities.add(new DeprecatedExportTablesActivity(exportActivitiesComplexType.getExportTableActivity(i), this));
		}
		if (exportActivitiesComplexType.getExportRunFileActivity() != null) {
			startReadActivity("export run file", 0);
			this.exportActivities.add(new ExportRunFileActivity(exportActivitiesComplexType.getExportRunFileActivity(), this));
		}
		if (exportActivitiesComplexType.getExportNetcdfRunFileActivity() != null) {
			startReadActivity("export netcdf run file", 0);
			this.exportActivities.add(new ExportNetcdfRunFileActivity(exportActivitiesComplexType.getExportNetcdfRunFileActivity(), this));
		}
		int exportCustomFormatRunFileActivityCount = exportActivitiesComplexType.getExportCustomFormatRunFileActivityCount();
		for (int i = 0; i < exportCustomFormatRunFileActivityCount; i++) {
			startReadActivity("export custom format run file", i);
			this.exportActivities.add(new ExportCustomFormatRunFileActivity(exportActivitiesComplexType.getExportCustomFormatRunFileActivity(i), this));
		}
	}

	private void readWaitActivities() throws Exception {
		WaitActivitiesComplexType waitActivitiesComplexType = config.getActivities().getWaitActivities();
		if (waitActivitiesComplexType == null) return;
		this.waitActivities.clear();
		int waitForFileCreationCount = waitActivitiesComplexType.getWaitForFileCreationCount();
		for (int i = 0; i < waitForFileCreationCount; i++) {
			this.waitActivities.add(new WaitForFileCreationActivity(waitActivitiesComplexType.getWaitForFileCreation(i), this));
		}
	}

	private void readExecuteActivities() throws Exception {
		ExecuteActivitiesComplexType executeActivitiesComplexType = config.getActivities().getExecuteActivities();
		if (executeActivitiesComplexType == null) return;
		this.executeActivities.clear();
		executeImportActivitiesOnError = executeActivitiesComplexType.getExecuteImportActivitiesOnError();
		int executeActivityCount = executeActivitiesComplexType.getExecuteActivityCount();
		for (int i = 0; i < executeActivityCount; i++) {
			ExecuteActivityComplexType activity = executeActivitiesComplexType.getExecuteActivity(i);
			CommandComplexType command = activity.getCommand();
			if (command.getExecutable() == null && command.getCommandComplexTypeSequence().getCommandComplexTypeSequenceSequence() == null) {
				startReadActivity("execute java", i);
				ExecuteJavaActivity activity1 = new ExecuteJavaActivity(activity, this);
				if (log.isDebugEnabled()) log.debug("Java activity: " + activity1);
				executeActivities.add(activity1);
			}
			else {
				startReadActivity("execute executable", i);
				executeActivities.add(new ExecuteExecutableActivity(activity, this));
			}
		}
	}

	protected void readImportActivities() throws Exception {
		ImportActivitiesComplexType importActivitiesComplexType = config.getActivities().getImportActivities();
		if (importActivitiesComplexType == null) return;
		importActivities.clear();
		importActivitiesThatRunDuringExecuteActivities.clear();
		int importStateActivityCount = importActivitiesComplexType.getImportStateActivityCount();
		for (int i = 0; i < importStateActivityCount; i++) {
			startReadActivity("import state", i);
			importActivities.add(new ImportStateActivity(importActivitiesComplexType.getImportStateActivity(i), this));
		}
		int importTimeSeriesActivityCount = importActivitiesComplexType.getImportTimeSeriesActivityCount();
		for (int i = 0; i < importTimeSeriesActivityCount; i++) {
			startReadActivity("import time series", i);
			importActivities.add(new ImportTimeSeriesActivity(importActivitiesComplexType.getImportTimeSeriesActivity(i), this));
		}
		int importMapStacksActivityCount = importActivitiesComplexType.getImportMapStacksActivityCount();
		for (int i = 0; i < importMapStacksActivityCount; i++) {
			startReadActivity("import map stack", i);
			importActivities.add(new ImportMapStacksActivity(importActivitiesComplexType.getImportMapStacksActivity(i), this));
		}
		int importProfilesActivityCount = importActivitiesComplexType.getImportProfilesActivityCount();
		for (int i = 0; i < importProfilesActivityCount; i++) {
			startReadActivity("import profile", i);
			importActivities.add(new ImportProfilesActivity(importActivitiesComplexType.getImportProfilesActivity(i), this));
		}
		int importShapeFileActivityCount = importActivitiesComplexType.getImportShapeFileActivityCount();
		for (int i = 0; i < importShapeFileActivityCount; i++) {
			startReadActivity("import shape file", i);
			importActivities.add(new ImportShapeFileActivity(importActivitiesComplexType.getImportShapeFileActivity(i), this));
		}
		int importPiNetcdfActivityCount = importActivitiesComplexType.getImportPiNetcdfActivityCount();
		for (int i = 0; i < importPiNetcdfActivityCount; i++) {
			startReadActivity("import pi netcdf", i);
			ImportNetcdfActivity activity = new ImportNetcdfActivity(importActivitiesComplexType.getImportPiNetcdfActivity(i), this);
			importActivities.add(activity);
			if (activity.isRunDuringExecuteActivities()) importActivitiesThatRunDuringExecuteActivities.add(activity);
		}
		int importNetcdfActivityCount = importActivitiesComplexType.getImportNetcdfActivityCount();
		for (int i = 0; i < importNetcdfActivityCount; i++) {
			startReadActivity("import netcdf", i);
			ImportNetcdfActivity activity = new ImportNetcdfActivity(importActivitiesComplexType.getImportNetcdfActivity(i), this);
			importActivities.add(activity);
			if (activity.isRunDuringExecuteActivities()) importActivitiesThatRunDuringExecuteActivities.add(activity);
		}
		int importCustomFormatTimeSeriesActivityCount = importActivitiesComplexType.getImportCustomFormatTimeSeriesActivityCount();
		for (int i = 0; i < importCustomFormatTimeSeriesActivityCount; i++) {
			startReadActivity("import custom format time series", i);
			importActivities.add(new ImportCustomFormatTimeSeriesActivity(importActivitiesComplexType.getImportCustomFormatTimeSeriesActivity(i), this));
		}
		int importCsvModuleRunTablesActivityCount = importActivitiesComplexType.getImportCsvModuleRunTablesActivityCount();
		for (int i = 0; i < importCsvModuleRunTablesActivityCount; i++) {
			startReadActivity("import CSV module data", i);
			importActivities.add(new ImportCsvModuleRunTablesActivity(importActivitiesComplexType.getImportCsvModuleRunTablesActivity(i), this));
		}
	}

	private void readShutDownActivities() throws Exception {
		ShutDownActivitiesComplexType shutDownActivitiesComplexType = config.getActivities().getShutDownActivities();
		if (shutDownActivitiesComplexType == null) return;
		this.shutDownActivities.clear();
		int shutDownActivitiesComplexTypeItemCount = shutDownActivitiesComplexType.getShutDownActivitiesComplexTypeItemCount();
		for (int i = 0; i < shutDownActivitiesComplexTypeItemCount; i++) {
			ShutDownActivitiesComplexTypeItem item = shutDownActivitiesComplexType.getShutDownActivitiesComplexTypeItem(i);
			if (item.getUnzipActivity() != null) {
				startReadActivity("unzip activity", i);
				this.shutDownActivities.add(new UnzipActivity(item.getUnzipActivity(), this));
			}
			else if (item.getZipActivity() != null) {
				startReadActivity("zip activity", i);
				this.shutDownActivities.add(new ZipActivity(item.getZipActivity(), this));
			}
			else {
				assert item.getPurgeActivity() != null;
				startReadActivity("purge activity", i);
				this.shutDownActivities.add(new PurgeActivity(item.getPurgeActivity(), this));
			}
		}
	}

	private void startReadActivity(String activityName, int activityIndex) {
		if (log.isDebugEnabled()) log.debug("Start reading config for " + (activityIndex + 1) + ":" + activityName);
		this.currentActivityName = activityName;
		this.currentActivityIndex = activityIndex;
	}

	private void runExportActivities(List<GeneralAdapterRunnable> activities, String message) throws Exception {
		if (activities.size() == 0) return;
		if (log.isDebugEnabled()) log.debug(message);
		int size = activities.size();
		int i;
		for (i = 0; i < size; i++) {
			GeneralAdapterRunnable activity = activities.get(i);
			if (activity instanceof ExportDataSetActivity) break;
			currentActivityIndex = i;
			runActivity(activity);
		}
		checkExportDataSetActivities();
		for (; i < size; i++) {
			currentActivityIndex = i;
			runActivity(activities.get(i));
		}
	 }

	private void runActivities(List<GeneralAdapterRunnable> activities, String message) throws Exception {
		if (activities.size() == 0) return;
		if (log.isDebugEnabled()) log.debug(message);
		try {
			int size = activities.size();
			for (int i = 0; i < size; i++) {
				currentActivityIndex = i;
				runActivity(activities.get(i));
			}
		}
		catch (GeneralAdapterException e) {
			int index = currentActivityIndex + 1;
			int size = activities.size();
			for (int i = index; i < size; i++) {
				currentActivityIndex = i;
				GeneralAdapterRunnable activity = activities.get(i);
				if (activity.isExecuteOnPreviousError()) {
					try {
						runActivity(activity);
					}
					catch (GeneralAdapterException e1) {
						log.error("Activity ran after previous error failed due to " + e1.getMessage(), e1);
					}
				}
			}
			throw e;
		}
	}

	private void exportPlaceholderFileImportActivities() throws Exception {
		if (importActivities == null) return;
		if (log.isDebugEnabled()) log.debug("Export placeholder file for import activities");
		int size = importActivities.size();
		for (int i = 0; i < size; i++) {
			ImportActivity activity = (ImportActivity) importActivities.get(i);
			if (activity.getImportFileType() != FileType.STATE) if (activity.getExportPlaceholder()) {
				currentActivityIndex = i;
				runActivity(new ExportPlaceholderActivity(activity, this));
			}
		}
	}

	private void ensureDirsExistsImportActivities() throws Exception {
		if (importActivities == null) return;
		if (log.isDebugEnabled()) {
			log.debug("Ensure dirs for import activities");
		}
		int size = importActivities.size();
		for (int i = 0; i < size; i++) {
			currentActivityIndex = i;
			ensureDirExistsImportActivity((ImportActivity) importActivities.get(i));
		}
	}

	private void ensureDirExistsImportActivity(ImportActivity activity) throws Exception {
		currentActivity = activity;
		if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
			int size = ensemble.size();
			for (int i = 0; i < size; i++) {
				activeEnsemble = new Ensemble( ensemble.get(i));
				if (log.isDebugEnabled()) log.debug("* Ensure dir for import activity   " + (currentActivityIndex + 1) + ":" + activity + " for ensemble member " + activeEnsemble.get(0));
				File file = activity.getImportFile();
				if (activity instanceof ImportStateActivity && file == null) {
					File[] stateFiles = ((ImportStateActivity)activity).getImportStateFiles();
					for (File stateFile : stateFiles)
						ensureDirExists(stateFile.getParentFile());
				}
				else {
					ensureDirExists(file.getParentFile());
				}
			}
			activeEnsemble = ensemble;
		}
		else {
			if (log.isDebugEnabled()) log.debug("* Ensure dir for import activity  " + (currentActivityIndex + 1) + ":" + activity);
			File file = activity.getImportFile();
			if (activity instanceof ImportStateActivity && file == null) {
				File[] stateFiles = ((ImportStateActivity)activity).getImportStateFiles();
				for (File stateFile : stateFiles)
					ensureDirExists(stateFile.getParentFile());
			}
			else {
				ensureDirExists(file.getParentFile());
			}
		}
	}

	private void runActivity(final GeneralAdapterRunnable activity) throws Exception {
		currentActivity = activity;
		if (ensemble.size() != 1 && activity.isRunEnsembleMemberLoopRequired()) {
			Period savedRunPeriod = runPeriod;
			int size = ensemble.size();
			for (int i = 0; i < size; i++) {
				activeEnsemble = new Ensemble( ensemble.get(i));
				Period period = ensembleMemberRunPeriods[i];
				runPeriod = savedRunPeriod == null ? period : period == null ? savedRunPeriod : period.join(savedRunPeriod);
				if (log.isDebugEnabled()) log.debug("* Start " + (currentActivityIndex + 1) + ":" + activity + " for ensemble member " + activeEnsemble.get(0) );
				activity.run();
				closeContentHandlers(activity);
				ensembleMemberRunPeriods[i] = runPeriod;
			}
			activeEnsemble = ensemble;
			runPeriod = savedRunPeriod;
		}
		else {
			if (log.isDebugEnabled()) log.debug("* Start " + (currentActivityIndex + 1) + ":" + activity);
			activity.run();
			closeContentHandlers(activity);
		}
	 }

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
		return resolveFile(getWorkDir(),generalSettings.getDiagnosticFile());
	}

	public List<String> getDumpDirList() {
		return dumpDirList;
	}

	private File getDumpFileDir() {
		File dumpFileDir = resolveFile(getWorkDir(), generalSettings.getDumpFileDir());
		try {
			FileUtils.ensureDirExists(dumpFileDir);
			return dumpFileDir;
		}
		catch (Exception e) {
			log.warn("GA.Warn: Dump directory does not exist\n" + dumpFileDir.getAbsolutePath());
			return null;
		}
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
		return resolveFile((File)null,generalSettings.getRootDir());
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

	public File getImportDir() {
		return resolveRootFile(generalSettings.getImportDir());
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
		TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, activeEnsemble);
		if (taskRunDescriptor.getRunTime().isDownloadDatafromArchive()) {
			view.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
		}
		adjustOverrulingViewPeriod(view);
		return view;
	}

	private void adjustOverrulingViewPeriod(TimeSeriesView view) {
		long start = overrulingStartTime;
		long end = nextImportedLoopStateTime;
		if (start == Long.MIN_VALUE && end == Long.MAX_VALUE) return;
		Period overruling = view.getOverrulingViewPeriod();
		if (start == Long.MIN_VALUE && overruling != null) start = overruling.getStartTime();
		if (end == Long.MAX_VALUE && overruling != null) end = overruling.getEndTime();
		view.setOverrulingViewPeriod(new Period(start,end));
	}

	public TimeSeriesContentHandler createTimeSeriesContentHandler(TimeSeriesSets timeSeriesSets, GeneralAdapterRunnable activity) throws Exception {
		return createTimeSeriesContentHandler(timeSeriesSets, activity, Double.NaN, Double.NaN, false, Properties.NONE);
	}

	public TimeSeriesContentHandler createTimeSeriesContentHandler(TimeSeriesSets timeSeriesSets, GeneralAdapterRunnable activity, double maximumHorizontalSnapDistanceMeters, double maximumVerticalSnapDistanceMeters, boolean mapLocationsByLayerSigmaCoordinate, Properties properties) throws Exception {
		TimeSeriesView view = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler contentHandler = new TimeSeriesImportContentHandler(dataStore, view);
		contentHandler.setTimeSeriesSets(timeSeriesSets);
		contentHandler.setIdMap(importIdMap);
		contentHandler.setConvertDatum(convertDatum);
		contentHandler.setDefaultEnsemble(activeEnsemble);
		contentHandler.setDefaultTimeZone(timeZone);
		contentHandler.setUnitConversions(importUnitConverter);
		contentHandler.setDefaultGeoDatum(EpsgGeoToolsGeoDatums.ORDINANCE_SURVEY_GREAT_BRITAIN_1936);
		contentHandler.setMaximumHorizontalSnapDistanceMeters(maximumHorizontalSnapDistanceMeters);
		contentHandler.setMaximumVerticalSnapDistanceMeters(maximumVerticalSnapDistanceMeters);
		contentHandler.setMapLocationsByLayerSigmaCoordinate(mapLocationsByLayerSigmaCoordinate);

		TimeSeriesContentHandler handler = contentHandler;
		if (properties != Properties.NONE) {
			LockableContentHandler lockableContentHandler = new LockableContentHandler(contentHandler);
			lockableContentHandler.setProperties(properties);
			lockableContentHandler.setPropertiesLocked(true);
			handler = lockableContentHandler;
		}

		unclosedContentHandlers.put(activity, contentHandler);

		return externalTimeShift == 0 ? handler : new TimeSeriesContentHandlerDelay(handler, -externalTimeShift);
	}

	private void closeContentHandlers(final GeneralAdapterRunnable activity) {
		if (unclosedContentHandlers.isEmpty()) return;
		TimeSeriesImportContentHandler handler = unclosedContentHandlers.get(activity);
		if (handler != null) {
			handler.close();
			unclosedContentHandlers.remove(activity);
		}
	}

	public TimeSeriesImportContentHandler createFewsHeaderFactory(TimeSeriesSets set) throws Exception {
		TimeSeriesView view = createActiveTimeSeriesView();
		TimeSeriesImportContentHandler contentHandler = new TimeSeriesImportContentHandler(dataStore, view);
		contentHandler.setTimeSeriesSets(set);
		contentHandler.setIdMap(importIdMap);
		contentHandler.setConvertDatum(convertDatum);
		contentHandler.setDefaultEnsemble(activeEnsemble);
		contentHandler.setDefaultTimeZone(timeZone);
		contentHandler.setUnitConversions(importUnitConverter);
		return contentHandler;
	}

	public TimeSeriesContent createTimeSeriesContent(TimeSeriesArrays timeSeriesArrays, boolean includeUnreliable) throws Exception {
		TimeSeriesExportContent content = new TimeSeriesExportContent(timeSeriesArrays, timeZone, null, regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), exportUnitConverter, exportIdMap, missingValue, Float.toString(missingValue), convertDatum, includeUnreliable);
		content.setUnreliablesAsMissings(true);
		return content;
	}

	public TimeSeriesContent createPlaceholderTimeSeriesContent(TimeSeriesSets timeSeriesSets) throws Exception {
		TimeSeriesArrays timeSeriesArrays = createActiveTimeSeriesView().createEmptyTimeSeriesArrays(timeSeriesSets);
		return new TimeSeriesExportContent(timeSeriesArrays, timeZone, null, regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), importUnitConverter, importIdMap, missingValue, Float.toString(missingValue), false, true);
	}

	public TimeSeriesArrays readTimeSeries(TimeSeriesSets timeSeriesSets, boolean withDoubtful, boolean ignoreEmptySeries, Period modifyPeriod, boolean thresholdsVisible) throws Exception {
		TimeSeriesView view = createActiveTimeSeriesView();
		view.setThresholdsVisible(thresholdsVisible);
		view.setUseOverrulingPeriodForMissingPeriod(true);
		if (modifyPeriod != null) {
			view.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
			view.setForecastSearchPeriods(modifyPeriod);
		}
		TimeSeriesArrays arrays = view.read(view.createTimeSeriesHeaders(timeSeriesSets), Long.MAX_VALUE,true);
		if (coldStatedExported) applyBurnInProfiles(arrays);
		arrays.applyDelay(externalTimeShift);
		return ignoreEmptySeries ? withDoubtful ? arrays.getWithAnyDoubtfulOrReliableValue() : arrays.getNonEmpty() : arrays;
	}

	public void updateRunPeriod(Period period) {
		if (period == null) return;
		runPeriod = runPeriod == null ? period : runPeriod.join(period);
	}

	public Period getRunPeriod(TimeSeriesArrays arrays, boolean onlyReliableOrDoubtful) {
		Period result = null;
		int size = arrays.size();
		for (int i = 0; i < size; i++) {
			TimeSeriesArray timeSeriesArray = arrays.get(i);
			Period period = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getViewPeriod();
			if (period == Period.ANY_TIME) period = onlyReliableOrDoubtful ? timeSeriesArray.getReliableOrDoubtfulPeriod() : timeSeriesArray.getPeriod();
			if (period == Period.NEVER) continue;
			long endTime = period.getEndTime();
			if (modelTimeStep != null && !modelTimeStep.isValidTime(endTime)) endTime = modelTimeStep.previousTime(endTime);
			long startTime = period.getStartTime();
			if (startTime > endTime) startTime = endTime;
			if (result == null) result = new Period(startTime, endTime);
			else result = result.join(new Period(startTime, endTime));
		}
		return result;
	}

	private void setEarlierOverrulingEndTimeForModelTimeStep() {
		if (modelTimeStep == null) return;
		int size = ensemble.size();
		for (int i = 0; i < size; i++) {
			EnsembleMember member = ensemble.get(i);
			TaskRunTime runTime = taskRunDescriptor.getRunTime();
			long overrulingEndTime = runTime.getOverrulingEndTime(member);
			if (overrulingEndTime != Long.MAX_VALUE && !modelTimeStep.isValidTime(overrulingEndTime)) {
				runTime.setOverrulableEndTime(member, modelTimeStep.previousTime(overrulingEndTime));
			}
		}
	}

	private void setEarlierOverrulingEndTimeForNextModules() {
		TaskRunTime runTime = taskRunDescriptor.getRunTime();
		for (int i = 0; i < ensembleMemberRunPeriods.length; i++) {
			Period period = ensembleMemberRunPeriods[i];
			if (period == null || period == Period.NEVER) continue;
			runTime.setEarlierOverrulingEndTime(ensemble.get(i), period.getEndTime());
		}
		if (runPeriod == null) return;
		if (runPeriod == Period.NEVER) return;
		runTime.setEarlierOverrulingEndTime(ensemble, runPeriod.getEndTime());
	}

	private void applyBurnInProfiles(TimeSeriesArrays arrays) throws Exception {
		int size = arrays.size();
		for (int i = 0; i < size; i++) {
			TimeSeriesArray timeSeriesArray = arrays.get(i);
			if (timeSeriesArray.isScalar()) {
				TimeSeriesHeader header = timeSeriesArray.getHeader();
				BurnInProfile burnInProfile = burnInProfiles.getBurnInProfile(header.getParameterId(), header.getLocationId());
				if (burnInProfile != null) burnInProfile.updateTimeSeries(timeSeriesArray);
			}
		}
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	private boolean fileNameContainsEnsembleMemberIndexTag(final String file, final String fileName) {
		if (fileName == null) return false;
		if (containsEnsembleMemberIndexTag(fileName))  return true;
		if (new File(fileName).isAbsolute()) return false;
		if (fileName.contains("%WORK_DIR%")) return false;
		if (fileName.contains("%ROOT_DIR%")) return false;
		if (file == null) return false;
		if (containsEnsembleMemberIndexTag(file)) return true;
		if (!file.contains("%ROOT_DIR%")) return false;
		return containsEnsembleMemberIndexTag(generalSettings.getRootDir());
	}

	public boolean workDirContainsEnsembleMemberIndexTag() {
		return containsEnsembleMemberIndexTag(generalSettings.getWorkDir());
	}

	public boolean importFileContainsEnsembleMemberIndexTag(final String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getImportDir(), fileName);
	}

	public boolean exportFileContainsEnsembleMemberIndexTag(final String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getExportDir(), fileName);
	}

	public boolean fileContainsEnsembleMemberIndexTag(final String fileName) {
		return fileNameContainsEnsembleMemberIndexTag(generalSettings.getRootDir(), fileName);
	}

	boolean containsEnsembleMemberIndexTag(String fileName) {
		if (fileName == null) return false;
		if (fileName.contains("%WORK_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getWorkDir())) return true;
		if (fileName.contains("%ROOT_DIR%") && containsEnsembleMemberIndexTag(generalSettings.getRootDir())) return true;
		return fileName.contains("%ENSEMBLE_MEMBER_INDEX%") || fileName.contains("%ENSEMBLE_MEMBER_ID%");
	}

	public boolean containsEnsembleMemberIndexTag(List<String> args) {
		if (args == null) return false;
		int size = args.size();
		for (int i = 0; i < size; i++) {
			if (containsEnsembleMemberIndexTag(args.get(i))) return true;
		}
		return false;
	}

	public void parseImportExportActivitiesFromConfigFile(final DataStore datastore,
			final TaskRunDescriptor taskRunDescriptor,
			final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final Ensemble ensemble,
			final ConfigFile configFile) throws Exception {
		Arguments.require.notNull(datastore)
				.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
				.notNull(moduleInstanceDescriptor)
				.notNull(ensemble);

		if (this.dataStore != null) throw new IllegalStateException("GeneralAdapter is already initialized. You cannot use this method if GeneralAdapter is running !");
		this.dataStore = datastore;
		this.taskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		this.configFile = configFile;
		this.ensemble = ensemble;
		this.activeEnsemble = ensemble;

		readConfiguration();
		readGeneralSettings();
		readExportActivities();
		readImportActivities();
	}

	public void runActivitiesAgainAfterFinishingAll() {
		runActivitiesAgainAfterFinishingAll = true;
	}

	public boolean isStateLoopDefined() {
		return stateLoopDefined;
	}

	public void setStateLoopDefined(boolean stateLoopDefined) {
		this.stateLoopDefined = stateLoopDefined;
	}

	public long getLastExportedStateTime() {
		return lastExportedStateTime;
	}

	public void setLastExportedStateTime(long lastExportedStateTime) {
		this.lastExportedStateTime = lastExportedStateTime;
	}

	public long getNextImportedLoopStateTime() {
		return nextImportedLoopStateTime;
	}

	public void setNextImportedLoopStateTime(long nextImportedLoopStateTime) {
		this.nextImportedLoopStateTime = nextImportedLoopStateTime;
	}

	public void ensureDirExists(File dir) throws IOException {
		if (existingDirs.contains(dir)) return;
		FileUtils.ensureDirExists(dir);
		existingDirs.add(dir);
	}

	public static void checkForMissingValues(final TimeSeriesArrays arrays) throws GeneralAdapterException {
		StringBuilder sb = new StringBuilder("Missing values not allowed but found for time series :\n");
		boolean missingValueFound = false;
		int size = arrays.size();
		for (int i = 0; i < size; i++) {
			TimeSeriesArray array = arrays.get(i);
			TimeSeriesHeader header = array.getHeader();
			if (FewsTimeSeriesHeader.class.isInstance(header)) {
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) header;
				if (!fewsTimeSeriesHeader.getParameter().isAllowMissing()) {
					Period[] periods = TimeSeriesUtils.getMissingValuePeriods(array,true);
					if (periods.length == 0) continue;
					sb.append(fewsTimeSeriesHeader);
					sb.append(" periods: ");
					for (Period period : periods) {
						sb.append(period);
						sb.append(", ");
					}
					sb.append('\n');
					missingValueFound = true;
				}
			}
		}
		if (missingValueFound) throw new GeneralAdapterException(sb.toString());
	}

	public long getNextImportedStateExpiryTimeMillis() {
		return nextImportedStateExpiryTimeMillis;
	}

	public void setNextImportedStateExpiryTimeMillis(long nextImportedStateExpiryTimeMillis) {
		this.nextImportedStateExpiryTimeMillis = nextImportedStateExpiryTimeMillis;
	}

	public boolean isColdStatedExported() {
		return coldStatedExported;
	}

	public void setColdStatedExported(boolean coldStatedExported) {
		this.coldStatedExported = coldStatedExported;
	}

	public long getOverrulingStartTime() {
		return overrulingStartTime;
	}

	public void setOverrulingStartTime(long overrulingStartTime) {
		this.overrulingStartTime = overrulingStartTime;
	}

	public File getTempDir() {
		return tempDir;
	}

	public TimeStep getModelTimeStep() {
		return modelTimeStep;
	}

	public boolean recycle(File file) {
		if (tempDir == null) return false;
		if (stateLoopDefined) return false;
		if (log.isDebugEnabled()) {
			log.debug("File not recycled when debug enabled");
			return false;
		}
		if (ensemble == Ensemble.ONLY_MAIN) return false;
		if (ensemble.size() > 1) return false;
		return TempDirFactory.recycle(file,tempDir);
	}

	public float getMissingValue() {
		return missingValue;
	}

	public void zipDumpDirectory(File dumpFileDir, boolean errorOccurred) {
		if (dumpDirList.isEmpty()) return;
		if (dumpFileDir == null) return;
		FastDateFormat dumpFileNameFormat = FastDateFormat.getInstance("yyyy.MM.dd.HH.mm.ss", timeZone, Locale.US, null);
		ArrayList<String> dumpFileNameParts = new ArrayList<String>();
		int size = dumpDirList.size();
		for (int i = 0; i < size; i++) {
			File sourceDumpDir = getSourceDumpDir(dumpFileDir, dumpDirList.get(i));
			if (sourceDumpDir != null && errorOccurred) {
				File dumpZipFile = getDumpZipFile(sourceDumpDir, dumpFileDir, dumpFileNameFormat, dumpFileNameParts);
				try {
					if (log.isDebugEnabled()) {
						log.debug("Start zipping directory " + sourceDumpDir.getAbsolutePath() + " to file "+ dumpZipFile.getAbsolutePath() + ".");
					}
					try (ZipOutputStream zos = new ZipOutputStream(FileUtils.newBufferedOutputStream(dumpZipFile))) {
						ZipUtils.zipFiles(sourceDumpDir, zos);
					}
					if (log.isDebugEnabled()) {
						log.debug("Finished zipping directory " + sourceDumpDir.getAbsolutePath() + " to file " + dumpZipFile.getAbsolutePath() + ".");
					}
				} catch (Exception e) {
					log.error("GA.Zipping.Error: Could not zip directory " + sourceDumpDir.getAbsolutePath(), e);
				}
			}
		}
	}

	private File getSourceDumpDir(File dumpFileDir, String dumpDir) {
		File sourceDir = resolveRootFile(dumpDir);
		if (dumpFileDir.getPath().startsWith(sourceDir.getPath())) {
			log.error("Config.Error:Dump file included in dump source directory list\nSource: " + sourceDir + "\nDest: " + dumpFileDir + "\n" + configFile);
			return null;
		}
		if (sourceDir.exists()) return sourceDir;
		log.error("Config.Error:Directory to dump to zip not exists\n" + sourceDir + "\n" + configFile);
		return null;
	}

	private File getDumpZipFile(File sourceDumpDir, File dumpFileDir,
			FastDateFormat dumpFileNameFormat, List<String> dumpFileNameParts) {
		dumpFileNameParts.clear();
		String fsId = taskRunDescriptor.getRunTime().getForecastingShellId();
		if (fsId != null && !fsId.equals("none")) {
			dumpFileNameParts.add(fsId);
		}
		dumpFileNameParts.add(moduleInstanceDescriptor.getId());
		if (activeEnsemble != Ensemble.ONLY_MAIN) dumpFileNameParts.add(activeEnsemble.toString());
		dumpFileNameParts.add(sourceDumpDir.getName());
		dumpFileNameParts.add(dumpFileNameFormat.format(System.currentTimeMillis()));
		String fileName = TextUtils.join(dumpFileNameParts, '_', '\u0000');
		fileName = FileUtils.replaceInvalidFileNameChars(fileName,'_');
		return new File(dumpFileDir, fileName + ".zip");
	}
}
