/*
 * Merges unsaved time series blobs that differ in only one dimension (parameter, qualifier set,
 * location or ensemble member) into larger blobs. Each entry point picks a comparator, and helper
 * methods use its identity to decide which dimension to act on. merge hashes each blob's group
 * while ignoring that dimension and excludes oversized or already plural blobs. It then collects
 * compatible sets starting from the lowest unprocessed index. Each set is sorted, split into id
 * sequences or ensemble ranges, and every plural piece becomes one new blob on a shared group from
 * storage, while its source blobs are marked deleted. The caller must hold the lock, which
 * createMergedBlobs asserts.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

final class TimeSeriesBlobMergeUtils {
    /**
     * The helper methods compare against these comparator instances with ==, so each constant also
     * acts as the selector for its dimension; a comparator built elsewhere makes them throw
     * IllegalArgumentException.
     */
    private static final Comparator<TimeSeriesBlob> PARAMETER_ID_COMPARATOR =
            (a, b) -> a.getTimeSeriesGroup().getParameterId().compareTo(b.getTimeSeriesGroup().getParameterId());

    private static final Comparator<TimeSeriesBlob> QUALIFIER_SET_ID_COMPARATOR =
            (a, b) -> QualifierSetId.compare(a.getTimeSeriesGroup().getQualifierSetId(), b.getTimeSeriesGroup().getQualifierSetId());

    private static final Comparator<TimeSeriesBlob> LOCATION_ID_COMPARATOR =
            (a, b) -> a.getTimeSeriesGroup().getLocationId().compareTo(b.getTimeSeriesGroup().getLocationId());

    /**
     * Only valid for blobs whose group holds exactly one ensemble member; merge excludes all other
     * blobs before sorting.
     */
    private static final Comparator<TimeSeriesBlob> ENSEMBLE_MEMBER_COMPARATOR =
            (a, b) -> {
                Ensemble aEnsembleMembers = a.getTimeSeriesGroup().getEnsembleMembers();
                Ensemble bEnsembleMembers = b.getTimeSeriesGroup().getEnsembleMembers();
                assert aEnsembleMembers.size() == 1;
                assert bEnsembleMembers.size() == 1;
                return aEnsembleMembers.get(0).compareTo(bEnsembleMembers.get(0));
            };

    private TimeSeriesBlobMergeUtils() {
    }

    /**
     * Merges blobs whose groups differ only in parameter id and returns only the newly created
     * merged blobs.
     */
    static TimeSeriesBlob[] mergeParameters(TimeSeriesBlob[] unsavedBlobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        return merge(unsavedBlobs, storage, unflushedPeriods, PARAMETER_ID_COMPARATOR, lock);
    }

    static TimeSeriesBlob[] mergeQualifiers(TimeSeriesBlob[] unsavedBlobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        return merge(unsavedBlobs, storage, unflushedPeriods, QUALIFIER_SET_ID_COMPARATOR, lock);
    }

    static TimeSeriesBlob[] mergeLocations(TimeSeriesBlob[] unsavedBlobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        return merge(unsavedBlobs, storage, unflushedPeriods, LOCATION_ID_COMPARATOR,lock);
    }

    static TimeSeriesBlob[] mergeEnsembleMembers(TimeSeriesBlob[] unsavedBlobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods,ReentrantLock lock) {
        return merge(unsavedBlobs, storage, unflushedPeriods, ENSEMBLE_MEMBER_COMPARATOR,lock);
    }


    /**
     * The result holds only the new merged blobs. Inputs that could not be merged are not returned
     * and keep their state, while merged inputs are marked deleted.
     */
    private static TimeSeriesBlob[] merge(TimeSeriesBlob[] unsavedBlobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, Comparator<TimeSeriesBlob> comparator, ReentrantLock lock) {
        boolean[] unsavedBlobProcessed = new boolean[unsavedBlobs.length];
        // Blobs that could merge have equal hashes here, because the hash ignores the merged
        // dimension. Hash collisions are possible, so getMergeableBlobIndices re-checks each
        // candidate with isMergeable.
        int[] hashCodes = hashCodes(unsavedBlobs, comparator);
        // Holds, for each hash value, how many blobs share it, which gives an upper bound on the
        // size of a mergeable set.
        IntIntMap hashCodeCounts = hashCodeCounts(hashCodes);

        for (int i = 0; i < unsavedBlobs.length; i++) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            assert !blob.isSaved();
            // Blobs of at least 262144 bytes, or blobs whose group already covers more than one id
            // in this dimension, are marked processed up front, so they never start a set or join
            // one.
            if (blob.getSize() >= 262144L || !isSingular(blob.getTimeSeriesGroup(), comparator))
                unsavedBlobProcessed[i] = true;
        }

        // Starts small and grows through ensureCapacity as merged blobs arrive.
        TimeSeriesBlob[] res = new TimeSeriesBlob[10];
        int[] mergeableBlobIndices = new int[unsavedBlobs.length];

        int j = 0;
        // firstIndex starts at -1 so the first search begins at index 0. Every index up to the
        // previous firstIndex is already processed, so each later search can resume just after it.
        for (int firstIndex = -1; ; ) {
            int count = getMergeableBlobIndices(comparator, unsavedBlobs, unsavedBlobProcessed, hashCodes, hashCodeCounts, firstIndex + 1, mergeableBlobIndices);
            if (count == 0)
                break;

            firstIndex = mergeableBlobIndices[0];
            unsavedBlobProcessed[firstIndex] = true;
            // A set of one is marked processed and left unmerged.
            if (count == 1)
                continue;

            TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[count];
            mergeableBlobs[0] = unsavedBlobs[firstIndex];
            for (int i = 1; i < count; i++) {
                int index = mergeableBlobIndices[i];
                mergeableBlobs[i] = unsavedBlobs[index];
                unsavedBlobProcessed[index] = true;
            }

            // This may return fewer blobs than it was given, or none if the sorted ids split only
            // into single-id pieces.
            TimeSeriesBlob[] mergedBlobs = createMergedBlobs(mergeableBlobs, comparator, storage, unflushedPeriods,lock);
            if (res.length < j + mergedBlobs.length)
                res = ObjectArrayUtils.ensureCapacity(res, j + mergedBlobs.length);

            ObjectArrayUtils.arraycopy(mergedBlobs, 0, res, j, mergedBlobs.length);
            j += mergedBlobs.length;
        }

        // Trims the buffer to the j blobs actually produced.
        return ObjectArrayUtils.resize(res, new TimeSeriesBlob[j]);
    }

    /**
     * Writes into res the indices of one mergeable set. res[0] is the first unprocessed index at
     * or after firstIndex, and the return value is the set size, or 0 when no unprocessed blob
     * remains.
     */
    private static int getMergeableBlobIndices(Comparator<TimeSeriesBlob> comparator, TimeSeriesBlob[] unsavedBlobs, boolean[] unsavedBlobProcessed, int[] hashCodes, IntIntMap hashCodeCounts, int firstIndex, int[] res) {
        // Reached when the previous set started at the last index.
        if (firstIndex == unsavedBlobs.length)
            return 0;

        firstIndex = BooleanArrayUtils.indexOf(unsavedBlobProcessed, firstIndex, unsavedBlobProcessed.length - firstIndex, false);
        if (firstIndex == -1)
            return 0;

        TimeSeriesBlob firstBlob = unsavedBlobs[firstIndex];
        int firstHashCode = hashCodes[firstIndex];
        res[0] = firstIndex;

        // The count includes blobs that are already processed, so it is only an upper bound. Once
        // k reaches it, the scan below can stop early.
        int maxCount = hashCodeCounts.get(firstHashCode, -1);
        assert maxCount != -1;
        assert maxCount != 0;
        if (maxCount == 1)
            return 1;

        int k = 1;

        // indexOf moves i straight to the next index with the same hash, and -1 ends the loop.
        // Because k < maxCount is tested first, no search runs once the bound is reached.
        for (int i = firstIndex + 1; i < unsavedBlobProcessed.length && k < maxCount && (i = IntArrayUtils.indexOf(hashCodes, i, hashCodes.length - i, firstHashCode)) != -1; i++) {
            if (!unsavedBlobProcessed[i]) {
                TimeSeriesBlob blob = unsavedBlobs[i];
                assert blob != null;
                // A candidate joins only if all of these hold: it matches apart from group and
                // times; its expiry span is within one day (86400000 ms) of the first blob's, so 3
                // days against 3.5 days passes; its period is identical whenever its group has a
                // cycle id; and the groups differ only in this dimension.
                if (blob.equalsIgnoreTimeSeriesGroupAndTimes(firstBlob) &&
                        Math.abs(blob.getExpiryTimeSpanMillis() - firstBlob.getExpiryTimeSpanMillis()) <= 86400000L &&
                        (blob.getTimeSeriesGroup().getCycleId() == null || blob.getPeriod().equals(firstBlob.getPeriod())) &&
                        isMergeable(blob.getTimeSeriesGroup(), firstBlob.getTimeSeriesGroup(), comparator))
                    res[k++] = i;
            }
        }

        return k;
    }

    private static TimeSeriesBlob[] createMergedBlobs(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator,
                                                      TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        // Marking source blobs deleted further down requires the caller to hold this lock.
        assert lock.isHeldByCurrentThread();
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return createMergedBlobsEnsembleMembers(blobs, storage, unflushedPeriods,lock);

        return createMergedBlobsParameterQualifierOrLocation(blobs, comparator, storage, unflushedPeriods,lock);
    }

    /**
     * Sorting by the dimension id makes each id sequence cover consecutive entries of sortedBlobs,
     * which the k cursor below relies on.
     */
    private static TimeSeriesBlob[] createMergedBlobsParameterQualifierOrLocation(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        assert !ObjectArrayUtils.containsNull(blobs);
        TimeSeriesBlob[] sortedBlobs = ObjectArrayUtils.copy(blobs, new TimeSeriesBlob[blobs.length]);
        SortUtils.sort(sortedBlobs, new TimeSeriesBlob[blobs.length], comparator);
        CharSequence[] idSequences = getParameterQualifierOrLocationIdSequences(sortedBlobs, comparator);
        // One merged blob is produced per plural sequence.
        TimeSeriesBlob[] res = new TimeSeriesBlob[IdSequence.countPlural(idSequences)];

        int k = 0;
        int j = 0;
        for (CharSequence idSequence : idSequences) {
            // A single-id sequence means that blob stays on its own, so the cursor just skips it.
            if (IdSequence.size(idSequence) == 1)
                k++;
            else {
                TimeSeriesBlob firstBlob = sortedBlobs[k];
                TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();

                TimeSeriesGroup group = createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(firstBlob.getTimeSeriesGroup(), idSequence, comparator);
                // addIfAbsent returns an existing equal group when there is one, so merged blobs
                // share a single group instance.
                TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().addIfAbsent(group);

                // The number of source blobs is derived from group sizes. For example, source
                // groups of 4 series each and a shared group of 12 give 3 blobs. This assumes all
                // source groups are the same size.
                TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
                ObjectArrayUtils.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);

                // The joined period is swapped for an instance that is already held, if there is
                // one.
                Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs), storage, unflushedPeriods);
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
                res[j++] = mergedBlob;
                k += mergeableBlobs.length;
                // The sources are marked deleted only after the merged blob has been built from
                // them.
                TimeSeriesBlob.markDeleted(mergeableBlobs,lock);
            }
        }

        assert k == sortedBlobs.length;
        assert j == res.length;
        return res;
    }

    /**
     * Works like the parameter, qualifier and location version, but splits the sorted blobs into
     * ensemble member ranges instead of id sequences.
     */
    private static TimeSeriesBlob[] createMergedBlobsEnsembleMembers(TimeSeriesBlob[] blobs, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods, ReentrantLock lock) {
        assert !ObjectArrayUtils.containsNull(blobs);
        TimeSeriesBlob[] sortedBlobs = ObjectArrayUtils.copy(blobs, new TimeSeriesBlob[blobs.length]);
        SortUtils.sort(sortedBlobs, new TimeSeriesBlob[blobs.length], ENSEMBLE_MEMBER_COMPARATOR);

        Ensemble[] ensembleMemberRanges = getMergeableEnsembleMemberRanges(sortedBlobs);
        TimeSeriesBlob[] res = new TimeSeriesBlob[countNonSingleElementRanges(ensembleMemberRanges)];

        int k = 0;
        int j = 0;
        for (Ensemble ensembleMemberRange : ensembleMemberRanges) {
            if (ensembleMemberRange.size() == 1)
                k++;
            else {
                TimeSeriesBlob firstBlob = sortedBlobs[k];
                TimeSeriesGroup firstTimeSeriesGroup = firstBlob.getTimeSeriesGroup();

                // The new group covers the whole member range, with all other fields taken from
                // the first blob's group.
                TimeSeriesGroup group = firstBlob.getTimeSeriesGroup().createForEnsembleMembers(ensembleMemberRange);
                TimeSeriesGroup sharedTimeSeriesGroup = storage.getTimeSeriesGroups().addIfAbsent(group);

                TimeSeriesBlob[] mergeableBlobs = new TimeSeriesBlob[sharedTimeSeriesGroup.size() / firstTimeSeriesGroup.size()];
                ObjectArrayUtils.arraycopy(sortedBlobs, k, mergeableBlobs, 0, mergeableBlobs.length);
                Period joinedPeriod = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergeableBlobs), storage, unflushedPeriods);
                TimeSeriesBlob mergedBlob = new TimeSeriesBlob(sharedTimeSeriesGroup, mergeableBlobs, joinedPeriod);
                res[j++] = mergedBlob;
                k += mergeableBlobs.length;
                TimeSeriesBlob.markDeleted(mergeableBlobs,lock);
            }
        }

        assert k == sortedBlobs.length;
        assert j == res.length;
        return res;
    }

    /**
     * Returns the storage's internal period equal to the given one. Otherwise it returns the equal
     * entry from the unflushed list, adding the period first if it is missing, so equal periods
     * end up as one instance.
     */
    private static Period addUnflushedPeriodIfAbsent(Period period, TimeSeriesBlobsStorage storage, UniqueList<Period> unflushedPeriods) {
        Period res = storage.getInternalPeriod(period);
        if (res != null)
            return res;

        return unflushedPeriods.addIfAbsent(period);
    }

    /**
     * Counts the ranges with more than one member, which is the number of merged blobs to create.
     */
    private static int countNonSingleElementRanges(Ensemble[] ranges) {
        int res = 0;
        for (Ensemble range : ranges)
            if (range.size() != 1)
                res++;
        return res;
    }

    /**
     * Returns sequences covering the sorted blobs in order. Qualifier set ids are stored in a
     * CharSequence array, while parameter and location ids go into a String array, so any
     * non-String id there would raise ArrayStoreException.
     */
    private static CharSequence[] getParameterQualifierOrLocationIdSequences(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
        // collect the ids and sizes of the blobs
        CharSequence[] ids = comparator == QUALIFIER_SET_ID_COMPARATOR ? new CharSequence[blobs.length] : new String[blobs.length];
        long[] blobSizes = new long[blobs.length];
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            ids[i] = getParameterOrQualifierOrLocationId(blob.getTimeSeriesGroup(), comparator);
            blobSizes[i] = blob.getSize();
            // All blobs in a set must share the same activity descriptor and shared group fields.
            assert blobs[0].getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            assert blobs[0].getTimeSeriesGroup().getSharedFields().equals(blob.getTimeSeriesGroup().getSharedFields());
        }

        // reserve room in the max id length for the domain parameter ids and their delimiters
        int maxIdUtfLength = 64;
        // Parameter sequences must leave room for the domain parameter ids. For example, two
        // domain ids of 5 and 7 bytes, each with a one-byte '~', leave 64 - 6 - 8 = 50.
        if (comparator == PARAMETER_ID_COMPARATOR) {
            TimeSeriesGroup timeSeriesGroup = blobs[0].getTimeSeriesGroup();
            for (int i = 0, n = timeSeriesGroup.getDomainParameterIdCount(); i < n; i++) {
                maxIdUtfLength -= TextUtils.getUtfLen("~");
                maxIdUtfLength -= TextUtils.getUtfLen(timeSeriesGroup.getDomainParameterId(i));
            }
            assert maxIdUtfLength >= 1;
        }
        // The blob sizes and the 262144-byte limit are passed along with the ids, so the size of
        // each sequence is bounded by what its blobs add up to.
        return IdsCompressUtils.toSequences(ids, blobSizes, maxIdUtfLength, 262144L);
    }

    /**
     * An empty input gives no ranges, and a single blob gives its own one-member ensemble.
     * Otherwise the ranges come from EnsembleMemberIdUtils using the member ids and blob sizes.
     */
    private static Ensemble[] getMergeableEnsembleMemberRanges(TimeSeriesBlob[] blobs) {
        if (blobs.length == 0)
            return Ensemble.EMPTY_ARRAY;

        TimeSeriesBlob firstBlob = blobs[0];
        assert firstBlob.getTimeSeriesGroup().getEnsembleMembers().size() == 1;
        if (blobs.length == 1)
            return new Ensemble[]{firstBlob.getTimeSeriesGroup().getEnsembleMembers()};

        EnsembleMember[] ensembleMembers = new EnsembleMember[blobs.length];
        long[] blobSizes = new long[blobs.length];
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            ensembleMembers[i] = blob.getTimeSeriesGroup().getEnsembleMember();
            blobSizes[i] = blob.getSize();
            // Every blob must share the first blob's activity descriptor and match its group apart
            // from the ensemble member.
            assert firstBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            assert firstBlob.getTimeSeriesGroup().equalsIgnoringEnsembleMemberId(blob.getTimeSeriesGroup());
        }

        return EnsembleMemberIdUtils.getMergeable(ensembleMembers, blobSizes);
    }

    /**
     * Only the parameter, qualifier and location comparators are accepted here. Ensemble merging
     * never reaches this method, and passing its comparator throws.
     */
    private static CharSequence getParameterOrQualifierOrLocationId(TimeSeriesGroup timeSeriesGroup, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.getParameterId();
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.getQualifierSetId();
        else if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.getLocationId();
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Builds a group like the given one but covering the whole id sequence in the chosen
     * dimension.
     */
    private static TimeSeriesGroup createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(TimeSeriesGroup timeSeriesGroup, CharSequence idSequence, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.createForParameterSequence(idSequence);
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.createForQualifierSetSequence(idSequence);
        else if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.createForLocationSequence(idSequence);
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Returns one hash per blob, in input order, so that indices line up with unsavedBlobs.
     */
    private static int[] hashCodes(TimeSeriesBlob[] blobs, Comparator<TimeSeriesBlob> comparator) {
        int[] res = new int[blobs.length];
        for (int i = 0; i < blobs.length; i++)
            res[i] = hashCode(blobs[i].getTimeSeriesGroup(), comparator);

        return res;
    }

    /**
     * Sized for the worst case in which every hash differs.
     */
    private static IntIntMap hashCodeCounts(int[] hashCodes) {
        IntIntMap res = new IntIntMap(hashCodes.length);
        for (int hashCode : hashCodes)
            res.increment(hashCode);
        return res;
    }

    /**
     * Hashes the group while ignoring the chosen dimension, so blobs that differ only there
     * collide on purpose.
     */
    private static int hashCode(TimeSeriesGroup timeSeriesGroup, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.hashCodeIgnoreParameter();

        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return timeSeriesGroup.hashCodeIgnoreQualifier();

        else if (comparator == LOCATION_ID_COMPARATOR)
            return timeSeriesGroup.hashCodeIgnoreLocation();

        else if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return timeSeriesGroup.hashCodeIgnoreEnsembleMember();

        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Reports whether the group covers exactly one id in the chosen dimension. For parameters, a
     * null id sequence counts as not singular, so such blobs are excluded from parameter merging.
     */
    private static boolean isSingular(TimeSeriesGroup timeSeriesGroup, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return timeSeriesGroup.getParameterIdSequence() != null && IdSequence.size(timeSeriesGroup.getParameterIdSequence()) == 1;

        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return IdSequence.size(timeSeriesGroup.getQualifierSetId()) == 1;

        else if (comparator == LOCATION_ID_COMPARATOR)
            return IdSequence.size(timeSeriesGroup.getLocationIdSequence()) == 1;

        else if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return timeSeriesGroup.getEnsembleMembers().size() == 1;

        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Checks dimensions in the order ensemble, location, qualifier set, parameter. A merge in a
     * later dimension requires that a covers exactly one ensemble member and at most one location
     * and qualifier set. For example, a parameter merge is refused if a spans two locations. These
     * extra checks look only at a, not at b.
     */
    private static boolean isMergeable(TimeSeriesGroup a, TimeSeriesGroup b, Comparator<TimeSeriesBlob> comparator) {
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return a.equalsIgnoringEnsembleMemberId(b);

        if (a.getEnsembleMembers().size() != 1)
            return false;

        if (comparator == LOCATION_ID_COMPARATOR)
            return a.equalsIgnoringLocation(b);

        if (IdSequence.size(a.getLocationIdSequence()) > 1)
            return false;

        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return a.equalsIgnoringQualifierSet(b);

        if (IdSequence.size(a.getQualifierSetId()) > 1)
            return false;

        if (comparator == PARAMETER_ID_COMPARATOR)
            return a.equalsIgnoringParameter(b);

        throw new IllegalArgumentException("comparator");
    }

}
