/*
 * Storage for modifier descriptors that keeps nothing. Adds, updates, visibility changes and
 * deletes are ignored, and scans return an empty array. forEach does not read stored data; it
 * iterates the descriptors collection it is given. The supported time-stamp period is
 * unrestricted.
 */
package nl.ixvodex.fews.system.data.memory;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

public class ModifiersMem implements ModifierDescriptorsStorage {
    @Override
    public ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors scenarioDescriptors, long startTime, boolean ascending) {
        return ModifierDescriptor.clasz.emptyArray();
    }

    @Override
    public void addAll(ModifierDescriptor[] descriptor) {

    }

    @Override
    public void updateAll(ModifierDescriptor[] descriptor) {

    }

    @Override
    public void updateVisible(ModifierDescriptor[] descriptor, boolean visible) {

    }


    @Override
    public void delete(ModifierDescriptor[] descriptor) {

    }

    @Override
    public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws SQLException {
        // Returns null rather than an empty set, so callers must check for null.
        return null;
    }

	@Override
	public Period getSupportedTimeStampPeriod() {
		// ANY_TIME means no time stamp falls outside what this storage accepts.
		return Period.ANY_TIME;
	}

	@Override
	public boolean forEach(ModifierDescriptors modifierDescriptors, SystemActivityDescriptors systemActivityDescriptors,
		Consumer<ModifierDescriptor, Exception> consumer, boolean reverse, boolean includeCurrent) throws Exception {
		// Only the passed collection and consumer are used; systemActivityDescriptors, reverse and
		// includeCurrent have no effect, and true is always returned.
		CollectionUtils.forEach(modifierDescriptors, consumer);
		return true;
	}
}
