/*
 * Keeps an in-memory set of module run descriptors that storage fills and writes back, and tracks
 * which descriptor is current for each id. A refresh has storage scan through scanCallBack, which
 * interns each found descriptor into the set. refreshCurrents then rebuilds the current runs from
 * approval times and watercoach time, and fires the currents-change listeners with the descriptors
 * that changed. New runs enter through addIfAbsent, wait in unsavedDescriptors and are written by
 * flush. Several volatile one-entry memos and the per-task current map must be reset whenever the
 * set or the currents change, or lookups return stale answers.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor.Id;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.String.format;

/**
 * Iteration, size and memory figures all come straight from the backing concurrent set, so
 * iterator removal changes the set itself.
 */
public final class ModuleRunDescriptors implements ExtendedIterable<ModuleRunDescriptor>, CollectionMemorySizeProvider {
    private static final Clasz<ModuleRunDescriptors> clasz = Clasz.get(ModuleRunDescriptors.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Every persistent read and write goes through this storage. Most methods convert its failures
     * to DataStoreException, but delete only logs them.
     */
    private final ModuleRunDescriptorsStorage storage;

    /**
     * Makes flush one writer at a time, so two threads never drain unsavedDescriptors into storage
     * at once.
     */
    private final AutoLock writeLock = new AutoLock("moduleInstanceDescriptorsWrite");
    /**
     * Hash-bucketed set. Lookups pass calculateHashCode of the key plus a predicate that confirms
     * the match. intern returns an equal instance already present, so each run is held by one
     * object.
     */
    private final ConcurrentEntrySet<ModuleRunDescriptor> set = new ConcurrentEntrySet<>(ModuleRunDescriptor.clasz);

    /**
     * Lazily built grouping of local and central current runs by task run. null means stale. Every
     * change to currentRuns sets it back to null, and getCurrentModuleRuns rebuilds it on the next
     * read.
     */
    @Nullable
    private volatile Map<TaskRunDescriptor, UnmodifiableList<ModuleRunDescriptor>> currentModuleRuns = null;
    /**
     * Holds the current module run per id, including temporary local currents that can overrule
     * the central one for an id.
     */
    private final ActiveModuleRuns currentRuns;

    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Interned Id instances. Access is guarded by synchronizing on this list, both in internId and
     * when addIfAbsent creates ids.
     */
    private final UniqueList<Id> uniqueIds = Id.clasz.newUniqueList();

    /**
     * Non-temporary descriptors added for the current partition that flush has not yet written.
     * addIfAbsent flushes once 100 or more are waiting.
     */
    private final ConcurrentLinkedQueue<ModuleRunDescriptor> unsavedDescriptors = new ConcurrentLinkedQueue<>();

    /**
     * One-entry memo for getByInternModuleInstanceIdOrPrefixedGroupId. It only ever holds a
     * non-null hit.
     */
    @Nullable
    private volatile ModuleRunDescriptor lastReturnedModuleRunDescriptor = null;
    /**
     * The next two fields are the last answers of currents.isCurrent, matched by identity. Any
     * change to currentRuns must clear both, or isCurrent keeps returning the old answer.
     */
    @Nullable
    private volatile ModuleRunDescriptor lastCheckedCurrentModuleRunDescriptor = null;
    @Nullable
    private volatile ModuleRunDescriptor lastCheckedNonCurrentModuleRunDescriptor = null;
    /**
     * Working map for one refreshCurrents pass, keyed by module instance id or prefixed group id
     * plus ensemble id. Its monitor also serializes whole passes.
     */
    private final Map<Box<String, String>, ModuleRunDescriptor> newCurrents = new LinkedHashMap<>();
    /**
     * Cutoff for refreshCurrents. refresh sets it, the scan callback lowers it to the earliest
     * approved time it meets, and refresh then passes it on. Example: start 5000, a run approved
     * at 3000 is found, so runs approved at 3000 or later are reconsidered.
     */
    private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;

    /**
     * Watercoach time used by the previous refreshCurrents, or Long.MAX_VALUE when it was unset.
     * Comparing against it tells whether the virtual clock moved between refreshes.
     */
    private final AtomicLong lastRefreshWaterCoachTime = new AtomicLong(Long.MAX_VALUE);


    /**
     * Handed to every descriptor created here, so a descriptor can ask whether it is current and
     * fetch its chain from this collection.
     */
    private final ModuleRunDescriptor.Currents currents = new ModuleRunDescriptor.Currents() {
        @Override
        public boolean isCurrent(ModuleRunDescriptor moduleRunDescriptor) {
            // Identity hits on the two memos skip the currentRuns lookup when the same descriptor
            // is asked about repeatedly.
            if (lastCheckedCurrentModuleRunDescriptor == moduleRunDescriptor) return true;
            if (lastCheckedNonCurrentModuleRunDescriptor == moduleRunDescriptor) return false;
            // A descriptor is current when it fastEquals the descriptor currentRuns holds for its
            // id. The result is memoized in one of the two slots.
            boolean fastEquals = moduleRunDescriptor.fastEquals(currentRuns.get(moduleRunDescriptor.getId()));
            if (fastEquals) lastCheckedCurrentModuleRunDescriptor = moduleRunDescriptor;
            else lastCheckedNonCurrentModuleRunDescriptor = moduleRunDescriptor;
            return fastEquals;
        }

        @Override
        public boolean isCurrentIgnoreLocalRuns(ModuleRunDescriptor descriptor) {
            CharSequence id = descriptor.getId();
            // Without a temporary local current on this id, the answer equals isCurrent. Otherwise
            // the descriptor is compared with the central current hidden underneath the local one.
            if (!currentRuns.isOverruledByTemporaryLocalCurrent(id)) return isCurrent(descriptor);
            return descriptor.fastEquals(currentRuns.getIgnoreLocalRuns(id));
        }

        @Override
        public ModuleRunChain getChain(ModuleRunDescriptor moduleRunDescriptor) {
            return ModuleRunDescriptors.this.getChain(moduleRunDescriptor);
        }
    };
    private final Listeners<ModuleRunDescriptor[]> currentsChangeListeners;
    private final Cache<ModuleRunDescriptor, ModuleRunChain> chainCache;

    /**
     * Callback that storage.continueScan drives for each stored run, and for clearing before a
     * full rescan.
     */
    private final ModuleRunDescriptorsStorage.ScanCallBack scanCallBack = new ModuleRunDescriptorsStorage.ScanCallBack() {
        @Override
        public void ensureCapacity(int capacity) {
            set.ensureCapacity(capacity);
        }

        // Returns null when the run was already in memory, where only its flags are merged.
        // Otherwise it returns the newly interned descriptor, after counting it on its task run.
        @Override
        public @Nullable ModuleRunDescriptor found(TaskRunDescriptor taskRunDescriptor, CharSequence id,
                                                   SystemActivityDescriptor approvalRunDescriptor, short flags) {

            BooleanOutput add = Output.of(false);
            ModuleRunDescriptor descriptor = getModuleRunDescriptor(taskRunDescriptor, id, approvalRunDescriptor, flags, add);
            // Approved times are tracked even for runs already known, so a run approved since the
            // last scan still lowers the refresh cutoff.
            if (descriptor.isApproved()) {
                // This locks the callback object itself, because `this` inside the anonymous class
                // refers to it.
                synchronized (this) {
                    lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, descriptor.getApprovedTime());
                }
            }
            if (add.get()) return null;

            taskRunDescriptor.incrementModuleRunCount();
            // A new descriptor can extend or alter chains, so every memoized chain is dropped.
            chainCache.clear();
            return descriptor;
        }

        private ModuleRunDescriptor getModuleRunDescriptor(TaskRunDescriptor taskRunDescriptor,
                                                           CharSequence id, SystemActivityDescriptor approvalRunDescriptor,
                                                           short flags, BooleanOutput add) {
            // The hash narrows the search to one bucket of task run plus id, and the predicate
            // picks the matching descriptor inside it.
            ModuleRunDescriptor descriptor = set.get(
                    ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, id),
                    v -> v.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, id));

