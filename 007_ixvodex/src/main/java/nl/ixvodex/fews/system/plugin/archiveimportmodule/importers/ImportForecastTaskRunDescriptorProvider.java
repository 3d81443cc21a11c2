/*
 * Supplies a task run descriptor for each archived forecast run, built from the run info file
 * stored with the archived data. Each run info file is read at most once per successful result.
 * When the file lists exactly one time series source, the workflow and task run id come from that
 * source; otherwise they come from the run-level values. An archived descriptor is then added to
 * the data store and cached per file. dispose marks each cached descriptor still RUNNING as
 * approved and empties the cache, so it belongs after every import that uses this provider.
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
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportForecastTaskRunDescriptorProvider implements TaskRunDescriptorProvider, Disposable {
    private static final Logger log = LogManager.getLogger();

    private DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Only successfully created descriptors are cached, so a missing file or an already-known task
     * run is evaluated again on every call.
     */
    private Map<File, TaskRunDescriptor> map = new HashMap<File, TaskRunDescriptor>();
    /**
     * Selects both the activity type (SO versus ARCHIVE_INTEGRATION) and how a missing task run id
     * is generated.
     */
    private boolean standAlone;

    public ImportForecastTaskRunDescriptorProvider(DataStore dataStore, RegionConfig regionConfig, boolean standAlone) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.standAlone = standAlone;
    }

    /**
     * Returns null when the file is absent, TaskRunDescriptor.NONE when the referenced task run
     * already exists in the data store, and otherwise the new or cached descriptor. Throws
     * DataStoreException when the resolved workflow id is not in the region config.
     */
    @Override
    public TaskRunDescriptor provideTaskRunDescriptor(File runInfoFile,
                                                      File runInfoDirectory) throws DataStoreException, IOException {
        if (map.containsKey(runInfoFile)) {
            return map.get(runInfoFile);
        }

        if (!runInfoFile.exists()) {
            log.info("Runinfo file " + runInfoFile.getAbsolutePath() + " not found");
            return null;
        }

        ArchiveRunInfoReader archiveRunInfoReader = new ArchiveRunInfoReader(runInfoFile);
        ArchiveRunInfo runInfo = archiveRunInfoReader.getRunInfo();
        long time0 = runInfo.getTime0();
        long dispatchTime = runInfo.getDispatchTime();

        Set sources = runInfo.getSources();
        // With zero or several sources no single source applies; for example, two sources make
        // both the workflow id and the task run id fall back to the run-level values.
        TimeSeriesSource source = sources.size() == 1 ? (TimeSeriesSource) sources.iterator().next() : null;
        String workflowId = source != null  ? source.getWorkflowId() : runInfo.getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            throw new DataStoreException("Workflow " + workflowId + " not found");
        }

        TaskProperties taskProperties = new TaskProperties(workflowDescriptor, time0);

        String taskRunId = source != null ? source.getTaskRunId() : runInfo.getTaskRunId();
        // A task run already present in the data store is not imported again; NONE signals this
        // and is deliberately not cached.
        if (taskRunId != null && dataStore.getRuns().getTaskRunDescriptors().get(taskRunId) != null) {
            return TaskRunDescriptor.NONE;
        }
        SystemActivityType systemActivityType = standAlone ? SystemActivityType.SO : SystemActivityType.ARCHIVE_INTEGRATION;
        SystemActivityDescriptors systemActivityDescriptors = dataStore.getRuns().getSystemActivityDescriptors();
        if (taskRunId == null) {
            // Without an id in the run info, a new id is taken from a freshly added stand-alone
            // session or SSD activity, matching the mode.
            taskRunId = standAlone ? systemActivityDescriptors.addSASession().getId() : systemActivityDescriptors.addSSD().getId();
        }
        // The task properties carry the workflow and time0, and the dispatch time comes from the
        // run info, so the archived run keeps its original times.
        TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().addArchivedIfAbsent(taskRunId,
                systemActivityType, taskProperties, dispatchTime);
        map.put(runInfoFile, taskRunDescriptor);
        return taskRunDescriptor;
    }

    /**
     * Errors from status updates are logged, not rethrown, and the cache is cleared in either
     * case; descriptors in any other state keep their status.
     */
    @Override
    public void dispose() {
        try {
            CollectionUtils.forEachWhere(map.values(), new Predicate() {
                @Override
                public boolean accept(Object object) throws DataStoreException {
                    return  ((TaskRunDescriptor) object).getStatus() == TaskRunStatus.RUNNING;
                }
            }, new Consumer() {
                @Override
                public void accept(Object object) throws DataStoreException {
                    TaskRunDescriptor taskRunDescriptor = (TaskRunDescriptor) object;
                    // The status is set in two steps, passing through fully successful completion
                    // and ending at APPROVED.
                    taskRunDescriptor.setStatus(TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL);
                    taskRunDescriptor.setStatus(TaskRunStatus.APPROVED);
                }
            });
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
        map.clear();

    }
}
