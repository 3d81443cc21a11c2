package nl.ixvodex.timeseriesparsers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads the header of an NWS datacard file, for the datacard parsers. Lines starting with '$' are
 * comments. The first header card holds the data type code (columns 1-4, the parameter), the
 * units (columns 24-27), the time interval in hours (columns 30-31) and the station identifier
 * (columns 35-46, the location). The second card holds the month and year of the first data
 * (columns 1-2 and 5-8), the month and year of the last data (columns 10-11 and 15-18), the
 * number of values per data card (columns 20-21) and the Fortran format of the values (columns
 * 25-32, e.g. F9.3). Data cards hold their values from column 21 on, each as wide as the format
 * says. -999 is a missing value, -998 a value accumulated into the next one.
 */
public abstract class NwsDataCardAbstractTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private static final Pattern FORMAT_WIDTH = Pattern.compile("[FfEeIi](\\d+)");

    protected TimeSeriesContentHandler contentHandler = null;
    protected LineReader reader = null;
    protected String virtualFileName = null;
    protected FastDateFormat dateFormat = null;

    /** Location, parameter, unit and time step of the file; the subclasses add the times. */
    protected DefaultTimeSeriesHeader header = null;

    /** The time between two values in milliseconds. */
    protected long interval = 0;

    protected int numValues = 0;
    protected int width = 0;

    /** The four digit year of the first data, e.g. "1985". */
    protected String startYear = null;

    /** Columns 14-18 of the second card as written, e.g. " 1999". */
    protected String endYear = null;

    protected String startMonth = null;
    protected String endMonth = null;

    protected long currentTime = Long.MIN_VALUE;

    /** Times of accumulated values that still wait for the value that ends the accumulation. */
    protected ArrayList<Long> accumulatedTimes = new ArrayList<Long>();

    /**
     * Reads the two header cards after the comment lines, setting header, interval, numValues,
     * width and the first and last month and year.
     */
    protected void parseHeaders() throws IOException {
        String line = readNonCommentLine();
        if (line == null) throw new IOException("No datacard header found in " + virtualFileName);
        header = new DefaultTimeSeriesHeader();
        header.setParameterId(field(line, 0, 4));
        header.setUnit(field(line, 23, 27));
        header.setLocationId(field(line, 34, 46));
        int intervalHours;
        try {
            intervalHours = Integer.parseInt(field(line, 29, 31));
        } catch (NumberFormatException e) {
            throw new IOException("Time interval in hours expected in columns 30-31 of " + virtualFileName + ": " + line, e);
        }
        if (intervalHours <= 0) throw new IOException("Time interval should be positive in " + virtualFileName + ": " + line);
        interval = intervalHours * 3600000L;
        header.setTimeStep(SimpleEquidistantTimeStep.getInstanceFromTimeZone(interval, contentHandler.getDefaultTimeZone()));

        line = readNonCommentLine();
        if (line == null) throw new IOException("Second datacard header card missing in " + virtualFileName);
        startMonth = field(line, 0, 2);
        startYear = field(line, 4, 8);
        endMonth = field(line, 9, 11);
        endYear = line.length() >= 18 ? line.substring(13, 18) : line.substring(Math.min(13, line.length()));
        try {
            numValues = Integer.parseInt(field(line, 19, 21));
        } catch (NumberFormatException e) {
            throw new IOException("Number of values per card expected in columns 20-21 of " + virtualFileName + ": " + line, e);
        }
        String format = field(line, 24, 32);
        Matcher matcher = FORMAT_WIDTH.matcher(format);
        if (!matcher.find()) throw new IOException("Value format such as F9.3 expected in columns 25-32 of " + virtualFileName + ": " + line);
        width = Integer.parseInt(matcher.group(1));
        accumulatedTimes.clear();
    }

    /**
     * A missing value (empty or -999) gives NaN.
     */
    protected float parseValue(String value) throws IOException {
        if (value.isEmpty()) return Float.NaN;
        float res;
        try {
            res = TextUtils.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new IOException("Can not parse value " + value + " in " + virtualFileName + " line " + reader.getLineNumber(), e);
        }
        if (res == -999f) return Float.NaN;
        return res;
    }

    /**
     * True for -998: the amount is accumulated into the next value that is not accumulated.
     */
    protected boolean isAccumulatedValue(String value) {
        if (value.isEmpty()) return false;
        try {
            return TextUtils.parseFloat(value) == -998f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String readNonCommentLine() throws IOException {
        String line;
        do {
            line = reader.readLine();
        } while (line != null && (line.startsWith("$") || line.trim().isEmpty()));
        return line;
    }

    private static String field(String line, int start, int end) {
        if (start >= line.length()) return "";
        return line.substring(start, Math.min(end, line.length())).trim();
    }
}
