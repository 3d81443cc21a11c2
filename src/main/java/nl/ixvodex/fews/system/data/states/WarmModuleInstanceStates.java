/*
 * Keeps an in-memory index of warm states, with one WarmStatesIndex per module instance id. The
 * index is filled by scanning the storage when the object is built and on refresh. States passed
 * to add are indexed at once, but their bytes stay in a buffer until flush writes the batch to the
 * storage and marks each state saved. The lookups resolve the caller's active module instance run
 * and its chain, query the index for that module instance, and then return the buffered or cached
 * instance of the found state when one exists. For forecast task runs, both added and found states
 * are recorded in the task run's archive meta data.
 */
package nl.ixvodex.fews.system.data.states;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunChain;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;

/**
 * In memory index of the warm module instance states. New states are kept in memory until they are flushed to the storage.
 */
public class WarmModuleInstanceStates implements Iterable<WarmModuleInstanceState> {

	private static final Logger log = Logger.getLogger(WarmModuleInstanceStates.class);

    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final WarmModuleInstanceStatesStorage storage;

    /**
     * Maps a module instance id to its index; the concurrent map lets addToIndex create indexes
     * with putIfAbsent.
     */
    private ConcurrentMap<String, WarmStatesIndex> map = new ConcurrentHashMap<String, WarmStatesIndex>();
    /**
     * Buffer of states not yet written, keyed by task run descriptor and id. The LinkedHashMap
     * keeps add order for the write. Every access is synchronized on this map.
     */
    private Map<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState> unsavedStates = new LinkedHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState>();
    /**
     * States found in the index and read back through the storage, keyed like the buffer, so that
     * repeated find calls return the same instance.
     */
    private ConcurrentMap<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState> cache = new ConcurrentHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState>();
    /**
     * Total byte count of the buffered states; add flushes the buffer once it exceeds 2000000.
     */
    private long unsavedBytes = 0;
    /**
     * Id for the next added state; it goes up by one in every add call.
     */
    private int newId = 0;
    /**
     * Number of indexed states: addToIndex raises it by one, removeExpired and removeLocalOcRuns
     * lower it by how much each index shrank, and clear resets it to 0.
     */
    private int size = 0;

    public WarmModuleInstanceStates(WarmModuleInstanceStatesStorage storage, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException {
    	if (storage == null) throw new NullPointerException("argument storage");
    	if (taskRunDescriptors == null) throw new NullPointerException("argument allTaskRunDescriptors");
    	if (moduleInstanceRunDescriptors == null) throw new NullPointerException("argument allModuleInstanceRunDescriptors");
    	this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
        // If the first scan fails, the message is logged, the index and the storage cache files
        // are cleared, and the scan runs again. A second failure is thrown to the caller.
        try { refresh(); }
        catch (Exception e) { log.warn(e.getMessage());  clear(); refresh(); }
    }

    /** Adds every state found by the storage scan to the index. */
    private WarmModuleInstanceStatesStorage.ScanCallBack scanCallBack = new WarmModuleInstanceStatesStorage.ScanCallBack() {
        // The creation time and synch level reported by the scan are dropped, because the index
        // only keeps the run, id, time and expiry.
        public void found(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId, long time, long creationTime, long expiryTime, int synchLevel) {
            addToIndex(taskRunDescriptor, id, moduleInstanceId, time, expiryTime);
        }
    };

    synchronized void refresh() throws DataStoreException {
        // Being synchronized, this scan does not overlap with flush or clear on the same object.
        storage.continueScan(taskRunDescriptors, moduleInstanceRunDescriptors, scanCallBack);
    }

    private void addToIndex(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId, long time, long expiryTime) {
        // Between get and putIfAbsent another thread may install an index for the same id; in that
        // case the installed index is used, so each id keeps a single index.
        WarmStatesIndex index = map.get(moduleInstanceId);
		if (index == null) {
			index = new WarmStatesIndex(moduleInstanceId);
			WarmStatesIndex r = map.putIfAbsent(moduleInstanceId, index);
			if (r != null) index = r;
		}
        assert(index.getModuleInstanceId().equals(moduleInstanceId));
        index.add(taskRunDescriptor, id, time, expiryTime);
        size++;
    }

    public int size() {
        return size;
    }

    /** @see #add(TaskRunDescriptor, ModuleInstanceDescriptor, long, byte[], long, int) */
    @Deprecated
    public WarmModuleInstanceState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, long time, byte[] bytes, long expiryTimeSpanMillis) throws DataStoreException {
    	// Delegates with synch level 0.
    	return add(taskRunDescriptor, moduleInstanceDescriptor, time, bytes, expiryTimeSpanMillis, 0);
    }

