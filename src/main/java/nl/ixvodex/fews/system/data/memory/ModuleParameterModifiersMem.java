/*
 * Discards module parameter modifiers: addAll stores nothing and continueScan returns the empty
 * array for any activities and modifiers passed, so a scan right after an add still finds nothing.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public class ModuleParameterModifiersMem implements ModuleParameterModifiersStorage {
    @Override
    public ModuleParameterModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors) throws DataStoreException {
        return ModuleParameterModifier.EMPTY_ARRAY;
    }

    /**
     * Input, including null, is ignored without a check.
     */
    @Override
    public void addAll(ModuleParameterModifier[] moduleParameterModifiers) throws DataStoreException {
    }
}
