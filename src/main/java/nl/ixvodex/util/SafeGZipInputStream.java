package nl.ixvodex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * GZIPInputStream that can be closed more than once, refuses reads after close with an
 * IOException, and reports 0 available bytes at the end of the data.
 */
public class SafeGZipInputStream extends GZIPInputStream {
    private boolean closed = false;
    private boolean eof = false;

    public SafeGZipInputStream(InputStream in) throws IOException {
        super(in, 512);
    }

    public SafeGZipInputStream(InputStream in, int bufferSize) throws IOException {
        super(in, bufferSize);
    }

    /** A read buffer for compressed data of the given size: the size itself, from 512 up to 64 KiB. */
    public static int getInitialBufferSize(long compressedSize) {
        return (int) Math.max(512, Math.min(65536, compressedSize));
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (closed) throw new IOException("Stream closed");
        if (eof) return -1;
        final int n = super.read(buf, off, len);
        if (n == -1) eof = true;
        return n;
    }

    @Override
    public int available() throws IOException {
        if (closed) throw new IOException("Stream closed");
        return eof ? 0 : super.available();
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        closed = true;
        super.close();
    }
}
