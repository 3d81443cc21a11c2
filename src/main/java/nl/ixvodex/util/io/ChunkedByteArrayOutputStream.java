package nl.ixvodex.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.Consumer;

/**
 * This class implements an output stream in which the data is
 * written into a number of byte arrays. Compared
 * to the standard {@link ByteArrayOutputStream} this class
 * does not create a new buffer that is twice as large at runtime.
 * This saves on object memory overhead and reduces peak memory footprint.
 * <li/>
 * Use {@link #trimToSize} if you are sure that if no more data will be written
 * to this instance and you want to save on some memory.
 */
public final class ChunkedByteArrayOutputStream extends FastBufferedOutputStream
        implements MemorySizeProvider {

    /**
     * Used by getMemorySize for this object's shallow size.
     */
    public static final Clasz<ChunkedByteArrayOutputStream> clasz = Clasz.get(ChunkedByteArrayOutputStream.class);

    /**
     * Dummy output stream, never written to; all data is kept in the chunks.
     */
    private static final ByteArrayOutputStream DUMMY = new ByteArrayOutputStream(0);

    /**
     * Called when this stream is closed.
     */
    private final Consumer<ChunkedByteArrayOutputStream, IOException> onClose;

    /**
     * Maximum size of a newly allocated chunk.
     */
    private final int maxChunkSize;

    /**
     * Not only contains the {@code [0..inactiveChunkCount]} filled chunks but can contain a
     * next chunk already in advance.
     */
    private byte[][] inactiveChunks = Clasz.byteArrays.emptyArray();

    /**
     * Number of filled chunks in {@link #inactiveChunks}. The inactive
     * chunks array can already be extended in advance by the next chunk.
     */
    private int inactiveChunkCount = 0;

    public ChunkedByteArrayOutputStream(final Object virtualName) {
        this(1028, 10240, virtualName, Consumer.none());
    }

    /**
     * Default settings with 1028 bytes initial size and 10240 bytes max chunk size.
     */
    public ChunkedByteArrayOutputStream() {
        this(1028, 10240, "", Consumer.none());
    }

    public ChunkedByteArrayOutputStream(final long initialCapacity, final long maxSize) {
        this(initialCapacity, maxSize, "", Consumer.none());
    }

    /**
     * @param initCapacity Initial capacity of the first chunk.
     * @param maxSize      Maximum size of each of the chunks. Cannot be more than Integer.MAX_VALUE.
     * @param virtualName  Name reported for this stream.
     * @param onClose      Called when this stream is closed.
     */
    public ChunkedByteArrayOutputStream(
            final long initCapacity,
            final long maxSize,
            final Object virtualName,
            final Consumer<ChunkedByteArrayOutputStream, IOException> onClose) {
        // The first chunk gets min(initCapacity, maxSize) bytes, then the superclass caps it at
        // 8192 and turns 0 into 1. Example: 1028 and 10240 give 1028; 20000 and 50000 give 8192.
        // Bytes are never passed to DUMMY; the overrides keep them in chunks.
        super(DUMMY, virtualName, (int) Math.min(initCapacity, maxSize), null);
        // Throws ArithmeticException when maxSize exceeds Integer.MAX_VALUE.
        this.maxChunkSize = Math.toIntExact(maxSize);
        this.onClose = onClose;
    }

    @Override
    public void write(final int b) {
        // Moves the buffer into the chunk list only when it is completely full.
        if (count == buf.length) protectedFlushBuffer();
        buf[count++] = (byte) b;
    }

    @Override
    protected void protectedFlushBuffer() {
        assert count > buf.length - 4;

        // Trim the current buf
        if (buf.length != count) buf = Clasz.bytes.resizeArray(buf, count);

        // Store the current chunk
        inactiveChunks = Clasz.byteArrays.ensureCapacity(inactiveChunks, inactiveChunkCount + 1);
        inactiveChunks[inactiveChunkCount++] = buf;
        // writtenBytes counts only the bytes in stored chunks; size() adds count for the current
        // buffer.
        writtenBytes += buf.length;

        // Create the new buf:s. Re-use an existing one if it is inactive already
        byte[] next = null;
        // After reset() the array may still hold chunks past inactiveChunkCount; they are reused
        // at their earlier lengths instead of allocating a new array.
        if (inactiveChunkCount < inactiveChunks.length) next = inactiveChunks[inactiveChunkCount];
        if (next == null) {
            // count still holds the length of the chunk just stored, so each new chunk is roughly
            // as large as everything written so far, capped at maxChunkSize. Example: the chunks
            // go 1028, 2056 (1028+1028), then 5140 (3084+2056), then 10240 instead of 13364.
            next = Clasz.bytes.newArray(Math.toIntExact(Math.min(writtenBytes + count, maxChunkSize)));
        }
        buf = next;
        count = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        while (len > 0) {
            if (count == buf.length) protectedFlushBuffer();
            // Fills the current chunk up to its end before flushing, so input can be split over
            // several chunks.
            int t = Math.min(len, buf.length - count);
            ByteArrayUtils.arraycopy(b, off, buf, count, t);
            this.count += t;
            off += t;
            len -= t;
        }
    }

    public void writeTo(final OutputStream out) throws IOException {
        for (int i = 0, length = inactiveChunkCount; i < length; i++) {
            byte[] chunk = inactiveChunks[i];
            out.write(chunk);
        }
        out.write(buf, 0, count);
    }

    public void writeTo(final File file) throws IOException {
        Arguments.require.notNull(file);
        // tx.commit() is reached only after every chunk was written.
        try (final Transaction tx = new Transaction();
             final OutputStream out = FileUtils.newOutputStream(file, tx)) {
            for (int i = 0, length = inactiveChunkCount; i < length; i++) {
                byte[] chunk = inactiveChunks[i];
                out.write(chunk);
            }
            out.write(buf, 0, count);
            tx.commit();
        }
    }

    public byte[] toByteArray() {
        // Throws ArithmeticException if the total size does not fit in an int.
        byte[] dst = Clasz.bytes.newArray(Math.toIntExact(size()));
        for (int i = 0, p = 0, length = inactiveChunkCount; i < length; i++) {
            byte[] chunk = inactiveChunks[i];
            ByteArrayUtils.arraycopy(chunk, 0, dst, p, chunk.length);
            p += chunk.length;
        }
        // After the loop, dst.length - count equals the position reached, because the stored
        // chunks add up to writtenBytes.
        ByteArrayUtils.arraycopy(buf, 0, dst, dst.length - count, count);
        return dst;
    }

    /**
     * Returns an input stream over the written data. The buffers are shared, not copied;
     * you must not modify any of them.
     */
    public FastBufferedInputStream toInputStream() {
        // The returned stream shares arrays with this one; reset() followed by new writes
        // overwrites what it reads.
        if (inactiveChunkCount == 0)
            // Directly wrap the underlying buffer if this is the only chunk
            return new FastByteArrayInputStream(buf, 0, count, virtualFileName);
        else
            // Wrap all chunks in a new dedicated input stream object
            return new ChunkedByteArrayInputStream(getChunks(), virtualFileName);
    }

    /**
     * The chunks are returned as references. You must not modify any of these arrays
     * or you will break this object! The last chunk is copied if it is only partially filled.
     */
    public byte[][] getChunks() {
        // With no data, an empty array is returned rather than one empty chunk.
        if (writtenBytes + count == 0) return Clasz.byteArrays.emptyArray();

        // Copy all finished buffers
        byte[][] data = new byte[inactiveChunkCount + 1][];
        ObjectArrayUtils.arraycopy(inactiveChunks, 0, data, 0, inactiveChunkCount);

        // Copy the last partially filled buffer
        data[inactiveChunkCount] = count == buf.length ? buf : Clasz.bytes.copyOfArrayRange(buf, 0, count);
        return data;
    }

    public String toString(final Charset charset) {
        return toString(charset, false);
    }

    public String toString(final Charset charset, final boolean removeTralingNewline) {
        if (inactiveChunkCount == 0) {
            if (count == 0) return "";
            int length = count;
            // Only one trailing '\n' is removed; a preceding '\r' stays.
            if (removeTralingNewline && buf[length - 1] == '\n') --length;
            return IOUtils.toString(buf, 0, length, charset);
        }
        // The total must fit in an int.
        final byte[] tmp = new byte[(int) writtenBytes + count];
        for (int i = 0, p = 0, length = inactiveChunkCount; i < length; i++) {
            byte[] chunk = inactiveChunks[i];
            ByteArrayUtils.arraycopy(chunk, 0, tmp, p, chunk.length);
            p += chunk.length;
        }
        ByteArrayUtils.arraycopy(buf, 0, tmp, tmp.length - count, count);
        int length = tmp.length;
        if (removeTralingNewline && tmp[length - 1] == '\n') --length;
        return IOUtils.toString(tmp, 0, length, charset);
    }

    /**
     * Shrinks the current buffer to the number of bytes written into it.
     */
    public void trimToSize() {
        // Just trim the current buffer, no need for more
        buf = Clasz.bytes.resizeArray(buf, count);
    }

    /**
     * Make this stream ready to receive new data by overwriting all present data.
     * Previously allocated chunks are reused.
     */
    public void reset() {
        // Use first buffer if it exists
        if (inactiveChunkCount > 0) buf = inactiveChunks[0];
        // Reset the buffers
        inactiveChunkCount = 0;
        // The earlier chunks stay in inactiveChunks, and protectedFlushBuffer takes them again as
        // later buffers fill up.
        count = 0;
        writtenBytes = 0;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an object already counted, so shared instances are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize()
                + MemorySizeUtils.sizeOf(inactiveChunks)
                + MemorySizeUtils.sizeOf(buf);
    }

    /**
     * A no-op, because the data has no target; it stays in the chunks.
     */
    @Override
    public void flush() {}

    @Override
    public void close() throws IOException {
        // close() does not flush or discard anything, so the data can still be read afterwards.
        // onClose receives this stream.
        closed = true;
        onClose.accept(this);
    }

}
