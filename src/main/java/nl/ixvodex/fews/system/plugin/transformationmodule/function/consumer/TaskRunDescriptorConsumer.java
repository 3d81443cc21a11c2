package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * Allows for implementing class to get access to the task run descriptor.
 */
public interface TaskRunDescriptorConsumer {
    /**
     * Declares no checked exception, so implementations cannot report checked failures.
     */
    void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor);
}
