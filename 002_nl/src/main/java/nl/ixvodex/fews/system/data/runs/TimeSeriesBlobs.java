/*
 * Wraps a TimeSeriesBlobsImpl, which holds all blob state, and puts locking, error conversion and
 * event firing around each call to it. A typical method takes one of the impl's locks, delegates,
 * and turns any exception into a DataStoreException. Listener events are fired only after that
 * lock is released. Cheaper work is tried first under lockWithoutStorage, and the method retries
 * under the full lock() when the impl reports that the first attempt could not finish. A separate
 * read/write lock guards compaction of the group plural lookup arrays: readers hold the read lock
 * while querying, and flush compacts under the write lock only when that lock is free at once.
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

import org.apache.log4j.Logger;

/**
 * Reports its memory as this wrapper's shallow size plus the impl's size, through
 * MemorySizeProvider.
 */
public final class TimeSeriesBlobs implements MemorySizeProvider {
	public static final Clasz<TimeSeriesBlobs> clasz = Clasz.get( nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs[]::new);
	private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product is computed in int and fits, since
	 * it is far below 2^31.
	 */
	public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * Every operation delegates to this object; this class keeps no blob state of its own besides
	 * listeners, the hook and the compaction locks.
	 */
	private final TimeSeriesBlobsImpl imp;
	/**
	 * Only stored by setExternalDataIntegrationHook and returned by its getter; no method in this
	 * class calls it.
	 */
	private ExternalDataIntegrationHook externalDataIntegrationHook = null;
	/**
	 * Each of the six listener sets comes from the factory in the constructor, and each set is
	 * fired only from outside the impl's lock.
	 */
	private final Listeners<TimeSeriesGroup[]> changeListeners;
	private final Listeners<TimeSeriesGroup[]> newTimeSeriesListeners;
	private final Listeners<SystemActivityDescriptor[]> newBlobListeners;
	private final Listeners<TimeSeriesBlob[]> flushListeners;
	private final Listeners<SystemActivityDescriptor[]> systemActivityFirstBlobAddedListeners;
	private final Listeners<TaskRunDescriptor[]> taskRunFirstSimulatedBlobAddedListeners;

	/**
	 * Its read side is held while group plural arrays are read (iterators, availability checks,
	 * plural lookups). Its write side is used for compaction, both inside compactIndexFiles and in
	 * flush.
	 */
	private final ReentrantReadWriteLock groupCompactLock = new ReentrantReadWriteLock();
	/**
	 * The AutoLock wrappers let the locks be used in try-with-resources, and they are also passed
	 * into the impl and into groups.compact.
	 */
	private final AutoLock groupCompactReadLock = new AutoLock(this.groupCompactLock.readLock());
	private final AutoLock groupCompactWriteLock = new AutoLock(this.groupCompactLock.writeLock());

