/*
 * Provides attribute modifier storage that keeps nothing. Scans never call the handler, and adds,
 * synch-level and expiry updates and deletes return without effect. The global row id lookup gives
 * a newly constructed RowIdSet, and index validation passes for any input. The constructor is
 * package-private, so instances are created from this package.
 */
package nl.ixvodex.fews.system.data.memory;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public final class AttributeModifiersMem implements AttributeModifiersStorage {
    AttributeModifiersMem() {
    }

    @Override
    public void continueScan(
            SystemActivityDescriptors systemActivityDescriptors,
            ModifierDescriptors modifierDescriptors,
            long startTime,
            boolean ascending,
            ScanCallBack handler) {
    }

    @Override
    public void addAll(AttributeModifier[] modifiers) {
    }

    @Override
    public void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) {
    }

    /**
     * Declared to throw Exception, but the body throws nothing, so no caller's handler for that
     * exception is reached through this class.
     */
    @Override
    public void updateExpiryTime(ModifierDescriptor[] modifierDescriptors, long endTime) throws Exception {
    }

    @Override
    public void delete(ModifierDescriptor[] modifierDescriptors) {
    }

    @Override
    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        // A new set is created on each call, so changes a caller makes to one result do not carry
        // over to later calls.
        return new RowIdSet();
    }

    @Override
    public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors,
                                 ModifierDescriptors modifierDescriptors,
                                 AttributeModifiers allModifiers,
                                 boolean validateGlobalRowId,
                                 boolean validateAttributeKey) {
        // True whatever the flags are, so checks of global row ids and attribute keys never report
        // a mismatch here.
        return true;
    }
}
