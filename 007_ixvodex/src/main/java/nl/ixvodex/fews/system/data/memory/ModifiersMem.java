/*
 * Serves modifier descriptors for the in-memory storage without holding any of its own: a scan
 * always yields an empty array, and iteration walks only the descriptors collection the caller
 * passes in.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public class ModifiersMem implements ModifierDescriptorsStorage {


    /**
     * Returns an empty array whatever the activity, scenario, numeric and flag arguments are, so a
     * scan never finds stored modifiers.
     */
    @Override
    public ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, long l, boolean b) {
        return ModifierDescriptor.clasz.emptyArray();
    }

    @Override
    public void addAll(ModifierDescriptor[] modifierDescriptors) {
        // TODO implement with caching
    }

    @Override
    public void updateAll(ModifierDescriptor[] modifierDescriptors) {
        // TODO implement with caching
    }

    @Override
    public void updateVisible(ModifierDescriptor[] modifierDescriptors, boolean b) {
        // TODO implement with caching
    }

    @Override
    public void delete(ModifierDescriptor[] modifierDescriptors) {
        // TODO implement with caching
    }

    /**
     * Returns the unbounded Period.ANY_TIME rather than a limited range.
     */
    @Override
    public Period getSupportedTimeStampPeriod() {
        return Period.ANY_TIME;
    }

    /**
     * Visits the passed descriptors through CollectionUtils.forEach; the activity filter and the
     * ordering and blob flags do not change what is visited or in which order, and true is
     * returned once the walk ends.
     */
    @Override
    public boolean forEach(ModifierDescriptors descriptors, SystemActivityDescriptors systemActivityDescriptors, Consumer<ModifierDescriptor, Exception> consumer, boolean oldestFirst, boolean scanForBlob) throws Exception {
        CollectionUtils.forEach(descriptors, consumer);
        return true;
    }
}
