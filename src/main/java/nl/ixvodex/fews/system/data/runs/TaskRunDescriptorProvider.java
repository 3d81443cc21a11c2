/*
 * Source of a task run descriptor, read through a single getter.
 */
package nl.ixvodex.fews.system.data.runs;

public interface TaskRunDescriptorProvider {
    TaskRunDescriptor getTaskRunDescriptor();
}
