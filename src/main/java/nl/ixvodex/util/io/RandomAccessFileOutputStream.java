package nl.ixvodex.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * This class is meant for streamed writing to a RandomAccessFile, from a given position on.
 * Closing this class does not close the RandomAccessFile.
 */
public class RandomAccessFileOutputStream extends OutputStream {
    private final RandomAccessFile randomAccessFile;
    private long pos;

    public RandomAccessFileOutputStream(final RandomAccessFile randomAccessFile, final long pos) {
        this.randomAccessFile = randomAccessFile;
        this.pos = pos;
    }

    public void write(final int b) throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(pos);
            randomAccessFile.write(b);
        }
        pos++;
    }

    public void write(final byte[] buffer, final int off, final int len) throws IOException {
        synchronized (randomAccessFile) {
            randomAccessFile.seek(pos);
            randomAccessFile.write(buffer, off, len);
        }
        pos += len;
    }
}