    public WarmModuleInstanceState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, long time, byte[] bytes, long expiryTimeSpanMillis, int synchLevel) throws DataStoreException {
        if (taskRunDescriptor == null) throw new IllegalArgumentException("taskRunDescriptor == null");
        if (taskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("taskRunDescriptor == TaskRunDescriptor.NONE");
        if (taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) throw new IllegalArgumentException("taskRunDescriptor.getStatus() != TaskRunStatus.RUNNING");
        if (moduleInstanceDescriptor == null) throw new IllegalArgumentException("moduleInstanceId == null");
        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) throw new IllegalArgumentException("moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
        if (bytes == null) throw new IllegalArgumentException("bytes == null");
        
        // Makes sure a module instance run exists for this task run; it is also recorded in the
        // archive meta data below.
        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
        
        // Long.MAX_VALUE means no expiry span; otherwise the expiry is now plus the span, rounded
        // to whole seconds. Either way it is capped at the task run's own expiry, so a one day
        // span on a task run that expires in one hour gives one hour.
        long expiryTime = expiryTimeSpanMillis == Long.MAX_VALUE ? Long.MAX_VALUE
                : DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis() + expiryTimeSpanMillis);
        expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        int id = newId++;
        WarmModuleInstanceState res = new WarmModuleInstanceState(taskRunDescriptor, id, moduleInstanceDescriptor.getId(), time, expiryTime, storage, bytes, synchLevel);

        // The state is indexed before it is written, so find can return it straight away; lookups
        // then swap in the buffered instance that holds the bytes.
        addToIndex(res.getTaskRunDescriptor(), res.getId(), res.getModuleInstanceId(), res.getTime(), res.getExpiryTime());

        // When the buffer already holds more than 100 states or more than 2000000 bytes, it is
        // written first, and the new state then starts the next batch.
        if (unsavedStates.size() > 100 || unsavedBytes > 2000000) flush();
        synchronized (unsavedStates) {
            CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey(taskRunDescriptor, id);
            unsavedStates.put(key, res);
            // Because the state is still unsaved, size() here is just the length of the byte
            // array.
            unsavedBytes += res.size();
        }

        if (taskRunDescriptor.isForecast()) {
            taskRunDescriptor.getArchiveMetaData().addModuleInstanceRunDescriptor(moduleInstanceRunDescriptor);
            taskRunDescriptor.getArchiveMetaData().addState(res);
        }

        return res;
    }

    public synchronized void flush() throws DataStoreException {
        if (unsavedStates.isEmpty()) return;
        // the module instance runs are flushed before the states that refer to them
        moduleInstanceRunDescriptors.flush();
        final WarmModuleInstanceState[] states;
        // The buffer is copied and emptied under its lock, so add can keep buffering new states
        // while the storage write runs.
        synchronized (unsavedStates) {
            states = unsavedStates.values().toArray(new WarmModuleInstanceState[unsavedStates.size()]);
            unsavedStates.clear();
            unsavedBytes = 0;
        }

        try {
            storage.addAll(states);
        } catch (DataStoreException e) {
            synchronized (unsavedStates) {
                Map<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState> restored = new LinkedHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmModuleInstanceState>();
                for (WarmModuleInstanceState state : states) {
                    restored.put(new CompoundKey(state.getTaskRunDescriptor(), state.getId()), state);
                    unsavedBytes += state.size();
                }
                restored.putAll(unsavedStates);
                unsavedStates.clear();
                unsavedStates.putAll(restored);
            }
            throw e;
        }

        // States are marked saved only after a successful write, which drops their bytes so later
        // reads go through the storage.
        for (int i = 0; i < states.length; i++) {
            WarmModuleInstanceState state = states[i];
			state.markSaved();
		}
    }

    /**
     * Searches the latest state within the warm state search period of the state selection, relative to the time0 of the caller, on the chain of the active module instance run.
     * @param callerTaskRunDescriptor task that needs the state
     * @param stateModuleInstanceDescriptor  that needs the state
     */
    public WarmModuleInstanceState find(TaskRunDescriptor callerTaskRunDescriptor, ModuleInstanceDescriptor stateModuleInstanceDescriptor, ModuleInstanceStateSelection stateSelection) throws DataStoreException {
        if (callerTaskRunDescriptor == null) throw new IllegalArgumentException("callerTaskRunDescriptor == null");
        if (callerTaskRunDescriptor == TaskRunDescriptor.NONE) throw new IllegalArgumentException("caller == TaskRunDescriptor.NONE");
        if (stateModuleInstanceDescriptor == null) throw new IllegalArgumentException("stateModuleInstanceDescriptor == null");
        if (stateModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) throw new IllegalArgumentException("stateModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
        if (stateSelection == null) throw new IllegalArgumentException("stateSelection == null");
        // An empty index, or a selection whose warm search period is NEVER, returns null before
        // any run lookup.
        if (size() == 0) return null;
        if (stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER) return null;

        assert (callerTaskRunDescriptor != TaskRunDescriptor.NONE);
        long time0 = callerTaskRunDescriptor.getTime0();
		// The relative search period is anchored at the caller's time0.
		Period searchPeriod = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time0);
        ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor = moduleInstanceRunDescriptors.getActive(callerTaskRunDescriptor, stateModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
        if (activeModuleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return null;
        // The chain of the active module instance run limits which task runs' states are eligible.
        ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(activeModuleInstanceRunDescriptor);

        WarmStatesIndex index = map.get(stateModuleInstanceDescriptor.getId());
        if (index == null) return null;
        // The index picks the latest state in the period that belongs to the chain, or null.
        WarmModuleInstanceState res = index.findLatest(searchPeriod, chain, storage);
        if (res == null) return null;
        CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey(res.getTaskRunDescriptor(), res.getId());
        WarmModuleInstanceState unsavedState;
        synchronized (unsavedStates) {
            unsavedState = unsavedStates.get(key);
        }
        // A buffered instance replaces the index instance, and a cached instance replaces both.
        if (unsavedState != null) res = unsavedState;
        WarmModuleInstanceState cached = cache.get(key);
        if (cached != null) res = cached;
        // Only instances that are neither buffered nor cached get cached; once the cache holds
        // more than 100 entries it is emptied completely before the new entry is added.
        if (unsavedState == null && cached == null) {
            if (cache.size() > 100) cache.clear();
        	cache.put(key, res);
        }
        addToArchiveMetaData(callerTaskRunDescriptor, stateModuleInstanceDescriptor, activeModuleInstanceRunDescriptor, res);
        return res;
    }

    /** Registers the used state and its module instance runs in the archive meta data of a forecast caller */
    private void addToArchiveMetaData(TaskRunDescriptor callerTaskRunDescriptor, ModuleInstanceDescriptor stateModuleInstanceDescriptor, ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor, WarmModuleInstanceState state) throws DataStoreException {
        // Only forecast callers record what they used.
        if (!callerTaskRunDescriptor.isForecast()) return;

        ArchiveMetaData archiveMetaData = callerTaskRunDescriptor.getArchiveMetaData();
        archiveMetaData.addChainForModuleInstanceRun(activeModuleInstanceRunDescriptor);

        // This is the module instance run of the task that produced the state, which can differ
        // from the caller's active run.
        ModuleInstanceRunDescriptor stateModuleInstanceRunDescriptor = moduleInstanceRunDescriptors.get(state.getTaskRunDescriptor(), stateModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
        archiveMetaData.addModuleInstanceRunDescriptor(stateModuleInstanceRunDescriptor);

        archiveMetaData.addState(state);
    }

    /** Adds the times of all states on the chain of the active module instance run to res */
    public void findStateTimes(TaskRunDescriptor runningTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Set<Long> res) {
        // Uses Period.ANY_TIME, so every state time on the chain is added; equal times collapse
        // because res is a set.
        if (size() == 0) return;
        ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor = moduleInstanceRunDescriptors.getActive(runningTaskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
        if (activeModuleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return;
        ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(activeModuleInstanceRunDescriptor);
        WarmStatesIndex index = map.get(moduleInstanceDescriptor.getId());
        if (index == null) return;
        index.findTimes(Period.ANY_TIME, chain, res);
    }

    public void findStateTimes(TaskRunDescriptor runningTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor[], Set<Long> res) {
        // Collects the times of every descriptor into the same set.
        for (int i = 0; i < moduleInstanceDescriptor.length; i++) findStateTimes(runningTaskRunDescriptor, moduleInstanceDescriptor[i], res);
    }

    /**
     * Returns the state at exactly the state time on the chain of the active module instance run, or null when there is none.
     */
    public State getAvailableState(TaskRunDescriptor runningTaskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, long stateTime) {
    	// Looks for an exact time with the period stateTime to stateTime. Unlike find, it neither
    	// uses nor fills the cache and records nothing in archive meta data.
    	if (size() == 0) return null;
    	ModuleInstanceRunDescriptor activeModuleInstanceRunDescriptor = moduleInstanceRunDescriptors.getActive(runningTaskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
    	if (activeModuleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE) return null;
    	ModuleInstanceRunChain chain = moduleInstanceRunDescriptors.getChain(activeModuleInstanceRunDescriptor);
    	WarmStatesIndex index = map.get(moduleInstanceDescriptor.getId());
    	if (index == null) return null;
    	WarmModuleInstanceState res = index.findLatest(new Period(stateTime, stateTime), chain, storage);
    	if (res == null) return null;
    	WarmModuleInstanceState unsavedState;
    	synchronized (unsavedStates) {
    	    unsavedState = unsavedStates.get(new CompoundKey(res.getTaskRunDescriptor(), res.getId()));
    	}
    	return unsavedState != null ? unsavedState : res;
    }

    /** True when a state of the module instance at exactly this time belongs to a task run imported from the archive */
    public boolean containsImportedFromArchiveStateTime(ModuleInstanceDescriptor moduleInstanceDescriptor, long time) {
        // Walks every state of every module instance, so the cost grows with the total number of
        // states.
        for (WarmModuleInstanceState state : this) {
            if (state.getModuleInstanceId().equals(moduleInstanceDescriptor.getId()) && state.getTime() == time
                    && state.getTaskRunDescriptor().getSystemActivityDescriptor().isFromArchive()) return true;
        }
        return false;
    }

    public void removeExpired(long currentTime) {
        for (WarmStatesIndex index : map.values()) {
            int oldSize = index.size();
            index.removeExpired(currentTime);
            // Example: an index that drops from 10 to 7 states lowers size by 3.
            size -= oldSize - index.size();
        }
    }

    public void removeLocalOcRuns(ArrayList<WorkflowDescriptor> workflowDescriptorArrayList) {
        for (WarmStatesIndex index : map.values()) {
            int oldSize = index.size();
            index.removeLocalOcRuns(workflowDescriptorArrayList);
            // Adjusts size the same way as removeExpired.
            size -= oldSize - index.size();
        }
    }

	synchronized void clear() throws DataStoreException {
        // Resets the counter and the index and asks the storage to clear its cache files.
        size = 0;
        map.clear();
        storage.clearCacheFiles();
    }

	public Iterator<WarmModuleInstanceState> iterator() {
        // Walks the indexes lazily; the first hasNext call moves from the empty iterator to the
        // first index.
        final Iterator<WarmStatesIndex> mapIterator = map.values().iterator();
        return new Iterator<WarmModuleInstanceState>() {
            Iterator<WarmModuleInstanceState> indexIterator = EmptyIterator.EMPTY_ITERATOR;

            public boolean hasNext() {
                // Skips indexes that have no states until one has a next state or all indexes are
                // used up.
                while (!indexIterator.hasNext()) {
                    if (!mapIterator.hasNext()) return false;
                    indexIterator = mapIterator.next().iterator(storage);
                }
                return indexIterator.hasNext();
            }

            public WarmModuleInstanceState next() {
                // Calling hasNext here also advances to the next non-empty index when needed.
                if (!hasNext()) throw new NoSuchElementException();
                WarmModuleInstanceState res = indexIterator.next();
                CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey(res.getTaskRunDescriptor(), res.getId());
                WarmModuleInstanceState unsavedState;
                synchronized (unsavedStates) {
                    unsavedState = unsavedStates.get(key);
                }
                // Returns the buffered instance when there is one, so its bytes are read from
                // memory.
                if (unsavedState != null) return unsavedState;
                return res;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public void compactCacheFiles() throws DataStoreException {
        // Passes this object so the storage can go through its states.
        storage.compactCacheFiles(this);
    }

    public int getMemUsage() {
        int res = 0;
        for (WarmStatesIndex index : map.values()) {
            res += index.getMemSize();
        }
        // Adds a fixed 16 bytes per module instance entry; for example, 3 indexes add 48.
        res += map.size() * 4 * 4; // key overhead
        return res;
    }

}
