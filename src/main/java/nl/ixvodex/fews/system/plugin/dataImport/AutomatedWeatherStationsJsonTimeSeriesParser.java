/*
 * Reads a JSON file that must hold a top-level array of objects, each an observation of one
 * station at one time, and passes its values to the handler. Each object gives the station from
 * stn_num, the time from timestamp, and, for each of the known parameter keys it contains, a value
 * plus a quality flag read from the key with the q_ prefix. The array is streamed one object at a
 * time, and the header object is reused across the parameters of one object with only the
 * parameter id and name changed before each applyCurrentFields.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutomatedWeatherStationsJsonTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {
    private static final Logger log = LogManager.getLogger();

    private static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    /**
     * Template whose leading characters left-pad a station number to seven characters, so "1234"
     * becomes "H00" + "1234" = "H001234".
     */
    private static final String STATION_NAME_FORMAT = "H000000";
    private static final String QUALITY_PREFIX = "q_";

    /**
     * Parameter keys looked up in every object; a HashSet has no fixed iteration order, so the
     * order in which one object's values reach the handler is not fixed.
     */
    private final Set<String> parameters = new HashSet<>();


    AutomatedWeatherStationsJsonTimeSeriesParser() {
        parameters.add("r15");
        parameters.add("r10");
        parameters.add("r60");
        parameters.add("r9l");
    }

    @Override
    public final void parse(final File file, final TimeSeriesContentHandler handler) throws Exception {
        // try-with-resources closes the parser and the file it opened, including when parseJson
        // throws.
        try (JsonParser parser = new JsonFactory().createParser(file)) {
            parseJson(parser, handler);
        }
    }

    private void parseJson(JsonParser parser, TimeSeriesContentHandler handler) {
        try {
            // Anything other than an opening array is logged, and the method returns without
            // passing anything to the handler.
            if (parser.nextToken() != JsonToken.START_ARRAY) {
                log.error("Expected data to be JSON array");
                return;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            // The loop stops at the first token that does not open an object, normally the end of
            // the array.
            while (parser.nextToken() == JsonToken.START_OBJECT) {
                // readTree consumes the whole object, leaving the parser positioned after it for
                // the next nextToken call.
                JsonNode jsonNode = objectMapper.readTree(parser);
                DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
                header.setLocationId(formatStationName(jsonNode.get("stn_num").asText()));
                header.setLocationName(formatStationName(jsonNode.get("stn_num").asText()));
                header.setParameterType(ParameterType.INSTANTANEOUS);
                header.setUnit("mm");
                // The time is set once per object and shared by every parameter value applied from
                // it.
                handler.setTime(handler.getDefaultTimeZone(), AutomatedWeatherStationsJsonTimeSeriesParser.DATE_TIME_FORMAT, jsonNode.get("timestamp").asText());

                for (String parameterId : parameters) {
                    if (jsonNode.get(parameterId) != null) {
                        header.setParameterId(parameterId);
                        header.setParameterName(parameterId);
                        // A parameter present but JSON null is still applied, as value 0 with flag
                        // 9.
                        if (jsonNode.get(parameterId).isNull()) {
                            handler.setValue(0.0f);
                            handler.setFlag(9);
                        } else {
                            handler.setValue(jsonNode.get(parameterId).floatValue());
                            // The flag comes from q_<id> and is 0 when that field is JSON null or absent.
                            if (jsonNode.get(QUALITY_PREFIX + parameterId) == null || jsonNode.get(QUALITY_PREFIX + parameterId).isNull()) {
                                handler.setFlag(0);
                            } else {
                                handler.setFlag(jsonNode.get(QUALITY_PREFIX + parameterId).intValue());
                            }
                        }
                        // The header is set after value and flag so applyCurrentFields commits all
                        // three for this parameter.
                        handler.setTimeSeriesHeader(header);
                        handler.applyCurrentFields();
                    } else {
                        // An object lacking one of the parameters skips only that parameter.
                        continue;
                    }
                }
            }
        } catch (IOException e) {
            // I/O errors are logged and rethrown.
            log.error("Parsing exception: %s", e.getMessage());
            // Wrapped unchecked because parseJson declares no checked exceptions; it still
            // propagates out of parse.
            throw new UncheckedIOException(e);
        }
    }

    private static String formatStationName(String stationId) {
        return STATION_NAME_FORMAT.substring(0, STATION_NAME_FORMAT.length() - stationId.length()) + stationId;
    }
}
