/*
 * Keeps the in-memory set of task run descriptors, each keyed by its SystemActivityDescriptor, and
 * keeps it in step with storage and with runs added at runtime. refresh hands the scan callback to
 * storage.continueScan; the callback creates or updates descriptors and records each run's status
 * from before its first change. refresh then fires the pending, running, terminated, completed and
 * change listeners in batches. init must supply the DataStore before id lookups, adds or lazy
 * loading of properties, since all of them dereference it. Per-workflow version counters
 * invalidate cached latest-run results. Deletion takes two steps: detectDeleted marks runs, and
 * removeDeletedFromMemory drops them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FilteredIterator;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Container for the TaskRunDescriptor's that are read from the storage and can be added dynamically.
 */
public final class TaskRunDescriptors implements ExtendedIterable<TaskRunDescriptor>, CollectionMemorySizeProvider {
    private static final Clasz<TaskRunDescriptors> clasz = Clasz.get(TaskRunDescriptors.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds every descriptor, including those marked deleted but not yet removed; iterator() hides
     * deleted entries, but forEach, getMemorySize and statusCount walk this raw set and so still
     * see them.
     */
    private final ConcurrentEntrySet<TaskRunDescriptor> set = new ConcurrentEntrySet<>(TaskRunDescriptor.clasz);
    /**
     * Cleared at the start of each refresh and refilled by detectChanges for runs whose status
     * changed to pending or running. privateAdd puts every new run here, whatever its status.
     * Entries are removed when a run completes or terminates.
     */
    private final ConcurrentMap<SystemActivityDescriptor, TaskRunDescriptor> pendingAndRunningMap = new ConcurrentHashMap<>();
    private final Listeners<TaskRunDescriptors> changeListeners;
    private final Listeners<TaskRunDescriptor> localRunProgressListeners;
    /**
     * The status-event listeners take arrays so that one refresh can report a whole batch;
     * statusChangeListener reports a single transition as a one-element array.
     */
    private final Listeners<TaskRunDescriptor[]> completedListeners;
    private final Listeners<TaskRunDescriptor[]> terminatedListeners;
    private final Listeners<TaskRunDescriptor[]> runningListeners;
    private final Listeners<TaskRunDescriptor[]> deletedListeners;
    private final Listeners<TaskRunDescriptor[]> pendingListeners;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskDescriptors taskDescriptors;
    private final TaskRunDescriptorsStorage storage;
    private final long defaultExpiryTimeSpanMillis;
    /**
     * Filled lazily by the unmarshaller and keyed by SystemActivityDescriptor; entries are dropped
     * in deleteTemporaryRuns and by clearMemoryCaches.
     */
    private final Cache<SystemActivityDescriptor, TaskRunProperties> taskRunPropertiesCache;
    private final Cache<SystemActivityDescriptor, ArchiveMetaData> archiveMetaDataCache;
    /**
     * One counter per workflow id, incremented whenever a run of that workflow is added, removed
     * or changes status. getLatestTaskRun stores the counter value next to its result, so any
     * increment makes that cached result stale.
     */
    private final Map<String, AtomicLong> latestRunCacheVersions = new ConcurrentHashMap<>();
    /**
     * Cached results of getLatestTaskRun, boxed with the workflow version they were computed
     * under.
     */
    private final Cache<Key, Box<Long, TaskRunDescriptor>> latestRunCache;

    /**
     * Filled by callback.updateStatus during a refresh, and only after the first refresh has
     * finished; it maps each changed run to its status before the scan and is read and cleared by
     * refresh.
     */
    private final Map<TaskRunDescriptor, TaskRunStatus> oldStatuses = new HashMap<>();
    /**
     * False until the first refresh returns; while it is false, status changes seen by the scan
     * are not collected into oldStatuses.
     */
    private boolean refreshed = false;
    /**
     * Set by init; the lookups, adds and unmarshaller below dereference it, so they need init
     * first.
     */
    private DataStore dataStore = null;
    /**
     * Serialises detectDeleted so that two runs of the unavailable/available marking pass cannot
     * interleave on the same descriptors.
     */
    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Read and cleared in one step by removeDeletedFromMemory through getAndSet.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(); // true means deleted runs need to be removed from memory
    /**
     * Smallest approved time or start time seen during the current refresh; Long.MAX_VALUE means
     * none was seen, and refresh returns that value as is.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
    /**
     * Set by any found, update or updateStatus callback during a refresh, which triggers the
     * getTime0 pass over pending row-index runs.
     */
    private boolean anyUpdated = false;

    /**
     * Called by a descriptor whenever its status changes, because this listener is handed to every
     * descriptor this class creates. Moving into a completed status, or into TERMINATED, drops the
     * run from pendingAndRunningMap. A completion is recorded on the task descriptor and reported
     * to completedListeners. A change into TERMINATED goes to terminatedListeners. Every call,
     * even one that matches neither case, bumps the workflow version and fires changeListeners.
     */
    private void statusChangeListener(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus) {
        TaskRunStatus status = taskRunDescriptor.getStatus();

        boolean changedToCompleted = !oldStatus.isCompleted() && status.isCompleted();
        boolean changedFromTerminated = oldStatus != TaskRunStatus.TERMINATED && status == TaskRunStatus.TERMINATED;

        if (changedToCompleted || changedFromTerminated) {
            pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());
        }

        if (changedToCompleted) {
            // The last completed run is recorded before the listeners fire, so a completed
            // listener that reads the task descriptor already sees this run.
            taskRunDescriptor.getTaskDescriptor().setLastCompletedTaskRunDescriptor(taskRunDescriptor);
            completedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
        }
        if (changedFromTerminated) {
            terminatedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
        }
        incrementLatestRunCacheVersions(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        changeListeners.fire(this);
    }

    /**
     * Kept in one field so the same listener instance is passed to every descriptor built in
     * privateAdd and in the scan callback.
     */
    private final TaskRunDescriptor.StatusChangeListener statusChangeListener = this::statusChangeListener;

    /**
     * Loads per-run properties and archive metadata on demand for descriptors, serving repeat
     * requests from the memory caches so that storage is read only on a miss.
     */
    private final TaskRunUnmarshaller unmarshaller = new TaskRunUnmarshaller() {
        @Override
        @Nullable
        public TaskRunProperties unmarshalTaskRunProperties(TaskRunDescriptor taskRunDescriptor) {
            TaskRunProperties taskRunProperties = taskRunPropertiesCache.get(taskRunDescriptor.getSystemActivityDescriptor());
            if (taskRunProperties != null) {
                return taskRunProperties;
            } else {
                try {
                    // Storage is queried with the data store's runs, so this needs init to have
                    // been called.
                    taskRunProperties = storage.loadTaskRunProperties(taskRunDescriptor, dataStore.getRuns());
                } catch (Exception e) {
                    // A cancelled connection attempt is rethrown as CancellationException so that
                    // callers can abort. Any other failure yields null, and because nothing is
                    // cached in that case the next call tries storage again.
                    if (e.getMessage() != null && e.getMessage().contains("Establishing database connection canceled by user")) {
                        throw new CancellationException();
                    }
                    return null;
                }
                if (taskRunProperties == null) {
                    return null;
                } else {
                    // A loaded value is cached with its own memory size so the shared Caches can
                    // account for it; the value returned by that cache call is what the caller
                    // gets.
                    return taskRunPropertiesCache.cache(taskRunDescriptor.getSystemActivityDescriptor(), taskRunProperties, taskRunProperties.getMemorySize());
                }
            }
        }

        @Override
        @Nullable
        public ArchiveMetaData unmarshalArchiveMetaData(TaskRunDescriptor taskRunDescriptor) {
            ArchiveMetaData archiveMetaData = archiveMetaDataCache.get(taskRunDescriptor.getSystemActivityDescriptor());
            if (archiveMetaData != null) {
                return archiveMetaData;
            } else {
                try {
                    archiveMetaData = storage.loadArchiveMetaData(taskRunDescriptor, dataStore.getRuns());
                    if (archiveMetaData == null) {
                        return null;
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null && e.getMessage().contains("Establishing database connection canceled by user")) {
                        throw new CancellationException();
                    }
                    return null;
                }
                // Same caching rule as for task run properties: a null load returns null and
                // caches nothing.
                return archiveMetaDataCache.cache(taskRunDescriptor.getSystemActivityDescriptor(), archiveMetaData, archiveMetaData.getMemorySize());
            }
        }

        @Override
        public DataStore getDataStore() {
            return dataStore;
        }
    };

    /**
     * Registers three caches with the shared Caches and takes seven listener lists from the
     * factory. The DataStore arrives later, through init.
     */
    TaskRunDescriptors(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptorsStorage storage, long defaultExpiryTimeSpanMillis, Caches caches, ListenersFactory listenerFactory) {
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.taskDescriptors = taskDescriptors;
        this.storage = storage;
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
        this.taskRunPropertiesCache = caches.add();
        this.archiveMetaDataCache = caches.add();
        this.latestRunCache = caches.add();
        this.changeListeners = listenerFactory.get();
        this.localRunProgressListeners = listenerFactory.get();
        this.completedListeners = listenerFactory.get();
        this.terminatedListeners = listenerFactory.get();
        this.runningListeners = listenerFactory.get();
        this.deletedListeners = listenerFactory.get();
        this.pendingListeners = listenerFactory.get();
    }

    public SystemActivityDescriptors getSystemActivityDescriptors() {
        return systemActivityDescriptors;
    }

    public TaskDescriptors getTaskDescriptors() {
        return taskDescriptors;
    }

    /**
     * Must run before any method that resolves ids through dataStore, adds runs or loads
     * properties.
     */
    void init(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Incremental reload from storage starting at refreshFrom. It resets the per-refresh state,
     * lets storage drive the scan callback, and then turns the collected status changes into
     * batched listener events. It returns the earliest approved or start time seen in the scan, or
     * Long.MAX_VALUE when there was none. Storage failures are converted to DataStoreException.
     */
    long refresh(long refreshFrom, final boolean showTimes) throws DataStoreException {
        // Per-refresh state is reset first, because the callback accumulates into oldStatuses,
        // anyUpdated and lastRefreshEarliestApprovedTime throughout the scan.
        pendingAndRunningMap.clear();
        oldStatuses.clear();
        lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
        anyUpdated = false;
        try {
            storage.continueScan(this, callback, refreshFrom, showTimes);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        // The first refresh always clears the latest-run cache and notifies change listeners, even
        // when nothing changed. refreshed is set only after the scan, so the first scan records no
        // status changes.
        if (!refreshed) {
            latestRunCache.clear();
            changeListeners.fire(this);
        }
        refreshed = true;
        // Calls getTime0 on every visible run that isPendingForRowIndexFile and discards the
        // results, so only the effect of calling getTime0 matters here.
        if (anyUpdated) {
            CollectionUtils.forEachWhere(this,
                    TaskRunDescriptor::isPendingForRowIndexFile,
                    TaskRunDescriptor::getTime0);
        }
        // When no status changed, nothing after this point runs; on later refreshes that means not
        // even changeListeners fire.
        if (oldStatuses.isEmpty()) {
            return lastRefreshEarliestApprovedTime;
        }

        // Ordered sets keep detection order and allow a run to be taken out again when
        // detectChanges finds a later state for it; the builders collect terminated and newly
        // completed runs.
        final ArrayBuilder<TaskRunDescriptor> terminatedRunsBuilder = TaskRunDescriptor.clasz.newArrayBuilder();
        final ArrayBuilder<TaskRunDescriptor> newRunsCompletedBuilder = TaskRunDescriptor.clasz.newArrayBuilder();
        Set<TaskRunDescriptor> runningTaskRunDescriptors = new LinkedHashSet<>();
        Set<TaskRunDescriptor> pendingTaskRunDescriptors = new LinkedHashSet<>();

        // Each changed run is visited once, in HashMap order, with the status it had before this
        // scan.
        for (Map.Entry<TaskRunDescriptor, TaskRunStatus> mapEntry : oldStatuses.entrySet()) {
            detectChanges(mapEntry.getKey(), mapEntry.getValue(), pendingTaskRunDescriptors, runningTaskRunDescriptors, terminatedRunsBuilder, newRunsCompletedBuilder);
        }

        // Events fire in a fixed order: pending, running, terminated, completed, and then one
        // change event.
        if (!pendingTaskRunDescriptors.isEmpty()) {
            TaskRunDescriptor[] pendingTaskRunDescriptorArray = TaskRunDescriptor.clasz.newArrayFrom(pendingTaskRunDescriptors);
            pendingListeners.fire(pendingTaskRunDescriptorArray);
        }

        if (!runningTaskRunDescriptors.isEmpty()) {
            TaskRunDescriptor[] runningTaskRunDescriptorArray = TaskRunDescriptor.clasz.newArrayFrom(runningTaskRunDescriptors);

            // Versions are bumped before runningListeners fire, so a listener that calls
            // getLatestTaskRun recomputes instead of reading a stale cache entry.
            for (TaskRunDescriptor taskRunDescriptor : runningTaskRunDescriptorArray) {
                incrementLatestRunCacheVersions(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
            runningListeners.fire(runningTaskRunDescriptorArray);
        }

        if (!terminatedRunsBuilder.isEmpty()) {
            terminatedListeners.fire(terminatedRunsBuilder.build());
        }

        if (!newRunsCompletedBuilder.isEmpty()) {
            TaskRunDescriptor[] newRunsCompleted = newRunsCompletedBuilder.build();
            // Same rule for completed runs: versions are bumped before completedListeners fire.
            ObjectArrayUtils.forEach(newRunsCompleted, taskRunDescriptor -> incrementLatestRunCacheVersions(taskRunDescriptor.getTaskDescriptor().getWorkflowId()));
            completedListeners.fire(newRunsCompleted);
        }

        changeListeners.fire(this);
        return lastRefreshEarliestApprovedTime;
    }

    /**
     * Sorts one changed run by comparing its new status with its status before the scan. For
     * example, old PENDING and new RUNNING puts the run only in the running set. Old RUNNING and a
     * completed new status puts it in the completed builder and takes it out of the pending and
     * running sets. A run whose new status is PENDING or RUNNING is also registered again in
     * pendingAndRunningMap.
     */
    private void detectChanges(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus, Set<TaskRunDescriptor> pendingTaskRunDescriptors, Set<TaskRunDescriptor> runningTaskRunDescriptors, ArrayBuilder<TaskRunDescriptor> terminatedRunsBuilder, ArrayBuilder<TaskRunDescriptor> newRunsCompletedBuilder) {
        boolean isPendingOrRunning = false;
        TaskRunStatus newStatus = taskRunDescriptor.getStatus();
        if (newStatus == TaskRunStatus.PENDING || newStatus == TaskRunStatus.RUNNING) {
            isPendingOrRunning = true;
        }
        if (isPendingOrRunning) {
            // Registers the run under its SystemActivityDescriptor, because refresh cleared this
            // map before the scan.
            CollectionUtils.extend(pendingAndRunningMap, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
        }
        if (oldStatus != TaskRunStatus.PENDING) {
            if (newStatus == TaskRunStatus.PENDING) {
                pendingTaskRunDescriptors.add(taskRunDescriptor);
            }
        }
        if (oldStatus != TaskRunStatus.TERMINATED) {
            if (newStatus == TaskRunStatus.TERMINATED) {
                // A terminated run can no longer be pending or running, so it is taken out of the
                // map and both sets before it is queued for terminatedListeners.
                pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());
                pendingTaskRunDescriptors.remove(taskRunDescriptor);
                runningTaskRunDescriptors.remove(taskRunDescriptor);
                terminatedRunsBuilder.add(taskRunDescriptor);
            }
        }
        if (oldStatus != TaskRunStatus.RUNNING) {
            if (newStatus == TaskRunStatus.RUNNING) {
                pendingTaskRunDescriptors.remove(taskRunDescriptor);
                runningTaskRunDescriptors.add(taskRunDescriptor);
            }
        }
        if (!oldStatus.isCompleted()) {
            if (newStatus.isCompleted()) {
                pendingTaskRunDescriptors.remove(taskRunDescriptor);
                runningTaskRunDescriptors.remove(taskRunDescriptor);
                newRunsCompletedBuilder.add(taskRunDescriptor);
            }
        }
    }

    /**
     * Reports progress for one run directly to its listeners without batching.
     */
    void fireLocalRunProgressListener(TaskRunDescriptor taskRunDescriptor) {
        localRunProgressListeners.fire(taskRunDescriptor);
    }

    @Override
    public Iterator<TaskRunDescriptor> iterator() {
        // For-each loops over this object go through this iterator, so they skip runs that
        // detectDeleted has marked deleted but that are still held in the set.
        return new FilteredIterator<>(set.iterator(), item -> !item.isDeleted());
    }

    @Nullable
    public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
        // NONE and null are rejected up front.
        Arguments.require.notNullAndNotNone(systemActivityDescriptor);
        // A descriptor that is marked deleted resolves to null when the registry has no descriptor
        // with the same prefix, main id and sub id.
        if (systemActivityDescriptor.isDeleted()) {
            SystemActivityDescriptor newSystemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(systemActivityDescriptor.getIdPrefix(), systemActivityDescriptor.getMainIntId(), systemActivityDescriptor.getSubIntId());
            if (newSystemActivityDescriptor == null) {
                return null;
            }
        }
        // Finds candidates by the descriptor's hash code and compares each candidate's own
        // descriptor with the argument.
        return set.get(systemActivityDescriptor.hashCode(), TaskRunDescriptor::getSystemActivityDescriptor, systemActivityDescriptor);
    }

    public TaskRunDescriptor[] getAll(SystemActivityDescriptor[] systemActivityDescriptors) {
        // Resolves each descriptor in turn through get(SystemActivityDescriptor).
        return TaskRunDescriptor.clasz.newArrayFromMapped(systemActivityDescriptors, this::get);
    }

    public TaskRunDescriptor getFirst(TaskDescriptor taskDescriptor) {
        Arguments.require.notNullAndNotNone(taskDescriptor);
        // Task descriptors are compared by identity; the first non-deleted run in iteration order
        // wins.
        return getFirst(taskRunDescriptor -> taskRunDescriptor.getTaskDescriptor() == taskDescriptor);
    }

    public TaskRunDescriptor[] getByWorkflowIds(final Set<String> workflowIds) {
        return toArrayWhere(taskRunDescriptor -> workflowIds.contains(taskRunDescriptor.getTaskDescriptor().getWorkflowId()));
    }

    public TaskRunDescriptor[] getByWorkflowId(final String workflowId) {
        return toArrayWhere(taskRunDescriptor -> TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getWorkflowId(), workflowId));
    }

    /**
     * Returns the first match in iteration order that the module runs report as current, which
     * need not be the latest.
     */
    public TaskRunDescriptor getCurrentByWorkflowDescriptor(final WorkflowDescriptor workflowDescriptor, final ModuleRunDescriptors moduleRunDescriptors) {
        return getFirst(taskRunDescriptor -> {
            if (!TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getWorkflowId(), workflowDescriptor.getId())) {
                return false;
            }
            return moduleRunDescriptors.isForecastCurrent(taskRunDescriptor);
        });
    }

    /**
     * Keeps runs of the workflow whose time0 falls within the given period.
     */
    public TaskRunDescriptor[] getByWorkflowIdAndPeriod(final WorkflowDescriptor workflowDescriptor, final Period period) {
        return toArrayWhere(taskRunDescriptor -> {
            if (!TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getWorkflowId(), workflowDescriptor.getId())) {
                return false;
            }
            return period.contains(taskRunDescriptor.getTime0());
        });
    }

    /**
     * A null masterControllerId selects pending and running runs of every controller; otherwise
     * the id is compared ignoring case.
     */
    public TaskRunDescriptor[] getRunningAndPending(@Nullable final String masterControllerId) {
        return toArrayWhere(taskRunDescriptor ->
                taskRunDescriptor.isRunningOrPending() && (masterControllerId == null || masterControllerId.equalsIgnoreCase(taskRunDescriptor.getMasterControllerId())));
    }

    /**
     * Resolves the string id through the data store's descriptor registry; an unknown id gives
     * null.
     */
    @Nullable
    public TaskRunDescriptor get(String id) {
        SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(id);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    @Nullable
    public TaskRunDescriptor get(TaskRunId id) {
        SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(id);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    @Nullable
    public TaskRunDescriptor get(String idPrefix, int mainIntId, int subIntId) {
        SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().get(idPrefix, mainIntId, subIntId);
        if (systemActivityDescriptor == null) {
            return null;
        }
        return get(systemActivityDescriptor);
    }

    public boolean containsAnyFromArchive() {
        return dataStore.getRuns().getSystemActivityDescriptors().containsAnyFromArchive();
    }

    /**
     * Reuses a run that is already known and switches it to archive import mode; for
     * ARCHIVE_INTEGRATION it is also marked temporary. Otherwise a new archive descriptor and a
     * new task descriptor with a NONE parent are registered, and the run is added under the
     * controller id "archived".
     */
    public TaskRunDescriptor addArchivedIfAbsent(String id, SystemActivityType type, TaskProperties taskProperties, long forecastTime) throws DataStoreException {
        TaskRunDescriptor get = get(id);
        if (get != null) {
            if (type == SystemActivityType.ARCHIVE_INTEGRATION) {
                get.getSystemActivityDescriptor().setTemporary(true);
            }
            get.setToArchiveImportMode();
            return get;
        }
        SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addArchiveIfAbsent(id, type);
        if (type == SystemActivityType.ARCHIVE_INTEGRATION) {
            systemActivityDescriptor.setTemporary(true);
        }
        // Dispatch and start time are both forecastTime, and completion time is the time0 that the
        // task properties derive from forecastTime.
        TaskRunDescriptor taskRunDescriptor = privateAdd(systemActivityDescriptor, dataStore.getRuns().getTaskDescriptors().add(SystemActivityDescriptor.NONE, type, taskProperties), "archived", forecastTime, forecastTime, taskProperties.getTime0(forecastTime));
        taskRunDescriptor.setToArchiveImportMode();
        return taskRunDescriptor;
    }

    public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, SystemActivityType systemActivityType, TaskDescriptor taskDescriptor, long dispatchTime, long startTime, long completionTime) throws DataStoreException {
        // The descriptor actually stored is the one returned by addRun; the master controller id
        // is taken from the descriptor passed in.
        return privateAdd(dataStore.getRuns().getSystemActivityDescriptors().addRun(systemActivityDescriptor, systemActivityType), taskDescriptor, systemActivityDescriptor.getMcId(), dispatchTime, startTime, completionTime);
    }

    public TaskRunDescriptor addSSD() throws DataStoreException {
        // SSD runs have no task descriptor. All three timestamps are the current virtual time, the
        // expiry falls back to YEAR3000, and the run is set to RUNNING once stored.
        SystemActivityDescriptor systemActivityDescriptor = dataStore.getRuns().getSystemActivityDescriptors().addSSD();
        long time = VirtualTime.currentTimeMillis();
        TaskRunDescriptor taskRunDescriptor = privateAdd(systemActivityDescriptor, TaskDescriptor.NONE, "none", time, time, time);
        taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);
        return taskRunDescriptor;
    }

    private TaskRunDescriptor privateAdd(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String masterControllerId, long dispatchTime, long startTime, long completionTime) throws DataStoreException {
        // Preconditions: a NONE activity descriptor is allowed only for SSD, and a NONE task
        // descriptor only for SSD or archive types.
        Arguments.require.notNull(systemActivityDescriptor).not(systemActivityDescriptor.isNone() && systemActivityDescriptor.getType() != SystemActivityType.SSD).not(taskDescriptor.isNone() && systemActivityDescriptor.getType() != SystemActivityType.SSD && !systemActivityDescriptor.getType().isFromArchive());
        TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(storage, systemActivityDescriptor, taskDescriptor, masterControllerId, dataStore.getConfig(), unmarshaller, dispatchTime, startTime, completionTime, getExpiryTime(taskDescriptor), statusChangeListener);
        // Duplicate adds are rejected unless partitioned runs are enabled, in which case the same
        // descriptor may be added again.
        ExceptionUtils.illegalStateWhen(get(taskRunDescriptor.getSystemActivityDescriptor()) != null && !FssPartitionedRun.isPartitioned(), "Task run descriptor already added");
        try {
            // The run is written to storage before it enters memory, so a storage failure leaves
            // the set, the map and the versions unchanged.
            storage.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.add(taskRunDescriptor);
        // Every new run is tracked as pending or running until a status change removes it.
        pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
        incrementLatestRunCacheVersions(taskDescriptor.getWorkflowId());
        changeListeners.fire(this);
        return taskRunDescriptor;
    }

    /**
     * Expiry is the wall-clock now plus the task's run expiry, or plus defaultExpiryTimeSpanMillis
     * when that is Long.MIN_VALUE. For example, a default of 86,400,000 gives expiry one day from
     * now. A NONE task gets YEAR3000, and NONE task properties throw IllegalArgumentException.
     */
    private long getExpiryTime(TaskDescriptor taskDescriptor) {
        if (taskDescriptor.isNone()) {
            return DateUtils.YEAR3000;
        }

        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        if (taskProperties.isNone()) {
            throw new IllegalArgumentException(taskDescriptor + " is deleted");
        }

        long runExpiryMillis = taskProperties.getRunExpiryMillis();
        if (runExpiryMillis == Long.MIN_VALUE) {
            runExpiryMillis = defaultExpiryTimeSpanMillis;
        }
        return System.currentTimeMillis() + runExpiryMillis;
    }

    /**
     * A run that is not partitioned answers from its own dispatch time; a partitioned run asks
     * storage for the minimum over intRange.
     */
    long getMinDispatchTime(TaskRunDescriptor taskRunDescriptor, IntRange intRange) throws DataStoreException {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            return taskRunDescriptor.getDispatchTime();
        }
        try {
            return storage.getMinDispatchTime(taskRunDescriptor, intRange);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Mirrors getMinDispatchTime: a run that is not partitioned uses its own completion time, a
     * partitioned one asks storage for the maximum over intRange.
     */
    long getMaxCompletionTime(TaskRunDescriptor taskRunDescriptor, IntRange intRange) throws DataStoreException {
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
            return taskRunDescriptor.getCompletionTime();
        }
        try {
            return storage.getMaxCompletionTime(taskRunDescriptor, intRange);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * NONE is never contained; any other run counts as contained when get() resolves its
     * descriptor to a non-null run.
     */
    public boolean contains(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor.isNone()) {
            return false;
        }
        return get(taskRunDescriptor.getSystemActivityDescriptor()) != null;
    }

    /**
     * Listeners are registered under an owner key, as the Listeners API takes one.
     */
    public void addChangeListener(Object ownerKey, Listener<TaskRunDescriptors> listener) {
        changeListeners.add(ownerKey, listener);
    }

    public void addLocalRunProgressListener(Object ownerKey, Listener<TaskRunDescriptor> listener) {
        localRunProgressListeners.add(ownerKey, listener);
    }

    public void addCompletedListener(Object ownerKey, Listener<TaskRunDescriptor[]> listener) {
        completedListeners.add(ownerKey, listener);
    }

    public void addTerminatedListener(Object ownerKey, Listener<TaskRunDescriptor[]> listener) {
        terminatedListeners.add(ownerKey, listener);
    }

    public void addRunningListener(Object ownerKey, Listener<TaskRunDescriptor[]> listener) {
        runningListeners.add(ownerKey, listener);
    }

    public void addDeletedListener(Object ownerKey, Listener<TaskRunDescriptor[]> listener) {
        deletedListeners.add(ownerKey, listener);
    }

    public void addPendingListener(Object ownerKey, Listener<TaskRunDescriptor[]> listener) {
        pendingListeners.add(ownerKey, listener);
    }

    /**
     * Scans the non-deleted runs for the completed, non-failed one with the greatest dispatch
     * time. The check uses a strict less-than, so on equal times the later run in iteration order
     * wins. Returns null when no run qualifies.
     */
    public TaskRunDescriptor getLatestNotFullyFailed() {
        TaskRunDescriptor latestNotFullyFailed = null;
        long latestDispatchTime = Long.MIN_VALUE;
        for (TaskRunDescriptor item : this){
            if (item.getDispatchTime() < latestDispatchTime ||
                    !item.getStatus().isCompleted() || item.getStatus().isFailed()){
                continue;
            }
            latestNotFullyFailed = item;
            latestDispatchTime = item.getDispatchTime();
        }
        return latestNotFullyFailed;
    }

    /**
     * Same selection as getLatestNotFullyFailed, but only RUNNING runs qualify.
     */
    public TaskRunDescriptor getLatestNotFullyFailedRunning() {
        TaskRunDescriptor latestNotFullyFailedRunning = null;
        long latestDispatchTime = Long.MIN_VALUE;
        for (TaskRunDescriptor item : this){
            if (item.getDispatchTime() < latestDispatchTime ||
                    item.getStatus() != TaskRunStatus.RUNNING || item.getStatus().isFailed()){
                continue;
            }
            latestNotFullyFailedRunning = item;
            latestDispatchTime = item.getDispatchTime();
        }
        return latestNotFullyFailedRunning;
    }

    /**
     * Greatest dispatch time among runs the module runs report as forecast-current, with ties
     * going to the later run in iteration order; null when none is current.
     */
    public TaskRunDescriptor getLatestCurrent(ModuleRunDescriptors moduleRunDescriptors) {
        TaskRunDescriptor latestCurrent = null;
        long latestDispatchTime = Long.MIN_VALUE;
        for (TaskRunDescriptor item : this){
            if (!moduleRunDescriptors.isForecastCurrent(item) ||
                    item.getDispatchTime() < latestDispatchTime){
                continue;
            }
            latestCurrent = item;
            latestDispatchTime = item.getDispatchTime();
        }
        return latestCurrent;
    }

    /**
     * Returns TaskRunDescriptor.NONE, not null, when the workflow has no completed run.
     */
    public TaskRunDescriptor getLatestCompleted(WorkflowDescriptor workflowDescriptor) {
        TaskRunDescriptor latestCompleted = TaskRunDescriptor.NONE;
        long latestDispatchTime = Long.MIN_VALUE;
        for (TaskRunDescriptor item : this){
            if (!item.getStatus().isCompleted() ||
                    item.getDispatchTime() < latestDispatchTime ||
                    !workflowDescriptor.idEquals(item.getTaskDescriptor().getWorkflowId())){
                continue;
            }
            latestCompleted = item;
            latestDispatchTime = item.getDispatchTime();
        }
        return latestCompleted;
    }

    /**
     * Picks the completed run of the same workflow, with equal task properties, whose dispatch
     * time is the latest one strictly before the given run's. For example, with dispatch time 1000
     * and candidates at 400, 900 and 1000, it picks 900. Returns NONE when there is none.
     */
    public TaskRunDescriptor getPreviousCompleted(TaskRunDescriptor taskRunDescriptor) {
        TaskRunDescriptor previousCompleted = TaskRunDescriptor.NONE;
        long taskRunTime = taskRunDescriptor.getDispatchTime();
        long latestTaskRunTime = Long.MIN_VALUE;
        for (TaskRunDescriptor item : this){
            if (!TextUtils.equals(item.getTaskDescriptor().getWorkflowId(), taskRunDescriptor.getTaskDescriptor().getWorkflowId()) ||
                    !item.getTaskDescriptor().getTaskProperties().getProperties().fastEquals(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getProperties()) ||
                    !item.getStatus().isCompleted() ||
                    item.getDispatchTime() < latestTaskRunTime ||
                    item.getDispatchTime() >= taskRunTime){
                continue;
            }
            previousCompleted = item;
            latestTaskRunTime = item.getDispatchTime();
        }
        return previousCompleted;
    }

    @Nullable
    public TaskRunDescriptor getLatestTaskRun(WorkflowDescriptor workflowDescriptor,
                                              Properties taskParameters, ModuleInstanceDescriptors moduleInstances,
                                              RegionModuleInstanceDescriptors regionModuleInstances) {
        // The key combines the identity keys of the workflow, the task parameters and the module
        // instances.
        IdentityTripleKey latestCacheKey = new IdentityTripleKey(workflowDescriptor.getIdentityKey(), taskParameters.getIdentityKey(), moduleInstances.getIdentityKey());
        Box<Long, TaskRunDescriptor> box = latestRunCache.get(latestCacheKey);
        // The version is read before computing. If a change bumps it during computation, the
        // stored box carries the old number and the next call recomputes. For example, store (5,
        // run), a completion bumps the version to 6, and the next call misses.
        long version = latestRunCacheVersions.computeIfAbsent(workflowDescriptor.getId(), s -> new AtomicLong()).get();
        if (box != null && box.getObject0().equals(version)) {
            return box.getObject1();
        }
        TaskRunDescriptor latestTaskRun = computeLatestTaskRun(workflowDescriptor, taskParameters, moduleInstances, regionModuleInstances);
        // Only the box and the boxed long are counted towards the cache size; the descriptor
        // itself is not.
        latestRunCache.replace(latestCacheKey, new Box<>(version, latestTaskRun), Box.clasz.getShallowMemorySize() + Clasz.boxedLongs.getShallowMemorySize());
        return latestTaskRun;
    }

    /**
     * Walks the non-deleted runs and lets TaskRunDescriptorFinder decide whether each candidate
     * beats the current best; it stops with an exception if the thread is interrupted.
     */
    @Nullable
    private TaskRunDescriptor computeLatestTaskRun(WorkflowDescriptor workflowDescriptor,
                                                   Properties taskParameters,
                                                   ModuleInstanceDescriptors moduleInstances,
                                                   RegionModuleInstanceDescriptors regionModuleInstances) {
        TaskRunDescriptor latest = null;
        for (TaskRunDescriptor taskRunDescriptor : this) {
            ThreadUtils.checkInterrupted();
            if (!TaskRunDescriptorFinder.verifyTaskRunDescriptor(taskRunDescriptor, latest, workflowDescriptor, taskParameters, moduleInstances, regionModuleInstances)) {
                continue;
            }
            latest = taskRunDescriptor;
        }
        return latest;
    }

    /**
     * Creates the counter on first use, so a workflow that has never been seen starts at 1 after
     * its first change.
     */
    private void incrementLatestRunCacheVersions(String workflowId) {
         latestRunCacheVersions.computeIfAbsent(workflowId, s -> new AtomicLong()).incrementAndGet();
    }

    public TaskRunDescriptor[] getCreatedLocalByOcSession(final SystemActivityDescriptor ocSessionSad) {
        // Selects runs whose id starts with the session id followed by an underscore.
        return toArrayWhere(tr -> tr.getId().startsWith(String.format("%s_", ocSessionSad.getId())));
    }

    /**
     * Every run in the selection must be temporary. Runs that are still in the set are removed
     * from memory, storage and both property caches, and their workflow version is bumped.
     * Listeners fire only when something was removed, and deletedListeners receive just the
     * removed runs.
     */
    public void deleteTemporaryRuns(final TaskRunDescriptorSelection taskRunDescriptors) {
        Arguments.require.notNull(taskRunDescriptors).isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);
        boolean removed = false;
        ArrayBuilder<TaskRunDescriptor> builder = TaskRunDescriptor.clasz.newArrayBuilder();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (set.remove(taskRunDescriptor)) {
                removed = true;
                builder.add(taskRunDescriptor);
                storage.deleteTemporaryRun(taskRunDescriptor);
                archiveMetaDataCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
                taskRunPropertiesCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
                incrementLatestRunCacheVersions(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
        }
        if (!removed) {
            return;
        }
        TaskRunDescriptor[] storedTaskRunDescriptors = builder.build();
        changeListeners.fire(this);
        deletedListeners.fire(storedTaskRunDescriptors);
    }

    /**
     * Passes the whole collection to storage for index compaction; failures become
     * DataStoreException.
     */
    public void compactIndexFiles() throws DataStoreException {
        try {
            storage.compactIndexFiles(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Marks the non-temporary taskRunDescriptors that are no longer available in the storage as deleted;
     * they are removed from memory by {@link #removeDeletedFromMemory()}.
     *
     * @return the result of the storage scan
     */
    public boolean detectDeleted(boolean wildcardsExist, boolean dateFormatExist, boolean checkSsd) throws DataStoreException {
        // Every run in the raw set is first marked unavailable, and storage then marks the runs it
        // still holds as available. This loop goes through iterator(), so runs already marked
        // deleted are skipped and only newly missing, non-temporary runs are marked.
        try (AutoLock lock = detectDeletedLock.lock()) {
            set.forEach(TaskRunDescriptor::markUnavailable);
            boolean containsTimePattern = storage.forEach(this, TaskRunDescriptor::markAvailable, wildcardsExist, dateFormatExist, checkSsd);
            boolean hasSpecialModel = false;
            for (final TaskRunDescriptor taskRunDescriptor : this) {
                if (taskRunDescriptor.isTemporary()) {
                    continue;
                }
                if (!taskRunDescriptor.isAvailable()) {
                    taskRunDescriptor.markDeleted();
                    if (!taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) {
                        hasSpecialModel = true;
                    }
                    deletionsPending.set(true);
                }
            }
            // Both passes walk the raw set, so the last task run of each what-if scenario is
            // cleared before any run is offered again.
            if (hasSpecialModel){  // rebuild the last task run of each what-if scenario
                set.forEach(taskRunDescriptor -> taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().clearLastTaskRunDescriptor());
                set.forEach(taskRunDescriptor -> taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().updateLastTaskRunDescriptorWhenNewer(taskRunDescriptor, true));
            }
            return containsTimePattern;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Reading and clearing the flag in one step means that a detectDeleted running at the same
     * time, which sets it again, is handled on the next call. Returns true whenever the flag was
     * set, even if no run was removed.
     */
    boolean removeDeletedFromMemory() {
        if (!deletionsPending.getAndSet(false)) {
            return false;
        }
        Iterator<TaskRunDescriptor> it = set.iterator();
        while (it.hasNext()) {
            TaskRunDescriptor taskRunDescriptor = it.next();
            if (taskRunDescriptor.isDeleted()) {
                // The removal goes through the raw set's iterator, because iterator() of this
                // class hides exactly the deleted runs being removed here.
                it.remove();
                incrementLatestRunCacheVersions(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
        }
        changeListeners.fire(this);
        return true;
    }

    /**
     * Turns a temporary IFD run into a permanent one. The run is flagged temporary while its
     * properties and metadata are loaded and its temporary copy is deleted, and the finally block
     * restores the flag even on failure. The run is then stored again, and forecasts are completed
     * with the loaded properties.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        TaskRunProperties taskRunProperties;
        ArchiveMetaData archiveMetaData;
        try {
            // Properties and metadata are read before the temporary copy is deleted, so that they
            // can still be loaded.
            taskRunProperties = taskRunDescriptor.getTaskRunProperties();
            archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            storage.deleteTemporaryRun(taskRunDescriptor);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
        try {
            storage.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        if (!taskRunDescriptor.isForecast()) {
            return;
        }
        // Only forecasts reach this point; both loaded values must be real, or completion is
        // refused with a DataStoreException.
        if (taskRunProperties.isNone()) {
            throw new DataStoreException("taskRunProperties.isNone()");
        }
        if (archiveMetaData.isNone()) {
            throw new DataStoreException("archiveMetaData.isNone()");
        }
        try {
            storage.complete(taskRunDescriptor, taskRunProperties, archiveMetaData, Long.MIN_VALUE);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public TaskRunDescriptorSelection getTemporaryIfdRuns() {
        // Wraps the matching non-deleted temporary IFD runs in a selection.
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(TaskRunDescriptor::isTemporaryIfdRun));
    }

    /**
     * Same selection, limited to runs of the given workflows.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns(Set<String> workflowIds) {
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(taskRunDescriptor -> taskRunDescriptor.isTemporaryIfdRun() && workflowIds.contains(taskRunDescriptor.getTaskDescriptor().getWorkflowId())));
    }

    /**
     * Returns 0 for an object already counted in the current traversal. Otherwise it adds the
     * shallow size, the set's own overhead and every held descriptor, including those marked
     * deleted.
     */
    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        long memUsage = clasz.getShallowMemorySize();
        memUsage += set.getShallowMemUsage();
        for (TaskRunDescriptor taskRunDescriptor : set) {
            memUsage += taskRunDescriptor.getMemorySize();
        }
        return memUsage;
    }

    /**
     * Delegates to the raw set, so unlike for-each loops this also visits runs marked deleted.
     */
    @Override
    public void forEach(java.util.function.Consumer<? super TaskRunDescriptor> action) {
        set.forEach(action);
    }

    /**
     * Handed to storage by refresh; storage calls back into it to size, look up, create, update
     * and clear the in-memory runs.
     */
    private final TaskRunDescriptorsStorage.ScanCallBack callback = new TaskRunDescriptorsStorage.ScanCallBack() {
        @Override
        public void ensureCapacity(int size) {
            set.ensureCapacity(size);
        }

        @Override
        public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
            return TaskRunDescriptors.this.get(systemActivityDescriptor);
        }

        @Override
        public TaskRunDescriptor found(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String mcId, long startTime, long startExecutionTime, long stopTime) {
            // Builds a descriptor with storage timestamps and a null slot where privateAdd passes
            // the config; it is added to the set with extend rather than add.
            final TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(storage, systemActivityDescriptor, taskDescriptor, mcId, null, Long.MIN_VALUE, startTime, startExecutionTime, stopTime, unmarshaller, statusChangeListener);
            set.extend(taskRunDescriptor);
            anyUpdated = true;
            return taskRunDescriptor;
        }

        @Override
        public void clearAll() {
            // Empties the whole set when storage asks for it.
            set.clear();
        }

        @Override
        public boolean update(TaskRunDescriptor taskRunDescriptor, short state, String masterControllerId, long startTime, long startExecutionTime, long stopTime) {
            anyUpdated = true;
            return taskRunDescriptor.update(state, masterControllerId, startTime, startExecutionTime, stopTime);
        }

        @Override
        public boolean updateStatus(TaskRunDescriptor trd, short filesCount, TaskRunStatus status, long processedTasksCount, long startTime) {
            anyUpdated = true;
            // An amalgamated run with an approved time lowers the earliest time even when its
            // status itself does not change.
            if (status.isAmalgamated() && trd.getApprovedTime() != Long.MIN_VALUE){
                lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, trd.getApprovedTime());
            }
            TaskRunStatus oldStatus = trd.getStatus();
            // When nothing changed, no start time is taken and no status change is recorded.
            if (!trd.updateStatus(filesCount, status, processedTasksCount, startTime)) {
                return false;
            }
            if (startTime != Long.MIN_VALUE) {
                lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, startTime);
            }
            // status changes are only reported after the first refresh
            if (refreshed && oldStatus != trd.getStatus()) {
                oldStatuses.putIfAbsent(trd, oldStatus);
            }
            return true;
        }

        @Override
        public void setPropertiesSummary(TaskRunDescriptor trd, short state, long warningCount, UnexpectedColdState unexpectedColdState, long errorCount, long successCount, boolean setExpiryTime) {
            // Passed straight to the descriptor; it neither sets anyUpdated nor records a status
            // change.
            trd.setPropertiesSummary(state, warningCount, unexpectedColdState, errorCount, successCount, setExpiryTime);
        }
    };

    /**
     * Errors while closing storage are logged, not rethrown.
     */
    void close() {
        try {
            storage.close(this);
        } catch (Exception e) {
            log.error(e);
        }
    }

    public Clasz<TaskRunDescriptor> getElementClasz() {
        return TaskRunDescriptor.clasz;
    }

    /**
     * The version counters are kept, and the cleared entries are rebuilt on the next request.
     */
    public void clearMemoryCaches() {
        taskRunPropertiesCache.clear();
        archiveMetaDataCache.clear();
        latestRunCache.clear();
    }

   /**
    * Counts over the raw set, so runs marked deleted but not yet removed are included; the
    * controller id is matched with TextUtils.equals.
    */
   public int statusCount(String masterControllerId, TaskRunStatus status) {
       int count = 0;
       for (TaskRunDescriptor taskRunDescriptor : set) {
           if (taskRunDescriptor.getStatus() != status) {
               continue;
           }
           if (!TextUtils.equals(taskRunDescriptor.getMasterControllerId(), masterControllerId)) {
               continue;
           }
           count++;
       }
        return count;
   }

}
