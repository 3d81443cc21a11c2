/*
 * Looks up a TaskDescriptor by id; TaskRunDescriptors takes one to find a run.
 */
package nl.ixvodex.fews.openapi;

public interface TaskDescriptors {

    TaskDescriptor get(final String id);
}
