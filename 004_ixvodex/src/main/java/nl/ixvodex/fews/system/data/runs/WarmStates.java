/*
 * Keeps an in-memory index of warm states, one WarmStatesIndex per module instance persistent id
 * and ensemble member, backed by a WarmStatesStorage that holds the bytes and index records. New
 * states enter through add: they are first queued as unsaved, then indexed, and flush writes
 * queued batches to storage and moves them into the cache. Lookups resolve the active module run
 * for a task run, take its chain, find the matching index with a probe WarmStatesIndex and ask it
 * for the latest, all or timed states. Returned instances pass through getInternalState, so an
 * unsaved instance with the same key wins over a cached one, and a cached one wins over a fresh
 * one. refresh, compaction, deletion and zip export keep the index, the cache and storage in step.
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Iteration yields every indexed state across all indices, and the reported memory size covers the
 * indices, the unsaved states and the pending byte count.
 */
public final class WarmStates implements ExtendedIterable<WarmState>, CollectionMemorySizeProvider {

    private static final Logger log = LogManager.getLogger();

    //todo store cache in caches, with cache in api
    private static final Cache<Key, long[]> CACHED_STATE_TIMES = new Cache<>();

    /**
     * Holds saved states keyed by task run, partition and id; flush fills it, getInternalState
     * fills it when caching is asked for, and removeDeletedFromMemory and removeOrphansFromMemory
     * prune it.
     */
    private final Cache<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> cache;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final WarmStatesStorage storage;
    /**
     * Serializes flush batches so two threads never write the unsaved queue to storage at the same
     * time.
     */
    private final AutoLock writeLock = new AutoLock();
    /**
     * Each entry is unique per module instance id and ensemble member; addToIndex interns entries,
     * and readers look them up with a throwaway probe instance of equal value.
     */
    private final ConcurrentEntrySet<WarmStatesIndex> set = new ConcurrentEntrySet<>(WarmStatesIndex.clasz);
    //todo replace nr item limit with memory limit
    private final ConcurrentHashMap<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> unsavedStatesMap = new ConcurrentHashMap<>();
    /**
     * Same states as unsavedStatesMap but in insertion order; RunUtils.flush drains this queue,
     * while the map serves keyed lookups until a state is saved.
     */
    private final ConcurrentLinkedQueue<WarmState> unsavedStates = new ConcurrentLinkedQueue<>();
    /**
     * Sum of storage.getSize over the pending bytes of queued states; above 2e6 the next add
     * flushes first, and it is reset to zero after each written batch.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Source of state ids for this instance, starting at 0; together with task run and partition
     * it forms the unsaved/cache key.
     */
    private final AtomicInteger newId = new AtomicInteger(0);

    /**
     * Passed to WarmState instances and index lookups so that states rebuilt from stored
     * coordinates come back as the canonical instance of this class, and so that a state can
     * trigger a flush.
     */
    private final WarmStatesResource resource = new WarmStatesResource() {
        @Override
        public WarmState getState(TaskRunDescriptor descriptor, long fileSequence, short partition, int id, long creationTime, long bytePosition, int compressedSize, int uncompressedSize) {
            // getInternalState with caching returns an unsaved or cached instance for the same key
            // if one exists; only otherwise is this new object cached and returned.
            WarmState state = getInternalState(new WarmState(descriptor, fileSequence, partition, id, creationTime, bytePosition, compressedSize, uncompressedSize, this), true);
            assert state != null;
            return state;
        }

        @Override
        public void flush() throws DataStoreException {
            WarmStates.this.flush();
        }
    };
    /**
     * Called by the storage scan in refresh for each record found; the record is only indexed,
     * with no new-state callback, and the callback returns true for every record.
     */
    private final WarmStatesStorage.ScanCallBack scanCallBack = new WarmStatesStorage.ScanCallBack() {
        @Override
        public boolean state(TaskRunDescriptor descriptor, short partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, long creationTime, long position, int compressedSize, int uncompressedSize) {
            WarmStates.this.addToIndex(descriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, false);
            return true;
        }
    };

    /**
     * storage and moduleRunDescriptors must be non-null; the task run descriptors are taken from
     * the module run descriptors, and the cache is registered with the given caches.
     */
    public WarmStates(WarmStatesStorage storage, ModuleRunDescriptors moduleRunDescriptors, Caches caches) {
        Arguments.require.notNull(storage).notNull(moduleRunDescriptors);
        this.storage = storage;
        this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.cache = caches.<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState>add();
    }

    /**
     * Continues the storage scan up to time; each record found goes through scanCallBack into
     * addToIndex. The blocking flag is passed on unchanged.
     */
    void refresh(long time, boolean youSureYouWantToBlockTheSystem) throws Exception {
        storage.continueScan(moduleRunDescriptors, scanCallBack, time, youSureYouWantToBlockTheSystem);
    }

