/*
 * Marks a task's child module runs as completed, once this activity's single partition is active.
 * It clears temporary time series blobs when not on an executor thread and flushes the store. It
 * then marks each matching child run, auto-approved when the task makes its forecast current, and
 * records the completed run times. Any failure is wrapped in a WorkflowException.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompletedActivity implements Activity {
    private static final Logger log = LogManager.getLogger();

    private final IntRange partitions;
    private final int leafIndex;
    private final ModuleInstanceDescriptors completedModuleInstanceDescriptors;
    private final ConfigFile configFile;

    CompletedActivity(IntRange partitions, int leafIndex, ModuleInstanceDescriptors completedModuleInstanceDescriptors, ConfigFile configFile) throws ConfigException {
        // Completion must happen in one partition, so a range holding two or more partitions, such
        // as a loop over 0..3, is rejected when the activity is built.
        if (partitions.size() > 1)
            throw configFile.error("Completion should not run in a loop");
        this.partitions = partitions;
        this.leafIndex = leafIndex;
        this.completedModuleInstanceDescriptors = completedModuleInstanceDescriptors;
        this.configFile = configFile;
    }

    @Override
    public String getId() {
        // The id embeds the string form of the completed descriptors, and toString returns this
        // same text.
        return "completed " + completedModuleInstanceDescriptors;
    }

    public boolean run(DataStore store, TaskRunDescriptor descriptor) throws WorkflowException {
        // When none of this activity's partitions is active, the step counts as succeeded without
        // doing any work.
        if (!descriptor.getRunTime().isAnyPartitionActive(partitions))
            return true;
        try {
            TimeSeriesBlobs timeSeriesBlobs = store.getRuns().getTimeSeriesBlobs();
            if (!ThreadUtils.isExecutorThread())
                timeSeriesBlobs.deleteTemporary();

            // The store is flushed before any module run is marked completed or any completed run
            // time is updated.
            store.flush();
            markCompleted(store, descriptor);
            descriptor.getRunTime().updateCompletedRunTimes(completedModuleInstanceDescriptors, true);
            return true;
        } catch (Exception e) {
            throw new WorkflowException(e.getMessage(), e);
        }
    }

    private void markCompleted(DataStore store, TaskRunDescriptor descriptor) throws Exception {
        TaskRunTime runTime = descriptor.getRunTime();
        ModuleRunDescriptors moduleRunDescriptors = store.getRuns().getModuleRunDescriptors();
        ModuleRunDescriptor[] taskRunChildren = moduleRunDescriptors.getTaskRunChildren(descriptor);

        boolean makeForecastCurrent = runTime.getTaskProperties().isMakeForecastCurrent();

        // check if completions do not happen in same partition where data is written
        completedModuleInstanceDescriptors.forEach(moduleInstanceDescriptor -> {
            IntRange moduleInstancePartitions = runTime.getModuleInstancePartitions(moduleInstanceDescriptor);
            // A module instance written from several partitions, say 1..2, may not be completed in
            // a partition inside that range. The check runs over all descriptors and throws before
            // the loop below marks any run.
            if (moduleInstancePartitions.size() > 1 && moduleInstancePartitions.intersects(partitions)) {
                throw this.configFile.error(
                        "When a module instance %s is written from multiple partitions the completions should be done in an other partition", moduleInstanceDescriptor);
            }
        });

        for (ModuleRunDescriptor moduleRunDescriptor : taskRunChildren) {
            // Only child runs that some completed descriptor applies to are marked; runs of other
            // module instances keep their status.
            if (completedModuleInstanceDescriptors.anyMatch(moduleRunDescriptor::appliesToIgnoreEnsemble)) {
                if (makeForecastCurrent)
                    moduleRunDescriptors.markCompletedAutoApproved(moduleRunDescriptor);
                else
                    moduleRunDescriptor.markCompleted();
                // The status is updated after either marking path, so auto-approved and plain
                // completions are both passed to moduleRunDescriptors.
                moduleRunDescriptors.updateStatus(moduleRunDescriptor);
            }
        }
    }

    public boolean runIndependent() {
        return true;
    }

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
