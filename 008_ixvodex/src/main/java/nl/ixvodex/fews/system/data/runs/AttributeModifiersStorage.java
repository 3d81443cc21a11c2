/*
 * Declares the persistence operations that AttributeModifiers relies on: an incremental scan of
 * rows after a synch id, bulk insert, synch level update and delete keyed by modifier descriptors,
 * row id lookup, and index validation with optional repair. Most operations may throw any
 * Exception, which AttributeModifiers wraps as DataStoreException for adds and synch level
 * updates.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;

public interface AttributeModifiersStorage {
    AttributeModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, long lastSynchId, boolean includeHidden) throws Exception;

    void addAll(AttributeModifier[] attributeModifiers) throws Exception;

    void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception;

    void delete(ModifierDescriptor[] descriptors) throws Exception;

    RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException;

    boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, AttributeModifiers attributeModifiers, boolean repairIndex, boolean listInconsistencies) throws Exception;
}
