/*
 * Reads a JSON time series file that holds a timezone field and a stations array; each station has
 * a name and sensors with a name, a unit and event/value pairs. Parsing streams tokens: the
 * timezone is searched first, then the stream moves on to the stations field, and each station
 * object is read as a tree. One header object is reused; its location is set per station, and its
 * parameter and unit per sensor, before each sensor's values go to the handler. The forecast time
 * comes from the file name, using the pattern given through
 * setFileNameForecastCreationDateTimePattern, which must be set before parse.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileNameForecastCreationDateTimePatternConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("SpellCheckingInspection")
public class MinerveJSonTimeSeriesParser implements FileNameForecastCreationDateTimePatternConsumer, FileParser<TimeSeriesContentHandler> {

    private static final Logger log = LogManager.getLogger();
    private static final String valuesDateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /**
     * Event times are parsed with this pattern, which includes an offset field.
     */
    private final FastDateFormat valuesDateFormat = FastDateFormat.getInstance(valuesDateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);

    private final JsonFactory jsonFactory = new JsonFactory();
    private final ObjectMapper mapper = new ObjectMapper();

    private FastDateFormat fileNamePattern = null;

    @Override
    public void parse(final File file, final TimeSeriesContentHandler contentHandler) throws Exception {
        try (
                final FileInputStream fis = new FileInputStream(file)
        ) {
            parse(jsonFactory, fis, contentHandler, file.getName());
        }
    }

    private void parse(final JsonFactory jsonFactory, final InputStream inputStream, final TimeSeriesContentHandler contentHandler, final String fileName) throws IOException {

        TimeZone dataTimeZone = TimeZoneUtils.GMT;
        try (
                final JsonParser parser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))
        ) {
            // The search consumes tokens. A stations field before the timezone field, or a missing
            // timezone, leaves no stations to find, and the file is skipped with a warning.
            final String timeZone = parseTimeZoneFromHeader(parser);
            if (timeZone != null) {
                // An offset such as "+02:00" becomes the zone "GMT+02:00"; without one the data
                // zone stays GMT.
                dataTimeZone = TimeZone.getTimeZone("GMT" + timeZone);
            }

            final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            // The shared pattern object is switched to the data zone before the file name is
            // parsed, so the forecast time in the name is read in that zone.
            fileNamePattern.setTimeZone(dataTimeZone);
            header.setForecastTime(fileNamePattern.parse(fileName).getTime());

            parseStations(contentHandler, parser, header);
        } catch (final ParseException e) {
            // A bad file name or event time ends this file with a warning; values already applied
            // stay with the handler.
            log.warn("Error while parsing JSON file. Skipping file {}", fileName, e);
        }
    }

    private void parseStations(final TimeSeriesContentHandler contentHandler, final JsonParser parser, final DefaultTimeSeriesHeader header) throws IOException, ParseException {

        // forward to stations field
        while (parser.nextToken() != null && !TextUtils.equals("stations", parser.getCurrentName())) {
            // do nothing
        }

        // The loop above stops on the "stations" field name or at end of input. Only an array
        // right after that name counts as stations.
        if (parser.nextToken() != JsonToken.START_ARRAY) {
            log.warn("No stations found in JSON file. Skipping this file.");
            return;
        }

        processSensors(contentHandler, parser, header);
    }

    private void processSensors(final TimeSeriesContentHandler contentHandler, final JsonParser parser, final DefaultTimeSeriesHeader header) throws IOException, ParseException {
        // Each array element that is an object is one station; the loop ends at the closing
        // bracket of the array.
        while (parser.nextToken() == JsonToken.START_OBJECT) {
            @SuppressWarnings("deprecation") final ObjectNode objectNode = (ObjectNode) mapper.readTree(parser);
            header.setLocationId(objectNode.get("name").asText());

            final JsonNode sensors = objectNode.get("sensors");
            // A station whose sensors field is not an array stops processing of all remaining
            // stations.
            if (!sensors.isArray()) {
                log.warn("No array found for sensor nodes. File is skipped.");
                return;
            }
            processSensor(contentHandler, header, sensors);
        }
    }

    private void processSensor(final TimeSeriesContentHandler contentHandler, final DefaultTimeSeriesHeader header, final JsonNode sensors) throws ParseException {
        for (final JsonNode sensor : sensors) {
            final String parameterId = sensor.get("name").asText();
            String unit = null;
            // "Unit" takes precedence over "unit"; with neither present, the unit is null.
            if (sensor.get("Unit") != null) {
                unit = sensor.get("Unit").asText();
            }
            if (unit == null && sensor.get("unit") != null) {
                unit = sensor.get("unit").asText();
            }

            header.setParameterId(parameterId);
            header.setUnit(unit);
            // The same header object is passed for every sensor, carrying the fields of the
            // current station and sensor.
            contentHandler.setNewTimeSeriesHeader(header);

            processSensorData(sensor, contentHandler);
        }
    }

    private void processSensorData(final JsonNode sensor, final TimeSeriesContentHandler contentHandler) throws ParseException {
        final JsonNode values = sensor.get("values");
        // A sensor whose values field is not an array adds no values, though its header has
        // already been set.
        if (values.isArray()) {
            for (final JsonNode value : values) {
                contentHandler.setTime(valuesDateFormat.parse(value.get("event").asText()).getTime());
                contentHandler.setValue(value.get("value").floatValue());
                contentHandler.applyCurrentFields();
            }
        }
    }

    private static String parseTimeZoneFromHeader(final JsonParser parser) throws IOException {
        while (parser.nextToken() != null) {
            if (TextUtils.equals("timezone", parser.getCurrentName())) {
                parser.nextToken();
                return parser.getValueAsString();
            }
        }
        return null;
    }

    @Override
    public void setFileNameForecastCreationDateTimePattern(final FastDateFormat fileNamePattern) {
        this.fileNamePattern = fileNamePattern;
    }
}
