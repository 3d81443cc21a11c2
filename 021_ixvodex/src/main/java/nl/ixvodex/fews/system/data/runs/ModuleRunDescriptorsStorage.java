package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

/**
 * Storage for module instance run descriptors and for the record of which run is current.
 */
public interface ModuleRunDescriptorsStorage {
    ModuleInstanceRunDescriptor[] continueScan(TaskRunDescriptors taskRunDescriptors,
                                               ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                                               ModuleInstanceRunDescriptor.Currents currents) throws DataStoreException;

    void addAll(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException;

    /**
     * Reports each current run it finds to the callback, with its module instance id and task id.
     */
    void continueScanCurrents(ScanCallBack callBack,
                              TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException;

    void setCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException;

    void removeCurrents(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) throws DataStoreException;

    void compactCacheFiles(ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException;

    void clearCacheFiles() throws DataStoreException;

    void delete(TaskRunDescriptor taskRunDescriptor) throws DataStoreException;

    void close() throws DataStoreException;

    /**
     * Called once for each current run found by continueScanCurrents.
     */
    interface ScanCallBack {
        void found(String moduleInstanceId, String taskId, ModuleInstanceRunDescriptor run);
    }
}
