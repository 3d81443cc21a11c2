/*
 * Accepts modifier descriptors and discards them: addAll and updateAll do nothing, and
 * continueScan returns the empty array for any activities passed, so callers never see a modifier.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public class ModifiersMem implements ModifierDescriptorsStorage {
    @Override
    public ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
        return ModifierDescriptor.EMPTY_ARRAY;
    }

    /**
     * Input, including a null array, is ignored without any check.
     */
    @Override
    public void addAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
    }

    @Override
    public void updateAll(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
    }
}
