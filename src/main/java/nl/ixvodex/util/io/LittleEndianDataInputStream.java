/*
 * Implements DataInput over a wrapped stream, building each multi-byte value from single bytes
 * taken lowest first. Every fixed-size read rests on readUnsignedByte, which throws EOFException
 * at the end of the stream, so a value cut short ends in an exception rather than a partial
 * result. readLine may replace the wrapped stream with a PushbackInputStream to look one byte past
 * a carriage return, so later reads have to go through this object to see that byte.
 */
package nl.ixvodex.util.io;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads numbers written least significant byte first, as model programs on Intel machines write
 * them.
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    @Override
    public void readFully(byte[] bytes, int off, int len) throws IOException {
        while (len > 0) {
            // A read may deliver fewer bytes than asked, so the loop continues until len is met;
            // an end of stream before that throws EOFException and leaves the bytes already copied
            // in the array.
            int n = in.read(bytes, off, len);
            if (n < 0) throw new EOFException();
            off += n;
            len -= n;
        }
    }

    /**
     * Skips n bytes, fewer only at the end of the stream; returns the number skipped.
     */
    @Override
    public int skipBytes(int n) throws IOException {
        int skipped = 0;
        while (skipped < n) {
            // When skip makes no progress, reading one byte tells a stream that can not skip apart
            // from one at its end; -1 stops the loop with fewer than n counted.
            long s = in.skip(n - skipped);
            if (s <= 0) {
                if (in.read() < 0) break;
                s = 1;
            }
            skipped += (int) s;
        }
        return skipped;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    @Override
    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    @Override
    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        // Example: bytes 0x34 then 0x12 give 0x1234; the cast keeps the sign, so 0xFF 0xFF gives
        // -1, which readUnsignedShort masks back to 65535.
        return (short) (b0 | b1 << 8);
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return readShort() & 0xFFFF;
    }

    @Override
    public char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    /**
     * A line of one-byte chars ended by \n, \r or \r\n; null at the end of the stream.
     */
    @Override
    public String readLine() throws IOException {
        StringBuilder res = new StringBuilder();
        int c = in.read();
        if (c < 0) return null;
        while (c >= 0 && c != '\n' && c != '\r') {
            res.append((char) c);
            c = in.read();
        }
        // The byte after a carriage return is peeked so that \r\n counts as one line end; any
        // other byte is put back to start the next line.
        if (c == '\r' && in.markSupported()) {
            in.mark(1);
            if (in.read() != '\n') in.reset();
        } else if (c == '\r') {
            // The field is wrapped only once; later calls find the PushbackInputStream already in
            // place.
            if (!(in instanceof PushbackInputStream)) in = new PushbackInputStream(in);
            int next = in.read();
            if (next >= 0 && next != '\n') ((PushbackInputStream) in).unread(next);
        }
        return res.toString();
    }

    /**
     * As DataInputStream.readUTF, with the length low byte first.
     */
    @Override
    public String readUTF() throws IOException {
        byte[] bytes = new byte[readUnsignedShort()];
        readFully(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public int readInt() throws IOException {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        // b3 << 24 puts the fourth byte in the sign bit, so 0xFF there yields a negative int.
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    @Override
    public long readLong() throws IOException {
        // The mask stops the low half's sign from spreading into the upper 32 bits before the
        // halves are combined.
        long low = readInt() & 0xFFFFFFFFL;
        long high = readInt();
        return low | high << 32;
    }

    @Override
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }
}
