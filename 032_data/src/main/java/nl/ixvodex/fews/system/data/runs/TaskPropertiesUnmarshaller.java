/*
 * Callback that turns a task descriptor into its task properties.
 */
package nl.ixvodex.fews.system.data.runs;

public interface TaskPropertiesUnmarshaller {
    TaskProperties unmarshal(TaskDescriptor taskDescriptor) throws Exception;
}
