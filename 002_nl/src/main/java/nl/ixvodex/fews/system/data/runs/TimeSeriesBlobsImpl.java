/*
 * Keeps the in-memory administration for time series blobs that sit on top of a blob storage. It
 * holds per-group row-id indices, a flush buffer of unsaved blobs with negative row ids, a
 * reference-counted set of referenced blobs, a load cache and a row-id cache for released saved
 * blobs. New blobs pass through keepNewBlobInMemory into the indices and the flush buffer. flush
 * later writes them to storage in chunks and swaps their negative row ids for the generated ones.
 * Reads resolve row ids through the indices, then incrementReferenceCounter finds each blob in
 * memory or fetches it from storage, and callers must release it with decrementReferenceCounter.
 * One AutoLock guards all of this state: the lock methods give the event dispatch thread priority,
 * and every unlock runs afterUnlock to return database connections or clear the dispatch flag.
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
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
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

import org.apache.log4j.Logger;

/**
 * Reports its estimated footprint through getMemorySize, which adds its own shallow size, the
 * referenced-blob cache estimate and the index estimate.
 */
final class TimeSeriesBlobsImpl implements MemorySizeProvider {
	/**
	 * Supplies this class's shallow instance size to getMemorySize and typed array helpers.
	 */
	public static final Clasz<TimeSeriesBlobsImpl> clasz = Clasz.get(TimeSeriesBlobsImpl[]::new);

	private static final Logger log = Logger.getLogger(TimeSeriesBlobsImpl.class);

