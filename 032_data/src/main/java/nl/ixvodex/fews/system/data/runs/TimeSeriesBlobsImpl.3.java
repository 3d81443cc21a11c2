/*
 * Keeps per-group time series indices and a row-id keyed cache of blobs, and hands blobs to
 * threads holding one shared lock, raising each blob's reference counter while it is in use. The
 * lookup methods walk a group's singular subgroups, query each group's index through
 * findNeededIndices or getIndex, and fold the answers into a latest forecast time, a joined period
 * or calls to a consumer. Locking comes in variants: lock() also binds storage connections to the
 * calling thread, lockWithoutStorage does not, and the event dispatch thread gets priority through
 * a flag that makes background threads back off and retry. Each successful acquisition records the
 * current plural group version, which the blob-referencing methods assert their queries already
 * include. beforeUnlock runs pending cache work and then releases either the dispatch flag or the
 * storage connections.
 */
package nl.ixvodex.fews.system.data.runs;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {

    private static final Logger log = LogManager.getLogger();

    /**
     * Serializes threads inside lock(), so only one at a time allocates storage connections and
     * competes for the main lock.
     */
    private final AutoLock allocateConnectionToCurrentThreadLock = new AutoLock("allocateConnectionToCurrentThread");
    /**
     * Stays -1 until the first acquisition; refreshed from timeSeriesGroups on every successful
     * lock so the incrementReferenceCounter overloads can assert their queries have added plural
     * groups up to that version.
     */
    private long pluralGroupVersionAfterAcquiringLock = -1;
    private final TimeSeriesBlobsStorage storage;
    private final TimeSeriesGroups timeSeriesGroups;

    /**
     * Keyed by blob row id; addUnreferencedBlobsToCache stores blobs here together with their
     * memory size once their reference counter is zero or below.
     */
    private final LongKeyCache<TimeSeriesBlob> cache;
    /**
     * One sorted map per group index, used as a set of referenced blobs (the Boolean values carry
     * no data); getSortedReferencedBlobs asserts its first key belongs to the requested group.
     */
    private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = Clasz.get(ConcurrentSkipListMap.class).clasz().newAtomicSparseArray(0);
    /**
     * Slot per group index; getIndex also checks the stored index still belongs to the same group
     * object, so a slot holding another group's index is treated as absent.
     */
    private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
    /**
     * Maps module instance id strings to integer indices; callers pass -1 instead of a lookup when
     * the id is null.
     */
    private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);
    /**
     * Grows after each successful reference increment by the blob size that storage reports as not
     * cached.
     */
    private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong();

    /**
     * Volatile because background threads poll it without holding the lock; set by
     * lockForDispatchThread and cleared on its failure or by beforeUnlock, and while it is true
     * lock() and lockWithoutStorage sleep 10 ms and retry.
     */
    private volatile boolean eventDispatchThreadRunning = false;
    /**
     * Volatile because the task queued with EventQueue.invokeLater reads it, while the finally
     * block of lockForDispatchThread may already have set it to null.
     */
    private volatile @Nullable ProgressMonitorPlus progressMonitor = null;

    /**
     * Written by the current lock holder; beforeUnlock uses it to choose between clearing the
     * dispatch flag and deallocating connections.
     */
    private boolean lockedForDispatchThread = false;
    /**
     * True only when lock() allocated connections, so beforeUnlock deallocates only what was
     * allocated.
     */
    private boolean connectionAllocated = false;
    /**
     * When false, lock() throws an Error instead of acquiring.
     */
    private boolean accessAllowed = true;

    /**
     * Returns null when the group index lies beyond the array or its slot is empty; the caller
     * must not pass a removed group.
     */
    private @Nullable ConcurrentSkipListMap<TimeSeriesBlob, Boolean> getSortedReferencedBlobs(TimeSeriesGroup group) {
        assert !group.isRemoved();
        int groupIndex = group.getIndex();
        if (groupIndex >= sortedReferencedBlobs.length()) return null;
        ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = sortedReferencedBlobs.get(groupIndex);
        if (blobs == null) return null;
        assert blobs.isEmpty() || blobs.firstKey().getTimeSeriesGroup() == group;
        return blobs;
    }

    /**
     * Returns null when the group index is -1, lies beyond the array, its slot is empty or the
     * slot belongs to a different group.
     */
    private @Nullable TimeSeriesIndex getIndex(TimeSeriesGroup group) {
        int groupIndex = group.getIndex();
        if (groupIndex == -1) return null;
        if (groupIndex >= indices.length()) return null;
        TimeSeriesIndex index = indices.get(groupIndex);
        if (index == null) return null;
        if (index.getTimeSeriesGroup() != group) return null;
        return index;
    }

    /**
     * Requires a non-null, resolved group; returns null when that group has no index.
     */
    @Nullable ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup group) {
        Arguments.require.notNull(group).isTrue(group.isResolved());
        TimeSeriesIndex index = getIndex(group);
        if (index == null) return null;
        return index.getExternalForecastTimes();
    }

    /**
     * Takes the maximum over singular subgroups, skipping modifiers unless modifiers is set:
     * non-temporary subgroups are answered from their index, then modifiers, temporary subgroups
     * or any subgroup when a run descriptor is present are searched in their blobs for later
     * times. Returns Long.MIN_VALUE when nothing is found; the caller must hold the lock.
     */
    long getLastExternalForecastTime(TimeSeriesGroup group,
                                     @Nullable String moduleInstanceId,
                                     EnsembleMember ensembleMember,
                                     Period period,
                                     TimeStep timeStep,
                                     @Nullable TimeSet importTimes,
                                     SystemActivityDescriptor defaultSystemActivityDescriptor,
                                     TaskRunDescriptor runDescriptor,
                                     boolean isWhatIf,
                                     boolean modifiers,
                                     @Nullable RowIdSet rowIdRange) throws Exception {
        assert lock.isHeldByCurrentThread();

        long lastForecastTime = Long.MIN_VALUE;
        // With a period of zero or negative duration the loop stops as soon as any subgroup yields
        // a time; with a positive duration every subgroup is visited.
        for (int index = 0, size = group.size(); index < size && (lastForecastTime == Long.MIN_VALUE || period.getDuration() > 0); index++) {
            TimeSeriesGroup subGroup = group.get(index);
            assert subGroup.isSingular();
            if (!modifiers && subGroup.isModifier()) continue;
            boolean temporary = subGroup.getTimeSeriesType().isTemporary();

            if (!temporary) {
                long lastExternalForecastTime = getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(subGroup, moduleInstanceId, ensembleMember,
                        period, timeStep, importTimes, rowIdRange);
                lastForecastTime = Math.max(lastForecastTime, lastExternalForecastTime);
            }

            // Plain stored subgroups without a run descriptor are answered by the index scan
            // alone, so the costlier blob search is skipped.
            if (!subGroup.isModifier() && !temporary && runDescriptor.isNone()) continue;

            // Find last external for whatIf time series or modifiers
            long startForecastTime = lastForecastTime == Long.MIN_VALUE ? period.getStartTime() : Math.max(lastForecastTime + 1, period.getStartTime());
            // Only times after the best found so far can raise the maximum, so the blob search
            // starts at lastForecastTime + 1, clipped to the period start; for period 0..100 and a
            // best of 60 it covers 61..100, and a best of 100 gives 101 > 100, skipping the
            // subgroup.
            if (startForecastTime > period.getEndTime()) continue;
            long lastWhatIfForecastTime = getLastExternalForecastTimeWhatIfOrModifierOrTemporary(subGroup, moduleInstanceId, ensembleMember,
                    new Period(startForecastTime, period.getEndTime()), defaultSystemActivityDescriptor, runDescriptor, isWhatIf);
            lastForecastTime = Math.max(lastForecastTime, lastWhatIfForecastTime);
        }
        return lastForecastTime;
    }

    /**
     * Uses the run descriptor's system activity descriptor, falling back to the default when it is
     * none, gathers matching row ids through the index callbacks and returns Long.MIN_VALUE when
     * none match; otherwise reads the time from the referenced blobs.
     */
    private long getLastExternalForecastTimeWhatIfOrModifierOrTemporary(TimeSeriesGroup subGroup,
                                                                        @Nullable String moduleInstanceId,
                                                                        EnsembleMember ensembleMember,
                                                                        Period period,
                                                                        SystemActivityDescriptor defaultSystemActivityDescriptor,
                                                                        TaskRunDescriptor runDescriptor,
                                                                        boolean whatIf) throws Exception {
        assert lock.isHeldByCurrentThread();
        SystemActivityDescriptor systemActivityDescriptor = runDescriptor.getSystemActivityDescriptor();
        if (systemActivityDescriptor.isNone()) systemActivityDescriptor = defaultSystemActivityDescriptor;
        RowIdList rowIds = new RowIdList(0);
        // The lambda needs an effectively final copy because systemActivityDescriptor may be
        // reassigned just above.
        final SystemActivityDescriptor finalSystemActivityDescriptor = systemActivityDescriptor;
        findNeededIndices(subGroup, ensembleMember, index -> _lambda$getLastExternalForecastTimeWhatIfOrModifierOrTemporary$10(rowIds, period,
                finalSystemActivityDescriptor, whatIf, moduleInstanceId, ensembleMember, index));
        if (rowIds.isEmpty()) return Long.MIN_VALUE;

        // Referencing first and releasing in finally keeps the counters balanced even when
        // computing the time throws.
        TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
        try {
            return TimeSeriesBlob.getLastExternalForecastTime(blobs, systemActivityDescriptor, whatIf);
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    /**
     * Index-only scan; the AtomicLong is a mutable holder the callback can update, starting at
     * Long.MIN_VALUE so that no match returns that value.
     */
    private long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(TimeSeriesGroup subGroup,
                                                                             @Nullable String moduleInstanceId,
                                                                             EnsembleMember ensembleMember,
                                                                             Period period,
                                                                             TimeStep timeStep,
                                                                             @Nullable TimeSet importTimes,
                                                                             @Nullable RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        AtomicLong lastForecastTime = new AtomicLong(Long.MIN_VALUE);
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        findNeededIndices(subGroup, ensembleMember, index -> _lambda$getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary$11(
                period, timeStep, importTimes, moduleInstanceIndex,
                ensembleMember, rowIdSet, lastForecastTime, index));
        return lastForecastTime.get();
    }

    /**
     * Reports each external forecast time found in the indices of an external forecasting subgroup
     * to the consumer; the caller must hold the lock.
     */
    void findExternalForecastTimesNonWhatIfNonModifierNonTemporary(
            TimeSeriesGroup subGroup,
            @Nullable String moduleInstanceId,
            EnsembleMember ensembleMember,
            @Nullable TimeSet importTimes,
            @Nullable RowIdSet rowIdSet,
            LongConsumer<Error> consumer)  {
        assert subGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
        assert lock.isHeldByCurrentThread();
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        // A null rowIdSet widens the bounds to the full long range; otherwise its min and max give
        // the range handed to the callback along with the set itself.
        long from = rowIdSet == null ? Long.MIN_VALUE : rowIdSet.getMin();
        long to = rowIdSet == null ? Long.MAX_VALUE : rowIdSet.getMax();
        findNeededIndices(subGroup, ensembleMember, index -> _lambda$findExternalForecastTimesNonWhatIfNonModifierNonTemporary$12(
                importTimes, moduleInstanceIndex, ensembleMember,
                rowIdSet, from, to, consumer, index));
    }

    /**
     * Same scan as above for simulated subgroups, passing each system activity descriptor found to
     * the consumer.
     */
    void findSystemActivityDescriptors(TimeSeriesGroup subGroup,
                                       @Nullable String moduleInstanceId,
                                       EnsembleMember ensembleMember,
                                       @Nullable RowIdSet rowIdSet,
                                       Consumer<SystemActivityDescriptor, Error> consumer) {
        assert subGroup.getTimeSeriesType().isSimulated();
        assert lock.isHeldByCurrentThread();

        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        long from = rowIdSet == null ? Long.MIN_VALUE : rowIdSet.getMin();
        long to = rowIdSet == null ? Long.MAX_VALUE : rowIdSet.getMax();
        findNeededIndices(subGroup, ensembleMember, index -> _lambda$findSystemActivityDescriptors$13(
                moduleInstanceIndex, ensembleMember, rowIdSet, from, to, consumer, index));
    }

    /**
     * Joins, starting from Period.NEVER, the maximum periods reported by each singular subgroup's
     * index and by the indices of its plural groups; groups without an index contribute nothing,
     * so no matches return Period.NEVER.
     */
    Period getMaxPeriod(TimeSeriesGroup subGroup,
                        @Nullable String moduleInstanceId,
                        EnsembleMember ensembleMember,
                        @Nullable RowIdSet rowIdSet) {
        assert lock.isHeldByCurrentThread();
        int moduleInstanceIndex = moduleInstanceId == null ? -1 : moduleInstanceIds.indexOf(moduleInstanceId);
        assert lock.isHeldByCurrentThread();
        assert subGroup.isResolved();
        long from = rowIdSet == null ? Long.MIN_VALUE : rowIdSet.getMin();
        long to = rowIdSet == null ? Long.MAX_VALUE : rowIdSet.getMax();
        Period maxPeriod = Period.NEVER;
        for (int subIndex = 0, size = subGroup.size(); subIndex < size; subIndex++) {
            TimeSeriesGroup group = subGroup.get(subIndex);
            TimeSeriesIndex index = getIndex(group);
            if (index != null) {
                Period period = index.getMaxPeriod(ensembleMember, moduleInstanceIndex, rowIdSet, from, to);
                maxPeriod = maxPeriod.join(period);
            }
            TimeSeriesGroup[] pluralGroups = group.getGroups();
            // Only the first getPluralGroupsSize() entries of the array from getGroups() are read.
            for (int j = 0, n = group.getPluralGroupsSize(); j < n; j++) {
                index = getIndex(pluralGroups[j]);
                if (index != null) {
                    Period period = index.getMaxPeriod(ensembleMember, moduleInstanceIndex, rowIdSet, from, to);
                    maxPeriod = maxPeriod.join(period);
                }
            }
        }
        return maxPeriod;
    }


    /**
     * Row ids come from the given descriptors filtered by queries, then go through the shared path
     * with no in-memory priority and no forced descriptor.
     */
    @Nullable TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        RowIdList rowIds = getSystemActivityRowIds(systemActivityDescriptors, queries);
        return incrementReferenceCounter(rowIds, false, false);
    }

    /**
     * Starts from all queries, keeps only rows matching the given type and value type, and drops
     * rows of the excluded export task runs.
     */
    @Nullable TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors,
                                                         @Nullable TimeSeriesType type,
                                                         @Nullable TimeSeriesValueType valueType,
                                                         RowIdSet exceptExportTaskRunIds) throws Exception {
        assert lock.isHeldByCurrentThread();
        RowIdList rowIds = getSystemActivityRowIds(systemActivityDescriptors, TimeSeriesQueries.ALL);
        rowIds.remain(type, valueType);
        rowIds.remove(exceptExportTaskRunIds);
        return incrementReferenceCounter(rowIds, false, false);
    }

    /**
     * temporaryRowIds is a caller-owned buffer that is cleared and refilled on each call;
     * includingDescriptor is forwarded as forceIncludeDescriptor.
     */
    @Nullable TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries queries, boolean includingDescriptor, RowIdList temporaryRowIds) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        temporaryRowIds.clear();
        scanRows(queries, temporaryRowIds);
        return incrementReferenceCounter(temporaryRowIds, false, includingDescriptor);
    }

    /**
     * Same scan as the queries overload, but asks the shared path to prefer blobs already in
     * memory.
     */
    @Nullable TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries queries) throws Exception {
        assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);

        RowIdList rowIds = new RowIdList(100);
        scanRows(queries, rowIds);
        return incrementReferenceCounter(rowIds, true, false);
    }


    /**
     * Blocks until the lock and storage connections for this thread are both held, retrying
     * whenever the dispatch thread signals it wants the lock; the returned lock must be closed by
     * the caller.
     */
    AutoLock lock() throws Exception {
        if (!accessAllowed) throw new Error(String.format("Thread %s refused to shutdown", Thread.currentThread().getName()));
        assert !lock.isHeldByCurrentThread();
        // The dispatch thread takes its own priority path and never allocates connections here.
        if (ThreadUtils.isEventDispatchThread()) return lockForDispatchThread();
        try (AutoLock ignored = allocateConnectionToCurrentThreadLock.lock()) {
            while (true) {
                if (eventDispatchThreadRunning) {
                    ThreadUtils.sleep(10);
                    continue;
                }
                // Connections are allocated before trying the lock; the finally below deallocates
                // them on any path that does not return the lock, including each continue.
                storage.allocateConnectionsToCurrentThread();
                boolean success = false;
                try {
                    // The dispatch thread may have raised its flag while connections were being
                    // allocated, so this thread yields before competing.
                    if (eventDispatchThreadRunning) continue;
                    // Closing without success releases the lock again
                    try (AutoCloseOnFailure autoCloseOnFailure = new AutoCloseOnFailure(lock.tryLock(Timeout.start(100)))) {
                        // A 100 ms timeout leads back to the loop top, where the dispatch flag is
                        // checked again.
                        if (autoCloseOnFailure.isNull()) continue;
                        // Even after winning, the lock is given back when the dispatch thread
                        // raised its flag in the meantime, so it gets priority.
                        if (eventDispatchThreadRunning) continue;
                        lockedForDispatchThread = false;
                        success = true; // Disable deallocate connection to current thread
                        connectionAllocated = true;
                        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                        // Marking success keeps the lock held when the try block closes and
                        // returns it to the caller.
                        return (AutoLock) autoCloseOnFailure.markSuccessful();
                    }
                } finally {
                    if (!success) storage.deallocateConnectionsFromCurrentThread();
                }
            }
        }
    }

    /**
     * Returns null at once when the lock is busy, without waiting or allocating connections;
     * records whether the caller is the dispatch thread, which steers beforeUnlock's release path.
     */
    @Nullable AutoLock tryLockWithoutStorage() {
        if (lock.tryLock() == null) return null;
        lockedForDispatchThread = ThreadUtils.isEventDispatchThread();
        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
        return lock;
    }

    /**
     * With withoutStorage the call never waits and may return null; otherwise it blocks through
     * lock(descriptor) and returns the lock.
     */
    @Nullable AutoLock tryLock(SystemActivityDescriptor systemActivityDescriptor, boolean withoutStorage) throws Exception {
        assert !lock.isHeldByCurrentThread();
        if (withoutStorage) return tryLockWithoutStorage();
        return lock(systemActivityDescriptor);
    }

    /**
     * Temporary descriptors take the lock without allocating storage connections; all others go
     * through lock().
     */
    AutoLock lock(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        assert !lock.isHeldByCurrentThread();
        if (systemActivityDescriptor.isTemporary()) return lockWithoutStorage();
        return lock();
    }

    /**
     * A single non-temporary descriptor in the array is enough to require storage connections.
     */
    AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
        assert !lock.isHeldByCurrentThread();
        if (SystemActivityDescriptor.containsNonTemporary(systemActivityDescriptors)) return lock();
        return lockWithoutStorage();
    }

    /**
     * Like lock() but waits on the lock without a timeout and without connections; uninterruptible
     * threads do not back off for the dispatch thread.
     */
    AutoLock lockWithoutStorage() {
        assert !lock.isHeldByCurrentThread();
        if (ThreadUtils.isEventDispatchThread()) return lockForDispatchThread();
        while (true) {
            if (eventDispatchThreadRunning && !ThreadUtils.isUninterruptible()) {
                ThreadUtils.sleep(10);
                continue;
            }
            try (AutoCloseOnFailure autoCloseOnFailure = new AutoCloseOnFailure(lock.lock())) {
                if (eventDispatchThreadRunning && !ThreadUtils.isUninterruptible()) continue;
                lockedForDispatchThread = false;
                pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                return (AutoLock) autoCloseOnFailure.markSuccessful();
            }
        }
    }

    boolean isLockHeldByCurrentThread() {
        return lock.isHeldByCurrentThread();
    }

    /**
     * Raises the dispatch flags before competing so background threads back off, tries for 2 s,
     * and then shows a modal, blocking, cancelable progress monitor before trying again; the flags
     * stay raised on success until beforeUnlock and are reset here only on failure.
     */
    private AutoLock lockForDispatchThread() {
        // Only one dispatch acquisition may be outstanding.
        ExceptionUtils.illegalStateWhen(eventDispatchThreadRunning, "Lock is already acquired for dispatch thread");
        assert ThreadUtils.isEventDispatchThread();
        assert !lock.isHeldByCurrentThread();

        storage.setEventDispatchRequestRunning(true);
        eventDispatchThreadRunning = true;

        // If the UI thread has to wait for the lock it displays a progress monitor to notify the user.

        boolean success = false;
        try {
            while (true) {
                success = lock.tryLock(Timeout.start(2000)) != null;
                if (success) {
                    lockedForDispatchThread = true;
                    pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                    return lock;
                }
                // The owner may already be null if the lock was just released; the stack trace
                // join below handles that case.
                Thread owner = lock.getOwner();
                progressMonitor = new ProgressMonitorPlus(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                        String.format("Wait for background thread %s", owner));
                progressMonitor.setModal(true);
                progressMonitor.setBlock(true);
                progressMonitor.setCancelable(true);
                progressMonitor.setIndeterminate(true);
                // The queued task closes the monitor if the lock is free by the time it runs,
                // reading the volatile field because the finally block may have cleared it.
                EventQueue.invokeLater(() -> {
                    if (lock.isLocked()) return;
                    ProgressMonitorPlus m = progressMonitor;
                    if (m == null) return;
                    m.close();
                });
                progressMonitor.show();

                // Once show returns, the lock is tried a single time without waiting.
                success = lock.tryLock() != null;
                if (success) {
                    lockedForDispatchThread = true;
                    pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
                    return lock;
                }
                // On cancel, the exception carries this thread's stack joined with the owner's so
                // the report shows who holds the lock.
                if (progressMonitor.isCanceled()) {
                    RuntimeException runtimeException = new RuntimeException("Datastore locked by background thread  " + owner);
                    runtimeException.setStackTrace(Clasz.stackTraceElements.join(
                            Thread.currentThread().getStackTrace(),
                            owner == null ? null : owner.getStackTrace()));
                    throw runtimeException;
                }
            }
        } finally {
            // The monitor is always closed and cleared here, while the dispatch flags are reset
            // only when the lock was not acquired.
            ProgressMonitorPlus monitor = progressMonitor;
            if (monitor != null) monitor.close();
            progressMonitor = null;
            if (!success) {
                storage.setEventDispatchRequestRunning(false);
                eventDispatchThreadRunning = false;
            }
        }
    }

    /**
     * Runs pending cache clears and pending decrements while the lock is still held, then releases
     * either the dispatch flags or the connections that lock() allocated.
     */
    private void beforeUnlock() {
        executePendingClearCaches();
        executePendingDecrementReferenceCounters();
        if (lockedForDispatchThread) {
            storage.setEventDispatchRequestRunning(false);
            eventDispatchThreadRunning = false;
        } else {
            if (connectionAllocated) storage.deallocateConnectionsFromCurrentThread();
            connectionAllocated = false;
            ProgressMonitorPlus monitor = progressMonitor;
            if (monitor != null) monitor.close();
        }
    }

    // ------------------------------------------------------------------------
    // Reference counter
    // ------------------------------------------------------------------------

    private @Nullable TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds) throws Exception {
        return incrementReferenceCounter(rowIds, false, false);
    }

    /**
     * Returns an empty array for no row ids, null when any blob in the fetched range is missing,
     * and otherwise the blobs with their counters raised; blobs found in memory fill the slots
     * before splitIndex and fetched ones follow.
     */
    private @Nullable TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds,
                                                                 boolean prioritizeInMemory,
                                                                 boolean forceIncludeDescriptor) throws Exception {
        assert lock.isHeldByCurrentThread();
        Arguments.require.notNull(rowIds);

        if (rowIds.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();

        TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlob.clasz.newArray(rowIds.size());
        boolean success = false;
        int splitIndex;
        int indexAfterList;
        try {
            RowIdList newRowIds = new RowIdList();
            splitIndex = findBlobsInMemoryAndBlobsToFetch(rowIds, prioritizeInMemory, timeSeriesBlobs, newRowIds);

            indexAfterList = fetchNewBlobs(timeSeriesBlobs, splitIndex, newRowIds, forceIncludeDescriptor);
            // A missing blob gives null instead of an array; success stays false, so the finally
            // block returns the unreferenced blobs to the cache.
            if (ObjectArrayUtils.containsNull(timeSeriesBlobs, splitIndex, indexAfterList)) return null;
            success = true;
        } finally {
            // On a null return or an exception, blobs already gathered with no references go back
            // to the cache.
            if (!success) addUnreferencedBlobsToCache(timeSeriesBlobs);
        }

        // Only the first splitIndex + indexAfterList slots are compacted; blobs dropped there get
        // no reference.
        timeSeriesBlobs = keepUnreferencedBlobsInMemory(timeSeriesBlobs, splitIndex + indexAfterList);

        success = false;
        try {
            // The assert in finally makes any exception thrown while raising counters visible when
            // assertions are enabled.
            incrementReferenceCounter(timeSeriesBlobs);
            success = true;
        } finally {
            assert success;
        }
        for (TimeSeriesBlob blob : timeSeriesBlobs) assert blob.getReferenceCounter(lock) > 0;

        // Added only after every counter was raised, so failed calls leave the total unchanged.
        totalBlobSizeToReadFromDatabase.addAndGet(storage.getNonCachedTotalBlobSize(timeSeriesBlobs, lock));

        return timeSeriesBlobs;
    }

    /**
     * Null slots are skipped because a failed fetch may leave the array partly filled.
     */
    private void addUnreferencedBlobsToCache(TimeSeriesBlob[] timeSeriesBlobs) {
        for (TimeSeriesBlob blob : timeSeriesBlobs) {
            if (blob != null && blob.getReferenceCounter(lock) <= 0) cache.cache(blob.getRowId(), blob, blob.getMemorySize());
        }
    }

    /**
     * Compacts the array in place, keeping referenced blobs and unreferenced ones that
     * keepBlobInMemory accepts, in their original order; for a(1 reference), b(0, not kept), c(2)
     * the result is a, c with count 2. Duplicate row ids are only logged, never removed.
     */
    private TimeSeriesBlob[] keepUnreferencedBlobsInMemory(TimeSeriesBlob[] timeSeriesBlobs, int indexAfterList) {
        if (TimeSeriesBlob.containsDuplicateRowIds(timeSeriesBlobs, 0, indexAfterList))
            log.error("Duplicate global row ids detected in keepUnreferencedBlobsInMemory_");

        int count = 0;
        for (int i = 0; i < indexAfterList; i++) {
            TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[i];
            if (timeSeriesBlob.getReferenceCounter(lock) == 0 && !keepBlobInMemory(timeSeriesBlob)) continue;
            if (count != i) timeSeriesBlobs[count] = timeSeriesBlob;
            count++;
        }
        return TimeSeriesBlob.clasz.resizeArray(timeSeriesBlobs, count);
    }

}
