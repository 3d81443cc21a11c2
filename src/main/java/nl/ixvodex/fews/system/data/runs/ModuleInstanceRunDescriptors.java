/*
 * Keeps the in-memory registry of module instance runs, keyed by task run, module instance id or
 * prefixed group id, and ensemble id, on top of a ModuleRunDescriptorsStorage. refresh pulls new
 * runs and current-run changes from storage, links each run to the run it continues, and keeps a
 * per-task-run list of child runs. addIfAbsent creates runs in memory and queues them, and the
 * Currents callback queues current-run changes; flush writes both queues to storage. The current
 * runs live in an ActiveModuleInstanceRuns object, from which the current-forecast map is rebuilt
 * lazily after a change. The constructor runs the first refresh, so a map exists once construction
 * ends.
 */
package nl.ixvodex.fews.system.data.runs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;

import org.apache.log4j.Logger;

public class ModuleInstanceRunDescriptors implements Iterable<ModuleInstanceRunDescriptor> {
    /**
     * Receives the flush timing at debug level and the info line logged each time a task run is
     * made current.
     */
    private static final Logger log = Logger.getLogger(ModuleInstanceRunDescriptors.class);
    private final ModuleRunDescriptorsStorage storage;
    /**
     * Main index of all known runs. It stays null until the first storage scan in refresh returns,
     * which is why the contains methods check for null. An ensemble id of null stands for the main
     * ensemble.
     */
    private ConcurrentMap<TripleKey<TaskRunDescriptor, String, String>, ModuleInstanceRunDescriptor> map = null;
    /**
     * Cache of the newest current forecast task run per workflow, keyed by system activity. It is
     * only valid while currentForecastsDirty is false.
     */
    private Map<SystemActivityDescriptor, TaskRunDescriptor> currentForecasts = new HashMap<SystemActivityDescriptor, TaskRunDescriptor>(100);
    /**
     * Set by every change to the current runs; getCurrentForecastsMap rebuilds the cache when it
     * is true.
     */
    private boolean currentForecastsDirty = true;
    /**
     * Child runs per task run, in the order they were added. Guarded by synchronizing on the map
     * itself.
     */
    private final Map<TaskRunDescriptor, List<ModuleInstanceRunDescriptor>> taskRunChildren = new HashMap<TaskRunDescriptor, List<ModuleInstanceRunDescriptor>>();
    private final ActiveModuleInstanceRuns currentRuns;
    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Runs created by addIfAbsent that storage has not yet received. Temporary runs stay here
     * across flushes until they are made permanent or cancelled. This list is also the lock for
     * unflushedCurrentModuleInstanceRunDescriptors.
     */
    private List<ModuleInstanceRunDescriptor> unsavedDescriptors = new ArrayList<ModuleInstanceRunDescriptor>(100);
    /**
     * Runs made current since the last flush; flush passes them to storage.setCurrents.
     */
    private List<ModuleInstanceRunDescriptor> unflushedCurrentModuleInstanceRunDescriptors = new ArrayList<ModuleInstanceRunDescriptor>();
    /**
     * One-entry lookup cache for getByModuleInstanceIdOrPrefixedGroupId. cancelTemporary clears it
     * when it removes the cached run.
     */
    private ModuleInstanceRunDescriptor lastReturnedModuleInstanceRunDescriptor = null;
    /**
     * Callback handed to every run and to the storage scan. It routes current-run decisions to
     * currentRuns and queues the changes that must reach storage.
     */
    private ModuleInstanceRunDescriptor.Currents currents = new ModuleInstanceRunDescriptor.Currents() {
        public boolean isCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
            // A run is current only if it equals the run currentRuns holds for its module instance
            // and ensemble.
            return moduleInstanceRunDescriptor.equals(currentRuns.getCurrent(moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                    moduleInstanceRunDescriptor.getEnsembleId()));
        }

