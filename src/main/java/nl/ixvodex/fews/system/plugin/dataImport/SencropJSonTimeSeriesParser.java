/*
 * Turns a JSON array of measurement objects into time series values: parse resets the
 * earliest-time tracker, parseSensors walks the array, and processSensor reads each object's date,
 * type and value into one shared header and hands it to the handler. The earliest timestamp seen
 * is kept in lastTimeStep so that a caller can page backwards through data. An empty array sets it
 * to Long.MIN_VALUE instead. Two further readers handle other response shapes: parseDevices
 * collects the strings of the array under an object's first field, and the static getUserId reads
 * the item field.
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

public class SencropJSonTimeSeriesParser implements FileParser<TimeSeriesContentHandler>
{
    /**
     * These names are also joined into the measures query parameter by the server parser, so a
     * name added here is requested there too.
     */
    public static final List<String> sencropMeasures = List.of("RELATIVE_HUMIDITY", "TEMPERATURE", "RAIN_FALL", "WIND_DIRECTION", "WET_TEMPERATURE", "LEAF_SENSOR_CONDUCTIVITY",
			"WIND_SPEED", "WIND_GUST");
    private static final Logger log = LogManager.getLogger();
    public static final String valuesDateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Entry dates are read as UTC with milliseconds and a literal Z, and must match this pattern.
     */
    private final FastDateFormat valuesDateFormat = FastDateFormat.getInstance(valuesDateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);

    private final JsonFactory jsonFactory = new JsonFactory();
    private final ObjectMapper mapper = new ObjectMapper();
    // default the sensor id to null and if a sensor id is set it will be used.
    private String sensorId = null;

	/**
	 * Long.MAX_VALUE means no entry has been read yet. Each entry lowers it to the earliest
	 * timestamp, and an empty array sets Long.MIN_VALUE.
	 */
	private long lastTimeStep = Long.MAX_VALUE;

    public void setSensorId(String sensorId)
    {
        this.sensorId = sensorId;
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler handler) throws Exception
    {
        try (FileInputStream fileInputStream = new FileInputStream(file))
        {
            parse(fileInputStream, handler);
        }
    }

	public long getLastTimeStep() {
		return lastTimeStep;
	}

	public void parse(InputStream inputStream, TimeSeriesContentHandler handler) throws IOException
    {
		// Reset on each call so that a reused parser does not report the earliest time of an
		// earlier stream.
		lastTimeStep = Long.MAX_VALUE;

		try (JsonParser parser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            parseSensors(handler, parser, header, sensorId);
        }
        catch (ParseException ex)
        {
            // A date parse failure ends the rest of the stream without an exception. Values
            // already applied stay with the handler, and lastTimeStep keeps the earliest time read
            // before the failure, or Long.MAX_VALUE if there was none.
            log.warn("Error while parsing JSON file. Skipping file %s", ex);
        }
    }

    private void parseSensors(TimeSeriesContentHandler handler, JsonParser parser, DefaultTimeSeriesHeader header, String locationId) throws IOException, ParseException
	{
        if (parser.nextToken() != JsonToken.START_ARRAY)
        {
            throw new IOException("Expected an array");
        }
		long counter = 0L;
        // The loop stops at the first token that does not open an object, normally the closing
        // bracket. readTree consumes the whole object, so the next nextToken call lands after it.
        while (parser.nextToken() == JsonToken.START_OBJECT)
        {
            JsonNode sensorNode = mapper.readTree(parser);
            processSensor(handler, header, (ObjectNode)sensorNode, locationId);
			counter++;
        }
		// handle case for no data at all is found, to trigger the correct event
		if (counter == 0L){
			// MIN_VALUE separates an empty response from one whose first date failed to parse,
			// which leaves MAX_VALUE, so callers can tell the two apart.
			lastTimeStep = Long.MIN_VALUE;
		}
    }

    private void processSensor(TimeSeriesContentHandler handler, DefaultTimeSeriesHeader header, JsonNode jsonNode, String locationId) throws ParseException
    {
        String valuesDate = jsonNode.get("date").asText();
        long timeStep = valuesDateFormat.parseToMillis(valuesDate);
		// Example: entries dated 10:00, 09:00 and 11:00 leave 09:00, whatever their order in the
		// array.
		lastTimeStep = Math.min(timeStep, lastTimeStep);

        String parameterId = jsonNode.get("type").asText();
        JsonNode valueNode = jsonNode.get("value");

        handler.setTime(timeStep);
        // One header object is overwritten for every entry. The location is the configured sensor
        // id, which stays null unless setSensorId was called.
        header.setLocationId(locationId);
        header.setParameterId(parameterId);
        // A missing value field is sent as NaN so that the time step is still applied.
        handler.setValue(valueNode == null ? Float.NaN : valueNode.floatValue());
        handler.setTimeSeriesHeader(header);
        handler.applyCurrentFields();
    }

    public List<String> parseDevices(InputStream inputStream) throws IOException
    {
        try (JsonParser parser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        {
            if (parser.nextToken() != JsonToken.START_OBJECT)
            {
                throw new IOException("Expected an object");
            }
            // The field name is skipped unchecked, so the object's first field must hold the
            // array.
            parser.nextToken(); // field name
            if (parser.nextToken() != JsonToken.START_ARRAY)
            {
                throw new IOException("Expected an array");
            }
            List<String> devices = new ArrayList<>();
            while (parser.nextToken() != JsonToken.END_ARRAY)
            {
                // Each array element's text becomes one device id.
                devices.add(parser.getValueAsString());
            }
            return devices;
        }
    }

    public static long getUserId(InputStream inputStream, JsonFactory jsonFactory, ObjectMapper mapper) throws IOException {
        try (JsonParser parser = jsonFactory.createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        {
            JsonToken jsonToken = parser.nextToken();
            if (jsonToken != JsonToken.START_OBJECT)
            {
                throw new IOException("Expected an object");
            }
            JsonNode userNode = mapper.readTree(parser);
            return userNode.get("item").asLong();
        }
    }
}
