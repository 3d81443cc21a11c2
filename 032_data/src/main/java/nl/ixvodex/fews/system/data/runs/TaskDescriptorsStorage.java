/*
 * Back-end contract that TaskDescriptors uses to scan, store and update task rows, to load their
 * properties as XML text and to detect which tasks still exist.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

public interface TaskDescriptorsStorage {
    /**
     * Returns tasks changed after changesAfterMillis; the caller interns the result, so rows it
     * already knows may be returned again.
     */
    TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors,
                                  WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                                  TaskPropertiesUnmarshaller taskPropertiesUnmarshaller,
                                  long changesAfterMillis,
                                  boolean initialLoad) throws Exception;

    void updateDescription(TaskDescriptor taskDescriptor) throws Exception;

    void addAll(TaskDescriptor[] taskDescriptors, TaskProperties[] taskPropertiesArray) throws Exception;

    /**
     * TaskDescriptors learns about the new descriptors only through addedTaskNotifier, called once
     * for each stored task.
     */
    void addAll(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType type,
                TaskProperties[] taskPropertiesArray, long expiryTimeSpanMillis, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller,
                BiConsumer<TaskDescriptor, TaskProperties, Exception> addedTaskNotifier) throws Exception;

    /**
     * Null means the task has no properties and is answered with TaskProperties.NONE.
     */
    @Nullable String loadTaskPropertiesAsXmlText(TaskDescriptor taskDescriptor) throws Exception;

    void update(TaskDescriptor taskDescriptor) throws Exception;

    void updateExpiryTime(TaskDescriptor taskDescriptor) throws Exception;

    /**
     * detectDeleted treats every task not passed to the callback as deleted.
     */
    boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> callback, boolean onlyFirst, boolean updateTaskPropertiesToo) throws Exception;

    void deleteTemporary(TaskDescriptor taskDescriptor);

    long getGlobalRowId(TaskDescriptor taskDescriptor) throws Exception;

    void close();
}
