/*
 * Creates task descriptors from task properties and keeps each task's XML text in a concurrent map
 * keyed by descriptor. The addAll overload that takes an unmarshaller numbers each new task from a
 * shared counter, works out its expiry time and initial flags, stores its XML text and then hands
 * the descriptor with its properties to the caller's consumer. loadTaskPropertiesAsXmlText reads
 * that text back; a scan yields an empty array and iteration walks only the collection passed in.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskPropertiesUnmarshaller;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;

class TasksMem implements TaskDescriptorsStorage {
    /**
     * A concurrent map, so loads and adds from different threads can run at the same time; it is
     * written only by the addAll overload that creates descriptors.
     */
    private final ConcurrentMap<TaskDescriptor, String> taskPropertiesAsXmlText = new ConcurrentHashMap<>();
    /**
     * Holds the next number for generated task ids; it starts at 0 and is read and bumped only
     * inside the synchronized nextAutoIncrementId.
     */
    private volatile int newAutoIncrementId = 0;

    @Override
    public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller, long l, boolean b) {
        return TaskDescriptor.clasz.emptyArray();
    }

    /**
     * Returns null for a descriptor that was never added, and a ConcurrentHashMap throws
     * NullPointerException for a null key.
     */
    @Override
    public String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) {
        // No need to copy; strings are immutable, so they can be safely shared
        return taskPropertiesAsXmlText.get(taskDescriptor);
    }

    @Override
    public void update(TaskDescriptor taskDescriptor) {
        // TODO implement with caching
    }

    @Override
    public void close() {
        // nothing to do
    }

    /**
     * The consumer is checked first, so a null consumer fails even when the collection is empty;
     * the lambda forwards each descriptor unchanged, and the two flags do not affect the order.
     */
    @Override
    public boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> consumer, boolean oldest, boolean preferUnprocessed) throws Exception {
        Objects.requireNonNull(consumer);
        CollectionUtils.forEach(taskDescriptors, (Consumer<TaskDescriptor, Exception>) (it) -> consumer.accept(it));
        return true;
    }

    @Override
    public void deleteTemporary(TaskDescriptor taskDescriptor) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Handles the properties in array order, storing each task's XML text before calling the
     * consumer, so the consumer can already load it; if the module lookup or the consumer throws,
     * the loop stops and tasks handled before it stay stored.
     */
    @Override
    public void addAll(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType, TaskProperties[] taskPropertiesList,
                       Function<String, String, Exception> getSystemModuleIdByModuleInstanceId, long taskExpiryMillis, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller, BiConsumer<TaskDescriptor, TaskProperties, Exception> consumeTaskDescriptor) throws Exception {
        // TODO implement with caching
        for (TaskProperties props : taskPropertiesList) {
            final long expiryTime = getExpiryTime(taskExpiryMillis, props);
            final int flags = TaskDescriptor.getInitialFlags(systemActivityType, props);
            // The id is TASK_ followed by the counter value, for example TASK_0 then TASK_1 for
            // the first two tasks added, unique within this instance because the counter is never
            // reset.
            final TaskDescriptor taskDescriptor = new TaskDescriptor(taskPropertiesUnmarshaller, "TASK_" + nextAutoIncrementId(), props.getDescription(),
                    expiryTime, props.getWhatIfScenarioDescriptor(), props.getWorkflowId(), getSystemModuleIdByModuleInstanceId.apply(props.getWorkflowId()),
                    null, flags);
            CollectionUtils.extend(taskPropertiesAsXmlText, taskDescriptor, props.getXmlText());
            consumeTaskDescriptor.accept(taskDescriptor, props);
        }
    }

    /**
     * Being synchronized makes the read and the increment one step, so concurrent addAll calls
     * never receive the same number; past Integer.MAX_VALUE the counter wraps to negative values.
     */
    private synchronized int nextAutoIncrementId() {
        return newAutoIncrementId++;
    }

    // Single tasks expire after their own run expiry, or the given default when none is set; other tasks never expire
    private static long getExpiryTime(long taskExpiryMillis, TaskProperties taskProperties) {
        if (taskProperties.getTaskType() instanceof SingleTask) {
            // Long.MIN_VALUE marks an unset run expiry: with a default of 60000 and no run expiry
            // set, a single task expires 60000 ms after the current time.
            final long expiryMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE ? taskExpiryMillis : taskProperties.getRunExpiryMillis();
            return System.currentTimeMillis() + expiryMillis;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public void addAll(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor[] taskDescriptors, TaskProperties[] taskPropertiesList) {
        // TODO implement with caching
    }
}
