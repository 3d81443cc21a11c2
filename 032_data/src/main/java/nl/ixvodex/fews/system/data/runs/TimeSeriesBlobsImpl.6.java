/*
 * Keeps the in-memory administration of time series blobs that are not yet written to storage, and
 * writes them out on flush. New blobs go through keepNewBlobInMemory, which assigns a negative
 * preliminary row id, extends the group index and calls addToUnsaved. addToUnsaved records the
 * blob in insertion order, tracks the newest blob per merge key and updates a running memory
 * estimate. flush first merges the last unsaved blobs by parameter, qualifier, location and
 * ensemble member, then stores the remaining blobs in chunks, replaces preliminary row ids with
 * stored ones in the index and reference map, and moves the blobs into the load cache. Most
 * mutating methods assert that the shared lock is held by the calling thread.
 */
package nl.ixvodex.fews.system.data.runs;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TimeSeriesBlobsImpl implements MemorySizeProvider {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Memory estimate of one map entry as four references; it is added per blob in addToUnsaved
	 * and subtracted again in cancelUnsavedTimeSeriesBlob.
	 */
	private static final long INT_MAP_ENTRY_MEM_SIZE = 4 * MemorySizeUtils.REFERENCE_SIZE;
	/**
	 * Per-blob reference overhead counted in unsavedBlobsMemorySize, combining a tree set entry
	 * and a map entry.
	 */
	static final long BLOB_REFERENCE_MEM_SIZE = TREE_SET_ENTRY_MEM_SIZE + INT_MAP_ENTRY_MEM_SIZE;

	/**
	 * Incremented each time a group index becomes empty and is dropped in removeRowIdFromIndex.
	 */
	private long memoryIndexVersion;

	/**
	 * 100 MiB, that is 104,857,600 bytes; cacheSavedBlobs clears the load cache when adding new
	 * blobs would push it past this.
	 */
	private long loadCacheSize = 100L * 1024 * 1024;
	/**
	 * When this exceeds 1000, cacheSavedBlobs clears the load cache before caching newly saved
	 * blobs.
	 */
	private int maxReferencedBlobsPerGroup = 0;
	private final TimeSeriesBlobsStorage storage;
	private final TimeSeriesGroups timeSeriesGroups;
	private final ModuleRunDescriptors moduleRunDescriptors;

	/**
	 * Most recent added blobs which have not been saved are not in other data structures.
	 */
	private final Set<TimeSeriesBlob> unsavedBlobs = new LinkedHashSet<>(); //Keeps insertion order, blobs are flushed in that order
	/**
	 * Holds at most one entry per merge key, because addToUnsaved removes an equal entry before
	 * adding, so the newest blob for a key replaces the older one.
	 */
	private final ConcurrentEntrySet<LastBlobEntry> lastUnsavedBlobs = new ConcurrentEntrySet<>(LastBlobEntry.clasz, 10000); //Used for efficiently finding last unsaved blob for possible merge
	/**
	 * getAndDecrement hands out -2, -3, -4 and so on; -1 is the "no row id yet" value asserted in
	 * keepNewBlobInMemory, so it is never issued.
	 */
	private final AtomicLong unsavedRowId = new AtomicLong(-2); //Rowids assigned to unsaved time series TimeSeriesBlob

	/**
	 * Grown with ensureCapacity in cacheSavedBlobs; every entry holds one reference count added
	 * there.
	 */
	private TimeSeriesBlob[] cachedReferencedBlobs = TimeSeriesBlob.clasz.newArray(10000);// keep some references in order to keep load cache short lived
	private int cachedReferencedBlobsSize;

	/**
	 * Keyed by the descriptors' identity key; entries are only valid for the id count stored in
	 * moduleInstanceBitSetCacheCount.
	 */
	private final LongKeyCache<long[]> moduleInstanceBitSetCache;
	private int moduleInstanceBitSetCacheCount;
	private final TimeSeriesBlobsCache cachedLoadedBlobs = new TimeSeriesBlobsCache(10000);

	private final long directDatabaseAndArchiveIntegrationCacheFileMaxSize;
	/**
	 * Administration for all TimeSeriesBlob which are not cleared, also when cleared load data.
	 */
	private final LongMap<TimeSeriesBlob> referencedBlobs = new LongMap<>();
	/**
	 * Indexed by group.getIndex(); a slot is set to null when the index of that group becomes
	 * empty.
	 */
	private final SparseArray<TimeSeriesIndex> indices = TimeSeriesIndex.clasz.newSparseArray(0);
	/**
	 * Running estimate reset to zero in flush and rebuilt from any chunks that were not stored.
	 */
	private long unsavedBlobsMemorySize = 0;
	/**
	 * Lets blobs share equal Period instances through addUnflushedPeriodIfAbsent; it is cleared
	 * only after a flush completes.
	 */
	private final UniqueList<Period> unflushedPeriods = Period.clasz.newUniqueList(100);
	private final ModuleInstanceIds moduleInstanceIds = new ModuleInstanceIds(100);

	@Nullable
	private RowIdSet addedBlobsAfterCompactStarted = null;

	/**
	 * For an exact ModuleInstanceDescriptor (not a subclass), the result is cached on the
	 * descriptor itself and reused while its recorded id count equals the current number of module
	 * instance ids. A none descriptor gives an empty array, and a known id gives a one-element
	 * array holding its index, not a bit mask. Example: an id at index 5 of 8 known ids gives {5},
	 * stored with count 8, and is recomputed once a ninth id exists.
	 */
	private long[] getModuleInstanceBitSet(ModuleInstanceDescriptors moduleInstanceDescriptors) {
		int bitSetSize = moduleInstanceIds.size();
		if (moduleInstanceDescriptors.getClass() == ModuleInstanceDescriptor.class) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors;
			if (moduleInstanceDescriptor.isNone())
				return Clasz.longs.emptyArray();
			if (moduleInstanceDescriptor.getTimeSeriesIndexIdCount() == bitSetSize)
				return moduleInstanceDescriptor.getTimeSeriesIndexBitSet();
			int id = moduleInstanceIds.indexOf(moduleInstanceDescriptor.getPersistentId());
			long[] bitSet = id == -1? Clasz.longs.emptyArray() : new long[]{id};
			moduleInstanceDescriptor.setTimeSeriesIndexBitSet(bitSet);
			moduleInstanceDescriptor.setTimeSeriesIndexIdCount(bitSetSize);
			return bitSet;
		}

		// Composite descriptors depend on the id count for both bit positions and array length, so
		// the whole cache is dropped when that count changes.
		if (moduleInstanceBitSetCacheCount != bitSetSize) {
			moduleInstanceBitSetCache.clear();
			moduleInstanceBitSetCacheCount = bitSetSize;
		}
		long[] bitSet = moduleInstanceBitSetCache.get(moduleInstanceDescriptors.getIdentityKey());

		if (bitSet != null) return bitSet;

		bitSet = createNewBitSet(moduleInstanceDescriptors, bitSetSize);
		moduleInstanceBitSetCache.cache(moduleInstanceDescriptors.getIdentityKey(), bitSet, MemorySizeUtils.sizeOf(bitSet));
		return bitSet;
	}

	private long[] createNewBitSet(ModuleInstanceDescriptors moduleInstanceDescriptors, int bitSetSize) {
		// The minimum length of 2 keeps a multi-id bit set different in length from the
		// one-element single-index form returned below.
		long[] bitSet = Clasz.longs.newArray(Math.max(2, BinaryUtils.getBitSetArrayLength(bitSetSize)));

		int count = 0;
		int id = -1;
		for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
			int index = moduleInstanceIds.indexOf(moduleInstanceDescriptor.getPersistentId());
			if (index != -1) {
				BinaryUtils.setBit(bitSet, index);
				id = index;
				count++;
			}
		}
		// Example: ids found at indices 3 and 7 give a two-long bit set with bits 3 and 7 set;
		// only index 4 gives {4}; no match gives an empty array.
		if (count == 0) bitSet = Clasz.longs.emptyArray();
		if (count == 1) return new long[]{id};
		return bitSet;
	}

	@Nullable
	TimeSeriesBlob getCancelableBlob(TimeSeriesGroup group, @Nullable String moduleInstanceId, Ensemble ensemble, long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor) {
		// The hash narrows the search to candidate entries, and the lambda compares group, module
		// instance, ensemble, forecast start and activity; null when no unsaved blob has that key.
		LastBlobEntry entry = lastUnsavedBlobs.get(LastBlobEntry.hash(group, moduleInstanceId, ensemble, externalForecastingStartTime, systemActivityDescriptor), last -> _lambda$getCancelableBlob$21(group, moduleInstanceId, ensemble, externalForecastingStartTime, systemActivityDescriptor, last));
		return entry == null? null : entry.blob;
	}

	@Nullable
	private TimeSeriesBlob getCancelableBlob(TimeSeriesBlob blob) {
		// Looks up the entry for the blob's own merge key, which may belong to a newer blob with
		// the same key.
		LastBlobEntry found = lastUnsavedBlobs.getEqualValue(new LastBlobEntry(blob));
		return found == null ? null : found.blob;
	}

	/**
	 * Called after a merge, so that input blobs the merge marked deleted are taken out of the
	 * unsaved administration.
	 */
	private void cancelDeletedUnsavedBlobs(TimeSeriesBlob[] timeSeriesBlobs) {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob delete : timeSeriesBlobs) {
			if (delete.isDeleted()) cancelUnsavedTimeSeriesBlob(delete);
		}
	}

	/**
	 * Undoes addToUnsaved: it subtracts the same memory amounts, marks the blob deleted, releases
	 * the reference taken there and removes its row id from the index. The blob must currently be
	 * in unsavedBlobs.
	 */
	private void cancelUnsavedTimeSeriesBlob(TimeSeriesBlob timeSeriesBlob) {
		assert lock.isHeldByCurrentThread();
		unsavedBlobsMemorySize -= INT_MAP_ENTRY_MEM_SIZE;
		boolean removed = unsavedBlobs.remove(timeSeriesBlob);
		assert removed;
		TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
		assert !timeSeriesBlob.isSaved();
		unsavedBlobsMemorySize -= timeSeriesBlob.getMemorySize();
		unsavedBlobsMemorySize -= BLOB_REFERENCE_MEM_SIZE;
		timeSeriesBlob.markDeleted(this.lock);

		decrementReferenceCounter(timeSeriesBlob);

		// remove from last unsaved blobs if blob is last blob in cast
		LastBlobEntry mergeKey = new LastBlobEntry(timeSeriesBlob);
		LastBlobEntry last = lastUnsavedBlobs.getEqualValue(mergeKey);
		// Identity check, so that a newer blob that took over the same merge key keeps its entry.
		if (last != null && last.blob == timeSeriesBlob) {
			boolean remove = lastUnsavedBlobs.remove(last);
			assert remove;
			unsavedBlobsMemorySize -= LastBlobEntry.clasz.getShallowMemorySize();
		}
		removeRowIdFromIndex(timeSeriesGroup, timeSeriesBlob.getRowId());
	}

	/**
	 * When the group index becomes empty, its memory is released, its slot is cleared and a plural
	 * group with no referenced and no stored blobs is removed from the groups.
	 */
	private void removeRowIdFromIndex(TimeSeriesGroup group, long rowId) {
		assert lock.isHeldByCurrentThread();
		TimeSeriesIndex index = getIndex(group);
		assert index != null;
		index.removeRowId(rowId);
		if (!index.isEmpty()) return;
		unsavedBlobsMemorySize -= index.getMemorySize();
		indices.set(group.getIndex(), null);
		if (group.isPlural() && getSortedReferencedBlobs(group) == null && storage.countBlobs(group) == 0)
			timeSeriesGroups.removePlural(group);
		memoryIndexVersion++;
	}

	boolean flush(boolean allowOnlyTemporary, @Nullable ArrayBuilder<TimeSeriesBlob> flushedBlobBuilder) throws Exception {
		assert this.lock.isHeldByCurrentThread();
		// Returns false only when allowOnlyTemporary is set and a non-temporary blob is pending;
		// nothing is written in that case.
		if (this.unsavedBlobs.isEmpty()) return true;
		if (allowOnlyTemporary && unsavedBlobsContainsNonTemporary()) return false;

		// The null group and Long.MIN_VALUE start time disable filtering, so every last unsaved
		// blob held only by this buffer is considered for merging.
		mergeParametersQualifiersLocationsEnsembleMembers(null, null, null, Long.MIN_VALUE);
		removeDeletedFromFlushBuffer();
		if (this.unsavedBlobs.isEmpty()) return true;
		moduleRunDescriptors.flush();
		// Snapshot taken after merging and dropping deleted blobs, so only what survives is
		// written.
		TimeSeriesBlob[] unsavedBlobsChunk = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull();
		ElapsedTime time = ElapsedTime.start();
		// Splits the blobs into chunks of about 10 MiB, each written with one storage request.
		TimeSeriesBlob[][] toDatabaseChunks = TimeSeriesBlob.toDatabaseChunks(unsavedBlobsChunk, 10L * 1024 * 1024);
		int i = 0;
		try {
			for (TimeSeriesBlob[] blobsOn1DatabaseRequest : toDatabaseChunks) {
				// The preliminary negative row ids are captured before addAll, because afterwards
				// blob.getRowId() is compared with them to detect the stored row id.
				long[] generatedRowIds = TimeSeriesBlob.getRowIds(blobsOn1DatabaseRequest);

				storage.addAll(blobsOn1DatabaseRequest);
				updateAdministrationForGeneratedRowId(blobsOn1DatabaseRequest, generatedRowIds);
				cacheSavedBlobs(blobsOn1DatabaseRequest);
				decrementReferenceCounter(blobsOn1DatabaseRequest);
				// Counts fully processed chunks; the finally block uses it to decide which chunks
				// remain unsaved.
				i++;
			}
			if (flushedBlobBuilder != null) ObjectArrayUtils.forEach(unsavedBlobsChunk, flushedBlobBuilder::add);
		} finally { // chunks not stored remain unsaved
			// Rebuilds the unsaved state from chunks i onward only. On success nothing is re-added
			// and the buffer ends empty. Example: with 3 chunks and a failure in the second (i =
			// 1), chunks 2 and 3 stay unsaved with their memory counted again.
			unsavedBlobs.clear();
			lastUnsavedBlobs.clear();
			unsavedBlobsMemorySize = 0;
			for (int j = i; j < toDatabaseChunks.length; j++) {
				for (TimeSeriesBlob unsaved : toDatabaseChunks[j]) {
					unsavedBlobs.add(unsaved);

					LastBlobEntry lastUnsavedBlobEntry = new LastBlobEntry(unsaved);
					if (!lastUnsavedBlobs.remove(lastUnsavedBlobEntry))
						unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
					lastUnsavedBlobs.add(lastUnsavedBlobEntry);
					unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
					unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
					unsavedBlobsMemorySize += unsaved.getMemorySize();
				}
			}
		}
		log.debug("%s used for flushing %d", time, unsavedBlobsChunk.length);
		// Reached only when no exception was thrown, so periods of blobs still unsaved stay
		// registered after a failure.
		unflushedPeriods.clear();
		return true;
	}

	/**
	 * Marks each blob saved. When storage gave it a different row id, the preliminary id is
	 * replaced in the group index and the reference map is rekeyed to the stored id, asserting
	 * that the same blob was registered and still referenced.
	 */
	private void updateAdministrationForGeneratedRowId(TimeSeriesBlob[] blobs, long[] generatedRowIds) {
		assert this.lock.isHeldByCurrentThread();
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			blob.markSaved(this.lock);
			long rowId = generatedRowIds[i];
			assert rowId < 0;
			long blobRowId = blob.getRowId();
			if (rowId != blobRowId) {
				assert blobRowId >= 0; // use actual rowId, generated rowId is preliminary rowId
				TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
				assert index != null;
				index.replaceRowId(rowId, blobRowId);
				TimeSeriesBlob oldBlob = this.referencedBlobs.remove(rowId); // and update references with actual rowId
				assert oldBlob == blob;
				assert blob.getReferenceCounter(this.lock) > 0;
				this.referencedBlobs.extend(blobRowId, blob);
				if (this.addedBlobsAfterCompactStarted != null) addedBlobsAfterCompactStarted.add(blobRowId);
			}
		}
	}

	private void cacheSavedBlobs(TimeSeriesBlob[] blobs) {
		// Clearing first keeps the load cache within loadCacheSize once the new blobs are added.
		if (this.cachedLoadedBlobs.getMemorySize() + TimeSeriesBlob.getMemorySize(blobs) > this.loadCacheSize || this.maxReferencedBlobsPerGroup > 1000)
			clearLoadCache();

		TimeSeriesBlob.incrementLoadCounter(blobs, TimeSeriesQueries.ALL, this.cachedLoadedBlobs, null, this.lock);

		for (TimeSeriesBlob blob : blobs) {
			// Each saved blob gets a reference held by cachedReferencedBlobs, which keeps it alive
			// after flush releases the reference taken in addToUnsaved.
			blob.incrementReferenceCounter(lock);

			this.cachedReferencedBlobs = TimeSeriesBlob.clasz.ensureCapacity(this.cachedReferencedBlobs, this.cachedReferencedBlobsSize + 1);
			this.cachedReferencedBlobs[this.cachedReferencedBlobsSize++] = blob;
		}
	}

	private void clearDirectDatabaseAndArchiveIntegrationCacheFileWhenFull() throws Exception {
		assert this.lock.isHeldByCurrentThread();
		// Acts only once the cache file reaches its configured maximum size.
		if (storage.getDirectDatabaseAndArchiveIntegrationCacheFileSize() < this.directDatabaseAndArchiveIntegrationCacheFileMaxSize)
			return;
		RowIdSet directAndArchiveIntegrationRowIds = new RowIdSet();
		storage.findArchiveIntegrationRowIds(directAndArchiveIntegrationRowIds);
		// Archive-integration row ids are removed from the administration before the file holding
		// their data is cleared.
		remove(directAndArchiveIntegrationRowIds);

		log.info("Time series download cache cleared after reaching %s", ByteSize.toStringLazy(this.directDatabaseAndArchiveIntegrationCacheFileMaxSize));
		storage.clearDirectDatabaseAndArchiveIntegrationCacheFile();
	}

	private boolean unsavedBlobsContainsNonTemporary() {
		assert lock.isHeldByCurrentThread();
		for (TimeSeriesBlob blob : unsavedBlobs)
			if (!blob.getSystemActivityDescriptor().isTemporary()) return true;
		return false;
	}

	boolean hasUnsavedBlobs() { return !unsavedBlobs.isEmpty(); }

	private void mergeParametersQualifiersLocationsEnsembleMembers(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) throws Exception{
		// Each step reads the mergeable last unsaved blobs again, so it works on the blobs
		// produced by the previous step.
		mergeParameters(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		mergeQualifiers(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		mergeLocations(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		mergeEnsembleMembers(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
	}

	private void removeDeletedFromFlushBuffer() {
		assert lock.isHeldByCurrentThread();
		// Rebuilds unsavedBlobs in the same insertion order, releasing the buffer's reference of
		// every deleted blob instead of keeping it.
		TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlob.clasz.newArrayFrom(unsavedBlobs);
		unsavedBlobs.clear();
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			if (timeSeriesBlob.isDeleted())
				decrementReferenceCounter(timeSeriesBlob);
			else
				unsavedBlobs.add(timeSeriesBlob);
		}
	}

	private void mergeEnsembleMembers(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) throws Exception {
		TimeSeriesBlob[] lastUnsavedBlobs = getLastUnsavedBlobsMergeableWith(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		// The merge returns new blobs, which get fresh preliminary row ids here; the inputs it
		// marked deleted are then cancelled.
		keepNewBlobsInMemory(TimeSeriesBlobMergeUtils.mergeEnsembleMembers(lastUnsavedBlobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock));
		cancelDeletedUnsavedBlobs(lastUnsavedBlobs);
	}

	private void mergeLocations(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) throws Exception {
		TimeSeriesBlob[] lastUnsavedBlobs = getLastUnsavedBlobsMergeableWith(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		TimeSeriesBlob[] cancelableBlobs = TimeSeriesBlobMergeUtils.mergeLocations(lastUnsavedBlobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(lastUnsavedBlobs);
		keepNewBlobsInMemory(cancelableBlobs);
	}

	private void mergeParameters(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) throws Exception {
		TimeSeriesBlob[] lastUnsavedBlobs = getLastUnsavedBlobsMergeableWith(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlobMergeUtils.mergeParameters(lastUnsavedBlobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(lastUnsavedBlobs);
		keepNewBlobsInMemory(timeSeriesBlobs);
	}

	private void mergeQualifiers(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) throws Exception {
		// The qualifier merge is skipped entirely when no last unsaved blob's group has a
		// qualifier set id.
		if (!hasQualifier(lastUnsavedBlobs)) return;
		TimeSeriesBlob[] lastUnsavedBlobs = getLastUnsavedBlobsMergeableWith(group, moduleInstanceId, parentEnsembleId, externalForecastingStartTime);
		TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlobMergeUtils.mergeQualifiers(lastUnsavedBlobs, storage, unflushedPeriods, storage.getMaxIdUtfLength(), lock);
		cancelDeletedUnsavedBlobs(lastUnsavedBlobs);
		keepNewBlobsInMemory(timeSeriesBlobs);
	}

	private static boolean hasQualifier(Collection<LastBlobEntry> lastUnsavedBlobs) {
		for (LastBlobEntry lastUnsavedBlob : lastUnsavedBlobs)
			if (lastUnsavedBlob.blob.getTimeSeriesGroup().getQualifierSetId() != null)
				return true;
		return false;
	}

	/**
	 * Only blobs referenced solely by the unsaved buffer qualify. With a group, a blob must also
	 * match that group ignoring parameter, qualifier and location, have the same module instance
	 * id, have the same parent ensemble id for ensemble groups, and have the same forecast start
	 * unless Long.MIN_VALUE is given. The result array is trimmed to count.
	 */
	private TimeSeriesBlob[] getLastUnsavedBlobsMergeableWith(@Nullable TimeSeriesGroup group, @Nullable String moduleInstanceId, @Nullable String parentEnsembleId, long externalForecastingStartTime) {
		assert group == null || group.isSingular();
		int count = 0;
		TimeSeriesBlob[] blobs = TimeSeriesBlob.clasz.emptyArray();
		if (group == null) {
			// If there is no group, no filtering is required.
			for (LastBlobEntry lastUnsavedBlob : lastUnsavedBlobs) {
				TimeSeriesBlob unsavedBlob = lastUnsavedBlob.blob;
				assert !unsavedBlob.isSaved();

				if (isOnlyReferencedBySaveCache(unsavedBlob)) {
					blobs = TimeSeriesBlob.clasz.ensureCapacity(blobs, count + 1);
					blobs[count++] = unsavedBlob;
				}
			}
		} else {
			for (LastBlobEntry lastUnsavedBlob : lastUnsavedBlobs) {
				TimeSeriesBlob unsavedBlob = lastUnsavedBlob.blob;
				assert !unsavedBlob.isSaved();

				if (!isOnlyReferencedBySaveCache(unsavedBlob)
						|| !unsavedBlob.getTimeSeriesGroup().equalsIgnoringParameterQualifierLocation(group)
						|| !TextUtils.equals(unsavedBlob.getModuleInstanceId(), moduleInstanceId)
						|| group.isEnsemble() && !TextUtils.equals(unsavedBlob.getEnsembleMembers().getEnsembleId(), parentEnsembleId)
						|| externalForecastingStartTime != Long.MIN_VALUE && externalForecastingStartTime != unsavedBlob.getExternalForecastingStartTime())
					continue;

				blobs = TimeSeriesBlob.clasz.ensureCapacity(blobs, count + 1);
				blobs[count++] = unsavedBlob;
			}
		}
		return TimeSeriesBlob.clasz.resizeArray(blobs, count);
	}

	private boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
		assert !blob.isSaved();
		// A counter of 1 means only the reference taken in addToUnsaved is held, so nobody else is
		// using the blob.
		return blob.getReferenceCounter(this.lock) == 1;
	}

	private void keepNewBlobsInMemory(TimeSeriesBlob[] blobs) {
		for (TimeSeriesBlob timeSeriesBlob : blobs) {
			keepNewBlobInMemory(timeSeriesBlob, null);
		}
	}

	/**
	 * Requires an unassigned row id (-1). The index is extended before addToUnsaved, because
	 * addToUnsaved reads the index size to count index memory once.
	 */
	private void keepNewBlobInMemory(TimeSeriesBlob blob, @Nullable TimeSeriesGroupsEvent timeSeriesGroupsEvent) {
		assert lock.isHeldByCurrentThread();
		assert (blob.getRowId() == -1);
		blob.setRowId(this.unsavedRowId.getAndDecrement());
		blob.setPeriod(addUnflushedPeriodIfAbsent(blob.getPeriod()));
		extendIndex(blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getRowId(), blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(), timeSeriesGroupsEvent);
		boolean keepBlobInMemory = keepBlobInMemory(blob);
		assert keepBlobInMemory;
		addToUnsaved(blob);
	}

	/**
	 * Marks the blob unsaved again and adds it to the blobs written by the next flush.
	 */
	void saveAsPermanent(TimeSeriesBlob blob) {
		// markUnsaved must come first, because addToUnsaved asserts the blob is not saved.
		blob.markUnsaved(this.lock);
		addToUnsaved(blob);
	}

	private void addToUnsaved(TimeSeriesBlob blob) {
		assert this.lock.isHeldByCurrentThread();
		// This reference is released when the blob is flushed, cancelled or dropped as deleted.
		blob.incrementReferenceCounter(this.lock);

		assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
		assert !blob.isSaved();
		unsavedBlobsMemorySize += INT_MAP_ENTRY_MEM_SIZE;
		unsavedBlobs.add(blob);

		LastBlobEntry lastUnsavedBlobEntry = new LastBlobEntry(blob);
		// When an older blob with the same merge key had an entry, its memory is already counted,
		// so only a new key adds the entry size.
		if (!lastUnsavedBlobs.remove(lastUnsavedBlobEntry))
			unsavedBlobsMemorySize += LastBlobEntry.clasz.getShallowMemorySize();
		lastUnsavedBlobs.add(lastUnsavedBlobEntry);
		TimeSeriesIndex index = getIndex(blob.getTimeSeriesGroup());
		assert index != null;
		// An index holding exactly one row id was just created for this blob, so its memory is
		// added only on that first blob.
		if (index.size() == 1) // only update index size once
			unsavedBlobsMemorySize += index.getMemorySize();
		unsavedBlobsMemorySize += BLOB_REFERENCE_MEM_SIZE;
		unsavedBlobsMemorySize += blob.getMemorySize();
	}

	void clearCache(TimeSeriesBlobsCache cachedLoadedBlobs) {
		// Releases the load counters held for the blobs of the given cache.
		decrementLoadCounter(cachedLoadedBlobs);
	}

}
