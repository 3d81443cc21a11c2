/*
 * Holds the settings of one secondary workflow: its workflow descriptors and four flags, all fixed
 * at construction. The descriptor list is exposed through a read-only view, so callers cannot
 * change it through this object.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public final class SecondaryWorkflow implements MemorySizeProvider {

    public static final Clasz<SecondaryWorkflow> clasz = Clasz.get(SecondaryWorkflow.class);

    private final List<WorkflowDescriptor> workflowDescriptors;

    private final boolean serverRun;

    private final boolean runAtServerConfigured;

    private final boolean useTaskRunPropertiesFromIFD;

    private final boolean disableWhenPrimaryWorkflowIsNotPersisted;

    /**
     * The four boolean parameters share one type, so passing them in the wrong order still
     * compiles. Each argument must match the parameter name it sits under.
     */
    SecondaryWorkflow(List<WorkflowDescriptor> workflowDescriptors, boolean serverRun,
                      boolean runAtServerConfigured, boolean useTaskRunPropertiesFromIFD,
                      boolean disableWhenPrimaryWorkflowIsNotPersisted) {
        // unmodifiableList wraps the caller's list without copying it. Later changes to the
        // caller's list show through the getter.
        this.workflowDescriptors = Collections.unmodifiableList(workflowDescriptors);
        this.serverRun = serverRun;
        this.runAtServerConfigured = runAtServerConfigured;
        this.disableWhenPrimaryWorkflowIsNotPersisted = disableWhenPrimaryWorkflowIsNotPersisted;
        this.useTaskRunPropertiesFromIFD = useTaskRunPropertiesFromIFD;
    }

    public boolean isDisableWhenPrimaryWorkflowIsNotPersisted() {
        return disableWhenPrimaryWorkflowIsNotPersisted;
    }

    public boolean isUseTaskRunPropertiesFromIFD() {
        return useTaskRunPropertiesFromIFD;
    }

    public boolean isRunAtServerConfigured() {
        return runAtServerConfigured;
    }

    public List<WorkflowDescriptor> getWorkflowDescriptors() {
        return workflowDescriptors;
    }

    public boolean isServerRun() {
        return serverRun;
    }

    @Override
    public long getMemorySize() {
        // Counts only this object's shallow size, and returns 0 once it has already been counted.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        return clasz.getShallowMemorySize();
    }

}
