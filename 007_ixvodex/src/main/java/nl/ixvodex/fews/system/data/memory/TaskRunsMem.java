/*
 * Keeps task-run properties and archive metadata in two HashMaps keyed by task-run descriptor.
 * complete() stores both values for a run, the two load methods read them back by descriptor, and
 * deleteTemporaryRun removes that run from both maps. Status, dispatch-time, expiry and
 * termination updates change nothing, and iteration walks only the collection the caller passes
 * in.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

class TaskRunsMem implements TaskRunDescriptorsStorage {
    /**
     * Written by complete() and read by loadTaskRunProperties; lookups rely on TaskRunDescriptor's
     * equals and hashCode.
     */
    private final Map<TaskRunDescriptor, TaskRunProperties> taskRunProperties = new HashMap<>();
    /**
     * Written alongside the properties in complete() and read by loadArchiveMetaData.
     */
    private final Map<TaskRunDescriptor, ArchiveMetaData> metaDataMap = new HashMap<>();

    /**
     * Both values are checked for null before either map is touched, so a null value leaves both
     * maps as they were; the descriptor itself is not checked here.
     */
    @Override
    public void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long now) {
        Arguments.require.notNull(taskRunProperties).notNull(archiveMetaData);
        CollectionUtils.extend(this.taskRunProperties, taskRunDescriptor, taskRunProperties);
        CollectionUtils.extend(this.metaDataMap, taskRunDescriptor, archiveMetaData);
    }

    /**
     * Stores nothing: it only requires a non-null descriptor whose current status satisfies
     * TaskRunStatus.isApproved.
     */
    @Override
    public void approve(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptor).isTrue(TaskRunStatus::isApproved, taskRunDescriptor.getStatus());
    }

    @Override
    public void updateStatus(TaskRunDescriptor taskRunDescriptor, TaskRunStatus taskRunStatus) throws Exception {

    }

    @Override
    public void requestTerminate(TaskRunDescriptor taskRunDescriptor) {

    }

    @Override
    public void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, long l) {

    }

    /**
     * Hands the key-set views to TaskRunDescriptor.removeTaskRun; removing a key through a HashMap
     * key set also removes its value, so the run's properties and metadata both go.
     */
    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        TaskRunDescriptor.removeTaskRun(taskRunProperties.keySet(), taskRunDescriptor);
        TaskRunDescriptor.removeTaskRun(metaDataMap.keySet(), taskRunDescriptor);
    }

    /**
     * The three ordering flags are not consulted; descriptors are visited in the passed
     * collection's own order and true is returned once the walk ends.
     */
    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor, Exception> consumer, boolean oldestModificationTimeFirst, boolean processedFirst, boolean oldestFirst) throws Exception {
        CollectionUtils.forEach(taskRunDescriptors, consumer);
        return true;
    }

    @Override
    public void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) {

    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long l) {

    }

    @Override
    public void close(TaskRunDescriptors taskRunDescriptors) {

    }

    /**
     * Returns null for a descriptor that complete() never stored; the runs argument plays no part
     * in the lookup.
     */
    @Override
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) {
        Arguments.require.notNull(taskRunDescriptor);
        return taskRunProperties.get(taskRunDescriptor);
    }

    /**
     * Unlike loadTaskRunProperties this also requires runs to be non-null; it returns null for a
     * run whose metadata complete() never stored.
     */
    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) {
        Arguments.require.notNull(taskRunDescriptor).notNull(runs);
        return metaDataMap.get(taskRunDescriptor);
    }

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack, long l, boolean b) {
        // TODO: handle callback?
    }

    @Override
    public void addAll(TaskRunDescriptor[] taskRunDescriptors) {
        // TODO implement with caching
    }

    @Override
    public void updateObsoleteCurrentsTable(ModuleRunDescriptor[] fromCurrentRunToArchive) {
        // TODO implement with caching
    }

    @Override
    public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] archivedCurrentRuns) {
        // TODO implement with caching
    }
}
