/*
 * Reads one JSON response and emits one value per result object under a single given header. Each
 * object is expected to hold a "fecha" time, followed by a "nivel" level, followed by exactly 12
 * more tokens. Fields are found by fixed token positions, not by searching names, so any change in
 * field order or object size shifts all later results.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class HidroInformaticaJsonParser {

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss";
    private TimeSeriesContentHandler contentHandler = null;
    private TimeSeriesHeader timeSeriesHeader = null;
    private boolean isTimeZoneSet = false;

    public void parse(JsonFactory factory, InputStream stream, TimeSeriesContentHandler contentHandler, TimeSeriesHeader timeSeriesHeader) throws IOException {
        this.contentHandler = contentHandler;
        this.timeSeriesHeader = timeSeriesHeader;
        contentHandler.setTimeSeriesHeader(this.timeSeriesHeader);

        // The outer loop advances twice before checking for an object, stepping past the opening
        // tokens so that the current token is a result object.
        try (JsonParser parser = factory.createParser(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            while (parser.nextToken() != null) {
                parser.nextToken();
                while (parser.getCurrentToken() == JsonToken.START_OBJECT) {
                    parseResult(parser);
                }
            }
        }
    }

    private void parseResult(JsonParser parser) throws IOException {
        // Moves to the first field name of the object; the time is set only when that name is
        // "fecha".
        parser.nextToken(); // labels
        if (TextUtils.equals("fecha", parser.getCurrentName())) {
            parser.nextToken();
            // date text ends with a time zone id, separated by a space
            String executionDate = parser.getText();
            // The zone id is the text after the last space. For example, "<date> <time> <zone>"
            // yields the zone, and "<date>T<time>" is left to match datePattern.
            final String timeZoneId = executionDate.substring(executionDate.lastIndexOf(" ") + 1);
            final String date = executionDate.substring(0, executionDate.lastIndexOf(" ")).replace(" ", "T");
            contentHandler.setTime(TimeZone.getTimeZone(timeZoneId), datePattern, date);
        }
        parser.nextToken(); // value field
        if (TextUtils.equals("nivel", parser.getCurrentName())) {
            parser.nextToken();
            contentHandler.setValue(parser.getFloatValue());
            // Values are applied only when the handler rejects the header neither for all times
            // nor for the current time.
            if (!(contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()||contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()))
                contentHandler.applyCurrentFields();
        }
        // This lands on the next result's START_OBJECT or on the closing token that ends the loop
        // in parse.
        for (int i = 0; i < 12; i++) parser.nextToken(); // skip the remaining tokens of this result
    }
}
