/*
 * Keeps every module run descriptor of the loaded task runs in memory, fills it from storage scans
 * and decides which descriptor is current for each module instance or group and ensemble. refresh
 * lets storage feed scanned records through scanCallBack into the concurrent set, then
 * refreshCurrents offers the approved descriptors to ActiveModuleRuns and tells listeners which
 * currents changed. Descriptors created by addIfAbsent wait in a queue until flush writes them,
 * and a flush runs on its own once 100 are waiting. One-entry lookup caches, per task run current
 * counts and the set of activities with a current child are shared state; the methods that report
 * changed currents reset them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Iteration, size and bucket statistics all delegate to the concurrent set, so iterating shows
 * descriptors of every task run, temporary ones included.
 */
public final class ModuleRunDescriptors implements ExtendedIterable<ModuleRunDescriptor>, CollectionMemorySizeProvider {
	public static final Clasz<ModuleRunDescriptors> clasz = Clasz.get(ModuleRunDescriptors.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Storage backend for scans, deletes, saves and index upkeep; most callers wrap its failures
	 * in DataStoreException, but delete only logs them.
	 */
	private final ModuleRunDescriptorsStorage storage;
	/**
	 * flush drains the unsaved queue while holding this lock.
	 */
	private final AutoLock writeLock = new AutoLock();
	/**
	 * All in-memory descriptors, found by hash code plus a match predicate; intern returns the
	 * instance already stored for an equal key, and callers compare references to learn whether
	 * theirs was stored.
	 */
	private final ConcurrentEntrySet<ModuleRunDescriptor> set = new ConcurrentEntrySet<>(ModuleRunDescriptor.clasz);

	/**
	 * Lazily built count of current module runs per task run; null means stale, and the next
	 * getCurrentModuleRunCounts rebuilds it; volatile so a reset made on one thread reaches
	 * readers on others.
	 */
	private volatile ObjectCounter<TaskRunDescriptor> currentModuleRunCounts = null;
	/**
	 * Lazily built set of system activities that own at least one current descriptor; null means
	 * rebuild on the next read.
	 */
	private volatile Set<SystemActivityDescriptor> anyChildCurrentSet = null;

	/**
	 * Central currents plus temporary local currents, keyed by descriptor id; the Currents
	 * callback answers isCurrent from this map.
	 */
	private final ActiveModuleRuns currentRuns;
	private final TaskRunDescriptors taskRunDescriptors;
	/**
	 * Canonical Id instances; internId and addIfAbsent touch it only while holding its monitor.
	 */
	private final UniqueList<ModuleRunDescriptor.Id> uniqueIds = ModuleRunDescriptor.Id.clasz.newUniqueList();

	/**
	 * Descriptors added by addIfAbsent and not yet written; flush drains it, and delete and
	 * deleteTemporaryRuns prune it.
	 */
	private final ConcurrentLinkedQueue<ModuleRunDescriptor> unsavedDescriptors = new ConcurrentLinkedQueue<>();

	/**
	 * One-entry cache of the last successful lookup; delete and deleteTemporaryRuns clear it so a
	 * removed descriptor is never handed back.
	 */
	private ModuleRunDescriptor lastReturnedModuleRunDescriptor = null;
	/**
	 * One-entry caches of the last isCurrent answers; they must be nulled whenever currentRuns
	 * changes, or a stale answer would be returned.
	 */
	private ModuleRunDescriptor lastCheckedCurrentModuleRunDescriptor = null;
	private ModuleRunDescriptor lastCheckedNonCurrentModuleRunDescriptor = null;

	/**
	 * Scratch map reused by refreshCurrents and also its lock; keyed by (id or group id, ensemble
	 * id), so a later descriptor for the same key replaces an earlier one and listeners get one
	 * descriptor per key.
	 */
	private final Map<Box<String, String>, ModuleRunDescriptor> newCurrents = new LinkedHashMap<>();
	/**
	 * Lowest approved time met during the running scan; refresh seeds it with the caller's seek
	 * and found lowers it.
	 */
	private long lastRefreshEarliestApprovedTime = Long.MAX_VALUE;
	/**
	 * Water coach time used by the previous refreshCurrents, or Long.MAX_VALUE when none was set;
	 * a change between calls forces a full re-offer of approved descriptors.
	 */
	private final AtomicLong lastRefreshWaterCoachTime = new AtomicLong(Long.MAX_VALUE);

	private final Listeners<ModuleRunDescriptor[]> currentsChangeListeners;

	/**
	 * Callback handed to every descriptor this class creates, so a descriptor can ask whether it
	 * is current and get its chain from this collection.
	 */
	private final ModuleRunDescriptor.Currents currents = new ModuleRunDescriptor.Currents() {
		public boolean isCurrent(final ModuleRunDescriptor moduleRunDescriptor) {
			// Repeated checks of the same descriptor are answered from the one-entry caches;
			// otherwise it is current only when it matches the currentRuns entry for its id.
			if (lastCheckedCurrentModuleRunDescriptor == moduleRunDescriptor) return true;
			if (lastCheckedNonCurrentModuleRunDescriptor == moduleRunDescriptor) return false;
			final boolean current = moduleRunDescriptor.fastEquals(currentRuns.get(moduleRunDescriptor.getId()));
			if (current) lastCheckedCurrentModuleRunDescriptor = moduleRunDescriptor;
			else lastCheckedNonCurrentModuleRunDescriptor = moduleRunDescriptor;
			return current;
		}

		// When a temporary local current hides the id, the descriptor is compared with the central
		// current underneath; otherwise this is plain isCurrent.
		public boolean isCurrentIgnoreLocalRuns(final ModuleRunDescriptor moduleRunDescriptor) {
			final CharSequence id = moduleRunDescriptor.getId();
			if (currentRuns.isOverruledByTemporaryLocalCurrent(id)) {
				return moduleRunDescriptor.fastEquals(currentRuns.getIgnoreLocalRuns(id));
			} else {
				return isCurrent(moduleRunDescriptor);
			}
		}

		public ModuleRunChain getChain(final ModuleRunDescriptor descriptor) {
			return ModuleRunDescriptors.this.getChain(descriptor);
		}
	};

	/**
	 * Memoized chains per descriptor taken from the shared caches; scans that add descriptors
	 * clear it, and removeOrphansFromMemory drops chains with deleted task runs.
	 */
	private final Cache<ModuleRunDescriptor, ModuleRunChain> chainCache;

	/**
	 * Removes the selected temporary task runs' descriptors from memory only, without a storage
	 * call, and rolls back their local currents; every selected task run must be temporary.
	 */
	public void deleteTemporaryRuns(final TaskRunDescriptorSelection taskRunDescriptorSelection) {
		Arguments.require.isTrueForEach(TaskRunDescriptor::isTemporary, taskRunDescriptorSelection);
		// Cleared first so a lookup cannot return a descriptor that is about to be removed.
		lastReturnedModuleRunDescriptor = null;
		TaskRunDescriptor.removeTaskRuns(set, taskRunDescriptorSelection);
		TaskRunDescriptor.removeTaskRuns(unsavedDescriptors, taskRunDescriptorSelection);
		final ModuleRunDescriptor[] rolledBacks = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptorSelection);
		// Nothing was rolled back, so currents are unchanged and caches and listeners are left
		// alone.
		if (rolledBacks.length == 0) return;
		lastCheckedCurrentModuleRunDescriptor = null;
		lastCheckedNonCurrentModuleRunDescriptor = null;
		currentModuleRunCounts = null;
		anyChildCurrentSet = null;
		currentsChangeListeners.fire(rolledBacks);
	}

