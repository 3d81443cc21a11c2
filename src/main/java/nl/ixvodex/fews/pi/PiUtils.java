package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import nl.ixvodex.util.FileUtils;

/**
 * Helpers for writing PI files.
 */
public final class PiUtils {

    private PiUtils() {
    }

    /**
     * A buffered stream that replaces the file when it is closed.
     */
    public static OutputStream newOutputStream(File file) throws IOException {
        return FileUtils.newBufferedOutputStream(file);
    }
}
