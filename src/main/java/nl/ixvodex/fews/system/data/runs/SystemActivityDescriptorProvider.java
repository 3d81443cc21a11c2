/*
 * Exposes one descriptor per object; getSystemActivityDescriptors collects them into an array.
 */
package nl.ixvodex.fews.system.data.runs;

public interface SystemActivityDescriptorProvider {
    SystemActivityDescriptor getSystemActivityDescriptor();
}
