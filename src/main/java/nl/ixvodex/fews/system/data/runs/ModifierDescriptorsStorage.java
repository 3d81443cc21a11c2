/*
 * Storage behind ModifierDescriptors: one scan that resolves descriptors against the activity
 * descriptors, and batch insert and update of descriptor arrays.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ModifierDescriptorsStorage {
    ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException;

    void addAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException;

    void updateAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException;
}
