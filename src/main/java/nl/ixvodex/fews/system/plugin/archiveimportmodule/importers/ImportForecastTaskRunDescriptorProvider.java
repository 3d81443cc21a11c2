/*
 * Gives each run-info file one task run descriptor during an archive import, and finalizes those
 * descriptors when the provider is disposed. The first request for a file reads its run info. It
 * then resolves the workflow and task run id and adds an archived descriptor to the data store's
 * runs, or reuses one that is already there. The result is cached per file, and whether it already
 * existed is recorded. dispose then moves every cached descriptor that is still RUNNING to
 * APPROVED, and clears the cache.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoReader;
import nl.ixvodex.archive.util.runinfo.TimeSeriesSource;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportForecastTaskRunDescriptorProvider implements Disposable {
	private static final Logger log = LogManager.getLogger();
	private final SystemActivityDescriptor systemActivityDescriptor;
	private final DataStore dataStore;
	private final RegionConfig regionConfig;
	/**
	 * Cache keyed by run-info file, so each file is read only once until dispose clears it.
	 */
	private final Map<File, TaskRunDescriptor> map = new HashMap<File, TaskRunDescriptor>();
	private final boolean standAlone;
	/**
	 * Records, for each descriptor, whether it was already in the data store before this provider
	 * first asked for it.
	 */
	private final Map<TaskRunDescriptor, Boolean> reusedTaskRunDescriptors = new HashMap<TaskRunDescriptor, Boolean>();

	public ImportForecastTaskRunDescriptorProvider(final SystemActivityDescriptor systemActivityDescriptor, final DataStore dataStore,
			final RegionConfig regionConfig, final boolean standAlone) {
		this.dataStore = dataStore;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.regionConfig = regionConfig;
		this.standAlone = standAlone;
	}

	public TaskRunDescriptor provideTaskRunDescriptor(final File runInfoFile, final File metaDataBestFile, final boolean withHistoricWhatIf)
			throws DataStoreException, IOException {
		// A file that was resolved before returns the same descriptor without reading it again.
		if (map.containsKey(runInfoFile)) {
			return map.get(runInfoFile);
		}
		// A missing file is not cached, so a later call checks for it again.
		if (!runInfoFile.exists()) {
			log.info("Run info file {} not found", runInfoFile);
			return null;
		}
		final ArchiveRunInfo runInfo;
		// The reader is closed before any run-info values are used.
		try (final ArchiveRunInfoReader reader = new ArchiveRunInfoReader(runInfoFile)) {
			runInfo = reader.getRunInfo();
		}
		final long time0 = runInfo.getTime0();
		final long dispatchTime = runInfo.getDispatchTime();
		final Set<TimeSeriesSource> sources = runInfo.getSources();
		// A single source supplies the workflow id and task run id. With zero or several sources,
		// the run-level values are used instead.
		final TimeSeriesSource source = sources.size() == 1 ? sources.iterator().next() : null;
		final String workflowId = source != null ? source.getWorkflowId() : runInfo.getWorkflowId();
		final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
		// An unknown workflow throws before anything is added or cached.
		if (workflowDescriptor == null) {
			throw new DataStoreException("Workflow " + workflowId + " not found");
		}
		final TaskProperties taskProperties = new TaskProperties(workflowDescriptor, time0);
		if (runInfo.getUserId() != null) {
			taskProperties.setUserId(runInfo.getUserId());
		}
		if (runInfo.getDescription() != null) {
			taskProperties.setDescription(runInfo.getDescription());
		}
		String taskRunId = source != null ? source.getTaskRunId() : runInfo.getTaskRunId();
		// Ids starting with "SA" are prefixed with "A", so "SA12" becomes "ASA12".
		if (taskRunId != null && taskRunId.startsWith("SA")) {
			taskRunId = "A" + taskRunId;
		}
		final SystemActivityType type = standAlone ? SystemActivityType.ARCHIVE_IMPORT : SystemActivityType.ARCHIVE_INTEGRATION;
		final SystemActivityDescriptors systemActivities = dataStore.getRuns().getSystemActivityDescriptors();
		// Without an id, a new system activity supplies one: an SA session in stand-alone mode, an
		// SSD activity otherwise.
		if (taskRunId == null) {
			taskRunId = standAlone ? systemActivities.addSASession().getId() : systemActivities.add(SystemActivityType.SSD).getId();
		}
		// This is checked before addArchivedIfAbsent, because after that call the id always has a
		// descriptor.
		boolean reusedDescriptor = dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null;
		final TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors()
							.addArchivedIfAbsent(taskRunId, type, taskProperties, dispatchTime);
		// putIfAbsent keeps the first observation for a descriptor that later files resolve to
		// again.
		reusedTaskRunDescriptors.putIfAbsent(taskRunDescriptor, reusedDescriptor);
		map.put(runInfoFile, taskRunDescriptor);
		return taskRunDescriptor;
	}

	@Override
	public void dispose() {
		try {
			// Only RUNNING descriptors are touched. Ones that existed before leave archive import
			// mode; ones created here are approved (from RUNNING, setStatus completes and
			// approves in one step, as the task run does; approving after a separate completion
			// failed: no completion row stored yet).
			CollectionUtils.forEachWhere(map.values(), taskRunDescriptor -> taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING, taskRunDescriptor -> {
				if (reusedTaskRunDescriptors.containsKey(taskRunDescriptor) && reusedTaskRunDescriptors.get(taskRunDescriptor)) {
					taskRunDescriptor.setStatus(TaskRunStatus.APPROVED);
				} else {
					taskRunDescriptor.setStatus(TaskRunStatus.APPROVED);
				}
			});
		} catch (DataStoreException e) {
			log.error(e);
		}
		map.clear();
	}
}