	/**
	 * The group must be resolved and singular. The read lock is held while the iterator is
	 * created, and the lock object itself is handed to the impl along with the iterator arguments.
	 */
	public Iterator<TimeSeriesBlob> newToOldIterator(TimeSeriesGroup timeSeriesGroup, IntSet iDs, CompoundSortedIterator iterator) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isSingular());

		try (AutoLock lock = this.groupCompactReadLock.lockInterruptibly()) {
			return this.imp.newToOldIterator(timeSeriesGroup, iDs, iterator, this.groupCompactReadLock);
		}
	}

	/**
	 * The statistics getters here take lockWithoutStorage only, so they never wait for storage
	 * access.
	 */
	public int getReferencedBlobsCount() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getReferencedBlobsCount();
		}
	}

	public int getCachedLoadedCount() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getCachedLoadedCount();
		}
	}

	/**
	 * Returns the i-th blob of the impl's loaded cache; the index range is checked by the impl,
	 * not here.
	 */
	public TimeSeriesBlob getCachedLoaded(int i) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getCachedLoaded(i);
		}
	}

	/**
	 * Returns the impl's current unsaved blobs, read under lockWithoutStorage.
	 */
	public TimeSeriesBlob[] getUnsaved() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getUnsaved();
		}
	}

	public int getCachedReferencedCount() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getCachedReferencedCount();
		}
	}

	/**
	 * Returns the blob at position i of the impl's referenced cache, read under
	 * lockWithoutStorage.
	 */
	public TimeSeriesBlob getCachedReferencedCount(int i) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getCachedReferencedCount(i);
		}
	}

	/**
	 * Storage, externalTables, systemActivityDescriptors and moduleRunDescriptors must be
	 * non-null. taskRunDescriptors and modifierDescriptors are passed to the impl unchecked.
	 */
	public TimeSeriesBlobs(TimeSeriesBlobsStorage storage, ExternalTables externalTables, TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptors systemActivityDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, long loadCacheSize, Caches caches, long referenceCacheSize, ListenersFactory listenersFactory) {
		Arguments.require.notNull(storage).notNull(externalTables).notNull(systemActivityDescriptors).notNull(moduleRunDescriptors);
		this.imp = new TimeSeriesBlobsImpl(storage, externalTables, taskRunDescriptors, systemActivityDescriptors, moduleRunDescriptors, modifierDescriptors, loadCacheSize, caches, referenceCacheSize);
		this.changeListeners = listenersFactory.get();
		this.newTimeSeriesListeners = listenersFactory.get();
		this.newBlobListeners = listenersFactory.get();
		this.flushListeners = listenersFactory.get();
		this.systemActivityFirstBlobAddedListeners = listenersFactory.get();
		this.taskRunFirstSimulatedBlobAddedListeners = listenersFactory.get();
	}

	/**
	 * Any failure, including an interrupted lock, surfaces as a DataStoreException.
	 */
	public boolean isCompactIndexFilesRequired() throws DataStoreException {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.isCompactIndexFilesRequired();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

	}

	public long getLastCompactCacheTime() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getLastCompactCacheTime();
		}
	}

	/**
	 * No lock is taken here because the impl receives both compaction locks and takes them itself.
	 * Change listeners fire only when at least one group changed, and the impl's success flag is
	 * returned either way.
	 */
	public boolean compactIndexFiles(boolean force) throws DataStoreException {
		try {
			List<TimeSeriesGroup> changedGroups = new ArrayList<>();
			boolean succeed = this.imp.compactIndexFiles(this.groupCompactReadLock, this.groupCompactWriteLock, changedGroups, force);
			if (changedGroups.isEmpty()) {
				return succeed;
			}
			this.changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedGroups));
			return succeed;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Runs under the full lock. The identity test against the shared empty array skips firing when
	 * the impl returns that empty instance.
	 */
	public void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws DataStoreException {
		TimeSeriesGroup[] timeSeriesGroups;
		try {
			try (AutoLock lock = this.imp.lock()) {
				timeSeriesGroups = this.imp.deleteTimeSeriesType(timeSeriesType);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (timeSeriesGroups != TimeSeriesGroup.clasz.emptyArray()) {
			this.changeListeners.fire(timeSeriesGroups);
		}

	}

	/**
	 * Every descriptor must be temporary. The lock covers just these descriptors and is told
	 * whether the caller is the event dispatch thread.
	 */
	public void deleteTemporaryRuns(SystemActivityDescriptor... systemActivityDescriptors) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors).isTrueForEach(SystemActivityDescriptor::isTemporary, systemActivityDescriptors);
		TimeSeriesGroup[] affectedTimeSeriesGroups;
		try {
			try (AutoLock lock = this.imp.lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread())) {
				affectedTimeSeriesGroups = this.imp.deleteTemporaryRuns(systemActivityDescriptors);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (affectedTimeSeriesGroups != TimeSeriesGroup.clasz.emptyArray()) {
			this.changeListeners.fire(affectedTimeSeriesGroups);
		}

	}

	/**
	 * Keeps retrying the lock when it is interrupted, so the flag is always set. The interruption
	 * is remembered and the thread's interrupt status is restored once, after success. For
	 * example, two interruptions give three attempts and then a single interrupt() call.
	 */
	public void setRollingBarrelRunning(boolean running) {
		boolean interrupted = false;
		while (true) {
			try {
				try (AutoLock lock = this.imp.lockWithoutStorage()) {
					this.imp.setRollingBarrelRunning(running);
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
				return;
			} catch (Interruption e) {
				interrupted = true;
			}
		}

	}

	public void trimIndicesToSize() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.trimIndicesToSize();
		}
	}

	/**
	 * The impl fills five sets during the refresh; the HashSets drop duplicates. Afterwards each
	 * listener kind fires only for a non-empty set, in a fixed order: changed groups, new time
	 * series, new blobs, first blob per activity, first simulated blob per task run.
	 */
	void refresh(long expiryTimeSpan, boolean forceCompact) throws Exception {
		Set<TimeSeriesGroup> changedTimeSeriesGroups = new HashSet<>(10);
		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<>(10);
		Set<SystemActivityDescriptor> systemActivityFirstBlobAddedDescriptors = new HashSet<>(10);
		Set<SystemActivityDescriptor> newBlobsDescriptors = new HashSet<>(10);
		Set<TaskRunDescriptor> taskRunFirstSimulatedBlobAddedDescriptors = new HashSet<>(10);
		this.imp.refresh(changedTimeSeriesGroups, newTimeSeriesGroups, newBlobsDescriptors, systemActivityFirstBlobAddedDescriptors, taskRunFirstSimulatedBlobAddedDescriptors, expiryTimeSpan, forceCompact, this.groupCompactReadLock);
		if (!changedTimeSeriesGroups.isEmpty()) {
			this.changeListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(changedTimeSeriesGroups));
		}
 		if (!newTimeSeriesGroups.isEmpty()) {
 			this.newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesGroups));
		}
 		if (!newBlobsDescriptors.isEmpty()) {
 			this.newBlobListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(newBlobsDescriptors));
		}
		if (!systemActivityFirstBlobAddedDescriptors.isEmpty()) {
			this.systemActivityFirstBlobAddedListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(systemActivityFirstBlobAddedDescriptors));
		}
		if (!taskRunFirstSimulatedBlobAddedDescriptors.isEmpty()) {
			this.taskRunFirstSimulatedBlobAddedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(taskRunFirstSimulatedBlobAddedDescriptors));
		}
	}

	/**
	 * Group, module instance and ensemble member must be non-null. The query then runs under the
	 * compaction read lock only, and the impl lock is not taken here.
	 */
	public boolean isAnyBlobAvailable(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
		Arguments.require.notNull(group).notNull(moduleInstanceDescriptor).notNull(ensembleMember);
		// waits until no other thread holds this object's monitor
		synchronized (this) {
		}
		try (AutoLock lock = this.groupCompactReadLock.lockInterruptibly()) {
			return this.imp.isAnyBlobAvailable(group, moduleInstanceDescriptor.getPersistentId(), ensembleMember, this.groupCompactReadLock);
		}
	}
 	/**
 	 * Plurals are added to the queries before locking and again inside the lock, the pattern used
 	 * by every query method here. The lookup then runs under the full lock.
 	 */
 	public RowIdList getSavedSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors);
		this.addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.addPluralsInsideLock(timeSeriesQueries);
				return this.imp.getSavedSystemActivityRowIds(systemActivityDescriptors, timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Deprecated //to used only by Archive
	public RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet rowIdSet, TimeSeriesQueries timeSeriesQueries) {
		// Unlike getSavedSystemActivityRowIds, this takes only lockWithoutStorage and lets
		// exceptions pass through unconverted.
		this.addPluralsOutsideLock(timeSeriesQueries);
			try (AutoLock lock = this.imp.lockWithoutStorage()) {
				this.imp.addPluralsInsideLock(timeSeriesQueries);
				return this.imp.getRowIdsByPassPrivateAccessForArchive(rowIdSet, timeSeriesQueries);
			}
	}

	/**
	 * No lock is taken here, and the impl's group registry is returned directly.
	 */
	public TimeSeriesGroups getTimeSeriesGroups() {return imp.getTimeSeriesGroups();}

	public Ensembles getEnsembles() {return this.imp.getEnsembles();}


	/**
	 * Runs under lockWithoutStorage, after the same two-step plural preparation as the other query
	 * methods.
	 */
	public long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries queries) {
		Arguments.require.notNull(queries);
		this.addPluralsOutsideLock(queries);
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.addPluralsInsideLock(queries);
			return this.imp.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(queries);
		}
	}

	/**
	 * Locks only for the given activity rather than taking the global full lock.
	 */
	public Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try (AutoLock lock = this.imp.lock(systemActivityDescriptor)) {
			return this.imp.getWrittenPeriod(systemActivityDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}


	/**
	 * Runs under the full lock.
	 */
	public TaskRunDescriptor getLastForecast(TimeSeriesQueries queries) throws DataStoreException {
		Arguments.require.notNull(queries);
		this.addPluralsOutsideLock(queries);
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.addPluralsInsideLock(queries);
				return this.imp.getLastForecast(queries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup group) {
		Arguments.require.notNull(group).isTrue(group.isResolved());
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getExternalForecastTimes(group);
		}
	}

	/**
	 * The lock is chosen by the private lock(group, taskRun), then the compaction read lock is
	 * taken inside it, always in that order. The module instance is reduced to its persistent id
	 * before delegation.
	 */
	public long getLastExternalForecastTime(TimeSeriesGroup group, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, Period period, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, boolean considerWhatIfsAndTemporariesAndModifiers, boolean isSimulatedParameter) throws DataStoreException {
		Arguments.require.notNull(group);

		try {
			try (AutoLock typeLock = this.lock(group, taskRunDescriptor)) {
				try (AutoLock groupLock = this.groupCompactReadLock.lockInterruptibly()) {
					return this.imp.getLastExternalForecastTime(group, moduleInstanceDescriptor.getPersistentId(), ensembleMember, period, systemActivityDescriptor, taskRunDescriptor, considerWhatIfsAndTemporariesAndModifiers, isSimulatedParameter);
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Returns the full lock when the group contains a modifier, when a task run is given, or when
	 * the type is temporary, and lockWithoutStorage otherwise. For example, a temporary type with
	 * TaskRunDescriptor.NONE still gets the full lock.
	 */
	private AutoLock lock(TimeSeriesGroup group, TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (group.containsModifier() || taskRunDescriptor != TaskRunDescriptor.NONE || group.getTimeSeriesType().isTemporary()) {
			return this.imp.lock();
		}
		return this.imp.lockWithoutStorage();

	}

	/**
	 * A null result from the impl means "try again". Each pass releases and reacquires the lock,
	 * and the loop ends only on a non-null array or an exception.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors);
		TimeSeriesBlob[] blobs;
		this.addPluralsOutsideLock(queries);
		try {
			do {
				try (AutoLock lock = this.imp.lock(systemActivityDescriptors)) {
					this.imp.addPluralsInsideLock(queries);
					blobs = this.imp.incrementReferenceCounter(systemActivityDescriptors, queries);
					if (blobs != null) {
						return blobs;
					}
				}
			} while (true);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

	}

    /**
     * Same retry loop, without queries, so no plurals are prepared.
     */
    public TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] descriptors, TimeSeriesType timeSeriesType, TimeSeriesValueType timeSeriesValueType) throws DataStoreException {
		Arguments.require.notNull(descriptors);
		TimeSeriesBlob[] result;

		try {
			do {
				try (AutoLock lock = this.imp.lock(descriptors)) {
					result = this.imp.incrementReferenceCounter(descriptors, timeSeriesType, timeSeriesValueType);
					if (result != null) {
						return result;
					}
				}
			} while (true);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Each round first tries under lockWithoutStorage with true, then under the full lock with
	 * false; both steps repeat while the impl keeps returning null. Exceptions are converted
	 * inside each step.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries queries) throws DataStoreException {
		TimeSeriesBlob[] blobs;
		this.addPluralsOutsideLock(queries);
		do {
			try (AutoLock lock = this.imp.lockWithoutStorage()) {
				this.imp.addPluralsInsideLock(queries);
				blobs = this.imp.incrementReferenceCounter(queries, true);
				if (blobs != null) {
					return blobs;
				}
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}

			try (AutoLock lock = this.imp.lock()) {
				this.imp.addPluralsInsideLock(queries);
				blobs = this.imp.incrementReferenceCounter(queries, false);
				if (blobs != null) {
					return blobs;
				}
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}

		} while (true);
	}

	/**
	 * Same retry loop as the other reference methods, always under the full lock.
	 */
	public TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries queries) throws DataStoreException {
		TimeSeriesBlob[] blobs;
		this.addPluralsOutsideLock(queries);
		try {
			do {
				try (AutoLock lock = this.imp.lock()) {
					this.imp.addPluralsInsideLock(queries);
					blobs = this.imp.incrementReferenceCounterForAmalgamate(queries);
					if (blobs != null) {
						return blobs;
					}
				}
			} while (true);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Null entries are rejected, and an empty array returns before any lock is taken.
	 */
	public void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
		Arguments.require.notNull(blobs).notContainsNull(blobs);
		if (blobs.length == 0) {
			return;
		}

		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.decrementReferenceCounter(blobs);
		}


	}

	/**
	 * No lock is taken here; any failure is converted.
	 */
	public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try {
			return imp.newBlobId(systemActivityDescriptor);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long newCreationTime() throws DataStoreException {
		try {
			return this.imp.newCreationTime();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The time-merged blob, when given, must lie within the blob's period, and the blob's period
	 * must lie within the supported timestamp period. The group must not be a modifier, and any
	 * task run must still be running. The blob is added under lockWithoutStorage. False means
	 * nothing was added, and no flush or event follows.
	 */
	public boolean add(TimeSeriesBlob blob, TimeSeriesBlob timeMergedBlob, boolean allowLoad1, boolean fireChangeEvent) throws DataStoreException {
		Arguments.require.notNull(blob).isTrue(timeMergedBlob == null || blob.getPeriod().contains(timeMergedBlob.getPeriod())).isTrue(this.imp.getSupportedTimeStampPeriod().contains(blob.getPeriod())).not( blob.getTimeSeriesGroup().isModifier());

		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		if (taskRunDescriptor != TaskRunDescriptor.NONE && !taskRunDescriptor.isRunning()) {
			throw new IllegalStateException("Can not write time series for a not running task run");
		}
		if (blob.getTimeSeriesGroup().isModifier()) {
			throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
		}
		// Records the output period on the task run for non-temporary blobs only.
		if (taskRunDescriptor != TaskRunDescriptor.NONE && !blob.getTimeSeriesGroup().isModifier() && !blob.isTemporary()) {
			taskRunDescriptor.addTimeSeriesOutputPeriod(blob.getPeriod());
		}

		Set<TimeSeriesGroup> newTimeSeriesGroups = new HashSet<>(1);
		boolean flushRequired;
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			// newTimeSeriesGroups collects the groups the impl creates for this blob, to be
			// announced after the lock is released.
			if (!this.imp.addWithoutFlush(blob, timeMergedBlob, allowLoad1, newTimeSeriesGroups)) {
				return false;
			}
			flushRequired = this.imp.isFlushRequired(blob);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		// flush runs after the lock is released because it takes its own locks.
		if (flushRequired) {
			this.flush();
		}

		// Temporary blobs fire no blob events. The first-blob listeners fire only when the mark
		// call on the descriptor returns true.
		if (!blob.isTemporary()) {
			this.newBlobListeners.fire(new SystemActivityDescriptor[]{blob.getSystemActivityDescriptor()});
			if (blob.getSystemActivityDescriptor().markTimeSeriesLocallyAvailable()) {
				this.systemActivityFirstBlobAddedListeners.fire(new SystemActivityDescriptor[]{blob.getSystemActivityDescriptor()});
			}
			if (blob.getTimeSeriesGroup().isModuleRunRequired() && taskRunDescriptor.markSimulatedTimeSeriesAvailable()) {
				this.taskRunFirstSimulatedBlobAddedListeners.fire(new TaskRunDescriptor[]{taskRunDescriptor});
			}
		}
		// With fireChangeEvent false, both the change event and the new-time-series event are
		// suppressed.
		if (fireChangeEvent) {
			this.changeListeners.fire(new TimeSeriesGroup[] {blob.getTimeSeriesGroup()});
			if (!newTimeSeriesGroups.isEmpty()) {
				this.newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesGroups));
			}
		}
		return true;
	}

	/**
	 * The descriptor must be a real modifier descriptor and not a template, and the group must be
	 * a resolved modifier group.
	 */
	public TimeSeriesBlob addModifier(ModifierDescriptor modifierDescriptor, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, TimeSeriesModifier timeSeriesModifier) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup).notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor).not( modifierDescriptor.isTemplate()).notNull(timeSeriesModifier).isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isModifier());

		// Only the exact TimeValueTimeSeriesModifier class is checked. Its encoded time step must
		// equal the group's encoded time step.
		if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class) {
			TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
			if (!timeValueTimeSeriesModifier.getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())) {
				throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())");
			}
		}
		Set<TimeSeriesGroup> newTimeSeriesSet = new HashSet<>(1);
		TimeSeriesBlob blob;
		try {
			try (AutoLock lock = this.imp.lock()) {
				// The creation time is taken while the full lock is held, so it is issued inside
				// the same critical section as the add.
				blob = this.imp.addModifier(modifierDescriptor, timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, this.newCreationTime(), timeSeriesModifier, newTimeSeriesSet);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// The change event always fires for the modifier's group.
		this.changeListeners.fire(new TimeSeriesGroup[] {timeSeriesGroup});
		if (!newTimeSeriesSet.isEmpty()) {
			this.newTimeSeriesListeners.fire(TimeSeriesGroup.clasz.newArrayFrom(newTimeSeriesSet));
		}
		return blob;
	}

	/**
	 * Package-private; runs under the full lock.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.updateSynchLevel(modifierDescriptors, synchLevel);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Runs under the full lock.
	 */
	public void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.updateExpiryTime(systemActivityDescriptor, expiryTime);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * An empty input returns the shared empty array without locking; otherwise this is the same
	 * null-means-retry loop.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
        if (modifierDescriptors.length == 0) {
            return TimeSeriesBlob.clasz.emptyArray();
        }
        TimeSeriesBlob[] blobs;
        try {
			do {
				try (AutoLock lock = this.imp.lock()) {
					blobs = this.imp.incrementReferenceCounter(modifierDescriptors);
					if (blobs != null) {
						return blobs;
					}
				}
			} while (true);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * NONE is a no-op, so keys are only added for a real modifier.
	 */
	public void findModifierTimeSeriesKeys(ModifierDescriptor modifierDescriptor, TimeSeriesKeys result) throws DataStoreException {
		if (modifierDescriptor == ModifierDescriptor.NONE) {
			return;
		}
		try {
			try (AutoLock lock = this.imp.lockWithoutStorage()) {
				this.imp.findModifierTimeSeriesKeys(modifierDescriptor, result);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Adds matching keys into the caller's keys object under lockWithoutStorage.
	 */
	public void findTimeSeriesKeys(TimeSeriesGroup group, TimeSeriesKeys keys) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.findTimeSeriesKeys(group, keys);
		}
	}

	/**
	 * The filter receives a String and an EnsembleMember and narrows which keys are added.
	 */
	public void findTimeSeriesKeys(TimeSeriesGroup group, BiPredicate<String, EnsembleMember> filter, TimeSeriesKeys keys) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.findTimeSeriesKeys(group, filter, keys);
		}
	}

	public ModuleInstanceDescriptor getLastModuleInstanceModuleInstanceDescriptor(TimeSeriesGroup group, ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember ensembleMember, TimeSeriesType timeSeriesType, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getLastModuleInstanceDescriptor(group, moduleInstanceDescriptors, ensembleMember, timeSeriesType, regionModuleInstanceDescriptors);
		}
	}

	/**
	 * creationTime must be Long.MIN_VALUE unless the type has an external forecast time. No lock
	 * is taken here.
	 */
	public TimeSeriesBlob getCancelableBlob(TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, long creationTime, SystemActivityDescriptor systemActivityDescriptor) {
		Arguments.require.not(!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && creationTime != Long.MIN_VALUE);
		return this.imp.getCancelableBlob(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember.asList(), creationTime, systemActivityDescriptor);
	}

	/**
	 * Returns at once when nothing is unsaved. The flushed-blob list is created only when flush
	 * listeners exist. A first pass runs under lockWithoutStorage; if it does not finish, a second
	 * pass under the full lock must finish, which is asserted.
	 */
	public void flush() throws DataStoreException {
		if (!this.imp.hasUnsavedBlobs()) {
			return;
		}
		boolean isEventDispatchThread = ThreadUtils.isEventDispatchThread();
		ArrayList<TimeSeriesBlob> flushedBlobs = this.flushListeners.isEmpty() ? null : new ArrayList<>();
		boolean done;
		try {
			try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
				done = this.imp.flush(true, flushedBlobs);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if (!done) {
			try {
				try (AutoLock lock = this.imp.lock(isEventDispatchThread)) {
					boolean flushed = this.imp.flush(false, flushedBlobs);
					assert flushed;
				}
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
		if (flushedBlobs != null) {
			// The listeners are fired only after both locks are released.
			this.flushListeners.fire(TimeSeriesBlob.clasz.newArrayFrom(flushedBlobs));
		}

		// compact lookup array if needed
		TimeSeriesGroups groups = getTimeSeriesGroups();
		// The threshold is 1024 * 1024 = 1,048,576 bytes. For example, 900,000 unused bytes
		// returns here, and 2,000,000 goes on to compaction.
		if (groups.getUnusedPluralReferenceMemorySize() < 1024 * 1024) {
			return;
		}
		try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
			// tryLock does not wait and yields null when the write lock is busy. Java skips
			// close() on a null resource, so compaction is skipped for this flush. The lock order
			// is the impl lock, then the compaction write lock.
			try (AutoLock instance = this.groupCompactWriteLock.tryLock()) {
				if (instance != null) {
					groups.compact(this.groupCompactWriteLock);
				}
			}
		}
	}

	/**
	 * Runs under lockWithoutStorage, passing whether the caller is the event dispatch thread.
	 */
	public void cancelUnflushed(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		boolean isEventDispatchThread = ThreadUtils.isEventDispatchThread();
		try {
			try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
				this.imp.cancelUnflushed(systemActivityDescriptor);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * An empty array returns before plural preparation. The first attempt runs under
	 * lockWithoutStorage with true; the loop then retries under the full lock with false until
	 * tryLoad succeeds. timeSeriesBlobsImpl is the same object as this.imp.
	 */
	public void load(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, TimeSeriesBlobsCache timeSeriesBlobsCache) throws DataStoreException {
		Arguments.require.notNull(blobs).notNull(queries).notNull(timeSeriesBlobsCache);
		if (blobs.length == 0) {
			return;
		}
		this.addPluralsOutsideLock(queries);
		boolean isEventDispatchThread = ThreadUtils.isEventDispatchThread();
		TimeSeriesBlobsImpl timeSeriesBlobsImpl = this.imp;
		try {
			try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
				this.imp.addPluralsInsideLock(queries);
				if (timeSeriesBlobsImpl.tryLoad(blobs, queries, timeSeriesBlobsCache, true)) {
					return;
				}
			}

			while (true) {
				try (AutoLock lock = this.imp.lock(isEventDispatchThread)) {
					this.imp.addPluralsInsideLock(queries);
					if (timeSeriesBlobsImpl.tryLoad(blobs, queries, timeSeriesBlobsCache, false)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return this.imp.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}

	/**
	 * An empty cache returns without locking.
	 */
	public void clearCache(TimeSeriesBlobsCache timeSeriesBlobsCache) {
		if (timeSeriesBlobsCache.isEmpty()) {
			return;
		}

		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.clearCache(timeSeriesBlobsCache);
		}
	}

	/**
	 * The whole blobs are loaded if their extra memory fits the load cache; otherwise only the
	 * queried part is loaded if that fits; otherwise nothing is loaded. For example, with a 100 MB
	 * cache, 150 MB for everything and 40 MB for the queries, only the queried part is loaded.
	 */
	public boolean loadWhenNotExceedingCacheSize(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, TimeSeriesBlobsCache timeSeriesBlobsCache) throws DataStoreException {
		if (TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, TimeSeriesQueries.ALL) <= this.imp.getLoadCacheSize()) {
			this.load(blobs, TimeSeriesQueries.ALL, timeSeriesBlobsCache);
			return true;
		}
		if (TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, queries) <= this.imp.getLoadCacheSize()) {
			this.load(blobs, queries, timeSeriesBlobsCache);
			return true;
		}
		return false;
	}

	public long getLoadCacheSize() {
		return this.imp.getLoadCacheSize();
	}

	public void setLoadCacheSize(long value) {
		this.imp.setLoadCacheSize(value);
	}

	public long getReferenceCacheSize() {
		return this.imp.getReferenceCacheSize();
	}

	public void setReferenceCacheSize(long value) {
		this.imp.setReferenceCacheSize(value);
	}

	public long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return this.imp.getUnsavedBlobsMaxMemorySizeBeforeFlush();
	}

	public void setUnsavedBlobsMaxMemorySizeBeforeFlush(long value) {
		this.imp.setUnsavedBlobsMaxMemorySizeBeforeFlush(value);
	}

	/**
	 * Same as the four-argument form with optionalWriteAccess false, so it may block on the lock.
	 */
	public byte[] getBytes(TimeSeriesBlob blob, int index, boolean requiresWriteAccess) throws DataStoreException {
		return this.getBytes(blob, index, requiresWriteAccess, false);
	}

	/**
	 * The index combines the ensemble and the sub-series: index = ensembleIndex * group size +
	 * timeIndex. The lock-free checks run first, then a non-waiting lock attempt, then, unless
	 * optionalWriteAccess is set, a blocking one. Null is returned for a failed load or for a
	 * deleted and saved blob.
	 */
	public byte[] getBytes(TimeSeriesBlob blob, int index, boolean requiresWriteAccess, boolean optionalWriteAccess) throws DataStoreException {
		byte[] bytes;
		Arguments.require.notNull(blob);
		if (blob.isLoadFailed()) {
			return null;
		}
		bytes = blob.getBytes(index);
		if (bytes != null) {
			return bytes;
		}
		if (blob.isDeleted() && blob.isSaved()) {
			return null;
		}
		// For a blob with a merged blob that is not itself time-merged, the index is remapped
		// through blob.getIndex for the same sub-series and member before reading again.
		if (blob.getDeepestMergedBlob() != null && !blob.isTimeMerged()) {
			TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
			// For example, with group size 3, index 7 gives lTimeIndex 1 and ensembleIndex 2.
			int lTimeIndex = index % timeSeriesGroup.size();
			int ensembleIndex = index / timeSeriesGroup.size();
			TimeSeriesGroup timeSeriesGroup1 = timeSeriesGroup.get_2(lTimeIndex);
			EnsembleMember ensembleMember = blob.getEnsembleMembers().get(ensembleIndex);
			int mergedIndex = blob.getIndex(timeSeriesGroup1, ensembleMember);
			bytes = blob.getBytes(mergedIndex);
			if (bytes != null) {
				return bytes;
			}
			if (blob.isDeleted() && blob.isSaved()) {
				return null;
			}
		}
		bytes = this.getBytesAcquiringLock(blob, index, requiresWriteAccess, true);
		if (bytes != null) {
			return bytes;
		}
		// With optional write access, a failed non-waiting attempt gives null instead of blocking.
		if (optionalWriteAccess) {
			return null;
		}
		return this.getBytesAcquiringLock(blob, index, requiresWriteAccess, false);
	}

	/**
	 * A one-entry query is built for the single sub-series, with module instance, member and any
	 * time. The activity's lock is taken, optionally without waiting. Under the lock, bytes are
	 * re-read, then read from the deepest merged blob, or else the blob is referenced and loaded
	 * into a private one-entry cache.
	 */
	private byte[] getBytesAcquiringLock(TimeSeriesBlob blob, int index, boolean requiresWriteAccess, boolean useOptionalLock) throws DataStoreException {
		boolean optionalLock;
		byte[] bytes;
		// Both labeled blocks are only exits: breaking out of either goes to the final return,
		// after the lock has been released.
		label205:
		{
			label204:
			{
				TimeSeriesQueries query = new TimeSeriesQueries(1);
				TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
				int timeIndex = index % timeSeriesGroup.size();
				int ensembleIndex = index / timeSeriesGroup.size();
				TimeSeriesGroup group = timeSeriesGroup.get_2(timeIndex);
				EnsembleMember ensembleMember = blob.getEnsembleMembers().get(ensembleIndex);
				query.add(group, blob.getModuleInstanceId(), ensembleMember, Period.ANY_TIME);
				this.addPluralsOutsideLock(query);
				try {
					// optionalLock is set to useOptionalLock as a side effect. A null lock is
					// possible only when waiting is optional.
					try (AutoLock lock = this.imp.tryLock(blob.getSystemActivityDescriptor(), requiresWriteAccess, optionalLock = useOptionalLock)) {
						assert useOptionalLock || lock != null;
						if (lock == null) {
							return null;
						}
						// Re-read under the lock, since bytes may have been loaded between the
						// caller's check and getting the lock.
						bytes = blob.getBytes(index);
						if (bytes != null) {
							break label204;
						}
						if (blob.isTimeMerged()) {
							throw new DataStoreException("bytes lost of time merged blob" + this);
						}
						TimeSeriesBlob mergeBlob = blob.getDeepestMergedBlob();
						if (mergeBlob != null) {
							blob = mergeBlob;
							// The index is recomputed for the merged blob's own layout from the
							// same sub-group and member.
							index = blob.getIndex(group, ensembleMember);
							bytes = blob.getBytes(index);
							if (bytes != null) {
								break label204;
							}
						}
						if (blob.isDeleted()) {
							return null;
						}
						this.imp.addPluralsInsideLock(query);
						TimeSeriesBlob referencedBlob = this.imp.incrementReferenceCounter(blob, optionalLock);
						if (referencedBlob == null) {
							return null;
						}
						try {
							TimeSeriesBlobsCache timeSeriesBlobsCache = new TimeSeriesBlobsCache(1);
							try {
								// The bytes are read before the finally blocks clear the private
								// cache and release the reference. The local variable keeps them
								// for the return.
								boolean loaded = this.imp.tryLoad(new TimeSeriesBlob[]{referencedBlob}, query, timeSeriesBlobsCache, optionalLock);
								assert useOptionalLock || loaded;
								bytes = referencedBlob.getBytes(index);
								break label205;
							} finally {
								this.imp.clearCache(timeSeriesBlobsCache);
							}
						} finally {
							this.imp.decrementReferenceCounter(new TimeSeriesBlob[]{referencedBlob});
						}
					}
				} catch (Exception e) {
					throw DataStoreException.convert(e);
				}
			}
		}
		return bytes;
	}

	/**
	 * An empty array fires nothing.
	 */
	public void fireChangeEvent(TimeSeriesGroup[] timeSeriesGroups) {
		if (timeSeriesGroups.length == 0) {
			return;
		}

		this.changeListeners.fire(timeSeriesGroups);
	}

	/**
	 * Keys from all descriptors are gathered into one object, so a single change event covers them
	 * all.
	 */
	public void fireChangeEvent(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		TimeSeriesKeys keys = new TimeSeriesKeys();
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			this.findModifierTimeSeriesKeys(modifierDescriptor, keys);
		}
		this.fireChangeEvent(keys.toTimeSeriesGroups());
	}

	/**
	 * The key is stored with the listener in the change listener set.
	 */
	public void addChangeListener(Object key, Listener<TimeSeriesGroup[]> listener) {
		this.changeListeners.add(key, listener);
	}

	public void addNewTimeSeriesListeners(Object key, Listener<TimeSeriesGroup[]> listener) {
		this.newTimeSeriesListeners.add(key, listener);
	}

	public void addNewBlobListener(Object key, Listener<SystemActivityDescriptor[]> listener) {
		this.newBlobListeners.add(key, listener);
	}

	public void addFlushListener(Object key, Listener<TimeSeriesBlob[]> listener) {
		this.flushListeners.add(key, listener);
	}

	public void addSystemActivityFirstBlobAddedListener(Object key, Listener<SystemActivityDescriptor[]> listener) {
		this.systemActivityFirstBlobAddedListeners.add(key, listener);
	}

	public void addTaskRunFirstSimulatedBlobAddedListener(Object key, Listener<TaskRunDescriptor[]> listener) {
		this.taskRunFirstSimulatedBlobAddedListeners.add(key, listener);
	}

	/**
	 * Replaces any earlier hook; null is accepted.
	 */
	public void setExternalDataIntegrationHook(ExternalDataIntegrationHook externalDataIntegrationHook) {
		this.externalDataIntegrationHook = externalDataIntegrationHook;
	}
	public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
		return this.externalDataIntegrationHook;
	}
	/**
	 * Runs under the full lock; isEmpty relies on this, so it can also throw.
	 */
	public int size() throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {

				return this.imp.size();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public boolean isEmpty() throws DataStoreException {
		return this.size() == 0;
	}

	/**
	 * No lock is taken here, and the next two counters are also read without one.
	 */
	public int getIndexedBlobCount() {
		return this.imp.getIndexedBlobCount();
	}

	public int getIndexedTimeSeriesCount() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getIndexedTimeSeriesCount();
		}
	}

	public int getTimeSeriesArrayCount() {
		return this.imp.getTimeSeriesArrayCount();
	}

	public int getTimeSeriesIndexCount() {
		return this.imp.getTimeSeriesIndexCount();
	}

	/**
	 * Counted under lockWithoutStorage.
	 */
	public int count(TimeSeriesGroup timeSeriesGroup) {
		Arguments.require.notNull(timeSeriesGroup).notNull(timeSeriesGroup.isResolved());
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.count(timeSeriesGroup);
		}
	}

	/**
	 * Runs under lockWithoutStorage.
	 */
	public void clearCaches() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.clearCaches();
		}
	}

	/**
	 * Runs under lockWithoutStorage and fires no events.
	 */
	public void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.deleteTemporaryTimeSeries(systemActivityDescriptor);
		}
	}

	/**
	 * Every blob must be non-null and temporary.
	 */
	public void deleteTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs).isTrueForEach(TimeSeriesBlob::isTemporary, timeSeriesBlobs);

		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.deleteTemporary(timeSeriesBlobs);
		}
	}

	/**
	 * Runs under lockWithoutStorage and fires no events.
	 */
	public void deleteTemporary() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.deleteTemporary();
		}
	}

	/**
	 * An empty array returns early. Otherwise the change event fires with whatever groups the impl
	 * returns, even an empty array.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		Arguments.require.notNull(modifierDescriptors);
		if (modifierDescriptors.length == 0) {
			return;
		}
		TimeSeriesGroup[] timeSeriesGroups;
		try {
			try (AutoLock lock = this.imp.lock()) {
				timeSeriesGroups = this.imp.delete(modifierDescriptors);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.changeListeners.fire(timeSeriesGroups);
	}

	/**
	 * An empty row id list returns before locking.
	 */
	public void scanFull(RowIdList rowIds, nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean writable) throws DataStoreException {
		if (rowIds.isEmpty()) {
			return;
		}
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.scanFull(rowIds, rowScanCallBack, writable);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The scan direction follows forward, and it runs under the full lock.
	 */
	public void scanFull(TimeSeriesQueries timeSeriesQueries, nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, boolean forward) throws DataStoreException {
		this.addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.addPluralsInsideLock(timeSeriesQueries);
				this.imp.scanFull(timeSeriesQueries, rowScanCallBack, forward);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Runs under the full lock, after the two-step plural preparation.
	 */
	public TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		this.addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.addPluralsInsideLock(timeSeriesQueries);
				return this.imp.getLatestApprovedTaskRunDescriptor(timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getDefaultExpiryTimeSpanMillis() {
		return this.imp.getDefaultExpiryTimeSpanMillis();
	}

	public long getIndexMemUsage() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getIndexMemUsage();
		}
	}

	public int getIndexedPeriodsCount() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getIndexedPeriodsCount();
		}
	}

	public long getIndexedPeriodsMemoryUsage() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getIndexedPeriodsMemoryUsage();
		}
	}

	public long getCacheMemUsage() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getCacheMemUsage();
		}
	}

	public Period getSupportedTimeStampPeriod() {
		return this.imp.getSupportedTimeStampPeriod();
	}

	public boolean isSavingTemporaryBlobs() {
		return this.imp.isSavingTemporaryBlobs();
	}

	public void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
		this.imp.setSavingTemporaryBlobs(savingTemporaryBlobs);
	}

    /**
     * A null group or a NEVER or ANY_TIME period is returned unchanged. So is a simulated type
     * without a module run, or an external-forecast type with no forecast time (Long.MIN_VALUE).
     * The module run chain is used only for SIMULATED_HISTORICAL.
     */
    public Period extendIrregularTimeStepPeriod(Period actualPeriod,
												boolean extendBegin,
												boolean extendEnd,
												TimeSeriesGroup timeSeriesGroup,
												ModuleInstanceDescriptor moduleInstanceDescriptor,
												EnsembleMember ensembleMember,
												ModuleRunDescriptor moduleRunDescriptor,
												TaskRunDescriptor taskRunDescriptor,
												SystemActivityDescriptor systemActivityDescriptor,
												long externalForecastTime) {
        if (timeSeriesGroup == null) {
            return actualPeriod;
        }
		Arguments.require.notNull(actualPeriod).isTrue(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || externalForecastTime == Long.MIN_VALUE).isTrue(timeSeriesGroup.isResolved());
		if (actualPeriod == Period.NEVER) {
			return Period.NEVER;
		}
		if (actualPeriod == Period.ANY_TIME) {
			return Period.ANY_TIME;
		}
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE) {
			return actualPeriod;
		}
		if (timeSeriesType.hasExternalForecastTime() && externalForecastTime == Long.MIN_VALUE) {
			return actualPeriod;
		}

		ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : ModuleRunChain.NONE;
		// The task run's activity is preferred, and the given activity is used only when the task
		// run has none.
		SystemActivityDescriptor lSystemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		if (lSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
			lSystemActivityDescriptor = systemActivityDescriptor;
		}

		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.extendIrregularTimeStepPeriod(actualPeriod, extendBegin, extendEnd, timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, externalForecastTime, lSystemActivityDescriptor, moduleRunChain);
		}
	}

	/**
	 * Long.MIN_VALUE is both the input for no time and the result for nothing found; a simulated
	 * type without a module run gives Long.MIN_VALUE. The group must not need a module run while a
	 * task run is given. The chain passed here is null rather than ModuleRunChain.NONE.
	 */
	public long getLastTimeBefore(long time, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, ModuleRunDescriptor moduleRunDescriptor, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, long externalForecastTime) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved()).not(timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor != TaskRunDescriptor.NONE);
		if (time == Long.MIN_VALUE) {
			return Long.MIN_VALUE;
		}

		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		if (timeSeriesType.isSimulated() && moduleRunDescriptor == ModuleRunDescriptor.NONE) {
			return Long.MIN_VALUE;
		}
		ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : null;

		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.getLastTimeBefore(time, timeSeriesGroup, moduleInstanceId, ensembleMember, systemActivityDescriptor, taskRunDescriptor, externalForecastTime, moduleRunChain);
		}
	}

	/**
	 * Runs under the full lock, and any failure during the analysis is converted.
	 */
	public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception e) throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {
				this.imp.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e);
			}
		} catch (Exception e1) {
			throw DataStoreException.convert(e1);
		}
	}

	/**
	 * All blobs of the activities are referenced, then those passing the filter are deleted. The
	 * references are released in finally, even if the delete throws.
	 */
	public void delete(SystemActivityDescriptor[] systemActivityDescriptors, Predicate<TimeSeriesBlob> blobFilter) throws DataStoreException {
		TimeSeriesBlob[] blobs = this.incrementReferenceCounter(systemActivityDescriptors, TimeSeriesQueries.ALL);
		try {
			this.delete(TimeSeriesBlob.clasz.newArrayFromWhere(blobs, blobFilter::test));
		} finally {
			this.decrementReferenceCounter(blobs);
		}
	}

	/**
	 * An empty set returns before locking; otherwise the change event fires with the returned
	 * groups.
	 */
	public void remove(RowIdSet rowIdSet) throws DataStoreException {
		Arguments.require.notNull(rowIdSet);
		if (rowIdSet.isEmpty()) {
			return;
		}
		TimeSeriesGroup[] timeSeriesGroups;
		try {
			try (AutoLock lock = this.imp.lock()) {
				timeSeriesGroups = this.imp.remove(rowIdSet);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.changeListeners.fire(timeSeriesGroups);
	}

	/**
	 * An empty array returns early; otherwise the blobs are deleted under the full lock and the
	 * change event fires.
	 */
	public void delete(TimeSeriesBlob...  timeSeriesBlobs) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlobs);
		if (timeSeriesBlobs.length == 0) {
			return;
		}
		TimeSeriesGroup[] timeSeriesGroups;
		try {
			try (AutoLock lock = this.imp.lock()) {
				timeSeriesGroups = this.imp.delete(timeSeriesBlobs);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		this.changeListeners.fire(timeSeriesGroups);
	}

	/**
	 * Runs under the full lock.
	 */
	public Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getViewPeriodsForLocalModificationPeriod(Period modificationPeriod) throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {
				return this.imp.getViewPeriodsForLocalModificationPeriod(modificationPeriod);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Runs under the full lock.
	 */
	public Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getManualViewPeriodsForBlobCreationPeriod(Period creationPeriod) throws DataStoreException {
		try {
			try (AutoLock lock = this.imp.lock()) {
				return this.imp.getManualViewPeriodsForBlobCreationPeriod(creationPeriod);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * This and the read-progress methods below call the impl without locking.
	 */
	public void markDatabaseReading() {
		this.imp.markDatabaseReading();
	}

	public void markDatabaseReadingFinished() {
		this.imp.markDatabaseReadingFinished();
	}

	public long getDatabaseReadStartTime() {
		return this.imp.getDatabaseReadStartTime();
	}

	public long getTotalDatabaseReadBytes() {
		return this.imp.getTotalDatabaseReadBytes();
	}

	public double getDatabaseReadProgress() {
		return this.imp.getDatabaseReadProgress();
	}

	/**
	 * Runs under the full lock.
	 */
	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws DataStoreException {
		try {
			try (AutoLock autoLock = this.imp.lock()) {
				return this.imp.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	@Override
	public long getMemorySize() {
		// The sum of the wrapper's shallow size and the impl's reported size.
		return clasz.getShallowMemorySize() + this.imp.getMemorySize();
	}

	/**
	 * Starts and stops profiling without locking.
	 */
	public void startProfiling() {
		this.imp.startProfiling();
	}

	public void stopProfiling() {
		this.imp.stopProfiling();
	}

	public long getLoadedCacheFileBytes() {
		return this.imp.getLoadedCacheFileBytes();
	}

	public long getLoadedCacheFileNanos() {
		return this.imp.getLoadedCacheFileNanos();
	}

	public long getReloadedBytes() {
		return this.imp.getReloadedBytes();
	}
	/**
	 * Skipped for the NONE and ALL sentinels, and when the queries' plural version already equals
	 * the groups' version. Otherwise plurals are added under the compaction read lock. Callers in
	 * this class pair it with imp.addPluralsInsideLock once the impl lock is held.
	 */
	private void addPluralsOutsideLock(TimeSeriesQueries timeSeriesQueries) {
		if (timeSeriesQueries == TimeSeriesQueries.NONE) {
			return;
		}
		if (timeSeriesQueries == TimeSeriesQueries.ALL) {
			return;
		}
		if (timeSeriesQueries.getPluralVersion() == this.getTimeSeriesGroups().getPluralVersion()) {
			return;
		}
		try (AutoLock lock = this.groupCompactReadLock.lockInterruptibly()) {
			// The capacity is the highest group index plus one; a max index of 41 gives 42.
			timeSeriesQueries.addPlurals(this.getTimeSeriesGroups().getPluralVersion(), this.getTimeSeriesGroups().getMaxIndex() + 1, this.groupCompactReadLock);
		}
	}


	public void logReferences() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.logReferences();
		}
	}

	/**
	 * Read under lockWithoutStorage.
	 */
	public boolean isReferenced(TimeSeriesBlob blob) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.isReferenced(blob);
		}

	}

	public boolean isMerged(TimeSeriesBlob blob) {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			return this.imp.isMerged(blob);
		}
	}

	/**
	 * The sample must be a real sample, not Sample.NONE.
	 */
	public void findSampleTimeSeriesKeys(Sample sample, TimeSeriesKeys keys) {
		Arguments.require.notNullAndNotSame(Sample.NONE, sample);
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.findSampleTimeSeriesKeys(sample, keys);
		}
	}

	/**
	 * Requires an IFD task run. The temporary flag is set only around referencing and each load,
	 * and is reset in finally, so it ends false even on failure. Each blob is saved as permanent
	 * and flushed when required. One cache is shared by all loads and is cleared only at the end.
	 */
	void saveIfdRun(TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
		Arguments.require.notNull(taskRunDescriptor).same(SystemActivityType.IFD, taskRunDescriptor.getSystemActivityDescriptor().getType());
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		TimeSeriesBlobsCache timeSeriesBlobsCache = new TimeSeriesBlobsCache(1);
		boolean isEventDispatchThread = ThreadUtils.isEventDispatchThread();
		systemActivityDescriptor.setTemporary(true);
		TimeSeriesBlob[] blobs;
		try {
			blobs = this.incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, TimeSeriesQueries.ALL);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		try {
			for (TimeSeriesBlob blob : blobs) {
				systemActivityDescriptor.setTemporary(true);
				try {
					this.load(new TimeSeriesBlob[]{blob}, TimeSeriesQueries.ALL, timeSeriesBlobsCache);
				} finally {
					systemActivityDescriptor.setTemporary(false);
				}
				boolean flush;
				try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
					this.imp.saveAsPermanent(blob);
					flush = this.imp.isFlushRequired(blob);
				}
				if (flush) {
					this.flush();
				}
			}
		} finally {
			this.clearCache(timeSeriesBlobsCache);
			this.decrementReferenceCounter(blobs);
		}


		// The resource closes before finally runs, so the flag is reset after the lock is
		// released.
		try (AutoLock lock = this.imp.lockWithoutStorage(isEventDispatchThread)) {
			systemActivityDescriptor.setTemporary(true);
			this.imp.deleteTemporaryRunTempFiles(systemActivityDescriptor);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
	}

	/**
	 * Failures are logged, not thrown.
	 */
	void close() {
		try (AutoLock lock = this.imp.lockWithoutStorage()) {
			this.imp.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Hook interface for external data integration; this class only stores and returns an
	 * implementation and calls none of its methods.
	 */
	public interface ExternalDataIntegrationHook {
		boolean afterTimeSeriesRead(FewsTimeSeriesHeaders series, TimeSeriesArrays time_series, Period period, int sourceId);
		Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(TimeSeriesSet set, Location location, Ensemble ensemble, Period period, int sourceId, RegionConfig regionConfig);
		LongArrayList getExternalForecastTimes(TimeSeriesSet set, Location location, Ensemble ensemble, Period period, int sourceId);
		void extendRegionConfig(RegionConfig regionConfig, long connectorTime);
		TimeSeriesSets getTimeSeriesSets(String moduleId, String[] locationIds, String[] parameterIds, String[] parameterTypeIds, String[] durationIds, Period period);
		void dispose();
		void clearCache();
		void logStatistics();
	}

}
