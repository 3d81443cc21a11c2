package nl.ixvodex.util.io;

import java.io.ByteArrayInputStream;

/**
 * Reads count bytes of a byte array, starting at offset.
 */
public class FastByteArrayInputStream extends FastBufferedInputStream {
    public FastByteArrayInputStream(byte[] buf, int offset, int count, Object virtualFileName) {
        super(new ByteArrayInputStream(buf, offset, count), virtualFileName);
    }

    // (used by runs.WarmStatesMem): all bytes of buf, without a file name
    public FastByteArrayInputStream(byte[] buf) {
        this(buf, 0, buf.length, null);
    }

    // (used by runs.ModuleRunTable): all bytes of buf, read under the given file name
    public FastByteArrayInputStream(byte[] buf, Object virtualFileName) {
        this(buf, 0, buf.length, virtualFileName);
    }
}
