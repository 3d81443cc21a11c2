/*
 * Dispatches a task from its properties and a SystemActivityType, returning its descriptor or
 * throwing TaskDispatcherException.
 */
package nl.ixvodex.fews.openapi;

public interface TaskDispatcher {

    TaskDescriptor dispatch(TaskProperties taskProperties, SystemActivityType systemActivityDescriptor) throws TaskDispatcherException;

}
