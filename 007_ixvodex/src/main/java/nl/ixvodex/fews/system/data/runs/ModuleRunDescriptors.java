/*
 * Keeps the in-memory index of module runs, each tied to a task run, and tracks which run is
 * current for each module instance (or prefixed group) and ensemble pair. Runs enter either from a
 * storage scan, through the scan callback during refresh, or from addIfAbsent while a task runs.
 * Non-temporary new runs are queued and written to storage by flush. Whenever the current runs
 * change, the single-entry caches and the forecast map are reset and the change listeners get the
 * affected runs. A per-run chain cache is emptied whenever the scan adds a run and is pruned of
 * deleted task runs by removeOrphansFromMemory.
 */
package nl.ixvodex.fews.system.data.runs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunDescriptors implements ExtendedIterable<ModuleRunDescriptor>, CollectionMemorySizeProvider {

	public static final Clasz<ModuleRunDescriptors> clasz = Clasz.get(ModuleRunDescriptors.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Backing store that is scanned on refresh and receives flushed, deleted and index-compaction
     * requests.
     */
    private final ModuleRunDescriptorsStorage storage;
	/**
	 * Held by flush so that only one flush at a time drains the unsaved queue into storage.
	 */
	private final AutoLock writeLock = new AutoLock();
    /**
     * Every known module run, found through a hash of (task run, module id or prefixed group id,
     * ensemble id) plus an equality predicate; intern makes each such key map to one instance.
     */
    private final ConcurrentEntrySet<ModuleRunDescriptor> set = new ConcurrentEntrySet<>();

    /**
     * Lazily built forecast lookup; null means it must be rebuilt, and every change to the current
     * runs sets it back to null.
     */
    private volatile Map<SystemActivityDescriptor, TaskRunDescriptor> currentForecasts = null;

    /**
     * Module runs grouped by task run; each list is a synchronized list created with putIfAbsent,
     * so concurrent creators end up sharing one list.
     */
    private final ConcurrentMap<TaskRunDescriptor, List<ModuleRunDescriptor>> taskRunChildren = new ConcurrentHashMap<>();

    /**
     * The current module run for each module and ensemble key, including temporary local currents
     * that can overrule the central ones.
     */
    private final ActiveModuleRuns currentRuns;
    private final TaskRunDescriptors taskRunDescriptors;

    /**
     * Non-temporary runs added since the last flush; addIfAbsent flushes once this reaches 100
     * entries.
     */
    private final ConcurrentLinkedQueue<ModuleRunDescriptor> unsavedDescriptors = new ConcurrentLinkedQueue<>();

    /**
     * Single-entry lookup cache for getByModuleInstanceIdOrPrefixedGroupId; cleared when runs are
     * deleted so a removed run is not returned again.
     */
    private ModuleRunDescriptor lastReturnedModuleRunDescriptor = null;
    /**
     * Single-entry caches of the last isCurrent answer, one for true and one for false; they must
     * be nulled whenever currentRuns changes or isCurrent would return a stale answer.
     */
    private ModuleRunDescriptor lastCheckedCurrentModuleRunDescriptor = null;
    private ModuleRunDescriptor lastCheckedNonCurrentModuleRunDescriptor = null;

    /**
     * Scratch map used only inside refreshCurrents under its own monitor, holding one new current
     * per (module id, ensemble id) key.
     */
    private final Map<Box<String, String>, ModuleRunDescriptor> newCurrents = new LinkedHashMap<>();
    /**
     * Lowest approved time seen during the current refresh; refreshCurrents only reconsiders runs
     * approved at or after it.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;

    /**
     * Passed to every module run this class creates, so that each run can ask whether it is
     * current and fetch its chain.
     */
    private final ModuleRunDescriptor.Currents currents = new ModuleRunDescriptor.Currents() {
        @Override
        public boolean isCurrent(ModuleRunDescriptor moduleRunDescriptor) {
            // Pointer comparison against the last answers avoids a currentRuns lookup when the
            // same run is asked about again.
            if (lastCheckedCurrentModuleRunDescriptor == moduleRunDescriptor)
                return true;
            if (lastCheckedNonCurrentModuleRunDescriptor == moduleRunDescriptor)
                return false;
            boolean current = moduleRunDescriptor.equals(currentRuns.get(
                    moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                    moduleRunDescriptor.getEnsembleId()));
            if (current)
                lastCheckedCurrentModuleRunDescriptor = moduleRunDescriptor;
            else
                lastCheckedNonCurrentModuleRunDescriptor = moduleRunDescriptor;
            return current;
        }

        @Override
        public boolean isCurrentIgnoreLocalRuns(ModuleRunDescriptor moduleRunDescriptor) {
            // When a temporary local current overrules the key, the answer comes from the central
            // current that ignores local runs; otherwise the normal isCurrent path, with its
            // caches, is used.
            return !currentRuns.isOverruledByTemporaryLocalCurrent(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                    moduleRunDescriptor.getEnsembleId()) ?
                        isCurrent(moduleRunDescriptor) :
                        moduleRunDescriptor.equals(currentRuns.getIgnoreLocalRuns(
                                moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                                moduleRunDescriptor.getEnsembleId()));
        }

        @Override
        public ModuleRunChain getChain(ModuleRunDescriptor moduleRunDescriptor) {
            return ModuleRunDescriptors.this.getChain(moduleRunDescriptor);
        }
    };

	private final Listeners<ModuleRunDescriptor[]> currentsChangeListeners;
    /**
     * Chains built by ModuleRunChain.create, keyed by module run; cleared on each newly scanned
     * run and cleared fully in clearAll.
     */
    private final Cache<ModuleRunDescriptor, ModuleRunChain> chainCache;

	/**
	 * Receives runs found by storage.continueScan and interns them into the set and the
	 * per-task-run lists.
	 */
	private final ModuleRunDescriptorsStorage.ScanCallBack scanCallBack = new ModuleRunDescriptorsStorage.ScanCallBack() {

        // Remembers the children list of the last task run seen, so consecutive finds for the same
        // task run skip the map lookup.
        TaskRunDescriptor lastTaskRunDescriptor = null;
        List<ModuleRunDescriptor> children = null;

        @Override
        public void ensureCapacity(int indexSize) {
            set.ensureCapacity(indexSize);
        }

        @Override
        public ModuleRunDescriptor found(TaskRunDescriptor taskRunDescriptor, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId, String previousTaskRunIdPrefix, int previousMainIntId, int previousSubIntId) {
            // A run already in the set is not recreated; null tells the scanner nothing new was
            // added.
            ModuleRunDescriptor stored = set.get(
                    ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId),
                    existing -> existing.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
            if (stored != null)
                return null;

            ModuleRunDescriptor moduleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId, currents);
            // Only when this new instance wins the intern does it count: it may lower the earliest
            // approved time and it empties chainCache, because existing chains could now need to
            // include it.
            if (set.intern(moduleRunDescriptor) == moduleRunDescriptor) {
                lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, taskRunDescriptor.getApprovedTime());
                chainCache.clear();
                // Reloads the cached list when the task run changes. The putIfAbsent fallback
                // keeps one shared list even if addIfAbsent created it at the same time.
                if (children == null || lastTaskRunDescriptor != taskRunDescriptor) {
                    lastTaskRunDescriptor = taskRunDescriptor;
                    assert lastTaskRunDescriptor != null;
                    children = taskRunChildren.get(lastTaskRunDescriptor);
                    if (children == null) {
                        children = Collections.synchronizedList(new ArrayList<ModuleRunDescriptor>());
                        List<ModuleRunDescriptor> previous = taskRunChildren.putIfAbsent(lastTaskRunDescriptor, children);
                        if (previous != null) children = previous;
                    }
                }
                children.add(moduleRunDescriptor);
                return moduleRunDescriptor;
            }
            // Another instance with the same key was interned first, so this one is dropped.
            return null;
        }

        public ModuleRunDescriptor get(TaskRunDescriptor taskRunDescriptor, String moduleInstanceIdOrPrefixedGroupId, String ensembleId) {
            return ModuleRunDescriptors.this.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        }

        @Override
        public void clearAll() {
            // Empties the chains, the set, the currents and the children map, so the following
            // scan rebuilds everything from storage.
            chainCache.clear();
            set.clear();
            currentRuns.clear();
            taskRunChildren.clear();
        }
    };

    /**
     * Removes temporary task runs and their module runs from memory only; every run in the
     * selection must be temporary. Caches and listeners are touched only when the rollback
     * actually ended some local currents.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection runs) {
        Arguments.require.isTrueForEach(TaskRunDescriptor::isTemporary, runs);
        lastReturnedModuleRunDescriptor = null;
        TaskRunDescriptor.removeTaskRuns(set, runs);
        TaskRunDescriptor.removeTaskRuns(unsavedDescriptors, runs);
        for (TaskRunDescriptor tr : runs)
            taskRunChildren.remove(tr);
        ModuleRunDescriptor[] nowNoneCurrentModuleRuns = currentRuns.rollbackTemporaryLocalCurrents(runs);
        if (nowNoneCurrentModuleRuns.length == 0)
            return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentForecasts = null;
        currentsChangeListeners.fire(nowNoneCurrentModuleRuns);
    }

    /**
     * Removes runs from memory first and then from storage. A storage failure is only logged, so
     * memory and storage can disagree afterwards. If any removed run was current,
     * refreshCurrents(Long.MIN_VALUE) reconsiders every run whatever its approved time.
     */
    public void delete(ModuleRunDescriptor[] moduleRuns) {
        lastReturnedModuleRunDescriptor = null;
        List<ModuleRunDescriptor> descriptors = Arrays.asList(moduleRuns);
        set.removeAll(descriptors);
        unsavedDescriptors.removeAll(descriptors);
        try {
            storage.delete(moduleRuns);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (currentRuns.remove(moduleRuns))
            refreshCurrents(Long.MIN_VALUE);
    }

    /**
     * Storage failures are wrapped by DataStoreException.convert.
     */
    public void updateExpiryTime(TaskRunDescriptor tr, long expiryTimeMillis) throws DataStoreException {
        try {
            storage.updateExpiryTime(tr, expiryTimeMillis);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * currentRuns always starts empty; the first refresh fills it.
     */
    public ModuleRunDescriptors(ModuleRunDescriptorsStorage storage, TaskRunDescriptors taskRunDescriptors, Caches caches, ListenersFactory listenersFactory) {
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
		this.currentRuns = new ActiveModuleRuns();
        // The chain cache is registered with the shared Caches.
        chainCache = caches.add();
		currentsChangeListeners = listenersFactory.get();
	}

    /**
     * Scans storage from startTime, during which found may lower lastRefreshEarliestApprovedTime
     * below startApproveTime. Example: start approve time 1000 and a scanned run approved at 800
     * means runs approved at 800 or later are then reconsidered for current.
     */
    void refresh(long startTime, long startApproveTime, boolean compactIndexFiles) throws Exception {
        this.lastRefreshEarliestApprovedTime = startApproveTime;
		storage.continueScan(scanCallBack, taskRunDescriptors, startTime, compactIndexFiles);
        refreshCurrents(lastRefreshEarliestApprovedTime);
	}

    /**
     * Offers each qualifying run to currentRuns and collects the ones that became current for a
     * key that no temporary local current overrules. Nothing is reset or fired when no key
     * changed. The listeners are fired after the synchronized block, so listener code does not run
     * while newCurrents is locked.
     */
    private void refreshCurrents(long earliestApprovedTime) {
        ModuleRunDescriptor[] newCurrentsArray;
        synchronized (newCurrents) {
            newCurrents.clear();
            for (ModuleRunDescriptor moduleRunDescriptor : set) {
                TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
                // Partitioned runs compete for current only once they are approved; older approved
                // runs were already handled in earlier refreshes.
                if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !taskRunDescriptor.getStatus().isApproved()) continue; // ignore partitioned non approved runs
                if (taskRunDescriptor.getApprovedTime() < earliestApprovedTime) continue; // ignore runs that are approved or made current during previous refresh iterations
                boolean isLocalCurrentExisting = currentRuns.isOverruledByTemporaryLocalCurrent(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId());
                // The boolean arguments are passed as they stand; a true result, without a prior
                // local overrule, means the key got this run as its new current.
                boolean isLocalCurrentSet = currentRuns.put(moduleRunDescriptor, false, true, false);
                if (isLocalCurrentSet && !isLocalCurrentExisting) {
                    // Replacing by key leaves one entry per (module id, ensemble id), the last run
                    // offered for it.
                    CollectionUtils.replace(newCurrents, new Box<>(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId()), moduleRunDescriptor);
                }
            }
            if (newCurrents.isEmpty()) return;
            currentForecasts = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            newCurrentsArray = ModuleRunDescriptor.clasz.newArrayFrom(newCurrents.values());
        }
        currentsChangeListeners.fire(newCurrentsArray);
    }

    /**
     * Ends every temporary local current; caches are cleared and listeners fired only when at
     * least one run stopped being current.
     */
    public void rollbackTemporaryLocalCurrents() {
        ModuleRunDescriptor[] nowNoneCurrentModuleRuns = currentRuns.rollbackTemporaryLocalCurrents();
        if (nowNoneCurrentModuleRuns.length == 0)
			return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentForecasts = null;
        currentsChangeListeners.fire(nowNoneCurrentModuleRuns);
    }

    /**
     * Same as the no-argument rollback, but only for local currents of the given task runs.
     */
    public void rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection taskRunDescriptors) {
        ModuleRunDescriptor[] nowNoneCurrentModuleRuns = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptors);
        if (nowNoneCurrentModuleRuns.length == 0)
			return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentForecasts = null;
        currentsChangeListeners.fire(nowNoneCurrentModuleRuns);
    }

    public int size() {
        return set.size();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Diagnostic figure taken from the hash set's buckets.
     */
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * The iterator comes straight from the set and supports remove, which cancelTemporary and
     * removeOrphansFromMemory use to delete runs in place.
     */
    @Override
    public Iterator<ModuleRunDescriptor> iterator() {
        return set.iterator();
    }

    /**
     * Looks up the task run of the system activity first and returns null when there is none. The
     * main ensemble (ONLY_MAIN) is searched with a null ensemble id.
     */
    public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(SystemActivityDescriptor systemActivityDescriptor, final String moduleInstanceIdOrPrefixedGroupId, Ensemble ensemble) {
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
                .notNull(ensemble);
        TaskRunDescriptor run = taskRunDescriptors.get(systemActivityDescriptor);
        if (run == null)
            return null;
        return getByModuleInstanceIdOrPrefixedGroupId(run, moduleInstanceIdOrPrefixedGroupId, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    /**
     * The main ensemble must be passed as null and never as the id "main", matching how runs are
     * hashed. A hit on the last returned run skips the hash lookup; misses are not cached, and
     * null is returned for an unknown key.
     */
    public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNull(moduleInstanceIdOrPrefixedGroupId)
                .notEquals("main", ensembleId);
        ModuleRunDescriptor lastReturned = lastReturnedModuleRunDescriptor;
        if (lastReturned != null && lastReturned.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId))
            return lastReturned;
        ModuleRunDescriptor md = set.get(
                ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId),
                moduleRunDescriptor -> moduleRunDescriptor.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
        if (md != null)
            lastReturnedModuleRunDescriptor = md;
        return md;
    }

    /**
     * Converts the ensemble the same way as the system-activity overload, ONLY_MAIN becoming null,
     * and looks up by the module's id or prefixed group id.
     */
    public ModuleRunDescriptor get(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNull(moduleInstanceDescriptor);
        String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
        return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
    }

    /**
     * Adds a permanent run with no state, so the previous run in the chain is taken from the
     * active run.
     */
    public ModuleRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        return addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble, null, false);
    }

    /**
     * Returns the existing run or creates one, chained to a resolved previous run; the task run
     * must be real, not a dummy, and running.
     */
    public ModuleRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, State state, boolean temporary) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor)
                .notNull(ensemble)
                        .not(taskRunDescriptor.isDummy())
                        .isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor);
        ModuleRunDescriptor moduleRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // Flushes before queueing another entry once 100 are unsaved, but only if this call would
        // queue one, meaning a permanent run that is new or not yet marked for the current
        // partition.
        if (!temporary && (moduleRunDescriptor == null || !moduleRunDescriptor.isAddedForCurrentFssPartition()) && unsavedDescriptors.size() >= 100)
            flush();
        assert moduleRunDescriptor == null || moduleRunDescriptor.isAddedForCurrentFssPartition()
                || moduleRunDescriptor.isTemporary() || FssPartitionedRun.isPartitioned();
        assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() ==
                FssPartitionedRun.getPartitionCount();
        if (moduleRunDescriptor == null) {
            ModuleRunDescriptor previousModuleRunDescriptor = resolvePreviousModuleRunDescriptorForNew(taskRunDescriptor, moduleInstanceDescriptor, ensemble, state);
            moduleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, moduleInstanceDescriptor, ensemble, previousModuleRunDescriptor, currents);
            // If another thread interned the same key first, its instance is used and no second
            // child is added.
            ModuleRunDescriptor interned = set.intern(moduleRunDescriptor);
            if (interned == moduleRunDescriptor) {
                List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
                if (children == null) {
                    children = Collections.synchronizedList(new ArrayList<ModuleRunDescriptor>());
                    List<ModuleRunDescriptor> previous = taskRunChildren.putIfAbsent(taskRunDescriptor, children);
                    if (previous != null) children = previous;
                }
                children.add(moduleRunDescriptor);
            } else {
                moduleRunDescriptor = interned;
            }
        }
        // Temporary runs stay in memory only and are never queued for saving.
        if (temporary)
            return moduleRunDescriptor;
        // A run first made temporary becomes permanent here. markAddedForCurrentFssPartition
        // returning false means it was already queued for this partition, so it is not queued
        // twice.
        moduleRunDescriptor.setTemporary(false);
        if (!moduleRunDescriptor.markAddedForCurrentFssPartition())
            return moduleRunDescriptor;
        unsavedDescriptors.add(moduleRunDescriptor);
        return moduleRunDescriptor;
    }

    /**
     * Chooses the run that a new module run continues from, or NONE to start a new chain. A
     * simulated historical module instance, if configured, is searched in place of the module,
     * with the main ensemble only.
     */
    private ModuleRunDescriptor resolvePreviousModuleRunDescriptorForNew(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, State state) {
        // A cold state selection breaks the chain unless the global property
        // USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION is true.
        if (
                taskRunDescriptor.getTaskDescriptor().getTaskProperties().isColdStateSelected() &&
                !continueModuleRunChainWithColdStateSelection())
            return ModuleRunDescriptor.NONE;
        ModuleInstanceDescriptor simulatedHistorical = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        ModuleInstanceDescriptor search = simulatedHistorical == ModuleInstanceDescriptor.NONE ? moduleInstanceDescriptor : simulatedHistorical;
        Ensemble active = simulatedHistorical == ModuleInstanceDescriptor.NONE ? ensemble : Ensemble.ONLY_MAIN;
        ModuleRunDescriptor previousModuleRunDescriptor;
        // A given state counts only when it belongs to the searched, ungrouped module instance;
        // the run that produced it becomes the previous run, and a cold state starts a new chain.
        if (
                state != null &&
                search.getGroup() == ModuleInstanceGroup.NONE &&
                search.idEquals(state.getModuleInstanceId())) {
            if (state.isCold())
                return ModuleRunDescriptor.NONE;
            if (log.isDebugEnabled()) {
                ModuleRunDescriptor current = getActive(taskRunDescriptor, search, ensemble);
                if (current.getTaskRunDescriptor() == state.getTaskRunDescriptor())
                    log.debug((String) null);
                else
                    log.debug("State not produced by current module run,"
                            + " start new branch from module run that produced the state,"
                            + " current " + current
                            + ", state module run " + state.getTaskRunDescriptor());
            }
            // The state's ensemble member decides which module run of the state's task run is
            // used; when there is none, a new chain starts.
            previousModuleRunDescriptor = get(state.getTaskRunDescriptor(), search, state.getEnsembleMember().asList());
            if (previousModuleRunDescriptor == null)
                return ModuleRunDescriptor.NONE;
        } else {
            previousModuleRunDescriptor = getActive(taskRunDescriptor, search, active);
        }
        // A previous run from another task run of type IFD is never continued from.
        if (previousModuleRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor &&
                previousModuleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.IFD)
            return ModuleRunDescriptor.NONE;
        // A run of the same task run for the same module and ensemble would be the new run itself,
        // so no previous run is used.
        if (previousModuleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor &&
                previousModuleRunDescriptor.appliesTo(moduleInstanceDescriptor, ensemble))
            return ModuleRunDescriptor.NONE;
        return previousModuleRunDescriptor;
    }

    /**
     * Drops the task run's temporary runs, first from the set through the iterator and then from
     * its children list. The list is rebuilt from a snapshot, keeping only the non-temporary
     * children.
     */
    public void cancelTemporary(TaskRunDescriptor taskRunDescriptor) {
        Iterator<ModuleRunDescriptor> iterator = iterator();
        while (iterator.hasNext()) {
            ModuleRunDescriptor moduleRun = iterator.next();
            if (moduleRun.getTaskRunDescriptor() == taskRunDescriptor && moduleRun.isTemporary()) {
                assert !moduleRun.isCurrent();
                iterator.remove();
            }
        }
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null)
            return;
        ModuleRunDescriptor[] snapshot = ModuleRunDescriptor.clasz.newArrayFrom(children);
        children.clear();
        for (ModuleRunDescriptor child : snapshot)
            if (child.getTaskRunDescriptor() != taskRunDescriptor || !child.isTemporary())
                children.add(child);
    }

    /**
     * Hands the unsaved queue, the task-run grouping getter, the element type and storage.addAll
     * to RunUtils.flush while writeLock is held.
     */
    public void flush() throws DataStoreException {
        writeLock.lockInterruptibly(() -> RunUtils.flush(unsavedDescriptors, ModuleRunDescriptor::getTaskRunDescriptor, ModuleRunDescriptor.clasz, storage::addAll));
    }

	/**
	 * Returns an array copy of the task run's children.
	 */
	public ModuleRunDescriptor[] getTaskRunChildren(TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        return ModuleRunDescriptor.clasz.newArrayFrom(children);
	}

	/**
	 * Concatenates the children of all given task runs in the given order; task runs without
	 * children add nothing.
	 */
	public ModuleRunDescriptor[] getTaskRunChildren(TaskRunDescriptor[] taskRunDescriptors) {
		Arguments.require.notNull(taskRunDescriptors);
        List<ModuleRunDescriptor> descriptors = new ArrayList<>();
		for (TaskRunDescriptor taskRun : taskRunDescriptors) {
            List<ModuleRunDescriptor> children = taskRunChildren.get(taskRun);
			if (children != null)
				descriptors.addAll(children);
		}
        return ModuleRunDescriptor.clasz.newArrayFrom(descriptors);
	}

	/**
	 * True when any child records a previous task run (prefix plus main and sub int id) that
	 * taskRunDescriptors can still resolve.
	 */
	public boolean isPartOfBranch(TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNull(taskRunDescriptors);
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
		if (children == null)
			return false;
        for (int i = 0, n = children.size(); i < n; i++) {
            ModuleRunDescriptor child = children.get(i);
			String previousTaskRunIdPrefix = child.getPreviousTaskRunIdPrefix();
			if (previousTaskRunIdPrefix == null)
				continue;
			if (taskRunDescriptors.get(previousTaskRunIdPrefix, child.getPreviousMainIntId(), child.getPreviousSubIntId()) != null)
				return true;
		}
		return false;
	}

    /**
     * Returns false for a task run without children; otherwise true as soon as one child is
     * current.
     */
    public boolean isAnyTaskRunChildCurrent(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null)
            return false;
        for (ModuleRunDescriptor moduleRun : children)
            if (moduleRun.isCurrent())
                return true;
        return false;
    }

    /**
     * Makes a task run's module runs current. A manual approval needs a completed status for the
     * current partition, and a task run without module runs is rejected with
     * IllegalArgumentException.
     */
    void approve(TaskRunDescriptor taskRunDescriptor, boolean manually, boolean logMessage) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .isTrue(status -> !manually || status.isCompleted(), taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()));
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null || children.isEmpty())
            throw new IllegalArgumentException("Only task runs that produced simulated time series, states and/or reports can be made current");
        // T0 and dispatch time are logged in GMT, minute precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZoneUtils.GMT);
		String t0 = format.format(new Date(taskRunDescriptor.getTime0()));
		String dispatch = format.format(new Date(taskRunDescriptor.getDispatchTime()));
        String id = taskRunDescriptor.getId();
        String taskRun = taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " (T0=" + t0 + ", Dispatch=" + dispatch + ", Id=" + id + ")";
        String approve = manually ? "manually" : "automatically";
        if (logMessage && log.isInfoEnabled())
            log.info("DataStore.NewCurrentRun: Task run " + taskRun + " is made current " + approve);
        ModuleRunDescriptor[] moduleRuns = ModuleRunDescriptor.clasz.newArrayFrom(children);
        // Example: if the other runs current for these keys were approved at 5 and 9, approve gets
        // 9 and refreshCurrents(10) reconsiders only runs approved at 10 or later.
        long maxApprovedTimeCurrents = getMaxApprovedTimeCurrents(moduleRuns);
        taskRunDescriptors.approve(moduleRuns, maxApprovedTimeCurrents);
        refreshCurrents(maxApprovedTimeCurrents + 1);
    }

    /**
     * Latest approved time among the runs now current for the same keys, skipping keys with no
     * current and those where the run itself is current. Long.MIN_VALUE comes back when none
     * qualify, and MIN_VALUE + 1 in approve still lets every run be reconsidered.
     */
    private long getMaxApprovedTimeCurrents(ModuleRunDescriptor[] moduleRuns) {
        long maxApprovedTimeCurrents = Long.MIN_VALUE;
        for (ModuleRunDescriptor moduleRun : moduleRuns) {
            ModuleRunDescriptor current = currentRuns.get(moduleRun.getModuleInstanceIdOrPrefixedGroupId(), moduleRun.getEnsembleId());
            if (current == ModuleRunDescriptor.NONE || current == moduleRun)
                continue;
            maxApprovedTimeCurrents = Math.max(maxApprovedTimeCurrents, current.getTaskRunDescriptor().getApprovedTime());
        }
        return maxApprovedTimeCurrents;
    }

	/**
	 * Marks every child of a forecast task run that is not yet current as a temporary local
	 * current, then fires the listeners once with all changed runs.
	 */
	public void makeAllTaskRunChildrenTemporaryLocalCurrent(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .isTrue(TaskRunDescriptor::isForecast, taskRunDescriptor);
        List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null)
            return;
        List<ModuleRunDescriptor> changedCurrents = new ArrayList<>();
        for (ModuleRunDescriptor child : children) {
            if (child.isCurrent())
                continue;
            currentRuns.putTemporaryLocalCurrent(child);
            currentForecasts = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            changedCurrents.add(child);
        }
        if (changedCurrents.isEmpty())
            return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentsChangeListeners.fire(ModuleRunDescriptor.clasz.newArrayFrom(changedCurrents));
	}

	/**
	 * The owner object is passed to the listener registry with the listener.
	 */
	public void addCurrentsChangeListener(Object owner, Listener<ModuleRunDescriptor[]> listener) {
		((Listeners<ModuleRunDescriptor[]>)currentsChangeListeners).add(owner, listener);
	}

    /**
     * Builds a chain only on a cache miss; the cache measures each chain with
     * ModuleRunChain.getMemorySize.
     */
    private ModuleRunChain getChain(final ModuleRunDescriptor moduleRunDescriptor) {
        return chainCache.computeIfAbsent(moduleRunDescriptor,
                new Supplier<ModuleRunChain>() {
                    @Override
                    public ModuleRunChain get() {
                        return ModuleRunChain.create(moduleRunDescriptor, ModuleRunDescriptors.this.taskRunDescriptors, ModuleRunDescriptors.this);
                    }
                }, MemorySizeUtils.noMemory(), ModuleRunChain::getMemorySize);
    }

    /**
     * With TaskRunDescriptor.NONE the global current is returned. Otherwise the task run's own run
     * for the module comes first, then the active runs of that task run's run time.
     */
    public ModuleRunDescriptor getActive(TaskRunDescriptor simulatedHistoricalTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        if (simulatedHistoricalTaskRunDescriptor == TaskRunDescriptor.NONE)
            return currentRuns.get(moduleInstanceDescriptor, ensemble);
        ModuleRunDescriptor run = get(simulatedHistoricalTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (run != null)
            return run;
        ActiveModuleRuns currentRuns = simulatedHistoricalTaskRunDescriptor.getRunTime().getActiveModuleRuns();
        return currentRuns.get(moduleInstanceDescriptor, ensemble);
    }

    /**
     * Resolution order: the task run's own run, the task run's run-time active runs, then with no
     * perspective the global currents. Otherwise the first perspective task run whose active runs
     * contain the key wins, and NONE is returned when none do.
     */
    public ModuleRunDescriptor getActive(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptorSelection perspectiveTaskRunDescriptors, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        if (taskRunDescriptor != TaskRunDescriptor.NONE) {
            ModuleRunDescriptor run = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            if (run != null)
                return run;
            ActiveModuleRuns currentRuns = taskRunDescriptor.getRunTime().getActiveModuleRuns();
            run = currentRuns.get(moduleInstanceDescriptor, ensemble);
            if (run != ModuleRunDescriptor.NONE)
                return run;
        }
        if (perspectiveTaskRunDescriptors.isEmpty())
            return moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? ModuleRunDescriptor.NONE : currentRuns.get(moduleInstanceDescriptor, ensemble);
        for (TaskRunDescriptor tr : perspectiveTaskRunDescriptors) {
            ActiveModuleRuns activeModuleRuns = getPerspectiveModuleRuns(tr);
            ModuleRunDescriptor run = activeModuleRuns.get(moduleInstanceDescriptor, ensemble);
            if (run == ModuleRunDescriptor.NONE)
                continue;
            return run;
        }
        return ModuleRunDescriptor.NONE;
    }

    /**
     * A forecast with task run properties is viewed through the active runs it recorded as used; a
     * new ActiveModuleRuns is built on each call. Non-forecasts and forecasts without properties
     * use the global currents.
     */
    private ActiveModuleRuns getPerspectiveModuleRuns(TaskRunDescriptor taskRunDescriptor) {
        if (!taskRunDescriptor.isForecast())
            return currentRuns;
        ActiveModuleRuns activeModuleRuns = new ActiveModuleRuns();
        TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
        if (taskRunProperties == TaskRunProperties.NONE)
            return currentRuns;
        ModuleRunDescriptor[] usedActiveModuleRunDescriptors = taskRunProperties.getUsedActiveModuleRunDescriptors();
        for (ModuleRunDescriptor moduleRun : usedActiveModuleRunDescriptors)
            activeModuleRuns.put(moduleRun, false, false, true);
        return activeModuleRuns;
    }

	/**
	 * Returns the live currents object, not a copy.
	 */
	public ActiveModuleRuns getCurrents() {
		return currentRuns;
	}

    /**
     * Collects the T0 of every run in the chains of all current runs that belongs to the given
     * workflow, and returns them sorted and without duplicates. The buffer starts at 100 entries
     * and is grown on demand before each write.
     */
    public long[] getBranchTimeZeros(WorkflowDescriptor workflowDescriptor) {
        long[] timeZeros = new long[100];
        int size = 0;
        for (ModuleRunDescriptor moduleRun : currentRuns.toArray()) {
            long lastTimeZero = Long.MAX_VALUE;
            ModuleRunChain chain = moduleRun.getChain();
            for (int i = 0, n = chain.size(); i < n; i++) {
                ModuleRunDescriptor mr = chain.get(i);
                if (!TextUtils.equals(mr.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(), workflowDescriptor.getId()))
                    continue;
                timeZeros = LongArrayUtils.ensureCapacity(timeZeros, size + 1);
                long timeZero = mr.getTaskRunDescriptor().getTime0();
                if (timeZero < lastTimeZero)
                    timeZeros[size++] = timeZero;
            }
        }
        timeZeros = LongArrayUtils.resize(timeZeros, size);
        Arrays.sort(timeZeros, 0, size);
        return LongArrayUtils.removeDuplicates(timeZeros);
    }

    /**
     * Storage receives this index so it can rewrite its index files from the runs in memory.
     */
    void compactIndexFiles() throws Exception {
        if (log.isDebugEnabled())
            log.debug("DataStore.debug: Compact module run index files");
        storage.compactIndexFiles(this);
    }


	/**
	 * Storage failures are wrapped by DataStoreException.convert.
	 */
	public boolean validateIndex(boolean log) throws DataStoreException {
		try {
			return storage.validateIndexFiles(taskRunDescriptors, this, log);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Drops module runs, children lists and cached chains that refer to deleted task runs;
	 * chainCache is pruned here instead of being cleared.
	 */
	void removeOrphansFromMemory() {
		for (Iterator<ModuleRunDescriptor> iterator = iterator(); iterator.hasNext();)
			if (iterator.next().getTaskRunDescriptor().isDeleted())
                iterator.remove();
		for (Iterator<Map.Entry<TaskRunDescriptor, List<ModuleRunDescriptor>>> iterator = taskRunChildren.entrySet().iterator(); iterator.hasNext();)
			if (iterator.next().getKey().isDeleted())
				iterator.remove();
		for (Iterator<ModuleRunChain> iterator = chainCache.iterator(); iterator.hasNext();)
			if (iterator.next().containsDeleted())
                iterator.remove();
    }

    /**
     * Maps system activity to task run for the forecasts that are current. Runs are sorted new to
     * old, so per workflow id only the newest forecast's activity is kept, while temporary
     * activities are always added. Example: current forecasts A (newer) and B of one workflow
     * leave only A's system activity in the map.
     */
    private Map<SystemActivityDescriptor, TaskRunDescriptor> getCurrentForecastsMap() {
        Map<SystemActivityDescriptor, TaskRunDescriptor> map = currentForecasts;
        if (map != null)
            return map;
        ModuleRunDescriptor[] currentRuns = this.currentRuns.getLocalAndCentralCurrentRuns();
        Arrays.sort(currentRuns, ModuleRunDescriptor::newToOldComparator);
        Set<String> ids = new HashSet<>(100);
        map = new HashMap<>();
        for (ModuleRunDescriptor moduleRun : currentRuns) {
            TaskRunDescriptor taskRun = moduleRun.getTaskRunDescriptor();
            if (!taskRun.isForecast())
                continue;
            SystemActivityDescriptor sa = taskRun.getSystemActivityDescriptor();
            if (sa.isTemporary() || ids.add(taskRun.getTaskDescriptor().getWorkflowId()))
                map.put(sa, taskRun);
        }
        currentForecasts = map;
        return map;
    }

    /**
     * Looks the task run's system activity up in the lazily built forecast map.
     */
    public boolean isForecastCurrent(TaskRunDescriptor taskRunDescriptor) {
        return getCurrentForecastsMap().containsKey(taskRunDescriptor.getSystemActivityDescriptor());
    }

    /**
     * Reads the global property USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION with default true.
     */
    public static boolean isCurrentSimulatedUsedWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", true);
    }

    /**
     * Reads the same property with default false; resolvePreviousModuleRunDescriptorForNew uses
     * it.
     */
    private static boolean continueModuleRunChainWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", false);
    }

    /**
     * Shallow size of this class and the set, plus the size each module run reports.
     */
    @Override
    public long getMemorySize() {
        long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (ModuleRunDescriptor descriptor : set)
            memorySize += descriptor.getMemorySize();
        return memorySize;
    }


    /**
     * Gathers the task runs that own a run for one of the given (module instance, ensemble) pairs
     * and that is either current, current centrally when local runs are ignored, or in the
     * selection, and returns them sorted new to old.
     */
    public TaskRunDescriptorSelection getFSCurrentLocalCurrentAndSelectedForecasts(Box<ModuleInstanceDescriptor, String>[] moduleInstanceEnsembles, TaskRunDescriptorSelection selection) {
        Set<TaskRunDescriptor> taskRuns = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : this)
            if (appliesTo(moduleRunDescriptor, moduleInstanceEnsembles)) {
                if ((moduleRunDescriptor.isCurrent()|| currentRuns.getIgnoreLocalRuns(
                        moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                        moduleRunDescriptor.getEnsembleId()) == moduleRunDescriptor) ||
                        selection.contains(moduleRunDescriptor.getTaskRunDescriptor()))
                taskRuns.add(moduleRunDescriptor.getTaskRunDescriptor());
            }
        TaskRunDescriptor[] runs = TaskRunDescriptor.clasz.newArrayFrom(taskRuns);
        Arrays.sort(runs, TaskRunDescriptor::newToOldComparator);
        return TaskRunDescriptorSelection.asSelection(runs);
    }

    /**
     * Matches on the module's id or prefixed group id and the ensemble id; for the main ensemble
     * the box must hold the same null id that the run holds.
     */
    private static boolean appliesTo(ModuleRunDescriptor moduleRunDescriptor, Box<ModuleInstanceDescriptor, String>[] moduleInstanceEnsembles) {
        String moduleId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        String ensembleId = moduleRunDescriptor.getEnsembleId();
        for (Box<ModuleInstanceDescriptor, String> box : moduleInstanceEnsembles)
            if (TextUtils.equals(box.getObject0().getIdOrPrefixedGroupId(), moduleId) &&
                    TextUtils.equals(box.getObject1(), ensembleId))
                return true;
        return false;
    }

    /**
     * Marks every module run of the task run unsaved and writes them straight to storage, not
     * through the unsaved queue; a task run without module runs is skipped.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        ModuleRunDescriptor[] moduleRuns = getTaskRunChildren(taskRunDescriptor);
        if (moduleRuns.length == 0)
            return;
        for (ModuleRunDescriptor mr : moduleRuns)
            mr.markUnsaved();
        try {
            storage.addAll(moduleRuns);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Closes the storage only; the in-memory index is left as it is.
     */
    void close() {
        storage.close();
    }

    public Clasz<ModuleRunDescriptor> getElementClasz() {
        return ModuleRunDescriptor.clasz;
    }
}
