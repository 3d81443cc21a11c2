/*
 * Stands in for modifier descriptor storage while keeping no modifiers at all. Adds, updates and
 * deletes are ignored, row id lookups and scans come back empty, and only forEach does any work,
 * over the collection the caller passes in.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

public final class ModifiersMem implements ModifierDescriptorsStorage {

	/**
	 * The constructor is package-private, so only code in this package, such as MemoryStorage, can
	 * create an instance.
	 */
	ModifiersMem() {
	}

	@Override
	public void addAll(ModifierDescriptor[] modifiers) {
	}

	@Override
	public void updateAll(ModifierDescriptor[] modifiers) {
	}

	@Override
	public void delete(ModifierDescriptor[] modifiers) {
	}

	@Override
	public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifier) {
		return new RowIdSet();
	}

	@Override
	public ModifierDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, long scanTime,
		boolean forward) {
		return ModifierDescriptor.clasz.emptyArray();
	}

	/**
	 * Ignores the system activities and the locked and sequential flags. It hands the caller's own
	 * collection and the consumer to CollectionUtils.forEach, then always returns true.
	 */
	@Override
	public boolean forEach(ModifierDescriptors modifiers, SystemActivityDescriptors systemActivityDescriptors, Consumer<ModifierDescriptor, Exception> consumer,
		boolean locked, boolean sequential) throws Exception {
		CollectionUtils.forEach(modifiers, consumer);
		return true;
	}
}
