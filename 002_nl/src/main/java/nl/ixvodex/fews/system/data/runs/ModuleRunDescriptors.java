/*
 * Keeps the in-memory index of module run descriptors, each keyed by task run, module instance id
 * or prefixed group id, and ensemble id, and tracks which of them are current. Descriptors enter
 * in two ways: through the scan callback while storage replays its index, and through addIfAbsent
 * when a running task creates a new run; new non-temporary ones wait in a queue until flush writes
 * them to storage. Next to the main set it keeps a child list per task run, the current runs, a
 * cache of run chains, and single-entry caches of the last lookup and last current checks. Every
 * change to the current runs resets those caches and fires the currents-change listeners with the
 * affected descriptors. refresh has to scan before it calls refreshCurrents, so that runs found by
 * the scan can become current.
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

import org.apache.log4j.Logger;

/**
 * Iterating this class walks the concurrent descriptor set, so the iteration sees all descriptors
 * held in memory, whether or not they have been saved.
 */
public final class ModuleRunDescriptors implements ExtendedIterable<ModuleRunDescriptor>, CollectionMemorySizeProvider {
    /**
     * Type handle built from an array constructor; getMemorySize takes this class's shallow memory
     * size from it.
     */
    public static final Clasz<ModuleRunDescriptors> clasz = Clasz.get(ModuleRunDescriptors[]::new);

    private static final Logger log = Logger.getLogger(ModuleRunDescriptors.class);

    /**
     * Backing store used for scanning, adding, deleting, expiry updates, index compaction and
     * validation.
     */
    private final ModuleRunDescriptorsStorage storage;
    /**
     * Only flush takes this lock, so queued descriptors are written by one thread at a time.
     */
    private final AutoLock writeLock = new AutoLock();
    /**
     * Holds every known descriptor. Lookups pass a precomputed hash code plus a predicate, and
     * intern returns an equal element that is already present instead of adding a second one.
     */
    private final ConcurrentEntrySet<ModuleRunDescriptor> set = new ConcurrentEntrySet<ModuleRunDescriptor>();
    /**
     * Lazily built map of current forecasts. Null means it must be rebuilt, and every change of
     * the current runs sets it back to null.
     */
    private volatile Map<SystemActivityDescriptor, TaskRunDescriptor> currentForecasts = null;
    /**
     * Module runs of each task run. The lists are synchronized because the scan callback and
     * addIfAbsent can both append to them.
     */
    private final ConcurrentMap<TaskRunDescriptor, List<ModuleRunDescriptor>> taskRunChildren = new ConcurrentHashMap<TaskRunDescriptor, List<ModuleRunDescriptor>>();
    /**
     * The current module run per module instance or group and ensemble, including temporary local
     * currents that overrule the central ones.
     */
    private final ActiveModuleRuns currentRuns;
    private final TaskRunDescriptors taskRunDescriptors;

    /**
     * Non-temporary descriptors not yet written to storage. addIfAbsent flushes once 100 are
     * queued, and flush drains it.
     */
    private final ConcurrentLinkedQueue<ModuleRunDescriptor> unsavedDescriptors = new ConcurrentLinkedQueue<ModuleRunDescriptor>();
    /**
     * One-entry cache for getByModuleInstanceIdOrPrefixedGroupId. Each removal path resets it so
     * that a removed descriptor is not returned.
     */
    private ModuleRunDescriptor lastReturnedModuleRunDescriptor = null;
    /**
     * Results of the last positive and negative current checks, compared by identity. Every change
     * of the current runs resets both.
     */
    private ModuleRunDescriptor lastCheckedCurrentModuleRunDescriptor = null;
    private ModuleRunDescriptor lastCheckedNonCurrentModuleRunDescriptor = null;
    /**
     * Scratch map reused by refreshCurrents. Its (module id or group id, ensemble id) key means at
     * most one changed descriptor per pair goes into the listener event.
     */
    private final Map<Box<String, String>, ModuleRunDescriptor> newCurrents = new LinkedHashMap<Box<String, String>, ModuleRunDescriptor>();
    /**
     * The scan callback lowers this to the earliest approved time among newly found descriptors.
     * MAX_VALUE means nothing new has been seen yet.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
    /**
     * Handed to every descriptor created here, so a descriptor can ask this collection whether it
     * is current and what its chain is.
     */
    private final ModuleRunDescriptor.Currents currents = new ModuleRunDescriptor.Currents() {
        public boolean isCurrent(final ModuleRunDescriptor moduleRunDescriptor) {
            // Repeated checks on the same descriptor answer from the last result and skip the
            // lookup in currentRuns.
            if (lastCheckedCurrentModuleRunDescriptor == moduleRunDescriptor) return true;
            if (lastCheckedNonCurrentModuleRunDescriptor == moduleRunDescriptor) return false;

            // A descriptor is current when it equals the run that currentRuns holds for its module
            // or group and its ensemble.
            final boolean isCurrent = moduleRunDescriptor.equals(currentRuns.get(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId()));
            if (isCurrent) lastCheckedCurrentModuleRunDescriptor = moduleRunDescriptor;
            else lastCheckedNonCurrentModuleRunDescriptor = moduleRunDescriptor;
            return isCurrent;
        }

        public boolean isCurrentIgnoreLocalRuns(final ModuleRunDescriptor moduleRunDescriptor) {
            // When a temporary local current overrules this pair, compare against the central
            // current instead; otherwise use the normal check.
            if (!currentRuns.isOverruledByTemporaryLocalCurrent(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId())) {
                return isCurrent(moduleRunDescriptor);
            }
            return moduleRunDescriptor.equals(currentRuns.getIgnoreLocalRuns(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId()));
        }

        public ModuleRunChain getChain(final ModuleRunDescriptor moduleRunDescriptor) {
            return ModuleRunDescriptors.this.getChain(moduleRunDescriptor);
        }

    };
    /**
     * Each event carries the descriptors whose current status changed in one operation.
     */
    private final Listeners<ModuleRunDescriptor[]> currentsChangeListeners;
    /**
     * Chains of module runs per descriptor. It is cleared whenever a scan adds a descriptor,
     * because a new run can change existing chains.
     */
    private final Cache<ModuleRunDescriptor, ModuleRunChain> chainCache;
    /**
     * Storage calls found once per index record during continueScan. lastTaskRunDescriptor and
     * children remember the previous record's child list, so consecutive records of the same task
     * run skip the map lookup.
     */
    private final ModuleRunDescriptorsStorage.ScanCallBack scanCallBack = new ModuleRunDescriptorsStorage.ScanCallBack() {
        TaskRunDescriptor lastTaskRunDescriptor = null;
        List<ModuleRunDescriptor> children = null;

        public void ensureCapacity(final int count) {
            set.ensureCapacity(count);
        }

        @Override public ModuleRunDescriptor found(
                final TaskRunDescriptor taskRunDescriptor,
                final String moduleInstanceIdOrPrefixedGroupId,
                final String ensembleId,
                final String previousTaskRunIdPrefix,
                final int previousMainIntId,
                final int previousSubIntId) {

            // A record already in memory returns null, and nothing is recreated or appended to the
            // child lists.
            if (set.get(ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId), candidate -> candidate.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId))
                    != null) return null;

