/*
 * Turns task properties into dispatched tasks, singly or as a group, returning the task
 * descriptors registered for them.
 */
package nl.ixvodex.fews.system.dispatcher;

import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;

public interface TaskDispatcher {
	TaskDescriptor dispatch(TaskProperties taskProperties) throws TaskDispatcherException;

	TaskDescriptor[] dispatchAll(TaskProperties[] allTaskProperties) throws TaskDispatcherException;
}
