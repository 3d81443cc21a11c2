package nl.ixvodex.util.io;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Data input over a stream that the caller buffers (unsynchronized), as read back from the cache
 * and blob files. The big-endian layout of DataInput.
 */
public class FastDataInputStream extends DataInputStream {

    public FastDataInputStream(InputStream in) {
        super(in);
    }
}
