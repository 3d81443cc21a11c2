package nl.ixvodex.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Checks the interrupt flag of the reading thread before every read, so a reader blocked on a
 * slow producer (for example a pipe) can be stopped by interrupting it.
 */
public class InterruptibleInputStream extends FilterInputStream {

    public InterruptibleInputStream(InputStream in) {
        super(in);
    }

    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Read interrupted");
    }

    @Override
    public int read() throws IOException {
        checkInterrupted();
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        checkInterrupted();
        return in.skip(n);
    }
}
