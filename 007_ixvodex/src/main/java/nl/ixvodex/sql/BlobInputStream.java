/*
 * Serves a blob's bytes either through the inherited buffer over a supplied stream or, when built
 * from a ChunkedByteArrayInputStream, straight from that in-memory stream; every override picks
 * the source by whether byteArrayInputStream is null. Each read that delivers bytes reports the
 * count to readMonitor. Failures in reads, mark, available and reset go to exceptionConsumer
 * before being rethrown. Closing happens once: the wrapped stream is closed, then onClose runs.
 * getChunks returns the whole blob as byte chunks, either from memory or by draining this stream.
 */
package nl.ixvodex.sql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Buffered stream over the data of a blob. It either wraps the input stream supplied for the blob, or a
 * ChunkedByteArrayInputStream that already holds the data in memory and can be marked and reset.
 */
public class BlobInputStream extends UnsyncBufferedInputStream {
    private static final Logger log = LogManager.getLogger();

    private final InputStream inputStream;
    /**
     * Sees each failure before it propagates; the in-memory constructor sets it to Consumer.NONE.
     */
    private final Consumer<Throwable, IOException> exceptionConsumer;

    /**
     * -1 when the length is unknown; getBufferSize and getChunks both treat that value on its own.
     */
    private final long blobSize;
    private final nl.ixvodex.util.function.Runnable<SQLException> onClose;
    private final LongConsumer<Error> readMonitor;
    /**
     * Non-null only after the in-memory constructor, and then every read, skip, mark, available
     * and reset goes to it instead of the superclass buffer.
     */
    private final ChunkedByteArrayInputStream byteArrayInputStream;
    /**
     * Guards close so the stream is closed and onClose runs at most once.
     */
    private boolean closed = false;

    public BlobInputStream(final InputStream inputStream, final long blobSize, final LongConsumer<Error> readMonitor, final nl.ixvodex.util.function.Runnable<SQLException> onClose,
                           final Consumer<Throwable, IOException> exceptionConsumer) throws SQLException {
        super(inputStream, getBufferSize(blobSize));
        this.inputStream = inputStream;
        this.exceptionConsumer = exceptionConsumer;
        this.byteArrayInputStream = null;
        this.blobSize = blobSize;
        this.onClose = onClose;
        this.readMonitor = readMonitor;
    }

    /**
     * The buffer is the blob size capped at 8192 bytes: 300 gives 300 and 100000 gives 8192. An
     * unknown size (-1) gets the full 8192, and an empty blob gets 1 so the buffer never has zero
     * length.
     */
    private static int getBufferSize(final long blobSize) {
        Arguments.require.min(-1L, blobSize);
        if (blobSize == -1) return 8192;
        if (blobSize == 0) return 1;
        return (int) Math.min(8192, blobSize);
    }

    public BlobInputStream(final ChunkedByteArrayInputStream inputStream, final LongConsumer<Error> readMonitor, final nl.ixvodex.util.function.Runnable<SQLException> onClose) {
        // The superclass gets an empty source and a one-byte buffer because in this mode all reads
        // bypass it and go to byteArrayInputStream.
        super(new ByteArrayInputStream(Clasz.bytes.emptyArray()), 1);
        this.inputStream = inputStream;
        this.byteArrayInputStream = inputStream;
        this.blobSize = inputStream.size();
        this.onClose = onClose;
        this.exceptionConsumer = Consumer.NONE;
        this.readMonitor = readMonitor;
    }

    public long getBlobSize() {
        return blobSize;
    }

    @Override
    public int read() throws IOException {
        try {
            final int value = byteArrayInputStream == null ? super.read() : byteArrayInputStream.read();
            // End of stream (-1) is returned without notifying readMonitor.
            if (value < 0) return value;
            readMonitor.accept(1);
            return value;
        } catch (final Error | RuntimeException | IOException e) {
            exceptionConsumer.accept(e);
            throw e;
        }
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        try {
            final int count = byteArrayInputStream == null ? super.read(buffer, 0, buffer.length) : byteArrayInputStream.read(buffer, 0, buffer.length);
            // Zero and -1 counts are not reported, so readMonitor only totals bytes actually
            // delivered.
            if (count <= 0) return count;
            readMonitor.accept(count);
            return count;
        } catch (final Error | RuntimeException | IOException e) {
            exceptionConsumer.accept(e);
            throw e;
        }
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        try {
            final int count = byteArrayInputStream == null ? super.read(buffer, offset, length) : byteArrayInputStream.read(buffer, offset, length);
            if (count <= 0) return count;
            readMonitor.accept(count);
            return count;
        } catch (final Error | RuntimeException | IOException e) {
            exceptionConsumer.accept(e);
            throw e;
        }
    }

    @Override
    public long skip(final long n) throws IOException {
        // Skipped bytes are not reported to readMonitor, and failures here bypass
        // exceptionConsumer.
        return byteArrayInputStream == null ? super.skip(n) : byteArrayInputStream.skip(n);
    }

    @Override
    public void mark(final int readlimit) {
        try {
            if (byteArrayInputStream == null) super.mark(readlimit);
            else byteArrayInputStream.mark(readlimit);
        } catch (final Error | RuntimeException e) {
            // mark cannot throw IOException, so one raised by the consumer is wrapped in a
            // RuntimeException, which then replaces the original error.
            try {
                exceptionConsumer.accept(e);
            } catch (final IOException ioException) {
                throw new RuntimeException(ioException);
            }
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        try {
            return byteArrayInputStream == null ? super.available() : byteArrayInputStream.available();
        } catch (final Error | RuntimeException | IOException e) {
            exceptionConsumer.accept(e);
            throw e;
        }
    }

    @Override
    public void reset() throws IOException {
        try {
            if (byteArrayInputStream == null) super.reset();
            else byteArrayInputStream.reset();
        } catch (final Error | RuntimeException | IOException e) {
            exceptionConsumer.accept(e);
            throw e;
        }
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;

        try {
            // In memory mode this closes the ChunkedByteArrayInputStream; the superclass close is
            // not called here.
            inputStream.close();
        } catch (final IOException e) {
            // The consumer may rethrow: a recoverable IO exception is dropped, an Interruption
            // restores the thread's interrupt flag, and anything else leads to logging the
            // original exception.
            try {
                exceptionConsumer.accept(e);
                log.error(e.getMessage(), e);
            } catch (final IORecoverableException e1) {
                // ignore
            } catch (final Interruption i) {
                Thread.currentThread().interrupt();
            } catch (final Exception e1) {
                log.error(e.getMessage(), e);
            }
        }

        // Runs even when closing the stream failed.
        ExceptionUtils.run(onClose);
    }

    /**
     * In memory, the existing chunks are returned directly. Otherwise the rest of this stream is
     * read through its own overridden reads, so readMonitor still counts the bytes. The chunks are
     * 1024 bytes for an unknown size, or else the blob size capped at 8192.
     */
    byte[][] getChunks() throws IOException {
        if (byteArrayInputStream != null) return byteArrayInputStream.getChunks();
        return IOUtils.readChunks(this, blobSize == -1 ? 1024 : (int) Math.min(blobSize, 8192));
    }

}
