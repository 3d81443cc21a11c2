/*
 * Forwards writes, flush and close to the wrapped stream. During writes only,
 * ClosedByInterruptException and InterruptedIOException become Interruption, so callers get one
 * signal for an interrupted thread whether the stream sits on a channel or not. Exceptions from
 * flush and close pass through unchanged.
 */
package nl.ixvodex.util.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.channels.ClosedByInterruptException;

import nl.ixvodex.util.Interruption;

/**
 * Delegates to the wrapped stream and turns interrupt-caused I/O exceptions into Interruption.
 */
public class OutputStreamWrapper extends OutputStream {
    protected final OutputStream outputStream;

    public OutputStreamWrapper(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void write(int b) throws IOException {
        try {
            outputStream.write(b);
        } catch (ClosedByInterruptException | InterruptedIOException e) {
            // The caught exception is not kept; only the Interruption reaches the caller.
            throw new Interruption();
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        // Routed through the three-argument write so array writes get the same conversion.
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            outputStream.write(b, off, len);
        } catch (ClosedByInterruptException | InterruptedIOException e) {
            throw new Interruption();
        }
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    @Override
    public void close() throws IOException {
        outputStream.close();
    }
}
