/*
 * Splits the in-memory byte arrays of a blob's sub blobs into lettered segments and numbered sub
 * segments, and serves them for saving. It also records where each sub segment starts in the data
 * of all sub blobs laid end to end. The constructor walks the wrappers in index order. It closes a
 * sub segment before the sub segment would pass 8 KiB, and closes a segment once the segment has
 * passed 128 KiB, using the letters 'a' to 'z'. The resulting final SubSegment table drives every
 * other method. createResources and writeSegmentInfo describe each sub blob's sub segments by
 * offset, letter, segment size and index. getUncompressedSubSegments and compressSegment hand out
 * one segment's data, and compressSegment gzips it as a count followed by length-prefixed sub
 * segments.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BytesSegmentResourceWrapper;
import nl.ixvodex.util.CharArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.MemoryBytesSegmentResource;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

@Immutable
public final class TimeSeriesBlobUnsavedSegments {
    /**
     * Soft cap for a sub segment: the constructor closes the pending sub segment before an array
     * would push it past 8192 bytes, so only a single larger array yields a bigger sub segment.
     */
    private static final long MaxSubSegment4SizeWarningSize = 8192;
    /**
     * A segment is closed only after its byte count has already passed this 128 KiB limit, so
     * segments usually end somewhat above it.
     */
    private static final long MaxToSaveSegmentSize = 128 * 1024;
    /**
     * Chunk size limits handed to ChunkedByteArrayOutputStream in compressSegment.
     */
    private static final long DefaultSaveMinChunkSize = 10;
    private static final long DefaultSaveMaxChunkSize = 8 * 1024;

    private final SubSegment[] subSegments;
    private final int uncompressedSize;

    TimeSeriesBlobUnsavedSegments(BytesSegmentResourceWrapper[] wrappers) {
        // Current segment letter; it advances from 'a' and stops at 'z', so there are at most 26
        // segments and all later data stays in 'z'.
        char Char = 'a';
        final ArrayBuilder<SubSegment> subSegments = SubSegment.clasz.newArrayBuilder();

        // totalOffset counts bytes already flushed into sub segments across all sub blobs, so each
        // offset is a start position in the data of every sub blob laid end to end; the other two
        // totals track the open segment and the open sub segment.
        int totalOffset = 0;
        int segmentTotalBytes = 0;
        int subSegmentTotalBytes = 0;
        int subSegmentIndex = 0;
        final List<byte[]> subSegmentByteArray = new ArrayList<byte[]>();
        for (int subBlobIndex = 0; subBlobIndex < wrappers.length; subBlobIndex++) {
            final BytesSegmentResourceWrapper bytesSegmentResourceWrapper = wrappers[subBlobIndex];
            // A null wrapper contributes no data, but its index is still consumed, so sub blob
            // indices keep matching wrapper positions.
            if (bytesSegmentResourceWrapper == null) continue;
            final MemoryBytesSegmentResource bytesSegmentResource = (MemoryBytesSegmentResource) bytesSegmentResourceWrapper.getResource();
            for (byte[] data : bytesSegmentResource.getArrays()) {
                assert data.length > 0;

                // Start new segment, if this one has exceeded the maximum size and there are more segments left
                // NB: skip if no data was added to segment yet
                if (!subSegmentByteArray.isEmpty() && segmentTotalBytes > MaxToSaveSegmentSize && Char < 'z') {
                    // The pending data is flushed as the last sub segment of the current letter
                    // before the letter advances. Because the pending list is emptied at the end
                    // of each sub blob, the first array of a sub blob always joins the current
                    // segment. Example with 8192-byte arrays: when the 18th array arrives the
                    // total is 139264 > 131072, so the 17th becomes sub segment 16 of 'a' and the
                    // 18th starts 'b' at index 0.
                    final byte[] subSegmentBytes = toBytes(subSegmentByteArray);
                    subSegments.add(new SubSegment(subBlobIndex, totalOffset, subSegmentBytes, Char, subSegmentIndex));
                    subSegmentByteArray.clear();

                    totalOffset += subSegmentBytes.length;
                    segmentTotalBytes = 0;
                    subSegmentTotalBytes = 0;
                    subSegmentIndex = 0;
                    Char++;
                }

                // Start new sub segment, if data won't fit in sub segment
                // NB: skip if no data was added to sub segment yet
                if (subSegmentTotalBytes > 0 && (subSegmentTotalBytes + data.length) > MaxSubSegment4SizeWarningSize) {
                    // Example: after a 5000-byte array, a second 5000-byte array would make 10000
                    // > 8192, so the first is flushed as its own sub segment at the current offset
                    // and the next index begins.
                    final byte[] subSegmentBytes = toBytes(subSegmentByteArray);
                    subSegments.add(new SubSegment(subBlobIndex, totalOffset, subSegmentBytes, Char, subSegmentIndex));
                    subSegmentByteArray.clear();

                    totalOffset += subSegmentBytes.length;
                    subSegmentTotalBytes = 0;
                    subSegmentIndex++;
                }

                // segmentTotalBytes is reset only when a new letter starts, not per sub blob, so
                // one segment can span several sub blobs.
                segmentTotalBytes += data.length;
                subSegmentTotalBytes += data.length;
                subSegmentByteArray.add(data);
            }

            // Add remaining sub segment data in this loop, will NOT be added for any next loop
            if (!subSegmentByteArray.isEmpty()) {
                // Each sub blob closes its last sub segment here, so no sub segment mixes data of
                // two sub blobs; the index is not reset, so the next sub blob continues the
                // current segment's numbering.
                final byte[] subSegmentBytes = toBytes(subSegmentByteArray);
                subSegments.add(new SubSegment(subBlobIndex, totalOffset, subSegmentBytes, Char, subSegmentIndex));
                subSegmentByteArray.clear();

                totalOffset += subSegmentBytes.length;
                subSegmentTotalBytes = 0;
                subSegmentIndex++;
            }
        }

        // The sum of all sub segment lengths.
        uncompressedSize = totalOffset;
        this.subSegments = subSegments.build();

        // Offsets must be strictly increasing
        for (int i = 1; i < this.subSegments.length; i++) {
            // This follows from every data array being non-empty, which toBytes also asserts.
            assert this.subSegments[i].offset > this.subSegments[i - 1].offset;
        }
    }

    /**
     * Predicts the segment count with its own rule: a letter closes when adding the next array
     * would pass 128 KiB, regardless of sub blob boundaries, and letters stop at 'z'. Returns 0
     * for a null array but 1 when no data is present. Example with 8192-byte arrays: the 17th
     * would bring the total to 139264, so it opens 'b' and 'a' keeps 16 arrays.
     */
    static int getUnsavedSegmentCount(@Nullable BytesSegmentResourceWrapper[] resourceWrappers) {
        if (resourceWrappers == null) return 0;

        char c = 'a';
        int segmentTotalBytes = 0;
        for (BytesSegmentResourceWrapper bytesSegmentResourceWrapper : resourceWrappers) {
            if (bytesSegmentResourceWrapper == null) continue;
            final MemoryBytesSegmentResource bytesSegmentResource = (MemoryBytesSegmentResource) bytesSegmentResourceWrapper.getResource();
            for (byte[] data : bytesSegmentResource.getArrays()) {
                if (segmentTotalBytes > 0 && (segmentTotalBytes + data.length) > MaxToSaveSegmentSize && c < 'z') {
                    segmentTotalBytes = 0;
                    c++;
                }
                segmentTotalBytes += data.length;
            }
        }

        return c - 'a' + 1;
    }

    private static byte[] toBytes(List<byte[]> subSegmentByteArray) {
        // A single array is used as is, without copying; several are joined through
        // Clasz.bytes.join into one array.
        final byte[] bytes = subSegmentByteArray.size() == 1 ? subSegmentByteArray.get(0) :
                Clasz.bytes.join(Clasz.byteArrays.newArrayFrom(subSegmentByteArray));
        assert bytes.length > 0;
        return bytes;
    }

    public BytesSegmentsTimeSeriesBlobResource[] createResources(TimeSeriesBlobsStorage timeSeriesBlobs, long blobModificationTime,
                                                                 SystemActivityDescriptor ssd, TaskRunDescriptor td, boolean sa, byte synchLevel) {
        // One resource per sub blob index up to the last one holding data. A null wrapper before
        // that still gets a resource with empty columns, while trailing null wrappers get none.
        // The table must hold at least one sub segment.
        final BytesSegmentsTimeSeriesBlobResource[] resources = new BytesSegmentsTimeSeriesBlobResource[subSegments[subSegments.length - 1].subBlobIndex + 1];
        for (int subBlobIndex = 0, count = resources.length; subBlobIndex < count; subBlobIndex++)
            resources[subBlobIndex] = createResource(timeSeriesBlobs, blobModificationTime, ssd, td, sa, synchLevel, subBlobIndex);
        return resources;
    }

    private BytesSegmentsTimeSeriesBlobResource createResource(TimeSeriesBlobsStorage timeSeriesBlobs, long blobModificationTime,
                                                               SystemActivityDescriptor ssd, TaskRunDescriptor tr, boolean sa, byte synchLevel, int subBlobIndex) {
        // Builds four parallel columns with one entry per sub segment of this sub blob, in table
        // order; the size column holds the size of the whole segment the sub segment belongs to,
        // not of the sub segment.
        final IntArrayBuilder offsets = Clasz.ints.newArrayBuilder();
        final CharArrayBuilder segmentIndices = Clasz.chars.newArrayBuilder();
        final IntArrayBuilder segmentSizes = Clasz.ints.newArrayBuilder();
        final IntArrayBuilder subSegmentIndices = Clasz.ints.newArrayBuilder();
        for (SubSegment slice : this.subSegments) {
            if (slice.subBlobIndex != subBlobIndex) continue;
            offsets.add(slice.offset);
            segmentIndices.add(slice.segment);
            segmentSizes.add(getSegmentSize(slice.segment));
            subSegmentIndices.add(slice.subSegmentIndex);
        }

        return new BytesSegmentsTimeSeriesBlobResource(timeSeriesBlobs, tr, ssd, sa, synchLevel, blobModificationTime,
                offsets.build(), segmentIndices.build(), segmentSizes.build(), subSegmentIndices.build());
    }

    public int getUncompressedSize() {
        return uncompressedSize;
    }

    public byte[][] getUncompressedSubSegments(char c) {
        // The returned rows are the stored sub segment arrays themselves, in index order; an
        // unknown letter gives an empty array.
        final byte[][] subSegmentBytes = new byte[getSegmentSubSegmentCount(c)][];

        int ssIndex = 0;
        for (SubSegment subSegment : subSegments) {
            if (subSegment.segment != c) continue;
            subSegmentBytes[ssIndex++] = subSegment.bytes;
        }

        return subSegmentBytes;
    }

    public byte[][] compressSegment(char c, ReusableGZipOutputStream reusableGZipOutputStream) throws IOException {
        // Each sub segment is written as an int length followed by its bytes, after the leading
        // count, all gzip-compressed into chunks.
        final ChunkedByteArrayOutputStream segmentBytesOutputStream = new ChunkedByteArrayOutputStream(DefaultSaveMinChunkSize, DefaultSaveMaxChunkSize);
        reusableGZipOutputStream.setOutputStream(segmentBytesOutputStream);
        try (FastBufferedOutputStream in = FastBufferedOutputStream.create(reusableGZipOutputStream)) {
            // Write number of sub segments for this segment
            in.writeInt(getSegmentSubSegmentCount(c));
            // Write sub segment bytes
            for (SubSegment subSegment : subSegments) {
                if (subSegment.segment != c) continue;
                in.writeInt(subSegment.bytes.length);
                in.write(subSegment.bytes);
            }
        }
        // getChunks is called only after the try block has closed the buffered stream.
        return segmentBytesOutputStream.getChunks();
    }

    /**
     * Size of a segment in the uncompressed layout that compressSegment writes: 4 bytes for the
     * count plus 4 bytes and the data for each sub segment. Example: two sub segments of 5000
     * bytes give 4 + 5004 + 5004 = 10012.
     */
    private int getSegmentSize(char c) {
        int segmentSize = 0;
        segmentSize += Integer.SIZE / 8; // Write number of sub segments for this segment
        for (SubSegment subSegment : subSegments) {
            if (subSegment.segment != c) continue;
            segmentSize += Integer.SIZE / 8; // Store size
            segmentSize += subSegment.bytes.length;
        }
        return segmentSize;
    }

    public char getLastSegment() {
        // Letters are assigned in increasing order, so the last entry carries the highest letter;
        // the table must not be empty.
        return subSegments[subSegments.length - 1].segment;
    }

    public int getSegmentCount() {
        // Example: a last letter of 'c' gives 'c' - 'a' + 1 = 3 segments.
        return subSegments.length == 0 ? 0 : getLastSegment() - 'a' + 1;
    }

    private int getSegmentSubSegmentCount(char c) {
        int count = 0;
        for (SubSegment segment : subSegments) {
            if (segment.segment == c) count++;
        }
        return count;
    }

    int getSubBlobSubSegmentCount(int subBlobIndex) {
        int count = 0;
        for (SubSegment segment : subSegments) {
            if (segment.subBlobIndex == subBlobIndex) count++;
        }
        return count;
    }

    void writeSegmentInfo(FastBufferedOutputStream output, int subBlobIndex) throws Exception {
        // Writes the same four columns as createResource, one column at a time: the count, then
        // all offsets, letters, segment sizes and sub segment indices of this sub blob, each pass
        // in table order.
        output.writeInt(getSubBlobSubSegmentCount(subBlobIndex));
        ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex, segmentOffsetInfo -> output.writeInt(segmentOffsetInfo.offset));
        ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex, segmentOffsetInfo -> output.writeChar(segmentOffsetInfo.segment));
        ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex, segmentOffsetInfo -> output.writeInt(getSegmentSize(segmentOffsetInfo.segment)));
        ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex, segmentOffsetInfo -> output.writeInt(segmentOffsetInfo.subSegmentIndex));
    }

    /**
     * One row of the table: a contiguous run of one sub blob's data, with its start offset in the
     * combined data, its segment letter and its position within that segment.
     */
    private static final class SubSegment {
        private static final Clasz<SubSegment> clasz = Clasz.get(SubSegment.class);

        private final int subBlobIndex;
        private final int offset;
        private final byte[] bytes;
        private final char segment;
        private final int subSegmentIndex;

        private SubSegment(int subBlobIndex, int offset, byte[] bytes, char segment, int subSegmentIndex) {
            this.subBlobIndex = subBlobIndex;
            this.offset = offset;
            this.bytes = bytes;
            this.segment = segment;
            this.subSegmentIndex = subSegmentIndex;
        }
    }
}
