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

    /**
     * The index of the largest value that is not missing and not unreliable among the length
     * indices from start (cut off at the ends of the array), or -1 when there is none.
     */
    public static int indexOfMaxReliableOrDoubtful(TimeSeriesArray array, int start, int length) {
        int res = -1;
        for (int i = Math.max(start, 0), n = Math.min(start + length, array.size()); i < n; i++) {
            if (array.isValueUnreliable(i)) continue;
            if (res == -1 || array.getValue(i) > array.getValue(res)) res = i;
        }
        return res;
    }
}
