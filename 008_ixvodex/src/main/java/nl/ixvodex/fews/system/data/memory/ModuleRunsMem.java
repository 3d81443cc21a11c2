/*
 * Storage for module-run descriptors that keeps nothing. Scans never invoke the callback, adds,
 * deletes, expiry updates and compaction are ignored, and close releases nothing. Reads report
 * empty: no row ids and a size of zero. Index validation always succeeds.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Clasz;

class ModuleRunsMem implements ModuleRunDescriptorsStorage {
    /**
     * The scanCallBack is never called, so a scan finds no module runs.
     */
    @Override
    public void continueScan(ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, long startTime, boolean ascending) {

    }

    @Override
    public void addAll(ModuleRunDescriptor[] descriptors) {

    }

    @Override
    public void compactIndexFiles(ModuleRunDescriptors descriptors) {

    }

    @Override
    public boolean validateIndexFiles(TaskRunDescriptors descriptors, ModuleRunDescriptors moduleRunDescriptors, boolean repair) {
        return true;
    }

    @Override
    public void delete(ModuleRunDescriptor[] descriptors) {

    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) {

    }

    @Override
    public long[] getGlobalRowsIds(TaskRunDescriptor descriptor) {
        // An empty array is returned, not null, so callers can iterate the result directly.
        return Clasz.longs.emptyArray();
    }

    @Override
    public int size() {
        // Zero stays consistent with addAll discarding everything.
        return 0;
    }

    @Override
    public void close() {

    }
}
