/*
 * Keeps an in-memory index of warm states over a WarmStatesStorage, grouped by module instance
 * persistent id and ensemble member, and answers lookups for the latest state or all states
 * visible through a module run chain. New states come in two ways. The add method takes bytes
 * already written to a stream from createOutputStream, and refresh passes states found by the
 * storage scan into the same index through scanCallBack. Added states wait in a map and a queue
 * until flush writes them in batches under a write lock, unless storage already holds a
 * transaction for them. Lookups pass results through getInternalState so the buffered or cached
 * instance wins; delete and compaction methods prune the index, caches and buffers, and export
 * methods copy states out as zip files.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WarmStates implements ExtendedIterable<WarmState>, CollectionMemorySizeProvider {

    private static final Logger log = LogManager.getLogger();

    /**
     * Holds WarmState instances that lookups have returned. Each entry is keyed by task run
     * descriptor, partition and id, and is weighted by the state's memory size. Flush fills it for
     * freshly saved states, and getInternalState fills it when called with caching on.
     */
    private final Cache<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> cache;
    /**
     * Sorted state times computed by getStatesTimes, keyed by the identity keys of the module run
     * chains involved. It is cleared whenever an archive state enters the index, on deleteAll and
     * on clearCacheStateTimes.
     */
    private final Cache<Key, long[]> stateTimesCache;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final WarmStatesStorage storage;

    /**
     * Serialises the batch writes in flush, so two concurrent flushes never hand states to
     * storage.addAll at the same time.
     */
    private final AutoLock writeLock = new AutoLock("stateWrite");
    /**
     * One WarmStatesIndex per pair of module instance persistent id and ensemble member. Lookups
     * build a throwaway index with the same pair and use getEqualValue to find the stored one.
     */
    private final ConcurrentEntrySet<WarmStatesIndex> set = new ConcurrentEntrySet<>(WarmStatesIndex.clasz);

    /**
     * Buffered states by key, for quick lookup in getInternalState and for deletes. The queue
     * below holds the same states in arrival order for flush, so both must be changed together.
     */
    private final ConcurrentHashMap<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> unsavedStatesMap = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<WarmState> unsavedStates = new ConcurrentLinkedQueue<>();
    /**
     * Running total of buffered bytes as reported by storage.getSize. Each flushed batch's bytes
     * are taken off it.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Source of state ids for this instance, starting at 0 and incremented atomically per add, so
     * concurrent adds never receive the same id.
     */
    private final AtomicInteger newId = new AtomicInteger(0);

    /**
     * Shared by every state created or found here, and passed to index lookups. A read that fails
     * with WarmStateDeletedException also marks the state deleted in its index, so later lookups
     * in that index see it as deleted.
     */
    private final WarmStatesResource resource = new WarmStatesResource() {
        @Override
        public <E extends Throwable> void consume(WarmState state, Consumer<FastBufferedInputStream, E> consumer) throws DataStoreException, WarmStateDeletedException, E {
            try {
                WarmStates.this.storage.consume(state, consumer);
            } catch (final WarmStateDeletedException e) {
                WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(state.getModuleInstanceId(), state.getEnsembleMember()));
                if (warmStates != null) {
                    warmStates.markDeleted(state);
                }
                // The deleted exception is rethrown after the index is updated, so the caller
                // still learns that the content is gone.
                throw (E) e;
            } catch (final Exception e) {
                // Any other failure is first converted by DataStoreException.convert, then thrown
                // through the unchecked cast.
                throw (E) DataStoreException.convert(e);
            }
        }
    };
    /**
     * Receives the results of storage.continueScan during refresh. The clearAll call empties the
     * whole index before a full rescan fills it again.
     */
    private final WarmStatesStorage.ScanCallBack scanCallBack = new WarmStatesStorage.ScanCallBack() {

        @Override
        public void ensureCapacityGroups(final int capacity) {
            set.ensureCapacity(capacity);
        }

        @Override
        public boolean found(TaskRunDescriptor descriptor, short partition, int id, String moduleInstanceId, EnsembleMember member, long time, long expiryTime, boolean imported) {
            // A state found on disk flags its descriptor as having locally available warm states
            // and new states, the same way add does. Compaction then keeps such descriptors'
            // cached states.
            descriptor.markWarmStateLocallyAvailable();
            descriptor.getTaskRunDescriptor().markNewState();
            return addToIndex(descriptor, partition, id, moduleInstanceId, member, time, expiryTime, imported);
        }

        @Override
        public void clearAll() {
            set.clear();
        }
    };

    public WarmStates(WarmStatesStorage storage, ModuleRunDescriptors moduleRunDescriptors, Caches caches)
    {
        Arguments.require.notNull(storage)
                .notNull(moduleRunDescriptors);

        this.storage = storage;
        this.taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
        this.moduleRunDescriptors = moduleRunDescriptors;

        // Both caches are registered with the shared Caches, so their memory is managed together
        // with the other caches there.
        this.cache = caches.add();
        this.stateTimesCache = caches.add();
    }

    void refresh(long time, boolean scanDirectories) throws Exception {
        // Storage calls back into scanCallBack for each state it finds, and the time and
        // scanDirectories arguments go straight to the storage scan.
        storage.continueScan(taskRunDescriptors, scanCallBack, time, scanDirectories);
    }

    private boolean addToIndex(TaskRunDescriptor descriptor, short partition, int id, String moduleInstanceId, EnsembleMember ensembleMember, long time, long expiryTime, boolean imported) {
        // The intern call returns the index already in the set for this module instance and
        // ensemble member, or stores the new one. All states of one pair therefore share a single
        // index.
        final WarmStatesIndex warmStates = set.intern(new WarmStatesIndex(moduleInstanceId, ensembleMember));

        assert TextUtils.equals(warmStates.getModuleInstanceId(), moduleInstanceId);
        assert warmStates.getEnsembleMember().fastEquals(ensembleMember);

        final boolean result = warmStates.add(descriptor, partition, id, time, expiryTime, imported);
        // Archive states change which times are available, so every cached time list is dropped
        // instead of working out which keys they touch.
        if (descriptor.getSystemActivityDescriptor().isFromArchive()) {
            stateTimesCache.clear();
        }
        return result;
    }

    @Override
    public int size() {
        // Computed on each call by summing the state count of each index; nothing is kept as a
        // running total.
        int size = 0;
        for (WarmStatesIndex warmStates : set) {
            size += warmStates.size();
        }
        return size;
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean creatingHeap) throws DataStoreException {

        // Rejects three cases. The first is a single-member non-main ensemble whose persistent id,
        // ensemble id and member id, joined by two one-byte separators, exceed 64 UTF bytes; for
        // example 40 + 1 + 10 + 1 + 14 = 66 is rejected. The second and third are creating a heap
        // for an IFD or SSD activity.
        Arguments.require.not(ensemble != Ensemble.ONLY_MAIN
                && ensemble.size() == 1
                && TextUtils.getUtfLen(moduleInstanceDescriptor.getPersistentId())+1
                + TextUtils.getUtfLen(ensemble.getEnsembleId())+1
                + TextUtils.getUtfLen(ensemble.get(0).getId())
                > 64)
                .not(taskRunDescriptor.getSystemActivityDescriptor().getType() ==
                        SystemActivityType.IFD && creatingHeap)
                .not(taskRunDescriptor.getSystemActivityDescriptor().getType() ==
                        SystemActivityType.SSD && creatingHeap);

        // The module run is registered before any bytes are written. moduleRunDescriptors::flush
        // is handed to storage as a callback, so storage can have module runs saved when it needs
        // them.
        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        try {
            return storage.createOutputStream(taskRunDescriptor, creatingHeap, moduleRunDescriptors::flush);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Deprecated
    public WarmState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time, OutputStream unsavedData, long expiryTimeSpan) throws DataStoreException, IORecoverableException {
            // Same as the newer overload with flags 0.
            return add(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, unsavedData, expiryTimeSpan, 0);
    }

    public WarmState add(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time, OutputStream unsavedData, long expiryTimeSpan, int flags) throws DataStoreException, IORecoverableException {

        // The task run must still be running, and unsavedData must be a stream returned by
        // createOutputStream, because it is cast to WarmStatesStorage.UnsavedBytes below. Any
        // other stream causes a ClassCastException.
        Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor)
                .notNullAndNotNone(moduleInstanceDescriptor)
                .notNull(unsavedData)
                .notNull(ensemble);

        // Long.MAX_VALUE means the run's original expiry time is used. Adding it to the current
        // time would overflow, so this branch is also what keeps the sum in range.
        final long expiryTime = expiryTimeSpan == Long.MAX_VALUE? taskRunDescriptor.getRunTime().
                getOriginalExpiryTime(): System.currentTimeMillis() + expiryTimeSpan;
        taskRunDescriptor.extendExpiryTimeTo(expiryTime);

        // Only logs a warning when the expiry span looks inconsistent; it never blocks the add.
        checkExpiryTime(taskRunDescriptor, moduleInstanceDescriptor, ensemble, time, expiryTimeSpan);

        final int id = newId.getAndIncrement();

        // Only a single-member, non-main ensemble keeps its member. A multi-member ensemble or
        // ONLY_MAIN stores the state under EnsembleMember.MAIN.
        final EnsembleMember ensembleMember = ensemble == Ensemble.ONLY_MAIN || ensemble.size() != 1
                ? EnsembleMember.MAIN : ensemble.get(0);

        taskRunDescriptor.markWarmStateLocallyAvailable();
        final WarmState state = new WarmState(taskRunDescriptor, TaskRunTime.getPartitionIndex(), id,
                Objects.requireNonNull(moduleInstanceDescriptor.getPersistentId()), ensembleMember, time, expiryTime, resource, (WarmStatesStorage.UnsavedBytes)unsavedData, flags);
        state.getTaskRunDescriptor().markNewState();

        try {
            addToUnsaved(state);
        } catch (SQLRecoverableException e) {
            throw new IORecoverableException(e);

        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }

        // The state is indexed only after it has been buffered or saved, so a failing addToUnsaved
        // leaves the index untouched. It is flagged as imported, and a fresh id can never be in
        // the index yet, hence the assert.
        final boolean added = addToIndex(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(), state.getEnsembleMember(), state.getTime(), state.getExpiryTime(), true);

        assert added;

        return state;
    }

    private void addToUnsaved(WarmState warmState) throws Exception {
        // When storage already has a transaction for this state it is written and marked saved at
        // once, and the buffers and byte total are skipped.
        if(storage.hasTransaction(warmState)) {
            storage.addAll(new WarmState[] { warmState });
            warmState.markSaved();
        } else {
            // The limits are checked before the new state is added. With 101 states buffered, the
            // next call flushes first and then buffers the new one.
            if (unsavedStatesMap.size() > 100 || unsavedBytes.get() > 2_000_000)
                flush();
            CollectionUtils.extend(unsavedStatesMap, new TripleKey<>(warmState.getTaskRunDescriptor(), warmState.getPartition(), warmState.getId()), warmState);
            unsavedStates.offer(warmState);
            // Byte accounting uses the storage's own size of the unsaved bytes, the same measure
            // flush subtracts per batch.
            unsavedBytes.addAndGet(storage.getSize(warmState.getUnsavedBytes()));
        }
    }

    private void checkExpiryTime(TaskRunDescriptor descriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time, long expiryTimeSpan) {
        if (expiryTimeSpan == Long.MAX_VALUE) {
            return;
        }

        // Looks only at the latest state strictly before the new state's time in the active run's
        // chain. Without such a state there is nothing to compare.
        final WarmState existingState = findLatestBefore(descriptor, moduleInstanceDescriptor, ensemble, time);
        if (existingState == null) {
            return;
        }

        // existing state with longer expiry span
        if ((float) (existingState.getExpiryTime() - existingState.getCreationTime()) / expiryTimeSpan >= 0.95) {
            return;
        }

        log.warn("Configuration problem. New warm state connected to existing warm state with shorter expiry time " +
                "span %s for time %tc new expiry time span %s existing expiry time span %s",
                moduleInstanceDescriptor.getIdOrPrefixedGroupId(), time, DateUtils.relativeTimeToString(expiryTimeSpan),
                DateUtils.relativeTimeToString(existingState.getExpiryTime() - existingState.getCreationTime()));
    }

    public void flush() throws DataStoreException {
        // Checks the map rather than the queue. The two are filled together, so an empty map means
        // nothing is waiting.
        if (unsavedStatesMap.isEmpty()) return;

        moduleRunDescriptors.flush();

        // The write lock allows only one flush to write at a time. In the callback the batch's bytes
        // are taken off the total after storage has accepted the batch.
        writeLock.lock(() -> {
            try {
                // RunUtils.flush gets the queue, a function grouping states by task run
                // descriptor, and a callback that receives batches to save.
                RunUtils.flush(
                        unsavedStates,
                        WarmState::getTaskRunDescriptor,
                        WarmState.clasz,
                        savedStates -> {
                            // The batch's bytes are summed before addAll and taken off only after
                            // it returns. A failing batch therefore leaves the byte total, the
                            // saved flags and the map unchanged.
                            long bytes = 0;
                            for (WarmState state : savedStates) bytes += storage.getSize(state.getUnsavedBytes());
                            storage.addAll(savedStates);
                            unsavedBytes.addAndGet(-bytes);
                            for (WarmState state : savedStates) {
                                state.markSaved();
                                TripleKey<TaskRunDescriptor, Short, Integer> key = new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId());
                                // Each state is cached before its key leaves the unsaved map, so
                                // getInternalState can find it in the map or in the cache.
                                cache.cache(key, state, state.getMemorySize());
                                unsavedStatesMap.remove(key);
                            }
                        }
                );
            } catch (Throwable e) {
                // Any throwable from the batch write reaches the caller of flush unwrapped through
                // sneakyThrow.
                throw sneakyThrow(e);
            }
        });
    }

    public WarmState[] getStates(ModuleRunDescriptor moduleRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                 EnsembleMember ensembleMember) {
        // A module run without an ensemble id stores its states under MAIN, whatever member the
        // caller asks for.
        EnsembleMember stateEnsembleMember = moduleRunDescriptor.getEnsembleId() == null ? EnsembleMember.MAIN : ensembleMember;

        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), stateEnsembleMember));
        if (warmStates == null) {
            return WarmState.clasz.emptyArray();
        }

        if (warmStates.isEmpty()) {
            return WarmState.clasz.emptyArray();
        }

        ArrayBuilder<WarmState> result = WarmState.clasz.newArrayBuilder();
        // Only states of this module run's own task run descriptor are collected; the chain is not
        // followed here.
        warmStates.find(new TaskRunDescriptor[] {moduleRunDescriptor.getTaskRunDescriptor()}, resource, result);

        if (result.isEmpty()) {
            return WarmState.clasz.emptyArray();
        }

        final WarmState[] states = result.build();
        // Sorted by WarmState's natural ordering, which the other lookups returning arrays also
        // use.
        Arrays.sort(states);
        return states;
    }

    @Nullable
    public WarmState exportState(TaskRunDescriptor taskRunDescriptor, OpenArchiveStateImporter importer, ModuleInstanceDescriptor workflowModuleInstanceDescriptor, ModuleInstanceDescriptor stateModuleInstanceDescriptor,
                                 Ensemble ensemble, WarmStateSelection stateSelection, boolean useHigherSortIndex, boolean requireCurrentFlag) throws DataStoreException {

        Arguments.require.notNullAndNotNone(taskRunDescriptor);

        // A NEVER search period disables warm-state lookup entirely.
        if (stateSelection.getWarmStateRelativeSearchPeriod() == RelativePeriod.NEVER)
            return null;

        final ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, stateModuleInstanceDescriptor, ensemble);
        // Without an active run the lookup still goes on when archive task runs are known or
        // states may be downloaded from the archive. In that case the chain of the NONE run is
        // used.
        if (activeRun.isNone() && !taskRunDescriptors.containsAnyFromArchive() && !taskRunDescriptor.getRunTime().isDownloadStatesFromArchive()) {
            String dynamicSettingForLogMessage = stateModuleInstanceDescriptor.getId();
            log.info("No current runs available for warm state  %s", dynamicSettingForLogMessage);
            return null;
        }

        final long time0 = taskRunDescriptor.getTime0();
        final Period period = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(time0);
        final EnsembleMember stateEnsembleMember = getStateEnsembleMember(activeRun, ensemble);

        WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(stateModuleInstanceDescriptor.getPersistentId(), stateEnsembleMember));

        // With download enabled a missing or empty index is not final, because the download below
        // may add states.
        if ((warmStates == null || warmStates.isEmpty()) && !taskRunDescriptor.getRunTime().isDownloadStatesFromArchive()) {
            String dynamicSettingForLogMessage = stateModuleInstanceDescriptor.toString();
            log.info("Warm states are not available for any time or any run for %s %s", dynamicSettingForLogMessage, stateEnsembleMember);
            return null;
        }

        final ModuleRunChain chain = activeRun.getChain();
        // The state found here, or Long.MIN_VALUE when there is none, tells the importer below
        // what is already present locally.
        WarmState state = warmStates != null
                ? warmStates.findLatest(period, useHigherSortIndex, requireCurrentFlag, chain, resource)
                : null;

        if(taskRunDescriptor.getRunTime().isDownloadStatesFromArchive()) {
            try {
                importer.downloadAndImportStateIfRequired(stateModuleInstanceDescriptor, ensemble.getEnsembleId(),
                        state != null ? state.getTime() : Long.MIN_VALUE, period);
                // The index is fetched again because the import may have created it or added
                // states to it.
                warmStates = set.getEqualValue(new WarmStatesIndex(stateModuleInstanceDescriptor.getPersistentId(), stateEnsembleMember));

                state = warmStates != null ? warmStates.findLatest(period, useHigherSortIndex, requireCurrentFlag, chain, resource) : null;

            } catch(Exception e) {
                log.error(e);
            }
        }

        if (state == null) {
            // If states are available but not for the required actclass the log message is more accurate
            if(warmStates != null && chain.containsAny(warmStates.getTaskRunDescriptors())) {
                final WarmState lastState = warmStates.findLatest(Period.ANY_TIME, true, false, chain, resource);
                String dynamicSettingForLogMessage = stateModuleInstanceDescriptor.toString();
                log.info("Current warm states available for %s %s but not for specified search period  %s%s",
                        dynamicSettingForLogMessage, stateEnsembleMember, period,
                        lastState == null? "" : String.format(" last available state %tc", lastState.getTime()));
            } else {
                String dynamicSettingForLogMessage = stateModuleInstanceDescriptor.toString();
                log.info("States are available for  %s %s but none of them is current", dynamicSettingForLogMessage, stateEnsembleMember);
            }
            return null;
        }

        addToArchiveMetaData(taskRunDescriptor, stateModuleInstanceDescriptor, activeRun, ensemble, state);

        // Swaps in the buffered or cached instance and caches this one if neither exists, so
        // repeated exports share one object.
        state = getInternalState(state, true);

        // The checks below register a module run only when the state belongs to the workflow's own
        // module instance, current states are required, the module has no group, and the ensemble
        // ids match.
        if (stateModuleInstanceDescriptor != workflowModuleInstanceDescriptor) {
            return state;
        }

        if (!requireCurrentFlag) {
            return state;
        }

        if (!stateModuleInstanceDescriptor.getGroup().isNone()) {
            return state;
        }

        if (!TextUtils.equals(ensemble.getEnsembleId(), stateEnsembleMember.getEnsembleId())) {
            return state;
        }

        // The index cannot be null here, because the state was found in it. The latest current
        // state over any time is what the run would pick without a search period.
        final WarmState currentWarmState = warmStates.findLatest(Period.ANY_TIME, useHigherSortIndex, true, chain, resource);
        assert currentWarmState != null;
        if (currentWarmState.fastEquals(state)) {
            return state;
        }

        // The exported state is not the latest current one, so the module run is registered
        // together with this state.
        moduleRunDescriptors.addIfAbsent(taskRunDescriptor, stateModuleInstanceDescriptor, ensemble, state, true);
        return state;
    }

    private void addToArchiveMetaData(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleRunDescriptor activeRun, Ensemble ensemble, WarmState state) {
        final ArchiveMetaDataBuilder metaDataBuilder = taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder();
        // Does nothing when the run time has no metadata builder.
        if (metaDataBuilder.isNone()) {
            return;
        }

        metaDataBuilder.addChainForModuleRun(activeRun);
        // Records the module run of the state's own task run, which may differ from the running
        // task, or NONE when it is not known.
        metaDataBuilder.addModuleRunDescriptor(ObjectUtils.defaultIfNull(moduleRunDescriptors
                .get(state.getTaskRunDescriptor(), moduleInstanceDescriptor, ensemble), ModuleRunDescriptor.NONE));
    }

    /**
     * Used by getNonDeletedPartitionsAndIds to skip ids that storage still lists but the index no
     * longer holds.
     */
    private boolean contains(TaskRunDescriptor descriptor, short partition, int id, String moduleInstanceId, EnsembleMember ensembleMember) {
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceId, ensembleMember));
        if (warmStates == null) {
            return false;
        } else {
            return warmStates.contains(descriptor, partition, id);
        }
    }

    public WarmState[] findStates(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        Arguments.require.notNull(taskRunDescriptor)
                .notNull(moduleInstanceDescriptor)
                .notNull(ensemble);

        final ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun.isNone()) {
            return WarmState.clasz.emptyArray();
        }

        final ModuleRunChain chain = activeRun.getChain();
        final EnsembleMember ensembleMember = getStateEnsembleMember(activeRun, ensemble);

        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), ensembleMember));
        if (warmStates == null) {
            return WarmState.clasz.emptyArray();
        }

        // All states reachable through the active run's chain, at any time and current or not.
        final WarmState[] states = warmStates.findAll(chain, resource);
        Arrays.sort(states);

        for (int i = 0; i < states.length; i++) {
            // Buffered instances replace the index copies, but the cache is not filled, so listing
            // many states does not grow it.
            states[i] = getInternalState(states[i], false);
        }

        return states;
    }

    /*
     * Returns active run for given task run and module instance or if none found for
     * main ensemble member and module instance.
     */
    public ModuleRunDescriptor getActiveModuleRun(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
    {
        final ModuleRunDescriptor activeRun = moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (!activeRun.isNone()) {
            return activeRun;
        }

        // ONLY_MAIN has just been tried, so there is no fallback to make.
        if (ensemble == Ensemble.ONLY_MAIN) {
            return activeRun;
        }

        return moduleRunDescriptors.getActive(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
    }

    private static EnsembleMember getStateEnsembleMember(ModuleRunDescriptor activeRun, Ensemble ensemble) {
        if (activeRun.getEnsembleId() == null) {
            return EnsembleMember.MAIN;
        }

        // Mirrors the ensemble member choice in add, so lookups find states under the same member
        // they were stored under.
        if (ensemble.size() != 1) {
            return EnsembleMember.MAIN;
        }

        return ensemble.get(0);
    }

    @Nullable
    private WarmState findLatestBefore(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time) {
        final ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));

        if (warmStates == null) {
            return null;
        }

        // The period ends at time - 1, so a state exactly at the given time is excluded. For time
        // 1000 the search covers up to 999.
        return warmStates.findLatest(new Period(Long.MIN_VALUE, time-1), true, false, activeRun.getChain(), resource);
    }

    private WarmState getInternalState(WarmState state, boolean cacheIt) {
        WarmState internalState;

        final TripleKey<TaskRunDescriptor, Short, Integer> key = new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId());
        // The buffered map is checked first because its instance still carries the unsaved bytes
        // and is the one flush will save.
        internalState = unsavedStatesMap.get(key);
        if (internalState != null) {
            return internalState;
        }

        if (!cacheIt) {
            return state;
        }

        internalState = cache.get(key);
        if (internalState != null) {
            return internalState;
        }

        // Nothing cached yet, so this state becomes the shared instance for later lookups of the
        // same key.
        cache.cache(key, state, state.getMemorySize());
        return state;
    }

    public boolean containsImportedFromArchiveStateTime(ModuleInstanceDescriptor moduleInstanceDescriptor, long time) {
        // Archive lookups always use the MAIN member.
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), EnsembleMember.MAIN));
        if (warmStates == null) {
            return false;
        }
        return warmStates.containsImportedFromArchiveStateTime(time);
    }

    public void findStateTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, TimeSet timeSet) {
        final ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));

        if (warmStates == null) {
            return;
        }

        warmStates.findTimes(activeRun.getChain(), timeSet);
    }

    public void findArchiveStateTimes(ModuleInstanceDescriptor moduleInstanceDescriptor, TimeSet timeSet) {
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), EnsembleMember.MAIN));
        if (warmStates == null) {
            return;
        }

        // ModuleRunChain.NONE is passed in place of a run's chain, unlike findStateTimes.
        warmStates.findTimes(ModuleRunChain.NONE, timeSet);
    }

    @Nullable
    public State getAvailableState(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long time) {
        final ModuleRunDescriptor activeRun = getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeRun.isNone()) {
            return null;
        }

        final ModuleRunChain chain = activeRun.getChain();
        final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), getStateEnsembleMember(activeRun, ensemble)));
        if (warmStates == null) {
            return null;
        }

        // The period is the single instant time, so only a state at exactly that time is returned.
        return warmStates.findLatest(new Period(time, time), true, false, chain, resource);
    }

    public void deleteTemporaryRuns(TaskRunDescriptorSelection selection) {
        // Every descriptor in the selection must be a temporary run.
        Arguments.require.notNull(selection)
                .isTrueForEach(TaskRunDescriptor::isTemporary, selection);

        // Buffered states are dropped before the index and storage, so a later flush cannot save
        // states of a removed run.
        for (Iterator<Map.Entry<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState>> iterator = unsavedStatesMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<TripleKey<TaskRunDescriptor, Short, Integer>, WarmState> entry = iterator.next();
            if (selection.contains(entry.getValue().getTaskRunDescriptor()))
                iterator.remove();
        }
        unsavedStates.removeIf(state -> selection.contains(state.getTaskRunDescriptor()));

        for (final WarmStatesIndex warmStates : set) {
            warmStates.remove(selection);
        }

        for (TaskRunDescriptor descriptor : selection) {
            // Each descriptor is deleted on its own, and failures are only logged, so one failing
            // run does not stop the rest.
            try {
                storage.deleteTemporaryRun(descriptor);
            } catch (final Exception e) {
                log.error(e);
            }
        }
    }

    public void delete(WarmState[] toBeDeletedStates) {
        Arguments.require.notNull(toBeDeletedStates);
        // Removed from both buffers first so flush cannot save them. Storage errors are logged,
        // not thrown.
        CollectionUtils.removeAll(unsavedStates, toBeDeletedStates);
        for (WarmState state : toBeDeletedStates)
            unsavedStatesMap.remove(new TripleKey<>(state.getTaskRunDescriptor(), state.getPartition(), state.getId()));

        try {
            storage.delete(toBeDeletedStates);
        } catch (final Exception e) {
            log.error(e);
        }
    }

    public void clearCacheStateTimes() {
        stateTimesCache.clear();
    }

    public void deleteAll() {
        try {
            storage.deleteAll();
            stateTimesCache.clear();
            // Compacts with compactParentTaskRuns false and compactLiveTaskRuns true after storage
            // is emptied. A failure in any step is logged, and the remaining steps are skipped.
            compactIndexFiles(false, true);
        } catch (final Exception e) {
            log.error(e);
        }
    }

    public void updateExpiryTime(TaskRunDescriptor runDescriptor, long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(runDescriptor, expiryTime);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public Iterator<WarmState> iterator() {
        final Iterator<WarmStatesIndex> mapIterator = set.iterator();
        // Walks the indexes lazily, one at a time. hasNext skips indexes that yield nothing, and
        // next passes each state through getInternalState without caching.
        return new Iterator<WarmState>() {

            Iterator<WarmState> indexIterator = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!indexIterator.hasNext()) {
                    if (!mapIterator.hasNext())
                        return false;
                    indexIterator = mapIterator.next().iterator(resource);
                }
                return true;
            }

            @Override
            public WarmState next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                return getInternalState(indexIterator.next(), false);
            }
        };
    }

    private Map<TaskRunDescriptor, long[]> getNonDeletedPartitionsAndIds(boolean includeArchive, boolean includeTemporary) throws Exception {
        final Map<TaskRunDescriptor, LongArrayBuilder> map = new HashMap<>(16);

        // One-element arrays act as mutable holders that the lambda can update. They remember the
        // last descriptor and its builder, so a run of ids for one descriptor needs only one map
        // lookup.
        final TaskRunDescriptor[] context = new TaskRunDescriptor[] { null };
        final LongArrayBuilder[] idsBuilder = new LongArrayBuilder[] { null};

        storage.forEach(taskRunDescriptors, (descriptor, partition, id, moduleInstanceId, ensembleMember, time, expiryTime, imported) -> {
            if (!contains(descriptor, partition, id, moduleInstanceId, ensembleMember)) {
                // deleted id
                return false;
            }

            if (descriptor != context[0]) {
                context[0] = descriptor;
                // When descriptors interleave, computeIfAbsent still returns the builder made
                // earlier, so the result stays correct and only the shortcut is lost.
                idsBuilder[0] = map.computeIfAbsent(descriptor, (Function<TaskRunDescriptor, LongArrayBuilder>) Clasz.longs::newArrayBuilder);
            }
            idsBuilder[0].add(BinaryUtils.join(partition, id));
            return true;
        }, includeArchive, includeTemporary);

        // Buffered states are not in storage yet, so their partitions and ids are added separately
        // to count as not deleted.
        WarmStateUtils.findPartitionsAndIds(unsavedStatesMap.values(), map);

        return WarmStateUtils.getSorted(map);
    }

    void compactIndexFiles(boolean compactParentTaskRuns, boolean compactLiveTaskRuns) throws Exception {
        log.debug("DataStore.debug: Compact warm state index files");
        // Memory is pruned first, then storage compacts using this instance as the source of what
        // is still present.
        removeDeletedFromMemory(compactParentTaskRuns, compactLiveTaskRuns);
        storage.compactIndexFiles(this);
    }

    private void removeDeletedFromMemory(boolean compactParentTaskRuns, boolean compactLiveTaskRuns) throws Exception {
        // The new-state flags are cleared before the id list is gathered. Any descriptor flagged
        // again afterwards by add or a scan may have states missing from that list.
        taskRunDescriptors.forEach((java.util.function.Consumer<TaskRunDescriptor>) TaskRunDescriptor::clearNewStateFlag);

        final Map<TaskRunDescriptor, long[]> partitionsAndIds = getNonDeletedPartitionsAndIds(compactParentTaskRuns, compactLiveTaskRuns);
        for (final WarmStatesIndex index : set) {
            index.removeDeleted(partitionsAndIds);
        }

        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            final WarmState state = iterator.next();
            // Cached states of such descriptors are kept rather than checked against a list that
            // may be stale.
            if (state.getTaskRunDescriptor().isNewState()) {
                continue;
            }

            final long[] longs = partitionsAndIds.get(state.getTaskRunDescriptor());
            // The lookup is a binary search, so each id array from getSorted must be in ascending
            // order. A descriptor missing from the map drops all its cached states.
            if (longs == null || Arrays.binarySearch(longs, BinaryUtils.join(state.getPartition(), state.getId())) < 0) {
                iterator.remove();
            }
        }
    }

    void removeOrphansFromMemory() {
        // Each index drops its own orphans, then cached states whose task run descriptor is
        // deleted are removed.
        set.forEach(WarmStatesIndex::removeOrphans);
        for (Iterator<WarmState> iterator = cache.iterator(); iterator.hasNext(); ) {
            final WarmState state = iterator.next();
            if (state.getTaskRunDescriptor().isDeleted()) {
                iterator.remove();
            }
        }
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object was already counted in the current measurement, so shared
        // references are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }

        long size = 0;
        size += set.getShallowMemUsage();
        for (final WarmStatesIndex index : set) {
            size += index.getMemorySize();
        }

        size += MemorySizeUtils.getShallowSizeOf(unsavedStatesMap);
        size += MemorySizeUtils.getShallowSizeOf(unsavedStates);
        for (final WarmState unsavedState : unsavedStates) {
            size += unsavedState.getMemorySize();
        }
        size += unsavedBytes.get();

        return size;
    }

    public WarmState[] getStates(TaskRunDescriptor[] runDescriptors) {
        final ArrayBuilder<WarmState> result = WarmState.clasz.newArrayBuilder();
        for (final WarmStatesIndex index : set) {
            // Gathers matches from every index in set order, without sorting or swapping in
            // buffered instances.
            index.find(runDescriptors, resource, result);
        }
        return result.build();
    }

    public long[] getStatesTimes(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember) {

        final Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(ensembleMember.getEnsembleId());
        final ModuleRunChain[] chains = getChains(taskRunDescriptor, moduleInstanceDescriptors, ensemble);
        // The cache key holds only the identity keys of the chains, one per module instance
        // descriptor. Calls that resolve to the same chains share one cached array.
        final IdentityArrayKey key = new IdentityArrayKey(LongArrayUtils.toLongArray(chains, ModuleRunChain::getIdentityKey));
        final long[] times = stateTimesCache.computeIfAbsent(key, () -> computeStateTimes(moduleInstanceDescriptors, ensembleMember, chains), MemorySizeUtils::sizeOf, MemorySizeUtils::sizeOf);
        return Clasz.longs.copyOfArray(times);
    }

    private long[] computeStateTimes(ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember, ModuleRunChain[] chains) {
        final int initialCapacity = 16;
        final TimeSet timeSet = new TimeSet(initialCapacity);

        final int size = moduleInstanceDescriptors.size();
        for (int i = 0; i < size; i++) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
            final WarmStatesIndex warmStates = set.getEqualValue(new WarmStatesIndex(moduleInstanceDescriptor.getPersistentId(), ensembleMember));

            if (warmStates != null) {
                // The i-th chain is the one getChains resolved for the i-th descriptor, so both
                // lists must come from the same moduleInstanceDescriptors.
                warmStates.findTimes(chains[i], timeSet);
            }
        }

        return timeSet.toSortedArray();
    }

    private ModuleRunChain[] getChains(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, Ensemble ensemble) {
        return ModuleRunChain.clasz.newArrayFromMapped(moduleInstanceDescriptors,
                moduleInstanceDescriptor ->
                        getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble).getChain());
    }

    public void exportCurrents(File coldStatesExportDirectory,
                               ConfigFiles<Type.ColdStates> coldStates,
                               ColdStateGroup coldStateGroup,
                               RegionModuleInstanceDescriptors regionModuleInstances
    ) throws DataStoreException {

        // Each file name gets a space and the cold state group id as suffix. A deleted state is
        // logged and skipped, so the export goes on with the rest.
        for (WarmState state : getCurrentStates(regionModuleInstances)) {
            try {
                exportState(coldStatesExportDirectory, state, " " + coldStateGroup.getId(), coldStates, coldStateGroup);

            } catch (WarmStateDeletedException e) {
                log.error(e);
            }
        }
    }

    private WarmState[] getCurrentStates(RegionModuleInstanceDescriptors regionModuleInstances) {
        ArrayBuilder<WarmState> currentStates = WarmState.clasz.newArrayBuilder();
        for (WarmStatesIndex index : set) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstances.getByPersistentId(index.getModuleInstanceId());
            if (moduleInstanceDescriptor == null)
                continue;
            EnsembleMember ensembleMember = index.getEnsembleMember();
            // Rebuilds the ensemble from the index's member so the current module run is looked up
            // for that member. TaskRunDescriptor.NONE asks for the active run outside any task
            // run.
            Ensemble ensemble = ensembleMember == EnsembleMember.MAIN? Ensemble.ONLY_MAIN :
                    new Ensemble(ensembleMember.getEnsembleId());
            ModuleRunDescriptor currentModuleRun =
                    moduleRunDescriptors.getActive(TaskRunDescriptor.NONE, moduleInstanceDescriptor, ensemble);
            if(currentModuleRun.isNone())
                continue;
            // The latest state at any time on that run's chain, current or not. An index with no
            // such state is left out.
            WarmState state = index.findLatest(Period.ANY_TIME, false, false, currentModuleRun.getChain(), resource);
            if (state == null)
                continue;
            currentStates.add(state);
        }

        return currentStates.build();
    }

    public void exportAllStates(File coldstatesExportDirectory, ConfigFiles<Type.ColdStates> coldStateConfig,
                                ColdStateGroup coldStateGroup) throws DataStoreException {

        // Each state is exported under its own time as a 14-digit GMT timestamp. Different times
        // of one module therefore give different file names.
        FastDateFormat format = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
        for (final WarmState state : this) {
            try {
                exportState(coldstatesExportDirectory, state, "$" + format.format(state.getTime()),
                        coldStateConfig, coldStateGroup);
            } catch (WarmStateDeletedException e) {
                log.error(e);
            }
        }
    }

    private static void exportState(File baseDir, WarmState state, String fileSuffix,
            ConfigFiles<Type.ColdStates> coldStateConfig, ColdStateGroup coldStateGroup
    ) throws DataStoreException, WarmStateDeletedException
    {
        EnsembleMember ensembleMember = state.getEnsembleMember();
        // MAIN states are named by module instance id plus suffix. Other members use
        // id$ensembleId$memberId plus suffix, so module M, ensemble E, member 3 and suffix " G"
        // give "M$E$3 G.zip".
        String id = ensembleMember == EnsembleMember.MAIN ? state.getModuleInstanceId() + fileSuffix :
                String.format("%s$%s$%s%s", state.getModuleInstanceId(), ensembleMember.getEnsembleId(),
                        ensembleMember.getId(), fileSuffix);

        final String coldStateId = state.getModuleInstanceId() + " " + coldStateGroup.getId();
        // The cold state config is looked up by the id "moduleInstanceId groupId". Its
        // subdirectory, when set, is created under baseDir.
        ConfigFile file = coldStateConfig.getActive((Type.ColdStates) () -> coldStateId);
        File exportDirectory;
        if (file != null && file.getSubDirectory() != null)
        {
            exportDirectory = new File(baseDir, file.getSubDirectory());
            try {
                FileUtils.ensureDirExists(exportDirectory);
            } catch (IOException e) {
                throw new DataStoreException(e.getMessage(), e);
            }
        }
        else
            exportDirectory = baseDir;

        File exportWarmStateZip = new File(exportDirectory, String.format("%s.zip", id));
        try {
            state.consume(stream -> {
                // commit is reached only after the whole stream is transferred. An exception skips
                // it and the resources are closed without commit.
                try (Transaction transaction = new Transaction();
                     final OutputStream outputStream = FileUtils.newOutputStream(exportWarmStateZip, transaction)) {
                    stream.transferTo(outputStream);
                    transaction.commit();
                }
            });
        } catch (IOException e) {
            log.error(e);
        }
    }

    public void cleanUpBlobDir(String selectedConfig)
    {
        storage.cleanUpBlobDir(taskRunDescriptors, this, selectedConfig);
    }

    public void saveIfdRun(TaskRunDescriptor heapDescriptor) throws DataStoreException {
        // Only a non-temporary IFD heap descriptor is accepted.
        Arguments.require.notNullAndNotNone(heapDescriptor)
                .same(SystemActivityType.IFD, heapDescriptor.getSystemActivityDescriptor().getType())
                .not(heapDescriptor.getSystemActivityDescriptor().isTemporary());

        final SystemActivityDescriptor systemActivityDescriptor = heapDescriptor.getSystemActivityDescriptor();
        for (final WarmState state : getStates(new TaskRunDescriptor[] {heapDescriptor})) {
            // Each state's content is copied into a new, non-heap stream of the same descriptor.
            // The state is then pointed at the new bytes and buffered again.
            try (OutputStream stream = storage.createOutputStream(heapDescriptor, false, moduleRunDescriptors::flush)) {
                // The descriptor is marked temporary only while the old content is read. The
                // finally restores it even when reading fails.
                systemActivityDescriptor.setTemporary(true);
                try {
                    state.consume(inStream -> inStream.transferTo(stream));
                } finally {
                    systemActivityDescriptor.setTemporary(false);
                }
                state.setUnsavedBytes((WarmStatesStorage.UnsavedBytes)stream);
                addToUnsaved(state);
            } catch (final Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        // The temporary run is deleted with the flag set again. The flag is restored afterwards
        // whether or not the deletion throws.
        systemActivityDescriptor.setTemporary(true);
        try {
            storage.deleteTemporaryRun(heapDescriptor);
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            systemActivityDescriptor.setTemporary(false);
        }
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

    // rethrows the given throwable unchanged, without it having to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
