/*
 * Keeps module instance run descriptors in one list, in insertion order. continueScan ignores its
 * arguments and returns every descriptor added so far, so repeated scans return earlier runs again
 * rather than only new ones. Only addAll and delete change the list; the methods about currents
 * and cache files do nothing, so setCurrents has no effect on what a scan returns.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

class ModuleInstanceRunsMem implements ModuleRunDescriptorsStorage {
    private List<ModuleInstanceRunDescriptor> list = new ArrayList<ModuleInstanceRunDescriptor>();

    public ModuleInstanceRunDescriptor[] continueScan(TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors, ModuleInstanceRunDescriptor.Currents currents) throws DataStoreException {
        return list.toArray(new ModuleInstanceRunDescriptor[list.size()]);
    }

    public void addAll(ModuleInstanceRunDescriptor[] moduleRunDescriptors) throws DataStoreException {
        // Duplicates are kept, so a descriptor added twice appears twice in each scan; a null
        // array throws NullPointerException from Arrays.asList.
        list.addAll(Arrays.asList(moduleRunDescriptors));
    }

    public void continueScanCurrents(ModuleRunDescriptorsStorage.ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {
    }

    public void setCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) {
    }

    public void removeCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException {
    }

    public void compactCacheFiles(ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {
    }

    public void clearCacheFiles() throws DataStoreException {
    }

    @Override
    public void delete(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Removal is delegated to TaskRunDescriptor.removeTaskRun, which is handed the list
        // itself, so whatever it removes is gone from later scans.
        TaskRunDescriptor.removeTaskRun(list, taskRunDescriptor);
    }

    public void close() throws DataStoreException {
    }
}
