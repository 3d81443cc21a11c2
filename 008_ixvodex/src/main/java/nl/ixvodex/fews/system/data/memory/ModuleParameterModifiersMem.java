/*
 * Every write operation is a no-op and every read reports an empty result. A scan yields an empty
 * array and getGlobalRowIds yields null. validateIndex reports success whatever report and repair
 * request.
 */
package nl.ixvodex.fews.system.data.memory;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

/**
 * In-memory storage of the ModuleParameterModifiers that keeps nothing.
 */
public class ModuleParameterModifiersMem implements ModuleParameterModifiersStorage {
    @Override
    public ModuleParameterModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, long startTime, boolean ascending) {
        // The cast is needed because emptyArray is not typed as ModuleParameterModifier[].
        return (ModuleParameterModifier[]) ModuleParameterModifier.clasz.emptyArray();
    }

    @Override
    public void addAll(ModuleParameterModifier[] descriptors) {
        
    }

    @Override
    public void updateSynchLevel(ModifierDescriptor[] descriptors, int synchLevel) {
        
    }

    @Override
    public void delete(ModifierDescriptor[] descriptors) {
        
    }

    @Override
    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        // Null, not an empty RowIdSet, is what callers receive here.
        return null;
    }

    @Override
    public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, ModuleParameterModifiers moduleParameterModifiers, boolean report, boolean repair) {
        // With nothing stored there is nothing to validate or repair, so true is returned.
        return true;
    }
}
