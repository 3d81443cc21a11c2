/*
 * Keeps time series blobs in memory under reference counting and decides when they are fetched,
 * cached, released or flushed. Referenced blobs sit in a map keyed by global row id and, per time
 * series group, in a sorted set; when a blob's reference counter falls to zero,
 * removeBlobFromMemory takes it out of both and puts saved, non-deleted blobs in an LRU cache,
 * where findBlobsInMemoryAndBlobsToFetch can find them again. A reference cache holds one extra
 * reference on recently referenced saved blobs, so they stay in memory after callers release them.
 * shallowMemorySize counts the bookkeeping cost and limits that cache. The methods expect the
 * caller to hold the lock, as their assertions check.
 */
package nl.ixvodex.fews.system.data.runs;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Cost of one blob's entries in the row id map and the sorted set. It is added to
	 * shallowMemorySize with a reference and the blob's shallow size each time a blob is kept in
	 * memory.
	 */
	static final long BLOB_REFERENCE_MEM_SIZE = TREE_SET_ENTRY_MEM_SIZE + INT_MAP_ENTRY_MEM_SIZE;

	/**
	 * The property is given in MB and converted to bytes, so the default 10 gives 10485760;
	 * isFlushRequired compares unsavedBlobsMemorySize against it.
	 */
	private long unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576L;
	/**
	 * Limit in bytes for shallowMemorySize; above it the reference cache is cleared and no new
	 * blobs are added to it.
	 */
	private long referenceCacheSize = 10485760L;

	/**
	 * Largest per-group sorted set size seen since the last recalculation; above 1000 the
	 * reference cache is cleared.
	 */
	private int maxReferencedBlobsPerGroup = 0;

	private final TimeSeriesBlobsStorage storage;
	private final TimeSeriesGroups timeSeriesGroups;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;

	/**
	 * Only the first cachedReferencedBlobsSize slots are used and the rest stay null; each listed
	 * blob carries one extra reference counter increment owned by this array.
	 */
	private TimeSeriesBlob[] cachedReferencedBlobs = TimeSeriesBlob.clasz.newArray(10000);
	private int cachedReferencedBlobsSize = 0;

	/**
	 * Holds saved blobs whose reference counter is zero, weighted by their memory size; remove
	 * hands a blob back to the caller.
	 */
	private final LongKeyCache<TimeSeriesBlob> cache;

	/**
	 * Grows by 32 for each group sorted set and by REFERENCE_SIZE + BLOB_REFERENCE_MEM_SIZE + the
	 * blob shallow size for each kept blob, and shrinks by the same amounts on removal.
	 */
	private long shallowMemorySize = 0;

	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);

	/**
	 * Compared with 524288000 bytes (500 MB) when the first archive integration blob is added.
	 */
	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;

	// Set of all blob that are currently in memory in referenced and not referenced state
	private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
	// Same blobs as in referencedBlobs (above) but in correct order
	private final AtomicSparseArray<ConcurrentSkipListMap<TimeSeriesBlob,Boolean>> sortedReferencedBlobs =
			Clasz.get(ConcurrentSkipListMap.class).clasz().newAtomicSparseArray(0);

	private long unsavedBlobsMemorySize = 0;

	/**
	 * Interns periods that storage does not know yet, so equal unflushed periods share one
	 * instance.
	 */
	private final UniqueList<Period> unflushedPeriods = Period.clasz.newUniqueList(100);

	/**
	 * Descriptors of the last added region config blobs of each kind, set in addWithoutFlush.
	 */
	@Nullable private SystemActivityDescriptor regionConfigRatingCurveDescriptor = null;
	@Nullable private SystemActivityDescriptor regionConfigLookupTableDescriptor = null;
	@Nullable private SystemActivityDescriptor regionConfigHistoricalEventDescriptor = null;

	/**
	 * Makes the archive integration configuration check in validateForArchiveIntegration run for
	 * the first such blob only.
	 */
	private boolean archiveIntegrationBlobAdded = false;

	/**
	 * Puts the blobs of the given {@link RowIdList} that are found in memory in <tt>resultBlobs</tt> and adds the
	 * row ids of the blobs that are not in memory to <tt>newBlobs</tt>, to be retrieved from storage.
	 * @return the number of blobs put in <tt>resultBlobs</tt>
	 */
	private int findBlobsInMemoryAndBlobsToFetch(RowIdList rowIds, boolean fastRead, TimeSeriesBlob[] resultBlobs,
             RowIdList newBlobs) {
		assert lock.isHeldByCurrentThread();
		// Tracks the row ids already seen, so a second occurrence is logged and skipped: it is
		// neither returned nor fetched.
		RowIdSet rowIdSet = new RowIdSet(rowIds.size());
		int numBlobsFound = 0;
		int size = rowIds.size();
		for (int i = 0; i < size; i++) {
			long rowId = rowIds.getRowId(i);
			if (!rowIdSet.add(rowId)) {
				log.error("Duplicate global row id %d", rowId);
				continue; // duplicate row ids are skipped
			}
			TimeSeriesBlob resBlob = referencedBlobs.get(rowId);
			if (resBlob != null) {
				// A blob in referencedBlobs with counter zero breaks the map's invariant, so it is
				// treated as not found and fetched again.
				int referenceCounter = resBlob.getReferenceCounter(lock);
				if (referenceCounter == 0) {
					log.error("Unreferenced blob in memory %s", resBlob);
					resBlob = null;
				}
			}
			if (resBlob != null && resBlob.getRowId() != rowId) {
				log.error("Wrong mapping referencedBlobs %d mapped to %d", rowId, resBlob.getRowId());
				resBlob = null;
			}
			assert resBlob == null || resBlob.getReferenceCounter(lock) > 0;
			if (resBlob == null) {
				// Taking the blob out of the cache hands it to this caller. A blob dropped by the
				// checks below is also gone from the cache and is fetched from storage.
				resBlob = cache.remove(rowId);
				assert resBlob == null || resBlob.getReferenceCounter(lock) == 0;
				assert resBlob == null || resBlob.isSaved();
				// Blob from deleted timeseriesgroup can still be in cache
				if (resBlob != null && resBlob.getTimeSeriesGroup().isRemoved()) {
					log.debug("Blob with deleted time series group in memory");
					resBlob = null;
				}
				// Important: check global row id still correct, after retrieving from lru saved cache
				if (resBlob != null && resBlob.getRowId() != rowId) {
					log.error("Wrong mapping in cache %d mapped to %d", rowId, resBlob.getRowId());
					resBlob = null;
				}
			}
			// Example: row ids [5, 7, 5, 9] with 5 referenced, 7 cached and 9 unknown fill
			// resultBlobs with [5, 7], put 9 in newBlobs and return 2. With fastRead, a found but
			// unsaved blob is neither returned nor fetched.
			if (resBlob == null) {
				newBlobs.add(rowIds, i);
			} else if (!fastRead || resBlob.isSaved()) {
				resultBlobs[numBlobsFound++] = resBlob;
			}
		}
		return numBlobsFound;
	}

	/**
	 * Fetches the blobs of <tt>newBlobs</tt> from storage and copies them to <tt>blobs</tt> starting at <tt>offset</tt>
	 * @return the number of fetched blobs
	 */
	private int fetchNewBlobs(TimeSeriesBlob[] blobs, int offset, RowIdList newBlobs, boolean fastRead)
			throws Exception {
		assert lock.isHeldByCurrentThread();
		if (newBlobs.isEmpty()) {
			return 0;
		}
		TimeSeriesBlob[] fetchedBlobs = storage.get(taskRunDescriptors, modifierDescriptors, newBlobs, lock, fastRead);
		if (TimeSeriesBlob.containsDuplicateRowIds(fetchedBlobs, 0, fetchedBlobs.length)) { // debug
			log.error("Duplicate global row id detected in fetched blobs");
		}
		// newBlobs is sorted in place before every non-null fetched blob is checked against it; a
		// mismatch is only logged.
		newBlobs.sort();
		for (TimeSeriesBlob fetchedBlob : fetchedBlobs) { // debugging. Should not fail
			if (fetchedBlob != null && newBlobs.indexOf(0, newBlobs.size(), fetchedBlob.getRowId()) == -1) {
				log.error("Wrong blob fetched %s", fetchedBlob);
			}
		}
		// Null entries are copied too, and the returned count includes them; blobs must have room
		// for offset + fetchedBlobs.length entries.
		ObjectArrayUtils.arraycopy(fetchedBlobs, 0, blobs, offset, fetchedBlobs.length);
		return fetchedBlobs.length;
	}

	/**
	 * Try to find the blob referenced by the <tt>blob</tt> parameter:
	 * <ol>
	 *   <li>If the <tt>blob</tt> can be found in the current memory (including cached blobs and currently referenced
	 *   blobs), this blob is returned
	 *   <li>If <tt>onlyInMemory</tt> is <tt>true</tt>, null is returned
	 *   <li>Else the referenced blob is fetched from storage and returned
	 * </ol>
	 * The reference counter of the returned blob is incremented by one.
	 *
	 * @param blob the blob to search for
	 * @param onlyInMemory if <tt>true</tt> and the blob can not be found in memory, {@code null} is returned
	 * @throws NullPointerException if <tt>blob</tt> is <tt>null</tt>
	 * @throws IllegalStateException if the blob is not saved in the {@link TimeSeriesBlobsStorage storage}
	 */
	@Nullable TimeSeriesBlob incrementReferenceCounter(TimeSeriesBlob blob, boolean onlyInMemory)
			throws Exception {
		assert lock.isHeldByCurrentThread();

		// Blobs that have been merged into another blob are rejected.
		ExceptionUtils.illegalStateWhen(blob.getMergedBlob(lock) != null, "blob.getMergedBlob(lock) != null");

		// An already referenced blob is in memory, so only its counter is raised; this is the only
		// path that accepts an unsaved blob.
		if (blob.getReferenceCounter(lock) > 0) {
			blob.incrementReferenceCounter(lock); // blob can be unsaved
			return blob;
		}

		ExceptionUtils.illegalStateWhen(!blob.isSaved(), "An unsaved blob should still be a valid reference");

		// Another instance with the same row id may already be referenced; that instance is
		// returned instead, once its blob id and descriptor identity match.
		TimeSeriesBlob res = referencedBlobs.get(blob.getRowId());
		assert res == null || res.getReferenceCounter(lock) > 0;

		if (res != null) {
			// pure sanity checks
			ExceptionUtils.illegalStateWhen(res.getBlobId() != blob.getBlobId(), "res.getBlobId() != blob.getBlobId()") ;
			ExceptionUtils.illegalStateWhen(res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor(),
					"res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
			res.incrementReferenceCounter(lock);
			return res;
		}

		// check memory only
		if (onlyInMemory) {
			return null;
		}

		// retrieve blob from storage and increment reference counter
		RowIdList rowIds = new RowIdList(1);
		// A one-element row id list reuses the batch overload, which looks in memory and the cache
		// and then fetches from storage.
		rowIds.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(),
				blob.getPeriod());
		TimeSeriesBlob[] result = incrementReferenceCounter(rowIds);
		if (result == null) {
			return null;
		}
		if (result.length == 0) {
			return null;
		}

		TimeSeriesBlob res2 = result[0];
		// again some sanity checks
		if (res2.getBlobId() != blob.getBlobId()) {
			decrementReferenceCounter(result);
			throw new IllegalStateException("res.getBlobId() != blob.getBlobId()");
		}
		if (res2.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()) {
			decrementReferenceCounter(result);
			throw new IllegalStateException("res.getSystemActivityDescriptor() != blob.getSystemActivityDescriptor()");
		}
		return res2;
	}

	private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();

		boolean newlyReferenced = false;
		for (TimeSeriesBlob blob : blobs) {
			// A return value of 1 means the blob went from unreferenced to referenced.
			if (blob.incrementReferenceCounter(lock) == 1) {
				newlyReferenced = true;
			}
		}

		// avoid the overhead if nothing has changed
		if (!newlyReferenced) {
			return;
		}

		// Clearing first may bring the memory size back under the limit; if it is still over,
		// nothing is added to the reference cache.
		if (shallowMemorySize > referenceCacheSize || maxReferencedBlobsPerGroup > 1000) {
			clearReferenceCache();
		}
		if (shallowMemorySize > referenceCacheSize) {
			return;
		}

		for (TimeSeriesBlob blob : blobs) {
			// A counter of at most 1 means only the caller holds the blob. The cache adds a second
			// reference, so when the caller releases it (2 to 1) the blob stays in referencedBlobs
			// until clearReferenceCache.
			if (blob.getReferenceCounter(lock) <= 1 && blob.isSaved()) {
				// only saved blobs are kept referenced by the reference cache
				blob.incrementReferenceCounter(lock);
				cachedReferencedBlobs = TimeSeriesBlob.clasz.ensureCapacity(cachedReferencedBlobs,
						cachedReferencedBlobsSize + 1);
				cachedReferencedBlobs[cachedReferencedBlobsSize++] = blob;
			}
		}
	}

	void clearReferenceCache() {
		assert lock.isHeldByCurrentThread();

		// The array is emptied before the references are released, so it never lists a blob whose
		// extra reference is already gone.
		TimeSeriesBlob[] referenceCount = TimeSeriesBlob.clasz.copyOfArrayRange(cachedReferencedBlobs, 0,
				cachedReferencedBlobsSize);
		Arrays.fill(cachedReferencedBlobs, 0, cachedReferencedBlobsSize, null);
		cachedReferencedBlobsSize = 0;
		decrementReferenceCounter(referenceCount);
		// Releasing references may have shrunk the group sets, so the maximum is recalculated.
		updateMaxReferencedBlobsPerGroup();
	}

	private void removeDeletedFromReferenceCache() {
		assert lock.isHeldByCurrentThread();

		int newBlobsSize = 0;
		TimeSeriesBlob[] blobs = cachedReferencedBlobs;
		int oldBlobsSize = cachedReferencedBlobsSize;
		// Compacts the array in place and releases the extra reference of deleted blobs; [A, B
		// deleted, C] becomes [A, C] with size 2.
		for (int i = 0; i < oldBlobsSize; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob.isDeleted()) {
				decrementReferenceCounter(blob);
			} else {
				if (i != newBlobsSize) {
					blobs[newBlobsSize] = blob;
				}
				newBlobsSize++;
			}
		}

		// clear removed references
		for (int i = cachedReferencedBlobsSize; i > newBlobsSize; i--) {
			blobs[i - 1] = null;
		}
		cachedReferencedBlobsSize = newBlobsSize;
	}

	private void clearLoadCache() {
		// Releases the load counters held by the loaded blob cache, then recalculates the group
		// maximum.
		decrementLoadCounter(cachedLoadedBlobs);
		updateMaxReferencedBlobsPerGroup();
	}

	void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
		assert lock.isHeldByCurrentThread();

		// Make this method uninterruptible.
		try (UncheckedAutoCloseable res = ThreadUtils.uninterruptible()) {
			for (TimeSeriesBlob blob : blobs) {
				decrementReferenceCounter(blob);
			}
		}
	}

	private void decrementReferenceCounter(TimeSeriesBlob blob) {
		assert lock.isHeldByCurrentThread();

		// A counter already at zero is only warned about, so it never goes negative.
		if (blob.getReferenceCounter(lock) == 0) {
			log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
			return;
		}
		blob.decrementReferenceCounter(lock);
		if (blob.getReferenceCounter(lock) != 0) {
			return;
		}
		// The last reference is gone: the blob leaves the referenced structures and may move to
		// the LRU cache.
		removeBlobFromMemory(blob);
	}

	private boolean keepBlobInMemory(TimeSeriesBlob blob) {
		assert blob.getReferenceCounter(lock) == 0;
		assert blob.getLoadCounter(lock) == 0;

		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> sortedReferencedBlobsSet = addSortedReferencedBlobsIfAbsent(
				blob.getTimeSeriesGroup());

		// Success needs both insertions to be new; the memory size then grows by the same three
		// amounts removeBlobFromMemory subtracts.
		TimeSeriesBlob existingBlob = referencedBlobs.putIfAbsent(blob.getRowId(), blob);
		boolean added = sortedReferencedBlobsSet.putIfAbsent(blob, Boolean.TRUE) == null;
		if (existingBlob == null && added) { // could be split in order to log either same row id or same properties
			shallowMemorySize += MemorySizeUtils.REFERENCE_SIZE;
			shallowMemorySize += BLOB_REFERENCE_MEM_SIZE;
			shallowMemorySize += TimeSeriesBlob.clasz.getShallowMemorySize();
			maxReferencedBlobsPerGroup = Math.max(maxReferencedBlobsPerGroup, sortedReferencedBlobsSet.size());
			return true;
		}

		// sanity checks
		try {
			// If the schema check throws, the exception is logged and false is returned.
			storage.validateSchemaModificationTime();
		} catch (Exception e) {
			log.error(e);
			return false;
		}

		// Only the entries this call inserted are rolled back, before the cause is classified for
		// logging.
		if (existingBlob == null) {
			referencedBlobs.remove(blob.getRowId());
		}
		if (added) {
			sortedReferencedBlobsSet.remove(blob);
		}

		if (existingBlob == blob) {
			log.error("Program error, identity blob already exists in referencedBlobs %s", blob);
			return false;
		}

		if (existingBlob != null && existingBlob.fastEquals(blob)) {
			log.error("Program error, equal blob already exists in referencedBlobs %s", blob);
			return false;
		}

		if (existingBlob != null) {
			log.error("Program error, two different blobs with same global row id%n%s%n%s", blob, existingBlob);
			return false;
		}

		// The sorted set held an element equal under its comparator, which is looked up to tell
		// the cases apart.
		existingBlob = CollectionUtils.getEqualValue(sortedReferencedBlobsSet.keySet(), blob);
		assert existingBlob != null;
		if (existingBlob == blob) {
			log.error("Program error, identity blob already exists in sortedReferencedBlobs %s", blob);
			return false;
		}

		if (blob.getRowId() == existingBlob.getRowId()) {
			log.error("Program error, equal blob already exists in sortedReferencedBlobs %s", blob);
			return false;
		}

		log.error("Program error, two equal blobs with different global row id%n%s%n%s", blob, existingBlob);
		return false;
	}

	private ConcurrentSkipListMap<TimeSeriesBlob, Boolean> addSortedReferencedBlobsIfAbsent(
			TimeSeriesGroup timeSeriesGroup) {
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = getSortedReferencedBlobs(timeSeriesGroup);
		if (set != null) {
			return set;
		}
		// 32 bytes are counted for each new group set, and the same amount is subtracted when
		// removeBlobFromMemory drops an empty set.
		shallowMemorySize += 32;
		set = new ConcurrentSkipListMap<>();
		sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), set);
		return set;
	}

	private void removeBlobFromMemory(TimeSeriesBlob blob) {
		assert blob.getLoadCounter(lock) == 0;
		assert blob.getReferenceCounter(lock) == 0;

		long rowId = blob.getRowId();
		TimeSeriesBlob resg = referencedBlobs.remove(rowId);
		if (resg == null) {
			// If the row id key is missing, an identity scan tells a stale key apart from a blob
			// that was never in the map; both cases are logged.
			if (removeByReference(referencedBlobs.values(), blob)) {
				log.error("Key not updated after global row id update %d", rowId);
			} else {
				log.error("Failed to remove blob by global row id %d", rowId);
			}
		}
		assert resg != null;
		assert blob == resg;

		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		ConcurrentSkipListMap<TimeSeriesBlob, Boolean> set = getSortedReferencedBlobs(timeSeriesGroup);
		assert set != null;

		Boolean res = set.remove(blob);
		if (res == null) {
			// An identity scan tells a comparator that cannot find the blob apart from a blob that
			// was never in the set.
			if (removeByReference(set.keySet(), blob)) {
				log.error("Blob comparator violates contract %d", rowId);
			} else {
				log.error("Failed to remove blob from sorted set %d", rowId);
			}
		}
		assert res != null && res;

		// An empty group set is dropped. A plural group is also removed when it has no index and
		// storage holds no blobs for it.
		if (set.isEmpty()) {
			shallowMemorySize -= 32;
			sortedReferencedBlobs.set(timeSeriesGroup.getIndex(), null);
			if (timeSeriesGroup.isPlural()
					&& getIndex(timeSeriesGroup) == null
					&& storage.countBlobs(timeSeriesGroup) == 0
					) {
				timeSeriesGroups.removePlural(timeSeriesGroup);
			}
		}

		shallowMemorySize -= MemorySizeUtils.REFERENCE_SIZE;
		shallowMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		shallowMemorySize -= TimeSeriesBlob.clasz.getShallowMemorySize();

		// Saved, non-deleted blobs go to the cache, weighted by memory size, so later lookups can
		// skip storage.
		if (blob.isSaved() && !blob.isDeleted()) {
			cache.cache(rowId, blob, blob.getMemorySize());
		}
	}

	private static boolean removeByReference(Collection<TimeSeriesBlob> c, TimeSeriesBlob blob) {
		for (Iterator<TimeSeriesBlob> it = c.iterator(); it.hasNext(); ) {
			// Compares by identity, not equals, and removes only the first identical element.
			if (it.next() == blob) {
				it.remove();
				return true;
			}
		}
		return false;
	}


	/**
	 * Adds blob to unsaved blobs. Existing blob should be cancelable, and will be replaced in unsaved cached blobs.
	 * <p> Caller should call {@link #flush} if {@link #isFlushRequired} return true.
	 * @return true if blob is added
	 */
	boolean addWithoutFlush(TimeSeriesBlob blob, @Nullable TimeSeriesBlob existingBlob, boolean dontMerge,
			TimeSeriesGroupsEvent groupsEvent) throws Exception
	{
		// Runs before the lock assertion and before any check that could return false.
		validateForArchiveIntegration(blob);

		assert lock.isHeldByCurrentThread();

		if (existingBlob != null) {
			// existingBlob must be the cancelable blob for this blob; otherwise nothing is changed
			// and false is returned.
			if (existingBlob != getCancelableBlob(blob)) {
				return false;
			}

			TimeSeriesArray.Type arrayType = existingBlob.getTimeSeriesGroup().getArrayType();
			// Coverage and scalar map blobs with no unsaved segments are marked time merged before
			// they are cancelled.
			if ((arrayType == TimeSeriesArray.Type.COVERAGE || arrayType == TimeSeriesArray.Type.SCALAR_MAP)
					&& existingBlob.getUnsavedBytesSegmentsSize() == 0) {
				existingBlob.markTimeMerged(lock);
			}
			cancelUnsavedTimeSeriesBlob(existingBlob);
		} else if (!dontMerge && isMergeParametersQualifiersLocationsEnsembleMembersPossible(getCancelableBlob(blob))) {
			mergeParametersQualifiersLocationsEnsembleMembers(blob.getTimeSeriesGroup(),
					blob.getModuleInstanceId(), blob.getEnsembleMembers().getEnsembleId(),
					blob.getExternalForecastingStartTime());
		}

		// Set blob id when we are sure no unexpected exceptions occur
		if (storage.getLastNewBlobId(blob.getSystemActivityDescriptor()) > blob.getBlobId()) {
			blob = blob.newBlobId(newBlobId(blob.getSystemActivityDescriptor()));
		}

		if (blob.isRegionConfigBlob()
				&& blob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.RATING_CURVE) {
			regionConfigRatingCurveDescriptor = blob.getSystemActivityDescriptor();
		}
		if (blob.isRegionConfigBlob()
				&& blob.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LOOKUP_TABLE) {
			regionConfigLookupTableDescriptor = blob.getSystemActivityDescriptor();
		}
		if (blob.isRegionConfigBlob()
				&& blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
			regionConfigHistoricalEventDescriptor = blob.getSystemActivityDescriptor();
		}

		keepNewBlobInMemory(blob, groupsEvent);

		return true;
	}

	private static boolean isMergeParametersQualifiersLocationsEnsembleMembersPossible(@Nullable TimeSeriesBlob existingBlob) {
		if (existingBlob == null) {
			return false;
		}
		// Do not allow merge for cyclic time series groups
		if (existingBlob.getTimeSeriesGroup().getCycle() != TimeSpan.NONE) {
			return false;
		}
		if (existingBlob.getSize() >= 131072L) {
			return false;
		}
		// Half the unsaved segment bytes must stay below 3407872, so 6815744 unsaved bytes (half
		// 3407872) already stops the merge.
		if (existingBlob.getUnsavedBytesSegmentsSize()/2 >= 3407872L) {
			return false;
		}
		return true;
	}

	private void validateForArchiveIntegration(TimeSeriesBlob blob)
	{
		// Marked for every matching blob, unlike the one-time check below.
		if (blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL &&
				blob.getSystemActivityDescriptor().getType().isFromArchive()) {
			systemActivityDescriptors.markSimulatedHistoricalFromArchive();
		}
		if (archiveIntegrationBlobAdded) {
			return;
		}
		if (blob.getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) {
			return;
		}

		archiveIntegrationBlobAdded = true;
		// 524288000 bytes is the 500 MB the message names; a smaller size is logged as an error
		// once and the blob is still added.
		if (directDatabaseAndArchiveIntegrationCacheFileMaxSize >= 524288000L) {
			return;
		}
		log.error("Config.Error: A minimum of 500MB should be configured in the clientConfig.xml to" +
				" let work \'seamless archive integration\' properly");
	}

	boolean isFlushRequired(TimeSeriesBlob blob) {
		long maxTotalBlobsMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
		// SSD blobs use at most 20971520 bytes (20 MB); with a configured 50 MB they flush above
		// 20 MB, while the default 10 MB applies unchanged.
		if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD &&
				maxTotalBlobsMemorySizeBeforeFlush > 20971520L) {
			maxTotalBlobsMemorySizeBeforeFlush = 20971520L;
		}
		// Strictly greater, so reaching the limit exactly does not yet require a flush.
		return unsavedBlobsMemorySize > maxTotalBlobsMemorySizeBeforeFlush;
	}

	@Nullable
	private Period addUnflushedPeriodIfAbsent(Period period) {
		// The storage's own instance is returned when it knows the period; otherwise the period is
		// interned among unflushed periods.
		Period internalPeriod = storage.getInternalPeriod(period);
		if (internalPeriod != null) {
			return internalPeriod;
		}
		return unflushedPeriods.intern(period);
	}

}
