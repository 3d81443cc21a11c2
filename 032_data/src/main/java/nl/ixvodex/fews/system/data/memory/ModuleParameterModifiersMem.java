/*
 * Accepts module parameter modifier writes and discards them. Because nothing is kept, scans
 * return an empty array, row id queries get a newly made RowIdSet, and index validation always
 * passes.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;

public final class ModuleParameterModifiersMem implements ModuleParameterModifiersStorage {

	ModuleParameterModifiersMem() {
	}

	@Override
	public void addAll(ModuleParameterModifier[] modifiers) {
	}

	/**
	 * Nothing is stored, so there is no row whose synch level could change, and the array passed
	 * in is not read.
	 */
	@Override
	public void updateSynchLevel(ModifierDescriptor[] modifiers, int synchLevel) {
	}

	@Override
	public void updateExpiryTime(ModifierDescriptor[] modifiers, long expiryTime) {
	}

	@Override
	public void delete(ModifierDescriptor[] modifiers) {
	}

	@Override
	public RowIdSet getGlobalRowIds(ModifierDescriptor[] modifier) {
		return new RowIdSet();
	}


	/**
	 * Returns true whatever enforce and fix ask for, because there is no index to check and
	 * nothing to repair.
	 */
	@Override
	public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors,
		ModuleParameterModifiers moduleParameterModifiers, boolean enforce, boolean fix) {
		return true;
	}

	@Override
	public ModuleParameterModifier[] continueScan(SystemActivityDescriptors systemActivityDescriptors, ModifierDescriptors modifierDescriptors, long scanTime,
		boolean forward) {
		return ModuleParameterModifier.clasz.emptyArray();
	}
}
