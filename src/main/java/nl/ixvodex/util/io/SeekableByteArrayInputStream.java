package nl.ixvodex.util.io;

import java.io.ByteArrayInputStream;

/**
 * A byte array input stream that tells and changes its position, so a reader can remember where
 * a part of the data starts and come back to it later.
 */
public class SeekableByteArrayInputStream extends ByteArrayInputStream implements FilePointer, nl.ixvodex.util.FilePointer {

    public SeekableByteArrayInputStream(byte[] bytes) {
        super(bytes);
    }

    public SeekableByteArrayInputStream(byte[] bytes, int offset, int length) {
        super(bytes, offset, length);
    }

    @Override
    public synchronized long getFilePointer() {
        return pos;
    }

    /**
     * Skips length bytes and returns the position where they start.
     */
    @Override
    public synchronized long move(int length) {
        if (length < 0 || pos + length > count) throw new IllegalArgumentException("Can not move " + length + " bytes from " + pos + " in " + count + " bytes");
        long res = pos;
        pos += length;
        return res;
    }

    public synchronized void seek(long position) {
        if (position < 0 || position > count) throw new IllegalArgumentException("position " + position + " outside 0.." + count);
        pos = (int) position;
    }

    public byte[] getBytes() {
        return buf;
    }
}
