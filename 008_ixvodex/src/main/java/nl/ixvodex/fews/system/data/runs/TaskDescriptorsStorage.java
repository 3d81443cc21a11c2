/*
 * Persistence contract that TaskDescriptors delegates to. Every method may throw, and
 * TaskDescriptors converts failures to DataStoreException. continueScan supplies the descriptors
 * that refresh merges, and the first addAll creates descriptors and reports each with its
 * properties through the callback. forEach feeds detectDeleted by visiting the stored tasks and
 * reporting whether any were found.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;

public interface TaskDescriptorsStorage {
	TaskDescriptor[] continueScan(final SystemActivityDescriptors systemActivityDescriptors, final WhatIfScenarioDescriptors whatIfScenarioDescriptors, final TaskPropertiesUnmarshaller propertiesUnmarshaller, final long minEntryTime,
								  final boolean trust) throws Exception;

	void addAll(final SystemActivityDescriptor systemActivityDescriptor, final SystemActivityType systemActivityType, final TaskProperties[] taskPropertiesArray, final long expiryTimeSpanMillis,
				final TaskPropertiesUnmarshaller unmarshaller, final BiConsumer<TaskDescriptor, TaskProperties, Exception> cacheTaskProperties) throws Exception;

	/**
	 * Stores descriptors that already exist, with their matching properties. saveIfdTask uses it.
	 */
	void addAll(final SystemActivityDescriptor systemActivityDescriptor, final TaskDescriptor[] taskDescriptors, final TaskProperties[] taskPropertiesArray) throws Exception;

	String loadTaskPropertiesAsXmlText(final TaskDescriptor taskDescriptor) throws Exception;

	void update(final TaskDescriptor taskDescriptor) throws Exception;

	void setExpiryTime(final TaskDescriptor taskDescriptor, long expiryTime) throws Exception;


	void close();

	boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> forEach, boolean includeDeleted, boolean failIfInterruptedByUser) throws Exception;

	void deleteTemporary(TaskDescriptor taskDescriptor);

	long getGlobalRowId(TaskDescriptor taskDescriptor) throws Exception;
}
