package nl.ixvodex.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import nl.ixvodex.util.ByteArrayUtils;

/**
 * Reads a list of byte chunks one after another as one stream.
 */
public class ChunkedByteArrayInputStream extends FastBufferedInputStream {
    public ChunkedByteArrayInputStream(byte[][] chunks, Object virtualFileName) {
        super(concat(chunks), virtualFileName);
        this.chunks = chunks;
    }

    private static InputStream concat(byte[][] chunks) {
        List<InputStream> streams = new ArrayList<>(chunks.length);
        for (byte[] chunk : chunks) {
            streams.add(new ByteArrayInputStream(chunk));
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    // (used by BlobInputStream, MemoryResultSet): the chunks themselves and their size
    private final byte[][] chunks;

    /** (used by MemoryResultSet): chunks without a file name. */
    public ChunkedByteArrayInputStream(byte[][] chunks) {
        this(chunks, null);
    }

    /** The number of bytes in all chunks. */
    public long size() {
        return ByteArrayUtils.countElements(chunks);
    }

    /** The chunks this stream reads. */
    public byte[][] getChunks() {
        return chunks;
    }
}