    /**
     * Interning guarantees one index per module instance id and ensemble member, so the asserts
     * only confirm the interned index matches. The result of index.add is returned; add() asserts
     * it is true for newly created states.
     */
    private boolean addToIndex(
            TaskRunDescriptor taskRunDescriptor,
            int partition, int id,
            String moduleInstanceId, EnsembleMember ensembleMember,
            long time,
            long expiryTime,
            boolean initiateOnNewStateCallback) {
        WarmStatesIndex index = set.intern(new WarmStatesIndex(moduleInstanceId, ensembleMember));
        assert index.getModuleInstanceId().equals(moduleInstanceId);
        assert index.getEnsembleMember().equals(ensembleMember);
        return index.add(taskRunDescriptor, partition, id, time, expiryTime, initiateOnNewStateCallback);
    }

    /**
     * Sums the index sizes while other threads may change them, so the total is not a snapshot.
     * States from add are counted at once, because add indexes them right after queuing.
     */
    public int size() {
        int size = 0;
        for (WarmStatesIndex index : set) {
            size += index.size();
        }
        return size;
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    /**
     * Rejects a single-member ensemble, other than ONLY_MAIN, whose persistent id, ensemble id and
     * member id UTF lengths plus two separators exceed 64; for example 40 + 1 + 10 + 1 + 13 = 65
     * is rejected. A volatile persist path is refused for IFD and SSD runs. The module run is
     * registered before the stream is opened, and storage exceptions are converted to
     * DataStoreException.
     */
    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean volatilePersistPath) throws DataStoreException {

        Arguments.require.not(
                        ensemble != Ensemble.ONLY_MAIN && ensemble.size() == 1 &&
                        TextUtils.getUtfLen(moduleInstanceDescriptor.getPersistentId()) + 1 +
                                TextUtils.getUtfLen(ensemble.getEnsembleId()) + 1 +
                                TextUtils.getUtfLen(ensemble.get(0).getId()) > 64)
                .not(taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && volatilePersistPath)
                .not(taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD && volatilePersistPath);

        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        //out put stream add run descriptor separately
        try {
            // moduleRunDescriptors::flush is handed to storage so the stream can flush run
            // descriptors when it needs them.
            return storage.createOutputStream(taskRunDescriptor, volatilePersistPath, moduleRunDescriptors::flush);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * @deprecated use add(...) with warm states Region Delta Size.
     */
    @Deprecated
    public WarmState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                         long time, OutputStream stream, long expiryTimeSpan) throws DataStoreException, IORecoverableException {
        return add(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, stream, expiryTimeSpan, 0);
    }

    /**
     * The task run must be running, and stream must be the UnsavedBytes stream from
     * createOutputStream, because it is cast below. The ensemble member is MAIN unless the
     * ensemble is not ONLY_MAIN and has exactly one member. The state is queued as unsaved first
     * and indexed afterwards, so any index lookup from then on resolves to this instance through
     * getInternalState.
     */
    public WarmState add(
            TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
            long time, OutputStream stream, long expiryTimeSpan, int regionDeltaSize) throws DataStoreException, IORecoverableException {

        Arguments.require.notNullAndNotNone(taskRunDescriptor).isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor)
                .notNullAndNotNone(moduleInstanceDescriptor).notNull(stream).notNull(ensemble);
        // Long.MAX_VALUE means use the run's original expiry time; any other span counts from now,
        // so a span of 86400000 gives now plus one day. The run's own expiry is then extended to
        // cover it.
        final long expiryTime = expiryTimeSpan == Long.MAX_VALUE ? taskRunDescriptor.getRunTime().getOriginalExpiryTime() : System.currentTimeMillis() + expiryTimeSpan;
        taskRunDescriptor.extendExpiryTimeTo(expiryTime);
        checkExpiryTime(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, expiryTimeSpan);
        int id = newId.getAndIncrement();
        final EnsembleMember ensembleMember = ensemble == Ensemble.ONLY_MAIN || ensemble.size() != 1 ? EnsembleMember.MAIN : ensemble.get(0);
        taskRunDescriptor.markWarmStateLocallyAvailable();
        WarmState state = new WarmState(
                taskRunDescriptor,
                TaskRunTime.getPartitionIndex(), id,
                moduleInstanceDescriptor.getPersistentId(), ensembleMember, time,
                expiryTime, resource, (WarmStatesStorage.UnsavedBytes) stream, regionDeltaSize);
        // Marks the run as having a new state, which stops removeDeletedFromMemory from dropping
        // cached states of this run.
        state.getTaskRunDescriptor().markNewState();

        try {
            addToUnsaved(state);
        } catch (SQLRecoverableException e) {
                throw new IORecoverableException(e);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        // The new-state callback is requested here, unlike for scanned records.
        boolean added = addToIndex(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(), state.getEnsembleMember(), state.getTime(), state.getExpiryTime(), true);
        assert added;

        return state;
    }

    /**
     * When storage has a transaction for the state, it is written and marked saved at once,
     * skipping the queue. Otherwise the limits are checked before this state is added: with 101
     * states or more than 2e6 bytes already pending, the queue is flushed first, and this state
     * starts the next batch.
     */
    private void addToUnsaved(WarmState state) throws Exception {
        if (storage.hasTransaction(state)) {
            storage.addAll(new WarmState[]{state});
            state.markSaved();
            return;
        }
        if (unsavedStatesMap.size() > 100 || unsavedBytes.get() > 2e6) {// todo make consts configurable
            flush();
        }
        CollectionUtils.extend(
                unsavedStatesMap,
                new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId()),
                state);

        unsavedStates.offer(state);
        // The byte count comes from storage.getSize of the state's pending bytes, not from the
        // stream itself.
        unsavedBytes.addAndGet(storage.getSize(state.getUnsavedBytes()));
    }

