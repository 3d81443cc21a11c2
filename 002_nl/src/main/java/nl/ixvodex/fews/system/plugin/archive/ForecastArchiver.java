/*
 * A workflow task runs this code to import archived forecast data and to select which task runs
 * would be archived. The run method first calls the inherited initialisation and then the local
 * init, which reads the archive-run configuration. It also collects task runs, either from
 * explicit ids in the task properties or by filtering all task runs against the configured export
 * criteria, and finds the archive files to import. It then picks the task type: an import is done
 * with the obsolete-archive-import flag switched on, and an export is rejected. Helper methods
 * group task runs by configuration version and build a zip manifest with version ids and counts of
 * simulated threshold events for each run.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.archiveserver.gen.ForecastRun;
import nl.ixvodex.fews.archiveserver.gen.ForecastRuns;
import nl.ixvodex.fews.archiveserver.gen.ThresholdCrossings;
import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.castor.ArchiveRunComplexType;
import nl.ixvodex.fews.castor.ArchiveRunComplexTypeChoice;
import nl.ixvodex.fews.castor.ExportArchiveRunComplexType;
import nl.ixvodex.fews.castor.types.ArchiveTypeStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.FewsSqlPreprocessor;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ArchiveTaskType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * archiveTaskRunIds can come from the task properties or are selected
 * from the taskruns matching the export archive run configuration
 * (workflows, approval status and archive period).
 */
@Deprecated
public class ForecastArchiver extends DeprecatedAbstractWorkflowPlugin {
	private static final Logger log = Logger.getLogger(ForecastArchiver.class);

	/**
	 * Unmarshalled archive-run configuration, or null when none is configured; getArchiveTaskType
	 * and loadArchiveTaskRuns both branch on it, so init must set it before either is used.
	 */
	private ArchiveRunComplexType archiveRun = null;
	/**
	 * Task runs chosen by loadArchiveTaskRuns; entries are only ever appended to it.
	 */
	private ArrayList<TaskRunDescriptor> archiveTaskRuns = new ArrayList<TaskRunDescriptor>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * Starts as the task-property folder, may be replaced by the global ARCHIVE_EXPORT_PATH on a
	 * forecasting shell, and is replaced again by the configured export directory when the
	 * configuration filters are used.
	 */
	private File exportArchiveFolder = null;
	private boolean archiveToSingleFile = false;
	/**
	 * Archive files resolved in init and handed to importArchives when the task type is IMPORT.
	 */
	private File[] importFiles = null;

