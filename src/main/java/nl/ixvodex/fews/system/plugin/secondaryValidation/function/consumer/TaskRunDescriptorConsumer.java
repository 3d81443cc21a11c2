/*
 * Lets an implementer be handed a TaskRunDescriptor through a setter.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public interface TaskRunDescriptorConsumer {
    void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor);
}
