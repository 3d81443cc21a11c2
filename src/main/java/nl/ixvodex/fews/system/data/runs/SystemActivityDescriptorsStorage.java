/*
 * Backing store for SystemActivityDescriptors: continueScan supplies descriptors on each refresh,
 * and addAll persists each one created.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface SystemActivityDescriptorsStorage {
	public SystemActivityDescriptor[] continueScan() throws DataStoreException;
	public void addAll(SystemActivityDescriptor[] descriptors) throws DataStoreException;
	public void delete(SystemActivityDescriptor descriptor);
	public void removeDeletedFromMemory(SystemActivityDescriptors descriptors);
}
