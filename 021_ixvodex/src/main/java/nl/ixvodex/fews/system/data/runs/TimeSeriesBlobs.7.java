/*
 * Keeps time series blobs in memory in two ways: a buffer of unsaved blobs grouped by location,
 * and a load cache of bytes from saved blobs that is capped by a byte budget. Unsaved blobs that
 * match on location, parameter, qualifier set or ensemble member can be merged into blobs that
 * share one internal time series group. Loading uses a reference counter per blob and a load
 * counter per sub-blob. load first pins what is already loaded, then releases the caller's earlier
 * loads, clears the cache if the new bytes would overflow it, reads from storage and records the
 * caller's new loads. additionalLoadedMemorySize and unsavedBlobsMemorySize hold estimated byte
 * counts.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.EventListeners;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.StringArrayUtils;

public class TimeSeriesBlobs {

	/**
	 * Budget in bytes for loaded bytes, read from a property given in MB; the default of 20 gives
	 * 20 * 1048576 = 20971520 bytes.
	 */
	private int loadCacheSize = GlobalProperties.getInt("timeSeriesDefaultCacheSizeMB", 20) * 1048576;
	private int unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576;
	/**
	 * 10 * 1048576 bytes, that is 10 MB.
	 */
	private int referenceCacheSize = 10485760;

	private final TimeSeriesBlobsStorage storage;

	/**
	 * unsavedBlobs is a buffer whose first unsavedBlobsSize slots are in use. A blob goes into a
	 * free slot through keepNewBlobInMemory.
	 */
	private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
	/**
	 * Per unsaved slot, the number of slots to jump to reach the next location.
	 * getMergeableBlobIndices adds it to the index and the loop then adds one more.
	 */
	private int[] unsavedBlobsLocationRepeatCounts = IntArrayUtils.EMPTY_ARRAY;
	private String[] unsavedBlobsLocationIds = StringArrayUtils.EMPTY_ARRAY;
	private int unsavedBlobsSize = 0;

	/**
	 * Parallel to unsavedBlobs; getMergeableBlobIndices skips every slot flagged true here.
	 */
	private boolean[] unsavedBlobProcessed = BooleanArrayUtils.EMPTY_ARRAY; // per unsavedBlob

	/**
	 * Each pair of entries at the same position in these two lists is one cache hold on one
	 * sub-blob, taken in incrementLoadCounter.
	 */
	private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<>(10000);
	private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<>(10000);
	private int additionalLoadedMemorySize = 0;

	private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
	private int timeSeriesGroupAdminsSize = 0;
	private int unsavedBlobsMemorySize = 0;
	private int size = 0;
	private ChangeListeners changeListeners = new ChangeListeners();
	private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
	private EventListeners<TimeSeriesBlob[]> downloadRequestListeners = new EventListeners<>();

	/**
	 * Writes into res the indices of unprocessed unsaved blobs from firstIndex onward that can
	 * merge with the first unprocessed one, and returns how many were written; res must be long
	 * enough. With the location comparator, only one blob per location is taken. With the other
	 * comparators, only blobs at the first blob's location are taken.
	 */
	private int getMergeableBlobIndices(Comparator<TimeSeriesBlob> comparator, int[] res, int firstIndex) {
		assert comparator == TimeSeriesBlob.PARAMETER_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR;
		int k = 0;
		TimeSeriesBlob firstBlob = null;
		String firstBlobLocationId = null;
		boolean[] unsavedBlobProcessed = this.unsavedBlobProcessed;
		TimeSeriesBlob[] unsavedBlobs = this.unsavedBlobs;
		int n = unsavedBlobsSize;
		// The location check compares String references, so the skip only happens when equal
		// location ids are stored as the same instance.
		for (int i = firstIndex; i < n; i++) {
			// When not merging on locationId, skip the blobs of a locationId other than the first one
			if (comparator != TimeSeriesBlob.LOCATION_ID_COMPARATOR
					&& firstBlobLocationId != null && firstBlobLocationId != unsavedBlobsLocationIds[i]) {
				// For example, a repeat count of 2 at i makes i jump by 2, and the loop's
				// increment then moves past three slots in all.
				i += unsavedBlobsLocationRepeatCounts[i];
				continue;
			}
			if (unsavedBlobProcessed[i]) continue;
			TimeSeriesBlob blob = unsavedBlobs[i];
			assert blob != null;
			if (firstBlob == null) {
				firstBlob = blob;
				firstBlobLocationId = blob.getTimeSeriesGroup().getLocationId();
				res[k++] = i;
				// Skip ahead to the next locationId
				if (comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR)
					i += unsavedBlobsLocationRepeatCounts[i];
				continue;
			}
			if (blob.isMergeable(firstBlob, comparator)) {
				res[k++] = i;
				// Skip ahead to the next locationId
				if (comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR)
					i += unsavedBlobsLocationRepeatCounts[i];
			}
		}
		return k;
	}

	/**
	 * Ensemble members merge by index range; every other comparator merges by packed ids.
	 */
	private TimeSeriesBlob[] createMergedBlobs(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
		if (comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR) {
			return createMergedBlobsEnsembleMembers(blobs);
		} else {
			// Either merge on removing locationId, parameterId, or qualifier set.
			return createMergedBlobsParameterQualifierOrLocation(blobs, comparator);
		}
	}

	/**
	 * Sorts a copy of the blobs so that blobs which can be merged sit next to each other. Each
	 * packed id then takes either one blob as it is or a consecutive run of blobs merged under one
	 * shared group. The result has one entry per packed id, and the assert checks that every
	 * sorted blob was used.
	 */
	private TimeSeriesBlob[] createMergedBlobsParameterQualifierOrLocation(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
		assert !ObjectArrayUtils.containsNull(blobs);
		// sort blobs on locationId, parameterId, or qualifierIds
		TimeSeriesBlob[] sortedBlobs = new TimeSeriesBlob[blobs.length];
		SortUtils.sort(blobs, sortedBlobs, 0, blobs.length, comparator);

		// Per packedId ...
		String[] packedIds = TimeSeriesBlob.packParameterQualifierOrLocationIds(sortedBlobs, comparator);
		TimeSeriesBlob[] res = new TimeSeriesBlob[packedIds.length];

		int k = 0; // sortedBlobs index
		for (int i = 0; i < packedIds.length; i++) {
			String packedId = packedIds[i];
			if (!ParameterQualifierSetLocationIdsCompressUtils.isPacked(packedId)) {
				res[i] = sortedBlobs[k++]; // this one can not be merged
			} else {
				TimeSeriesBlob firstBlob = sortedBlobs[k];
				TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();
				// merge multiple time series in to one with one or more group
				TimeSeriesGroup group = firstBlob.createTimeSeriesGroupForParameterQualifierOrLocationId(packedId, comparator);
				// The shared instance registered in storage is used so that merged blobs share one
				// group object.
				TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().ensureInternalTimeSeriesGroup(group);

				// Run length is the number of series in the shared group divided by the number in
				// one blob's group; for example, 6 / 2 gives a run of 3 blobs.
				TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
				System.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);
				// The merged blob covers the joined period of its parts, passed through
				// addUnflushedPeriodIfAbsent.
				Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs));

				TimeSeriesBlob mergedBlob = new TimeSeriesBlob(storage.createLocalIntId(), sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
				res[i] = mergedBlob; // one of the new blobs with a combined time
				// series group
				k += mergeableBlobs.length; // increment k to start with the next
				// packedId
			}
		}

		assert k == sortedBlobs.length;
		return res;
	}

	/**
	 * Works the same way as the packed-id merge, but with ranges of ensemble member indices. A
	 * range of size 1 leaves its blob unmerged.
	 */
	private TimeSeriesBlob[] createMergedBlobsEnsembleMembers(TimeSeriesBlob[] blobs) {
		assert !ObjectArrayUtils.containsNull(blobs);
		// sort blobs on ensemble member index
		TimeSeriesBlob[] sortedBlobs = new TimeSeriesBlob[blobs.length];
		SortUtils.sort(blobs, sortedBlobs, 0, blobs.length, TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR);

		// Per ensemble member range ...
		IntRange[] ensembleMemberRanges = TimeSeriesBlob.getMergeableEnsembleMemberRanges(sortedBlobs);
		TimeSeriesBlob[] res = new TimeSeriesBlob[ensembleMemberRanges.length];

		int k = 0; // sortedBlobs index
		for (int i = 0; i < ensembleMemberRanges.length; i++) {
			IntRange ensembleMemberRange = ensembleMemberRanges[i];
			if (ensembleMemberRange.size() == 1) {
				res[i] = sortedBlobs[k++]; // this one can not be merged
			} else {
				TimeSeriesBlob firstBlob = sortedBlobs[k];
				TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();
				// merge multiple time series in to one with one or more group
				TimeSeriesGroup group = firstBlob.getTimeSeriesGroup().createForEnsembleMemberRange(ensembleMemberRange.getMinInt(),
						ensembleMemberRange.getMaxInt());
				TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().ensureInternalTimeSeriesGroup(group);

				TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
				System.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);
				Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs));
				TimeSeriesBlob mergedBlob = new TimeSeriesBlob(storage.createLocalIntId(), sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
				res[i] = mergedBlob; // one of the new blobs with a combined time
				// series group
				k += mergeableBlobs.length; // increment k to start with the next
				// ensemble member range
			}
		}

		assert k == sortedBlobs.length;
		return res;
	}

	/**
	 * Adds a new, not yet saved, fully loaded blob to the admin of its group and to the unsaved
	 * buffer at unsavedBlobIndex. That index must be either an empty slot or exactly
	 * unsavedBlobsSize, which appends. The blob gains one reference, which the buffer holds.
	 */
	private void keepNewBlobInMemory(TimeSeriesBlob blob, int unsavedBlobIndex) {
		TimeSeriesType timeSeriesType = blob.getTimeSeriesGroup().getTimeSeriesType();
		byte taskRunByteHashCode;
		// Chooses the task run hash given to the admin. External historical blobs always get 0.
		// External forecasting blobs get the hash only when their task has a what-if scenario. All
		// other types get the task run hash.
		if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL)
			taskRunByteHashCode = 0;
		else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
			TaskRunDescriptor createTaskRunDescriptor = blob.getTaskRunDescriptor();
			boolean whatIf = createTaskRunDescriptor != TaskRunDescriptor.NONE
					&& createTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
			taskRunByteHashCode = whatIf ? createTaskRunDescriptor.byteHashCode() : 0;
		} else
			taskRunByteHashCode = blob.getTaskRunDescriptor().byteHashCode();
		extendTimeSeriesGroupAdmin(blob.getTimeSeriesGroup(), blob.getLocalIntId(),
				blob.getPeriod(), blob.getExternalForecastingStartTime(), taskRunByteHashCode,
				blob.isTemporary(), blob.getSystemActivityDescriptor());
		keepBlobInMemory(blob);
		blob.incrementReferenceCounter();
		assert !blob.isLoadRequired(TimeSeriesQueries.ALL);
		assert !blob.isSaved();
		assert unsavedBlobIndex <= unsavedBlobsSize;
		TimeSeriesGroupAdmin admin = getAdmin(blob.getTimeSeriesGroup());
		// Assign to blob array
		if (unsavedBlobIndex == unsavedBlobsSize) {
			unsavedBlobsSize++;
			unsavedBlobs = (TimeSeriesBlob[]) ObjectArrayUtils.ensureCapacity(unsavedBlobs, unsavedBlobsSize);
			unsavedBlobsMemorySize += 4;
		}
		assert unsavedBlobs[unsavedBlobIndex] == null;
		unsavedBlobs[unsavedBlobIndex] = blob;

		// After extendTimeSeriesGroupAdmin, an admin size of 1 means this is the group's first
		// blob, so the admin's own memory is counted just once.
		if (admin.size == 1) // add size of admin on first blob of each time series group
			unsavedBlobsMemorySize += admin.getMemUsage();
		admin.unsavedBlobsIndex = unsavedBlobIndex;

		// A fixed 40 bytes per blob is counted, plus the blob's own size.
		unsavedBlobsMemorySize += 40;
		unsavedBlobsMemorySize += blob.getMemorySize();
	}

	/**
	 * Loads bytes so that they answer timeSeriesQueries for these blobs. It releases the loads
	 * earlier recorded in loadedBlobs and loadedGroups and fills those lists with the new ones.
	 * The lists may be null; then nothing is released or recorded for the caller. With empty
	 * blobs, the call only releases.
	 */
	public synchronized void load(TimeSeriesBlob[] blobs,
								  TimeSeriesQueries timeSeriesQueries,
								  List<TimeSeriesBlob> loadedBlobs,
								  List<TimeSeriesGroup> loadedGroups) throws DataStoreException {
		if (blobs == null)
			throw new IllegalArgumentException("blobs == null");
		if (timeSeriesQueries == null)
			throw new IllegalArgumentException("timeSeriesBlobQueries == null");
		timeSeriesQueries.registerNewPlurals();
		if (blobs.length == 0) {
			decrementLoadCounter(loadedBlobs, loadedGroups);
			return;
		}
		// A blob with no references is not held anywhere, so loading into it is rejected.
		for (int i = 0; i < blobs.length; i++) {
			if (blobs[i].getReferenceCounter() == 0)
				throw new IllegalArgumentException("Invalid reference to blob object:" + blobs[i]);
		}

		List<TimeSeriesBlob> keepBlobs = new ArrayList<TimeSeriesBlob>(blobs.length);
		List<TimeSeriesGroup> keepGroups = new ArrayList<TimeSeriesGroup>(blobs.length);
		// The new blobs are pinned before the old loads are released, so that bytes shared by both
		// keep a counter above zero and are not freed between the two steps.
		incrementLoadCounter(blobs, timeSeriesQueries, keepBlobs, keepGroups); // keep the already loaded bytes while loading
		decrementLoadCounter(loadedBlobs, loadedGroups); // release the previously loaded bytes
		TimeSeriesBlob[] loadRequiredBlobs = TimeSeriesBlob.getLoadRequiredBlobs(blobs, timeSeriesQueries);
		int sizeStillToLoad = TimeSeriesBlob.getAdditionalLoadMemorySizeStillToLoad(loadRequiredBlobs, timeSeriesQueries, loadCacheSize);
		// For example, with a 20 MB cache, 18 MB already loaded and 3 MB still to load, 21 > 20,
		// so the cache is cleared before reading.
		if (additionalLoadedMemorySize + sizeStillToLoad > loadCacheSize)
			clearLoadCache();
		try {
			loadFromStorage(loadRequiredBlobs, timeSeriesQueries);
			incrementLoadCounter(blobs, timeSeriesQueries, loadedBlobs, loadedGroups);
		} finally {
			// The pins are released even if reading fails; the caller's new loads from the try
			// block stay in place.
			decrementLoadCounter(keepBlobs, keepGroups);
		}
	}

	/**
	 * Blobs must be LoadRequired by timeSeriesQueries
	 */
	private void loadFromStorage(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
		// NOTE this method is called by load(..) from a synchronized block so
		// this method also is from a synchronized block
		// Determine bytes to be loaded from other storage

		// When loading everything for these blobs fits into the load cache, load everything now,
		// as this is likely to speed up later loading.

		int requiredBytes = TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries);
		// The extra bytes needed to load every series rather than only the queried ones; this is 0
		// when the queries are already ALL.
		int extraRequiredBytesToLoadAll = timeSeriesQueries == TimeSeriesQueries.ALL
				? 0 : TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, TimeSeriesQueries.ALL) - TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries);
		TimeSeriesBlob[] loadBlobs;
		TimeSeriesQueries loadTimeSeriesQueries;
		// For example, 5 MB required plus 10 MB extra is under a 20 MB cache, so everything is
		// loaded. If 25 MB is required over several blobs, only the part that fits is loaded. A
		// single blob that is too large, or a request that fits only without the extras, is loaded
		// as queried.
		if (requiredBytes + extraRequiredBytesToLoadAll < loadCacheSize) {
			// Load all from storage
			loadBlobs = blobs;
			loadTimeSeriesQueries = TimeSeriesQueries.ALL;
		} else if (requiredBytes > loadCacheSize && blobs.length > 1) {
			// Load only the part that fits into the load cache
			loadBlobs = TimeSeriesBlob.getLoadableTillByteCount(blobs, timeSeriesQueries, loadCacheSize);
			loadTimeSeriesQueries = timeSeriesQueries;
		} else {
			loadBlobs = blobs;
			loadTimeSeriesQueries = timeSeriesQueries;
		}

		// Stage all data to memory
		storage.loadBytes(loadBlobs, loadTimeSeriesQueries);
	}

	/**
	 * Skips unsaved blobs and sub-blobs with no bytes. The first load of a sub-blob creates a
	 * cache hold, which counts the blob's shallow size once, 8 bytes for the list entry and the
	 * byte array. When loadedBlobs is not null and the queries cover the sub-blob, a second hold
	 * is recorded for the caller. loadedGroups must then also be non-null.
	 */
	private void incrementLoadCounter(TimeSeriesBlob[] blobs,
									  TimeSeriesQueries timeSeriesQueries,
									  List<TimeSeriesBlob> loadedBlobs,
									  List<TimeSeriesGroup> loadedGroups) {
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (!blob.isSaved()) {
				continue;
			}
			TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
			int n = timeSeriesGroup.size();
			for (int j = 0; j < n; j++) {
				TimeSeriesGroup group = timeSeriesGroup.get(j);
				byte[] bytes = blob.getBytes(j);
				if (bytes == null)
					continue;
				if (blob.getLoadCounter(j) == 0) {
					if (blob.getLoadCounter() == 0) {
						additionalLoadedMemorySize += blob.getAdditionalLoadShallowMemorySize();
					}
					additionalLoadedMemorySize += 8;
					additionalLoadedMemorySize += MemorySizeUtils.sizeOf(blob.getBytes(j));
					blob.incrementReferenceCounter();
					blob.incrementLoadCounter(j);
					cachedLoadedBlobs.add(blob);
					cachedLoadedGroups.add(group);
				}
				if (loadedBlobs != null && timeSeriesQueries.contains(blob, group)) {
					loadedBlobs.add(blob);
					loadedGroups.add(group);
					blob.incrementReferenceCounter();
					blob.incrementLoadCounter(j);
					additionalLoadedMemorySize += 8;
				}
			}
		}
	}

	/**
	 * Undoes one hold for each list entry. Byte sizes are subtracted only when a sub-blob's
	 * counter drops from 1, and the shallow size only when the whole blob reaches 0. A blob is
	 * taken out of memory when its last reference goes. The lists are cleared afterwards, so
	 * calling this again does not release twice.
	 */
	private void decrementLoadCounter(List<TimeSeriesBlob> blobs, List<TimeSeriesGroup> groups) {
		if (blobs == null)
			return;
		for (int i = 0, n = blobs.size(); i < n; i++) {
			TimeSeriesBlob blob = blobs.get(i);
			int subBlobIndex = blob.getIndex(groups.get(i));
			if (blob.getLoadCounter(subBlobIndex) == 1) {
				additionalLoadedMemorySize -= MemorySizeUtils.sizeOf(blob.getBytes(subBlobIndex));
			}
			blob.decrementLoadCounter(subBlobIndex);
			if (blob.getLoadCounter() == 0) {
				additionalLoadedMemorySize -= blob.getAdditionalLoadShallowMemorySize();
			}
			blob.decrementReferenceCounter();
			if (blob.getReferenceCounter() == 0) {
				removeBlobFromMemory(blob); // free data
			}
		}
		// Matches the 8 bytes added for each list entry in incrementLoadCounter.
		additionalLoadedMemorySize -= 8 * blobs.size();
		blobs.clear();
		groups.clear();
	}

	/**
	 * Returns false without loading anything when the additional size for these queries is larger
	 * than the whole cache.
	 */
	public boolean loadWhenNotExceedingCacheSize(TimeSeriesBlob[] blobs,
												 TimeSeriesQueries timeSeriesQueries,
												 List<TimeSeriesBlob> loadedBlobs,
												 List<TimeSeriesGroup> loadedGroups) throws DataStoreException {
		if (isExceedingCacheSize(blobs, timeSeriesQueries))
			return false;
		load(blobs, timeSeriesQueries, loadedBlobs, loadedGroups);
		return true;
	}

	public boolean isExceedingCacheSize(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) {
		return TimeSeriesBlob.getAdditionalLoadMemorySize(blobs, timeSeriesQueries) > loadCacheSize;
	}

	public int getLoadCacheSize() {
		return loadCacheSize;
	}

	public void setLoadCacheSize(int loadCacheSize) {
		this.loadCacheSize = loadCacheSize;
	}

	public int getReferenceCacheSize() {
		return referenceCacheSize;
	}

	public void setReferenceCacheSize(int referenceCacheSize) {
		this.referenceCacheSize = referenceCacheSize;
	}

	public int getUnsavedBlobsMaxMemorySizeBeforeFlush() {
		return unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	public void setUnsavedBlobsMaxMemorySizeBeforeFlush(int unsavedBlobsMaxMemorySizeBeforeFlush) {
		this.unsavedBlobsMaxMemorySizeBeforeFlush = unsavedBlobsMaxMemorySizeBeforeFlush;
	}

	/**
	 * Returns the sub-blob's bytes, loading only that one series when needed. It returns null when
	 * loading failed before, when the blob is deleted, or when loading throws DataStoreException.
	 */
	public byte[] getBytes(TimeSeriesBlob timeSeriesBlob, int subBlobIndex) {
		if (timeSeriesBlob.isLoadFailed())
			return null;
		if (timeSeriesBlob.isDeleted())
			return null;
		// The first check is made without the lock; the check is repeated under the lock before
		// any load is started.
		byte[] res = timeSeriesBlob.getBytes(subBlobIndex);
		if (res != null)
			return res;

		// synchronized because other thread may have replaced the cache by a newly loaded cache
		synchronized (this) {
			res = timeSeriesBlob.getBytes(subBlobIndex);
			if (res != null)
				return res;
		}
		// load single timeSeries
		TimeSeriesQueries queries = new TimeSeriesQueries(1);
		queries.add(timeSeriesBlob.getTimeSeriesGroup().get(subBlobIndex), Period.ANY_TIME);
		synchronized (this) {
			try {
				// Null lists mean the caller records no hold, so the returned bytes stay held only
				// by the cache hold from incrementLoadCounter.
				load(new TimeSeriesBlob[] { timeSeriesBlob }, queries, null, null);
				return timeSeriesBlob.getBytes(subBlobIndex);
			} catch (DataStoreException e) {
				return null;
			}
		}
	}

	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void addInsertOrDeleteListener(ChangeListener listener) {
		insertOrDeleteListeners.add(listener);
	}

	public void removeInsertOrDeleteListener(ChangeListener listener) {
		insertOrDeleteListeners.remove(listener);
	}

	public void addDownloadRequestListener(EventListener<TimeSeriesBlob[]> listener) {
		downloadRequestListeners.add(listener);
	}

	public void removeDownloadRequestListener(EventListener<TimeSeriesBlob[]> listener) {
		downloadRequestListeners.remove(listener);
	}

	public synchronized int size() {
		return size;
	}

	/**
	 * Counts series across all groups, for example an admin holding 3 blobs of a 4-series group
	 * adds 12.
	 */
	public synchronized int getTimeSeriesArrayCount() {
		int res = 0;
		for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin == null)
				continue;
			res += admin.size * admin.timeSeriesGroup.size();
		}
		return res;
	}

	public synchronized int count(TimeSeriesGroup timeSeriesGroup) {
		// An index of -1 means the group is not registered, so the registered instance is looked
		// up in storage. If that is also unknown, or its index lies beyond the admin array, the
		// count is 0.
		if (timeSeriesGroup.getIndex() == -1) {
			timeSeriesGroup = storage.getTimeSeriesGroups().get(timeSeriesGroup);
		}
		if (timeSeriesGroup.getIndex() == -1 || timeSeriesGroupAdmins == null || timeSeriesGroup.getIndex() >= timeSeriesGroupAdmins.length)
			return 0;
		TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
		if (admin == null)
			return 0;
		return admin.size;
	}

	public synchronized void clearCaches() {
		clearLoadCache();
		clearReferenceCache();
	}
}
