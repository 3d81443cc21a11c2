/*
 * Keeps the in-memory collection of task run descriptors, fills it and keeps it current by
 * scanning a storage backend, and answers lookups by system activity, workflow, status and time.
 * refresh drives storage.continueScan, which calls back into the ScanCallBack to create, update
 * and re-status descriptors; status changes seen during a refresh are gathered in oldStatuses and
 * turned into pending, running, terminated and completed listener events afterwards. Status
 * changes that a descriptor reports itself arrive through statusChangeListener instead. Run
 * properties and archive metadata are loaded lazily through the unmarshaller and cached, and
 * latest-run cache entries are dropped per workflow whenever that workflow's runs change. init
 * must supply the data store before refresh, add or id lookups, since all of them dereference
 * dataStore.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Iterating with for-each skips descriptors marked deleted, but size, isEmpty, forEach,
 * statusCount and getMemorySize work on the underlying set and so still count or visit them until
 * removeDeletedFromMemory drops them.
 */
public final class TaskRunDescriptors implements ExtendedIterable<TaskRunDescriptor>, CollectionMemorySizeProvider {
	
	public static final Clasz<TaskRunDescriptors> clasz = Clasz.get(TaskRunDescriptors.class);
	
    private static final Logger log = LogManager.getLogger();
    /**
     * Holds every descriptor, including those marked deleted; lookups hash on the system activity
     * descriptor.
     */
    private final ConcurrentEntrySet<TaskRunDescriptor> set = new ConcurrentEntrySet<>();
    /**
     * Runs considered pending or running, keyed by system activity. privateAdd puts new runs here,
     * refresh clears it and then re-adds runs whose status changed into PENDING or RUNNING during
     * the scan, and completion or termination removes them.
     */
    private final ConcurrentMap<SystemActivityDescriptor, TaskRunDescriptor> pendingAndRunningMap = new ConcurrentHashMap<>();
    private final Listeners<TaskRunDescriptors> changeListeners;
    private final Listeners<TaskRunDescriptor[]> completedListeners;
    private final Listeners<TaskRunDescriptor[]> terminatedListeners;
    private final Listeners<TaskRunDescriptor[]> runningListeners;
    private final Listeners<TaskRunDescriptor[]> deletedListeners;
    private final Listeners<TaskRunDescriptor[]> pendingListeners;
    private final TaskRunDescriptorsStorage storage;
    /**
     * Run lifetime used by getExpiryTime when the task properties report Long.MIN_VALUE as their
     * run expiry.
     */
    private final long defaultExpiryTimeSpanMillis;
    private final Cache<SystemActivityDescriptor, TaskRunProperties> taskRunPropertiesCache;
    private final Cache<SystemActivityDescriptor, ArchiveMetaData> archiveMetaDataCache;
    /**
     * Each value's object0 is the workflow id, used to drop entries per workflow, and object1 is
     * the latest run found, which may be null.
     */
    private final Cache<Key, Box<String, TaskRunDescriptor>> latestRunCache;
    /**
     * Status each descriptor had before its first change in the current refresh; putIfAbsent keeps
     * the earliest, so a run that goes PENDING, RUNNING, COMPLETED within one scan is recorded
     * with old status PENDING.
     */
    private final Map<TaskRunDescriptor, TaskRunStatus> oldStatuses = new HashMap<>();
    /**
     * False until the first refresh finishes; during that first scan no old statuses are recorded,
     * so the initial load produces one change event and no status events.
     */
    private boolean refreshed = false;
    private DataStore dataStore = null;
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Set by detectDeleted when it marks any run deleted, and consumed with getAndSet so
     * removeDeletedFromMemory does its full pass once per batch of markings.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    /**
     * Smallest approved time seen during the current refresh, returned by refresh; Long.MAX_VALUE
     * means none was seen.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
    /**
     * Whether the current scan created or updated any descriptor; refresh uses it to decide
     * whether to run the row-index pass.
     */
    private boolean anyUpdated = false;

    /**
     * Storage invokes these methods while continueScan runs, so every change it makes to the set
     * and the per-refresh fields goes through here.
     */
    private final TaskRunDescriptorsStorage.ScanCallBack callback = new TaskRunDescriptorsStorage.ScanCallBack() {

        @Override
        public void ensureCapacity(int count) {
            // Lets the storage presize the set before it reports a batch of runs.
            set.ensureCapacity(count);
        }

        @Override
        public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
            return TaskRunDescriptors.this.get(systemActivityDescriptor);
        }

        @Override
        public TaskRunDescriptor found( SystemActivityDescriptor systemActivityDescriptor
                                      , TaskDescriptor taskDescriptor
                                      , String mcId
                                      , long archiveTimeFrom
                                      , long archiveTimeTo) {
            // Scanned runs are built with the archive time range the storage reports, and share
            // the unmarshaller and statusChangeListener so lazy loads and later status changes are
            // routed back to this object.
            TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor( storage
                                                                       , systemActivityDescriptor
                                                                       , taskDescriptor
                                                                       , mcId
                                                                       , null
                                                                       , Long.MIN_VALUE
                                                                       , archiveTimeFrom
                                                                       , archiveTimeTo
                                                                       , unmarshaller
                                                                       , statusChangeListener);
            set.extend(taskRunDescriptor);
            anyUpdated = true;
            return taskRunDescriptor;
        }

