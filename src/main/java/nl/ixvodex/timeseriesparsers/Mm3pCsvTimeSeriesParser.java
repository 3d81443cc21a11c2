/*
 * Reads quoted comma-separated rows after skipping one header line. Each row gives location,
 * parameter, time step, qualifier, time and value. A single header object is updated from every
 * row before the value is applied, and rows with a blank time are skipped.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.IOException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class Mm3pCsvTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    @SuppressWarnings({"unused"})
    private static final Logger log = Logger.getLogger(Mm3pCsvTimeSeriesParser.class);
    private LineReader reader = null;
    private TimeSeriesContentHandler handler = null;

    public void parse(final LineReader reader, final String virtualFileName, final TimeSeriesContentHandler handler)
            throws IOException {

        this.reader = reader;
        this.handler = handler;
        // Empty value fields are treated as missing.
        handler.addMissingValue("");
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

        reader.setSkipEmptyLines(true);
        parseHeader();
        // readLine fills up to seven fields, and columns 0 to 5 are read below.
        String[] buffer = new String[7];
        while (reader.readLine(',', '"', buffer) != -1) {
            header.setLocationId(buffer[0]);
            header.setParameterId(buffer[1]);
            header.setQualifierIds(new String[]{buffer[3]});
            parseTimeStep(buffer[2], header);
            String timeText = buffer[4];
            if (TextUtils.trimToNull(timeText) == null) {
                continue; //ignore lines without time
            }
            handler.setTimeSeriesHeader(header);
            // The time is parsed as "yyyy-MM-dd HH:mm" in the handler's default time zone.
            handler.setTime(handler.getDefaultTimeZone(), "yyyy-MM-dd HH:mm", timeText);
            handler.setValue('.', buffer[5]);
            handler.applyCurrentFields();
        }
    }

    private void parseHeader() throws IOException {
        reader.readLine();
    }

    private void parseTimeStep(final String string, final DefaultTimeSeriesHeader header) {
        // Steps are written as digits followed by h or m, in either case. For example, "15m" gives
        // 900000 ms and "2H" gives 7200000 ms. Any other text leaves the step set by an earlier
        // row on the shared header.
        if (string.matches("^[0-9]+[hHmM]")) {
            int multiple = TextUtils.parseInt(string.substring(0, string.length() - 1));
            if (string.matches("^[0-9]+[hH]")) {
                header.setTimeStep(SimpleEquidistantTimeStep.getInstance(multiple * 3600 * 1000));
            } else {
                header.setTimeStep(SimpleEquidistantTimeStep.getInstance(multiple * 60 * 1000));
            }
        }
    }
}
