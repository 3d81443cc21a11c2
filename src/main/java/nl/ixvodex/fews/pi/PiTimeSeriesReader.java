/*
 * Reads a PI time series file into TimeSeriesArrays. The setters configure a
 * SimpleTimeSeriesContentHandler, and read parses the file with PiTimeSeriesParser into that
 * handler and returns its arrays.
 */
package nl.ixvodex.fews.pi;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

@Deprecated
public final class PiTimeSeriesReader implements Closeable {

    private final File file;
    private SimpleTimeSeriesContentHandler contentHandler = new SimpleTimeSeriesContentHandler();

    public PiTimeSeriesReader(File file) throws IOException {
        // The file is only stored here; nothing is opened until read.
        this.file = file;
    }

    public PiTimeSeriesReader(String fileName) throws IOException {
        this(new File(fileName));
    }

    public void setMissingVal(float missVal) {
        contentHandler.addMissingValue(missVal);
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        contentHandler.setDefaultTimeZone(timeZone);
    }

    public TimeZone getTimeZone()
    {
        return contentHandler.getDefaultTimeZone();
    }

    public TimeSeriesArrays read() throws IOException {
        FileUtils.parse(file, new PiTimeSeriesParser(), contentHandler);
        return contentHandler.getTimeSeriesArrays();
    }

    public void close() throws IOException
    {
        // After close the handler is null, so any later setter or read call throws
        // NullPointerException.
        contentHandler = null;
    }
}
