/*
 * Persistence contract behind ModifierDescriptors: scanning for new or changed descriptors,
 * writing added, updated and deleted ones, resolving global row ids, and a visit pass that
 * detectDeleted uses to mark descriptors still present. Every method throws a checked exception,
 * which ModifierDescriptors converts to DataStoreException where it does conversion.
 */
package nl.ixvodex.fews.system.data.runs;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.function.Consumer;

public interface ModifierDescriptorsStorage {
    ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, long timeZero, boolean discoverArchived) throws Exception;
    void addAll(ModifierDescriptor[] descriptors) throws Exception;
    void updateAll(ModifierDescriptor[] descriptors) throws Exception; // cannot wrap SQLException in DataStoreException in function parameter
    void delete(ModifierDescriptor[] descriptors) throws Exception;
    RowIdSet getGlobalRowIds(ModifierDescriptor[] descriptors) throws SQLException;

    boolean forEach(ModifierDescriptors modifierDescriptors, SystemActivityDescriptors systemActivityDescriptors, Consumer<ModifierDescriptor, Exception> f, boolean discoverArchived, boolean includeTemplates) throws Exception;
}
