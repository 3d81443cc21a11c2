/*
 * Keeps the in-memory side of a time series blob store on top of a `TimeSeriesBlobsStorage` that
 * persists rows. It holds, per time series group index, a `TimeSeriesIndex` of local int ids and
 * periods. It reference-counts blob objects through `referencedBlobs` and the sorted per-group
 * skip lists, and parks unreferenced saved blobs in a size-bounded `Cache`. New blobs get negative
 * temporary ids and wait in `unsavedBlobs` until `flush` writes them, rekeys them to storage ids
 * and drops their save reference. Callers must bracket work with one of the `lock` variants and
 * the matching `unlock(dispatchThread)`, and must pair each `incrementReferenceCounter` with
 * `decrementReferenceCounter`.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EmptyIterator;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.ExtendedReentrantReadWriteLock;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {
	private static final Logger log = Logger.getLogger(TimeSeriesBlobsImpl.class);
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils
			.getShallowSizeOfInstanceOf(TimeSeriesBlobsImpl.class);
	/**
	 * Estimated cost charged to `shallowMemorySize` when `keepBlobInMemory` creates a group's skip
	 * list, and credited back by `removeBlobFromMemory` when that list becomes empty;
	 * `getCacheMemUsage` also adds it once per live list.
	 */
	private static final long BASIC_TREE_MAP_MEM_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TreeSet.class)
			+ MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentSkipListSet.class);
	/**
	 * Per-entry estimate of 24 bytes, used only by `getCacheMemUsage` to price each key in a
	 * group's sorted skip list.
	 */
	private static final long TREE_SET_ENTRY_MEM_SIZE = 3 * 8;
	/**
	 * 16 bytes charged to `unsavedBlobsMemorySize` by `addToUnsaved` for each queued blob and
	 * credited back by `cancelUnsavedTimeSeriesBlob`.
	 */
	private static final long INT_MAP_ENTRY_MEM_SIZE = 4 * 4;
	private static final long ARRAY_LIST_ENTRY_MEM_SIZE = 4;
	/**
	 * 40 bytes per blob reference, charged both to `shallowMemorySize` when a blob becomes
	 * referenced and to `unsavedBlobsMemorySize` when a blob is queued for saving.
	 */
	private static final long BLOB_REFERENCE_MEM_SIZE = 5 * 8;
	/**
	 * Passed into every blob counter accessor and into storage calls, so counters and storage
	 * reads are checked against the same lock that the `lock` and `lockWithoutStorage` methods
	 * take.
	 */
	private final ExtendedReentrantLock lock = new ExtendedReentrantLock();
	/**
	 * Budget for `additionalLoadedMemorySize`: 20 * 1024 * 1024 = 20971520 bytes. `flush` and
	 * `loadFromStorage` empty the load cache when a load would push the total past it.
	 */
	private long loadCacheSize = 20 * 1024 * 1024;
	/**
	 * The property is in megabytes and is converted to bytes; the default 10 gives 10485760.
	 * `isFlushRequired` and `addModifier` compare `unsavedBlobsMemorySize` against it.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10)
			* 1024L * 1024L;
	/**
	 * Ceiling on `shallowMemorySize` (10485760 bytes by default). When it is exceeded,
	 * `cachedReferencedBlobs` is emptied and no new blobs are pinned in it.
	 */
	private long referenceCacheSize = 10L * 1024L * 1024L;
	private final TimeSeriesBlobsStorage storage;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleRunDescriptors moduleRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;
	private final ExternalTables externalTables;
	/**
	 * Insertion order matters: `flush` writes blobs in this order and takes `maxSavedLocalIntId`
	 * from the last one, and `removeOrRetain` walks a copy backwards from newest to oldest.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<TimeSeriesBlob>();
	/**
	 * Newest unsaved blob per group. These are the only candidates the merge methods consider; the
	 * map is cleared by `flush` and loses its entry when that blob is cancelled.
	 */
	private final Map<TimeSeriesGroup, TimeSeriesBlob> lastUnsavedBlobs = new HashMap<TimeSeriesGroup, TimeSeriesBlob>();
	/**
	 * Next temporary local int id for an unsaved blob, counting down from -2. It cannot collide
	 * with saved ids, which are zero or more (`removeBlobFromMemory` caches only those), or with
	 * -1, which `keepNewBlobInMemory` asserts as the not-yet-assigned value.
	 */
	private int unsavedLocalIntId = -2;
	/**
	 * Each entry holds one extra reference, so the blob stays in `referencedBlobs` after its
	 * callers release it. `clearReferenceCache` and `removeDeletedFromReferenceCache` give those
	 * references back.
	 */
	private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);
	/**
	 * Holds saved blobs whose reference counter dropped to zero, keyed by local int id and
	 * weighted by `getMemorySize()`. `incrementReferenceCounter` takes a blob back out of it
	 * before going to storage.
	 */
	private final Cache<Integer, TimeSeriesBlob> cache;
	/**
	 * Estimated bookkeeping bytes of referenced blobs and their skip lists. It is raised in
	 * `keepBlobInMemory`, lowered in `removeBlobFromMemory` and compared with
	 * `referenceCacheSize`.
	 */
	private long shallowMemorySize = 0;
	/**
	 * Blobs whose loaded bytes are kept by the store itself. Each entry carries a load count and a
	 * reference, and `decrementLoadCounter` releases both.
	 */
	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);
	/**
	 * Estimated bytes held loaded through load counters. Raised by
	 * `TimeSeriesBlob.incrementLoadCounter` results and lowered entry by entry in
	 * `decrementLoadCounter`.
	 */
	private long additionalLoadedMemorySize = 0;
	private final long defaultExpiryTimeSpanMillis;
	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;
	/**
	 * Maps local int id to the single in-memory instance of every blob that currently has a
	 * reference. `keepBlobInMemory` adds entries, `removeBlobFromMemory` removes them, and `flush`
	 * rekeys them from temporary to saved ids.
	 */
	private final IntMap<TimeSeriesBlob> referencedBlobs = new IntMap<TimeSeriesBlob>();
	/**
	 * One skip list per group index, holding that group's referenced blobs in their natural order.
	 * When it must grow, the whole array is replaced through this volatile field. Readers such as
	 * `newToOldIterator` copy the field into a local first, so they see either the old array or
	 * the new one.
	 */
	private volatile AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = new AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>>(
			0);
	/**
	 * Slot per group index. A slot can hold an index of another group that shares the number, so
	 * lookups go through `getIndex`, which checks group identity.
	 */
	private TimeSeriesIndex[] indices = TimeSeriesIndex.EMPTY_ARRAY;
	/**
	 * Sum of spare capacity across all indices. `extendIndex` calls `trimIndicesToSize` once it
	 * passes 1 MB.
	 */
	private long unusedIndexMemSize = 0;
	/**
	 * Estimated bytes of blobs waiting for `flush`, including the memory of each index the first
	 * time it gets an entry. It is reset to zero when the buffer is written.
	 */
	private long unsavedBlobsMemorySize = 0;
	private boolean savingTemporaryBlobs = false;
	private ModifierDescriptor lastWrittenModifier = null;
	private int maxSavedLocalIntId = -1;
	/**
	 * Periods of unsaved blobs that storage does not know yet. Keeping one instance per period
	 * lets unsaved blobs share them; `flush` clears the list once the rows are written.
	 */
	private final UniqueList<Period> unflushedPeriods = new UniqueList<Period>(100);
	/**
	 * `databaseReadStartTime`, `databaseReadCounter`, `databaseReadBytesAtStartRead` and
	 * `totalBlobSizeToReadFromDatabase` feed `getDatabaseReadProgress`. The counter lets
	 * `markDatabaseReading` calls nest, so only the outermost call resets the others.
	 */
	private final AtomicLong databaseReadStartTime = new AtomicLong(Long.MIN_VALUE);
	private final AtomicInteger databaseReadCounter = new AtomicInteger(0);
	private final AtomicLong databaseReadBytesAtStartRead = new AtomicLong(0);
	private final AtomicLong totalBlobSizeToReadFromDatabase = new AtomicLong(0);
	/**
	 * Becomes true after the first `refresh` scan. From then on the scan callbacks report changed
	 * groups and task runs to the caller's sets, and `getDatabaseReadProgress` stops returning raw
	 * scan progress.
	 */
	private boolean refreshed = false;
	/**
	 * Activities that wrote rating-curve or historical-event region config blobs; `size()`
	 * subtracts their stored blobs from the count.
	 */
	private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;
	private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;
	/**
	 * Set while the event dispatch thread wants or holds the lock. Background `lock` and
	 * `lockWithoutStorage` spin in 10 ms sleeps while it is true, giving that thread priority.
	 */
	private volatile boolean eventDispatchThreadRunning = false;
	/**
	 * Non-null only while `compactCacheFiles` runs. It collects ids created meanwhile by `flush`
	 * or found by a refresh scan, so compaction keeps them although storage did not list them.
	 */
	private IntSet addedBlobsAfterCompactStarted = null;
	/**
	 * Last value handed out by `newCreationTime`; updated by compare-and-set so concurrent callers
	 * never see it move backwards.
	 */
	private final AtomicLong lastCreationTime = new AtomicLong(Long.MIN_VALUE);

	/**
	 * Merges iterators over the referenced blobs of the group itself and of every plural group
	 * containing it into one `CompoundSortedIterator` with the given filter. Only group indices
	 * present in `referencedTimeSeriesGroups` contribute. The caller must hold `groupCompactLock`
	 * for reading so the groups' indices stay stable; the skip lists themselves may change
	 * concurrently.
	 */
	Iterator<TimeSeriesBlob> newToOldIterator(TimeSeriesGroup timeSeriesGroup, IntSet referencedTimeSeriesGroups,
			Filter<TimeSeriesBlob> filter, ExtendedReentrantReadWriteLock groupCompactLock) {
		assert groupCompactLock.isReadLockHoldByAnyThread();
		Iterator<TimeSeriesBlob>[] res;

		Iterator<TimeSeriesBlob> mainIterator;
		final int mainIndex = timeSeriesGroup.getIndex();
		// Local copy so the whole method uses one array even if `keepBlobInMemory` replaces the
		// field meanwhile.
		final AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		if (mainIndex < sortedReferencedBlobs.length()) {
			final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = sortedReferencedBlobs.get(mainIndex);
			mainIterator = set != null && referencedTimeSeriesGroups.contains(mainIndex) ? set.navigableKeySet()
					.iterator() : null;
		} else {
			mainIterator = null;
		}

		int j = 0;
		// Only an estimate: `countPluralIterators` also counts empty lists and slots belonging to
		// another group, and lists can appear concurrently. The array is therefore grown below
		// when full and trimmed at the end.
		final int initialCapacity = countPluralIterators(timeSeriesGroup, referencedTimeSeriesGroups);
		if (mainIterator == null) {
			res = new Iterator[initialCapacity];
		} else {
			res = new Iterator[initialCapacity + 1];
			res[j++] = mainIterator;
		}
		// For a non-main ensemble member, a plural group contributes only if it actually contains
		// this member, checked through `getSingularGroupIndex`.
		final boolean ensemble = timeSeriesGroup.getEnsembleMember() != EnsembleMember.MAIN;


		final int length = sortedReferencedBlobs.length();
		int n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if (pluralGroup == TimeSeriesGroup.REMOVED) {
				continue;
			}
			final int index = pluralGroup.getIndex();
			if (index != -1 && index < length) {
				final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = sortedReferencedBlobs.get(index);
				if (set != null) {
					final Map.Entry<TimeSeriesBlob, Boolean> firstEntry = set.firstEntry();
					if (firstEntry != null) {
						// A plural group that is not yet indexed has index -1, its slot in
						// sortedReferencedBlobs then holds blobs of another time series group
						if (firstEntry.getKey().getTimeSeriesGroup() != pluralGroup) {
							assert pluralGroup.getIndex() == -1;
							continue;
						}
						if (referencedTimeSeriesGroups.contains(index)) {
							if (ensemble) {
								if (pluralGroup.getSingularGroupIndex(timeSeriesGroup) != -1) {
									// Growth never overshoots the possible number of iterators, at
									// most one main plus `n` plural. For example, with `n` = 3 and
									// a full array of length 2, it grows by min(10, 4 - 2) = 2
									// slots.
									if (j == res.length) {
										res = ObjectArrayUtils.resize(res,
												new Iterator[j + Math.min(10, n + 1 - res.length)]);
									}
									res[j++] = set.navigableKeySet().iterator();
								}
							} else {
								if (j == res.length) {
									res = ObjectArrayUtils.resize(res,
											new Iterator[j + Math.min(10, n + 1 - res.length)]);
								}
								res[j++] = set.navigableKeySet().iterator();
							}
						}
					}
				}
			}
		}
		// No blobs referenced anywhere, so no compound iterator is built.
		if (j == 0) {
			return EmptyIterator.getInstance();
		}
		// Trims unused slots so `CompoundSortedIterator` sees only real iterators.
		if (j != res.length) {
			res = ObjectArrayUtils.resize(res, new Iterator[j]);
		}
		return new CompoundSortedIterator<TimeSeriesBlob>(res, filter);
	}

	/**
	 * Applies the same selection as `newToOldIterator` (removed groups skipped, index known and in
	 * range, list present, index requested, ensemble membership), but without the first-entry
	 * group check. It only sizes the initial iterator array.
	 */
	private int countPluralIterators(TimeSeriesGroup timeSeriesGroup, IntSet referencedTimeSeriesGroups) {
		int res = 0;
		final AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		final int length = sortedReferencedBlobs.length();
		final boolean ensemble = timeSeriesGroup.getEnsembleMember() != EnsembleMember.MAIN;
		int n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if (pluralGroup == TimeSeriesGroup.REMOVED) {
				continue;
			}
			final int index = pluralGroup.getIndex();
			if (index != -1 && index < length) {
				if (sortedReferencedBlobs.get(index) != null
						&& referencedTimeSeriesGroups.contains(index)) {
					if (ensemble) {
						if (pluralGroup.getSingularGroupIndex(timeSeriesGroup) != -1) {
							res++;
						}
					} else {
						res++;
					}
				}
			}
		}
		return res;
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
		return unsavedBlobs.toArray(new TimeSeriesBlob[unsavedBlobs.size()]);
	}

	int getCachedReferencedCount() {
		return cachedReferencedBlobs.size();
	}

	long getAdditionalLoadedMemorySize() {
		return additionalLoadedMemorySize;
	}

	TimeSeriesBlob getCachedReferencedCount(int index) {
		return cachedReferencedBlobs.get(index);
	}

	/**
	 * Adds one local int id with its period to the group's index, creating the index on first use.
	 * External forecasting groups also store the forecast time and the task run hash, simulated or
	 * temporary groups store the hash only, and other types store just the period.
	 */
	private void extendIndex(TimeSeriesGroup timeSeriesGroup, int localIntId, Period period,
			long externalForecastTime, byte taskRunByteHashCode) {
		assert localIntId != -1;
		TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null) {
			index = createNewIndex(timeSeriesGroup);
		}
		// Spare capacity is subtracted before the put and added back after, so
		// `unusedIndexMemSize` tracks growth made by the put itself.
		unusedIndexMemSize -= index.getUnusedCapacityMemory();
		// The duplicate-id check is only asserted for small indices, where `contains` is cheap
		// enough.
		assert index.size() > 100 || !index.contains(localIntId);
		if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
			index.putLocalIntPeriodExternalForecastTime(localIntId, period, externalForecastTime,
					taskRunByteHashCode);
		} else if (timeSeriesGroup.getTimeSeriesType().isSimulatedOrTemporary()) {
			index.putLocalIntPeriodTaskRunByteHashCode(localIntId, period, taskRunByteHashCode);
		} else {
			index.putLocalIntIdPeriod(localIntId, period);
		}
		unusedIndexMemSize += index.getUnusedCapacityMemory();
		// 1024 * 1024 bytes of spare capacity summed over all indices triggers a trim of every
		// index.
		if (unusedIndexMemSize > 1024 * 1024) {
			trimIndicesToSize();
		}
	}

	/**
	 * Creates the index for a group whose slot is empty, growing `indices` to cover the highest
	 * group index known to storage. The initial capacity is the number of blobs storage holds for
	 * the group, and at least 1.
	 */
	private TimeSeriesIndex createNewIndex(TimeSeriesGroup timeSeriesGroup) {
		final int index = timeSeriesGroup.getIndex();
		assert index != -1;
		if (index >= indices.length) {
			indices = ObjectArrayUtils.ensureCapacity(indices, storage.getTimeSeriesGroups().getMaxIndex() + 1);
		}
		final TimeSeriesIndex res = new TimeSeriesIndex(timeSeriesGroup, Math.max(1, storage.countBlobs(timeSeriesGroup)));
		unusedIndexMemSize += res.getUnusedCapacityMemory();
		assert indices[index] == null;
		indices[index] = res;
		return res;
	}

	/**
	 * Registers its own `Cache` in the shared `Caches`, so unreferenced blobs compete for memory
	 * with the other caches in that collection.
	 */
	TimeSeriesBlobsImpl(TimeSeriesBlobsStorage storage, ExternalTables externalTables,
			TaskRunDescriptors taskRunDescriptors, SystemActivityDescriptors systemActivityDescriptors,
			ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors,
			long defaultExpiryTimeSpanMillis, Caches caches, long directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
		this.storage = storage;
		this.externalTables = externalTables;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleRunDescriptors = moduleRunDescriptors;
		this.modifierDescriptors = modifierDescriptors;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
		this.directDatabaseAndArchiveIntegrationCacheFileMaxSize = directDatabaseAndArchiveIntegrationCacheFileMaxSize;
		cache = caches.add();
	}

	//============================================================================
	// compact cache files section
	//============================================================================

	boolean isCompactCacheFilesRequired() {
		return storage.isCompactCacheFilesRequired();
	}

	/**
	 * Compacts storage cache files and then shrinks the in-memory state to the ids that survive.
	 * Storage runs without the datastore lock, under the group read lock. The store lock is then
	 * retaken to retain surviving blobs and compact the groups under the group write lock. Returns
	 * the groups whose indices changed, or an empty array when storage reports nothing to keep.
	 */
	TimeSeriesGroup[] compactCacheFiles(ExtendedReentrantReadWriteLock groupCompactLock) throws DataStoreException {
		assert !lock.isHeldByCurrentThread();
		assert !ThreadUtils.isEventDispatchThread();

		if (log.isInfoEnabled()) {
			log.info("Compact time series cache files");
		}

		// These counts are taken before compaction so the log line can report how many rows,
		// series, groups and ids were removed.
		final long compactStartTime = System.currentTimeMillis();
		final int groupCount = storage.getCachedPluralGroupCount();
		final int timeSeriesCount = storage.getCachedSingularGroupCount();
		final int cachedBlobCount = storage.getCachedBlobCount();
		final int stringCount = storage.getCachedStringCount();
		final int qualifierSetIdCount = storage.getCachedQualifierSetIdCount();
		final int idSequencesCount = storage.getCachedIdSequenceCount();
		final long indexMemUsage = getIndexMemUsage();

		//set the flag to collect id's added after the start of compacting
		lockWithoutStorage(false);
		try {
			addedBlobsAfterCompactStarted = new IntSet();
		} finally {
			unlock(false);
		}

		final IntSet allLocalIntIds;
		ThreadUtils.lockInterruptibly(groupCompactLock.readLock());
		try {
			// do not obtain the datastore lock, otherwise other threads can not continue during compacting
			// which can be a long running process
			allLocalIntIds = storage.compactCacheFiles(taskRunDescriptors);
		} finally {
			groupCompactLock.readLock().unlock();
		}

		//compact the groups and memory caches
		final TimeSeriesGroup[] res;
		lockWithoutStorage(false);
		try {
			if (allLocalIntIds == null) {
				return TimeSeriesGroup.EMPTY_ARRAY;
			}

			// Ids created while storage compacted are not in its result and would otherwise be
			// dropped by `retain`.
			allLocalIntIds.addAll(addedBlobsAfterCompactStarted);

			// Temporary and unsaved blobs do not appear among the compacted rows but must survive,
			// so their ids are added too.
			storage.findTemporaryLocalIntIds(allLocalIntIds);
			for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
				allLocalIntIds.add(unsavedBlob.getLocalIntId());
			}

			// Drops cached row bytes of every id not kept, before the in-memory indices are
			// reduced by `retain`.
			storage.remainInBytesCache(allLocalIntIds);
			res = retain(allLocalIntIds);

			// needs rehashing of group lookup tree
			ThreadUtils.lockInterruptibly(groupCompactLock.writeLock());
			try {
				getTimeSeriesGroups().compact(groupCompactLock);
			} finally {
				groupCompactLock.writeLock().unlock();
			}
		} finally {
			// Cleared inside `finally`, so a failed compaction does not leave writers collecting
			// ids forever.
			addedBlobsAfterCompactStarted = null;

			unlock(false);
		}

		// Each figure is the difference between before and after, floored at zero because other
		// threads may add entries meanwhile. For example, 1200 rows before and 900 after reports
		// "removed rows 300/1200".
		final int removedRows = Math.max(cachedBlobCount - storage.getCachedBlobCount(), 0);
		final int removedTimeSeries = Math.max(timeSeriesCount - storage.getCachedSingularGroupCount(), 0);
		final int removedGroups = Math.max(groupCount - storage.getCachedPluralGroupCount(), 0);
		final int removedStrings = Math.max(stringCount - storage.getCachedStringCount(), 0);
		final int removedQualifierSetIds = Math.max(qualifierSetIdCount - storage.getCachedQualifierSetIdCount(), 0);
		final int removedIdSequences = Math.max(idSequencesCount - storage.getCachedIdSequenceCount(), 0);
		final long releasedMemory = Math.max(indexMemUsage - getIndexMemUsage(), 0);
		final long seconds = (System.currentTimeMillis() - compactStartTime) / 1000;
		if (!log.isInfoEnabled()) {
			return res;
		}

		log.info("TimeSeriesIndex.CompactFinished: " + seconds + " seconds"
				+ ", removed rows " + removedRows + '/' + cachedBlobCount
				+ ", removed time series " + removedTimeSeries + '/' + timeSeriesCount
				+ ", removed groups " + removedGroups + '/' + groupCount
				+ ", removed ids " + removedStrings + '/' + stringCount
				+ ", removed qualifier set ids " + removedQualifierSetIds + '/' + qualifierSetIdCount
				+ ", removed id sequences " + removedIdSequences + '/' + idSequencesCount
				+ ", released memory " + ByteSize.toString(releasedMemory) + '/' + ByteSize.toString(indexMemUsage));
		return res;
	}

	/**
	 * Validates storage cache files against the descriptor tables. Reading is marked around it so
	 * `getDatabaseReadProgress` reflects the work, and the caller must not hold the store lock.
	 */
	void validateCacheFiles() throws DataStoreException {
		assert !lock.isHeldByCurrentThread();
		markDatabaseReading();
		try {
			storage.validateCacheFile(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock);
		} finally {
			markDatabaseReadingFinished();
		}
	}

	void deleteTemporaryRunTempFiles(final SystemActivityDescriptor systemActivityDescriptor) {
		storage.deleteTemporaryRun(systemActivityDescriptor);
	}

	/**
	 * Collects the local int ids of each activity, both unsaved blobs in memory and rows found by
	 * storage. It deletes each run's storage, then removes all collected ids from memory,
	 * returning the groups whose indices changed.
	 */
	TimeSeriesGroup[] deleteTemporaryRuns(final SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
		final IntSet localIntIdSet = new IntSet(10);

		for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
            for (TimeSeriesBlob blob : unsavedBlobs) {
                if (blob.getSystemActivityDescriptor() != systemActivityDescriptor) {
                    continue;
                }
                localIntIdSet.add(blob.getLocalIntId());
            }
            storage.findSystemActivityLocalIntIds(systemActivityDescriptor, localIntIdSet);

			storage.deleteTemporaryRun(systemActivityDescriptor);
        }

		return remove(localIntIdSet);
	}

	/**
	 * Deletes the temporary rows of the given ids from storage first, then drops them from every
	 * in-memory structure.
	 */
	private TimeSeriesGroup[] remove(IntSet localIntIdSet) {
		storage.deleteTemporary(localIntIdSet);
		return removeOrRetain(localIntIdSet, false);
	}

	private TimeSeriesGroup[] retain(IntSet localIntIdSet) {
		return removeOrRetain(localIntIdSet, true);
	}

	/**
	 * Shared path for removing the ids in the set (`retain` false) or keeping only them (`retain`
	 * true). It cancels unsaved blobs, marks referenced ones deleted, evicts cached ones, releases
	 * deleted loads and pins, and finally edits the indices. An empty set with `retain` false
	 * changes nothing.
	 */
	private TimeSeriesGroup[] removeOrRetain(IntSet localIntIdSet, boolean retain) {
		if (!retain && localIntIdSet.isEmpty()) {
			return TimeSeriesGroup.EMPTY_ARRAY;
		}
		final int minLocalInt = localIntIdSet.getMin();
		final int maxLocalInt = localIntIdSet.getMax();

		// remove unsaved blobs
		final TimeSeriesBlob[] unsavedBlobs = this.unsavedBlobs.isEmpty() ? TimeSeriesBlob.EMPTY_ARRAY : this.unsavedBlobs
				.toArray(new TimeSeriesBlob[this.unsavedBlobs.size()]);
		// Walks from newest to oldest, so when several unsaved blobs of one group are cancelled,
		// each is the last entry of its index at the time `cancelUnsavedTimeSeriesBlob` drops it.
		for (int i = unsavedBlobs.length - 1; i >= 0; --i) {
			final TimeSeriesBlob blob = unsavedBlobs[i];
			if (contains(localIntIdSet, minLocalInt, maxLocalInt, blob.getLocalIntId()) != retain) {
				cancelUnsavedTimeSeriesBlob(blob);
			}
		}

		// mark referenced blobs deleted (but don't remove from cache yet)
		for (TimeSeriesBlob blob : referencedBlobs.values()) {
			if (contains(localIntIdSet, minLocalInt, maxLocalInt, blob.getLocalIntId()) == retain) {
				continue;
			}
			// Referenced blobs may still be used by callers, so they are only flagged. The flag
			// lets `decrementLoadCounter`, `removeDeletedFromReferenceCache` and
			// `removeBlobFromMemory` release them without caching them again.
			blob.markDeleted(lock);
		}

		// remove all other blobs from caches
		for (Iterator<TimeSeriesBlob> iterator = cache.iterator(); iterator.hasNext(); ) {
			final TimeSeriesBlob blob = iterator.next();
			if (contains(localIntIdSet, minLocalInt, maxLocalInt, blob.getLocalIntId()) == retain) {
				continue;
			}
			iterator.remove();
		}
		// Releases only the load-cache entries of blobs now marked deleted; other loaded blobs
		// stay.
		decrementLoadCounter(cachedLoadedBlobs, true);

		// remove marked deleted blobs from caches
		removeDeletedFromReferenceCache();

		// remove local ints ids from indices
		final Set<TimeSeriesGroup> res = removeOrRetainFromIndices(localIntIdSet, minLocalInt, maxLocalInt, retain);
		if (res == null) {
			return TimeSeriesGroup.EMPTY_ARRAY;
		}
		return res.toArray(new TimeSeriesGroup[res.size()]);
	}

	/**
	 * Applies the removal or retention to every index and collects the groups whose index changed,
	 * or returns null when none did. An index left empty is dropped and its spare capacity
	 * uncounted. A plural group with no referenced blobs and no stored rows is also removed from
	 * the groups table.
	 */
	private Set<TimeSeriesGroup> removeOrRetainFromIndices(IntSet localIntIdSet, int minLocalInt, int maxLocalInt,
			boolean retain) {
		Set<TimeSeriesGroup> res = null;
		for (int i = 0; i < indices.length; i++) {
			final TimeSeriesIndex index = indices[i];
			if (index == null) {
				continue;
			}
			final long oldUnusedCapacityMemory = index.getUnusedCapacityMemory();
			final boolean removed = retain ? index.retainLocalIntIds(localIntIdSet, minLocalInt, maxLocalInt) : index
							.removeLocalIntIds(localIntIdSet, minLocalInt, maxLocalInt);
			if (!removed) {
				continue;
			}
			final TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
			if (index.isEmpty()) {
				indices[i] = null;
				unusedIndexMemSize -= oldUnusedCapacityMemory;
				if (timeSeriesGroup.isPlural() && getSortedReferencedBlobs(timeSeriesGroup) == null
						&& storage.countBlobs(timeSeriesGroup) == 0) {
					getTimeSeriesGroups().removePlural(timeSeriesGroup);
				}
			} else {
				unusedIndexMemSize += index.getUnusedCapacityMemory() - oldUnusedCapacityMemory;
			}
			if (res == null) {
				res = new HashSet<TimeSeriesGroup>(16);
			}
			res.add(timeSeriesGroup);
		}
		return res;
	}

	/**
	 * Range check before the set lookup, so most misses cost two comparisons. When the set has a
	 * single element (min == max), equality decides. For example, with min = max = 7, id 7 is
	 * contained and id 8 is rejected by the range check.
	 */
	private static boolean contains(IntSet localIntIdSet, int minLocalIntId, int maxLocalIntId, int localIntId) {
		if (localIntId < minLocalIntId) {
			return false;
		}
		if (localIntId > maxLocalIntId) {
			return false;
		}
		if (minLocalIntId == maxLocalIntId) {
			return minLocalIntId == localIntId;
		}
		return localIntIdSet.contains(localIntId);
	}

	//============================================================================
	// end compact cache files section
	//============================================================================

	void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		if (rollingBarrelRunning) {
			for (TimeSeriesBlob blob : referencedBlobs.values()) {
				blob.resetBlobHandle();
			}
			for (Iterator<?> iterator = cache.iterator(); iterator.hasNext(); ) {
				TimeSeriesBlob blob = (TimeSeriesBlob) iterator.next();
				blob.resetBlobHandle();
			}
		}
		storage.setRollingBarrelRunning(rollingBarrelRunning);
	}

	/**
	 * Drops empty indices, along with their plural groups when nothing else uses them, and trims
	 * the rest to their size, which is why the spare-capacity total can be reset to zero.
	 */
	void trimIndicesToSize() {
		for (int i = 0; i < indices.length; i++) {
			final TimeSeriesIndex index = indices[i];
			if (index == null) {
				continue;
			}
			if (index.isEmpty()) {
				if (index.getTimeSeriesGroup().isPlural() &&
						getSortedReferencedBlobs(index.getTimeSeriesGroup()) == null && storage.countBlobs(index.getTimeSeriesGroup()) == 0) {
					getTimeSeriesGroups().removePlural(index.getTimeSeriesGroup());
				}
				indices[i] = null;
			} else {
				index.trimToSize();
			}
		}
		unusedIndexMemSize = 0;
	}

	/**
	 * Continues the storage scan, feeding each row into the indices through the callback. On the
	 * first call (`refreshed` false) rows are only indexed and task runs marked available. After
	 * that, changed groups, task runs and first-availability task runs are reported to the
	 * caller's sets. External time series key groups are added at the end.
	 */
	void refresh(long onDemandDownloadedMinLocalAvailableTime, Set<TimeSeriesGroup> blobTimeSeriesGroups,
			Set<TaskRunDescriptor> blobTaskRunDescriptors, Set<TaskRunDescriptor> firstBlobTaskRunDescriptors,
			Set<TaskRunDescriptor> firstSimulatedBlobTaskRunDescriptors) throws DataStoreException {
		final TimeSeriesBlobsStorage.ScanCallBack scanCallBack = new TimeSeriesBlobsStorage.ScanCallBack() {
			@Override
			public boolean exists(final int localIntId, final TimeSeriesGroup timeSeriesGroup) {
				final TimeSeriesIndex index = getIndex(timeSeriesGroup);
				if (index == null) {
					return false;
				}
				return index.contains(localIntId);
			}

			@Override
			public void found(
					final int localIntId,
					final TimeSeriesGroup timeSeriesGroup,
					final Period period,
					final long externalForecastTime,
					final byte taskRunByteHashCode,
					final TaskRunDescriptor taskRunDescriptor) {
				// Indexes the row before any early return, so rows without a task run descriptor
				// are still searchable.
				extendIndex(timeSeriesGroup, localIntId, period, externalForecastTime, taskRunByteHashCode);
				if (taskRunDescriptor == null) {
					return;
				}
				// Read into a local because compaction can clear the field concurrently.
				IntSet addedBlobsAfterCompactStarted = TimeSeriesBlobsImpl.this.addedBlobsAfterCompactStarted;
				if (addedBlobsAfterCompactStarted != null) {
					addedBlobsAfterCompactStarted.add(localIntId);
				}
				if (refreshed) {
					blobTimeSeriesGroups.add(timeSeriesGroup);
				}
				if (taskRunDescriptor == TaskRunDescriptor.NONE) {
					return;
				}
				// Both markers are called every time so availability is recorded even during the
				// first scan; their return values tell whether this was the first blob of that
				// kind.
				final boolean firstBlobAvailable = taskRunDescriptor.markTimeSeriesLocallyAvailable();
				final boolean firstSimulatedBlobAvailable = taskRunDescriptor.markSimulatedTimeSeriesAvailable();
				if (!refreshed) {
					return;
				}
				blobTimeSeriesGroups.add(timeSeriesGroup);
				blobTaskRunDescriptors.add(taskRunDescriptor);
				if (firstBlobAvailable) {
					firstBlobTaskRunDescriptors.add(taskRunDescriptor);
				}
				if (firstSimulatedBlobAvailable) {
					firstSimulatedBlobTaskRunDescriptors.add(taskRunDescriptor);
				}
			}

			@Override
			public void blobSizeUpdated(final int localIntId, final TimeSeriesGroup timeSeriesGroup, final int size,
					final long blobHandle) {
				// Only the size of an in-memory blob still marked unknown (-1) is filled in. The
				// blob handle is set only when the blob has none yet.
				if (refreshed) {
					blobTimeSeriesGroups.add(timeSeriesGroup);
				}
				final TimeSeriesBlob blob = referencedBlobs.get(localIntId);
				if (blob == null) {
					return;
				}
				if (blob.getSize() == size) {
					return;
				}
				assert blob.getSize() == -1;
				blob.setSize(size);
				if (blob.getBlobHandle() != -1) {
					assert blobHandle == blob.getBlobHandle();
				} else if (blobHandle != -1) {
					blob.setBlobHandle(blobHandle);
				}
			}

			@Override
			public void clearAll() {
				// Storage asks for a full rescan, so all indices are discarded and rebuilt by the
				// following `found` calls.
				indices = TimeSeriesIndex.EMPTY_ARRAY;
			}
		};
		storage.continueScan(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, scanCallBack,
				onDemandDownloadedMinLocalAvailableTime, lock);
		// Set after the scan, so callbacks from this first pass still took the not-refreshed
		// paths.
		refreshed = true;
		if (externalTables.getTimeSeriesKeysTable() != null) {
			Collections.addAll(blobTimeSeriesGroups, externalTables.getTimeSeriesKeysTable().refresh());
		}
	}

	/**
	 * True as soon as the group's own index or any relevant plural group's index has an entry,
	 * with the same ensemble membership rule as `newToOldIterator`.
	 */
	boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup, ExtendedReentrantReadWriteLock groupCompactLock) {
		assert groupCompactLock.isReadLockHoldByAnyThread();
		final TimeSeriesIndex mainIndex = getIndex(timeSeriesGroup);
		if (mainIndex != null && !mainIndex.isEmpty()) {
			return true;
		}
		final boolean ensemble = (timeSeriesGroup.getEnsembleMember() != EnsembleMember.MAIN);
		int n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if (pluralGroup == TimeSeriesGroup.REMOVED) {
				continue;
			}
			if (ensemble) {
				if (pluralGroup.getSingularGroupIndex(timeSeriesGroup) != -1) {
					final TimeSeriesIndex index = getIndex(pluralGroup);
					if (index != null && !index.isEmpty()) {
						return true;
					}
				}
			} else {
				final TimeSeriesIndex index = getIndex(pluralGroup);
				if (index != null && !index.isEmpty()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * `TimeSeriesQueries.ALL` collects every indexed id. Otherwise only the indices of the queried
	 * groups are scanned with their per-group queries. Plural groups must already be added for the
	 * current plural version, as asserted.
	 */
	private LocalIntIdList getLocalIntIds(TimeSeriesQueries queries) throws DataStoreException {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		if (queries == TimeSeriesQueries.ALL) {
			return getAllLocalIntIds();
		} else {
			final LocalIntIdList res = new LocalIntIdList(100);
			int n = queries.getTimeSeriesGroupCount();
			for (int i = 0; i < n; i++) {
				final TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
				assert timeSeriesGroup.getIndex() != -1;
				scanGroup(timeSeriesGroup, queries, res);
			}
			return res;
		}
	}

	/**
	 * Unions the ids storage knows for the activities with the ids of unsaved blobs of those
	 * activities, then keeps only ids present in indices that match the queries.
	 */
	private LocalIntIdList getSystemActivityLocalIntIds(SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries queries)
			throws DataStoreException {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		assert systemActivityDescriptors != null;
		final IntSet intSet = new IntSet(100);

        for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
            storage.findSystemActivityLocalIntIds(systemActivityDescriptor, intSet);
        }


        for (TimeSeriesBlob blob : unsavedBlobs) {
            if (!ObjectArrayUtils.contains(systemActivityDescriptors, blob.getSystemActivityDescriptor())) {
                continue;
            }
            intSet.add(blob.getLocalIntId());
        }
		return getLocalIntIds(intSet, queries);
	}

	LocalIntIdList getSavedSystemActivityLocalIntIds(SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries queries)
			throws DataStoreException {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final IntSet intSet = new IntSet(100);

        for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
            storage.findSystemActivityLocalIntIds(systemActivityDescriptor, intSet);
        }

		return getLocalIntIds(intSet, queries);
	}

	/**
	 * Ids created inside the period: storage rows selected by local availability time, plus
	 * unsaved blobs whose creation time falls in the period.
	 */
	private LocalIntIdList getLocalAvailablePeriodLocalIntIds(final Period localAvailablePeriod)
			throws DataStoreException {
		final IntSet intSet = new IntSet(100);

		storage.findLocalAvailablePeriodLocalIntIds(localAvailablePeriod, intSet);

		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!localAvailablePeriod.contains(blob.getCreationTime())) {
				continue;
			}
			intSet.add(blob.getLocalIntId());
		}
		return getLocalIntIds(intSet, TimeSeriesQueries.ALL);
	}

	/**
	 * Capacity starts at `size()`, the estimated total blob count, so large collections rarely
	 * reallocate.
	 */
	private LocalIntIdList getAllLocalIntIds() throws DataStoreException {
		final LocalIntIdList res = new LocalIntIdList(size());
		for (TimeSeriesIndex index : indices) {
			if (index == null) {
				continue;
			}
			index.scan(res);
		}
		return res;
	}

	@Deprecated
	LocalIntIdList getLocalIntIdsByPassPrivateAccessForArchive(IntSet localIntIdSet, TimeSeriesQueries queries) {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		return getLocalIntIds(localIntIdSet, queries);
	}

	/**
	 * Scans every index matching the queries for ids in the set, passing min and max so each index
	 * can skip ids outside the range cheaply. An empty set yields an empty list without touching
	 * the indices.
	 */
	private LocalIntIdList getLocalIntIds(final IntSet localIntIdSet, final TimeSeriesQueries queries) {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList res = new LocalIntIdList(localIntIdSet.size());
		if (localIntIdSet.isEmpty()) {
			return res;
		}
		final int minLocalInt = localIntIdSet.getMin();
		final int maxLocalInt = localIntIdSet.getMax();
		assert maxLocalInt >= minLocalInt;
		for (TimeSeriesIndex index : indices) {
			if (index == null) {
				continue;
			}
			if (queries == TimeSeriesQueries.ALL || queries.contains(index.getTimeSeriesGroup())) {
				index.scan(localIntIdSet, minLocalInt, maxLocalInt, res);
			}
		}
		return res;
	}

	/**
	 * A group without an index contributes nothing; the group must have at least one query.
	 */
	private void scanGroup(final TimeSeriesGroup timeSeriesGroup, final TimeSeriesQueries allQueries, LocalIntIdList res) {
		assert allQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		assert timeSeriesGroup != null;
		assert allQueries != null;
		assert res != null;
		final TimeSeriesQuery[] queries = allQueries.getGroupQueries(timeSeriesGroup);
		assert queries.length > 0;
		final TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null) {
			return;
		}
		index.scan(queries, res);
	}

	TimeSeriesGroups getTimeSeriesGroups() {
		return storage.getTimeSeriesGroups();
	}

	/**
	 * Latest external forecast time over the queried external forecasting groups, or
	 * `Long.MIN_VALUE` when none has an index.
	 */
	long getLastExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		long res = Long.MIN_VALUE;
		final int n = timeSeriesQueries.getTimeSeriesGroupCount();
		for (int i = 0; i < n; ++i) {
			final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
			if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
				final TimeSeriesIndex index = getIndex(group);
				if (index != null) {
					long externalForecastTime = index.getLastExternalForecastTime();
					if (externalForecastTime >= res) {
						res = externalForecastTime;
					}
				}
			}
		}
		return res;
	}

	/**
	 * References every blob of the activity, joins their periods, and releases the references
	 * again in `finally`.
	 */
	Period getWrittenPeriod(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		final TimeSeriesBlob[] referencedBlobs = incrementReferenceCounter(new SystemActivityDescriptor[]{systemActivityDescriptor}, null, null);
		try {
			return TimeSeriesBlob.getJoinedPeriod(referencedBlobs);
		} finally {
			decrementReferenceCounter(referencedBlobs);
		}
	}

	/**
	 * Takes the last indexed id of each simulated group, references those blobs, and picks the
	 * completed task run with the latest creation time. On equal times the later blob wins because
	 * of `>=`. Returns `TaskRunDescriptor.NONE` when no completed run is found.
	 */
	TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIdList = new LocalIntIdList(1);
		int n = timeSeriesQueries.getTimeSeriesGroupCount();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
			if (group.getTimeSeriesType().isSimulated()) {
				TimeSeriesIndex index = getIndex(group);
				if (index != null && !index.isEmpty()) {
					index.scanLast(localIntIdList);
				}
			}
		}

		final TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIdList);
		try {
			long creationTime = Long.MIN_VALUE;
			TaskRunDescriptor res = TaskRunDescriptor.NONE;
			for (TimeSeriesBlob blob : blobs) {
				final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
				if (taskRunDescriptor == TaskRunDescriptor.NONE) {
					continue;
				}
				if (taskRunDescriptor.getStatus().isCompleted()) {
					if (taskRunDescriptor.getCreationTime() >= creationTime) {
						creationTime = taskRunDescriptor.getCreationTime();
						res = taskRunDescriptor;
					}
				}
			}
			return res;
		} finally {
			decrementReferenceCounter(blobs);
		}
	}

	/**
	 * Two passes over the same selection: the first counts, the second fills an exactly sized
	 * array with the main index first, followed by qualifying plural group indices in group order.
	 */
	TimeSeriesIndex[] getIndices(final TimeSeriesGroup timeSeriesGroup) {
		assert timeSeriesGroup.getIndex() != -1;
		int size = 0;
		final TimeSeriesIndex mainIndex = getIndex(timeSeriesGroup);
		if (mainIndex != null) {
			size++;
		}
		final boolean ensemble = (timeSeriesGroup.getEnsembleMember() != EnsembleMember.MAIN);
		int n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if (pluralGroup == TimeSeriesGroup.REMOVED) {
				continue;
			}
			if (!ensemble || pluralGroup.getSingularGroupIndex(timeSeriesGroup) != -1) {
				if (getIndex(pluralGroup) != null) {
					size++;
				}
			}
		}
		if (size == 0) {
			return TimeSeriesIndex.EMPTY_ARRAY;
		}
		final TimeSeriesIndex[] res = new TimeSeriesIndex[size];
		int k = 0;
		if (mainIndex != null) {
			res[k++] = mainIndex;
		}
		n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
			if (pluralGroup == TimeSeriesGroup.REMOVED) {
				continue;
			}
			if (!ensemble || pluralGroup.getSingularGroupIndex(timeSeriesGroup) != -1) {
				final TimeSeriesIndex index = getIndex(pluralGroup);
				if (index != null) {
					res[k++] = index;
				}
			}
		}
		return res;
	}

	/**
	 * Returns null when the group's index lies beyond the current array or the slot is empty.
	 */
	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> getSortedReferencedBlobs(TimeSeriesGroup timeSeriesGroup) {
		final AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		if (timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) {
			return null;
		}
		return sortedReferencedBlobs.get(timeSeriesGroup.getIndex());
	}

	/**
	 * Reads the array through a local so a concurrent replacement is seen consistently.
	 */
	private TimeSeriesIndex getIndex(TimeSeriesGroup timeSeriesGroup) {
		final TimeSeriesIndex[] indices = this.indices;
		final int index = timeSeriesGroup.getIndex();
		if (index >= indices.length) {
			return null;
		}
		final TimeSeriesIndex res = indices[index];
		if (res == null) {
			return null;
		}
		// the slot can hold the index of another group with the same index
		if (res.getTimeSeriesGroup() != timeSeriesGroup) {
			return null;
		}
		return res;
	}

	/**
	 * A group not registered yet (index -1) is replaced by its registered equal, when one exists.
	 * Returns null when there is no such group or it has no index.
	 */
	ExternalForecastTimes getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup.getIndex() == -1) {
			timeSeriesGroup = storage.getTimeSeriesGroups().get(timeSeriesGroup);
			if (timeSeriesGroup == null) {
				return null;
			}
		}
		final TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null) {
			return null;
		}
		return index.getExternalForecastTimes();
	}

	/**
	 * Searches in three stages, each only after the time found so far, stopping early when the
	 * period end is reached. The stages are ordinary forecasts, then modifier forecasts, then
	 * what-if forecasts. For example, with search period [0, 100], an ordinary result 40 makes the
	 * modifier search use [41, 100]; a modifier hit at 70 makes the what-if search use [71, 100].
	 */
	long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup modifierTimeSeriesGroup,
			Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor)
			throws DataStoreException {
		final TimeSeriesIndex[] indices = timeSeriesGroup == null ? TimeSeriesIndex.EMPTY_ARRAY :
				getIndices(timeSeriesGroup);
		final TimeSeriesIndex[] modifierIndices = modifierTimeSeriesGroup == null ? TimeSeriesIndex.EMPTY_ARRAY :
				getIndices(modifierTimeSeriesGroup);

		// first consider the time series without what-if and modifier blobs
		long res = getLastExternalForecastTimeNonWhatIfNonModifier(indices, searchPeriod);
		assert res <= searchPeriod.getEndTime();
		if (res == searchPeriod.getEndTime()) {
			return res;
		}

		// then consider the modifier time series after the time found so far
		if (modifierIndices.length > 0) {
			// `Long.MIN_VALUE` means nothing found yet, so the full period is searched; otherwise
			// the search starts one millisecond after the current result.
			final long searchStartTime =
					res == Long.MIN_VALUE ? searchPeriod.getStartTime() : Math.max(res + 1, searchPeriod.getStartTime());
			final Period modifierSearchPeriod = new Period(searchStartTime, searchPeriod.getEndTime());
			long modifierExternalForecastTime =
					getLastExternalForecastTimeWhatIfOrModifier(modifierIndices, modifierSearchPeriod, TaskRunDescriptor.NONE);
			if (modifierExternalForecastTime != Long.MIN_VALUE) {
				res = modifierExternalForecastTime;
			}
		}
		assert res <= searchPeriod.getEndTime();
		if (res == searchPeriod.getEndTime()) {
			return res;
		}

		// The what-if stage runs only when a what-if task run is given and the group itself has
		// indices.
		if (indices.length > 0 && whatIfTaskRunDescriptor != TaskRunDescriptor.NONE) {
			final long searchStartTime =
					res == Long.MIN_VALUE ? searchPeriod.getStartTime() : Math.max(res + 1, searchPeriod.getStartTime());
			final Period whatIfSearchPeriod = new Period(searchStartTime, searchPeriod.getEndTime());
			long whatIfExternalForecastTime =
					getLastExternalForecastTimeWhatIfOrModifier(indices, whatIfSearchPeriod, whatIfTaskRunDescriptor);
			if (whatIfExternalForecastTime != Long.MIN_VALUE) {
				res = whatIfExternalForecastTime;
			}
		}
		return res;
	}

	// requires the blobs to be referenced to read the external forecast times of the scanned local int ids
	private long getLastExternalForecastTimeWhatIfOrModifier(
			TimeSeriesIndex[] indices,
			Period searchPeriod,
			TaskRunDescriptor whatIfTaskRunDescriptor)
			throws DataStoreException {
		// No indices means no candidates, so storage is not touched.
		if (indices.length == 0) {
			return Long.MIN_VALUE;
		}

		final LocalIntIdList localIntIdList = new LocalIntIdList(10);
		for (TimeSeriesIndex index : indices) {
			index.scanExternalForecasts(localIntIdList, searchPeriod, whatIfTaskRunDescriptor);
		}
		if (localIntIdList.isEmpty()) {
			return Long.MIN_VALUE;
		}
		final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(localIntIdList);
		try {
			return TimeSeriesBlob.getLastExternalForecastTime(timeSeriesBlobs, whatIfTaskRunDescriptor);
		} finally {
			decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	/**
	 * Uses only data held in the indices, so no blob needs to be referenced. Modifier indices must
	 * not be passed here, as asserted.
	 */
	private static long getLastExternalForecastTimeNonWhatIfNonModifier(TimeSeriesIndex[] indices,
			Period searchPeriod) {
		long res = Long.MIN_VALUE;
		for (TimeSeriesIndex index : indices) {
			assert !index.getTimeSeriesGroup().isModifier();
			final long externalForecastTime = index.getLastExternalForecastTimeNonWhatIfNonModifier(searchPeriod);
			if (externalForecastTime > res) {
				res = externalForecastTime;
			}
		}
		return res;
	}

	/**
	 * References all blobs of the activities that match the queries, including unsaved ones.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIdList = getSystemActivityLocalIntIds(systemActivityDescriptors,
				timeSeriesQueries);
		return incrementReferenceCounter(localIntIdList, false, false);
	}

	/**
	 * References all blobs of the activities, narrowed to the given type and value type.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(SystemActivityDescriptor[] systemActivityDescriptors,
			TimeSeriesType timeSeriesType,
		TimeSeriesValueType valueType) throws DataStoreException {
		final LocalIntIdList localIntIdList = getSystemActivityLocalIntIds(systemActivityDescriptors, TimeSeriesQueries.ALL);
		localIntIdList.remain(timeSeriesType, valueType);
		return incrementReferenceCounter(localIntIdList, false, false);
	}

	/**
	 * With `nonBlocking` set, the result can be null when storage could not deliver every blob
	 * without waiting.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(final TimeSeriesQueries timeSeriesQueries, boolean nonBlocking)
			throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIds = getLocalIntIds(timeSeriesQueries);
		return incrementReferenceCounter(localIntIds, false, nonBlocking);
	}

	/**
	 * Same as the query variant but excludes unsaved blobs that are already in memory.
	 */
	TimeSeriesBlob[] incrementReferenceCounterForAmalgamate(final TimeSeriesQueries timeSeriesQueries)
			throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIds = getLocalIntIds(timeSeriesQueries);
		return incrementReferenceCounter(localIntIds, true, false);
	}

	/**
	 * A background caller allocates storage connections and then tries the lock for 100 ms, after
	 * waiting while the event dispatch thread wants it. A failed attempt releases the connections
	 * before retrying, so the thread holds none while it waits. On return the lock and the
	 * connections are held; release them with `unlock(false)`.
	 */
	void lock(final boolean dispatchThread) throws DataStoreException {
		if (dispatchThread) {
			lockForDispatchThread();
		} else {
			while (true) {
				storage.allocateConnectionsToCurrentThread();
				boolean successful = false;
				try {
					while (eventDispatchThreadRunning) {
						ThreadUtils.sleep(10);
					}
					successful = ThreadUtils.tryLock(lock, 100, TimeUnit.MILLISECONDS);
					if (successful) {
						return;
					}
				} finally {
					if (!successful) {
						storage.deallocateConnectionsFromCurrentThread();
					}
				}
			}
		}
	}

	/**
	 * Takes the lock only if it is free, with no connection allocation and no waiting on the event
	 * dispatch thread.
	 */
	boolean tryLockWithoutStorage() {
		return lock.tryLock();
	}

	/**
	 * The non-blocking path never allocates storage connections; the blocking path delegates to
	 * `lock` and always returns true.
	 */
	boolean tryLock(SystemActivityDescriptor systemActivityDescriptor, boolean dispatchThread, boolean nonBlocking)
			throws DataStoreException {
		if (nonBlocking) {
			return tryLockWithoutStorage();
		} else {
			lock(systemActivityDescriptor, dispatchThread);
			return true;
		}
	}

	/**
	 * Temporary activities are handled without storage connections, so only the lock is taken for
	 * them.
	 */
	void lock(SystemActivityDescriptor systemActivityDescriptor, boolean dispatchThread)
			throws DataStoreException {
		if (systemActivityDescriptor.isTemporary()) {
			lockWithoutStorage(dispatchThread);
		} else {
			lock(dispatchThread);
		}
	}

	/**
	 * Connections are allocated only when at least one activity is not temporary.
	 */
	void lock(SystemActivityDescriptor[] systemActivityDescriptors, boolean dispatchThread)
			throws DataStoreException {
		if (SystemActivityDescriptor.containsNonTemporary(systemActivityDescriptors)) {
			lock(dispatchThread);
		} else {
			lockWithoutStorage(dispatchThread);
		}
	}

	/**
	 * Same waiting rules as `lock`, but without storage connections; interruption handling is left
	 * to `ThreadUtils.lockInterruptibly`.
	 */
	void lockWithoutStorage(final boolean dispatchThread) {
		if (dispatchThread) {
			lockForDispatchThread();
		} else {
			while (eventDispatchThreadRunning) {
				ThreadUtils.sleep(10);
			}
			ThreadUtils.lockInterruptibly(lock);
		}
	}

	/**
	 * Announces the dispatch thread to storage and to background lockers, then waits in 5 second
	 * rounds. After each failed round the user chooses to keep waiting or to abort. Aborting
	 * throws an exception whose stack trace joins this thread's and the owner's. On failure both
	 * flags are cleared; on success they stay set until `unlock(true)`.
	 */
	private void lockForDispatchThread() {
		storage.setEventDispatchRequestRunning(true);
		eventDispatchThreadRunning = true;
		boolean successful = false;
		try {
			while (true) {
				successful = ThreadUtils.tryLock(lock, 5000, TimeUnit.MILLISECONDS);
				if (successful) {
					return;
				}
				assert ThreadUtils.isEventDispatchThread();
				final Thread owner = lock.getOwner();
				final int res = JOptionPane.showConfirmDialog(App.getMainWindow(),
						"Datastore locked by background thread for more than 5 seconds: " + owner + '\n'
								+ "Do you want to wait?",
						"Datastore locked",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.INFORMATION_MESSAGE);
				if (res == JOptionPane.OK_OPTION) {
					continue;
				}
				final RuntimeException exception = new RuntimeException(
						"Datastore locked by background thread for more than 5 seconds: " + owner);
				exception.setStackTrace((StackTraceElement[]) ObjectArrayUtils.join(
						Thread.currentThread().getStackTrace(),
						owner.getStackTrace()));
				throw exception;
			}
		} finally {
			if (!successful) {
				storage.setEventDispatchRequestRunning(false);
				eventDispatchThreadRunning = false;
			}
		}
	}

	/**
	 * Must get the same `dispatchThread` value as the matching lock call: true clears the dispatch
	 * flags, false releases this thread's storage connections. The `finally` runs that cleanup
	 * even if unlocking throws.
	 */
	void unlock(boolean dispatchThread) {
		try {
			lock.unlock();
		} finally {
			if (dispatchThread) {
				storage.setEventDispatchRequestRunning(false);
				eventDispatchThreadRunning = false;
			} else {
				storage.deallocateConnectionsFromCurrentThread();
			}
		}
	}

	private TimeSeriesBlob[] incrementReferenceCounter(final LocalIntIdList localIntIds) throws DataStoreException {
		return incrementReferenceCounter(localIntIds, false, false);
	}

	/**
	 * Resolves each id in three places in turn: the referenced map, then the unreferenced cache,
	 * then storage through `fetchNewBlobs`. It then increments every result's counter. Duplicate
	 * ids are logged and skipped. Returns null when a non-blocking storage read could not deliver
	 * all blobs.
	 */
	private TimeSeriesBlob[] incrementReferenceCounter(final LocalIntIdList localIntIds, boolean excludeUnsaved, boolean nonBlocking)
			throws DataStoreException {
		if (localIntIds == null) {
			throw new IllegalArgumentException("localIntIds == null");
		}
		if (localIntIds.isEmpty()) {
			return TimeSeriesBlob.EMPTY_ARRAY;
		}
		TimeSeriesBlob[] res = new TimeSeriesBlob[localIntIds.size()];
		LocalIntIdList notYetReferencedLocalIntIds = null;
		final IntSet intSet = new IntSet(localIntIds.size());
		int j = 0;
		for (int i = 0, n = localIntIds.size(); i < n; i++) {
			final int localIntId = localIntIds.getLocalIntId(i);
			// `IntSet.add` returns false for an id seen earlier in the list, so a duplicate is
			// logged once and left out of the result.
			if (!intSet.add(localIntId)) {
				log.error("Duplicate local int id " + localIntId);
				continue;
			}
			TimeSeriesBlob blob = referencedBlobs.get(localIntId);
			assert blob == null || blob.getReferenceCounter(lock) > 0;
			if (blob == null) {
				// A cached blob has a zero counter. `keepBlobInMemory` registers it again before
				// it is counted; if that registration refuses it, the id is dropped from the
				// result.
				blob = cache.remove(localIntId);
				if (blob != null) {
					assert blob.getReferenceCounter(lock) == 0;
					assert blob.isSaved();
					boolean successful = keepBlobInMemory(blob);
					if (!successful) {
						// duplicates are ignored
						continue;
					}
				}
			}
			if (blob == null) {
				if (notYetReferencedLocalIntIds == null) {
					notYetReferencedLocalIntIds = new LocalIntIdList(localIntIds.size());
				}
				notYetReferencedLocalIntIds.add(localIntIds, i);
			} else if (!excludeUnsaved || blob.isSaved()) {
				res[j++] = blob;
			}
		}
		// `res` has room for every requested id, so fetched blobs are appended after the first `j`
		// entries. The count can be smaller than the list size when duplicates or refused blobs
		// were dropped.
		final int count = fetchNewBlobs(res, j, notYetReferencedLocalIntIds, nonBlocking);
		if (count == -1) {
			return null;
		}
		if (res.length != count) {
			res = ObjectArrayUtils.resize(res, new TimeSeriesBlob[count]);
		}

		assert !ObjectArrayUtils.containsNull(res);

		// Adds the bytes still to be read from the database, so `getDatabaseReadProgress` can
		// report reading progress.
		totalBlobSizeToReadFromDatabase.addAndGet(storage.getNonCachedTotalBlobSize(res, lock));

		boolean successful = false;
		try {
			incrementReferenceCounter(res);
			successful = true;
		} finally {
			assert successful;
		}
		for (TimeSeriesBlob blob : res) {
			assert blob.getReferenceCounter(lock) > 0;
		}

		return res;
	}

	/**
	 * Reads the missing ids from storage and registers each fetched blob, returning the new count
	 * of valid entries in `blobs`. It returns -1 when a non-blocking read left nulls. On that path
	 * or on an exception, existing blobs not yet counted are unregistered and every fetched blob
	 * goes to the cache, so nothing stays registered without a reference.
	 */
	private int fetchNewBlobs(TimeSeriesBlob[] blobs, int exitingBlobCount,
			LocalIntIdList notYetReferencedLocalIntIds, boolean nonBlocking) throws DataStoreException {
		if (notYetReferencedLocalIntIds == null) {
			return exitingBlobCount;
		}

		TimeSeriesBlob[] newBlobs = null;
		boolean success = false;
		try {
			newBlobs = storage.get(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors,
					modifierDescriptors, notYetReferencedLocalIntIds, lock, nonBlocking);
			if (ObjectArrayUtils.containsNull(newBlobs)) {
				return -1;
			}
			success = true;
		} finally {
			if (!success) {
				for (int i = 0; i < exitingBlobCount; i++) {
					TimeSeriesBlob blob = blobs[i];
					if (blob.getReferenceCounter(lock) <= 0) {
						removeBlobFromMemory(blob);
						cache.cache(blob.getLocalIntId(), blob, blob.getMemorySize());
					}
				}
				if (newBlobs != null) {
					for (TimeSeriesBlob blob : newBlobs) {
						if (blob != null) {
							cache.cache(blob.getLocalIntId(), blob, blob.getMemorySize());
						}
					}
				}
			}
		}
		// Storage found none of the ids, so the existing entries are the whole result.
		if (newBlobs.length == 0) {
			return exitingBlobCount;
		}
		int k = exitingBlobCount;
		for (TimeSeriesBlob newBlob : newBlobs) {
			// duplicates are ignored
			boolean successful = keepBlobInMemory(newBlob);
			if (successful) {
				assert newBlob.getReferenceCounter(lock) == 0;
				blobs[k++] = newBlob;
			}
		}
		return k;
	}

	/**
	 * Adds one reference to a blob the caller already knows. A merged blob is rejected, and an
	 * already referenced blob is just counted. Otherwise the in-memory instance with the same id
	 * is used, or the blob is read again. Both paths verify blob id and activity match. Returns
	 * null when non-blocking and not in memory, or when storage no longer has the row.
	 */
	TimeSeriesBlob incrementReferenceCounter(TimeSeriesBlob blob, boolean nonBlocking) throws DataStoreException {
		if (blob.getMergedBlob(lock) != null) {
			throw new IllegalStateException("blob.getMergedBlob(lock) != null");
		}
		if (blob.getReferenceCounter(lock) > 0) {
			blob.incrementReferenceCounter(lock);
			return blob;
		}
		if (!blob.isSaved()) {
			throw new IllegalStateException("An unsaved blob should still be a valid reference");
		}

		// first check if other blob has same system activity descriptor and local int id
		TimeSeriesBlob res = referencedBlobs.get(blob.getLocalIntId());
		if (res != null) {
			assert res.getReferenceCounter(lock) > 0;
			if (res.getBlobId() != blob.getBlobId()) {
				throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
			}
			if (res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()) {
				throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
			}
			res.incrementReferenceCounter(lock);
			return res;
		}

		if (nonBlocking) {
			return null;
		}

		final LocalIntIdList localIntIdList = new LocalIntIdList(1);
		localIntIdList.add(blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod());
		final TimeSeriesBlob[] referencedBlobs = incrementReferenceCounter(localIntIdList);
		if (referencedBlobs.length == 0) {
			return null;
		}

		// check to be sure that read blob is the same one
		res = referencedBlobs[0];
		if (res.getBlobId() != blob.getBlobId()) {
			decrementReferenceCounter(referencedBlobs);
			throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
		}
		if (res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()) {
			decrementReferenceCounter(referencedBlobs);
			throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
		}
		return res;
	}

	/**
	 * Counts every blob. When at least one went from 0 to 1, saved blobs not pinned yet get a
	 * second reference and join `cachedReferencedBlobs`, so they stay in memory after callers
	 * release them. Pinning is skipped while `shallowMemorySize` stays above `referenceCacheSize`
	 * even after emptying the pin list.
	 */
	private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
		// increment the reference counts so that the cache will not be cleared
		// this blob will be removed in clearReferenceCache()
		boolean uncached = false;
        for (TimeSeriesBlob blob : blobs) {
            int newCount = blob.incrementReferenceCounter(lock);
            if (newCount == 1) { // first blob reference counter
                uncached = true;
            }
        }
		if (!uncached) {
			return;
		}

		// Releasing the pins can free enough estimated memory to pin the blobs of this call.
		if (shallowMemorySize > referenceCacheSize) {
			clearReferenceCache();
		}
		if (shallowMemorySize > referenceCacheSize) {
			// too many referenced blobs (shallowMemorySize includes index objects also)
			return;
		}
        // A counter of 1 means only the caller holds the blob, so one pin per blob is added at
        // most; unsaved blobs are not pinned.
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getReferenceCounter(lock) <= 1 && blob.isSaved()) {
                blob.incrementReferenceCounter(lock);
                cachedReferencedBlobs.add(blob);
            }
        }
	}

	/**
	 * The list is copied and emptied before the references are dropped, so blobs reaching zero are
	 * removed from memory while the list already excludes them.
	 */
	private void clearReferenceCache() {
		final TimeSeriesBlob[] blobs = cachedReferencedBlobs.toArray(new TimeSeriesBlob[cachedReferencedBlobs
				.size()]);
		cachedReferencedBlobs.clear();
		decrementReferenceCounter(blobs);
	}

	/**
	 * Compacts the pin list in place: kept entries shift down to slot `j` and deleted ones lose
	 * their pin. The tail is removed from the end, so no element is shifted twice. For example,
	 * [A, B(deleted), C] becomes [A, C].
	 */
	private void removeDeletedFromReferenceCache() {
		int j = 0;
		final List<TimeSeriesBlob> cachedReferencedBlobs = this.cachedReferencedBlobs;
		for (int i = 0, n = cachedReferencedBlobs.size(); i < n; i++) {
			final TimeSeriesBlob timeSeriesBlob = cachedReferencedBlobs.get(i);
			if (timeSeriesBlob.isDeleted()) {
				decrementReferenceCounter(timeSeriesBlob);
				continue;
			}
			if (i != j) {
				cachedReferencedBlobs.set(j, timeSeriesBlob);
			}
			j++;
		}
		for (int i = cachedReferencedBlobs.size(); i > j; --i) {
			cachedReferencedBlobs.remove(i - 1);
		}
	}

	private void clearLoadCache() {
		decrementLoadCounter(cachedLoadedBlobs, false);
	}

	void decrementReferenceCounter(final TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) {
            decrementReferenceCounter(blob);
        }
	}

	/**
	 * Releasing a blob whose counter is already zero only logs a warning. When the counter reaches
	 * zero, the blob leaves `referencedBlobs` and its group list, and may go to the cache.
	 */
	private void decrementReferenceCounter(TimeSeriesBlob blob) {
		if (blob.getReferenceCounter(lock) == 0) {
			log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
			return;
		}
		blob.decrementReferenceCounter(lock);
		if (blob.getReferenceCounter(lock) == 0) {
			removeBlobFromMemory(blob);
		}
	}

	/**
	 * @return true if blob could be added to the index cache without contradictions, false if duplicate check failed
	 */
	private boolean keepBlobInMemory(TimeSeriesBlob blob) {
		assert blob != null;
		assert blob.getReferenceCounter(lock) == 0;
		assert blob.getLoadCounter(lock) == 0;

		// Registers a blob with zero references and no loads in its group's sorted skip list and
		// in `referencedBlobs`, charging the estimated bookkeeping bytes. A duplicate by sort
		// order is refused. Saved duplicates are deleted from storage and marked deleted, and the
		// reason is logged.
		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobs = getSortedReferencedBlobs(
				timeSeriesGroup);
		if (sortedReferencedBlobs == null) {
			shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
			sortedReferencedBlobs = new ConcurrentSkipListMap<TimeSeriesBlob, Boolean>();

			// store in sortedReferencedBlobs table
			if (timeSeriesGroup.getIndex() >= this.sortedReferencedBlobs.length()) {
				final ConcurrentSkipListMap<TimeSeriesBlob, Boolean>[] newArray = new ConcurrentSkipListMap[ObjectArrayUtils
						.newCapacity(storage.getTimeSeriesGroups().getMaxIndex() + 1)];
				for (int i = 0, n = this.sortedReferencedBlobs.length(); i < n; i++) {
					newArray[i] = this.sortedReferencedBlobs.get(i);
				}
				this.sortedReferencedBlobs = new AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>>(newArray);
			}
			this.sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), sortedReferencedBlobs);
		}
		assert sortedReferencedBlobs.isEmpty()
				|| sortedReferencedBlobs.firstKey().getTimeSeriesGroup() == blob.getTimeSeriesGroup();
		// `put` returns the previous value when an equal key exists, so a non-null result means
		// this blob collides with one already referenced.
		boolean success = sortedReferencedBlobs.put(blob, Boolean.TRUE) == null;
		if (!success) {
			// duplicate check
			if (blob.isDeleted()) {
				return false;
			}
			final TimeSeriesBlob duplicateBlob = getBlob(sortedReferencedBlobs, blob.getSystemActivityDescriptor(),
					blob.getEnsemblePartition(), blob.getBlobId());
			if (duplicateBlob == null) {
				final TimeSeriesBlob duplicateLocalIntIdBlob = getBlob(sortedReferencedBlobs, blob.getLocalIntId());
				if (duplicateLocalIntIdBlob != null) {
					log.error("Program error, two blobs with same local int id " + blob.getLocalIntId());
					return false;
				}
				log.error("Program error, blob refused " + blob);
				return false;
			}
			if (duplicateBlob == blob) {
				log.error("Program error, blob added twice " + blob);
				return false;
			}
			if (duplicateBlob.getLocalIntId() == blob.getLocalIntId()) {
				log.error("Program error, blob loaded twice " + blob);
				return false;
			}
			// Same size and expiry but different saved ids indicate the same row downloaded twice,
			// logged as a warning. Other collisions are logged as a warning for saved blobs and as
			// an error for unsaved ones.
			if (blob.getSize() == duplicateBlob.getSize() &&
					blob.getExpiryTime() == duplicateBlob.getExpiryTime() &&
					blob.getLocalIntId() >= 0 && duplicateBlob.getLocalIntId() >= 0 &&
					blob.getLocalIntId() != duplicateBlob.getLocalIntId()) {
				log.warn("Synchronisation downloaded blob twice " + blob);
			} else if (blob.isSaved()) {
				log.warn("Primary key of blob is not unique " + blob);
			} else {
				log.error("Primary key of blob is not unique " + blob);
			}
			if (blob.isSaved()) {
				storage.delete(blob);
			}
			blob.markDeleted(lock);
			return false;
		}
		// From here the blob counts as in memory, so three estimates are charged to
		// `shallowMemorySize`; `removeBlobFromMemory` subtracts the same three.
		Object o = referencedBlobs.put(blob.getLocalIntId(), blob);
		assert o == null;
		shallowMemorySize += ARRAY_LIST_ENTRY_MEM_SIZE;
		shallowMemorySize += BLOB_REFERENCE_MEM_SIZE;
		shallowMemorySize += TimeSeriesBlob.SHALLOW_MEMORY_SIZE;
		return true;
	}

	/**
	 * Linear search through the group's list for a blob with the same activity, ensemble partition
	 * and blob id; returns null when absent.
	 */
	private static TimeSeriesBlob getBlob(ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobs,
			SystemActivityDescriptor systemActivityDescriptor, int ensemblePartition, int blobId) {
		for (TimeSeriesBlob blob : sortedReferencedBlobs.navigableKeySet()) {
			if (blob.getSystemActivityDescriptor() != systemActivityDescriptor) {
				continue;
			}
			if (blob.getEnsemblePartition() != ensemblePartition) {
				continue;
			}
			if (blob.getBlobId() != blobId) {
				continue;
			}
			return blob;
		}
		return null;
	}

	/**
	 * Linear search by local int id only.
	 */
	private static TimeSeriesBlob getBlob(ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobs, int localIntId) {
		for (TimeSeriesBlob blob : sortedReferencedBlobs.navigableKeySet()) {
			if (blob.getLocalIntId() != localIntId) {
				continue;
			}
			return blob;
		}
		return null;
	}

	/**
	 * Reverses `keepBlobInMemory` for a blob whose reference and load counters are zero. When the
	 * group's list becomes empty its slot is cleared, and a plural group with no index and no
	 * stored rows is dropped. Only saved blobs (id zero or more) that are not deleted go to the
	 * cache, so temporary and deleted blobs are released.
	 */
	private void removeBlobFromMemory(TimeSeriesBlob blob) {
		assert blob.getLoadCounter(lock) == 0;
		assert blob.getReferenceCounter(lock) == 0;
		final int localIntId = blob.getLocalIntId();

		TimeSeriesBlob removed = referencedBlobs.remove(localIntId);
		assert removed != null;
		assert blob == removed;

		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobs = getSortedReferencedBlobs(
				timeSeriesGroup);
		assert sortedReferencedBlobs != null;
		Boolean successful = sortedReferencedBlobs.remove(blob);
		assert successful != null && successful;
		if (sortedReferencedBlobs.isEmpty()) {
			shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
			this.sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), null);
			if (timeSeriesGroup.isPlural() && getIndex(timeSeriesGroup) == null
					&& storage.countBlobs(timeSeriesGroup) == 0) {
				getTimeSeriesGroups().removePlural(timeSeriesGroup);
			}
		}

		shallowMemorySize -= ARRAY_LIST_ENTRY_MEM_SIZE;
		shallowMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		shallowMemorySize -= TimeSeriesBlob.SHALLOW_MEMORY_SIZE;
		if (localIntId >= 0 && !blob.isDeleted()) {
			cache.cache(localIntId, blob, blob.getMemorySize());
		}
	}

	/**
	 * Queues a new blob. When `cancelBlob` is given, that previous unsaved blob is cancelled and
	 * marked time-merged, unless it is not cancelable, in which case nothing is added and false is
	 * returned. Otherwise, unless the size limit was hit, a small pending blob of the same group
	 * (under 128 * 1024 = 131072 bytes, no cycle id) first triggers merging of similar groups'
	 * pending blobs.
	 */
	boolean addWithoutFlush(TimeSeriesBlob blob, TimeSeriesBlob cancelBlob, boolean maxSizeExceeded) throws DataStoreException {
		blob.setBlobId(storage.newBlobId(blob.getSystemActivityDescriptor()));

		if (cancelBlob != null) {
			if (!isBlobCancelable(cancelBlob)) {
				return false;
			}
			cancelUnsavedTimeSeriesBlob(cancelBlob);
			cancelBlob.markTimeMerged(lock);
		} else if (!maxSizeExceeded) {
			TimeSeriesBlob timeMergeableBlob = getCancelableBlob(blob.getTimeSeriesGroup());
			if (timeMergeableBlob != null) {
				if (timeMergeableBlob.getTimeSeriesGroup().getCycleId() == null && timeMergeableBlob
						.getSize() < 128 * 1024) {
					mergeParametersQualifiersLocationsEnsembleMembers(blob.getTimeSeriesGroup());
				}
			}
		}

		// Remembers which activity wrote rating-curve and historical-event region config blobs, so
		// `size()` can leave them out of the count.
		if (blob.isRegionConfigBlob() && blob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.RATING_CURVE) {
			regionConfigRatingCurveDescriptor = blob.getSystemActivityDescriptor();
		}
		if (blob.isRegionConfigBlob() && blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
			regionConfigHistoricalEventDescriptor = blob.getSystemActivityDescriptor();
		}

		keepNewBlobInMemory(blob);
		return true;
	}

	/**
	 * Activities of type SSD use at most 20 MB before flushing. For example, with the property at
	 * 50 MB, SSD blobs flush above 20971520 bytes, while with the default 10 MB the normal limit
	 * applies.
	 */
	boolean isFlushRequired(TimeSeriesBlob blob) {
		long unsavedBlobsMaxMemorySizeBeforeFlush = this.unsavedBlobsMaxMemorySizeBeforeFlush;
		if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
			if (unsavedBlobsMaxMemorySizeBeforeFlush > 20L * 1024 * 1024) {
				unsavedBlobsMaxMemorySizeBeforeFlush = 20L * 1024 * 1024;
			}
		}
		return unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	/**
	 * Returns the period instance storage already holds, or the pending one in `unflushedPeriods`.
	 * Equal periods then share a single instance.
	 */
	private Period addUnflushedPeriodIfAbsent(Period period) {
		final Period res = storage.getInternalPeriod(period);
		if (res != null) {
			return res;
		}
		return unflushedPeriods.addIfAbsent(period);
	}

	/**
	 * Adds an unsaved modifier blob for the group and returns it with one reference for the
	 * caller. The buffer is flushed first when over its memory limit. When the modifier descriptor
	 * differs from the previous call, the previous modifier's blobs are merged first, and more
	 * than 1000 pending blobs cause a flush.
	 */
	TimeSeriesBlob addModifier(ModifierDescriptor modifierDescriptor, TimeSeriesGroup timeSeriesGroup, long creationTime,
			TimeSeriesModifier timeSeriesModifier) throws DataStoreException {
		final boolean flushRequired = unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush;
		if (flushRequired) {
			flush(false);
		} else {
			// Switching modifier descriptors closes the previous modifier's batch, so its pending
			// blobs are merged across parameters, qualifiers and locations without a group filter.
			if (lastWrittenModifier != null && lastWrittenModifier != modifierDescriptor) {
				mergeParameters(null);
				mergeQualifiers(null);
				mergeLocations(null);
				lastWrittenModifier = null;
				int blobBufferLimit = 1000;
				if (unsavedBlobs.size() > blobBufferLimit) {
					flush(false);
				}
			}
		}

		final TimeSeriesIndex index = timeSeriesGroup.getIndex() == -1 ? null : getIndex(timeSeriesGroup);
		// Only the group's last indexed blob is checked, and only if it is currently referenced; a
		// second blob for the same group and modifier descriptor is refused.
		TimeSeriesBlob lastAdded = index == null || index.isEmpty() ? null :
				referencedBlobs.get(index.getLastLocalIntId());
		if (lastAdded != null && lastAdded.getModifierDescriptor() == modifierDescriptor) {
			throw new IllegalStateException("It is not allowed to add two time series modifiers for the same " +
					"time series and modifier descriptor");
		}

		final int ensemblePartition = FssEnsembleRun.getPartition();
		SystemActivityDescriptor systemActivityDescriptor = modifierDescriptor.getSystemActivityDescriptor();

		Period modifierPeriod = timeSeriesModifier.getPeriod();
		// Widens the modifier period to whole seconds, for example 10:00:00.250–10:00:05.100
		// becomes 10:00:00–10:00:06.
		long startTime = DateUtils.floorTimeToWholeSeconds(modifierPeriod.getStartTime());
		long endTime = DateUtils.ceilTimeToWholeSeconds(modifierPeriod.getEndTime());
		final Period period = addUnflushedPeriodIfAbsent(new Period(startTime, endTime));

		TimeSeriesBlob blob = new TimeSeriesBlob(systemActivityDescriptor, TaskRunDescriptor.NONE, ensemblePartition,
				modifierDescriptor, timeSeriesModifier, period, timeSeriesGroup, creationTime);
		blob.setBlobId(storage.newBlobId(systemActivityDescriptor));

		keepNewBlobInMemory(blob);
		// `keepNewBlobInMemory` already left the save-buffer reference; this second one belongs to
		// the caller.
		blob.incrementReferenceCounter(lock);

		lastWrittenModifier = modifierDescriptor;
		return blob;
	}

	/**
	 * Adds the location ids of every singular member of modifier groups whose index holds one of
	 * the modifier's blobs, stored or unsaved.
	 */
	void findModifierLocationIds(ModifierDescriptor modifierDescriptor, final Set<String> res)
			throws DataStoreException {
		final IntSet localIntIdSet = new IntSet(10);
		storage.findModifierLocalIntIds(modifierDescriptor, localIntIdSet);

		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (blob.getModifierDescriptor() != modifierDescriptor) {
				continue;
			}
			localIntIdSet.add(blob.getLocalIntId());
		}
		if (localIntIdSet.isEmpty()) {
			return;
		}
		final int minLocalInt = localIntIdSet.getMin();
		final int maxLocalInt = localIntIdSet.getMax();
		for (TimeSeriesIndex index : indices) {
			if (index == null) {
				continue;
			}
			if (!index.getTimeSeriesGroup().isModifier()) {
				continue;
			}
			if (index.contains(localIntIdSet, minLocalInt, maxLocalInt)) {
				final TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
				for (int k = 0, p = timeSeriesGroup.size(); k < p; k++) {
					final TimeSeriesGroup singular = timeSeriesGroup.get(k);
					res.add(singular.getLocationId());
				}
			}
		}
	}

	/**
	 * References the modifiers' stored blobs, updates each blob's level and lets storage update
	 * the rows. A blob whose previous level was 98 is also appended to the row cache. The
	 * references are released in `finally`.
	 */
	void updateSynchLevel(ModifierDescriptor[] modifierDescriptors, int syncLevel) throws DataStoreException {
		final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(modifierDescriptors);
		try {
			for (TimeSeriesBlob blob : timeSeriesBlobs) {
				final int oldSynchLevel = blob.getSynchLevel();
				if (blob.getSynchLevel() != syncLevel) {
					blob.setSynchLevel(syncLevel);
					if (oldSynchLevel == 98) {
						storage.appendRowCache(new TimeSeriesBlob[]{blob});
					}
				}
			}
			storage.updateSynchLevel(timeSeriesBlobs, syncLevel);
		} finally {
			decrementReferenceCounter(timeSeriesBlobs);
		}
	}

	/**
	 * References every stored blob of the given modifiers; unsaved modifier blobs are not
	 * included.
	 */
	TimeSeriesBlob[] incrementReferenceCounter(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		final IntSet localIntIdSet = new IntSet(modifierDescriptors.length);
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            storage.findModifierLocalIntIds(modifierDescriptor, localIntIdSet);
        }
		final LocalIntIdList localIntIdList = getLocalIntIds(localIntIdSet, TimeSeriesQueries.ALL);
		return incrementReferenceCounter(localIntIdList);
	}

	/**
	 * Same selection as `findModifierLocationIds`, but returns the singular groups themselves.
	 */
	TimeSeriesGroup[] getModifierTimeSeriesGroups(ModifierDescriptor modifierDescriptor)
			throws DataStoreException {
		final Set<TimeSeriesGroup> res = new HashSet<TimeSeriesGroup>();
		final IntSet localIntIdSet = new IntSet(10);
		storage.findModifierLocalIntIds(modifierDescriptor, localIntIdSet);

		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (blob.getModifierDescriptor() != modifierDescriptor) {
				continue;
			}
			localIntIdSet.add(blob.getLocalIntId());
		}
		if (localIntIdSet.isEmpty()) {
			return TimeSeriesGroup.EMPTY_ARRAY;
		}
		final int minLocalInt = localIntIdSet.getMin();
		final int maxLocalInt = localIntIdSet.getMax();
		for (TimeSeriesIndex index : indices) {
			if (index == null) {
				continue;
			}
			if (!index.getTimeSeriesGroup().isModifier()) {
				continue;
			}
			if (index.contains(localIntIdSet, minLocalInt, maxLocalInt)) {
				final TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
				for (int k = 0, p = timeSeriesGroup.size(); k < p; k++) {
					final TimeSeriesGroup singular = timeSeriesGroup.get(k);
					res.add(singular);
				}
			}
		}
		return res.toArray(new TimeSeriesGroup[res.size()]);
	}

	/**
	 * Returns the pending blob the caller may append to instead of creating a new one. It must be
	 * the group's cancelable last blob, from the same creator, with the same uncommitted state.
	 * For external forecasting it must also have the same forecast start time. It must be smaller
	 * than 256 * 1024 = 262144 bytes and belong to a group without a cycle id. Otherwise returns
	 * null.
	 */
	TimeSeriesBlob getTimeMergeableBlob(TimeSeriesGroup timeSeriesGroup,
			SystemActivityDescriptor creatorSystemActivityDescriptor, long externalForecastTime,
			boolean uncommitted) {
		if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
			return null;
		}
		TimeSeriesBlob res = getCancelableBlob(timeSeriesGroup);
		if (res == null) {
			return null;
		}
		if (res.isUncommitted() != uncommitted) {
			return null;
		}
		if (res.getSystemActivityDescriptor() != creatorSystemActivityDescriptor) {
			return null;
		}
		if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
			if (res.getExternalForecastingStartTime() != externalForecastTime) {
				return null;
			}
		}
		if (res.getSize() >= 256 * 1024) {//256 Kb
			return null;
		}
		if (timeSeriesGroup.getCycleId() != null) {
			return null;
		}
		return res;
	}

	/**
	 * Returns the group's newest blob only if it is the first entry of the group's sorted list, is
	 * also the last id in the index, is unsaved and carries no modifier. Any mismatch returns
	 * null.
	 */
	private TimeSeriesBlob getCancelableBlob(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup.getIndex() == -1) {
			return null;
		}
		final TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null) {
			return null;
		}
		final int lastLocalIntId = index.getLastLocalIntId();
		if (lastLocalIntId == -1) {
			return null;
		}
		final AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		if (timeSeriesGroup.getIndex() >= sortedReferencedBlobs.length()) {
			return null;
		}
		final ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = sortedReferencedBlobs.get(
				timeSeriesGroup.getIndex());
		if (set == null) {
			return null;
		}
		final Map.Entry<TimeSeriesBlob, Boolean> first = set.firstEntry();
		if (first == null) {
			return null;
		}
		final TimeSeriesBlob res = first.getKey();
		assert res.getTimeSeriesGroup() == timeSeriesGroup;
		if (res.getLocalIntId() != lastLocalIntId) {
			return null;
		}
		if (res.isSaved()) {
			return null;
		}
		if (res.getModifierDescriptor() != ModifierDescriptor.NONE) {
			return null;
		}
		return res;
	}

	private void cancelDeletedUnsavedBlobs(final TimeSeriesBlob[] unsavedBlobs) {
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (blob.isDeleted()) {
				cancelUnsavedTimeSeriesBlob(blob);
			}
		}
	}

	/**
	 * Reverses `addToUnsaved` and the index entry. The accounting is credited back and the blob is
	 * marked deleted. Its save reference is released, which removes it from memory without caching
	 * since its id is negative. If it is still the last entry of its group's index, that entry and
	 * the last-unsaved mapping are removed.
	 */
	private void cancelUnsavedTimeSeriesBlob(TimeSeriesBlob blob) {
		assert blob != null;
		unsavedBlobsMemorySize -= INT_MAP_ENTRY_MEM_SIZE;
		final boolean successful = unsavedBlobs.remove(blob);
		assert successful;
		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		assert !blob.isSaved();
		unsavedBlobsMemorySize -= blob.getMemorySize();
		unsavedBlobsMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		blob.markDeleted(lock);
		decrementReferenceCounter(blob);
		if (!isLast(blob)) {
			return;
		}
		lastUnsavedBlobs.remove(blob.getTimeSeriesGroup());
		removeLastBlobIndex(timeSeriesGroup);
	}

	/**
	 * Removes the last entry of the group's index. When the index becomes empty, the index memory
	 * charged by `addToUnsaved` is credited back and the slot is cleared. The plural group is
	 * dropped when nothing else refers to it.
	 */
	private void removeLastBlobIndex(final TimeSeriesGroup timeSeriesGroup) {
		final TimeSeriesIndex index = getIndex(timeSeriesGroup);
		assert index != null;
		unusedIndexMemSize -= index.getUnusedCapacityMemory();
		index.removeLast();
		if (!index.isEmpty()) {
			unusedIndexMemSize += index.getUnusedCapacityMemory();
			return;
		}
		unsavedBlobsMemorySize -= index.getMemUsage();
		indices[timeSeriesGroup.getIndex()] = null;
		if (timeSeriesGroup.isPlural() && getSortedReferencedBlobs(timeSeriesGroup) == null
				&& storage.countBlobs(timeSeriesGroup) == 0) {
			getTimeSeriesGroups().removePlural(timeSeriesGroup);
		}
	}

	/**
	 * Writes all pending blobs to storage and switches them to saved state. Returns false only
	 * when called non-blocking while a non-temporary blob is pending, because that write needs
	 * storage. Before writing, pending blobs are merged, deleted ones are dropped, module runs are
	 * flushed and a full archive cache file is cleared.
	 */
	boolean flush(boolean nonBlocking) throws DataStoreException {
		if (unsavedBlobs.isEmpty()) {
			return true;
		}
		if (nonBlocking && unsavedBlobsContainsNonTemporary()) {
			return false;
		}

		mergeParametersQualifiersLocationsEnsembleMembers(null);
		removeDeletedFromFlushBuffer();
		if (unsavedBlobs.isEmpty()) {
			return true;
		}

		moduleRunDescriptors.flush();

		final TimeSeriesBlob[] blobs = unsavedBlobs.toArray(new TimeSeriesBlob[unsavedBlobs.size()]);
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
		// The temporary ids are captured before `storage.addAll` gives the blobs their saved ids,
		// so the index entries and the map keys can be rewritten afterwards.
		final int[] unsavedLocalIntIds = TimeSeriesBlob.getLocalIntIds(blobs);
		long start = System.currentTimeMillis();
		storage.addAll(blobs);
		if (log.isDebugEnabled()) {
			log.debug(((System.currentTimeMillis() - start) / 1000) + " seconds used for flushing " + blobs.length + //
					" time series blobs with a total disk size of " + ByteSize.toString(
					TimeSeriesBlob.getDatabaseRowSize(blobs)));
		}
		unsavedBlobs.clear();
		lastUnsavedBlobs.clear();
		unsavedBlobsMemorySize = 0;
		// Uses the last blob in insertion order.
		maxSavedLocalIntId = Math.max(blobs[blobs.length - 1].getLocalIntId(), maxSavedLocalIntId);
		for (int i = 0; i < blobs.length; i++) {
			final TimeSeriesBlob blob = blobs[i];
			blob.markSaved(lock);

			// replace old local int id by new
			final int oldLocalIntId = unsavedLocalIntIds[i];
			final TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
			assert index != null;
			// The index keeps its position for the blob; only the id stored there changes.
			index.replaceLocalIntId(oldLocalIntId, blob.getLocalIntId());

			// remains in cache, but key needs to be modified
			final TimeSeriesBlob timeSeriesBlob = referencedBlobs.remove(oldLocalIntId);
			assert timeSeriesBlob == blob;
			assert blob.getReferenceCounter(lock) > 0;
			referencedBlobs.put(blob.getLocalIntId(), blob);
			IntSet addedBlobsAfterCompactStarted = this.addedBlobsAfterCompactStarted;
			if (addedBlobsAfterCompactStarted != null) {
				addedBlobsAfterCompactStarted.add(blob.getLocalIntId());
			}
		}
		// Freshly written blobs stay loaded through the load cache. If that would exceed
		// `loadCacheSize`, older loads are released first.
		if (additionalLoadedMemorySize + TimeSeriesBlob.getMemorySize(blobs) > loadCacheSize) {
			clearLoadCache();
		}
		additionalLoadedMemorySize += TimeSeriesBlob.incrementLoadCounter(blobs, TimeSeriesQueries.ALL,
				cachedLoadedBlobs, null, lock);
		// Pins the written blobs until the reference estimate reaches its limit, before the save
		// reference is dropped below, so pinned blobs stay in memory.
		if (shallowMemorySize > referenceCacheSize) {
			clearReferenceCache();
		}
        for (TimeSeriesBlob blob : blobs) {
            if (shallowMemorySize > referenceCacheSize) {
                break;
            }
            blob.incrementReferenceCounter(lock);
            cachedReferencedBlobs.add(blob);
        }

		// Drops the save reference taken in `addToUnsaved`; blobs neither loaded nor pinned may
		// now leave memory for the cache.
		decrementReferenceCounter(blobs);
		// Storage now holds the written periods, so `addUnflushedPeriodIfAbsent` finds them there.
		unflushedPeriods.clear();

		return true;
	}

	/**
	 * Once the direct database and archive integration cache file reaches its maximum size, all
	 * ids storage attributes to archive integration are removed from memory and the file is
	 * cleared.
	 */
	private void clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull() throws DataStoreException {
		if (storage.getDirectDatabaseAndArchiveIntegrationCacheFileSize() <
				directDatabaseAndArchiveIntegrationCacheFileMaxSize) {
			return;
		}
		final IntSet intSet = new IntSet();
		storage.findArchiveIntegrationLocalIntIds(intSet);
		remove(intSet);
		storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
	}

	boolean unsavedBlobsContainsNonTemporary() {
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (blob.getSystemActivityDescriptor().isTemporary()) {
				continue;
			}
			return true;
		}
		return false;
	}

	boolean hasUnsavedBlobs() {
		return !unsavedBlobs.isEmpty();
	}

	/**
	 * Runs the four merges in a fixed order, parameters, qualifiers, locations and ensemble
	 * members, each working on the pending blobs left by the previous one. A null group means all
	 * candidates.
	 */
	private void mergeParametersQualifiersLocationsEnsembleMembers(TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
		mergeParameters(timeSeriesGroup);
		mergeQualifiers(timeSeriesGroup);
		mergeLocations(timeSeriesGroup);
		mergeEnsembleMembers(timeSeriesGroup);
	}

	/**
	 * Rebuilds the set without deleted blobs, keeping insertion order, and releases the save
	 * reference of each dropped blob.
	 */
	private void removeDeletedFromFlushBuffer() {
		final TimeSeriesBlob[] blobs = unsavedBlobs.toArray(new TimeSeriesBlob[unsavedBlobs.size()]);
		unsavedBlobs.clear();
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isDeleted()) {
                decrementReferenceCounter(blob);
            } else {
                unsavedBlobs.add(blob);
            }
        }
	}

	/**
	 * A pending blob can be replaced only if nobody but the save buffer references it, it is the
	 * newest entry of its index, and it carries no modifier.
	 */
	private boolean isBlobCancelable(TimeSeriesBlob blob) {
		if (blob.isSaved()) {
			return false;
		}
		if (!isOnlyReferencedBySaveCache(blob)) {
			return false;
		}
		if (!isLast(blob)) {
			return false;
		}
		if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) {
			return false;
		}
		return true;
	}

	private boolean isLast(TimeSeriesBlob blob) {
		final TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
		assert index != null;
		assert !index.isEmpty();
		return index.getLastLocalIntId() == blob.getLocalIntId();
	}

	/**
	 * A counter of exactly 1 means only the reference taken by `addToUnsaved` is left.
	 */
	private boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
		assert !blob.isSaved();
		return blob.getReferenceCounter(lock) == 1;
	}

	private void mergeEnsembleMembers(TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
		TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup);
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeEnsembleMembers(blobs, storage,
				unflushedPeriods, lock);
		cancelDeletedUnsavedBlobs(blobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private void mergeLocations(TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
		TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup);
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeLocations(blobs, storage, unflushedPeriods,
				lock);
		cancelDeletedUnsavedBlobs(blobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private void mergeParameters(final TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
		TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup);
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeParameters(blobs, storage, unflushedPeriods,
				lock);
		cancelDeletedUnsavedBlobs(blobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	private void mergeQualifiers(final TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
		// Skips qualifier merging when no pending blob has a qualifier.
		if (!TimeSeriesBlob.hasQualifier(lastUnsavedBlobs.values())) {
			return;
		}
		TimeSeriesBlob[] blobs = getLastUnsavedBlobsMergeableWith(timeSeriesGroup);
		TimeSeriesBlob[] mergedBlobs = TimeSeriesBlobMergeUtils.mergeQualifiers(blobs, storage, unflushedPeriods,
				lock);
		cancelDeletedUnsavedBlobs(blobs);
		keepNewBlobsInMemory(mergedBlobs);
	}

	/**
	 * Selects pending last blobs that only the save buffer references. With a group given, only
	 * blobs whose group equals it apart from parameter, qualifier, location and ensemble member
	 * are kept.
	 */
	private TimeSeriesBlob[] getLastUnsavedBlobsMergeableWith(final TimeSeriesGroup timeSeriesGroup) {
		assert timeSeriesGroup == null || timeSeriesGroup.isSingular();
		int j = 0;
		TimeSeriesBlob[] res = new TimeSeriesBlob[lastUnsavedBlobs.size()];
		for (TimeSeriesBlob blob : lastUnsavedBlobs.values()) {
			assert !blob.isSaved();
			if (!isOnlyReferencedBySaveCache(blob)) {
				continue;
			}
			assert isLast(blob);
			if (timeSeriesGroup != null) {
				if (!blob.getTimeSeriesGroup().equalsIgnoringParameterQualifierLocationEnsembleMember(
						timeSeriesGroup)) {
					continue;
				}
			}
			res[j++] = blob;
		}
		if (res.length != j) {
			res = ObjectArrayUtils.resize(res, new TimeSeriesBlob[j]);
		}
		return res;
	}

	private void keepNewBlobsInMemory(TimeSeriesBlob[] newBlobs) throws DataStoreException {
        for (TimeSeriesBlob newBlob : newBlobs) {
            keepNewBlobInMemory(newBlob);
        }
	}

	/**
	 * Gives a new blob a blob id if it has none, the next temporary local int id, and a shared
	 * period instance. It then indexes it, registers it and queues it for saving. For example, the
	 * first two new blobs get ids -2 and -3.
	 */
	private void keepNewBlobInMemory(final TimeSeriesBlob blob) throws DataStoreException {
		assert blob.getLocalIntId() == -1;
		if (blob.getBlobId() == -1) {
			blob.setBlobId(storage.newBlobId(blob.getSystemActivityDescriptor()));
		}

		// generate temporary local int id
		blob.setLocalIntId(unsavedLocalIntId--);
		blob.setPeriod(addUnflushedPeriodIfAbsent(blob.getPeriod()));

		TimeSeriesType timeSeriesType = blob.getTimeSeriesGroup().getTimeSeriesType();
		// The task run hash stored in the index is 0 for external historical or event series and
		// for non-what-if external forecasts; otherwise it is the activity's hash.
		byte taskRunByteHashCode;
		if (timeSeriesType.isExternalHistoricalOrEvent()) {
			taskRunByteHashCode = 0;
		} else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
			taskRunByteHashCode = blob.isCreatedByWhatIf() ? blob.getSystemActivityDescriptor().byteHashCode() : 0;
		} else {
			taskRunByteHashCode = blob.getSystemActivityDescriptor().byteHashCode();
		}
		extendIndex(blob.getTimeSeriesGroup(), blob.getLocalIntId(), blob.getPeriod(),
				blob.getExternalForecastingStartTime(), taskRunByteHashCode);
		// Negative temporary ids are unique, so registration cannot hit a duplicate id.
		final boolean successful = keepBlobInMemory(blob);
		assert successful; // there are no other local int ids, so this should always succeed
		addToUnsaved(blob);
	}

	/**
	 * Marks a stored blob unsaved again and queues it, so the next `flush` writes it.
	 */
	void saveAsPermanent(final TimeSeriesBlob blob) {
		blob.markUnsaved(lock);
		addToUnsaved(blob);
	}

	/**
	 * Takes the save reference and charges the blob's estimated memory to
	 * `unsavedBlobsMemorySize`. The blob must already be indexed and fully loaded.
	 */
	void addToUnsaved(final TimeSeriesBlob blob) {
		blob.incrementReferenceCounter(lock);
		assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
		assert !blob.isSaved();
		unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
		unsavedBlobs.add(blob);
		lastUnsavedBlobs.put(blob.getTimeSeriesGroup(), blob);
		TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
		assert index != null;
		// the index memory is only counted for the first blob of the index
		if (index.size() == 1) {
			unsavedBlobsMemorySize += index.getMemUsage();
		}
		unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
		unsavedBlobsMemorySize += blob.getMemorySize();
	}

	/**
	 * Releases every entry of a caller's load cache, including the reference each entry holds.
	 */
	void clearCache(TimeSeriesBlobsCache cache) {
		decrementLoadCounter(cache, false);
	}

	/**
	 * Makes the queried bytes of referenced blobs available. It first loads into a temporary cache
	 * so the blobs stay loaded while the caller's old cache entries are released. It then reads
	 * what is still missing from storage and finally records the loads in the caller's cache.
	 * Every blob must be referenced and not merged.
	 */
	boolean tryLoad(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsCache cache,
			boolean nonBlocking) throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		assert blobs.length > 0;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getReferenceCounter(lock) == 0) {
                throw new IllegalArgumentException("Invalid reference to blob object:" + blob);
            }
            if (blob.getMergedBlob(lock) != null) {
                throw new IllegalArgumentException("blob.getMergedBlob(lock) != null " + blob);
            }
        }

		// Holding these loads before releasing `cache` keeps blobs shared by the old and new
		// request from being unloaded in between.
		TimeSeriesBlobsCache keepBlobs = new TimeSeriesBlobsCache(blobs.length);
		final long additionalLoadMemorySize = TimeSeriesBlob.incrementLoadCounter(blobs, timeSeriesQueries,
				cachedLoadedBlobs, keepBlobs, lock);
		additionalLoadedMemorySize += additionalLoadMemorySize;
		decrementLoadCounter(cache, false);
		TimeSeriesBlob[] loadRequiredBlobs = TimeSeriesBlob.getLoadRequiredBlobs(blobs, timeSeriesQueries);

		try {
			return loadFromStorage(loadRequiredBlobs, timeSeriesQueries, nonBlocking, additionalLoadMemorySize);
		} finally {
			// Runs even when loading fails, so the caller's cache and the temporary one stay
			// balanced.
			additionalLoadedMemorySize += TimeSeriesBlob.incrementLoadCounter(blobs, timeSeriesQueries,
					cachedLoadedBlobs, cache, lock);
			decrementLoadCounter(keepBlobs, false);
		}
	}

	/**
	 * Chooses how much to read so the load cache stays within `loadCacheSize`. It loads all parts
	 * if they fit, otherwise clears the load cache and tries again. Next it tries only the queried
	 * parts, and finally reads only as many bytes as the budget allows. For example, with 20 MB
	 * budget, 15 MB loaded and 8 MB needed, it clears first and then loads everything.
	 */
	@SuppressWarnings({"SimplifiableIfStatement"})
	private boolean loadFromStorage(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, boolean nonBlocking,
			long additionalLoadMemorySize)
			throws DataStoreException {
		if (blobs.length == 0) {
			return true;
		}

		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();

		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		if (additionalLoadedMemorySize + TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs,
				TimeSeriesQueries.ALL, loadCacheSize) < loadCacheSize) {
			return storage.loadBytes(blobs, TimeSeriesQueries.ALL, nonBlocking, lock);
		}
		clearLoadCache();
		if (additionalLoadedMemorySize + TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs,
				TimeSeriesQueries.ALL, loadCacheSize) < loadCacheSize) {
			return storage.loadBytes(blobs, TimeSeriesQueries.ALL, nonBlocking, lock);
		}
		if (additionalLoadedMemorySize + additionalLoadMemorySize < loadCacheSize) {
			return storage.loadBytes(blobs, timeSeriesQueries, nonBlocking, lock);
		}
		if (TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries) < loadCacheSize) {
			return storage.loadBytes(blobs, timeSeriesQueries, nonBlocking, lock);
		}
		return storage.loadBytes(
				TimeSeriesBlob.getLoadableTillByteCount(blobs, timeSeriesQueries, loadCacheSize),
				timeSeriesQueries, nonBlocking, lock);
	}

	/**
	 * For each entry, or only deleted ones, it subtracts 6 bytes of bookkeeping. The sub-blob
	 * bytes are subtracted when this was their last load, and the blob's shallow load size when
	 * this was the blob's last load. Both counters are then decremented, and the blob is removed
	 * from memory if its reference reached zero.
	 */
	private void decrementLoadCounter(final TimeSeriesBlobsCache cache, boolean onlyDeleted) {
		if (cache == null) {
			return;
		}
		for (int i = 0, n = cache.size(); i < n; i++) {
			final TimeSeriesBlob blob = cache.getBlob(i);
			if (!onlyDeleted || blob.isDeleted()) {
				additionalLoadedMemorySize -= 6;
				final int subBlobIndex = cache.getSubBlobIndex(i);
				if (blob.getLoadCounter(subBlobIndex, lock) == 1) {
					additionalLoadedMemorySize -= MemorySizeUtils.sizeOf(
							blob.getBytes(subBlobIndex));
				}
				if (blob.getLoadCounter(lock) == 1) {
					additionalLoadedMemorySize -= blob.getAdditionalLoadShallowMemorySize();
					additionalLoadedMemorySize -= TimeSeriesBlob.SHALLOW_MEMORY_SIZE;
				}
				blob.decrementLoadCounter(subBlobIndex, lock);
				blob.decrementReferenceCounter(lock);
				if (blob.getReferenceCounter(lock) == 0) {
					removeBlobFromMemory(blob);
				}
			}
		}
		// Deleted-only mode leaves the other entries in place; otherwise the cache is emptied.
		if (onlyDeleted) {
			cache.removeDeleted();
		} else {
			cache.clear();
		}
	}

	long getLoadCacheSize() {
		return loadCacheSize;
	}

	void setLoadCacheSize(long loadCacheSize) {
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
	 * Storage count plus pending blobs. When storage returns -1 the indexed entries are summed
	 * instead. Region config blobs, pending and stored, are then subtracted.
	 */
	int size() throws DataStoreException {
		int res = storage.countBlobs();
		if (res != -1) {
			res += unsavedBlobs.size();
		} else {
			res = 0;
			final TimeSeriesIndex[] indices = this.indices;
            for (TimeSeriesIndex index : indices) {
                if (index != null) {
                    res += index.size();
                }
            }
		}
		// do not count region config blobs
		res -= getUnsavedRegionConfigBlobsCount();
		if (regionConfigRatingCurveDescriptor != null) {
			res -= storage.countSsdBlobs(regionConfigRatingCurveDescriptor);
		}
		if (regionConfigHistoricalEventDescriptor != null) {
			res -= storage.countSsdBlobs(regionConfigHistoricalEventDescriptor);
		}
		return res;
	}

	int getIndexedBlobCount() {
		int res = 0;
		final TimeSeriesIndex[] indices = this.indices;
        for (TimeSeriesIndex index : indices) {
            if (index != null) {
                res += index.size();
            }
        }
		return res;
	}

	/**
	 * Counts distinct singular series over all non-empty indices, since several plural groups can
	 * share members.
	 */
	int getIndexedTimeSeriesCount() {
		final TimeSeriesIndex[] indices = this.indices;
		final IntSet res = new IntSet();
        for (TimeSeriesIndex index : indices) {
            if (index == null || index.isEmpty()) {
                continue;
            }
            final TimeSeriesGroup timeSeriesGroup = index.getTimeSeriesGroup();
            for (int j = 0, m = timeSeriesGroup.size(); j < m; j++) {
                final TimeSeriesGroup group = timeSeriesGroup.get(j);
                res.add(group.getIndex());
            }
        }
		return res.size();
	}

	private int getUnsavedRegionConfigBlobsCount() {
		int res = 0;
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isRegionConfigBlob()) {
				continue;
			}
			res++;
		}
		return res;
	}

	/**
	 * Each blob stores one array per member of its group, so an index with 3 blobs of a 4-member
	 * group adds 12.
	 */
	int getTimeSeriesArrayCount() {
		int res = 0;
		final TimeSeriesIndex[] indices = this.indices;
        for (TimeSeriesIndex index : indices) {
            if (index != null) {
                res += index.size() * index.getTimeSeriesGroup().size();
            }
        }
		return res;
	}

	int count(TimeSeriesGroup timeSeriesGroup) {
		final TimeSeriesIndex index = getIndex(timeSeriesGroup);
		if (index == null) {
			return 0;
		}
		return index.size();
	}

	/**
	 * Releases load cache, pins and unreferenced cache, then storage's memory cache; referenced
	 * blobs stay.
	 */
	void clearCaches() {
		clearLoadCache();
		clearReferenceCache();
		cache.clear();
		storage.clearMemoryCache();
	}

	/**
	 * Removes from memory the temporary series storage deleted for the activity, plus that
	 * activity's pending temporary blobs.
	 */
	void deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {
		final int[] localIntIds = storage.deleteTemporaryTimeSeries(systemActivityDescriptor);

		final IntSet set = new IntSet(localIntIds);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isTemporary()) {
				continue;
			}
			if (blob.getSystemActivityDescriptor() != systemActivityDescriptor) {
				continue;
			}
			set.add(blob.getLocalIntId());
		}
		remove(set);
	}

	void deleteTemporary(final TimeSeriesBlob[] timeSeriesBlobs) {
		IntSet set = new IntSet(timeSeriesBlobs.length);
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			set.add(timeSeriesBlob.getLocalIntId());
		}
		remove(set);
	}

	/**
	 * Same as above for every activity.
	 */
	void deleteTemporary() {
		final int[] localIntIds = storage.deleteTemporary();

		final IntSet set = new IntSet(localIntIds);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isTemporary()) {
				continue;
			}
			set.add(blob.getLocalIntId());
		}
		remove(set);
	}

	/**
	 * Removes the modifiers' blobs, pending and stored. Storage deletes the descriptors only when
	 * at least one index changed.
	 */
	TimeSeriesGroup[] delete(final ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		final IntSet localIntIdSet = new IntSet(10);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!ObjectArrayUtils.containsReference(modifierDescriptors, blob.getModifierDescriptor())) {
				continue;
			}
			localIntIdSet.add(blob.getLocalIntId());
		}
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            storage.findModifierLocalIntIds(modifierDescriptor, localIntIdSet);
        }
		TimeSeriesGroup[] res = remove(localIntIdSet);
		if (res.length == 0) {
			return TimeSeriesGroup.EMPTY_ARRAY;
		}
		storage.delete(modifierDescriptors);
		return res;
	}

	void scanFull(
			final LocalIntIdList localIntIds,
			final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
			final boolean sendBlobs) throws DataStoreException {
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors,
				localIntIds, rowScanCallBack, sendBlobs, lock);
	}

	/**
	 * Resolves the queries to ids from the indices, then lets storage scan those rows.
	 */
	void scanFull(
			final TimeSeriesQueries timeSeriesQueries,
			final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
			final boolean sendBlobs) throws DataStoreException {
		assert timeSeriesQueries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIds = getLocalIntIds(timeSeriesQueries);
		storage.scanFull(systemActivityDescriptors, taskRunDescriptors, moduleRunDescriptors, modifierDescriptors,
				localIntIds, rowScanCallBack, sendBlobs, lock);
	}

	/**
	 * Picks the approved task run with the latest completion info modification time among the
	 * queried blobs. On equal times the first seen wins, since the comparison is strict. Returns
	 * null when none is approved.
	 */
	TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws DataStoreException {
		assert queries.arePluralGroupsAdded(getTimeSeriesGroups().getPluralVersion());
		final LocalIntIdList localIntIds = getLocalIntIds(queries);
		final TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);

		TaskRunDescriptor res = null;
		try {
			long latestModificationTime = Long.MIN_VALUE;
			for (TimeSeriesBlob blob : blobs) {
				TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
				if (taskRunDescriptor == TaskRunDescriptor.NONE) {
					continue;
				}
				if (taskRunDescriptor.getStatus().isApproved()) {
					if (taskRunDescriptor.getCompletionInfoModificationTime() > latestModificationTime) {
						res = taskRunDescriptor;
						latestModificationTime = res.getCompletionInfoModificationTime();
					}
				}
			}
		} finally {
			decrementReferenceCounter(blobs);
		}
		return res;
	}

	long getDefaultExpiryTimeSpanMillis() {
		return defaultExpiryTimeSpanMillis;
	}

	/**
	 * 8 bytes base plus the indices array and each index, the groups table, stored periods and
	 * storage's own index.
	 */
	long getIndexMemUsage() {
		long res = 8;
		res += MemorySizeUtils.getShallowSizeOf(indices);
		for (TimeSeriesIndex index : indices) {
			if (index != null) {
				res += index.getMemUsage();
			}
		}
		res += storage.getTimeSeriesGroups().getMemorySize();
		res += storage.getPeriodsMemUsage();
		res += storage.getIndexMemoryUsage();
		return res;
	}

	public int getIndexedPeriodsCount() {
		return storage.getPeriodsCount();
	}

	long getIndexedPeriodsMemoryUsage() {
		return storage.getPeriodsMemUsage();
	}

	/**
	 * Estimates referenced-blob memory: the array, the id map, each skip list with its entries and
	 * blob sizes, the load cache and 4 bytes per pin.
	 */
	long getCacheMemUsage() {
		long res = 8;
		final AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = this.sortedReferencedBlobs;
		res += MemorySizeUtils.getShallowSizeOfObjectArray(sortedReferencedBlobs.length());
		res += referencedBlobs.getShallowMemUsage();
		for (int i = 0, n = sortedReferencedBlobs.length(); i < n; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> blobs = this.sortedReferencedBlobs.get(i);
			if (blobs != null) {
				res += BASIC_TREE_MAP_MEM_SIZE + blobs.size() * TREE_SET_ENTRY_MEM_SIZE;
				for (TimeSeriesBlob blob : blobs.keySet()) {
					res += blob.getMemorySize();
				}
			}
		}
		res += cachedLoadedBlobs.getShallowMemorySize();
		res += 4 * cachedReferencedBlobs.size();
		return res;
	}

	Period getSupportedTimeStampPeriod() {
		return storage.getSupportedTimeStampPeriod();
	}

	/**
	 * Resets all in-memory state for a replaced storage without releasing counters. Returns the
	 * groups known before, without null slots, so callers can refresh them.
	 */
	TimeSeriesGroup[] afterStorageReplaced() throws DataStoreException {
		storage.deleteTemporary();
		referencedBlobs.clear();
		cachedReferencedBlobs.clear();
		shallowMemorySize = 0;
		cachedLoadedBlobs.clear();
		additionalLoadedMemorySize = 0;
		indices = TimeSeriesIndex.EMPTY_ARRAY;
		sortedReferencedBlobs = new AtomicReferenceArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>>(0);
		unusedIndexMemSize = 0;
		unsavedBlobsMemorySize = 0;
		unsavedBlobs.clear();
		lastUnsavedBlobs.clear();
		TimeSeriesGroup[] res = storage.getTimeSeriesGroups().toArray();
		storage.afterStorageReplaced();
		assert storage.getTimeSeriesGroups().size() == 0;
		return ObjectArrayUtils.removeNull(res);
	}

	boolean isSavingTemporaryBlobs() {
		return savingTemporaryBlobs;
	}

	void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
		this.savingTemporaryBlobs = savingTemporaryBlobs;
	}

	void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes, Exception exception) {
		storage.analyzeBlobCorruption(blob, timeSeriesGroup, bytes, exception, lock);
	}

	void delete(TimeSeriesBlob blob) {
		storage.delete(blob);
	}

	/**
	 * Both variants return, per singular group, the period covered by blobs created within the
	 * given period, stored or pending.
	 */
	Map<TimeSeriesGroup, Period> getViewPeriodsForLocalAvailablePeriod(Period localAvailablePeriod)
			throws DataStoreException {
		LocalIntIdList localAvailablePeriodLocalIntIdList = getLocalAvailablePeriodLocalIntIds(localAvailablePeriod);

		return localAvailablePeriodLocalIntIdList.getPeriodPerSingularGroup();
	}

	Map<TimeSeriesGroup, Period> getManualViewPeriodsForBlobCreationPeriod(Period blobCreationPeriod)
			throws DataStoreException {
		LocalIntIdList blobCreationPeriodLocalIntIdList = getLocalAvailablePeriodLocalIntIds(blobCreationPeriod);

		return blobCreationPeriodLocalIntIdList.getPeriodPerSingularGroup();
	}

	/**
	 * Only the first of nested calls records the start time and the byte baseline and resets the
	 * size to read.
	 */
	void markDatabaseReading() {
		final int counter = databaseReadCounter.incrementAndGet();
		if (counter != 1) {
			return;
		}
		databaseReadStartTime.set(System.currentTimeMillis());
		totalBlobSizeToReadFromDatabase.set(0);
		databaseReadBytesAtStartRead.set(storage.getTotalDatabaseReadBytes());
	}

	/**
	 * Storage's read rate is reset once the last nested read finishes.
	 */
	void markDatabaseReadingFinished() {
		final int count = databaseReadCounter.decrementAndGet();
		if (count != 0) {
			return;
		}
		storage.resetAverageBytesPerSecond();
	}

	long getDatabaseReadStartTime() {
		if (databaseReadCounter.get() == 0) {
			return Long.MIN_VALUE;
		}
		return databaseReadStartTime.get();
	}

	long getTotalDatabaseReadBytes() {
		return storage.getTotalDatabaseReadBytes();
	}

	/**
	 * Returns storage scan progress until the first refresh and while a scan runs. With no read in
	 * progress it returns 1. Otherwise it returns bytes read since the start against bytes still
	 * to read, capped at 0.999 while unfinished. For example, 30 MB of 60 MB gives 0.5.
	 */
	double getDatabaseReadProgress() {
		float res = storage.getScanProgress();
		if (!refreshed) {
			return res;
		}
		if (databaseReadCounter.get() == 0) {
			return 1;
		}
		if (res != 1.0) {
			return res;
		}
		long totalBlobSizeToReadFromDatabase = this.totalBlobSizeToReadFromDatabase.get();
		if (totalBlobSizeToReadFromDatabase == 0) {
			return 1;
		}
		long databaseReadBytesAtStartDownload = this.databaseReadBytesAtStartRead.get();
		long bytesRead = storage.getTotalDatabaseReadBytes() - databaseReadBytesAtStartDownload;
		assert bytesRead >= 0;
		if (bytesRead >= totalBlobSizeToReadFromDatabase) {
			return 0.999;
		}
		return (double) bytesRead / totalBlobSizeToReadFromDatabase;
	}

	/**
	 * Keeps the earliest creation time per activity: the pending blob's time is stored, then
	 * restored to the previous value when that was earlier. For example, existing 100 and blob 150
	 * keeps 100; blob 80 keeps 80.
	 */
	Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity()
			throws DataStoreException {
		Map<SystemActivityDescriptor, Long> res = storage
				.getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(systemActivityDescriptors);
		for (TimeSeriesBlob blob : unsavedBlobs) {
			final Long existing = res.put(blob.getSystemActivityDescriptor(), blob.getCreationTime());
			if (existing == null || existing > blob.getCreationTime()) {
				continue;
			}
			res.put(blob.getSystemActivityDescriptor(), existing);
		}
		return res;
	}

	/**
	 * Sums shallow size, referenced-cache estimates and index usage.
	 */
	@Override
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		res += getCacheMemUsage();
		res += getIndexMemUsage();
		return res;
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
		for (IntMap.Entry<TimeSeriesBlob> entry : referencedBlobs.entrySet()) {
			TimeSeriesBlob blob = entry.getValue();
			if (log.isInfoEnabled()) {
				log.info("Referenced blob " + blob);
			}
		}
	}

	boolean isReferenced(final TimeSeriesBlob blob) {
		return blob.getReferenceCounter(lock) > 0;
	}

	boolean isMerged(final TimeSeriesBlob blob) {
		return blob.getMergedBlob(lock) != null;
	}

	/**
	 * Returns singular sample groups whose index covers the sample time and whose location equals
	 * the sample's. The group's compressed location ids are checked first so most groups are
	 * skipped without walking members.
	 */
	TimeSeriesGroup[] getSampleTimeSeriesGroups(Sample sample) {
		final Set<TimeSeriesGroup> res = new HashSet<TimeSeriesGroup>();
		final TimeSeriesIndex[] indices = this.indices;
        for (TimeSeriesIndex index : indices) {
            if (index != null) {
                final TimeSeriesGroup group = index.getTimeSeriesGroup();
                if (group == TimeSeriesGroup.REMOVED) {
                    continue;
                }
                if (group.getValueType() != TimeSeriesValueType.SAMPLE) {
                    continue;
                }
                if (!index.contains(sample.getTime())) {
                    continue;
                }
                if (!IdsCompressUtils.containsId(group.getLocationIdSequence(), sample.getLocationId())) {
                    continue;
                }
                for (int j = 0, n = group.size(); j < n; j++) {
                    final TimeSeriesGroup singular = group.get(j);
                    if (TextUtils.equals(singular.getLocationId(), sample.getLocationId())) {
                        res.add(singular);
                    }
                }
            }
        }
		return res.toArray(new TimeSeriesGroup[res.size()]);
	}

	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return storage.getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();
	}

	void close() throws DataStoreException {
		storage.close(taskRunDescriptors);
	}

	/**
	 * Creation times are whole seconds and never decrease. If the rounded clock is behind the last
	 * value, the last value is reused, for example last 12:00:01 with the clock at 12:00:00
	 * returns 12:00:01.
	 */
	public long newCreationTime() {
		boolean successful;
		long res;
		do {
			long lastCreationTime = this.lastCreationTime.get();
			res = Math.max(lastCreationTime, DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()));
			successful = this.lastCreationTime.compareAndSet(lastCreationTime, res);
		} while (!successful);
		return res;
	}


}
