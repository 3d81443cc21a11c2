/*
 * Storage contract ModifierDescriptors relies on: incremental scanning for new descriptors, writes
 * of new, updated, visibility-changed and deleted descriptors, the range of valid times it
 * accepts, and a pass over stored descriptors.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public interface ModifierDescriptorsStorage {

    ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors,
                                      WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                      long maxTimeSpanMillis, boolean recursive) throws Exception;

    void addAll(ModifierDescriptor[] modifierDescriptors) throws Exception;

    void updateAll(ModifierDescriptor[] modifierDescriptors) throws Exception;

    void updateVisible(ModifierDescriptor[] modifierDescriptors, boolean visible) throws Exception;

    void delete(ModifierDescriptor[] descriptor) throws Exception;

    Period getSupportedTimeStampPeriod();

    /**
     * Hands stored descriptors to the consumer; ModifierDescriptors marks each one available and
     * returns this boolean from detectDeleted.
     */
    boolean forEach(ModifierDescriptors modifierDescriptors,
                    SystemActivityDescriptors systemActivityDescriptors,
                    Consumer<ModifierDescriptor, Exception> consumer,
                    boolean includeCompletedButNotStorable, boolean includeUncommitted) throws Exception;

}
