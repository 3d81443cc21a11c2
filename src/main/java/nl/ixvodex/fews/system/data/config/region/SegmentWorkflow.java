/*
 * Bundles a workflow descriptor, its module instance descriptors and properties, none of them
 * null, with equality so that instances can serve as keys or be compared. Two instances are equal
 * only when they share the same descriptor instance, have equal module instance descriptors, and
 * have properties that fastEquals reports equal.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Properties;

@Immutable
public final class SegmentWorkflow {

    public static final Clasz<SegmentWorkflow> clasz = Clasz.get(SegmentWorkflow.class);

    private final WorkflowDescriptor workflowDescriptor;
    private final ModuleInstanceDescriptors moduleInstanceDescriptors;
    private final Properties properties;

    public SegmentWorkflow(WorkflowDescriptor workflowDescriptor,
                           ModuleInstanceDescriptors moduleInstanceDescriptors,
                           Properties properties) {
        Arguments.require.notNull(workflowDescriptor).notNull(moduleInstanceDescriptors).notNull(properties);
        this.workflowDescriptor = workflowDescriptor;
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.properties = properties;
    }

    public WorkflowDescriptor getWorkflowDescriptor() {
        return workflowDescriptor;
    }

    public ModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SegmentWorkflow that = (SegmentWorkflow) o;

        // The workflow descriptor is compared by identity, so a separate but equivalent descriptor
        // instance makes the two workflows unequal.
        if (workflowDescriptor != that.workflowDescriptor) return false;
        if (!moduleInstanceDescriptors.equals(that.moduleInstanceDescriptors))
            return false;
        return properties.fastEquals(that.properties);

    }

    @Override
    public int hashCode() {
        // Combines the three component hashes with the usual factor of 31, in the same order the
        // components are compared in equals.
        int result = workflowDescriptor.hashCode();
        result = 31 * result + moduleInstanceDescriptors.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }
}
