package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntRange;

/**
 * One node of a workflow: a plugin run, a completion, a nested workflow, a sequence or a parallel
 * group.
 */
public interface Activity {
    Clasz<Activity> clasz = Clasz.get(Activity.class);

    String getId();

    /**
     * Returns false when the activity ran but was not completely successful, or when the task run
     * was terminated. An activity whose partitions are all inactive returns true without running.
     */
    boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException;

    /**
     * True when a failure of this activity does not stop the activities after it.
     */
    boolean runIndependent();

    IntRange getPartitions();
}
