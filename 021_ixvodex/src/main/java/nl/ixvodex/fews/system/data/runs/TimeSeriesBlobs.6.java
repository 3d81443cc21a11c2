/*
 * Buffers unsaved time series blobs, merges small ones before they are written, and keeps the
 * per-group local int id bookkeeping and the load and reference caches in step. flush() drives the
 * work: it compacts null slots, runs the parameter, qualifier, location and ensemble member merge
 * passes, renumbers local int ids, splits off blobs with a changed modifier, and writes the rest
 * to storage sorted by local int id. The unsavedBlobs array (valid up to unsavedBlobsSize) is
 * shared with the per-group admins, whose unsavedBlobsIndex must follow a blob whenever compaction
 * moves it. mergeTimesBlobs separately combines one array with one fully loaded blob, returning
 * null when it can't.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class TimeSeriesBlobs {
	private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);
    /**
     * With the default of 20 this gives 20 * 1048576 = 20971520 bytes; flush clears the load cache
     * when the flushed blobs would push it past this limit.
     */
    private int loadCacheSize = GlobalProperties.getInt("timeSeriesDefaultCacheSizeMB", 20) * 0x100000; // megabytes to bytes
    private int referenceCacheSize = 10 * 0x100000; // 10 megabytes

	
    private final TimeSeriesBlobsStorage storage;
	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;

	/**
	 * Slots below unsavedBlobsSize can be null after a blob is cancelled, until
	 * removeNullsUnsavedBlobsArray compacts the array.
	 */
	private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
	// per unsaved blob the number of directly following unsaved blobs with the same location id
	private int[] unsavedBlobsLocationRepeatCounts = IntArrayUtils.EMPTY_ARRAY;
	// caches locationIds of the unsavedBlobs
	private String[] unsavedBlobsLocationIds = StringArrayUtils.EMPTY_ARRAY;
	// unsavedBlobs.length > unsavedBlobsSize is possible
	private int unsavedBlobsSize = 0;
    // marks which unsaved blobs are already processed while merging
    private boolean[] unsavedBlobProcessed = BooleanArrayUtils.EMPTY_ARRAY;
	/**
	 * Scratch list for freeUnusedLocalIntIds, which fills it and clears it again within one call.
	 */
	private List<Integer> releasedLocalIntIds = new ArrayList<Integer>();

	// cached referenced blobs, kept in a list so their reference counters can be decremented later
	private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);

	/**
	 * Used as indicator how many objects would be deleted from heap
	 * when decrementing reference counter for saved and unsaved blobs
	 */
	private int shallowMemorySize = 0;
	/**
	 * Used as indicator to increment load cache size while filling load cache
	 * with a limited number of not referenced time series blobs
	 */
	private int additionalLoadedMemorySize = 0;
	/**
	 * Indexed by TimeSeriesGroup.getIndex(); each admin holds the group's localIntIds (valid up to
	 * size), its referenced blob maps and the blob's slot in unsavedBlobs, or -1 once flushed.
	 */
	private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
    // indication for the used memory of the unsaved blobs
	private int unsavedBlobsMemorySize = 0;
	private boolean addFlushedBlobsToArchiveMetaData = true;
	private String lastWrittenSampleId = null;
	/**
	 * Starts at -1 and rises in flush to the highest local int id written; only unsaved blobs with
	 * an id at or above it get renumbered.
	 */
	private int maxSavedLocalIntId = -1;
	/**
	 * Emptied at the end of every flush that writes blobs.
	 */
	private UniqueList<Period> unflushedPeriods = new UniqueList<Period>(100);

    /**
     * Returns the array with the blob's values filled in where the array has none, the array
     * itself when it covers the blob, or null when the two must stay separate.
     */
    private TimeSeriesArray mergeTimesBlobs(TimeSeriesArray timeSeriesArray, TimeSeriesBlob timeSeriesBlob, SystemActivityDescriptor creatorSystemActivityDescriptor) {
        assert !timeSeriesBlob.isLoadRequired(TimeSeriesQueries.ALL); // blob must be full loaded
        assert timeSeriesBlob.getSystemActivityDescriptor().equals(creatorSystemActivityDescriptor);
        
        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
		TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();

	    if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
		    final long timeSeriesArrayForecastStartTime = timeSeriesArray.getForecastTime();
		    // Long.MIN_VALUE means no forecast time was set, so the array's start time is compared
		    // with the blob's external forecasting start instead.
		    final long forecastTime = timeSeriesArrayForecastStartTime == Long.MIN_VALUE ? timeSeriesArray.getStartTime() : timeSeriesArrayForecastStartTime;
		    if (forecastTime != timeSeriesBlob.getExternalForecastingStartTime())
			    return null;
	    }

		// On a regular step an array whose period contains the blob's period overwrites every blob
		// value, so nothing from the blob is needed.
		if (isArrayShadowingBlob(timeSeriesArray, timeSeriesBlob))
            return timeSeriesArray;

	    // 0x40000 is 262144 bytes, the same limit the merge pass and the split check below use.
	    if (timeSeriesBlob.getSize() > 0x40000) { // 256KB
		    return null;
	    }
	    if (timeSeriesGroup.getCycleId() != null)
		    return null;

        TimeStep timeStep = timeSeriesArray.getTimeStep();
        // Merging is only allowed when the periods touch, overlap, or leave a gap of exactly one
        // time step.
        if (containsGap(timeSeriesArray.getPeriod(), timeSeriesBlob.getPeriod(), timeStep)) {
            return null;
        }

        TimeSeriesArray res;
        // The reference comparison with the shared empty array marks a constant blob; it becomes a
        // one-value array at the blob's start time holding its max value and constant flag.
        if (timeSeriesBlob.getBytes(0) == ByteArrayUtils.EMPTY_ARRAY) { // constant blob without bytes

            TimeSeriesArray floatArray = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep, 1);

            // set the constant value and flag of the blob
            final float maxValue = timeSeriesBlob.getMaxValue(0);
            final byte constantFlag = timeSeriesBlob.getConstantFlag(0);
            assert maxValue != Float.NEGATIVE_INFINITY;
            assert constantFlag != -128;
            floatArray.putValue(timeSeriesBlob.getPeriod().getStartTime(), maxValue, constantFlag);
            res = floatArray;
            res.setForecastTime(timeSeriesBlob.getExternalForecastingStartTime());
        } else {

            byte[] bytes = timeSeriesBlob.getBytes(0);
            assert bytes != null;

            res = timeSeriesBlob.toTimeSeriesArray(timeSeriesGroup, timeStep, timeSeriesArray.getRequiredGeometry(), this, bytes);

            assert res != null;
        }
        // values of the time series array override the values of the blob
        res.putAll(timeSeriesArray);
        res.setDefaultValueResolution(timeSeriesArray.getDefaultValueResolution());
        // The smaller of the two resolutions is taken, so neither source loses precision when
        // marshalled.
        res.setMarshallValueResolution(Math.min(res.getUnmarshalledValueResolution(), timeSeriesArray.getMarshallValueResolution()));
		// If the result would have to be split to stay under 262144 bytes, the merge is abandoned
		// and null is returned.
		TimeSeriesArray[] subArrays = TimeSeriesUtils.ensureMaxByteSize(res, 262144L);
	    if (subArrays.length > 1)
		    return null;
        return res;
    }

    private static boolean isArrayShadowingBlob(TimeSeriesArray timeSeriesArray, TimeSeriesBlob timeSeriesBlob) {
        // Irregular steps are never treated as shadowing, so such arrays always go through the
        // merge path.
        if (!timeSeriesArray.getTimeStep().isRegular())
            return false;
        return timeSeriesArray.getPeriod().contains(timeSeriesBlob.getPeriod());
    }

	/**
	 * Irregular steps have no fixed spacing and report no gap; Period.NEVER means the periods have
	 * no gap between them.
	 */
	private static boolean containsGap(Period a, Period b, TimeStep timeStep) {
		if (!timeStep.isRegular()) {
			return false;
		}
		Period gap = a.getGap(b);
		if (gap == Period.NEVER) {
			return false;
		}
		// The gap is allowed only if one step from its start lands exactly on its end, e.g. an
		// hourly step with a gap from 10:00 to 11:00.
		return timeStep.nextTime(gap.getStartTime()) != gap.getEndTime();
	}

	/**
	 * Steps run in a fixed order: nulls go first so the merge passes see a compact array, merging
	 * precedes id renumbering so merged blobs get compacted ids, and ids must be final before
	 * blobs are sorted and written.
	 */
	public synchronized void flush() throws DataStoreException {
		removeNullsUnsavedBlobsArray();
		if (unsavedBlobsSize == 0) {
			return;
		}
		mergeParameters();
		mergeQualifiers();
		mergeLocations();
		mergeEnsembleMembers();

		lastWrittenSampleId = null;
		freeUnusedLocalIntIds();

		// Blobs with a changed modifier descriptor stay buffered; only the others come back here
		// to be written.
		TimeSeriesBlob[] blobs = clearUnsavedBlobs();
		if (blobs.length == 0) {
			return;
		}
		Arrays.sort(blobs, TimeSeriesBlob.LOCAL_INT_ID_COMPARATOR);
		// After the ascending sort the last blob has the highest id.
		maxSavedLocalIntId = Math.max(blobs[blobs.length - 1].getLocalIntId(), maxSavedLocalIntId);

		// Run descriptors are flushed before the blobs that refer to them are stored.
		moduleInstanceRunDescriptors.flush();

		long start = System.currentTimeMillis();
		storage.addAll(blobs);
		long duration = System.currentTimeMillis() - start;
		for (int i = 0; i < blobs.length; i++) {
			blobs[i].markSaved();
		}
		if (addFlushedBlobsToArchiveMetaData) {
			addBlobsToArchiveMetaData(blobs);
		}
		// If the flushed blobs would not fit next to what is already loaded, the whole load cache
		// is emptied first.
		if (additionalLoadedMemorySize + TimeSeriesBlob.getMemorySize(blobs) > loadCacheSize) {
			clearLoadCache();
		}
		incrementLoadCounter(blobs, TimeSeriesQueries.ALL, null, null);
		// Once shallowMemorySize exceeds the 10 MB limit the reference cache is cleared, and the
		// loop below caches blobs only while the size stays within it.
		if (shallowMemorySize > referenceCacheSize) {
			clearReferenceCache();
		}
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
			// The blob has left the unsaved buffer, so its group no longer points at a slot.
			admin.unsavedBlobsIndex = -1;
			if (shallowMemorySize <= referenceCacheSize) {
				blob.incrementReferenceCounter();
				cachedReferencedBlobs.add(blob);
			}
		}
		// Drops the single reference each unsaved blob carried, the one
		// isOnlyReferencedBySaveCache checks for.
		decrementReferenceCounter(blobs);
		unflushedPeriods.clear();

		if (log.isDebugEnabled()) {
			// Integer division, so a flush of 1999 ms is logged as 1 second.
			log.debug(duration / 1000 + " seconds used for flushing time series blobs");
		}
	}

	/**
	 * Keeps blobs with a changed modifier compacted at the front and returns the rest; memory size
	 * is rebuilt as 40 plus the blob's size per kept blob, e.g. [A changed, B, C changed] leaves
	 * [A, C] with size 2 and returns [B].
	 */
	private TimeSeriesBlob[] clearUnsavedBlobs() {
		TimeSeriesBlob[] res = new TimeSeriesBlob[unsavedBlobsSize];
		unsavedBlobsMemorySize = 0;
		int j = 0;
		int k = 0;
		for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob != null) {
				ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
				if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.isChanged()) {
					assert modifierDescriptor != ModifierDescriptor.NONE;
					unsavedBlobsMemorySize += 40;
					unsavedBlobsMemorySize += blob.getMemorySize();

					// While j equals i no slot has been skipped yet, so the blob is already in
					// place.
					if (j == i) {// first part of the array
						j++;
					} else {
						TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
						// The group's index is moved along with its blob so it stays valid after
						// compaction.
						if (admin.unsavedBlobsIndex == i) {
							admin.unsavedBlobsIndex = j;
						}
						unsavedBlobs[j++] = blob;
					}
				} else {
					res[k++] = blob;
				}
			}
		}
		// The slots past the new size are nulled so they hold no stale blob references.
		Arrays.fill(unsavedBlobs, j, unsavedBlobsSize, null);
		unsavedBlobsSize = j;
		return (TimeSeriesBlob[]) ObjectArrayUtils.resize(res, k);
	}

	/**
	 * Shifts non-null blobs down in order and lowers the memory estimate by 4 per removed slot,
	 * e.g. size 5 with 2 nulls becomes size 3 and 8 less memory.
	 */
	private void removeNullsUnsavedBlobsArray() {
		if (unsavedBlobsSize == 0) {
			return;
		}
		int j = 0;
		for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob != null) {
				if (j == i) {// first part of the array
					j++;
				} else {
					TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
					if (admin.unsavedBlobsIndex == i) {
						admin.unsavedBlobsIndex = j;
					}
					unsavedBlobs[j++] = blob;
				}
			}
		}
		Arrays.fill(unsavedBlobs, j, unsavedBlobsSize, null);
		unsavedBlobsMemorySize -= (unsavedBlobsSize - j) * 4;
		unsavedBlobsSize = j;
	}

	private static void addBlobsToArchiveMetaData(TimeSeriesBlob[] blobs) throws DataStoreException {
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob.isTemporary()) {// temporary blobs are not added to the archive metadata

			} else if (blob.getTaskRunDescriptor() == TaskRunDescriptor.NONE) {// no task run

			} else {
				// Archive metadata must follow the blob flush, so a task run already completely
				// saved here is a call-order error.
				if (blob.getTaskRunDescriptor().isCompletelySaved()) {
					throw new IllegalStateException("TaskRun completions and archive meta data should be flushed after flushing the time series blobs");
				}
				// Only forecast task runs record their blobs in the archive metadata.
				if (blob.getTaskRunDescriptor().isForecast()) {
					blob.getTaskRunDescriptor().getArchiveMetaData().addTimeSeriesBlob(blob);
				}
			}
		}
	}

	/**
	 * The first pass pulls every renumberable blob (unsaved, single reference, id at or above
	 * maxSavedLocalIntId) out of its group's maps and collects its id; the second pass hands out
	 * the collected ids in ascending order in buffer order, e.g. ids 9, 5, 7 become 5, 7, 9.
	 */
	private void freeUnusedLocalIntIds() {
		for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (isLocalIntIdChangeable(blob)) {
				if (blob.getLocalIntId() >= maxSavedLocalIntId) {
					releasedLocalIntIds.add(new Integer(blob.getLocalIntId()));
					TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
					TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
					boolean successful = admin.sortedReferencedBlobs.remove(blob);
					assert successful;
					Object o = admin.referencedBlobs.remove(blob.getLocalIntId());
					assert o != null;
				}
			}
		}
		if (releasedLocalIntIds.isEmpty()) {
			return;
		}
		int[] sorted = IntArrayUtils.unbox(releasedLocalIntIds.toArray(new Integer[releasedLocalIntIds.size()]));
		releasedLocalIntIds.clear();
		Arrays.sort(sorted);
		int index = 0;
		for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (isLocalIntIdChangeable(blob)) {
				if (blob.getLocalIntId() >= maxSavedLocalIntId) {
					TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
					TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
					// The last matching slot in the group's id list is overwritten so the group
					// sees the new id.
					int localIntIdIndex = IntArrayUtils.indexOfLast(admin.localIntIds, 0, admin.size, blob.getLocalIntId());
					assert localIntIdIndex != -1;
					blob.setLocalIntId(sorted[index++]);
					admin.localIntIds[localIntIdIndex] = blob.getLocalIntId();

					boolean successful = admin.sortedReferencedBlobs.add(blob);
					assert successful;
					// The blob is re-registered under its new id; no other blob may already hold
					// it.
					Object o = admin.referencedBlobs.put(blob.getLocalIntId(), blob);
					assert o == null;
				}
			}
		}
		// free rest of local int ids
		for (int i = sorted.length - 1; i >= index; i--) {
			// Any collected ids not handed out are returned to storage, skipping -1.
			int localIntId = sorted[i];
			if (localIntId != -1) {
				storage.freeLocalIntId(localIntId);
			}
		}
	}

	private boolean isBlobCancelable(TimeSeriesBlob blob) {
		return !blob.isSaved() && isLast(blob) && isOnlyReferencedBySaveCache(blob) && blob.getModifierDescriptor() == ModifierDescriptor.NONE;
	}

	private boolean isLast(TimeSeriesBlob blob) {
		TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
		assert admin != null;
		assert admin.size > 0;
		// A blob is last when its id is the final entry of its group's id list; the group must
		// have at least one entry.
		return admin.localIntIds[admin.size - 1] == blob.getLocalIntId();
	}

	private static boolean isLocalIntIdChangeable(TimeSeriesBlob blob) {
		return !blob.isSaved() && isOnlyReferencedBySaveCache(blob);
	}

	private static boolean isOnlyReferencedBySaveCache(TimeSeriesBlob blob) {
		assert !blob.isSaved(); // unsaved blob
		// An unsaved blob held only by the save buffer has exactly one reference.
		return blob.getReferenceCounter() == 1;
	}

	private void mergeEnsembleMembers() {
		mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR);
	}

	private void mergeLocations() {
		mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.LOCATION_ID_COMPARATOR);
	}

	private void mergeParameters() {
		mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.PARAMETER_ID_COMPARATOR);
	}

	private void mergeQualifiers() {
		mergeParametersQualifiersLocationsOrEnsembleMembers(TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR);
	}

	/**
	 * Merges the unsaved blobs that are mergeable for the given comparator and cancels
	 * the unsaved blobs that are replaced by the merged blobs.
	 */
	private void mergeParametersQualifiersLocationsOrEnsembleMembers(Comparator<TimeSeriesBlob> comparator) {
		assert comparator == TimeSeriesBlob.PARAMETER_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.LOCATION_ID_COMPARATOR
				|| comparator == TimeSeriesBlob.ENSEMBLE_MEMBER_INDEX_COMPARATOR;
		// nothing to merge when no unsaved blob has a qualifier
		if (comparator == TimeSeriesBlob.QUALIFIER_SET_ID_COMPARATOR && !TimeSeriesBlob.hasQualifier(unsavedBlobs, 0, unsavedBlobsSize)) {
			return;
		}

		// The flag array is reused and only reallocated when too small.
		if (unsavedBlobProcessed.length < unsavedBlobsSize) {
			unsavedBlobProcessed = new boolean[unsavedBlobsSize];
		} else {
			Arrays.fill(unsavedBlobProcessed, 0, unsavedBlobsSize, false);
		}

		// The location ids and repeat counts are refreshed for the parameter, qualifier and
		// ensemble passes but not for the location pass.
		if (comparator != TimeSeriesBlob.LOCATION_ID_COMPARATOR) {
			updateUnsavedBlobsLocationIds();
			calculateUnsavedBlobsLocationRepeatCounts();
		}

		for (int i = 0; i < unsavedBlobsSize; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob == null) {
				unsavedBlobProcessed[i] = true;
			} else {
				assert !blob.isSaved();
				// Blobs that are shared, at least 262144 bytes, not mergeable for this comparator,
				// or not their group's last blob are excluded up front by marking them processed.
				if (!isOnlyReferencedBySaveCache(blob)
						|| blob.getSize() >= 262144
						|| !blob.isMergeable(comparator)
						|| !isLast(blob)) {
					unsavedBlobProcessed[i] = true;
				}
			}
		}

		int[] mergeableBlobIndices = new int[unsavedBlobsSize];
		int firstIndex = -1;
		// Each round looks for a group starting after the previous group's first index; a group of
		// one is only marked processed.
		while (true) {
			int count = getMergeableBlobIndices(comparator, mergeableBlobIndices, firstIndex + 1);
			if (count == 0) {
				break;
			}
			firstIndex = mergeableBlobIndices[0];
			unsavedBlobProcessed[firstIndex] = true; // begin index of mergeableBlobIndices is processed
			if (count == 1) {
				continue;
			}
			TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[count];
			mergeableBlobs[0] = unsavedBlobs[firstIndex];
			for (int i = 1; i < count; i++) {
				int index = mergeableBlobIndices[i];
				mergeableBlobs[i] = unsavedBlobs[index];
				unsavedBlobProcessed[index] = true;
			}
			TimeSeriesBlob[] mergedBlobs = createMergedBlobs(mergeableBlobs, comparator);

			int[] freeIndices = new int[count];
			int freeIndexCount = 0;
			// Originals not reused in the merged result are cancelled, and their slots are
			// recorded for the new blobs.
			for (int i = 0; i < count; i++) {
				int unsavedBlobIndex = mergeableBlobIndices[i];
				TimeSeriesBlob blob = unsavedBlobs[unsavedBlobIndex];
				if (!ObjectArrayUtils.containsReference(mergedBlobs, blob)) {
					cancelUnsavedTimeSeriesBlob(unsavedBlobIndex, true);
					freeIndices[freeIndexCount++] = unsavedBlobIndex;
				}
			}
			int j = 0;
			for (int i = 0; i < mergedBlobs.length; i++) {
				TimeSeriesBlob blob = mergedBlobs[i];
				// A merged blob with no references is new and takes the next freed slot in order.
				if (blob.getReferenceCounter() == 0) {
					keepNewBlobInMemory(blob, freeIndices[j++]);
					assert j <= freeIndexCount;
				}
			}
		}
		// Cancelled slots not reused are compacted away before the next pass.
		removeNullsUnsavedBlobsArray();
	}

	/**
	 * Relies on no null slots below unsavedBlobsSize, which the compaction at flush start and
	 * after each pass provides.
	 */
	private void updateUnsavedBlobsLocationIds() {
		if (unsavedBlobsLocationIds.length < unsavedBlobsSize) {
			unsavedBlobsLocationIds = new String[unsavedBlobsSize];
		}
		String[] unsavedBlobsLocationIds = this.unsavedBlobsLocationIds;
		for (int i = 0, n = unsavedBlobsSize; i < n; i++) {
			unsavedBlobsLocationIds[i] = unsavedBlobs[i].getTimeSeriesGroup().getLocationId();
		}
	}

	/**
	 * Works backward: for every unsaved blob counts how many directly following unsaved blobs
	 * have the same location id (compared by reference).
	 */
	private void calculateUnsavedBlobsLocationRepeatCounts() {
		if (unsavedBlobsLocationRepeatCounts.length < unsavedBlobsSize) {
			unsavedBlobsLocationRepeatCounts = new int[unsavedBlobsSize];
		}
		String[] unsavedBlobsLocationIds = this.unsavedBlobsLocationIds;
		int[] unsavedBlobsLocationRepeatCounts = this.unsavedBlobsLocationRepeatCounts;
		String locationId = null;
		int count = 0;
		for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
			String newLocationId = unsavedBlobsLocationIds[i];
			// Ids are compared by reference, so equal strings held as different objects count as
			// different; for ids [A, A, B, A] the counts become [1, 0, 0, 0].
			if (newLocationId == locationId) {
				count++;
			} else {
				count = 0;
				locationId = newLocationId;
			}
			unsavedBlobsLocationRepeatCounts[i] = count;
		}
	}

}