	/**
	 * Charged to shallowMemorySize each time a per-group sorted map is created in
	 * addSortedReferencedBlobsIfAbsent, and taken off again when removeBlobFromMemory empties that
	 * map. shallowMemorySize is the running byte estimate of referencedBlobs plus the sorted maps,
	 * and the reference cache budget is checked against it.
	 */
	private static final long BASIC_TREE_MAP_MEM_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TreeSet.class) +
			MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentSkipListSet.class);
	/**
	 * Fixed per-entry byte estimates. The tree-set entry size is used only in getCacheMemUsage.
	 * The int-map entry is charged per unsaved blob. The array-list entry and the blob reference
	 * size are charged per referenced blob and per buffered blob.
	 */
	private static final long TREE_SET_ENTRY_MEM_SIZE = 24;
	private static final long INT_MAP_ENTRY_MEM_SIZE = 16;
	private static final long ARRAY_LIST_ENTRY_MEM_SIZE = 4;
	static final long BLOB_REFERENCE_MEM_SIZE = 40;

	/**
	 * Built in the constructor as an AutoLock subclass whose close and manuallyUnlock both run
	 * afterUnlock, so every release path gives back database connections or clears the
	 * dispatch-thread flag.
	 */
	private final AutoLock lock;

	/**
	 * Byte budget for cachedLoadedBlobs; it starts at 20 MiB (20971520 bytes) and can be changed
	 * with setLoadCacheSize.
	 */
	private long loadCacheSize;
	/**
	 * When unsavedBlobsMemorySize passes this value, isFlushRequired reports true and addModifier
	 * flushes before adding.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush;
	/**
	 * Budget for shallowMemorySize. Above it, newly referenced blobs are no longer pinned in
	 * cachedReferencedBlobs.
	 */
	private long referenceCacheSize;

	/**
	 * Largest size of any per-group sorted referenced map. Above 1000, both the reference cache
	 * and the load cache are cleared on their next use, and the clear recomputes the value.
	 */
	private int maxReferencedBlobsPerGroup;

	private final TimeSeriesBlobsStorage storage;

	private final TimeSeriesGroups timeSeriesGroups;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;
	private final ExternalTables externalTables;

	// Flush buffer
	private final Set<TimeSeriesBlob> unsavedBlobs;
	/**
	 * Holds one entry per time series key (group, module instance, ensemble, external forecast
	 * time, system activity), pointing at the latest unsaved blob of that key. It sits next to
	 * unsavedBlobs, the insertion-ordered flush buffer. The entries drive cancelable-blob lookup
	 * and the choice of merge candidates.
	 */
	private final ConcurrentEntrySet<LastBlobEntry> lastUnsavedBlobs;
	/**
	 * Next row id handed to a new unsaved blob; keepNewBlobInMemory post-decrements it, so the
	 * first blobs get -2, -3, -4 and so on, and -1 stays the marker for a blob that was not yet
	 * kept.
	 */
	private int unsavedRowId;
	/**
	 * Saved blobs listed here carry one extra reference, so they stay in referencedBlobs after
	 * their callers release them. clearReferenceCache drops that reference.
	 */
	private final List<TimeSeriesBlob> cachedReferencedBlobs;
	/**
	 * Row id to blob cache for saved blobs whose reference count fell to zero.
	 * findBlobsInMemoryAndBlobsToFetch takes blobs back out of it, and the not-thread-safe cache
	 * is touched only under the lock.
	 */
	private final LongKeyCache<TimeSeriesBlob> cache;

	// Cache
	private long shallowMemorySize;

	/**
	 * Loaded blobs whose data and load counters are pinned, each also holding a reference.
	 * decrementLoadCounter releases them, either all at once or only those marked deleted.
	 */
	private final TimeSeriesBlobsCache cachedLoadedBlobs;

	/**
	 * Returned unchanged by getDefaultExpiryTimeSpanMillis.
	 */
	private final long defaultExpiryTimeSpanMillis;

	/**
	 * When the storage's direct database and archive integration cache file reaches this size, the
	 * next flush or load first removes all archive integration rows from memory and clears the
	 * file.
	 */
	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;

	/**
	 * Row id to blob for every blob that currently has references. keepBlobInMemory also adds the
	 * blob to the per-group sorted map in sortedReferencedBlobs, and removeBlobFromMemory removes
	 * it from both. That array field is volatile and is replaced by a larger copy when it grows,
	 * so readers take a local snapshot first.
	 */
	private final LongMap<TimeSeriesBlob> referencedBlobs;

	// Indexes of time series
	private volatile AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs;
	/**
	 * Slot i holds the index of the group whose getIndex() is i. A slot can hold another group's
	 * index, which is why getIndex compares the stored group by identity.
	 */
	private TimeSeriesIndex[] indices;

	/**
	 * Estimated bytes held by the flush buffer: blob memory, per-entry overheads, last-entry
	 * objects and the memory of indices that hold only unsaved blobs. addToUnsaved adds to it,
	 * cancelUnsavedTimeSeriesBlob subtracts, and flush recomputes it.
	 */
	private long unsavedBlobsMemorySize;
	private boolean savingTemporaryBlobs;

	/**
	 * Modifier descriptor of the last addModifier call. When a different descriptor arrives, the
	 * previous one's unsaved blobs are merged first.
	 */
	private ModifierDescriptor lastWrittenModifier;
	/**
	 * Interned periods of unsaved blobs that storage does not know yet; a flush that completes
	 * clears the list.
	 */
	private final UniqueList<Period> unflushedPeriods;

	/**
	 * Module instance ids are passed to every index call, which maps them to small integer
	 * indices. The constant index arrays are shared through those calls as well.
	 */
	private final UniqueList<String> moduleInstanceIds;
	private final IntMap<short[]> constantModuleInstanceIndexArrays;

	/**
	 * Read-progress bookkeeping: a nesting counter, the start time, storage's total read bytes at
	 * the start, and the expected byte count added by incrementReferenceCounter.
	 */
	private final AtomicLong databaseReadStartTime;
	private final AtomicInteger databaseReadCounter;
	private final AtomicLong databaseReadBytesAtStartRead;
	private final AtomicLong totalBlobSizeToReadFromDatabase;

	/**
	 * False until the first refresh ends. Until then the scan callback fills the indices without
	 * recording changes, and extendIndex skips new time series detection.
	 */
	private boolean refreshed;

	/**
	 * Last system activity descriptors that added region config rating curve, lookup table or
	 * historical event blobs; size() subtracts their stored SSD blob counts.
	 */
	private SystemActivityDescriptor regionConfigRatingCurveDescriptor;
	private SystemActivityDescriptor regionConfigLookupTableDescriptor;
	private SystemActivityDescriptor regionConfigHistoricalEventDescriptor;

	/**
	 * True while the event dispatch thread is waiting for or holding the lock. Background lockers
	 * spin in 10 ms sleeps while it is set, so the dispatch thread gets the lock first.
	 */
	private volatile boolean eventDispatchThreadRunning;

	/**
	 * Compaction's collector of new row ids; compactIndexFiles creates it and resets it to null.
	 */
	private RowIdSet addedBlobsAfterCompactStarted;

	/**
	 * Makes validateCacheFileSizeForArchiveIntegration check the configured size only once, at the
	 * first archive integration blob.
	 */
	private boolean archiveIntegrationBlobAdded;

	/**
	 * Reused buffer filled by findNeededIndices. Its contents and neededIndicesCount are valid
	 * only until the next call, so callers read them under the lock before calling again.
	 */
	private TimeSeriesIndex[] neededIndices = TimeSeriesIndex.clasz.emptyArray();
	private int neededIndicesCount = 0;

	/**
	 * Monitor the dispatch thread shows while a background thread holds the lock. afterUnlock
	 * closes it when that background thread releases the lock.
	 */
	private volatile ProgressMonitorPlus progressMonitor;
	/**
	 * Tells afterUnlock whether the current holder came in through lockForDispatchThread, which
	 * decides between clearing the dispatch flag and returning connections.
	 */
	private boolean lockedForDispatchThread;

	/**
	 * Builds a merged sorted iterator over the referenced blobs of a group and of its plural
	 * groups, taking only groups whose index is in plurals. The iterator is reset first, so one
	 * instance can be reused. Either lock must already be held.
	 */
	Iterator<TimeSeriesBlob> newToOldIterator(TimeSeriesGroup timeSeriesGroup, IntSet plurals,
											  CompoundSortedIterator sortedIterator, AutoLock lock) {
		assert lock.isLocked();
		int index = timeSeriesGroup.getIndex();
		// One snapshot of the volatile array is used throughout, so a concurrent growth in
		// addSortedReferencedBlobsIfAbsent cannot swap it between the length check and the get.
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;

		sortedIterator.reset();
		// The group's own slot may lie beyond the array when no blob of that group was ever
		// referenced, which gives null and adds no source.
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = index < sortedReferencedBlobs.length() ? sortedReferencedBlobs.get(index) : null;
		if (blobs != null && plurals.contains(index)) sortedIterator.add(blobs.navigableKeySet().iterator());
		int len = sortedReferencedBlobs.length();
		for (int p = 0, pluralGroupCount = timeSeriesGroup.getPluralGroupsSize(); p < pluralGroupCount; p++) {
			TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(p);
			if (pluralGroup == TimeSeriesGroup.REMOVED) continue;

			int i = pluralGroup.getIndex();
			// A plural group whose index is -1 was dropped from memory, so it is skipped.
			if (i == -1) {
				// When the index was cancelled from memory, the plural reference could not be cleared
				assert timeSeriesGroup.isRemoved();
			} else if (i < len) {
				blobs = sortedReferencedBlobs.get(i);
				if (blobs == null) continue;

				Map.Entry<TimeSeriesBlob, Boolean> firstEntry = blobs.firstEntry();
				if (firstEntry == null) continue;

				TimeSeriesBlob firstBlob = firstEntry.getKey();
				// The slot may have been reused by another group after the plural group was
				// dropped. Comparing the first blob's group by identity keeps foreign blobs out of
				// the iterator.
				if (firstBlob.getTimeSeriesGroup() != pluralGroup) {
					// When the blobs in this time series group were cancelled, the plural group could not be cleared
					assert pluralGroup.isRemoved();
				} else if (plurals.contains(i)) sortedIterator.add(blobs.navigableKeySet().iterator());
			}
		}
		// prepare is called once, after all sources are added, so the merge sees every source.
		sortedIterator.prepare();
		return sortedIterator;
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
	 * Returns the blob at position index of cachedReferencedBlobs, whatever the method name says.
	 */
	TimeSeriesBlob getCachedReferencedCount(int index) {
		return cachedReferencedBlobs.get(index);
	}

	/**
	 * Records one row id in its group's index and creates the index on first use. Scanned rows and
	 * new unsaved blobs both come through here, and which put method is used decides what each
	 * entry stores.
	 */
	private void extendIndex(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
							 long rowId, Period period,
							 long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor,
							 TaskRunDescriptor taskRunDescriptor,
							 Set<TimeSeriesGroup> taskRunTimeSeries) {
		assert lock.isHeldByCurrentThread();
		assert rowId != -1;

		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if (timeSeriesIndex == null) timeSeriesIndex = createNewIndex(timeSeriesGroup);

		// New time series detection runs only after the first refresh, only while the set's
		// shallow size is under 1 MiB (1048576 bytes), and only when this module instance and
		// ensemble are not yet in the index.
		if (taskRunTimeSeries != null && refreshed && MemorySizeUtils.getShallowSizeOf(taskRunTimeSeries) < 1048576 && !timeSeriesIndex.contains(moduleInstanceIds, moduleInstanceId, ensembleMembers))
			detectNewTimeSeries(timeSeriesGroup, moduleInstanceId, ensembleMembers, taskRunTimeSeries);

		// The duplicate row id check runs only for indices of up to 100 entries.
		assert timeSeriesIndex.size() > 100 || !timeSeriesIndex.contains(rowId);

		// External forecast groups store the forecast time. They also store the system activity
		// descriptor when the task run has a what-if scenario or the type is temporary. Groups
		// that need no module run and are not temporary store only row id and period. All other
		// groups store the system activity descriptor.
		if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
			timeSeriesIndex.putLocalIntPeriodExternalForecastTime(rowId, moduleInstanceId, ensembleMembers, period, externalForecastTime,
					taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE
							|| timeSeriesGroup.getTimeSeriesType().isTemporary() ? systemActivityDescriptor : null,
					moduleInstanceIds, constantModuleInstanceIndexArrays);
		else if (!timeSeriesGroup.isModuleRunRequired() && !timeSeriesGroup.getTimeSeriesType().isTemporary())
			timeSeriesIndex.putRowIdPeriod(rowId, moduleInstanceId, ensembleMembers, period, moduleInstanceIds, constantModuleInstanceIndexArrays);
		else timeSeriesIndex.putLocalIntPeriodSystemActivityDescriptor(rowId, moduleInstanceId, ensembleMembers, period, systemActivityDescriptor,
				moduleInstanceIds, constantModuleInstanceIndexArrays);
	}

	/**
	 * Adds to taskRunTimeSeries each member group that has no blob yet for this module instance,
	 * once per ensemble member. The 1 MiB shallow-size cap is checked before the loop and after
	 * each add, so the set stops growing as soon as it reaches the cap.
	 */
	private void detectNewTimeSeries(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Set<TimeSeriesGroup> taskRunTimeSeries) {
		if (MemorySizeUtils.getShallowSizeOf(taskRunTimeSeries) >= 1048576) return;

		for (int e = 0, ensembleSize = ensembleMembers.size(); e < ensembleSize; e++) {
			EnsembleMember ensembleMember = ensembleMembers.get(e);
			for (int i = 0, groupCount = timeSeriesGroup.size(); i < groupCount; i++) {
				TimeSeriesGroup group = timeSeriesGroup.get(i);
				// A null lock is passed because isAnyBlobAvailable accepts either this lock, held
				// here through extendIndex, or the passed lock.
				if (!isAnyBlobAvailable(group, moduleInstanceId, ensembleMember, null)) {
					taskRunTimeSeries.add(group);
					if (MemorySizeUtils.getShallowSizeOf(taskRunTimeSeries) >= 1048576) return;
				}
			}
		}
	}

	/**
	 * Creates and stores the index for a group whose slot is empty.
	 */
	private TimeSeriesIndex createNewIndex(TimeSeriesGroup timeSeriesGroup) {
		assert lock.isHeldByCurrentThread();
		int timeSeriesGroupIndex = timeSeriesGroup.getIndex();

		assert timeSeriesGroupIndex != -1;
		// The array grows to timeSeriesGroups.getMaxIndex() + 1 instead of by one slot, so later
		// groups up to that index fit without another copy.
		if (timeSeriesGroupIndex >= indices.length)
			indices = TimeSeriesIndex.clasz.ensureCapacity(indices, timeSeriesGroups.getMaxIndex() + 1);

		// The capacity hint is storage's blob count for the group, and never below 1, so a group
		// with no stored blobs still gets room for its first unsaved one.
		TimeSeriesIndex timeSeriesIndex = new TimeSeriesIndex(timeSeriesGroup, Math.max(1, storage.countBlobs(timeSeriesGroup)), lock);
		assert indices[timeSeriesGroupIndex] == null;
		indices[timeSeriesGroupIndex] = timeSeriesIndex;
		return timeSeriesIndex;
	}

	TimeSeriesBlobsImpl(TimeSeriesBlobsStorage storage,
						ExternalTables externalTables,
						TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptors systemActivityDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors,
						long defaultExpiryTimeSpanMillis, Caches caches,
						long directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
		this.sortedReferencedBlobs = new AtomicReferenceArray<>(0);
		this.indices = TimeSeriesIndex.clasz.emptyArray();
		this.cachedReferencedBlobs = new ArrayList<>(10_000);
		this.moduleInstanceIds = new UniqueList<>(100);
		this.constantModuleInstanceIndexArrays = new IntMap<>();
		this.cachedLoadedBlobs = new TimeSeriesBlobsCache(10_000);
		this.referencedBlobs = new LongMap<>();
		// Both release paths of the lock run afterUnlock after the real unlock.
		this.lock = new AutoLock() {
			@Override
			public void close() {
				super.close();
				TimeSeriesBlobsImpl.this.afterUnlock();
			}

			@Override
			public void manuallyUnlock() {
				super.manuallyUnlock();
				TimeSeriesBlobsImpl.this.afterUnlock();
			}
		};
		this.loadCacheSize = 20L * 1048576L;
		this.unsavedBlobs = new LinkedHashSet<>();
		this.lastUnsavedBlobs = new ConcurrentEntrySet<>(10_000);
		this.unsavedRowId = -2; // Negative row ids mark unsaved blobs
		// The property is read in megabytes with a default of 10, giving 10 × 1048576 = 10485760
		// bytes.
		this.unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576L;
		// Half the load cache budget, 10 MiB by default. It is set once here and does not follow
		// later setLoadCacheSize calls.
		this.referenceCacheSize = loadCacheSize / 2;
		this.storage = storage;
		this.timeSeriesGroups = storage.getTimeSeriesGroups();
		this.externalTables = externalTables;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.modifierDescriptors = modifierDescriptors;
		this.shallowMemorySize = 0;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
		// Long.MIN_VALUE means no read has started; getDatabaseReadStartTime also returns it
		// whenever the counter is zero.
		this.databaseReadStartTime = new AtomicLong(Long.MIN_VALUE);
		this.databaseReadCounter = new AtomicInteger(0);
		this.databaseReadBytesAtStartRead = new AtomicLong(0);
		this.totalBlobSizeToReadFromDatabase = new AtomicLong(0);
		this.directDatabaseAndArchiveIntegrationCacheFileMaxSize = directDatabaseAndArchiveIntegrationCacheFileMaxSize;
		this.unflushedPeriods = new UniqueList<>(100);
		// The cache is registered with the shared Caches, which may evict from it; it is not
		// thread safe.
		this.cache = caches.addNotThreadSafeIntKeyCache();
	}

	boolean isCompactIndexFilesRequired() throws Exception {
		return storage.isCompactIndexFilesRequired();
	}

	long getLastCompactCacheTime() {
		return storage.getLastCompactIndexFilesTime();
	}

	// Returns false when the index files were not compacted, otherwise the result of the index validation
	@SuppressWarnings({"ThrowFromFinallyBlock", "ObjectAllocationInLoop"})
	boolean compactIndexFiles(AutoLock storageLock, AutoLock locked, List<TimeSeriesGroup> timeSeriesGroupsChangedInCompact, boolean validate) throws Exception {
		// Runs in phases. First it snapshots statistics under this lock and starts collecting new
		// row ids. Then it compacts storage holding only storageLock, so other threads can keep
		// using this object. Next it retains, under this lock, only the rows that storage kept
		// plus rows added meanwhile, temporaries and unsaved blobs. Last it validates with no lock
		// held. The asserts require that the caller holds neither this lock nor the event dispatch
		// thread.
		assert !lock.isHeldByCurrentThread();
		assert !ThreadUtils.isEventDispatchThread();

		if (log.isInfoEnabled()) log.info("Validate and compact time series index files");
		long t0 = System.currentTimeMillis();
		long memUsage = getIndexMemUsage();
		long scanTime = storage.getLastScanTime();

		TimeSeriesGroups.Statistics statisticsBefore;
		int timeSeriesCountBefore;

		try (AutoLock ignored = lockWithoutStorage()) {
			statisticsBefore = storage.getIndexFileStatistics();
			// Non-null only while this compaction runs. Every row id that the scan
			// callback finds, or that a flush generates, during storage compaction is collected
			// here.
			addedBlobsAfterCompactStarted = new RowIdSet();
			timeSeriesCountBefore = getIndexedTimeSeriesCount();
		}

		// The output periods and blob counts of every task run are cleared before storage
		// compaction is handed the task run descriptors.
		taskRunDescriptors.forEach((Consumer<TaskRunDescriptor>) TaskRunDescriptor::clearTimeSeriesOutputPeriod);
		taskRunDescriptors.forEach((Consumer<TaskRunDescriptor>) TaskRunDescriptor::clearBlobCount);

		RowIdSet retainRowIds;

		// Only the storage lock is held while storage compacts, so blobs can still be added. Row
		// ids found or generated in that time go into addedBlobsAfterCompactStarted.
		try (AutoLock ignored = storageLock.lockInterruptibly()) {
			retainRowIds = storage.compactIndexFiles(systemActivityDescriptors, taskRunDescriptors);
		}

		// A null result means storage did not compact. Collecting stops and false is returned
		// without touching memory.
		if (retainRowIds == null) {
			addedBlobsAfterCompactStarted = null;
			return false;
		}
		int compactedRowIdCount = retainRowIds.size();

		boolean remainsUnchanged;
		TimeSeriesGroups.Statistics statisticsAfter;
		int timeSeriesCountAfter;

		try {
			try (AutoLock ignored = lockWithoutStorage()) {
				// Without the rows that arrived during compaction, retain would drop blobs that
				// were added while storage was compacting.
				retainRowIds.addAll(addedBlobsAfterCompactStarted);
				storage.findTemporaryRowIds(retainRowIds);

				// Unsaved blobs have negative row ids that storage never returns, so they are
				// added here to survive the retain.
				for (TimeSeriesBlob unsaved : unsavedBlobs) retainRowIds.add(unsaved.getRowId());
				storage.remainInBytesCache(retainRowIds);

				// retain cancels, marks deleted or evicts every in-memory blob whose row id is
				// outside retainRowIds, and the groups whose indices changed are passed back to
				// the caller.
				CollectionUtils.addAll(timeSeriesGroupsChangedInCompact, retain(retainRowIds));

				// Indices that retain emptied are dropped, and the rest are trimmed, before the
				// groups are compacted.
				trimIndicesToSize();

				try (AutoLock ignored1 = locked.lockInterruptibly()) {
					timeSeriesGroups.compact(locked);
				}

				statisticsAfter = storage.getIndexFileStatistics();
				timeSeriesCountAfter = getIndexedTimeSeriesCount();
			}
		} finally {
			// Collecting always stops here, including on an exception, so found and flush stop
			// adding row ids.
			addedBlobsAfterCompactStarted = null;
		}

		// Validation runs after this lock is released and gets both locks to take them as it
		// needs.
		remainsUnchanged = storage.validateIndex(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock, storageLock,
				compactedRowIdCount, retainRowIds, scanTime, validate);

		logCompactStatistics(t0, statisticsBefore, statisticsAfter, timeSeriesCountBefore, timeSeriesCountAfter, memUsage);

		return remainsUnchanged;
	}

	/**
	 * Logs the before and after counts. For example, with 1000 rows before and 900 after, the diff
	 * is -100, which removed() reports as "removed rows 100/1000". Released memory is clamped at
	 * zero in the same way.
	 */
	private void logCompactStatistics(long t0, TimeSeriesGroups.Statistics before, TimeSeriesGroups.Statistics after, int timeSeriesBefore, int timeSeriesAfter, long memBefore) {
		if (!log.isInfoEnabled()) return;

		TimeSeriesGroups.Statistics change = after.diff(before);
		log.info("TimeSeriesIndex.ValidateAndCompactFinished: " + (System.currentTimeMillis() - t0) / 1000 + " seconds" +
				", removed rows " + removed(change.getBlobCount()) + '/' + before.getBlobCount() +
				", removed time series " + Math.max(timeSeriesBefore - timeSeriesAfter, 0) + '/' + timeSeriesBefore +
				", removed groups " + removed(change.getPluralGroupCount()) + '/' + before.getPluralGroupCount() +
				", removed ids " + removed(change.getStringCount()) + '/' + before.getStringCount() +
				", removed qualifier set ids " + removed(change.getQualifierSetIdCount()) + '/' + before.getQualifierSetIdCount() +
				", removed id sequences " + removed(change.getIdSequencesCount()) + '/' + before.getIdSequencesCount() +
				", released memory " + ByteSize.toString(Math.max(memBefore - getIndexMemUsage(), 0)) + '/' + ByteSize.toString(memBefore));
	}

	/**
	 * Turns a negative diff into a positive removed count; growth is reported as 0.
	 */
	private static int removed(int count) {
		return Math.max(-count, 0);
	}

	void deleteTemporaryRunTempFiles(SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();
		storage.deleteTemporaryRun(systemActivityDescriptor);
	}

	/**
	 * Collects the unsaved row ids and the stored row ids of each run, deletes each run in
	 * storage, then removes all collected rows from memory in a single remove call.
	 */
	TimeSeriesGroup[] deleteTemporaryRuns(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet deleted = new RowIdSet(10);
		for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
			for (TimeSeriesBlob unsaved : unsavedBlobs) {
				if (unsaved.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
				deleted.add(unsaved.getRowId());
			}

			storage.findSystemActivityRowIds(systemActivityDescriptor, deleted);
			storage.deleteTemporaryRun(systemActivityDescriptor);
		}

		return remove(deleted);
	}

	/**
	 * Collects the row ids of every index whose group has this type, asks storage to delete the
	 * type, then removes the rows from memory.
	 */
	TimeSeriesGroup[] deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet rowIds = new RowIdSet(10);
		for (TimeSeriesIndex index : indices)
			if (index != null && index.getTimeSeriesGroup().getTimeSeriesType() == timeSeriesType)
				index.scan(rowIds);

		// Storage is asked only when the largest collected row id is zero or more. Unsaved blobs
		// have negative row ids and exist only in memory.
		if (rowIds.getMax() >= 0) storage.deleteTimeSeriesType(timeSeriesType);

		return remove(rowIds);
	}

	/**
	 * Deletes the rows' temporary storage, then drops every in-memory trace of them; returns the
	 * groups whose indices changed.
	 */
	TimeSeriesGroup[] remove(RowIdSet rowIds) {
		assert lock.isHeldByCurrentThread();

		storage.deleteTemporary(rowIds);
		return removeOrRetain(rowIds, false);
	}

	private TimeSeriesGroup[] retain(RowIdSet retainRowIds) { return removeOrRetain(retainRowIds, true); }

	/**
	 * With remain false it drops the rows in rowIds; with remain true it drops every row not in
	 * rowIds. The order matters: unsaved blobs are cancelled, referenced blobs are marked deleted
	 * so they leave once released, the row-id cache is purged, deleted blobs leave the load and
	 * reference caches, and last the indices are updated.
	 */
	private TimeSeriesGroup[] removeOrRetain(RowIdSet rowIds, boolean remain) {
		assert lock.isHeldByCurrentThread();

		// Removing an empty set changes nothing, so it returns early.
		if (!remain && rowIds.isEmpty()) return TimeSeriesGroup.clasz.emptyArray();

		long min = rowIds.getMin();
		long max = rowIds.getMax();

		// The loop runs over a copy, backwards, because cancelUnsavedTimeSeriesBlob removes from
		// unsavedBlobs.
		TimeSeriesBlob[] unsaved = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		for (int i = unsaved.length - 1; i >= 0; i--) {
			TimeSeriesBlob absent = unsaved[i];
			// The blob is kept when its membership in rowIds equals remain; otherwise it is
			// cancelled.
			if (contains(rowIds, min, max, absent.getRowId()) == remain) continue;
			cancelUnsavedTimeSeriesBlob(absent);
		}

		for (TimeSeriesBlob blob : referencedBlobs.values()) {
			if (contains(rowIds, min, max, blob.getRowId()) == remain) continue;
			blob.markDeleted(lock);
		}

		// The explicit iterator is used so cache entries can be removed while iterating.
		for (Iterator<TimeSeriesBlob> iterator = cache.iterator(); iterator.hasNext(); ) {
			TimeSeriesBlob blob = iterator.next();
			if (contains(rowIds, min, max, blob.getRowId()) == remain) continue;
			iterator.remove();
		}

		// Releases only the load cache entries that are now marked deleted, and keeps the rest.
		decrementLoadCounter(cachedLoadedBlobs, true);

		removeDeletedFromReferenceCache();

		Set<TimeSeriesGroup> changedGroups = removeOrRetainFromIndices(rowIds, min, max, remain);

		if (changedGroups == null) return TimeSeriesGroup.clasz.emptyArray();

		return TimeSeriesGroup.clasz.newArrayFrom(changedGroups);
	}

	private Set<TimeSeriesGroup> removeOrRetainFromIndices(RowIdSet rowIds, long min, long max, boolean remain) {
		assert lock.isHeldByCurrentThread();
		Set<TimeSeriesGroup> changedGroups = null;
		for (int i = 0; i < indices.length; i++) {
			TimeSeriesIndex index = indices[i];
			// retainRowIds or removeRowIds returns true when the index changed; only such groups
			// are reported.
			if (index != null && (remain ? index.retainRowIds(rowIds, min, max) : index.removeRowIds(rowIds, min, max))) {
				TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
				if (index.isEmpty()) {
					indices[i] = null;
					// A plural group is dropped from the group registry only when nothing
					// references it: no index, no referenced blobs and no stored blobs.
					if (timeSeriesGroup.isPlural() && getSortedReferencedBlobs(timeSeriesGroup) == null && storage.countBlobs(timeSeriesGroup) == 0)
						timeSeriesGroups.removePlural(timeSeriesGroup);
				}
				if (changedGroups == null) changedGroups = new HashSet<>(16);
				changedGroups.add(timeSeriesGroup);
			}
		}
		return changedGroups;
	}

	/**
	 * Checks membership cheaply through the min and max bounds first. For rowIds = {7}, min == max
	 * == 7, so row id 7 returns true without a lookup, and 6 or 8 return false.
	 */
	private static boolean contains(RowIdSet rowIds, long min, long max, long rowId) {
		if (rowId < min) return false;
		if (rowId > max) return false;
		if (min == max) return true;
		return rowIds.contains(rowId);
	}

	/**
	 * When rolling barrel starts, every blob in memory has its blob handle reset before storage is
	 * switched.
	 */
	void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		assert lock.isHeldByCurrentThread();
		if (rollingBarrelRunning) {
			referencedBlobs.values().forEach(TimeSeriesBlob::resetBlobHandle);
			cache.forEach(TimeSeriesBlob::resetBlobHandle);
		}
		storage.setRollingBarrelRunning(rollingBarrelRunning);
	}

	/**
	 * Drops indices that became empty, together with unreferenced plural groups that have no
	 * stored blobs, and trims the rest.
	 */
	void trimIndicesToSize() {
		assert lock.isHeldByCurrentThread();
		for (int i = 0; i < indices.length; i++) {
			TimeSeriesIndex index = indices[i];
			if (index != null) {
				if (index.isEmpty()) {
					if (index.getTimeSeriesGroup().isPlural() && getSortedReferencedBlobs(index.getTimeSeriesGroup()) == null &&
							storage.countBlobs(index.getTimeSeriesGroup()) == 0)
						timeSeriesGroups.removePlural(index.getTimeSeriesGroup());
					indices[i] = null;
				} else {
					index.trimToSize();
				}
			}
		}
	}

	/**
	 * Runs one storage scan with a callback that extends the indices and, after the first refresh,
	 * records what changed in the caller's sets. Storage calls the callback while this lock is
	 * held. Afterwards refreshed is set and the external time series keys table is refreshed.
	 */
	void refresh(Set<TimeSeriesGroup> timeSeriesGroupsChanged, Set<TimeSeriesGroup> taskRunTimeSeries,
				 final Set<SystemActivityDescriptor> systemActivityDescriptorsChanged,
				 final Set<SystemActivityDescriptor> noAvailableTaskRunForOutput,
				 final Set<TaskRunDescriptor> noAvailableModuleRunForOutput,
				 long lastScanTime, boolean forceScan, AutoLock scanLock) throws Exception {
		TimeSeriesBlobsStorage.ScanCallBack callBack = new TimeSeriesBlobsStorage.ScanCallBack() {
			@Override
			public boolean exists(long rowId, TimeSeriesGroup timeSeriesGroup) {
				// Storage asks whether a row is already indexed; a group without an index answers
				// false.
				assert lock.isHeldByCurrentThread(); // when scan callback provided, we still have the write lock

				TimeSeriesIndex index = getIndex(timeSeriesGroup);
				if (index == null) return false;

				return index.contains(rowId);
			}

			@Override
			public void found(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensemble, Period period,
							  long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor,
							  boolean hasQualifier) {
				assert lock.isHeldByCurrentThread(); // when scan callback provided, we still have the write lock

				// Modifier rows do not count toward a task run's output period or blob count.
				if (taskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesGroup.isModifier()) {
					taskRunDescriptor.addTimeSeriesOutputPeriod(period);
					taskRunDescriptor.incrementTimeSeriesBlobCount();
				}

				extendIndex(timeSeriesGroup, moduleInstanceId, ensemble, rowId, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, taskRunTimeSeries);

				// Both marks are called for every found row. Their true results decide whether the
				// descriptor goes into noAvailableTaskRunForOutput or the task run into
				// noAvailableModuleRunForOutput.
				boolean writtenToLocalCache = taskRunDescriptor.getSystemActivityDescriptor().markTimeSeriesLocallyAvailable();
				boolean firstNonTemporaryForecast = timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.markSimulatedTimeSeriesAvailable();

				// Blobs added after compact started
				if (addedBlobsAfterCompactStarted != null) addedBlobsAfterCompactStarted.add(rowId);

				// During the first refresh only the indices are filled; change sets stay empty.
				if (!refreshed) return;

				// Change tracking
				if (MemorySizeUtils.getShallowSizeOf(timeSeriesGroupsChanged) < 1048576)
					timeSeriesGroupsChanged.add(timeSeriesGroup);

				// Unlike the group set, the descriptor sets are not capped.
				systemActivityDescriptorsChanged.add(systemActivityDescriptor);
				if (writtenToLocalCache) noAvailableTaskRunForOutput.add(systemActivityDescriptor);
				if (firstNonTemporaryForecast) noAvailableModuleRunForOutput.add(taskRunDescriptor);
			}

			// Updates the size of a currently referenced blob whose stored size changed; blobs
			// that are not referenced are left alone.
			public void blobSizeUpdated(long rowId, TimeSeriesGroup timeSeriesGroup, int size, long blobHandle) {
				assert lock.isHeldByCurrentThread(); // when scan callback provided, we still have the write lock

				if (refreshed) timeSeriesGroupsChanged.add(timeSeriesGroup);

				TimeSeriesBlob blob = referencedBlobs.get(rowId);
				if (blob == null) return;
				if (blob.getSize() == size) return;

				assert blob.getSize() == -1;
				blob.setSize(size);
				if (blob.getBlobHandle() != -1) {
					assert blobHandle == blob.getBlobHandle();
					blob.setBlobHandle(blobHandle);
				}
			}

			@Override
			public void clearAll() {
				// Storage drops all indices so the scan can rebuild them from scratch.
				indices = TimeSeriesIndex.clasz.emptyArray();
			}
		};

		// Row ids added by the scan are reported through found, and addedBlobsAfterCompactStarted
		// picks them up while a compaction runs.
		storage.continueScan(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, callBack, lock, scanLock, lastScanTime, forceScan);

		refreshed = true;

		// The external keys table is refreshed only when it is configured, and its changed groups
		// are added to the change set.
		if (externalTables.getTimeSeriesKeysTable() != null) {
			TimeSeriesGroup[] changedGroups = externalTables.getTimeSeriesKeysTable().refresh();
			Collections.addAll(timeSeriesGroupsChanged, changedGroups);
		}
	}

	/**
	 * Returns true as soon as any member group, or any plural group of a member, has an index
	 * entry for the module instance and ensemble member.
	 */
	boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, AutoLock lock) {
		// Either this lock or the passed lock must be held; callers under this lock may pass null.
		assert this.lock.isHeldByCurrentThread() || lock.isLocked();
		for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
			TimeSeriesGroup group = timeSeriesGroup.get(i);
			TimeSeriesIndex index = getIndex(group);
			if (index != null && index.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, lock)) return true;

			for (int p = 0, pluralGroupCount = group.getPluralGroupsSize(); p < pluralGroupCount; p++) {
				TimeSeriesGroup pluralGroup = group.getPluralGroup(p);
				if (pluralGroup == TimeSeriesGroup.REMOVED) continue;
				TimeSeriesIndex pluralIndex = getIndex(pluralGroup);
				if (pluralIndex != null && pluralIndex.contains(moduleInstanceIds, moduleInstanceId, ensembleMember, lock)) return true;
			}
		}
		return false;
	}

	private RowIdList getRowIds(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		// The ALL query skips per-group lookup and scans every index.
		if (queries == TimeSeriesQueries.ALL) return getAllRowIds();

		RowIdList rowIdList = new RowIdList(100);
		for (int i = 0, count = queries.getTimeSeriesGroupCount(); i < count; i++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
			assert timeSeriesGroup.isResolved();
			scanGroup(timeSeriesGroup, queries, rowIdList);
		}

		return rowIdList;
	}

	/**
	 * Gathers the stored row ids of the descriptors and the row ids of their unsaved blobs, then
	 * keeps those that the indices select for the queries.
	 */
	private RowIdList getSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		assert systemActivityDescriptors != null;

		RowIdSet rowIds = new RowIdSet(100);

		for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);

		for (TimeSeriesBlob unsaved : unsavedBlobs) {
			if (!ObjectArrayUtils.contains(systemActivityDescriptors, unsaved.getSystemActivityDescriptor())) continue;
			rowIds.add(unsaved.getRowId());
		}

		return getRowIds(rowIds, queries);
	}

	/**
	 * Same as getSystemActivityRowIds but without unsaved blobs.
	 */
	RowIdList getSavedSystemActivityRowIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		RowIdSet rowIds = new RowIdSet(100);
		for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
			storage.findSystemActivityRowIds(systemActivityDescriptor, rowIds);

		return getRowIds(rowIds, queries);
	}

	/**
	 * Stored rows modified in the view period plus unsaved blobs created in it, resolved through
	 * all indices.
	 */
	private RowIdList getLocalModificationPeriodRowIds(Period viewPeriod) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet rowIds = new RowIdSet(100); // todo: large is problematic, maybe return map
		storage.findLocalModificationPeriodRowIds(viewPeriod, rowIds);

		for (TimeSeriesBlob unsaved : unsavedBlobs) {
			if (!viewPeriod.contains(unsaved.getCreationTime())) continue;
			rowIds.add(unsaved.getRowId());
		}

		return getRowIds(rowIds, TimeSeriesQueries.ALL);
	}

	private RowIdList getLocalModificationPeriodRowIdsForManual(Period viewPeriod) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet rowIds = new RowIdSet(100); // todo: large is problematic, maybe return map
		storage.findLocalModificationPeriodRowIdsForManual(viewPeriod, rowIds);

		for (TimeSeriesBlob unsaved : unsavedBlobs) {
			// Only unsaved blobs with synch level 5 are added here, next to the storage rows for
			// manual changes.
			if (unsaved.getSynchLevel() != 5) continue;
			if (!viewPeriod.contains(unsaved.getCreationTime())) continue;
			rowIds.add(unsaved.getRowId());
		}

		return getRowIds(rowIds, TimeSeriesQueries.ALL);
	}

	/**
	 * The list is sized with size(), which may query storage for its count.
	 */
	private RowIdList getAllRowIds() throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdList rowIds = new RowIdList(size());
		for (TimeSeriesIndex index : indices)
			if (index != null) index.scan(moduleInstanceIds, rowIds);
		return rowIds;
	}

	// Only for archive
	@Deprecated
	RowIdList getRowIdsByPassPrivateAccessForArchive(RowIdSet rowIdsSortedAscending, TimeSeriesQueries queries) {
		// Needs this lock held and plural groups already added to queries; rowIdsSortedAscending
		// must be sorted ascending.
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		assert lock.isHeldByCurrentThread();
		return getRowIds(rowIdsSortedAscending, queries);
	}

	private RowIdList getRowIds(RowIdSet rowIdsSortedAscending, TimeSeriesQueries queries) {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		RowIdList foundRowIds = new RowIdList(rowIdsSortedAscending.size()); // located rowIds

		// An empty set returns the empty list before getMin and getMax are read.
		if (rowIdsSortedAscending.isEmpty()) return foundRowIds;

		long minRowId = rowIdsSortedAscending.getMin();
		long maxRowId = rowIdsSortedAscending.getMax();
		assert maxRowId >= minRowId;

		// Each index is scanned with the min and max bounds, so indices can skip row ids outside
		// them.
		for (TimeSeriesIndex index : indices)
			if (index != null && (queries == TimeSeriesQueries.ALL || queries.contains(index.getTimeSeriesGroup())))
				index.scan(rowIdsSortedAscending, minRowId, maxRowId, moduleInstanceIds, foundRowIds);

		return foundRowIds;
	}

	/**
	 * findQueries fills the queries' search result for this group, and only the group's own index
	 * is scanned with that result.
	 */
	private void scanGroup(TimeSeriesGroup timeSeriesGroup, TimeSeriesQueries queries, RowIdList rowIds) {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		assert timeSeriesGroup != null;
		assert queries != null;
		assert rowIds != null;

		queries.findQueries(timeSeriesGroup);
		// Every group passed in must have at least one matching query.
		assert queries.getSearchResultSize() > 0;

		// todo: split queries by named as singular and others
		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if (timeSeriesIndex == null) return;
		timeSeriesIndex.scan(queries.getSearchResult(), 0, queries.getSearchResultSize(), moduleInstanceIds, rowIds);
	}

	TimeSeriesGroups getTimeSeriesGroups() {
		return storage.getTimeSeriesGroups();
	}

	Ensembles getEnsembles() {
		return storage.getEnsembles();
	}

	/**
	 * Returns the latest external forecast time over all queries on non-modifier external
	 * forecasting groups, as reported by their indices, or Long.MIN_VALUE when none is found.
	 */
	long getLastNonWhatIfNonModifierNonTemporaryExternalForecastTime(TimeSeriesQueries queries) {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		long lastNonWhatIfNonModifierNonTemporaryExternalForecastTime = Long.MIN_VALUE;

		for (int t = 0, typeGroupCount = queries.getTimeSeriesGroupCount(); t < typeGroupCount; t++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(t);
			if (timeSeriesGroup.isModifier() || timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
				continue;

			TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
			if (timeSeriesIndex == null) continue;

			queries.findQueries(timeSeriesGroup);
			TimeSeriesQuery[] queriesResults = queries.getSearchResult();
			int queriesResultSize = queries.getSearchResultSize();
			for (int q = 0; q < queriesResultSize; q++) {
				TimeSeriesQuery query = queriesResults[q];

				long lastNonWhatIfNonModifierExternalForecastTime =
						timeSeriesIndex.getLastNonWhatIfNonModifierExternalForecastTime(moduleInstanceIds, query.getModuleInstanceId(), query.getEnsembleMember());
				// With >= an equal value also replaces the current maximum, which does not change
				// the result.
				if (lastNonWhatIfNonModifierExternalForecastTime >= lastNonWhatIfNonModifierNonTemporaryExternalForecastTime)
					lastNonWhatIfNonModifierNonTemporaryExternalForecastTime = lastNonWhatIfNonModifierExternalForecastTime;
			}
		}

		return lastNonWhatIfNonModifierNonTemporaryExternalForecastTime;
	}

	/**
	 * References every blob of the descriptor, joins their periods and releases the references in
	 * finally, including when the join throws.
	 */
	Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		assert lock.isHeldByCurrentThread();

		TimeSeriesBlob[] blobs = incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, null, null);
		try {
			return TimeSeriesBlob.getJoinedPeriod(blobs);
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	/**
	 * Collects the last row per query from each needed index of the singular groups that require a
	 * module run. It then references those blobs to pick the completed task run with the latest
	 * dispatch time. The result is TaskRunDescriptor.NONE when none is found.
	 */
	TaskRunDescriptor getLastForecast(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		RowIdList rowIds = new RowIdList(1);

		for (int t = 0, typeCount = queries.getSingularTimeSeriesGroupCount(); t < typeCount; t++) {
			TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(t);
			if (!timeSeriesGroup.isModuleRunRequired()) continue;
			queries.findQueries(timeSeriesGroup);
			int queriesResultSize = queries.getSearchResultSize();
			if (queriesResultSize == 0) continue;

			TimeSeriesQuery[] queriesResult = queries.getSearchResult();
			findNeededIndices(timeSeriesGroup);
			TimeSeriesIndex[] indices = neededIndices;
			int indiceCount = neededIndicesCount;
			for (int i = 0; i < indiceCount; i++) {
				TimeSeriesIndex timeSeriesIndex = indices[i];
				timeSeriesIndex.scanLast(queriesResult, 0, queriesResultSize, moduleInstanceIds, rowIds);
			}
		}

		TaskRunDescriptor lastForecast = TaskRunDescriptor.NONE;
		TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
		try {
			long dispatchTimeLastTaskRunDescriptor = Long.MIN_VALUE;
			for (TimeSeriesBlob blob : blobs) {
				TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
				if (taskRunDescriptor == TaskRunDescriptor.NONE) continue;
				// With >=, a later blob whose dispatch time equals the current maximum replaces
				// the current pick.
				if (taskRunDescriptor.getStatus().isCompleted() && taskRunDescriptor.getDispatchTime() >= dispatchTimeLastTaskRunDescriptor) {
					dispatchTimeLastTaskRunDescriptor = taskRunDescriptor.getDispatchTime();
					lastForecast = taskRunDescriptor;
				}
			}
		} finally {
			decrementReferenceCounter(blobs);
		}
		return lastForecast;
	}

	/**
	 * Fills neededIndices with the existing indices of each member group and of its plural groups,
	 * skipping removed plurals and missing indices. It overwrites the previous result; the buffer
	 * only grows.
	 */
	private void findNeededIndices(TimeSeriesGroup timeSeriesGroup) {
		assert lock.isHeldByCurrentThread();
		assert timeSeriesGroup.isResolved();

		// Lazy find needed indices
		int count = 0;
		TimeSeriesIndex[] indices = neededIndices;
		for (int j = 0, groupCount = timeSeriesGroup.size(); j < groupCount; j++) {
			TimeSeriesGroup group = timeSeriesGroup.get(j);
			TimeSeriesIndex index = getIndex(group);

			// Add to needed indices
			indices = TimeSeriesIndex.clasz.ensureCapacity(indices, count + 1);
			if (index != null) indices[count++] = index;

			for (int p = 0, pluralGroupCount = group.getPluralGroupsSize(); p < pluralGroupCount; p++) {
				TimeSeriesGroup pluralGroup = group.getPluralGroup(p);
				if (pluralGroup == TimeSeriesGroup.REMOVED) continue;
				index = getIndex(pluralGroup);
				if (index == null) continue;

				indices = TimeSeriesIndex.clasz.ensureCapacity(indices, count + 1);
				indices[count++] = index;
			}
		}

		this.neededIndices = indices;
		this.neededIndicesCount = count;
	}

	/**
	 * Returns null when the group's index lies beyond the array or its slot is empty; a non-empty
	 * map holds only blobs of this group.
	 */
	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> getSortedReferencedBlobs(TimeSeriesGroup timeSeriesGroup) {
		assert !timeSeriesGroup.isRemoved();

		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferenceBlobs = this.sortedReferencedBlobs;
		if (timeSeriesGroup.getIndex() >= sortedReferenceBlobs.length()) return null;

		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedSet = sortedReferenceBlobs.get(timeSeriesGroup.getIndex());
		if (sortedSet == null) return null;

		assert sortedSet.isEmpty() || sortedSet.firstKey().getTimeSeriesGroup() == timeSeriesGroup;

		return sortedSet;
	}

	/**
	 * Reads the field once into a local and returns null for a slot that holds another group's
	 * index. It can run without this lock, for example from findTimeSeriesKeys.
	 */
	private TimeSeriesIndex getIndex(TimeSeriesGroup timeSeriesGroup) {
		TimeSeriesIndex[] indices = this.indices;
		int index = timeSeriesGroup.getIndex();
		if (index >= indices.length) return null;
		TimeSeriesIndex timeSeriesIndex = indices[index];
		if (timeSeriesIndex == null) return null;
		if (timeSeriesIndex.getTimeSeriesGroup() != timeSeriesGroup) return null;
		return timeSeriesIndex;
	}

	ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		// The group must be non-null and resolved; a group without an index gives null.
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());

		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if (timeSeriesIndex == null) return null;

		return timeSeriesIndex.getExternalForecastTimes();
	}

	/**
	 * For each singular member it first takes the latest non-temporary forecast time from the
	 * indices. For modifiers, temporaries and task runs it then scans only the part of the period
	 * after that time. For example, with period [100, 200] and 150 found, the what-if scan covers
	 * [151, 200]; if 200 was found, the start 201 is past the end and the scan is skipped.
	 */
	long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, Period valueDateTimePeriod,
									 SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, boolean whatIf, boolean includeModifiers) throws Exception {
		assert lock.isHeldByCurrentThread();
		long lastExternalForecastTime = Long.MIN_VALUE;

		for (int i = 0, size = timeSeriesGroup.size(); i < size; i++) {
			TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get(i);
			assert singularTimeSeriesGroup.isSingular();

			if (!includeModifiers && singularTimeSeriesGroup.isModifier()) continue;

			// Last forecast for non-what-if (no system activity descriptors...)
			if (!singularTimeSeriesGroup.getTimeSeriesType().isTemporary())
				lastExternalForecastTime = Math.max(lastExternalForecastTime, getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(singularTimeSeriesGroup, moduleInstanceId, ensembleMember, valueDateTimePeriod));

			// Does this type group contain a what-if, modifier or temporary forecast task runs?
			if (singularTimeSeriesGroup.isModifier() || singularTimeSeriesGroup.getTimeSeriesType().isTemporary() || taskRunDescriptor != TaskRunDescriptor.NONE) {
				// Earliest period, start after last found forecast time
				long startValueDateTime = lastExternalForecastTime == Long.MIN_VALUE ? valueDateTimePeriod.getStartTime() : Math.max(lastExternalForecastTime + 1, valueDateTimePeriod.getStartTime());
				if (startValueDateTime <= valueDateTimePeriod.getEndTime()) { // Skip if there is no new period to scan
					Period startValueDateTimePeriod = new Period(startValueDateTime, valueDateTimePeriod.getEndTime());

					long lastExternalForecastTimeWhatIf = getLastExternalForecastTimeWhatIfOrModifierOrTemporary(singularTimeSeriesGroup, moduleInstanceId, ensembleMember, startValueDateTimePeriod,
							systemActivityDescriptor, taskRunDescriptor, whatIf);
					lastExternalForecastTime = Math.max(lastExternalForecastTime, lastExternalForecastTimeWhatIf);
				}
			}
		}

		return lastExternalForecastTime;
	}

	private long getLastExternalForecastTimeWhatIfOrModifierOrTemporary(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
																		EnsembleMember ensembleMember, Period valueDateTimePeriod, SystemActivityDescriptor systemActivityDescriptor,
																		TaskRunDescriptor taskRunDescriptor, boolean whatIf) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdList rowIdList;
		// The task run's own system activity wins; the passed descriptor is used only when the
		// task run has none.
		SystemActivityDescriptor usedSystemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		if (usedSystemActivityDescriptor == SystemActivityDescriptor.NONE) usedSystemActivityDescriptor = systemActivityDescriptor;
		{
			findNeededIndices(timeSeriesGroup);
			if (neededIndicesCount == 0) return Long.MIN_VALUE;
			TimeSeriesIndex[] indices = neededIndices;
			rowIdList = new RowIdList(10);
			for (int i = 0, size = neededIndicesCount; i < size; i++) {
				TimeSeriesIndex timeSeriesIndex = indices[i];
				timeSeriesIndex.scanExternalForecasts(rowIdList, valueDateTimePeriod,
						usedSystemActivityDescriptor, whatIf, moduleInstanceIds,
						moduleInstanceId, ensembleMember);
			}
		}

		// With no candidate rows nothing is referenced, so nothing is read from storage.
		if (rowIdList.isEmpty()) return Long.MIN_VALUE;

		// Blobs are referenced only long enough to read their forecast times, then released in
		// finally.
		TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIdList);
		try {
			return TimeSeriesBlob.getLastExternalForecastTime(blobs, usedSystemActivityDescriptor, whatIf);
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	private long getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, Period valueDateTimePeriod) {
		assert lock.isHeldByCurrentThread();
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] indices = neededIndices;
		long lastExternalForecastTime = Long.MIN_VALUE;

		for (int i = 0, size = neededIndicesCount; i < size; i++) {
			TimeSeriesIndex timeSeriesIndex = indices[i];
			// Only plain groups count here; modifier and temporary groups are covered by the
			// what-if path.
			if (timeSeriesIndex.getTimeSeriesGroup().isModifier() || timeSeriesIndex.getTimeSeriesGroup().getTimeSeriesType().isTemporary()) continue;

			long externalForecastTime = timeSeriesIndex.getLastExternalForecastTimeNonWhatIfNonModifierNonTemporary(valueDateTimePeriod, moduleInstanceIds, moduleInstanceId, ensembleMember);
			if (externalForecastTime > lastExternalForecastTime) lastExternalForecastTime = externalForecastTime;
		}
		return lastExternalForecastTime;
	}

	TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		RowIdList rowIds = getSystemActivityRowIds(systemActivityDescriptors, queries);
		return incrementReferenceCounter(rowIds, false, false);
	}

	/**
	 * Takes every row of the descriptors, keeps only those of the given type and value type, and
	 * references them.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors, @SuppressWarnings("TypeMayBeWeakened") TimeSeriesType timeSeriesType, @SuppressWarnings("TypeMayBeWeakened") TimeSeriesValueType valueType) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdList rowIds = getSystemActivityRowIds(systemActivityDescriptors, TimeSeriesQueries.ALL);

		rowIds.remain(timeSeriesType, valueType);

		return incrementReferenceCounter(rowIds, false, false);
	}

	TimeSeriesBlob[] incrementReferenceCounter(TimeSeriesQueries queries, boolean merge) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		RowIdList rowIds = getRowIds(queries);

		return incrementReferenceCounter(rowIds, false, merge);
	}

	/**
	 * onlyPermanent is true here, so unsaved blobs already in memory are left out of the result.
	 */
	TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(TimeSeriesQueries queries) throws Exception {
		assert lock.isHeldByCurrentThread();
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		RowIdList rowIds = getRowIds(queries);

		return incrementReferenceCounter(rowIds, true, false);
	}

	AutoLock lock() throws Exception {
		return lock(ThreadUtils.isEventDispatchThread());
	}

	/**
	 * Blocks until the lock is held. Each attempt allocates storage connections, waits while the
	 * dispatch thread is busy, then tries for 100 ms. A failed attempt returns the connections in
	 * finally, so a waiting thread does not hold them. The returned lock is this.lock, and closing
	 * it runs afterUnlock.
	 */
	AutoLock lock(boolean eventDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();

		// The event dispatch thread takes the lock without allocating database connections.
		if (eventDispatchThread) return lockForDispatchThread(); // don't allocate database connection

		for (; ; ) {
			storage.allocateConnectionsToCurrentThread();

			boolean locked = false;
			try {
				// Better to wait for event dispatch is finished
				while (eventDispatchThreadRunning) ThreadUtils.sleep(10);

				// The 100 ms timeout lets the loop return its connections and recheck the dispatch
				// flag between attempts.
				locked = lock.tryLock(100) != null;
				if (locked) {
					lockedForDispatchThread = false;
					return lock;
				}
			} finally {
				if (!locked) storage.deallocateConnectionsFromCurrentThread();
			}
		}
	}

	/**
	 * Returns null at once when the lock is busy, without touching storage connections.
	 */
	private AutoLock tryLockWithoutStorage(boolean isEventDispatchThread) {
		if (this.lock.tryLock() == null) return null;
		lockedForDispatchThread = isEventDispatchThread;
		return this.lock;
	}

	/**
	 * With withoutDatabase it only tries once; otherwise it blocks through lock(descriptor, flag)
	 * like the other lock methods.
	 */
	AutoLock tryLock(SystemActivityDescriptor systemActivityDescriptor, boolean isEventDispatchThread, boolean withoutDatabase) throws Exception {
		assert !lock.isHeldByCurrentThread();

		if (withoutDatabase) return tryLockWithoutStorage(isEventDispatchThread);
		return lock(systemActivityDescriptor, isEventDispatchThread);
	}

	AutoLock lock(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		return lock(systemActivityDescriptor, ThreadUtils.isEventDispatchThread());
	}

	AutoLock lock(SystemActivityDescriptor systemActivityDescriptor, boolean eventDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();

		// Temporary runs need no database, so no connections are allocated.
		if (systemActivityDescriptor.isTemporary()) return lockWithoutStorage();
		return lock(eventDispatchThread);
	}

	AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors) throws Exception {
		return lock(systemActivityDescriptors, ThreadUtils.isEventDispatchThread());
	}

	/**
	 * When any descriptor is non-temporary this calls lock(), which checks the current thread
	 * itself. The flag is used only on the temporary-only path.
	 */
	AutoLock lock(SystemActivityDescriptor[] systemActivityDescriptors, boolean eventDispatchThread) throws Exception {
		assert !lock.isHeldByCurrentThread();

		if (SystemActivityDescriptor.containsNonTemporary(systemActivityDescriptors)) {
			return lock();
		} else {
			return lockWithoutStorage(eventDispatchThread);
		}
	}

	AutoLock lockWithoutStorage() {
		return lockWithoutStorage(ThreadUtils.isEventDispatchThread());
	}

	/**
	 * Takes the lock without connections. It first waits for the dispatch thread, then locks and
	 * rechecks the flag. If the dispatch thread began waiting in between, the lock is released and
	 * the loop starts over, which gives the dispatch thread priority.
	 */
	AutoLock lockWithoutStorage(boolean eventDispatchThread) {
		assert !lock.isHeldByCurrentThread();

		if (eventDispatchThread) return lockForDispatchThread();

		while (true) {
			// Better to wait for event dispatch is finished
			while (eventDispatchThreadRunning) ThreadUtils.sleep(10);

			// lockInterruptibly lets a waiting background thread be interrupted.
			lock.lockInterruptibly();

			if (!eventDispatchThreadRunning) {
				lockedForDispatchThread = false;
				return lock;
			}
			// manuallyUnlock also runs afterUnlock.
			lock.manuallyUnlock();
		}
	}

	/**
	 * Takes the lock on the event dispatch thread. It raises the flag first so background threads
	 * back off, then tries for 2 seconds at a time. Between tries it shows a modal, cancelable,
	 * indeterminate monitor naming the owner thread. Cancelling throws. finally closes the monitor
	 * and, when the lock was not taken, clears both dispatch flags.
	 */
	private AutoLock lockForDispatchThread() {
		// Only one dispatch-thread acquisition may be pending or held at a time.
		if (eventDispatchThreadRunning) throw new IllegalStateException("Lock is already acquired for dispatch thread");

		assert ThreadUtils.isEventDispatchThread();
		assert !lock.isHeldByCurrentThread();

		// Storage is told that a dispatch request is running before other threads see the flag.
		storage.setEventDispatchRequestRunning(true);
		eventDispatchThreadRunning = true;

		boolean locked = false;
		try {
			for (; ; ) {
				locked = lock.tryLock(2000) != null;
				if (locked) {
					lockedForDispatchThread = true;
					return lock;
				}

				// Show modal progress monitor while the background thread holds the lock
				Thread owner = lock.getOwner();

				// The monitor is parented to the active window and blocks while shown.
				progressMonitor = new ProgressMonitorPlus(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
						"Wait for background thread " + owner);
				progressMonitor.setModal(true);
				progressMonitor.setBlock(true);
				progressMonitor.setCancelable(true);
				progressMonitor.setIndeterminate(true);

				// Close the monitor once the lock has been released
				EventQueue.invokeLater(() -> {
					// The task returns without closing the monitor while the lock is still held;
					// afterUnlock then closes it on release.
					if (lock.isLocked()) return;
					ProgressMonitorPlus progressMonitor1 = progressMonitor;
					if (progressMonitor1 == null) return;
					progressMonitor1.close();
				});
				progressMonitor.show();

				// After the monitor closes, one immediate try is made before checking for cancel
				// or looping again.
				locked = lock.tryLock() != null;
				if (locked) {
					lockedForDispatchThread = true;
					return lock;
				}

				if (progressMonitor.isCanceled()) {
					RuntimeException exception = new RuntimeException("Datastore locked by background thread  " + owner);
					// The exception carries this thread's stack joined with the owner's stack, so
					// both sides of the contention show in one trace.
					exception.setStackTrace(Clasz.stackTraceElements.join(Thread.currentThread().getStackTrace(), owner.getStackTrace()));
					throw exception;
				}
			}
		} finally {
			// The monitor is always closed and cleared, whether the lock was taken, refused or the
			// wait threw.
			if (progressMonitor != null) progressMonitor.close();
			progressMonitor = null;
			if (!locked) {
				storage.setEventDispatchRequestRunning(false);
				eventDispatchThreadRunning = false;
			}
		}
	}

	/**
	 * Runs after every release. A dispatch-thread holder clears the dispatch flags. Any other
	 * holder returns its storage connections and closes a monitor that the dispatch thread may be
	 * showing.
	 */
	private void afterUnlock() {
		if (lockedForDispatchThread) {
			storage.setEventDispatchRequestRunning(false);
			eventDispatchThreadRunning = false;
		} else {
			storage.deallocateConnectionsFromCurrentThread();
			ProgressMonitorPlus progressMonitor1 = progressMonitor;
			if (progressMonitor1 != null) progressMonitor1.close();
		}
	}

	private TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds) throws Exception {
		return incrementReferenceCounter(rowIds, false, false);
	}

	/**
	 * Returns one referenced blob per distinct row id. Blobs already in memory come first in the
	 * array, then blobs fetched from storage. Blobs that cannot be registered are dropped. The
	 * result is null when a fetch left an empty slot. The caller must release every returned blob.
	 */
	private TimeSeriesBlob[] incrementReferenceCounter(RowIdList rowIds, boolean onlyPermanent,
													   final boolean merge) throws Exception {
		assert lock.isHeldByCurrentThread();
		Arguments.require.notNull(rowIds);

		// No blobs are created for an empty list.
		if (rowIds.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();

		TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArray(rowIds.size());
		boolean success = false;
		int offset;
		int fetchedCount;
		try {
			RowIdList notFetchedRowIds = new RowIdList();

			offset = findBlobsInMemoryAndBlobsToFetch(rowIds, onlyPermanent, blobs, notFetchedRowIds);

			fetchedCount = fetchNewBlobs(blobs, offset, notFetchedRowIds, merge);
			// A null among the fetched slots returns null, and finally returns the blobs that were
			// found to the row-id cache.
			if (ObjectArrayUtils.containsNull(blobs, offset, fetchedCount)) return null;

			success = true;
		} finally {
			// On failure, unreferenced blobs taken from the row-id cache or fetched go back into
			// that cache, so they are not lost.
			if (!success) addUnreferencedBlobsToCache(blobs);
		}

		// Packs the array down to the blobs that are referenced or newly registered, in place.
		blobs = keepUnreferencedBlobsInMemory(blobs, offset + fetchedCount);

		{
			// No exception allowed after incrementReferenceCounter
			boolean complete = false;
			try {
				incrementReferenceCounter(blobs);
				complete = true;
			} finally {
				assert complete;
			}
		}

		// Every returned blob has a positive reference count.
		for (TimeSeriesBlob blob : blobs) assert blob.getReferenceCounter(lock) > 0;

		// Monitor blobs to be locally read from database and archive
		totalBlobSizeToReadFromDatabase.addAndGet(storage.getNonCachedTotalBlobSize(blobs, lock));
		return blobs;
	}

	/**
	 * Caches each non-null blob whose reference count is zero or less under its row id and memory
	 * size.
	 */
	private void addUnreferencedBlobsToCache(TimeSeriesBlob[] blobs) {
		for (TimeSeriesBlob blob : blobs)
			if (blob != null && blob.getReferenceCounter(lock) <= 0)
				cache.cache(blob.getRowId(), blob, blob.getMemorySize());
	}

	/**
	 * Moves the kept blobs to the front and cuts the array to that length. For example, [A with 2
	 * references, B new and registered, C new but rejected] becomes [A, B].
	 */
	private TimeSeriesBlob[] keepUnreferencedBlobsInMemory(TimeSeriesBlob[] blobs, int offSet) {
		// Duplicates are only logged; keepBlobInMemory then rejects the second copy.
		if (TimeSeriesBlob.containsDuplicateRowIds(blobs, 0, offSet))
			log.error("Duplicate global row ids detected in keepUnreferencedBlobsInMemory_");

		// Select blobs that should be kept in memory
		int length = 0;
		for (int i = 0; i < offSet; i++) {
			TimeSeriesBlob blob = blobs[i];
			// Referenced blobs are kept as they are; unreferenced ones are kept only when
			// keepBlobInMemory registers them.
			if (blob.getReferenceCounter(lock) != 0 || keepBlobInMemory(blob)) {
				if (length != i) blobs[length] = blob;
				length++;
			}
		}

		TimeSeriesBlob[] referenced = TimeSeriesBlob.clasz.resizeArray(blobs, length);

		return referenced;
	}

	/**
	 * Puts every blob that is already in memory at the front of blobs and returns their count. Row
	 * ids with no blob in memory go to notFetchedRowIds. Duplicate row ids are logged and skipped.
	 */
	private int findBlobsInMemoryAndBlobsToFetch(RowIdList rowIds, boolean onlyPermanent, TimeSeriesBlob[] blobs, RowIdList notFetchedRowIds) {
		assert lock.isHeldByCurrentThread();

		RowIdSet assignedRowIds = new RowIdSet(rowIds.size());

		// Add all found local blobs to blobs
		int offset = 0;
		for (int i = 0, size = rowIds.size(); i < size; i++) {
			long rowId = rowIds.getRowId(i);

			// add returns false for a row id already seen.
			if (!assignedRowIds.add(rowId)) {
				log.error("Duplicate global row id " + rowId);
				continue; // Should not happen
			}

			// Check if the blob is already referenced
			TimeSeriesBlob blob = referencedBlobs.get(rowId);

			// A blob with no references in referencedBlobs is logged and looked up again, as if it
			// were not there.
			if (blob != null && blob.getReferenceCounter(lock) == 0) {
				log.error("Unreferenced blob in memory " + blob);
				blob = null;
			}

			if (blob != null && blob.getRowId() != rowId) { // Validate memory usage integrity
				log.error("Wrong mapping referencedBlobs " + rowId + " mapped to " + blob.getRowId());
				blob = null;
			}

			assert blob == null || blob.getReferenceCounter(lock) > 0;

			// Check if blob is available in the cache
			if (blob == null) {
				// A cache hit removes the blob from the cache; if the blob is unused afterwards,
				// addUnreferencedBlobsToCache or removeBlobFromMemory puts it back.
				blob = cache.remove(rowId);
				assert blob == null || blob.getReferenceCounter(lock) == 0;

				assert blob == null || blob.isSaved();

				// A cached blob whose group was removed is fetched again instead of reused.
				if (blob != null && blob.getTimeSeriesGroup().isRemoved()) {
					if (log.isDebugEnabled()) log.debug("Blob with deleted time series group in memory");
					blob = null;
				}

				if (blob != null && blob.getRowId() != rowId) { // Validate memory usage integrity
					log.error("Wrong mapping in cache " + rowId + " mapped to " + blob.getRowId());
					blob = null;
				}
			}

			// Fetch blob later when not available in memory
			if (blob == null) {
				// Copies entry i with its metadata, which storage.get uses to rebuild the blob.
				notFetchedRowIds.add(rowIds, i);
				continue;
			}

			// With onlyPermanent, an unsaved blob found in memory is neither returned nor fetched.
			if (onlyPermanent && !blob.isSaved()) continue;

			// Blob found in memory, add to result
			blobs[offset++] = blob;
		}

		return offset;
	}

	/**
	 * Reads the missing rows from storage into blobs starting at offset and returns how many slots
	 * were written. A null slot there means storage returned no blob for that position.
	 */
	private int fetchNewBlobs(TimeSeriesBlob[] blobs, int offset, RowIdList notFetchedRowIds, boolean merge) throws Exception {
		assert lock.isHeldByCurrentThread();

		if (notFetchedRowIds.isEmpty()) return 0;

		// Read blobs from storage
		TimeSeriesBlob[] notFetched = storage.get(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors, notFetchedRowIds, lock, merge);

		if (TimeSeriesBlob.containsDuplicateRowIds(notFetched, 0, notFetched.length))
			log.error("Duplicate global row id detected in fetched blobs");

		// Validations
		notFetchedRowIds.sort();
		for (TimeSeriesBlob blob : notFetched)
			if (blob != null && notFetchedRowIds.indexOf(0, notFetchedRowIds.size(), blob.getRowId()) == -1)
				log.error("Wrong blob fetched " + blob);

		ObjectArrayUtils.arraycopy(notFetched, 0, blobs, offset, notFetched.length);
		return notFetched.length;
	}

	/**
	 * Adds a reference to argBlob or to the blob in memory with the same row id. It fetches one
	 * when dontFetchIfNotFound is false, and returns null when none is found.
	 */
	TimeSeriesBlob incrementReferenceCounter(TimeSeriesBlob argBlob, boolean dontFetchIfNotFound) throws Exception {
		assert lock.isHeldByCurrentThread();

		// A blob already merged into another cannot be referenced again.
		if (argBlob.getMergedBlob(lock) != null) throw new IllegalStateException("blob.getMergedBlob(lock) != null");

		// Check current blob reference
		if (argBlob.getReferenceCounter(lock) > 0) { // Use unsaved reference
			// A blob that still has references is the live instance, so it is reused directly.
			argBlob.incrementReferenceCounter(lock);
			return argBlob;
		}

		// An unsaved blob always keeps its flush-buffer reference, so zero references here means
		// it is saved.
		if (!argBlob.isSaved())
			throw new IllegalStateException("An unsaved blob should still be a valid reference");

		// Check saved blob reference
		TimeSeriesBlob matchingBlob = referencedBlobs.get(argBlob.getRowId());
		// A different instance with the same row id must have the same blob id and system
		// activity, or the call throws.
		if (matchingBlob != null) { // Use cached
			assert matchingBlob.getReferenceCounter(lock) > 0;
			if (matchingBlob.getBlobId() != argBlob.getBlobId())
				throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
			if (matchingBlob.getSystemActivityDescriptor() != argBlob.getSystemActivityDescriptor())
				throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
			matchingBlob.incrementReferenceCounter(lock);
			return matchingBlob;
		}

		if (dontFetchIfNotFound) return null;

		// A single-row list built from argBlob's metadata goes through the normal lookup and fetch
		// path.
		RowIdList rowIds = new RowIdList(1);
		rowIds.add(argBlob.getRowId(), argBlob.getTimeSeriesGroup(), argBlob.getModuleInstanceId(), argBlob.getEnsembleMembers(), argBlob.getPeriod());
		TimeSeriesBlob[] queriedBlobs = incrementReferenceCounter(rowIds);
		if (queriedBlobs.length == 0) return null;

		matchingBlob = queriedBlobs[0];

		// On a mismatch the fresh reference is released before throwing, so no reference leaks.
		if (matchingBlob.getBlobId() != argBlob.getBlobId()) {
			decrementReferenceCounter(queriedBlobs);
			throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
		}

		if (matchingBlob.getSystemActivityDescriptor() != argBlob.getSystemActivityDescriptor()) {
			decrementReferenceCounter(queriedBlobs);
			throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
		}

		return matchingBlob;
	}

	// No blob should leave this method unreferenced
	private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();

		// Always increment reference count
		boolean hasUnreferencedBlobs = false;
		for (TimeSeriesBlob blob : blobs)
			if (blob.incrementReferenceCounter(lock) == 1) hasUnreferencedBlobs = true;

		if (!hasUnreferencedBlobs) return;

		if (shallowMemorySize > referenceCacheSize || maxReferencedBlobsPerGroup > 1000)
			clearReferenceCache();

		// Still over budget after the clear means nothing new is pinned.
		if (shallowMemorySize > referenceCacheSize) return;

		for (TimeSeriesBlob blob : blobs) {
			// A count above 1 means other holders already had the blob; unsaved blobs are kept by
			// the flush buffer instead.
			if (blob.getReferenceCounter(lock) > 1 || !blob.isSaved()) continue;

			blob.incrementReferenceCounter(lock);
			cachedReferencedBlobs.add(blob);
		}
	}

	private void clearReferenceCache() {
		assert lock.isHeldByCurrentThread();

		// The list is copied and emptied before the pinned references are released. Blobs whose
		// count reaches zero move to the row-id cache.
		TimeSeriesBlob[] array = TimeSeriesBlob.clasz.newArrayFrom(cachedReferencedBlobs);
		cachedReferencedBlobs.clear();
		decrementReferenceCounter(array);
		// Clearing can shrink the sorted maps, so the per-group maximum is recomputed.
		updateMaxReferencedBlobsPerGroup();
	}

	/**
	 * Releases the pinned reference of every deleted blob and packs the rest to the front in
	 * place.
	 */
	private void removeDeletedFromReferenceCache() {
		assert lock.isHeldByCurrentThread();
		int length = 0;
		List<TimeSeriesBlob> list = cachedReferencedBlobs;
		for (int i = 0, size = list.size(); i < size; i++) {
			TimeSeriesBlob blob = list.get(i);
			if (blob.isDeleted()) {
				decrementReferenceCounter(blob);
			} else {
				if (i != length) list.set(length, blob);
				length++;
			}
		}

		// Removes from the end, so each removal is a simple tail trim.
		for (int i = cachedReferencedBlobs.size(); i > length; i--) list.remove(i - 1);
	}

	/**
	 * Releases every blob of the load cache and recomputes the per-group maximum.
	 */
	private void clearLoadCache() {
		decrementLoadCounter(cachedLoadedBlobs, false);
		updateMaxReferencedBlobsPerGroup();
	}

	void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
		for (TimeSeriesBlob blob : blobs) decrementReferenceCounter(blob);
	}

	/**
	 * A count already at zero is logged and left alone instead of going negative. A blob whose
	 * count reaches zero leaves memory through removeBlobFromMemory.
	 */
	private void decrementReferenceCounter(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		if (blob.getReferenceCounter(lock) == 0) {
			log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
			return;
		}
		blob.decrementReferenceCounter(lock);
		if (blob.getReferenceCounter(lock) == 0) removeBlobFromMemory(blob);
	}

	/**
	 * Registers an unreferenced blob in referencedBlobs and its group's sorted map. It returns
	 * true only when the blob was absent from both, which adds 4 + 40 + the blob shallow size to
	 * shallowMemorySize. On a conflict it undoes the half that was inserted, logs which conflict
	 * occurred and returns false.
	 */
	private boolean keepBlobInMemory(TimeSeriesBlob blob) {
		assert blob != null;
		assert blob.getReferenceCounter(lock) == 0;
		assert blob.getLoadCounter(lock) == 0;

		// Expected quick return
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = addSortedReferencedBlobsIfAbsent(blob.getTimeSeriesGroup());

		// putIfAbsent returns the blob already stored under this row id, or null when there was
		// none.
		TimeSeriesBlob absentInReferenced = referencedBlobs.putIfAbsent(blob.getRowId(), blob);
		boolean absentInSorted = blobs.putIfAbsent(blob, Boolean.TRUE) == null;

		if (absentInReferenced == null && absentInSorted) {
			shallowMemorySize += ARRAY_LIST_ENTRY_MEM_SIZE + BLOB_REFERENCE_MEM_SIZE + TimeSeriesBlob.clasz.getShallowMemorySize();
			maxReferencedBlobsPerGroup = Math.max(maxReferencedBlobsPerGroup, blobs.size());
			return true;
		}

		try {
			// A conflict first re-validates the schema modification time; if that throws, the
			// error is logged and false returned.
			storage.validateSchemaModificationTime();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}

		// Take expected state into account
		if (absentInReferenced == null) referencedBlobs.remove(blob.getRowId());
		// Removes only what this call inserted, so state that was already there stays.
		if (absentInSorted) blobs.remove(blob);

		// Detected unexpected state
		if (absentInReferenced == blob) {
			log.error("Program error, identity blob already exists in referencedBlobs " + blob);
			return false;
		}

		if (absentInReferenced != null && absentInReferenced.equals(blob)) {
			log.error("Program error, equal blob already exists in referencedBlobs " + blob);
			return false;
		}

		if (absentInReferenced != null) {
			log.error("Program error, two different blobs with same global row id" + '\n' + blob + '\n' + absentInReferenced);
			return false;
		}

		// absentInSorted is false here, so an element equal to blob under the comparator must
		// exist in the map.
		TimeSeriesBlob absentInSortedBlob = CollectionUtils.getEqualValue(blobs.keySet(), blob);

		assert absentInSortedBlob != null;

		// The same instance was already registered.
		if (absentInSortedBlob == blob) {
			log.error("Program error, identity blob already exists in sortedReferencedBlobs " + blob);
			return false;
		}

		if (blob.getRowId() == absentInSortedBlob.getRowId()) {
			log.error("Program error, equal blob already exists in sortedReferencedBlobs " + blob);
			return false;
		}

		log.error("Program error, two equal blobs with different global row id" + '\n' + blob + '\n' + absentInSortedBlob);
		return false;
	}

	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> addSortedReferencedBlobsIfAbsent(TimeSeriesGroup timeSeriesGroup) {
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> existingSortedSet = getSortedReferencedBlobs(timeSeriesGroup);
		if (existingSortedSet != null) return existingSortedSet;

		// The new map's fixed overhead is charged before it is stored.
		shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedSet = new ConcurrentSkipListMap<>();

		// When the group's index is past the end, the array grows to
		// ObjectArrayUtils.newCapacity(maxIndex + 1). The slots are copied into a new array and
		// the volatile field is replaced, so readers that took a snapshot keep a consistent old
		// array.
		if (timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean>[] array = new ConcurrentSkipListMap[ObjectArrayUtils.newCapacity(timeSeriesGroups.getMaxIndex() + 1)];
			for (int i = 0, len = sortedReferencedBlobs.length(); i < len; i++) array[i] = sortedReferencedBlobs.get(i);
			sortedReferencedBlobs = new AtomicReferenceArray<>(array);
		}

		sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), sortedSet);
		return sortedSet;
	}

	/**
	 * Unregisters a blob that has no load and no references left. It empties the group's sorted
	 * map and releases the plural group when nothing else refers to it. It then updates the memory
	 * estimate and parks saved, non-deleted blobs in the row-id cache.
	 */
	private void removeBlobFromMemory(TimeSeriesBlob blob) {
		assert blob.getLoadCounter(lock) == 0;
		assert blob.getReferenceCounter(lock) == 0;

		long rowId = blob.getRowId();

		// Remove location from appropriate structures
		TimeSeriesBlob indexedBlob = referencedBlobs.remove(rowId);
		// When removal by row id fails, an identity scan tells whether the blob sat under another
		// key or was not registered at all.
		if (indexedBlob == null) { // Failed to remove blob by row id, the row id was updated after it was registered
			if (removeByReference(referencedBlobs.values(), blob))
				log.error("Key not updated after global row id update " + rowId);
			else log.error("Failed to remove blob by global row id " + rowId);
		}

		assert indexedBlob != null;
		assert blob == indexedBlob;

		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedSet = getSortedReferencedBlobs(timeSeriesGroup);

		assert sortedSet != null;

		// Removal from the skip-list map uses the blob comparator; if that fails, an identity scan
		// over the keys is tried.
		Boolean sortedSetBlob1 = sortedSet.remove(blob);
		if (sortedSetBlob1 == null) { // Failed to remove blob with comparator

			if (removeByReference(sortedSet.keySet(), blob)) log.error("Blob comparator violates contract " + rowId);
			else log.error("Failed to remove blob from sorted set " + rowId);
		}
		assert sortedSetBlob1 != null && sortedSetBlob1;

		// An empty map is dropped, and its overhead is subtracted.
		if (sortedSet.isEmpty()) { // Also remove empty set
			shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
			sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), null);
			if (timeSeriesGroup.isPlural() && getIndex(timeSeriesGroup) == null && storage.countBlobs(timeSeriesGroup) == 0)
				timeSeriesGroups.removePlural(timeSeriesGroup);
		}

		// Update memory usage
		shallowMemorySize -= ARRAY_LIST_ENTRY_MEM_SIZE + BLOB_REFERENCE_MEM_SIZE + TimeSeriesBlob.clasz.getShallowMemorySize();

		// and add to final memory cache
		if (blob.isSaved() && !blob.isDeleted()) {
			// Saved blobs stay reachable by row id; deleted and unsaved ones are dropped.
			cache.cache(rowId, blob, blob.getMemorySize());
		}
	}

	/**
	 * Linear search by identity rather than equals, used when keyed removal failed.
	 */
	private static boolean removeByReference(Collection<TimeSeriesBlob> collection, TimeSeriesBlob blob) {
		for (Iterator<TimeSeriesBlob> iterator = collection.iterator(); iterator.hasNext(); ) {
			TimeSeriesBlob possibleEqualBlob = iterator.next();
			if (possibleEqualBlob != blob) continue;

			iterator.remove();
			return true;
		}
		return false;
	}

	/**
	 * Adds a new unsaved blob without flushing. With a cancelable blob it first checks that this
	 * blob is still the latest unsaved one for the key, returning false if not, and cancels it.
	 * Otherwise, unless allowSeparate, it merges the key's earlier unsaved blobs when the latest
	 * one is small enough. The blob is renumbered when storage has already issued a higher blob
	 * id, and is then kept in memory. Returns true once added.
	 */
	boolean addWithoutFlush(TimeSeriesBlob inBlob, TimeSeriesBlob cancelable, boolean allowSeparate,
							Set<TimeSeriesGroup> taskRunTimeSeries) throws Exception {
		// Only the first archive integration blob triggers the size check.
		validateCacheFileSizeForArchiveIntegration(inBlob);

		// Assume called inside blob access lock
		assert lock.isHeldByCurrentThread();

		if (cancelable != null) {
			// Guaranteed to be unflushed, check if it is still the cancelable blob
			if (cancelable != getCancelableBlob(inBlob)) return false;
			// The cancelled blob is marked as merged in time before it is dropped from the flush
			// buffer.
			cancelable.markTimeMerged(lock);
			cancelUnsavedTimeSeriesBlob(cancelable);
		} else if (!allowSeparate && isMergeParametersQualifiersLocationsEnsembleMembersPossible(getCancelableBlob(inBlob))) {
			// Merge the earlier unsaved blobs of this time series
			mergeParametersQualifiersLocationsEnsembleMembers(inBlob.getTimeSeriesGroup(), inBlob.getModuleInstanceId(),
					inBlob.getEnsembleMembers().getEnsembleId(), inBlob.getExternalForecastingStartTime());
		}

		// Increment blob id in case an older blob has been added later
		if (storage.getLastNewBlobId(inBlob.getSystemActivityDescriptor()) > inBlob.getBlobId()) {
			// newBlobId returns a new instance, so inBlob is reassigned and the new copy is the
			// one kept.
			inBlob = inBlob.newBlobId(newBlobId(inBlob.getSystemActivityDescriptor()));
		}


		// Update rating curve descriptor
		if (inBlob.isRegionConfigBlob() && inBlob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.RATING_CURVE)
			regionConfigRatingCurveDescriptor = inBlob.getSystemActivityDescriptor();
		// The descriptor of the last region config blob of each kind is remembered so that size()
		// can subtract their SSD blob counts.
		if (inBlob.isRegionConfigBlob() && inBlob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LOOKUP_TABLE)
			regionConfigLookupTableDescriptor = inBlob.getSystemActivityDescriptor();
		if (inBlob.isRegionConfigBlob() && inBlob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
			regionConfigHistoricalEventDescriptor = inBlob.getSystemActivityDescriptor();

		// Keep in memory
		keepNewBlobInMemory(inBlob, taskRunTimeSeries);

		return true;
	}

	/**
	 * Merging needs an existing latest blob in a group without an encoded cycle, with a size under
	 * 128 × 1024 = 131072 bytes.
	 */
	private static boolean isMergeParametersQualifiersLocationsEnsembleMembersPossible(TimeSeriesBlob cancelable) {
		if (cancelable == null) return false;
		if (cancelable.getTimeSeriesGroup().getEncodedCycle() != null) return false;
		return cancelable.getSize() < 128 * 1024;
	}

	private void validateCacheFileSizeForArchiveIntegration(TimeSeriesBlob blob) {
		if (archiveIntegrationBlobAdded) return;
		if (blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) return;
		archiveIntegrationBlobAdded = true;
		// A maximum of 500 × 1048576 = 524288000 bytes or more passes; below that an error is
		// logged once.
		if (directDatabaseAndArchiveIntegrationCacheFileMaxSize >= 500 * 1048576L) return;
		log.error("Config.Error: A minimum of 500MB should be configured in the clientConfig.xml to let work 'seamless archive integration' properly");
	}

	/**
	 * Compares the buffer size with the flush threshold; SSD blobs cap the threshold at 20 MiB.
	 * With a configured 50 MiB, SSD uses 20971520 bytes; with the 10 MiB default, both use
	 * 10485760.
	 */
	boolean isFlushRequired(TimeSeriesBlob blob) {
		long flushThreshold = unsavedBlobsMaxMemorySizeBeforeFlush;
		if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
			if (flushThreshold > 20 * 1048576L) flushThreshold = 20 * 1048576L;
		}
		return unsavedBlobsMemorySize > flushThreshold;
	}

	/**
	 * Storage's interned period is preferred; otherwise the period is interned in
	 * unflushedPeriods, so equal periods share one instance.
	 */
	private Period addUnflushedPeriodIfAbsent(Period period) {
		Period interned = storage.getInternalPeriod(period);
		if (interned != null) return interned;
		return unflushedPeriods.intern(period);
	}

	/**
	 * Adds an unsaved modifier blob and returns it with an extra reference the caller must
	 * release. Before that, the buffer is flushed when over budget. When the modifier descriptor
	 * changed, the previous one's unsaved blobs are merged and the buffer is flushed above 1000
	 * blobs. A second modifier for the same time series and descriptor is rejected.
	 */
	TimeSeriesBlob addModifier(ModifierDescriptor requestDescriptor, TimeSeriesGroup requestTimeSeriesGroup, String moduleInstanceId,
							   EnsembleMember ensembleMember, long externalForecastTime, final TimeSeriesModifier hardCodedModifier,
							   Set<TimeSeriesGroup> taskRunTimeSeries) throws Exception {
		assert lock.isHeldByCurrentThread();

		// Flush when reached capacity
		if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
			flush(false, null);
		} else if (lastWrittenModifier != null && lastWrittenModifier != requestDescriptor) {
			// Merge the unsaved blobs of the previous modifier descriptor
			mergeParameters(null, null, null, Long.MIN_VALUE);
			// Ensemble members are not merged on this path.
			mergeQualifiers(null, null, null, Long.MIN_VALUE);
			mergeLocations(null, null, null, Long.MIN_VALUE);
			lastWrittenModifier = null;
			if (unsavedBlobs.size() > 1000) flush(false, null);
		}

		TimeSeriesIndex timeSeriesIndex = requestTimeSeriesGroup.isResolved() ? getIndex(requestTimeSeriesGroup) : null;
		// The blob for the last row of this module instance and ensemble member is looked up in
		// referencedBlobs; with no index, or an empty one, nothing is looked up.
		TimeSeriesBlob cancelableBlob = timeSeriesIndex != null && !timeSeriesIndex.isEmpty() ?
				referencedBlobs.get(timeSeriesIndex.getLastRowId(moduleInstanceId, ensembleMember.asList(), moduleInstanceIds)) : null;

		if (cancelableBlob != null && cancelableBlob.getModifierDescriptor() == requestDescriptor) {
			throw new IllegalStateException("It is not allowed to add two time series modifiers for the same time series and modifier descriptor");
		}

		// The partition index is -1 when there is no task run for the modifier's system activity.
		int partitionIndex = taskRunDescriptors.get(requestDescriptor.getSystemActivityDescriptor()) == null ? -1 : TaskRunTime.getPartitionIndex();

		SystemActivityDescriptor systemActivityDescriptor = requestDescriptor.getSystemActivityDescriptor();
		TimeSeriesGroup storageTimeSeriesGroup = requestTimeSeriesGroup;

		TimeSeriesModifier modifier = hardCodedModifier;

		Period period = modifier.getPeriod();
		// The start and end are rounded to whole seconds by the DateUtils floor and ceil calls,
		// then interned.
		period = new Period(DateUtils.floorTimeToWholeSeconds(period.getStartTime()), DateUtils.ceilTimeToWholeSeconds(period.getEndTime()));
		period = addUnflushedPeriodIfAbsent(period);

		// The main member uses the shared ONLY_MAIN ensemble; other members are interned in
		// storage's ensembles.
		Ensemble dataStoreEnsemble = ensembleMember == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : storage.getEnsembles().addIfAbsent(new Ensemble(ensembleMember));

		// Create blob, a unique negative row id is assigned when kept in memory
		TimeSeriesBlob newBlob =
				new TimeSeriesBlob(systemActivityDescriptor, newBlobId(systemActivityDescriptor), TaskRunDescriptor.NONE, partitionIndex, requestDescriptor, modifier, period, storageTimeSeriesGroup, moduleInstanceId, dataStoreEnsemble, externalForecastTime);

		// Add new blob to queue, no file flush here
		keepNewBlobInMemory(newBlob, taskRunTimeSeries);

		// This is the caller's reference, on top of the flush buffer's reference taken in
		// addToUnsaved.
		newBlob.incrementReferenceCounter(lock);

		lastWrittenModifier = requestDescriptor;

		return newBlob;
	}

	/**
	 * References the blobs of the modifiers and sets a new synch level on those that differ, then
	 * writes the level to storage per system activity. Blobs whose previous level was 98 are also
	 * appended to the row index file one at a time. References are released in finally.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int synchLevel) throws Exception {
		assert lock.isHeldByCurrentThread();

		TimeSeriesBlob[] blobs = incrementReferenceCounter(modifierDescriptors);
		try {
			for (TimeSeriesBlob blob : blobs) {
				int currentSynchLevel = blob.getSynchLevel();
				if (blob.getSynchLevel() == synchLevel) continue;

				blob.setSynchLevel(synchLevel);
				if (currentSynchLevel == 98) storage.appendRowIndexFile((new TimeSeriesBlob[]{blob}));
			}
			// Every referenced blob of the modifiers is passed to storage, including those whose
			// level was already equal.
			TimeSeriesBlob.clasz.groupBy(blobs, TimeSeriesBlob::getSystemActivityDescriptor,
					systemActivityDescriptorTimeSeriesBlobs -> storage.updateSynchLevel(systemActivityDescriptorTimeSeriesBlobs, synchLevel));
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception {
		storage.updateExpiryTime(systemActivityDescriptor, expiryTime);
	}

	TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();

		// Only storage rows are gathered here; they are then filtered through all indices and
		// referenced.
		RowIdSet modifierRowIds = new RowIdSet(modifierDescriptors.length);
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
			storage.findModifierRowIds(modifierDescriptor, modifierRowIds);

		RowIdList modifierAndUnsavedRowIds = getRowIds(modifierRowIds, TimeSeriesQueries.ALL);

		return incrementReferenceCounter(modifierAndUnsavedRowIds);
	}

	/**
	 * Collects the stored and unsaved rows of one modifier and adds their keys from modifier
	 * indices only. It returns without scanning when no rows were found.
	 */
	void findModifierTimeSeriesKeys(ModifierDescriptor modifierDescriptor, TimeSeriesKeys timeSeriesKeys) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet modifierRowIds = new RowIdSet(10);
		storage.findModifierRowIds(modifierDescriptor, modifierRowIds);

		for (TimeSeriesBlob unsaved : unsavedBlobs) {
			if (unsaved.getModifierDescriptor() != modifierDescriptor) continue;
			modifierRowIds.add(unsaved.getRowId());
		}

		if (modifierRowIds.isEmpty()) return;

		// The min and max bounds let each index skip row ids outside the modifier's range.
		long minRowId = modifierRowIds.getMin();
		long maxRowId = modifierRowIds.getMax();

		for (TimeSeriesIndex index : indices)
			if (index != null && index.getTimeSeriesGroup().isModifier())
				index.findTimeSeriesKeys(modifierRowIds, minRowId, maxRowId, moduleInstanceIds, timeSeriesKeys);
	}

	/**
	 * Adds the keys of every index needed for the group, including plural groups.
	 */
	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup, TimeSeriesKeys timeSeriesKeys) {
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] indices = neededIndices;
		for (int i = 0, size = neededIndicesCount; i < size; i++)
			indices[i].findTimeSeriesKeys(timeSeriesGroup, moduleInstanceIds, timeSeriesKeys);
	}

	void findTimeSeriesKeys(TimeSeriesGroup timeSeriesGroup,
							BiPredicate<String, EnsembleMember> filter, TimeSeriesKeys timeSeriesKeys) {
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] indices = neededIndices;
		for (int i = 0, size = neededIndicesCount; i < size; i++)
			indices[i].findTimeSeriesKeys(timeSeriesGroup, filter, moduleInstanceIds, timeSeriesKeys);
	}

	/**
	 * Finds the module instance that wrote last among the indices of the given type. Any unsaved
	 * row beats every saved row. For example, last rows -5, -9 and 120 give the module instance of
	 * -9. It returns null when no index has a last entry.
	 */
	ModuleInstanceDescriptor getLastModuleInstanceDescriptor(TimeSeriesGroup timeSeriesGroup,
															 ModuleInstanceDescriptors moduleInstanceDescriptors, EnsembleMember member, TimeSeriesType timeSeriesType, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) {
		assert timeSeriesGroup.isModuleInstance();

		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] indices = neededIndices;
		int negativeModuleInstanceIndex = -1;
		int positiveModuleInstanceIndex = -1;
		long lastPositiveModuleRowId = Long.MIN_VALUE;
		long lastNegativeModuleRowId = Long.MAX_VALUE;
		for (int i = 0, size = neededIndicesCount; i < size; i++) {
			TimeSeriesIndex timeSeriesIndex = indices[i];
			if (timeSeriesIndex.getTimeSeriesGroup().getTimeSeriesType() != timeSeriesType) continue;

			int storeIndex = timeSeriesIndex.getLastIndex(moduleInstanceDescriptors, member, regionModuleInstanceDescriptors, moduleInstanceIds);
			if (storeIndex == -1) continue;

			long lastRowId = timeSeriesIndex.getRowId(storeIndex);
			int moduleInstanceIndex = timeSeriesIndex.getModuleInstanceIndex(storeIndex);
			if (lastRowId < 0) {
				// we need to ensure that the module that wrote the highest unsaved row id gets chosen.
				// unsaved blobs have a negative row id so the lowest negative row id is actually the highest unsaved row id.
				if (lastRowId < lastNegativeModuleRowId) {
					lastNegativeModuleRowId = lastRowId;
					negativeModuleInstanceIndex = moduleInstanceIndex;
					//noinspection UnnecessaryContinue
					continue;
				}
			} else if (lastRowId > lastPositiveModuleRowId) {
				positiveModuleInstanceIndex = moduleInstanceIndex;
				lastPositiveModuleRowId = lastRowId;
			}

		}
		// we need to ensure that the module that wrote the highest unsaved row id gets chosen. 
		// unsaved blobs have a negative row id so the lowest negative row id is actually the highest unsaved row id.
		int moduleInstanceIndex = negativeModuleInstanceIndex != -1 ? negativeModuleInstanceIndex : positiveModuleInstanceIndex;

		// -1 means no index had a matching last entry.
		if (moduleInstanceIndex == -1) return null;
		String id = moduleInstanceIds.get(moduleInstanceIndex);
		return regionModuleInstanceDescriptors.getByPersistentId(id);
	}

	TimeSeriesBlob getCancelableBlob(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
									 long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
		// Looks up the latest unsaved blob of a key by hash, using timeSeriesEquals to confirm the
		// match; returns null when none is buffered.
		int hashCode = LastBlobEntry.hash(timeSeriesGroup, moduleInstanceId, ensembleMembers, externalForecastTime, systemActivityDescriptor);
		LastBlobEntry cacheKey = lastUnsavedBlobs.get(hashCode,
				lastUnsavedBlobEntry -> lastUnsavedBlobEntry.blob.timeSeriesEquals(timeSeriesGroup, moduleInstanceId, ensembleMembers, externalForecastTime, systemActivityDescriptor));
		if (cacheKey == null) return null;
		return cacheKey.blob;
	}

	private TimeSeriesBlob getCancelableBlob(TimeSeriesBlob blob) {
		// A temporary entry built from the blob matches the stored entry of the same key.
		LastBlobEntry cacheEntry = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(blob));
		if (cacheEntry == null) return null;
		return cacheEntry.blob;
	}

	/**
	 * Cancels each blob that a merge marked deleted.
	 */
	private void cancelDeletedUnsavedBlobs(TimeSeriesBlob[] unsavedBlobs) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob deletedBlob : unsavedBlobs)
			if (deletedBlob.isDeleted()) cancelUnsavedTimeSeriesBlob(deletedBlob);
	}

	/**
	 * Reverses addToUnsaved. It undoes the accounting, marks the blob deleted, drops the buffer's
	 * reference and removes the key's entry only when it points to this blob. It then removes the
	 * row id from the group index.
	 */
	private void cancelUnsavedTimeSeriesBlob(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		assert blob != null;

		// Remove from administration
		unsavedBlobsMemorySize -= INT_MAP_ENTRY_MEM_SIZE;
		// The blob must be in the buffer.
		boolean removed = unsavedBlobs.remove(blob);
		assert removed;

		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

		// Remove blob data from memory
		assert !blob.isSaved();
		unsavedBlobsMemorySize -= blob.getMemorySize();
		unsavedBlobsMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		blob.markDeleted(lock);
		// When no caller still holds the blob, its count reaches zero here and it leaves
		// referencedBlobs.
		decrementReferenceCounter(blob);


		// If this blob is the cancellable blob remove it
		LastBlobEntry entry = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(blob));
		// A later blob of the same key may own the entry, and that entry must stay.
		if (entry != null && entry.blob == blob) {
			removed = lastUnsavedBlobs.remove(entry);
			assert removed;
			unsavedBlobsMemorySize -= LastBlobEntry.clasz.getShallowMemorySize();
		}

		removeRowIdFromIndex(timeSeriesGroup, blob.getRowId());
	}

	private void removeRowIdFromIndex(TimeSeriesGroup timeSeriesGroup, long rowId) {
		assert lock.isHeldByCurrentThread();
		// The blob's group must have an index.
		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		assert timeSeriesIndex != null;

		timeSeriesIndex.removeRowId(rowId);
		if (!timeSeriesIndex.isEmpty()) return;

		// The index memory was counted into the buffer when the index held a single blob, and it
		// is taken back when the index empties.
		unsavedBlobsMemorySize -= timeSeriesIndex.getMemUsage();

		indices[timeSeriesGroup.getIndex()] = null;
		if (timeSeriesGroup.isPlural() && getSortedReferencedBlobs(timeSeriesGroup) == null && storage.countBlobs(timeSeriesGroup) == 0)
			timeSeriesGroups.removePlural(timeSeriesGroup);
	}

	/**
	 * Writes the flush buffer to storage. It returns true when the buffer was empty, emptied by
	 * merging, or written. It returns false, and writes nothing, when pendingReceived is set and a
	 * non-temporary blob is buffered. Flushed blobs are appended to flushed when it is non-null.
	 */
	boolean flush(boolean pendingReceived, List<TimeSeriesBlob> flushed) throws Exception {
		assert lock.isHeldByCurrentThread();

		if (unsavedBlobs.isEmpty()) return true;

		if (pendingReceived && unsavedBlobsContainsNonTemporary()) return false;

		// Merge parameters, qualifiers
		mergeParametersQualifiersLocationsEnsembleMembers(null, null, null, Long.MIN_VALUE);

		// Blobs marked deleted by the merges leave the buffer before writing.
		removeDeletedFromFlushBuffer();
		if (unsavedBlobs.isEmpty()) return true;

		// Module runs are flushed before the blobs that refer to them are written.
		moduleRunDescriptors.flush();

		TimeSeriesBlob[] allToSave = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);

		// When the archive cache file is full, its rows are removed first.
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();

		// Monitor time consumed in this method
		long t0 = System.currentTimeMillis();

		// Write blobs in chunks
		int savedChunks = 0;
		// Chunks of at most 10 MiB (10485760 bytes) are written one at a time, so a failure loses
		// only the remaining chunks, which return to the buffer.
		TimeSeriesBlob[][] chunks = TimeSeriesBlob.toDatabaseChunks(allToSave, 10 * 1048576L);
		try {
			for (TimeSeriesBlob[] toSave : chunks) {
				// The negative row ids are captured before addAll, because storage gives each
				// saved blob its generated row id.
				long[] rowIds = TimeSeriesBlob.getRowIds(toSave);
				storage.addAll(toSave);

				// Per chunk, the blobs are marked saved and rekeyed to their new row ids. Their
				// data is then pinned in the load cache, and the buffer's reference is released.
				updateAdministrationForGeneratedRowId(toSave, rowIds);
				cacheSavedBlobs(toSave);
				decrementReferenceCounter(toSave);

				savedChunks++;
			}

			// flushed is filled only after every chunk was written.
			if (flushed != null) ObjectArrayUtils.forEach(allToSave, flushed::add);
		} finally {
			// Return the blobs of the chunks that were not saved to unsavedBlobs
			unsavedBlobs.clear();
			// The buffer is rebuilt from the chunks that were not saved, which is all chunks after
			// savedChunks. On success nothing is left, and the memory estimate is recomputed from
			// zero.
			lastUnsavedBlobs.clear();

			unsavedBlobsMemorySize = 0;
			for (int i = savedChunks; i < chunks.length; i++) {
				for (TimeSeriesBlob blob : chunks[i]) {
					unsavedBlobs.add(blob);
					LastBlobEntry cacheKey = new LastBlobEntry(blob);
					// Several blobs of one key leave one entry, whose size is counted once.
					if (!lastUnsavedBlobs.remove(cacheKey)) unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
					lastUnsavedBlobs.add(cacheKey);
					unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
					unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
					unsavedBlobsMemorySize += blob.getMemorySize();
				}
			}
		}

		if (log.isDebugEnabled())
			log.debug((System.currentTimeMillis() - t0) / 1000 + " seconds used for flushing " + allToSave.length + " time series blobs" +
					" with a total disk size of " + ByteSize.toString(TimeSeriesBlob.getDatabaseRowSize(allToSave)));

		// Reached only when every chunk was written, so interned periods of blobs still buffered
		// are kept on failure.
		unflushedPeriods.clear();
		return true;
	}

	/**
	 * Cancels every unsaved blob of the descriptor, working from a copy because cancelling changes
	 * unsavedBlobs.
	 */
	void cancelUnflushed(final SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();

		TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		ObjectArrayUtils.forEachWhere(blobs,
				unsavedTimeSeriesBlob -> unsavedTimeSeriesBlob.getSystemActivityDescriptor() == systemActivityDescriptor,
				this::cancelUnsavedTimeSeriesBlob);
	}

	/**
	 * Marks each blob saved. When storage gave a new row id, the index entry and the
	 * referencedBlobs key move from the old negative id to it. For example, -7 becomes 1234, and a
	 * running compaction is told about 1234.
	 */
	private void updateAdministrationForGeneratedRowId(TimeSeriesBlob[] savedBlobs, long[] rowIds) {
		assert lock.isHeldByCurrentThread();

		for (int i = 0; i < savedBlobs.length; i++) {
			TimeSeriesBlob blob = savedBlobs[i];

			// Mark blob as saved
			blob.markSaved(lock);

			long previousRowId = rowIds[i];
			assert previousRowId < 0;
			long generatedRowId = blob.getRowId();

			if (previousRowId != generatedRowId) {
				assert generatedRowId >= 0;

				TimeSeriesIndex timeSeriesIndex = getIndex(blob.getTimeSeriesGroup());
				assert timeSeriesIndex != null;
				timeSeriesIndex.replaceRowId(previousRowId, generatedRowId);

				TimeSeriesBlob indexBlob = referencedBlobs.remove(previousRowId);
				assert indexBlob == blob;
				assert blob.getReferenceCounter(lock) > 0;
				referencedBlobs.extend(generatedRowId, blob);

				if (addedBlobsAfterCompactStarted != null) addedBlobsAfterCompactStarted.add(generatedRowId);
			}
		}
	}

	/**
	 * Pins freshly saved blobs in the load cache and in the reference cache. The load cache is
	 * cleared first when the blobs would push it past loadCacheSize or a group holds more than
	 * 1000 referenced blobs.
	 */
	private void cacheSavedBlobs(TimeSeriesBlob[] blobs) {
		if (cachedLoadedBlobs.getMemorySize() + TimeSeriesBlob.getMemorySize(blobs) > loadCacheSize
				|| maxReferencedBlobsPerGroup > 1000)
			clearLoadCache();

		TimeSeriesBlob.incrementLoadCounter(blobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, null, lock);
		for (TimeSeriesBlob blob : blobs) {
			blob.incrementReferenceCounter(lock);
			cachedReferencedBlobs.add(blob);
		}
	}

	private void clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull() throws Exception {
		assert lock.isHeldByCurrentThread();

		// Does nothing while the file is below its maximum size.
		if (storage.getDirectDatabaseAndArchiveIntegrationCacheFileSize() < directDatabaseAndArchiveIntegrationCacheFileMaxSize)
			return;

		RowIdSet rowIds = new RowIdSet();
		storage.findArchiveIntegrationRowIds(rowIds);

		// Archive integration rows leave memory before the file they live in is cleared.
		remove(rowIds);

		if (log.isInfoEnabled())
			log.info("Time series download cache cleared after reaching " + ByteSize.toString(directDatabaseAndArchiveIntegrationCacheFileMaxSize));
		storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
	}

	private boolean unsavedBlobsContainsNonTemporary() {
		assert lock.isHeldByCurrentThread();

		for (TimeSeriesBlob unsavedBlob : unsavedBlobs)
			if (!unsavedBlob.getSystemActivityDescriptor().isTemporary()) return true;

		return false;
	}

	boolean hasUnsavedBlobs() {
		return !unsavedBlobs.isEmpty();
	}

	/**
	 * Merges unsaved blobs in a fixed order: parameters, qualifiers, locations, then ensemble
	 * members. A null group merges every candidate in the buffer.
	 */
	private void mergeParametersQualifiersLocationsEnsembleMembers(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
																   String ensembleId,
																   long externalForecastTime) throws Exception {
		mergeParameters(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		mergeQualifiers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		mergeLocations(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		mergeEnsembleMembers(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
	}

	/**
	 * Releases the buffer reference of every deleted blob and keeps the rest in their original
	 * order.
	 */
	private void removeDeletedFromFlushBuffer() {
		assert lock.isHeldByCurrentThread();

		TimeSeriesBlob[] allToSave = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		unsavedBlobs.clear();

		for (TimeSeriesBlob blob : allToSave) {
			if (blob.isDeleted()) {
				decrementReferenceCounter(blob);
			} else {
				unsavedBlobs.add(blob);
			}
		}
	}

	/**
	 * Takes the merge candidates and keeps each merged result as a new unsaved blob. It then
	 * cancels the candidates that the merge marked deleted.
	 */
	private void mergeEnsembleMembers(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, String ensembleId,
									  long externalForecastTime) throws Exception {
		TimeSeriesBlob[] cancelable = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeEnsembleMembers(cancelable, storage, unflushedPeriods,
				storage.getMaxIdUtfLength(), lock);
		keepNewBlobsInMemory(result);
		cancelDeletedUnsavedBlobs(cancelable);
	}

	private void mergeLocations(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, String ensembleId,
								long externalForecastTime) throws Exception {
		TimeSeriesBlob[] cancelable = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeLocations(cancelable, storage, unflushedPeriods,
				storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(cancelable);
		keepNewBlobsInMemory(result);
	}

	private void mergeParameters(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, String ensembleId,
								 long externalForecastTime) throws Exception {
		TimeSeriesBlob[] cancelable = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId, externalForecastTime);
		TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeParameters(cancelable, storage, unflushedPeriods,
				storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(cancelable);
		keepNewBlobsInMemory(result);
	}

	private void mergeQualifiers(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, String ensembleId,
								 long externalForecastTime) throws Exception {
		// Skips the merge when no latest unsaved blob has a qualifier set id.
		if (!hasQualifier(lastUnsavedBlobs)) return;

		TimeSeriesBlob[] cancelable = getLastUnsavedBlobsMergeableWith(timeSeriesGroup, moduleInstanceId, ensembleId,
				externalForecastTime);
		TimeSeriesBlob[] result = TimeSeriesBlobMergeUtils.mergeQualifiers(cancelable, storage, unflushedPeriods,
				storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(cancelable);
		keepNewBlobsInMemory(result);
	}

	private static boolean hasQualifier(Collection<LastBlobEntry> lastUnsavedBlobs) {
		for (LastBlobEntry lastUnsavedBlob : lastUnsavedBlobs)
			if (lastUnsavedBlob.blob.getTimeSeriesGroup().getQualifierSetId() != null) return true;
		return false;
	}

	/**
	 * Returns the latest unsaved blob of each key that only the flush buffer references. With a
	 * group given, only blobs of the same time series are kept, ignoring parameter, qualifier and
	 * location. The ensemble id must match only for ensemble groups, and the forecast time only
	 * when it is not Long.MIN_VALUE.
	 */
	private TimeSeriesBlob[] getLastUnsavedBlobsMergeableWith(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, String ensembleId,
															  long externalForecastTime) {

		assert timeSeriesGroup == null || timeSeriesGroup.isSingular();

		int cancelableCount = 0;
		TimeSeriesBlob[] cancelable = TimeSeriesBlob.clasz.emptyArray();
		for (LastBlobEntry entry : lastUnsavedBlobs) {
			TimeSeriesBlob blob = entry.blob;
			assert !blob.isSaved();

			// Check blob reference
			if (!isOnlyReferencedBySaveCache(blob)) continue;

			// Merge only blobs of the same time series, ignoring parameter, qualifier and location
			if (timeSeriesGroup != null) {
				if (!blob.getTimeSeriesGroup().equalsIgnoringParameterQualifierLocation(timeSeriesGroup) ||
						!TextUtils.equals(blob.getModuleInstanceId(), moduleInstanceId) ||
						timeSeriesGroup.isEnsemble() && !TextUtils.equals(blob.getEnsembleMembers().getEnsembleId(), ensembleId) ||
						externalForecastTime != Long.MIN_VALUE && externalForecastTime != blob.getExternalForecastingStartTime())
					continue;
			}

			// Add cancelable blob
			cancelable = TimeSeriesBlob.clasz.ensureCapacity(cancelable, cancelableCount + 1);
			cancelable[cancelableCount++] = blob; // assert reference to blob is only from unsavedBlobs
		}
		return TimeSeriesBlob.clasz.resizeArray(cancelable, cancelableCount);
	}

	private boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
		assert !blob.isSaved();
		// A count of exactly 1 means the flush buffer holds the only reference, so merging cannot
		// affect a caller.
		if (blob.getReferenceCounter(lock) != 1) return false;
		return true;
	}

	private void keepNewBlobsInMemory(TimeSeriesBlob[] resultBlobs) throws Exception {
		for (TimeSeriesBlob inBlob : resultBlobs)
			keepNewBlobInMemory(inBlob, null);

	}

	/**
	 * Turns a new blob into an unsaved, indexed, referenced one. It gets the next negative row id
	 * and an interned period, is added to its group index, is registered in the referenced maps
	 * and joins the flush buffer. The row id must still be -1 on entry.
	 */
	private void keepNewBlobInMemory(TimeSeriesBlob blob, Set<TimeSeriesGroup> taskRunTimeSeries) throws Exception {

		assert lock.isHeldByCurrentThread();
		assert blob.getRowId() == -1;

		// Assign a negative row id for unsaved blobs
		blob.setRowId(unsavedRowId--);

		// Add period
		blob.setPeriod(addUnflushedPeriodIfAbsent(blob.getPeriod()));

		// Update administration
		extendIndex(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getRowId(),
				blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(),
				taskRunTimeSeries);

		// If not yet registered in memory register
		boolean notRegistered = keepBlobInMemory(blob);
		// A brand-new blob cannot already be registered.
		assert notRegistered;

		// Store blob in administration that it needs flushing
		addToUnsaved(blob);
	}

	/**
	 * Puts an existing blob back into the flush buffer so the next flush writes it again.
	 */
	void saveAsPermanent(TimeSeriesBlob blob) {
		blob.markUnsaved(lock);
		addToUnsaved(blob);
	}

	/**
	 * Adds a blob to the flush buffer with its own reference and charges its memory to
	 * unsavedBlobsMemorySize.
	 */
	private void addToUnsaved(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();
		blob.incrementReferenceCounter(lock);

		assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
		assert !blob.isSaved();

		unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
		unsavedBlobs.add(blob);
		LastBlobEntry lastUnsavedBlobEntry = new LastBlobEntry(blob);
		// remove returns true when the key already had an entry, whose size was already counted;
		// the new entry replaces it.
		if (!lastUnsavedBlobs.remove(lastUnsavedBlobEntry)) unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
		lastUnsavedBlobs.add(lastUnsavedBlobEntry);

		// Count the index memory once, when the index holds only this blob
		TimeSeriesIndex timeSeriesIndex = getIndex(blob.getTimeSeriesGroup());
		assert timeSeriesIndex != null;
		// The index memory is charged only when this blob is the index's single entry, so each
		// index is counted once.
		if (timeSeriesIndex.size() == 1) unsavedBlobsMemorySize += timeSeriesIndex.getMemUsage();

		unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
		unsavedBlobsMemorySize += blob.getMemorySize();
	}

	void clearCache(TimeSeriesBlobsCache cache) {
		decrementLoadCounter(cache, false);
	}

	/**
	 * @param permanent referenced blobs to load
	 * @param cache     temporary loaded blob structure
	 * @return if the blobs are loaded successfully
	 */
	boolean tryLoad(TimeSeriesBlob[] permanent, TimeSeriesQueries queries, TimeSeriesBlobsCache cache, boolean includeHistoricalTemporary) throws Exception {
		// Loads data for referenced, unmerged blobs. A temporary cache first pins what is already
		// loaded. The caller's previous cache is then released, and only the blobs still needing
		// data are read. finally moves all blobs into the caller's cache and releases the
		// temporary pins. The result is storage's load result.
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		assert lock.isHeldByCurrentThread();
		assert permanent.length > 0;

		// Every blob must be referenced and not merged, or an IllegalArgumentException is thrown.
		for (TimeSeriesBlob blob : permanent) {
			if (blob.getReferenceCounter(lock) == 0)
				throw new IllegalArgumentException("Invalid reference to blob object:" + blob);
			if (blob.getMergedBlob(lock) != null)
				throw new IllegalArgumentException("blob.getMergedBlob(lock) != null " + blob);
		}

		TimeSeriesBlobsCache loaded = new TimeSeriesBlobsCache(permanent.length);
		TimeSeriesBlob.incrementLoadCounter(permanent, queries, cachedLoadedBlobs, loaded, lock);

		// Releasing the caller's old cache after pinning lets blobs in both survive, while freeing
		// the rest before the read.
		decrementLoadCounter(cache, false);

		TimeSeriesBlob[] notLoaded = TimeSeriesBlob.getLoadRequiredBlobs(permanent, queries);

		try {
			return loadFromStorage(notLoaded, queries, includeHistoricalTemporary, loaded);
		} finally {
			// Runs even when loading throws, so the caller's cache always holds the permanent
			// blobs.
			TimeSeriesBlob.incrementLoadCounter(permanent, queries, cachedLoadedBlobs, cache, lock);
			decrementLoadCounter(loaded, false);
		}
	}

	/**
	 * @param extraLimit if the remaining bytes do not fit within the load cache size, only load until the limit is reached
	 * @return boolean if loaded successfully
	 */
	private boolean loadFromStorage(TimeSeriesBlob[] notLoaded, TimeSeriesQueries queries,
									boolean includeHistoricalTemporary, TimeSeriesBlobsCache extraLimit) throws Exception {
		// Loads blobs in tiers that fit loadCacheSize. The extraLimit cache counts against the
		// budget. For example, with a 20 MiB budget, 15 MiB cached, 2 MiB in extraLimit and 6 MiB
		// required, 15 + 6 is over budget. The load cache is released, and 2 + 6 then fits, so all
		// blobs are loaded. If that still does not fit, only the queried parts are loaded, or
		// blobs up to the byte limit.
		assert lock.isHeldByCurrentThread();

		// Check if needed
		if (notLoaded.length == 0) return true;

		// A full archive cache file is cleared before reading.
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();

		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());
		// If sufficient capacity automatically extend arrays
		long requiredByteCount = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(notLoaded, TimeSeriesQueries.ALL, loadCacheSize);
		// The larger of the two caches is compared, so the full load happens only when both fit.
		if (Math.max(extraLimit.getMemorySize(), cachedLoadedBlobs.getMemorySize()) + requiredByteCount < loadCacheSize)
			return storage.loadBytes(notLoaded, TimeSeriesQueries.ALL, includeHistoricalTemporary, lock);

		// Insufficient capacity, at least release referenced blobs from memory
		decrementLoadCounter(cachedLoadedBlobs, false);

		// After releasing the load cache only extraLimit still counts.
		if (extraLimit.getMemorySize() + requiredByteCount < loadCacheSize)
			return storage.loadBytes(notLoaded, TimeSeriesQueries.ALL, includeHistoricalTemporary, lock);

		// Still insufficient capacity, load time series that can be loaded within capacity
		if (extraLimit.getMemorySize() + TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(notLoaded, queries, loadCacheSize) < loadCacheSize)
			return storage.loadBytes(notLoaded, queries, includeHistoricalTemporary, lock);

		// As a last resort, only the prefix of blobs that fits within loadCacheSize is loaded.
		return storage.loadBytes(TimeSeriesBlob.getLoadableTillByteCount(notLoaded, queries, loadCacheSize), queries, includeHistoricalTemporary, lock);
	}

	/**
	 * Releases the load pins of a cache and removes the entries. With
	 * removeMarkedAsDeletedBlobsOnly it releases only deleted blobs and compacts; otherwise it
	 * releases everything and clears the cache. A null cache is ignored.
	 */
	private void decrementLoadCounter(TimeSeriesBlobsCache cache, boolean removeMarkedAsDeletedBlobsOnly) {
		assert lock.isHeldByCurrentThread();
		if (cache == null) return;
		for (int i = 0, size = cache.size(); i < size; i++) {
			TimeSeriesBlob blob = cache.getBlob(i);
			if (!removeMarkedAsDeletedBlobsOnly || blob.isDeleted()) {
				cache.remove(i, lock);
				decrementLoadCounter(blob, cache.getSubBlobIndex(i));
			}
		}
		if (removeMarkedAsDeletedBlobsOnly) cache.compact();
		else cache.clear();
	}

	private void decrementLoadCounter(TimeSeriesBlob blob, int subBlobIndex) {
		// 65535 means all sub blobs, so the count is ensemble members × group size; for example, 3
		// members × 4 groups releases 12 load and reference pairs.
		if (subBlobIndex == 65535) { // All sub blobs
			for (int i = 0, size = blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size(); i < size; i++) {
				blob.decrementLoadCounter(i, lock);
				blob.decrementReferenceCounter(lock);
			}
		} else {
			blob.decrementLoadCounter(subBlobIndex, lock);
			blob.decrementReferenceCounter(lock);
		}
		// A blob left with no references leaves memory.
		if (blob.getReferenceCounter(lock) == 0) removeBlobFromMemory(blob);
	}

	long getLoadCacheSize() {
		return loadCacheSize;
	}

	/**
	 * The new size applies from the next load or flush check; the reference cache budget is not
	 * adjusted.
	 */
	void setLoadCacheSize(long newLoadCacheSize) {
		loadCacheSize = newLoadCacheSize;
	}

	long getReferenceCacheSize() {
		return referenceCacheSize;
	}

	void setReferenceCacheSize(long newReferenceCacheSize) {
		referenceCacheSize = newReferenceCacheSize;
	}

	long getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	void setUnsavedBlobsMaxMemorySizeBeforeFlush(long unsavedBlobsMaxMemorySizeBeforeFlush) {
		this.unsavedBlobsMaxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	/**
	 * Counts the visible blobs. When storage cannot count (it returns -1), the index sizes are
	 * summed, which include unsaved blobs. Otherwise the unsaved blobs are added to storage's
	 * count. Unsaved region config blobs and stored SSD blobs of the remembered region config
	 * descriptors are then subtracted.
	 */
	int size() throws Exception {
		int size = storage.countBlobs();
		if (size == -1) {
			size = 0;
			for (TimeSeriesIndex timeSeriesIndex : indices)
				if (timeSeriesIndex != null) size += timeSeriesIndex.size();
		} else size += unsavedBlobs.size();

		size -= getUnsavedRegionConfigBlobsCount();

		if (regionConfigRatingCurveDescriptor != null)
			size -= storage.countSsdBlobs(regionConfigRatingCurveDescriptor);
		if (regionConfigLookupTableDescriptor != null)
			size -= storage.countSsdBlobs(regionConfigLookupTableDescriptor);
		if (regionConfigHistoricalEventDescriptor != null)
			size -= storage.countSsdBlobs(regionConfigHistoricalEventDescriptor);
		return size;
	}

	int getIndexedBlobCount() {
		int size = 0;
		for (TimeSeriesIndex timeSeriesIndex : indices)
			if (timeSeriesIndex != null) size += timeSeriesIndex.size();
		return size;
	}

	/**
	 * Counts distinct time series keys over all indices.
	 */
	int getIndexedTimeSeriesCount() {
		TimeSeriesKeys keys = new TimeSeriesKeys();
		keys.ensureCapacity(timeSeriesGroups.singularCount());
		for (TimeSeriesIndex timeSeriesIndex : indices)
			if (timeSeriesIndex != null) timeSeriesIndex.findTimeSeriesKeys(moduleInstanceIds, keys);
		return keys.size();
	}

	private int getUnsavedRegionConfigBlobsCount() {
		int blobCount = 0;
		for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
			if (!unsavedBlob.isRegionConfigBlob()) continue;
			blobCount++;
		}
		return blobCount;
	}

	int getTimeSeriesArrayCount() {
		int timeSeriesArrayCount = 0;
		for (TimeSeriesIndex timeSeriesIndex : indices)
			if (timeSeriesIndex != null) timeSeriesArrayCount += timeSeriesIndex.getTimeSeriesArrayCount();
		return timeSeriesArrayCount;
	}

	int getTimeSeriesIndexCount() {
		return ObjectArrayUtils.countNonNull(indices, 0, indices.length);
	}

	int count(TimeSeriesGroup timeSeriesGroup) {
		TimeSeriesIndex timeSeriesIndex = getIndex(timeSeriesGroup);
		if (timeSeriesIndex == null) return 0;
		return timeSeriesIndex.size();
	}

	/**
	 * Releases the load cache, then the reference cache, so blobs fall into the row-id cache. That
	 * cache and storage's memory cache are cleared afterwards.
	 */
	void clearCaches() {
		clearLoadCache();
		clearReferenceCache();
		cache.clear();
		storage.clearMemoryCache();
	}

	private void updateMaxReferencedBlobsPerGroup() {
		int maxSize = 0;
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		// Only slots of groups that still exist are scanned, up to the smaller of the array length
		// and maxIndex + 1.
		for (int i = 0, len = Math.min(sortedReferencedBlobs.length(), timeSeriesGroups.getMaxIndex() + 1); i < len; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = sortedReferencedBlobs.get(i);
			if (set != null) maxSize = Math.max(maxSize, set.size());
		}
		this.maxReferencedBlobsPerGroup = maxSize;
	}

	/**
	 * Deletes the run's temporary time series in storage, adds the row ids of its temporary
	 * unsaved blobs, and removes them all from memory.
	 */
	void deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
		assert lock.isHeldByCurrentThread();

		long[] rowIds = storage.deleteTemporaryTimeSeries(systemActivityDescriptor);

		RowIdSet rowIdSet = new RowIdSet(rowIds);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isTemporary() || blob.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
			rowIdSet.add(blob.getRowId());
		}

		remove(rowIdSet);
	}

	void deleteTemporary(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();

		RowIdSet rowIds = new RowIdSet(blobs.length);
		for (TimeSeriesBlob blob : blobs) rowIds.add(blob.getRowId());

		remove(rowIds);
	}

	/**
	 * Same as above for all temporary time series of every run.
	 */
	void deleteTemporary() {
		assert lock.isHeldByCurrentThread();

		long[] rowIds = storage.deleteTemporary();

		RowIdSet rowIdSet = new RowIdSet(rowIds);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isTemporary()) continue;
			rowIdSet.add(blob.getRowId());
		}

		remove(rowIdSet);
	}

	/**
	 * Collects the unsaved rows and stored rows of the modifiers and removes them from memory.
	 * Storage is asked to delete only when at least one row was found.
	 */
	TimeSeriesGroup[] delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();

		RowIdSet rowIds = new RowIdSet(10);

		for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
			// Descriptors are matched by identity.
			if (!ObjectArrayUtils.containsReference(modifierDescriptors, unsavedBlob.getModifierDescriptor())) continue;
			rowIds.add(unsavedBlob.getRowId());
		}

		for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
			storage.findModifierRowIds(modifierDescriptor, rowIds);

		if (!rowIds.isEmpty()) storage.delete(modifierDescriptors);

		return remove(rowIds);
	}

	void scanFull(RowIdList rowIds, TimeSeriesBlobsStorage.RowScanCallBack callback, boolean readBlob) throws Exception {
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors, rowIds, callback, readBlob, lock);
	}

	void scanFull(TimeSeriesQueries queries, TimeSeriesBlobsStorage.RowScanCallBack callback, boolean readBlob) throws Exception {
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		RowIdList rowIds = getRowIds(queries);
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors, rowIds, callback, readBlob, lock);
	}

	/**
	 * Returns the task run with the latest approval time among the blobs matching queries, or null
	 * when none is approved. With >, the first of equal times wins.
	 */
	TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws Exception {
		assert queries.arePluralGroupsAdded(timeSeriesGroups.getPluralVersion());

		RowIdList rowIds = getRowIds(queries);

		TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
		TaskRunDescriptor approvedTaskRunDescriptor = null;
		try {
			long approvedTime = Long.MIN_VALUE;
			for (TimeSeriesBlob blob : blobs) {
				TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
				if (taskRunDescriptor == TaskRunDescriptor.NONE) continue;
				if (taskRunDescriptor.getStatus().isApproved() && taskRunDescriptor.getApprovedTime() > approvedTime) {
					approvedTaskRunDescriptor = taskRunDescriptor;
					approvedTime = approvedTaskRunDescriptor.getApprovedTime();
				}
			}
		} finally {
			decrementReferenceCounter(blobs);
		}

		return approvedTaskRunDescriptor;
	}

	/**
	 * Runs the index extension twice: first with false, then with true on the first result, over
	 * the same needed indices.
	 */
	Period extendIrregularTimeStepPeriod(Period totalPeriod, boolean fromCombination, boolean fromCell, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, long externalForecastTime, SystemActivityDescriptor whatIfSystemActivityDescriptor, ModuleRunChain treePruningModuleRunChain) {
		findNeededIndices(timeSeriesGroup);
		Period timeBeforePeriod = TimeSeriesIndex.extendIrregularTimeStepPeriod(neededIndices, 0, neededIndicesCount, moduleInstanceIds, moduleInstanceId, ensembleMember, totalPeriod, fromCombination, fromCell, externalForecastTime, whatIfSystemActivityDescriptor, treePruningModuleRunChain, false);
		return TimeSeriesIndex.extendIrregularTimeStepPeriod(neededIndices, 0, neededIndicesCount, moduleInstanceIds, moduleInstanceId, ensembleMember, timeBeforePeriod, fromCombination, fromCell, externalForecastTime, whatIfSystemActivityDescriptor, treePruningModuleRunChain, true);
	}

	/**
	 * Returns the latest value time before timeBefore over all needed indices, or Long.MIN_VALUE
	 * when none is found.
	 */
	long getLastTimeBefore(long timeBefore, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember, SystemActivityDescriptor whatIfSystemActivityDescriptor, TaskRunDescriptor dependentTaskRunDescriptor, long externalForecastTime, ModuleRunChain treePruningModuleRunChain) {
		findNeededIndices(timeSeriesGroup);
		TimeSeriesIndex[] indices = neededIndices;
		long lastValueDateTime = Long.MIN_VALUE;
		for (int i = 0, size = neededIndicesCount; i < size; i++) {
			long index = indices[i].getLastTimeBefore(timeBefore, moduleInstanceIds, moduleInstanceId, ensembleMember, whatIfSystemActivityDescriptor, treePruningModuleRunChain, dependentTaskRunDescriptor, externalForecastTime);
			if (index >= lastValueDateTime) lastValueDateTime = index;
		}
		return lastValueDateTime;
	}

	long getDefaultExpiryTimeSpanMillis() {
		return defaultExpiryTimeSpanMillis;
	}

	/**
	 * Adds the shallow size of the index array, each index, the module id list, the constant
	 * arrays and storage's index memory.
	 */
	long getIndexMemUsage() {
		long memorySize = MemorySizeUtils.getShallowSizeOf(indices);
		for (TimeSeriesIndex timeSeriesIndex : indices)
			if (timeSeriesIndex != null) memorySize += timeSeriesIndex.getMemUsage();
		memorySize += moduleInstanceIds.getShallowMemorySize();
		memorySize += constantModuleInstanceIndexArrays.getMemorySize();
		memorySize += storage.getIndexMemoryUsage();
		return memorySize;
	}

	int getIndexedPeriodsCount() {
		return storage.getPeriodsCount();
	}

	long getIndexedPeriodsMemoryUsage() {
		return storage.getPeriodsMemUsage();
	}

	/**
	 * Estimates the cache footprint: the sorted map array and the referenced map overhead. For
	 * each sorted map it adds its overhead, 24 bytes per entry and the memory of each blob. The
	 * load cache shell and 4 bytes per pinned reference are added last.
	 */
	long getCacheMemUsage() {
		long memUsage = MemorySizeUtils.OBJECT_HEADER_SIZE;
		AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		memUsage += MemorySizeUtils.getShallowSizeOfObjectArray(sortedReferencedBlobs.length());
		memUsage += referencedBlobs.getShallowMemUsage();
		for (int i = 0, length = sortedReferencedBlobs.length(); i < length; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = this.sortedReferencedBlobs.get(i);
			if (set == null) continue;
			memUsage += BASIC_TREE_MAP_MEM_SIZE + set.size() * TREE_SET_ENTRY_MEM_SIZE;
			for (TimeSeriesBlob blob : set.keySet())
				memUsage += blob.getMemorySize();
		}

		memUsage += cachedLoadedBlobs.getShallowMemorySize();
		memUsage += ARRAY_LIST_ENTRY_MEM_SIZE * cachedReferencedBlobs.size();
		return memUsage;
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

	void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup resolvedTimeSeriesGroup, EnsembleMember ensembleMember, byte[] rawBlobBytes, Exception exception) {
		storage.analyzeBlobCorruption(blob, resolvedTimeSeriesGroup, ensembleMember, rawBlobBytes, exception, lock);
	}

	/**
	 * Deletes in storage first, then removes the blobs' rows from memory and returns the changed
	 * groups.
	 */
	TimeSeriesGroup[] delete(TimeSeriesBlob[] data) throws Exception {
		storage.delete(data);
		long[] rowIds = TimeSeriesBlob.getRowIds(data);
		return remove(new RowIdSet(rowIds));
	}

	Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getViewPeriodsForLocalModificationPeriod(Period viewPeriod) throws Exception {
		RowIdList rowIds = getLocalModificationPeriodRowIds(viewPeriod);
		return rowIds.getPeriodPerTimeSeries();
	}

	Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> getManualViewPeriodsForBlobCreationPeriod(Period viewPeriod) throws Exception {
		RowIdList rowIds = getLocalModificationPeriodRowIdsForManual(viewPeriod);
		return rowIds.getPeriodPerTimeSeries();
	}

	/**
	 * Calls may nest; only the first sets the start time, resets the expected total and records
	 * storage's read bytes as the baseline.
	 */
	void markDatabaseReading() {
		if (databaseReadCounter.incrementAndGet() != 1) return;
		databaseReadStartTime.set(System.currentTimeMillis());
		totalBlobSizeToReadFromDatabase.set(0);
		databaseReadBytesAtStartRead.set(storage.getTotalDatabaseReadBytes());
	}

	/**
	 * Only the last finisher resets storage's average read speed.
	 */
	void markDatabaseReadingFinished() {
		if (databaseReadCounter.decrementAndGet() != 0) return;
		storage.resetAverageBytesPerSecond();
	}

	long getDatabaseReadStartTime() {
		if (databaseReadCounter.get() == 0) return Long.MIN_VALUE;
		return databaseReadStartTime.get();
	}

	long getTotalDatabaseReadBytes() {
		return storage.getTotalDatabaseReadBytes();
	}

	/**
	 * Before the first refresh, or while the scan is unfinished, the scan progress is returned.
	 * With no reads pending or nothing expected it returns 1. Otherwise it returns bytes read
	 * since the start divided by bytes expected, capped at 0.999. For example, 250 of 1000 bytes
	 * gives 0.25.
	 */
	double getDatabaseReadProgress() {
		float scanReadProgress = storage.getScanProgress();
		if (!refreshed) return scanReadProgress;
		if (databaseReadCounter.get() == 0) return 1; // No pending tasks
		if (scanReadProgress != 1) return scanReadProgress;
		long totalSizeToRead = totalBlobSizeToReadFromDatabase.get();
		if (totalSizeToRead == 0) return 1;

		long databaseReadBytesAtStart = databaseReadBytesAtStartRead.get();
		long totalDatabaseReadBytes = storage.getTotalDatabaseReadBytes();

		long totalDatabaseReadSize = totalDatabaseReadBytes - databaseReadBytesAtStart;

		assert totalDatabaseReadSize >= 0;

		if (totalDatabaseReadSize >= totalSizeToRead) return 0.999;
		return (double) totalDatabaseReadSize / (double) totalSizeToRead; // Always below one
	}

	Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity()
			throws Exception {
		// Storage's earliest creation time per system activity is merged with the unsaved blobs.
		Map<SystemActivityDescriptor, Long> creationTimeMap =
				storage.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(systemActivityDescriptors);

		for (TimeSeriesBlob unsaved : unsavedBlobs) {
			// put stores the unsaved time and returns the old one; a smaller or equal old time is
			// put back. For example, stored 100 and unsaved 80 keeps 80, while unsaved 120
			// restores 100.
			Long previous = creationTimeMap.put(unsaved.getSystemActivityDescriptor(), unsaved.getCreationTime());
			if (previous == null || previous > unsaved.getCreationTime()) continue;
			creationTimeMap.put(unsaved.getSystemActivityDescriptor(), previous);
		}

		return creationTimeMap;
	}

	// Calculate the size byte representation in memory
	@Override
	public long getMemorySize() {
		// Adds this object's shallow size, getCacheMemUsage and getIndexMemUsage.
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

	void logReferences() {
		assert lock.isHeldByCurrentThread();
		// Logs every referenced blob at info level.
		for (LongMap.Entry<TimeSeriesBlob> entry : referencedBlobs.entrySet())
			if (log.isInfoEnabled()) log.info("Referenced blob " + entry.getValue());
	}

	boolean isReferenced(TimeSeriesBlob blob) {
		return blob.getReferenceCounter(lock) > 0;
	}

	boolean isMerged(TimeSeriesBlob blob) {
		return blob.getMergedBlob(lock) != null;
	}

	/**
	 * Adds the keys from sample-valued indices whose location id sequence contains the filter's
	 * location; other indices are skipped.
	 */
	@SuppressWarnings("ObjectAllocationInLoop")
	void findSampleTimeSeriesKeys(Sample filter, TimeSeriesKeys timeSeriesKeys) {
		for (TimeSeriesIndex in : indices) {
			if (in == null || in.getTimeSeriesGroup() == TimeSeriesGroup.REMOVED) continue;
			if (in.getTimeSeriesGroup().getValueType() != TimeSeriesValueType.SAMPLE) continue;
			if (!IdsCompressUtils.containsId(in.getTimeSeriesGroup().getLocationIdSequence(), filter.getLocationId()))
				continue;

			in.findTimeSeriesKeys(filter, moduleInstanceIds, timeSeriesKeys);
		}
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return storage.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}


	void close() throws Exception {
		storage.close();
	}

	/**
	 * Entry of lastUnsavedBlobs for one time series key. The hash is built from the key, and
	 * equals compares blobs with timeSeriesEquals, so two blobs of the same key match.
	 */
	private static final class LastBlobEntry extends Entry {
		public static final Clasz<LastBlobEntry> clasz = Clasz.get(LastBlobEntry[]::new);

		private final TimeSeriesBlob blob;

		private LastBlobEntry(TimeSeriesBlob blob) {
			super(hash(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));
			this.blob = blob;
		}

		/**
		 * Parts left at their defaults do not change the hash: a null module instance, the
		 * ONLY_MAIN ensemble or Long.MIN_VALUE forecast time.
		 */
		private static int hash(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
								long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
			int hashCode = timeSeriesGroup.hashCode();
			if (moduleInstanceId != null) hashCode = 31 * hashCode + moduleInstanceId.hashCode();
			if (ensembleMembers != Ensemble.ONLY_MAIN) hashCode = 31 * hashCode + ensembleMembers.hashCode();
			if (externalForecastingStartTime != Long.MIN_VALUE)
				hashCode = 31 * hashCode + Long.hashCode(externalForecastingStartTime);
			return hash(31 * hashCode + systemActivityDescriptor.hashCode());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			// getClass equality keeps subclasses from matching.
			return blob.timeSeriesEquals(((LastBlobEntry) obj).blob);
		}
	}

	/**
	 * Blob ids come from storage per system activity; addWithoutFlush uses this to renumber late
	 * blobs.
	 */
	public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		return storage.newBlobId(systemActivityDescriptor);
	}

	long newCreationTime() throws Exception {
		return storage.getCurrentTime();
	}

	void addPluralsInsideLock(TimeSeriesQueries queries) {
		// The plural version and the group count are passed with this lock, so the queries can add
		// the plural groups that exist now.
		queries.addPlurals(getTimeSeriesGroups().getPluralVersion(), getTimeSeriesGroups().getMaxIndex() + 1, lock);
	}
}
