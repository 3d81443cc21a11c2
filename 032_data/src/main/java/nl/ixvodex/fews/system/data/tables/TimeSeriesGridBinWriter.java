/*
 * Builds the file that TimeSeriesGridBinReader reads. The constructor writes the "GridBytes"
 * header. Each appendCompressedSegment call copies one length-prefixed segment and records its
 * start position under its letter and row id. close then writes a gzip index of 26 per-letter
 * tables sorted by row id, followed by the uncompressed 8-byte index position, so a file that was
 * never closed has no usable index.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.UncloseableOutputStream;

final class TimeSeriesGridBinWriter implements AutoCloseable {
    private final File file;
    private FastBufferedOutputStream fout;
    /**
     * Holds one map per letter 'a' to 'z', at index id - 'a', from row id to the position of that
     * segment's length prefix.
     */
    private final LongLongMap[] segmentsOffsets = LongLongMap.clasz.withInitial(26, LongLongMap::new);

    TimeSeriesGridBinWriter(File file, long creationTime) throws Exception {
        Arguments.require.notNull(file).notEqualsMinMax(creationTime);
        this.file = file;
        FileUtils.ensureDirExists(file.getParentFile());
        fout = FileUtils.newBufferedOutputStream(file);
        CacheFileUtils.writeCacheFileHeader(this.fout, "GridBytes", "1.00", creationTime);
    }

    void appendCompressedSegment(long rowId, char id, FastBufferedInputStream fin) throws Exception {
        Arguments.require.notNegative(rowId).inRange('a', 'z', id).notNull(fin);
        LongLongMap offsets = this.segmentsOffsets[id - 'a'];
        // Stores the position of the int prefix rather than the data; the reader adds 4 to skip
        // it.
        long offset = this.fout.size();
        // The length prefix is an int, so a segment must fit in an int-sized length.
        this.fout.writeInt((int) fin.size());
        fin.transferTo(this.fout);
        offsets.extend(rowId, offset);
    }

    @Override
    public void close() throws Exception {
        try {
            long offset = this.fout.size();
            // write map offsets
            try (FastBufferedOutputStream fout = FastBufferedOutputStream.create(new GZIPOutputStream(new UncloseableOutputStream(this.fout)))) {
                ObjectArrayUtils.forEach(this.segmentsOffsets, o -> writeOffsets(fout, o));
            }
            // Written uncompressed as the final 8 bytes, where the reader looks first.
            this.fout.writeLong(offset);
        } finally {
            // Runs even if writing the index fails; clearing fout makes any later append or close
            // fail instead of writing to a closed stream.
            this.fout.close();
            this.fout = null;
        }
    }

    private static void writeOffsets(FastBufferedOutputStream fout, LongLongMap offsets) throws Exception {
        fout.writeInt(offsets.size());
        LongLongMap.Entry[] entries = LongLongMap.Entry.clasz.newArrayFrom(offsets.entrySet());
        // Sorting by row id is what lets the reader use a binary search; offsets are written in
        // the same sorted order so positions line up.
        Arrays.sort(entries, Comparator.comparingLong(LongLongMap.Entry::getKey));
        ObjectArrayUtils.forEach(entries, s -> fout.writeLong(s.getKey()));
        ObjectArrayUtils.forEach(entries, s -> fout.writeLong(s.getValue()));
    }

    @Override
    public String toString() {
        return this.file.toString();
    }
}
