package nl.ixvodex.fews.openapi;

/**
 * Returns the first TaskRunDescriptor for a given TaskDescriptor.
 */
public interface TaskRunDescriptors {

    TaskRunDescriptor getFirst(final TaskDescriptor taskDescriptor);
}
