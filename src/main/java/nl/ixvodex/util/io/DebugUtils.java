package nl.ixvodex.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;

import org.apache.commons.io.input.TeeInputStream;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * Copies of the messages a server parser or serializer exchanges, for debugging: the streams below
 * write every byte that passes through them to a file as well.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    /**
     * The sub folder of dir named by the time in the date pattern, dir itself without a pattern, null
     * without a dir.
     */
    public static File getTimeStampSubFolder(File dir, String datePattern, long time, TimeZone timeZone) {
        if (dir == null) return null;
        if (datePattern == null) return dir;
        return new File(dir, FastDateFormat.getInstance(datePattern, timeZone, Locale.US, null).format(time));
    }

    /** The bytes read from the returned stream are written to file too; closing it closes both. */
    public static InputStream getDebugInputStream(InputStream inputStream, File file) throws IOException {
        return new TeeInputStream(inputStream, openFile(file), true);
    }

    /** The bytes written to the returned stream are written to file too; closing it closes both. */
    public static OutputStream getDebugOutputStream(OutputStream outputStream, File file) throws IOException {
        return new TeeOutputStream(outputStream, openFile(file));
    }

    private static OutputStream openFile(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Can not create " + dir);
        return new FileOutputStream(file);
    }
}
