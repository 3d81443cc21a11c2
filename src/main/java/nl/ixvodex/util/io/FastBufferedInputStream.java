package nl.ixvodex.util.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffered input stream that knows the name of what it reads.
 */
public class FastBufferedInputStream extends BufferedInputStream {
    private final Object virtualFileName;

    public FastBufferedInputStream(InputStream in, Object virtualFileName) {
        super(in);
        this.virtualFileName = virtualFileName;
    }

    public FastBufferedInputStream(InputStream in, Object virtualFileName, int bufferSize, long size) {
        super(in, bufferSize);
        this.virtualFileName = virtualFileName;
        this.size = size;
    }

    // the number of bytes the stream delivers; -1 when unknown
    private long size = -1L;

    /**
     * A buffer of at most maxBufferSizeKb kB, no larger than the size of the stream (when known).
     */
    public static FastBufferedInputStream create(InputStream in, Object virtualFileName, int maxBufferSizeKb, long size) {
        int bufferSize = maxBufferSizeKb * 1024;
        if (size >= 0 && size < bufferSize) bufferSize = (int) Math.max(size, 1L);
        return new FastBufferedInputStream(in, virtualFileName, bufferSize, size);
    }

    public long size() {
        return size;
    }

    public Object getVirtualFileName() {
        return virtualFileName;
    }

    /**
     * Reads four bytes as a big-endian int, like DataInput.readInt.
     */
    public int readInt() throws java.io.IOException {
        int b0 = read();
        int b1 = read();
        int b2 = read();
        int b3 = read();
        if ((b0 | b1 | b2 | b3) < 0) throw new java.io.EOFException(String.valueOf(virtualFileName));
        return (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
    }

    /**
     * Reads eight bytes as a big-endian long, like DataInput.readLong.
     */
    public long readLong() throws java.io.IOException {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    /**
     * Reads a string written by DataOutput.writeUTF (used by region TabularConfigFileInfos).
     */
    public String readUTF() throws java.io.IOException {
        return java.io.DataInputStream.readUTF(new java.io.DataInputStream(this));
    }

    @Override
    public String toString() {
        return String.valueOf(virtualFileName);
    }

    public static FastBufferedInputStream create(InputStream in, Object virtualFileName) {
        return new FastBufferedInputStream(in, virtualFileName);
    }

    /**
     * The response body of the connection, named by its url (connects when not yet connected).
     */
    public static FastBufferedInputStream create(java.net.URLConnection connection) throws java.io.IOException {
        return create(connection.getInputStream(), connection.getURL());
    }
}