	/**
	 * Written into the manifest in place of a build, JRE or configuration id that is null.
	 */
	private static final String UNKNOWN_VERSION_STRING = "unknown";

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {
		// The inherited init must run first, because init and getArchiveTaskType read the task run
		// descriptor and config file through the superclass getters.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);

		init(dataStore);

		try {
			ArchiveTaskType type = getArchiveTaskType();
			if (ArchiveTaskType.IMPORT.equals(type)) {
				// The obsolete-import flag is switched on only around the import, and the finally
				// block switches it off even when importArchives throws.
				FewsSqlPreprocessor.setEnableObsoleteArchiveImport(true);
				try {
					ArchiveImportWorkflowPlugin.importArchives(importFiles, dataStore);
				} finally {
					FewsSqlPreprocessor.setEnableObsoleteArchiveImport(false);
				}
				// Refreshes the data store after the import has finished.
				dataStore.refresh();
			} else if (ArchiveTaskType.EXPORT.equals(type)) {
				// An export request fails here and is rethrown below as a WorkflowPluginException;
				// a null task type falls through and does nothing.
				throw new ForecastArchiverException("export no longer supported");
			}
		} catch (ForecastArchiverException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	/**
	 * Resolves the task type in priority order: NONE task properties give null, an explicit
	 * archive task type in the properties wins, and otherwise the configuration choice decides (an
	 * import run gives IMPORT, an export run gives EXPORT, anything else gives null).
	 */
	private ArchiveTaskType getArchiveTaskType() {
		TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
		if (taskProperties == TaskProperties.NONE) return null;

		if (taskProperties.getArchiveTaskType() != null) return taskProperties.getArchiveTaskType();

		if (archiveRun == null) return null;
		ArchiveRunComplexTypeChoice choice = archiveRun.getArchiveRunComplexTypeChoice();
		if (choice != null) {
			if (choice.getImportArchiveRun() != null) return ArchiveTaskType.IMPORT;

			if (choice.getExportArchiveRun() != null) {
				if (choice.getExportArchiveRun().getArchiveType() == null) {
					if (log.isInfoEnabled()) {
						log.info(String.format("Config.Info: Archive type not configured, assumed %s", ArchiveTypeStringType.FORECASTARCHIVE.toString()));
					}
				} else {
					ArchiveTypeStringType archiveType = choice.getExportArchiveRun().getArchiveType();
					// Any type code other than 0 is logged as a configuration error, but the
					// method still returns EXPORT.
					if (archiveType.getType() != 0) {
						log.error(String.format("Config.Error: Configuration file is for Archive Type %s, expected %s", archiveType.toString(), ArchiveTypeStringType.THRESHOLDEVENTSARCHIVE.toString()));
					}
				}
				return ArchiveTaskType.EXPORT;
			}
		}

		return null;
	}

	private void init(DataStore dataStore) throws Exception {

		try {
			// A DataStoreException while unmarshalling is wrapped, so init fails before any task
			// runs are selected.
			archiveRun = super.getConfigFile().unmarshal(ArchiveRunComplexType.class, getTaskRunDescriptor());
		} catch (DataStoreException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}

		// A missing configuration is not an error; the selection then depends only on the task
		// properties, and the import directory passed below becomes null.
		if (archiveRun == null) {
			log.info("Archive-Run.Info: No archive Run configuration defined");
		}

		TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
		if (taskRunDescriptors == null) {
			throw new WorkflowPluginException("Can not archive forecast:  TaskRunDescriptors is null");
		}

		// Task-run selection happens before the import files are resolved, and both steps read the
		// same task properties.
		loadArchiveTaskRuns(taskRunDescriptors);

		importFiles = ArchiveImportWorkflowPlugin.loadArchiveFiles(super.getDataStore(),
			archiveRun == null ? null : archiveRun.getImportDirectory(),
			super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties());

	}

	/**
	 * Create a list of taskrun id's that must be archived either:
	 * - define taskrun id's in the taskproperties archiveTaskRunIds or
	 * - define a selection period, workflowids etc. in the archivetaskrun xml file
	 *
	 * @param taskRunDescriptors the definition of all taskruns
	 */

	private void loadArchiveTaskRuns(TaskRunDescriptors taskRunDescriptors) throws Exception {

		// The choice stays null without a configuration, which leaves only the explicit-id path
		// able to select runs.
		ArchiveRunComplexTypeChoice choice = null;
		if (archiveRun != null) {
			choice = archiveRun.getArchiveRunComplexTypeChoice();
		}

		TaskProperties taskProperties = super.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties();
		exportArchiveFolder = taskProperties.getExportArchiveFolder();

		// When running on a forecasting shell the ARCHIVE_EXPORT_PATH
		// of the global properties overrules the exportArchiveFolder.

		if (!"none".equals(super.getTaskRunDescriptor().getRunTime().getForecastingShellId())) {
			// The current folder is passed as the fallback argument; the override applies only
			// when the forecasting shell id is not "none".
			exportArchiveFolder = GlobalProperties.getFile("ARCHIVE_EXPORT_PATH", exportArchiveFolder);
		}

		archiveToSingleFile = taskProperties.isExportToSingleFile();

		String[] archiveTaskRunIds = taskProperties.getArchiveTaskRunIds();
		// Explicit ids take precedence; when they are present the configured workflow, period and
		// approval filters are ignored.
		if (archiveTaskRunIds != null) {
			// If the taskproperties archiveTaskRunId's is available
			// we only have to check if these taskruns can be archived.
			for (int i = 0; i < archiveTaskRunIds.length; i++) {
				String archiveTaskRunId = archiveTaskRunIds[i];
				TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(archiveTaskRunId);
				// The null check comes first so that the status of an unknown id is never read;
				// unknown or incomplete runs are skipped with a warning.
				if (taskRunDescriptor == null || !taskRunDescriptor.getStatus().isCompleted()) {
					String forecastingShellId = super.getTaskRunDescriptor().getRunTime().getForecastingShellId();
					log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}", archiveTaskRunId, forecastingShellId));

				} else if (taskRunDescriptor.getTaskRunProperties() == TaskRunProperties.NONE && taskRunDescriptor.isForecast()) {
					String forecastingShellId = super.getTaskRunDescriptor().getRunTime().getForecastingShellId();
					log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}", archiveTaskRunId, forecastingShellId));

				} else {
					archiveTaskRuns.add(taskRunDescriptor);
				}
			}

		} else if (choice != null) {
			// In this case we must search archiveTaskruns based on configured archiveRunDetails
			// Select all taskruns that match the timePeriod and user defined workflow list.
			if (choice.getExportArchiveRun() == null) return;
			ExportArchiveRunComplexType exportArchiveRun = choice.getExportArchiveRun();

			Period period;
			try {
				// The archive period is built relative to this task run's time0, so the same
				// configuration selects different runs on each execution.
				period = CastorUtils.createPeriodFromCastor(super.getTaskRunDescriptor().getTime0(), exportArchiveRun.getArchivePeriod());
			} catch (ValidationException e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}

			archiveToSingleFile = exportArchiveRun.getExportToFile();
			boolean onlyApproved = exportArchiveRun.getOnlyApproved();
			// The configured export directory replaces the folder chosen above, including any
			// global-property override.
			exportArchiveFolder = new File(archiveRun.getExportDirectory());
			// An empty workflow list means no workflow filter, because the check below applies
			// only when the set has at least one entry.
			HashSet isWorkflowMap = loadMap(exportArchiveRun.getWorkflow());

			// Each run must pass every filter in turn: success status, workflow membership, an
			// expiry time not earlier than now, approval when required, and time0 inside the
			// period.
			for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
				if (!taskRunDescriptor.getStatus().isFullyOrPartlySuccessful()) {
					continue;
				}
				// skip workflow if not in selection
				String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
				if (isWorkflowMap.size() > 0 && !isWorkflowMap.contains(workflowId)) {
					continue;
				}
				if (taskRunDescriptor.getExpiryTime() < System.currentTimeMillis()) {
					continue;
				}
				// check approval status
				if (onlyApproved && !taskRunDescriptor.getStatus().isApproved()) {
					continue;
				}
				if (!period.contains(taskRunDescriptor.getTime0())) {
					continue;
				}
				// forecast taskruns without taskrun properties can not be archived

				if (taskRunDescriptor.getTaskRunProperties() == TaskRunProperties.NONE && taskRunDescriptor.isForecast()) {
					String taskRunId = taskRunDescriptor.getId();
					String forecastingShellId = super.getTaskRunDescriptor().getRunTime().getForecastingShellId();
					log.warn(TextUtils.format("ArchiveExport.Warn: Taskrun is not availabe for archiving. Taskrun id = {0}, Fss id = {1}", taskRunId, forecastingShellId));
				} else {
					// no problems exists so add taskrun as export taskrun
					archiveTaskRuns.add(taskRunDescriptor);
				}
			}
		}

	}

	/**
	 * Builds a set from the configured workflow ids; duplicate ids collapse into one entry.
	 */
	private HashSet loadMap(String[] strings) {
		HashSet map = new HashSet();
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			map.add(string);
		}
		return map;
	}

	/**
	 * Split's the taskrundescriptors archiveTaskRuns into archive groups,
	 * where each group has it's own configuration and version.
	 */

	private List<List<TaskRunDescriptor>> splitTaskRunsPerConfiguration(ArrayList<TaskRunDescriptor> archiveTaskRuns) throws Exception {

		// Maps each configuration version to its runs; with versions A, A, B the three runs form
		// two groups, [r1, r2] and [r3], returned in HashMap iteration order rather than input
		// order.
		Map<String, List<TaskRunDescriptor>> map = new HashMap<String, List<TaskRunDescriptor>>();

		for (TaskRunDescriptor taskRunDescriptor : archiveTaskRuns) {

			// A running task run takes its metadata from the runtime builder; any other run uses
			// the metadata stored on the descriptor.
			ArchiveMetaData archiveMetaData = taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING ?
				taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().build() :
				taskRunDescriptor.getArchiveMetaData();
			// A run without metadata is logged and left out of every group.
			if (archiveMetaData == ArchiveMetaData.NONE) {
				log.error(("ForecastArchiver.Error. ArchiveMetaData not available (or not downloaded). Can not create archive for " + taskRunDescriptor));
				continue;
			}

			String configurationId = archiveMetaData.getUsedConfigurationVersion();
			List<TaskRunDescriptor> group = map.get(configurationId);
			if (group == null) {
				group = new ArrayList<TaskRunDescriptor>();
				map.put(configurationId, group);
			}
			group.add(taskRunDescriptor);
		}

		return new ArrayList<List<TaskRunDescriptor>>(map.values());
	}


	/**
	 * Walks the nested configuration, returning false at the first null level, so a missing export
	 * run means no overruling period.
	 */
	private boolean hasOverrulingPeriod(ArchiveRunComplexType archiveRunComplexType) {

		if (archiveRunComplexType == null) return false;
		if (archiveRunComplexType.getArchiveRunComplexTypeChoice() == null) return false;
		if (archiveRunComplexType.getArchiveRunComplexTypeChoice().getExportArchiveRun() == null) return false;
		return archiveRunComplexType.getArchiveRunComplexTypeChoice().getExportArchiveRun().getOverrulingPeriod() != null;
	}

	private ZipArchive createArchiveManifest(TaskRunDescriptor[] taskRunDescriptors) throws Exception {

		ZipArchive manifest = new ZipArchive();
		// With no forecasting shell (null or "none") the manifest records the truncated local user
		// id; otherwise the user is empty.
		String forecastingShellId = super.getTaskRunDescriptor().getConcatenatedForecastingShellIds();
		String masterControllerId = super.getTaskRunDescriptor().getMasterControllerId();
		String userName = "";
		if (forecastingShellId == null || TextUtils.equals(forecastingShellId, "none")) {
			userName = FewsUtils.getTruncatedUserId();
		}
		String regionId = FewsUtils.getRegionId(super.getDataStore().getConfig().getSystemConfigFiles().getActive(SystemConfigType.EXPLORER));

		manifest.setDescription("Forecast archive generated by Delft FEWS");
		manifest.setRegionId(regionId);
		manifest.setUser(userName);
		manifest.setCreationTime(new Date());
		// The source combines the master controller id and the shell ids with a dot, for example
		// "mc.fss1".
		manifest.setFssSource(masterControllerId + "." + forecastingShellId);

		DataStore dataStore = super.getDataStore();
		ThresholdEventsStorage thresholdEventsStorage = dataStore.getRunsStorage().getThresholdEventsStorage();
		Map<SystemActivityDescriptor, List<ThresholdEvent>> eventMap = new HashMap<SystemActivityDescriptor, List<ThresholdEvent>>();
		try {
			// Long.MIN_VALUE is passed as the time bound for all threshold events; a
			// DataStoreException is only logged, leaving the map empty and every simulated count
			// at zero.
			ThresholdEvent[] allEvents = thresholdEventsStorage.getAllEvents(getTaskRunDescriptor().getRunTime().getRegionConfig().getThresholdGroups(), dataStore.getRuns().getSystemActivityDescriptors(), Long.MIN_VALUE);
			for (int i = 0; i < allEvents.length; i++) {
				ThresholdEvent allEvent = allEvents[i];
				SystemActivityDescriptor systemActivityDescriptor = allEvent.getSystemActivityDescriptor();
				// Groups the events by the system activity descriptor that produced them, creating
				// a list the first time a descriptor appears.
				if (eventMap.containsKey(systemActivityDescriptor)) {
					List<ThresholdEvent> l = eventMap.get(systemActivityDescriptor);
					l.add(allEvent);
				} else {
					List<ThresholdEvent> l = new ArrayList<ThresholdEvent>();
					l.add(allEvent);
					eventMap.put(systemActivityDescriptor, l);
				}
			}
		} catch (DataStoreException e) {
			log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}

		ForecastRuns forecastRuns = new ForecastRuns();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {

			ForecastRun forecastRun = new ForecastRun();
			// time0 is converted from milliseconds into a Date for the manifest.
			forecastRun.setTime0(new Date(taskRunDescriptor.getTime0()));
			forecastRun.setWorkflowId(taskRunDescriptor.getTaskDescriptor().getWorkflowId());

			WhatIfScenarioDescriptor what_if_scenario = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			if (what_if_scenario != WhatIfScenarioDescriptor.NONE) {
				forecastRun.setWhatIfScenarioId(what_if_scenario.getUserDefinedId());
			}

			// The metadata is chosen the same way as when splitting by configuration.
			ArchiveMetaData archiveMetaData = taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING ?
				taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().build() :
				taskRunDescriptor.getArchiveMetaData();

			// Any exception in this block is logged and the run is left out of the manifest
			// instead of aborting the whole manifest.
			try {
				String buildId = archiveMetaData.getUsedBuild();
				String jreId = archiveMetaData.getUsedJre();
				String configurationId = archiveMetaData.getUsedConfigurationVersion();

				if (buildId == null) {
					buildId = UNKNOWN_VERSION_STRING;
				}
				if (jreId == null) {
					jreId = UNKNOWN_VERSION_STRING;
				}
				if (configurationId == null) {
					configurationId = UNKNOWN_VERSION_STRING;
				}

				forecastRun.setBuildId(buildId);
				forecastRun.setJreId(jreId);
				forecastRun.setConfigurationId(configurationId);

				// count number of simulated events

				int simulatedEventCount = 0;
				// The event list is looked up with the run descriptor as the key; no entry gives
				// zero, and only simulated-type events count, so three events with two simulated
				// give 2.
				List<ThresholdEvent> events = eventMap.get(taskRunDescriptor);
				if (events != null) {
					for (ThresholdEvent event : events) {
						if (event.getTimeSeriesType().isSimulated()) {
							simulatedEventCount++;
						}
					}
				}
				ThresholdCrossings thresholdCrossings = new ThresholdCrossings();
				thresholdCrossings.setEventsSimulated(simulatedEventCount);

				forecastRun.setThresholdCrossings(thresholdCrossings);
			} catch (Exception e) {
				log.warn("While creating ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
				continue;
			}

			// A run is added only after its version ids and threshold counts have been set without
			// error.
			forecastRuns.addForecastRun(forecastRun);
		}
		manifest.setForecastRuns(forecastRuns);

		return manifest;
	}

}
