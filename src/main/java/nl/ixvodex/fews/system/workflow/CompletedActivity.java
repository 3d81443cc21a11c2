/*
 * Workflow activity that closes off module runs when one of its partitions is active. It removes
 * temporary time series when not on an executor thread and flushes the data store. It then marks
 * the task run's module runs for the completed module instances as completed and records completed
 * run times. When the task properties make the forecast current, runs are marked completed and
 * auto-approved through the descriptors instead. The constructor rejects null arguments, an empty
 * module instance list and any range of more than one partition.
 */
package nl.ixvodex.fews.system.workflow;

import java.util.Objects;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompletedActivity implements Activity {
    private static final Logger log = LogManager.getLogger();

    private final IntRange partitions;
    private final int leafIndex;
    private final ModuleInstanceDescriptors completedModuleInstanceDescriptors;
    private final ConfigFile configFile;

    /**
     * Only a single partition is allowed; a larger range means the completion sits in a loop,
     * which is reported as a config error on configFile.
     */
    CompletedActivity(IntRange partitions, int leafIndex, ModuleInstanceDescriptors completedModuleInstanceDescriptors, ConfigFile configFile) throws ConfigException {
        Arguments.require.notNull(partitions)
                .notNullAndNotEmpty((UnmodifiableList) completedModuleInstanceDescriptors)
                .notNull(configFile);
        if (partitions.size() > 1)
            throw configFile.error("Completion should not run in a loop");

        this.partitions = partitions;
        this.leafIndex = leafIndex;
        this.completedModuleInstanceDescriptors = completedModuleInstanceDescriptors;
        this.configFile = configFile;
    }

    @Override
    public String getId() {
        return "completed " + completedModuleInstanceDescriptors;
    }

    @Override
    public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions))
            return true;

        try {
            TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
            if (!ThreadUtils.isExecutorThread())
                timeSeriesBlobs.deleteTemporaryTimeSeries(taskRunDescriptor.getSystemActivityDescriptor());
            // Pending data store writes are flushed before any module run is flagged completed.
            dataStore.flush();
            markCompleted(dataStore, taskRunDescriptor);
            taskRunDescriptor.getRunTime().updateCompletedRunTimes(completedModuleInstanceDescriptors, true);
            return true;
        } catch (Exception e) {
            // Every failure, including config errors raised in markCompleted, is wrapped in a
            // WorkflowException with the same message.
            throw new WorkflowException(e.getMessage(), e);
        }
    }

    /**
     * All completed module instances are validated first and matching runs are marked afterwards,
     * so a config error stops the method before any run is marked.
     */
    private void markCompleted(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws Exception {
        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        ModuleRunDescriptor[] moduleRunDescriptorList = moduleRunDescriptors.getTaskRunChildren(taskRunDescriptor);
        boolean modifyForecastInsteadofCreate = taskRunTime.getTaskProperties().isMakeForecastCurrent();
        completedModuleInstanceDescriptors.forEach(moduleInstanceDescriptor -> {
            IntRange moduleInstancePartitions = taskRunTime.getModuleInstancePartitions(moduleInstanceDescriptor);
            // A module instance written from more than one partition must not be completed in one
            // of those partitions. Example: instance partitions 2..3 intersect this activity's
            // partition 3, so the config error is raised.
            if (moduleInstancePartitions.size() > 1 && moduleInstancePartitions.intersects(partitions))
                throw configFile.error("When a module instance %s is written from multiple partitions the completions should be done in an other partition", moduleInstanceDescriptor);
        });
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptorList) {
            // A module run is selected when any completed module instance applies to it, with
            // ensemble members ignored.
            final boolean selected = completedModuleInstanceDescriptors.anyMatch(moduleRunDescriptor::appliesToIgnoreEnsemble);
            if (selected) {
                if (modifyForecastInsteadofCreate)
                    moduleRunDescriptors.markCompletedAutoApproved(moduleRunDescriptor);
                else
                    moduleRunDescriptor.markCompleted();
                // The status is stored for each selected run, whichever way it was marked.
                moduleRunDescriptors.updateStatus(moduleRunDescriptor);
            }
        }
    }

    @Override
    public boolean runIndependent() {
        return true;
    }

    @Override
    public IntRange getPartitions() {
        return partitions;
    }

    public int getLeafIndex() {
        return leafIndex;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return completedModuleInstanceDescriptors;
    }

    @Override
    public String toString() {
        return getId();
    }
}
