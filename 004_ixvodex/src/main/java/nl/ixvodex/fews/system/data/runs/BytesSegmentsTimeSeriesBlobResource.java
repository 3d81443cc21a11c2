/*
 * Serves byte ranges of one time-series blob (identified by rowId) that is stored as several
 * segments in TimeSeriesBlobsSegmentsStorage. offsets holds the absolute start of each segment,
 * with offsets[0] as the base, and callers pass offsets relative to that base. getSegmentIndex
 * maps such an offset to a segment by binary search. segments, segmentSize and segmentSubIndex,
 * indexed by that same segment index, give the storage key, the segment's size and which of the
 * byte arrays returned by storage holds the data. Reads, background loads and storage comparisons
 * all go through that lookup.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.netcdf.NetcdfBytesSegmentResource;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;

public class BytesSegmentsTimeSeriesBlobResource implements BytesSegmentResource {
    /**
     * Used by getMemorySize for the shallow size of an instance.
     */
    public static final Clasz<BytesSegmentsTimeSeriesBlobResource> clasz = Clasz.get(BytesSegmentsTimeSeriesBlobResource.class);

    private final TimeSeriesBlobsSegmentsStorage storage;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final boolean temporary;
    /**
     * Percentage saved by compression; getDiskspace scales lengths by (100 - ratio) / 100.
     */
    private final byte averageGZIPCompressionRatio;

    private final long rowId;
    /**
     * Must be ascending for the binary search; its first element is the base that relative offsets
     * are added to.
     */
    private final int[] offsets;

    /**
     * Per-segment key passed to the storage, paired index by index with segmentSize and
     * segmentSubIndex.
     */
    private final char[] segments;
    private final int[] segmentSize;
    private final int[] segmentSubIndex;

    /**
     * Starts at -1 and is overwritten by every lookup, including ones that did not match a segment
     * start exactly.
     */
    private int segmentIndexBinarySearchHint = -1;

    public BytesSegmentsTimeSeriesBlobResource(final TimeSeriesBlobsSegmentsStorage storage,
                                               final TaskRunDescriptor runningTaskRunDescriptor,
                                               final SystemActivityDescriptor systemActivityDescriptor,
                                               final boolean temporary,
                                               final byte averageGZIPCompressionRatio,
                                               final long rowId,
                                               final int[] offsets,
                                               final char[] segments,
                                               final int[] segmentSize,
                                               final int[] segmentSubIndex) {
        this.storage = storage;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.temporary = temporary;
        this.averageGZIPCompressionRatio = averageGZIPCompressionRatio;
        this.rowId = rowId;
        this.offsets = ObjectUtils.unsafe(offsets);
        this.segments = ObjectUtils.unsafe(segments);
        this.segmentSize = ObjectUtils.unsafe(segmentSize);
        this.segmentSubIndex = ObjectUtils.unsafe(segmentSubIndex);
    }

    /**
     * Different lengths are never equal. The same offset in an equal resource (same rowId and base
     * offset) is equal without loading anything. Otherwise both segments are fetched, blocking:
     * the same reference or both null counts as equal, one null as unequal, and the rest is
     * decided by BytesSegment.contentEquals.
     */
    @Override
    public boolean contentEquals(final int offset,
                                 final int length,
                                 final BytesSegmentResource otherResource,
                                 final int otherOffset,
                                 final int otherLength) throws IOException {
        if (length != otherLength) return false;

        if (offset == otherOffset) {
            if (this.equals(otherResource)) return true;
        }

        // When assertions are enabled, a NetcdfBytesSegmentResource argument fails here.
        assert !(otherResource instanceof NetcdfBytesSegmentResource);

        final BytesSegment  thisSegment = getSegment(offset, length);
        final BytesSegment otherSegment = otherResource.getSegment(otherOffset, otherLength);
        if (thisSegment == otherSegment) return true;
        if (thisSegment == null)  return false;
        if (otherSegment == null) return false;
        return thisSegment.contentEquals(otherSegment);
     }

    /**
     * The same offset in an equal resource gives SAME_SEGMENT; an offset of -1 or a different
     * object (even an equal one) gives DIFFERENT. Otherwise both offsets are looked up in this
     * resource: with offsets {1000,1500,2000}, offsets 100 and 400 map to absolute 1100 and 1400,
     * both in segment 0, so SAME_SEGMENT.
     */
    @Override
    public CompareStorage compareStorage(final int offset,
                                         final int length,
                                         final BytesSegmentResource otherResource,
                                         final int otherOffset,
                                         final int otherLength) throws IOException {
        if (offset == otherOffset && this.equals(otherResource)) return CompareStorage.SAME_SEGMENT;
        if (offset == -1) return CompareStorage.DIFFERENT;
        if (this != otherResource) return CompareStorage.DIFFERENT;

        // lookup corresponding segment numbers
        return getSegmentIndex(offset) == getSegmentIndex(otherOffset) ? CompareStorage.SAME_SEGMENT : CompareStorage.DIFFERENT;
    }

    /**
     * Asks the storage to load the whole segment containing offset and returns that segment's full
     * size, not length; with sizes {500,800}, an offset in segment 1 returns 800.
     */
    @Override
    public long loadInBackground(final int offset,
                                 final int length,
                                 final int originalLength) throws IOException {
        final int segmentIndex = getSegmentIndex(offset);
        storage.loadSegmentInBackground(systemActivityDescriptor,
                                        temporary,
                                        rowId,
                                        segments[segmentIndex],
                                        segmentSize[segmentIndex],
                                        averageGZIPCompressionRatio);
        return segmentSize[segmentIndex];
    }

    @Override
    public BytesSegment getSegment(final int offset,
                                   final int length) throws IOException {
        return getSegment(offset, length, false);
    }

    /**
     * Any IOException is swallowed, so null means either that the segment is not available without
     * blocking or that the lookup failed.
     */
    @Override
    public BytesSegment getSegmentNonBlocking(final int offset, final int length) {
        try {
            return getSegment(offset, length, true);
        } catch (final IOException ignored) {
            return null;
        }
    }

    /**
     * Estimates compressed size from the ratio alone; for example length 1000 with a ratio of 60
     * gives 1000 * 40 / 100 = 400.
     */
    @Override
    public long getDiskspace(final int offset,
                             final int length) {
        return length * (100L - averageGZIPCompressionRatio) / 100L;
    }

    /**
     * Fetches the byte arrays for the containing segment and wraps the requested range. Every
     * exception, including the one from getSegmentIndex, is rethrown as an IOException with the
     * same message and the original as cause.
     */
    private BytesSegment getSegment(final int offset,
                                   final int length,
                                   final boolean nonBlocking) throws IOException {
        try {
            final int segmentIndex = getSegmentIndex(offset);
            final ElapsedTime elapsedTime = ElapsedTime.start();
            final byte[][] segments = storage.getSegment(systemActivityDescriptor,
                                                         temporary,
                                                         rowId,
                                                         this.segments[segmentIndex],
                                                         segmentSize[segmentIndex],
                                                         averageGZIPCompressionRatio,
                                                         nonBlocking);
            // Load time is recorded before the null check, so non-blocking calls that find nothing
            // are counted too.
            logAccessTime(runningTaskRunDescriptor, elapsedTime);
            if (segments == null) return null;
            // The empty byte-array constant is matched by identity and turned into
            // BytesSegment.NONE.
            if (segments == Clasz.byteArrays.emptyArray()) return BytesSegment.NONE;
            final byte[] segment = segments[segmentSubIndex[segmentIndex]];
            // Position inside the segment's array: with offsets {1000,1500} and offset 700, the
            // absolute 1700 falls in segment 1, so reading starts at 1700 - 1500 = 200.
            return new BytesSegment(segment, offsets[0] + offset - offsets[segmentIndex], length);
        } catch (final Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Adds the elapsed load time to the task run's runtime statistics, except for a none
     * descriptor or one whose system activity type is SSD.
     */
    private static void logAccessTime(final TaskRunDescriptor taskRunDescriptor, final ElapsedTime elapsedTime) {
        if (taskRunDescriptor.isNone()) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;
        taskRunDescriptor.getRunTime().incrementBytesSegmentLoadTime(elapsedTime);
    }

    /**
     * An exact match on a segment start returns that index; otherwise the index of the last
     * segment starting before the offset. Offsets past the last start map to the last segment, and
     * an offset before offsets[0] (insertion point 0) raises an IOException naming the offset and
     * rowId.
     */
    private int getSegmentIndex(final int offset) throws IOException {
        final int segmentIndex = IntArrayUtils.binarySearch(offsets, 0, offsets.length, offsets[0] + offset,
                                                            segmentIndexBinarySearchHint);
        segmentIndexBinarySearchHint = segmentIndex;
        if (segmentIndex >= 0) return segmentIndex;
        final int insertionPoint = -(segmentIndex + 1);

        if (insertionPoint == 0) throw new IOException(String.format("%d not found for %d", offset, rowId));
        return insertionPoint - 1;
    }

    /**
     * Counts the shallow object and its four arrays; storage and descriptors are not included.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() +
               MemorySizeUtils.sizeOf(offsets) +
               MemorySizeUtils.sizeOf(segments) +
               MemorySizeUtils.sizeOf(segmentSize) +
               MemorySizeUtils.sizeOf(segmentSubIndex);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o)  return true;
        if (o == null)  return false;
        if (getClass() != o.getClass()) return false;
        return equals((BytesSegmentsTimeSeriesBlobResource) o);
    }

    /**
     * Identity is rowId plus base offset only; the segment tables are not compared.
     */
    public boolean equals(final BytesSegmentsTimeSeriesBlobResource that) {
        if (this == that) return true;
        if (that == null) return false;

        if (rowId != that.rowId) return false;
        return offsets[0] == that.offsets[0];
    }

    /**
     * Folds the high and low 32 bits of rowId, the same mix Long.hashCode uses; consistent with
     * equals because equal resources share a rowId.
     */
    @Override
    public int hashCode() {
        return (int)(rowId ^ (rowId >>> 32));
    }
}
