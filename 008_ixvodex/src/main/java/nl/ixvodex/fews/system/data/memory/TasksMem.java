/*
 * In-memory task storage that creates task descriptors and keeps only each task's XML text. The
 * second addAll builds, for each TaskProperties, a descriptor with a generated "TASK_n" id and an
 * expiry time. It stores the properties' XML under that descriptor and then hands the pair to the
 * caller's consumer. loadTaskPropertiesAsXmlText reads that text back. Scans return nothing, and
 * the other writes are no-ops. Ids come from a counter that a synchronized method increments, so
 * concurrent addAll calls get distinct ids.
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

class TasksMem implements TaskDescriptorsStorage {

	/**
	 * A ConcurrentHashMap, so addAll and loadTaskPropertiesAsXmlText can run from different
	 * threads.
	 */
	private final ConcurrentMap<TaskDescriptor, String> taskPropertiesAsXmlText = new ConcurrentHashMap<TaskDescriptor, String>();
	/**
	 * Ids start at 0, so the first task created is "TASK_0". Ids are per instance, and a new
	 * TasksMem starts again at 0.
	 */
	private volatile int newAutoIncrementId = 0;

	@Override
	public TaskDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, WhatIfScenarioDescriptors whatIfScenarioDescriptors, TaskPropertiesUnmarshaller taskUnmarshaller, long startTime, boolean ascending) {
		return TaskDescriptor.clasz.emptyArray();
	}

	@Override
	public String loadTaskPropertiesAsXmlText(TaskDescriptor descriptor) {
		// ConcurrentHashMap.get returns null for a descriptor not created by addAll on this
		// instance.
		return taskPropertiesAsXmlText.get(descriptor);
	}

	@Override
	public void addAll(SystemActivityDescriptor activityDescriptor, TaskDescriptor[] tasks, TaskProperties[] taskProperties) {
	}

	@Override
	public void update(TaskDescriptor descriptor) {
	}

	@Override
	public void setExpiryTime(TaskDescriptor descriptor, long expiryTime) {
	}

	@Override
	public void close() {
	}
	@Override
	public boolean forEach(TaskDescriptors taskDescriptors, Consumer<TaskDescriptor, Exception> consumer, boolean reverse,
        boolean ignorePeriod) throws Exception {

		// The check fails fast even when taskDescriptors is empty and the lambda would never run.
		Objects.requireNonNull(consumer);
		// The cast selects the project's Consumer, whose accept may throw Exception. Only
		// taskDescriptors is iterated; reverse and ignorePeriod are unused.
		CollectionUtils.forEach(taskDescriptors, (Consumer<TaskDescriptor, Exception>) descriptor -> consumer.accept(descriptor));

		return true;
	}

	@Override
	public void deleteTemporary(TaskDescriptor descriptor) {
		// Callers must not use deleteTemporary on this storage; it throws every time.
		throw new UnsupportedOperationException("Not implemented");
	}

	// creates an in-memory descriptor with a generated id for each task and hands it to the consumer
	@Override
	public void addAll(SystemActivityDescriptor activityDescriptor, SystemActivityType activityType, TaskProperties[] taskPropertiesArray, long defaultRunExpiryMillis, TaskPropertiesUnmarshaller taskPropertiesUnmarshaller, BiConsumer<TaskDescriptor, TaskProperties, Exception> consumer) throws Exception {
		// Tasks are handled in array order, so ids rise in that order; an empty array creates
		// nothing and never calls the consumer.
		for (TaskProperties taskProperties : taskPropertiesArray) {
			// The expiry is computed per task, at the moment that task is reached.
			long expiryTime = getExpiryTime(defaultRunExpiryMillis, taskProperties);
			int flags = TaskDescriptor.getInitialFlags(activityType, taskProperties);
			// The id is taken only now, so one id is used per task. The argument passed as null
			// here is always null for tasks created in memory.
			TaskDescriptor taskToWrite = new TaskDescriptor(taskPropertiesUnmarshaller, "TASK_" + nextAutoIncrementId(), taskProperties.getDescription(), expiryTime, taskProperties.getWhatIfScenarioDescriptor(), taskProperties.getWorkflowId(), null, flags);
			// The XML is stored before the consumer runs, so the consumer can already load it back
			// through loadTaskPropertiesAsXmlText.
			CollectionUtils.extend(taskPropertiesAsXmlText, taskToWrite, taskProperties.getXmlText());

			// If the consumer throws, the loop stops; descriptors and XML already created for
			// earlier tasks stay stored.
			consumer.accept(taskToWrite, taskProperties);
		}
	}
	/**
	 * Only SingleTask types expire; every other task type gets Long.MAX_VALUE.
	 */
	private static long getExpiryTime(long defaultExpiryMillis, TaskProperties taskProperties) {
		if (taskProperties.getTaskType() instanceof SingleTask) {
			// Long.MIN_VALUE marks "not set", so the default is used instead. With a default of
			// 3,600,000 ms and an unset value, the expiry is one hour after now.
			long expiryMillis = (taskProperties.getRunExpiryMillis() == Long.MIN_VALUE) ? defaultExpiryMillis : taskProperties.getRunExpiryMillis();
			return System.currentTimeMillis() + expiryMillis;
		}
		return Long.MAX_VALUE;
	}

	/**
	 * synchronized makes the read and the increment one step, which ++ on a volatile field alone
	 * does not; two callers therefore never get the same id.
	 */
	private synchronized int nextAutoIncrementId() {
		return newAutoIncrementId++;
	}

	@Override
	public long getGlobalRowId(TaskDescriptor first) {
		// -1 is returned for every descriptor, as no row ids are kept.
		return -1;
	}
}
