/*
 * Turns a list of external netcdf storage forecasts into one JSON object with a single "forecasts"
 * array, one object per list entry in list order. For each forecast the storage id and forecast
 * time come first, followed by a nested "attributes" object whose fields are the map's entries in
 * its iteration order. An empty list gives {"forecasts":[]}.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes forecasts of external netcdf storages as
 * {"forecasts":[{"externalStorageId":"..","forecastTime":"..Z","attributes":{"name":"value",..}},..]}.
 */
public class PiJsonNetcdfStorageForecastsSerializer implements TextSerializer<List<ExternalNetcdfStorageForecast>> {

	/**
	 * Created once per serializer and reused on every call. The literal Z and the GMT zone give
	 * UTC times cut to whole seconds, so a time of 12:30:45.999 GMT is written with time part
	 * 12:30:45Z.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	@Override
	public void serialize(List<ExternalNetcdfStorageForecast> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		// Closing the generator at the end of the try block flushes the pretty-printed output;
		// with Jackson's default settings it also closes the line writer it wraps.
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("forecasts");
			for (ExternalNetcdfStorageForecast forecast : content) {
				generator.writeStartObject();
				generator.writeStringField("externalStorageId", forecast.getExternalStorageId());
				generator.writeStringField("forecastTime", dateFormat.format(forecast.getForecastTime()));
				generator.writeObjectFieldStart("attributes");
				for (Map.Entry<String, String> entry : forecast.getAttributes().entrySet()) {
					// A null attribute value is written as JSON null rather than left out.
					generator.writeStringField(entry.getKey(), entry.getValue());
				}
				generator.writeEndObject();
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
