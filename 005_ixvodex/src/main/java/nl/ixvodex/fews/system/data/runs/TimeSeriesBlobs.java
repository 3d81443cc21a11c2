/*
 * Provides thread-safe access to a store of time series blobs by wrapping each call to the
 * TimeSeriesBlobsImpl instance `imp` in one of its locks. The cheap lockWithoutStorage is used
 * where storage access is not needed, and the full lock otherwise. A separate read/write lock
 * keeps the time series groups from being compacted while they are read. Reference-counting and
 * loading calls first try under the cheap lock and fall back to the full lock, retrying while imp
 * reports it could not finish. Checked failures become DataStoreException. Listener events are
 * fired from the collected results once the imp lock taken here has been released.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Store of TimeSeriesBlob that takes the required locks and delegates the work to {@link TimeSeriesBlobsImpl}.
 */
public final class TimeSeriesBlobs implements MemorySizeProvider {
	/**
	 * Shared type descriptor, used in getMemorySize for this object's shallow memory size.
	 */
	public static final Clasz<TimeSeriesBlobs> clasz = Clasz.get(TimeSeriesBlobs.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * 86,400,000 ms equals 24 hours (24 × 60 × 60 × 1000).
	 */
	public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 86400000L;

	/**
	 * Does all the real work; every public method here only adds locking, argument checks,
	 * exception conversion and event firing around a call to it.
	 */
	private final TimeSeriesBlobsImpl imp;

	/**
	 * Plain field with no locking, written by the setter and returned by the getter.
	 */
	private ExternalDataIntegrationHook externalDataIntegrationHook = null;

	/**
	 * Each listener set comes from its own listenersFactory.get() call in the constructor, and
	 * each is fired outside the try-with-resources that holds an imp lock taken by this class.
	 */
	private final Listeners<TimeSeriesGroup[]> changeListeners;
	private final Listeners<TimeSeriesGroup[]> newTimeSeriesListeners;
	private final Listeners<SystemActivityDescriptor[]> newBlobListeners;
	private final Listeners<TimeSeriesBlob[]> flushListeners;
	private final Listeners<SystemActivityDescriptor[]> systemActivityFirstBlobAddedListeners;
	private final Listeners<TaskRunDescriptor[]> taskRunFirstSimulatedBlobAddedListeners;

	// guards the compaction of the time series groups
	private final ReentrantReadWriteLock groupCompactLock = new ReentrantReadWriteLock();
	private final AutoLock groupCompactReadLock = new AutoLock(groupCompactLock.readLock());
	private final AutoLock groupCompactWriteLock = new AutoLock(groupCompactLock.writeLock());

	/**
	 * Built once from a method reference, so the getter hands out the same Runnable instance on
	 * every call.
	 */
	private final nl.ixvodex.util.function.Runnable<Error> clearArchiveIntegrationGridsRunnable = this::clearArchiveIntegrationGrids;

	public Iterator<TimeSeriesBlob> newToOldIterator(
		final TimeSeriesGroup timeSeriesGroup,
		final IntSet alternativeRowIds,
		final CompoundSortedIterator<?> filterPeriodsIterator
	) {
		// Only resolved, singular groups are accepted. The compaction read lock is held while the
		// iterator is built, and the same lock object is passed to imp.
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isSingular());
		try (final AutoLock ignored = groupCompactReadLock.lockInterruptibly()) {
			return imp.newToOldIterator(timeSeriesGroup, alternativeRowIds, filterPeriodsIterator, groupCompactReadLock);
		}
	}