	/**
	 * Drops the descriptors from memory before storage; a storage failure is logged, not thrown,
	 * so memory stays pruned even then.
	 */
	public void delete(final ModuleRunDescriptor[] descriptors) {
		lastReturnedModuleRunDescriptor = null;
		final List<ModuleRunDescriptor> collection = Arrays.asList(descriptors);
		set.removeAll(collection);
		unsavedDescriptors.removeAll(collection);
		try {
			storage.delete(descriptors);
		} catch (Exception e) {
			log.error(e);
		}
		// Only if a removed descriptor was current are the caches reset and currents recomputed.
		if (currentRuns.remove(descriptors)) {
			currentModuleRunCounts = null;
			anyChildCurrentSet = null;
			lastCheckedCurrentModuleRunDescriptor = null;
			lastCheckedNonCurrentModuleRunDescriptor = null;
			// Long.MIN_VALUE makes refreshCurrents re-offer every remaining approved descriptor,
			// so a successor for each removed current can be picked.
			refreshCurrents(Long.MIN_VALUE);
		}
	}

	/**
	 * Passes the new expiry time straight to storage; any failure becomes a DataStoreException.
	 */
	public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws DataStoreException {
		try {
			storage.updateExpiryTime(taskRunDescriptor, expiryTime);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Asks storage for the global row ids of the task run's descriptors, converting failures to
	 * DataStoreException.
	 */
	public long[] getGlobalRowIds(final TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		try {
			return storage.getGlobalRowsIds(taskRunDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Starts with empty currents; the chain cache is registered with the shared caches so it can
	 * be managed with them.
	 */
	public ModuleRunDescriptors(ModuleRunDescriptorsStorage storage, TaskRunDescriptors taskRunDescriptors, Caches caches, ListenersFactory listenersFactory) {
		this.storage = storage;
		this.taskRunDescriptors = taskRunDescriptors;
		this.currentRuns = new ActiveModuleRuns();
		this.chainCache = caches.add();
		currentsChangeListeners = listenersFactory.get();
	}

	public TaskRunDescriptors getTaskRunDescriptors() {
		return taskRunDescriptors;
	}

	/**
	 * Plain strings are cast and interned; Id objects map to one canonical instance in uniqueIds,
	 * built from interned parts when absent, so equal ids share one object.
	 */
	private CharSequence internId(final CharSequence moduleInstanceIdOrPrefixedGroupIdOrId) {
		if (!(moduleInstanceIdOrPrefixedGroupIdOrId instanceof ModuleRunDescriptor.Id)) return TextUtils.intern((String) moduleInstanceIdOrPrefixedGroupIdOrId);
		synchronized (uniqueIds) {
			final ModuleRunDescriptor.Id id = (ModuleRunDescriptor.Id) moduleInstanceIdOrPrefixedGroupIdOrId;
			final ModuleRunDescriptor.Id internId = uniqueIds.get(id);
			return internId != null ? internId : uniqueIds.intern(new ModuleRunDescriptor.Id(TextUtils.intern(id.getModuleInstanceIdOrPrefixedGroupId()), TextUtils.intern(id.getEnsembleId())));
		}
	}

	/**
	 * Storage drives this callback during continueScan: ensureCapacity before loading, found for
	 * each record, get for lookups and clearAll to start over.
	 */
	private final ModuleRunDescriptorsStorage.ScanCallBack scanCallBack = new ModuleRunDescriptorsStorage.ScanCallBack() {

		public void ensureCapacity(final int size) {
			set.ensureCapacity(size);
		}

		// Returns the stored descriptor when it is new and null for a duplicate; a duplicate's
		// approved time still lowers the earliest approved time, so refreshCurrents reconsiders
		// it.
		public ModuleRunDescriptor found(final TaskRunDescriptor taskRunDescriptor, final CharSequence moduleInstanceIdOrPrefixedGroupIdOrId, final SystemActivityDescriptor previousSystemActivityDescriptor, final short flags) {
			final BooleanOutput duplicate = Output.of(false);
			final ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupIdOrId, previousSystemActivityDescriptor, flags, duplicate);

			if (moduleRunDescriptor.isApproved()) lastRefreshEarliestApprovedTime = Math.min(lastRefreshEarliestApprovedTime, moduleRunDescriptor.getApprovedTime());
			if (duplicate.get()) return null;

			// Only new descriptors count toward the task run's module run count, and the chain
			// cache is cleared because a new descriptor can change existing chains.
			taskRunDescriptor.incrementModuleRunCount();
			chainCache.clear();
			return moduleRunDescriptor;
		}

		// Looks up an existing descriptor first; otherwise creates and interns one. If intern
		// returns another instance, an equal descriptor got in first, so the flags are merged into
		// it and it is reported as a duplicate.
		private ModuleRunDescriptor getModuleRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final CharSequence moduleInstanceIdOrPrefixedGroupIdOrId, final SystemActivityDescriptor previousSystemActivityDescriptor, final short flags, final BooleanOutput duplicate) {
			final int hashCode = ModuleRunDescriptor.calculateHashCode(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupIdOrId);
			ModuleRunDescriptor existing = set.get(hashCode, o -> o.appliesToModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupIdOrId));
			if (existing != null) {
				existing.addFlags(flags);
				duplicate.set(true);
				return existing;
			}

			final ModuleRunDescriptor moduleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, internId(moduleInstanceIdOrPrefixedGroupIdOrId), previousSystemActivityDescriptor, flags, currents);

			existing = set.intern(moduleRunDescriptor);
			if (existing == moduleRunDescriptor) return moduleRunDescriptor;

			existing.addFlags(flags);
			duplicate.set(true);
			return existing;
		}

		public ModuleRunDescriptor get(final TaskRunDescriptor owner, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
			return getByModuleInstanceIdOrPrefixedGroupId(owner, moduleInstanceIdOrPrefixedGroupId, ensembleId);
		}

		// Empties all in-memory state, currents and per task run counts alike, so the following
		// records rebuild everything.
		public void clearAll() {
			chainCache.clear();
			set.clear();
			currentRuns.clear();
			taskRunDescriptors.forEach(TaskRunDescriptor::clearModuleRunCount);
		}
	};

	/**
	 * Order matters: seed the earliest approved time, let the scan lower it through found, then
	 * recompute currents from that time.
	 */
	void refresh(final long lastUpdateTime, final long currentRunsLowestSeek, final boolean fullScan) throws Exception {
		lastRefreshEarliestApprovedTime = currentRunsLowestSeek;
		storage.continueScan(scanCallBack, taskRunDescriptors, lastUpdateTime, fullScan);
		refreshCurrents(lastRefreshEarliestApprovedTime);
	}

	/**
	 * Offers approved descriptors to currentRuns and tells listeners about currents that changed
	 * and are not hidden by a temporary local current.
	 */
	private void refreshCurrents(final long earliestApprovedTime) {
		final boolean waterCoachTimeSet = VirtualTime.isWaterCoachTimeSet();
		final long waterCoachTime = waterCoachTimeSet ? VirtualTime.currentTimeMillis() : Long.MAX_VALUE;
		final long lastTime = lastRefreshWaterCoachTime.getAndSet(waterCoachTime);
		// a water coach time moved back invalidates the non temporary currents, any change requires a full rescan
		if (waterCoachTime < lastTime) currentRuns.removeNonTemporary();
		// Any change of water coach time, including it being first set or cleared, gives a seek of
		// Long.MIN_VALUE; e.g. last Long.MAX_VALUE and now T means T is lower, non-temporary
		// currents are dropped and all approved descriptors are re-offered.
		final long lowestSeek = waterCoachTime != lastTime ? Long.MIN_VALUE : earliestApprovedTime;

		final ModuleRunDescriptor[] changed;
		// Holding the map's monitor keeps two refreshes from mixing their collected changes.
		synchronized (newCurrents) {
			newCurrents.clear();
			for (final ModuleRunDescriptor moduleRunDescriptor : set) {
				final long approvedTime = moduleRunDescriptor.getApprovedTime();
				// Collect only module run descriptors for task runs approved at or after the seek time
				if (approvedTime == Long.MIN_VALUE || approvedTime < lowestSeek) continue;
				// Descriptors approved after the water coach time are skipped, their time floored
				// to whole seconds first; approved at 12:00:00.700 floors to 12:00:00.000 and
				// passes when the water coach time is 12:00:00.000.
				if (waterCoachTimeSet && DateUtils.floorTimeToWholeSeconds(approvedTime) > waterCoachTime) continue;
				// Read before put, so a change hidden behind a temporary local current is stored
				// but not reported.
				final boolean locallyOverruled = currentRuns.isOverruledByTemporaryLocalCurrent(moduleRunDescriptor.getId());
				final boolean changedCurrent = currentRuns.put(moduleRunDescriptor, false, true, false);
				if (changedCurrent && !locallyOverruled) CollectionUtils.replace(newCurrents, new Box<>(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId()), moduleRunDescriptor);
			}
			// Nothing reported: the derived caches stay valid and no listener fires; the monitor
			// is released on return.
			if (newCurrents.isEmpty()) return;

			currentModuleRunCounts = null;
			anyChildCurrentSet = null;
			lastCheckedCurrentModuleRunDescriptor = null;
			lastCheckedNonCurrentModuleRunDescriptor = null;
			// The array is copied inside the lock because the next refresh clears and reuses
			// newCurrents.
			changed = ModuleRunDescriptor.clasz.newArrayFrom(newCurrents.values());
		}
		// Fired outside the lock, so listeners do not run while holding newCurrents.
		currentsChangeListeners.fire(changed);
	}

	/**
	 * Rolls back all temporary local currents; caches are reset and listeners told only when
	 * something was rolled back.
	 */
	public void rollbackTemporaryLocalCurrents() {
		final ModuleRunDescriptor[] rolledBacks = currentRuns.rollbackTemporaryLocalCurrents();
		if (rolledBacks.length == 0) return;

		lastCheckedCurrentModuleRunDescriptor = null;
		lastCheckedNonCurrentModuleRunDescriptor = null;
		currentModuleRunCounts = null;
		anyChildCurrentSet = null;
		currentsChangeListeners.fire(rolledBacks);
	}

	/**
	 * Same as the method above, limited to the local currents of the selected task runs.
	 */
	public void rollbackTemporaryLocalCurrents(final TaskRunDescriptorSelection taskRunDescriptorSelection) {
		final ModuleRunDescriptor[] rolledBacks = currentRuns.rollbackTemporaryLocalCurrents(taskRunDescriptorSelection);
		if (rolledBacks.length == 0) return;

		lastCheckedCurrentModuleRunDescriptor = null;
		lastCheckedNonCurrentModuleRunDescriptor = null;
		currentModuleRunCounts = null;
		anyChildCurrentSet = null;
		currentsChangeListeners.fire(rolledBacks);
	}

	public int size() {
		return set.size();
	}

	public boolean isEmpty() {
		return set.isEmpty();
	}

	public int getMaxElementsPerBucket() {
		return set.getMaxElementsPerBucket();
	}

	public Iterator<ModuleRunDescriptor> iterator() {
		return set.iterator();
	}

	/**
	 * Returns null when the owner's task run is not loaded; ONLY_MAIN maps to a null ensemble id,
	 * which is how the main ensemble is stored.
	 */
	public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(final SystemActivityDescriptor owner, final String prefixedModuleInstanceIdOrGroupId, final Ensemble ensemble) {
		Arguments.require.notNullAndNotNone(owner).notNull(ensemble);
		final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(owner);
		if (taskRunDescriptor == null) return null;
		return getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, prefixedModuleInstanceIdOrGroupId, ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId());
	}

