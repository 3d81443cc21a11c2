/*
 * Storage contract that supplies modifiers to ModuleParameterModifiers.refresh and receives the
 * unsaved modifiers written by flush.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ModuleParameterModifiersStorage
{
    ModuleParameterModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors,
                                           ModifierDescriptors modifierDescriptors) throws DataStoreException;

    void addAll(ModuleParameterModifier[] modifiers) throws DataStoreException;
}