            if (descriptor != null) {
                descriptor.addFlags(flags);
                add.set(true);
                return descriptor;
            }

            // The id is interned first, so equal ids across descriptors share one instance.
            ModuleRunDescriptor newDescriptor = new ModuleRunDescriptor(taskRunDescriptor,
                    internId(id), approvalRunDescriptor, flags, currents);
            // When intern returns a different object, another thread inserted the same run first.
            // That object is then treated as already existing, and the new flags are merged into
            // it.
            ModuleRunDescriptor internedDescriptor = set.intern(newDescriptor);
            if (internedDescriptor == newDescriptor) {
                return newDescriptor;
            }

            internedDescriptor.addFlags(flags);
            add.set(true);
            return internedDescriptor;
        }

        @Override
        public void clearAll() {
            chainCache.clear();
            set.clear();
            currentRuns.clear();
            lastReturnedModuleRunDescriptor = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            currentModuleRuns = null;
            taskRunDescriptors.forEach((Consumer<TaskRunDescriptor>) TaskRunDescriptor::clearModuleRunCount);
        }
    };

    /**
     * Requires every selected task run to be temporary. It removes their descriptors from the set
     * and the unsaved queue and rolls back the temporary local currents they held. Listeners fire
     * only if some current was rolled back.
     */
    public void deleteTemporaryRuns(TaskRunDescriptorSelection taskRunDescriptors) {
        Arguments.require.isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptors);

        // Memos are cleared before removal, since they may point at descriptors that are about to
        // go away.
        lastReturnedModuleRunDescriptor = null;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;


        TaskRunDescriptor.removeTaskRuns(set, taskRunDescriptors);
        TaskRunDescriptor.removeTaskRuns(unsavedDescriptors, taskRunDescriptors);

        ModuleRunDescriptor[] removed = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptors);
        if (removed.length == 0) return;

        currentModuleRuns = null;
        currentsChangeListeners.fire(removed);
    }

    /**
     * Removes the descriptors from memory and then from storage. A storage failure is only logged,
     * so the in-memory removal stands either way.
     */
    public void delete(ModuleRunDescriptor[] moduleRunDescriptors) {
        lastReturnedModuleRunDescriptor = null;
        List<ModuleRunDescriptor> descriptors = Arrays.asList(moduleRunDescriptors);
        set.removeAll(descriptors);
        unsavedDescriptors.removeAll(descriptors);
        try {
            storage.delete(moduleRunDescriptors);
        } catch (Exception e) {
            log.error(e);
        }

        // Only when a removed descriptor was current is anything recomputed. Long.MIN_VALUE lifts
        // the approved-time cutoff, so any older approved run can take over the freed ids.
        if (!currentRuns.remove(moduleRunDescriptors)) return;
        currentModuleRuns = null;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        refreshCurrents(Long.MIN_VALUE);
    }

    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws DataStoreException {
        try {
            storage.updateExpiryTime(taskRunDescriptor, expiryTime);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        try {
            return storage.getGlobalRowsIds(taskRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public ModuleRunDescriptors(ModuleRunDescriptorsStorage storage, TaskRunDescriptors taskRunDescriptors,
                                Caches caches, ListenersFactory listenersFactory) {
        this.storage = storage;
        this.taskRunDescriptors = taskRunDescriptors;
        this.currentRuns = new ActiveModuleRuns();
        chainCache = caches.add();
        currentsChangeListeners = listenersFactory.get();
    }

    public TaskRunDescriptors getTaskRunDescriptors() {
        return taskRunDescriptors;
    }

    /**
     * Precondition: an id that is not an Id must be a String, or the cast fails. Both parts of an
     * Id are interned, and one Id instance is kept per equal value.
     */
    private CharSequence internId(CharSequence id) {
        if (!(id instanceof Id)) return TextUtils.intern((String) id);

        synchronized (uniqueIds) {
            Id realId = (Id) id;
            // Returns the Id already interned so callers share it.
            if (uniqueIds.get(realId) != null) return (CharSequence) uniqueIds.get(realId);
            return (CharSequence) uniqueIds.intern(new Id(
                    TextUtils.intern(realId.getModuleInstanceIdOrPrefixedGroupId()),
                    TextUtils.intern(realId.getEnsembleId())));
        }

    }

    /**
     * The order matters here. The cutoff is set first, the scan may then lower it, and currents
     * are recomputed only after all found runs are in the set.
     */
    void refresh(long startTime, long earliestApprovedTime, boolean parallel) throws Exception {
        lastRefreshEarliestApprovedTime = earliestApprovedTime;
        storage.continueScan(scanCallBack, taskRunDescriptors, startTime, parallel);

        refreshCurrents(lastRefreshEarliestApprovedTime);
    }

    /**
     * Makes approved, non-deleted descriptors current when they were approved at or after
     * earliestApprovedTime and are not later than the watercoach time. Listeners get the
     * descriptors that newly became current.
     */
    public void refreshCurrents(long earliestApprovedTime) {
        boolean watercoachTimeSet = VirtualTime.isWaterCoachTimeSet();
        long waterCoachTime = watercoachTimeSet ? VirtualTime.currentTimeMillis() : Long.MAX_VALUE;
        long lastRefreshWaterCoachTime = this.lastRefreshWaterCoachTime.getAndSet(waterCoachTime);
        // A watercoach time that moved backwards drops the non-temporary currents, since runs
        // approved after the new time no longer qualify. Example: previous 2000, now 1500.
        if (waterCoachTime < lastRefreshWaterCoachTime) currentRuns.removeNonTemporary();
        // Any change in watercoach time, including it becoming set or unset, forces a full
        // reconsideration.
        if (waterCoachTime != lastRefreshWaterCoachTime) earliestApprovedTime = Long.MIN_VALUE;

        ModuleRunDescriptor[] added;

        synchronized (newCurrents) {
            newCurrents.clear();

            for (ModuleRunDescriptor descriptor : set) {
                if (descriptor.getTaskRunDescriptor().isDeleted()) continue;

                long approvedTime = descriptor.getApprovedTime();
                // Skips runs never approved (Long.MIN_VALUE), runs older than the cutoff, and runs
                // approved after the watercoach time. The time is floored to whole seconds first,
                // so a run approved at 10999 ms passes a watercoach time of 10000.
                if (approvedTime == Long.MIN_VALUE || approvedTime < earliestApprovedTime ||
                        watercoachTimeSet && DateUtils.floorTimeToWholeSeconds(approvedTime) > waterCoachTime)
                    continue;

                // Checked before put. The put still updates the central current beneath a local
                // overrule, but such a descriptor is not announced.
                boolean overruled = currentRuns.isOverruledByTemporaryLocalCurrent(descriptor.getId());

                if (currentRuns.put(descriptor, false, true, false) && !overruled) {
                    CollectionUtils.replace(newCurrents,
                            new Box<>(descriptor.getModuleInstanceIdOrPrefixedGroupId(), descriptor.getEnsembleId()),
                            descriptor);
                }
            }

            // Returns while still holding the lock, without clearing memos or firing, when nothing
            // changed.
            if (newCurrents.isEmpty()) return;

            currentModuleRuns = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;

            // The array is copied inside the lock because the next pass clears newCurrents.
            // Listeners are fired after the lock is released.
            added = ModuleRunDescriptor.clasz.newArrayFrom(newCurrents.values());
        }

        currentsChangeListeners.fire(added);
    }


    /**
     * Removes all temporary local currents. The memos and the per-task map are reset only when
     * something was actually rolled back.
     */
    public void rollbackTemporaryLocalCurrents() {
        ModuleRunDescriptor[] updates = currentRuns.rollbackTemporaryLocalCurrents();
        if (updates.length == 0) return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentModuleRuns = null;
        currentsChangeListeners.fire(updates);
    }

    void rollbackTemporaryLocalCurrents(TaskRunDescriptorSelection taskRunDescriptors) {
        ModuleRunDescriptor[] updates = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptors);
        if (updates.length == 0) return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentModuleRuns = null;
        currentsChangeListeners.fire(updates);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<ModuleRunDescriptor> iterator() {
        return set.iterator();
    }


    public @Nullable ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(
            SystemActivityDescriptor approvalRunDescriptor, String idOrPrefixedGroupId, Ensemble ensemble) {
        // Yields null when no task run is known for the approval descriptor.
        Arguments.require.notNullAndNotNone(approvalRunDescriptor).notNull(ensemble);
        TaskRunDescriptor descriptor = taskRunDescriptors.get(approvalRunDescriptor);
        if (descriptor == null) return null;

        // Ensemble.ONLY_MAIN maps to a null ensemble id.
        return getByModuleInstanceIdOrPrefixedGroupId(descriptor, idOrPrefixedGroupId,
                ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
    }

    @Nullable
    ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(TaskRunDescriptor taskRunDescriptor,
                                                               String idOrPrefixedGroupId,
                                                               @Nullable String ensembleId) {
        // An explicit "main" ensemble id is rejected, because the main member is passed as null.
        Arguments.require.notNullAndNotNone(taskRunDescriptor).notNull(idOrPrefixedGroupId).notEquals("main", ensembleId);
        return getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, TextUtils.intern(idOrPrefixedGroupId), ensembleId);
    }

    /**
     * A linear scan over the whole set, matching task runs by identity.
     */
    public Set<ModuleRunDescriptor> get(TaskRunDescriptor taskRunDescriptor) {
        Set<ModuleRunDescriptor> result = new HashSet<>();
        for (ModuleRunDescriptor direct : set) {
            if (direct.getTaskRunDescriptor() != taskRunDescriptor) continue;
            result.add(direct);
        }
        return result;
    }

    public @Nullable ModuleRunDescriptor getByInternModuleInstanceIdOrPrefixedGroupId(
            TaskRunDescriptor taskRunDescriptor,
            String idOrPrefixedGroupId, @Nullable String ensembleId) {
        // The one-entry memo is checked first, which suits callers that ask for the same run
        // repeatedly. The id must already be interned, as the public wrapper ensures through
        // TextUtils.intern.
        ModuleRunDescriptor lastReturned = lastReturnedModuleRunDescriptor;
        if (lastReturned != null && lastReturned.appliesToInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, idOrPrefixedGroupId, ensembleId))
            return lastReturned;

        ModuleRunDescriptor descriptor = set.get(
                ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, idOrPrefixedGroupId, ensembleId),
                v -> v.appliesToInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, idOrPrefixedGroupId, ensembleId));

        if (descriptor != null) lastReturnedModuleRunDescriptor = descriptor;
        return descriptor;
    }

    public @Nullable ModuleRunDescriptor get(TaskRunDescriptor taskRunDescriptor,
                                             ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).notNull(moduleInstanceDescriptor);
        String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
        return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor,
                moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
    }

    /**
     * Only valid for partitioned runs, which the require call enforces.
     */
    IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors moduleInstanceDescriptors)
            throws Exception {
        Arguments.require.isTrue(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun());
        return storage.getSavedEarliestCreationTimes(taskRunDescriptor, moduleInstanceDescriptors);
    }


    public ModuleRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor,
                                           ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        return addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble, null, false);
    }

    /**
     * Returns the descriptor for this task run, module instance and ensemble, creating it when
     * absent. The task run must be running and not a dummy, and a completed descriptor is refused.
     * Non-temporary descriptors are queued for flush.
     */
    public ModuleRunDescriptor addIfAbsent(TaskRunDescriptor taskRunDescriptor,
                                           ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble,
                                           @Nullable State previousState, boolean temporary) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotNone(moduleInstanceDescriptor).notNull(ensemble)
                .not(taskRunDescriptor.isDummy())
                .isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor);

        ModuleRunDescriptor descriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        // The flush happens before a new non-temporary descriptor would be queued, which keeps the
        // queue near 100 entries.
        if (!temporary && (descriptor == null || !descriptor.isAddedForCurrentFssPartition()) && unsavedDescriptors.size() >= 100)
            flush();

        assert descriptor == null || descriptor.isAddedForCurrentFssPartition() || descriptor.isTemporary() || FssPartitionedRun.isPartitioned() || ThreadUtils.isExecutorThread();
        assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();

        if (descriptor == null) {   // Fast check without sync
            ModuleRunDescriptor previous = resolvePreviousModuleRunDescriptorForNew(taskRunDescriptor, moduleInstanceDescriptor, ensemble, previousState);
            CharSequence id;
            synchronized (uniqueIds) {
                // Ids are created under the uniqueIds lock, because createId reads and interns
                // into that shared list.
                id = ModuleInstanceIdDecorationUtils.createId(moduleInstanceDescriptor, ensemble, uniqueIds);
            }

            short flags = 0;
            // A module instance listed as explicitly completed in the run time gets the STARTED
            // flag.
            if (taskRunDescriptor.getRunTime().getExplicitCompletedModuleInstanceDescriptors().contains(
                    moduleInstanceDescriptor))
                flags |= ModuleRunDescriptor.STARTED;
            if (temporary) flags |= ModuleRunDescriptor.TEMPORARY;

            ModuleRunDescriptor newDescriptor = new ModuleRunDescriptor(taskRunDescriptor, id, previous, flags, currents);
            // intern resolves a race with another thread adding the same run. Only the winner of
            // the race is counted.
            descriptor = set.intern(newDescriptor);

            if (newDescriptor == descriptor && !temporary) taskRunDescriptor.incrementModuleRunCount();
        } else if (descriptor.isCompleted()) {
            throw new DataStoreException(format("Config.Error: After a module instance (%s) is completed the" +
                    " module instance is read-only for the rest of the workflow", moduleInstanceDescriptor));
        }

        // Runs on both the new and the existing path, so repeated calls mark the module instance
        // executed each time.
        taskRunDescriptor.getRunTime().markModuleInstanceExecuted(moduleInstanceDescriptor);

        // Temporary descriptors are neither counted nor queued for saving.
        if (temporary) return descriptor;

        // A descriptor created as temporary and now requested non-temporarily is counted at this
        // point instead.
        if (descriptor.markNonTemporary()) taskRunDescriptor.incrementModuleRunCount();

        // Queued only when markAddedForCurrentFssPartition returns true.
        if (descriptor.markAddedForCurrentFssPartition())
            unsavedDescriptors.add(descriptor);
        return descriptor;
    }


    /**
     * Picks the parent run in the new descriptor's chain, or NONE to start a fresh chain.
     */
    private ModuleRunDescriptor resolvePreviousModuleRunDescriptorForNew(TaskRunDescriptor taskRunDescriptor,
                                                                         ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                         Ensemble ensemble, @Nullable State previousState) {
        // Cold state selection starts a fresh chain unless the global property allows continuing
        // it.
        if (taskRunDescriptor.getTaskDescriptor().getStateSelectionType() == StateSelectionType.COLD
                && !continueModuleRunChainWithColdStateSelection()) {
            return ModuleRunDescriptor.NONE;
        }
        ModuleInstanceDescriptor historical =
                moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        boolean isHistory = !historical.isNone();

        // A module instance that simulates a historical one chains from that historical instance,
        // always on its main ensemble.
        ModuleInstanceDescriptor chainModuleInstanceDescriptor = isHistory ? historical : moduleInstanceDescriptor;
        Ensemble chainEnsemble = isHistory ? Ensemble.ONLY_MAIN : ensemble;

        ModuleRunDescriptor previousDescriptor;
        // A given previous state chains from the run that produced it, but only for an ungrouped
        // module whose id equals the state's module instance id. The state's own ensemble member
        // is used.
        if (previousState != null && chainModuleInstanceDescriptor.getGroup().isNone() &&
                chainModuleInstanceDescriptor.idEquals(previousState.getModuleInstanceId())) {
            if (previousState.isCold()) return ModuleRunDescriptor.NONE;

            // This block only logs. It does not affect the returned parent.
            if (log.isDebugEnabled()) {
                ModuleRunDescriptor moduleRunDescriptor = getActive(taskRunDescriptor, chainModuleInstanceDescriptor, ensemble);
                if (moduleRunDescriptor.getTaskRunDescriptor() == previousState.getTaskRunDescriptor())
                    log.debug((String) null);
                else
                    log.debug("State not produced by current module run, start new branch from module run that " +
                            "produced the state, current %s, state module run %s", moduleRunDescriptor, previousState.getTaskRunDescriptor());
            }
            previousDescriptor = get(previousState.getTaskRunDescriptor(), chainModuleInstanceDescriptor,
                    previousState.getEnsembleMember().asList());


            if (previousDescriptor == null) return ModuleRunDescriptor.NONE;
        } else {
            previousDescriptor = getActive(taskRunDescriptor, chainModuleInstanceDescriptor, chainEnsemble);
        }

        // A parent from another task run that is a temporary IFD run is not chained to.
        if (previousDescriptor.getTaskRunDescriptor() != taskRunDescriptor) {
            SystemActivityDescriptor previousRunDescriptor = previousDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
            if (previousRunDescriptor.getType() == SystemActivityType.IFD && previousRunDescriptor.isTemporary())
                return ModuleRunDescriptor.NONE;
        }


        // Parent should not match as run time
        if (previousDescriptor.getTaskRunDescriptor() == taskRunDescriptor &&
                previousDescriptor.appliesTo(moduleInstanceDescriptor, ensemble))
            return ModuleRunDescriptor.NONE;

        // Otherwise the parent is a run from the state's task run, the active run, or a run from
        // another task run.
        return previousDescriptor;
    }

    /**
     * Drops this task run's temporary descriptors from the set through the iterator. None of them
     * may be current, which the assert checks.
     */
    public void cancelTemporary(TaskRunDescriptor taskRunDescriptor) {
        lastReturnedModuleRunDescriptor = null;
        Iterator<ModuleRunDescriptor> it = iterator();
        while (it.hasNext()) {
            ModuleRunDescriptor moduleRunDescriptor = it.next();
            if (moduleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor && moduleRunDescriptor.isTemporary()) {
                assert !moduleRunDescriptor.isCurrent();
                it.remove();
            }
        }
    }

    /**
     * Drains unsavedDescriptors into storage.addAll through RunUtils.flush while holding
     * writeLock.
     */
    public void flush() throws DataStoreException {
        writeLock.lock(() -> {
            try {
                RunUtils.flush(unsavedDescriptors,
                        ModuleRunDescriptor::getTaskRunDescriptor,
                        ModuleRunDescriptor.clasz, storage::addAll);
            } catch (Throwable e) {
                // Rethrows checked exceptions such as DataStoreException unwrapped, since the
                // lambda cannot declare them.
                throw sneakyThrow(e);
            }
        });
    }

    /**
     * Task runs are matched by identity.
     */
    public ModuleRunDescriptor[] getTaskRunChildren(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNullAndNotNone(taskRunDescriptor);

        ArrayBuilder<ModuleRunDescriptor> builder = ModuleRunDescriptor.clasz.newArrayBuilder();
        CollectionUtils.forEachWhere(
            this,
            moduleRunDescriptor -> moduleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor,
            builder::add);
        return builder.build();
    }

    public ModuleRunDescriptor[] getTaskRunChildren(TaskRunDescriptor[] tasks) {
        Arguments.require.notNull(tasks);

        ArrayBuilder<ModuleRunDescriptor> builder = ModuleRunDescriptor.clasz.newArrayBuilder();
        // Collects the descriptors of any listed task run, matched by reference.
        CollectionUtils.forEachWhere(this,
                moduleRun -> ObjectArrayUtils.containsReference(tasks, moduleRun.getTaskRunDescriptor()),
                builder::add);
        return builder.build();
    }

    /**
     * Manual approval requires the task run to be completed in the current partition. It fails
     * when no uncompletable or completed module run is locally available.
     */
    void approve(TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflow,
                 boolean manual, boolean logMessage) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).notNull(workflow).not(workflow.isNone())
                .isTrue((TaskRunStatus completed) -> !manual || completed.isCompleted(),
                        taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()));

        if (!taskRunDescriptor.isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable())
            throw new IllegalArgumentException("Only task runs that produced simulated time series," +
                    " states and/or reports can be made current");

        // Times in the log message are formatted in GMT to the minute.
        FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);
        String time = format.format(taskRunDescriptor.getTime0());
        String runTime = format.format(new Date(taskRunDescriptor.getDispatchTime()));
        String id = taskRunDescriptor.getId();

        String name = format("%s (T0=%s, Dispatch=%s, Id=%s)",
                taskRunDescriptor.getTaskDescriptor().getWorkflowId(), time, runTime, id);

        String madeCurrent = manual ? "manually" : "automatically";

        if (logMessage && log.isInfoEnabled()) {
            String message = workflow.getApprovalEventCode() != null
                    ? format("%s: Task run %s is made current %s", workflow.getApprovalEventCode(), name, madeCurrent)
                    : format("DataStore.NewCurrentRun: Task run %s is made current %s", name, madeCurrent);
            log.info(message);
        }

        // Other runs currently holding this task's ids give the maximum approved time. Currents
        // are refreshed only above it: with currents approved at 1000 and 1500 the cutoff is 1501.
        long maxApprovedTime = getMaxApprovedTimeCurrents(this.getTaskRunChildren(taskRunDescriptor));
        taskRunDescriptor.approve(maxApprovedTime);

        refreshCurrents(maxApprovedTime + 1L);
    }

    /**
     * Refreshes from the descriptor's own approved time, so only runs approved at or after it are
     * reconsidered.
     */
    public void markCompletedAutoApproved(ModuleRunDescriptor moduleRunDescriptor) {
        moduleRunDescriptor.markCompletedAutoApproved();

        refreshCurrents(moduleRunDescriptor.getApprovedTime());
    }

    /**
     * Returns Long.MIN_VALUE when no id has a current other than the descriptor itself. Approved
     * times are read from the current runs' task runs.
     */
    private long getMaxApprovedTimeCurrents(ModuleRunDescriptor[] moduleRunDescriptors) {
        long approvedTime = Long.MIN_VALUE;
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            ModuleRunDescriptor currentModuleRunDescriptor = currentRuns.get(moduleRunDescriptor.getId());
            if (currentModuleRunDescriptor.isNone() || currentModuleRunDescriptor == moduleRunDescriptor)
                continue;
            approvedTime = Math.max(approvedTime, currentModuleRunDescriptor.getTaskRunDescriptor().getApprovedTime());
        }
        return approvedTime;
    }

    /**
     * For a forecast only. Its children that are not yet current become temporary local currents,
     * overruling central ones for their ids. Listeners get just those children.
     */
    public void makeAllTaskRunChildrenTemporaryLocalCurrent(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor)
                .isTrue(taskRunDescriptor.isForecast());

        ModuleRunDescriptor[] taskRunChildren = getTaskRunChildren(taskRunDescriptor);
        ArrayBuilder<ModuleRunDescriptor> builder = ModuleRunDescriptor.clasz.newArrayBuilder();
        for (ModuleRunDescriptor child : taskRunChildren) {
            if (child.isCurrent()) continue;
            currentRuns.putTemporaryLocalCurrent(child);
            currentModuleRuns = null;
            lastCheckedCurrentModuleRunDescriptor = null;
            lastCheckedNonCurrentModuleRunDescriptor = null;
            builder.add(child);
        }
        if (builder.isEmpty()) return;
        lastCheckedCurrentModuleRunDescriptor = null;
        lastCheckedNonCurrentModuleRunDescriptor = null;
        currentsChangeListeners.fire(builder.build());
    }

    public void addCurrentsChangeListener(Object owner, Listener<ModuleRunDescriptor[]> listener) {
        currentsChangeListeners.add(owner, listener);
    }

    /**
     * Memoized per descriptor, with the chain's memory size accounted in the cache.
     */
    private ModuleRunChain getChain(ModuleRunDescriptor moduleRunDescriptor) {
        return chainCache.computeIfAbsent(moduleRunDescriptor,
                () -> ModuleRunChain.create(moduleRunDescriptor, this),
                MemorySizeUtils.noMemory(), ModuleRunChain::getMemorySize);
    }

    /**
     * With no task run, the global current is returned. Otherwise the order is this run's own
     * descriptor, then the active run recorded in its run time.
     */
    public ModuleRunDescriptor getActive(TaskRunDescriptor taskRunDescriptor,
                                         ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) {
        ModuleRunDescriptor descriptor;

        if (taskRunDescriptor.isNone())
            return currentRuns.get(moduleInstanceDescriptor, ensemble);

        if ((descriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble)) != null) return descriptor;

        return taskRunDescriptor.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
    }

    /**
     * After the task run's own lookups, the first non-NONE run among the perspectives wins, in
     * their order. With no perspectives the global current is used.
     */
    public ModuleRunDescriptor getActive(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptorSelection perspectives,
                                         ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        if (!taskRunDescriptor.isNone()) {
            ModuleRunDescriptor descriptor;
            if ((descriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble)) != null) return descriptor;
            ModuleRunDescriptor previous =
                    taskRunDescriptor.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
            if (!previous.isNone()) return previous;
        }
        if (perspectives.isEmpty())
            return moduleInstanceDescriptor.isNone() ? ModuleRunDescriptor.NONE :
                    currentRuns.get(moduleInstanceDescriptor, ensemble);

        for (TaskRunDescriptor perspective : perspectives) {
            ActiveModuleRuns perspectiveModuleRuns = getPerspectiveModuleRuns(perspective);
            ModuleRunDescriptor runDescriptor = perspectiveModuleRuns.get(moduleInstanceDescriptor, ensemble);
            if (!runDescriptor.isNone()) return runDescriptor;
        }
        return ModuleRunDescriptor.NONE;
    }

    /**
     * Non-forecast perspectives, and forecasts without task run properties, use the global
     * currents. A forecast gets a new ActiveModuleRuns built from the active runs it used, on
     * every call.
     */
    private ActiveModuleRuns getPerspectiveModuleRuns(TaskRunDescriptor perspective) throws DataStoreException {
        if (!perspective.isForecast()) {
            return currentRuns;
        }

        ActiveModuleRuns perspectiveModuleRuns = new ActiveModuleRuns();
        TaskRunProperties taskRunProperties = perspective.getTaskRunProperties();
        if (taskRunProperties.isNone()) return currentRuns;
        ModuleRunDescriptor[] activeRuns = taskRunProperties.getUsedActiveModuleRunDescriptors(this);
        for (ModuleRunDescriptor activeRun : activeRuns)
            perspectiveModuleRuns.put(activeRun, false, false, true);

        return perspectiveModuleRuns;
    }

    public ActiveModuleRuns getCurrents() {
        return currentRuns;
    }


    /**
     * Collects the T0 of every run in each current's chain that belongs to the given workflow,
     * then sorts them and removes duplicates. Example: 300, 100, 300 gives [100, 300].
     */
    public long[] getBranchTimeZeros(WorkflowDescriptor workflow) {
        long[] branchTimeZeros = new long[100];
        int n = 0;
        ModuleRunDescriptor[] currents = currentRuns.toArray();
        for (ModuleRunDescriptor current : currents) {
            long before = Long.MAX_VALUE;
            ModuleRunChain chain = current.getChain();
            int chainSize = chain.size();
            for (int i = 0; i < chainSize; i++) {
                ModuleRunDescriptor add = chain.get(i);
                if (TextUtils.equals(add.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(), workflow.getId())) {
                    // Capacity is grown before each write, so the starting size of 100 is no
                    // limit.
                    branchTimeZeros = LongArrayUtils.ensureCapacity(branchTimeZeros, n + 1);
                    long time0 = add.getTaskRunDescriptor().getTime0();
                    if (time0 >= before) continue;
                    branchTimeZeros[n++] = time0;
                }
            }
        }
        branchTimeZeros = LongArrayUtils.resize(branchTimeZeros, n);
        Arrays.sort(branchTimeZeros, 0, n);
        return LongArrayUtils.removeDuplicates(branchTimeZeros);
    }

    void compactIndexFiles() throws Exception {
        log.debug("DataStore.debug: Compact module run index files");
        storage.compactIndexFiles(this);
    }

    public boolean validateIndex(boolean validateVirtualLists) throws DataStoreException {
        try {
            return storage.validateIndexFiles(this, validateVirtualLists);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Drops descriptors of deleted task runs and any cached chain that contains a deleted run.
     */
    void removeOrphansFromMemory() {
        Iterator<ModuleRunDescriptor> it = this.iterator();
        while (it.hasNext()) {
            ModuleRunDescriptor moduleRunDescriptor = it.next();
            if (moduleRunDescriptor.getTaskRunDescriptor().isDeleted())
                it.remove();
        }

        for (Iterator<ModuleRunChain> it2 = chainCache.iterator(); it2.hasNext(); ) {
            ModuleRunChain chain = it2.next();
            if (chain.containsDeleted())
                it2.remove();
        }
    }

    /**
     * Racing threads may each build the map. The last one published through the volatile field
     * wins, and each build is complete and unmodifiable.
     */
    private Map<TaskRunDescriptor, UnmodifiableList<ModuleRunDescriptor>> getCurrentModuleRuns() {
        Map<TaskRunDescriptor, UnmodifiableList<ModuleRunDescriptor>> runs = currentModuleRuns;
        if (runs != null) return runs;

        ModuleRunDescriptor[] localAndCentralCurrentRuns = currentRuns.getLocalAndCentralCurrentRuns();

        Map<TaskRunDescriptor, ListBuilder<ModuleRunDescriptor>> builderMap = new HashMap<>();
        for (ModuleRunDescriptor centralRun : localAndCentralCurrentRuns) {
            builderMap.computeIfAbsent(centralRun.getTaskRunDescriptor(), ModuleRunDescriptor.clasz::newListBuilder)
                    .add(centralRun);
        }
        Map<TaskRunDescriptor, UnmodifiableList<ModuleRunDescriptor>> map = new HashMap<>();
        builderMap.forEach((t, m) -> map.put(t, m.build()));
        currentModuleRuns = map;
        return map;
    }

    /**
     * A forecast counts as current when at least one of its module runs is a local or central
     * current.
     */
    public boolean isForecastCurrent(TaskRunDescriptor forecast) {
        return !getCurrentModuleRuns(forecast).isEmpty();
    }

    public UnmodifiableList<ModuleRunDescriptor> getCurrentModuleRuns(TaskRunDescriptor forecast) {
        return getCurrentModuleRuns().getOrDefault(forecast, ModuleRunDescriptor.clasz.emptyList());
    }


    /**
     * This reads the same property as the method below, with default true here and false there, so
     * the two differ only when it is unset.
     */
    static boolean isCurrentSimulatedUsedWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", true);
    }

    private static boolean continueModuleRunChainWithColdStateSelection() {
        return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", false);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an object already counted, so shared object graphs are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;

        long size = clasz.getShallowMemorySize();
        size += set.getShallowMemUsage();
        size += uniqueIds.getShallowMemorySize();
        size += uniqueIds.size() * Id.clasz.getShallowMemorySize();
        for (ModuleRunDescriptor descriptor : set)
            size += descriptor.getMemorySize();
        return size;
    }

    /**
     * Collects the task runs owning a descriptor that matches one of the pairs and is either
     * current (locally or centrally) or in activeOnly. They are sorted newest first.
     */
    public TaskRunDescriptorSelection getFSCurrentLocalCurrentAndSelectedForecasts(
            Box<ModuleInstanceDescriptor, String>[] moduleInstanceEnsembles, TaskRunDescriptorSelection activeOnly) {
        Set<TaskRunDescriptor> distinct = new HashSet<>();
        for (ModuleRunDescriptor descriptor : this) {
            if (!appliesTo(descriptor, moduleInstanceEnsembles)) continue;

            boolean forward = descriptor.isCurrent()
                    || currentRuns.getIgnoreLocalRuns(descriptor.getId()) == descriptor;
            if (!forward && !activeOnly.contains(descriptor.getTaskRunDescriptor())) continue;

            distinct.add(descriptor.getTaskRunDescriptor());
        }

        TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.newArrayFrom(distinct);
        Arrays.sort(taskRunDescriptors, TaskRunDescriptor::newToOldComparator);
        return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
    }


    /**
     * A pair matches when both the id or prefixed group id and the ensemble id are equal by
     * TextUtils.equals.
     */
    private static boolean appliesTo(ModuleRunDescriptor descriptor,
                                     Box<ModuleInstanceDescriptor, String>[] moduleInstanceEnsembles) {
        String id = descriptor.getModuleInstanceIdOrPrefixedGroupId();
        String ensembleId = descriptor.getEnsembleId();
        for (Box<ModuleInstanceDescriptor, String> tuple : moduleInstanceEnsembles)
            if (TextUtils.equals(tuple.getObject0().getIdOrPrefixedGroupId(), id) &&
                    TextUtils.equals(tuple.getObject1(), ensembleId))
                return true;
        return false;
    }

    public void updateStatus(ModuleRunDescriptor moduleRunDescriptor) throws DataStoreException {
        Arguments.require.not(moduleRunDescriptor.isUncompletable());
        // The status is updated in place in storage, so the descriptor must already be saved
        // through flush.
        ExceptionUtils.illegalStateWhen(!moduleRunDescriptor.isSaved(), " first call runs.flush");
        try {
            storage.updateStatus(moduleRunDescriptor);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Rewrites every child of the task run straight to storage, bypassing the unsaved queue. Each
     * is marked unsaved first. Does nothing when there are no children.
     */
    public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        ModuleRunDescriptor[] taskRunChildren = getTaskRunChildren(taskRunDescriptor);
        if (taskRunChildren.length == 0) return;

        for (ModuleRunDescriptor descriptor : taskRunChildren)
            descriptor.markUnsaved();
        try {
            storage.addAll(taskRunChildren);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void close() throws DataStoreException {
        storage.close();
    }

    public Clasz<ModuleRunDescriptor> getElementClasz() {
        return ModuleRunDescriptor.clasz;
    }

    /**
     * With watercoach time set, the next refreshCurrents sees a changed time. It then drops
     * non-temporary currents and reconsiders every run.
     */
    public void refreshWaterCoachCurrents() {
        lastRefreshWaterCoachTime.set(Long.MAX_VALUE);
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is thrown unchanged. The
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
