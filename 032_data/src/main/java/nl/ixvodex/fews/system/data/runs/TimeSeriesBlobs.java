/*
 * Gives thread-safe access to the time series blob store by delegating every operation to one
 * TimeSeriesBlobsImpl. Each public method picks the lock that operation needs, turns checked
 * failures into DataStoreException, and fires its listener events only after the implementation
 * lock has been released. The group compact read/write lock is separate from the implementation
 * lock: readers of group indices hold the read lock, and compaction of the groups needs the write
 * lock. Several operations try the lighter lockWithoutStorage first and retry with the full lock()
 * when the implementation reports that the light attempt was not enough. Queries get their plural
 * entries added twice, once outside the implementation lock and again once it is held.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.output.DoubleOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements MemorySizeProvider through getMemorySize, size and isEmpty, and adds the shallow size
 * of this object to the implementation's reported size.
 */
public final class TimeSeriesBlobs implements MemorySizeProvider {

	/**
	 * Used only to get the shallow memory size of this object in getMemorySize.
	 */
	private static final Clasz<TimeSeriesBlobs> clasz = Clasz.get(TimeSeriesBlobs.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * 86,400,000 milliseconds is 24 × 60 × 60 × 1000, a span of one day.
	 */
	public static final long DEFAULT_TEMPORARY_BLOB_EXPIRY_TIME_SPAN_MILLIS = 86400000L;

	/**
	 * Holds all blob, index and cache state; this class adds locking, argument checks, exception
	 * conversion and event firing around it.
	 */
	private final TimeSeriesBlobsImpl imp;
	/**
	 * Null until setExternalDataIntegrationHook installs one; this class only stores the hook and
	 * hands it back.
	 */
	private @Nullable ExternalDataIntegrationHook externalDataIntegrationHook = null;

	/**
	 * Each listener set comes from the factory passed to the constructor, and each is fired from
	 * this class after the implementation lock has been released, never while the lock is held.
	 */
	private final Listeners<TimeSeriesGroupsEvent> changeListeners;
	private final Listeners<SystemActivityDescriptor[]> newBlobListeners;
	private final Listeners<TimeSeriesBlob[]> flushListeners;
	private final Listeners<SystemActivityDescriptor[]> systemActivityFirstBlobAddedListeners;
	private final Listeners<TaskRunDescriptor[]> taskRunFirstSimulatedBlobAddedListeners;

	/**
	 * Protects compaction of the time series groups: query and index readers take the read lock,
	 * and flush needs the write lock, taken with a try-lock, before compacting groups.
	 */
	private final ReentrantReadWriteLock groupCompactLock = new ReentrantReadWriteLock();
	private final AutoLock groupCompactReadLock = new AutoLock("groupCompactRead", groupCompactLock.readLock());
	private final AutoLock groupCompactWriteLock = new AutoLock("groupCompactWrite", groupCompactLock.writeLock());

	/**
	 * Created once so that getClearArchiveIntegrationGridsRunnable returns the same instance on
	 * every call.
	 */
	private final nl.ixvodex.util.function.Runnable<Error> clearArchiveIntegrationGridsRunnable = this::clearArchiveIntegrationGrids;

	/**
	 * Requires a resolved, singular group. The read lock is released when this method returns,
	 * before the caller iterates, so the lock object itself is also handed to the implementation.
	 */
	public Iterator<TimeSeriesBlob> newToOldIterator(
		TimeSeriesGroup timeSeriesGroup,
		IntSet validSeries,
		CompoundSortedIterator<TimeSeriesBlob> blobsToRetain
	) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved()).isTrue(timeSeriesGroup.isSingular());
		try (AutoLock autoLock = groupCompactReadLock.lock()) {
			return imp.newToOldIterator(timeSeriesGroup, validSeries, blobsToRetain, groupCompactReadLock);
		}
	}

	/**
	 * These counters and cache accessors read implementation state under lockWithoutStorage, so a
	 * value is consistent at the moment of the call but may change as soon as the lock is
	 * released.
	 */
	public int getReferencedBlobsCount() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getReferencedBlobsCount();
		}
	}

	public int getCachedLoadedCount() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getCachedLoadedCount();
		}
	}

	public TimeSeriesBlob getCachedLoaded(int i) {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getCachedLoaded(i);
		}
	}

	public TimeSeriesBlob[] getUnsaved() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getUnsaved();
		}
	}

	public int getCachedReferencedCount() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount();
		}
	}

	public TimeSeriesBlob getCachedReferenced(int i) {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getCachedReferencedCount(i);
		}
	}

	/**
	 * Only storage, external tables and module run descriptors are checked for null here; a null
	 * listenersFactory fails with a NullPointerException on the first get call below.
	 */
	public TimeSeriesBlobs(
		TimeSeriesBlobsStorage timeSeriesBlobsStorage,
		ExternalTables externalTables,
		ModuleRunDescriptors moduleRunDescriptors,
		ModifierDescriptors modifierDescriptors,
		long loadedCacheMaxMemoryUsage,
		Caches indexCaches,
		long referencedCacheMaxMemoryUsage,
		ListenersFactory listenersFactory
	) {
		Arguments.require
			.notNull(timeSeriesBlobsStorage)
			.notNull(externalTables)
			.notNull(moduleRunDescriptors);

		imp = new TimeSeriesBlobsImpl(
			timeSeriesBlobsStorage,
			externalTables,
			moduleRunDescriptors,
			modifierDescriptors,
			loadedCacheMaxMemoryUsage,
			indexCaches,
			referencedCacheMaxMemoryUsage
		);
		// Five independent listener sets, so registering for one kind of event never delivers
		// another kind.
		changeListeners = listenersFactory.get();
		newBlobListeners = listenersFactory.get();
		flushListeners = listenersFactory.get();
		systemActivityFirstBlobAddedListeners = listenersFactory.get();
		taskRunFirstSimulatedBlobAddedListeners = listenersFactory.get();
	}

	/**
	 * Uses lockWithoutStorage; any failure, including runtime ones, is converted to
	 * DataStoreException.
	 */
	public boolean isCompactIndexFilesRequired() throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				return imp.isCompactIndexFilesRequired();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getLastCompactCacheTime() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getLastCompactCacheTime();
		}
	}

	/**
	 * No implementation lock is taken here; the implementation gets both compact locks and fills
	 * the event itself. Listeners fire only when the event is non-empty, and the implementation's
	 * stop flag is returned in either case.
	 */
	public boolean compactIndexFiles(boolean ignoreDelay) throws DataStoreException {
		try  {
			TimeSeriesGroupsEvent timeSeriesGroupsEvent = new TimeSeriesGroupsEvent();
			boolean stop = imp.compactIndexFiles(groupCompactReadLock, groupCompactWriteLock, timeSeriesGroupsEvent, ignoreDelay);
			if (timeSeriesGroupsEvent.isEmpty()) return stop;
			changeListeners.fire(timeSeriesGroupsEvent);
			return stop;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Only the compact read lock is passed on; the validation decides itself when to take it.
	 */
	public boolean validateIndexFiles(boolean stopOnInvalid) throws DataStoreException {
		try  {
			return imp.validateIndexFiles(groupCompactReadLock, stopOnInvalid);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The changed groups are captured under the full lock and the change event is fired after it
	 * is released, so listeners can call back into this class without holding the lock.
	 */
	public void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws DataStoreException {
		TimeSeriesGroup[] changeTimeSeriesGroups;
		try (AutoLock autoLock = imp.lock()) {
			changeTimeSeriesGroups = imp.deleteTimeSeriesType(timeSeriesType);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		fireChangeEvent(changeTimeSeriesGroups);
	}

	/**
	 * Every descriptor must be temporary, otherwise the argument check fails before any lock is
	 * taken; the lock is scoped to these descriptors.
	 */
	public void deleteTemporaryRuns(SystemActivityDescriptor... systemActivityDescriptors) throws DataStoreException {
		Arguments.require.notNull(systemActivityDescriptors).isTrueForEach(SystemActivityDescriptor::isTemporary, systemActivityDescriptors);
		TimeSeriesGroup[] changeTimeSeriesGroups;
		try (AutoLock autoLock = imp.lock(systemActivityDescriptors)) {
			changeTimeSeriesGroups = imp.deleteTemporaryRuns(systemActivityDescriptors);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		fireChangeEvent(changeTimeSeriesGroups);
	}

	public void setRollingBarrelRunning(boolean running) {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.setRollingBarrelRunning(running);
		}
	}

	public void trimIndicesToSize() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.trimIndicesToSize();
		}
	}

	/**
	 * Runs a refresh with Long.MIN_VALUE as the maximum random time and no compaction due, limited
	 * to the given merge task run.
	 */
	public void scanMultiPartitionTemporary(TaskRunDescriptor multiPartitionMergeTaskRunDescriptor) throws Exception {
		refresh(Long.MIN_VALUE, false, multiPartitionMergeTaskRunDescriptor);
	}

	/**
	 * Collects everything the refresh changed into four collectors, then fires the matching
	 * listener set once per collector that is not empty.
	 */
	void refresh(
		long maxRandomTime,
		boolean compactionDue,
		TaskRunDescriptor multiPartitionMergeTaskRunDescriptor
	) throws Exception {

		// Hash sets collapse duplicates, so a descriptor touched by several blobs in one refresh
		// is reported to each listener set only once.
		TimeSeriesGroupsEvent changeEvent = new TimeSeriesGroupsEvent();
		Set<SystemActivityDescriptor> newBlobDescriptors = new HashSet<>(10);
		Set<SystemActivityDescriptor> firstAddedDescriptors = new HashSet<>(10);
		Set<TaskRunDescriptor> firstSimulatedDescriptors = new HashSet<>(10);
		// No implementation lock is taken here; the implementation does its own locking and
		// receives the compact read lock for reading groups.
		imp.refresh(changeEvent, newBlobDescriptors, firstAddedDescriptors, firstSimulatedDescriptors, maxRandomTime, compactionDue, multiPartitionMergeTaskRunDescriptor, groupCompactReadLock);
		if (!changeEvent.isEmpty()) {
			changeListeners.fire(changeEvent);
		}
		if (!newBlobDescriptors.isEmpty()) {
			newBlobListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(newBlobDescriptors));
		}
		if (!firstAddedDescriptors.isEmpty()) {
			systemActivityFirstBlobAddedListeners.fire(SystemActivityDescriptor.clasz.newArrayFrom(firstAddedDescriptors));
		}
		if (!firstSimulatedDescriptors.isEmpty()) {
			taskRunFirstSimulatedBlobAddedListeners.fire(TaskRunDescriptor.clasz.newArrayFrom(firstSimulatedDescriptors));
		}
	}

	/**
	 * Every argument must be non-null. Only the compact read lock is held, not the implementation
	 * lock.
	 */
	public boolean isAnyBlobAvailable(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember
	) {
		Arguments.require.notNull(timeSeriesGroup).notNull(moduleInstanceDescriptor).notNull(ensembleMember);
		// The empty block only acquires and releases this object's monitor, so it waits for any
		// thread currently holding it before continuing.
		synchronized (this) {}
		try (AutoLock autoLock = groupCompactReadLock.lock()) {
			return imp.isAnyBlobAvailable(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, groupCompactReadLock);
		}
	}

	/**
	 * Delegates without taking a lock here; exceptions are converted to DataStoreException.
	 */
	public RowIdSet getSavedSystemActivityRowIds(final SystemActivityDescriptor[] ifdRunDescriptors) throws DataStoreException {
		try {
			return imp.getSavedSystemActivityRowIds(ifdRunDescriptors);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Plurals are added before the lockWithoutStorage is taken, under only the compact read lock,
	 * and again through the implementation once the lock is held.
	 */
	@Deprecated
	public RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet localRowIds, TimeSeriesQueries timeSeriesQueries) {
		addPluralsOutsideLock(timeSeriesQueries);
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);
			return imp.getRowIdsByPassPrivateAccessForArchive(localRowIds, timeSeriesQueries);
		}
	}

	/**
	 * Matching row ids are added to the caller's result set; no lock is taken at this level.
	 */
	public void findInvisibleExternalForecastRowIds(
			TaskRunDescriptor forecastTaskRunDescriptor,
			RowIdSet result
    ) throws DataStoreException {
    	try {
			imp.findInvisibleExternalForecastRowIds(forecastTaskRunDescriptor, result);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Returned without locking; callers that read groups while compaction might run need the
	 * compact read lock.
	 */
	public TimeSeriesGroups getTimeSeriesGroups() {
		return imp.getTimeSeriesGroups();
	}

	public Ensembles getEnsembles() {
			return imp.getEnsembles();
	}

	/**
	 * Same two-step plural handling as the other query methods, under lockWithoutStorage only.
	 */
	public long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);

		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.addPluralsInsideLock(timeSeriesQueries);

			return imp.getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(timeSeriesQueries);
		}
	}

	/**
	 * Takes the lock scoped to the given system activity rather than the global one.
	 */
	public Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock(systemActivityDescriptor)) {
				return imp.getWrittenPeriod(systemActivityDescriptor);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Needs the full lock; plurals are added both before and after locking, as in the other query
	 * methods.
	 */
	public TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		Arguments.require.notNull(timeSeriesQueries);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				return imp.getLastForecast(timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The group must be resolved; the result may be null.
	 */
	public @Nullable ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getExternalForecastTimes(timeSeriesGroup);
		}
	}

	/**
	 * Only the group is checked for null; a null module instance descriptor fails at
	 * getPersistentId.
	 */
	public long getLastExternalForecastTime(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			Period period,
			TimeStep timeStep,
			@Nullable TimeSet requestedSeries,
			SystemActivityDescriptor localPartitionSystemActivityDescriptor,
			TaskRunDescriptor multiPartitionSystemActivityDescriptor,
			boolean nonWhatIf,
			boolean nonModifierOrNonTemporary,
			@Nullable RowIdSet privateRowIdSet
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		try {
			// When the current thread already holds the implementation lock the resource is null,
			// which try-with-resources skips, so the lock is not taken twice. Otherwise the
			// private lock method chooses the lock type from the group and task run. The compact
			// read lock is always taken second.
			try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: lock(timeSeriesGroup, multiPartitionSystemActivityDescriptor);
				 AutoLock autoLock2 = groupCompactReadLock.lock()) {
					return imp.getLastExternalForecastTime(
							timeSeriesGroup,
							moduleInstanceDescriptor.getPersistentId(),
							ensembleMember,
							period,
							timeStep,
							requestedSeries,
							localPartitionSystemActivityDescriptor,
							multiPartitionSystemActivityDescriptor,
							nonWhatIf,
							nonModifierOrNonTemporary,
							privateRowIdSet
					);
				}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Same reentrancy pattern as getLastExternalForecastTime, but with lockWithoutStorage; each
	 * external forecast time found is passed to the consumer while both locks are held.
	 */
	public void findExternalForecastTimeNonWhatIfNonModifierNonTemporary(
			@Nullable TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			@Nullable TimeSet requestedSeries,
			RowIdSet privateRowIdSet,
			LongConsumer<Error> consumer
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		try {
			try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage();
				AutoLock autoLock2 = groupCompactReadLock.lock()) {
				imp.findExternalForecastTimesNonWhatIfNonModifierNonTemporary(
						timeSeriesGroup,
						moduleInstanceDescriptor.getPersistentId(),
						ensembleMember,
						requestedSeries,
						privateRowIdSet,
						consumer
				);
			}
		} catch(Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Descriptors are passed to the consumer while both locks are held, so the consumer must not
	 * wait on another thread that needs these locks.
	 */
	public void findSystemActivityDescriptors(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			@Nullable RowIdSet privateRowIdSet,
			Consumer<SystemActivityDescriptor, Error> consumer
	) throws DataStoreException {
		Arguments.require.notNull(timeSeriesGroup);
		try {
			try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage();
				AutoLock autoLock2 = groupCompactReadLock.lock()) {
			imp.findSystemActivityDescriptors(timeSeriesGroup,
							moduleInstanceDescriptor.getPersistentId(),
							ensembleMember,
							privateRowIdSet,
							consumer
					);
			}
		} catch(Exception e) {
			throw DataStoreException.convert(e);
		}
	}

    /**
     * Package-private; consumes ensembles of the task run under the full lock.
     */
    void findEnsembleMembers(TaskRunDescriptor taskRunDescriptor, Consumer<Ensemble, Error> consumer) throws DataStoreException {
    	try {
			try (AutoLock autoLock = imp.lock()) {
    			imp.findEnsembleMembers(taskRunDescriptor, consumer);
    		}
    	} catch (Exception e) {
    		throw DataStoreException.convert(e);
    	}
    }

    /**
     * Same reentrancy check as the find methods: no second implementation lock if the thread
     * already holds one, and the compact read lock is taken every time.
     */
    public Period getMaxPeriod(
    		TimeSeriesGroup timeSeriesGroup,
    		ModuleInstanceDescriptor moduleInstanceDescriptor,
    		EnsembleMember ensembleMember, RowIdSet privateRowIdSet
	) throws DataStoreException {
    	Arguments.require.notNull(timeSeriesGroup);
    	try {
    		try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage();
				AutoLock autoLock2 = groupCompactReadLock.lock()) {
    			return imp.getMaxPeriod(timeSeriesGroup, moduleInstanceDescriptor.getPersistentId(), ensembleMember, privateRowIdSet);
    		}
    	} catch(Exception e) {
    		throw DataStoreException.convert(e);
    	}
    }

    // The lock without storage suffices for non-modifier, non-temporary groups without a task run;
    // otherwise the full lock is used.
    private AutoLock lock(TimeSeriesGroup timeSeriesGroup, TaskRunDescriptor localPartitionTaskRunDescriptor) throws Exception {
    	// Example: a group without a modifier, a task run that is none and a non-temporary series
    	// type gives lockWithoutStorage; if any one of the three fails, the full lock is used.
    	boolean lockWithoutDatabase = !timeSeriesGroup.containsModifier() && localPartitionTaskRunDescriptor.isNone() && !timeSeriesGroup.getTimeSeriesType().isTemporary();
    	return lockWithoutDatabase ? imp.lockWithoutStorage() : imp.lock() ;
	}

	/**
	 * Loops until the implementation returns a non-null array. A null result means the attempt
	 * could not finish, so the lock is released, taken again, and the plurals are refreshed before
	 * the next try. The loop ends only with a result or an exception.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(
			SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries timeSeriesQueries
	) throws DataStoreException {

		Arguments.require.notNull(systemActivityDescriptors);
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			for (;;) {
				try (AutoLock autoLock = imp.lock(systemActivityDescriptors)) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounter(systemActivityDescriptors, timeSeriesQueries);
					if (blobs != null) return blobs;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Same retry loop as the query variant, but the blobs are selected by type, value type and
	 * private row ids, so no plurals are needed.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(
			SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesType timeSeriesType,
			TimeSeriesValueType timeSeriesValueType,
			RowIdSet privateRowIdSet
	) throws DataStoreException {

		Arguments.require.notNull(systemActivityDescriptors);
		try {
			for (;;) {
				try (AutoLock autoLock = imp.lock(systemActivityDescriptors)) {
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounter(systemActivityDescriptors, timeSeriesType, timeSeriesValueType, privateRowIdSet);
					if (blobs != null) return blobs;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Alternates two attempts: first lockWithoutStorage with the flag set to true, then the full
	 * lock with the flag false. If both return null, the loop starts over with the light attempt.
	 * Each attempt converts its own exception.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(
			TimeSeriesQueries timeSeriesQueries,
			RowIdList rowIds
	) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);

		for (;;) {
			try {
				try (AutoLock autoLock = imp.lockWithoutStorage()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounter(timeSeriesQueries, true, rowIds);
					if (blobs != null) return blobs;
				}
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}

			try {
				try (AutoLock autoLock = imp.lock()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounter(timeSeriesQueries, false, rowIds);
					if (blobs != null) return blobs;
				}
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	/**
	 * Retries under the full lock until the implementation returns a non-null array, refreshing
	 * plurals before each try.
	 */
	public TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			for (;;) {
				try (AutoLock autoLock = imp.lock()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounterForAmalgamate(timeSeriesQueries);
					if (blobs != null) return blobs;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The array and its elements must be non-null; an empty array returns before any lock. A
	 * try-lock lets callers release references without waiting, which matters for the finally
	 * blocks in delete and saveIfdRun.
	 */
	public void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
    	Arguments.require.notNull(blobs).notContainsNull(blobs);
    	if (blobs.length == 0) return;

		// Try to lock; if the lock is not available the blobs are added to the pending list and we proceed.
		try (AutoLock autoLock = imp.tryLockWithoutStorage()) {
			if (autoLock != null) {
				imp.decrementReferenceCounter(blobs);
				return;
			}
			imp.addPendingDecrementReferenceCounters(blobs);
		}

		// retry to consume pending decrement reference counters.
		try (AutoLock autoLock = imp.tryLockWithoutStorage()) {
		}
	}
	
	/**
	 * Delegates without locking; storage failures become DataStoreException.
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
			return imp.newCreationTime();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}
	
	/**
	 * Preconditions: a replaced blob's period must lie inside the new blob's period, the period
	 * must fit within Period.MAX_DATABASE_PERIOD, and the group must not be a modifier group.
	 * Returns false when the implementation rejects the blob; then no listeners fire.
	 */
	public boolean add(TimeSeriesBlob blob, @Nullable TimeSeriesBlob replacedBlob, boolean modifierOverwrite, boolean fireEvent) throws DataStoreException {
		Arguments.require.notNull(blob)
			.isTrue(replacedBlob == null || blob.getPeriod().contains(replacedBlob.getPeriod()))
			.isTrue(Period.MAX_DATABASE_PERIOD.contains(blob.getPeriod()))
			.not(blob.getTimeSeriesGroup().isModifier());
        TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        // Writing for a task run is allowed only when the task run is none or still running;
        // otherwise an IllegalStateException is thrown.
        ExceptionUtils.illegalStateWhen(!taskRunDescriptor.isNone() && !taskRunDescriptor.isRunning(), "Can not write time series for a not running task run");
		if (blob.getTimeSeriesGroup().isModifier()) {
			throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
		}
		// The output period is recorded on the task run before the blob is added, so it stays
		// recorded even when addWithoutFlush returns false.
		if (!taskRunDescriptor.isNone() && !blob.isTemporary()) {
			taskRunDescriptor.addTimeSeriesOutputPeriod(blob.getPeriod());
		}

		// Checks for thread interruption before any lock is taken.
		ThreadUtils.checkInterrupted();
        TimeSeriesGroupsEvent timeSeriesGroupsEvent = new TimeSeriesGroupsEvent();
        boolean flushRequired;
		try {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				if (!imp.addWithoutFlush(blob, replacedBlob, modifierOverwrite, timeSeriesGroupsEvent)) return false;
				// The flush decision is made under the lock, but flush runs after the lock is
				// released because it takes the locks itself.
				flushRequired = imp.isFlushRequired(blob);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		if (flushRequired) flush();

		SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
		// The notifications below run only for non-temporary blobs, or for blobs whose system
		// activity is itself temporary.
		if (!blob.isTemporary() || systemActivityDescriptor.isTemporary()) {

			newBlobListeners.fire(new SystemActivityDescriptor[] {systemActivityDescriptor});

			// The first-blob listeners fire only when markTimeSeriesLocallyAvailable returns true.
			if (systemActivityDescriptor.markTimeSeriesLocallyAvailable()) {
				systemActivityFirstBlobAddedListeners.fire(new SystemActivityDescriptor[] {systemActivityDescriptor});
			}

			TimeSeriesType timeSeriesType = blob.getTimeSeriesGroup().getTimeSeriesType();
			// The && short-circuits, so a task run's mark method is called only when the series
			// type matches; a forecasting blob never marks the historical flag.
			boolean markFirstBlobSimulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && taskRunDescriptor.markSimulatedHistoricalTimeSeriesAvailable();
			boolean markFirstBlobSimulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING && taskRunDescriptor.markSimulatedForecastTimeSeriesAvailable();
			if (markFirstBlobSimulatedHistorical || markFirstBlobSimulatedForecasting) {
				taskRunFirstSimulatedBlobAddedListeners.fire(new TaskRunDescriptor[] { taskRunDescriptor });
			}
			if (!taskRunDescriptor.isNone()) {
				taskRunDescriptor.markLocallyPersistentAvailable(blob.getTimeSeriesGroup());
			}

			if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL && blob.getTimeSeriesGroup().isScalarOrSample()) {
				systemActivityDescriptor.markExternalHistoricalScalarOrSampleTimeSeriesLocallyAvailable();
			}
		}
		// The change event is fired without an emptiness check, unless fireEvent is false or the
		// blob belongs to a task whose workflow id is "temporary".
		if (fireEvent && ! isCreatedByTemporaryImport(blob)) {
			changeListeners.fire(timeSeriesGroupsEvent);
		}

		return true;
	}

	/**
	 * A blob without a task run is never treated as created by a temporary import.
	 */
	private static boolean isCreatedByTemporaryImport(TimeSeriesBlob blob) {
		if (blob.getTaskRunDescriptor().isNone()) {
			return false;
		}
		return TextUtils.equals(blob.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId(), "temporary");
	}

	/**
	 * The modifier descriptor must be set, not none and not a template, and the group must be
	 * resolved and a modifier group.
	 */
	public TimeSeriesBlob addModifier(
			ModifierDescriptor modifierDescriptor,
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			TimeSeriesModifier timeSeriesModifier) throws DataStoreException {
		Arguments.require
			.notNull(timeSeriesGroup)
			.notNullAndNotNone(modifierDescriptor)
			.not(modifierDescriptor.isTemplate())
			.notNull(timeSeriesModifier)
			.isTrue(timeSeriesGroup.isResolved())
			.isTrue(timeSeriesGroup.isModifier());
		// The exact-class comparison means only TimeValueTimeSeriesModifier itself, not a
		// subclass, has its encoded time step compared with the group's; a mismatch throws
		// IllegalArgumentException.
		if (timeSeriesModifier.getClass() == TimeValueTimeSeriesModifier.class &&
			!TextUtils.equals(((TimeValueTimeSeriesModifier)timeSeriesModifier).getTimeStep().getEncoded(), timeSeriesGroup.getTimeStep().getEncoded())) {
			throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().getEncoded().equals(timeSeriesGroup.getEncodedTimeStep())");
		}
		TimeSeriesGroupsEvent timeSeriesGroupsEvent = new TimeSeriesGroupsEvent();
		TimeSeriesBlob result;
		try (AutoLock autoLock = imp.lock()) {
			// The creation time is taken inside the full lock, so it is assigned while no other
			// full-lock operation runs.
			result = imp.addModifier(
					modifierDescriptor,
					timeSeriesGroup,
					moduleInstanceDescriptor.getPersistentId(),
					ensembleMember,
					newCreationTime(),
					timeSeriesModifier,
					timeSeriesGroupsEvent
			);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		// Fired after the lock is released, even when the event is empty.
		changeListeners.fire(timeSeriesGroupsEvent);
		return result;
	}

	/**
	 * Reads storage directly, without the implementation lock, collecting the row ids of every
	 * descriptor into one set whose initial capacity is the number of descriptors.
	 */
	RowIdSet getGlobalRowIds(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		try {
			RowIdSet rowIds = new RowIdSet(modifierDescriptors.length);
			TimeSeriesBlobsStorage timeSeriesBlobsStorage = imp.getStorage();
			for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
				timeSeriesBlobsStorage.findModifierRowIds(modifierDescriptor, rowIds);
			}
			return rowIds;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Package-private variant for modifiers; both synch level updates take the full lock.
	 */
	void updateSynchLevel(
		ModifierDescriptor[] modifierDescriptors,
		int synchLevel) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.updateSynchLevel(modifierDescriptors, synchLevel);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void updateSynchLevel(RowIdList rowIdList, int synchLevel) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.updateSynchLevel(rowIdList, synchLevel);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Changes the expiry time of the system activity's blobs under the full lock.
	 */
	public void updateExpiryTime(
			SystemActivityDescriptor systemActivityDescriptor,
			long expiryTime
	) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.updateExpiryTime(systemActivityDescriptor, expiryTime);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void updateExpiryTime(
		ModifierDescriptor[] modifierDescriptors,
		long expiryTime) throws DataStoreException {

		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.updateExpiryTime(modifierDescriptors, expiryTime);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * An empty array returns the shared empty array without locking; otherwise retries under the
	 * full lock until the implementation returns non-null.
	 */
	public TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		if (modifierDescriptors.length == 0) return TimeSeriesBlob.clasz.emptyArray();
		try {
			for (;;) {
				try (AutoLock autoLock = imp.lock()) {
					TimeSeriesBlob[] blobs = imp.incrementReferenceCounter(modifierDescriptors);
					if (blobs != null) return blobs;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findModifierTimeSeriesKeys(
			ModifierDescriptor modifierDescriptor,
			TimeSeriesKeys timeSeriesKeys) throws DataStoreException {
		// A none descriptor adds nothing and takes no lock.
		if(modifierDescriptor.isNone()) return;
		try {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				imp.findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public void findTimeSeriesKeys(
			TimeSeriesGroup timeSeriesGroup,
			TimeSeriesKeys timeSeriesKeys) {

		// Skips locking when the current thread already holds the implementation lock, for example
		// after preLock.
		if(imp.isLockHeldByCurrentThread()) {
			imp.findTimeSeriesKeys(timeSeriesGroup, timeSeriesKeys);
		} else {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				imp.findTimeSeriesKeys(timeSeriesGroup, timeSeriesKeys);
			}
		}
	}

	/**
	 * Count and total size are written to the two output holders; the same reentrancy check avoids
	 * taking the lock twice.
	 */
	public void countBlobs(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			IntegerOutput blobCount,
			DoubleOutput totalBlobSize
	) {
		if(imp.isLockHeldByCurrentThread()) {
			imp.countBlobs(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, blobCount, totalBlobSize);
		} else {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				imp.countBlobs(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, blobCount, totalBlobSize);
			}
		}
	}

	public void findTimeSeriesKeys(
		TimeSeriesGroup timeSeriesGroup,
		@Nullable ModuleInstanceDescriptors moduleInstanceDescriptors,
		@Nullable String locationIdFilter,
		@Nullable String parameterTypeIdFilter,
		@Nullable RowIdSet locationRowIdSet,
		TimeSeriesKeys timeSeriesKeys) {

		// A null resource is skipped by try-with-resources, so with the lock already held nothing
		// is locked or unlocked here.
		try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage()) {
			imp.findTimeSeriesKeys(
					timeSeriesGroup,
					moduleInstanceDescriptors,
					locationIdFilter,
					parameterTypeIdFilter,
					locationRowIdSet,
					timeSeriesKeys
			);
		}
	}

	public boolean hasIndex(TimeSeriesGroup timeSeriesGroup) {
		try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage()) {
			return imp.hasIndex(timeSeriesGroup);
		}
	}


	/**
	 * Returns the full lock held; the caller must close it. While it is held, methods that check
	 * isLockHeldByCurrentThread skip their own locking.
	 */
	public AutoLock preLock() throws DataStoreException {
		try {
			return imp.lock();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Either branch calls the same implementation method; the first only avoids locking again when
	 * the thread already holds the lock.
	 */
	public @Nullable ModuleInstanceDescriptors getModuleInstanceModuleInstanceDescriptors(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptors moduleInstanceDescriptors,
			EnsembleMember ensembleMember,
			TimeSeriesType timeSeriesType,
			RegionModuleInstanceDescriptors regionModuleInstanceDescriptors,
			boolean captureSimulatedTimeSeries
	) {
		if(imp.isLockHeldByCurrentThread()) {
			return imp.getModuleInstanceDescriptors(timeSeriesGroup, moduleInstanceDescriptors, ensembleMember, timeSeriesType, regionModuleInstanceDescriptors, captureSimulatedTimeSeries);
		}
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getModuleInstanceDescriptors(timeSeriesGroup, moduleInstanceDescriptors, ensembleMember, timeSeriesType, regionModuleInstanceDescriptors, captureSimulatedTimeSeries);
		}
	}

	public @Nullable TimeSeriesBlob getCancelableBlob(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			long externalForecastTime,
			SystemActivityDescriptor systemActivityDescriptor
	) {
		// Types without an external forecast time must pass Long.MIN_VALUE as the forecast time.
		// No lock is taken.
		Arguments.require
			.not(!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() && externalForecastTime != Long.MIN_VALUE);
		return imp.getCancelableBlob(
				timeSeriesGroup,
				moduleInstanceDescriptor.getPersistentId(),
				ensembleMember.asList(),
				externalForecastTime,
				systemActivityDescriptor
		);
	}

	/**
	 * Returns at once when nothing is unsaved. The blob builder is created only when flush
	 * listeners exist, so no list is kept otherwise.
	 */
	public void flush() throws DataStoreException {
		if(!imp.hasUnsavedBlobs()) return;
		ArrayBuilder<TimeSeriesBlob> builder = flushListeners.isEmpty() ? null: TimeSeriesBlob.clasz.newArrayBuilder();
		boolean flush;
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			// The first attempt uses lockWithoutStorage; a false result means the full lock is
			// needed for the rest.
			flush = imp.flush(true, builder);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		if(!flush) {
			try (AutoLock autoLock = imp.lock()) {
				// The second call with the full lock must complete the flush, as the assert
				// states; blobs from both attempts end up in one builder.
				flush = imp.flush(false, builder);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
			assert flush;
		}

		if(builder != null) flushListeners.fire(builder.build());

		TimeSeriesGroups timeSeriesGroups = getTimeSeriesGroups();

		// Group compaction is tried only when at least 1024 × 1024 = 1,048,576 bytes of plural
		// references are unused.
		if (timeSeriesGroups.getUnusedPluralReferenceMemorySize() < 1024*1024) return;

		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			// A try-lock, so compaction is skipped whenever the write lock is not available, for
			// example while a reader holds the compact read lock; a later flush tries again.
			try (AutoLock autoLock2 = groupCompactWriteLock.tryLock()) {
				if (autoLock2 == null) return;
				timeSeriesGroups.compact(groupCompactWriteLock);
			}
		}
	}



	/**
	 * All three arguments must be non-null; an empty array returns before plurals or locks.
	 */
	public void load(
			TimeSeriesBlob[] loading,
			TimeSeriesQueries timeSeriesQueries,
			TimeSeriesBlobsCache loaded) throws DataStoreException {

		Arguments.require.notNull(loading).notNull(timeSeriesQueries).notNull(loaded);
		if (loading.length == 0) return;

		addPluralsOutsideLock(timeSeriesQueries);

		// A local copy of the final field keeps the same implementation for both phases.
		TimeSeriesBlobsImpl imp = this.imp;
		try {
			// First try with the lock without storage, otherwise retry below with the full lock.
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				if(imp.tryLoad(loading, timeSeriesQueries, loaded, true)) {
					return;
				}
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}

		// The light attempt did not finish, so the load is retried under the full lock until
		// tryLoad returns true or throws.
		try {
			for (;;) {
				try (AutoLock autoLock = imp.lock()) {
					imp.addPluralsInsideLock(timeSeriesQueries);
					if(imp.tryLoad(loading, timeSeriesQueries, loaded, false)) {
						return;
					}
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
	 * An empty cache returns without locking. With the try-lock held, the cache is cleared
	 * directly.
	 */
	public void clearCache(TimeSeriesBlobsCache loaded) {
		if (loaded.isEmpty()) return;

		try (AutoLock autoLock = imp.tryLockWithoutStorage()) {
			if (autoLock != null) {
				imp.clearCache(loaded);
				return;
	 		}
		}

		// Lock not available: hand over a copy as pending clear and continue with an empty cache.
		imp.addPendingClearCache(loaded.duplicate());
		loaded.clear();
		try (AutoLock autoLock = imp.tryLockWithoutStorage()) {
			// retry to consume the pending clear.
		}
	}

	/**
	 * First tries to load the complete blobs with TimeSeriesQueries.ALL, then only the requested
	 * part; if both exceed the load cache size, nothing is loaded and false is returned.
	 */
	public boolean loadWhenNotExceedingCacheSize(
			TimeSeriesBlob[] timeSeriesBlobs,
			TimeSeriesQueries timeSeriesQueries,
			TimeSeriesBlobsCache loaded) throws DataStoreException {
		if(TimeSeriesBlob.isAdditionalLoadMemorySizeLessThan(timeSeriesBlobs, TimeSeriesQueries.ALL, imp.getLoadCacheSize())) {
			load(timeSeriesBlobs, TimeSeriesQueries.ALL, loaded);
			return true;
		}
		if(TimeSeriesBlob.isAdditionalLoadMemorySizeLessThan(timeSeriesBlobs, timeSeriesQueries, imp.getLoadCacheSize())) {
			load(timeSeriesBlobs, timeSeriesQueries, loaded);
			return true;
		}
		return false;
	}

	/**
	 * The cache size getters and setters below delegate without taking a lock.
	 */
	public long getLoadCacheSize() {
		return imp.getLoadCacheSize();
	}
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

	public boolean isSegmentedBlobAndGzSupported() {
		return imp.isSegmentedBlobAndGzSupported();
	}

	/**
	 * Conversion of failures matches the other storage calls, but the flag is set without the
	 * implementation lock.
	 */
	public void setSegmentedBlobAndGzSupportedForUnitTest(boolean supported) throws DataStoreException {
		try {
			imp.setSegmentedBlobAndGzSupportedForUnitTest(supported);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Get the bytes for a blob.
	 *
	 * The bytes are taken from memory when available, also from the deepest merged blob.
	 * Otherwise they are loaded while holding the lock.
	 *
	 * @param timeSeriesBlob Time series blob to load bytes for.
	 * @param groupIndex Index within the related time series groups and ensemble members.
	 * @return bytes for the given group index, or null when the load failed or the blob was deleted.
	 * @throws DataStoreException If loading the bytes fails.
	 */
	public @Nullable byte[] getBytes(final TimeSeriesBlob timeSeriesBlob, final int groupIndex) throws DataStoreException {
		return getBytes(timeSeriesBlob, groupIndex, false);
	}

	/**
	 * Tries the cheapest sources first: a failed earlier load gives null, then bytes in memory,
	 * then a deleted and saved blob gives null, then the deepest merged blob, then a try-lock
	 * load. Only when onlyIfWithoutLock is false does it go on to a blocking load.
	 */
	public @Nullable byte[] getBytes(final TimeSeriesBlob timeSeriesBlob, final int groupIndex, boolean onlyIfWithoutLock) throws DataStoreException {
		Arguments.require.notNull(timeSeriesBlob);

		if (timeSeriesBlob.isLoadFailed()) return null;// previous load failed

		// fast path
		byte[] bytes = timeSeriesBlob.getBytes(groupIndex);
		if (bytes != null) return bytes;

		if (timeSeriesBlob.isDeleted() && timeSeriesBlob.isSaved()) return null; // deleted

		// blob has been merged
		if (timeSeriesBlob.getDeepestMergedBlob() != null && !timeSeriesBlob.isTimeMerged()) {
			TimeSeriesGroup relatedTimeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
			// The group index combines group and ensemble member. With 3 related groups, index 7
			// selects group 7 % 3 = 1 and ensemble member 7 / 3 = 2.
			TimeSeriesGroup timeSeriesGroup = relatedTimeSeriesGroup.get_2(groupIndex % relatedTimeSeriesGroup.size());
			EnsembleMember ensembleMember = timeSeriesBlob.getEnsembleMembers().get(groupIndex / relatedTimeSeriesGroup.size());
			TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
			// The merged blob orders its data differently, so the index is recomputed from the
			// group and ensemble member instead of reusing groupIndex.
			bytes = deepestMergedBlob.getBytes(deepestMergedBlob.getIndex(timeSeriesGroup, ensembleMember));
			if (bytes != null) return bytes;
			if (deepestMergedBlob.isDeleted() && deepestMergedBlob.isSaved()) return null; // deleted
		}

		bytes = getBytesAcquiringLock(timeSeriesBlob, groupIndex, true);
		if (bytes != null) return bytes;

		if (onlyIfWithoutLock) return null;

		return getBytesAcquiringLock(timeSeriesBlob, groupIndex, false);
	}

	/**
	 * Builds a one-query, single-blob request for the chosen group, module instance and ensemble
	 * member over Period.ANY_TIME, then loads under the lock for the blob's system activity.
	 */
	private @Nullable byte[] getBytesAcquiringLock(
		TimeSeriesBlob timeSeriesBlob,
		int groupIndex,
		boolean onlyIfWithoutLock
	) throws DataStoreException {
		TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(1);

		TimeSeriesGroup relatedTimeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
		TimeSeriesGroup timeSeriesGroup = relatedTimeSeriesGroup.get_2(groupIndex % relatedTimeSeriesGroup.size());
		EnsembleMember ensembleMember = timeSeriesBlob.getEnsembleMembers().get(groupIndex / relatedTimeSeriesGroup.size());
		timeSeriesQueries.add(timeSeriesGroup, timeSeriesBlob.getModuleInstanceId(), ensembleMember, Period.ANY_TIME);

		timeSeriesQueries.setSingleBlobQuery(timeSeriesBlob);
		addPluralsOutsideLock(timeSeriesQueries);

		// With onlyIfWithoutLock the lock may be unavailable and null is returned; without it the
		// lock must be granted, as the assert requires.
		try (AutoLock autoLock = imp.tryLock(timeSeriesBlob.getSystemActivityDescriptor(), onlyIfWithoutLock)) {
			assert onlyIfWithoutLock || autoLock != null;
			if (autoLock == null) return null;

			// fast path
			byte[] bytes = timeSeriesBlob.getBytes(groupIndex);
			if (bytes != null) return bytes;

			// A time-merged blob cannot be reloaded from a merged blob, so missing bytes are an
			// error rather than a null result.
			if (timeSeriesBlob.isTimeMerged()) throw new DataStoreException(String.format("bytes lost of time merged blob%s", this));

			TimeSeriesBlob deepestMergedBlob = timeSeriesBlob.getDeepestMergedBlob();
			if (deepestMergedBlob != null) {
				timeSeriesBlob = deepestMergedBlob;
				groupIndex = timeSeriesBlob.getIndex(timeSeriesGroup, ensembleMember);
				bytes = timeSeriesBlob.getBytes(groupIndex);
				if(bytes != null) return bytes;
			}

			// deleted?
			if (timeSeriesBlob.isDeleted()) return null;

			imp.addPluralsInsideLock(timeSeriesQueries);
			// Holds a reference for the duration of the load; a null result means it could not be
			// referenced and no bytes are returned.
			timeSeriesBlob = imp.incrementReferenceCounter(timeSeriesBlob, onlyIfWithoutLock);
			if (timeSeriesBlob == null) return null;
			try {

				TimeSeriesBlobsCache loadedCache = new TimeSeriesBlobsCache(1);
				try {
					boolean loaded = imp.tryLoad(new TimeSeriesBlob[]{timeSeriesBlob}, timeSeriesQueries, loadedCache, onlyIfWithoutLock);
					assert onlyIfWithoutLock || loaded;
					// The return value is read before the finally blocks run, so the bytes are
					// kept before the temporary cache is cleared and the reference released.
					return timeSeriesBlob.getBytes(groupIndex);
				} finally {
					imp.clearCache(loadedCache);
				}
			} finally {
				imp.decrementReferenceCounter(new TimeSeriesBlob[]{timeSeriesBlob});
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	TimeSeriesBlobsStorage getStorage() {
		return imp.getStorage();
	}

	/**
	 * An empty array fires nothing; otherwise all groups go in one event.
	 */
	public void fireChangeEvent(TimeSeriesGroup[] timeSeriesGroups) {
		if (timeSeriesGroups.length == 0) return;
		TimeSeriesGroupsEvent changeEvent = new TimeSeriesGroupsEvent();
		changeEvent.addChanged(timeSeriesGroups);
		changeListeners.fire(changeEvent);
	}

	/**
	 * Keys of all descriptors are collected first, so listeners get one combined event; none
	 * descriptors contribute nothing.
	 */
	public void fireChangeEvent(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			findModifierTimeSeriesKeys(modifierDescriptor, timeSeriesKeys);
		}
		fireChangeEvent(timeSeriesKeys.toTimeSeriesGroups());
	}

	/**
	 * The owner is passed to the listener set with the listener, as done for every listener kind.
	 */
	public void addChangeListener(Object owner, Listener<TimeSeriesGroupsEvent> changeListener) {
		changeListeners.add(owner, changeListener);
	}

	public void addNewBlobListener(Object owner, Listener<SystemActivityDescriptor[]> newBlobListener) {
		this.newBlobListeners.add(owner, newBlobListener);
	}

	public void addSystemActivityFirstBlobAddedListener(Object owner, Listener<SystemActivityDescriptor[]> newBlobListener) {
		this.systemActivityFirstBlobAddedListeners.add(owner, newBlobListener);
	}

	public void addTaskRunFirstSimulatedBlobAddedListener(Object owner, Listener<TaskRunDescriptor[]> newBlobListener) {
		this.taskRunFirstSimulatedBlobAddedListeners.add(owner, newBlobListener);
	}

	public void setExternalDataIntegrationHook(@Nullable ExternalDataIntegrationHook externalDataIntegrationHook) {
		this.externalDataIntegrationHook = externalDataIntegrationHook;
	}

	@Nullable
	public ExternalDataIntegrationHook getExternalDataIntegrationHook() {
		return externalDataIntegrationHook;
	}

	/**
	 * Needs the full lock; isEmpty goes through this method and takes the same lock.
	 */
	@Override
	public int size() throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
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
	 * The blob count is read without a lock, unlike getIndexedTimeSeriesCount below.
	 */
	public int getIndexedBlobCount() {
		return imp.getIndexedBlobCount();
	}

	public int getIndexedTimeSeriesCount() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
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
	 * Holds lockWithoutStorage while counting the blobs of the group.
	 */
	public int count(TimeSeriesGroup timeSeriesGroup) {
		Arguments.require.notNull(timeSeriesGroup).notNull(timeSeriesGroup.isResolved());
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.count(timeSeriesGroup);
		}
	}

	public void clearCaches() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.clearCaches();
		}
	}

	public void clearReferenceCaches() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.clearReferenceCache();
		}
	}

	/**
	 * Returns false without clearing when the lock is not available at once.
	 */
	public boolean tryClearCaches() {
		try (AutoLock autoLock = imp.tryLockWithoutStorage()) {
			if (autoLock == null) return false;
			imp.clearCaches();
			return true;
		}
	}

	/**
	 * Failures while clearing the cache file become DataStoreException.
	 */
	public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lockWithoutStorage()) {
				imp.clearDirectDatabaseAndArchiveIntegrationCacheFile();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Reached through the stored runnable so other code can clear the grids while this method
	 * stays private.
	 */
	private void clearArchiveIntegrationGrids() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.clearArchiveIntegrationGrids();
		}
	}

	nl.ixvodex.util.function.Runnable<Error> getClearArchiveIntegrationGridsRunnable() {
		return clearArchiveIntegrationGridsRunnable;
	}

	public void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.deleteTemporaryTimeSeries(systemActivityDescriptor);
		}
	}

	/**
	 * The array must be non-null, hold no nulls, and contain only temporary blobs.
	 */
	public void deleteTemporary(TimeSeriesBlob[] timeSeriesBlobs) {
		Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs).isTrueForEach(TimeSeriesBlob::isTemporary, timeSeriesBlobs);
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.deleteTemporary(timeSeriesBlobs);
		}
	}

	public void deleteTemporary() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.deleteTemporary();
		}
	}

	/**
	 * An empty array returns before locking; change events fire after the lock is released.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		Arguments.require.notNull(modifierDescriptors);
		if (modifierDescriptors.length == 0) return;

		TimeSeriesGroup[] changedTimeSeriesGroups;
		try {
			try (AutoLock autoLock = imp.lock()) {
				changedTimeSeriesGroups = imp.delete(modifierDescriptors);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		fireChangeEvent(changedTimeSeriesGroups);
	}

	/**
	 * No implementation lock is taken here; the scan gets the compact read lock and each row is
	 * passed to the callback.
	 */
	public void scanFull(TimeSeriesBlobsStorage.RowScanCallBack callBack, boolean onlyIfTransferRequired, boolean includePartitionTemporaryRuns) throws DataStoreException {
		try {
			imp.scanFull(callBack, includePartitionTemporaryRuns, onlyIfTransferRequired, groupCompactReadLock);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * No implementation lock here; returns true when at least one group changed, after the change
	 * event has fired.
	 */
	public boolean deleteDetectedCorruptBlobs() throws DataStoreException {
		try {
			TimeSeriesGroup[] changedTimeSeriesGroups = imp.deleteDetectedCorruptBlobs();
			fireChangeEvent(changedTimeSeriesGroups);
			return changedTimeSeriesGroups.length > 0;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The result may be null; plurals are handled as in the other query methods.
	 */
	public @Nullable TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		addPluralsOutsideLock(timeSeriesQueries);
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.addPluralsInsideLock(timeSeriesQueries);
				return imp.getLatestApprovedTaskRunDescriptor(timeSeriesQueries);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public long getDefaultExpiryTimeSpanMillis() {
		return imp.getDefaultExpiryTimeSpanMillis();
	}

	public long getIndexMemUsage() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getIndexMemUsage();
		}
	}

	public int getIndexedPeriodsCount() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
		    return imp.getIndexedPeriodsCount();
		}
	}

	public long getIndexedPeriodsMemoryUsage() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
		    return imp.getIndexedPeriodsMemoryUsage();
		}
	}

	public long getCacheMemUsage() {
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.getCacheMemUsage();
		}
	}

	public boolean isSavingTemporaryBlobs() {
		return imp.isSavingTemporaryBlobs();
	}

	public void setSavingTemporaryBlobs(boolean saveTemporaryBlobs) {
		imp.setSavingTemporaryBlobs(saveTemporaryBlobs);
	}

    /**
     * A null group returns the period unchanged, before any argument check. Otherwise the forecast
     * time must be Long.MIN_VALUE unless the type has external forecast times, and the group must
     * be resolved.
     */
    public Period extendIrregularTimeStepPeriod(
    		Period period,
			boolean higherValuesRequired,
			boolean lowerValuesRequired,
			@Nullable TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptor moduleInstanceDescriptor,
			EnsembleMember ensembleMember,
			ModuleRunDescriptor moduleRunDescriptor,
			TaskRunDescriptor taskRunDescriptor,
			SystemActivityDescriptor localFallbackSystemActivityDescriptor,
			long forecastTime
    ) {
    	if(timeSeriesGroup == null) return period;
		Arguments.require
				.notNull(period)
				.isTrue(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() || forecastTime == Long.MIN_VALUE)
				.isTrue(timeSeriesGroup.isResolved());

		// These two periods are compared by identity and returned as they are.
		if(period == Period.NEVER) return Period.NEVER;
		if(period == Period.ANY_TIME) return Period.ANY_TIME;

		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		// Simulated series without a module run, and external forecast types without a forecast
		// time, return the period unchanged.
		if (timeSeriesType.isSimulated() && moduleRunDescriptor.isNone()) {
			return period;
		}
		
    	if(timeSeriesType.hasExternalForecastTime() && forecastTime == Long.MIN_VALUE) return period;

    	// Only simulated historical series use the module run chain; all other types use
    	// ModuleRunChain.NONE.
    	ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : ModuleRunChain.NONE;
		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		// When the task run has no system activity, the local fallback is used instead.
		if (systemActivityDescriptor.isNone()) systemActivityDescriptor = localFallbackSystemActivityDescriptor;
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.extendIrregularTimeStepPeriod(
					period,
					higherValuesRequired,
					lowerValuesRequired,
					timeSeriesGroup,
					moduleInstanceDescriptor.getPersistentId(),
					ensembleMember,
					forecastTime,
					systemActivityDescriptor,
					moduleRunChain
			);
		}
    }
    
	/**
	 * Rejects a group that needs a module run when the task run is not none. A time of
	 * Long.MIN_VALUE returns Long.MIN_VALUE without locking.
	 */
	public long getLastTimeBefore(
			long time,
			TimeSeriesGroup timeSeriesGroup,
			@Nullable String qualifierId,
			EnsembleMember ensembleMember,
			ModuleRunDescriptor moduleRunDescriptor,
			SystemActivityDescriptor localFallbackSystemActivityDescriptor,
			TaskRunDescriptor taskRunDescriptor,
			long forecastTime
	) {
		Arguments.require
			.notNull(timeSeriesGroup)
			.isTrue(timeSeriesGroup.isResolved())
			.not(timeSeriesGroup.isModuleRunRequired() && !taskRunDescriptor.isNone());
		if(time == Long.MIN_VALUE) return Long.MIN_VALUE;
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
		// Simulated series without a module run have no earlier time; with one, the fallback
		// becomes the system activity of the module run's task run.
		if (timeSeriesType.isSimulated()) {
			if (moduleRunDescriptor.isNone()) return Long.MIN_VALUE;
			localFallbackSystemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
		}
		ModuleRunChain moduleRunChain = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL ? moduleRunDescriptor.getChain() : ModuleRunChain.NONE;
		try (AutoLock autoLock = imp.isLockHeldByCurrentThread() ? null: imp.lockWithoutStorage()) {
			return imp.getLastTimeBefore(time, timeSeriesGroup, qualifierId, ensembleMember, localFallbackSystemActivityDescriptor, taskRunDescriptor, forecastTime, moduleRunChain);
		}
	}

	/**
	 * Takes the full lock while the implementation analyses the bytes and exception of the given
	 * blob.
	 */
	public void analyzeBlobCorruption(
			TimeSeriesBlob timeSeriesBlob,
			TimeSeriesGroup timeSeriesGroup,
			EnsembleMember ensembleMember,
			byte[] bytes,
			Exception exception)
	throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.analyzeBlobCorruption(timeSeriesBlob, timeSeriesGroup, ensembleMember, bytes, exception);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * The whole move runs under the full lock.
	 */
	public void moveGridTimeSeriesBlobsToGridBinFile(File gridBinFile) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.moveGridTimeSeriesBlobsToGridBinFile(gridBinFile);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Returns the count from the implementation while the full lock is held.
	 */
	public int repairGridSynchLevels() throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				return imp.repairGridSynchLevels();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * References every blob of the descriptors, deletes only those the predicate accepts, and
	 * releases all references in the finally, even when delete fails.
	 */
	public void delete(SystemActivityDescriptor[] systemActivityDescriptors, Predicate<TimeSeriesBlob> predicate) throws DataStoreException {
		TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(systemActivityDescriptors, TimeSeriesQueries.ALL);
		try {
			delete(TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, predicate::test));
		} finally {
			decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	/**
	 * An empty set returns without locking; change events fire after the lock is released.
	 */
	public void remove(RowIdSet rowIds) throws DataStoreException {
		Arguments.require.notNull(rowIds);
		if (rowIds.isEmpty()) return;
		TimeSeriesGroup[] changedTimeSeriesGroups;
		try {
			try (AutoLock autoLock = imp.lock()) {
				changedTimeSeriesGroups = imp.remove(rowIds);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		fireChangeEvent(changedTimeSeriesGroups);
	}

	/**
	 * Takes the full lock only for the delete itself; the caller in delete(descriptors, predicate)
	 * keeps its references across this call.
	 */
	private void delete(TimeSeriesBlob... blobs) throws DataStoreException {
		Arguments.require.notNull(blobs);
		if (blobs.length == 0) return;
		TimeSeriesGroup[] changedTimeSeriesGroups;
		try {
			try (AutoLock autoLock = imp.lock()) {
				changedTimeSeriesGroups = imp.delete(blobs);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		fireChangeEvent(changedTimeSeriesGroups);
	}

	/**
	 * Takes the full lock for the whole deletion.
	 */
	public void deleteMultiPartitionTemporary(
			TaskRunDescriptor multiPartitionMergeTaskRunDescriptor,
			ModuleInstanceDescriptors timeSeriesModuleInstanceDescriptors,
			RegionModuleInstanceDescriptors possiblyModifiedRegionModuleInstanceDescriptors) throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				imp.deleteMultiPartitionTemporary(
						multiPartitionMergeTaskRunDescriptor,
						timeSeriesModuleInstanceDescriptors,
						possiblyModifiedRegionModuleInstanceDescriptors);
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

    public void removeAllTemporaryIndices() throws DataStoreException {
    	try {
    		try (AutoLock autoLock = imp.lock()) {
    			imp.removeAllTemporaryIndices();
    		}
    	} catch (Exception e) {
    		throw DataStoreException.convert(e);
    	}
    }

	/**
	 * Both row id lookups run without the implementation lock.
	 */
	public RowIdSet getLocalModificationPeriodSavedRowIds(Period localModificationPeriod) throws DataStoreException {
    	try {
    		return imp.getLocalModificationSavedRowIds(localModificationPeriod);
    	} catch (Exception e) {
    		throw DataStoreException.convert(e);
    	}
    }

	public RowIdSet getLocalModificationPeriodSavedRowIdsForManual(Period localModificationPeriod) throws DataStoreException {
    	try {
    		return imp.getLocalModificationPeriodSavedRowIdsForManual(localModificationPeriod);
    	} catch (Exception e) {
    		throw DataStoreException.convert(e);
    	}
    }

	/**
	 * The database reading markers and statistics below go straight to the implementation without
	 * locking.
	 */
	public void markDatabaseReading() {
		imp.markDatabaseReading();
	}

	public void markDatabaseReadingFinished() {
		imp.markDatabaseReadingFinished();
	}

    public @Nullable ElapsedTime getDatabaseReadStartElapsedTime() {
    	return imp.getDatabaseReadElapsedTime();
    }

	public long getTotalDatabaseReadBytes() {
		return imp.getTotalDatabaseReadBytes();
	}

	public long getGZCompressionNanos() {
		return imp.getGZCompressionNanos();
	}

    public double getDatabaseReadProgress() {
    	return imp.getDatabaseReadProgress();
    }

	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity() throws DataStoreException {
		try {
			try (AutoLock autoLock = imp.lock()) {
				return imp.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity();
			}
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Returns 0 when this object was already counted, so a shared object graph is not counted
	 * twice.
	 */
	@Override
	public long getMemorySize() {
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize() + imp.getMemorySize();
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

	/**
	 * Nothing to add for a none query, for TimeSeriesQueries.ALL, or when the query's plural
	 * version already equals the groups' version.
	 */
	private void addPluralsOutsideLock(
			TimeSeriesQueries timeSeriesQueries) {
		if(timeSeriesQueries.isNone()) return;
		if(timeSeriesQueries == TimeSeriesQueries.ALL) return;

		if (timeSeriesQueries.getPluralVersion() == getTimeSeriesGroups().getPluralVersion()) return;

		// Plurals are added while holding the group compact read lock, so no compact runs concurrently.
		try (AutoLock autoLock = groupCompactReadLock.lock()) {
			// The size passed is the highest group index plus one; with a maximum index of 41,
			// room for 42 groups.
			timeSeriesQueries.addPlurals(getTimeSeriesGroups().getPluralVersion(), getTimeSeriesGroups().getMaxIndex() + 1, groupCompactReadLock);
		}
	}

	/**
	 * Logs the current references under lockWithoutStorage and returns the number the
	 * implementation reports.
	 */
	public int logReferences() {
    	try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.logReferences();
		}
	}

	public boolean isReferenced(TimeSeriesBlob blob) {
    	try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.isReferenced(blob);
		}
	}

	public boolean isMerged(TimeSeriesBlob blob) {
    	try (AutoLock autoLock = imp.lockWithoutStorage()) {
			return imp.isMerged(blob);
		}
	}

	/**
	 * The location must be set and not none.
	 */
	public void findSampleTimeSeriesKeys(
			Location location, 
			Period requestedPeriod,
			TimeSeriesKeys timeSeriesKeys
	) {
		Arguments.require.notNullAndNotNone(location);
        try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.findSampleTimeSeriesKeys(location, requestedPeriod, timeSeriesKeys);
		}
    }

	/**
	 * The run must be of type IFD. Its descriptor is marked temporary only around the steps that
	 * must see it as temporary, and each finally resets it so the descriptor is left non-temporary
	 * even on failure.
	 */
	void saveIfdRun(TaskRunDescriptor ifdRunDescriptor, RegionLocations regionLocations) throws DataStoreException {
		Arguments.require.notNull(ifdRunDescriptor).same(SystemActivityType.IFD, ifdRunDescriptor.getSystemActivityDescriptor().getType());
		SystemActivityDescriptor systemActivityDescriptor = ifdRunDescriptor.getSystemActivityDescriptor();
		TimeSeriesBlobsCache loadedCache = new TimeSeriesBlobsCache(1);
		systemActivityDescriptor.setTemporary(true);
		TimeSeriesBlob[] timeSeriesBlobs;
		try {
			timeSeriesBlobs = incrementReferenceCounter(new SystemActivityDescriptor[] {systemActivityDescriptor}, TimeSeriesQueries.ALL);
		} finally {
			systemActivityDescriptor.setTemporary(false);
		}
		try {
			// Per blob: load it, restore unsaved byte segments, mark it permanent under the lock,
			// then flush outside the lock if needed. The same cache collects every loaded blob and
			// is cleared only after the loop.
			for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
                systemActivityDescriptor.setTemporary(true);
				timeSeriesBlob.setSavingIfdRun(true);
				try {
					load(new TimeSeriesBlob[] {timeSeriesBlob}, TimeSeriesQueries.ALL, loadedCache);
					timeSeriesBlob.restoreUnsavedBytesSegments(regionLocations, this);
                } finally {
                    timeSeriesBlob.setSavingIfdRun(false);
					systemActivityDescriptor.setTemporary(false);
                }
				boolean flushRequired;
				try (AutoLock autoLock = imp.lockWithoutStorage()) {
					imp.saveAsPermanent(timeSeriesBlob);
					flushRequired = imp.isFlushRequired(timeSeriesBlob);
                }
				if (flushRequired) {
					flush();
				}
			}
		} finally {
			clearCache(loadedCache);
			decrementReferenceCounter(timeSeriesBlobs);
		}
		// The temporary files are removed with the descriptor marked temporary again, and the
		// finally resets the flag.
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
                systemActivityDescriptor.setTemporary(true);
				imp.deleteTemporaryRunTempFiles(systemActivityDescriptor);
                
		    } finally {
				systemActivityDescriptor.setTemporary(false);
            }
	}

	/**
	 * Returns early when access is already disallowed; failures are logged, not thrown.
	 */
	public void disallowAccess() {
		if (!imp.isAccessAllowed()) return;
		try (AutoLock autoLock = imp.lockWithoutStorage()) {
			imp.disallowAccess();
		} catch (Exception e) {
			log.error(e);
		}
	}

	public void clearSegmentBackgroundLoadQueue() {
		imp.clearSegmentBackgroundLoadQueue();
	}

	/**
	 * Access is disallowed before the implementation is closed; errors from closing are logged and
	 * not thrown.
	 */
	void close() {
		disallowAccess();
		try {
			imp.close();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * An implementation is installed through setExternalDataIntegrationHook and read back through
	 * getExternalDataIntegrationHook.
	 */
	public interface ExternalDataIntegrationHook {
		boolean isCatalogueConnected();
		boolean afterTimeSeriesRead(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> fewsTimeSeriesHeaderPlural,Period requestPeriod,
									@Nullable Period forecastPeriod,int explicitlyRequestedExternalTimeSeriesFilterIndex);
		StateSearchResult searchForMostRecentStateInOpenArchive(String initialState, String pathFilter, Period stateMaximumAgeFilter);
		Set<ModuleRunDescriptor> beforeSimulatedTimeSeriesRead(
				TimeSeriesSet timeSeriesSet,
				ModuleInstanceDescriptor moduleInstanceDescriptor,
				Location location,
				Ensemble ensemble,
				Period requestedSeries,
				int remainingModuleRunsCount,
				RegionConfig regionConfig
		);
		LongUnmodifiableList getExternalForecastTimes(
				TimeSeriesSet timeSeriesSet,
				ModuleInstanceDescriptor moduleInstanceDescriptor,
				Location location,
				Ensemble ensemble,
				Period requestedSeries,
				int maxValueCount
		);
		Map<Long, Box<TimeSet, Set<String>>> getExternalForecastTimesAndTimeStepsInNetcdfStorage(
				TimeSeriesSets timeSeriesSets,
				Period period,
				int numberOfBlobs
		);
		LongUnmodifiableList getObservedTimesFromArchive(TimeSeriesSets timeSeriesSets, Period period);
		Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period[] periodForecastPeriod, int maxValueCount);
		Set<String> getModuleInstanceIdsFromArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, Period period);
		Location getLocation(String locationId);
		void dispose();
		void clearCache();
	}
}
