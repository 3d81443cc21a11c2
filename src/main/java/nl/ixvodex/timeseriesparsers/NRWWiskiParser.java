/*
 * Turns semicolon-separated text into level values, skipping empty lines and lines that start with
 * '?'. Each line gives one value: column 0 is the location, column 1 a time read as yyyy-MM-dd
 * HH:mm in the handler's default time zone, and column 3 the value with '.' as the decimal point.
 * The parameter is always "Level", and columns 2 and 4 are not used.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class NRWWiskiParser implements TextParser<TimeSeriesContentHandler> {

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler)
        throws IOException {
        reader.setCommentLinePrefix('?');
        reader.setSkipEmptyLines(true);

        DefaultTimeSeriesHeader h = new DefaultTimeSeriesHeader();

        String[] buffer = new String[5];
        // A single header object is reused and gets the current line's location before each value
        // is applied.
        while (reader.readLine(';', '"', buffer) != -1) {
            h.setLocationId(buffer[0]);
            h.setParameterId("Level");
            contentHandler.setTimeSeriesHeader(h);
            contentHandler.setTime(contentHandler.getDefaultTimeZone(), "yyyy-MM-dd HH:mm", buffer[1]);

            contentHandler.setValue('.', buffer[3]);
            contentHandler.applyCurrentFields();

        }
    }

}
