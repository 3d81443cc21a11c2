package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.IntRange;

/**
 * Base of the activities that TaskRun builds for one task run. They get their data store and task
 * run when they are made, so they run without arguments; run(DataStore, TaskRunDescriptor) hands
 * over to run(). They run in the first (only) partition.
 */
public abstract class DefaultActivity implements Activity {
    private final String id;
    private final boolean runIndependent;
    private final String ensembleId;

    /**
     * ensembleId may be null: no ensemble.
     */
    protected DefaultActivity(String id, boolean runIndependent, String ensembleId) {
        if (id == null) throw new IllegalArgumentException("id == null");
        this.id = id;
        this.runIndependent = runIndependent;
        this.ensembleId = ensembleId;
    }

    /**
     * Returns false when the activity was not completely successful.
     */
    public abstract boolean run() throws WorkflowException;

    public abstract TaskRunDescriptor getTaskRunDescriptor();

    /**
     * The arguments are the data store and task run this activity was made for; they are not used.
     */
    @Override
    public boolean run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws WorkflowException {
        return run();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean runIndependent() {
        return runIndependent;
    }

    public String getEnsembleId() {
        return ensembleId;
    }

    @Override
    public IntRange getPartitions() {
        return IntRange.ONE_TO_ONE;
    }

    @Override
    public String toString() {
        return id;
    }
}
