/*
 * Keeps the in-memory side of a time series blob store: one row index per time series group, the
 * blobs written but not yet flushed, and several caches of blobs read from storage, all guarded by
 * one AutoLock. Reads resolve queries to row ids through the indices, then turn row ids into
 * reference-counted blob objects found in referencedBlobs, the LongKeyCache or storage, and
 * callers must decrement every counter they increment. Writes give each new blob a negative row
 * id, add it to an index and to unsavedBlobs, may merge it with earlier unsaved blobs, and flush
 * saves them in chunks and rekeys them to the row ids that storage assigns. Lock acquisition
 * favours the event dispatch thread: it raises a volatile flag so other threads back off, and it
 * shows a modal progress monitor if it has to wait.
 */
package nl.ixvodex.fews.system.data.runs;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reports its memory footprint through MemorySizeProvider as its own shallow size plus the cache
 * estimate from getCacheMemUsage and the index estimate from getIndexMemUsage.
 */
final class TimeSeriesBlobsImpl implements MemorySizeProvider {
	public static final Clasz<TimeSeriesBlobsImpl> clasz = Clasz.get(TimeSeriesBlobsImpl.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Fixed estimate for an empty per-group ConcurrentSkipListMap. It is added when
	 * addSortedReferencedBlobsIfAbsent creates a group's sorted set and subtracted when
	 * removeBlobFromMemory empties that set.
	 */
	private static final long BASIC_TREE_MAP_MEM_SIZE = 32;
	private static final long TREE_SET_ENTRY_MEM_SIZE = 6 * MemorySizeUtils.REFERENCE_SIZE;
	private static final long INT_MAP_ENTRY_MEM_SIZE = 4 * MemorySizeUtils.REFERENCE_SIZE;
	private static final long ARRAY_LIST_ENTRY_MEM_SIZE = MemorySizeUtils.REFERENCE_SIZE;
	/**
	 * Estimated cost of one registered blob: a sorted set entry plus a map entry. With 8-byte
	 * references this is 48 + 32 = 80 bytes. It feeds both shallowMemorySize and
	 * unsavedBlobsMemorySize.
	 */
	static final long BLOB_REFERENCE_MEM_SIZE = TREE_SET_ENTRY_MEM_SIZE + INT_MAP_ENTRY_MEM_SIZE;

	/**
	 * Every release path, whether try-with-resources close or manuallyUnlock, runs afterUnlock.
	 * That clears the dispatch-thread signal or releases this thread's storage connections,
	 * depending on how the lock was taken.
	 */
	private final AutoLock lock = new AutoLock() {
		@Override public void close() {
			super.close();
			afterUnlock();
		}

		@Override public void manuallyUnlock() {
			super.manuallyUnlock();
			afterUnlock();
		}
	};
    /**
     * Plural group version read from timeSeriesGroups each time the lock is acquired. The query
     * asserts compare against it to check that plural groups were added to the queries under the
     * current lock.
     */
    private long pluralGroupVersionAfterAcquiringLock = -1;

    private long loadCacheSize = 20 * 1024 * 1024;
	/**
	 * The property is given in megabytes. The default of 10 gives 10 * 1024 * 1024 = 10,485,760
	 * bytes, and multiplying by 1024L makes the product a long before it can overflow an int.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1024L * 1024L;
	private long referenceCacheSize = 10 * 1024 * 1024;
	/**
	 * Size of the largest per-group sorted set of referenced blobs. A value above 1000 makes the
	 * next new reference clear the reference cache, and makes the next flush clear the load cache.
	 */
	private int maxReferencedBlobsPerGroup = 0;

	private final TimeSeriesBlobsStorage storage;
	private final TimeSeriesGroups timeSeriesGroups;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;
	private final ExternalTables externalTables;
	/**
	 * Insertion order is kept, so flush hands blobs to storage in the order they were added. Each
	 * member holds one reference counted for the unsaved set.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();
	/**
	 * Holds one entry per series key (group, module instance, ensemble, forecast start, activity).
	 * addToUnsaved replaces the entry for an earlier blob with the same key, so each entry names
	 * the latest unsaved blob for that series, which is used for cancelling and merging.
	 */
	private final ConcurrentEntrySet<LastBlobEntry> lastUnsavedBlobs = new ConcurrentEntrySet<>(10000);
	/**
	 * Unsaved row ids count down from -2, one per new blob; -1 is reserved as the no-row-id marker
	 * that keepNewBlobInMemory asserts before assigning.
	 */
	private int unsavedRowId = -2;
	/**
	 * Saved blobs listed here carry one extra reference, which keeps them registered in
	 * referencedBlobs after callers release theirs. clearReferenceCache drops these extra
	 * references.
	 */
	private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<>(10000); // Limited by referenceCacheSize
	/**
	 * Holds saved blobs with a zero reference counter, keyed by row id and weighted by memory
	 * size. The cache is not thread-safe, so it is touched only while the lock is held.
	 */
	private final LongKeyCache<TimeSeriesBlob> cache;
	/**
	 * Running estimate of the bookkeeping cost of registered blobs. It is compared with
	 * referenceCacheSize to decide whether newly referenced blobs may also be pinned in
	 * cachedReferencedBlobs.
	 */
	private long shallowMemorySize = 0;
	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000); // Limited by loadCacheSize
	private final long defaultExpiryTimeSpanMillis;
	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;
	/**
	 * Maps row id to the one blob object currently registered for it. Registered blobs normally
	 * have a reference counter above zero, and findBlobsInMemoryAndBlobsToFetch logs an error when
	 * it meets one that does not.
	 */
	private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>(); // Limited by referenceCacheSize
	/**
	 * Holds, per group index, a sorted set of the same blobs as referencedBlobs. When capacity
	 * must grow the whole array is replaced, and readers first copy this volatile field into a
	 * local so they work on one consistent array.
	 */
	private volatile AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = new AtomicReferenceArray<>(0);

	/**
	 * Indexed by TimeSeriesGroup.getIndex(). A slot is null when the group has no rows, and
	 * getIndex rejects a slot whose index belongs to another group object.
	 */
	private TimeSeriesIndex[] indices = TimeSeriesIndex.clasz.emptyArray();
	/**
	 * Estimated memory of unsaved blobs, their bookkeeping entries and the indices that only they
	 * populate. isFlushRequired and addModifier compare it with the flush limit.
	 */
	private long unsavedBlobsMemorySize = 0;
	private boolean savingTemporaryBlobs = false;
	private ModifierDescriptor lastWrittenModifier = null;
	/**
	 * Interns the periods of unsaved blobs so that equal periods share one object. flush clears it
	 * once all chunks are saved.
	 */
	private final UniqueList<Period> unflushedPeriods = new UniqueList<>(100);
	/**
	 * Module instance id table shared by all indices, which store small positions into it.
	 * getLastModuleInstanceDescriptor maps such a position back to an id.
	 */
	private final UniqueList<String> moduleInstanceIds = new UniqueList<>(100);
	private final IntMap<short[]> constantModuleInstanceIndexArrays = new IntMap<>();

	/**
	 * The four atomics below drive getDatabaseReadProgress: when reading started, how many readers
	 * are active, storage's byte counter at that start, and the blob bytes requested since then.
	 */
	private final AtomicLong databaseReadStartTime = new AtomicLong(Long.MIN_VALUE);
	private final AtomicInteger databaseReadCounter = new AtomicInteger(0);
	private final AtomicLong databaseReadBytesAtStartRead = new AtomicLong(0);
	private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong(0);

	/**
	 * Stays false until the first refresh scan returns. Before that, the scan callback and
	 * extendIndex do not report added groups, descriptors or new time series.
	 */
	private boolean refreshed = false;
	/**
	 * The three fields below remember the activity of the last region-config rating curve, lookup
	 * table and historical event blobs added. size() subtracts their SSD blob counts.
	 */
	private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;
	private SystemActivityDescriptor regionConfigLookupTableDescriptor = null;
	private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;

	/**
	 * Entry for lastUnsavedBlobs. Its hash and equality use the series identity of the blob rather
	 * than its row id, so a newer blob of the same series collides with the older one.
	 */
	private static final class LastBlobEntry extends Entry {
		public static final Clasz<LastBlobEntry> clasz = Clasz.get(LastBlobEntry.class);
		private final TimeSeriesBlob blob;

		private LastBlobEntry(TimeSeriesBlob blob) {
			super(hash(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));
			this.blob = blob;
		}

		/**
		 * The module instance, the ensemble and the forecast start are mixed into the hash only
		 * when they differ from null, ONLY_MAIN and Long.MIN_VALUE. getCancelableBlob rebuilds the
		 * same hash from loose values, so both paths must stay in step with timeSeriesEquals.
		 */
		private static int hash(
				TimeSeriesGroup timeSeriesGroup,
				String moduleInstanceId,
				Ensemble ensemble,
				long externalForecastingStartTime,
				SystemActivityDescriptor systemActivityDescriptor) {
			int hash = timeSeriesGroup.hashCode();
			if(moduleInstanceId != null) hash = 31 * hash + moduleInstanceId.hashCode();
			if(ensemble != Ensemble.ONLY_MAIN) hash = 31 * hash + ensemble.hashCode();
			if(externalForecastingStartTime != Long.MIN_VALUE) hash = 31 * hash + Long.hashCode(externalForecastingStartTime);
			hash = 31 * hash + systemActivityDescriptor.hashCode();
			return Entry.hash(hash);
		}

		@Override public boolean equals(Object obj) {
			if(this == obj) return true;
			if(obj == null) return false;
			if(getClass() != obj.getClass()) return false;
			return blob.timeSeriesEquals(((LastBlobEntry)obj).blob);
		}
	}

	/**
	 * Builds the pooled iterator from the sorted referenced-blob sets of the group and of each of
	 * its plural groups, counting only groups whose index is in alreadyIteratedGroupIndices. The
	 * pool is reset first and reused, so a caller must finish with the previous result before
	 * calling again.
	 */
	Iterator<TimeSeriesBlob> newToOldIterator(
			TimeSeriesGroup timeSeriesGroup,
			IntSet alreadyIteratedGroupIndices,
			CompoundSortedIterator pool,
			@SuppressWarnings("unused") AutoLock lock) {
		assert lock.isLocked();
        int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
		// A local copy is needed because addSortedReferencedBlobsIfAbsent may replace the field
		// with a longer array during the loop.
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs; // Create copy for thread safety
		pool.reset();

		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobsForGroup = timeSeriesGroupIndex < sortedReferencedBlobs.length() ? sortedReferencedBlobs.get(timeSeriesGroupIndex) : null;
		if(sortedReferencedBlobsForGroup != null && alreadyIteratedGroupIndices.contains(timeSeriesGroupIndex)) pool.add(sortedReferencedBlobsForGroup.navigableKeySet().iterator());

		int sortedReferencedBlobsLength = sortedReferencedBlobs.length();
		int pluralGroupsSize = timeSeriesGroup.getPluralGroupsSize();
		for(int i = 0; i < pluralGroupsSize; i++) {
			TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if(pluralGroup == TimeSeriesGroup.REMOVED) continue;
			int pluralGroupIndex = pluralGroup.getIndex();
			// A plural group index of -1 is accepted only when the queried group itself was
			// removed, as the assert states; such a plural group contributes nothing.
			if(pluralGroupIndex == -1) assert timeSeriesGroup.isRemoved(); // valid corner case
			else if(pluralGroupIndex < sortedReferencedBlobsLength) {
				ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobs4PluralGroup = sortedReferencedBlobs.get(pluralGroupIndex);
				if(sortedReferencedBlobs4PluralGroup != null) {
					Map.Entry<TimeSeriesBlob, Boolean> first = sortedReferencedBlobs4PluralGroup.firstEntry();
					if(first != null) {
						// If the slot's first blob belongs to a different group object, the slot
						// now holds another group's blobs. This is accepted only for a removed
						// plural group, and those blobs are skipped.
						if(first.getKey().getTimeSeriesGroup() != pluralGroup) assert pluralGroup.isRemoved(); // valid corner case
						else if(alreadyIteratedGroupIndices.contains(pluralGroupIndex)) pool.add(sortedReferencedBlobs4PluralGroup.navigableKeySet().iterator());
					}
				}
			}
		}
		pool.prepare();
		return pool;
	}

    int getReferencedBlobsCount() {
        return referencedBlobs.size();
    }

    int getCachedLoadedCount() {
        return cachedLoadedBlobs.size();
    }

    TimeSeriesBlob getCachedLoaded(int index) {
        return cachedLoadedBlobs.getBlob(index);
    }

    TimeSeriesBlob[] getUnsaved() {
        return TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
    }

    int getCachedReferencedCount() {
        return cachedReferencedBlobs.size();
    }

    /**
     * Returns the blob at position index of cachedReferencedBlobs, not a count.
     */
    TimeSeriesBlob getCachedReferencedCount(int index) {
        return cachedReferencedBlobs.get(index);
    }

    /**
     * Adds one row to the group's index and creates the index on first use. For external forecast
     * types, the activity descriptor is stored only for runs of a what-if task or for temporary
     * types; other forecast rows store null. Other types store it when a module run is required or
     * the type is temporary, and all remaining rows store only row id and period.
     */
    private void extendIndex(
            TimeSeriesGroup timeSeriesGroup,
            String moduleInstanceId,
            Ensemble ensembleMembers,
            long globalRowId,
            Period period,
            long externalForecastingStartTime,
            SystemActivityDescriptor systemActivityDescriptor,
            TaskRunDescriptor taskRunDescriptor,
            Set<TimeSeriesGroup> timeSeriesGroupsOfNewTimeSeries) {
        assert lock.isHeldByCurrentThread();
        assert globalRowId != -1L;
        TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
        if(timeSeriesIndex == null) timeSeriesIndex = createNewIndex(timeSeriesGroup);
        // New series are detected only after the first refresh, only while the collecting set is
        // under 1 MiB, and only before this row is added, so contains reflects the index as it was
        // before.
        if(timeSeriesGroupsOfNewTimeSeries != null && refreshed && MemorySizeUtils.getShallowSizeOf(timeSeriesGroupsOfNewTimeSeries) < 1024 * 1024
                && !timeSeriesIndex.contains(moduleInstanceIds, moduleInstanceId, ensembleMembers)) detectNewTimeSeries(timeSeriesGroup, moduleInstanceId, ensembleMembers, timeSeriesGroupsOfNewTimeSeries);
        // The duplicate row check runs only while the index holds at most 100 rows.
        assert timeSeriesIndex.size() > 100 || !timeSeriesIndex.contains(globalRowId);
        if(timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            if(taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE || timeSeriesGroup.getTimeSeriesType().isTemporary()) timeSeriesIndex.putLocalIntPeriodExternalForecastTime(
                    globalRowId,
                    moduleInstanceId,
                    ensembleMembers,
                    period,
                    externalForecastingStartTime,
                    systemActivityDescriptor,
                    moduleInstanceIds,
					constantModuleInstanceIndexArrays);
            else timeSeriesIndex.putLocalIntPeriodExternalForecastTime(globalRowId, moduleInstanceId, ensembleMembers, period, externalForecastingStartTime, null, moduleInstanceIds, constantModuleInstanceIndexArrays);
        } else if(timeSeriesGroup.isModuleRunRequired() || timeSeriesGroup.getTimeSeriesType().isTemporary()) timeSeriesIndex.putLocalIntPeriodSystemActivityDescriptor(
                globalRowId,
                moduleInstanceId,
                ensembleMembers,
                period,
                systemActivityDescriptor,
                moduleInstanceIds,
				constantModuleInstanceIndexArrays);
        else timeSeriesIndex.putRowIdPeriod(globalRowId, moduleInstanceId, ensembleMembers, period, moduleInstanceIds, constantModuleInstanceIndexArrays);
    }

	/**
	 * For each ensemble member and each singular subgroup, adds the subgroup when no blob exists
	 * yet for that module instance and member. With 2 members and 3 subgroups that is up to 6
	 * checks, and it stops as soon as the set reaches 1 MiB.
	 */
	private void detectNewTimeSeries(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			Ensemble ensembleMembers,
			Set<TimeSeriesGroup> timeSeriesGroupsOfNewTimeSeries) {
		if(MemorySizeUtils.getShallowSizeOf(timeSeriesGroupsOfNewTimeSeries) >= 1024 * 1024) return;
		for(int j = 0, n = ensembleMembers.size(); j < n; j++) {
			EnsembleMember ensembleMember = ensembleMembers.get(j);
			for(int i = 0, m = timeSeriesGroup.size(); i < m; i++) {
				TimeSeriesGroup subgroup = timeSeriesGroup.get(i);
				if(!isAnyBlobAvailable(subgroup, moduleInstanceId, ensembleMember, null)) {
					timeSeriesGroupsOfNewTimeSeries.add(subgroup);
					if(MemorySizeUtils.getShallowSizeOf(timeSeriesGroupsOfNewTimeSeries) >= 1024 * 1024) return;
				}
			}
		}
	}

