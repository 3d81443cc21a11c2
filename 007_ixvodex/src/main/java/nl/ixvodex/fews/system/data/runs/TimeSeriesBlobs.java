/*
 * Wraps a TimeSeriesBlobsImpl in a locking facade for storing, finding, loading and deleting time
 * series blobs. Most operations take one of the impl's locks, delegate, turn failures into
 * DataStoreException and, after the lock is released, fire the matching listener sets. The lock is
 * either lock(), which also covers storage, or lockWithoutStorage(). A separate read/write lock
 * guards the time series group structures: readers of group internals hold its read lock, and
 * flush and compactIndexFiles use its write lock for compaction. Queries are prepared in two
 * steps, addPluralsOutsideLock before an impl lock and imp.addPluralsInsideLock once it is held.
 * Several operations first try under the cheaper lock, then retry under the storage lock, or loop
 * until the impl returns a non-null result.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data structure to store timeseries for a FEWS forecasting system.
 * <p/>
 * <p>Timeseries are stored in TimeSeriesBlobs.</p>
 * <p>Access to the underlying implementation is guarded by locks.
 *
 * @see TimeSeriesGroup
 * @see FewsTimeSeriesHeaders
 */
public final class TimeSeriesBlobs implements MemorySizeProvider {
	
	/**
	 * Used by getMemorySize to add the shallow size of this object to the impl's own size.
	 */
	public static final Clasz<TimeSeriesBlobs> clasz = Clasz.get(TimeSeriesBlobs.class);
	
	/**
	 * Only used by close, to log a failure instead of throwing it.
	 */
	private static final Logger log = LogManager.getLogger();

	/**
	 * Equals 86,400,000 milliseconds: 1000 ms times 60 seconds times 60 minutes times 24 hours.
	 */
	public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 1000L * 60 * 60 * 24; //1 day

	/**
	 * Holds all blob, index and cache state. Every data operation in this class delegates to it,
	 * and the impl's own locks (lock, lockWithoutStorage, the per-descriptor locks and tryLock)
	 * guard that state.
	 */
	private final TimeSeriesBlobsImpl imp;

	/**
	 * Stored and returned without any lock. It stays null until setExternalDataIntegrationHook is
	 * called, and no method of the hook is called in this class.
	 */
	private ExternalDataIntegrationHook externalDataIntegrationHook = null;

	/**
	 * Receives arrays of groups whose data changed, from adds, deletes, removes, compaction and
	 * refresh. In the shown methods it is fired only after the impl lock has been released.
	 */
	private final Listeners<TimeSeriesGroup[]> changeListeners;
	/**
	 * Receives groups that the impl reported as new while adding blobs or modifiers, or while
	 * refreshing.
	 */
	private final Listeners<TimeSeriesGroup[]> newTimeSeriesListeners;
	/**
	 * Fired by add with the system activity of each non-temporary blob, and by refresh with the
	 * activities collected by the impl.
	 */
	private final Listeners<SystemActivityDescriptor[]> newBlobListeners;
	/**
	 * Receives the blobs written by flush. When this set is empty, flush passes a null list to the
	 * impl instead of collecting blobs.
	 */
	private final Listeners<TimeSeriesBlob[]> flushListeners;
	/**
	 * Fired by add only when markTimeSeriesLocallyAvailable on the blob's system activity returns
	 * true, and by refresh with the activities the impl collected.
	 */
	private final Listeners<SystemActivityDescriptor[]> systemActivityFirstBlobAddedListeners;
	/**
	 * Fired by add only for groups that require a module run whose task run's
	 * markSimulatedTimeSeriesAvailable returns true, and by refresh with the task runs the impl
	 * collected.
	 */
	private final Listeners<TaskRunDescriptor[]> taskRunFirstSimulatedBlobAddedListeners;

	/**
	 * Guards compaction of time series groups. Readers hold the read lock while they use group
	 * internals. flush takes the write lock with tryLock, and compactIndexFiles hands both locks
	 * to the impl.
	 */
	private final ReentrantReadWriteLock groupCompactLock = new ReentrantReadWriteLock();
	/**
	 * These AutoLock wrappers, not the raw lock, are passed into the impl and into
	 * TimeSeriesQueries.addPlurals, so they all use the same lock instance.
	 */
	private final AutoLock groupCompactReadLock = new AutoLock(groupCompactLock.readLock());
	private final AutoLock groupCompactWriteLock = new AutoLock(groupCompactLock.writeLock());

	public TimeSeriesBlobs(TimeSeriesBlobsStorage storage, ExternalTables externalTables, TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptors systemActivityDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, long loadCacheSize, Caches caches, long defaultReferenceCacheSize, ListenersFactory listenerFactory) {
		// Only these four arguments are checked for null; the other arguments go to the impl
		// unchecked.
		Arguments.require //
			.notNull(storage) //
			.notNull(externalTables) //
			.notNull(systemActivityDescriptors) //
			.notNull(moduleRunDescriptors);
		imp = new TimeSeriesBlobsImpl(storage, externalTables, taskRunDescriptors, systemActivityDescriptors, moduleRunDescriptors, modifierDescriptors, loadCacheSize, caches, defaultReferenceCacheSize);
		// Each listener set is a separate instance from its own get() call, so registering on one
		// set does not affect the others.
		changeListeners = listenerFactory.get();
		newTimeSeriesListeners = listenerFactory.get();
		newBlobListeners = listenerFactory.get();
		flushListeners = listenerFactory.get();
		systemActivityFirstBlobAddedListeners = listenerFactory.get();
		taskRunFirstSimulatedBlobAddedListeners = listenerFactory.get();
	}

	public Iterator<TimeSeriesBlob> newToOldIterator(TimeSeriesGroup timeSeriesGroup, IntSet ensembleMemberIndices, CompoundSortedIterator storageFilter) {
		// Iteration is only defined for a resolved, singular group; plural or unresolved groups
		// fail here.
		Arguments.require //
			.notNull(timeSeriesGroup) //
			.isTrue(timeSeriesGroup.isResolved()) //
			.isTrue(timeSeriesGroup.isSingular());
		// The read lock is released when this method returns. The impl is therefore also given
		// groupCompactReadLock together with the storage filter.
		try (AutoLock _ = groupCompactReadLock.lockInterruptibly()) {
			return imp.newToOldIterator(timeSeriesGroup, ensembleMemberIndices, storageFilter, groupCompactReadLock);
		}
	}

