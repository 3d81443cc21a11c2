/*
 * Reads sensor measurements from a JSON array of sensor objects and passes them to a time series
 * content handler. Jackson streams the array, but each sensor object is read whole into a tree.
 * The sensor's id becomes the location id, and each entry in its readings gives one measured_at
 * time plus one value for every name in the fixed parameter list. parseGroups reads an array of
 * the same shape and returns only the id of each object.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Farm21JSonTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {

    /**
     * The server parser also requests exactly these fields, so the names it asks for and the names
     * read here stay in step.
     */
    public static final List<String> farm21SensorParameters = List.of(
        "soil_moisture_10",
        "soil_moisture_20",
        "soil_moisture_30",
        "soil_temperature",
        "humidity",
        "air_temperature");
    private static final Logger log = LogManager.getLogger();

    public static final String valuesDateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
    private final FastDateFormat valuesDateFormat = FastDateFormat.getInstance(valuesDateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
    private final JsonFactory jsonFactory = new  JsonFactory();
    private final ObjectMapper mapper = new ObjectMapper();


    @Override
    public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            parse(fileInputStream, timeSeriesContentHandler);
        }
    }

    public void parse(InputStream inputStream, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        try (JsonParser jsonParser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            parseSensors(timeSeriesContentHandler, jsonParser, header);
        }
        catch (ParseException parseException)
        {
            // Only a date-time parse failure is caught here. It is logged and the rest of the
            // input is abandoned, while values already applied stay applied. Other errors
            // propagate.
            log.warn("Error while parsing JSON file. Skipping file %s", parseException);
        }
    }

    private void parseSensors(TimeSeriesContentHandler timeSeriesContentHandler, JsonParser jsonParser, DefaultTimeSeriesHeader header) throws IOException, ParseException {
        // A top-level value other than an array fails immediately.
        if (jsonParser.nextToken() != JsonToken.START_ARRAY) {
            throw new IllegalStateException("Expected an array");
        } else {

            // Stops at the first token that does not open an object, normally the array's closing
            // bracket.
            while(jsonParser.nextToken() == JsonToken.START_OBJECT) {
                ObjectNode node = (ObjectNode)mapper.readTree(jsonParser);
                processSensor(timeSeriesContentHandler, header, node);
            }

        }
    }

    private void processSensor(TimeSeriesContentHandler timeSeriesContentHandler, DefaultTimeSeriesHeader header, JsonNode sensor) throws ParseException {
        header.setLocationId(sensor.get("id").asText());
        for (JsonNode reading: sensor.get("readings")) {
            String valueDate = reading.get("measured_at").asText();
            // One time per reading is shared by all the parameter values written below.
            timeSeriesContentHandler.setTime(valuesDateFormat.parseToMillis(valueDate));
            for (String parameterId: farm21SensorParameters) {
                header.setParameterId(parameterId);
                JsonNode value = reading.get(parameterId);
                // A parameter missing from a reading is still written, as NaN. For example, a
                // reading with only humidity yields one number and five NaN values.
                timeSeriesContentHandler.setValue(value==null?Float.NaN:value.floatValue());
                // The single header object is changed and passed again before each apply, so the
                // parameter id just set takes effect.
                timeSeriesContentHandler.setTimeSeriesHeader(header);
                timeSeriesContentHandler.applyCurrentFields();
            }
        }
    }

    public List<String> parseGroups(InputStream inputStream) throws IOException {
        List<String> groupIds = new ArrayList<>();
        try (JsonParser jsonParser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            if (jsonParser.nextToken() != JsonToken.START_ARRAY) {
                throw new IllegalStateException("Expected an array");
            } else {
                while(jsonParser.nextToken() == JsonToken.START_OBJECT) {
                    ObjectNode node = (ObjectNode)mapper.readTree(jsonParser);
                    groupIds.add(node.get("id").asText());
                }
            }
        }
        return groupIds;
    }
}