    /**
     * Only logs a warning and never rejects. It is skipped for the Long.MAX_VALUE span or when no
     * earlier state exists in the active chain. The ratio is the neighbour's lived span over the
     * new span: 23h against 24h gives about 0.958, so there is no warning, while 12h against 24h
     * gives 0.5, which warns.
     */
    private void checkExpiryTime(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time, long expiryTimeSpan) {
        if (expiryTimeSpan == Long.MAX_VALUE)
            return;
        WarmState neighbour = findLatestBefore(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time);
        if (neighbour == null)
            return;
        if ((neighbour.getExpiryTime() - neighbour.getCreationTime()) / (float) expiryTimeSpan >= 0.95)
            return;
        log.warn("Configuration problem. New warm state connected to existing warm state with shorter expiry time span %s for time %tc new expiry time span %s existing expiry time span %s",
                moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
                time, DateUtils.relativeTimeToString(expiryTimeSpan), DateUtils.relativeTimeToString(neighbour.getExpiryTime() - neighbour.getCreationTime()));
    }

    /**
     * Returns at once when nothing is unsaved. Module run descriptors are flushed before any state
     * is written so storage has the runs the states refer to. RunUtils.flush drains the queue
     * under writeLock, using each state's task run descriptor, and passes each batch to the lambda
     * below.
     */
    public void flush() throws DataStoreException {
        if (unsavedStatesMap.isEmpty())
            return;
        moduleRunDescriptors.flush();
        writeLock.lockInterruptibly(() -> RunUtils.flush(
                unsavedStates,
                WarmState::getTaskRunDescriptor,
                WarmState.clasz,
                (WarmState[] warmStates) -> {
                    storage.addAll(warmStates);
                    unsavedBytes.set(0);
                    for (WarmState state : warmStates) {
                        state.markSaved();
                        TripleKey<TaskRunDescriptor, Short, Integer> key = new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId());
                        // Caching before removing from unsavedStatesMap means a concurrent
                        // getInternalState with caching finds the state in one of the two.
                        cache.cache(key, state, state.getMemorySize());
                        unsavedStatesMap.remove(key);
                    }
                }));
    }

    /**
     * The ensemble member is forced to MAIN when the module run has no ensemble id. Only states of
     * that run's task run are collected, and an empty array is returned when the index is missing,
     * empty or has none. Results are sorted by WarmState's natural order.
     */
    public WarmState[] getStates(ModuleRunDescriptor moduleRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember requestedEnsembleMember) {
        EnsembleMember ensembleMember = moduleRunDescriptor.getEnsembleId() == null ? EnsembleMember.MAIN : requestedEnsembleMember;

        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), ensembleMember));
        if (index == null)
            return WarmState.clasz.emptyArray();
        if (index.isEmpty())
            return WarmState.clasz.emptyArray();

        ArrayList<WarmState> list = new ArrayList<>();
        index.find(new TaskRunDescriptor[]{moduleRunDescriptor.getTaskRunDescriptor()}, resource, list);
        if (list.isEmpty())
            return WarmState.clasz.emptyArray();
        Collections.sort(list);
        return WarmState.clasz.newArrayFrom(list);
    }

    /**
     * Returns null when the search period is NEVER, when there is no active run and no archive
     * runs exist, when no index exists, or when nothing in the chain falls in the period resolved
     * from the run's time0. A found state is recorded in archive metadata and made canonical. The
     * run is only registered with the state when the result and find descriptors are the same
     * object, metadata is asked for, the module has no group, the ensemble ids match and the state
     * is not the latest in the chain.
     */
    public WarmState exportState(TaskRunDescriptor taskRunDescriptor,
                                 ModuleInstanceDescriptor resultModuleInstanceDescriptor, ModuleInstanceDescriptor findModuleInstanceDescriptor,
                                 Ensemble ensemble, WarmStateSelection warmStateSelection,
                                 boolean timeSpecific, boolean addMetaData) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor);
        if (warmStateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER)
            return null;

        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(taskRunDescriptor, findModuleInstanceDescriptor, ensemble);
        // When archive runs exist, the search goes on even without an active run, using the chain
        // of the none descriptor.
        if (activeModuleRunDescriptor.isNone() && !taskRunDescriptors.containsAnyFromArchive()) {
            log.info("No current runs available for warm state  %s", findModuleInstanceDescriptor.getId());
            return null;
        }

        long time0 = taskRunDescriptor.getTime0();
        Period searchPeriod = warmStateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time0);
        EnsembleMember ensembleMember = getStateEnsembleMember(activeModuleRunDescriptor, ensemble);

        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(findModuleInstanceDescriptor.getPersistentId(), ensembleMember));
        if (index == null || index.isEmpty()) {
            log.info("Warm states are not available for any time or any run for %s %s", findModuleInstanceDescriptor, ensembleMember);
            return null;
        }
        ModuleRunChain chain = activeModuleRunDescriptor.getChain();
        WarmState warmState = index.findLatest(searchPeriod, timeSpecific, addMetaData, chain, resource);
        if (warmState == null) {
            // Tells the two empty cases apart in the log: the chain has states outside the period,
            // or none of the index's runs is in the chain. The second lookup is only used to name
            // the last available time.
            if (chain.containsAny(index.getTaskRunDescriptors())) {
                WarmState nextState = index.findLatest(Period.ANY_TIME, true, false, chain, resource);
                log.info("Current warm states available for %s %s but not for specified search period  %s%s",
                        findModuleInstanceDescriptor, ensembleMember, searchPeriod,
                        nextState == null ? "" : String.format(" last available state %tc", nextState.getTime()));
                return null;
            }
            log.info("States are available for  %s %s but none of them is current",
                    findModuleInstanceDescriptor, ensembleMember);
            return null;
        }

        addToArchiveMetaData(taskRunDescriptor, findModuleInstanceDescriptor, activeModuleRunDescriptor, ensemble, warmState);
        warmState = getInternalState(warmState, true);
        // Reference comparison: exporting under another module instance returns the state without
        // registering a module run.
        if (resultModuleInstanceDescriptor != findModuleInstanceDescriptor) {
            return warmState;
        }

        if (!addMetaData)
            return warmState;

        if (!findModuleInstanceDescriptor.getGroup().isNone())
            return warmState;

        if (!TextUtils.equals(ensemble.getEnsembleId(), ensembleMember.getEnsembleId()))
            return warmState;

        // The latest state of any time in the same chain; it is asserted non-null because a state
        // was already found in that chain.
        WarmState latest = index.findLatest(Period.ANY_TIME, timeSpecific, true, chain, resource);
        assert latest != null;
        if (latest.equals(warmState))
            return warmState;

        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, findModuleInstanceDescriptor, ensemble, warmState, true);

        return warmState;
    }


    /**
     * Does nothing when the run has no archive metadata builder; otherwise it adds the loading
     * run's chain, the module run that produced the state and the state itself.
     */
    private void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor,
                                      ModuleInstanceDescriptor findModuleInstanceDescriptor,
                                      ModuleRunDescriptor loadActiveModuleRunDescriptor,
                                      Ensemble ensemble,
                                      WarmState warmState) {
        ArchiveMetaDataBuilder archiveMetaDataBuilder = taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        if (archiveMetaDataBuilder.isNone())
            return;
        archiveMetaDataBuilder.addChainForModuleRun(loadActiveModuleRunDescriptor);
        archiveMetaDataBuilder.addModuleRunDescriptor(
                moduleRunDescriptors.get(warmState.getTaskRunDescriptor(), findModuleInstanceDescriptor, ensemble));
        archiveMetaDataBuilder.addState(warmState);
    }

    //todo remove
    public boolean contains(TaskRunDescriptor taskRunDescriptor, int partition, int id, String moduleInstanceId, EnsembleMember ensembleMember) {
        // Membership test on the in-memory index; getNonDeletedPartitionsAndIds uses it to skip
        // stored records no longer indexed.
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceId, ensembleMember));
        if (index == null)
            return false;
        return index.contains(taskRunDescriptor, partition, id);
    }

    /**
     * Returns every state of the active chain at any time, sorted. Each is swapped for its unsaved
     * instance when one exists, without adding to the cache. Returns an empty array when there is
     * no active run or no index.
     */
    public WarmState[] findStates(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        Arguments.require.notNull(taskRunDescriptor).notNull(moduleInstanceDescriptor).notNull(ensemble);
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeModuleRunDescriptor.isNone())
            return WarmState.clasz.emptyArray();
        ModuleRunChain chain = activeModuleRunDescriptor.getChain();
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
        if (index == null)
            return WarmState.clasz.emptyArray();
        WarmState[] states = index.findAll(Period.ANY_TIME, chain, resource);
        Arrays.sort(states);
        for (int i = 0; i < states.length; i++) {
            states[i] = getInternalState(states[i], false);
        }
        return states;
    }

    /**
     * If no active run exists for the given ensemble, it retries with ONLY_MAIN; when both fail,
     * the none descriptor from the last lookup is returned.
     */
    public ModuleRunDescriptor getActiveModuleRun(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        ModuleRunDescriptor runDescriptor = moduleRunDescriptors.getActive(
                taskRunDescriptor, moduleInstanceDescriptor,
                ensemble);
        if (!runDescriptor.isNone())
            return runDescriptor;
        if (ensemble == Ensemble.ONLY_MAIN)
            return runDescriptor;
        return moduleRunDescriptors.getActive(
                taskRunDescriptor, moduleInstanceDescriptor,
                Ensemble.ONLY_MAIN);
    }

    /**
     * The member is the ensemble's only member only when the run has an ensemble id and the
     * ensemble has exactly one member; a run with an ensemble id but a 3-member ensemble maps to
     * MAIN.
     */
    private static EnsembleMember getStateEnsembleMember(ModuleRunDescriptor moduleRunDescriptor, Ensemble ensemble) {
        if (moduleRunDescriptor.getEnsembleId() == null)
            return EnsembleMember.MAIN;
        if (ensemble.size() != 1)
            return EnsembleMember.MAIN;
        return ensemble.get(0);
    }

    /**
     * The period ends at time - 1, so a state at exactly time is not its own neighbour.
     */
    private WarmState findLatestBefore(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       Ensemble ensemble, long time) {
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
        if (index == null)
            return null;
        return index.findLatest(new Period(Long.MIN_VALUE, time - 1), true, false, activeModuleRunDescriptor.getChain(), resource);
    }

    /**
     * Gives one instance per task run, partition and id. An unsaved instance always wins, since it
     * still holds its pending bytes. Without caching the given instance is returned as is; with
     * caching, an existing cached instance is returned, or the given one is cached and returned.
     */
    private WarmState getInternalState(WarmState warmState, boolean cacheState) {
        TripleKey<TaskRunDescriptor, Short, Integer> key = new TripleKey<>(warmState.getTaskRunDescriptor(), warmState.getPartition(), warmState.getId());
        WarmState unsaved = unsavedStatesMap.get(key);
        if (unsaved != null)
            return unsaved;
        if (!cacheState)
            return warmState;
        WarmState cached = cache.get(key);
        if (cached != null)
            return cached;
        cache.cache(key, warmState, warmState.getMemorySize());
        return warmState;
    }

    /**
     * Only the MAIN member's index is consulted.
     */
    public boolean containsImportedFromArchiveStateTime(ModuleInstanceDescriptor moduleInstanceDescriptor, long stateTime) {
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), EnsembleMember.MAIN));
        if (index == null)
            return false;
        return index.containsImportedFromArchiveStateTime(stateTime);
    }

    /**
     * Adds the times of every state in the active chain to stateTimes; it leaves the set unchanged
     * when no index exists.
     */
    public void findStateTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, TimeSet stateTimes) {
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
        if (index == null)
            return;
        index.findTimes(Period.ANY_TIME, activeModuleRunDescriptor.getChain(), stateTimes);
    }

    /**
     * Uses the NONE chain and the MAIN member, so only states outside any run chain are collected.
     */
    public void findArchiveStateTimes(ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSet stateTimes) {
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), EnsembleMember.MAIN));
        if (index == null)
            return;
        index.findTimes(Period.ANY_TIME, ModuleRunChain.NONE, stateTimes);
    }

    public void findStateTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor[] moduleInstanceDescriptors, Ensemble ensemble, TimeSet stateTimes) {
        for (ModuleInstanceDescriptor moduleInstanceDescriptor : moduleInstanceDescriptors) {
            findStateTimes(taskRunDescriptor, moduleInstanceDescriptor, ensemble, stateTimes);
        }
    }

    /**
     * A period of [time, time] only matches a state at exactly that time; null when there is no
     * active run, no index or no match.
     */
    public State getAvailableState(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time) {
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeModuleRunDescriptor.isNone())
            return null;
        ModuleRunChain chain = activeModuleRunDescriptor.getChain();
        WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeModuleRunDescriptor, ensemble)));
        if (index == null)
            return null;
        return index.findLatest(new Period(time, time), true, false, chain, resource);
    }

    /**
     * Every descriptor must be temporary. Pending states of these runs are dropped from
     * unsavedStatesMap, then from every index, then each run is deleted in storage. A storage
     * failure is logged and the loop moves on to the next run.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) {
        Arguments.require.notNull(taskRunDescriptors).isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);
        for (Iterator<Map.Entry<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState>> it = unsavedStatesMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> entry = it.next();
            if (!taskRunDescriptors.contains(entry.getValue().getTaskRunDescriptor()))
                continue;
            it.remove();
        }
        for (WarmStatesIndex index : set) {
            index.remove(taskRunDescriptors);
        }
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            try {
                storage.deleteTemporaryRun(taskRunDescriptor);
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * Queue and map are cleared first so a later flush cannot write these states; a storage
     * failure is only logged. Indices and cache are not touched here.
     */
    public void delete(WarmState[] warmStates) {
        Arguments.require.notNull(warmStates);
        CollectionUtils.removeAll(unsavedStates, warmStates);
        for (WarmState state : warmStates) {
            unsavedStatesMap.remove(new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId()));
        }
        try {
            storage.delete(warmStates);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Drops all cached state-time arrays, shared by every instance since the cache is static.
     */
    public void clearCacheStateTimes() {
        CACHED_STATE_TIMES.clear();
    }

    /**
     * Wipes storage and the shared state-time cache, then compacts without checking deleted flags
     * but with the time flag; any failure is logged, not thrown.
     */
    public void deleteAll() {
        try {
            storage.deleteAll();
            CACHED_STATE_TIMES.clear();
            compactIndexFiles(false, true);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Storage failures are converted to DataStoreException.
     */
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(taskRunDescriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Walks the indices lazily: hasNext skips indices with no states, and next swaps each state
     * for its unsaved instance without caching it.
     */
    @Override
    public Iterator<WarmState> iterator() {

        final Iterator<WarmStatesIndex> mapIterator = set.iterator();
        return new Iterator<WarmState>() {
            Iterator<WarmState> indexIterator = EmptyIterator.getInstance();

            public boolean hasNext() {
                while (!indexIterator.hasNext()) {
                    if (!mapIterator.hasNext())
                        return false;
                    indexIterator = mapIterator.next().iterator(resource);
                }
                return indexIterator.hasNext();
            }

            public WarmState next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                return getInternalState(indexIterator.next(), false);
            }
        };
    }


    /**
     * Builds, per task run, the sorted packed partition/id keys of stored records still present in
     * memory, plus all unsaved states. Single-element arrays let the lambda keep the last
     * descriptor and its builder, so consecutive records of the same run, compared by reference,
     * skip the map lookup. Records not in memory return false.
     */
    private Map<TaskRunDescriptor, long[]> getNonDeletedPartitionsAndIds(boolean checkDeleted, boolean useTimeFlag) throws Exception {
        final Map<TaskRunDescriptor, LongArrayBuilder> builderMap = new HashMap<>(16);

        final TaskRunDescriptor[] last = {null};
        final LongArrayBuilder[] currentBuilder = {null};

        storage.forEach(taskRunDescriptors, (TaskRunDescriptor taskRunDescriptor, int partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, long creationTime, int size, boolean flag) -> {
            if (!contains(taskRunDescriptor, partition, id, moduleInstanceId, ensembleMember))
                return false;
            if (taskRunDescriptor != last[0]) {
                last[0] = taskRunDescriptor;
                currentBuilder[0] = builderMap.computeIfAbsent(taskRunDescriptor, key -> Clasz.longs.newArrayBuilder());
            }
            // BinaryUtils.join packs partition and id into one long, the same packing
            // removeDeletedFromMemory searches for.
            currentBuilder[0].add(BinaryUtils.join(partition, id));
            return true;
        }, checkDeleted, useTimeFlag);

        WarmStateUtils.findPartitionsAndIds(unsavedStatesMap.values(), builderMap);
        // getSorted yields sorted arrays, which the binarySearch in removeDeletedFromMemory
        // requires.
        return WarmStateUtils.getSorted(builderMap);
    }

    /**
     * Memory is pruned first so the storage compaction, which receives this object, sees only the
     * surviving states.
     */
    void compactIndexFiles(boolean checkDeleted, boolean useTimeFlag) throws Exception {
        log.debug("DataStore.debug: Compact warm state index files");
        removeDeletedFromMemory(checkDeleted, useTimeFlag);
        storage.compactIndexFiles(this);
    }

    /**
     * New-state flags are cleared before the keys are gathered, so a run that receives a state
     * during the rebuild is flagged again and its cache entries are kept. A cached state is also
     * kept when its packed key is in its run's sorted array; all others are removed from the
     * cache.
     */
    public void removeDeletedFromMemory(boolean checkDeleted, boolean useTimeFlag) throws Exception {
        taskRunDescriptors.forEach(TaskRunDescriptor::clearNewStateFlag);
        Map<TaskRunDescriptor, long[]> partitionsAndIds = getNonDeletedPartitionsAndIds(checkDeleted, useTimeFlag);
        for (WarmStatesIndex memoryIndex : set) {
            memoryIndex.removeDeleted(partitionsAndIds);
        }
        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            WarmState state = iterator.next();
            if (state.getTaskRunDescriptor().isNewState())
                continue;
            long[] partitionAndIds = partitionsAndIds.get(state.getTaskRunDescriptor());
            if (partitionAndIds != null && Arrays.binarySearch(partitionAndIds, BinaryUtils.join(state.getPartition(), state.getId())) >= 0)
                continue;
            iterator.remove();
        }
    }

    /**
     * Each index removes its orphans, and cached states whose task run is deleted are evicted.
     */
    void removeOrphansFromMemory() {
        set.forEach(WarmStatesIndex::removeOrphans);
        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            if (!iterator.next().getTaskRunDescriptor().isDeleted())
                continue;
            iterator.remove();
        }
    }

    /**
     * Adds the set's shallow size, each index, the shallow size of the unsaved map and queue, each
     * unsaved state and the pending byte counter.
     */
    public long getMemorySize() {
        long memSize = 0;
        memSize += set.getShallowMemUsage();
        for (WarmStatesIndex index : set) {
            memSize += index.getMemorySize();
        }
        memSize += MemorySizeUtils.getShallowSizeOf(unsavedStatesMap) + MemorySizeUtils.getShallowSizeOf(unsavedStates);
        for (WarmState warmState : unsavedStates) {
            memSize += warmState.getMemorySize();
        }
        memSize += this.unsavedBytes.get();
        return memSize;
    }

    /**
     * Collects the states of the given runs across all indices in set iteration order, unsorted.
     */
    public WarmState[] getStates(TaskRunDescriptor[] descriptors) {
        ArrayList<WarmState> list = new ArrayList<>(16);
        for (WarmStatesIndex index : set) {
            index.find(descriptors, resource, list);
        }
        return WarmState.clasz.newArrayFrom(list);
    }

    /**
     * Times are cached under the identity keys of the active chains, one chain per module instance
     * descriptor. Repeated calls whose chains are the same objects reuse the array, and the copy
     * stops callers from changing the cached one.
     */
    public long[] getStatesTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember) {
        ModuleRunChain[] chains = getChains(taskRunDescriptor, moduleInstanceDescriptors, ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId()));
        return Clasz.longs.copyOfArray(CACHED_STATE_TIMES.computeIfAbsent(
                new IdentityArrayKey(LongArrayUtils.toLongArray(chains, ModuleRunChain::getIdentityKey)),
                () -> computeStateTimes(moduleInstanceDescriptors, ensembleMember, chains),
                key -> MemorySizeUtils.sizeOf((MemorySizeProvider) key),
                MemorySizeUtils::sizeOf
        ));
    }

    /**
     * chains[i] belongs to the i-th descriptor; times from all indices are merged into one set and
     * returned sorted.
     */
    private long[] computeStateTimes(ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember, ModuleRunChain[] chains) {
        TimeSet times = new TimeSet(16);
        int length = moduleInstanceDescriptors.size();
        for (int i = 0; i < length; i++) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
            WarmStatesIndex index = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), ensembleMember));
            if (index != null)
                index.findTimes(Period.ANY_TIME, chains[i], times);
        }
        return times.toSortedArray();
    }

    private ModuleRunChain[] getChains(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, Ensemble ensemble) {
        return ModuleRunChain.clasz.newArrayFromMapped(moduleInstanceDescriptors, moduleInstanceDescriptor -> getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble).getChain());
    }

    /**
     * Exports the latest state of each index in the region under its active run. The file suffix
     * is a space plus the group id, and states deleted meanwhile are logged and skipped.
     */
    public void exportCurrents(File exportDir, ConfigFiles<ColdStateDescriptor> coldStateDescriptors, ColdStateGroup coldStateGroup, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws DataStoreException {
        Collection<WarmState> warmStates = getCurrentStates(regionModuleInstanceDescriptors);
        for (WarmState warmState : warmStates) {
            try {
                WarmStates.exportState(exportDir, warmState, ' ' + coldStateGroup.getId(), coldStateDescriptors, coldStateGroup);
            } catch (WarmStateDeletedException e) {
                log.error(e);
            }
        }
    }

    /**
     * Skips indices whose module instance is not in the region, whose active run lookup gives
     * null, or which have no state in the active chain.
     */
    private Collection<WarmState> getCurrentStates(RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
        Collection<WarmState> result = new ArrayList<>();
        for (WarmStatesIndex index : set) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstanceDescriptors.getByPersistentId(index.getModuleInstanceId());
            if (moduleInstanceDescriptor == null) //todo in future may be used for config files exporting
                continue;
            EnsembleMember ensembleMember = index.getEnsembleMember();
            Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId());
            ModuleRunDescriptor activeModuleRun = moduleRunDescriptors.getActive(TaskRunDescriptor.NONE, moduleInstanceDescriptor, ensemble);
            if (activeModuleRun == null)
                continue;
            WarmState state = index.findLatest(Period.ANY_TIME, false, false, activeModuleRun.getChain(), resource);
            if (state == null)
                continue;
            result.add(state);
        }
        return result;
    }


    /**
     * Exports every indexed state, with a suffix of '$' plus the state time as 14 GMT digits,
     * yyyyMMddHHmmss.
     */
    public void exportAllStates(File exportDir, ConfigFiles<ColdStateDescriptor> coldStateDescriptors, ColdStateGroup coldStateGroup) throws DataStoreException {
        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
        for (WarmState warmState : this) {
            try {
                WarmStates.exportState(exportDir, warmState, '$' + dateFormat.format(warmState.getTime()), coldStateDescriptors, coldStateGroup);
            } catch (WarmStateDeletedException e) {
                log.error(e);
            }
        }
    }

    /**
     * The name is the module instance id plus suffix for MAIN, or id$ensembleId$memberId plus
     * suffix otherwise, with ".zip" appended. When the active cold state descriptor keyed by "id
     * group" has a subdirectory, the file goes there. IO failures while writing are logged; a
     * failure creating the directory is thrown as DataStoreException.
     */
    private static void exportState(File exportDir, WarmState warmState, String timeSuffix, ConfigFiles<ColdStateDescriptor> coldStateDescriptors, ColdStateGroup coldStateGroup) throws DataStoreException, WarmStateDeletedException {
        EnsembleMember ensembleMember = warmState.getEnsembleMember();
        String fileName = ensembleMember == EnsembleMember.MAIN ? warmState.getModuleInstanceId() + timeSuffix :
                warmState.getModuleInstanceId() + '$' + ensembleMember.getEnsembleId() + '$' + ensembleMember.getId() + timeSuffix;
        ConfigFile coldStateDescriptorFile = coldStateDescriptors.getActive(new ColdStateDescriptor(warmState.getModuleInstanceId() + ' ' + coldStateGroup.getId()));
        File file;
        if (coldStateDescriptorFile != null && coldStateDescriptorFile.getSubDirectory() != null) {
            File parent = new File(exportDir, coldStateDescriptorFile.getSubDirectory());
            try {
                FileUtils.ensureDirExists(parent);
            } catch (IOException e) {
                throw new DataStoreException(e.getMessage(), e);
            }
            file = new File(parent, fileName + ".zip");
        } else {
            file = new File(exportDir, fileName + ".zip");
        }
        try {
            warmState.consume((InputStream stream) -> {
                try (Transaction transaction = new Transaction();
                     OutputStream outputStream = FileUtils.newOutputStream(file, transaction)) {
                    IOUtils.copy(stream, outputStream, new byte[1024]);
                    // The transaction is committed only after the whole copy succeeded.
                    transaction.commit();
                }
            });
        } catch (IOException e) {
            log.error(e);
        }
    }

    /**
     * Storage cleans up the blob directory, given the task run descriptors, this collection and
     * the old prefix.
     */
    public void cleanUpBlobDir(String oldPrefix) {
        storage.cleanUpBlobDir(taskRunDescriptors, this, oldPrefix);
    }

    /**
     * The run must be an IFD run that is not temporary. Each of its states is copied into a new
     * non-volatile stream and queued through addToUnsaved with that stream as its pending bytes.
     * The descriptor is marked temporary only while the state is read, and the flag is restored in
     * the finally block. The old temporary run is deleted after all states are copied, and any
     * failure is converted to DataStoreException.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType()).not(taskRunDescriptor.getSystemActivityDescriptor().isTemporary());
        SystemActivityDescriptor descriptor = taskRunDescriptor.getSystemActivityDescriptor();
        WarmState[] states = getStates(new TaskRunDescriptor[]{taskRunDescriptor});
        int length = states.length;
        byte[] buffer = new byte[1024];
        for (int i = 0; i < length; i++) {
            WarmState state = states[i];
            try (OutputStream stream = storage.createOutputStream(taskRunDescriptor, false, moduleRunDescriptors::flush)) {
                descriptor.setTemporary(true);
                try {
                    state.consume((InputStream inputStream) -> {
                        IOUtils.copy(inputStream, stream, buffer);
                    });
                } finally {
                    descriptor.setTemporary(false);
                }
                state.setUnsavedBytes((WarmStatesStorage.UnsavedBytes) stream);
                addToUnsaved(state);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
        // delete old temp run
        descriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        descriptor.setTemporary(false);
    }

    public File getBlobDir() {
        return this.storage.getBlobDir();
    }

    /**
     * Closes the underlying storage.
     */
    void close() {
        this.storage.close();
    }

    public Clasz<WarmState> getElementClasz() {
        return WarmState.clasz;
    }


}
