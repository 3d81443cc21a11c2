package nl.ixvodex.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most limit bytes of the wrapped stream and then reports end of stream, so a reader can
 * not run into the data that follows. close() closes the wrapped stream.
 */
public class LimitedInputStream extends FilterInputStream {
    private long remaining;

    public LimitedInputStream(InputStream in, long limit) {
        super(in);
        if (limit < 0) throw new IllegalArgumentException("limit < 0");
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) return -1;
        int b = in.read();
        if (b != -1) remaining--;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        if (remaining <= 0) return -1;
        int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) remaining -= n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(Math.min(n, remaining));
        if (skipped > 0) remaining -= skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(in.available(), remaining);
    }

    /** The number of bytes that can still be read. */
    public long getRemaining() {
        return remaining;
    }

    /** Reads and discards the bytes up to the limit; stops early at the end of the wrapped stream. */
    public void skipRest() throws IOException {
        byte[] buffer = null;
        while (remaining > 0) {
            long skipped = in.skip(remaining);
            if (skipped > 0) {
                remaining -= skipped;
                continue;
            }
            if (buffer == null) buffer = new byte[(int) Math.min(8192, remaining)];
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n == -1) return;
            remaining -= n;
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