        public void makeCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
            // Temporary runs are never saved by flush, so they may not become persistent currents.
            if (moduleInstanceRunDescriptor.isTemporary()) throw new IllegalArgumentException("moduleInstanceRunDescriptor.isTemporary()");
            currentRuns.put(moduleInstanceRunDescriptor);
            // Locks on unsavedDescriptors because flush reads and clears the pending-currents list
            // under that lock.
            synchronized (unsavedDescriptors) {
                unflushedCurrentModuleInstanceRunDescriptors.add(moduleInstanceRunDescriptor);
            }
            currentForecastsDirty = true;
        }

        public void clearCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) throws DataStoreException {
            assert moduleInstanceRunDescriptor.isCurrent();
            currentRuns.remove(moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(),
                    moduleInstanceRunDescriptor.getEnsembleId());
            boolean successful;
            synchronized (unsavedDescriptors) {
                // If the run was only queued and not yet flushed, dropping it from the queue is
                // enough. Otherwise it was already written as current, and storage must remove it.
                successful = unflushedCurrentModuleInstanceRunDescriptors.remove(moduleInstanceRunDescriptor);
            }
            if (!successful) {
                storage.removeCurrents(new ModuleInstanceRunDescriptor[] { moduleInstanceRunDescriptor });
            }
            currentForecastsDirty = true;
        }

        // Local currents are not queued for storage; rollbackTemporaryLocalCurrents drops them
        // later.
        public void makeTemporaryLocalCurrent(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
            currentRuns.putTemporaryLocalCurrent(moduleInstanceRunDescriptor);
            currentForecastsDirty = true;
        }
    };
    /**
     * Notified whenever the set of current runs changes, including refresh, rollback and making
     * task run children current.
     */
    private ChangeListeners currentsChangeListeners = new ChangeListeners();

    /**
     * Holds a chain together with the previous run it was built from, so getChain can tell when a
     * run has been relinked.
     */
    private static class ChainCacheItem {
        ModuleInstanceRunChain chain = null;
        ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor =  null;
    }

    /**
     * Small cache of chains. getChain clears it as soon as it holds more than 10 entries, so it
     * holds at most 11.
     */
    private Map<ModuleInstanceRunDescriptor, ChainCacheItem> chainCache = new HashMap<ModuleInstanceRunDescriptor, ChainCacheItem>(10);

    public ModuleInstanceRunDescriptors(ModuleRunDescriptorsStorage storage, TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        // currentRuns is created before refresh because the currents scan in refresh fills it.
        currentRuns = new ActiveModuleInstanceRuns(this);
        refresh();
    }

    /**
     * Loads everything storage holds beyond what earlier scans returned, then updates the current
     * runs. It is called by the constructor and, from within the package, on demand.
     */
    void refresh() throws DataStoreException {
        // Pending runs and currents are written first, so the scan that follows sees this
        // instance's own changes.
        flush();
        // Each call continues the previous scan, so only runs not returned before are expected.
        // Duplicates are still handled below.
        ModuleInstanceRunDescriptor[] descriptors = storage.continueScan(taskRunDescriptors, this, currents);
        if (map == null) {
            map = new ConcurrentHashMap<TripleKey<TaskRunDescriptor, String, String>, ModuleInstanceRunDescriptor>(descriptors.length);
        }
        boolean changed = false;
        TaskRunDescriptor lastTaskRunDescriptor = null;
        List<ModuleInstanceRunDescriptor> children = null;
        for (int i = 0; i < descriptors.length; i++) {
            ModuleInstanceRunDescriptor descriptor = descriptors[i];
            TaskRunDescriptor taskRunDescriptor = descriptor.getTaskRunDescriptor();
            String moduleInstanceIdOrPrefixedGroupId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
            String ensembleId = descriptor.getEnsembleId();
            // Same key layout as in addIfAbsent and the lookup methods; all three must match for
            // lookups to hit.
            TripleKey<TaskRunDescriptor, String, String> key
                    = new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
            // putIfAbsent keeps an instance already known, for example one created locally by
            // addIfAbsent. The scanned copy is then discarded.
            ModuleInstanceRunDescriptor existing = map.putIfAbsent(key, descriptor);
            if (existing == null) {
                changed = true;
                // Scans tend to return runs of the same task run together, so the child list is
                // fetched again only when the task run object changes. The comparison is by
                // identity.
                if (children == null || lastTaskRunDescriptor != taskRunDescriptor) {
                    lastTaskRunDescriptor = taskRunDescriptor;
                    assert lastTaskRunDescriptor != null;
                    synchronized (taskRunChildren) {
                        children = taskRunChildren.get(lastTaskRunDescriptor);
                        if (children == null) {
                            children = new ArrayList<ModuleInstanceRunDescriptor>();
                            taskRunChildren.put(lastTaskRunDescriptor, children);
                        }
                    }
                }
                children.add(descriptor);
            } else {
                // Nulling known runs makes the linking pass below skip them, so links already set
                // on the kept instances are left as they are.
                descriptors[i] = null;
            }
        }

        // set previous module instance run descriptors
        for (int i = 0; i < descriptors.length; i++) {
            ModuleInstanceRunDescriptor descriptor =  descriptors[i];
            if (descriptor == null) continue;
            TaskRunDescriptor previousTaskRunDescriptor = descriptor.getPreviousTaskRunDescriptor();
            // NONE marks the start of a chain; no lookup is needed.
            if (previousTaskRunDescriptor == TaskRunDescriptor.NONE) {
                descriptor.initPreviousModuleInstanceRunDescriptor(ModuleInstanceRunDescriptor.NONE);
            } else {
                String moduleInstanceIdOrPrefixedGroupId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
                String ensembleId = descriptor.getEnsembleId();
                TripleKey<TaskRunDescriptor, String, String> key
                        = new TripleKey<TaskRunDescriptor, String, String>(previousTaskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                // The previous run shares the module instance and ensemble, but belongs to the
                // previous task run.
                ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor = map.get(key);
                if (previousModuleInstanceRunDescriptor == null) {
                    // A previous task run whose run for this module instance is not loaded, for
                    // example because it has expired, ends the chain here.
                    previousModuleInstanceRunDescriptor = ModuleInstanceRunDescriptor.NONE;
                }
                descriptor.initPreviousModuleInstanceRunDescriptor(previousModuleInstanceRunDescriptor);
            }
        }

        // An array is used because the anonymous callback cannot assign a local variable.
        final boolean[] currentsChanged = { false };
        ModuleRunDescriptorsStorage.ScanCallBack scanCallBack = new ModuleRunDescriptorsStorage.ScanCallBack() {
            // Storage reports each current-run change. A null run means the current for that
            // module instance and ensemble was removed.
            public void found(String moduleInstanceIdOrPrefixedGroupId,
                              String ensembleId,
                              ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
                // If a temporary local current hides this slot, the persistent change does not
                // alter what users see, so it does not count as a change.
                boolean overruled = currentRuns.isOverruledByTemporaryLocalCurrent(moduleInstanceIdOrPrefixedGroupId, ensembleId);
                if (moduleInstanceRunDescriptor == null) {
                    ModuleInstanceRunDescriptor removed = currentRuns.remove(moduleInstanceIdOrPrefixedGroupId, ensembleId);
                    if (removed != null && !overruled) {
                        currentsChanged[0] = true;
                    }
                } else {
                    ModuleInstanceRunDescriptor removed = currentRuns.put(moduleInstanceRunDescriptor);
                    // Putting the same run again is not a change. For example, a stored current
                    // equal to the one already held leaves currentsChanged false.
                    if ((removed == null || !removed.equals(moduleInstanceRunDescriptor)) && !overruled) {
                        currentsChanged[0] = true;
                    }
                }
            }
        };

        storage.continueScanCurrents(scanCallBack, taskRunDescriptors, this);
        if (currentsChanged[0]) {
            currentForecastsDirty = true;
        }

        // Listeners fire only once per refresh, after all current-run updates have been applied.
        if (currentsChanged[0]) currentsChangeListeners.fireChangeEvent();
    }

    /**
     * Drops all local currents. Listeners are told and the forecast cache is marked stale, without
     * checking whether anything was actually rolled back.
     */
    public void rollbackTemporaryLocalCurrents() {
        currentRuns.rollbackTemporaryLocalCurrents();
        currentsChangeListeners.fireChangeEvent();
        currentForecastsDirty = true;
    }

    /**
     * Same as the method above, but only for the given workflows, as decided by
     * ActiveModuleInstanceRuns.
     */
    public void rollbackTemporaryLocalCurrents(ArrayList<WorkflowDescriptor> workflowDescriptors) {
        currentRuns.rollbackTemporaryLocalCurrents(workflowDescriptors);
        currentsChangeListeners.fireChangeEvent();
        currentForecastsDirty = true;
    }

    public int size() {
        return map.size();
    }

    /**
     * Iterates the concurrent map's values. The iterator is weakly consistent, so runs added or
     * removed during iteration may or may not be seen.
     */
    public Iterator<ModuleInstanceRunDescriptor> iterator() {
        return map.values().iterator();
    }

    /**
     * Looks up a run by its key parts. Checks the last hit first to save creating a key and doing
     * a map lookup on repeated queries.
     */
    public ModuleInstanceRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor, String moduleInstanceIdOrPrefixedGroupId,  String ensembleId) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException ("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (moduleInstanceIdOrPrefixedGroupId == null) throw new IllegalArgumentException("moduleInstanceIdOrPrefixedGroupId == null");
        // The main ensemble must be passed as null, matching how keys are built everywhere else.
        if (TextUtils.equals(ensembleId, "main"))
            throw new IllegalArgumentException("use null instead of main");
        if (lastReturnedModuleInstanceRunDescriptor != null &&
                lastReturnedModuleInstanceRunDescriptor.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId)) {
            return lastReturnedModuleInstanceRunDescriptor;
        }
        TripleKey<TaskRunDescriptor, String, String> key
                = new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        ModuleInstanceRunDescriptor res = map.get(key);
        // Only hits are cached; a miss leaves the previous hit in place.
        if (res != null) lastReturnedModuleInstanceRunDescriptor = res;
        return res;
    }

    /**
     * Converts descriptors into key parts. Ensemble.ONLY_MAIN maps to the null ensemble id.
     */
    public ModuleInstanceRunDescriptor get(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        if (moduleInstanceDescriptor == null) throw new NullPointerException("argument moduleInstanceDescriptor");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
        return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
    }


    /**
     * Adds a non-temporary run with no state given, so the previous run comes from the current
     * runs unless a cold state is selected in the task properties.
     */
    public ModuleInstanceRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        return addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble, null, false);
    }

    /**
     * Returns the run for this task run, module instance and ensemble, creating it if needed. It
     * also decides where the new run continues the chain. A later non-temporary request makes an
     * existing temporary run permanent, but a temporary request never makes a permanent run
     * temporary.
     */
    public ModuleInstanceRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                   Ensemble ensemble, State state, boolean temporary) throws DataStoreException {
        if (taskRunDescriptor == null) throw new NullPointerException("argument taskRunDescriptor");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceRunDescriptor == null");
        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) throw new IllegalArgumentException("moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE");
        if (ensemble == null) throw new IllegalArgumentException("ensemble == null");
        if (taskRunDescriptor.isDummy()) throw new IllegalArgumentException("taskRunDescriptor.isDummy()");
        // Completed task runs are closed; no runs may be added to them.
        if (taskRunDescriptor.getStatus().isCompleted()) throw new DataStoreException("Can not add module instance run for completed task");

        ModuleInstanceRunDescriptor res = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (res != null) {
            if (!temporary) res.setTemporary(false);
            return res;
        }
        // A cold state breaks the chain, either because the given state is cold or because the
        // task properties ask for a cold state.
        boolean coldStateSelected = (state != null && state.isCold()) ||
                taskRunDescriptor.getTaskDescriptor().getTaskProperties().isColdStateSelected();
        boolean simulatedForecast = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE;
        ModuleInstanceRunDescriptor previousModuleInstanceRunDescriptor;
        // No previous run when the chain is broken by a cold state (unless the global property
        // says to continue it) or when this is a simulated forecast. A simulated forecast links
        // through its simulated historical module instance instead, as set below.
        if ((coldStateSelected && !continueModuleRunChainWithColdStateSelection()) || simulatedForecast) {
            previousModuleInstanceRunDescriptor = ModuleInstanceRunDescriptor.NONE;
        } else if (state != null && ! state.isCold() && moduleInstanceDescriptor.getGroup() == ModuleInstanceGroup.NONE &&
                moduleInstanceDescriptor.idEquals(state.getModuleInstanceId())) {
            // branch at state
            previousModuleInstanceRunDescriptor = get(state.getTaskRunDescriptor(), moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            assert previousModuleInstanceRunDescriptor != null;
            if (log.isDebugEnabled()) {
                ModuleInstanceRunDescriptor current = currentRuns.getCurrent(moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
                if (!previousModuleInstanceRunDescriptor.equals(current))
                    log.debug("State not produced by current module run, start new branch from module run that produced the state, current " + current + ", state module run " + previousModuleInstanceRunDescriptor);
            }
        } else {
            // Default case: continue from whatever is current for this module instance and
            // ensemble, which may be NONE.
            previousModuleInstanceRunDescriptor = currentRuns.getCurrent(moduleInstanceDescriptor, ensemble);
        }

        TaskRunDescriptor previousTaskRunDescriptor;
        // The previous task run follows the previous run if there is one. Otherwise a simulated
        // forecast takes the task run of the warm state on its simulated historical module
        // instance, or else the current simulated historical run's task run. Everything else gets
        // NONE.
        if (previousModuleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE) {
            previousTaskRunDescriptor = previousModuleInstanceRunDescriptor.getTaskRunDescriptor();
        } else if (simulatedForecast && state != null && ! state.isCold() && moduleInstanceDescriptor.getGroup() == ModuleInstanceGroup.NONE &&
                moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor().getGroup() == ModuleInstanceGroup.NONE &&
                moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor().idEquals(state.getModuleInstanceId())) {
            // branched at warm state, state is on simulated historical module instance descriptor
            previousTaskRunDescriptor = state.getTaskRunDescriptor();
        } else if (simulatedForecast && !coldStateSelected) {
            // Assumes getCurrent returns NONE rather than null when nothing is current;
            // getTaskRunDescriptor is called on the result.
            previousTaskRunDescriptor = currentRuns.getCurrent(moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor(),
                    Ensemble.ONLY_MAIN).getTaskRunDescriptor();
        } else {
            previousTaskRunDescriptor = TaskRunDescriptor.NONE;
        }
        String moduleInstanceIdOrPrefixedGroupId = moduleInstanceDescriptor.getIdOrPrefixedGroupId();
        String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
        res = new ModuleInstanceRunDescriptor(taskRunDescriptor,
                moduleInstanceIdOrPrefixedGroupId,
                ensembleId,
                previousTaskRunDescriptor,
                previousModuleInstanceRunDescriptor,
                currents);
        res.setTemporary(temporary);
        TripleKey<TaskRunDescriptor, String, String> key = new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        // Another thread may have added the same key since the lookup above. Its instance wins,
        // with the same temporary rule as before.
        ModuleInstanceRunDescriptor o = map.putIfAbsent(key, res);
        if (o != null) {
            if (!temporary) o.setTemporary(false);
            return o;
        }
        synchronized(taskRunChildren) {
            List<ModuleInstanceRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
            if (children == null) {
                children = new ArrayList<ModuleInstanceRunDescriptor>();
                taskRunChildren.put(taskRunDescriptor, children);
            }
            children.add(res);
        }
        // Batches storage writes: 100 pending runs cause a flush before the new one is queued. The
        // size is read without the lock, so the threshold is approximate under concurrency.
        if (unsavedDescriptors.size() >= 100) flush();
        synchronized (unsavedDescriptors) {
            unsavedDescriptors.add(res);
        }
        return res;
    }

    /**
     * Removes the temporary runs of one task run from the pending list, the index and the child
     * list, so they are never stored. Permanent runs and runs of other task runs stay pending.
     */
    public void cancelTemporary(TaskRunDescriptor taskRunDescriptor) {
        // Nothing pending means no temporary runs exist to cancel, since temporary runs are only
        // ever kept in this list.
        if (unsavedDescriptors.isEmpty()) return;
        Set<ModuleInstanceRunDescriptor> canceled = new HashSet<ModuleInstanceRunDescriptor>();
        synchronized (unsavedDescriptors) {
            ModuleInstanceRunDescriptor[] descriptors = unsavedDescriptors.toArray(new ModuleInstanceRunDescriptor[unsavedDescriptors.size()]);
            // The list is rebuilt from the copy, re-adding everything that is kept.
            unsavedDescriptors.clear();
            for (int i = 0; i < descriptors.length; i++) {
                ModuleInstanceRunDescriptor descriptor = descriptors[i];
                if (descriptor.isTemporary() && descriptor.getTaskRunDescriptor() == taskRunDescriptor) {
                    assert !descriptor.isCurrent();
                    String moduleInstanceIdOrPrefixedGroupId = descriptor.getModuleInstanceIdOrPrefixedGroupId();
                    String ensembleId = descriptor.getEnsembleId();
                    // Temporary runs are never current and were put into the map by addIfAbsent,
                    // so the removal is expected to find them.
                    ModuleInstanceRunDescriptor o = map.remove(new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
                    assert o != null;
                    descriptors[i] = null;
                    canceled.add(descriptor);
                    // Prevents the lookup cache from returning a run that is no longer in the map.
                    if (lastReturnedModuleInstanceRunDescriptor == descriptor) lastReturnedModuleInstanceRunDescriptor = null;
                } else {
                    unsavedDescriptors.add(descriptor);
                }
            }
        }
        synchronized(taskRunChildren) {
            List<ModuleInstanceRunDescriptor> children = taskRunChildren.get(taskRunDescriptor);
            // Without a child list there is nothing left to clean up.
            if (children == null) return;
            ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = children.toArray(new ModuleInstanceRunDescriptor[children.size()]);
            children.clear();
            for (int i = 0; i < moduleInstanceRunDescriptors.length; i++) {
                ModuleInstanceRunDescriptor child = moduleInstanceRunDescriptors[i];
                // Rebuilds the child list without the cancelled runs, keeping the order of the
                // others.
                if (!canceled.contains(child)) children.add(child);
            }
        }
    }

    /**
     * Writes pending runs and pending currents to storage. Synchronized on this instance so
     * refresh, addIfAbsent and external callers do not flush at the same time. The inner lock also
     * shuts out the Currents callback and cancelTemporary.
     */
    public synchronized void flush() throws DataStoreException {
        if (unsavedDescriptors.isEmpty() && unflushedCurrentModuleInstanceRunDescriptors.isEmpty()) return;
        long start = System.currentTimeMillis();
        synchronized (unsavedDescriptors) {
            if (!unsavedDescriptors.isEmpty()) {
                ModuleInstanceRunDescriptor[] descriptors = unsavedDescriptors.toArray(new ModuleInstanceRunDescriptor[unsavedDescriptors.size()]);
                unsavedDescriptors.clear();
                for (int i = 0; i < descriptors.length; i++) {
                    ModuleInstanceRunDescriptor descriptor = descriptors[i];
                    // Temporary runs are held back and re-queued, so they are saved only after a
                    // later call makes them permanent.
                    if (descriptor.isTemporary()) {
                        assert !descriptor.isCurrent();
                        unsavedDescriptors.add(descriptor);
                        descriptors[i] = null;
                    }
                }
                descriptors = ObjectArrayUtils.removeNull(descriptors);
                // Runs are written before currents are set within one flush.
                if (descriptors.length > 0) storage.addAll(descriptors);
            }
            if (!unflushedCurrentModuleInstanceRunDescriptors.isEmpty()) {
                ModuleInstanceRunDescriptor[] descriptors = unflushedCurrentModuleInstanceRunDescriptors.toArray(new ModuleInstanceRunDescriptor[unflushedCurrentModuleInstanceRunDescriptors.size()]);
                storage.setCurrents(descriptors);
                // The queue is cleared only after setCurrents returns, so a failing write leaves
                // the currents queued for the next flush.
                unflushedCurrentModuleInstanceRunDescriptors.clear();
            }
        }
        long duration = System.currentTimeMillis() - start;
        if (log.isDebugEnabled()) log.debug(duration / 1000l + " seconds used for flushing module instance runs");
    }

    /**
     * Membership is by key, so a different instance with the same task run, module instance and
     * ensemble counts as contained.
     */
    public boolean contains(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
        if (map == null) return false;
        String moduleInstanceIdOrPrefixedGroupId = moduleInstanceRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
        TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
        String ensembleId = moduleInstanceRunDescriptor.getEnsembleId();
        return map.containsKey(new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId));
    }

    public boolean contains(TaskRunDescriptor taskRunDescriptor, String moduleInstanceIdOrPrefixedGroupId, String ensembleId) {
        TripleKey<TaskRunDescriptor, String, String> key
                = new TripleKey<TaskRunDescriptor, String, String>(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
        if (map == null) return false;
        return map.containsKey(key);
    }

    /**
     * Returns a copy made under the lock, so callers may iterate or modify it without affecting
     * the stored list.
     */
    public ModuleInstanceRunDescriptor[] getTaskRunChildren(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        synchronized(taskRunChildren) {
            List<ModuleInstanceRunDescriptor> list = taskRunChildren.get(taskRunDescriptor);
            if (list == null) return ModuleInstanceRunDescriptor.EMPTY_ARRAY;
            return list.toArray(new ModuleInstanceRunDescriptor[list.size()]);
        }
    }

    /**
     * get the task run children of task run descriptors
     * @param taskRunDescriptors
     * @return an array of ModuleInstanceRunDescriptors being the taskRunDescriptors task children
     */
    public ModuleInstanceRunDescriptor[] getTaskRunChildren(TaskRunDescriptor[] taskRunDescriptors) {
        if (taskRunDescriptors == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        synchronized (taskRunChildren) {
            List<ModuleInstanceRunDescriptor> res = new ArrayList<ModuleInstanceRunDescriptor>();

            for (int i = 0; i < taskRunDescriptors.length; i++) {
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
                List<ModuleInstanceRunDescriptor> list = taskRunChildren.get(taskRunDescriptor);
                if (list != null) res.addAll(list);
            }
            return res.toArray(new ModuleInstanceRunDescriptor[res.size()]);
        }
    }


    /**
     * Checks each child's isCurrent, which goes through the Currents callback to currentRuns.
     */
    public boolean isAnyTaskRunChildCurrent(TaskRunDescriptor taskRunDescriptor) {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException ("taskRunDescriptor == TaskRunDescriptor.NONE");
        synchronized(taskRunChildren) {
            List<ModuleInstanceRunDescriptor> list = taskRunChildren.get(taskRunDescriptor);
            if (list == null) return false;
            for (ModuleInstanceRunDescriptor taskRunChild : list)
                if (taskRunChild.isCurrent()) return true;
            return false;
        }
    }

    /**
     * Makes every child run of an approved task run current and logs the event with T0 and
     * dispatch time formatted in GMT. Children that are already current are skipped, and listeners
     * fire once, only if at least one child changed.
     */
    public void makeAllTaskRunChildrenCurrent(TaskRunDescriptor taskRunDescriptor, boolean manual) throws DataStoreException {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException ("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (!taskRunDescriptor.getStatus().isApproved()) throw new IllegalArgumentException("Only approved task runs can be made current:" + taskRunDescriptor);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat.setTimeZone(DateUtils.GMT);
        String time0Text = dateFormat.format(new Date(taskRunDescriptor.getTime0()));
        String dispatchText = dateFormat.format(new Date(taskRunDescriptor.getDispatchTime()));
        String id = taskRunDescriptor.getSystemActivityDescriptor().getId();
        String arg = taskRunDescriptor.getTaskDescriptor().getWorkFlowId() + " (T0=" + time0Text + ", Dispatch=" + dispatchText + ", Id=" + id + ')';
        String typeText = manual ? "manually" : "automatically";
        log.info("Datastore.NewCurrentRun: Task run " + arg + " is made current " + typeText);
        ModuleInstanceRunDescriptor[] list = getTaskRunChildren(taskRunDescriptor);
        // Returns after logging, so a task run without children is still logged as made current.
        if (list.length == 0) return;
        boolean changed = false;
        for (ModuleInstanceRunDescriptor taskRunChild : list) {
            if (taskRunChild.isCurrent()) continue;
            taskRunChild.makeCurrent();
            changed = true;
        }
        if (changed) currentsChangeListeners.fireChangeEvent();
    }

    /**
     * Like makeAllTaskRunChildrenCurrent, but goes straight to the Currents callback's
     * local-current path. Nothing is queued for storage, and no approval is required.
     */
    public void makeAllTaskRunChildrenTemporaryLocalCurrent(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException ("taskRunDescriptor == TaskRunDescriptor.NONE");
        ModuleInstanceRunDescriptor[] list = getTaskRunChildren(taskRunDescriptor);
        if (list.length == 0) return;
        boolean changed = false;
        for (ModuleInstanceRunDescriptor taskRunChild : list) {
            if (taskRunChild.isCurrent()) continue;
            currents.makeTemporaryLocalCurrent(taskRunChild);
            changed = true;
        }
        if (changed) currentsChangeListeners.fireChangeEvent();
    }

    public void addCurrentsChangeListener(ChangeListener changeListener) {
        currentsChangeListeners.add(changeListener);
    }

    public void removeCurrentsChangeListener(ChangeListener changeListener) {
        currentsChangeListeners.remove(changeListener);
    }

    /**
     * Returns a chain for the run, reusing the cached one unless the run's previous link has
     * changed since it was built. For example, if refresh links a run to a different predecessor,
     * the next call builds a new chain.
     */
    public ModuleInstanceRunChain getChain(ModuleInstanceRunDescriptor moduleInstanceRunDescriptor) {
        if (moduleInstanceRunDescriptor == null) throw new IllegalArgumentException("moduleInstanceRunDescriptor == null");
        if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            throw new IllegalArgumentException("moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE");
        ChainCacheItem cacheItem = chainCache.get(moduleInstanceRunDescriptor);
        if (cacheItem == null || !cacheItem.previousModuleInstanceRunDescriptor.equals(moduleInstanceRunDescriptor.getPreviousModuleInstanceRunDescriptor())) {
            cacheItem = new ChainCacheItem();
            cacheItem.chain = new ModuleInstanceRunChain(moduleInstanceRunDescriptor);
            cacheItem.previousModuleInstanceRunDescriptor = moduleInstanceRunDescriptor.getPreviousModuleInstanceRunDescriptor();
            // Clearing the whole cache instead of evicting one entry keeps it simple; the cache
            // grows again from empty.
            if (chainCache.size() > 10) chainCache.clear();
            chainCache.put(moduleInstanceRunDescriptor, cacheItem);
        }
        return cacheItem.chain;
    }

    /**
     * Resolves which run a task run sees for a module instance. NONE means the global currents.
     * Otherwise the task run's own run wins, and then the currents as seen by that task run's
     * properties.
     */
    public ModuleInstanceRunDescriptor getActive(TaskRunDescriptor runningTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE)
            return currentRuns.getCurrent(moduleInstanceDescriptor, ensemble);
        ModuleInstanceRunDescriptor runningTaskRunModuleInstanceRunDescriptor = get(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (runningTaskRunModuleInstanceRunDescriptor != null) return runningTaskRunModuleInstanceRunDescriptor;
        ActiveModuleInstanceRuns activeModuleInstanceRuns = runningTaskRunDescriptor.getTaskRunProperties().getActiveModuleInstanceRuns(runningTaskRunDescriptor, taskRunDescriptors, this);
        return activeModuleInstanceRuns.getCurrent(moduleInstanceDescriptor, ensemble);
    }

    /**
     * Like the method above, but if the task run's view gives NONE, it tries the currents as seen
     * by each task run in the selection, in selection order. The first non-NONE answer wins. An
     * empty selection falls back to the global currents.
     */
    public ModuleInstanceRunDescriptor getActive(
            TaskRunDescriptor taskRunDescriptor, TaskRunDescriptors taskRunDescriptorSelection,
            ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        if (taskRunDescriptor != TaskRunDescriptor.NONE) {
            ModuleInstanceRunDescriptor runningTaskRunModuleInstanceRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            if (runningTaskRunModuleInstanceRunDescriptor != null) return runningTaskRunModuleInstanceRunDescriptor;
            ActiveModuleInstanceRuns activeModuleInstanceRuns = taskRunDescriptor.getTaskRunProperties().getActiveModuleInstanceRuns(taskRunDescriptor, taskRunDescriptors, this);
            ModuleInstanceRunDescriptor current = activeModuleInstanceRuns.getCurrent(moduleInstanceDescriptor, ensemble);
            if (current != ModuleInstanceRunDescriptor.NONE) return current;
        }
        if (taskRunDescriptorSelection.isEmpty()) return currentRuns.getCurrent(moduleInstanceDescriptor, ensemble);
        for (TaskRunDescriptor descriptor : taskRunDescriptorSelection) {
            ActiveModuleInstanceRuns activeModuleInstanceRuns = descriptor.getTaskRunProperties().getActiveModuleInstanceRuns(descriptor, taskRunDescriptors, this);
            ModuleInstanceRunDescriptor current = activeModuleInstanceRuns.getCurrent(moduleInstanceDescriptor, ensemble);
            if (current != ModuleInstanceRunDescriptor.NONE) return current;
        }
        return ModuleInstanceRunDescriptor.NONE;
    }

    /**
     * Returns the live object, not a copy; changes made through it bypass the forecast cache flag
     * and the listeners.
     */
    public ActiveModuleInstanceRuns getCurrents() {
        return currentRuns;
    }

    public ModuleInstanceRunChain[] getChains(ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors) {
        ModuleInstanceRunChain[] res = new ModuleInstanceRunChain[moduleInstanceRunDescriptors.length];
        for (int i = 0; i < res.length; i++)
            res[i] = getChain(moduleInstanceRunDescriptors[i]);
        return res;
    }

    /**
     * Walks back along the chain of every current run and collects the T0 of each run that belongs
     * to the given workflow. The result is sorted and has duplicates removed. For example, T0
     * values 30, 10, 30 collected from two chains give {10, 30}.
     */
    public long[] getBranchTimeZeros(WorkflowDescriptor workflowDescriptor) {
        long[] res = new long[100];
        int k = 0;
        ModuleInstanceRunDescriptor[] headModuleInstanceRunDescriptors = currentRuns.toArray();
        for (int i = 0; i < headModuleInstanceRunDescriptors.length; i++) {
            long lastTimeZero = Long.MAX_VALUE;
            for (ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = headModuleInstanceRunDescriptors[i]; moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE;
                 moduleInstanceRunDescriptor = moduleInstanceRunDescriptor.getPreviousModuleInstanceRunDescriptor()) {
                if (TextUtils.equals(moduleInstanceRunDescriptor.getTaskRunDescriptor().getTaskDescriptor().getWorkFlowId(),
                        workflowDescriptor.getId())) {
                    // Grows the buffer, which starts at 100 entries, before each write.
                    res = LongArrayUtils.ensureCapacity(res, k + 1);
                    long time0 = moduleInstanceRunDescriptor.getTaskRunDescriptor().getTime0();
                    if (time0 < lastTimeZero) res[k++] = time0;
                }
            }
        }
        res = LongArrayUtils.resize(res, k);
        // Only the first k entries are sorted; the array has already been resized to k.
        Arrays.sort(res, 0, k);
        return LongArrayUtils.removeDuplicates(res);
    }

    /**
     * Passes this collection and the time to CollectionUtils.removeExpired.
     */
    public void removeExpired(long currentTime) {
        CollectionUtils.removeExpired(this, currentTime);
    }

    /**
     * Synchronized like flush, so compaction does not overlap a flush.
     */
    public synchronized void compactCacheFiles() throws DataStoreException {
        storage.compactCacheFiles(this);
    }

    /**
     * Rebuilds the forecast cache only when the current runs have changed. Current runs are sorted
     * with the newest completion-info modification first, and the first forecast found per
     * workflow id is kept.
     */
    private Map<SystemActivityDescriptor, TaskRunDescriptor> getCurrentForecastsMap() throws DataStoreException {
        if (!currentForecastsDirty) return currentForecasts;
        Comparator<ModuleInstanceRunDescriptor> comparator = new Comparator<ModuleInstanceRunDescriptor>() {
            public int compare(ModuleInstanceRunDescriptor mr1, ModuleInstanceRunDescriptor mr2) {
                TaskRunDescriptor d1 = mr1.getTaskRunDescriptor();
                TaskRunDescriptor d2 = mr2.getTaskRunDescriptor();
                long m1 = d1.getCompletionInfoModificationTime();
                long m2 = d2.getCompletionInfoModificationTime();
                // Descending order: with m1 = 200 and m2 = 100 the result is -1, so the run with
                // 200 sorts first and wins for its workflow.
                return m1 > m2 ? -1 : m1 == m2 ? 0 : 1;
            }
        };
        ModuleInstanceRunDescriptor[] array = currentRuns.toArray();
        Arrays.sort(array, comparator);
        Set<String> workFlowIds = new HashSet<String>(100);
        currentForecasts.clear();
        for (int i = 0; i < array.length; i++) {
            ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = array[i];
            TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
            if (taskRunDescriptor.isForecast()) {
                String workFlowId = taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
                // Later, older task runs of a workflow already seen are skipped. For example, with
                // task runs modified at 200 and 100 for workflow W, only the 200 one is kept.
                if (!workFlowIds.contains(workFlowId)) {
                    workFlowIds.add(workFlowId);
                    currentForecasts.put(taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor);
                }
            }
        }
        currentForecastsDirty = false;
        return currentForecasts;
    }

    public TaskRunDescriptor[] getCurrentForecasts() throws DataStoreException {
        Collection<TaskRunDescriptor> collection = getCurrentForecastsMap().values();
        return collection.toArray(new TaskRunDescriptor[collection.size()]);
    }

    public boolean isForecastCurrent(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Matching is by system activity descriptor, not by task run identity.
        return getCurrentForecastsMap().containsKey(taskRunDescriptor.getSystemActivityDescriptor());
    }

    /**
     * Empties the pending queues and the index and deletes the storage cache files. The child
     * lists and current runs are not touched here.
     */
    void clear() throws DataStoreException {
        unsavedDescriptors.clear();
        unflushedCurrentModuleInstanceRunDescriptors.clear();
        map.clear();
        storage.clearCacheFiles();
    }

    /**
     * Collects task runs with a module instance run of one of the given module instance and
     * ensemble pairs (null ensemble id: main) that is current, or whose task run is in activeOnly.
     * Results are ordered newest first.
     */
    public TaskRunDescriptorSelection getFSCurrentLocalCurrentAndSelectedForecasts(
            Box<ModuleInstanceDescriptor, String>[] moduleInstanceEnsembles, TaskRunDescriptorSelection activeOnly) {
        // A set, so a task run with several matching runs appears once.
        Set<TaskRunDescriptor> distinct = new HashSet<>();
        for (ModuleInstanceRunDescriptor descriptor : this) {
            boolean applies = false;
            for (Box<ModuleInstanceDescriptor, String> tuple : moduleInstanceEnsembles)
                applies |= descriptor.appliesTo(tuple.getObject0(), tuple.getObject1());
            if (!applies) continue;
            if (!descriptor.isCurrent() && !activeOnly.contains(descriptor.getTaskRunDescriptor())) continue;
            distinct.add(descriptor.getTaskRunDescriptor());
        }

        TaskRunDescriptor[] taskRunDescriptors = distinct.toArray(new TaskRunDescriptor[distinct.size()]);
        Arrays.sort(taskRunDescriptors, TaskRunDescriptor::newToOldComparator);
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }

    /**
     * Read from GlobalProperties on every call, with default true.
     */
    public static boolean isCurrentSimulatedUsedWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", true);
    }

    /**
     * Read from GlobalProperties on every call, with default false. addIfAbsent continues the
     * chain after a cold state selection only when this returns true.
     */
    public static boolean continueModuleRunChainWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", false);
    }

}
