/*
 * Declares the storage backend for task run descriptors. continueScan receives the already loaded
 * system activity and task descriptors together with the calling TaskRunDescriptors and a
 * ScanCallBack, and reports runs through that callback. Other methods load and persist run
 * properties and archive metadata, approval, amalgamate status and expiry times, keep a table of
 * obsolete currents for newer archived module runs, delete temporary runs and compact index files.
 * forEach feeds each stored run with a Long to a BiConsumer and returns a boolean.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.function.BiConsumer;

import nl.ixvodex.fews.system.data.states.UnexpectedColdState;

public interface TaskRunDescriptorsStorage {
    void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors caller, TaskRunDescriptorsStorage.ScanCallBack callBack, long startTime, boolean fullScan) throws Exception;

    void addAll(TaskRunDescriptor[] taskRunDescriptors) throws Exception;

    TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception;

    ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor run, Runs runs) throws Exception;

    void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData) throws Exception;

    void approve(TaskRunDescriptor taskRunDescriptor) throws Exception;

    void updateAmalgamateStatus(TaskRunDescriptor taskRunDescriptor, TaskRunStatus amalgamateStatus) throws Exception;

    void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor);

    boolean forEach(TaskRunDescriptors taskRunDescriptors, BiConsumer<TaskRunDescriptor, Long> consumer, boolean streamingHint, boolean includeHidden, boolean includeArchived) throws Exception;

    void compactIndexFiles(TaskRunDescriptors caller) throws Exception;

    void updateExpiryTime(TaskRunDescriptor run, long newExpiryTime) throws Exception;

    void updateObsoleteCurrentsTable(ModuleRunDescriptor[] newerArchivedRuns) throws Exception;

    void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] newerArchivedRuns) throws Exception;

    void close(TaskRunDescriptors descriptors) throws Exception;

    /**
     * Shares ensureCapacity, found and clearAll with
     * SystemActivityDescriptorsStorage.ScanCallBack, and adds a lookup by parent system activity,
     * updates of status, user, times and amalgamate status, and a properties summary per run.
     */
    interface ScanCallBack {
        void ensureCapacity(int capacity);

        TaskRunDescriptor get(SystemActivityDescriptor parent);

        TaskRunDescriptor found(SystemActivityDescriptor parent, TaskDescriptor task, String timeZero, long lastScannedTimeIndex);

        void clearAll();

        boolean update(TaskRunDescriptor taskRunDescriptor, int status, String userId, long startTime, long endTime, long expiryTime);

        boolean updateStatus(TaskRunDescriptor taskRunDescriptor, int status, TaskRunStatus amalgamateStatus, long compositeStartTime, long compositeEndTime);

        void setPropertiesSummary(TaskRunDescriptor taskRunDescriptor, int propertiesSize, long currentsPosition, UnexpectedColdState unexpectedColdStateType);
    }
}
