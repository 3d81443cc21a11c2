/*
 * Defines the persistence operations that ModuleParameterModifiers delegates to: incremental
 * scans, bulk inserts, updates of synch level and expiry time, deletion, row id lookup and index
 * validation.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;

public interface ModuleParameterModifiersStorage {
    /**
     * Returns modifiers stored after afterInserTime, resolved against the given descriptor
     * collections.
     */
    ModuleParameterModifier[] continueScan(
            SystemActivityDescriptors systemActivityDescriptors,
            ModifierDescriptors modifierDescriptors,
            long afterInserTime, boolean enablePartialRefresh) throws Exception;

    void addAll(ModuleParameterModifier[] array) throws Exception;

    void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int newSynchLevel) throws Exception;

    void updateExpiryTime(ModifierDescriptor[] modifierDescriptors, long expiryTimeMillis) throws Exception;

    void delete(ModifierDescriptor[] descriptors) throws Exception;

    RowIdSet getGlobalRowIds(ModifierDescriptor[] descriptors) throws SQLException;

    boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors,
            ModuleParameterModifiers modifiers, boolean deleteInvalid, boolean progressAsNewTask) throws Exception;
}