	public ModuleRunDescriptor getByModuleInstanceIdOrPrefixedGroupId(final TaskRunDescriptor owner, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
		// The main ensemble must come as null, never as "main"; the id is interned so the match
		// can compare references.
		Arguments.require.notNullAndNotNone(owner).notNull(moduleInstanceIdOrPrefixedGroupId).notEquals("main", ensembleId);
		return getByInternModuleInstanceIdOrPrefixedGroupId(owner, TextUtils.intern(moduleInstanceIdOrPrefixedGroupId), ensembleId);
	}

	/**
	 * Checks the last returned descriptor, then a hashed lookup; a hit becomes the new last
	 * returned. The caller must pass an interned id.
	 */
	public ModuleRunDescriptor getByInternModuleInstanceIdOrPrefixedGroupId(final TaskRunDescriptor owner, final String moduleInstanceIdOrPrefixedGroupId, final String ensembleId) {
		final ModuleRunDescriptor last = lastReturnedModuleRunDescriptor;
		if (last != null && last.appliesToInternModuleInstanceIdOrPrefixedGroupId(owner, moduleInstanceIdOrPrefixedGroupId, ensembleId)) return last;

		final int hashCode = ModuleRunDescriptor.calculateHashCode(owner, moduleInstanceIdOrPrefixedGroupId, ensembleId);
		final ModuleRunDescriptor moduleRunDescriptor = set.get(hashCode, o -> o.appliesToInternModuleInstanceIdOrPrefixedGroupId(owner, moduleInstanceIdOrPrefixedGroupId, ensembleId));
		if (moduleRunDescriptor != null) lastReturnedModuleRunDescriptor = moduleRunDescriptor;

		return moduleRunDescriptor;
	}