	/**
	 * Grows the index array to cover the highest group index. The new index is sized from
	 * storage's blob count for the group, with a minimum of 1, and it shares this object's lock.
	 */
	private TimeSeriesIndex createNewIndex(TimeSeriesGroup timeSeriesGroup) {
		assert lock.isHeldByCurrentThread();
		int index = timeSeriesGroup.getIndex();
		assert index != -1;
		if(index >= indices.length) indices = TimeSeriesIndex.clasz.ensureCapacity(indices, timeSeriesGroups.getMaxIndex() + 1);
		TimeSeriesIndex newIndex = new TimeSeriesIndex(
				timeSeriesGroup,
				Math.max(1,
						storage.countBlobs(timeSeriesGroup)),
				lock);
		assert indices[index] == null;
		indices[index] = newIndex;
		return newIndex;
	}

	/**
	 * The key cache comes from a not-thread-safe factory, so every later use of cache happens
	 * while the lock is held.
	 */
	TimeSeriesBlobsImpl(
			TimeSeriesBlobsStorage storage,
			ExternalTables externalTables,
			TaskRunDescriptors taskRunDescriptors,
			SystemActivityDescriptors systemActivityDescriptors,
			ModuleRunDescriptors moduleRunDescriptors,
			ModifierDescriptors modifierDescriptors,
			long defaultExpiryTimeSpanMillis,
			Caches caches,
			long directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
		this.storage = storage;
		this.timeSeriesGroups = storage.getTimeSeriesGroups();
		this.externalTables = externalTables;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.modifierDescriptors = modifierDescriptors;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
		this.directDatabaseAndArchiveIntegrationCacheFileMaxSize = directDatabaseAndArchiveIntegrationCacheFileMaxSize;
		this.cache = caches.addNotThreadSafeIntKeyCache();
	}

	boolean isCompactIndexFilesRequired() throws Exception {
		return storage.isCompactIndexFilesRequired();
	}

	long getLastCompactCacheTime() {
		return storage.getLastCompactIndexFilesTime();
	}

	/**
	 * Is non-null only while compactIndexFiles runs. Both the scan callback and
	 * updateAdministrationForGeneratedRowId add row ids to it, so rows written during compacting
	 * are kept when retain runs.
	 */
	private RowIdSet addedBlobsAfterCompactStarted = null;

	/**
	 * Compacts in three phases. Under this lock it snapshots statistics and starts collecting
	 * added rows; under the caller's lock storage compacts the files; under this lock again it
	 * merges the new and unsaved rows, retains only those, trims and compacts the groups.
	 * Validation and logging run after this lock is released. It returns false when storage did
	 * not compact, otherwise whether validation changed anything.
	 */
	boolean compactIndexFiles(
			AutoLock lock,
			AutoLock timeSeriesGroupsLock,
			List<TimeSeriesGroup> affectedTimeSeriesGroups,
			boolean fullScan)
					throws Exception {
		// The method takes this lock itself several times, so the caller must not already hold it.
		assert !this.lock.isHeldByCurrentThread();
		assert !ThreadUtils.isEventDispatchThread();
		if(log.isInfoEnabled()) log.info("Validate and compact time series index files");
		long start = System.currentTimeMillis();
		long memUsage_before = getIndexMemUsage();
		long lastScanTime = storage.getLastScanTime();

		TimeSeriesGroups.Statistics statistics_before;
		int indexedTimeSeriesGroupCount_before;

		// Acquire lock and start collecting blobs written during compacting in addedBlobsAfterCompactStarted
		try(AutoLock ignored = lockWithoutStorage()) {
			statistics_before = storage.getIndexFileStatistics();
			addedBlobsAfterCompactStarted = new RowIdSet();
			indexedTimeSeriesGroupCount_before = getIndexedTimeSeriesCount();
		}

		//Analyze index files
		taskRunDescriptors.forEach((trd)->trd.clearTimeSeriesOutputPeriod());
		taskRunDescriptors.forEach((trd)->trd.clearBlobCount());
		RowIdSet globalRowIds;
		try(@SuppressWarnings("unused") AutoLock ignored = lock.lockInterruptibly()) {
			globalRowIds = storage.compactIndexFiles(systemActivityDescriptors, taskRunDescriptors);
		}
		// A null result means storage did not compact, so collection stops and nothing is
		// retained.
		if(globalRowIds == null) {
			addedBlobsAfterCompactStarted = null;
			return false;
		}
		int statistics_blobsToValidate = globalRowIds.size();
		TimeSeriesGroups.Statistics statistics_after;
		int indexedTimeSeriesGroupCount_after;
		try(@SuppressWarnings("unused") AutoLock ignored = lockWithoutStorage()) {
			//Merge analyze results with blobs written during compacting
			globalRowIds.addAll(addedBlobsAfterCompactStarted);
			storage.findTemporaryRowIds(globalRowIds);
			for(TimeSeriesBlob blob : unsavedBlobs) globalRowIds.add(blob.getRowId());

			//Remain selected blob index files
			storage.remainInBytesCache(globalRowIds);
			// retain removes everything outside the set from memory and indices, and it returns
			// the groups whose indices changed.
			CollectionUtils.addAll(affectedTimeSeriesGroups, retain(globalRowIds));
			trimIndicesToSize();

			//Compact groups
			try(AutoLock ignored1 = timeSeriesGroupsLock.lockInterruptibly()) {
				timeSeriesGroups.compact(timeSeriesGroupsLock);
			}

			//Collect statistics for logging
			statistics_after = storage.getIndexFileStatistics();
			indexedTimeSeriesGroupCount_after = getIndexedTimeSeriesCount();
		} finally {
			// Resetting in finally stops collection even when a step throws.
			addedBlobsAfterCompactStarted = null;
		}

		//And validate
		boolean changed = storage.validateIndex(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors,
				this.lock, lock, statistics_blobsToValidate, globalRowIds, lastScanTime,
				fullScan);

		logCompactStatistics(start, statistics_before, statistics_after, indexedTimeSeriesGroupCount_before,
				indexedTimeSeriesGroupCount_after, memUsage_before);
		return changed;
	}

	private void logCompactStatistics(long start, TimeSeriesGroups.Statistics statistics_before, TimeSeriesGroups.Statistics statistics_after,
			int indexedTimeSeriesGroupCount_before, int indexedTimeSeriesGroupCount_after, long memUsage_before) {
		if(!log.isInfoEnabled()) return;
    	TimeSeriesGroups.Statistics removedStatistics = statistics_after.diff(statistics_before);
		log.info("TimeSeriesIndex.ValidateAndCompactFinished: "
    			+ (System.currentTimeMillis() - start) / 1000 + " seconds"
    			+ ", removed rows " + removed(removedStatistics.getBlobCount()) + "/" + statistics_before.getBlobCount()
    			+ ", removed time series " + Math.max(indexedTimeSeriesGroupCount_before - indexedTimeSeriesGroupCount_after, 0) + "/" +indexedTimeSeriesGroupCount_before
    			+ ", removed groups " + removed(removedStatistics.getPluralGroupCount()) + "/" + statistics_before.getPluralGroupCount()
    			+ ", removed ids " + removed(removedStatistics.getStringCount()) + "/" + statistics_before.getStringCount()
    			+ ", removed qualifier set ids " + removed(removedStatistics.getQualifierSetIdCount()) + "/" + statistics_before.getQualifierSetIdCount()
    			+ ", removed id sequences " + removed(removedStatistics.getIdSequencesCount()) + "/" + statistics_before.getIdSequencesCount()
    			+ ", released memory " + ByteSize.toString(Math.max(memUsage_before - getIndexMemUsage(), 0)) + "/" + ByteSize.toString(memUsage_before)
    			);
    }

	/**
	 * Turns an after-minus-before difference into a removed count, so -25 gives 25 and +3 gives 0.
	 */
	private static int removed(int removed) {
		return Math.max(-removed, 0);
	}

	void deleteTemporaryRunTempFiles(SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();
		storage.deleteTemporaryRun(systemActivityDescriptor);
	}

	/**
	 * For each activity, collects the row ids of its unsaved blobs and its saved rows, and deletes
	 * its temporary run in storage. Removing the ids from memory and indices happens once at the
	 * end, and the affected groups are returned.
	 */
	TimeSeriesGroup[] deleteTemporaryRuns(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(10);
		for(SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
			//Delete unsaved blobs from memory
			for(TimeSeriesBlob blob : unsavedBlobs) {
				if(blob.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
				rowIds.add(blob.getRowId());
			}

			//Delete saved blobs in LocalBlobCacheFile
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);
			storage.deleteTemporaryRun(systemActivityDescriptor);
		}
		//Delete temporary rows in index
		return remove(rowIds);
	}

	/**
	 * Collects the row ids of every index whose group has the given type. Storage is asked to
	 * delete the type only when the largest collected id is at least 0, and the ids are then
	 * removed from memory.
	 */
	TimeSeriesGroup[] deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(10);

		//Delete rows in the index
		for(TimeSeriesIndex index : indices) {
			if(index == null) continue;
			if(index.getTimeSeriesGroup().getTimeSeriesType() == timeSeriesType) {
				index.scan(rowIds);
			}
		}

