/*
 * Module run storage that records nothing: additions, deletions, and status and expiry updates are
 * all dropped. Lookups return an empty array, a new map or a passing validation result. The class
 * is package-private and has only the implicit constructor, so it is created from within this
 * package, here by MemoryStorage.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntLongMap;

final class ModuleRunsMem implements ModuleRunDescriptorsStorage {

	/**
	 * Never calls the callback, so a scan reports no module runs whatever the time or direction.
	 */
	@Override
	public void continueScan(ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, long scanTime, boolean forward) {
	}

	@Override
	public void addAll(ModuleRunDescriptor[] moduleRuns) {
	}

	@Override
	public void compactIndexFiles(ModuleRunDescriptors moduleRunDescriptors) {
	}

	@Override
	public boolean validateIndexFiles(ModuleRunDescriptors moduleRunDescriptors, boolean enforce) {
		return true;
	}

	@Override
	public void delete(ModuleRunDescriptor[] moduleRuns) {
	}

	@Override
	public void updateStatus(ModuleRunDescriptor updated) {
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptors, long expiryTime) {
	}

	@Override
	public long[] getGlobalRowsIds(TaskRunDescriptor taskRunDescriptor) {
		return Clasz.longs.emptyArray();
	}

	/**
	 * Builds a new IntLongMap on each call, so a caller may change the returned map without
	 * affecting later results.
	 */
	@Override
	public IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
		return new IntLongMap();
	}

	@Override
	public void close() {
	}
}
