package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input stream that knows the name of what it reads.
 */
public class FastBufferedInputStream extends BufferedInputStream {
    private final Object virtualFileName;

    public FastBufferedInputStream(InputStream in, Object virtualFileName) {
        super(in);
        this.virtualFileName = virtualFileName;
    }

    @Override
    public String toString() {
        return String.valueOf(virtualFileName);
    }
}
