package nl.ixvodex.util.io;

import java.io.File;
import java.io.InputStream;

/**
 * The stream FileUtils opens on a file: it records read statistics (see
 * FileUtils.createInputStreamMonitor) and knows the size of what it reads.
 */
public class MonitorInputStream extends InputStreamWrapper {
    private final Object file;
    private final long fileSize;

    public MonitorInputStream(final InputStream inputStream, final Object file, final long fileSize) {
        super(inputStream);
        this.file = file;
        this.fileSize = fileSize;
    }

    /**
     * The number of bytes of the file; -1 when unknown.
     */
    public long size() {
        if (fileSize >= 0) return fileSize;
        return file instanceof File ? ((File) file).length() : -1L;
    }
}
