/*
 * Exposes one stored time-series blob row as a BytesSegmentResource whose bytes are split over
 * storage segments. A caller's offset is made absolute by adding offsets[0], and a binary search
 * over offsets maps it to a segment index. That index selects the segment id, size and block
 * sub-index that are passed to TimeSeriesBlobsSegmentsStorage, and the fetched byte[][] is then
 * returned as a BytesSegment view or as a concatenated copy. Identity depends only on rowId and
 * the first offset, and the search hint is the only field that changes after construction.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.netcdf.NetcdfBytesSegmentResource;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadLocalCache;

@Immutable
public final class BytesSegmentsTimeSeriesBlobResource implements BytesSegmentResource, FastEquals<BytesSegmentsTimeSeriesBlobResource> {
    private static final Clasz<BytesSegmentsTimeSeriesBlobResource> clasz = Clasz.get(BytesSegmentsTimeSeriesBlobResource.class);
    /**
     * Holds one reusable buffer per thread for joining blocks. A BytesSegment built on it is
     * overwritten by the next joining call in the same thread.
     */
    private static final ThreadLocalCache<byte[]> BUFFER_THREAD_LOCAL_CACHE = new ThreadLocalCache<>();

    private final TimeSeriesBlobsSegmentsStorage storage;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final boolean temporary;
    private final byte averageGZIPCompressionRatio;

    private final long rowId;
    /**
     * These are the ascending start offsets of the segments. Callers pass offsets relative to
     * offsets[0].
     */
    private final int[] offsets;
    /**
     * segments, segmentSize and segmentSubIndex are parallel arrays indexed by segment index: the
     * storage segment id, its size, and which block of the fetched byte[][] holds this row's data.
     */
    private final char[] segments;
    private final int[] segmentSize;
    private final int[] segmentSubIndex;

    /**
     * Stores the raw result of the last search, negative ones included, and reuses it as the hint
     * for the next search. It starts at -1.
     */
    private int segmentIndexBinarySearchHint = -1;


    BytesSegmentsTimeSeriesBlobResource(TimeSeriesBlobsSegmentsStorage storage, TaskRunDescriptor runningTaskRunDescriptor,
                                        SystemActivityDescriptor systemActivityDescriptor, boolean temporary,
                                        byte averageGZIPCompressionRatio, long rowId,
                                        int[] offsets, char[] segments, int[] segmentSize, int[] segmentSubIndex) {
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
     * Tries cheap answers first. For two blob resources it fetches raw segments without mapping
     * them, so multi-block data can be compared as byte[][] without copying into the thread
     * buffer. A mix of BytesSegment and byte[][] falls through to the generic path below.
     */
    public boolean contentEquals(int offset, int length, BytesSegmentResource resource, int otherOffset, int otherLength) throws IOException {
        if (length != otherLength) return false;

        // The same row, same first offset and same offset mean the same bytes, so no load is
        // needed.
        if (offset == otherOffset && equals(resource)) return true;

        assert !(resource instanceof NetcdfBytesSegmentResource);
        if (resource instanceof BytesSegmentsTimeSeriesBlobResource) {
            Object segment = getSegment(offset, length, false, false);
            Object otherSegment = ((BytesSegmentsTimeSeriesBlobResource) resource).getSegment(otherOffset, otherLength, false, false);

            if (segment == otherSegment) return true;
            if (segment == null) return false;
            if (otherSegment == null) return false;

            if ((segment instanceof BytesSegment) && (otherSegment instanceof BytesSegment)) {
                return ((BytesSegment) segment).contentEquals((BytesSegment) otherSegment);
            }

            if ((segment instanceof byte[][]) && (otherSegment instanceof byte[][])) {
                return ByteArrayUtils.equals((byte[][]) segment, (byte[][]) otherSegment);
            }
        }

        // Force to load byte array
        BytesSegment segment = getSegment(offset, length);
        // The other resource may be any BytesSegmentResource, so only its public getSegment is
        // used here.
        BytesSegment otherSegment = resource.getSegment(otherOffset, otherLength);

        if (segment == otherSegment) return true;
        if (segment == null) return false;
        if (otherSegment == null) return false;

        return segment.contentEquals(otherSegment);
    }

    /**
     * Returns SAME_SEGMENT when both ranges are the same location, or when this very object is
     * compared with itself and both offsets fall in the same segment. An offset of -1 always gives
     * DIFFERENT.
     */
    public CompareStorage compareStorage(int offset, int length, BytesSegmentResource resource, int resourceOffset, int resourceLength) {
        if (offset == resourceOffset && equals(resource)) return CompareStorage.SAME_SEGMENT;
        if (offset == -1) return CompareStorage.DIFFERENT;
        if (this == resource) return getSegmentIndex(offset) == getSegmentIndex(resourceOffset) ? CompareStorage.SAME_SEGMENT : CompareStorage.DIFFERENT;
        return CompareStorage.DIFFERENT;
    }

    /**
     * Queues the whole segment that contains offset, ignoring length and maxLoadLength, and
     * returns that segment's size.
     */
    public long loadInBackground(int offset, int length, int maxLoadLength) {
        int segmentIndex = getSegmentIndex(offset);
        storage.loadSegmentInBackground(systemActivityDescriptor, temporary, rowId, segments[segmentIndex], segmentSize[segmentIndex], averageGZIPCompressionRatio);
        return segmentSize[segmentIndex];
    }

    @Override
    @Nullable
    public BytesSegment getSegment(int offset, int length) throws IOException {
        return (BytesSegment) getSegment(offset, length, false, true);
    }

    @Nullable
    public BytesSegment getSegmentNonBlocking(int offset, int length) {
        try {
            return (BytesSegment) getSegment(offset, length, true, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Makes a non-blocking storage probe and returns true only when it yields the shared empty
     * byte[][] instance, which getSegment maps to BytesSegment.NONE. Any exception gives false.
     */
    public boolean isLoadRequired(int offset, int length) {
        int segmentIndex = getSegmentIndex(offset);
        try {
            return storage.getSegment(systemActivityDescriptor, temporary, rowId, segments[segmentIndex],
                    segmentSize[segmentIndex], averageGZIPCompressionRatio, true) == Clasz.byteArrays.emptyArray();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Estimates stored size from the compression ratio as a percentage, ignoring offset. For
     * example, ratio 60 and length 1000 give (40 * 1000) / 100 = 400.
     */
    public long getDiskspace(int offset, int length) {
        return (((100L - averageGZIPCompressionRatio) * length) / 100L);
    }

    /**
     * Does the shared lookup: storage returns null (passed through) or the empty sentinel (mapped
     * to NONE), or else the segment's blocks. With mapToBytesSegment false, a multi-block result
     * is returned as the raw byte[][].
     */
    @Nullable
    private Object getSegment(int offset, int length, boolean nonBlocking, boolean mapToBytesSegment) throws IOException {
        try {
            int segmentIndex = getSegmentIndex(offset);
            ElapsedTime elapsedTime = ElapsedTime.start();
            byte[][] segment = storage.getSegment(systemActivityDescriptor, temporary, rowId,
                    segments[segmentIndex], segmentSize[segmentIndex], averageGZIPCompressionRatio, nonBlocking);
            logAccessTime(runningTaskRunDescriptor, elapsedTime);
            if (segment == null) return null;
            if (segment == Clasz.byteArrays.emptyArray()) return BytesSegment.NONE;

            int subIndex = segmentSubIndex[segmentIndex];
            byte[] bytes = segment[subIndex];
            // This is the position inside the block. With offsets {1000, 1500, 2300} and offset
            // 600, the absolute offset 1600 maps to index 1, and segmentOffset is 1000 + 600 -
            // 1500 = 100.
            int segmentOffset = offsets[0] + offset - offsets[segmentIndex];

            // The requested segment might:
            // - span over more than one zip blocks
            // - the length might be larger than the size of the first zip block
            // - then only copy the blocks if required to a byte array array
            // Otherwise using byte array array more efficient and prevents extra copying to
            // a byte array
            if (subIndex == 0 && segmentOffset == 0 && bytes.length < length && ByteArrayUtils.countElements(segment) == length) {
                if (!mapToBytesSegment) return segment;

                byte[] buffer = BUFFER_THREAD_LOCAL_CACHE.get();
                // The buffer grows only when it is too small, so it may be longer than length. The
                // BytesSegment below limits the view to length.
                if (buffer == null || buffer.length < length) {
                    buffer = Clasz.bytes.newArray(length);
                    BUFFER_THREAD_LOCAL_CACHE.set(buffer, MemorySizeUtils.sizeOf(buffer));
                }

                int bufferOffset = 0;
                for (byte[] segmentBytes : segment) {
                    System.arraycopy(segmentBytes, 0, buffer, bufferOffset, segmentBytes.length);
                    bufferOffset += segmentBytes.length;
                }

                assert bufferOffset == length;
                return new BytesSegment(buffer, 0, length);
            }

            // In the usual case the result is a view into one block with no copy.
            return new BytesSegment(bytes, segmentOffset, length);
        } catch (Exception e) {
            // Every failure, including the IllegalArgumentException from the index lookup, reaches
            // the caller as an IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Adds load time to the running task run's statistics, except when no run is active or the
     * activity type is SSD.
     */
    private static void logAccessTime(TaskRunDescriptor runningTaskRunDescriptor, ElapsedTime elapsedTime) {
        if (runningTaskRunDescriptor.isNone()) return;

        // Don't report for 'fast' storage
        if (runningTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) return;

        runningTaskRunDescriptor.getRunTime().incrementBytesSegmentLoadTime(elapsedTime);
    }

    /**
     * An exact hit returns that segment. Otherwise the insertion point minus one is the segment
     * starting before the offset. With offsets {1000, 1500}, offset 200 becomes 1200, the search
     * returns -2, the insertion point is 1, and the index is 0. Offsets past the last start map to
     * the last segment, and offsets before offsets[0] throw.
     */
    private int getSegmentIndex(int offset) {
        int binarySearchIndex = IntArrayUtils.binarySearch(offsets, 0, offsets.length, offsets[0] + offset, segmentIndexBinarySearchHint);
        segmentIndexBinarySearchHint = binarySearchIndex;
        if (binarySearchIndex >= 0) return binarySearchIndex;
        binarySearchIndex = -(binarySearchIndex + 1);
        if (binarySearchIndex == 0) {
            throw new IllegalArgumentException(String.format("%d not found for %d", offset, rowId));
        }
        return binarySearchIndex - 1;
    }

    /**
     * Returns 0 if this object was already counted. Otherwise it counts the shallow size and the
     * four arrays, not storage or the descriptors.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(offsets) + MemorySizeUtils.sizeOf(segments) + MemorySizeUtils.sizeOf(segmentSize) + MemorySizeUtils.sizeOf(segmentSubIndex);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof BytesSegmentsTimeSeriesBlobResource && fastEquals((BytesSegmentsTimeSeriesBlobResource) o);
    }

    @Override
    public boolean fastEquals(@Nullable BytesSegmentsTimeSeriesBlobResource that) {
        if (this == that) return true;
        if (that == null) return false;
        if (rowId != that.rowId) return false;
        return offsets[0] == that.offsets[0];
    }

    @Override
    public int hashCode() {
        // Uses rowId alone, which stays consistent with fastEquals because equal objects share
        // rowId.
        return (int) (rowId ^ (rowId >>> 32));
    }
}
