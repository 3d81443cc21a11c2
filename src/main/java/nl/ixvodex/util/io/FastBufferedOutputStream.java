package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;

/**
 * A {@link java.io.BufferedOutputStream} that also implements {@link DataOutput}
 * and writes primitives directly into its buffer.
 */
public class FastBufferedOutputStream extends BufferedOutputStream implements DataOutput {

    /**
     * May be null; then close() always flushes.
     */
    private final Transaction transaction;
    protected Object virtualFileName;
    boolean closed = false;
    /**
     * Bytes handed on by protectedFlushBuffer; ChunkedByteArrayOutputStream counts its stored
     * chunks here instead.
     */
    long writtenBytes = 0;

    public FastBufferedOutputStream(final OutputStream out, final long size) {
        this(out, "", size, null);
    }

    /** For output of unknown size (as size -1). */
    public FastBufferedOutputStream(final OutputStream out) {
        this(out, -1L);
    }

    public FastBufferedOutputStream(final OutputStream out, final Object fileName, final long size, final Transaction transaction) {
        super(out, getInitialBufferSize(size));
        this.transaction = transaction;
        this.virtualFileName = fileName;
        // Registers this stream as the transaction's closeable.
        if (transaction != null) transaction.setCloseable(this);
    }

    public void setVirtualFileName(final Object virtualFileName) {
        this.virtualFileName = virtualFileName;
    }

    /**
     * -1 means the size is unknown and gives 1024. 0 gives 1, because BufferedOutputStream rejects
     * sizes of 0 or less. Other sizes are capped at 8192, for example 100000 gives 8192. Any other
     * negative size makes the superclass throw IllegalArgumentException.
     */
    private static int getInitialBufferSize(final long size) {
        return
                (size == -1) ? 1024 :
                        (size == 0) ? 1 :
                                (int) Math.min(size, 8192L);
    }

    /**
     * A buffered output stream that uses the given array as its buffer
     */
    public FastBufferedOutputStream(final OutputStream out, final byte[] buffer) {
        // Size 1 only satisfies the superclass; the caller's array then becomes the buffer, so
        // writes land directly in it.
        super(out, 1);
        super.buf = ObjectUtils.unsafe(buffer);
        this.transaction = null;
        this.virtualFileName = "";
    }

    public static FastBufferedOutputStream create(final OutputStream out) {
        return create(out, "", null);
    }

    public static FastBufferedOutputStream create(final OutputStream out, final Object virtualName) {
        return create(out, virtualName, null);
    }

    public static FastBufferedOutputStream create(final OutputStream out, final Object virtualName, final Transaction tx) {
        // An existing FastBufferedOutputStream is returned unwrapped. tx is ignored then, and a
        // null virtualName keeps the current name.
        if (out instanceof FastBufferedOutputStream) {
            final FastBufferedOutputStream stream = (FastBufferedOutputStream) out;
            if (virtualName != null) stream.virtualFileName = virtualName;
            return stream;
        } else {
            return new FastBufferedOutputStream(out, virtualName, -1, tx);
        }
    }

