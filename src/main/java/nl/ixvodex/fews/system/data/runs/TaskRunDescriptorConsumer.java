/*
 * Receiver of a task run descriptor handed over through a setter.
 */
package nl.ixvodex.fews.system.data.runs;

public interface TaskRunDescriptorConsumer {
    void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor);
}
