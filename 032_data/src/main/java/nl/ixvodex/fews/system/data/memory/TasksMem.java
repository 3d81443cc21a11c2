/*
 * Creates task descriptors in memory. The addAll that takes a system activity turns each
 * TaskProperties into a pending TaskDescriptor with a generated id, keeps its XML text in a
 * concurrent map, and reports the pair to the caller's consumer. loadTaskPropertiesAsXmlText reads
 * that text back, while scans, updates and the other addAll keep nothing. forEach walks the
 * caller's collection.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

final class TasksMem implements TaskDescriptorsStorage {

    /**
     * Written only by addAll and never cleared, since deleteTemporary is not supported.
     */
    private final ConcurrentMap<TaskDescriptor, String> taskPropertiesAsXmlText = new ConcurrentHashMap<>();
    /**
     * Counter behind the generated "TASK_n" ids; the first task created gets "TASK_0".
     */
    private final AtomicInteger newAutoIncrementId = new AtomicInteger();

    @Override
    public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller, long scanStartTime, boolean newIdsOnly) {
        // There are no stored tasks to rescan, so an empty array is always returned.
        return TaskDescriptor.clasz.emptyArray();
    }

    @Nullable
    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) {
        return taskPropertiesAsXmlText.get(taskDescriptor);
    }

    @Override
    public void update(TaskDescriptor taskDescriptor) {

    }
    @Override
    public void updateExpiryTime( TaskDescriptor descriptor){

    }

    @Override
    public void updateDescription( TaskDescriptor descriptor){

    }

    @Override
    public void close() {

    }

    @Override
    public boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> consumer, boolean descending, boolean includeWhatIfScenarios) throws Exception {
        CollectionUtils.forEach(taskDescriptors, consumer);
        return true;
    }

    @Override
    public void deleteTemporary(TaskDescriptor taskDescriptor) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public long getGlobalRowId(TaskDescriptor taskDescriptor) {
        // Returns -1 because tasks have no row id here.
        return -1;
    }

    @Override
    public void addAll(SystemActivityDescriptor sad, SystemActivityType sat, TaskProperties[] taskProperties, long maxTaskRuntimeMillis, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller, BiConsumer<TaskDescriptor, TaskProperties, Exception> addedConsumer) throws Exception {

        // Tasks are handled one at a time in array order. If the consumer throws, the loop stops:
        // earlier tasks stay stored and later ones are not created.
        for(TaskProperties tp : taskProperties){
            long expiryTimeMillis = getExpiryTime(maxTaskRuntimeMillis, tp);

            int initialFlags = TaskDescriptor.getInitialFlags(sat, tp);
            // Creation time comes from VirtualTime, while the expiry above is counted from
            // System.currentTimeMillis.
            long tCreated = VirtualTime.currentTimeMillis();
            TaskDescriptor descriptor = new TaskDescriptor(taskPropertiesUnmarshaller, String.format("TASK_%d", newAutoIncrementId.getAndIncrement()), tp.getDescription(), tp.getUserId(), tp.getStateSelection().getType(), expiryTimeMillis, tCreated, tp.getWhatIfScenarioDescriptor(),
                    tp.getWorkflowId(), null,null, tp.getOwnerMcId(), initialFlags, tp.getScheduling(tCreated), TaskStatus.PENDING);
            // The XML text is stored before the consumer sees the descriptor, so the consumer can
            // already load it.
            CollectionUtils.extend(taskPropertiesAsXmlText, descriptor, tp.getXmlText());
            addedConsumer.accept(descriptor,tp);
        }
    }

    @Override
    public void addAll(TaskDescriptor[] taskDescriptors, TaskProperties[] taskProperties) {

    }

    private static long getExpiryTime(long maxTaskRuntimeMillis, TaskProperties tp) {
        long expiryTimeMillis;
        // Only single tasks get a finite expiry. A run expiry of Long.MIN_VALUE means none was
        // set, and maxTaskRuntimeMillis is used instead; for example, 3600000 with no run expiry
        // gives now plus one hour. Every other task type gets Long.MAX_VALUE.
        if(tp.getTaskType() instanceof SingleTask) {
            long runExpiryMillis = tp.getRunExpiryMillis() == Long.MIN_VALUE ? maxTaskRuntimeMillis : tp.getRunExpiryMillis();
            expiryTimeMillis = System.currentTimeMillis() + runExpiryMillis;
        }
        else
            expiryTimeMillis = Long.MAX_VALUE;
        return expiryTimeMillis;
    }
}
