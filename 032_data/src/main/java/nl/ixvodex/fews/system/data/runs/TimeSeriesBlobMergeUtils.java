/*
 * Merges small, unsaved time series blobs that differ in only one dimension (parameter, qualifier
 * set, location or ensemble member) into combined blobs. Each entry method passes a comparator
 * constant to merge, and helpers branch on that constant's identity to pick the dimension. merge
 * hashes each blob's group ignoring that dimension, sorts by hash, and excludes blobs that are too
 * large or already plural. It then repeatedly gathers a run of equal-hash, compatible blobs and
 * splits the run by id budget and size caps. For each piece it interns a merged group and period,
 * builds a new blob over the pieces and marks the sources deleted; the write lock must be held
 * throughout.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Comparator;

import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UniqueList;

/**
 * Stateless helper; every method is static and the constructor is private.
 */
final class TimeSeriesBlobMergeUtils {
    /**
     * Each comparator orders blobs by the single dimension being merged. Helpers compare
     * comparators by reference, so only these four constants are accepted and any other comparator
     * ends in IllegalArgumentException.
     */
    private static final Comparator<TimeSeriesBlob> PARAMETER_ID_COMPARATOR = (o1, o2) -> o1.getTimeSeriesGroup().getParameterId().compareTo(o2.getTimeSeriesGroup().getParameterId());
    private static final Comparator<TimeSeriesBlob> QUALIFIER_SET_ID_COMPARATOR = (o1, o2) -> QualifierSetId.compare(o1.getTimeSeriesGroup().getQualifierSetId(), o2.getTimeSeriesGroup().getQualifierSetId());
    private static final Comparator<TimeSeriesBlob> LOCATION_ID_COMPARATOR = (o1, o2) -> o1.getTimeSeriesGroup().getLocationId().compareTo(o2.getTimeSeriesGroup().getLocationId());
    /**
     * Valid only for blobs holding exactly one ensemble member, which merge guarantees by ignoring
     * non-singular blobs before any sorting by this comparator.
     */
    private static final Comparator<TimeSeriesBlob> ENSEMBLE_MEMBER_COMPARATOR = (o1, o2) -> {
        final Ensemble ensemble0 = o1.getEnsembleMembers();
        final Ensemble ensemble1 = o2.getEnsembleMembers();
        assert ensemble0.size() == 1;
        assert ensemble1.size() == 1;
        return ensemble0.get(0).compareTo(ensemble1.get(0));
    };

    private TimeSeriesBlobMergeUtils() {
    }

    /**
     * The four entry methods differ only in the comparator passed, which fixes the dimension
     * merged. The blobs array is reordered in place, and only newly created merged blobs are
     * returned.
     */
    static TimeSeriesBlob[] mergeParameters(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        return merge(blobs, blobsStorage, periodStorage, PARAMETER_ID_COMPARATOR, idsMaxLengthInBytes, writeLock);
    }

    static TimeSeriesBlob[] mergeQualifiers(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        return merge(blobs, blobsStorage, periodStorage, QUALIFIER_SET_ID_COMPARATOR, idsMaxLengthInBytes, writeLock);
    }

    static TimeSeriesBlob[] mergeLocations(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        return merge(blobs, blobsStorage, periodStorage, LOCATION_ID_COMPARATOR, idsMaxLengthInBytes, writeLock);
    }

    /**
     * Ensemble merges keep the time series group unchanged and combine single members into ranges.
     */
    static TimeSeriesBlob[] mergeEnsembleMembers(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        return merge(blobs, blobsStorage, periodStorage, ENSEMBLE_MEMBER_COMPARATOR, idsMaxLengthInBytes, writeLock);
    }

    /**
     * Blobs left unmerged are not returned; they stay as they were. For example, hashes
     * [7,3,7,3,9] sort to [3,3,7,7,9], giving at most two candidate runs, while the 9 blob has no
     * partner and is skipped.
     */
    private static TimeSeriesBlob[] merge(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final Comparator<TimeSeriesBlob> comparator, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        // Marks blobs excluded up front or already consumed as a start or member of a run.
        final boolean[] ignore = new boolean[blobs.length];
        final int[] hashCodes = hashCodes(blobs, comparator);
        // Reorders blobs together with their hashes so equal hashes are adjacent, which lets the
        // run scan stop at the first differing hash.
        SortUtils.sort(hashCodes, blobs);

        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            // Blobs at or above either size cap are excluded; the same caps bound the pieces built
            // later by IdsCompressUtils.toSequences.
            assert !blob.isSaved();
            // blobs that are already large enough or not singular are not merged
            if (blob.getSize() >= 262144L || blob.getUnsavedBytesSegmentsSize() >= 3407872L || !isSingular(blob, comparator))
                ignore[i] = true;
        }