	public ModuleRunDescriptor get(final TaskRunDescriptor owner, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
		Arguments.require.notNullAndNotNone(owner).notNull(moduleInstanceDescriptor);
		// ONLY_MAIN becomes a null ensemble id, as in the other lookups.
		final String ensembleId = ensemble == Ensemble.ONLY_MAIN ? null : ensemble.getEnsembleId();
		return getByModuleInstanceIdOrPrefixedGroupId(owner, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
	}

	/**
	 * The ensemble id is passed on as is, so callers must use null for the main ensemble.
	 */
	public ModuleRunDescriptor get(final TaskRunDescriptor owner, final ModuleInstanceDescriptor moduleInstanceDescriptor, final String ensembleId) {
		Arguments.require.notNullAndNotNone(owner).notNull(moduleInstanceDescriptor);
		return getByModuleInstanceIdOrPrefixedGroupId(owner, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleId);
	}

	public IntLongMap getSavedEarliestCreationTimes(TaskRunDescriptor owner, RegionModuleInstanceDescriptors ownerRegionModuleInstanceDescriptors) throws Exception {
		// Only task runs of a partitioned run may ask storage for saved earliest creation times.
		Arguments.require.isTrue(owner.getSystemActivityDescriptor().isPartitionedRun());
		return storage.getSavedEarliestCreationTimes(owner, ownerRegionModuleInstanceDescriptors);
	}

	public ModuleRunDescriptor addIfAbsent(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) throws DataStoreException {
		// Non-temporary and without a state, so the chain continues from the active run.
		return addIfAbsent(taskRunDescriptor, moduleInstanceDescriptor, ensemble, null, false);
	}

	public ModuleRunDescriptor addIfAbsent(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final State state, final boolean temporary) throws DataStoreException {
		// The task run must be running and not a dummy; module instance and ensemble must be
		// given.
		Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotNone(moduleInstanceDescriptor).notNull(ensemble).not(taskRunDescriptor.isDummy()).isTrue(TaskRunDescriptor::isRunning, taskRunDescriptor);
		ModuleRunDescriptor moduleRunDescriptor = get(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// With 100 or more descriptors waiting, a flush runs before another non-temporary one is
		// queued; a descriptor already added for this partition queues nothing, so it does not
		// trigger it.
		if (!temporary && (moduleRunDescriptor == null || !moduleRunDescriptor.isAddedForCurrentFssPartition()) && unsavedDescriptors.size() >= 100) flush();

		assert moduleRunDescriptor == null || moduleRunDescriptor.isAddedForCurrentFssPartition() || moduleRunDescriptor.isTemporary() || FssPartitionedRun.isPartitioned();

		assert taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() == FssPartitionedRun.getPartitionCount();

		// A new descriptor gets its previous link and a canonical id built under the uniqueIds
		// lock; only the instance that wins the intern and is non-temporary is counted.
		if (moduleRunDescriptor == null) {
			final ModuleRunDescriptor previous = resolvePreviousModuleRunDescriptorForNew(taskRunDescriptor, moduleInstanceDescriptor, ensemble, state);
			CharSequence moduleInstanceIdOrPrefixedGroupIdOrId;
			synchronized (uniqueIds) {
				moduleInstanceIdOrPrefixedGroupIdOrId = ModuleInstanceIdDecorationUtils.createId(moduleInstanceDescriptor, ensemble, uniqueIds);
			}
			short flags = 0;

			if (taskRunDescriptor.getRunTime().getExplicitCompletedModuleInstanceDescriptors().contains(moduleInstanceDescriptor)) {
				// Module instances listed as explicitly completed for this run start with the
				// STARTED flag.
				flags |= ModuleRunDescriptor.STARTED;
			}
			if (temporary) {
				flags |= ModuleRunDescriptor.TEMPORARY;
			}
			final ModuleRunDescriptor newModuleRunDescriptor = new ModuleRunDescriptor(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupIdOrId, previous, flags, currents);
			moduleRunDescriptor = set.intern(newModuleRunDescriptor);
			if (newModuleRunDescriptor == moduleRunDescriptor && !temporary) taskRunDescriptor.incrementModuleRunCount();
		} else if (moduleRunDescriptor.isCompleted())
			throw new DataStoreException(String.format("Config.Error: After a module instance (%s) is completed the module instance is read-only for the rest of the workflow", moduleInstanceDescriptor));

		// Marked executed for both new and existing descriptors, temporary or not.
		taskRunDescriptor.getRunTime().markModuleInstanceExecuted(moduleInstanceDescriptor);

		// Temporary descriptors are neither counted nor queued for saving.
		if (temporary) {
			return moduleRunDescriptor;
		}

		// A descriptor made at first as temporary was skipped by the count, so it is counted once
		// it turns non-temporary.
		if (moduleRunDescriptor.markNonTemporary()) {
			taskRunDescriptor.incrementModuleRunCount();
		}

		// Queued only when markAddedForCurrentFssPartition reports a change, so a descriptor is
		// queued once per partition.
		if (moduleRunDescriptor.markAddedForCurrentFssPartition()) {
			unsavedDescriptors.add(moduleRunDescriptor);
		}

		return moduleRunDescriptor;
	}

	/**
	 * Chooses the descriptor a new one chains from; NONE starts a new chain. Cold state selection,
	 * a cold state, a missing state run, another temporary IFD run or the same task run for this
	 * module instance and ensemble all give NONE.
	 */
	private ModuleRunDescriptor resolvePreviousModuleRunDescriptorForNew(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, State state) {
		// The property read here defaults to false, so cold state selection starts a new chain
		// unless it is set true.
		if (taskRunDescriptor.getTaskDescriptor().getTaskProperties().isColdStateSelected() && !continueModuleRunChainWithColdStateSelection()) {
			return ModuleRunDescriptor.NONE;
		}
		final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();

		final ModuleInstanceDescriptor previousModuleInstanceDescriptor;
		final Ensemble previousEnsemble;

		// A simulated historical module instance makes the chain continue from that instance's
		// main ensemble run.
		if (!simulatedHistoricalModuleInstanceDescriptor.isNone()) {
			previousModuleInstanceDescriptor = simulatedHistoricalModuleInstanceDescriptor;
			previousEnsemble = Ensemble.ONLY_MAIN;
		}
		else {
			previousModuleInstanceDescriptor = moduleInstanceDescriptor;
			previousEnsemble = ensemble;
		}

		final ModuleRunDescriptor previous;
		// A state counts only for an ungrouped module instance whose id equals the state's module
		// instance id; it then beats the active run.
		if (state != null && previousModuleInstanceDescriptor.getGroup().isNone() && previousModuleInstanceDescriptor.idEquals(state.getModuleInstanceId())) {
			if (state.isCold()) return ModuleRunDescriptor.NONE; // previous run is the first in chain
			if (log.isDebugEnabled()) {
				final ModuleRunDescriptor active = this.getActive(taskRunDescriptor, previousModuleInstanceDescriptor, ensemble);
				if (active.getTaskRunDescriptor() == state.getTaskRunDescriptor()) log.debug((String) null);
				else log.debug("State not produced by current module run, start new branch from module run that produced the state, current %s, state module run %s", active, state.getTaskRunDescriptor());
			}
			// The previous run is the one in the state's task run for the state's ensemble member.
			previous = get(state.getTaskRunDescriptor(), previousModuleInstanceDescriptor, state.getEnsembleMember().asList());
			if (previous == null) return ModuleRunDescriptor.NONE;
		} // if state assigned it overrules active run
		else {
			// Without a matching state the active run in this task run's context is used.
			previous = getActive(taskRunDescriptor, previousModuleInstanceDescriptor, previousEnsemble);
		}

		if (previous.getTaskRunDescriptor() != taskRunDescriptor && previous.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.IFD && previous.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) { // previous run belongs to another temporary IFD run
			return ModuleRunDescriptor.NONE;
		}

		// the task run itself already produced the previous run for this module instance and ensemble
		if (previous.getTaskRunDescriptor() == taskRunDescriptor && previous.appliesTo(moduleInstanceDescriptor, ensemble)) {
			return ModuleRunDescriptor.NONE;
		}
		return previous;
	}

	/**
	 * Removes this task run's temporary descriptors from the set; addIfAbsent never queues
	 * temporary ones, so the unsaved queue needs no pruning.
	 */
	public void cancelTemporary(final TaskRunDescriptor taskRunDescriptor) {
		for (Iterator<ModuleRunDescriptor> iterator = iterator(); iterator.hasNext(); ) {
			final ModuleRunDescriptor moduleRunDescriptor = iterator.next();
			if (moduleRunDescriptor.getTaskRunDescriptor() != taskRunDescriptor || !moduleRunDescriptor.isTemporary()) continue;
			assert !moduleRunDescriptor.isCurrent();
			iterator.remove();
		}
	}

	/**
	 * RunUtils.flush receives the queue, a function giving each descriptor's task run and
	 * storage.addAll as writer, all while writeLock is held.
	 */
	public void flush() throws DataStoreException {
		writeLock.lockInterruptibly(() -> RunUtils.flush(unsavedDescriptors, ModuleRunDescriptor::getTaskRunDescriptor, ModuleRunDescriptor.clasz, storage::addAll));
	}

	/**
	 * Linear scan of all descriptors, matching the task run by reference.
	 */
	public ModuleRunDescriptor[] getTaskRunChildren(final TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNullAndNotNone(taskRunDescriptor);
		final ArrayBuilder<ModuleRunDescriptor> children = ModuleRunDescriptor.clasz.newArrayBuilder();
		CollectionUtils.forEachWhere(this, moduleRunDescriptor -> moduleRunDescriptor.getTaskRunDescriptor() == taskRunDescriptor, children::add);
		return children.build();
	}

	/**
	 * Same scan, keeping descriptors whose task run is one of the given array by reference.
	 */
	public ModuleRunDescriptor[] getTaskRunChildren(final TaskRunDescriptor[] taskRunDescriptors) {
		Arguments.require.notNull(taskRunDescriptors);
		final ArrayBuilder<ModuleRunDescriptor> builder = ModuleRunDescriptor.clasz.newArrayBuilder();
		CollectionUtils.forEachWhere(this, moduleRunDescriptor -> ObjectArrayUtils.containsReference(taskRunDescriptors, moduleRunDescriptor.getTaskRunDescriptor()), builder::add);
		return builder.build();
	}

	/**
	 * True when a child's previous system activity belongs to a task run that is still loaded;
	 * false when the task run has no children.
	 */
	public boolean isPartOfBranch(final TaskRunDescriptor taskRunDescriptor) {
		Arguments.require.notNull(taskRunDescriptors);
		final ModuleRunDescriptor[] moduleRunDescriptor = getTaskRunChildren(taskRunDescriptor);
		if (moduleRunDescriptor.length == 0) return false;
		for (ModuleRunDescriptor moduleRunDescr : moduleRunDescriptor) {
			SystemActivityDescriptor systemActivityDescriptor = moduleRunDescr.getPreviousSystemActivityDescriptor();
			if (!systemActivityDescriptor.isNone() && null != taskRunDescriptors.get(systemActivityDescriptor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Answered from the lazily built set of activities with a current child.
	 */
	public boolean isAnyTaskRunChildCurrent(final TaskRunDescriptor taskRunDescriptor) {
		return getAnyChildCurrentSet().contains(taskRunDescriptor.getSystemActivityDescriptor());
	}

	/**
	 * Manual approval needs a completed status in this partition; the task run must have locally
	 * available completed or uncompletable descriptors. Logs the event, then approves its
	 * children.
	 */
	void approve(final TaskRunDescriptor taskRunDescriptor, final WorkflowDescriptor workflowDescriptor, boolean manual, boolean logApproval) throws DataStoreException {
		Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotNone(workflowDescriptor).isTrue(
				status -> {
					return !manual || status.isCompleted();
				}
				, taskRunDescriptor.getStatus(FssPartitionedRun.getPartition()));

		if (!taskRunDescriptor.isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable())
			throw new IllegalArgumentException("Only task runs that produced simulated time series, states and/or reports can be made current");

		// Times in the message are GMT, to the minute.
		FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, Locale.US, null);
		String eventDateTime = dateFormat.format(taskRunDescriptor.getTime0());
		String dispatchTime = dateFormat.format(new Date(taskRunDescriptor.getDispatchTime()));
		String runId = taskRunDescriptor.getId();
		String eventString = String.format("%s (T0=%s, Dispatch=%s, Id=%s)", taskRunDescriptor.getTaskDescriptor().getWorkflowId(), eventDateTime, dispatchTime, runId);
		String modeString = manual ? "manually" : "automatically";
		if (logApproval && log.isInfoEnabled()) {
			final String message;
			if (workflowDescriptor.getApprovalEventCode() != null)
				message = String.format("%s: Task run %s is made current %s", workflowDescriptor.getApprovalEventCode(), eventString, modeString);
			else
				message = String.format("DataStore.NewCurrentRun: Task run %s is made current %s", eventString, modeString);
			log.info(message);
		}
		final ModuleRunDescriptor[] approved = getTaskRunChildren(taskRunDescriptor);
		// Newest approval time among currents these children replace; Long.MIN_VALUE when none is
		// replaced.
		final long maxApprovedTime = getMaxApprovedTimeCurrents(approved);

		taskRunDescriptors.approve(taskRunDescriptor, approved, maxApprovedTime);
		// Example: replaced currents approved at 1000 and 1500 give a seek of 1501, so older
		// approvals are not re-offered; with none replaced the seek is Long.MIN_VALUE + 1.
		refreshCurrents(maxApprovedTime + 1L); // only collect runs approved after the currents that are replaced
	}

	public void markCompletedAutoApproved(ModuleRunDescriptor moduleRunDescriptor) {
		moduleRunDescriptor.markCompletedAutoApproved();
		// Re-offers descriptors approved at or after this one's approved time.
		refreshCurrents(moduleRunDescriptor.getApprovedTime());
	}

	/**
	 * Skips ids without a current and ids whose current is this very descriptor.
	 */
	private long getMaxApprovedTimeCurrents(final ModuleRunDescriptor[] changed) {
		long max = Long.MIN_VALUE;
		for (final ModuleRunDescriptor moduleRunDescriptor : changed) {
			final ModuleRunDescriptor current = currentRuns.get(moduleRunDescriptor.getId());
			if (!current.isNone() && current != moduleRunDescriptor) max = Math.max(max, current.getTaskRunDescriptor().getApprovedTime());
		}
		return max;
	}

	/**
	 * Forecast task runs only; each child not yet current becomes a temporary local current, and
	 * listeners get only those changed children.
	 */
	public void makeAllTaskRunChildrenTemporaryLocalCurrent(final TaskRunDescriptor task) {
		Arguments.require.notNullAndNotNone(task).isTrue(TaskRunDescriptor::isForecast, task);
		final ModuleRunDescriptor[] children = getTaskRunChildren(task);

		final ArrayBuilder<ModuleRunDescriptor> changed = ModuleRunDescriptor.clasz.newArrayBuilder();
		for (final ModuleRunDescriptor child : children) {
			if (!child.isCurrent()) {
				currentRuns.putTemporaryLocalCurrent(child);
				currentModuleRunCounts = null;
				anyChildCurrentSet = null;
				lastCheckedCurrentModuleRunDescriptor = null;
				lastCheckedNonCurrentModuleRunDescriptor = null;
				changed.add(child);
			}
		}
		if (changed.isEmpty()) return;

		lastCheckedCurrentModuleRunDescriptor = null;
		lastCheckedNonCurrentModuleRunDescriptor = null;
		currentsChangeListeners.fire(changed.build());
	}

	public void addCurrentsChangeListener(final Object key, final Listener<ModuleRunDescriptor[]> listener) {
		currentsChangeListeners.add(key, listener);
	}

	/**
	 * Builds a chain on first request and caches it, with its size taken from
	 * ModuleRunChain.getMemorySize.
	 */
	private ModuleRunChain getChain(final ModuleRunDescriptor moduleRunDescriptor) {
		return chainCache.computeIfAbsent(moduleRunDescriptor, () -> ModuleRunChain.create(moduleRunDescriptor, this), MemorySizeUtils.noMemory(), ModuleRunChain::getMemorySize);
	}

	/**
	 * get current ModuleRunDescriptor (from perspective)
	 */
	public ModuleRunDescriptor getActive(final TaskRunDescriptor context, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
		if (context.isNone()) return currentRuns.get(moduleInstanceDescriptor, ensemble);
		final ModuleRunDescriptor fromValidation = get(context, moduleInstanceDescriptor, ensemble);
		if (fromValidation != null) return fromValidation;
		final ModuleRunDescriptor fromExecution = context.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
		return fromExecution;
	}

	/**
	 * get current ModuleRunDescriptor (from perspective)
	 */
	public ModuleRunDescriptor getActive(final TaskRunDescriptor context, final TaskRunDescriptorSelection approvedTaskRuns, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
		if (!context.isNone()) {
			// first: check for execution and/or validation moduleRun for context
			final ModuleRunDescriptor fromValidation = get(context, moduleInstanceDescriptor, ensemble);
			if (fromValidation != null) return fromValidation;
			final ModuleRunDescriptor lastCheck = context.getRunTime().getActiveModuleRuns().get(moduleInstanceDescriptor, ensemble);
			if (!lastCheck.isNone()) return lastCheck;
		}
		// second: check perspective
		if (approvedTaskRuns.isEmpty())
			//  there's no perspective, return the current
			return moduleInstanceDescriptor.isNone() ? ModuleRunDescriptor.NONE : currentRuns.get(moduleInstanceDescriptor, ensemble);

		for (final TaskRunDescriptor approvedTaskRun : approvedTaskRuns) {
			final ModuleRunDescriptor fromApprovedTaskRun = getPerspectiveModuleRuns(approvedTaskRun).get(moduleInstanceDescriptor, ensemble);
			if (!fromApprovedTaskRun.isNone()) return fromApprovedTaskRun;
		}
		return ModuleRunDescriptor.NONE;
	}

	/**
	 * Non-forecast task runs and runs without properties use central currents; otherwise a new map
	 * is built on each call from the active runs that run recorded using.
	 */
	private ActiveModuleRuns getPerspectiveModuleRuns(final TaskRunDescriptor approvedTaskRunDescriptor) {
		if (!approvedTaskRunDescriptor.isForecast()) return currentRuns;
		final ActiveModuleRuns approvedPerspectiveModuleRuns = new ActiveModuleRuns();
		final TaskRunProperties taskRunProperties = approvedTaskRunDescriptor.getTaskRunProperties();
		if (taskRunProperties.isNone()) return currentRuns;
		for (final ModuleRunDescriptor fsChainedTaskRunDescriptor : taskRunProperties.getUsedActiveModuleRunDescriptors()) {
			approvedPerspectiveModuleRuns.put(fsChainedTaskRunDescriptor, false, false, true);
		}
		return approvedPerspectiveModuleRuns;
	}

	public ActiveModuleRuns getCurrents() {
		return currentRuns;
	}

	/**
	 * Collects the T0 of every task run of this workflow found in the chains of current
	 * descriptors, then sorts and removes duplicates; e.g. T0 values 10, 5, 10 give [5, 10].
	 */
	public long[] getBranchTimeZeros(final WorkflowDescriptor workflowDescriptor) {
		long[] branchTimes = new long[100];
		int count = 0;
		for (ModuleRunDescriptor moduleRunDescriptor : currentRuns.toArray()) {
			long lastSeenT0InChain = Long.MAX_VALUE;
			ModuleRunChain chain = moduleRunDescriptor.getChain();
			int chainSize = chain.size();
			for (int moduleRunChainIndex = 0; moduleRunChainIndex < chainSize; moduleRunChainIndex++) {
				ModuleRunDescriptor runDescriptor = chain.get(moduleRunChainIndex);
				if (!TextUtils.equals(runDescriptor.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(), workflowDescriptor.getId()))
					continue;
				// Capacity is grown before each possible write, so count never runs past the
				// array.
				branchTimes = LongArrayUtils.ensureCapacity(branchTimes, count + 1);
				long t0 = runDescriptor.getTaskRunDescriptor().getTime0();
				if (t0 < lastSeenT0InChain)
					branchTimes[count++] = t0;
			}
		}
		branchTimes = LongArrayUtils.resize(branchTimes, count);
		Arrays.sort(branchTimes, 0, count);
		return LongArrayUtils.removeDuplicates(branchTimes);
	}

	void compactIndexFiles() throws Exception {
		log.debug("DataStore.debug: Compact module run index files");
		storage.compactIndexFiles(this);
	}

	public boolean validateIndex(final boolean zoom) throws DataStoreException {
		try {
			return storage.validateIndexFiles(this, zoom);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Drops descriptors whose task run is deleted, then every cached chain that still holds a
	 * deleted one.
	 */
	void removeOrphansFromMemory() {
		for (Iterator<ModuleRunDescriptor> iterator = iterator(); iterator.hasNext(); ) {
			final ModuleRunDescriptor moduleRunDescriptor = iterator.next();
			if (!moduleRunDescriptor.getTaskRunDescriptor().isDeleted()) continue;
			iterator.remove();
		}

		for (Iterator<ModuleRunChain> iterator = chainCache.iterator(); iterator.hasNext(); ) {
			final ModuleRunChain moduleRunChain = iterator.next();
			if (!moduleRunChain.containsDeleted()) continue;
			iterator.remove();
		}
	}

	void close() {
		storage.close();
	}

	public Clasz<ModuleRunDescriptor> getElementClasz() {
		return ModuleRunDescriptor.clasz;
	}

	public void refreshWaterCoachCurrents() {
		// Long.MAX_VALUE makes the next refreshCurrents see a changed time when a water coach time
		// is set and re-offer all approved descriptors.
		lastRefreshWaterCoachTime.set(Long.MAX_VALUE);
	}

	/**
	 * Counts local and central currents per task run; the result is kept until a change of
	 * currents resets it.
	 */
	private ObjectCounter<TaskRunDescriptor> getCurrentModuleRunCounts() {
		ObjectCounter<TaskRunDescriptor> currents = this.currentModuleRunCounts;
		if (currents != null) return currents;

		// should not have to build against 'effective currents', we want to know how many are still current
		final ModuleRunDescriptor[] moduleRunDescriptors = currentRuns.getLocalAndCentralCurrentRuns();
		currents = TaskRunDescriptor.clasz.newCounter(10);
		for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			currents.increment(moduleRunDescriptor.getTaskRunDescriptor());
		}
		return this.currentModuleRunCounts = currents;
	}

	private Set<SystemActivityDescriptor> getAnyChildCurrentSet() {
		if (anyChildCurrentSet != null) return anyChildCurrentSet;

		// should not have to build against 'effective currents', we want to know how many are still current
		final ModuleRunDescriptor[] moduleRunDescriptors = currentRuns.getLocalAndCentralCurrentRuns();
		final Set<SystemActivityDescriptor> set = new HashSet<>();
		for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			set.add(moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor());
		}
		return anyChildCurrentSet = set;
	}

	public boolean isForecastCurrent(final TaskRunDescriptor taskRunDescriptor) {
		// A forecast is current while at least one of its module runs is current.
		return getCurrentModuleRunCounts().count(taskRunDescriptor) > 0;
	}

	public int getCurrentModuleRunCount(final TaskRunDescriptor taskRunDescriptor) {
		return getCurrentModuleRunCounts().count(taskRunDescriptor);
	}

	public static boolean isCurrentSimulatedUsedWithColdStateSelection() {
		// Reads the property with a default of true.
		return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", true);
	}

	private static boolean continueModuleRunChainWithColdStateSelection() {
		// Reads the same property with a default of false.
		return GlobalProperties.getBoolean("USE_CURRENT_SIMULATED_WITH_COLD_STATE_SELECTION", false);
	}

	public long getMemorySize() {
		// Shallow sizes of this object, the set and the id table, plus each descriptor's own size.
		long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage() + uniqueIds.getMemorySize();
		for (ModuleRunDescriptor moduleRunDescriptor : set) {
			memorySize += moduleRunDescriptor.getMemorySize();
		}
		return memorySize;
	}

	/**
	 * Gathers task runs with a descriptor for one of the given module instance and ensemble pairs
	 * that is current, centrally current ignoring local runs, or in the startup selection; the
	 * result is ordered newest first.
	 */
	public TaskRunDescriptorSelection getFSCurrentLocalCurrentAndSelectedForecasts(final Box<ModuleInstanceDescriptor, String>[] ensembleModuleInstances,
																																								 final TaskRunDescriptorSelection startupRunSelection) {
		Set<TaskRunDescriptor> currentAndSelectedForecasts = new HashSet<>();
		for (ModuleRunDescriptor moduleRunDescriptor : this) {
			if (!appliesTo(moduleRunDescriptor, ensembleModuleInstances)) continue;
			//check locally because 'effectively' it might currently be overruled
			//as such it might also be deduced by startupRunSelection but we don't carry what we pick up if
			//this temporary local current is not selected
			boolean alsoLocalCurrent = moduleRunDescriptor.isCurrent() || (currentRuns.getIgnoreLocalRuns(moduleRunDescriptor.getId()) == moduleRunDescriptor);
			if (!alsoLocalCurrent && !startupRunSelection.contains(moduleRunDescriptor.getTaskRunDescriptor())) continue;
			currentAndSelectedForecasts.add(moduleRunDescriptor.getTaskRunDescriptor());
		}
		TaskRunDescriptor[] taskRunDescriptors = TaskRunDescriptor.clasz.newArrayFrom(currentAndSelectedForecasts);
		Arrays.sort(taskRunDescriptors, TaskRunDescriptor::newToOldComparator);
		return TaskRunDescriptorSelection.asSelection(taskRunDescriptors);
	}

	/**
	 * Matches on id or group id and ensemble id against any of the given pairs.
	 */
	private static boolean appliesTo(final ModuleRunDescriptor moduleRunDescriptor, final Box<ModuleInstanceDescriptor, String>[] ensembleModuleInstances) {
		String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		String ensembleId = moduleRunDescriptor.getEnsembleId();
		for (Box<ModuleInstanceDescriptor, String> ensembleModuleInstance : ensembleModuleInstances) {
			if (TextUtils.equals(ensembleModuleInstance.getObject0().getIdOrPrefixedGroupId(), moduleInstanceIdOrPrefixedGroupId) &&
					TextUtils.equals(ensembleModuleInstance.getObject1(), ensembleId)) return true;
		}
		return false;
	}


	/**
	 * Uncompletable descriptors are rejected, and the descriptor must already be saved, so flush
	 * has to run first.
	 */
	public void updateStatus(ModuleRunDescriptor moduleRunDescriptor) throws DataStoreException {
		Arguments.require.not(moduleRunDescriptor.isUncompletable());
		ExceptionUtils.illegalStateWhen(!moduleRunDescriptor.isSaved(), " first call runs.flush");
		try {
			storage.updateStatus(moduleRunDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Marks every child unsaved and writes them all at once; with no children storage is not
	 * called.
	 */
	public void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		ModuleRunDescriptor[] moduleRunDescriptors = getTaskRunChildren(taskRunDescriptor);
		if (moduleRunDescriptors.length == 0) return;
		for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			moduleRunDescriptor.markUnsaved();
		}
		try {
			storage.addAll(moduleRunDescriptors);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}
}
