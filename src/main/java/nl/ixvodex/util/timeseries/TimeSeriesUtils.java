package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.Parser;

/**
 * Reads time series files into arrays.
 */
public final class TimeSeriesUtils {

    private TimeSeriesUtils() {
    }

    /**
     * The scalar series in file, one array per header, with times without zone read in GMT.
     */
    public static TimeSeriesArrays read(File file, Parser<TimeSeriesContentHandler> parser) throws IOException {
        return read(file, parser, TimeSeriesArray.Type.SCALAR, DateUtils.GMT);
    }

    /**
     * The series of the type in file, one array per header, with times without zone read in
     * defaultTimeZone.
     */
    public static TimeSeriesArrays read(File file, Parser<TimeSeriesContentHandler> parser, TimeSeriesArray.Type type, TimeZone defaultTimeZone) throws IOException {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler(type, IrregularTimeStep.INSTANCE, Flag.Bytes.ORIGINAL_RELIABLE, defaultTimeZone, Period.ANY_TIME);
        FileUtils.parse(file, parser, handler);
        return handler.getTimeSeriesArrays();
    }
}