	/**
	 * Each of these small getters holds the storage-free lock, so it reads imp's counters and
	 * caches without racing a concurrent add or flush.
	 */
	public int getReferencedBlobsCount() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getReferencedBlobsCount();
		}
	}

	public int getCachedLoadedCount() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getCachedLoadedCount();
		}
	}

	public TimeSeriesBlob getCachedLoaded(final int i) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getCachedLoaded(i);
		}
	}

	public TimeSeriesBlob[] getUnsaved() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getUnsaved();
		}
	}

	public int getCachedReferencedCount() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount();
		}
	}

	public TimeSeriesBlob getCachedReferencedCount(final int i) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount(i);
		}
	}

	public TimeSeriesBlobs(
		final TimeSeriesBlobsStorage timeSeriesBlobsStorage,
		final ExternalTables externalTables,
		final ModuleRunDescriptors moduleRunDescriptors,
		final ModifierDescriptors modifierDescriptors,
		final long loadCacheSize,
		final Caches caches,
		final long referenceCacheSize,
		final ListenersFactory listenersFactory
	) {
		// Only storage, external tables and module run descriptors are checked; a null
		// listenersFactory fails with a NullPointerException at its first get() call below.
		Arguments.require
			.notNull(timeSeriesBlobsStorage)
			.notNull(externalTables)
			.notNull(moduleRunDescriptors);
		imp = new TimeSeriesBlobsImpl(
			timeSeriesBlobsStorage,
			externalTables,
			moduleRunDescriptors,
			modifierDescriptors,
			loadCacheSize,
			caches,
			referenceCacheSize
		);
		// Six separate listener collections, so registering for one kind of event never subscribes
		// to another.
		changeListeners = listenersFactory.get();
		newTimeSeriesListeners = listenersFactory.get();
		newBlobListeners = listenersFactory.get();
		flushListeners = listenersFactory.get();
		systemActivityFirstBlobAddedListeners = listenersFactory.get();
		taskRunFirstSimulatedBlobAddedListeners = listenersFactory.get();
	}

	public boolean isCompactIndexFilesRequired() throws DataStoreException {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			// The storage-free lock is enough for this check, and any exception, checked or not,
			// is rethrown as DataStoreException.
			return imp.isCompactIndexFilesRequired();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getLastCompactCacheTime() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getLastCompactCacheTime();
		}
	}

	public boolean compactIndexFiles(final boolean forced) throws DataStoreException {
		try {
			final List<TimeSeriesGroup> compactGroups = new ArrayList<>();
			// No imp lock is taken here; imp receives both sides of the compaction lock and adds
			// the groups it compacted to compactGroups.
			final boolean compact = imp.compactIndexFiles(groupCompactReadLock, groupCompactWriteLock, compactGroups, forced);
			// A change event is sent only when groups were compacted; the result of imp is
			// returned either way.
			if (compactGroups.isEmpty()) return compact;
			changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(compactGroups));
			return compact;
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws DataStoreException {
		final TimeSeriesGroup[] groups;
		try (final AutoLock ignored = imp.lock()) {
			// Runs under the full lock because deleting a type can reach storage.
			groups = imp.deleteTimeSeriesType(timeSeriesType);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		// Compared by identity with the shared empty array: only that exact instance suppresses
		// the change event.
		if (groups != TimeSeriesGroup.clasz.emptyArray()) changeListeners.fire(groups);
	}

	public void deleteTemporaryRuns(final SystemActivityDescriptor... systemActivityDescriptors) throws DataStoreException {
		// Every descriptor must be temporary; the lock is scoped to these activities and told
		// whether the caller is on the event dispatch thread.
		Arguments.require.notNull(systemActivityDescriptors).isTrueForEach(SystemActivityDescriptor::isTemporary, systemActivityDescriptors);
		final TimeSeriesGroup[] groups;
		try (final AutoLock ignored = imp.lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread())) {
			groups = imp.deleteTemporaryRuns(systemActivityDescriptors);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		if (groups != TimeSeriesGroup.clasz.emptyArray()) changeListeners.fire(groups);
	}

	public void setRollingBarrelRunning(final boolean rollingBarrelRunning) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.setRollingBarrelRunning(rollingBarrelRunning);
		}
	}

	public void trimIndicesToSize() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.trimIndicesToSize();
		}
	}

	public void scanMultiPartitionTemporary(final TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Long.MIN_VALUE as minimum creation time sets no lower bound, and temporary blobs are not
		// synchronized with the file system.
		refresh(Long.MIN_VALUE, false, taskRunDescriptor);
	}

	void refresh(
		final long minCreationTime,
		final boolean synchronizeTemporaryWithFileSystem,
		final TaskRunDescriptor onlyViewContextTaskRunDescriptor
	) throws Exception {
		// Collected in sets so a group or activity reported several times by imp appears once in
		// the fired array.
		final Set<TimeSeriesGroup> changedGroups = new HashSet<>(10);
		final Set<TimeSeriesGroup> newGroups = new HashSet<>(10);
		final Set<SystemActivityDescriptor> newBlobActivities = new HashSet<>(10);
		final Set<SystemActivityDescriptor> firstBlobActivities = new HashSet<>(10);
		final Set<TaskRunDescriptor> firstSimulatedTaskRuns = new HashSet<>(10);
		// imp fills all five sets and receives the compaction read lock; no imp lock is taken by
		// this method.
		imp.refresh(
			changedGroups,
			newGroups,
			newBlobActivities,
			firstBlobActivities,
			firstSimulatedTaskRuns,
			minCreationTime,
			synchronizeTemporaryWithFileSystem,
			onlyViewContextTaskRunDescriptor,
			groupCompactReadLock
		);

		// Events fire in a fixed order (changed groups, new groups, new blobs, first blob per
		// activity, first simulated blob per task run), each only when its set is non-empty.
		if (!changedGroups.isEmpty())
			changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));

		if (!newGroups.isEmpty())
			newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newGroups));

		if (!newBlobActivities.isEmpty())
			newBlobListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(newBlobActivities));

		if (!firstBlobActivities.isEmpty())
			systemActivityFirstBlobAddedListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(firstBlobActivities));

		if (!firstSimulatedTaskRuns.isEmpty())
			taskRunFirstSimulatedBlobAddedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(firstSimulatedTaskRuns));
	}

	public boolean isAnyBlobAvailable(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember
	) {
		// All three arguments must be non-null; the module instance is passed to imp by persistent
		// id.
		Arguments.require.notNull(timeSeriesGroup).notNull(moduleInstanceDescriptor).notNull(ensembleMember);
		synchronized (this) {}
		// Holding the compaction read lock keeps the groups from being compacted while imp looks
		// them up.
		try (final AutoLock ignored1 = groupCompactReadLock.lockInterruptibly()) {
			return imp.isAnyBlobAvailable(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, groupCompactReadLock);
		}
	}

	public RowIdSet getSavedSystemActivityRowIds(final SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
		try {
			// No lock is taken here; failures of imp are rethrown as DataStoreException.
			return imp.getSavedSystemActivityRowIds(systemActivityDescriptors);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Deprecated
	public RowIdList getRowIdsByPassPrivateAccessForArchive(
		final RowIdSet needRowIds,
		final TimeSeriesQueries timeSeriesQueries
	) {
		// Plurals are brought up to date in two steps: first without the imp lock, then under it
		// just before the query runs.
		addPluralsOutsideLock(timeSeriesQueries);
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getRowIdsByPassPrivateAccessForArchive(needRowIds, timeSeriesQueries);
		}
	}

	public void findInvisibleExternalForecastRowIds(
		final TaskRunDescriptor whatIfTaskRunDescriptor,
		final RowIdSet addRowIds
	) throws DataStoreException {
		try {
			imp.findInvisibleExternalForecastRowIds(whatIfTaskRunDescriptor, addRowIds);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Provides access to time series groups.
	 */
	public TimeSeriesGroups getTimeSeriesGroups() {
		// Returned without any lock; callers that compact or read groups coordinate through the
		// group compaction lock.
		return imp.getTimeSeriesGroups();
	}

	public Ensembles getEnsembles() {
		return imp.getEnsembles();
	}

	public long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(final TimeSeriesQueries timeSeriesQueries) {
		// Same two-step plural update as the other query methods; a null query is rejected before
		// either step.
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(timeSeriesQueries);
		}
	}

	public Period getWrittenPeriod(final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		// The lock is scoped to the single system activity whose written period is read.
		try (final AutoLock ignored = imp.lock(systemActivityDescriptor)) {
			return imp.getWrittenPeriod(systemActivityDescriptor);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TaskRunDescriptor getLastForecast(final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		// Uses the full lock, unlike the external forecast time lookup above, so imp may reach
		// storage while finding the last forecast.
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);
		try (final AutoLock ignored = imp.lock()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getLastForecast(timeSeriesQueries);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public ExternalForecastTimes getExternalForecastTimes(final TimeSeriesGroup timeSeriesGroup) {
		// The group must be resolved; the lookup runs under the storage-free lock.
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getExternalForecastTimes(timeSeriesGroup);
		}
	}

	public long getLastExternalForecastTime(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final Period period,
		final TimeSet forecastTimes,
		final SystemActivityDescriptor systemActivityDescriptor,
		final TaskRunDescriptor whatIfTaskRunDescriptor,
		final boolean whatIfOnly,
		final boolean modifierTimeSeriesOnly,
		final RowIdSet allowedRowIds
	) throws DataStoreException {
		// Only the group is checked; a null moduleInstanceDescriptor fails with a
		// NullPointerException at getPersistentId().
		Arguments.require.notNull(timeSeriesGroup);
		// If the current thread already holds the imp lock, for example after preLock, the
		// resource is null and try-with-resources skips closing it. The imp lock is taken before
		// the compaction read lock and released after it.
		try (
			final AutoLock ignored1 = imp.isLockHeldByCurrentThread() ? null : lock(timeSeriesGroup, whatIfTaskRunDescriptor);
			final AutoLock ignored2 = groupCompactReadLock.lockInterruptibly()
		) {
			return imp.getLastExternalForecastTime(
				timeSeriesGroup,
				moduleInstanceDescriptor.getPersistentId(),
				ensembleMember,
				period,
				forecastTimes,
				systemActivityDescriptor,
				whatIfTaskRunDescriptor,
				whatIfOnly,
				modifierTimeSeriesOnly,
				allowedRowIds
			);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findExternalForecastTimeNonWhatIfNonModifierNonTemporary(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final TimeSet forecastTimes,
		final RowIdSet allowedRowIds,
		final LongConsumer<Error> externalForecastTimeConsumer
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		// Same reentrant pattern: take the storage-free lock only when this thread does not
		// already hold the imp lock, then the compaction read lock.
		try (
			final AutoLock ignored1 = imp.isLockHeldByCurrentThread() ? null : imp.lockWithoutStorage();
			final AutoLock ignored2 = groupCompactReadLock.lockInterruptibly()
		) {
			imp.findExternalForecastTimesNonWhatIfNonModifierNonTemporary(
				timeSeriesGroup,
				moduleInstanceDescriptor.getPersistentId(),
				ensembleMember,
				forecastTimes,
				allowedRowIds,
				externalForecastTimeConsumer
			);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findSystemActivityDescriptors(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final RowIdSet allowedRowIds,
		final Consumer<SystemActivityDescriptor, Error> systemActivityDescriptorConsumer
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		// The consumer is called while both locks are held, so it must not wait on another thread
		// that needs them.
		try (
			final AutoLock ignored1 = imp.isLockHeldByCurrentThread() ? null : imp.lockWithoutStorage();
			final AutoLock ignored2 = groupCompactReadLock.lockInterruptibly()
		) {
			imp.findSystemActivityDescriptors(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, allowedRowIds, systemActivityDescriptorConsumer);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findEnsembleMembers(
		final TaskRunDescriptor forecastSystemActivityDescriptor,
		final Consumer<Ensemble, Error> ensembleConsumer
	) throws DataStoreException {
		// Runs under the full lock; the consumer is called while it is held.
		try (final AutoLock ignored = imp.lock()) {
			imp.findEnsembleMembers(forecastSystemActivityDescriptor, ensembleConsumer);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public Period getMaxPeriod(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final RowIdSet allowedRowIds
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		// Reentrant storage-free lock plus compaction read lock, as in the other per-group
		// lookups.
		try (
			final AutoLock ignored1 = imp.isLockHeldByCurrentThread() ? null : imp.lockWithoutStorage();
			final AutoLock ignored2 = groupCompactReadLock.lockInterruptibly()
		) {
			return imp.getMaxPeriod(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, allowedRowIds);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Takes the lock without storage unless the group contains modifiers, a what-if task run is given or the
	 * time series type is temporary.
	 */
	private AutoLock lock(final TimeSeriesGroup timeSeriesGroup, final TaskRunDescriptor whatIfTaskRunDescriptor) throws Exception {
		// For example, a group containing a modifier, a given what-if run or a temporary type each
		// selects the full lock; a plain external historical group with no what-if run gets the
		// storage-free lock.
		if (timeSeriesGroup.containsModifier() || !whatIfTaskRunDescriptor.isNone() || timeSeriesGroup.getTimeSeriesType().isTemporary()) {
			return imp.lock();
		} else {
			return imp.lockWithoutStorage();
		}
	}

	public TimeSeriesBlob[] incrementReferenceCounter(
		final SystemActivityDescriptor[] versionIdDescriptors,
		final TimeSeriesQueries timeSeriesQueries
	) throws DataStoreException {
		// Plurals are synced once before the loop; each pass takes the lock again and repeats the
		// inside step.
		Arguments.require.notNull(versionIdDescriptors);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			while (true) {
				try (final AutoLock ignored = imp.lock(versionIdDescriptors)) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					final TimeSeriesBlob[] timeSeriesBlobs = imp.incrementReferenceCounter(versionIdDescriptors, timeSeriesQueries);
					// Null from imp means the blobs could not be referenced yet; closing the lock
					// before the next pass lets other threads make progress.
					if (timeSeriesBlobs == null) continue; // retry
					return timeSeriesBlobs;
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TimeSeriesBlob[] incrementReferenceCounter(
		final SystemActivityDescriptor[] systemActivityDescriptors,
		final TimeSeriesType timeSeriesType,
		final TimeSeriesValueType timeSeriesValueType
	) throws DataStoreException {
		// Unlike the query overloads, no plural update is needed because selection is by type and
		// value type.
		Arguments.require.notNull(systemActivityDescriptors);
		try {
			while (true) {
				// Lock scoped to these system activities and released between retries.
				try (final AutoLock ignored = imp.lock(systemActivityDescriptors)) {
					final TimeSeriesBlob[] timeSeriesBlobs = imp
						.incrementReferenceCounter(systemActivityDescriptors, timeSeriesType, timeSeriesValueType);
					if (timeSeriesBlobs == null) continue; // retry
					return timeSeriesBlobs;
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TimeSeriesBlob[] incrementReferenceCounter(final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		// Two-phase attempt: the storage-free lock with true passed to imp, then, if that returned
		// null, the full lock with false. If that too returns null, the loop starts again from the
		// cheap phase.
		addPluralsOutsideLock(timeSeriesQueries);
		while (true) {
			try (final AutoLock ignored = imp.lockWithoutStorage()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				final TimeSeriesBlob[] timeSeriesBlobs = imp.incrementReferenceCounter(timeSeriesQueries, true);
				// A non-null result under the cheap lock ends the call without ever taking the
				// full lock.
				if (timeSeriesBlobs != null) return timeSeriesBlobs;
			} catch (final Exception e) {
				throw DataStoreException.convert(e);
			}
			// not possible without storage, retry with the full lock
			try (final AutoLock ignored = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				final TimeSeriesBlob[] timeSeriesBlobs = imp.incrementReferenceCounter(timeSeriesQueries, false);
				if (timeSeriesBlobs == null) continue; // retry
				return timeSeriesBlobs;
			} catch (final Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	public TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		// Always uses the full lock, unlike the plain query overload, and retries while imp
		// returns null.
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			while (true) {
				try (final AutoLock ignored = imp.lock()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					final TimeSeriesBlob[] timeSeriesBlobs = imp.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
					if (timeSeriesBlobs == null) continue; // retry
					return timeSeriesBlobs;
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void decrementReferenceCounter(final TimeSeriesBlob[] timeSeriesBlobs) {
		// The array and each element must be non-null; an empty array returns without locking.
		Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs);
		if (timeSeriesBlobs.length == 0) return;
		// Taken uninterruptibly so references are still released when the thread is interrupted,
		// since callers release in finally blocks.
		try (final AutoLock ignored = imp.lockWithoutStorageUninterruptible()) {
			imp.decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	public int newBlobId(final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try {
			// No lock is taken here; failures are rethrown as DataStoreException.
			return imp.newBlobId(systemActivityDescriptor);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long newCreationTime() throws DataStoreException {
		try {
			return imp.newCreationTime();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public boolean add(
		final TimeSeriesBlob timeSeriesBlob,
		final TimeSeriesBlob deepCopiedTimeSeriesBlob,
		final boolean overwrite,
		final boolean fireChangeEvents
	) throws DataStoreException {
		// The deep copy, if given, must lie within the blob's period, the blob's period must lie
		// within the supported time stamp range, and modifier groups are rejected.
		Arguments.require
			.notNull(timeSeriesBlob)
			.isTrue(deepCopiedTimeSeriesBlob == null || timeSeriesBlob.getPeriod().contains(deepCopiedTimeSeriesBlob.getPeriod()))
			.isTrue(imp.getSupportedTimeStampPeriod().contains(timeSeriesBlob.getPeriod()))
			.not(timeSeriesBlob.getTimeSeriesGroup().isModifier());

		final TaskRunDescriptor taskRunDescriptor = timeSeriesBlob.getTaskRunDescriptor();
		// A blob tied to a task run may only be written while that run is running; blobs with no
		// task run pass.
		if (!taskRunDescriptor.isNone() && !taskRunDescriptor.isRunning()) {
			throw new IllegalStateException("Can not write time series for a not running task run");
		}

		if (timeSeriesBlob.getTimeSeriesGroup().isModifier()) {
			throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
		}

		// Keep track of output period of task run
		if (
			!taskRunDescriptor.isNone() &&
			!timeSeriesBlob.getTimeSeriesGroup().isModifier() &&
			!timeSeriesBlob.isTemporary()
		) {
			// The task run's output period is widened for every non-temporary, non-modifier blob
			// of a real task run.
			taskRunDescriptor.addTimeSeriesOutputPeriod(timeSeriesBlob.getPeriod());
		}

		// imp adds here the groups that the added blob affects; they are later reported to the
		// new-time-series listeners.
		final Set<TimeSeriesGroup> changedGroups = new HashSet<>(1);
		final boolean flushRequired;
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			// Returning false from addWithoutFlush ends the call without flushing or firing any
			// event.
			if (!imp.addWithoutFlush(timeSeriesBlob, deepCopiedTimeSeriesBlob, overwrite, changedGroups)) return false;
			flushRequired = imp.isFlushRequired(timeSeriesBlob);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		// Flushing is done after the storage-free lock is closed because flush takes its own
		// locks.
		if (flushRequired) flush();

		// Blob events fire for permanent blobs and for blobs of temporary activities; a temporary
		// blob of a permanent activity fires none of them.
		if (!timeSeriesBlob.isTemporary() || timeSeriesBlob.getSystemActivityDescriptor().isTemporary()) {
			newBlobListeners.fire(new SystemActivityDescriptor[]{timeSeriesBlob.getSystemActivityDescriptor()});
			// The first-blob event fires only when markTimeSeriesLocallyAvailable reports a
			// change, so repeated adds for one activity fire it once.
			if (timeSeriesBlob.getSystemActivityDescriptor().markTimeSeriesLocallyAvailable()) {
				systemActivityFirstBlobAddedListeners.fire(new SystemActivityDescriptor[]{timeSeriesBlob.getSystemActivityDescriptor()});
			}
			if (
				timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
				!taskRunDescriptor.isNone()
			) {
				taskRunDescriptor.markExternalForecastTimeSeriesAvailable();
			}
			if (
				timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT &&
				!taskRunDescriptor.isNone()
			) {
				taskRunDescriptor.markHistoricalEventTimeSeriesAvailable();
			}
			// The first-simulated event depends on markSimulatedTimeSeriesAvailable returning
			// true, so it fires once per task run.
			if (
				timeSeriesBlob.getTimeSeriesGroup().isModuleRunRequired() &&
				taskRunDescriptor.markSimulatedTimeSeriesAvailable()
			) {
				taskRunFirstSimulatedBlobAddedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
			}
		}
		// Callers that add many blobs can pass false and report the changes themselves through
		// fireChangeEvent.
		if (fireChangeEvents) {
			changeListeners.fire(new TimeSeriesGroup[]{timeSeriesBlob.getTimeSeriesGroup()});
			if (!changedGroups.isEmpty())
				newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));
		}
		return true;
	}

	public TimeSeriesBlob addModifier(
		final ModifierDescriptor modifierDescriptor,
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final TimeSeriesModifier timeSeriesModifier
	) throws DataStoreException {
		// The modifier must be real, not a template, and the group must be resolved and of
		// modifier kind.
		Arguments.require.notNull(timeSeriesGroup).notNullAndNotNone(modifierDescriptor).not(modifierDescriptor.isTemplate()).notNull(timeSeriesModifier)
			.isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isModifier());
		// Exact class comparison: subclasses of TimeValueTimeSeriesModifier skip this time step
		// check.
		if (
			timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class &&
			!(((TimeValueTimeSeriesModifier) timeSeriesModifier).getTimeStep().getEncoded()
				.equals(timeSeriesGroup.getEncodedTimeStep()))
		) {
			throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())");
		}

		final Set<TimeSeriesGroup> changedGroups = new HashSet<>(1);
		final TimeSeriesBlob timeSeriesBlob;
		try (final AutoLock ignored = imp.lock()) {
			// The creation time is taken while the full lock is held.
			timeSeriesBlob = imp.addModifier(
				modifierDescriptor,
				timeSeriesGroup,
				moduleInstanceDescriptor.getPersistentId(),
				ensembleMember,
				newCreationTime(),
				timeSeriesModifier,
				changedGroups
			);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		// The change event for the modifier group fires even if imp reported no changed groups.
		changeListeners.fire(new TimeSeriesGroup[]{timeSeriesGroup});
		if (!changedGroups.isEmpty())
			newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));
		return timeSeriesBlob;
	}

	RowIdSet getGlobalRowIds(final ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		// Package-private modifier operations; each runs under the full lock and converts
		// failures.
		try (final AutoLock ignored = imp.lock()) {
			return imp.getGlobalRowIds(modifierDescriptors);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws DataStoreException {
		try (final AutoLock ignored = imp.lock()) {
			imp.updateSynchLevel(modifierDescriptors, synchLevel);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void updateExpiryTime(
		final SystemActivityDescriptor systemActivityDescriptor,
		final long creationTime
	) throws DataStoreException {
		// Runs under the full lock; failures are rethrown as DataStoreException.
		try (final AutoLock ignored = imp.lock()) {
			imp.updateExpiryTime(systemActivityDescriptor, creationTime);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TimeSeriesBlob[] incrementReferenceCounter(final ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		// An empty array returns the shared empty array without locking; a null array fails with a
		// NullPointerException here.
		if (modifierDescriptors.length == 0) return TimeSeriesBlob.clasz.emptyArray();
		try {
			while (true) {
				try (final AutoLock ignored = imp.lock()) {
					final TimeSeriesBlob[] timeSeriesBlobs = imp.incrementReferenceCounter(modifierDescriptors);
					if (timeSeriesBlobs == null) continue; // retry
					return timeSeriesBlobs;
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findModifierTimeSeriesKeys(
		final ModifierDescriptor modifierDescriptor,
		final TimeSeriesKeys timeSeriesKeys
	) throws DataStoreException {
		// A none descriptor adds nothing to the keys and takes no lock.
		if (modifierDescriptor.isNone()) return;
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findTimeSeriesKeys(
		final TimeSeriesGroup timeSeriesGroup,
		final TimeSeriesKeys timeSeriesKeys
	) {
		// Reentrant: when this thread already holds the imp lock, for example from preLock, it is
		// used as is.
		if (imp.isLockHeldByCurrentThread()) {
			imp.findTimeSeriesKeys(timeSeriesGroup, timeSeriesKeys);
		} else {
			try (final AutoLock ignored = imp.lockWithoutStorage()) {
				imp.findTimeSeriesKeys(timeSeriesGroup, timeSeriesKeys);
			}
		}
	}

	public void findTimeSeriesKeys(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptors owners,
		final String partitionA,
		final String partitionB,
		final RowIdSet runRowIds,
		final TimeSeriesKeys timeSeriesKeys
	) {
		// A null resource is allowed in try-with-resources, which is how the reentrant case skips
		// both locking and unlocking.
		try (final AutoLock ignored = imp.isLockHeldByCurrentThread() ? null : imp.lockWithoutStorage()) {
			imp.findTimeSeriesKeys(timeSeriesGroup, owners, partitionA, partitionB, runRowIds, timeSeriesKeys);
		}
	}

	public AutoLock preLock() throws DataStoreException {
		try {
			// The caller owns the returned full lock and must close it. While it is held, methods
			// here that check isLockHeldByCurrentThread skip taking the lock again.
			return imp.lock();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public ModuleInstanceDescriptors getModuleInstanceModuleInstanceDescriptors(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptors contextOwners,
		final EnsembleMember ensembleMember,
		final TimeSeriesType selectedTimeSeriesType,
		final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
		final boolean temporaryArchive
	) {
		// Reentrant form: imp is called directly when this thread already holds its lock.
		if (imp.isLockHeldByCurrentThread()) {
			return imp.getModuleInstanceDescriptors(
				timeSeriesGroup,
				contextOwners,
				ensembleMember,
				selectedTimeSeriesType,
				regionModuleInstanceDescriptors,
				temporaryArchive
			);
		}
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getModuleInstanceDescriptors(
				timeSeriesGroup,
				contextOwners,
				ensembleMember,
				selectedTimeSeriesType,
				regionModuleInstanceDescriptors,
				temporaryArchive
			);
		}
	}

	public TimeSeriesBlob getCancelableBlob(
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final long forecastTime,
		final SystemActivityDescriptor systemActivityDescriptor
	) {
		// A forecast time other than Long.MIN_VALUE is only accepted for types that carry an
		// external forecast time. No lock is taken.
		Arguments.require.not(!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && forecastTime != Long.MIN_VALUE);
		return imp.getCancelableBlob(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember.asList(), forecastTime, systemActivityDescriptor);
	}

	public void flush() throws DataStoreException {
		// Checking here prevents needless locking
		if (!imp.hasUnsavedBlobs()) return;
		// Passed to every lock below so imp can treat calls from the event dispatch thread
		// differently.
		final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		// Flushed blobs are only collected when someone listens, which keeps the list from being
		// built otherwise.
		final ArrayList<TimeSeriesBlob> flushedBlobs = flushListeners.isEmpty() ? null : new ArrayList<>();
		boolean flushed;
		try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
			// The first attempt runs under the storage-free lock; imp returns false when it cannot
			// finish that way.
			flushed = imp.flush(true, flushedBlobs);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		if (!flushed) {
			// retry with the full lock
			try (final AutoLock ignored = imp.lock(eventDispatchThread)) {
				// Second attempt under the full lock with false, which is asserted to succeed.
				flushed = imp.flush(false, flushedBlobs);
				assert flushed;
			} catch (final Exception e) {
				throw DataStoreException.convert(e);
			}
		}
		if (flushedBlobs != null) {
			// Fired outside the imp lock; with listeners present this fires even when the list
			// ended up empty.
			flushListeners.fire(TimeSeriesBlob.clasz.newArrayFrom(flushedBlobs));
		}

		// Compact only when at least 1 MiB of plural references is unused
		final TimeSeriesGroups timeSeriesGroups = getTimeSeriesGroups();
		// Compaction is attempted only when at least 1,048,576 bytes (1024 × 1024) of plural
		// references are unused; 600 KiB unused, for example, returns here.
		if (timeSeriesGroups.getUnusedPluralReferenceMemorySize() < 1024 * 1024) return;

		try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
			// tryLock returns null instead of waiting when the write lock is not free, for example
			// while another thread holds the read side, and compaction is then skipped.
			try (final AutoLock ignored2 = groupCompactWriteLock.tryLock()) {
				if (ignored2 == null) return;
				timeSeriesGroups.compact(groupCompactWriteLock);
			}
		}
	}

	public void cancelUnflushed(final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		// Storage-free lock, aware of the event dispatch thread like flush.
		try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
			imp.cancelUnflushed(systemActivityDescriptor);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void load(
		final TimeSeriesBlob[] timeSeriesBlobs,
		final TimeSeriesQueries timeSeriesQueries,
		final TimeSeriesBlobsCache timeSeriesBlobsCache
	) throws DataStoreException {
		Arguments.require
			.notNull(timeSeriesBlobs)
			.notNull(timeSeriesQueries)
			.notNull(timeSeriesBlobsCache);
		// An empty request returns before any plural work or locking.
		if (timeSeriesBlobs.length == 0) {
			return;
		}

		addPluralsOutsideLock(timeSeriesQueries);
		final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		// Local copy of the field for use inside the retry loop.
		final TimeSeriesBlobsImpl imp = this.imp;
		try {
			// first try without storage, then retry with the full lock until loaded
			try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				// True passed to imp marks this attempt as made under the storage-free lock.
				if (imp.tryLoad(timeSeriesBlobs, timeSeriesQueries, timeSeriesBlobsCache, true)) return;
			}
			// Loops under the full lock until tryLoad reports success; the lock is released
			// between passes.
			while (true) {
				try (final AutoLock ignored = imp.lock(eventDispatchThread)) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					if (imp.tryLoad(timeSeriesBlobs, timeSeriesQueries, timeSeriesBlobsCache, false)) return;
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return imp.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}

	public void clearCache(final TimeSeriesBlobsCache timeSeriesBlobsCache) {
		// An empty cache returns without locking; otherwise it is cleared under the
		// uninterruptible lock so cleanup also works when the thread is interrupted.
		if (timeSeriesBlobsCache.isEmpty()) return;
		try (final AutoLock ignored = imp.lockWithoutStorageUninterruptible()) {
			imp.clearCache(timeSeriesBlobsCache);
		}
	}

	/**
	 * When not fully loaded the timeSeriesQueries will be used
	 */
	public boolean loadWhenNotExceedingCacheSize(
		final TimeSeriesBlob[] timeSeriesBlobs,
		final TimeSeriesQueries timeSeriesQueries,
		final TimeSeriesBlobsCache timeSeriesBlobsCache
	) throws DataStoreException {
		// Loads everything when all blobs fit in the load cache, else only the queried parts when
		// they fit. With a 100 MB cache, 150 MB for all and 80 MB for the queries, only the
		// queried parts are loaded. If both exceed, false is returned and nothing is loaded.
		final long blobsMemorySize = TimeSeriesBlob.getAdditionalLoadMemorySize(timeSeriesBlobs, TimeSeriesQueries.ALL);
		if (blobsMemorySize <= imp.getLoadCacheSize()) {
			load(timeSeriesBlobs, TimeSeriesQueries.ALL, timeSeriesBlobsCache);
			return true;
		} else if (TimeSeriesBlob.getAdditionalLoadMemorySize(timeSeriesBlobs, timeSeriesQueries) <= imp.getLoadCacheSize()) {
			load(timeSeriesBlobs, timeSeriesQueries, timeSeriesBlobsCache);
			return true;
		}
		return false;
	}

	public long getLoadCacheSize() {
		return imp.getLoadCacheSize();
	}

	public void setLoadCacheSize(final long loadCacheSize) {
		imp.setLoadCacheSize(loadCacheSize);
	}

	public long getReferenceCacheSize() {
		return imp.getReferenceCacheSize();
	}

	public void setReferenceCacheSize(final long referenceCacheSize) {
		imp.setReferenceCacheSize(referenceCacheSize);
	}

	public long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return imp.getUnsavedBlobsMaxMemorySizeBeforeFlush();
	}

	public void setUnsavedBlobsMaxMemorySizeBeforeFlush(final long unsavedBlobsMaxMemorySizeBeforeFlush) {
		imp.setUnsavedBlobsMaxMemorySizeBeforeFlush(unsavedBlobsMaxMemorySizeBeforeFlush);
	}

	public boolean isSegmentedBlobAndGzSupported() {
		return imp.isSegmentedBlobAndGzSupported();
	}

	public void setSegmentedBlobAndGzSupportedForUnitTest(final boolean segmentedBlobAndGzSupported) throws DataStoreException {
		try {
			imp.setSegmentedBlobAndGzSupportedForUnitTest(segmentedBlobAndGzSupported);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * In contrast to TimeSeriesBlob#getBytes(int) this method loads the bytes when they are not available yet.
	 */
	public byte[] getBytes(
		final TimeSeriesBlob timeSeriesBlob,
		final int index,
		final boolean loadRequired
	) throws DataStoreException {
		return getBytes(timeSeriesBlob, index, loadRequired, false);
	}

	public byte[] getBytes(
		final TimeSeriesBlob timeSeriesBlob,
		final int index,
		final boolean loadRequired,
		final boolean onlyNonBlocking
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlob);
		// A blob whose load failed yields null without locking.
		if (timeSeriesBlob.isLoadFailed()) {
			return null;
		}

		// check whether we find bytes before taking a lock
		byte[] bytes = timeSeriesBlob.getBytes(index);
		if (bytes != null) return bytes;

		// A saved and deleted blob will not get its bytes back, so null is returned.
		if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved()) return null;

		// merged but not time merged: retry with the index of the single group and ensemble member
		if (timeSeriesBlob.getDeepestMergedBlob() != null && !timeSeriesBlob.isTimeMerged()) {
			final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
			bytes = timeSeriesBlob.getBytes(timeSeriesBlob.getIndex(
				timeSeriesGroup.get(index % timeSeriesGroup.size()),
				timeSeriesBlob.getEnsembleMembers().get(index / timeSeriesGroup.size())
			));
			if (bytes != null) return bytes;

			if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved()) return null;
		}

		// A non-blocking locked attempt comes first; only if it returns null, and blocking is
		// allowed, is the blocking attempt made.
		bytes = getBytesAcquiringLock(timeSeriesBlob, index, loadRequired, true);
		if (bytes != null) return bytes;

		if (onlyNonBlocking) return null;

		return getBytesAcquiringLock(timeSeriesBlob, index, loadRequired, false);
	}

	private byte[] getBytesAcquiringLock(
		TimeSeriesBlob timeSeriesBlob,
		int index,
		final boolean loadRequired,
		final boolean onlyNonBlocking
	) throws DataStoreException {
		// The query covers one single group, one module instance and one ensemble member over any
		// time, and is tied to this one blob.
		final TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(1);
		final TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
		TimeSeriesGroup singleTimeSeriesGroup = timeSeriesGroup.get(index % timeSeriesGroup.size());
		EnsembleMember ensembleMember = timeSeriesBlob.getEnsembleMembers().get(index / timeSeriesGroup.size());
		timeSeriesQueries.add(singleTimeSeriesGroup, timeSeriesBlob.getModuleInstanceId(), ensembleMember, Period.ANY_TIME);

		timeSeriesQueries.setSingleBlobQuery(timeSeriesBlob);
		addPluralsOutsideLock(timeSeriesQueries);

		try {
			// In non-blocking mode tryLock may return null; in blocking mode it is asserted to
			// return a lock.
			try (final AutoLock ignored = imp.tryLock(timeSeriesBlob.getSystemActivityDescriptor(), loadRequired, onlyNonBlocking)) {
				assert onlyNonBlocking || ignored != null;
				if (ignored == null) return null;
				// Re-checked under the lock because another thread may have loaded the bytes
				// meanwhile.
				byte[] bytes = timeSeriesBlob.getBytes(index);
				if (bytes != null) return bytes;

				// A time-merged blob has no source to reload from, so missing bytes are an error.
				if (timeSeriesBlob.isTimeMerged()) {
					throw new DataStoreException(String.format("bytes lost of time merged blob%s", this));
				}

				final TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
				// For a merged blob the bytes live in the deepest merged blob, at that blob's
				// index for the same group and member.
				if (deepestMergedBlob != null) {
					timeSeriesBlob = deepestMergedBlob;
					index = timeSeriesBlob.getIndex(singleTimeSeriesGroup, ensembleMember);
					bytes = timeSeriesBlob.getBytes(index);
					if (bytes != null) return bytes;
				}

				if (timeSeriesBlob.isDeleted()) return null;

				imp.addPluralsInsideLock(timeSeriesQueries);

				// Referencing keeps the blob from being evicted while it is loaded; null, for
				// example when non-blocking and not possible now, returns null.
				final TimeSeriesBlob referencedTimeSeriesBlob = imp.incrementReferenceCounter(timeSeriesBlob, onlyNonBlocking);
				if (referencedTimeSeriesBlob == null) {
					return null;
				}
				try {
					// A one-entry cache that exists only for this load.
					final TimeSeriesBlobsCache timeSeriesBlobsCache = new TimeSeriesBlobsCache(1);
					try {
						final boolean loaded = imp.tryLoad(
							new TimeSeriesBlob[]{referencedTimeSeriesBlob},
							timeSeriesQueries,
							timeSeriesBlobsCache,
							onlyNonBlocking
						);
						assert onlyNonBlocking || loaded;
						bytes = referencedTimeSeriesBlob.getBytes(index);
						return bytes;
					} finally {
						// The temporary cache is cleared before the reference is released, in
						// nested finally blocks, so both happen on failure too.
						imp.clearCache(timeSeriesBlobsCache);
					}
				} finally {
					imp.decrementReferenceCounter(new TimeSeriesBlob[]{referencedTimeSeriesBlob});
				}
			}
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	TimeSeriesBlobsStorage getStorage() {
		return imp.getStorage();
	}

	public void fireChangeEvent(final TimeSeriesGroup[] changedTimeSeriesGroups) {
		// An empty array fires nothing.
		if (changedTimeSeriesGroups.length == 0) return;
		changeListeners.fire(changedTimeSeriesGroups);
	}

	public void fireChangeEvent(final ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
		// Keys of all descriptors are gathered first so a single change event covers every group.
		for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
		}
		fireChangeEvent(timeSeriesKeys.toTimeSeriesGroups());
	}

	public void addChangeListener(final Object owner, final Listener<TimeSeriesGroup[]> changeListener) {
		// Each registration is kept with an owner object by the listener collection.
		changeListeners.add(owner, changeListener);
	}

	public void addNewTimeSeriesListeners(final Object owner, final Listener<TimeSeriesGroup[]> newTimeSeriesListener) {
		newTimeSeriesListeners.add(owner, newTimeSeriesListener);
	}

	public void addNewBlobListener(final Object owner, final Listener<SystemActivityDescriptor[]> newTimeSeriesListener) {
		newBlobListeners.add(owner, newTimeSeriesListener);
	}

	public void addFlushListener(final Object owner, final Listener<TimeSeriesBlob[]> flushListener) {
		flushListeners.add(owner, flushListener);
	}

	public void addSystemActivityFirstBlobAddedListener(final Object owner,
		final Listener<SystemActivityDescriptor[]> listener) {
		systemActivityFirstBlobAddedListeners.add(owner, listener);
	}

	public void addTaskRunFirstSimulatedBlobAddedListener(final Object owner,
		final Listener<TaskRunDescriptor[]> listener) {
		taskRunFirstSimulatedBlobAddedListeners.add(owner, listener);
	}

	public void setExternalDataIntegrationHook(final ExternalDataIntegrationHook externalDataIntegrationHook) {
		this.externalDataIntegrationHook = externalDataIntegrationHook;
	}

	public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
		return externalDataIntegrationHook;
	}

	/**
	 * Total number of blobs
	 */
	public int size() throws DataStoreException {
		// Counts all blobs under the full lock; isEmpty below relies on this count.
		try (final AutoLock ignored = imp.lock()) {
			return imp.size();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public boolean isEmpty() throws DataStoreException {
		return size() == 0;
	}

	public int getIndexedBlobCount() {
		return imp.getIndexedBlobCount();
	}

	public int getIndexedTimeSeriesCount() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getIndexedTimeSeriesCount();
		}
	}

	public int getTimeSeriesArrayCount() {
		return imp.getTimeSeriesArrayCount();
	}

	public int getTimeSeriesIndexCount() {
		return imp.getTimeSeriesIndexCount();
	}

	/**
	 * Number of blobs of the time series group
	 */
	public int count(final TimeSeriesGroup timeSeriesGroup) {
		// Counts under the storage-free lock.
		Arguments.require.notNull(timeSeriesGroup).notNull(timeSeriesGroup.isResolved());
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.count(timeSeriesGroup);
		}
	}

	public void clearCaches() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.clearCaches();
		}
	}

	public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws DataStoreException {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.clearDirectDatabaseAndArchiveIntegrationCacheFile();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Reached through the Runnable held in clearArchiveIntegrationGridsRunnable.
	 */
	private void clearArchiveIntegrationGrids() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.clearArchiveIntegrationGrids();
		}
	}

	public nl.ixvodex.util.function.Runnable<Error> getClearArchiveIntegrationGridsRunnable() {
		return clearArchiveIntegrationGridsRunnable;
	}

	public void deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.deleteTemporaryTimeSeries(systemActivityDescriptor);
		}
	}

	public void deleteTemporary(final TimeSeriesBlob[] timeSeriesBlobs) {
		// Every blob must be non-null and temporary.
		Arguments.require
			.notNull(timeSeriesBlobs)
			.notContainsNull(timeSeriesBlobs)
			.isTrueForEach(TimeSeriesBlob::isTemporary, timeSeriesBlobs);
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.deleteTemporary(timeSeriesBlobs);
		}
	}

	public void deleteTemporary() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.deleteTemporary();
		}
	}

	void delete(final ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		Arguments.require.notNull(modifierDescriptors);
		// An empty array returns without locking; otherwise the change event fires with whatever
		// groups imp returns, even none.
		if (modifierDescriptors.length == 0) return;
		final TimeSeriesGroup[] timeSeriesGroups;
		try (final AutoLock ignored = imp.lock()) {
			timeSeriesGroups = imp.delete(modifierDescriptors);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(timeSeriesGroups);
	}

	public void scanFull(
		final RowIdList rowIds,
		final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
		final boolean pushBytesToPools
	) throws DataStoreException {
		// An empty row list returns without locking; otherwise the callback runs under the full
		// lock.
		if (rowIds.isEmpty()) return;
		try (final AutoLock ignored = imp.lock()) {
			imp.scanFull(rowIds, rowScanCallBack, pushBytesToPools);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void scanFull(
		final TimeSeriesQueries timeSeriesQueries,
		final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
		final boolean pushBytesToPools
	) throws DataStoreException {
		// No imp lock is taken here; imp receives the compaction read lock for the scan.
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			imp.scanFull(timeSeriesQueries, rowScanCallBack, pushBytesToPools, groupCompactReadLock);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public boolean deleteDetectedCorruptBlobs() throws DataStoreException {
		try {
			// Listeners are fired even when no groups were affected; the result tells whether any
			// were.
			final TimeSeriesGroup[] timeSeriesGroups = imp.deleteDetectedCorruptBlobs();
			changeListeners.fire(timeSeriesGroups);
			return timeSeriesGroups.length > 0;
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TaskRunDescriptor getLatestApprovedTaskRunDescriptor(final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);
		// Full lock with the two-step plural update.
		try (final AutoLock ignored = imp.lock()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getLatestApprovedTaskRunDescriptor(timeSeriesQueries);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getDefaultExpiryTimeSpanMillis() {
		return imp.getDefaultExpiryTimeSpanMillis();
	}

	public long getIndexMemUsage() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getIndexMemUsage();
		}
	}

	public int getIndexedPeriodsCount() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getIndexedPeriodsCount();
		}
	}

	public long getIndexedPeriodsMemoryUsage() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getIndexedPeriodsMemoryUsage();
		}
	}

	public long getCacheMemUsage() {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.getCacheMemUsage();
		}
	}

	public Period getSupportedTimeStampPeriod() {
		return imp.getSupportedTimeStampPeriod();
	}

	public boolean isSavingTemporaryBlobs() {
		return imp.isSavingTemporaryBlobs();
	}

	public void setSavingTemporaryBlobs(final boolean savingTemporaryBlobs) {
		imp.setSavingTemporaryBlobs(savingTemporaryBlobs);
	}

	public Period extendIrregularTimeStepPeriod(
		final Period period,
		final boolean needBlobsPeriod,
		final boolean needStartTemporaryBlobPeriod,
		final TimeSeriesGroup timeSeriesGroup,
		final ModuleInstanceDescriptor moduleInstanceDescriptor,
		final EnsembleMember ensembleMember,
		final ModuleRunDescriptor importBlobsModuleRunDescriptor,
		final TaskRunDescriptor whatIfTaskRunDescriptor,
		final SystemActivityDescriptor defaultSystemActivityDescriptor,
		final long forecastTime
	) {
		// A null group returns the period unchanged before any argument check.
		if (timeSeriesGroup == null) return period;
		Arguments.require
			.notNull(period)
			.isTrue(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || forecastTime == Long.MIN_VALUE)
			.isTrue(timeSeriesGroup.isResolved());

		// The two special periods are compared by identity and returned as they are.
		if (period == Period.NEVER) return Period.NEVER;
		if (period == Period.ANY_TIME) return Period.ANY_TIME;

		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		// A simulated type without an import module run, or an external forecast type without a
		// forecast time, cannot be extended and returns the period unchanged.
		if (
			timeSeriesType.isSimulated() &&
			importBlobsModuleRunDescriptor.isNone()
		) {
			return period;
		}
		if (
			timeSeriesType.hasExternalForecastTime() &&
			forecastTime == Long.MIN_VALUE
		) {
			return period;
		}

		// Only simulated historical series use the chain of the import run; all others pass
		// ModuleRunChain.NONE.
		final ModuleRunChain chain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ?
			importBlobsModuleRunDescriptor.getChain() :
			ModuleRunChain.NONE;

		// fall back to the default system activity when the what-if task run has none
		final SystemActivityDescriptor systemActivityDescriptor = whatIfTaskRunDescriptor.getSystemActivityDescriptor();
		// The what-if run's own system activity wins; the default one is used only when the
		// what-if run has none.
		final SystemActivityDescriptor effectiveSystemActivityDescriptor = systemActivityDescriptor.isNone() ? defaultSystemActivityDescriptor : systemActivityDescriptor;

		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.extendIrregularTimeStepPeriod(
				period,
				needBlobsPeriod,
				needStartTemporaryBlobPeriod,
				timeSeriesGroup,
				moduleInstanceDescriptor.getPersistentId(),
				ensembleMember,
				forecastTime,
				effectiveSystemActivityDescriptor,
				chain
			);
		}
	}

	public long getLastTimeBefore(
		final long time,
		final TimeSeriesGroup timeSeriesGroup,
		final String grouper,
		final EnsembleMember ensembleMember,
		final ModuleRunDescriptor importBlobsModuleRunDescriptor,
		final SystemActivityDescriptor systemActivityDescriptor,
		final TaskRunDescriptor whatIfTaskRunDescriptor,
		final long forecastTime
	) {
		Arguments.require
			.notNull(timeSeriesGroup)
			.isTrue(timeSeriesGroup.isResolved())
			.not(timeSeriesGroup.isModuleRunRequired() && !whatIfTaskRunDescriptor.isNone());

		// No time before Long.MIN_VALUE exists, so it is returned directly.
		if (time == Long.MIN_VALUE) return Long.MIN_VALUE;
		final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		// simulated series use the system activity of the module run
		final SystemActivityDescriptor effectiveSystemActivityDescriptor;
		// Simulated types take the system activity from the task run of the import module run, and
		// give Long.MIN_VALUE when there is no import run.
		if (timeSeriesType.isSimulated()) {
			if (importBlobsModuleRunDescriptor.isNone()) return Long.MIN_VALUE;
			effectiveSystemActivityDescriptor = importBlobsModuleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
		} else {
			effectiveSystemActivityDescriptor = systemActivityDescriptor;
		}

		// A chain is passed only for simulated historical series.
		final ModuleRunChain chain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ?
			importBlobsModuleRunDescriptor.getChain() :
			null;

		// Reentrant storage-free lock, as in the other lookups.
		try (
			final AutoLock ignored = this.imp.isLockHeldByCurrentThread() ? null : this.imp.lockWithoutStorage()
		) {
			return this.imp.getLastTimeBefore(
				time,
				timeSeriesGroup,
				grouper,
				ensembleMember,
				effectiveSystemActivityDescriptor,
				whatIfTaskRunDescriptor,
				forecastTime,
				chain
			);
		}
	}

	public void analyzeBlobCorruption(
		final TimeSeriesBlob timeSeriesBlob,
		final TimeSeriesGroup timeSeriesGroup,
		final EnsembleMember ensembleMember,
		final byte[] bytes,
		final Exception e
	) throws DataStoreException {
		// Corruption is analyzed under the full lock, and failures are converted under the name e2
		// to keep the parameter e visible.
		try (final AutoLock ignored = imp.lock()) {
			imp.analyzeBlobCorruption(timeSeriesBlob, timeSeriesGroup, ensembleMember, bytes, e);
		} catch (final Exception e2) {
			throw DataStoreException.convert(e2);
		}
	}

	public void moveGridTimeSeriesBlobsToGridBinFile(final File formerGridBinFile) throws DataStoreException {
		// Full lock; the former grid bin file is passed as is.
		try (final AutoLock ignored = imp.lock()) {
			imp.moveGridTimeSeriesBlobsToGridBinFile(formerGridBinFile);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public int repairGridSynchLevels() throws DataStoreException {
		// Returns the count reported by imp, under the full lock.
		try (final AutoLock ignored = imp.lock()) {
			return imp.repairGridSynchLevels();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void delete(
		final SystemActivityDescriptor[] systemActivityDescriptors,
		final Predicate<TimeSeriesBlob> deleteCallBack
	) throws DataStoreException {
		// All blobs of the activities are referenced so they stay available while the predicate is
		// applied and the chosen ones are deleted.
		final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(systemActivityDescriptors, TimeSeriesQueries.ALL);
		try {
			delete(TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, deleteCallBack::test));
		} finally {
			// References are released even when the delete fails.
			decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	public void remove(final RowIdSet timeSeriesBlobRowIds) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlobRowIds);
		// An empty set returns without locking.
		if (timeSeriesBlobRowIds.isEmpty()) return;
		final TimeSeriesGroup[] timeSeriesGroups;
		try (final AutoLock ignored = imp.lock()) {
			timeSeriesGroups = imp.remove(timeSeriesBlobRowIds);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(timeSeriesGroups);
	}

	public void delete(final TimeSeriesBlob... timeSeriesBlobs) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlobs);
		// An empty array returns without locking; deletion runs under the full lock, then the
		// change event fires.
		if (timeSeriesBlobs.length == 0) return;
		final TimeSeriesGroup[] timeSeriesGroups;
		try (final AutoLock ignored = imp.lock()) {
			timeSeriesGroups = imp.delete(timeSeriesBlobs);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(timeSeriesGroups);
	}

	public void deleteMultiPartitionTemporary(
		final TaskRunDescriptor whatIfTaskRunDescriptor,
		final ModuleInstanceDescriptors underlyingModuleInstanceDescriptors,
		final RegionModuleInstanceDescriptors plumbingModuleInstanceDescriptors
	) throws DataStoreException {
		// Full lock; failures converted.
		try (final AutoLock ignored = imp.lock()) {
			imp.deleteMultiPartitionTemporary(whatIfTaskRunDescriptor, underlyingModuleInstanceDescriptors, plumbingModuleInstanceDescriptors);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void removeAllTemporaryIndices() throws DataStoreException {
		try (final AutoLock ignored = imp.lock()) {
			imp.removeAllTemporaryIndices();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public RowIdSet getLocalModificationPeriodSavedRowIds(final Period modificationPeriod) throws DataStoreException {
		try {
			// No lock is taken here; failures are converted.
			return imp.getLocalModificationSavedRowIds(modificationPeriod);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public RowIdSet getLocalModificationPeriodSavedRowIdsForManual(final Period modificationPeriod) throws DataStoreException {
		try {
			return imp.getLocalModificationPeriodSavedRowIdsForManual(modificationPeriod);
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void markDatabaseReading() {
		// These database reading statistics are forwarded to imp without any lock.
		imp.markDatabaseReading();
	}

	public void markDatabaseReadingFinished() {
		imp.markDatabaseReadingFinished();
	}

	public ElapsedTime getDatabaseReadStartElapsedTime() {
		return imp.getDatabaseReadElapsedTime();
	}

	public long getTotalDatabaseReadBytes() {
		return imp.getTotalDatabaseReadBytes();
	}

	public double getDatabaseReadProgress() {
		return imp.getDatabaseReadProgress();
	}

	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity()
		throws DataStoreException {
		try (final AutoLock ignored = imp.lock()) {
			return imp.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public long getMemorySize() {
		// Sum of this object's shallow size and the size imp reports.
		return clasz.getShallowMemorySize() +
			imp.getMemorySize();
	}

	public void startProfiling() {
		// Profiling and cache file statistics are forwarded to imp without locking.
		imp.startProfiling();
	}

	public void stopProfiling() {
		imp.stopProfiling();
	}

	public long getLoadedCacheFileBytes() {
		return imp.getLoadedCacheFileBytes();
	}

	public long getLoadedCacheFileNanos() {
		return imp.getLoadedCacheFileNanos();
	}

	public long getReloadedBytes() {
		return imp.getReloadedBytes();
	}

	// Brings the plurals of the queries up to date with the time series groups
	private void addPluralsOutsideLock(final TimeSeriesQueries timeSeriesQueries) {
		// Nothing to do for the none query, for ALL (compared by identity) or when the query's
		// plural version already equals the groups' version.
		if (timeSeriesQueries.isNone()) return;
		if (timeSeriesQueries == TimeSeriesQueries.ALL) return;
		if (timeSeriesQueries.getPluralVersion() == getTimeSeriesGroups().getPluralVersion()) return;
		// The compaction read lock keeps the groups from being compacted while plurals are copied;
		// the second argument is the index count, for example 42 when the highest index is 41.
		try (final AutoLock ignored = groupCompactReadLock.lockInterruptibly()) {
			timeSeriesQueries.addPlurals(
				getTimeSeriesGroups().getPluralVersion(),
				getTimeSeriesGroups().getMaxIndex() + 1,
				groupCompactReadLock);
		}
	}

	public void logReferences() {
		// Storage-free lock for these diagnostics and per-blob checks.
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.logReferences();
		}
	}

	public boolean isReferenced(final TimeSeriesBlob timeSeriesBlob) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.isReferenced(timeSeriesBlob);
		}
	}

	public boolean isMerged(final TimeSeriesBlob timeSeriesBlob) {
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			return imp.isMerged(timeSeriesBlob);
		}
	}

	public void findSampleTimeSeriesKeys(
		final Location location,
		final Period period,
		final TimeSeriesKeys timeSeriesKeys
	) {
		// The location must be non-null and not none.
		Arguments.require.notNullAndNotNone(location);
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.findSampleTimeSeriesKeys(location, period, timeSeriesKeys);
		}
	}

	void saveIfdRun(final TaskRunDescriptor ifdTaskRunDescriptor, final RegionLocations regionLocations) throws DataStoreException {
		// Only task runs whose system activity is of type IFD are accepted.
		Arguments.require.notNull(ifdTaskRunDescriptor).same(SystemActivityType.IFD, ifdTaskRunDescriptor.getSystemActivityDescriptor().getType());
		final SystemActivityDescriptor systemActivityDescriptor = ifdTaskRunDescriptor.getSystemActivityDescriptor();
		final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(1);
		final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		final TimeSeriesBlob[] timeSeriesBlobs;
		// temporarily marked temporary to reach the temporary blobs of the run
		systemActivityDescriptor.setTemporary(true);
		try {
			timeSeriesBlobs = incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		try {
			// For each blob: load and restore its unsaved segments with the temporary and saving
			// flags set, then save it as permanent with the flags cleared.
			for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
				systemActivityDescriptor.setTemporary(true);
				timeSeriesBlob.setSavingIfdRun(true);
				try {
					load(new TimeSeriesBlob[]{timeSeriesBlob}, TimeSeriesQueries.ALL, cache);
					timeSeriesBlob.restoreUnsavedBytesSegments(regionLocations, this);
				} finally {
					timeSeriesBlob.setSavingIfdRun(false);
					systemActivityDescriptor.setTemporary(false);
				}
				final boolean flushRequired;
				try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
					imp.saveAsPermanent(timeSeriesBlob);
					// The flush check is made under the lock, but flush itself runs after the lock
					// is closed.
					flushRequired = imp.isFlushRequired(timeSeriesBlob);
				}
				if (flushRequired) flush();
			}
		} finally {
			// The shared one-entry cache is cleared and all references released even if a blob
			// fails.
			clearCache(cache);
			decrementReferenceCounter(timeSeriesBlobs);
		}

		// The run's temporary files are removed last, with the descriptor briefly temporary again.
		try (final AutoLock ignored = imp.lockWithoutStorage(eventDispatchThread)) {
			systemActivityDescriptor.setTemporary(true);
			imp.deleteTemporaryRunTempFiles(systemActivityDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	public void disallowAccess() {
		// Returns without locking when access is already disallowed; failures while locking are
		// logged, not thrown.
		if (!imp.isAccessAllowed()) return;
		try (final AutoLock ignored = imp.lockWithoutStorage()) {
			imp.setAccessAllowed(false);
		} catch (final Exception e) {
			log.error(e);
		}
	}

	void close() {
		// Access is disallowed before imp is closed; close failures are logged rather than thrown.
		disallowAccess();
		try {
			imp.close();
		} catch (final Exception e) {
			log.error(e);
		}
	}
}