	/**
	 * Returns the total number of referenced blobs.
	 */
	public int getReferencedBlobsCount() {
		// Counting needs only in-memory state, so the storage part of the impl lock is not taken.
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getReferencedBlobsCount();
		}
	}

	public int getCachedLoadedCount() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getCachedLoadedCount();
		}
	}

	public TimeSeriesBlob getCachedLoaded(int index) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getCachedLoaded(index);
		}
	}

	public TimeSeriesBlob[] getUnsaved() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getUnsaved();
		}
	}

	public int getCachedReferencedCount() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount();
		}
	}

	public TimeSeriesBlob getCachedReferencedCount(int index) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount(index);
		}
	}

	/**
	 * Failures in the check, including interruption while waiting for the lock, reach the caller
	 * as DataStoreException.
	 */
	public boolean isCompactIndexFilesRequired() throws DataStoreException {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.isCompactIndexFilesRequired();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getLastCompactCacheTime() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getLastCompactCacheTime();
		}
	}

	/**
	 * No impl lock is taken here. The impl receives both compaction locks and fills changedGroups,
	 * and the change event fires only when that list is not empty. The return value is the impl's
	 * result either way.
	 */
	public boolean compactIndexFiles(boolean force) throws DataStoreException {
		try {
			List<TimeSeriesGroup> changedGroups = new ArrayList<TimeSeriesGroup>();
			boolean ok = imp.compactIndexFiles(groupCompactReadLock, groupCompactWriteLock, changedGroups, force);
			if (changedGroups.isEmpty()) return ok;
			changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));
			return ok;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Deletes a given type of timeseries and fires a change event for the deleted groups.
	 *
	 * @param timeSeriesType The type of timeseries to delete
	 */
	public void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws DataStoreException {
		// The impl reports that nothing was deleted by returning the shared empty array. Only that
		// identical instance suppresses the change event below.
		TimeSeriesGroup[] deletedGroups;
		try (AutoLock _ = imp.lock()) {
			deletedGroups = imp.deleteTimeSeriesType(timeSeriesType);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (deletedGroups != TimeSeriesGroup.clasz.emptyArray()) changeListeners.fire(deletedGroups);
	}

	public void deleteTemporaryRuns(SystemActivityDescriptor... systemActivityDescriptors) throws DataStoreException {
		// Each descriptor must be temporary; a non-temporary one fails the argument check before
		// any lock is taken.
		Arguments.require.notNull(systemActivityDescriptors).isTrueForEach(SystemActivityDescriptor::isTemporary, systemActivityDescriptors);
		TimeSeriesGroup[] deletedGroups;
		// The lock covers only the given system activities and is told whether the caller is the
		// event dispatch thread.
		try (AutoLock _ = imp.lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread())) {
			deletedGroups = imp.deleteTemporaryRuns(systemActivityDescriptors);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (deletedGroups != TimeSeriesGroup.clasz.emptyArray()) changeListeners.fire(deletedGroups);
	}

	public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		// The flag must always reach the impl. An Interruption while acquiring the lock is
		// therefore remembered and the attempt repeated. For example, if the first attempt is
		// interrupted and the second succeeds, the thread's interrupt status is set again just
		// before returning.
		boolean interrupted = false;
		while (true) {
			try {
				try (AutoLock _ = imp.lockWithoutStorage()) {
					imp.setRollingBarrelRunning(rollingBarrelRunning);
				}
				if (interrupted) Thread.currentThread().interrupt();
				return;
			} catch (Interruption _) {
				interrupted = true;
			}
		}
	}

	public void trimIndicesToSize() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.trimIndicesToSize();
		}
	}

	/**
	 * Refreshes the blobs and fires the listeners for the changes found.
	 */
	void refresh(long earliestCreationTimeToInclude, boolean setLastModuleDescriptorReadFromDisk) throws Exception {
		// The impl fills the five sets under its own locking. Because they are sets, a group or
		// descriptor reported several times is fired once. Each listener set fires only if its set
		// is non-empty, in the fixed order: changes, new groups, new blobs, first blobs, first
		// simulated task runs.
		Set<TimeSeriesGroup> changedGroups = new HashSet<TimeSeriesGroup>(10);
		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<TimeSeriesGroup>(10);
		Set<SystemActivityDescriptor> newBlobActivities = new HashSet<SystemActivityDescriptor>(10);
		Set<SystemActivityDescriptor> firstBlobActivities = new HashSet<SystemActivityDescriptor>(10);
		Set<TaskRunDescriptor> firstSimulatedTaskRuns = new HashSet<TaskRunDescriptor>(10);
		imp.refresh(changedGroups, newTimeSeriesGroups, newBlobActivities, firstBlobActivities, firstSimulatedTaskRuns, earliestCreationTimeToInclude, setLastModuleDescriptorReadFromDisk, groupCompactReadLock);
		if (!changedGroups.isEmpty()) changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));
		if (!newTimeSeriesGroups.isEmpty()) newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesGroups));
		if (!newBlobActivities.isEmpty()) newBlobListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(newBlobActivities));
		if (!firstBlobActivities.isEmpty()) systemActivityFirstBlobAddedListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(firstBlobActivities));
		if (!firstSimulatedTaskRuns.isEmpty()) taskRunFirstSimulatedBlobAddedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(firstSimulatedTaskRuns));
	}

	public boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
		Arguments.require //
			.notNull(timeSeriesGroup) //
			.notNull(moduleInstanceDescriptor) //
			.notNull(ensembleMember);
		synchronized (this) {} // Waits until no other thread holds the monitor of this object
		// The impl walks group structures that compaction under the write lock could rebuild, so
		// the read lock is held for the whole call and also passed along.
		try (AutoLock _ = groupCompactReadLock.lockInterruptibly()) {
			return imp.isAnyBlobAvailable(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, groupCompactReadLock);
		}
	}

	/**
	 * Gets the saved row ids matching the given system activities and queries.
	 */
	public RowIdList getSavedSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		Arguments.require //
			.notNull(systemActivityDescriptors);
		// This first step may extend the queries under the compaction read lock. It returns at
		// once for the NONE and ALL queries and when their plural version already matches the
		// groups. The impl finishes the preparation under its own lock.
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock _ = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				return imp.getSavedSystemActivityRowIds(systemActivityDescriptors, timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * This method was created for Archive integration.
	 */
	@Deprecated
	public RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet systemActivityRowIds, TimeSeriesQueries timeSeriesQueries) {
		addPluralsOutsideLock(timeSeriesQueries);
		// Unlike getSavedSystemActivityRowIds, this runs under the lock without storage and does
		// not convert failures to DataStoreException.
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getRowIdsByPassPrivateAccessForArchive(systemActivityRowIds, timeSeriesQueries);
		}
	}

	/**
	 * Finds the row ids of external forecast time series that are invisible for the given task run.
	 */
	public void findInvisibleExternalForecastRowIds(TaskRunDescriptor ownedTaskRunDescriptor, RowIdSet rowIds) throws DataStoreException {
		try {
			// No lock is taken here; the impl call runs directly, and any failure is converted.
			imp.findInvisibleExternalForecastRowIds(ownedTaskRunDescriptor, rowIds);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TimeSeriesGroups getTimeSeriesGroups() {
		// Returned without locking; callers that use group internals must take care of their own
		// locking.
		return imp.getTimeSeriesGroups();
	}

	public Ensembles getEnsembles() {
		return imp.getEnsembles();
	}

	/**
	 * Finds last creation time of any external forecast excluding whatIf and modifier and temporary runs. Queries are used to restrict search.
	 */
	public long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
		// Unlike several other query methods, a null query set is rejected here before any
		// preparation.
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(timeSeriesQueries);
		}
	}

	public Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try {
			// Only the lock for this one system activity is taken, not the lock for all
			// activities.
			try (AutoLock _ = imp.lock(systemActivityDescriptor)) {
				return imp.getWrittenPeriod(systemActivityDescriptor);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Finds task run descriptor of last forecast. Queries are used to restrict.
	 */
	public TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock _ = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				return imp.getLastForecast(timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		// The group must be resolved before forecast times can be looked up.
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getExternalForecastTimes(timeSeriesGroup);
		}
	}

	/**
	 * Finds the last external forecast time for the given time series.
	 *
	 * @param timeSeriesGroup           The TimeSeriesGroup of the timeseries that must be checked for external forecasts
	 * @param moduleInstanceDescriptor  The module instance descriptor in the time series group which must be checked for external forecasts time series
	 * @param ensembleMember            The ensemble Member in the time series group which must be checked for external forecasts time series
	 * @param timeSeriesSubPeriod       The period that must be contained in the external forecast time series period
	 * @param systemActivityDescriptor  The system activity descriptor
	 * @param ownedTaskRunDescriptor    The active task run
	 * @param ignoreWhatIfRequired      Whether or not to ignore what if runs
	 * @param ignoreModifierRequired    Whether or not to ignore modifiers in lookup
	 * @param privateSystemActivityRows to be excluded from result
	 * @return The last external forecast time
	 */
	public long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, Period timeSeriesSubPeriod, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor ownedTaskRunDescriptor, boolean ignoreWhatIfRequired, boolean ignoreModifierRequired, RowIdSet privateSystemActivityRows) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		try {
			// The impl lock chosen by the private lock helper is taken first, then the compaction
			// read lock. They are released in reverse order when the block ends.
			try (AutoLock _ = lock(timeSeriesGroup, ownedTaskRunDescriptor); AutoLock __ = groupCompactReadLock.lockInterruptibly()) {
				return imp.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, timeSeriesSubPeriod, systemActivityDescriptor, ownedTaskRunDescriptor, ignoreWhatIfRequired, ignoreModifierRequired, privateSystemActivityRows);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	private AutoLock lock(TimeSeriesGroup timeSeriesGroup, TaskRunDescriptor ownedTaskRunDescriptor) throws Exception {
		// Storage access is needed when the group contains a modifier, when a task run is owned,
		// or when the type is temporary. For example, a non-temporary group without modifiers,
		// queried with TaskRunDescriptor.NONE, gets only lockWithoutStorage.
		if (timeSeriesGroup.containsModifier() || ownedTaskRunDescriptor != TaskRunDescriptor.NONE || timeSeriesGroup.getTimeSeriesType().isTemporary()) return imp.lock();
		return imp.lockWithoutStorage();
	}

	/**
	 * Increments reference counts to blobs referenced by the given system activity descriptors and queries.
	 * <p/>
	 * The caller MUST call {@link #decrementReferenceCounter(TimeSeriesBlob[])} on all returned blobs after the reading is done.
	 *
	 * @see #decrementReferenceCounter(TimeSeriesBlob[])
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			while (true) {
				// A null result from the impl means the counters could not be raised under the
				// current state. The continue leaves the try block, which releases the lock before
				// the next attempt, so other threads can proceed between attempts.
				try (AutoLock _ = imp.lock(systemActivityDescriptors)) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] result = imp.incrementReferenceCounter(systemActivityDescriptors, timeSeriesQueries);
					if (result == null) continue;
					return result;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Increments reference counts to blobs referenced by the given system activity descriptors of the given time series type and value type.
	 * <p/>
	 * The caller MUST call {@link #decrementReferenceCounter(TimeSeriesBlob[])} on all returned blobs after the reading is done.
	 *
	 * @see #decrementReferenceCounter(TimeSeriesBlob[])
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesType timesSeriesType, TimeSeriesValueType timeSeriesValueType) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors);
		try {
			while (true) {
				// Selection is by type and value type, not by queries, so no plural preparation is
				// needed before locking.
				try (AutoLock _ = imp.lock(systemActivityDescriptors)) {
					TimeSeriesBlob[] result = imp.incrementReferenceCounter(systemActivityDescriptors, timesSeriesType, timeSeriesValueType);
					if (result == null) continue;
					return result;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Increments reference counts to the blobs matching the given queries.
	 * <p/>
	 * The caller MUST call {@link #decrementReferenceCounter(TimeSeriesBlob[])} on all returned blobs.
	 *
	 * @see #decrementReferenceCounter(TimeSeriesBlob[])
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			// Attempts alternate between the two locks. The first attempt uses lockWithoutStorage
			// and passes true. A null result switches to the full lock, which passes false.
			// Another null result switches back, and so on until a non-null array is returned.
			boolean storageUsageRequired = false;
			while (true) {
				if (storageUsageRequired) {
					// Lock all, including storage
					try (AutoLock _ = imp.lock()) {
						imp.addPluralsInsideLock(timeSeriesQueries);
						TimeSeriesBlob[] result = imp.incrementReferenceCounter(timeSeriesQueries, false);
						if (result != null) return result;
					}
					storageUsageRequired = false;
				} else {
					// Lock all but storage first
					try (AutoLock _ = imp.lockWithoutStorage()) {
						imp.addPluralsInsideLock(timeSeriesQueries);
						TimeSeriesBlob[] result = imp.incrementReferenceCounter(timeSeriesQueries, true);
						if (result != null) return result;
					}
					storageUsageRequired = true;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Increments reference counts to the blobs to amalgamate that match the given queries.
	 *
	 * @see #decrementReferenceCounter(TimeSeriesBlob[] ) when done with all blobs
	 */
	public TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			while (true) {
				// Amalgamation always uses the full lock, including storage, and retries until the
				// impl returns a non-null array.
				try (AutoLock _ = imp.lock()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] result = imp.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
					if (result == null) continue;
					return result;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Decrements reference counters of given blobs which were earlier returned by {@link #incrementReferenceCounter(TimeSeriesQueries)}.
	 *
	 * @see #incrementReferenceCounter(TimeSeriesQueries)
	 */
	public void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
		// A null array or a null element is rejected. An empty array returns without taking a
		// lock.
		Arguments.require.notNull(blobs).notContainsNull(blobs);
		if (blobs.length == 0) return;
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.decrementReferenceCounter(blobs);
		}
	}

	public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try {
			// No lock is taken for a new blob id; the impl call is made directly.
			return imp.newBlobId(systemActivityDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long newCreationTime() throws DataStoreException {
		try {
			return imp.newCreationTime();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Adds a new blob and flushes when required. Returns false when the blob was not added.
	 */
	public boolean add(TimeSeriesBlob timeSeriesBlob, TimeSeriesBlob replacedTimeSeriesBlob, boolean boostCurrentEnsembleMember, boolean fireEvent) throws DataStoreException {
		// The replaced blob's period must lie inside the new blob's period, the new period must
		// lie inside the supported time stamp period, and modifier groups are refused; modifiers
		// go through addModifier.
		Arguments.require.notNull(timeSeriesBlob).isTrue(replacedTimeSeriesBlob == null || timeSeriesBlob.getPeriod().contains(replacedTimeSeriesBlob.getPeriod())).isTrue(imp.getSupportedTimeStampPeriod().contains(timeSeriesBlob.getPeriod())).not(timeSeriesBlob.getTimeSeriesGroup().isModifier());
		TaskRunDescriptor taskRunDescriptor = timeSeriesBlob.getTaskRunDescriptor();
		// Writing is allowed without a task run, or for a task run that is still running.
		if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isRunning()) throw new IllegalStateException("Can not write time series for a not running task run");
		if (timeSeriesBlob.getTimeSeriesGroup().isModifier()) throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
		// Only non-temporary output of a task run widens the run's recorded output period. This
		// happens before the blob is stored, so it is recorded even when the impl then refuses the
		// blob.
		if (taskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesBlob.getTimeSeriesGroup().isModifier() && !timeSeriesBlob.isTemporary()) { // Only keep track of real time series of module run
			taskRunDescriptor.addTimeSeriesOutputPeriod(timeSeriesBlob.getPeriod());
		}
		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<TimeSeriesGroup>(1);
		boolean flushRequired;
		try {
			try (AutoLock _ = imp.lockWithoutStorage()) {
				// When the impl refuses the blob, the method returns false before any flush or
				// event.
				if (! imp.addWithoutFlush(timeSeriesBlob, replacedTimeSeriesBlob, boostCurrentEnsembleMember, newTimeSeriesGroups)) return false;
				// The need to flush is decided under the lock, but flush runs after the lock is
				// released because it takes the impl locks itself.
				flushRequired = imp.isFlushRequired(timeSeriesBlob);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		if (flushRequired) flush();

		// Temporary blobs fire no blob, first-blob or first-simulated events.
		if (!timeSeriesBlob.isTemporary()) {
			newBlobListeners.fire(new SystemActivityDescriptor[] { timeSeriesBlob.getSystemActivityDescriptor() });
			if (timeSeriesBlob.getSystemActivityDescriptor().markTimeSeriesLocallyAvailable()) systemActivityFirstBlobAddedListeners.fire(new SystemActivityDescriptor[] { timeSeriesBlob.getSystemActivityDescriptor() });
			if (timeSeriesBlob.getTimeSeriesGroup().isModuleRunRequired() && taskRunDescriptor.markSimulatedTimeSeriesAvailable()) taskRunFirstSimulatedBlobAddedListeners.fire(new TaskRunDescriptor[] { taskRunDescriptor });
		}
		// With fireEvent false, no change or new-time-series event fires here;
		// fireChangeEvent(TimeSeriesGroup[]) can fire them later.
		if (fireEvent) {
			changeListeners.fire(new TimeSeriesGroup[] { timeSeriesBlob.getTimeSeriesGroup() });
			if (!newTimeSeriesGroups.isEmpty()) newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesGroups));
		}
		return true;
	}

	public TimeSeriesBlob addModifier(ModifierDescriptor modifierDescriptor, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, TimeSeriesModifier timeSeriesModifier) throws DataStoreException {
		// The modifier descriptor must be non-null, must not be NONE and must not be a template.
		// The group must be resolved and be a modifier group.
		Arguments.require //
			.notNull(timeSeriesGroup).notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not(modifierDescriptor.isTemplate()) //
			.notNull(timeSeriesModifier).isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isModifier());
		// This check applies only when the modifier's class is exactly
		// TimeValueTimeSeriesModifier, not a subclass. Its encoded time step must then equal the
		// group's encoded time step.
		if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class && !((TimeValueTimeSeriesModifier) timeSeriesModifier).getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())) throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())");
		TimeSeriesBlob result;
		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<TimeSeriesGroup>(1);
		try (AutoLock _ = imp.lock()) {
			// The creation time is drawn while the full lock is held. newCreationTime calls the
			// impl directly and takes no lock of this class.
			result = imp.addModifier(modifierDescriptor, timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, newCreationTime(), timeSeriesModifier, newTimeSeriesGroups);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		// The change event for the group fires after the lock is released, even when no new groups
		// were reported.
		changeListeners.fire(new TimeSeriesGroup[] { timeSeriesGroup });
		if (!newTimeSeriesGroups.isEmpty()) newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesGroups));
		return result;
	}

	void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				imp.updateSynchLevel(modifierDescriptors, synchLevel);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				imp.updateExpiryTime(systemActivityDescriptor, expiryTime);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * @see #decrementReferenceCounter(TimeSeriesBlob[])
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		// An empty array returns the shared empty blob array without locking. Otherwise the full
		// lock is taken and the call retried until the impl returns a non-null array.
		if (modifierDescriptors.length == 0) return TimeSeriesBlob.clasz.emptyArray();
		try {
			while (true) {
				try (AutoLock _ = imp.lock()) {
					TimeSeriesBlob[] result = imp.incrementReferenceCounter(modifierDescriptors);
					if (result == null) continue;
					return result;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Collects keys of all time series created by the given modifier.
	 */
	public void findModifierTimeSeriesKeys(ModifierDescriptor modifierDescriptor, TimeSeriesKeys timeSeriesKeys) throws DataStoreException {
		// NONE has no time series, so nothing is added to the keys.
		if (modifierDescriptor == ModifierDescriptor.NONE) return;
		try {
			try (AutoLock _ = imp.lockWithoutStorage()) {
				imp.findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, TimeSeriesKeys timeSeriesKeys) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.findTimeSeriesKeys(timeSeriesGroup, timeSeriesKeys);
		}
	}

	public void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, BiPredicate<String, EnsembleMember> filter, TimeSeriesKeys timeSeriesKeys) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.findTimeSeriesKeys(timeSeriesGroup, filter, timeSeriesKeys);
		}
	}

	/**
	 * Gets the ModuleInstanceDescriptor of the last module instance for the given TimeSeriesGroup.
	 *
	 * @param timeSeriesGroup The timeSeriesGroup
	 * @return The ModuleInstanceDescriptor of the last module instance
	 */
	public ModuleInstanceDescriptor getLastModuleInstanceModuleInstanceDescriptor(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptors privateModuleDescriptors, EnsembleMember privateEnsembleMainMember, TimeSeriesType privateAccessTimeSeriesType, RegionModuleInstanceDescriptors privateRegionModuleInstances) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getLastModuleInstanceDescriptor(timeSeriesGroup, privateModuleDescriptors, privateEnsembleMainMember, privateAccessTimeSeriesType, privateRegionModuleInstances);
		}
	}

	/**
	 * Retrieves the cancelable blob for the given time series and creation time.
	 */
	public TimeSeriesBlob getCancelableBlob(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, long timeSeriesCreationTime, SystemActivityDescriptor systemActivityDescriptor) {
		// A creation time other than Long.MIN_VALUE is only accepted for types with an external
		// forecast time. The lookup itself runs without any lock.
		Arguments.require.not(!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && timeSeriesCreationTime != Long.MIN_VALUE);
		return imp.getCancelableBlob(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember.asList(), timeSeriesCreationTime, systemActivityDescriptor);
	}

	public void flush() throws DataStoreException {
		// This check runs without a lock. Blobs added after it are left for a later flush.
		if (!imp.hasUnsavedBlobs()) return;
		boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		List<TimeSeriesBlob> flushedBlobs = null;
		// flushedBlobs stays null when no flush listener is registered.
		if (!flushListeners.isEmpty()) flushedBlobs = new ArrayList<TimeSeriesBlob>();
		boolean flushed;
		try {
			// First try to flush without the storage lock
			try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
				// The first attempt passes true, without the storage lock. Only if the impl
				// returns false is the flush repeated under the full lock with false, where it is
				// expected to succeed.
				flushed = imp.flush(true, flushedBlobs);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (!flushed) {
			try (AutoLock _ = imp.lock(eventDispatchThread)) {
				flushed = imp.flush(false, flushedBlobs);
				assert flushed;
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
		// Flush listeners fire after both locks have been released, with the blobs collected over
		// both attempts.
		if (flushedBlobs != null) flushListeners.fire(TimeSeriesBlob.clasz.newArrayFrom(flushedBlobs));
		// Only compact the groups when enough unused plural reference memory has accumulated
		TimeSeriesGroups timeSeriesGroups = getTimeSeriesGroups();
		// 1024 times 1024 is 1,048,576 bytes. Below that amount of unused plural reference memory,
		// compaction is skipped.
		if (timeSeriesGroups.getUnusedPluralReferenceMemorySize() < 1024L * 1024L) return;
		try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
			// tryLock returns null when another thread holds the compaction lock for reading or
			// writing. In that case compaction is skipped and the method returns instead of
			// blocking.
			try (AutoLock _1 = groupCompactWriteLock.tryLock()) {
				if (_1 == null) return;
				timeSeriesGroups.compact(groupCompactWriteLock);
			}
		}
	}

	public void cancelUnflushed(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
		try {
			try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
				imp.cancelUnflushed(systemActivityDescriptor);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Loads blobs, that is sets up binary data fields such that time series are readable, for the time series
	 * in the given queries.
	 */
	public void load(TimeSeriesBlob[] blobs, TimeSeriesQueries loadTimeSeriesQueries, TimeSeriesBlobsCache activeTimeSeriesCache) throws DataStoreException {
		Arguments.require.notNull(blobs).notNull(loadTimeSeriesQueries).notNull(activeTimeSeriesCache);
		// An empty blob array returns before any query preparation or locking.
		if (blobs.length == 0) return;
		addPluralsOutsideLock(loadTimeSeriesQueries);

		boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

		TimeSeriesBlobsImpl imp = this.imp;
		try {
			// The first attempt passes true and uses only the lock without storage. If tryLoad
			// does not finish, the loop retries under the full lock with false until it does. The
			// query preparation inside the lock is repeated on each attempt.
			try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
				imp.addPluralsInsideLock(loadTimeSeriesQueries);
				if (imp.tryLoad(blobs, loadTimeSeriesQueries, activeTimeSeriesCache, true)) return;
			}
			while (true) {
				try (AutoLock _ = imp.lock(eventDispatchThread)) { // Retry with the storage locked as well
					imp.addPluralsInsideLock(loadTimeSeriesQueries);
					if (imp.tryLoad(blobs, loadTimeSeriesQueries, activeTimeSeriesCache, false)) return;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return imp.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}

	/**
	 * Clears the given active timeseries cache.
	 */
	public void clearCache(TimeSeriesBlobsCache activeTimeSeriesCache) {
		// An empty cache is left alone without taking a lock.
		if (activeTimeSeriesCache.isEmpty()) return;
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.clearCache(activeTimeSeriesCache);
		}
	}

	/**
	 * Loads time series only when the additional memory size does not exceed the load cache size.
	 * All time series are loaded when they fit, otherwise only the queried ones when they fit.
	 *
	 * @return true if loading was executed, false if nothing was done.
	 */
	public boolean loadWhenNotExceedingCacheSize(TimeSeriesBlob[] timeSeriesBlobs, TimeSeriesQueries queries, TimeSeriesBlobsCache activeTimeSeriesCache) throws DataStoreException {
		// Sizes are computed before any lock, against the current load cache size. For example,
		// with a 100 MB cache, loading everything needing 150 MB and the queried series needing 40
		// MB, only the queried series are loaded; if they needed 120 MB, nothing would be loaded
		// and false returned.
		long completeMemorySize = TimeSeriesBlob.getAdditionalLoadMemorySize(timeSeriesBlobs, TimeSeriesQueries.ALL);
		if (completeMemorySize <= imp.getLoadCacheSize()) {
			load(timeSeriesBlobs, TimeSeriesQueries.ALL, activeTimeSeriesCache);
			return true;
		}
		long partialMemorySize = TimeSeriesBlob.getAdditionalLoadMemorySize(timeSeriesBlobs, queries);
		if (partialMemorySize <= imp.getLoadCacheSize()) {
			load(timeSeriesBlobs, queries, activeTimeSeriesCache);
			return true;
		}
		return false;
	}

	public long getLoadCacheSize() {
		return imp.getLoadCacheSize();
	}

	/**
	 * These limits are read and set on the impl without taking any lock here.
	 */
	public void setLoadCacheSize(long loadCacheSize) {
		imp.setLoadCacheSize(loadCacheSize);
	}

	public long getReferenceCacheSize() {
		return imp.getReferenceCacheSize();
	}

	public void setReferenceCacheSize(long referenceCacheSize) {
		imp.setReferenceCacheSize(referenceCacheSize);
	}

	public long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return imp.getUnsavedBlobsMaxMemorySizeBeforeFlush();
	}

	public void setUnsavedBlobsMaxMemorySizeBeforeFlush(long unsavedBlobsMaxMemorySizeBeforeFlush) {
		imp.setUnsavedBlobsMaxMemorySizeBeforeFlush(unsavedBlobsMaxMemorySizeBeforeFlush);
	}

	public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int timeSeriesIndex, boolean ensureLoaded) throws DataStoreException {
		// Passes pollingGentleMode false, so this call may block waiting for the lock.
		return getBytes(timeSeriesBlob, timeSeriesIndex, ensureLoaded, false);
	}

	public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int timeSeriesIndex, boolean ensureLoaded, boolean pollingGentleMode) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlob);
		// A blob whose load has failed returns null without any new load attempt.
		if (timeSeriesBlob.isLoadFailed()) return null; // Never load corrupt blob
		byte[] timeSeriesBytes = timeSeriesBlob.getBytes(timeSeriesIndex);
		if (timeSeriesBytes != null) return timeSeriesBytes;
		if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved()) return null;
		// Check time merging
		TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
		// For a blob that has merged blobs but is not itself time merged, the deepest merged blob
		// may already hold the bytes, which avoids taking a lock.
		if (deepestMergedBlob != null && !timeSeriesBlob.isTimeMerged()) {
			TimeSeriesGroup allMembers = timeSeriesBlob.getTimeSeriesGroup();
			int memberCount = allMembers.size();
			// A time series index combines a group member and an ensemble member: index =
			// ensembleIndex * memberCount + memberIndex. For example, with 3 members index 7 is
			// member 7 % 3 = 1 of ensemble member 7 / 3 = 2. The same position is looked up again
			// in the deepest merged blob's own index layout.
			int directIndex = deepestMergedBlob.getIndex(allMembers.get(timeSeriesIndex % memberCount), timeSeriesBlob.getEnsembleMembers().get(timeSeriesIndex / memberCount));
			byte[] directBytes = deepestMergedBlob.getBytes(directIndex);
			if (directBytes != null) return directBytes;
			if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved()) return null;
		}
		// Load bytes
		timeSeriesBytes = getBytesAcquiringLock(timeSeriesBlob, timeSeriesIndex, ensureLoaded, true);
		if (timeSeriesBytes != null) return timeSeriesBytes;
		if (pollingGentleMode) return null;
		timeSeriesBytes = getBytesAcquiringLock(timeSeriesBlob, timeSeriesIndex, ensureLoaded, false);
		return timeSeriesBytes;
	}

	private byte[] getBytesAcquiringLock(TimeSeriesBlob blob, int timeSeriesIndex, boolean ensureLoaded, boolean tryLock) throws DataStoreException {
		// Uses the same index arithmetic as getBytes. The index is split into the explicit group
		// member (index % group size) and the ensemble member (index / group size), and a single
		// query for that pair is built over any time.
		TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(1);
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		TimeSeriesGroup explicitTimeSeriesGroup = timeSeriesGroup.get(timeSeriesIndex % timeSeriesGroup.size());
		EnsembleMember ensembleMember = blob.getEnsembleMembers().get(timeSeriesIndex / timeSeriesGroup.size());
		timeSeriesQueries.add(explicitTimeSeriesGroup, blob.getModuleInstanceId(), ensembleMember, Period.ANY_TIME);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			// tryLock is expected to return null only in try mode; in blocking mode the assert
			// expects a lock.
			try (AutoLock lock = imp.tryLock(blob.getSystemActivityDescriptor(), ensureLoaded, tryLock)) {
				assert tryLock || lock != null; // Expect to get lock if not try
				if (lock == null) return null; // Lock not available
				// Double check for filled bytes at this moment
				byte[] timeSeriesBytes = blob.getBytes(timeSeriesIndex);
				if (timeSeriesBytes != null) return timeSeriesBytes;
				// A time merged blob without bytes at this point cannot be reloaded, so this
				// fails.
				if (blob.isTimeMerged()) throw new DataStoreException("bytes lost of time merged blob" + this);
				// Check merged blobs again
				TimeSeriesBlob deepestMergedBlob = blob.getDeepestMergedBlob();
				// From here on the deepest merged blob is used, with the index looked up again in
				// that blob's layout. It is the blob that is referenced and loaded below.
				if (deepestMergedBlob != null) {
					blob = deepestMergedBlob;
					timeSeriesIndex = blob.getIndex(explicitTimeSeriesGroup, ensembleMember);
					timeSeriesBytes = blob.getBytes(timeSeriesIndex);
					if (timeSeriesBytes != null) return timeSeriesBytes;
				}
				if (blob.isDeleted()) return null;

				imp.addPluralsInsideLock(timeSeriesQueries);

				// The blob stays referenced while it is loaded. A null result in try mode gives
				// up. The inner finally clears the one-entry cache before the outer finally
				// releases the reference, also when the load throws.
				TimeSeriesBlob referencedBlob = imp.incrementReferenceCounter(blob, tryLock);
				if (referencedBlob == null) return null;
				try {
					TimeSeriesBlobsCache activeTimeSeriesCache = new TimeSeriesBlobsCache(1);
					try {
						// Load the time series bytes
						boolean loaded = imp.tryLoad(new TimeSeriesBlob[] { referencedBlob }, timeSeriesQueries, activeTimeSeriesCache, tryLock);
						assert tryLock || loaded;
						// The bytes are read before the cache is cleared and the reference
						// released.
						timeSeriesBytes = referencedBlob.getBytes(timeSeriesIndex);
					} finally {
						imp.clearCache(activeTimeSeriesCache);
					}
				} finally {
					imp.decrementReferenceCounter(new TimeSeriesBlob[] { referencedBlob });
				}
				return timeSeriesBytes;
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Fires change events for given non-null time series group list.
	 */
	public void fireChangeEvent(TimeSeriesGroup[] timeSeriesGroups) {
		// An empty array fires no event.
		if (timeSeriesGroups.length == 0) return;
		changeListeners.fire(timeSeriesGroups);
	}

	/**
	 * Fires change events for the time series of the given modifiers.
	 */
	public void fireChangeEvent(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
		// Each lookup takes and releases the lock without storage by itself. NONE descriptors add
		// nothing, and the collected keys become one change event.
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
		}
		fireChangeEvent(timeSeriesKeys.toTimeSeriesGroups());
	}

	/**
	 * Each adder registers the listener with its owner object in one of the separate listener
	 * sets.
	 */
	public void addChangeListener(Object owner, Listener<TimeSeriesGroup[]> l) {
		changeListeners.add(owner, l);
	}

	public void addNewTimeSeriesListeners(Object owner, Listener<TimeSeriesGroup[]> l) {
		newTimeSeriesListeners.add(owner, l);
	}

	public void addNewBlobListener(Object owner, Listener<SystemActivityDescriptor[]> l) {
		newBlobListeners.add(owner, l);
	}

	public void addFlushListener(Object owner, Listener<TimeSeriesBlob[]> l) {
		flushListeners.add(owner, l);
	}

	public void addSystemActivityFirstBlobAddedListener(Object owner, Listener<SystemActivityDescriptor[]> l) {
		systemActivityFirstBlobAddedListeners.add(owner, l);
	}

	public void addTaskRunFirstSimulatedBlobAddedListener(Object owner, Listener<TaskRunDescriptor[]> l) {
		taskRunFirstSimulatedBlobAddedListeners.add(owner, l);
	}

	/**
	 * Stored without any lock; a later call replaces the earlier hook.
	 */
	public void setExternalDataIntegrationHook(ExternalDataIntegrationHook externalDataIntegrationHook) {
		this.externalDataIntegrationHook = externalDataIntegrationHook;
	}

	public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
		return externalDataIntegrationHook;
	}

	/**
	 * @return the total number of blobs.
	 */
	public int size() throws DataStoreException {
		try {
			// The count is taken under the full lock, including storage. isEmpty below therefore
			// also takes that lock and can throw DataStoreException.
			try (AutoLock _ = imp.lock()) {
				return imp.size();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public boolean isEmpty() throws DataStoreException {
		return size() == 0;
	}

	/**
	 * @return the total number of indexed blobs
	 * @see #size()
	 */
	public int getIndexedBlobCount() {
		// Read from the impl without taking a lock, unlike getIndexedTimeSeriesCount.
		return imp.getIndexedBlobCount();
	}

	/**
	 * @return The total number of indexed time series.
	 */
	public int getIndexedTimeSeriesCount() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getIndexedTimeSeriesCount();
		}
	}

	/**
	 * @return The total number of time series arrays.
	 */
	public int getTimeSeriesArrayCount() {
		return imp.getTimeSeriesArrayCount();
	}

	/**
	 * @return The total number of time series indices.
	 */
	public int getTimeSeriesIndexCount() {
		return imp.getTimeSeriesIndexCount();
	}

	/**
	 * @return The number of time series for the given group.
	 */
	public int count(TimeSeriesGroup timeSeriesGroup) {
		Arguments.require.notNull(timeSeriesGroup).notNull(timeSeriesGroup.isResolved());
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.count(timeSeriesGroup);
		}
	}

	public void clearCaches() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.clearCaches();
		}
	}

	public void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.deleteTemporaryTimeSeries(systemActivityDescriptor);
		}
	}

	public void deleteTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		// Every blob must be non-null and temporary; otherwise nothing is deleted.
		Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs).isTrueForEach(TimeSeriesBlob::isTemporary, timeSeriesBlobs);
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.deleteTemporary(timeSeriesBlobs);
		}
	}

	public void deleteTemporary() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.deleteTemporary();
		}
	}

	/**
	 * Deletes all given modifiers including time series that are part of the modifier.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		Arguments.require.notNull(modifierDescriptors);
		// An empty array returns without locking or firing. Otherwise the groups returned by the
		// impl are fired after the lock is released.
		if (modifierDescriptors.length == 0) return;
		TimeSeriesGroup[] changedGroups;
		try (AutoLock _ = imp.lock()) {
			changedGroups = imp.delete(modifierDescriptors);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(changedGroups);
	}

	public void scanFull(RowIdList rowsWithinPeriods, TimeSeriesBlobsStorage.RowScanCallBack scanCallBack, boolean includeFde) throws DataStoreException {
		// Nothing to scan for an empty row list, so no lock is taken.
		if (rowsWithinPeriods.isEmpty()) return;
		try {
			try (AutoLock _ = imp.lock()) {
				imp.scanFull(rowsWithinPeriods, scanCallBack, includeFde);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void scanFull(TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsStorage.RowScanCallBack scanCallBack, boolean includeFde) throws DataStoreException {
		// The scan runs under the full lock, including storage, after the two-step query
		// preparation.
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock _ = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				imp.scanFull(timeSeriesQueries, scanCallBack, includeFde);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries forecastFilter) throws DataStoreException {
		addPluralsOutsideLock(forecastFilter);
		try {
			try (AutoLock _ = imp.lock()) {
				imp.addPluralsInsideLock(forecastFilter);
				return imp.getLatestApprovedTaskRunDescriptor(forecastFilter);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getDefaultExpiryTimeSpanMillis() {
		return imp.getDefaultExpiryTimeSpanMillis();
	}

	/**
	 * @return The total amount of memory occupied by time series indexes.
	 */
	public long getIndexMemUsage() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getIndexMemUsage();
		}
	}

	/**
	 * @return The total number of indexed periods.
	 */
	public int getIndexedPeriodsCount() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getIndexedPeriodsCount();
		}
	}

	/**
	 * @return The total memory occupied by indexed periods.
	 */
	public long getIndexedPeriodsMemoryUsage() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getIndexedPeriodsMemoryUsage();
		}
	}

	/**
	 * @return The total amount of memory occupied by the cache.
	 */
	public long getCacheMemUsage() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getCacheMemUsage();
		}
	}

	/**
	 * Returns the period of time stamps which can be supported.
	 */
	public Period getSupportedTimeStampPeriod() {
		return imp.getSupportedTimeStampPeriod();
	}

	/**
	 * A property which indicates whether temporary created timeSeriesBlobs are saved or not.
	 */
	public boolean isSavingTemporaryBlobs() {
		return imp.isSavingTemporaryBlobs();
	}

	public void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
		imp.setSavingTemporaryBlobs(savingTemporaryBlobs);
	}

	/**
	 * Returns a period extended for irregular time steps.
	 *
	 * @param viewPeriod                      The period to extend
	 * @param extendStart                     Whether to extend the start
	 * @param extendEnd                       Whether to extend the end
	 * @param timeSeriesGroupToLookupModifier The time series group to use in the lookup. Can be null in which case the viewPeriod is returned.
	 * @param moduleInstanceId                The module instance descriptor to lookup.
	 * @param ensembleMember                  The ensemble member to lookup.
	 * @param time                            The external forecast time. Long.MIN_VALUE if not of type external forecasting time series
	 * @return The extended period.
	 */
	public Period extendIrregularTimeStepPeriod(Period viewPeriod, boolean extendStart, boolean extendEnd, TimeSeriesGroup timeSeriesGroupToLookupModifier, ModuleInstanceDescriptor moduleInstanceId, EnsembleMember ensembleMember, ModuleRunDescriptor moduleRunDescriptor, TaskRunDescriptor ownerTaskRunDescriptor, SystemActivityDescriptor defaultSystemActivityDescriptor, long time) {
	    // A null lookup group returns viewPeriod unchanged, before the argument checks run.
	    if (timeSeriesGroupToLookupModifier == null) return viewPeriod;
		Arguments.require //
			.notNull(viewPeriod) //
			.isTrue(timeSeriesGroupToLookupModifier.getTimeSeriesType().hasExternalForecastTime() || time == Long.MIN_VALUE) //
			.isTrue(timeSeriesGroupToLookupModifier.isResolved());
		// NEVER and ANY_TIME are recognised by identity and returned as they are; extending them
		// changes nothing.
		if (viewPeriod == Period.NEVER) return Period.NEVER;
		if (viewPeriod == Period.ANY_TIME) return Period.ANY_TIME;
		TimeSeriesType timeSeriesType = timeSeriesGroupToLookupModifier.getTimeSeriesType();
		// Without a module run, a simulated type has nothing to look up, and an external forecast
		// type needs a forecast time. In both cases the period is returned unextended.
		if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE) return viewPeriod;
		if (timeSeriesType.hasExternalForecastTime() && time == Long.MIN_VALUE) return viewPeriod;
		// Only SIMULATED_HISTORICAL uses the module run's chain; other types pass
		// ModuleRunChain.NONE.
		ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : ModuleRunChain.NONE;
		SystemActivityDescriptor systemActivityDescriptor = ownerTaskRunDescriptor.getSystemActivityDescriptor();
		// Without a system activity on the owning task run, the given default activity is used.
		if (systemActivityDescriptor == SystemActivityDescriptor.NONE) systemActivityDescriptor = defaultSystemActivityDescriptor;
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.extendIrregularTimeStepPeriod(viewPeriod, extendStart, extendEnd, timeSeriesGroupToLookupModifier, moduleInstanceId.getPersistentId(), ensembleMember, time, systemActivityDescriptor, moduleRunChain);
		}
	}

	/**
	 * Determines the last time before the given time for the given timeSeriesGroup and ensemble member.
	 *
	 * @param period          the time, Long.MIN_VALUE returns Long.MIN_VALUE
	 * @param timeSeriesGroup the time series group
	 * @param moduleId        the module id
	 * @param ensembleMember  the ensemble member
	 * @return the last time before the given time.
	 */
	public long getLastTimeBefore(long period, TimeSeriesGroup timeSeriesGroup, String moduleId, EnsembleMember ensembleMember, ModuleRunDescriptor moduleRunDescriptor, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, long prefix) {
		Arguments.require //
			.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved()) //
			.not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor != TaskRunDescriptor.NONE);
		// Long.MIN_VALUE is passed straight through, as the javadoc states, without a lock.
		if (period == Long.MIN_VALUE) return Long.MIN_VALUE;
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE) return Long.MIN_VALUE;
		// Only SIMULATED_HISTORICAL passes the module run chain; every other type passes null.
		ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : null;
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.getLastTimeBefore(period, timeSeriesGroup, moduleId, ensembleMember, systemActivityDescriptor, taskRunDescriptor, prefix, moduleRunChain);
		}
	}

	public void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception exception) throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				imp.analyzeBlobCorruption(timeSeriesBlob, timeSeriesGroup, ensembleMember, bytes, exception);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void delete(SystemActivityDescriptor[] systemActivityDescriptors, Predicate<TimeSeriesBlob> predicate) throws DataStoreException {
		// All blobs of the activities are referenced first, and the predicate then selects which
		// of them to delete. The finally releases every reference, also when the delete fails.
		TimeSeriesBlob[] blobs = incrementReferenceCounter(systemActivityDescriptors, TimeSeriesQueries.ALL);
		try {
			delete(TimeSeriesBlob.clasz.newArrayFromWhere(blobs, predicate::test));
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	public void remove(RowIdSet rowIds) throws DataStoreException {
		Arguments.require //
			.notNull(rowIds);
		// An empty set returns without locking or firing.
		if (rowIds.isEmpty()) return;
		TimeSeriesGroup[] changedGroups;
		try {
			try (AutoLock _ = imp.lock()) {
				changedGroups = imp.remove(rowIds);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(changedGroups);
	}

	public void delete(TimeSeriesBlob... blobs) throws DataStoreException {
		Arguments.require.notNull(blobs);
		// An empty array returns before any lock. Otherwise the change event fires with the groups
		// the impl returns.
		if (blobs.length == 0) return;
		TimeSeriesGroup newChangedGroups[];
		try (AutoLock _ = imp.lock()) {
			newChangedGroups = imp.delete(blobs);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		changeListeners.fire(newChangedGroups);
	}

	public Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getViewPeriodsForLocalModificationPeriod(Period modificationPeriod) throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				return imp.getViewPeriodsForLocalModificationPeriod(modificationPeriod);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getManualViewPeriodsForBlobCreationPeriod(Period modificationPeriod) throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				return imp.getManualViewPeriodsForBlobCreationPeriod(modificationPeriod);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void markDatabaseReading() {
		imp.markDatabaseReading();
	}

	public void markDatabaseReadingFinished() {
		imp.markDatabaseReadingFinished();
	}

	public long getDatabaseReadStartTime() {
		return imp.getDatabaseReadStartTime();
	}

	public long getTotalDatabaseReadBytes() {
		return imp.getTotalDatabaseReadBytes();
	}

	public double getDatabaseReadProgress() {
		return imp.getDatabaseReadProgress();
	}

	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws DataStoreException {
		try {
			try (AutoLock _ = imp.lock()) {
				return imp.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public long getMemorySize() {
		// The shallow size of this object plus whatever the impl reports. The listener sets and
		// locks are not added separately.
		return clasz.getShallowMemorySize() + imp.getMemorySize();
	}

	public void startProfiling() {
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

	private void addPluralsOutsideLock(TimeSeriesQueries timeSeriesQueries) {
		// NONE and ALL are shared instances that need no plural data, so they are skipped.
		if (timeSeriesQueries == TimeSeriesQueries.NONE) return;
		if (timeSeriesQueries == TimeSeriesQueries.ALL) return;
		// The versions are compared without a lock. The current version is read again while the
		// read lock is held and passed on together with the index bound.
		if (timeSeriesQueries.getPluralVersion() == getTimeSeriesGroups().getPluralVersion()) return;
		try (AutoLock _ = groupCompactReadLock.lockInterruptibly()) {
			// maxIndex + 1 is the number of slots for indices 0 to maxIndex; for example, a
			// highest index of 41 gives 42.
			timeSeriesQueries.addPlurals(getTimeSeriesGroups().getPluralVersion(), getTimeSeriesGroups().getMaxIndex() + 1, groupCompactReadLock);
		}
	}

	public void logReferences() {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.logReferences();
		}
	}

	public boolean isReferenced(TimeSeriesBlob blob) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.isReferenced(blob);
		}
	}

	public boolean isMerged(TimeSeriesBlob blob) {
		try (AutoLock _ = imp.lockWithoutStorage()) {
			return imp.isMerged(blob);
		}
	}

	public void findSampleTimeSeriesKeys(Sample sample, TimeSeriesKeys timeSeriesKeys) {
		// Requires a real sample; NONE is rejected.
		Arguments.require.notNullAndNotSame(Sample.NONE, sample);
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.findSampleTimeSeriesKeys(sample, timeSeriesKeys);
		}
	}

	/**
	 * Loads all time series of the given IFD task run and saves them as permanent.
	 */
	void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		// The task run's system activity must be of type IFD.
		Arguments.require //
			.notNull(taskRunDescriptor) //
			.same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();

		TimeSeriesBlobsCache activeTimeSeriesCache = new TimeSeriesBlobsCache(1);
		boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

		// The descriptor is marked temporary only while the blobs are referenced and while each
		// blob is loaded. Each finally marks it permanent again before saveAsPermanent runs.
		systemActivityDescriptor.setTemporary(true);
		TimeSeriesBlob[] blobs;
		try {
			blobs = incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, TimeSeriesQueries.ALL);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		try {
			for (TimeSeriesBlob blob : blobs) {
				systemActivityDescriptor.setTemporary(true);
				try {
					load(new TimeSeriesBlob[] { blob }, TimeSeriesQueries.ALL, activeTimeSeriesCache);
				} finally {
					systemActivityDescriptor.setTemporary(false);
				}
				boolean flushRequired;
				// Each blob is saved as permanent and flushed on its own when the impl asks for
				// it, so unsaved data does not build up across the whole run.
				try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
					imp.saveAsPermanent(blob);
					flushRequired = imp.isFlushRequired(blob);
				}
				if (flushRequired) flush();
			}
		} finally {
			// The cache is cleared and the references released even when loading or saving fails.
			clearCache(activeTimeSeriesCache);
			decrementReferenceCounter(blobs);
		}
		// The lock is taken before the descriptor is marked temporary again. The temporary files
		// of the run are then deleted under it, and the finally resets the flag.
		try (AutoLock _ = imp.lockWithoutStorage(eventDispatchThread)) {
			systemActivityDescriptor.setTemporary(true);
			imp.deleteTemporaryRunTempFiles(systemActivityDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	void close() {
		// Failures while closing are logged, not thrown, so closing never raises an exception from
		// the impl.
		try (AutoLock _ = imp.lockWithoutStorage()) {
			imp.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Contract for external data integration. No method of it is called in this class; an instance
	 * is only stored and returned through the accessors above.
	 */
	public interface ExternalDataIntegrationHook {
		boolean afterTimeSeriesRead(FewsTimeSeriesHeaders header, TimeSeriesArrays timeSeries, Period filter, Period persistentModificationPeriod, int forecastDataValueStartIndex, boolean simulated);

		Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period filter, int forecastDataValueStartIndex, RegionConfig regionConfig);

		LongArrayList getExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period importStorageFilterPeriod, int groupResolvedLocationIndex);

		Set<String> getEnsembleMembersExternalForecasts(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period, int groupResolvedIndexInGroup);

		void extendRegionConfig(RegionConfig regionConfig, long lastPrivateSystemActivityCreationTime);

		TimeSeriesSets getTimeSeriesSets(String unitConversionsId, String[] locationIds, String[] parameterIds, String[] csTimeSteps, String[] ensembleIds, Period filterPeriod);

		void dispose();
		
		void clearCache();

		void logStatistics();
	}

}
