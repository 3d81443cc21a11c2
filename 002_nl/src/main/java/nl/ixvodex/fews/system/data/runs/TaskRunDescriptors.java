/*
 * Holds an in-memory, hash-bucketed collection of task run descriptors backed by a storage object,
 * and keeps it in step with storage. Storage scans flow through a callback that creates
 * descriptors or updates their status, and transitions seen after the first refresh are batched
 * into pending, running, terminated and completed events. A map of pending and running runs,
 * per-run caches of lazily loaded properties and archive metadata, and a cache of the latest
 * matching run per workflow are maintained alongside. The cached latest runs are invalidated by
 * workflow id whenever runs change. init must supply the data store before refresh, id lookups,
 * adds or lazy loading, since these dereference it. Deletions take two steps:
 * updateExpiryTimesAndDetectDeleted marks runs and removeDeletedFromMemory drops them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FilteredIterator;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

import org.apache.log4j.Logger;

public final class TaskRunDescriptors implements ExtendedIterable<TaskRunDescriptor>, CollectionMemorySizeProvider {
    /**
     * Shared type handle; getMemorySize uses it for this object's shallow size.
     */
    public final static Clasz<TaskRunDescriptors> clasz = Clasz.get(TaskRunDescriptors[]::new);

    private static final Logger log = Logger.getLogger(TaskRunDescriptors.class);

    /**
     * Main store, looked up by the hash of a system activity descriptor. iterator() hides entries
     * marked deleted, but forEach, getMemorySize and statusCount walk this set directly and still
     * see them until removeDeletedFromMemory runs.
     */
    private final ConcurrentEntrySet<TaskRunDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Keyed by system activity descriptor. Entries are put by privateAdd and by refresh for runs
     * that end up pending or running, and removed when a run completes or terminates. The map is
     * cleared at the start of every refresh.
     */
    private final ConcurrentMap<SystemActivityDescriptor, TaskRunDescriptor> pendingAndRunningMap = new ConcurrentHashMap<>();

    private final Listeners<TaskRunDescriptors> changeListeners;
    /**
     * Each of these listener groups is fired with an array of the descriptors that entered the
     * named state; changeListeners is fired with the whole collection.
     */
    private final Listeners<TaskRunDescriptor[]> completedListeners;
    private final Listeners<TaskRunDescriptor[]> terminatedListeners;
    private final Listeners<TaskRunDescriptor[]> runningListeners;
    private final Listeners<TaskRunDescriptor[]> deletedListeners;
    private final Listeners<TaskRunDescriptor[]> pendingListeners;

    private final TaskRunDescriptorsStorage storage;
    private final long defaultExpiryTimeSpanMillis;
    /**
     * All three caches are obtained from the shared Caches in the constructor. The first two are
     * keyed by system activity descriptor and filled lazily by the unmarshaller.
     */
    private final Cache<SystemActivityDescriptor, TaskRunProperties> taskRunPropertiesCache;
    private final Cache<SystemActivityDescriptor, ArchiveMetaData> archiveMetaDataCache;
    /**
     * Each value boxes the workflow id (object0) with the latest run found (object1), so entries
     * can be invalidated by workflow id without knowing the key.
     */
    private final Cache<Key, Box<String, TaskRunDescriptor>> latestRunCache;
    /**
     * The status a descriptor had before its first change during the current scan. It is filled
     * only after the first refresh. putIfAbsent keeps the earliest value, so PENDING then RUNNING
     * then COMPLETED within one scan is recorded as PENDING and compared against the final status.
     */
    private final Map<TaskRunDescriptor, TaskRunStatus> oldStatuses = new HashMap<>();
    /**
     * False until the first refresh finishes. That first refresh fires a single change event
     * instead of per-transition events.
     */
    private boolean refreshed = false;
    private DataStore dataStore = null;

    /**
     * Serializes the mark phase of deletion detection.
     */
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Set when runs are marked deleted and consumed by removeDeletedFromMemory, which acts only
     * when it is set.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    /**
     * Minimum approved time seen during the current refresh. It is reset to Long.MAX_VALUE per
     * refresh and returned as is, so MAX_VALUE means no approved time was encountered.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;

    /**
     * Receives the storage scan. found creates descriptors, update and updateStatus change
     * existing ones, and clearAll empties the set before a full rescan.
     */
    private final TaskRunDescriptorsStorage.ScanCallBack callback = new TaskRunDescriptorsStorage.ScanCallBack() {
        public void ensureCapacity(int maxCount) {
            set.ensureCapacity(maxCount);
        }

        public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
            return TaskRunDescriptors.this.get(systemActivityDescriptor);
        }

        public TaskRunDescriptor found(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String id, long logDeletionTime) {
            // New descriptors start with both times unknown (Long.MIN_VALUE) and get this
            // collection's unmarshaller and status listener, so later lazy loads and status events
            // route back here.
            final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(storage, systemActivityDescriptor, taskDescriptor, id, null, Long.MIN_VALUE, Long.MIN_VALUE, logDeletionTime, unmarshaller, statusChangeListener);
            set.extend(taskRunDescriptor);
            return taskRunDescriptor;
        }

        public void clearAll() {
            set.clear();
        }

        public boolean update(TaskRunDescriptor taskRunDescriptor, int pendingCount, String masterControllerId, long sessionId, long statusUpdateTime, long lockedAt) {
            return taskRunDescriptor.update(pendingCount, masterControllerId, sessionId, statusUpdateTime, lockedAt);
        }

        public boolean updateStatus(TaskRunDescriptor taskRunDescriptor, int masterControllerPartition, TaskRunStatus status, long time0, long approvedTime) {
            // When the incoming status is amalgamated, the descriptor's approved time from before
            // the update is folded into the minimum, even when the update itself turns out to
            // change nothing.
            if (status.isAmalgamated() && taskRunDescriptor.getApprovedTime() != Long.MIN_VALUE) {
                lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, taskRunDescriptor.getApprovedTime());
            }
            final TaskRunStatus originalStatus = taskRunDescriptor.getStatus();
            // A false result means the descriptor did not change; the new approved time and the
            // transition are then not recorded.
            if (!taskRunDescriptor.updateStatus(masterControllerPartition, status, time0, approvedTime)) {
                return false;
            }
            if (approvedTime != Long.MIN_VALUE) {
                lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, approvedTime);
            }
            // Transitions are recorded only after the first refresh and only when the status
            // really differs. Example: RUNNING updated to RUNNING with a new approved time records
            // nothing here.
            if (refreshed && originalStatus != taskRunDescriptor.getStatus()) {
                oldStatuses.putIfAbsent(taskRunDescriptor, originalStatus);
            }
            return true;
        }

        public void setPropertiesSummary(TaskRunDescriptor taskRunDescriptor, int maxModuleRunExpiryMillis, long maxDisplayDuration, UnexpectedColdState unexpectedColdState) {
            taskRunDescriptor.setPropertiesSummary(maxModuleRunExpiryMillis, maxDisplayDuration, unexpectedColdState);
        }
    };

    /**
     * Invoked by a descriptor when its status changes. Completed means not completed before and
     * completed now; terminated means any other status before and TERMINATED now. Either case
     * drops the run from the pending and running map. The workflow's latest-run cache entries are
     * cleared on every call, then the change listeners fire.
     */
    private void statusChangeListener(TaskRunDescriptor taskRunDescriptor, TaskRunStatus previousStatus) {
        final TaskRunStatus currentStatus = taskRunDescriptor.getStatus();
        boolean completed = !previousStatus.isCompleted() && currentStatus.isCompleted();
        boolean terminated = previousStatus != TaskRunStatus.TERMINATED && currentStatus == TaskRunStatus.TERMINATED;
        if (completed || terminated) {
            pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());
        }
        if (completed) {
            completedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
        }
        if (terminated) {
            terminatedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
        }
        removeWorkflowFromLatestRunCache(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        changeListeners.fire(this);
    }

    /**
     * One method reference shared by every descriptor this collection creates.
     */
    private final TaskRunDescriptor.StatusChangeListener statusChangeListener = this::statusChangeListener;

    /**
     * Cache-first loaders. On a miss they read from storage through the data store's runs. A
     * storage failure or a null result returns null without caching, so the next call retries
     * storage.
     */
    private final TaskRunUnmarshaller unmarshaller = new TaskRunUnmarshaller() {
        public TaskRunProperties unmarshalTaskRunProperties(TaskRunDescriptor taskRunDescriptor) {
            final TaskRunProperties taskRunProperties = taskRunPropertiesCache.get(taskRunDescriptor.getSystemActivityDescriptor());
            if (taskRunProperties != null) {
                return taskRunProperties;
            }

            final TaskRunProperties newTaskRunProperties;
            try {
                // Exceptions are swallowed: the caller cannot tell a load failure from absent
                // properties.
                newTaskRunProperties = storage.loadTaskRunProperties(taskRunDescriptor, dataStore.getRuns());
            } catch (Exception e) {
                return null;
            }
            if (newTaskRunProperties == null) {
                return null;
            }
            // Returns whatever the cache hands back for this key rather than the freshly loaded
            // object.
            return taskRunPropertiesCache.cache(taskRunDescriptor.getSystemActivityDescriptor(), newTaskRunProperties, newTaskRunProperties.getMemorySize());
        }

        public ArchiveMetaData unmarshalArchiveMetaData(TaskRunDescriptor taskRunDescriptor) {
            final ArchiveMetaData archiveMetaData = archiveMetaDataCache.get(taskRunDescriptor.getSystemActivityDescriptor());
            if (archiveMetaData != null) {
                return archiveMetaData;
            }

            final ArchiveMetaData newArchiveMetaData;
            try {
                newArchiveMetaData = storage.loadArchiveMetaData(taskRunDescriptor, dataStore.getRuns());
                if (newArchiveMetaData == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            return archiveMetaDataCache.cache(taskRunDescriptor.getSystemActivityDescriptor(), newArchiveMetaData, newArchiveMetaData.getMemorySize());
        }

        public DataStore getDataStore() {
            return dataStore;
        }
    };

    /**
     * storage may be null for a collection that only holds a selection; the methods that need
     * storage then throw IllegalStateException.
     */
    public TaskRunDescriptors(TaskRunDescriptorsStorage storage, long defaultExpiryTimeSpanMillis, Caches caches, ListenersFactory listenersFactory) {
        this.storage = storage;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;

        taskRunPropertiesCache = caches.add();
        archiveMetaDataCache = caches.add();
        latestRunCache = caches.add();

        changeListeners = listenersFactory.get();
        completedListeners = listenersFactory.get();
        terminatedListeners = listenersFactory.get();
        runningListeners = listenersFactory.get();
        deletedListeners = listenersFactory.get();
        pendingListeners = listenersFactory.get();
    }

    /**
     * Package-private. It must run before any method that reads dataStore, because the field
     * starts as null.
     */
    void init(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Rescans storage starting from earliestAmalgamatedTime, or only current runs when
     * currentsOnly is true. Transitions found in the scan are then turned into batched events. The
     * return value is the earliest approved time met during the scan, or Long.MAX_VALUE when none
     * was met.
     */
    long refresh(long earliestAmalgamatedTime, boolean currentsOnly) throws DataStoreException {
        if (storage == null) {
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
        }
        // Only descriptors whose status changed during this scan are put back into the map below.
        pendingAndRunningMap.clear();
        oldStatuses.clear();
        lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
        final Runs runs = dataStore.getRuns();
        try {
            storage.continueScan(
                    runs.getSystemActivityDescriptors(),
                    runs.getTaskDescriptors(),
                    this,
                    callback,
                    earliestAmalgamatedTime,
                    currentsOnly);
        } catch (Exception e) {
            // Any scan failure is rethrown as a DataStoreException.
            throw DataStoreException.convert(e);
        }

        // On the first refresh everything is newly loaded, so the latest-run cache is dropped and
        // a single change event replaces the per-status events. oldStatuses stays empty on that
        // pass because refreshed is still false.
        if (!refreshed) {
            latestRunCache.clear();
            changeListeners.fire(this);
        }
        refreshed = true;

        // Nothing changed status, so no events fire at all, not even a change event.
        if (oldStatuses.isEmpty()) {
            return lastRefreshEarliestApprovedTime;
        }

        final ArrayList<TaskRunDescriptor> terminatedList = new ArrayList<>();
        final ArrayList<TaskRunDescriptor> completedList = new ArrayList<>();
        final ArrayList<TaskRunDescriptor> runningList = new ArrayList<>();
        final ArrayList<TaskRunDescriptor> pendingList = new ArrayList<>();
        for (Map.Entry<TaskRunDescriptor, TaskRunStatus> entry : oldStatuses.entrySet()) {
            final TaskRunDescriptor taskRunDescriptor = entry.getKey();
            final TaskRunStatus original = entry.getValue();
            final TaskRunStatus newStatus = taskRunDescriptor.getStatus();
            // Runs that end up pending or running are put back into the map cleared at the start
            // of this refresh.
            if (newStatus == TaskRunStatus.PENDING || newStatus == TaskRunStatus.RUNNING) {
                CollectionUtils.extend(pendingAndRunningMap, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
            }

            // Only the original and final statuses are compared. If the final status passes more
            // than one test below, the later tests remove the run from the pending and running
            // lists, so it is reported only in the lists of the last tests it passes.
            if (original != TaskRunStatus.PENDING && newStatus == TaskRunStatus.PENDING) {
                pendingList.add(taskRunDescriptor);
            }
            // Example: original RUNNING and final TERMINATED. The run is removed from the map,
            // added to terminatedList, and also added to completedList if TERMINATED counts as
            // completed.
            if (original != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED) {
                pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());
                pendingList.remove(taskRunDescriptor);
                runningList.remove(taskRunDescriptor);
                terminatedList.add(taskRunDescriptor);
            }
            if (original != TaskRunStatus.RUNNING && newStatus == TaskRunStatus.RUNNING) {
                pendingList.remove(taskRunDescriptor);
                runningList.add(taskRunDescriptor);
            }
            if (!original.isCompleted() && newStatus.isCompleted()) {
                pendingList.remove(taskRunDescriptor);
                runningList.remove(taskRunDescriptor);
                completedList.add(taskRunDescriptor);
            }
        }
        // Events fire in a fixed order: pending, running, terminated, completed, then one change
        // event for the whole refresh.
        if (!pendingList.isEmpty()) {
            final TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(pendingList);
            pendingListeners.fire(descriptors);
        }
        if (!runningList.isEmpty()) {
            final TaskRunDescriptor[] descriptors = TaskRunDescriptor.clasz.newArrayFrom(runningList);
            // Running runs clear their workflow's cache entries one by one before their event
            // fires. Completed runs are cleared in one batch after the completed event. Terminated
            // runs are not cleared here.
            for (TaskRunDescriptor taskRunDescriptor : descriptors) {
                removeWorkflowFromLatestRunCache(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
            runningListeners.fire(descriptors);
        }
        if (!terminatedList.isEmpty()) {
            terminatedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(terminatedList));
        }
        if (!completedList.isEmpty()) {
            completedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(completedList));
        }

        removeWorkflowsFromLatestRunCache(completedList);

        changeListeners.fire(this);
        return lastRefreshEarliestApprovedTime;
    }

    @Override
    public Iterator<TaskRunDescriptor> iterator() {
        // Runs marked deleted but not yet removed from memory are skipped.
        return new FilteredIterator<>(set.iterator(), taskRunDescriptor -> !taskRunDescriptor.isDeleted());
    }

    /**
     * NONE and null are rejected. The bucket is chosen by the descriptor's hash, and a stored run
     * matches when its own system activity descriptor is the given one. The callers compare the
     * result with null when nothing matches.
     */
    public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require
                .notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor);
        return set.get(systemActivityDescriptor.hashCode(), taskRunDescriptor -> taskRunDescriptor.getSystemActivityDescriptor(), systemActivityDescriptor);
    }

    /**
     * Each input is mapped through get.
     */
    public TaskRunDescriptor[] getAll(SystemActivityDescriptor[] systemActivityDescriptors) {
        return TaskRunDescriptor.clasz.newArrayFromMapped(systemActivityDescriptors,
                systemActivityDescriptor -> get(systemActivityDescriptor));
    }

    /**
     * Matches task descriptors by identity and returns the first match in the set's iteration
     * order.
     */
    public TaskRunDescriptor getFirst(TaskDescriptor taskDescriptor) {
        Arguments.require
                .notNullAndNotSame(TaskDescriptor.NONE, taskDescriptor);
        return getFirst((Predicate<TaskRunDescriptor>) taskRunDescriptor -> taskRunDescriptor.getTaskDescriptor() == taskDescriptor);
    }

    public TaskRunDescriptor[] getByWorkflowIds(Set<String> workflowIds) {
        return toArrayWhere(taskRunDescriptor -> workflowIds.contains(taskRunDescriptor.getTaskDescriptor().getWorkflowId()));
    }

    /**
     * Matches the workflow id exactly and requires the period to contain the run's time0.
     */
    public TaskRunDescriptor[] getByWorkflowIdAndPeriod(WorkflowDescriptor workflowDescriptor, Period period) {
        return toArrayWhere(taskRunDescriptor -> {
            if (!taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowDescriptor.getId())) {
                return false;
            }
            return period.contains(taskRunDescriptor.getTime0());
        });
    }

    /**
     * A null masterControllerId matches every pending or running run; otherwise the ids are
     * compared ignoring case.
     */
    public TaskRunDescriptor[] getRunningAndPending(String masterControllerId) {
        return toArrayWhere(taskRunDescriptor -> taskRunDescriptor.isRunningOrPending() && (masterControllerId == null || masterControllerId.equalsIgnoreCase(taskRunDescriptor.getMasterControllerId())));
    }

    /**
     * Resolves the id through the data store's registry. An unknown id gives null rather than an
     * exception.
     */
    public TaskRunDescriptor get(String systemActivityId) {
        if (storage == null) {
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
        }
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(systemActivityId);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    /**
     * Same resolution as the string lookup, keyed by a TaskRunId.
     */
    public TaskRunDescriptor get(TaskRunId taskRunId) {
        if (storage == null) {
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
        }
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(taskRunId);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    /**
     * Same resolution, keyed by profile, variation and index.
     */
    public TaskRunDescriptor get(String profile, int variation, int index) {
        if (storage == null) {
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");
        }
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(profile, variation, index);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    /**
     * Reuses a run already known under archiveImportId and switches it to archive import mode.
     * Otherwise it registers a new system activity descriptor and a task descriptor with no parent
     * activity, and adds the run with "archived" as its alternative master controller id. For
     * ARCHIVE_INTEGRATION the activity is flagged temporary in both paths.
     */
    public TaskRunDescriptor addArchivedIfAbsent(String archiveImportId, SystemActivityType type, TaskProperties taskProperties, long storageTime) throws DataStoreException {
        final TaskRunDescriptor existing = get(archiveImportId);
        if (existing != null) {
            if (type == SystemActivityType.ARCHIVE_INTEGRATION) {
                existing.getSystemActivityDescriptor().setTemporary(true);
            }

            existing.setToArchiveImportMode();
            return existing;
        }
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().privateAddArchivedIfAbsent(archiveImportId, type);
        if (type == SystemActivityType.ARCHIVE_INTEGRATION) {
            systemActivityDescriptor.setTemporary(true);
        }
        final TaskDescriptor taskDescriptor = dataStore.getRuns().getTaskDescriptors().add(SystemActivityDescriptor.NONE, type, taskProperties);
        final TaskRunDescriptor taskRunDescriptor = privateAdd(systemActivityDescriptor, taskDescriptor, "archived", storageTime);
        taskRunDescriptor.setToArchiveImportMode();
        return taskRunDescriptor;
    }

    public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType type, TaskDescriptor taskDescriptor) throws DataStoreException {
        return add(systemActivityDescriptor, type, taskDescriptor, VirtualTime.currentTimeMillis());
    }

    /**
     * The run gets a new system activity descriptor registered from the given one. The prefix is
     * "none" when the given mcId is "none", and otherwise the mcId followed by '_'; for example
     * mcId MC01 gives "MC01_".
     */
    public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType type, TaskDescriptor taskDescriptor, long time) throws DataStoreException {
        final SystemActivityDescriptor runDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addRun(systemActivityDescriptor, type);
        String prefix = systemActivityDescriptor.getMcId().equals("none")
                ? "none"
                : systemActivityDescriptor.getMcId() + '_';
        return privateAdd(
                runDescriptor,
                taskDescriptor,
                prefix,
                time);
    }

    /**
     * The only path that adds a run with TaskDescriptor.NONE, which privateAdd accepts for the SSD
     * type alone. Such a run's expiry is YEAR3000, and it is set to RUNNING after being stored.
     */
    public TaskRunDescriptor addSSD() throws DataStoreException {
        final SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
        TaskRunDescriptor taskRunDescriptor = privateAdd(
                systemActivityDescriptor,
                TaskDescriptor.NONE,
                "none",
                VirtualTime.currentTimeMillis());
        taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);
        return taskRunDescriptor;
    }

    /**
     * NONE activity or task descriptors are accepted only for SSD runs. The run is written to
     * storage before it enters the set, so a storage failure leaves memory untouched. A new run is
     * then indexed as pending or running and invalidates its workflow's latest-run cache.
     */
    private TaskRunDescriptor privateAdd(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String alternativeMasterControllerId, long storageTime) throws DataStoreException {
        Arguments.require
                .notNull(systemActivityDescriptor)
                .not(systemActivityDescriptor == SystemActivityDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD)
                .not(taskDescriptor == TaskDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD);
        final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(
                storage,
                systemActivityDescriptor,
                taskDescriptor,
                alternativeMasterControllerId,
                dataStore.getConfig(),
                unmarshaller,
                storageTime,
                getExpiryTime(taskDescriptor),
                statusChangeListener
        );
        // A duplicate system activity descriptor is rejected unless
        // FssPartitionedRun.isPartitioned() is true.
        if (get(taskRunDescriptor.getSystemActivityDescriptor()) != null && !FssPartitionedRun.isPartitioned()) {
            throw new IllegalStateException("Task run descriptor already added");
        }

        try {
            storage.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.add(taskRunDescriptor);
        pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
        removeWorkflowFromLatestRunCache(taskDescriptor.getWorkflowId());

        changeListeners.fire(this);
        return taskRunDescriptor;
    }

    /**
     * A NONE task descriptor never expires, getting YEAR3000. Task properties equal to NONE mean
     * the task was deleted, which throws. A run expiry of Long.MIN_VALUE means use the default.
     * Example: a default of 86,400,000 ms gives the wall-clock now plus one day. This uses
     * System.currentTimeMillis, not VirtualTime.
     */
    private long getExpiryTime(TaskDescriptor taskDescriptor) {
        if (taskDescriptor == TaskDescriptor.NONE) {
            return DateUtils.YEAR3000;
        }
        final TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties == TaskProperties.NONE) {
            throw new IllegalArgumentException(taskDescriptor + " is deleted");
        }
        final long runExpiryMillis;
        if (taskProperties.getRunExpiryMillis() == Long.MIN_VALUE) {
            runExpiryMillis = defaultExpiryTimeSpanMillis;
        } else {
            runExpiryMillis = taskProperties.getRunExpiryMillis();
        }
        return System.currentTimeMillis() + runExpiryMillis;
    }

    /**
     * Membership is decided by the system activity descriptor, so another descriptor object for
     * the same activity also counts as contained.
     */
    public boolean contains(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) {
            return false;
        }
        return get(taskRunDescriptor.getSystemActivityDescriptor()) != null;
    }

    /**
     * Each listener is registered under an owner object.
     */
    public void addChangeListener(Object owner, Listener<TaskRunDescriptors> listener) {
        changeListeners.add(owner, listener);
    }

    public void addCompletedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        completedListeners.add(owner, listener);
    }

    public void addTerminatedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        terminatedListeners.add(owner, listener);
    }

    public void addRunningListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        runningListeners.add(owner, listener);
    }

    public void addDeletedListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        deletedListeners.add(owner, listener);
    }

    public void addPendingListener(Object owner, Listener<TaskRunDescriptor[]> listener) {
        pendingListeners.add(owner, listener);
    }

    /**
     * Finds the completed, non-failed run with the greatest dispatch time. The dispatch-time check
     * comes before the status check. Ties go to the run met later, because only strictly earlier
     * dispatch times are skipped.
     */
    public TaskRunDescriptor getLatestNotFullyFailed() {
        long latesNotFullyFailedDispatch = Long.MIN_VALUE;
        TaskRunDescriptor latestNotFullyFailedRun = null;
        for (TaskRunDescriptor taskRunDescriptor : this) {
            if (taskRunDescriptor.getDispatchTime() < latesNotFullyFailedDispatch) {
                continue;
            }
            if (taskRunDescriptor.getStatus().isCompleted() && !taskRunDescriptor.getStatus().isFailed()) {
                latestNotFullyFailedRun = taskRunDescriptor;
                latesNotFullyFailedDispatch = taskRunDescriptor.getDispatchTime();
            }
        }
        return latestNotFullyFailedRun;
    }

    /**
     * Same scan as getLatestNotFullyFailed but restricted to RUNNING runs; ties again go to the
     * run met later.
     */
    public TaskRunDescriptor getLatestNotFullyFailedRunning() {
        long latesNotFullyFailedDispatch = Long.MIN_VALUE;
        TaskRunDescriptor latestNotFullyFailedRun = null;
        for (TaskRunDescriptor taskRunDescriptor : this) {
            if (taskRunDescriptor.getDispatchTime() < latesNotFullyFailedDispatch) {
                continue;
            }

            if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING) {
                if (!taskRunDescriptor.getStatus().isFailed()) {
                    latestNotFullyFailedRun = taskRunDescriptor;
                    latesNotFullyFailedDispatch = taskRunDescriptor.getDispatchTime();
                }
            }
        }
        return latestNotFullyFailedRun;
    }

    /**
     * Only runs that moduleRunDescriptors reports as forecast-current are considered; among them
     * the latest dispatch time wins, with ties going to the run met later.
     */
    public TaskRunDescriptor getLatestCurrent(ModuleRunDescriptors moduleRunDescriptors) {
        long latestCurrentDispatchTime = Long.MIN_VALUE;
        TaskRunDescriptor latestCurrentTaskRun = null;
        for (TaskRunDescriptor taskRunDescriptor : this) {
            if (!moduleRunDescriptors.isForecastCurrent(taskRunDescriptor)) {
                continue;
            }
            if (taskRunDescriptor.getDispatchTime() < latestCurrentDispatchTime) {
                continue;
            }
            latestCurrentDispatchTime = taskRunDescriptor.getDispatchTime();
            latestCurrentTaskRun = taskRunDescriptor;
        }
        return latestCurrentTaskRun;
    }

    /**
     * The key is built from the identity keys of the workflow, parameter set and module instances;
     * regionModuleInstanceDescriptors is not part of it. A cached box may hold a null run, which
     * caches the fact that no run matched. On a miss, computeIfAbsent computes the box and sizes
     * the key and box for the cache.
     */
    public TaskRunDescriptor getLatestTaskRun(WorkflowDescriptor workflowDescriptor, Properties currentParameterSet, ModuleInstanceDescriptors moduleInstanceDescriptors,
                                              RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        final Key key = new IdentityTripleKey(workflowDescriptor.getIdentityKey(), currentParameterSet.getIdentityKey(), moduleInstanceDescriptors.getIdentityKey());

        final Box<String, TaskRunDescriptor> box = latestRunCache.get(key);
        if (box != null) {
            return box.getObject1();
        }

        final Box<String, TaskRunDescriptor> newBox = latestRunCache
                .computeIfAbsent(
                        key,
                        (Function<Key, Box<String, TaskRunDescriptor>>) key1 -> computeLatestTaskRun(workflowDescriptor, currentParameterSet, moduleInstanceDescriptors,
                                regionModuleInstanceDescriptors), key1 -> MemorySizeUtils.sizeOf((MemorySizeProvider) key1),
                        box1 -> Box.clasz.getShallowMemorySize()
                );
        return newBox.getObject1();
    }

    /**
     * Walks every live run. TaskRunDescriptorFinder decides whether each candidate beats the best
     * run so far. The result is boxed with the workflow id, which the invalidation methods compare
     * against.
     */
    private Box<String, TaskRunDescriptor> computeLatestTaskRun(WorkflowDescriptor workflowDescriptor, Properties currentParameterSet, ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                                RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        TaskRunDescriptor latestTaskRunDescriptor = null;
        for (TaskRunDescriptor candidate : this) {
            if (!TaskRunDescriptorFinder.verifyTaskRunDescriptor(candidate, latestTaskRunDescriptor, workflowDescriptor, currentParameterSet, moduleInstanceDescriptors,
                    regionModuleInstanceDescriptors)) {
                continue;
            }
            latestTaskRunDescriptor = candidate;
        }
        assert TextUtils.isIntern(workflowDescriptor.getId());
        return new Box<>(workflowDescriptor.getId(), latestTaskRunDescriptor);
    }

    /**
     * Does nothing when the cache is empty; otherwise gathers the distinct workflow ids of the
     * given runs.
     */
    private void removeWorkflowsFromLatestRunCache(final List<TaskRunDescriptor> taskRunDescriptors) {
        if (latestRunCache.isEmpty()) {
            return;
        }
        HashSet<String> workflowIds = new HashSet<>();
        taskRunDescriptors.forEach(taskRunDescriptor -> workflowIds.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId()));
        removeWorkflowsFromLatestRunCache(workflowIds);
    }

    /**
     * Walks the cached boxes and removes each one whose workflow id is in the set.
     */
    private void removeWorkflowsFromLatestRunCache(final Set<String> workflowIds) {
        final Iterator<Box<String, TaskRunDescriptor>> itr = latestRunCache.iterator();
        while (itr.hasNext()) {
            final Box<String, TaskRunDescriptor> descriptorBox = itr.next();
            if (workflowIds.contains(descriptorBox.getObject0())) {
                itr.remove();
            }
        }
    }

    /**
     * Single-workflow variant of the set-based removal above.
     */
    private void removeWorkflowFromLatestRunCache(String workflowId) {
        final Iterator<Box<String, TaskRunDescriptor>> itr = latestRunCache.iterator();
        while (itr.hasNext()) {
            final Box<String, TaskRunDescriptor> descriptorBox = itr.next();
            if (TextUtils.equals(descriptorBox.getObject0(), workflowId)) {
                itr.remove();
            }
        }
    }

    /**
     * Matches ids that begin with the session's id plus '_'. Example: session "abc" matches
     * "abc_1" but not "abcd_1".
     */
    public TaskRunDescriptor[] getCreatedLocalByOcSession(SystemActivityDescriptor ocTaskRun) {
        return toArrayWhere(taskRunDescriptor -> taskRunDescriptor.getId().startsWith(ocTaskRun.getId() + '_'));
    }

    /**
     * Every run passed in must be temporary. Runs no longer in the set are skipped, so repeated
     * calls are harmless. Each removed run is deleted from storage and its cache entries are
     * dropped. Events fire only if something was removed: the change event first, then the deleted
     * event with the removed runs.
     */
    public void deleteTemporaryRuns(final TaskRunDescriptorSelection temporaryRuns) {
        Arguments.require
                .notNull(temporaryRuns)
                .isTrueForEach(TaskRunDescriptor::isTemporary, temporaryRuns);

        boolean changed = false;
        final ArrayList<TaskRunDescriptor> deleted = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : temporaryRuns) {
            if (!set.remove(taskRunDescriptor)) {
                continue;
            }
            changed = true;
            deleted.add(taskRunDescriptor);
            storage.deleteTemporaryRun(taskRunDescriptor);
            archiveMetaDataCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
            taskRunPropertiesCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
        }
        if (!changed) {
            return;
        }

        removeWorkflowsFromLatestRunCache(deleted);

        changeListeners.fire(this);
        deletedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(deleted));
    }

    /**
     * Storage failures are rethrown as DataStoreException.
     */
    public void compactIndexFiles() throws DataStoreException {
        try {
            storage.compactIndexFiles(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * First marks every run unavailable, including runs already marked deleted. Storage then marks
     * the runs it still holds available. Live non-temporary runs left unavailable are marked
     * deleted and flagged for removeDeletedFromMemory. The whole pass holds an interruptible lock,
     * and the result is storage's own changed flag.
     */
    public boolean updateExpiryTimesAndDetectDeleted(boolean fullScan, boolean ifHead, boolean cachedFullScan) throws DataStoreException {
        try (AutoLock lock = detectDeletedLock.lockInterruptibly()) {
            set.forEach(TaskRunDescriptor::markUnavailable);
            final boolean changed = storage.forEach(this, TaskRunDescriptor::markAvailableTill, fullScan, ifHead, cachedFullScan);
            for (final TaskRunDescriptor taskRunDescriptor : this) {
                if (taskRunDescriptor.isTemporary()) {
                    continue;
                }
                if (taskRunDescriptor.isAvailable()) {
                    continue;
                }
                taskRunDescriptor.markDeleted();
                deletionsPending.set(true);
            }
            return changed;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }


    /**
     * The flag is cleared before scanning, so runs marked while this runs are left for the next
     * call. The set's raw iterator is used because the filtered iterator hides exactly the deleted
     * runs. The result is false when the flag was clear or nothing was removed.
     */
    boolean removeDeletedFromMemory() {
        if (!deletionsPending.getAndSet(false)) {
            return false;
        }
        Set<String> workflowIds = null;
        final Iterator<TaskRunDescriptor> itr = set.iterator();
        while (itr.hasNext()) {
            final TaskRunDescriptor taskRunDescriptor = itr.next();
            if (!taskRunDescriptor.isDeleted()) {
                continue;
            }
            itr.remove();
            if (workflowIds == null) {
                workflowIds = new HashSet<>();
            }
            workflowIds.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        }
        if (workflowIds == null) {
            return false;
        }

        removeWorkflowsFromLatestRunCache(workflowIds);
        changeListeners.fire(this);
        return true;
    }

    /**
     * The properties and archive metadata are read before the temporary copy is deleted, while the
     * activity is flagged temporary, so they can be passed to complete afterwards. The finally
     * block clears the flag again even if the delete fails.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        final TaskRunProperties originalTaskRunProperties;
        final ArchiveMetaData originalArchiveMetaData;
        try {
            originalTaskRunProperties = taskRunDescriptor.getTaskRunProperties();
            originalArchiveMetaData = taskRunDescriptor.getArchiveMetaData();
            storage.deleteTemporaryRun(taskRunDescriptor);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
        try {
            // The run is stored again, now as a non-temporary run.
            storage.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        // Only forecast runs are completed with the captured properties and metadata.
        if (!taskRunDescriptor.isForecast()) {
            return;
        }
        // These checks run after the run has already been re-added to storage.
        if (originalTaskRunProperties == TaskRunProperties.NONE) {
            throw new DataStoreException("taskRunProperties == TaskRunProperties.NONE");
        }
        if (originalArchiveMetaData == ArchiveMetaData.NONE) {
            throw new DataStoreException("archiveMetaData == ArchiveMetaData.NONE");
        }
        try {
            storage.complete(taskRunDescriptor, originalTaskRunProperties, originalArchiveMetaData);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Wraps every live temporary IFD run as a selection.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns() {
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(
                taskRunDescriptor -> taskRunDescriptor.isTemporaryIfdRun()
        ));
    }

    /**
     * As above, limited to runs whose workflow id is in workflowIds.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns(final Set<String> workflowIds) {
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(
                taskRunDescriptor -> taskRunDescriptor.isTemporaryIfdRun() && workflowIds.contains(taskRunDescriptor.getTaskDescriptor().getWorkflowId())
        ));
    }

    @Override
    public long getMemorySize() {
        // Adds the set's own overhead and every descriptor's size, including runs marked deleted
        // but not yet removed.
        long memorySize = clasz.getShallowMemorySize();
        memorySize += set.getShallowMemUsage();
        for (final TaskRunDescriptor runDescriptor : set) {
            memorySize += runDescriptor.getMemorySize();
        }
        return memorySize;
    }

    /**
     * Picks one run per forecast workflow: a non-MC, approved run with time0 no later than maxTime
     * whose water coach delay has passed on the virtual clock, and which has module run children.
     * Example: time0 10:00 with a 1-hour delay is skipped until 11:00. Runs are sorted new to old
     * and then walked from the end. The map values are reversed before being wrapped.
     */
    public TaskRunDescriptorSelection getWaterCoachCurrentRuns(final long maxTime, WorkflowDescriptors workflowDescriptors) {
        final TaskRunDescriptor[] taskRunDescriptors = toArray();
        final TaskRunDescriptor[] swap = TaskRunDescriptor.clasz.newArray(taskRunDescriptors.length);
        SortUtils.sort(taskRunDescriptors, swap, TaskRunDescriptor::newToOldComparator);
        final Map<WorkflowDescriptor, TaskRunDescriptor> currentMap = new HashMap<>();
        for (int i = taskRunDescriptors.length - 1; i >= 0; i--) {
            final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
            final TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
            if (taskDescriptor.isMCTask()) {
                continue;
            }
            if (!taskRunDescriptor.getStatus().isApproved()) {
                continue;
            }
            final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskDescriptor.getWorkflowId());
            if (workflowDescriptor == null) {
                continue;
            }
            if (!workflowDescriptor.isForecast()) {
                continue;
            }
            if (taskRunDescriptor.getTime0() > maxTime) {
                continue;
            }
            // time0 plus the workflow's delay is compared with VirtualTime, not wall-clock time.
            if (taskRunDescriptor.getTime0() + workflowDescriptor.getWaterCoachDelaySpanMillis() > VirtualTime.currentTimeMillis()) {
                continue;
            }
            final TaskRunDescriptor currentTaskRunDescriptor = currentMap.get(workflowDescriptor);
            // A run replaces the current choice unless the current one has a strictly later time0,
            // so on equal time0 the run met later in the walk wins.
            if (currentTaskRunDescriptor != null && currentTaskRunDescriptor.getTime0() > taskRunDescriptor.getTime0()) {
                continue;
            }

            // Module run children are looked up only for runs that passed every cheaper filter.
            final ModuleRunDescriptor[] moduleRunChildren = dataStore.getRuns().getModuleRunDescriptors().getTaskRunChildren(taskRunDescriptor);
            if (moduleRunChildren.length != 0) {
                currentMap.put(workflowDescriptor, taskRunDescriptor);
            }
        }
        final TaskRunDescriptor[] array = TaskRunDescriptor.clasz.newArrayFrom(currentMap.values());
        ObjectArrayUtils.reverse(array);
        return TaskRunDescriptorSelection.asSelection(array);
    }

    @Override
    public void forEach(Consumer<? super TaskRunDescriptor> action) {
        set.forEach(action);
    }

    /**
     * Storage close failures are logged, not thrown.
     */
    void close() {
        try {
            storage.close(this);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    public Clasz<TaskRunDescriptor> getElementClasz() {
        return TaskRunDescriptor.clasz;
    }

    /**
     * Every module run's parent task run is approved, so a task run with several module runs is
     * approved once per module run. The in-memory approvals happen before the storage update and
     * stay in place if that update fails.
     */
    public void approve(ModuleRunDescriptor[] moduleRunDescriptors, long timeApproved) throws DataStoreException {
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            moduleRunDescriptor.getTaskRunDescriptor().approve(timeApproved);
        }
        try {
            storage.updateObsoleteCurrentsTable(moduleRunDescriptors);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws DataStoreException {
        try {
            storage.deleteFromObsoleteCurrentsTable(moduleRunDescriptors);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Counts runs in the raw set, including those marked deleted, whose status is identical to
     * autoRun. The master controller id must match exactly, with case counting, unlike
     * getRunningAndPending.
     */
    public int statusCount(String moduleMcRole, TaskRunStatus autoRun) {
        int count = 0;
        for (final TaskRunDescriptor taskRunDescriptor : set) {
            if (taskRunDescriptor.getStatus() != autoRun) {
                continue;
            }
            if (!TextUtils.equals(taskRunDescriptor.getMasterControllerId(), moduleMcRole)) {
                continue;
            }
            count++;
        }
        return count;
    }
}
