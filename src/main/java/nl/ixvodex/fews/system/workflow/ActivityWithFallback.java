/*
 * Wraps two activities so that the fallback runs with the same arguments when the primary throws;
 * otherwise the primary's result is returned. The primary's id is used in every case. Its
 * partitions are the join of both activities' partitions. When none of those partitions is active
 * in the run, neither activity runs and true is returned.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.IntRange;

public class ActivityWithFallback implements Activity {
    private final Activity primary;
    private final Activity fallback;
    private final boolean runIndependent;
    private final IntRange partitions;

    public ActivityWithFallback(Activity primary, Activity fallback, boolean runIndependent) {
        if (primary == null) throw new IllegalArgumentException("primary == null");
        if (fallback == null) throw new IllegalArgumentException("fallback == null");
        this.runIndependent = runIndependent;
        this.primary = primary;
        this.fallback = fallback;
        // The join is computed once here, after both arguments are checked for null.
        this.partitions = primary.getPartitions().join(fallback.getPartitions());
    }

    @Override
    public String getId() {
        return primary.getId();
    }

    @Override
    public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        if (!taskRunDescriptor.getRunTime().isAnyPartitionActive(partitions))
            return true;

        try {
            return primary.run(dataStore, taskRunDescriptor);
        } catch (Exception e) {
            // Any exception from the primary triggers the fallback, not only a WorkflowException;
            // an exception from the fallback propagates.
            return fallback.run(dataStore, taskRunDescriptor);
        }
    }

    @Override
    public boolean runIndependent() {
        return runIndependent;
    }

    @Override
    public IntRange getPartitions() {
        return partitions;
    }

    public Activity getPrimary() {
        return primary;
    }

    @Override
    public String toString() {
        return primary + " (fallback: " + fallback + ")";
    }

    public Activity getPrimaryActivity() {
        return primary;
    }

    public Activity getFallbackActivity() {
        return fallback;
    }
}
