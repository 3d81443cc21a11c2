/*
 * Workflow activity that acts only when one of its partitions is active. It flushes the data store
 * and deletes temporary time series written from multiple partitions for its module instances,
 * passing the region's module instance descriptors along.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.IntRange;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteTemporaryActivity implements Activity {
    private static final Logger log = LogManager.getLogger();

    private final IntRange partitions;
    private final int leafIndex;
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final ConfigFile configFile;

    /**
     * Only the partition count is checked here; more than one partition is reported as a config
     * error on configFile.
     */
    DeleteTemporaryActivity(IntRange partitions, int leafIndex, ModuleInstanceDescriptors moduleInstanceDescriptors, ConfigFile configFile) throws ConfigException {
        if (partitions.size() > 1)
            throw configFile.error("Completion should not run in a loop");

        this.partitions = partitions;
        this.leafIndex = leafIndex;
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.configFile = configFile;
    }

    @Override
    public String getId() {
        return "deleteTemporary " + moduleInstanceDescriptors;
    }

    @Override
    public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        // When none of its partitions is active, the activity does nothing and reports success.
        if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions))
            return true;

        try {
            TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
            ModuleInstanceDescriptors regionModuleInstanceDescriptors = taskRunDescriptor.getRunTime().getRegionConfig().getModuleInstanceDescriptors();
            // The flush comes before the deletion, so pending writes are stored before temporary
            // series are removed.
            dataStore.flush();
            timeSeriesBlobs.deleteMultiPartitionTemporary(taskRunDescriptor, moduleInstanceDescriptors, regionModuleInstanceDescriptors);
            return true;
        } catch (Exception e) {
            // Failures are wrapped in a WorkflowException that keeps the original message and
            // cause.
            throw new WorkflowException(e.getMessage(), e);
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
        return moduleInstanceDescriptors;
    }

    @Override
    public String toString() {
        return getId();
    }
}
