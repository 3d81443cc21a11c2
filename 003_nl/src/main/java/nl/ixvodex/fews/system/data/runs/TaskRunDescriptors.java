/*
 * Keeps the in-memory registry of task run descriptors, held in a concurrent set keyed by system
 * activity id, and mirrors the storage layer into it. refresh() asks the storage to scan and to
 * push new and changed runs through a callback; the callback records each run's status before its
 * first change, and afterwards refresh() fires batched pending, running, terminated and completed
 * events. Single descriptors also report status changes through a shared listener, which fires
 * completed and terminated events one run at a time. A second map holds only the pending and
 * running runs, so workflow lookups need not walk every run. The lazy loading of run properties
 * and archive metadata goes through two caches. init(config) should come before scanning or
 * adding, because each new descriptor receives the config held at that moment.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SortUtils;

public final class TaskRunDescriptors
    implements Iterable<TaskRunDescriptor>, CollectionMemorySizeProvider, nl.ixvodex.fews.openapi.TaskRunDescriptors
{
    /**
     * Base size added to the set's own usage and to every descriptor's size in getMemorySize().
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(
        TaskRunDescriptors.class);

    /**
     * Holds every known descriptor; lookups pass the system activity id string, not the
     * descriptor.
     */
    private final ConcurrentEntrySet<TaskRunDescriptor> set = new ConcurrentEntrySet<>();

    /**
     * Subset of the set with status PENDING or RUNNING, keyed by system activity descriptor. It is
     * rebuilt on each refresh, grows in add(), shrinks in statusChangeListener, and is what
     * getLatestRunningOrPending searches.
     */
    private Map<SystemActivityDescriptor, TaskRunDescriptor> pendingAndRunningMap = null;

    private final Listeners<TaskRunDescriptors> changeListeners;
    private final Listeners<TaskRunDescriptor[]> completedListeners;
    private final Listeners<TaskRunDescriptor[]> terminatedListeners;
    private final Listeners<TaskRunDescriptor[]> runningListeners;
    private final Listeners<TaskRunDescriptor[]> deletedListeners;
    private final Listeners<TaskRunDescriptor[]> pendingListeners;

    private final TaskRunDescriptorsStorage storage;
    private Config config = null;
    private final Runs runs;

    private final long defaultExpiryTimeSpanMillis;

    private final Cache<String, TaskRunProperties> taskRunPropertiesCache;
    private final Cache<String, ArchiveMetaData> archiveMetaDataCache;

    /**
     * Status of each run before its first change during the current scan. It is cleared at the
     * start of every refresh and filled only once a first refresh has finished, so the initial
     * load raises no per-status events.
     */
    private final Map<TaskRunDescriptor, TaskRunStatus> oldStatuses = new HashMap<>();
    private boolean refreshed = false;

    /**
     * Receives the storage scan results; it creates new descriptors, updates existing ones, and
     * records old statuses for refresh() to compare afterwards.
     */
    private final TaskRunDescriptorsStorage.ScanCallBack callback = new TaskRunDescriptorsStorage.ScanCallBack()
    {
        public void ensureCapacity(int capacity)
        {
            set.ensureCapacity(capacity);
        }

        public TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor)
        {
            //noinspection SuspiciousMethodCalls
            return set.get(systemActivityDescriptor.getId());
        }

        // Builds a descriptor wired to the current config, the shared unmarshaller and the status
        // listener, and adds it to the set.
        public TaskRunDescriptor found(
            SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor,
            String masterControllerId, String forecastingShellId, long creationTime, long dispatchTime,
            long scheduledDispatchTime, long expiryTime)
        {
            TaskRunDescriptor res = new TaskRunDescriptor(
                storage, systemActivityDescriptor, taskDescriptor,
                masterControllerId, forecastingShellId,
                creationTime, dispatchTime, scheduledDispatchTime,
                config, expiryTime, unmarshaller, statusChangeListener);
            set.addNew(res);
            return res;
        }

        public void clearAll()
        {
            set.clear();
        }

        // Returns false when no field differs, so the storage can tell whether the scan changed
        // anything.
        public boolean update(
            TaskRunDescriptor taskRunDescriptor, String masterControllerId, String forecastingShellId,
            long dispatchTime, long scheduledDispatchTime, long expiryTime)
        {
            if (!taskRunDescriptor.isChanged(
                masterControllerId, forecastingShellId, dispatchTime, scheduledDispatchTime, expiryTime))
                return false;

            taskRunDescriptor.update(
                masterControllerId, forecastingShellId, dispatchTime, scheduledDispatchTime, expiryTime);
            return true;
        }

        // A partition already at the requested status is not touched and reports false.
        public boolean setNonCompletionInfoStatus(
            TaskRunDescriptor taskRunDescriptor, int ensemblePartition, TaskRunStatus status)
        {
            if (taskRunDescriptor.getStatus(ensemblePartition) == status)
                return false;

            // The containsKey check keeps the earliest status of the scan. A run seen as PENDING,
            // then RUNNING, then COMPLETED during one scan is compared against PENDING and so
            // lands in the completed batch.
            if (refreshed && !oldStatuses.containsKey(taskRunDescriptor))
                oldStatuses.put(taskRunDescriptor, taskRunDescriptor.getStatus());

            taskRunDescriptor.setNonCompletionInfoStatus(ensemblePartition, status);
            return true;
        }

        public void setTaskRunCompletionInfo(
            TaskRunDescriptor taskRunDescriptor, int ensemblePartition, TaskRunStatus status,
            long completionTime, long modificationTime)
        {
            // The whole-run status is captured before the partition's completion info overwrites
            // it, just as in setNonCompletionInfoStatus.
            if (refreshed && !oldStatuses.containsKey(taskRunDescriptor))
                oldStatuses.put(taskRunDescriptor, taskRunDescriptor.getStatus());

            taskRunDescriptor.setCompletionInfo(ensemblePartition, status, completionTime, modificationTime);
        }

        public void setTimeZero(
            TaskRunDescriptor taskRunDescriptor, long time0)
        {
            taskRunDescriptor.setTime0(time0);
        }

        public void addUnexpectedColdState(
            TaskRunDescriptor taskRunDescriptor, UnexpectedColdState unexpectedColdState)
        {
            taskRunDescriptor.addUnexpectedColdState(unexpectedColdState);
        }
    };

    /**
     * Called by a descriptor when its status changes outside a scan. Only real transitions count:
     * a run going from RUNNING to TERMINATED is dropped from the pending map and sent alone to the
     * terminated listeners, and then the change listeners fire.
     */
    private void statusChangeListener(TaskRunDescriptor taskRunDescriptor, TaskRunStatus oldStatus)
    {
        TaskRunStatus newStatus = taskRunDescriptor.getStatus();
        // A run that was already completed and gets another completed status does not fire again.
        boolean completed = !oldStatus.isCompleted() && newStatus.isCompleted();
        boolean terminated = oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED;

        if (completed || terminated)
            pendingAndRunningMap.remove(taskRunDescriptor.getSystemActivityDescriptor());

        if (completed)
            completedListeners.fire(new TaskRunDescriptor[]{ taskRunDescriptor });
        if (terminated)
            terminatedListeners.fire(new TaskRunDescriptor[]{ taskRunDescriptor });
        changeListeners.fire(this);
    }

    /**
     * Stored once so that every descriptor, whether scanned or added, receives the same listener
     * instance.
     */
    private final TaskRunDescriptor.StatusChangeListener statusChangeListener = this::statusChangeListener;

    /**
     * Loads run properties and archive metadata on demand. Results are cached by run id and
     * weighted by memory size. A storage error or a null result gives null and is not cached, so
     * the next call tries the storage again.
     */
    private final TaskRunUnmarshaller unmarshaller = new TaskRunUnmarshaller()
    {
        public TaskRunProperties unmarshalTaskRunProperties(TaskRunDescriptor taskRunDescriptor)
        {
            TaskRunProperties res = taskRunPropertiesCache.get(taskRunDescriptor.getId());
            if (res != null)
                return res;

            try
            {
                res = storage.loadTaskRunProperties(taskRunDescriptor, runs);
            }
            catch (DataStoreException e)
            {
                return null;
            }

            if (res == null)
                return null;

            // The value returned by the cache is what callers get, not necessarily res itself.
            return taskRunPropertiesCache.cache(taskRunDescriptor.getId(), res, res.getMemorySize());
        }

        public ArchiveMetaData unmarshalArchiveMetaData(TaskRunDescriptor taskRunDescriptor)
        {
            ArchiveMetaData res = archiveMetaDataCache.get(taskRunDescriptor.getId());
            if (res != null)
                return res;

            try
            {
                res = storage.loadArchiveMetaData(taskRunDescriptor, runs);
                if (res == null)
                    return null;
            }
            catch (DataStoreException e)
            {
                return null;
            }

            return archiveMetaDataCache.cache(taskRunDescriptor.getId(), res, res.getMemorySize());
        }

        public Config getConfig()
        {
            return config;
        }
    };

    /**
     * The storage may be null; refresh() and get(String) then throw, because such an instance is
     * only a selection that is not bound to storage.
     */
    public TaskRunDescriptors(
        TaskRunDescriptorsStorage storage, Runs runs,
        long defaultExpiryTimeSpanMillis, Caches caches, ListenersFactory listenersFactory)
    {
        this.storage = storage;
        this.runs = runs;

        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;

        pendingAndRunningMap = new ConcurrentHashMap<>();

        // Each call to caches.add() gives a separate cache: the first is for run properties, the
        // second for archive metadata.
        this.taskRunPropertiesCache = caches.add();
        this.archiveMetaDataCache = caches.add();

        changeListeners = listenersFactory.create();
        completedListeners = listenersFactory.create();
        terminatedListeners = listenersFactory.create();
        runningListeners = listenersFactory.create();
        deletedListeners = listenersFactory.create();
        pendingListeners = listenersFactory.create();
    }

    /**
     * Descriptors that were created earlier keep the config they received when they were built.
     */
    public void init(Config config)
    {
        this.config = config;
    }

    public int size()
    {
        return set.size();
    }

    public boolean isEmpty()
    {
        return set.isEmpty();
    }

    /**
     * Brings the set in line with storage and notifies listeners. It must run with a storage
     * attached.
     */
    void refresh() throws DataStoreException
    {
        if (storage == null)
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        // Both maps are cleared before the scan, so runs that have finished or disappeared do not
        // linger; the loop below refills the map.
        pendingAndRunningMap.clear();
        oldStatuses.clear();
        storage.continueScan(runs.getSystemActivityDescriptors(), runs.getTaskDescriptors(), this, callback);

        // The pending and running map is refilled from every descriptor in the set, including
        // those whose status did not change during this scan.
        for (TaskRunDescriptor taskRunDescriptor : set)
        {
            TaskRunStatus status = taskRunDescriptor.getStatus();
            if (status == TaskRunStatus.PENDING || status == TaskRunStatus.RUNNING)
                pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
        }

        // The first refresh always notifies change listeners, even with nothing to report. Later
        // refreshes notify only when some status changed, which is the fire at the end.
        if (!refreshed)
            changeListeners.fire(this);

        refreshed = true;

        // Nothing was recorded, either because this is the first refresh or because no status
        // changed.
        if (oldStatuses.isEmpty())
            return;

        List<TaskRunDescriptor> terminatedTaskRunDescriptors = new ArrayList<>();
        List<TaskRunDescriptor> completedTaskRunDescriptors = new ArrayList<>();
        List<TaskRunDescriptor> runningTaskRunDescriptors = new ArrayList<>();
        List<TaskRunDescriptor> pendingTaskRunDescriptors = new ArrayList<>();

        for (Map.Entry<TaskRunDescriptor, TaskRunStatus> entry : oldStatuses.entrySet())
        {
            TaskRunDescriptor taskRunDescriptor = entry.getKey();
            TaskRunStatus oldStatus = entry.getValue();
            TaskRunStatus newStatus = taskRunDescriptor.getStatus();

            boolean pendingOrRunning = newStatus == TaskRunStatus.PENDING || newStatus == TaskRunStatus.RUNNING;
            if (pendingOrRunning)
                pendingAndRunningMap.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);

            // Each run is classed by the transition from its recorded old status to its current
            // one. A run that went from PENDING to RUNNING joins only the running batch.
            if (oldStatus != TaskRunStatus.PENDING && newStatus == TaskRunStatus.PENDING)
                pendingTaskRunDescriptors.add(taskRunDescriptor);

            // Removing the run from the running batch keeps a run that ended up terminated or
            // completed out of the running event.
            if (oldStatus != TaskRunStatus.TERMINATED && newStatus == TaskRunStatus.TERMINATED)
            {
                runningTaskRunDescriptors.remove(taskRunDescriptor);
                terminatedTaskRunDescriptors.add(taskRunDescriptor);
            }

            if (oldStatus != TaskRunStatus.RUNNING && newStatus == TaskRunStatus.RUNNING)
                runningTaskRunDescriptors.add(taskRunDescriptor);

            if (!oldStatus.isCompleted() && newStatus.isCompleted())
            {
                runningTaskRunDescriptors.remove(taskRunDescriptor);
                completedTaskRunDescriptors.add(taskRunDescriptor);
            }
        }

        // Events fire in the order pending, running, terminated, completed, and then a general
        // change event; each batch fires only if it is not empty.
        if (!pendingTaskRunDescriptors.isEmpty())
        {
            TaskRunDescriptor[] array = pendingTaskRunDescriptors.toArray(new TaskRunDescriptor[pendingTaskRunDescriptors.size()]);
            pendingListeners.fire(array);
        }

        if (!runningTaskRunDescriptors.isEmpty())
        {
            TaskRunDescriptor[] array = runningTaskRunDescriptors.toArray(new TaskRunDescriptor[runningTaskRunDescriptors.size()]);
            runningListeners.fire(array);
        }

        if (!terminatedTaskRunDescriptors.isEmpty())
        {
            TaskRunDescriptor[] array = terminatedTaskRunDescriptors.toArray(new TaskRunDescriptor[terminatedTaskRunDescriptors.size()]);
            terminatedListeners.fire(array);
        }

        if (!completedTaskRunDescriptors.isEmpty())
        {
            TaskRunDescriptor[] array = completedTaskRunDescriptors.toArray(new TaskRunDescriptor[completedTaskRunDescriptors.size()]);
            completedListeners.fire(array);
        }

        changeListeners.fire(this);
    }

    @Override
    public Iterator<TaskRunDescriptor> iterator()
    {
        return set.iterator();
    }

    /**
     * Rejects null and NONE; returns null when no run has that activity id.
     */
    public TaskRunDescriptor get(SystemActivityDescriptor descriptor)
    {
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, descriptor);
        //noinspection SuspiciousMethodCalls
        return set.get(descriptor.getId());
    }

    /**
     * Linear scan that compares by identity, so only the same TaskDescriptor instance matches.
     * Which run comes first depends on the set's iteration order.
     */
    public TaskRunDescriptor getFirst(TaskDescriptor taskDescriptor)
    {
        Arguments.require.notNullAndNotSame(TaskDescriptor.NONE, taskDescriptor);
        for (TaskRunDescriptor d : this)
            if (d.getTaskDescriptor() == taskDescriptor)
                return d;
        return null;
    }

    /**
     * A run is included when its task's workflow id is in the given set; an empty set gives an
     * empty array.
     */
    public TaskRunDescriptor[] getByWorkflowIds(Set<String> workflowIds)
    {
        List<TaskRunDescriptor> res = new ArrayList<>(5);
        for (TaskRunDescriptor descriptor : this)
        {
            if (!workflowIds.contains(descriptor.getTaskDescriptor().getWorkflowId()))
                continue;

            res.add(descriptor);
        }

        return res.toArray(new TaskRunDescriptor[res.size()]);
    }

    /**
     * A null mcId accepts every master controller; otherwise the match ignores case, so "MC01"
     * matches "mc01".
     */
    public TaskRunDescriptor[] getRunningAndPending(String mcId)
    {
        List<TaskRunDescriptor> res = new ArrayList<>();
        for (TaskRunDescriptor descriptor : this)
        {
            TaskRunStatus status = descriptor.getStatus();
            if (status != TaskRunStatus.RUNNING && status != TaskRunStatus.PENDING)
                continue;
            if (mcId != null && !descriptor.getMasterControllerId().equalsIgnoreCase(mcId))
                continue;

            res.add(descriptor);
        }

        return res.toArray(new TaskRunDescriptor[res.size()]);
    }

    /**
     * Snapshot of the set as an array; later changes to the set do not affect it.
     */
    public TaskRunDescriptor[] toArray()
    {
        List<TaskRunDescriptor> res = new ArrayList<>(30);
        for (TaskRunDescriptor descriptor : this)
            res.add(descriptor);

        return res.toArray(new TaskRunDescriptor[res.size()]);
    }

    /**
     * Resolves the id through the runs' activity descriptors and returns null for an unknown id.
     */
    public TaskRunDescriptor get(String systemActivityId)
    {
        if (storage == null)
            throw new IllegalStateException("storage == null, this is a selection object not bounded to a storage");

        SystemActivityDescriptor systemActivityDescriptor = runs.getSystemActivityDescriptors().get(systemActivityId);

        if (systemActivityDescriptor == null)
            return null;

        return get(systemActivityDescriptor);
    }

    /**
     * Defaults the master controller to "none" and the dispatch time to the virtual clock rounded
     * to whole seconds, which the validation in the full add() requires.
     */
    public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor)
        throws DataStoreException
    {
        return add(systemActivityDescriptor, taskDescriptor, "none",
            DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
    }

    public TaskRunDescriptor add(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor,
                                 long dispatchTime)
        throws DataStoreException
    {
        return add(systemActivityDescriptor, taskDescriptor, "none", dispatchTime);
    }

    public TaskRunDescriptor add(
        SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String masterControllerId,
        long dispatchTime)
        throws DataStoreException
    {
        // A NONE task is accepted only for an SSD activity, and dispatchTime must already be
        // rounded to whole seconds.
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
            .not(taskDescriptor == TaskDescriptor.NONE && systemActivityDescriptor.getType() != SystemActivityType.SSD)
            .roundedToWholeSeconds(dispatchTime);

        TaskRunDescriptor res =
            new TaskRunDescriptor(
                storage, systemActivityDescriptor, taskDescriptor,
                masterControllerId, config, unmarshaller,
                dispatchTime, getExpiryTime(taskDescriptor), statusChangeListener);

        // The duplicate check, the storage write and the insertion share one lock with
        // afterStorageReplaced and compactCacheFiles. Storage is written first, so if addAll
        // throws the set is left unchanged.
        synchronized (this)
        {
            // Duplicate ids are allowed while FssEnsembleRun reports a partitioned run.
            if (set.contains(res.getSystemActivityDescriptor().getId()) && !FssEnsembleRun.isPartitioned())
                throw new IllegalStateException("Task run descriptor already added");
            storage.addAll(new TaskRunDescriptor[]{ res });
            set.add(res);
            pendingAndRunningMap.put(res.getSystemActivityDescriptor(), res);
        }
        // Fired outside the lock, so listeners that call back into this object do not hold it.
        changeListeners.fire(this);
        return res;
    }

    /**
     * A NONE task never expires in practice (YEAR3000). Long.MIN_VALUE marks a task with no own
     * span, which then takes the default. With a span of one hour, the run expires one hour from
     * the virtual clock, rounded to whole seconds, unless the task itself expires earlier, since
     * the smaller of the two wins.
     */
    private long getExpiryTime(TaskDescriptor taskDescriptor)
    {
        if (taskDescriptor == TaskDescriptor.NONE)
            return DateUtils.YEAR3000;

        TaskProperties taskProperties = taskDescriptor.getTaskProperties();
        // Null task properties mean the task has been deleted, so no run may be added for it.
        if (taskProperties == null)
            throw new IllegalArgumentException(taskDescriptor + " is deleted");

        long expiryTimeSpanMillis = taskProperties.getRunExpiryMillis() == Long.MIN_VALUE
            ? defaultExpiryTimeSpanMillis
            : taskProperties.getRunExpiryMillis();

        long expiryTime =
            DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis() + expiryTimeSpanMillis);
        return Math.min(expiryTime, taskDescriptor.getExpiryTime());
    }

    /**
     * NONE is never contained; any other descriptor matches by activity id, not by identity.
     */
    public boolean contains(TaskRunDescriptor taskRunDescriptor)
    {
        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return false;
        return set.contains(taskRunDescriptor.getSystemActivityDescriptor().getId());
    }

    /**
     * Each listener is registered with an owner object, which is passed on to the Listeners
     * instance together with the listener.
     */
    public void addChangeListener(Object owner, Listener<TaskRunDescriptors> changeListener)
    {
        changeListeners.add(owner, changeListener);
    }

    public void addCompletedListener(Object owner, Listener<TaskRunDescriptor[]> listener)
    {
        completedListeners.add(owner, listener);
    }

    public void addTerminatedListener(Object owner, Listener<TaskRunDescriptor[]> listener)
    {
        terminatedListeners.add(owner, listener);
    }

    public void addRunningListener(Object owner, Listener<TaskRunDescriptor[]> listener)
    {
        runningListeners.add(owner, listener);
    }

    public void addDeletedListener(Object owner, Listener<TaskRunDescriptor[]> listener)
    {
        deletedListeners.add(owner, listener);
    }

    public void addPendingListener(Object owner, Listener<TaskRunDescriptor[]> listener)
    {
        pendingListeners.add(owner, listener);
    }

    /**
     * Picks the completed, not failed run with the latest creation time. Because the check is
     * strictly less than, a later run in the iteration with the same creation time replaces the
     * earlier one.
     */
    public TaskRunDescriptor getLatestNotFullyFailed()
    {
        TaskRunDescriptor res = null;
        long latestTime = Long.MIN_VALUE;
        for (TaskRunDescriptor taskRunDescriptor : this)
        {
            if (taskRunDescriptor.getCreationTime() < latestTime)
                continue;

            if (!taskRunDescriptor.getStatus().isCompleted())
                continue;

            if (taskRunDescriptor.getStatus().isFailed())
                continue;

            res = taskRunDescriptor;
            latestTime = taskRunDescriptor.getCreationTime();
        }

        return res;
    }

    /**
     * Same search as above, restricted to RUNNING runs.
     */
    public TaskRunDescriptor getLatestNotFullyFailedRunning()
    {
        TaskRunDescriptor res = null;
        long latestTime = Long.MIN_VALUE;
        for (TaskRunDescriptor taskRunDescriptor : this)
        {
            if (taskRunDescriptor.getCreationTime() < latestTime)
                continue;

            if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
                continue;

            if (taskRunDescriptor.getStatus().isFailed())
                continue;

            res = taskRunDescriptor;
            latestTime = taskRunDescriptor.getCreationTime();
        }

        return res;
    }

    /**
     * Latest creation time among the runs that the module run descriptors treat as the current
     * forecast.
     */
    public TaskRunDescriptor getLatestCurrent(ModuleRunDescriptors moduleRunDescriptors)
    {
        TaskRunDescriptor res = null;
        long latestTime = Long.MIN_VALUE;
        for (TaskRunDescriptor taskRunDescriptor : this)
        {
            if (!moduleRunDescriptors.isForecastCurrent(taskRunDescriptor))
                continue;

            if (taskRunDescriptor.getCreationTime() < latestTime)
                continue;

            res = taskRunDescriptor;
            latestTime = taskRunDescriptor.getCreationTime();
        }

        return res;
    }

    /**
     * The finder gets the current best result and decides whether each candidate should replace
     * it, so the ranking lives there.
     */
    public TaskRunDescriptor getLatestTaskRun(
        WorkflowDescriptor workflowDescriptor, Properties properties,
        ModuleInstanceDescriptors moduleInstanceDescriptors,
        ModuleInstanceDescriptors allModuleInstanceDescriptors)
    {
        TaskRunDescriptor res = null;
        for (TaskRunDescriptor taskRunDescriptor : this)
        {
            if (!TaskRunDescriptorFinder.verifyTaskRunDescriptor(taskRunDescriptor, res, workflowDescriptor, properties,
                moduleInstanceDescriptors, allModuleInstanceDescriptors))
                continue;

            res = taskRunDescriptor;
        }

        return res;
    }

    /**
     * Searches only the pending and running map, so it depends on refresh() and
     * statusChangeListener keeping that map current.
     */
    public TaskRunDescriptor getLatestRunningOrPending(
        WorkflowDescriptor workflowDescriptor, Properties properties,
        ModuleInstanceDescriptors moduleInstanceDescriptors,
        RegionModuleInstanceDescriptors allModuleInstanceDescriptors)
    {
        TaskRunDescriptor res = null;
        for (TaskRunDescriptor taskRunDescriptor : this.pendingAndRunningMap.values())
        {
            if (!TaskRunDescriptorFinder.verifyTaskRunDescriptor(taskRunDescriptor, res, workflowDescriptor, properties,
                moduleInstanceDescriptors, allModuleInstanceDescriptors))
                continue;

            res = taskRunDescriptor;
        }

        return res;
    }

    /**
     * The set is emptied before the storage switch and the change listeners fire afterwards; the
     * next refresh loads the runs again.
     */
    void afterStorageReplaced() throws DataStoreException
    {
        set.clear();
        synchronized (this)
        {
            storage.afterStorageReplaced();
        }
        changeListeners.fire(this);
    }

    /**
     * Matches run ids that start with the session's id followed by an underscore; a session with
     * id "S1" matches "S1_4" but not "S10_4".
     */
    public TaskRunDescriptor[] getCreatedLocalByOcSession(
        SystemActivityDescriptor sessionSystemActivityDescriptor)
    {
        List<TaskRunDescriptor> res = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : this)
        {
            if (!taskRunDescriptor.getId().startsWith(sessionSystemActivityDescriptor.getId() + '_'))
                continue;

            res.add(taskRunDescriptor);
        }

        return res.toArray(new TaskRunDescriptor[res.size()]);
    }

    /**
     * Every run is checked first, so a single non-temporary run aborts the call before anything is
     * removed.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptorSelection)
        throws DataStoreException
    {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection)
            if (!taskRunDescriptor.isTemporary())
                throw new IllegalArgumentException("!taskRunDescriptor.isTemporary()");

        boolean changed = false;
        ArrayList<TaskRunDescriptor> list = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptorSelection)
        {
            // Runs that are no longer in the set are skipped; they are neither deleted from
            // storage nor reported as deleted.
            boolean successful = set.remove(taskRunDescriptor);
            if (!successful)
                continue;

            changed = true;
            list.add(taskRunDescriptor);
            storage.deleteTemporaryRun(taskRunDescriptor);
        }

        if (!changed)
            return;

        changeListeners.fire(this);
        deletedListeners.fire(list.toArray(new TaskRunDescriptor[list.size()]));
    }

    /**
     * Expiry times are brought up to date and stale runs dropped before the storage compacts its
     * files under the lock.
     */
    public void compactCacheFiles() throws DataStoreException
    {
        updateExpiryTimesAndRemoveDeletedFromMemory();
        synchronized (this)
        {
            storage.compactCacheFiles(this);
        }
    }

    /**
     * Copies the expiry times from storage and drops non-temporary runs that storage no longer
     * lists.
     */
    public void updateExpiryTimesAndRemoveDeletedFromMemory()
        throws DataStoreException
    {
        // New flags are cleared first; a run added after this point still carries the flag and is
        // kept below even when the storage map lacks it.
        set.forEach(TaskRunDescriptor::clearNewFlag);
        Map<TaskRunDescriptor, Long> expiryTimes = storage.getNonTemporaryExpiryTimes(this);

        boolean removed = false;
        Iterator<TaskRunDescriptor> iterator = iterator();
        while (iterator.hasNext())
        {
            TaskRunDescriptor descriptor = iterator.next();
            // Temporary runs are skipped because the storage returns expiry times only for
            // non-temporary runs.
            if (descriptor.isTemporary())
                continue;

            Long expiryTime = expiryTimes.get(descriptor);
            if (expiryTime == null)
            {
                if (descriptor.isNew())
                    continue;

                // Marked deleted before removal so that code still holding the descriptor can see
                // it is gone.
                descriptor.markDeleted();
                iterator.remove();
                removed = true;
                continue;
            }

            descriptor.setExpiryTime(expiryTime);
        }

        if (removed)
            changeListeners.fire(this);
    }

    /**
     * Turns a temporary IFD run into a permanent one. The activity is flagged temporary while its
     * properties and archive metadata are read and the temporary copy is deleted, then it is
     * flagged permanent again (also on failure) before it is stored as a normal run.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor)
        throws DataStoreException
    {
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        systemActivityDescriptor.setTemporary(true);
        TaskRunProperties taskRunProperties;
        ArchiveMetaData archiveMetaData;
        try
        {
            taskRunProperties = taskRunDescriptor.getTaskRunProperties();
            archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            storage.deleteTemporaryRun(taskRunDescriptor);
        }
        finally
        {
            systemActivityDescriptor.setTemporary(false);
        }

        storage.addAll(new TaskRunDescriptor[] { taskRunDescriptor });

        // Only forecast runs also store completion data and archive metadata; the others are
        // finished once they are added.
        if (!taskRunDescriptor.isForecast())
            return;

        if (taskRunProperties == null)
            throw new DataStoreException("taskRunProperties == null");

        if (archiveMetaData == null)
            throw new DataStoreException("archiveMetaData == null");

        // The run time is set only while the two writes run and is cleared in finally, even when a
        // write fails.
        TaskRunTime runTime = new TaskRunTime(taskRunDescriptor, taskRunProperties, archiveMetaData);
        taskRunDescriptor.setRunTime(runTime);
        try
        {
            storage.addTaskRunCompletion(taskRunDescriptor);
            storage.addArchiveMetaData(taskRunDescriptor);
        }
        finally
        {
            taskRunDescriptor.setRunTime(null);
        }
    }

    /**
     * Keeps the runs in iteration order; an empty list means no run matched.
     */
    public List<TaskRunDescriptor> find(TaskRunSelector selector)
    {
        List<TaskRunDescriptor> res = new ArrayList<>();
        for (TaskRunDescriptor taskRunDescriptor : this)
            if (selector.isSelected(taskRunDescriptor))
                res.add(taskRunDescriptor);

        return res;
    }

    /**
     * Delegates to the activity descriptors, so run ids share their interned strings.
     */
    public String intern(String taskRunId)
    {
        return runs.getSystemActivityDescriptors().intern(taskRunId);
    }

    /**
     * Temporary IFD runs are the ones saveIfdRun can make permanent or deleteTemporaryRuns can
     * drop.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns()
    {
        List<TaskRunDescriptor> res = new ArrayList<>(10);
        for (TaskRunDescriptor taskRunDescriptor : this)
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
                && taskRunDescriptor.getSystemActivityDescriptor().isTemporary())
                res.add(taskRunDescriptor);

        return TaskRunDescriptorSelection.asSelection(res);
    }

    /**
     * Same as above, limited to tasks whose workflow id is in the given set.
     */
    public TaskRunDescriptorSelection getTemporaryIfdRuns(Set<String> workflowIds)
    {
        List<TaskRunDescriptor> res = new ArrayList<>(10);
        for (TaskRunDescriptor taskRunDescriptor : this)
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
                && taskRunDescriptor.getSystemActivityDescriptor().isTemporary()
                && workflowIds.contains(taskRunDescriptor.getTaskDescriptor().getWorkflowId()))
                res.add(taskRunDescriptor);

        return TaskRunDescriptorSelection.asSelection(res);
    }

    public boolean containsTemporaryIfdRuns()
    {
        for (TaskRunDescriptor taskRunDescriptor : this)
            if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
                && taskRunDescriptor.getSystemActivityDescriptor().isTemporary())
                return true;

        return false;
    }

    /**
     * Adds the shallow size, the set's overhead and each descriptor's own estimate.
     */
    public long getMemorySize()
    {
        long res = SHALLOW_MEMORY_SIZE;
        res += set.getShallowMemUsage();
        for (TaskRunDescriptor taskRunDescriptor : set)
            res += taskRunDescriptor.getMemorySize();
        return res;
    }

    /**
     * Picks, for each forecast workflow, the approved non-MC run with the latest time zero that is
     * at least the workflow's delay old. With a delay of one hour and time zero T, a run counts
     * only when waterCoachTime is at least T plus one hour.
     */
    public TaskRunDescriptorSelection getWaterCoachCurrentRuns(
        long waterCoachTime, WorkflowDescriptors workflowDescriptors)
    {
        TaskRunDescriptor[] sortedArray = toArray();
        SortUtils.sort(
            sortedArray,
            new TaskRunDescriptor[sortedArray.length],
            TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);

        Map<WorkflowDescriptor, TaskRunDescriptor> res = new HashMap<>();
        // The array is sorted new to old and walked from its end, so runs are visited oldest
        // first. With the less-or-equal test on time zero, a newer run replaces an older one that
        // has the same time zero.
        for (int i = sortedArray.length - 1; i >= 0; i--)
        {
            TaskRunDescriptor taskRunDescriptor = sortedArray[i];
            TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
            if (taskDescriptor.isMCTask() || !taskRunDescriptor.getStatus().isApproved())
                continue;

            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskDescriptor.getWorkflowId());
            if (workflowDescriptor == null || !workflowDescriptor.isForecast())
                continue;

            if (waterCoachTime < taskRunDescriptor.getTime0() + workflowDescriptor.getWaterCoachDelaySpanMillis())
                continue;

            TaskRunDescriptor existingTaskRunDescriptor = res.get(workflowDescriptor);
            if (existingTaskRunDescriptor == null || existingTaskRunDescriptor.getTime0() <= taskRunDescriptor.getTime0())
                res.put(workflowDescriptor, taskRunDescriptor);
        }

        return TaskRunDescriptorSelection.asSelection(res.values());
    }

    /**
     * The cast throws ClassCastException for a descriptor that is not this package's
     * TaskDescriptor.
     */
    public nl.ixvodex.fews.openapi.TaskRunDescriptor getFirst(nl.ixvodex.fews.openapi.TaskDescriptor descriptor)
    {
        return getFirst((TaskDescriptor) descriptor);
    }

    @Override
    public void forEach(Consumer<? super TaskRunDescriptor> action)
    {
        set.forEach(action);
    }

    /**
     * Passes this object to the storage so it can finish its work on the registry before closing.
     */
    void close() throws DataStoreException
    {
        storage.close(this);
    }
}
