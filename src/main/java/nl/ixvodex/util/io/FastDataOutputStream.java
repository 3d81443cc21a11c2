package nl.ixvodex.util.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Data output onto a stream that the caller buffers (unsynchronized), the counterpart of
 * FastDataInputStream. The big-endian layout of DataOutput.
 */
public class FastDataOutputStream extends DataOutputStream {

    public FastDataOutputStream(OutputStream out) {
        super(out);
    }
}
