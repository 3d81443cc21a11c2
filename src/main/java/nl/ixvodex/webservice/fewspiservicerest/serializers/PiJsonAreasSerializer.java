/*
 * Writes a map of area id to area name as an array of id/name objects under the fixed field areas.
 * The virtual file name is not read, and an empty map gives an empty array.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the archive's areas (id to name) as {"areas":[{"id":"..","name":".."},..]}, in the order of
 * the map.
 */
public class PiJsonAreasSerializer implements TextSerializer<Map<String, String>> {

	@Override
	public void serialize(Map<String, String> content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart("areas");
			// The map's iteration order is the output order: a LinkedHashMap keeps insertion
			// order, while a HashMap gives no defined order.
			for (Map.Entry<String, String> entry : content.entrySet()) {
				generator.writeStartObject();
				generator.writeStringField("id", entry.getKey());
				generator.writeStringField("name", entry.getValue());
				generator.writeEndObject();
			}
			generator.writeEndArray();
			generator.writeEndObject();
		}
	}
}
