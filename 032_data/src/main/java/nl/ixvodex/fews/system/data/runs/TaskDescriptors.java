/*
 * Keeps an in-memory, concurrently readable set of task descriptors in step with a storage back
 * end. refresh pulls changed rows from storage and merges them into the set, addAll stores new
 * tasks and then adds them to the set and the properties cache, and the setters change one
 * descriptor in memory before writing it back. Task properties are loaded lazily through one
 * unmarshaller that reads the cache first and fills it on a miss. Deletion takes two calls:
 * detectDeleted marks tasks that storage no longer holds and raises a pending flag, and a later
 * removeDeletedFromMemory drops them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.CanceledByUserInterruption;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public final class TaskDescriptors implements ExtendedIterable<TaskDescriptor>, CollectionMemorySizeProvider {
    private static final Clasz<TaskDescriptors> clasz = Clasz.get(TaskDescriptors.class);
    private final TaskDescriptorsStorage storage;
    /**
     * Iteration covers every entry, including ones marked deleted, until removeDeletedFromMemory
     * drops them; get looks entries up by task id.
     */
    private final ConcurrentEntrySet<TaskDescriptor> set = new ConcurrentEntrySet<TaskDescriptor>(TaskDescriptor.clasz);
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final WhatIfScenarioDescriptors whatIfScenarioDescriptors;
    /**
     * Fired with this collection as argument, at most once per operation, when a scheduled and
     * repeating task is added, changed or deleted, or has its scheduling, status or flags updated.
     */
    private final Listeners<TaskDescriptors> scheduledTaskChangeListeners;
    /**
     * Passed to storage with every batch of new tasks.
     */
    private final long expiryTimeSpanMillis;

    /**
     * Maps task id to frozen task properties, each weighted by its memory size; filled by the
     * unmarshaller on a miss and by addAll for newly stored tasks.
     */
    private final Cache<String, TaskProperties> taskPropertiesCache;

    /**
     * Serialises detectDeleted runs, because each run first clears and then re-sets the
     * availability mark of every task, and two overlapping runs would mix their marks.
     */
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Set when detectDeleted marked at least one task deleted and cleared by
     * removeDeletedFromMemory, which skips its scan while this is false.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    /**
     * One instance is shared by refresh, addAll and storage, so every properties load goes through
     * the cache.
     */
    private final TaskPropertiesUnmarshaller taskPropertiesUnmarshaller = new TaskPropertiesUnmarshaller() {
        @Override
        public TaskProperties unmarshal(TaskDescriptor taskDescriptor) throws Exception {
            TaskProperties taskProperties = taskPropertiesCache.get(taskDescriptor.getId());
            if (taskProperties != null) {
                return taskProperties;
            }
            final String taskPropertiesXmlText;
            try {
                taskPropertiesXmlText = storage.loadTaskPropertiesAsXmlText(taskDescriptor);
            } catch (Exception e) {
                // A cancelled connection is recognised only by this text in the message and
                // rethrown as CanceledByUserInterruption; every other load failure becomes an
                // IOException naming the task.
                if (e.getMessage() != null
                        && e.getMessage().contains("Establishing database connection canceled by user")) {
                    throw new CanceledByUserInterruption();
                } else {
                    throw new IOException(String.format("Cannot read task properties from database for task %s:%s",
                            taskDescriptor, ExceptionUtils.getMessage(e)), e);
                }
            }
            // No text means the task has no properties; NONE is returned and not cached, so the
            // next call reads storage again.
            if (taskPropertiesXmlText == null) {
                return TaskProperties.NONE;
            } else {
                try {
                    taskProperties = TaskProperties.createFromXmlText(taskPropertiesXmlText,
                            taskDescriptor.getWhatIfScenarioDescriptor());
                    // Frozen before caching because the same instance is handed to every later
                    // caller.
                    taskProperties.freeze();
                } catch (Exception e) {
                    throw new IOException(String.format("DataStore.Error: Cannot unmarshal task properties for task %s:%s",
                            taskDescriptor.getId(), ExceptionUtils.getMessage(e)), e);
                }
                // Cached under the task id with its own memory size as weight, and the value the
                // cache returns is what the caller gets.
                return taskPropertiesCache.cache(taskDescriptor.getId(), taskProperties, taskProperties.getMemorySize());
            }
        }
    };

    public TaskDescriptors(TaskDescriptorsStorage storage,
                           SystemActivityDescriptors systemActivityDescriptors,
                           WhatIfScenarioDescriptors whatIfScenarioDescriptors,
                           long expiryTimeSpanMillis,
                           Caches caches,
                           ListenersFactory listenersFactory) {
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.whatIfScenarioDescriptors = whatIfScenarioDescriptors;
        this.expiryTimeSpanMillis = expiryTimeSpanMillis;
        // Each instance gets its own cache and its own listener list.
        this.taskPropertiesCache = caches.add();
        this.scheduledTaskChangeListeners = listenersFactory.get();
    }

    /**
     * Merges the rows storage reports since scanFromTime into the set; full is passed on as the
     * storage's initialLoad flag.
     */
    void refresh(long scanFromTime, boolean full) throws Exception {
        boolean scheduledTaskChanged = false;
        TaskDescriptor[] taskDescriptors =
                storage.continueScan(systemActivityDescriptors, whatIfScenarioDescriptors, taskPropertiesUnmarshaller, scanFromTime, full);
        set.ensureCapacity(taskDescriptors.length);
        for (TaskDescriptor taskDescriptor : taskDescriptors) {
            // intern returns the argument itself when the task was not yet present and the
            // existing entry otherwise, so the identity test tells an insertion from a known task.
            TaskDescriptor internedTaskDescriptor = set.intern(taskDescriptor);
            if (internedTaskDescriptor == taskDescriptor) { // taskDescriptor inserted
                if (taskDescriptor.isScheduledAndRepeating()) {
                    scheduledTaskChanged =true;
                }
            } else if (internedTaskDescriptor.isChanged(taskDescriptor)) {
                // Only the incoming descriptor's scheduling decides whether listeners fire.
                if (taskDescriptor.isScheduledAndRepeating()) {
                    scheduledTaskChanged = true;
                }
                // The existing instance is updated in place so references held elsewhere see the
                // new state; unchanged rows are left alone.
                internedTaskDescriptor.update(taskDescriptor);
            }
        }
        // Listeners fire once after the whole batch, not once per task.
        if (scheduledTaskChanged) {
            scheduledTaskChangeListeners.fire(this);
        }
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

    public Iterator<TaskDescriptor> iterator() {
        return set.iterator();
    }

    @Nullable
    public TaskDescriptor get(String id) {
        // Null or empty ids are rejected with an exception; null is returned only when no task has
        // this id.
        Arguments.require.notNullAndNotEmpty(id);
        return set.get(id);
    }

    public TaskDescriptor add(final SystemActivityDescriptor systemActivityDescriptor,
                              final TaskProperties taskProperties) throws DataStoreException {
        // Uses SO as the activity type.
        return add(systemActivityDescriptor, SystemActivityType.SO, taskProperties);
    }

    public TaskDescriptor add(final SystemActivityDescriptor systemActivityDescriptor,
                              final SystemActivityType type,
                              final TaskProperties taskProperties) throws DataStoreException {
        // Wraps the properties in a one-element batch and returns the single descriptor it
        // produces.
        return addAll(systemActivityDescriptor, type, new TaskProperties[]{taskProperties})[0];
    }

    public TaskDescriptor[] addAll(final SystemActivityDescriptor systemActivityDescriptor,
                                   final SystemActivityType type,
                                   final TaskProperties[] taskPropertiesArray) throws DataStoreException {
        // NONE is rejected by reference, so only real property objects reach storage; an empty
        // array returns an empty result without touching storage or listeners.
        Arguments.require.notNull(systemActivityDescriptor).notNull(taskPropertiesArray).notContainsReference(TaskProperties.NONE, taskPropertiesArray);
        if (taskPropertiesArray.length == 0) {
            return TaskDescriptor.clasz.emptyArray();
        }

        boolean needToCopyCancelPendingOnDispatchValue = false;
        boolean needToCopyWaitWhenAlreadyRunningValue = false;
        Set<String> cancelPendingOnDispatchRequestedForWorkflowIds = new HashSet<String>();
        Set<String> tasksMarkedAsWaitWhenAlreadyRunning = new HashSet<>();
        // Collects the workflow ids of live tasks that carry either flag; tasks marked deleted but
        // still in the set are ignored.
        for (TaskDescriptor existingRun : this) {
            if (existingRun.isDeleted()) {
                continue;
            }

            if (existingRun.isCancelPendingOnDispatch()) {
                cancelPendingOnDispatchRequestedForWorkflowIds.add(existingRun.getWorkflowId());
                needToCopyCancelPendingOnDispatchValue = true;
            }
            if (existingRun.isWaitWhenAlreadyRunning()) {
                tasksMarkedAsWaitWhenAlreadyRunning.add(existingRun.getWorkflowId());
                needToCopyWaitWhenAlreadyRunningValue = true;
            }
        }

        // The flags are inherited by workflow id: if a live task of workflow A has
        // cancel-pending-on-dispatch set, every new properties object for A gets it too, while one
        // for workflow B is left as given.
        if (needToCopyCancelPendingOnDispatchValue) {
            for (TaskProperties taskProperties : taskPropertiesArray) {
                if (cancelPendingOnDispatchRequestedForWorkflowIds.contains(taskProperties.getWorkflowId()))
                    taskProperties.setCancelPendingOnDispatch(true);
            }
        }

        if (needToCopyWaitWhenAlreadyRunningValue) {
            for (TaskProperties taskProperties : taskPropertiesArray) {
                if (tasksMarkedAsWaitWhenAlreadyRunning.contains(taskProperties.getWorkflowId()))
                    taskProperties.setWaitWhenAlreadyRunning(true);
            }
        }

        // Freezing comes after the flags are copied, so the copied values are part of what storage
        // and the cache receive.
        for (TaskProperties taskProperties : taskPropertiesArray) {
            taskProperties.freeze();
        }

        final ArrayBuilder<TaskDescriptor> tasks = TaskDescriptor.clasz.newArrayBuilder();
        try {
            // Storage calls the notifier once per stored task; each call records the descriptor
            // for the result, adds it to the set and caches its properties so the first read needs
            // no storage round trip.
            storage.addAll(systemActivityDescriptor, type, taskPropertiesArray, expiryTimeSpanMillis, taskPropertiesUnmarshaller,
                    (taskDescriptor, taskProperties) -> {
                        tasks.add(taskDescriptor);
                        set.extend(taskDescriptor);
                        taskPropertiesCache.cache(taskDescriptor.getId(), taskProperties, taskProperties.getMemorySize());
                    });
        } catch (Exception e) {
            // Any failure, including one raised by the notifier, is converted to
            // DataStoreException; descriptors already notified stay in the set and the cache.
            throw DataStoreException.convert(e);
        }
        TaskDescriptor[] result = tasks.build();
        // Listeners fire once if any new task is scheduled and repeating.
        if (ObjectArrayUtils.anyMatch(result, TaskDescriptor::isScheduledAndRepeating)) {
            scheduledTaskChangeListeners.fire(this);
        }
        return result;
    }

    public void addScheduledTaskChangeListener(Object owner, Listener<TaskDescriptors> listener) {
        scheduledTaskChangeListeners.add(owner, listener);
    }

    /**
     * The descriptor changes in memory first and is then written; a storage failure is rethrown as
     * DataStoreException after the in-memory change is already made.
     */
    public void setExpiryTime(TaskDescriptor taskDescriptor, long expiryTime) throws DataStoreException {
        taskDescriptor.updateExpiryTime(expiryTime);
        try {
            storage.updateExpiryTime(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void setDescription(TaskDescriptor taskDescriptor, String description) throws DataStoreException {
        taskDescriptor.updateDescription(description);
        try {
            storage.updateDescription(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void setScheduling(TaskDescriptor taskDescriptor, TaskScheduling scheduling) throws DataStoreException {
        Arguments.require.notNull(taskDescriptor).notNull(scheduling);
        // Only scheduled, repeating tasks can be rescheduled; any other task raises an illegal
        // state error before anything changes.
        ExceptionUtils.illegalStateWhen(!taskDescriptor.isScheduledAndRepeating(), "Not a scheduled task");
        taskDescriptor.updateScheduling(scheduling);
        try {
            storage.update(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // Fires without a further check, because the guard above already ensured a scheduled,
        // repeating task.
        scheduledTaskChangeListeners.fire(this);
    }

    public void setStatus(TaskDescriptor taskDescriptor, TaskStatus status) throws DataStoreException {
        taskDescriptor.updateStatus(status);
        try {
            storage.update(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // The descriptor's state after the update decides whether listeners fire.
        if (taskDescriptor.isScheduledAndRepeating()) {
            scheduledTaskChangeListeners.fire(this);
        }
    }


    public void setWaitWhenAlreadyRunning(TaskDescriptor taskDescriptor, boolean waitIfAlreadyRunning) throws DataStoreException {
        // Sets only the flag in memory and then writes the whole descriptor with update.
        taskDescriptor.setFlag(TaskDescriptor.WAIT_WHEN_ALREADY_RUNNING, waitIfAlreadyRunning);
        try {
            storage.update(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        if (taskDescriptor.isScheduledAndRepeating()) {
            scheduledTaskChangeListeners.fire(this);
        }
    }


    public void setCancelPendingOnDispatch(TaskDescriptor taskDescriptor, boolean cancelPendingOnDispatch) throws DataStoreException {
        taskDescriptor.setFlag(TaskDescriptor.CANCEL_PENDING_ON_DISPATCH, cancelPendingOnDispatch);
        try {
            storage.update(taskDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        if (taskDescriptor.isScheduledAndRepeating()) {
            scheduledTaskChangeListeners.fire(this);
        }
    }

    /**
     * Returns the task with the greatest creation time, or null when the set is empty; only
     * strictly older tasks are skipped, so on a tie the one met last in iteration wins, and tasks
     * marked deleted are included.
     */
    public TaskDescriptor getLatest() {
        TaskDescriptor latest = null;
        long latestTime = Long.MIN_VALUE;
        for (TaskDescriptor taskDescriptor : this) {
            if (taskDescriptor.getCreationTime() < latestTime) {
                continue;
            }
            latest = taskDescriptor;
            latestTime = taskDescriptor.getCreationTime();
        }
        return latest;
    }

    public TaskDescriptor[] getByWorkflowId(final String workflowId) {
        // Scans every task, including ones marked deleted, and returns those whose workflow id
        // equals the argument.
        return toArrayWhere(taskDescriptor -> TextUtils.equals(taskDescriptor.getWorkflowId(), workflowId));
    }

    public long getGlobalRowId(TaskDescriptor task) throws DataStoreException {
        try {
            return storage.getGlobalRowId(task);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long getMemorySize() {
        // Returns zero when this object was already counted in the current measurement, so a
        // shared instance is not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long total = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (TaskDescriptor taskDescriptor : set) {
            total += taskDescriptor.getMemorySize();
        }
        return total;
    }

    // Scans for deleted tasks in the database and marks the tasks that are no longer available as deleted.
    public boolean detectDeleted(boolean onlyFirst, boolean incremental) throws DataStoreException {
        AtomicBoolean scheduledTaskChanged = new AtomicBoolean(false);
        boolean any;
        try (AutoLock ignored = detectDeletedLock.lock()) {
            // Every task starts unavailable and storage marks available each task it still holds,
            // so whatever stays unavailable afterwards is gone from storage.
            set.forEach(TaskDescriptor::markUnavailable);
            // incremental is passed on as the storage's updateTaskPropertiesToo flag, and the
            // boolean storage returns becomes this method's result.
            any = storage.forEach(this, TaskDescriptor::markAvailable, onlyFirst, incremental);
            boolean anyMarkedDeleted = CollectionUtils.forEachNot(
                    this,
                    TaskDescriptor::isAvailable,
                    taskDescriptor -> {
                        taskDescriptor.markDeleted();
                        if (taskDescriptor.isScheduledAndRepeating()) {
                            scheduledTaskChanged.set(true);
                        }
                    });
            // Raising the flag is what lets the next removeDeletedFromMemory call drop these
            // tasks.
            if (anyMarkedDeleted) {
                deletionsPending.set(true);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // Listeners fire after the lock is released, so a listener can call back into this
        // collection without waiting on detectDeletedLock.
        if (scheduledTaskChanged.get()) {
            scheduledTaskChangeListeners.fire(this);
        }
        return any;
    }

    // Removes the previously marked deleted tasks.
    void removeDeletedFromMemory() {
        // getAndSet clears the flag atomically, so a detectDeleted run that marks tasks after this
        // point raises it again for the next call.
        boolean pendingDeletions = deletionsPending.getAndSet(false);
        if (!pendingDeletions) return;
        // Removal goes through the iterator so the set is changed while it is being walked.
        for (Iterator<TaskDescriptor> i = this.iterator(); i.hasNext(); ) {
            TaskDescriptor taskDescriptor = i.next();
            if (!taskDescriptor.isDeleted()) {
                continue;
            }
            // in memory only, NO call to storage#delete
            i.remove();
        }
    }

    // Stores the IFD task and marks it as no longer temporary
    void saveIfdTask(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor) throws DataStoreException {
        // The properties already attached to the descriptor are stored with it.
        TaskProperties taskProperties = taskDescriptor.getTaskProperties();

        // The task is stored as a regular one before the temporary row is removed and the flag
        // cleared.
        try {
            storage.addAll(new TaskDescriptor[]{taskDescriptor}, new TaskProperties[]{taskProperties});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // deleteTemporary declares no checked exception, so it sits outside the conversion block.
        storage.deleteTemporary(taskDescriptor);
        taskDescriptor.setTemporary(false);
    }

    /**
     * Answers whether any live, non-suspended, scheduled and repeating task has its repeat-until
     * time inside the period.
     */
    public boolean anyScheduledTaskSuspendsInPeriod(Period period) {
        boolean any = false;
        for (TaskDescriptor taskDescriptor : this) {
            if (taskDescriptor.isDeleted()
                    || taskDescriptor.getStatus() == TaskStatus.SUSPENDED
                    || taskDescriptor.getStatus() == TaskStatus.DELETED) {
                continue;
            }

            if (!taskDescriptor.isScheduledAndRepeating()) {
                continue;
            }

            long repeatUntilTime = taskDescriptor.getScheduling().getRepeatUntilTime();
            // A repeat-until time of Long.MAX_VALUE is skipped.
            if (repeatUntilTime == Long.MAX_VALUE) {
                continue;
            }
            // Only checked when assertions are enabled.
            assert (repeatUntilTime != Long.MIN_VALUE);

            if (period.contains(repeatUntilTime)) {
                any = true;
                // Stops at the first match.
                break;
            }
        }

        return any;
    }

    public TaskDescriptor[] getScheduledOrSuspendedForMc(String monitorWorkflowId) {
        ArrayBuilder<TaskDescriptor> tasks = TaskDescriptor.clasz.newArrayBuilder();
        CollectionUtils.forEachWhere(this, taskDescriptor -> taskDescriptor.isScheduledOrSuspendedForMc(monitorWorkflowId), tasks::add);
        TaskDescriptor[] taskDescriptors = tasks.build();
        // Sorted by the descriptors' natural ordering, so the result order does not depend on set
        // iteration.
        Arrays.sort(taskDescriptors);
        return taskDescriptors;
    }

    void close() {
        // Closes storage only; the in-memory set is left as it is.
        storage.close();
    }

    public Clasz<TaskDescriptor> getElementClasz() {
        return TaskDescriptor.clasz;
    }
}