		//Delete rows in the storage
		if(rowIds.getMax() >= 0) {
			storage.deleteTimeSeriesType(timeSeriesType);
		}
		return remove(rowIds);
	}

	/**
	 * Deletes matching temporary rows in storage first, then drops the ids from unsaved blobs,
	 * caches and indices.
	 */
	TimeSeriesGroup[] remove(RowIdSet globalRowIds) {
		assert lock.isHeldByCurrentThread();
		storage.deleteTemporary(globalRowIds);
		return removeOrRetain(globalRowIds, false);
	}

	private TimeSeriesGroup[] retain(RowIdSet globalRowIds) {
		return removeOrRetain(globalRowIds, true);
	}

	/**
	 * Applies one row id set to every in-memory structure: unsaved blobs are cancelled, registered
	 * blobs are marked deleted, key-cache entries are evicted, deleted blobs leave the load and
	 * reference caches, and finally the indices are updated. With retain true everything outside
	 * the set is affected; with retain false everything inside it. An empty set returns early only
	 * in remove mode.
	 */
	private TimeSeriesGroup[] removeOrRetain(RowIdSet globalRowIds, boolean retain) {
		assert lock.isHeldByCurrentThread();
        if(!retain && globalRowIds.isEmpty()) return TimeSeriesGroup.clasz.emptyArray();
        long globalRowIdMin = globalRowIds.getMin();
		long globalRowIdMax = globalRowIds.getMax();

		//Delete in memory blobs
		TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		for(int i = blobs.length - 1; i >= 0; i--) {
			TimeSeriesBlob blob = blobs[i];
			// A blob is skipped when its membership equals retain: in remove mode non-members are
			// skipped, and in retain mode members are skipped.
			if(contains(globalRowIds, globalRowIdMin, globalRowIdMax, blob.getRowId()) == retain) continue;
			cancelUnsavedTimeSeriesBlob(blob);
		}
		for(TimeSeriesBlob blob : referencedBlobs.values()) {
			if(contains(globalRowIds, globalRowIdMin, globalRowIdMax, blob.getRowId()) == retain) continue;
			blob.markDeleted(lock);
		}
		Iterator<TimeSeriesBlob> iterator = cache.iterator();
		while(iterator.hasNext()) {
			if(contains(globalRowIds, globalRowIdMin, globalRowIdMax, iterator.next().getRowId()) == retain) continue;
			iterator.remove();
		}
		// Only deleted blobs leave the load cache here; the blobs were marked deleted just above.
		decrementLoadCounter(cachedLoadedBlobs, true);
		removeDeletedFromReferenceCache();

		//Delete in indices
		Set<TimeSeriesGroup> addSimulated = removeOrRetainFromIndices(globalRowIds, globalRowIdMin, globalRowIdMax, retain);
		return addSimulated == null ? TimeSeriesGroup.clasz.emptyArray()
                : TimeSeriesGroup.clasz.newArrayFrom(addSimulated);
    }

	/**
	 * Updates each index and nulls the slot of any index that becomes empty. An emptied plural
	 * group is removed only when it has no referenced blobs and storage holds none. Returns null
	 * when no index changed.
	 */
	private Set<TimeSeriesGroup> removeOrRetainFromIndices(RowIdSet globalRowIds, long globalRowIdMin, long globalRowIdMax, boolean retain) {
		assert lock.isHeldByCurrentThread();
        Set<TimeSeriesGroup> addSimulated = null;
        for(int i = 0; i < indices.length; i++) {
			TimeSeriesIndex index = indices[i];
			if(index == null) continue;
			if(retain ? index.retainRowIds(globalRowIds, globalRowIdMin, globalRowIdMax)
							: index.removeRowIds(globalRowIds, globalRowIdMin, globalRowIdMax)) {
				TimeSeriesGroup deletedGroup = index.getTimeSeriesGroup();
				if(index.isEmpty()) {
					indices[i] = null;
					//remove plural group that is no longer in use
					if(deletedGroup.isPlural()) {
						boolean deleteGroup = getSortedReferencedBlobs(deletedGroup) == null && storage.countBlobs(deletedGroup) == 0;
						if(deleteGroup) timeSeriesGroups.removePlural(deletedGroup);
					}
				}
				if(addSimulated == null) addSimulated = new HashSet<>(16);
				addSimulated.add(deletedGroup);
			}
		}
		return addSimulated;
	}

	/**
	 * The range test avoids a set lookup for most misses. When min equals max the set holds one
	 * value, so any value in range is that value; for the set {7}, the value 7 returns true at
	 * once.
	 */
	private static boolean contains(RowIdSet selection, long selectionMin, long selectionMax, long value) {
		if(value < selectionMin) return false;
		if(value > selectionMax) return false;
		if(selectionMin == selectionMax) return true;
		return selection.contains(value);
	}

	/**
	 * When rolling barrel starts, blob handles of registered and key-cached blobs are reset before
	 * storage is told.
	 */
	void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		assert lock.isHeldByCurrentThread();
		if(rollingBarrelRunning) {
			referencedBlobs.values().forEach(TimeSeriesBlob::resetBlobHandle);
			cache.forEach((Consumer<TimeSeriesBlob>) TimeSeriesBlob::resetBlobHandle);
		}
		storage.setRollingBarrelRunning(rollingBarrelRunning);
	}

	/**
	 * Removes empty indices, also dropping their plural group when no referenced blobs or stored
	 * rows remain, and trims the rest.
	 */
	void trimIndicesToSize() {
		assert lock.isHeldByCurrentThread();
		for(int i = 0; i < indices.length; i++) {
			TimeSeriesIndex index = indices[i];
			if(index == null)
				continue;
			if(index.isEmpty()) {
				if(index.getTimeSeriesGroup().isPlural()
						&& getSortedReferencedBlobs(index.getTimeSeriesGroup()) == null
						&& storage.countBlobs(index.getTimeSeriesGroup()) == 0)
					timeSeriesGroups.removePlural(index.getTimeSeriesGroup());

				indices[i] = null;
			} else
				index.trimToSize();
		}
	}

	/**
	 * Runs a storage scan that reports rows through the callback below. Each found row is indexed,
	 * and once the first refresh has finished it is also recorded in the caller's added sets. The
	 * scan may instead clear all indices through clearAll.
	 */
	void refresh(
			Set<TimeSeriesGroup> addedTimeSeriesGroups,
			Set<TimeSeriesGroup> addedTimeSeries,
			Set<SystemActivityDescriptor> addedSystemActivityDescriptors,
			Set<SystemActivityDescriptor> addedSystemActivityDescriptorsWithBlobs,
			Set<TaskRunDescriptor> addedTaskRunDescriptorsWithSimulatedBlobs,
			long periodicScan,
			boolean fullScan,
			AutoLock timeSeriesGroupsLock)
					throws Exception {
		TimeSeriesBlobsStorage.ScanCallBack scanCallBack4Index = new TimeSeriesBlobsStorage.ScanCallBack() {
			@Override public boolean exists(long globalRowId, TimeSeriesGroup timeSeriesGroup) {
				assert lock.isHeldByCurrentThread();
				TimeSeriesIndex index = getIndex(timeSeriesGroup);
				return index != null && index.contains(globalRowId);
			}

			@Override public void found(
					long globalRowId,
					TimeSeriesGroup timeSeriesGroup,
					String moduleInstanceId,
					Ensemble ensemble,
					Period period,
					long externalForecastingStartTime,
					SystemActivityDescriptor systemActivityDescriptor,
					TaskRunDescriptor taskRunDescriptor) {
				assert lock.isHeldByCurrentThread();
				// Task run output periods and blob counts are kept only for rows of a real task
				// run outside modifier groups.
				if(taskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesGroup.isModifier()) {
					taskRunDescriptor.addTimeSeriesOutputPeriod(period);
					taskRunDescriptor.incrementTimeSeriesBlobCount();
				}
				extendIndex(timeSeriesGroup, moduleInstanceId, ensemble, globalRowId, period, externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor, addedTimeSeries);
				// Both mark calls run on every row for their side effects; their results only
				// decide which added sets are filled.
				boolean addTimeSeriesDisplayed = taskRunDescriptor.getSystemActivityDescriptor().markTimeSeriesLocallyAvailable();
				boolean markSimulated = timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.markSimulatedTimeSeriesAvailable();
				if(addedBlobsAfterCompactStarted != null) addedBlobsAfterCompactStarted.add(globalRowId); // May contain unneeded globalRowIds
				if(!refreshed) return;
				// The added group set stops growing once its shallow size reaches 1 MiB.
				if(MemorySizeUtils.getShallowSizeOf(addedTimeSeriesGroups) < 1024 * 1024) addedTimeSeriesGroups.add(timeSeriesGroup);
				addedSystemActivityDescriptors.add(systemActivityDescriptor);
				if(addTimeSeriesDisplayed) addedSystemActivityDescriptorsWithBlobs.add(systemActivityDescriptor);
				if(markSimulated)  addedTaskRunDescriptorsWithSimulatedBlobs.add(taskRunDescriptor);
			}

			@Override public void clearAll() {
				indices = TimeSeriesIndex.clasz.emptyArray();
			}
		};

		storage.continueScan(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors,
				scanCallBack4Index, lock, timeSeriesGroupsLock, periodicScan, fullScan);
		// Set after the first scan returns, so only later scans report additions to the caller.
		refreshed = true;

        // Groups refreshed by the external time series keys table, when there is one, are reported
        // as added.
        if(externalTables.getTimeSeriesKeysTable() != null) Collections.addAll(addedTimeSeriesGroups,
				externalTables.getTimeSeriesKeysTable().refresh());
	}

	/**
	 * Returns true as soon as the index of any singular subgroup, or of any of its plural groups,
	 * has a row for the module instance and member. Removed plural groups are skipped. Callers
	 * hold either this lock or the passed one.
	 */
	boolean isAnyBlobAvailable(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			@SuppressWarnings("unused") AutoLock lock) {
		assert this.lock.isHeldByCurrentThread() || lock.isLocked();
		for(int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
			TimeSeriesGroup subgroup = timeSeriesGroup.get(i);
			TimeSeriesIndex subIndex = getIndex(subgroup);
			if(subIndex != null && subIndex.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, lock)) return true;
			for(int j = 0, m = subgroup.getPluralGroupsSize(); j < m; j++) {
				TimeSeriesGroup pluralSubGroup = subgroup.getPluralGroup(j);
				if(pluralSubGroup == TimeSeriesGroup.REMOVED) continue;
				TimeSeriesIndex pluralSubIndex = getIndex(pluralSubGroup);
				if(pluralSubIndex != null) {
					if(pluralSubIndex.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, lock))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * ALL returns every indexed row; otherwise each group's matching queries are scanned in its
	 * own index.
	 */
	private RowIdList getRowIds(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		if(queries == TimeSeriesQueries.ALL) return getAllRowIds();

		RowIdList globalRowIds = new RowIdList(100);
		for(int i = 0, n = queries.getTimeSeriesGroupCount(); i < n; i++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
			assert timeSeriesGroup.isResolved();
            scanGroup(timeSeriesGroup, queries, globalRowIds);
		}
		return globalRowIds;
	}

	/**
	 * Combines the saved rows of the activities with matching unsaved blobs, then keeps only the
	 * ids present in indices selected by the queries.
	 */
	private RowIdList getSystemActivityRowIds(
			SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries queries)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		assert systemActivityDescriptors != null;
		RowIdSet rowIds = new RowIdSet(100);
		for(SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!ObjectArrayUtils.contains(systemActivityDescriptors, blob.getSystemActivityDescriptor())) continue;
			rowIds.add(blob.getRowId());
		}
		return getRowIds(rowIds, queries);
	}

	RowIdList getSavedSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries)
			throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		RowIdSet rowIds = new RowIdSet(100);
		for(SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);
		return getRowIds(rowIds, queries);
	}

	/**
	 * Combines saved rows created in the period with unsaved blobs whose creation time lies in it,
	 * resolved against all indices.
	 */
	private RowIdList getLocalModificationPeriodRowIds(Period localModificationPeriod) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(100);
		storage.findLocalModificationPeriodRowIds(localModificationPeriod, rowIds);
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!localModificationPeriod.contains(blob.getCreationTime())) continue;
			rowIds.add(blob.getRowId());
		}
		return getRowIds(rowIds, TimeSeriesQueries.ALL);
	}

	private RowIdList getLocalModificationPeriodRowIdsForManual(Period localModificationPeriod) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(100);
		storage.findLocalModificationPeriodRowIdsForManual(localModificationPeriod, rowIds);
		// Only unsaved blobs at synch level 5 count as manual edits here.
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(blob.getSynchLevel() != 5)
				continue;
			if(!localModificationPeriod.contains(blob.getCreationTime())) continue;
			rowIds.add(blob.getRowId());
		}
		return getRowIds(rowIds, TimeSeriesQueries.ALL);
	}

	/**
	 * The list is sized from size(), which may call storage.
	 */
	private RowIdList getAllRowIds() throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdList rowIds = new RowIdList(size());
		for(TimeSeriesIndex index : indices) if(index != null) index.scan(moduleInstanceIds, rowIds);
		return rowIds;
	}

	@Deprecated
	RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet rowIds, TimeSeriesQueries queries) {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		assert lock.isHeldByCurrentThread();
		return getRowIds(rowIds, queries);
	}

	/**
	 * Intersects the id set with the indices the queries select. The set's min and max let each
	 * index skip rows outside the range, and an empty set returns an empty list at once.
	 */
	private RowIdList getRowIds(RowIdSet rowIds, TimeSeriesQueries queries) {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		RowIdList globalRowIds = new RowIdList(rowIds.size());
        if(rowIds.isEmpty()) return globalRowIds;
        long selectionMin = rowIds.getMin();
		long selectionMax = rowIds.getMax();
		assert selectionMax >= selectionMin;
		for(TimeSeriesIndex index : indices)
		    if(index != null && (queries == TimeSeriesQueries.ALL || queries.contains(index.getTimeSeriesGroup())))
		        index.scan(rowIds, selectionMin, selectionMax, moduleInstanceIds, globalRowIds);
		return globalRowIds;
	}

	/**
	 * findQueries fills the search result that the index scan reads, so it must be called for this
	 * group just before the scan.
	 */
	private void scanGroup(TimeSeriesGroup groupToFind, TimeSeriesQueries queries, RowIdList globalRowIds) {
		assert lock.isHeldByCurrentThread();
        assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		assert groupToFind != null;
		assert queries != null;
		assert globalRowIds != null;
		queries.findQueries(groupToFind);
		assert queries.getSearchResultSize() > 0;
        TimeSeriesIndex index = getIndex(groupToFind);
        if(index == null) return;
        index.scan(queries.getSearchResult(), 0, queries.getSearchResultSize(), moduleInstanceIds, globalRowIds);
    }

	TimeSeriesGroups getTimeSeriesGroups() {
		return storage.getTimeSeriesGroups();
	}

	Ensembles getEnsembles() {
		return storage.getEnsembles();
	}

	/**
	 * Takes the maximum last forecast time over all non-modifier external forecasting groups and
	 * their queries. It stays Long.MIN_VALUE when none has an index.
	 */
	long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries queries) {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		long lastForecastTime = Long.MIN_VALUE;
		for(int i = 0, n = queries.getTimeSeriesGroupCount(); i < n; i++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
            if(timeSeriesGroup.isModifier()) continue;
            if(timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) continue;
			TimeSeriesIndex index = getIndex(timeSeriesGroup);
			if(index == null) continue;
			queries.findQueries(timeSeriesGroup);
            TimeSeriesQuery[] query = queries.getSearchResult();
            for(int j = 0, m = queries.getSearchResultSize(); j < m; j++) {
                long newForecastTime = index.getLastNonWhatIfNonModifierExternalForecastTime(moduleInstanceIds, query[j].getModuleInstanceId(), query[j].getEnsembleMember());
                if(newForecastTime >= lastForecastTime) lastForecastTime = newForecastTime;
            }
		}
		return lastForecastTime;
	}

	/**
	 * References every blob of the activity, joins their periods, and releases the references even
	 * when joining throws.
	 */
	Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(new SystemActivityDescriptor[] { systemActivityDescriptor }, null, null);
		try {
			return TimeSeriesBlob.getJoinedPeriod(timeSeriesBlobs);
		} finally {
			decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	/**
	 * Gathers the last row of each needed index for every singular group that needs a module run,
	 * then references those blobs. Among completed task runs it keeps the one with the latest
	 * dispatch time, where a later blob wins a tie, and returns NONE when there is none.
	 */
	TaskRunDescriptor getLastForecast(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		RowIdList rowIdsToFind = new RowIdList(1);
		for(int i = 0, n = queries.getSingularTimeSeriesGroupCount(); i < n; i++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
			if(!timeSeriesGroup.isModuleRunRequired()) continue;
			queries.findQueries(timeSeriesGroup);
			if(queries.getSearchResultSize() == 0) continue;
			TimeSeriesQuery[] query = queries.getSearchResult();
			findNeededIndices(timeSeriesGroup);
			TimeSeriesIndex[] neededIndices = this.neededIndices;
			for(int j = 0, m = neededIndicesCount; j < m; j++) {
				TimeSeriesIndex index = neededIndices[j];
				index.scanLast(query, 0, queries.getSearchResultSize(), moduleInstanceIds, rowIdsToFind);
			}
		}
		TimeSeriesBlob[] blobsToFind = incrementReferenceCounter(rowIdsToFind);
		try {
			TaskRunDescriptor last = TaskRunDescriptor.NONE;
			long lastTime = Long.MIN_VALUE;
			for(TimeSeriesBlob blob : blobsToFind) {
                TaskRunDescriptor taskRun = blob.getTaskRunDescriptor();
                if(taskRun == TaskRunDescriptor.NONE) continue;
				if(!taskRun.getStatus().isCompleted()) continue;
				if(taskRun.getDispatchTime() < lastTime) continue;
				lastTime = taskRun.getDispatchTime();
				last = taskRun;
			}
			return last;
		} finally {
			decrementReferenceCounter(blobsToFind);
		}
	}

	/**
	 * Scratch result of findNeededIndices. It is shared and overwritten by each call, so callers
	 * copy the array into a local and read neededIndicesCount before calling again; it is only
	 * meaningful under the lock.
	 */
	private TimeSeriesIndex[] neededIndices = TimeSeriesIndex.clasz.emptyArray();
    private int neededIndicesCount = 0;

	/**
	 * Lists the existing indices of each subgroup and of each subgroup's live plural groups. The
	 * array grows as needed and is kept for reuse.
	 */
	private void findNeededIndices(TimeSeriesGroup group) {
		assert lock.isHeldByCurrentThread();
        assert group.isResolved();
        int count = 0;
        TimeSeriesIndex[] neededIndices = this.neededIndices;
		for(int i = 0, n = group.size(); i < n; i++) {
			TimeSeriesGroup subTimeSeriesGroup = group.get(i);
			TimeSeriesIndex timeSeriesIndex2 = getIndex(subTimeSeriesGroup);
			neededIndices = TimeSeriesIndex.clasz.ensureCapacity(neededIndices, count + 1);
			if (timeSeriesIndex2 != null) neededIndices[count++] = timeSeriesIndex2;
			for(int j = 0, q = subTimeSeriesGroup.getPluralGroupsSize(); j < q; j++) {
				TimeSeriesGroup pluralSubTimeSeriesGroup = subTimeSeriesGroup.getPluralGroup(j);
				if(pluralSubTimeSeriesGroup == TimeSeriesGroup.REMOVED) continue;
				TimeSeriesIndex timeSeriesIndex1 = getIndex(pluralSubTimeSeriesGroup);
				if(timeSeriesIndex1 != null) {
					neededIndices = TimeSeriesIndex.clasz.ensureCapacity(neededIndices, count + 1);
					neededIndices[count++] = timeSeriesIndex1;
				}
			}
		}
		this.neededIndices = neededIndices;
        this.neededIndicesCount = count;
	}

	/**
	 * Returns null when the slot is past the array or empty. The assert checks that a non-empty
	 * set belongs to this exact group object.
	 */
	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> getSortedReferencedBlobs(TimeSeriesGroup timeSeriesGroup) {
		assert !timeSeriesGroup.isRemoved();
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs; // Create copy for thread safety
		if(timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) return null;
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobsForGroup = sortedReferencedBlobs.get(timeSeriesGroup.getIndex());
		if(sortedReferencedBlobsForGroup == null) return null;
		assert sortedReferencedBlobsForGroup.isEmpty() || sortedReferencedBlobsForGroup.firstKey().getTimeSeriesGroup() == timeSeriesGroup; // Verify no clustering of object identity
		return sortedReferencedBlobsForGroup;
	}

	/**
	 * Reads a local copy of the array, so a concurrent replacement is not seen half-way. A slot
	 * whose index belongs to a different group object counts as absent.
	 */
	private TimeSeriesIndex getIndex(TimeSeriesGroup timeSeriesGroup) {
		TimeSeriesIndex[] indices = this.indices; // Create copy for thread safety
		int index = timeSeriesGroup.getIndex();
		if(index >= indices.length) return null;
		TimeSeriesIndex timeSeriesIndex = indices[index];
		if(timeSeriesIndex == null) return null;
		if(timeSeriesIndex.getTimeSeriesGroup() != timeSeriesGroup) return null; // Verify no clustering of object identity
		return timeSeriesIndex;
	}

	/**
	 * Requires a non-null resolved group, and returns null when it has no index.
	 */
	ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());
		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if(timeSeriesIndex == null) return null;
		return timeSeriesIndex.getExternalForecastTimes();
	}

	/**
	 * For each singular subgroup it first takes the latest forecast time from persistent rows. For
	 * modifier or temporary groups, or when a previous run is given, it then searches only after
	 * that time. With window 0..100 and a persistent maximum of 40, the second search covers
	 * 41..100; a maximum of 100 gives a start of 101, so that search is skipped.
	 */
	long getLastExternalForecastTime(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			Period timeWindow,
			SystemActivityDescriptor systemActivityDescriptor,
			TaskRunDescriptor previousRunTaskRunDescriptor,
			boolean inmemoryBlobCheck,
			boolean includeModifiersAndTemporary,
			RowIdSet persistBlobs)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		long lastExternalForecastTime = Long.MIN_VALUE;
		for(int i = 0, n = timeSeriesGroup.size(); i < n; i++) {
			TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
			assert singularTimeSeriesGroup.isSingular();
			if(!includeModifiersAndTemporary && singularTimeSeriesGroup.isModifier()) continue;
			if(!singularTimeSeriesGroup.getTimeSeriesType().isTemporary()) {
				lastExternalForecastTime = Math.max(lastExternalForecastTime,
						getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(singularTimeSeriesGroup,
								moduleInstanceId, ensembleMember, timeWindow, persistBlobs));
			}
			if(singularTimeSeriesGroup.isModifier() || singularTimeSeriesGroup.getTimeSeriesType().isTemporary()
					|| previousRunTaskRunDescriptor != TaskRunDescriptor.NONE) {
				long startForSubGroup = lastExternalForecastTime == Long.MIN_VALUE ? timeWindow.getStartTime()
						: Math.max(lastExternalForecastTime + 1, timeWindow.getStartTime());
				if(startForSubGroup <= timeWindow.getEndTime()) {
					lastExternalForecastTime = Math.max(lastExternalForecastTime,
							getLastExternalForecastTimeWhatIfOrModifierOrTemporary(singularTimeSeriesGroup,
									moduleInstanceId, ensembleMember,
									new Period(startForSubGroup, timeWindow.getEndTime()), systemActivityDescriptor,
									previousRunTaskRunDescriptor, inmemoryBlobCheck));
				}
			}
		}
		return lastExternalForecastTime;
	}

	/**
	 * Compares against the previous run's activity, or against the given one when the previous run
	 * has none. Indices supply candidate rows, and those blobs are referenced and released around
	 * the final evaluation.
	 */
	private long getLastExternalForecastTimeWhatIfOrModifierOrTemporary(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			Period timeWindow,
			SystemActivityDescriptor systemActivityDescriptor,
			TaskRunDescriptor previousRunTaskRunDescriptor,
			boolean inmemoryBlobCheck)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		SystemActivityDescriptor systemActivityDescriptorToCompareWith = previousRunTaskRunDescriptor
				.getSystemActivityDescriptor();
		if(systemActivityDescriptorToCompareWith == SystemActivityDescriptor.NONE) systemActivityDescriptorToCompareWith = systemActivityDescriptor;
		findNeededIndices(timeSeriesGroup);
		if(neededIndicesCount == 0) return Long.MIN_VALUE;
		TimeSeriesIndex[] neededIndices = this.neededIndices;
		RowIdList persistentBlobs = new RowIdList(10);
		for(int i = 0, n = neededIndicesCount; i < n; i++) {
			TimeSeriesIndex timeSeriesIndex = neededIndices[i];
			timeSeriesIndex.scanExternalForecasts(
					persistentBlobs,
					timeWindow,
					systemActivityDescriptorToCompareWith,
					inmemoryBlobCheck,
					moduleInstanceIds,
					moduleInstanceId,
					ensembleMember);
		}
		if(persistentBlobs.isEmpty()) return Long.MIN_VALUE;
		TimeSeriesBlob[] blobs = incrementReferenceCounter(persistentBlobs);
		try {
			return TimeSeriesBlob.getLastExternalForecastTime(blobs, systemActivityDescriptorToCompareWith,
					inmemoryBlobCheck);
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	/**
	 * Modifier and temporary indices are skipped; persistBlobs rows are ignored when each index
	 * searches for its last forecast time.
	 */
	private long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			Period timeWindow,
			RowIdSet rowIdsToIgnore) {
		assert lock.isHeldByCurrentThread();
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] neededIndices = this.neededIndices;
		long lastExternalForeCast = Long.MIN_VALUE;
		for(int i = 0, n = neededIndicesCount; i < n; i++) {
			TimeSeriesIndex neededIndex = neededIndices[i];
			if(neededIndex.getTimeSeriesGroup().isModifier()) continue;
			if(neededIndex.getTimeSeriesGroup().getTimeSeriesType().isTemporary()) continue;
			long lastExternalForeCastTime = neededIndex
					.getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(
							timeWindow,
							moduleInstanceIds,
							moduleInstanceId,
							ensembleMember,
							rowIdsToIgnore);
			if(lastExternalForeCastTime > lastExternalForeCast)
				lastExternalForeCast = lastExternalForeCastTime;
		}
		return lastExternalForeCast;
	}

	/**
	 * The overloads below resolve rows in different ways and share
	 * incrementReferenceCounter(RowIdList, boolean, boolean). Each returned blob must later be
	 * passed to decrementReferenceCounter.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(
			SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries queries)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		return incrementReferenceCounter(
				getSystemActivityRowIds(systemActivityDescriptors, queries),
				false,
				false);
	}

	TimeSeriesBlob[] incrementReferenceCounter(
			SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesType timeSeriesType,
			TimeSeriesValueType timeSeriesValueType)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdList rowIdsToFind = getSystemActivityRowIds(systemActivityDescriptors, TimeSeriesQueries.ALL);
		rowIdsToFind.remain(timeSeriesType, timeSeriesValueType);
		return incrementReferenceCounter(rowIdsToFind, false, false);
	}

	TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries queries, boolean includeNonSavedBlobs)
			throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		return incrementReferenceCounter(getRowIds(queries), false, includeNonSavedBlobs);
	}

	/**
	 * Requires saved blobs, so unsaved matches are left out of the result.
	 */
	TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		return incrementReferenceCounter(getRowIds(queries), true, false);
	}

	AutoLock lock() throws Exception {
		return lock(ThreadUtils.isEventDispatchThread());
	}

	/**
	 * Waits while the dispatch thread wants the lock, reserves storage connections, and tries for
	 * 100 ms. It checks the dispatch flag again before and after acquiring and backs off if it is
	 * set. Connections are released on every path except a successful return, because afterUnlock
	 * releases them later.
	 */
	AutoLock lock(boolean onEventDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();
		if(onEventDispatchThread) return lockForDispatchThread();

		while(true) {
			// Wait until no dispatch thread is requiring the lock
			while(eventDispatchThreadRunning) ThreadUtils.sleep(10);

			// Try to acquire the lock
			boolean lockAcquired = false;
			storage.allocateConnectionsToCurrentThread();
			try {
				// The flag may have been set between the sleep loop and this point.
				if(eventDispatchThreadRunning) continue;
				AutoLock autoLock = lock.tryLock(100);
				if(autoLock == null) continue;
				// The dispatch thread began waiting during tryLock, so the lock is given back for
				// it.
				if(eventDispatchThreadRunning) {
					autoLock.manuallyUnlock();
					continue;
				}

				// Return lock, don't release allocated connections in finally clause
				lockAcquired = true;
				lockedForDispatchThread = false;
				pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
				return autoLock;
			} finally {
				if(!lockAcquired) storage.deallocateConnectionsFromCurrentThread();
			}
		}
	}

	/**
	 * Does not wait and reserves no connections. It returns null when the lock is busy.
	 */
	private AutoLock tryLockWithoutStorage(boolean onEventDispatchThread) {
		if(lock.tryLock() == null) return null;
		lockedForDispatchThread = onEventDispatchThread;
        pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
		return lock;
	}

	/**
	 * Update threads only try once, without storage connections; other callers block according to
	 * the activity.
	 */
	AutoLock tryLock(SystemActivityDescriptor systemActivityDescriptor, boolean onEventDispatchThread,
			boolean onUpdateThread)
					throws Exception {
		assert !lock.isHeldByCurrentThread();
		if(onUpdateThread) return tryLockWithoutStorage(onEventDispatchThread);
		else return lock(systemActivityDescriptor, onEventDispatchThread);
	}

	AutoLock lock(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		return lock(systemActivityDescriptor, ThreadUtils.isEventDispatchThread());
	}

	AutoLock lock(SystemActivityDescriptor systemActivityDescriptors, boolean onDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();
		// Temporary activities lock without reserving storage connections.
		if(systemActivityDescriptors.isTemporary()) return lockWithoutStorage();
		else return lock(onDispatchThread);
	}

	AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
		return lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread());
	}

	AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors, boolean onDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();
		// Connections are reserved only when at least one activity is not temporary.
		if(SystemActivityDescriptor.containsNonTemporary(systemActivityDescriptors)) return lock(onDispatchThread);
		else return lockWithoutStorage(onDispatchThread);
	}

	AutoLock lockWithoutStorage() {
		return lockWithoutStorage(ThreadUtils.isEventDispatchThread());
	}

	/**
	 * Like lock(boolean), but it blocks interruptibly and reserves no connections; it retries
	 * whenever the dispatch thread asked for the lock meanwhile.
	 */
	AutoLock lockWithoutStorage(boolean onEventDispatchThread) {
		assert !lock.isHeldByCurrentThread();
		if(onEventDispatchThread) {
			return lockForDispatchThread();
		}
		while(true) {
			// Wait until no dispatch thread is requiring the lock
			while(eventDispatchThreadRunning) ThreadUtils.sleep(10);

			// Acquire lock
			lock.lockInterruptibly();

			// Return lock if no dispatch thread is requiring the lock
			if(!eventDispatchThreadRunning) {
				lockedForDispatchThread = false;
				pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
				return lock;
			}
			lock.manuallyUnlock();
		}
	}

	/**
	 * Read by other threads' lock loops, which back off while it is true. It stays set from the
	 * dispatch thread's request until that thread unlocks or gives up.
	 */
	private volatile boolean eventDispatchThreadRunning = false;
	private volatile ProgressMonitorPlus progressMonitor = null;
	/**
	 * Tells afterUnlock whether to clear the dispatch signal or to release this thread's storage
	 * connections.
	 */
	private boolean lockedForDispatchThread = false;
	/**
	 * Raises the dispatch signal and tries for two seconds. If that fails it shows a modal,
	 * cancellable monitor naming the owning thread, tries once more after it closes, and repeats
	 * until cancelled. Cancelling throws an exception whose stack trace joins this thread's trace
	 * with the owner's.
	 */
	private AutoLock lockForDispatchThread() {
		if(eventDispatchThreadRunning) throw new IllegalStateException("Lock is already acquired for dispatch thread");
		assert ThreadUtils.isEventDispatchThread();
        assert !lock.isHeldByCurrentThread();

		// Signal to other threads that dispatch thread is trying to lock
		storage.setEventDispatchRequestRunning(true);
		eventDispatchThreadRunning = true;
		boolean lockAcquired = false;
		try {
			Thread thread;
			do {
				// Acquire lock
				lockAcquired = lock.tryLock(2 * 1000) != null;

				// If succeeded, return
				if(lockAcquired) {
					lockedForDispatchThread = true;
	                pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
					return lock;
				}

				// If lock was in use by some other thread for some time, show progress monitor
				thread = lock.getOwner();
				progressMonitor = new ProgressMonitorPlus(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Wait for background thread " + thread);
				progressMonitor.setModal(true);
				progressMonitor.setBlock(true);
				progressMonitor.setCancelable(true);
				progressMonitor.setIndeterminate(true);
				// Queued to run while the modal monitor is open and to close it if the lock is
				// already free; otherwise afterUnlock on the owning thread closes it.
				EventQueue.invokeLater(() -> {
					if(lock.isLocked()) return;
					ProgressMonitorPlus monitor = progressMonitor;
					if(monitor == null) return;
					monitor.close();
				});
				progressMonitor.show();

				lockAcquired = lock.tryLock() != null;
				if(lockAcquired) {
					lockedForDispatchThread = true;
	                pluralGroupVersionAfterAcquiringLock = timeSeriesGroups.getPluralVersion();
	                return lock;
				}
			} while(!progressMonitor.isCanceled());

			// Cancellation was requested, throw exception
			RuntimeException exception = new RuntimeException("Datastore locked by background thread  " + thread);
			exception.setStackTrace(Clasz.stackTraceElements.join(Thread.currentThread().getStackTrace(), thread.getStackTrace()));
			throw exception;
		} finally {
			ProgressMonitorPlus monitor = progressMonitor;
			if(monitor != null) monitor.close();
			progressMonitor = null;
			if(!lockAcquired) {
	            storage.setEventDispatchRequestRunning(false);
	            eventDispatchThreadRunning = false;
			}
		}
	}

	private void afterUnlock() {
		if(lockedForDispatchThread) {
			storage.setEventDispatchRequestRunning(false);
			eventDispatchThreadRunning = false;
		} else {
			storage.deallocateConnectionsFromCurrentThread();
			ProgressMonitorPlus monitor = progressMonitor;
			if(monitor != null) monitor.close();
		}
	}

	private TimeSeriesBlob[] incrementReferenceCounter(RowIdList globalRowIds) throws Exception {
		return incrementReferenceCounter(globalRowIds, false, false);
	}

	/**
	 * Resolves rows from memory first and fetches the rest from storage. If any slot is still null
	 * it returns null instead of a partial result. Blobs left unreferenced on that path, or when
	 * an exception is thrown, go back into the key cache, since the lookup had removed them. It
	 * then registers, increments and counts the non-cached bytes toward the read progress figure.
	 */
	private TimeSeriesBlob[] incrementReferenceCounter(
			RowIdList globalRowIds,
			boolean requireSavedBlobs,
			boolean excludeExpiredBlobs)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		Arguments.require.notNull(globalRowIds);
		if(globalRowIds.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();
		TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArray(globalRowIds.size());
		boolean unreferenced = true;
		int inMemoryBlobCount, countOfNewBlobs;
		try {
			RowIdList nonCachedGlobalRowIds = new RowIdList();
			inMemoryBlobCount = findBlobsInMemoryAndBlobsToFetch(globalRowIds, requireSavedBlobs, blobs, nonCachedGlobalRowIds);
			countOfNewBlobs = fetchNewBlobs(blobs, inMemoryBlobCount, nonCachedGlobalRowIds, excludeExpiredBlobs);

			if(ObjectArrayUtils.containsNull(blobs, inMemoryBlobCount, countOfNewBlobs)) return null;
			unreferenced = false;
		} finally {
			if(unreferenced) addUnreferencedBlobsToCache(blobs);
		}

		// Blobs at zero references are registered here, and any whose registration fails are
		// dropped from the result.
		blobs = keepUnreferencedBlobsInMemory(blobs, inMemoryBlobCount + countOfNewBlobs);
		boolean ready = false;
		try {
			incrementReferenceCounter(blobs);
			ready = true;
		} finally {
			assert ready;
		}
		for(TimeSeriesBlob blob : blobs)
			assert blob.getReferenceCounter(lock) > 0;
		totalBlobSizeToReadFromDatabase.addAndGet(storage.getNonCachedTotalBlobSize(blobs, lock));
		return blobs;
	}

	private void addUnreferencedBlobsToCache(TimeSeriesBlob[] blobs) {
		for(TimeSeriesBlob blob : blobs) {
			if(blob == null) continue;
			if(blob.getReferenceCounter(lock) > 0) continue;
			cache.cache(blob.getRowId(), blob, blob.getMemorySize());
		}
	}

	/**
	 * Compacts the array in place. Already referenced blobs stay, unreferenced ones stay only if
	 * they can be registered. For [A(2), B(0, registers), C(0, fails)] the result is [A, B].
	 */
	private TimeSeriesBlob[] keepUnreferencedBlobsInMemory(TimeSeriesBlob[] blobs, int newBlobCount) {
		if(TimeSeriesBlob.containsDuplicateRowIds(blobs, 0, newBlobCount)) log.error("Duplicate global row ids detected in keepUnreferencedBlobsInMemory_");
		int newIndex = 0;
		for(int i = 0; i < newBlobCount; i++) {
			TimeSeriesBlob blob = blobs[i];
			if(blob.getReferenceCounter(lock) == 0 && !keepBlobInMemory(blob)) continue;
			if(newIndex != i) blobs[newIndex] = blob;
			newIndex++;
		}
		return TimeSeriesBlob.clasz.resizeArray(blobs, newIndex);
	}

	/**
	 * Looks each id up in referencedBlobs, then takes it out of the key cache. Duplicate ids,
	 * unreferenced or mismatched registrations, and blobs of removed groups are discarded with a
	 * log entry. Ids still unresolved are queued for fetching, while unsaved blobs are silently
	 * left out when saved blobs are required. Returns how many slots were filled.
	 */
	private int findBlobsInMemoryAndBlobsToFetch(RowIdList globalRowIds, boolean requireSavedBlobs,
			TimeSeriesBlob[] blobs, RowIdList nonCachedGlobalRowIds) {
		assert lock.isHeldByCurrentThread();
		RowIdSet globalRowIdsFound = new RowIdSet(globalRowIds.size());
		int inMemoryBlobCount = 0;
		for(int i = 0, n = globalRowIds.size(); i < n; i++) {
			long globalRowId = globalRowIds.getRowId(i);
			if(!globalRowIdsFound.add(globalRowId)) {
				log.error("Duplicate global row id " + globalRowId);
				continue;
			}

			// Lookup blob from referencedBlobs
			TimeSeriesBlob blob = referencedBlobs.get(globalRowId);
			if(blob != null && blob.getReferenceCounter(lock) == 0) {
				log.error("Unreferenced blob in memory " + blob);
				blob = null;
			}
			if(blob != null && blob.getRowId() != globalRowId) {
				log.error("Wrong mapping referencedBlobs " + globalRowId + " mapped to " + blob.getRowId());
				blob = null;
			}
			assert blob == null || blob.getReferenceCounter(lock) > 0;

			// Lookup blob from cache
			if(blob == null) {
				blob = cache.remove(globalRowId);
				assert blob == null || blob.getReferenceCounter(lock) == 0;
				assert blob == null || blob.isSaved();
				if(blob != null && blob.getTimeSeriesGroup().isRemoved()) {
					if(log.isDebugEnabled()) log.debug("Blob with deleted time series group in memory");
					blob = null;
				}
				if(blob != null && blob.getRowId() != globalRowId) {
					log.error("Wrong mapping in cache " + globalRowId + " mapped to " + blob.getRowId());
					blob = null;
				}
			}

			if(blob == null) {
				// Not found in referencedBlobs and cache, add to list of blobs to fetch from database
				nonCachedGlobalRowIds.add(globalRowIds, i);
			} else if(requireSavedBlobs && !blob.isSaved()) {
				// Unsaved blob is discarded when saved blobs are required
			} else {
				// Blob found in referencedBlobs or cache
				blobs[inMemoryBlobCount++] = blob;
			}
		}
		return inMemoryBlobCount;
	}

	/**
	 * Fetched blobs are checked against the requested ids and copied after the in-memory ones; the
	 * returned count may include null slots.
	 */
	private int fetchNewBlobs(TimeSeriesBlob[] blobs, int inMemoryBlobCount, RowIdList nonCachedGlobalRowIds,
			boolean excludeExpiredBlobs)
					throws Exception {
		assert lock.isHeldByCurrentThread();
		if(nonCachedGlobalRowIds.isEmpty()) return 0;

		// Fetch non cached blobs from database
		TimeSeriesBlob[] nonCachedBlobs = storage.get(
				systemActivityDescriptors,
				taskRunDescriptors,
				moduleRunDescriptors,
				modifierDescriptors,
				nonCachedGlobalRowIds,
				lock,
				excludeExpiredBlobs);
		if(TimeSeriesBlob.containsDuplicateRowIds(nonCachedBlobs, 0, nonCachedBlobs.length)) log
				.error("Duplicate global row id detected in fetched blobs");

		// Check fetched blobs are as expected
		nonCachedGlobalRowIds.sort();
		for(TimeSeriesBlob blob : nonCachedBlobs) {
			if(blob == null) continue;
			if(nonCachedGlobalRowIds.indexOf(0, nonCachedGlobalRowIds.size(), blob.getRowId()) == -1)
				log.error("Wrong blob fetched " + blob);
		}

		// Add fetched blobs to result array
		ObjectArrayUtils.arraycopy(nonCachedBlobs, 0, blobs, inMemoryBlobCount, nonCachedBlobs.length);
		return nonCachedBlobs.length;
	}

	/**
	 * Returns a referenced blob for the given one. An already referenced blob gets another count,
	 * and a registered object with the same row id is returned after its blob id and activity are
	 * checked. Otherwise the row is fetched, unless onlyInMemory asks for null. A mismatch
	 * releases the fetched blob before throwing, and merged or unreferenced unsaved blobs are
	 * rejected.
	 */
	TimeSeriesBlob incrementReferenceCounter(TimeSeriesBlob blob, boolean onlyInMemory) throws Exception {
		assert lock.isHeldByCurrentThread();
		if(blob.getMergedBlob(lock) != null)
			throw new IllegalStateException("blob.getMergedBlob(lock) != null");
		if(blob.getReferenceCounter(lock) > 0) {
			blob.incrementReferenceCounter(lock);
			return blob;
		}
		if(!blob.isSaved()) throw new IllegalStateException("An unsaved blob should still be a valid reference");

		TimeSeriesBlob timeSeriesBlob = referencedBlobs.get(blob.getRowId());
		if(timeSeriesBlob != null) {
			assert timeSeriesBlob.getReferenceCounter(lock) > 0;
			if(timeSeriesBlob.getBlobId() != blob.getBlobId())
				throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
			if(timeSeriesBlob.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor())
				throw new IllegalStateException(
						"res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
			timeSeriesBlob.incrementReferenceCounter(lock);
			return timeSeriesBlob;
		}
        if(onlyInMemory) return null;
        RowIdList globalRowIdsToFind = new RowIdList(1);
		globalRowIdsToFind.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(),
				blob.getEnsembleMembers(), blob.getPeriod());
		TimeSeriesBlob[] blobsFound = incrementReferenceCounter(globalRowIdsToFind);
		if(blobsFound == null || blobsFound.length == 0) return null;
		TimeSeriesBlob res = blobsFound[0];
		if(res.getBlobId() != blob.getBlobId()) {
			decrementReferenceCounter(blobsFound);
			throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
		}
		if(res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()) {
			decrementReferenceCounter(blobsFound);
			throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
		}
		return res;
	}

	/**
	 * Increments every blob. If any went from 0 to 1, the reference cache may be cleared first.
	 * Newly referenced saved blobs are then pinned with one extra reference, so a blob now at 1
	 * goes to 2, unless the estimate still exceeds referenceCacheSize.
	 */
	private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();

		// Increment blob reference counters
		boolean containsBlobWithIncrementedReferenceCounterFromZeroToOne = false;
		for(TimeSeriesBlob blob : blobs)
			if(blob.incrementReferenceCounter(lock) == 1) containsBlobWithIncrementedReferenceCounterFromZeroToOne = true;
		if(!containsBlobWithIncrementedReferenceCounterFromZeroToOne) return;

		// Clear referenced blobs cache if a group holds too many referenced blobs or
		// cache size is too large
		if(shallowMemorySize > referenceCacheSize || maxReferencedBlobsPerGroup > 1000) clearReferenceCache();

		// If cache is still too large, don't cache newly fetched blobs
		if(shallowMemorySize > referenceCacheSize) return;

		// Cache newly fetched blobs
		for(TimeSeriesBlob blob : blobs) {
			if(blob.getReferenceCounter(lock) > 1) continue;
			if(!blob.isSaved()) continue; // Only cache saved blobs
			blob.incrementReferenceCounter(lock);
			cachedReferencedBlobs.add(blob);
		}
	}

	/**
	 * The list is copied and cleared before the decrements, because decrementing can remove blobs
	 * from memory.
	 */
	private void clearReferenceCache() {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlob[] blobsToDereference = TimeSeriesBlob.clasz.newArrayFrom(cachedReferencedBlobs);
		cachedReferencedBlobs.clear();
		decrementReferenceCounter(blobsToDereference);
		updateMaxReferencedBlobsPerGroup();
	}

	/**
	 * Keeps non-deleted entries in order, moving them down in place, and then truncates from the
	 * end. For [A, B(deleted), C] the result is [A, C], and B loses its pinning reference.
	 */
	private void removeDeletedFromReferenceCache() {
		assert lock.isHeldByCurrentThread();
		int targetIndex = 0;
		for(int sourceIndex = 0, n = cachedReferencedBlobs.size(); sourceIndex < n; sourceIndex++) {
			TimeSeriesBlob blob = cachedReferencedBlobs.get(sourceIndex);
			if(blob.isDeleted()) decrementReferenceCounter(blob);
			else {
				if(sourceIndex != targetIndex) cachedReferencedBlobs.set(targetIndex, blob);
				targetIndex++;
			}
		}
		for(int n = cachedReferencedBlobs.size(); n > targetIndex; n--) cachedReferencedBlobs.remove(n - 1);
	}

	private void clearLoadCache() {
		decrementLoadCounter(cachedLoadedBlobs, false);
		updateMaxReferencedBlobsPerGroup();
	}

	void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
		for(TimeSeriesBlob blob : blobs)
			decrementReferenceCounter(blob);
	}

	/**
	 * A blob already at zero only logs a warning, so counters never go negative; reaching zero
	 * unregisters it.
	 */
	private void decrementReferenceCounter(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		if(blob.getReferenceCounter(lock) == 0) {
			log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
			return;
		}

		// Decrement reference count
		blob.decrementReferenceCounter(lock);
		if(blob.getReferenceCounter(lock) != 0) return;
		removeBlobFromMemory(blob);
	}

	// Registers the blob as referenced in memory, returns false if it was already registered
	private boolean keepBlobInMemory(TimeSeriesBlob blob) {
		assert blob != null;
		assert blob.getReferenceCounter(lock) == 0;
		assert blob.getLoadCounter(lock) == 0;

		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobsForGroup = addSortedReferencedBlobsIfAbsent(blob.getTimeSeriesGroup());
		TimeSeriesBlob identityBlob = referencedBlobs.putIfAbsent(blob.getRowId(), blob);
		boolean alreadyRegistered = sortedReferencedBlobsForGroup.putIfAbsent(blob, Boolean.TRUE) != null;
		if(identityBlob != null || alreadyRegistered) {
			try {
				storage.validateSchemaModificationTime();
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				return false;
			}

			// Resolve inconsistent state
			if(identityBlob == null) referencedBlobs.remove(blob.getRowId());
			if(!alreadyRegistered) sortedReferencedBlobsForGroup.remove(blob);
			if(identityBlob == blob) log.error("Program error, identity blob already exists in referencedBlobs " + blob);
			else if(identityBlob != null && identityBlob.equals(blob)) log.error("Program error, equal blob already exists in referencedBlobs " + blob);
			else if(identityBlob != null) log.error("Program error, two different blobs with same global row id\n" + blob + '\n' + identityBlob);
			else {
				identityBlob = CollectionUtils.getEqualValue(sortedReferencedBlobsForGroup.keySet(), blob);
				assert identityBlob != null;
				if(identityBlob == blob) log.error("Program error, identity blob already exists in sortedReferencedBlobs " + blob);
				else if(blob.getRowId() == identityBlob.getRowId()) log.error("Program error, equal blob already exists in sortedReferencedBlobs " + blob);
				else log.error("Program error, two equal blobs with different global row id\n" + blob + '\n' + identityBlob);
			}
			return false;
		}
		shallowMemorySize += ARRAY_LIST_ENTRY_MEM_SIZE;
		shallowMemorySize += BLOB_REFERENCE_MEM_SIZE;
		shallowMemorySize += TimeSeriesBlob.clasz.getShallowMemorySize();
		maxReferencedBlobsPerGroup = Math.max(maxReferencedBlobsPerGroup, sortedReferencedBlobsForGroup.size());
		return true;
	}

	/**
	 * Grows the array to a capacity covering the highest group index and publishes it through the
	 * volatile field. Readers holding the old array keep a consistent view.
	 */
	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> addSortedReferencedBlobsIfAbsent(TimeSeriesGroup timeSeriesGroup) {
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedSet = getSortedReferencedBlobs(timeSeriesGroup);
		if(sortedSet != null) return sortedSet;
		shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
		sortedSet = new ConcurrentSkipListMap<>();
		if(timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) {
			@SuppressWarnings("unchecked")
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean>[] sortedSetsWithExtendedCapacity = new ConcurrentSkipListMap[ObjectArrayUtils
					.newCapacity(timeSeriesGroups.getMaxIndex() + 1)];
			for(int i = 0, n = sortedReferencedBlobs.length(); i < n; i++) sortedSetsWithExtendedCapacity[i] = sortedReferencedBlobs.get(i);
			sortedReferencedBlobs = new AtomicReferenceArray<>(sortedSetsWithExtendedCapacity);
		}
		sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), sortedSet);
		return sortedSet;
	}

	/**
	 * Reverses keepBlobInMemory and expects the blob to be registered under its row id. A group
	 * whose sorted set empties loses its slot, and a plural group is removed when it has no index
	 * and no stored rows. Saved, non-deleted blobs then go to the key cache.
	 */
	private void removeBlobFromMemory(TimeSeriesBlob blob) {
		assert blob.getLoadCounter(lock) == 0;
		assert blob.getReferenceCounter(lock) == 0;
		long globalRowId = blob.getRowId();
		TimeSeriesBlob globalRowMappedBlob = referencedBlobs.remove(globalRowId);
		if(globalRowMappedBlob == null) {
			// A search by identity tells apart a blob registered under an outdated row id from one
			// that is missing.
			if(removeByReference(referencedBlobs.values(), blob)) log.error("Key not updated after global row id update " + globalRowId);
			else log.error("Failed to remove blob by global row id " + globalRowId);
		}
		assert globalRowMappedBlob != null;
		assert blob == globalRowMappedBlob;
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobsForGroup = getSortedReferencedBlobs(timeSeriesGroup);
		assert sortedReferencedBlobsForGroup != null;
		Boolean removedSortedBlobBoolean = sortedReferencedBlobsForGroup.remove(blob);
		if(removedSortedBlobBoolean == null) {
			if(removeByReference(sortedReferencedBlobsForGroup.keySet(), blob)) log.error("Blob comparator violates contract " + globalRowId);
			else log.error("Failed to remove blob from sorted set " + globalRowId);
		}
		assert removedSortedBlobBoolean != null && removedSortedBlobBoolean;
		if(sortedReferencedBlobsForGroup.isEmpty()) {
			shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
			sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), null);
			if(timeSeriesGroup.isPlural()) {
				TimeSeriesIndex pluralIndex = getIndex(timeSeriesGroup);
				boolean deleteGroup = pluralIndex == null && storage.countBlobs(timeSeriesGroup) == 0;
				if(deleteGroup) timeSeriesGroups.removePlural(timeSeriesGroup);
			}
		}
		shallowMemorySize -= ARRAY_LIST_ENTRY_MEM_SIZE;
		shallowMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		shallowMemorySize -= TimeSeriesBlob.clasz.getShallowMemorySize();
		if(blob.isSaved() && !blob.isDeleted()) cache.cache(globalRowId, blob, blob.getMemorySize());
	}

	private static boolean removeByReference(Collection<TimeSeriesBlob> blobs, TimeSeriesBlob blobToRemove) {
		Iterator<TimeSeriesBlob> iterator = blobs.iterator();
		while(iterator.hasNext()) {
			TimeSeriesBlob blob = iterator.next();
			if(blob == blobToRemove) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * A given mergedBlob must be the latest unsaved blob of newBlob's series, otherwise false is
	 * returned; it is marked merged and cancelled so newBlob replaces it. With no merged blob and
	 * off the update thread, pending blobs of the series are merged first when the latest one
	 * qualifies. The new blob is then stored in memory and queued for flushing.
	 */
	boolean addWithoutFlush(TimeSeriesBlob newBlob, TimeSeriesBlob mergedBlob, boolean onUpdateThread,
			Set<TimeSeriesGroup> timeSeriesGroupsOfNewTimeSeries)
					throws Exception {
		validateCacheFileSizeForArchiveIntegration(newBlob);
		assert lock.isHeldByCurrentThread();
		if(mergedBlob != null) {
			if(mergedBlob != getCancelableBlob(newBlob)) return false;
			mergedBlob.markTimeMerged(lock);
			cancelUnsavedTimeSeriesBlob(mergedBlob);
		} else if(!onUpdateThread && isMergeParametersQualifiersLocationsEnsembleMembersPossible(getCancelableBlob(newBlob)))
			mergeParametersQualifiersLocationsEnsembleMembers(newBlob.getTimeSeriesGroup(), newBlob.getModuleInstanceId(),
					newBlob.getEnsembleMembers().getEnsembleId(), newBlob.getExternalForecastingStartTime());
		// A blob id lower than storage's last issued id gets a fresh one; with last 57 and blob
		// 40, a new id is drawn.
		if(storage.getLastNewBlobId(newBlob.getSystemActivityDescriptor()) > newBlob.getBlobId())
			newBlob = newBlob.newBlobId(newBlobId(newBlob.getSystemActivityDescriptor()));
		if(newBlob.isRegionConfigBlob() && newBlob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.RATING_CURVE)
			regionConfigRatingCurveDescriptor = newBlob.getSystemActivityDescriptor();
		if(newBlob.isRegionConfigBlob() && newBlob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LOOKUP_TABLE)
			regionConfigLookupTableDescriptor = newBlob.getSystemActivityDescriptor();
		if(newBlob.isRegionConfigBlob() && newBlob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
			regionConfigHistoricalEventDescriptor = newBlob.getSystemActivityDescriptor();
		keepNewBlobInMemory(newBlob, timeSeriesGroupsOfNewTimeSeries);
		return true;
	}

	/**
	 * Only blobs of groups without an encoded cycle and under 128 * 1024 = 131,072 bytes trigger
	 * merging.
	 */
	private static boolean isMergeParametersQualifiersLocationsEnsembleMembersPossible(TimeSeriesBlob blob) {
		if(blob == null) return false;
		if(blob.getTimeSeriesGroup().getEncodedCycle() != null) return false;
		return blob.getSize() < 128 * 1024;
	}

	private boolean archiveIntegrationBlobAdded = false;

	/**
	 * Checks once, on the first archive integration blob, that the cache file limit is at least
	 * 500 * 1024 * 1024 = 524,288,000 bytes, and logs a config error if not.
	 */
	private void validateCacheFileSizeForArchiveIntegration(TimeSeriesBlob newBlob) {
		if(archiveIntegrationBlobAdded) return;
		if(newBlob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) return;
		archiveIntegrationBlobAdded = true;
		if(directDatabaseAndArchiveIntegrationCacheFileMaxSize >= 500L * 1024L * 1024L) return;
		log.error("Config.Error: A minimum of 500MB should be configured in the clientConfig.xml to let work 'seamless archive integration' properly");
	}

	/**
	 * For SSD blobs the limit is capped at 20 MiB, so a configured 50 MiB becomes 20 MiB while 10
	 * MiB stays 10 MiB.
	 */
	boolean isFlushRequired(TimeSeriesBlob newBlob) {
		long maxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
		if(newBlob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD
				&& maxMemorySizeBeforeFlush > 20 * 1024 * 1024)
			maxMemorySizeBeforeFlush = 20 * 1024 * 1024; // SSD imports flush at most every 20MB
		return unsavedBlobsMemorySize > maxMemorySizeBeforeFlush;
	}

	/**
	 * Prefers the period instance storage already holds, and otherwise interns one among unflushed
	 * periods, so equal periods share one object.
	 */
	private Period addUnflushedPeriodIfAbsent(Period period) {
		Period previouslyStored = storage.getInternalPeriod(period);
		if(previouslyStored != null) return previouslyStored;
		return unflushedPeriods.intern(period);
	}

	public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		return storage.newBlobId(systemActivityDescriptor);
	}

	long newCreationTime() throws Exception {
		return storage.getCurrentTime();
	}

	/**
	 * Creates an unsaved modifier blob. It flushes when over the limit, or merges pending blobs of
	 * every series when a different modifier descriptor was written last. Only a registered last
	 * row of the index is checked for a duplicate. The period is rounded outward to whole seconds.
	 * The returned blob carries one reference beyond the unsaved set's, for the caller to release.
	 */
	TimeSeriesBlob addModifier(
			ModifierDescriptor modifierDescriptor,
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			long externalForecastingStartTime,
			TimeSeriesModifier modifier,
			Set<TimeSeriesGroup> timeSeriesGroupsOfNewTimeSeries)
					throws Exception {
		assert lock.isHeldByCurrentThread();

		if(unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) flush(false, null);
		else if(lastWrittenModifier != null && lastWrittenModifier != modifierDescriptor) {
			// Merge parameters, qualifiers and locations when unflushed modifiers
			// of another ModifierDescriptor exist but are not yet merged
			mergeParameters(null, null, null, Long.MIN_VALUE);
			mergeQualifiers(null, null, null, Long.MIN_VALUE);
			mergeLocations(null, null, null, Long.MIN_VALUE);
			lastWrittenModifier = null;
			if (unsavedBlobs.size() > 1000) flush(false, null);
		}
		{ // Check if given modifier already exists in order to provide a reasonable error message
			if(timeSeriesGroup.isResolved()) {
				TimeSeriesBlob storedModifier;
				TimeSeriesIndex index = getIndex(timeSeriesGroup);
				if (index != null && !index.isEmpty()) {
					storedModifier = referencedBlobs.get(index.getLastRowId(moduleInstanceId, ensembleMember.asList(), moduleInstanceIds));
				} else storedModifier = null;
	            if(storedModifier != null && storedModifier.getModifierDescriptor() == modifierDescriptor) throw new IllegalStateException("It is not allowed to add two time series modifiers for the same time series and modifier descriptor");
			}
		}
		// The partition index is -1 when the modifier's activity has no task run.
		int partitionIndex = taskRunDescriptors.get(modifierDescriptor.getSystemActivityDescriptor()) != null ? TaskRunTime.getPartitionIndex() : -1;
		SystemActivityDescriptor systemActivityDescriptor = modifierDescriptor.getSystemActivityDescriptor();
		Period period = modifier.getPeriod();
		long start = DateUtils.floorTimeToWholeSeconds(period.getStartTime());
		long end = DateUtils.ceilTimeToWholeSeconds(period.getEndTime());
		period = addUnflushedPeriodIfAbsent(new Period(start, end));
		Ensemble ensemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : storage.getEnsembles().addIfAbsent(new Ensemble(ensembleMember));
		TimeSeriesBlob blob = new TimeSeriesBlob(
				systemActivityDescriptor,
				newBlobId(systemActivityDescriptor),
				TaskRunDescriptor.NONE,
				partitionIndex,
				modifierDescriptor,
				modifier,
				period,
				timeSeriesGroup,
				moduleInstanceId,
				ensemble,
				externalForecastingStartTime);
		keepNewBlobInMemory(blob, timeSeriesGroupsOfNewTimeSeries);
		blob.incrementReferenceCounter(lock);
		lastWrittenModifier = modifierDescriptor;
		return blob;
	}

	/**
	 * Sets the synch level on the modifiers of the descriptors and rewrites the row index entry of
	 * saved ones leaving level 98. Storage is then updated once per activity descriptor, and the
	 * references are always released.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlob[] modifiers = incrementReferenceCounter(modifierDescriptors);
		try {
			for (TimeSeriesBlob modifier : modifiers) {
				int prev = modifier.getSynchLevel();
				if (modifier.getSynchLevel() == synchLevel) continue;
				modifier.setSynchLevel(synchLevel);
				// Rewrite the row index entry of a saved modifier leaving synch level 98
				if (prev == 98 && modifier.isSaved()) {
					storage.appendRowIndexFile(new TimeSeriesBlob[]{modifier});
				}
			}

			TimeSeriesBlob.clasz.groupBy(modifiers,
					TimeSeriesBlob::getSystemActivityDescriptor,
					blobsPerActivityDescriptor -> storage.updateSynchLevel(blobsPerActivityDescriptor, synchLevel));
		} finally {
			decrementReferenceCounter(modifiers);
		}
	}

	void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception {
		storage.updateExpiryTime(systemActivityDescriptor, expiryTime);
	}

	/**
	 * Combines saved modifier rows from storage with unsaved blobs of the same descriptor objects,
	 * resolved through all indices.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptorsToSearch) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIdsToFind = new RowIdSet(modifierDescriptorsToSearch.length);
        for(ModifierDescriptor modifierDescriptor : modifierDescriptorsToSearch)
            storage.findModifierRowIds(modifierDescriptor, rowIdsToFind);
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!ObjectArrayUtils.containsReference(modifierDescriptorsToSearch, blob.getModifierDescriptor())) continue;
			rowIdsToFind.add(blob.getRowId());
		}
		return incrementReferenceCounter(getRowIds(rowIdsToFind, TimeSeriesQueries.ALL));
	}

	/**
	 * Only modifier indices are searched, and an empty id set returns before any index is touched.
	 */
	void findModifierTimeSeriesKeys(ModifierDescriptor modifierDescriptor, TimeSeriesKeys timeSeriesKeysToFill) throws Exception {
		assert lock.isHeldByCurrentThread();
        RowIdSet rowIdsToFind = new RowIdSet(10);
		storage.findModifierRowIds(modifierDescriptor, rowIdsToFind);
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(blob.getModifierDescriptor() != modifierDescriptor) continue;
			rowIdsToFind.add(blob.getRowId());
		}
		if(rowIdsToFind.isEmpty()) return;
        long selectionMin = rowIdsToFind.getMin();
        long selectionMax = rowIdsToFind.getMax();
		for(TimeSeriesIndex index : indices) {
			if(index == null) continue;
			if(!index.getTimeSeriesGroup().isModifier()) continue;
			index.findTimeSeriesKeys(rowIdsToFind, selectionMin, selectionMax, moduleInstanceIds,
					timeSeriesKeysToFill);
		}
	}

	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, TimeSeriesKeys timeSeriesKeysToFill) {
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] neededIndices = this.neededIndices;
		for(int i = 0, n = neededIndicesCount; i < n; i++) neededIndices[i].findTimeSeriesKeys(
				timeSeriesGroup,
				moduleInstanceIds,
				timeSeriesKeysToFill);
	}

	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, BiPredicate<String, EnsembleMember> excludeTimeSeries,
			TimeSeriesKeys timeSeriesKeysToFill) {
        findNeededIndices(timeSeriesGroup);
        TimeSeriesIndex[] neededIndices = this.neededIndices;
        for(int i = 0, n = neededIndicesCount; i < n; i++) neededIndices[i].findTimeSeriesKeys(
                timeSeriesGroup,
                excludeTimeSeries,
                moduleInstanceIds,
                timeSeriesKeysToFill);
    }

	/**
	 * Finds the last row of every needed index of the given type. Unsaved rows, which have
	 * negative ids, win over saved rows. Among unsaved rows the most negative id wins, since ids
	 * count down from -2; among saved rows the highest wins. For rows -5, -9 and 120, -9 wins.
	 */
	ModuleInstanceDescriptor getLastModuleInstanceDescriptor(
			TimeSeriesGroup timeSeriesGroup,
			ModuleInstanceDescriptors previousRunModuleInstanceDescriptors,
			EnsembleMember ensembleMember,
			TimeSeriesType previousTimeSeriesType,
			RegionModuleInstanceDescriptors lastRunModuleInstanceDescriptors) {
		assert timeSeriesGroup.isModuleInstance();
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] neededIndices = this.neededIndices;
		int lastIndexActualForecast = -1, lastIndexOther = -1;
		long lastRowIdActualForecast = Long.MIN_VALUE, lastRowIdOther = Long.MAX_VALUE;
        for(int i = 0, n = neededIndicesCount; i < n; i++) {
			TimeSeriesIndex timeSeriesIndex = neededIndices[i];
			if(timeSeriesIndex.getTimeSeriesGroup().getTimeSeriesType() != previousTimeSeriesType) continue;
			int indexOfLastRow = timeSeriesIndex.getLastIndex(
					previousRunModuleInstanceDescriptors,
					ensembleMember,
					lastRunModuleInstanceDescriptors,
					moduleInstanceIds);
			if(indexOfLastRow == -1) continue;
			long rowId = timeSeriesIndex.getRowId(indexOfLastRow);
			int moduleInstanceIndex = timeSeriesIndex.getModuleInstanceIndex(indexOfLastRow);
			if(rowId < 0) {
				if(rowId < lastRowIdOther) {
					lastIndexOther = moduleInstanceIndex;
					lastRowIdOther = rowId;
				}
			} else if(rowId > lastRowIdActualForecast) {
				lastIndexActualForecast = moduleInstanceIndex;
				lastRowIdActualForecast = rowId;
			}
		}
		// Rows with negative row ids (unsaved) take precedence
		int index = lastIndexOther != -1 ? lastIndexOther : lastIndexActualForecast;
		if(index == -1) return null;
        else return lastRunModuleInstanceDescriptors.getByPersistentId(moduleInstanceIds.get(index));
    }

	/**
	 * Returns the latest unsaved blob of the series, or null. The hash is built from the same
	 * fields as LastBlobEntry, so the lookup matches entries created from blobs.
	 */
	TimeSeriesBlob getCancelableBlob(
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			Ensemble ensembleMember,
			long externalForecastingStartTime,
			SystemActivityDescriptor systemActivityDescriptor) {
		LastBlobEntry blobEntry = lastUnsavedBlobs.get(
				LastBlobEntry.hash(timeSeriesGroup, moduleInstanceId, ensembleMember, externalForecastingStartTime, systemActivityDescriptor),
				(e) -> e.blob.timeSeriesEquals(
						timeSeriesGroup,
						moduleInstanceId,
						ensembleMember,
						externalForecastingStartTime,
						systemActivityDescriptor));
		if(blobEntry == null) return null;
		return blobEntry.blob;
	}

	private TimeSeriesBlob getCancelableBlob(TimeSeriesBlob newBlob) {
		LastBlobEntry blobEntry = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(newBlob));
		if(blobEntry == null) return null;
		return blobEntry.blob;
	}

	private void cancelDeletedUnsavedBlobs(TimeSeriesBlob[] unsavedBlobs) {
		assert lock.isHeldByCurrentThread();
		for(TimeSeriesBlob blob : unsavedBlobs)
			if(blob.isDeleted()) cancelUnsavedTimeSeriesBlob(blob);
	}

	/**
	 * Reverses addToUnsaved: it subtracts the memory estimates, marks the blob deleted and
	 * releases the unsaved set's reference. The lastUnsavedBlobs entry is removed only when it
	 * still names this blob, since a newer blob of the series may own it. Finally the row id
	 * leaves its index.
	 */
	private void cancelUnsavedTimeSeriesBlob(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		assert blob != null;
		unsavedBlobsMemorySize -= INT_MAP_ENTRY_MEM_SIZE;
		boolean removed = unsavedBlobs.remove(blob);
		assert removed;
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		assert !blob.isSaved();
		unsavedBlobsMemorySize -= blob.getMemorySize();
		unsavedBlobsMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		blob.markDeleted(lock);
		decrementReferenceCounter(blob);
		LastBlobEntry blobEntry = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(blob));
		if(blobEntry != null && blobEntry.blob == blob) {
			removed = lastUnsavedBlobs.remove(blobEntry);
			assert removed;
			unsavedBlobsMemorySize -= LastBlobEntry.clasz.getShallowMemorySize();
		}
		removeRowIdFromIndex(timeSeriesGroup, blob.getRowId());
	}

	/**
	 * The index must exist. When it empties, the memory counted in addToUnsaved is given back, its
	 * slot is nulled, and an unused plural group is removed.
	 */
	private void removeRowIdFromIndex(TimeSeriesGroup timeSeriesGroup, long globalRowId) {
		assert lock.isHeldByCurrentThread();
		TimeSeriesIndex index = getIndex(timeSeriesGroup);
		assert index != null;
		index.removeRowId(globalRowId);
		if(!index.isEmpty()) return;
		unsavedBlobsMemorySize -= index.getMemUsage();
		indices[timeSeriesGroup.getIndex()] = null;
		if(timeSeriesGroup.isPlural() && getSortedReferencedBlobs(timeSeriesGroup) == null && storage
				.countBlobs(timeSeriesGroup) == 0) timeSeriesGroups.removePlural(timeSeriesGroup);
	}

	/**
	 * Merges pending blobs, drops deleted ones, and saves the rest in chunks of at most 10,485,760
	 * bytes. For each chunk it rekeys to storage row ids, caches the saved blobs and releases the
	 * unsaved reference. Chunks not completed are restored to the unsaved set with their
	 * accounting. With temporaryOnly it returns false without changes if any unsaved blob is not
	 * temporary.
	 */
	boolean flush(boolean temporaryOnly, List<TimeSeriesBlob> addedBlobs) throws Exception {
		assert lock.isHeldByCurrentThread();
		if(unsavedBlobs.isEmpty()) return true;
		if(temporaryOnly && unsavedBlobsContainsNonTemporary()) return false;

		mergeParametersQualifiersLocationsEnsembleMembers(null, null, null, Long.MIN_VALUE);
		removeDeletedFromFlushBuffer();
		if(unsavedBlobs.isEmpty()) return true;
		moduleRunDescriptors.flush();
		TimeSeriesBlob[] toFlush = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
		long t = System.currentTimeMillis();
		TimeSeriesBlob[][] flushToDatabaseChunks = TimeSeriesBlob.toDatabaseChunks(toFlush, 10 * 1024 * 1024L);
		int sendToDatabaseAndCompleted = 0;
		try {
			for(TimeSeriesBlob[] blobs : flushToDatabaseChunks) {
				long[] rowIds = TimeSeriesBlob.getRowIds(blobs);
				storage.addAll(blobs);
				updateAdministrationForGeneratedRowId(blobs, rowIds);
				cacheSavedBlobs(blobs);
				decrementReferenceCounter(blobs);
				sendToDatabaseAndCompleted++;
			}
			if(addedBlobs != null) ObjectArrayUtils.forEach(toFlush, addedBlobs::add);
		} finally {
			// Rebuilt in finally so a failing chunk and all later chunks stay unsaved with correct
			// size estimates, while completed chunks are no longer listed.
			unsavedBlobs.clear();
			lastUnsavedBlobs.clear();
			unsavedBlobsMemorySize = 0;
			for(int i = sendToDatabaseAndCompleted; i < flushToDatabaseChunks.length; i++) {
				for(TimeSeriesBlob blob : flushToDatabaseChunks[i]) {
					unsavedBlobs.add(blob);
					LastBlobEntry entry = new LastBlobEntry(blob);
					if(!lastUnsavedBlobs.remove(entry))
						unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
					lastUnsavedBlobs.add(entry);
					unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
					unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
					unsavedBlobsMemorySize += blob.getMemorySize();
				}
			}
		}
		if(log.isDebugEnabled()) log.debug((System.currentTimeMillis() - t) / 1000 + " seconds used for flushing "
				+ toFlush.length + " time series blobs with a total disk size of "
				+ ByteSize.toString(TimeSeriesBlob.getDatabaseRowSize(toFlush)));
		// Periods are cleared only after every chunk succeeded, since an exception leaves this
		// method before this point.
		unflushedPeriods.clear();
		return true;
	}

	void cancelUnflushed(SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();
		ObjectArrayUtils.forEachWhere(
				TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs),
				b -> b.getSystemActivityDescriptor() == systemActivityDescriptor,
				this::cancelUnsavedTimeSeriesBlob);
	}

	/**
	 * The ids captured before addAll are the negative in-memory ids, and after addAll the blob
	 * carries the id storage assigned. Each blob is marked saved; where the ids differ, its index
	 * row and its referencedBlobs key move to the new id, which is also recorded while compacting
	 * runs.
	 */
	private void updateAdministrationForGeneratedRowId(TimeSeriesBlob[] blobs, long[] newRowIds) {
		assert lock.isHeldByCurrentThread();
		for(int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			blob.markSaved(lock);
			long savedRowId = newRowIds[i];
			assert savedRowId < 0;
			long memoryRowId = blob.getRowId();
			if(savedRowId == memoryRowId) continue;
			assert memoryRowId >= 0;
			TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
			assert index != null;
			index.replaceRowId(savedRowId, memoryRowId);
			TimeSeriesBlob cacheBlob = referencedBlobs.remove(savedRowId);
			assert cacheBlob == blob;
			assert blob.getReferenceCounter(lock) > 0;
			referencedBlobs.extend(memoryRowId, blob);
			if(addedBlobsAfterCompactStarted != null) addedBlobsAfterCompactStarted.add(memoryRowId);
		}
	}

	/**
	 * The load cache is cleared when adding these blobs would exceed loadCacheSize, or when a
	 * group holds over 1000 referenced blobs. Each saved blob then gets load counters and one
	 * pinning reference in the reference cache.
	 */
	private void cacheSavedBlobs(TimeSeriesBlob[] savedBlobs) {
		// Clear the load cache when the saved blobs don't fit or a group holds too many referenced blobs
		if(cachedLoadedBlobs.getMemorySize() + TimeSeriesBlob.getMemorySize(savedBlobs) > loadCacheSize || maxReferencedBlobsPerGroup > 1000) clearLoadCache();
		TimeSeriesBlob.incrementLoadCounter(savedBlobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, null, lock);
		for(TimeSeriesBlob savedBlob : savedBlobs) {
			savedBlob.incrementReferenceCounter(lock);
			cachedReferencedBlobs.add(savedBlob);
		}
	}

	/**
	 * When the download cache file reaches its limit, all archive integration rows are removed
	 * from memory before storage clears the file.
	 */
	private void clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull() throws Exception {
		assert lock.isHeldByCurrentThread();
		if(storage.getDirectDatabaseAndArchiveIntegrationCacheFileSize()
				< directDatabaseAndArchiveIntegrationCacheFileMaxSize) return;
		RowIdSet rowIdsToDelete = new RowIdSet();
		storage.findArchiveIntegrationRowIds(rowIdsToDelete);
		remove(rowIdsToDelete);
		if (log.isInfoEnabled()) log.info("Time series download cache cleared after reaching " + ByteSize.toString(directDatabaseAndArchiveIntegrationCacheFileMaxSize));
		storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
	}

	private boolean unsavedBlobsContainsNonTemporary() {
		assert lock.isHeldByCurrentThread();
		for(TimeSeriesBlob blob : unsavedBlobs)
			if(blob.getSystemActivityDescriptor().isTemporary()) continue;
			else return true;
		return false;
	}

	boolean hasUnsavedBlobs() {
		return !unsavedBlobs.isEmpty();
	}

	/**
	 * Merges run in a fixed order: parameters, qualifiers, locations, then ensemble members. A
	 * null group merges pending blobs of every series.
	 */
	private void mergeParametersQualifiersLocationsEnsembleMembers(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime)
					throws Exception {
		mergeParameters(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
		mergeQualifiers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
		mergeLocations(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
		mergeEnsembleMembers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastingStartTime);
	}

	/**
	 * The unsaved set is rebuilt without deleted blobs, and each dropped blob loses the unsaved
	 * set's reference.
	 */
	private void removeDeletedFromFlushBuffer() {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlob[] flushBufferCopy = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		unsavedBlobs.clear();
		for(TimeSeriesBlob blob : flushBufferCopy)
			if(blob.isDeleted()) decrementReferenceCounter(blob);
			else unsavedBlobs.add(blob);
	}

	private void mergeEnsembleMembers(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime)
					throws Exception {
		TimeSeriesBlob[] possiblyMergeableBlobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId,
				ensembleId, externalForecastingStartTime);
		// Merge ensemble members
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeEnsembleMembers(possiblyMergeableBlobs, storage,
				unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		keepNewBlobsInMemory(mergedBlobs);
		cancelDeletedUnsavedBlobs(possiblyMergeableBlobs);
	}

	private void mergeLocations(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime)
					throws Exception {
		TimeSeriesBlob[] possiblyMergeableBlobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId,
				ensembleId, externalForecastingStartTime);

		// Merge locations
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeLocations(possiblyMergeableBlobs, storage,
				unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(possiblyMergeableBlobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private void mergeParameters(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime)
					throws Exception {
		TimeSeriesBlob[] possiblyMergeableBlobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId,
				ensembleId, externalForecastingStartTime);
		// Merge parameters
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeParameters(possiblyMergeableBlobs, storage,
				unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(possiblyMergeableBlobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private void mergeQualifiers(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime)
					throws Exception {
		// Qualifier merging is skipped unless some latest unsaved blob belongs to a group with a
		// qualifier set.
		if(!hasQualifier(lastUnsavedBlobs)) return;
		TimeSeriesBlob[] possiblyMergeableBlobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId,
				ensembleId, externalForecastingStartTime);
		// Merge qualifiers
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeQualifiers(possiblyMergeableBlobs, storage,
				unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(possiblyMergeableBlobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private static boolean hasQualifier(Collection<LastBlobEntry> unsavedBlobs) {
		for(LastBlobEntry blobEntry : unsavedBlobs) {
			if(blobEntry.blob.getTimeSeriesGroup().getQualifierSetId() != null) return true;
		}
		return false;
	}

	/**
	 * Lists latest unsaved blobs whose only reference is the unsaved set's. With a group given, it
	 * also needs an equal group ignoring parameter, qualifier and location, the same module
	 * instance, the same ensemble id for ensemble groups, and the same forecast start unless
	 * Long.MIN_VALUE is passed.
	 */
	private TimeSeriesBlob[] getLastUnsavedBlobsMergeableWith(TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId, String ensembleId, long externalForecastingStartTime) {
		assert timeSeriesGroup == null || timeSeriesGroup.isSingular();
        int count = 0;
		TimeSeriesBlob[] possiblyMergeableBlobs = TimeSeriesBlob.clasz.emptyArray();
		for(LastBlobEntry blobEntry : lastUnsavedBlobs) {
			TimeSeriesBlob blob = blobEntry.blob;
			assert !blob.isSaved();
			if(!isOnlyReferencedBySaveCache(blob)) continue;
            if(timeSeriesGroup != null) {
                if(!blob.getTimeSeriesGroup().equalsIgnoringParameterQualifierLocation(timeSeriesGroup)) continue;
                if(!TextUtils.equals(blob.getModuleInstanceId(), moduleInstanceId)) continue;
                if(timeSeriesGroup.isEnsemble() && !TextUtils.equals(blob.getEnsembleMembers().getEnsembleId(), ensembleId)) {
                    continue;
                }
                if(externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != blob.getExternalForecastingStartTime()) {
                    continue;
                }
            }
			possiblyMergeableBlobs = TimeSeriesBlob.clasz.ensureCapacity(possiblyMergeableBlobs, count + 1);
			possiblyMergeableBlobs[count++] = blob;
        }
		return TimeSeriesBlob.clasz.resizeArray(possiblyMergeableBlobs, count);
	}

	/**
	 * A counter of 1 means only the unsaved set references the blob, so no caller is holding it.
	 */
	private boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
		assert !blob.isSaved();
		return blob.getReferenceCounter(lock) == 1;
	}

	private void keepNewBlobsInMemory(TimeSeriesBlob[] mergedBlobs)
			throws Exception {
		for(TimeSeriesBlob mergedBlob : mergedBlobs)
			keepNewBlobInMemory(mergedBlob, null);
	}

	/**
	 * Assigns the next negative row id, interns the period, adds the row to its index, registers
	 * the blob (which must succeed) and queues it. This order is needed because addToUnsaved
	 * expects the index to exist.
	 */
	private void keepNewBlobInMemory(TimeSeriesBlob newBlob, Set<TimeSeriesGroup> timeSeriesGroupsOfNewTimeSeries)
			throws Exception {
		assert lock.isHeldByCurrentThread();
		assert newBlob.getRowId() == -1L;
		newBlob.setRowId(unsavedRowId--);
		newBlob.setPeriod(addUnflushedPeriodIfAbsent(newBlob.getPeriod()));
		extendIndex(newBlob.getTimeSeriesGroup(), newBlob.getModuleInstanceId(), newBlob.getEnsembleMembers(),
				newBlob.getRowId(),
				newBlob.getPeriod(), newBlob.getExternalForecastingStartTime(),
				newBlob.getSystemActivityDescriptor(),
				newBlob.getTaskRunDescriptor(), timeSeriesGroupsOfNewTimeSeries);
		boolean inMemory = keepBlobInMemory(newBlob);
		assert inMemory;
		addToUnsaved(newBlob);
	}

	/**
	 * Marks an existing blob unsaved and queues it, so the next flush writes it again.
	 */
	void saveAsPermanent(TimeSeriesBlob blob) {
		blob.markUnsaved(lock);
		addToUnsaved(blob);
	}

	/**
	 * Adds the unsaved set's reference and the memory estimates. The index's memory is counted
	 * only when this blob is its first row, matching the deduction made when cancelling empties
	 * it.
	 */
	private void addToUnsaved(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		blob.incrementReferenceCounter(lock);
		assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
		assert !blob.isSaved();
		unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
		unsavedBlobs.add(blob);
		LastBlobEntry entry = new LastBlobEntry(blob);
		if(!lastUnsavedBlobs.remove(entry)) unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
		lastUnsavedBlobs.add(entry);
		TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
		assert index != null;
		if(index.size() == 1) unsavedBlobsMemorySize += index.getMemUsage();
		unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
		unsavedBlobsMemorySize += blob.getMemorySize();
	}

	void clearCache(TimeSeriesBlobsCache subBlobCache) {
		decrementLoadCounter(subBlobCache, false);
	}

	/**
	 * Every blob must be referenced and not merged. Load counters are set in a new sub cache, the
	 * caller's sub cache is released, and only blobs still needing data are loaded. In finally the
	 * caller's sub cache is refilled and the temporary one released, so the counters move over
	 * even when loading fails.
	 */
	boolean tryLoad(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, TimeSeriesBlobsCache subBlobCacheToClear,
                    boolean trim) throws Exception {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
        assert lock.isHeldByCurrentThread();
		assert blobs.length > 0;
		for(TimeSeriesBlob blob : blobs) {
			if(blob.getReferenceCounter(lock) == 0)
				throw new IllegalArgumentException("Invalid reference to blob object:" + blob);
			if(blob.getMergedBlob(lock) != null)
				throw new IllegalArgumentException("blob.getMergedBlob(lock) != null " + blob);
		}

		// Set the load counters
		TimeSeriesBlobsCache newSubBlobCache = new TimeSeriesBlobsCache(blobs.length);
		TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, newSubBlobCache, lock);
		decrementLoadCounter(subBlobCacheToClear, false);

		TimeSeriesBlob[] filteredToLoadBlobs = TimeSeriesBlob.getLoadRequiredBlobs(blobs, queries);
		try {
            return loadFromStorage(filteredToLoadBlobs, queries, trim, newSubBlobCache);
		} finally {
			// Refill the given sub blob cache
			TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, subBlobCacheToClear, lock);

            // Remove set load counters
            decrementLoadCounter(newSubBlobCache, false);
        }
    }

	/**
	 * Tries four ways in turn: load all blobs if they fit beside the current caches; clear the
	 * load cache and load all if they fit then; load only the queried parts; otherwise load only
	 * as much as fits within the limit. With a 20 MiB limit, 15 MiB cached, a 2 MiB sub cache and
	 * 8 MiB to load, 15 + 8 is too large, but after clearing 2 + 8 fits.
	 */
	private boolean loadFromStorage(TimeSeriesBlob[] blobs, TimeSeriesQueries queries,
			boolean trim, TimeSeriesBlobsCache newSubBlobCache) throws Exception {
		assert lock.isHeldByCurrentThread();
		if(blobs.length == 0) return true;
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
		assert queries
				.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);

		// Load blobs if cache size is sufficient
		long maxCacheSize = loadCacheSize;
		long endSize = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, TimeSeriesQueries.ALL, maxCacheSize);
		if(Math.max(newSubBlobCache.getMemorySize(), cachedLoadedBlobs.getMemorySize()) + endSize < maxCacheSize) return storage
				.loadBytes(blobs, TimeSeriesQueries.ALL, trim, lock);

		// Load blobs if they fit after clearing the load cache
		decrementLoadCounter(cachedLoadedBlobs, false);
		if(newSubBlobCache.getMemorySize() + endSize < maxCacheSize) return storage.loadBytes(blobs, TimeSeriesQueries.ALL, trim, lock);

		// Load only the queried parts if they fit
		if(newSubBlobCache.getMemorySize() + TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, queries, maxCacheSize) < maxCacheSize) return storage.loadBytes(blobs, queries, trim, lock);

		return storage.loadBytes(TimeSeriesBlob.getLoadableTillByteCount(blobs, queries, maxCacheSize), queries, trim, lock);
	}

	/**
	 * With removeDeletedOnly only deleted blobs leave and the cache is compacted; otherwise all
	 * leave and it is cleared. Each removed slot releases one load and one reference count.
	 */
	private void decrementLoadCounter(TimeSeriesBlobsCache subBlobsCache, boolean removeDeletedOnly) {
		assert lock.isHeldByCurrentThread();
		if(subBlobsCache == null) return;
		for(int i = 0, n = subBlobsCache.size(); i < n; i++) {
			TimeSeriesBlob blob = subBlobsCache.getBlob(i);
			if(removeDeletedOnly && !blob.isDeleted()) continue;
			subBlobsCache.remove(i, lock);
			decrementLoadCounter(blob, subBlobsCache.getSubBlobIndex(i));
		}
		if(removeDeletedOnly) subBlobsCache.compact();
		else subBlobsCache.clear();
	}

	private void decrementLoadCounter(TimeSeriesBlob blob, int subBlobIndex) {
		// Sub blob index 65535 stands for the whole blob, so one load and one reference count are
		// released per sub blob. With 3 members and 4 groups that makes 12 of each.
		if(subBlobIndex == 65535) {
			int subBlobCount = blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size();
			for(int i = 0; i < subBlobCount; i++) {
				blob.decrementLoadCounter(i, lock);
				blob.decrementReferenceCounter(lock);
			}
		} else {
			blob.decrementLoadCounter(subBlobIndex, lock);
			blob.decrementReferenceCounter(lock);
		}

		if(blob.getReferenceCounter(lock) != 0) return;
		removeBlobFromMemory(blob);
	}

	long getLoadCacheSize() {
		return loadCacheSize;
	}

	void setLoadCacheSize(long loadCacheSize) {
		// No eviction happens here; the new limit applies at the next loadFromStorage or
		// cacheSavedBlobs check.
		this.loadCacheSize = loadCacheSize;
	}

	long getReferenceCacheSize() {
		return referenceCacheSize;
	}

	void setReferenceCacheSize(long referenceCacheSize) {
		this.referenceCacheSize = referenceCacheSize;
	}

	long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	void setUnsavedBlobsMaxMemorySizeBeforeFlush(long unsavedBlobsMaxMemorySizeBeforeFlush) {
		this.unsavedBlobsMaxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	/**
	 * A storage count of -1 falls back to summing index sizes, which include unsaved rows;
	 * otherwise unsaved blobs are added to it. Unsaved region config blobs and the SSD counts of
	 * the remembered region config activities are then subtracted.
	 */
	int size() throws Exception {
		int rowCount = storage.countBlobs();
		if(rowCount == -1) {
			rowCount = 0;
			for(TimeSeriesIndex i : indices) if(i != null) rowCount += i.size();
		} else rowCount += unsavedBlobs.size();

		rowCount -= getUnsavedRegionConfigBlobsCount();

		if(regionConfigRatingCurveDescriptor != null) rowCount -= storage.countSsdBlobs(regionConfigRatingCurveDescriptor);
		if(regionConfigLookupTableDescriptor != null) rowCount -= storage.countSsdBlobs(regionConfigLookupTableDescriptor);
		if(regionConfigHistoricalEventDescriptor != null) rowCount -= storage.countSsdBlobs(regionConfigHistoricalEventDescriptor);
		return rowCount;
	}

	int getIndexedBlobCount() {
		int rowCount = 0;
		for(TimeSeriesIndex i : indices) if(i != null) rowCount += i.size();
		return rowCount;
	}

	/**
	 * Counts distinct series keys across all indices, sized up front for the number of singular
	 * groups.
	 */
	int getIndexedTimeSeriesCount() {
		TimeSeriesKeys tsIds = new TimeSeriesKeys();
		tsIds.ensureCapacity(timeSeriesGroups.singularCount());
		for(TimeSeriesIndex index : indices) if(index != null) index.findTimeSeriesKeys(moduleInstanceIds, tsIds);
		return tsIds.size();
	}

	private int getUnsavedRegionConfigBlobsCount() {
		int count = 0;
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!blob.isRegionConfigBlob()) continue;
			count++;
		}
		return count;
	}

	int getTimeSeriesArrayCount() {
		int rowCount = 0;
		for(TimeSeriesIndex i : indices) if(i != null) rowCount += i.getTimeSeriesArrayCount();
		return rowCount;
	}

	int getTimeSeriesIndexCount() {
		return ObjectArrayUtils.countNonNull(indices, 0, indices.length);
	}

	int count(TimeSeriesGroup timeSeriesGroup) {
		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if(timeSeriesIndex == null) return 0;
		return timeSeriesIndex.size();
	}

	/**
	 * Releases the load and reference caches before emptying the key cache, since releases can add
	 * blobs to it.
	 */
	void clearCaches() {
		clearLoadCache();
		clearReferenceCache();
		cache.clear();
		storage.clearMemoryCache();
	}

	/**
	 * Recomputes the largest sorted set over slots up to the highest group index, after caches
	 * shrink.
	 */
	private void updateMaxReferencedBlobsPerGroup() {
		int max = 0;

		// Create copy for thread safety
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		for(int i = 0, n = Math.min(sortedReferencedBlobs.length(), timeSeriesGroups.getMaxIndex() + 1); i < n; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedSet = sortedReferencedBlobs.get(i);
			if(sortedSet != null) max = Math.max(max, sortedSet.size());
		}
		maxReferencedBlobsPerGroup = max;
	}

	/**
	 * Combines the ids storage deleted with unsaved temporary blobs of the activity, then removes
	 * them all from memory.
	 */
	void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIdsToDelete = new RowIdSet(storage.deleteTemporaryTimeSeries(systemActivityDescriptor));

		// Remove unsaved data store blobs of deleted time series
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!blob.isTemporary()) continue;
			if(blob.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
			rowIdsToDelete.add(blob.getRowId());
		}

		// Filter out all removed blobs from all indices
		remove(rowIdsToDelete);
	}

	void deleteTemporary(TimeSeriesBlob[] localBlobsToDelete) {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIdsToDelete = new RowIdSet(localBlobsToDelete.length);
		for(TimeSeriesBlob blob : localBlobsToDelete)
			rowIdsToDelete.add(blob.getRowId());

		// Filter out all removed blobs from all indices
		remove(rowIdsToDelete);
	}

	/**
	 * Like the per-activity version, but for temporary rows of every activity.
	 */
	void deleteTemporary() {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIdsToDelete = new RowIdSet(storage.deleteTemporary());

		// Delete all temporary blobs from unsaved data store
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!blob.isTemporary()) continue;
			rowIdsToDelete.add(blob.getRowId());
		}

		// Filter out all removed blobs from all indices
		remove(rowIdsToDelete);
	}

	/**
	 * Storage deletes the descriptors only when some row, saved or unsaved, was found; the
	 * affected groups are returned.
	 */
	TimeSeriesGroup[] delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIdsToDelete = new RowIdSet(10);

		// Remove unsaved data store blobs of removed modifier descriptors
		for(TimeSeriesBlob blob : unsavedBlobs) {
			if(!ObjectArrayUtils.containsReference(modifierDescriptors, blob.getModifierDescriptor())) continue;
			rowIdsToDelete.add(blob.getRowId());
		}

		// Find saved blobs of the modifier descriptors and delete them from storage
		for(ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			storage.findModifierRowIds(modifierDescriptor, rowIdsToDelete);
		}
		if(!rowIdsToDelete.isEmpty()) storage.delete(modifierDescriptors);

		// Filter out all removed blobs from all indices
		return remove(rowIdsToDelete);
	}

	void scanFull(
			RowIdList candidateRowIds,
			TimeSeriesBlobsStorage.RowScanCallBack callback,
			boolean scanUpstreamFileCache)
					throws Exception {
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors,
				candidateRowIds, callback, scanUpstreamFileCache, lock);
	}

	void scanFull(TimeSeriesQueries queries, TimeSeriesBlobsStorage.RowScanCallBack callback, boolean scanUpstreamFileCache)
			throws Exception {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		RowIdList rowIdsToScan = getRowIds(queries);
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors,
				rowIdsToScan, callback, scanUpstreamFileCache, lock);
	}

	/**
	 * Keeps the approved task run with the greatest approved time, where the first wins a tie. It
	 * returns null when there is none and always releases the references.
	 */
	TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws Exception {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		TimeSeriesBlob[] blobs = incrementReferenceCounter(getRowIds(queries));
		TaskRunDescriptor maxTaskRunDescriptor = null;
		try {
			long approvedTime = Long.MIN_VALUE;
			for(TimeSeriesBlob blob : blobs) {
				TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if(taskRunDescriptor == TaskRunDescriptor.NONE) continue;
				if(!taskRunDescriptor.getStatus().isApproved()) continue;
				if(taskRunDescriptor.getApprovedTime() <= approvedTime) continue;
				maxTaskRunDescriptor = taskRunDescriptor;
				approvedTime = maxTaskRunDescriptor.getApprovedTime();
			}
		} finally {
			decrementReferenceCounter(blobs);
		}
		return maxTaskRunDescriptor;
	}

	/**
	 * Runs the same extension over the needed indices twice, with the final flag false and then
	 * true, and the second pass starts from the first pass's result.
	 */
	Period extendIrregularTimeStepPeriod(
			Period period,
			boolean fetchPrevious,
			boolean fetchNext,
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			long externalForecastingStartTime,
			SystemActivityDescriptor previousSystemActivityDescriptor,
			ModuleRunChain moduleRunChain) {
		findNeededIndices(timeSeriesGroup);
		period = TimeSeriesIndex.extendIrregularTimeStepPeriod(
				neededIndices,
				0,
				neededIndicesCount,
				moduleInstanceIds,
				moduleInstanceId,
				ensembleMember,
				period,
				fetchPrevious,
				fetchNext,
				externalForecastingStartTime,
				previousSystemActivityDescriptor,
				moduleRunChain,
				false);
		period = TimeSeriesIndex.extendIrregularTimeStepPeriod(
				neededIndices,
				0,
				neededIndicesCount,
				moduleInstanceIds,
				moduleInstanceId,
				ensembleMember,
				period,
				fetchPrevious,
				fetchNext,
				externalForecastingStartTime,
				previousSystemActivityDescriptor,
				moduleRunChain,
				true);
		return period;
	}

	/**
	 * Takes the latest time before the given time over all needed indices, or Long.MIN_VALUE when
	 * none has one.
	 */
	long getLastTimeBefore(
			long time,
			TimeSeriesGroup timeSeriesGroup,
			String moduleInstanceId,
			EnsembleMember ensembleMember,
			SystemActivityDescriptor previousSystemActivityDescriptor,
			TaskRunDescriptor previousRunTaskRunDescriptor,
			long externalForecastingStartTime,
			ModuleRunChain chain) {
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] neededIndices = this.neededIndices;
		long last = Long.MIN_VALUE;
		for(int i = 0, n = neededIndicesCount; i < n; i++) {
			long lastTime = neededIndices[i].getLastTimeBefore(
					time,
					moduleInstanceIds,
					moduleInstanceId,
					ensembleMember,
					previousSystemActivityDescriptor,
					chain,
					previousRunTaskRunDescriptor,
					externalForecastingStartTime);
			if(lastTime >= last) last = lastTime;
		}
		return last;
	}

	long getDefaultExpiryTimeSpanMillis() {
		return defaultExpiryTimeSpanMillis;
	}

	long getIndexMemUsage() {
		long memUsage = MemorySizeUtils.getShallowSizeOf(indices);
		for(TimeSeriesIndex index : indices)
			if(index != null) memUsage += index.getMemUsage();
		memUsage += moduleInstanceIds.getShallowMemorySize();
		memUsage += constantModuleInstanceIndexArrays.getMemorySize();
		memUsage += storage.getIndexMemoryUsage();
		return memUsage;
	}

	int getIndexedPeriodsCount() {
		return storage.getPeriodsCount();
	}

	long getIndexedPeriodsMemoryUsage() {
		return storage.getPeriodsMemUsage();
	}

	/**
	 * Starts from a fixed 12 bytes and adds the array and map shells, each sorted set's estimate
	 * with its blobs' memory sizes, the load cache and the reference list.
	 */
	long getCacheMemUsage() {
		long sum = 12;
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		sum += MemorySizeUtils.getShallowSizeOfObjectArray(sortedReferencedBlobs.length()) + referencedBlobs
				.getShallowMemUsage();
		for(int i = 0, n = sortedReferencedBlobs.length(); i < n; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = this.sortedReferencedBlobs.get(i);
			if(blobs != null) {
				sum += BASIC_TREE_MAP_MEM_SIZE + blobs.size() * TREE_SET_ENTRY_MEM_SIZE;
				NavigableSet<TimeSeriesBlob> timeSeriesBlobs = blobs.keySet();
				for(TimeSeriesBlob blob : timeSeriesBlobs)
					sum += blob.getMemorySize();
			}
		}
		sum += cachedLoadedBlobs.getShallowMemorySize();
		sum += ARRAY_LIST_ENTRY_MEM_SIZE * cachedReferencedBlobs.size();
		return sum;
	}

	Period getSupportedTimeStampPeriod() {
		return storage.getSupportedTimeStampPeriod();
	}

	boolean isSavingTemporaryBlobs() {
		return savingTemporaryBlobs;
	}

	void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
		this.savingTemporaryBlobs = savingTemporaryBlobs;
	}

	void analyzeBlobCorruption(
			TimeSeriesBlob blob,
			TimeSeriesGroup timeSeriesGroup,
			EnsembleMember ensembleMember,
			byte[] blobBytes,
			Exception e) {
		storage.analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, blobBytes, e, lock);
	}

	TimeSeriesGroup[] delete(TimeSeriesBlob[] blobs) throws Exception {
        storage.delete(blobs);
        return remove(new RowIdSet(TimeSeriesBlob.getRowIds(blobs)));
    }

	Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getViewPeriodsForLocalModificationPeriod(
			Period localModificationPeriod) throws Exception {
		return getLocalModificationPeriodRowIds(localModificationPeriod).getPeriodPerTimeSeries();
	}
	
	Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getManualViewPeriodsForBlobCreationPeriod(
			Period localModificationPeriod) throws Exception {
		return getLocalModificationPeriodRowIdsForManual(localModificationPeriod).getPeriodPerTimeSeries();
	}

	/**
	 * Only the first of overlapping readers resets the start time, the byte total and the
	 * baseline; later ones only raise the counter.
	 */
	void markDatabaseReading() {
		int numberOfReadingOperations = databaseReadCounter.incrementAndGet();
		if(numberOfReadingOperations != 1) return; // Already running
        databaseReadStartTime.set(System.currentTimeMillis()); // Not thread safe
        totalBlobSizeToReadFromDatabase.set(0); // Not thread safe
        databaseReadBytesAtStartRead.set(storage.getTotalDatabaseReadBytes()); // Not thread safe
    }

	/**
	 * Storage's byte rate average is reset only when the last overlapping reader finishes.
	 */
	void markDatabaseReadingFinished() {
		int numberOfReadingOperations = databaseReadCounter.decrementAndGet();
		if(numberOfReadingOperations != 0) return; // Still running
        storage.resetAverageBytesPerSecond();
	}

    long getDatabaseReadStartTime() {
        if(databaseReadCounter.get() == 0) return Long.MIN_VALUE;
        return databaseReadStartTime.get();
    }

    long getTotalDatabaseReadBytes() {
        return storage.getTotalDatabaseReadBytes();
    }

	/**
	 * Reports scan progress until the first refresh finishes, and 1 when no read is active or
	 * nothing was requested. Otherwise it reports bytes read since the start over bytes requested,
	 * capped at 0.999; 30 MiB of 120 MiB gives 0.25.
	 */
	double getDatabaseReadProgress() {
		float scanProgress = storage.getScanProgress();
		if(!refreshed) return scanProgress;
		if(databaseReadCounter.get() == 0) return 1;
		if(scanProgress != 1) return scanProgress;
        long totalBlobSizeToRead = totalBlobSizeToReadFromDatabase.get();
        if(totalBlobSizeToRead == 0) return 1;
		long startBytes = databaseReadBytesAtStartRead.get();
		long durationBytes = storage.getTotalDatabaseReadBytes() - startBytes;
        assert durationBytes >= 0;
		if(durationBytes >= totalBlobSizeToRead) return 0.999; // Progress 1 is not reported while still reading
		return ((double)durationBytes) / ((double)totalBlobSizeToRead);
	}

	/**
	 * Merges unsaved blobs into storage's per-activity earliest times. With 100 stored and a blob
	 * at 150, put writes 150, then 100 is restored because it is not later.
	 */
	Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity()
			throws Exception {
		Map<SystemActivityDescriptor, Long> map = storage
				.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(systemActivityDescriptors);
		for(TimeSeriesBlob blob : unsavedBlobs) {
			Long earliestCreationTime = map.put(blob.getSystemActivityDescriptor(), blob.getCreationTime());
			if(earliestCreationTime != null && earliestCreationTime <= blob.getCreationTime()) map
					.put(blob.getSystemActivityDescriptor(), earliestCreationTime);
		}
		return map;
	}

	@Override public long getMemorySize() {
		return clasz.getShallowMemorySize() + getCacheMemUsage() + getIndexMemUsage();
	}

	void startProfiling() {
		storage.startProfiling();
	}

	void stopProfiling() {
		storage.stopProfiling();
	}

	long getLoadedCacheFileBytes() {
		return storage.getLoadedCacheFileBytes();
	}

	long getLoadedCacheFileNanos() {
		return storage.getLoadedCacheFileNanos();
	}

	long getReloadedBytes() {
		return storage.getReloadedBytes();
	}

	void close() throws Exception {
		storage.close();
	}

	void logReferences() {
		assert lock.isHeldByCurrentThread();
		for(LongMap.Entry<TimeSeriesBlob> entry : referencedBlobs.entrySet()) {
			TimeSeriesBlob blob = entry.getValue();
			if(log.isInfoEnabled()) log.info("Referenced blob " + blob);
		}
	}

	boolean isReferenced(TimeSeriesBlob b) {
		return b.getReferenceCounter(lock) > 0;
	}

	boolean isMerged(TimeSeriesBlob b) {
		return b.getMergedBlob(lock) != null;
	}

	/**
	 * Searches only sample-valued indices of live groups whose location sequence contains the
	 * sample's location.
	 */
	void findSampleTimeSeriesKeys(Sample sample, TimeSeriesKeys sampleTimeSeriesKeys) {
		for(TimeSeriesIndex index : indices) {
			if(index == null) continue;
			TimeSeriesGroup groupMemory = index.getTimeSeriesGroup();
			if(groupMemory == TimeSeriesGroup.REMOVED) continue;
			if(groupMemory.getValueType() != TimeSeriesValueType.SAMPLE) continue;
			if(!IdsCompressUtils.containsId(groupMemory.getLocationIdSequence(), sample.getLocationId())) continue;
			index.findTimeSeriesKeys(sample, moduleInstanceIds, sampleTimeSeriesKeys);
		}
	}

	/**
	 * Adds plural groups to the queries under the version recorded at lock time, which the query
	 * asserts elsewhere then check.
	 */
	void addPluralsInsideLock(TimeSeriesQueries queries) {
		assert lock.isHeldByCurrentThread();
		queries.addPlurals(pluralGroupVersionAfterAcquiringLock, getTimeSeriesGroups().getMaxIndex() + 1, lock);
	}

	void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor, RowIdSet exfcasts) throws Exception {
		storage.findInvisibleExternalForecastRowIds(taskRunDescriptor, exfcasts);
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return storage.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}
}
