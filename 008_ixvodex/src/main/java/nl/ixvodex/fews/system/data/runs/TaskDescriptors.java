/*
 * Keeps the in-memory set of TaskDescriptor entries, keyed by task id, backed by a
 * TaskDescriptorsStorage. refresh merges descriptors that storage has scanned, and addAll writes
 * new tasks through storage and adds them to the set. detectDeleted marks tasks that storage no
 * longer lists, and removeDeletedFromMemory later drops them. Parsed TaskProperties are cached by
 * task id, and the inner unmarshaller, which reaches each descriptor through storage, checks that
 * cache before loading XML. Change listeners fire after refresh adds or changes an entry, after
 * addAll, and after deleted entries are removed.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TaskDescriptors implements ExtendedIterable<TaskDescriptor>, CollectionMemorySizeProvider {
	public static final Clasz<TaskDescriptors> clasz = Clasz.get(TaskDescriptors.class);
	private static final Logger log = LogManager.getLogger();
	private final TaskDescriptorsStorage storage;
	private final ConcurrentEntrySet<TaskDescriptor> set = new ConcurrentEntrySet<>();
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
	private final Listeners<TaskDescriptors> changeListeners;
	private final long expiryTimeSpanMillis;
	private final Cache<String, TaskProperties> taskPropertiesCache;
	/**
	 * Serializes detectDeleted passes, because they all reuse the same AVAILABLE flag on shared
	 * descriptors.
	 */
	private final AutoLock detectDeletedLock = new AutoLock();
	/**
	 * Set when detectDeleted marks at least one entry deleted. removeDeletedFromMemory clears it
	 * and skips its scan when it was not set.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

	/**
	 * Returns cached properties when present. Otherwise it loads XML text from storage: null text
	 * gives NONE, which is not cached, and parsed properties are frozen and cached with their
	 * memory size.
	 */
	private final TaskPropertiesUnmarshaller taskPropertiesUnmarshaller = new TaskPropertiesUnmarshaller() {
		@Override
		public TaskProperties unmarshal(final TaskDescriptor taskDescriptor, final WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws Exception {
			assert whatIfScenarioDescriptor != null;
			final TaskProperties cached = taskPropertiesCache.get(taskDescriptor.getId());
			if (cached != null) return cached;
			final String text;
			try {
				text = storage.loadTaskPropertiesAsXmlText(taskDescriptor);
			}
			catch (Exception e) {
				// A connection canceled by the user becomes CanceledByUserInterruption. Any other
				// failure is rewrapped with the task in the message.
				if (e.getMessage() != null && e.getMessage().contains("Establishing database connection canceled by user")) {
					throw new CanceledByUserInterruption();
				}
				throw new Exception(String.format("Cannot read task properties from database for task %s:%s", taskDescriptor, ExceptionUtils.getMessage(e)), e);
			}
			if (text == null) return TaskProperties.NONE;

			final TaskProperties taskProperties;
			try {
				taskProperties = TaskProperties.createFromXmlText(text, whatIfScenarioDescriptor, systemActivityDescriptors);
				taskProperties.freeze();
			}
			catch (Exception e) {
				throw new Exception(String.format("DataStore.Error: Cannot unmarshal task properties for task %s:%s", taskDescriptor.getId(), ExceptionUtils.getMessage(e)), e);
			}
			return taskPropertiesCache.cache(taskDescriptor.getId(), taskProperties, taskProperties.getMemorySize());
		}
	};

	public TaskDescriptors(final TaskDescriptorsStorage storage, final SystemActivityDescriptors systemActivityDescriptors, final WhatIfScenarioDescriptors whatIfScenarioDescriptors,
						   final long expiryTimeSpanMillis, final Caches caches, final ListenersFactory listenersFactory) {
		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
		this.expiryTimeSpanMillis = expiryTimeSpanMillis;
		this.taskPropertiesCache = caches.add();
		this.changeListeners = listenersFactory.get();
	}

	/**
	 * intern returns the entry already stored under the same id, or inserts and returns the given
	 * one. Getting the same reference back therefore means it is new. Example: a scan returning
	 * new task A and known task B with an unchanged expiry sets changed only through A, and
	 * listeners fire once.
	 */
	void refresh(final long minExpiryTime, final boolean trust) throws Exception {
		final TaskDescriptor[] added = storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, taskPropertiesUnmarshaller, minExpiryTime, trust);
		// Reserves room for the scanned batch before the entries are interned one by one.
		set.ensureCapacity(added.length);
		boolean changed = false;
		for (final TaskDescriptor taskDescriptor : added) {
			final TaskDescriptor existing = set.intern(taskDescriptor);
			if (existing == taskDescriptor) changed = true;
			else changed |= existing.updateExpiryTime(taskDescriptor.getExpiryTime());
		}
		if (changed) changeListeners.fire(this);
	}

	public int size() {
		return set.size();
	}

	public boolean isEmpty() {
		return set.isEmpty();
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	@Override
	public Iterator<TaskDescriptor> iterator() {
		return set.iterator();
	}

	public TaskDescriptor get(final String id) {
		Arguments.require.notNullAndNotEmpty(id);
		return set.get(id);
	}

	public TaskDescriptor add(final SystemActivityDescriptor systemActivityDescriptor, final TaskProperties taskProperties) throws DataStoreException {
		// Defaults the activity type to SO.
		return add(systemActivityDescriptor, SystemActivityType.SO, taskProperties);
	}

	public TaskDescriptor add(final SystemActivityDescriptor systemActivityDescriptor, final SystemActivityType systemActivityType, final TaskProperties taskProperties) throws DataStoreException {
		return addAll(systemActivityDescriptor, systemActivityType, new TaskProperties[]{taskProperties})[0];
	}

	public TaskDescriptor[] addAll(final SystemActivityDescriptor systemActivityDescriptor, final SystemActivityType systemActivityType, final TaskProperties[] taskPropertiesArray)
			throws DataStoreException {
		// Null arrays and any NONE element are rejected. An empty array returns an empty result
		// without touching storage or firing listeners.
		Arguments.require.notNull(systemActivityDescriptor).notNull(taskPropertiesArray).notContainsReference(TaskProperties.NONE, taskPropertiesArray);
		if (taskPropertiesArray.length == 0) return TaskDescriptor.clasz.emptyArray();

		final Set<String> workflowIdsWithOptionSetCancelPendingOnDispatch = new HashSet<>();
		final Set<String> workflowIdsWithOptionSetCancelRunningOnDispatch = new HashSet<>();

		// collect all workflows where any of the tasks has the option 'cancel pending task on dispatch' or 'wait when already running' set
		for (final TaskDescriptor taskDescriptor : set) {
			if (taskDescriptor.isDeleted()) continue;
			if (taskDescriptor.isCancelPendingOnDispatch()) workflowIdsWithOptionSetCancelPendingOnDispatch.add(taskDescriptor.getWorkflowId());
			if (taskDescriptor.isWaitWhenAlreadyRunning()) workflowIdsWithOptionSetCancelRunningOnDispatch.add(taskDescriptor.getWorkflowId());
		}
		// Example: if any live task of workflow W cancels pending tasks on dispatch, every new
		// task for W is given that option too.
		for (TaskProperties taskProperties : taskPropertiesArray) {
			if (workflowIdsWithOptionSetCancelPendingOnDispatch.contains(taskProperties.getWorkflowId())) taskProperties.setCancelPendingOnDispatch(true);
			if (workflowIdsWithOptionSetCancelRunningOnDispatch.contains(taskProperties.getWorkflowId())) taskProperties.setWaitWhenAlreadyRunning(true);
		}

		// freeze properties
		for (TaskProperties taskProperties : taskPropertiesArray) {
			taskProperties.freeze();
		}

		final List<TaskDescriptor> added = new ArrayList<>();
		try {
			// Storage calls this once per stored task. The descriptor joins the result and the
			// set, and its properties are cached so a first getTaskProperties does not read them
			// back.
			storage.addAll(systemActivityDescriptor, systemActivityType, taskPropertiesArray, expiryTimeSpanMillis, taskPropertiesUnmarshaller, (taskDescriptor, taskProperties) -> {
				added.add(taskDescriptor);
				set.extend(taskDescriptor);
				taskPropertiesCache.cache(taskDescriptor.getId(), taskProperties, taskProperties.getMemorySize());
			});
		}
		catch (Exception e) {
			// Descriptors already reported by the callback stay in the set and cache even if
			// storage then fails, but listeners do not fire.
			throw DataStoreException.convert(e);
		}
		final TaskDescriptor[] array = TaskDescriptor.clasz.newArrayFrom(added);
		changeListeners.fire(this);
		return array;
	}

	public void addChangeListener(final Object context, final Listener<TaskDescriptors> listener) {
		changeListeners.add(context, listener);
	}

	public void update(final TaskDescriptor taskDescriptor) throws DataStoreException {
		try {
			storage.update(taskDescriptor);
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void setExpiryTime(TaskDescriptor taskDescriptor, long expiryTime) throws DataStoreException {
		try {
			storage.setExpiryTime(taskDescriptor, expiryTime);
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}

	}

	public TaskDescriptor getLatest() {
		TaskDescriptor latest = null;
		long latestTime = Long.MIN_VALUE;
		for (TaskDescriptor taskDescriptor : this) {
			// The strict less-than lets a later-iterated task with an equal creation time replace
			// the current pick. An empty set yields null.
			if (taskDescriptor.getCreationTime() < latestTime) continue;
			latest = taskDescriptor;
			latestTime = taskDescriptor.getCreationTime();
		}
		return latest;
	}

	public TaskDescriptor[] getByWorkflowId(final String workflowId) {
		return toArrayWhere(taskDescriptor -> taskDescriptor.getWorkflowId().equals(workflowId));
	}

	public long getGlobalRowId(TaskDescriptor taskDescriptor) throws DataStoreException {
		try {
			return storage.getGlobalRowId(taskDescriptor);
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public long getMemorySize() {
		long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
		for (final TaskDescriptor taskDescriptor : set) {
			memorySize += taskDescriptor.getMemorySize();
		}
		return memorySize;
	}

	/**
	 * Clears the AVAILABLE mark on every entry, lets storage mark each task it still finds, then
	 * marks every unmarked entry deleted. The result is the storage's own found-any answer.
	 */
	public boolean detectDeleted(boolean includeDeleted, boolean failIfInterruptedByUser) throws DataStoreException {
		try (AutoLock l = detectDeletedLock.lockInterruptibly()) {
			set.forEach(TaskDescriptor::markUnavailable);
			final boolean anyFound = storage.forEach(this, TaskDescriptor::markAvailable, includeDeleted, failIfInterruptedByUser);
			// Entries are only marked here. Removing them is left to removeDeletedFromMemory.
			if (CollectionUtils.forEachNot(this, TaskDescriptor::isAvailable, TaskDescriptor::markDeleted)) deletionsPending.set(true);
			return anyFound;
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory() {
		// getAndSet consumes the pending flag, so a second call without a new detection does
		// nothing.
		if (!deletionsPending.getAndSet(false)) return;
		for (Iterator<TaskDescriptor> iterator = iterator(); iterator.hasNext(); ) {
			final TaskDescriptor taskDescriptor = iterator.next();
			if (!taskDescriptor.isDeleted()) continue;
			iterator.remove();
		}
		changeListeners.fire(this);
	}

	public void saveIfdTask(final SystemActivityDescriptor systemActivityDescriptor, final TaskDescriptor taskDescriptor) throws DataStoreException {
		// Properties are read while the temporary copy still exists, then that copy is deleted and
		// the descriptor is written again as permanent together with the same properties.
		final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
		storage.deleteTemporary(taskDescriptor);
		taskDescriptor.setTemporary(false);
		try {
			storage.addAll(systemActivityDescriptor, new TaskDescriptor[]{taskDescriptor}, new TaskProperties[]{taskProperties});
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void close() {
		storage.close();
	}

	public Clasz<TaskDescriptor> getElementClasz() {
		return TaskDescriptor.clasz;
	}
}