        @Override
        public void clearAll() {
            // Only the descriptor set is emptied; caches and pendingAndRunningMap are left as they
            // are.
            set.clear();
        }

		@Override
		public boolean update(TaskRunDescriptor taskRunDescriptor, int flag, String mcId, long pendingDispatchTimeFrom, long pendingDispatchTimeTo) {
	        anyUpdated = true;
			return taskRunDescriptor.update(flag, mcId, pendingDispatchTimeFrom, pendingDispatchTimeTo);
		}

        @Override
        public boolean updateStatus( TaskRunDescriptor taskRunDescriptor, int flag, TaskRunStatus status
                                   , long approvedTimeFrom, long approvedTimeTo) {
            anyUpdated = true;
            // For an amalgamated status, the descriptor's existing approved time is taken into the
            // minimum before updateStatus can replace it; for example a current minimum of
            // Long.MAX_VALUE and an old approved time of 1000 leave the minimum at 1000.
            if (status.isAmalgamated() && taskRunDescriptor.getApprovedTime() != Long.MIN_VALUE)
            	lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, taskRunDescriptor.getApprovedTime());
            TaskRunStatus oldStatus = taskRunDescriptor.getStatus();
        	// When the descriptor reports no change, neither approvedTimeTo nor an old status is
        	// recorded.
        	if (!taskRunDescriptor.updateStatus(flag, status, approvedTimeFrom, approvedTimeTo))
                return false;
        	// Long.MIN_VALUE marks an absent approval time, so it must not pull the minimum down.
        	if (approvedTimeTo != Long.MIN_VALUE)
        		lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, approvedTimeTo);

            // Only a real status change after the first refresh is recorded, which is what later
            // drives the listener events in refresh.
            if (refreshed && oldStatus != taskRunDescriptor.getStatus())
                oldStatuses.putIfAbsent(taskRunDescriptor, oldStatus);
            return true;
        }

        @Override
        public void setPropertiesSummary(TaskRunDescriptor taskRunDescriptor, int flag, long untilTime, UnexpectedColdState coldState, long inclusiveStartTime, long inclusiveEndTime) {
            taskRunDescriptor.setPropertiesSummary(flag, untilTime, coldState, inclusiveStartTime, inclusiveEndTime);
        }
    };
    
    private final TaskRunDescriptor.StatusChangeListener statusChangeListener = this::statusChangeListener;
    
    /**
     * Receives status changes reported by a descriptor. It drops finished runs from
     * pendingAndRunningMap, fires completed and terminated events with a one-element array,
     * invalidates the run's workflow in the latest-run cache and fires a change event; unlike
     * refresh it fires no running or pending events.
     */
    private void statusChangeListener(TaskRunDescriptor runDescriptor, TaskRunStatus oldStatus) {
        
        TaskRunStatus newStatus = runDescriptor.getStatus();
        // Only the transition into a completed status counts, so a run that was already completed
        // does not fire again.
        boolean completed = !oldStatus.isCompleted() && newStatus.isCompleted();
        boolean terminated = oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED;

        if (completed || terminated)
            pendingAndRunningMap.remove(runDescriptor.getSystemActivityDescriptor());

        if (completed)
            completedListeners.fire(new TaskRunDescriptor[]{runDescriptor});
        
        if (terminated)
            terminatedListeners.fire(new TaskRunDescriptor[]{runDescriptor});

        removeWorkflowFromLatestRunCache(runDescriptor.getTaskDescriptor().getWorkflowId());

        changeListeners.fire(this);        
    }

    /**
     * Lazily loads per-run data for descriptors, caching it by system activity; failed or empty
     * loads are not cached, so a later call tries storage again.
     */
    private final TaskRunUnmarshaller unmarshaller = new TaskRunUnmarshaller() {

        @Override
        public TaskRunProperties unmarshalTaskRunProperties(TaskRunDescriptor h) {
            // A cache hit avoids any storage access.
            final TaskRunProperties cached = taskRunPropertiesCache.get(h.getSystemActivityDescriptor());
            if (cached != null) return cached;
            TaskRunProperties h2;
            try {
                h2 = storage.loadTaskRunProperties(h, dataStore.getRuns());
            } catch (Exception e) {
                // A storage failure whose message contains this text is turned into a
                // CancellationException so the caller sees a user cancellation; any other failure
                // yields null.
                if (e.getMessage() != null && e.getMessage().contains("Establishing database connection canceled by user"))
                    throw new CancellationException();
                return null;
            }
            if (h2 == null) return null;
            // Stores the loaded properties weighted by their memory size and returns what the
            // cache hands back.
            return taskRunPropertiesCache.cache(h.getSystemActivityDescriptor(), h2, h2.getMemorySize());
        }

        @Override
        public ArchiveMetaData unmarshalArchiveMetaData(TaskRunDescriptor h) {
            final ArchiveMetaData cached = archiveMetaDataCache.get(h.getSystemActivityDescriptor());
            if (cached != null) return cached;
            final ArchiveMetaData h2;
            try {
                h2 = storage.loadArchiveMetaData(h, dataStore.getRuns());
                // A null result is returned without caching.
                if (h2 == null) return null;
            }catch (Exception e){

                // Same cancellation handling as for run properties; other failures return null
                // uncached.
                if (e.getMessage() != null && e.getMessage().contains("Establishing database connection canceled by user")) {
                    throw new CancellationException();
                }
                return null;
            }

            // Cached under the system activity with the metadata's memory size as weight.
            return archiveMetaDataCache.cache(h.getSystemActivityDescriptor(), h2, h2.getMemorySize());
        }
        
        @Override
        public DataStore getDataStore() {
            return dataStore;
        }
    };

    /**
     * Creates three caches and six listener sets from the supplied factories; dataStore stays null
     * until init is called.
     */
    public TaskRunDescriptors(
            TaskRunDescriptorsStorage storage
            , long defaultExpiryTimeSpanMillis
            , Caches caches
            , ListenersFactory listenersFactory
            ) {
        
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
     * Rescans storage from earliestApprovedTime and returns the smallest approved time seen, or
     * Long.MAX_VALUE if none. Per-refresh state is reset first, then the callback applies the
     * scan, and afterwards recorded status transitions are sorted into event lists and fired.
     */
    long refresh( long earliestApprovedTime
                , boolean allowInterrupt) throws DataStoreException {
        
        // An instance without storage has nothing to scan.
        if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        pendingAndRunningMap.clear();
        oldStatuses.clear();
        lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
        anyUpdated = false;
        Runs runs = dataStore.getRuns();
        
        try {
            
            // The storage receives both this object and the callback; any exception it throws is
            // converted to a DataStoreException and the rest of refresh is skipped.
            storage.continueScan( runs.getSystemActivityDescriptors(), runs.getTaskDescriptors()
                                , this, callback, earliestApprovedTime, allowInterrupt);
            
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        
        // After the first full load, cached latest runs computed from a partial set are discarded
        // and listeners are told once that the collection changed.
        if (!refreshed) {
            latestRunCache.clear();
            changeListeners.fire(this);
        }
        refreshed = true;
        
        if (anyUpdated)
        	CollectionUtils.forEachWhere(this, TaskRunDescriptor::isPendingForRowIndexFile, TaskRunDescriptor::getTime0);
        
        // No status transitions were recorded, so no listener fires.
        if (oldStatuses.isEmpty())
        	return lastRefreshEarliestApprovedTime;
        List<TaskRunDescriptor> terminatedRuns = new ArrayList<>();
        List<TaskRunDescriptor> completedRuns = new ArrayList<>();
        List<TaskRunDescriptor> runningRuns = new ArrayList<>();
        List<TaskRunDescriptor> pendingRuns = new ArrayList<>();

        // Each descriptor appears once, and the later checks override the earlier lists: for
        // example old RUNNING and new COMPLETED skips the pending and running checks and lands
        // only in completedRuns, while old PENDING and new RUNNING is removed from pendingRuns and
        // added to runningRuns.
        for (Map.Entry<TaskRunDescriptor, TaskRunStatus> entry : oldStatuses.entrySet()) {
            TaskRunDescriptor taskRunDescriptor = entry.getKey();
            TaskRunStatus oldStatus = entry.getValue();
            TaskRunStatus newStatus = taskRunDescriptor.getStatus();
            
            // Any descriptor that is pending or running after the scan is tracked again, because
            // the map was cleared at the start of refresh.
            final boolean running = newStatus == TaskRunStatus.PENDING || newStatus == TaskRunStatus.RUNNING;
            if (running)
                CollectionUtils.extend(pendingAndRunningMap, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
            // A run counts as pending only on entry into PENDING, not when it stays there.
            if( (oldStatus != TaskRunStatus.PENDING && newStatus == TaskRunStatus.PENDING))
            	pendingRuns.add(taskRunDescriptor);
            // Terminated runs leave the map and any earlier list for this descriptor.
            if (oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED) {
                pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());
                pendingRuns.remove(taskRunDescriptor);
                runningRuns.remove(taskRunDescriptor);
                terminatedRuns.add(taskRunDescriptor);
            }
            // put replaces whatever the earlier extend call left for this system activity.
            if (oldStatus != TaskRunStatus.RUNNING && newStatus == TaskRunStatus.RUNNING) {
                pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
                pendingRuns.remove(taskRunDescriptor);
                runningRuns.add(taskRunDescriptor);
            }
            if (!oldStatus.isCompleted() && newStatus.isCompleted()) {
                pendingRuns.remove(taskRunDescriptor);
                runningRuns.remove(taskRunDescriptor);
                completedRuns.add(taskRunDescriptor);
            }
        }
        
        // Events fire in the order pending, running, terminated, completed, and a single change
        // event comes last.
        if (!pendingRuns.isEmpty()) {
            TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.newArrayFrom(pendingRuns);
            pendingListeners.fire(taskRunDescriptors);
        }
        
        if (!runningRuns.isEmpty()) {
            TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.newArrayFrom(runningRuns);
            // Running runs' workflows are dropped from the latest-run cache before the running
            // listeners fire, so a listener asking for the latest run gets a fresh result.
            for (TaskRunDescriptor runDescriptor : taskRunDescriptors)
                removeWorkflowFromLatestRunCache(runDescriptor.getTaskDescriptor().getWorkflowId());
            runningListeners.fire(taskRunDescriptors);
        }

        if (!terminatedRuns.isEmpty())
            terminatedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(terminatedRuns));
        
        if (!completedRuns.isEmpty())
            completedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(completedRuns));

        // Workflows of completed runs are invalidated only after the completed listeners have
        // fired; pending and terminated runs cause no cache invalidation here.
        removeWorkflowsFromLatestRunCache(completedRuns);
        
        changeListeners.fire(this);

        return lastRefreshEarliestApprovedTime;
    }
    
    @Override
    public Iterator<TaskRunDescriptor> iterator() {
        // Descriptors marked deleted by detectDeleted are hidden immediately, before they are
        // removed from the set.
        return new FilteredIterator<>(set.iterator(), descriptor -> !descriptor.isDeleted());
    }
    
    /**
     * Rejects null and NONE. Looks the run up by the descriptor's hash code and the system
     * activity of each candidate; a null result means absent, as contains relies on.
     */
    public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor) {
        
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor);
        
        return set.get( systemActivityDescriptor.hashCode(), TaskRunDescriptor::getSystemActivityDescriptor
                      , systemActivityDescriptor );
    }

    /**
     * Elements are null where a system activity has no run.
     */
    public TaskRunDescriptor[] getAll(SystemActivityDescriptor[] systemActivityDescriptors) {
        return TaskRunDescriptor.clasz.newArrayFromMapped( systemActivityDescriptors
                                                         , systemActivityDescriptor -> get(systemActivityDescriptor) );
    }

    /**
     * Matches the task descriptor by identity, not equality.
     */
    public TaskRunDescriptor getFirst(TaskDescriptor taskDescriptor) {
        Arguments.require.notNullAndNotSame(TaskDescriptor.NONE, taskDescriptor);
        return getFirst(rh -> rh.getTaskDescriptor() == taskDescriptor);
    }
    
    public TaskRunDescriptor[] getByWorkflowIds(Set<String> workflowIds) {
        return toArrayWhere(rh -> workflowIds.contains(rh.getTaskDescriptor().getWorkflowId()));
    }
    
    /**
     * Exact, case-sensitive workflow id match.
     */
    public TaskRunDescriptor[] getByWorkflowId(String workflowId) {
        return toArrayWhere(rh -> rh.getTaskDescriptor().getWorkflowId().equals(workflowId));
    }
    
    /**
     * Keeps runs of the given workflow whose time0 falls in the period.
     */
    public TaskRunDescriptor[] getByWorkflowIdAndPeriod(WorkflowDescriptor workflow, Period period) {
        return toArrayWhere(rh -> {
            if (!rh.getTaskDescriptor().getWorkflowId().equals(workflow.getId()))
                return false;
            return period.contains(rh.getTime0());
        });
    }

    /**
     * A null controller id accepts runs of every controller; otherwise the id is compared
     * case-insensitively.
     */
    public TaskRunDescriptor[] getRunningAndPending(String masterControllerId) {
        
        return toArrayWhere(rh -> rh.isRunningOrPending()
                && (masterControllerId == null || masterControllerId.equalsIgnoreCase(rh.getMasterControllerId())));
    }
    
    /**
     * Resolves the id through the data store's system activity descriptors; an unknown id returns
     * null.
     */
    public TaskRunDescriptor get(String systemActivityId) {
        if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        SystemActivityDescriptor d = dataStore.getRuns().getSystemActivityDescriptors().get(systemActivityId);
        if (d == null) return null;

        return get(d);
    }

    public TaskRunDescriptor get(TaskRunId taskRunId) {
        if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        SystemActivityDescriptor d = dataStore.getRuns().getSystemActivityDescriptors().get(taskRunId);
        if (d == null) return null;

        return get(d);
    }

    /**
     * Same as the id lookup, with the prefix range passed to the system activity lookup.
     */
    public TaskRunDescriptor get(String systemActivityId, int startPrefix, int endPrefix) {
        if (storage == null) throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        SystemActivityDescriptor d = dataStore.getRuns().getSystemActivityDescriptors().get(systemActivityId, startPrefix, endPrefix);
        if (d == null) return null;

        return get(d);
    }

    /**
     * Reuses an existing run by id, marking it temporary for ARCHIVE_INTEGRATION and switching it
     * to archive import mode. Otherwise it registers a new system activity and task descriptor and
     * adds a run with controller id "archived" whose start and end are both startTime.
     */
    public TaskRunDescriptor addArchivedIfAbsent( String systemActivityId
                                                , SystemActivityType type
                                                , TaskProperties taskProperties
                                                , long startTime) throws DataStoreException {
        
        TaskRunDescriptor taskRunDescriptor = get(systemActivityId);
        if (taskRunDescriptor != null) {
            if (type == SystemActivityType.ARCHIVE_INTEGRATION)
                taskRunDescriptor.getSystemActivityDescriptor().setTemporary(true);
            taskRunDescriptor.setToArchiveImportMode();
            return taskRunDescriptor;
        }

        Runs runs = dataStore.getRuns();
        SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();
        TaskDescriptors taskDescriptors = runs.getTaskDescriptors();

        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.privateAddArchivedIfAbsent( systemActivityId,  type);
        if (type == SystemActivityType.ARCHIVE_INTEGRATION)
            systemActivityDescriptor.setTemporary(true);
        TaskDescriptor taskDescriptor = taskDescriptors.add( SystemActivityDescriptor.NONE, type, taskProperties);
        taskRunDescriptor = privateAdd(systemActivityDescriptor, taskDescriptor, "archived", startTime, startTime);
        taskRunDescriptor.setToArchiveImportMode();
        return taskRunDescriptor;
    }
    
    /**
     * Start and end are both the current virtual time.
     */
    public TaskRunDescriptor add( SystemActivityDescriptor systemActivityDescriptor
                                , SystemActivityType type
                                , TaskDescriptor taskDescriptor) throws DataStoreException {
        final long time = VirtualTime.currentTimeMillis();
        return add(systemActivityDescriptor, type, taskDescriptor, time, time);
    }

    public TaskRunDescriptor add( SystemActivityDescriptor systemActivityDescriptor
                                , SystemActivityType type
                                , TaskDescriptor taskDescriptor
                                , long startTime
                                , long endTime) throws DataStoreException {

        Runs runs = dataStore.getRuns();
        SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();

        // The returned registered descriptor is stored, while the controller id comes from the
        // descriptor passed in.
        SystemActivityDescriptor sad = systemActivityDescriptors.addRun(systemActivityDescriptor, type);
        return privateAdd(sad, taskDescriptor, systemActivityDescriptor.getMcId(), startTime, endTime);
    }

    /**
     * Adds a run for a new SSD system activity with no task and controller id "none", starting and
     * ending at the current virtual time, and sets it to RUNNING at once.
     */
    public TaskRunDescriptor addSSD() throws DataStoreException {
        Runs runs = dataStore.getRuns();
        SystemActivityDescriptors systemActivityDescriptors = runs.getSystemActivityDescriptors();

        SystemActivityDescriptor sd = systemActivityDescriptors.addSSD();
        final long time = VirtualTime.currentTimeMillis();
        TaskRunDescriptor taskRunDescriptor = privateAdd(sd, TaskDescriptor.NONE, "none", time, time);
        taskRunDescriptor.setStatus(TaskRunStatus.RUNNING);
        return taskRunDescriptor;
    }

    private TaskRunDescriptor privateAdd( SystemActivityDescriptor systemActivityDescriptor
                                        , TaskDescriptor taskDescriptor
                                        , String mcId
                                        , long startTime
                                        , long endTime) throws DataStoreException {

        // NONE as system activity or task is accepted only for SSD runs.
        Arguments.require.notNull(systemActivityDescriptor)
            .not(systemActivityDescriptor == SystemActivityDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD)
            .not(taskDescriptor == TaskDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD);

        // The expiry is fixed now from the task properties, so later changes to them do not move
        // it.
        TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor( storage, systemActivityDescriptor, taskDescriptor
                                                                   , mcId, dataStore.getConfig(), unmarshaller, startTime, endTime
                                                                   , getExpiryTime(taskDescriptor), statusChangeListener);

        // The duplicate check runs before the storage write, so a duplicate never reaches storage
        // unless runs are partitioned.
        if (get(taskRunDescriptor.getSystemActivityDescriptor()) != null && !FssPartitionedRun.isPartitioned())
            throw new IllegalStateException("Task run descriptor already added");

        try {
            // Storage is written first; if it fails, nothing is added in memory and no event
            // fires.
            storage.addAll(new TaskRunDescriptor[]{taskRunDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        set.add(taskRunDescriptor);
        // A new run starts out tracked as pending or running.
        pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);

        // The workflow's cached latest run may now be outdated, so its entry is dropped before
        // listeners are notified.
        removeWorkflowFromLatestRunCache(taskDescriptor.getWorkflowId());

        changeListeners.fire(this);
        
        return taskRunDescriptor;
    }
    
    /**
     * Runs without a task never expire in practice; a task whose properties are NONE is rejected.
     * Otherwise the expiry is wall-clock now plus the span, so with a default span of 86,400,000
     * ms and now T the result is T + 86,400,000; note this uses System.currentTimeMillis, not
     * VirtualTime.
     */
    private long getExpiryTime(TaskDescriptor taskDescriptor) {
        if (taskDescriptor == TaskDescriptor.NONE)
            return DateUtils.YEAR3000;
        
        TaskProperties tp = taskDescriptor.getTaskProperties();
        if (tp == TaskProperties.NONE)
            throw new IllegalArgumentException(taskDescriptor + " is deleted");
        
        long expiryTimeSpan = tp.getRunExpiryMillis() == Long.MIN_VALUE ? defaultExpiryTimeSpanMillis : tp.getRunExpiryMillis(); 
        return System.currentTimeMillis() + expiryTimeSpan;
    }
    
    /**
     * Membership is by system activity, not by descriptor identity.
     */
    public boolean contains(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return false;
        
        return get(taskRunDescriptor.getSystemActivityDescriptor()) != null;
    }

    /**
     * Listeners are registered under an id in their own set.
     */
    public void addChangeListener(Object id, Listener<TaskRunDescriptors> listener) {
        changeListeners.add(id, listener);
    }

    public void addCompletedListener(Object id, Listener<TaskRunDescriptor[]> listener) {
        completedListeners.add(id, listener);
    }

    public void addTerminatedListener(Object id, Listener<TaskRunDescriptor[]> listener) {
        terminatedListeners.add(id, listener);
    }

    public void addRunningListener(Object id, Listener<TaskRunDescriptor[]> listener) {
        runningListeners.add(id, listener);
    }

    public void addDeletedListener(Object id, Listener<TaskRunDescriptor[]> listener) {
        deletedListeners.add(id, listener);
    }

    public void addPendingListener(Object id, Listener<TaskRunDescriptor[]> listener) {
        pendingListeners.add(id, listener);
    }
    
    /**
     * Returns the completed, not failed run with the latest dispatch time, or null. Because only
     * strictly earlier dispatch times are skipped, on a tie the run visited last wins.
     */
    public TaskRunDescriptor getLatestNotFullyFailed() {
        TaskRunDescriptor lclhd = null;
        long when = Long.MIN_VALUE;
        for (TaskRunDescriptor h : this) {
            if (h.getDispatchTime() < when)
                continue;
            if (!h.getStatus().isCompleted() || h.getStatus().isFailed())
                continue;
            when = h.getDispatchTime();
            lclhd = h;
        }
        return lclhd;
    }
    
    /**
     * Like getLatestNotFullyFailed, but only runs whose status is RUNNING qualify.
     */
    public TaskRunDescriptor getLatestNotFullyFailedRunning() {
        TaskRunDescriptor lclhd = null;
        long when = Long.MIN_VALUE;
        for (TaskRunDescriptor h : this) {
            if (h.getDispatchTime() < when)
                continue;
            if (h.getStatus() != TaskRunStatus.RUNNING || h.getStatus().isFailed())
                continue;
            when = h.getDispatchTime();
            lclhd = h;
        }
        return lclhd;
    }
    
    /**
     * The latest dispatched run that the module run descriptors consider the current forecast, or
     * null.
     */
    public TaskRunDescriptor getLatestCurrent(ModuleRunDescriptors moduleRunDescriptors) {
        TaskRunDescriptor lclhd = null;
        long when = Long.MIN_VALUE;
        for (TaskRunDescriptor h : this) {
            if (!moduleRunDescriptors.isForecastCurrent(h))
                continue;
            if (h.getDispatchTime() < when)
                continue;
            when = h.getDispatchTime();
            lclhd = h;
        }
        return lclhd;
    }    

    /**
     * The latest dispatched completed run of the workflow, matched with idEquals, or null.
     */
    public TaskRunDescriptor getLatestCompleted(WorkflowDescriptor workflow) {
        TaskRunDescriptor lclhd = null;
        long when = Long.MIN_VALUE;
        for (TaskRunDescriptor h : this) {
            if (!h.getStatus().isCompleted())
                continue;
            if (h.getDispatchTime() < when)
                continue;
            if (!workflow.idEquals(h.getTaskDescriptor().getWorkflowId()))
                continue;
            when = h.getDispatchTime();
            lclhd = h;
        }
        return lclhd;
    }

    /**
     * The cache key combines the identity keys of workflow, module run properties and module
     * instance descriptors; the region descriptors are not part of it. A plain get serves hits,
     * and computeIfAbsent computes and weighs the Box on a miss.
     */
    public TaskRunDescriptor getLatestTaskRun(WorkflowDescriptor workflow, Properties moduleRunProperties,
            ModuleInstanceDescriptors moduleInstanceDescriptors,
            RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        
        Key key = new IdentityTripleKey(workflow.getIdentityKey(), moduleRunProperties.getIdentityKey(), moduleInstanceDescriptors.getIdentityKey());
        
        Box<String, TaskRunDescriptor> v = latestRunCache.get(key);
        if (v != null)
            return v.getObject1();

        v = latestRunCache.computeIfAbsent(key,
           _key -> computeLatestTaskRun(workflow, moduleRunProperties, moduleInstanceDescriptors, regionModuleInstanceDescriptors),
           box -> MemorySizeUtils.sizeOf((MemorySizeProvider) box), box -> Box.clasz.getShallowMemorySize());
        
        // The Box may hold null when no run qualified, and that null result is cached as well.
        return v.getObject1();
    }
    
    /**
     * TaskRunDescriptorFinder decides, given the current best candidate, whether each run replaces
     * it. The result is tagged with the workflow id so invalidation can find it.
     */
    private Box<String, TaskRunDescriptor> computeLatestTaskRun(
            WorkflowDescriptor issuedWorkflow
            , Properties moduleRunProperties
            , ModuleInstanceDescriptors moduleInstanceDescriptors
            , RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        
        TaskRunDescriptor lclhd = null;
        long when = Long.MIN_VALUE;
        for (TaskRunDescriptor h : this) {
            // Checks for thread interruption on every iteration, storing back the value returned
            // for the when counter.
            when = ThreadUtils.checkInterrupted(when);
            
            if (!TaskRunDescriptorFinder.verifyTaskRunDescriptor( h, lclhd, issuedWorkflow, moduleRunProperties
                                                                , moduleInstanceDescriptors, regionModuleInstanceDescriptors))
                continue;
            lclhd = h;
        }
        // Asserts that the workflow id used as the cache tag is an interned string.
        assert TextUtils.isIntern(issuedWorkflow.getId());
        return new Box<>(issuedWorkflow.getId(), lclhd);
    }
    
    /**
     * Returns at once on an empty cache; otherwise gathers the distinct workflow ids and removes
     * their entries in one pass.
     */
    private void removeWorkflowsFromLatestRunCache(final List<TaskRunDescriptor> runDescriptors) {
        if (latestRunCache.isEmpty()) return;

        Set<String> workflowIds = new HashSet<>();
        runDescriptors.forEach(taskRunDescriptor -> workflowIds.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId()));

        removeWorkflowsFromLatestRunCache(workflowIds);
    }

    /**
     * Removes every cached entry whose workflow tag is in the set.
     */
    private void removeWorkflowsFromLatestRunCache(Set<String> workflowIds) {
        Iterator<Box<String, TaskRunDescriptor>> iter = latestRunCache.iterator();
        while (iter.hasNext()) {
            Box<String, TaskRunDescriptor> e = iter.next();
            if (workflowIds.contains(e.getObject0()))
                iter.remove();
        }
    }

    /**
     * Scans the whole cache and removes every entry tagged with this workflow.
     */
    private void removeWorkflowFromLatestRunCache(final String workflowId) {
        Iterator<Box<String, TaskRunDescriptor>> iter = latestRunCache.iterator();
        while (iter.hasNext()) {
            Box<String, TaskRunDescriptor> e = iter.next();
            if (TextUtils.equals(e.getObject0(), workflowId))
                iter.remove();
        }
    }

    /**
     * Runs created locally by the session are those whose id is the session's id followed by "_".
     */
    public TaskRunDescriptor[] getCreatedLocalByOcSession(SystemActivityDescriptor systemActivityDescriptorOcSession) {
        return toArrayWhere(taskRunDescriptor -> taskRunDescriptor.getId().startsWith(systemActivityDescriptorOcSession.getId() + "_"));
    }

    /**
     * Every run in the selection must be temporary. Each run that was actually in the set is
     * deleted from storage and its cached properties and metadata are dropped. Events fire only
     * when at least one run was removed: cache invalidation first, then change, then deleted with
     * the removed runs.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) {
        Arguments.require.notNull(selection).isTrueForEach(TaskRunDescriptor::isTemporary, selection);

        boolean successfullyRemoved = false;
        List<TaskRunDescriptor> removed = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : selection)
            if (set.remove(taskRunDescriptor)) {
                successfullyRemoved = true;
                removed.add(taskRunDescriptor);
                storage.deleteTemporaryRun(taskRunDescriptor);
                archiveMetaDataCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
                taskRunPropertiesCache.remove(taskRunDescriptor.getSystemActivityDescriptor());
            }
        
        if (!successfullyRemoved)
        	return;

        removeWorkflowsFromLatestRunCache(removed);

        changeListeners.fire(this);
        deletedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(removed));
    }
    
    /**
     * Any storage failure is converted to a DataStoreException.
     */
    public void compactIndexFiles() throws DataStoreException {
        try {
            storage.compactIndexFiles(this);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }
    
    /**
     * Under an interruptible lock, marks every run unavailable, lets storage mark the runs it
     * still has available, then marks each remaining non-temporary unavailable run deleted and
     * raises deletionsPending. It returns the storage's success flag; marked runs stay in the set
     * until removeDeletedFromMemory.
     */
    public boolean detectDeleted(boolean localRunsOnly, boolean setDeleted, boolean setAvailable) throws DataStoreException {
        try (AutoLock al = detectDeletedLock.lockInterruptibly()) {
            set.forEach(TaskRunDescriptor::markUnavailable);
            boolean success = storage.forEach(this, TaskRunDescriptor::markAvailable, localRunsOnly, setDeleted, setAvailable);
            // Iterating this skips runs already marked deleted, so they are not marked again.
            for (TaskRunDescriptor h: this)
                if (!h.isTemporary() && !h.isAvailable()) {
                    h.markDeleted();
                    deletionsPending.set(true);
                }
            return success;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }
    
    /**
     * Physically drops runs marked deleted. Returns false without work when no marking happened
     * since the last call, and also when nothing was found to remove; otherwise it invalidates
     * their workflows and fires a change event.
     */
    boolean removeDeletedFromMemory() {
        
        if (!deletionsPending.getAndSet(false))
            return false;
        
        Set<String> workflowIds = null;
        
        Iterator<TaskRunDescriptor> i = set.iterator();
        while (i.hasNext()) {
            TaskRunDescriptor h = i.next();
            if (h.isDeleted()) {
                i.remove();
                if (workflowIds == null)
                    workflowIds = new HashSet<>();
                workflowIds.add(h.getTaskDescriptor().getWorkflowId());
            }
        }
        
        if (workflowIds == null)
            return false;

        removeWorkflowsFromLatestRunCache(workflowIds);
        changeListeners.fire(this);
        return true;
    }

    /**
     * Turns a temporary IFD run into a regular stored run. The run is flagged temporary only while
     * its properties and metadata are read and its temporary copy is deleted; finally restores the
     * flag even on failure. It is then stored again, and forecast runs are also completed with the
     * saved properties and metadata.
     */
    public void saveIfdRun(TaskRunDescriptor runDescriptor) throws DataStoreException {
        SystemActivityDescriptor systemActivityDescriptor = runDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        TaskRunProperties taskRunProperties;
        ArchiveMetaData archiveMetaData;
        try {

            taskRunProperties = runDescriptor.getTaskRunProperties();
            archiveMetaData = runDescriptor.getArchiveMetaData();
            storage.deleteTemporaryRun(runDescriptor);
        }
        finally {
            systemActivityDescriptor.setTemporary(false);
        }
        try {
            storage.addAll(new TaskRunDescriptor[]{runDescriptor});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        if (!runDescriptor.isForecast())
            return;

        // These checks come after the run was already re-added, so a failure here leaves the
        // stored run without completion data.
        if (taskRunProperties == TaskRunProperties.NONE)
            throw new DataStoreException("taskRunProperties == TaskRunProperties.NONE");
        if (archiveMetaData == ArchiveMetaData.NONE)
            throw new DataStoreException("archiveMetaData == ArchiveMetaData.NONE");
        try {
            storage.complete(runDescriptor, taskRunProperties, archiveMetaData, Long.MIN_VALUE);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Temporary IFD runs, excluding those marked deleted.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns() {
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(TaskRunDescriptor::isTemporaryIfdRun));
    }

    public TaskRunDescriptorSelection getTemporaryIfdRuns(Set<String> workflowIds) {
        return TaskRunDescriptorSelection.asSelection(toArrayWhere(rh ->
                    rh.isTemporaryIfdRun() && workflowIds.contains(rh.getTaskDescriptor().getWorkflowId())));
    }

    /**
     * Counts this object, the set's own storage and each descriptor; caches, maps and listeners
     * are not included.
     */
    @Override
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize();
        
        size += set.getShallowMemUsage();
        for (TaskRunDescriptor h : set)
            size += h.getMemorySize();
        
        return size;
    }

    /**
     * Per forecast workflow, picks the approved non-controller run with the largest time0 that is
     * not after earliestApprovedTime and whose delay span has passed. On equal time0 the larger
     * dispatch time is kept, and a later run with an equal dispatch time replaces the earlier one.
     */
    public TaskRunDescriptorSelection getWaterCoachCurrentRuns( long earliestApprovedTime
                                                              , WorkflowDescriptors workflows) {
        Map<WorkflowDescriptor, TaskRunDescriptor> map = new HashMap<>();
        for (TaskRunDescriptor h : this) {
            TaskDescriptor taskDescriptor = h.getTaskDescriptor();
            if (taskDescriptor.isMCTask())
                continue;
            if (!h.getStatus().isApproved())
                continue;
            WorkflowDescriptor workflow = workflows.get(taskDescriptor.getWorkflowId());
            if (workflow == null || !workflow.isForecast())
                continue;
            if (h.getTime0() > earliestApprovedTime)
                continue;
            // Example: with a delay span of 3,600,000 ms, a run whose time0 is now minus 1,800,000
            // is skipped until another 1,800,000 ms pass.
            if (h.getTime0() + workflow.getWaterCoachDelaySpanMillis() > VirtualTime.currentTimeMillis())
                continue;

            TaskRunDescriptor previous = map.get(workflow);
            if (previous != null && previous.getTime0() > h.getTime0())
                continue;
            if (previous != null && previous.getTime0() == h.getTime0() && previous.getDispatchTime() > h.getDispatchTime())
                continue;

            // Only runs with module run children qualify; a candidate without any does not replace
            // the previous pick.
            if ((dataStore.getRuns().getModuleRunDescriptors().getTaskRunChildren(h).length) > 0)
                map.put(workflow, h);
        }

        // The map's values are copied into an array and reversed before being wrapped as a
        // selection.
        TaskRunDescriptor[] result = TaskRunDescriptor.clasz.newArrayFrom(map.values());
        ObjectArrayUtils.reverse(result);

        return TaskRunDescriptorSelection.asSelection(result);
    }

    /**
     * Runs on the raw set, so descriptors marked deleted are included, unlike for-each iteration.
     */
    @Override
    public void forEach(java.util.function.Consumer<? super TaskRunDescriptor> action) {
        set.forEach(action);
    }
    
    /**
     * Failures on close are logged and not rethrown.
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
     * Approves each run in memory first, then updates the storage table; if storage fails, the
     * in-memory approvals stay.
     */
    public void approve(ModuleRunDescriptor[] moduleRunDescriptors, long approveTime) throws DataStoreException {
        for (ModuleRunDescriptor rh:moduleRunDescriptors)
            rh.getTaskRunDescriptor().approve(approveTime);
        try {
            storage.updateObsoleteCurrentsTable(moduleRunDescriptors);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

    }

    /**
     * Any storage failure is converted to a DataStoreException.
     */
    public void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] moduleRunDescriptors) throws DataStoreException {
        try {
            storage.deleteFromObsoleteCurrentsTable(moduleRunDescriptors);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }
    
    /**
     * Clears only the three caches; descriptors and listeners are kept.
     */
    public void clearMemoryCaches() {
        taskRunPropertiesCache.clear();
        archiveMetaDataCache.clear();
        latestRunCache.clear();
    }

    /**
     * Counts over the raw set, so runs marked deleted are included. masterControllerId is compared
     * with TextUtils.equals, with no special case for null as in getRunningAndPending.
     */
    public int statusCount(String masterControllerId, TaskRunStatus status) {
        int count = 0;
        for (TaskRunDescriptor d : set) {
            if (d.getStatus() != status)
                continue;
            if (!TextUtils.equals(d.getMasterControllerId(), masterControllerId))
                continue;
            count += 1;
        }
        return count;
    }

}
