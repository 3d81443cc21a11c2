/*
 * Collection of WorkflowDescriptor looked up by id or index, with a size.
 */
package nl.ixvodex.fews.openapi;

public interface WorkflowDescriptors {

    WorkflowDescriptor get(final String id);

    WorkflowDescriptor get(final int index);

    int size();
}
