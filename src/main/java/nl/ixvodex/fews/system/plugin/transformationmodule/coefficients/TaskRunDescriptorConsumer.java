package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

/**
 * The purpose of this interface is to get the task run descriptor injected into the transformation module.
 */
public interface TaskRunDescriptorConsumer {
    /**
     * Called to hand the current task run descriptor to the implementing class.
     */
    void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor);
}