            final ModuleRunDescriptor moduleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId, currents);
            // If another thread interned an equal descriptor first, this one is dropped and the
            // record counts as already known.
            if (set.intern(moduleRunDescriptor) != moduleRunDescriptor) return null;

            // Example: starting from MAX_VALUE, records approved at 1000 and then 800 leave 800,
            // so refresh re-evaluates currents from 800 on.
            lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, taskRunDescriptor.getApprovedTime());
            chainCache.clear();

            // Reuses the cached list only while records keep coming from the same task run;
            // otherwise it fetches or creates that task run's list.
            if (children == null || lastTaskRunDescriptor != taskRunDescriptor) {
                lastTaskRunDescriptor = taskRunDescriptor;
                assert lastTaskRunDescriptor != null;
                children = taskRunChildren.get(lastTaskRunDescriptor);
                if (children == null) {
                    children = Collections.synchronizedList(new ArrayList<ModuleRunDescriptor>());
                    // putIfAbsent resolves a race with addIfAbsent creating the same list;
                    // whichever list reached the map is the one that is used.
                    final List<ModuleRunDescriptor> previousChildren = taskRunChildren.putIfAbsent(lastTaskRunDescriptor, children);
                    if (previousChildren != null) children = previousChildren;
                }
            }
            children.add(moduleRunDescriptor);
            return moduleRunDescriptor;
        }

        public ModuleRunDescriptor get(final TaskRunDescriptor taskRunDescriptor, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
            return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        }

        // Drops all in-memory descriptors, child lists, current runs and caches so that a
        // following scan rebuilds them from storage.
        @Override public void clearAll() {
            chainCache.clear();
            set.clear();
            currentRuns.clear();
            taskRunChildren.clear();
            lastReturnedModuleRunDescriptor = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            currentForecasts = null;
        }
    };

    /**
     * Removes the descriptors of the given task runs, every one of which must be temporary, from
     * memory only. Listeners are notified only if local currents of those task runs were rolled
     * back.
     */
    public void deleteTemporaryRuns(final TaskRunDescriptorSelection taskRunDescriptors) {
        Arguments.require.isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);

        lastReturnedModuleRunDescriptor = null;
        // Descriptors are taken out of both the set and the unsaved queue, so none of them is
        // written by a later flush.
        TaskRunDescriptor.removeTaskRuns(set, taskRunDescriptors);
        TaskRunDescriptor.removeTaskRuns(unsavedDescriptors, taskRunDescriptors);
        for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            taskRunChildren.remove(taskRunDescriptor);
        }

        final ModuleRunDescriptor[] curRuns = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptors);
        // Nothing was rolled back, so the cached current state is still valid and no event is
        // fired.
        if (curRuns.length == 0) return;

        currentForecasts = null;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;

        currentsChangeListeners.fire(curRuns);
    }

    /**
     * Removes the descriptors from memory and storage. A storage failure is only logged, so the
     * in-memory removal stands either way.
     */
    public void delete(final ModuleRunDescriptor[] moduleRunDescriptors) {
        lastReturnedModuleRunDescriptor = null;
        final List<ModuleRunDescriptor> descriptors = Arrays.asList(moduleRunDescriptors);
        set.removeAll(descriptors);
        unsavedDescriptors.removeAll(descriptors);
        try {
            storage.delete(moduleRunDescriptors);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        // If any removed descriptor was current, currents are recomputed over all runs (MIN_VALUE
        // skips the approved-time filter) so that a remaining run can take its place.
        if (currentRuns.remove(moduleRunDescriptors)) {
            currentForecasts = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            refreshCurrents(Long.MIN_VALUE);
        }
    }

    /**
     * Passes the task run's new expiry time to storage and rethrows any failure as a
     * DataStoreException.
     */
    public void updateExpiryTime(final TaskRunDescriptor runDescriptor, final long time0) throws DataStoreException {
        try {
            storage.updateExpiryTime(runDescriptor, time0);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Starts with no current runs. The chain cache is registered with the shared caches, and the
     * listener set comes from the factory.
     */
    public ModuleRunDescriptors(
            final ModuleRunDescriptorsStorage storage,
            final TaskRunDescriptors taskRunDescriptors,
            final Caches caches,
            final ListenersFactory listenersFactory) {
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.currentRuns = new ActiveModuleRuns();
        this.chainCache = caches.add();
        this.currentsChangeListeners = listenersFactory.get();
    }

    /**
     * Called with the approved time reached by the previous refresh. The scan may lower that
     * value, and refreshCurrents then reconsiders only runs approved at or after the result.
     */
    void refresh(
            final long scanTime,
            final long lastRefreshEarliestApprovedTime,
            final boolean lastRollerPosition) throws Exception {
        // the scan lowers this value to the earliest approved time of the newly found module runs
        this.lastRefreshEarliestApprovedTime = lastRefreshEarliestApprovedTime;
        // Reads index records added to storage since the last scan and passes each one to
        // scanCallBack.found.
        storage.continueScan(scanCallBack, taskRunDescriptors, scanTime, lastRollerPosition);

        refreshCurrents(this.lastRefreshEarliestApprovedTime);
    }

    /**
     * Offers each descriptor approved at or after lastRefreshTime to currentRuns. Partitioned runs
     * are skipped until approved. Example: with lastRefreshTime 800, a run approved at 750 is
     * skipped and one approved at 900 is offered.
     */
    void refreshCurrents(final long lastRefreshTime) {
        newCurrents.clear();
        for (final ModuleRunDescriptor moduleRunDescriptor : set) {
            final TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() && !taskRunDescriptor.getStatus().isApproved()) {
                continue;
            }
            if (taskRunDescriptor.getApprovedTime() < lastRefreshTime) {
                continue;
            }
            // Read before put so the decision reflects the state before this descriptor is
            // offered.
            final boolean overruleByTemporaryLocalCurrent = currentRuns.isOverruledByTemporaryLocalCurrent(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId());
            // A pair overruled by a temporary local current still receives the central update, but
            // it stays out of the event because the local current keeps hiding it.
            if (currentRuns.put(moduleRunDescriptor, false, true, false)) {
                if (!overruleByTemporaryLocalCurrent) {
                    CollectionUtils.replace(newCurrents, new Box<String, String>(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId()), moduleRunDescriptor);
                }
            }
        }
        // No pair changed, so the caches stay valid and no event is fired.
        if (newCurrents.isEmpty()) return;

        currentForecasts = null;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;

        currentsChangeListeners.fire(ModuleRunDescriptor.clasz.newArrayFrom(newCurrents.values()));
    }

    /**
     * Drops every temporary local current; the cache reset and event follow the same pattern as
     * refreshCurrents.
     */
    public void rollbackTemporaryLocalCurrents() {
        final ModuleRunDescriptor[] curRuns = currentRuns.rollbackTemporaryLocalCurrents();
        if (curRuns.length == 0) return;

        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentForecasts = null;

        currentsChangeListeners.fire(curRuns);
    }

    /**
     * Same as above, limited to local currents from the selected task runs.
     */
    public void rollbackTemporaryLocalCurrents(final TaskRunDescriptorSelection taskRunDescriptors) {
        final ModuleRunDescriptor[] curRuns = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptors);
        if (curRuns.length == 0) return;

        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentForecasts = null;

        currentsChangeListeners.fire(curRuns);
    }

    public int size() {
        return set.size();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Bucket statistic of the underlying hash set.
     */
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public Iterator<ModuleRunDescriptor> iterator() {
        return set.iterator();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Specific methods
    //------------------------------------------------------------------------------------------------------------------

    public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(
            final SystemActivityDescriptor taskRunDescriptor,
            final String moduleInstanceIdOrPrefixedGroupId,
            final Ensemble ensemble) {
        // Resolves the system activity to its task run. The result is null when taskRunDescriptors
        // has no task run for it.
        Arguments.require.notNullAndNotSame(SystemActivityDescriptor.NONE, taskRunDescriptor).notNull(ensemble);
        final TaskRunDescriptor taskRun = taskRunDescriptors.get(taskRunDescriptor);
        if (taskRun == null) return null;
        // ONLY_MAIN becomes a null ensemble id, which is how the main ensemble is keyed here.
        return getByModuleInstanceIdOrPrefixedGroupId(taskRun,
                moduleInstanceIdOrPrefixedGroupId, (ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId()));
    }

    public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(
            final TaskRunDescriptor taskRunDescriptor,
            final String moduleInstanceIdOrPrefixedGroupId,
            final String ensembleId) {
        // The main ensemble must be passed as null; the literal id "main" is rejected so that both
        // forms cannot produce separate keys.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).notNull(moduleInstanceIdOrPrefixedGroupId).notEquals("main", ensembleId);

        { // for performance
            // The field is read once into a local so that a concurrent reset cannot change it
            // between the check and the return.
            final ModuleRunDescriptor moduleRunDescriptor = lastReturnedModuleRunDescriptor;
            if (moduleRunDescriptor != null && moduleRunDescriptor.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId)) return moduleRunDescriptor;
        }
        // Hash lookup first; the predicate then compares task run, id and ensemble among the
        // entries with that hash.
        final ModuleRunDescriptor moduleRunDescriptor = set.get(ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId), candidate -> candidate.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
        // Only hits are remembered, so a miss does not evict the cached entry.
        if (moduleRunDescriptor != null) lastReturnedModuleRunDescriptor = moduleRunDescriptor;
        return moduleRunDescriptor;
    }

    /**
     * Converts ONLY_MAIN to the null ensemble id before the key lookup.
     */
    public ModuleRunDescriptor get(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).notNull(moduleInstanceDescriptor);
        final String ensembleId = (ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
        return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
    }

    /**
     * Adds a non-temporary run with no selected state.
     */
    public ModuleRunDescriptor addIfAbsent(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) throws DataStoreException {
        return addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble, null, false);
    }

    /**
     * Returns the descriptor for this key, creating and interning it if needed. The task run must
     * be running and not a dummy. Non-temporary results are queued for storage at most once per
     * partition.
     */
    public ModuleRunDescriptor addIfAbsent(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble,
            final State state,
            final boolean temporary) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor)
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor)
                .notNull(ensemble).not(taskRunDescriptor.isDummy()).isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor);


        ModuleRunDescriptor moduleRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // The queue is flushed before adding once 100 descriptors wait. Temporary calls skip this,
        // and so do descriptors already added for this partition, because neither enlarges the
        // queue.
        if (!temporary && (moduleRunDescriptor == null || !moduleRunDescriptor.isAddedForCurrentFssPartition()) && unsavedDescriptors.size() >= 100) {
            flush();
        }

        assert moduleRunDescriptor == null || moduleRunDescriptor.isAddedForCurrentFssPartition() || moduleRunDescriptor.isTemporary() || FssPartitionedRun.isPartitioned();

        assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();

        if (moduleRunDescriptor == null) {
            // A new descriptor is linked to the run it continues, resolved from the selected state
            // or from the active run.
            final ModuleRunDescriptor previousModuleRunDescriptor = resolvePreviousModuleRunDescriptorForNew(taskRunDescriptor, moduleInstanceDescriptor, ensemble, state);
            moduleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, moduleInstanceDescriptor, ensemble, previousModuleRunDescriptor, currents);
            // If another thread interned an equal descriptor first, that one is used and this task
            // run's child list is left as it is.
            final ModuleRunDescriptor existing = set.intern(moduleRunDescriptor);
            if (existing == moduleRunDescriptor) {
                // Same race-safe creation of the child list as in the scan callback.
                List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
                if (children == null) {
                    children = Collections.synchronizedList(new ArrayList<ModuleRunDescriptor>());
                    final List<ModuleRunDescriptor> previousChildren = taskRunChildren.putIfAbsent(taskRunDescriptor, children);
                    if (previousChildren != null) children = previousChildren;
                }
                children.add(moduleRunDescriptor);
            } else {
                moduleRunDescriptor = existing;
            }
        }
        if (temporary) return moduleRunDescriptor; // do not let tempory block queue of unwritten runs from being flushed
        // A descriptor first created as temporary becomes permanent here when a later
        // non-temporary call reaches it.
        moduleRunDescriptor.setTemporary(false);

        // When markAddedForCurrentFssPartition returns false the descriptor is not queued again,
        // so a repeated call does not write it twice.
        if (!moduleRunDescriptor.markAddedForCurrentFssPartition()) return moduleRunDescriptor;

        unsavedDescriptors.add(moduleRunDescriptor);
        return moduleRunDescriptor;
    }

    /**
     * Picks the predecessor of a new module run, or NONE to start a new chain. It checks, in
     * order: cold-state selection, a matching selected state, otherwise the active run, and then
     * drops IFD predecessors from other task runs and self-links.
     */
    private ModuleRunDescriptor resolvePreviousModuleRunDescriptorForNew(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble,
            final State state) {
        // With cold-state selection the chain restarts unless the global property asks to continue
        // it.
        if (taskRunDescriptor.getTaskDescriptor().getTaskProperties().isColdStateSelected() && !continueModuleRunChainWithColdStateSelection()) return ModuleRunDescriptor.NONE; // New start of chain without initial state
        final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        // A module with a simulated historical counterpart continues that module's chain, and
        // always on the main ensemble.
        final ModuleInstanceDescriptor usedModuleInstanceDescriptor = simulatedHistoricalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? moduleInstanceDescriptor : simulatedHistoricalModuleInstanceDescriptor;
        final Ensemble usedEnsemble = simulatedHistoricalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE? ensemble : Ensemble.ONLY_MAIN;

        final ModuleRunDescriptor previousModuleRunDescriptor;
        if (state != null
                && usedModuleInstanceDescriptor.getGroup() == ModuleInstanceGroup.NONE
                && usedModuleInstanceDescriptor.idEquals(state.getModuleInstanceId())){  // state selection should be ignored when logical node is used, in that case there can be a non-state previous module run and a new state!!
            // A cold state starts a new chain even though a state was given.
            if (state.isCold()) { // -> new cold state selected, start new chain
                return ModuleRunDescriptor.NONE;
            }
            // Only for debug logging: reports when the state was produced by a run other than the
            // active one.
            if (log.isDebugEnabled()) {
                final ModuleRunDescriptor active = getActive(taskRunDescriptor, usedModuleInstanceDescriptor, ensemble);
                if (active.getTaskRunDescriptor() == state.getTaskRunDescriptor()) {
                    log.debug(null);
                } else {
                    log.debug("State not produced by current module run, start new branch from module run that produced the state, current " + active + ", state module run " + state.getTaskRunDescriptor());
                }
            }
            // The predecessor is the run that produced the state, looked up with the state's
            // ensemble member. If that run is unknown, a new chain starts.
            previousModuleRunDescriptor = get(state.getTaskRunDescriptor(), usedModuleInstanceDescriptor, state.getEnsembleMember().asList());
            if (previousModuleRunDescriptor == null) return ModuleRunDescriptor.NONE;
        } else {
            // Without a usable state, the predecessor is the active run seen from this task run.
            previousModuleRunDescriptor = getActive(taskRunDescriptor, usedModuleInstanceDescriptor, usedEnsemble);
        }
        // Break chain between forecast and IFD
        if (previousModuleRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor &&
            previousModuleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.IFD) return ModuleRunDescriptor.NONE;

        // The active run may already be this same task run and key; linking to it would make the
        // descriptor its own predecessor.
        if (previousModuleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor && previousModuleRunDescriptor.appliesTo(moduleInstanceDescriptor, ensemble)) return ModuleRunDescriptor.NONE;
        return previousModuleRunDescriptor;
    }

    /**
     * Removes the task run's temporary descriptors from the set, then rebuilds its child list
     * without them. Temporary descriptors are asserted never to be current.
     */
    public void cancelTemporary(final TaskRunDescriptor taskRunDescriptor) {
        lastReturnedModuleRunDescriptor = null;
        for (final Iterator<ModuleRunDescriptor> runDescriptors = this.iterator(); runDescriptors.hasNext();) {
            final ModuleRunDescriptor moduleRunDescriptor = runDescriptors.next();
            if (moduleRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor) continue;
            if (!moduleRunDescriptor.isTemporary()) continue;
            assert !moduleRunDescriptor.isCurrent();
            runDescriptors.remove();
        }
        final List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null) return;
        // The list is copied, emptied and refilled so that the same list object stays registered
        // in taskRunChildren.
        final ModuleRunDescriptor[] childrenAsArray = ModuleRunDescriptor.clasz.newArrayFrom(children);
        children.clear();
        for (final ModuleRunDescriptor moduleRunDescriptor : childrenAsArray) {
            if (moduleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor && moduleRunDescriptor.isTemporary()) continue;
            children.add(moduleRunDescriptor);
        }
    }

    /**
     * Under the write lock, passes the unsaved queue, the task run accessor and storage.addAll to
     * RunUtils.flush. A thread waiting for the lock can be interrupted.
     */
    public void flush() throws DataStoreException {
        writeLock.lockInterruptibly(() -> RunUtils.flush(unsavedDescriptors, ModuleRunDescriptor::getTaskRunDescriptor, ModuleRunDescriptor.clasz, storage::addAll));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Specific methods
    //------------------------------------------------------------------------------------------------------------------

    public ModuleRunDescriptor[] getTaskRunChildren(final TaskRunDescriptor taskRunDescriptor) {
        // Returns a snapshot array of the module runs recorded for this task run.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        final List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        return ModuleRunDescriptor.clasz.newArrayFrom(children);
    }

    /**
     * Gets all task run children of the given task runs.
     * @param taskRunDescriptors the task runs .
     * @return all task run children of the given task runs.
     */
    public ModuleRunDescriptor[] getTaskRunChildren(final TaskRunDescriptor[] taskRunDescriptors) {
        // Task runs without recorded children add nothing; the result follows the order of the
        // input array.
        Arguments.require.notNull(taskRunDescriptors);
        final List<ModuleRunDescriptor> children = new ArrayList<ModuleRunDescriptor>();
        for (final TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            final List<ModuleRunDescriptor> childrenOfTaskRun = taskRunChildren.get(taskRunDescriptor);
            if (childrenOfTaskRun != null) children.addAll(childrenOfTaskRun);
        }
        return ModuleRunDescriptor.clasz.newArrayFrom(children);
    }

    /**
     * True when any module run of the task run points to a predecessor whose task run is still
     * known to taskRunDescriptors.
     */
    public boolean isPartOfBranch(final TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptors);
        final List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null) return false;
        for (int index = 0, size = children.size(); index < size; ++index) {
            final ModuleRunDescriptor moduleRunDescriptor = children.get(index);
            final String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
            // A predecessor is identified by id prefix plus main and sub int ids; a null prefix
            // means the run has no predecessor.
            if (previousTaskRunIdPrefix != null && taskRunDescriptors.get(previousTaskRunIdPrefix, moduleRunDescriptor.getPreviousMainIntId(), moduleRunDescriptor.getPreviousSubIntId()) != null) return true;
        }
        return false;
    }

    /**
     * Checks the current status of any of the given task run children of the task run.
     *
     * @param taskRunDescriptor the task run of interest.
     * @return true if any of the task run children of the task run is marked current; false otherwise.
     */
    public boolean isAnyTaskRunChildCurrent(final TaskRunDescriptor taskRunDescriptor) {
        // A task run without recorded module runs has no current child.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor);
        final List<ModuleRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
        if (children == null) return false;

        for (final ModuleRunDescriptor moduleRunDescriptor : children) {
            if (moduleRunDescriptor.isCurrent()) return true;
        }
        return false;
    }

    /**
     * Makes the task run's module runs current. Manual approval requires a completed status in the
     * current partition, and a task run without module runs is rejected.
     */
    void approve(final TaskRunDescriptor taskRunDescriptor, final boolean manually, final boolean logManually) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).isTrue(status -> !manually || status.isCompleted(), taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()));
        final List<ModuleRunDescriptor> moduleRunDescriptors = taskRunChildren.get(taskRunDescriptor);
        if (moduleRunDescriptors == null || moduleRunDescriptors.isEmpty()) throw new IllegalArgumentException("Only task runs that produced simulated time series, states and/or reports can be made current");

        // A new formatter per call; SimpleDateFormat instances are not thread-safe. GMT keeps the
        // logged T0 and dispatch times independent of the host time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(TimeZoneUtils.GMT);

        final String time0 = dateFormat.format(new Date(taskRunDescriptor.getTime0()));
        final String dispatchTime = dateFormat.format(new Date(taskRunDescriptor.getDispatchTime()));
        final String id = taskRunDescriptor.getId();
        final String runDescription = taskRunDescriptor.getTaskDescriptor().getWorkflowId() + " (T0=" + time0 + ", Dispatch=" + dispatchTime + ", Id=" + id + ')';
        final String how = manually ? "manually" : "automatically";

        if (logManually && log.isInfoEnabled()) log.info("DataStore.NewCurrentRun: Task run " + runDescription + " is made current " + how);

        final ModuleRunDescriptor[] moduleRunDescriptorsArray = ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptors);
        // Records the latest approval among the currents these runs replace before
        // taskRunDescriptors.approve is called with it.
        final long maxApprovedTime = getMaxApprovedTimeCurrents(moduleRunDescriptorsArray);

        taskRunDescriptors.approve(moduleRunDescriptorsArray, maxApprovedTime);

        refreshCurrents(maxApprovedTime + 1); // ensure that all new currents are included
    }

    /**
     * Example: two children whose keys currently hold runs approved at 500 and 700 give 700. Keys
     * held by the child itself or by no current add nothing, so with no such keys the result is
     * MIN_VALUE.
     */
    private long getMaxApprovedTimeCurrents(final ModuleRunDescriptor[] moduleRunDescriptorsArray) {
        long maxApprovedTime = Long.MIN_VALUE;
        for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptorsArray) {
            final ModuleRunDescriptor currentModuleRunDescriptor = currentRuns.get(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId());
            if (currentModuleRunDescriptor != ModuleRunDescriptor.NONE && currentModuleRunDescriptor != moduleRunDescriptor) {
                maxApprovedTime = Math.max(maxApprovedTime, currentModuleRunDescriptor.getTaskRunDescriptor().getApprovedTime());
            }
        }
        return maxApprovedTime;
    }

    /**
     * Gives every non-current module run of a forecast task run a temporary local current, which
     * refreshCurrents leaves out of its events. Listeners receive the runs that changed.
     */
    public void makeAllTaskRunChildrenTemporaryLocalCurrent(final TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).isTrue(TaskRunDescriptor::isForecast, taskRunDescriptor);
        final List<ModuleRunDescriptor> moduleRunDescriptors = taskRunChildren.get(taskRunDescriptor);
        if (moduleRunDescriptors == null) return;
        final List<ModuleRunDescriptor> temporaryLocalCurrents = new ArrayList<ModuleRunDescriptor>();
        for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (moduleRunDescriptor.isCurrent()) continue;
            currentRuns.putTemporaryLocalCurrent(moduleRunDescriptor);
            currentForecasts = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            temporaryLocalCurrents.add(moduleRunDescriptor);
        }
        if (temporaryLocalCurrents.isEmpty()) return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;

        currentsChangeListeners.fire(ModuleRunDescriptor.clasz.newArrayFrom(temporaryLocalCurrents));
    }

    /**
     * Listeners are registered under an owner object.
     */
    public void addCurrentsChangeListener(final Object owner, final Listener<ModuleRunDescriptor[]> listener) {
        currentsChangeListeners.add(owner, listener);
    }

    /**
     * Builds the chain on the first request and caches it together with its memory size.
     */
    private ModuleRunChain getChain(final ModuleRunDescriptor moduleRunDescriptor) {
        return chainCache.computeIfAbsent(moduleRunDescriptor, () -> ModuleRunChain.create(moduleRunDescriptor, taskRunDescriptors, this), MemorySizeUtils.noMemory(), ModuleRunChain::getMemorySize);
    }

    /**
     * Without a task run this is the global current. Otherwise it is the task run's own module
     * run, or failing that the run held by the task run's runtime active runs.
     */
    public ModuleRunDescriptor getActive(
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) {
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return currentRuns.get(moduleInstanceDescriptor, ensemble);
        final ModuleRunDescriptor moduleRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (moduleRunDescriptor != null) return moduleRunDescriptor;
        return taskRunDescriptor.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
    }

    /**
     * Tries the task run's own module run, then its runtime active runs. With an empty selection
     * it falls back to the global current; otherwise it returns the first selected task run whose
     * perspective has a run for the module.
     */
    public ModuleRunDescriptor getActive(
            final TaskRunDescriptor taskRunDescriptor,
            final TaskRunDescriptorSelection taskRunDescriptors,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble) {
        if (taskRunDescriptor != TaskRunDescriptor.NONE) {
            final ModuleRunDescriptor moduleRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            if (moduleRunDescriptor != null) return moduleRunDescriptor;
            final ModuleRunDescriptor assigneModuleRunDescriptor = taskRunDescriptor.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
            if (assigneModuleRunDescriptor != ModuleRunDescriptor.NONE) return assigneModuleRunDescriptor;
        }
        // A NONE module instance yields NONE, not a lookup in currentRuns.
        if (taskRunDescriptors.isEmpty()) return moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE ? ModuleRunDescriptor.NONE : currentRuns.get(moduleInstanceDescriptor, ensemble);
        for (final TaskRunDescriptor taskRunSelectedDescriptor : taskRunDescriptors) {
            final ActiveModuleRuns perspectiveRuns = getPerspectiveModuleRuns(taskRunSelectedDescriptor);
            final ModuleRunDescriptor activeModuleRunDescriptor = perspectiveRuns.get(moduleInstanceDescriptor, ensemble);
            if (activeModuleRunDescriptor == ModuleRunDescriptor.NONE) continue;
            return activeModuleRunDescriptor;
        }
        return ModuleRunDescriptor.NONE;
    }

    /**
     * Non-forecast runs, and forecasts without properties, see the global currents. Other
     * forecasts see a fresh set built from the active module runs recorded in their properties.
     */
    private ActiveModuleRuns getPerspectiveModuleRuns(final TaskRunDescriptor taskRunSelectedDescriptor) {
        if (!taskRunSelectedDescriptor.isForecast()) return currentRuns;
        final ActiveModuleRuns perspectiveRuns = new ActiveModuleRuns();
        final TaskRunProperties taskRunProperties = taskRunSelectedDescriptor.getTaskRunProperties();
        if (taskRunProperties == TaskRunProperties.NONE) return currentRuns;
        final ModuleRunDescriptor[] usedActiveModuleRunDescriptors = taskRunProperties.getUsedActiveModuleRunDescriptors();
        for (final ModuleRunDescriptor perspectiveModuleRunDescriptor : usedActiveModuleRunDescriptors) {
            perspectiveRuns.put(perspectiveModuleRunDescriptor, false, false, true);
        }
        return perspectiveRuns;
    }

    /**
     * Returns the same instance that this class keeps updating, not a copy.
     */
    public ActiveModuleRuns getCurrents() {
        return currentRuns;
    }

    /**
     * For each current run, walks its chain and collects the time0 of every chain member whose
     * workflow id matches the given workflow. The result is trimmed, sorted and passed through
     * removeDuplicates.
     */
    public long[] getBranchTimeZeros(final WorkflowDescriptor workflowDescriptor) {
        long[] branchTime0s = new long[100];
        int index = 0;
        for (final ModuleRunDescriptor moduleRunDescriptor : currentRuns.toArray()) {
            long minimumTaskRun0Time = Long.MAX_VALUE;
            final ModuleRunChain chain = moduleRunDescriptor.getChain();
            final int size = chain.size();
            for (int i = 0; i < size; i++) {
                final ModuleRunDescriptor module = chain.get(i);
                if (TextUtils.equals(module.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(), workflowDescriptor.getId())) {
                    // The array starts with room for 100 values and grows as needed.
                    branchTime0s = LongArrayUtils.ensureCapacity(branchTime0s, index + 1);
                    final long time0 = module.getTaskRunDescriptor().getTime0();
                    if (time0 < minimumTaskRun0Time) branchTime0s[index++] = time0;
                }
            }
        }
        // Trimmed to the filled length and sorted ascending before duplicates are removed.
        branchTime0s = LongArrayUtils.resize(branchTime0s, index);
        Arrays.sort(branchTime0s, 0, index);
        return LongArrayUtils.removeDuplicates(branchTime0s);
    }

    void compactIndexFiles() throws Exception {
        if (log.isDebugEnabled()) log.debug("DataStore.debug: Compact module run index files");
        // Passes this collection to storage for the compaction.
        storage.compactIndexFiles(this);
    }

    public boolean validateIndex(final boolean fix) throws DataStoreException {
        try {
            // The fix flag is passed to storage; any failure is rethrown as a DataStoreException.
            return storage.validateIndexFiles(taskRunDescriptors, this, fix);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Drops the descriptors, child lists and cached chains that refer to deleted task runs, using
     * iterator removal.
     */
    void removeOrphansFromMemory() {
        for (final Iterator<ModuleRunDescriptor> moduleRuns = this.iterator(); moduleRuns.hasNext(); ) {
            if (moduleRuns.next().getTaskRunDescriptor().isDeleted()) moduleRuns.remove();
        }
        for (final Iterator<Map.Entry<TaskRunDescriptor, List<ModuleRunDescriptor>>> taskRuns = taskRunChildren.entrySet().iterator(); taskRuns.hasNext();) {
            if (taskRuns.next().getKey().isDeleted()) taskRuns.remove();
        }
        for (final Iterator<ModuleRunChain> chains = chainCache.iterator(); chains.hasNext();) {
            if (chains.next().containsDeleted()) chains.remove();
        }
    }

    private Map<SystemActivityDescriptor, TaskRunDescriptor> getCurrentForecastsMap() {
        // The volatile field is read once into a local so that a concurrent reset to null between
        // the check and the return has no effect.
        final Map<SystemActivityDescriptor, TaskRunDescriptor> cachedForecasts = this.currentForecasts;
        if (cachedForecasts != null) return cachedForecasts;
        final ModuleRunDescriptor[] currentRunsArray = currentRuns.getLocalAndCentralCurrentRuns();
        // process the current runs from newest to oldest, so the newest current run of each workflow is used
        Arrays.sort(currentRunsArray, ModuleRunDescriptor::newToOldComparator);
        final Set<String> foundWorkflowIds = new HashSet<String>(100);
        final Map<SystemActivityDescriptor, TaskRunDescriptor> currentForecasts = new HashMap<SystemActivityDescriptor, TaskRunDescriptor>();
        for (final ModuleRunDescriptor currentRun : currentRunsArray) {
            final TaskRunDescriptor taskRunDescriptor = currentRun.getTaskRunDescriptor();
            if (!taskRunDescriptor.isForecast()) continue;
            final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            // Set.add returns false for an already seen workflow, so only the newest current
            // forecast per workflow is kept, while temporary system activities are always
            // included.
            if (systemActivityDescriptor.isTemporary() || foundWorkflowIds.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId())) currentForecasts.put(systemActivityDescriptor, taskRunDescriptor);
        }
        // Publishing the finished map through the volatile field makes it visible to other
        // threads; a later change of currents sets the field back to null.
        return this.currentForecasts = currentForecasts;
    }

    public boolean isForecastCurrent(final TaskRunDescriptor forecastRunDescriptor) {
        // A forecast counts as current when its system activity is a key of the cached map.
        return getCurrentForecastsMap().containsKey(forecastRunDescriptor.getSystemActivityDescriptor());
    }

    /**
     * Reads the same global property as the method below, but defaults to true where that one
     * defaults to false.
     */
    public static boolean isCurrentSimulatedUsedWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", true);
    }

    private static boolean continueModuleRunChainWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", false);
    }

    /**
     * Sums the shallow size of this class, the set's own structure and each descriptor's memory
     * size.
     */
    public long getMemorySize() {
        long size = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for(ModuleRunDescriptor runDescriptor : set) {
            size += runDescriptor.getMemorySize();
        }
        return size;
    }

    /**
     * Collects the task runs of module runs matching the given (module, ensemble id) pairs that
     * are current, current ignoring local runs, or selected. They are returned newest first.
     */
    public TaskRunDescriptorSelection getFSCurrentLocalCurrentAndSelectedForecasts(final Box<ModuleInstanceDescriptor, String>[] moduleInstanceIdAndEnsembles, final TaskRunDescriptorSelection selectedTaskRuns) {
        final Set<TaskRunDescriptor> result = new HashSet<TaskRunDescriptor>();
        for (final ModuleRunDescriptor moduleRun: this) {
            if (!appliesTo(moduleRun, moduleInstanceIdAndEnsembles)) continue;
            // The identity comparison matches a run that is centrally current even while a
            // temporary local current hides it.
            if ((moduleRun.isCurrent() || currentRuns.getIgnoreLocalRuns(moduleRun.getModuleInstanceIdOrPrefixedGroupId(), moduleRun.getEnsembleId()) == moduleRun) || selectedTaskRuns.contains(moduleRun.getTaskRunDescriptor())) {
                result.add(moduleRun.getTaskRunDescriptor());
            }
        }
        final TaskRunDescriptor[] resultArray = TaskRunDescriptor.clasz.newArrayFrom(result);
        Arrays.sort(resultArray, TaskRunDescriptor::newToOldComparator);
        return TaskRunDescriptorSelection.asSelection(resultArray);
    }

    /**
     * Linear scan over the pairs; both the id or prefixed group id and the ensemble id must match.
     */
    private static boolean appliesTo(final ModuleRunDescriptor moduleRunDescriptor, final Box<ModuleInstanceDescriptor, String>[] fSDisplayModuleIds) {
        final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        final String ensembleId = moduleRunDescriptor.getEnsembleId();
        for (final Box<ModuleInstanceDescriptor, String> fsDisplayModuleId : fSDisplayModuleIds) {
            if (TextUtils.equals(fsDisplayModuleId.getObject0().getIdOrPrefixedGroupId(), moduleInstanceIdOrPrefixedGroupId) && TextUtils.equals (fsDisplayModuleId.getObject1(), ensembleId)) return true;
        }
        return false;
    }

    /**
     * Marks each module run of the IFD task run as unsaved and writes them directly with
     * storage.addAll, not through the unsaved queue. Failures are rethrown as DataStoreException.
     */
    public void saveIfdRun(TaskRunDescriptor ifdRunDescriptor) throws DataStoreException {
        final ModuleRunDescriptor[] ifdModuleRuns = getTaskRunChildren(ifdRunDescriptor);
        for (final ModuleRunDescriptor ifdModuleRun : ifdModuleRuns) {
            ifdModuleRun.markUnsaved();
        }
        try {
            storage.addAll(ifdModuleRuns);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Closes the backing storage.
     */
    void close() {
        storage.close();
    }

    /**
     * Element type used to create descriptor arrays for this collection.
     */
    public Clasz<ModuleRunDescriptor> getElementClasz() {
        return ModuleRunDescriptor.clasz;
    }
}
