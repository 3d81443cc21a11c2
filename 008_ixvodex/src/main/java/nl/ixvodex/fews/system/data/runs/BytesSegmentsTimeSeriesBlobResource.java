/*
 * Serves byte ranges of a stored time series blob that is split into segments: a position is
 * mapped to the segment that holds it, that segment's bytes are fetched through
 * TimeSeriesBlobsStorage (blocking, non-blocking or as a background preload), and a BytesSegment
 * is returned positioned inside it. Positions are relative to offsets[0]. Load time is added to
 * the running task's statistics, and equality uses only the row id and the first offset.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;

import static java.lang.String.format;
import static java.lang.System.nanoTime;
import static java.util.Arrays.binarySearch;
import static nl.ixvodex.fews.system.data.runs.SystemActivityType.SSD;
import static nl.ixvodex.util.Clasz.byteArrays;
import static nl.ixvodex.util.MemorySizeUtils.sizeOf;

public class BytesSegmentsTimeSeriesBlobResource implements BytesSegmentResource {
    public static final Clasz<BytesSegmentsTimeSeriesBlobResource> clasz = Clasz.get(BytesSegmentsTimeSeriesBlobResource.class);

    private final TimeSeriesBlobsStorage storage;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final SystemActivityDescriptor systemActivityDescriptor;
    private final boolean temporary;
    private final byte averageGZIPCompressionRatio;
    private final long rowId;
    /**
     * Segment start offsets, which must be sorted ascending for the binary search; offsets[0] is
     * the base that positions are measured from.
     */
    private final int[] offsets;
    /**
     * Per-segment key passed to storage; it shares its index with segmentSize and segmentSubIndex.
     */
    private final char[] segments;
    private final int[] segmentSize;
    /**
     * Picks which of the byte arrays returned by storage for a segment holds that segment's data.
     */
    private final int[] segmentSubIndex;

    public BytesSegmentsTimeSeriesBlobResource(TimeSeriesBlobsStorage storage,
                                               TaskRunDescriptor runningTaskRunDescriptor,
                                               SystemActivityDescriptor systemActivityDescriptor,
                                               boolean temporary,
                                               byte averageGZIPCompressionRatio,
                                               long rowId,
                                               int[] offsets,
                                               char[] segments,
                                               int[] segmentSize,
                                               int[] segmentSubIndex) {
        this.storage = storage;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.temporary = temporary;
        this.averageGZIPCompressionRatio = averageGZIPCompressionRatio;
        this.rowId = rowId;
        this.offsets = offsets;
        this.segments = segments;
        this.segmentSize = segmentSize;
        this.segmentSubIndex = segmentSubIndex;
    }

    @Override
    public boolean isInlined() {
        return false;
    }

    @Override
    public boolean segmentEquals(int position, int otherPosition) throws IOException {
        if (position == otherPosition) return true;
        // -1 marks no position, which only ever equals another -1; otherwise positions are equal
        // when they fall in the same segment.
        if (position == -1) return false;
        if (otherPosition == -1) return false;
        return getSegmentIndex(position) == getSegmentIndex(otherPosition);
    }

    @Override
    public void loadInBackground(int position) throws IOException {
        int segment = getSegmentIndex(position);
        storage.loadSegmentInBackground(systemActivityDescriptor, temporary, rowId, segments[segment], segmentSize[segment], averageGZIPCompressionRatio);
    }

    @Override
    public BytesSegment getSegment(int position, int length) throws IOException {
        return getSegment(position, length, false);
    }

    @Override
    public BytesSegment getSegmentNonBlocking(int position, int length) {
        try {
            return getSegment(position, length, true);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public long getDiskspace(int position, int length) {
        // Estimates stored size from the average compression ratio with integer arithmetic; for
        // length 1000 and ratio 60 it gives 1000 * 40 / 100 = 400.
        return length * (100 - averageGZIPCompressionRatio) / 100;
    }

    /**
     * Returns null when storage yields null and BytesSegment.NONE when storage returns the shared
     * empty array (compared by reference). Every failure, an IOException included, is wrapped in a
     * new IOException.
     */
    private BytesSegment getSegment(int position, int length, boolean nonBlockingOnly) throws IOException {
        try {
            int segmentIndex = getSegmentIndex(position);
            long start = nanoTime();
            byte[][] bytes = storage.getSegment(systemActivityDescriptor, temporary, rowId, segments[segmentIndex], segmentSize[segmentIndex], averageGZIPCompressionRatio, nonBlockingOnly);
            // Timed even when storage returns null, so non-blocking misses also count toward the
            // load time.
            logAccessTime(runningTaskRunDescriptor, start);
            if (bytes == null) return null;
            if (bytes == byteArrays.emptyArray()) return BytesSegment.NONE;
            byte[] segment = bytes[segmentSubIndex[segmentIndex]];
            // Converts the position to an offset inside the segment; with offsets {100, 200, 300}
            // and position 150, index 1 gives 100 + 150 - 200 = 50.
            return new BytesSegment(segment, offsets[0] + position - offsets[segmentIndex], length);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static void logAccessTime(TaskRunDescriptor taskRunDescriptor, long start) {
        // Nothing is recorded for a NONE run or for runs whose activity type is SSD.
        if (taskRunDescriptor == TaskRunDescriptor.NONE) return;
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SSD) return;
        taskRunDescriptor.getRunTime().incrementBytesSegmentLoadTime(nanoTime() - start);
    }

    private int getSegmentIndex(int position) throws IOException {
        // Example: offsets {100, 200, 300} and position 150 search for 250, miss with insertion
        // point 2, and return segment 1; position 0 hits 100 exactly and returns 0.
        int p = binarySearch(offsets, offsets[0] + position);
        if (p >= 0) return p;
        // not an exact match: convert the insertion point to the index of the preceding segment
        p = -(p + 1);
        // An insertion point of 0 means the position lies before the first segment, i.e. it is
        // negative.
        if (p == 0) throw new IOException(format("%d not found for %d", position, rowId));
        return p - 1;
    }

    public long getMemorySize() {
        return clasz.getShallowMemorySize() + sizeOf(offsets) + sizeOf(segments) + sizeOf(segmentSize) + sizeOf(segmentSubIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        return equals((BytesSegmentsTimeSeriesBlobResource) o);
    }

    public boolean equals(BytesSegmentsTimeSeriesBlobResource that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.rowId != that.rowId) return false;
        if (this.offsets[0] != that.offsets[0]) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit row id into an int; using only rowId keeps it consistent with equals,
        // which also compares offsets[0].
        return (int) (rowId ^ (rowId >>> 32));
    }
}
