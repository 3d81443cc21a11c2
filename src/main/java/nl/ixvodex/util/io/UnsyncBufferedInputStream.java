package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input stream for use by one thread at a time.
 */
public class UnsyncBufferedInputStream extends BufferedInputStream {
    public UnsyncBufferedInputStream(InputStream in) {
        super(in);
    }

    public UnsyncBufferedInputStream(InputStream in, int size) {
        super(in, size);
    }
}