        // Starts with room for 10 results and grows through ensureCapacity as merged blobs are
        // appended.
        TimeSeriesBlob[] mergedBlobs = new TimeSeriesBlob[10];
        int mergedBlobCount = 0;
        final int[] bufferI = new int[blobs.length];
        int previousI = -1;
        // Each pass starts after the previous start index. No non-ignored blob can lie before it,
        // because each start was the first non-ignored index at or after the previous one.
        for (; ; ) {
            final int count = getMergeableBlobIndices(comparator, blobs, ignore, hashCodes, previousI + 1, bufferI);
            if (count == 0)
                break;
            previousI = bufferI[0];
            // The start blob is consumed even when it finds no partner, so the loop always
            // advances and terminates.
            ignore[previousI] = true;
            // A run of one has nothing to merge; the blob stays unchanged and is not returned.
            if (count == 1)
                continue;

            final TimeSeriesBlob[] blobsToMerge = new TimeSeriesBlob[count];
            blobsToMerge[0] = blobs[previousI];
            for (int i = 1; i < count; i++) {
                final int j = bufferI[i];
                blobsToMerge[i] = blobs[j];
                ignore[j] = true;
            }

            // A run may yield fewer merged blobs than expected, or none, when the size and id
            // limits split it into single-id pieces.
            final TimeSeriesBlob[] merged = createMergedBlobs(blobsToMerge, comparator, blobsStorage, periodStorage, idsMaxLengthInBytes, writeLock);
            mergedBlobs = TimeSeriesBlob.clasz.ensureCapacity(mergedBlobs, mergedBlobCount, mergedBlobCount + merged.length);
            ObjectArrayUtils.arraycopy(merged, 0, mergedBlobs, mergedBlobCount, merged.length);
            mergedBlobCount += merged.length;
        }
        // Trims the result array to the number of merged blobs actually produced.
        return TimeSeriesBlob.clasz.resizeArray(mergedBlobs, mergedBlobCount);
    }

    /**
     * Returns the number of indices written into bufferI: the first non-ignored index at or after
     * from, plus later compatible blobs in the same hash run. Blobs that fail the checks stay
     * unignored and can start or join a later run.
     */
    private static int getMergeableBlobIndices(final Comparator<TimeSeriesBlob> comparator, final TimeSeriesBlob[] blobs, final boolean[] ignore, final int[] hashCodes, final int from, final int[] bufferI) {
        if (from == blobs.length)
            return 0;
        // Finds the first index from from onward whose ignore flag is false; -1 means nothing is
        // left to merge.
        final int i0 = BooleanArrayUtils.indexOf(ignore, from, ignore.length - from, false);
        if (i0 == -1)
            return 0;
        final TimeSeriesBlob blob0 = blobs[i0];
        final int hashCode = hashCodes[i0];
        bufferI[0] = i0;
        int count = 1;
        // Hashes are sorted, so the first differing hash ends the run; equal hashes from different
        // groups are filtered by the checks below.
        for (int i = i0 + 1; i < ignore.length; i++) {
            if (hashCodes[i] != hashCode)
                break;
            if (!ignore[i]) {
                final TimeSeriesBlob blob = blobs[i];
                assert blob != null;
                // Requires equality apart from group and times, expiry spans at most 86400000 ms
                // apart, and an identical period whenever the group has a cycle. The dimension
                // test goes last; note that the candidate is passed as the first argument of
                // isMergeable.
                if (blob.equalsIgnoreTimeSeriesGroupAndTimes(blob0)
                        && Math.abs(blob.getExpiryTimeSpanMillis() - blob0.getExpiryTimeSpanMillis()) <= 86400000L
                        && (blob.getTimeSeriesGroup().getCycle() == TimeSpan.NONE || blob.getPeriod().fastEquals(blob0.getPeriod()))
                        && isMergeable(blob, blob0, comparator)) {
                    bufferI[count++] = i;
                }
            }
        }
        return count;
    }

    private static TimeSeriesBlob[] createMergedBlobs(final TimeSeriesBlob[] blobsToMerge, final Comparator<TimeSeriesBlob> comparator, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        // Merging rewrites storage state and marks blobs deleted, so the caller must already hold
        // the write lock.
        assert writeLock.isHeldByCurrentThread();
        if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return createMergedBlobsEnsembleMembers(blobsToMerge, blobsStorage, periodStorage, idsMaxLengthInBytes, writeLock);
        else
            return createMergedBlobsParameterQualifierOrLocation(blobsToMerge, comparator, blobsStorage, periodStorage, idsMaxLengthInBytes, writeLock);
    }

    /**
     * Sorts a copy by the merged id so that consecutive sequences from toSequences match
     * consecutive runs of sortedBlobs. A single-id sequence consumes one blob and creates nothing.
     */
    private static TimeSeriesBlob[] createMergedBlobsParameterQualifierOrLocation(final TimeSeriesBlob[] blobs, final Comparator<TimeSeriesBlob> comparator, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        assert !ObjectArrayUtils.containsNull(blobs);
        final TimeSeriesBlob[] sortedBlobs = (TimeSeriesBlob[]) ObjectArrayUtils.copy(blobs, new TimeSeriesBlob[blobs.length]);
        SortUtils.sort(sortedBlobs, new TimeSeriesBlob[blobs.length], comparator);

        final CharSequence[] sequences = getParameterQualifierOrLocationIdSequences(sortedBlobs, comparator, idsMaxLengthInBytes);

        // Sized for sequences holding more than one id, matching the single-id skip in the loop;
        // the closing assertion checks that they agree.
        final TimeSeriesBlob[] mergedBlobs = new TimeSeriesBlob[IdSequence.countPlural(sequences)];
        int blobIndex = 0, mergedBlobIndex = 0;
        for (CharSequence ids : sequences) {
            if (IdSequence.size(ids) == 1) {
                blobIndex++;
                continue;
            }
            final TimeSeriesBlob templateBlob = sortedBlobs[blobIndex];
            final TimeSeriesGroup templateBlobTimeSeriesGroup = templateBlob.getTimeSeriesGroup();
            final TimeSeriesGroup mergedTimeSeriesGroup = createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(templateBlobTimeSeriesGroup, ids, comparator);
            // Interning makes equal merged groups share one instance in the storage's group list.
            final TimeSeriesGroup internedTimeSeriesGroup = blobsStorage.getTimeSeriesGroups().addIfAbsent(mergedTimeSeriesGroup);
            // Uses the ratio of the merged group size to the template group size; for example, a
            // template of size 2 and a merged group of size 6 consume 3 sorted blobs.
            final TimeSeriesBlob[] mergingBlobs = new TimeSeriesBlob[internedTimeSeriesGroup.size() / templateBlobTimeSeriesGroup.size()];
            ObjectArrayUtils.arraycopy(sortedBlobs, blobIndex, mergingBlobs, 0, mergingBlobs.length);
            // Joins the periods of the consumed blobs and reuses an equal Period already known,
            // rather than storing a new one.
            final Period period = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergingBlobs), blobsStorage, periodStorage);
            // The merged blob takes its ensemble members from the template and a fresh id drawn
            // for the template's system activity descriptor.
            final TimeSeriesBlob mergedBlob = new TimeSeriesBlob(internedTimeSeriesGroup, templateBlob.getEnsembleMembers(), mergingBlobs, period, blobsStorage.newBlobId(templateBlob.getSystemActivityDescriptor()));
            mergedBlobs[mergedBlobIndex++] = mergedBlob;
            blobIndex += mergingBlobs.length;
            // The sources are marked deleted only after the merged blob that now holds them has
            // been built.
            TimeSeriesBlob.markDeleted(mergingBlobs, writeLock);
        }
        // Checks that the sequences covered every sorted blob exactly once.
        assert blobIndex == sortedBlobs.length;
        assert mergedBlobIndex == mergedBlobs.length;
        return mergedBlobs;
    }

    /**
     * Same flow as the parameter, qualifier and location variant, but the group stays the
     * template's and the merged blob receives the member range as its ensemble.
     */
    private static TimeSeriesBlob[] createMergedBlobsEnsembleMembers(final TimeSeriesBlob[] blobs, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> periodStorage, final int idsMaxLengthInBytes, final AutoLock writeLock) throws Exception {
        assert !ObjectArrayUtils.containsNull(blobs);
        final TimeSeriesBlob[] sortedBlobs = TimeSeriesBlob.clasz.copyOfArray(blobs);
        SortUtils.sort(sortedBlobs, TimeSeriesBlob.clasz.newArray(blobs.length), ENSEMBLE_MEMBER_COMPARATOR);

        final Ensemble[] mergeableRanges = getMergeableEnsembleMemberRanges(sortedBlobs, idsMaxLengthInBytes);

        final TimeSeriesBlob[] mergedBlobs = TimeSeriesBlob.clasz.newArray(countNonSingleElementRanges(mergeableRanges));
        int blobIndex = 0, mergedBlobIndex = 0;
        for (Ensemble range : mergeableRanges) {
            if (range.size() == 1) {
                blobIndex++;
                continue;
            }
            final TimeSeriesBlob templateBlob = sortedBlobs[blobIndex];

            final TimeSeriesGroup templateBlobTimeSeriesGroup = templateBlob.getTimeSeriesGroup();
            final TimeSeriesGroup mergedTimeSeriesGroup = templateBlob.getTimeSeriesGroup();
            final TimeSeriesGroup internedTimeSeriesGroup = blobsStorage.getTimeSeriesGroups().addIfAbsent(mergedTimeSeriesGroup);

            // The interned group equals the template group, so the length reduces to range.size();
            // a range of 4 members consumes 4 sorted blobs.
            final TimeSeriesBlob[] mergingBlobs = TimeSeriesBlob.clasz.newArray(internedTimeSeriesGroup.size() * range.size() / templateBlobTimeSeriesGroup.size());
            ObjectArrayUtils.arraycopy(sortedBlobs, blobIndex, mergingBlobs, 0, mergingBlobs.length);
            final Period period = addUnflushedPeriodIfAbsent(TimeSeriesBlob.getJoinedPeriod(mergingBlobs), blobsStorage, periodStorage);
            final TimeSeriesBlob mergedBlob = new TimeSeriesBlob(internedTimeSeriesGroup, range, mergingBlobs, period, blobsStorage.newBlobId(templateBlob.getSystemActivityDescriptor()));
            mergedBlobs[mergedBlobIndex++] = mergedBlob;
            blobIndex += mergingBlobs.length;
            TimeSeriesBlob.markDeleted(mergingBlobs, writeLock);
        }
        assert blobIndex == sortedBlobs.length;
        assert mergedBlobIndex == mergedBlobs.length;
        return mergedBlobs;
    }

    /**
     * Prefers the storage's own instance of an equal period; otherwise interns it in the unflushed
     * list so later merges share the same object.
     */
    private static Period addUnflushedPeriodIfAbsent(final Period period, final TimeSeriesBlobsStorage blobsStorage, final UniqueList<Period> unflushedPeriods) {
        final Period internalPeriod = blobsStorage.getInternalPeriod(period);
        if (internalPeriod != null)
            return internalPeriod;
        else
            return unflushedPeriods.intern(period);
    }

    /**
     * Counts ranges holding more than one member, which are exactly the ranges that produce a
     * merged blob.
     */
    private static int countNonSingleElementRanges(final Ensemble[] mergeableRanges) {
        int count = 0;
        for (final Ensemble range : mergeableRanges) {
            if (range.size() != 1)
                count++;
        }
        return count;
    }

    /**
     * Collects each blob's merged id, size and unsaved size into parallel arrays for
     * IdsCompressUtils.toSequences. Qualifier set ids go into a CharSequence array and the others
     * into a String array.
     */
    private static CharSequence[] getParameterQualifierOrLocationIdSequences(final TimeSeriesBlob[] blobs, final Comparator<TimeSeriesBlob> comparator, final int idsMaxLengthInBytes) {
        final CharSequence[] ids = comparator == QUALIFIER_SET_ID_COMPARATOR ? Clasz.charSequences.newArray(blobs.length) : Clasz.strings.newArray(blobs.length);
        final long[] sizes = new long[blobs.length];
        final long[] unflushedSizes = new long[blobs.length];
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            ids[i] = getParameterOrQualifierOrLocationId(blob.getTimeSeriesGroup(), comparator);
            sizes[i] = blob.getSize();
            unflushedSizes[i] = blob.getUnsavedBytesSegmentsSize();
            assert blobs[0].getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            // All blobs of a run must share the activity descriptor and shared group fields,
            // because the first blob later serves as the template.
            assert blobs[0].getTimeSeriesGroup().getSharedFields().fastEquals(blob.getTimeSeriesGroup().getSharedFields());
        }

        // The id budget is shrunk for parameter merges only. For example, a budget of 100 with
        // domain parameter ids "ab" and "cde" leaves 100 - (1+2) - (1+3) = 93 bytes.
        int reservedIdsMaxSizeInBytes = idsMaxLengthInBytes;
        if (comparator == PARAMETER_ID_COMPARATOR) {
            // reserve room for the domain parameter ids and their separators
            final TimeSeriesGroup templateTimeSeriesGroup = blobs[0].getTimeSeriesGroup();
            for (int i = 0, count = templateTimeSeriesGroup.getDomainParameterIdCount(); i < count; i++) {
                reservedIdsMaxSizeInBytes -= TextUtils.getUtfLen("~");
                reservedIdsMaxSizeInBytes -= TextUtils.getUtfLen(templateTimeSeriesGroup.getDomainParameterId(i));
            }
            assert reservedIdsMaxSizeInBytes >= 1;
        }

        // Applies the same size caps that merge used to exclude blobs, so no piece grows past
        // them.
        return IdsCompressUtils.toSequences(ids, sizes, unflushedSizes, reservedIdsMaxSizeInBytes, 262144L, 3407872L);
    }

    /**
     * Returns the member ranges to merge. An empty input gives no ranges, and one blob gives its
     * own single-member ensemble, which the caller then skips.
     */
    private static Ensemble[] getMergeableEnsembleMemberRanges(final TimeSeriesBlob[] sortedBlobs, final int idsMaxLengthInBytes) {
        if (sortedBlobs.length == 0)
            return Ensemble.clasz.emptyArray();

        final TimeSeriesBlob templateBlob = sortedBlobs[0];
        assert templateBlob.getEnsembleMembers().size() == 1;
        if (sortedBlobs.length == 1)
            return new Ensemble[]{templateBlob.getEnsembleMembers()};

        final EnsembleMember[] members = EnsembleMember.clasz.newArray(sortedBlobs.length);
        final long[] sizes = new long[sortedBlobs.length];
        final long[] sizesOfUnflushedRanges = new long[sortedBlobs.length];
        for (int i = 0; i < sortedBlobs.length; i++) {
            final TimeSeriesBlob blob = sortedBlobs[i];
            assert blob.getEnsembleMembers().size() == 1;
            members[i] = blob.getEnsembleMembers().get(0);
            sizes[i] = blob.getSize();
            sizesOfUnflushedRanges[i] = blob.getUnsavedBytesSegmentsSize();
            assert templateBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
            // Ensemble merges require an identical group, unlike the other dimensions, where only
            // one id may differ.
            assert templateBlob.getTimeSeriesGroup().fastEquals(blob.getTimeSeriesGroup());
        }
        // Member ids, sizes and unsaved sizes are passed in sorted member order, which the
        // returned ranges follow consecutively.
        return EnsembleMemberIdUtils.getMergeable(members, sizes, sizesOfUnflushedRanges, idsMaxLengthInBytes);
    }

    /**
     * Reads the id of the merged dimension; the ensemble comparator throws here because its path
     * never builds id sequences.
     */
    private static CharSequence getParameterOrQualifierOrLocationId(final TimeSeriesGroup group, final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return group.getParameterId();
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return group.getQualifierSetId();
        else if (comparator == LOCATION_ID_COMPARATOR)
            return group.getLocationId();
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Builds the group for a multi-id sequence, keeping the template's other fields.
     */
    private static TimeSeriesGroup createTimeSeriesGroupForParameterQualifierOrLocationIdSequence(final TimeSeriesGroup group, final CharSequence ids, final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return group.createForParameterSequence(ids);
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return group.createForQualifierSetSequence(ids);
        else if (comparator == LOCATION_ID_COMPARATOR)
            return group.createForLocationSequence(ids);
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Computes one hash per blob, in the array's current order, before merge sorts blobs and
     * hashes together.
     */
    private static int[] hashCodes(final TimeSeriesBlob[] sortedBlobs, final Comparator<TimeSeriesBlob> comparator) {
        final int[] hashCodes = new int[sortedBlobs.length];
        for (int i = 0; i < sortedBlobs.length; i++) {
            final TimeSeriesBlob blob = sortedBlobs[i];
            hashCodes[i] = hashCode(blob.getTimeSeriesGroup(), comparator);
        }
        return hashCodes;
    }

    /**
     * Hashes ignore the merged dimension, so blobs differing only there share a hash. Ensemble
     * merges hash the full group, since their groups must be equal.
     */
    private static int hashCode(final TimeSeriesGroup group, final Comparator<TimeSeriesBlob> comparator) {
        if (comparator == PARAMETER_ID_COMPARATOR)
            return group.hashCodeIgnoreParameter();
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return group.hashCodeIgnoreQualifier();
        else if (comparator == LOCATION_ID_COMPARATOR)
            return group.hashCodeIgnoreLocation();
        else if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return group.hashCode();
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * True when the merged dimension holds exactly one id or member; for parameters a null id
     * sequence counts as not singular.
     */
    private static boolean isSingular(final TimeSeriesBlob blob, final Comparator<TimeSeriesBlob> comparator) {
        final TimeSeriesGroup group = blob.getTimeSeriesGroup();
        if (comparator == PARAMETER_ID_COMPARATOR)
            return group.getParameterIdSequence() != null && IdSequence.size(group.getParameterIdSequence()) == 1;
        else if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return IdSequence.size(group.getQualifierSetId()) == 1;
        else if (comparator == LOCATION_ID_COMPARATOR)
            return IdSequence.size(group.getLocationIdSequence()) == 1;
        else if (comparator == ENSEMBLE_MEMBER_COMPARATOR)
            return blob.getEnsembleMembers().size() == 1;
        else
            throw new IllegalArgumentException("comparator");
    }

    /**
     * Checks run in a fixed order, so each dimension's test also constrains the ones before it. A
     * qualifier merge requires a single location, and a parameter merge requires both a single
     * location and a single qualifier set. Every merge requires equal module instance ids and
     * exactly one member on the first argument.
     */
    private static boolean isMergeable(final TimeSeriesBlob blob0, final TimeSeriesBlob blob1, final Comparator<TimeSeriesBlob> comparator) {
        if (!TextUtils.internEquals(blob0.getModuleInstanceId(), blob1.getModuleInstanceId()))
            return false;

        final TimeSeriesGroup group0 = blob0.getTimeSeriesGroup();
        final TimeSeriesGroup group1 = blob1.getTimeSeriesGroup();

        if (blob0.getEnsembleMembers().size() != 1)
            return false;

        if (comparator == ENSEMBLE_MEMBER_COMPARATOR) {
            // Ensemble merges require an identical group and members that belong to the same
            // ensemble id.
            return group0.fastEquals(group1) && TextUtils.equals(blob0.getEnsembleMembers().get(0).getEnsembleId(), blob1.getEnsembleMembers().get(0).getEnsembleId());
        }

        // For the other dimensions both blobs must carry the same ensemble members.
        if (!blob0.getEnsembleMembers().fastEquals(blob1.getEnsembleMembers()))
            return false;

        if (comparator == LOCATION_ID_COMPARATOR)
            return group0.equalsIgnoringLocation(group1);

        if (IdSequence.size(group0.getLocationIdSequence()) > 1)
            return false;

        if (comparator == QUALIFIER_SET_ID_COMPARATOR)
            return group0.equalsIgnoringQualifierSet(group1);

        if (IdSequence.size(group0.getQualifierSetId()) > 1)
            return false;

        if (comparator == PARAMETER_ID_COMPARATOR)
            return group0.equalsIgnoringParameter(group1);

        throw new IllegalArgumentException("comparator");
    }
}
