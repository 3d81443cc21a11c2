/*
 * Reads a fixed window of a RandomAccessFile as an InputStream: length bytes starting at pos. The
 * field pos follows the file offset and available counts the bytes left, so each read, skip and
 * reset keeps pos + available at the window's end. Only the constructor, skip and reset seek; read
 * relies on the file pointer staying where the last read left it, so the file must not be moved by
 * other code between calls.
 */
package nl.ixvodex.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * This class is meant for streamed access RandomAccessFile.
 * Closing this class does not close the RandomAccessFile.
 */
public class RandomAccessFileInputStream extends InputStream {
    private RandomAccessFile randomAccessFile = null;
    private long markPos = -1;
    private long pos;
    private int available;

    public RandomAccessFileInputStream(final RandomAccessFile randomAccessFile, final long pos, final int length) throws IOException {
        super();
        // The whole window must lie in the file: with pos 90 and length 20 on a 100-byte file,
        // this throws EOFException.
        if (pos + length > randomAccessFile.length()) throw new EOFException("pos + length > randomAccessFile.length()");
        this.randomAccessFile = randomAccessFile;
        this.randomAccessFile.seek(pos);
        this.pos = pos;
        this.available = length;
    }

    public int read() throws IOException {
        if (available == 0) return -1;
        final int res = randomAccessFile.read();
        if (res == -1) return -1;
        available--;
        pos++;
        return res;
    }

    public int read(final byte[] buffer, final int off, final int len) throws IOException {
        // end of the streamed range reached
        if (available == 0 && len > 0) return -1;
        // The request is capped by available, so a read never passes the window's end: len 50 with
        // 8 left reads at most 8 bytes.
        final int res = randomAccessFile.read(buffer, off, Math.min(len, available));
        if (res == -1) return -1;
        available -= res;
        pos += res;
        return res;
    }

    public long skip(final long n) throws IOException {
        final long res = Math.min(n, available);
        if (res == 0) return 0;
        randomAccessFile.seek(pos + res);
        available -= res;
        pos += res;
        return res;
    }

    public int available() throws IOException {
        return available;
    }

    public boolean markSupported() {
        return true;
    }

    public void mark(final int readLimit) {
        // The readLimit is not needed, because reset seeks back to the mark however far reading
        // went.
        markPos = pos;
    }

    public void reset() throws IOException {
        // A markPos of -1 means mark was never called.
        if (markPos == -1) throw new IOException("Mark has not been set.");
        // The bytes read since the mark become available again: marked at 10, read on to 25 with 5
        // left, reset gives pos 10 and available 20.
        available += pos - markPos;
        pos = markPos;
        randomAccessFile.seek(pos);
    }

    public void close() throws IOException {
        // do nothing
    }
}
