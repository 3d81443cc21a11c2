package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntLongMap;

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

    // The members below serve ModuleRunDescriptors (the module run registry of TaskRunTime). A
    // storage that keeps module instance runs only keeps no module runs, as the in-memory
    // ModuleRunsMem: a scan finds none, writes are dropped, the index files count as valid.

    default void continueScan(ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, long maximumFileLastModifiedTime, boolean explodeArchiveFiles) throws Exception {
    }

    default void addAll(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
    }

    default void compactIndexFiles(ModuleRunDescriptors moduleRunDescriptors) throws Exception {
    }

    default boolean validateIndexFiles(ModuleRunDescriptors moduleRunDescriptors, boolean fixIndexes) throws Exception {
        return true;
    }

    default void delete(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
    }

    default void updateStatus(ModuleRunDescriptor moduleRunDescriptor) throws Exception {
    }

    default void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
    }

    default long[] getGlobalRowsIds(TaskRunDescriptor taskRunDescriptor) throws Exception {
        return Clasz.longs.emptyArray();
    }

    default IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws Exception {
        return new IntLongMap();
    }

    /**
     * Called once for each current run found by continueScanCurrents, and by continueScan for
     * every module run it finds; a callback takes the calls of the scan it is passed to.
     */
    interface ScanCallBack {
        default void found(String moduleInstanceId, String taskId, ModuleInstanceRunDescriptor run) {
        }

        default void ensureCapacity(int count) {
        }

        /**
         * May return null, in which case nothing is created for the scanned entry.
         */
        default ModuleRunDescriptor found(TaskRunDescriptor taskRunDescriptor, CharSequence idOrPrefixedGroupId, SystemActivityDescriptor previousSystemActivityDescriptor, short flags) {
            return null;
        }

        default void clearAll() {
        }
    }
}
