package nl.ixvodex.util.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers written least significant byte first, as model programs on Intel machines write
 * them.
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput {

    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    public void readFully(byte[] bytes) throws IOException {
        readFully(bytes, 0, bytes.length);
    }

    public void readFully(byte[] bytes, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(bytes, off, len);
            if (n < 0) throw new EOFException();
            off += n;
            len -= n;
        }
    }

    /**
     * Skips n bytes, fewer only at the end of the stream; returns the number skipped.
     */
    public int skipBytes(int n) throws IOException {
        int skipped = 0;
        while (skipped < n) {
            long s = in.skip(n - skipped);
            if (s <= 0) {
                if (in.read() < 0) break;
                s = 1;
            }
            skipped += (int) s;
        }
        return skipped;
    }

    public int readUnsignedByte() throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public short readShort() throws IOException {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        return (short) (b0 | b1 << 8);
    }

    public int readInt() throws IOException {
        int b0 = readUnsignedByte();
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        int b3 = readUnsignedByte();
        return b0 | b1 << 8 | b2 << 16 | b3 << 24;
    }

    public long readLong() throws IOException {
        long low = readInt() & 0xFFFFFFFFL;
        long high = readInt();
        return low | high << 32;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    public int readUnsignedShort() throws IOException {
        return readShort() & 0xFFFF;
    }

    public char readChar() throws IOException {
        return (char) readShort();
    }

    /**
     * Bytes up to a line feed, a carriage return or a carriage return and line feed; null at the
     * end of the stream.
     */
    public String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int b = in.read();
        if (b < 0) return null;
        while (b >= 0 && b != '\n') {
            if (b == '\r') {
                if (!in.markSupported()) break;
                in.mark(1);
                if (in.read() != '\n') in.reset();
                break;
            }
            line.append((char) b);
            b = in.read();
        }
        return line.toString();
    }

    /**
     * Modified UTF-8 with its length first, as DataOutputStream writes it.
     */
    public String readUTF() throws IOException {
        return new DataInputStream(in).readUTF();
    }
}
