/*
 * Keeps an in-memory index of warm model states, grouped by module instance persistent id and
 * ensemble member, on top of a WarmStatesStorage, and holds newly added states in a queue until
 * they are written. A writer calls createOutputStream to get a storage stream, then add. add
 * either writes the state at once, when storage has a transaction for it, or queues it in
 * unsavedStatesMap and unsavedStates; flush writes the queue under writeLock and moves each state
 * into the cache. Lookups resolve the active module run, take its chain, find the matching
 * WarmStatesIndex and ask it for states within a period, preferring queued or cached instances.
 * refresh drives the storage scan, whose callback feeds addToIndex; compaction and orphan removal
 * prune the indexes and the cache, and the export methods copy state content into zip files.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Iterates over the states of every WarmStatesIndex in turn and reports its own memory size, which
 * includes the indexes, the queued states and the queued byte count.
 */
@SuppressWarnings("ForLoopReplaceableByForEach")
public final class WarmStates implements ExtendedIterable<WarmState>, CollectionMemorySizeProvider {
    private static final Logger log = LogManager.getLogger();
    /**
     * Static, so it is shared by every WarmStates instance. Each key is built from the identity
     * keys of the module run chains of a getStatesTimes call, and each value is the sorted array
     * of state times for those chains. getStatesTimes passes the cached array through
     * Clasz.longs.copyOfArray before returning it.
     */
    private static final Cache<Key, long[]> CACHED_STATE_TIMES = new Cache<>();

    /**
     * Holds states already written to storage, keyed by task run and id. flush fills it, and so
     * does getInternalState when asked to cache; removeDeletedFromMemory and
     * removeOrphansFromMemory prune it.
     */
    private final Cache<CompoundKey<TaskRunDescriptor, Integer>, WarmState> cache;

    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;

    private final WarmStatesStorage storage;

    /**
     * Held for the whole of flush. The resource methods createInputStream and getUnsaved assert
     * that it is held when they are called.
     */
    private final AutoLock writeLock = new AutoLock();
    /**
     * One WarmStatesIndex per module instance id and ensemble member pair; intern returns the
     * equal index already present, so repeated adds for the same pair share a single index.
     */
    private final ConcurrentEntrySet<WarmStatesIndex> set = new ConcurrentEntrySet<>();
    /**
     * Queued states keyed by task run and id, for lookup. unsavedStates holds the same states as a
     * queue for flush, and both are kept in step by add, flush, delete and deleteTemporaryRuns.
     */
    private final ConcurrentHashMap<CompoundKey<TaskRunDescriptor, Integer>, WarmState> unsavedStatesMap = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<WarmState> unsavedStates = new ConcurrentLinkedQueue<>();
    /**
     * Running total of storage.getSize of the queued content; addToUnsaved flushes first once it
     * passes 2,000,000, and flush sets it back to zero.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Ids start at 0 for each WarmStates instance and go up by one per add, so an id is unique
     * only together with this instance's task runs.
     */
    private final AtomicInteger newId = new AtomicInteger(0);
    /**
     * Given to every WarmState and to index lookups, so they can open storage streams, reach
     * queued states and check run locks through this object.
     */
    private final WarmStatesResource resource = new WarmStatesResource() {
        @Override
        public long getModificationTime(TaskRunDescriptor taskRunDescriptor) {
            return getModificationTimeLocked(taskRunDescriptor);
        }
        @Override
        public InputStream createInputStream(TaskRunDescriptor taskRunDescriptor, int partition, int id) {
            assert writeLock.isLocked();
            return storage.createInputStream(taskRunDescriptor,partition, id);
        }
        @Override
        public long getSize(long bytes) {
            return storage.getSize(bytes);
        }
        @Override
        public WarmState getUnsaved(TaskRunDescriptor taskRunDescriptor, int partition, int id) {
            assert writeLock.isLocked();
            // The queued state is looked up by task run and id only, the same key that
            // addToUnsaved stores it under.
            return unsavedStatesMap.get(new CompoundKey<TaskRunDescriptor,Integer>(taskRunDescriptor, id));
        }

        @Override
        public boolean isLocked(TaskRunDescriptor taskRunDescriptor) {
            return isRunLockedLocked(taskRunDescriptor);
        }
    };

