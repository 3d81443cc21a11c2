package nl.ixvodex.fews.system.data.memory;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public class AttributeModifiersMem implements AttributeModifiersStorage {
    @Override
    public AttributeModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors descriptors, long globalRowIdOffset, boolean asc) {
        // The cast is needed because the emptyArray result is not typed as AttributeModifier[].
        return (AttributeModifier[]) AttributeModifier.clasz.emptyArray();
    }

    @Override
    public void addAll(AttributeModifier[] descriptors) {

    }

    @Override
    public void updateSynchLevel(ModifierDescriptor[] descriptors, int synchLevel) {

    }

    @Override
    public void delete(ModifierDescriptor[] descriptor) {

    }

    @Override
    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        // Callers get null here, not an empty RowIdSet, and must handle that.
        return null;
    }
    
    @Override
    public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors,
        ModifierDescriptors modifierDescriptors, AttributeModifiers attributeModifiers, boolean fullCheck, boolean repair) {
        // The index is reported valid whatever fullCheck or repair ask for, since there is no
        // index to check.
        return true;
    }
}