    /**
     * Unlike BufferedOutputStream's flush, this does not flush out; flush() does that next.
     */
    protected void protectedFlushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            writtenBytes += count;
            count = 0;
        }
    }

    /**
     * Writes the specified byte to this buffered output stream. This overrides
     * {@link java.io.BufferedOutputStream#write(int)}.
     *
     * @param b the byte.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(int b) throws IOException {
        if (count >= buf.length) protectedFlushBuffer();
        buf[count++] = (byte) b;
    }

    /**
     * Writes {@code b.length} bytes from the specified byte array to this
     * buffered output stream. This overrides
     * {@link java.io.FilterOutputStream#write(byte[])}.
     *
     * @param b the data.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public final void write(final byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes {@code len} bytes from the specified byte array starting at offset
     * {@code off} to this buffered output stream. This overrides
     * {@link java.io.BufferedOutputStream#write(byte[], int, int)}.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        // Writes this large go straight to out without passing through the buffer.
        if (len >= buf.length) {
            // If the request length exceeds the size of the output buffer,
            //  flush the output buffer and then write the data directly. In this 
            // way buffered streams will cascade harmlessly.
            protectedFlushBuffer();
            out.write(b, off, len);
            writtenBytes += len;
            return;
        }
        if (len > buf.length - count) protectedFlushBuffer();
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Get the underlying buffer
     */
    final byte[] getBuf() {
        // Returns the live buffer, not a copy; the bytes before getCount() are the pending data.
        return ObjectUtils.unsafe(buf);
    }

    final int getCount() {
        return count;
    }

    final void setCount(final int count) {
        this.count = count;
    }

    /**
     * Flushes this buffered output stream. This forces any buffered bytes to be
     * written out to the target stream.
     *
     * @throws IOException if an error occurs while forwarding this stream's
     *                     data.
     */
    @Override
    public void flush() throws IOException {
        protectedFlushBuffer();
        out.flush();
    }

    /**
     * Flushes the buffer before the stream is closed.
     */
    protected void synchronousFlushBuffer() throws IOException {
        protectedFlushBuffer();
    }

    @Override
    public void close() throws IOException {
        if (closed) return;                             // Already closed
        // closed stays false here, so a later close() after the transaction changes can still do
        // the work.
        if (transaction != null && transaction.isIgnoreClose()) return; // Stream was stolen
        // Set before flushing, so a second close() returns at once even if the flush throws.
        closed = true;                                  // Close now
        // Just close the stream
        if (transaction == null || !transaction.isRollback()) {
            try {
                synchronousFlushBuffer();
            } finally {
                out.close();
            }
        }
        // Rollback: close without flushing the buffer
        else try {
            out.close();
        } catch (final IOException ignore) {
        }
    }

    @Override
    public final void writeBoolean(boolean value) throws IOException {
        writeByte(value ? 1 : 0);
    }

    @Override
    public final void writeByte(final int v) throws IOException {
        // tryIncCount reserves the space or returns -1; the fallback goes through write, which
        // flushes first.
        final int idx = tryIncCount(1);
        if (idx != -1) buf[idx] = (byte) v;
        else write(v);
    }

    @Override
    public final void writeShort(final int v) throws IOException {
        final int idx = tryIncCount(2);
        if (idx != -1) BinaryUtils.putShort(buf, idx, (short) v);
        else {
            byte[] bytes = new byte[2];
            BinaryUtils.putShort(bytes, 0, (short) v);
            // Through write(byte[]) a subclass may split these bytes across buffers, as
            // ChunkedByteArrayOutputStream does.
            write(bytes);
        }
    }

    /**
     * Write an unsigned short. Only valid positive numbers between 0 and 65535
     * may be used.
     */
    public final void writeUnsignedShort(final int v) throws IOException {
        // Keeps the low 16 bits. 65535 becomes short -1 and yields bytes FF FF, which read back as
        // 65535 unsigned. Values outside 0..65535 lose their high bits silently.
        writeShort((short) v);
    }

    /**
     * Write an unsigned integer to the output stream using 3 bytes
     */
    public final void writeUnsignedInt24(final int v) throws IOException {
        // The range is checked only when assertions are enabled.
        assert (v >>> 24) == 0;
        final int idx = tryIncCount(3);
        if (idx != -1) BinaryUtils.putUnsignedInt24(buf, idx, v);
        else {
            final byte[] bytes = new byte[3];
            BinaryUtils.putUnsignedInt24(bytes, 0, v);
            write(bytes);
        }
    }

    @Override
    public final void writeChar(final int v) throws IOException {
        // High byte first, as DataOutput.writeChar requires.
        write((v >>> 8) & 0xFF);
        write((v >>> 0) & 0xFF);
    }

    @Override
    public final void writeInt(final int v) throws IOException {
        final int idx = tryIncCount(4);
        if (idx != -1) BinaryUtils.putInt(buf, idx, v);
        else {
            final byte[] bytes = new byte[4];
            BinaryUtils.putInt(bytes, 0, v);
            write(bytes);
        }
    }

    @Override
    public final void writeLong(final long v) throws IOException {
        final int idx = tryIncCount(8);
        if (idx != -1) BinaryUtils.putLong(buf, idx, v);
        else {
            final byte[] bytes = new byte[8];
            BinaryUtils.putLong(bytes, 0, v);
            write(bytes);
        }
    }

    @Override
    public final void writeFloat(final float v) throws IOException {
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public final void writeDouble(final double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public final void writeBytes(final String s) throws IOException {
        // The string is copied into the buffer in one step only if all its bytes fit; otherwise it
        // goes byte by byte through write(int), keeping the low 8 bits of each char.
        if (buf.length - count >= s.length()) {
            TextUtils.copyLatinBytes(s, 0, s.length(), buf, count);
            count += s.length();
        } else {
            for (int i = 0, length = s.length(); i < length; i++)
                write((byte) s.charAt(i));
        }
    }

    @Override
    public final void writeChars(final String s) throws IOException {
        int c;
        for (int i = 0, length = s.length(); i < length; i++) {
            c = s.charAt(i);
            write((c >>> 8) & 0xFF);
            write((c >>> 0) & 0xFF);
        }
    }

    /**
     * Only ASCII strings are written directly into the buffer.
     */
    @Override
    public final void writeUTF(final String str) throws IOException {
        if (tryWriteLengthAndAsciiInBuffer(str)) return;
        final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // The prefix is the UTF-8 byte count, not the char count.
        this.writeUnsignedShort(bytes.length);
        this.write(bytes);
    }

    private boolean tryWriteLengthAndAsciiInBuffer(final String str) {
        // The prefix is str.length(), which equals the byte count only for ASCII. "é" is one char
        // but two UTF-8 bytes, so such strings take the slow path.
        if (!TextUtils.isLatin(str)) return false;
        int idx = tryIncCount(2 + str.length());
        if (idx == -1) return false;
        BinaryUtils.putUnsignedShort(buf, idx, str.length());
        TextUtils.copyLatinBytes(str, 0, str.length(), buf, idx + 2);
        if (!TextUtils.isAscii(buf, idx + 2, str.length())) {
            // Drops the reservation; the bytes already copied past count get overwritten by the
            // next write.
            count = idx;
            return false;
        }
        return true;
    }

    /**
     * The location of the counter is returned allowing for fast buffered reading.
     */
    final int tryIncCount(final int size) {
        // Returns the start index of size reserved bytes, or -1 with count unchanged. The caller
        // must fill exactly size bytes at that index.
        final int idx = count;
        if (size > buf.length - idx) return -1;
        count += size;
        return idx;
    }

    public final long size() {
        return writtenBytes + count;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final String getVirtualFileName() {
        return this.virtualFileName.toString();
    }
}
