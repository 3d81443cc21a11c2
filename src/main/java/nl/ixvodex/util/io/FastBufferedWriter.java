package nl.ixvodex.util.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Buffered writer that can also write bytes, each byte as the Latin-1 character of the same code.
 */
public class FastBufferedWriter extends BufferedWriter {
    public FastBufferedWriter(Writer out) {
        super(out);
    }

    public FastBufferedWriter(Writer out, int sz) {
        super(out, sz);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        for (int i = off, end = off + len; i < end; i++) {
            write((char) (bytes[i] & 0xff));
        }
    }
}
