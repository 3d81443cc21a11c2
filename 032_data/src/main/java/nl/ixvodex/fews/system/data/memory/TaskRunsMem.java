/*
 * Holds completed task run data in two hash maps keyed by run descriptor. complete records a run's
 * properties and archive metadata, the two load methods read them back, and deleteTemporaryRun
 * drops them again. Every other update, scan and time query is a no-op or returns a fixed value,
 * because nothing else about a run is kept. Until complete has been called for a run, both loads
 * return null for it.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.function.Consumer;

final class TaskRunsMem implements TaskRunDescriptorsStorage {

    /**
     * Written only by complete and emptied only by deleteTemporaryRun. Lookups depend on
     * TaskRunDescriptor's equals and hashCode, as for metaDataMap below.
     */
    private final Map<TaskRunDescriptor, TaskRunProperties> taskRunProperties = new HashMap<>();
    private final Map<TaskRunDescriptor, ArchiveMetaData> metaDataMap = new HashMap<>();

    @Override
    public void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long stepDurationMillis) {
        // Both values are checked before either map is written. The descriptor itself is not
        // checked here.
        Arguments.require.notNull(taskRunProperties).notNull(archiveMetaData);
        CollectionUtils.extend(this.taskRunProperties, taskRunDescriptor, taskRunProperties);
        CollectionUtils.extend(metaDataMap, taskRunDescriptor, archiveMetaData);
    }

    @Override
    public void approve(TaskRunDescriptor taskRunDescriptor, short copyIndex) {
        // Only validates and stores nothing: it requires a non-null descriptor whose status at
        // copyIndex passes TaskRunStatus::isApproved.
        Arguments.require.notNull(taskRunDescriptor).isTrue(TaskRunStatus::isApproved, taskRunDescriptor.getStatus(copyIndex));
    }

    @Override
    public void updateStatus(TaskRunDescriptor descriptor, short multiRunCopyIndex, TaskRunStatus status) {

    }

    @Override
    public void requestTerminate(TaskRunDescriptor taskRunDescriptor) {

    }

    @Override
    public void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, long dispatchTimeMillis) {
    }

    @Override
    public long getMaxChildrenExpiryTime(TaskRunDescriptor runDescriptor) {
        // Long.MIN_VALUE is returned because no child expiry, dispatch or completion times are
        // stored. The same holds for the two methods below.
        return Long.MIN_VALUE;
    }

    @Override
    public long getMinDispatchTime(TaskRunDescriptor taskRun, IntRange copyIndexRange) {
        return Long.MIN_VALUE;
    }

    @Override
    public long getMaxCompletionTime(TaskRunDescriptor taskRunDescriptor, IntRange copyIndexRange) {
        return Long.MIN_VALUE;
    }

    @Override
    public long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) {
        // No global row ids exist in memory, so this method and the next two return an empty array
        // instead of null.
        return Clasz.longs.emptyArray();
    }

    @Override
    public long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRunDescriptor) {
        return Clasz.longs.emptyArray();
    }

    @Override
    public long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRunDescriptor) {
        return Clasz.longs.emptyArray();
    }

    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        // Removing a key through a map's key set also removes its value, so acting on both key
        // sets clears both the properties and the metadata of the run.
        TaskRunDescriptor.removeTaskRun(taskRunProperties.keySet(), taskRunDescriptor);
        TaskRunDescriptor.removeTaskRun(metaDataMap.keySet(), taskRunDescriptor);
    }

    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor, Exception> consumer, boolean descending, boolean excludeTemporaryRuns, boolean ignoreInvalidArchiveId) throws Exception {
        // The stored maps are not consulted and every flag is ignored; the passed collection is
        // walked as it is.
        CollectionUtils.forEach(taskRunDescriptors, consumer);
        return true;
    }

    @Override
    public void compactIndexFiles(TaskRunDescriptors descriptors) {

    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTimeMillis) {

    }

    @Override
    public void updateApprovedTime(TaskRunDescriptor taskRunDescriptor, long approvedTime) {
    }

    @Override
    public void updateTime0(TaskRunDescriptor descriptor, long time0) {
    }

    @Override
    public void updateExpiryTimeRunning(TaskRunDescriptor runRecord) {

    }

    @Override
    public void close(TaskRunDescriptors descriptors) {

    }

    @Nullable
    @Override
    public TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) {
        Arguments.require.notNull(taskRunDescriptor);
        // Returns null when complete was never called for this descriptor or its run was deleted.
        // runs plays no part in the lookup.
        return taskRunProperties.get(taskRunDescriptor);
    }

    @Nullable
    @Override
    public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) {
        // Unlike loadTaskRunProperties, runs must be non-null here, although the lookup does not
        // use it.
        Arguments.require.notNull(taskRunDescriptor).notNull(runs);
        return metaDataMap.get(taskRunDescriptor);
    }

    @Override
    public void continueScan(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack, long scanStartTimeMillis, boolean debugUseUtc) {

    }

    @Override
    public void addAll(TaskRunDescriptor[] tasks) {

    }

}
