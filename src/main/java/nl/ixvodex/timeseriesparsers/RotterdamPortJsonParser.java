package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Streams the JSON response. For each object in the "result" array it reads phenomenonTime and
 * stores only values whose parameter id equals the header's. The parser moves token by token and
 * assumes a fixed field order, so a different layout shifts every read.
 */
public class RotterdamPortJsonParser {

    //ISO8601 format
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private TimeSeriesContentHandler contentHandler = null;
    private TimeSeriesHeader timeSeriesHeader = null;

    public void parse(JsonFactory jsonFactory, InputStream inputStream, TimeSeriesContentHandler contentHandler, TimeSeriesHeader timeSeriesHeader) throws IOException {
        this.contentHandler = contentHandler;
        this.timeSeriesHeader = timeSeriesHeader;

        contentHandler.setTimeSeriesHeader(timeSeriesHeader);

        try (JsonParser jsonParser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            while (jsonParser.nextToken() != null) {
                // Any field named "result", at any depth, starts reading of the result objects.
                String fieldName = jsonParser.getCurrentName(); // let's start with the timeseries result array
                if (TextUtils.equals("result", fieldName)) {
                    jsonParser.nextToken(); // move to the start of the result array
                    jsonParser.nextToken(); // move to the first result object
                    // parse timeseries result object tokens
                    while (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                        parseResult(jsonParser);
                    }
                }
            }
        }
    }

    private void parseResult(JsonParser jsonParser) throws IOException {
        // timeseries result object got START_OBJECT token - pass this token and parse the first object field
        jsonParser.nextToken(); // this field name expected to be phenomenon time
        if (TextUtils.equals("phenomenonTime", jsonParser.getCurrentName())) {
            jsonParser.nextToken(); // get the time value
            String timestamp = jsonParser.getText();
            // The 'Z' in the pattern is literal text, so the time is read in the handler's default
            // time zone.
            this.contentHandler.setTime(this.contentHandler.getDefaultTimeZone(), datePattern, timestamp);
        }
        // now parsing "result" which is expected to be an object with the parameterId static property and in case of forecast time series value property as well
        jsonParser.nextToken();
        jsonParser.nextToken(); // getting into 'value'
        jsonParser.nextToken(); // getting into json value object
        readParameterValue(jsonParser);
        // forecast parameter parsing
        if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
            readParameterValue(jsonParser);
        }

        // pass through json structure until next result object
        jsonParser.nextToken();
        jsonParser.nextToken();
    }

    private void readParameterValue(JsonParser jsonParser) throws IOException {
        jsonParser.nextToken(); // skip field name
        jsonParser.nextToken(); // field value expected to be parameter Id In case of forecast timeseries first field is '_type'. Now read the next one
        String parameterId = jsonParser.getText();
        // read value and store it as current time series value
        jsonParser.nextToken();
        if (TextUtils.equals("value", jsonParser.getCurrentName())) {
            jsonParser.nextToken();
            // the configured parameter is corresponding to the parsed one => store the value
            if (this.timeSeriesHeader.getParameterId().equals(parameterId)) {
                this.contentHandler.setValue(jsonParser.getFloatValue());
                this.contentHandler.applyCurrentFields();
            }
        }
        // pass through json structure until next parameter
        jsonParser.nextToken();
        jsonParser.nextToken();
    }
}