    @SuppressWarnings({"FieldCanBeLocal", "Convert2Lambda", "Anonymous2MethodRef"})
    private final WarmStatesStorage.ScanCallBack scanCallBack = new WarmStatesStorage.ScanCallBack() {
        @Override
        public boolean beforeScan(long oldModificationTime, long newModificationTime) {
            return isModificationTimeChangedBeforeScan(oldModificationTime, newModificationTime);
        }
        @Override
        public void afterCommit(long oldModificationTime, long newModificationTime) {
            setModificationTimes(oldModificationTime, newModificationTime);
        }
        @Override
        public long getModificationTime() {
            return getModificationTimeLocked();
        }
        @Override
        public boolean isModificationTimeChangedDuringCommit(long oldModificationTime, long newModificationTime) {
            return isModificationTimeChangedDuringCommitLocked(oldModificationTime, newModificationTime);
        }
        @Override
        public boolean isFlushed(TaskRunDescriptor taskRunDescriptor) {
            return isSavedLocked(taskRunDescriptor);
        }
        @Override
        public boolean add(TaskRunDescriptor taskRunDescriptor, int partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, boolean isDeleted) {
            return addToIndex(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, isDeleted);
        }
    };

    public WarmStates(WarmStatesStorage storage, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, Caches cacheHandler) {
        Arguments.require.notNull(storage).notNull(taskRunDescriptors).notNull(moduleRunDescriptors);
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleRunDescriptors = moduleRunDescriptors;
        // cacheHandler.add() supplies the cache of saved states that is used by this instance.
        cache =  cacheHandler.add();
    }

    void refresh(long time, boolean allowFileCompaction) throws Exception {
        // Resumes the storage scan from the given time. Records found are reported through
        // scanCallBack.add, so the indexes grow as the scan proceeds.
        storage.continueScan(taskRunDescriptors, moduleRunDescriptors, scanCallBack,time,allowFileCompaction);
    }

    /**
     * Adds one record to the index for its module instance and ensemble member, creating that
     * index on first use, and returns index.add's result. The storage scan and add both call it.
     */
    private boolean addToIndex(TaskRunDescriptor taskRunDescriptor, int partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, boolean isDeleted) {
        WarmStatesIndex index = set.intern(new WarmStatesIndex(moduleInstanceId, ensembleMember));
        assert index.getModuleInstanceId().equals(moduleInstanceId);
        assert index.getEnsembleMember().equals(ensembleMember);
        return index.add(taskRunDescriptor,partition,id, time, expiryTime,isDeleted);
    }

