/*
 * Generic id/name writer: the array field name and a function that pulls the id-to-name map out of
 * the content are fixed at construction, so one class serves any content type that can yield such
 * a map.
 */
package nl.ixvodex.webservice.fewspiservicerest.serializers;

import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes the ids and names of archive parameters or locations as {"NAME":[{"id":"..","name":".."},..]}.
 */
public class PiJsonArchiveIdsAndNamesSerializer<T> implements TextSerializer<T> {

	private final String arrayName;
	/**
	 * Applied once per serialize call. The returned map's iteration order sets the output order,
	 * and each entry becomes one object with the key as id and the value as name.
	 */
	private final Function<T, Map<String, String>> namesById;

	public PiJsonArchiveIdsAndNamesSerializer(String arrayName, Function<T, Map<String, String>> namesById) {
		this.arrayName = arrayName;
		this.namesById = namesById;
	}

	/**
	 * The virtual file name is not read; the array name comes from the constructor.
	 */
	@Override
	public void serialize(T content, LineWriter lineWriter, String virtualFileName) throws Exception {
		JsonFactory factory = new JsonFactory();
		try (JsonGenerator generator = factory.createGenerator(lineWriter).setPrettyPrinter(new DefaultPrettyPrinter())) {
			generator.writeStartObject();
			generator.writeArrayFieldStart(arrayName);
			for (Map.Entry<String, String> entry : namesById.apply(content).entrySet()) {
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
