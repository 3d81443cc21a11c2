package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Helpers for writing PI files.
 */
public final class PiUtils {

    private PiUtils() {
    }

    /**
     * The manifest of the jar these PI classes are loaded from, null when they are not loaded from
     * a jar.
     */
    public static XManifest getManifest() {
        return SystemUtils.getManifest(PiUtils.class);
    }

    /**
     * A buffered stream that replaces the file when it is closed.
     */
    public static OutputStream newOutputStream(File file) throws IOException {
        return FileUtils.newBufferedOutputStream(file);
    }

    /**
     * Reads every PI time series file (.xml) of the directory, in name order, into one set.
     */
    public static TimeSeriesArrays readPiTimeSeries(PiDiagnostics diagnostics, File dir) throws Exception {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        PiTimeSeriesParser parser = new PiTimeSeriesParser();
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("Can not list " + dir);
        Arrays.sort(files);
        for (File file : files) {
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".xml")) continue;
            diagnostics.debug("Read " + file);
            FileUtils.parse(file, parser, handler);
        }
        return handler.getTimeSeriesArrays();
    }
}
