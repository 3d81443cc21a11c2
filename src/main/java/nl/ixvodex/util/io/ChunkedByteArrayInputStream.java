package nl.ixvodex.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a list of byte chunks one after another as one stream.
 */
public class ChunkedByteArrayInputStream extends FastBufferedInputStream {
    public ChunkedByteArrayInputStream(byte[][] chunks, Object virtualFileName) {
        super(concat(chunks), virtualFileName);
    }

    private static InputStream concat(byte[][] chunks) {
        List<InputStream> streams = new ArrayList<>(chunks.length);
        for (byte[] chunk : chunks) {
            streams.add(new ByteArrayInputStream(chunk));
        }
        return new SequenceInputStream(Collections.enumeration(streams));
    }
}
