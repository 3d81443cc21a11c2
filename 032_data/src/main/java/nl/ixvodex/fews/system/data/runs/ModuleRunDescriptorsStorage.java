/*
 * Declares the storage operations for module run descriptors: an incremental scan that reports
 * each stored run back through a callback, adding, deleting, status and expiry updates, lookups
 * per task run, and compaction or validation of index files. During a scan the callback gets a
 * capacity hint through ensureCapacity and then a found call for each run, with its task run, id
 * or prefixed group id, previous activity and flags.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.util.IntLongMap;

public interface ModuleRunDescriptorsStorage {
    void continueScan(ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, long maximumFileLastModifiedTime, boolean explodeArchiveFiles) throws Exception;

    void addAll(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception;

    void compactIndexFiles(ModuleRunDescriptors moduleRunDescriptors) throws Exception;

    boolean validateIndexFiles(ModuleRunDescriptors moduleRunDescriptors, boolean fixIndexes) throws Exception;

    void delete(ModuleRunDescriptor[] moduleRunDescriptors) throws Exception;

    void updateStatus(ModuleRunDescriptor moduleRunDescriptor) throws Exception;

    void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception;

    long[] getGlobalRowsIds(TaskRunDescriptor taskRunDescriptor) throws Exception;

    IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws Exception;

    void close();

    interface ScanCallBack {
        void ensureCapacity(int count);

        /**
         * Per the annotation, the callback may return null instead of a descriptor for a reported
         * run.
         */
        @Nullable
        ModuleRunDescriptor found(TaskRunDescriptor taskRunDescriptor, CharSequence idOrPrefixedGroupId, SystemActivityDescriptor previousSystemActivityDescriptor, short flags);

        void clearAll();
    }
}
