/*
 * Keeps the in-memory side of a time series blob store: per-group indices, blobs not yet written,
 * and caches of loaded blob bytes. Most methods assert that the caller holds the shared lock.
 * tryLoad raises load counters on the requested blobs, then releases the previous keep-cache, then
 * lets loadFromStorage read bytes in up to four rounds of shrinking ambition to stay within
 * loadCacheSize. Counters are released through decrementLoadCounter, and a blob whose reference
 * counter reaches zero is removed from memory. Deletions gather row ids from storage and from
 * unsaved blobs and hand them to remove.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.ForecastCounter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.timeseries.TimeStep;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {

	private final TimeSeriesBlobsStorage storage;
	private final TimeSeriesGroups timeSeriesGroups;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;

	/**
	 * Blobs changed in memory but not yet written; LinkedHashSet keeps insertion order. size()
	 * adds their count to the storage count, and the delete methods scan them alongside storage.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>();
	/**
	 * Filled from any thread by addPendingDecrementReferenceCounters and drained only by the lock
	 * holder in executePendingDecrementReferenceCounters, so callers can drop references without
	 * taking the lock.
	 */
	private final ConcurrentLinkedQueue<TimeSeriesBlob[]> pendingDecrementReferences = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<TimeSeriesBlobsCache> pendingClearCaches = new ConcurrentLinkedQueue<>();
	private final LongKeyCache<TimeSeriesBlob> cache;

	/**
	 * Blobs whose bytes stay loaded between loads. Round 1 of loadFromStorage counts its memory
	 * size against loadCacheSize, and round 2 empties it to make room.
	 */
	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);
	private final long defaultExpiryTimeSpanMillis;
	/**
	 * One sorted map of referenced blobs per group index, used as a set;
	 * updateMaxReferencedBlobsPerGroup scans it for the largest map.
	 */
	private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob, Boolean>> sortedReferencedBlobs = Clasz.get(ConcurrentSkipListMap.class).clasz()
			.newAtomicSparseArray(0);
	/**
	 * Time series index per group index. Entries can be null, and the counting methods skip them.
	 */
	private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
	private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);
	private final IntMap<short[]> constantModuleInstanceIndexArrays = new IntMap<>();

	@Nullable
	private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;
	@Nullable
	private SystemActivityDescriptor regionConfigLookupTableDescriptor = null;
	@Nullable
	private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;

	/**
	 * Plural group version recorded when the lock is taken; the asserts in tryLoad,
	 * loadFromStorage and getLatestApprovedTaskRunDescriptor check queries against it.
	 */
	private long pluralGroupVersionAfterAcquiringLock = -1;

	/**
	 * Byte budget for loaded blob data, 100 * 1024 * 1024 = 104,857,600 bytes by default; every
	 * round of loadFromStorage tests against it with a strict less-than.
	 */
	private long loadCacheSize = 100L * 1024L * 1024L;
	private long referenceCacheSize = 10L * 1024L * 1024L;
	/**
	 * With the default property value 10 this is 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1024L * 1024L; // property value in MB
	/**
	 * While true, deleteMultiPartitionTemporary and removeAllTemporaryIndices return at once
	 * without deleting anything.
	 */
	private boolean savingTemporaryBlobs = false;
	private int maxReferencedBlobsPerGroup = 0;

	/**
	 * Only queues the cache; it is cleared later by executePendingClearCaches under the lock.
	 */
	void addPendingClearCache(TimeSeriesBlobsCache cache) {
		pendingClearCaches.add(cache);
	}

	void addPendingDecrementReferenceCounters(TimeSeriesBlob[] referencedBlobs) {
		pendingDecrementReferences.add(referencedBlobs);
	}

	/**
	 * Polls until the queue is empty, so caches queued by other threads while draining are handled
	 * in the same call.
	 */
	private void executePendingClearCaches() {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlobsCache cache;
		while ((cache = pendingClearCaches.poll()) != null) {
			clearCache(cache);
		}
	}

	private void executePendingDecrementReferenceCounters() {
		assert lock.isHeldByCurrentThread();
		TimeSeriesBlob[] referencedBlobs;
		while ((referencedBlobs = pendingDecrementReferences.poll()) != null) {
			decrementReferenceCounter(referencedBlobs);
		}
	}

	/**
	 * Loads data for blobs that must each still be referenced and not merged, else
	 * IllegalArgumentException. It returns whether the load was untruncated. The new load counters
	 * are raised before the old keep-cache is released, so a blob requested again never drops to
	 * zero references in between. loadCache holds the blobs during loading, and keepBlobsCache
	 * holds them afterwards for the caller.
	 */
	boolean tryLoad(TimeSeriesBlob[] blobs, final TimeSeriesQueries queries, TimeSeriesBlobsCache keepBlobsCache, final boolean qualifiedMissingValuesIfTruncated)
			throws Exception {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		assert lock.isHeldByCurrentThread();
		assert blobs.length > 0;

		for (TimeSeriesBlob blob : blobs) {
			if (blob.getReferenceCounter(lock) == 0) {
				throw new IllegalArgumentException(String.format("Invalid reference to blob object:%s", blob));
			}
			if (blob.getMergedBlob(lock) != null) {
				throw new IllegalArgumentException(String.format("blob.getMergedBlob(lock) != null %s", blob));
			}
		}

		// loadCache must start empty because the final decrementLoadCounter releases every entry
		// in it.
		TimeSeriesBlobsCache loadCache = keepBlobsCache.getKeepBlobsCache(); // to keep references alive during loading
		assert loadCache.isEmpty();
		try {
			try {
				// increment load counter zal gedurende de load ervoor zorg dragen dat de blobs niet in cache
				// invalid gemaakt worden.
				TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, loadCache, lock);

				// Releases what keepBlobsCache held from the previous call; blobs requested again
				// are already held through loadCache.
				decrementLoadCounter(keepBlobsCache);

				// Only blobs whose required data is not loaded yet are passed; if none remain,
				// loadFromStorage returns true without touching storage.
				boolean unTruncated = loadFromStorage(TimeSeriesBlob.getLoadRequiredBlobs(blobs, queries), queries,
						qualifiedMissingValuesIfTruncated, loadCache);

				return unTruncated;
			} finally {
				// Runs in finally, so keepBlobsCache is refilled even when loading throws.
				TimeSeriesBlob.incrementLoadCounter(blobs, queries, cachedLoadedBlobs, keepBlobsCache, lock);
			}
		} finally {
			// Runs last, after keepBlobsCache has its own counters, so releasing the loading
			// counters frees no requested blob.
			decrementLoadCounter(loadCache);
		}

	}

	/**
	 * Example with loadCacheSize 100 MiB, cachedLoadedBlobs 70 MiB, keep-cache 20 MiB and 40 MiB
	 * still to load: round 1 gives max(20, 70) + 40 = 110, not below 100. Round 2 releases
	 * cachedLoadedBlobs and gives 20 + 40 = 60, so everything is loaded. Round 3 estimates only
	 * the queried data. Round 4 loads what fits.
	 */
	private boolean loadFromStorage(TimeSeriesBlob[] blobs, final TimeSeriesQueries queries,
			final boolean qualifiedMissingValuesIfTruncated, final TimeSeriesBlobsCache keepLoadedInMemoryCache) throws Exception {
		assert lock.isHeldByCurrentThread();

		if (blobs.length == 0) { // all required data already loaded in memory
			return true;
		}

		// if needed clear the caches
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();

		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		// round 1
		// load everything when it fits next to the already loaded blobs
		long beforeLoad;
		// Estimate for loading everything of these blobs, not just the queried part; round 2
		// reuses it.
		beforeLoad = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, TimeSeriesQueries.ALL, loadCacheSize);
		{
			long loadedMemorySize = cachedLoadedBlobs.getMemorySize();
			// Takes the larger of the two sizes rather than their sum.
			loadedMemorySize = Math.max(keepLoadedInMemoryCache.getMemorySize(), loadedMemorySize);
			if (loadedMemorySize + beforeLoad < loadCacheSize) {
				return storage.loadBytes(blobs, TimeSeriesQueries.ALL, qualifiedMissingValuesIfTruncated, lock);
			}
		}


		// round 2
		// try invalidate alle loaded cached values
		decrementLoadCounter(cachedLoadedBlobs);
		{
			// cachedLoadedBlobs has just been released, so only the keep-cache still counts.
			long loadedMemorySize = keepLoadedInMemoryCache.getMemorySize();
			if (loadedMemorySize + beforeLoad < loadCacheSize) {
				return storage.loadBytes(blobs, TimeSeriesQueries.ALL, qualifiedMissingValuesIfTruncated, lock);
			}
		}


		// round 3
		// nu check gaan kijken of de queries het dan wel inpassen
		beforeLoad = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(blobs, queries, loadCacheSize);
		{
			// beforeLoad now holds the estimate restricted to the queries.
			long loadedMemorySize = keepLoadedInMemoryCache.getMemorySize();
			if (loadedMemorySize + beforeLoad < loadCacheSize) {
				return storage.loadBytes(blobs, queries, qualifiedMissingValuesIfTruncated, lock);
			}
		}


		// round 4
		// bummer, laten we dan maar zo veel mogelijk proberen te laden.
		{
			// Cuts the list down to the blobs that fit within loadCacheSize, and only those are
			// loaded.
			blobs = TimeSeriesBlob.getLoadableTillByteCount(blobs, queries, loadCacheSize);
			return storage.loadBytes(blobs, queries, qualifiedMissingValuesIfTruncated, lock);
		}
	}

	/**
	 * Releases only the entries of deleted blobs. Entries are removed in place during the scan and
	 * compacted only afterwards, so i and n stay aligned with the entries. Runs uninterruptibly so
	 * the counters are not left half decremented. A null cache is a no-op.
	 */
	private void decrementLoadCounterDeleted(@Nullable TimeSeriesBlobsCache cache) {
		assert lock.isHeldByCurrentThread();
		if (cache == null) {
			return;
		}

		try (UncheckedAutoCloseable invalid = ThreadUtils.uninterruptible()) {

			for (int i = 0, n = cache.size(); i < n; i++) {
				TimeSeriesBlob blob = cache.getBlob(i);
				if (blob.isDeleted()) {
					cache.remove(i, lock);
					decrementLoadCounter(blob, cache.getSubBlobIndex(i));
				}
			}

			cache.compact();
		}
	}

	/**
	 * Releases every entry, then empties the cache; a null cache is a no-op. Runs uninterruptibly
	 * for the same reason as decrementLoadCounterDeleted.
	 */
	private void decrementLoadCounter(@Nullable TimeSeriesBlobsCache cache) {
		assert lock.isHeldByCurrentThread();
		if (cache == null) {
			return;
		}

		try (UncheckedAutoCloseable invalid = ThreadUtils.uninterruptible()) {

			for (int i = 0, n = cache.size(); i < n; i++) {
				decrementLoadCounter(cache.getBlob(i), cache.getSubBlobIndex(i));
			}

			cache.clear();
		}
	}

	/**
	 * Releases one load and one reference for a sub blob, or all of them for 65535. The drop in
	 * loaded memory is reported to storage. Example: 5,000 loaded bytes before and 1,000 after add
	 * 4,000 under the blob's cache clear count.
	 */
	private void decrementLoadCounter(TimeSeriesBlob blob, int subBlobIndex) {
		long loadedMemory = blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize();
		// 65535 stands for all sub blobs
		if (subBlobIndex == 65535) {
			blob.decrementLoadCounterAll(lock);
			blob.decrementReferenceCounterAll(lock);
		} else {
			blob.decrementLoadCounter(subBlobIndex, lock);
			blob.decrementReferenceCounter(lock);
		}
		loadedMemory = loadedMemory - blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize();
		if (loadedMemory != 0) {
			storage.addSoftCacheMemorySize(blob.getCacheClearCount(), loadedMemory);
		}

		// The last reference is gone, so nothing keeps the blob alive in memory.
		if (blob.getReferenceCounter(lock) == 0) {
			removeBlobFromMemory(blob);
		}
	}

	TimeSeriesBlobsStorage getStorage() {
		return storage;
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
	 * Returns the saved and unsaved blob count, without the region config blobs.
	 */
	int size() throws Exception {
		// -1 means storage cannot count. The index sizes are then summed instead, without adding
		// unsavedBlobs.
		int storageCount = storage.countBlobs();
		int blobCount = storageCount == -1 ? indices.sumIntSkipNull(TimeSeriesIndex::size) : storageCount + unsavedBlobs.size();
		// Unsaved region config blobs and, below, saved ones for each non-null region config
		// descriptor are taken out of the total.
		int result = blobCount - getUnsavedRegionConfigBlobsCount();

		if (regionConfigRatingCurveDescriptor != null) {
			result -= storage.countSsdBlobs(regionConfigRatingCurveDescriptor);
		}
		if (regionConfigLookupTableDescriptor != null) {
			result -= storage.countSsdBlobs(regionConfigLookupTableDescriptor);
		}
		if (regionConfigHistoricalEventDescriptor != null) {
			result -= storage.countSsdBlobs(regionConfigHistoricalEventDescriptor);
		}
		return result;
	}

	int getIndexedBlobCount() {
		return indices.sumIntSkipNull(TimeSeriesIndex::size);
	}

	int getIndexedTimeSeriesCount() {
		// The index pass fills timeSeriesKeys and forecastCounter. The loop then counts each
		// non-simulated, non-forecast or modifier series once, and the others by their number of
		// forecasts.
		ForecastCounter forecastCounter = new ForecastCounter();
		TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
		ModuleInstanceIds moduleInstanceIds = this.moduleInstanceIds;

		indices.forEachNonNull(i -> _lambda$getIndexedTimeSeriesCount$22(moduleInstanceIds, timeSeriesKeys, forecastCounter, i));
		int indexedTimeSeriesCount = 0;
		int n = timeSeriesKeys.size();
		for (int i = 0; i < n; i++) {
			// simulated and forecast series are counted per forecast
			TimeSeriesGroup group = timeSeriesKeys.getTimeSeriesGroup(i);
			TimeSeriesType timeSeriesType = group.getTimeSeriesType();
			if (!timeSeriesType.isSimulatedOrForecast() || group.isModifier()) {
				indexedTimeSeriesCount++;
			} else {
				String ensembleId = timeSeriesKeys.getEnsembleMember(i).getEnsembleId();
				TimeSeriesValueType valueType = group.getValueType();
				// Same index space as forecastCounter was filled with, since both use this
				// moduleInstanceIds.
				int moduleInstanceIndex = moduleInstanceIds.indexOf(timeSeriesKeys.getModuleInstanceId(i));
				TimeStep timeStep = group.getTimeStep();
				ForecastCounter.Forecasts forecasts = forecastCounter.get(group.getParameterId(), moduleInstanceIndex, ensembleId, timeStep,
						timeSeriesType, valueType);
				assert forecasts != null;
				indexedTimeSeriesCount += forecasts.count();
			}
		}
		return indexedTimeSeriesCount;
	}

	/**
	 * Counts unsaved blobs that are region config blobs; size() subtracts this.
	 */
	private int getUnsavedRegionConfigBlobsCount() {
		int result = 0;
		for (TimeSeriesBlob blob : unsavedBlobs) {
			if (!blob.isRegionConfigBlob()) {
				continue;
			}
			result++;
		}
		return result;
	}

	int getTimeSeriesArrayCount() {
		return indices.sumIntSkipNull(TimeSeriesIndex::getTimeSeriesArrayCount);
	}

	int getTimeSeriesIndexCount() {
		return indices.countNonNull();
	}

	/**
	 * Zero when the group has no index.
	 */
	int count(TimeSeriesGroup group) {
		TimeSeriesIndex index = getIndex(group);
		if (index == null) {
			return 0;
		}
		return index.size();
	}

	/**
	 * Empties the load and reference caches, the row cache and the storage memory cache.
	 */
	void clearCaches() {
		clearLoadCache();
		clearReferenceCache();
		cache.clear();
		storage.clearMemoryCache();
	}

	void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
		storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
	}

	void clearArchiveIntegrationGrids() {
		// Passes every grid row id known here to storage.
		RowIdSet allGridRowIds = getAllGridRowIds();
		storage.clearArchiveIntegrationGrids(allGridRowIds);
	}

	/**
	 * Scans at most maxIndex + 1 groups, or fewer when sortedReferencedBlobs is shorter; groups
	 * without a map are skipped.
	 */
	private void updateMaxReferencedBlobsPerGroup() {
		int maxReferenceCountPerGroup = 0;

		int listSize = Math.min(sortedReferencedBlobs.length(), timeSeriesGroups.getMaxIndex() + 1);

		// iterate over the maximal number of groups
		for (int i = 0; i < listSize; i++) {
			ConcurrentSkipListMap<TimeSeriesBlob, Boolean> list = sortedReferencedBlobs.get(i);
			if (list == null) {
				continue;
			}

			int size = list.size();
			maxReferenceCountPerGroup = Math.max(maxReferenceCountPerGroup, size);
		}
		maxReferencedBlobsPerGroup = maxReferenceCountPerGroup;
	}

	/**
	 * Storage deletes the descriptor's temporary rows and returns their ids. Unsaved temporary
	 * blobs with the same descriptor instance, compared by ==, are added before everything is
	 * removed.
	 */
	void deleteTemporaryTimeSeries(SystemActivityDescriptor descriptor) {
		assert lock.isHeldByCurrentThread();
		long[] rowIds = storage.deleteTemporaryTimeSeries(descriptor);
		RowIdSet rowIdSet = new RowIdSet(rowIds);
		for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
			if (unsavedBlob.isTemporary() && unsavedBlob.getSystemActivityDescriptor() == descriptor) {
				rowIdSet.add(unsavedBlob.getRowId());
			}
		}
		remove(rowIdSet);
	}

	/**
	 * Removes exactly the given blobs by row id, without a storage call.
	 */
	void deleteTemporary(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(blobs.length);
		for (TimeSeriesBlob blob : blobs) {
			rowIds.add(blob.getRowId());
		}
		remove(rowIds);
	}

	/**
	 * Like the descriptor variant, but for every temporary blob.
	 */
	void deleteTemporary() {
		assert lock.isHeldByCurrentThread();
		long[] rowIds = storage.deleteTemporary();
		RowIdSet rowIdSet = new RowIdSet(rowIds);
		for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
			if (unsavedBlob.isTemporary()) {
				rowIdSet.add(unsavedBlob.getRowId());
			}
		}
		remove(rowIdSet);
	}

	/**
	 * Storage deletes only for partitioned runs. The module instance indices of the given
	 * descriptors are collected and used, with the task run descriptor, on each index. The
	 * gathered row ids are removed at the end.
	 */
	void deleteMultiPartitionTemporary(TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors,
			RegionModuleInstanceDescriptors regionModuleInstanceDescriptors) throws Exception {
		if (savingTemporaryBlobs) {
			return;
		}

		RowIdSet rowIdsSet = new RowIdSet();
		if (taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) {
			storage.deleteMultiPartitionTemporary(taskRunDescriptor, moduleInstanceDescriptors,regionModuleInstanceDescriptors, rowIdsSet);
		}
		IntSet moduleInstanceIndices = new IntSet();
		moduleInstanceDescriptors.forEach(d -> _lambda$deleteMultiPartitionTemporary$23(moduleInstanceIndices, d));

		indices.forEachNonNull(i -> _lambda$deleteMultiPartitionTemporary$24(taskRunDescriptor, moduleInstanceIndices, i));

		remove(rowIdsSet);
	}

	void removeAllTemporaryIndices() {
		if (savingTemporaryBlobs) {
			return;
		}

		// Throws IllegalStateException while unsaved blobs exist, before any cache or index is
		// touched.
		ExceptionUtils.illegalStateWhen(!unsavedBlobs.isEmpty(), "!unsavedBlobs.isEmpty()");
		clearCaches();
		indices.forEachNonNull(i -> _lambda$removeAllTemporaryIndices$25(i));
	}

	/**
	 * Unsaved blobs match by reference to a given modifier descriptor, and saved rows are looked
	 * up per descriptor. storage.delete runs only when some row was found. Returns the groups
	 * reported by remove.
	 */
	TimeSeriesGroup[] delete(ModifierDescriptor[] modifierDescriptors) throws Exception {
		assert lock.isHeldByCurrentThread();
		RowIdSet rowIds = new RowIdSet(10);
		// unsaved blobs
		for (TimeSeriesBlob unsavedBlob : unsavedBlobs) {
			if (ObjectArrayUtils.containsReference(modifierDescriptors, unsavedBlob.getModifierDescriptor())) {
				rowIds.add(unsavedBlob.getRowId());
			}
		}

		// saved blobs
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			storage.findModifierRowIds(modifierDescriptor, rowIds);
		}

		// if there are rows to delete, do so
		if (!rowIds.isEmpty()) {
			storage.delete(modifierDescriptors);
		}
		return remove(rowIds);
	}

	void scanFull(RowIdList rawUnsavedBlobs, TimeSeriesBlobsStorage.RowScanCallBack callback, boolean okToCallForApprovedBlobsOnly) throws Exception {
		storage.scanFull(taskRunDescriptors, modifierDescriptors, rawUnsavedBlobs, callback, okToCallForApprovedBlobsOnly, lock);
	}

	/**
	 * The files read lock is held for the whole scan. Row ids are collected under this object's
	 * lock, and exceptions from collecting are converted to DataStoreException. The storage scan
	 * then runs without this object's lock.
	 */
	void scanFull(TimeSeriesBlobsStorage.RowScanCallBack callback, boolean okToCallForApprovedBlobsOnly, boolean includeModifiedBlobs, AutoLock timeSeriesFilesReadLock) throws Exception {
		try (AutoLock ignored = timeSeriesFilesReadLock.lock()) {
			// collect the row ids while holding this lock
			RowIdList rawUnsavedBlobs = new RowIdList(100);
			try (AutoLock ignored2 = this.lock()) {
				scanAllRow(includeModifiedBlobs, rawUnsavedBlobs);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}

			// A new lock private to this call stands in for the lock argument of storage.scanFull.
			try (AutoLock ignored2 = new AutoLock("dummy").lock()) {
				storage.scanFull(taskRunDescriptors, modifierDescriptors, rawUnsavedBlobs, callback, okToCallForApprovedBlobsOnly, ignored2);
			}
		}
	}

	TimeSeriesGroup[] deleteDetectedCorruptBlobs() throws Exception {
		// Storage deletes first; in-memory entries are then removed under lockWithoutStorage.
		RowIdSet corruptRowIds = storage.deleteDetectedCorruptBlobs();
		try (AutoLock ignoredUncorrupt = lockWithoutStorage()) {
			return remove(corruptRowIds);
		}
	}

	/**
	 * References are taken so the scanned blobs stay in memory, and they are released in finally.
	 * The strict > keeps the first of equal approved times. Returns null when no approved task run
	 * is found.
	 */
	@Nullable
	TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesQueries queries) throws Exception {
		assert queries.arePluralGroupsAdded(pluralGroupVersionAfterAcquiringLock);
		RowIdList rowIds = new RowIdList(100);
		scanRows(queries, rowIds);
		TimeSeriesBlob[] blobs = incrementReferenceCounter(rowIds);
		// query all rows, keep the one with latest approved status
		TaskRunDescriptor latestTaskRunDescriptor = null;
		try {
			long latestApprovedTime = Long.MIN_VALUE;
			for (TimeSeriesBlob blob : blobs) {
				TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
				if (!taskRunDescriptor.isNone() && taskRunDescriptor.getStatus().isApproved() &&
						taskRunDescriptor.getApprovedTime() > latestApprovedTime) {
					latestTaskRunDescriptor = taskRunDescriptor;
					latestApprovedTime = latestTaskRunDescriptor.getApprovedTime();
				}
			}
		} finally {
			decrementReferenceCounter(blobs);
		}

		return latestTaskRunDescriptor;
	}


	Period extendIrregularTimeStepPeriod(Period period,
			boolean extendPeriodTakingPrecisionIntoAccount,
			boolean includeLowerTimeSeriesHeaderTime,
			TimeSeriesGroup timeSeriesGroup,
			@Nullable String requestedModuleInstanceId,
			EnsembleMember requestedEnsemble,
			long textTimeMillis, SystemActivityDescriptor systemActivityDescriptor,
			ModuleRunChain moduleRunChain) {
		// The main ensemble member is looked up with a null ensemble id.
		TimeSeriesIndex[] neededIndices = findNeededIndices(timeSeriesGroup, requestedEnsemble == EnsembleMember.MAIN ? null : requestedEnsemble.getEnsembleId());
		int n = neededIndices.length;
		// extended in two passes, first with false and then with true as last argument
		period = TimeSeriesIndex.extendIrregularTimeStepPeriod(neededIndices, n, moduleInstanceIds, requestedModuleInstanceId, requestedEnsemble,
				period, extendPeriodTakingPrecisionIntoAccount, includeLowerTimeSeriesHeaderTime, textTimeMillis, systemActivityDescriptor,
				moduleRunChain, false);
		period = TimeSeriesIndex.extendIrregularTimeStepPeriod(neededIndices, n, moduleInstanceIds, requestedModuleInstanceId, requestedEnsemble,
				period, extendPeriodTakingPrecisionIntoAccount, includeLowerTimeSeriesHeaderTime, textTimeMillis, systemActivityDescriptor,
				moduleRunChain, true);
		return period;
	}

	long getLastTimeBefore(final long time, final TimeSeriesGroup requestedTimeSeriesGroups, @Nullable final String moduleInstanceId,
			EnsembleMember requestedEnsemble, SystemActivityDescriptor preferredSystemActivityDescriptor,
			TaskRunDescriptor preferredTaskRunDescriptor, long textTimeMillis, ModuleRunChain moduleRunChain) {

		// Stays Long.MIN_VALUE when no index matches; AtomicLong lets the callback update it.
		final AtomicLong result = new AtomicLong(Long.MIN_VALUE);
		findNeededIndices(requestedTimeSeriesGroups, requestedEnsemble,
				i -> _lambda$getLastTimeBefore$26(time, moduleInstanceId, requestedEnsemble, preferredSystemActivityDescriptor,
						moduleRunChain, preferredTaskRunDescriptor, textTimeMillis, result, i));
		return result.get();
	}

	long getDefaultExpiryTimeSpanMillis() {
		return defaultExpiryTimeSpanMillis;
	}

	long getIndexMemUsage() {
		// Adds the index array, each index, the module instance ids, the constant index arrays and
		// the storage index together.
		return indices.getShallowMemorySize() + indices.sumLongSkipNull(TimeSeriesIndex::getMemorySize) +
				moduleInstanceIds.getShallowMemorySize() + constantModuleInstanceIndexArrays.getMemorySize() + storage.getIndexMemoryUsage();
	}

	int getIndexedPeriodsCount() {
		return storage.getPeriodsCount();
	}

	long getIndexedPeriodsMemoryUsage() {
		return storage.getPeriodsMemUsage();
	}

}