    @Override
    public int size() {
        // Walks every index on each call, so its cost grows with the number of indexes.
        int count = 0;
        for (WarmStatesIndex index: set) count += index.size();
        return count;
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean isTemporary) throws DataStoreException {
        // For a single-member ensemble that is not ONLY_MAIN, the UTF lengths of the module
        // instance id, ensemble id and member id plus two separators may not exceed 64; for
        // example 40 + 1 + 10 + 1 + 12 = 64 passes and one more character fails. IFD and SSD runs
        // may not ask for a temporary stream.
        Arguments.require.
                not(ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1 && TextUtils.getUtfLen(moduleInstanceDescriptor.getPersistentId()) + 1 + TextUtils.getUtfLen(ensemble.getEnsembleId()) + 1 + TextUtils.getUtfLen(ensemble.get(0).getId()) > 64).
                not(taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && isTemporary).
                not(taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD && isTemporary);
        // The module run is registered before the stream is opened, and
        // moduleRunDescriptors::flush is passed on to storage with the stream.
        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        try {
            return storage.createOutputStream(taskRunDescriptor, isTemporary, moduleRunDescriptors::flush);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Deprecated
    public WarmState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                         long time, OutputStream outputStream, long expiryTimeSpan) throws DataStoreException, IORecoverableException {
        return add(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, outputStream, expiryTimeSpan,0);
    }


    /**
     * Add a state
     *
     * @param taskRunDescriptor state's task run
     * @param outputStream stream to write zipped state content to
     *
     * @throws DataStoreException if the state can not be stored
     */
    public WarmState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                         long time, OutputStream outputStream, long expiryTimeSpan, int size) throws DataStoreException, IORecoverableException {
        // The task run must be running and not partitioned, and none of the descriptors, the
        // ensemble or the stream may be null or NONE.
        Arguments.require.
                notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).
                isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor).
                notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstanceDescriptor).
                notNull(outputStream).
                not(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()).
                notNull(ensemble);

        // Long.MAX_VALUE means the run's default expiry time; any other span counts from now, so a
        // span of 86400000 ms added at time T gives T + 86400000. The task run's expiry is then
        // extended to at least this time.
        long expiryTime = expiryTimeSpan==Long.MAX_VALUE?taskRunDescriptor.getRunTime().getDefaultExpiryTime(true):System.currentTimeMillis() + expiryTimeSpan;
        taskRunDescriptor.extendExpiryTimeTo(expiryTime);

        // Only logs a warning; it never stops the add.
        checkExpiryTime(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, expiryTimeSpan);
        int id = newId.getAndIncrement();
        // A state is stored under a specific member only when the ensemble is not ONLY_MAIN and
        // has exactly one member; ensembles with several members are stored under MAIN.
        EnsembleMember ensembleMember = ensemble == Ensemble.ONLY_MAIN? EnsembleMember.MAIN : ensemble.size() == 1 ? ensemble.get(0) : EnsembleMember.MAIN;

        taskRunDescriptor.markWarmStateLocallyAvailable();
        WarmState warmState = new WarmState(taskRunDescriptor, TaskRunTime.getPartitionIndex(), id,
                moduleInstanceDescriptor.getPersistentId(), ensembleMember, time, expiryTime, resource, outputStream, size);
        warmState.getTaskRunDescriptor().markNewState();

        // A recoverable SQL error is rethrown as IORecoverableException; any other failure is
        // converted to DataStoreException, and in both cases the state is not added to the index.
        try {
            addToUnsaved(warmState);
        } catch (SQLRecoverableException e) {
            throw new IORecoverableException(e);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        //safe because it is a new id
        boolean added = addToIndex(warmState.getTaskRunDescriptor(), warmState.getPartition(), warmState.getId(), warmState.getModuleInstanceId(),warmState.getEnsembleMember(),warmState.getTime(), warmState.getExpiryTime(), true);
        // The index is only updated after addToUnsaved has succeeded.
        assert added;
        return warmState;
    }

    /**
     * With an open storage transaction the state is written at once and marked saved. Otherwise
     * the queue is flushed first when it holds more than 100 states or more than 2,000,000 bytes,
     * and only then is the new state queued. The check runs before the add, so the queue can hold
     * 101 states, and the 102nd add flushes first.
     */
    private void addToUnsaved(WarmState warmState) throws Exception {
        if (storage.hasTransaction(warmState)) {
            storage.addAll(new WarmState[]{warmState});
            warmState.markSaved();
        } else {
            if (unsavedStatesMap.size() > 100 || unsavedBytes.get() > 2000000) flush();
            CollectionUtils.extend(unsavedStatesMap, new CompoundKey<TaskRunDescriptor, Integer>(warmState.getTaskRunDescriptor(), warmState.getId()), warmState);
            unsavedStates.offer(warmState);
            unsavedBytes.addAndGet(storage.getSize(warmState.getUnsavedBytes()));
        }
    }

    private void checkExpiryTime(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time, long expiryTimeSpan) {
        // Long.MAX_VALUE spans use the run's default expiry, so there is nothing to compare them
        // with.
        if (expiryTimeSpan==Long.MAX_VALUE) return;
        WarmState latest = findLatestBefore(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time);
        if (latest == null) return;
        // Ratio of the latest earlier state's expiry span to the new span; for example 23 h
        // against 24 h gives about 0.958 and no warning, while 12 h against 24 h gives 0.5 and a
        // warning.
        final float fraction = (float) (latest.getExpiryTime() - latest.getCreationTime()) / expiryTimeSpan;
        if (fraction >= 0.95) return;
        log.warn("Configuration problem. New warm state connected to existing warm state with shorter expiry time span " +
                moduleInstanceDescriptor.getIdOrPrefixedGroupId() + " for time " + new Date(time) +
                " new expiry time span " + DateUtils.relativeTimeToString(expiryTimeSpan) +
                " existing expiry time span " + DateUtils.relativeTimeToString(latest.getExpiryTime() - latest.getCreationTime()));
    }

    /**
     * Write all unsaved warm states to the storage
     */
    @SuppressWarnings("CodeBlock2Expr")
    public void flush() throws DataStoreException {
        // Returns at once when nothing is queued, without flushing module runs or taking the lock.
        if (unsavedStatesMap.isEmpty()) return;
        // Module runs are flushed before any queued state is written.
        moduleRunDescriptors.flush();
        writeLock.lockInterruptibly(() -> {
            // RunUtils.flush drains unsavedStates and passes batches of states to the callback.
            // For each batch, storage writes the states; then each state is marked saved, put in
            // the cache and removed from unsavedStatesMap, and unsavedBytes is set back to zero.
            RunUtils.flush(unsavedStates, WarmState::getTaskRunDescriptor, WarmState.clasz, warmStates -> {
                storage.addAll(warmStates);
                unsavedBytes.set(0);
                for (WarmState warmState : warmStates) {
                    warmState.markSaved();
                    CompoundKey<TaskRunDescriptor, Integer> key = new CompoundKey<TaskRunDescriptor, Integer>(warmState.getTaskRunDescriptor(),warmState.getId());
                    cache.cache(key, warmState, warmState.getMemorySize());
                    unsavedStatesMap.remove(key);
                }
            });
        });
    }

    public WarmState[] getStates(ModuleRunDescriptor moduleRun, ModuleInstanceDescriptor moduleInstance, EnsembleMember ensembleMember) {
        // A module run without an ensemble id always looks in the MAIN index, whatever member was
        // passed.
        ensembleMember = moduleRun.getEnsembleId() == null ? EnsembleMember.MAIN : ensembleMember;
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstance.getPersistentId(), ensembleMember));
        // Returns the shared empty array when there is no index, when the index is empty and when
        // no state belongs to the run; otherwise the run's states come back sorted.
        if (index == null) return WarmState.clasz.emptyArray();
        if (index.isEmpty()) return WarmState.clasz.emptyArray();
        ArrayList<WarmState> warmStates = new ArrayList<>();
        index.find(new TaskRunDescriptor[]{moduleRun.getTaskRunDescriptor()}, resource, warmStates);
        if (warmStates.isEmpty()) return WarmState.clasz.emptyArray();
        Collections.sort(warmStates);
        return WarmState.clasz.newArrayFrom(warmStates);
    }

    /**
     * Export state
     */
    public WarmState exportState(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
             ModuleInstanceDescriptor warmStateModuleInstanceDescriptor, Ensemble ensemble,
             WarmStateSelection warmStateSelection, boolean leastSpecificEnsembleMember, boolean activeRunOnly) throws DataStoreException {

        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE,taskRunDescriptor);


        // A NEVER search period turns warm state lookup off, so null is returned before anything
        // is searched.
        if (warmStateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER) return null;
        // Falls back to the main ensemble's active run when the given ensemble has none.
        ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, warmStateModuleInstanceDescriptor, ensemble);
        if (activeRun == ModuleRunDescriptor.NONE) {
            if (log.isInfoEnabled()) log.info("No current runs available for warm state  " + warmStateModuleInstanceDescriptor.getId());
            return null;
        }
        long time0 = taskRunDescriptor.getTime0();
        // The relative search period is made absolute around the task run's time0.
        Period period = warmStateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time0);
        EnsembleMember ensembleMember = getStateEnsembleMember(activeRun, ensemble);
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(warmStateModuleInstanceDescriptor.getPersistentId(), ensembleMember));
        if (index == null || index.isEmpty()) {
            if (log.isInfoEnabled()) log.info("Warm states are not available for any time or any run for "+warmStateModuleInstanceDescriptor+" "+ensembleMember);
            return null;
        }
        ModuleRunChain chain = activeRun.getChain();
        // Null here leads to one of two info messages: states exist in the chain but not in the
        // period, or none of the stored states is on the current chain.
        WarmState state = index.findLatest(period, leastSpecificEnsembleMember, activeRunOnly, chain, resource);
        if (state == null) {
            if (chain.containsAny(index.getTaskRunDescriptors())) {
                // Searched only to report, in the log message, the time of the last state
                // available at any time.
                WarmState aState = index.findLatest(Period.ANY_TIME, true, false, chain, resource);
                if (log.isInfoEnabled()) log.info("Current warm states available for "+warmStateModuleInstanceDescriptor+" "+ensembleMember+ " but not for specified search period  "+period+(aState==null?"":" last available state "+new Date(aState.getTime())));
            } else {
                if (log.isInfoEnabled()) log.info("States are available for  "+warmStateModuleInstanceDescriptor +" "+ensembleMember+ " but none of them is current");
            }
            return null;
        }
        // Records the chosen state in the run's archive metadata before it is returned.
        addToArchiveMetaData(taskRunDescriptor, warmStateModuleInstanceDescriptor, activeRun, ensemble, state);
        // Returns the queued instance when there is one, otherwise the cached instance, caching
        // this one if none is cached yet.
        WarmState warmState = getInternalState(state, true);
        // The module run is registered only when the same module instance is asked for,
        // activeRunOnly is set, the instance has no group, the ensemble ids match and the chosen
        // state is not the latest state on the chain for any time; in every other case the state
        // is returned as is.
        if (moduleInstanceDescriptor != warmStateModuleInstanceDescriptor) return warmState;
        if (!activeRunOnly) return warmState;
        if (warmStateModuleInstanceDescriptor.getGroup() != ModuleInstanceGroup.NONE) return warmState;
        if (!TextUtils.equals(ensemble.getEnsembleId(), ensembleMember.getEnsembleId())) return warmState;
        WarmState otherState = index.findLatest(Period.ANY_TIME, leastSpecificEnsembleMember, true, chain, resource);
        assert otherState != null;
        if (otherState.equals(warmState)) return warmState;
        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, warmStateModuleInstanceDescriptor, ensemble, warmState, true);
        return warmState;
    }

    private void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleRunDescriptor activeRun, Ensemble ensemble, WarmState state) {
        // Does nothing when the run has no archive metadata builder.
        ArchiveMetaDataBuilder builder = taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        if (builder == ArchiveMetaDataBuilder.NONE) return;
        // Adds the active run's chain, the module run that produced the state, and the state
        // itself.
        builder.addChainForModuleRun(activeRun);
        ModuleRunDescriptor stateModuleRunDescriptor = moduleRunDescriptors.get(state.getTaskRunDescriptor(), moduleInstanceDescriptor, ensemble);
        assert stateModuleRunDescriptor != ModuleRunDescriptor.NONE;
        builder.addModuleRunDescriptor(stateModuleRunDescriptor);
        builder.addState(state);
    }

    public boolean contains(TaskRunDescriptor taskRunDescriptor, int partition, int id, String moduleInstanceId, EnsembleMember ensembleMember) {
        // False when no index exists for the module instance and ensemble member.
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceId, ensembleMember));
        if (index == null) return false;
        return index.contains(taskRunDescriptor, partition, id);
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    public WarmState[] findStates(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        // Returns every state on the active run's chain for any time, sorted; queued instances
        // replace index copies, and nothing is added to the cache.
        ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun == ModuleRunDescriptor.NONE) return WarmState.clasz.emptyArray();
        ModuleRunChain chain = activeRun.getChain();
        WarmStatesIndex index = set.getEqualValue( new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));
        if (index == null) return WarmState.clasz.emptyArray();
        WarmState[] states = index.findAll(Period.ANY_TIME, chain,resource);
        Arrays.sort(states);
        for (int i = 0; i < states.length; i++) {
            states[i] = getInternalState(states[i], false);
        }
        return states;
    }

    /**
     * Get current module run for specified task run and module instance
     */
    private ModuleRunDescriptor getActiveModuleRun(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        // Asks first for the given ensemble and then, unless it already is ONLY_MAIN, for the main
        // ensemble. It returns NONE when neither has an active run.
        ModuleRunDescriptor activeRun = moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun != ModuleRunDescriptor.NONE) return activeRun;
        if (ensemble==Ensemble.ONLY_MAIN) return activeRun;
        return moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
    }

    private static EnsembleMember getStateEnsembleMember(ModuleRunDescriptor moduleRunDescriptor, Ensemble ensemble) {
        // MAIN is used when the run has no ensemble id or the ensemble does not have exactly one
        // member; for example a run with an ensemble id and a one-member ensemble gives that
        // member.
        if (moduleRunDescriptor.getEnsembleId() == null) return EnsembleMember.MAIN;
        if (ensemble.size() != 1) return EnsembleMember.MAIN;
        return ensemble.get(0);
    }

    private WarmState findLatestBefore(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long t) {
        ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun == ModuleRunDescriptor.NONE) return null;
        ModuleRunChain chain = activeRun.getChain();
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));
        if (index == null) return null;
        // The period ends at t - 1, so a state at exactly t is excluded; for t = 1000 only states
        // up to 999 count.
        return index.findLatest(new Period(Long.MIN_VALUE,t-1),true, false, chain,resource);
    }

    /**
     * Checks the queued states first, so a caller always gets the instance that is still being
     * written. With cache set, an already cached instance wins, and otherwise the given state is
     * cached and returned.
     */
    private WarmState getInternalState(WarmState state, boolean cache) {
        CompoundKey<TaskRunDescriptor,Integer> compoundKey = new CompoundKey<TaskRunDescriptor, Integer>(state.getTaskRunDescriptor(), state.getId());
        WarmState unsaved = unsavedStatesMap.get(compoundKey);
        if (unsaved != null) return unsaved;
        if (!cache) return state;
        WarmState cached = this.cache.get(compoundKey);
        if (cached != null) return cached;
        this.cache.cache(compoundKey,state, state.getMemorySize());
        return state;
    }

    /**
     * Adds the times of all states on the active run's chain to the given set and leaves the set
     * unchanged when there is no active run or no index.
     */
    public void findStateTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, TimeSet times) {
        ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun == ModuleRunDescriptor.NONE) return;
        ModuleRunChain chain = activeRun.getChain();
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));
        if (index == null) return;
        index.findTimes(Period.ANY_TIME, chain, times);
    }

    public void findStateTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor[] moduleInstanceDescriptors, Ensemble ensemble, TimeSet times) {
        // All descriptors add their times to the same set.
        for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptors) findStateTimes(taskRunDescriptor, moduleInstanceDescriptor, ensemble, times);
    }

    /**
     * Find state for exact time
     *
     * @return available warm state or null
     */
    public State getAvailableState(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time) {
        ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun == ModuleRunDescriptor.NONE) return null;
        ModuleRunChain chain = activeRun.getChain();
        WarmStatesIndex index = set.getEqualValue( new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));
        if (index == null) return null;
        // The period runs from time to time, so only a state at exactly that time can be returned;
        // null when there is no active run, no index or no such state.
        return index.findLatest(new Period(time,time),true,false,chain,resource);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) {
        // Every selected run must be temporary. Queued states of those runs are dropped from the
        // map and the queue, then from every index, and then each run's temporary storage is
        // deleted. A failure for one run is logged and the loop goes on with the next.
        Arguments.require.notNull(taskRunDescriptors).isTrueForEach(TaskRunDescriptor::isTemporary,taskRunDescriptors);
        for (Iterator<Map.Entry<CompoundKey<TaskRunDescriptor, Integer>, WarmState>> iterator = unsavedStatesMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<CompoundKey<TaskRunDescriptor, Integer>, WarmState> next = iterator.next();
            TaskRunDescriptor taskRunDescriptor = next.getValue().getTaskRunDescriptor();
            if (!taskRunDescriptors.contains(taskRunDescriptor)) continue;
            iterator.remove();
            unsavedStates.remove(next.getValue());
        }
        for (WarmStatesIndex index: set) index.remove(taskRunDescriptors);
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            try {
                storage.deleteTemporaryRun(taskRunDescriptor);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public void delete(WarmState[] warmStates) {
        Arguments.require.notNull(warmStates);
        // States are taken out of the queue and the map before storage deletes them. A storage
        // failure is logged, not thrown, so the caller still returns normally.
        CollectionUtils.removeAll(unsavedStates, warmStates);
        for (WarmState warmState : warmStates) unsavedStatesMap.remove(new CompoundKey<TaskRunDescriptor, Integer>(warmState.getTaskRunDescriptor(), warmState.getId()));
        try {
            storage.delete(warmStates);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long newExpiryTime) throws DataStoreException {
        try {
            // Any failure is converted to DataStoreException.
            storage.updateExpiryTime(taskRunDescriptor,newExpiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public Iterator<WarmState> iterator() {
        // Chains the per-index iterators one after another; remove is not supported.
        final Iterator<WarmStatesIndex> iterator = set.iterator();
        return new Iterator<WarmState>() {
            Iterator<WarmState> indexIterator = null;
            @Override
            public boolean hasNext() {
                while ((indexIterator == null || !indexIterator.hasNext()) && iterator.hasNext()) indexIterator = iterator.next().iterator(resource);
                return indexIterator != null && indexIterator.hasNext();
            }
            @Override
            public WarmState next() {
                if (indexIterator == null && !hasNext()) throw new NoSuchElementException();
                assert indexIterator != null;
                return indexIterator.next();
            }
            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
/////////////////////////////////////////////////////////////////////////////////////////////////////////


    private Map<TaskRunDescriptor, long[]> getNonDeletedPartitionsAndIds(boolean includeReleased, boolean allTasks) throws Exception {
        Map<TaskRunDescriptor, LongArrayList> limits = new HashMap<>(16);
        TaskRunDescriptor[] taskRunDescriptorState = {null};
        LongArrayList[] idsState = {null};
        storage.forEach(taskRunDescriptors, (taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, creationTime, size, deleted) -> {
            if (!contains(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember)) return false;
            if (taskRunDescriptor != taskRunDescriptorState[0]) {
                taskRunDescriptorState[0] = taskRunDescriptor;
                idsState[0] = limits.computeIfAbsent(taskRunDescriptor, (descriptor) -> new LongArrayList(1));
            }
            idsState[0].add(BinaryUtils.join(partition, id));
            return true;
        }, includeReleased, allTasks);
        WarmStateUtils.findPartitionsAndIds(unsavedStatesMap.values(), limits);
        return WarmStateUtils.getSorted(limits);
    }

    void compactIndexFiles(boolean includeReleased, boolean allTasks) throws Exception {
        // Memory is pruned first, and storage compaction then reads from this object.
        if (log.isDebugEnabled()) log.debug("DataStore.debug: Compact warm state index files");
        removeDeletedFromMemory(includeReleased, allTasks);
        storage.compactIndexFiles(this);
    }

    private void removeDeletedFromMemory(boolean includeReleased, boolean allTasks) throws Exception {
        // New-state flags are cleared before the ids are collected. A run whose flag is set again
        // by a later add keeps its cached states.
        taskRunDescriptors.forEach(TaskRunDescriptor::clearNewStateFlag);
        Map<TaskRunDescriptor, long[]> limits = getNonDeletedPartitionsAndIds(includeReleased, allTasks);
        // Each index drops the entries whose joined partition and id are not in limits.
        for (WarmStatesIndex index: set) index.removeDeleted(limits);
        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            WarmState state = iterator.next();
            if (state.getTaskRunDescriptor().isNewState()) continue;
            long[] ids = limits.get(state.getTaskRunDescriptor());
            // The binary search relies on getSorted returning sorted arrays. A cached state whose
            // run has no array, or whose joined key is missing from it, is removed.
            if (ids == null || Arrays.binarySearch(ids, BinaryUtils.join(state.getPartition(), state.getId())) < 0) iterator.remove();
        }
    }

    void removeOrphansFromMemory() {
        // Every index drops its orphans, and the cache drops each state whose task run is marked
        // deleted.
        set.forEach(WarmStatesIndex::removeOrphans);
        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().getTaskRunDescriptor().isDeleted()) continue;
            iterator.remove();
        }
    }

    @Override
    public long getMemorySize() {
        long memorySize = 0;
        memorySize += set.getShallowMemUsage();
        for (WarmStatesIndex index: set) memorySize += index.getMemorySize();
        memorySize += MemorySizeUtils.getShallowSizeOf(unsavedStatesMap);
        memorySize += MemorySizeUtils.getShallowSizeOf(unsavedStates);
        for (WarmState unsavedState : unsavedStates) memorySize += unsavedState.getMemorySize();
        // The queued byte count is added as well, so content still waiting to be written is
        // counted too.
        memorySize += unsavedBytes.get();
        return memorySize;
    }

    /**
     * Gathers the states of the given runs from every index in index order, without sorting.
     */
    public WarmState[] getStates(TaskRunDescriptor[] runs) {
        ArrayList<WarmState> list = new ArrayList<>(16);
        for (WarmStatesIndex index: set) index.find(runs,resource,list);
        return WarmState.clasz.newArrayFrom(list);
    }

//////////
    public long[] getStatesTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember) {
        // MAIN maps to ONLY_MAIN and any other member to an ensemble built from its ensemble id.
        // Equal chain identity keys reuse the cached times, which are computed only on a miss.
        ModuleRunChain[] chains = getChains(taskRunDescriptor, moduleInstanceDescriptors, ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId()));
        return Clasz.longs.copyOfArray(CACHED_STATE_TIMES.computeIfAbsent(new IdentityArrayKey(LongArrayUtils.toLongArray(chains, ModuleRunChain::getIdentityKey)),
                () -> computeStateTimes(moduleInstanceDescriptors, ensembleMember, chains), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf));
    }

    /**
     * chains[i] belongs to moduleInstanceDescriptors.get(i), so both must keep the same order.
     * Instances without an active chain, or without an index, add no times.
     */
    private long[] computeStateTimes(ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember, ModuleRunChain[] chains) {
        TimeSet times = new TimeSet(16);
        for (int i = 0; i < chains.length; i++) {
            ModuleRunChain chain = chains[i];
            if (chain == ModuleRunChain.NONE) continue;
            WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptors.get(i).getPersistentId(), ensembleMember));
            if (index == null) continue;
            index.findTimes(Period.ANY_TIME, chain, times);
        }
        return times.toSortedArray();
    }

    private ModuleRunChain[] getChains(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, Ensemble ensemble) {
        // One chain per module instance descriptor, in the descriptors' own order, which
        // computeStateTimes relies on.
        return ModuleRunChain.clasz.newArrayFromMapped(moduleInstanceDescriptors, moduleInstanceDescriptor -> {
            ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            return activeRun.getChain();
        });
    }

    /**
     * Export warm states to configurable location + subDir in regions cold state file for current run
     */
    public void exportCurrents(File targetDir, ConfigFiles<ColdStateDescriptor> configFiles, ColdStateGroup coldStateGroup, RegionModuleInstanceDescriptors instanceDescriptors) throws DataStoreException {
        // The suffix is a space and the cold state group id. A state deleted during export is
        // logged and skipped, and the rest are still exported.
        Collection<WarmState> currentStates = getCurrentStates(instanceDescriptors);
        for (WarmState currentState : currentStates) {
            try {
                exportState(targetDir, currentState, " " + coldStateGroup.getId(), configFiles, coldStateGroup);
            } catch (WarmStateDeletedException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * For every index whose module instance belongs to the region, takes the latest state at any
     * time on the chain of the active run. TaskRunDescriptor.NONE is passed as the task run;
     * indexes with no state on that chain are skipped.
     */
    private Collection<WarmState> getCurrentStates(RegionModuleInstanceDescriptors instanceDescriptors) {
        Collection<WarmState> states = new ArrayList<>();
        for (WarmStatesIndex index: set) {
            ModuleInstanceDescriptor instanceDescriptor = instanceDescriptors.getByPersistentId(index.getModuleInstanceId());
            if (instanceDescriptor == null) continue;
            EnsembleMember ensembleMember = index.getEnsembleMember();
            Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId());
            ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getActive(TaskRunDescriptor.NONE, instanceDescriptor, ensemble);
            if (moduleRunDescriptor == null) continue;
            WarmState warmState = index.findLatest(Period.ANY_TIME, false, false, moduleRunDescriptor.getChain(), resource);
            if (warmState == null) continue;
            states.add(warmState);
        }
        return states;
    }

    public void exportAllStates(File targetDir, ConfigFiles<ColdStateDescriptor> configFiles, ColdStateGroup coldStateGroup) throws DataStoreException {
        // Each state gets the suffix "$" followed by a 14-digit GMT time stamp of its time, so
        // states at different times do not share a file name.
        FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
        Iterator<WarmState> iterator = this.iterator();
        while (iterator.hasNext()) {
            try {
                WarmState warmState = iterator.next();
                exportState(targetDir, warmState, "$" + format.format(warmState.getTime()), configFiles, coldStateGroup);
            } catch (WarmStateDeletedException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    private static void exportState(File targetDir, WarmState warmState, String suffix, ConfigFiles<ColdStateDescriptor> configFiles, ColdStateGroup coldStateGroup) throws DataStoreException, WarmStateDeletedException {
        EnsembleMember ensembleMember = warmState.getEnsembleMember();
        // MAIN states use the module instance id and suffix; other states add "$", the ensemble
        // id, "$" and the member id before the suffix. The file name ends in ".zip".
        String warmStateId = ensembleMember == EnsembleMember.MAIN ? warmState.getModuleInstanceId() + suffix : warmState.getModuleInstanceId() + "$" + ensembleMember.getEnsembleId() + "$" + ensembleMember.getId() + suffix;
        // When the active cold state file for this module instance and group has a subdirectory,
        // the file is written there, and the subdirectory is created when it is missing.
        ConfigFile coldStateFile = configFiles.getActive(new ColdStateDescriptor(warmState.getModuleInstanceId() + " " + coldStateGroup.getId()));
        File targetFile;
        if (coldStateFile != null && coldStateFile.getSubDirectory() != null) {
            File targetPath = new File(targetDir, coldStateFile.getSubDirectory());
            try {
                FileUtils.ensureDirExists(targetPath);
            } catch (IOException e) {
                throw new DataStoreException(e.getMessage(), e);
            }
            targetFile = new File(targetPath, warmStateId + ".zip");
        } else {
            targetFile = new File(targetDir, warmStateId + ".zip");
        }
        try {
            warmState.consume(stream -> {
                // The transaction is committed only after the whole stream has been copied. An
                // IOException while copying is logged, not thrown.
                try (Transaction transaction = new Transaction(); OutputStream outputStream = FileUtils.newOutputStream(targetFile, transaction)) {
                    IOUtils.copy(stream, outputStream, new byte[1024]);
                    transaction.commit();
                }
            });
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void cleanUpBlobDir(String directoryName) {
        storage.cleanUpBlobDir(taskRunDescriptors,this,directoryName);
    }

    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        // Only a non-temporary IFD run is accepted.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, taskRunDescriptor).
                same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType()).
                not(taskRunDescriptor.getSystemActivityDescriptor().isTemporary());
        SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        WarmState[] states = getStates(new TaskRunDescriptor[]{taskRunDescriptor});
        byte[] copyBuffer = new byte[1024];
        // Each state of the run is copied into a new non-temporary storage stream and queued again
        // with addToUnsaved. The temporary flag is true only while the old content is read, and
        // the finally block resets it even when reading fails.
        for (WarmState state : states) {
            try (OutputStream outputStream = storage.createOutputStream(taskRunDescriptor, false, moduleRunDescriptors::flush)) {
                systemActivityDescriptor.setTemporary(true);
                try {
                    state.consume(stream -> {
                        IOUtils.copy(stream, outputStream, copyBuffer);
                    });
                } finally {
                    systemActivityDescriptor.setTemporary(false);
                }
                state.setUnsavedBytes(outputStream);
                addToUnsaved(state);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
        // With the flag set to true again, the run's temporary storage is deleted after all states
        // have been copied, and then the flag is reset.
        systemActivityDescriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        systemActivityDescriptor.setTemporary(false);
    }

    public File getBlobDir() {
        return storage.getBlobDir();
    }

    void close() {
        storage.close();
    }

    public Clasz<WarmState> getElementClasz() {
        return WarmState.clasz;
    }

}
