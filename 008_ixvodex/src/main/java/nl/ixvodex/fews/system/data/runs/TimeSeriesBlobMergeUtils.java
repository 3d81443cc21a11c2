/*
 * Combines unsaved time series blobs that differ along one dimension (parameter, qualifier set,
 * location or ensemble member) into fewer merged blobs, and marks the inputs that were merged as
 * deleted. Each entry point passes one of the comparator constants, and every helper below uses
 * that comparator's identity as its mode switch. merge first flags blobs that are too large or
 * already plural in that dimension. It buckets the remaining blobs by a hash that ignores the
 * dimension, then repeatedly asks getMergeableBlobIndices for the next unprocessed blob and its
 * compatible partners. Each candidate set goes to createMergedBlobs, which sorts it, splits it
 * into size-limited id sequences or ensemble ranges, and builds one new blob per plural run; that
 * step asserts that the current thread holds sqlSaveLock.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

final class TimeSeriesBlobMergeUtils {
    /**
     * Each comparator orders blobs by the single id being merged. Helpers compare against these
     * constants by reference, so any other comparator instance makes hashCode throw
     * IllegalArgumentException before any merging starts.
     */
    private static final Comparator<TimeSeriesBlob> PARAMETER_ID_COMPARATOR = (o1, o2) -> o1.getTimeSeriesGroup().getParameterId().compareTo(o2.getTimeSeriesGroup().getParameterId());
    private static final Comparator<TimeSeriesBlob> QUALIFIER_SET_ID_COMPARATOR = (o1, o2) -> QualifierSetId.compare(o1.getTimeSeriesGroup().getQualifierSetId(), o2.getTimeSeriesGroup().getQualifierSetId());
    private static final Comparator<TimeSeriesBlob> LOCATION_ID_COMPARATOR = (o1, o2) -> o1.getTimeSeriesGroup().getLocationId().compareTo(o2.getTimeSeriesGroup().getLocationId());
    /**
     * Orders blobs by their one ensemble member. The asserts hold because only blobs with exactly
     * one member pass isSingular and isMergeable.
     */
    private static final Comparator<TimeSeriesBlob> ENSEMBLE_MEMBER_COMPARATOR = (o1, o2) -> {
        Ensemble ensembleMembers1 = o1.getEnsembleMembers();
        Ensemble ensembleMembers2 = o2.getEnsembleMembers();
        assert ensembleMembers1.size() == 1;
        assert ensembleMembers2.size() == 1;
        return ensembleMembers1.get(0).compareTo(ensembleMembers2.get(0));
    };

    private TimeSeriesBlobMergeUtils() {
    }

    /**
     * Merges blobs whose groups differ only in parameter id. Returns only the newly created merged
     * blobs, not the inputs that were left as they were.
     */
    static TimeSeriesBlob[] mergeParameters(TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        return merge(blobs, storage, periodStore, PARAMETER_ID_COMPARATOR, maxTimeSeriesSetFileSize, sqlSaveLock);
    }

    /**
     * Same as mergeParameters, but the blobs differ only in qualifier set id.
     */
    static TimeSeriesBlob[] mergeQualifiers(TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        return merge(blobs, storage, periodStore, QUALIFIER_SET_ID_COMPARATOR, maxTimeSeriesSetFileSize, sqlSaveLock);
    }

    /**
     * Same as mergeParameters, but the blobs differ only in location id; the blobs may still hold
     * plural parameters or qualifiers.
     */
    static TimeSeriesBlob[] mergeLocations(TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        return merge(blobs, storage, periodStore, LOCATION_ID_COMPARATOR, maxTimeSeriesSetFileSize, sqlSaveLock);
    }

    /**
     * Merges blobs whose groups are equal but whose single ensemble members differ within one
     * ensemble id.
     */
    static TimeSeriesBlob[] mergeEnsembleMembers(TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        return merge(blobs, storage, periodStore, ENSEMBLE_MEMBER_COMPARATOR, maxTimeSeriesSetFileSize, sqlSaveLock);
    }

    /**
     * Returns the merged blobs from every candidate set, in the order the sets were found. Each
     * input ends up flagged, either as excluded or as processed.
     */
    private static TimeSeriesBlob[] merge(
            TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> periodStore, Comparator<TimeSeriesBlob> comparator, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        // A true flag means the blob is excluded or already handled. Only false entries are
        // offered to getMergeableBlobIndices.
        boolean[] mergeFlags = new boolean[blobs.length];

        // Blobs that could merge must share this hash, because it ignores the dimension being
        // merged. The count per hash caps how many partners the scan looks for.
        int[] blobHashCodes = hashCodes(blobs, comparator);
        IntIntMap hashCodeCounts = hashCodeCounts(blobHashCodes);

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            // Only unsaved blobs are expected here. The size limits below (256 KiB stored, 3328
            // KiB unsaved) match those later passed to IdsCompressUtils.toSequences, so a blob
            // over either limit is never offered for merging.
            assert !blob.isSaved();

            // large blobs and blobs that are not singular are excluded from merging
            if (blob.getSize() >= 256 * 1024 || blob.getUnsavedBytesSegmentsSize() >= 3328 * 1024 || !isSingular(blob, comparator))
                mergeFlags[i] = true;
        }

        // Starts with room for 10 blobs, grows through ensureCapacity, and is trimmed to
        // resultLength on return.
        TimeSeriesBlob[] result = new TimeSeriesBlob[10];
        int resultLength = 0;
        // Scratch buffer reused in each round. It is sized for the worst case, where every blob
        // joins one set.
        int[] mergeableBlobIndices = new int[blobs.length];
        int firstBlobIndex = -1;
        int mergeBlobIndicesLength;
        // Searching from firstBlobIndex + 1 is enough, because every index before the previous
        // first blob is already flagged. The loop ends when getMergeableBlobIndices returns 0.
        while ((mergeBlobIndicesLength = getMergeableBlobIndices(comparator, blobs, mergeFlags, blobHashCodes, hashCodeCounts, firstBlobIndex + 1, mergeableBlobIndices)) != 0) {
            firstBlobIndex = mergeableBlobIndices[0];
            mergeFlags[firstBlobIndex] = true; // already processed
            // A blob with no partners is only marked processed and is left out of the result.
            if (mergeBlobIndicesLength == 1)
                continue;

            TimeSeriesBlob[] mergeBlobs = new TimeSeriesBlob[mergeBlobIndicesLength];
            mergeBlobs[0] = blobs[firstBlobIndex];
            for (int i = 1; i < mergeBlobIndicesLength; i++) {
                int blobIndex = mergeableBlobIndices[i];
                mergeBlobs[i] = blobs[blobIndex];
                mergeFlags[blobIndex] = true; // already processed
            }
            // One candidate set can yield several merged blobs when the size limits split it into
            // more than one id sequence or ensemble range.
            TimeSeriesBlob[] mergeResult = createMergedBlobs(
                    mergeBlobs, comparator, storage, periodStore, maxTimeSeriesSetFileSize, sqlSaveLock);
            result = TimeSeriesBlob.clasz.ensureCapacity(result, resultLength, resultLength + mergeResult.length);
            ObjectArrayUtils.arraycopy(mergeResult, 0, result, resultLength, mergeResult.length);
            resultLength += mergeResult.length;
        }
        return TimeSeriesBlob.clasz.resizeArray(result, resultLength);
    }

    /**
     * Stores the first unflagged blob at or after offset in result[0], followed by later unflagged
     * blobs that can join it. Returns how many indices were stored, or 0 when no unprocessed blob
     * remains. result is not modified when 0 is returned.
     */
    private static int getMergeableBlobIndices(Comparator<TimeSeriesBlob> comparator, TimeSeriesBlob[] blobs, boolean[] mergeFlags, final int[] blobHashCodes, IntIntMap hashCodeCounts, final int offset, int[] result) {
        if (offset == blobs.length)
            return 0; // no more unprocessed blobs
        int firstBlobIndex = BooleanArrayUtils.indexOf(mergeFlags, offset, mergeFlags.length - offset, false);
        if (firstBlobIndex == -1)
            return 0; // no more unprocessed blobs

        TimeSeriesBlob firstBlob = blobs[firstBlobIndex];
        int firstBlobHashCode = blobHashCodes[firstBlobIndex];
        result[0] = firstBlobIndex;
        // The count includes flagged blobs, so it is only an upper bound on the set size. For
        // example, a hash shared by 4 blobs lets the scan stop as soon as 4 indices are collected.
        int expectedGroups = hashCodeCounts.get(firstBlobHashCode, -1);
        assert expectedGroups != -1 && expectedGroups != 0;
        // optimization to prevent unfruitful IndexOfs
        if (expectedGroups == 1)
            return 1; // no possible groups to merge

        int mergeBlobIndicesLength = 1;
        // The indexOf below jumps straight to the next index with the same hash, and the loop's
        // i++ then resumes the search just past it.
        for (int i = firstBlobIndex + 1; i < mergeFlags.length && mergeBlobIndicesLength < expectedGroups; i++) {
            i = IntArrayUtils.indexOf(blobHashCodes, i, blobHashCodes.length - i, firstBlobHashCode);

            if (i == -1)
                return mergeBlobIndicesLength;
            if (mergeFlags[i])
                continue; // already processed

            TimeSeriesBlob blob = blobs[i];
            assert blob != null;

            // A partner must match the first blob in everything except its group and time data.
            if (!blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob))
                continue;

            // Expiry spans may differ by at most one day (86400000 ms).
            if (Math.abs(blob.getExpiryTimeSpanMillis() - firstBlob.getExpiryTimeSpanMillis()) > 86400000L)
                continue;

            // When this blob's group has an encoded cycle, its period must equal the first blob's
            // period exactly.
            if (blob.getTimeSeriesGroup().getEncodedCycle() != null && !blob.getPeriod().equals(firstBlob.getPeriod()))
                continue;

            // The dimension-specific checks run last, after the cheaper filters above.
            if (isMergeable(blob, firstBlob, comparator))
                result[mergeBlobIndicesLength++] = i;
        }
        return mergeBlobIndicesLength;
    }

    /**
     * The inputs are marked deleted under sqlSaveLock, so the lock must already be held by this
     * thread.
     */
    private static TimeSeriesBlob[] createMergedBlobs(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator, TimeSeriesBlobsStorage timeSeriesBlobsStorage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        assert sqlSaveLock.isHeldByCurrentThread();
        // Blob with ensemble members has its own way to be merged
        return comparator == ENSEMBLE_MEMBER_COMPARATOR ?
                createMergedBlobsEnsembleMembers(blobs, timeSeriesBlobsStorage, periodStore, maxTimeSeriesSetFileSize, sqlSaveLock) :
                createMergedBlobsParameterQualifierOrLocation(blobs, comparator, timeSeriesBlobsStorage, periodStore, maxTimeSeriesSetFileSize, sqlSaveLock);
    }

    /**
     * Builds one blob for each id sequence that has more than one id. A blob whose id forms a
     * single-id sequence is skipped and stays untouched.
     */
    private static TimeSeriesBlob[] createMergedBlobsParameterQualifierOrLocation(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator,
                                                                                  TimeSeriesBlobsStorage timeSeriesBlobsStorage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        assert !ObjectArrayUtils.containsNull(blobs);
        // Sorts a copy, so the caller's mergeBlobs array keeps its order.
        blobs = (TimeSeriesBlob[]) ObjectArrayUtils.copy(blobs, new TimeSeriesBlob[blobs.length]);
        SortUtils.sort(blobs, new TimeSeriesBlob[blobs.length], comparator);
        // The sequences cover the sorted blobs in order. Walking them with index i therefore lines
        // each sequence up with a run of consecutive blobs.
        CharSequence[] groupSet = getParameterQualifierOrLocationIdSequences(
                blobs, comparator, maxTimeSeriesSetFileSize);

        // Only plural sequences produce an output blob, which sets the array length.
        TimeSeriesBlob[] timeSeriesBlobs = new TimeSeriesBlob[IdSequence.countPlural(groupSet)];

        int i = 0, j = 0;
        for (CharSequence idSequence : groupSet) {
            if (IdSequence.size(idSequence) == 1) { //blob with single group cannot be merged
                i++;

            } else {
                // create merged group (plural parameters, locations, qualifiers)
                TimeSeriesBlob firstBlob = blobs[i];
                TimeSeriesGroup timeSeriesGroup = firstBlob.getTimeSeriesGroup();
                // The merged group is the first blob's group with its id replaced by the whole
                // sequence. addIfAbsent then returns the instance held by the storage.
                TimeSeriesGroup mergeTimeSeriesGroup = createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(
                        firstBlob.getTimeSeriesGroup(), idSequence, comparator);

                // add the merged group to the storage if it is not there yet
                mergeTimeSeriesGroup = timeSeriesBlobsStorage.getTimeSeriesGroups().addIfAbsent(mergeTimeSeriesGroup);

                // create merged blob(s)
                TimeSeriesBlob[] blobsForMergeGroup = new TimeSeriesBlob[mergeTimeSeriesGroup.size() / timeSeriesGroup.size()];
                // The merged group's size divided by one input group's size gives the number of
                // consecutive blobs covered. For example, a merged size of 6 over an input size of
                // 2 takes 3 blobs.
                ObjectArrayUtils.arraycopy(blobs, i, blobsForMergeGroup, 0, blobsForMergeGroup.length);
                Period period = TimeSeriesBlob.getJoinedPeriod(blobsForMergeGroup);
                // The joined period is replaced by a shared instance, so equal periods are not
                // duplicated.
                period = addUnflushedPeriodIfAbsent(period, timeSeriesBlobsStorage, periodStore);
                // The merged blob keeps the first blob's ensemble members and gets a fresh id from
                // the storage.
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(mergeTimeSeriesGroup, firstBlob.getEnsembleMembers(), blobsForMergeGroup, period,
                        timeSeriesBlobsStorage.newBlobId(firstBlob.getSystemActivityDescriptor()));
                timeSeriesBlobs[j++] = mergedBlob;
                i += blobsForMergeGroup.length;
                // mark the blobs that were merged as deleted
                TimeSeriesBlob.markDeleted(blobsForMergeGroup, sqlSaveLock);
            }
        }
        // Every sorted blob must be consumed by exactly one sequence, and the output array must be
        // filled.
        assert i == blobs.length;
        assert j == timeSeriesBlobs.length;
        return timeSeriesBlobs;
    }

    /**
     * Works like the parameter/qualifier/location variant, but it splits the sorted blobs into
     * ensemble member ranges instead of id sequences.
     */
    private static TimeSeriesBlob[] createMergedBlobsEnsembleMembers(
            TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage timeSeriesBlobsStorage, UniqueList<Period> periodStore, int maxTimeSeriesSetFileSize, AutoLock sqlSaveLock) throws Exception {
        assert !ObjectArrayUtils.containsNull(blobs);
        blobs = TimeSeriesBlob.clasz.copyOfArray(blobs);
        SortUtils.sort(blobs, TimeSeriesBlob.clasz.newArray(blobs.length), ENSEMBLE_MEMBER_COMPARATOR);
        // Ranges are computed from the sorted members and their sizes, bounded by
        // maxTimeSeriesSetFileSize.
        Ensemble[] groupSet = getMergeableEnsembleMemberRanges(blobs, maxTimeSeriesSetFileSize);

        TimeSeriesBlob[] timeSeriesBlobs = TimeSeriesBlob.clasz.newArray(countNonSingleElementRanges(groupSet));

        int i = 0, j = 0;
        for (Ensemble idSequence : groupSet) {
            if (idSequence.size() == 1) { //blob with single group cannot be merged
                i++;

            } else {
                // create merged group (plural ensemble members)
                TimeSeriesBlob firstBlob = blobs[i];
                TimeSeriesGroup timeSeriesGroup = firstBlob.getTimeSeriesGroup();
                // Ensemble merging keeps the group unchanged; only the member set grows.
                TimeSeriesGroup mergeTimeSeriesGroup = firstBlob.getTimeSeriesGroup();

                // group from the storage for a group that is merged in ensemble members mode
                TimeSeriesGroup externalizedTimeSerisesGroup = timeSeriesBlobsStorage.getTimeSeriesGroups().addIfAbsent(mergeTimeSeriesGroup);

                // create merged blob(s)
                TimeSeriesBlob[] blobsForMergeGroup = TimeSeriesBlob.clasz.newArray(
                        externalizedTimeSerisesGroup.size() * idSequence.size() / timeSeriesGroup.size());
                // When the stored group has the same size as the input group, the count reduces to
                // the range size. For example, a range of 5 members takes 5 consecutive blobs.
                ObjectArrayUtils.arraycopy(blobs, i, blobsForMergeGroup, 0, blobsForMergeGroup.length);
                Period period = TimeSeriesBlob.getJoinedPeriod(blobsForMergeGroup);
                period = addUnflushedPeriodIfAbsent(period, timeSeriesBlobsStorage, periodStore);
                // The merged blob carries the whole range as its ensemble members.
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(externalizedTimeSerisesGroup, idSequence, blobsForMergeGroup, period,
                        timeSeriesBlobsStorage.newBlobId(firstBlob.getSystemActivityDescriptor()));
                timeSeriesBlobs[j++] = mergedBlob;
                i += blobsForMergeGroup.length;
                // mark the blobs that were merged as deleted
                TimeSeriesBlob.markDeleted(blobsForMergeGroup, sqlSaveLock);
            }
        }
        assert i == blobs.length;
        assert j == timeSeriesBlobs.length;
        return timeSeriesBlobs;
    }

    /**
     * Prefers the storage's own instance of an equal period. Otherwise it returns the instance
     * interned in the unflushed period store.
     */
    private static Period addUnflushedPeriodIfAbsent(Period period, TimeSeriesBlobsStorage storage, UniqueList<Period> unfushedPeriodIntern) {
        Period p = storage.getInternalPeriod(period);
        if (p != null)
            return p;
        return unfushedPeriodIntern.intern(period);
    }

    /**
     * Counts the ranges that produce a merged blob, matching the number of output slots needed.
     */
    private static int countNonSingleElementRanges(Ensemble[] ranges) {
        int count = 0;
        for (Ensemble range : ranges) {
            if (range.size() != 1)
                count++;
        }
        return count;
    }

    /**
     * Collects the merged-dimension id and both sizes of each sorted blob, then lets
     * IdsCompressUtils group the ids into sequences within the length and size limits.
     */
    private static CharSequence[] getParameterQualifierOrLocationIdSequences(
            TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator, int maxIdSectionLength) {
        // Qualifier set ids are stored in a CharSequence array; parameter and location ids are
        // stored in a String array.
        CharSequence[] ids = comparator == QUALIFIER_SET_ID_COMPARATOR ?
                Clasz.charSequences.newArray(blobs.length) :
                Clasz.strings.newArray(blobs.length);
        int[] segmentsSize = new int[blobs.length];
        int[] unsavedSegmentsSize = new int[blobs.length];
        CharSequence lastId = null;
        // blobs are sorted, so duplicate ids are adjacent
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            CharSequence id = getParameterOrQualifierOrLocationId(blob.getTimeSeriesGroup(), comparator);
            // Because the blobs are sorted, equal ids are adjacent. Two blobs with the same id
            // cannot share one merged group, so this throws.
            if (i > 0 && ObjectUtils.equals(id, lastId))
                throw new IllegalArgumentException(String.format("Duplicate id  %s in merged blobs", id));
            lastId = id;
            ids[i] = id;
            segmentsSize[i] = blob.getSize();
            unsavedSegmentsSize[i] = blob.getUnsavedBytesSegmentsSize();

            // All blobs in a set share the same activity descriptor and shared group fields.
            assert blobs[0].getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            assert blobs[0].getTimeSeriesGroup().getSharedFields().equals(blob.getTimeSeriesGroup().getSharedFields());
        }

        // Each domain parameter id is written with a "~" separator, so its length is taken off the
        // room left for the sequence. For example, domain ids "ab" and "cde" shrink the limit by
        // (1+2)+(1+3) = 7.
        if (comparator == PARAMETER_ID_COMPARATOR) {
            // reserve room for the domain parameter ids
            TimeSeriesGroup timeSeriesGroup = blobs[0].getTimeSeriesGroup();
            int domainParameterCount = timeSeriesGroup.getDomainParameterIdCount();
            for (int i = 0; i < domainParameterCount; i++)
                maxIdSectionLength = maxIdSectionLength
                        - TextUtils.getUtfLen("~")
                        - TextUtils.getUtfLen(timeSeriesGroup.getDomainParameterId(i));
            assert maxIdSectionLength >= 1;
        }

        // The last two arguments are the same stored and unsaved size limits that merge uses to
        // exclude blobs.
        return IdsCompressUtils.toSequences(ids, segmentsSize, unsavedSegmentsSize, maxIdSectionLength, 256 * 1024, 3328 * 1024);
    }

    /**
     * Returns the ensemble ranges for the sorted blobs. An empty input gives no ranges, and a
     * single blob gives one range with its own members.
     */
    private static Ensemble[] getMergeableEnsembleMemberRanges(TimeSeriesBlob[] blobs, int maxTimeSeriesSetFileSize) {
        if (blobs.length == 0)
            return Ensemble.clasz.emptyArray();

        TimeSeriesBlob firstBlob = blobs[0];
        assert firstBlob.getEnsembleMembers().size() == 1;
        if (blobs.length == 1)
            return new Ensemble[]{firstBlob.getEnsembleMembers()};

        EnsembleMember[] ids = EnsembleMember.clasz.newArray(blobs.length);
        int[] segmentsSize = new int[blobs.length];
        int[] unsavedSegmentsSize = new int[blobs.length];

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            assert blob.getEnsembleMembers().size() == 1;
            ids[i] = blob.getEnsembleMembers().get(0);
            segmentsSize[i] = blob.getSize();
            unsavedSegmentsSize[i] = blob.getUnsavedBytesSegmentsSize();
            assert firstBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            assert firstBlob.getTimeSeriesGroup().equals(blob.getTimeSeriesGroup());
        }
        // All blobs share the same group here, so only the members and sizes decide the ranges.
        return EnsembleMemberIdUtils.getMergeable(ids, segmentsSize, unsavedSegmentsSize, maxTimeSeriesSetFileSize);
    }

    /**
     * Returns the id along which the comparator merges. The ensemble comparator is rejected with
     * an exception.
     */
    private static CharSequence getParameterOrQualifierOrLocationId(TimeSeriesGroup timeSeriesGroup, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.getParameterId();
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.getQualifierSetId();
        if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.getLocationId();

        throw new IllegalArgumentException("comparator");
    }

    /**
     * Builds the merged group from the template by putting the id sequence in the dimension picked
     * by the comparator.
     */
    private static TimeSeriesGroup createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(
            TimeSeriesGroup groupTemplate, CharSequence idSequence, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return groupTemplate.createForParameterSequence(idSequence);
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return groupTemplate.createForQualifierSetSequence(idSequence);
        if (comparator == LOCATION_ID_COMPARATOR)
            return groupTemplate.createForLocationSequence(idSequence);

        throw new IllegalArgumentException("comparator");
    }

    private static int[] hashCodes(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
        int[] hashCodes = new int[blobs.length];
        for (int i = 0; i < blobs.length; i++)
            hashCodes[i] = hashCode(blobs[i].getTimeSeriesGroup(), comparator);
        return hashCodes;
    }

    /**
     * Maps each hash to the number of blobs that have it; getMergeableBlobIndices reads this as
     * its partner limit.
     */
    private static IntIntMap hashCodeCounts(int[] hashCodes) {
        IntIntMap map = new IntIntMap(hashCodes.length);
        for (int hashCode : hashCodes)
            map.increment(hashCode);
        return map;
    }

    /**
     * Ensemble merging uses the full group hash, because merged blobs there must have equal
     * groups.
     */
    private static int hashCode(TimeSeriesGroup tsGroup, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return tsGroup.hashCodeIgnoreParameter();
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return tsGroup.hashCodeIgnoreQualifier();
        if (comparator == LOCATION_ID_COMPARATOR)
            return tsGroup.hashCodeIgnoreLocation();
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return tsGroup.hashCode();

        throw new IllegalArgumentException("comparator");
    }

    /**
     * A blob qualifies only when it holds exactly one id in the merged dimension. For parameters,
     * a null id sequence also disqualifies it.
     */
    private static boolean isSingular(TimeSeriesBlob anotherBlob, Comparator<TimeSeriesBlob> comparator) {
        TimeSeriesGroup tsGroup = anotherBlob.getTimeSeriesGroup();
        if (comparator == PARAMETER_ID_COMPARATOR)
            return tsGroup.getParameterIdSequence() != null &&
                    IdSequence.size(tsGroup.getParameterIdSequence()) == 1;
        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return IdSequence.size(tsGroup.getQualifierSetId()) == 1;
        if (comparator == LOCATION_ID_COMPARATOR)
            return IdSequence.size(tsGroup.getLocationIdSequence()) == 1;
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return anotherBlob.getEnsembleMembers().size() == 1;

        throw new IllegalArgumentException("comparator");
    }

    /**
     * The checks run in order: module instance, a single ensemble member, then dimension rules.
     * Merging qualifiers also requires a single location, and merging parameters requires both a
     * single location and a single qualifier set.
     */
    private static boolean isMergeable(TimeSeriesBlob anotherBlob, TimeSeriesBlob mainBlob, Comparator<TimeSeriesBlob> comparator) {
        if (anotherBlob.getModuleInstanceId() != mainBlob.getModuleInstanceId())
            return false;

        TimeSeriesGroup anotherGroup = anotherBlob.getTimeSeriesGroup();
        TimeSeriesGroup mainGroup = mainBlob.getTimeSeriesGroup();

        // mergeable for Multiple Parameter/Location/Qualifiers or single ensemble member
        if (anotherBlob.getEnsembleMembers().size() != 1)
            return false;

        // same exact group but with different ensemble member
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return anotherGroup.equals(mainGroup) &&
                    TextUtils.equals(anotherBlob.getEnsembleMembers().get(0).getEnsembleId(), mainBlob.getEnsembleMembers().get(0).getEnsembleId());

        // mergeable for multiple Parameter/Location/Qualifiers with same ensemble members
        if (!anotherBlob.getEnsembleMembers().equals(mainBlob.getEnsembleMembers()))
            return false;

        // Location merging allows any other differences in plurality, as long as everything except
        // the location is equal.
        if (comparator == LOCATION_ID_COMPARATOR)
            return anotherGroup.equalsIgnoringLocation(mainGroup);

        // From here on, a plural location rules out qualifier and parameter merging.
        if (IdSequence.size(anotherGroup.getLocationIdSequence()) > 1)
            return false;

        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return anotherGroup.equalsIgnoringQualifierSet(mainGroup);

        // A plural qualifier set rules out parameter merging.
        if (IdSequence.size(anotherGroup.getQualifierSetId()) > 1)
            return false;

        if (comparator == PARAMETER_ID_COMPARATOR)
            return anotherGroup.equalsIgnoringParameter(mainGroup);

        throw new IllegalArgumentException("comparator");
    }
}
