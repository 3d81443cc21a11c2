/*
 * Storage for task runs that keeps only what complete receives: properties and archive metadata
 * per run descriptor. complete writes both maps, loadTaskRunProperties and loadArchiveMetaData
 * read them back, and deleteTemporaryRun removes the entries again. Scans, status and expiry
 * updates, compaction and close do nothing. Row-id queries return empty arrays. approve only
 * validates its input and stores nothing. The maps are plain HashMaps, and the class itself does
 * no locking.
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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Consumer;

class TaskRunsMem implements TaskRunDescriptorsStorage {
    /**
     * Filled by complete, read by loadTaskRunProperties and cleared by deleteTemporaryRun.
     */
    private final Map<TaskRunDescriptor, TaskRunProperties> taskRunProperties = new HashMap<TaskRunDescriptor, TaskRunProperties>();
    /**
     * Kept in step with taskRunProperties: complete writes both, and deleteTemporaryRun clears
     * both.
     */
    private final Map<TaskRunDescriptor, ArchiveMetaData> metaDataMap = new HashMap<TaskRunDescriptor, ArchiveMetaData>();

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack, long startTime, boolean ascending) {

    }

    @Override
    public void addAll(TaskRunDescriptor[] descriptors) {

    }

    @Override
    public void complete(TaskRunDescriptor descriptor, TaskRunProperties properties, ArchiveMetaData metaData, long expiration) {
        // Both values are checked before either map is written, so a null metaData cannot leave
        // properties stored without metadata. The expiration argument is not used.
        Arguments.require.notNull(properties).notNull(metaData);
        CollectionUtils.extend(taskRunProperties, descriptor, properties);
        CollectionUtils.extend(metaDataMap, descriptor, metaData);
    }

    @Override
    public void approve(TaskRunDescriptor descriptor, int status) {
        // notNull runs before descriptor.getStatus(status) is evaluated, so a null descriptor is
        // rejected before it is dereferenced. The status converted by the descriptor must then
        // pass TaskRunStatus::isApproved.
        Arguments.require.notNull(descriptor).isTrue(TaskRunStatus::isApproved, descriptor.getStatus(status));
    }

    @Override
    public void updateStatus(TaskRunDescriptor descriptor, int status, TaskRunStatus taskStatus) throws Exception {

    }

    @Override
    public void requestTerminate(TaskRunDescriptor descriptor) {
    }

    @Override
    public void updateDispatchTime(TaskRunDescriptor descriptor,long dispatchTime) {
    }

    @Override
    public long getMaxChildrenExpiryTime(TaskRunDescriptor descriptor) {
        // The smallest long is what a maximum over no children starts from.
        return Long.MIN_VALUE;
    }

    @Override
    public long[] getGlobalRowIds(TaskRunDescriptor descriptor) {
        return Clasz.longs.emptyArray();
    }

    @Override
    public long[] getCompletionGlobalRowIds(TaskRunDescriptor descriptor) {
        return Clasz.longs.emptyArray();
    }

    @Override
    public long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor descriptor) {
        return Clasz.longs.emptyArray();
    }

    @Override
    public void deleteTemporaryRun(TaskRunDescriptor descriptor) {
        // Key-set views are passed, and removing from a HashMap key set removes the mapping as
        // well, so both the properties and the metadata go.
        TaskRunDescriptor.removeTaskRun(taskRunProperties.keySet(), descriptor);
        TaskRunDescriptor.removeTaskRun(metaDataMap.keySet(), descriptor);
    }

    @Override
    public boolean forEach(TaskRunDescriptors descriptors, Consumer<TaskRunDescriptor, Exception> consumer, boolean reverse,
        boolean includeSuspended, boolean includeSkipped) throws Exception {
        // Only the passed collection is iterated; reverse, includeSuspended and includeSkipped
        // have no effect.
        CollectionUtils.forEach(descriptors, consumer);
        return true;
    }

    @Override
    public void updateObsoleteCurrentsTable(ModuleRunDescriptor[] runDescriptors) {

    }

    @Override
    public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] runDescriptors) {

    }

    @Override
    public void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) {

    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) {

    }

    @Override
    public void close(TaskRunDescriptors descriptors) {

    }

    @Override
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor descriptor, Runs runs) {
        // Returns null for a descriptor that complete never stored or that deleteTemporaryRun has
        // removed. runs is not required here.
        Arguments.require.notNull(descriptor);
        return taskRunProperties.get(descriptor);
    }

    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor descriptor, Runs runs) {
        // Unlike loadTaskRunProperties, runs must be non-null here even though it is not used in
        // the lookup.
        Arguments.require.notNull(descriptor).notNull(runs);
        return metaDataMap.get(descriptor);
    }
}
